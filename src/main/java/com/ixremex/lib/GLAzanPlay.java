/*
 * Drives a prayer-time display on top of the shared renderer. reloadsettings reads location,
 * format and language preferences. About once a second, child_update recomputes prayer times
 * through solatcalc and chooses between counting down to the next prayer or counting up from the
 * last one. On every call it copies this renderer's state into solatazanplay and reveals the
 * "lineN" textures one at a time on a timer. init_texture and set_clock_theme build a location.png
 * atlas (clock face plus locality text) and register BitmapTexture entries and text objects.
 * reset_param must create solatazanplay first, because child_update does nothing while it is null.
 */
package com.ixremex.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import com.bravivex.lib.BitmapTexture;
import com.bravivex.lib.DSolatCalc;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.GLRenderer;
import com.bravivex.lib.OBase64;
import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.TextManager;
import com.bravivex.lib.TextObject;
import com.bravivex.lib.TextureObject;

import de.ailis.pherialize.MixedArray;
import de.ailis.pherialize.Pherialize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class GLAzanPlay extends GLRenderer {
	/**
	 * Filled from the LAT, LONG, HEIGHT2 and GMT2 preferences in reloadsettings; GLT, GBT and GMT
	 * are copied into solatcalc before every recalculation.
	 */
	public double GLT,GBT,GMT,HGT;
	public Map texture_list=null;
	public SolatAzanPlay solatazanplay=null;
	/**
	 * Collects frame milliseconds. When it reaches 1000 it is reset to 0, not reduced by 1000, so
	 * any time past a second is dropped and recalculation runs at most once per call.
	 */
	float time_lapse=0;
	/**
	 * Collects milliseconds between revealing successive text lines: 2400 in landscape and 2100 in
	 * portrait.
	 */
	float line_lapse=0;
	public DSolatCalc solatcalc=null;
	public String locality = "";
	public boolean pref24hrFormat=true;
	public boolean prefEnglish=true;
	public String multiline="";
	public boolean start_split=false;
	public boolean started=true;
	/**
	 * Index of the next "lineN" texture the reveal loop searches from; it moves to i+1 after each
	 * reveal and back to 0 on restart.
	 */
	private int start_i=0;
	public int line_count=0;
	/**
	 * Line count applied to solatazanplay on reset_param and on each start_split restart.
	 */
	public int line2_count=0;
	public boolean forced_quran=false;
	/**
	 * Layout reference width: with xoffset 10 the left margin is 10/600 ≈ 0.0167 of the screen
	 * width and the text width is (600-20)/600 ≈ 0.967 of it.
	 */
	public float mWidth=600.0f;
	public float xoffset=10;
	public float mHeight=800.0f;
	public float txt_h=0.1f;
	public boolean start_animation=false;
	public boolean lock_waked=false;
	DatabaseHandler mOpenHelper=null;
	JSONObject jso=null;
	/**
	 * Hand pixel values forwarded to solatazanplay; set_clock_theme fills them from the theme or
	 * with 55, 150 and 84.
	 */
	public float second_pixel=0;
	public float minute_pixel=0;
	public float hour_pixel=0;
	public boolean clock_theme_enabled=false;
	public boolean prefAntiClockWise=false;
	/**
	 * RGBA colours in the 0 to 1 range; the hand colours stay null unless the stored theme
	 * supplies them.
	 */
	public float hour_color[]=null;
	public float minute_color[]=null;
	public float second_color[]=null;
	public float backgnd_color[]={0.75f,0.75f,0.75f,0.75f};
	public float backgnd_color2[]={0.95f,0.95f,0.0f,0.45f};
	public boolean inner_label_ontop=false;
	public int display_mode=-1;
	/**
	 * Rebuilt in surface_changed, so this first instance only lasts until the first surface
	 * change.
	 */
	public DigitCountDown digitCountDown=new DigitCountDown(this);
	
	
	/**
	 * The database helper is used later to read the clock theme, drawing parameters and hadith
	 * text, so it must be set before init_texture or surface_changed run.
	 */
	public GLAzanPlay(Context context) {
		super(context);
        mOpenHelper=BravivexApplication.getHelper(context);
	}
	@Override
	public void reloadsettings() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
		Calendar c = Calendar.getInstance(); 
		int day = c.get(Calendar.DAY_OF_WEEK);
		display_mode=pref.getInt("display_mode", -1);
		this.GLT=Float.valueOf(pref.getString("LAT", "3.1597"));
		this.GBT=Float.valueOf(pref.getString("LONG", "101.7"));
		this.HGT=Float.valueOf(pref.getString("HEIGHT2", "0"));
		this.GMT=Float.valueOf(pref.getString("GMT2", "8"));
		this.disp_mode=pref.getBoolean("disp_mode", false);
        this.pref24hrFormat=pref.getBoolean("pref24hrFormat",true);
        this.prefEnglish=pref.getBoolean("prefEnglish",true);
        this.lock_waked=pref.getBoolean("lock_waked", false);
        prefAntiClockWise=pref.getBoolean("prefAntiClockWise", false);
        Log.d("AZAN","reloadsettings");
        // tm can still be null before textures are set up; when it exists, the language button
        // label is refreshed to match the preference that init_texture used.
        if(tm!=null){
        	if(this.prefEnglish==true)
        		tm.putText("ENG", "bm_eng_label");
        	else
        		tm.putText("BM", "bm_eng_label");
        }
	}
	
    /**
     * Pushes this renderer's current settings and theme data into solatazanplay before it updates.
     * The texture map is passed by reference, so both objects see the same named textures. Update
     * is skipped while solatcalc is null.
     */
    void UpdateAzanPlay(TextManager tm,long now){
    	if(solatazanplay!=null){
    		solatazanplay.second_pixel=second_pixel;
    		solatazanplay.minute_pixel=minute_pixel;
    		solatazanplay.hour_pixel=hour_pixel;
    		solatazanplay.clock_theme_enabled=clock_theme_enabled;
    		solatazanplay.forced_quran=forced_quran;
    		solatazanplay.mScreenHeight=mScreenHeight;
    		solatazanplay.mScreenWidth=mScreenWidth;
    		solatazanplay.lock_waked=lock_waked;
    		solatazanplay.texture_list=sceneSprite.texture_list;
    		solatazanplay.overall_scale=0.52f;
    		solatazanplay.top_margin=0.380f;
    		solatazanplay.display_mode=display_mode;
    		// Centres the scaled clock horizontally as a fraction of screen width: if wpix
    		// equalled mScreenWidth, the width taken is 0.52 and x_pos = (1-0.52)/2 = 0.24.
    		solatazanplay.x_pos=(1-(solatazanplay.overall_scale*solatazanplay.wpix/mScreenWidth))/2;
    		solatazanplay.solatcalc=solatcalc;
    		solatazanplay.hour_color=hour_color;
    		solatazanplay.minute_color=minute_color;
    		solatazanplay.second_color=second_color;
    		solatazanplay.inner_label_ontop=inner_label_ontop;
    		solatazanplay.backgnd_color=backgnd_color;
    		solatazanplay.backgnd_color2=backgnd_color2;
    		solatazanplay.prefAntiClockWise=prefAntiClockWise;
    		if(solatcalc!=null)
    			solatazanplay.Update(tm, now);
    	}
    }
    /**
     * Maps a prayer name to its key in the jso drawing parameters and sets the solat_type source
     * rectangle from it. Any name not matched above falls through to "isyak". The caller sets
     * ActiveAzanStr only after this returns, so the comparison at the end sees the previous name,
     * and message 910 is posted only when the prayer changes.
     */
    void setup_source_coor(String active){
    	JSONObject jo;
    	String solat=null;
    	if(active.equals("Tahajjud"))
    		solat="tahajud";
    	else
    	if(active.equals("Sahur"))
    		solat="sahur";
    	else
    	    if(active.equals("Imsak"))
    		  solat="imsak";
    	    else
    	        if(active.equals("Subuh"))
    	    		solat="fajr";
    	    	else
       	            if(active.equals("Syuruk"))
    	    		  solat="syuruk";
    	    	    else
    	    	    	if(active.equals("Dhuha"))
    	    	    		solat="dhuha";
    	    	    	else
    	    	    		if(active.equals("Zohor"))
    	    	    		  solat="zohor";
    	    	    		 else
    	    	    			 if(active.equals("Asar"))
    	    	    		    	solat="asar";
    	    	    			 else 
     	    	    			   if(active.equals("Maghrib"))
    	    	    				   solat="maghrib";
     	    	    			   else
     	    	    				   solat="isyak";
    	    	  
    	
    	Calendar c = Calendar.getInstance(); 
		int day = c.get(Calendar.DAY_OF_WEEK);
    	
    	// On Fridays the Zohor entry is swapped for the separate "jumaat" entry.
    	if(day==Calendar.FRIDAY && solat=="zohor")
			solat="jumaat";
    	try {
    		// getJSONObject throws when the key is missing; the exception is swallowed and the
    		// previous source rectangle is kept.
    		jo = jso.getJSONObject(solat);
    		if(jo!=null){
    			if(solatazanplay.solat_type!=null){
    			solatazanplay.solat_type.s_x=jo.optInt("x")/solatazanplay.solat_type.s_width;
    			solatazanplay.solat_type.s_y=jo.optInt("y")/solatazanplay.solat_type.s_height;
    			// s_w and s_h receive the right and bottom edges (x+w, y+h) divided by the sheet
    			// size, not the width and height.
    			solatazanplay.solat_type.s_w=(jo.optInt("x")+jo.optInt("w"))/(solatazanplay.solat_type.s_width);
    			solatazanplay.solat_type.s_h=(jo.optInt("h")+jo.optInt("y"))/(solatazanplay.solat_type.s_height);
    			if(!solatazanplay.ActiveAzanStr.equals(active))
    				PostMessage(910);
    		    }
    		}
		} catch (JSONException e) {
		}
       
    }
	
    @Override
	protected void child_update(long now,long frameTime) {
    	if(solatazanplay!=null){
    	
    	time_lapse+=frameTime;
    	
    	if(time_lapse>=1000 && solatcalc!=null){
    		time_lapse=0;
        	
    		// The calendar is moved to the frame time so the calculation describes the current
    		// moment.
    		solatcalc.mCalendar.setTimeInMillis(now);
        	
        	solatcalc.calc_GLT=GLT;
        	solatcalc.calc_GBT=GBT;
        	solatcalc.GMT=GMT;
        	solatcalc.alert_prior=10;
        	solatcalc.Format24hr=pref24hrFormat;
            // next_waktu, lapse_time, ToTimeSec, LapseTimeSec, WaktuStr, LapseStr, NextTime and
            // PrevTime are all read right after this call, so it must come first.
            solatcalc.CalcSolatTime(prefEnglish, mContext,0,0,0,"azan_calc",false);
            // Minutes after the last prayer during which elapsed time is shown instead of a countdown
            float lapse_renew=30;
            // For next_waktu 2, 8 or 10 the window is 0, so any positive lapse switches straight
            // to the countdown.
            if(solatcalc.next_waktu==2)
    	    	lapse_renew=0;
    	    if(solatcalc.next_waktu==8)
    	    	lapse_renew=0;
    	    if(solatcalc.next_waktu==10)
    	    	lapse_renew=0;
    	    
            // lapse_time is divided by 60 before it is compared with the window. For example, 1500
            // gives 25, which is not above 30, so the count-up branch runs; 1900 gives about 31.7,
            // so the countdown branch runs.
            if(solatcalc.lapse_time/60.0>lapse_renew){
    		    // Countdown mode shows the time to the next prayer and turns the to_day text
    		    // yellow. ActiveAzanStr follows only when jso loaded, but ActiveAzanTime is always
    		    // updated.
    		    solatazanplay.CountUpDownTime=solatcalc.ToTimeSec;
            	solatazanplay.countDown=true;
            	TextObject obj_to_day=tm.getObject("to_day");
            	if(obj_to_day!=null)
            		obj_to_day.color=new float[]{1, 1, 0, 1};
            	if(jso!=null){
            		setup_source_coor(solatcalc.WaktuStr);
            	solatazanplay.ActiveAzanStr=solatcalc.WaktuStr;
            	}
            	solatazanplay.ActiveAzanTime=solatcalc.NextTime;
            }else{
    		    
            	// Count-up mode shows the time since the previous prayer and turns the to_day text
            	// green.
            	solatazanplay.CountUpDownTime=solatcalc.LapseTimeSec;
            	solatazanplay.countDown=false;
            	TextObject obj_to_day=tm.getObject("to_day");
            	if(obj_to_day!=null)
            		obj_to_day.color=new float[]{0, 1, 0, 1};
                if(jso!=null){
            	setup_source_coor(solatcalc.LapseStr);
            	solatazanplay.ActiveAzanStr=solatcalc.LapseStr;
                }
            	solatazanplay.ActiveAzanTime=solatcalc.PrevTime;
            }
            if(start_split==true){
            	start_i=0;
            	started=true;
            	start_split=false;
            	start_animation=true;
            	solatazanplay.line_count=line2_count;
            	
            }
           }
    	// Called on every call, not only once a second, so solatazanplay always gets the current
    	// hand, colour and screen values.
    	UpdateAzanPlay(tm, frameTime);
    		
    	   if(start_animation==true){
    	    	
    	    	if(solatcalc!=null)
    	    	for(int i=0;i<solatazanplay.line_count;i++){
    	    	TextureObject	tex=sceneSprite.texture_list.get("line"+i);
                   if(tex!=null && tex.go_invisible==false && tex.visible && tex.aphavalue==0){
            		tex.go_invisible=true;
            		tex.last_action=now;
            		// The target sits near the bottom. On a 1080x1920 portrait screen,
            		// get_pixel(0.16) = 172.8, so y = 1747.2, x = 108, w = 864 and h ≈ 1.08. In
            		// landscape 1920x1080, mw = 1-864/1920 = 0.55, so x = 1056-384 = 672.
            		tex.x=mScreenWidth*0.10f;
                	if(mScreenWidth>mScreenHeight){
                		float mw=1.0f-this.get_pixel(0.80f)/mScreenWidth;
            			tex.x=mw*mScreenWidth-mScreenWidth*0.2f;
            		}
            		tex.y=(1-this.get_pixel(0.160f)/mScreenHeight)*mScreenHeight;
                	tex.w=(this.get_pixel(0.8f)/mScreenWidth)*mScreenWidth;
                	tex.h=(this.get_pixel(0.001f)/mScreenHeight)*mScreenHeight;
                	tex.move_lapse=0;
                	tex.max_move_lapse=4.5f;
                	if(started==false && i==solatazanplay.line_count-1){
                	  started=true;
                	  start_i=0;	
                	}
                	break;
            	}
    	      }
    	 
    	 
    	    line_lapse+=frameTime;
    	    if(mScreenWidth>mScreenHeight){
    	    	// line_lapse is reset only when the threshold is met and solatcalc exists, so the
    	    	// log always prints 0.
    	    	if(line_lapse>=2400 && solatcalc!=null){
    	    		line_lapse=0;
    	    		Log.d("linecount","line_lapse:"+line_lapse);
    	    		
    	    		// Reveals the next hidden line at or after start_i, only while started is
    	    		// true. Null or already visible textures are skipped, and the break limits it
    	    		// to one line per 2400 ms interval.
    	    		for(int i=start_i;i<solatazanplay.line_count;i++){
    	    			
    	    			TextureObject tex=sceneSprite.texture_list.get("line"+i);
    	    			if(tex!=null && tex.visible==false && started){
    	    			
    	    				float wmargin=xoffset;
    	    				float ww=(mWidth-xoffset*2)/mWidth;
    	    				
   		    			    tex.visible=true;
   		    			    
   		    			    Log.d("linecount","line:"+i);
   		    			    // The text is laid out at 0.70 of screen height, while xx, yy, ww and
   		    			    // hh keep a second box at 0.15 of the height with the same margins and
   		    			    // size.
   		    			    tex.convertTextToTriangleInfo((wmargin/mWidth)*mScreenWidth, 0.70f*mScreenHeight, ww*mScreenWidth, (float)txt_h*mScreenHeight, tex.s_x, tex.s_y, tex.s_w, tex.s_h, tex.color);
   		    			    tex.yy=0.15f*mScreenHeight;
   		    			    tex.ww=ww*mScreenWidth;
   		    			    tex.xx=(wmargin/mWidth)*mScreenWidth;
   		    			    tex.hh=(float)txt_h*mScreenHeight;
   		    			 
   		    				tex.move_lapse=0;	
   		    				tex.max_move_lapse=17.5f;
   		    				
   		    				// move_lapse was just zeroed, so aphavalue starts at 0 here.
   		    				tex.aphavalue=(float)tex.move_lapse/tex.max_move_lapse;
   		    				tex.last_action=now;
   		    				
   		    					
   		    				// Revealing the last line clears started, which stops further reveals
   		    				// until the fade loop above switches it back on.
   		    				if(i==solatazanplay.line_count-1){
    		    	    			started=false;
    		    	    		
    		    	    		}
	    		    		
   		    				
   		    				start_i=i+1;
   		    				
   		    				break;
    	    			
    				
    	    	    	}
    	    		}
    	    		
    	    		
    	    	}
    	    }else{
    	    // Portrait works like the landscape branch, but reveals every 2100 ms and uses a
    	    // longer max_move_lapse of 25.
    	    if(line_lapse>=2100 && solatcalc!=null){
    	    	line_lapse=0;
    	    	Log.d("linecount","line_lapse:"+line_lapse);
    	    	
    	    	for(int i=start_i;i<solatazanplay.line_count;i++){
    	    		
    	    		TextureObject tex=sceneSprite.texture_list.get("line"+i);
    	    		if(tex!=null && tex.visible==false && started){
    	    			float wmargin=xoffset;
    	    			float ww=(mWidth-xoffset*2)/mWidth;
    	    			
	    			    tex.visible=true;
	    			    Log.d("linecount","line:"+i);
	    			    tex.convertTextToTriangleInfo((wmargin/mWidth)*mScreenWidth, 0.70f*mScreenHeight, ww*mScreenWidth, (float)txt_h*mScreenHeight, tex.s_x, tex.s_y, tex.s_w, tex.s_h, tex.color);
	    			    tex.yy=0.15f*mScreenHeight;
	    			    tex.ww=ww*mScreenWidth;
	    			    tex.xx=(wmargin/mWidth)*mScreenWidth;
	    			    tex.hh=(float)txt_h*mScreenHeight;
	    			 
	    				tex.move_lapse=0;	
	    				tex.max_move_lapse=25f;
	    				
	    				tex.aphavalue=(float)tex.move_lapse/tex.max_move_lapse;
	    				tex.last_action=now;
	    				
	    				if(i==solatazanplay.line_count-1){
		    	    			started=false;
		    	    		
		    	    		}
	    				
	    				start_i=i+1;
	    				
	    				break;
    	    		
				
    	    	}
    		}
    		
    		
    	}
    	    	
    	    }
    	}
    	}
	}
    
    /**
     * Scales a ratio by the shorter screen side, so sizes stay the same in either orientation: on
     * 1080x1920, get_pixel(0.8) = 864.
     */
    public float get_pixel(float ratio){
    	float w=mScreenWidth;
    	if(w>mScreenHeight)
    		w=mScreenHeight;
    	return  ratio*w;
    }

    /**
     * Adds a "solat_type" texture whose source rectangle is the raw x, y, w and h values of the
     * given key; optInt gives 0 for absent fields. A missing key throws, is caught, and nothing is
     * added.
     */
    void setup_solat(JSONObject js,String solat){
    	try {
    		JSONObject jo = js.getJSONObject(solat);
    		if(jo!=null){
    			BitmapTexture texture=new BitmapTexture(null,"");
    			texture.s_x=jo.optInt("x");
    			texture.s_y=jo.optInt("y");
    			texture.s_w=jo.optInt("w");
    			texture.s_h=jo.optInt("h");
    			texture.color=new float[]{1, 0.5f, 0, 1};
    			 
    			texture.mode=5;
    			
    			texture.ServiceID="solat_type";
    			texture.resource_file=false;
    			
    			texture.filename="location.png";
    			texture.z_order=3;
    			texture.visible=true;
    			texture.touch_filtered=false;
    			
    			bitmap_list.add(texture);
    		}
		} catch (JSONException e) {
		}
        
    }
    /**
     * Reads the stored theme as a PHP-serialized array through Pherialize. When it has a
     * "filename" entry, that file under clock_theme is returned. Otherwise the clock_theme
     * directory is created if needed and the default watch_style_1.png path is returned, which may
     * not exist; gen_Location checks that.
     */
    public File get_clock_theme(){
    	File extdir=BravivexApplication.get_external_path();
		String theme=mOpenHelper.get_meta_data("clock_theme", "theme_data");
		if(theme.length()>0){
			if(theme.length()>0){
			MixedArray matrix = Pherialize.unserialize(theme).toArray();
			if(matrix!=null && matrix.containsKey("filename"))
			return new File(extdir, "clock_theme/"+matrix.getString("filename"));
			}
		}
		File dir_setting=new File(extdir, "clock_theme");
		if(!dir_setting.exists()){
			dir_setting.mkdir();
		}
	    
		return new File(extdir, "clock_theme/watch_style_1.png");
       
    }
    /**
     * Builds a 1080x2200 atlas: the clock image at the origin and the locality text at y 1600. It
     * saves the atlas as location.png and registers a hidden "circle_location" texture that reads
     * from it.
     */
    public void gen_Location(){
    	File extdir=get_clock_theme();
     Bitmap bm = Bitmap.createBitmap(1080, 2200, Bitmap.Config.ARGB_4444);
	 int textColor = Color.rgb(0xff, 0xff, 0xff);
     Paint paint = new Paint();
     paint.setColor(textColor);
     
    Canvas bmcanvas=new Canvas(bm);  
    // With no theme file, or one that fails to decode, the top-left 400x400 of the bundled
    // drawable is drawn instead. Each intermediate bitmap is recycled right after use.
    if(extdir.exists()==false){
     int resourceId = mContext.getResources().getIdentifier("drawable/watch_style_1", null, mContext.getPackageName()); 
      Bitmap image = BitmapFactory.decodeResource(mContext.getResources(),resourceId).copy(Bitmap.Config.ARGB_8888, true);
      Bitmap image2=this.getBitmapAt(image,0,0,400,400);
      image.recycle();
 	  bmcanvas.drawBitmap(image2, 0,0,null);
 	 image2.recycle();
    }
    else{
    	
      Bitmap image = BitmapFactory.decodeFile(extdir.getAbsolutePath());
      if(image==null){
    	  int resourceId = mContext.getResources().getIdentifier("drawable/watch_style_1", null, mContext.getPackageName()); 
          Bitmap image1 = BitmapFactory.decodeResource(mContext.getResources(),resourceId).copy(Bitmap.Config.ARGB_8888, true);
          Bitmap image2=this.getBitmapAt(image1,0,0,400,400);
          image1.recycle();	  
          bmcanvas.drawBitmap(image2, 0,0,null);
          image2.recycle();
      }else{
	  bmcanvas.drawBitmap(image, 0,0,null);
	  image.recycle();
      }
    }
    
	 // Locality text drawn with a static layout, shrunk until it fits
     TextPaint txtpn=new TextPaint(Paint.ANTI_ALIAS_FLAG);
     Typeface font = Typeface.createFromAsset(mContext.getResources().getAssets(), "Fonts/Montserrat-Bold.ttf"); 	 
     txtpn.setColor(textColor);
     txtpn.setTypeface(font);
     float fontsize=56;
     StaticLayout myStaticLayout = null;
     // Shrinks the font in 0.5 steps from 56 until the 800-wide layout is at most 200 tall; that
     // is at most 101 sizes. If even size 6 is too tall, the size-6 layout is the one drawn.
     while(fontsize>=6){
    	 txtpn.setTextSize(fontsize);
    	 txtpn.setShadowLayer(5, 2, 2,Color.rgb(0x0f,0x0f,0x0f));
      myStaticLayout = new StaticLayout (locality,txtpn,800, Layout.Alignment.ALIGN_NORMAL,1,0,false);  
      if(myStaticLayout.getHeight()<=200)
    	  break;
      fontsize-=0.5f;
     }
     float xx=1080;
     for(int i=0;i< myStaticLayout.getLineCount();i++){
    	 if(myStaticLayout.getLineLeft(i) < xx)
    		 xx=myStaticLayout.getLineLeft(i);
     }
     
     bmcanvas.save(); 
     // save and restore keep the translation to y 1600 from affecting later drawing on the canvas.
     bmcanvas.translate(0, 1600);        
     myStaticLayout.draw(bmcanvas);
     bmcanvas.restore();
     float max_w=0;
     for(int i=0;i< myStaticLayout.getLineCount();i++){
    	 if(myStaticLayout.getLineWidth(i) > max_w)
    		 max_w=myStaticLayout.getLineWidth(i);
     }
     // The atlas is written as location.png, which the textures of this class load by name.
     File png=new File(BravivexApplication.get_external_path(), "location.png");
     try {
    	 FileOutputStream out=new FileOutputStream(png);
    	 // The quality value is ignored for PNG, which is lossless. A failed write is swallowed,
    	 // so textures then read whatever location.png already holds.
    	 bm.compress(Bitmap.CompressFormat.PNG, 100, out);
    	 out.flush();
    	 out.close();
     } catch (IOException e) {
     }
     bm.recycle();
     BitmapTexture texture=new BitmapTexture(null,"");
     texture.color=new float[]{1,1,1,1};
     texture.color2=new float[]{1,1,1,1};
    
		texture.mode=5;
		texture.s_x=0*80;
		texture.s_y=400*2;
		texture.s_w=400;
		texture.s_h=400;
		
		texture.resource_file=false;
		
		texture.filename="location.png";
		texture.z_order=4;
		texture.texture_index=0;
		texture.visible=false;
		texture.ServiceID="circle_location";
		// The add to bitmap_list is done while holding _mutex.
		_mutex.lock();
		bitmap_list.add(texture);
		
		_mutex.unlock();
    	
    }
    /**
     * Rebuilds the atlas, then turns the stored theme into frame, label, hand and colour textures
     * with theme colours. Everything after gen_Location runs only when the theme parses to a
     * non-null array; otherwise no textures are added and clock_theme_enabled is left unchanged.
     */
    public void set_clock_theme(){
    	inner_label_ontop=false;
    	gen_Location();
    	
		String theme=mOpenHelper.get_meta_data("clock_theme", "theme_data");
		MixedArray matrix=null;
		if(theme.length()>0){
			if(theme.length()>0){
			 matrix = Pherialize.unserialize(theme).toArray();
			}
		}
        
		
		// A theme entry with a non-zero source_w supplies the frame or label rectangle; without
		// it, a hidden default 400x400 label is added.
		if(matrix!=null){
		if(matrix!=null && matrix.containsKey("source_w") && matrix.getFloat("source_w")!=0){
			if(matrix.containsKey("inner_label_ontop"))
				inner_label_ontop=matrix.getBoolean("inner_label_ontop");
			// The flag is saved, cleared while texture1 is added, then restored, so it ends equal
			// to the theme value.
			boolean inner_label_ontop1=inner_label_ontop;
			
			BitmapTexture texture1=new BitmapTexture(null,"");
			texture1.s_x=matrix.getFloat("source_x");
			texture1.s_y=matrix.getFloat("source_y");
			texture1.s_w=matrix.getFloat("source_w");
			texture1.s_h=matrix.getFloat("source_h");
			 texture1.color=new float[]{1,1,1,1};
		    texture1.resource_file=false;
	
			
			texture1.filename="location.png";	
			texture1.ServiceID="clock_label";
			// With the label on top, this texture becomes the frame at z_order 0, and two hidden
			// mode 3 textures are added below it at z_order -1.
			if(inner_label_ontop==true){
				texture1.ServiceID="clock_frame";
			}
			texture1.touch_filtered=false;
			
			texture1.mode=5;
			texture1.visible=true;
			texture1.texture_index=0;
			texture1.z_order=1;
			if(inner_label_ontop==true)
				texture1.z_order=0;    
			
			bitmap_list.add(texture1);
			inner_label_ontop=false;
			if(inner_label_ontop1==true){
				BitmapTexture texture2=new BitmapTexture(null,"");
				texture2.s_x=0;
				texture2.s_y=0;
				texture2.s_w=800;
				texture2.s_h=800;
				// Only these final values apply: a 390x390 cell inset 5 pixels inside the 400x400
				// cell that starts at y 400.
				texture2.s_x=5;
				texture2.s_y=405;
				texture2.s_w=400-10;
				texture2.s_h=400-10;
				
				texture2.color=new float[]{1,1,1,0};
				texture2.color2=new float[]{1,1,1,0};
				texture2.mode=3;
				texture2.z_order=-1;
				texture2.texture_index=0;
				
				texture2.visible=false;
				texture2.ServiceID="clock_label";
				bitmap_list.add(texture2);
			}
			inner_label_ontop=inner_label_ontop1;
			if(inner_label_ontop==true){
				BitmapTexture texture3=new BitmapTexture(null,"");
				texture3.s_x=0;
				texture3.s_y=0;
				texture3.s_w=800;
				texture3.s_h=800;
				texture3.s_x=5;
				texture3.s_y=405;
				texture3.s_w=400-10;
				texture3.s_h=400-10;
				 
				texture3.color=new float[]{0.23f,0.23f,0.23f,0.68f};
				texture3.color2=new float[]{0,0.25f,0.95f,0.88f};
				texture3.mode=3;
				texture3.z_order=-1;
				texture3.texture_index=0;
				
				texture3.visible=false;
				texture3.ServiceID="clock_color";
				bitmap_list.add(texture3);
			}
			
			
		
		}else{
			BitmapTexture texture1=new BitmapTexture(null,"");
			texture1.s_x=0;
			texture1.s_y=0;
			texture1.s_w=400;
			texture1.s_h=400;
			
			
			texture1.color2=new float[]{0, 0.75f, 1, 1};
			texture1.mode=5;
			texture1.texture_index=0;
			texture1.resource_file=false;
			texture1.filename="location.png";
			
			texture1.ServiceID="clock_label";
			texture1.z_order=1;
			texture1.visible=false;
			bitmap_list.add(texture1);
			
            
		}
		// Each hand uses the theme rectangle and pixel value when its width is non-zero; otherwise
		// it gets a hidden mode 3 default with pixel values of 55, 150 or 84.
		if(matrix!=null && matrix.containsKey("second_w") && matrix.getFloat("second_w")!=0){
			BitmapTexture texture1=new BitmapTexture(null,"");
			texture1.s_x=matrix.getFloat("second_x");
			texture1.s_y=matrix.getFloat("second_y");
			texture1.s_w=matrix.getFloat("second_w");
			texture1.s_h=matrix.getFloat("second_h");
			 texture1.color=new float[]{1,1,1,1};
			
			texture1.resource_file=false;
			texture1.filename="location.png";	
			texture1.ServiceID="second";
			texture1.touch_filtered=false;
			
			texture1.mode=5;
			texture1.visible=true;
			texture1.texture_index=0;
			texture1.z_order=5;
			this.second_pixel=matrix.getFloat("second_p");
			bitmap_list.add(texture1);
		}else{
			BitmapTexture texture1=new BitmapTexture(null,"");
			texture1.s_x=618;
			texture1.s_y=399;
			texture1.s_w=23;
			texture1.s_h=193;
			
			texture1.color=new float[]{1,0.5f,0,0.5f};
			texture1.mode=3;
			texture1.texture_index=0;
			texture1.z_order=5;
			texture1.ServiceID="second";
			texture1.visible=false;
			this.second_pixel=55;
			
			bitmap_list.add(texture1);
		}
		if(matrix!=null && matrix.containsKey("minute_w") && matrix.getFloat("minute_w")!=0){
			BitmapTexture texture1=new BitmapTexture(null,"");
			texture1.s_x=matrix.getFloat("minute_x");
			texture1.s_y=matrix.getFloat("minute_y");
			texture1.s_w=matrix.getFloat("minute_w");
			texture1.s_h=matrix.getFloat("minute_h");
			 texture1.color=new float[]{1,1,1,1};
			
			texture1.resource_file=false;
			texture1.filename="location.png";	
			texture1.ServiceID="minute";
			texture1.touch_filtered=false;
			
			texture1.mode=5;
			texture1.visible=true;
			texture1.texture_index=0;
			texture1.z_order=4;
			this.minute_pixel=matrix.getFloat("minute_p");	
			bitmap_list.add(texture1);
		}else{
			BitmapTexture texture1=new BitmapTexture(null,"");
			texture1.s_x=728;
			texture1.s_y=83;
			texture1.s_w=68;
			texture1.s_h=515;
			
			texture1.color=new float[]{1,0.85f,0,0.75f};
			texture1.mode=3;
			texture1.texture_index=0;
			texture1.z_order=4;
			texture1.ServiceID="minute";
			texture1.visible=false;
			this.minute_pixel=150;
			bitmap_list.add(texture1);
		}
		if(matrix!=null && matrix.containsKey("hour_w") && matrix.getFloat("hour_w")!=0){
			BitmapTexture texture1=new BitmapTexture(null,"");
			texture1.s_x=matrix.getFloat("hour_x");
			texture1.s_y=matrix.getFloat("hour_y");
			texture1.s_w=matrix.getFloat("hour_w");
			texture1.s_h=matrix.getFloat("hour_h");
			 texture1.color=new float[]{1,1,1,1};
			
			texture1.resource_file=false;
			texture1.filename="location.png";	
			texture1.ServiceID="hour";
			texture1.touch_filtered=false;
			
			texture1.mode=5;
			texture1.visible=true;
			texture1.texture_index=0;
			texture1.z_order=3;
			this.hour_pixel=matrix.getFloat("hour_p");	
			bitmap_list.add(texture1);
		}else{
			BitmapTexture texture1=new BitmapTexture(null,"");
			texture1.s_x=329;
			texture1.s_y=3;
			texture1.s_w=154;
			texture1.s_h=362;
			
			texture1.color=new float[]{1,0.75f,0,0.75f};
			texture1.mode=3;
			texture1.texture_index=0;
			texture1.z_order=3;
			texture1.ServiceID="hour";
			texture1.visible=false;
			this.hour_pixel=84;
			bitmap_list.add(texture1);
		}
		if(matrix!=null && matrix.containsKey("backgnd_color")){
			int color;
			// parseColor accepts #RRGGBB or #AARRGGBB and throws IllegalArgumentException on
			// anything else. Each channel is divided by 255; for example, "#80FF0000" becomes {1,
			// 0, 0, 0.502}.
			color = Color.parseColor(matrix.getString("backgnd_color"));
			
			backgnd_color=new float[]{(float)Color.red(color)/255.0f, (float)Color.green(color)/255.0f, 
					(float)Color.blue(color) / 255.0f,(float)Color.alpha(color) / 255.0f};
		}
		if(matrix!=null && matrix.containsKey("backgnd_color2")){
			int  color = Color.parseColor(matrix.getString("backgnd_color2"));
		    backgnd_color2=new float[]{(float)Color.red(color)/255.0f, (float)Color.green(color)/255.0f, 
					(float)Color.blue(color) / 255.0f,(float)Color.alpha(color) / 255.0f};
		}
		
		if(matrix!=null && matrix.containsKey("hour_color")){
			int color=Color.parseColor(matrix.getString("hour_color"));
			
			hour_color=new float[]{(float)Color.red(color)/255.0f, (float)Color.green(color)/255.0f, 
					(float)Color.blue(color) / 255.0f,(float)Color.alpha(color) / 255.0f};
			
		}
		if(matrix!=null && matrix.containsKey("minute_color")){
			int color=Color.parseColor(matrix.getString("minute_color"));
			
			minute_color=new float[]{(float)Color.red(color)/255.0f, (float)Color.green(color)/255.0f, 
					(float)Color.blue(color) / 255.0f,(float)Color.alpha(color) / 255.0f};
		}
		if(matrix!=null && matrix.containsKey("second_color")){
			int color=Color.parseColor(matrix.getString("second_color"));
			
			second_color=new float[]{(float)Color.red(color)/255.0f, (float)Color.green(color)/255.0f, 
					(float)Color.blue(color) / 255.0f,(float)Color.alpha(color) / 255.0f};
		}
		
		// The preference is always written as true here, so the next init_texture takes the theme
		// path. commit writes synchronously.
		this.clock_theme_enabled=true;
		 SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
         SharedPreferences.Editor ed = pref.edit();
         if(this.clock_theme_enabled==false){
          ed.putBoolean("clock_theme",false);
      }
      else
           ed.putBoolean("clock_theme",true);
      	ed.commit();
	  }
    }
	@Override
	protected void init_texture(){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
		
		BitmapTexture texture200=new BitmapTexture(null,"");
		texture200.s_x=0;
		texture200.s_y=0;
		texture200.s_w=255;
		texture200.s_h=120;
		texture200.color=new float[]{0.65f, 0.65f, 0.65f, 0.65f};
		
		texture200.mode=3;
		texture200.texture_index=0;
		
		texture200.z_order=3;
		texture200.visible=true;
		texture200.ServiceID="days";
		bitmap_list.add(texture200);
		
		this.gen_Location();
		if(pref.getBoolean("clock_theme",false)==false){
		BitmapTexture texture1=new BitmapTexture(null,"");
		texture1.s_x=0;
		texture1.s_y=400;
		texture1.s_w=400;
		texture1.s_h=400;
		texture1.color=new float[]{0.75f,0.75f,0.75f,0.75f};
		texture1.color2=new float[]{0.95f,0.95f,0,0.45f};
		texture1.mode=5;
		texture1.z_order=1;
		texture1.visible=true;
		texture1.texture_index=0;
		texture1.priority=0;
		texture1.resource_file=false;
		texture1.filename="location.png";
		texture1.ServiceID="clock_frame";
        BitmapTexture texture2=new BitmapTexture(null,"");
        texture2.x=0.05f;
        texture2.w=0.3f;
        texture2.y=0.05f;
        texture2.h=0.15f;
        texture2.s_x=400+100f;
		texture2.s_y=0;
		texture2.s_w=400;
		texture2.s_h=400;
		
		
		Random rand = new Random();
		// nextInt(8) gives 0 to 7; 0 to 6 pick a colour and 7 falls to the default white. The
		// frame then uses the same RGB at alpha 0.23, replacing its earlier colour.
		switch(rand.nextInt(8)){
		   case 0:
		        texture2.color=new float[]{1,0,0,1};
		    	break;
		   case 1:
		        texture2.color=new float[]{0,1,0,1};
		        break;
		   case 2:
		         texture2.color=new float[]{0,0,1,1};
		        break;
		   case 3:
		        texture2.color=new float[]{0,0.5f,1,1};
		        break;
		   case 4:
		        texture2.color=new float[]{1,1,0,1};
		        break;
		   case 5:
		        texture2.color=new float[]{1,0,1,1};
		        break;
		   case 6:
		        texture2.color=new float[]{0,1,1,1};
		        break;
		   default:
			   texture2.color=new float[]{1,1,1,1};
		   
		}		
		texture1.color=new float[]{texture2.color[0], texture2.color[1],texture2.color[2], 0.23f};
		
		texture2.mode=5;
		texture2.texture_index=0;
		
		texture2.resource_file=false;
		
		texture2.filename="location.png";
		texture2.ServiceID="clock_label";
		texture2.z_order=2;
		texture2.visible=true;
		bitmap_list.add(texture2);
		bitmap_list.add(texture1);    
		}
	    
		try {
			// When the drawing parameters fail to parse, jso stays null, which makes child_update
			// skip setup_source_coor and ActiveAzanStr updates.
			jso = new JSONObject(mOpenHelper.get_meta_data("language" ,"draw_param"));
			setup_solat(jso,"tahajud");
		} catch (JSONException e2) {
		}
		TextObject text_hijri=new TextObject("", new float[]{0.85f,0.85f,0.85f,0.95f});
		text_hijri.z_order=2;
		text_hijri.visible=true;
		tm.addText("hijri_cal",text_hijri);
		
		
		TextObject text_gregorian=new TextObject("", new float[]{0.75f,0.75f,0.75f,0.95f});
		text_gregorian.z_order=2;
		text_gregorian.visible=true;
		tm.addText("gregorian_cal",text_gregorian);
		
		TextObject text_day_car=new TextObject("0", new float[]{1, 1, 1, 1});
		text_day_car.z_order=4;
		text_day_car.visible=true;
		// The "to_day" key is looked up in child_update to colour it by countdown or count-up
		// mode.
		tm.addText("to_day",text_day_car);
		
		
		TextObject text_label=new TextObject("days", new float[]{0,0,0,0.75f});
		text_label.z_order=4;
		text_label.visible=true;
		tm.addText("day_label",text_label);
		
		TextObject text_date=new TextObject("", new float[]{1, 1, 1, 0.75f});
		text_date.z_order=4;
		text_date.visible=true;
		tm.addText("imp_date_date",text_date);
		
		
		
		// The five touch buttons share one source rectangle and colour; each is paired with a text
		// label that follows it.
		BitmapTexture texture4=new BitmapTexture(null,"");
		texture4.s_x=23;
		texture4.s_y=129;
		texture4.s_w=205;
		texture4.s_h=192;
		texture4.color=new float[]{0.75f, 0.75f, 0.75f, 0.55f};
		
		texture4.mode=3;
		texture4.texture_index=0;
		
		texture4.z_order=1;
		texture4.visible=true;
		texture4.ServiceID="stop_azan";
		texture4.touch_filtered=true;
		
        bitmap_list.add(texture4);
		
		TextObject text_value=new TextObject("STOP", new float[]{0, 0, 0, 0.65f});
		text_value.z_order=2;
		text_value.visible=true;
		tm.addText("azan_stop_label",text_value);
		
		
		
		BitmapTexture texture5=new BitmapTexture(null,"");
		texture5.s_x=23;
		texture5.s_y=129;
		texture5.s_w=205;
		texture5.s_h=192;
		texture5.color=new float[]{0.75f, 0.75f, 0.75f, 0.55f};
		
		texture5.mode=3;
		texture5.texture_index=0;
		
		texture5.z_order=1;
		texture5.visible=true;
		texture5.ServiceID="lock_wake";
		texture5.touch_filtered=true;
		
        bitmap_list.add(texture5);

		TextObject text_lockwake=new TextObject("Lock Wake",new float[]{0, 0, 0, 0.65f});
		text_lockwake.z_order=2;
		text_lockwake.visible=true;
		
		tm.addText("lock_wake_label",text_lockwake);
		
		
		BitmapTexture texture6=new BitmapTexture(null,"");
		texture6.s_x=23;
		texture6.s_y=129;
		texture6.s_w=205;
		texture6.s_h=192;
		texture6.color=new float[]{0.75f, 0.75f, 0.75f, 0.55f};
		
		texture6.mode=3;
		texture6.texture_index=0;
		
		texture6.z_order=1;
		texture6.visible=true;
		texture6.ServiceID="bm_eng";
		texture6.touch_filtered=true;
		
        bitmap_list.add(texture6);

		// Initial label matches prefEnglish; reloadsettings rewrites the same key when the
		// preference changes.
		TextObject text_bm_eng=null;
		if(this.prefEnglish==true){
			text_bm_eng=new TextObject("ENG", new float[]{0, 0, 0, 0.65f});
			
			
		}else{
			text_bm_eng=new TextObject("BM", new float[]{0, 0, 0, 0.65f});
		}
		text_bm_eng.z_order=2;
		text_bm_eng.visible=true;
		tm.addText("bm_eng_label",text_bm_eng);
		
		BitmapTexture texture7=new BitmapTexture(null,"");
		texture7.s_x=23;
		texture7.s_y=129;
		texture7.s_w=205;
		texture7.s_h=192;
		texture7.color=new float[]{0.75f, 0.75f, 0.75f, 0.55f};
		
		texture7.mode=3;
		texture7.texture_index=0;
		
		texture7.z_order=1;
		texture7.visible=true;
		texture7.ServiceID="next_hadith";
		texture7.touch_filtered=true;
		
        bitmap_list.add(texture7);

		TextObject text_next_hadith=new TextObject("REFRESH", new float[]{0, 0, 0, 0.65f});
		text_next_hadith.z_order=2;
		text_next_hadith.visible=true;
		tm.addText("next_hadith_label",text_next_hadith);
		
		BitmapTexture texture8=new BitmapTexture(null,"");
		texture8.s_x=23;
		texture8.s_y=129;
		texture8.s_w=205;
		texture8.s_h=192;
		texture8.color=new float[]{0.75f, 0.75f, 0.75f, 0.55f};
		
		texture8.mode=3;
		texture8.texture_index=0;
		
		texture8.z_order=1;
		texture8.visible=true;
		texture8.ServiceID="share";
		texture8.touch_filtered=true;
		
        bitmap_list.add(texture8);

		TextObject text_share=new TextObject("Share", new float[]{0, 0, 0, 0.65f});
		text_share.z_order=2;
		text_share.visible=true;
		tm.addText("share_label",text_share);
		
		TextObject text_title=new TextObject("Actif Solat",new float[]{1,1,1,0.65f});
		text_title.z_order=2;
		text_title.y=0.001f;
		text_title.h=0.02f;
		text_title.w=0.30f;
		text_title.x=0.01f;
		
		text_title.visible=false;
		tm.addText("label",text_title);
        if(pref.getBoolean("clock_theme",false)==false){
        	this.PostMessage(308);
        }
        else
        	set_clock_theme();
	}
	
	@Override
	public void onPause(){
	}
	@Override
	public void Draw(float[] VPMatrix,long animTime,long now){
	}
	@Override
	protected void surface_changed(){
		this.PostMessage(910);
		String hadith=mOpenHelper.get_meta_data("mutiara", "hadith");
		try {
			byte[] data = OBase64.decode(hadith, 0);
			PostMessage(201,new String(data, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		digitCountDown=new DigitCountDown(this);
	}
	@Override
	protected void reset_param(){
		Log.d("reset","reset param");
        
		solatazanplay=new SolatAzanPlay(this);
		solatazanplay.line_count=this.line2_count;
		reloadsettings();
    }
	
	
   
}
