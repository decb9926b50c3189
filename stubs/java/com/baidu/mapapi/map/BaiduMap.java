package com.baidu.mapapi.map;

import android.graphics.PointF;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK: the state of a MapView (centre, zoom, my location, the info
 * window shown) and its listeners. The view maps pixels to degrees on a flat projection whose
 * scale doubles with each zoom level.
 */
public class BaiduMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMarkerDragListener {
		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);

		void onMarkerDragStart(Marker marker);
	}

	private MapView mMapView;
	LatLng mTarget = new LatLng(0, 0);
	float mZoom = 12;
	boolean mMyLocationEnabled;
	MyLocationData mMyLocationData;
	InfoWindow mInfoWindow;
	OnMapClickListener mOnMapClickListener;
	OnMarkerClickListener mOnMarkerClickListener;
	OnMarkerDragListener mOnMarkerDragListener;

	BaiduMap(MapView mapView) {
		mMapView = mapView;
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.target != null) {
			mTarget = update.target;
		}
		if (update.zoom > 0) {
			mZoom = update.zoom;
		}
		mMapView.invalidate();
	}

	public void animateMapStatus(MapStatusUpdate update) {
		// Applies the change at once, unlike the Baidu SDK, which moves the map there through an
		// animation.
		setMapStatus(update);
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
		mMapView.invalidate();
	}

	public void setMyLocationData(MyLocationData data) {
		mMyLocationData = data;
		mMapView.invalidate();
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mOnMarkerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mOnMapClickListener = listener;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		mOnMarkerDragListener = listener;
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		mInfoWindow = infoWindow;
		mMapView.invalidate();
	}

	public void hideInfoWindow() {
		mInfoWindow = null;
		mMapView.invalidate();
	}

	private double degreesPerPixel() {
		return 360 / (256 * Math.pow(2, mZoom));
	}

	/**
	 * Latitude is scaled linearly here, like longitude, while the Baidu map's Mercator projection
	 * stretches it away from the equator.
	 */
	PointF toScreen(double latitude, double longitude) {
		return new PointF((float) (mMapView.getWidth() / 2 + (longitude - mTarget.longitude) / degreesPerPixel()),
				(float) (mMapView.getHeight() / 2 - (latitude - mTarget.latitude) / degreesPerPixel()));
	}

	LatLng fromScreen(float x, float y) {
		return new LatLng(mTarget.latitude - (y - mMapView.getHeight() / 2) * degreesPerPixel(),
				mTarget.longitude + (x - mMapView.getWidth() / 2) * degreesPerPixel());
	}
}
