/*
 * Second step of adding a LAN camera: it shows the UID passed in the fragment arguments, suggests
 * a nickname, takes a password, validates the input and asks the hosting NewAddLanCameraActivity
 * to create and connect the camera. The fragment registers itself as an IRegisterIOTCListener, and
 * receiveChannelInfo forwards each result code to handler. handler drops results for other
 * cameras, cancels the 30-second timeout posted on uiHandler, and moves to NewLanStep3 on success
 * or NewLanStep4 on failure. The hosting activity must be a NewAddLanCameraActivity, because every
 * action casts getActivity() to it.
 */
package com.tutk.Ui.Device;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordetix.R;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.P2PCam264.MyCamera;
import com.tutk.System.AoNiApplication;
import com.tutk.Ui.MainActivity;
import com.tutk.Ui.Toolkit.Utils;

public class NewLanStep2 extends Fragment implements View.OnClickListener, IRegisterIOTCListener {
    /**
     * This is the what value of the timeout message; it is 0, so removeMessages(0) in handler
     * cancels exactly this message.
     */
    private final int MSG_TIME_OUT = 0;

    private EditText Nickname;
    private EditText uidText;
    private String uid;
    private EditText Password;

    private Dialog loadingDialog;
    /**
     * Handles only the connection timeout: if no matching channel result arrived within the delay
     * set in connect, the dialog is closed, the attempt is dropped through disconnect and the
     * failure page is shown.
     */
    private Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TIME_OUT:
                    // The delayed message can fire after the fragment is detached; without this
                    // check the activity cast below would fail on null.
                    if (getActivity() == null)
                        break;
                    loadingDialog.dismiss();
                    ((NewAddLanCameraActivity) getActivity()).disconnect();
                    gotoStep4();
                    System.out.println("connect fail");
                    break;
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            if (getActivity() == null)
                return;

            Bundle bundle = msg.getData();
            byte[] data = bundle.getByteArray("data");
            String requestDevice = bundle.getString("requestDevice");
            System.out.println("receive what:" + msg.what + ",request:" + requestDevice + ",currentuuid:" + ((NewAddLanCameraActivity) getActivity()).camera.getUUID());
            // Results for any camera other than the one currently being added, or results with no
            // sender id, are ignored and leave the timeout running.
            if (requestDevice == null || !requestDevice.equals(((NewAddLanCameraActivity) getActivity()).camera.getUUID()))
                return;

            Log.e("设备状态：", msg.what + "");
            // A matching result ends the wait, so the pending timeout is removed and cannot also
            // open the failure page.
            uiHandler.removeMessages(0);
            loadingDialog.dismiss();
            // Only the listed codes change the page: the seven in the first group are handled as
            // failure and 2 as success; any other code still closes the dialog and cancels the
            // timeout but leaves the user on this step.
            switch (msg.what) {
                case -20016:
                case -20015:
                case 4:
                case 5:
                case 6:
                case 9:
                case 8:
                    ((NewAddLanCameraActivity) getActivity()).disconnect();
                    gotoStep4();
                    System.out.println("connect fail");
                    break;
                case 2:
                    System.out.println("connect success");
                    ((NewAddLanCameraActivity) getActivity()).addCameraToDB();
                    gotoStep3();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 当前Fragment获取焦点时呈现的ui
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_addlan_step2, container, false);
        ImageView closeBtn = (ImageView) view.findViewById(R.id.righticon);
        closeBtn.setOnClickListener(this);
        ImageView backBtn = (ImageView) view.findViewById(R.id.lefticon);
        backBtn.setOnClickListener(this);
        TextView nextBtn = (TextView) view.findViewById(R.id.next);
        nextBtn.setOnClickListener(this);

