/*
 * Shows a full-width popup below the title and status bars where the user picks a sleep mode or
 * edits a ten-point custom sleep line. The caller constructs it, calls init() once, then show().
 * init inflates the views, wires the click handlers and loads the stored line from UserSettingUnit
 * into the DragLineGraph. Mode buttons and the confirm button fill a TCLInfo from cloneTCLInfo of
 * the device's current one and pass it to HomePageActivity.controlEair. The public initView
 * repaints the mode selection from a TCLInfo and, while mShouldRefreshSleep is true, copies a
 * custom line into both the graph and the settings.
 */
package com.ralsadex.aircondition.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.norvidor.parse.tclac.TCLInfo;
import com.ralsadex.aircondition.R;
import com.ralsadex.aircondition.activity.HomePageActivity;
import com.ralsadex.aircondition.common.CommonUnit;
import com.ralsadex.aircondition.common.TCLDataParse;
import com.ralsadex.aircondition.common.UserSettingUnit;
import com.ralsadex.aircondition.net.ControlCallBack;

public class SleepPopupWindow extends PopupWindow {
	private ImageView			mIVCancel, mIVBack, mIvSetCancel, mIvSetOK, mIVNormal, mIVOld,
		mIVChild, mIVCustom, mIVEdit;
	private RelativeLayout		mLayoutSleep, mLayoutSleepLine;
	private DragLineGraph		mDragSleep;
	private LayoutInflater		mInflater;
	private HomePageActivity	mContext;
	private View				mContentView;
	private UserSettingUnit		mSettingUnit;
	private View				mView;
	private int					mHeight, mTitleHeight, mStatusHeight;
	/**
	 * False while the line editor is visible, so that initView does not overwrite points the user
	 * is dragging. It is set back to true by the back button or by a successful send.
	 */
	private boolean				mShouldRefreshSleep	= true;
	
