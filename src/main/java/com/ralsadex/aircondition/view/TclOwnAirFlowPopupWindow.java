/*
 * Shows an air-flow settings popup below the title bar, with switches for horizontal swing,
 * vertical swing, 3D air flow, face-the-user air flow and avoid-the-user air flow. The constructor
 * sizes the window, and init() must run before show(): it inflates the layout, binds the views,
 * wires the listeners and paints the switches from AirApplication.mControlInfo. Each switch click
 * clones that shared control info, edits only the copy, and passes it to the activity's
 * controlEair. The popup does not repaint after a click; initView is public so the switch images
 * can be refreshed from new control info. The three left/center/right buttons only restyle the
 * view and send nothing.
 */
package com.ralsadex.aircondition.view;

import android.annotation.SuppressLint;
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
import com.ralsadex.aircondition.common.TCLDataParse;

/**
 * 排风处理.
 */
public class TclOwnAirFlowPopupWindow extends PopupWindow {
    private TclOwnHomePageActivity mContext;
    private LayoutInflater mInflater;
    private View mView;
    private int mHeight;
    private int mTitleHeight;   // popupWindow距离屏幕顶部的距离
    private int mStatusHeight;  // 状态栏的高度
    private ImageView mIVCancel; // 关闭
    private ImageView mIVHSwing; // 左右扫风开关
    private ImageView mIVVSwing; // 上下扫风开关
    private ImageView mIVFan3D; // 3D风开关
    private ImageView mIVFanFace; // 人对风开关
    private ImageView mIVFanAvoid; // 风避人
    private ImageView mIVFirstLeft; // 左
    private ImageView mIVFirstCenter; // 中
    private ImageView mIVFirstRight; // 右

    private View mContentView;

