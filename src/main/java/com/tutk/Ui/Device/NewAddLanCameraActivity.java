/*
 * Runs the LAN camera-adding flow as one activity. Its fragments cast it and call its methods. It
 * starts with NewLanStep0 in R.id.main, and NewLanStep1 fills the shared search-result list. The
 * activity also builds and talks to a MyCamera held in the camera field. addCameraToDB stores that
 * camera and sets db_id, which gobackToMain then returns to the caller with the camera's details.
 * camera must be set through newCamera before the methods that use it without a null check. Those
 * are the listener methods, gotoReconnect, addCameraToDB and gobackToMain.
 */
package com.tutk.Ui.Device;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.tordetix.R;
import com.tutk.Http.AddCameraThread;
import com.tutk.IOTC.AVIOCtrldefs;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.P2PCam264.DatabaseManager;
import com.tutk.P2PCam264.MyCamera;
import com.tutk.P2PCam264.SearchResult;
import com.tutk.System.AoNiApplication;
import com.tutk.Ui.MyActivity;
import com.tutk.Ui.Toolkit.Utils;

import java.util.ArrayList;
import java.util.List;

public class NewAddLanCameraActivity extends MyActivity{
	
	public MyCamera camera;
	/**
	 * Stays null until newAP is called, so the getAP_ getters throw NullPointerException before
	 * that.
	 */
	public APInfo apinfo=null;
    private long 				db_id;
    
	/**
	 * NewLanStep1 clears and fills this list and its adapter reads it, so every step sees the same
	 * live instance returned by getResultList.
	 */
	private List<SearchResult> list=new ArrayList<SearchResult>();
	
	public List<SearchResult> getResultList(){
		return list;
	}
	
	public String getAP_ssid(){
		return apinfo.ssid;
	}
	
	public String getAP_pwd(){
		return apinfo.pwd;
	}
	
	public int getAP_mode(){
		return apinfo.mode;
	}
	
