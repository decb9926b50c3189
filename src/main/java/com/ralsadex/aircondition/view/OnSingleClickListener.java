package com.ralsadex.aircondition.view;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that lets a click through and drops the clicks that follow it within
 * MIN_CLICK_DELAY ms, so a quick double tap cannot open a screen or send a command twice.
 */
public abstract class OnSingleClickListener implements View.OnClickListener {

	private static final long MIN_CLICK_DELAY = 500;

	// Far enough in the past that the first click always passes.
	private long mLastClickTime = -MIN_CLICK_DELAY;

	@Override
	public void onClick(View v) {
		long now = SystemClock.elapsedRealtime();
		if (now - mLastClickTime >= MIN_CLICK_DELAY) {
			mLastClickTime = now;
			doOnClick(v);
		}
	}

	public abstract void doOnClick(View v);
}
