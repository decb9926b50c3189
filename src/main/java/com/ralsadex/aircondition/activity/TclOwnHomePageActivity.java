/*
 * Drives the control screen for the current device: a two-page pager (control page, then menu
 * page) and a power button. Every change goes through controlEair, which sends old and new
 * settings on a background ControlTask and, on a non-empty reply, replaces
 * AirApplication.mControlInfo. Status also arrives from UDP and XMPP notifications and from a
 * thread that polls every 10 s while the activity is resumed; each source redraws through
 * initView. Incoming status is dropped while mInControl or mSkipRefresh is set, so a reply that is
 * already stale cannot overwrite the state just sent.
 */
package com.ralsadex.aircondition.activity;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvidor.parse.tclac.TCLInfo;
import com.ralsadex.aircondition.AirApplication;
import com.ralsadex.aircondition.R;
import com.ralsadex.aircondition.adapter.ControlPageFragmentPagerAdapter;
import com.ralsadex.aircondition.common.CommonUnit;
import com.ralsadex.aircondition.common.TCLDataParse;
import com.ralsadex.aircondition.fragment.TclOwnControlFragment;
import com.ralsadex.aircondition.fragment.TclOwnMenuFragment;
import com.ralsadex.aircondition.net.ControlCallBack;
import com.ralsadex.aircondition.net.TclDeviceSendTool;
import com.ralsadex.aircondition.net.data.XmppMsg;
import com.ralsadex.aircondition.tools.AirControlHelper;
import com.ralsadex.aircondition.tools.TCLSendUnit;
import com.ralsadex.aircondition.view.MyProgressDialog;
import com.ralsadex.aircondition.view.OnSingleClickListener;
import com.ralsadex.smart_home.communication_lib.interfaces.CommFac;
import com.ralsadex.smart_home.communication_lib.interfaces.TCLDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TclOwnHomePageActivity extends BaseActivity {

	private ControlCallBack mCallback;

	private List<Fragment> mListFragment;

	private ImageView mIVPower, mIVAirList;

	private ViewPager mPager;

	/**
	 * Taken from CommFac.currDevice in init; both ControlTask and the polling thread send to it.
	 */
	public TCLDevice mDevice;

	private TextView mTVTitle;

	private Timer mSkipRefreshTimer;

	private RefreshAirThread mRefreshairThread;

	/**
	 * Loop condition of the polling thread. It is set in onResume and cleared in onPause, and it
	 * is volatile because another thread reads it.
	 */
	private volatile boolean mInRefreshIng = false;

	/**
	 * True from the start of a send until its onPostExecute. A controlEair call made while it is
	 * set is dropped, and no callback runs.
	 */
	private volatile boolean mInControl = false;

	/**
	 * Set when a send starts and cleared by the skipRefresh timer 3 s later.
	 */
	private volatile boolean mSkipRefresh = false;

	/**
	 * Written on the background thread with the info being sent.
	 */
	private TCLInfo mInfoTemp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homepage_layout);
		findView();
		setListener();
		init();
		initView(AirApplication.mControlInfo);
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
				// Edits a clone so that the shared info changes only after the device confirms; on
				// success the clone becomes the shared info.
				TCLInfo info = TCLDataParse.cloneTCLInfo(AirApplication.mControlInfo);
				AirControlHelper.powerOff(info);
				controlEair(info, new ControlCallBack() {

					@Override
					public void succCallback() {
						// After a successful power-off, leaves the menu page and returns to the
						// control page.
						if (mPager.getCurrentItem() == 1) {
							mPager.setCurrentItem(0);
						}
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
		mDevice = CommFac.currDevice;

		mListFragment = new ArrayList<Fragment>();

		Fragment fragControl = new TclOwnControlFragment();
		Fragment fragMenu = new TclOwnMenuFragment();

		mListFragment.add(fragControl);
		mListFragment.add(fragMenu);
		mPager.setAdapter(new ControlPageFragmentPagerAdapter(getSupportFragmentManager(), mListFragment));

		// When the device reports this placeholder name, the localized default name is shown
		// instead.
		if ("_tcl/default/name_".equals(mDevice.getDeviceName())) {
			mTVTitle.setText(R.string.device_default_name);
		} else {
			mTVTitle.setText(mDevice.getDeviceName());
		}
	}

	public void initView(TCLInfo info) {
		// Power 0 hides the power button, and any other value shows it with the on image.
		if (info.power == 0) {
			mIVPower.setImageResource(R.drawable.power_off);
			mIVPower.setVisibility(View.GONE);
		} else {
			mIVPower.setImageResource(R.drawable.power_on);
			mIVPower.setVisibility(View.VISIBLE);
		}

		// isVisible is false before the fragment is added, so the call from onCreate only updates
		// the power button.
		if (((TclOwnControlFragment) mListFragment.get(0)).isVisible()) {
			((TclOwnControlFragment) mListFragment.get(0)).initView(info);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Must be true before the thread starts, or its loop exits at once.
		mInRefreshIng = true;
		if (mRefreshairThread == null) {
			mRefreshairThread = new RefreshAirThread();
			mRefreshairThread.start();
		}
		startTCLReceiver();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mInRefreshIng = false;
		// The interrupt wakes the sleep so the thread returns. Nulling the field makes that
		// thread's pending UI runnables return early.
		if (mRefreshairThread != null) {
			mRefreshairThread.interrupt();
			mRefreshairThread = null;
		}
		stopTCLReceiver();
	}

	public void controlEair(TCLInfo tclInfo) {
		controlEair(tclInfo, null);
	}

	@TargetApi(11)
	public void controlEair(final TCLInfo tclInfo, final ControlCallBack callback) {
		// Only one send runs at a time; the flag is cleared in the task's onPostExecute.
		if (!mInControl) {
			mInControl = true;
			// 保持蜂鸣器和屏幕的显示
			tclInfo.buzzing = 1;
			// The buzzer follows the app sound setting, which overrides the assignment above.
			if (AirApplication.mIsAirSoundOn) {
				tclInfo.buzzing = 1;
			} else {
				tclInfo.buzzing = 0;
			}
			tclInfo.digitalShow = 1;

			mCallback = callback;
			// The current shared info is the old state and tclInfo is the new one; the command is
			// built from both.
			ControlTask controlTask = new ControlTask(AirApplication.mControlInfo, tclInfo, new TaskControlCallBack() {

				private MyProgressDialog mMyProgressDialog;

				@Override
				public void onPreExecute() {
					mMyProgressDialog = MyProgressDialog.createDialog(TclOwnHomePageActivity.this);
					mMyProgressDialog.setMessage(R.string.waiting);
					mMyProgressDialog.show();
				}

				@Override
				public void onPostExecute(String result) {
					mMyProgressDialog.dismiss();
					// Any non-empty parsed reply counts as success. A null or empty reply shows a
					// network error.
					if (!TextUtils.isEmpty(result)) {
						AirApplication.mControlInfo = tclInfo;
						if (callback != null) {
							callback.succCallback();
						}
					} else {
						CommonUnit.toastShow(TclOwnHomePageActivity.this, R.string.err_network);
						if (callback != null) {
							callback.failedCallback();
						}
					}

					Log.d("_broadlink", "发送结果温度:" + (31 - AirApplication.mControlInfo.temp));

					// Redraws from the shared info either way, so after a failure the screen goes
					// back to the last confirmed state. The guard is released only after that.
					initView(AirApplication.mControlInfo);
					mInControl = false;
				}
			});
			// From API 11, execute() queues on the serial executor, so the thread pool stops this
			// send from waiting behind other AsyncTasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				controlTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				controlTask.execute();
			}
		}
	}

	private class ControlTask extends AsyncTask<Void, Void, String> {

		private TCLInfo mOldInfo;
		private TCLInfo mNewInfo;

		private TaskControlCallBack mCallBack;

		public ControlTask(TCLInfo oldInfo, TCLInfo newInfo, TaskControlCallBack taskCallBack) {
			this.mCallBack = taskCallBack;
			mOldInfo = oldInfo;
			mNewInfo = newInfo;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mCallBack != null) {
				mCallBack.onPreExecute();
			}
			// Opens the 3 s window on the UI thread, before doInBackground runs.
			skipRefresh();
		}

		@Override
		protected String doInBackground(Void... params) {
			mInfoTemp = mNewInfo;
			// Builds the command, sends it synchronously to mDevice, then reduces the raw reply to
			// the result tested in onPostExecute.
			String sendMsg = TclDeviceSendTool.transSendXml(mOldInfo, mNewInfo);// 指令转换
			Log.d("_broadlink", "发送温度:" + mNewInfo.temp + "." + mNewInfo.celsiusHalf + ",指令:" + sendMsg);
			String result = TCLSendUnit.send(mDevice, sendMsg);
			return TclDeviceSendTool.getSetMessageResult(result);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (mCallBack != null) {
				Log.d("_broadlink", "发送温度: result: " + result);
				mCallBack.onPostExecute(result);
			}
		}
	}

	public interface TaskControlCallBack {
		void onPreExecute();

		void onPostExecute(String result);
	}

	@Override
	protected void onUDPNotifyReceiver(String message) {
		receiveMsg(message);
	}

	@Override
	protected void onXmppNotifyReceiver(String message) {
		receiveMsg(message);
	}

	/**
	 * Only statusUpdateMsg messages are used. The shared info and the raw message go to
	 * getQueryStatus, and the screen is then redrawn.
	 */
	private void receiveMsg(String message) {
		XmppMsg msg = TclDeviceSendTool.getMsg(message);
		if (msg != null && "statusUpdateMsg".equals(msg.msgid)) {
			if (mInControl || mSkipRefresh) {

			} else {
				TclDeviceSendTool.getQueryStatus(AirApplication.mControlInfo, message);
				Log.d("_broadlink", "接受广播温度:" + (31 - AirApplication.mControlInfo.temp));
				initView(AirApplication.mControlInfo);
			}
		}
	}

	/**
	 * Status poller started in onResume and stopped in onPause.
	 */
	class RefreshAirThread extends Thread {

		@Override
		public void run() {
			super.run();
			while (mInRefreshIng) {
				try {
					// Sleeps first, so the first query comes 10 s after resume. An interrupt
					// during the sleep ends the thread.
					Thread.sleep(10000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}
				// Blocking send on this thread. A null reply is skipped.
				final String result = TCLSendUnit.send(mDevice, TclDeviceSendTool.queryStatus(1));
				if (result != null) {
					if (mInControl || mSkipRefresh) {

					} else {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Checked again on the UI thread, because a send may have started,
								// or the thread may have been replaced, after the post.
								if (mRefreshairThread != RefreshAirThread.this || mInControl || mSkipRefresh) {
									return;
								}
								TclDeviceSendTool.getQueryStatus(AirApplication.mControlInfo, result);
								Log.d("_broadlink","定时刷新温度:"+(31-AirApplication.mControlInfo.temp));
								initView(AirApplication.mControlInfo);
							}
						});
					}
				}
			}
		}

	}

	/**
	 * Each call cancels the previous timer and starts a new 3 s window. Comparing with
	 * mSkipRefreshTimer stops an older timer's runnable, already posted, from ending a newer
	 * window. For example, sends at 0 s and 2 s keep the flag set until 5 s.
	 */
	private void skipRefresh() {
		mSkipRefresh = true;
		Log.d("_broadlink", "mSkipRefresh" + mSkipRefresh);
		if (mSkipRefreshTimer != null) {
			mSkipRefreshTimer.cancel();
		}
		final Timer timer = new Timer();
		mSkipRefreshTimer = timer;
		mSkipRefreshTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				// Runs on the timer's own thread; the flag is cleared on the UI thread.
				timer.cancel();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (mSkipRefreshTimer == timer) {
							mSkipRefresh = false;
							mSkipRefreshTimer = null;
							Log.d("_broadlink", "mSkipRefresh" + mSkipRefresh);
						}
					}
				});
			}
		}, 3000L);
	}

	@Override
	public void onBackPressed() {
		// Back on the menu page returns to the control page instead of leaving.
		if (mPager.getCurrentItem() == 1) {
			mPager.setCurrentItem(0);
		} else {
			super.onBackPressed();
		}
	}

}
