/*
 * Sends the phone's Wi-Fi name and password to a new device so it can join the network. Three
 * pairing paths run at once: a BLNetworkParser easy-config request, RouterSet's one-key config and
 * the ElianNative smart connection. A tap on the config button hides the button, saves the
 * credentials, shows the progress dialog and starts all three on separate threads. Each result
 * handler cancels the dialog, whose dismiss listener shows the button again. On resume, the SSID
 * field is filled from the current connection and the saved password restored when it matches.
 */
package com.ralsadex.aircondition.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.mediatek.elian.ElianNative;
import com.ralsadex.aircondition.AirApplication;
import com.ralsadex.aircondition.R;
import com.ralsadex.aircondition.common.CommonUnit;
import com.ralsadex.aircondition.common.WiFiInfoUnit;
import com.ralsadex.aircondition.net.AsyncTaskCallBack;
import com.ralsadex.aircondition.net.BLNetworkParser;
import com.ralsadex.aircondition.view.MyProgressDialog;
import com.ralsadex.aircondition.view.OnSingleClickListener;
import com.ralsadex.cloudhome.wifi.RouterSet;

public class AddDeviceActivity extends TitleActivity {

	private EditText mSsidValue;
	private EditText mPassWord;
	private Button mBtnShowPwd;

	private Button mSubmitButton;

	private String mSSID;
	private ElianNative elian;

	private WiFiInfoUnit mWiFiInfoUnit;

	private RouterSet mRouterSet;

	private boolean mInConfig;  //是否处于配置状态

	private boolean mShowPwd;

	MyProgressDialog myProgressDialog;

