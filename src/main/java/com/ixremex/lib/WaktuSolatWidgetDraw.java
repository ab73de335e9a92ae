/*
 * Renders a prayer-time home-screen widget as a Bitmap. drawwidget reads location, time format,
 * theme and alert preferences into the shared WaktuSolatClock and its solatcalc, recomputes the
 * times and asks the clock for an image. Unless the clock's display type is 1, it then builds a
 * taller bitmap: a green header band carrying the city name and Hijri date, drawn through
 * drawHelloRectangle, with the clock image below it. Widget ids 4 and 5 first render a
 * display-type-0 background and blend it with the clock. An exception raised after the preferences
 * are parsed ends the call with null.
 */
package com.ixremex.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.Log;

import com.bravivex.lib.DatabaseHandler;

import java.util.Calendar;

public class WaktuSolatWidgetDraw {
	Context mContext;
	/**
	 * Created once per instance and reused, so each drawwidget call overwrites its settings before
	 * rendering.
	 */
	public WaktuSolatClock mWaktuSolatClock = null;	
	/**
	 * The default of true only lasts until drawwidget, which reloads it from the "pref24hrFormat"
	 * preference.
	 */
	private boolean format24hr = true;
	private boolean english;
	private Calendar mCalendar; 
	SharedPreferences settings;
	SharedPreferences.Editor editor;  	
	
	/**
	 * The english flag passed here is replaced by the "prefEnglish" preference on each drawwidget
	 * call.
	 */
	public WaktuSolatWidgetDraw(Context context,boolean engishflag) {
        mContext = context;
        english = engishflag;
        Resources res = context.getResources();
        mWaktuSolatClock = new WaktuSolatClock(mContext, res);              
        mCalendar = Calendar.getInstance();
        
    }    
	
