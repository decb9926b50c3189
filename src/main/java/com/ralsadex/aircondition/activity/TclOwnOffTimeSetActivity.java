/*
 * Edits the device's normal on and off timers. Times start from AirApplication.mControlInfo and
 * are kept in fields until saved. Each row opens TclOwnOffTimeSetDetailActivity with its hour,
 * minute and a FLAG (1 for on, 2 for off) under request code 100, and result code 200 brings back
 * the chosen time. The OK button validates both times, builds a clone of the shared info with the
 * timer fields, and sends it on a background ControlTask. On a non-empty reply it replaces the
 * shared info and finishes with result 200.
 */
package com.ralsadex.aircondition.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvidor.parse.tclac.TCLInfo;
import com.ralsadex.aircondition.AirApplication;
import com.ralsadex.aircondition.R;
import com.ralsadex.aircondition.common.CommonUnit;
import com.ralsadex.aircondition.common.TCLDataParse;
import com.ralsadex.aircondition.net.TclDeviceSendTool;
import com.ralsadex.aircondition.tools.TCLSendUnit;
import com.ralsadex.aircondition.view.MyProgressDialog;
import com.ralsadex.smart_home.communication_lib.interfaces.CommFac;
import com.ralsadex.smart_home.communication_lib.interfaces.TCLDevice;