	/**
	 * The context must be a HomePageActivity, because the cast throws ClassCastException
	 * otherwise. The height left for the popup is the given height minus the title band and the
	 * status bar. For example, with height 1920, dip2px returning 111 and rect.top equal to 72,
	 * the popup height is 1737.
	 */
	public SleepPopupWindow(Context context, View view, int height) {
		super(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		this.mContext = (HomePageActivity) context;
		this.mInflater = LayoutInflater.from(mContext);
		this.mView = view;
		this.mHeight = height;
		mTitleHeight = CommonUnit.dip2px(mContext, 37);
		Rect rect = new Rect();
		mView.getWindowVisibleDisplayFrame(rect);
		mStatusHeight = rect.top;
		setHeight(mHeight - mTitleHeight - mStatusHeight);
	}
	
	/**
	 * Order matters here. findView must run before setListener, which attaches handlers to the
	 * found views. mSettingUnit must exist before initView, which can write to it. The graph is
	 * first filled from settings so that initView can then replace it with the device's values in
	 * custom mode.
	 */
	public SleepPopupWindow init() {
		mContentView = mInflater.inflate(R.layout.sleep_layout, null);
		setContentView(mContentView);
		findView();
		setListener();
		mSettingUnit = new UserSettingUnit(mContext);
		// The stored line must hold at least ten comma-separated integers. Fewer entries throw
		// ArrayIndexOutOfBoundsException, and a non-numeric entry throws NumberFormatException.
		String[] sleepLines = mSettingUnit.getSleepLine().split(",");
		int[] sleepY = new int[10];
		for (int i = 0; i < 10; i++) {
			sleepY[i] = Integer.parseInt(sleepLines[i]);
		}
		mDragSleep.setYValues(sleepY);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setFocusable(true);
		initView(mContext.mDevice.getTclInfo());
		return this;
	}
	
	private void findView() {
		mIVCancel = (ImageView) mContentView.findViewById(R.id.iv_cancel);
		mIVBack = (ImageView) mContentView.findViewById(R.id.iv_back);
		mIvSetCancel = (ImageView) mContentView.findViewById(R.id.iv_set_cancel);
		mIvSetOK = (ImageView) mContentView.findViewById(R.id.iv_set_ok);
		mLayoutSleep = (RelativeLayout) mContentView.findViewById(R.id.layout_sleep);
		mLayoutSleepLine = (RelativeLayout) mContentView.findViewById(R.id.layout_sleep_line);
		mIVNormal = (ImageView) mContentView.findViewById(R.id.iv_normal);
		mIVOld = (ImageView) mContentView.findViewById(R.id.iv_old);
		mIVChild = (ImageView) mContentView.findViewById(R.id.iv_child);
		mIVCustom = (ImageView) mContentView.findViewById(R.id.iv_custom);
		mIVEdit = (ImageView) mContentView.findViewById(R.id.iv_edit);
		mDragSleep = (DragLineGraph) mContentView.findViewById(R.id.drag_sleep);
	}
	
	private void setListener() {
		mIVCancel.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// Closes the popup without changing which layout is visible.
				dismiss();
			}
		});
		mIvSetCancel.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// Dismisses from the editor without restoring the mode list or resetting
				// mShouldRefreshSleep.
				dismiss();
			}
		});
		mIVBack.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				mLayoutSleep.setVisibility(View.VISIBLE);
				mLayoutSleepLine.setVisibility(View.GONE);
				mShouldRefreshSleep = true;
			}
		});
		mIvSetOK.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				TCLInfo tInfo = TCLDataParse.cloneTCLInfo(mContext.mDevice.getTclInfo());
				int[] temps = mDragSleep.getYValues();
				// Any other length sends nothing and leaves the editor open.
				if (temps.length == 10) {
					tInfo.sleepTemp1 = temps[0];
					tInfo.sleepTemp2 = temps[1];
					tInfo.sleepTemp3 = temps[2];
					tInfo.sleepTemp4 = temps[3];
					tInfo.sleepTemp5 = temps[4];
					tInfo.sleepTemp6 = temps[5];
					tInfo.sleepTemp7 = temps[6];
					tInfo.sleepTemp8 = temps[7];
					tInfo.sleepTemp9 = temps[8];
					tInfo.sleepTemp10 = temps[9];
					StringBuffer sbSleepLine = new StringBuffer();
					for (int i = 0; i < 10; i++) {
						sbSleepLine.append(temps[i]).append(",");
					}
					// Drops the trailing comma, giving a string such as
					// "26,26,25,25,24,24,25,26,26,26", which is the format init and the custom
					// button split on.
					sbSleepLine.deleteCharAt(sbSleepLine.length() - 1);
					// The line is saved before the send, so it stays stored even if controlEair
					// then fails.
					mSettingUnit.setSleepLine(sbSleepLine.toString());
					mContext.controlEair(tInfo, new ControlCallBack() {
						
						@Override
						public void succCallback() {
							// The mode list is shown again only after a successful send. On
							// failure the editor stays open with refresh still blocked.
							mLayoutSleep.setVisibility(View.VISIBLE);
							mLayoutSleepLine.setVisibility(View.GONE);
							mShouldRefreshSleep = true;
						}
						
						@Override
						public void failedCallback() {
						}
					});
				}
			}
		});
		
		// sleep modes: 0 off, 1 normal, 2 old, 3 child, 4 custom; modes 2 and 7 forbid sleep
		mIVNormal.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// Tapping the mode that is already active sends sleepMode 0. Otherwise the request
				// is refused while humanSensetivefun is nonzero, or in the listed device modes.
				// When sleep is enabled, econemy and powerful are cleared in the same command. The
				// three buttons below follow the same pattern.
				TCLInfo tInfo = TCLDataParse.cloneTCLInfo(mContext.mDevice.getTclInfo());
				if (tInfo.sleepMode == 1) {
					tInfo.sleepMode = 0;
					mContext.controlEair(tInfo);
				} else {
					if (tInfo.mode == 2 || tInfo.mode == 7 || tInfo.humanSensetivefun != 0) {
						CommonUnit.toastShow(mContext, R.string.oprate_forbid);
					} else {
						tInfo.sleepMode = 1;
						tInfo.econemy = 0;
						tInfo.powerful = 0;
						mContext.controlEair(tInfo);
					}
				}
			}
		});
		mIVOld.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				TCLInfo tInfo = TCLDataParse.cloneTCLInfo(mContext.mDevice.getTclInfo());
				if (tInfo.sleepMode == 2) {
					tInfo.sleepMode = 0;
					mContext.controlEair(tInfo);
				} else {
					if (tInfo.mode == 2 || tInfo.mode == 7 || tInfo.humanSensetivefun != 0) {
						CommonUnit.toastShow(mContext, R.string.oprate_forbid);
					} else {
						tInfo.sleepMode = 2;
						tInfo.econemy = 0;
						tInfo.powerful = 0;
						mContext.controlEair(tInfo);
					}
				}
			}
		});
		mIVChild.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				TCLInfo tInfo = TCLDataParse.cloneTCLInfo(mContext.mDevice.getTclInfo());
				if (tInfo.sleepMode == 3) {
					tInfo.sleepMode = 0;
					mContext.controlEair(tInfo);
				} else {
					if (tInfo.mode == 2 || tInfo.mode == 7 || tInfo.humanSensetivefun != 0) {
						CommonUnit.toastShow(mContext, R.string.oprate_forbid);
					} else {
						tInfo.sleepMode = 3;
						tInfo.econemy = 0;
						tInfo.powerful = 0;
						mContext.controlEair(tInfo);
					}
				}
			}
		});
		mIVCustom.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				TCLInfo tInfo = TCLDataParse.cloneTCLInfo(mContext.mDevice.getTclInfo());
				if (tInfo.sleepMode == 4) {
					tInfo.sleepMode = 0;
					mContext.controlEair(tInfo);
				} else {
					if (tInfo.mode == 2 || tInfo.mode == 7 || tInfo.humanSensetivefun != 0) {
						CommonUnit.toastShow(mContext, R.string.oprate_forbid);
					} else {
						tInfo.sleepMode = 4;
						tInfo.econemy = 0;
						tInfo.powerful = 0;
						// Custom mode also sends the ten stored line values. They are parsed here
						// from settings, not read from the graph.
						String[] sleepLines = mSettingUnit.getSleepLine().split(",");
						tInfo.sleepTemp1 = Integer.parseInt(sleepLines[0]);
						tInfo.sleepTemp2 = Integer.parseInt(sleepLines[1]);
						tInfo.sleepTemp3 = Integer.parseInt(sleepLines[2]);
						tInfo.sleepTemp4 = Integer.parseInt(sleepLines[3]);
						tInfo.sleepTemp5 = Integer.parseInt(sleepLines[4]);
						tInfo.sleepTemp6 = Integer.parseInt(sleepLines[5]);
						tInfo.sleepTemp7 = Integer.parseInt(sleepLines[6]);
						tInfo.sleepTemp8 = Integer.parseInt(sleepLines[7]);
						tInfo.sleepTemp9 = Integer.parseInt(sleepLines[8]);
						tInfo.sleepTemp10 = Integer.parseInt(sleepLines[9]);
						mContext.controlEair(tInfo);
					}
				}
			}
		});
		mIVEdit.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// Switches to the line editor and blocks refresh so device updates cannot move the
				// points. invalidate redraws the graph with its current values.
				mLayoutSleep.setVisibility(View.GONE);
				mLayoutSleepLine.setVisibility(View.VISIBLE);
				mShouldRefreshSleep = false;
				mDragSleep.invalidate();
			}
		});
	}
	
	public void show() {
		// The y offset equals the title band plus the status bar, so the popup starts just below
		// them and its height fills the rest.
		showAtLocation(mView, Gravity.TOP, 0, mTitleHeight + mStatusHeight);
	}
	
	public void initView(TCLInfo tInfo) {
		// Runs only in custom mode and only when the editor is not in use. Any value outside 16 to
		// 31 is replaced with 26. For example, device values 0,27,… become 26,27,… before they are
		// saved and drawn.
		if (mShouldRefreshSleep && tInfo.sleepMode == 4) {
			int[] sleepTemps = new int[10];
			sleepTemps[0] = tInfo.sleepTemp1;
			sleepTemps[1] = tInfo.sleepTemp2;
			sleepTemps[2] = tInfo.sleepTemp3;
			sleepTemps[3] = tInfo.sleepTemp4;
			sleepTemps[4] = tInfo.sleepTemp5;
			sleepTemps[5] = tInfo.sleepTemp6;
			sleepTemps[6] = tInfo.sleepTemp7;
			sleepTemps[7] = tInfo.sleepTemp8;
			sleepTemps[8] = tInfo.sleepTemp9;
			sleepTemps[9] = tInfo.sleepTemp10;
			for (int i = 0; i < 10; i++) {
				if (sleepTemps[i] < 16 || sleepTemps[i] > 31) {
					sleepTemps[i] = 26;
				}
			}
			StringBuffer sbSleepLine = new StringBuffer();
			for (int i = 0; i < 10; i++) {
				sbSleepLine.append(sleepTemps[i]).append(",");
			}
			sbSleepLine.deleteCharAt(sbSleepLine.length() - 1);
			mSettingUnit.setSleepLine(sbSleepLine.toString());
			mDragSleep.setYValues(sleepTemps);
		}
		
		// Sleep modes 1 to 4 each highlight exactly one button and reset the other three. Any
		// other value, including 0, shows all four buttons unselected.
		if (tInfo.sleepMode == 1) {
			mIVNormal.setBackgroundResource(R.drawable.shape_solid_white);
			mIVNormal.setImageResource(R.drawable.sleep_normal_selected);
			mIVOld.setBackgroundResource(R.drawable.shape_solid_none);
			mIVOld.setImageResource(R.drawable.sleep_old_normal);
			mIVChild.setBackgroundResource(R.drawable.shape_solid_none);
			mIVChild.setImageResource(R.drawable.sleep_child_normal);
			mIVCustom.setBackgroundResource(R.drawable.shape_solid_none);
			mIVCustom.setImageResource(R.drawable.sleep_custom_normal);
		} else if (tInfo.sleepMode == 2) {
			mIVNormal.setBackgroundResource(R.drawable.shape_solid_none);
			mIVNormal.setImageResource(R.drawable.sleep_normal_normal);
			mIVOld.setBackgroundResource(R.drawable.shape_solid_white);
			mIVOld.setImageResource(R.drawable.sleep_old_selected);
			mIVChild.setBackgroundResource(R.drawable.shape_solid_none);
			mIVChild.setImageResource(R.drawable.sleep_child_normal);
			mIVCustom.setBackgroundResource(R.drawable.shape_solid_none);
			mIVCustom.setImageResource(R.drawable.sleep_custom_normal);
		} else if (tInfo.sleepMode == 3) {
			mIVNormal.setBackgroundResource(R.drawable.shape_solid_none);
			mIVNormal.setImageResource(R.drawable.sleep_normal_normal);
			mIVOld.setBackgroundResource(R.drawable.shape_solid_none);
			mIVOld.setImageResource(R.drawable.sleep_old_normal);
			mIVChild.setBackgroundResource(R.drawable.shape_solid_white);
			mIVChild.setImageResource(R.drawable.sleep_child_selected);
			mIVCustom.setBackgroundResource(R.drawable.shape_solid_none);
			mIVCustom.setImageResource(R.drawable.sleep_custom_normal);
		} else if (tInfo.sleepMode == 4) {
			mIVNormal.setBackgroundResource(R.drawable.shape_solid_none);
			mIVNormal.setImageResource(R.drawable.sleep_normal_normal);
			mIVOld.setBackgroundResource(R.drawable.shape_solid_none);
			mIVOld.setImageResource(R.drawable.sleep_old_normal);
			mIVChild.setBackgroundResource(R.drawable.shape_solid_none);
			mIVChild.setImageResource(R.drawable.sleep_child_normal);
			mIVCustom.setBackgroundResource(R.drawable.shape_solid_white);
			mIVCustom.setImageResource(R.drawable.sleep_custom_selected);
		} else {
			mIVNormal.setBackgroundResource(R.drawable.shape_solid_none);
			mIVNormal.setImageResource(R.drawable.sleep_normal_normal);
			mIVOld.setBackgroundResource(R.drawable.shape_solid_none);
			mIVOld.setImageResource(R.drawable.sleep_old_normal);
			mIVChild.setBackgroundResource(R.drawable.shape_solid_none);
			mIVChild.setImageResource(R.drawable.sleep_child_normal);
			mIVCustom.setBackgroundResource(R.drawable.shape_solid_none);
			mIVCustom.setImageResource(R.drawable.sleep_custom_normal);
		}
	}
}