	/**
	 * Centres text in the box from (x, y) to (x+w, y+h). The baseline sits at half of h plus half
	 * the text's bound height, then 4 px higher; e.g. h=58 with a 24 px glyph height gives midy
	 * 29+12=41, so the baseline is at y+37. The caller's paint is changed: its colour becomes
	 * white, its style becomes FILL when fill is set, and it gets a shadow.
	 */
	void drawHelloRectangle(Canvas canvas, String text,
            int x, int y, int w, int h, boolean fill, Paint paint) {
		
		if (fill) {    
			//Notice how fill and stroke style are two things you have to set.  
			paint.setColor(Color.rgb(0, 64, 0));  
			paint.setStyle(Paint.Style.FILL);  
			canvas.drawRect(x, y, x+w, y+h, paint);
		}	              
	            	      
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		
		// The shadow layer is not cleared on return, so later text drawn with the same paint also
		// gets a shadow.
		paint.setShadowLayer(5f, 2f, 2f,  Color.rgb(15, 15, 15));	              
		Rect bounds = new Rect(); 
		paint.getTextBounds(text, 0, text.length(), bounds);
		int midx = (w/2);
		int midy = (h/2) + ( (bounds.bottom-bounds.top)/2);
		canvas.drawText(text, x+midx, y-4+midy, paint);    

		// Puts alignment back to LEFT, because the caller keeps using this paint.
		paint.setTextAlign(Paint.Align.LEFT);
    }
	/**
	 * Same centring as drawHelloRectangle but without the 4 px lift, using its own paint with the
	 * bundled bold font, a red fill and yellow text, so no caller paint is touched.
	 */
	void drawHelloRectangleSolatTo(Canvas canvas, String text,
            int x, int y, int w, int h, boolean fill) {
		Paint paint = new Paint();
		Typeface tf = Typeface.createFromAsset(mContext.getResources()
				.getAssets(), "Fonts/Montserrat-Bold.ttf");
		paint.setTypeface(tf);
		if (fill) {    
			//Notice how fill and stroke style are two things you have to set.  
			paint.setColor(Color.RED);  
			paint.setStyle(Paint.Style.FILL);  
			canvas.drawRect(x, y, x+w, y+h, paint);
		}	              
	            	      
		paint.setColor(Color.YELLOW);
		paint.setTextAlign(Paint.Align.CENTER);
	               
		Rect bounds = new Rect(); 
		paint.getTextBounds(text, 0, text.length(), bounds);
		int midx = (w/2);
		int midy = (h/2) + ( (bounds.bottom-bounds.top)/2);
		canvas.drawText(text, x+midx, y+midy, paint);    

		paint.setTextAlign(Paint.Align.LEFT);
    }
	/**
	 * Maps the configuration's orientation to 1 for portrait and 2 for landscape; any other value
	 * yields 0. drawwidget only tests for 2.
	 */
	public int getScreenOrientation()
	{
	    if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {    
	        return 1;
	    } else if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {    
	    	return 2;
	    }
	    return 0;
	}
	/**
	 * appWidgetId picks the layout and fixed_style is handed to the clock. The result is a new
	 * bitmap, or null when a clock render returns null or an exception is caught.
	 */
	public Bitmap drawwidget(int appWidgetId, int fixed_style)
	{
		
		int display_type = appWidgetId;
		
		// Ids 4 and 5 share display type 3, 6 becomes 4, 7 becomes 100, and any other id is used
		// as the display type directly.
		if(appWidgetId == 7)
			display_type = 100;
		else if(appWidgetId == 6)
			display_type = 4;			
		else if(appWidgetId == 5)
			display_type = 3;
		else if(appWidgetId == 4)
			display_type = 3;	
		
		mCalendar.setTimeInMillis(System.currentTimeMillis());
		
		settings = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
		
		boolean inner_clock = settings.getBoolean("prefInnerClockBackGnd", false);  		 
		english = settings.getBoolean("prefEnglish", false);    
        format24hr = settings.getBoolean("pref24hrFormat", true);   
        
        // These preferences are stored as strings. A non-numeric value makes valueOf throw here,
        // before the try block, so the exception reaches the caller instead of producing null.
        double GLT = Double.valueOf(settings.getString("LAT", "3.1597"));
        double GBT = Double.valueOf(settings.getString("LONG", "101.7"));
        double HGT = Double.valueOf(settings.getString("HEIGHT2", "0"));
        double GMT = Double.valueOf(settings.getString("GMT2", "8"));
        String alertprior = settings.getString("ALERTPRIOR2", "10");
        double ALERTPRIOR = 10;
        
        // Unlike the coordinates, a bad alert value is swallowed and the default of 10 is kept.
        try{ ALERTPRIOR = Float.valueOf(alertprior).floatValue();} catch (Exception e) {}                                                      	                                                          	                   	         	                                             
        // Also parsed outside the try block, so a non-integer THEME2 throws to the caller.
        mWaktuSolatClock.theme_type    	= Integer.valueOf(settings.getString("THEME2", "6"));       	       
        
        mWaktuSolatClock.solatcalc.alert_prior= ALERTPRIOR;
        mWaktuSolatClock.solatcalc.day_cache=false;        
        
        mWaktuSolatClock.CurrCity		=  	settings.getString("CITY", "");
        mWaktuSolatClock.solatcalc.Format24hr =  format24hr;       
        
        mWaktuSolatClock.solatcalc.calc_GLT=GLT;
		mWaktuSolatClock.solatcalc.calc_GBT=GBT;                 
		mWaktuSolatClock.solatcalc.GMT=GMT;						
		mWaktuSolatClock.solatcalc.HGT=HGT;
		mWaktuSolatClock.prefInnerClockBackGnd = inner_clock;					
		
		// Called only after the coordinates, GMT and height are set, and before CalcSolatTime,
		// which fills in next_waktu, date_str and hijri_date for use further down.
		mWaktuSolatClock.solatcalc.reloadOffset();
		
		mWaktuSolatClock.solatcalc.CalcSolatTime(english, mContext,0,0,0,"draw",false);
		
		mWaktuSolatClock.display_type =   display_type;
		
		// Shading is on unless the earth theme preference is set.
		mWaktuSolatClock.bwithshade = true;
		if (settings.getBoolean("prefEarthTheme", false))
			mWaktuSolatClock.bwithshade = false;
		
		mWaktuSolatClock.reloadsettings();
		
		DatabaseHandler dbh = SignageApplication.getHelper(mContext);	
		   
		mWaktuSolatClock.jlang = dbh.get_language(settings.getString("language", "english"));
		
		mWaktuSolatClock.draw_second_hand = false;
		// Reset before each render and again after the background render for ids 4 and 5.
		mWaktuSolatClock.LastMinute = -1.0;
		
		mWaktuSolatClock.bwidget = true;	
		
		mWaktuSolatClock.fixed_style = fixed_style;
		
		try
		{   
			 // background image rendered with display type 0
			 Bitmap bWidget = null;
			 
			 	// Id 4 first renders the background with display type 0, then restores the mapped
			 	// type and LastMinute so the main render below uses the widget's own layout.
			 	if(appWidgetId == 4)
			 	{					
			 		mWaktuSolatClock.display_type = 0;
					bWidget = mWaktuSolatClock.DisplayWaktuSolat(false, english);
					if(bWidget==null)
						return null;
					
					mWaktuSolatClock.display_type =   display_type;
					mWaktuSolatClock.LastMinute = -1.0;
			 	}
			 
			 	// Id 5 takes the same background step as id 4; the two differ only in how the
			 	// background is combined later.
			 	if(appWidgetId == 5)
			 	{					
			 		mWaktuSolatClock.display_type = 0;
					bWidget = mWaktuSolatClock.DisplayWaktuSolat(false, english);
					if(bWidget==null)
						return null;
					
					mWaktuSolatClock.display_type =   display_type;
					mWaktuSolatClock.LastMinute = -1.0;
			 	}
			 	
			 	if (display_type == 7) {
			 		
					if(settings.getBoolean("ringer_silent_start", false))
		 			{
		 				
		 				double silentstarttime = Double.valueOf(settings.getString("RingerSilentStart", "0"));
		 				double currentmillis = System.currentTimeMillis();
		 				
		 				if(silentstarttime <= currentmillis)
		 					mWaktuSolatClock.bSilentStartMode = false;
		 				else{
		 					mWaktuSolatClock.bSilentStartMode = true;
		 					double lapse_mins = (silentstarttime-currentmillis)/1000;						
		 					mWaktuSolatClock.lapse_time = lapse_mins;
		 				}
		 				
		 			}
		 			else		 				
		 				mWaktuSolatClock.bSilentStartMode = false;	
		 			
		 			if(settings.getBoolean("ringer_silent", false))
		 			{
		 				
		 				double silentlimittime = Double.valueOf(settings.getString("RingerSilentDurationLimit", "0"));
		 				double currentmillis = System.currentTimeMillis();
		 				if(silentlimittime <= currentmillis)
		 					mWaktuSolatClock.bSilentMode = false;	 				
		 				else
		 				{
			 				mWaktuSolatClock.bSilentMode = true;
		 					double lapse_mins = (silentlimittime-currentmillis)/1000;
		 					mWaktuSolatClock.lapse_time = lapse_mins;	
		 				}	 		
		 				
		 			}
		 			else
		 			{
		 				mWaktuSolatClock.bSilentMode = false;			 					 			
		 			}
			 		
					mWaktuSolatClock.display_type = 4;
					mWaktuSolatClock.fixed_style = 3;
					
				}
				
				// Id 7 becomes a type-100 clock with its hands drawn and no header band.
				if (display_type == 100) {
					mWaktuSolatClock.display_type = 100;
					mWaktuSolatClock.draw_clock_hand = true;
				}
			 
				 Bitmap clockb = mWaktuSolatClock.DisplayWaktuSolat(false, english);
				 if(clockb==null)
					return null;
				 
				 // A type-1 clock image is returned exactly as rendered, with no header or
				 // background.
				 if(mWaktuSolatClock.display_type != 1)
				 {
					 // Identity matrix, so each drawBitmap call below places its bitmap at the
					 // origin unscaled.
					 Matrix m = new Matrix();
					 
					int width = clockb.getWidth();  
					int height = clockb.getHeight();			
					int x = width / 2;
					int y = height / 2;
					
					Paint smallTextPaint = new Paint();
					Typeface tf = Typeface.createFromAsset(mContext.getResources()
							.getAssets(), "Fonts/Montserrat-Bold.ttf");
					smallTextPaint.setTypeface(tf);
					smallTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
					smallTextPaint.setTextSize(14f);
					
					Bitmap widgetbg = clockb;
					// Scales the background by clock size over background size, so it ends up the
					// clock's size. For example, a 200x100 background with a 400x300 clock scales
					// by 2 and 3 to 400x300. It is drawn at alpha 192, and the clock is drawn on
					// top at full alpha.
					if(appWidgetId == 4)
					{
						// ARGB_4444 uses half the memory of ARGB_8888, at the cost of colour
						// depth.
						Bitmap result = Bitmap.createBitmap(clockb.getWidth(), clockb.getHeight(), Config.ARGB_4444);
						 
						Canvas comboImage = new Canvas(result);	
						
				  		smallTextPaint.setAlpha(192);
						
						Rect rdst = new Rect();
        				rdst.top = 0;
        				rdst.left = 0;
        				rdst.right = bWidget.getWidth();
        				rdst.bottom = bWidget.getHeight();
					
				  		Rect rsrc = new Rect();
				  		rsrc.top = 0;
				  		rsrc.left = 0;
				  		rsrc.right = clockb.getWidth();
				  		rsrc.bottom = clockb.getHeight();  		
				  		
						float widthScale = (float)rsrc.right/rdst.right;
						float heightScale = (float)rsrc.bottom/rdst.bottom;	
						Matrix bgm = new Matrix();
						bgm.postScale(widthScale, heightScale);							 

						Bitmap bgsrc = Bitmap.createBitmap(bWidget, 0, 0,rdst.right,rdst.bottom, bgm, true);	
							
						comboImage.drawBitmap(bgsrc, m ,smallTextPaint);  		
						
						smallTextPaint.setAlpha(255);
						comboImage.drawBitmap(clockb, m ,smallTextPaint);	
						
						widgetbg = result;
					}
					
					// Id 5 gets a translucent grey rounded backing across the clock-sized area.
					// The background is scaled to the clock's size (widgetbg is still clockb here)
					// and drawn over it, then recycled, because only its pixels in result are
					// needed.
					if(appWidgetId == 5)
					{
						Bitmap result = Bitmap.createBitmap(clockb.getWidth(), clockb.getHeight(), Config.ARGB_4444);
						 
						Canvas comboImage = new Canvas(result);
						
						Rect rdst = new Rect();
        				rdst.top = 0;
        				rdst.left = 0;
        				rdst.right = bWidget.getWidth();
        				rdst.bottom = bWidget.getHeight();
					
				  		Rect rsrc = new Rect();
				  		rsrc.top = 0;
				  		rsrc.left = 0;
				  		rsrc.right = widgetbg.getWidth();
				  		rsrc.bottom = widgetbg.getHeight();  		
				  		
				  		smallTextPaint.setColor(Color.argb(100, 64, 64, 64));						
						comboImage.drawRoundRect(new RectF(0, 0,width,height),1, 1, smallTextPaint);
						
				  		smallTextPaint.setAlpha(255);
				  		
						float widthScale = (float)rsrc.right/rdst.right;
						float heightScale = (float)rsrc.bottom/rdst.bottom;	
						Matrix themem = new Matrix();
						themem.postScale(widthScale, heightScale);							 

						Bitmap bgsrc = Bitmap.createBitmap(bWidget, 0, 0,rdst.right,rdst.bottom, themem, true);	
					
						comboImage.drawBitmap(bgsrc, m ,smallTextPaint);  
						
						bgsrc.recycle();
						
						widgetbg = result;
							 
					}
					
					// dny is the height of the header band, which is also the y at which the image
					// is placed.
					smallTextPaint.setColor(Color.WHITE);
					int dny = 93;
					if(display_type == 7)
						dny+=11;

					if(appWidgetId == 6)
					{
						dny = 93;
					}
					
					// extra height added above the clock image
					int offset = 84;
					
					if(display_type == 100)
					{
						dny = 0;
						offset = 0;
					}					
					
					int orientation = getScreenOrientation();
					
					// The overall extra height equals dny for clock types 0, 2 and 3.
					if(mWaktuSolatClock.display_type == 0){
						offset = dny;
					}
					
					if(mWaktuSolatClock.display_type == 2){
						offset = dny;
					}
					
					if(mWaktuSolatClock.display_type == 3){
						offset = dny;
					}
					
					// Type 4 reserves 20 px more than the band, e.g. 93+20=113, which leaves a
					// strip below the image.
					if(mWaktuSolatClock.display_type == 4){
						offset = dny + 20;
					}
					
					// Overrides the type-4 value when fixed style 3 is in use.
					if(mWaktuSolatClock.display_type == 4 && mWaktuSolatClock.fixed_style == 3){
						offset = 104;
					}
																 
					int fullscreen = width;
					
					// the bar widget shows the clock twice side by side, stretched in landscape
					if(appWidgetId == 5)
					{
						// Room for the background plus a clock. In landscape the clock is
						// stretched 1.5 times, so with width 300 the total is (600+300)/2+300 =
						// 750, which is 300 for the background and 450 for the stretched clock.
						fullscreen = width + width;
						if(orientation == 2)
							fullscreen = (fullscreen + width) / 2 + width;
					}
				 	
				 	// The final height is the image height plus the reserved extra height, e.g.
				 	// 93+height for type 3. Type 100 gets no extra height.
				 	Bitmap result = Bitmap.createBitmap(fullscreen, offset+height,Config.ARGB_4444);
				 
				 	Canvas comboImage = new Canvas(result);
				 
					if(mWaktuSolatClock.display_type == 0){
						smallTextPaint.setColor(Color.argb(100, 64, 64, 64));						
						smallTextPaint.setColor(0x60000000);
						comboImage.drawRoundRect(new RectF(0, dny,fullscreen, result.getHeight()),6.0f, 6.0f, smallTextPaint);   
					}
					smallTextPaint.setColor(Color.rgb(255, 255, 255));
					smallTextPaint.setTextSize(14f);
					smallTextPaint.setTextAlign(Paint.Align.LEFT);
					
					// Id 6 stretches the image to the full result width. The other ids do the
					// same, except id 5, which keeps its natural width on the left so the clock
					// fits to its right.
					if(appWidgetId == 6)				
					{
						Drawable d = new BitmapDrawable(mContext.getResources(), widgetbg);
			            d.setBounds(0, dny, result.getWidth(), dny+widgetbg.getHeight());
			            d.draw(comboImage);	
					}
					else
					{
						Drawable d = new BitmapDrawable(mContext.getResources(), widgetbg);
						
						int drawboundwidth = result.getWidth();
						if(appWidgetId == 5)
							drawboundwidth = widgetbg.getWidth();
						
			            d.setBounds(0, dny, drawboundwidth, dny+widgetbg.getHeight());
			            d.draw(comboImage);
					}
				 
					// In landscape the clock is stretched 1.5 times horizontally and the unscaled
					// original is recycled. It is drawn at x = widgetbg's width, beside the
					// background.
					if(appWidgetId == 5)
					{
						Bitmap clockdraw = clockb;
						if(orientation == 2)
						{
							
							Rect rdst = new Rect();
	        				rdst.top = 0;
	        				rdst.left = 0;
	        				rdst.right = clockb.getWidth();
	        				rdst.bottom = clockb.getHeight();			
			  				
							Matrix mm = new Matrix();
							mm.postScale(1.5f, 1.0f);								 
										
							clockdraw = Bitmap.createBitmap(clockb,0, 0, rdst.right, rdst.bottom, mm, true);	
							clockb.recycle();
												
						}	
						comboImage.drawBitmap(clockdraw, widgetbg.getWidth(),dny, smallTextPaint);	
					}
				 
					// For ids other than 4 and 5, widgetbg is clockb itself, so the raw clock is
					// recycled here. It must not be drawn after this point; clockb is reassigned
					// to result further down.
					widgetbg.recycle();
				
					tf = Typeface.createFromAsset(mContext.getResources()
							.getAssets(), "Fonts/Montserrat-Bold.ttf");
					smallTextPaint.setTypeface(tf);
					smallTextPaint.setTextSize(18f);	
				
					int next = mWaktuSolatClock.solatcalc.next_waktu;	
					int time_remaining = mWaktuSolatClock.solatcalc.next_waktu;
					int now = mWaktuSolatClock.solatcalc.next_waktu;	
					String dayofstring = mWaktuSolatClock.solatcalc.date_str;
					 
					int startX = 0;
					int startY = 0;
					int endX   = fullscreen;
					int endY   = dny;
					
					// Green header band from the top down to dny; for type 100 dny is 0, so the
					// band has no height.
					int radius = 1;
									
					smallTextPaint.setColor(Color.rgb(0, 128, 0));								
					comboImage.drawRoundRect(new RectF(startX, startY,endX, endY),radius, radius, smallTextPaint);    
		            
					smallTextPaint.setColor(Color.rgb(255, 255, 255));
					Rect bounds = new Rect();			
					
					if(display_type == 7)
						smallTextPaint.setTextSize(48f);	           
					else			
						smallTextPaint.setTextSize(34f);	
					
					// The city name goes in a 58 px box inset 4 px from each side, near the top of
					// the band.
					if(display_type != 100)
					{
						drawHelloRectangle(comboImage, mWaktuSolatClock.CurrCity.toUpperCase(), 4, 3, result.getWidth() - 8, 58, false	,smallTextPaint);
					}
					
					if(display_type == 7)
					{
						smallTextPaint.setTextSize(36f);
						smallTextPaint.getTextBounds(mWaktuSolatClock.solatcalc.hijri_date, 0, mWaktuSolatClock.solatcalc.hijri_date.length(), bounds);
						drawHelloRectangle(comboImage, mWaktuSolatClock.solatcalc.hijri_date, fullscreen - (bounds.width() + 20), 58, bounds.width() + 10, 38, false	,smallTextPaint);
						smallTextPaint.getTextBounds(mWaktuSolatClock.solatcalc.date_str, 0, mWaktuSolatClock.solatcalc.date_str.length(), bounds);
					}
					else
					{
						// The Hijri date is drawn at 28 px in a box from y 48 to 86, below the
						// city and inside the 93 px band. It is skipped for type 100.
						smallTextPaint.setTextSize(28f);
						smallTextPaint.getTextBounds(mWaktuSolatClock.solatcalc.hijri_date, 0, mWaktuSolatClock.solatcalc.hijri_date.length(), bounds);
						if(display_type != 100)
						{
							drawHelloRectangle(comboImage, mWaktuSolatClock.solatcalc.hijri_date, 5, 48, fullscreen - 10, 38, false	,smallTextPaint);
						}
					}
					
					// The composited bitmap replaces the raw clock as the return value.
					clockb = result;
				}
				 
				 return clockb;
		    }  
			catch(Exception e) {
					Log.d("WaktuSolat","Error Update Widget!");
					return null;
				}				 
		}		
}
