package com.ralsadex.aircondition;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
