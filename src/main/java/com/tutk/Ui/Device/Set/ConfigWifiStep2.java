/*
 * Final wizard screen: the close icon and the complete button both finish the hosting activity,
 * while the left icon pops the back stack entry that step 1 pushed, returning to the send step.
 */
package com.tutk.Ui.Device.Set;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordetix.R;

public class ConfigWifiStep2 extends Fragment implements OnClickListener{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_addlan_step7, container, false);
		ImageView closeBtn=(ImageView)view.findViewById(R.id.righticon);
		closeBtn.setOnClickListener(this);
		ImageView backBtn=(ImageView)view.findViewById(R.id.lefticon);
		backBtn.setOnClickListener(this);
		TextView completeBtn=(TextView)view.findViewById(R.id.complete);
		completeBtn.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.righticon:
			getActivity().finish();
			break;
		case R.id.complete:
			getActivity().finish();
			break;
		case R.id.lefticon:
			((NewWifiSettingActivity)getActivity()).getFragmentManager().popBackStack();
			break;
		}
	}

}
