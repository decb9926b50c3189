package com.ralsadex.aircondition.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal bar set by touch. The progress runs from 0 at the left edge to the max progress at
 * the right edge; the listener hears each value while the finger moves and the last one when it
 * lifts. While the bar is touched, the page it sits on does not turn.
 */
public class TouchProgress extends View {

	public interface OnTouchProgressListener {
		void onTouch(int progress);

		void onTouchEnd(int progress);
	}

	private int mMaxProgress = 100;
	private int mMainProgress = 0;
	private MyViewPager mMyViewPager;
	private OnTouchProgressListener mListener;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TouchProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMyViewPager(MyViewPager viewPager) {
		mMyViewPager = viewPager;
	}

	public void setOnTouchProgressListener(OnTouchProgressListener listener) {
		mListener = listener;
	}

	public void setMaxProgress(int maxProgress) {
		mMaxProgress = maxProgress;
		invalidate();
	}

	public void setMainProgress(int progress) {
		mMainProgress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerY = getHeight() / 2f;
		float x = getWidth() * Math.max(0, Math.min(mMainProgress, mMaxProgress)) / (float) mMaxProgress;
		mPaint.setStrokeWidth(getHeight() / 4f);
		mPaint.setColor(Color.GRAY);
		canvas.drawLine(0, centerY, getWidth(), centerY, mPaint);
		mPaint.setColor(Color.WHITE);
		canvas.drawLine(0, centerY, x, centerY, mPaint);
		canvas.drawCircle(x, centerY, getHeight() / 2f, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && mMyViewPager != null) {
			mMyViewPager.requestDisallowInterceptTouchEvent(true);
		}
		mMainProgress = Math.round(event.getX() / getWidth() * mMaxProgress);
		mMainProgress = Math.max(0, Math.min(mMainProgress, mMaxProgress));
		invalidate();
		if (mListener != null) {
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				mListener.onTouchEnd(mMainProgress);
			} else {
				mListener.onTouch(mMainProgress);
			}
		}
		return true;
	}
}
