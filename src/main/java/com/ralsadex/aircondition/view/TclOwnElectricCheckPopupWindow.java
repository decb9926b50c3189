/*
 * Shows an electricity-tracking popup below the title bar, with the same sizing and placement as
 * the other popups. init() must run before show(). Only two views are bound and wired: close
 * dismisses the window, and iv_remind4back opens the monthly usage popup and then dismisses this
 * one. initView and click are empty, so neither the control info from init nor a call to click
 * changes anything.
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
import android.widget.TextView;

import com.norvidor.parse.tclac.TCLInfo;
import com.ralsadex.aircondition.AirApplication;
import com.ralsadex.aircondition.R;
import com.ralsadex.aircondition.activity.TclOwnHomePageActivity;
import com.ralsadex.aircondition.common.CommonUnit;
import com.ralsadex.aircondition.common.Settings;

/**
 * 用电量追查.
 */
public class TclOwnElectricCheckPopupWindow extends PopupWindow {
    private TclOwnHomePageActivity mContext;
    private LayoutInflater mInflater;
    private View mView;
    private int mHeight;
    private int mTitleHeight;   // popupWindow距离屏幕顶部的距离
    private int mStatusHeight;  // 状态栏的高度
    private ImageView mIVCancel; // 关闭
    private ImageView mIViRemind4back; // 返回上一个界面
    private TextView mTvParam4;

    private View mContentView;

    /**
     * Height is the given height minus the title bar (dip2px of 37) and the visible frame's top;
     * show() offsets the window by that same total.
     */
    public TclOwnElectricCheckPopupWindow(Context context, View view, int height) {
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
    }

    /**
     * setContentView must run before findView, which searches mContentView; setListener then needs
     * both bound buttons.
     */
    public TclOwnElectricCheckPopupWindow init() {
        mContentView = mInflater.inflate(R.layout.popup_window_electric_check, null);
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
        mIViRemind4back = (ImageView) mContentView.findViewById(R.id.iv_remind4back);
    }

    private void setListener() {
        mIVCancel.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                dismiss();
            }
        });
        mIViRemind4back.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                showMonthNeedElectricPopupWindow();
            }
        });
    }

    /**
     * 显示每月用电量界面.
     */
    private void showMonthNeedElectricPopupWindow() {
        // Same switch as in the day-use popup: the height is Settings.P_HEIGHT minus dip2px of
        // 204, with 12 passed on unchanged.
        int height = Settings.P_HEIGHT -
                CommonUnit.dip2px(mContext, 204);
        TclOwnMonthNeedElectricPopupWindow mAirWindow = new TclOwnMonthNeedElectricPopupWindow(
                mContext, mView, height, 12);
        mAirWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
            }
        });

        // The replacement is shown first and this window dismissed after it, so a popup is always
        // on screen during the swap.
        mAirWindow.init().show();
        dismiss();  // 关闭当前界面
    }

    public void show() {
        showAtLocation(mView, Gravity.TOP, 0, mTitleHeight + mStatusHeight);
    }

    /**
     * Empty: the passed control info has no effect on this window.
     */
    public void initView(TCLInfo controlInfo) {

    }

    /**
     * Empty: calling it with any view does nothing.
     */
    public void click(View view) {

    }
}
