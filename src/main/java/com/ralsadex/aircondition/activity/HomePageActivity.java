/*
 * Drives the home screen of one device, mDevice, from its control button and its two pager pages.
 * Commands pass through controlEair, which blocks a second command with mInControl and applies the
 * device's reply to mDevice. Each refresh thread polls on its own thread and hands results to the
 * UI thread with runOnUiThread. On the UI thread, a state reply is dropped while mInControl is
 * set, so an in-flight command's reply is not overwritten by an older read. onPause ends the state
 * thread; onDestroy ends the other two.
 */
package com.ralsadex.aircondition.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvidor.parse.tclac.AirQualityInfo;
import com.norvidor.parse.tclac.BLTclAcParse;
import com.norvidor.parse.tclac.TCLInfo;
import com.ralsadex.aircondition.AirApplication;
import com.ralsadex.aircondition.R;
import com.ralsadex.aircondition.adapter.ControlPageFragmentPagerAdapter;
import com.ralsadex.aircondition.common.CommonUnit;
import com.ralsadex.aircondition.common.TCLDataParse;
import com.ralsadex.aircondition.data.ElectricInfo;
import com.ralsadex.aircondition.db.data.ManageDevice;
import com.ralsadex.aircondition.fragment.ControlFragment;
import com.ralsadex.aircondition.fragment.MenuFragment;
import com.ralsadex.aircondition.net.AsyncTaskCallBack;
import com.ralsadex.aircondition.net.BLNetworkParser;
import com.ralsadex.aircondition.net.ControlCallBack;
import com.ralsadex.aircondition.net.ErrCodeParseUnit;
import com.ralsadex.aircondition.net.data.ByteResult;
import com.ralsadex.aircondition.tools.AirControlHelper;
import com.ralsadex.aircondition.view.MyProgressDialog;
import com.ralsadex.aircondition.view.OnSingleClickListener;
import com.ralsadex.aircondition.view.PopupWindowElectricCheck;
import com.ralsadex.aircondition.view.PopupWindowElectricDayUse;
import com.ralsadex.aircondition.view.PopupWindowElectricMonthUse;
import com.ralsadex.aircondition.view.PopupWindowElectricYearUse;

import java.util.ArrayList;
import java.util.List;

/**
 * Home page of a Broadlink air conditioner: the control page (index 0) and the menu (index 1).
 * While resumed it reads the device state every 3 s; while the air quality or electricity popup
 * is open it reads those readings the same way. Commands go out one at a time.
 */
public class HomePageActivity extends BaseActivity {

	/**
	 * Selectors for RefreshThread: which query to send and how to parse and show the reply.
	 */
	private static final int KIND_AIR = 0, KIND_AIR_QUALITY = 1, KIND_ELECTRIC = 2;

	public ManageDevice mDevice;

	public PopupWindowElectricCheck mPopupWindowElectricCheck;
	public PopupWindowElectricYearUse mPopupWindowElectricYearUse;
	public PopupWindowElectricMonthUse mPopupWindowElectricMonthUse;
	public PopupWindowElectricDayUse mPopupWindowElectricDayUse;

