/*
 * Hosts the Wi-Fi camera-adding flow, starting with NewWifiStep0 in R.id.main. It keeps the
 * search-result list and the chosen network settings (newAP, getAP_ getters) for its fragments to
 * read and write. Back pops pushed fragments one at a time until the stack is empty, then returns
 * to NewAddDeviceActivity. camera is public and unset here, and onDestroy closes no connection.
 */
package com.tutk.Ui.Device;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.tordetix.R;
import com.tutk.P2PCam264.MyCamera;
import com.tutk.P2PCam264.SearchResult;
import com.tutk.Ui.MyActivity;
import com.tutk.Ui.Toolkit.Utils;

import java.util.ArrayList;
import java.util.List;

public class NewAddWifiCameraActivity extends MyActivity{
	
	public MyCamera camera;
    private long 				db_id;
	/**
	 * Null until newAP runs, so calling the getAP_ getters first throws NullPointerException.
	 */
	public APInfo apinfo=null;
	
	private List<SearchResult> list=new ArrayList<SearchResult>();
	
	public List<SearchResult> getResultList(){
		return list;
	}
	
	/**
	 * Appends without checking for duplicates, so a device found twice appears twice.
	 */
	public void addSearchResult(SearchResult result){
		list.add(result);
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

		
		// The first fragment is added without a back-stack entry, so the back-stack count starts
		// at 0.
		setStep1();
	}
	
	@Override
	protected void onDestroy() {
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
	
	public void gotoNewAddDeviceActivity(){
		Intent intent = new Intent();
		intent.setClass(this, NewAddDeviceActivity.class);
		startActivity(intent);
		this.finish();
		Utils.overridePendingTransitionExit(this);
	}
	
	public void setStep1(){
		FragmentManager fm = this.getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
        
		NewWifiStep0 fragment = new NewWifiStep0();
		transaction.add(R.id.main, fragment);
		transaction.commit();
	}
	
	/**
	 * Pops every back-stack entry but one. For example, a count of 3 gives two pops, leaving the
	 * screen from the first pushed transaction. With a count of 0 or 1, nothing is popped.
	 */
	public void gobackToStep1(){
		FragmentManager fm = this.getFragmentManager();
		int count=fm.getBackStackEntryCount();
		for(int i=0;i<count-1;i++){
			fm.popBackStack();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret=true;
		
		switch(keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			FragmentManager fm = getFragmentManager();
			// An empty back stack means the first step is showing, so back leaves the whole flow.
			if(fm.getBackStackEntryCount()==0){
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
	
	private class APInfo{
		String ssid;
		String pwd;
		int mode;
		int enctype;
	}


}
