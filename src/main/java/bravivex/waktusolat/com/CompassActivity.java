/*
 * Draws a qibla compass screen and keeps it redrawn. A full-screen custom view shows a background
 * picture, a compass face turned by a smoothed heading from GlobalData.getBearing(), four fixed
 * side arrows, highlight arrows when the qibla pointer lines up with a side, the qibla pointer
 * itself, and text boxes for latitude, longitude, qibla bearing and heading. GLT, GBT, gmf,
 * mCurrentLocation and qiblat_offset are inherited fields; onLocationChanged fills the position
 * ones from a location fix. updateUI invalidates the view and has RefreshHandler call it again 150
 * ms later, so the view repaints in a loop until onPause sets pause_sync. A static AtomicBoolean
 * keeps the body of onDraw from running twice at the same time.
 */
package bravivex.waktusolat.com;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.bravivex.lib.GlobalData;
import com.bravivex.lib.BravivexApplication;
import com.ixremex.lib.SensorsActivity;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public class CompassActivity extends SensorsActivity {
    private static final String TAG = "WSCompassActivity";
    /**
     * Static, so one flag is shared by every instance of this activity; onDraw claims it with
     * compareAndSet and releases it at its end.
     */
    private final static AtomicBoolean drawing = new AtomicBoolean(false);
    public static final int MIN_TIME_REQUEST = 5000; //5 SECOND

    /**
     * Static and replaced in onCreate; updateUI needs it to be non-null before it is called.
     */
    private static RefreshHandler mRedrawHandler;
    CustomDrawableView mCustomDrawableView;
    private static PowerManager.WakeLock wakeLock = null;
    private boolean is_removed = false;
    /**
     * Smoothed heading in degrees that the face is turned by. A value of 0 is treated as "not yet
     * set", so the first frame jumps straight to the sensor bearing instead of easing in from
     * zero.
     */
    private double lastadegree = 0;
    Drawable drbackgnd=null;
    Drawable brface=null;
    Drawable brmatch = null;
    Drawable br = null;
    Drawable compasbr = null;
    Drawable compasbrpointer=null;
    public File directory; 
    DisplayMetrics metrics;
    private boolean pause_sync = false;
    /**
     * Screen size in density-independent units; the 100 defaults hold only until onCreate measures
     * the display, and decodeFile reads these values.
     */
    float dpHeight=100f,dpWidth=100f;
    long LastSensorUpdate = 0;
    public static LocationManager locationManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "myapp:DoNotDimScreen");
        metrics = new DisplayMetrics();
    	
    	// Dividing pixels by density gives dp, e.g. 1920 px tall at density 3.0 gives 640 dp.
    	float scaleFactor = this.getResources().getDisplayMetrics().density;
    	this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        dpHeight = metrics.heightPixels/scaleFactor;
		dpWidth = metrics.widthPixels/scaleFactor;
		
		// The view's constructor decodes and crops the background, which reads dpWidth, dpHeight
		// and the window metrics, so those must already be measured at this point.
		mCustomDrawableView=new CustomDrawableView(this);
		this.setContentView(mCustomDrawableView);
		// The handler must exist before updateUI, which posts to it; this first call starts the
		// redraw loop.
		mRedrawHandler = new RefreshHandler();
		updateUI();
	}
	
	//Decode the image file
	private Bitmap decodeFile(String dest) {
    	Bitmap bitmap;
    	
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        o.inDither=false;
        o.inPurgeable = true;
        o.inInputShareable = true;
        BitmapFactory.decodeFile(dest, o);
        
        int sampleSize = 1;
        int scaleWidth = (int)dpWidth;
        if (dpHeight > dpWidth)
    		scaleWidth = (int)dpHeight;
        
        // An image no larger than the target on either side keeps sampleSize 1 and is decoded at
        // full size.
        if (o.outHeight > scaleWidth || o.outWidth > scaleWidth) {
        	sampleSize = Math.round((float) o.outHeight/ (float) scaleWidth); 
			int sampleWidth = Math.round((float) o.outWidth/ (float) scaleWidth);
			if (sampleSize >= sampleWidth)
				sampleSize = sampleWidth;
        } 
        //Decode with the computed sample size
		o.inJustDecodeBounds	= false;
		o.inSampleSize		= sampleSize;

		bitmap = BitmapFactory.decodeFile(dest, o);

		//Copy the bitmap
		if (bitmap != null)
			bitmap = bitmap.copy(Bitmap.Config.RGB_565,false);
		
		return bitmap;
    }
	
	/**
	 * Cuts a vertical strip out of the picture whose width-to-height ratio matches the screen,
	 * starting at the saved "backgnd_offset" column. Strip width = screenWidth * bitmapHeight /
	 * screenHeight. Example: a 1080x1920 screen and a 1000x500 bitmap give a strip 281 wide; a
	 * saved offset of 800 is stepped down to 719 so the strip ends at the right edge. A null
	 * bitmap returns null, and a rejected crop returns the input bitmap unchanged.
	 */
	private Bitmap cropBitmap1(Bitmap bitmap) {
    	Bitmap bitmap_crop = null;
    	
    	try {
    		DisplayMetrics displayMetrics = new DisplayMetrics();
    		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    		int height = displayMetrics.heightPixels;
    		int width = displayMetrics.widthPixels;
    		int bm_width = bitmap.getWidth();
    		int bm_height = bitmap.getHeight();
    		int new_width = width * bm_height/height;
    		int offset = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("backgnd_offset", 0);
    		
    		// Slides the strip left one pixel at a time until it fits. If the strip is wider than
    		// the bitmap even at offset 0, the whole bitmap width is used instead.
    		while(offset+new_width > bm_width) {
    			offset--;
    			if (offset < 0) {
    				offset = 0;
    				new_width = bm_width;
    				break;
    			}
    		}
    		try {
    			bitmap_crop = Bitmap.createBitmap(bitmap, offset, 0, new_width, bm_height);
    		} catch (IllegalArgumentException e) {
    			bitmap_crop = bitmap;
    		}
    		
    	} catch (NullPointerException e) {
    		
    	}
    	
    	return bitmap_crop;
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy()");
	}
    
 

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onLocationChanged(Location location) {
		mCurrentLocation = location;
		
		if (null != mCurrentLocation) {
        	stopLocationUpdates();
        	
        	GLT = (float)location.getLatitude();
			GBT = (float)location.getLongitude();
			// The GeomagneticField is built from the fix's position and altitude at the current
			// time.
			gmf = new GeomagneticField(
					(float)GLT,
					(float)GBT,
					(float)location.getAltitude(),
					System.currentTimeMillis()
					);

			mCustomDrawableView.invalidate();
		}
		
		
	}
	
	public class CustomDrawableView extends View {		
	    private final int[] verticesColors = new int[] {
                Color.LTGRAY, Color.LTGRAY, Color.LTGRAY,
                Color.BLACK, Color.BLACK, Color.BLACK
        };
		/**
		 * One paint draws both the rounded-rectangle outlines and the text, so its stroke style
		 * and shadow apply to both.
		 */
		Paint paint = new Paint();
		
		public CustomDrawableView(Context context) {
			super(context); 

			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2);
			paint.setAntiAlias(true);
			paint.setShadowLayer(10, 0, 2, 0xFF000000);

			// The background is chosen in order: the file path saved under "backgnd_img", then
			// def_back_wide.PNG in the external directory, then the bundled raw resource. In
			// portrait it is cropped to the screen's aspect ratio. An OutOfMemoryError leaves the
			// view with no background instead of crashing.
			directory = BravivexApplication.get_external_path();
			
			Bitmap bitmap = null;
			int orientation = getScreenOrientation();
			String sel_backgnd = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("backgnd_img", "");
			File backgnd = new File(sel_backgnd);

			if (!backgnd.exists()) {
				backgnd = new File(directory, "def_back_wide.PNG");
			}
			Resources r = getResources();

			if (backgnd.exists()) {
				try {
					bitmap = decodeFile(backgnd.getAbsolutePath());
					if (orientation == Configuration.ORIENTATION_PORTRAIT) {
						Bitmap new_bmp = cropBitmap1(bitmap);
						// the crop may hand back the same bitmap, which must not be recycled
						if (new_bmp != null && new_bmp != bitmap) {
							bitmap.recycle();
							bitmap = new_bmp;
						}
					}
				} catch (OutOfMemoryError error) {
					bitmap = null;
				}
				
				if (bitmap != null) {
					try {
						drbackgnd = new BitmapDrawable(r, bitmap);
						this.setBackgroundDrawable(drbackgnd);
					} catch (OutOfMemoryError error) {
						
					}
				}
			} else {
				try {
					bitmap = BitmapFactory.decodeResource(getResources(), R.raw.eid_mubarak);
					if (orientation == Configuration.ORIENTATION_PORTRAIT) {
						Bitmap new_bmp = cropBitmap1(bitmap);
						// the crop may hand back the same bitmap, which must not be recycled
						if (new_bmp != null && new_bmp != bitmap) {
							bitmap.recycle();
							bitmap = new_bmp;
						}
					}
					drbackgnd = new BitmapDrawable(r,bitmap);
					this.setBackgroundDrawable(drbackgnd);
				} catch (OutOfMemoryError error) {
					
				}
			}
		}
		  
		/**
		 * Any configuration value other than portrait or landscape gives ORIENTATION_UNDEFINED,
		 * which skips the crop.
		 */
		public int getScreenOrientation() {
			int orientation = Configuration.ORIENTATION_UNDEFINED;
			
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
				orientation = Configuration.ORIENTATION_PORTRAIT;
			else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				orientation = Configuration.ORIENTATION_LANDSCAPE;
			return orientation;
		}
		
	    /**
	     * Great-circle initial bearing from GLT/GBT to Mecca: atan2(sin dLon, cos lat * tan
	     * latMecca - sin lat * cos dLon), in degrees between -180 and 180 (as AktifQibla works it
	     * out).
	     */
	    public double KiraSudutKeMekah ()
	    { 
	        double x,y,mekahlatt,mekahlongl;
	        
	        mekahlatt= 0.37386697081390596; //latitude of Mecca, already in radian
	        mekahlongl =39.82474899291992; //longitude of Mecca in degree, converted to radian below


	        x = Math.sin((mekahlongl-GBT) * Math.PI / 180.0);
	        y = 
	        Math.cos(GLT * Math.PI / 180.0) 
	        * Math.tan(
	              		mekahlatt
	              		)   
	                 	- ( 
	                         Math.sin(
	                         		GLT * Math.PI / 180.0) 

	                                  * Math.cos(
	                                		  (mekahlongl -GBT) * Math.PI / 180.0
	                              			)  
	                              ); 

	        // Because atan2 takes the east component first, the result is measured clockwise from
	        // north. Example: standing on the equator at Mecca's longitude gives x = 0 and a
	        // positive y, so the bearing is 0 (due north).
	        return  
	                Math.atan2(
	                           x,
	                           y)  * 180.0 / Math.PI;


	    }
		
		@Override
		public void onDraw(Canvas canvas) {
			// If another onDraw still holds the flag, this frame draws nothing at all.
			if (true == drawing.compareAndSet(false, true)) {
				Resources r = getResources();
				brface = r.getDrawable(R.drawable.compassface);
				brmatch = r.getDrawable(R.drawable.compasssidearrowmatch);
				br = r.getDrawable(R.drawable.compasssidearrow);
				compasbr = r.getDrawable(R.drawable.compasbackgnd);
				compasbrpointer = r.getDrawable(R.drawable.compaspointer);
				
				// The compass is first composed on an offscreen bitmap the size of the face image;
				// ccirx/cciry and centerX/centerY are the same centre point.
				Bitmap bitmap = Bitmap.createBitmap(brface.getIntrinsicWidth(), brface.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

				int ccirx = bitmap.getWidth()/2;
				int cciry = bitmap.getHeight()/2;
				
				int centerX = bitmap.getWidth()/2;
				int centerY = bitmap.getHeight()/2;
				
				double adegree = GlobalData.getBearing();
				
				if (lastadegree==0)
					lastadegree=adegree;
				
				
				// Moves the shown heading toward the sensor bearing by at most delta per frame: 1
				// degree, 2 when the gap is over 15, and 4 when it is over 30. Gaps no bigger than
				// the step are closed at once, and gaps within 0.0001 are ignored. Example: shown
				// 100 and bearing 60 gives dif 40, delta 4, so the new shown heading is 96.
				double dif = lastadegree-adegree;
				double delta = 1;
				
				
				if ( dif < -15)
					delta=2;
				if ( dif > 15)
					delta=2;
				
				if ( dif < -30)
					delta=4;
				if ( dif > 30)
					delta=4;
				
				
				if ( dif < -0.0001 )
				{
					if (dif < -delta)
					{
						lastadegree = lastadegree+delta;
					}
					else
					{	lastadegree = lastadegree-(dif);
					}
				}
				
				else if ( dif > 0.0001 )
				{
					if (dif > delta)
					{
						lastadegree = lastadegree-delta;
					
					}
					else
					{
						lastadegree= lastadegree-(dif);
					}
				}
				
				// Layers are painted in this order so that later ones cover earlier ones: fixed
				// backing, face turned by the heading, four fixed side arrows, match highlights,
				// then the qibla pointer. Each save/restore pair keeps one layer's rotation off
				// the next.
				Canvas compassCanvas3 = new Canvas(bitmap);
				compassCanvas3.save();
				
				
				int srtw1=compasbr.getIntrinsicWidth();
				int srth1=compasbr.getIntrinsicHeight();
				compasbr.setBounds(ccirx-(srtw1/2), cciry-(srth1/2), ccirx+(srtw1/2), cciry+(srth1/2));
				compasbr.draw(compassCanvas3);
				compassCanvas3.restore();
				
				compassCanvas3.save();
				int srtw=brface.getIntrinsicWidth();
				int srth=brface.getIntrinsicHeight();
				
				compassCanvas3.rotate((float)lastadegree, (float) ccirx,(float) cciry);
				brface.setBounds(ccirx-(srtw/2), cciry-(srth/2), ccirx+(srtw/2), cciry+(srth/2));
				brface.draw(compassCanvas3);
				compassCanvas3.restore();
				
				compassCanvas3.save();
				srtw=br.getIntrinsicWidth();
				srth=br.getIntrinsicHeight();
				br.setBounds(ccirx-(srtw/2), cciry-(srth/2), ccirx+(srtw/2), cciry+(srth/2));
				br.draw(compassCanvas3);
				compassCanvas3.restore();
				
				compassCanvas3.save();
				compassCanvas3.rotate((float) 90, (float) centerX,(float) centerY);
				srtw=br.getIntrinsicWidth();
				srth=br.getIntrinsicHeight();
				br.setBounds(ccirx-(srtw/2), cciry-(srth/2), (ccirx+(srtw/2)), cciry+(srth/2));
				br.draw(compassCanvas3);
				compassCanvas3.restore();
				
				compassCanvas3.save();
				compassCanvas3.rotate((float) 180, (float) centerX,(float) centerY);
				srtw=br.getIntrinsicWidth();
				srth=br.getIntrinsicHeight();
				br.setBounds(ccirx-(srtw/2), cciry-(srth/2), ccirx+(srtw/2), cciry+(srth/2));
				br.draw(compassCanvas3);
				compassCanvas3.restore();
				
				compassCanvas3.save();
				compassCanvas3.rotate((float) 270, (float) centerX,(float) centerY);
				srtw=br.getIntrinsicWidth();
				srth=br.getIntrinsicHeight();
				br.setBounds(ccirx-(srtw/2), cciry-(srth/2), ccirx+(srtw/2), cciry+(srth/2));
				br.draw(compassCanvas3);
				compassCanvas3.restore();
				
				// degree is the qibla bearing plus qiblat_offset. matcheffi, the heading plus that
				// bearing, is the angle the pointer is turned by on screen.
				float degree = (float) KiraSudutKeMekah()+qiblat_offset;
				double matcheffi = lastadegree+degree;
				// A highlight arrow is drawn over a side arrow when the pointer is within 0.75
				// degrees of it. Example: a bearing of -67.5 with a shown heading of 67.2 gives
				// -0.3, which lights the top arrow.
				if (matcheffi <=0.75 && matcheffi >=-0.75)
				{
					compassCanvas3.save();
					srtw=brmatch.getIntrinsicWidth();
					srth=brmatch.getIntrinsicHeight();
					brmatch.setBounds(ccirx-(srtw/2), cciry-(srth/2), ccirx+(srtw/2), cciry+(srth/2));
					brmatch.draw(compassCanvas3);
					compassCanvas3.restore();
				}
				
				if (matcheffi <=90.75 && matcheffi >=89.25)
				{
					
					compassCanvas3.save();
					compassCanvas3.rotate((float) 90.0, (float) centerX,(float) centerY);
					srtw=brmatch.getIntrinsicWidth();
					srth=brmatch.getIntrinsicHeight();
					brmatch.setBounds(ccirx-(srtw/2), cciry-(srth/2), ccirx+(srtw/2), cciry+(srth/2));
					brmatch.draw(compassCanvas3);
					compassCanvas3.restore();
				}
				
				if (matcheffi <=180.75 && matcheffi >=179.25)
				{
					
					compassCanvas3.save();
					compassCanvas3.rotate((float) 180.0, (float) centerX,(float) centerY);
					srtw=brmatch.getIntrinsicWidth();
					srth=brmatch.getIntrinsicHeight();
					brmatch.setBounds(ccirx-(srtw/2), cciry-(srth/2), ccirx+(srtw/2), cciry+(srth/2));
					brmatch.draw(compassCanvas3);
					compassCanvas3.restore();
					
				}
				
				// Both +180 and -180 are checked, as are -90 and 270, because the sum can fall on
				// either side of zero.
				if (matcheffi <=-179.25 && matcheffi >=-180.75)
				{
					
					compassCanvas3.save();
					compassCanvas3.rotate((float) -180.0, (float) centerX,(float) centerY);
					srtw=brmatch.getIntrinsicWidth();
					srth=brmatch.getIntrinsicHeight();
					brmatch.setBounds(ccirx-(srtw/2), cciry-(srth/2), ccirx+(srtw/2), cciry+(srth/2));
					brmatch.draw(compassCanvas3);
					compassCanvas3.restore();
					
				}
				
				if (matcheffi <=-89.25 && matcheffi >=-90.75)
				{
					
					compassCanvas3.save();
					compassCanvas3.rotate((float) -90.0, (float) centerX,(float) centerY);
					srtw=brmatch.getIntrinsicWidth();
					srth=brmatch.getIntrinsicHeight();
					brmatch.setBounds(ccirx-(srtw/2), cciry-(srth/2), ccirx+(srtw/2), cciry+(srth/2));
					brmatch.draw(compassCanvas3);
					compassCanvas3.restore();
					
				}
				
				if (matcheffi <=270.75 && matcheffi >=269.25)
				{
					
					compassCanvas3.save();
					compassCanvas3.rotate((float) 270.0, (float) centerX,(float) centerY);
					srtw=brmatch.getIntrinsicWidth();
					srth=brmatch.getIntrinsicHeight();
					brmatch.setBounds(ccirx-(srtw/2), cciry-(srth/2), ccirx+(srtw/2), cciry+(srth/2));
					brmatch.draw(compassCanvas3);
					compassCanvas3.restore();
					
				}
				
				
				
				//Qibla pointer
				compassCanvas3.save();
				compassCanvas3.rotate((float) matcheffi, (float) ccirx,(float) cciry);
				srtw=compasbrpointer.getIntrinsicWidth();
				srth=compasbrpointer.getIntrinsicHeight();
				// The bottom edge uses centerY, which has the same value as cciry, so the pointer
				// stays centred like the other layers.
				compasbrpointer.setBounds(ccirx-(srtw/2),cciry-(srth/2),ccirx+(srtw/2),centerY+(srth/2));
				compasbrpointer.draw(compassCanvas3);
				compassCanvas3.restore();
				 
				Point pt;
				pt = new Point();
				Point pt1;
				pt1 = new Point();
				Point pt2 ;
				pt2 = new Point();
				
				
				Paint myPaint = new Paint();
				myPaint.setColor(Color.rgb(32, 32, 32));
				myPaint.setStyle(Paint.Style.FILL);
				
				Rect rect = new Rect();
				rect.left=rect.top=0;
				rect.right = bitmap.getWidth();
				rect.bottom = bitmap.getHeight();
				
				// fit the compass into the shorter side of the screen
				int wdth = metrics.widthPixels;
				if (metrics.heightPixels < metrics.widthPixels)
					wdth = metrics.heightPixels;
				
				float target_dim = wdth;
				float target_width = (float) target_dim;
				float target_height = (float) target_dim;
				float scale_width = target_width-25;
				float scale_height = target_height-25;
				
				float scaleW = scale_width/rect.right;
				float scaleH = scale_height/rect.bottom;
				
				Matrix matrix = new Matrix();
				matrix.postScale(scaleW, scaleH);
				
				Bitmap b1 = Bitmap.createBitmap(bitmap, 0, 0, rect.right, rect.bottom, matrix, true);
				// The unscaled bitmap is freed as soon as the scaled copy exists; the copy is
				// freed once all text has been drawn.
				bitmap.recycle();
				canvas.drawBitmap(b1, (metrics.widthPixels/2)-scale_width/2, (metrics.heightPixels/2)-scale_height/2
					,myPaint);
				
				String stxt_lat="LT: ";
				String stxt_lng = "BT: ";
				
				// Degrees and minutes both use floor, so negative values round toward minus
				// infinity. Example: latitude -3.5 shows as "-4° 30'".
				double coord_show = Math.floor(GLT);
				int dc = (int)coord_show;
				int number = 60;

		        double remain_lat = Math.floor((GLT - coord_show) * number);

		         // Seconds part, not displayed
		         double sec_lat = Math.floor(((GLT - coord_show) * number - remain_lat) * number);
		         
				stxt_lat = "Latitude: "+ String.valueOf(dc)+"° "+String.valueOf((int)remain_lat)+"\'";
				
				 rect = new Rect();
				paint.setTextSize(46);
				paint.getTextBounds(stxt_lat, 0, stxt_lat.length(), rect);
				// The latitude box sits 15 px below the bottom edge of the scaled compass.
				float rey=(metrics.heightPixels/2)+ scale_width/2+15;
				float rey2=rey+10;
				
				//^^^^ border region
				canvas.drawRoundRect(new RectF(15,rey,rect.width()+30,rey2+rect.height()),6,6,paint);
				
				//^^^^ text inside border region
				canvas.drawText(stxt_lat, 20, 5+rey+rect.height(), paint);
				
				
				
				double coord_show1 = Math.floor(GBT);
				int dc1 = (int) coord_show1;
				int number2 = 60;

				double remain_lng = Math.floor((GBT - coord_show1) * number2);

		         // Seconds part, not displayed
		         double sec_lng = Math.floor(((GBT - coord_show1) * number2 - remain_lng) * number2);


				
				stxt_lng = "Longitude: "+ String.valueOf(dc1)+"° "+String.valueOf((int)remain_lng)+"\'";
				// This position uses the latitude text's bounds, so it has to be worked out before
				// getTextBounds overwrites rect with the longitude bounds.
				rey=rey2+rect.height()+15;
				paint.getTextBounds(stxt_lng, 0, stxt_lng.length(), rect);
				
				//^^^^ border region
				canvas.drawRoundRect(new RectF(15,rey,rect.width()+30,rey+10+rect.height())
				,6,6,paint);
				
				//^^^^ text inside border region
				rey=rey-5;
				canvas.drawText(stxt_lng, 20, rey+rect.height(), paint);
				
				
				
				// Adding 360 (modulo 360) turns a negative bearing into a positive display value.
				// For example, -67.5 shows as 292° 30' and 119 as 119° 0'.
				double iliquibla = (degree+360) % 360;
				// Splits the bearing into whole degrees and whole minutes; the value left after
				// the last step holds seconds, which are not shown.
				double nili1 = Math.floor(iliquibla);
				iliquibla = iliquibla - nili1;
				iliquibla = iliquibla * 60;
				double nili2 = Math.floor(iliquibla);
				iliquibla = iliquibla - nili2;
				iliquibla = iliquibla * 60;
				
				String stxt_or;
				stxt_or = "Qibla: "+String.valueOf((int)nili1)+"° "+String.valueOf((int)nili2)+"\'";
				
				
				// The heading is the smoothed value lastadegree, not the raw sensor bearing, and
				// it is formatted the same way as the coordinates.
				coord_show=Math.floor(lastadegree);
				dc=(int)coord_show;
				remain_lat=Math.floor((lastadegree - coord_show) * number);

		         // Seconds part, not displayed
		         sec_lat = Math.floor(((lastadegree - coord_show) * number - remain_lat) * number);
		         
				
				stxt_or = stxt_or + ", Heading: "+ String.valueOf(dc)+"° "+String.valueOf((int)remain_lat)+"\'";
				paint.getTextBounds(stxt_or, 0, stxt_or.length(), rect);
				// This box sits at the top edge of the screen, above the compass.
				canvas.drawRoundRect(new RectF(15,0+5,rect.width()+30,rect.height()+15)
				,6,6,paint);
				canvas.drawText(stxt_or, 20, 0+ rect.height(), paint);
				
				
				b1.recycle();
				
				// Releases the draw guard so the next invalidate can paint again.
				drawing.set(false);
			}
		} 
	}
	
	@Override
	public void onResume() {
		super.onResume();
		pause_sync = false;
		// If the handler is null, updateUI throws before doing anything; a new handler is made and
		// the loop is started again.
		try {
			updateUI();
		} catch (NullPointerException ne) {
			mRedrawHandler = new RefreshHandler();
			updateUI();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// With this flag set, the next scheduled updateUI returns without posting again, which
		// ends the loop until onResume.
		pause_sync = true;
	}
	
	public void updateUI() {
		if(pause_sync)
			return;
		// The next refresh is posted before this invalidate, so the loop keeps going at about 150
		// ms per frame.
		mRedrawHandler.sleep(150);
		mCustomDrawableView.invalidate();
	}
	
	@Override
	public void  onSensorChanged(SensorEvent event) {
		super.onSensorChanged(event);

		if(event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
		{
		}
		else if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
		{
		}
	}
	
	class RefreshHandler extends Handler {  
	    @Override  
	    public void handleMessage(Message msg) {  
	        // A finishing activity does not reschedule, so the loop stops once the activity is
	        // closing.
	        if(false == isFinishing())
	        	updateUI();
	    }  

	    public void sleep(long delayMillis) {  
	        // Any pending refresh is removed before a new one is posted, so calls from both
	        // onCreate and onResume still leave only one message in the queue.
	        this.removeMessages(0);  
	        sendMessageDelayed(obtainMessage(0), delayMillis);  
	    }  
	}; 
}