	private List<Fragment> mListFragment;
	private ViewPager mPager;
	private ImageView mIVPower, mIVAirList;
	private TextView mTVTitle;
	private BLTclAcParse mBLTclAcParse;
	/**
	 * Set when a command is sent and cleared in its onPostExecute. It is read on the UI thread by
	 * controlEair and by the state thread's posted runnable.
	 */
	private boolean mInControl = false;
	/**
	 * Each field is null while its thread is not running, so each start/end pair keeps at most one
	 * thread per kind.
	 */
	private RefreshThread mRefreshAirThread, mRefreshAirQualityThread, mRefreshElectricThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homepage_layout);
		// Views must be found before setListener and init use them, and init must set mDevice
		// before initView reads its state.
		findView();
		setListener();
		init();
		initView(mDevice.getTclInfo());
	}

	private void findView() {
		mIVPower = (ImageView) findViewById(R.id.iv_power);
		mIVAirList = (ImageView) findViewById(R.id.iv_air_list);
		mTVTitle = (TextView) findViewById(R.id.tv_title);
		mPager = (ViewPager) findViewById(R.id.vp_control);
	}

	private void setListener() {
		mIVPower.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// The power-off change is made on the object cloneTCLInfo returns. mDevice's state
				// changes only when the device's reply arrives in controlEair.
				TCLInfo info = TCLDataParse.cloneTCLInfo(mDevice.getTclInfo());
				AirControlHelper.powerOff(info);
				controlEair(info, new ControlCallBack() {

					@Override
					public void succCallback() {
						mPager.setCurrentItem(0);
					}

					@Override
					public void failedCallback() {
					}
				});
			}
		});
		mIVAirList.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				back();
			}
		});
	}

	private void init() {
		mBLTclAcParse = BLTclAcParse.getInstance();
		// All commands, refresh queries and stored readings below go to this device.
		mDevice = (ManageDevice) AirApplication.mControlDevice;

		mListFragment = new ArrayList<Fragment>();
		mListFragment.add(new ControlFragment());
		mListFragment.add(new MenuFragment());
		// getControlFragment depends on the control page being at index 0 of this list.
		mPager.setAdapter(new ControlPageFragmentPagerAdapter(getSupportFragmentManager(), mListFragment));

		// The device reports this name when none is set; a localized default is shown instead.
		if ("_tcl/default/name_".equals(mDevice.getDeviceName())) {
			mTVTitle.setText(R.string.device_default_name);
		} else {
			mTVTitle.setText(mDevice.getDeviceName());
		}
	}

	private ControlFragment getControlFragment() {
		return (ControlFragment) mListFragment.get(0);
	}

	/**
	 * The power button shows only while the air conditioner runs. The control page is redrawn
	 * when it is visible; otherwise it redraws itself on resume.
	 */
	public void initView(TCLInfo info) {
		// A power of 0 is treated as off. Any other value counts as on and shows the button.
		if (info.power == 0) {
			mIVPower.setImageResource(R.drawable.power_off);
			mIVPower.setVisibility(View.GONE);
		} else {
			mIVPower.setImageResource(R.drawable.power_on);
			mIVPower.setVisibility(View.VISIBLE);
		}
		if (getControlFragment().isVisible()) {
			getControlFragment().initView(info);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A Java Thread cannot be started twice, so onPause drops the thread and each resume
		// creates a new one.
		if (mRefreshAirThread == null) {
			mRefreshAirThread = new RefreshThread(KIND_AIR);
			mRefreshAirThread.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mRefreshAirThread != null) {
			mRefreshAirThread.end();
			mRefreshAirThread = null;
		}
	}

	@Override
	protected void onDestroy() {
		// The state thread was already ended in onPause; the air quality and electricity threads
		// may still run if a popup was open.
		endRefreshAirQualityThread();
		endRefreshElectricThread();
		super.onDestroy();
	}

	/**
	 * Calling it again while a thread runs does nothing.
	 */
	public void startRefreshAirQualityThread() {
		if (mRefreshAirQualityThread == null) {
			mRefreshAirQualityThread = new RefreshThread(KIND_AIR_QUALITY);
			mRefreshAirQualityThread.start();
		}
	}

	/**
	 * After this, the field is null, so the next start creates a fresh thread.
	 */
	public void endRefreshAirQualityThread() {
		if (mRefreshAirQualityThread != null) {
			mRefreshAirQualityThread.end();
			mRefreshAirQualityThread = null;
		}
	}

	public void startRefreshElectricThread() {
		if (mRefreshElectricThread == null) {
			mRefreshElectricThread = new RefreshThread(KIND_ELECTRIC);
			mRefreshElectricThread.start();
		}
	}

	public void endRefreshElectricThread() {
		if (mRefreshElectricThread != null) {
			mRefreshElectricThread.end();
			mRefreshElectricThread = null;
		}
	}

	/**
	 * Without a callback the outcome is only shown through the toast and the redraw.
	 */
	public void controlEair(TCLInfo tclInfo) {
		controlEair(tclInfo, null);
	}

	/**
	 * Sends the new state with the beep as the user set it and the display on. The device's reply
	 * becomes the shown state. The callback hears the outcome on every path; a command that comes
	 * while another is in flight is refused.
	 */
	public void controlEair(TCLInfo tclInfo, final ControlCallBack callback) {
		if (mInControl) {
			if (callback != null) {
				callback.failedCallback();
			}
			return;
		}
		mInControl = true;
		// These two fields are written into the caller's tclInfo object itself before it is
		// encoded.
		tclInfo.buzzing = AirApplication.mIsAirSoundOn ? 1 : 0;
		tclInfo.digitalShow = 1;
		// The payload is built from tclInfo by setAcInfo and addressed to mDevice by setData.
		String sendData = BLNetworkParser.setData(mDevice, mBLTclAcParse.setAcInfo(tclInfo));
		AirApplication.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {
			// Created in onPreExecute and dismissed in onPostExecute of this same callback
			// instance.
			MyProgressDialog mMyProgressDialog;

			@Override
			public void onPreExecute() {
				mMyProgressDialog = MyProgressDialog.createDialog(HomePageActivity.this);
				mMyProgressDialog.setMessage(R.string.waiting);
				mMyProgressDialog.show();
			}

			@Override
			public void onPostExecute(String returnMSG) {
				// Cleared before anything else, so any reply, success or failure, lets the next
				// command through.
				mInControl = false;
				mMyProgressDialog.dismiss();
				// A null result is reported as a network error. A nonzero code is reported with
				// ErrCodeParseUnit's text, and only code 0 updates the state.
				ByteResult br = BLNetworkParser.getByteResult(returnMSG);
				if (br != null && br.getCode() == 0) {
					mDevice.setTclInfo(parseState(br.getData()));
				} else {
					CommonUnit.toastShow(HomePageActivity.this, br != null
							? ErrCodeParseUnit.parser(HomePageActivity.this, br.getCode())
							: getString(R.string.err_network));
				}
				// Redraws from mDevice on both paths, so after a failure the screen shows
				// mDevice's unchanged state.
				initView(mDevice.getTclInfo());
				if (callback != null) {
					if (br != null && br.getCode() == 0) {
						callback.succCallback();
					} else {
						callback.failedCallback();
					}
				}
			}
		});
	}

	/**
	 * Used for both command replies and state polls: parseAcinfo decodes the raw bytes, and the
	 * fields are copied into a new TCLInfo.
	 */
	private TCLInfo parseState(byte[] data) {
		TCLInfo tclInfo = new TCLInfo();
		TCLDataParse.copyTCLInfoFromAcInfo(tclInfo, mBLTclAcParse.parseAcinfo(data));
		return tclInfo;
	}

	/**
	 * Reads one kind of frame from the device every 3 s until ended: the state (not applied while
	 * a command is in flight), the air quality or the electricity readings.
	 */
	private class RefreshThread extends Thread {
		private final int mKind;
		/**
		 * Volatile because end() writes it on the UI thread while run() reads it on this thread.
		 */
		private volatile boolean mRunning = true;

		RefreshThread(int kind) {
			mKind = kind;
		}

		void end() {
			mRunning = false;
			// The interrupt cuts short the 3 s sleep, so the thread stops without waiting out the
			// pause.
			interrupt();
		}

		@Override
		public void run() {
			while (mRunning) {
				// KIND_AIR asks for the state and KIND_AIR_QUALITY for air quality. Any other kind
				// asks for the electricity readings.
				byte[] query = mKind == KIND_AIR ? mBLTclAcParse.getAcInfoBytes()
						: mKind == KIND_AIR_QUALITY ? mBLTclAcParse.getAirQualityInfoBytes()
								: mBLTclAcParse.getElectricInfoBytes();
				// The request runs on this background thread and returns the reply text, which
				// getByteResult turns into a code and data.
				ByteResult br = BLNetworkParser.getByteResult(
						AirApplication.mBlNetwork.requestDispatch(BLNetworkParser.setData(mDevice, query)));
				// Rechecking mRunning drops a reply that arrives after end(). A failed read is
				// skipped silently and retried after the pause.
				if (mRunning && br != null && br.getCode() == 0) {
					show(br.getData());
				}
				try {
					// The pause starts after the reply, so the period is 3 s plus the request
					// time.
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					return;
				}
			}
		}

		private void show(byte[] data) {
			if (mKind == KIND_AIR) {
				final TCLInfo info = parseState(data);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// This check runs on the UI thread, the same thread that sets and clears
						// mInControl.
						if (!mInControl) {
							mDevice.setTclInfo(info);
							initView(info);
						}
					}
				});
			} else if (mKind == KIND_AIR_QUALITY) {
				final AirQualityInfo info = mBLTclAcParse.parseAirQualityInfo(data);
				// The reading is stored on mDevice from this background thread; only the fragment
				// redraw is posted to the UI thread.
				mDevice.setAirQualityInfo(info);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getControlFragment().initAirQualityInfo(info);
					}
				});
			} else {
				final ElectricInfo info = new ElectricInfo(data);
				mDevice.setElectricInfo(info);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getControlFragment().initElectricInfo(info);
					}
				});
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back from the menu returns to the control page before leaving.
		if (mPager.getCurrentItem() == 1) {
			mPager.setCurrentItem(0);
		} else {
			super.onBackPressed();
		}
	}
}
