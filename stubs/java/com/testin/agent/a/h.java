package com.testin.agent.a;

import android.content.Context;

/**
 * Stand-in for the Testin crash SDK: its settings and the app context.
 */
public class h {

	public static h a = new h();
	public static Context b;

	private boolean reportOnlyWifi = false;

	public boolean isReportOnlyWifi() {
		return reportOnlyWifi;
	}
}
