/*
 * Shows a popup under the activity's title bar for viewing and editing the air conditioner's
 * normal on and off timers. init must run after construction and before show: it inflates the
 * layout, finds the views, sets up the hour and minute wheels, wires the clicks and loads values
 * from AirApplication.mControlInfo. Three panels swap visibility: a summary with enable switches,
 * an edit panel holding working on/off times, and a wheel picker that writes one of those working
 * times back, chosen by mSetFlag. Changes reach the device only through the activity's
 * controlEair, always with a TCLInfo from TCLDataParse.cloneTCLInfo.
 */
package com.ralsadex.aircondition.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvidor.parse.tclac.TCLInfo;
import com.ralsadex.aircondition.AirApplication;
import com.ralsadex.aircondition.R;
import com.ralsadex.aircondition.activity.TclOwnHomePageActivity;
import com.ralsadex.aircondition.common.CommonUnit;
import com.ralsadex.aircondition.common.TCLDataParse;
import com.ralsadex.aircondition.net.ControlCallBack;

/**
 * tcl空调定时控制的类
 *
 * @PackageName: com.ralsadex.aircondition.view
 * @ClassName: TclOwnTimePopupWindow
 */
public class TclOwnTimePopupWindow extends PopupWindow {

    /**
     * Values for mSetFlag telling the picker which working time it edits; toSetLayout and
     * saveSetTime treat any value other than ON_SET as the off time.
     */
    private static int ON_SET = 1;
    private static int OFF_SET = 2;

    private View mView;
    private View mContentView;
    private TclOwnHomePageActivity mContext;
    private LayoutInflater mInflater;
    private boolean mShouldInit;
    private RelativeLayout mLayoutTime;
    private RelativeLayout mLayoutTimeSet;
    private ImageView mIVCancel;
    private TextView mTVTimeOn;
    private TextView mTVTimeOff;
    private ImageView mIVEnableOn;
    private ImageView mIVEnableOff;
    private WheelView mWheelHour;
    private WheelView mWheelMin;
    private TextView mTVSetTag;
    private ImageView mIVOK;
    private ImageView mIVBack;
    private ImageView mIVSetCancel;
    private ImageView mIvSetOK;

    private RelativeLayout mLayoutEdit;
    private ImageView mIVBackEdit;
    private ImageView mIVCancelEdit;
    private ImageView mIVOkEdit;

    private RelativeLayout mLayoutNormalOn;
    private RelativeLayout mLayoutNormalOff;
    private TextView mTVOnTimeEdit;
    private TextView mTVOffTimeEdit;
    private ImageView mIVEditAccurate;

    // 开关机时是否启用普通定时
    private int mOnEnable;
    private int mOffEnable;

    /**
     * Timer times as last loaded by initView; each edit session starts from these.
     */
    private int mOnHour;
    private int mOnMin;
    private int mOffHour;
    private int mOffMin;

    /**
     * Working copies changed in the edit and picker panels and sent only by saveTime, so backing
     * out never alters the loaded times above.
     */
    private int mTOnHour;
    private int mTOnMin;
    private int mTOffHour;
    private int mTOffMin;

    private int mHeight;
    private int mTitleHeight;
    private int mStatusHeight;

    private int mSetFlag;

