/*
 * Adds the remember-password flag, stored in USER_SETTING_FILE, on top of UserSettingUnit's user
 * name and password. login stores all three at once.
 */
package com.ralsadex.aircondition.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The login identity in UserSettingUnit's preferences, with the "remember password" choice of
 * the login screen.
 */
public class UserInfoUnit extends UserSettingUnit {
	private static final String REMEMBER_PWD = "REMEMBER_PWD";

	private SharedPreferences mPreferences;

	public UserInfoUnit(Context context) {
		super(context);
		mPreferences = context.getSharedPreferences("USER_SETTING_FILE", Context.MODE_PRIVATE);
	}

	public boolean isRememberPassword() {
		// Defaults to false when login has never been called.
		return mPreferences.getBoolean(REMEMBER_PWD, false);
	}

	public String getPassword() {
		return getUserPwd();
	}

	public void login(String user, String pwd, boolean remember) {
		setUserName(user);
		setUserPwd(pwd);
		// commit() writes the flag synchronously before login returns.
		mPreferences.edit().putBoolean(REMEMBER_PWD, remember).commit();
	}
}
