package com.ralsadex.aircondition.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * A centre image with items that open on a half circle above it. The control view opens and
 * closes the arc; choosing an item closes it and runs that item's listener.
 */
public class ArcMenu extends FrameLayout {

	private ImageView mCenterImage;
	private List<View> mItems = new ArrayList<View>();
	private boolean mIsOpen = false;

	public ArcMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCenterImage = new ImageView(context);
		addView(mCenterImage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public void setCenterImageResource(int resId) {
		mCenterImage.setImageResource(resId);
	}

	public void setControlView(View view) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setOpen(!mIsOpen);
			}
		});
	}

	public void addItem(View item, final View.OnClickListener listener) {
		mItems.add(item);
		addView(item, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setOpen(false);
				listener.onClick(v);
			}
		});
	}

	private void setOpen(boolean isOpen) {
		mIsOpen = isOpen;
		for (View item : mItems) {
			item.setVisibility(isOpen ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Lays the other children out as a FrameLayout does, then puts the items on the upper half
	 * circle round the centre, evenly from left to right.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int centerX = (right - left) / 2;
		int centerY = (bottom - top) / 2;
		int size = mItems.size();
		for (int i = 0; i < size; i++) {
			View item = mItems.get(i);
			int radius = Math.min(centerX, centerY) - Math.max(item.getMeasuredWidth(), item.getMeasuredHeight()) / 2;
			double angle = size == 1 ? Math.PI / 2 : Math.PI - Math.PI * i / (size - 1);
			int x = centerX + (int) (radius * Math.cos(angle)) - item.getMeasuredWidth() / 2;
			int y = centerY - (int) (radius * Math.sin(angle)) - item.getMeasuredHeight() / 2;
			item.layout(x, y, x + item.getMeasuredWidth(), y + item.getMeasuredHeight());
		}
	}
}