	static {
		// The native library must be loaded before any ElianNative method runs; this static block
		// loads it once, when the class is loaded.
		System.loadLibrary("elianjni");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_device_layout);
		findView();
		init();
		setListener();
	}

	/**
	 * @description 查找控件
	 */
	private void findView() {
		mSsidValue = (EditText) findViewById(R.id.et_wifi_name);
		mPassWord = (EditText) findViewById(R.id.et_wifi_pwd);
		mBtnShowPwd = (Button) findViewById(R.id.btn_show_pwd);
		mSubmitButton = (Button) findViewById(R.id.btn_config);
	}

	/**
	 * @description 类变量和控件初始化
	 */
	private void init() {
		mInConfig = false;
		// Starts true, so the first tap on the show button switches to the second input type and
		// the plain background.
		mShowPwd = true;

		setBackVisible();
		setTitle(R.string.add_device);

		mRouterSet = new RouterSet();
		mWiFiInfoUnit = new WiFiInfoUnit(this);

		myProgressDialog = MyProgressDialog.createDialog(this);
		myProgressDialog.setMessage(R.string.configing);
	}

	/**
	 * @description 监听器设置
	 */
	private void setListener() {
		// Dialog.cancel() also fires this listener, so the result handlers below, which all call
		// cancel(), send the cancel-config request and stop the other two pairing paths too.
		myProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				AirApplication.mNetUnit.sendData(BLNetworkParser.cancelConfig(), new AsyncTaskCallBack() {
					@Override
					public void onPreExecute() {
					}

					@Override
					public void onPostExecute(String returnMSG) {
						Log.i("_broadlink", returnMSG);
					}
				});
				mRouterSet.cancelOnkeyConfig();
				// elian is only created when configNetwork runs on its own thread, so it can still
				// be null here.
				if (elian != null) {
					elian.StopSmartConnection();
				}
			}
		});
		myProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				Log.i("_broadlink", "onDismiss");
				mSubmitButton.setVisibility(View.VISIBLE);
			}
		});

		mBtnShowPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mShowPwd = !mShowPwd;
				if (mShowPwd) {
					mBtnShowPwd.setBackgroundResource(R.drawable.shape_solid_white);
					// Each tap swaps between these two literal input types; this one goes with the
					// white background while mShowPwd is true.
					mPassWord.setInputType(0x00000091);
				} else {
					mBtnShowPwd.setBackgroundResource(R.drawable.shape_solid_none);
					mPassWord.setInputType(0x00000081);
				}
			}
		});

		mSubmitButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				mInConfig = true;
				mSubmitButton.setVisibility(View.GONE);
				mSSID = mSsidValue.getText().toString();
				// Credentials are saved before pairing starts, so initView can restore this
				// password the next time the same SSID is shown.
				mWiFiInfoUnit.config(mSsidValue.getText().toString(), mPassWord.getText().toString());
				newDeviceConfigWiFi();
				// Third pairing path, so the native smart connection runs alongside the two
				// started by newDeviceConfigWiFi.
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						configNetwork(mSsidValue.getText().toString(), mPassWord.getText().toString());
					}
				});
				thread.start();

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		initView();
	}

	/**
	 * @description 控件初始化
	 */
	private void initView() {
		checkWifi();
		// checkWifi must run first, because the comparison uses the SSID it just placed in the
		// field.
		if (mSsidValue.getText().toString().equals(mWiFiInfoUnit.getUserName())) {
			mPassWord.setText(mWiFiInfoUnit.getPassword());
		} else {
			mPassWord.setText("");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the native broadcast when the screen is destroyed, if configNetwork ever created
		// it.
		if (elian != null) {
			elian.StopSmartConnection();
		}
	}

	/**
	 * @description 新设备配置WiFi
	 */
	private void newDeviceConfigWiFi() {
		myProgressDialog.show();

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The call returns its reply directly, so it runs on a worker thread and the
				// outcome is posted back with runOnUiThread.
				final String returnMSG = AirApplication.mBlNetwork.requestDispatch(BLNetworkParser.easyConfig(
						mSsidValue.getText().toString(), mPassWord.getText().toString(), getGateway()));
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						int code = BLNetworkParser.getResultCode(returnMSG);

						// Skips UI work once the activity is finishing, for example after another
						// pairing path has already closed it.
						if (!isFinishing()) {
							// Code 0 shows success and leaves the screen, 1 shows config_finish,
							// -1 closes quietly, and any other code shows a network error. Every
							// branch cancels the dialog.
							if (code == 0) {
								myProgressDialog.cancel();
								CommonUnit.toastShow(AddDeviceActivity.this, R.string.config_success);
								AddDeviceActivity.this.back();
							} else if (code == 1) {
								myProgressDialog.cancel();
								CommonUnit.toastShow(AddDeviceActivity.this, R.string.config_finish);
							} else if (code == -1) {
								myProgressDialog.cancel();
							} else {
								myProgressDialog.cancel();
								CommonUnit.toastShow(AddDeviceActivity.this, R.string.err_network);
							}
						}
					}
				});
			}
		});
		thread.start();

		Thread thread2 = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String pwd = mPassWord.getText().toString();
					// Only a return of 1 counts as success. An exception is only logged and leaves
					// the dialog to the other paths or to the user.
					if (mRouterSet.doOnkeyConfig(AddDeviceActivity.this, mSSID, pwd) == 1) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								myProgressDialog.cancel();
								Toast.makeText(AddDeviceActivity.this, R.string.config_success, Toast.LENGTH_SHORT).show();
								finish();
							}
						});
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								myProgressDialog.cancel();
								Toast.makeText(AddDeviceActivity.this, R.string.config_finish, Toast.LENGTH_SHORT).show();
							}
						});
					}
				} catch (Exception e) {
					Log.e("111", String.valueOf(e.getMessage()));
					e.printStackTrace();
				}
			}
		});
		thread2.start();
	}

	private String getGateway() {
		WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcpInfo = wm.getDhcpInfo();
		long gateway = dhcpInfo.gateway;

		StringBuffer sb = new StringBuffer();

		sb.append(String.valueOf((int) (gateway & 0xff)));
		sb.append('.');
		sb.append(String.valueOf((int) ((gateway >> 8) & 0xff)));
		sb.append('.');
		sb.append(String.valueOf((int) ((gateway >> 16) & 0xff)));
		sb.append('.');
		sb.append(String.valueOf((int) ((gateway >> 24) & 0xff)));

		return sb.toString();
	}

	public void checkWifi() {
		String CurSsidStr;
		String CurInfoStr;
		WifiInfo info = null;

		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// Cleared first, so a failed lookup leaves it empty and the SSID field is not touched.
		mSSID = "";
		try {

			info = wifi.getConnectionInfo();
			CurInfoStr = new StringBuilder(info.toString()).toString();
			CurSsidStr = new StringBuilder(info.getSSID().toString()).toString();

			// A name reported in double quotes, such as "Home" with quotes, loses every quote
			// character; a name without a leading quote is kept as it is.
			if (!CurSsidStr.startsWith("\"")) {
				mSSID = CurSsidStr;
			} else {
				String unquoted = CurSsidStr.replaceAll("\"", "");
				mSSID = new StringBuilder(unquoted).toString();
			}

		} catch (Exception e) {
		}
		// The field is overwritten only when Wi-Fi is connected and an SSID was read, so text the
		// user typed survives otherwise.
		if (CommonUnit.isWifiConnect(this) && !TextUtils.isEmpty(mSSID)) {
			mSsidValue.setText(mSSID);
		}
	}

	public void configNetwork(String ssidEdittext, String passwordEdittext) {
		// A new instance is stored in elian each time, so the cancel listener and onDestroy can
		// stop the latest connection.
		elian = new ElianNative();
		String custom = "ANC-Mode:2-Enctype:6";
		elian.InitSmartConnection(null, 1, 1);
		elian.StartSmartConnection(ssidEdittext, passwordEdittext, custom);

		System.out.println("startSearch**boradcast*********");
	}

	/**
	 * Returns true as soon as any network reported by getAllNetworkInfo is CONNECTED. It returns
	 * false when there is no connectivity service, no network info, or no connected network.
	 */
	public boolean isNetworkAvailable(Activity activity) {
		Context context = activity.getApplicationContext();
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return false;
		} else {
			// 获取网络连接管理的对象
			NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					System.out.println(i + "===状态===" + info[i].getState());
					System.out.println(i + "===类型===" + info[i].getTypeName());
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

}
