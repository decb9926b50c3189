/*
 * Sets up process-wide state at startup and runs the background work that keeps device lists
 * current. onCreate calls start for screen metrics, storage paths and the database helper, then
 * sets up crash handling, the camera SDK, push, log capture and the map SDK. Two polling threads
 * fill static caches: one syncs the BLNetwork device list into ManageDevice rows and
 * allDeviceList, the other copies UDP-found devices into mMapTclOwnDevice and its DAO.
 * initBLNetWork must run before startRefreshDevice. finish tears the session down, and UpdateTask
 * downloads, checks and installs a new APK.
 */
package com.ralsadex.aircondition;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;
import android.widget.RemoteViews;

import cn.com.broadlink.blnetwork.BLNetwork;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.baidu.location.service.HomeService;
import com.baidu.location.service.LocationService;
import com.baidu.mapapi.SDKInitializer;
import com.norvidor.log.LogcatHelper;
import com.norvidor.parse.tclac.TCLInfo;
import com.example.jpushdemo.ExampleUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.ralsadex.aircondition.activity.DeviceListActivity;
import com.ralsadex.aircondition.common.CrashHandler;
import com.ralsadex.aircondition.common.FileUtils;
import com.ralsadex.aircondition.common.Settings;
import com.ralsadex.aircondition.common.UserSettingUnit;
import com.ralsadex.aircondition.db.dao.DatabaseHelper;
import com.ralsadex.aircondition.db.data.ManageDevice;
import com.ralsadex.aircondition.db.data.TclOwnDevice;
import com.ralsadex.aircondition.json.net.ApkAccessor;
import com.ralsadex.aircondition.json.net.DownloadAccessor;
import com.ralsadex.aircondition.json.net.DownloadParameter;
import com.ralsadex.aircondition.net.BLNetworkParser;
import com.ralsadex.aircondition.net.NetUnit;
import com.ralsadex.aircondition.net.data.ScanDevice;
import com.ralsadex.aircondition.net.data.VersionInfo;
import com.ralsadex.smart_home.communication_lib.impl.UDPDevice;
import com.ralsadex.smart_home.communication_lib.impl.UdpComm;
import com.tutk.System.AoNiApplication;

