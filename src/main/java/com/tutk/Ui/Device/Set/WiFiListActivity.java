/*
 * Lists Wi-Fi access points for one camera and sends the chosen network and password back to it.
 * onCreate finds the camera from the intent extras and registers as its listener. Depending on the
 * wifi mode, it then asks the camera for its mode, asks for the camera's access point list, or
 * builds the list from the phone's own scan. Camera replies reach receiveIOCtrlData and pass
 * through the handler, which fills m_wifiList; setupAdapter mirrors that list into arySSID for the
 * list view. A tap stores the row in mPosition and opens WiFiPwdSetActivity, and the password it
 * returns is sent to the camera with that row's entry.
 */
package com.tutk.Ui.Device.Set;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tordetix.R;
import com.tutk.IOTC.AVIOCtrldefs.SMsgAVIoctrlListWifiApReq;
import com.tutk.IOTC.AVIOCtrldefs.SMsgAVIoctrlSetWifiReq;
import com.tutk.IOTC.AVIOCtrldefs.SWifiAp;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.P2PCam264.MyCamera;
import com.tutk.System.AoNiApplication;
import com.tutk.Ui.MyActivity;
import com.tutk.Ui.Toolkit.Utils;

import java.util.ArrayList;
import java.util.List;

public class WiFiListActivity extends MyActivity implements IRegisterIOTCListener,View.OnClickListener{

	private ListView mWiFiListLV;
	private WiFiListAdapter adapter;
	private LinearLayout progressLL;
	private ImageView btnBack;
	
	/**
	 * Row picked in the list; it is set before the password screen opens and read in
	 * onActivityResult to pick the entry from m_wifiList.
	 */
	private int mPosition;
	
	private MyCamera mCamera;
	
	/**
	 * SSID strings shown by the adapter, index for index with m_wifiList; setupAdapter rebuilds it
	 * each time the list is refilled.
	 */
	private String[] arySSID;
	private List<SWifiAp> m_wifiList = new ArrayList<SWifiAp>(); 
	private final int REQUEST_CHANGE_WIFIPWD = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setupView();
		
		Bundle bundle = getIntent().getExtras();
		int mode = bundle.getInt("wifi_mode");
		String devUUID = bundle.getString("dev_uuid");
		String devUID = bundle.getString("dev_uid");
		  
