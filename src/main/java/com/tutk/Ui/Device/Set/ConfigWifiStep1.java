/*
 * Shows the pending network's name and password, sends them to the camera through the hosting
 * NewWifiSettingActivity, and waits for the device's reply before moving on. onCreateView reads
 * the network from the activity and registers this fragment as the camera listener, and
 * onDestroyView unregisters it. Submitting by the Next button, the Enter key or the IME action
 * stores the values with newAP, sends the set request, shows a non-cancelable loading dialog and
 * schedules a 10-second timeout. receiveIOCtrlData reposts each reply to the handler with its type
 * as what. Type 835 cancels the timeout and replaces this fragment with ConfigWifiStep2, while the
 * timeout toasts and finishes the activity.
 */
package com.tutk.Ui.Device.Set;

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
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.tordetix.R;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.P2PCam264.MyCamera;
import com.tutk.Ui.Toolkit.Utils;

public class ConfigWifiStep1 extends Fragment implements OnClickListener,IRegisterIOTCListener{

	private String ssid;
	private String pwd;
	/**
	 * Copied from the activity in onCreateView; an enctype of 1 hides the password field, and
	 * sendWifi then leaves pwd as it was read.
	 */
	private int mode=0;
	private int enctype=0;
	
	private EditText ApName;
	private EditText Password;
	private Dialog loadingDialog;
	
	private final int MSG_TIME_OUT = 0;
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
	 * the UI work in handleMessage runs there.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// A message can be handled after the fragment has left its activity, and every branch
			// needs the activity, so it is dropped.
			if (getActivity() == null)
			{
				return;
			}
			
