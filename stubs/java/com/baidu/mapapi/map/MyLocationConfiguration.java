package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK: how the my-location mark is shown.
 */
public class MyLocationConfiguration {

	public enum LocationMode {
		NORMAL
	}
}
