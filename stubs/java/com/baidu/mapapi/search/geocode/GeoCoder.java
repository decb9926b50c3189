package com.baidu.mapapi.search.geocode;

import android.location.Address;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;

import java.util.List;

/**
 * Stand-in for the Baidu map SDK: finds the address of a point with the phone's own geocoder
 * (Android's Geocoder) off the main thread, and hands the result to the listener on the main
 * thread.
 */
public class GeoCoder {

	private OnGetGeoCoderResultListener mListener;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		mListener = listener;
	}

	/** A destroyed coder hands no more results to its listener. */
	public void destroy() {
		mListener = null;
	}

	public void reverseGeoCode(final ReverseGeoCodeOption option) {
		new Thread() {
			@Override
			public void run() {
				String address = null;
				try {
					List<Address> addresses = SDKInitializer.getGeocoder().getFromLocation(
							option.mLocation.latitude, option.mLocation.longitude, 1);
					if (addresses != null && !addresses.isEmpty()) {
						address = addresses.get(0).getAddressLine(0);
					}
				} catch (Exception e) {
					// no address for this point
				}
				final ReverseGeoCodeResult result = new ReverseGeoCodeResult(address);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mListener != null) {
							mListener.onGetReverseGeoCodeResult(result);
						}
					}
				});
			}
		}.start();
	}
}
