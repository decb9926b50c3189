package com.ralsadex.aircondition.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical wheel of adapter items. The item in the middle row, behind the centre drawable, is
 * the current one; dragging the wheel up or down moves it one item per row height. A cyclic wheel
 * runs on from the last item to the first and back.
 */
public class WheelView extends View {

	private WheelAdapter mAdapter;
	private int mCurrentItem = 0;
	private int mVisibleItems = 5;
	private boolean mIsCyclic = false;
	private Drawable mCenterDrawable;

	private Paint mTextPaint;
	private float mLastTouchY;
	// Distance dragged that has not yet turned into a whole item.
	private float mScrollingOffset;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setColor(Color.BLACK);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(24 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setAdapter(WheelAdapter adapter) {
		mAdapter = adapter;
		requestLayout();
		invalidate();
	}

	public void setCenterDrawable(Drawable drawable) {
		mCenterDrawable = drawable;
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		mIsCyclic = isCyclic;
		invalidate();
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/**
	 * An index past either end wraps round on a cyclic wheel and is ignored on the others.
	 */
	public void setCurrentItem(int index) {
		if (mAdapter == null || mAdapter.getItemsCount() == 0) {
			return;
		}
		int count = mAdapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!mIsCyclic) {
				return;
			}
			index = (index % count + count) % count;
		}
		mCurrentItem = index;
		invalidate();
	}

	/**
	 * A wheel that has its size splits its height into the visible rows; before that, a row is
	 * twice the text size.
	 */
	private float getItemHeight() {
		return getHeight() > 0 ? getHeight() / (float) mVisibleItems : mTextPaint.getTextSize() * 2;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mTextPaint.setTextSize(Math.min(mTextPaint.getTextSize(), getItemHeight() * 0.6f));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int length = mAdapter == null ? 2 : mAdapter.getMaximumLength();
		int width = (int) (mTextPaint.measureText("0") * (length + 2));
		int height = (int) (getItemHeight() * mVisibleItems);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float itemHeight = getItemHeight();
		float centerY = getHeight() / 2f;
		if (mCenterDrawable != null) {
			mCenterDrawable.setBounds(0, (int) (centerY - itemHeight / 2), getWidth(), (int) (centerY + itemHeight / 2));
			mCenterDrawable.draw(canvas);
		}
		if (mAdapter == null || mAdapter.getItemsCount() == 0) {
			return;
		}
		int count = mAdapter.getItemsCount();
		float baseline = (mTextPaint.descent() + mTextPaint.ascent()) / 2;
		for (int i = -mVisibleItems / 2 - 1; i <= mVisibleItems / 2 + 1; i++) {
			int index = mCurrentItem + i;
			if (mIsCyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			canvas.drawText(mAdapter.getItem(index), getWidth() / 2f,
					centerY + i * itemHeight + mScrollingOffset - baseline, mTextPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastTouchY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			mScrollingOffset += event.getY() - mLastTouchY;
			mLastTouchY = event.getY();
			scrollByItems();
			invalidate();
			break;
		default:
			mScrollingOffset = 0;
			invalidate();
			break;
		}
		return true;
	}

	/**
	 * Turns each half row dragged into one item: dragging down brings the previous items into the
	 * middle, dragging up the next ones. A non-cyclic wheel stops at its ends.
	 */
	private void scrollByItems() {
		float itemHeight = getItemHeight();
		int count = mAdapter == null ? 0 : mAdapter.getItemsCount();
		while (mScrollingOffset > itemHeight / 2) {
			if (!mIsCyclic && mCurrentItem == 0) {
				mScrollingOffset = 0;
				return;
			}
			setCurrentItem(mCurrentItem - 1);
			mScrollingOffset -= itemHeight;
		}
		while (mScrollingOffset < -itemHeight / 2) {
			if (!mIsCyclic && mCurrentItem >= count - 1) {
				mScrollingOffset = 0;
				return;
			}
			setCurrentItem(mCurrentItem + 1);
			mScrollingOffset += itemHeight;
		}
	}
}
