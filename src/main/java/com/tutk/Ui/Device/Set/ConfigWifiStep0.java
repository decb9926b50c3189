/*
 * Lets the user pick a Wi-Fi network for a camera and enter its password, as the first step of the
 * network setup flow hosted by NewWifiSettingActivity. Networks come from one of two places,
 * chosen by the "wifi_mode" argument. In one mode the phone's own WifiManager scan results are
 * used; in the other the list is requested from the camera and arrives as an IOCtrl reply. IOTC
 * callbacks are turned into Messages for handler, which parses the reply into m_wifiList and
 * refreshes WiFiListAdapter. uiHandler enforces a 10-second timeout on each list request. Picking
 * a network passes it to the activity through newAP and swaps in ConfigWifiStep1.
 */
package com.tutk.Ui.Device.Set;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

public class ConfigWifiStep0 extends Fragment implements OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener,
		IRegisterIOTCListener {
	LinearLayout deviceView;
	ScrollView searchView;
	RefreshableListView listView;
	WiFiListAdapter adapter;

	/**
	 * Shared by the adapter, the item click handler and both handlers. Each new list clears it and
	 * then refills it.
	 */
	private List<AVIOCtrldefs.SWifiAp> m_wifiList = new ArrayList<AVIOCtrldefs.SWifiAp>();
	/**
	 * Holds the text of whichever password field was last edited. The OK button reads this field,
	 * not a particular EditText.
	 */
	String ap_password;

	final int MSG_TIME_OUT = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_addlan_step5, container,
				false);

		ImageView closeBtn = (ImageView) view.findViewById(R.id.righticon);
		closeBtn.setOnClickListener(this);

		ImageView backBtn = (ImageView) view.findViewById(R.id.lefticon);
		backBtn.setOnClickListener(this);

		searchView = (ScrollView) view.findViewById(R.id.searchview);
		deviceView = (LinearLayout) view.findViewById(R.id.deviceview);

		adapter = new WiFiListAdapter(this.getActivity());
		listView = (RefreshableListView) view.findViewById(R.id.wifilist);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemSelectedListener(this);
		// A pull-to-refresh cancels the pending timeout, asks the camera for a new list and starts
		// a fresh 10-second timeout.
		listView.setOnRefreshListener(new RefreshableListView.OnRefreshListener() {

			@Override
			public void onRefresh(RefreshableListView listView) {
				uiHandler.removeMessages(MSG_TIME_OUT);
				((NewWifiSettingActivity) getActivity()).sendGetWifiList();
				uiHandler.sendEmptyMessageDelayed(MSG_TIME_OUT, 10000);
			}
		});

		deviceView.setVisibility(View.GONE);

		((NewWifiSettingActivity) this.getActivity())
				.registerIOTCListener(this);

		// The timeout is armed before initWifiList. The local-scan branch cancels it because that
		// branch fills the list at once. With any mode other than 0 or 2, nothing is requested,
		// and the timeout later closes the activity.
		int wifiMode = this.getArguments().getInt("wifi_mode");

		uiHandler.sendEmptyMessageDelayed(MSG_TIME_OUT, 10000);
		initWifiList(wifiMode);

		Utils.log("onCreateView");

		return view;
	}

	private void initWifiList(int wifiMode) {
		Utils.log("initWifiList  mode:" + wifiMode);
		if (wifiMode == 2 /* WifiSetting.AP_SETTING_ADHOC */) {
			uiHandler.removeMessages(MSG_TIME_OUT);
			getLocalWifiList();
		} else if (wifiMode == 0 /* WifiSetting.AP_SETTING_STA */) {
			((NewWifiSettingActivity) getActivity()).sendGetWifiList();
		}
	}

	private void getLocalWifiList() {
		WifiManager mWifiManager = (WifiManager) getActivity()
				.getSystemService(Context.WIFI_SERVICE);
		mWifiManager.startScan();

		// startScan runs asynchronously, so this reads the results the WifiManager already holds.
		List<ScanResult> mWifiList = mWifiManager.getScanResults();

		m_wifiList.clear();
		for (int i = 0; i < mWifiList.size(); i++) {
			// The SSID is kept as raw UTF-8 bytes; getString below decodes them back.
			byte[] ssid = mWifiList.get(i).SSID.getBytes(Charset.forName("UTF-8"));
			// Local entries always have mode, signal and status 0. A signal of 0 falls outside
			// every range checked in getView, so these rows show the level4 icon.
			byte mode = 0;
			byte enctype = 0;
			byte signal = 0;
			byte status = 0;

			int enc;
			int mo;

			String capabilities = mWifiList.get(i).capabilities;

			if (capabilities.contains("CCMP"))
				enc = 3; // Network supports AES
			else if (capabilities.contains("TKIP"))
				enc = 2; // Network supports TKIP
			else if (capabilities.contains("WEP"))
				enc = 1; // Network supports WEP
			else
				enc = 0; // Network not encrypted

			if (enc < 2)
				mo = 0; // Network not encrypted, or WEP
			else if (capabilities.contains("WPA2"))
				mo = 3; // Network supports WPA2
			else if (capabilities.contains("WPA"))
				mo = 2; // Network supports WPA
			else
				mo = 0;

			// Map cipher and protocol to the device's encryption type code
			if (enc == 0 && mo == 0) {
				// Example: "[WPA2-PSK-CCMP]" gives enc 3, mo 3, enctype 6; an open network gives
				// enc 0, mo 0, enctype 1; WEP gives enctype 2. Combinations not listed keep
				// enctype 0.
				enctype = 1;
			} else if (enc == 1 && mo == 0) {
				enctype = 2;
			} else if (enc == 2 && mo == 2) {
				enctype = 3;
			} else if (enc == 3 && mo == 2) {
				enctype = 4;
			} else if (enc == 2 && mo == 3) {
				enctype = 5;
			} else if (enc == 3 && mo == 3) {
				enctype = 6;
			}

			AVIOCtrldefs.SWifiAp ap = new AVIOCtrldefs.SWifiAp(ssid, mode,
					enctype, signal, status);
			m_wifiList.add(ap);
		}
		searchView.setVisibility(View.GONE);
		deviceView.setVisibility(View.VISIBLE);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroyView() {
		Utils.log("onDestroyView");
		// Cancelling the timeout here stops it from finishing the activity after this view is
		// gone. The unregister call pairs with the registration made in onCreateView.
		uiHandler.removeMessages(MSG_TIME_OUT);
		((NewWifiSettingActivity) this.getActivity())
				.unRegisterIOTCListener(this);
		super.onDestroyView();
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();

		if (viewId == R.id.righticon) {
			Utils.log("11111");
			hideInputMethod();
			this.getActivity().finish();
			Utils.log("22222");
		} else if (viewId == R.id.lefticon) {
			hideInputMethod();
			((NewWifiSettingActivity) this.getActivity()).finish();
		}
	}

	void hideInputMethod() {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) { // 如果开启
			imm.hideSoftInputFromWindow(deviceView.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS); // 关闭软键盘
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Open networks (enctype 1) go straight to the next step with the literal password "a".
		// Any other entry opens its inline password field.
		AVIOCtrldefs.SWifiAp ap = m_wifiList.get(position);
		if (ap.enctype == 1) {
			((NewWifiSettingActivity) this.getActivity()).newAP(
					getString(ap.ssid), "a", ap.mode, ap.enctype);
			gotoStep1();
		} else {
			adapter.showPwdInput(position);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Lets the selected row's children take focus so its password EditText can receive it.
		// onNothingSelected restores the default, where the list takes focus first.
		listView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

		EditText editText = (EditText) view.findViewById(R.id.pwd);
		editText.requestFocus();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		listView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
	}

	private class WiFiListAdapter extends BaseAdapter {

		/**
		 * Position of the one row whose password field is shown; -1 means no row. needtoclearpwd
		 * makes the next bind of that row empty the field.
		 */
		public int currentEditIndex = -1;
		private boolean needtoclearpwd = false;

		private LayoutInflater mInflater;

		public WiFiListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Utils.log("getView " + position);
			final ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater
						.inflate(R.layout.wifi_item_with_signal_encrypt, null);

				holder = new ViewHolder();

				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.signal = (ImageView) convertView
						.findViewById(R.id.signal);
				holder.lock = (ImageView) convertView
						.findViewById(R.id.encrypt);
				holder.pwdEdit = (EditText) convertView.findViewById(R.id.pwd);

				// Each row's field gets one watcher that writes into the single ap_password field,
				// so the last edited field decides the password.
				holder.pwdEdit.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						ap_password = s.toString();
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});

				holder.okBtn = (TextView) convertView.findViewById(R.id.ok);
				holder.pwdView = (RelativeLayout) convertView
						.findViewById(R.id.pwdview);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			AVIOCtrldefs.SWifiAp ap = m_wifiList.get(position);

			holder.name.setText(getString(ap.ssid));

			Utils.log("ssid="
					+ getString(m_wifiList.get(position).ssid)
					+ ",mode="
					+ m_wifiList.get(position).mode
					+ ",enctype="
					+ m_wifiList.get(position).enctype
					+ ",signal="
					+ m_wifiList.get(position).signal);

			if (ap.signal > 0 && ap.signal <= 25) {
				holder.signal.setImageResource(R.drawable.level1);
			} else if (ap.signal > 25 && ap.signal <= 50) {
				holder.signal.setImageResource(R.drawable.level2);
			} else if (ap.signal > 50 && ap.signal <= 75) {
				holder.signal.setImageResource(R.drawable.level3);
			} else {
				holder.signal.setImageResource(R.drawable.level4);
			}

			if (ap.enctype == 1) {
				holder.lock.setVisibility(View.GONE);
			} else {
				holder.lock.setVisibility(View.VISIBLE);
			}

			// Only the row at currentEditIndex shows the password field. Calling setText fires the
			// watcher, so clearing the field also sets ap_password to "".
			if (currentEditIndex == position) {
				holder.pwdView.setVisibility(View.VISIBLE);
				holder.pwdEdit.requestFocus();
				if (needtoclearpwd == true) {
					needtoclearpwd = false;
					holder.pwdEdit.setText("");
				} else {
					holder.pwdEdit.setText(ap_password);
				}

			} else {
				holder.pwdView.setVisibility(View.GONE);
			}

			final EditText pwdEdit = holder.pwdEdit;
			// Uses currentEditIndex rather than this row's position to choose the network. An
			// empty or null password does nothing beyond a console message.
			holder.okBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					hideInputMethod();

					if (ap_password != null && !ap_password.isEmpty()) {
						System.out.println("ap password is not null");
						AVIOCtrldefs.SWifiAp wifi = m_wifiList
								.get(currentEditIndex);
						((NewWifiSettingActivity) ConfigWifiStep0.this
								.getActivity()).newAP(getString(wifi.ssid),
								ap_password, wifi.mode, wifi.enctype);
						gotoStep1();
					} else {
						System.out.println("ap password is null");
					}
				}
			});
			return convertView;
		}

		/**
		 * Choosing the row already being edited changes nothing. Choosing another row moves the
		 * field there, marks it to be cleared and rebinds the list.
		 */
		public void showPwdInput(int index) {
			if (index != currentEditIndex) {
				currentEditIndex = index;
				needtoclearpwd = true;
				this.notifyDataSetChanged();
			}
		}

		public final class ViewHolder {
			public TextView name;
			public ImageView signal;
			public ImageView lock;
			public EditText pwdEdit;
			public TextView okBtn;
			public RelativeLayout pwdView;
		}
	}

	/**
	 * Reads up to the first zero byte or the array end, decoded as UTF-8. For example,
	 * {'a','b',0,'c'} gives "ab".
	 */
	private static String getString(byte[] data) {
		int length = 0;
		for (int i = 0; i < data.length; i++) {
			if (data[i] == 0) {
				break;
			}
			length++;
		}
		// Device SSIDs arrive zero-padded in 32-byte arrays, so cutting at the first zero drops
		// the padding.
		return new String(data, 0, length, Charset.forName("UTF-8"));
	}

	/**
	 * Adding to the back stack lets Back return from step 1 to this list.
	 */
	private void gotoStep1() {

		FragmentManager fm = ((NewWifiSettingActivity) this
				.getActivity()).getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		ConfigWifiStep1 step1 = new ConfigWifiStep1();
		transaction.replace(R.id.main, step1);
		transaction.addToBackStack(null);
		transaction.commit();

		System.out.println("ffffffuck");
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {

	}

	@Override
	public void receiveFrameYuvData(Camera camera, int avChannel,
			byte[] yuvdata, int width, int height) {

	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {

	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {

	}

	/**
	 * Channel results reach the same handler, with msg.what set to the result code, the camera
	 * UUID and the channel in the bundle, and no "data" array.
	 */
	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		Bundle bundle = new Bundle();
		bundle.putString("requestDevice", ((MyCamera) camera).getUUID());
		bundle.putInt("sessionChannel", avChannel);

		Message msg = handler.obtainMessage();
		msg.what = resultCode;
		msg.setData(bundle);
		handler.sendMessage(msg);

	}

	/**
	 * The message type becomes msg.what and the raw payload goes into the bundle, so parsing runs
	 * on the handler's looper rather than in this callback.
	 */
	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel,
			int avIOCtrlMsgType, byte[] data) {
		Utils.log("receiveIOCtrl:" + avIOCtrlMsgType);
		Bundle bundle = new Bundle();
		bundle.putString("requestDevice", ((MyCamera) camera).getUUID());
		bundle.putInt("sessionChannel", avChannel);
		bundle.putByteArray("data", data);

		Message msg = new Message();
		msg.what = avIOCtrlMsgType;
		msg.setData(bundle);
		handler.sendMessage(msg);

	}

	Handler uiHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Messages that arrive after the fragment has left its activity are dropped.
			if (ConfigWifiStep0.this.getActivity() == null) {
				return;
			}

			switch (msg.what) {
			// No list arrived within 10 seconds: stop the refresh spinner, show the timeout toast
			// and close the whole activity.
			case MSG_TIME_OUT:
				listView.completeRefreshing();
				Utils.toast(ConfigWifiStep0.this.getActivity(),
						R.string.string_err_timeout);
				ConfigWifiStep0.this.getActivity().finish();
				break;
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			if (ConfigWifiStep0.this.getActivity() == null) {
				return;
			}

			Bundle bundle = msg.getData();
			byte[] data = bundle.getByteArray("data");
			switch (msg.what) {
			case 833: { // Wi-Fi AP list response

				listView.completeRefreshing();

				uiHandler.removeMessages(MSG_TIME_OUT);

				// A reply needs at least 40 bytes: a 4-byte little-endian count followed by the 36
				// bytes of one record.
				final int SIZE_WIFIAP = 40;
				int index = 0;
				int count = Packet.byteArrayToInt_Little(data, index);
				int size = AVIOCtrldefs.SWifiAp.getTotalSize();
				index += 4;

				Utils.log("count=" + count);
				m_wifiList.clear();
				if (count > 0 && data.length >= SIZE_WIFIAP) {
					// Record i starts at 4 + i * size. Its 32-byte SSID is followed by one byte
					// each for mode, enctype, signal and status. The loop stops at count or as
					// soon as a record's 36 bytes would run past the array. For example, a reply
					// claiming count 5 but holding room for two records yields two entries.
					for (int i = 0; i < count
							&& i * size + index + 36 <= data.length; ++i) {
						byte[] ssid = new byte[32];
						System.arraycopy(data, i * size + index, ssid, 0, 32);
						byte mode = data[i * size + index + 32];
						byte enctype = data[i * size + index + 33];
						byte signal = data[i * size + index + 34];
						byte status = data[i * size + index + 35];
						AVIOCtrldefs.SWifiAp ap = new AVIOCtrldefs.SWifiAp(
								ssid, mode, enctype, signal, status);
						m_wifiList.add(ap);
					}
				}

				Utils.log("wifilist size:" + m_wifiList.size());
				// The list is rebuilt even when the reply holds no records. In that case an empty
				// list replaces the searching view.
				adapter.notifyDataSetChanged();

				searchView.setVisibility(View.GONE);
				deviceView.setVisibility(View.VISIBLE);
				break;
			}

			case 835: // set Wi-Fi response
				Utils.toast(ConfigWifiStep0.this.getActivity(),
						R.string.toast_wifi_connected);
				break;
			}

			super.handleMessage(msg);
		}
	};
}
