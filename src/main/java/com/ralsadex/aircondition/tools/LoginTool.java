/*
 * Updates the app's cached login state after login, auto-login or logout, and maps registration
 * error codes to string resources. Both login methods return at once and do their work on a new
 * thread: they store the user, gather the devices found so far by the UDP scanner and, if any
 * exist and the user name is non-empty, send a bind request for them over the shared XMPP client.
 */
package com.ralsadex.aircondition.tools;

import android.text.TextUtils;

import com.ralsadex.aircondition.AirApplication;
import com.ralsadex.aircondition.R;
import com.ralsadex.aircondition.net.TclDeviceSendTool;
import com.ralsadex.smart_home.communication_lib.impl.UDPDevice;
import com.ralsadex.smart_home.communication_lib.impl.UdpComm;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LoginTool {

    public static void LoginSucc(final String userName, final String userPwd) {
        new Thread() {
            @Override
            public void run() {
                // LoginSucc returns before any of this runs, so a caller cannot assume the user
                // name and login flag are stored when the call returns.
                super.run();
                AirApplication.mUserName = userName;
                AirApplication.mUserSettingUnit.setUserName(userName);
                AirApplication.mUserSettingUnit.setUserPwd(userPwd);
                AirApplication.mUserSettingUnit.setLogin(true);

                List<UDPDevice> listDevice = new ArrayList<>();
                // Copies the values of the scanner's current device map into a new list, so the
                // bind request covers only devices known at this moment; with none found, the
                // thread ends without sending anything.
                Map<String, UDPDevice> mapDevice = UdpComm.getInstance().getDevices();
                for (String key : mapDevice.keySet()) {
                    listDevice.add(mapDevice.get(key));
                }

                if (listDevice.size() == 0) { // 没有扫描到设备
                    return;
                }

                // An empty or null userName also stops here, after the settings above have already
                // been saved.
                if (TextUtils.isEmpty(userName) || listDevice == null || listDevice.size() == 0) {
                    return;
                }

                // The bind message built from the user name and device list goes through the
                // lazily created XMPP client, with null as the second argument.
                TCLXmppCommHelper.getInstance().sendMessageForResult(TclDeviceSendTool.bindDevice(userName, listDevice), null);
            }
        }.start();
    }

    public static void LogoutSucc() {
        // 更新本地缓存，是否登录
        AirApplication.mUserName = null;
        // Only the cached name and login flag are reset; the user name and password stored in
        // settings are left as they were.
        AirApplication.mUserSettingUnit.setLogin(false);
    }


    /**
     * 用户自动登录成功后，通过xmpp服务器绑定已扫描到的设备
     */
    public static void AutoLoginSucc(final String userName) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                AirApplication.mUserName = userName;
                // Unlike LoginSucc, this stores no password and sets the auto-registered flag
                // instead of the login flag.
                AirApplication.mUserSettingUnit.setAutoRegisted(true);

                List<UDPDevice> listDevice = new ArrayList<>();
                Map<String, UDPDevice> mapDevice = UdpComm.getInstance().getDevices();
                for (String key : mapDevice.keySet()) {
                    listDevice.add(mapDevice.get(key));
                }

                if (listDevice.size() == 0) { // 没有扫描到设备
                    return;
                }

                if (TextUtils.isEmpty(userName) || listDevice == null || listDevice.size() == 0) {
                    return;
                }

                TCLXmppCommHelper.getInstance().sendMessageForResult(TclDeviceSendTool.bindDevice(userName, listDevice), null);
            }
        }.start();
    }


    public static int registErr(int flag) {
        // Picks a string resource id for a registration error code: 409 gives regist_err_repeat
        // and 501 gives regist_err_phone, while any other unlisted code, including 0, falls
        // through to regist_failed.
        int strID = flag == 409 ? R.string.regist_err_repeat
                : flag == 400 ? R.string.regist_err_username
                : flag == 500 ? R.string.regist_err_pwd
                : flag == 402 ? R.string.regist_err_email
                : flag == 501 ? R.string.regist_err_phone
                : R.string.regist_failed;
        return strID;
    }
}
