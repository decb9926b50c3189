package com.ralsadex.aircondition.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.ralsadex.aircondition.AirApplication;
import com.ralsadex.aircondition.R;
import com.ralsadex.aircondition.db.data.ManageDevice;
import com.ralsadex.aircondition.db.data.TclOwnDevice;
import com.ralsadex.aircondition.net.NetUnit;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The launcher. It loads what the other screens take as given (the stored Broadlink and TCL
 * devices, the beep setting, the Broadlink SDK and its device sync), then opens the device list.
 * It is a plain Activity, because BaseActivity sends every screen here until the device list is
 * loaded.
 */
public class LoadingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_layout);
		new LoadTask().execute();
	}

	private class LoadTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			List<ManageDevice> devices = null;
			try {
				devices = AirApplication.mDatabaseHelper.getManageDeviceDao().getAllDevice();
				for (TclOwnDevice device : AirApplication.mDatabaseHelper.getTclOwnDeviceDao().queryForAll()) {
					AirApplication.mMapTclOwnDevice.put(device.getDeviceId(), device);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// getAllDevice gives null for an empty table, but the list must exist: the device sync
			// adds the new devices to it.
			AirApplication.allDeviceList = devices == null ? new ArrayList<ManageDevice>() : devices;
			AirApplication.mIsAirSoundOn = AirApplication.mUserSettingUnit.isSound();
			AirApplication.mNetUnit = new NetUnit(getApplicationContext());
			AirApplication application = (AirApplication) getApplication();
			application.initBLNetWork();
			application.startRefreshDevice();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			startActivity(new Intent(LoadingActivity.this, DeviceListActivity.class));
			finish();
		}
	}
}
