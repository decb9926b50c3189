/*
 * A full-width popup that sits below a title bar and holds two on/off switches for sound settings
 * stored through UserSettingUnit. The constructor sizes the popup. init() must then run before
 * show() or initView(), because it inflates the layout, finds the views, creates mSettingUnit,
 * wires the clicks and paints both switches. Switch 1 also keeps the application-wide
 * AirApplication.mIsAirSoundOn flag in step with the stored value, while switch 2 changes only the
 * stored value.
 */
package com.ralsadex.aircondition.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.norvidor.parse.tclac.TCLInfo;
import com.ralsadex.aircondition.AirApplication;
import com.ralsadex.aircondition.R;
import com.ralsadex.aircondition.activity.TclOwnHomePageActivity;
import com.ralsadex.aircondition.common.CommonUnit;
import com.ralsadex.aircondition.common.UserSettingUnit;

public class TclOwnSoundManagerPopupWindow extends PopupWindow {
	private TclOwnHomePageActivity mContext;
	private LayoutInflater mInflater;
	private View mContentView;
	private ImageView mIVCancel;
	private ImageView mIVSwitch1;
	private ImageView mIVSwitch2;
	private UserSettingUnit mSettingUnit;
	private View mView;
	private int mTitleHeight;
	private int mStatusHeight;
	private int mHeight;

	
	/**
	 * The popup fills the space below the title bar and status bar. For example, if dip2px returns
	 * 111 for 37dp and the status bar top is 72, a height of 1920 gives a popup height of 1920 -
	 * 111 - 72 = 1737.
	 */
	public TclOwnSoundManagerPopupWindow(Context context, View parent, int height) {
		super(parent, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		mContext = (TclOwnHomePageActivity) context;
		mInflater = LayoutInflater.from(mContext);
		mView = parent;
		mHeight = height;
		mTitleHeight = CommonUnit.dip2px(mContext, 37);
		
		Rect frame = new Rect();
		// The top of the window's visible frame is taken as the status bar height and reused by
		// show() as part of the y offset.
		mView.getWindowVisibleDisplayFrame(frame);
		mStatusHeight = frame.top;
		
		this.setHeight(mHeight - mTitleHeight - mStatusHeight);
	}
	
	/**
	 * Returns this so that construction, init() and show() can be chained.
	 */
	public TclOwnSoundManagerPopupWindow init() {
		mContentView = mInflater.inflate(R.layout.sound_manager, null);
		this.setContentView(mContentView);
		
		findView();
		setListener();
		
		// 设置弹出窗体可点击
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
        this.setFocusable(true);
        
        // Paints the switches before the window is shown, so they match the saved settings.
        initView(AirApplication.mControlInfo);
        return this;
	}
	
	private void findView() {
		mIVCancel = (ImageView) mContentView.findViewById(R.id.iv_cancel);
		mIVSwitch1 = (ImageView) mContentView.findViewById(R.id.iv_switch1);
		mIVSwitch2 = (ImageView) mContentView.findViewById(R.id.iv_switch2);
		
		mSettingUnit = new UserSettingUnit(mContext);
	}
	
	private void setListener() {
		mIVCancel.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				dismiss();
			}
		});
		
		mIVSwitch1.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// The shared flag is flipped first and then stored, so the in-memory flag and the
				// saved setting agree. The image is chosen by reading the stored value back.
				AirApplication.mIsAirSoundOn = !AirApplication.mIsAirSoundOn;
				mSettingUnit.setSound(AirApplication.mIsAirSoundOn);
				
				if (mSettingUnit.isSound()) {
					mIVSwitch1.setImageResource(R.drawable.switch_on);
				} else {
					mIVSwitch1.setImageResource(R.drawable.switch_off);
				}
			}
		});
		
		mIVSwitch2.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// No shared flag is involved here: the stored value is inverted, saved and read
				// back to pick the image.
				boolean temp = mSettingUnit.isSoundBroadcast();
				if (temp) {
					temp = false;
				} else {
					temp = true;
				}
				mSettingUnit.setSoundBroadcast(temp);
				
				if (mSettingUnit.isSoundBroadcast()) {
					mIVSwitch2.setImageResource(R.drawable.switch_on);
				} else {
					mIVSwitch2.setImageResource(R.drawable.switch_off);
				}
			}
		});
	}
	
	public void click(View view) {
		
	}
	
	public void show() {
		// A y offset of title height plus status height puts the popup's top just under the title
		// bar. This matches the height set in the constructor, so the popup reaches down to the
		// given total height.
		this.showAtLocation(mView, Gravity.TOP, 0, mTitleHeight + mStatusHeight);
	}
	
	public void initView(TCLInfo info) {
		if (mSettingUnit.isSound()) {
			mIVSwitch1.setImageResource(R.drawable.switch_on);
		} else {
			mIVSwitch1.setImageResource(R.drawable.switch_off);
		}
		
		if (mSettingUnit.isSoundBroadcast()) {
			mIVSwitch2.setImageResource(R.drawable.switch_on);
		} else {
			mIVSwitch2.setImageResource(R.drawable.switch_off);
		}
	}
}