	public int getAP_enctype(){
		return apinfo.enctype;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_new_addwificamera);

		
		setStep0();
	}
	
	@Override
	protected void onDestroy() {
		
		// The camera is closed before the activity goes away, but disconnect only starts a thread,
		// so stop and disconnect may finish after destruction.
		disconnect();
		super.onDestroy();
	}
	
	public void newAP(String ssid,String pwd,int mode,int enctype){
		if(apinfo==null){
			apinfo=new APInfo(); 
		}
		apinfo.ssid=ssid;
		apinfo.pwd=pwd;
		apinfo.mode=mode;
		apinfo.enctype=enctype;
	}
	
	public void newCamera(String nick_name, String dev_uid, String view_acc, String view_pwd){
		camera=new MyCamera(nick_name,dev_uid,view_acc,view_pwd);
	}
	
	public void registerIOTCListener(IRegisterIOTCListener listener){
		camera.registerIOTCListener(listener);
	}
	
	public void unRegisterIOTCListener(IRegisterIOTCListener listener){
		camera.unregisterIOTCListener(listener);
	}
	
	public void gotoNewAddDeviceActivity(){
		Intent intent = new Intent();
		intent.setClass(this, NewAddDeviceActivity.class);
		startActivity(intent);
		this.finish();
		Utils.overridePendingTransitionExit(this);
	}

	public void gotoNewAddWifiCameraActivity(){
		Intent intent = new Intent();
		intent.setClass(this, NewAddWifiCameraActivity.class);
		startActivity(intent);
		this.finish();
		Utils.overridePendingTransitionExit(this);
	}

	public void connect(){
		if (camera != null) {
			// connect must come before start. Channel 0 is opened with the camera's own account
			// and password.
			camera.connect(camera.getUID());
			camera.start(0, camera.getAcc(), camera.getPassword());
		}
	}
	
	/**
	 * Restarts the session on a new thread: disconnect, wait 200 ms, connect, start channel 0 as
	 * "admin", then send four query commands. Any exception is only printed.
	 */
	public void gotoReconnect(){
		Utils.log("gotoReconnect " + camera.getName());
	    new Thread(new Runnable() {
			public void run() {
				try
				{
					camera.disconnect();
					Thread.sleep(200);
					camera.connect(camera.getUID());
					camera.start(0, "admin", camera.getPassword());
	    			camera.sendIOCtrl(0, 808, AVIOCtrldefs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
	    			camera.sendIOCtrl(0, 816, AVIOCtrldefs.SMsgAVIoctrlDeviceInfoReq.parseContent());
	    			camera.sendIOCtrl(0, 810, AVIOCtrldefs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
	    			camera.sendIOCtrl(0, 262230, AVIOCtrldefs.SMsgAVIoctrlGetDevModelConfigReq.parseContent());
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}		
			}
	    }).start();
	}
	
	public void disconnect() {
		if (camera != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Channel 0 is stopped before the connection is dropped, in the reverse order
					// of connect.
					camera.stop(0);
					camera.disconnect();
				}
			}).start();
		}
	}
	
	public void sendGetWifiList(){
		if (camera != null) {
			camera.sendIOCtrl(0, 832,
					AVIOCtrldefs.SMsgAVIoctrlListWifiApReq.parseContent());			
		}
	}
	
	public void sendWifiInfo(String ssid,String pwd,int mode,int enctype){
		if(camera!=null){
			// no encryption: the device expects "0" as password
			if(enctype==0){
				pwd="0";
			}
			// ssid and pwd are encoded with the platform default charset. mode and enctype are
			// cast to byte, so a value such as 200 arrives as -56.
			camera.sendIOCtrl(0, 834,
					AVIOCtrldefs.SMsgAVIoctrlSetWifiReq.parseContent(ssid.getBytes(), pwd.getBytes(), (byte)mode, (byte)enctype));
		}
	}
	
	/**
	 * The fragment is added without a back-stack entry, so the back-stack count is 0 on this first
	 * screen.
	 */
	public void setStep0(){
		FragmentManager fm = this.getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
        
		NewLanStep0 fragment = new NewLanStep0();
		transaction.add(R.id.main, fragment);
		transaction.commit();
	}

	/**
	 * NewWifiStep0 is added on top of the existing content in R.id.main, also without a back-stack
	 * entry.
	 */
	public void setStep1(){
		FragmentManager fm = this.getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
        
		NewWifiStep0 fragment = new NewWifiStep0();
		transaction.add(R.id.main, fragment);
		transaction.commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean ret=true;
		switch(keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			FragmentManager fm = getFragmentManager();
			// Back leaves for NewAddDeviceActivity when the back stack is empty or holds exactly
			// three entries, and otherwise pops one step. For example, Step0 to Step1 to Step2
			// gives a count of 2, so back returns to Step1.
			if(fm.getBackStackEntryCount()==0||fm.getBackStackEntryCount()==3 ){
				gotoNewAddDeviceActivity();
			}else{
		        fm.popBackStack();
			}
			break;
		default:
			ret=super.onKeyDown(keyCode, event);
			break;
		}
		
		return ret;
	}
	
	public void addCameraToDB()
	{
		// Saves the camera under the current account with empty name fields and the literal values
		// 3 and 0, and keeps the new row id in db_id for gobackToMain.
		DatabaseManager dbManager = new DatabaseManager(this);
		String view_acc = AoNiApplication.getInstance().getCurrentAcc();
		String nick = camera.getName();
		db_id = dbManager.addDevice(nick, camera.getUID(), "", "", view_acc, camera.getPassword(), 3, 0);
		
		// Outside local mode the device is also sent on through AddCameraThread, using the
		// camera's UID, name and password.
		if(!AoNiApplication.getInstance().getIsLocalMode()){
			new AddCameraThread(camera.getUID(), camera.getName(), camera.getPassword()).SafeStart();
		}

		Utils.toast(this, R.string.tips_add_camera_ok);
	}
	
	public void gobackToMain()
	{
		// Prepare main screen data
		Bundle data = new Bundle();
		// db_id is only meaningful if addCameraToDB ran first. view_acc is fixed to "admin",
		// dev_name and dev_pwd are empty, and quality and channel are 0.
		data.putLong("db_id", db_id);
		data.putString("dev_nickname", camera.getName());
		data.putString("dev_uid", camera.getUID());
		data.putString("dev_name", "");
		data.putString("dev_pwd", "");
		data.putString("view_acc", "admin");
		data.putString("view_pwd", camera.getPassword());
		data.putInt("video_quality", 0);
		data.putInt("camera_channel", 0);
		
		Intent iResult = new Intent();
		iResult.putExtras(data);
		setResult(RESULT_OK, iResult);
		
		// Close current screen
		finish();
		Utils.overridePendingTransitionExit(this);
		
	}
	
	/**
	 * Holds the Wi-Fi network set by newAP. Repeat calls overwrite the same instance rather than
	 * creating a new one.
	 */
	private class APInfo{
		String ssid;
		String pwd;
		int mode;
		int enctype;
	}


}
