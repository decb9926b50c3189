/*
 * Keeps the SSID and password in WIFI_INFO_FILE; config writes both, and the getters read them
 * back.
 */
package com.ralsadex.aircondition.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The last Wi-Fi name and password the user configured a device with.
 */
public class WiFiInfoUnit {
	private static final String SSID = "SSID";
	private static final String PASSWORD = "PASSWORD";

	private SharedPreferences mPreferences;

	public WiFiInfoUnit(Context context) {
		mPreferences = context.getSharedPreferences("WIFI_INFO_FILE", Context.MODE_PRIVATE);
	}

	public void config(String ssid, String pwd) {
		// Both values are written in one commit, so they are stored together.
		mPreferences.edit().putString(SSID, ssid).putString(PASSWORD, pwd).commit();
	}

	public String getUserName() {
		// Gives the stored SSID, or "" when config was never called.
		return mPreferences.getString(SSID, "");
	}

	public String getPassword() {
		return mPreferences.getString(PASSWORD, "");
	}
}
