/*
 * Application subclass used as the process-wide holder. It keeps a static singleton, synchronized
 * lists of cameras and device records, and preferences plus a persistent cookie store, both
 * created by AoNiInit from onCreate. It also holds the server URL choice and two static
 * UID-to-version tables. getInstance may build a bare instance when none exists, and that instance
 * needs setmContext and then AoNiInit before any preference or cookie call, because mFerence and
 * cookieStore stay null until then.
 */
package com.tutk.System;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.tutk.P2PCam264.DeviceInfo;
import com.tutk.P2PCam264.MyCamera;
import com.tutk.Ui.MainActivity;
import com.tutk.Ui.Toolkit.AoNiPreference;
import com.tutk.Ui.Toolkit.PersistentCookieStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

public class AoNiApplication extends Application {
	public static final String UID = "uid";
	public static final String VERSION = "version";
	public static final String UPURL = "url";
	/**
	 * Each map is read through the UID and VERSION key constants by comperaNewVersion and
	 * comperaOldVersion respectively.
	 */
	public static ArrayList<HashMap<String,String>> updateList = new ArrayList<HashMap<String, String>>();
	public static ArrayList<HashMap<String,String>> deviceVersionList = new ArrayList<HashMap<String, String>>();

    private String                      mUserName;
    private String                      mPassword;
    /**
     * Synchronized wrappers lock single calls only; iterating these lists still needs a
     * synchronized block on the list.
     */
    private List<MyCamera>              CameraList = Collections.synchronizedList(new ArrayList<MyCamera>());
    private List<DeviceInfo>    		DeviceList = Collections.synchronizedList(new ArrayList<DeviceInfo>());
    public static String          		usaUrl = "http://cloud.example:9090/service";
    public static String          		chinaUrl = "http://cloud.example:9090/service";
    public Context              		mContext = this;

    private PersistentCookieStore 		cookieStore;
    private AoNiPreference       		mFerence;
    private MainActivity                mMainActivity;

    private static AoNiApplication mVipinst = null;

    /**
     * Android's own instance records itself here, so getInstance returns it instead of building a
     * new one.
     */
    public AoNiApplication() {
        mVipinst = this;
        mUserName = null;
        mPassword = null;
    }


	/**
	 * Linear scan that returns the version of the first entry whose uid ends with the given uid,
	 * or "" if none. Because it is a suffix match, "123" also matches "ABC123".
	 */
	public static String comperaNewVersion(String uid){
		for (int i = 0; i < updateList.size(); i++) {
			if (updateList.get(i).get(UID).endsWith(uid)) {
				return updateList.get(i).get(VERSION);
			}
		}

		return "";
	}

	public static String comperaOldVersion(String uid){

		for (int i = 0; i < deviceVersionList.size(); i++) {
			if (deviceVersionList.get(i).get(UID).endsWith(uid)) {
				return deviceVersionList.get(i).get(VERSION);
			}
		}

		return "";
	}
    public void setmContext(Context mContext) {
        this.mContext = mContext;
        // made with new, not by Android: the given Context becomes its base, so its own Context
        // calls (getApplicationContext, getExternalFilesDirs, ...) work
        if (getBaseContext() == null)
            attachBaseContext(mContext);
    }

    /**
     * Clears the singleton, so a later getInstance builds a new, uninitialised instance.
     */
    public void SystemDeInit() {
        mContext = null;
        mVipinst = null;
    }

    public void AoNiInit() {
        mFerence = new AoNiPreference(mContext);
        cookieStore = new PersistentCookieStore(mContext);
    }

    private void AoNiDeInit() {
        Log.i("AoNi", "AoNiDeInit");
    }

    @Override
    public void onCreate(){

        super.onCreate();
        AoNiInit();
    }

    @Override
    public void onTerminate() {

        super.onTerminate();
        SystemDeInit();
        AoNiDeInit();
    }

    public static AoNiApplication getInstance() {

        if (mVipinst == null) {
            mVipinst = new AoNiApplication();
        }

        return mVipinst;
    }
    
    public Context getContext() {
    	
    	return mContext;
    }

    public List<MyCamera> getMyCameraList() {

        return CameraList;
    }

    public List<DeviceInfo> getMyDeviceList(){
    	
    	return DeviceList;
    }
    
    public void SetMainActivity(MainActivity mainActivity) {
    	
    	mMainActivity = mainActivity;
    }
    
    public MainActivity getMainActivity() {
   	
    	return mMainActivity;
    }
    
    public String getHttpUrl() {
    	
		// Falls back to chinaUrl while the "server" key has never been written.
		return getPreference().getPreferenceStringValue("server", chinaUrl);
	}
    
    public void setHttpUrl(boolean isChina) {
    	
    	if (isChina)
            getPreference().setPreferenceStringValue("server", chinaUrl);
	    else
            getPreference().setPreferenceStringValue("server", usaUrl);
	}

	/**
	 * Copies every cookie from the given store into the persistent one; cookieStore exists only
	 * after AoNiInit.
	 */
	public void setSessionCookieStore(CookieStore cs) {

		List<Cookie> cookies =  cs.getCookies();			
		for (Cookie cookie: cookies) {
			cookieStore.addCookie(cookie);
		}
	}
	
	public PersistentCookieStore getSessionCookieStore() {
		
		return cookieStore;
	}
	
	public AoNiPreference getPreference() {
		
		return mFerence;
	}

    public boolean getIsLocalMode() {

        // Reads through getInstance rather than this, so the singleton's preferences are used.
        return getInstance().getPreference().getPreferenceBoolValue("isLocalMode", false);
    }

    public void setLocalMode(boolean flag) {

        getInstance().getPreference().setPreferenceBoolValue("isLocalMode", flag);
    }

    public boolean isElectricWallEnable() {

        //TODO get electric wall enable
        return false;
    }

    public String getCurrentAcc() {

        // Returns "localmode" in local mode and "admin" otherwise.
        return (getIsLocalMode()) ? "localmode" : "admin";
    }
}
