package com.ixremex.lib;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;

import java.util.Calendar;

import com.bravivex.lib.DSolatCalc;

public class WaktuSolatClock {
	public int db_count = 0;
	public String CurrCity = "";
	
	public boolean activity_launch = false;
		
	public DSolatCalc solatcalc = null;
	    	 
	int height_y = 20;
	
	public boolean draw_clock_hand = true;

	Resources r;
	
	/*
	 * Paints the prayer-time clock into a new 250x425 bitmap: the background,
	 * the prayer-time hands, the real hour and minute hands, and the text panels.
	 */
	public Bitmap update(boolean multi_lang)
	{
		// The shared calendar is set to the current time before formatting, so the date label
		// always shows today, not whatever time the calculator last held.
		solatcalc.mCalendar.setTimeInMillis(System.currentTimeMillis());
		CharSequence s = DateFormat.format("EEEE, MMMM dd", solatcalc.mCalendar);
		
	    Matrix matrix = new Matrix();
	    
	    // The copy is mutable ARGB_8888. The decoded resource is released only after the scaled
	    // copy below has been built from it.
	    Bitmap bmOverlay = BitmapFactory.decodeResource(r, R.drawable.clock_dial2).copy(Bitmap.Config.ARGB_8888, true);
	   	   	
	    int width = bmOverlay.getWidth();
	    int height = bmOverlay.getHeight();
		    
	    int new_width = 250;
	    int new_height = 425;
            	    
	    // The dial image is stretched to 250x425 separately on each axis, so its aspect ratio is
	    // not kept.
	    float scaleWidth = ((float) new_width) / width;
	    float scaleHeight = ((float) new_height ) / height;
	    
	    Matrix matrix_scaled = new Matrix();
	    // set the scale
	    matrix_scaled.postScale(scaleWidth, scaleHeight);
	    
	    // recreate the new Bitmap
	    Bitmap resizedBitmap = Bitmap.createBitmap(bmOverlay, 0, 0,   width, height, matrix_scaled, true);
	    // Recycling is safe here only because createBitmap has already produced resizedBitmap.
	    // Moving this line above it would hand a recycled bitmap to createBitmap.
	    bmOverlay.recycle();
	        
		Bitmap bmClockDial = Bitmap.createBitmap((int)new_width, (int)new_height, Bitmap.Config.ARGB_4444);
	
		int halfWidth = bmClockDial.getWidth();
		int halfHeight = bmClockDial.getHeight() / 2;
		
		Paint paint = new Paint();
		paint.setTypeface(Typeface.createFromAsset(r.getAssets(),"Fonts/Montserrat-Bold.ttf"));
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(12);
	        
		Canvas canvas = new Canvas(bmClockDial);
		
		canvas.drawBitmap (resizedBitmap, matrix, paint);

		// The scaled background has been painted onto bmClockDial, so its pixels are no longer
		// needed.
		resizedBitmap.recycle();
		
        paint.setStrokeWidth(18); 
        paint.setStyle(Paint.Style.STROKE);
        
		paint.setColor(Color.rgb(64,64,64));
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.FILL);
 
        paint.setColor(Color.rgb(255, 255, 255));

        paint.setColor(Color.rgb(255, 255, 255));
	    paint.setColor(Color.WHITE);
	    
	    paint.setColor(Color.rgb(128, 128, 0));
        
	    paint.setTextSize(height_y);
	    
	    // The shadow paint copies the main paint's state at this point, including the typeface,
	    // anti-aliasing and text size height_y. Later changes to paint do not reach it.
	    Paint shadowpaint = newPaint(paint);
	    shadowpaint.setShadowLayer(10, 0.0f, 2.0f, 0x6f0f0f0f);
	    
		Bitmap bOverlay = GetThemeBitmap();
		
		// The round 24-hour dial is drawn into its own 250x250 bitmap, so every rotation below
		// pivots on its centre (125,125). It is placed onto the main canvas at y=83.
		Bitmap actif_clock = Bitmap.createBitmap((int)250, (int)250, Bitmap.Config.ARGB_4444);
		
