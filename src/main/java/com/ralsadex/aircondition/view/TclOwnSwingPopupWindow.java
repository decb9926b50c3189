/*
 * A popup of five airflow toggles: horizontal swing, vertical swing, 3D fan, and two human-sensing
 * modes that share humanSensetivefun (1 for face, 2 for avoid). Each click takes cloneTCLInfo of
 * AirApplication.mControlInfo and edits that object so the modes exclude each other. It then hands
 * the object to the activity's controlEair. The click handlers never change images themselves, so
 * the switches change only when initView() is called again with a TCLInfo. Setup order and sizing
 * follow the same pattern as the other popups: construct, init(), then show().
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
import com.ralsadex.aircondition.common.TCLDataParse;

public class TclOwnSwingPopupWindow extends PopupWindow {
	private TclOwnHomePageActivity mContext;
	private LayoutInflater mInflater;
	private View mContentView;
	private ImageView mIVCancel;
	
	private ImageView mIVHSwing;
	private ImageView mIVVSwing;
	
	private ImageView mIVFan3D;
	private ImageView mIVFanFace;
	private ImageView mIVFanAvoid;
	
	private View mView;
	private int mTitleHeight;
	private int mStatusHeight;
	private int mHeight;

	
	/**
	 * Height is the given total minus the 37dp title bar and the status bar top, which matches the
	 * offset used in show().
	 */
	public TclOwnSwingPopupWindow(Context context, View parent, int height) {
		super(parent, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		mContext = (TclOwnHomePageActivity) context;
		mInflater = LayoutInflater.from(mContext);
		mView = parent;
		mHeight = height;
		mTitleHeight = CommonUnit.dip2px(mContext, 37);
		
		Rect frame = new Rect();
		mView.getWindowVisibleDisplayFrame(frame);
		mStatusHeight = frame.top;
		
		this.setHeight(mHeight - mTitleHeight - mStatusHeight);
	}
	
	public TclOwnSwingPopupWindow init() {
		mContentView = mInflater.inflate(R.layout.swing_layout, null);
		this.setContentView(mContentView);
		
		findView();
		setListener();
		
		// 设置弹出窗体可点击
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
        this.setFocusable(true);
        
        initView(AirApplication.mControlInfo);
        return this;
	}
	
	private void findView() {
		mIVCancel = (ImageView) mContentView.findViewById(R.id.iv_cancel);
		mIVHSwing = (ImageView) mContentView.findViewById(R.id.iv_h_swing);
		mIVVSwing = (ImageView) mContentView.findViewById(R.id.iv_v_swing);
		mIVFan3D = (ImageView) mContentView.findViewById(R.id.iv_fan3d);
		mIVFanFace = (ImageView) mContentView.findViewById(R.id.iv_fan_face);
		mIVFanAvoid = (ImageView) mContentView.findViewById(R.id.iv_fan_avoid);
	}
	
	private void setListener() {
		mIVCancel.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				dismiss();
			}
		});
		
		mIVHSwing.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// The object is edited and passed to controlEair; this handler does not touch
				// mControlInfo directly.
				TCLInfo info = TCLDataParse.cloneTCLInfo(AirApplication.mControlInfo);
				// If 3D is on, turning on horizontal swing turns 3D off and vertical swing off,
				// for example fun3D 1, leftRightPan 0 becomes fun3D 0, leftRightPan 1, updownPan
				// 0. Otherwise leftRightPan is toggled, and switching it on clears human sensing
				// but keeps vertical swing.
				if (info.fun3D == 1) {
					info.fun3D = 0;
					info.leftRightPan = 1;
					info.updownPan = 0;
				} else {
					if (info.leftRightPan == 1) {
						info.leftRightPan = 0;
					} else {
						info.leftRightPan = 1;
						info.humanSensetivefun = 0;
					}
				}
				
				mContext.controlEair(info);
			}
		});
		
		
		mIVVSwing.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				TCLInfo info = TCLDataParse.cloneTCLInfo(AirApplication.mControlInfo);
				// Vertical swing on is written as updownPan 7 and tested as exactly 7. A nonzero
				// value other than 7 shows as on in initView, and a click sets it to 7.
				if (info.fun3D == 1) {
					info.fun3D = 0;
					info.updownPan = 7;
					info.leftRightPan = 0;
				} else {
					if (info.updownPan == 7) {
						info.updownPan = 0;
					} else {
						info.updownPan = 7;
						info.humanSensetivefun = 0;
					}
				}
				
				mContext.controlEair(info);
			}
		});
		
		
		mIVFan3D.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				TCLInfo info = TCLDataParse.cloneTCLInfo(AirApplication.mControlInfo);
				// Either direction zeroes both swings. Turning 3D on also clears human sensing, so
				// 3D runs alone.
				if (info.fun3D == 1) {
					info.fun3D = 0;
					info.leftRightPan = 0;
					info.updownPan = 0;
				} else {
					info.fun3D = 1;
					info.leftRightPan = 0;
					info.updownPan = 0;
					info.humanSensetivefun = 0;
				}
				
				mContext.controlEair(info);
			}
		});
		
		
		mIVFanFace.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				TCLInfo info = TCLDataParse.cloneTCLInfo(AirApplication.mControlInfo);
				// Face and avoid are refused with a toast while sleep mode or 3D is active. In
				// that case nothing is sent.
				if (info.sleepMode != 0 || info.fun3D != 0) {
					CommonUnit.toastShow(mContext, R.string.oprate_forbid);
					return;
				}
				
				// Clicking face while avoid (2) is on goes straight to 1, because the two share
				// one field. Turning face on stops both swings.
				if (info.humanSensetivefun == 1) {
					info.humanSensetivefun = 0;
				} else {
					info.humanSensetivefun = 1;
					info.updownPan = 0;
					info.leftRightPan = 0;
				}
				mContext.controlEair(info);
			}
		});
		
		
		mIVFanAvoid.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				TCLInfo info = TCLDataParse.cloneTCLInfo(AirApplication.mControlInfo);
				if (info.sleepMode != 0 || info.fun3D != 0) {
					CommonUnit.toastShow(mContext, R.string.oprate_forbid);
					return;
				}
				
				// Mirrors the face handler with value 2. Clicking it while face is on replaces
				// face with avoid.
				if (info.humanSensetivefun == 2) {
					info.humanSensetivefun = 0;
				} else {
					info.humanSensetivefun = 2;
					info.updownPan = 0;
					info.leftRightPan = 0;
				}
				mContext.controlEair(info);
			}
		});
		
	}
	
	public void show() {
		this.showAtLocation(mView, Gravity.TOP, 0, mTitleHeight + mStatusHeight);
	}
	
	public void initView(TCLInfo info) {
		// A swing shows as on only when 3D is off and its pan value is nonzero, so 3D hides both
		// swings.
		if (info.fun3D == 1 || info.leftRightPan == 0) {
			mIVHSwing.setImageResource(R.drawable.switch_off);
		} else {
			mIVHSwing.setImageResource(R.drawable.switch_on);
		}
		
		if (info.fun3D == 1 || info.updownPan == 0) {
			mIVVSwing.setImageResource(R.drawable.switch_off);
		} else {
			mIVVSwing.setImageResource(R.drawable.switch_on);
		}
		
		if (info.fun3D == 1) {
			mIVFan3D.setImageResource(R.drawable.switch_on);
		} else {
			mIVFan3D.setImageResource(R.drawable.switch_off);
		}
		
		// Face and avoid read the same field, so at most one of them shows as on.
		if (info.humanSensetivefun == 1) {
			mIVFanFace.setImageResource(R.drawable.switch_on);
		} else {
			mIVFanFace.setImageResource(R.drawable.switch_off);
		}
		
		if (info.humanSensetivefun == 2) {
			mIVFanAvoid.setImageResource(R.drawable.switch_on);
		} else {
			mIVFanAvoid.setImageResource(R.drawable.switch_off);
		}
	}
	
}
