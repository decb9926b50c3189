/*
 * Shows a drop-down panel under the home screen's title bar for setting what a device should do
 * relative to a stored home position (latitude/longitude): an on/off switch, a home distance, and
 * the pending mode, fan speed and temperature. init() must run after construction and before
 * show(), because it inflates the layout and caches the views that every other method uses. Taps
 * write the chosen values into the application's shared ManageDevice in memory. The switch and the
 * OK button copy them into the database row found by that device's MAC. The public static IsOpen
 * flag and AirConstant.LocationServiceInfo.IsOpen are set here to match the panel and the stored
 * switch.
 */
package com.ralsadex.aircondition.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norvidor.parse.tclac.TCLInfo;
import com.ralsadex.aircondition.AirApplication;
import com.ralsadex.aircondition.R;
import com.ralsadex.aircondition.activity.HomePageActivity;
import com.ralsadex.aircondition.activity.LocationFilter;
import com.ralsadex.aircondition.common.CommonUnit;
import com.ralsadex.aircondition.data.AirConstant;
import com.ralsadex.aircondition.db.dao.ManageDeviceDao;
import com.ralsadex.aircondition.db.data.ManageDevice;

import java.sql.SQLException;
import java.util.Timer;

/**
 * A PopupWindow whose width fills the parent and whose height is fixed in the constructor; show()
 * places it with showAtLocation.
 */
public class PopupWindowLocation extends PopupWindow {
    /**
     * Set true by the constructor, so any code can tell that a panel has been built and not yet
     * closed.
     */
    public static boolean IsOpen = false;
    /**
     * Read only by initOpen(): when it is set, the switch is off and the first page is showing,
     * that call dismisses the panel and clears this flag.
     */
    public static boolean IsFinishService = false;

    private static boolean mIsAirFlowSelection = false;
    private View mContentView;
    private View mFistLastParent = null;
    private int mLeftRightPanType = -100;
    private int mUpdownPanType = -100;
    private int mtemp = -1;
    private int mhasHalf = -1;
    private int mFahrenheit = -1;
    private HomePageActivity mContext;
    private ImageView mIVCancel;
    private ImageView mIVBack;
    private ImageView mSetHomeIV;
    private TextView mTitle;
    private LayoutInflater mInflater;
    private View mView;
    private int mHeight;
    private int mTitleHeight;
    private int mStatusHeight;


    private Timer mTimerWind;
    private Timer mTimerTemp;
    private int mWindIndex;
    private TextView mTVTemp;
    private ImageView mIVSub;
    private ImageView mIVPlus;
    private float mCurrentTemp = 18f;
    private ImageView[] mIVSwingType;
    RelativeLayout[] mMode = new RelativeLayout[5];
    TextView[] mModeTextView = new TextView[5];
    RelativeLayout[] mFan = new RelativeLayout[3];
    TextView[] mFanTextView = new TextView[3];
    ImageView[] mFanImage = new ImageView[3];
    private int mSelectMode = -1;
    private int mSelectFan = -1;
    RelativeLayout mOkRelativeLayout;
    ImageView mOk;

    View mView3;
    LinearLayout mll3;
    RelativeLayout mRl3;

    private EditText mHomeEditText = null;
    private ScrollView mScrollView;
    /**
     * Home distance the panel works with. EditChangedListener parses it from the text field, and
     * it is clamped to LocationServiceInfo's MinDistance..MaxDistance on Enter and again on OK
     * before it is saved.
     */
    private float mHomeDistance = 0.5f;
    private ImageView mOpenIv = null;
    private TextView mOpentv = null;

    /**
     * Guards initHomeDistance() so that init() loads the distance from the database only on its
     * first run for this instance.
     */
    private boolean isHomeInit = false;

    /**
     * A single watcher instance, so initHomeDistance() can detach this exact object before writing
     * the field and attach it again afterwards.
     */
    private final EditChangedListener mEditChangedListener = new EditChangedListener();

