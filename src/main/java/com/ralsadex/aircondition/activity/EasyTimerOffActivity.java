/*
 * Lets the user edit the air conditioner's off-timer: whether it is enabled, and the hour and
 * minute picked on two cyclic wheels. onCreate runs findView, init, setListener and initView in
 * that order, because each step uses the views and state set by the ones before it. Edits go into
 * mTCLInfo, which is built from the controlled device's info at start. OK sends it through
 * controlEair. Only a reply with code 0 replaces the device's info, sets result 200 and closes the
 * screen. Back and cancel leave without sending anything.
 */
package com.ralsadex.aircondition.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvidor.parse.tclac.BLTclAcParse;
import com.norvidor.parse.tclac.TCLInfo;
import com.ralsadex.aircondition.AirApplication;
import com.ralsadex.aircondition.R;
import com.ralsadex.aircondition.common.CommonUnit;
import com.ralsadex.aircondition.common.TCLDataParse;
import com.ralsadex.aircondition.db.data.ManageDevice;
import com.ralsadex.aircondition.net.AsyncTaskCallBack;
import com.ralsadex.aircondition.net.BLNetworkParser;
import com.ralsadex.aircondition.net.ErrCodeParseUnit;
import com.ralsadex.aircondition.net.data.ByteResult;
import com.ralsadex.aircondition.view.MyProgressDialog;
import com.ralsadex.aircondition.view.NumericWheelAdapter;
import com.ralsadex.aircondition.view.WheelView;

public class EasyTimerOffActivity extends BaseActivity {

    private BLTclAcParse mBLTclAcParse;
    private ImageView    mIVBack;
    private TextView     mTVShowTag;

    private TextView mTVShow;

    private ImageView mIVEnable;

    private WheelView mWheelHour;

    private WheelView mWheelMin;

    private TextView mTVSetTag;

    private ImageView mIVCancel;

    private ImageView mIVOk;

    /**
     * Working state that the controls edit and OK sends; the device's own info is replaced only
     * from the reply.
     */
    private TCLInfo        mTCLInfo;

