/*
 * Integer on/off codes for the device and its lock; both ON values are 1 and both OFF values are
 * 0.
 */
package com.ralsadex.aircondition.data;

public class SwitchState {
    /**
     * 设备锁开
     */
    public static final int DEVICE_LOCK_ON = 1;
    /**
     * 设备锁关
     */
    public static final int DEVICE_LOCK_OFF = 0;
    /**
     * 设备开
     */
    public final static int ON = 1;
    /**
     * 设备关
     */
    public final static int OFF = 0;

}
