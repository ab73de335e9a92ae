/*
 * Renders a prayer-time clock widget into a bitmap and hands it to the home screen. drawwidget
 * reloads location, time zone, language and display preferences into the shared WaktuSolatClock
 * and its solatcalc on every call. It renders the clock, optionally blends a second rendering
 * behind or beside it, and stacks a green header with the city and Hijri date above it.
 * setWidgetIntent and setWidgetListIntent put a bitmap into a RemoteViews image view, attach a tap
 * that opens MainActivity and push the views through AppWidgetManager. The clock object is created
 * once and reused, so every drawwidget call rewrites its fields before drawing.
 */
package bravivex.waktusolat.com;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.bravivex.lib.DatabaseHandler;
import com.ixremex.lib.SignageApplication;
import com.ixremex.lib.WaktuSolatClock;

import java.util.Calendar;

public class WaktuSolatWidgetDraw
{
	/**
	 * Supplies resources, assets, default preferences and the PendingIntent context for the
	 * methods here.
	 */
	Context mContext;
	/**
	 * Reassigned from the default shared preferences at the start of each drawwidget call.
	 */
	SharedPreferences settings;
    SharedPreferences.Editor editor;
	/**
	 * Renderer created once in the constructor; drawwidget mutates its public fields before each
	 * DisplayWaktuSolat call, so state from one render carries into the next unless reset.
	 */
	public WaktuSolatClock mWaktuSolatClock = null;
	/**
	 * Starts from the constructor argument, but drawwidget overwrites it from prefEnglish before
	 * rendering.
	 */
	private boolean english;
    private boolean format24hr = true;
    /**
     * Set to the current time on each drawwidget call.
     */
    private Calendar mCalendar;
	private String tag = "WaktuSolatWidgetDraw";

	/**
	 * Static, so shared by all instances in the process; while it is false, setWidgetIntent
	 * attaches the tap handler on each call.
	 */
	private static boolean  widget1_intent_set = false;
    /**
     * Same role as widget1_intent_set, for setWidgetListIntent.
     */
    private static boolean  widget2_intent_set = false;
    
	
    
	/**
	 * Caches the context and language flag and builds the clock renderer from the context's
	 * resources, so the instance is ready for drawwidget.
	 */
	public WaktuSolatWidgetDraw(Context context, boolean english) 
    {
		  mContext = context;
		  this.english = english;
		  Resources res = mContext.getResources();
		  mWaktuSolatClock = new WaktuSolatClock(mContext,res);
		  mCalendar = Calendar.getInstance();
    }
	
	/**
	 * Handles the widget whose image view is solat_clock1: attaches the tap intent while
	 * widget2_intent_set is false, always sets the new bitmap, then commits the views for the
	 * given widget id.
	 */
	public void setWidgetListIntent(Context ctx, RemoteViews remoteViews, AppWidgetManager appWidgetManager, Bitmap bm, int appWidgetId)
    {
		Log.i(tag,"setWidgetIntent:2 index:"+appWidgetId);

        if (widget2_intent_set == false)
        {
      		Intent intent = new Intent(mContext, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);

     		// Request code 0 with an equal intent yields the same PendingIntent token each time;
     		// FLAG_IMMUTABLE supplies the explicit mutability flag that recent Android versions
     		// require.
     		PendingIntent pendingIntent =  PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);

            remoteViews.setOnClickPendingIntent(R.id.solat_clock1, pendingIntent);
            // Hides the refresh view once the tap handler is in place.
            remoteViews.setViewVisibility(R.id.id_refresh, View.GONE);
        }

        // Runs on every call so the widget shows the newest drawing even when the click setup is
        // skipped.
        remoteViews.setImageViewBitmap(R.id.solat_clock1, bm);    
        
