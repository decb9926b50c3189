/*
 * Opens the camera in onResume and releases it in onPause. The preview starts once both the camera
 * and the surface exist, whichever comes second. Every preview frame goes to onPreviewFrame for a
 * QR decode, and the first decoded text ends the scan.
 */
package com.ralsadex.aircondition.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ralsadex.aircondition.R;

import java.io.IOException;

/**
 * Scans a QR code with the camera: each preview frame is decoded, and the first text found goes
 * back to the UploadDeviceActivity below as extra INTENT_FILTER.
 */
public class QRCaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private static final String TAG = "QRCaptureActivity";

	private Camera mCamera;
	private SurfaceHolder mHolder;
	private QRCodeReader mReader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_capture_layout);
		((SurfaceView) findViewById(R.id.sv_preview)).getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Camera.open() opens the first back-facing camera and gives null when the device has
		// none.
		mCamera = Camera.open();
		if (mCamera == null) {
			Log.w(TAG, "no camera");
			return;
		}
		mCamera.setPreviewCallback(this);
		startPreview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mCamera != null) {
			// The callback is removed before release, so no frame is delivered to a released
			// camera.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * Called from both onResume and surfaceCreated; it does nothing until both the camera and the
	 * holder are set.
	 */
	private void startPreview() {
		if (mCamera != null && mHolder != null) {
			try {
				mCamera.setPreviewDisplay(mHolder);
				mCamera.startPreview();
			} catch (IOException e) {
				Log.w(TAG, "no preview", e);
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHolder = holder;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHolder = null;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Only the luminance plane at the start of the frame is read, over the full preview size,
		// without mirroring.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
				size.width, size.height, false);
		try {
			String text = mReader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			// Further frames are not decoded once a code has been found.
			camera.setPreviewCallback(null);
			Intent intent = new Intent(this, UploadDeviceActivity.class);
			// With these flags, an existing UploadDeviceActivity is brought to the top and
			// receives the intent, and activities above it are closed.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("INTENT_FILTER", text);
			startActivity(intent);
			finish();
		} catch (ReaderException e) {
			// no code in this frame
		}
	}
}
