/*
 * Wraps a PopupWindow built once in the constructor from update_popwindow_layout. Callers fill it
 * with setInfo and setSurcBtlicklistener, show it with showWindow and close it with dismissWindow.
 * The window keeps no state besides its views.
 */
package com.ralsadex.aircondition.activity;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralsadex.aircondition.R;

/**
 * Popup with the update notes and a button that starts the update. A touch outside or the back key
 * closes it.
 */
public class UpdatePopwindow {

	private PopupWindow mPopupWindow;
	private TextView mTVInfo;
	private Button mBtnSure;

	public UpdatePopwindow(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.update_popwindow_layout, null);
		mTVInfo = (TextView) view.findViewById(R.id.tv_update_info);
		mBtnSure = (Button) view.findViewById(R.id.btn_update_sure);
		// The popup spans the full width and takes its content's height.
		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A transparent background drawable, together with setFocusable(true), lets the popup
		// react to outside touches and the back key.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		mPopupWindow.setFocusable(true);
	}

	public void showWindow(View parent) {
		// The popup is centred in the window that parent belongs to.
		mPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	public void setInfo(String info) {
		mTVInfo.setText(info);
	}

	public void setSurcBtlicklistener(View.OnClickListener listener) {
		mBtnSure.setOnClickListener(listener);
	}

	public void dismissWindow() {
		mPopupWindow.dismiss();
	}
}
