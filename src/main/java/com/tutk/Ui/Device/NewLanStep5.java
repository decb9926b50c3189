/*
 * Lists the Wi-Fi networks a device reports and lets the user pick one, as a fragment shown by
 * NewAddLanCameraActivity. On creation it registers as an IOTC listener, asks the activity for the
 * network list and starts a 10-second timeout; pull-to-refresh sends the same request again and
 * restarts the timeout. Camera callbacks repack each IO-control payload into a Message for
 * handler. On the list response, handler parses the records into m_wifiList, cancels the timeout
 * and swaps the search view for the list. Tapping an open network hands it to the activity through
 * newAP and moves straight to step 6; other networks open an inline password row whose OK button
 * does the same with the typed password.
 */
package com.tutk.Ui.Device;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tordetix.R;
import com.tutk.IOTC.AVIOCtrldefs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.P2PCam264.MyCamera;
import com.tutk.Ui.Control.RefreshableListView;
import com.tutk.Ui.Toolkit.Utils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class NewLanStep5 extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, IRegisterIOTCListener{

	RefreshableListView listView;
	WiFiListAdapter adapter;
	LinearLayout deviceView;
	ScrollView searchView;
    /**
     * Parsed networks in device order, rebuilt on each list response and read by the adapter by
     * position, so the list must be notified after every change.
     */
    private List<AVIOCtrldefs.SWifiAp> m_wifiList = new ArrayList<AVIOCtrldefs.SWifiAp>();
    /**
     * One value shared by all rows: the TextWatcher updates it on every keystroke, the OK button
     * reads it, and the editing row is refilled from it when redrawn.
     */
    String ap_password;

	final int MSG_TIME_OUT = 0;
    /**
     * Handles only the list timeout; when it fires it stops the refresh spinner, shows a timeout
     * toast and leaves the flow.
     */
    Handler uiHandler = new Handler()
    {
    	@Override
		public void handleMessage(Message msg) {
			// Returns early once the fragment is detached, because getActivity() is then null and
			// every branch below needs it.
			if(getActivity() == null)
				return;
			switch(msg.what)
			{
			case MSG_TIME_OUT:
				listView.completeRefreshing();
				Utils.toast(getActivity(), R.string.string_err_timeout);
				((NewAddLanCameraActivity)getActivity()).gotoNewAddDeviceActivity();
				break;
			}
    	}
    };
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		@Override
	    public void handleMessage(Message msg) 
		{
			if(getActivity() == null)
				return;
			byte[] data = msg.getData().getByteArray("data");
			switch (msg.what) 
			{				
				// wifi list response
				case 833:
				{
					listView.completeRefreshing();
					uiHandler.removeMessages(MSG_TIME_OUT);
                    // The payload opens with a little-endian 32-bit record count; a null payload
                    // or one shorter than 4 bytes counts as zero and leaves an empty list.
                    int cnt = (data != null && data.length >= 4) ? Packet.byteArrayToInt_Little(data, 0) : 0;
                    int size = AVIOCtrldefs.SWifiAp.getTotalSize();
                    Utils.log("count="+cnt);
                    // Cleared before parsing so a refresh replaces the previous results instead of
                    // appending to them.
                    m_wifiList.clear();
                    // At least 40 bytes are needed: 4 for the count plus the 36 bytes read from
                    // each record below.
                    if(cnt > 0 && data.length >= 40){
                        int pos = 4;
                        // Record i starts at 4 + i*size, and the loop stops at cnt or at the first
                        // record whose 36 bytes would run past the payload; with a 76-byte
                        // payload, size 36 and cnt 3, it reads offsets 4 and 40 and drops the
                        // third record.
                        for(int i=0; i < cnt && i*size+pos+36 <= data.length; i++){
                            byte[] ssid = new byte[32];
                            // Bytes 0-31 of a record hold the SSID still zero-padded; getString
                            // trims it when shown or sent.
                            System.arraycopy(data, i*size+pos, ssid, 0, 32);
                            byte mode = data[i*size+pos+32];
                            byte enctype = data[i*size+pos+33];
                            byte signal = data[i*size+pos+34];
                            byte status = data[i*size+pos+35];
                            m_wifiList.add(new AVIOCtrldefs.SWifiAp(ssid, mode, enctype, signal, status));
                        }
                    }
                    Utils.log("wifilist size:"+m_wifiList.size());
                    adapter.notifyDataSetChanged();
                    // Switches from the searching view to the list once a response arrives, even
                    // one with no networks.
                    searchView.setVisibility(View.GONE);
                    deviceView.setVisibility(View.VISIBLE);
				}
				break;
				// set wifi response
				case 835:
				{
					Utils.toast(getActivity(), R.string.toast_wifi_connected);
				}
				break;				
			}
			super.handleMessage(msg);
		}
	};	
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View decodeView = inflater.inflate(R.layout.fragment_addlan_step5, container, false);
		ImageView imageView = (ImageView) decodeView.findViewById(R.id.righticon);
		imageView.setOnClickListener(this);
		
		imageView = (ImageView) decodeView.findViewById(R.id.lefticon);
		imageView.setOnClickListener(this);
		
		searchView = (ScrollView)decodeView.findViewById(R.id.searchview);
		deviceView = (LinearLayout)decodeView.findViewById(R.id.deviceview);
		adapter = new WiFiListAdapter(getActivity());
		listView = (RefreshableListView) decodeView.findViewById(R.id.wifilist);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemSelectedListener(this);
		listView.setOnRefreshListener(new RefreshableListView.OnRefreshListener() {
			
			@Override
			public void onRefresh(RefreshableListView listView) {
				// Cancels any pending timeout first so only one is ever queued, then starts a
				// fresh 10-second window for the new request.
				uiHandler.removeMessages(MSG_TIME_OUT);
				((NewAddLanCameraActivity)getActivity()).sendGetWifiList();
				uiHandler.sendEmptyMessageDelayed(MSG_TIME_OUT, 10000);
			}
		});
		
		// The list stays hidden until the first response; the listener is registered before the
		// request is sent, so an early reply still reaches handler.
		deviceView.setVisibility(View.GONE);
		((NewAddLanCameraActivity)getActivity()).registerIOTCListener(this);
		((NewAddLanCameraActivity)getActivity()).sendGetWifiList();
		uiHandler.sendEmptyMessageDelayed(MSG_TIME_OUT, 10000);
		Utils.log("onCreateView");
		return decodeView;
	}	
	
	@Override
	public void onDestroyView() {
		Utils.log("onDestroyView");
		// Drops the pending timeout and unregisters before the view goes away, so a late timeout
		// cannot leave the flow after this step is gone.
		uiHandler.removeMessages(MSG_TIME_OUT);
		((NewAddLanCameraActivity)getActivity()).unRegisterIOTCListener(this);
		super.onDestroyView();
	}

	public void onClick(View v) {
		switch (v.getId()) {
			// The right icon leaves the whole flow; the left icon pops the back stack to the
			// previous step.
			case R.id.righticon: 
			{			    
			    Utils.log("11111");
				hideInputMethod();
				((NewAddLanCameraActivity)getActivity()).gobackToMain();
				Utils.log("22222");
			}
			break;
			case R.id.lefticon: 
			{
				hideInputMethod();
				((NewAddLanCameraActivity)getActivity()).getFragmentManager().popBackStack();;
			}
			break;
		}
	}
    /**
     * Reads bytes up to the first zero, or the whole array if there is none, decoding them as
     * UTF-8.
     */
    private static String getString(byte[] s){
        int len = 0;
        while(len < s.length && s[len] != 0)
            len++;
        return new String(s, 0, len, Charset.forName("UTF-8"));
    }
	/**
	 * Draws one row per entry in m_wifiList; at most one row, currentEditIndex, shows its password
	 * box, and needtoclearpwd makes the next draw of that row start with an empty field.
	 */
	private class WiFiListAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		/**
		 * -1 means no row is being edited.
		 */
		public int currentEditIndex = -1;
		private boolean needtoclearpwd = false;

		public WiFiListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return m_wifiList.size();
		}

		public Object getItem(int position) {
			return m_wifiList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
            Utils.log("getView "+position);

			final ViewHolder holder;

            // Rows are recycled, so inflation, view lookup and the TextWatcher happen once per row
            // view; every watcher writes into the same ap_password.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.wifi_item_with_signal_encrypt, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.signal = (ImageView) convertView.findViewById(R.id.signal);
				holder.lock = (ImageView) convertView.findViewById(R.id.encrypt);
				holder.pwdEdit = (EditText) convertView.findViewById(R.id.pwd);
				holder.okBtn = (TextView) convertView.findViewById(R.id.ok);
				holder.pwdView = (RelativeLayout) convertView.findViewById(R.id.pwdview);
				holder.pwdEdit.addTextChangedListener(new TextWatcher() {
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						ap_password = s.toString();
					}
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}
					public void afterTextChanged(Editable s) {
					}
				});
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
            AVIOCtrldefs.SWifiAp ap = m_wifiList.get(position);
			holder.name.setText(getString(ap.ssid));
            Utils.log("ssid="+getString(m_wifiList.get(position).ssid)+",enctype="+ m_wifiList.get(position).enctype +",signal="+ m_wifiList.get(position).signal);
            // Signal picks one of four icons: 1-25 gives level1, 26-50 gives level2, 51-75 gives
            // level3, and anything else gives level4, including 0, values above 75 and negative
            // bytes; e.g. 60 gives level3.
            if(ap.signal > 0 && ap.signal <= 25){
                holder.signal.setImageResource(R.drawable.level1);
            }
            else if(ap.signal > 25 && ap.signal <= 50){
                holder.signal.setImageResource(R.drawable.level2);
            }
            else if(ap.signal > 50 && ap.signal <= 75){
                holder.signal.setImageResource(R.drawable.level3);
            }
            else{
                holder.signal.setImageResource(R.drawable.level4);
            }
            // An enctype of 1 is treated as an open network, the same test onItemClick uses, so no
            // lock is shown.
            if(ap.enctype == 1){
                holder.lock.setVisibility(View.GONE);
            }else{
                holder.lock.setVisibility(View.VISIBLE);
            }
            //check status: not edit,edit with old password,edit with empty password
            if(currentEditIndex == position){
            	holder.pwdView.setVisibility(View.VISIBLE);
            	holder.pwdEdit.requestFocus();
            	// The first draw after showPwdInput clears the field, and setText("") also fires
            	// the watcher, which resets ap_password to empty; later redraws of the same row
            	// put back ap_password so typed text survives a refresh.
            	if(needtoclearpwd){
					needtoclearpwd = false;
            		holder.pwdEdit.setText("");
            	}else{
            		holder.pwdEdit.setText(ap_password);
            	}
            }else{
            	holder.pwdView.setVisibility(View.GONE);
            }
            @SuppressWarnings("unused")
			EditText et = holder.pwdEdit;
			// The listener is set again on every bind; it reads currentEditIndex rather than this
			// row's position, and does nothing while no password has been typed.
			holder.okBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideInputMethod();
					if(ap_password == null || ap_password.isEmpty())
						return;
					AVIOCtrldefs.SWifiAp wifi = m_wifiList.get(currentEditIndex);
                    ((NewAddLanCameraActivity)getActivity()).newAP(getString(wifi.ssid), ap_password, wifi.mode, wifi.enctype);
					gotoStep6();
				}
			});
			return convertView;
		}
		/**
		 * Choosing the row already being edited does nothing, so its typed text is kept; a
		 * different row takes over the password box with an empty field.
		 */
		public void showPwdInput(int index){
			if(index != currentEditIndex){
				currentEditIndex = index;
				needtoclearpwd = true;
				adapter.notifyDataSetChanged();
			}
		}

		public final class ViewHolder {
			public TextView name;
			public ImageView signal;
			public ImageView lock;
			public EditText pwdEdit;
			public RelativeLayout pwdView;
			public TextView okBtn;
		}
	}
	
	/**
	 * Any view in the fragment's window can supply the token; deviceView is used here.
	 */
	void hideInputMethod(){
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);  
        if (imm.isActive()) { 
        	imm.hideSoftInputFromWindow(deviceView.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        }  
	}

	/**
	 * Lets focus pass to the selected row's password field; onNothingSelected restores the list
	 * taking focus before its rows.
	 */
	public void onItemSelected(AdapterView<?> arg0, View view, int position, long arg3) {
		listView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		//show input soft
		EditText editText = (EditText)view.findViewById(R.id.pwd);
		editText.requestFocus();
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//open networks go on directly, others show the password view
		AVIOCtrldefs.SWifiAp ap = m_wifiList.get(position);
		// Open networks pass the literal password "a" through newAP; step 6 keeps the stored
		// password for enctype 1 instead of reading its hidden field.
		if(ap.enctype == 1) {
            ((NewAddLanCameraActivity)getActivity()).newAP(getString(ap.ssid), "a", ap.mode, ap.enctype);
			gotoStep6();
        }
		else{
			adapter.showPwdInput(position);
		}
	}

	public void onNothingSelected(AdapterView<?> arg0) {
		listView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
	}
	
	/**
	 * Replaces the content of R.id.main and records the change on the back stack, so step 6's back
	 * icon pops back to this list.
	 */
	void gotoStep6(){
        FragmentManager fm = ((NewAddLanCameraActivity)getActivity()).getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        NewLanStep6 fragment = new NewLanStep6();
        transaction.replace(R.id.main, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
	}
	
	@Override
	public void receiveFrameData(Camera camera, int sessionChannel, Bitmap bmp) {}

	@Override
	public void receiveFrameYuvData(Camera camera, int sessionChannel, byte[] yuvdata, 
				int type, int isIFrame)
	{}

	@Override	
	public void receiveFrameInfo(Camera camera, int sessionChannel, long bitRate, int frameRate,
								int onlineNm, int frameCount, int incompleteFrameCount) {}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {}

	@Override
	public void receiveChannelInfo(Camera camera, int sessionChannel, int resultCode) 
	{
		// Forwards the result code as the message type with only the device and channel in the
		// bundle, so handler sees a null payload for it.
		Bundle bundle = new Bundle();
		bundle.putString("requestDevice", ((MyCamera)camera).getUUID());
		bundle.putInt("sessionChannel", sessionChannel);
		Message msg = handler.obtainMessage();
		msg.what = resultCode;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int sessionChannel, int avIOCtrlMsgType,
			byte[] data) {
		Utils.log("receiveIOCtrl:"+avIOCtrlMsgType);
		// Copies the camera's UUID, the channel and the raw payload into a Message, so parsing and
		// view updates run on handler's thread rather than the caller's.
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
