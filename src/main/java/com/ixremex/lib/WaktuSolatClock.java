/*
 * Renders prayer-time clocks and schedule panels as Android bitmaps from the times held in a
 * DSolatCalc instance, and loads the alert and mute settings that decide which sound icon each
 * prayer shows. DisplayWaktuSolat is the entry point: display_type picks the 24-hour dial
 * (DrawWatch), the tall summary panel (update), a grid, row, scatter or list layout built from
 * DrawPrayerTime tiles (DrawList, DrawList2, DrawList3), a user theme dial, or scrolling hadith
 * text. The built-in layouts are cached in globalbmp and rebuilt only when solatcalc.Minute
 * changes. reloadsettings must run before drawing, as the constructor does, because its flags feed
 * DrawPrayerTime. Several draws write back into solatcalc (Hour, Minute, Second, ALapseTime,
 * next_color), so the order of calls within one refresh matters.
 */
package com.ixremex.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.app.Activity;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader.TileMode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.bravivex.lib.DSolatCalc;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.BravivexApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.json.JSONObject;

import de.ailis.pherialize.MixedArray;
import de.ailis.pherialize.Pherialize;

/**
 * Draw methods hand back a Bitmap and never display it; the caller shows it. The solatcalc fields
 * and the globalbmp cache are shared by every method and are read and written without
 * synchronisation.
 */
public class WaktuSolatClock {
	private Time mTime;
	/**
	 * Log tag for the diagnostic messages on the custom theme path of DisplayWaktuSolat.
	 */
	private String tag = "waktuSolatClock";
	
	double LastSecond=-1;
	/**
	 * Number of positions stored in mX and mY by getXYCoordinate. DrawList sets it back to 0
	 * before each layout, and one DrawList call stores at most 13 positions: slot 1, the clock,
	 * countdown, silent and zone tiles, and slots 2 to 9. That fits in the 15-entry arrays.
	 */
	private int m_index=0;
	int []mX=new int[15];
	int []mY=new int[15];
	
	/**
	 * Layout used by DisplayWaktuSolat when display_type is not 0 to 3 or 100. A value of 1 draws
	 * DrawList's single row and may rotate it. Any other value is passed to DrawList as hour_view,
	 * with a random choice of digit view on each rebuild.
	 */
	public int fixed_style=1;
	/**
	 * When true, DrawWatch paints coloured arcs, gradient bands and analogue hands on the plain
	 * dial, and DisplayWaktuSolat may add a second hand. When false, DrawWatch lays the theme
	 * image under the dial, skips the arcs and hands, forces next-prayer markers to black, and
	 * shows a digital HH:mm label.
	 */
	public boolean bwithshade=true;
	/**
	 * Read only by DrawList when hour_view is 3. The translucent rounded backdrop is painted for
	 * that layout only when this is true.
	 */
	public boolean bwidget=false;
	public int bot_offset=100;
	
	/**
	 * Per-prayer alert switches loaded from the Enable...AzanNotify preferences, with weekday
	 * overrides applied by reloadsettings. DrawPrayerTime shows the off icon for any prayer whose
	 * switch is false. The Early flags pair with the Pre preference keys.
	 */
	private boolean bTahajjudNotify=true;
	private boolean bSahurNotify=true;
	private boolean bImsakEarlyNotify=false;
	private boolean bSubuhEarlyNotify=true;
	private boolean bSubuhNotify=true;
	private boolean bSyurukNotify=true;
	private boolean bDhuhaNotify=true;
	private boolean bZohorEarlyNotify=true;
	private boolean bZohorNotify=true;
	private boolean bAsarEarlyNotify=true;
	private boolean bAsarNotify=true;
	private boolean bMaghribEarlyNotify=true;
	private boolean bMaghribNotify=true;
	private boolean bIsyakEarlyNotify=true;
	private boolean bIsyakNotify=true;
	/**
	 * When true, DrawPrayerTime applies the fasting-day rules in its Sahur case before choosing
	 * the Sahur icon. reloadsettings loads it with a default of true.
	 */
	private boolean bEnableMondayAndThursdayOnly=false;
	
	/**
	 * Master alert switch, read from the database 'ringer' store through getBoolean rather than
	 * from SharedPreferences. When false, every alert icon shows as off.
	 */
	private boolean azan_notify=true;
	/**
	 * Friday overrides. On Fridays, DrawPrayerTime sets bZohorEarlyNotify and bZohorNotify to the
	 * negation of these two.
	 */
	private boolean prefDisableAzanFriday = false;
	private boolean prefDisableNotificationFriday=false;
	
	/**
	 * Mute flags only change the icon of an alert that is enabled: a muted alert gets the mute
	 * icon instead of the on icon. bMutePreAzan mutes every early alert and bMuteAzan every main
	 * alert, in addition to the per-prayer flags.
	 */
	private boolean bMuteTahajjud=false;
	private boolean bMuteSahur=false;
	private boolean bMutePreImsak=false;
	private boolean bMutePreSubuh=false;
	private boolean bMuteSyuruk=false;
	private boolean bMuteDhuha=false;
	private boolean bMutePreZohor=false;
	private boolean bMutePreAsar=false;
	private boolean bMutePreMaghrib=false;
	private boolean bMutePreIsyak=false;
	private boolean bMutePreAzan=false;	
	private boolean bMuteAzan=false;
	
	private boolean bMuteSubuh=false;
	private boolean bMuteZohor=false;
	private boolean bMuteAsar=false;
	private boolean bMuteMaghrib=false;
	private boolean bMuteIsyak=false;
	
	private boolean use_stored_data=false;
	/**
	 * Silent-mode state set by the caller. In the digit grid, either flag replaces the countdown
	 * tile with the silent timer (DrawPrayerTime num 12). In the scatter layout, either flag adds
	 * the silent tile after the countdown. num 12 reads SILENT FOR when bSilentMode is true and
	 * SILENT IN otherwise.
	 */
	public boolean bSilentMode=false;
	public boolean bSilentStartMode=false;
	/**
	 * Seconds used only by the silent-timer tile (DrawPrayerTime num 12). It is separate from
	 * solatcalc.lapse_time, which every other tile uses.
	 */
	public double lapse_time=0;
	
	/**
	 * When false, DrawWatch paints a gradient disc inside the minute marks; when true, it paints
	 * the GetThemeBitmap image there instead. reloadsettings loads it with a default of false.
	 */
	public boolean prefInnerClockBackGnd=true;
	/**
	 * Palette index for DrawWatch. Values 0 to 5 pick matching colour sets and any other value
	 * picks the final set. Values above 5 also split the night arc at the Tahajud time, and values
	 * 2 and 5 switch label and marker colours to yellow and blue.
	 */
	public int theme_type=0;
	/**
	 * Font size for the hadith text. DisplayWaktuSolat recomputes it from the screen size on every
	 * hadith draw.
	 */
	public int RTextSize=48;
	public boolean showNotificationIcon=true;
	/**
	 * Count shown in brackets after the zone code in update when activity_launch is true. A count
	 * of 0 turns that text red.
	 */
	public int db_count=0;
	/**
	 * City name used in update's header and in the theme dial's ring text. update shows 'My City'
	 * when it is empty.
	 */
	public String CurrCity="";
	
	private int ilength=250;
	/**
	 * DrawWatch draws the name and time box beside each marker only when this is 0. Other values
	 * leave just the markers.
	 */
	public int nDrawStyle1=0;
	public boolean isNotActivate=false;
	public int screen_width=300;
	public int screen_height=300;
	/**
	 * DrawWatch compares this with 2, the value of Configuration.ORIENTATION_LANDSCAPE, to choose
	 * a larger marker text size in landscape.
	 */
	public int Orientation=Configuration.ORIENTATION_PORTRAIT;
	/**
	 * Optional override table. get_language returns jlang's string for any key it contains, and
	 * get_yoffset and get_font_size read its 'yoffset' and 'fs' integers.
	 */
	public JSONObject jlang=null;
	public String TimeStrNow="";
	/**
	 * Set by sethadithstr and cleared by drawMultilineText once it has re-split hadithstr into
	 * values.
	 */
	private boolean b_new_text=false;
	
	/**
	 * Mirrors DrawWatch and reverses every hand and marker angle there. The theme dial in
	 * DisplayWaktuSolat negates its needle angles instead, and the second-hand overlay counts
	 * down. reloadsettings loads it with a default of true.
	 */
	public boolean prefAntiClockWise=false;
	public boolean prefEnglish=true;
	public boolean pref24hrFormat=true;
	/**
	 * In update, true appends db_count in brackets to the zone code and colours it by that count.
	 */
	public boolean activity_launch=false;
	/**
	 * When false, Imsak is left out of DrawList2 and DrawList3 and out of the DrawList orderings.
	 */
	private boolean ImsakEnabled=true;
	/**
	 * Layout chosen by DisplayWaktuSolat: 0 is the 24-hour dial, 1 the summary panel, 2 the
	 * three-by-three grid, 3 the full list and 100 the custom theme. Any other value uses DrawList
	 * with fixed_style.
	 */
	public int display_type=0;
	/**
	 * Source of all times, labels and counters. It is also written here: DrawPrayerTime overwrites
	 * Hour, Minute and Second, update sets ALapseTime, and DrawWatch may set next_color.
	 */
	public DSolatCalc solatcalc=null;
	/**
	 * Text size given to update's paint just before shadowpaint is copied from it.
	 */
	int height_y=20;
	/**
	 * Rotation offset for DrawWatch markers. DrawWatch computes it and then sets it to 0 before
	 * any rotation reads it.
	 */
	float deg_offset=-25;
	/**
	 * Inset in pixels of DrawWatch's ring and arcs from the bitmap edge. The ring gradient radius
	 * is also derived from it.
	 */
	int circle_width=12;
	String NextWaktuStr="";
	/**
	 * Minute of the last cached draw. DisplayWaktuSolat rebuilds only when solatcalc.Minute
	 * differs from it or nothing is cached. refresh_display sets it to -1, which no minute equals,
	 * to force a rebuild.
	 */
	public double LastMinute=-1;
	/**
	 * Cached bitmap for display types 0 to 3 and the DrawList styles. Each rebuild replaces it
	 * without recycling it, and the hadith path sets it to null.
	 */
	public Bitmap globalbmp=null;
	/**
	 * Lines of hadithstr after word wrapping. drawMultilineText fills it and sethadithstr empties
	 * it.
	 */
	private ArrayList<String> values=new ArrayList<String>();
    Context mContext;
	Resources r;
	DatabaseHandler mOpenHelper;
	/**
	 * Call order matters here. mOpenHelper must be set before reloadsettings, because its
	 * getBoolean call reads the database. init must set directory before GetThemeBitmap can be
	 * used. reloadsettings ends with refresh_display, so the first DisplayWaktuSolat call draws
	 * afresh.
	 */
	public WaktuSolatClock(Context context,Resources p_resources) 
	{      
		mContext=context;
		// This helper backs getBoolean and putBoolean.
		mOpenHelper = SignageApplication.getHelper(mContext);
		// One DSolatCalc is created per clock and shared by every draw. Its time fields must be
		// computed before any draw method runs.
		solatcalc=new DSolatCalc(context);
		
		r=p_resources;
		init();
		
		reloadsettings();		
		// Starts empty, so the hadith page shows no text until sethadithstr is called.
		hadithstr="";

	}
	
	/**
	 * Text scrolled by the hadith view. Set it through sethadithstr, which also forces a re-wrap.
	 */
	private String hadithstr;
    /**
     * Folder where GetThemeBitmap saves and reads its PNG copies of the raw images. Set by init.
     */
    private File directory;
    /**
     * When true together with draw_clock_hand, DisplayWaktuSolat paints a second hand over the
     * cached dial on every call. The hand therefore moves even though the dial itself is cached
     * per minute.
     */
    public boolean draw_second_hand=false;
    /**
     * When false, the analogue hands are skipped in update, DrawWatch, the second-hand overlay and
     * the theme dial. Markers and the sun hand are still drawn.
     */
    public boolean draw_clock_hand=true;
    /**
     * When true, DisplayWaktuSolat skips every clock layout and returns the scrolling hadith page.
     */
    public boolean draw_hadith=false;
    /**
     * Scroll offset in pixels for the hadith text. drawMultilineText adds 3 per call and resets it
     * to 1 after all lines have passed the top.
     */
    public int skip_line=1;
    /**
     * Degrees applied by drawRotate to the row layout when fixed_style is 1. A value of 0 skips
     * the rotation.
     */
    public float rotate=0;
    
    
    
	/**
	 * Points directory at the application's external path, where GetThemeBitmap keeps its image
	 * copies.
	 */
	private void init  ()  {
        File f = BravivexApplication.get_external_path();
	      directory = f;
	      if (f.exists() && f.exists()) {
	    	  directory = f;
	      }
		
	}
	/**
	 * Reloads every alert, mute and display preference, then clears the draw cache. Per-day
	 * overrides use today's weekday name as a key suffix, so the result depends on the day it
	 * runs. Call it again after a settings change or after midnight.
	 */
	public void reloadsettings ()  {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
		 // DAY_OF_WEEK is mapped below to a fixed English day name whatever the locale. The name
		 // becomes the suffix of the per-day preference keys.
		 Calendar c = Calendar.getInstance();			 
		   int dayofweek=c.get(Calendar.DAY_OF_WEEK);

		   String day="";
	       if(Calendar.MONDAY==dayofweek)
	    	   day="Monday";
	       else if(Calendar.TUESDAY==dayofweek)
	    	   day="Tuesday";
	       else if(Calendar.WEDNESDAY==dayofweek)
	    	   day="Wednesday";
	       else if(Calendar.THURSDAY==dayofweek)
	    	   day="Thursday";
	       else if(Calendar.FRIDAY==dayofweek)
	    	   day="Friday";
	       else if(Calendar.SATURDAY==dayofweek)
	    	   day="Saturday";
	       else if(Calendar.SUNDAY==dayofweek)
	    	   day="Sunday";
	      
	    // The second argument of each getBoolean is the value used when the key has never been
	    // written.
	    ImsakEnabled=prefs.getBoolean("ImsakEnabled", true);
	    pref24hrFormat=prefs.getBoolean("pref24hrFormat", true);
	    prefEnglish=prefs.getBoolean("prefEnglish", true);
	       
	       
	    bMuteTahajjud=prefs.getBoolean("bMuteTahajjud", false);
		bMuteSahur=prefs.getBoolean("bMuteSahur", false);
		bMutePreImsak=prefs.getBoolean("bMutePreImsak", false);
		bMutePreSubuh=prefs.getBoolean("bMutePreSubuh", false);
		bMuteSyuruk=prefs.getBoolean("bMuteSyuruk", false);
		bMuteDhuha=prefs.getBoolean("bMuteDhuha", false);
		bMutePreZohor=prefs.getBoolean("bMutePreZohor", false);
		bMutePreAsar=prefs.getBoolean("bMutePreAsar", false);
		bMutePreMaghrib=prefs.getBoolean("bMutePreMaghrib", false);
		bMutePreIsyak=prefs.getBoolean("bMutePreIsyak", false);		
		bMuteSubuh=prefs.getBoolean("bMuteSubuh", false);
		bMuteZohor=prefs.getBoolean("bMuteZohor", false);
		bMuteAsar=prefs.getBoolean("bMuteAsar", false);
		bMuteMaghrib=prefs.getBoolean("bMuteMaghrib", false);
		bMuteIsyak=prefs.getBoolean("bMuteIsyak", false);			
		bMuteAzan=prefs.getBoolean("bMuteAzan", false);	
		bMutePreAzan=prefs.getBoolean("bMutePreAzan", false);	
		
		 bTahajjudNotify=prefs.getBoolean("EnableTahajjudAzanNotify", true);
		 bSahurNotify=prefs.getBoolean("EnableSahurAzanNotify", true);
		 bImsakEarlyNotify=prefs.getBoolean("EnablePreImsakAzanNotify", false);
		 bSubuhEarlyNotify=prefs.getBoolean("EnablePreSubuhAzanNotify", true);
		 bSubuhNotify=prefs.getBoolean("EnableSubuhAzanNotify", true);
		 bDhuhaNotify=prefs.getBoolean("EnableDhuhaAzanNotify", true);
		 bSyurukNotify=prefs.getBoolean("EnableSyurukAzanNotify", true);
		 bZohorEarlyNotify=prefs.getBoolean("EnablePreZohorAzanNotify", true);
		 bZohorNotify=prefs.getBoolean("EnableZohorAzanNotify", true);
		 bAsarEarlyNotify=prefs.getBoolean("EnablePreAsarAzanNotify", true);
		 bAsarNotify=prefs.getBoolean("EnableAsarAzanNotify", true);
		 bMaghribEarlyNotify=prefs.getBoolean("EnablePreMaghribAzanNotify", true);
		 bMaghribNotify=prefs.getBoolean("EnableMaghribAzanNotify", true);
		 bIsyakEarlyNotify=prefs.getBoolean("EnablePreIsyakAzanNotify", true);
		 bIsyakNotify=prefs.getBoolean("EnableIsyakAzanNotify", true);		 
		 // A weekday override needs both keys true. For example, prefDailySubuhFriday and
		 // prefDisableAzanSubuhFriday both true on a Friday clear bSubuhNotify. These overrides
		 // can only switch an alert off, never on.
		 if(prefs.getBoolean("prefDailyTahajjud".concat(day), false))
		    	if(prefs.getBoolean("prefDisableAzanTahajjud".concat(day), false))
		    		bTahajjudNotify=false;
		 if(prefs.getBoolean("prefDailySahur".concat(day), false))
		    	if(prefs.getBoolean("prefDisableAzanSahur".concat(day), false))
		    		bSahurNotify=false;
		 if(prefs.getBoolean("prefDailySubuh".concat(day), false))
		    	if(prefs.getBoolean("prefDisableAzanSubuh".concat(day), false))
		    		  bSubuhNotify=false;
		 if(prefs.getBoolean("prefDailySyuruk".concat(day), false))
		    	if(prefs.getBoolean("prefDisableAzanSyuruk".concat(day), false))
		    		  bSyurukNotify=false;
		 if(prefs.getBoolean("prefDailyDhuha".concat(day), false))
		    	if(prefs.getBoolean("prefDisableAzanDhuha".concat(day), false))
		    		  bDhuhaNotify=false;
		 if(prefs.getBoolean("prefDailyZohor".concat(day), false))
		    	if(prefs.getBoolean("prefDisableAzanZohor".concat(day), false))
		    		  bZohorNotify=false;
		 if(prefs.getBoolean("prefDailyAsar".concat(day), false))
		    	if(prefs.getBoolean("prefDisableAzanAsar".concat(day), false))
		    		  bAsarNotify=false;
		 if(prefs.getBoolean("prefDailyMaghrib".concat(day), false))
		    	if(prefs.getBoolean("prefDisableAzanMaghrib".concat(day), false))
		    		  bMaghribNotify=false;
		 if(prefs.getBoolean("prefDailyIsyak".concat(day), false))
		    	if(prefs.getBoolean("prefDisableAzanIsyak".concat(day), false))
		    		  bIsyakNotify=false;
		 
		 if(prefs.getBoolean("prefDailyPreImsak".concat(day), false))
		    	if(prefs.getBoolean("prefDisableAzanPreImsak".concat(day), false))
		    		bImsakEarlyNotify=false;
		 if(prefs.getBoolean("prefDailyPreSubuh".concat(day), false))
		    	if(prefs.getBoolean("prefDisableAzanPreSubuh".concat(day), false))
		    		bSubuhEarlyNotify=false;		
		 if(prefs.getBoolean("prefDailyPreZohor".concat(day), false))
		    	if(prefs.getBoolean("prefDisableAzanPreZohor".concat(day), false))
		    		bZohorEarlyNotify=false;
		 if(prefs.getBoolean("prefDailyPreAsar".concat(day), false))
		    	if(prefs.getBoolean("prefDisableAzanPreAsar".concat(day), false))
		    		bAsarEarlyNotify=false;
		 if(prefs.getBoolean("prefDailyPreMaghrib".concat(day), false))
		    	if(prefs.getBoolean("prefDisableAzanPreMaghrib".concat(day), false))
		    		bMaghribEarlyNotify=false;
		 if(prefs.getBoolean("prefDailyPreIsyak".concat(day), false))
		    	if(prefs.getBoolean("prefDisableAzanPreIsyak".concat(day), false))
		    		bIsyakEarlyNotify=false;
		 
		 // Loaded with a default of true, so the field's initial false lasts only until the first
		 // reload.
		 bEnableMondayAndThursdayOnly=prefs.getBoolean("bEnableMondayAndThursdayOnly", true);
		
		 // Read from the database 'ringer' group rather than from SharedPreferences; see
		 // getBoolean.
		 azan_notify=getBoolean("AZANNOTIFY", true);
		 
		 // These two are only stored here. DrawPrayerTime applies them to the Zohor flags when the
		 // day is Friday.
		 prefDisableAzanFriday=prefs.getBoolean("prefDisableAzanFriday", false);
		 prefDisableNotificationFriday=prefs.getBoolean("prefDisableNotificationFriday", false);
		 
		 
		    // Both default to true when the keys are missing.
		    prefAntiClockWise=prefs.getBoolean("prefAntiClockWise", true);
		    draw_second_hand=prefs.getBoolean("prefSecondNeedle", true);
		    prefInnerClockBackGnd=prefs.getBoolean("prefInnerClockBackGnd", false);
			// Forces the next DisplayWaktuSolat call to rebuild with the new settings.
			refresh_display();
	}
	
	/**
	 * Reads a flag from the 'ringer' group of the database meta data, passing '1' or '0' as the
	 * default value argument. Only the exact string '1' counts as true, so any other stored text
	 * reads as false.
	 */
	boolean getBoolean(String key,boolean default_value)
	{
		String var=(default_value)?"1":"0";
		  String temps=mOpenHelper.get_meta_data("ringer",key,var);
		  if(temps.equals("1"))
			  return true;
		  return false;
	}
	/**
	 * Stores a flag as '1' or '0' in the same 'ringer' group, the format getBoolean expects.
	 */
	void putBoolean(String key,boolean value)
	{
		if(value)
		mOpenHelper.save_meta_data("ringer",key,"1");
		else
			mOpenHelper.save_meta_data("ringer",key,"0");
	}
	
	/**
	 * Sets LastMinute to -1. DisplayWaktuSolat compares solatcalc.Minute against it, so the next
	 * call rebuilds globalbmp.
	 */
	public void refresh_display()
	{
		
		LastMinute=-1;
		
	}
	
	
	
	/**
	 * Draws str centred in a box whose left and top are l and t and whose width and height are r
	 * and b, not right and bottom. It leaves the paint centre-aligned with a shadow layer, so
	 * later text drawn with the same paint is centred and shadowed too.
	 */
	void drawHelloRectangle(Canvas c, String str, int l, int t, int r, int b, boolean bFilled,Paint paint) {   
	      if (bFilled) {   
	         paint.setColor(Color.rgb(0, 64, 0));   
	         paint.setStyle(Paint.Style.FILL);   
	         c.drawRect(l, t, l + r, t + b, paint);  
	      }   
	      paint.setTextAlign(Paint.Align.CENTER);
	      
			Rect rect = new Rect();  
			paint.getTextBounds(str, 0, str.length(), rect);   
			
			 paint.setShadowLayer(5, 2, 2,
			      Color.rgb(15, 15, 15));  
		  
	      // The baseline is the box's vertical middle, pushed down by half the text height and
	      // lifted by 4. For t 140, b 30 and text 18 px high: 140 - 4 + 15 + 9 = 160.
	      c.drawText(str, l + (r) / 2, t - 4 + (b) / 2+(rect.bottom-rect.top)/2, paint);   
	   }   
	
