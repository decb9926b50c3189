/*
 * Uses a camera that is already connected, found by the "dev_uuid" extra among the application's
 * cameras, rather than connecting one itself. Frames are drawn only after the 795 reply turns on
 * startShow. onDestroy undoes the setup in order: it stops the show, unregisters the listener, and
 * then sends the stop request.
 */
package com.tutk.Ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordetix.R;
import com.tutk.IOTC.AVIOCtrldefs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.P2PCam264.MyCamera;
import com.tutk.System.AoNiApplication;

/**
 * Plays one recording of the camera's SD card: asks the camera (IOCtrl 794, the recording's start
 * time as STimeDay, from the extra "event_time2") to play it, and once the camera agrees (795,
 * int32 0) shows the channel's pictures until the camera says the recording is over. Leaving the
 * screen stops the playback.
 */
public class PlaybackActivity extends MyActivity implements IRegisterIOTCListener {
	private MyCamera mCamera;
	private int mChannel;
	private ImageView mVideo;
	private TextView mStatus;
	private byte[] mTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		for (MyCamera camera : AoNiApplication.getInstance().getMyCameraList()) {
			// If no camera matches, mCamera stays null and the screen closes before any layout is
			// set.
			if (camera.getUUID().equals(extras.getString("dev_uuid")))
				mCamera = camera;
		}
		if (mCamera == null) {
			finish();
			return;
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_playback);
		// The same time bytes serve the title and both the start and stop requests.
		mTime = extras.getByteArray("event_time2");
		((TextView) findViewById(R.id.title)).setText(extras.getString("dev_nickname") + "  " + new AVIOCtrldefs.STimeDay(mTime).getLocalTime());
		mVideo = (ImageView) findViewById(R.id.video);
		mStatus = (TextView) findViewById(R.id.status);
		mChannel = extras.getInt("camera_channel");
		// Registered before the request is sent, so the 795 reply is not missed.
		mCamera.registerIOTCListener(this);
		mCamera.sendIOCtrl(mChannel, 794, AVIOCtrldefs.SMsgAVIoctrlPlayRecord.parseContent(mTime, AVIOCtrldefs.SMsgAVIoctrlPlayRecord.PLAY_START));
	}

	@Override
	protected void onDestroy() {
		// mCamera is null when onCreate finished early, and then there is nothing to undo.
		if (mCamera != null) {
			mCamera.stopShow(mChannel);
			mCamera.unregisterIOTCListener(this);
			mCamera.sendIOCtrl(mChannel, 794, AVIOCtrldefs.SMsgAVIoctrlPlayRecord.parseContent(mTime, AVIOCtrldefs.SMsgAVIoctrlPlayRecord.PLAY_STOP));
		}
		super.onDestroy();
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int type, byte[] data) {
		// Replies from other cameras, and any other IOCtrl types, are ignored.
		if (camera != mCamera || type != 795)
			return;
		// The reply carries the command as an int32 at offset 4 and the result at offset 0, both
		// little-endian.
		final int command = Packet.byteArrayToInt_Little(data, 4);
		// Frames are shown only for an accepted start; an end or a failed start stops the show.
		final boolean playing = command == AVIOCtrldefs.SMsgAVIoctrlPlayRecord.PLAY_START && Packet.byteArrayToInt_Little(data, 0) == 0;
		if (playing)
			mCamera.startShow(mChannel);
		else
			mCamera.stopShow(mChannel);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The status reads playing, ended (PLAY_END), or failed for every other reply.
				mStatus.setText(playing ? R.string.txt_playing : command == AVIOCtrldefs.SMsgAVIoctrlPlayRecord.PLAY_END ? R.string.txt_play_end
						: R.string.tips_play_record_failed);
			}
		});
	}

	private void showFrame(final Bitmap bmp) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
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
			showFrame(LiveViewActivity.yuvToBitmap(yuv, width, height));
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
}