			switch (msg.what) {
			//等待超时
			case MSG_TIME_OUT:
				loadingDialog.dismiss();
				Utils.toast(getActivity(), R.string.string_err_timeout);
				((NewWifiSettingActivity)getActivity()).finish();
				break;
			// response to the set-wifi request (834)
			case 835:
				// MSG_TIME_OUT is 0, so this cancels every pending timeout before the dialog
				// closes and the wizard advances.
				handler.removeMessages(0);
				loadingDialog.dismiss();
				Utils.toast(getActivity(),R.string.toast_wifi_connected);
				gotoStep2();
				break;
			}
		}

	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_addlan_step6, container, false);
		ImageView closeBtn=(ImageView)view.findViewById(R.id.righticon);
		closeBtn.setOnClickListener(this);
		ImageView backBtn=(ImageView)view.findViewById(R.id.lefticon);
		backBtn.setOnClickListener(this);
		TextView nextTV=(TextView)view.findViewById(R.id.next);
		nextTV.setOnClickListener(this);
		TextView pwdTitleTV=(TextView)view.findViewById(R.id.pwdtitle);
		ApName=(EditText)view.findViewById(R.id.nickname);
		Password=(EditText)view.findViewById(R.id.pwd);
		Password.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only ACTION_DOWN is acted on, so the matching ACTION_UP of the same press does
				// not submit a second time.
				if(KeyEvent.KEYCODE_ENTER==keyCode && event.getAction()==KeyEvent.ACTION_DOWN){
					 hideInputMethod();
					 sendWifi();
					 return true;
				 }
				return false;
			}
		});
		Password.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				System.out.println("id="+actionId);
				// The listener returns true for every action id, so the editor's default handling
				// is consumed even when nothing is sent.
				if(actionId==EditorInfo.IME_ACTION_DONE || actionId==EditorInfo.IME_NULL){
					 hideInputMethod();
					 sendWifi();
				 }
				return true;
			}
		});
		// These getters read the activity's apinfo, so newAP must already have run, or they throw.
		ssid=((NewWifiSettingActivity)getActivity()).getAP_ssid();
		pwd=((NewWifiSettingActivity)getActivity()).getAP_pwd();
		mode=((NewWifiSettingActivity)getActivity()).getAP_mode();
		enctype=((NewWifiSettingActivity)getActivity()).getAP_enctype();
		
		ApName.setText(ssid);
		if(enctype==1){
			Password.setVisibility(View.GONE);
			pwdTitleTV.setVisibility(View.GONE);
		}else{
			Password.setText(pwd);
		}
		
		// The dialog is shown by sendWifi and closed only by a reply, the timeout or
		// onDestroyView, because setCancelable(false) stops the back key from dismissing it.
		loadingDialog = new Dialog(getActivity());
		loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 不显示通讯框标题

		LayoutInflater inf = LayoutInflater.from(getActivity());

		View v = inf.inflate(R.layout.dialog_addlan, null);

		LinearLayout layout1 = (LinearLayout) v.findViewById(R.id.dialog_view); // 加载布局

		loadingDialog.setCancelable(false);
		loadingDialog.setContentView(v);
		
		((NewWifiSettingActivity)getActivity()).registerIOTCListener(this);
		System.out.println("into ConfigWifiStep1");
		
		return view;
	}

	void hideInputMethod() {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(Password.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onDestroyView() {
		((NewWifiSettingActivity)getActivity()).unRegisterIOTCListener(this);
		// Clearing the timeout here keeps it from firing and finishing the activity after this
		// view is gone.
		handler.removeMessages(MSG_TIME_OUT);
		loadingDialog.dismiss();
		super.onDestroyView();
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		// The right icon closes the whole activity, while the left icon only pops back to the
		// previous step.
		case R.id.righticon:
			hideInputMethod();
			((NewWifiSettingActivity)getActivity()).finish();
			break;
		case R.id.next:
			hideInputMethod();
			sendWifi();
			break;
		case R.id.lefticon:
			hideInputMethod();
			((NewWifiSettingActivity)getActivity()).getFragmentManager().popBackStack();
			break;
		}
	}
	
	/**
	 * Sends the network with the typed password (an open network keeps the one step 0 gave).
	 */
	void sendWifi(){
		// newAP stores the password before sendWifiInfo. That call replaces it with "0" locally
		// for enctype 1, so apinfo keeps the original value.
		if(enctype!=1)
			pwd=Password.getText().toString();
		((NewWifiSettingActivity)getActivity()).newAP(ssid, pwd, mode, enctype);
		//发送Wifi信息
		((NewWifiSettingActivity)getActivity()).sendWifiInfo(ssid, pwd, mode, enctype);
		loadingDialog.show();
		// 1000*10 gives 10,000 ms. Repeated submits queue several timeouts, and removeMessages(0)
		// clears them all at once.
		handler.sendEmptyMessageDelayed(MSG_TIME_OUT,1000*10);
	}

	void gotoStep2(){
		FragmentManager fm = ((NewWifiSettingActivity)getActivity()).getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		ConfigWifiStep2 step2 = new ConfigWifiStep2();
		// The transaction is put on the back stack, so Back or the left icon in step 2 returns to
		// this step.
		transaction.replace(R.id.main, step2);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	/**
	 * These callbacks are required by IRegisterIOTCListener. This fragment reacts only to IOCtrl
	 * data, so the frame and session callbacks do nothing.
	 */
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
		
	}
	
	public void receiveFrameYuvData(Camera camera, int avChannel, byte[] yuvdata, int width, int height) {
		
	}

	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			int frameRate, int onlineNm, int frameCount,
			int incompleteFrameCount) {
		
	}

	public void receiveSessionInfo(Camera camera, int resultCode) {
		
	}

	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		
	}

	/**
	 * The camera is cast to MyCamera. The bundle carries the UUID, channel and payload, but
	 * handleMessage reads only what.
	 */
	public void receiveIOCtrlData(Camera camera, int avChannel,
			int avIOCtrlMsgType, byte[] data) {
		System.out.println("receiveiOCtrlData uid="+((MyCamera)camera).getUID()+",uuid="+((MyCamera)camera).getUUID());
		Utils.log("receiveIOCtrl:"+(avIOCtrlMsgType));
		Bundle bundle = new Bundle();
		bundle.putString("requestDevice", ((MyCamera)camera).getUUID());
		bundle.putInt("sessionChannel", avChannel);
		bundle.putByteArray("data", data);

		Message msg = new Message();
		msg.what = avIOCtrlMsgType;
		msg.setData(bundle);
		handler.sendMessage(msg);			
	}
}