		new_width = 250;
	    new_height = 250;
		   	   	
	    width = bOverlay.getWidth();
	    height = bOverlay.getHeight();
	    
	    scaleWidth = ((float) new_width) / width;
	    scaleHeight = ((float) new_height) / height;
	    
	    matrix_scaled = new Matrix();
	    
	    // set the scale
	    matrix_scaled.postScale(scaleWidth, scaleHeight);
	    
	    // recreate the new Bitmap
	    resizedBitmap = Bitmap.createBitmap(bOverlay, 0, 0,   width, height, matrix_scaled, true);
	    
	    bOverlay.recycle();
		
		Canvas new_canvas = new Canvas(actif_clock);
		
		new_canvas.drawBitmap (resizedBitmap, matrix, paint);
	
		resizedBitmap.recycle();
	
		// Each prayer marker sits between save and restore, so every rotation starts again from an
		// unrotated canvas. Dropping a restore would add that angle to every later marker.
		new_canvas.save();

		/* Sahur */
        
		new_canvas.rotate((((float)solatcalc.SahurHour + ((float)solatcalc.SahurMinute / 60.0f)) / 24.0f) * 360.0f + 180.0f, 125, 125 );
    	Drawable actif_hour_hand_sahur;
    	
    	actif_hour_hand_sahur = r.getDrawable(R.drawable.clock_hour2);
	
	    int DialWidth5 = actif_hour_hand_sahur.getIntrinsicWidth();
	    int DialHeight5 = actif_hour_hand_sahur.getIntrinsicHeight();
    	
	    actif_hour_hand_sahur.setBounds(125 - (DialWidth5/2), 125 - (DialHeight5/2), 125 + (DialWidth5/2), 125 + (DialHeight5/2));
	    
	    // The hand is drawn only when draw_clock_hand is set. The coloured dot below is drawn
	    // either way, so the prayer positions still show without hands.
	    if (draw_clock_hand) actif_hour_hand_sahur.draw(new_canvas);
	    
	    // WaktuStr names the prayer currently being counted down to. Only that marker turns green.
	    if (solatcalc.WaktuStr.equals("Sahur")) 
		paint.setColor(Color.rgb(0,255,0));
	    else
	    paint.setColor(Color.rgb(192,192,192));
		
	    paint.setStyle(Paint.Style.FILL);
		
		// The dot sits at the top of the unrotated dial, 108 px above the centre, so the rotation
		// carries it to the prayer's time position.
		new_canvas.drawCircle(125, 17, 7, paint);
						    			
		new_canvas.restore();
		
		/* Tahajjud */
        
		new_canvas.save();

		new_canvas.rotate((((float)solatcalc.TahajudHour + ((float)solatcalc.TahajudMinute / 60.0f)) / 24.0f) * 360.0f + 180.0f, 125, 125 );
    	Drawable actif_hour_hand_tahajjud;
    	
    	actif_hour_hand_tahajjud = r.getDrawable(R.drawable.clock_hour2);
	
	    int DialWidth3 = actif_hour_hand_tahajjud.getIntrinsicWidth();
	    int DialHeight3 = actif_hour_hand_tahajjud.getIntrinsicHeight();
    	
	    actif_hour_hand_tahajjud.setBounds(125 - (DialWidth3/2), 125 - (DialHeight3/2), 125 + (DialWidth3/2), 125 + (DialHeight3/2));
	    
	    if (draw_clock_hand) actif_hour_hand_tahajjud.draw(new_canvas);
	    
	    if (solatcalc.WaktuStr.equals("Tahajjud")) 
		paint.setColor(Color.rgb(0,255,0));
	    else
	    paint.setColor(Color.rgb(172,172,172));
		
	    paint.setStyle(Paint.Style.FILL);
		
		new_canvas.drawCircle(125, 17, 7, paint);
						    			
		new_canvas.restore();

		/* Maghrib */
        
		new_canvas.save();

		new_canvas.rotate((((float)solatcalc.HourMaghrib + ((float)solatcalc.MinuteMaghrib / 60.0f)) / 24.0f) * 360.0f + 180.0f, 125, 125 );
    	Drawable actif_hour_hand_maghrib;
    	
