/*
 * Confirms the chosen network and sends it to the device, as the fragment that follows the network
 * list. It reads ssid, password, mode and enctype back from the activity and hides the password
 * field for enctype 1. The Next button, the Enter key or the keyboard's done action calls
 * sendWifi, which stores the values again with newAP, sends them with sendWifiInfo, shows a
 * non-cancelable loading dialog and starts a 10-second timeout. IO-control responses are posted to
 * handler: the set-wifi response cancels the timeout and opens step 7, while the timeout leaves
 * the flow to NewAddDeviceActivity.
 */
package com.tutk.Ui.Device;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordetix.R;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.P2PCam264.MyCamera;
import com.tutk.Ui.Toolkit.Utils;

public class NewLanStep6 extends Fragment implements View.OnClickListener, IRegisterIOTCListener{

	private EditText ApName;
	private EditText Password;
	private String ssid;
	private String pwd;
	/**
	 * These fields copy the activity's stored network values and are filled in onCreateView; an
	 * enctype of 1 means an open network here, as in step 5.
	 */
	private int mode = 0;
	private int enctype = 0;
	
	private Dialog loadingDialog;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View decodeView = inflater.inflate(R.layout.fragment_addlan_step6, container, false);
		ImageView imageView = (ImageView) decodeView.findViewById(R.id.righticon);
		imageView.setOnClickListener(this);
		
		imageView = (ImageView) decodeView.findViewById(R.id.lefticon);
		imageView.setOnClickListener(this);
		
		TextView completeTextView = (TextView) decodeView
				.findViewById(R.id.next);
		completeTextView.setOnClickListener(this);
		
		TextView pwdtitle = (TextView) decodeView
				.findViewById(R.id.pwdtitle);
		
