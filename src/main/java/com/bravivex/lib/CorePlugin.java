/*
 * Base plugin whose texture and animation callbacks do nothing, plus bitmap helpers. getBitmapAt
 * copies a rectangle of a source into a new ARGB_8888 bitmap, and getResizedBitmap2 scales through
 * a matrix. startThread runs each runnable on a new unpooled thread.
 */
package com.bravivex.lib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

public class CorePlugin {
	
	public CorePlugin() {
		
	}
	
	public void clear_texture() {
		
	}
	
	public void clear_texture(boolean complete, String file_name) {
		
	}
	
	public void onAnimationDone(TextureObject textObj) {
		
	}
	
	public void onSettingParameterWhenDone() {
		
	}
	
	public Bitmap getBitmapAt(Bitmap bitmap, int offset_x, int offset_y, int srcWidth, int srcHeight) {
		Bitmap canvasBm = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(canvasBm);	   
		try {
			// A null or recycled source, or a failed draw, still returns a bitmap of the requested
			// size, left fully transparent.
			if(bitmap != null && !bitmap.isRecycled()) {
				canvas.drawBitmap(bitmap, new Rect(offset_x, offset_y, offset_x + srcWidth, offset_y + srcHeight), new Rect(0, 0, srcWidth, srcHeight), null);
			}
		} catch (Exception ex) {
			
		}
		return canvasBm;
	}

	public synchronized void startThread(Runnable runnable) {
		new Thread(runnable).start();
 	}
	
	public Bitmap getResizedBitmap2(Bitmap bm, int newWidth, int newHeight) {
	   	int width = bm.getWidth();
	   	int height = bm.getHeight();
	   	// When the size already matches, the same object comes back untouched; otherwise the
	   	// source is recycled below, so callers must not use bm after a resize.
	   	if(newWidth == width && newHeight == height)
	   		return bm;
	   	float scaleWidth = ((float) newWidth) / width;
	   	float scaleHeight = ((float) newHeight) / height;
	   	// CREATE A MATRIX FOR THE MANIPULATION
	   	Matrix matrix = new Matrix();
	   	// RESIZE THE BIT MAP
	   	matrix.postScale(scaleWidth, scaleHeight);
	   	
	   	// "RECREATE" THE NEW BITMAP    	
		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
		bm.recycle();
		return resizedBitmap;
	}

}
