/*
 * Collects the integer codes used for air conditioner settings (mode, fan speed, swing, sensing,
 * sleep, camera), statistics URL templates, and mutable static fields that act as app-wide state.
 * ElectricInfo rewrites Electric_Check_NOTLESS_VERSION4 each time it parses a frame.
 * FindPasswordUrl reads its system property once, when the class is first initialized, so setting
 * the property later has no effect.
 */
package com.ralsadex.aircondition.data;

public class AirConstant {
    /**
     * Generic on/off codes; the nested classes define their own values, which do not all match
     * these (FunDerection.ON is 7).
     */
    public final static int ON = 1;
    public final static int OFF = 0;
    public final static int UPDOWNPan_ON = 7;
    /**
     * Templates for String.format: %1$s is the device id, %2$s and %3$s the start and end of the
     * time range, %4$s the unit; sub_index is fixed at 0. The three templates differ only in path.
     */
    public final static String WASTAGE_URL_TODAY = "http://statistics.example:9090/history/status?device_id=%1$s&sub_index=0&timestart=%2$s&timeend=%3$s&unit=%4$s";
    public final static String WASTAGE_URL_HISTOTY = "http://statistics.example:9090/v1/statistics/status?device_id=%1$s&sub_index=0&timestart=%2$s&timeend=%3$s&unit=%4$s";
    public final static String WASTAGE_URL_TCL_HISTOTY = "http://statistics.example:9090/statistics/status?device_id=%1$s&sub_index=0&timestart=%2$s&timeend=%3$s&unit=%4$s";

    public static class Mode {
        /**
         * Mode codes are not contiguous (1, 2, 3, 7, 8), so they cannot be used as array indexes.
         */
        public final static int HEAT = 1;
        public final static int DEHUMI = 2;
        public final static int COOL = 3;
        public final static int FAN = 7;
        public final static int FELLSELF = 8;
    }

    public static class Wind {
        /**
         * Fan speed codes skip 1 and 4.
         */
        public final static int AUTO = 0;
        public final static int LOW = 2;
        public final static int MID = 3;
        public final static int HIGH = 5;
    }

    public static class TempUnit {
        public final static int CELCIUS = 0;
        public final static int FAHRENHEIT = 1;
    }

    public static class UpDownSwing {
        public final static int ALL = 0;
        public final static int FAR = 1;
        public final static int CENTER = 2;
        public final static int NEAR = 3;
    }

    public static class LeftRightSwing {
        public final static int ALL = 0;
        public final static int LEFT = 1;
        public final static int CENTER = 2;
        public final static int RIGHT = 3;
    }

    public static class HumenSensetive {
        public final static int OFF = 0;
        public final static int FACE = 1;
        public final static int AVOID = 2;
    }

    public static class FunDerection {
        public final static int OFF = 0;
        public final static int ON = 7;
    }

    public static class Sleep {
        public final static int OFF = 0;
        public final static int NORMAL = 1;
        public final static int OLDMAN = 2;
        public final static int CHILD = 3;
        public final static int CUSTOM = 4;
    }

    public static class LocationServiceInfo {
        /**
         * Mutable defaults, not constants: any code can change them at run time.
         */
        public static boolean IsOpen = true;
        public static float MinDistance = 0.5f;
        public static float MaxDistance = 20;
    }

    public static class CameraType {
        public final static int NONE = 0;
        public final static int AONI = 1;
    }

    public static boolean IsNewDevice = false;
    public static int PopupWindowDefaultHeight = 136;
    public static boolean AIR_QUALITY_NOTLESS_VERSION4 = false;
    public static boolean Electric_Check_NOTLESS_VERSION4 = false;
    public static String DEVIEC_MAC = "";
    public static float TODAY_USE_ELECTRIC = 0.0f;

    /** The forgotten-password page; the system property find.password.url points it at another server. */
    public static String FindPasswordUrl = System.getProperty("find.password.url", "http://203.0.113.10/findPwd.html");
}
