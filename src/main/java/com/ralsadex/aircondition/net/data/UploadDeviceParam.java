package com.ralsadex.aircondition.net.data;

/**
 * Request parameters of the account API; ApiAccessor sends each field under its own name.
 */
public class UploadDeviceParam {

    private String username;
    private String mac;
    private String qrcode;
    private String deviceinfo;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    public void setDeviceinfo(String deviceinfo) {
        this.deviceinfo = deviceinfo;
    }
}
