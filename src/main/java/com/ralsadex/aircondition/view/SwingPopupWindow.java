/*
 * Shows a popup panel of airflow controls for an air conditioner: horizontal and vertical swing
 * switches, a 3D fan switch, two human-sensing modes and three position rows for each swing
 * direction. Each click clones the device's current TCLInfo from the HomePageActivity, changes the
 * swing fields on the copy and hands it to controlEair. The toggle images are redrawn only through
 * initView, while the position rows are also redrawn directly by handleSwing. The constructor must
 * run first, then init() before show(), because init inflates the layout that every listener and
 * view lookup depends on.
 */
package com.ralsadex.aircondition.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norvidor.parse.tclac.TCLInfo;
import com.ralsadex.aircondition.R;
import com.ralsadex.aircondition.activity.HomePageActivity;
import com.ralsadex.aircondition.common.CommonUnit;
import com.ralsadex.aircondition.common.TCLDataParse;

public class SwingPopupWindow extends PopupWindow {
	private ImageView mIVCancel;
	private ImageView mIVHSwing, mIVVSwing, mIVFan3D, mIVFanFace, mIVFanAvoid, mIVUpFarSwing, mIVUpCenterSwing,
			mIVUpNearSwing, mIVLeftLeftSwing, mIVLeftCenterSwing, mIVLeftRightSwing;
	private ImageView[] mIVSwingType;
	private HomePageActivity mContext;
	private LayoutInflater mInflater;
	private int mHeight;
	private View mView;
	private View mContentView;
	private ScrollView mScrollView;
	private RelativeLayout mRLUpFarSwing, mRLUpCenterSwing, mRLUpNearSwing, mRLLeftLeftSwing, mRLLeftCenterSwing,
			mRLLeftRightSwing;
	private TextView mTVUpFarSwing, mTVUpCenterSwing, mTVUpNearSwing, mTVLeftLeftSwing, mTVLeftCenterSwing,
			mTVLeftRightSwing;
	private View mFistLastParent = null;
	/**
	 * Pan types start at -100 as "not set"; initView resets them to -100 and takes the device
	 * values only in air-flow-selection mode, and the switch handlers send whichever value is held
	 * here.
	 */
	private int mLeftRightPanType = -100;
	private int mUpdownPanType = -100;
	/**
	 * Static, so the flag set by the last initView call is shared by every instance of this popup;
	 * handleSwing does nothing while it is false.
	 */
	private static boolean mIsAirFlowSelection = false;
	/**
	 * Pixel heights of the title bar and the status bar; together they give both the popup height
	 * cut and the y offset used by show().
	 */
	private int mTitleHeight, mStatusHeight;

