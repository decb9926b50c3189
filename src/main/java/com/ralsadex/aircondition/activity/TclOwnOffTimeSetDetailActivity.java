/*
 * Lets the user pick an hour and a minute for a timed power-on or power-off and hands the choice
 * back to the calling screen. The caller passes FLAG (1 means on, anything else off) and the
 * starting HOUR and MIN. OK returns all three with result code 200, while Back and Cancel both
 * call back(). The device name shown in the title comes from the shared CommFac.currDevice.
 */
package com.ralsadex.aircondition.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsadex.aircondition.R;
import com.ralsadex.aircondition.view.NumericWheelAdapter;
import com.ralsadex.aircondition.view.WheelView;
import com.ralsadex.smart_home.communication_lib.interfaces.CommFac;
import com.ralsadex.smart_home.communication_lib.interfaces.TCLDevice;

public class TclOwnOffTimeSetDetailActivity extends BaseActivity {
	private ImageView mIVAirList;// 空调列表按钮
	private TextView mTVTitle; // 界面标题
	private ImageView mIVBack; // 返回
	private ImageView mIVCancel; // 取消
	private ImageView mIVOK; // 确定
	private TextView mTVSetTag; // 开启/关闭时间标题
	private WheelView mWheelHour;
	private WheelView mWheelMin;
	private TCLDevice mDevice;
	/**
	 * Read from the "FLAG" extra with a default of 1, used only to pick the label, and returned
	 * unchanged in the result.
	 */
	private int mFlag; // 定时开启/关闭标志

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.off_time_set_detail_layout);

		// Order matters: views must be found before listeners and adapters use them, and init must
		// run before initView, which reads mFlag and mDevice.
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
				Intent intent = new Intent(TclOwnOffTimeSetDetailActivity.this, DeviceListActivity.class);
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
				// getCurrentItem is an index, but both adapters start at 0, so the index is the
				// value itself; item 7 on the hour wheel shows "07" and returns HOUR 7.
				intent.putExtra("HOUR", mWheelHour.getCurrentItem());
				intent.putExtra("MIN", mWheelMin.getCurrentItem());
				intent.putExtra("FLAG", mFlag);
				// The code is 200 rather than RESULT_OK, so the caller must test for 200 to accept
				// the time.
				setResult(200, intent);
				finish();
			}
		});
	}

	private void init() {
		mFlag = getIntent().getIntExtra("FLAG", 1);

		// Hours run 0 to 23 shown with two digits, and cyclic lets scrolling past 23 wrap to 00.
		mWheelHour.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		mWheelHour.setCenterDrawable(getResources().getDrawable(R.drawable.wheel_center));
		mWheelHour.setCyclic(true);
		mWheelHour.setVisibleItems(5); // 设置可见的数量

		mWheelMin.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		mWheelMin.setCenterDrawable(getResources().getDrawable(R.drawable.wheel_center));
		mWheelMin.setCyclic(true);
		mWheelMin.setVisibleItems(5); // 设置可见的数量

		// initView dereferences this device, so it must already be set when the screen opens.
		mDevice = CommFac.currDevice;
	}

	private void initView() {
		// A device still carrying the fixed placeholder name gets the localized default name
		// instead.
		if ("_tcl/default/name_".equals(mDevice.getDeviceName())) {
			mTVTitle.setText(R.string.device_default_name);
		} else {
			mTVTitle.setText(mDevice.getDeviceName());
		}

		// Missing extras start both wheels at 00:00.
		mWheelHour.setCurrentItem(getIntent().getIntExtra("HOUR", 0));
		mWheelMin.setCurrentItem(getIntent().getIntExtra("MIN", 0));

		if (mFlag == 1) {
			mTVSetTag.setText(R.string.time_on);
		} else {
			mTVSetTag.setText(R.string.time_off);
		}
	}
}
