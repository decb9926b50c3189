/*
 * Shows a popup for choosing among four sleep modes and for editing a ten-point custom sleep curve
 * on a DragLineGraph. Each mode button copies the shared AirApplication.mControlInfo, changes the
 * copy and sends it through the activity's controlEair. Tapping the mode that is already active
 * sends sleepMode 0, which switches it off. The custom curve is stored in UserSettingUnit as ten
 * comma-separated integers: init() loads it into the graph, the OK button saves and sends it, and
 * initView syncs it from the device when sleepMode is 4. shouldRefreshSleep stops initView from
 * overwriting the curve while the editor is open.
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
import android.widget.RelativeLayout;

import com.norvidor.parse.tclac.TCLInfo;
import com.ralsadex.aircondition.AirApplication;
import com.ralsadex.aircondition.R;
import com.ralsadex.aircondition.activity.TclOwnHomePageActivity;
import com.ralsadex.aircondition.common.CommonUnit;
import com.ralsadex.aircondition.common.TCLDataParse;
import com.ralsadex.aircondition.common.UserSettingUnit;
import com.ralsadex.aircondition.net.ControlCallBack;

public class TclOwnSleepPopupWindow extends PopupWindow{
	private TclOwnHomePageActivity mContext;
	private View mView;
	private ImageView mIVCancel;
	// 带返回健
	private ImageView mIVBack;
	private ImageView mIvSetCancel;
	private ImageView mIvSetOK;
	// 几种睡眠模式
	private ImageView mIVNormal;
	private ImageView mIVOld;
	private ImageView mIVChild;
	private ImageView mIVCustom;
	private ImageView mIVEdit;

	// 展示模式
	private RelativeLayout mLayoutSleep;
	// 编辑
	private RelativeLayout mLayoutSleepLine;

	private DragLineGraph mDragSleep;
	private UserSettingUnit mSettingUnit;
	private LayoutInflater mInflater;
	private View mContentView;
	/**
	 * True while the mode panel is shown, false while the curve editor is open. Only while it is
	 * true may initView replace the graph and the stored curve with the device's values.
	 */
	private boolean shouldRefreshSleep = true;
	private int mHeight;
	private int mTitleHeight;
	private int mStatusHeight;

	/**
	 * Sizes the window the same way as the other popups: the given pixel height minus the 37dp
	 * title strip and the status bar, so show() can place it just beneath them.
	 */
	public TclOwnSleepPopupWindow(Context context, View view, int height) {
		super(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mContext = (TclOwnHomePageActivity) context;
		mInflater = LayoutInflater.from(mContext);
		mView = view;
		mHeight = height;
		mTitleHeight = CommonUnit.dip2px(mContext, 37.0F);
		Rect r = new Rect();
		mView.getWindowVisibleDisplayFrame(r);
		mStatusHeight = r.top;
		setHeight(mHeight - mTitleHeight - mStatusHeight);
	}
	
	public TclOwnSleepPopupWindow init() {
		mContentView = mInflater.inflate(R.layout.sleep_layout, null);
		this.setContentView(mContentView);
		findView();
		setListener();
		// mSettingUnit must exist before the stored curve is read below and before initView, which
		// writes to it when sleepMode is 4. The listeners use it only when clicked, so wiring them
		// earlier is fine.
		mSettingUnit = new UserSettingUnit(mContext);
		// The stored line needs at least ten comma-separated integers. Fewer entries throw
		// ArrayIndexOutOfBoundsException, and non-numeric text throws NumberFormatException.
		String[] sleepLines = mSettingUnit.getSleepLine().split(",");
		int[] value = new int[10];
		for (int i = 0; i < 10; i++) {
			value[i] = Integer.parseInt(sleepLines[i]);
		}
		mDragSleep.setYValues(value);
		this.setBackgroundDrawable(new ColorDrawable(0x00000000));
		this.setFocusable(true);
		initView(AirApplication.mControlInfo);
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
				TclOwnSleepPopupWindow.this.dismiss();
			}
		});
		
		// The cancel icon in the editor closes the whole popup, not just the editor, and it does
		// not save the dragged curve.
		mIvSetCancel.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				TclOwnSleepPopupWindow.this.dismiss();
			}
		});
		
		mIVBack.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// Back returns to the mode panel without sending or saving anything. The next
				// initView may then overwrite the graph from the device again.
				mLayoutSleep.setVisibility(View.VISIBLE);
				mLayoutSleepLine.setVisibility(View.GONE);
				shouldRefreshSleep = true;
			}
		});
		
		mIvSetOK.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// The edit is made on a clone, so the shared control info changes only through
				// whatever controlEair does with the copy.
				TCLInfo mControlInfo = TCLDataParse.cloneTCLInfo(AirApplication.mControlInfo);
				int[] values = mDragSleep.getYValues();
				// Any other number of points makes the tap do nothing: no save and no send.
				if (values.length == 10) {
					mControlInfo.sleepTemp1 = values[0];
					mControlInfo.sleepTemp2 = values[1];
					mControlInfo.sleepTemp3 = values[2];
					mControlInfo.sleepTemp4 = values[3];
					mControlInfo.sleepTemp5 = values[4];
					mControlInfo.sleepTemp6 = values[5];
					mControlInfo.sleepTemp7 = values[6];
					mControlInfo.sleepTemp8 = values[7];
					mControlInfo.sleepTemp9 = values[8];
					mControlInfo.sleepTemp10 = values[9];
				
					// Joins the points with commas and then drops the trailing comma, e.g.
					// 26,25,24 becomes "26,25,24". The curve is saved locally before it is sent,
					// so it stays saved even if sending fails.
					StringBuffer sbSleepLine = new StringBuffer();
					for (int i = 0; i < 10; i++) {
						sbSleepLine.append(values[i]).append(",");
					}
					sbSleepLine.deleteCharAt(sbSleepLine.length() - 1);
					mSettingUnit.setSleepLine(sbSleepLine.toString());
				
					// Only a successful send closes the editor and turns refreshing back on. On
					// failure the editor stays open with the dragged values.
					mContext.controlEair(mControlInfo,new ControlCallBack() {
					
						@Override
						public void succCallback() {
							mLayoutSleep.setVisibility(View.VISIBLE);
							mLayoutSleepLine.setVisibility(View.GONE);
							shouldRefreshSleep = true;
						}
					
						@Override
						public void failedCallback() {
						
						}
					});
				}
			}
		});
		
		mIVNormal.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				TCLInfo mControlInfo = TCLDataParse.cloneTCLInfo(AirApplication.mControlInfo);
				if (mControlInfo.sleepMode == 1) {
					mControlInfo.sleepMode = 0;
					mContext.controlEair(mControlInfo);
				}else {
					// Turning a sleep mode on is refused with a toast when mode is 2 or 7 or
					// humanSensetivefun is nonzero. Turning the active mode off has no such check.
					if(mControlInfo.mode == 2 || mControlInfo.mode == 7 || mControlInfo.humanSensetivefun != 0){
						CommonUnit.toastShow(mContext, R.string.oprate_forbid);
					}else{
						// Turning a sleep mode on also clears econemy and powerful in the same
						// command. The old, child and custom buttons repeat this pattern with
						// sleepMode 2, 3 and 4.
						mControlInfo.sleepMode = 1;
						mControlInfo.econemy = 0;
						mControlInfo.powerful = 0;
						mContext.controlEair(mControlInfo);
					}
				}
			}
		});
		
		mIVOld.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				TCLInfo mControlInfo = TCLDataParse.cloneTCLInfo(AirApplication.mControlInfo);
				if (mControlInfo.sleepMode == 2) {
					mControlInfo.sleepMode = 0;
					mContext.controlEair(mControlInfo);
				}else {
					if(mControlInfo.mode == 2 || mControlInfo.mode == 7 || mControlInfo.humanSensetivefun != 0){
						CommonUnit.toastShow(mContext, R.string.oprate_forbid);
					}else{
						mControlInfo.sleepMode = 2;
						mControlInfo.econemy = 0;
						mControlInfo.powerful = 0;
						mContext.controlEair(mControlInfo);
					}
				}
			}
		});
		
		mIVChild.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				TCLInfo mControlInfo = TCLDataParse.cloneTCLInfo(AirApplication.mControlInfo);
				if (mControlInfo.sleepMode == 3) {
					mControlInfo.sleepMode = 0;
					mContext.controlEair(mControlInfo);
				}else {
					if(mControlInfo.mode == 2 || mControlInfo.mode == 7 || mControlInfo.humanSensetivefun != 0){
						CommonUnit.toastShow(mContext, R.string.oprate_forbid);
					}else{
						mControlInfo.sleepMode = 3;
						mControlInfo.econemy = 0;
						mControlInfo.powerful = 0;
						mContext.controlEair(mControlInfo);
					}
				}
			}
		});
		
		mIVCustom.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				 TCLInfo mControlInfo = TCLDataParse.cloneTCLInfo(AirApplication.mControlInfo);
				 if(mControlInfo.sleepMode == 4) {
					 mControlInfo.sleepMode = 0;
					 mContext.controlEair(mControlInfo);
				 }else{
					 if(mControlInfo.mode == 2 || mControlInfo.mode == 7 || mControlInfo.humanSensetivefun != 0){
						CommonUnit.toastShow(mContext, R.string.oprate_forbid);
					}else{
						mControlInfo.sleepMode = 4;
						mControlInfo.econemy = 0;
						mControlInfo.powerful = 0;
						// Custom mode sends the curve saved in UserSettingUnit, not the points
						// currently on the graph. Unsaved drags in the editor are therefore not
						// used.
						String[] mSleepLineArray = mSettingUnit.getSleepLine().split(",");
						mControlInfo.sleepTemp1 = Integer.parseInt(mSleepLineArray[0]);
						mControlInfo.sleepTemp2 = Integer.parseInt(mSleepLineArray[1]);
						mControlInfo.sleepTemp3 = Integer.parseInt(mSleepLineArray[2]);
						mControlInfo.sleepTemp4 = Integer.parseInt(mSleepLineArray[3]);
						mControlInfo.sleepTemp5 = Integer.parseInt(mSleepLineArray[4]);
						mControlInfo.sleepTemp6 = Integer.parseInt(mSleepLineArray[5]);
						mControlInfo.sleepTemp7 = Integer.parseInt(mSleepLineArray[6]);
						mControlInfo.sleepTemp8 = Integer.parseInt(mSleepLineArray[7]);
						mControlInfo.sleepTemp9 = Integer.parseInt(mSleepLineArray[8]);
						mControlInfo.sleepTemp10 = Integer.parseInt(mSleepLineArray[9]);
						mContext.controlEair(mControlInfo);
					 }
				 }
			}
		});
		
		mIVEdit.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// Opening the editor blocks refreshing, so device updates arriving through
				// initView cannot reset the points being dragged. The graph is then redrawn.
				mLayoutSleep.setVisibility(View.GONE);
				mLayoutSleepLine.setVisibility(View.VISIBLE);
				shouldRefreshSleep = false;
				mDragSleep.invalidate();
			}
		});
	}
	
	// 显示弹框
	public void show() {
		this.showAtLocation(mView, Gravity.TOP, 0, mTitleHeight + mStatusHeight);

	}
	
	public void initView(TCLInfo Info) {
		// Only the stored custom curve is synced here, and only when the device reports sleepMode
		// 4 and the editor is closed.
		if (shouldRefreshSleep) {
			if (Info.sleepMode == 4) {
				int[] value = {Info.sleepTemp1, Info.sleepTemp2, Info.sleepTemp3, Info.sleepTemp4, Info.sleepTemp5, Info.sleepTemp6,
						Info.sleepTemp7, Info.sleepTemp8, Info.sleepTemp9, Info.sleepTemp10};
				for (int i = 0; i < 10; i++) {
					// Any point outside 16 to 31 is replaced by 26 before it is stored and drawn,
					// e.g. {0, 27, ...} becomes {26, 27, ...}.
					if (value[i] < 16 || value[i] > 31) {
						value[i] = 26;
					}
				}
				StringBuffer sbSleepLine = new StringBuffer();
				for (int i = 0; i < 10; i++) {
					sbSleepLine.append(value[i]).append(",");
				}
				sbSleepLine.deleteCharAt(sbSleepLine.length() - 1);
				mSettingUnit.setSleepLine(sbSleepLine.toString());
				mDragSleep.setYValues(value);
			}
		}
		
		// The active mode's button gets a white background and its selected icon, and the other
		// three are reset. Any sleepMode other than 1 to 4, such as 0, shows all four unselected.
		if (Info.sleepMode == 1) {
			mIVNormal.setBackgroundResource(R.drawable.shape_solid_white);
			mIVNormal.setImageResource(R.drawable.sleep_normal_selected);
			mIVOld.setBackgroundResource(R.drawable.shape_solid_none);
			mIVOld.setImageResource(R.drawable.sleep_old_normal);
			mIVChild.setBackgroundResource(R.drawable.shape_solid_none);
			mIVChild.setImageResource(R.drawable.sleep_child_normal);
			mIVCustom.setBackgroundResource(R.drawable.shape_solid_none);
			mIVCustom.setImageResource(R.drawable.sleep_custom_normal);
		} else if (Info.sleepMode == 2) {
			mIVNormal.setBackgroundResource(R.drawable.shape_solid_none);
			mIVNormal.setImageResource(R.drawable.sleep_normal_normal);
			mIVOld.setBackgroundResource(R.drawable.shape_solid_white);
			mIVOld.setImageResource(R.drawable.sleep_old_selected);
			mIVChild.setBackgroundResource(R.drawable.shape_solid_none);
			mIVChild.setImageResource(R.drawable.sleep_child_normal);
			mIVCustom.setBackgroundResource(R.drawable.shape_solid_none);
			mIVCustom.setImageResource(R.drawable.sleep_custom_normal);
		} else if (Info.sleepMode == 3) {
			mIVNormal.setBackgroundResource(R.drawable.shape_solid_none);
			mIVNormal.setImageResource(R.drawable.sleep_normal_normal);
			mIVOld.setBackgroundResource(R.drawable.shape_solid_none);
			mIVOld.setImageResource(R.drawable.sleep_old_normal);
			mIVChild.setBackgroundResource(R.drawable.shape_solid_white);
			mIVChild.setImageResource(R.drawable.sleep_child_selected);
			mIVCustom.setBackgroundResource(R.drawable.shape_solid_none);
			mIVCustom.setImageResource(R.drawable.sleep_custom_normal);
		} else if (Info.sleepMode == 4) {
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
