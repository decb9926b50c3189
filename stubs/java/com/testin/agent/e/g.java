package com.testin.agent.e;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.testin.agent.a.h;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Stand-in for the Testin crash SDK: Wi-Fi state, the report time and stack trace text.
 */
public class g {

	static long time;

	public static boolean h() {
		if (h.b == null) {
			return false;
		}
		NetworkInfo info = ((ConnectivityManager) h.b.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * Sets the report time; null means now.
	 */
	public static void a(Long millis) {
		time = millis == null ? System.currentTimeMillis() : millis;
	}

	public static String a(Throwable throwable) {
		StringWriter writer = new StringWriter();
		throwable.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
