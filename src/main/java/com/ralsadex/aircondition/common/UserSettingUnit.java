/*
 * Reads and writes user settings in one private SharedPreferences file named USER_SETTING_FILE.
 * Each getter supplies a default when its key is absent, and each setter commits at once through
 * one editor that all setters share.
 */
package com.ralsadex.aircondition.common;

import android.content.Context;
import android.content.SharedPreferences;

public class UserSettingUnit {

	private static final String SOUND_BROADCAST = "SOUND_BROADCAST";
	private static final String AIR_SOUND = "AIR_SOUND";
	private static final String SLEEP_LINE = "SLEEP_LINE";
	private static final String UI_STYLE = "UI_STYLE";
	private static final String USER_NAME = "USER_NAME";
	private static final String USER_PWD = "USER_PWD";
	private static final String IS_LOGIN = "IS_LOGIN";
	private static final String AUTO_REGISTED = "AUTO_REGISTED";

	/**
	 * Constants for setUi and getUi; the getUi default of 0 equals NORMAL.
	 */
	public class UIStyle {
		public static final int NORMAL = 0;
		public static final int EASY = 1;
	}

	private SharedPreferences mPreferences;
	private SharedPreferences.Editor mEditor;

	public UserSettingUnit(Context context) {
		mPreferences = context.getSharedPreferences("USER_SETTING_FILE",
				Context.MODE_PRIVATE);
		mEditor = mPreferences.edit();
	
	}
	
    public boolean isSoundBroadcast(){
        // Defaults to true, so sound broadcast stays on until it is explicitly turned off.
        return mPreferences.getBoolean(SOUND_BROADCAST, true);
    }
    
    public void setSoundBroadcast(boolean isSoundBroadcast){
        mEditor.putBoolean(SOUND_BROADCAST, isSoundBroadcast);
        // commit writes synchronously on the calling thread, and its boolean result is ignored, so
        // a failed write is not reported.
        mEditor.commit();
    }
    
    public boolean isSound(){
        return mPreferences.getBoolean(AIR_SOUND, true);
    }
    
    public void setSound(boolean isSound){
        mEditor.putBoolean(AIR_SOUND, isSound);
        mEditor.commit();
    }
	
	   public String getSleepLine(){
	        // The default is ten comma-separated values of 26; setSleepLine stores whatever string
	        // it is given, with no format check.
	        return mPreferences.getString(SLEEP_LINE, "26,26,26,26,26,26,26,26,26,26");
	    }
	    
	    public void setSleepLine(String string){
	        mEditor.putString(SLEEP_LINE, string);
	        mEditor.commit();
	    }
	    
	    public int getUi(){
	        return mPreferences.getInt(UI_STYLE, 0);
	    }
	    
	    public void setUi(int ui){
	        mEditor.putInt(UI_STYLE, ui);
	        mEditor.commit();
	    }
	    
	    public String getUserName(){
	        // An empty string is returned when no value has been saved.
	        return mPreferences.getString(USER_NAME, "");
	    }
	    
	    public void setUserName(String userName){
	        mEditor.putString(USER_NAME, userName);
	        mEditor.commit();
	    }
	    
	    public String getUserPwd(){
	        return mPreferences.getString(USER_PWD, "");
	    }
	    
	    public void setUserPwd(String pwd){
	        mEditor.putString(USER_PWD, pwd);
	        mEditor.commit();
	    }
	    
	    /**
	     * Defaults to false until set, as does isAutoRegisted.
	     */
	    public boolean isLogin(){
	        return mPreferences.getBoolean(IS_LOGIN, false);
	    }
	    
	    public void setLogin(boolean isLogin){
	        mEditor.putBoolean(IS_LOGIN, isLogin);
	        mEditor.commit();
	    }
	    
	    public boolean isAutoRegisted(){
	        return mPreferences.getBoolean(AUTO_REGISTED, false);
	    }
	    
	    public void setAutoRegisted(boolean isAutoRegisted){
	        mEditor.putBoolean(AUTO_REGISTED, isAutoRegisted);
	        mEditor.commit();
	    }
}
