/*
 * Loads a bitmap for a URI on the thread that runs it, fits it to an output box and posts it to a
 * handler. With caching on, a file already recorded for the URI is decoded as is. Otherwise a
 * bounds pass picks a sample size, a second decode reads downsampled pixels, and rotation,
 * scaling, a centered crop and saving through the database helper follow. Subclasses supply
 * decode, which is called twice with different options, and getImageOrientation.
 */
package com.bravivex.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.IOException;

/**
 * Loads an image in the background, downsamples and scales it to the output
 * size, and optionally caches it.
 */
public abstract class LoadImageTask extends IQRunnableBmp  {
	private String id;
	private Handler mHandler;
	protected final String mUri;
	private int mOutputWidth;
	private int mOutputHeight;
	/**
	 * mScaleType starts equal to CENTER_CROP, so the crop branches below are taken.
	 */
	private int mScaleType = 0;
	private int CENTER_CROP = 0;
	protected float aspect_ratio;

	protected boolean cached = false;
	protected Context content;
	protected int msg_id;
	protected View view;

	protected DatabaseHandler mOpenHelper = null;

	public LoadImageTask(Context c, boolean docache, String uniqueid,
			Handler handler, String uri, float maxWidth, float maxheight,
			float ratio, int msgid, View view) {
		id = uniqueid;
		cached = docache;
		mHandler = handler;
		mUri = uri;
		content = c;
		aspect_ratio = ratio;
		mOutputWidth = (int) maxWidth;
		// Height comes from width and ratio: width 300 with ratio 1.5 gives a 300 by 200 box.
		mOutputHeight = (int) (maxWidth / ratio);
		msg_id = msgid;
		this.view = view;
		mOpenHelper = BravivexApplication.getHelper(c);
	}

	@Override
	protected Bitmap doInBackground() {
		return loadResizedImage();
	}

	/* (non-Javadoc)
	 * @see com.bravivex.lib.IQRunnableBmp#onPostExecute(android.graphics.Bitmap)
	 */
	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		Message msg = new Message();
		msg.what = msg_id;
		// arg1 = 1 tells the receiver that obj is an ActifQueue holding the view; otherwise obj is
		// the bitmap itself, possibly null, and the bundled id lets the receiver match it to its
		// request.
		if (view != null) {
			ActifQueue mqueuItem = new ActifQueue(msg_id, result, view);
			msg.arg1 = 1;
			msg.obj = mqueuItem;
		} else {
			msg.obj = result;
		}
		Bundle b = new Bundle();
		b.putString("id", id);
		msg.setData(b);
		mHandler.sendMessage(msg);
	}

	private Bitmap loadResizedImage() {

		String localfilename = "";
		if (cached == true) {
			localfilename = mOpenHelper.get_link_file(mUri);
		}
		File exdir = BravivexApplication.get_external_path();
		File localfile = new File(exdir, localfilename);
		// A cache hit is returned at its stored size, without sampling, rotation or scaling.
		if (localfilename.length() != 0 && localfile.exists()) {
			mOpenHelper.save_link(id, mUri);
			return BitmapFactory.decodeFile(localfile.getAbsolutePath());
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The bounds-only pass fills outWidth and outHeight without allocating pixels.
		opts.inJustDecodeBounds = true;
		decode(opts);
		int n = 1;
		// n grows while both sides divided by n exceed the box: 2000x1500 into 300x200 stops at n
		// = 7 (285 < 300), and the decrement below gives 6.
		while (true) {
			if (!checkSize(opts.outWidth / n > mOutputWidth, opts.outHeight / n > mOutputHeight)) {
				break;
			}
			n++;
		}

		// If the first check already fails, the decrement leaves 0, so n goes back to 1.
		if (--n < 1) {
			n = 1;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = n;
		// RGB_565 stores two bytes per pixel and has no alpha.
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		opts.inPurgeable = true;
		opts.inTempStorage = new byte[32 * 1024];
		Bitmap _preview = decode(opts);
		if (_preview == null) {
			return null;
		}
		Bitmap mOriginalImage = rotateImage(_preview);
		mOriginalImage = scaleBitmap(mOriginalImage);
		if (this.cached == true) {
				 mOpenHelper.save_link(id, mUri, mOriginalImage);
		}
		return mOriginalImage;
	}

	protected abstract Bitmap decode(BitmapFactory.Options opts);

	private Bitmap scaleBitmap(Bitmap src) {
		int[] destSize = getScaleSize(src.getWidth(), src.getHeight());
		Bitmap b = Bitmap.createScaledBitmap(src, destSize[0], destSize[1],
				true);
		// createScaledBitmap can return the source itself, so the source is recycled only when a
		// new bitmap was made.
		if (b != src) {
			src.recycle();
			src = b;
		}
		System.gc();

		if (mScaleType == CENTER_CROP) {
			// crop the centered output area out of the scaled bitmap
			int dx = destSize[0] - mOutputWidth;
			int dy = destSize[1] - mOutputHeight;
			b = Bitmap.createBitmap(src, dx / 2, dy / 2, destSize[0] - dx, destSize[1]
					- dy);
			if (b != src) {
				src.recycle();
				src = b;
			}
		}
		return src;
	}

	protected abstract int getImageOrientation() throws IOException;

	private int[] getScaleSize(int srcW, int srcH) {
		float ratioW = (float) srcW / mOutputWidth;
		float ratioH = (float) srcH / mOutputHeight;
		float width;
		float height;

		// In crop mode the side with the smaller source-to-output ratio is fitted so the other
		// overflows: 500x375 into 300x200 gives 300x225, and the crop then starts at (0, 12).
		if ((mScaleType == CENTER_CROP) ? ratioW > ratioH : ratioW < ratioH) {
			height = mOutputHeight;
			width = height / srcH * srcW; // compute new output width
		} else {
			width = mOutputWidth;
			height = width / srcW * srcH; // compute new output height
		}

		return new int[] { Math.round(width), Math.round(height) };
	}

	private boolean checkSize(boolean k, boolean w) {
		// Crop mode keeps sampling only while both sides exceed the box; the other mode while
		// either does.
		return mScaleType == CENTER_CROP ? k && w : k || w;
	}

	private Bitmap rotateImage(Bitmap bmp) {
		if (bmp == null) {
			return null;
		}
		try {
			int orientation = getImageOrientation();
			Log.d("WS", "orientation:" + String.valueOf(orientation));
			// The orientation is a rotation in degrees; 0 returns the bitmap untouched, and an
			// IOException leaves it unrotated.
			if (orientation == 0) {
				return bmp;
			}

			Matrix matrix = new Matrix();
			matrix.postRotate(orientation);
			Bitmap rotated = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
					bmp.getHeight(), matrix, true);
			bmp.recycle();
			return rotated;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bmp;
	}
	
}
