/*
 * Lets the user edit the on and off timers of the air conditioner held in
 * AirApplication.mControlDevice and send them to it. init copies the four timer values out of the
 * device's TCLInfo. Tapping either row opens OffTimeSetDetailActivity with request code 100, and
 * onActivityResult writes the returned time into the matching pair and redraws. saveTime checks
 * the two times and fills a cloned TCLInfo. It encodes that through BLTclAcParse and
 * BLNetworkParser and sends it with AirApplication.mNetUnit. On success the device's reply
 * replaces the stored info, result 200 is set and the screen closes.
 */
package com.ralsadex.aircondition.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvidor.parse.tclac.BLTclAcParse;
import com.norvidor.parse.tclac.TCLInfo;
import com.ralsadex.aircondition.AirApplication;
import com.ralsadex.aircondition.R;
import com.ralsadex.aircondition.common.CommonUnit;
import com.ralsadex.aircondition.common.TCLDataParse;
import com.ralsadex.aircondition.db.data.ManageDevice;
import com.ralsadex.aircondition.net.AsyncTaskCallBack;
import com.ralsadex.aircondition.net.BLNetworkParser;
import com.ralsadex.aircondition.net.ErrCodeParseUnit;
import com.ralsadex.aircondition.net.data.ByteResult;
import com.ralsadex.aircondition.view.MyProgressDialog;

public class OffTimeSetActivity extends BaseActivity {
	private RelativeLayout mLayoutOn;
	private RelativeLayout mLayoutOff;
	private TextView mTVTimeOn;
	private TextView mTVTimeOff;
	private TextView mTVTitle;
	private ImageView mIVBack;
	private ImageView mIVOK;
	private ImageView mIVAirList;

	/**
	 * Local working copies of the timer times. The device's stored TCLInfo changes only after a
	 * successful send in saveTime.
	 */
	private int mOnHour;
	private int mOnMin;
	private int mOffHour;
	private int mOffMin;