		// With no cameras at all there is nothing to configure, so the screen closes.
		if(AoNiApplication.getInstance().getMyCameraList().size()!=0)
		{
			// A camera is chosen only when both UUID and UID match; with no match mCamera stays
			// null, no request is sent and the progress view stays shown.
			for(MyCamera camera: AoNiApplication.getInstance().getMyCameraList()){
				if(devUUID.equals(camera.getUUID())&&devUID.equals(camera.getUID()))
				{
					mCamera = camera;
					mCamera.registerIOTCListener(this);
					break;
				}
			}
			// Progress stays visible until a list has been built, either in getLocalWifiList or on
			// the list reply in the handler.
			progressLL.setVisibility(View.VISIBLE);
			if(mode ==-1){
				// mode unknown: ask the camera for its wifi mode first
				if(mCamera!=null)
					mCamera.sendIOCtrl(0, 836, SMsgAVIoctrlListWifiApReq.parseContent());
			}
			else
				initWifiList(mode);
		}
		else{
			Utils.log("WiFiListActivity cameralist size = 0");
			this.finish();
		}
	}
	
	/**
	 * Mode values other than 2 and 0 send nothing, so the list stays empty.
	 */
	private void initWifiList(int mode){
		Utils.log("mode:"+mode);
		if(mode==2){
			getLocalWifiList();
		}
		else if(mode==0){
			// request the access point list from the camera
			if(mCamera!=null)
				mCamera.sendIOCtrl(0, 832, SMsgAVIoctrlListWifiApReq.parseContent());
		}
	}
	
	/**
	 * Builds SWifiAp entries from the phone's scan results and derives the camera's encryption
	 * type from each result's capabilities text; mode, signal and status are left 0.
	 */
	private void getLocalWifiList(){
		WifiManager mWifiManager = (WifiManager)getSystemService(WIFI_SERVICE);
		// getScanResults returns the results the manager already holds; the scan started here
		// finishes later and is not waited for.
		mWifiManager.startScan();
		List<ScanResult> mWifiList = mWifiManager.getScanResults();
		m_wifiList.clear();
		for (int i = 0; i < mWifiList.size(); i++) {
			byte[] ssid = mWifiList.get(i).SSID.getBytes();
			byte mode = 0, enctype = 0;
			byte signal = 0;
			byte status = 0;
			String cap = mWifiList.get(i).capabilities;
			
			// Cipher codes are CCMP 3, TKIP 2, WEP 1 and none 0; the WPA2 (3) or WPA (2) protocol
			// is checked only for TKIP or CCMP.
			int enc = 0;
			int mo = 0;
			if (cap.contains("CCMP") ) {
				enc = 3;
			} else if (cap.contains("TKIP")) {
				enc = 2;
			} else if (cap.contains("WEP"))
				enc = 1;
			else
				enc = 0;
			
			if (enc > 1 ) {
				if (cap.contains("WPA2")) 
					mo = 3;
				else if (cap.contains("WPA"))
					mo = 2;
			} else
				mo = 0;

			// map cipher and protocol to the camera's encryption type
			if (enc == 0  && mo == 0  )
				enctype = 1;
			else if (enc == 1 && mo == 0 )
				enctype = 2;
			else if (enc == 2 && mo == 2)
				enctype = 3;
			else if (enc == 3 && mo == 2)
				enctype = 4;
			else if (enc == 2 && mo == 3)
				enctype = 5;
			else if (enc == 3 && mo == 3)
				enctype = 6;
			
			// For "[WPA2-PSK-CCMP][ESS]" enc is 3 and mo is 3, so enctype is 6; pairs not in the
			// table, such as CCMP with neither WPA string, keep enctype 0.
			SWifiAp ap = new SWifiAp(ssid, mode, enctype, signal, status);
			m_wifiList.add(ap);
		}
		setupAdapter();
		progressLL.setVisibility(View.GONE);
	}
	
	private OnItemClickListener listViewOnItemClickListener = new OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View v,
				int position, long id) {
			mPosition = position;
			GotoSetPwd();
		}
	};
	
	private void GotoSetPwd(){
		Intent intent = new Intent();
		intent.setClass(this, WiFiPwdSetActivity.class);
		startActivityForResult(intent,REQUEST_CHANGE_WIFIPWD);
		Utils.overridePendingTransitionEnter(this);
	}
	
	private void setupView(){
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting_wifi);
		
		btnBack = (ImageView)findViewById(R.id.lefticon);
		btnBack.setOnClickListener(this);
		  
		mWiFiListLV = (ListView)findViewById(R.id.lstWifi);
		progressLL = (LinearLayout)findViewById(R.id.progressLL);
	}
	
	/**
	 * Sizes arySSID to the list so getView can index it by position. The adapter and click
	 * listener are set only once, on the first non-empty list.
	 */
	private void setupAdapter(){
		arySSID = new String[m_wifiList.size()];
		for(int i=0;i<m_wifiList.size();i++){
			arySSID[i] = getString(m_wifiList.get(i).ssid);
		}
		if(m_wifiList.size()!=0&&adapter==null){
			adapter = new WiFiListAdapter(this);
			mWiFiListLV.setAdapter(adapter);
			mWiFiListLV.setOnItemClickListener(listViewOnItemClickListener);
		}
	}
	
	@Override
	protected void onDestroy() {
		if(mCamera!=null)
			mCamera.unregisterIOTCListener(this);
		super.onDestroy();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Runs on the thread that created the activity, so list and view updates coming from camera
	 * callbacks happen there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bd = msg.getData();
			byte[] data = bd.getByteArray("data");
			switch (msg.what) {
			// access point list from the camera
			case 833:{
				// Reply layout is a little-endian entry count in bytes 0-3, then entries of
				// SWifiAp.getTotalSize() bytes from offset 4. Each entry holds a 32-byte SSID
				// followed by mode, enctype, signal and status bytes.
				int cnt = Packet.byteArrayToInt_Little(data, 0);
				int size = SWifiAp.getTotalSize();
				m_wifiList.clear();
				if(cnt>0&&data.length>=40){
					int pos = 4;
					for(int i = 0 ; i < cnt; i++){
						// Stops at the first entry whose 36 used bytes would run past the data;
						// entry 0 needs at least 40 bytes, matching the check above.
						if((i*size)+pos+36 > data.length)
							break;
						byte[] ssid =  new byte[32];
						System.arraycopy(data, (i*size)+pos, ssid, 0, 32);
						byte mode = data[(i*size)+pos+32];
						byte enctype = data[(i*size)+pos+33];
						byte signal = data[(i*size)+pos+34];
						byte status = data[(i*size)+pos+35];
						m_wifiList.add(new SWifiAp(ssid, mode, enctype, signal, status));
					}
				}
				setupAdapter();
				progressLL.setVisibility(View.GONE);
				}break;
			// wifi mode reported by the camera
			case 837:{
				// The mode is read from byte 64, so shorter or missing data is ignored and no list
				// is requested.
				if(data==null||data.length<=64)
					break;
				int wifi_mode = data[64];
				Utils.log("receive wifi mode:"+wifi_mode);
				// Continues with a list request or a local scan, as when the mode came from the
				// intent.
				initWifiList(wifi_mode);
				}break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Reads the outer m_wifiList and arySSID directly, so both must stay in step whenever the view
	 * redraws.
	 */
	private class WiFiListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		
		public WiFiListAdapter(Context context){
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return m_wifiList.size();
		}

		@Override
		public Object getItem(int position) {
			return m_wifiList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			// Rows are inflated once and then reused; the holder kept in the tag saves looking up
			// the name view again.
			if (convertView == null) {
                convertView = mInflater.inflate( R.layout.wifi_list, null);
                holder = new ViewHolder();
                
                holder.name = (TextView) convertView.findViewById(R.id.name);  
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
			if(m_wifiList.size()!=0&&holder!=null){
				holder.name.setText(arySSID[position]);
			}
			return convertView;
		}
		
		public final class ViewHolder {
			public TextView name;  
		}
	}
	
	/**
	 * Copies bytes as chars up to the first zero byte or the end of the array; for {'a','b',0,'c'}
	 * it returns "ab".
	 */
	private static String getString(byte [] data){
		StringBuilder sBuilder=new StringBuilder();
		for(int i=0;(i<data.length) && (data[i] != 0x00) ;i++)
		{
			sBuilder.append((char) data[i]);
		}
		return sBuilder.toString();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		if(mCamera==camera){
			Bundle bd = new Bundle();
			bd.putInt("sessionChannel", avChannel);
			bd.putByteArray("data", data);
			Message msg = new Message();
			msg.what = avIOCtrlMsgType;
			msg.setData(bd);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is REQUEST_CHANGE_WIFIPWD; a cancel from the password screen leaves this
		// screen open and sends nothing.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			String pwd = data.getStringExtra("pwd");
			// mPosition holds the row tapped before the password screen opened.
			SWifiAp wifi = m_wifiList.get(mPosition);
			if(mCamera!=null&&wifi!=null){
				// no encryption: the device expects "0" as password
				if(wifi.enctype==1) pwd="0";
				// send the chosen access point and password to the camera
				mCamera.sendIOCtrl(0, 834, SMsgAVIoctrlSetWifiReq.parseContent(wifi.ssid, pwd.getBytes(), wifi.mode, wifi.enctype));
			}
			animfinish();
		}
	 }
	
	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			int frameRate, int onlineNm, int frameCount,int incompleteFrameCount) {
		
	}

	@Override
	public void receiveFrameYuvData(Camera camera, int avChannel, byte[] yuvdata,
			int width, int height) {
		
	}

	/**
	 * The back icon behaves like the system back key.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.lefticon:
			onBackPressed();
			break;
		}
	}
}