    public TclOwnAirFlowPopupWindow(Context context, View view, int height) {
        super(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The cast means the context must be a TclOwnHomePageActivity, or construction throws
        // ClassCastException; the activity is needed later for controlEair.
        mContext = (TclOwnHomePageActivity) context;
        mInflater = LayoutInflater.from(mContext);
        mView = view;
        mHeight = height;

        // Window height is the given height minus the title bar and status bar, so it fills the
        // space below them. For example, if dip2px returns 111 for 37 and the visible frame's top
        // is 72, a height of 1920 gives 1920 - 111 - 72 = 1737.
        mTitleHeight = CommonUnit.dip2px(mContext, 37);
        Rect rect = new Rect();
        mView.getWindowVisibleDisplayFrame(rect);

        // The top of the window's visible display frame is taken as the status bar height; show()
        // reuses this value as part of its vertical offset.
        mStatusHeight = rect.top;
        setHeight(mHeight - mTitleHeight - mStatusHeight);
    }

    /**
     * The order matters: findView searches mContentView, so the layout must be set first.
     * setListener and initView use the bound views, so they come after findView, or they throw
     * NullPointerException.
     */
    public TclOwnAirFlowPopupWindow init() {
        mContentView = mInflater.inflate(R.layout.air_flow_layout, null);
        setContentView(mContentView);
        findView();
        setListener();
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        // With focus, the popup takes key events, so the back key reaches it rather than the
        // activity.
        setFocusable(true);

        // 初始化界面数据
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

        mIVFirstLeft = (ImageView) mContentView.findViewById(R.id.iv_first_left);
        mIVFirstCenter = (ImageView) mContentView.findViewById(R.id.iv_first_center);
        mIVFirstRight = (ImageView) mContentView.findViewById(R.id.iv_first_right);
    }

    private void setListener() {
        mIVCancel.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                dismiss();
            }
        });

        // Left, center and right act like a radio group. The tapped one gets shape_relative_white
        // and half_black text, and the other two get shape_relative_white2 and text_white. The
        // choice is not kept in any field or in control info, and initView does not restore it.
        mIVFirstLeft.setOnClickListener(new OnSingleClickListener() {

            @SuppressLint({"NewApi", "ResourceAsColor"})
            @Override
            public void doOnClick(View v) {
                mContentView.findViewById(R.id.layout_left_center).setBackground(
                        mContext.getResources().getDrawable(R.drawable.shape_relative_white));
                mContentView.findViewById(R.id.layout_center_center).setBackground(
                        mContext.getResources().getDrawable(R.drawable.shape_relative_white2));
                mContentView.findViewById(R.id.layout_right_center).setBackground(
                        mContext.getResources().getDrawable(R.drawable.shape_relative_white2));
                ((TextView) mContentView.findViewById(R.id.tv_first_left)).setTextColor(mContext
                        .getResources().getColor(R.color.half_black));
                ((TextView) mContentView.findViewById(R.id.tv_first_center)).setTextColor(mContext
                        .getResources().getColor(R.color.text_white));
                ((TextView) mContentView.findViewById(R.id.tv_first_right)).setTextColor(mContext
                        .getResources().getColor(R.color.text_white));
            }
        });
        mIVFirstCenter.setOnClickListener(new OnSingleClickListener() {

            @SuppressLint({"NewApi", "ResourceAsColor"})
            @Override
            public void doOnClick(View v) {
                mContentView.findViewById(R.id.layout_left_center).setBackground(
                        mContext.getResources().getDrawable(R.drawable.shape_relative_white2));
                mContentView.findViewById(R.id.layout_center_center).setBackground(
                        mContext.getResources().getDrawable(R.drawable.shape_relative_white));
                mContentView.findViewById(R.id.layout_right_center).setBackground(
                        mContext.getResources().getDrawable(R.drawable.shape_relative_white2));
                ((TextView) mContentView.findViewById(R.id.tv_first_left)).setTextColor(mContext
                        .getResources().getColor(R.color.text_white));
                ((TextView) mContentView.findViewById(R.id.tv_first_center)).setTextColor(mContext
                        .getResources().getColor(R.color.half_black));
                ((TextView) mContentView.findViewById(R.id.tv_first_right)).setTextColor(mContext
                        .getResources().getColor(R.color.text_white));
            }
        });
        mIVFirstRight.setOnClickListener(new OnSingleClickListener() {

            @SuppressLint({"NewApi", "ResourceAsColor"})
            @Override
            public void doOnClick(View v) {
                mContentView.findViewById(R.id.layout_left_center).setBackground(
                        mContext.getResources().getDrawable(R.drawable.shape_relative_white2));
                mContentView.findViewById(R.id.layout_center_center).setBackground(
                        mContext.getResources().getDrawable(R.drawable.shape_relative_white2));
                mContentView.findViewById(R.id.layout_right_center).setBackground(
                        mContext.getResources().getDrawable(R.drawable.shape_relative_white));
                ((TextView) mContentView.findViewById(R.id.tv_first_left)).setTextColor(mContext
                        .getResources().getColor(R.color.text_white));
                ((TextView) mContentView.findViewById(R.id.tv_first_center)).setTextColor(mContext
                        .getResources().getColor(R.color.text_white));
                ((TextView) mContentView.findViewById(R.id.tv_first_right)).setTextColor(mContext
                        .getResources().getColor(R.color.half_black));
            }
        });

        // If 3D is on, turning on horizontal swing switches 3D off, sets leftRightPan to 1 and
        // clears updownPan. Otherwise leftRightPan toggles: 1 becomes 0, and any other value
        // becomes 1 and also clears humanSensetivefun. For example, fun3D=0, leftRightPan=0 and
        // humanSensetivefun=2 are sent as leftRightPan=1 and humanSensetivefun=0.
        mIVHSwing.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // Cloning leaves the shared AirApplication.mControlInfo unchanged; only the edited
                // copy goes to controlEair.
                TCLInfo controlInfo = TCLDataParse.cloneTCLInfo(AirApplication.mControlInfo);

                if (controlInfo.fun3D == 1) {
                    controlInfo.fun3D = 0;
                    controlInfo.leftRightPan = 1;
                    controlInfo.updownPan = 0;
                }
                else {
                    if (controlInfo.leftRightPan == 1) {
                        controlInfo.leftRightPan = 0;
                    }
                    else {
                        controlInfo.leftRightPan = 1;
                        controlInfo.humanSensetivefun = 0;
                    }
                }

                mContext.controlEair(controlInfo);
            }
        });

        // Mirrors the horizontal switch, with 7 as the "on" value of updownPan. initView shows any
        // nonzero updownPan as on, but this toggle only checks for 7. So a value such as 3, which
        // is shown as on, is changed to 7 on click instead of turned off.
        mIVVSwing.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                TCLInfo controlInfo = TCLDataParse.cloneTCLInfo(AirApplication.mControlInfo);

                if (controlInfo.fun3D == 1) {
                    controlInfo.fun3D = 0;
                    controlInfo.updownPan = 7;
                    controlInfo.leftRightPan = 0;
                }
                else {
                    if (controlInfo.updownPan == 7) {
                        controlInfo.updownPan = 0;
                    }
                    else {
                        controlInfo.updownPan = 7;
                        controlInfo.humanSensetivefun = 0;
                    }
                }

                mContext.controlEair(controlInfo);
            }
        });

        // Both swing directions are cleared whichever way 3D toggles, so 3D and manual swing are
        // never sent on together. Turning 3D on also clears humanSensetivefun.
        mIVFan3D.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                TCLInfo controlInfo = TCLDataParse.cloneTCLInfo(AirApplication.mControlInfo);

                if (controlInfo.fun3D == 1) {
                    controlInfo.fun3D = 0;
                    controlInfo.leftRightPan = 0;
                    controlInfo.updownPan = 0;
                }
                else {
                    controlInfo.fun3D = 1;
                    controlInfo.leftRightPan = 0;
                    controlInfo.updownPan = 0;
                    controlInfo.humanSensetivefun = 0;
                }

                mContext.controlEair(controlInfo);
            }
        });

        // Allowed only when sleepMode and fun3D are both 0; otherwise a toast is shown and nothing
        // is sent. Face mode is humanSensetivefun=1. It shares this field with avoid mode (2), so
        // at most one of the two can be on. Turning it on clears both swing directions.
        mIVFanFace.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                TCLInfo controlInfo = TCLDataParse.cloneTCLInfo(AirApplication.mControlInfo);

                if (controlInfo.sleepMode == 0 && controlInfo.fun3D == 0) {
                    if (controlInfo.humanSensetivefun == 1) {
                        controlInfo.humanSensetivefun = 0;
                    }
                    else {
                        controlInfo.humanSensetivefun = 1;
                        controlInfo.updownPan = 0;
                        controlInfo.leftRightPan = 0;
                    }

                    mContext.controlEair(controlInfo);
                }
                else {
                    CommonUnit.toastShow(mContext, R.string.oprate_forbid);
                }
            }
        });

        // Same rules as the face switch, using the value 2. Turning avoid on while face is on (1)
        // replaces face directly with 2.
        mIVFanAvoid.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                TCLInfo controlInfo = TCLDataParse.cloneTCLInfo(AirApplication.mControlInfo);

                if (controlInfo.sleepMode == 0 && controlInfo.fun3D == 0) {
                    if (controlInfo.humanSensetivefun == 2) {
                        controlInfo.humanSensetivefun = 0;
                    }
                    else {
                        controlInfo.humanSensetivefun = 2;
                        controlInfo.updownPan = 0;
                        controlInfo.leftRightPan = 0;
                    }

                    mContext.controlEair(controlInfo);
                }
                else {
                    CommonUnit.toastShow(mContext, R.string.oprate_forbid);
                }
            }
        });
    }

    /**
     * The y offset equals the title bar plus status bar height, so the window's top edge sits just
     * below the title bar. Together with the constructor's height, it fills the rest of the
     * screen.
     */
    public void show() {
        showAtLocation(mView, Gravity.TOP, 0, mTitleHeight + mStatusHeight);
    }

    /**
     * Each switch image is derived only from the passed info. Horizontal and vertical swing show
     * on only when 3D is off and their pan value is nonzero. Face shows on only for
     * humanSensetivefun=1, and avoid only for 2. For example, fun3D=1 with leftRightPan=1 shows
     * horizontal swing off and 3D on.
     */
    public void initView(TCLInfo controlInfo) {
        if (controlInfo.fun3D == 1 || controlInfo.leftRightPan == 0) {
            mIVHSwing.setImageResource(R.drawable.switch_off);
        }
        else {
            mIVHSwing.setImageResource(R.drawable.switch_on);
        }

        if (controlInfo.fun3D == 1 || controlInfo.updownPan == 0) {
            mIVVSwing.setImageResource(R.drawable.switch_off);
        }
        else {
            mIVVSwing.setImageResource(R.drawable.switch_on);
        }

        if (controlInfo.fun3D == 1) {
            mIVFan3D.setImageResource(R.drawable.switch_on);
        }
        else {
            mIVFan3D.setImageResource(R.drawable.switch_off);
        }

        if (controlInfo.humanSensetivefun == 1) {
            mIVFanFace.setImageResource(R.drawable.switch_on);
        }
        else {
            mIVFanFace.setImageResource(R.drawable.switch_off);
        }

        if (controlInfo.humanSensetivefun == 2) {
            mIVFanAvoid.setImageResource(R.drawable.switch_on);
        }
        else {
            mIVFanAvoid.setImageResource(R.drawable.switch_off);
        }
    }
}
