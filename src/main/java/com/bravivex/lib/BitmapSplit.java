package com.bravivex.lib;

import android.graphics.Bitmap;

/**
 * One horizontal strip of a larger bitmap, starting at yoffset.
 */
public class BitmapSplit {
	public Bitmap bmp;
	public int yoffset;
	// instead of reserving negative height of index field, we use end_offset here for target actual correct loading bmap position.
	public int end_offset;
	
	/**
	 * end_offset starts at 0 and must be set later when the strip needs it.
	 */
	public BitmapSplit(Bitmap bmp, int yoffset) {
		end_offset = 0;
		this.bmp = bmp;
		this.yoffset = yoffset;
	}
}
