/*
 * Final Wi-Fi setup step: it shows the UID passed in its "uid" argument and collects a nickname
 * and password for the device. checkAndAdd is reached from the save button, the Enter key or the
 * keyboard's done action. It checks the input against fixed rules and the application's camera
 * list, stores the device through DatabaseManager, and finishes the host activity with the device
 * details as an OK result.
 */
package com.tutk.Ui.Device;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordetix.R;
import com.tutk.Http.AddCameraThread;
import com.tutk.P2PCam264.DatabaseManager;
import com.tutk.P2PCam264.MyCamera;
import com.tutk.System.AoNiApplication;
import com.tutk.Ui.MainActivity;
import com.tutk.Ui.Toolkit.Utils;

import java.util.List;

public class NewWifiStep3 extends Fragment implements View.OnClickListener{
	EditText nameET,pwdET;
	TextView uidTV;
	String uid;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_addwifi_step3, container,
				false);
		
		ImageView closeBtn = (ImageView)view.findViewById(R.id.righticon);
		closeBtn.setOnClickListener(this);
		ImageView backBtn = (ImageView)view.findViewById(R.id.lefticon);
		backBtn.setOnClickListener(this);
		TextView saveTV = (TextView)view.findViewById(R.id.save);
		saveTV.setOnClickListener(this);
		uid = getArguments().getString("uid");		
		uidTV = (TextView)view.findViewById(R.id.uid);
		nameET = (EditText)view.findViewById(R.id.name);
		pwdET = (EditText)view.findViewById(R.id.pwd);
		
        // Enter on the password field submits only on key down, so the matching key-up does not
        // submit again; returning true consumes the key.
        pwdET.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN)
                {
                	checkAndAdd();
                    return true;
                }
                return false;
            }
        });
        
        pwdET.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
            @Override  
            public boolean onEditorAction(TextView arg0, int id, KeyEvent arg2) {
            System.out.println("id="+id);
                // Action id 0 is IME_ACTION_UNSPECIFIED, which keyboards may send for Enter. Every
                // action is consumed by returning true, including ones that do not submit.
                if (id == EditorInfo.IME_ACTION_DONE||id ==0) {
                	checkAndAdd();
                } 
                return true;  
            }  
        });
        
		uidTV.setText(getString(R.string.wifi_config_hint_0)+uid);
		return view;
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.righticon) {
			((NewAddWifiCameraActivity)getActivity()).gotoNewAddDeviceActivity();
		} else if (id == R.id.lefticon) {
			((NewAddWifiCameraActivity)getActivity()).getFragmentManager().popBackStack();
		} else if (id == R.id.save) {
			checkAndAdd();
		}
	}
	
	/**
	 * Checks run in a fixed order, and the first failure shows an alert and returns without
	 * saving: empty UID, UID not exactly 20 characters, empty nickname, nickname equal to an
	 * existing camera's name, nickname with special symbols, empty password, UID already in the
	 * camera list. Nickname and password are trimmed first, so " Cam1 " clashes with an existing
	 * camera named "Cam1"; comparisons are exact and case-sensitive.
	 */
	void checkAndAdd() 
	{
	
		final String dev_uid 		= uid;
		final String dev_nickname 	= nameET.getText().toString().trim();
		final String view_pwd 		= pwdET.getText().toString().trim();
		int video_quality 	= 0;
		int camera_channel 	= 0;
		if (dev_uid.length() == 0) 
		{
			MainActivity.showAlert(getActivity(), getText(R.string.tips_warning), getText(R.string.tips_dev_uid), getText(R.string.ok));
			return;
		} 
		else if ( dev_uid.length() != 20 ) 
		{
			MainActivity.showAlert(getActivity(), getText(R.string.tips_warning), getText(R.string.tips_dev_uid_character), getText(R.string.ok));
			return;
		} 
		else 
		{	
			if (dev_nickname.length() == 0) 
			{
				MainActivity.showAlert(getActivity(),  getText(R.string.tips_warning) , getText(R.string.tips_camera_name), getText(R.string.ok));
				return;
			}
			else
			{
				List<MyCamera> cameraList = AoNiApplication.getInstance().getMyCameraList();
				boolean findDuplicated = false;
				for (MyCamera camera : cameraList)
				{
					String strName = dev_nickname;
					if ( strName.equals(camera.getName()) )
					{
						findDuplicated = true;
						break;
					}
				}
				
				if ( findDuplicated )
				{
					MainActivity.showAlert(getActivity(), getText(R.string.tips_warning), getText(R.string.tips_add_camera_name_duplicated), getText(R.string.ok));
					return;
				}
				else if ( Utils.checkContainSpecialSymbols(dev_nickname) )
				{
					MainActivity.showAlert(getActivity(), getText(R.string.tips_warning), getText(R.string.tips_camera_name_special_symbols), getText(R.string.ok));
					return;
				}
				else
				{
					if (view_pwd.length() == 0)
					{
						MainActivity.showAlert(getActivity(), getText(R.string.tips_warning), getText(R.string.tips_dev_security_code), getText(R.string.ok));
						return;
					}
					
					findDuplicated = false;
					for (MyCamera camera : cameraList)
					{
						String strUID = dev_uid;
						if ( strUID.equals(camera.getUID()) )
						{
							findDuplicated = true;
							break;
						}
					}
					
					if ( findDuplicated )
					{
						MainActivity.showAlert(getActivity(), getText(R.string.tips_warning), getText(R.string.tips_add_camera_duplicated), getText(R.string.ok));
						return;
					}
					else
					{
						// The row is saved locally with empty strings in the two fields between
						// UID and account, and with the current account. The returned row id goes
						// back in the result.
						final DatabaseManager dbManager = new DatabaseManager(getActivity());
						final long db_id = dbManager.addDevice(
								dev_nickname, 
								dev_uid, 
								"",
								"",
								AoNiApplication.getInstance().getCurrentAcc(), 
								view_pwd, 
								3,
								camera_channel);
						
						// Only outside local mode is the device also sent through AddCameraThread,
						// which runs on its own thread, so the result is returned without waiting
						// for it.
						if (AoNiApplication.getInstance().getIsLocalMode() == false) {
							new AddCameraThread(dev_uid, dev_nickname, view_pwd).SafeStart();
						}
						
						Utils.toast(getActivity(), R.string.tips_add_camera_ok);
						
						// Besides the input, the result bundle carries fixed values: empty
						// dev_name and dev_pwd, view_acc "admin", and quality and channel 0.
						Bundle bundle = new Bundle();
						bundle.putLong("db_id", db_id);
					   	bundle.putString("dev_nickname", dev_nickname); 
					   	bundle.putString("dev_uid", dev_uid); 
					   	bundle.putString("dev_name", "");
					   	bundle.putString("dev_pwd", "");
					   	bundle.putString("view_acc", "admin");
					   	bundle.putString("view_pwd", view_pwd);
					   	bundle.putInt("video_quality", video_quality);
					   	bundle.putInt("camera_channel", 0);
						Intent intent = new Intent();
						intent.putExtras(bundle);
						// setResult must come before finish for the caller to receive the data.
						getActivity().setResult(Activity.RESULT_OK, intent);
						getActivity().finish();
						Utils.overridePendingTransitionExit(getActivity());
					}
				}		
			}
			
		
		}

	}
}
