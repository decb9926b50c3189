/*
 * Registers the currently controlled device with the server under a serial number, which the user
 * types or fills in by scanning. Scanning opens QRCaptureActivity, and the scanned text comes back
 * through onNewIntent into the serial field. The upload button checks the field is not empty, then
 * runs UpLoadDeviceTask. On success the device is marked not new, given the serial, saved to the
 * local database and the app moves to the device list. mDevice is the shared
 * AirApplication.mControlDevice object, so these changes are made on that same object.
 */
package com.ralsadex.aircondition.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralsadex.aircondition.AirApplication;
import com.ralsadex.aircondition.R;
import com.ralsadex.aircondition.common.CommonUnit;
import com.ralsadex.aircondition.db.dao.ManageDeviceDao;
import com.ralsadex.aircondition.db.data.ManageDevice;
import com.ralsadex.aircondition.net.ApiAccessor;
import com.ralsadex.aircondition.net.ApiUrls;
import com.ralsadex.aircondition.net.BaseResult;
import com.ralsadex.aircondition.net.data.UploadDeviceParam;
import com.ralsadex.aircondition.view.MyProgressDialog;
import com.ralsadex.aircondition.view.OnSingleClickListener;

public class UploadDeviceActivity extends TitleActivity {

    private EditText mETSerialNum; // 序列号
    private ImageView mIVRight; // 右侧按钮
    private Button mBtnScan; // 扫码按钮
    private ManageDevice mDevice; // 设备对象
    /**
     * Runs the upload as an AsyncTask: the dialog is shown on the UI thread, the request runs in
     * the background, and the result is handled back on the UI thread.
     */
    class UpLoadDeviceTask extends AsyncTask<Void, Void, BaseResult> {
        MyProgressDialog myProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(UploadDeviceActivity.this);
            myProgressDialog.setMessage(R.string.waiting);
            myProgressDialog.show();
        }

        @Override
        protected BaseResult doInBackground(Void... params) {
            // The request carries the logged-in user name, the device MAC and the serial from the
            // field, with a fixed text for the device info.
            UploadDeviceParam uploadDeviceParam = new UploadDeviceParam();
            uploadDeviceParam.setUsername(AirApplication.mUserName);
            uploadDeviceParam.setMac(mDevice.getDeviceMac());
            uploadDeviceParam.setQrcode(mETSerialNum.getText().toString());
            uploadDeviceParam.setDeviceinfo("nothing");
            ApiAccessor postAccessor = new ApiAccessor(UploadDeviceActivity.this);
            return postAccessor.execute(ApiUrls.uploadString(), uploadDeviceParam);
        }

        @Override
        protected void onPostExecute(BaseResult result) {
            super.onPostExecute(result);
            // Dismissed before any branch, so the dialog closes whatever the outcome.
            myProgressDialog.dismiss();
            // A null result is reported as a network error.
            if (null == result) {
                CommonUnit.toastShow(UploadDeviceActivity.this, R.string.err_network);
            } else if (result.getCode() == 0) {
                // The local record changes only after the server returned code 0, so a failed
                // upload leaves the device flagged as new.
                try {
                    mDevice.setNews(false);
                    mDevice.setQrInfo(mETSerialNum.getText().toString());
                    ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());
                    manageDeviceDao.createOrUpdate(mDevice);
                    Intent intent = new Intent();
                    intent.setClass(UploadDeviceActivity.this, DeviceListActivity.class);
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUnit.toastShow(UploadDeviceActivity.this, R.string.err_network);
                }
            } else if (result.getCode() == 407) {
                CommonUnit.toastShow(UploadDeviceActivity.this, R.string.no_serial_num);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_device_layout);
        findView();
        init();
        setListener();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mETSerialNum.setText(intent.getStringExtra("INTENT_FILTER"));
    }

    private void findView() {
        mETSerialNum = (EditText) findViewById(R.id.et_serial_num);
        mIVRight = (ImageView) findViewById(R.id.iv_upload);
        mBtnScan = (Button) findViewById(R.id.btn_scan);
    }

    private void init() {
        setTitle(R.string.regist_record);
        setBackVisible();
        // The cast requires the shared control device to be a ManageDevice.
        mDevice = (ManageDevice) AirApplication.mControlDevice;
    }

    private void setListener() {
        mBtnScan.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent();
                // Started without expecting a result; the serial arrives later through
                // onNewIntent.
                intent.setClass(UploadDeviceActivity.this, QRCaptureActivity.class);
                startActivity(intent);
            }
        });

        mIVRight.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // Only an empty field is refused; whitespace-only text is still sent.
                if (TextUtils.isEmpty(mETSerialNum.getText().toString())) {
                    CommonUnit.toastShow(UploadDeviceActivity.this, R.string.error_empty);
                } else {
                    new UpLoadDeviceTask().execute();
                }

            }
        });

    }

}
