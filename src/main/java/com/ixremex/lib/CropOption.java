package com.ixremex.lib;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * One crop application offered in the "Choose Crop App" list: its label, its icon and the
 * intent that starts it.
 */
public class CropOption {
	/**
	 * CropOptionAdapter shows this as the row label and icon as the row image.
	 */
	public CharSequence title;
	public Drawable icon;
	public Intent appIntent;
}
