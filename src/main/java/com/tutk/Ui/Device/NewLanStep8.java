/*
 * Shows one screen of the LAN add-camera flow and sends its four tappable views back through the
 * host activity, which must be a NewAddLanCameraActivity or the casts throw ClassCastException.
 * Close and cancel both call gobackToMain, back pops one fragment back-stack entry, and retry pops
 * two entries, returning two added steps back.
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

public class NewLanStep8 extends Fragment implements View.OnClickListener{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_addlan_step8, container, false);

		ImageView closeBtn = (ImageView)view.findViewById(R.id.righticon);
		closeBtn.setOnClickListener(this);

		ImageView backBtn = (ImageView)view.findViewById(R.id.lefticon);
		backBtn.setOnClickListener(this);

		TextView retryBtn = (TextView)view.findViewById(R.id.retry);
		retryBtn.setOnClickListener(this);

		TextView cancelBtn = (TextView) view.findViewById(R.id.cancel);
		cancelBtn.setOnClickListener(this);

		return view;
	}

	@Override
	public void onClick(View view) {
		// The retry branch queues its two back-stack pops in order on the same fragment manager,
		// and each pop undoes one recorded transaction.
		int id = view.getId();
		if(id == R.id.righticon) {
			((NewAddLanCameraActivity)getActivity()).gobackToMain();
		}else if(id == R.id.retry) {
			((NewAddLanCameraActivity)getActivity()).getFragmentManager().popBackStack();
			((NewAddLanCameraActivity)getActivity()).getFragmentManager().popBackStack();
		}else if (id == R.id.cancel) {
			((NewAddLanCameraActivity)getActivity()).gobackToMain();
		}else if(id == R.id.lefticon) {
			((NewAddLanCameraActivity)getActivity()).getFragmentManager().popBackStack();
		}
	}
}
