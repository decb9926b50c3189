/*
 * Control screen for one air conditioner, the ManageDevice held in AirApplication.mControlDevice,
 * with a pager holding a control fragment and a menu fragment. While resumed, a background thread
 * polls the device every 3 seconds and pushes the parsed state into the control fragment.
 * controlEair sends a new state through the app's network unit and redraws from what the device
 * reports back. Both paths encode and decode through the BLTclAcParse singleton and
 * BLNetworkParser.
 */
package com.ralsadex.aircondition.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.norvidor.parse.tclac.BLTclAcParse;
import com.norvidor.parse.tclac.TCLInfo;
import com.ralsadex.aircondition.AirApplication;
import com.ralsadex.aircondition.R;
import com.ralsadex.aircondition.adapter.ControlPageFragmentPagerAdapter;
import com.ralsadex.aircondition.common.CommonUnit;
import com.ralsadex.aircondition.common.TCLDataParse;
import com.ralsadex.aircondition.db.data.ManageDevice;
import com.ralsadex.aircondition.fragment.EasyControlFragment;
import com.ralsadex.aircondition.fragment.MenuFragment;
import com.ralsadex.aircondition.net.AsyncTaskCallBack;
import com.ralsadex.aircondition.net.BLNetworkParser;
import com.ralsadex.aircondition.net.ControlCallBack;
import com.ralsadex.aircondition.net.ErrCodeParseUnit;
import com.ralsadex.aircondition.net.data.ByteResult;
import com.ralsadex.aircondition.view.MyProgressDialog;
import com.ralsadex.aircondition.view.MyViewPager;

import java.util.ArrayList;
import java.util.List;

public class EasyPageActivity extends BaseActivity {
	public MyViewPager mPager;
	private List<Fragment> mListFragment;
	private BLTclAcParse mBLTclAcParse;
	public ManageDevice mDevice;
	/**
	 * mInRefreshIng keeps the poll loop running; mInControl blocks a second control request until
	 * the first one returns.
	 */
	private boolean mInRefreshIng = false, mInControl = false;
	private RefreshAirThread mRefreshEairThread;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.easypage_layout);
		findView();
		init();
		setListener();
		// mDevice is set in init, so init must run before this call.
		initView(mDevice.getTclInfo());
	}

	private void findView() {

		mPager = (MyViewPager) findViewById(R.id.vp_control);
	}

	private void init() {
		mBLTclAcParse = BLTclAcParse.getInstance();

		mListFragment = new ArrayList<Fragment>();

		Fragment fragControl = new EasyControlFragment();
		Fragment fragMenu = new MenuFragment();

		mListFragment.add(fragControl);
		mListFragment.add(fragMenu);

		mPager.setAdapter(new ControlPageFragmentPagerAdapter(
				getSupportFragmentManager(), mListFragment));

		mDevice = (ManageDevice) AirApplication.mControlDevice;
	}

	private void setListener() {
	}

	public void initView(TCLInfo tclInfo) {
		// State is pushed only while the control fragment is visible, so updates that arrive
		// before it is shown are dropped.
		if (((EasyControlFragment) mListFragment.get(0)).isVisible()) {
			((EasyControlFragment) mListFragment.get(0)).initView(tclInfo);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mInRefreshIng = true;
		if (mRefreshEairThread == null) {
			mRefreshEairThread = new RefreshAirThread();
			mRefreshEairThread.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing the flag and interrupting ends the poll thread during its sleep or at the next
		// loop check; the next resume makes a new thread.
		mInRefreshIng = false;
		if (mRefreshEairThread != null) {
			mRefreshEairThread.interrupt();
			mRefreshEairThread = null;
		}
	}

	public void controlEair(TCLInfo tclInfo) {
		controlEair(tclInfo, null);
	}

	public void controlEair(TCLInfo tclInfo, final ControlCallBack callback) {
		// Calls made while a request is in flight are ignored, and their callback is never
		// invoked.
		if (!mInControl) {
			mInControl = true;

			{
				tclInfo.buzzing = 1;

				// The buzzer follows the app sound setting: 1 when sound is on, 0 when it is off.
				if (AirApplication.mIsAirSoundOn) {
					tclInfo.buzzing = 1;
				} else {
					tclInfo.buzzing = 0;
				}

				tclInfo.digitalShow = 1;

				String sendData = BLNetworkParser.setData(mDevice,
						mBLTclAcParse.setAcInfo(tclInfo));
				AirApplication.mNetUnit
						.sendData(sendData, new AsyncTaskCallBack() {
							MyProgressDialog mMyProgressDialog;

							@Override
							public void onPreExecute() {
								mMyProgressDialog = MyProgressDialog
										.createDialog(EasyPageActivity.this);
								mMyProgressDialog.setMessage(R.string.waiting);
								mMyProgressDialog.show();
							}

							@Override
							public void onPostExecute(String returnMSG) {
								mInControl = false;
								ByteResult br = BLNetworkParser
										.getByteResult(returnMSG);
								// Code 0 means success, and the state the device returns replaces
								// mDevice's state. A non-zero code shows the parsed error text,
								// and an unparseable reply shows a network error. In every case
								// the view is redrawn from mDevice, which falls back to the last
								// known state.
								if (br != null && br.getCode() == 0) {
									TCLInfo tclInfo = new TCLInfo();
									TCLDataParse
											.copyTCLInfoFromAcInfo(
													tclInfo,
													mBLTclAcParse.parseAcinfo(br
															.getData()));
									mDevice.setTclInfo(tclInfo);
									if (callback != null) {
										callback.succCallback();
									}
								} else if (br != null) {
									CommonUnit.toastShow(
											EasyPageActivity.this,
											ErrCodeParseUnit.parser(
													EasyPageActivity.this,
													br.getCode()));

									if (callback != null) {
										callback.failedCallback();
									}
								} else {
									CommonUnit.toastShow(
											EasyPageActivity.this,
											R.string.err_network);
									if (callback != null) {
										callback.failedCallback();
									}
								}
								initView(mDevice.getTclInfo());
								mMyProgressDialog.dismiss();
							}
						});
			} 
		}
	}

	/**
	 * Sleeps 3 seconds before each poll, so the first reading arrives about 3 seconds after
	 * resume. The request runs synchronously on this thread, and only the view update goes to the
	 * UI thread; failed polls are ignored.
	 */
	class RefreshAirThread extends Thread {
		@Override
		public void run() {
			super.run();
			mBLTclAcParse.getAcInfoBytes();
			while (mInRefreshIng) {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}

				// 空调
				{
					String sendData = BLNetworkParser.setData(mDevice,
							mBLTclAcParse.getAcInfoBytes());
					String returnMSG = AirApplication.mBlNetwork
							.requestDispatch(sendData);
					ByteResult br = BLNetworkParser.getByteResult(returnMSG);
					if (br != null && br.getCode() == 0) {
						TCLInfo tclInfo = new TCLInfo();
						TCLDataParse
								.copyTCLInfoFromAcInfo(tclInfo,
										mBLTclAcParse.parseAcinfo(br.getData()));
						mDevice.setTclInfo(tclInfo);
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								initView(mDevice.getTclInfo());
							}
						});
					}
				}

			}
		}
	}

}
