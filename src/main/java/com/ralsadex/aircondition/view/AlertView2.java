package com.ralsadex.aircondition.view;

import android.app.Dialog;
import android.content.Context;

/**
 * The same alert as AlertView, with its own listener type: 0 is save, 1 is cancel.
 */
public class AlertView2 {

	public interface OnAlertSelectId2 {
		void onClick(int whichButton);
	}

	public static Dialog showAlert(Context context, String title, String message,
			final OnAlertSelectId2 alertDo) {
		return AlertView.showAlert(context, title, message, new AlertView.OnAlertSelectId() {
			@Override
			public void onClick(int whichButton) {
				alertDo.onClick(whichButton);
			}
		});
	}
}