    	actif_hour_hand_maghrib = r.getDrawable(R.drawable.clock_hour2);
	
	    int DialWidth2 = actif_hour_hand_maghrib.getIntrinsicWidth();
	    int DialHeight2 = actif_hour_hand_maghrib.getIntrinsicHeight();
    	
	    actif_hour_hand_maghrib.setBounds(125 - (DialWidth2/2), 125 - (DialHeight2/2), 125 + (DialWidth2/2), 125 + (DialHeight2/2));
	    
	    if (draw_clock_hand) actif_hour_hand_maghrib.draw(new_canvas);
	    
	    if (solatcalc.WaktuStr.equals("Maghrib")) 
		paint.setColor(Color.rgb(0,255,0));
	    else
	    paint.setColor(Color.rgb(172,172,172));
		
	    paint.setStyle(Paint.Style.FILL);
		
		new_canvas.drawCircle(125, 17, 7, paint);
						    			
		new_canvas.restore();
		
		new_canvas.save();
		
		/* Isyak */
		
		new_canvas.rotate((((float)solatcalc.HourIsyak + ((float)solatcalc.MinuteIsyak / 60.0f)) / 24.0f) * 360.0f + 180.0f, 125, 125 );
    	Drawable actif_hour_hand_isyak;
    	
    	actif_hour_hand_isyak = r.getDrawable(R.drawable.clock_hour2);
	
    	DialWidth2 = actif_hour_hand_isyak.getIntrinsicWidth();
	    DialHeight2 = actif_hour_hand_isyak.getIntrinsicHeight();
    	
	    actif_hour_hand_isyak.setBounds(125 - (DialWidth2/2), 125 - (DialHeight2/2), 125 + (DialWidth2/2), 125 + (DialHeight2/2));
	    
	    if (draw_clock_hand) actif_hour_hand_isyak.draw(new_canvas);
	    
	    if (solatcalc.WaktuStr.equals("Isyak")) 
		paint.setColor(Color.rgb(0,255,0));
	    else
	    paint.setColor(Color.rgb(172,172,172));
		
		new_canvas.drawCircle(125, 17, 7, paint);
		
		new_canvas.restore();
		
		new_canvas.save();
		
		/* Subuh */
		
		new_canvas.rotate((((float)solatcalc.HourSubuh + ((float)solatcalc.MinuteSubuh / 60.0f)) / 24.0f) * 360.0f + 180.0f, 125, 125 );
    	Drawable actif_hour_hand_subuh;
    	
    	actif_hour_hand_subuh = r.getDrawable(R.drawable.clock_hour2);
	
    	DialWidth2 = actif_hour_hand_subuh.getIntrinsicWidth();
	    DialHeight2 = actif_hour_hand_subuh.getIntrinsicHeight();
    	
	    actif_hour_hand_subuh.setBounds(125 - (DialWidth2/2), 125 - (DialHeight2/2), 125 + (DialWidth2/2), 125 + (DialHeight2/2));
	    
	    if (draw_clock_hand) actif_hour_hand_subuh.draw(new_canvas);
	    
	    if (solatcalc.WaktuStr.equals("Subuh")) 
		paint.setColor(Color.rgb(0,255,0));
	    else
	    paint.setColor(Color.rgb(172,172,172));
		
		new_canvas.drawCircle(125, 17, 7, paint);
		
		new_canvas.restore();

		new_canvas.save();
		
		/* Syuruk */
		
		new_canvas.rotate((((float)solatcalc.HourSyuruk + ((float)solatcalc.MinuteSyuruk / 60.0f)) / 24.0f) * 360.0f + 180.0f, 125, 125 );
    	Drawable actif_hour_hand_syuruk;
    	
    	actif_hour_hand_syuruk = r.getDrawable(R.drawable.clock_hour2);
	
    	DialWidth2 = actif_hour_hand_syuruk.getIntrinsicWidth();
	    DialHeight2 = actif_hour_hand_syuruk.getIntrinsicHeight();
    	