    /**
     * The context must be a TclOwnHomePageActivity or the cast throws. Height is the given height
     * minus a 37dp title bar and the status bar height taken from the visible frame's top; e.g.
     * 1920 px, a 111 px title and a 72 px status bar give 1737 px, matching the y offset used by
     * show.
     */
    public TclOwnTimePopupWindow(Context context, View parent, int height) {
        super(parent, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mContext = (TclOwnHomePageActivity) context;
        mInflater = LayoutInflater.from(mContext);
        mView = parent;
        mHeight = height;
        mTitleHeight = CommonUnit.dip2px(mContext, 37.0F);
        Rect frame = new Rect();
        mView.getWindowVisibleDisplayFrame(frame);
        mStatusHeight = frame.top;
        setHeight(mHeight - mTitleHeight - mStatusHeight);
    }

    /**
     * Views and listeners exist only after this runs, so call it once before show; returning this
     * lets construction and init be chained.
     */
    public TclOwnTimePopupWindow init() {
        mContentView = mInflater.inflate(R.layout.time_layout, null);
        setContentView(mContentView);
        mShouldInit = true;
        findView();

        // The adapter starts at 0, so item index equals value (item 7 is hour 07); toSetLayout and
        // saveSetTime rely on this to pass hours and minutes straight as indices. Cyclic lets 23
        // wrap to 00.
        mWheelHour.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
        mWheelHour.setCenterDrawable(mContext.getResources().getDrawable(
                R.drawable.wheel_center));
        mWheelHour.setCyclic(true);
        mWheelHour.setVisibleItems(5);
        mWheelMin.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
        mWheelMin.setCenterDrawable(mContext.getResources().getDrawable(
                R.drawable.wheel_center));
        mWheelMin.setCyclic(true);
        mWheelMin.setVisibleItems(5);

        setListener();

        // The transparent background keeps only the inflated layout visible, and focusable lets
        // the popup take key and touch focus.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setFocusable(true);
        // Opens on the summary panel with the picker hidden.
        mLayoutTime.setVisibility(View.VISIBLE);
        mLayoutTimeSet.setVisibility(View.GONE);
        initView(AirApplication.mControlInfo);
        return this;
    }

    private void findView() {
        mLayoutTime = (RelativeLayout) mContentView.findViewById(R.id.layout_time);
        mLayoutTimeSet = (RelativeLayout) mContentView.findViewById(R.id.layout_time_set);
        mIVCancel = (ImageView) mContentView.findViewById(R.id.iv_cancel);
        mTVTimeOn = (TextView) mContentView.findViewById(R.id.tv_ontime);
        mTVTimeOff = (TextView) mContentView.findViewById(R.id.tv_offtime);
        mIVEnableOn = (ImageView) mContentView.findViewById(R.id.iv_enable_on);
        mIVEnableOff = (ImageView) mContentView.findViewById(R.id.iv_enable_off);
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
        // 定时界面
        mIVCancel.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                dismiss();
            }
        });

        // 时间选择框
        mIVSetCancel.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                dismiss();
            }
        });


        // Returns to the edit panel without reading the wheels, so the working time stays as it
        // was.
        mIVBack.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                mLayoutEdit.setVisibility(View.VISIBLE);
                mLayoutTimeSet.setVisibility(View.GONE);
            }
        });


        // With the on timer disabled, a tap opens the picker for the on time; with it enabled, a
        // copy with normalTimerSwitchFlag 1 and normalTimerOn 0 is sent to turn it off. This
        // handler does not change the switch image itself.
        mIVEnableOn.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                TCLInfo info = TCLDataParse.cloneTCLInfo(AirApplication.mControlInfo);
                if (info.normalTimerOn == 0) {
                    mSetFlag = ON_SET;
                    toSetLayout();
                } else {
                    info.normalTimerSwitchFlag = 1;
                    info.normalTimerOn = 0;
                    mContext.controlEair(info);
                }
            }
        });

        // Mirrors the on switch, except that disabling the off timer clears both normalTimerOn and
        // normalTimerOff in the sent copy.
        mIVEnableOff.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                TCLInfo info = TCLDataParse.cloneTCLInfo(AirApplication.mControlInfo);
                if (info.normalTimerOff == 0) {
                    mSetFlag = OFF_SET;
                    toSetLayout();
                } else {
                    info.normalTimerSwitchFlag = 1;
                    info.normalTimerOn = 0;
                    info.normalTimerOff = 0;
                    mContext.controlEair(info);
                }
            }
        });


        // Confirming the picker stores the wheel values into the working time via saveSetTime.
        mIvSetOK.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                saveSetTime();
            }
        });

        mIVOK.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                dismiss();
            }
        });

        ////////////////////////精确定时界面的时间设定可点击/////////////////////////////
        // 编辑框返回的按钮
        mIVBackEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLayoutEdit.setVisibility(View.GONE);
                mLayoutTime.setVisibility(View.VISIBLE);
            }
        });

        mIVCancelEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // 编辑框保存定时
        mIVOkEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTime();
            }
        });

        // 设定时间的点击
        mLayoutNormalOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSetFlag = ON_SET;
                toSetLayout();
            }
        });
        mLayoutNormalOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSetFlag = OFF_SET;
                toSetLayout();
            }
        });

        // Opening the edit panel copies the loaded times into the working copies and shows them,
        // discarding any earlier unsaved edits.
        mIVEditAccurate.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                mLayoutTime.setVisibility(View.GONE);
                mLayoutEdit.setVisibility(View.VISIBLE);

                mTOnHour = mOnHour;
                mTOnMin = mOnMin;
                mTOffHour = mOffHour;
                mTOffMin = mOffMin;

                mTVOnTimeEdit.setText(CommonUnit.toTimeString(mContext, mTOnHour, mTOnMin));
                mTVOffTimeEdit.setText(CommonUnit.toTimeString(mContext, mTOffHour, mTOffMin));
            }
        });
    }

    /**
     * Anchors at the top with a y offset of title plus status bar height, placing the popup right
     * under the title bar to fill the height set in the constructor.
     */
    public void show() {
        showAtLocation(mView, Gravity.TOP, 0, mTitleHeight + mStatusHeight);
    }

    /**
     * Only an enable value of exactly 1 shows the on image; any other value shows the off image.
     */
    public void initView(TCLInfo tclInfo) {
        mOnHour = tclInfo.normalTimerOnHour;
        mOnMin = tclInfo.normalTimerOnMin;
        mOffHour = tclInfo.normalTimerOffHour;
        mOffMin = tclInfo.normalTimerOffMin;
        mOnEnable = tclInfo.normalTimerOn;
        mOffEnable = tclInfo.normalTimerOff;

        mTVTimeOn.setText(CommonUnit.toTimeString(mContext, mOnHour, mOnMin));
        mTVTimeOff.setText(CommonUnit.toTimeString(mContext, mOffHour, mOffMin));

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
     * Swaps the edit panel for the picker, labels which timer is being set and positions both
     * wheels at that working time.
     */
    private void toSetLayout() {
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
     * Stores the wheel positions into the working on or off time, refreshes both edit texts and
     * returns to the edit panel; nothing is sent to the device here.
     */
    private void saveSetTime() {
        if (mSetFlag == ON_SET) {
            mTOnHour = mWheelHour.getCurrentItem();
            mTOnMin = mWheelMin.getCurrentItem();
        } else {
            mTOffHour = mWheelHour.getCurrentItem();
            mTOffMin = mWheelMin.getCurrentItem();
        }

        mTVOnTimeEdit.setText(CommonUnit.toTimeString(mContext, mTOnHour, mTOnMin));
        mTVOffTimeEdit.setText(CommonUnit.toTimeString(mContext, mTOffHour, mTOffMin));

        mLayoutEdit.setVisibility(View.VISIBLE);
        mLayoutTimeSet.setVisibility(View.GONE);
    }

    // 保存定时
    private void saveTime() {
        TCLInfo info = TCLDataParse.cloneTCLInfo(AirApplication.mControlInfo);
        // Times become minutes after midnight. Off 0 is rejected with on_alarm_error_time; a
        // nonzero on time with off at or after it is rejected with alarm_on_time. E.g. on 08:00
        // (480), off 09:00 (540) is rejected; on 08:30 (510), off 07:00 (420) is accepted; on
        // 00:00, off 01:00 (60) is accepted with the on timer disabled.
        int finalOnSize = mTOnHour * 60 + mTOnMin;
        int finalOffSize = mTOffHour * 60 + mTOffMin;
        if (finalOffSize == 0) {
            CommonUnit.toastShow(mContext, R.string.on_alarm_error_time);
        } else if (finalOnSize != 0 && finalOffSize >= finalOnSize) {
            CommonUnit.toastShow(mContext, R.string.alarm_on_time);
        } else {
            // A flag is 1 only for a nonzero time; since off 0 was rejected above, normalTimerOff
            // is always 1 in this branch.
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
            // Only success returns to the summary panel; on failure the edit panel stays shown
            // with the working times intact.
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
}