public class TclOwnOffTimeSetActivity extends BaseActivity {
	private ImageView mIVOK, mIVAirList, mIVBack;
	private TextView mTVTitle, mTVTimeOn, mTVTimeOff;
	private RelativeLayout mLayoutOn, mLayoutOff;
	private TCLDevice mDevice;
	/**
	 * Local working copy; the shared info is not touched until a send succeeds.
	 */
	private int mOnHour, mOnMin, mOffHour, mOffMin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.off_time_set_layout);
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
		mIVAirList.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TclOwnOffTimeSetActivity.this, DeviceListActivity.class);
				startActivity(intent);
			}
		});
		mIVBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});

		mLayoutOn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(TclOwnOffTimeSetActivity.this, TclOwnOffTimeSetDetailActivity.class);
				// FLAG tells the detail screen which timer is edited, and it is read back from the
				// result.
				intent.putExtra("HOUR", mOnHour);
				intent.putExtra("MIN", mOnMin);
				intent.putExtra("FLAG", 1);
				// Both rows use request code 100, so only the returned FLAG tells them apart.
				startActivityForResult(intent, 100);

			}
		});

		mLayoutOff.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TclOwnOffTimeSetActivity.this, TclOwnOffTimeSetDetailActivity.class);
				intent.putExtra("HOUR", mOffHour);
				intent.putExtra("MIN", mOffMin);
				intent.putExtra("FLAG", 2);
				startActivityForResult(intent, 100);

			}
		});

		mIVOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveTime();
			}
		});

	}

	private void init() {
		mDevice = CommFac.currDevice;
		mOnHour = AirApplication.mControlInfo.normalTimerOnHour;
		mOnMin = AirApplication.mControlInfo.normalTimerOnMin;
		mOffHour = AirApplication.mControlInfo.normalTimerOffHour;
		mOffMin = AirApplication.mControlInfo.normalTimerOffMin;
	}

	private void initView() {

		if ("_tcl/default/name_".equals(mDevice.getDeviceName())) {
			mTVTitle.setText(R.string.device_default_name);
		} else {
			mTVTitle.setText(mDevice.getDeviceName());
		}

		mTVTimeOn.setText(CommonUnit.toTimeString(this, mOnHour, mOnMin));
		mTVTimeOff.setText(CommonUnit.toTimeString(this, mOffHour, mOffMin));
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
		super.onActivityResult(requestCode, responseCode, intent);
		// Only result code 200 applies a time. Any FLAG other than 1, including a missing one read
		// as 0, updates the off time.
		if (requestCode == 100 && responseCode == 200) {
			if (intent.getIntExtra("FLAG", 0) == 1) {
				mOnHour = intent.getIntExtra("HOUR", 0);
				mOnMin = intent.getIntExtra("MIN", 0);
			} else {
				mOffHour = intent.getIntExtra("HOUR", 0);
				mOffMin = intent.getIntExtra("MIN", 0);
			}
			initView();
		}
	}

	private void saveTime() {
		// Works on a clone, so a failed send leaves the shared info unchanged.
		final TCLInfo info = TCLDataParse.cloneTCLInfo(AirApplication.mControlInfo);
		// Minutes since midnight, for example 8:30 gives 510.
		int finalOnSize = mOnHour * 60 + mOnMin;
		int finalOffSize = mOffHour * 60 + mOffMin;
		// Both times at 0 are rejected. An off time of 0 means no off timer; otherwise on must be
		// earlier than off, e.g. on 480 with off 450 is refused.
		if (finalOnSize == 0 && finalOffSize == 0) {
			CommonUnit.toastShow(this, R.string.off_alarm_error_time);
		} else if (finalOffSize != 0 && finalOnSize >= finalOffSize) {
			CommonUnit.toastShow(this, R.string.alarm_off_time);
		} else {
			// Set for every accepted save, even when one of the two timers is disabled.
			info.normalTimerSwitchFlag = 1;
			// An on time of 0 disables the on timer.
			if (finalOnSize == 0) {
				info.normalTimerOn = 0;
			} else {
				info.normalTimerOn = 1;
			}
			// An off time of 0 disables the off timer. The hour and minute are still stored.
			if (finalOffSize == 0) {
				info.normalTimerOff = 0;
			} else {
				info.normalTimerOff = 1;
			}
			info.normalTimerOnHour = mOnHour;
			info.normalTimerOnMin = mOnMin;
			info.normalTimerOffHour = mOffHour;
			info.normalTimerOffMin = mOffMin;

			// Same buzzer and display settings that the home page adds to each send.
			if (AirApplication.mIsAirSoundOn) {
				info.buzzing = 1;
			} else {
				info.buzzing = 0;
			}
			info.digitalShow = 1;

			// The current shared info is the old state, so the command is built from what changed.
			ControlTask controlTask = new ControlTask(AirApplication.mControlInfo, info, new TaskControlCallBack() {
				MyProgressDialog myProgressDialog;

				@Override
				public void onPreExecute() {
					myProgressDialog = MyProgressDialog.createDialog(TclOwnOffTimeSetActivity.this);
					myProgressDialog.setMessage(R.string.waiting);
					myProgressDialog.show();
				}

				@Override
				public void onPostExecute(String result) {
					myProgressDialog.dismiss();
					// Any non-empty reply counts as success. Result 200 lets the caller know the
					// timers changed.
					if (!TextUtils.isEmpty(result)) {
						AirApplication.mControlInfo = info;
						setResult(200);
						finish();
					} else {
						CommonUnit.toastShow(TclOwnOffTimeSetActivity.this, R.string.err_network);
					}
				}
			});
			// Runs on AsyncTask's default executor.
			controlTask.execute();
		}
	}

	/**
	 * Same send sequence as the home page task, without its refresh-skip window or its mInfoTemp
	 * write.
	 */
	private class ControlTask extends AsyncTask<Void, Void, String> {

		private TCLInfo mOldInfo;
		private TCLInfo mNewInfo;

		private TaskControlCallBack mCallBack;

		public ControlTask(TCLInfo oldInfo, TCLInfo newInfo, TaskControlCallBack taskCallBack) {
			this.mCallBack = taskCallBack;
			mOldInfo = oldInfo;
			mNewInfo = newInfo;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mCallBack != null) {
				mCallBack.onPreExecute();
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			// Builds the command from old and new info, sends it synchronously, and parses the
			// reply. A null or empty result means failure.
			String sendMsg = TclDeviceSendTool.transSendXml(mOldInfo, mNewInfo);// 指令转换
			String result = TCLSendUnit.send(mDevice, sendMsg);
			return TclDeviceSendTool.getSetMessageResult(result);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (mCallBack != null) {
				mCallBack.onPostExecute(result);
			}
		}
	}

	/**
	 * Hooks that ControlTask calls on the UI thread before and after the send.
	 */
	public interface TaskControlCallBack {
		void onPreExecute();

		void onPostExecute(String result);
	}

}