		ApName = (EditText) decodeView
				.findViewById(R.id.nickname);
		Password = (EditText) decodeView
				.findViewById(R.id.pwd);
		Password.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean ENTER_Pressed=false;
				// Consumes only the Enter key-down, so every other key still reaches the field.
				if(KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN)
				{
					ENTER_Pressed=true;
					hideInputMethod();
					sendWifi();
				}
				return ENTER_Pressed;
			}
		});
		Password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
            	System.out.println("id="+actionId);
                switch(actionId){
                case EditorInfo.IME_ACTION_DONE:  //输入法中回车,一般为done
                case EditorInfo.IME_NULL:   //键盘中回车
        			hideInputMethod();
        			sendWifi();
                }

                // Returns true for every action id, so the editor action is always consumed, even
                // when nothing is sent.
                return true;
            }
        });
		
		// These getters return what newAP stored in the previous step.
		ssid = ((NewAddLanCameraActivity)getActivity()).getAP_ssid();
		pwd = ((NewAddLanCameraActivity)getActivity()).getAP_pwd();
		mode = ((NewAddLanCameraActivity)getActivity()).getAP_mode();
		enctype = ((NewAddLanCameraActivity)getActivity()).getAP_enctype();
		ApName.setText(ssid);
        if(enctype == 1) {
        	Password.setVisibility(View.GONE);
        	pwdtitle.setVisibility(View.GONE);
        }
		else{
        	Password.setText(pwd);
        }
		
		loadingDialog = new Dialog(getActivity());
		loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);     
		//set layout
		LayoutInflater inf = LayoutInflater.from(getActivity());     
		View dialogView = inf.inflate(R.layout.dialog_addlan, null);   
		LinearLayout dialogLayout = (LinearLayout) dialogView.findViewById(R.id.dialog_view);
		// Because it cannot be cancelled, only the response, the timeout or leaving the view
		// dismisses it.
		loadingDialog.setCancelable(false);
		loadingDialog.setContentView(dialogView);
		
		((NewAddLanCameraActivity)getActivity()).registerIOTCListener(this);
		return decodeView;
	}
	
	void hideInputMethod(){
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);  
        if (imm.isActive()) { 
        	imm.hideSoftInputFromWindow(Password.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        }  
	}	
	
	
	@Override
	public void onDestroyView() {
		((NewAddLanCameraActivity)getActivity()).unRegisterIOTCListener(this);
		// Removes every pending timeout, including extra ones from repeated sends, so none fires
		// after the view is gone.
		handler.removeMessages(MSG_TIME_OUT);
		loadingDialog.dismiss();
		super.onDestroyView();
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.righticon: 
			{
				hideInputMethod();
				((NewAddLanCameraActivity)getActivity()).gotoNewAddDeviceActivity();
			}			
			break;
			case R.id.next: 
			{
				hideInputMethod();
				sendWifi();
			}
			break;
			case R.id.lefticon: 
			{
				hideInputMethod();
				((NewAddLanCameraActivity)getActivity()).getFragmentManager().popBackStack();
			}
			break;
		}
	}
		
	/**
	 * Sends the network with the typed password (an open network keeps the one step 5 gave).
	 */
	void sendWifi(){
		// For enctype 1 the hidden field is ignored and the password from step 5 is kept.
		if(enctype != 1)
			pwd = Password.getText().toString();
		((NewAddLanCameraActivity)getActivity()).newAP(ssid, pwd, mode, enctype);
		((NewAddLanCameraActivity)getActivity()).sendWifiInfo(ssid, pwd , mode, enctype);
		loadingDialog.show();
		// Each call queues another timeout; the response branch removes them all at once.
		handler.sendEmptyMessageDelayed(MSG_TIME_OUT, 10000);
	}

	/**
	 * Puts step 7 on the back stack so its back icon returns here.
	 */
	void gotoStep7(){
        FragmentManager fm = ((NewAddLanCameraActivity)getActivity()).getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        NewLanStep7 fragment = new NewLanStep7();
        transaction.replace(R.id.main, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
	}
	
	void gotoStep8(){
        FragmentManager fm = ((NewAddLanCameraActivity)getActivity()).getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        NewLanStep8 fragment = new NewLanStep8();
        transaction.replace(R.id.main, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
	}

	private final int MSG_TIME_OUT = 0;
	/**
	 * Built when the fragment is constructed, on that thread's looper; the getActivity() check
	 * drops messages that arrive after the fragment is detached.
	 */
	Handler handler = new Handler()
	{
		@Override
	    public void handleMessage(Message msg) 
		{
			if(getActivity() == null)
				return;
			switch (msg.what) 
			{				
			case MSG_TIME_OUT:
				loadingDialog.dismiss();
				Utils.toast(getActivity(), R.string.string_err_timeout);
				((NewAddLanCameraActivity)getActivity()).gotoNewAddDeviceActivity();
				break;				
			// set wifi response
			case 835:
			{
				// The timeout is cancelled before moving on so it cannot later leave the flow from
				// step 7.
				handler.removeMessages(MSG_TIME_OUT);
				loadingDialog.dismiss();
				Utils.toast(getActivity(), R.string.toast_wifi_connected);
				gotoStep7();
			}
			break;				
			}
		}
	};

	@Override
	public void receiveFrameData(Camera camera, int sessionChannel, Bitmap bmp) {}

	@Override
	public void receiveFrameYuvData(Camera camera, int sessionChannel, byte[] yuvdata,
			int type, int isIFrame)
	{
	}

	@Override	
	public void receiveFrameInfo(Camera camera, int sessionChannel, long bitRate, int frameRate,
								int onlineNm, int frameCount, int incompleteFrameCount) {}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {}

	@Override
	public void receiveChannelInfo(Camera camera, int sessionChannel, int resultCode) {
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int sessionChannel, int avIOCtrlMsgType,
			byte[] data) {
		// Logs both camera identifiers, then forwards the payload as step 5 does, although this
		// handler acts only on the message type.
		System.out.println("receiveiOCtrlData uid="+((MyCamera)camera).getUID()+",uuid="+((MyCamera)camera).getUUID());
		Utils.log("receiveIOCtrl:"+avIOCtrlMsgType);
		Bundle bundle = new Bundle();
		bundle.putString("requestDevice", ((MyCamera)camera).getUUID());
		bundle.putInt("sessionChannel", sessionChannel);
		bundle.putByteArray("data", data);				
		Message msg = new Message();
		msg.what = avIOCtrlMsgType;					
		msg.setData(bundle);					
		handler.sendMessage(msg);		
	}
	
}
