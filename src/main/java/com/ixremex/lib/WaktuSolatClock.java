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

import com.bravivex.lib.DSolatCalc;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.BravivexApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

public class WaktuSolatClock {
	private Time mTime;
	private String tag = "waktuSolatClock";
	
	double LastSecond=-1;
	private int m_index=0;
	int []mX=new int[15];
	int []mY=new int[15];
	
	public int fixed_style=1;
	public boolean bwithshade=true;
	public boolean bwidget=false;
	public int bot_offset=100;
	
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
	private boolean bEnableMondayAndThursdayOnly=false;
	
	private boolean azan_notify=true;
	private boolean prefDisableAzanFriday = false;
	private boolean prefDisableNotificationFriday=false;
	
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
	public boolean bSilentMode=false;
	public boolean bSilentStartMode=false;
	public double lapse_time=0;
	
	public boolean prefInnerClockBackGnd=true;
	public int theme_type=0;
	public int RTextSize=48;
	public boolean showNotificationIcon=true;
	public int db_count=0;
	public String CurrCity="";
	
	private int ilength=250;
	public int nDrawStyle1=0;
	public boolean isNotActivate=false;
	public int screen_width=300;
	public int screen_height=300;
	public int Orientation=Configuration.ORIENTATION_PORTRAIT;
	public JSONObject jlang=null;
	public String TimeStrNow="";
	private boolean b_new_text=false;
	
	public boolean prefAntiClockWise=false;
	public boolean prefEnglish=true;
	public boolean pref24hrFormat=true;
	public boolean activity_launch=false;
	private boolean ImsakEnabled=true;
	public int display_type=0;
	public DSolatCalc solatcalc=null;
	int height_y=20;
	float deg_offset=-25;
	int circle_width=12;
	String NextWaktuStr="";
	public double LastMinute=-1;
	public Bitmap globalbmp=null;
	private ArrayList<String> values=new ArrayList<String>();
    Context mContext;
	Resources r;
	DatabaseHandler mOpenHelper;
	/**
	 * Order matters here. The helper has to exist before reloadsettings, because that method reads
	 * AZANNOTIFY through it, and reloadsettings ends by calling refresh_display.
	 */
	public WaktuSolatClock(Context context,Resources p_resources) 
	{      
		mContext=context;
		mOpenHelper = SignageApplication.getHelper(mContext);
		solatcalc=new DSolatCalc(context);
		
		r=p_resources;
		init();
		
		reloadsettings();		
		hadithstr="";

	}
	
	private String hadithstr;
    private File directory;
    public boolean draw_second_hand=false;
    public boolean draw_clock_hand=true;
    public boolean draw_hadith=false;
    public int skip_line=1;
    public float rotate=0;
    
    
    
	/**
	 * Picks the external path as the working directory. Both branches assign the same File, so
	 * directory is set whether or not the path exists.
	 */
	private void init  ()  {
        File f = BravivexApplication.get_external_path();
	      directory = f;
	      if (f.exists() && f.exists()) {
	    	  directory = f;
	      }
		
	}
	/**
	 * Reloads every alarm, mute and display flag from the default SharedPreferences, then forces a
	 * redraw. Call it again after settings change or the day rolls over.
	 */
	public void reloadsettings ()  {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
		 // The day is taken once, when the settings are loaded, so per-day overrides stay fixed
		 // until reloadsettings runs again, even if midnight passes in between.
		 Calendar c = Calendar.getInstance();			 
		   int dayofweek=c.get(Calendar.DAY_OF_WEEK);

		   // Builds the English day name used as a suffix on the per-day preference keys below,
		   // for example "prefDailySubuhFriday". If none of the branches match, the suffix stays
		   // empty and the keys lose their day part.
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
		 // Per-day overrides only clear a flag, never set it: a prayer is silenced for today only
		 // when both its daily toggle and its disable key for today's day name are true. Either
		 // key missing leaves the global value from above.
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
		 
		 // The fallback here is true, although the field starts out false, so a missing key turns
		 // this on after the first reload.
		 bEnableMondayAndThursdayOnly=prefs.getBoolean("bEnableMondayAndThursdayOnly", true);
		
		 // Unlike the other flags, this one is read from the database meta store rather than from
		 // SharedPreferences, so saving it to preferences has no effect here.
		 azan_notify=getBoolean("AZANNOTIFY", true);
		 
		 prefDisableAzanFriday=prefs.getBoolean("prefDisableAzanFriday", false);
		 prefDisableNotificationFriday=prefs.getBoolean("prefDisableNotificationFriday", false);
		 
		 
		    // These fallbacks also differ from the field initialisers. Anti-clockwise defaults to
		    // true, and the inner background defaults to false.
		    prefAntiClockWise=prefs.getBoolean("prefAntiClockWise", true);
		    draw_second_hand=prefs.getBoolean("prefSecondNeedle", true);
		    prefInnerClockBackGnd=prefs.getBoolean("prefInnerClockBackGnd", false);
			refresh_display();
	}
	
	/**
	 * Reads a flag stored as the text "1" or "0" under the "ringer" group. Any stored value other
	 * than "1" reads as false, and the default is passed in its "1"/"0" form.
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
	 * Writes the same "1"/"0" encoding that getBoolean reads, keeping the two in step.
	 */
	void putBoolean(String key,boolean value)
	{
		if(value)
		mOpenHelper.save_meta_data("ringer",key,"1");
		else
			mOpenHelper.save_meta_data("ringer",key,"0");
	}
	
	/**
	 * Setting LastMinute to -1 means no real minute can equal it, so the next minute comparison
	 * sees a change and the display redraws.
	 */
	public void refresh_display()
	{
		
		LastMinute=-1;
		
	}
	
	
	
	/**
	 * Here r and b are a width and a height, not right and bottom edges; the filled box covers
	 * l..l+r and t..t+b. The caller's Paint is changed in place: its alignment and shadow stay set
	 * after the call, and so does the fill colour when bFilled is true.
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
		  
	      // Centres the text horizontally, and vertically by half the height of its bounds. For
	      // example, with t=0, b=40 and text 20 high, the baseline is 0-4+20+10=26. The 4px lift
	      // is not applied in the SolatTo version.
	      c.drawText(str, l + (r) / 2, t - 4 + (b) / 2+(rect.bottom-rect.top)/2, paint);   
	   }   
	
	/**
	 * Uses its own Paint with fixed 16px bold yellow text on a red fill, so the caller's Paint is
	 * never touched. As above, r and b are a width and a height.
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
		 * Returns a copy of paint with the standard drop shadow added, leaving the original
		 * unchanged. The typeface is set again explicitly after the copy.
		 */
		public Paint newPaint(Paint paint)
		{
			Typeface tf=paint.getTypeface();
			Paint npaint=new Paint(paint);
			
			npaint.setShadowLayer(5, 2, 2,Color.rgb(15, 15, 15));  
			npaint.setTypeface(tf);	
			return npaint;
		}
	

}
