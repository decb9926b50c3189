/*
 * Shows the firmware version of the device held in AirApplication.mControlDevice next to a version
 * number fetched from a server, and lets the user push a firmware update to that device. On start,
 * GetVersionTask clears the shared AirApplication.mControlVersionInfo and asks the device for its
 * version through the network library. It then stores a new VersionInfo there and fetches the
 * remote version. initView reads that shared object to fill the two labels. The force-update label
 * sends an update command with either the typed URL or a fixed default, and reports the result
 * code as a toast.
 */
package com.ralsadex.aircondition.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralsadex.aircondition.AirApplication;
import com.ralsadex.aircondition.R;
import com.ralsadex.aircondition.common.CommonUnit;
import com.ralsadex.aircondition.db.data.ManageDevice;
import com.ralsadex.aircondition.json.net.JSONAccessor;
import com.ralsadex.aircondition.net.BLNetworkParser;
import com.ralsadex.aircondition.net.ErrCodeParseUnit;
import com.ralsadex.aircondition.net.data.ByteResult;
import com.ralsadex.aircondition.net.data.FirmwareVersionResult;
import com.ralsadex.aircondition.net.data.VersionInfo;
import com.ralsadex.aircondition.view.MyProgressDialog;
import com.ralsadex.aircondition.view.OnSingleClickListener;

public class FirmwareActivity extends TitleActivity {
	private ManageDevice mDevice;

	private TextView mTVFirmWareVersion;
	private TextView mTVServerVersion;
	private EditText mETURL;
	private TextView mTVForceUpdate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.firmware_layout);

		findView();
		init();
		setListener();
		initView();

		new GetVersionTask().execute();
	}

	/* get resource ID */
	private void findView() {
		mTVFirmWareVersion = (TextView) findViewById(R.id.tv_firmware_version);
		mTVServerVersion = (TextView) findViewById(R.id.tv_server_version);
		mETURL = (EditText) findViewById(R.id.et_url);
		mTVForceUpdate = (TextView) findViewById(R.id.tv_force_update);
	}

	/* initialization */
	private void init() {
		setTitle(R.string.firmware_update);
		setBackVisible();
		// The cast assumes the currently controlled device is a ManageDevice; both tasks read its
		// MAC.
		mDevice = (ManageDevice) AirApplication.mControlDevice;
	}

	/* set listener */
	private void setListener() {
		mTVForceUpdate.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				forceUpdate();
			}
		});
	}

	/* display view information */
	private void initView() {
		if (AirApplication.mControlVersionInfo != null) {
			mTVFirmWareVersion.setText(String.valueOf(AirApplication.mControlVersionInfo.curVersion));
			// A remote version of 0 means none was fetched or parsed, so the server label keeps
			// its layout text.
			if (AirApplication.mControlVersionInfo.remoteVersion != 0)
				mTVServerVersion.setText(String.valueOf(AirApplication.mControlVersionInfo.remoteVersion));
		}
	}

	/* update firmware */
	private void forceUpdate() {
		// An update can only start after a version query has succeeded, since GetVersionTask nulls
		// mControlVersionInfo and sets it again only on code 0.
		if (AirApplication.mControlVersionInfo != null) {
			String url = mETURL.getText().toString();
			// An empty field falls back to a built-in firmware address.
			if (TextUtils.isEmpty(url)) {
				url = "http://firmware.example/bin/SPLITAIR-6-538.bin";
			}
			new ForceUpdateTask().execute(url);
		}
	}

	class ForceUpdateTask extends AsyncTask<String, Void, ByteResult> {
		MyProgressDialog myProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(FirmwareActivity.this);
			myProgressDialog.setMessage(R.string.waiting);
			myProgressDialog.show();
		}

		@Override
		protected ByteResult doInBackground(String... params) {
			String sendData = BLNetworkParser.updateFirmware(mDevice.getDeviceMac(), params[0]);
			return BLNetworkParser.getByteResult(AirApplication.mBlNetwork.requestDispatch(sendData));
		}

		@Override
		protected void onPostExecute(ByteResult result) {
			myProgressDialog.dismiss();
			// Code 0 is success, and other codes are turned into text by ErrCodeParseUnit; a null
			// result is reported as a network error.
			if (result != null && result.getCode() == 0) {
				CommonUnit.toastShow(FirmwareActivity.this, R.string.update_success);
			} else if (result != null) {
				CommonUnit.toastShow(FirmwareActivity.this, ErrCodeParseUnit.parser(FirmwareActivity.this, result.getCode()));
			} else {
				CommonUnit.toastShow(FirmwareActivity.this, R.string.err_network);
			}
		}
	}

	class GetVersionTask extends AsyncTask<Void, Void, FirmwareVersionResult> {
		MyProgressDialog myProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cleared before the query so a failed query leaves no stale version behind, which
			// also blocks forceUpdate until this task succeeds.
			AirApplication.mControlVersionInfo = null;
			myProgressDialog = MyProgressDialog.createDialog(FirmwareActivity.this);
			myProgressDialog.setMessage(R.string.waiting);
			myProgressDialog.show();
		}

		@Override
		protected FirmwareVersionResult doInBackground(Void... params) {
			String sendData = BLNetworkParser.getFirmwareVersion(mDevice.getDeviceMac());
			Gson gson = new Gson();
			FirmwareVersionResult firmwareVersionResult = gson.fromJson(AirApplication.mBlNetwork.requestDispatch(sendData), FirmwareVersionResult.class);
			if (firmwareVersionResult != null && firmwareVersionResult.code == 0) {
				VersionInfo info = new VersionInfo();
				// The new object is published before the remote lookup, so curVersion is set even
				// if that lookup fails, and remoteVersion then stays 0.
				AirApplication.mControlVersionInfo = info;
				info.curVersion = firmwareVersionResult.version;

				JSONAccessor jsonAccessor = new JSONAccessor(FirmwareActivity.this, 2);
				jsonAccessor.enableJsonLog(true);
				info.remoteVersion = 0;

				// The response is expected to be a bare integer; for example " 42\n" trims to "42"
				// and becomes 42, while empty or non-numeric text leaves remoteVersion at 0.
				String remoteVersion = jsonAccessor.execute("http://cloud.example/soft/ac_version.html", null, String.class);
				if(!TextUtils.isEmpty(remoteVersion) && (AirApplication.mControlVersionInfo != null)) {
					try {
						info.remoteVersion = Integer.parseInt(remoteVersion.trim());
					} catch (NumberFormatException e) {
						info.remoteVersion = 0;
					}
				}
			}
			return firmwareVersionResult;
		}

		@Override
		protected void onPostExecute(FirmwareVersionResult result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			if (result != null && result.code == 0) {
				// Labels are refreshed only on success; on failure they keep their earlier text
				// while mControlVersionInfo stays null.
				initView();
			} else if (result != null) {
				CommonUnit.toastShow(FirmwareActivity.this, ErrCodeParseUnit.parser(FirmwareActivity.this, result.code));
			} else {
				CommonUnit.toastShow(FirmwareActivity.this, R.string.err_network);
			}
		}
	}
}
