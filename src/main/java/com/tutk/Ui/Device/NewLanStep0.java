/*
 * First screen of the LAN flow. It must be hosted by NewAddLanCameraActivity because it casts its
 * activity. Close opens NewAddDeviceActivity. Back sends a synthetic back-key press to the
 * activity. Next replaces the screen with NewLanStep1 and records the change on the back stack.
 */
package com.tutk.Ui.Device;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordetix.R;

public class NewLanStep0 extends Fragment implements View.OnClickListener{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_addlan_step0, container, false);
		
		ImageView close_btn = (ImageView) view.findViewById(R.id.righticon);
		close_btn.setOnClickListener(this);
		
		ImageView back_btn = (ImageView) view.findViewById(R.id.lefticon);
		back_btn.setOnClickListener(this);
		
		TextView next_tv = (TextView) view.findViewById(R.id.next);
		next_tv.setOnClickListener(this);

		
		return view;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.righticon:
			((NewAddLanCameraActivity)this.getActivity()).gotoNewAddDeviceActivity();
			break;
		case R.id.lefticon:
			// The activity's onKeyDown decides what back does. Here the back stack is empty, so it
			// leaves for NewAddDeviceActivity.
			KeyEvent event= new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
			this.getActivity().onKeyDown(KeyEvent.KEYCODE_BACK, event);
			break;
		// No input is checked on this screen; next always moves on.
		case R.id.next:
			gotoStep1();
			break;
		}
		
	}
	
	void gotoStep1(){
		FragmentManager fm = ((NewAddLanCameraActivity)this.getActivity()).getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
        
		NewLanStep1 fragment = new NewLanStep1();
		// replace plus addToBackStack lets back return here, and the back-stack count becomes 1 on
		// NewLanStep1.
		transaction.replace(R.id.main, fragment);
		transaction.addToBackStack(null);
		transaction.commit();

	}

}
