/*
 * Shows a bitmap through three matrices. mBaseMatrix fits the picture into the view, mZoomMatrix
 * holds the user's zoom and pan, and mDrawMatrix is their product, which is passed to
 * setImageMatrix. Gestures change only mZoomMatrix, and each change goes through applyMatrix,
 * which also corrects mZoomMatrix so the picture stays over the view. A new bitmap resets the
 * zoom, and a size change refits the base.
 */
package com.tutk.Ui.Photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * A photo page: the picture fits the view, two fingers zoom it (1x to 4x), one finger pans a
 * zoomed picture, a double tap toggles 1x and 2x, and a single tap sends message 2 to the handler
 * (the gallery then shows or hides its bars).
 */
public class ZoomImageView extends ImageView {
	/**
	 * The zoom is kept between 1x and this value by zoomBy.
	 */
	private static final float MAX_SCALE = 4f;
	private Handler mHandler;
	private Matrix mBaseMatrix = new Matrix();
	private Matrix mZoomMatrix = new Matrix();
	private Matrix mDrawMatrix = new Matrix();
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// MATRIX scale type is required for setImageMatrix to take effect.
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mHandler != null)
					mHandler.sendEmptyMessage(2);
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Above 1x, a factor of 1/scale returns to 1x (scale 3 gives factor 1/3);
				// otherwise the picture zooms to 2x around the tap.
				zoomBy(getScale() > 1f ? 1f / getScale() : 2f, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Panning is ignored at 1x, where applyMatrix would centre the picture anyway.
				if (getScale() > 1f) {
					// The scroll distances are old position minus new position, so they are
					// negated to move the picture with the finger.
					mZoomMatrix.postTranslate(-distanceX, -distanceY);
					applyMatrix();
				}
				return true;
			}
		});
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// A new picture starts unzoomed.
		mZoomMatrix.reset();
		fitBitmap();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitBitmap();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Both detectors see every event, and returning true keeps the rest of each gesture coming
		// here.
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		return true;
	}

	private float getScale() {
		float[] values = new float[9];
		mZoomMatrix.getValues(values);
		// Only uniform scales and translations are applied to mZoomMatrix, so its X scale is the
		// zoom level.
		return values[Matrix.MSCALE_X];
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		float scale = getScale() * factor;
		// The factor is clamped so the result lands on a bound: at scale 3.5 a factor of 1.5 would
		// give 5.25, so the factor becomes 4/3.5, about 1.14.
		if (scale < 1f)
			factor = 1f / getScale();
		else if (scale > MAX_SCALE)
			factor = MAX_SCALE / getScale();
		mZoomMatrix.postScale(factor, factor, focusX, focusY);
		applyMatrix();
	}

	/**
	 * Fits the picture into the view, centred, as the base of every zoom.
	 */
	private void fitBitmap() {
		// With no drawable, or before layout, there is nothing to fit; onSizeChanged calls this
		// again once the view has a size.
		if (getDrawable() == null || getWidth() == 0 || getHeight() == 0)
			return;
		RectF src = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
		RectF dst = new RectF(0, 0, getWidth(), getHeight());
		// CENTER keeps the aspect ratio and centres the picture.
		mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		applyMatrix();
	}

	/**
	 * Keeps a zoomed picture over the view: no empty border is panned into sight.
	 */
	private void applyMatrix() {
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mZoomMatrix);
		if (getDrawable() != null) {
			RectF rect = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
			mDrawMatrix.mapRect(rect);
			float dx = 0, dy = 0;
			// A picture narrower than the view is centred; a wider one is pulled back to close a
			// gap. For example, width 1000 in an 800-wide view with left at 50 gives dx = -50.
			if (rect.width() <= getWidth())
				dx = (getWidth() - rect.width()) / 2 - rect.left;
			else if (rect.left > 0)
				dx = -rect.left;
			else if (rect.right < getWidth())
				dx = getWidth() - rect.right;
			if (rect.height() <= getHeight())
				dy = (getHeight() - rect.height()) / 2 - rect.top;
			else if (rect.top > 0)
				dy = -rect.top;
			else if (rect.bottom < getHeight())
				dy = getHeight() - rect.bottom;
			// The correction is stored in mZoomMatrix too, so the next gesture starts from the
			// corrected position.
			mZoomMatrix.postTranslate(dx, dy);
			mDrawMatrix.postTranslate(dx, dy);
		}
		setImageMatrix(mDrawMatrix);
	}
}
