package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK: between start() and stop() it hands each fix of the
 * phone's own location provider (Android's LocationManager) to its listeners, with the address
 * the phone's geocoder gives when asked for addresses.
 */
public class LocationClient {

	private Context mContext;
	private LocationManager mLocationManager;
	private LocationClientOption mOption = new LocationClientOption();
	private List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();

	private LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			BDLocation bdLocation = new BDLocation(location, "all".equals(mOption.addrType) ? getAddress(location) : null);
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
				listener.onReceiveLocation(bdLocation);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		mContext = context;
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void start() {
		String provider = mOption.openGps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
		try {
			// The scan span goes straight to Android as the minimum interval, so a span under 1000
			// ms gives repeated fixes here, while the Baidu SDK locates only once for such a span.
			mLocationManager.requestLocationUpdates(provider, mOption.scanSpan, 0, mLocationListener, Looper.getMainLooper());
		} catch (SecurityException e) {
			Log.w("LocationClient", "no location permission", e);
		}
	}

	public void stop() {
		mLocationManager.removeUpdates(mLocationListener);
	}

	private String getAddress(Location location) {
		try {
			List<Address> addresses = SDKInitializer.getGeocoder().getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty()) {
				return addresses.get(0).getAddressLine(0);
			}
		} catch (Exception e) {
			Log.w("LocationClient", "no address", e);
		}
		return null;
	}
}
