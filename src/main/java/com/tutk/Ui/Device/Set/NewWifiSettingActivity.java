/*
 * Hosts the Wi-Fi setup fragments for one camera and passes their requests on to it. onCreate
 * finds the camera in the application's list by matching both the UUID and the UID from the intent
 * extras, then adds ConfigWifiStep0 on a fresh start. Fragments hand over the chosen network with
 * newAP and read it back through the getAP_ getters, and send list and set requests (types 832 and
 * 834) on channel 0 through mCamera. Every send and listener call is skipped when no camera
 * matched.
 */
package com.tutk.Ui.Device.Set;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.Window;

import com.tordetix.R;
import com.tutk.IOTC.AVIOCtrldefs;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.P2PCam264.MyCamera;
import com.tutk.System.AoNiApplication;
import com.tutk.Ui.MyActivity;
import com.tutk.Ui.Toolkit.Utils;

public class NewWifiSettingActivity extends MyActivity{ 
	public MyCamera mCamera;
	public APInfo apinfo=null;
	private class APInfo{
		String ssid;
		String pwd;
		int mode;
		int enctype;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 不显示窗口标题
		setContentView(R.layout.activity_new_addwificamera);
		Bundle bundle = getIntent().getExtras();
		int mode = bundle.getInt("wifi_mode");
		
		String devUUID = bundle.getString("dev_uuid");
		String devUID = bundle.getString("dev_uid");
			
		// An empty list finishes the activity at once. A non-empty list with no match leaves
		// mCamera null, and the activity carries on.
		if ( AoNiApplication.getInstance().getMyCameraList().size() != 0 ) {
			
			for ( MyCamera cam : AoNiApplication.getInstance().getMyCameraList() ) {	
				if (devUUID.equals(cam.getUUID()) && devUID.equals(cam.getUID())){
					mCamera = cam;
					break;
				}
			}
		}else{
			Utils.log("WiFiListActivity cameralist size = 0");
			finish();
			return;
		}
		
		// On a restore the FragmentManager recreates the existing fragments, so adding step 0
		// again would stack a duplicate.
		if (savedInstanceState == null) setStep0(mode);
	}
	
	public void setStep0(int mode){
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		ConfigWifiStep0 step0 = new ConfigWifiStep0();
		Bundle bundle=new Bundle();
		bundle.putInt("wifi_mode", mode);
		step0.setArguments(bundle);
		transaction.add(R.id.main, step0);
		transaction.commit();
	}

	/**
	 * 获取无线Wifi列表
	 */
	public void sendGetWifiList() {
		if (mCamera != null)
		{
			mCamera.sendIOCtrl(0, 832, AVIOCtrldefs.SMsgAVIoctrlListWifiApReq.parseContent());
		}
	}

	/**
	 * 配置wifi信息
	 */
	public void sendWifiInfo(String ssid,String pwd,int mode,int enctype){
		System.out.println("ssid="+ssid+",mode="+mode+",enctype="+enctype);
		 if(mCamera!=null){
			 // no encryption (enctype 1): the device expects "0" as password
			 if(enctype==1) pwd="0";
			 // getBytes uses the platform default charset, and mode and enctype are narrowed to
			 // one byte each.
			 byte[] data=AVIOCtrldefs.SMsgAVIoctrlSetWifiReq.parseContent(ssid.getBytes(), pwd.getBytes(), (byte)mode, (byte)enctype);
			 mCamera.sendIOCtrl(0, 834, data);
		 }
	}
	
	/**
	 * apinfo stays null until newAP runs, so calling any getter before that throws a
	 * NullPointerException.
	 */
	public String getAP_ssid() {
		return apinfo.ssid;
	}

	public String getAP_pwd() {
		return apinfo.pwd;
	}
	public int getAP_mode() {
		return apinfo.mode;
	}
	public int getAP_enctype() {
		return apinfo.enctype;
	}

	public void newAP(String ssid,String pwd,int mode,int enctype) {
		// A single APInfo is created once and then overwritten, so only the latest network is
		// kept.
		if(apinfo==null) apinfo=new APInfo();
		apinfo.ssid=ssid;
		apinfo.pwd=pwd;
		apinfo.mode=mode;
		apinfo.enctype=enctype;
	}
	
	public void registerIOTCListener(IRegisterIOTCListener listener) {
		if (mCamera != null)
			mCamera.registerIOTCListener(listener);
	}

	public void unRegisterIOTCListener(IRegisterIOTCListener listener) {
		if (mCamera != null)
			mCamera.unregisterIOTCListener(listener);
	}
}
