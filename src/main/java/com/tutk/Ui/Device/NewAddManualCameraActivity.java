/*
 * Hosts the manual camera-adding flow. onCreate shows NewManualStep0 in R.id.main without a
 * back-stack entry. The back key pops any fragment pushed later, and with an empty back stack it
 * opens NewAddDeviceActivity and finishes this screen.
 */
package com.tutk.Ui.Device;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.tordetix.R;
import com.tutk.Ui.MyActivity;
import com.tutk.Ui.Toolkit.Utils;

public class NewAddManualCameraActivity extends MyActivity{
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_new_addwificamera);

		
		setStep0();
	}
	
	
	void setStep0(){
		FragmentManager fm = this.getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
        
		NewManualStep0 fragment = new NewManualStep0();
		transaction.add(R.id.main, fragment);
		transaction.commit();
	}
	
	public void gotoNewAddDeviceActivity(){
		Intent intent = new Intent();
		intent.setClass(this, NewAddDeviceActivity.class);
		startActivity(intent);
		this.finish();
		Utils.overridePendingTransitionExit(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean ret=true;
		switch(keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			FragmentManager fm = getFragmentManager();
			// A count of 0 means the first screen is showing, so back leaves the flow instead of
			// popping.
			if(fm.getBackStackEntryCount()==0){
				gotoNewAddDeviceActivity();
			}else{
		        fm.popBackStack();
			}
			break;
		default:
			// Keys other than back go to the default handling, and its return value is passed
			// through.
			ret=super.onKeyDown(keyCode, event);
		}
		
		return ret;
	}
}
