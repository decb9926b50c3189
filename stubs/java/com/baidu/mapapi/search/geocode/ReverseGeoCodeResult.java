package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu map SDK: the address found for a point.
 */
public class ReverseGeoCodeResult extends SearchResult {

	private String mAddress;

	ReverseGeoCodeResult(String address) {
		mAddress = address;
		if (address == null) {
			error = ERRORNO.RESULT_NOT_FOUND;
		}
	}

	public String getAddress() {
		return mAddress;
	}
}
