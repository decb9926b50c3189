package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the Baidu map SDK: a plain map view with no tiles. It draws a blank ground, the
 * my-location mark and the info window at their places; a tap on the info window reaches its
 * listener, any other tap reaches the map click listener with the point tapped.
 */
public class MapView extends View {

	private BaiduMap mMap = new BaiduMap(this);
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return mMap;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		mMap.hideInfoWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFE8E4D8);
		if (mMap.mMyLocationEnabled && mMap.mMyLocationData != null) {
			PointF p = mMap.toScreen(mMap.mMyLocationData.latitude, mMap.mMyLocationData.longitude);
			mPaint.setColor(Color.BLUE);
			canvas.drawCircle(p.x, p.y, 12, mPaint);
		}
		RectF rect = getInfoWindowRect();
		if (rect != null) {
			canvas.drawBitmap(mMap.mInfoWindow.mBitmap.mBitmap, rect.left, rect.top, null);
		}
	}

	private RectF getInfoWindowRect() {
		InfoWindow window = mMap.mInfoWindow;
		if (window == null || window.mBitmap == null || window.mBitmap.mBitmap == null) {
			return null;
		}
		Bitmap bitmap = window.mBitmap.mBitmap;
		PointF p = mMap.toScreen(window.mPosition.latitude, window.mPosition.longitude);
		float top = p.y + window.mYOffset - bitmap.getHeight();
		return new RectF(p.x - bitmap.getWidth() / 2f, top, p.x + bitmap.getWidth() / 2f, top + bitmap.getHeight());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			RectF rect = getInfoWindowRect();
			if (rect != null && rect.contains(event.getX(), event.getY()) && mMap.mInfoWindow.mListener != null) {
				mMap.mInfoWindow.mListener.onInfoWindowClick();
			} else if (mMap.mOnMapClickListener != null) {
				mMap.mOnMapClickListener.onMapClick(mMap.fromScreen(event.getX(), event.getY()));
			}
		}
		return true;
	}
}
