/*
 * Displays an image in an OpenGL view and saves either a cropped window of it or the whole file,
 * then returns the result to the calling activity. onCreate reads the options from the launching
 * intent, copies them into a GLCropResize renderer and places that renderer in a GLSurf view. Each
 * save path ends in a background task that posts message 920 to mUpdateHandler.
 * activity_handleMessage then writes event_backgnd_crop.png into the external path, stores the
 * width/height ratio and the source kind in the intent, sets RESULT_OK and finishes. The posting
 * flag is set when a renderer snapshot is requested, and while it is set both save buttons only
 * show a message.
 */
package com.ixremex.lib;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.bravivex.lib.GLSurf;
import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.TextureObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropResizeActivity extends baseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	private GLSurf mGLView = null;
	private GLCropResize mRenderer = null;
	/**
	 * True once a snapshot has been requested. While it is true, both save buttons show "Saving in
	 * progress..." instead of saving.
	 */
	private boolean posting = false;
	/**
	 * Fraction of the screen width that the crop window spans. When extras are present, the intent
	 * value replaces this default, and a missing key gives 1.0 rather than 0.90.
	 */
	private float width_ratio = 0.90f;
	/**
	 * Width divided by height of the crop window. The save path derives the window height as width
	 * / aspect_ratio.
	 */
	private float aspect_ratio = 1.0f;
	public float min_width_ratio = 1.0f;
	protected boolean resize = false;
	/**
	 * Target output width for the load tasks. They recompute the output height from the image's
	 * own proportions, so resize_height is only a starting value.
	 */
	protected int resize_width = 400;
	protected int resize_height = 400;
	/**
	 * When false, the opacity slider is hidden.
	 */
	protected boolean transparent_adjust = true;
	/**
	 * When true, saving crops the image file on disk in Java instead of asking the renderer for a
	 * snapshot.
	 */
	protected boolean crop_file = false;
	protected boolean resize_only = false;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.crop_resize);
		activate_ads();
		
		if (actionBar != null){
			actionBar.setSubtitle("Crop/Resize");
		}
		
		findViewById(R.id.button_save).setOnClickListener(this);
		findViewById(R.id.button_save_nocrop).setOnClickListener(this);
		((SeekBar)findViewById(R.id.seekBar)).setOnSeekBarChangeListener(this);
		SeekBar sb = (SeekBar)findViewById(R.id.seekBar);
		// Starts the slider at full opacity. mRenderer is still null at this point, so the
		// listener call changes no texture.
		sb.setProgress(100);
        // The GL view is built only when the device reports OpenGL ES 2.0 or higher. Otherwise
        // mGLView and mRenderer stay null, which the lifecycle and slider methods check for.
        if (hasGLES20()) {
        	Bundle extrasBundle;
        	String fullpath_file = "";
       		extrasBundle = getIntent().getExtras();
    		if (extrasBundle != null) {
    			fullpath_file = extrasBundle.getString("file","");
    			width_ratio = extrasBundle.getFloat("width_ratio", 1.0f);
    			aspect_ratio = extrasBundle.getFloat("aspect_ratio", 1.0f);
    			min_width_ratio = extrasBundle.getFloat("min_width_ratio", 1.0f);
    			resize = extrasBundle.getBoolean("resize",false);
    			resize_only = extrasBundle.getBoolean("resize_only",false);
    			resize_width = extrasBundle.getInt("resize_width",400);
    			resize_height = extrasBundle.getInt("resize_height",400);
    			transparent_adjust = extrasBundle.getBoolean("transparent_adjust",true);
    			crop_file = extrasBundle.getBoolean("crop_file",false);
    			if (!transparent_adjust){
    				sb.setVisibility(View.GONE);
    			}
    			if (resize_only){
    				findViewById(R.id.button_save).setVisibility(View.GONE);
    				if (actionBar!=null){
        				actionBar.setSubtitle("Resize");
        			}
    			}
    		}
        	mGLView = new GLSurf(this);
        	// All intent options are copied into the renderer before setRenderer, so they are in
        	// place when rendering starts. crop_file goes in through the constructor and is also
        	// assigned afterwards.
        	mRenderer = new GLCropResize(this, fullpath_file, crop_file);
        	mRenderer.width_ratio = width_ratio;
        	mRenderer.resize = resize;
        	mRenderer.aspect_ratio = aspect_ratio;
        	mRenderer.min_width_ratio = min_width_ratio;
        	mRenderer.crop_file = crop_file;
        	mGLView.mRenderer = mRenderer;
        	mRenderer.resize_only = resize_only;
            mGLView.setRenderer(mRenderer);
            mGLView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
            // Gives the renderer the same handler that the load tasks post their results to.
            mRenderer.mMsgHandler = mUpdateHandler;
            LinearLayout open_gl_view;
    		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		View layout = inflater.inflate(R.layout.new_clock, null);
    		open_gl_view = (LinearLayout)layout.findViewById(R.id.opengl_clock_id);
    		RelativeLayout.LayoutParams  mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    		open_gl_view.addView(mGLView, mLayoutParams);
    		// Unless the activity is in resize-only mode, the GL container is made square, with
    		// each side equal to the screen width in pixels.
    		if (!resize_only)
    		{
    			DisplayMetrics metrics = getResources().getDisplayMetrics();
    			int width = metrics.widthPixels;
    			float height = width;
    			open_gl_view.setLayoutParams(new RelativeLayout.LayoutParams(width, (int)(height)));
    		}
    		FrameLayout frame_layout = (FrameLayout)findViewById(R.id.frame_container);
    		frame_layout.addView(layout);
        }
	}

	private boolean hasGLES20() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		// reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 means 2.0.
		return info.reqGlEsVersion >= 0x20000;
	}
	@Override
	public void onPause() {
		super.onPause();
		// mGLView is null when GLES 2.0 is unavailable, so the GL lifecycle call is skipped in
		// that case.
		if (mGLView != null)
			mGLView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mGLView != null)
			mGLView.onResume();
	}		
	@Override
	public void onStartTrackingTouch(SeekBar arg0) {	
	}

	@Override
	public void onStopTrackingTouch(SeekBar arg0) {
	}
	@Override
	public void onProgressChanged(SeekBar sb, int progress,
			boolean fromUser) {

		// Maps slider progress to the alpha of the "image" texture. For example, progress 50 gives
		// alpha 0.5, which is written to the fourth component of color and of color2. Each level
		// is checked for null first.
		if (mRenderer != null)
		{
			if (mRenderer.sceneSprite != null &&
					mRenderer.sceneSprite.texture_list != null){
				TextureObject o = mRenderer.sceneSprite.texture_list.get("image");
				if (o != null){
					float alpha = (float)progress/100.0f;
					if (o.color != null){
						o.color[3] = alpha;
					}
					if (o.color2 != null){
						o.color2[3] = alpha;
					}
				}
			}
		}
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Save without crop: if the renderer's file exists in the external path, it is loaded in a
		// background task that marks the result as a file copy. Otherwise the method logs and
		// falls through, and the second id test does not match.
		if (id == R.id.button_save_nocrop) {
			if (!posting)
			{
				File filesDir = BravivexApplication.get_external_path();
				File destFile = new File(filesDir, mRenderer.filename);
				if (destFile.exists())
				{
					Log.d("cropping","file exist:"+destFile.getAbsolutePath());
					(new LoadImageInternalFileTask(destFile, mUpdateHandler)).execute();
					return;
				}
				else
				{
					Log.d("cropping","file not exist:"+destFile.getAbsolutePath());
				}
			}
			else
			{
				mRenderer.showMsg("Saving in progress...");
			}
		}
		if (id == R.id.button_save) {

			if (!posting)
			{
				// Without crop_file, saving asks the renderer for a snapshot through its Snapshot
				// flag and marks saving as in progress.
				if (!crop_file)
				{
					mRenderer.Snapshot = true; // take snapshot
					posting = true;
				}
				else
				{
					File filesDir = BravivexApplication.get_external_path();
					File destFile = new File(filesDir, mRenderer.filename);
					if (destFile.exists())
					{
				        // Crop window in screen pixels. Example: mScreenWidth 1000 and width_ratio
				        // 0.9 give rx 50 and mWidth 900. aspect_ratio 1.5 then gives mHeight 600,
				        // and with mScreenHeight 1000, ry is 200.
				        int rx = (int)((mRenderer.mScreenWidth-mRenderer.mScreenWidth*mRenderer.width_ratio)/2.0f);
				        int mWidth = (int)(mRenderer.mScreenWidth*mRenderer.width_ratio);
				        int mHeight = (int)(mWidth/mRenderer.aspect_ratio);
				        int ry = (int)((mRenderer.mScreenHeight-mHeight)/2.0f);
				        Bitmap resultBitmap = BitmapFactory.decodeFile(destFile.getAbsolutePath());
						
						//copy subpixel from bitmap
						Bitmap bmp = Bitmap.createBitmap(mWidth,mHeight,Bitmap.Config.ARGB_8888);
						Canvas canvas = new Canvas(bmp);
						TextureObject o1 = mRenderer.sceneSprite.texture_list.get("image");
						if (o1 != null)
				    	{
							float xs; // left source offset
							float w; // source width
							float h; // source height
				    		// If the image's left edge is right of the window's left edge, nothing
				    		// is skipped on the left. Otherwise the part of the image left of the
				    		// window, rx - o1.x screen pixels, is skipped.
				    		if (o1.x > rx)
				    		{
				    			xs = 0;
				    		}
				    		else
							{
				    			xs = rx - o1.x;
							}
				    		// Both values treat y as measured from the bottom and turn "bottom
				    		// plus height" into a distance from the top of the screen. When the
				    		// image top lies above the window top, ys is the number of image
				    		// pixels above the window.
				    		float yt = mRenderer.mScreenHeight-(o1.y+o1.h);
				    		float yr0 = mRenderer.mScreenHeight-(mHeight+ry);
				    		float ys = 0;
				    		if (yt < yr0)
				    		{
				    			ys = yr0 - yt;
				    		}
				    		// If the image runs past the window's right edge, the window width is
				    		// used. Otherwise the image width left after xs is used. h follows the
				    		// same rule vertically.
				    		if (o1.x + o1.w > rx + mWidth)
				    		{
				    			w = mWidth;
				    		}
				    		else
				    		{
				    			w = o1.w - xs;
				    		}
				    		if (o1.y < ry)
				    		{
				    			h = mHeight;
				    		}
				    		else
				    		{
				    			h = o1.h-ys;
				    		}
				    		// Displayed size divided by source size. Dividing the screen offsets
				    		// by this converts them to source pixels. Example: a 2000-pixel-wide
				    		// source shown 1000 wide gives xscale 0.5, so xs of 100 becomes 200.
				    		float xscale = o1.w/(float)o1.s_width;
				    		float yscale = o1.h/(float)o1.s_height;
				    		Log.d("actif","yy:" + yt + " raw:("+xs+","+ys+","+w+","+h+")");
				    		xs /= xscale;
				    		ys /= yscale;
				    		Log.d("actif","source:("+"xOffset:"+rx+",yOffset:"+ry+", mWidth:"+mWidth+", mHeight:"+mHeight+")");
				    		Log.d("actif","imagesize:("+o1.s_width+","+o1.s_height+") resize_img("+o1.w+","+o1.h+") xscale:"+xscale+" yscale"+yscale);
				    		w /= xscale;
				    		h /= yscale;
				    		Log.d("actif","result:("+xs+","+ys+","+w+","+h+")");
				    		// Crops from the full-size decoded file, then scales back by xscale so
				    		// the piece returns to screen size and fits the mWidth x mHeight
				    		// canvas at its origin.
				    		Bitmap croppedBitmap = getBitmapAt(resultBitmap, Math.round(xs), Math.round(ys), Math.round(w), Math.round(h));
				    		resultBitmap.recycle();
				    		Bitmap result = resize_bitmap(croppedBitmap, xscale);
				    		canvas.drawBitmap(result, 0 , 0, null);
				    		result.recycle();
							handleImage(bmp);
				    	}		
					}
				}
			}
			else
			{
				mRenderer.showMsg("Saving in progress...");
			}
		}
	}
	/**
	 * Scales to the exact size with separate x and y factors and recycles the input, so callers
	 * must not use bm afterwards.
	 */
	public Bitmap getResizedBitmap2(Bitmap bm, int newWidth, int newHeight) {

	    int width  = bm.getWidth();
	    int height = bm.getHeight();

	    float scaleWidth  = ((float) newWidth)  / width;
	    float scaleHeight = ((float) newHeight) / height;

	    Matrix matrix = new Matrix();
	    matrix.postScale(scaleWidth, scaleHeight);

	    Bitmap resizedBitmap = Bitmap.createBitmap(    bm, 0, 0, width, height, matrix, false);
	    bm.recycle();

	    return resizedBitmap;

	}
	/**
	 * Applies xscale to both axes, so the proportions are kept. The input is recycled by
	 * getResizedBitmap2.
	 */
	private Bitmap resize_bitmap(Bitmap bitmap,float xscale){
		Bitmap result = null;
		int newWidth = (int)(bitmap.getWidth() * xscale);
		int newHeight =  (int)(bitmap.getHeight() * xscale);
		result = getResizedBitmap2(bitmap, newWidth, newHeight);
		return result;
	}

	/**
	 * Copies the width x height region starting at (x, y) into a new ARGB_8888 bitmap of that
	 * size.
	 */
	private Bitmap getBitmapAt(Bitmap bitmap, int x, int y, int width, int height) {
		Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		canvas.drawBitmap(bitmap, new Rect(x, y, x+width, y+height), new Rect(0, 0, width, height), null);
		return out;
	}
	private void handleImage(Bitmap bmp){
		(new LoadImageUriTask(bmp, mUpdateHandler)).execute();
	}
	/**
	 * Copies the file in 1 KB chunks. The nested finally blocks close both streams even if a read
	 * or write throws.
	 */
	public void copy(File src, File dst) throws IOException {
	    FileInputStream inStream = new FileInputStream(src);
	    try
	    {
	    	FileOutputStream outStream = new FileOutputStream(dst);
	    	try
	    	{
	    		byte[] buf = new byte[1024];
	    		int len;
				while ((len = inStream.read(buf)) > 0) {
				    outStream.write(buf, 0, len);
				}
	    	}
	    	finally
	    	{
	    		outStream.close();
	    	}
	    }
	    finally
	    {
	    	inStream.close();
	    }
	    
	}
	/**
	 * Two-pass loader: decode supplies the image (this base version returns null), first for its
	 * bounds only and then sampled down. The result is scaled to resize_width and posted as
	 * message 920 with arg1 0.
	 */
	private abstract class LoadImageTaskOld extends AsyncTask<Void, Void, Bitmap> {
		private int mScaleType = 0;
		private int CENTER_CROP = 0;
		private int mOutputWidth;
		private int mOutputHeight;
		private Handler mHandler;
		
		public LoadImageTaskOld(Handler handler) {
			mHandler = handler;
		}

		@Override
		protected Bitmap doInBackground(Void... unused) {
			// resize_width is read when the task runs, not when it is constructed.
			mOutputWidth = resize_width;
			mOutputHeight = resize_height;
			Log.d("cropping","w:"+mOutputWidth+" h:"+mOutputHeight);
			
			return loadResizedImage();
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			
			Message m = new Message();
			m.what = 920;
			m.obj = bitmap;
			m.arg1 = 0; // bitmap
			mHandler.sendMessage(m);

		}

		protected Bitmap decode(BitmapFactory.Options options) {
			return null;
		}

		private Bitmap loadResizedImage() {
			
			Log.d("cropping","loadResizedImage");
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			Bitmap bitmap = decode(options);

			// Output height follows the image proportions. Example: a 1600x1200 image with width
			// 400 gives aspect 0.75 and height 300.
			float aspect = ((float)options.outHeight/(float)options.outWidth);
			Log.d("cropping",aspect+" w:"+options.outWidth+" h:"+options.outHeight);
			mOutputHeight = (int)(aspect * mOutputWidth);
			
			// Raises the sample factor while checkSize still reports the image too large, then
			// backs off by one so the decoded image is not smaller than the target. Example:
			// 1600x1200 against 400x300 stops at 4 (1600/4 is not above 400), then drops to 3.
			int scale = 1;
			while (true) {
				if (!checkSize(
						options.outWidth / scale > mOutputWidth, 
						options.outHeight / scale > mOutputHeight)) {
					break;
				}
				scale++;
			}
			scale--;
			if (scale < 1) {
				scale = 1;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = scale;
			// RGB_565 uses two bytes per pixel instead of four and has no alpha channel.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inPurgeable = true;
			options.inTempStorage = new byte[32 * 1024]; 
			
			bitmap = decode(options);
			
			if (bitmap == null) {
				Log.d("cropping","bmp = null");
				return null;
			}
			
			return 	scaleBitmap(bitmap);
		}

		/**
		 * Scales to the exact output width with the height kept in proportion, and recycles the
		 * original only when a new bitmap was actually created.
		 */
		private Bitmap scaleBitmap(Bitmap bitmap) {
			int[] size = getScaleSize(bitmap.getWidth(), bitmap.getHeight());
			Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, size[0], size[1], true);
			if (newBitmap != bitmap) {
				bitmap.recycle();
				bitmap = newBitmap;
			}
			System.gc();
			return bitmap;
		}

		private int[] getScaleSize(int width, int height) {
			int[] size = new int[2];
			size[0] = Math.round(mOutputWidth);
			// Example: a 533x400 bitmap with output width 400 gives round(400/533*400) = 300.
			size[1] = Math.round(mOutputWidth / (float)width * height );
			return size;
		}

		private boolean checkSize(boolean overWidth, boolean overHeight) {
			// mScaleType and CENTER_CROP are both 0, so the AND branch is the one taken. Sampling
			// continues only while both dimensions are over the target.
			if (mScaleType == CENTER_CROP) {
				return overWidth && overHeight;
			} else {
				return overWidth || overHeight;
			}
		}

	}
	/**
	 * Same two-pass sampling as LoadImageTaskOld, but it reads a file and returns the sampled
	 * bitmap without final scaling. It posts 920 with arg1 1, so the handler copies the file
	 * itself and uses the bitmap only for its ratio.
	 */
	public class LoadImageInternalFileTask extends AsyncTask<Void, Void, Bitmap> {
		private int mScaleType = 0;
		private int CENTER_CROP = 0;
		private final File file;
		private int mOutputWidth;
		private int mOutputHeight;
		private Handler mHandler;
		
		public LoadImageInternalFileTask(final File file,Handler handler) {
			this.file = file;
			mHandler = handler;
			Log.d("cropping", "decoding starting:"+this.file.getAbsolutePath());
		}

		@Override
		protected Bitmap doInBackground(Void... unused) {
			mOutputWidth = resize_width;
			mOutputHeight = resize_height;
			Log.d("cropping","w:"+mOutputWidth+" h:"+mOutputHeight);
			
			return loadResizedImage();
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			Message m = new Message();
			m.what = 920;
			m.obj = bitmap;
			m.arg1 = 1; // file
			mHandler.sendMessage(m);
		}

		protected Bitmap decode(BitmapFactory.Options options) {
			try {
				// Any exception during decoding is logged and turned into a null bitmap.
				return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			} 
			catch (Exception e) {

				Log.d("cropping", "decoding failed:" + e.getMessage());
				return null;
			}
		}

		private Bitmap loadResizedImage() {
			Log.d("cropping","loadResizedImage");
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			Bitmap bitmap = decode(options);

			float aspect = ((float)options.outHeight/(float)options.outWidth);
			Log.d("cropping",aspect+" w:"+options.outWidth+","+mOutputWidth+" h:"+options.outHeight+","+mOutputHeight);
			mOutputHeight = (int)(aspect * mOutputWidth);
			
			int scale = 1;
			while (true) {
				if (!checkSize(
						options.outWidth / scale > mOutputWidth, 
						options.outHeight / scale > mOutputHeight)) {
					break;
				}
				scale++;
			}
			scale--;
			if (scale < 1) {
				scale = 1;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = scale;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inPurgeable = true;
			options.inTempStorage = new byte[32 * 1024]; 
			
			bitmap = decode(options);
			
			if (bitmap == null) {
				Log.d("cropping","bmp = null");
				return null;
			}
			else
			{
				Log.d("cropping","size1: w:"+bitmap.getWidth()+","+mOutputWidth+" h:"+bitmap.getHeight()+","+mOutputHeight);
			}
			
			Log.d("cropping","size2: w:"+bitmap.getWidth()+","+mOutputWidth+" h:"+bitmap.getHeight()+","+mOutputHeight);
			
			return bitmap;
		}

		private Bitmap scaleBitmap(Bitmap bitmap) {
			int[] size = getScaleSize(bitmap.getWidth(), bitmap.getHeight());
			Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, size[0], size[1], true);
			if (newBitmap != bitmap) {
				bitmap.recycle();
				bitmap = newBitmap;
			}
			System.gc();
			return bitmap;
		}

		private int[] getScaleSize(int width, int height) {
			int[] size = new int[2];
			size[0] = Math.round(mOutputWidth);
			size[1] = Math.round(mOutputWidth / (float)width * height );
			return size;
		}

		private boolean checkSize(boolean overWidth, boolean overHeight) {
			if (mScaleType == CENTER_CROP) {
				return overWidth && overHeight;
			} else {
				return overWidth || overHeight;
			}
		}

	}
	/**
	 * Runs an in-memory bitmap through the base pipeline. decode ignores the options and returns
	 * the same bitmap for both passes.
	 */
	public class LoadImageUriTask extends LoadImageTaskOld {
		private final Bitmap bmp;

		public LoadImageUriTask(final Bitmap bmp,Handler handler) {
			super(handler);
			this.bmp = bmp;
		}
		@Override
		protected Bitmap decode(BitmapFactory.Options options) {
			return bmp;
		}
	}
	@Override
	protected void activity_handleMessage(Message m)
	{
		try
		{	
			switch(m.what)
			{
			// Writes the result to event_backgnd_crop.png, replacing any earlier file. With arg1 1
			// it copies the source file byte for byte. Otherwise it writes the bitmap as PNG at
			// quality 100.
			case 920:
			{
				Bitmap obj = (Bitmap)m.obj;
		        File filesDir = BravivexApplication.get_external_path();
				if (filesDir.exists())
				{
					if (!filesDir.exists())
					{
						if (!filesDir.exists())
						{
							filesDir.mkdir();
						}
					}
					File destFile = new File(filesDir, "event_backgnd_crop.png");
					if (destFile.exists())
					{
						destFile.delete();
					}
					try
					{
						if (m.arg1 == 1) // copy from file
						{
							File sourceFile = new File(filesDir, mRenderer.filename);
							copy(sourceFile,destFile);
						}
						else
						{
							FileOutputStream out = new FileOutputStream(destFile);
							obj.compress(Bitmap.CompressFormat.PNG, 100, out);
							out.flush();
				        	out.close();
						}
						Intent workIntent = this.getIntent();

						// Width over height of the delivered bitmap. For example, 900x600 gives
						// 1.5. It goes back to the caller together with arg, which shows whether
						// the file was copied (1) or encoded (0).
						float ratio = (float)(float)obj.getWidth()/(float)obj.getHeight();
						workIntent.putExtra("ratio", ratio);
						workIntent.putExtra("arg", m.arg1);
						Log.d("cropping",destFile.getAbsolutePath()+" ratio:"+ratio);
						setResult(RESULT_OK, workIntent);
						this.finish();
					}
					catch (IOException e)
					{
					
					}
				}
				// The bitmap is recycled after the file is written, and also when the external
				// directory is missing.
				obj.recycle();
			}
			break;
			// Message 921 hands its bitmap to the same resize-and-save task used for crops.
			case 921:
			{
				Bitmap obj = (Bitmap)m.obj;
				handleImage(obj);
			}
			break;
			}
		}
		catch (Exception e)
		{
			return;
		}
	}
}
