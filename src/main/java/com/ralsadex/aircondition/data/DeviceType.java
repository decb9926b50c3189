/*
 * Integer device type codes, where the second equals the first plus 20000, and a nested string
 * type label.
 */
package com.ralsadex.aircondition.data;

public class DeviceType {
    public final static int TCL_AIR = 14;
    public final static int TCL_AIRV2 = 20014;

    public static class TCLType {
        public static final String SPLIT_AIRCON = "aircond";
    }
}
