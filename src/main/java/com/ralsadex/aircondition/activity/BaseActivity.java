/*
 * Base screen that adds each activity to the application's activity list and sends the user to
 * LoadingActivity when no device list is loaded yet. While the screen is resumed, a media-state
 * receiver shows an exit-only dialog if external storage goes away, but only when the temp path is
 * on the sdcard. Subclasses may call startTCLReceiver and stopTCLReceiver as a pair to get UDP and
 * XMPP broadcasts. TCLReceiver routes those broadcasts by action to the empty on...-hooks that
 * subclasses override.
 */
package com.ralsadex.aircondition.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.norvidor.log.LogcatHelper;
import com.ralsadex.aircondition.AirApplication;
import com.ralsadex.aircondition.R;
import com.ralsadex.aircondition.common.Settings;
import com.ralsadex.aircondition.db.dao.DatabaseHelper;

public class BaseActivity extends FragmentActivity {

	/**
	 * Set in onCreate; onDestroy needs it to remove this activity from the shared list.
	 */
	protected AirApplication mApplication;
	
	private BroadcastReceiver mReceiver = new BaseReceiver();
	
	private TCLReceiver mTCLReceiver = new TCLReceiver();
	
	/**
	 * Returns the static DatabaseHelper held on AirApplication, so every screen that calls this
	 * gets the same object.
	 */
	public DatabaseHelper getHelper() {
		return AirApplication.mDatabaseHelper;
	}
	
	@SuppressWarnings("unused")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mApplication = (AirApplication) this.getApplication();
		mApplication.mActivityList.add(this);
        // A null device list means loading has not run yet, so LoadingActivity is started on top
        // of this screen; this activity is not finished.
        if(AirApplication.allDeviceList==null)
        {
        	Intent intent = new Intent(this,LoadingActivity.class);
        	this.startActivity(intent);
        }
	}
	
	protected void back() {
		finish();
	}

	protected void onDestroy() {
		super.onDestroy();
		mApplication.mActivityList.remove(this);
		// Stops the logcat helper for this context each time an activity is destroyed.
		LogcatHelper.getInstance(this).stop();
	}
	
	protected void onResume() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_EJECT);
		filter.addAction(Intent.ACTION_MEDIA_REMOVED);
		filter.addAction(Intent.ACTION_MEDIA_SHARED);
		filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		// Media broadcasts carry a file: URI as data, so without this scheme the filter would
		// match none of them.
		filter.addDataScheme("file");
		// Registered here and unregistered in onPause, so the storage dialog can only appear while
		// this screen is in the foreground.
		registerReceiver(mReceiver, filter);
		super.onResume();
	}
	
	protected void onPause() {
		super.onPause();
		// Must mirror the registration in onResume; unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		unregisterReceiver(mReceiver);
	}
	
	/**
	 * Callers must pair this with stopTCLReceiver, and may not stop without a prior start, because
	 * unregisterReceiver then throws IllegalArgumentException.
	 */
	protected void startTCLReceiver(){
		IntentFilter filter = new IntentFilter("com.ralsadex.udp.UDP_DEVICE_CHANGED");
		filter.addAction("com.ralsadex.udp.UDP_NOTIFY_RECEIVER");
		filter.addAction("com.ralsadex.udp.UDP_PING_MESSAGE");
		filter.addAction("com.ralsadex.xmpp.XMPP_DEVICE_CHANGED");
		filter.addAction("com.ralsadex.xmpp.XMPP_DEVICE_TIMEOUT");
		filter.addAction("com.ralsadex.xmpp.XMPP_ERROR_CLOSED");
		filter.addAction("com.ralsadex.xmpp.XMPP_NOTIFY_RECEIVER");
		filter.addAction("com.ralsadex.XMPP_UDP_TIMEOUT");
		registerReceiver(mTCLReceiver, filter);
	}
	
	protected void stopTCLReceiver(){
		unregisterReceiver(mTCLReceiver);
	}
		
	/**
	 * Dispatches on the action string: device-changed actions pass DEVICE_ID and notify actions
	 * pass Message to the matching hook, while pings and timeouts are only logged.
	 */
	private class TCLReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			android.util.Log.i("_recbroadlink","Action:"+action);
			
			if(action.equals("com.ralsadex.udp.UDP_DEVICE_CHANGED")){
				String deviceID = intent.getStringExtra("DEVICE_ID");
				
				onUDPDeviceChanged(deviceID);
			}else if(action.equals("com.ralsadex.udp.UDP_NOTIFY_RECEIVER")){
				String message = intent.getStringExtra("Message");
				
				onUDPNotifyReceiver(message);
			}else if(action.equals("com.ralsadex.xmpp.XMPP_DEVICE_CHANGED")){
				String udid = intent.getStringExtra("DEVICE_ID");
				
				onXmppDeviceChanged(udid);
			}else if(action.equals("com.ralsadex.xmpp.XMPP_NOTIFY_RECEIVER")){
				String udid = intent.getStringExtra("DEVICE_ID");
				String message = intent.getStringExtra("Message");
				
				onXmppNotifyReceiver(message);
			}
			else if(action.equals("com.ralsadex.xmpp.XMPP_ERROR_CLOSED"))
			{
				android.util.Log.i("_recbroadlink",action);
			}
			else if(action.equals("reconnectionSuccessful"))
			{
				android.util.Log.i("_recbroadlink","重新登录成功");
			}
			
		}
		
	}
	
	/**
	 * Default no-op hooks; subclasses override only the events they need.
	 */
	protected void onUDPDeviceChanged(String deviceID){
		
	}
	
	protected void onUDPNotifyReceiver(String message){
		
	}
	
	protected void onXmppDeviceChanged(String deviceID){
		
	}
	
	protected void onXmppNotifyReceiver(String message){
		
	}
	
	private class BaseReceiver extends BroadcastReceiver {

		/**
		 * Holds the one warning dialog; it is null when no dialog has been built or after a mount
		 * dismisses it.
		 */
		private AlertDialog mDialog;

		public void onReceive(Context context, Intent intent) {
			// Storage events are ignored unless the temp directory is on the sdcard.
			if (!Settings.TEMP_PATH.contains("sdcard")) {
				return;
			}
			if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
					mDialog = null;
				}
			}
			else if (mDialog == null) {
				mDialog = new AlertDialog.Builder(BaseActivity.this)
						.setTitle(R.string.app_name).setMessage(R.string.warn_sdcard_miss).setCancelable(false)
						.setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
			
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The dialog cannot be cancelled, so its single button is the way
								// out and exits the whole app through AirApplication.finish.
								mApplication.finish();
							}
						}).show();
			}
		}
	}
}