	public SwingPopupWindow(Context context, View parent, int height) {
		super(parent, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		this.mContext = (HomePageActivity) context;
		this.mInflater = LayoutInflater.from(mContext);
		this.mView = parent;
		this.mHeight = height;
		// The popup covers the given height minus the title and status bars; for example, if
		// dip2px returns 111 and frame.top is 72, a height of 1920 becomes 1737.
		mTitleHeight = CommonUnit.dip2px(mContext, 37);
		Rect frame = new Rect();
		// The top of the visible display frame is taken as the status bar height, so the parent
		// view should already be laid out in its window when this runs.
		mView.getWindowVisibleDisplayFrame(frame);
		mStatusHeight = frame.top;
		this.setHeight(mHeight - mTitleHeight - mStatusHeight);
	}

	public SwingPopupWindow init() {
		// Inflated without a parent, so the layout's root params are not applied; setContentView
		// must come before findView, which searches this view.
		mContentView = mInflater.inflate(R.layout.swing_layout, null);
		this.setContentView(mContentView);
		findView();
		setListener();
		// A fully transparent background drawable; PopupWindow relies on having a background for
		// outside-touch and back-key dismissal on many platform versions.
		setBackgroundDrawable(new ColorDrawable(0));
		this.setFocusable(true);
		// Requires the activity's device to have TCLInfo already, since the first render reads it
		// here.
		initView(mContext.mDevice.getTclInfo());
		return this;
	}

	private void findView() {
		mIVCancel = (ImageView) mContentView.findViewById(R.id.iv_cancel);
		mIVHSwing = (ImageView) mContentView.findViewById(R.id.iv_h_swing);
		mIVVSwing = (ImageView) mContentView.findViewById(R.id.iv_v_swing);
		mIVFan3D = (ImageView) mContentView.findViewById(R.id.iv_fan3d);
		mIVFanFace = (ImageView) mContentView.findViewById(R.id.iv_fan_face);
		mIVFanAvoid = (ImageView) mContentView.findViewById(R.id.iv_fan_avoid);
		mScrollView = (ScrollView) mContentView.findViewById(R.id.scrollView1);

		mIVLeftLeftSwing = (ImageView) mContentView.findViewById(R.id.iv_left_left_swing);
		mIVLeftCenterSwing = (ImageView) mContentView.findViewById(R.id.iv_left_center_swing);
		mIVLeftRightSwing = (ImageView) mContentView.findViewById(R.id.iv_left_right_swing);
		mIVUpFarSwing = (ImageView) mContentView.findViewById(R.id.iv_up_far_swing);
		mIVUpCenterSwing = (ImageView) mContentView.findViewById(R.id.iv_up_center_swing);
		mIVUpNearSwing = (ImageView) mContentView.findViewById(R.id.iv_up_near_swing);

		mRLLeftLeftSwing = (RelativeLayout) mContentView.findViewById(R.id.rl_left_left_swing);
		mRLLeftCenterSwing = (RelativeLayout) mContentView.findViewById(R.id.rl_left_center_swing);
		mRLLeftRightSwing = (RelativeLayout) mContentView.findViewById(R.id.rl_left_right_swing);
		mRLUpFarSwing = (RelativeLayout) mContentView.findViewById(R.id.rl_up_far_swing);
		mRLUpCenterSwing = (RelativeLayout) mContentView.findViewById(R.id.rl_up_center_swing);
		mRLUpNearSwing = (RelativeLayout) mContentView.findViewById(R.id.rl_up_near_swing);

		mTVLeftLeftSwing = (TextView) mContentView.findViewById(R.id.tv_left_left_swing);
		mTVLeftCenterSwing = (TextView) mContentView.findViewById(R.id.tv_left_center_swing);
		mTVLeftRightSwing = (TextView) mContentView.findViewById(R.id.tv_left_right_swing);
		mTVUpFarSwing = (TextView) mContentView.findViewById(R.id.tv_up_far_swing);
		mTVUpCenterSwing = (TextView) mContentView.findViewById(R.id.tv_up_center_swing);
		mTVUpNearSwing = (TextView) mContentView.findViewById(R.id.tv_up_near_swing);
	}

	private void setListener() {
		mScrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the event unconsumed, so the ScrollView still scrolls
				// normally.
				return false;
			}
		});
		mIVCancel.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				dismiss();
			}
		});

		mIVHSwing.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// When 3D is on, this click turns 3D off and starts left-right swing with up-down
				// swing stopped; otherwise it flips leftRightPan between 0 and 1, and turning it
				// on clears human sensing.
				TCLInfo tclInfo = TCLDataParse.cloneTCLInfo(mContext.mDevice.getTclInfo());
				if (tclInfo.fun3D == 1) {
					tclInfo.fun3D = 0;
					tclInfo.leftRightPan = 1;
					tclInfo.updownPan = 0;
				} else {
					if (tclInfo.leftRightPan == 1) {
						tclInfo.leftRightPan = 0;
					} else {
						tclInfo.leftRightPan = 1;
						tclInfo.humanSensetivefun = 0;
					}
				}
				// The held pan types go out with every switch command, which may be -100 when
				// initView did not see air-flow selection.
				tclInfo.updownPanType = mUpdownPanType;
				tclInfo.leftRightPanType = mLeftRightPanType;
				mContext.controlEair(tclInfo);
			}
		});
		mIVLeftLeftSwing.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// The image's parent is passed along with the row index; indexes 1 to 3 match the
				// arrays in initShowSwing.
				handleSwing(true, 1, (View) v.getParent());
			}
		});
		mIVLeftCenterSwing.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				handleSwing(true, 2, (View) v.getParent());
			}
		});
		mIVLeftRightSwing.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				handleSwing(true, 3, (View) v.getParent());
			}
		});
		mIVVSwing.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				TCLInfo tclInfo = TCLDataParse.cloneTCLInfo(mContext.mDevice.getTclInfo());
				if (tclInfo.fun3D == 1) {
					tclInfo.fun3D = 0;
					// Vertical swing uses 7 as its "on" value, unlike the 1 used for horizontal
					// swing, and initView checks for exactly 7.
					tclInfo.updownPan = 7;
				} else {
					if (tclInfo.updownPan == 7) {
						tclInfo.updownPan = 0;
					} else {
						tclInfo.updownPan = 7;
						tclInfo.humanSensetivefun = 0;
					}
				}
				tclInfo.updownPanType = mUpdownPanType;
				tclInfo.leftRightPanType = mLeftRightPanType;
				mContext.controlEair(tclInfo);
			}
		});
		mIVUpFarSwing.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				handleSwing(false, 1, (View) v.getParent());
			}
		});
		mIVUpCenterSwing.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				handleSwing(false, 2, (View) v.getParent());
			}
		});
		mIVUpNearSwing.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				handleSwing(false, 3, (View) v.getParent());
			}
		});
		mIVFan3D.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// Both pans are cleared whether 3D is being turned on or off; turning it on also
				// clears human sensing. Pan types are left as cloned.
				TCLInfo tclInfo = TCLDataParse.cloneTCLInfo(mContext.mDevice.getTclInfo());
				if (tclInfo.fun3D == 1) {
					tclInfo.fun3D = 0;
					tclInfo.leftRightPan = 0;
					tclInfo.updownPan = 0;
				} else {
					tclInfo.fun3D = 1;
					tclInfo.leftRightPan = 0;
					tclInfo.updownPan = 0;
					tclInfo.humanSensetivefun = 0;
				}
				mContext.controlEair(tclInfo);
			}
		});
		mIVFanFace.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				TCLInfo tclInfo = TCLDataParse.cloneTCLInfo(mContext.mDevice.getTclInfo());
				// Human-sensing modes are refused with a toast while sleep mode or 3D is active.
				if (tclInfo.sleepMode != 0 || tclInfo.fun3D != 0) {
					CommonUnit.toastShow(mContext, R.string.oprate_forbid);
					return;
				}
				// Face mode is value 1 and avoid mode is value 2 in the same field, so enabling
				// one switches the other off; enabling either stops both swings.
				if (tclInfo.humanSensetivefun == 1) {
					tclInfo.humanSensetivefun = 0;
				} else {
					tclInfo.humanSensetivefun = 1;
					tclInfo.updownPan = 0;
					tclInfo.leftRightPan = 0;
				}
				mContext.controlEair(tclInfo);
			}
		});
		mIVFanAvoid.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				TCLInfo tclInfo = TCLDataParse.cloneTCLInfo(mContext.mDevice.getTclInfo());
				if (tclInfo.sleepMode != 0 || tclInfo.fun3D != 0) {
					CommonUnit.toastShow(mContext, R.string.oprate_forbid);
					return;
				}
				if (tclInfo.humanSensetivefun == 2) {
					tclInfo.humanSensetivefun = 0;
				} else {
					tclInfo.humanSensetivefun = 2;
					tclInfo.updownPan = 0;
					tclInfo.leftRightPan = 0;
				}
				mContext.controlEair(tclInfo);
			}
		});
	}

	public void show() {
		// Placed just below the status and title bars, the same amount subtracted from the height
		// in the constructor, so the popup fills the rest of the screen.
		this.showAtLocation(mView, Gravity.TOP, 0, mTitleHeight + mStatusHeight);
	}

	/**
	 * 根据空调数据流来初始化扫风界面显示
	 */
	public void initView(TCLInfo tclInfo) {
		int isAirFlowSelection = tclInfo.isAirFlowSelection;
		// Every refresh logs at error level the selection flag and both pan values.
		Log.e("SwingPopupWindow","initView  isAirFlowSelection= "+isAirFlowSelection+" info.leftRightPan= "+tclInfo.leftRightPan+" info.updownPan= "+tclInfo.updownPan);
		// Every row is cleared to unpressed before the device state is applied, so only the
		// current selection stays highlighted; both pan types are reset here and take the device
		// values only when isAirFlowSelection is 1.
		mLeftRightPanType = -100;
		mUpdownPanType = -100;
		mIsAirFlowSelection = false;
		initShowSwing(true, 1, false);
		initShowSwing(true, 2, false);
		initShowSwing(true, 3, false);
		initShowSwing(false, 1, false);
		initShowSwing(false, 2, false);
		initShowSwing(false, 3, false);
		if (isAirFlowSelection == 1) {
			mLeftRightPanType = tclInfo.leftRightPanType;
			mUpdownPanType = tclInfo.updownPanType;
			mIsAirFlowSelection = true;
			// A row is highlighted only when its swing is running; a stored type of 0 hits the
			// null slot in initShowSwing, so nothing is highlighted.
			if(tclInfo.leftRightPan ==1){
				initShowSwing(true, mLeftRightPanType, true);
			}
			if(tclInfo.updownPan ==7){
				initShowSwing(false, mUpdownPanType, true);
			}	
		} 
		// Row enabled state is written only when that swing is on; when it is off, the rows keep
		// whatever enabled state an earlier call left.
		if(tclInfo.leftRightPan ==1){
			mIVLeftLeftSwing.setEnabled(mIsAirFlowSelection);
			mIVLeftCenterSwing.setEnabled(mIsAirFlowSelection);
			mIVLeftRightSwing.setEnabled(mIsAirFlowSelection);
		}
		if(tclInfo.updownPan ==7){
			mIVUpFarSwing.setEnabled(mIsAirFlowSelection);
			mIVUpCenterSwing.setEnabled(mIsAirFlowSelection);
			mIVUpNearSwing.setEnabled(mIsAirFlowSelection);
		}
		// Each swing switch shows on only when 3D is off and that pan is non-zero; 3D overrides
		// both.
		if (tclInfo.fun3D == 1 || tclInfo.leftRightPan == 0) {
			mIVHSwing.setImageResource(R.drawable.switch_off);
		} else {
			mIVHSwing.setImageResource(R.drawable.switch_on);
		}
		if (tclInfo.fun3D == 1 || tclInfo.updownPan == 0) {
			mIVVSwing.setImageResource(R.drawable.switch_off);
		} else {
			mIVVSwing.setImageResource(R.drawable.switch_on);
		}
		if (tclInfo.fun3D == 1) {
			mIVFan3D.setImageResource(R.drawable.switch_on);
		} else {
			mIVFan3D.setImageResource(R.drawable.switch_off);
		}
		if (tclInfo.humanSensetivefun == 1) {
			mIVFanFace.setImageResource(R.drawable.switch_on);
		} else {
			mIVFanFace.setImageResource(R.drawable.switch_off);
		}
		if (tclInfo.humanSensetivefun == 2) {
			mIVFanAvoid.setImageResource(R.drawable.switch_on);
		} else {
			mIVFanAvoid.setImageResource(R.drawable.switch_off);
		}
	}

	// true表示左右扫风方式，false表示上下扫风方式,type扫风方式类型1-3,parent为被点击的ImagerView的父控件
	@SuppressLint("NewApi")
	private void handleSwing(boolean isLeft, int type, View parent) {
		// Acts only in air-flow-selection mode and only when the clicked direction's swing is
		// running; otherwise the click is silently ignored.
		TCLInfo tclInfo = TCLDataParse.cloneTCLInfo(mContext.mDevice.getTclInfo());
		if (mIsAirFlowSelection) {
			if (isLeft) {
				if (tclInfo.leftRightPan == 0) {
					return;
				}
				// All three rows are cleared first, so at most one row per direction stays
				// highlighted.
				initShowSwing(isLeft, 1, false);
				initShowSwing(isLeft, 2, false);
				initShowSwing(isLeft, 3, false);
				// Clicking the selected row deselects it: with mLeftRightPanType 2, clicking 2
				// sets it to 0 and leaves every row plain, while clicking 3 highlights row 3 and
				// stores 3.
				if (mLeftRightPanType == type) {
					mLeftRightPanType = 0;
				} else {
					boolean isPress = true;
					if (type == 0) {
						isPress = false;
					}
					initShowSwing(isLeft, type, isPress);
					mLeftRightPanType = type;
				}
			} else {
				if (tclInfo.updownPan == 0) {
					return;
				}
				initShowSwing(isLeft, 1, false);
				initShowSwing(isLeft, 2, false);
				initShowSwing(isLeft, 3, false);
				if (mUpdownPanType == type) {
					mUpdownPanType = 0;
				} else {
					initShowSwing(isLeft, type, true);
					mUpdownPanType = type;
				}
				// The up-down branch re-sends updownPan as 7 so that a command changing only the
				// position also keeps vertical swing on.
				tclInfo.updownPan = 7;
			}
			// Both stored types are written to the copy, so the direction not clicked keeps its
			// current position.
			tclInfo.updownPanType = mUpdownPanType;
			tclInfo.leftRightPanType = mLeftRightPanType;
			int data = (tclInfo.updownPanType << 5) + (tclInfo.leftRightPanType << 2);
			// The rows were already redrawn above, before the device confirms the change.
			mContext.controlEair(tclInfo);
		}
	}

	// true表示左右扫风方式，false表示上下扫风方式,type扫风方式类型1-3
	@SuppressLint("NewApi")
	private void initShowSwing(boolean isLeft, int type, boolean isPress) {
		// Slot 0 is null, so the row indexes 1 to 3 line up directly with the array; type 0 picks
		// the null slot and skips the update.
		RelativeLayout[] leftRLs = new RelativeLayout[] { null, mRLLeftLeftSwing, mRLLeftCenterSwing, mRLLeftRightSwing };
		RelativeLayout[] upRLs = new RelativeLayout[] { null, mRLUpFarSwing, mRLUpCenterSwing, mRLUpNearSwing };
		// Up-down rows are the default and left-right rows replace them when isLeft is true; for
		// example, (false, 2, true) selects mRLUpCenterSwing.
		RelativeLayout panRL = upRLs[type];
		if (isLeft) {
			panRL = leftRLs[type];
		}
		// A pressed row gets the shape_relative_white background and half_black text, while an
		// unpressed row gets shape_relative_white2 with text_white.
		int BackgroundResId = R.drawable.shape_relative_white2;
		if (isPress) {
			BackgroundResId = R.drawable.shape_relative_white;
		}
		if (panRL != null) {
			panRL.setBackground(mContext.getResources().getDrawable(BackgroundResId));
		}
		TextView[] leftTVs = new TextView[] { null, mTVLeftLeftSwing, mTVLeftCenterSwing, mTVLeftRightSwing };
		TextView[] upTVs = new TextView[] { null, mTVUpFarSwing, mTVUpCenterSwing, mTVUpNearSwing };
		// Text views are chosen by the same index as the layouts, so a row's background and label
		// always change together.
		TextView panTV = upTVs[type];
		if (isLeft) {
			panTV = leftTVs[type];
		}
		int textColor = R.color.text_white;
		if (isPress) {
			textColor = R.color.half_black;
		}
		if (panTV != null) {
			panTV.setTextColor(mContext.getResources().getColor(textColor));
		}
	}
}
