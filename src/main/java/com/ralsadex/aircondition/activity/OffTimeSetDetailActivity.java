/*
 * Hour and minute picker for one timer of the current device. It reads HOUR, MIN and FLAG from the
 * launching intent and shows them on two wrapping wheels. OK returns the selected values with the
 * same FLAG under result code 200. Back and cancel both call back() without setting that result,
 * so the caller keeps its old time.
 */
package com.ralsadex.aircondition.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsadex.aircondition.AirApplication;
import com.ralsadex.aircondition.R;
import com.ralsadex.aircondition.db.data.ManageDevice;
import com.ralsadex.aircondition.view.NumericWheelAdapter;
import com.ralsadex.aircondition.view.WheelView;

public class OffTimeSetDetailActivity extends BaseActivity {

	private TextView mTVTitle;
	private TextView mTVSetTag;
	private ImageView mIVBack;
	private ImageView mIVCancel;
	private ImageView mIVOK;
	private ImageView mIVAirList;

	private WheelView mWheelHour;
	private WheelView mWheelMin;

	private ManageDevice mDevice;

	/**
	 * 1 for the on timer, anything else for the off timer. It is returned unchanged so the caller
	 * updates the right pair.
	 */
	private int mFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.off_time_set_detail_layout);

		findView();
		setListener();
		init();
		initView();
	}

	private void findView() {
		mIVAirList = (ImageView) findViewById(R.id.iv_air_list);
		mTVTitle = (TextView) findViewById(R.id.tv_title);
		mIVBack = (ImageView) findViewById(R.id.iv_back);
		mIVCancel = (ImageView) findViewById(R.id.iv_cancel);
		mIVOK = (ImageView) findViewById(R.id.iv_ok);
		mTVSetTag = (TextView) findViewById(R.id.tv_set_tag);
		mWheelHour = (WheelView) findViewById(R.id.wheel_hour);
		mWheelMin = (WheelView) findViewById(R.id.wheel_min);
	}

	private void setListener() {
		mIVAirList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OffTimeSetDetailActivity.this,
						DeviceListActivity.class);
				startActivity(intent);
			}
		});

		mIVBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});

		mIVCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});

		mIVOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Both adapters start at 0, so the wheel index equals the hour or minute value
				// itself.
				intent.putExtra("HOUR", mWheelHour.getCurrentItem());
				intent.putExtra("MIN", mWheelMin.getCurrentItem());
				intent.putExtra("FLAG", mFlag);
				// 200 is the result code OffTimeSetActivity checks before reading the extras.
				setResult(200, intent);
				finish();
			}
		});
	}

	private void init() {
		// A missing FLAG defaults to 1, so the screen then acts as the on-timer picker.
		mFlag = getIntent().getIntExtra("FLAG", 1);

		// Wheel values run 0–23. The "%02d" format pads single digits, e.g. 5 shows as "05", and
		// the cyclic setting lets scrolling past 23 wrap to 00.
		mWheelHour.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		mWheelHour.setCenterDrawable(getResources().getDrawable(R.drawable.wheel_center));
		mWheelHour.setCyclic(true);
		mWheelHour.setVisibleItems(5);

		// Minutes run 0–59 with the same padding and wrapping as the hour wheel.
		mWheelMin.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		mWheelMin.setCenterDrawable(getResources().getDrawable(R.drawable.wheel_center));
		mWheelMin.setCyclic(true);
		mWheelMin.setVisibleItems(5);

		mDevice = (ManageDevice) AirApplication.mControlDevice;
	}

	private void initView() {
		if("_tcl/default/name_".equals(mDevice.getDeviceName())) {
			mTVTitle.setText(R.string.device_default_name);
		} else {
			mTVTitle.setText(mDevice.getDeviceName());
		}
		// The adapters must already be set by init. Because index equals value, HOUR 7 selects
		// item 7, shown as "07".
		mWheelHour.setCurrentItem(getIntent().getIntExtra("HOUR", 0));
		mWheelMin.setCurrentItem(getIntent().getIntExtra("MIN", 0));

		if (mFlag == 1) {
			mTVSetTag.setText(R.string.time_on);
		} else {
			mTVSetTag.setText(R.string.time_off);
		}
	}
}
