/*
 * Failure page shown when connecting in step 2 fails or times out. Close and cancel both leave the
 * flow through gotoNewAddDeviceActivity. Retry and back pop the back stack, which returns to step
 * 2 with its fields, because step 2 added this page with addToBackStack.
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

public class NewLanStep4 extends Fragment implements View.OnClickListener{

	/**
	 * 当前Fragment获取焦点时呈现的ui
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_addlan_step4, container,
				false);

		ImageView closeBtn = (ImageView) view.findViewById(R.id.righticon);
		closeBtn.setOnClickListener(this);

		ImageView backBtn = (ImageView) view.findViewById(R.id.lefticon);
		backBtn.setOnClickListener(this);

		TextView retryBtn = (TextView) view.findViewById(R.id.retry);
		TextView cancelBtn = (TextView) view.findViewById(R.id.cancel);
		
		retryBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);

		return view;

	}

	@Override
	public void onClick(View arg0) {
		int id = arg0.getId();
		if (id == R.id.righticon) {
			((NewAddLanCameraActivity) getActivity()).gotoNewAddDeviceActivity();
		} else if (id == R.id.cancel) {// 点击返回
			((NewAddLanCameraActivity) getActivity()).gotoNewAddDeviceActivity();
		} else if (id == R.id.retry || id == R.id.lefticon) {
            ((NewAddLanCameraActivity) getActivity()).getFragmentManager().popBackStack();
		}

	}
}
