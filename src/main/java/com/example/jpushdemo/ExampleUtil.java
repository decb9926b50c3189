/*
 * Two static helpers that share no state. isConnected reports whether the active network is up.
 * showToast shows a short toast by posting it to the main looper.
 */
package com.example.jpushdemo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ExampleUtil {

	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when no network is active, and that case yields false.
		return info != null && info.isConnected();
	}

	/**
	 * Shows the toast on the main thread, whichever thread calls.
	 */
	public static void showToast(final String toast, final Context context) {
		// The toast is only posted, so it appears after this method returns. The context is held
		// until the runnable runs.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
