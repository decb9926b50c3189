/*
 * Starts a device-binding thread only when the shared XMPP client reports a login and the given
 * map has entries.
 */
package com.ralsadex.aircondition.tools;

import com.ralsadex.smart_home.communication_lib.interfaces.TCLDevice;

import java.util.HashMap;
import java.util.Map;

public class TCLDeviceManager {

    public static void bindDevice(Map<String, TCLDevice> mapDevice) {
        // isLogin is checked first, so a null map returns quietly when logged out but throws
        // NullPointerException when logged in.
        if (!TCLXmppCommHelper.getInstance().isLogin() || mapDevice.size() == 0) { // 没有登录或者没有设备可绑定
            return;
        }

        new BindDeviceThread(mapDevice).start();
    }

    private static class BindDeviceThread extends Thread {

        private Map<String, TCLDevice> mMapDevice = new HashMap<>();

        public BindDeviceThread(Map<String, TCLDevice> mapDevice) {
            // Copies the entries into the thread's own map, so later changes to the caller's map
            // do not reach it.
            mMapDevice.putAll(mapDevice);
        }

        @Override
        public void run() {
            super.run();

        }
    }

}
