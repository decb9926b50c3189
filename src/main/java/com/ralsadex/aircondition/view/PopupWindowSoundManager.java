/*
 * Shows a popup below the title bar with two switches: the app's own sound setting and the air
 * conditioner's sound reminder. init() must run first: it inflates the layout and finds the views,
 * creates the UserSettingUnit in findView and sets the click handlers. It then calls initView with
 * the device info from HomePageActivity, which sets both icons and keeps that info in mTCLInfo.
 * Clicks send control requests through the activity's controlEair.
 */
package com.ralsadex.aircondition.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvidor.parse.tclac.TCLInfo;
import com.ralsadex.aircondition.AirApplication;
import com.ralsadex.aircondition.R;
import com.ralsadex.aircondition.activity.HomePageActivity;
import com.ralsadex.aircondition.common.CommonUnit;
import com.ralsadex.aircondition.common.TCLDataParse;
import com.ralsadex.aircondition.common.UserSettingUnit;
import com.ralsadex.aircondition.net.ControlCallBack;

public class PopupWindowSoundManager extends PopupWindow {

	private HomePageActivity mContext;

	private LayoutInflater mInflater;
	private View mContentView;
	private View mView;
	private int mHeight;
	private int mStatusHeight;
	private int mTitleHeight;
	private ImageView mIVCancel;
	private ImageView mIVSwitch1;
	private ImageView mIVSwitch2;
	private TextView mTVSwitch2;
	private TCLInfo mTCLInfo;

	/**
	 * Set only by initView, when the device reports isSoundBroadcast as 1; while it is false,
	 * clicks on the second switch do nothing.
	 */
	private boolean mIsSoundBroadcast = false;

	private UserSettingUnit mSettingUnit;

	public PopupWindowSoundManager(Context context, View view, int height) {
		super(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mContext = (HomePageActivity) context;
		mInflater = LayoutInflater.from(mContext);
		mView = view;
		mHeight = height;

		mTitleHeight = CommonUnit.dip2px(mContext, 37);
		Rect frame = new Rect();
		mView.getWindowVisibleDisplayFrame(frame);
		mStatusHeight = frame.top;
		// Leaves the height remaining after the title and status bar heights, matching the y
		// offset in show() so the window reaches the bottom edge.
		setHeight(mHeight - mTitleHeight - mStatusHeight);
	}

	public PopupWindowSoundManager init() {
		mContentView = mInflater.inflate(R.layout.sound_manager, null);

		setContentView(mContentView);
		findView();
		setListener();
		setBackgroundDrawable(new ColorDrawable(0));
		setFocusable(true);
		initView(mContext.mDevice.getTclInfo());
		return this;
	}

	private void findView() {
		mIVCancel = (ImageView) mContentView.findViewById(R.id.iv_cancel);
		mIVSwitch1 = (ImageView) mContentView.findViewById(R.id.iv_switch1);
		mIVSwitch2 = (ImageView) mContentView.findViewById(R.id.iv_switch2);
		mTVSwitch2 = (TextView) mContentView.findViewById(R.id.tv_switch2);
		mSettingUnit = new UserSettingUnit(mContext);
	}

	private void setListener() {
		mIVCancel.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View view) {
				PopupWindowSoundManager.this.dismiss();
			}
		});
		mIVSwitch1.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View view) {
				// Flips the global sound flag and saves it, then reads the saved value back to
				// choose the icon, so the icon follows what UserSettingUnit stores.
				AirApplication.mIsAirSoundOn = !AirApplication.mIsAirSoundOn;
				mSettingUnit.setSound(AirApplication.mIsAirSoundOn);
				if (mSettingUnit.isSound()) {
					mIVSwitch1.setImageResource(R.drawable.switch_on);
				} else {
					mIVSwitch1.setImageResource(R.drawable.switch_off);
				}
				TCLDataParse.cloneTCLInfo(mContext.mDevice
						.getTclInfo());
				// Sends the info kept by the last initView call as switch type 1, for which the
				// success callback changes nothing.
				sendMessage(1, mTCLInfo);
			}
		});

		mIVSwitch2.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View view) {
				if (mIsSoundBroadcast) {

					mSettingUnit.isSoundBroadcast();
					TCLInfo info = TCLDataParse.cloneTCLInfo(mContext.mDevice
							.getTclInfo());
					// Toggles soundRemind between 0 and 1 on a copy of the device info, so
					// the live info is left as it is.
					info.soundRemind = info.soundRemind == 1 ? 0 : 1;
					// Sent without a callback, so this click leaves the icon as initView last set
					// it.
					mContext.controlEair(info);
				}
			}
		});
	}

	public void show() {
		this.showAtLocation(mView, Gravity.TOP, 0,
				mStatusHeight + mTitleHeight);
	}

	/**
	 * Needs findView to have run, because it uses mSettingUnit and the views. The second switch is
	 * reset to off and its label to grey. Only a device with isSoundBroadcast 1 gets a white label
	 * and an icon that follows soundRemind; for example, soundRemind 1 shows on.
	 */
	public void initView(TCLInfo info) {
		if (mSettingUnit.isSound()) {
			mIVSwitch1.setImageResource(R.drawable.switch_on);
		} else {
			mIVSwitch1.setImageResource(R.drawable.switch_off);
		}
		mIsSoundBroadcast = false;
		mIVSwitch2.setImageResource(R.drawable.switch_off);

		int textColor = R.color.text_grey2;
		if (info.isSoundBroadcast == 1) {
			textColor = R.color.text_white;
			mIsSoundBroadcast = true;
			Log.e("tcl", "info.soundRemind= " + info.soundRemind );
			if (info.soundRemind == 1) {
				mIVSwitch2.setImageResource(R.drawable.switch_on);
			} else {
				mIVSwitch2.setImageResource(R.drawable.switch_off);
			}
		}
		mTVSwitch2.setTextColor(mContext.getResources().getColor(textColor));
		mTCLInfo = info;
	}

	public void click(View view) {
	}

	public void sendMessage(final int switchType, final TCLInfo info) {
		// On success only type 2 acts: if the sent info's soundRemind is not 1, the second switch
		// is shown on and the broadcast setting is saved as true. Failure is ignored.
		mContext.controlEair(info, new ControlCallBack() {
			@Override
			public void succCallback() {
				if (switchType == 2) {
					if (info.soundRemind != 1) {
						mIVSwitch2.setImageResource(R.drawable.switch_on);
						mSettingUnit.setSoundBroadcast(true);
					}
				}
			}

			@Override
			public void failedCallback() {
			}
		});
	}
}
