/*
 * Launches OffTimeSetDetailActivity in Robolectric with an intent holding hour 23, minute 58 and
 * flag 2. It then drags the hour and minute wheels with synthetic touch events and taps OK.
 * Finally it checks the result code and the hour, minute and flag extras the activity returns.
 */
package com.ralsadex.aircondition.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ralsadex.aircondition.AirApplication;
import com.ralsadex.aircondition.R;
import com.ralsadex.aircondition.db.data.ManageDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The timer wheels as the timer detail screen uses them: dragging turns a wheel a row at a time,
 * round past its ends, and OK returns the times they show.
 */
@RunWith(RobolectricTestRunner.class)
public class TimerWheelTest {

	/**
	 * Converts rows to pixels on the assumption that five rows fill the wheel's height, so -1 row
	 * on a 250-pixel wheel gives dy = -50. It sends down, move and up with the same timestamp, so
	 * only the distance moved counts.
	 */
	static void drag(View wheel, float rows) {
		float dy = rows * wheel.getHeight() / 5f;
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 100 + dy, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 100 + dy, 0));
	}

	@Test
	public void wheelsTurnRoundAndGiveTheTime() {
		ManageDevice device = new ManageDevice();
		device.setDeviceName("Living room");
		// Set before the activity is built, so the device is already in place when setup() runs
		// the activity's creation.
		AirApplication.mControlDevice = device;
		Intent intent = new Intent().putExtra("HOUR", 23).putExtra("MIN", 58).putExtra("FLAG", 2);
		OffTimeSetDetailActivity activity = Robolectric.buildActivity(OffTimeSetDetailActivity.class, intent)
				.setup().get();

		// Traced by the assertions below: a drag of -1 row moves the hour from 23 round to 0, and
		// a drag of +2 rows moves the minute from 58 back to 56.
		drag(activity.findViewById(R.id.wheel_hour), -1);
		drag(activity.findViewById(R.id.wheel_min), 2);
		activity.findViewById(R.id.iv_ok).performClick();

		// OK finishes with result code 200, and FLAG is passed back unchanged from the launching
		// intent.
		assertEquals(200, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals(0, result.getIntExtra("HOUR", -1));
		assertEquals(56, result.getIntExtra("MIN", -1));
		assertEquals(2, result.getIntExtra("FLAG", -1));
	}
}
