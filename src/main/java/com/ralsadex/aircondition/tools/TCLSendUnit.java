/*
 * Routes a message to a device by its runtime type and returns the device's reply.
 */
package com.ralsadex.aircondition.tools;

import com.ralsadex.smart_home.communication_lib.impl.UDPDevice;
import com.ralsadex.smart_home.communication_lib.impl.XmppDevice;
import com.ralsadex.smart_home.communication_lib.interfaces.TCLDevice;

public class TCLSendUnit {

    /**
     * 通过UDP或XMPP向设备发送消息，返回设备的回复；其他设备类型返回null
     */
    public static String send(TCLDevice device, String sendMsg) {
        String recvMsg = null;
        // instanceof is false for null, so a null device, or any type other than UDPDevice and
        // XmppDevice, yields null without sending.
        if (device instanceof UDPDevice) {
            recvMsg = ((UDPDevice) device).send(sendMsg);
        } else if (device instanceof XmppDevice) {
            recvMsg = ((XmppDevice) device).send1(sendMsg);
        }
        return recvMsg;
    }


}
