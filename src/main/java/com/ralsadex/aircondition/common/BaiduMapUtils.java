package com.ralsadex.aircondition.common;

public class BaiduMapUtils {
	private static final double EARTH_RADIUS = 6371000;

	/**
	 * Distance in metres between two points given in degrees, on a sphere (haversine).
	 */
	public static double GetShortDistance(double lon1, double lat1, double lon2, double lat2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(a));
	}
}
