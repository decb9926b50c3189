/*
 * Shows a system dialog with two buttons and reduces its button codes to 0 or 1 for the caller.
 */
package com.ralsadex.aircondition.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Title, message and two buttons. The listener gets 0 for the confirm button and 1 for cancel.
 */
public class AlertView {

	public interface OnAlertSelectId {
		void onClick(int whichButton);
	}

	public static Dialog showAlert(Context context, String title, String message,
			final OnAlertSelectId alertDo) {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Any code other than BUTTON_POSITIVE becomes 1. Closing the dialog with back
				// calls no button listener, so alertDo gets nothing then.
				alertDo.onClick(which == DialogInterface.BUTTON_POSITIVE ? 0 : 1);
			}
		};
		return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, listener)
				.setNegativeButton(android.R.string.cancel, listener).show();
	}
}
