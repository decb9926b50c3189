/*
 * A settings screen with one sound switch. A tap flips AirApplication.mIsAirSoundOn and saves it
 * through UserSettingUnit. It then redraws the icon from the saved setting, and OffTimeSetActivity
 * reads the same flag to set the device buzzer.
 */
package com.ralsadex.aircondition.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ralsadex.aircondition.AirApplication;
import com.ralsadex.aircondition.R;
import com.ralsadex.aircondition.common.UserSettingUnit;
import com.ralsadex.aircondition.view.OnSingleClickListener;

public class SoundActivity extends TitleActivity {
	private ImageView mIVSwitch;

	private UserSettingUnit mSettingUnit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sound_layout);

		findView();
		init();
		setListener();
		initView();

	}

	private void findView() {
		mIVSwitch = (ImageView) findViewById(R.id.iv_switch);
	}

	private void init() {
		setBackVisible();
		setTitle(R.string.sound_manage);
		mSettingUnit = new UserSettingUnit(this);
	}

	private void setListener() {
		mIVSwitch.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// The in-memory flag is flipped, not the stored one, so both must agree when the
				// screen opens for the icon to match.
				AirApplication.mIsAirSoundOn = !AirApplication.mIsAirSoundOn;
				mSettingUnit.setSound(AirApplication.mIsAirSoundOn);
				if (mSettingUnit.isSound()) {
					mIVSwitch.setImageResource(R.drawable.switch_on);
				} else {
					mIVSwitch.setImageResource(R.drawable.switch_off);
				}
			}
		});
	}

	/**
	 * The starting icon comes from the stored setting, not the in-memory flag.
	 */
	private void initView() {
		if (mSettingUnit.isSound()) {
			mIVSwitch.setImageResource(R.drawable.switch_on);
		} else {
			mIVSwitch.setImageResource(R.drawable.switch_off);
		}
	}
}
