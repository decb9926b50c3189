/*
 * Wraps one private SharedPreferences file with typed getters and setters; each setter commits
 * before returning.
 */
package com.tutk.Ui.Toolkit;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The camera part's settings ("server", "isLocalMode", "email", "loginname", "l", "msgnotice",
 * "dialog", "storagepath"), kept in one preferences file.
 */
public class AoNiPreference {
	private static final String PREFS_NAME = "AoNiPreference";
	private SharedPreferences mPrefs;

	public AoNiPreference(Context context) {
		mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * The default is returned when the key is absent; reading a key stored under another type
	 * throws ClassCastException.
	 */
	public String getPreferenceStringValue(String key, String defValue) {
		return mPrefs.getString(key, defValue);
	}

	public void setPreferenceStringValue(String key, String value) {
		// commit writes synchronously, so a value set here can be read at once by any new
		// AoNiPreference.
		mPrefs.edit().putString(key, value).commit();
	}

	public int getPreferenceIntValue(String key, int defValue) {
		return mPrefs.getInt(key, defValue);
	}

	public void setPreferenceIntValue(String key, int value) {
		mPrefs.edit().putInt(key, value).commit();
	}

	public boolean getPreferenceBoolValue(String key, boolean defValue) {
		return mPrefs.getBoolean(key, defValue);
	}

	public void setPreferenceBoolValue(String key, boolean value) {
		mPrefs.edit().putBoolean(key, value).commit();
	}
}
