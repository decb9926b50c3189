package com.tutk.Ui;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordetix.R;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.P2PCam264.DatabaseManager;
import com.tutk.P2PCam264.DeviceInfo;
import com.tutk.P2PCam264.MyCamera;
import com.tutk.System.AoNiApplication;
import com.tutk.Ui.Media.MediaMainActivity;
import com.tutk.Ui.Playback.PlaybackListActivity;
import com.tutk.Ui.Toolkit.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Live video of the camera given by the extra "dev_uid": the camera's decoded pictures are shown
 * as they come. Snapshots go to {storage}/Snapshot/{uid}/*.jpg and recordings to
 * {storage}/Snapvideo/{uid}/*.mp4, where the media screen finds them; the media and playback
 * screens bring the user back here when they close.
 */
public class LiveViewActivity extends MyActivity implements IRegisterIOTCListener, View.OnClickListener {
	public static boolean isRunning = false;

	private MyCamera mCamera;
	private DeviceInfo mDevice;
	private int mChannel;
	private ImageView mVideo;
	private TextView mRecord;
	private Bitmap mLastFrame;
	private boolean mRecording = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String uid = getIntent().getStringExtra("dev_uid");
		for (DeviceInfo dev : AoNiApplication.getInstance().getMyDeviceList()) {
			if (dev.UID.equals(uid))
				mDevice = dev;
		}
		if (mDevice == null)
			connectFromDatabase(uid);
		for (MyCamera camera : AoNiApplication.getInstance().getMyCameraList()) {
			if (mDevice != null && camera.getUUID().equals(mDevice.UUID))
				mCamera = camera;
		}
		if (mCamera == null) {
			finish();
			return;
		}
		isRunning = true;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_liveview);
		((TextView) findViewById(R.id.title)).setText(mDevice.NickName);
		mVideo = (ImageView) findViewById(R.id.video);
		mRecord = (TextView) findViewById(R.id.record);
		mRecord.setOnClickListener(this);
		findViewById(R.id.snapshot).setOnClickListener(this);
		findViewById(R.id.media).setOnClickListener(this);
		findViewById(R.id.playback).setOnClickListener(this);

		mChannel = mDevice.ChannelIndex;
		mCamera.registerIOTCListener(this);
		mCamera.startShow(mChannel);
	}

	@Override
	protected void onDestroy() {
		if (mCamera != null) {
			if (mRecording)
				mCamera.stopRecording(mChannel);
			mCamera.stopShow(mChannel);
			mCamera.unregisterIOTCListener(this);
			isRunning = false;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.snapshot) {
			saveSnapshot();
		} else if (id == R.id.record) {
			if (mRecording) {
				mCamera.stopRecording(mChannel);
				Utils.toast(this, R.string.tips_record_saved);
			} else {
				mCamera.startRecording(mChannel, mediaFile("Snapvideo", ".mp4").getAbsolutePath());
			}
			mRecording = !mRecording;
			mRecord.setText(mRecording ? R.string.txt_record_stop : R.string.txt_record);
		} else if (id == R.id.media) {
			Intent intent = new Intent(this, MediaMainActivity.class);
			intent.putExtra("uid", mDevice.UID);
			intent.putExtra("return_live_view", true);
			leaveTo(intent);
		} else if (id == R.id.playback) {
			Intent intent = new Intent(this, PlaybackListActivity.class);
			intent.putExtra("dev_uuid", mDevice.UUID);
			intent.putExtra("dev_uid", mDevice.UID);
			intent.putExtra("dev_nickname", mDevice.NickName);
			intent.putExtra("camera_channel", mChannel);
			intent.putExtra("view_acc", mDevice.View_Account);
			intent.putExtra("view_pwd", mDevice.View_Password);
			intent.putExtra("return_live_view", true);
			leaveTo(intent);
		}
	}

	/**
	 * The lock-screen alarm list opens this screen while the camera list is closed: the camera is
	 * then connected from the camera database and kept in the app's lists, as the camera list does.
	 */
	private void connectFromDatabase(String uid) {
		Cursor cursor = new DatabaseManager(this).getDevices(AoNiApplication.getInstance().getCurrentAcc());
		while (cursor.moveToNext()) {
			if (!cursor.getString(2).equals(uid))
				continue;
			mDevice = MainActivity.connectCamera(this, this, cursor.getLong(0), cursor.getString(1), uid, "admin", cursor.getString(4),
					cursor.getInt(5), cursor.getInt(6));
		}
		cursor.close();
	}

	// those screens open live view again when they close
	private void leaveTo(Intent intent) {
		startActivity(intent);
		finish();
		Utils.overridePendingTransitionEnter(this);
	}

	private File mediaFile(String folder, String extension) {
		File dir = new File(Utils.getSystemPath() + "/" + folder + "/" + mDevice.UID);
		dir.mkdirs();
		return new File(dir, new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date()) + extension);
	}

	private void saveSnapshot() {
		if (mLastFrame == null)
			return;
		File file = mediaFile("Snapshot", ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			mLastFrame.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			Utils.toast(this, R.string.tips_snapshot_ok);
		} catch (Exception e) {
			e.printStackTrace();
			Utils.toast(this, R.string.tips_snapshot_failed);
		}
	}

	private void showFrame(final Bitmap bmp) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mLastFrame = bmp;
				mVideo.setImageBitmap(bmp);
			}
		});
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
		if (camera == mCamera && avChannel == mChannel)
			showFrame(bmp.copy(Bitmap.Config.RGB_565, false));
	}

	@Override
	public void receiveFrameYuvData(Camera camera, int avChannel, byte[] yuv, int width, int height) {
		if (camera == mCamera && avChannel == mChannel)
			showFrame(yuvToBitmap(yuv, width, height));
	}

	/**
	 * yuv is I420: the Y plane, then the U and V planes at half width and height.
	 */
	static Bitmap yuvToBitmap(byte[] yuv, int width, int height) {
		int[] pixels = new int[width * height];
		int uPlane = width * height;
		int vPlane = uPlane + uPlane / 4;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int c = (y / 2) * (width / 2) + x / 2;
				int luma = yuv[y * width + x] & 0xff;
				int u = (yuv[uPlane + c] & 0xff) - 128;
				int v = (yuv[vPlane + c] & 0xff) - 128;
				pixels[y * width + x] = Color.rgb(clamp(luma + 1.402f * v), clamp(luma - 0.344f * u - 0.714f * v), clamp(luma + 1.772f * u));
			}
		}
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}

	private static int clamp(float value) {
		return value < 0 ? 0 : value > 255 ? 255 : (int) value;
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
	}
}
