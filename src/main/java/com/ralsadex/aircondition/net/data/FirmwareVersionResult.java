/*
 * Public-field result carrying a status code, a message and an integer firmware version.
 */
package com.ralsadex.aircondition.net.data;

public class FirmwareVersionResult {
    public int code;
    public String msg;
    public int version;
}