	private ManageDevice mDevice;
	private BLTclAcParse mBLTclAcParse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.off_time_set_layout);

		// findView must run first because the later steps use the views, and init must run before
		// initView because initView reads mDevice and the time fields.
		findView();
		setListener();
		init();
		initView();
	}

	private void findView() {
		mIVAirList = (ImageView) findViewById(R.id.iv_air_list);
		mTVTitle = (TextView) findViewById(R.id.tv_title);
		mIVBack = (ImageView) findViewById(R.id.iv_back);
		mLayoutOn = (RelativeLayout) findViewById(R.id.layout_on);
		mLayoutOff = (RelativeLayout) findViewById(R.id.layout_off);
		mTVTimeOn = (TextView) findViewById(R.id.tv_ontime);
		mTVTimeOff = (TextView) findViewById(R.id.tv_offtime);
		mIVOK = (ImageView) findViewById(R.id.iv_ok);
	}

	private void setListener() {
		mIVAirList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OffTimeSetActivity.this,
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

		mLayoutOn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OffTimeSetActivity.this,
						OffTimeSetDetailActivity.class);
				intent.putExtra("HOUR", mOnHour);
				intent.putExtra("MIN", mOnMin);
				// FLAG 1 marks the on timer, and the detail screen returns it unchanged so
				// onActivityResult knows which pair to update.
				intent.putExtra("FLAG", 1);
				startActivityForResult(intent, 100);
			}
		});

		mLayoutOff.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OffTimeSetActivity.this,
						OffTimeSetDetailActivity.class);
				intent.putExtra("HOUR", mOffHour);
				intent.putExtra("MIN", mOffMin);
				intent.putExtra("FLAG", 2);
				// FLAG 2 marks the off timer; both rows share request code 100 and are told apart
				// only by FLAG.
				startActivityForResult(intent, 100);
			}
		});

		mIVOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveTime();
			}
		});
	}

	private void init() {
		mBLTclAcParse = BLTclAcParse.getInstance();
		// The cast requires the application's current device to be a ManageDevice whose getTclInfo
		// is non-null.
		mDevice = (ManageDevice) AirApplication.mControlDevice;
		mOnHour = mDevice.getTclInfo().normalTimerOnHour;
		mOnMin = mDevice.getTclInfo().normalTimerOnMin;
		mOffHour = mDevice.getTclInfo().normalTimerOffHour;
		mOffMin = mDevice.getTclInfo().normalTimerOffMin;
	}

	private void initView() {
		// A device still carrying this placeholder name shows the localized default name instead.
		if("_tcl/default/name_".equals(mDevice.getDeviceName())) {
			mTVTitle.setText(R.string.device_default_name);
		} else {
			mTVTitle.setText(mDevice.getDeviceName());
		}
		
		mTVTimeOn.setText(CommonUnit.toTimeString(this, mOnHour, mOnMin));
		mTVTimeOff.setText(CommonUnit.toTimeString(this, mOffHour, mOffMin));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request 100 with result code 200, which the detail screen sets on OK, is handled;
		// cancel or back leaves the times unchanged.
		if (requestCode == 100 && resultCode == 200) {
			// Any FLAG other than 1, including a missing one read as 0, updates the off time.
			if (data.getIntExtra("FLAG", 0) == 1) {
				mOnHour = data.getIntExtra("HOUR", 0);
				mOnMin = data.getIntExtra("MIN", 0);
			} else {
				mOffHour = data.getIntExtra("HOUR", 0);
				mOffMin = data.getIntExtra("MIN", 0);
			}

			initView();
		}
	}

	private void saveTime() {
		// Works on a clone so the device's stored info stays unchanged if validation or the send
		// fails.
		TCLInfo info = TCLDataParse.cloneTCLInfo(mDevice.getTclInfo());
		// Times become minutes since midnight, e.g. 7:30 gives 450; a total of 0 (00:00) means
		// that timer is not set.
		int finalOnSize = mOnHour * 60 + mOnMin;
		int finalOffSize = mOffHour * 60 + mOffMin;
		if(finalOnSize == 0 && finalOffSize == 0) {			
			CommonUnit.toastShow(this, R.string.off_alarm_error_time);
		} else if(finalOffSize != 0 && finalOnSize >= finalOffSize) {
			CommonUnit.toastShow(this, R.string.alarm_off_time);
		} else {
			info.normalTimerSwitchFlag = 1;
			// Each timer's enable flag is 1 only for a non-zero time, e.g. on 00:00 and off 22:00
			// enables only the off timer.
			if(finalOnSize == 0) {
				info.normalTimerOn = 0;
			} else {
				info.normalTimerOn = 1;
			}

			if(finalOffSize == 0) {
				info.normalTimerOff = 0;
			} else {
				info.normalTimerOff = 1;
			}
			
			info.normalTimerOnHour = mOnHour;
			info.normalTimerOnMin = mOnMin;
			info.normalTimerOffHour = mOffHour;
			info.normalTimerOffMin = mOffMin;
			// The buzzer follows the app-wide sound switch that SoundActivity toggles.
			if(AirApplication.mIsAirSoundOn) {
				info.buzzing = 1;
			} else {
				info.buzzing = 0;
			}
			info.digitalShow = 1;
			// The TCLInfo is encoded by BLTclAcParse, then wrapped for this device by
			// BLNetworkParser before sending.
			String sendData = BLNetworkParser.setData(mDevice, mBLTclAcParse.setAcInfo(info));
			AirApplication.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {
				MyProgressDialog mMyProgressDialog;

				@Override
				public void onPreExecute() {
					mMyProgressDialog = MyProgressDialog.createDialog(OffTimeSetActivity.this);
					mMyProgressDialog.setMessage(R.string.waiting);
					mMyProgressDialog.show();
				}

				@Override
				public void onPostExecute(String returnMSG) {

					// Closes the dialog before parsing so it goes away on every outcome.
					mMyProgressDialog.dismiss();
					ByteResult result = BLNetworkParser.getByteResult(returnMSG);
					// Code 0 is success. The reply's data is parsed into a fresh TCLInfo so the
					// stored state matches what the device reports, not what was sent.
					if (result != null && result.getCode() == 0) {
						TCLInfo info = new TCLInfo();
						TCLDataParse.copyTCLInfoFromAcInfo(info, mBLTclAcParse.parseAcinfo(result.getData()));
						mDevice.setTclInfo(info);
						setResult(200);
						finish();
					} else if (result != null) {
						CommonUnit.toastShow(OffTimeSetActivity.this, ErrCodeParseUnit.parser(OffTimeSetActivity.this, result.getCode()));
					} else {
						CommonUnit.toastShow(OffTimeSetActivity.this, R.string.err_network);
					}
				}
			});

		}
	}
}
