/*
 * Supplies a wheel with the whole numbers from min to max inclusive, formatting each one only when
 * it is asked for instead of storing a list.
 */
package com.ralsadex.aircondition.view;

/**
 * Wheel items for the numbers min..max, each shown with the given format (e.g. "%02d").
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int mMinValue;
	private int mMaxValue;
	private String mFormat;

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		mMinValue = minValue;
		mMaxValue = maxValue;
		mFormat = format;
	}

	@Override
	public int getItemsCount() {
		// The range is inclusive, so 0..59 gives 60 items.
		return mMaxValue - mMinValue + 1;
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		return String.format(mFormat, mMinValue + index);
	}

	@Override
	public int getMaximumLength() {
		// Both ends are measured because a negative minimum such as -10 with "%d" can be longer
		// than the maximum.
		return Math.max(String.format(mFormat, mMaxValue).length(),
				String.format(mFormat, mMinValue).length());
	}
}
