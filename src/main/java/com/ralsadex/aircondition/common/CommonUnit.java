/*
 * Stateless static helpers used across the screens: short toasts, dp-to-pixel conversion, time
 * text from a string resource, a Wi-Fi connection check and hex encoding of bytes.
 */
package com.ralsadex.aircondition.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.ralsadex.aircondition.R;

public class CommonUnit {

	public static void toastShow(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void toastShow(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 gives
		// 4.5 + 0.5, so 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * The time as format_time shows it, for example 07:05.
	 */
	public static String toTimeString(Context context, int hour, int min) {
		return context.getString(R.string.format_time, hour, min);
	}

	public static boolean isWifiConnect(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only the Wi-Fi network is checked, whether or not it is the active one.
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}

	/**
	 * Two lower-case hex digits per byte, no separator.
	 */
	public static String toHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// The mask turns a negative byte into 0..255, so (byte) -1 becomes "ff". An empty
			// array gives "".
			sb.append(String.format("%02x", b & 0xFF));
		}
		return sb.toString();
	}
}
