package com.ralsadex.aircondition;

public final class Manifest {
    /**
     * Permission name strings; JPUSH_MESSAGE is prefixed with this app's package name.
     */
    public static final class permission {
        /**
         * Permission required for JPush application to receive JPush message.
         */
        public static final java.lang.String JPUSH_MESSAGE="com.ralsadex.aircondition.permission.JPUSH_MESSAGE";
        /**
         * Permission required for Baidu SDK.
         */
        public static final java.lang.String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
    }
}