    private ManageDevice mManageDevice;

    public PopupWindowLocation(Context context, View view, int height) {
        super(view, RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        mContext = (HomePageActivity) context;
        mInflater = LayoutInflater.from(mContext);
        mView = view;
        mHeight = height;
        // 37dp converted to pixels, e.g. 111 px at density 3. Together with the status bar height
        // it is subtracted from the height here and used as the y offset in show(), so the panel
        // fills exactly the area below the title.
        mTitleHeight = CommonUnit.dip2px(mContext, 37);

        Rect frame = new Rect();
        mView.getWindowVisibleDisplayFrame(frame);
        mStatusHeight = frame.top; // 获取状态栏高度
        isHomeInit = false;
        // Example: height 1920, title 111, status bar 75 gives a window height of 1734.
        setHeight(mHeight - mTitleHeight - mStatusHeight);

        AirApplication myApplication = (AirApplication) mContext
                .getApplication();
        // The shared device whose MAC keys every database lookup in this class; init()
        // dereferences it through initView, so it must be set on the application first.
        mManageDevice = (ManageDevice) myApplication.mControlDevice;
        // Within this class, the cancel and OK handlers and the dismiss in initOpen() reset IsOpen
        // to false.
        PopupWindowLocation.IsOpen = true;
    }

    public PopupWindowLocation init() {

        // Inflated without a parent, then installed as the window's content; findView() searches
        // this view.
        mContentView = mInflater.inflate(R.layout.popup_window_location, null);
        setContentView(mContentView);
        findView();
        setListener();
        // /* 设置弹出窗口特征 */
        setBackgroundDrawable(new ColorDrawable(0));
        setFocusable(true);
        // Fills the controls from the database row for mManageDevice's MAC; the TCLInfo only
        // reaches initOkButton.
        initView(mContext.mDevice.getTclInfo());
        if (!isHomeInit) {// 仅第一次初始化时获取
            initHomeDistance();
            isHomeInit = true;
        }

        try {
            ManageDeviceDao mManageDeviceDao = AirApplication.mDatabaseHelper
                    .getManageDeviceDao();
            mManageDeviceDao.getAllDevice();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        // 默认显示第一页面
        showFirst(true);
        return this;
    }

    /**
     * Switches between the two pages of ll1. The first page shows only the title and the switch
     * row rl_open; the second page shows every other child, which are the settings. The back arrow
     * is visible only on the second page. The method always ends by hiding the temperature row, so
     * a caller that needs that row must call initMode afterwards, as setOpen does.
     */
    private void showFirst(boolean isShowFirst) {
        int isVisibleFrist = View.GONE;
        int isVisibleSecond = View.VISIBLE;
        mIVBack.setVisibility(View.VISIBLE);
        if (isShowFirst) {
            isVisibleFrist = View.VISIBLE;
            isVisibleSecond = View.GONE;
            mTitle.setVisibility(isVisibleFrist);
            mIVBack.setVisibility(View.INVISIBLE);
        }
        myLinearLayout = (LinearLayout) mContentView.findViewById(R.id.ll1);
        int allchildcount = myLinearLayout.getChildCount();
        for (int i = 0; i < myLinearLayout.getChildCount(); i++) {
            View tempView = myLinearLayout.getChildAt(i);
            int id = tempView.getId();
            if (id == R.id.rl_open || id == R.id.view1 || id == R.id.title) {
                tempView.setVisibility(isVisibleFrist);
                mTitle.setVisibility(isVisibleFrist);
                // view1 matches the first-page ids but is forced GONE on every pass, so it stays
                // hidden on both pages.
                mContentView.findViewById(R.id.view1).setVisibility(View.GONE);
            } else {
                tempView.setVisibility(isVisibleSecond);
            }
        }
        showTemp(false);
    }

    /**
     * The temperature row is made of three views (ll3, view3, rl3), and they are shown or hidden
     * together.
     */
    private void showTemp(boolean isShow) {
        int visibleid = View.GONE;
        if (isShow) {
            visibleid = View.VISIBLE;
        }
        mll3.setVisibility(visibleid);
        mView3.setVisibility(visibleid);
        mRl3.setVisibility(visibleid);
    }

    /**
     * Must run after setContentView and before setListener, which attaches handlers to these
     * cached references.
     */
    private void findView() {
        mTitle = ((TextView) mContentView.findViewById(R.id.title));
        mScrollView = (ScrollView) mContentView.findViewById(R.id.scrollView1);
        myLinearLayout = (LinearLayout) mContentView.findViewById(R.id.ll1);
        mll3 = (LinearLayout) mContentView.findViewById(R.id.ll3);
        mView3 = mContentView.findViewById(R.id.view3);
        mRl3 = (RelativeLayout) mContentView.findViewById(R.id.rl3);
        mSetHomeIV = (ImageView) mContentView.findViewById(R.id.locationhome_iv);
        mIVCancel = (ImageView) mContentView.findViewById(R.id.iv_cancel);
        mIVBack = (ImageView) mContentView.findViewById(R.id.iv_back);
        mTVTemp = (TextView) mContentView.findViewById(R.id.tv_temp);
        mIVSub = (ImageView) mContentView.findViewById(R.id.iv_sub);
        mIVPlus = (ImageView) mContentView.findViewById(R.id.iv_add);

        // Slot i of mMode and mModeTextView is the tile that setMode(i) and initMode(i) highlight.
        mMode[0] = (RelativeLayout) mContentView.findViewById(R.id.rl_mode1);
        mMode[1] = (RelativeLayout) mContentView.findViewById(R.id.rl_mode2);
        mMode[2] = (RelativeLayout) mContentView.findViewById(R.id.rl_mode3);
        mMode[3] = (RelativeLayout) mContentView.findViewById(R.id.rl_mode4);
        mMode[4] = (RelativeLayout) mContentView.findViewById(R.id.rl_mode5);
        mModeTextView[0] = (TextView) mContentView.findViewById(R.id.tv_mode1);
        mModeTextView[1] = (TextView) mContentView.findViewById(R.id.tv_mode2);
        mModeTextView[2] = (TextView) mContentView.findViewById(R.id.tv_mode3);
        mModeTextView[3] = (TextView) mContentView.findViewById(R.id.tv_mode4);
        mModeTextView[4] = (TextView) mContentView.findViewById(R.id.tv_mode5);

        // Fan slots 0..2 are the low, mid and high tiles; initMode(int) hides slots 1 and 2 in
        // mode 4.
        mFan[0] = (RelativeLayout) mContentView.findViewById(R.id.rl_lowfan);
        mFan[1] = (RelativeLayout) mContentView.findViewById(R.id.rl_midfan);
        mFan[2] = (RelativeLayout) mContentView.findViewById(R.id.rl_highfan);
        mFanTextView[0] = (TextView) mContentView.findViewById(R.id.tv_lowfan);
        mFanTextView[1] = (TextView) mContentView.findViewById(R.id.tv_midfan);
        mFanTextView[2] = (TextView) mContentView.findViewById(R.id.tv_highfan);
        mFanImage[0] = (ImageView) mContentView.findViewById(R.id.iv_lowfan);
        mFanImage[1] = (ImageView) mContentView.findViewById(R.id.iv_midfan);
        mFanImage[2] = (ImageView) mContentView.findViewById(R.id.iv_highfan);
        mOkRelativeLayout = (RelativeLayout) mContentView.findViewById(R.id.rl_ok);
        mOk = (ImageView) mContentView.findViewById(R.id.rv_ok);

        mHomeEditText = (EditText) mContentView.findViewById(R.id.edit1);
        mOpenIv = (ImageView) mContentView.findViewById(R.id.iv_open);
        mOpentv = (TextView) mContentView.findViewById(R.id.tv_open);

    }

    private void setListener() {
        mHomeEditText.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // On Enter the distance is clamped (a value below MinDistance becomes MinDistance,
                // one above MaxDistance becomes MaxDistance), written back and the cursor moved to
                // the end. Returning false leaves the key event unconsumed, so the EditText still
                // handles it.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if(mHomeDistance < AirConstant.LocationServiceInfo.MinDistance ){
                        mHomeDistance = AirConstant.LocationServiceInfo.MinDistance;
                    } else if(mHomeDistance > AirConstant.LocationServiceInfo.MaxDistance){
                        mHomeDistance = AirConstant.LocationServiceInfo.MaxDistance;
                    }
                    mHomeEditText.setText(String.valueOf(mHomeDistance));
                    String temp = String.valueOf(mHomeDistance);
                    mHomeEditText.setSelection(mHomeEditText.getText().toString().length());
                }
                return false;
            }
        });

        mScrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return false;
            }
        });

        mIVCancel.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                dismiss();
                IsOpen = false;
            }
        });

        mIVBack.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                showFirst(true);
            }
        });

        mSetHomeIV.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                toLocationActivity();
            }
        });

        setTempListener();

        // Mode image i selects mode index i, in the same order as the mMode tiles.
        int[] imageViewId = new int[]{R.id.iv_mode1, R.id.iv_mode2,
                R.id.iv_mode3,R.id.iv_mode4, R.id.iv_mode5};
        for (int i = 0; i < imageViewId.length; i++) {
            ImageView image = (ImageView) mContentView
                    .findViewById(imageViewId[i]);
            // Final copy of the loop index so that each anonymous listener captures its own value.
            final int index = i;
            image.setOnClickListener(new OnSingleClickListener() {

                @Override
                public void doOnClick(View v) {
                    setMode(index);
                }
            });
        }

        mFanImage[0].setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                setFan(0);
            }
        });

        mFanImage[1].setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                setFan(1);
            }
        });

        mFanImage[2].setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                setFan(2);
            }
        });

        if (mOk != null) {
            mOk.setOnClickListener(new OnSingleClickListener() {

                @Override
                public void doOnClick(View v) {
                    // 保存到数据库
                    if (mManageDevice != null) {
                        // Mode and fan come from the in-memory device, which setMode and setFan
                        // update on each tap; the temperature is read from the displayed text.
                        int mode = mManageDevice.getWillMode();
                        int fan = mManageDevice.getWillFan();
                        float temp = mManageDevice.getWillTemp();
                        mManageDevice.setWillTemp(Float.parseFloat(mTVTemp
                                .getText().toString()));
                        float homedistance = mManageDevice
                                .getWillHomeDistance();

                        String homedistanceString = mHomeEditText.getText()
                                .toString();
                        Log.w("poupwindow ", " homedistanceString = " + homedistanceString);

                        try {

                            ManageDeviceDao mManageDeviceDao = AirApplication.mDatabaseHelper
                                    .getManageDeviceDao();
                            // Changes go into a freshly loaded database row rather than the
                            // in-memory object, so row fields not set here, such as position and
                            // the at-home switch, keep their stored values.
                            ManageDevice tempManageDevice = mManageDeviceDao
                                    .getDeviceByMac(mManageDevice.getDeviceMac());
                            if (tempManageDevice != null) {
                                tempManageDevice.setWillMode(mode);
                                tempManageDevice.setWillFan(fan);
                                tempManageDevice.setWillTemp(Float
                                        .parseFloat(mTVTemp.getText()
                                                .toString()));

                                // Both run flags are reset to false whenever the settings are
                                // saved through OK.
                                tempManageDevice.setRunAtHome(false);
                                tempManageDevice.setLeavehome(false);
                                // Same clamp as on Enter, because the field may have been edited
                                // without pressing Enter, e.g. a value above MaxDistance is saved
                                // as MaxDistance.
                                if(mHomeDistance < AirConstant.LocationServiceInfo.MinDistance ){
                                    mHomeDistance = AirConstant.LocationServiceInfo.MinDistance;
                                } else if(mHomeDistance > AirConstant.LocationServiceInfo.MaxDistance){
                                    mHomeDistance = AirConstant.LocationServiceInfo.MaxDistance;
                                }
                                tempManageDevice.setWillHomeDistance(mHomeDistance);
                                Log.e(" mManageDevice= ", " mode= " + mManageDevice.getWillMode() +
                                        " mHomeDistance= " + mHomeDistance);

                                //  数据库更新
                                mManageDeviceDao
                                        .createOrUpdate(tempManageDevice);
                            }

                            // If the stored position is exactly 0/0 while the switch is on, the
                            // user is sent to LocationFilter and the panel stays open, because the
                            // return skips the dismiss below.
                            if (tempManageDevice != null && tempManageDevice.getLatitude() == 0d
                                    && tempManageDevice.getLongitude() == 0.0d && tempManageDevice.isOpenAthome()) {
                                // 提示用户去设置Home
                                CommonUnit.toastShow(mContext, R.string.location_service_notice);
                                toLocationActivity();
                                return;
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                    dismiss();
                    IsOpen = false;
                }
            });
        }


        // Toggling needs the in-memory device, because setOpen looks the row up by its MAC.
        mOpenIv.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // 开关按钮
                if(mManageDevice != null){
                    setOpen();
                }
            }
        });
    }

    protected void toLocationActivity() {
        if(mContext != null){
          Intent i =  new Intent(mContext, LocationFilter.class);
          mContext.startActivity(i);
        }

    }

    /**
     * Anchors at the top with y equal to the title plus status bar height, the same amount the
     * constructor took off the window height.
     */
    public void show() {
        this.showAtLocation(mView, Gravity.TOP, 0, mTitleHeight + mStatusHeight);
        if (mContentView != null) {
            mContentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides only the content view; the window itself stays showing and IsOpen is unchanged.
     */
    public void hide() {
        if (mContentView != null) {
            mContentView.setVisibility(View.INVISIBLE);
        }
    }

    @SuppressLint("NewApi")
    public void initOkButton(TCLInfo tclInfo) {
        // The OK row always gets the yellow background drawable when it was found.
        int backid = R.drawable.shape_relative_yellow;
        if (mOkRelativeLayout != null) {
            mOkRelativeLayout.setBackground(mContext.getResources().getDrawable(backid));
        }

    }

    LinearLayout myLinearLayout;

    @SuppressLint("NewApi")
    public void initView(TCLInfo tclInfo) {
        initOkButton(tclInfo);
        ManageDevice tempManageDevice = null;
        try {
            ManageDeviceDao mManageDeviceDao = AirApplication.mDatabaseHelper
                    .getManageDeviceDao();
            tempManageDevice = mManageDeviceDao.getDeviceByMac(mManageDevice
                    .getDeviceMac());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (tempManageDevice == null) {
            return;
        }
        // 初始化温度
        initTemp(tempManageDevice);

        if (tempManageDevice != null) {
            initOpen(tempManageDevice);

            int mode = tempManageDevice.getWillMode();
            initMode(mode);

            int fan = tempManageDevice.getWillFan();
            // setFan also copies the stored fan into the in-memory device, not only the tile
            // highlight.
            setFan(fan);

        }
    }

    void setTempListener() {
        mIVSub.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // Steps down 0.5 with a floor of 16: "16.5" gives 16.0, and "16.0" gives 15.5,
                // which is raised to 16.0.
                float temp = Float.parseFloat(mTVTemp.getText().toString())
                        - 0.5f;
                if (temp < 16) {
                    temp = 16.0f;
                }
                final String tempstring = String.valueOf(temp);
                mContext.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mTVTemp.setText(tempstring);
                    }
                });

                // Stores the new value only in the in-memory device; it reaches the database when
                // OK is pressed.
                setTemp(tempstring);
            }
        });
        mIVPlus.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // Steps up 0.5 with a cap of 31: "30.5" gives 31.0, and "31.0" gives 31.5, which
                // is lowered to 31.0.
                float temp = Float.parseFloat(mTVTemp.getText().toString())
                        + 0.5f;
                if (temp > 31) {
                    temp = 31f;
                }
                final String tempstring = String.valueOf(temp);

                mContext.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mTVTemp.setText(tempstring);
                    }
                });

                setTemp(tempstring);
            }
        });
    }

    @SuppressLint("NewApi")
    private void initMode(TCLInfo tclInfo) {
        for (int i = 0; i < mMode.length; i++) {
            mMode[i].setBackground(mContext.getResources().getDrawable(R.drawable.shape_relative_white2));
            mModeTextView[i].setTextColor(mContext.getResources().getColor(R.color.text_white));
        }

        if (tclInfo.power == 1) {
            // 将设备模式值映射为界面上的模式序号
            int index = 0;
            if (tclInfo.mode == 3) {
                index = 0;
            } else if (tclInfo.mode == 1) {
                index = 1;
            } else if (tclInfo.mode == 7) {
                index = 2;
            } else if (tclInfo.mode == 8) {
                index = 3;
            } else if (tclInfo.mode == 2) {
                index = 4;
            }

            mMode[index].setBackground(mContext.getResources().getDrawable(R.drawable.shape_relative_white));
            mModeTextView[index].setTextColor(mContext.getResources().getColor(R.color.half_black));
        }

    }

    @SuppressLint("NewApi")
    private void initFan(int index) {
        for (int i = 0; i < mFan.length; i++) {
            int backid = R.drawable.shape_relative_white2;
            int colorid = R.color.text_white;
            if (i == index) {// 选中项
                backid = R.drawable.shape_relative_white;
                colorid = R.color.half_black;
            }
            mFan[i].setBackground(mContext.getResources().getDrawable(backid));
            mFanTextView[i].setTextColor(mContext.getResources().getColor(colorid));
        }

        mSelectFan = index;
    }

    /**
     * Copies the row's at-home flag into LocationServiceInfo.IsOpen and into the switch label and
     * image; a null row counts as off.
     */
    private void initOpen(ManageDevice manageDevice) {
        boolean isopen = false;
        if (manageDevice != null) {
            isopen = manageDevice.isOpenAthome();
        }
        if (!isopen) {
            AirConstant.LocationServiceInfo.IsOpen = false;
            if (mOpentv != null) {
                mOpentv.setText(R.string.location_service_offswitch_name);
            }

            if (mOpenIv != null) {
                mOpenIv.setImageResource(R.drawable.switch_off);
            }
        } else {
            AirConstant.LocationServiceInfo.IsOpen = true;
            if (mOpentv != null) {
                mOpentv.setText(R.string.location_service_onswitch_name);
            }
            if (mOpenIv != null) {
                mOpenIv.setImageResource(R.drawable.switch_on);
            }
        }
    }

    /**
     * 处理距离值
     */
    private void initHomeDistance() {
        // Uses 0.5 when no database row exists. The watcher is detached while the text is set, so
        // this write does not run afterTextChanged, and it is attached again afterwards.
        float distance = 0.5f;
        ManageDevice manageDevice = getDataBaseManageDevie();
        if(manageDevice != null){
            distance = manageDevice.getWillHomeDistance();
        }
        if (mHomeEditText != null) {
            mHomeEditText.removeTextChangedListener(mEditChangedListener);
            mHomeEditText.setText(String.valueOf(distance));
        }
        mHomeEditText.addTextChangedListener(mEditChangedListener);

        // 设置EditText光标位置 为文本末端
        mHomeEditText.setSelection(String.valueOf(distance).length());
        // Assigned directly, because the watcher was detached during setText and so did not update
        // the field.
        mHomeDistance = distance;
    }

    private void initTemp(ManageDevice tempManageDevice) {
       // "16.0" is shown first and replaced only by a stored value that is nonzero and within
       // 16..31. For example, a stored 0 or 35 leaves "16.0", while a stored 24.5 shows "24.5".
       float temp = 16;
       mTVTemp.setText(String.valueOf(temp));
       if (tempManageDevice != null) {
          temp = tempManageDevice.getWillTemp();
          if (temp != 0 && (temp >= 16 && temp <= 31)) {
               mTVTemp.setText(String.valueOf(temp));
          }
        }
    }

    private void setOpen() {
        // 点击之后，更改之前保持的标记位
        ManageDeviceDao mManageDeviceDao = null;
        ManageDevice tempManageDevice = null;
        try {
            mManageDeviceDao = AirApplication.mDatabaseHelper
                    .getManageDeviceDao();
            tempManageDevice = mManageDeviceDao.getDeviceByMac(mManageDevice
                    .getDeviceMac());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Flips the row's at-home flag. Turning it off returns to the first page. Turning it on
        // opens the settings page and reloads mode, fan, temperature and distance from the row.
        // initMode must come after showFirst(false), which hides the temperature row, so that
        // modes 0 and 1 can show the row again.
        if (tempManageDevice != null) {
            boolean isOpen = tempManageDevice.isOpenAthome();
            if (isOpen) {
                AirConstant.LocationServiceInfo.IsOpen = false;
                mOpenIv.setImageResource(R.drawable.switch_off);
                showFirst(true);
            } else {
                AirConstant.LocationServiceInfo.IsOpen = true;
                mOpenIv.setImageResource(R.drawable.switch_on);
                showFirst(false);

                int mode = tempManageDevice.getWillMode();
                initMode(mode);

                int fan = tempManageDevice.getWillFan();
                initFan(fan);

                initTemp(tempManageDevice);
                initHomeDistance();

            }
            // The new flag is saved immediately and does not wait for OK.
            tempManageDevice.setOpenAthome(AirConstant.LocationServiceInfo.IsOpen);
            Log.e(" mManageDevice= ", " mode= " + mManageDevice.getWillMode() +
                    " mHomeDistance= " + mHomeDistance);
            if (mManageDeviceDao != null) {
                try {
                    mManageDeviceDao.createOrUpdate(tempManageDevice);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 每次显示Home状态
     */
    public void initOpen() {
        // Reloads the switch image from the database each time it is called; unlike
        // initOpen(ManageDevice), it leaves the label text unchanged.
        ManageDevice tempManageDevice = null;
        try {
            ManageDeviceDao mManageDeviceDao = AirApplication.mDatabaseHelper
                    .getManageDeviceDao();
            tempManageDevice = mManageDeviceDao.getDeviceByMac(mManageDevice
                    .getDeviceMac());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (tempManageDevice != null &&  mOpenIv != null) {
            AirConstant.LocationServiceInfo.IsOpen = tempManageDevice.isOpenAthome();
            if (AirConstant.LocationServiceInfo.IsOpen) {
                mOpenIv.setImageResource(R.drawable.switch_on);
            } else {
                mOpenIv.setImageResource(R.drawable.switch_off);
                // A visible title means the first page is showing. In that case a pending
                // IsFinishService makes the panel close itself, and the flag is consumed.
                if(IsFinishService && mTitle.getVisibility() == View.VISIBLE){
                    dismiss();
                    IsOpen = false;
                    IsFinishService = false;
                }
            }
        }
    }

    /**
     * 设置Home 距离
     */
    private void setHomeDistance(float distance) {
        // Writes only the in-memory device; saving to the database happens in the OK handler.
        if (mManageDevice != null) {
            mManageDevice.setWillHomeDistance(distance);
        }
    }

    @SuppressLint("NewApi")
    void setFan(int index) {
        // Records index as the pending fan in memory before updating the tiles; the database gets
        // it on OK.
        if (mManageDevice != null) {
            mManageDevice.setWillFan(index);
        }
        initFan(index);
    }

    void setTemp(String tempfloat) {
        // Parses the displayed string, e.g. "24.5", into the pending temperature in memory.
        if (mManageDevice != null) {
            mManageDevice.setWillTemp(Float.parseFloat(tempfloat));
        }
    }

    @SuppressLint("NewApi")
    void setMode(int index) {
        // 设置将要运行的模式
        if (mManageDevice != null) {
            // The tile position 0..4 is what gets stored in willMode, and initView passes it
            // straight back to initMode(int).
            mManageDevice.setWillMode(index);
        }
        initMode(index);
    }

    @SuppressLint("NewApi")
    private void initMode(int index) {
        for (int i = 0; i < mMode.length; i++) {
            int backid = R.drawable.shape_relative_white2;
            int colorid = R.color.text_white;
            if (i == index) {// 选中项
                backid = R.drawable.shape_relative_white;
                colorid = R.color.half_black;
            }
            mMode[i].setBackground(mContext.getResources().getDrawable(backid));
            mModeTextView[i].setTextColor(mContext.getResources().getColor(colorid));
        }
        mSelectMode = index;

        boolean isShow = false;
        // e.g. index 1 shows the temperature row and index 3 hides it.
        if (index < 2) {
            isShow = true;
        }
        showTemp(isShow);

        int show = 0;
        if (index == 4) {
            show = 4;
            setFan(0); // 该模式下只显示第一档风速
        } else {
            // The fan is read from the database, not from memory, so a fan of 0 forced by an
            // earlier mode-4 tap gives way to the saved value. If there is no row, the fan is left
            // as it is.
            ManageDevice manageDevice = getDataBaseManageDevie();
            if (manageDevice != null) {
                int fan = manageDevice.getWillFan();
                setFan(fan);
            }
        }
        // show is 0, which is View.VISIBLE, for every mode except 4.
        mContentView.findViewById(R.id.rl_midfan).setVisibility(show);
        mContentView.findViewById(R.id.rl_highfan).setVisibility(show);
    }

    /**
     * Looks up the stored row for the in-memory device's MAC; returns null when there is no row or
     * when the query throws SQLException.
     */
    ManageDevice getDataBaseManageDevie() {
        ManageDevice tempManageDevice = null;
        try {
            ManageDeviceDao mManageDeviceDao = AirApplication.mDatabaseHelper
                    .getManageDeviceDao();
            tempManageDevice = mManageDeviceDao.getDeviceByMac(mManageDevice
                    .getDeviceMac());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return tempManageDevice;
    }

    /**
     * Keeps mHomeDistance in step with the distance field as the user types.
     */
    class EditChangedListener implements TextWatcher {
        private CharSequence temp = "";// 监听前的文本
        private int editStart;
        private int editEnd;
        private final int charMaxNum = 10;
        boolean DEBUG = false;

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            Log.i("PopupWindowLocation", "输入文本之前的状态");
            // Keeps the sequence passed here, which afterTextChanged parses.
            temp = s;
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            Log.i("PopupWindowLocation", "输入文字中的状态，count是一次性输入字符数");
        }

        public void afterTextChanged(Editable s) {
            Log.i("PopupWindowLocation", "输入文字后的状态: " + temp);

            // Empty text leaves mHomeDistance unchanged. Text that does not parse as a float
            // resets it to 0.5, e.g. "1.2" gives 1.2 and "abc" gives 0.5. No clamping is done
            // here; that happens on Enter and on OK.
            if (temp.length() > 0) {
                mHomeDistance = 0.5f;
                try {
                    mHomeDistance = Float.parseFloat(temp.toString());
                } catch (Exception e) {
                    // 用户输入不合法
                }
            }
        }
    }
}
