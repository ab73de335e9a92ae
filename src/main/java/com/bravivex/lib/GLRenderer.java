/*
 * Abstract OpenGL ES 2.0 renderer that turns queued BitmapTexture entries into GL textures on the
 * render thread and hands them to a SceneSprite for drawing. Callers add entries to bitmap_list
 * under _mutex. After a load delay, onDrawFrame drains that queue, merges entries sharing a
 * ServiceID, runs SetupBitmap for each, and records the result in file_list; it then calls the
 * subclass hooks child_update and Draw. Texture slots index a fixed array of 18 GL names:
 * texture_index is the next unused slot, and the reserve and banned lists, guarded by
 * _texture_mutex, let freed slots be reused. onSurfaceCreated rebuilds the GL names, built-in
 * textures, shaders and queue, and processTouchEvent hit-tests rotated sprites and text and
 * reports hits through mMsgHandler.
 */
package com.bravivex.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Subclasses must supply init_texture, reloadsettings, reset_param and child_update, and may
 * override Draw, surface_changed, zoom, mode_none and displacement, which this class calls from
 * the frame, surface and touch paths.
 */
public abstract class GLRenderer implements GLSurfaceView.Renderer {
	final static String tag = "glRenderer";

	// Define the GL_GPU_MEM_INFO_CURRENT_AVAILABLE_MEM_NVX and GL_GPU_MEM_INFO_TOTAL_AVAILABLE_MEM_NVX tokens
	static final int GL_GPU_MEM_INFO_TOTAL_AVAILABLE_MEM_NVX = 0x9048;
	static final int GL_GPU_MEM_INFO_CURRENT_AVAILABLE_MEM_NVX = 0x9049;
	public boolean set_backgreen=false;
	/**
	 * When false, a second finger going down never switches the gesture to ZOOM, so multi-touch is
	 * treated as the ongoing drag.
	 */
	public boolean action_pointer=true;
	private long mClickTime = 0;	// click time for hit from OnTouch
	/**
	 * Time of the last queue drain; onDrawFrame loads nothing from bitmap_list until waiting_time
	 * milliseconds have passed since this value.
	 */
	private long mlastbmp_setup = 0;	// last time since bitmap loaded
	/**
	 * Uniform scale handed to SceneSprite; onSurfaceChanged resets it to 1, and each Sprite reads
	 * it once when its base rectangle and translation are built.
	 */
	float ssu = 1.0f;
	float density = 1.0f;
	private long last_surface_changed = 0;

	// Matrix
	private final float[] mtrxProjection = new float[16];
	private final float[] mtrxView = new float[16];
	private final float[] mtrxProjectionAndView = new float[16];

	/**
	 * Defaults until onSurfaceCreated reads the display metrics; onSurfaceChanged then overwrites
	 * them with the real surface size.
	 */
	public float mScreenWidth = 1280;
	public float mScreenHeight = 768;

	//
	public Context mContext;
	/**
	 * Start time of the previous frame; the constructors set it 100 ms in the future, and
	 * onDrawFrame renders nothing while it lies ahead of the clock.
	 */
	private long mLastTime;
	public SceneSprite sceneSprite = null;
	/**
	 * Next unused texture slot, which is both an index into texturenames and an offset from
	 * GL_TEXTURE0; after onSurfaceCreated it is 0, 1 or 2 depending on which built-in bitmaps were
	 * loaded, and SetupBitmap raises it when it takes a new slot.
	 */
	public int texture_index = 0;
	/**
	 * Holds 18 GL texture names generated in onSurfaceCreated, so every slot used with this array
	 * has to stay in the range 0 to 17.
	 */
	int[] texturenames = new int[18];
	/**
	 * Slots freed by save_textureid; only the first reserve_texture_index entries are valid, and
	 * get_textureid hands them out again, newest first.
	 */
	int[] reserve_textures = new int[18];
	/**
	 * Slots recorded by banned_textureid; get_textureid refuses to hand out a reserved slot that
	 * also appears here.
	 */
	int[] banned_textures = new int[18];
	int banned_texture_index  = 0;

	int reserve_texture_index = 0;

	/**
	 * Pending queue of textures to set up; it is read and changed under _mutex and emptied in
	 * onDrawFrame once the load delay has passed.
	 */
	public ArrayList<BitmapTexture> bitmap_list = new ArrayList<BitmapTexture>();
	/**
	 * Textures already set up, keyed by ServiceID; onSurfaceCreated moves its entries back into
	 * bitmap_list so they are uploaded again into the new GL context.
	 */
	public ConcurrentHashMap<String, BitmapTexture> file_list = new ConcurrentHashMap<String, BitmapTexture>();

	/**
	 * Fair lock guarding bitmap_list, child_update, scene drawing and the touch hit-tests, so that
	 * queue changes and sprite state are not seen half-done by the render thread.
	 */
	public final Lock _mutex = new ReentrantLock(true);

	float init_red = 0.0f;
	float init_green = 0.0f;
	float init_blue = 0.0f;
	float init_alpha = 0.0f;

	/**
	 * Guards the reserve and banned slot lists and their counters, which are touched by setup,
	 * removal and error handling.
	 */
	public final Lock _texture_mutex = new ReentrantLock(true);

	/**
	 * Becomes true in onSurfaceCreated as soon as file_list holds any key; if it is still false
	 * afterwards, init_texture runs and the flag is set so that it runs once.
	 */
	protected boolean initialized = false;

	public TextManager tm = null;
	public TextManager tm_hd = null;

	/**
	 * When true, onSurfaceCreated skips loading the built-in font bitmap into a texture slot.
	 */
	public boolean text_overriden = false;	// text bitmap overridden
	//
	public int view_port_xoffset = 0;
	public int view_port_yoffset = 0;

	//
	public TextureObject temp_bitmaptexture = null;
	/**
	 * Sprite pressed while in DRAG mode; the release path uses it to post the click even if the
	 * finger has moved off.
	 */
	public TextureObject onClickBitmaptexture = null;
	public TextObject temp_text = null;
	/**
	 * True from the moment a sprite is pressed (DRAG) or a text is hit until the release is
	 * handled; while true, text objects are not hit-tested, so one press selects at most one item.
	 */
	private boolean button_clicked = false;
	public Handler mMsgHandler = null;
	public boolean disp_mode = false;
	public boolean tm_created = false;
	public int display_mode = 0;

	/**
	 * Touch gesture states stored in touch_mode: none, one-finger drag, and two-finger zoom.
	 */
	public final int NONE = 0;
	public final int DRAG = 1;
	public final int ZOOM = 2;
	public long click_button_wait = 300;
	public boolean resize = false;
	public int touch_mode = NONE;
	/**
	 * Set in onSurfaceCreated just before the re-queue loop, which then only re-queues file_list
	 * entries whose own reinit flag is set.
	 */
	protected boolean texture_reinit = false;
	/**
	 * Set by checkGlError whenever any GL error is drained; nothing in this class clears it.
	 */
	public boolean need_restart = false;
	/**
	 * When true, onSurfaceCreated does not load the built-in "images" drawable, so slot 0 is left
	 * for the font bitmap or later textures.
	 */
	public boolean image_overridden = false;
	/**
	 * Delay before the first queue drain is 1500 ms; onDrawFrame lowers it to 1000 ms after each
	 * drain.
	 */
	private long waiting_time = 1500;


	/**
	 * Pinch state: finger spacing when the second pointer went down, the drag start point in raw
	 * view coordinates, and the midpoint of the two fingers.
	 */
	float oldDist = 1f;
	PointF start = new PointF();
	PointF mid = new PointF();

	/**
	 * When set, the next rendered frame is read back with takeScreenshot and posted to
	 * mMsgHandler, after which the flag is cleared.
	 */
	public boolean Snapshot = false;
	public boolean save_text_textureid = false;
	// Constructor
	public GLRenderer(Context context)
	{

		// Save the context
		mContext = context;

		// Initialise the scene , add object here
		sceneSprite = new SceneSprite(this);


		// Set the initial time
		mLastTime = System.currentTimeMillis() + 100;

		//

		mlastbmp_setup = System.currentTimeMillis();



		// The raw font resource stream is handed to the TextManager; this constructor leaves the
		// clear color at all zeros and both override flags false.
		InputStream tex = mContext.getResources().openRawResource(R.raw.ptserif);

		tm = new TextManager (true, tex);

	}

	/**
	 * Same as the basic constructor but records whether the built-in image and font bitmaps should
	 * be skipped when the surface is created.
	 */
	public GLRenderer(Context context, boolean text_overriden, boolean image_overridden)
	{
		// Save the context
		mContext = context;
		// Set the initial time
		mLastTime = System.currentTimeMillis() + 100;

		this.text_overriden = text_overriden;
		this.image_overridden = image_overridden;
		mlastbmp_setup = System.currentTimeMillis();

		// Initialise the scene , add object here
		sceneSprite = new SceneSprite(this);


		InputStream tex = mContext.getResources().openRawResource(R.raw.ptserif);

		tm = new TextManager (true, tex);

	}

	/**
	 * Also stores the clear color that onSurfaceCreated passes to glClearColor; each component is
	 * used as given.
	 */
	public GLRenderer(Context context, boolean text_overriden,  boolean image_overridden, float red, float green, float blue, float alpha)
	{
		// Save the context
		mContext = context;
		// Set the initial time
		mLastTime = System.currentTimeMillis() + 100;

		this.text_overriden = text_overriden;
		this.image_overridden = image_overridden;
		mlastbmp_setup = System.currentTimeMillis();
		init_red = red;
		init_green = green;
		init_blue = blue;
		init_alpha = alpha;

		// Initialise the scene , add object here
		sceneSprite = new SceneSprite(this);


		InputStream tex = mContext.getResources().openRawResource(R.raw.ptserif);

		tm = new TextManager (true, tex);

	}

	/**
	 * Shows a long toast; the x and y offsets are half of the toast's default offsets.
	 */
	public void showMsg(String err){
		Toast toast = Toast.makeText(mContext, err, Toast.LENGTH_LONG);
		toast.setGravity(17, toast.getXOffset() / 2, toast.getYOffset() / 2);
		toast.show();
	}

