/*
 * Lets the user choose the Wi-Fi network and password to hand to the next step of the add flow.
 * When Wi-Fi is on, onCreateView fills in the SSID of the current connection, loads the system's
 * last scan results into wifiList and builds a dialog around a ListView that MyAdapter backs with
 * that list. Picking a row sets mConnectedSsid and the shown SSID. gotoStep2 then passes
 * mConnectedSsid and the password text to NewWifiStep2 as the ssid and pwd arguments. The eye icon
 * switches the password between hidden and visible input.
 */
package com.tutk.Ui.Device;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tordetix.R;

import java.util.ArrayList;
import java.util.List;

public class NewWifiStep1 extends Fragment implements View.OnClickListener{
	TextView ssidEditText;
	EditText pwdEditText;
	ListView listView;
	Dialog wifiDialog;

	private WifiManager mWifiManager;
	private WifiInfo wifiInfo;
	/**
	 * Starts empty so the adapter reports zero rows until onCreateView replaces it with the scan
	 * results.
	 */
	private List<ScanResult> wifiList = new ArrayList<ScanResult>();
	MyAdapter adapter;
	/**
	 * Index of the picked scan result; -1 before any pick, and onCreateView sets it to 0 if it is
	 * still -1.
	 */
	int choosed = -1;
	/**
	 * SSID without surrounding quotes that gotoStep2 sends; null until the current connection or a
	 * pick sets it.
	 */
	private String mConnectedSsid;
	ImageView pwdSwitch;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_addwifi_step1, container, false);

		ImageView closeBtn = (ImageView)view.findViewById(R.id.righticon);
		closeBtn.setOnClickListener(this);

		ImageView backBtn = (ImageView)view.findViewById(R.id.lefticon);
		backBtn.setOnClickListener(this);

		TextView nextTV = (TextView)view.findViewById(R.id.next);
		nextTV.setOnClickListener(this);

		ImageView moreBtn = (ImageView)view.findViewById(R.id.more);
		moreBtn.setOnClickListener(this);

		pwdSwitch = (ImageView)view.findViewById(R.id.pwdswitch);
		pwdSwitch.setOnClickListener(this);

		ssidEditText = (TextView)view.findViewById(R.id.enterSSID);
		pwdEditText = (EditText)view.findViewById(R.id.enterPwd);

		adapter = new MyAdapter(getActivity());
		// The list is built in code and becomes the dialog's whole content; only the more button
		// shows the dialog.
		listView = new ListView(getActivity());
		listView.setBackgroundColor(getResources().getColor(R.color.white));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The picked network is shown and is the one step 2 sends.
				choosed = position;
				mConnectedSsid = wifiList.get(position).SSID;
				ssidEditText.setText(mConnectedSsid);
				wifiDialog.dismiss();

				System.out.println("cap="+wifiList.get(position).capabilities);
			}
		});
		wifiDialog = new Dialog(getActivity());
		wifiDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		wifiDialog.setContentView(listView);

		mWifiManager = (WifiManager) getActivity().getSystemService(
				Context.WIFI_SERVICE);

		// With Wi-Fi off, mConnectedSsid stays null until a network is picked, and gotoStep2 will not
		// advance.
		if(mWifiManager.isWifiEnabled())
		{
			wifiInfo = mWifiManager.getConnectionInfo();
			mConnectedSsid = wifiInfo.getSSID();

			// For a reported SSID of "Home" with its quotes, length 6, substring(1, 5) yields
			// Home; an SSID not both starting and ending with a quote is kept as is.
			int iLen = mConnectedSsid.length();
			if (iLen == 0) return null;
			// The system reports the SSID wrapped in quotes
			if (mConnectedSsid.startsWith("\"") && mConnectedSsid.endsWith("\""))
				mConnectedSsid = mConnectedSsid.substring(1, iLen - 1);
			ssidEditText.setText(mConnectedSsid);
		}
		// getScanResults returns the last scan the system holds, since this class never starts a
		// scan, and the list is read even when Wi-Fi is off.
		wifiList = mWifiManager.getScanResults();
		adapter.notifyDataSetChanged();


		if(choosed == -1) {
			choosed = 0;
		}
		return view;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if(id == R.id.righticon) {
			((NewAddWifiCameraActivity)getActivity()).gotoNewAddDeviceActivity();
		}else if(id == R.id.next) {
			gotoStep2();
		}else if(id == R.id.lefticon) {
			((NewAddWifiCameraActivity)getActivity()).getFragmentManager().popBackStack();
		}else if(id == R.id.more) {
			wifiDialog.show();
		}else if(id == R.id.pwdswitch) {
			System.out.println("getSelectionStart:::"+pwdEditText.getSelectionStart());
			// Only the exact hidden-password combination counts as hidden; any other input type,
			// including the visible one set here, switches back to hidden.
			int type = pwdEditText.getInputType();
			int selection = pwdEditText.getSelectionStart();
			if(type == (InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
				pwdEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				pwdSwitch.setImageResource(R.drawable.sc_view_open);
			}else{
				pwdEditText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
				pwdSwitch.setImageResource(R.drawable.sc_view);
			}
			// The cursor position saved before the input type changed is put back, so toggling
			// leaves the cursor where it was.
			pwdEditText.setSelection(selection);
		}
	}
	/**
	 * Builds one row per wifiList entry with the SSID and a three-step signal icon. It reads the
	 * outer field on every call, so notifyDataSetChanged is needed after wifiList is replaced.
	 */
	class MyAdapter extends BaseAdapter {
		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		LayoutInflater mInflater;
		@Override
		public int getCount() {
			return wifiList.size();
		}

		@Override
		public Object getItem(int position) {
			return wifiList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflated rows keep their ViewHolder in the tag, so recycled rows skip the
			// findViewById lookups.
			if(convertView==null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_wifi, null);
				holder.signal = (ImageView)convertView.findViewById(R.id.signal);
				holder.ssid = (TextView)convertView.findViewById(R.id.ssid);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			ScanResult info = (ScanResult)getItem(position);
			holder.ssid.setText(info.SSID);
			// calculateSignalLevel maps the RSSI in dBm onto 0 to 2 for three levels: 0 shows
			// wifi_1, 1 shows wifi_2 and 2 shows wifi_3.
			int level = WifiManager.calculateSignalLevel(info.level, 3);
			System.out.println("cap="+info.capabilities);
			if(level == 0) {
				holder.signal.setImageResource(R.drawable.wifi_1);
			}else if(level == 1) {
				holder.signal.setImageResource(R.drawable.wifi_2);
			}else{
				holder.signal.setImageResource(R.drawable.wifi_3);
			}
			return convertView;
		}
		class ViewHolder {
			public TextView ssid;
			public ImageView signal;
		}
	}

	void gotoStep2() {
		// The SSID of the current connection, or the network picked from the list.
		String ssid = mConnectedSsid;
		String pwd = pwdEditText.getText().toString();
		// Nothing happens, and no message is shown, when the SSID is null or empty or the password
		// is empty.
		if(ssid == null||ssid.isEmpty()||pwd.isEmpty())
			return;
		FragmentManager fm=((NewAddWifiCameraActivity)getActivity()).getFragmentManager();
		FragmentTransaction transaction=fm.beginTransaction();
		NewWifiStep2 fg2=new NewWifiStep2();
		Bundle bundle=new Bundle();
		bundle.putString("ssid",ssid);
		bundle.putString("pwd", pwd);
		// The arguments are attached before the commit so NewWifiStep2 can read ssid and pwd from
		// getArguments, and addToBackStack lets back return to this screen.
		fg2.setArguments(bundle);
		transaction.replace(R.id.main,fg2);
		transaction.addToBackStack(null);
		transaction.commit();
	}
}
