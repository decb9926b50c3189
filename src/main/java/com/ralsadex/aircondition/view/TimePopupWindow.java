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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvidor.parse.tclac.TCLInfo;
import com.ralsadex.aircondition.R;
import com.ralsadex.aircondition.activity.HomePageActivity;
import com.ralsadex.aircondition.common.CommonUnit;
import com.ralsadex.aircondition.common.TCLDataParse;
import com.ralsadex.aircondition.net.ControlCallBack;

/**
 * 选择时间PopupWindow
 *
 */
public class TimePopupWindow extends PopupWindow {
	private View mView;
	/**
	 * Total height passed to the constructor; the window's height is this minus mTitleHeight and
	 * mStatusHeight.
	 */
	private int mHeight;
	/**
	 * Top of the parent's visible display frame, used as the status bar height for both sizing and
	 * positioning.
	 */
	private int mStatusHeight;
	private int mTitleHeight;

	private HomePageActivity mContext;

	private boolean mShouldInit;

	private LayoutInflater mInflater;
	private View mContentView;
	private RelativeLayout mLayoutTime, mLayoutTimeSet;

	private ImageView mIVCancel, mIVOK, mIVEnableOn, mIVEnableOff,
			mIVSetCancel, mIvSetOK, mIVBack;
	private TextView mTVTimeOn, mTVTimeOff, mTVSetTag;
	private WheelView mWheelHour, mWheelMin;

	private ImageView mIVCancelEdit, mIVOkEdit;
	private RelativeLayout mLayoutEdit;

	private RelativeLayout mLayoutNormalOn, mLayoutNormalOff;
	private TextView mTVOnTimeEdit, mTVOffTimeEdit;
	private ImageView mIVEditAccurate, mIVBackEdit;

	/**
	 * Timer values as last loaded from the device by initView, used to reseed the mT* copies.
	 */
	private int mOnHour, mOnMin, mOffHour, mOffMin;
	private int mTOnHour, mTOnMin, mTOffHour, mTOffMin;
	/**
	 * A value of 1 shows switch_on; any other value shows switch_off.
	 */
	private int mOnEnable, mOffEnable;

	/**
	 * Marks which timer the wheel panel edits; any mSetFlag other than ON_SET is treated as the
	 * off timer.
	 */
	private static int ON_SET = 1;
	private static int OFF_SET = 2;
	private int mSetFlag;

