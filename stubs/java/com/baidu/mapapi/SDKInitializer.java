package com.baidu.mapapi;

import android.content.Context;
import android.location.Geocoder;

/**
 * Stand-in for the Baidu map SDK (not available here): keeps the application context that the
 * map classes load images with, and the one phone geocoder (Android's Geocoder) they look up
 * addresses with.
 */
public class SDKInitializer {

	private static Context sContext;
	private static Geocoder sGeocoder;

	public static void initialize(Context context) {
		sContext = context.getApplicationContext();
		sGeocoder = new Geocoder(sContext);
	}

	public static Geocoder getGeocoder() {
		return sGeocoder;
	}

	public static Context getContext() {
		return sContext;
	}
}
