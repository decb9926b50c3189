/*
 * Final screen of the LAN add flow: the close icon and the complete button both return to the main
 * screen through the activity, and the back icon pops the back stack to step 6.
 */
package com.tutk.Ui.Device;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordetix.R;

public class NewLanStep7 extends Fragment implements View.OnClickListener{

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View decodeView = inflater.inflate(R.layout.fragment_addlan_step7, container, false);
		ImageView imageView = (ImageView) decodeView.findViewById(R.id.righticon);
		imageView.setOnClickListener(this);
		
		imageView = (ImageView) decodeView.findViewById(R.id.lefticon);
		imageView.setOnClickListener(this);

		TextView connectTextView = (TextView) decodeView.findViewById(R.id.complete);
		connectTextView.setOnClickListener(this);
		return decodeView;
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
			// Both ids fall through to one call, so closing and completing do the same thing.
			case R.id.righticon: 
			case R.id.complete: 
				((NewAddLanCameraActivity)getActivity()).gobackToMain();
			break;
			case R.id.lefticon: 
			{
				((NewAddLanCameraActivity)getActivity()).getFragmentManager().popBackStack();
			}
			break;
		}
	}
}
