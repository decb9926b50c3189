/*
 * execute blocks the calling thread for the whole transfer. stop() is meant to be called from
 * another thread and reaches the read loop through the volatile flag; the temp file is then
 * deleted. Progress goes to the listener set by setOnProgressListener.
 */
package com.ralsadex.aircondition.json.net;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL to DownloadParameter's temp file, reporting progress at most once per
 * interval, and renames it to the save file when complete. stop() ends a running download with
 * false.
 */
public class DownloadAccessor {
	private static final String TAG = "DownloadAccessor";
	/**
	 * Applied separately to connecting and to each read, so a stalled transfer fails after 10 s
	 * without data, not after 10 s in total.
	 */
	private static final int TIMEOUT = 10 * 1000;

	public interface OnProgressListener {
		void onProgress(long progress, long totalMax);
	}

	private OnProgressListener mListener;
	private long mInterval;
	/**
	 * Nothing clears it, so after stop() every later execute on this instance ends false.
	 */
	private volatile boolean mStopped = false;

	public DownloadAccessor(Context context) {
	}

	public void setOnProgressListener(OnProgressListener listener, int intervalMs) {
		mListener = listener;
		mInterval = intervalMs;
	}

	public Boolean execute(String url, DownloadParameter param) {
		File temp = new File(param.getTempFilePath());
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			// This is -1 when the server sends no length; then total > 0 fails and no progress is
			// reported.
			long total = conn.getContentLength();
			long done = 0;
			long last = 0;
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(temp);
			byte[] buf = new byte[8192];
			int n;
			try {
				while (!mStopped && (n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
					done += n;
					if (mListener != null && total > 0 && SystemClock.uptimeMillis() - last >= mInterval) {
						// With no interval set, mInterval is 0 and every chunk is reported.
						last = SystemClock.uptimeMillis();
						mListener.onProgress(done, total);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			if (mStopped) {
				temp.delete();
				return false;
			}
			File save = new File(param.getSaveFilePath());
			// Removed first so the rename does not meet an existing file.
			save.delete();
			return temp.renameTo(save);
		} catch (Exception e) {
			Log.w(TAG, "download failed: " + url, e);
			temp.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public void stop() {
		mStopped = true;
	}
}
