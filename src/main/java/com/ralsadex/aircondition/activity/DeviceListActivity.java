/*
 * Shows the user's air-conditioner devices in a two-page pager and keeps that list current while
 * the activity is in the foreground. On create it builds the pager and checks for a newer app
 * version. It then either logs in with the stored credentials or registers and logs in with an
 * account built from the Wi-Fi MAC address. While resumed, a timer rebuilds the list every 3
 * seconds from the application's managed devices plus UDP and XMPP devices cached in two maps,
 * which the device-changed callbacks refill. New or changed devices are saved locally, and
 * unlocked UDP ones are batched for a server bind.
 */
package com.ralsadex.aircondition.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsadex.aircondition.AirApplication;
import com.ralsadex.aircondition.R;
import com.ralsadex.aircondition.adapter.ControlPageFragmentPagerAdapter;
import com.ralsadex.aircondition.common.TCLDeviceCommonUnit;
import com.ralsadex.aircondition.data.UpdateInfo;
import com.ralsadex.aircondition.db.dao.TclOwnDeviceDao;
import com.ralsadex.aircondition.db.data.ManageDevice;
import com.ralsadex.aircondition.db.data.TclOwnDevice;
import com.ralsadex.aircondition.fragment.TclOwnDeviceListFragment;
import com.ralsadex.aircondition.fragment.TclOwnOutMenuFragment;
import com.ralsadex.aircondition.json.net.JSONAccessor;
import com.ralsadex.aircondition.net.TclDeviceSendTool;
import com.ralsadex.aircondition.tools.LoginTool;
import com.ralsadex.aircondition.tools.TCLXmppCommHelper;
import com.ralsadex.aircondition.view.AlertView;
import com.ralsadex.smart_home.communication_lib.impl.UDPDevice;
import com.ralsadex.smart_home.communication_lib.impl.UdpComm;
import com.ralsadex.smart_home.communication_lib.impl.XmppDevice;
import com.ralsadex.smart_home.communication_lib.interfaces.TCLDevice;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
@SuppressLint("NewApi")
public class DeviceListActivity extends BaseActivity {
	/**
	 * Pages for the pager: index 0 is the device list fragment and index 1 is the menu.
	 */
	private List<Fragment> mListFragment;
	/**
	 * Rows handed to the list fragment. It mixes ManageDevice entries with UDPDevice or XmppDevice
	 * objects, so it is typed as Object.
	 */
	private List<Object> mListDevice;
	TclOwnDeviceListFragment mFragDevice;
	/**
	 * Snapshot of UDP-discovered devices, refilled by getUDPDevice and read by refreshDeviceList,
	 * both under the activity lock.
	 */
	private Map<String, UDPDevice> mMapUDPDevice;
	private Map<String, XmppDevice> mMapXmppDevice;
	private ViewPager mPager;
	private TextView mTvLoginTag;

	/**
	 * Devices waiting to be bound on the server, keyed by device id so that repeated changes to
	 * one device in the batching window collapse into one entry. It is null when nothing is
	 * pending.
	 */
	private Map<String, UDPDevice> mMapUploadDevice;
	private Timer mUploadTimer;

	private Timer mExitTimer;
	/**
	 * True for 1.5 seconds after the first back press; a second press in that window exits.
	 */
	private boolean mCanExit;
	private Timer mRefreshDeviceTimer;
	/**
	 * Stays null if the package lookup fails, and then the update prompt is never shown.
	 */
	private PackageInfo mPackInfo;