	/**
	 * Same centring as drawHelloRectangle but with its own paint: 16-px bold yellow text. There is
	 * no 4-px lift, so the text sits 4 px lower in the same box.
	 */
	void drawHelloRectangleSolatTo(Canvas c, String str, int l, int t, int r, int b, boolean bFilled) {  
		 Paint paint = new Paint(); 
	      if (bFilled) {   
	         paint.setColor(Color.RED);   
	         paint.setStyle(Paint.Style.FILL);   
	         c.drawRect(l, t, l + r, t + b, paint);   
	      }   
	      paint.setTextSize((float) 16);
	      paint.setColor(Color.YELLOW);
	      paint.setTextAlign(Paint.Align.CENTER);   
	      paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));  
	      
			Rect rect = new Rect();  
			paint.getTextBounds(str, 0, str.length(), rect);   
			
			 paint.setShadowLayer(5, 2, 2,
			      Color.rgb(15, 15, 15));  
	      c.drawText(str, l + (r) / 2, t + (b) / 2+(rect.bottom-rect.top)/2, paint);   
	   }   
	
	

		/**
		 * Returns a copy of paint with a fixed grey shadow added. Setting the typeface again keeps
		 * the source's font on the copy.
		 */
		public Paint newPaint(Paint paint)
		{
			Typeface tf=paint.getTypeface();
			Paint npaint=new Paint(paint);
			
			npaint.setShadowLayer(5, 2, 2,Color.rgb(15, 15, 15));  
			npaint.setTypeface(tf);	
			return npaint;
		}
	


	/*
	 * Paints the prayer-time clock into a new 250x425 bitmap: the background,
	 * the prayer-time hands, the real hour and minute hands, and the text panels.
	 */
	public Bitmap update(boolean multi_lang)
	{
		// Stamps mCalendar with the current time. Only the date string below comes from it; every
		// prayer field used later is whatever solatcalc last computed.
		solatcalc.mCalendar.setTimeInMillis(System.currentTimeMillis());
		CharSequence s = DateFormat.format("EEEE, MMMM dd", solatcalc.mCalendar);
		
	    Matrix matrix = new Matrix();
	    
	    // copy(..., true) makes a mutable ARGB_8888 bitmap. The dial is then stretched to 250 by
	    // 425 without keeping its aspect ratio, because the x and y scales are computed
	    // separately.
	    Bitmap bmOverlay = BitmapFactory.decodeResource(r, R.drawable.clock_dial2).copy(Bitmap.Config.ARGB_8888, true);
	   	   	
	    int width = bmOverlay.getWidth();
	    int height = bmOverlay.getHeight();
		    
	    int new_width = 250;
	    int new_height = 425;
            	    
	    float scaleWidth = ((float) new_width) / width;
	    float scaleHeight = ((float) new_height ) / height;
	    
	    Matrix matrix_scaled = new Matrix();
	    // set the scale
	    matrix_scaled.postScale(scaleWidth, scaleHeight);
	    
	    // recreate the new Bitmap
	    Bitmap resizedBitmap = Bitmap.createBitmap(bmOverlay, 0, 0,   width, height, matrix_scaled, true);
	    // The source is recycled only after createBitmap has produced the scaled copy; that call
	    // needs the source pixels.
	    bmOverlay.recycle();
	        
		// The returned panel uses ARGB_4444, which takes half the memory of ARGB_8888 at a lower
		// colour depth.
		Bitmap bmClockDial = Bitmap.createBitmap((int)new_width, (int)new_height, Bitmap.Config.ARGB_4444);
	
		int halfWidth = bmClockDial.getWidth();
		int halfHeight = bmClockDial.getHeight() / 2;
		
		// One paint is reused for the whole panel. Each block below sets its own colour, size and
		// style before drawing.
		Paint paint = new Paint();
		paint.setTypeface(Typeface.createFromAsset(r.getAssets(),"Fonts/Montserrat-Bold.ttf"));
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(12);
	        
		Canvas canvas = new Canvas(bmClockDial);
		
		canvas.drawBitmap (resizedBitmap, matrix, paint);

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
	    
	    // shadowpaint starts as a copy of paint at size height_y and gets a softer downward
	    // shadow. The large centre texts use it.
	    Paint shadowpaint = newPaint(paint);
	    shadowpaint.setShadowLayer(10, 0.0f, 2.0f, 0x6f0f0f0f);
	    
		// GetThemeBitmap returns a new bitmap on each call, and this method owns it: it is
		// recycled once the scaled copy exists.
		Bitmap bOverlay = GetThemeBitmap();
		
		// The dial is drawn on its own 250-by-250 bitmap centred at (125, 125). Every rotation
		// below pivots on that centre.
		Bitmap actif_clock = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_4444);
		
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
	
		// Each marker uses a 24-hour angle, (hour + minute / 60) / 24 * 360 + 180, so 00:00 points
		// down, 06:00 left, 12:00 up and 18:00 right. Sahur at 04:30 gives 67.5 + 180 = 247.5
		// degrees. Each block saves and restores, so the rotations do not accumulate.
		new_canvas.save();

		/* Sahur */
        
		new_canvas.rotate((((float)solatcalc.SahurHour + ((float)solatcalc.SahurMinute / 60.0f)) / 24.0f) * 360.0f + 180.0f, 125, 125 );
    	Drawable actif_hour_hand_sahur;
    	
    	actif_hour_hand_sahur = r.getDrawable(R.drawable.clock_hour2);
	
	    int DialWidth5 = actif_hour_hand_sahur.getIntrinsicWidth();
	    int DialHeight5 = actif_hour_hand_sahur.getIntrinsicHeight();
    	
	    actif_hour_hand_sahur.setBounds(125 - (DialWidth5/2), 125 - (DialHeight5/2), 125 + (DialWidth5/2), 125 + (DialHeight5/2));
	    
	    // The hand image is skipped when draw_clock_hand is false, but the marker dot below is
	    // still drawn.
	    if (draw_clock_hand) actif_hour_hand_sahur.draw(new_canvas);
	    
	    // The prayer named by solatcalc.WaktuStr gets a green dot. Sahur's idle dot is a lighter
	    // grey than the other idle dots.
	    if (solatcalc.WaktuStr.equals("Sahur")) 
		paint.setColor(Color.rgb(0,255,0));
	    else
	    paint.setColor(Color.rgb(192,192,192));
		
	    paint.setStyle(Paint.Style.FILL);
		
		// The dot sits 108 px above the centre in the rotated frame, so it lands near the rim in
		// the prayer's direction.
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
		
		// The current time is marked on the same 24-hour scale with a smaller yellow dot one pixel
		// further in, so it stays visible when it overlaps a prayer dot.
		Drawable actif_hour_hand;
		
		actif_hour_hand = r.getDrawable(R.drawable.clock_hour2);
		
		int DialWidth7 = actif_hour_hand.getIntrinsicWidth();
		int DialHeight7 = actif_hour_hand.getIntrinsicHeight();
		
		actif_hour_hand.setBounds(125 - (DialWidth7/2), 125 - (DialHeight7/2), 125 + (DialWidth7/2), 125 + (DialHeight7/2));
		
		// solatcalc.Hour, Minute and Second are read as the current time here. If DrawPrayerTime
		// ran earlier on the same solatcalc without a refresh, they hold the last prayer time it
		// drew.
		if (draw_clock_hand) actif_hour_hand.draw(new_canvas);
		
		paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.FILL);
        
        paint.setColor(Color.rgb(255,255,96));
		
		new_canvas.drawCircle(125, 18, 5, paint);
						
		new_canvas.restore();
	        				
		// The normal hour hand uses a 12-hour angle, (hour + minute / 60 + second / 3600) / 12 *
		// 360. At 15:30 that is 465 degrees, which draws the same as 105.
		if (draw_clock_hand) {
			
		new_canvas.save();
	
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
	
		// Minute hand at minute / 60 * 360 degrees with no seconds term, so it moves in
		// whole-minute steps.
		new_canvas.rotate((((float)solatcalc.Minute / 60.0f) * 360), 125, 125 );// Degrees, px, py 
	
		Drawable actif_minute_hand;
		
		actif_minute_hand = r.getDrawable(R.drawable.clock_minute);
		
		int Minute_Length = actif_minute_hand.getIntrinsicWidth();
		int Minute_Height = actif_minute_hand.getIntrinsicHeight();

		actif_minute_hand.setBounds(125 - (Minute_Length/2), 125 - (Minute_Height/2), 125 + (Minute_Length/2), 125 + (Minute_Height/2));
		
		actif_minute_hand.draw(new_canvas);
		
		new_canvas.restore();
							
		}
		
		// The 250-by-250 dial is pasted 83 px down the 425-px panel. The text blocks below fill
		// the bands above and below it.
		canvas.drawBitmap (actif_clock, 0, 83, paint);
		paint.setStyle(Paint.Style.FILL);
		
		Typeface new_typeFace = Typeface.defaultFromStyle(Typeface.BOLD);
		paint.setTypeface(new_typeFace);
		
		new_typeFace = Typeface.createFromAsset(r.getAssets(),"Fonts/Montserrat-Bold.ttf");
	    
	    shadowpaint.setTypeface(new_typeFace);
	    			
		paint.setTypeface(new_typeFace);
		
		paint.setTextSize(20);
		
		// calc_GLT is split into whole degrees and whole minutes with floors. For example, 3.1390
		// gives 3 and floor(0.1390 * 60) = 8, drawn as 3° 8'.
		float degree = (float) Math.floor(solatcalc.calc_GLT);
		double minute = (double) ((solatcalc.calc_GLT - degree) * 60.0);
		float minute_ceil = (float) Math.floor(minute);
		double glt_gbt_sec = (double) ((minute - minute_ceil) * 60.0);
		float glt_gbt_sec_floor = (float) Math.floor(glt_gbt_sec);
		
		/* Draw GLT */
		paint.setColor(Color.rgb(0,0,128)); // Blue
		
		drawHelloRectangle(canvas, String.valueOf((int)degree) + "\u00B0 " + String.valueOf((int)minute_ceil) + '\'', 0, 40, 90, 22, false, paint);
	
		// Same split for calc_GBT, drawn in the box that starts at x 160.
		degree = (float) Math.floor(solatcalc.calc_GBT);
		minute = (double) ((solatcalc.calc_GBT - degree) * 60.0);
		minute_ceil = (float) Math.floor(minute);
		glt_gbt_sec = (double) ((minute - minute_ceil) * 60.0);
		glt_gbt_sec_floor = (float) Math.floor(glt_gbt_sec);
		
		/* Draw GBT */
		drawHelloRectangle(canvas, String.valueOf((int)degree) + "\u00B0 " + String.valueOf((int)minute_ceil) + '\'', 160, 40, 90, 22, false, paint);
	
		paint.setColor(Color.rgb(0,0,64)); 
		
	    Rect bounds_hijri = new Rect();
	     
	    // Shrinks the Hijri date one size at a time from 20 until it is under 170 px wide. If
	    // nothing fits, the loop ends at size 1 and that size is used.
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
	
		// LapseStr names the period that has started. get_language translates it, and on a Friday
		// a started Zohor is shown as Jumaat instead.
		String temp_str = get_language(solatcalc.LapseStr, multi_lang);
		int week = solatcalc.cal.get(Calendar.DAY_OF_WEEK);
		
		// On Friday, Zohor is shown as Jumaat
		if (week == Calendar.FRIDAY && solatcalc.LapseStr.equals("Zohor")) temp_str = get_language("Jumaat", multi_lang);
		
		// Draw the name of the prayer whose time has passed
	    drawHelloRectangle(canvas, temp_str, 0, 116, 250, 24, false, shadowpaint);

	 	// Converts lapse_time in seconds to HH:MM with leading zeros. For example, 3725 gives hour
	 	// 1, minute floor(62.08) - 60 = 2 and second 5, stored as 01:02. Hours of 100 or more keep
	 	// all their digits.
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
        
        // The formatted value is written back to solatcalc.ALapseTime, so other readers of
        // solatcalc see the string drawn here.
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
		
		// The test uses whole minutes within the current hour. With time2solat 600 s the hours are
		// 0 and the minutes 10, so the countdown turns red when alert_prior is above 10;
		// alert_prior is compared as minutes here.
		if ((last_hour_to_solat_double == 0) && ( ((double)last_minute_to_solat_int - ((double)last_hour_to_solat_double*60.0)) < solatcalc.alert_prior) ) shadowpaint.setColor(Color.rgb(255,0,0));
		
		// Draw ToTime (h:mm:ss)
        drawHelloRectangle(canvas, solatcalc.ToTime, 0, 206, 250, 58, false, shadowpaint);
		
		shadowpaint.setTextSize(30);
		shadowpaint.setColor(Color.rgb(0,255,0));

		// Draw next prayer name and time
        drawHelloRectangle(canvas, solatcalc.NextTime, 0, 268, 250, 28, false, shadowpaint);
		
        paint.setColor(Color.rgb(255, 255, 255));
		
		// Falls back to 'My City' when no city is set. The name is always drawn upper-cased.
		String temp_city = CurrCity;
	
		if ("".equals(temp_city)) 
		temp_city = "My City";
		
	    Rect bounds = new Rect();
	     
	    // Fits the upper-cased city name from size 28 downwards until it is under 244 px wide,
	    // leaving 3 px on each side of the 250-px panel.
	    for (int font = 28; font > 0; font--) {
	     
		    	// set font size
		    	paint.setTextSize(font);
		    	
		    	paint.getTextBounds(temp_city.toUpperCase(), 0, temp_city.toUpperCase().length(), bounds);
		    
		    	if (bounds.width() < 250-6)
		    		break;
	    }
	    
	    drawHelloRectangle(canvas, temp_city.toUpperCase(), 2, 4, 246, 30, false, paint);

	    // The top label pair shows Zohor, or Jumaat on Fridays, under solatcalc.JakimZohor in
	    // gold.
	    String temp_str_schedule = get_language("Zohor", multi_lang);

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
	     
	    // Fits the weekday date from size 16 downwards until it is under 164 px wide, then draws
	    // it centred on the bottom row.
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

	 	// The zone code appears only when countrycode is 'MY'. With activity_launch, db_count is
	 	// appended in brackets and the text is red when that count is 0. Otherwise the plain zone
	 	// is drawn in dark blue.
	 	if (solatcalc.countrycode.equals("MY")) {
	 		
		if (db_count > 0) 
		paint.setColor(Color.rgb(0,0,64)); // Blue Black
		else
		paint.setColor(Color.rgb(255,0,0)); // Red

		// Draw zone code
		if (activity_launch) {	
	      drawHelloRectangle(canvas, solatcalc.solatzone + " [" + String.valueOf(db_count) + "]", 2, 405, 50, 20, false, paint);
	 	} else {
		paint.setColor(Color.rgb(0,0,64)); // Blue
	    drawHelloRectangle(canvas, solatcalc.solatzone, 2, 405, 50, 20, false, paint);
	 	}
		
	 	}
		
	 	// Maghrib
	 	temp_str = get_language("Maghrib", multi_lang);
		// The four corner pairs put Syuruk top-left, Asar top-right, Subuh bottom-left and Maghrib
		// bottom-right around the dial. Each is a 24-px gold time above a 16-px dark green name.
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

		// The caller owns the returned 250-by-425 bitmap.
		return bmClockDial;
		
	}

    /**
     * Gap between the clock and its caption in DrawPrayerTime's module tiles. jlang's 'yoffset'
     * wins when present, otherwise 4. optInt returns 0 when the value is not a number.
     */
    public int get_yoffset() {
        
        if(jlang != null) {
            if(jlang.has("yoffset")) {
                return jlang.optInt("yoffset");
            }
        }
        
        return 4;
    }
    
    /**
     * Text size for the prayer name in DrawPrayerTime tiles. jlang's 'fs' wins when present,
     * otherwise 28.
     */
    public int get_font_size() {
        
        if(jlang != null) {
            if(jlang.has("fs")) {
                return jlang.optInt("fs");
            }
        }
        
        return 28;
    }    
    
    /**
     * Translates a label key in this order. A jlang entry wins first. Next come four fixed keys
     * (Break-fast, ZONE, To, TimeTo), each with an English and a second wording. Then comes a
     * string resource named key + '_en' in English, or key + '_id' when countrycode is 'ID'. A
     * non-English call outside 'ID' returns the key itself, so the standard keys double as default
     * text.
     */
    public String get_language(String sstd, boolean bEnglish) {
        
        if(jlang != null) {
            if(jlang.has(sstd)) {
                return jlang.optString(sstd);
            }
        }

        if(sstd.equals("Break-fast")) {
            if(bEnglish) {
                return sstd;
            }
                return "Berbuka";
        }
        
        // ZONE returns the same text whatever bEnglish is.
        if(sstd.equals("ZONE")) {
                return "SOLAT ZONE";
        }

        if(sstd.equals("To")) {
            if(bEnglish) {
                return "To ";
            }
             return "Ke ";
        }
        
        if(sstd.equals("TimeTo")) {
            if(bEnglish) {
                return "Time to ";
            }
             return "Masa ke ";
        }
        
        if(bEnglish) {
            sstd = solatcalc.getStringResourceByName(mContext, sstd + "_en");
        }
        else {
             if(solatcalc.countrycode.equals("ID")) {
                sstd = solatcalc.getStringResourceByName(mContext, sstd + "_id");
            }           
        }       
        
        // In English, a lookup that yields exactly 'Jumaat' becomes 'Jumuah'. jlang entries and
        // the fixed keys above return before this step.
        if(bEnglish) {
            if(sstd.equals("Jumaat")) {
                return "Jumuah";
            }
        }
        
        return sstd;
    }
    
    /**
     * Builds one tile for item num. Items 0 to 9 are prayers in Waktu_Sembahyang order, 10 the
     * current time, 11 the countdown to the next prayer, 12 the silent timer and 13 the zone.
     * bModule true gives a square tile with the small clock and a caption underneath. bModule
     * false gives a widthBox-by-53 strip with a progress bar, times, alert icons and a 50-px clock
     * at the right. bEnglish is passed to get_language.
     */
    private Bitmap DrawPrayerTime(boolean bEnglish, int num, Paint paint, boolean bModule, int widthBox) {

        // Index order here is the num order used everywhere: 0 Tahajjud, 1 Sahur, 2 Imsak, 3
        // Subuh, 4 Syuruk, 5 Dhuha, 6 Zohor, 7 Asar, 8 Maghrib, 9 Isyak, 10 MASA. Strip mode is
        // only reached with num 0 to 9, from DrawList2 and DrawList3. Module mode indexes the
        // array only for 0 to 9.
        String[] Waktu_Sembahyang = {"TAHAJJUD", "SAHUR", "IMSAK", "SUBUH", "SYURUK", "DHUHA", "ZOHOR", "ASAR", "MAGHRIB", "ISYAK", "MASA"};

        int day_of_week = solatcalc.cal.get(Calendar.DAY_OF_WEEK);

        // For countrycode 'ID', entries 3, 4, 6, 7 and 9 are first loaded from the _id resources.
        // The get_language calls that follow then assign entries 0 to 9 in every case.
        if(solatcalc.countrycode.equals("ID")) {
            Waktu_Sembahyang[3] = solatcalc.getStringResourceByName(mContext, "Subuh_id").toUpperCase();
            Waktu_Sembahyang[4] = solatcalc.getStringResourceByName(mContext, "Syuruk_id").toUpperCase();
            Waktu_Sembahyang[6] = solatcalc.getStringResourceByName(mContext, "Zohor_id").toUpperCase();
            Waktu_Sembahyang[7] = solatcalc.getStringResourceByName(mContext, "Asar_id").toUpperCase();
            Waktu_Sembahyang[9] = solatcalc.getStringResourceByName(mContext, "Isyak_id").toUpperCase();
        }

        // get_language returns the English text, the _id text when countrycode is 'ID', or the key
        // itself.
        Waktu_Sembahyang[0] = get_language("Tahajjud", bEnglish);
        Waktu_Sembahyang[1] = get_language("Sahur", bEnglish);
        Waktu_Sembahyang[2] = get_language("Imsak", bEnglish);
        Waktu_Sembahyang[3] = get_language("Subuh", bEnglish);
        Waktu_Sembahyang[4] = get_language("Syuruk", bEnglish);
        Waktu_Sembahyang[5] = get_language("Dhuha", bEnglish);
        Waktu_Sembahyang[6] = get_language("Zohor", bEnglish);
        Waktu_Sembahyang[7] = get_language("Asar", bEnglish);
        Waktu_Sembahyang[8] = get_language("Maghrib", bEnglish);
        Waktu_Sembahyang[9] = get_language("Isyak", bEnglish);
        
        //Zohor is labelled Jumaat on Friday
        if(day_of_week == Calendar.FRIDAY) {
            Waktu_Sembahyang[6] = "JUMAAT";
            Waktu_Sembahyang[6] = get_language("Jumaat", bEnglish);            
        }
        
        // clockBG is a mutable copy of the small clock image. The ring and hands are drawn
        // straight onto it, and in module mode it is pasted into the tile at the end and recycled.
        Bitmap bmp1 = BitmapFactory.decodeResource(r, R.drawable.smallclock);
        Bitmap clockBG = bmp1.copy(Bitmap.Config.ARGB_8888 , true);
        
        Canvas bitmap;
        bitmap = new Canvas(clockBG);
                
        int width = clockBG.getWidth();
        int height = clockBG.getHeight();
        
        // Module tiles are 4 px wider than the clock on each side and 30 px taller, which leaves
        // room for the caption.
        int panelbox = 4;
        
        // centerx is the top, and boxwidth the width, of the caption box that module mode draws on
        // the face. width / 2.3 places that 30-px box near the middle of the clock. Strip mode
        // overrides both values.
        int centerx = (int) (width / 2.3f);
        int boxwidth = width;
        
        //Percentage
        double lapse = solatcalc.lapse_time + solatcalc.time2solat;
        // Strip progress is the elapsed share of the period between the last prayer and the next,
        // in pixels. lapse_time 1800 s and time2solat 5400 s with widthBox 600 give 1800 * 600 /
        // 7200 = 150. If both times are 0, the division gives NaN, and so do the pie angles below.
        float lapsebox = ((float) solatcalc.lapse_time * widthBox) / (float) lapse;
        
        int draw_x_text = 0;
        
        Bitmap scaledBmp = null;
        
        Canvas objCanvas;
        
        //Horizontal panel layout
        if(!bModule) {
            // In the strip layout the time column starts 260 px from the right edge. With widthBox
            // 600, draw_x_text is 340. The prayer time is centred at 415, the elapsed or remaining
            // time at 285 (box from 210), the early icon sits at 458, the main icon at 501 and the
            // small clock at 545.
            draw_x_text = widthBox - 260;
            
            scaledBmp = Bitmap.createBitmap(widthBox, 53, Bitmap.Config.ARGB_4444);
            objCanvas = new Canvas(scaledBmp);

            centerx = 15;
            boxwidth = 150;
            
        }
        else {
            // In module mode only this bitmap is returned. Nothing is drawn on it until the clock
            // is pasted in at the end.
            scaledBmp = Bitmap.createBitmap(width + panelbox * 2, height + 30, Bitmap.Config.ARGB_4444);
            objCanvas = new Canvas(scaledBmp);
        }

        // Whole hours, and minutes within that hour, until the next prayer. For example,
        // time2solat 4500 s gives 1 and 15. The red warning below needs 0 hours and fewer than
        // alert_prior minutes.
        double hour2solat_hh = Math.floor(solatcalc.time2solat / 3600);
        double hour2solat_mm = Math.floor(solatcalc.time2solat / 60) - (hour2solat_hh * 60);
        
        // The first pass paints progress. A prayer equal to LapseStr gets the elapsed pie,
        // clockwise from 12 o'clock, and in the strip a bar from 0 to lapsebox plus LapseTime. A
        // prayer equal to WaktuStr gets the remaining pie, anticlockwise from 12 o'clock, and a
        // bar from lapsebox to the end plus ToTime. Other prayers get no progress.
        switch (num) {            
        case 0:                         
             if(solatcalc.LapseStr.equals("Tahajjud")) {

                // Draw the ring
                paint.setAntiAlias(true);
                paint.setStyle(Style.FILL);
                RectF oval = new RectF(8, 8, width-8, height-8);
                // With lapse_time 1800 in a 7200-s period, the pie spans 1800 / 7200 * 360 = 90
                // degrees.
                double angle = ((360 * solatcalc.lapse_time) / lapse);

                paint.setColor(Color.rgb(255, 128, 0));
                bitmap.drawArc(oval, -90, (float) angle, true, paint);                

                if(!bModule) {
                    paint.setColor(Color.rgb(192, 128, 0));
                    // The bar is 49 px tall, from y 2 to 51, inside the 53-px strip.
                    objCanvas.drawRoundRect(new RectF(0, 2, lapsebox, 51), 1, 1, paint);
                    paint.setTextSize(26);
                    paint.setColor(Color.rgb(255, 255, 255));

                    // LapseTime is centred in the 150-px box that starts 130 px left of the time
                    // column.
                    drawHelloRectangle(objCanvas, solatcalc.LapseTime, draw_x_text - 130, 15, 150, 30, false, paint);
                }
            }

            if(solatcalc.WaktuStr.equals("Tahajjud")) {
                paint.setAntiAlias(true);
                paint.setStyle(Style.FILL);
                RectF oval = new RectF(8, 8, width-8, height-8);
                // Remaining share: (7200 - 1800) / 7200 * 360 = 270 degrees. It is drawn with a
                // negative sweep, so it runs anticlockwise from the top.
                double angle = ((360 * (lapse - solatcalc.lapse_time)) / lapse);
                paint.setColor(Color.rgb(255, 128, 0));
                bitmap.drawArc(oval, -90, (float) -angle, true, paint);

                if (!((hour2solat_hh != 0) || (hour2solat_mm >= solatcalc.alert_prior))) {
                    paint.setColor(Color.rgb(255, 0, 0));
                }

                if(!bModule) {
                    paint.setColor(Color.rgb(192, 128, 0));
                    objCanvas.drawRoundRect(new RectF(lapsebox, 2, widthBox, 51), 1, 1, paint);
                    paint.setTextSize(26);
                    paint.setColor(Color.rgb(255, 255, 255));
                
                    // The remaining time turns red when under an hour and fewer than alert_prior
                    // minutes are left, otherwise it stays white.
                    if ((hour2solat_hh != 0) || (hour2solat_mm >= solatcalc.alert_prior)) {
                        paint.setColor(Color.rgb(255, 255, 255));
                    }
                    else {
                        paint.setColor(Color.rgb(255, 0, 0));
                    }

                    drawHelloRectangle(objCanvas, solatcalc.ToTime, draw_x_text - 130, 15, 150, 30, false, paint);
                }
            }
            break;
        case 1:           	
            if(solatcalc.LapseStr.equals("Sahur")) {
                // Draw the ring
                paint.setAntiAlias(true);
                paint.setStyle(Style.FILL);
                RectF oval = new RectF(8, 8, width-8, height-8);
                double angle = ((360 * solatcalc.lapse_time) / lapse);

                paint.setColor(Color.rgb(255, 128, 0));
                bitmap.drawArc(oval, -90, (float) angle, true, paint);

                if(!bModule) {
                    paint.setColor(Color.rgb(192, 128, 0));
                    objCanvas.drawRoundRect(new RectF(0, 2, lapsebox, 51), 1, 1, paint);
                    paint.setTextSize(26);
                    paint.setColor(Color.rgb(255, 255, 255));

                    drawHelloRectangle(objCanvas, solatcalc.LapseTime, draw_x_text - 130, 15, 150, 30, false, paint);
                }
            }

            if(solatcalc.WaktuStr.equals("Sahur")) {
                paint.setAntiAlias(true);
                paint.setStyle(Style.FILL);
                RectF oval = new RectF(8, 8, width-8, height-8);
                double angle = ((360 * (lapse - solatcalc.lapse_time)) / lapse);
                paint.setColor(Color.rgb(255, 128, 0));
                bitmap.drawArc(oval, -90, (float) -angle, true, paint);

                if ((hour2solat_hh == 0) && (hour2solat_mm < solatcalc.alert_prior)) {
                    paint.setColor(Color.rgb(255, 0, 0));
                }

                if(!bModule) {
                    paint.setColor(Color.rgb(192, 128, 0));
                    objCanvas.drawRoundRect(new RectF(lapsebox, 2, widthBox, 51), 1, 1, paint);
                    paint.setTextSize(26);
                    paint.setColor(Color.rgb(255, 255, 255));
                
                    if ((hour2solat_hh != 0) || (hour2solat_mm >= solatcalc.alert_prior)) {
                        paint.setColor(Color.rgb(255, 255, 255));
                    }
                    else {
                        paint.setColor(Color.rgb(255, 0, 0));
                    }

                    drawHelloRectangle(objCanvas, solatcalc.ToTime, draw_x_text - 130, 15, 150, 30, false, paint);
                }
            }
            break;
        case 2:
            if(solatcalc.LapseStr.equals("Imsak")) {
                // Draw the ring
                paint.setAntiAlias(true);
                paint.setStyle(Style.FILL);
                RectF oval = new RectF(8, 8, width-8, height-8);
                double angle = ((360 * solatcalc.lapse_time) / lapse);

                paint.setColor(Color.rgb(255, 128, 0));
                bitmap.drawArc(oval, -90, (float) angle, true, paint);

                if(!bModule) {
                    paint.setColor(Color.rgb(192, 128, 0));
                    objCanvas.drawRoundRect(new RectF(0, 2, lapsebox, 51), 1, 1, paint);
                    paint.setTextSize(26);
                    paint.setColor(Color.rgb(255, 255, 255));

                    drawHelloRectangle(objCanvas, solatcalc.LapseTime, draw_x_text - 130, 15, 150, 30, false, paint);
                }
            }

            if(solatcalc.WaktuStr.equals("Imsak")) {
                paint.setAntiAlias(true);
                paint.setStyle(Style.FILL);
                RectF oval = new RectF(8, 8, width-8, height-8);
                double angle = ((360 * (lapse - solatcalc.lapse_time)) / lapse);
                paint.setColor(Color.rgb(255, 128, 0));
                bitmap.drawArc(oval, -90, (float) -angle, true, paint);

                if ((hour2solat_hh == 0) && (hour2solat_mm < solatcalc.alert_prior)) {
                    paint.setColor(Color.rgb(255, 0, 0));
                }

                if(!bModule) {
                    paint.setColor(Color.rgb(192, 128, 0));
                    objCanvas.drawRoundRect(new RectF(lapsebox, 2, widthBox, 51), 1, 1, paint);
                    paint.setTextSize(26);
                    paint.setColor(Color.rgb(255, 255, 255));
                
                    if ((hour2solat_hh != 0) || (hour2solat_mm >= solatcalc.alert_prior)) {
                        paint.setColor(Color.rgb(255, 255, 255));
                    }
                    else {
                        paint.setColor(Color.rgb(255, 0, 0));
                    }

                    drawHelloRectangle(objCanvas, solatcalc.ToTime, draw_x_text - 130, 15, 150, 30, false, paint);
                }
            }
            break;
        case 3:
            if(solatcalc.LapseStr.equals("Subuh")) {
                // Draw the ring
                paint.setAntiAlias(true);
                paint.setStyle(Style.FILL);
                RectF oval = new RectF(8, 8, width-8, height-8);
                double angle = ((360 * solatcalc.lapse_time) / lapse);

                paint.setColor(Color.rgb(255, 128, 0));
                bitmap.drawArc(oval, -90, (float) angle, true, paint);                

                if(!bModule) {
                    paint.setColor(Color.rgb(192, 128, 0));
                    objCanvas.drawRoundRect(new RectF(0, 2, lapsebox, 51), 1, 1, paint);
                    paint.setTextSize(26);
                    paint.setColor(Color.rgb(255, 255, 255));

                    drawHelloRectangle(objCanvas, solatcalc.LapseTime, draw_x_text - 130, 15, 150, 30, false, paint);
                }
            }

            if(solatcalc.WaktuStr.equals("Subuh")) {
                paint.setAntiAlias(true);
                paint.setStyle(Style.FILL);
                RectF oval = new RectF(8, 8, width-8, height-8);
                double angle = ((360 * (lapse - solatcalc.lapse_time)) / lapse);
                paint.setColor(Color.rgb(255, 128, 0));
                bitmap.drawArc(oval, -90, (float) -angle, true, paint);

                if ((hour2solat_hh == 0) && (hour2solat_mm < solatcalc.alert_prior)) {
                    paint.setColor(Color.rgb(255, 0, 0));
                }

                if(!bModule) {
                    paint.setColor(Color.rgb(192, 128, 0));
                    objCanvas.drawRoundRect(new RectF(lapsebox, 2, widthBox, 51), 1, 1, paint);
                    paint.setTextSize(26);
                    paint.setColor(Color.rgb(255, 255, 255));
                
                    if ((hour2solat_hh != 0) || (hour2solat_mm >= solatcalc.alert_prior)) {
                        paint.setColor(Color.rgb(255, 255, 255));
                    }
                    else {
                        paint.setColor(Color.rgb(255, 0, 0));
                    }

                    drawHelloRectangle(objCanvas, solatcalc.ToTime, draw_x_text - 130, 15, 150, 30, false, paint);
                }
            }
            break;
        case 4:
            if(solatcalc.LapseStr.equals("Syuruk")) {
                // Draw the ring
                paint.setAntiAlias(true);
                paint.setStyle(Style.FILL);
                RectF oval = new RectF(8, 8, width-8, height-8);
                double angle = ((360 * solatcalc.lapse_time) / lapse);

                paint.setColor(Color.rgb(255, 128, 0));
                bitmap.drawArc(oval, -90, (float) angle, true, paint);

                if(!bModule) {
                    paint.setColor(Color.rgb(192, 128, 0));
                    objCanvas.drawRoundRect(new RectF(0, 2, lapsebox, 51), 1, 1, paint);
                    paint.setTextSize(26);
                    paint.setColor(Color.rgb(255, 255, 255));

                    drawHelloRectangle(objCanvas, solatcalc.LapseTime, draw_x_text - 130, 15, 150, 30, false, paint);
                }
            }

            if(solatcalc.WaktuStr.equals("Syuruk")) {
                paint.setAntiAlias(true);
                paint.setStyle(Style.FILL);
                RectF oval = new RectF(8, 8, width-8, height-8);
                double angle = ((360 * (lapse - solatcalc.lapse_time)) / lapse);
                paint.setColor(Color.rgb(255, 128, 0));
                bitmap.drawArc(oval, -90, (float) -angle, true, paint);

                if ((hour2solat_hh == 0) && (hour2solat_mm < solatcalc.alert_prior)) {
                    paint.setColor(Color.rgb(255, 0, 0));
                }

                if(!bModule) {
                    paint.setColor(Color.rgb(192, 128, 0));
                    objCanvas.drawRoundRect(new RectF(lapsebox, 2, widthBox, 51), 1, 1, paint);
                    paint.setTextSize(26);
                    paint.setColor(Color.rgb(255, 255, 255));
                
                    if ((hour2solat_hh != 0) || (hour2solat_mm >= solatcalc.alert_prior)) {
                        paint.setColor(Color.rgb(255, 255, 255));
                    }
                    else {
                        paint.setColor(Color.rgb(255, 0, 0));
                    }

                    drawHelloRectangle(objCanvas, solatcalc.ToTime, draw_x_text - 130, 15, 150, 30, false, paint);
                }
            }
            break;
        case 5:
            // Dhuha's span loses 9 minutes (540 s). If more than 540 s remain they come off the
            // remaining time, otherwise the shortfall comes off the elapsed time. For example,
            // time2solat 3600 and lapse_time 1200 give temp1 3060 and dhuha 4260. time2solat 300
            // and lapse_time 6000 give temp2 5760 and dhuha 6060.
            if(solatcalc.LapseStr.equals("Dhuha")) {
                // Draw the ring
                double temp1 = solatcalc.time2solat;
                double temp2 = solatcalc.lapse_time;
                if (temp1 > 9*60) {
                    temp1 -= 9*60;
                } else {
                    temp2 -= (9*60 - temp1);
                }
                double dhuha = temp1 + temp2;
                
                // This bar is scaled to 550 px rather than widthBox, and the pie angle below
                // divides the full lapse_time by the shortened span. With 1200 s over 4260 the bar
                // is about 154.9 px.
                lapsebox = (float) temp2 * 550 / (float) dhuha;

                paint.setAntiAlias(true);
                paint.setStyle(Style.FILL);
                RectF oval = new RectF(8, 8, width-8, height-8);
                double angle = ((360 * solatcalc.lapse_time) / dhuha);

                paint.setColor(Color.rgb(255, 128, 0));
                // The Dhuha span also applies to the remaining ring below
                lapse = dhuha;
                bitmap.drawArc(oval, -90, (float) angle, true, paint);                

                if(!bModule) {
                    paint.setColor(Color.rgb(192, 128, 0));
                    objCanvas.drawRoundRect(new RectF(0, 2, lapsebox, 51), 1, 1, paint);
                    paint.setTextSize(26);
                    paint.setColor(Color.rgb(255, 255, 255));

                    drawHelloRectangle(objCanvas, solatcalc.LapseTime, draw_x_text - 130, 15, 150, 30, false, paint);
                }
            }

            // If Dhuha is also WaktuStr in the same call, the remaining pie uses the shortened
            // span set above; otherwise lapse is still the plain period.
            if(solatcalc.WaktuStr.equals("Dhuha")) {
                paint.setAntiAlias(true);
                paint.setStyle(Style.FILL);
                RectF oval = new RectF(8, 8, width-8, height-8);
                double angle = ((360 * (lapse - solatcalc.lapse_time)) / lapse);
                paint.setColor(Color.rgb(255, 128, 0));
                bitmap.drawArc(oval, -90, (float) -angle, true, paint);

                if ((hour2solat_hh == 0) && (hour2solat_mm < solatcalc.alert_prior)) {
                    paint.setColor(Color.rgb(255, 0, 0));
                }
                if(!bModule) {
                    paint.setColor(Color.rgb(192, 128, 0));
                    objCanvas.drawRoundRect(new RectF(lapsebox, 2, widthBox, 51), 1, 1, paint);
                    paint.setTextSize(26);
                    paint.setColor(Color.rgb(255, 255, 255));
                
                    if ((hour2solat_hh != 0) || (hour2solat_mm >= solatcalc.alert_prior)) {
                        paint.setColor(Color.rgb(255, 255, 255));
                    }
                    else {
                        paint.setColor(Color.rgb(255, 0, 0));
                    }

                    drawHelloRectangle(objCanvas, solatcalc.ToTime, draw_x_text - 130, 15, 150, 30, false, paint);
                }
            }
            break;
        case 6:
            if (solatcalc.LapseStr.equals("Zohor")) {
                // Draw the ring
                paint.setAntiAlias(true);
                paint.setStyle(Style.FILL);
                RectF oval = new RectF(8, 8, width - 8, height - 8);
                double angle = ((360 * solatcalc.lapse_time) / lapse);

                paint.setColor(Color.rgb(255, 128, 0));
                bitmap.drawArc(oval, -90, (float) angle, true, paint);
                
                if(!bModule) {
                    paint.setColor(Color.rgb(192, 128, 0));
                    objCanvas.drawRoundRect(new RectF(0, 2, lapsebox, 51), 1, 1, paint);
                    paint.setTextSize(26);
                    paint.setColor(Color.rgb(255, 255, 255));

                    drawHelloRectangle(objCanvas, solatcalc.LapseTime, draw_x_text - 130, 15, 150, 30, false, paint);
                }
            }

            if (solatcalc.WaktuStr.equals("Zohor")) {
                paint.setAntiAlias(true);
                paint.setStyle(Style.FILL);
                RectF oval = new RectF(8, 8, width - 8, height - 8);
                double angle = ((360 *  (lapse - solatcalc.lapse_time)) / lapse);
                paint.setColor(Color.rgb(255, 128, 0));
                bitmap.drawArc(oval, -90, (float) -angle, true, paint);
                if ((hour2solat_hh == 0) && (hour2solat_mm < solatcalc.alert_prior)) {
                    paint.setColor(Color.rgb(255, 0, 0));
                }
                if(!bModule) {
                    paint.setColor(Color.rgb(192, 128, 0));
                    objCanvas.drawRoundRect(new RectF(lapsebox, 2, widthBox, 51), 1, 1, paint);
                    paint.setTextSize(26);
                    paint.setColor(Color.rgb(255, 255, 255));
                
                    if ((hour2solat_hh != 0) || (hour2solat_mm >= solatcalc.alert_prior)) {
                        paint.setColor(Color.rgb(255, 255, 255));
                    }
                    else {
                        paint.setColor(Color.rgb(255, 0, 0));
                    }
                    drawHelloRectangle(objCanvas, solatcalc.ToTime, draw_x_text - 130, 15, 150, 30, false, paint);
                }
            }
            break;
        case 7:
            if (solatcalc.LapseStr.equals("Asar")) {
                // Draw the ring
                paint.setAntiAlias(true);
                paint.setStyle(Style.FILL);
                RectF oval = new RectF(8, 8, width - 8, height - 8);
                double angle = ((360 * solatcalc.lapse_time) / lapse);

                paint.setColor(Color.rgb(255, 128, 0));
                bitmap.drawArc(oval, -90, (float) angle, true, paint);
                if(!bModule) {
                    paint.setColor(Color.rgb(192, 128, 0));
                    objCanvas.drawRoundRect(new RectF(0, 2, lapsebox, 51), 1, 1, paint);
                    paint.setTextSize(26);
                    paint.setColor(Color.rgb(255, 255, 255));

                    drawHelloRectangle(objCanvas, solatcalc.LapseTime, draw_x_text - 130, 15, 150, 30, false, paint);
                }
            }

            if (solatcalc.WaktuStr.equals("Asar")) {
                paint.setAntiAlias(true);
                paint.setStyle(Style.FILL);
                RectF oval = new RectF(8, 8, width - 8, height - 8);
                double angle = ((360 * (lapse - solatcalc.lapse_time)) / lapse);
                paint.setColor(Color.rgb(255, 128, 0));
                bitmap.drawArc(oval, -90, (float) -angle, true, paint);
                if ((hour2solat_hh == 0) && (hour2solat_mm < solatcalc.alert_prior)) {
                    paint.setColor(Color.rgb(255, 0, 0));
                }
                if(!bModule) {
                    paint.setColor(Color.rgb(192, 128, 0));
                    objCanvas.drawRoundRect(new RectF(lapsebox, 2, widthBox, 51), 1, 1, paint);
                    paint.setTextSize(26);
                    paint.setColor(Color.rgb(255, 255, 255));
                
                    if ((hour2solat_hh != 0) || (hour2solat_mm >= solatcalc.alert_prior)) {
                        paint.setColor(Color.rgb(255, 255, 255));
                    }
                    else {
                        paint.setColor(Color.rgb(255, 0, 0));
                    }
                    drawHelloRectangle(objCanvas, solatcalc.ToTime, draw_x_text - 130, 15, 150, 30, false, paint);
                }
            }
            break;
        case 8:
            if (solatcalc.LapseStr.equals("Maghrib")) {
                // Draw the ring
                paint.setAntiAlias(true);
                paint.setStyle(Style.FILL);
                RectF oval = new RectF(8, 8, width - 8, height - 8);
                double angle = ((360 * solatcalc.lapse_time) / lapse);

                paint.setColor(Color.rgb(255, 128, 0));
                bitmap.drawArc(oval, -90, (float) angle, true, paint);
                
                if(!bModule) {
                    paint.setColor(Color.rgb(192, 128, 0));
                    objCanvas.drawRoundRect(new RectF(0, 2, lapsebox, 51), 1, 1, paint);
                    paint.setTextSize(26);
                    paint.setColor(Color.rgb(255, 255, 255));

                    drawHelloRectangle(objCanvas, solatcalc.LapseTime, draw_x_text - 130, 15, 150, 30, false, paint);
                }
            }

            if (solatcalc.WaktuStr.equals("Maghrib")) {
                paint.setAntiAlias(true);
                paint.setStyle(Style.FILL);
                RectF oval = new RectF(8, 8, width - 8, height - 8);
                double angle = ((360 *  (lapse - solatcalc.lapse_time)) / lapse);
                paint.setColor(Color.rgb(255, 128, 0));
                bitmap.drawArc(oval, -90, (float) -angle, true, paint);    
                if ((hour2solat_hh == 0) && (hour2solat_mm < solatcalc.alert_prior)) {
                    paint.setColor(Color.rgb(255, 0, 0));
                }
                if(!bModule) {
                    paint.setColor(Color.rgb(192, 128, 0));
                    objCanvas.drawRoundRect(new RectF(lapsebox, 2, widthBox, 51), 1, 1, paint);
                    paint.setTextSize(26);
                    paint.setColor(Color.rgb(255, 255, 255));
                
                    if ((hour2solat_hh != 0) || (hour2solat_mm >= solatcalc.alert_prior)) {
                        paint.setColor(Color.rgb(255, 255, 255));
                    }
                    else {
                        paint.setColor(Color.rgb(255, 0, 0));
                    }
                    drawHelloRectangle(objCanvas, solatcalc.ToTime, draw_x_text - 130, 15, 150, 30, false, paint);
                }
            }
            break;
        case 9:
            if (solatcalc.LapseStr.equals("Isyak")) {
                // Draw the ring
                paint.setAntiAlias(true);
                paint.setStyle(Style.FILL);
                RectF oval = new RectF(8, 8, width - 8, height - 8);
                double angle = ((360 * solatcalc.lapse_time) / lapse);

                paint.setColor(Color.rgb(255, 128, 0));
                bitmap.drawArc(oval, -90, (float) angle, true, paint);
                if(!bModule) {
                    paint.setColor(Color.rgb(192, 128, 0));
                    objCanvas.drawRoundRect(new RectF(0, 2, lapsebox, 51), 1, 1, paint);
                    paint.setTextSize(26);
                    paint.setColor(Color.rgb(255, 255, 255));

                    drawHelloRectangle(objCanvas, solatcalc.LapseTime, draw_x_text - 130, 15, 150, 30, false, paint);
                }
            }

            if (solatcalc.WaktuStr.equals("Isyak")) {
                paint.setAntiAlias(true);
                paint.setStyle(Style.FILL);
                RectF oval = new RectF(8, 8, width - 8, height - 8);
                double angle = ((360 *  (lapse - solatcalc.lapse_time)) / lapse);
                paint.setColor(Color.rgb(255, 128, 0));
                bitmap.drawArc(oval, -90, (float) -angle, true, paint);                
                if(!bModule) {
                    paint.setColor(Color.rgb(192, 128, 0));
                    objCanvas.drawRoundRect(new RectF(lapsebox, 2, widthBox, 51), 1, 1, paint);
                    paint.setTextSize(26);
                    paint.setColor(Color.rgb(255, 255, 255));

                    // In strip mode the Isyak remaining time stays white unless under an hour with
                    // fewer than alert_prior minutes left.
                    if (hour2solat_hh == 0) {
                        if (hour2solat_mm < solatcalc.alert_prior) {
                            paint.setColor(Color.rgb(255, 0, 0));
                        }
                    }
                    drawHelloRectangle(objCanvas, solatcalc.ToTime, draw_x_text - 130, 15, 150, 30, false, paint);
                }
            }
            break;
        // Current-time tile: a full green disc behind the hands.
        case 10:
            paint.setAntiAlias(true);
            paint.setStyle(Style.FILL);
            RectF oval = new RectF(8, 8, width - 8, height - 8);
            double angle = 360;

            paint.setColor(Color.rgb(0, 255, 0));
            bitmap.drawArc(oval, -90, (float) angle, true, paint);
            break;
        // Countdown tile: a full disc in a fixed colour, switched to red when under an hour and
        // fewer than alert_prior minutes remain.
        case 11:
            paint.setAntiAlias(true);
            paint.setStyle(Style.FILL);
            RectF oval2 = new RectF(8, 8, width - 8, height - 8);
            double angle2 = 360;

            paint.setColor(Color.rgb(128, 128, 0));
            if (!((hour2solat_hh != 0) || (hour2solat_mm >= solatcalc.alert_prior))) {
                paint.setColor(Color.rgb(255, 0, 0));
            }
            bitmap.drawArc(oval2, -90, (float) -angle2, true, paint);

            break;
        // Silent-timer tile: a full disc in a fixed colour.
        case 12:
            paint.setAntiAlias(true);
            paint.setStyle(Style.FILL);
            RectF oval3 = new RectF(8, 8, width - 8, height - 8);
            double angle3 = 360;

            paint.setColor(Color.rgb(128, 64, 64));                

            bitmap.drawArc(oval3, -90, (float) angle3, true, paint);
            break;
        // Zone tile: a green disc when solatzone is non-empty, a different fixed colour when it is
        // empty.
        case 13:
            paint.setAntiAlias(true);
            paint.setStyle(Style.FILL);
            RectF oval4 = new RectF(8, 8, width - 8, height - 8);
            double angle4 = 360;

            if (solatcalc.solatzone.length() > 0) {
                paint.setColor(Color.rgb(0, 128, 0));        
            }
            else {
                paint.setColor(Color.rgb(255, 128, 0));        
            }

            bitmap.drawArc(oval4, -90, (float) -angle4, true, paint);

            break;
        }

        double hour;
        double minute;
        double second;
        double angle;

        float Daysbox = 360;

        //Draw clock face and hands
        Drawable NiddleHour;
        Bitmap bmpSound;
        Drawable ClockMinute = r.getDrawable(R.drawable.clock_minute_step2);
        Drawable SmallClock = r.getDrawable(R.drawable.smallclock);

        // fs_x and fs_y are the clock centre, half the drawable's intrinsic size. Every hand and
        // tick below pivots on this point.
        int fs_x = (int) SmallClock.getIntrinsicWidth() / 2;
        int fs_y = (int) SmallClock.getIntrinsicHeight() / 2;
        
        int cx = 0;
        int cy = 0;
                
        // Draw hour marks of clock
        for (int i = 0; i < 60; i++) {
            // Only every fifth step draws a tick, giving 12 marks 30 degrees apart. The other 48
            // iterations just save and restore.
            bitmap.save();            
            Daysbox = (float) i / 60 * 360;
            bitmap.rotate(Daysbox, fs_x, fs_y);
            NiddleHour = ClockMinute;

            if (i % 5 == 0) {
                cx = NiddleHour.getIntrinsicWidth();
                cy = NiddleHour.getIntrinsicHeight();

                cx = cx / 2;
                cy = cy / 2;

                NiddleHour.setBounds(fs_x - cx, fs_y - cy, fs_x + cx, fs_y + cy);
                NiddleHour.draw(bitmap);
            }

            bitmap.restore();
        }        

        Drawable RealClock;
            
        // The plain hour needle is drawn unrotated on every tile except the countdown (11) and
        // zone (13) tiles.
        if (!((num == 11) || (num == 13))) {
            // Draw the Hour Niddle
            bitmap.save();
            RealClock = r.getDrawable(R.drawable.clock_hour2);
            
            cx = RealClock.getIntrinsicWidth();
            cy = RealClock.getIntrinsicHeight();

            cx = cx / 2;
            cy = cy / 2;

            RealClock.setBounds(fs_x - cx, fs_y - cy, fs_x + cx, fs_y + cy);
            RealClock.draw(bitmap);
            bitmap.restore();            
        }
        
        // The second pass draws the item's own time on the small clock, plus its text. Prayers use
        // a 12-hour angle for the hour hand and minute / 60 * 360 for the minute hand. Asar at
        // 16:45 gives 16.75 / 12 * 360 = 502.5 degrees, drawn like 142.5, and a 270-degree minute
        // hand.
        switch (num) {
        case 0:
            cx = 0;
            bitmap.save();
            // These cases overwrite solatcalc.Hour, Minute and Second with a prayer time, so after
            // any DrawPrayerTime call those fields stop holding the clock time until solatcalc
            // refreshes them. Cases 0 and 1 store the Imsak time there, while their hands use the
            // Tahajjud and Sahur fields directly.
            solatcalc.Hour = solatcalc.HourImsak;
            solatcalc.Minute = solatcalc.MinuteImsak;
            solatcalc.Second = 0;

            angle = ((float) solatcalc.TahajudHour + (float) solatcalc.TahajudMinute / 60 + (float) cx / 60) / 12 * 360;

            bitmap.rotate((float) angle, fs_x, fs_y);
            RealClock = r.getDrawable(R.drawable.clock_real_hour2);

            cx = RealClock.getIntrinsicWidth();
            cy = RealClock.getIntrinsicHeight();

            cx = cx / 2;
            cy = cy / 2;

            RealClock.setBounds(fs_x - cx, fs_y - cy, fs_x + cx, fs_y + cy);
            RealClock.draw(bitmap);
            bitmap.restore();

            bitmap.save();
            angle = (float) solatcalc.TahajudMinute / 60 * 360;
            bitmap.rotate((float) angle, fs_x, fs_y);

            NiddleHour = r.getDrawable(R.drawable.clock_minute2);

            cx = NiddleHour.getIntrinsicWidth();
            cy = NiddleHour.getIntrinsicHeight();

            cx = cx / 2;
            cy = cy / 2;

            NiddleHour.setBounds(fs_x - cx, fs_y - cy, fs_x + cx, fs_y + cy);
            NiddleHour.draw(bitmap);
            bitmap.restore();            

            paint.setTextSize(42);
            paint.setColor(Color.rgb(255, 255, 255));

            if (solatcalc.LapseStr.equals("Tahajjud")) {
                paint.setColor(Color.rgb(0, 255, 0));
            }

            // Strip mode draws the time in the column at size 26, then the alert icon. Module mode
            // draws the time as a caption on the face instead.
            if(!bModule) {
                paint.setTextSize(26);

                drawHelloRectangle(objCanvas, solatcalc.TahajudTime, draw_x_text, 15, 150, 30, false, paint);

                //Check Tahajjudd Azan Notify
                int iLapseTimeX = 161;

                // Icon choice: off when this prayer's alert or the master azan_notify is false.
                // Otherwise the icon is mute when this prayer or every main alert is muted, and on
                // in the remaining case.
                if ((bTahajjudNotify) && (azan_notify)) {
                    if (bMuteTahajjud || bMuteAzan) {
                        bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundmute);
                    }
                    else {
                        bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundon);
                    }
                }
                else {
                    bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundoff);
                }

                // Scales the icon to 45 by 45 px whatever its source size; a 90-by-60 icon gets
                // factors 0.5 and 0.75.
                float r1 = 45.0f /  bmpSound.getWidth();
                float r2 = 45.0f / bmpSound.getHeight();

                Matrix matrix = new Matrix();
                matrix.postScale(r1, r2);

                Bitmap bmp = Bitmap.createBitmap(bmpSound , 0, 0, bmpSound.getWidth() , bmpSound.getHeight() , matrix , true);
                bmpSound.recycle();

                // showNotificationIcon only hides the icon; it is still decoded, scaled and
                // recycled.
                if (showNotificationIcon) {
                    objCanvas.drawBitmap(bmp, draw_x_text + iLapseTimeX, 5, paint);                
                }

                bmp.recycle();
            }
            else {
                // Module mode writes the time as a caption across the face, at y centerx within a
                // box boxwidth wide.
                drawHelloRectangle(bitmap, solatcalc.TahajudTime, draw_x_text, centerx, boxwidth, 30, false, paint);
            }
            break;
        case 1:    
            cx = 0;
            bitmap.save();

            solatcalc.Hour = solatcalc.HourImsak;
            solatcalc.Minute = solatcalc.MinuteImsak;
            solatcalc.Second = 0;

            angle = ((float) solatcalc.SahurHour + (float) solatcalc.SahurMinute / 60 + (float) cx / 60) / 12 * 360;

            bitmap.rotate((float) angle, fs_x, fs_y);
            RealClock = r.getDrawable(R.drawable.clock_real_hour2);

            cx = RealClock.getIntrinsicWidth();
            cy = RealClock.getIntrinsicHeight();

            cx = cx / 2;
            cy = cy / 2;

            RealClock.setBounds(fs_x - cx, fs_y - cy, fs_x + cx, fs_y + cy);
            RealClock.draw(bitmap);
            bitmap.restore();

            bitmap.save();
            angle = (double)solatcalc.SahurMinute / 60 * 360;
            bitmap.rotate((float) angle, fs_x, fs_y);

            NiddleHour = r.getDrawable(R.drawable.clock_minute2);

            cx = NiddleHour.getIntrinsicWidth();
            cy = NiddleHour.getIntrinsicHeight();

            cx = cx / 2;
            cy = cy / 2;

            NiddleHour.setBounds(fs_x - cx, fs_y - cy, fs_x + cx, fs_y + cy);
            NiddleHour.draw(bitmap);
            bitmap.restore();

            paint.setTextSize(42);
            paint.setColor(Color.rgb(255, 255, 255));

            if (solatcalc.LapseStr.equals("Sahur")) {
                paint.setColor(Color.rgb(0, 255, 0));
            }

            if(!bModule) {
                paint.setTextSize(26);

                drawHelloRectangle(objCanvas, solatcalc.SahurTime, draw_x_text, 15, 150, 30, false, paint);                

                //Check Sahur Azan Notify
                int iLapseTimeX = 161;

                //Limit Sahur notification to Monday and Thursday fasting days
                boolean enable_this_day = bSahurNotify;
                
                // The fasting-day filter applies only when the Sahur alert is on. The weekday test
                // comes first: Monday or Thursday, or Sunday or Wednesday when hijri_maghrib_off
                // is 1. Hijri rules then override in order, later ones winning: days 13 to 15 on,
                // month 9 on, month 10 day 1 off, month 12 days 10 to 13 off, month 12 day 9 on,
                // month 1 day 10 on. For example, a Tuesday on month 12 day 13 ends off.
                if(bSahurNotify && bEnableMondayAndThursdayOnly) {
                    if( (day_of_week == Calendar.THURSDAY) || (day_of_week == Calendar.MONDAY)){
                        enable_this_day = true; 
                    }
                    else {
                        enable_this_day = false; 
                    }
                    
                    // hijri_maghrib_off set to 1 moves the weekday test one day earlier, to Sunday
                    // and Wednesday.
                    if(solatcalc.hijri_maghrib_off == 1) {
                        if( (day_of_week == Calendar.WEDNESDAY) || (day_of_week == Calendar.SUNDAY)){
                            enable_this_day = true; 
                        }
                        else {
                            enable_this_day = false; 
                        }
                    }
                    
                    //Enabled Sahur on the 13th, 14th and 15th of every month
                    if((solatcalc.h_d == 13) || (solatcalc.h_d == 14) || (solatcalc.h_d == 15)) {
                        enable_this_day = true; 
                    }

                    //Enabled Sahur at Ramadhan always
                    if(solatcalc.h_m == 9) {
                        enable_this_day = true; 
                    }
                    
                    //Disable Sahur at 1st Shawal
                    if((solatcalc.h_m == 10) && (solatcalc.h_d == 1)) {
                        enable_this_day = false; 
                    }
                    
                    //Disable Sahur at 10, 11, 12, and 13 Zulhijjah
                    if((solatcalc.h_m == 12) && ( (solatcalc.h_d == 10) || (solatcalc.h_d == 11) || (solatcalc.h_d == 12) || (solatcalc.h_d == 13))) {
                        enable_this_day = false; 
                    }
                    
                    //Enabled Sahur fasting on 9th Zulhijjah
                    if((solatcalc.h_m == 12) && (solatcalc.h_d == 9)) {
                        enable_this_day = true; 
                    }
                    
                    //Enabled Sahur fasting on 10th Muharram
                    if((solatcalc.h_m == 1) && (solatcalc.h_d == 10)) {
                        enable_this_day = true; 
                    }
               }
                                
               // The same on, mute and off rule as the other prayers, with enable_this_day in
               // place of bSahurNotify.
               if ((enable_this_day) && (azan_notify)) {
                    if (bMuteSahur || bMuteAzan) {
                        bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundmute);
                    }
                    else {
                        bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundon);
                    }
                }
                else {
                    bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundoff);
                }

                float r1 = 45.0f /  bmpSound.getWidth();
                float r2 = 45.0f / bmpSound.getHeight();

                Matrix matrix = new Matrix();
                matrix.postScale(r1, r2);

                Bitmap bmp = Bitmap.createBitmap(bmpSound , 0, 0, bmpSound.getWidth() , bmpSound.getHeight() , matrix , true);
                bmpSound.recycle();

                if (showNotificationIcon) {
                    objCanvas.drawBitmap(bmp, draw_x_text + iLapseTimeX, 5, paint);                
                }

                bmp.recycle();

            }
            else {
                drawHelloRectangle(bitmap, solatcalc.SahurTime, draw_x_text, centerx, boxwidth, 30, false, paint);
            }
            break;
        case 2:
             cx = 0;
            bitmap.save();
            solatcalc.Hour = solatcalc.HourImsak;
            solatcalc.Minute = solatcalc.MinuteImsak;
            solatcalc.Second = 0;

            hour = solatcalc.Hour;
            minute = solatcalc.Minute;
            second = solatcalc.Second;

            hour += minute / 60;
            hour += (float) second / 3600;
            angle = (hour + (float) cx / 60) / 12 * 360;

            bitmap.rotate((float) angle, fs_x, fs_y);
            RealClock = r.getDrawable(R.drawable.clock_real_hour2);

            cx = RealClock.getIntrinsicWidth();
            cy = RealClock.getIntrinsicHeight();

            cx = cx / 2;
            cy = cy / 2;

            RealClock.setBounds(fs_x - cx, fs_y - cy, fs_x + cx, fs_y + cy);
            RealClock.draw(bitmap);
            bitmap.restore();

            bitmap.save();
            angle = (double) solatcalc.Minute / 60 * 360;
            bitmap.rotate((float) angle, fs_x, fs_y);

            NiddleHour = r.getDrawable(R.drawable.clock_minute2);

            cx = NiddleHour.getIntrinsicWidth();
            cy = NiddleHour.getIntrinsicHeight();

            cx = cx / 2;
            cy = cy / 2;

            NiddleHour.setBounds(fs_x - cx, fs_y - cy, fs_x + cx, fs_y + cy);
            NiddleHour.draw(bitmap);
            bitmap.restore();

            paint.setTextSize(42);
            paint.setColor(Color.rgb(255, 255, 255));

            if (solatcalc.LapseStr.equals("Imsak")) {
                paint.setColor(Color.rgb(0, 255, 0));
            }

            if(!bModule) {
                paint.setTextSize(26);

                // Imsak shows solatcalc.JakimImsak and only the early-alert icon, in the 161 slot.
                drawHelloRectangle(objCanvas, solatcalc.JakimImsak, draw_x_text, 15, 150, 30, false, paint);
                
                //Check Imsak Early Azan Notify
                int iLapseTimeX = 161;

                 if ((bImsakEarlyNotify) && (azan_notify)) {
                    if (bMutePreImsak || bMutePreAzan) {
                        bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundmute);
                    }
                    else {
                        bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundon);
                    }
                }
                else {
                    bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundoff);
                }

                float r1 = 45.0f /  bmpSound.getWidth();
                float r2 = 45.0f / bmpSound.getHeight();

                Matrix matrix = new Matrix();
                matrix.postScale(r1, r2);

                Bitmap bmp = Bitmap.createBitmap(bmpSound , 0, 0, bmpSound.getWidth() , bmpSound.getHeight() , matrix , true);
                bmpSound.recycle();

                if (showNotificationIcon) {
                    objCanvas.drawBitmap(bmp, draw_x_text + iLapseTimeX, 5, paint);                
                }

                bmp.recycle();
            }
            else {
                drawHelloRectangle(bitmap, solatcalc.JakimImsak, draw_x_text, centerx, boxwidth, 30, false, paint);
            }
            break;        
        case 3:
             cx = 0;
            bitmap.save();
            solatcalc.Hour = solatcalc.HourSubuh;
            solatcalc.Minute = solatcalc.MinuteSubuh;
            solatcalc.Second = 0;

            hour = solatcalc.Hour;
            minute = solatcalc.Minute;
            second = solatcalc.Second;

            hour += minute / 60;
            hour += (float) second / 3600;
            angle = (hour + (float) cx / 60) / 12 * 360;

            bitmap.rotate((float) angle, fs_y, fs_y);
            RealClock = r.getDrawable(R.drawable.clock_real_hour2);

            cx = RealClock.getIntrinsicWidth();
            cy = RealClock.getIntrinsicHeight();

            cx = cx / 2;
            cy = cy / 2;

            RealClock.setBounds(fs_x - cx, fs_y - cy, fs_x + cx, fs_y + cy);
            RealClock.draw(bitmap);
            bitmap.restore();

            bitmap.save();
            angle = (double) solatcalc.Minute / 60 * 360;
            bitmap.rotate((float) angle, fs_x, fs_y);

            NiddleHour = r.getDrawable(R.drawable.clock_minute2);

            cx = NiddleHour.getIntrinsicWidth();
            cy = NiddleHour.getIntrinsicHeight();

            cx = cx / 2;
            cy = cy / 2;

            NiddleHour.setBounds(fs_x - cx, fs_y - cy, fs_x + cx, fs_y + cy);
            NiddleHour.draw(bitmap);
            bitmap.restore();

            paint.setTextSize(42);
            paint.setColor(Color.rgb(255, 255, 255));

            if (solatcalc.LapseStr.equals("Subuh")) {
                paint.setColor(Color.rgb(0, 255, 0));
            }

            if(!bModule) {
                paint.setTextSize(26);

                drawHelloRectangle(objCanvas, solatcalc.JakimSubuh, draw_x_text, 15, 150, 30, false, paint);
                
                //Check Subuh Early Azan Notify
                int iLapseTimeX = 118;

                 // Subuh, Zohor, Asar, Maghrib and Isyak show two icons: the early alert at
                 // draw_x_text + 118 and the main alert at draw_x_text + 161.
                 if ((bSubuhEarlyNotify) && (azan_notify)) {
                    if (bMutePreSubuh || bMutePreAzan) {
                        bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundmute);
                    }
                    else {
                        bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundon);
                    }
                }
                else {
                    bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundoff);
                }

                float r1 = 45.0f /  bmpSound.getWidth();
                float r2 = 45.0f / bmpSound.getHeight();

                Matrix matrix = new Matrix();
                matrix.postScale(r1, r2);

                Bitmap bmp = Bitmap.createBitmap(bmpSound , 0, 0, bmpSound.getWidth() , bmpSound.getHeight() , matrix , true);

                if (showNotificationIcon) {
                    objCanvas.drawBitmap(bmp, draw_x_text + iLapseTimeX, 5, paint);                
                }

                //Check Subuh Azan Notify
                iLapseTimeX = 161;
                
                if ((bSubuhNotify) && (azan_notify)) {
                    if (bMuteSubuh || bMuteAzan) {
                        bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundmute);
                    }
                    else {
                        bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundon);
                    }
                }
                else {
                    bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundoff);
                }

                // The second icon reuses the scale of the first
                bmp = Bitmap.createBitmap(bmpSound , 0, 0, bmpSound.getWidth() , bmpSound.getHeight() , matrix , true);
                bmpSound.recycle();

                if (showNotificationIcon) {
                    objCanvas.drawBitmap(bmp, draw_x_text + iLapseTimeX, 5, paint);                
                }

                bmp.recycle();
            }
            else {
                drawHelloRectangle(bitmap, solatcalc.JakimSubuh, draw_x_text, centerx, boxwidth, 30, false, paint);
            }
            break;
        case 4:
            cx = 0;
            bitmap.save();

            solatcalc.Hour = solatcalc.HourSyuruk;
            solatcalc.Minute = solatcalc.MinuteSyuruk;
            solatcalc.Second = 0;

            hour = solatcalc.Hour;
            minute = solatcalc.Minute;
            second = solatcalc.Second;

            hour += minute / 60;
            hour += (float) second / 3600;
            angle = (hour + (float) cx / 60) / 12 * 360;

            bitmap.rotate((float) angle, fs_x, fs_y);
            RealClock = r.getDrawable(R.drawable.clock_real_hour2);

            cx = RealClock.getIntrinsicWidth();
            cy = RealClock.getIntrinsicHeight();

            cx = cx / 2;
            cy = cy / 2;

            RealClock.setBounds(fs_x - cx, fs_y - cy, fs_x + cx, fs_y + cy);
            RealClock.draw(bitmap);
            bitmap.restore();

            bitmap.save();
            angle = (double) solatcalc.Minute / 60 * 360;
            bitmap.rotate((float) angle, fs_x, fs_y);

            NiddleHour = r.getDrawable(R.drawable.clock_minute2);

            cx = NiddleHour.getIntrinsicWidth();
            cy = NiddleHour.getIntrinsicHeight();

            cx = cx / 2;
            cy = cy / 2;

            NiddleHour.setBounds(fs_x - cx, fs_y - cy, fs_x + cx, fs_y + cy);
            NiddleHour.draw(bitmap);
            bitmap.restore();
                       
            paint.setTextSize(42);
            paint.setColor(Color.rgb(255, 255, 255));
            if (solatcalc.LapseStr.equals("Syuruk")) {
                paint.setColor(Color.rgb(0, 255, 0));
            }

            if(!bModule) {
                paint.setTextSize(26);

                drawHelloRectangle(objCanvas, solatcalc.JakimSyuruk, draw_x_text, 15, 150, 30, false, paint);
                
                //Check Syuruk Azan Notify
                int iLapseTimeX = 161;

                 if ((bSyurukNotify) && (azan_notify)) {
                    if (bMuteSyuruk || bMuteAzan) {
                        bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundmute);
                    }
                    else {
                        bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundon);
                    }
                }
                else {
                    bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundoff);
                }

                float r1 = 45.0f /  bmpSound.getWidth();
                float r2 = 45.0f / bmpSound.getHeight();

                Matrix matrix = new Matrix();
                matrix.postScale(r1, r2);

                Bitmap bmp = Bitmap.createBitmap(bmpSound , 0, 0, bmpSound.getWidth() , bmpSound.getHeight() , matrix , true);
                bmpSound.recycle();

                if (showNotificationIcon) {
                    objCanvas.drawBitmap(bmp, draw_x_text + iLapseTimeX, 5, paint);                
                }

                bmp.recycle();
            }
            else {
                drawHelloRectangle(bitmap, solatcalc.JakimSyuruk, draw_x_text, centerx, boxwidth, 30, false, paint);
            }
            break;
        case 5:
            cx = 0;
            bitmap.save();
            solatcalc.Hour = solatcalc.DhuhaHour;
            solatcalc.Minute = solatcalc.DhuhaMinute;
            solatcalc.Second = 0;

            angle = ((float) solatcalc.DhuhaHour + (float) solatcalc.DhuhaMinute / 60 + (float) cx / 60) / 12 * 360;

            bitmap.rotate((float) angle, fs_x, fs_y);
            RealClock = r.getDrawable(R.drawable.clock_real_hour2);

            cx = RealClock.getIntrinsicWidth();
            cy = RealClock.getIntrinsicHeight();

            cx = cx / 2;
            cy = cy / 2;

            RealClock.setBounds(fs_x - cx, fs_y - cy, fs_x + cx, fs_y + cy);
            RealClock.draw(bitmap);
            bitmap.restore();

            bitmap.save();
            angle = (double) solatcalc.DhuhaMinute / 60 * 360;
            bitmap.rotate((float) angle, fs_x, fs_y);

            NiddleHour = r.getDrawable(R.drawable.clock_minute2);

            cx = NiddleHour.getIntrinsicWidth();
            cy = NiddleHour.getIntrinsicHeight();

            cx = cx / 2;
            cy = cy / 2;

            NiddleHour.setBounds(fs_x - cx, fs_y - cy, fs_x + cx, fs_y + cy);
            NiddleHour.draw(bitmap);
            bitmap.restore();

            // Dhuha uses different text sizes from the other prayers: 36 on the face and 28 in the
            // strip.
            paint.setTextSize(36);
            paint.setColor(Color.rgb(255, 255, 255));

            if (solatcalc.LapseStr.equals("Dhuha")) {
                paint.setColor(Color.rgb(0, 255, 0));
            }

            if(!bModule) {
                paint.setTextSize(28);

                drawHelloRectangle(objCanvas, solatcalc.DhuhaTime, draw_x_text, 15, 150, 30, false, paint);
                
                //Check Dhuha Azan Notify
                int iLapseTimeX = 161;

                 if ((bDhuhaNotify) && (azan_notify)) {
                    if (bMuteDhuha || bMuteAzan) {
                        bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundmute);
                    }
                    else {
                        bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundon);
                    }
                }
                else {
                    bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundoff);
                }

                float r1 = 45.0f /  bmpSound.getWidth();
                float r2 = 45.0f / bmpSound.getHeight();

                Matrix matrix = new Matrix();
                matrix.postScale(r1, r2);

                Bitmap bmp = Bitmap.createBitmap(bmpSound , 0, 0, bmpSound.getWidth() , bmpSound.getHeight() , matrix , true);
                bmpSound.recycle();

                if (showNotificationIcon) {
                    objCanvas.drawBitmap(bmp, draw_x_text + iLapseTimeX, 5, paint);                
                }

                bmp.recycle(); 
            }
            else {
                drawHelloRectangle(bitmap, solatcalc.DhuhaTime, draw_x_text, centerx, boxwidth, 30, false, paint);
            }
            break;
        case 6:
            cx = 0;
            bitmap.save();

            solatcalc.Hour = solatcalc.HourZohor;
            solatcalc.Minute = solatcalc.MinuteZohor;
            solatcalc.Second = 0;

            hour = solatcalc.Hour;
            minute = solatcalc.Minute;
            second = solatcalc.Second;

            hour += minute / 60;
            hour += (float) second / 3600;
            angle = (hour + (float) cx / 60) / 12 * 360;

            bitmap.rotate((float) angle, fs_x, fs_y);
            RealClock = r.getDrawable(R.drawable.clock_real_hour2);

            cx = RealClock.getIntrinsicWidth();
            cy = RealClock.getIntrinsicHeight();

            cx = cx / 2;
            cy = cy / 2;

            RealClock.setBounds(fs_x - cx, fs_y - cy, fs_x + cx, fs_y + cy);
            RealClock.draw(bitmap);
            bitmap.restore();

            bitmap.save();
            angle = (double) solatcalc.Minute / 60 * 360;
            bitmap.rotate((float) angle, fs_x, fs_y);

            NiddleHour = r.getDrawable(R.drawable.clock_minute2);

            cx = NiddleHour.getIntrinsicWidth();
            cy = NiddleHour.getIntrinsicHeight();

            cx = cx / 2;
            cy = cy / 2;

            NiddleHour.setBounds(fs_x - cx, fs_y - cy, fs_x + cx, fs_y + cy);
            NiddleHour.draw(bitmap);
            bitmap.restore();
                        
            paint.setTextSize(42);
            paint.setColor(Color.rgb(255, 255, 255));
            if (solatcalc.LapseStr.equals("Zohor")) {
                paint.setColor(Color.rgb(0, 255, 0));
            }

            if(!bModule) {
                paint.setTextSize(24);

                drawHelloRectangle(objCanvas, solatcalc.JakimZohor, draw_x_text, 15, 150, 30, false, paint);
                
                //Adjust Early Notification when FRIDAY
                if(day_of_week == Calendar.FRIDAY) {
                    // These lines assign the object's fields, so on a Friday the Zohor flags keep
                    // the Friday values until reloadsettings runs again.
                    bZohorEarlyNotify = !prefDisableNotificationFriday;
                    bZohorNotify = !prefDisableAzanFriday;
                }
                

                //Check Zohor Early Azan Notify

                 int iLapseTimeX = 118;

                 if ((bZohorEarlyNotify) && (azan_notify)) {
                    if (bMutePreZohor || bMutePreAzan) {
                        bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundmute);
                    }
                    else {
                        bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundon);
                    }
                }
                else {
                    bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundoff);
                }

                float r1 = 45.0f /  bmpSound.getWidth();
                float r2 = 45.0f / bmpSound.getHeight();

                Matrix matrix = new Matrix();
                matrix.postScale(r1, r2);

                Bitmap bmp = Bitmap.createBitmap(bmpSound , 0, 0, bmpSound.getWidth() , bmpSound.getHeight() , matrix , true);

                if (showNotificationIcon) {
                    objCanvas.drawBitmap(bmp, draw_x_text + iLapseTimeX, 5, paint);                
                }


                //Check Zohor Azan Notify
                 iLapseTimeX = 161;


                 if ((bZohorNotify) && (azan_notify)) {
                    if (bMuteZohor || bMuteAzan) {
                        bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundmute);
                    }
                    else {
                        bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundon);
                    }
                }
                else {
                    bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundoff);
                }

                bmp = Bitmap.createBitmap(bmpSound , 0, 0, bmpSound.getWidth() , bmpSound.getHeight() , matrix , true);
                bmpSound.recycle();
                
                if (showNotificationIcon) {
                    objCanvas.drawBitmap(bmp, draw_x_text + iLapseTimeX, 5, paint);                

                }

                bmp.recycle();
            }
            else {
                drawHelloRectangle(bitmap, solatcalc.JakimZohor, draw_x_text, centerx, boxwidth, 30, false, paint);
            }
            break;
        case 7:
            cx = 0;
            bitmap.save();

            solatcalc.Hour = solatcalc.HourAsar;
            solatcalc.Minute = solatcalc.MinuteAsar;
            solatcalc.Second = 0;

            hour = solatcalc.Hour;
            minute = solatcalc.Minute;
            second = solatcalc.Second;

            hour += minute / 60;
            hour += (float) second / 3600;
            angle = (hour + (float) cx / 60) / 12 * 360;

            bitmap.rotate((float) angle, fs_x, fs_y);
            RealClock = r.getDrawable(R.drawable.clock_real_hour2);

            cx = RealClock.getIntrinsicWidth();
            cy = RealClock.getIntrinsicHeight();

            cx = cx / 2;
            cy = cy / 2;

            RealClock.setBounds(fs_x - cx, fs_y - cy, fs_x + cx, fs_y + cy);
            RealClock.draw(bitmap);
            bitmap.restore();

            bitmap.save();
            angle = (double) solatcalc.Minute / 60 * 360;
            bitmap.rotate((float) angle, fs_x, fs_y);

            NiddleHour = r.getDrawable(R.drawable.clock_minute2);

            cx = NiddleHour.getIntrinsicWidth();
            cy = NiddleHour.getIntrinsicHeight();

            cx = cx / 2;
            cy = cy / 2;

            NiddleHour.setBounds(fs_x - cx, fs_y - cy, fs_x + cx, fs_y + cy);
            NiddleHour.draw(bitmap);
            bitmap.restore();
            
            paint.setTextSize(42);
            paint.setColor(Color.rgb(255, 255, 255));
            if (solatcalc.LapseStr.equals("Asar")) {
                paint.setColor(Color.rgb(0, 255, 0));
            }

            if(!bModule) {                
                paint.setTextSize(24);

                drawHelloRectangle(objCanvas, solatcalc.JakimAsar, draw_x_text, 15, 150, 30, false, paint);

                //Check Asar Early Azan Notify
                int iLapseTimeX = 118;

                 if ((bAsarEarlyNotify) && (azan_notify)) {
                    if (bMutePreAsar || bMutePreAzan) {
                        bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundmute);
                    }
                    else {
                        bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundon);
                    }
                }
                else {
                    bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundoff);
                }

                float r1 = 45.0f /  bmpSound.getWidth();
                float r2 = 45.0f / bmpSound.getHeight();

                Matrix matrix = new Matrix();
                matrix.postScale(r1, r2);

                Bitmap bmp = Bitmap.createBitmap(bmpSound , 0, 0, bmpSound.getWidth() , bmpSound.getHeight() , matrix , true);

                if (showNotificationIcon) {
                    objCanvas.drawBitmap(bmp, draw_x_text + iLapseTimeX, 5, paint);                
                }

                //Check Asar Azan Notify
                iLapseTimeX = 161;

                 if ((bAsarNotify) && (azan_notify)) {
                    if (bMuteAsar || bMuteAzan) {
                        bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundmute);
                    }
                    else {
                        bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundon);
                    }
                }
                else {
                    bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundoff);
                }

                bmp = Bitmap.createBitmap(bmpSound , 0, 0, bmpSound.getWidth() , bmpSound.getHeight() , matrix , true);
                bmpSound.recycle();

                if (showNotificationIcon) {
                    objCanvas.drawBitmap(bmp, draw_x_text + iLapseTimeX, 5, paint);                
                }

                bmp.recycle(); 
            }
            else {
                drawHelloRectangle(bitmap, solatcalc.JakimAsar, draw_x_text, centerx, boxwidth, 30, false, paint);
            }
            break;
        case 8:
            cx = 0;
            bitmap.save();

            solatcalc.Hour = solatcalc.HourMaghrib;
            solatcalc.Minute = solatcalc.MinuteMaghrib;
            solatcalc.Second = 0;

            hour = solatcalc.Hour;
            minute = solatcalc.Minute;
            second = solatcalc.Second;

            hour += minute / 60;
            hour += (float) second / 3600;
            angle = (hour + (float) cx / 60) / 12 * 360;

            bitmap.rotate((float) angle, fs_x, fs_y);
            RealClock = r.getDrawable(R.drawable.clock_real_hour2);

            cx = RealClock.getIntrinsicWidth();
            cy = RealClock.getIntrinsicHeight();

            cx = cx / 2;
            cy = cy / 2;

            RealClock.setBounds(fs_x - cx, fs_y - cy, fs_x + cx, fs_y + cy);
            RealClock.draw(bitmap);
            bitmap.restore();

            bitmap.save();
            angle = (double) solatcalc.Minute / 60 * 360;
            bitmap.rotate((float) angle, fs_x, fs_y);

            NiddleHour = r.getDrawable(R.drawable.clock_minute2);

            cx = NiddleHour.getIntrinsicWidth();
            cy = NiddleHour.getIntrinsicHeight();

            cx = cx / 2;
            cy = cy / 2;

            NiddleHour.setBounds(fs_x - cx, fs_y - cy, fs_x + cx, fs_y + cy);
            NiddleHour.draw(bitmap);
            bitmap.restore();
            
            paint.setTextSize(42);
            paint.setColor(Color.rgb(255, 255, 255));
            if (solatcalc.LapseStr.equals("Maghrib")) {
                paint.setColor(Color.rgb(0, 255, 0));
            }

            if(!bModule) {
                paint.setTextSize(24);

                drawHelloRectangle(objCanvas, solatcalc.JakimMaghrib, draw_x_text, 15, 150, 30, false, paint);
                
              //Check Maghrib Early Azan Notify
                int iLapseTimeX = 118;

                 if ((bMaghribEarlyNotify) && (azan_notify)) {
                    if (bMutePreMaghrib || bMutePreAzan) {
                        bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundmute);
                    }
                    else {
                        bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundon);
                    }
                }
                else {
                    bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundoff);
                }

                float r1 = 45.0f /  bmpSound.getWidth();
                float r2 = 45.0f / bmpSound.getHeight();

                Matrix matrix = new Matrix();
                matrix.postScale(r1, r2);

                Bitmap bmp = Bitmap.createBitmap(bmpSound , 0, 0, bmpSound.getWidth() , bmpSound.getHeight() , matrix , true);

                if (showNotificationIcon) {
                    objCanvas.drawBitmap(bmp, draw_x_text + iLapseTimeX, 5, paint);                
                }

                //Check Maghrib Azan Notify
                iLapseTimeX = 161;

                 if ((bMaghribNotify) && (azan_notify)) {
                    if (bMuteMaghrib || bMuteAzan) {
                        bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundmute);
                    }
                    else {
                        bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundon);
                    }
                }
                else {
                    bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundoff);
                }

                bmp = Bitmap.createBitmap(bmpSound , 0, 0, bmpSound.getWidth() , bmpSound.getHeight() , matrix , true);
                bmpSound.recycle();

                if (showNotificationIcon) {
                    objCanvas.drawBitmap(bmp, draw_x_text + iLapseTimeX, 5, paint);                

                }

                bmp.recycle();

            }
            else {
                drawHelloRectangle(bitmap, solatcalc.JakimMaghrib, draw_x_text, centerx, boxwidth, 30, false, paint);
            }
            break;
        case 9:
            cx = 0;
            bitmap.save();

            solatcalc.Hour = solatcalc.HourIsyak;
            solatcalc.Minute = solatcalc.MinuteIsyak;
            solatcalc.Second = 0;

            hour = solatcalc.Hour;
            minute = solatcalc.Minute;
            second = solatcalc.Second;

            hour += minute / 60;
            hour += (float) second / 3600;
            angle = (hour + (float) cx / 60) / 12 * 360;

            bitmap.rotate((float) angle, fs_x, fs_y);
            RealClock = r.getDrawable(R.drawable.clock_real_hour2);

            cx = RealClock.getIntrinsicWidth();
            cy = RealClock.getIntrinsicHeight();

            cx = cx / 2;
            cy = cy / 2;

            RealClock.setBounds(fs_x - cx, fs_y - cy, fs_x + cx, fs_y + cy);
            RealClock.draw(bitmap);
            bitmap.restore();

            bitmap.save();
            angle = (double) solatcalc.Minute / 60 * 360;
            bitmap.rotate((float) angle, fs_x, fs_y);

            NiddleHour = r.getDrawable(R.drawable.clock_minute2);

            cx = NiddleHour.getIntrinsicWidth();
            cy = NiddleHour.getIntrinsicHeight();

            cx = cx / 2;
            cy = cy / 2;

            NiddleHour.setBounds(fs_x - cx, fs_y - cy, fs_x + cx, fs_y + cy);
            NiddleHour.draw(bitmap);
            bitmap.restore();
                    
            paint.setTextSize(42);
            paint.setColor(Color.rgb(255, 255, 255));
            if (solatcalc.LapseStr.equals("Isyak")) {
                paint.setColor(Color.rgb(0, 255, 0));
            }

            if(!bModule) {
                paint.setTextSize(26);

                drawHelloRectangle(objCanvas, solatcalc.JakimIsyak, draw_x_text, 15, 150, 30, false, paint);
                
                //Check Isyak Early Azan Notify
                int iLapseTimeX = 118;

                 if ((bIsyakEarlyNotify) && (azan_notify)) {
                    if (bMutePreIsyak || bMutePreAzan) {
                        bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundmute);
                    }
                    else {
                        bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundon);
                    }
                }
                else {
                    bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundoff);
                }

                float r1 = 45.0f /  bmpSound.getWidth();
                float r2 = 45.0f / bmpSound.getHeight();

                Matrix matrix = new Matrix();
                matrix.postScale(r1, r2);

                Bitmap bmp = Bitmap.createBitmap(bmpSound , 0, 0, bmpSound.getWidth() , bmpSound.getHeight() , matrix , true);

                if (showNotificationIcon) {
                    objCanvas.drawBitmap(bmp, draw_x_text + iLapseTimeX, 5, paint);                
                }


                //Check Isyak Azan Notify
                iLapseTimeX = 161;

                 if ((bIsyakNotify) && (azan_notify)) {
                    if (bMuteIsyak || bMuteAzan) {
                        bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundmute);
                    }
                    else {
                        bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundon);
                    }
                }
                else {
                    bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundoff);
                }

                bmp = Bitmap.createBitmap(bmpSound , 0, 0, bmpSound.getWidth() , bmpSound.getHeight() , matrix , true);
                bmpSound.recycle();

                if (showNotificationIcon) {
                    objCanvas.drawBitmap(bmp, draw_x_text + iLapseTimeX, 5, paint);                

                }

                bmp.recycle();
            }
            else {
                drawHelloRectangle(bitmap, solatcalc.JakimIsyak, draw_x_text, centerx, boxwidth, 30, false, paint);
            }
            break;
        // Current-time tile reads the device clock directly, with Calendar.HOUR (0 to 11), and
        // does not touch solatcalc.
        case 10:
            cx = 0;
            bitmap.save();

            Calendar cal_now = Calendar.getInstance();
            hour = (double) cal_now.get(Calendar.HOUR);
            minute = (double) cal_now.get(Calendar.MINUTE);
            second = (double) cal_now.get(Calendar.SECOND);

            hour += minute / 60;
            hour += (float) second / 3600;
            angle = (hour + (float) cx / 60) / 12 * 360;

            bitmap.rotate((float) angle, fs_x, fs_y);
            RealClock = r.getDrawable(R.drawable.clock_real_hour2);

            cx = RealClock.getIntrinsicWidth();
            cy = RealClock.getIntrinsicHeight();

            cx = cx / 2;
            cy = cy / 2;

            RealClock.setBounds(fs_x - cx, fs_y - cy, fs_x + cx, fs_y + cy);
            RealClock.draw(bitmap);
            bitmap.restore();

            bitmap.save();
            angle = (double) minute / 60 * 360;
            bitmap.rotate((float) angle, fs_x, fs_y);

            NiddleHour = r.getDrawable(R.drawable.clock_minute2);

            cx = NiddleHour.getIntrinsicWidth();
            cy = NiddleHour.getIntrinsicHeight();

            cx = cx / 2;
            cy = cy / 2;

            NiddleHour.setBounds(fs_x - cx, fs_y - cy, fs_x + cx, fs_y + cy);
            NiddleHour.draw(bitmap);
            bitmap.restore();

            paint.setTextSize(42);
            paint.setColor(Color.rgb(255, 255, 255));

            break;
        case 11:
            // Countdown tile: ToTime as a caption on a face with no rotated hands.
            paint.setTextSize(42);
            paint.setColor(Color.rgb(255, 255, 255));

            drawHelloRectangle(bitmap, solatcalc.ToTime, draw_x_text, centerx, boxwidth, 30, false, paint);
            break;
        case 12:            
            // Silent timer from this object's lapse_time, shown as HH:MM with the minute rounded
            // up. For example, 3599 s gives 0 h 59 min, bumped to 60, which carries to 01:00. 125
            // s gives 00:03.
            int saat_lapse = (int) Math.floor(lapse_time / 3600);
            double minit_lapse = Math.floor(lapse_time / 60) - (saat_lapse * 60);
            
            minit_lapse++;
            
            if(minit_lapse >= 60) {
                saat_lapse++;
                minit_lapse -= 60;
            }
                
            String sLapse_hour = String.valueOf(saat_lapse);

            if(sLapse_hour.length() == 1) {
                sLapse_hour = "0" + String.valueOf(saat_lapse);
            }

            double sLapse_minute = lapse_time - ((saat_lapse * 60 * 60) + (minit_lapse*60));
            String sLapse_second = String.valueOf((int) sLapse_minute);

            if(sLapse_second.length() == 1) {
                sLapse_second = "0" + String.valueOf((int) sLapse_minute);
            }

            String sLapse_minit = String.valueOf((int) minit_lapse);
            if(sLapse_minit.length() == 1) {
                sLapse_minit = "0" + String.valueOf((int) minit_lapse);
            }                   
            
            paint.setTextSize(42);
            paint.setColor(Color.rgb(255, 255, 255));
            
            drawHelloRectangle(bitmap, sLapse_hour + ":" + sLapse_minit, draw_x_text, centerx, boxwidth, 30, false, paint);            
                
            break;
        case 13:
            paint.setTextSize(28);
            paint.setColor(Color.rgb(255, 255, 255));

            // Zone tile: the zone code as a 28-px caption.
            drawHelloRectangle(bitmap, solatcalc.solatzone, draw_x_text, centerx, boxwidth, 30, false, paint);
            break;
        }

        // Strip finish: the clock is shrunk to 50 by 50 at the right end, and the upper-cased
        // prayer name goes in a 170-px box at the left, sized by get_font_size. If an
        // OutOfMemoryError occurs here it is caught, and the strip is returned without those
        // parts.
        if(!bModule) {
            try {
                Bitmap newclockBG = ResizeBitmap(clockBG, 50, 50);
                objCanvas.drawBitmap(newclockBG, widthBox - 55, 1, paint);                
                paint.setColor(Color.rgb(255, 255, 0));
                paint.setTextSize(get_font_size());
                drawHelloRectangle(objCanvas, Waktu_Sembahyang[num].toUpperCase(), 1, 15, 170, 30, false, paint);
                newclockBG.recycle();
            }
            catch (OutOfMemoryError e) {

            }
                
            return scaledBmp;
        }
        else {
            // Module finish: the clock is pasted 4 px in from the left, and the caption goes in
            // the band under it.
            objCanvas.drawBitmap(clockBG, (float) panelbox, 1, paint);                    
            paint.setColor(Color.rgb(255, 255, 0));
            paint.setTextSize(24);
            String sretime = "";
            // Caption by item. Item 10 shows the current HH:mm, 12 SILENT FOR or SILENT IN, 13 the
            // translated ZONE word, 11 'To' plus the next prayer at size 22, and prayers their
            // name at get_font_size.
            if (num == 10) {
                Calendar cal_time = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm"); 
                sretime = sdf.format(cal_time.getTime());
            }
            else if (num == 12) {
                if (bSilentMode) {
                    sretime = "SILENT FOR";
                }
                else {
                    sretime = "SILENT IN";
                }
            }
            else if (num == 13) {                
                sretime = get_language("ZONE", bEnglish);        
            }
            else if (num == 11) {
                paint.setTextSize(22);
                sretime = get_language("To", bEnglish) + " " + get_language(solatcalc.WaktuStr, bEnglish);
            }
            else {
                paint.setTextSize(get_font_size());
                sretime = Waktu_Sembahyang[num];
            }
            
            // The caption box starts get_yoffset below the clock and is 34 - yoffset high, so the
            // centred text moves down by half of yoffset.
            drawHelloRectangle(objCanvas, sretime.toUpperCase(), 0, height + get_yoffset(), width + 15, 34 - get_yoffset(), false, paint);		        
            clockBG.recycle();
            
            return scaledBmp;            
        }	    
        
    }

	// Picks a random spot inside the dial and keeps retrying (at most 3001 times)
	// until it lies far enough from every spot already taken.
	void getXYCoordinate(int layout_dim){
		int nextCoordinate = 0, offSet = 45;
		int attempts = 0;
		int xx=0,yy=0;
			
		 // Candidates fall between width / 2 and layout_dim - 2 * width, where width is a seventh
		 // of layout_dim. For layout_dim 700 that is 50 to 500, and points must be at least width
		 // + 45 = 145 px apart.
		 int width=layout_dim/7;
		 int incby=width/2;
		 int maxdim=layout_dim-(width*2);
		 
		 Random r = new Random();
		  
		
	 // The first position is taken at random with no spacing test.
	 if(m_index!=0){
		 do{
			 // nextCoordinate holds the distance found by the last inner scan, which stops at the
			 // first stored point that is too close. A value of at least width + offSet here
			 // therefore means every stored point was far enough. Up to 3001 candidates are tried,
			 // and the last one is kept if none fits.
			 if(nextCoordinate >= width+offSet)
				 break;
			 xx=r.nextInt(maxdim-incby + 1) + incby;
			   
			 yy=r.nextInt(maxdim-incby+ 1) + incby;
		
		 	for (int i = 0; i < m_index; i++) {
			 	int x1=mX[i];
			 	int y1=mY[i];
			 	// Euclidean distance truncated to an int. It is computed in double, so large
			 	// squares cannot overflow int.
			 	nextCoordinate  = (int) Math.sqrt((double)(xx - x1)*(xx - x1) + (double)( yy - y1)*(yy - y1));
			 	if(nextCoordinate < width+offSet)
			 		break;
			 	}
			attempts++;
		}while(attempts <= 3000);
	 }else{
		 
		 xx=r.nextInt(maxdim-incby + 1) + incby;
		   
		 yy=r.nextInt(maxdim-incby+ 1) + incby;
			
	 }
		
		// Stores the chosen point and advances m_index. DrawList reads it back as mX[m_index - 1]
		// and mY[m_index - 1].
		mX[m_index] = xx;
		mY[m_index] = yy;
		m_index++;
	}

	/**
	 * Builds a multi-tile layout from DrawPrayerTime module tiles on the clock_dial_3 image.
	 * hour_view 0 gives a three-by-three grid, 1 a single row on a wider and shorter canvas, and 3
	 * random positions on a canvas 5/3 the size. Other values keep the dial and use row positions.
	 * dwidget is DrawPrayerTime's English flag, and bdigitview swaps some prayer tiles for clock,
	 * countdown, silent and zone tiles.
	 */
	public Bitmap DrawList(int hour_view,boolean dwidget,boolean bdigitview){
			// Starts the position list afresh, since getXYCoordinate compares against every stored
			// point.
			m_index=0;
			solatcalc.mCalendar.setTimeInMillis(System.currentTimeMillis());
			Matrix matrix = new Matrix();
			// The dial copy is mutable. hour_view 1 replaces it with a blank bitmap 14/5 as wide
			// and 3/8 as tall, so that layout has no dial artwork.
			Bitmap maxBmp = BitmapFactory.decodeResource(r, R.drawable.clock_dial_3).copy(Bitmap.Config.ARGB_8888, true);
			if(hour_view==1){
				maxBmp = Bitmap.createBitmap(maxBmp.getWidth()*14/5, maxBmp.getHeight()*3/8, Bitmap.Config.ARGB_4444);
			}
									
			Bitmap bmp;
			// hour_view 3 draws on a new blank bitmap 5/3 the dial size; every other value draws
			// on maxBmp itself.
			if(hour_view==3)
				bmp = Bitmap.createBitmap((int)(maxBmp.getWidth()*5.0/3.0),(int)(maxBmp.getHeight()*5.0/3.0), Bitmap.Config.ARGB_4444);
			else
				bmp=maxBmp;


			int mWidth = bmp.getWidth();
			int mHeight  = bmp.getHeight();
			int evtwidth = bmp.getWidth();
			int evtHeight  = bmp.getHeight();
			 
			Paint myPaint = new Paint();
			myPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
			 myPaint.setTextSize(13);

             myPaint.setShadowLayer(10.0f,0.0f,2.0f,Color.BLACK); 
             String DEFAULT_APPLICATION_FONT = "Fonts/Montserrat-Bold.ttf";
			 Typeface customFont = Typeface.createFromAsset(r.getAssets(), DEFAULT_APPLICATION_FONT);
			 myPaint.setTypeface(customFont);
			
			Canvas myCanvas = new Canvas(bmp);

			
			myPaint.setColor(Color.rgb(92, 92, 92));
			
			myPaint.setColor(0x60000000);
			// The translucent rounded backdrop covers the whole canvas, except for hour_view 3
			// with bwidget false.
			if(hour_view == 3){
				if(bwidget==true)
				myCanvas.drawRoundRect(new RectF(0, 0, evtwidth, evtHeight), 6, 6, myPaint);

			}else
				myCanvas.drawRoundRect(new RectF(0, 0, evtwidth, evtHeight), 6, 6, myPaint);

			myPaint.setColor(Color.rgb(92, 92, 92));
			
			// Prayer indices in display order, shifted so the list starts from the current period
			int waktuSolat1;
			int waktuSolat2;
			int waktuSolat3;
			int waktuSolat4;
			int waktuSolat5;
			int waktuSolat6;
			int waktuSolat7;
			int waktuSolat8;
			int waktuSolat9;
			
			// Digit view starts every slot at -1, meaning no tile. In digit view the branches
			// below assign only slots 5 and 6.
			if(bdigitview==true){
				waktuSolat1=-1;
				waktuSolat2=-1;
				waktuSolat3=-1;
				waktuSolat4=-1;
				waktuSolat5=-1;
				waktuSolat6=-1;
				waktuSolat7=-1;
				waktuSolat8=-1;
				waktuSolat9=-1;
			}else{
				waktuSolat1=0;
				waktuSolat2=1;
				waktuSolat3=2;
				waktuSolat4=3;
				waktuSolat5=4;
				waktuSolat6=5;
				waktuSolat7=6;
				waktuSolat8=7;
				waktuSolat9=8;
			}
			// Each branch orders the nine tiles so that the period in LapseStr sits in slot 5, the
			// centre of the grid. Earlier periods go in slots 1 to 4 and later ones in slots 6 to
			// 9, wrapping from Isyak to Tahajjud. For Asar the order is 3, 4, 5, 6, 7, 8, 9, 0, 1.
			// Index 2 appears only in some orders, and only when ImsakEnabled. If LapseStr matches
			// no branch, the default order 0 to 8 stays.
			if(solatcalc.LapseStr.equals("Zohor")){
				if(ImsakEnabled==true){
					if(bdigitview==false){
						waktuSolat1=2;
						waktuSolat2=3;
						waktuSolat3=4;
						waktuSolat4=5;
					}
				}else{
					if(bdigitview==false){
						waktuSolat1=1;
						waktuSolat2=3;
						waktuSolat3=4;
						waktuSolat4=5;
					}
				}
				waktuSolat5=6;
				waktuSolat6=7;
				if(bdigitview==false){
					waktuSolat7=8;
					waktuSolat8=9;
					waktuSolat9=0;
				}
			}else if(solatcalc.LapseStr.equals("Asar")){
				if(bdigitview==false){
					waktuSolat1=3;
					waktuSolat2=4;
					waktuSolat3=5;
					waktuSolat4=6;
				}
				if(bdigitview==false){
					waktuSolat7=9;
					waktuSolat8=0;
					waktuSolat9=1;
				}
				waktuSolat5=7;
				waktuSolat6=8;
			}else if(solatcalc.LapseStr.equals("Maghrib")){
				if(bdigitview==false){
					waktuSolat1=4;
					waktuSolat2=5;
					waktuSolat3=6;
					waktuSolat4=7;
				}
				if(bdigitview==false){
					waktuSolat7=0;
					waktuSolat8=1;
					waktuSolat9=3;
				}
				waktuSolat5=8;
				waktuSolat6=9;
			}else if(solatcalc.LapseStr.equals("Isyak")){
				if(ImsakEnabled==true){
					if(bdigitview==false){
						waktuSolat1=5;
						waktuSolat2=6;
						waktuSolat3=7;
						waktuSolat4=8;
					}
					if(bdigitview==false){
						waktuSolat7=1;
						waktuSolat8=2;
						waktuSolat9=3;
					}
				}else{
					if(bdigitview==false){
						waktuSolat1=5;
						waktuSolat2=6;
						waktuSolat3=7;
						waktuSolat4=8;
					}
					if(bdigitview==false){
						waktuSolat7=1;
						waktuSolat8=3;
						waktuSolat9=4;
					}
				}
				waktuSolat5=9;
				waktuSolat6=0;
			}else if(solatcalc.LapseStr.equals("Tahajjud")){
				if(ImsakEnabled==true){
					if(bdigitview==false){
						waktuSolat1=6;
						waktuSolat2=7;
						waktuSolat3=8;
						waktuSolat4=9;
					}
					if(bdigitview==false){
						waktuSolat6=1;
						waktuSolat7=2;
						waktuSolat8=3;
						waktuSolat9=4;
					}else{
						waktuSolat6=1;
					}
				}else{
					if(bdigitview==false){
						waktuSolat1=6;
						waktuSolat2=7;
						waktuSolat3=8;
						waktuSolat4=9;
					}
					if(bdigitview==false){
						waktuSolat6=1;
						waktuSolat7=3;
						waktuSolat8=4;
						waktuSolat9=5;
					}else{
						waktuSolat6=1;
					}
				}
				waktuSolat5=0;
			}else if(solatcalc.LapseStr.equals("Sahur")){
				if(ImsakEnabled==true){
					if(bdigitview==false){
						waktuSolat1=7;
						waktuSolat2=8;
						waktuSolat3=9;
						waktuSolat4=0;
					}
					if(bdigitview==false){
						waktuSolat5=1;
						waktuSolat6=2;
						waktuSolat7=3;
						waktuSolat8=4;
						waktuSolat9=5;
					}else{
						waktuSolat5=1;
						waktuSolat6=2;
					}
				}else{
					if(bdigitview==false){
						waktuSolat1=7;
						waktuSolat2=8;
						waktuSolat3=9;
						waktuSolat4=0;
					}
					if(bdigitview==false){
						waktuSolat5=1;
						waktuSolat6=3;
						waktuSolat7=4;
						waktuSolat8=5;
						waktuSolat9=6;
					}else{
						waktuSolat5=1;
						waktuSolat6=3;
					}
				}
			}else if(solatcalc.LapseStr.equals("Imsak") && ImsakEnabled==true){
				if(bdigitview==false){
					waktuSolat1=8;
					waktuSolat2=9;
					waktuSolat3=0;
					waktuSolat4=1;
				}
				if(bdigitview==false){
					waktuSolat5=2;
					waktuSolat6=3;
					waktuSolat7=4;
					waktuSolat8=5;
					waktuSolat9=6;
				}else{
					waktuSolat5=2;
					waktuSolat6=3;
				}
			}else if(solatcalc.LapseStr.equals("Subuh")){
				if(ImsakEnabled==true){
					if(bdigitview==false){
						waktuSolat1=9;
						waktuSolat2=0;
						waktuSolat3=1;
						waktuSolat4=2;
					}
				}else{
					if(bdigitview==false){
						waktuSolat1=8;
						waktuSolat2=9;
						waktuSolat3=0;
						waktuSolat4=1;
					}
				}
				waktuSolat6=4;
				waktuSolat5=3;
				if(bdigitview==false){
					waktuSolat7=5;
					waktuSolat8=6;
					waktuSolat9=7;
				}
			}else if(solatcalc.LapseStr.equals("Syuruk")){
				if(ImsakEnabled==true){
					if(bdigitview==false){
						waktuSolat1=0;
						waktuSolat2=1;
						waktuSolat3=2;
						waktuSolat4=3;
					}
				}else{
					if(bdigitview==false){
						waktuSolat1=9;
						waktuSolat2=0;
						waktuSolat3=1;
						waktuSolat4=3;
					}
				}
				waktuSolat5=4;
				waktuSolat6=5;
				if(bdigitview==false){
					waktuSolat7=6;
					waktuSolat8=7;
					waktuSolat9=8;
				}
			}else if(solatcalc.LapseStr.equals("Dhuha")){
				if(ImsakEnabled==true){
					if(bdigitview==false){
						waktuSolat1=1;
						waktuSolat2=2;
						waktuSolat3=3;
					}
				}else{
					if(bdigitview==false){
						waktuSolat1=0;
						waktuSolat2=1;
						waktuSolat3=3;
					}
				}
				waktuSolat5=5;
				if(bdigitview==false){
					waktuSolat4=4;
					waktuSolat7=7;
					waktuSolat8=8;
					waktuSolat9=9;
				}
				waktuSolat6=6;
			}
			
			Bitmap waktuSolatBitmap1 = null, waktuSolatBitmap2 = null, waktuSolatBitmap3 = null, waktuSolatBitmap4 = null, waktuSolatBitmap5 = null, waktuSolatBitmap6 = null, waktuSolatBitmap7 = null, waktuSolatBitmap8 = null, waktuSolatBitmap9 = null;

			if(waktuSolat1>=0){
				waktuSolatBitmap1 = DrawPrayerTime(dwidget,waktuSolat1,myPaint,true,mWidth);
			}
			
		    // Grid geometry for a 600-px canvas: col_width 200, item_width 150, x_delta 180 and x
		    // = (600 - (180 + 180 + 150)) / 2 - 10 = 35. Columns therefore start at 35, 215 and
		    // 395, and rows at 0, mHeight / 3 and 2 * mHeight / 3.
		    int col_width=mWidth/3;
		    int item_width=col_width-50;
		    int x=(mWidth-((col_width-20)+(item_width+30)+item_width))/2-10;
		    int y_delta=mHeight/3;
		    
		    // Row geometry puts nine items col_width9 - 5 apart. On a 1400-px canvas col_width9 is
		    // 155, item_width 120, x_delta 150 and x = (1400 - (150 * 8 + 120)) / 2 - 10 = 30.
		    if(hour_view==1){
		    	int col_width9=mWidth/9;
		    	item_width=col_width9-35;
		    	x=(mWidth-((col_width9-5)*8+item_width))/2-10;
		    }
		    int x_delta=item_width+30;
		    
		    int xx=0,yy=0;
		    int col_count;
		    // In the grid, col_count is the column of the next tile. It starts at 1 because slot 1
		    // takes column 0, and wraps after column 2. The other layouts put every tile at y 15.
		    if(hour_view==0){
		    	col_count=1;
		    	yy=0;
		    }else{
		    	yy=15;
		    	col_count=0;
		    }
			
			// Scatter layout: slot 1, then the clock (10), the countdown (11), the silent tile
			// (12) when a silent flag is set, and the zone tile (13) for 'MY', each at a new
			// random spot. The countdown, silent and zone tiles share waktuSolatBitmap1: each is
			// drawn just before the next replaces it, and the last is drawn by the common code
			// below.
			if(hour_view==3){
				if(waktuSolatBitmap1!=null){
					// Positions use the canvas height as the range for both x and y.
					getXYCoordinate(bmp.getHeight());
					myCanvas.drawBitmap(waktuSolatBitmap1, mX[m_index-1], mY[m_index-1], myPaint);
				}
				Bitmap timeBitmap = DrawPrayerTime(dwidget,10,myPaint,true,mWidth);
				getXYCoordinate(bmp.getHeight());
				myCanvas.drawBitmap(timeBitmap, mX[m_index-1], mY[m_index-1], myPaint);
				
				waktuSolatBitmap1 = DrawPrayerTime(dwidget,11,myPaint,true,mWidth);
				getXYCoordinate(bmp.getHeight());
				xx = mX[m_index-1];
				yy = mY[m_index-1];
				
				if(bSilentMode==true || bSilentStartMode==true){
					if(waktuSolatBitmap1!=null){
						myCanvas.drawBitmap(waktuSolatBitmap1, xx, yy, myPaint);
					}
					waktuSolatBitmap1 = DrawPrayerTime(dwidget,12,myPaint,true,mWidth);
					getXYCoordinate(bmp.getHeight());
					xx = mX[m_index-1];
					yy = mY[m_index-1];
				}
				if(solatcalc.countrycode.equals("MY")){
					if(waktuSolatBitmap1!=null){
						myCanvas.drawBitmap(waktuSolatBitmap1, xx, yy, myPaint);
					}
					waktuSolatBitmap1 = DrawPrayerTime(dwidget,13,myPaint,true,mWidth);
					getXYCoordinate(bmp.getHeight());
					xx = mX[m_index-1];
					yy = mY[m_index-1];
				}
			}else{
				xx=x;
			}
			if(waktuSolatBitmap1!=null){
				myCanvas.drawBitmap(waktuSolatBitmap1, xx, yy, myPaint);
			}
			
			// In the digit grid, slot 2 is the current-time tile instead of a prayer.
			if(bdigitview==true && hour_view==0){
				waktuSolatBitmap2 = DrawPrayerTime(dwidget,10,myPaint,true,mWidth);
			}else{
				if(waktuSolat2>=0){
					waktuSolatBitmap2 = DrawPrayerTime(dwidget,waktuSolat2,myPaint,true,mWidth);
				}
			}
			if(hour_view==0){
				xx=x+(col_count*x_delta);
				col_count++;
				if(col_count>=3)
					col_count=0;
				yy=0;
			}else{
				xx=x+x_delta;
				yy=15;
			}
			if(hour_view==3){
				if(waktuSolatBitmap2!=null){
					getXYCoordinate(bmp.getHeight());
					xx = mX[m_index-1];
					yy = mY[m_index-1];
				}
			}
			if(waktuSolatBitmap2!=null){
				myCanvas.drawBitmap(waktuSolatBitmap2, xx, yy, myPaint);
			}
			
			if(waktuSolat3>=0){
				waktuSolatBitmap3 = DrawPrayerTime(dwidget,waktuSolat3,myPaint,true,mWidth);
			}
			if(hour_view==0){
				xx=x+(col_count*x_delta);
				col_count++;
				if(col_count>=3)
					col_count=0;
				yy=0;
			}else{
				xx=x+(x_delta*2);
				yy=15;
			}
			if(hour_view==3){
				if(waktuSolatBitmap3!=null){
					getXYCoordinate(bmp.getHeight());
					xx = mX[m_index-1];
					yy = mY[m_index-1];
				}
			}
			if(waktuSolatBitmap3!=null){
				myCanvas.drawBitmap(waktuSolatBitmap3, xx, yy, myPaint);
			}
			
			// In the digit grid, slot 4 shows the slot-5 item, which is the current period. Slot 5
			// below shows the slot-6 item, or the zone tile for 'MY'.
			if(bdigitview==true && hour_view==0){
				if(waktuSolat5>=0){
					waktuSolatBitmap4 = DrawPrayerTime(dwidget,waktuSolat5,myPaint,true,mWidth);
				}
			}else{
				if(waktuSolat4>=0){
					waktuSolatBitmap4 = DrawPrayerTime(dwidget,waktuSolat4,myPaint,true,mWidth);
				}
			}
			if(hour_view==0){
				xx=x+(col_count*x_delta);
				col_count++;
				if(col_count>=3)
					col_count=0;
				yy=y_delta;
			}else{
				xx=x+(x_delta*3);
				yy=15;
			}
			if(hour_view==3){
				if(waktuSolatBitmap4!=null){
					getXYCoordinate(bmp.getHeight());
					xx = mX[m_index-1];
					yy = mY[m_index-1];
				}
			}
			if(waktuSolatBitmap4!=null){
				myCanvas.drawBitmap(waktuSolatBitmap4, xx, yy, myPaint);
			}
			
			if(bdigitview==true && hour_view==0){
				if(waktuSolat6>=0){
					waktuSolatBitmap5 = DrawPrayerTime(dwidget,waktuSolat6,myPaint,true,mWidth);
				}
				if(solatcalc.countrycode.equals("MY")){
					waktuSolatBitmap5 = DrawPrayerTime(dwidget,13,myPaint,true,mWidth);
				}
			}else{
				if(waktuSolat5>=0){
					waktuSolatBitmap5 = DrawPrayerTime(dwidget,waktuSolat5,myPaint,true,mWidth);
				}
			}
			if(hour_view==0){
				xx=x+(col_count*x_delta);
				col_count++;
				if(col_count>=3)
					col_count=0;
				yy=y_delta;
			}else{
				xx=x+(x_delta*4);
				yy=15;
			}
			if(hour_view==3){
				if(waktuSolatBitmap5!=null){
					getXYCoordinate(bmp.getHeight());
					xx = mX[m_index-1];
					yy = mY[m_index-1];
				}
			}
			if(waktuSolatBitmap5 !=null)
				myCanvas.drawBitmap(waktuSolatBitmap5, xx, yy, myPaint);
			
			if(bdigitview==true && hour_view==0){
				if(waktuSolat6>=0){
					waktuSolatBitmap6 = DrawPrayerTime(dwidget,waktuSolat6,myPaint,true,mWidth);
				}
			}else{
				if(waktuSolat6>=0){
					waktuSolatBitmap6 = DrawPrayerTime(dwidget,waktuSolat6,myPaint,true,mWidth);
				}
			}
			if(hour_view==0){
				xx=x+(col_count*x_delta);
				col_count++;
				if(col_count>=3)
					col_count=0;
				yy=y_delta;
			}else{
				xx=x+(x_delta*5);
				yy=15;
			}
			if(hour_view==3){
				if(waktuSolatBitmap6!=null){
					getXYCoordinate(bmp.getHeight());
					xx = mX[m_index-1];
					yy = mY[m_index-1];
				}
			}
			if(waktuSolatBitmap6!=null){
				myCanvas.drawBitmap(waktuSolatBitmap6, xx, yy, myPaint);
			}
			
			if(waktuSolat2>=0){
				waktuSolatBitmap7 = DrawPrayerTime(dwidget,waktuSolat7,myPaint,true,mWidth);
			}
			if(hour_view==0){
				xx=x+(col_count*x_delta);
				yy=2*y_delta;
				col_count++;
				if(col_count>=3)
					col_count=0;
			}else{
				xx=x+(x_delta*6);
				yy=15;
			}
			if(hour_view==3){
				if(waktuSolatBitmap7!=null){
					getXYCoordinate(bmp.getHeight());
					xx = mX[m_index-1];
					yy = mY[m_index-1];
				}
			}
			if(waktuSolatBitmap7!=null){
				myCanvas.drawBitmap(waktuSolatBitmap7, xx, yy, myPaint);
			}
			
			// In the digit grid, slot 8 is the countdown, or the silent timer when either silent
			// flag is set.
			if(bdigitview==true && hour_view==0){
				if(bSilentMode==false && bSilentStartMode==false){
					waktuSolatBitmap8 = DrawPrayerTime(dwidget,11,myPaint,true,mWidth);
				}else
					waktuSolatBitmap8 = DrawPrayerTime(dwidget,12,myPaint,true,mWidth);
			}else{
				if(waktuSolat8>=0){
					waktuSolatBitmap8 = DrawPrayerTime(dwidget,waktuSolat8,myPaint,true,mWidth);
				}
			}
			if(hour_view==0){
				xx=x+(col_count*x_delta);
				yy=2*y_delta;
				col_count++;
				if(col_count>=3)
					col_count=0;
			}else{
				xx=x+(x_delta*7);
				yy=15;
			}
			if(hour_view==3){
				if(waktuSolatBitmap8!=null){
					getXYCoordinate(bmp.getHeight());
					xx = mX[m_index-1];
					yy = mY[m_index-1];
				}
			}
			if(waktuSolatBitmap8!=null){
				myCanvas.drawBitmap(waktuSolatBitmap8, xx, yy, myPaint);
			}
			
			if(waktuSolat9>=0)
				waktuSolatBitmap9 = DrawPrayerTime(dwidget,waktuSolat9,myPaint,true,mWidth);
			
			yy=15;
			if(hour_view==0){
				xx=x+(col_count*x_delta);
				yy=2*y_delta;
			}else{
				xx=x+(x_delta*8);
			}
			if(hour_view==3){
				if(waktuSolatBitmap9!=null){
					getXYCoordinate(bmp.getHeight());
					xx = mX[m_index-1];
					yy = mY[m_index-1];
				}
			}
			if(waktuSolatBitmap9 !=null)
				myCanvas.drawBitmap(waktuSolatBitmap9, xx, yy, myPaint);
		
			// For hour_view values other than 1 and 3 this is the mutable dial copy; otherwise it
			// is the blank canvas created above.
			return bmp;
		}

	/**
	 * Scales sourceXY to exactly wd by hi with filtering, ignoring aspect ratio. The source is
	 * kept; DrawPrayerTime recycles the result and keeps clockBG.
	 */
	private Bitmap ResizeBitmap(Bitmap sourceXY, int wd, int hi)
	{
		int imgHeight = sourceXY.getHeight();  
		int imgWidth  = sourceXY.getWidth();  
		int newHeightlogo = 0;  
		int newWidthlogo = 0;

		newHeightlogo = hi;  
		newWidthlogo = wd;  
		float scaleWidthlogo = ((float) newWidthlogo) / imgWidth;  
		float scaleHeightlogo = ((float) newHeightlogo) / imgHeight;  
		// CREATE A MATRIX FOR THE MANIPULATION............  
		Matrix matrixlogo = new Matrix();  
		// RESIZE THE BIT MAP................  
		matrixlogo.postScale(scaleWidthlogo, scaleHeightlogo);  
		// "RECREATE" THE NEW BITMAP.................  
		Bitmap resizeLogo = Bitmap.createBitmap(sourceXY, 0, 0, imgWidth, imgHeight, matrixlogo, true);

		return resizeLogo;


	}

	/**
	 * Strip list of only the active periods: one row for each prayer equal to WaktuStr or
	 * LapseStr, in Tahajjud-to-Isyak order. Halaman is DrawPrayerTime's English flag. Returns null
	 * if an OutOfMemoryError occurs while drawing.
	 */
	public Bitmap DrawList3(boolean Halaman)
	{
		solatcalc.mCalendar.setTimeInMillis(System.currentTimeMillis());  		

		Matrix matrix = new Matrix();


		try
		{
			Bitmap Bds = BitmapFactory.decodeResource(r, R.drawable.clock_dial_3);
			Bitmap BDial = Bds.copy(Bitmap.Config.ARGB_8888, true);

			int w1 = BDial.getWidth();
			int w2 = BDial.getWidth();
			int h2 = BDial.getHeight();

			Paint Ktext = new Paint();
			Ktext.setFlags(Paint.ANTI_ALIAS_FLAG);
			Ktext.setTextSize(13f);
			Ktext.setTypeface(Typeface.createFromAsset(r.getAssets(), "Fonts/Montserrat-Bold.ttf"));
			Canvas cDial = new Canvas(BDial);
			Ktext.setColor(Color.rgb(92, 92, 92));		
			Ktext.setColor(0x60000000);
			cDial.drawRoundRect(new RectF(0, 0,w1, h2), 6, 6, Ktext);
			Ktext.setColor(Color.rgb(92, 92, 92));
			
			// cc is the row the next prayer time is drawn in
			int idx = 0,cc=0;
			Bitmap cBitmap1;
			BitmapDrawable cBD1;

			Rect dl= new Rect();
			
			// The dial height is split into 11 equal rows, and every row is shifted down by half a
			// row. For a 440-px dial hhi is 40, so row 0 spans 20 to 60 and row 1 spans 60 to 100.
			int hhi = BDial.getHeight()/(5*2+1);				
			int hhoff = hhi/2;
						
			if(solatcalc.WaktuStr.equals("Tahajjud") || solatcalc.LapseStr.equals("Tahajjud"))
			{			
				// Each strip is built w1 wide and 53 high, then stretched by the drawable bounds
				// into its row at the dial width minus 6, and recycled once drawn.
				cBitmap1 = DrawPrayerTime(Halaman,idx,Ktext,false,w1);
				int w =  cBitmap1.getWidth();
				int h =  cBitmap1.getHeight();
				cBD1 = new BitmapDrawable(r, cBitmap1);
				dl.set(2, hhi*cc+hhoff, BDial.getWidth()-4, hhi*(cc+1)+hhoff);
				cBD1.setBounds(dl);
				cBD1.draw(cDial);
				cBitmap1.recycle();
				cc++;
			}
			
			if(solatcalc.WaktuStr.equals("Sahur") || solatcalc.LapseStr.equals("Sahur"))
			{			
				cBitmap1 = DrawPrayerTime(Halaman,idx+1,Ktext,false,w1);
				cBD1 = new BitmapDrawable(r, cBitmap1);
				dl.set(2, hhi*cc+hhoff, BDial.getWidth()-4, hhi*(cc+1)+hhoff);
				cBD1.setBounds(dl);
				cBD1.draw(cDial);
				cBitmap1.recycle();
				cc++;
			}
			
			if(ImsakEnabled)
			{
				if(solatcalc.WaktuStr.equals("Imsak") || solatcalc.LapseStr.equals("Imsak"))
				{			
					cBitmap1 = DrawPrayerTime(Halaman,idx+2,Ktext,false,w1);
					cBD1 = new BitmapDrawable(r, cBitmap1);
					dl.set(2, hhi*cc+hhoff, BDial.getWidth()-4, hhi*(cc+1)+hhoff);
					cBD1.setBounds(dl);
					cBD1.draw(cDial);
					cBitmap1.recycle();
					cc++;
				}
			}
			
			if(solatcalc.WaktuStr.equals("Subuh") || solatcalc.LapseStr.equals("Subuh"))
			{			
				cBitmap1 = DrawPrayerTime(Halaman,idx+3,Ktext,false,w1);
				cBD1 = new BitmapDrawable(r, cBitmap1);
				dl.set(2, hhi*cc+hhoff, BDial.getWidth()-4, hhi*(cc+1)+hhoff);
				cBD1.setBounds(dl);
				cBD1.draw(cDial);
				cBitmap1.recycle();
				cc++;
			}
			
			if(solatcalc.WaktuStr.equals("Syuruk") || solatcalc.LapseStr.equals("Syuruk"))
			{			
				cBitmap1 = DrawPrayerTime(Halaman,idx+4,Ktext,false,w1);
				cBD1 = new BitmapDrawable(r, cBitmap1);
				dl.set(2, hhi*cc+hhoff, BDial.getWidth()-4, hhi*(cc+1)+hhoff);
				cBD1.setBounds(dl);
				cBD1.draw(cDial);
				cBitmap1.recycle();
				cc++;
			}
			
			if(solatcalc.WaktuStr.equals("Dhuha") || solatcalc.LapseStr.equals("Dhuha"))
			{			
				cBitmap1 = DrawPrayerTime(Halaman,idx+5,Ktext,false,w1);
				cBD1 = new BitmapDrawable(r, cBitmap1);
				dl.set(2, hhi*cc+hhoff, BDial.getWidth()-4, hhi*(cc+1)+hhoff);
				cBD1.setBounds(dl);
				cBD1.draw(cDial);
				cBitmap1.recycle();
				cc++;
			}
			
			if(solatcalc.WaktuStr.equals("Zohor") || solatcalc.LapseStr.equals("Zohor"))
			{			
				cBitmap1 = DrawPrayerTime(Halaman,idx+6,Ktext,false,w1);
				cBD1 = new BitmapDrawable(r, cBitmap1);
				dl.set(2, hhi*cc+hhoff, BDial.getWidth()-4, hhi*(cc+1)+hhoff);
				cBD1.setBounds(dl);
				cBD1.draw(cDial);
				cBitmap1.recycle();
				cc++;
			}
			
			if(solatcalc.WaktuStr.equals("Asar") || solatcalc.LapseStr.equals("Asar"))
			{			
				cBitmap1 = DrawPrayerTime(Halaman,idx+7,Ktext,false,w1);
				cBD1 = new BitmapDrawable(r, cBitmap1);
				dl.set(2, hhi*cc+hhoff, BDial.getWidth()-4, hhi*(cc+1)+hhoff);
				cBD1.setBounds(dl);
				cBD1.draw(cDial);
				cBitmap1.recycle();
				cc++;
			}

			if(solatcalc.WaktuStr.equals("Maghrib") || solatcalc.LapseStr.equals("Maghrib"))
			{			
				cBitmap1 = DrawPrayerTime(Halaman,idx+8,Ktext,false,w1);
				cBD1 = new BitmapDrawable(r, cBitmap1);
				dl.set(2, hhi*cc+hhoff, BDial.getWidth()-4, hhi*(cc+1)+hhoff);
				cBD1.setBounds(dl);
				cBD1.draw(cDial);
				cBitmap1.recycle();
				cc++;
			}

			if(solatcalc.WaktuStr.equals("Isyak") || solatcalc.LapseStr.equals("Isyak"))
			{			
				cBitmap1 = DrawPrayerTime(Halaman,idx+9,Ktext,false,w1);
				cBD1 = new BitmapDrawable(r, cBitmap1);
				dl.set(2, hhi*cc+hhoff, BDial.getWidth()-4, hhi*(cc+1)+hhoff);
				cBD1.setBounds(dl);
				cBD1.draw(cDial);
				// Isyak is the last row, so cc is not advanced after it.
				cBitmap1.recycle();
			}


			return BDial;

		}catch(OutOfMemoryError Err)
		{

		}


		// Reached only after an OutOfMemoryError; callers must handle a null bitmap.
		return null;
	}
	
	/**
	 * Full list: one strip for every prayer from Tahajjud to Isyak in fixed order, with Imsak only
	 * when ImsakEnabled, so 9 or 10 of the 11 rows are used. Returns null if an OutOfMemoryError
	 * occurs.
	 */
	public Bitmap DrawList2(boolean Halaman)
	{
		solatcalc.mCalendar.setTimeInMillis(System.currentTimeMillis());  		
		CharSequence strDate = DateFormat.format("EEEE, MMMM dd", solatcalc.mCalendar);

		Matrix matrix = new Matrix();


		try
		{

			Bitmap Bds = BitmapFactory.decodeResource(r, R.drawable.clock_dial_3);
			Bitmap BDial = Bds.copy(Bitmap.Config.ARGB_8888, true);

			int w1 = BDial.getWidth();
			int w2 = BDial.getWidth();
			int h2 = BDial.getHeight();

			Paint Ktext = new Paint();
			Ktext.setFlags(Paint.ANTI_ALIAS_FLAG);
			Ktext.setTextSize(13f);
			Ktext.setTypeface(Typeface.createFromAsset(r.getAssets(), "Fonts/Montserrat-Bold.ttf"));
			Canvas cDial = new Canvas(BDial);
			Ktext.setColor(Color.rgb(92, 92, 92));		
			Ktext.setColor(0x60000000);
			cDial.drawRoundRect(new RectF(0, 0,w1, h2), 6, 6, Ktext);
			Ktext.setColor(Color.rgb(92, 92, 92));
			
			int idx = 0,cc=0;
			Bitmap cBitmap1;
			BitmapDrawable cBD1;

			Rect dl= new Rect();
			
			int hhi = BDial.getHeight()/(5*2+1);				
			int hhoff = hhi/2;
						
			
			cBitmap1 = DrawPrayerTime(Halaman,idx,Ktext,false,w1);
			int w =  cBitmap1.getWidth();
			int h =  cBitmap1.getHeight();
			cBD1 = new BitmapDrawable(r, cBitmap1);
			dl.set(2, hhi*cc+hhoff, BDial.getWidth()-4, hhi*(cc+1)+hhoff);
			cBD1.setBounds(dl);
			cBD1.draw(cDial);
			cBitmap1.recycle();

			cc++;
			cBitmap1 = DrawPrayerTime(Halaman,idx+1,Ktext,false,w1);
			cBD1 = new BitmapDrawable(r, cBitmap1);
			dl.set(2, hhi*cc+hhoff, BDial.getWidth()-4, hhi*(cc+1)+hhoff);
			cBD1.setBounds(dl);
			cBD1.draw(cDial);
			cBitmap1.recycle();
			
			// cc advances only when the Imsak row is drawn, so the later rows move up when Imsak
			// is disabled.
			if(ImsakEnabled)
			{
				cc++;
				cBitmap1 = DrawPrayerTime(Halaman,idx+2,Ktext,false,w1);
				cBD1 = new BitmapDrawable(r, cBitmap1);
				dl.set(2, hhi*cc+hhoff, BDial.getWidth()-4, hhi*(cc+1)+hhoff);
				cBD1.setBounds(dl);
				cBD1.draw(cDial);
				cBitmap1.recycle();
			}
			
			cc++;
			cBitmap1 = DrawPrayerTime(Halaman,idx+3,Ktext,false,w1);
			cBD1 = new BitmapDrawable(r, cBitmap1);
			dl.set(2, hhi*cc+hhoff, BDial.getWidth()-4, hhi*(cc+1)+hhoff);
			cBD1.setBounds(dl);
			cBD1.draw(cDial);
			cBitmap1.recycle();
			
			cc++;
			cBitmap1 = DrawPrayerTime(Halaman,idx+4,Ktext,false,w1);
			cBD1 = new BitmapDrawable(r, cBitmap1);
			dl.set(2, hhi*cc+hhoff, BDial.getWidth()-4, hhi*(cc+1)+hhoff);
			cBD1.setBounds(dl);
			cBD1.draw(cDial);
			cBitmap1.recycle();

			cc++;
			cBitmap1 = DrawPrayerTime(Halaman,idx+5,Ktext,false,w1);
			cBD1 = new BitmapDrawable(r, cBitmap1);
			dl.set(2, hhi*cc+hhoff, BDial.getWidth()-4, hhi*(cc+1)+hhoff);
			cBD1.setBounds(dl);
			cBD1.draw(cDial);
			cBitmap1.recycle();

			cc++;
			cBitmap1 = DrawPrayerTime(Halaman,idx+6,Ktext,false,w1);
			cBD1 = new BitmapDrawable(r, cBitmap1);
			dl.set(2, hhi*cc+hhoff, BDial.getWidth()-4, hhi*(cc+1)+hhoff);
			cBD1.setBounds(dl);
			cBD1.draw(cDial);
			cBitmap1.recycle();

			cc++;
			cBitmap1 = DrawPrayerTime(Halaman,idx+7,Ktext,false,w1);
			cBD1 = new BitmapDrawable(r, cBitmap1);
			dl.set(2, hhi*cc+hhoff, BDial.getWidth()-4, hhi*(cc+1)+hhoff);
			cBD1.setBounds(dl);
			cBD1.draw(cDial);
			cBitmap1.recycle();

			cc++;
			cBitmap1 = DrawPrayerTime(Halaman,idx+8,Ktext,false,w1);
			cBD1 = new BitmapDrawable(r, cBitmap1);
			dl.set(2, hhi*cc+hhoff, BDial.getWidth()-4, hhi*(cc+1)+hhoff);
			cBD1.setBounds(dl);
			cBD1.draw(cDial);
			cBitmap1.recycle();

			cc++;
			cBitmap1 = DrawPrayerTime(Halaman,idx+9,Ktext,false,w1);
			cBD1 = new BitmapDrawable(r, cBitmap1);
			dl.set(2, hhi*cc+hhoff, BDial.getWidth()-4, hhi*(cc+1)+hhoff);
			cBD1.setBounds(dl);
			cBD1.draw(cDial);
			cBitmap1.recycle();

			return BDial;

		}catch(OutOfMemoryError Err)
		{

		}


		return null;
	
		
		
	}

	/**
	 * Returns a copy of bitmapOrg rotated by the rotate field and enlarged to hold the rotated
	 * corners. If an OutOfMemoryError occurs, it returns bitmapOrg unrotated. The source is not
	 * recycled.
	 */
	private Bitmap drawRotate(Bitmap bitmapOrg)
    { 
        Bitmap newBitmap = null;
        Matrix mat = new Matrix();

        int w = 0;
        int h = 0;

        float rot = 0;

        try
        {
            w= bitmapOrg.getWidth();
            h = bitmapOrg.getHeight();

            rot = this.rotate;

            mat.postRotate(rot);

            newBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, w, h, mat, true);

            return newBitmap;
        }
        catch(OutOfMemoryError Error)
        {
            return bitmapOrg;
        }
    } 
	
	/**
	 * Fills a radius-190 circle centred at (200, 200) with a radial gradient, Clr1 at the centre
	 * to Clr2 at radius rad and clamped beyond. It assumes a 400-by-400 canvas.
	 */
	private void makeRadGrad(Canvas cBitmap, int Clr1, int Clr2, int rad)
	{
		final RadialGradient gradient = new RadialGradient(
				200,
				200,
				rad,
				Clr1,
				Clr2,
				Shader.TileMode.CLAMP
				);
		Paint Kgrand = new Paint();        
		Kgrand.setDither(true);
		Kgrand.setShader(gradient);
		cBitmap.drawCircle(200, 200, 190,Kgrand);

		
	}
	
	/**
	 * Fills the same radius-190 circle with a diagonal gradient from Clr1 at the top-left corner
	 * to Clr2 at (400, 400).
	 */
	private void makeRadGrad2(Canvas cBitmap, int Clr1, int Clr2, int rad)
	{
		final LinearGradient gradient = new LinearGradient(
				(float)0, (float)0, (float)400.0, (float)400, 
				Clr1,
				Clr2,
				Shader.TileMode.CLAMP
				);
		Paint Kgrand = new Paint();        
		Kgrand.setDither(true);
		Kgrand.setShader(gradient);
		cBitmap.drawCircle(200, 200, 190,Kgrand);
		
	}
	 /**
	  * Copies the width-by-height rectangle at (x, y) of src into a new ARGB_8888 bitmap. Any part
	  * outside src stays transparent.
	  */
	 private Bitmap getBitmapAt(Bitmap src, int x, int y, int width, int height)
	    {

	        Bitmap png;

	        Canvas canvas;

	        png = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

	        canvas = new Canvas(png);



	        canvas.drawBitmap(src, new Rect(x, y, x + width, y + height), new Rect(0, 0, width, height), null);

	        return png;

	    }
	 
	 

	 /**
	  * The second argument sets the output width and the third the height, with no filtering. It
	  * recycles bm, so callers must not use the source afterwards; resize_bitmap inherits this.
	  */
	 public Bitmap getResizedBitmap2(Bitmap bm, int newh, int neww) {

	        int width = bm.getWidth();

	        int height = bm.getHeight();

	        float scaleWidth = ((float) newh) / width;

	        float scaleHeight = ((float) neww) / height;



	        Matrix matrix = new Matrix();

	        matrix.postScale(scaleWidth, scaleHeight);

	        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);

	        bm.recycle();

	        return resizedBitmap;

	    }

	 /**
	  * Scales src by ratio in both directions and recycles src. A 400-px square with ratio 0.306
	  * becomes 122 px.
	  */
	 private Bitmap resize_bitmap(Bitmap src, float ratio)
	 {
		 Bitmap resized = getResizedBitmap2(src,(int)((float)src.getWidth()*ratio),(int)((float)src.getHeight()*ratio));
		 return resized;
	 }
	 
	 /**
	  * Returns a copy rotated by angle and sized to the rotated bounds. The source is kept.
	  */
	 public static Bitmap RotateBitmap(Bitmap source, float angle)
	 {
	       Matrix matrix = new Matrix();
	       matrix.postRotate(angle);
	       return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	 } 
	 
	 /**
	  * Draws needle upright with its bottom edge adj px below the pivot, then rotates it by ang
	  * about (cx, cy). A 100-px needle with adj 30 spans cy - 70 to cy + 30 before rotation.
	  */
	 private void draw_needle(Canvas cClockBg, Bitmap needle, float ang, int adj, int cx, int cy, Paint Kghalus)
	 {
						int y = cy-needle.getHeight()+adj;
						int x = cx-needle.getWidth()/2;
						cClockBg.save();
						cClockBg.rotate(ang,cx,cy);
						cClockBg.drawBitmap(needle, new Rect(0,0,needle.getWidth(),needle.getHeight()) ,
								new Rect(x,y,x+needle.getWidth(),y+needle.getHeight()),Kghalus);
						cClockBg.restore();
	 }

    /**
     * Returns the bitmap to show. The built-in layouts are rebuilt only when the minute changes
     * and otherwise reused from globalbmp. display_type 100 rebuilds the theme dial on every call,
     * and draw_hadith replaces everything with the text page. boffline_mode reaches get_language
     * as its English flag in every layout. May return null on the theme path or when a list runs
     * out of memory.
     */
    public Bitmap DisplayWaktuSolat(boolean bwatch, boolean boffline_mode){
        Bitmap bmp = null;
        if (!draw_hadith) {
            if (display_type != 100) {
                if (display_type == 0) {
                    if ((solatcalc.Minute != LastMinute) || (globalbmp == null)) {
                        LastMinute = solatcalc.Minute;
                        globalbmp = DrawWatch(bwatch, boffline_mode);
                    }

                    if (bwithshade) {
                        Bitmap bmp2 = null;
                        // The second hand is painted on a new dial copy on every call, on top of
                        // the cached minute bitmap, so it advances each second without rebuilding
                        // the dial.
                        if (draw_second_hand && draw_clock_hand) {
                            bmp2 = BitmapFactory.decodeResource(r, R.drawable.clock_dial_1).copy(Bitmap.Config.ARGB_8888, true);
                            Canvas canvas = new Canvas(bmp2);
                            Paint rpaint = new Paint();

                            Matrix matrix = new Matrix();
                            canvas.drawBitmap(globalbmp, matrix, rpaint);

                            int w = bmp2.getWidth(), h = bmp2.getHeight();
                            int cx =  w / 2, cy =  h / 2;

                            canvas.save();
                            float srot = 0;

                            // Fraction of a turn. Second 15 gives 0.25, a 90-degree turn;
                            // anticlockwise gives (60 - 15) / 60 = 0.75, which is 270 degrees.
                            if (prefAntiClockWise) {
                                //how many seconds?
                                srot = (60f - (float)solatcalc.Second) / 60f;
                            }else {
                                //how many seconds?
                                srot = (float)solatcalc.Second / 60f;
                            }

                            //draw the second hand, using the minute hand image
                            canvas.rotate(360f * srot, cx, cy);

                            Drawable dr_minute_hand = r.getDrawable(R.drawable.clockgoog_minute);
                            int wp = dr_minute_hand.getIntrinsicWidth();
                            int hp = dr_minute_hand.getIntrinsicHeight();

                            // The minute-hand image is drawn at a third of its intrinsic size
                            // (bounds of ±wp/6 and ±hp/6) to serve as the second hand.
                            int wp4 = wp / 6;
                            int hp4 = hp / 6;
                            dr_minute_hand.setBounds(cx - wp4, cy - hp4, cx + wp4, cy + hp4);
                            dr_minute_hand.draw(canvas);

                            canvas.restore();
                            bmp = bmp2;
                        }else {
                            bmp = globalbmp;
                        }

                    }else {
                        bmp = globalbmp;
                    }
                } else if (display_type == 1) {
                    if ((solatcalc.Minute != LastMinute) || (globalbmp == null)) {
                        LastMinute = solatcalc.Minute;
                        globalbmp = update(boffline_mode);
                    }
                    bmp = globalbmp;
                } else if (display_type == 2) {
                    if ((solatcalc.Minute != LastMinute) || (globalbmp == null)) {
                        LastMinute = solatcalc.Minute;
                        // DrawList runs DrawPrayerTime, which writes prayer minutes into
                        // solatcalc.Minute. Unless solatcalc is refreshed between calls, the next
                        // cache comparison uses that value.
                        globalbmp = DrawList(0, boffline_mode, false);
                    }
                    bmp = globalbmp;
                } else if (display_type == 3) {
                    if ((solatcalc.Minute != LastMinute) || (globalbmp == null)) {
                        LastMinute = solatcalc.Minute;
                        globalbmp = DrawList2(boffline_mode);
                    }
                    bmp = globalbmp;
                } else {
                    if ((solatcalc.Minute != LastMinute) || (globalbmp == null)) {
                        LastMinute = solatcalc.Minute;
                        // fixed_style 1 draws the row layout and may rotate it. Any other value
                        // becomes DrawList's hour_view, with a coin toss between digit view and
                        // the prayer list on each rebuild.
                        if (fixed_style == 1) {
                            globalbmp = DrawList(fixed_style, boffline_mode, false);
                            if (rotate != 0) {
                                globalbmp = drawRotate(globalbmp);
                            }
                        }else {
                            // nextInt(2) returns 0 or 1 with equal odds.
                            Random rng = new Random();
                            int rnd_style = rng.nextInt(2);
                            if (rnd_style == 0) {
                                globalbmp = DrawList(fixed_style, boffline_mode, true);
                            } else {
                                globalbmp = DrawList(fixed_style, boffline_mode, false);
                            }
                        }
                    }
                    bmp = globalbmp;
                }
            } else { //user chose the custom clock theme
                // src starts as imp_images.png in external storage, which supplies the default
                // dial squares.
                File cfilepath = BravivexApplication.get_external_path();
                DatabaseHandler helper = BravivexApplication.getHelper(mContext);
                String iresfile="imp_images.png";
                File src = new File(BravivexApplication.get_external_path(), iresfile);
                boolean found = false;
                MixedArray theme_obj = null;

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
                // The theme is used only when the clock_theme preference is true. Otherwise the
                // default image and built-in colours are used.
                boolean clock_theme = prefs.getBoolean("clock_theme", false);

                Log.d(tag, "clock_theme:" + clock_theme + " external path:" + BravivexApplication.get_external_path().getAbsolutePath());
                if (clock_theme) {
                    String theme_data = helper.get_meta_data("clock_theme", "theme_data");
                    if (theme_data.length() > 0) {
                        if (theme_data.length() > 0) {
                            // theme_data is decoded with Pherialize into a MixedArray of settings.
                            // The keys read below are filename, the colour keys,
                            // inner_label_ontop, inner_label_type, and the hour_* and minute_*
                            // crop values.
                            theme_obj = Pherialize.unserialize(theme_data).toArray();
                            if (theme_obj != null) {
                                Log.d(tag, theme_obj.toString());
                            }
                        }
                    }else {
                        theme_obj = null;
                    }
                    if (theme_obj != null) {
                        // found is true only when the theme names a file that exists under
                        // clock_theme/ in the external path. Every theme override below depends on
                        // it.
                        if (theme_obj.containsKey("filename")) {
                            File theme_file = new File(cfilepath, "clock_theme/" + theme_obj.getString("filename"));
                            found = theme_file.exists();
                            src = new File(BravivexApplication.get_external_path(), iresfile);
                        }
                        if (found) {
                            Log.d(tag, "file: found");
                        } else {
                            Log.d(tag, "file: not found");
                        }
                    }else {
                        theme_obj = new MixedArray();
                        found = false;
                    }
                }

                // If the base image is not yet in external storage (no theme installed, or a
                // theme without it), the bundled drawable is written there as PNG. A write
                // failure is swallowed, and the src.exists() check below then returns null.
                if (!src.exists()) {
                    // copy the bundled image to external storage
                    int id = mContext.getResources().getIdentifier("drawable/imp_images", null, mContext.getPackageName());
                    // getIdentifier returns 0 when no such drawable exists, and the copy is then
                    // skipped.
                    if (id > 0) {
                        Bitmap temp = BitmapFactory.decodeResource(mContext.getResources(), id);
                        FileOutputStream outStream = null;
                        try {
                            outStream = new FileOutputStream(src);
                            temp.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                            outStream.flush();
                            outStream.close();
                        } catch (IOException e) {
                        }
                        temp.recycle();
                    }
                }

                Log.d(tag, "widget:1");

                if (!src.exists()) {
                    Log.d(tag, "file not found!:" + src.getAbsolutePath());
                    bmp = null;
                }else {
                    // If src cannot be decoded, the method returns null.
                    Bitmap temp = BitmapFactory.decodeFile(src.getAbsolutePath());
                    if (temp != null) {
                        int id = mContext
                                .getResources()
                                .getIdentifier("drawable/images", null,
                                        mContext.getPackageName());
                        // The default needle artwork is cut from the bundled 'images' drawable at
                        // fixed pixel rectangles.
                        Bitmap backgnd1 = BitmapFactory.decodeResource(mContext.getResources(),id);

                        Log.d(tag, "widget:4");

                        // Sizes follow screen density. At density 2, scale2 is 1.7 and
                        // needle_scale 0.595, so the default needle offsets are 0.595 * 150 =
                        // 89.25 for the minute needle and 0.595 * 84 ≈ 50 for the hour needle.
                        float scale = mContext.getResources().getDisplayMetrics().density;
                        Log.d(tag, "density:" + scale);

                        float scale2 = (0.85f * scale);

                        float needle_scale = 0.35f * scale2;

                        float minute_needle_size = needle_scale * 150f;
                        float hour_needle_size = needle_scale * 84f;

                        //hour needle
                        Bitmap hour_needle = resize_bitmap(getBitmapAt(backgnd1, 329,3,154,362), needle_scale);

                        // Both default needles are resized with resize_bitmap, which recycles the
                        // cropped intermediates.
                        Bitmap minute_needle = resize_bitmap(getBitmapAt(backgnd1, 728,83,68,515), needle_scale);
                        backgnd1.recycle();

                        // Label backgrounds shrink the 400-px square to 72 * scale2 px. At density
                        // 2 that is 122.4 px, a ratio of 0.306.
                        float smin_size = 72.0f * scale2 / 400f;

                        Bitmap gradbg = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);

                        // dialBgCol changes only for a found theme with solat_type_color.
                        // Color.parseColor throws IllegalArgumentException on a malformed colour
                        // string, and nothing here catches it.
                        int dialBgCol = 0x00ffffff;
                        if (found) {
                            if (theme_obj.containsKey("solat_type_color")) {
                                dialBgCol = Color.parseColor(theme_obj.getString("solat_type_color"));
                            }
                        }
                        Canvas gradbg_canvas = new Canvas(gradbg);
                        // gradbg is the label background: the diagonal gradient with the top
                        // 400-by-400 square of imp_images drawn over it.
                        makeRadGrad2(gradbg_canvas, 0xae404040, dialBgCol, 200);

                        gradbg_canvas.drawBitmap(temp, new Rect(0, 0, 400, 400), new Rect(0, 0, 400, 400), null);

                        // background of each solat label
                        Bitmap gradbg2 = resize_bitmap(gradbg, smin_size);
                        // large clock image
                        Bitmap LgClockBg = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
                        // resize_bitmap has already recycled gradbg, so gradbg2 is the label
                        // background from here on.
                        Canvas LimgCanvas = new Canvas(LgClockBg);

                        Log.d(tag, "widget:8");

                        // Built-in colours used when no theme file was found. A found theme may
                        // override each one.
                        int hourHandCol = 0xcfffff00;
                        int minuteHandCol = Color.YELLOW;
                        int solatTimeCol = 0xffffffaf;
                        int LabelCol = Color.GREEN;
                        int gradbgCol1 = 0xae404040;
                        int gradbgCol2 = Color.BLACK;
                        int innerLabelCol = Color.WHITE;
                        boolean innerLabelOnTop = false;
                        int innerLabelType = 0;
                        // inner_label_ontop is read only when a theme file was found, so without
                        // one the label is drawn under the needles.
                        if (found) {
                            if (theme_obj.containsKey("inner_label_ontop")) {
                                innerLabelOnTop = theme_obj.getBoolean("inner_label_ontop");
                            }
                            // The imp_images bitmap is recycled and temp becomes the theme file,
                            // which is read as two 400-px squares stacked vertically.
                            temp.recycle();
                            File file2 = new File(cfilepath, "clock_theme/"+theme_obj.getString("filename"));
                            if (file2.exists()) {
                                Log.d(tag, "widget:8.1 exist");
                            }
                            temp = BitmapFactory.decodeFile(file2.getAbsolutePath());
                            // With hour_w above 0, the hour needle is cut from the theme at the
                            // rounded hour_x, hour_y, hour_w and hour_h, scaled by scale2 and
                            // offset by scale2 * hour_p, and left untinted unless hour_color is
                            // given. With hour_w at 0 or below, a missing hour_color also means no
                            // tint. Without hour_w, only hour_color applies.
                            if (theme_obj.containsKey("hour_w")) {
                                float hour_w = theme_obj.getFloat("hour_w");
                                if (hour_w > 0) {
                                    hour_needle.recycle();
                                    float hour_x = theme_obj.getFloat("hour_x");
                                    float hour_y = theme_obj.getFloat("hour_y");
                                    float hour_h = theme_obj.getFloat("hour_h");

                                    hour_needle = resize_bitmap(getBitmapAt(temp, Math.round(hour_x), Math.round(hour_y), Math.round(hour_w), Math.round(hour_h)), scale2);
                                    hour_needle_size = scale2 * theme_obj.getFloat("hour_p");

                                    if (theme_obj.containsKey("hour_color")) {
                                        hourHandCol = Color.parseColor(theme_obj.getString("hour_color"));
                                    }else {
                                        hourHandCol = 0x0;
                                    }
                                }else {
                                    if (theme_obj.containsKey("hour_color")) {
                                        hourHandCol = Color.parseColor(theme_obj.getString("hour_color"));
                                    }else {
                                        hourHandCol = 0x0;
                                    }
                                }
                            }else {
                                if (theme_obj.containsKey("hour_color")) {
                                    hourHandCol = Color.parseColor(theme_obj.getString("hour_color"));
                                }
                            }

                            Log.d(tag, "widget:8.2");

                            // The minute needle follows the same rules with the minute_* keys.
                            if (theme_obj.containsKey("minute_w")) {
                                float minute_w = theme_obj.getFloat("minute_w");
                                if (minute_w > 0) {
                                    minute_needle.recycle();
                                    float minute_x = theme_obj.getFloat("minute_x");
                                    float minute_y = theme_obj.getFloat("minute_y");
                                    float minute_h = theme_obj.getFloat("minute_h");

                                    minute_needle = resize_bitmap(getBitmapAt(temp, Math.round(minute_x), Math.round(minute_y), Math.round(minute_w), Math.round(minute_h)), scale2);
                                    minute_needle_size = scale2 * theme_obj.getFloat("minute_p");

                                    if (theme_obj.containsKey("minute_color")) {
                                        minuteHandCol = Color.parseColor(theme_obj.getString("minute_color"));
                                    }else {
                                        minuteHandCol = 0x0;
                                    }
                                }else {
                                    if (theme_obj.containsKey("minute_color")) {
                                        minuteHandCol = Color.parseColor(theme_obj.getString("minute_color"));
                                    }else {
                                        minuteHandCol = 0x0;
                                    }
                                }
                            }else {
                                if (theme_obj.containsKey("minute_color")) {
                                    minuteHandCol = Color.parseColor(theme_obj.getString("minute_color"));
                                }
                            }

                            Log.d(tag, "widget:8.3");

                            // Each remaining theme key overrides one colour or setting when
                            // present.
                            if (theme_obj.containsKey("fore_color")) {
                                LabelCol = Color.parseColor(theme_obj.getString("fore_color"));
                            }
                            if (theme_obj.containsKey("solat_time_color")) {
                                solatTimeCol = Color.parseColor(theme_obj.getString("solat_time_color"));
                            }
                            if (theme_obj.containsKey("backgnd_color")) {
                                gradbgCol1 = Color.parseColor(theme_obj.getString("backgnd_color"));
                            }
                            if (theme_obj.containsKey("backgnd_color2")) {
                                gradbgCol2 = Color.parseColor(theme_obj.getString("backgnd_color2"));
                            }

                            if (theme_obj.containsKey("inner_label_color_color")) {
                                innerLabelCol = Color.parseColor(theme_obj.getString("inner_label_color_color"));
                            }

                            if (theme_obj.containsKey("inner_label_type")) {
                                innerLabelType = theme_obj.getInt("inner_label_type");
                            }

                            Log.d(tag, "widget:8.5");
                        }

                        //gradient fill
                        makeRadGrad2(LimgCanvas, gradbgCol2, gradbgCol1, 190);

                        Log.d(tag, "widget:8.6");

                        Bitmap centerpart = null;
                        Bitmap centerpart2 = null;
                        // A found theme draws its top square over the gradient and uses its lower
                        // square as the inner label. Without one, imp_images' top square becomes
                        // the tinted label and its lower square an untinted overlay.
                        if (found) {
                            LimgCanvas.drawBitmap(temp, new Rect(0, 0, 400, 400), new Rect(0, 0, 400, 400), null);
                            centerpart = getBitmapAt(temp, 0, 400, 400, 400);
                        }else {
                            centerpart = getBitmapAt(temp, 0, 0, 400, 400);
                            centerpart2 = getBitmapAt(temp, 0, 400, 400, 400);
                        }
                        Log.d(tag, "widget:10");
                        // temp is recycled once the needed squares have been copied out of it.
                        temp.recycle();

                        Bitmap centerpart_resize = null;
                        Bitmap cpart = null;

                        // cpart is LgClockBg scaled by scale2, 340 px at density 1 and 680 at
                        // density 2. resize_bitmap recycles LgClockBg, and everything from here is
                        // drawn on cpart.
                        cpart = resize_bitmap(LgClockBg, scale2);
                        Canvas bmpHubCanvas = new Canvas(cpart);

                        // Inner label placement. On top, it is tinted with innerLabelCol at 92.5 %
                        // of scale2, or at full size for inner_label_type 4. Otherwise, without a
                        // found theme, the label is tinted at 76 % and the second square drawn
                        // untinted at full size; with a found theme, neither is drawn. Each is
                        // centred using (cpart width - label width) / 2.
                        if (innerLabelOnTop) {
                            if (centerpart2 != null) {
                                centerpart2.recycle();
                            }
                            int offset;
                            Paint centerpartPaint = new Paint();
                            if (innerLabelType != 4) {
                                centerpart_resize = resize_bitmap(centerpart, scale2 - 0.075f * scale2);
                                offset = (cpart.getWidth() - centerpart_resize.getWidth()) / 2;
                            } else {
                                centerpart_resize = resize_bitmap(centerpart, scale2);
                                offset = 0;
                            }
                            centerpartPaint.setColorFilter(new PorterDuffColorFilter(innerLabelCol, PorterDuff.Mode.SRC_IN));
                            bmpHubCanvas.drawBitmap(centerpart_resize, offset, offset, centerpartPaint);
                            centerpart_resize.recycle();
                        } else {
                            if (!found) {
                                centerpart_resize = resize_bitmap(centerpart, scale2 - 0.24f * scale2);
                                int offset = (cpart.getWidth() - centerpart_resize.getWidth()) / 2;
                                Paint centerpartPaint = new Paint();
                                centerpartPaint.setColorFilter(new PorterDuffColorFilter(innerLabelCol, PorterDuff.Mode.SRC_IN));
                                bmpHubCanvas.drawBitmap(centerpart_resize, offset, offset, centerpartPaint);
                                centerpart_resize.recycle();

                                centerpart_resize = resize_bitmap(centerpart2, scale2);
                                offset = (cpart.getWidth() - centerpart_resize.getWidth()) / 2;
                                bmpHubCanvas.drawBitmap(centerpart_resize, offset, offset, null);
                                centerpart_resize.recycle();
                            }else {
                                centerpart.recycle();
                                if (centerpart2 != null) {
                                    centerpart2.recycle();
                                }
                            }
                        }

                        Log.d(tag, "widget:20");

                        //draw clock
                        int chour = cpart.getWidth() / 2;
                        // chour and cminute are the centre x and y of cpart, the pivot for both
                        // needles.
                        int cminute = cpart.getHeight() / 2;

                        if (draw_clock_hand) {
                            float hourDrawAngle;
                            Calendar c = Calendar.getInstance();
                            float hour = c.get(Calendar.HOUR_OF_DAY);
                            float minute = c.get(Calendar.MINUTE); // Minutes
                            float second = c.get(Calendar.SECOND);

                            // The hour is reduced to the range 0 to 11. 15:30:00 becomes 3.5,
                            // which is 105 degrees, or -105 when anticlockwise.
                            if (hour >= 12) {
                                hour = hour - 12;
                            }

                            hour = hour + (minute / 60) + (second / 3600);
                            hourDrawAngle = (360f * hour) / 12f;
                            if (prefAntiClockWise) {
                                hourDrawAngle = -hourDrawAngle;
                            }

                            Paint hourNeedlePaint = new Paint();
                            // A colour of 0 means no tint, so the needle keeps its own pixels. Any
                            // other value recolours it through SRC_IN, which keeps the needle's
                            // alpha.
                            if (hourHandCol != 0) {
                                hourNeedlePaint.setColorFilter(new PorterDuffColorFilter(hourHandCol, PorterDuff.Mode.SRC_IN));
                            }

                            // The needle extends hour_needle_size px past the pivot on its tail
                            // side; see draw_needle.
                            draw_needle(bmpHubCanvas, hour_needle, hourDrawAngle, (int) hour_needle_size, chour, cminute, hourNeedlePaint);

                            // Whole minutes only, so the minute needle jumps once a minute.
                            float minuteDrawAngle = (360f * minute) / 60f;
                            if (prefAntiClockWise) {
                                minuteDrawAngle = -minuteDrawAngle;
                            }
                            Paint minuteNeedlePaint = new Paint();
                            if (minuteHandCol != 0) {
                                minuteNeedlePaint.setColorFilter(new PorterDuffColorFilter(minuteHandCol, PorterDuff.Mode.SRC_IN));
                            }
                            draw_needle(bmpHubCanvas, minute_needle, minuteDrawAngle, (int) minute_needle_size, chour, cminute, minuteNeedlePaint);
                        }

                        // The needles are recycled whether or not they were drawn.
                        hour_needle.recycle();
                        minute_needle.recycle();

                        // The main labels sit on a circle a quarter of cpart's width from the
                        // centre, half way to the edge.
                        float dial_mp = cpart.getWidth() * 0.25f;

                        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                        paint.setTypeface(Typeface.createFromAsset(mContext.getResources().getAssets(), "Fonts/Montserrat-Bold.ttf"));
                        paint.setShadowLayer(5.0f, 2.0f, 2.0f, Color.rgb(15, 15, 15));
                        paint.setColor(Color.WHITE);

                        String solat_name = "";
                        String solat_time = "";
                        StaticLayout staticLayout = null;
                        // Five main prayers are placed by angle, measured clockwise from 3 o'clock
                        // because y grows downwards: Subuh 170, Zohor 287, Asar 331, Maghrib 14
                        // and Isyak 57.
                        for (int i = 0; i < 5; i++) {
                            solat_time = solatcalc.JakimSubuh;
                            float angle = 0;
                            switch (i) {
                                case 0:
                                    solat_name = get_language("Subuh", boffline_mode).toUpperCase();
                                    solat_time = solatcalc.JakimSubuh;
                                    angle = 170;
                                    break;
                                case 1:
                                    solat_name = get_language("Zohor", boffline_mode).toUpperCase();
                                    solat_time = solatcalc.JakimZohor;
                                    angle = 287;
                                    break;
                                case 2:
                                    solat_name = get_language("Asar", boffline_mode).toUpperCase();
                                    solat_time = solatcalc.JakimAsar;
                                    angle = 331;
                                    break;
                                case 3:
                                    solat_name = get_language("Maghrib", boffline_mode).toUpperCase();
                                    solat_time = solatcalc.JakimMaghrib;
                                    angle = 14;
                                    break;
                                case 4:
                                    solat_name = get_language("Isyak", boffline_mode).toUpperCase();
                                    solat_time = solatcalc.JakimIsyak;
                                    angle = 57;
                                    break;
                                default:
                                    break;
                            }

                            // degrees to radians
                            angle = (float) (angle * Math.PI * 360.0 / 360.0) / 180;

                            // Label centre example: with cpart 680 px, dial_mp is 170, and Maghrib
                            // at 14 degrees lands at (340 + 0.970 * 170, 340 + 0.242 * 170) ≈
                            // (505, 381).
                            float cx = (cpart.getWidth() / 2) + ((float) Math.cos((float) angle) * dial_mp);
                            float cy = (cpart.getHeight() / 2) + ((float) Math.sin((float) angle) * dial_mp);

                            float px = cx - (gradbg2.getWidth() / 2);
                            float py = cy - (gradbg2.getHeight() / 2);
                            bmpHubCanvas.drawBitmap(gradbg2, new Rect(0, 0, gradbg2.getWidth(), gradbg2.getHeight()), new Rect(Math.round(px), Math.round(py), Math.round(px) + gradbg2.getWidth(), Math.round(py) + gradbg2.getHeight()), null);

                            paint.setColorFilter(new PorterDuffColorFilter(solatTimeCol, PorterDuff.Mode.SRC_IN));

                            // Finds the largest size, stepping down by 0.5 from 100, that keeps
                            // the time on one line under 75 % of the background width. If none
                            // fits, the loop ends at size 10 and keeps that layout.
                            for (float fontSize = 100f; fontSize >= 10; fontSize-=0.5f) {
                                paint.setTextSize(fontSize);
                                staticLayout = new StaticLayout((solat_time), paint, (int) (gradbg2.getWidth()), Layout.Alignment.ALIGN_CENTER, 1f, 0f, false );
                                if ((staticLayout.getLineWidth(0) < (float)(gradbg2.getWidth()) * 0.75f) && (staticLayout.getLineCount() == 1)) {
                                    break;
                                }
                            }

                            // calculate x and y position where your text will be placed
                            float textX = cx - staticLayout.getWidth()/2;
                            // The time sits 18 % down the background. The name, fitted to 55 % of
                            // the width, sits 55 % down.
                            float textY = py + (gradbg2.getHeight() * 0.18f);
                            bmpHubCanvas.save();
                            bmpHubCanvas.translate(textX, textY);
                            staticLayout.draw(bmpHubCanvas);
                            bmpHubCanvas.restore();

                            paint.setColorFilter(new PorterDuffColorFilter(LabelCol, PorterDuff.Mode.SRC_IN));

                            for (float fontSize = 100f; fontSize >= 10; fontSize-=0.5f) {
                                paint.setTextSize(fontSize);
                                staticLayout = new StaticLayout((solat_name), paint, (int) (gradbg2.getWidth()), Layout.Alignment.ALIGN_CENTER, 1f, 0f, false );
                                if ((staticLayout.getLineWidth(0) < (float)(gradbg2.getWidth()) * 0.55f) && (staticLayout.getLineCount() == 1)) {
                                    break;
                                }
                            }
                            textX = cx - staticLayout.getWidth()/2;
                            textY = py + (gradbg2.getHeight() * 0.55f);
                            bmpHubCanvas.save();
                            bmpHubCanvas.translate(textX, textY);
                            staticLayout.draw(bmpHubCanvas);
                            bmpHubCanvas.restore();
                        }

                        // smaller labels for the optional times
                        Bitmap small_gradbg = resize_bitmap(gradbg2, 0.75f);
                        // The four optional times use backgrounds at 75 % size on a circle 22.5 %
                        // of the width from the centre, at 97, 132, 212 and 247 degrees.
                        float dial_mp2 = cpart.getWidth() * 0.225f;

                        for (int i = 0; i < 4; i++) {
                            float angle = 0;
                            switch (i) {
                                case 0:
                                    solat_name = get_language("Tahajjud", boffline_mode).toUpperCase();
                                    solat_time = solatcalc.TahajudTime;
                                    angle = 97;
                                    break;
                                case 1:
                                    solat_name = get_language("Sahur", boffline_mode).toUpperCase();
                                    solat_time = solatcalc.SahurTime;
                                    angle = 132;
                                    break;
                                case 2:
                                    solat_name = get_language("Syuruk", boffline_mode).toUpperCase();
                                    solat_time = solatcalc.JakimSyuruk;
                                    angle = 212;
                                    break;
                                case 3:
                                    solat_name = get_language("Dhuha", boffline_mode).toUpperCase();
                                    solat_time = solatcalc.DhuhaTime;
                                    angle = 247;
                                    break;
                                default:
                                    break;
                            }

                            // degrees to radians
                            angle = (float) (angle * Math.PI * 360.0 / 360.0) / 180;

                            float cx = (cpart.getWidth() / 2) + ((float) Math.cos((float) angle) * dial_mp2);
                            float cy = (cpart.getHeight() / 2) + ((float) Math.sin((float) angle) * dial_mp2);

                            float px = cx - (small_gradbg.getWidth() / 2);
                            float py = cy - (small_gradbg.getHeight() / 2);
                            bmpHubCanvas.drawBitmap(small_gradbg, new Rect(0, 0, small_gradbg.getWidth(), small_gradbg.getHeight()), new Rect(Math.round(px), Math.round(py), Math.round(px) + small_gradbg.getWidth(), Math.round(py) + small_gradbg.getHeight()), null);

                            paint.setColorFilter(new PorterDuffColorFilter(solatTimeCol, PorterDuff.Mode.SRC_IN));

                            for (float fontSize = 100f; fontSize >= 10; fontSize-=0.5f) {
                                paint.setTextSize(fontSize);
                                staticLayout = new StaticLayout((solat_time), paint, (int) (small_gradbg.getWidth()), Layout.Alignment.ALIGN_CENTER, 1f, 0f, false );
                                if ((staticLayout.getLineWidth(0) < (float)(small_gradbg.getWidth()) * 0.75f) && (staticLayout.getLineCount() == 1)) {
                                    break;
                                }
                            }

                            float textX = cx - staticLayout.getWidth()/2;
                            float textY = py + (small_gradbg.getHeight() * 0.18f);
                            bmpHubCanvas.save();
                            bmpHubCanvas.translate(textX, textY);
                            staticLayout.draw(bmpHubCanvas);
                            bmpHubCanvas.restore();

                            paint.setColorFilter(new PorterDuffColorFilter(LabelCol, PorterDuff.Mode.SRC_IN));

                            for (float fontSize = 100f; fontSize >= 10; fontSize-=0.5f) {
                                paint.setTextSize(fontSize);
                                staticLayout = new StaticLayout((solat_name), paint, (int) (small_gradbg.getWidth()), Layout.Alignment.ALIGN_CENTER, 1f, 0f, false );
                                if ((staticLayout.getLineWidth(0) < (float)(small_gradbg.getWidth()) * 0.55f) && (staticLayout.getLineCount() == 1)) {
                                    break;
                                }
                            }
                            textX = cx - staticLayout.getWidth()/2;
                            textY = py + (small_gradbg.getHeight() * 0.55f);
                            bmpHubCanvas.save();
                            bmpHubCanvas.translate(textX, textY);
                            staticLayout.draw(bmpHubCanvas);
                            bmpHubCanvas.restore();
                        }

                        // The small background is recycled after the loop; the large one, gradbg2,
                        // is left as it is.
                        small_gradbg.recycle();

                        // The final canvas is 400 * density px square, 800 at density 2, so the
                        // city and Hijri date can run round outside cpart.
                        float w1 = 400f * scale;

                        Bitmap LgClockBg2 = Bitmap.createBitmap(Math.round(w1), Math.round(w1), Bitmap.Config.ARGB_8888);
                        Canvas bmpHubCanvasB = new Canvas(LgClockBg2);

                        int padTextx = (LgClockBg2.getWidth() - cpart.getWidth())/2;
                        int padTexty = (LgClockBg2.getHeight() - cpart.getHeight())/2;

                        Path path_text = new Path();

                        // pt_size2 is 28 * density, 56 at density 2. The text circle radius is
                        // half the canvas minus that, 400 - 56 = 344, just outside cpart's 340-px
                        // radius.
                        float pt_size2 = scale * 56;
                        pt_size2 = pt_size2 / (float) 2;
                        path_text.addCircle(LgClockBg2.getWidth()/2,LgClockBg2.getHeight()/2, (LgClockBg2.getWidth()/2) - pt_size2, Path.Direction.CW);

                        // paint for drawText
                        Paint pt = new Paint(Paint.ANTI_ALIAS_FLAG);
                        pt.setStyle(Paint.Style.FILL_AND_STROKE); // outline font
                        pt.setColor(Color.WHITE);
                        pt.setTypeface(Typeface.createFromAsset(mContext.getResources().getAssets(), "Fonts/Montserrat-Bold.ttf"));
                        pt.setShadowLayer(5.0f, 2.0f, 2.0f, Color.rgb(15, 15, 15));

                        Rect textBounds = new Rect();
                        // Shrinks the ring text from 100 in 0.5 steps until CurrCity's glyph
                        // height is under pt_size2. Only the city is measured, although the Hijri
                        // date is appended to it.
                        for (float fontSize = 100f; fontSize >= 10; fontSize-=0.5f) {
                            pt.setTextSize(fontSize);
                            String fstr = CurrCity;
                            pt.getTextBounds(fstr, 0, fstr.length(), textBounds);
                            if (textBounds.height() < pt_size2) {
                                break;
                            }
                        }

                        // The ring shows the city, six spaces and the Hijri date along the circle.
                        String city_text = CurrCity + "      " + solatcalc.hijri_date;
                        //draw the text along the path
                        bmpHubCanvasB.save();
                        // The half-turn rotation moves the point on the circle where
                        // drawTextOnPath starts.
                        bmpHubCanvasB.rotate(180, Math.round(w1) / 2f, Math.round(w1) / 2f);
                        bmpHubCanvasB.drawTextOnPath(city_text, path_text, 0, 0, pt);
                        bmpHubCanvasB.restore();
                        int w = Math.round(scale * (float) 400);
                        int h = Math.round(scale * (float) 400);
                        // cpart is centred with padding (800 - 680) / 2 = 60 at density 2, and the
                        // ring text layer goes on top. Both intermediates are recycled.
                        bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                        bmpHubCanvas = new Canvas(bmp);

                        bmpHubCanvas.drawBitmap(cpart, padTextx, padTexty, null);
                        cpart.recycle();
                        bmpHubCanvas.drawBitmap(LgClockBg2, 0, 0, null);
                        LgClockBg2.recycle();
                    }else {
                        bmp = null;
                    }
                }
            }
        }

        // draw hadith
        if (draw_hadith) {
            // The cached clock is dropped, so the first clock draw after hadith mode rebuilds it.
            globalbmp = null;
            Bitmap backgnd_img = drawhadith();

            Canvas render_canvas = new Canvas(backgnd_img);
            Paint paint = new Paint();
            paint.setAlpha(255);

            Rect rect_size = new Rect();
            rect_size.top = 0;
            rect_size.left = 0;
            rect_size.right = backgnd_img.getWidth();
            rect_size.bottom = backgnd_img.getHeight();

            paint.setColor(Color.rgb(255, 255, 255));

            // The cast to Activity means the hadith view needs an Activity context; any other
            // Context throws ClassCastException.
            DisplayMetrics metrics = new DisplayMetrics();
            float scale2 = mContext.getResources().getDisplayMetrics().density;

            ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);

            int tsize;
            // Text size is 3.5 % of the smaller screen side. 1080 by 1920 px gives 37.8 and 67.2,
            // so the size is 37.
            float ratio = 3.5f / 100f;
            RTextSize =  (int) (metrics.widthPixels * ratio);
            tsize = (int) (metrics.heightPixels * ratio);
            if (tsize < RTextSize) {
                RTextSize = tsize;
            }
            paint.setTextSize(RTextSize);

            // Each call draws one scroll step on a new page, so calling DisplayWaktuSolat
            // repeatedly animates the text.
            drawMultilineText(hadithstr, 0, 0, paint, render_canvas, RTextSize, rect_size);
            bmp = backgnd_img;
        }

        return bmp;
    }

