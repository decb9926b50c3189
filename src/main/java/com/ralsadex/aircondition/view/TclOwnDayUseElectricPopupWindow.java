/*
 * Shows a month's per-day electricity grid for the year and month given to the constructor. init()
 * inflates the layout. findView then puts the month in the title and hides the day cells past the
 * month's last day, using getLastDay. The back button opens the monthly usage popup and then
 * dismisses this one. initView is empty, so the control info passed by init is not used.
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.norvidor.parse.tclac.TCLInfo;
import com.ralsadex.aircondition.AirApplication;
import com.ralsadex.aircondition.R;
import com.ralsadex.aircondition.activity.TclOwnHomePageActivity;
import com.ralsadex.aircondition.common.CommonUnit;
import com.ralsadex.aircondition.common.Settings;

import java.util.Calendar;

/**
 * 用电量.
 */
public class TclOwnDayUseElectricPopupWindow extends PopupWindow {
    private static final String TAG = "TclOwnDayUseElectricPopupWindow";
    private TclOwnHomePageActivity mContext;
    private LayoutInflater mInflater;
    private View mView;
    private int mHeight;
    private int mTitleHeight;   // popupWindow距离屏幕顶部的距离
    private int mStatusHeight;  // 状态栏的高度
    private ImageView mIVCancel; // 关闭
    private ImageView mIVBack; // 返回上一界面
    private ScrollView mScrollView;

    private View mContentView;

    /**
     * These stay at -1 until set: mYear and mMonth by the constructor, and mMaxDays by findView
     * during init().
     */
    private int mYear = -1;
    private int mMonth = -1;
    private int mMaxDays = -1;

    /**
     * month is 1-based: getLastDay subtracts 1 before passing it to Calendar, and the title shows
     * it unchanged.
     */
    public TclOwnDayUseElectricPopupWindow(Context context, View view, int height, int year,
            int month) {
        super(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mContext = (TclOwnHomePageActivity) context;
        mInflater = LayoutInflater.from(mContext);
        mView = view;
        mHeight = height;

        mTitleHeight = CommonUnit.dip2px(mContext, 37);
        Rect rect = new Rect();
        mView.getWindowVisibleDisplayFrame(rect);

        mStatusHeight = rect.top;
        setHeight(mHeight - mTitleHeight - mStatusHeight);

        mYear = year;
        mMonth = month;
    }

    public TclOwnDayUseElectricPopupWindow init() {
        mContentView = mInflater.inflate(R.layout.popup_window_electric_dayuse, null);
        setContentView(mContentView);
        findView();
        setListener();
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setFocusable(true);

        // 初始化界面数据
        initView(AirApplication.mControlInfo);
        return this;
    }

    private void findView() {
        mIVCancel = (ImageView) mContentView.findViewById(R.id.iv_cancel);
        mIVBack = (ImageView) mContentView.findViewById(R.id.iv_back);
        TextView tv_title = (TextView) mContentView.findViewById(R.id.tv_title);
        // The month number is formatted into the month1_use_electric string resource.
        String title = mContext.getResources().getString(R.string.month1_use_electric, mMonth);
        tv_title.setText(title);
        // 获取当月的天数最大可能是31, 最小28
        mMaxDays = getLastDay(mYear, mMonth);
        Log.i(TAG, " last day= " + mMaxDays);

        // 隐藏多余的日期表格
        View layout_divide_line5 = mContentView.findViewById(R.id.layout_divide_line5);
        View layout_divide_line6 = mContentView.findViewById(R.id.layout_divide_line6);
        View layout_row6 = mContentView.findViewById(R.id.layout_row6);
        View layout_head6 = mContentView.findViewById(R.id.layout_head6);
        layout_divide_line5.setVisibility(View.VISIBLE);
        layout_divide_line6.setVisibility(View.INVISIBLE);
        layout_row6.setVisibility(View.INVISIBLE);
        layout_head6.setVisibility(View.INVISIBLE);

        // A 31-day month swaps the fifth divider for the sixth and shows row 6. A 29-day month
        // hides only day 30, and a 28-day month hides days 29 and 30. INVISIBLE keeps the cells'
        // space, so the grid layout does not shift.
        if (mMaxDays == 31) {
            layout_divide_line5.setVisibility(View.INVISIBLE);
            layout_divide_line6.setVisibility(View.VISIBLE);
            layout_row6.setVisibility(View.VISIBLE);
            layout_head6.setVisibility(View.VISIBLE);
        }
        else if (mMaxDays < 30) {
            mContentView.findViewById(R.id.tv_day30).setVisibility(View.INVISIBLE);    // 30
            mContentView.findViewById(R.id.tv_day_use30).setVisibility(View.INVISIBLE);
            if (mMaxDays == 28) {
                mContentView.findViewById(R.id.tv_day29).setVisibility(View.INVISIBLE);    // 29
                mContentView.findViewById(R.id.tv_day_use29).setVisibility(View.INVISIBLE);
            }
        }
    }

    private void setListener() {
        mIVCancel.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                dismiss();
            }
        });
        mIVBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showMonthNeedElectricPopupWindow();
            }
        });
    }

    /**
     * 显示每月用电量界面.
     */
    private void showMonthNeedElectricPopupWindow() {
        // The new window's height is Settings.P_HEIGHT minus the pixel value of 204 from dip2px.
        // The last argument, 12, is passed unchanged to the new popup.
        int height = Settings.P_HEIGHT -
                CommonUnit.dip2px(mContext, 204);
        TclOwnMonthNeedElectricPopupWindow mAirWindow = new TclOwnMonthNeedElectricPopupWindow(
                mContext, mView, height, 12);
        mAirWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
            }
        });

        // The monthly popup is shown before this one is dismissed, so the two are swapped in
        // place. Its dismiss listener does nothing.
        mAirWindow.init().show();
        dismiss();  // 关闭当前界面
    }

    /**
     * 获取当月的天数.
     */
    public int getLastDay(int year, int month) {
        // Calendar months are 0-based, so month - 1 is used. Setting day 1 makes the lookup
        // independent of today's day of the month. getActualMaximum(DATE) then gives 28 to 31; for
        // a February in a leap year, the result is 29. The value is also printed to standard
        // output.
        Calendar cal = Calendar.getInstance();
        cal.set(year, month - 1, 1);
        int last = cal.getActualMaximum(Calendar.DATE);
        System.out.println(last);
        return last;
    }

    public void show() {
        showAtLocation(mView, Gravity.TOP, 0, mTitleHeight + mStatusHeight);
    }

    public void initView(TCLInfo controlInfo) {

    }
}