        // update widget UI
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }
	
	/**
	 * Same sequence as setWidgetListIntent but for the image view solat_clock; the intent is built
	 * from ctx while the PendingIntent is created from mContext.
	 */
	public void setWidgetIntent(Context ctx, RemoteViews remoteViews, AppWidgetManager appWidgetManager, Bitmap bm, int appWidgetId)
    {
		Log.i(tag,"setWidgetIntent:1 index:"+appWidgetId);
        if (widget1_intent_set == false)
        {
      		Intent intent = new Intent(ctx, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);

        	Log.i(tag,"setWidgetIntent:2 index:"+appWidgetId);
     		PendingIntent pendingIntent =  PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        	Log.i(tag,"setWidgetIntent:3");
            remoteViews.setOnClickPendingIntent(R.id.solat_clock, pendingIntent);
            remoteViews.setViewVisibility(R.id.id_refresh, View.GONE);
        }

        // The bitmap is set before updateAppWidget because that call sends the whole RemoteViews,
        // this image included, to the host.
        remoteViews.setImageViewBitmap(R.id.solat_clock, bm);    
        Log.i(tag,"setWidgetIntent:4");
        
        // update widget UI
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    	Log.i(tag,"setWidgetIntent:6");
    }

	  
	  /**
	   * Scales to a target height of screenWidthDip times the display density, keeping the aspect
	   * ratio. For example, a 200x100 bitmap with 100 dip at density 2.0 becomes 200 high and
	   * 200*200/100 = 400 wide. A null bitmap is replaced by a blank square of screenWidthDip
	   * pixels, which then scales to a square.
	   */
	  public Bitmap scaleDownBitmap(Bitmap bitmap, int screenWidthDip, Context context)
	  {
	      final float densityMultiplier = context.getResources().getDisplayMetrics().density;        
	      
	      int h;  // Height
	      int w;  // Width
	      
	      if (bitmap!=null)
    	  {
	    	  h = bitmap.getHeight();  // Height
	    	  w = bitmap.getWidth();  // Width
    	  } else
    	  {
    		  bitmap = Bitmap.createBitmap ( screenWidthDip, screenWidthDip, Config.ARGB_8888);
    		  h = screenWidthDip;  // Height
	    	  w = screenWidthDip;  // Width
    	  }
	      int newHeight = (int)(screenWidthDip*densityMultiplier);
	      
	      // keep the aspect ratio of the source bitmap
	      int newWidth = (int)((double)(w * newHeight) / h);
	      return Bitmap.createScaledBitmap(bitmap,newWidth,newHeight,true);
	  }
	  
	  /**
	   * Optionally fills the box dark green, then draws label centred horizontally in white with a
	   * soft shadow. The baseline is y-4 plus half the box height plus half the text height; for
	   * y=3, h=58 and 24-pixel-tall text it lands at -1+29+12 = 40. Only the alignment is restored
	   * afterwards, so the caller's paint keeps the white colour and shadow layer for later text.
	   */
	  void drawHelloRectangle(Canvas canvas, String label, int x, int y, int w, int h, boolean border,Paint targetPaint)  
	  { 
		 	if (border == true)
		 	{
				targetPaint.setColor(Color.rgb(0,64,0));

				targetPaint.setStyle(Style.FILL);
				canvas.drawRect(x, y, x+w, y+h, targetPaint);
		 	}
		 	
			targetPaint.setColor(Color.WHITE);
			targetPaint.setTextAlign(Align.CENTER);
			
			int Radius = 5;
			 int dx = 2;
			 int dy = 2;
			 int shadowColor = Color.rgb(15,15,15);
			 targetPaint.setShadowLayer((float)Radius,(float)dx,(float)dy,shadowColor);
			 
			 Rect bounds = new Rect();
		     targetPaint.getTextBounds(label, 0, label.length(), bounds);
				
	        canvas.drawText(label,(int)(x+(w/2)), (int)((y-4)+(h/2)+(bounds.bottom-bounds.top)/2),targetPaint); //draw the text
	        targetPaint.setTextAlign(Align.LEFT);
	
	  }
	  /**
	   * Centres text like drawHelloRectangle but with its own paint, a red fill, yellow text and
	   * no 4-pixel upward shift; the bold font is loaded from assets on every call.
	   */
	  void drawHelloRectangleSolatTo(Canvas canvas, String label, int x, int y, int w, int h, boolean border)  
	  { 
		  	Paint targetBtnPaint = new Paint();
		  	
			Typeface clock_font = Typeface.createFromAsset(mContext.getResources().getAssets(), 
	                "Fonts/LiberationSans-Bold.ttf");
			targetBtnPaint.setTypeface(clock_font);
			
			if (border == true)
		 	{
				targetBtnPaint.setColor(Color.RED);
				targetBtnPaint.setStyle(Style.FILL);
				canvas.drawRect(x, y, x+w, y+h, targetBtnPaint );
		 	}
		 	
			targetBtnPaint.setColor(Color.YELLOW);
			targetBtnPaint.setTextAlign(Align.CENTER);

			 Rect bounds = new Rect();
			 targetBtnPaint.getTextBounds(label, 0, label.length(), bounds);

	        canvas.drawText(label,(int)(x+(w/2)), (int)(y+(h/2)+(bounds.bottom-bounds.top)/2),targetBtnPaint); //draw the text
	        targetBtnPaint.setTextAlign(Align.LEFT);
	
	  }
	 
		/**
		 * Maps the current configuration to 1 for portrait, 2 for landscape and 0 otherwise;
		 * drawwidget treats 2 as landscape when sizing the wide layout.
		 */
		public int getScreenOrientation()
		{
		    if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) 
		    {
		        return 1;
		    } else if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) 
		    {
		        return 2;
		    } else
		    {
		    	return 0;
		    }
		}


		/**
		 * Returns the finished widget bitmap, or null when a render yields null or anything inside
		 * the try block throws. moon_clock_type picks the layout (4 is a sun background, 5 is side
		 * by side, 6 is stretched, 7 maps to style 100), and set_clock_type goes to the renderer
		 * as fixed_style.
		 */
		public Bitmap drawwidget(int moon_clock_type,int set_clock_type) 
		{
			// Folds input types into renderer styles: 7 becomes 100, 6 becomes 4, and 5 and 4 both
			// become 3; other values pass through unchanged.
			int newstyle = moon_clock_type;
			
			if (newstyle == 7)
				newstyle = 100;
			else
			if (newstyle==6)
				newstyle = 4;
			else
			if (newstyle==5)
				newstyle = 3;
			else
			if (newstyle==4)
				newstyle = 3;
			
		    mCalendar.setTimeInMillis(System.currentTimeMillis());
		    
		    settings = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
			english = settings.getBoolean("prefEnglish",false);
			boolean bInnerClockBackGnd = settings.getBoolean("prefInnerClockBackGnd", false);

            format24hr = settings.getBoolean("pref24hrFormat", true);

			// These parses sit outside the try block, so a stored value that is not a number
			// throws to the caller instead of producing null.
			double CLAT = Double.valueOf(settings.getString("LAT","3.1597"));
			double CLONG = Double.valueOf(settings.getString("LONG","101.7"));
			double HEIGHT = Double.valueOf(settings.getString("HEIGHT2","0"));
			double GMT = Double.valueOf(settings.getString("GMT2","8"));
			
			String ALERTPRIOR2 = settings.getString("ALERTPRIOR2","10");
			// Falls back to 10 when ALERTPRIOR2 cannot be parsed.
			double alert_prior = 10;
			try
			{
				alert_prior = Float.valueOf(ALERTPRIOR2);
			} catch (Exception e){}

			// All calculator inputs are set before reloadOffset and CalcSolatTime, so the times
			// computed below use this call's location, time zone and format.
			mWaktuSolatClock.theme_type = Integer.valueOf(settings.getString("THEME2","6"));
			mWaktuSolatClock.solatcalc.alert_prior = alert_prior;
			mWaktuSolatClock.solatcalc.day_cache = false;
			mWaktuSolatClock.CurrCity = settings.getString("CITY","");
			mWaktuSolatClock.solatcalc.Format24hr = format24hr;
			mWaktuSolatClock.solatcalc.calc_GLT = CLAT;   /* LATITUDE */
			mWaktuSolatClock.solatcalc.calc_GBT = CLONG;   /* LONGITUDE */
			mWaktuSolatClock.solatcalc.GMT = GMT;
			mWaktuSolatClock.solatcalc.HGT = HEIGHT;
			mWaktuSolatClock.prefInnerClockBackGnd = bInnerClockBackGnd;
			mWaktuSolatClock.solatcalc.reloadOffset();
  		    mWaktuSolatClock.solatcalc.CalcSolatTime(english,mContext,0,0,0,"draw", false);
  		    
			mWaktuSolatClock.display_type =  newstyle;
			// Shading is the inverse of the earth-theme preference.
			mWaktuSolatClock.bwithshade = settings.getBoolean("prefEarthTheme", false)==true? false:true;
			mWaktuSolatClock.reloadsettings();
			DatabaseHandler dh = SignageApplication.getHelper(mContext);
			mWaktuSolatClock.jlang = dh.get_language(settings.getString("language","english"));
			mWaktuSolatClock.draw_second_hand = false;
			// Cleared before each render; the type 4 and 5 pre-renders clear it again afterwards
			// so the main render starts from the same state.
			mWaktuSolatClock.LastMinute = -1;
			mWaktuSolatClock.bwidget = true;
			mWaktuSolatClock.fixed_style = set_clock_type;

            
		  	try
			{
		  		Bitmap bm_weather = null;
		  		Bitmap sun_bm = null;
		  		
		  		// Type 4 first renders the plain solat clock (display type 0) as a background,
		  		// then restores the mapped style for the main render.
		  		if (moon_clock_type == 4)
		  		{
		  			mWaktuSolatClock.display_type = 0; //show solat clock
		  			sun_bm = mWaktuSolatClock.DisplayWaktuSolat(false,english);
		  			if (sun_bm ==null)
						return null;
		  			mWaktuSolatClock.display_type = newstyle;
		  			mWaktuSolatClock.LastMinute = -1;
		  			
		  		}
		  		
		  		// Type 5 pre-renders the plain solat clock the same way; it becomes the left panel
		  		// of a wide image.
		  		if (moon_clock_type == 5)
		  		{
		  			mWaktuSolatClock.display_type = 0; //show solat clock
		  			bm_weather = mWaktuSolatClock.DisplayWaktuSolat(false,english);
		  			if (bm_weather ==null)
						return null;
		  			mWaktuSolatClock.display_type = newstyle;
		  			mWaktuSolatClock.LastMinute = -1;
		  		}

		  		if (newstyle==7)
		  		{

  				  boolean bSilentStart = settings.getBoolean("ringer_silent_start",false);

  				  if (bSilentStart)
  				  {
  					// Silent-mode times are stored as millisecond strings and compared with the
  					// current clock; lapse_time is the remaining seconds, so a start 60000 ms
  					// ahead gives 60.
  					double curr_itime = System.currentTimeMillis();
  					double silent_mode_start = Double.valueOf(settings.getString("RingerSilentStart", "0"));

  					if (silent_mode_start<= curr_itime)
  					{
  						mWaktuSolatClock.bSilentStartMode = false;
  					}
  					else
  					{
  						mWaktuSolatClock.bSilentStartMode = true;
  						mWaktuSolatClock.lapse_time =  ( silent_mode_start - curr_itime)/1000;
  					}
  				  }
  				  else
  					mWaktuSolatClock.bSilentStartMode = false;

  				  boolean bSilentMode = settings.getBoolean("ringer_silent",false);
  				  if (bSilentMode)
  				  {
  					  double curr_itime = System.currentTimeMillis();
  					  double silent_mode_limit = Double.valueOf(settings.getString("RingerSilentDurationLimit", "0"));
  					  if (silent_mode_limit<= curr_itime)
  					  {
  						 mWaktuSolatClock.bSilentMode = false;
  					  }
  					  else
  					  {
  						  mWaktuSolatClock.bSilentMode = true;
  						  mWaktuSolatClock.lapse_time =  ( silent_mode_limit - curr_itime)/1000;
  					  }
  				  }
  				  else
  					  mWaktuSolatClock.bSilentMode = false;

  				  mWaktuSolatClock.display_type = 4;
  				  mWaktuSolatClock.fixed_style = 3;

		  		}

		  		// Style 100 renders with display type 100 and clock hands, and later gets no
		  		// header.
		  		if (newstyle==100)
		  		{
		  			mWaktuSolatClock.display_type = 100;
		  			mWaktuSolatClock.draw_clock_hand = true;
		  		}
		  		
  				// This is the main render; display type 1 skips all composition and is returned as
  				// it is.
  				Bitmap bm = mWaktuSolatClock.DisplayWaktuSolat(false,english);
				if (bm ==null)
					return null;
				
				if (mWaktuSolatClock.display_type!=1)
				{
					// The identity matrix draws the composed bitmaps at the origin of their
					// canvas.
					Matrix matrix = new Matrix();
    				int width = bm.getWidth(); 
    				int height = bm.getHeight(); 
    				int centerX = width / 2;
    				int centerY = height / 2;  
    				
    				Paint mPaint = new Paint();  
    				Typeface clock_font = Typeface.createFromAsset(mContext.getResources().getAssets(), 
			                 	"Fonts/LiberationSans-Bold.ttf");
			    	mPaint.setTypeface(clock_font);
    				
    				
    				mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    				    			    	
			    	mPaint.setTextSize(14f);  //initial setting

			    	// bitmap that is drawn into the widget body
			    	Bitmap composed_bm = bm;

			    	if (moon_clock_type == 4)
    				{
						// Blends the pre-rendered clock behind the main one. It is scaled to the
						// main bitmap's size, so 300x300 onto 200x200 gives 0.667 on both axes. It
						// is drawn at alpha 192, then the main render goes on top at full alpha,
						// into a bitmap with 4 bits per channel.
						Bitmap bitmap2 = Bitmap.createBitmap (bm.getWidth(), bm.getHeight(), Config.ARGB_4444);
						
						Canvas bmCanvas = new Canvas(bitmap2);
    				
					    mPaint.setAlpha(192);

					    Rect rect = new Rect();
		        		rect.top = 0;
		        		rect.left = 0;
		        		rect.right = sun_bm.getWidth();
		        		rect.bottom = sun_bm.getHeight();
					    
		        		Rect rect2 = new Rect();
		        		rect2.top = 0;
		        		rect2.left = 0;
		        		rect2.right = bm.getWidth();
		        		rect2.bottom = bm.getHeight();

		        		float width_scale = (float)(rect2.right)/(float)rect.right;
		        		float height_scale = (float)(rect2.bottom)/(float)rect.bottom;

		        		Matrix clmatrix = new Matrix();
		        		clmatrix.postScale(width_scale, height_scale);
		        		Bitmap newsrc = Bitmap.createBitmap(sun_bm, 0, 0, rect.right, rect.bottom, clmatrix, true);

		        		bmCanvas.drawBitmap(newsrc, matrix, mPaint);
		        		mPaint.setAlpha(255);
		        		bmCanvas.drawBitmap(bm, matrix, mPaint);
		        		
    			 		composed_bm = bitmap2;
					} 
					
    				
					if (moon_clock_type==5)
    				{
						// For type 5 the left panel is a translucent grey plate with the
						// pre-rendered clock scaled to the main bitmap's size on top; the main
						// render is drawn to its right further down.
						Bitmap bitmap2 = Bitmap.createBitmap (bm.getWidth(), bm.getHeight(), Config.ARGB_4444);
						
						Canvas bmCanvas = new Canvas(bitmap2);
						
						Rect rect = new Rect();
		        		rect.top = 0;
		        		rect.left = 0;
		        		rect.right = bm_weather.getWidth();
		        		rect.bottom = bm_weather.getHeight();
					    
		        		Rect rect2 = new Rect();
		        		rect2.top = 0;
		        		rect2.left = 0;
		        		rect2.right = bitmap2.getWidth();
		        		rect2.bottom = bitmap2.getHeight();
		        		
	        		    mPaint.setColor(Color.argb(100, 64, 64, 64));
			    		bmCanvas.drawRoundRect(new RectF(0,0,width,height), 1, 1, mPaint);
	        			mPaint.setAlpha(255);
	        			
		        		float width_scale = (float)(rect2.right)/(float)rect.right;
		        		float height_scale = (float)(rect2.bottom)/(float)rect.bottom;
		        					        		
		        		Matrix clmatrix = new Matrix();
		        		clmatrix.postScale(width_scale, height_scale);
		        		Bitmap newsrc = Bitmap.createBitmap(bm_weather, 0, 0, rect.right, rect.bottom, clmatrix, true);
			 			bmCanvas.drawBitmap(newsrc, matrix, mPaint);
			 			// The scaled copy is recycled once it is drawn onto the panel.
			 			newsrc.recycle();
			 			
			    		composed_bm = bitmap2;
			    		
    				}

					mPaint.setColor(Color.WHITE);

					//pos where bitmap should start rendering from
					int minHeight = 93;
					if (moon_clock_type != 6 && newstyle == 7)
						minHeight = 104;

					//extra height added above the clock bitmap
					int headerHeight;
    				if (newstyle == 100)
    				{
    					minHeight = 0;
    					headerHeight = 0;
    				}
    				else
    					headerHeight = 84;
    				
					int screenOrientation = getScreenOrientation();

					// Header height follows the renderer's display type: 0, 2 or 3 use minHeight
					// (93), 4 adds 20 (113), and 4 with fixed style 3 uses 104. Style 100 keeps 0
					// because none of these match.
					if (mWaktuSolatClock.display_type == 0 || mWaktuSolatClock.display_type == 2 || mWaktuSolatClock.display_type == 3)
						headerHeight = minHeight;
					if (mWaktuSolatClock.display_type == 4)
						headerHeight = minHeight + 20;
					if (mWaktuSolatClock.display_type == 4 && mWaktuSolatClock.fixed_style == 3)
						headerHeight = 104;

    				int bmWidth = width;
					
					// The wide layout doubles the width in portrait and makes it 2.5 times in
					// landscape. Width 200 gives (400+200)/2+200 = 500, leaving room for the main
					// clock, stretched 1.5 times, beside the 200-wide panel.
					if (moon_clock_type == 5)
					{
						int mwidth = bmWidth + bmWidth; 
						if (screenOrientation==2)
							mwidth = (mwidth + bmWidth)/2 + bmWidth;

						bmWidth = mwidth;
					}
					
					// The output height is the header plus the clock image height; a 200-high
					// clock with header 93 gives 293.
					int bmHeight = headerHeight + height;
					
			    	Bitmap bitmap = Bitmap.createBitmap (bmWidth, bmHeight , Config.ARGB_4444);
			    	
			    	Canvas bmCanvas = new Canvas(bitmap);
			    	
			    	// Display type 0 gets a translucent black rounded backdrop under the header,
			    	// spanning the clock area; the second colour call replaces the first.
			    	if (mWaktuSolatClock.display_type==0)
			    	{
			    		mPaint.setColor(Color.argb(100, 64, 64, 64));
			    		mPaint.setColor(0x60000000);
			    		bmCanvas.drawRoundRect(new RectF(0,minHeight,bmWidth,bmHeight), 6, 6, mPaint);
			    	}
			    	
			    	mPaint.setColor(Color.rgb(255, 255, 255));
					mPaint.setTextSize(14f);
					mPaint.setTextAlign(Align.LEFT);

					// Type 6 stretches the composed image across the whole output width; otherwise
					// it also spans the full width, except for type 5, where it fills only the
					// left panel of the original width.
					if (moon_clock_type == 6)
					{
						Drawable  drawable = new BitmapDrawable(mContext.getResources(),composed_bm);
				    	drawable.setBounds(0, minHeight, bitmap.getWidth(), minHeight + height);
				    	drawable.draw(bmCanvas);
					}
					else
					{
	
						Drawable  drawable = new BitmapDrawable(mContext.getResources(),composed_bm);
				    	int mwidth = bitmap.getWidth();
		            	drawable.setBounds(0, minHeight, (moon_clock_type != 5 ? mwidth:width), minHeight + height);
		            	drawable.draw(bmCanvas);
					}
					
					if (moon_clock_type==5)
		    		{
						Bitmap transformedbm = null;
						// In landscape the main clock is stretched 1.5 times horizontally to fill
						// the wider right area, and the unscaled original is recycled; in portrait
						// it is drawn unscaled at x = width.
						if (screenOrientation==2) //Landscape
						{	
							Rect rect = new Rect();
			        		rect.top = 0;
			        		rect.left = 0;
			        		rect.right = bm.getWidth();
			        		rect.bottom = bm.getHeight();
			        		
			        		Matrix clmatrix = new Matrix();
			        		clmatrix.postScale(1.5f, 1.0f);
			        		transformedbm = Bitmap.createBitmap(bm, 0, 0, rect.right, rect.bottom, clmatrix, true);
			        		bm.recycle();
						} else
						{	
							transformedbm = bm;
						}
						
			    		bmCanvas.drawBitmap(transformedbm, width, minHeight, mPaint);
		    		}
		    		// For layouts other than 4 and 5, composed_bm is bm itself, so this frees the
		    		// main render once it has been drawn into the output.
		    		composed_bm.recycle();
			    		
		    		mPaint.setTypeface(clock_font);
					mPaint.setTextSize(18f);

					int previous_waktu = mWaktuSolatClock.solatcalc.next_waktu;
					int currentWaktu = mWaktuSolatClock.solatcalc.next_waktu;
					int current_waktu_prior = mWaktuSolatClock.solatcalc.next_waktu;
					
					String mTodayPrayers = mWaktuSolatClock.solatcalc.date_str;
					
					// The green band covers the top minHeight rows; for style 100 minHeight is 0,
					// so it draws nothing visible.
					mPaint.setColor(Color.rgb(0, 128, 0));
					
					bmCanvas.drawRoundRect(new RectF(0,0,bmWidth,minHeight),1, 1 , mPaint); //draw a marquee box
					mPaint.setColor(Color.rgb(255, 255, 255));
				
				
					Rect bounds = new Rect();
					
					if (newstyle == 7)
					{
						mPaint.setTextSize(48f);
					}
					else
					{	
						mPaint.setTextSize(34f);
					}

			        int border_width = 4;
			        
			        // Draws the city name in upper case, centred in a 58-high box inset 4 pixels
			        // on each side, using the 34-size text and the white paint set above.
			        if (newstyle!=100)
			        	this.drawHelloRectangle(bmCanvas,mWaktuSolatClock.CurrCity.toUpperCase() , border_width, 3, bmWidth - (border_width*2), 58, false, mPaint);
			        
					if (newstyle == 7)
					{
					        //draw HIJRI box
							mPaint.setTextSize(36f);
						    mPaint.getTextBounds(mWaktuSolatClock.solatcalc.hijri_date, 0, mWaktuSolatClock.solatcalc.hijri_date.length(), bounds);
						    int txt_width = bounds.width();
						    
						    int hijri_width = txt_width+10; //extra width
						    // Right-aligns the Hijri box: it starts 20 pixels plus the text width
						    // from the right edge and is 10 pixels wider than the text.
						    int hijri_start = bmWidth - (txt_width+20);
			 		        drawHelloRectangle(bmCanvas,mWaktuSolatClock.solatcalc.hijri_date, hijri_start, 58, hijri_width, 38, false, mPaint);
			        
						    mPaint.getTextBounds(mWaktuSolatClock.solatcalc.date_str, 0, mWaktuSolatClock.solatcalc.date_str.length(), bounds);
					}
					else
					{
			        
						// Draws the Hijri date at size 28, centred in a box from x 5 to 5 pixels
						// short of the right edge; the box overlaps the lower part of the city
						// box.
						mPaint.setTextSize(28f);
						
					    //draw HIJRI box
					    mPaint.getTextBounds(mWaktuSolatClock.solatcalc.hijri_date, 0, mWaktuSolatClock.solatcalc.hijri_date.length(), bounds);
				        
					    if (newstyle!=100)
					    	this.drawHelloRectangle(bmCanvas,mWaktuSolatClock.solatcalc.hijri_date, 5, 48, bmWidth - 10,38,  false,mPaint);
					    
					}
					return bitmap;
				}
				else
				{
					return bm;
				}
		  			
			}
			catch (Exception e) 
		  	{
				// Any exception during rendering or composition is only logged, and the method
				// falls through to return null.
				Log.d("WaktuSolat","Error Update Widget!");
		  	}
			return null;
		}

		
}