	/**
	 * Set only after the network probe in onResume succeeds; it tells onPause whether the UDP
	 * receiver and broadcasts were started and need stopping.
	 */
	private boolean isNetWorkUse = false;
	/**
	 * Lets the probe thread see that onPause already ran, so it does not start UDP work after the
	 * activity left the foreground.
	 */
	private boolean mIsResumed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_list_layout);
		findView();
		init();
		setListener();
		initView();

		showWarning();

		// check new version
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new CheckUpdateTask()
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			new CheckUpdateTask().execute();
		}

		// A stored login replays the saved user name and password; otherwise an account derived
		// from the Wi-Fi MAC is used.
		if (AirApplication.mUserSettingUnit.isLogin()) {
			String userName = AirApplication.mUserSettingUnit.getUserName();
			String userPwd = AirApplication.mUserSettingUnit.getUserPwd();
			if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userPwd)) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					new LoginTask(userName, userPwd)
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					new LoginTask(userName, userPwd).execute();
				}
			}
		} else {
			new RegistLoginThread().start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new timer is made on each resume because onPause cancels and drops the old one; the
		// first refresh runs at once, then every 3000 ms.
		mRefreshDeviceTimer = new Timer();
		mRefreshDeviceTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				refreshDeviceList();

			}
		}, 0, 3000);

		synchronized (this) {
			mIsResumed = true;
			isNetWorkUse = false;
		}
		// Connects to a fixed web address off the main thread as a reachability check. Only if
		// that succeeds are the UDP receiver and broadcasts started, and the mIsResumed check
		// under the same lock as onPause keeps them from starting after a pause.
		new Thread(new Runnable() {
			public void run() {
				try {
					URL url = new URL("http://www.baidu.com");// 取得资源对象
					URLConnection uc = url.openConnection();// 生成连接对象
					uc.connect(); // 发出连接
					Log.e("shmshmshm", "Net Time is : " + uc.getDate());

					synchronized (DeviceListActivity.this) {
						if (!mIsResumed) {
							return;
						}
						isNetWorkUse = true;
						// start tcl receiver
						startTCLReceiver();

						// start tcl broadcast
						startTCLBroadcast();
					}
				} catch (UnknownHostException e) {
					e.printStackTrace();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();

		// FIND UDP DEVICE
		getUDPDevice();
		getXmppDevice();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mRefreshDeviceTimer != null) {
			mRefreshDeviceTimer.cancel();
			mRefreshDeviceTimer = null;
		}
		// Clearing mIsResumed and reading isNetWorkUse under one lock means that either the probe
		// thread starts the UDP work and this block stops it, or the probe sees the pause and
		// skips it.
		synchronized (this) {
			mIsResumed = false;
			if (isNetWorkUse) {

				// stop tcl receiver
				stopTCLReceiver();

				// stop tcl broadcast
				stopTCLBroadcast();
			}
		}
	}

	private void findView() {
		mTvLoginTag = (TextView) findViewById(R.id.tv_login_tag);
		mPager = (ViewPager) findViewById(R.id.vp_device);
	}

	private void setListener() {
	}

	private void init() {
		mListDevice = new ArrayList<Object>();
		mMapUDPDevice = new HashMap<String, UDPDevice>();
		mMapXmppDevice = new HashMap<String, XmppDevice>();

		mListFragment = new ArrayList<Fragment>();
		mFragDevice = new TclOwnDeviceListFragment();
		Fragment fragMenu = new TclOwnOutMenuFragment();
		mListFragment.add(mFragDevice);
		mListFragment.add(fragMenu);

		mPager.setAdapter(new ControlPageFragmentPagerAdapter(
				getSupportFragmentManager(), mListFragment));

		PackageManager packageManager = getPackageManager();
		try {
			// On failure mPackInfo stays null.
			mPackInfo = packageManager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void initView() {
	}

	/**
	 * Rebuilds mListDevice from scratch on each tick: first every managed device, then each air
	 * conditioner found over XMPP or UDP whose MAC no managed device has. Found devices go into a
	 * copy of the stored own-device map keyed by lowercase id. A found entry replaces the stored
	 * record for that id, and a UDP entry replaces an XMPP one because it is put later. Any
	 * exception abandons the tick silently, and the next tick retries.
	 */
	synchronized private void refreshDeviceList() {
		try {
			mListDevice.clear();
			mListDevice.addAll(AirApplication.allDeviceList);

			Map<String, Object> mapDevice = new HashMap<String, Object>();
			mapDevice.putAll(AirApplication.mMapTclOwnDevice);

			Set<String> setKey = mMapXmppDevice.keySet();
			for (String key : setKey) {
				XmppDevice xmppDevice = mMapXmppDevice.get(key);
				if ("aircond".equalsIgnoreCase(xmppDevice.getDeviceType())) {
					// Only the part before '@' is the key, for example "AbC@x" becomes "abc".
					String id = xmppDevice.getDeviceId().toLowerCase()
							.split("@")[0];
					updateTCLDevice(xmppDevice);
					mapDevice.put(id, xmppDevice);
				}
			}

			for (String key : mMapUDPDevice.keySet()) {
				UDPDevice udpDevice = mMapUDPDevice.get(key);

				// update tclowndevice
				if ("aircond".equalsIgnoreCase(udpDevice.getDeviceType())) {
					String id = udpDevice.getDeviceId().toLowerCase();
					updateTCLDevice(udpDevice);
					mapDevice.put(id, udpDevice);
				}

			}

			for (String key : mapDevice.keySet()) {
				// The MAC comes from the key through TCLDeviceCommonUnit. A device already managed
				// under that MAC was added above and is skipped here.
				String mac = TCLDeviceCommonUnit.getMacFromDeviceId(key);
				// find if manage device exist
				ManageDevice device = null;
				for (int i = 0; i < AirApplication.allDeviceList.size(); i++) {
					if (mac.equals(AirApplication.allDeviceList.get(i)
							.getDeviceMac())) {
						device = AirApplication.allDeviceList.get(i);
						break;
					}
				}

				// Devices whose MAC begins with b4:43:0d are also left out.
				if ((device == null) & !mac.startsWith("b4:43:0d")) {
					mListDevice.add(mapDevice.get(key));
				}
			}

			// The list is built on the timer thread, so the fragment is notified on the UI thread.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mFragDevice.notifyDataSetChanged(mListDevice);
				}
			});
		} catch (Exception e) {

		}
	}

	/**
	 * Calls the UdpComm singleton's listen, find and ping methods; stopTCLBroadcast turns off only
	 * the repeated find broadcast and the ping flag.
	 */
	private void startTCLBroadcast() {
		UdpComm.getInstance().doListenerDeviceBroadcast();
		UdpComm.getInstance().doFindDeviceBroadcast();
		UdpComm.getInstance().startFindDeviceBC();
		UdpComm.getInstance().setRunDevicePingBC(true);
	}

	private void stopTCLBroadcast() {
		UdpComm.getInstance().setRunDevicePingBC(false);
		UdpComm.getInstance().stopFindDeviceBC();
	}

	/**
	 * Replaces the snapshot rather than merging it, so devices UdpComm no longer reports drop out
	 * at the next refresh.
	 */
	synchronized private void getUDPDevice() {
		mMapUDPDevice.clear();
		mMapUDPDevice.putAll(UdpComm.getInstance().getDevices());
	}

	synchronized private void getXmppDevice() {
		mMapXmppDevice.clear();
		mMapXmppDevice
				.putAll(TCLXmppCommHelper.getInstance().getDevices(mApplication));
	}

	@Override
	protected void onUDPDeviceChanged(String mac) {
		Log.d("_broadlink", "onUDPDeviceChanged");
		getUDPDevice();

	}
	
	@Override
	protected void onXmppDeviceChanged(String mac){
		getXmppDevice();
	}

	/**
	 * Fetches version info as JSON. If the server's version number is greater than this app's
	 * versionCode, it shows an alert whose button 0 starts the APK download from the returned URL.
	 * A null result shows nothing.
	 */
	private class CheckUpdateTask extends AsyncTask<Void, Void, UpdateInfo> {
		@Override
		protected UpdateInfo doInBackground(Void... params) {
			JSONAccessor jsonAccessor = new JSONAccessor(
					DeviceListActivity.this, 2);
			jsonAccessor.enableJsonLog(true);
			UpdateInfo updateInfo = (UpdateInfo) jsonAccessor.execute(
					"http://updates.example/soft/AirConditionVersion.html", null, UpdateInfo.class);
			return updateInfo;
		}

		@Override
		protected void onPostExecute(final UpdateInfo result) {
			if (result != null && mPackInfo != null
					&& mPackInfo.versionCode < result.getVersion()) {
				AlertView.showAlert(DeviceListActivity.this,
						getString(R.string.find_new_version),
						result.getUpdates(), new AlertView.OnAlertSelectId() {
							@Override
							public void onClick(int whichButton) {
								if (whichButton == 0) {
									mApplication.updateApk(result.getUrl());
								}
							}
						});
			}
		}
	}

	/**
	 * Logs in over XMPP with the stored credentials while the login tag is shown. Only a result of
	 * 1 records success through LoginTool.
	 */
	private class LoginTask extends AsyncTask<Void, Void, Integer> {

		private String mUserName;
		private String mUserPwd;

		public LoginTask(String mUserName, String mUserPwd) {
			this.mUserName = mUserName;
			this.mUserPwd = mUserPwd;
		}

		@Override
		protected void onPreExecute() {
			mTvLoginTag.setVisibility(View.VISIBLE);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			return TCLXmppCommHelper.getInstance().login(DeviceListActivity.this, mUserName,
					mUserPwd);
		}

		@Override
		protected void onPostExecute(Integer result) {
			mTvLoginTag.setVisibility(View.GONE);
			// 1 means login succeeded
			if (result.intValue() == 1) {
				LoginTool.LoginSucc(mUserName, mUserPwd);
			}
		}
	}
	

	/**
	 * Builds the account name from the Wi-Fi MAC with colons removed and lowercased, so
	 * AA:BB:CC:00:11:22 becomes aabbcc001122. It registers that name first when the settings say
	 * it is not auto-registered yet, then logs in. Nothing happens when no MAC is available.
	 */
	private class RegistLoginThread extends Thread {
		public void run() {
			super.run();
			String macAddress = "";
			try {
				WifiManager wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = (null == wifiMgr ? null : wifiMgr
						.getConnectionInfo());
				if (null != wifiInfo
						&& !TextUtils.isEmpty(wifiInfo.getMacAddress())) {
					macAddress = wifiInfo.getMacAddress().replace(":", "")
							.toLowerCase();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (!TextUtils.isEmpty(macAddress)) {
				boolean isRegisted = AirApplication.mUserSettingUnit
						.isAutoRegisted();
				if (!isRegisted) {
					int result = TCLXmppCommHelper.getInstance().regist(
							DeviceListActivity.this, macAddress, "123456",
							"auto@mail.example", "12121212121", "isAutoRegist");
					Log.d("_broadlink", "" + result);
				}

				int result = TCLXmppCommHelper.getInstance().login(DeviceListActivity.this,
						macAddress, "123456");
				if (result == 1) {
					LoginTool.AutoLoginSucc(macAddress);
				}
			}
		}
	}

	/**
	 * Saves one TclOwnDevice with createOrUpdate off the UI thread; errors are only logged.
	 */
	private class UpdateTCLDeviceThread extends Thread {
		private TclOwnDevice mDevice;

		public UpdateTCLDeviceThread(TclOwnDevice device) {
			mDevice = device;
		}

		public void run() {
			super.run();
			try {
				TclOwnDeviceDao tclOwnDeviceDao = AirApplication.mDatabaseHelper
						.getTclOwnDeviceDao();
				tclOwnDeviceDao.createOrUpdate(mDevice);

			} catch (SQLException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 更新TclOwnDevice表
	// ①通过DeviceId查询TclOwnDevice表，若没找到，则在TclOwnDevice表新增数据
	// ②设备名称不同、布防状态不同则更新，若是带UDP数据且非布防模式，则写入服务器。
	synchronized private void updateTCLDevice(TCLDevice device) {
		// Uses the same key as refreshDeviceList, lowercase and before '@', so stored and
		// discovered records meet under one id.
		String id = device.getDeviceId().toLowerCase().split("@")[0];
		TclOwnDevice tclOwnDevice = AirApplication.mMapTclOwnDevice.get(id);
		boolean hasChange = false;
		// A device not seen before is built from the discovered one and added to the shared map,
		// which counts as a change.
		if (tclOwnDevice == null) {
			tclOwnDevice = TclOwnDevice.parseFromUDPDevice(device);
			AirApplication.mMapTclOwnDevice.put(id, tclOwnDevice);
			hasChange = true;
		} else {
			if (!tclOwnDevice.getDeviceId().equals(id)) {
				tclOwnDevice.setDeviceId(id);
				hasChange = true;
			}
			if (!tclOwnDevice.getDeviceName().equals(device.getDeviceName())) {
				tclOwnDevice.setDeviceName(device.getDeviceName());
				hasChange = true;
			}
			// The type is compared ignoring case, and only when the discovered device reports one.
			if (device.getDeviceType() != null && !device.getDeviceType()
					.toLowerCase().equals(tclOwnDevice.getDeviceType().toLowerCase())) {
				tclOwnDevice.setDeviceType(device.getDeviceType());
				hasChange = true;
			}
			if (tclOwnDevice.isDeviceLock() != device.isDeviceLock()) {
				tclOwnDevice.setDeviceLock(device.isDeviceLock());
				hasChange = true;
			}

		}
		// Only a change causes a database write; unlocked UDP devices are also queued for upload.
		if (hasChange) {
			if (device instanceof UDPDevice & !device.isDeviceLock()) {
				uploadDevice((UDPDevice) device);
			}
			
			new UpdateTCLDeviceThread(tclOwnDevice).start();
			
		}
	}

	/**
	 * Debounces uploads: each call adds the device and restarts a 5-second timer, so the batch
	 * goes out only after 5 seconds with no new changes. When it fires, the task takes the pending
	 * map under the lock and sets it to null so later calls start a new batch. It then sends one
	 * bind message for all devices outside the lock. Nothing is sent while no user name is set.
	 */
	synchronized private void uploadDevice(final UDPDevice device) {
		if (mMapUploadDevice == null) {
			mMapUploadDevice = new HashMap<String, UDPDevice>();
		}
		Log.d("_broadlink", "uploadDevice");
		mMapUploadDevice.put(device.getDeviceId(), device);

		if (mUploadTimer != null) {
			mUploadTimer.cancel();
		}
		mUploadTimer = new Timer();
		mUploadTimer.schedule(new TimerTask() {
			@Override
			public void run() {

				List<UDPDevice> listDevice = new ArrayList<UDPDevice>();
				synchronized (DeviceListActivity.this) {
					if (mUploadTimer != null) {
						mUploadTimer.cancel();
						mUploadTimer = null;
					}
					if (mMapUploadDevice == null) {
						return;
					}
					for (String key : mMapUploadDevice.keySet()) {
						listDevice.add(mMapUploadDevice.get(key));
					}
					mMapUploadDevice = null;
				}
				
				String userName = AirApplication.mUserName;

				if (!TextUtils.isEmpty(userName) && listDevice != null
						&& listDevice.size() != 0) {
					TCLXmppCommHelper.getInstance().sendMessageForResult(
							TclDeviceSendTool.bindDevice(userName,
									listDevice), null);
				}
			}
		}, 5 * 1000);
	}

	@Override
	public void onBackPressed() {
		// Two presses within 1.5 seconds exit both the activity and the application; the timer
		// clears mCanExit after that delay.
		if (mCanExit) {
			finish();
			mApplication.finish();
		} else {
			mCanExit = true;
			Toast.makeText(this, R.string.double_click_exit, 1500).show();
			mExitTimer = new Timer();
			mExitTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					mExitTimer.cancel();
					mCanExit = false;
				}
			}, 1500);
		}

	}

	/**
	 * Shows a notice once. The flag in show_preferences is committed right after the alert
	 * appears, so it shows on first launch only, whatever the user taps.
	 */
	private void showWarning(){
		SharedPreferences sharePrefrences = getSharedPreferences("show_preferences", 0);
		boolean hasShow = sharePrefrences.getBoolean("has_showed_warning", false);
		if(hasShow==false){
			AlertView.showAlert(DeviceListActivity.this, "", "由于近期对服务器进行更新，如发现空调无法远程控制，请尝试插拔一次空调插头", new AlertView.OnAlertSelectId() {
				
				@Override
				public void onClick(int whichButton) {
					
				}
			});
			
			SharedPreferences.Editor editor = sharePrefrences.edit();
			editor.putBoolean("has_showed_warning", true);
			editor.commit();
			
		}
	}
}