        Nickname = (EditText) view.findViewById(R.id.nickname);
        uidText = (EditText) view.findViewById(R.id.uid);
        Password = (EditText) view.findViewById(R.id.pwd);
        Password.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View arg0, int keyCode, KeyEvent event) {
                // Only the key-down of Enter is consumed, so its key-up and all other keys reach
                // the field as usual.
                if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // 隐藏软键盘
                    hideInputMethod();
                    connect();
                    return true;
                }
                return false;
            }
        });

        Password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView arg0, int actionId, KeyEvent arg2) {
                System.out.println("id=" + actionId);
                // IME_NULL is the action reported for the Enter key; true is returned for every
                // action, so the editor never runs its own default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                    hideInputMethod();
                    connect();
                }
                return true;
            }
        });

        // The UID comes from the previous step; the field only displays it, and connect reads the
        // stored uid, not the EditText.
        uid = getArguments().getString("uid");
        uidText.setText(uid);
        // The suggested nickname is the last six characters of the UID; for a 20-character UID
        // that is indexes 14 to 19.
        Nickname.setText(uid.substring(uid.length() - 6, uid.length()));

        // The loading dialog is built on each view creation and made non-cancelable, so the user
        // waits until handler or the timeout dismisses it.
        loadingDialog = new Dialog(getActivity());
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inf = LayoutInflater.from(getActivity());
        View v = inf.inflate(R.layout.dialog_addlan, null);

        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
        loadingDialog.setCancelable(false);
        loadingDialog.setContentView(v);
        return view;
    }

    @Override
    public void onClick(View arg0) {
        int id = arg0.getId();
        if (id == R.id.righticon) {
            hideInputMethod();
            ((NewAddLanCameraActivity) getActivity()).gotoNewAddDeviceActivity();
        } else if (id == R.id.lefticon) {// 点击返回
            hideInputMethod();
            ((NewAddLanCameraActivity) getActivity()).getFragmentManager().popBackStack();
        } else if (id == R.id.next) {
            hideInputMethod();
            connect();
        }
    }

    /**
     * The password field's window token stands for the whole screen, since all the fields share
     * the fragment's window.
     */
    void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(Password.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 添加
     */
    private void connect() {
        // The checks run in a fixed order, and the first one that fails shows an alert and returns
        // without connecting: empty name, name already used, special symbols, empty UID, UID not
        // exactly 20 characters, empty password, UID already added.
        String dev_nickname = Nickname.getText().toString();
        String dev_uid = uid;
        // Only the password is trimmed; the nickname is checked and saved as typed, and the
        // account is always admin.
        String view_pwd = Password.getText().toString().trim();
        String view_acc = "admin";
        // 判断设置
        if (dev_nickname.length() == 0) {
            MainActivity.showAlert(getActivity(), getText(R.string.tips_warning),
                    getText(R.string.tips_camera_name), getText(R.string.ok));
            return;
        }

        // 判断名称是否重复
        boolean nameDuplicated = false;
        // Name comparison is exact and case-sensitive against every camera already in the
        // application's list.
        for (MyCamera camera : AoNiApplication.getInstance().getMyCameraList()) {
            if (dev_nickname.equals(camera.getName())) {
                nameDuplicated = true;
                break;
            }
        }

        if (nameDuplicated) {
            MainActivity.showAlert(getActivity(), getText(R.string.tips_warning),
                    getText(R.string.tips_add_camera_name_duplicated), getText(R.string.ok));
            return;
        }

        // 判断名称是否含特殊字符
        if (Utils.checkContainSpecialSymbols(dev_nickname)) {
            MainActivity.showAlert(getActivity(), getText(R.string.tips_warning),
                    getText(R.string.tips_camera_name_special_symbols), getText(R.string.ok));
            return;
        }

        if (dev_uid.length() == 0) {
            MainActivity.showAlert(getActivity(), getText(R.string.tips_warning),
                    getText(R.string.tips_dev_uid), getText(R.string.ok));
            return;
        }

        if (dev_uid.length() != 20) {
            MainActivity.showAlert(getActivity(), getText(R.string.tips_warning),
                    getText(R.string.tips_dev_uid_character), getText(R.string.ok));
            return;
        }

        // 判断连接密码是否为空
        if (view_pwd.length() == 0) {
            MainActivity.showAlert(getActivity(), getText(R.string.tips_warning),
                    getText(R.string.tips_dev_security_code), getText(R.string.ok));
            return;
        }

        boolean uidDepulicated = false;
        for (MyCamera camera : AoNiApplication.getInstance().getMyCameraList()) {
            if (dev_uid.equals(camera.getUID())) {
                uidDepulicated = true;
                break;
            }
        }

        if (uidDepulicated) {
            MainActivity.showAlert(getActivity(), getText(R.string.tips_warning),
                    getText(R.string.tips_add_camera_duplicated), getText(R.string.ok));
            return;
        }

        loadingDialog.show();
        // The 30-second timeout (30 * 1000 = 30000 ms) is armed before the camera is created and
        // the connection is requested, so it is already pending when a result arrives and handler
        // can remove it.
        uiHandler.sendEmptyMessageDelayed(MSG_TIME_OUT, 30 * 1000);
        ((NewAddLanCameraActivity) getActivity()).newCamera(dev_nickname, dev_uid, view_acc, view_pwd);
        ((NewAddLanCameraActivity) getActivity()).registerIOTCListener(this);
        ((NewAddLanCameraActivity) getActivity()).gotoReconnect();
    }

    /**
     * Both result pages replace the content of R.id.main and are added to the back stack, so
     * popping returns to this step with its fields.
     */
    private void gotoStep3() {
        FragmentManager fm = ((NewAddLanCameraActivity) getActivity()).getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        NewLanStep3 step3 = new NewLanStep3();
        transaction.replace(R.id.main, step3);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * This is the failure page; its retry and back buttons pop this transaction and return here.
     */
    private void gotoStep4() {
        FragmentManager fm = ((NewAddLanCameraActivity) getActivity()).getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        NewLanStep4 step4 = new NewLanStep4();
        transaction.replace(R.id.main, step4);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * The frame, session and IO-control callbacks are empty, because this step only reacts to
     * channel results.
     */
    @Override
    public void receiveFrameData(Camera camera, int sessionChannel, Bitmap bmp) {

    }

    @Override
    public void receiveFrameYuvData(Camera camera, int sessionChannel, byte[] buffer, int w, int h) {

    }

    @Override
    public void receiveFrameInfo(Camera camera, int sessionChannel, long bitRate, int frameRate, int onlineNm,
                                 int frameCount, int incompleteFrameCount) {


    }

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {


    }

    @Override
    public void receiveChannelInfo(Camera camera, int sessionChannel, int resultCode) {
        // Called by the camera listener; the camera's UUID and the result code are packed into a
        // message so that handler processes them on its own thread.
        Bundle bundle = new Bundle();
        bundle.putString("requestDevice", ((MyCamera) camera).getUUID());
        bundle.putInt("sessionChannel", sessionChannel);

        Message msg = handler.obtainMessage();
        msg.what = resultCode;
        msg.setData(bundle);

        handler.sendMessage(msg);

    }

    @Override
    public void receiveIOCtrlData(Camera camera, int sessionChannel, int avIOCtrlMsgType, byte[] data) {


    }
}