	    actif_hour_hand_syuruk.setBounds(125 - (DialWidth2/2), 125 - (DialHeight2/2), 125 + (DialWidth2/2), 125 + (DialHeight2/2));
	    
	    if (draw_clock_hand) actif_hour_hand_syuruk.draw(new_canvas);
	    
	    if (solatcalc.WaktuStr.equals("Syuruk")) 
		paint.setColor(Color.rgb(0,255,0));
	    else
	    paint.setColor(Color.rgb(172,172,172));
		
		new_canvas.drawCircle(125, 17, 7, paint);
		
		new_canvas.restore();

		new_canvas.save();
					
		/* Dhuha */
		
		new_canvas.rotate((((float)solatcalc.DhuhaHour + ((float)solatcalc.DhuhaMinute / 60.0f)) / 24.0f) * 360.0f + 180.0f, 125, 125 );
		Drawable actif_hour_hand_dhuha;
		    	
		actif_hour_hand_dhuha = r.getDrawable(R.drawable.clock_hour2);
	
	    int DialWidth4 = actif_hour_hand_dhuha.getIntrinsicWidth();
	    int DialHeight4 = actif_hour_hand_dhuha.getIntrinsicHeight();
    	
	    actif_hour_hand_dhuha.setBounds(125 - (DialWidth4/2), 125 - (DialHeight4/2), 125 + (DialWidth4/2), 125 + (DialHeight4/2));
	    
	    if (draw_clock_hand) actif_hour_hand_dhuha.draw(new_canvas);
	    
	    if (solatcalc.WaktuStr.equals("Dhuha")) 
		paint.setColor(Color.rgb(0,255,0));
	    else
	    paint.setColor(Color.rgb(172,172,172));
		
		new_canvas.drawCircle(125, 17, 7, paint);
		
		new_canvas.restore();			
		
		new_canvas.save();
					
		/* Zohor */
		
		new_canvas.rotate((((float)solatcalc.HourZohor + ((float)solatcalc.MinuteZohor / 60.0f)) / 24.0f) * 360.0f + 180.0f, 125, 125 );
		Drawable actif_hour_hand_zohor;
		
		actif_hour_hand_zohor = r.getDrawable(R.drawable.clock_hour2);
		
		DialWidth2 = actif_hour_hand_zohor.getIntrinsicWidth();
		DialHeight2 = actif_hour_hand_zohor.getIntrinsicHeight();
		
		actif_hour_hand_zohor.setBounds(125 - (DialWidth2/2), 125 - (DialHeight2/2), 125 + (DialWidth2/2), 125 + (DialHeight2/2));
		
		if (draw_clock_hand) actif_hour_hand_zohor.draw(new_canvas);
		
		if (solatcalc.WaktuStr.equals("Zohor")) 
		paint.setColor(Color.rgb(0,255,0));
		else
		paint.setColor(Color.rgb(172,172,172));
		
		new_canvas.drawCircle(125, 17, 7, paint);
		
		new_canvas.restore();
		
		new_canvas.save();
									
		/* Asar */
		
		new_canvas.rotate((((float)solatcalc.HourAsar + ((float)solatcalc.MinuteAsar / 60.0f)) / 24.0f) * 360.0f + 180.0f, 125, 125 );
		Drawable actif_hour_hand_asar;
		    	
		actif_hour_hand_asar = r.getDrawable(R.drawable.clock_hour2);
	
		int DialWidth = actif_hour_hand_asar.getIntrinsicWidth();
		int DialHeight = actif_hour_hand_asar.getIntrinsicHeight();
    	
		actif_hour_hand_asar.setBounds(125 - (DialWidth/2), 125 - (DialHeight/2), 125 + (DialWidth/2), 125 + (DialHeight/2));
		
		if (draw_clock_hand) actif_hour_hand_asar.draw(new_canvas);
		    
		if (solatcalc.WaktuStr.equals("Asar")) 
		paint.setColor(Color.rgb(0,255,0));
		else
		paint.setColor(Color.rgb(172,172,172));
		
