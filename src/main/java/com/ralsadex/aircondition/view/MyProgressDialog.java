package com.ralsadex.aircondition.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.ralsadex.aircondition.R;

/**
 * "Please wait" dialog: a spinner and a message. The back key cancels it, which fires the
 * OnCancelListener; a touch outside does not.
 */
public class MyProgressDialog extends Dialog {

	private MyProgressDialog(Context context) {
		super(context);
	}

	public static MyProgressDialog createDialog(Context context) {
		MyProgressDialog dialog = new MyProgressDialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.progress_dialog_layout);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	public void setMessage(int resId) {
		((TextView) findViewById(R.id.tv_progress_msg)).setText(resId);
	}
}
