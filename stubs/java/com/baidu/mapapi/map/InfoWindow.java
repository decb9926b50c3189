package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK: an image shown above a point of the map, yOffset pixels up or
 * down; a tap on it reaches its listener.
 */
public class InfoWindow {

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}

	BitmapDescriptor mBitmap;
	LatLng mPosition;
	int mYOffset;
	OnInfoWindowClickListener mListener;

	public InfoWindow(BitmapDescriptor bitmap, LatLng position, int yOffset, OnInfoWindowClickListener listener) {
		mBitmap = bitmap;
		mPosition = position;
		mYOffset = yOffset;
		mListener = listener;
	}
}