		new_canvas.drawCircle(125, 17, 7, paint);
		
		new_canvas.restore();
		new_canvas.save();
		
		/* Real Time on Dial */
																	
		new_canvas.rotate((((float)solatcalc.Hour + ((float)solatcalc.Minute / 60.0f)) / 24.0f) * 360.0f+180.0f, 125, 125 );// Degrees, px, py 
		
		Drawable actif_hour_hand;
		
		actif_hour_hand = r.getDrawable(R.drawable.clock_hour2);
		
		int DialWidth7 = actif_hour_hand.getIntrinsicWidth();
		int DialHeight7 = actif_hour_hand.getIntrinsicHeight();
		
		actif_hour_hand.setBounds(125 - (DialWidth7/2), 125 - (DialHeight7/2), 125 + (DialWidth7/2), 125 + (DialHeight7/2));
		
		if (draw_clock_hand) actif_hour_hand.draw(new_canvas);
		
		paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.FILL);
        
        paint.setColor(Color.rgb(255,255,96));
		
		new_canvas.drawCircle(125, 18, 5, paint);
						
		new_canvas.restore();
	        				
		if (draw_clock_hand) {
			
		new_canvas.save();
	
		// The real hour hand uses a 12-hour face with no 180-degree offset. For 15:30 the angle is
		// 15.5/12*360 = 465, the same as 105 degrees, pointing just past 3 o'clock.
		new_canvas.rotate((((float)solatcalc.Hour + ((float)(solatcalc.Minute / 60.0)) + ((float)(solatcalc.Second / 3600.0))) / 12.0f) * 360.0f, 125, 125 );// Degrees, px, py 
		
		actif_hour_hand = r.getDrawable(R.drawable.clock_real_hour);
			
		int RealDialWidth = actif_hour_hand.getIntrinsicWidth();
		int RealDialHeight = actif_hour_hand.getIntrinsicHeight();
    	
		actif_hour_hand.setBounds(125 - (RealDialWidth/2), 125 - (RealDialHeight/2), 125 + (RealDialWidth/2), 125 + (RealDialHeight/2));
		
		actif_hour_hand.draw(new_canvas);
		    
		new_canvas.restore();
							
		}
							
		if (draw_clock_hand) {
													
		new_canvas.save();
	
		// Minute hand: 30 minutes gives 30/60*360 = 180 degrees. Seconds are not included, so the
		// hand moves in whole-minute steps.
		new_canvas.rotate((((float)solatcalc.Minute / 60.0f) * 360), 125, 125 );// Degrees, px, py 
	
		Drawable actif_minute_hand;
		
		actif_minute_hand = r.getDrawable(R.drawable.clock_minute);
		
		int Minute_Length = actif_minute_hand.getIntrinsicWidth();
		int Minute_Height = actif_minute_hand.getIntrinsicHeight();

		actif_minute_hand.setBounds(125 - (Minute_Length/2), 125 - (Minute_Height/2), 125 + (Minute_Length/2), 125 + (Minute_Height/2));
		
		actif_minute_hand.draw(new_canvas);
		
		new_canvas.restore();
							
		}
		
		// The finished round dial is composited into the main bitmap 83 px from the top, below the
		// city and Zohor panels.
		canvas.drawBitmap (actif_clock, 0, 83, paint);
		paint.setStyle(Paint.Style.FILL);
		
		Typeface new_typeFace = Typeface.defaultFromStyle(Typeface.BOLD);
		paint.setTypeface(new_typeFace);
		
		new_typeFace = Typeface.createFromAsset(r.getAssets(),"Fonts/Montserrat-Bold.ttf");
	    
	    shadowpaint.setTypeface(new_typeFace);
	    			
		paint.setTypeface(new_typeFace);
		
		paint.setTextSize(20);
		
		// Splits a decimal angle into whole degrees and whole minutes with floor. For 3.1234 this
		// gives 3 degrees and 0.1234*60 = 7.4, shown as 7'. For a negative value such as -3.25,
		// floor gives -4 degrees and 45 minutes.
		float degree = (float) Math.floor(solatcalc.calc_GLT);
		double minute = (double) ((solatcalc.calc_GLT - degree) * 60.0);
		float minute_ceil = (float) Math.floor(minute);
		double glt_gbt_sec = (double) ((minute - minute_ceil) * 60.0);
		float glt_gbt_sec_floor = (float) Math.floor(glt_gbt_sec);
		
		/* Draw GLT */
		paint.setColor(Color.rgb(0,0,128)); // Blue
		
		drawHelloRectangle(canvas, String.valueOf((int)degree) + "\u00B0 " + String.valueOf((int)minute_ceil) + '\'', 0, 40, 90, 22, false, paint);
	
		degree = (float) Math.floor(solatcalc.calc_GBT);
		minute = (double) ((solatcalc.calc_GBT - degree) * 60.0);
		minute_ceil = (float) Math.floor(minute);
		glt_gbt_sec = (double) ((minute - minute_ceil) * 60.0);
		glt_gbt_sec_floor = (float) Math.floor(glt_gbt_sec);
		
		/* Draw GBT */
		drawHelloRectangle(canvas, String.valueOf((int)degree) + "\u00B0 " + String.valueOf((int)minute_ceil) + '\'', 160, 40, 90, 22, false, paint);
	
		paint.setColor(Color.rgb(0,0,64)); 
		
	    Rect bounds_hijri = new Rect();
	     
	    // Shrinks the text one point at a time from 20 until the Hijri date is narrower than 170
	    // px. If it never fits, the loop ends with the size left at 1.
	    for (int font_hijri = 20; font_hijri > 0; font_hijri--) {
	     
		    	// set font size
		    	paint.setTextSize(font_hijri);
		    	
		    	paint.getTextBounds(solatcalc.hijri_date, 0, solatcalc.hijri_date.length(), bounds_hijri);
		    
		    	if (bounds_hijri.width() < 250-80)
		    		break;
	    }
	    
	    drawHelloRectangle(canvas, solatcalc.hijri_date, 0, 380, 250, 24, false, paint);
	    
		shadowpaint.setTextSize(20);
		shadowpaint.setColor(Color.rgb(255,255,255));
	
		String temp_str = get_language(solatcalc.LapseStr, multi_lang);
		int week = solatcalc.cal.get(Calendar.DAY_OF_WEEK);
		
		// On Friday, Zohor is shown as Jumaat
		if (week == Calendar.FRIDAY && solatcalc.LapseStr.equals("Zohor")) temp_str = get_language("Jumaat", multi_lang);
		
		// Draw the name of the prayer whose time has passed
	    drawHelloRectangle(canvas, temp_str, 0, 116, 250, 24, false, shadowpaint);

	 	// lapse_time is in seconds. For 3725 s this gives hours 1, minutes 62 - 60 = 2 and seconds
	 	// 5, shown as "01:02". Padding only handles single digits, so 100 or more hours prints
	 	// three digits.
	 	double lapse_hour_dec = Math.floor(solatcalc.lapse_time / 3600.0);
        String lapse_hour_str = String.valueOf((int)lapse_hour_dec);
        
      	if (lapse_hour_str.length() == 1)
    	lapse_hour_str = '0' + String.valueOf((int)lapse_hour_dec);
	
        double lapse_minute_dec = Math.floor(solatcalc.lapse_time / 60.0) - (lapse_hour_dec * 60.0);
        double lapse_sec_dec = solatcalc.lapse_time - (lapse_hour_dec * 3600.0) - (lapse_minute_dec * 60.0);
        
        String lapse_Min_str = String.valueOf((int)lapse_minute_dec);
        String lapse_Sec_str = String.valueOf((int)lapse_sec_dec);
        
        if (lapse_Sec_str.length() == 1)
	    	lapse_Sec_str = '0' + String.valueOf((int)lapse_sec_dec);
  	
        if (lapse_Min_str.length() == 1)
	    	lapse_Min_str = '0' + String.valueOf((int)lapse_minute_dec);
        
        // ALapseTime is written back into the calculator, so other readers of solatcalc see this
        // HH:MM text.
        solatcalc.ALapseTime = lapse_hour_str + ':' + lapse_Min_str;

        shadowpaint.setTextSize(24);
		shadowpaint.setColor(Color.rgb(0, 255, 255));
		
		// Draw lapse time as HH:MM
        drawHelloRectangle(canvas, solatcalc.ALapseTime, 0, 140, 250, 30, false, shadowpaint);
		
		shadowpaint.setTextSize(24);
		shadowpaint.setColor(Color.rgb(0,255,0));

		// Draw "time to" and the next prayer name
        drawHelloRectangle(canvas, get_language("TimeTo", multi_lang) + " " + get_language(solatcalc.WaktuStr, multi_lang), 0, 170, 250, 38, false, shadowpaint);
		
		shadowpaint.setTextSize(52);
		shadowpaint.setColor(Color.rgb(255,255,0));
		
		// Countdown turns red when less than alert_prior minutes remain
		double last_minute_to_solat_int = Math.floor(solatcalc.time2solat / 60.0);
		double last_hour_to_solat_double = Math.floor(solatcalc.time2solat / 3600.0);
		
		if ((last_hour_to_solat_double == 0) && ( ((double)last_minute_to_solat_int - ((double)last_hour_to_solat_double*60.0)) < solatcalc.alert_prior) ) shadowpaint.setColor(Color.rgb(255,0,0));
		
		// Draw ToTime (h:mm:ss)
        drawHelloRectangle(canvas, solatcalc.ToTime, 0, 206, 250, 58, false, shadowpaint);
		
		shadowpaint.setTextSize(30);
		shadowpaint.setColor(Color.rgb(0,255,0));

		// Draw next prayer name and time
        drawHelloRectangle(canvas, solatcalc.NextTime, 0, 268, 250, 28, false, shadowpaint);
		
        paint.setColor(Color.rgb(255, 255, 255));
		
		String temp_city = CurrCity;
	
		// An empty city falls back to a default label so the header is never blank.
		if ("".equals(temp_city)) 
		temp_city = "My City";
		
	    Rect bounds = new Rect();
	     
	    // Same shrink-to-fit as the Hijri date, starting at 28 and needing width under 244 px. The
	    // uppercase form is measured because that is the text drawn.
	    for (int font = 28; font > 0; font--) {
	     
		    	// set font size
		    	paint.setTextSize(font);
		    	
		    	paint.getTextBounds(temp_city.toUpperCase(), 0, temp_city.toUpperCase().length(), bounds);
		    
		    	if (bounds.width() < 250-6)
		    		break;
	    }
	    
	    drawHelloRectangle(canvas, temp_city.toUpperCase(), 2, 4, 246, 30, false, paint);

	    String temp_str_schedule = get_language("Zohor", multi_lang);

		// The fixed Zohor panel is relabelled Jumaat on any Friday, whether or not Zohor has
		// passed.
		if (week == Calendar.FRIDAY) temp_str_schedule = get_language("Jumaat", multi_lang);
		
		paint.setColor(Color.rgb(0, 64, 0)); // Dark green
		paint.setTextSize(16);
		
		drawHelloRectangle(canvas, temp_str_schedule, 0, 66, 250, 20, false, paint); 
		
		paint.setTextSize(24);
		paint.setColor(Color.rgb(255, 192, 0)); // Gold
	    
	    drawHelloRectangle(canvas, solatcalc.JakimZohor, 0, 40, 250, 28,false, paint);
	    
	    // Isyak
	    paint.setColor(Color.rgb(0, 64, 0)); // Dark green
		paint.setTextSize(16);
		
		drawHelloRectangle(canvas, get_language("Isyak", multi_lang), 0, 361, 250, 20, false, paint);
		
		paint.setTextSize(24);
		paint.setColor(Color.rgb(255, 192, 0)); // Gold
	    
	    drawHelloRectangle(canvas, solatcalc.JakimIsyak, 0, 335, 250, 28,false, paint);
	    
		// Date
		paint.setColor(Color.rgb(64, 64, 64)); // Dark gray
	    
		Rect bounds2 = new Rect();
	     
	    // The date is shrunk to under 164 px wide, leaving room for the zone code on the left and
	    // the country code on the right of the same row.
	    for (int font = 16; font > 0; font--) {
		    	// set font size
		    	paint.setTextSize(font);
		    	paint.getTextBounds(s.toString(), 0, s.toString().length(), bounds2);
		    	if (bounds2.width() < 250-86)
		    		break;
	    }
		  
	     drawHelloRectangle(canvas, s.toString(), 0, 405, 250, 20, false, paint);
	     
	    paint.setTextSize(9);
		paint.setColor(Color.rgb(0,0,64)); // Blue
	    
	    // Draw country code
	    drawHelloRectangle(canvas, solatcalc.countrycode, 198, 405, 50, 20, false, paint);

	 	// Zone text is drawn only for country code MY. It is red when db_count is 0 and dark blue
	 	// otherwise.
	 	if (solatcalc.countrycode.equals("MY")) {
	 		
		if (db_count > 0) 
		paint.setColor(Color.rgb(0,0,64)); // Blue Black
		else
		paint.setColor(Color.rgb(255,0,0)); // Red

		// Draw zone code
		if (activity_launch) {	
	      // When launched from the activity, the zone also shows db_count in brackets. Otherwise
	      // only the zone code is drawn, in blue.
	      drawHelloRectangle(canvas, solatcalc.solatzone + " [" + String.valueOf(db_count) + "]", 2, 405, 50, 20, false, paint);
	 	} else {
		paint.setColor(Color.rgb(0,0,64)); // Blue
	    drawHelloRectangle(canvas, solatcalc.solatzone, 2, 405, 50, 20, false, paint);
	 	}
		
	 	}
		
	 	// Maghrib
	 	temp_str = get_language("Maghrib", multi_lang);
		paint.setColor(Color.rgb(0, 64, 0)); // Dark green
		paint.setTextSize(16);			
		drawHelloRectangle(canvas, temp_str, 155, 346, 95, 20, false, paint);
		paint.setTextSize(24);
		paint.setColor(Color.rgb(255, 192, 0)); // Gold
	    
	    drawHelloRectangle(canvas, solatcalc.JakimMaghrib, 155, 320, 95, 28,false, paint);
	  
	    // Asar
	    temp_str = get_language("Asar", multi_lang);
		paint.setColor(Color.rgb(0, 64, 0)); // Dark green
		paint.setTextSize(16);
		drawHelloRectangle(canvas, temp_str, 175, 91, 75, 20, false, paint);
		paint.setTextSize(24);
		paint.setColor(Color.rgb(255, 192, 0)); // Gold
	    drawHelloRectangle(canvas, solatcalc.JakimAsar, 175, 65, 75, 28, false, paint);
		
	    // Subuh
	    temp_str = get_language("Subuh", multi_lang);
		paint.setColor(Color.rgb(0, 64, 0)); // Dark green
		paint.setTextSize(16);
		drawHelloRectangle(canvas, temp_str, 0, 346, 95, 20, false, paint);
		paint.setTextSize(24);
		paint.setColor(Color.rgb(255, 192, 0)); // Gold
	    drawHelloRectangle(canvas, solatcalc.JakimSubuh, 0, 320, 95,28, false, paint);

	    // Syuruk
	    temp_str = get_language("Syuruk", multi_lang);
	    paint.setColor(Color.rgb(0, 64, 0)); // Dark green
		paint.setTextSize(16);
		drawHelloRectangle(canvas, temp_str, 0, 91, 75, 20, false, paint);
	    paint.setTextSize(24);
		paint.setColor(Color.rgb(255, 192, 0)); // Gold
	    drawHelloRectangle(canvas, solatcalc.JakimSyuruk, 0, 65, 75,28, false, paint);

	    paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.FILL);

		// The caller receives the new 250x425 ARGB_4444 bitmap. A fresh one is built on every
		// call.
		return bmClockDial;
		
	}
}
