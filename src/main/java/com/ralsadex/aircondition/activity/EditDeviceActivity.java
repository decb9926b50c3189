/*
 * Renames the controlled device, which is either a TCLDevice reached over UDP or XMPP, or a
 * ManageDevice updated through the network dispatcher and the local database. init checks the type
 * once, and mIsTclDevice then chooses both the initial text and the rename path. OK with a
 * non-empty name starts a background task under a progress dialog. A confirmed rename closes the
 * screen; a failure shows a toast.
 */
package com.ralsadex.aircondition.activity;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralsadex.aircondition.AirApplication;
import com.ralsadex.aircondition.R;
import com.ralsadex.aircondition.common.CommonUnit;
import com.ralsadex.aircondition.db.dao.ManageDeviceDao;
import com.ralsadex.aircondition.db.data.ManageDevice;
import com.ralsadex.aircondition.net.BLNetworkParser;
import com.ralsadex.aircondition.net.ErrCodeParseUnit;
import com.ralsadex.aircondition.net.TclDeviceSendTool;
import com.ralsadex.aircondition.net.data.ByteResult;
import com.ralsadex.aircondition.view.MyProgressDialog;
import com.ralsadex.aircondition.view.OnSingleClickListener;
import com.ralsadex.smart_home.communication_lib.impl.UDPDevice;
import com.ralsadex.smart_home.communication_lib.impl.XmppDevice;
import com.ralsadex.smart_home.communication_lib.interfaces.TCLDevice;

import java.sql.SQLException;

/**
 * The annotation covers the executeOnExecutor calls, which run only after checking SDK_INT >= 11.
 */
@TargetApi(11)
public class EditDeviceActivity extends TitleActivity {

    private boolean  mIsTclDevice;

    private EditText mETName;

    private ImageView mIVCancel;

    private ImageView mIVOK;

