/*
 * Shows the first screen of the Wi-Fi add-camera flow inside NewAddWifiCameraActivity. Close
 * returns to that activity's add-device screen, back reaches the activity as a synthetic back
 * key-down, and next swaps in NewWifiStep1.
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

public class NewWifiStep0 extends Fragment implements View.OnClickListener{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_addwifi_step0, container, false);
		ImageView closeBtn = (ImageView)view.findViewById(R.id.righticon);
		closeBtn.setOnClickListener(this);

		ImageView backBtn = (ImageView)view.findViewById(R.id.lefticon);
		backBtn.setOnClickListener(this);

		TextView nextTV = (TextView)view.findViewById(R.id.next);
		nextTV.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if(id == R.id.righticon) {
			((NewAddWifiCameraActivity)getActivity()).gotoNewAddDeviceActivity();
		}else if(id == R.id.next) {
			gotoStep1();
		}else if(id == R.id.lefticon) {
			KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
			getActivity().onKeyDown(KeyEvent.KEYCODE_BACK, event);
		}
	}

	/**
	 * Replaces whatever fills the R.id.main container with a new NewWifiStep1 and records the
	 * transaction on the back stack, so a popBackStack from step 1 brings this screen back.
	 */
	void gotoStep1() {
		FragmentManager fm=((NewAddWifiCameraActivity)getActivity()).getFragmentManager();
		FragmentTransaction transaction=fm.beginTransaction();
		NewWifiStep1 fg2=new NewWifiStep1();
		transaction.replace(R.id.main,fg2);
		transaction.addToBackStack(null);
		transaction.commit();
	}
}
