/*
 * Lets the user edit the air conditioner's on-timer: an enable switch plus an hour and minute
 * chosen on cyclic wheels. onCreate calls findView, init, setListener and initView in sequence,
 * since each step depends on views or state prepared by the earlier ones. Changes are held in
 * mTCLInfo, built from the controlled device's info. They are sent only when OK passes validation
 * and controlEair runs. A successful reply updates the device, returns result 200 and finishes.
 * Cancel and back discard the edits.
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

public class EasyTimerOnActivity extends BaseActivity {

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
     * Local copy of the unit's state edited by this screen; mDevice receives new info only from a
     * successful reply.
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
        // Relies on the device stored globally in mControlDevice, which the cast requires to be a
        // ManageDevice.
        mDevice = (ManageDevice) AirApplication.mControlDevice;
        //clone a new data
        mTCLInfo = TCLDataParse.cloneTCLInfo(mDevice.getTclInfo());

        // The zero-based ranges make the item index equal the displayed number (index 23 shows
        // "23"). This lets the stored hour and minute be used directly as wheel positions and read
        // back unchanged.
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
                // Toggling updates only mTCLInfo and the icon; the device is unaffected until OK
                // is pressed.
                if (mTCLInfo.normalTimerOn == 1) {
                    mTCLInfo.normalTimerOn = 0;
                    mIVEnable.setImageResource(R.drawable.switch_off);
                } else {
                    mTCLInfo.normalTimerOn = 1;
                    mIVEnable.setImageResource(R.drawable.switch_on);
                }
            }
        });

        mIVOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int hour = mWheelHour.getCurrentItem();
                int min = mWheelMin.getCurrentItem();
                // Refuses to send an enabled on-timer set to 00:00. If the switch is off, 00:00 is
                // stored and sent as is.
                if (mTCLInfo.normalTimerOn == 1 && hour == 0 && min == 0) {
                    CommonUnit.toastShow(EasyTimerOnActivity.this,
                        getResources().getString(R.string.timeoff_set_error));
                } else {
                    mTCLInfo.normalTimerOnHour = hour;
                    mTCLInfo.normalTimerOnMin = min;
                    // The switch flag is raised on every accepted save before controlEair encodes
                    // the state.
                    mTCLInfo.normalTimerSwitchFlag = 1;
                    controlEair();
                }
            }
        });
    }

    private void initView() {
        mTVShowTag.setText(R.string.time_on);
        mTVShow.setText(getResources().getString(R.string.format_time, mTCLInfo.normalTimerOnHour, mTCLInfo.normalTimerOnMin));
        mIVEnable
        .setImageResource(mTCLInfo.normalTimerOn == 1 ? R.drawable.switch_on : R.drawable.switch_off);
        // Stored values outside 0..23 or 0..59 would not match any wheel item.
        mWheelHour.setCurrentItem(mTCLInfo.normalTimerOnHour);
        mWheelMin.setCurrentItem(mTCLInfo.normalTimerOnMin);
        mTVSetTag.setText(R.string.time_on);
    }

    public void controlEair() {
        // set indoor led is on.
        if (AirApplication.mIsAirSoundOn) {
            mTCLInfo.buzzing = 1;
        } else {
            mTCLInfo.buzzing = 0;
        }
        mTCLInfo.digitalShow = 1;
        // The state is encoded by BLTclAcParse, wrapped with mDevice's addressing by
        // BLNetworkParser, and handed to mNetUnit.
        String sendData = BLNetworkParser.setData(mDevice, mBLTclAcParse.setAcInfo(mTCLInfo));
        AirApplication.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {
            // Shared between the two callbacks: shown before the request and dismissed as soon as
            // a reply arrives.
            MyProgressDialog mMyProgressDialog;
            @Override
            public void onPreExecute() {
                mMyProgressDialog = MyProgressDialog.createDialog(EasyTimerOnActivity.this);
                mMyProgressDialog.setMessage(R.string.waiting);
                mMyProgressDialog.show();
            }

            @Override
            public void onPostExecute(String returnMSG) {
                mMyProgressDialog.dismiss();
                ByteResult result = BLNetworkParser.getByteResult(returnMSG);
                // On code 0 the reply's payload, not the sent state, is parsed into a new TCLInfo
                // and stored on the device before the screen finishes with result 200.
                if (result != null && result.getCode() == 0) {
                    TCLInfo info = new TCLInfo();
                    TCLDataParse.copyTCLInfoFromAcInfo(info, mBLTclAcParse.parseAcinfo(result.getData()));
                    mDevice.setTclInfo(info);
                    setResult(200);
                    finish();
                } else {
                    // A nonzero code is translated by ErrCodeParseUnit. A null result shows the
                    // network error. Either way the activity stays open.
                    if (result != null) {
                        CommonUnit.toastShow(EasyTimerOnActivity.this, ErrCodeParseUnit.parser(EasyTimerOnActivity.this, result.getCode()));
                    } else {
                        CommonUnit.toastShow(EasyTimerOnActivity.this, R.string.err_network);
                    }
                }
            }
        });
    }

}
