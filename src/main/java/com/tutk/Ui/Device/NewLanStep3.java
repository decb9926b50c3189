/*
 * Success page shown after a LAN camera is connected and saved. The close and complete buttons
 * both leave through the activity's gobackToMain, while next opens NewLanStep5 in the same
 * container. Step 5 is added to the back stack, so Back from it returns to this page.
 */
package com.tutk.Ui.Device;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordetix.R;

public class NewLanStep3 extends Fragment implements View.OnClickListener{
	 /**
     * 当前Fragment获取焦点时呈现的ui
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
       View view = inflater.inflate(R.layout.fragment_addlan_step3, container,
                false);

		ImageView closeBtn = (ImageView)view.findViewById(R.id.righticon);
		closeBtn.setOnClickListener(this);

		TextView completeBtn = (TextView)view.findViewById(R.id.complete);

		TextView nextBtn = (TextView)view.findViewById(R.id.next);
		
		completeBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);

       return view;
    }

	@Override
	public void onClick(View arg0) {
		int id = arg0.getId();
		if(id == R.id.righticon)
		{
			((NewAddLanCameraActivity)getActivity()).gobackToMain();
		}
		else if(id == R.id.next)
		{
			gotoStep5();
		}
        else if(id == R.id.complete)
		{
			((NewAddLanCameraActivity)getActivity()).gobackToMain();
		}
	}
	
	/**
	 * Replaces R.id.main and records the transaction, the same way the earlier steps move forward.
	 */
	void gotoStep5()
	{
		FragmentManager fm = ((NewAddLanCameraActivity)getActivity()).getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		NewLanStep5 step5 = new NewLanStep5();
    	transaction.replace(R.id.main, step5);
    	transaction.addToBackStack(null);
    	transaction.commit();
	}
}
