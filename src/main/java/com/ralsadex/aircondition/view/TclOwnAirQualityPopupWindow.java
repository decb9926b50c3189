/*
 * Shows an air-quality popup below the title bar, with the same sizing and placement as the other
 * popups in this package. init() must run before show(). The only working control is the close
 * button, which dismisses the window. initView is empty, so the control info that init passes in
 * does not change what is shown.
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

/**
 * 空气质量处理.
 */
public class TclOwnAirQualityPopupWindow extends PopupWindow {
    private TclOwnHomePageActivity mContext;
    private LayoutInflater mInflater;
    private View mView;
    private int mHeight;
    private int mTitleHeight;   // popupWindow距离屏幕顶部的距离
    private int mStatusHeight;  // 状态栏的高度
    private ImageView mIVCancel; // 关闭

    private View mContentView;

    /**
     * Height is the given height minus the pixel value for 37 from dip2px and minus the visible
     * frame's top. show() uses the same two values as its y offset.
     */
    public TclOwnAirQualityPopupWindow(Context context, View view, int height) {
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
     * The layout must be set before findView looks up the close button, and setListener needs that
     * button bound, so this order is required.
     */
    public TclOwnAirQualityPopupWindow init() {
        mContentView = mInflater.inflate(R.layout.popup_window_airquality, null);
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
    }

    private void setListener() {
        mIVCancel.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                dismiss();
            }
        });
    }

    public void show() {
        showAtLocation(mView, Gravity.TOP, 0, mTitleHeight + mStatusHeight);
    }

    /**
     * Empty: calling it with any control info, including the shared one from init, has no effect.
     */
    public void initView(TCLInfo controlInfo) {

    }
}
