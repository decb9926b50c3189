/*
 * Runs a background location service that, on every twelfth fix, checks each stored
 * air-conditioner device that has its at-home feature enabled. When the phone is within that
 * device's set distance of home, the service drives the unit to its stored mode, fan and
 * temperature. The listener loads devices from the database and isAtHome decides proximity.
 * excuteAtHome then fetches the unit's state on a pooled thread, runAtHome applies the targets,
 * and controlEair sends the encoded command. A successful command records the at-home or
 * leave-home state, switches the feature off and saves the device.
 */
package com.baidu.location.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.norvidor.parse.tclac.BLTclAcParse;
import com.norvidor.parse.tclac.TCLInfo;
import com.ralsadex.aircondition.AirApplication;
import com.ralsadex.aircondition.activity.CloseLocationActivity;
import com.ralsadex.aircondition.common.BaiduMapUtils;
import com.ralsadex.aircondition.common.CommonUnit;
import com.ralsadex.aircondition.common.TCLDataParse;
import com.ralsadex.aircondition.data.AirConstant;
import com.ralsadex.aircondition.db.dao.ManageDeviceDao;
import com.ralsadex.aircondition.db.data.ManageDevice;
import com.ralsadex.aircondition.net.AsyncTaskCallBack;
import com.ralsadex.aircondition.net.BLNetworkParser;
import com.ralsadex.aircondition.net.ControlCallBack;
import com.ralsadex.aircondition.net.data.ByteResult;
import com.ralsadex.aircondition.tools.AirControlHelper;
import com.ralsadex.aircondition.view.PopupWindowLocation;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HomeService extends Service {
	private static final String TAG = "HomeService";
	private LocationClient locClient;
	private static BLTclAcParse mBLTclAcParse;
	private ManageDeviceDao dao = null;
	protected static AirApplication mApplication;

	static Timer mTimerTemp;
	private static final int MsgModeFan = 0;
	private static final int MsgTemp = 1;

	/**
	 * Encoded set-point shared by all worker threads: 31 minus the whole degrees, with mhasHalf
	 * flagging a half degree.
	 */
	private static int mtemp = 0;
	private static int mhasHalf = 0;

	public static List<ManageDevice> allDeviceListCopy = new ArrayList<ManageDevice>();

	/**
	 * Set by startLocationService and cleared by stopLocationService, so stopping twice or before
	 * a start never touches locClient.
	 */
	private static boolean mStartService = false;

	/**
	 * Target temperature copied from the device in setModeFan and read back in runAtHome; -1 until
	 * a device sets it.
	 */
	private static float mWillTmep = -1;

	/**
	 * Carries each device's blocking network round trip, so the location callback returns at once.
	 */
	private ExecutorService cachedThreadPool;

	private final IBinder mBinder = new MyBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mApplication = (AirApplication) this.getApplication();
		mWillTmep = -1;
		cachedThreadPool = Executors.newCachedThreadPool();
		startLocationService();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks Android to recreate the service after it is killed, which keeps
		// location polling going.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		stopLocationService();
		super.onDestroy();
	}

	/**
	 * Returned from onBind so a bound component can call the service's public methods directly.
	 */
	public class MyBinder extends Binder {
		public HomeService getService() {
			return HomeService.this;
		}
	}

	public void startLocationService() {
		locClient = new LocationClient(this);
		locClient.registerLocationListener(locListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setAddrType("all");
		// Requests a fix every 1000 ms; the listener acts only on every twelfth fix it receives.
		option.setScanSpan(1000);
		locClient.setLocOption(option);
		locClient.start();
		mStartService = true;
	}

	public void stopLocationService() {
		if (mStartService) {
			locClient.stop();
			mStartService = false;
		}
	}

	BDLocationListener locListener = new BDLocationListener() {
		int counter = 0;

		@Override
		public void onReceivePoi(BDLocation location) {
		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				// The post-increment lets counter 0 through, then 12, 24 and so on; the other
				// eleven fixes of each twelve are dropped.
				if (((counter++) % 12) != 0)
					return;

				// While either location screen is open, no device is driven.
				if (PopupWindowLocation.IsOpen == true
						|| CloseLocationActivity.IsOpen == true)
					return;// 位置服务界面开启

				double latitude = location.getLatitude();
				double longitude = location.getLongitude();


				Log.w(TAG, "onReceiveLocation....latitude= " + latitude
						+ " longitude=" + longitude);

				try {
					int k = 0;
					ManageDeviceDao dao = AirApplication.mDatabaseHelper
							.getManageDeviceDao();
					List<ManageDevice> list_device = dao.getAllDevice();

					if (list_device != null) {
						for (ManageDevice manageDevice : list_device) {
							Log.d(TAG, "k:" + k++);

							if (manageDevice == null)
								continue;

							boolean isRunLeaveHome = manageDevice.isLeavehome();
							boolean isOpenService = manageDevice.isOpenAthome();

							Log.d(TAG, "enabled ?" + isOpenService);

							// controlEair turns this flag off after a successful command, so the
							// device is no longer checked until it is enabled again.
							if (!isOpenService)
								continue;

							int isAthome = isAtHome(latitude, longitude,
									manageDevice);
							boolean isRunAtHome = manageDevice.isRunAtHome();

							Log.w(TAG, "isAthome= " + isAthome
									+ " isRunAtHome= " + isRunAtHome);

							// Only the at-home result acts; results of -1 and 0 are just logged.
							if (isAthome == 1) {
								Log.w(TAG, "在家   ");
								excuteAtHome(manageDevice);
							} else {
								Log.d(TAG, "离家  isRunLeaveHome= "
										+ isRunLeaveHome);
							}
						}
					}
				} catch (SQLException e) {
					e.printStackTrace();
				} catch (Exception ee) {
					ee.printStackTrace();
				}
			}
		}
	};

	// 正真 返回 是否在家
	// 0=不接近家 -1=远离家   1=接近家
	int isAtHome(double latitude, double longitude, ManageDevice manageDevice) {
		// 0 means the check did not run, 1 means within range and -1 means outside range.
		int isAthome = 0;

		double home_latitude = manageDevice.getLatitude();
		double home_longitude = manageDevice.getLongitude();
		double home_distance = manageDevice.getWillHomeDistance();

		// A zero home coordinate or a distance of -1 counts as no home set, so the method returns
		// 0.
		if (manageDevice.isOpenAthome() == false || home_latitude == 0
				|| home_longitude == 0 || home_distance == -1) {
			Log.w(TAG, "伴我回家...不满足条件");
			return isAthome;
		}

		// 获得距离
		double dt = BaiduMapUtils.GetShortDistance(longitude,
				latitude, home_longitude,
				home_latitude);

		Log.w(TAG, "伴我回家...11111....当前距离= " + dt + " 设定的距离= "
				+ (home_distance * 1000.0));

		// The stored distance is scaled by 1000 before the comparison: a setting of 0.5 gives a
		// threshold of 500, so dt 420 returns 1 and dt 650 returns -1.
		if (Math.abs(dt) <= home_distance * 1000.0) {
			int modeindex = manageDevice.getWillMode();
			int fanindex = manageDevice.getWillFan();
			float temp = manageDevice.getWillTemp();

			boolean isRunAtHome = manageDevice.isRunAtHome();

			isAthome = 1;

			Log.w(TAG, "伴我回家...22222....当前距离= " + dt + " 设定的距离= "
					+ (home_distance * 1000.0) + " mode= " + modeindex
					+ " fan= " + fanindex + " temp= " + temp + " isRunAtHome= "
					+ isRunAtHome);

		} else {
			if (Math.abs(dt) > home_distance * 1000.0)
				isAthome = -1;
		}
		return isAthome;
	}

	// 在家
	public void excuteAtHome(final ManageDevice manageDevice) {

		cachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {

				String returnMsg = "";

				Log.d(TAG, "excuteAtHome");

				// 下载设备的当前状态
				if (mBLTclAcParse == null) {
					mBLTclAcParse = BLTclAcParse.getInstance();
				}

				// Sends a state query built from the parser's info-request bytes and waits for the
				// reply; nothing further happens unless the reply decodes with code 0.
				String dataParams = BLNetworkParser.setData(manageDevice,
						mBLTclAcParse.getAcInfoBytes());
				returnMsg = AirApplication.mBlNetwork.requestDispatch(dataParams);
				ByteResult resultByte = BLNetworkParser.getByteResult(returnMsg);

				if (resultByte != null && resultByte.getCode() == 0) {
					TCLInfo tclInfoCopy = new TCLInfo();
					tclInfoCopy.cameraType = -1;

					TCLInfo tclInfo = mBLTclAcParse.parseAcinfo(resultByte
							.getData());
					TCLDataParse.copyTCLInfoFromAcInfo(tclInfoCopy, tclInfo);
					manageDevice.setTclInfo(tclInfoCopy);// 更新msg
					int prePower = tclInfoCopy.power;
					// A unit that is off is marked on in the copy, so the later command powers it
					// up.
					if (tclInfoCopy.power == 0)
						tclInfoCopy.power = 1;

					manageDevice.setTclInfo(tclInfoCopy);// 更新msg
					Log.e(TAG, "RefreshAirThread.....执行在家....");

					runAtHome(manageDevice);
				}
			}
		});
	}

	// 离家
	public void excuteLeaveHome(final ManageDevice manageDevice) {

		// Does the same state fetch as excuteAtHome, but then sends a power-off command flagged as
		// leave-home.
		cachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {

				String returnMsg = "";

				// 下载设备的当前状态
				if (mBLTclAcParse == null) {
					mBLTclAcParse = BLTclAcParse.getInstance();
				}

				String dataParams = BLNetworkParser.setData(manageDevice,
						mBLTclAcParse.getAcInfoBytes());
				returnMsg = AirApplication.mBlNetwork.requestDispatch(dataParams);
				ByteResult resultByte = BLNetworkParser.getByteResult(returnMsg);

				if (resultByte != null && resultByte.getCode() == 0) {
					TCLInfo tclInfoCopy = new TCLInfo();
					tclInfoCopy.cameraType = -1;

					TCLInfo tclInfo = mBLTclAcParse.parseAcinfo(resultByte
							.getData());
					TCLDataParse.copyTCLInfoFromAcInfo(tclInfoCopy, tclInfo);
					manageDevice.setTclInfo(tclInfoCopy);// 更新msg
					int prePower = tclInfoCopy.power;
					if (tclInfoCopy.power == 0)
						tclInfoCopy.power = 1;

					manageDevice.setTclInfo(tclInfoCopy);// 更新msg

					ManageDeviceDao deviceDao;
					try {
						deviceDao = AirApplication.mDatabaseHelper
								.getManageDeviceDao();
					} catch (SQLException e) {
						e.printStackTrace();
					}

					tclInfoCopy.power = 0;// 执行离家，关机
					controlEair(tclInfoCopy, manageDevice, null, true);

					Log.e(TAG, "RefreshAirThread.....执行离家....");
				}
			}
		});
	}

	// 在家运行控制
	public void runAtHome(ManageDevice manageDevice) {
		if (manageDevice == null)
			return;

		TCLInfo preTclInfo = manageDevice.getTclInfo();
		TCLInfo tclInfo = manageDevice.getTclInfo();

		// setModeFan writes mWillTmep and startTempTimer rewrites mtemp and mhasHalf, all static,
		// so pool threads for different devices must not interleave here.
		synchronized (HomeService.class) {
			setModeFan(tclInfo, manageDevice);

			startTempTimer(String.valueOf(mWillTmep), preTclInfo, manageDevice);
		}
	}

	void setModeFan(TCLInfo tclInfo, ManageDevice manageDevice) {
		manageDevice.getTclInfo();

		final int modeindex = manageDevice.getWillMode();
		final int fanindex = manageDevice.getWillFan();// 风档 0 低档 1 中档 2 高档

		mWillTmep = -1;
		mWillTmep = manageDevice.getWillTemp();

		Log.w(TAG, "runControl....执行任务..... modeindex= " + modeindex
				+ " fanindex= " + fanindex + " mtemp= " + mWillTmep);

		// Maps the mode index to the unit's mode code (0 cool→3, 1 heat→1, 2 fan→7, 3 auto→8, 4
		// dehumidify→2) and calls the helper only when the unit is not already in that mode; any
		// other index leaves the mode unchanged.
		if(modeindex == 3 && tclInfo.mode != 8){//自动模式
			AirControlHelper.modeAuto(tclInfo);
		} else if (modeindex == 4 && tclInfo.mode != 2) {//除湿模式
			AirControlHelper.modeDehumi(tclInfo);
		} else if (modeindex == 2 && tclInfo.mode != 7) {//风扇模式
			AirControlHelper.modeFan(tclInfo);
		} else if (modeindex == 1 && tclInfo.mode != 1) {//制热模式
			AirControlHelper.modeHeat(tclInfo);
		} else if (modeindex == 0 && tclInfo.mode != 3) {//制冷模式
			AirControlHelper.modeCool(tclInfo);
		}
		
		// 除湿模式下不设风档
		if (tclInfo.mode != 2) {
			// The fan speed changes only outside sleep mode; an index other than 0, 1 or 2 leaves
			// it as it is.
			if (tclInfo.sleepMode == 0) {
				if (fanindex == 0) {
					AirControlHelper.fanLow(tclInfo);
				} else if (fanindex == 1) {
					AirControlHelper.fanMid(tclInfo);
				} else if (fanindex == 2) {
					AirControlHelper.fanHigh(tclInfo);
				}
			}
		}
		
		tclInfo.power = 1;// 开机
	}

	public static void getTempInfo(String temp) {
		float tp = Float.parseFloat(temp);
		int temp1 = (int) tp;
		float temp2 = tp - temp1;// 获取半度
		// For "24.0", temp1 is 24, so mtemp becomes 7, then 8 with mhasHalf 1 because the fraction
		// is not 0.5; for "24.5", mtemp stays 7 with mhasHalf 0.
		mtemp = 31 - temp1;
		mhasHalf = 1;
		if (temp2 == 0.5f) {
			mhasHalf = 0;
		} else
			mtemp++;

		Log.w(TAG, "tempString = " + temp + " mtemp= " + mtemp
				+ " mhasHalf= " + mhasHalf);
	}

	public void startTempTimer(String tempString, TCLInfo preTclInfo,
			ManageDevice manageDevice) {
		getTempInfo(tempString);

		Log.w(TAG, "温度加....... mhasHalf= " + mhasHalf + " mtemp= "
				+ mtemp);

		// Flips the half flag and undoes getTempInfo's bump for whole degrees, so "24.0" ends as
		// mtemp 7, mhasHalf 0 and "24.5" as mtemp 7, mhasHalf 1.
		if (mhasHalf == 1) {
			mhasHalf = 0;
			mtemp--;
		} else {
			mhasHalf = 1;
		}

		// 零处理
		if (mtemp <= 0) {
			// For 32.0, mtemp goes to 0 and then -1, and is clamped here to 0 with no half degree.
			mtemp = 0;
			mhasHalf = 0;
		}

		controlTemp(preTclInfo, manageDevice);
	}

	private void controlTemp(TCLInfo preInfo, final ManageDevice manageDevice) {
		// 传进来的参数为上次的控制参数
		final TCLInfo info = TCLDataParse.cloneTCLInfo(preInfo);

		// Only cool (3) and heat (1) take the encoded temperature, and only when tempUit is 0; in
		// these modes powerful mode and both swing settings are also switched off.
		if (preInfo.mode == 3 || preInfo.mode == 1) { // 制冷和制热
			Log.w(TAG, "TempTimer......run........ ");

			if (info.tempUit == 0) {
				info.temp = mtemp;
				info.celsiusHalf = mhasHalf;
			}

			if (info.powerful == 1) { // 1 强劲开 0 强劲关
				info.powerful = 0;
				info.updownPan = 0;// 0 上下扫风关 1 上下扫风开
				info.leftRightPan = 0;// 0 左右扫风关 1 左右扫风开
			}

		}

		controlEair(info, manageDevice, null, false);
	}

	public void controlEair(final TCLInfo tclInfo, final ManageDevice manageDevice,
			final ControlCallBack controlCallBack, final boolean isLeaveHome) {

		tclInfo.buzzing = 1;
		// The buzzer follows the app's sound setting, which overrides the 1 set just above.
		if (AirApplication.mIsAirSoundOn) {
			tclInfo.buzzing = 1;
		} else {
			tclInfo.buzzing = 0;
		}

		tclInfo.digitalShow = 1;

		if (mBLTclAcParse == null) {
			mBLTclAcParse = BLTclAcParse.getInstance();
		}

		byte[] sendBytes = mBLTclAcParse.setAcInfo(tclInfo);
		Log.i(TAG, "SEND:" + CommonUnit.toHexString(sendBytes));

		// setAcInfo encodes the whole state, and setData wraps those bytes for this device before
		// the asynchronous send.
		String dataParams = BLNetworkParser.setData(manageDevice, sendBytes);
		AirApplication.mNetUnit.sendData(dataParams,
				new AsyncTaskCallBack() {
					@Override
					public void onPreExecute() {
					}

					@Override
					public void onPostExecute(String result) {
						ByteResult resultByte = BLNetworkParser
								.getByteResult(result);
						Log.i(TAG, "onpost");
						// On code 0, the state the unit reports replaces the device's TCLInfo
						// before the flags are updated.
						if (resultByte != null && resultByte.getCode() == 0) {
							TCLInfo tclInfoCopy = new TCLInfo();

							TCLInfo tclInfo = mBLTclAcParse.parseAcinfo(resultByte
									.getData());

							TCLDataParse.copyTCLInfoFromAcInfo(tclInfoCopy, tclInfo);

							manageDevice.setTclInfo(tclInfoCopy);

							PopupWindowLocation.IsFinishService = true;
							Log.i(TAG, "controlEair......SUCCESS......."
									+ isLeaveHome);

							if (controlCallBack != null) {
								controlCallBack.succCallback();
							}

							// Records which scenario ran, and keeps leavehome and runAtHome
							// opposite to each other.
							if (isLeaveHome) {
								manageDevice.setLeavehome(true);
								manageDevice.setRunAtHome(false);
							} else {
								manageDevice.setRunAtHome(true);
								manageDevice.setLeavehome(false);
							}
							
							// Turns the at-home feature off both globally and on this device, so
							// the location listener skips the device from now on.
							AirConstant.LocationServiceInfo.IsOpen = false;
							manageDevice.setOpenAthome(AirConstant.LocationServiceInfo.IsOpen);
							
							// 刷新数据库
							try {
								// Saves the new state and flags; an SQLException is only printed,
								// and the changes stay in memory.
								dao = AirApplication.mDatabaseHelper
										.getManageDeviceDao();
								if (dao != null) {
									dao.createOrUpdate(manageDevice);
								}
							} catch (SQLException e) {
								e.printStackTrace();
							}
						} else {
							// A failure code and an unreadable reply are reported the same way;
							// without a callback, nothing happens.
							if (resultByte != null) {
								if (controlCallBack != null) {
									controlCallBack.failedCallback();
								}
							} else {
								if (controlCallBack != null) {
									controlCallBack.failedCallback();
								}
							}
						}
					}
				});
	}
}