import java.io.File;
import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class AirApplication extends Application {
	public static NetUnit mNetUnit;
	/**
	 * Static so that activities and both threads reach the same instances through the class.
	 * mBlNetwork is set in initBLNetWork and cleared in finish. mDatabaseHelper and
	 * mUserSettingUnit are set in start.
	 */
	public static BLNetwork mBlNetwork;
	public static DatabaseHelper mDatabaseHelper;
	public static UserSettingUnit mUserSettingUnit;
	/**
	 * Every activity in this list is finished by clearActivityList. Nothing in this class adds to
	 * it.
	 */
	public List<Activity> mActivityList = new ArrayList<Activity>();
	/**
	 * The poll loop runs only while this field still points to its thread, so setting it to null
	 * or to another thread ends that loop after its current sleep.
	 */
	public DeviceRefreshThread mDeviceRefreshThread = null;
	/**
	 * volatile because the UDP thread reads it on each pass to learn whether it is still the
	 * current poller.
	 */
	private volatile RefreshTclDeviceThread mRefreshTclDeviceThread = null;
	/**
	 * Held so that updateApk runs at most one download at a time. It is cleared in onPostExecute
	 * and in stopUpdate.
	 */
	private UpdateTask mUpdateTask;

	public static Object mControlDevice;
	public static TCLInfo mControlInfo;
	public static VersionInfo mControlVersionInfo;
	/**
	 * DeviceRefreshThread iterates this list and appends to it, so it must be non-null by then.
	 * Otherwise each pass ends in that thread's catch block.
	 */
	public static List<ManageDevice> allDeviceList = null;
	public static boolean DEBUG = false;
	public static boolean INFO = false;
	
	public static boolean mIsAirSoundOn = false;
	
	/**
	 * Set true when the UDP poll starts and false in finish. The UDP thread loops only while it is
	 * true, and startRefreshDevice reads it to avoid a second UDP thread.
	 */
	public static boolean mApplactionStart = false;

	public static String mUserName = null;
	/**
	 * Read with the lower-cased UDP key cut at '@', but filled under each device's getDeviceId().
	 * If the two differ, that device is parsed and saved again on every pass.
	 */
	public static Map<String, TclOwnDevice> mMapTclOwnDevice = new HashMap<String, TclOwnDevice>();

	public static final int CAMERA_VERSION = 0;

	private static final int MSG_SET_ALIAS = 1001;
	private static final int MSG_SET_TAGS = 1002;
	
	public LocationService locationService;
	public Vibrator mVibrator;
	private HomeService mHomeService;
	
	
	/**
	 * Posts through mHandler instead of calling the push API directly, so a timed-out request can
	 * be retried later as a delayed message.
	 */
	public void setAlias(String szAlias){
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, szAlias));
	}
	@Override
	public void onCreate() {
		super.onCreate();

		// Runs first so that Settings paths, the database helper and user settings exist before
		// later startup steps or any activity read them.
		start();
		
		CrashHandler crashHandler	 = CrashHandler.getInstance();
		crashHandler.init(this);

		// The camera SDK needs its context set before AoNiInit. onTerminate undoes this with
		// SystemDeInit.
		mVipinst.setmContext(this);
        mVipinst.AoNiInit();
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);

		LogcatHelper.getInstance(this).start("TclAirLog", "TclAirLog", "TclAirLog", android.util.Log.DEBUG);
		initBaiduMap();
	}

	private void initBaiduMap(){
		SDKInitializer.initialize(getApplicationContext());

        //初始化后台服务
        Intent i = new Intent(this, HomeService.class);
        startService(i);
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		mVipinst.SystemDeInit();
	}
	
	public void start(){
		Settings.P_HEIGHT = getResources().getDisplayMetrics().heightPixels;
		Settings.P_WIDTH = getResources().getDisplayMetrics().widthPixels;
		Settings.STATUS_HEIGHT = getStatusBarHeight();
		
		String basePath = "";
		String localPath = "TCL/AirCondition";

		// Files go under external storage when it is mounted and under the app's private files
		// directory otherwise, e.g. <external>/TCL/AirCondition.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			basePath = Environment.getExternalStorageDirectory().getPath() + File.separator + localPath;
		} else {
			basePath = getFilesDir().getPath() + File.separator + localPath;
		}
		Settings.BASE_PATH = basePath;

		Settings.TEMP_PATH = basePath + "/temp";
		Settings.CACHE_PATH = basePath + "/cache";
		Settings.DEVICE_ICON_PATH = basePath + File.separator + "DeviceIcon";
		// mkdirs creates missing parents and just returns false when the folder exists, so
		// repeated starts are harmless.
		new File(Settings.BASE_PATH).mkdirs();
		new File(Settings.TEMP_PATH).mkdirs();
		new File(Settings.CACHE_PATH).mkdirs();

		new File(Settings.DEVICE_ICON_PATH).mkdirs();
		new File(Settings.DEVICE_ICON_PATH, ".nomedia").mkdirs();
		initDataBaseDao();
		mUserSettingUnit = new UserSettingUnit(getApplicationContext());
	}
	
	public void clearActivityList() {
		for (int i = 0; i < mActivityList.size(); i++) {
			Activity activity = mActivityList.get(i);
			activity.finish();
		}
		mActivityList.clear();
	}

	/**
	 * The UDP thread sees mApplactionStart false and leaves after its sleep. The list thread sees
	 * its field cleared. Because mBlNetwork becomes null, initBLNetWork must run again before
	 * polling restarts.
	 */
	public void finish() {
		Log.d("zlw","finished");
		mApplactionStart = false;
		clearActivityList();
		UdpComm.getInstance().stopFindDeviceBC();
		FileUtils.deleteFile(new File(Settings.CACHE_PATH));

		if (mDeviceRefreshThread != null) {
			mDeviceRefreshThread.interrupt();
			mDeviceRefreshThread = null;
		}
		mBlNetwork = null;

		System.gc();
	}

	/**
	 * Looks up the internal status_bar_height resource id by reflection and converts it to pixels.
	 * Any failure leaves the height at 0.
	 */
	private int getStatusBarHeight() {
		int sbar = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			sbar = getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
		}
		return sbar;
	}

	/**
	 * The BLNetwork instance is created only once. A reply that is not JSON is only printed and
	 * not thrown.
	 */
	public void initBLNetWork() {
		if (mBlNetwork == null)
			mBlNetwork = BLNetwork.getInstanceBLNetwork(this);
		String sInit = BLNetworkParser.init();
		String sResult = mBlNetwork.requestDispatch(sInit);
		JSONObject jResult;
		try {
			jResult = new JSONObject(sResult);
			Log.d("_broadlink", "==========code:" + jResult.getInt("code") + ";msg:" + jResult.getString("msg") + "==========");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Each poller starts at most once: the list thread while its field is null, the UDP thread
	 * while mApplactionStart is false. After finish, both can be started again.
	 */
	public void startRefreshDevice() {
		if (mDeviceRefreshThread == null) {
			mDeviceRefreshThread = new DeviceRefreshThread();
			mDeviceRefreshThread.start();
		}
		if (!mApplactionStart) {
			mApplactionStart = true;
			mRefreshTclDeviceThread = new RefreshTclDeviceThread();
			mRefreshTclDeviceThread.start();
		}
	}

	public void initDataBaseDao() {
		if (mDatabaseHelper == null)
			mDatabaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
	}

	private class DeviceRefreshThread extends Thread {
		private Gson mGson = new Gson();
		/**
		 * The list request is built once and reused on every poll.
		 */
		private String mJsonList = BLNetworkParser.listUpdateDevice();
		public void run() {
			while (mDeviceRefreshThread == this) {
				try {
					// SystemClock.sleep ignores interrupts, so the loop really ends through the
					// check on mDeviceRefreshThread.
					SystemClock.sleep(3 * 1000);
					if (mDeviceRefreshThread != this) {
						break;
					}

					String sListDevice = mBlNetwork.requestDispatch(mJsonList);
					Log.d("_broadlink", sListDevice);
					JSONObject jListDevice = new JSONObject(sListDevice);
					jListDevice.getJSONArray("list");
					// The reply's list array is mapped with Gson to ScanDevice objects.
					List<ScanDevice> list = mGson.fromJson(jListDevice.getJSONArray("list").toString(), new TypeToken<ArrayList<ScanDevice>>() {
					}.getType());
					for (int i = 0; i < list.size(); i++) {
						ScanDevice device = list.get(i);
						// only air conditioner device types are handled
						if (device != null && (String.valueOf(14).equals(device.getType()) || String.valueOf(20014).equals(device.getType()))) {
							ManageDevice md = mDatabaseHelper.getManageDeviceDao().getDeviceByMac(device.getMac());
							if (md != null) {
								// A known device is re-registered and saved only when its name,
								// lock, key, terminal id, or (for an unlocked device) password
								// differs from the stored row.
								if (!md.getDeviceName().equals(device.getName()) || md.getDeviceLock() != device.getLock() || (device.getLock() == 0 && md.getDevicePassword() != device.getPassword()) || !md.getPublicKey().equals(device.getKey())
										|| md.getTerminalId() != device.getId()) {
									// Deleting before adding replaces the SDK's entry for this MAC
									// with the new details.
									mBlNetwork.requestDispatch(BLNetworkParser.deleteDevice(device.getMac()));
									mBlNetwork.requestDispatch(BLNetworkParser.addDevice(device));
									// A locked device keeps its stored password, and only the lock
									// flag changes.
									if (device.getLock() == 1) {
										md.setDeviceLock(1);
									} else {
										md.setDevicePassword(device.getPassword());
										md.setDeviceLock(0);
									}
									md.setDeviceName(device.getName());
									md.setPublicKey(device.getKey());
									md.setTerminalId(device.getId());
									mDatabaseHelper.getManageDeviceDao().createOrUpdate(md);
									// The first cached entry with the same MAC gets the same
									// changes, so memory matches the saved row.
									for (ManageDevice manageDevice : allDeviceList) {
										if (manageDevice.getDeviceMac().equals(device.getMac())) {
											if (device.getLock() == 1) {
												manageDevice.setDeviceLock(1);
											} else {
												manageDevice.setDevicePassword(device.getPassword());
												manageDevice.setDeviceLock(0);
											}
											manageDevice.setDeviceName(device.getName());
											manageDevice.setPublicKey(device.getKey());
											manageDevice.setTerminalId(device.getId());
											break;
										}
									}
								}
							} else {
								// An unknown device is added only when unlocked. A locked one is
								// skipped and is seen again on the next poll.
								if (device.getLock() == 0) {
									md = new ManageDevice();
									md.setDeviceMac(device.getMac());
									md.setDeviceName(device.getName());
									md.setDevicePassword(device.getPassword());
									// The type already passed the check above, so it parses as a
									// number, e.g. "20014" gives 20014, which fits in a short.
									md.setDeviceType((short) Integer.parseInt(device.getType()));
									md.setDeviceLock(device.getLock());
									md.setPublicKey(device.getKey());
									md.setTerminalId(device.getId());
									md.setSubDevice(device.getSubdevice());
									mDatabaseHelper.getManageDeviceDao().createOrUpdate(md);
									allDeviceList.add(md);
									mBlNetwork.requestDispatch(BLNetworkParser.addDevice(device));
								}
							}
						}
					}
				} catch (Exception e) {
					// A failure, such as a malformed reply or a database error, ends only the
					// current pass. The loop tries again after the next sleep.
					e.printStackTrace();
				}
			}
		}
	}

	private class RefreshTclDeviceThread extends Thread {
		public void run() {

			// The discovery broadcast and listener start once per thread, before the loop reads
			// the device map they fill.
			UdpComm.getInstance().doFindDeviceBroadcast();
			UdpComm.getInstance().doListenerDeviceBroadcast();

			while (mApplactionStart && mRefreshTclDeviceThread == this) {
				
				Map<String, UDPDevice> mapNew = UdpComm.getInstance().getDevices();
				Set<String> keySet = mapNew.keySet();
				for (String deviceNameKey : keySet) {
					UDPDevice newDevice = mapNew.get(deviceNameKey);
					// The key is lower-cased and cut at its first '@', e.g. "AB12@x" gives "ab12".
					TclOwnDevice oldDevice = mMapTclOwnDevice.get(deviceNameKey.toLowerCase().split("@")[0]);
					if (oldDevice == null) {

						oldDevice = TclOwnDevice.parseFromUDPDevice(newDevice);
						mMapTclOwnDevice.put(oldDevice.getDeviceId(), oldDevice);

						try {
							mDatabaseHelper.getTclOwnDeviceDao().createOrUpdate(oldDevice);
						} catch (SQLException e) {
							e.printStackTrace();
						}

						// A new device is saved as parsed, so the change check below applies to it
						// from the next pass on.
						continue;
					} else {
						
						// Only the name, hidden flag and lock are compared, so other changes to a
						// known device are not written.
						if (!oldDevice.getDeviceName().equals(newDevice.getDeviceName())
							|| oldDevice.isDevHidden() != newDevice.isDevHidden()
							|| oldDevice.isDeviceLock() != newDevice.isDeviceLock()) {
							
							oldDevice.setDeviceName(newDevice.getDeviceName());
							oldDevice.setDevHidden(newDevice.isDevHidden());
							oldDevice.setDeviceLock(newDevice.isDeviceLock());
							
							try {
								mDatabaseHelper.getTclOwnDeviceDao().createOrUpdate(oldDevice);
							} catch (SQLException e) {
								e.printStackTrace();
							}						
						}
					}
				}
				
				
				try {
					// Waits 5 s between passes. An interrupt is only printed, and the loop
					// condition decides whether to go on.
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static AoNiApplication mVipinst = AoNiApplication.getInstance();

	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs ;
            // Code 0 is success. 6002, per its message, is a timeout: MSG_SET_ALIAS is posted
            // again after 60 s, but only when connected. Every result is shown as a toast.
            switch (code) {
            case 0:
                logs = "Set tag and alias success";
                break;
            case 6002:
	            logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
	            if (ExampleUtil.isConnected(getApplicationContext())) {
	                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
	            }
	            break;
            default:
                logs = "Failed with errorCode = " + code;
            }
            ExampleUtil.showToast(logs,getApplicationContext());
        }
    };

    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                	
                	// Sets only the alias and passes null tags. The result goes to mAliasCallback,
                	// which may post this message again.
                	JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);

                    break;

                default:

            }
        }
    };

	/**
	 * The notification is shown before the download, updated as progress arrives and removed at
	 * the end. A verified APK goes to the package installer, and then the process exits.
	 */
	public class UpdateTask extends AsyncTask<String, Integer, File> {
		NotificationManager mNotificationManager;
		private Notification mNotification;
		private ApkAccessor mApkAccessor;

		public Notification getNotification() {
			return mNotification;
		}

		public UpdateTask() {
			mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		}

		@Override
		protected void onPreExecute() {
			// 更新通知内容
			mNotification = new Notification(R.drawable.icon, getString(R.string.update_title), System.currentTimeMillis());
			// FLAG_NO_CLEAR stops the user from swiping the progress notification away.
			mNotification.flags = Notification.FLAG_NO_CLEAR;
			mNotification.contentView = new RemoteViews(getPackageName(), R.layout.notification_layout);
			mNotification.contentView.setTextViewText(R.id.notify_text, getString(R.string.update_content, 0));
			mNotification.contentView.setProgressBar(R.id.notify_pb, 100, 0, false);
			Intent notificationIntent = new Intent(AirApplication.this, DeviceListActivity.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mNotification.contentIntent = PendingIntent.getActivity(AirApplication.this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			// Every notify and cancel uses id 1, so each progress update replaces this
			// notification.
			mNotificationManager.notify(1, mNotification);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// values[0] is a percentage from 0 to 100, used for both the text and the bar
			// position.
			mNotification.contentView.setTextViewText(R.id.notify_text, getString(R.string.update_content, values[0]));
			mNotification.contentView.setProgressBar(R.id.notify_pb, 100, values[0], false);
			mNotificationManager.notify(1, mNotification);
		}

		@Override
		protected void onPostExecute(File result) {
			mNotificationManager.cancel(1);
			// Cleared here so that a later updateApk call can start a new task.
			mUpdateTask = null;
			if (result != null) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(result), "application/vnd.android.package-archive");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The installer opens in a new task, then the session is torn down and the process
				// exits.
				startActivity(intent);
				AirApplication.this.finish();
				System.exit(0);
			}
		}

		@Override
		protected File doInBackground(String... params) {
			DownloadParameter dp = new DownloadParameter();
			// The download is written to update.apk.tmp and saved as update.apk. The file checked
			// below uses the same TEMP_PATH and name.
			dp.setTempFilePath(Settings.TEMP_PATH + File.separator + "update.apk.tmp");
			dp.setSaveFilePath(Settings.TEMP_PATH + File.separator + "update.apk");
			mApkAccessor = new ApkAccessor(AirApplication.this);
			mApkAccessor.setOnProgressListener(new DownloadAccessor.OnProgressListener() {
				@Override
				public void onProgress(long progress, long totalMax) {
					// Progress is scaled to a percentage, e.g. 512 of 2048 bytes gives 25.
					UpdateTask.this.publishProgress((int) (progress * 100 / totalMax));
				}
			}, 2000);
			Boolean b = mApkAccessor.execute(params[0], dp);
			// 100 is published before the result is checked, whether or not the download worked.
			publishProgress(new Integer[] { 100 });
			if (b == null || !b) {
				return null;
			}
			File apk = new File(Settings.TEMP_PATH, "update.apk");
			// An APK that fails the signature check gives null, so onPostExecute only removes the
			// notification.
			return isSignedLikeThisApp(apk) ? apk : null;
		}

		/**
		 * Stops the accessor if the download has begun and removes the notification. It does not
		 * cancel the AsyncTask itself.
		 */
		public void stop() {
			if (mApkAccessor != null)
				mApkAccessor.stop();
			mNotificationManager.cancel(1);
		}
	}

	/**
	 * The archive is accepted only when its package name matches this app, it has at least one
	 * signature, and its signature array equals the installed app's element by element. An
	 * unreadable archive yields null and returns false.
	 */
	private boolean isSignedLikeThisApp(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
			if (archive == null || !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return archive.signatures != null && archive.signatures.length > 0
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * A call made while a download is pending is ignored.
	 */
	public void updateApk(String url) {
		if (mUpdateTask == null) {
			mUpdateTask = new UpdateTask();
			mUpdateTask.execute(url);
		}
	}

	/**
	 * Stops the current download and drops the task so that updateApk can start a new one.
	 */
	public void stopUpdate() {
		if (mUpdateTask != null) {
			mUpdateTask.stop();
			mUpdateTask = null;
		}
	}
}
