/*
 * TextView that, on each size change, stores (line count − 1) × text size in actualHeight. For
 * example, 3 lines at 20px text give 40, and a single line gives 0.
 */
package com.bravivex.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewHeightPlus extends TextView {

	@SuppressWarnings("unused")
	private static final String TAG = "TextView";

	/**
	 * Stays 0 until the first size change.
	 */
	public int actualHeight = 0;

	public int getActualHeight() {
		return actualHeight;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		actualHeight = 0;
		actualHeight = (int) ((getLineCount() - 1) * getTextSize());

	}

	public TextViewHeightPlus(Context context) {
		super(context);
	}

	public TextViewHeightPlus(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextViewHeightPlus(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
