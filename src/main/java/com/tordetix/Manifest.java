/*
 * Holds the app's custom permission name as a compile-time constant string.
 */
package com.tordetix;

/**
 * Wrapper class for AndroidManifest.xml
 */
public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.tordetix.permission.JPUSH_MESSAGE";
    }
}
