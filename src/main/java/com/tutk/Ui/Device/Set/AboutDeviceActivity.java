/*
 * Shows a camera's model, firmware version, vendor name and storage sizes, all taken from the
 * launching intent's extras, and lets the user ask the camera to install a firmware update.
 * onCreate finds the matching MyCamera in the application's camera list and registers this
 * activity as its IOTC listener, and onDestroy unregisters it. The update row opens a confirm
 * dialog. Confirming looks up a version and URL for this device in AoNiApplication.updateList and
 * sends them through sendIOCtrl. Every IOTC callback here is empty.
 */
package com.tutk.Ui.Device.Set;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tordetix.R;
import com.tutk.IOTC.AVIOCtrldefs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.P2PCam264.MyCamera;
import com.tutk.System.AoNiApplication;
import com.tutk.Ui.Toolkit.Utils;

import java.util.List;

public class AboutDeviceActivity extends Activity implements
		IRegisterIOTCListener {

	/**
	 * Stays null when no listed camera matches both ids. In that case the update request and its
	 * toast are skipped, and onDestroy has nothing to unregister.
	 */
	private MyCamera mCamera;
	private String devUID;
	private ImageView mExit;
	private Dialog dialog;
	private TextView mDeviceModel;
	private TextView mDeviceVersion;
	private TextView mVenderName;
	private TextView mStorageTotalSize;
	private TextView mStorageFreeSize;

	private RelativeLayout updateVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = this.getIntent().getExtras();
		String uuid = bundle.getString("uuid");
		devUID = bundle.getString("uid");

		List<MyCamera> cameraList = AoNiApplication.getInstance()
				.getMyCameraList();
		for (MyCamera camera : cameraList) {
			// A camera is picked only when both UUID and UID match, and the loop stops at the
			// first such camera.
			if (uuid.equals(camera.getUUID()) && devUID.equals(camera.getUID())) {
				mCamera = camera;
				mCamera.registerIOTCListener(this);
				break;
			}
		}

		// Must run before the extras are written into the text fields, because it inflates the
		// layout and looks up those TextViews.
		setupView();

		mDeviceModel.setText(bundle.getString("DeviceModel"));
		mDeviceVersion.setText(bundle.getString("DeviceVersion"));
		mVenderName.setText(bundle.getString("VenderName"));
		mStorageTotalSize.setText(bundle.getString("StorageTotalSize"));
		mStorageFreeSize.setText(bundle.getString("StorageFreeSize"));
	}

	@Override
	protected void onDestroy() {
		if (mCamera != null)
			mCamera.unregisterIOTCListener(this);
		super.onDestroy();
	}

	private void setupView() {
		// Android requires window features to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_aboutdevice);

		mDeviceModel = (TextView) findViewById(R.id.TVDeviceModel);
		mDeviceVersion = (TextView) findViewById(R.id.TVDeviceVersion);
		mVenderName = (TextView) findViewById(R.id.TVVenderName);
		mStorageTotalSize = (TextView) findViewById(R.id.TVStorageTotalSize);
		mStorageFreeSize = (TextView) findViewById(R.id.TVStorageFreeSize);
		updateVersion = (RelativeLayout) findViewById(R.id.updateVersion);

		mExit = (ImageView) findViewById(R.id.lefticon);
		mExit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				quit();
			}
		});

		updateVersion.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showUpdateDialog();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			quit();
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The back icon and the Back key both come here, so each leaves with the app's exit
	 * transition.
	 */
	void quit() {
		this.finish();
		Utils.overridePendingTransitionExit(this);
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
	}

	@Override
	public void receiveFrameYuvData(Camera camera, int avChannel,
			byte[] yuvdata, int width, int height) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel,
			int avIOCtrlMsgType, byte[] data) {
	}

	/**
	 * Reuses the delete-media dialog layout. Its tip TextView gets a question as its text and acts
	 * as the confirm button.
	 */
	@SuppressLint("InflateParams")
	private void showUpdateDialog() {
		View layout = LayoutInflater.from(this).inflate(
				R.layout.dialog_delete_media, null);
		TextView mDeleteMedia = (TextView) layout.findViewById(R.id.tip);
		TextView mCancel = (TextView) layout.findViewById(R.id.cancel);
		mDeleteMedia.setText("现在升级？");
		mDeleteMedia.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				String version = null;
				String url = null;
				// Every entry is scanned, so the last one whose uid ends with devUID supplies the
				// values. If none matches, version and url stay null and are still passed to
				// parseContent.
				for (int i = 0; i < AoNiApplication.updateList.size(); i++) {
					if (AoNiApplication.updateList.get(i).get("uid")
							.endsWith(devUID)) {
						version = AoNiApplication.updateList.get(i).get(
								"version");
						url = AoNiApplication.updateList.get(i).get("url");
						Log.e("升级相关信息：", version + "," + url);
					}
				}
				// 262286: firmware update request
				if (mCamera != null) {
					mCamera.sendIOCtrl(0, 262286,
							AVIOCtrldefs.SMsgUpateVersion.parseContent(version, url));
					Toast.makeText(AboutDeviceActivity.this, "摄像机升级固件大概需要两分钟，请耐心等待！",
							Toast.LENGTH_LONG).show();
				}
			}
		});

		mCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// The click listeners read dialog only when clicked, and by then this assignment has run.
		dialog = Utils.getDialog(this, layout);
	}
}