    /**
     * Declared as Object because it holds either device kind; each use casts it according to
     * mIsTclDevice or an instanceof check.
     */
    private Object    mDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_device_layout);

        findView();

        init();

        setListener();

        initView();
    }

    private void findView() {
        mETName = (EditText) findViewById(R.id.et_device_name);
        mIVCancel = (ImageView) findViewById(R.id.iv_cancel);
        mIVOK = (ImageView) findViewById(R.id.iv_ok);
    }

    private void init() {
        setBackVisible();
        setTitle(R.string.change_name);
        mDevice = AirApplication.mControlDevice;
        // Any device that is not a TCLDevice is later cast to ManageDevice.
        if (mDevice instanceof TCLDevice) {
            mIsTclDevice = true;
        } else {
            mIsTclDevice = false;
        }
    }

    private void setListener() {
        mIVCancel.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                back();
            }
        });

        mIVOK.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // An empty name is ignored without any feedback.
                if (!TextUtils.isEmpty(mETName.getText())) {
                    editDevice();
                }
            }
        });
    }

    private void initView() {
        if (mIsTclDevice) {
            mETName.setText(((TCLDevice) mDevice).getDeviceName());
        } else {
            // This marker name is shown as the localized default name, so the user edits readable
            // text. Saving sends whatever the field then holds.
            if ("_tcl/default/name_".equals(((ManageDevice) mDevice).getDeviceName())) {
                mETName.setText(R.string.device_default_name);
            } else {
                mETName.setText(((ManageDevice) mDevice).getDeviceName());
            }
        }

        // set the EditText selection at the end of the value
        mETName.setSelection(mETName.getText().toString().length());
    }

    /**
     * edit device
     */
    private void editDevice() {
        if (mIsTclDevice) {
            // On API 11 and above the task uses the thread pool, so it is not queued behind other
            // AsyncTasks on the default serial executor. Older versions only offer execute.
            if (Build.VERSION.SDK_INT >= 11) {
                new EditTclDeviceNameTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new EditTclDeviceNameTask().execute();
            }
            new Thread() {
                @Override
                public void run() {
                    String sendMsg = TclDeviceSendTool.editDeviceName(mETName.getText().toString());
                    if (mDevice instanceof UDPDevice) {
                        ((UDPDevice) mDevice).send(sendMsg);
                    } else {
                        ((XmppDevice) mDevice).send1(sendMsg);
                    }
                };
            }.start();
        } else {
            ManageDevice device = (ManageDevice) mDevice;
            if (Build.VERSION.SDK_INT >= 11) {
                new EditDeviceNameTask(device, mETName.getText().toString()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new EditDeviceNameTask(device, mETName.getText().toString()).execute();
            }
        }
    }

    /**
     * ManageDevice path: a network request and a database write happen in the background, and the
     * outcome is shown on the UI thread.
     */
    private class EditDeviceNameTask extends AsyncTask<Void, Void, ByteResult> {

        private MyProgressDialog mMyProgressDialog;

        private String           mName;

        /**
         * This field shadows the activity's mDevice, so inside this task mDevice is the
         * ManageDevice passed to the constructor.
         */
        private ManageDevice     mDevice;

        public EditDeviceNameTask(ManageDevice device, String name) {
            mDevice = device;
            mName = name;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mMyProgressDialog = MyProgressDialog.createDialog(EditDeviceActivity.this);
            mMyProgressDialog.setMessage(R.string.waiting);
            mMyProgressDialog.show();
        }

        @Override
        protected ByteResult doInBackground(Void... params) {
            // The request carries the MAC, the new name and the device's current lock value.
            String sendData = BLNetworkParser.updateDevice(mDevice.getDeviceMac(), mName, mDevice.getDeviceLock());
            String returnMSG = AirApplication.mBlNetwork.requestDispatch(sendData);
            // The local name and database row change only when the reply code is 0. A SQLException
            // is only printed, so the task still reports success.
            if (BLNetworkParser.getResultCode(returnMSG) == 0) {
                mDevice.setDeviceName(mName);
                try {
                    ManageDeviceDao dao = AirApplication.mDatabaseHelper.getManageDeviceDao();
                    dao.createOrUpdate(mDevice);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            // The same reply is parsed again for onPostExecute; a null ByteResult means it could
            // not be read.
            return BLNetworkParser.getByteResult(returnMSG);
        }

        @Override
        protected void onPostExecute(ByteResult result) {
            super.onPostExecute(result);
            // Success closes the screen. Otherwise the error code is turned into a message, or the
            // network error is shown when there is no result. The dialog is dismissed in every
            // case.
            if (result != null && result.getCode() == 0) {
                back();
            } else {
                if (result != null) {
                    CommonUnit.toastShow(EditDeviceActivity.this, ErrCodeParseUnit.parser(EditDeviceActivity.this, result.getCode()));
                } else {
                    CommonUnit.toastShow(EditDeviceActivity.this, R.string.err_network);
                }
            }
            mMyProgressDialog.dismiss();
        }

    }

    private class EditTclDeviceNameTask extends AsyncTask<Void, Void, String> {

        private MyProgressDialog mMyProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mMyProgressDialog = MyProgressDialog.createDialog(EditDeviceActivity.this);
            mMyProgressDialog.setMessage(R.string.waiting);
            mMyProgressDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            String sendMsg = TclDeviceSendTool.editDeviceName(mETName.getText().toString());
            String result;
            // Any TCLDevice that is not a UDPDevice is cast to XmppDevice.
            if (mDevice instanceof UDPDevice) {
                result = ((UDPDevice) mDevice).send(sendMsg);
            } else {
                result = ((XmppDevice) mDevice).send1(sendMsg);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mMyProgressDialog.dismiss();
            // Only a reply whose set-message result is exactly "ok" closes the screen. A null
            // reply or any other result falls through to the network error toast.
            if (result != null) {
                String r = TclDeviceSendTool.getSetMessageResult(result);
                if ("ok".equals(r)) {
                    back();
                    return;
                }
            }
            CommonUnit.toastShow(EditDeviceActivity.this, R.string.err_network);
        }

    }

}
