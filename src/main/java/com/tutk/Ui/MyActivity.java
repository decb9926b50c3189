/*
 * Base activity whose back key and animfinish both finish the screen, then play the exit
 * transition from Utils.
 */
package com.tutk.Ui;

import android.app.Activity;
import android.view.KeyEvent;

import com.tutk.Ui.Toolkit.Utils;

public class MyActivity extends Activity {

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			animfinish();
		}
		return super.onKeyDown(keyCode, event);
	}


	/* 带动画的finish */
	public void animfinish() {
		this.finish();
		Utils.overridePendingTransitionExit(this);

	}

}