	/**
	 * The window height leaves room for the status bar and title strip. For example, if heigth is
	 * 1920, mTitleHeight is 111 and rect.top is 72, the height set is 1737.
	 */
	public TimePopupWindow(Context context, View parent, int heigth) {
		super(parent, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The context must be a HomePageActivity, since mDevice and controlEair are reached
		// through it; any other context fails this cast.
		mContext = (HomePageActivity) context;
		mInflater = LayoutInflater.from(mContext);
		mView = parent;
		mHeight = heigth;
		mTitleHeight = CommonUnit.dip2px(mContext, 37);
		Rect rect = new Rect();
		mView.getWindowVisibleDisplayFrame(rect);
		mStatusHeight = rect.top;

		this.setHeight(mHeight - mTitleHeight - mStatusHeight);

	}

	public TimePopupWindow init() {

		mContentView = mInflater.inflate(R.layout.time_layout, null);
		this.setContentView(mContentView);

		mShouldInit = true;

		findView();
		mWheelHour
				.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		mWheelHour.setCenterDrawable(mContext.getResources().getDrawable(
				R.drawable.wheel_center));
		mWheelHour.setCyclic(true);
		mWheelHour.setVisibleItems(5);

		mWheelMin
				.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		mWheelMin.setCenterDrawable(mContext.getResources().getDrawable(
				R.drawable.wheel_center));
		mWheelMin.setCyclic(true);
		mWheelMin.setVisibleItems(5);

		setListener();

		// A PopupWindow with no background drawable does not dismiss on an outside touch or the
		// back key. A fully transparent ColorDrawable provides one without drawing anything, and
		// setFocusable lets the popup take key input.
		this.setBackgroundDrawable(new ColorDrawable(0));
		this.setFocusable(true);

		// Each time init runs, the popup opens on the summary panel.
		mLayoutTime.setVisibility(View.VISIBLE);
		mLayoutTimeSet.setVisibility(View.GONE);
		initView(mContext.mDevice.getTclInfo());
		return this;
	}

	private void findView() {
		mLayoutTime = (RelativeLayout) mContentView
				.findViewById(R.id.layout_time);
		mLayoutTimeSet = (RelativeLayout) mContentView
				.findViewById(R.id.layout_time_set);

		mIVCancel = (ImageView) mContentView.findViewById(R.id.iv_cancel);
		mTVTimeOn = (TextView) mContentView.findViewById(R.id.tv_ontime);
		mTVTimeOff = (TextView) mContentView.findViewById(R.id.tv_offtime);
		mIVEnableOn = (ImageView) mContentView.findViewById(R.id.iv_enable_on);
		mIVEnableOff = (ImageView) mContentView
				.findViewById(R.id.iv_enable_off);
		mIVOK = (ImageView) mContentView.findViewById(R.id.iv_ok);

		mTVSetTag = (TextView) mContentView.findViewById(R.id.tv_set_tag);
		mWheelHour = (WheelView) mContentView.findViewById(R.id.wheel_hour);
		mWheelMin = (WheelView) mContentView.findViewById(R.id.wheel_min);
		mIVBack = (ImageView) mContentView.findViewById(R.id.iv_back);
		mIVSetCancel = (ImageView) mContentView.findViewById(R.id.iv_set_cancel);
		mIvSetOK = (ImageView) mContentView.findViewById(R.id.iv_set_ok);

		mLayoutEdit = (RelativeLayout) mContentView.findViewById(R.id.layout_time_edit);
		mIVBackEdit = (ImageView) mContentView.findViewById(R.id.iv_back_edit);
		mIVCancelEdit = (ImageView) mContentView.findViewById(R.id.iv_edit_cancel);
		mIVOkEdit = (ImageView) mContentView.findViewById(R.id.iv_edit_ok);
		mLayoutNormalOn = (RelativeLayout) mContentView.findViewById(R.id.layout_on);
		mLayoutNormalOff = (RelativeLayout) mContentView.findViewById(R.id.layout_off);
		mTVOnTimeEdit = (TextView) mContentView.findViewById(R.id.tv_ontime_edit);
		mTVOffTimeEdit = (TextView) mContentView.findViewById(R.id.tv_offtime_edit);
		mIVEditAccurate = (ImageView) mContentView.findViewById(R.id.iv_edit_accurate);
	}

	private void setListener() {
		mIVCancel.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View view) {
				dismiss();

			}
		});

		mIVSetCancel.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View view) {
				dismiss();
			}
		});

		// Leaves the wheel panel for the edit panel without reading the wheels, so the mT* copies
		// keep their earlier values.
		mIVBack.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View view) {
				mLayoutEdit.setVisibility(View.VISIBLE);
				mLayoutTimeSet.setVisibility(View.GONE);
			}
		});

		// Works on a clone so the device's own TCLInfo stays unchanged until controlEair applies
		// it. If the on timer is off, this opens the wheel panel for the on time with the copies
		// reseeded. Otherwise it sends the timer switched off with normalTimerSwitchFlag set to 1.
		mIVEnableOn.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View view) {
				TCLInfo info = TCLDataParse.cloneTCLInfo(mContext.mDevice
						.getTclInfo());
				if (info.normalTimerOn == 0) {
					mSetFlag = ON_SET;
					mTOnHour = mOnHour;
					mTOnMin = mOnMin;
					mTOffHour = mOffHour;
					mTOffMin = mOffMin;
					toSetLayout();
				} else {
					info.normalTimerSwitchFlag = 1;
					info.normalTimerOn = 0;

					mContext.controlEair(info);
				}
			}
		});

		// Mirrors the on switch. Turning the off timer off here also clears normalTimerOn in the
		// same request.
		mIVEnableOff.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View view) {
				TCLInfo info = TCLDataParse.cloneTCLInfo(mContext.mDevice
						.getTclInfo());
				if (info.normalTimerOff == 0) {
					mSetFlag = OFF_SET;
					mTOnHour = mOnHour;
					mTOnMin = mOnMin;
					mTOffHour = mOffHour;
					mTOffMin = mOffMin;
					toSetLayout();
				} else {
					info.normalTimerSwitchFlag = 1;
					info.normalTimerOn = 0;
					info.normalTimerOff = 0;
					mContext.controlEair(info);
				}
			}
		});

		mIvSetOK.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View view) {
				saveSetTime();
			}
		});

		// Closes the popup without sending anything.
		mIVOK.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View view) {
				dismiss();
			}
		});

		mIVBackEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mLayoutEdit.setVisibility(View.GONE);

				mLayoutTime.setVisibility(View.VISIBLE);
			}
		});

		mIVCancelEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismiss();

			}
		});

		mIVOkEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				saveTime();
			}
		});

		// Opens the wheel for the on time using the current mT* copies, so edits made earlier in
		// this session are kept.
		mLayoutNormalOn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mSetFlag = ON_SET;
				toSetLayout();
			}
		});

		mLayoutNormalOff.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mSetFlag = OFF_SET;
				toSetLayout();
			}
		});

		mIVEditAccurate.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View arg0) {
				mLayoutTime.setVisibility(View.GONE);
				mLayoutEdit.setVisibility(View.VISIBLE);
				// The mT* fields are working copies edited in the panels. They are seeded from the
				// device values here and when a disabled switch opens the wheel panel, and saveTime
				// sends them.
				mTOnHour = mOnHour;
				mTOnMin = mOnMin;
				mTOffHour = mOffHour;
				mTOffMin = mOffMin;

				mTVOnTimeEdit.setText(CommonUnit.toTimeString(mContext,
						mTOnHour, mTOnMin));
				mTVOffTimeEdit.setText(CommonUnit.toTimeString(mContext,
						mTOffHour, mTOffMin));
			}
		});
	}

	/**
	 * The y offset equals the height removed in the constructor, so the popup fills exactly the
	 * space below the title strip.
	 */
	public void show() {
		this.showAtLocation(mView, Gravity.TOP, 0, mTitleHeight + mStatusHeight);

	}

	/**
	 * Reads only the device fields and never touches the mT* copies, so a refresh does not discard
	 * an edit in progress.
	 */
	public void initView(TCLInfo tclInfo) {
		mOnHour = tclInfo.normalTimerOnHour;
		mOnMin = tclInfo.normalTimerOnMin;
		mOffHour = tclInfo.normalTimerOffHour;
		mOffMin = tclInfo.normalTimerOffMin;
		mOnEnable = tclInfo.normalTimerOn;
		mOffEnable = tclInfo.normalTimerOff;
		mTVTimeOn.setText(CommonUnit.toTimeString(mContext, mOnHour, mOnMin));
		mTVTimeOff
				.setText(CommonUnit.toTimeString(mContext, mOffHour, mOffMin));

		if (mOnEnable == 1) {
			mIVEnableOn.setImageResource(R.drawable.switch_on);
		} else {
			mIVEnableOn.setImageResource(R.drawable.switch_off);
		}

		if (mOffEnable == 1) {
			mIVEnableOff.setImageResource(R.drawable.switch_on);
		} else {
			mIVEnableOff.setImageResource(R.drawable.switch_off);
		}
	}

	/**
	 * The adapters start at 0, so a wheel's item index equals the hour or minute. For example,
	 * hour 7 selects item 7.
	 */
	private void toSetLayout() {
		mLayoutTime.setVisibility(View.GONE);
		mLayoutEdit.setVisibility(View.GONE);
		mLayoutTimeSet.setVisibility(View.VISIBLE);

		if (mSetFlag == ON_SET) {
			mTVSetTag.setText(R.string.time_on);
			mWheelHour.setCurrentItem(mTOnHour);
			mWheelMin.setCurrentItem(mTOnMin);
		} else {
			mTVSetTag.setText(R.string.time_off);
			mWheelHour.setCurrentItem(mTOffHour);
			mWheelMin.setCurrentItem(mTOffMin);
		}
	}

	/**
	 * Stores the wheel positions in the working copy chosen by mSetFlag, then refreshes both edit
	 * texts and returns to the edit panel. Nothing is sent to the device at this step.
	 */
	private void saveSetTime() {
		if (mSetFlag == ON_SET) {
			mTOnHour = mWheelHour.getCurrentItem();
			mTOnMin = mWheelMin.getCurrentItem();
		} else {
			mTOffHour = mWheelHour.getCurrentItem();
			mTOffMin = mWheelMin.getCurrentItem();
		}

		mTVOnTimeEdit.setText(CommonUnit.toTimeString(mContext, mTOnHour,
				mTOnMin));
		mTVOffTimeEdit.setText(CommonUnit.toTimeString(mContext, mTOffHour,
				mTOffMin));

		mLayoutEdit.setVisibility(View.VISIBLE);
		mLayoutTimeSet.setVisibility(View.GONE);
	}

	/**
	 * Validates the working copies as minutes since midnight, then sends them. For example, an on
	 * time of 08:30 is 510. An off time of 07:00 (420) passes, while 09:00 (540) is rejected
	 * because the off time must be earlier than a nonzero on time.
	 */
	private void saveTime() {

		TCLInfo info = TCLDataParse
				.cloneTCLInfo(mContext.mDevice.getTclInfo());
		int finalOnSize = mTOnHour * 60 + mTOnMin;
		int finalOffSize = mTOffHour * 60 + mTOffMin;

		// An off time of 00:00 is always rejected, with a toast.
		if (finalOffSize == 0) {
			CommonUnit.toastShow(mContext, R.string.on_alarm_error_time);
			return;
		}

		// An on time of 00:00 skips this ordering check and leaves the on timer disabled below.
		if (finalOnSize != 0) {

			if (finalOffSize >= finalOnSize) {
				CommonUnit.toastShow(mContext, R.string.alarm_on_time);
				return;
			}
		}

		// Each timer's enable flag is derived from whether its time is nonzero, and the hours and
		// minutes are sent in every case.
		info.normalTimerSwitchFlag = 1;
		if (finalOnSize == 0) {
			info.normalTimerOn = 0;
		} else {
			info.normalTimerOn = 1;
		}

		if (finalOffSize == 0) {
			info.normalTimerOff = 0;
		} else {
			info.normalTimerOff = 1;
		}
		info.normalTimerOnHour = mTOnHour;
		info.normalTimerOnMin = mTOnMin;

		info.normalTimerOffHour = mTOffHour;
		info.normalTimerOffMin = mTOffMin;

		// On success the popup returns to the summary panel. On failure nothing changes, so the
		// edit panel stays open with the user's values.
		mContext.controlEair(info, new ControlCallBack() {

			@Override
			public void succCallback() {
				mLayoutTime.setVisibility(View.VISIBLE);

				mLayoutEdit.setVisibility(View.GONE);
			}

			@Override
			public void failedCallback() {
			}
		});
	}

}
