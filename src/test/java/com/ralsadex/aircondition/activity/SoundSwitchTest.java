package com.ralsadex.aircondition.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.widget.ImageView;

import com.ralsadex.aircondition.AirApplication;
import com.ralsadex.aircondition.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The sound screen's switch: of two quick taps only the first counts (OnSingleClickListener);
 * a tap after the pause counts again. Each counted tap flips the beep and its setting.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundSwitchTest {

	@Test
	public void quickSecondTapIsDropped() {
		AirApplication.mIsAirSoundOn = AirApplication.mUserSettingUnit.isSound();
		boolean before = AirApplication.mIsAirSoundOn;
		SoundActivity activity = Robolectric.setupActivity(SoundActivity.class);
		ImageView sw = (ImageView) activity.findViewById(R.id.iv_switch);

		sw.performClick();
		sw.performClick();
		assertEquals(!before, AirApplication.mIsAirSoundOn);
		assertEquals(!before, AirApplication.mUserSettingUnit.isSound());
		assertEquals(before ? R.drawable.switch_off : R.drawable.switch_on, shadowOf(sw.getDrawable()).getCreatedFromResId());

		SystemClock.sleep(500);
		sw.performClick();
		assertEquals(before, AirApplication.mIsAirSoundOn);
		assertEquals(before, AirApplication.mUserSettingUnit.isSound());
	}
}