	/**
	 * Adds a slot to the banned list only when it is below texture_index and not listed yet; for
	 * example with texture_index 5, slot 3 is added once and slot 7 is ignored.
	 */
	public void banned_textureid(int texturenr){
		_texture_mutex.lock();
		Log.d(tag, "save_textureid:" + texturenr + " latest textureid:"+ texture_index);
		boolean dup_texture = false;
		for (int i = 0; i < banned_texture_index; i++) {
			if (texturenr == banned_textures[i]) {
				dup_texture = true;
				break;
			}
		}
		if (texturenr < texture_index && !dup_texture) {
			// add a index
			banned_textures[banned_texture_index] = texturenr;
			Log.d(tag, "save text:" + texturenr + " index:"+ banned_texture_index);
			banned_texture_index++;
		}
		_texture_mutex.unlock();
	}
	/**
	 * Copies a width by height window starting at (left, top) into a new ARGB_8888 bitmap; if the
	 * source is null, recycled, or drawing throws, the empty new bitmap is returned instead, so
	 * the result is never null.
	 */
	public Bitmap getBitmapAt(Bitmap source, int left, int top, int width, int height) {
		  Bitmap dest = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		  Canvas canvas = new Canvas(dest);
		  if (source != null && !source.isRecycled()){
		     try {
		            canvas.drawBitmap(source, new Rect(left, top, left + width, top + height),
		               new Rect(0, 0, width, height), null);
			} catch (Exception e) {
			}
		  }
		  return dest;
	}
	/**
	 * Returns null for a null input and the same object when the size already matches; otherwise
	 * it returns a scaled copy and recycles the input, so the caller must not use bm afterwards.
	 * For 400x400 to 150x150 both scale factors are 0.375.
	 */
	public Bitmap getResizedBitmap2(Bitmap bm, int newWidth, int newHeight)
	{
		if (bm == null) {
			return null;
		}
		int width = bm.getWidth();
		int height = bm.getHeight();
		if (newWidth == width && newHeight == height) {
			return bm;
		}
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,
				matrix, false);
		bm.recycle();
		return resizedBitmap;
	}
	/**
	 * Keeps the aspect ratio, fitting the height when the maximum box is wider than tall and the
	 * width otherwise; for a 400x300 image in 800x600 the ratio 1.333 gives round(600 * 1.333) =
	 * 800 by 600. A zero or negative limit returns the image untouched.
	 */
	public Bitmap resize (Bitmap image, int maxWidth, int maxHeight) {
	    if (maxHeight > 0 && maxWidth > 0) {
	        int width = image.getWidth();
	        int height = image.getHeight();
	        float ratioBitmap = (float) width / (float) height;
	        float ratioMax = (float) maxWidth / (float) maxHeight;

	        int finalWidth = maxWidth;
	        int finalHeight = maxHeight;
	        if (ratioMax > 1) {
	           finalWidth = Math.round((float)maxHeight * ratioBitmap);
	           } else {
	        	finalHeight = Math.round((float)maxWidth / ratioBitmap);
	           }
	        	image = Bitmap.createScaledBitmap(image, finalWidth, finalHeight, false);
	        return image;
			    } else {
	        return image;
	    }
	}

	/**
	 * Stretches the bitmap to exactly the wanted size with independent x and y factors and
	 * filtering; for example 200x100 to 100x100 uses factors 0.5 and 1.0. The input bitmap is
	 * neither changed nor recycled.
	 */
	public Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth, int wantedHeight) {
	    int width = bitmap.getWidth();
	    int height = bitmap.getHeight();
	    Bitmap output = Bitmap.createBitmap(wantedWidth, wantedHeight, Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(output);
	    Matrix m = new Matrix();
	    m.postTranslate(0, (wantedHeight - (height*((float)wantedHeight/height)))/2);
	    m.preScale(((float)wantedWidth/width), ((float)wantedHeight/height));
	    Paint paint = new Paint();
	    paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
	    canvas.drawBitmap(bitmap, m, paint);
	    return output;
	}

	/**
	 * Decodes the watch_style_1 drawable, copies it to a mutable ARGB_8888 bitmap, crops the
	 * 400x400 block whose top-left is (0, 400), and scales that to 150x150; the intermediate
	 * bitmaps are recycled along the way.
	 */
	public Bitmap get_circle_3d(){
		int resource_id = mContext.getResources().getIdentifier("drawable/watch_style_1", null, mContext.getPackageName());
		Bitmap org_bitmap = BitmapFactory.decodeResource(mContext.getResources(), resource_id).copy(Bitmap.Config.ARGB_8888, true);
		Bitmap res_bitmap = getBitmapAt(org_bitmap, 0, 400, 400, 400);

		org_bitmap.recycle();
		Bitmap capture_bitmap = getResizedBitmap2(res_bitmap, 150, 150);
		res_bitmap.recycle();

		if (capture_bitmap != null) {
			return capture_bitmap;
		}
		return null;
	}

	/**
	 * Same crop as get_circle_3d but returns the 400x400 block without scaling.
	 */
	public Bitmap get_large_circle_3d(){
		int resource_id = mContext.getResources().getIdentifier("drawable/watch_style_1", null, mContext.getPackageName());
		Bitmap org_bitmap = BitmapFactory.decodeResource(mContext.getResources(), resource_id).copy(Bitmap.Config.ARGB_8888, true);
		Bitmap res_bitmap = getBitmapAt(org_bitmap, 0, 400, 400, 400);

		org_bitmap.recycle();

		if (res_bitmap != null) {
			return res_bitmap;
		}
		return null;
	}
	/**
	 * Derives a decode sample size from the shorter side: a 4000x3000 image with a 1000x1000
	 * request is landscape, so round(3000 / 1000) = 3; an image already inside both limits gets 1.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
	{
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;

	    if (height > reqHeight || width > reqWidth) {

	        // Calculate ratios of height and width to requested height and width
	    	if (width > height) {
		        inSampleSize = Math.round((float) height / (float) reqHeight);
	    	} else {
		        inSampleSize = Math.round((float) width / (float) reqWidth);
	    	}
	    }
	    return inSampleSize;
	}

	/**
	 * Frees a slot for reuse: it is recorded in the reserve list and its GL texture name is
	 * deleted, but only when the slot is below texture_index and not already reserved, so repeated
	 * calls for one slot free it once. The id is only logged.
	 */
	public void save_textureid(String id, int texturenr) {
		_texture_mutex.lock();
		Log.d(tag, "texture:save_texture:"+id+ " index:" + texturenr  + " latest textureid:" + texture_index + " reserve_texture_index:" + reserve_texture_index);
		boolean dup_texture = false;
		for (int i = 0; i < reserve_texture_index; i++) {
			if (texturenr == reserve_textures[i]) {
				dup_texture = true;
				Log.d(tag, "texture:already in list: reserve_texture_index:"+ reserve_texture_index);
				break;
			}
		}
		if (texturenr < texture_index && !dup_texture) {
			// add a index
			try {
				// The Android binding throws IllegalArgumentException when the offset lies past
				// the end of the array; in that case the counter is not advanced and the slot
				// stays unrecorded.
				reserve_textures[reserve_texture_index] = texturenr;
				GLES20.glDeleteTextures(1,texturenames, texturenr);
				Log.d(tag,"texture:save and deleted texture:" + texturenr + " to index:"+ reserve_texture_index);
				reserve_texture_index++;
			} catch (IllegalArgumentException e) {
			}
		}
		_texture_mutex.unlock();
	}

	/**
	 * Builds a BitmapTexture without bitmap data from the given area, colors and flags and appends
	 * it to the queue; texture_index 0 lets SetupBitmap choose a slot, and nothing is uploaded
	 * until a later frame drains the queue.
	 */
	public void create_texture_unit(String ServiceID, String filename, boolean visible, boolean touch_filtered, int mode, int s_x, int s_y, int s_w, int s_h, int z_order, float[] color, float[] color2)
	{
		BitmapTexture bitmaptexture = new BitmapTexture(null, "");
		bitmaptexture.s_x = s_x;
		bitmaptexture.s_y = s_y;
		bitmaptexture.s_w = s_w;
		bitmaptexture.s_h = s_h;
		bitmaptexture.color = color;
		bitmaptexture.color2 = color2;
		bitmaptexture.resource_file = false; // from file
		bitmaptexture.filename = filename;
		bitmaptexture.ServiceID = ServiceID;
		bitmaptexture.touch_filtered = touch_filtered;
		bitmaptexture.mode = mode;
		bitmaptexture.visible = visible;
		bitmaptexture.texture_index = 0; // create a new texture
		bitmaptexture.z_order = z_order;

		_mutex.lock();
		bitmap_list.add(bitmaptexture);
		_mutex.unlock();
	}


	/**
	 * Scans the reserve list from the newest entry back, stops at an entry not below
	 * texture_index, skips banned slots, and removes the chosen slot by shifting later entries
	 * left; returns -1 when nothing fits. With reserve [4, 7], banned [7] and texture_index 8,
	 * slot 7 is skipped, 4 is returned and the list becomes [7].
	 */
	private int get_textureid() {
		_texture_mutex.lock();
		int i = reserve_texture_index;
		int id = -1;
		while (reserve_texture_index > 0 && i > 0) {
			i--;
			int reserved = reserve_textures[i];
			if (reserved >= texture_index) {
				break;
			}
			// check if it is in banned list
			Log.d(tag,"texture: banned-index:"+ banned_texture_index);
			id = reserved;
			for (int x = banned_texture_index; x > 0; x--) {
				int texid = banned_textures[x-1];
				if (texid < texture_index && reserved == texid) {
					id = -1;
					break;
				}
			}
			// Only slots above 0 are taken out of the list; a reserved 0 stays listed, and if it
			// is the last entry examined, 0 is returned while it remains reserved.
			if (id > 0) {
				for (int k = i; k < reserve_texture_index - 1; k++) {
					reserve_textures[k] = reserve_textures[k + 1];
				}
				reserve_texture_index--;
				break;
			}
		}

		_texture_mutex.unlock();
		Log.d(tag,"texture: saved texture:" + id + " latest textureid:"+ texture_index);
		return id;
	}

	/**
	 * Reads the whole surface, not only the viewport, as RGBA bytes. GL returns the bottom row
	 * first, so rows are mirrored; with a height of 768, source row 0 lands in row 767. Pixel
	 * values are copied into the bitmap unchanged.
	 */
	protected Bitmap takeScreenshot(GL10 gl) {
        final int mWidth = (int) mScreenWidth;
        final int mHeight = (int) mScreenHeight;
        IntBuffer ib = IntBuffer.allocate(mWidth * mHeight);
        IntBuffer ibt = IntBuffer.allocate(mWidth * mHeight);
        gl.glReadPixels(0, 0, mWidth, mHeight, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib);
        // flip the rows vertically
        for (int i = 0; i < mHeight; i++)
        {
            for (int j = 0; j < mWidth; j++)
            {
                ibt.put((mHeight-i-1)*mWidth + j,ib.get(i * mWidth + j));
            }
        }
        Bitmap mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888 );
        mBitmap.copyPixelsFromBuffer(ibt);

        return mBitmap;
    }


	@Override
	public void onDrawFrame(GL10 gl)
	{
		// Frames before mLastTime are skipped entirely, which holds off drawing for the first 100
		// ms after construction.
		long now = System.currentTimeMillis();
		if (mLastTime > now) {
			return;
		}
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

		// Milliseconds since the previous rendered frame, passed to child_update and both draw
		// calls.
		long elapsed = now - mLastTime;
		boolean load_bmp = false;
		// add new textures
		if (!bitmap_list.isEmpty()) {
			// The emptiness check runs without the lock; the lock is then held for the whole drain
			// so no entry can be added or removed while the queue is being processed.
			_mutex.lock();
			// For example, with the queue filled 1200 ms after construction, nothing loads until
			// 1500 ms have passed; each later drain waits at least 1000 ms after the previous one.
			if (now - mlastbmp_setup < waiting_time){ // delay loading bitmap
				load_bmp = false;
			} else {
				load_bmp = true;
			}
			if (sceneSprite != null) {
				if (load_bmp) {
					mlastbmp_setup = now;
					waiting_time = 1000;
					// Each pass handles the head entry; entries that are null or have no ServiceID
					// are dropped without setup by the remove(0) below.
					while (!bitmap_list.isEmpty()) {
						sceneSprite.mScreenHeight = mScreenHeight;
						BitmapTexture bitmaptexture = bitmap_list.get(0);
						if (bitmaptexture != null && bitmaptexture.ServiceID != null) {
							boolean merge_service = true;
							// Later entries with the same ServiceID are folded in and the last one
							// queued wins. For the queue [A1, B, A2], A2 is removed and set up,
							// then remove(0) drops A1, leaving [B].
							while (merge_service) {
								merge_service = false;
								for (int x = 1; x < bitmap_list.size(); x++) {
									BitmapTexture entry = bitmap_list.get(x);
									if (entry == null || !bitmaptexture.ServiceID.equals(entry.ServiceID))
										continue;

									// same id, keep the later one
									bitmap_list.remove(x);
									bitmaptexture = entry;
									merge_service = true; //merge 2 service to 1
									break;
								}
							}
							// A ServiceID seen before reuses the slot of its earlier entry, and
							// the new entry replaces the old one in file_list after setup.
							BitmapTexture org_bitmaptexture = file_list.get(bitmaptexture.ServiceID);
							if (org_bitmaptexture == null) {
								SetupBitmap(bitmaptexture);
								file_list.put(bitmaptexture.ServiceID, bitmaptexture);
							} else {
								bitmaptexture.texture_index = org_bitmaptexture.texture_index;
								// For modes 1 and 5 a stored slot of 0, 1 or 2 is cleared so that
								// SetupBitmap chooses another slot instead of overwriting those
								// low slots.
								if (bitmaptexture.mode == 1 || bitmaptexture.mode	== 5) {
						 			if (bitmaptexture.texture_index <= 2) { //system
						 				bitmaptexture.texture_index = 0;
						 			}
					 			}
					 			SetupBitmap(bitmaptexture);
								//id already exist, but added new one (remove current and create 1 new one)
								file_list.remove(org_bitmaptexture.ServiceID);
								file_list.put(bitmaptexture.ServiceID, bitmaptexture);
							}
						}
						bitmap_list.remove(0);
					}
				}
			}
			_mutex.unlock();
		}

		// child_update runs under the lock on every frame that is not skipped, whether or not the
		// queue was drained; a NullPointerException from it is swallowed so the frame still draws.
		_mutex.lock();
		try {
		child_update(now, elapsed);
		} catch (NullPointerException e) {
		}
		_mutex.unlock();

		// Perform the drawing for the scene

		if (sceneSprite != null) {
			// The scene is drawn under the lock; if it throws ConcurrentModificationException,
			// ret_para stays false and the subclass Draw is skipped for this frame, while a
			// NullPointerException still lets Draw run. Draw itself runs outside the lock.
			sceneSprite.mScreenWidth = mScreenWidth;
			tm.mScreenHeight = mScreenHeight;

			_mutex.lock();
			boolean ret_para = false;
			try {
				sceneSprite.Draw(mtrxProjectionAndView, now, elapsed, false, tm, tm_hd);
				ret_para = true;
			}
			catch(ConcurrentModificationException e)
			{
				Log.e (tag, "ConcurrentModification 1:"+ e.getMessage());
			}
			catch(NullPointerException e)
			{
				ret_para = true;
			}
			_mutex.unlock();

			if (ret_para) {
				try {
					Draw(mtrxProjectionAndView, now, elapsed);
				}
				catch(ConcurrentModificationException e)
				{
					Log.e (tag, "ConcurrentModification: 2:"+ e.getMessage());
				}
			}
		}
		// The snapshot is posted as the message object, with code 921 when resize is set and 920
		// otherwise, and the flag is cleared so only one frame is captured.
		if (Snapshot) {
			Bitmap snapshot = this.takeScreenshot(gl);
			if (resize) {
				PostMessage(921, snapshot);
			} else {
				PostMessage(920, snapshot);
			}
			Snapshot = false;
		}

		// Save the current time
		mLastTime = now;
	}
	/**
	 * Frees every slot from 6 up to texture_index - 1 that no TextureObject in the scene uses;
	 * slots 0 to 5 are never freed here. If the scene map changes during the scan, that slot is
	 * left alone until the next call.
	 */
	void saveUnusedtexture(){
		for (int i = 6; i < texture_index; i++) {
			boolean found = false;
			boolean succeed  = true;
			try {
				for(String obj_unit_id : sceneSprite.texture_list.keySet()) {
					if (sceneSprite.texture_list.get(obj_unit_id).texturenr == i) {
						found = true;
						break;
					}
				}
			} catch (ConcurrentModificationException e) {
				// iteration failed, skip this id for now
				succeed = false;

			}
			if (!found&&succeed) {
				save_textureid("", i);
			}
		}
	}
	/**
	 * Dumps the reserve list and every scene texture object at error level; unlike the filtered
	 * overloads it does not guard against concurrent changes to the map.
	 */
	public void listAll() {
		Log.e(tag, "texture:listall:reserve_texture_index:"+ reserve_texture_index + " total:" + texture_index);
		for (int i = 0; i < reserve_texture_index; i++) {
			Log.e(tag, "texture:listall:reserve_texture_id:"+ reserve_textures[i] + " total:" + texture_index);
		}
		for(String obj_unit_id : sceneSprite.texture_list.keySet()) {
			TextureObject item = sceneSprite.texture_list.get(obj_unit_id);
			Log.e(tag, "texture:listall:id:"+ item.id + " texture:" + item.texturenr + " visible:" + item.visible);
		}
	}

	/**
	 * Logs every object with a z_order of 15 or less.
	 */
	public void listAll(String tag_info) {
		listAll(tag_info, 15, false, false);
	}
	public void listAll(String tag_info, int z_order) {
		listAll(tag_info, z_order, false, false);
	}
	/**
	 * Objects whose z_order is above the limit are skipped; with_alpha adds the alpha value and
	 * the position and size as fractions of the screen, for example x 640 on a 1280-wide screen
	 * logs 0.5. just_display_visible hides invisible objects.
	 */
	public void listAll(String tag_info, int z_order, boolean with_alpha, boolean just_display_visible) {
		Log.d(tag, tag_info+": reserve_texture_index:"+ reserve_texture_index + " total:" + texture_index);
		for (int i = 0; i < reserve_texture_index; i++) {
			Log.d(tag, tag_info+": reserve_texture_id:"+ reserve_textures[i] + " total:" + texture_index);
		}
		try {
		for(String obj_unit_id : sceneSprite.texture_list.keySet()) {
			TextureObject item = sceneSprite.texture_list.get(obj_unit_id);
			if (item != null) {
				if (item.z_order>z_order) {
					continue;
				}
				if (just_display_visible) {
					if (item.visible ) {
						if (with_alpha) {
							Log.d(tag, tag_info+": id:"+ item.id + "  texture:" + item.texturenr + " visible:" + item.visible + " alpha:" + item.color[3] + "" +
									"  z-order:" + item.z_order + " (" + item.x/mScreenWidth+","+item.y/mScreenHeight+","+item.w/mScreenWidth+","+item.h/mScreenHeight + ")");
						} else
							Log.d(tag, tag_info+": id:"+ item.id + "  texture:" + item.texturenr + " visible:" + item.visible   + "" +
									" z-order:" + item.z_order);
					}
				} else {
					if (with_alpha) {
						Log.d(tag, tag_info+": id:"+ item.id + "  texture:" + item.texturenr + " visible:" + item.visible + " alpha:" + item.color[3] + "" +
								"  z-order:" + item.z_order + " (" + item.x/mScreenWidth+","+item.y/mScreenHeight+","+item.w/mScreenWidth+","+item.h/mScreenHeight + ")");
					} else
						Log.d(tag, tag_info+": id:"+ item.id + "  texture:" + item.texturenr + " visible:" + item.visible   + "" +
								" z-order:" + item.z_order);
				}
			}
		}
		} catch (ConcurrentModificationException e) {}
	}

	/**
	 * Drains every pending GL error; for each one it logs, sets need_restart, frees the given slot
	 * through save_textureid and dumps the lists. Returns true if at least one error was found;
	 * since save_textureid ignores slots already reserved, several errors free a slot once.
	 */
	protected boolean checkGlError(String op, int texturenr, String id) {
		boolean ret = false;
	    int error;
	    while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
	        Log.e(tag, "texture"+ ": glError " + op + ":" +error+" texturern:"+texturenr + " id:"+ id+ " total:" + texture_index );
	        ret = true;
	    	need_restart = true;
	        save_textureid(id, texturenr);
			listAll();
	    }
	    return ret;
	}
	// Called when the bitmap file is loaded, you can add bitmap to the scene here
	public void SetupBitmap(BitmapTexture bitmaptexture) {
		// Uploads one queued entry into a texture slot and tells sceneSprite how to draw it. Modes
		// 0 and 1 upload bm, mode 5 decodes a drawable, file or preset bmp or shares another
		// entry's slot, mode 3 uses slot 0, and mode 4 only prepares drawing. increment decides
		// whether texture_index is advanced at the end, once the entry has taken a brand new slot.
		boolean increment = false;
		// set when a new texture unit was taken
		boolean new_texture;
		Bitmap bmp = null;
		int tex_index = 0;
		if (bitmaptexture.bm != null) {
			if (bitmaptexture.mode == 0) {
				// Mode 0 also writes bm as a PNG under its filename in the external path and
				// stores the absolute path in the default shared preferences under the ServiceID;
				// a write failure is ignored and the upload still happens.
				File sdCard = BravivexApplication.get_external_path();
				File file = new File (sdCard, bitmaptexture.filename);
				try {
					FileOutputStream out = new FileOutputStream(file);
					bitmaptexture.bm.compress(Bitmap.CompressFormat.PNG, 100, out);
					// PNG is a lossless format, the compression factor (100) is ignored
					out.flush();
					out.close();
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
					SharedPreferences.Editor pref_editor = prefs.edit();
					pref_editor.putString(bitmaptexture.ServiceID, file.getAbsolutePath());
					pref_editor.commit();
				} catch (IOException e) {}
			}

			// Modes 0 and 1 upload bm directly: a stored slot above 0 is overwritten, otherwise
			// the next unused slot is taken and recorded, and new_texture marks that texture_index
			// must move on. After a glActiveTexture error the call is repeated once.
			if (bitmaptexture.mode < 2) {
				if (bitmaptexture.texture_index > 0) {
					tex_index = bitmaptexture.texture_index;
					GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + tex_index);
					if (checkGlError("glActiveTexture:1", bitmaptexture.texture_index, bitmaptexture.ServiceID)) {
						GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + tex_index);
						checkGlError("glActiveTexture:1.1", bitmaptexture.texture_index, bitmaptexture.ServiceID);
					}

					GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texturenames[bitmaptexture.texture_index]);
					GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
					GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
					GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmaptexture.bm, 0);
					new_texture = false;
				} else {
					tex_index = texture_index;
					GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + tex_index);
					if (checkGlError("glActiveTexture:2", tex_index, bitmaptexture.ServiceID)) {
						GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + tex_index);
						checkGlError("glActiveTexture:2.1", tex_index, bitmaptexture.ServiceID);
					}

					GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texturenames[tex_index]);
					GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
					GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
					GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmaptexture.bm, 0);
					bitmaptexture.texture_index = tex_index;
					new_texture = true;
				}
			} else {
				new_texture = true;
			}
		} else {
			new_texture = true;
		}
		// Before loading, mode 5 looks for another entry with the same filename, a different
		// ServiceID and real_file set, so that one decoded image can back several services.
		if (bitmaptexture.mode == 5) {
			BitmapTexture tmptexture = null;
			boolean found_dup = false;

			try {
				for(String key : file_list.keySet()) {
					tmptexture = file_list.get(key);
					if (tmptexture == null)
						continue;
					if (bitmaptexture.filename.equals(tmptexture.filename) && !bitmaptexture.ServiceID.equals(tmptexture.ServiceID) && tmptexture.real_file == true) {
						found_dup = true;
						break;
					}
				}
			} catch (ConcurrentModificationException e) {

			}

			if (!found_dup) {
				// A resource name ending in "png" is loaded from a file instead; "logo.png" takes
				// the file path, while "logo.PNG" or a name without a dot stays a resource because
				// the comparison is exact.
				if (bitmaptexture.resource_file) { // check extension and force to load file if it is png file
					int dot_pos = bitmaptexture.filename.lastIndexOf('.');
					if (dot_pos >= 0) {
						String extension = bitmaptexture.filename.substring(dot_pos+1);
						if (extension.equals("png")) {
							bitmaptexture.resource_file = false;
						}
					}
				}
				// A preset bmp takes priority over decoding the drawable and is cleared after
				// being taken. Unless forced_texture is set, the slot is reset, and a scene object
				// already registered for this ServiceID donates its slot.
				if (bitmaptexture.resource_file) {
					if (bitmaptexture.bmp == null) {
						int resource_id = mContext.getResources().getIdentifier("drawable/"+bitmaptexture.filename, null, mContext.getPackageName());
						bmp = BitmapFactory.decodeResource(mContext.getResources(), resource_id);
					} else {
						bmp = bitmaptexture.bmp;
						bitmaptexture.bmp = null;
					}
					if (bitmaptexture.forced_texture == false)			// forced_texture
						bitmaptexture.texture_index = 0;
					// adjust to fit size and already loaded by other service
					if (sceneSprite != null) {
						TextureObject org_bitmaptexture = null;
						org_bitmaptexture = sceneSprite.texture_list.get(bitmaptexture.ServiceID);
						if (org_bitmaptexture != null) {
							bitmaptexture.texture_index = org_bitmaptexture.texturenr; // already in list
						}
					}
				} else if (bitmaptexture.bmp == null) {
					File sdCard = BravivexApplication.get_external_path();
					File file = new File (sdCard, bitmaptexture.filename);
					if (file.exists()) {
						try {
							bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
							if (bitmaptexture.forced_texture == false)			// forced_texture
								bitmaptexture.texture_index = 0;
							if (sceneSprite != null) {
								TextureObject org_bitmaptexture = null;
								org_bitmaptexture = sceneSprite.texture_list.get(bitmaptexture.ServiceID);
								if (org_bitmaptexture != null) {
									if (bitmaptexture.replace_texture) { // same, use existing
										bitmaptexture.texture_index = org_bitmaptexture.texturenr; // already in list
									}											
								}
							}
						} catch (java.lang.OutOfMemoryError e) {
							Log.e(tag, "texture:setup:bmp "+ e.getMessage());
						}	
					} else { // fix image extensions
						// When the file is missing, the extension is stripped and a drawable of
						// that name is tried; "bg.jpg" looks up drawable/bg and, if found, marks
						// the entry as a resource. A filename without a dot loads nothing.
						int dot_pos = bitmaptexture.filename.lastIndexOf('.');
						if (dot_pos >= 0) {
							String strippedname = bitmaptexture.filename.substring(0, dot_pos);
							int resource_id = mContext.getResources().getIdentifier("drawable/"+strippedname, null, mContext.getPackageName());
							if (resource_id > 0) {
								bmp = BitmapFactory.decodeResource(mContext.getResources(), resource_id);
								bitmaptexture.resource_file = true; // replace with local resource
								if (bitmaptexture.forced_texture == false)			// forced_texture
									bitmaptexture.texture_index = 0;
							// adjust to fit size and already loaded by other service
								if (sceneSprite != null) {
									// A previous texturenr above 0 with replace_texture set takes
									// precedence over the slot of the scene object registered for
									// the ServiceID.
									if (bitmaptexture.texturenr > 0 && bitmaptexture.replace_texture) {
										bitmaptexture.texture_index = bitmaptexture.texturenr; // use the old texturenr
									} else {
										TextureObject org_bitmaptexture = null;
										org_bitmaptexture = sceneSprite.texture_list.get(bitmaptexture.ServiceID);
										if (org_bitmaptexture != null) {
											if (bitmaptexture.replace_texture) { // same, use existing
												bitmaptexture.texture_index = org_bitmaptexture.texturenr; // already in list
											}
										}
									}
								}
							}
						}
					}
				} else {
					// A preset bitmap buffer is used as is and cleared; slot selection follows the
					// same texturenr and replace_texture rules as the missing-file branch.
					bmp = bitmaptexture.bmp;
					bitmaptexture.bmp = null;
					if (bitmaptexture.forced_texture == false)
						bitmaptexture.texture_index = 0;
					if (sceneSprite != null) {
						if (bitmaptexture.texturenr > 0 && bitmaptexture.replace_texture) {
							bitmaptexture.texture_index = bitmaptexture.texturenr; // use the old texturenr
						} else {
							TextureObject org_bitmaptexture = null;
							org_bitmaptexture = sceneSprite.texture_list.get(bitmaptexture.ServiceID);
							if (org_bitmaptexture != null) {
								if (bitmaptexture.replace_texture) { // same, use existing
									bitmaptexture.texture_index = org_bitmaptexture.texturenr; // already in list
								}
							}
						}
					}
				}
				
				if (bmp != null) {
					boolean reload_textureid = true; 
					// A known or forced slot is overwritten in place; if glActiveTexture reports
					// an error, reload_textureid stays true and the code falls back to choosing
					// another slot below.
					if (bitmaptexture.texture_index > 0 || bitmaptexture.forced_texture) {
						Log.i(tag, "texture:setup:bmp replace or force texture:" + bitmaptexture.ServiceID + " at index:" + bitmaptexture.texture_index + " reserve_texture_index:"+ reserve_texture_index);
						tex_index = bitmaptexture.texture_index;
						GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + tex_index);
						if (!checkGlError("glActiveTexture:3", tex_index, bitmaptexture.ServiceID)) {
							GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texturenames[tex_index]);
							if (!bitmaptexture.with_filter) {
								GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,GLES20.GL_CLAMP_TO_EDGE);
								GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,GLES20.GL_CLAMP_TO_EDGE);
							}
							GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
							GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
							GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);
							checkGlError("texImage2D", bitmaptexture.texture_index, bitmaptexture.ServiceID);
							//
							Log.d("glRenderer", "texture:texImage2D:"+bitmaptexture.ServiceID + " file:" + bitmaptexture.filename + " texturenr:" + bitmaptexture.texture_index);
							// Keeps texture_index past any slot written directly; writing slot 9
							// while texture_index is 7 raises it to 10, so the next new texture
							// does not land on slot 9.
							if (texture_index <= bitmaptexture.texture_index) {
								texture_index = bitmaptexture.texture_index+1;
								Log.e(tag, "texture:increment:" + bitmaptexture.ServiceID + " file:" +  texture_index + " texturenr:" + (bitmaptexture.texture_index));
							}
							reload_textureid = false;
							new_texture = false;
						} else {
							Log.d(tag, "texture:checkGlError:" + bitmaptexture.ServiceID + " at index:" + bitmaptexture.texture_index);
						}
					}
					// use and repeat reserve_texture_index, if fail, use new bitmap and increment texture index
					if (reload_textureid) {
						// first try until all exhausted from reserve list, then final try from new texture bitmap
						Log.i(tag, "texture:setup:bmp new texture:" + bitmaptexture.ServiceID);
						// Reserved slots are tried first; only when get_textureid returns -1 is
						// the next unused slot taken and new_texture set, which later advances
						// texture_index through the final else branch for mode 5.
						int new_id = get_textureid();
						Log.i(tag, "texture:setup:bmp release textureid:" + new_id);
						if (new_id < 0) {
							Log.i(tag, "texture:setup:bmp new texture:" + texture_index );
							tex_index = texture_index;
							GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + tex_index);
							if (checkGlError("glActiveTexture:5", tex_index, bitmaptexture.ServiceID)) {
								//died get new id
								new_id = get_textureid();
								GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + tex_index);
								if (checkGlError("glActiveTexture:5.1", tex_index, bitmaptexture.ServiceID)) {
									
									new_id = get_textureid();
								}
							}
							GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texturenames[tex_index]);
							GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
							GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
							GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);
							checkGlError("texImage2D", bitmaptexture.texture_index, bitmaptexture.ServiceID);
							bitmaptexture.texture_index = tex_index;
							new_texture = true;
						} else {
							// A reserved slot is reused, so new_texture stays false and
							// texture_index does not move; after a GL error another reserved slot
							// is fetched and tried.
							Log.i(tag, "texture:setup:bmp reuse texture:" + new_id);
							GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + new_id);
							if (checkGlError("glActiveTexture:6", new_id, bitmaptexture.ServiceID)) {
								//died get new id
								new_id = get_textureid();
								GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + new_id);
								if (checkGlError("glActiveTexture:6.1", new_id, bitmaptexture.ServiceID)) {
									
									new_id = get_textureid();
									GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + new_id);
								}
							}

							GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texturenames[new_id]);
							GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
							GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
							GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);
							
							//
							bitmaptexture.texture_index = new_id;
							new_texture = false;

						}
					}
					// s_width and s_height keep the full decoded size, which duplicates sharing
					// this image copy later to compute their own texture coordinates.
					bitmaptexture.s_width = bmp.getWidth();
					bitmaptexture.s_height = bmp.getHeight();
					if (bitmaptexture.s_w != 0 && bitmaptexture.s_h != 0  ) {
						// An explicit crop is turned into texture coordinates; for a 1024x512
						// image with s_x 0, s_y 0, s_w 512 and s_h 256 the range is 0 to 0.5 in
						// both directions.
						sceneSprite.PrepareDraw(bitmaptexture.texture_index, bitmaptexture, (float)bitmaptexture.s_x/(float)bmp.getWidth(), (float)bitmaptexture.s_y/(float)bmp.getHeight(), (float)(bitmaptexture.s_x+bitmaptexture.s_w)/(float)bmp.getWidth(), (float)(bitmaptexture.s_y+bitmaptexture.s_h)/(float)bmp.getHeight());
					} else {
						// Without a crop the full image size is used, so with no offset the four
						// values passed are 0, 0, 1 and 1.
						bitmaptexture.s_w =bmp.getWidth();
						bitmaptexture.s_h =bmp.getHeight();

						float aspect =mScreenWidth/mScreenHeight;
						float image_aspect =bitmaptexture.s_w/bitmaptexture.s_h;
						if (aspect > image_aspect) {
							if (bitmaptexture.s_h > bitmaptexture.s_height) {
								bitmaptexture.s_h = bitmaptexture.s_w/aspect;
								if (bitmaptexture.s_h < bitmaptexture.s_height) {
									bitmaptexture.s_y = (bitmaptexture.s_height-bitmaptexture.s_h)/2;
								}
							}
						}
						sceneSprite.PrepareDraw(bitmaptexture.texture_index, bitmaptexture, bitmaptexture.s_x/bmp.getWidth(), bitmaptexture.s_y / bmp.getHeight(), bitmaptexture.s_w /bmp.getWidth(), bitmaptexture.s_h /bmp.getHeight());
					}
					// real_file marks this entry as one later duplicates may share; bmp is
					// recycled because GL keeps its own copy after texImage2D.
					bitmaptexture.real_file = true; // from file
					bmp.recycle();
				} else {
					Log.d(tag, "texture:"+bitmaptexture.texture_index);
					new_texture = false;
				}
			} else {
				// find duplicate files, just reload
				if (bitmaptexture.reload) {
					// Duplicate branch: the entry shares tmptexture's slot. When reload is set,
					// the image is decoded again from the resource, file or preset buffer and
					// uploaded into that shared slot, and reload is then cleared so it happens
					// once.
					if (bitmaptexture.bmp == null) {
						if (bitmaptexture.resource_file) {
							int resource_id = mContext.getResources().getIdentifier("drawable/"+bitmaptexture.filename, null, mContext.getPackageName());
							if (resource_id > 0) {
								bmp = BitmapFactory.decodeResource(mContext.getResources(), resource_id);
							}
						} else {
							File sdCard = BravivexApplication.get_external_path();
							File file = new File (sdCard, bitmaptexture.filename);
							if (file.exists()) {
								Log.i(tag, "setup:bmp "+ file.getAbsolutePath());
								bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
							}
						}						
					} else {
						Log.e(tag, "setup:bmp reload buffer");
						bmp = bitmaptexture.bmp;
						bitmaptexture.bmp = null;
					}

					if (bmp != null) {
						if (tmptexture.texture_index > 0 || tmptexture.forced_texture) {
							tex_index = tmptexture.texture_index;
							GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + tex_index);
							if (checkGlError("glActiveTexture:10", tmptexture.texture_index, tmptexture.ServiceID)) { // use new loaded texture index
								GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + tex_index);
								checkGlError("glActiveTexture:10", tmptexture.texture_index, tmptexture.ServiceID);
							}
							GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texturenames[tex_index]);
							GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
							GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
							GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);
						}
						bmp.recycle();
					} 
					bitmaptexture.reload = false;
				} 
				// this step may just for dup files, re-place with real file or buffer again
				bitmaptexture.real_file = false; // from buffer
				// Sizes are copied from the shared entry only where this entry has none; real_file
				// false keeps this entry from being picked as a sharing source.
				if (bitmaptexture.s_h == 0)
					bitmaptexture.s_h = tmptexture.s_h;
				if (bitmaptexture.s_w == 0)
					bitmaptexture.s_w = tmptexture.s_w;
				bitmaptexture.s_width = tmptexture.s_width;
				bitmaptexture.s_height = tmptexture.s_height;
				bitmaptexture.texture_index = tmptexture.texture_index;
				bitmaptexture.resource_file = tmptexture.resource_file;
				// Coordinates are fractions of the shared image; with s_width 1024, s_x 256 and
				// s_w 256 the horizontal range is 0.25 to 0.5.
				sceneSprite.PrepareDraw(bitmaptexture.texture_index, bitmaptexture, bitmaptexture.s_x/bitmaptexture.s_width, bitmaptexture.s_y/ bitmaptexture.s_height, (bitmaptexture.s_x+bitmaptexture.s_w)/bitmaptexture.s_width, (bitmaptexture.s_y+ bitmaptexture.s_h)/bitmaptexture.s_height);
				new_texture = false;
			}

		}
		// Mode 3 draws from slot 0 with a fixed 800x600 reference size; s_x 200 with s_w 400 gives
		// a horizontal range of 0.25 to 0.75.
		if (bitmaptexture.mode == 3) {
			bitmaptexture.s_width = 800.0f;
			bitmaptexture.s_height = 600.0f;
			sceneSprite.PrepareDraw(0, bitmaptexture, bitmaptexture.s_x/bitmaptexture.s_width, bitmaptexture.s_y/ bitmaptexture.s_height, (bitmaptexture.s_x+bitmaptexture.s_w)/bitmaptexture.s_width, (bitmaptexture.s_y+ bitmaptexture.s_h)/bitmaptexture.s_height);
		} else if (bitmaptexture.mode == 0) {
			// bm was already uploaded at the top; with an explicit crop size, the full texture
			// range 0 to 1 is drawn rather than the cropped part. bm is recycled and cleared, and
			// texture_index only advances when a new slot was taken.
			if (bitmaptexture.bm != null) {
				bitmaptexture.s_width = bitmaptexture.bm.getWidth();
				bitmaptexture.s_height = bitmaptexture.bm.getHeight();
				if (bitmaptexture.s_w != 0 && bitmaptexture.s_h != 0  ) {
					sceneSprite.PrepareDraw(bitmaptexture.texture_index, bitmaptexture, 0.0f,0.0f,1.0f,1.0f);
				} else {
					bitmaptexture.s_w = bitmaptexture.bm.getWidth();
					bitmaptexture.s_h = bitmaptexture.bm.getHeight();

					float aspect =mScreenWidth/mScreenHeight;
					float image_aspect =bitmaptexture.s_w/bitmaptexture.s_h;
					if (aspect > image_aspect) {
						if (bitmaptexture.s_h > bitmaptexture.s_height) {
							bitmaptexture.s_h = bitmaptexture.s_w/aspect;
							if (bitmaptexture.s_h < bitmaptexture.s_height) {
								bitmaptexture.s_y = (bitmaptexture.s_height-bitmaptexture.s_h)/2;
							}
						}
					}

					sceneSprite.PrepareDraw(bitmaptexture.texture_index, bitmaptexture, bitmaptexture.s_x/bitmaptexture.bm.getWidth(), bitmaptexture.s_y / bitmaptexture.bm.getHeight(), bitmaptexture.s_w /bitmaptexture.bm.getWidth(), bitmaptexture.s_h /bitmaptexture.bm.getHeight());
				}
				bitmaptexture.bm.recycle();
				//
				increment = new_texture;
			}
			bitmaptexture.bm = null;
		} else if (bitmaptexture.mode == 1) {
			// Mode 1 follows the same steps as mode 0; the only difference is the PNG file and
			// preference write, which is done for mode 0 alone.
			if (bitmaptexture.bm != null) {
				bitmaptexture.s_width = bitmaptexture.bm.getWidth();
				bitmaptexture.s_height = bitmaptexture.bm.getHeight();
				if (bitmaptexture.s_w != 0 && bitmaptexture.s_h != 0  ) {
					sceneSprite.PrepareDraw(bitmaptexture.texture_index, bitmaptexture, 0.0f,0.0f,1.0f,1.0f);
				} else {
					bitmaptexture.s_w = bitmaptexture.bm.getWidth();
					bitmaptexture.s_h = bitmaptexture.bm.getHeight();

					float aspect =mScreenWidth/mScreenHeight;
					float image_aspect =bitmaptexture.s_w/bitmaptexture.s_h;
					if (aspect > image_aspect) {
						if (bitmaptexture.s_h > bitmaptexture.s_height) {
							bitmaptexture.s_h = bitmaptexture.s_w/aspect;
							if (bitmaptexture.s_h < bitmaptexture.s_height) {
								bitmaptexture.s_y = (bitmaptexture.s_height-bitmaptexture.s_h)/2;
							}
						}
					}

					sceneSprite.PrepareDraw(bitmaptexture.texture_index, bitmaptexture, bitmaptexture.s_x/bitmaptexture.bm.getWidth(), bitmaptexture.s_y / bitmaptexture.bm.getHeight(), bitmaptexture.s_w /bitmaptexture.bm.getWidth(), bitmaptexture.s_h /bitmaptexture.bm.getHeight());
				}

				bitmaptexture.bm.recycle();
				//
				increment = new_texture;
			}
			bitmaptexture.bm = null;
		} else if (bitmaptexture.mode == 4) { // skipped bitmap
			// Mode 4 uploads nothing and draws the whole texture range of whatever slot the entry
			// already holds.
			sceneSprite.PrepareDraw(bitmaptexture.texture_index, bitmaptexture, 0f,0f,1f,1f);
		} else {
			// Any other mode, which includes 2 and 5, advances texture_index only when a brand new
			// slot was taken above.
			increment = new_texture;
		}

		if (increment) {
			texture_index++;
			Log.d(tag, "texture:image_overridden:"+ texture_index + " id:" + bitmaptexture.ServiceID);	
			listAll();
		}
		// The plugin callback fires after setup and is then cleared, so it runs once per queued
		// entry.
		if (bitmaptexture.corePlugin != null) {
			bitmaptexture.corePlugin.onSettingParameterWhenDone();
			bitmaptexture.corePlugin = null;
		}
		// Each setup ends by releasing slots from 6 upward that no scene object uses any more.
		saveUnusedtexture();
		Log.d("glRenderer", "texture:"+bitmaptexture.ServiceID+" mode:"+ bitmaptexture.mode+" texture_index:"+bitmaptexture.texture_index+" total:"+texture_index + " increment:"+increment + " reserve_texture_index:"+reserve_texture_index);
	}

	/**
	 * Frees the slot, then drops the object from the scene and from file_list; an entry with the
	 * same id still waiting in bitmap_list is not affected.
	 */
	public void remove_texture(int texturenr, String id) {
		Log.d("glRenderer", "texture:remove:"+id + " texturenr:"+ texturenr );	
		save_textureid(id, texturenr); // remove
		sceneSprite.texture_list.remove(id);
		file_list.remove(id);
	}
	/**
	 * Converts using the display density; with density 2.0, 24 dp become 48 px, the fraction being
	 * dropped by the int cast.
	 */
	private int dpToPx(int dp) {
        return (int) (dp * mContext.getResources().getDisplayMetrics().density);
    }
	public boolean get_black_screen_status() {
		return set_backgreen;

	}

	public void onSurfaceCreated(GL10 unused, EGLConfig config)
	{
		// Display metrics give a first size for the scene and text; onSurfaceChanged replaces
		// these with the real surface size.
		mScreenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		mScreenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
		density = mContext.getResources().getDisplayMetrics().density;
		Log.d (tag, "dp2px:"+mContext.getResources().getDisplayMetrics().density);
		Log.d (tag, "onResume: onSurfaceCreated: w:"+mScreenWidth + " h:"+mScreenHeight );
		// A new SceneSprite drops every object of the previous scene; the objects come back when
		// file_list is re-queued below and drained by onDrawFrame.
		sceneSprite = new SceneSprite(this);
		sceneSprite.mScreenWidth = mScreenWidth;
		sceneSprite.mScreenHeight = mScreenHeight;
		sceneSprite.setUniformscale(ssu);

		// if text_manager not created
		tm_created = false;

		InputStream tex = mContext.getResources().openRawResource(R.raw.ptserif);

		// The TextManager survives surface recreation; tm_created tells whether this call had to
		// create it.
		if (tm == null) {
			tm = new TextManager (true, tex);
			tm_created = true;
		}
		tm.mScreenWidth = mScreenWidth;
		tm.mScreenHeight = mScreenHeight;

		// Slot 1 is the slot the font bitmap below takes when the built-in image occupies slot 0.
		tm.setTextureID(1);
		texture_reinit = true;

		if (save_text_textureid == true) {
			// save text textureid
			Log.d(tag, "save text texture");

		}
		
		tm.setUniformscale(1.0f);

		// The maximum texture size is only logged.
		int outs[]= new int[1];
		GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, outs , 0);
		int max = outs[0];
		int size = outs[0] * outs[0];
		Log.d(tag, "onResume: onSurfaceCreated: max:"+max + " size:"+size );

		// Prepare an array for our textures
		GLES20.glGenTextures(texturenames.length, texturenames, 0);

		// Prepare Bitmaps
		texture_index = 0;


		// getIdentifier returns 0 for a missing drawable, hence the check; with both built-ins
		// loaded, slots 0 and 1 are used and queued textures start at slot 2.
		int resource_id = mContext.getResources().getIdentifier("drawable/images", null, mContext.getPackageName());
		Log.d(tag, "onSurfaceCreated: id:"+resource_id + " image_overridden:"+image_overridden);
		if (!image_overridden)	{	//
			if (resource_id > 0) {
				Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), resource_id);
				GLES20.glActiveTexture(GLES20.GL_TEXTURE0 );
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texturenames[texture_index]);
				GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
				GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
				GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);
				bmp.recycle();
				texture_index++;
				Log.d(tag, "texture_index: image_overridden:"+ texture_index);
			}
		}

		// The font bitmap is loaded into the next slot whenever it is not overridden, without
		// checking that the drawable exists.
		if (!text_overriden) {
			resource_id = mContext.getResources().getIdentifier("drawable/ptserif_0", null, mContext.getPackageName());
			Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), resource_id);
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + texture_index);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texturenames[texture_index]);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);
			bmp.recycle();
			texture_index++;
			Log.d(tag, "texture_index: text_overriden:"+ texture_index);

		}

		// Set the clear color
		GLES20.glClearColor(init_red , init_green, init_blue, init_alpha);

		// The ONE, ONE_MINUS_SRC_ALPHA blend expects colors already multiplied by alpha, which the
		// text fragment shader does itself by scaling rgb by v_Color.a.
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(
				GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

		// Create the shaders
		int vertexShader = riGraphicTools.loadShader(GLES20.GL_VERTEX_SHADER,
				"uniform mat4 uMVPMatrix;" +
						"attribute vec4 vPosition;" +
						"attribute vec2 a_texCoord;" +
						"varying vec2 v_texCoord;" +
						"void main() {" +
						"  gl_Position = uMVPMatrix * vPosition;" +
						"  v_texCoord = a_texCoord;" +
						"}");
		int fragmentShader = riGraphicTools.loadShader(GLES20.GL_FRAGMENT_SHADER,
				"precision mediump float;" +
						"varying vec2 v_texCoord;" +
						"uniform sampler2D s_texture;" +
						"void main() {" +
						"  gl_FragColor = texture2D( s_texture, v_texCoord );" +
						"}");
		// The image program samples one texture and writes it unchanged; the text program below
		// multiplies the sample by a per-vertex color.
		riGraphicTools.sp_Image = GLES20.glCreateProgram();             // create empty OpenGL ES Program
		GLES20.glAttachShader(riGraphicTools.sp_Image, vertexShader);   // add the vertex shader to program
		GLES20.glAttachShader(riGraphicTools.sp_Image, fragmentShader); // add the fragment shader to program
		GLES20.glLinkProgram(riGraphicTools.sp_Image);                  // creates OpenGL ES program executables

		vertexShader = riGraphicTools.loadShader(GLES20.GL_VERTEX_SHADER,
				"uniform mat4 uMVPMatrix;" +
						"attribute vec4 vPosition;" +
						"attribute vec4 a_Color;" +
						"attribute vec2 a_texCoord;" +
						"varying vec4 v_Color;" +
						"varying vec2 v_texCoord;" +
						"void main() {" +
						"  gl_Position = uMVPMatrix * vPosition;" +
						"  v_texCoord = a_texCoord;" +
						"  v_Color = a_Color;" +
						"}");
		fragmentShader = riGraphicTools.loadShader(GLES20.GL_FRAGMENT_SHADER,
				"precision mediump float;" +
						"varying vec4 v_Color;" +
						"varying vec2 v_texCoord;" +
						"uniform sampler2D s_texture;" +
						"void main() {" +
						"  gl_FragColor = texture2D( s_texture, v_texCoord ) * v_Color;" +
						"  gl_FragColor.rgb *= v_Color.a;" +
						"}");
		riGraphicTools.sp_Text = GLES20.glCreateProgram();             // create empty OpenGL ES Program
		GLES20.glAttachShader(riGraphicTools.sp_Text, vertexShader);   // add the vertex shader to program
		GLES20.glAttachShader(riGraphicTools.sp_Text, fragmentShader); // add the fragment shader to program
		GLES20.glLinkProgram(riGraphicTools.sp_Text);                  // creates OpenGL ES program executables

		// The image program is left active; other programs must be selected by whoever draws with
		// them.
		GLES20.glUseProgram(riGraphicTools.sp_Image);

		// Re-queue after context creation: because texture_reinit was just set, only entries with
		// reinit set go back into bitmap_list, those without a ServiceID get "key_" plus a running
		// count, slots of 3 or more are cleared so new slots are chosen, and an entry whose
		// ServiceID is already queued is not added twice. file_list is then emptied because the
		// drain fills it again.
		_mutex.lock();
		int index = 0;
	    for (String key : file_list.keySet()) {
	    	initialized = true;
    		BitmapTexture bitmap_texture = file_list.get(key);
    		if (bitmap_texture == null)
    			continue;

    		if (!texture_reinit || (texture_reinit && bitmap_texture.reinit) ) {
				if (bitmap_texture.ServiceID == null) {
					//
					bitmap_texture.ServiceID = "key_" + String.valueOf(index);
				}
				Log.d(tag, "reinit:" + bitmap_texture.ServiceID);
				if (bitmap_texture.texture_index >= 3) { // let it get a new texture index
					bitmap_texture.texture_index = 0;
				}
	    		boolean found = false;
	            for (int i=0; i<bitmap_list.size(); i++) {
	            	BitmapTexture tmp_bitmap_texture = bitmap_list.get(i);
	            	if (bitmap_texture.ServiceID.equals(tmp_bitmap_texture.ServiceID)){
	            		Log.d(tag, "found: same-id:"+ bitmap_texture.ServiceID);
	        			found = true;
	            		break;
	            	}
	            }
	            index++;
	            if (!found) {
	            	bitmap_list.add(bitmap_texture);
	            }
    		}
	    }
	    file_list.clear();
	    _mutex.unlock();

	    // init_texture runs only when file_list was empty, such as on the first surface; an
	    // ArrayIndexOutOfBoundsException thrown from it is swallowed.
	    if (initialized == false) {
	    	initialized = true;
    		try {
    			init_texture();
    		} catch (ArrayIndexOutOfBoundsException e) {

    		}
	    }
	}

	public void onPause() {
		Log.d(tag, "Pause deleteTextures");
	}


	/**
	 * Distance between the first two pointers, or 0 with a single pointer; fingers at (100, 100)
	 * and (400, 500) give 500.
	 */
	private float spacing(MotionEvent event) {
	   if (event.getPointerCount()>1) {
		   float x = event.getX(0) - event.getX(1);
		   float y = event.getY(0) - event.getY(1);
		   return (float) Math.sqrt(x * x + y * y);
	   }
	   return 0;
	}

	/**
	 * Needs at least two pointers, which the ZOOM path guarantees by calling it only after spacing
	 * found a real distance.
	 */
	private void midPoint(PointF point, MotionEvent event) {
	   float x = event.getX(0) + event.getX(1);
	   float y = event.getY(0) + event.getY(1);
	   point.set(x / 2, y / 2);
	}	
	
	/**
	 * The viewport is inset by the offsets on every side, while the projection still spans the
	 * full surface size, so the scene is shrunk into the inset area; with 1280 wide and an x
	 * offset of 40 the viewport is 1200 wide starting at x = 40.
	 */
	public void onSurfaceChanged(GL10 unused, int width, int height)
	{
		last_surface_changed = System.currentTimeMillis();
		Log.d(tag, "onResume: onSurfaceChanged: resume: w:" +width +" h:"+height);
		mScreenWidth = width;
		mScreenHeight = height;

		float new_screen_width = (float)(width - 2*view_port_xoffset);
		float new_screen_height = (float)(height - 2*view_port_yoffset);
		Log.d(tag, "onResume: onSurfaceChanged: adjusted:xoff:"+view_port_xoffset +" yoff:"+view_port_yoffset+
				" w:" +mScreenWidth +">>"+new_screen_width +" h:"+mScreenHeight +">>"+new_screen_height);

		// Adjust the viewport based on geometry changes,
		// such as screen rotation
		GLES20.glViewport(view_port_xoffset, view_port_yoffset, (int) new_screen_width, (int) new_screen_height);
		// Clearing all three matrices before rebuilding them keeps nothing from a previous size.
		for (int i = 0; i < 16; i++)
		{
			mtrxProjection[i] = 0.0f;
			mtrxView[i] = 0.0f;
			mtrxProjectionAndView[i] = 0.0f;
		}

		// Setup our screen width and height for normal sprite translation.
		android.opengl.Matrix.orthoM(mtrxProjection, 0, 0f, mScreenWidth, 0.0f, mScreenHeight, 0, 50);

		// Set the camera position (View matrix)
		android.opengl.Matrix.setLookAtM(mtrxView, 0, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1.0f, 0.0f);

		// Calculate the projection and view transformation
		android.opengl.Matrix.multiplyMM(mtrxProjectionAndView, 0, mtrxProjection, 0, mtrxView, 0);


		// Uniform scale goes back to 1 on every size change, and the scene and text sizes are
		// updated before the subclass hook runs.
		ssu = 1;

		sceneSprite.mScreenWidth = mScreenWidth;
		sceneSprite.mScreenHeight = mScreenHeight;
		sceneSprite.setUniformscale(ssu);
		//
		tm.mScreenWidth = mScreenWidth;
		tm.mScreenHeight = mScreenHeight;
		// Subclass hook called last, after the viewport, matrices and sizes have been updated.
		surface_changed();
	}

	protected void surface_changed() {
	}

	/**
	 * Called from onSurfaceCreated only when no saved texture needed re-queuing, so the subclass
	 * can build its first textures.
	 */
	protected abstract void init_texture();
	// Draw
	public void Draw(float[] m, long now, long elapsed)
	{

	}

	public void processTouchEvent(MotionEvent event)
	{
		// Converts to GL coordinates with y up and the viewport inset removed; on a 768-high
		// surface with no offset, a touch at y 100 becomes 668.
		float x = -view_port_xoffset + event.getX();
		float y = mScreenHeight - event.getY() - view_port_yoffset;
		if (sceneSprite == null || sceneSprite.texture_list == null) {
			//do nothing
		} else {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			// Drag start is kept in raw view coordinates, because displacement reports raw deltas
			// between moves.
			case MotionEvent.ACTION_DOWN:
				start.set(event.getX(), event.getY());
				Log.d(tag, "touched: mode=DRAG x,y:("+x+","+y+")");
				touch_mode = DRAG;
				break;
			// A second finger switches to ZOOM only when the two fingers are more than 10 px
			// apart.
			case MotionEvent.ACTION_POINTER_DOWN:
				if (action_pointer == true) {
					oldDist = spacing(event);
					Log.d("glRenderer", "touched: oldDist=" + oldDist);
					if (oldDist > 10f) {
						if (touch_mode != ZOOM) {
							Log.d("glRenderer", "touched: mode=ZOOM");
							touch_mode = ZOOM;
						}
						midPoint(mid, event);
					}
				}
				break;
			// mode_none receives the mode that is ending before it is reset to NONE, so a subclass
			// can tell a drag from a pinch.
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				if (touch_mode != NONE) {
					Log.d(tag, "touched: mode=NONE");
					if (touch_mode == ZOOM) {
						oldDist = spacing(event);
					}
					mode_none(touch_mode);
					touch_mode = NONE;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Each move reports only the change since the last move, because start is moved to
				// the current point afterwards.
				if (touch_mode == DRAG) {
					displacement(event.getX() - start.x, event.getY() - start.y);
					Log.d(tag, "touched: displacement w:" + String.valueOf(event.getX() - start.x) + " h:" + String.valueOf(event.getY() - start.y));
					start.set(event.getX(), event.getY());
				} else if (touch_mode == ZOOM) {
					// The scale is measured against the spacing at finger-down, not the previous
					// move; spacing going from 200 to 300 reports 1.5 on every move at that
					// spacing.
					float newDist = spacing(event);
					Log.d("glRenderer", "touched: ZOOM newDist=" + newDist + " oldDist:" + oldDist);
					if (newDist > 10f) {
						float scale = newDist / oldDist;
						float device_ratio = 1;
						zoom(scale,  device_ratio*event.getX(0), device_ratio*event.getY(0), device_ratio*event.getX(1), device_ratio*event.getY(1));
					}
				}
				//
				break;
			}

			// Release after a press: the pressed sprite's rotated horizontal extent and the touch
			// x are stored on it and message 330 is posted with touch_mode, whether or not the
			// finger is still over it; button_clicked is then cleared.
			if (  touch_mode == NONE && button_clicked) {
				_mutex.lock();
				if (onClickBitmaptexture != null) {
					Log.d(tag, "touched: "+ "NONE: clicked");
					if (onClickBitmaptexture.touch_filtered && onClickBitmaptexture.visible) {
						Log.d(tag, "touched: "+ "NONE: clicked:1");
						// Scale factors that match the inset viewport; width 1280 with an x offset
						// of 40 gives uniformx 0.9375.
						float uniformy = ( mScreenHeight-view_port_yoffset*2.0f) / mScreenHeight;
						float uniformx = ( mScreenWidth-view_port_xoffset*2.0f) / mScreenWidth;
						float sina = (float) Math.sin(onClickBitmaptexture.angle);
						float cosa = (float) Math.cos(onClickBitmaptexture.angle);

						float left = 0;
						float right = 0;
						float top = 0;
						float bottom = 0;
						float _x = 0;
						float _y = 0;
						float _w = 0;
						float _h = 0;
						_x = 0 + onClickBitmaptexture.x*uniformx;
						_w = onClickBitmaptexture.x*uniformx + onClickBitmaptexture.w*uniformx+ 0;
						_y = 0 +onClickBitmaptexture.y*uniformy;
						_h = onClickBitmaptexture.y*uniformy + onClickBitmaptexture.h*uniformy+ 0;
						float oax = onClickBitmaptexture.o_x * mScreenWidth * uniformx;
						float oay = onClickBitmaptexture.o_y * mScreenHeight * uniformy;

						// x coordinates of the rotated corners
						left = (_x-oax) * cosa - (_h-oay)*sina + oax;
						right = (_x - oax) * cosa - (_y-oay) *sina + oax;
						bottom = (_w-oax) * cosa - (_h-oay)*sina + oax;
						top = (_w-oax) * cosa - (_y-oay)*sina + oax;

						// The maximum starts at 0 and the minimum at the scaled screen width, so
						// the extent is clamped to that range.
						float max_r = 0;
						if (left>0){
							max_r = left;
						}
						if (right>max_r) {
							max_r = right;
						}
						if (top>max_r) {
							max_r = top;
						}
						if (bottom > max_r) {
							max_r = bottom;
						}

						float min_r = mScreenWidth * uniformx;
						if (left < min_r) {
							min_r = left;
						}
						if (right < min_r) {
							min_r = right;
						}
						if (top < min_r) {
							min_r = top;
						}
						if (bottom < min_r) {
							min_r = bottom;
						}

						onClickBitmaptexture.touch_x = x;
						onClickBitmaptexture.touch_min_x = min_r;
						onClickBitmaptexture.touch_max_x = max_r;
						PostMessage(330, onClickBitmaptexture, touch_mode);
					}
				}
				button_clicked = false;
				_mutex.unlock();
			} else {
				// Every visible, touch-filtered sprite is tested; this runs for presses and moves,
				// and for any release that did not follow a press.
				_mutex.lock();
				for(String unitid : sceneSprite.texture_list.keySet()) {
					TextureObject bitmaptexture = sceneSprite.texture_list.get(unitid);
					if (bitmaptexture.touch_filtered && bitmaptexture.visible) {
						float uniformy = ( mScreenHeight-view_port_yoffset*2.0f) / mScreenHeight;
						float uniformx = ( mScreenWidth-view_port_xoffset*2.0f) / mScreenWidth;
						float sina = (float) Math.sin(bitmaptexture.angle);
						float cosa = (float) Math.cos(bitmaptexture.angle);

						// Sprite corners in touch coordinates: x and w are screen pixels scaled to
						// the inset viewport, while the rotation origin o_x and o_y are fractions
						// of the screen.
						float _x = 0 + bitmaptexture.x*uniformx;
						float _w = bitmaptexture.x*uniformx + bitmaptexture.w*uniformx+ 0;
						float _y = 0 +bitmaptexture.y*uniformy;
						float _h = bitmaptexture.y*uniformy + bitmaptexture.h*uniformy+ 0;
						float oax = bitmaptexture.o_x * mScreenWidth * uniformx;
						float oay = bitmaptexture.o_y * mScreenHeight * uniformy;

						// rotate the four corners around the origin
						float x1 = (_x-oax) * cosa - (_h-oay)*sina + oax;
						float y1 = (_x-oax) * sina + (_h-oay)*cosa + oay;
						float x2 = (_x-oax) * cosa - (_y-oay)*sina + oax;
						float y2 = (_x-oax) * sina + (_y-oay)*cosa + oay;
						float x3 = (_w-oax) * cosa - (_y-oay)*sina + oax;
						float y3 = (_w-oax) * sina + (_y-oay)*cosa + oay;
						float x4 = (_w-oax) * cosa - (_h-oay)*sina + oax;
						float y4 = (_w-oax) * sina + (_h-oay)*cosa + oay;

						// Axis-aligned box around the four rotated corners, clamped to the scaled
						// screen; an unrotated sprite with x 100 and w 200 at scale 1 gives min_x
						// 100 and max_x 300.
						float max_x = 0;
						if (x1>0){
							max_x = x1;
						}
						if (x2>max_x) {
							max_x = x2;
						}
						if (x3>max_x) {
							max_x = x3;
						}
						if (x4>max_x) {
							max_x = x4;
						}

						float min_x = mScreenWidth * uniformx;
						if (x1 < min_x) {
							min_x = x1;
						}
						if (x2 < min_x) {
							min_x = x2;
						}
						if (x3 < min_x) {
							min_x = x3;
						}
						if (x4 < min_x) {
							min_x = x4;
						}

						float max_y = 0;
						if (y1>0){
							max_y = y1;
						}
						if (y2>max_y) {
							max_y = y2;
						}
						if (y3>max_y) {
							max_y = y3;
						}
						if (y4>max_y) {
							max_y = y4;
						}

						float min_y = mScreenHeight * uniformy;
						if (y1 < min_y) {
							min_y = y1;
						}
						if (y2 < min_y) {
							min_y = y2;
						}
						if (y3 < min_y) {
							min_y = y3;
						}
						if (y4 < min_y) {
							min_y = y4;
						}

						// The lower bounds are strict and the upper inclusive, so in that example
						// x = 100 misses while x = 300 hits.
						if (x > min_x && x <= max_x && y > min_y && y <= max_y) {
							Log.d(tag, "touched: id:" +bitmaptexture.id+ " button_clicked:"+button_clicked);
							if (button_clicked && touch_mode == NONE) {
								Log.d(tag, "touched: "+ "NONE: id:" +bitmaptexture.id+ " button_clicked:"+button_clicked);
								bitmaptexture.button_selected = false;
								temp_bitmaptexture = bitmaptexture;

								mClickTime = System.currentTimeMillis();
								//
								temp_bitmaptexture.display_mode++;
								if (temp_bitmaptexture.display_mode >= temp_bitmaptexture.max_mode)
									temp_bitmaptexture.display_mode = 0;

								BitmapTexture tmp_bmp_tex = null;
								tmp_bmp_tex = file_list.get(temp_bitmaptexture.id);
								if (tmp_bmp_tex != null) {
									tmp_bmp_tex.display_mode = temp_bitmaptexture.display_mode;
								}

								TextureObject associated;
								// Modes 1 and 3 notify the companion object named id plus
								// "_pre_notify", other modes the one named id plus "_notify"; its
								// display_mode and color are copied into file_list so a later
								// setup keeps them.
								if (temp_bitmaptexture.display_mode == 1 || temp_bitmaptexture.display_mode == 3) {
									associated = sceneSprite.texture_list.get(bitmaptexture.id+"_pre_notify");
									if (associated != null) {
										Log.d(tag, "touched: "+ associated.id + " mode:"+temp_bitmaptexture.display_mode);
										PostMessage(330, associated, touch_mode);
										//
										tmp_bmp_tex = file_list.get(associated.id);
										if (tmp_bmp_tex !=  null) {
											tmp_bmp_tex.display_mode = associated.display_mode;
											tmp_bmp_tex.color = associated.color;
										}

									}
								} else {
									associated = sceneSprite.texture_list.get(bitmaptexture.id+"_notify");
									if (associated != null) {
										Log.d(tag, "touched: "+ "id:" +associated.id);
										PostMessage(330, associated, touch_mode);
										//
										tmp_bmp_tex = file_list.get(associated.id);
										if (tmp_bmp_tex !=  null) {
											tmp_bmp_tex.display_mode = associated.display_mode;
											tmp_bmp_tex.color = associated.color;
										}
									}
								}

								// Without a companion object the message is posted for the sprite
								// itself, but only when it is the one pressed earlier.
								if (associated == null) {
									// click on the same button
									if (onClickBitmaptexture != null && onClickBitmaptexture.id.equals(bitmaptexture.id)) {
										bitmaptexture.touch_x = x;
										bitmaptexture.touch_min_x = min_x;
										bitmaptexture.touch_max_x = max_x;
										PostMessage(330, bitmaptexture, touch_mode);

									}
								}
								button_clicked = false;

							} else if (button_clicked == false && touch_mode == DRAG) {
								button_clicked = true;
								bitmaptexture.button_selected = true;
								Log.d(tag, "touched: "+ "DRAG");
								onClickBitmaptexture = bitmaptexture;
								onClickBitmaptexture.animated = true;
								onClickBitmaptexture.disable_animate = false;
								onClickBitmaptexture.max_move_lapse = 0.25f;
								if (onClickBitmaptexture.color != null) {
									if (onClickBitmaptexture.color[3] < 0.5) {
										onClickBitmaptexture.alpha_color_value = 1.0f;
									}
									else {
										onClickBitmaptexture.alpha_color_value = 0.0f;
									}
								}
								if (onClickBitmaptexture.color2 != null) {
									if (onClickBitmaptexture.color2[3] < 0.5) {
										onClickBitmaptexture.alpha_color_value2 = 1.0f;
									}
									else {
										onClickBitmaptexture.alpha_color_value2 = 0.0f;
									}
								}
							} else if (touch_mode == DRAG && bitmaptexture == onClickBitmaptexture) // click on the same
							{
								bitmaptexture.animated = true;
								onClickBitmaptexture.disable_animate = false;
								onClickBitmaptexture.max_move_lapse = 0.25f;
								if (onClickBitmaptexture.color != null) {
									if (onClickBitmaptexture.color[3] < 0.5) {
										onClickBitmaptexture.alpha_color_value = 1.0f;
									}
									else {
										onClickBitmaptexture.alpha_color_value = 0.0f;
									}
								}
								if (onClickBitmaptexture.color2 != null) {
									if (onClickBitmaptexture.color2[3] < 0.5) {
										onClickBitmaptexture.alpha_color_value2 = 1.0f;
									}
									else {
										onClickBitmaptexture.alpha_color_value2 = 0.0f;
									}
								}
							}
						}
					}

				}
				_mutex.unlock();

				// only allow click 1 button at a time
				if (button_clicked == false) {
					_mutex.lock();
				    try {
					    for(String unitid : tm.txtcollection.keySet()) {
					    	TextObject txtobject = tm.txtcollection.get(unitid);
					    	if (txtobject.text != null ) {
						    	if (txtobject.touch_filtered && txtobject.visible) {
									float sina = (float) Math.sin(txtobject.angle);
									float cosa = (float) Math.cos(txtobject.angle);
									float _x = 0 + txtobject.x*mScreenWidth;
									float _w = txtobject.x*mScreenWidth + txtobject.w*mScreenWidth+ 0;
									float _y = 0 +txtobject.y*mScreenHeight;
									float _h = txtobject.y*mScreenHeight + txtobject.h*mScreenHeight+ 0;
									float oax = txtobject.o_x * mScreenWidth ;
									float oay = txtobject.o_y * mScreenHeight;

									// rotate the four corners around the origin
									float x1 = (_x-oax) * cosa - (_h-oay)*sina + oax;
									float y1 = (_x-oax) * sina + (_h-oay)*cosa + oay;
									float x2 = (_x-oax) * cosa - (_y-oay)*sina + oax;
									float y2 = (_x-oax) * sina + (_y-oay)*cosa + oay;
									float x3 = (_w-oax) * cosa - (_y-oay)*sina + oax;
									float y3 = (_w-oax) * sina + (_y-oay)*cosa + oay;
									float x4 = (_w-oax) * cosa - (_h-oay)*sina + oax;
									float y4 = (_w-oax) * sina + (_h-oay)*cosa + oay;

									float max_x = 0;
									if (x1>0){
										max_x = x1;
									}
									if (x2>max_x) {
										max_x = x2;
									}
									if (x3>max_x) {
										max_x = x3;
									}
									if (x4>max_x) {
										max_x = x4;
									}

									float min_x = mScreenWidth;
									if (x1 < min_x) {
										min_x = x1;
									}
									if (x2 < min_x) {
										min_x = x2;
									}
									if (x3 < min_x) {
										min_x = x3;
									}
									if (x4 < min_x) {
										min_x = x4;
									}

									float max_y = 0;
									if (y1>0){
										max_y = y1;
									}
									if (y2>max_y) {
										max_y = y2;
									}
									if (y3>max_y) {
										max_y = y3;
									}
									if (y4>max_y) {
										max_y = y4;
									}

									float min_y = mScreenHeight;
									if (y1 < min_y) {
										min_y = y1;
									}
									if (y2 < min_y) {
										min_y = y2;
									}
									if (y3 < min_y) {
										min_y = y3;
									}
									if (y4 < min_y) {
										min_y = y4;
									}

						    		// The first text hit posts message 331 with its key set and
						    		// raises button_clicked, which stops any further text from
						    		// matching this event.
						    		if (x > min_x  && x<max_x && y > min_y && y < max_y && button_clicked == false) {
						    			Log.d(tag, "touched:"+unitid);
										button_clicked = true;
										txtobject.button_selected = false;

										mClickTime = System.currentTimeMillis();
										temp_text = txtobject;
										temp_text.key = unitid;
										PostMessage(331, temp_text, touch_mode);
						    		}
						        }
					    	}
					    }
				    } catch (ConcurrentModificationException e) {

				    }
					_mutex.unlock();
				}
			}
			// Message 332 goes out for every processed event that leaves nothing pressed,
			// including each release, since the release path clears button_clicked.
			if (button_clicked == false) {
				PostMessage(332);
			}
		}
	}


	/**
	 * mMsgHandler is null until a caller sets it, and each PostMessage overload calls sendMessage
	 * on it, so it must be set before snapshots or touches occur.
	 */
	public void PostMessage(int what) {
		Message msg = new Message();
		msg.what = what;
		mMsgHandler.sendMessage(msg);
	}

	public void PostMessage(int what, Object obj) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		mMsgHandler.sendMessage(msg);
	}
	public void PostMessage(int what, Object obj, int _arg1) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		msg.arg1 = _arg1;
		mMsgHandler.sendMessage(msg);
	}
	/**
	 * Settings are always reloaded, but parameters are reset only once a scene with a texture list
	 * exists.
	 */
	public void refresh_param() {
		reloadsettings();
		if (sceneSprite == null || sceneSprite.texture_list == null) {
			// not initialized yet, nothing to reset
		} else {
			reset_param();
		}
	}

    /**
     * Resetting mLastTime makes the first elapsed value after a pause small instead of the whole
     * paused time; unlike refresh_param, reset_param is called here without checking the scene.
     */
    public void onResume() {
		mLastTime = System.currentTimeMillis();
		reloadsettings();
		reset_param();
    }

    protected abstract void reloadsettings();
    protected abstract void reset_param();
    /**
     * Called on every drawn frame under _mutex, after any queued textures were set up and before
     * the scene is drawn.
     */
    protected abstract void child_update(long now, long elapsed);
    /**
     * Receives the pinch scale and both raw pointer positions.
     */
    protected void zoom(float scale, float x0, float y0, float x1, float y1) {}
    /**
     * Receives the mode that just ended, DRAG or ZOOM.
     */
    protected void mode_none(int touch_mode) {}
    /**
     * Receives the raw drag change since the previous move, with y growing downwards.
     */
    protected void displacement(float atx, float aty) {}

	/**
	 * Inner class, so its base square of 100 by 100 units and its translation are sized by the
	 * outer ssu at the moment each Sprite is built.
	 */
	class Sprite {
	    RectF base = new RectF(-50.0f*ssu,50.0f*ssu,50.0f*ssu,-50.0f*ssu);
	    PointF translation  = new PointF(50.0f*ssu,50.0f*ssu);
	    float scale = 1.0f;
	    float angle = 0.0f;

	    public Sprite() { }

	    public void translate(float atx, float aty) {
	        translation.x += atx;
	        translation.y += aty;
	    }

	    /**
	     * The factor is added, not multiplied; scale 1.0 with factor 0.5 becomes 1.5.
	     */
	    public void scale(float factor) {
	        scale += factor;
	    }

	    public void rotate(float radians) {
	        angle += radians;
	    }

	    /**
	     * Scales the base rectangle, rotates each corner about the centre, then translates. With
	     * ssu 1, scale 1 and angle 0 the corners are (0, 100), (0, 0), (100, 0) and (100, 100),
	     * returned as 12 floats in top-left, bottom-left, bottom-right, top-right order with z 0.
	     */
	    public float[] getTransformedVertices() {
	        float scaledLeft = base.left * scale;
	        float scaledRight = base.right * scale;

	        float scaledBottom = base.bottom * scale;
	        float scaledTop = base.top * scale;

	        PointF topLeft = new PointF(scaledLeft, scaledTop);
	        PointF btmLeft = new PointF(scaledLeft, scaledBottom);
	        PointF btmRight = new PointF(scaledRight, scaledBottom);
	        PointF topRight = new PointF(scaledRight, scaledTop);

	        float sin = (float) Math.sin(angle);
	        float cos = (float) Math.cos(angle);

	        topLeft.x = scaledLeft * cos - scaledTop * sin;
	        topLeft.y = scaledLeft * sin + scaledTop * cos;

	        btmLeft.x = scaledLeft * cos - scaledBottom * sin;
	        btmLeft.y = scaledLeft * sin + scaledBottom * cos;

	        btmRight.x = scaledRight * cos - scaledBottom * sin;
	        btmRight.y = scaledRight * sin + scaledBottom * cos;

	        topRight.x = scaledRight * cos - scaledTop * sin;
	        topRight.y = scaledRight * sin + scaledTop * cos;

	        topLeft.x += translation.x;
	        topLeft.y += translation.y;

	        btmLeft.x += translation.x;
	        btmLeft.y += translation.y;

	        btmRight.x += translation.x;
	        btmRight.y += translation.y;

	        topRight.x += translation.x;
	        topRight.y += translation.y;

	        return new float[] {
	                // Order of coordinates: X, Y, Z
	                topLeft.x, topLeft.y, 0.0f,
	                btmLeft.x, btmLeft.y, 0.0f,
	                btmRight.x,btmRight.y, 0.0f,
	                topRight.x, topRight.y, 0.0f,
	        };
	    }
	}
}