    private ManageDevice   mDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.easy_time_set_layout);
        findView();
        init();
        setListener();
        initView();
    }

    private void findView() {
        mIVBack = (ImageView) findViewById(R.id.iv_back);
        mTVShowTag = (TextView) findViewById(R.id.tv_show_tag);
        mTVShow = (TextView) findViewById(R.id.tv_show);
        mIVEnable = (ImageView) findViewById(R.id.iv_enable);
        mWheelHour = (WheelView) findViewById(R.id.wheel_hour);
        mWheelMin = (WheelView) findViewById(R.id.wheel_min);
        mTVSetTag = (TextView) findViewById(R.id.tv_set_tag);
        mIVCancel = (ImageView) findViewById(R.id.iv_cancel);
        mIVOk = (ImageView) findViewById(R.id.iv_ok);
    }

    private void init() {
        mBLTclAcParse = BLTclAcParse.getInstance();
        // The device chosen elsewhere comes from the application-wide mControlDevice, and the cast
        // requires it to be a ManageDevice.
        mDevice = (ManageDevice) AirApplication.mControlDevice;
        //clone a new data
        mTCLInfo = TCLDataParse.cloneTCLInfo(mDevice.getTclInfo());

        // Both ranges start at 0, so a wheel's item index equals the value shown: index 7 displays
        // "07". initView and the OK handler rely on this when they pass values in and read them
        // back as indexes.
        mWheelHour.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
        mWheelHour.setCenterDrawable(getResources().getDrawable(R.drawable.wheel_center));
        mWheelHour.setCyclic(true);
        mWheelHour.setVisibleItems(5);

        mWheelMin.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
        mWheelMin.setCenterDrawable(getResources().getDrawable(R.drawable.wheel_center));
        mWheelMin.setCyclic(true);
        mWheelMin.setVisibleItems(5);
    }

    private void setListener() {
        mIVBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                back();
            }
        });

        mIVCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                back();
            }
        });

        mIVEnable.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the local flag and icon change here; nothing reaches the device until OK is
                // pressed.
                if (mTCLInfo.normalTimerOff == 1) {
                    mTCLInfo.normalTimerOff = 0;
                    mIVEnable.setImageResource(R.drawable.switch_off);
                } else {
                    mTCLInfo.normalTimerOff = 1;
                    mIVEnable.setImageResource(R.drawable.switch_on);
                }
            }
        });

        mIVOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int hour = mWheelHour.getCurrentItem();
                int min = mWheelMin.getCurrentItem();
                // An enabled timer at 0:00 is refused with a toast and nothing is sent. With the
                // timer disabled, 0:00 is accepted and sent.
                if (mTCLInfo.normalTimerOff == 1 && hour == 0 && min == 0) {
                    CommonUnit.toastShow(EasyTimerOffActivity.this,
                        getResources().getString(R.string.timeoff_set_error));
                } else {
                    mTCLInfo.normalTimerOffHour = hour;
                    mTCLInfo.normalTimerOffMin = min;
                    // The switch flag is set on every accepted save, before controlEair encodes
                    // the state.
                    mTCLInfo.normalTimerSwitchFlag = 1;
                    controlEair();
                }
            }
        });
    }

    private void initView() {
        mTVShowTag.setText(R.string.time_off);
        mTVShow.setText(getResources().getString(R.string.format_time, mTCLInfo.normalTimerOffHour,
            mTCLInfo.normalTimerOffMin));
        mIVEnable.setImageResource(mTCLInfo.normalTimerOff == 1 ? R.drawable.switch_on
            : R.drawable.switch_off);
        // The stored hour and minute must lie within 0..23 and 0..59 for the wheels to position on
        // them.
        mWheelHour.setCurrentItem(mTCLInfo.normalTimerOffHour);
        mWheelMin.setCurrentItem(mTCLInfo.normalTimerOffMin);
        mTVSetTag.setText(R.string.time_off);
    }

    public void controlEair() {
        // set indoor led is on.
        if (AirApplication.mIsAirSoundOn) {
            mTCLInfo.buzzing = 1;
        } else {
            mTCLInfo.buzzing = 0;
        }
        mTCLInfo.digitalShow = 1;
        // The parser encodes the TCLInfo, and the result is wrapped for mDevice into the string
        // that mNetUnit sends.
        String sendData = BLNetworkParser.setData(mDevice, mBLTclAcParse.setAcInfo(mTCLInfo));
        AirApplication.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {
            // The dialog is created in onPreExecute and dismissed first in onPostExecute, whatever
            // the outcome.
            MyProgressDialog mMyProgressDialog;
            @Override
            public void onPreExecute() {
                mMyProgressDialog = MyProgressDialog.createDialog(EasyTimerOffActivity.this);
                mMyProgressDialog.setMessage(R.string.waiting);
                mMyProgressDialog.show();
            }

            @Override
            public void onPostExecute(String returnMSG) {
                mMyProgressDialog.dismiss();
                ByteResult result = BLNetworkParser.getByteResult(returnMSG);
                // Code 0 means success. The reply's data is parsed into a fresh TCLInfo that
                // becomes the device's state, so the device holds what the unit reported, not what
                // was sent.
                if (result != null && result.getCode() == 0) {
                    TCLInfo info = new TCLInfo();
                    TCLDataParse.copyTCLInfoFromAcInfo(info, mBLTclAcParse.parseAcinfo(result.getData()));
                    mDevice.setTclInfo(info);
                    setResult(200);
                    finish();
                } else {
                    // A nonzero code gets its text from ErrCodeParseUnit. A null result, where the
                    // reply could not be read, shows the generic network error. In both cases the
                    // screen stays open so the user can try again.
                    if (result != null) {
                        CommonUnit.toastShow(EasyTimerOffActivity.this, ErrCodeParseUnit.parser(EasyTimerOffActivity.this, result.getCode()));
                    } else {
                        CommonUnit.toastShow(EasyTimerOffActivity.this, R.string.err_network);
                    }
                }
            }
        });
    }

}