/**
 * Replaces the hadith text. Clearing values and setting b_new_text makes the next draw re-wrap it.
 * skip_line is kept, so the new text continues from the current scroll offset.
 */
public void sethadithstr(String had)
{
	values.clear();
	b_new_text=true;
 	hadithstr=had;
}

/**
 * Draws the wrapped lines of str upwards from the bottom, shifted up by skip_line, then advances
 * the scroll. Widths and heights are measured with a plain paint at maxFontSizeInSp rather than
 * with paint's typeface.
 */
private void drawMultilineText(String str, int x,int y, Paint paint, 
        Canvas canvas, int maxFontSizeInSp, Rect bounds) 
{
  
  // The first line's baseline starts one font size above the bottom edge, and each later line sits
  // dy px further down.
  int startY=bounds.bottom-maxFontSizeInSp;
  
  // dy is 1.2 times the pixel height of the whole text measured as one line. A 29-px glyph height
  // gives 34.8, truncated to 34.
  int dy =  (int) (calculateHeightFromFontSize(str, maxFontSizeInSp)*1.2);
  
	 // Greedy wrap: words are added while the line fits in bounds.right minus two font sizes, and
	 // a word that does not fit starts a new line. Splitting on single spaces yields empty words
	 // where spaces are doubled.
	 if (b_new_text)
   {
       b_new_text = false;

       String [] words = str.split(" ");
       
       String curline = "";
       for (int i = 0; i < words.length; i++)
       {
 
       	String expanded=curline+" "+words[i];
       	if (calculateWidthFromFontSize(expanded, maxFontSizeInSp)<=bounds.right-maxFontSizeInSp*2)
       	{
       		curline=expanded;
       	}
       	else
       	{
           values.add(curline);
       		curline=words[i];
       	}
       }
           values.add(curline);
    }

   paint.setShadowLayer(7, 0, 0, Color.BLACK);
   // Lines above the top, or more than one line below the bottom, are skipped. Each drawn line is
   // centred on bounds.right / 2 + x, moved 2 px left.
   for (int i=0;i<values.size();i++)
    {
    	int yy=startY-skip_line;
    	if ((yy >=0)&&(yy<=bounds.bottom+dy))
    	{
    		String curline = values.get(i);
    		   int expectedTextWidth = calculateWidthFromFontSize(curline, maxFontSizeInSp);
    		   paint.setColor(Color.rgb(255, 255, 255));
    		   canvas.drawText(curline,  bounds.right/2+x - expectedTextWidth /2 -2,yy, paint);
    	}
       startY += dy;
    }
    
    LastSecond=solatcalc.Second;

    // Scroll the text upwards; restart once every line has left the top
    skip_line+=3;
    // After the loop startY is one dy below the last line. With bottom 400, a 30-px font, dy 34
    // and 5 lines, startY is 370 + 170 = 540, so the scroll restarts once skip_line reaches 540 +
    // 102 = 642, after about 214 calls.
    if(startY-skip_line<=-(dy*3))
    {
    	skip_line=1;
    }
   }

  /**
   * Pixel width of text's tight bounds at the given size with the default typeface, rounded up.
   */
  private int calculateWidthFromFontSize(String text, int size) 
{
   final Rect characterBounds = new Rect();
   final Paint textPaint = new Paint();
   
   textPaint.setTextSize(size);
   int numberOfCharacters=text.length(); 
   textPaint.getTextBounds(text,0,numberOfCharacters ,characterBounds);
   
   return (int) Math.ceil(((float) characterBounds.width()));
}

  /**
   * Pixel height of text's tight bounds at the given size with the default typeface, rounded up.
   */
  private int calculateHeightFromFontSize(String text, int size) 
  {
     final Rect characterBounds = new Rect();
     final Paint textPaint = new Paint();
     
     textPaint.setTextSize(size);
     int numberOfCharacters=text.length(); 
     textPaint.getTextBounds(text,0,numberOfCharacters ,characterBounds);
     
     return (int) Math.ceil(((float) characterBounds.height()));
    }

 /**
  * Returns a new mutable copy of clock_dial_3 on each call; the hadith view draws on it and
  * returns it.
  */
 public Bitmap drawhadith()
   {
       Bitmap bm=BitmapFactory.decodeResource(r, R.drawable.clock_dial_3).copy(Bitmap.Config.ARGB_8888, true);
     
	   return(bm);
   }

 /**
  * Mirrors d left to right into a new bitmap and sets its density to
  * DisplayMetrics.DENSITY_DEFAULT, 160. d is kept. DrawWatch uses this in anticlockwise mode.
  */
 Bitmap flip(Bitmap d)
    {
        Matrix m = new Matrix();
        m.preScale(-1, 1);
        Bitmap src = d;
        Bitmap dst = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, false);
        dst.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        return dst;
    }


 /**
  * Two-pass decode. The first pass only reads the image size; the second decodes with a sample
  * size based on the screen's larger side in dp. For a 3000-by-2000 image on a 411-by-731 dp
  * screen, heightRatio is round(2000 / 731) = 3 and widthRatio is round(3000 / 731) = 4, and the
  * smaller, 3, is used. It needs mContext to be an Activity.
  */
 private Bitmap decodeFile(String sPath, boolean delifdecodefail)
 {
     //Decode image size
     BitmapFactory.Options o = new BitmapFactory.Options();
     o.inJustDecodeBounds = true;
     o.inDither = false;
     o.inPurgeable = true;
     o.inInputShareable = true;
     Bitmap out;
     BitmapFactory.decodeFile(sPath, o);

     DisplayMetrics metrics = new DisplayMetrics();
     ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
     float pixel=r.getDisplayMetrics().density;
     float dpiHeight = metrics.heightPixels / pixel;
     float dpiWidth = metrics.widthPixels / pixel;

 //Find the correct scale value.
     int final_size;
     if(dpiHeight>dpiWidth) final_size=(int) dpiHeight;
     else
         final_size=(int)dpiWidth;

     int REQUIRED_SIZE=final_size;

     int scale = 1;
     if (o.outHeight > REQUIRED_SIZE || o.outWidth > REQUIRED_SIZE)
     {
         final int heightRatio = Math.round((float) o.outHeight / (float) REQUIRED_SIZE);
         final int widthRatio = Math.round((float) o.outWidth / (float) REQUIRED_SIZE);
         scale = heightRatio < widthRatio ? heightRatio : widthRatio;
     }

     //Decode with inSampleSize
     o.inJustDecodeBounds = false;
     o.inSampleSize = scale;
     try
     {
         // The result is copied to RGB_565, which drops alpha. If decoding fails, decodeFile
         // returns null and the copy call throws. That exception is caught, the file is deleted
         // when delifdecodefail is set, and null is returned.
         out = BitmapFactory.decodeFile(sPath, o).copy(Bitmap.Config.RGB_565, false);
     }
     catch (Exception e)
     {
         if(delifdecodefail)
         {
             File todelete = new File(sPath);
             todelete.delete();
         }
         out=null;
     }
     return out;

 }

       /**
        * Picks the inner image for solatcalc.inner_type: sunrise, zohor, isyak (for Tahajjud,
        * Imsak, Isyak or the value 1), subuh, asar or maghrib. The first time, the raw resource is
        * decoded, saved as a PNG in directory and returned. Later calls decode the saved file,
        * which yields null if it cannot be decoded. A failed write, or a type with no image, gives
        * the earth image. The caller owns the result, and update and DrawWatch recycle it.
        */
       public Bitmap GetThemeBitmap()
    {
        File filetothread = null;
        boolean got_hres_img=false;
        Bitmap fichiersurlecran=null;
        Bitmap bmp=null;
        if (solatcalc.inner_type==solatcalc.SYURUK_TIME )
        {
            filetothread = new File(directory,"sunrise.png");

            if (!filetothread.exists())
            {
                Bitmap bm = BitmapFactory.decodeResource(r, R.raw.sunrise);
                FileOutputStream fOut;
                try {
                    fOut = new FileOutputStream(filetothread);
                    bm.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                    fOut.flush();
                    fOut.close();
                    fichiersurlecran = bm;
                } catch (IOException ex) {
                    filetothread.delete();
                }
            }else
            {
                got_hres_img=true;
            }

        }
        else
        if (solatcalc.inner_type==solatcalc.ZOHOR_TIME)
        {
            filetothread=new File(directory,"zohor.png");
            if (!filetothread.exists())
            {
                Bitmap bm = BitmapFactory.decodeResource(r, R.raw.zohor);
                FileOutputStream fOut;
                try {
                    fOut = new FileOutputStream(filetothread);
                    bm.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                    fOut.flush();
                    fOut.close();
                    fichiersurlecran = bm;
                } catch (IOException ex) {
                    filetothread.delete();
                }
            }else
            {
                got_hres_img=true;
            }

        }
        else
         if ((solatcalc.inner_type==solatcalc.TAHAJJUD_TIME)||(solatcalc.inner_type==solatcalc.IMSAK_TIME)||(solatcalc.inner_type==solatcalc.ISYAK_TIME)||(solatcalc.inner_type==1))
         {
             filetothread=new File(directory,"isyak.png");

             if (!filetothread.exists())
             {
                 Bitmap bm = BitmapFactory.decodeResource(r, R.raw.isyak);
                 FileOutputStream fOut;
                 try {
                     fOut = new FileOutputStream(filetothread);
                     bm.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                     fOut.flush();
                     fOut.close();
                     fichiersurlecran = bm;
                 } catch (IOException ex) {
                     filetothread.delete();
                 }
             }else
             {
                 got_hres_img=true;
             }
            
        }
        else
         if (solatcalc.inner_type==solatcalc.SUBUH_TIME )
         {
             filetothread=new File(directory,"subuh.png");

             if (!filetothread.exists())
             {
                 Bitmap bm = BitmapFactory.decodeResource(r, R.raw.subuh);
                 FileOutputStream fOut;
                 try {
                     fOut = new FileOutputStream(filetothread);
                     bm.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                     fOut.flush();
                     fOut.close();
                     fichiersurlecran = bm;
                 } catch (IOException ex) {
                     filetothread.delete();
                 }
             }else
             {
                 got_hres_img=true;
             }

         }
         else
         if (solatcalc.inner_type==solatcalc.ASAR_TIME)
         {
             filetothread=new File(directory,"asar.png");

             if (!filetothread.exists())
             {
                 Bitmap bm = BitmapFactory.decodeResource(r, R.raw.asar);
                 FileOutputStream fOut;
                 try {
                     fOut = new FileOutputStream(filetothread);
                     bm.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                     fOut.flush();
                     fOut.close();
                     fichiersurlecran = bm;
                 } catch (IOException ex) {
                     filetothread.delete();
                 }
             }else
             {
                 got_hres_img=true;
             }

         }
         else
         if (solatcalc.inner_type==solatcalc.MAGHRIB_TIME)
         {
             filetothread=new File(directory,"maghrib.png");

             if (!filetothread.exists())
             {
                 Bitmap bm = BitmapFactory.decodeResource(r, R.raw.maghrib);
                 FileOutputStream fOut;
                 try {
                     fOut = new FileOutputStream(filetothread);
                     bm.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                     fOut.flush();
                     fOut.close();
                     fichiersurlecran = bm;
                 } catch (IOException ex) {
                     filetothread.delete();
                 }
             }else
             {
                 got_hres_img=true;
             }

         }

        // got_hres_img means the PNG already existed and is decoded now. Otherwise the method
        // returns the bitmap just decoded from raw, or earth when there is none.
        if (got_hres_img)
        {
            try{
                bmp = BitmapFactory.decodeFile((filetothread.getAbsolutePath()));
            }
            catch(Exception ee)
            {
                filetothread.delete();
            }
        }
        else
        if (fichiersurlecran==null)
        {
            bmp= BitmapFactory.decodeResource(r, R.raw.earth).copy(Bitmap.Config.ARGB_8888, true);
        }
        else
        {
            bmp= fichiersurlecran;
        }
        return bmp;
    }

	/**
	 * Draws the 24-hour prayer dial: midnight at the bottom, 06:00 left, noon at the top, 18:00
	 * right. Each prayer gets a marker and label, and shaded arcs join consecutive prayers. A sun
	 * hand follows the 24-hour time, with ordinary 12-hour hour and minute hands. bjakim is
	 * get_language's English flag. With prefAntiClockWise, the labels, markers and hands go on a
	 * mirrored copy, which is returned.
	 */
	public Bitmap DrawWatch(boolean bmalaysian, boolean bjakim) {
		Bitmap mybitmap = null;
		Matrix tempmatrix = new Matrix();
		Bitmap themebitmap1 = null;
		// Shaded mode starts from the plain dial. Unshaded mode lays the GetThemeBitmap image over
		// the whole dial first and recycles it.
		if (bwithshade) {
			mybitmap = (BitmapFactory.decodeResource(r,R.drawable.clock_dial_1)).copy(Config.ARGB_8888, true);
		} else {
			mybitmap = (BitmapFactory.decodeResource(r,R.drawable.clock_dial_1)).copy(Config.ARGB_8888, true);
			themebitmap1 = GetThemeBitmap();
			Canvas canvas = new Canvas(mybitmap);
			Drawable d = new BitmapDrawable(r,themebitmap1);
			d.setBounds(0, 0, mybitmap.getWidth(), mybitmap.getHeight());
			d.draw(canvas);
			themebitmap1.recycle();
		}

		Bitmap scaledbitmap = Bitmap.createScaledBitmap(mybitmap, mybitmap.getWidth(), mybitmap.getHeight(), true);
		mybitmap.recycle();
		mybitmap = scaledbitmap;
		int dwidth = mybitmap.getWidth();
		int dheight = mybitmap.getHeight();
		int x = dwidth / 2;
		int y = dheight / 2;
		Paint myPaint = new Paint();
		myPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		myPaint.setTextSize(14);
		Canvas myCanvas = new Canvas(mybitmap);
		myPaint.setStrokeWidth(20);
		myPaint.setStyle(Style.STROKE);
		myPaint.setColor(Color.rgb(64,64,64));
		int[] dialcolor1 = { Color.rgb(64,64,64), Color.rgb(64,64,64), Color.TRANSPARENT };
		float[] dialpositions = { 0, .9f, 1 };
		// Draws the outer ring as a 20-px stroke of radius x - circle_width, using a
		// radial-gradient shader centred on the dial.
		RadialGradient dialgradient = new RadialGradient(x, y, (x-circle_width)/2, dialcolor1, dialpositions, Shader.TileMode.CLAMP);
		myPaint.setShader(dialgradient);
		myCanvas.drawCircle(x, y, x-circle_width, myPaint);
		myPaint.setShader(null);
		myPaint.setStrokeWidth(1);
		myPaint.setStyle(Style.FILL);

		// Shaded mode fills the face inside the ring with white, 3 px in from the ring's radius.
		if (bwithshade) {
			myPaint.setColor(Color.rgb(255, 255, 255));
			myCanvas.drawCircle(x, y, x-circle_width-3, myPaint);
		}
		myPaint.setTypeface(Typeface.createFromAsset(r.getAssets(),"Fonts/Montserrat-Bold.ttf"));

		if (Orientation==2)myPaint.setTextSize(32);
		else myPaint.setTextSize(18);

		if (Orientation==2) myPaint.setTextSize(19);
		else myPaint.setTextSize(14);
		Rect myRect = new Rect();
		myPaint.getTextBounds("A", 0, 1, myRect);

		double solat_hour = Math.floor(solatcalc.time2solat / 3600.0);
		double solat_min = Math.floor(solatcalc.time2solat / 60.0) - solat_hour* 60;
		
		myPaint.setColor(Color.WHITE);
		if ((solat_hour == 0) && (solat_min < (solatcalc.alert_prior / 60.0)))myPaint.setColor(Color.rgb(64, 0, 0));
		double time_before_subuh = 0;
		if (solatcalc.totahajud > 0) {
			time_before_subuh = solatcalc.toimsak;
			double hour_before_syuruk = Math.floor(time_before_subuh / 3600);
			double minute_before_syuruk = Math.floor(time_before_subuh / 60)- hour_before_syuruk * 60;
		}
		// deg_offset is computed twice from the prayer spacing here and then set to 0, which is
		// the value every rotation below uses.
		double isyak_maghrib_offset = (solatcalc.Isyak - solatcalc.Maghrib) / 2;
		double syuruk_subuh_offset = (solatcalc.Syuruk - solatcalc.Subuh) / 2;
		double time_offset = (isyak_maghrib_offset + syuruk_subuh_offset) / 2;
		deg_offset = (float) (solatcalc.Syuruk
				- (float) (6 * 3600)
				+ time_offset)* (-360f) / (24 * 3600)+ 3;
		deg_offset = (float) (solatcalc.Isyak - (float) (18 * 3600)) * (-360f) / (24 * 3600) + 3;
		myPaint.setColor(Color.WHITE);
		myCanvas.save();
		deg_offset=0;

		// Evening markers use 90 + time / 24 * 360. Isyak at 20:30 gives 90 + 307.5 = 397.5, drawn
		// like 37.5, just below the 18:00 point on the right.
		myCanvas.rotate(deg_offset+90+ (((float)solatcalc.HourIsyak + (float)solatcalc.MinuteIsyak / 60)
				/ (float)24)
				* 360,
				(float) x, (float) y);

		Drawable d2=r.getDrawable(R.drawable.clock_solat_time2);
		int w=d2.getIntrinsicWidth();
		int h=d2.getIntrinsicHeight();
		d2.setBounds(x-w/2,y-h/2,x+w/2,y+h/2);
		d2.draw(myCanvas);
		
		// arc from Maghrib to Isyak
		double fajr_hour = 0, fajr_minute = 0;
		double fajr_to_syuruk = 0;
		// The Maghrib-to-Isyak span adds 24 h when Isyak is not later than Maghrib. A 75-minute
		// span becomes 1 h 15 min, and the arc sweeps -(1.25 / 24) * 360 = -18.75 degrees from
		// Isyak's direction back towards Maghrib.
		if (solatcalc.Isyak > solatcalc.Maghrib)fajr_to_syuruk = solatcalc.Isyak - solatcalc.Maghrib;
		else fajr_to_syuruk = solatcalc.Isyak + 24*3600 - solatcalc.Maghrib;
		
		fajr_hour = Math.floor(fajr_to_syuruk/ 3600);
		fajr_minute = Math.floor(fajr_to_syuruk / 60)- Math.floor(fajr_to_syuruk / 3600) * 60;

		int back_color = 0;
		// back_color is the night colour for theme_type 0 to 5, or the last entry for any other
		// value. It is assigned again before the inner background is drawn.
		if (theme_type==0)back_color = Color.rgb(92,48,24);
		else if (theme_type==1)back_color = Color.rgb(24,48,92);
		else if (theme_type==2)back_color = Color.rgb(24,92,48);
		else if (theme_type==3)back_color = Color.rgb(92,24,48);
		else if (theme_type==4)back_color = Color.rgb(48,24,92);
		else if (theme_type==5)back_color = Color.rgb(48,92,24);
		else back_color = Color.rgb(75,0,130);
		
		myPaint.setAntiAlias(true);
		myPaint.setStyle(Paint.Style.FILL);
		RectF arc_rect = new RectF(circle_width, circle_width, dwidth-circle_width, dheight-circle_width);

		int jakim_color = 0;
		if (theme_type==0)jakim_color = Color.rgb(192,96,0);
		else if (theme_type==1)jakim_color = Color.rgb(0,96,192);
		else if (theme_type==2)jakim_color = Color.rgb(0,192,96);
		else if (theme_type==3)jakim_color = Color.rgb(192,0,96);
		else if (theme_type==4)jakim_color = Color.rgb(96,0,192);
		else if (theme_type==5)jakim_color = Color.rgb(96,192,0);
		else jakim_color = Color.rgb(255,0,0);

		int[] dialcolor = { jakim_color, jakim_color, Color.TRANSPARENT };
		float[] dialpositions2 = { 0, .88f, 1 };
		RadialGradient dialgradient2 = 
				new RadialGradient(arc_rect.centerX(), arc_rect.centerY(), Math.min(arc_rect.width(), arc_rect.height()) / 2, dialcolor, dialpositions2, Shader.TileMode.CLAMP);
		if(bwithshade){
			myPaint.setShader(dialgradient2);
			// Arcs are painted only in shaded mode. Each starts at the later prayer's direction,
			// angle 0 in this frame, and sweeps back by the span's whole hours and minutes; the
			// floors drop leftover seconds.
			myCanvas.drawArc(arc_rect, 0,(float) -(fajr_hour+fajr_minute/60)/24*360, true, myPaint);
			myPaint.setShader(null);
		}

		myCanvas.restore();

		int maghrib_color = 0;

		myCanvas.save();
		myCanvas.rotate( deg_offset+90+ (((float)solatcalc.HourMaghrib + (float)solatcalc.MinuteMaghrib / 60) / (float)24)* 360,
				(float) x, (float) y);
		
		d2=r.getDrawable(R.drawable.clock_solat_time2);
		w=d2.getIntrinsicWidth();
		h=d2.getIntrinsicHeight();
		d2.setBounds(x-w/2,y-h/2,x+w/2,y+h/2);
		d2.draw(myCanvas);

		// arc from Asar to Maghrib
		double lastthird_hour = 0, lastthird_minute = 0;
		syuruk_subuh_offset = solatcalc.Maghrib - solatcalc.Asar;
		lastthird_hour = Math.floor(syuruk_subuh_offset / 3600);
		lastthird_minute = Math.floor(syuruk_subuh_offset / 60) - Math
				.floor(syuruk_subuh_offset / 3600) * 60;
		
		myPaint.setStyle(Paint.Style.FILL);
		RectF lastthird_arc_rect = new RectF(circle_width, circle_width,
				dwidth - circle_width, dheight - circle_width);

		maghrib_color = 0;
		if (theme_type==0)maghrib_color = Color.rgb(255,128,0);
		else if (theme_type==1)maghrib_color = Color.rgb(0,128,255);
		else if (theme_type==2)maghrib_color = Color.rgb(0,255,128);
		else if (theme_type==3)maghrib_color = Color.rgb(255,0,128);
		else if (theme_type==4)maghrib_color = Color.rgb(128,0,255);
		else if (theme_type==5)maghrib_color = Color.rgb(128,255,0);
		else maghrib_color = Color.rgb(255,153,0);

		int[] dialcolor5 = { maghrib_color, maghrib_color, Color.TRANSPARENT };
		float[] dialpositions5 = { 0, .88f, 1 };
		RadialGradient dialgradient5 = 
		new RadialGradient(lastthird_arc_rect.centerX(), lastthird_arc_rect.centerY(), Math.min(lastthird_arc_rect.width(), lastthird_arc_rect.height()) / 2, dialcolor5, dialpositions5, Shader.TileMode.CLAMP);

		if(bwithshade){
			myPaint.setShader(dialgradient5);
			myCanvas.drawArc(lastthird_arc_rect, 0,(float) -(lastthird_hour+lastthird_minute/60)/24*360, true, myPaint);
			myPaint.setShader(null);
		
			// The band from the centre to 30 px short of the rim marks the prayer's direction.
			// Across its 30-px height it is graded from this arc's colour to the colour of the arc
			// that follows.
			LinearGradient line_dialgradient5 = new LinearGradient(0,y-15,0,y+15,maghrib_color, jakim_color, TileMode.CLAMP);
			myPaint.setShader(line_dialgradient5);
			myCanvas.drawRect(x, y-15, 2*x-30, y+15, myPaint);
			myPaint.setShader(null);
			myPaint.setColor(Color.rgb(255,255, 0));
		}
		myCanvas.restore();
		
		myCanvas.save();
		myCanvas.rotate( deg_offset+90+ (((float)solatcalc.HourAsar + (float)solatcalc.MinuteAsar / 60) / (float)24)* 360,
				(float) x, (float) y);
		
		d2=r.getDrawable(R.drawable.clock_solat_time2);
		w=d2.getIntrinsicWidth();
		h=d2.getIntrinsicHeight();
		d2.setBounds(x-w/2,y-h/2,x+w/2,y+h/2);
		d2.draw(myCanvas);

		// arc from Zohor to Asar
		double firstthird_hour = 0, firstthird_minute = 0;
		syuruk_subuh_offset = solatcalc.Asar - solatcalc.Zohor;
		firstthird_hour = Math.floor(syuruk_subuh_offset / 3600);
		firstthird_minute = Math.floor(syuruk_subuh_offset / 60)- Math.floor(syuruk_subuh_offset / 3600) * 60;

		myPaint.setAntiAlias(true);
		myPaint.setStyle(Paint.Style.FILL);
		RectF firstthird_arc_rect = new RectF(circle_width, circle_width, dwidth-circle_width, dheight-circle_width);

		int firstthird_color = 0;
		if (theme_type==0)firstthird_color = Color.rgb(255,160,0);
		else if (theme_type==1)firstthird_color = Color.rgb(0,160,255);
		else if (theme_type==2)firstthird_color = Color.rgb(0,255,160);
		else if (theme_type==3)firstthird_color = Color.rgb(255,0,160);
		else if (theme_type==4)firstthird_color = Color.rgb(160,0,255);
		else if (theme_type==5)firstthird_color = Color.rgb(160,255,0);
		else firstthird_color = Color.rgb(255, 255, 0);

		int dialcolor3[] = { firstthird_color, firstthird_color, Color.TRANSPARENT };
		float[] dialpositions3 = { 0, .88f, 1 };
		RadialGradient dialgradient3 = 
				new RadialGradient(firstthird_arc_rect.centerX(), firstthird_arc_rect.centerY(), Math.min(firstthird_arc_rect.width(), firstthird_arc_rect.height()) / 2, dialcolor3, dialpositions3, Shader.TileMode.CLAMP);
		if(bwithshade){
			myPaint.setShader(dialgradient3);
			myCanvas.drawArc(firstthird_arc_rect, 0,(float) -(firstthird_hour+firstthird_minute/60)/24*360, true, myPaint);
			myPaint.setShader(null);

			LinearGradient line_dialgradient5 = new LinearGradient(0,y-15,0,y+15,firstthird_color, maghrib_color, TileMode.CLAMP);
			myPaint.setShader(line_dialgradient5);
			myCanvas.drawRect(x, y-15, 2*x-30, y+15, myPaint);
			myPaint.setShader(null);
			myPaint.setColor(Color.rgb(255,255, 0));
		}
		myCanvas.restore();
		
		myCanvas.save();
		myCanvas.rotate( deg_offset + 90 + ((float)solatcalc.HourZohor + (float)solatcalc.MinuteZohor / (float)60)/ (float)24* 360,
				(float) x, (float) y);
			
		d2=r.getDrawable(R.drawable.clock_solat_time2);
		w=d2.getIntrinsicWidth();
		h=d2.getIntrinsicHeight();
		d2.setBounds(x-w/2,y-h/2,x+w/2,y+h/2);
		d2.draw(myCanvas);

		// arc from Syuruk to Zohor
		double zohor_hour = 0, zohor_minute = 0;
		syuruk_subuh_offset = solatcalc.Zohor - solatcalc.Syuruk;
		zohor_hour = Math.floor(syuruk_subuh_offset / 3600);
		zohor_minute = Math.floor(syuruk_subuh_offset / 60)- Math.floor(syuruk_subuh_offset / 3600) * 60;

		myPaint.setAntiAlias(true);
		myPaint.setStyle(Paint.Style.FILL);
		RectF zohor_arc_rect = new RectF(circle_width, circle_width, dwidth-circle_width, dheight-circle_width);

		int zohor_color = 0;
		if (theme_type == 0) zohor_color = Color.rgb(255,128,0);
		else if (theme_type == 1) zohor_color = Color.rgb(0, 128, 255);
		else if (theme_type == 2) zohor_color = Color.rgb(0, 255, 128);
		else if (theme_type == 3) zohor_color = Color.rgb(255, 0, 128);
		else if (theme_type == 4) zohor_color = Color.rgb(128, 0, 255);
		else if (theme_type == 5) zohor_color = Color.rgb(128, 255, 0);
		else zohor_color = Color.rgb(0,255,0);

		int dialcolor2[] = { zohor_color, zohor_color, Color.TRANSPARENT };
		float[] dialpositions2_ = { 0, .88f, 1 };
		RadialGradient dialgradient2_ = 
				new RadialGradient(zohor_arc_rect.centerX(), zohor_arc_rect.centerY(), Math.min(zohor_arc_rect.width(), zohor_arc_rect.height()) / 2, dialcolor2, dialpositions2_, Shader.TileMode.CLAMP);
		if (bwithshade){
			myPaint.setShader(dialgradient2_);
			myCanvas.drawArc(zohor_arc_rect, 0,(float) -(zohor_hour+zohor_minute/60)/24*360, true, myPaint);
			myPaint.setShader(null);
	
			LinearGradient line_dialgradient3 = new LinearGradient(0,y-15,0,y+15,zohor_color, firstthird_color, TileMode.CLAMP);
			myPaint.setShader(line_dialgradient3);
			myCanvas.drawRect(x, y-15, 2*x-30, y+15, myPaint);
			myPaint.setShader(null);
		}
		myPaint.setColor(Color.rgb(255,255, 0));
		myCanvas.restore();

		myCanvas.save();
		// Morning markers rotate by -90 instead of +90 and put their arc and label on the left of
		// the frame, at angle 180, so the direction is again 90 + time / 24 * 360. Syuruk at 07:10
		// gives -90 + 107.5 = 17.5 for the frame.
		myCanvas.rotate( deg_offset-90+ (((float)solatcalc.HourSyuruk + (float)solatcalc.MinuteSyuruk / (float)60) / (float)24)* 360,
				(float) x, (float) y);
		
		d2=r.getDrawable(R.drawable.clock_solat_time);
		w=d2.getIntrinsicWidth();
		h=d2.getIntrinsicHeight();
		d2.setBounds(x-w/2,y-h/2,x+w/2,y+h/2);
		d2.draw(myCanvas);

		// arc from Subuh to Syuruk
		double syuruk_hour = 0, syuruk_minute = 0;
		syuruk_subuh_offset = solatcalc.Syuruk - solatcalc.Subuh;
		syuruk_hour = Math.floor(syuruk_subuh_offset / 3600);
		syuruk_minute = Math.floor(syuruk_subuh_offset / 60)- Math.floor(syuruk_subuh_offset / 3600) * 60;
		
		myPaint.setAntiAlias(true);
		myPaint.setStyle(Paint.Style.FILL);
		RectF syuruk_arc_rect = new RectF(circle_width, circle_width, dwidth-circle_width, dheight-circle_width);

		int syuruk_color = 0;
		if (theme_type == 0)syuruk_color = Color.rgb(192, 96, 0);
		else if (theme_type == 1)syuruk_color = Color.rgb(0, 96, 192);
		else if (theme_type == 2)syuruk_color = Color.rgb(0, 192, 96);
		else if (theme_type == 3)syuruk_color = Color.rgb(192, 0, 96);
		else if (theme_type == 4)syuruk_color = Color.rgb(96, 0, 192);
		else if (theme_type == 5)syuruk_color = Color.rgb(96, 192, 0);
		else syuruk_color = Color.rgb(0, 255, 255);
		
		int dialcolor4[] = { syuruk_color, syuruk_color, Color.TRANSPARENT };
		float[] dialpositions4 = { 0, .88f, 1 };
		RadialGradient dialgradient4 = 
				new RadialGradient(syuruk_arc_rect.centerX(), syuruk_arc_rect.centerY(), Math.min(syuruk_arc_rect.width(), syuruk_arc_rect.height()) / 2, dialcolor4, dialpositions4, Shader.TileMode.CLAMP);
		if (bwithshade) {
			myPaint.setShader(dialgradient4);
			myCanvas.drawArc(syuruk_arc_rect, 180,(float) -(syuruk_hour+syuruk_minute/60)/24*360, true, myPaint);
			myPaint.setShader(null);

			LinearGradient line_dialgradient1 = new LinearGradient(0,y-15,0,y+15,zohor_color, syuruk_color, TileMode.CLAMP);
			myPaint.setShader(line_dialgradient1);
			myCanvas.drawRect(30, y-15, x, y+15, myPaint);
			myPaint.setShader(null);
		}
		myPaint.setColor(Color.rgb(255,255, 0));
		myCanvas.restore();

		// colour at the end of the night arc, used for the line at Isyak
		int subuh_line_color;
		// theme_type up to 5 draws one night arc from Isyak to Subuh. Higher values split it at
		// the Tahajud time into Isyak-to-Tahajud and Tahajud-to-Subuh arcs.
		if (theme_type<=5) {
			
		myCanvas.save();
		myCanvas.rotate( deg_offset-90+ (((float)solatcalc.HourSubuh + (float)solatcalc.MinuteSubuh / (float)60) / (float)24)* 360,
				(float) x, (float) y);
		
		d2=r.getDrawable(R.drawable.clock_solat_time);
		w=d2.getIntrinsicWidth();
		h=d2.getIntrinsicHeight();
		d2.setBounds(x-w/2,y-h/2,x+w/2,y+h/2);
		d2.draw(myCanvas);

		// arc from Isyak to Subuh
		double fifthfoot_left_hour = 0, fifthfoot_left_minute = 0;
		syuruk_subuh_offset = 0;
		if (solatcalc.Subuh > solatcalc.Isyak)
			syuruk_subuh_offset = solatcalc.Subuh - solatcalc.Isyak;
		else
			syuruk_subuh_offset = 24 * 3600 + solatcalc.Subuh
					- solatcalc.Isyak;
		fifthfoot_left_hour = Math.floor(syuruk_subuh_offset / 3600);
		fifthfoot_left_minute = Math.floor(syuruk_subuh_offset / 60)- Math.floor(syuruk_subuh_offset / 3600) * 60;

		myPaint.setAntiAlias(true);
		myPaint.setStyle(Paint.Style.FILL);
		RectF fifthfoot_left_arc_rect = new RectF(circle_width, circle_width, dwidth-circle_width, dheight-circle_width);
		
		int fifthfoot_left_color = 0;

		if (theme_type == 0)fifthfoot_left_color = Color.rgb(92, 48, 24);
		else if (theme_type == 1)fifthfoot_left_color = Color.rgb(24, 48, 92);
		else if (theme_type == 2)fifthfoot_left_color = Color.rgb(24, 92, 48);
		else if (theme_type == 3)fifthfoot_left_color = Color.rgb(92, 24, 48);
		else if (theme_type == 4)fifthfoot_left_color = Color.rgb(48, 24, 92);
		else if (theme_type == 5)fifthfoot_left_color = Color.rgb(48, 92, 24);
		else fifthfoot_left_color = Color.rgb(75,0,130);

		int dialcolor_fifthfoot_left[] = { fifthfoot_left_color, fifthfoot_left_color, Color.TRANSPARENT };
		float[] dialpositions_fifthfoot_left = { 0, .88f, 1 };
		RadialGradient dialgradient_fifthfoot_left = 
				new RadialGradient(fifthfoot_left_arc_rect.centerX(), fifthfoot_left_arc_rect.centerY(), Math.min(fifthfoot_left_arc_rect.width(), fifthfoot_left_arc_rect.height()) / 2, dialcolor_fifthfoot_left, dialpositions_fifthfoot_left, Shader.TileMode.CLAMP);
		if (bwithshade) {
			myPaint.setShader(dialgradient_fifthfoot_left);
			myCanvas.drawArc(fifthfoot_left_arc_rect, 180,(float) -(fifthfoot_left_hour+fifthfoot_left_minute/60)/24*360, true, myPaint);
			myPaint.setShader(null);

			LinearGradient line_dialgradient_fifthfoot_left = new LinearGradient(0,y-15,0,y+15,syuruk_color, fifthfoot_left_color, TileMode.CLAMP);
			myPaint.setShader(line_dialgradient_fifthfoot_left);
			myCanvas.drawRect(30, y-15, x, y+15, myPaint);
			myPaint.setShader(null);
			myPaint.setStyle(Paint.Style.FILL);
		}
		myPaint.setColor(Color.rgb(255,255, 0));
		myCanvas.restore();
		subuh_line_color = fifthfoot_left_color;
		} else {
			myCanvas.save();
			myCanvas.rotate( deg_offset-90+ (((float)solatcalc.HourSubuh + (float)solatcalc.MinuteSubuh / (float)60) / (float)24)* 360,
					(float) x, (float) y);
			
			d2=r.getDrawable(R.drawable.clock_solat_time);
			w=d2.getIntrinsicWidth();
			h=d2.getIntrinsicHeight();
			d2.setBounds(x-w/2,y-h/2,x+w/2,y+h/2);
			d2.draw(myCanvas);

			// arc from Tahajud to Subuh
			double fifthfoot_left_hour = 0, fifthfoot_left_minute = 0;
			syuruk_subuh_offset = 0;
			if (solatcalc.Tahajud < solatcalc.Subuh) syuruk_subuh_offset = solatcalc.Subuh - solatcalc.Tahajud;
			else syuruk_subuh_offset = 24 * 3600 + solatcalc.Subuh - solatcalc.Tahajud;
			
			fifthfoot_left_hour = Math.floor(syuruk_subuh_offset / 3600);
			fifthfoot_left_minute = Math.floor(syuruk_subuh_offset / 60)- Math.floor(syuruk_subuh_offset / 3600) * 60;
			
			myPaint.setAntiAlias(true);
			myPaint.setStyle(Paint.Style.FILL);
			RectF fifthfoot_left_arc_rect = new RectF(circle_width, circle_width, dwidth-circle_width, dheight-circle_width);

			int fifthfoot_left_color = 0;

			if (theme_type == 0)fifthfoot_left_color = Color.rgb(92, 48, 24);
			else if (theme_type == 1)fifthfoot_left_color = Color.rgb(24, 48, 92);
			else if (theme_type == 2)fifthfoot_left_color = Color.rgb(24, 92, 48);
			else if (theme_type == 3)fifthfoot_left_color = Color.rgb(92, 24, 48);
			else if (theme_type == 4)fifthfoot_left_color = Color.rgb(48, 24, 92);
			else if (theme_type == 5)fifthfoot_left_color = Color.rgb(48, 92, 24);
			else fifthfoot_left_color = Color.rgb(255 ,0 , 255);

			int dialcolor_fifthfoot_left[] = { fifthfoot_left_color, fifthfoot_left_color, Color.TRANSPARENT };
			float[] dialpositions_fifthfoot_left = { 0, .88f, 1 };
			RadialGradient dialgradient_fifthfoot_left = 
					new RadialGradient(fifthfoot_left_arc_rect.centerX(), fifthfoot_left_arc_rect.centerY(), Math.min(fifthfoot_left_arc_rect.width(), fifthfoot_left_arc_rect.height()) / 2, dialcolor_fifthfoot_left, dialpositions_fifthfoot_left, Shader.TileMode.CLAMP);
			if(bwithshade){
				myPaint.setShader(dialgradient_fifthfoot_left);
				myCanvas.drawArc(fifthfoot_left_arc_rect, 180,(float) -(fifthfoot_left_hour+fifthfoot_left_minute/60)/24*360, true, myPaint);
				myPaint.setShader(null);

				LinearGradient line_dialgradient_fifthfoot_left = new LinearGradient(0,y-15,0,y+15,syuruk_color, fifthfoot_left_color, TileMode.CLAMP);
				myPaint.setShader(line_dialgradient_fifthfoot_left);
				myCanvas.drawRect(30, y-15, x, y+15,myPaint);
				myPaint.setShader(null);
			}
			myPaint.setStyle(Paint.Style.FILL);
			myPaint.setColor(Color.rgb(255,255, 0));
			myCanvas.restore();

			myCanvas.save();
			myCanvas.rotate( deg_offset-90+ (((float)solatcalc.TahajudHour + (float)solatcalc.TahajudMinute / 60)
					/ (float)24)
					* 360,
				(float) x, (float) y);
		
			d2=r.getDrawable(R.drawable.clock_solat_time);
			w=d2.getIntrinsicWidth();
			h=d2.getIntrinsicHeight();
			d2.setBounds(x-w/2,y-h/2,x+w/2,y+h/2);
			d2.draw(myCanvas);

			// arc from Isyak to Tahajud
			double fifthfoot_left_hour_ = 0, fifthfoot_left_minute_ = 0;
			syuruk_subuh_offset = 0;
			if (solatcalc.Tahajud > solatcalc.Isyak)
				syuruk_subuh_offset = solatcalc.Tahajud - solatcalc.Isyak;
			else
				syuruk_subuh_offset = 24 * 3600 + solatcalc.Tahajud
						- solatcalc.Isyak;
			fifthfoot_left_hour_ = Math.floor(syuruk_subuh_offset / 3600);
			fifthfoot_left_minute_ = Math.floor(syuruk_subuh_offset / 60)
					- Math.floor(syuruk_subuh_offset / 3600) * 60;

			myPaint.setAntiAlias(true);
			myPaint.setStyle(Paint.Style.FILL);
			RectF fifthfoot_left_arc_rect_ = new RectF(circle_width,
						circle_width, dwidth - circle_width, dheight
								- circle_width);
			
			int fifthfoot_left_color_ = 0;

			if (theme_type == 0)
				fifthfoot_left_color_ = Color.rgb(92, 48, 24);
			else if (theme_type == 1)
				fifthfoot_left_color_ = Color.rgb(24, 48, 92);
			else if (theme_type == 2)
				fifthfoot_left_color_ = Color.rgb(24, 92, 48);
			else if (theme_type == 3)
				fifthfoot_left_color_ = Color.rgb(92, 24, 48);
			else if (theme_type == 4)
				fifthfoot_left_color_ = Color.rgb(48, 24, 92);
			else if (theme_type == 5)
				fifthfoot_left_color_ = Color.rgb(48, 92, 24);
			else
				fifthfoot_left_color_ = Color.rgb(75, 0, 130);

			int dialcolor_fifthfoot_left_[] = { fifthfoot_left_color_,
					fifthfoot_left_color_, Color.TRANSPARENT };
			float[] dialpositions_fifthfoot_left_ = { 0, .88f, 1 };
			RadialGradient dialgradient_fifthfoot_left_ = 
					new RadialGradient(
							fifthfoot_left_arc_rect_.centerX(),
							fifthfoot_left_arc_rect_.centerY(),
							Math.min(fifthfoot_left_arc_rect_.width(),
									fifthfoot_left_arc_rect_.height()) / 2,
							dialcolor_fifthfoot_left_,
							dialpositions_fifthfoot_left_, Shader.TileMode.CLAMP);
			if (bwithshade) {
				myPaint.setShader(dialgradient_fifthfoot_left_);
				myCanvas.drawArc(fifthfoot_left_arc_rect_, 180, (float) -(fifthfoot_left_hour_
							+ fifthfoot_left_minute_ / 60) / 24 * 360, true, myPaint);
				myPaint.setShader(null);

				LinearGradient line_dialgradient_fifthfoot_left_ = 
						new LinearGradient(0, y - 15, 0, y + 15, fifthfoot_left_color,
								fifthfoot_left_color_, TileMode.CLAMP);
				myPaint.setShader(line_dialgradient_fifthfoot_left_);
				myCanvas.drawRect(30, y - 15, x, y + 15, myPaint);
				myPaint.setShader(null);
			}
			myPaint.setStyle(Paint.Style.FILL);
			myPaint.setColor(Color.rgb(255, 255, 0));
			myCanvas.restore();
			subuh_line_color = fifthfoot_left_color_;
		}
		
		myCanvas.save();
		myCanvas.rotate( deg_offset+90+ (((float)solatcalc.HourIsyak + (float)solatcalc.MinuteIsyak / 60)
				/ (float)24)
				* 360,
				(float) x, (float) y);
		if(bwithshade){
			LinearGradient line_dialgradient3 = new LinearGradient(0,y-15,0,y+15,jakim_color, subuh_line_color, TileMode.CLAMP);
			myPaint.setShader(line_dialgradient3);
			myCanvas.drawRect(x, y-15, 2*x-30, y+15, myPaint);
			myPaint.setShader(null);
		}
		myCanvas.restore();
			
		myPaint.setStrokeWidth(1);
		myPaint.setStyle(Paint.Style.FILL);
		myPaint.setColor(Color.rgb(0, 162, 232));
		
		Drawable d3=r.getDrawable(R.drawable.clock_hour_step);
				
		for (int i = 0; i < 4; i++) {
			myCanvas.save();
			myCanvas.rotate(deg_offset+((float) i) / ((float) 4) * 360,(float) x, (float) y);
		
			w=d3.getIntrinsicWidth();
			h=d3.getIntrinsicHeight();
			d3.setBounds(x-w/2,y-h/2,x+w/2,y+h/2);
			d3.draw(myCanvas);
			
			myCanvas.restore();
		}
		myPaint.setStyle(Paint.Style.FILL);
		myPaint.setColor(Color.WHITE);
		myPaint.setColor(Color.WHITE);
		if (Orientation==2)myPaint.setTextSize(24);
		else myPaint.setTextSize(24);
		myPaint.setColor(Color.GREEN);
		if ((theme_type == 2)||(theme_type == 5))
			myPaint.setColor(Color.BLUE);
		myPaint.setStyle(Paint.Style.FILL);

		// labels are drawn on a mirrored copy in anti-clockwise mode
		Bitmap mybitmap_;
		Canvas myCanvas_ = myCanvas;
		if (prefAntiClockWise){
			mybitmap_ = flip(mybitmap);
			myCanvas_ = new Canvas(mybitmap_);
		} else
			mybitmap_ = mybitmap;
		myCanvas_.save();
		if (prefAntiClockWise)
			myCanvas_.rotate(360-(deg_offset+90+ (((float)solatcalc.HourIsyak + (float)solatcalc.MinuteIsyak / 60)
			/ (float)24)
			* 360),
			(float) x, (float) y);
		else
			myCanvas_.rotate(deg_offset+90+ (((float)solatcalc.HourIsyak + (float)solatcalc.MinuteIsyak / 60)
				/ (float)24)
				* 360,
				(float) x, (float) y);

		d2=r.getDrawable(R.drawable.clock_solat_time2);
		w=d2.getIntrinsicWidth();
		h=d2.getIntrinsicHeight();
		d2.setBounds(x-w/2,y-h/2,x+w/2,y+h/2);
		d2.draw(myCanvas_);

		if (nDrawStyle1==0){
		myPaint.setColor(Color.rgb(0, 0, 64));
		myPaint.setAlpha(178);

		String prayer_string_isyak = get_language("Isyak",bjakim);
			
		myPaint.getTextBounds(prayer_string_isyak, 0, prayer_string_isyak.length(),myRect);
			
		int t0 = myRect.width();
		myPaint.getTextBounds(solatcalc.JakimIsyak, 0, solatcalc.JakimIsyak.length(), myRect);
		if (t0>myRect.width()){
			myPaint.getTextBounds(prayer_string_isyak, 0, prayer_string_isyak.length(),myRect);
		}
		
		if (!prefAntiClockWise) {
			myCanvas_.drawRoundRect(
					new RectF(x + x - 18 - (myRect.width()),
							y - 5 - myRect.height(), x + x - 13,
							y + 7 + myRect.height()), 6, 6, myPaint);

			myPaint.setAlpha(255);
			
			myPaint.setColor(Color.rgb(32, 32, 32));
	
			myCanvas_.drawText(prayer_string_isyak, x + x - 13- (myRect.width()), y + 1, myPaint);
			
			if ((theme_type == 2)||(theme_type == 5)) {
				myPaint.setColor(Color.YELLOW);
			} else {
				myPaint.setColor(Color.rgb(0,255,0));
			}
	
			myCanvas_.drawText(prayer_string_isyak, x + x -15- (myRect.width()), y - 2, myPaint);
			
			myPaint.setColor(Color.WHITE);
			myPaint.getTextBounds(solatcalc.JakimIsyak,0, solatcalc.JakimIsyak.length(), myRect);
			myCanvas_.drawText(solatcalc.JakimIsyak, x + x-15- (myRect.width()), y + 2 + myRect.height(), myPaint);
		} else {
			myCanvas_.drawRoundRect(
					new RectF(x + 15 - x, y - 3 - myRect.height(),
							x + 18 - x + myRect.width(), y + 5 + myRect.height()), 6, 6,
					myPaint);

			myPaint.setAlpha(255);
			
			myPaint.setColor(Color.rgb(32, 32, 32));
			myCanvas_.drawText(prayer_string_isyak, 15 + 2, y + 1, myPaint);
			
			if ((theme_type == 2)||(theme_type == 5)) {
				myPaint.setColor(Color.YELLOW);
			} else {
				myPaint.setColor(Color.rgb(0,255,0));
			}

			myCanvas_.drawText(prayer_string_isyak, 15, y - 2,	myPaint);
			myPaint.setColor(Color.WHITE);
			myPaint.getTextBounds(solatcalc.JakimIsyak,0, solatcalc.JakimIsyak.length(), myRect);
			myCanvas_.drawText(solatcalc.JakimIsyak,15, y + 2 + myRect.height(), myPaint);
		}
		}
	
		if ((theme_type == 2)||(theme_type == 5)) {
			myPaint.setColor(Color.BLUE);
		}else
			myPaint.setColor(Color.GREEN);

		myPaint.setStyle(Paint.Style.FILL);
		
		// marker for the next prayer time (Isyak)
		if (solatcalc.next_waktu == 7){
			int next_color = 0;
			next_color = solatcalc.next_color;
			if (!bwithshade)solatcalc.next_color = Color.rgb(0, 0, 0);
			myPaint.setColor(solatcalc.next_color);
			if (prefAntiClockWise)
				myCanvas_.drawCircle(x - (x -8), y, 6, myPaint);
			else myCanvas_.drawCircle(x+x - 8, y, 6, myPaint);
		}

		myCanvas_.restore();
		myPaint.setColor(Color.WHITE);
		myCanvas_.save();
		if (prefAntiClockWise)
			myCanvas_.rotate(360-(deg_offset+90+ (((float)solatcalc.HourMaghrib + (float)solatcalc.MinuteMaghrib / 60)
					/ (float)24)
					* 360),
					(float) x, (float) y);
		else
			myCanvas_.rotate(deg_offset+90+ (((float)solatcalc.HourMaghrib + (float)solatcalc.MinuteMaghrib / 60)
					/ (float)24)
					* 360,
					(float) x, (float) y);
		d2=r.getDrawable(R.drawable.clock_solat_time2);
		w=d2.getIntrinsicWidth();
		h=d2.getIntrinsicHeight();
		d2.setBounds(x-w/2,y-h/2,x+w/2,y+h/2);
		d2.draw(myCanvas_);
		
		if (nDrawStyle1==0){
		String prayer_string_maghrib = get_language((solatcalc.h_m==9) ? get_language("Break-fast",bjakim) : "Maghrib",bjakim);
		myPaint.getTextBounds(prayer_string_maghrib, 0, prayer_string_maghrib.length(), myRect);
		int t0 = myRect.width();
		
		myPaint.getTextBounds(solatcalc.JakimMaghrib, 0, solatcalc.JakimMaghrib.length(), myRect);
		if (t0>myRect.width()) {
			myPaint.getTextBounds(prayer_string_maghrib, 0, prayer_string_maghrib.length(), myRect);
		}
			
		if (prefAntiClockWise) {
			myPaint.setColor(Color.rgb(0, 0, 64));
			myPaint.setAlpha(178);
			myCanvas_.drawRoundRect(
					new RectF(x + 15 - x, y - 3 - myRect.height(),
							x + 20 - x + myRect.width(), y + 5 + myRect.height()), 6, 6,
					myPaint);
			
			myPaint.setAlpha(255);
			
			if (((theme_type == 2)||(theme_type == 5))) {
				myPaint.setColor(Color.YELLOW);
			} else {
				myPaint.setColor(Color.rgb(0,255,0));
			}
			
			myCanvas_.drawText(prayer_string_maghrib, 15, y - 3, myPaint);
			
			myPaint.getTextBounds(solatcalc.JakimMaghrib,0, solatcalc.JakimMaghrib.length(), myRect);
			myPaint.setColor(Color.WHITE);
			myCanvas_.drawText(solatcalc.JakimMaghrib, 15, y + 4 + myRect.height(), myPaint);
		} else {
			myPaint.setColor(Color.rgb(0, 0, 64));
			myPaint.setAlpha(178);

			myCanvas_.drawRoundRect(new RectF(x + x - 20- (myRect.width()),
					y - 3 - myRect.height(), x + x - 13,
					y + 3 + myRect.height()), 6, 6, myPaint);
			
			myPaint.setAlpha(255);
			if ((theme_type == 2)||(theme_type == 5)) {
				myPaint.setColor(Color.YELLOW);
			} else {
				myPaint.setColor(Color.rgb(0,255,0));
			}

			myPaint.getTextBounds(prayer_string_maghrib, 0,
					prayer_string_maghrib.length(), myRect);
			myCanvas_.drawText(prayer_string_maghrib, x + x - 18- (myRect.width()), y - 3, myPaint);
			myPaint.getTextBounds(solatcalc.JakimMaghrib,0, solatcalc.JakimMaghrib.length(), myRect);
			myPaint.setColor(Color.WHITE);
			myCanvas_.drawText(solatcalc.JakimMaghrib, x + x - 18- (myRect.width()), y + 4 + myRect.height(), myPaint);
		}
		}

		if ((theme_type == 2)||(theme_type == 5)) {
			myPaint.setColor(Color.BLUE);
		}else
			myPaint.setColor(Color.GREEN);

		myPaint.setStyle(Paint.Style.FILL);
		
		// marker for the next prayer time (Maghrib)
		if (solatcalc.next_waktu == 6){
			int next_color = 0;
			next_color = solatcalc.next_color;
			if (!bwithshade)solatcalc.next_color = Color.rgb(0, 0, 0);

			myPaint.setColor(solatcalc.next_color);
			if (prefAntiClockWise)
				myCanvas_.drawCircle(x - (x -8), y, 6, myPaint);
			else myCanvas_.drawCircle(x+x - 8, y, 6, myPaint);
		}

		myCanvas_.restore();
		myPaint.setColor(Color.WHITE);
		myCanvas_.save();
		if (prefAntiClockWise)
			myCanvas_.rotate(360-(deg_offset+90+ (((float)solatcalc.HourAsar + (float)solatcalc.MinuteAsar / 60)
					/ (float)24)
					* 360),
					(float) x, (float) y);
		else
			myCanvas_.rotate(deg_offset+90+ (((float)solatcalc.HourAsar + (float)solatcalc.MinuteAsar / 60)
					/ (float)24)
					* 360,
					(float) x, (float) y);
		
		d2=r.getDrawable(R.drawable.clock_solat_time2);
		w=d2.getIntrinsicWidth();
		h=d2.getIntrinsicHeight();
		d2.setBounds(x-w/2,y-h/2,x+w/2,y+h/2);
		d2.draw(myCanvas_);

		if (nDrawStyle1==0){
		String prayer_string_asar = get_language("Asar",bjakim);
		myPaint.getTextBounds(prayer_string_asar, 0, prayer_string_asar.length(), myRect);
		
		int t0 = myRect.width();
		myPaint.getTextBounds(solatcalc.JakimAsar, 0, solatcalc.JakimAsar.length(), myRect);
		if (t0>myRect.width()) {
			myPaint.getTextBounds(prayer_string_asar, 0, prayer_string_asar.length(), myRect);
		}

		Rect xb = new Rect();
		if (prefAntiClockWise) {
			myPaint.setColor(Color.rgb(0, 0, 64));
			myPaint.setAlpha(178);
			myCanvas_.drawRoundRect(new RectF(15, y - 5 - myRect.height(),
					myRect.width() + 22, y + 5 + myRect.height()), 6,6, myPaint);
			myPaint.setAlpha(255);
			if ((theme_type == 2)||(theme_type == 5)) {
				myPaint.setColor(Color.YELLOW);
			} else {
				myPaint.setColor(Color.rgb(0,255,0));
			}

			myCanvas_.drawText(prayer_string_asar, 18, y- 3, myPaint);
	
			myPaint.getTextBounds(solatcalc.JakimAsar,0, solatcalc.JakimAsar.length(), myRect);
			myPaint.setColor(Color.WHITE);
			myCanvas_.drawText(solatcalc.JakimAsar, 17, y + 3 + myRect.height(), myPaint);
		} else {
			myPaint.setColor(Color.rgb(0, 0, 64));
			myPaint.setAlpha(178);
			myCanvas_.drawRoundRect(new RectF(x + x - 20- (myRect.width()),
					y - 5 - myRect.height(), x + x - 13,
					y + 5 + myRect.height()), 6,6, myPaint);
			myPaint.setAlpha(255);
			myPaint.getTextBounds(prayer_string_asar, 0,prayer_string_asar.length(), myRect);
			if ((theme_type == 2)||(theme_type == 5)) {
				myPaint.setColor(Color.YELLOW);
			} else {
				myPaint.setColor(Color.rgb(0,255,0));
			}

			myCanvas_.drawText(prayer_string_asar, x + x- 18- (myRect.width()), y-3, myPaint);
			myPaint.getTextBounds(solatcalc.JakimAsar,0,solatcalc.JakimAsar.length(), myRect);
			myPaint.setColor(Color.WHITE);
			myCanvas_.drawText(solatcalc.JakimAsar, x + x - 19- (myRect.width()), y + 3 + myRect.height(),myPaint);
		}
		}

		if ((theme_type == 2)||(theme_type == 5)) {
			myPaint.setColor(Color.BLUE);
		}else
			myPaint.setColor(Color.GREEN);

		myPaint.setStyle(Paint.Style.FILL);
		
		// marker for the next prayer time (Asar)
		if (solatcalc.next_waktu == 5){
			int next_color = 0;
			next_color = solatcalc.next_color;
			if (!bwithshade)solatcalc.next_color = Color.rgb(0, 0, 0);
			myPaint.setColor(solatcalc.next_color);
			if (prefAntiClockWise)
				myCanvas_.drawCircle(x - (x -8), y, 6, myPaint);
			else myCanvas_.drawCircle(x+x - 8, y, 6, myPaint);
		}

		myCanvas_.restore();
		myPaint.setColor(Color.WHITE);
		myCanvas_.save();
		if (prefAntiClockWise)
			myCanvas_.rotate(180-(deg_offset+90+ (((float)solatcalc.HourZohor + (float)solatcalc.MinuteZohor / 60)
					/ (float)24)
					* 360),
					(float) x, (float) y);
		else
			myCanvas_.rotate(deg_offset+90+ (((float)solatcalc.HourZohor + (float)solatcalc.MinuteZohor / 60)
					/ (float)24)
					* 360,
					(float) x, (float) y);
		
		d2=r.getDrawable(R.drawable.clock_solat_time2);
		w=d2.getIntrinsicWidth();
		h=d2.getIntrinsicHeight();
		d2.setBounds(x-w/2,y-h/2,x+w/2,y+h/2);
		d2.draw(myCanvas_);

		if (nDrawStyle1==0){
			String prayer_string_thoher = get_language("Zohor",bjakim); 
			if (solatcalc.cal.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
				// Zohor change to Jumaat because of Friday
				prayer_string_thoher = get_language("Jumaat",bjakim);
			}
			
			myPaint.getTextBounds(prayer_string_thoher, 0, prayer_string_thoher.length(), myRect);
			int t0 = myRect.width();
			myPaint.getTextBounds(solatcalc.JakimZohor, 0, solatcalc.JakimZohor.length(), myRect);
			if (t0>myRect.width()) {
				myPaint.getTextBounds(prayer_string_thoher, 0, prayer_string_thoher.length(), myRect);
			}
			myPaint.setColor(Color.rgb(0, 0, 64));
			myPaint.setAlpha(178);
			myCanvas_.drawRoundRect(new RectF(x + x - 28- (myRect.width()),
					y - 5 - myRect.height(), x + x - 13,
					y + 5 + myRect.height()), 6, 6, myPaint);
			myPaint.setAlpha(255);
			myPaint.getTextBounds(prayer_string_thoher, 0,
					prayer_string_thoher.length(), myRect);
			myPaint.setColor(Color.WHITE);
			if ((theme_type == 2)||(theme_type == 5)) {
				myPaint.setColor(Color.YELLOW);
			} else {
				myPaint.setColor(Color.rgb(0,255,0));
			}

			myPaint.getTextBounds(prayer_string_thoher, 0,
					prayer_string_thoher.length(), myRect);
			myCanvas_.drawText(prayer_string_thoher, x + x - 16- (myRect.width()), y - 2, myPaint);
			myPaint.getTextBounds(solatcalc.JakimZohor, 0,solatcalc.JakimZohor.length(), myRect);
			myPaint.setColor(Color.WHITE);
			myCanvas_.drawText(solatcalc.JakimZohor, x + x- 22- (myRect.width()), y + 2 + myRect.height(), myPaint);
		}
		if ((theme_type == 2)||(theme_type == 5)) {
			myPaint.setColor(Color.BLUE);
		}else
			myPaint.setColor(Color.GREEN);

		myPaint.setStyle(Paint.Style.FILL);
		
		// marker for the next prayer time (Zohor)
		if (solatcalc.next_waktu == 4){
			int next_color = 0;
			next_color = solatcalc.next_color;
			if (!bwithshade)solatcalc.next_color = Color.rgb(0, 0, 0);
			myPaint.setColor(solatcalc.next_color);
			if (prefAntiClockWise)
				myCanvas_.drawCircle(x+x - 8, y, 6, myPaint);
			else 
				myCanvas_.drawCircle(x+x - 8, y, 6, myPaint);
		}

		myCanvas_.restore();
		myPaint.setColor(Color.WHITE);
		myCanvas_.save();
		if (prefAntiClockWise)
			myCanvas_.rotate(360-(deg_offset - 90+ (((float)solatcalc.DhuhaHour + (float)solatcalc.DhuhaMinute / 60) / (float)24)* 360),
					(float) x, (float) y);
		else
			myCanvas_.rotate(deg_offset - 90+ (((float)solatcalc.DhuhaHour + (float)solatcalc.DhuhaMinute / 60) / (float)24)* 360,
					(float) x, (float) y);

		d2=r.getDrawable(R.drawable.clock_solat_time);
		w=d2.getIntrinsicWidth();
		h=d2.getIntrinsicHeight();
		d2.setBounds(x-w/2,y-h/2,x+w/2,y+h/2);
		d2.draw(myCanvas_);

		if (nDrawStyle1==0){
			String prayer_string_dhuha = get_language("Dhuha",bjakim); 

			myPaint.getTextBounds(prayer_string_dhuha, 0, prayer_string_dhuha.length(), myRect);
			int t0 = myRect.width();
			myPaint.getTextBounds(solatcalc.DhuhaTime, 0, solatcalc.DhuhaTime.length(), myRect);
			if (t0>myRect.width()) {
				myPaint.getTextBounds(prayer_string_dhuha, 0,prayer_string_dhuha.length(), myRect);
			}
			
			if (prefAntiClockWise) {
				myPaint.setColor(Color.rgb(0, 0, 64));
				myPaint.setAlpha(178);
				myCanvas_.drawRoundRect(new RectF(x + x - 28- (myRect.width()),
						y - 5 - myRect.height()* 2 - 7, x + x - 13, y - 2), 6,6, myPaint);
				myPaint.setAlpha(255);
				myPaint.setColor(Color.WHITE);
				if ((theme_type == 2)||(theme_type == 5)) {
					myPaint.setColor(Color.YELLOW);
				} else {
					myPaint.setColor(Color.rgb(0,255,0));
				}

				myPaint.getTextBounds(prayer_string_dhuha, 0,prayer_string_dhuha.length(), myRect);
				myCanvas_.drawText(prayer_string_dhuha, x + x- 16- (myRect.width()), y - 2 - myRect.height()- 7, myPaint);
				myPaint.setColor(Color.WHITE);
				myPaint.getTextBounds(solatcalc.DhuhaTime, 0,solatcalc.DhuhaTime.length(), myRect);
				myCanvas_.drawText(solatcalc.DhuhaTime, x + x -22- (myRect.width()), y - 5, myPaint);
			} else {
				myPaint.setColor(Color.rgb(0, 0, 64));
				myPaint.setAlpha(178);
				int dhuha_left = x + 15 - x;
				myCanvas_.drawRoundRect(new RectF(dhuha_left, y - 3 - myRect.height()* 2 - 7, x + 18 - x + (myRect.width()), y- 2), 6,6, myPaint);
				
				myPaint.setAlpha(255);
				myPaint.setColor(Color.WHITE);
				if ((theme_type == 2)||(theme_type == 5)) {
					myPaint.setColor(Color.YELLOW);
				} else {
					myPaint.setColor(Color.rgb(0,255,0));
				}

				String prayer_string_dhuha2 = get_language("Dhuha",bjakim);
				myPaint.getTextBounds(prayer_string_dhuha2, 0, prayer_string_dhuha2.length(), myRect);
				int t1 = myRect.width();
				myPaint.getTextBounds(solatcalc.DhuhaTime, 0, solatcalc.DhuhaTime.length(), myRect);
				if (t1>myRect.width()) {
					myPaint.getTextBounds(prayer_string_dhuha2, 0, prayer_string_dhuha2.length(), myRect);
				}
				dhuha_left += 2;
				myCanvas_.drawText(prayer_string_dhuha2, dhuha_left, y - 1 - myRect.height()- 5, myPaint);
				myPaint.setColor(Color.WHITE);
				myCanvas_.drawText(solatcalc.DhuhaTime, dhuha_left, y - 6, myPaint);
			}
		}
		myPaint.setColor(Color.WHITE);
		if ((theme_type == 2)||(theme_type == 5)) {
			myPaint.setColor(Color.BLUE);
		}else
			myPaint.setColor(Color.GREEN);

		myPaint.setStyle(Paint.Style.FILL);
		
		// marker for the next prayer time (Dhuha)
		if (solatcalc.next_waktu == 8){
			int next_color = 0;
			next_color = solatcalc.next_color;
			if (!bwithshade)solatcalc.next_color = Color.rgb(0, 0, 0);
			myPaint.setColor(solatcalc.next_color);
			if (prefAntiClockWise)
				myCanvas_.drawCircle(x+x - 8, y, 6, myPaint);
			else 
				myCanvas_.drawCircle(x - (x -8), y, 6, myPaint);
		}

		myCanvas_.restore();
		myPaint.setColor(Color.WHITE);
		myCanvas_.save();
		if (prefAntiClockWise)
			myCanvas_.rotate(360-(deg_offset-90+ (((float)solatcalc.HourSyuruk + (float)solatcalc.MinuteSyuruk / 60)
					/ (float)24)
					* 360),
					(float) x, (float) y);
		else
			myCanvas_.rotate(deg_offset-90+ (((float)solatcalc.HourSyuruk + (float)solatcalc.MinuteSyuruk / 60)
					/ (float)24)
					* 360,
					(float) x, (float) y);
		
		d2=r.getDrawable(R.drawable.clock_solat_time);
		w=d2.getIntrinsicWidth();
		h=d2.getIntrinsicHeight();
		d2.setBounds(x-w/2,y-h/2,x+w/2,y+h/2);
		d2.draw(myCanvas_);

		if (nDrawStyle1==0){
			String prayer_string_syuruk = get_language("Syuruk",bjakim);
			myPaint.getTextBounds(prayer_string_syuruk, 0,prayer_string_syuruk.length(), myRect);

			int t0 = myRect.width();
			myPaint.getTextBounds(solatcalc.JakimSyuruk, 0, solatcalc.JakimSyuruk.length(), myRect);
			if (t0>myRect.width()) {
				myPaint.getTextBounds(prayer_string_syuruk, 0, prayer_string_syuruk.length(), myRect);
			}

			myPaint.setColor(Color.rgb(0, 0, 64));
			if (prefAntiClockWise) {
				myPaint.setAlpha(178);
				myCanvas_.drawRoundRect(new RectF(x - 18 + x- (myRect.width()), y - 3 - myRect.height(), x- 15 + x, y + 5 + myRect.height()), 6,6, myPaint);
				myPaint.setAlpha(255);
				myPaint.setColor(Color.WHITE);
				if ((theme_type == 2)||(theme_type == 5)) {
					myPaint.setColor(Color.YELLOW);
				} else {
					myPaint.setColor(Color.rgb(0,255,0));
				}

				myPaint.getTextBounds(prayer_string_syuruk, 0,prayer_string_syuruk.length(), myRect);
				myCanvas_.drawText(prayer_string_syuruk, x - 15+ x - (myRect.width()), y - 1, myPaint);
				myPaint.setColor(Color.WHITE);
				myPaint.getTextBounds(solatcalc.JakimSyuruk, 0,solatcalc.JakimSyuruk.length(), myRect);
				myCanvas_.drawText(solatcalc.JakimSyuruk, x - 15+ x - (myRect.width()), y + 1 + myRect.height(), myPaint);
			} else {
				myPaint.setAlpha(178);
				myCanvas_.drawRoundRect(new RectF(x + 15 - x, y - 3 - myRect.height(), x + 18 - x + (myRect.width()), y + 5 + myRect.height()), 6,6, myPaint);
				myPaint.setAlpha(255);
				myPaint.setColor(Color.WHITE);
				if ((theme_type == 2)||(theme_type == 5)) {
					myPaint.setColor(Color.YELLOW);
				} else {
					myPaint.setColor(Color.rgb(0,255,0));
				}

				myCanvas_.drawText(prayer_string_syuruk, x + 15 - x, y - 1,	myPaint);
				myPaint.setColor(Color.WHITE);
				myCanvas_.drawText(solatcalc.JakimSyuruk, x + 15 - x, y + 1 + myRect.height(), myPaint);
			}
		}
		if ((theme_type == 2)||(theme_type == 5)) {
			myPaint.setColor(Color.BLUE);
		}else
			myPaint.setColor(Color.GREEN);

		myPaint.setStyle(Paint.Style.FILL);
		
		// marker for the next prayer time (Syuruk)
		if (solatcalc.next_waktu == 3){
			int next_color = 0;
			next_color = solatcalc.next_color;
			if (!bwithshade)solatcalc.next_color = Color.rgb(0, 0, 0);
			myPaint.setColor(solatcalc.next_color);
			if (prefAntiClockWise)
				myCanvas_.drawCircle(x+x - 8, y, 6, myPaint);
			else 
				myCanvas_.drawCircle(x - (x -8), y, 6, myPaint);
		}

		myCanvas_.restore();
		myPaint.setColor(Color.WHITE);
		myCanvas_.save();
		if (prefAntiClockWise)
			myCanvas_.rotate(360-(deg_offset - 90+ (((float)solatcalc.HourSubuh + (float)solatcalc.MinuteSubuh / 60)
					/ (float)24)
					* 360),
					(float) x, (float) y);
		else
			myCanvas_.rotate(deg_offset - 90+ (((float)solatcalc.HourSubuh + (float)solatcalc.MinuteSubuh / 60)
					/ (float)24)
					* 360,
					(float) x, (float) y);
		
		d2=r.getDrawable(R.drawable.clock_solat_time);
		w=d2.getIntrinsicWidth();
		h=d2.getIntrinsicHeight();
		d2.setBounds(x-w/2,y-h/2,x+w/2,y+h/2);
		d2.draw(myCanvas_);
		if ((nDrawStyle1==0)) {
			String prayer_string_dawn = get_language("Subuh",bjakim);
			myPaint.getTextBounds(prayer_string_dawn, 0, prayer_string_dawn.length(), myRect);

			int t0 = myRect.width();
			myPaint.getTextBounds(solatcalc.JakimSubuh, 0, solatcalc.JakimSubuh.length(), myRect);
			if (t0>myRect.width()) {
				myPaint.getTextBounds(prayer_string_dawn, 0, prayer_string_dawn.length(), myRect);
			}
			if (prefAntiClockWise) {
				myPaint.setColor(Color.rgb(0, 0, 64));
				myPaint.setAlpha(178);
				myCanvas_.drawRoundRect(new RectF(x - 35+ x - (myRect.width()), y - 4 - myRect.height(), x - 15+ x, y + 6 + myRect.height()), 6,6, myPaint);
				
				myPaint.setAlpha(255);
				if ((theme_type == 2)||(theme_type == 5)) {
					myPaint.setColor(Color.YELLOW);
				} else {
					myPaint.setColor(Color.rgb(0,255,0));
				}

				myPaint.getTextBounds(prayer_string_dawn, 0,prayer_string_dawn.length(), myRect);
				myCanvas_.drawText(prayer_string_dawn, x - 17+ x - (myRect.width()), y - 2, myPaint);
				myPaint.setColor(Color.WHITE);

				if ((theme_type == 2)||(theme_type == 5)) {
					myPaint.setColor(Color.WHITE);
				}

				myPaint.getTextBounds(solatcalc.JakimSubuh, 0,solatcalc.JakimSubuh.length(), myRect);
				myCanvas_.drawText(solatcalc.JakimSubuh, x - 17+ x - (myRect.width()), myRect.height()+y + 4, myPaint);
			} else {
				myPaint.setColor(Color.rgb(0, 0, 64));
				myPaint.setAlpha(178);
				myCanvas_.drawRoundRect(new RectF(x + 15 - x, y - 4 - myRect.height(), x + 35 - x + myRect.width(), y + 6 + myRect.height()), 6,6, myPaint);
				
				myPaint.setAlpha(255);
				if ((theme_type == 2)||(theme_type == 5)) {
					myPaint.setColor(Color.YELLOW);
				} else {
					myPaint.setColor(Color.rgb(0,255,0));
				}

				myCanvas_.drawText(prayer_string_dawn, x + 17 - x, y - 2, myPaint);
				myPaint.setColor(Color.WHITE);

				if ((theme_type == 2)||(theme_type == 5)) {
					myPaint.setColor(Color.WHITE);
				}

				myCanvas_.drawText(solatcalc.JakimSubuh, x + 17 - x, myRect.height()+ y + 4, myPaint);
			}
		}

		if ((theme_type == 2)||(theme_type == 5)) {
			myPaint.setColor(Color.BLUE);
		}else
			myPaint.setColor(Color.GREEN);

		myPaint.setStyle(Paint.Style.FILL);
		
		// marker for the next prayer time (Subuh or Imsak)
		if ((solatcalc.next_waktu == 1)||(solatcalc.next_waktu == 2)){
			int next_color = 0;
			next_color = solatcalc.next_color;
			if (!bwithshade)
				solatcalc.next_color = Color.rgb(0, 0, 0);
			myPaint.setColor(solatcalc.next_color);
			if (prefAntiClockWise)
				myCanvas_.drawCircle(x+x - 8, y, 6, myPaint);
			else 
				myCanvas_.drawCircle(x - (x -8), y, 6, myPaint);
		}

		myPaint.setColor(Color.GREEN);
		myCanvas_.restore();
		myPaint.setColor(Color.WHITE);
		
		if (solatcalc.time_before_subuh >= 20) {
		myCanvas_.save();
		if (prefAntiClockWise)
			myCanvas_.rotate(360-(deg_offset - 90+ (((float)solatcalc.SahurHour + (float)solatcalc.SahurMinute / 60)
					/ (float)24)
					* 360),
					(float) x, (float) y);
		else
			myCanvas_.rotate(deg_offset - 90+ (((float)solatcalc.SahurHour + (float)solatcalc.SahurMinute / 60)
					/ (float)24)
					* 360,
					(float) x, (float) y);
		
		d2=r.getDrawable(R.drawable.clock_solat_time);
		w=d2.getIntrinsicWidth();
		h=d2.getIntrinsicHeight();
		d2.setBounds(x-w/2,y-h/2,x+w/2,y+h/2);
		d2.draw(myCanvas_);
		
		if (nDrawStyle1==0){
			String prayer_string_sahur = get_language("Sahur",bjakim);
			myPaint.getTextBounds(prayer_string_sahur, 0, prayer_string_sahur.length(), myRect);

			int t0 = myRect.width();
			myPaint.getTextBounds(solatcalc.SahurTime, 0, solatcalc.SahurTime.length(), myRect);
			if (t0>myRect.width()) {
				myPaint.getTextBounds(prayer_string_sahur, 0, prayer_string_sahur.length(), myRect);
			}
			myPaint.setColor(Color.rgb(0, 0, 64));
			RectF xxbounds;
			if (prefAntiClockWise) {
				xxbounds = new RectF(x - 22+ x - (myRect.width()), y - 3 - myRect.height(), x - 14+ x, y + 5 + myRect.height());
				myPaint.setAlpha(178);
				myCanvas_.drawRoundRect(xxbounds, 6,6, myPaint);
				myPaint.setAlpha(255);
					
				if ((theme_type == 2)||(theme_type == 5)) {
					myPaint.setColor(Color.YELLOW);
				} else {
					myPaint.setColor(Color.rgb(0,255,0));
				}

				myPaint.getTextBounds(prayer_string_sahur, 0,prayer_string_sahur.length(), myRect);
				myCanvas_.drawText(prayer_string_sahur, x - 17+ x- (myRect.width()), y - 1, myPaint);
				myPaint.setColor(Color.WHITE);

				if ((theme_type == 2)||(theme_type == 5)) {
					myPaint.setColor(Color.WHITE);
				}
				myPaint.getTextBounds(solatcalc.SahurTime, 0,solatcalc.SahurTime.length(), myRect);
				myCanvas_.drawText(solatcalc.SahurTime, x - 17+ x- (myRect.width()), myRect.height()+ y + 1, myPaint);
			} else {
				xxbounds = new RectF(x + 15 - x, y - 3 - myRect.height(), x + 22 - x + (myRect.width()), y + 5 + myRect.height());
				myPaint.setAlpha(178);
				myCanvas_.drawRoundRect(xxbounds, 6,6, myPaint);
				myPaint.setAlpha(255);
					
				if ((theme_type == 2)||(theme_type == 5)) {
					myPaint.setColor(Color.YELLOW);
				} else {
					myPaint.setColor(Color.rgb(0,255,0));
				}

				myCanvas_.drawText(prayer_string_sahur, x + 17 - x, y - 1, myPaint);
				myPaint.setColor(Color.WHITE);
				if ((theme_type == 2)||(theme_type == 5)) {
					myPaint.setColor(Color.WHITE);
				}
				myCanvas_.drawText(solatcalc.SahurTime, x + 17 - x, myRect.height()+ y + 1, myPaint);
			}
		}
		if ((theme_type == 2)||(theme_type == 5)) {
			myPaint.setColor(Color.BLUE);
		}else
			myPaint.setColor(Color.GREEN);

		myPaint.setStyle(Paint.Style.FILL);
		// marker for the next prayer time (Sahur)
		if (solatcalc.next_waktu == 10){
			int next_color = 0;
			next_color = solatcalc.next_color;
			if (!bwithshade)solatcalc.next_color = Color.rgb(0, 0, 0);
			myPaint.setColor(solatcalc.next_color);
			if (prefAntiClockWise)
				myCanvas_.drawCircle(x+x - 8, y, 6, myPaint);
			else 
				myCanvas_.drawCircle(x - (x -8), y, 6, myPaint);
		}
		myPaint.setColor(Color.GREEN);
		myCanvas_.restore();
		myPaint.setColor(Color.WHITE);

		if (solatcalc.time_before_sahur >= 15) {
			myCanvas_.save();
			if (prefAntiClockWise)
				myCanvas_.rotate(360-(deg_offset - 90+ (((float)solatcalc.TahajudHour + (float)solatcalc.TahajudMinute / 60)
						/ (float)24)
						* 360),
						(float) x, (float) y);
			else
				myCanvas_.rotate(deg_offset - 90+ (((float)solatcalc.TahajudHour + (float)solatcalc.TahajudMinute / 60)
						/ (float)24)
						* 360,
						(float) x, (float) y);

			d2=r.getDrawable(R.drawable.clock_solat_time);
			w=d2.getIntrinsicWidth();
			h=d2.getIntrinsicHeight();
			d2.setBounds(x-w/2,y-h/2,x+w/2,y+h/2);
			d2.draw(myCanvas_);
			
			if (nDrawStyle1==0){
				String prayer_string_tahajjud = get_language("Tahajjud",bjakim);
				myPaint.getTextBounds(prayer_string_tahajjud, 0,	prayer_string_tahajjud.length(), myRect);
				int t0 = myRect.width();
				myPaint.getTextBounds(solatcalc.TahajudTime, 0, solatcalc.TahajudTime.length(), myRect);
				if (t0>myRect.width()) {
					myPaint.getTextBounds(prayer_string_tahajjud, 0,prayer_string_tahajjud.length(), myRect);
				}
				myPaint.setColor(Color.rgb(0, 0, 64));
				RectF xxbounds;
				myPaint.setAlpha(178);
				if (prefAntiClockWise) {
					xxbounds = new RectF(x + x - 15- (myRect.width()),
							y - 3 - myRect.height(), x + x - 16,
							y + 3 + myRect.height());
					myCanvas_.drawRoundRect(xxbounds, 6,6, myPaint);
					myPaint.setAlpha(255);
					if ((theme_type == 2)||(theme_type == 5)) {
						myPaint.setColor(Color.YELLOW);
					} else {
						myPaint.setColor(Color.rgb(0,255,0));
					}

					myPaint.getTextBounds(prayer_string_tahajjud, 0,prayer_string_tahajjud.length(), myRect);
					myCanvas_.drawText(prayer_string_tahajjud, x + x- 15- (myRect.width()), y - 3, myPaint);
					myPaint.setColor(Color.WHITE);
					myPaint.getTextBounds(solatcalc.TahajudTime, 0,solatcalc.TahajudTime.length(), myRect);
					myCanvas_.drawText(solatcalc.TahajudTime, x + x - 15- (myRect.width()),y+myRect.height(), myPaint);
				} else {
					xxbounds = new RectF(x + 15 - x, y - 3 - myRect.height(), x + 18 - x + (myRect.width()), y + 5 + myRect.height());
					myCanvas_.drawRoundRect(xxbounds, 6,6, myPaint);
					myPaint.setAlpha(255);
					if ((theme_type == 2)||(theme_type == 5)) {
						myPaint.setColor(Color.YELLOW);
					} else {
						myPaint.setColor(Color.rgb(0,255,0));
					}

					myCanvas_.drawText(prayer_string_tahajjud, x + 17 - x, y - 1, myPaint);
					myPaint.setColor(Color.WHITE);
					myCanvas_.drawText(solatcalc.TahajudTime, x + 17 - x,y+myRect.height() + 1, myPaint);
				}
			}
			if ((theme_type == 2)||(theme_type == 5)) {
				myPaint.setColor(Color.BLUE);
			}else
				myPaint.setColor(Color.GREEN);

			myPaint.setStyle(Paint.Style.FILL);
			
			// marker for the next prayer time (Tahajud)
			if (solatcalc.next_waktu == 9){
				int next_color = 0;
				next_color = solatcalc.next_color;
				if (!bwithshade)solatcalc.next_color = Color.rgb(0, 0, 0);
				myPaint.setColor(solatcalc.next_color);
				if (prefAntiClockWise)
					myCanvas_.drawCircle(x+x - 8, y, 6, myPaint);
				else 
					myCanvas_.drawCircle(x - (x -8), y, 6, myPaint);
			}
			myPaint.setColor(Color.GREEN);
			myCanvas_.restore();
			myPaint.setColor(Color.WHITE);
		}
		}

		if (bwithshade){
			Drawable d_=r.getDrawable(R.drawable.clock_minute_step);
			int w_=d_.getIntrinsicWidth();
			boolean bdrawback = prefInnerClockBackGnd;

			if (!bdrawback){
				int drawback_color = Color.rgb(255,255,255);
				if (theme_type==0){
					drawback_color = Color.rgb(255,128,0);
					back_color = Color.rgb(92,48,24);
				}
				else if (theme_type==1){
					drawback_color = Color.rgb(0,128,255);
					back_color = Color.rgb(24,48,92);
				}
				else if (theme_type==2){
					drawback_color = Color.rgb(0,255,128);
					back_color = Color.rgb(24,92,48);
				}
				else if (theme_type==3){
					drawback_color = Color.rgb(255,0,128);
					back_color = Color.rgb(92,24,48);
				}
				else if (theme_type==4){
					drawback_color = Color.rgb(128,0,255);
					back_color = Color.rgb(48,24,92);
				}
				else if (theme_type==5){
					drawback_color = Color.rgb(128,255,0);
					back_color = Color.rgb(48,92,24);
				}
				else {
					drawback_color = Color.rgb(255,255,255);
					back_color = solatcalc.inner_color;
				}

				RectF inner_bounds = new RectF(x-(w_-100)/2, y-(w_-100)/2, x+(w_-100)/2, y+(w_-100)/2);
				int[] dialcolor21 = { drawback_color, back_color, Color.TRANSPARENT };
				float[] dialpositions21 = { 0, .96f,1 };
				RadialGradient dialgradient21 = 
					new RadialGradient(inner_bounds.centerX(), inner_bounds.centerY(), Math.min(inner_bounds.width(), inner_bounds.height()) / 2, dialcolor21, dialpositions21, Shader.TileMode.CLAMP);
				myPaint.setShader(dialgradient21);
				myCanvas_.drawCircle(x, y, w_/2-10, myPaint);
				myPaint.setShader(null);
			} else if (prefInnerClockBackGnd){
				themebitmap1 = GetThemeBitmap();
 				if (themebitmap1!=null){
					Rect srcRect = new Rect();
					srcRect.top = 0;
					srcRect.left = 0;
					srcRect.right=themebitmap1.getWidth();
					srcRect.bottom=themebitmap1.getHeight();

					float scaleWidth = ((float)300) / srcRect.right;
					float scaleHeight = ((float)300) / srcRect.bottom;

					Matrix matrix = new Matrix();
					matrix.postScale(scaleWidth, scaleHeight);
					
					Bitmap scaledtheme = Bitmap.createBitmap(themebitmap1, 0, 0,	srcRect.right, srcRect.bottom, matrix, true).copy(Config.ARGB_8888, true);
					themebitmap1.recycle();
					themebitmap1=Bitmap.createScaledBitmap(scaledtheme, scaledtheme.getWidth(), scaledtheme.getHeight(), true);
					scaledtheme.recycle();
					Drawable d2_ = new BitmapDrawable(r,themebitmap1);
					int inner_radius = (w_-100)/2;
					d2_.setBounds(x-inner_radius, y-inner_radius, x+inner_radius, y+inner_radius);
					d2_.draw(myCanvas_);
				}
			}
		
			// minute marks every five minutes
			for (int i = 0; i < 60; i++) {
				myCanvas_.save();
				myCanvas_.rotate(((float)i)/(float)60*360, (float) x, (float) y);
		
				if ((i % 5) == 0) {
					w_ = d_.getIntrinsicWidth();
					int h_ = d_.getIntrinsicHeight();
			
					d_.setBounds(x - w_ / 2, y - h_ / 2, x + w_ / 2, y + h_ / 2);
					d_.draw(myCanvas_);
				}
				myCanvas_.restore();
			}
		}
		
		if (bwithshade) {
			myCanvas_.save();
			
			if (prefAntiClockWise)
				myCanvas_.rotate(360-(270+deg_offset+ (((float)solatcalc.Hour + (float) (solatcalc.Minute / 60.0) + (float) (solatcalc.Second / 3600.0))
					/ (float)(24)) * 360),
					(float) x, (float) y);
			else myCanvas_.rotate(90+deg_offset+ (((float)solatcalc.Hour + (float) (solatcalc.Minute / 60.0) + (float) (solatcalc.Second / 3600.0))
					/ (float)(24))
					* 360,
					(float) x, (float) y);
		    if (draw_clock_hand) {
				Drawable d3_=r.getDrawable(R.drawable.clock_hour);
	
				int w_ = d3_.getIntrinsicWidth();
				int h_ = d3_.getIntrinsicHeight();
				d3_.setBounds(x - w_ / 2, y - h_ / 2, x + w_ / 2, y + h_ / 2);
				d3_.draw(myCanvas_);
			}
			myPaint.setStrokeWidth(1);
			myPaint.setStyle(Paint.Style.FILL);
			myPaint.setColor(solatcalc.inner_color);
			Drawable d3_=r.getDrawable(R.drawable.sun2);
			int w_=d3_.getIntrinsicWidth();
			int h_=d3_.getIntrinsicHeight();
			d3_.setBounds(x-w_/2,y-h_/2,x+w_/2,y+h_/2);
			d3_.draw(myCanvas_);
			myCanvas_.restore();
		}
		//clock hand
		if (bwithshade){
			if (draw_clock_hand) {				
				myCanvas_.save();
				if (prefAntiClockWise)
					myCanvas_.rotate((12.0f-((float)solatcalc.Hour + (float) (solatcalc.Minute / 60.0) + 
							(float)(solatcalc.Second / 3600.0))) / 12 * 360,(float) x, (float) y);
				else myCanvas_.rotate(((float)solatcalc.Hour + (float) (solatcalc.Minute / 60.0) + 
					(float)(solatcalc.Second / 3600.0)) / 12 * 360,(float) x, (float) y);
				Drawable d1_=r.getDrawable(R.drawable.clock_real_hour);
				int w1_=d1_.getIntrinsicWidth();
				int h1_=d1_.getIntrinsicHeight();
				d1_.setBounds(x-w1_/2,y-h1_/2,x+w1_/2,y+h1_/2);
				d1_.draw(myCanvas_);
				myCanvas_.restore();
			}
			
			if (draw_clock_hand) {				
				myCanvas_.save();
				if (prefAntiClockWise)
					myCanvas_.rotate((float)(60.0-solatcalc.Minute) / 60 * 360,(float) x, (float) y);
				else myCanvas_.rotate((float)(solatcalc.Minute) / 60 * 360,(float) x, (float) y);
				Drawable d2_=r.getDrawable(R.drawable.clock_minute);
				int w2_=d2_.getIntrinsicWidth();
				int h2_=d2_.getIntrinsicHeight();
				d2_.setBounds(x-w2_/2,y-h2_/2,x+w2_/2,y+h2_/2);
				d2_.draw(myCanvas_);
				myCanvas_.restore();
			}
			myPaint.setStrokeWidth(1);
			myPaint.setStyle(Paint.Style.FILL);
			myPaint.setColor(Color.RED);
			myCanvas_.drawCircle(x,y,10,myPaint);
		}

		myPaint.setColor(Color.YELLOW);
		myPaint.setTextSize(14);
		myPaint.setTextAlign(Paint.Align.LEFT);

		myPaint.setColor(Color.YELLOW);
		myPaint.setTextSize(14);
		myPaint.setTextAlign(Paint.Align.LEFT);
		if (!bwithshade) {
			myCanvas_.save();
			if (prefAntiClockWise)
				myCanvas_.rotate(360-(270+deg_offset+ (((float)solatcalc.Hour + (float) (solatcalc.Minute / 60.0) + (float) (solatcalc.Second / 3600.0))
					/ (float)(24)) * 360),
					(float) x, (float) y);
			else myCanvas_.rotate(90+deg_offset+ (((float)solatcalc.Hour + (float) (solatcalc.Minute / 60.0) + (float) (solatcalc.Second / 3600.0))
					/ (float)(24))
					* 360,
					(float) x, (float) y);

			myPaint.setColor(solatcalc.inner_color);
			Drawable d3_=r.getDrawable(R.drawable.sun2);
			int w_=d3_.getIntrinsicWidth();
			int h_=d3_.getIntrinsicHeight();
			d3_.setBounds(x-w_/2,y-h_/2,x+w_/2,y+h_/2);
			d3_.draw(myCanvas_);
			myCanvas_.restore();

			myCanvas_.save();
			double current_time = solatcalc.Hour + (float) (solatcalc.Minute / 60.0) + (float) (solatcalc.Second / 3600.0);
			// keep the time label upright on either half of the day
			if (prefAntiClockWise)
				myCanvas_.rotate(360-(deg_offset + ((current_time>12)?90:270)+ (((float)current_time)
					/ (float)(24)) * 360),
					(float) x, (float) y);
			else myCanvas_.rotate(deg_offset + ((current_time>12)?90:270)+ (((float)current_time)
					/ (float)(24))
					* 360,
					(float) x, (float) y);

				String mytime = new SimpleDateFormat("HH:mm").format(new Date());
				myPaint.setTextSize(32);
				Rect rTxt = new Rect();
				int padding=5;
				myPaint.getTextBounds(mytime, 0, mytime.length(), rTxt);
				RectF mytimerect = new RectF(x-rTxt.width()/2-padding,y-rTxt.height()/2-padding, x+rTxt.width()/2+padding, y+rTxt.height()/2+padding);
				myPaint.setColor(Color.rgb(0, 0, 64));
				myPaint.setAlpha(178);
				myCanvas_.drawRoundRect(mytimerect, 6,6, myPaint);
				myPaint.setAlpha(255);

				myPaint.setColor(Color.rgb(255, 255, 255));
				myCanvas_.drawText(mytime, x-rTxt.width()/2-2,y+rTxt.height()/2, myPaint);

			myCanvas_.restore();
		}

		return mybitmap_;
	}

	void drawHelloRectangle(Canvas canvas, String message, int x, int y, int msgWidth, int msgHeight, boolean bDrawBkGnd, Paint aPaint, Paint.Align align, int color, int color2) {		
		if (bDrawBkGnd) {
			aPaint.setColor(color2);
			aPaint.setStyle(Paint.Style.FILL);
			RectF txtBox = new RectF();
			txtBox.set(x - 4, y - 4, msgWidth + x + 8, msgHeight + y + 8);
			canvas.drawRoundRect(txtBox, 6, 6, aPaint);
		}
		aPaint.setColor(color);
		aPaint.setTextAlign(align);
		Rect rTxt = new Rect();
		aPaint.getTextBounds(message, 0, message.length(), rTxt);
		aPaint.setShadowLayer(5.0f, 2.0f, 2.0f, Color.rgb(15, 15, 15));
		canvas.drawText(message, x, y + rTxt.height(), aPaint);
		aPaint.setTextAlign(Align.LEFT);
	}

	public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,matrix, false);
		return resizedBitmap;
	}
	
	private void showMsg(String msg) {
		Toast toast = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2,
				toast.getYOffset() / 2);
		toast.show();
	}

}
