package net.simonvt.numberpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Stand-in for the number picker library the layouts name: the platform's NumberPicker does the
 * work, with the library's listener and formatter types, and the two calls the app adds: a text
 * colour for the other values and one for the chosen value, and larger text.
 */
public class NumberPicker extends android.widget.NumberPicker {

	public interface OnValueChangeListener {
		void onValueChange(NumberPicker picker, int oldVal, int newVal);
	}

	public interface Formatter {
		String format(int value);
	}

	private float mTextSize;

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTextSize = getTextSize();
	}

	public void setOnValueChangedListener(final OnValueChangeListener listener) {
		super.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
				listener.onValueChange(NumberPicker.this, oldVal, newVal);
			}
		});
	}

	public void setFormatter(final Formatter formatter) {
		super.setFormatter(new android.widget.NumberPicker.Formatter() {
			@Override
			public String format(int value) {
				return formatter.format(value);
			}
		});
	}

	public void setTextColor(int color, int selectedColor) {
		setTextColor(color);
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof EditText) {
				((EditText) getChildAt(i)).setTextColor(selectedColor);
			}
		}
	}

	public void setBigText(boolean big) {
		setTextSize(big ? mTextSize * 1.5f : mTextSize);
	}
}
