package com.baidu.location;

import android.location.Location;

/**
 * Stand-in for the Baidu location SDK: one fix of the phone's location provider, with its
 * address when the client asked for one.
 */
public class BDLocation {

	private Location mLocation;
	private String mAddrStr;

	BDLocation(Location location, String addrStr) {
		mLocation = location;
		mAddrStr = addrStr;
	}

	public double getLatitude() {
		return mLocation.getLatitude();
	}

	public double getLongitude() {
		return mLocation.getLongitude();
	}

	public float getRadius() {
		return mLocation.getAccuracy();
	}

	public String getAddrStr() {
		return mAddrStr;
	}
}
