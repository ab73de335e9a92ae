/*
 * Lays out and colours every sprite and text item of a prayer-time clock face on each frame.
 * Positions are worked out as fractions of the screen and turned into pixels by multiplying by
 * mScreenWidth and mScreenHeight at each convertTextToTriangleInfo call. Update is the per-frame
 * entry point. It advances timers and steps the info panel through its modes via set_mode, then
 * places the buttons, the important-date panel, the clock background, frame, labels and tasbih
 * beads. Next it places each prayer unit through draw_solat_small_unit, and last it turns the
 * hour, minute and second hands from the system clock. A sprite field that is still null is filled
 * from texture_list or the TextManager in one frame and drawn from the next frame on.
 * set_random_position and onSettingParameterWhenDone work on the renderer's scene sprite list,
 * linking a unit to a background tile that draw_solat_small_unit then follows.
 */
package com.ixremex.lib;

import android.graphics.PointF;
import android.os.Message;
import android.util.Log;

import com.bravivex.lib.CorePlugin;
import com.bravivex.lib.DSolatCalc;
import com.bravivex.lib.GLRenderer;
import com.bravivex.lib.TextManager;
import com.bravivex.lib.TextObject;
import com.bravivex.lib.TextureObject;
import com.bravivex.lib.TransitionObject;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;

/**
 * Holds the GLRenderer it draws for and one reference per sprite or text item; most fields are
 * public, so owning code sets layout, colour and state directly between frames.
 */
public class SolatClock extends CorePlugin 
{
	/**
	 * Clock face size in screen-width units; Update resets it to overall_scale minus 0.06 every
	 * frame, so a value written from outside does not last.
	 */
	public float clock_scale;
	/**
	 * Clock origin inset by half of the 0.06 margin; Update sets it to x_offset + 0.03 because
	 * wpix equals mScreenWidth.
	 */
	public float xxoffset;
	public float yyoffset;
	/**
	 * Untyped map from item names to TextureObject, cast at each read; every deferred lookup in
	 * Update and draw_solat_small_unit calls get on it, so it must be assigned before the first
	 * Update.
	 */
	public Map  texture_list= null;
	/**
	 * Screen size in pixels; layout fractions are multiplied by these at each draw call, so they
	 * must match the surface before Update runs.
	 */
	public float mScreenWidth = 320.0f;
    public float mScreenHeight = 320.0f;
    /**
     * Clock size as a fraction of screen width; 1.0 gives clock_scale 0.94 and a background 1.04
     * wide.
     */
    public float overall_scale = 1.00f;
    
    /**
     * Margin factor used for base_x and base_y; Update writes 0.06 back into it every frame.
     */
    protected float offset_xscale = 0.06f;
    protected float offset_yscale = 0.06f;

    //UI parameter
    public float top_margin = 0;
    public float x_origin = 0;
	public float y_origin = 0;
	public float y_offset = 0;
	public float x_offset = 0;
	/**
	 * Set to mScreenWidth each frame, so every wpix/mScreenWidth ratio below is 1 and
	 * wpix/mScreenHeight turns a width-based size into a height fraction.
	 */
	public float wpix = 0;
	
	//movement parameter
	public float x_pos = 0;
	/**
	 * Private vertical position; Update copies top_margin into it each frame.
	 */
	protected float y_pos = 0;
	
	TextureObject stop_azan= null;
	TextureObject lock_setting= null;
	TextObject hijri_cal= null;
	public TextureObject clock_backgnd= null;
	public TextureObject clock_label= null;
	TextureObject zohor_pre_notify= null;
	TextureObject zohor_notify= null;
	TextureObject zohor= null;
	TextureObject asar_pre_notify= null;
	TextureObject asar_notify= null;
	TextureObject asar= null;
	TextureObject maghrib_pre_notify= null;
	TextureObject maghrib_notify= null;
	TextureObject maghrib= null;
	
	TextureObject hour_format= null;
	public TextureObject clock_frame= null;
	public TextureObject zikir= null;
	TextureObject disp_mode= null;
	TextureObject roundrect= null;
	public TextureObject zikir_back= null;
	TextureObject qiblat= null;
	
	TextureObject imp_date= null;
	/**
	 * Colour handed to the roundrect behind the zikir button; the grey default is the same dim
	 * colour draw_solat_small_unit gives inactive notify icons.
	 */
	public float[] next_notification_status = { 0.45f, 0.45f, 0.45f, 0.45f};
	
	TextureObject clock_wise= null;
	
	TextureObject isyak_pre_notify= null;
	TextureObject isyak_notify= null;
	TextureObject isyak= null;
	TextureObject solat_old_display= null;
	
	TextureObject fajr_pre_notify= null;
	TextureObject fajr_notify= null;
	TextureObject fajr= null;
	
	TextureObject dhuha_notify= null;
	TextureObject syuruk_notify= null;
	TextureObject sahur_notify= null;
	TextureObject tahajud_notify= null;
	
	TextureObject tahajud= null;
	TextureObject sahur= null;
	TextureObject syuruk= null;
	TextureObject dhuha= null;
	public TextureObject action_ball= null;
	public TextureObject quran_icon= null;
	public TextureObject qiblat_icon= null;
	
	public TextureObject arrow_down= null;
	public TextureObject hour= null;
	public TextureObject minute= null;
	public TextureObject second= null;
	TextureObject clock_label_small= null;
	TextureObject jabbar= null;
	public boolean clock_theme_enabled = false;
	public boolean snapshot = false;

	public TextureObject backgnd_img_1 = null; 
	
	TextureObject next_item= null;
	TextureObject previous_item= null;
	TextureObject silent_mode= null;
	
	TextureObject solat_type= null;
	TextObject zikir_count= null;
	
	TextObject lock_setting_label= null;
	TextObject hour_format_label= null;
	
	TextObject zohor_label= null;
	TextObject day_label= null;
	
	TextureObject location= null;
	public TextObject action_ball_label= null;
	TextObject zohor_value= null;
	
	/**
	 * Name of the current prayer period; Update compares it with each unit's fixed name (Subuh for
	 * the fajr unit) to pick highlight colours, and a value matching none leaves every unit white.
	 */
	public String waktustr = "";

	/**
	 * Shown in the imp_date_date text while the info panel is in mode 0 or forced_mode is on.
	 */
	public String ActiveAzanTime = "";
	public String ActiveAzanStr = "";
	/**
	 * Counter text for the to_day slot; its length from 1 to 8 picks the slot width, and other
	 * lengths keep a default width.
	 */
	public String CountUpDownTime = "";
	float overall_zikr_scale = 1.0f;
	/**
	 * Pivot offsets of the hands in texture pixels; each is divided by that hand's s_hh to find
	 * how far the hand rectangle starts below the clock centre.
	 */
	public float second_pixel= 0;
	public float minute_pixel= 0;
	public float hour_pixel= 0;
	float y_zikr_offset= 0;
	float x_zikr_offset= 0;
	/**
	 * move_time grows by each frame time and is clamped at move_max_time, so by default it stops
	 * growing after one second.
	 */
	public float move_max_time = 1000;
	public float move_time = 0;
	public float theme_color[]= null;
	public float theme_color2[]= null;
	public float fore_color[]= null;
	
	public float solat_time_color[]= null;
	
	public float hour_color[]= null;
	public float minute_color[]= null;
	public float second_color[]= null;
	/**
	 * Given as color2 to each unit's _color underlay in draw_solat_small_unit.
	 */
	public float solat_type_color[]= {0,0.95f, 0.15f,0.28f};

	/**
	 * Texture size in texels, used to turn the 200-texel imp_date window and yy_offset into 0..1
	 * texture coordinates.
	 */
	public float texture_h = 1.0f;
	public float texture_w = 1.0f;

	float x_zikr_pos = 0;
	float y_zikr_pos = 0;
	public boolean zikr_started = false;
	/**
	 * Compared with bead index 0..32 to choose dark or light beads; tasbih_level lights the level
	 * beads whose index is at most its value.
	 */
	public int tasbih_counter = 0;
	public int tasbih_level = 0;
    /**
     * While true, the clock face, labels and prayer units are hidden; Update clears it in every
     * frame where zikr_started is false.
     */
    private boolean hide_items = false;
    /**
     * Layout selector read throughout Update: 1 moves the units into a list, 2 to 4 collapse many
     * clock items to zero size, and 4 also shows the paging arrows and the old display.
     */
    public int display_mode = 0;
	public boolean prefEnglish = true;
    
	private float bottom_offset = 0.135f;
	public boolean media_playing = false;
	/**
	 * One-frame flag: while true, Update rewinds move_lapse on several items, then clears it at
	 * the end of the frame.
	 */
	public boolean reset_animation = false;
	/**
	 * When true, notify icons whose own display_mode is non-zero are drawn bright white; otherwise
	 * all of them are drawn dim grey.
	 */
	public boolean azan_notify = true;
	 
	public int display_style = 0;
	/**
	 * When false, the second hand sweeps using milliseconds; when true, it jumps once per second.
	 */
	public boolean second_step = false;
	
	public DSolatCalc solatcalc = null;
	public int mode = 0 ; 
	/**
	 * Spin timer for the action ball, wrapped to 0 when it reaches 600 ms.
	 */
	float loop_lapsed = 0 ;
	public boolean bSilentMode = false;
	/**
	 * Makes set_mode choose mode 0 at its next change, and switches the panel texts to
	 * ActiveAzanTime and the blinking prayer-type image.
	 */
	public boolean forced_mode = false;
	/**
	 * Milliseconds since the last blink toggle of solat_type; a toggle happens at 350.
	 */
	float forced_blink_duration = 0;
	
	/**
	 * Vertical start, in texels, of the 200 by 200 window of the imp_date texture.
	 */
	public float yy_offset = 0;
	public boolean inner_label_ontop = false;

	/**
	 * Milliseconds since the current 60-second info-panel cycle began.
	 */
	private float mode_time_lapse = 0;
    /**
     * Info panel mode from 0 to 3; 0 shows solat_type, ActiveAzanTime and CountUpDownTime, above 0
     * shows the day_desc, date and to_day fields of the important-date entry at imp_date_index.
     */
    private int imode = 0;
	/**
	 * Index into solatcalc.imp_dates_array, moved on by one, with wrap-around, at each change to a
	 * positive mode.
	 */
	public int imp_date_index = 0;
	
	public int quadrant = 0;
	   
	/**
	 * Plural and singular words for day_label; the singular is chosen only when an entry's to_day
	 * is exactly 1.
	 */
	public String days_string = "days";
	public String day_string = "days";
	
	/**
	 * Private flag that makes the Message branch in set_mode run only once, since the shown code
	 * never resets it.
	 */
	private boolean imp_texture_generated = false;
	public boolean action_ball_visible = true;
	public String language = "english";
	public String tag = "solatClock";
	/**
	 * Running frame time; above 5000 ms the unit draw step logs ids, and Update zeroes it at the
	 * end of that frame, so logging recurs about every five seconds.
	 */
	private long cummulative_lapse = 0; 
	public boolean countDown = false;
	public GLRenderer mRenderer ;
	   /**
	    * Keeps the renderer whose scene sprite list serves set_random_position,
	    * onSettingParameterWhenDone and linked units.
	    */
	   public SolatClock(GLRenderer gp)
	   {
		   mRenderer = gp;
	   }
   	   
	/**
	 * Tries up to 150 random cells, building keys backgnd_CC_RR from a two-digit zero-padded
	 * column in 0..max_col and row in 0..max_row, e.g. 3 and 12 give backgnd_03_12. The first key
	 * not already in map_list is claimed, its tile's drift state is cleared and sprite id is
	 * linked to it. If every try hits a claimed key, map_list comes back unchanged and id stays
	 * unlinked; scroll is not read.
	 */
	Map set_random_position(Map map_list, String id, int max_col, int max_row, boolean scroll, boolean animate)
	{
		int time_count= 0;
		do
		{
			// nextInt needs a positive bound, so max_col and max_row below 0 make this throw
			// IllegalArgumentException.
			int rnd_x = new Random().nextInt(max_col+1 );
			int rnd_y = new Random().nextInt(max_row+1 );
			
			String key = "backgnd_"+  String.format("%02d", rnd_x ) +"_" + String.format("%02d" , rnd_y );
			if (map_list.get(key) == null)
			{
				TextureObject item= mRenderer.sceneSprite.texture_list.get(key);
				if (item != null)
				{
					// Zeroed drift fields make draw_solat_small_unit re-seed temp_x and temp_y
					// from the tile's position and roll fresh shifts at its next step.
					item.temp_x = 0;
					item.temp_y = 0;
					item.x_shift = 0;
					item.y_shift = 0;
				}
				// Only the key's presence counts; the value is a marker that later calls test with
				// get.
				map_list.put(key, new Object());
				
				TextureObject  to = mRenderer.sceneSprite.texture_list.get(id);
				if (to != null)
				{
					// draw_solat_small_unit reads linkObj to fit the unit into this tile, and
					// animated decides whether the tile drifts.
					to.linkObj = key;
					to.animated = animate;
				}
				return map_list;
			}
		}
		while (++time_count < 150);
		 
		return  map_list ;
	}
	
	/**
	 * Starts a randomised transition of backgnd_img_1 under this plugin's tag; nothing happens
	 * when that sprite is absent from the scene list.
	 */
	@Override
	public void onSettingParameterWhenDone() { 
		String currentKey = tag;
		TextureObject to1 = mRenderer.sceneSprite.texture_list.get("backgnd_img_1");
		
		if (to1 != null)
		{
			// Half the extra height relative to width: on 320 by 480 it is (480-320)/320/2 = 0.25,
			// so the transition receives -0.25, 0, 1.25 and 1.0.
			float fullscreen_scale = (mScreenHeight - mScreenWidth)/mScreenWidth / 2.0f;
			TransitionObject to = new TransitionObject(mRenderer, "backgnd", to1, -fullscreen_scale , 0 , fullscreen_scale + 1.0f , 1.0f);
			
			// Random choices: type 0..3, duration 1..12, bounce frequency 1..10, width 0..4,
			// height 0..11, bounce type 0..5 and reverse 0 or 1.
			int transition_type = new  Random().nextInt(4);
			int transition_duration = new  Random().nextInt(12)+1;
			int bounce_frequency = new  Random().nextInt(10)+1;
			
			int mwidth = new  Random().nextInt(5);
			int mhight = new  Random().nextInt(12);
			int bounce_type = new  Random().nextInt(6);
			int reverse_flag = new  Random().nextInt(2);
			
			int type_cusumer = new  Random().nextInt(6);
			
			// Only draws of 2 or 5 out of 0..5 reach this branch, which pins duration to 8 and
			// bounce frequency to 4.
			if (type_cusumer != 0 && type_cusumer != 1 && type_cusumer != 3 && type_cusumer != 4)
			{
				transition_duration = 8;
				bounce_frequency = 4;	
			}
			
			// The third argument is one more random value in 0..6.
			to.do_transition(currentKey, transition_type, new  Random().nextInt(7), transition_duration, bounce_frequency , mwidth,  mhight, bounce_type,  reverse_flag, 1.6f);
			
			if (transition_duration >= 4 && bounce_frequency >= 4)
			{
				 Map map = Collections.synchronizedMap(new HashMap());
			}
		}
	}

	/**
	 * Returns the day number, a space and the month name, or an empty string when the day or month
	 * is 0. bulan is 1-based: 9 reads hijri_months[8]. A month above the array length throws
	 * ArrayIndexOutOfBoundsException.
	 */
	String to_hijri(DSolatCalc solatcalc, int hari, int bulan)
	{
		if (hari == 0)
			return "";
		if (bulan == 0)
			return "";
		
		String ret = String.valueOf(hari) +" "+ solatcalc.hijri_months[bulan-1] ;
		
		return ret;
	}
	
	/**
	 * Acts only when the requested mode differs from imode, so Update can call it every frame.
	 * forced_mode turns any change into mode 0. A positive mode with a non-null array advances
	 * imp_date_index with wrap-around, then reads quadrant: length 3 and index 2 gives 3, which
	 * wraps to 0. An empty array gives index 0; getJSONObject then throws, and the catch leaves
	 * quadrant unchanged.
	 */
	void set_mode(int i)
	{
		if (i != imode)
		{
			imode = i;
			if (forced_mode)
				imode = 0; 
			if (imode != 0  && imode > 0 && solatcalc.imp_dates_array != null )
			{
				if (imp_date_index < solatcalc.imp_dates_array.length() )
					imp_date_index ++;
		
				if (imp_date_index >= solatcalc.imp_dates_array.length() )
					imp_date_index = 0; 
				
				try
				{
					// On the first positive change a Message with what 4000 and the current entry
					// as obj is built, and the method returns before quadrant is read; later
					// changes skip this.
					if (imp_texture_generated == false)
					{
						imp_texture_generated = true;
						
						Message msg = new Message();
						msg.what = 4000;
						msg.obj = solatcalc.imp_dates_array.getJSONObject(imp_date_index);
						return;
					}
					// quadrant takes the entry's quadrant value, and an entry without that key
					// resets it to 0.
					if (solatcalc.imp_dates_array.getJSONObject(imp_date_index).has("quadrant"))
					{
						quadrant = solatcalc.imp_dates_array.getJSONObject(imp_date_index).optInt("quadrant");
						return;
					}
					quadrant = 0;
				}catch(JSONException e)
				{
				}
			}
		}
	}
	/**
	 * Called once per frame with the milliseconds since the previous frame. Layout is recomputed
	 * from fields and the system clock, except that a null sprite field is only fetched this frame
	 * and drawn from the next.
	 */
	public void Update(TextManager text_manager, long elapsed_time)  
	{
		float elapsed = elapsed_time;
		// Above 15000 ms the panel moves to mode 1, above 30000 to 2, above 45000 to 3, and past
		// 60000 the timer restarts with mode 0; because set_mode ignores repeats, each threshold
		// changes the panel once.
		mode_time_lapse = mode_time_lapse + elapsed;
		
		cummulative_lapse = cummulative_lapse + elapsed_time;
		// the info panel steps through its modes every 15 seconds
		if (mode_time_lapse > 60000)
		{
			mode_time_lapse = 0;
			set_mode(0);
		}else if (mode_time_lapse > 45000)
		{
			set_mode(3);
		}else if (mode_time_lapse > 30000)
		{
			set_mode(2);
		}else if (mode_time_lapse > 15000)
		{
			set_mode(1);
		}
		
		// With wpix equal to the width, a size s in width units is s*mScreenWidth/mScreenHeight in
		// height units, which is how the items below stay square on screen.
		wpix = mScreenWidth;
		y_pos = top_margin;
		offset_xscale = 0.06f;
		offset_yscale = 0.06f;
	
		move_time = move_time + elapsed ;
		
		if (move_time > move_max_time)
			move_time = move_max_time;
	
		x_offset = x_pos;
		y_offset = top_margin ;
		
		x_zikr_offset =  x_zikr_pos;
		y_zikr_offset =  y_zikr_pos;
		
		// clock_h and clock_w both equal clock_scale here, e.g. 0.94 for overall_scale 1.0.
		clock_scale = overall_scale - 0.06f;
		float clock_h = wpix/mScreenWidth * clock_scale;
		float clock_w = clock_scale * (wpix/mScreenWidth);
		float zikr_scale = overall_zikr_scale - 0.06f;
	 
		// Half of the 0.06 margin on each side puts the clock origin at x_offset + 0.03 and
		// top_margin + 0.03.
		xxoffset = x_offset + 0.06f * wpix / (mScreenWidth * 2);	
		yyoffset = top_margin + 0.06f * wpix / (mScreenWidth * 2);

		float xxzoffset = x_zikr_offset + 0.06f * wpix / (mScreenWidth * 2);
		// The zikr vertical inset divides by the height, so on 320 by 480 it is 0.02 rather than
		// 0.03.
		float yyzoffset = y_zikr_offset + wpix * 0.06f / (mScreenHeight * 2);
		
		if (roundrect == null)
		{
			roundrect = (TextureObject) texture_list.get("roundrect"); 
		}
		
		// Shown only in display_mode 4 and sized by display_style; h starts at 0.8 in height units
		// and y at bottom_offset + 0.10505, and cases that do not set them keep these values.
		if (solat_old_display != null)
		{
			if (display_mode == 4)
				solat_old_display.visible = true;
			else 
				solat_old_display.visible = false;
			
			float h = 0.8f * mScreenWidth / mScreenHeight;
			float w;
			float x;
			float y = bottom_offset + 0.10505f;
			
			switch (display_style)
			{
				case 0: 
					w = 0.8f;
					h = 0.7f;
					x = 0.1f;
					y = bottom_offset;
					break;
				case 1:
					w = 0.9f;
					h = 0.107200004f;
					x = 0.05f;
					y = bottom_offset + 0.1f;
					break;
				// Width from a 250 by 425 aspect: on 320 by 480, h is 0.5333, w is
				// 250*0.5333/425*1.5 = 0.4706 and x is 0.2647, which centres it.
				case 4:
					w = 250.0f * h / 425.0f * mScreenHeight / mScreenWidth;
					x = (1.0f - w)/2;
					break;
				// Styles 14 and 17 put a narrow strip against the right edge, and 15 and 16
				// against the left.
				case 14: 
				case 17:
					w = 0.134f * h;
					x = 1.0f - w; 
					break;
				case 15: 
				case 16: 
					w = 0.134f * h;
					x = 0; 
					break;
				default:
					w = 0.8f;
					x = 0.1f;
					break;
			}
 
			// A new array each frame sets the colour to white at 75 percent alpha.
			solat_old_display.color = new float[] { 1.0f, 1.0f, 1.0f, 0.75f };
			
			// Each convertTextToTriangleInfo call in this class is passed a pixel rectangle, the
			// sprite's own texture window s_x, s_y, s_w, s_h and a colour.
			solat_old_display.convertTextToTriangleInfo (  x*mScreenWidth, y*mScreenHeight, w*mScreenWidth, h*mScreenHeight, solat_old_display.s_x, solat_old_display.s_y,solat_old_display.s_w, solat_old_display.s_h, solat_old_display.color) ;
		}else
			solat_old_display = (TextureObject) texture_list.get("solat_old_display");
		
		// Draws a square of side mScreenHeight centred horizontally: on 320 by 480,
		// fullscreen_scale is 0.5, width 1.5*320 = 480 and x -80, so it overhangs both sides to
		// fill the height.
		if (backgnd_img_1 != null)
		{
			float fullscreen_scale = (mScreenHeight - mScreenWidth)/mScreenWidth;
			float w = (1.0f + fullscreen_scale) * mScreenWidth ;
			float h = mScreenHeight * 1.0f;
			float x = -fullscreen_scale * mScreenWidth/2;
			float y = mScreenHeight * 0;
	 
			backgnd_img_1.convertTextToTriangleInfo (  x, y, w, h, backgnd_img_1.s_x, backgnd_img_1.s_y, backgnd_img_1.s_w, backgnd_img_1.s_h, backgnd_img_1.color) ;
		}else
			backgnd_img_1 = (TextureObject) texture_list.get("backgnd_img_1");
		
		// The zikr pad is a square overall_zikr_scale*wpix pixels wide; y is 1 minus the offset
		// minus its height, so y_zikr_offset is measured down from the top edge.
		if (zikir_back != null)
		{
		    if (zikr_started == true)
		    	zikir_back.setVisible();
			else
				zikir_back.setInvisible();
			float ww = overall_zikr_scale * wpix ;
			float hh = overall_zikr_scale * wpix ; 
		    float y = 1-y_zikr_offset -(hh/mScreenHeight);
			float x = x_zikr_offset ;

			zikir_back.convertTextToTriangleInfo (  x*mScreenWidth, y*mScreenHeight, ww/mScreenWidth*mScreenWidth, hh/mScreenHeight*mScreenHeight, zikir_back.s_x, zikir_back.s_y, zikir_back.s_w, zikir_back.s_h, zikir_back.color) ;
			
			// The counter text follows the pad's visibility and shows tasbih_counter; its box
			// starts 21.5 percent in, is 60 percent wide and 70 percent tall, and is lifted 20
			// percent from the pad bottom.
			if (zikir_count != null)
			{
				if (zikir_back.visible == true)
					zikir_count.setVisible();
				else
					zikir_count.setInvisible();
	
				String str = String.valueOf(tasbih_counter)  ;
	
				text_manager.putText("zikir_count", str);
				
				float zikir_count_w = overall_zikr_scale * wpix / mScreenWidth ;
				float zikir_count_h = overall_zikr_scale * wpix / mScreenHeight ;
				zikir_count.x = x_zikr_offset + (0.43f * zikir_count_w)/2.0f;
				zikir_count.y = 1-y_zikr_offset - zikir_count_h + (0.4f * zikir_count_h) / 2.0f;
				
				zikir_count.w = zikir_count_w * 0.60f;
				zikir_count.h = zikir_count_h- ( 0.3f * zikir_count_h); 
			} else
				zikir_count = text_manager.getObject("zikir_count");
		}else
			zikir_back = (TextureObject) texture_list.get("zikir_back");
		
		if (qiblat_icon != null)
		{
			// Both icons are 0.14*mScreenWidth pixels tall, and x and y are computed directly in
			// pixels; the quran icon at 0.315 is square, the qiblat icon at 0.45 is narrower at
			// 0.119.
			float h = mScreenWidth * 0.14f / mScreenHeight ;
			float w = 0.119f ;  
		 
			float x = mScreenWidth * 0.45f;
			float y = mScreenHeight * 0.0215f;
			
			qiblat_icon.convertTextToTriangleInfo (  x, y, w*mScreenWidth, h*mScreenHeight, qiblat_icon.s_x, qiblat_icon.s_y, qiblat_icon.s_w, qiblat_icon.s_h, qiblat_icon.color) ;
		}else
			qiblat_icon = (TextureObject) texture_list.get("qiblat_icon");

		if (quran_icon != null)
		{
			float h = mScreenWidth * 0.14f / mScreenHeight ;
			float w = 0.14f ;
			
			float x = mScreenWidth * 0.315f;
			float y = mScreenHeight * 0.0215f;
			
			quran_icon.convertTextToTriangleInfo (  x, y, mScreenWidth*w, h*mScreenHeight, quran_icon.s_x, quran_icon.s_y, quran_icon.s_w, quran_icon.s_h, quran_icon.color) ;
		}else
			quran_icon = (TextureObject) texture_list.get("quran_icon");
		
		// A square 0.14 of the width wide, with its height converted to height units, placed 0.005
		// below the top at x 0.835; go_invisible parks it at the origin instead.
		if (action_ball != null)
		{
			float h = mScreenWidth * 0.14f / mScreenHeight ;
			float y = 1 - (0.005f + h);	
			float x;
			
			if (action_ball.go_invisible == true)
			{
				x = 0;
				y = 0;
			}else
				x = 0.835f;
			
			// action_ball_visible can only hide the ball here, never show it.
			if (action_ball.visible == true)
				action_ball.visible = action_ball_visible; 

			if (action_ball_label != null)
			{
				action_ball_label.visible = action_ball.visible;
				
				text_manager.mScreenHeight = mScreenHeight;
				// Width is 0.063 per character, capped at 0.112, centred on the ball at x + 0.07:
				// one character gives 0.063 and two or more give 0.112. Empty text gives 0, the
				// only case that shows arrow_down.
				action_ball_label.w = action_ball_label.text.length() * 0.063f;

				if (action_ball_label.w > 0.112f)
					action_ball_label.w = 0.112f;
				action_ball_label.x = 0.07f - action_ball_label.w / 2 + x;
				action_ball_label.y = y + (0.4f*h/2);
				
				action_ball_label.h = h - (0.4f*h);
				
				if (arrow_down != null)
				{
					if (action_ball.visible == false)
						arrow_down.setInvisible();
					else
					{
						if (action_ball_label.w == 0)
							arrow_down.visible = true;
						else
							arrow_down.visible = false;
					}
					
					if (snapshot ==true)
						arrow_down.visible = false;
					
					// The arrow is half the ball's height and 0.07 wide, centred on the ball, with
					// its pivot at its own centre and a turn of -pi/2.
					float hhh = h * 0.5f;
					float xxx = x + 0.07f - 0.035f;
					float yyy = h/2 + y - hhh/2;
					
					arrow_down.o_x = xxx + 0.035f;
					arrow_down.o_y = yyy + hhh/2;
					
					arrow_down.angle = -1.5707964f;

					arrow_down.convertTextToTriangleInfo (  xxx*mScreenWidth, yyy*mScreenHeight, 0.07f*mScreenWidth, hhh*mScreenHeight, arrow_down.s_x, arrow_down.s_y, arrow_down.s_w, arrow_down.s_h, arrow_down.color) ;
				} else
					arrow_down = (TextureObject) texture_list.get("arrow_down");
			}else
				action_ball_label = text_manager.getObject("action_ball_label"); 
			
			// The ball spins about its centre only while touch_filtered is false; a loop_lapsed of
			// 150 ms gives 150*pi*360/600/180 = pi/2.
			if (action_ball.touch_filtered == false)
			{
				action_ball.o_x = 0.07f + x;
				action_ball.o_y = h/2 + y;
				
				loop_lapsed = loop_lapsed + elapsed;
				
				if (loop_lapsed >= 600)
					loop_lapsed = 0;
				
				// one full turn every 600 ms
				action_ball.angle= loop_lapsed * (float) Math.PI * 360 / 600 / 180;
			}

			action_ball.convertTextToTriangleInfo (  x*mScreenWidth , y*mScreenHeight, 0.14f*mScreenWidth  ,  h*mScreenHeight, action_ball.s_x, action_ball.s_y, action_ball.s_w, action_ball.s_h, action_ball.color );
		}else
			action_ball = (TextureObject) texture_list.get("action_ball");
		
		// The button and its two texts show only while bSilentMode is true; this block also
		// settles the action ball's final visibility for the frame.
		if (silent_mode != null)
		{
			if (bSilentMode == true)
				silent_mode.visible = true;
			else
				silent_mode.visible = false;
			
			float h = mScreenWidth * 0.14f / mScreenHeight ;
			float y = 1 - (0.005f + h);
			
			if (display_mode != 4 ||display_style != 0 ||display_style != 1 ||display_style != 3 )
			{
				y = 1 - (0.12799999f + (0.01f + h));
			}
			
			// Order matters: mode 3 hides the ball, otherwise a touch_filtered ball is shown
			// again, snapshot hides it, and action_ball_visible runs last so it can still hide it.
			if (display_mode == 3)
			{
				if (action_ball != null)
					action_ball.visible =false;
			}else
			{
				if (action_ball != null)
				{
					if (action_ball.touch_filtered == true)
						action_ball.visible =true;
				}
			}
			
			if (snapshot == true)
			{
				if (action_ball != null)
					action_ball.visible = false;
			}
			
			if (action_ball != null)
			{
				if (action_ball.visible == true)
					action_ball.visible = action_ball_visible;
			}
			
			// Looked up every frame rather than kept in a field.
			TextObject silent_mode_label = text_manager.getObject("silent_mode_label");
			if (silent_mode_label != null)
			{
				if (bSilentMode == true)
					silent_mode_label.visible = true;
				else
					silent_mode_label.visible = false; 	
			
				text_manager.mScreenHeight = mScreenHeight;
  			
				silent_mode_label.x = 0.046000004f;
				silent_mode_label.y = h*0.6f + y;
				silent_mode_label.w = 0.126f;
				silent_mode_label.h = h - (h*0.75f);
				
				// Keeps the measured aspect at a fixed width of 0.126: text measuring 100 by 20
				// pixels on 320 by 480 gives r_h 0.0417, r_w 7.5 and h 0.0168, then x centres the
				// text on 0.095.
				PointF rr = text_manager.MeasureString(silent_mode_label);
				
				float r_h = rr.y  /mScreenHeight; 
				float r_w = rr.x /mScreenWidth /r_h ;
				
				silent_mode_label.h = silent_mode_label.w / r_w;
				
				silent_mode_label.x = 0.095f - (silent_mode_label.w/2) ;
			}

			TextObject silent_mode_lapse = text_manager.getObject("silent_mode_lapse");
			if (silent_mode_lapse != null)
			{
				if (bSilentMode == true)
					silent_mode_lapse.visible = true;
				else
					silent_mode_lapse.visible = false; 	
			
				text_manager.mScreenHeight = mScreenHeight;
  			
				silent_mode_lapse.x = 0.060000002f;
				silent_mode_lapse.y = 0.2f*h + y;
				silent_mode_lapse.w = 0.07f;
				silent_mode_lapse.h = h - (h*0.6f);
			}

			silent_mode.convertTextToTriangleInfo (  0.025f*mScreenWidth, y*mScreenHeight, 0.14f*mScreenWidth, h*mScreenHeight, silent_mode.s_x,silent_mode.s_y, silent_mode.s_w, silent_mode.s_h, silent_mode.color) ;
		}else
			silent_mode = (TextureObject) texture_list.get("silent_mode");
		
		// The paging arrows show only in display_mode 4, at 40 percent alpha and half screen
		// height, next at x 0.92 and previous at 0.01; in other modes they are hidden but still
		// laid out.
		if (next_item != null)
		{
			float w = 0.12f ;
			float h = 0.08f ;
			
			float x = 0.21000001f;
			float y = 0.01f;
			
			if (display_mode == 4)
			{
				next_item.visible = true;
				next_item.color = new float[] { 1.0f, 1.0f, 1.0f, 0.4f };
				x = 0.92f;
				h = 0.06f;
				w = 0.08f;
				y = 0.50f;
			}else
				next_item.visible = false;
			next_item.convertTextToTriangleInfo (  x*mScreenWidth, y*mScreenHeight, w*mScreenWidth, h*mScreenHeight, next_item.s_x,next_item.s_y, next_item.s_w, next_item.s_h, next_item.color) ;
		}else
			next_item = (TextureObject) texture_list.get("next_item");
		
		if (previous_item != null)
		{
			float w = 0.12f ;
			float h = 0.08f ;
			
			float x = 0.01f;
			float y = 0.01f;
			
			if (display_mode == 4)
			{
				previous_item.visible = true;
				previous_item.color = new float[] { 1.0f, 1.0f, 1.0f, 0.4f };
				h = 0.06f;
				w = 0.08f;
				y = 0.50f;
			}else
				previous_item.visible = false;
			previous_item.convertTextToTriangleInfo (  x*mScreenWidth, y*mScreenHeight, w*mScreenWidth, h*mScreenHeight, previous_item.s_x,previous_item.s_y, previous_item.s_w, previous_item.s_h, previous_item.color) ;
		}else
			previous_item = (TextureObject) texture_list.get("previous_item");
		
		// Read once, so the hands and rotating rings in this frame share one time.
		Calendar c = Calendar.getInstance();

		float cur_hour = c.get(Calendar.HOUR_OF_DAY);
		float cur_minute = c.get(Calendar.MINUTE);
		float cur_second = c.get(Calendar.SECOND);
		float cur_millisecond = c.get(Calendar.MILLISECOND);
		
		// Square in pixels at the right edge: in mode 0 on 320 by 480, h 0.24 gives w 0.16 and x
		// 0.7582; mode 3 moves it to x 0.535 and makes it 0.4 wide.
		if (imp_date!= null)
		{
			imp_date.visible = true;
			// h is the panel width and w its height, both as screen fractions
			float h;
			if (display_mode != 4 && display_mode != 1)
				h = 0.24f;
			else
				h = 0.18f;
			float x = 1-(0.0018f+h);
			float w = h * mScreenWidth / mScreenHeight;
			float y = 0.0018f * mScreenWidth / mScreenHeight;

			if (display_mode == 3)
			{
				h = 0.4f;
				w = mScreenWidth * 0.4f / mScreenHeight;
				y = mScreenWidth * 0.18f / mScreenHeight;
				x = 0.53499997f;
			}
			
			// The ring behind the panel is 90 percent of its width, square, centred on it and
			// turned once a minute; at 15.5 seconds the angle is 15.5*pi*360/60/180, about 1.623
			// rad.
			TextureObject clock_label_clone = (TextureObject) texture_list.get("to_date_label");
			if (clock_label_clone != null)
			{
				clock_label_clone.visible = true;
				clock_label_clone.mScreenWidth = mScreenWidth;
				clock_label_clone.mScreenHeight = mScreenHeight;
				float w2 = h*0.9f;
				float h2 = mScreenWidth * w2 / mScreenHeight;
				clock_label_clone.o_x = x +h/2;
				clock_label_clone.o_y = y+w/2;
				clock_label_clone.enabled_animate_angle = false;
				clock_label_clone.angle = 0;
				clock_label_clone.angle = (cur_millisecond / 1000 + cur_second) * (float) Math.PI * 360 / 60 / 180 ;
				
				clock_label_clone.convertTextToTriangleInfo (  ((h-w2)/2 +x)*mScreenWidth , (y + (w-h2)/2)*mScreenHeight, w2*mScreenWidth, h2*mScreenHeight, clock_label_clone.s_x, clock_label_clone.s_y, clock_label_clone.s_w, clock_label_clone.s_h, clock_label_clone.color);
			}  

			// A window of 200 by 200 texels starting at yy_offset; s_w and s_h are end
			// coordinates, so texture_h 1000 and yy_offset 400 give s_y 0.4 and s_h 0.6.
			imp_date.s_y = yy_offset/ texture_h  ;
			imp_date.s_x = 0.00f  ;
			imp_date.s_h = imp_date.s_y + (200f/texture_h )  ;
			imp_date.s_w = imp_date.s_x + (200f/texture_w)  ;
			imp_date.visible = true;
			
			float[] m_color = new float[] { 1, 1, 1, 1};
			imp_date.convertTextToTriangleInfo (  x*mScreenWidth , y*mScreenHeight, h*mScreenWidth, w*mScreenHeight, imp_date.s_x, imp_date.s_y, imp_date.s_w, imp_date.s_h, m_color);
			
			// The description band runs from 20 to 50 percent of the panel height, and the other
			// panel texts are placed relative to it.
			float desc_y = y + (w*0.2f);
			float desc_h = w*0.3f;
			
			// Fetched every frame, overwriting the field.
			solat_type = (TextureObject) texture_list.get("solat_type");
			 
			TextObject imp_date_desc = text_manager.getObject("imp_date_desc");
			
			if (imp_date_desc != null && solat_type != null)
			{
				imp_date_desc.visible = true;
				imp_date_desc.x = x +0.14f*h/2;
				imp_date_desc.y = desc_y+ (0.45f * desc_h );
				imp_date_desc.w = h - (0.14f*h);
				imp_date_desc.h = desc_h - (0.45f * desc_h);
				
				// Modes 0 and 2 make the description box 1.65 times taller and move it lower.
				if (imode == 0 || imode ==2)
				{
					imp_date_desc.h = desc_h - (0.45f * desc_h );
					imp_date_desc.h = imp_date_desc.h * 1.65f;
					imp_date_desc.y = desc_y+ (0.325f * desc_h ); 
					if (imode ==1)
					{
						imp_date_desc.w = h - (0.35f*h);
						imp_date_desc.h = desc_h - (0.45f * desc_h);
						imp_date_desc.y = desc_y+ (0.45f * desc_h );
					}
				}
					
				// Mode 0 clears the description text and shows the solat_type image, 1.4 times the
				// text box height at its texture aspect. If that would be wider than 0.9 of the
				// panel, it is shrunk to that width with the aspect kept, then centred in the box.
				if (imode == 0   )
				{ 
					text_manager.putText("imp_date_desc", ""); 
					solat_type.visible = true;

					float type_h = (solat_type.s_h - solat_type.s_y) * solat_type.s_height / mScreenHeight;
					float asp = (solat_type.s_w - solat_type.s_x) * solat_type.s_width / mScreenWidth / type_h;
					float hh = imp_date_desc.h * 1.4f;
					float ww = hh * asp;
					float max_w = h*0.9f;
					if (ww >= max_w)
					{
						hh = max_w / asp;
						ww = max_w;
					}
					float xx = imp_date_desc.x + (imp_date_desc.w - ww) / 2;
					
					// Every 350 ms touch_filtered flips and the image is laid out in red or white;
					// frames between toggles do not lay it out again.
					if (forced_mode == true)
					{
						forced_blink_duration = forced_blink_duration + elapsed;

						if (forced_blink_duration >= 350)
						{
							forced_blink_duration = 0;
							solat_type.touch_filtered = solat_type.touch_filtered != true;
							if (solat_type.touch_filtered)
							{
								solat_type.convertTextToTriangleInfo (  xx*mScreenWidth, imp_date_desc.y*mScreenHeight, ww*mScreenWidth, hh*mScreenHeight, solat_type.s_x, solat_type.s_y, solat_type.s_w, solat_type.s_h, new float[] { 1.0f, 0.0f, 0.0f,1.0f});
							}else
							{	
								solat_type.convertTextToTriangleInfo (  xx*mScreenWidth, imp_date_desc.y*mScreenHeight, ww*mScreenWidth, hh*mScreenHeight, solat_type.s_x, solat_type.s_y, solat_type.s_w, solat_type.s_h, new float[] { 1.0f, 1.0f, 1.0f,1.0f});
							}
						}
					}
					else
					{	
						// Clearing the flag makes the next forced blink start with red, and the
						// image is drawn orange meanwhile.
						solat_type.touch_filtered = false;
						solat_type.convertTextToTriangleInfo (  xx*mScreenWidth, imp_date_desc.y*mScreenHeight, ww*mScreenWidth, hh*mScreenHeight, solat_type.s_x, solat_type.s_y, solat_type.s_w, solat_type.s_h, new float[] { 1.0f, 0.5f, 0.0f,0.95f});
					}
				}else
				{
					// Modes above 0 show the entry's day_desc text, left empty when the array is
					// null or the read throws, and hide the image.
					String day_desc = "";
					try
					{
						if (solatcalc.imp_dates_array != null)
							day_desc = solatcalc.imp_dates_array.getJSONObject(imp_date_index).optString("day_desc");
					}catch(JSONException e)
					{
					}
					
					text_manager.putText("imp_date_desc", day_desc); 
					if (solat_type != null)
						solat_type.visible = false;
				}
			} 
			
			TextObject imp_date_date = text_manager.getObject("imp_date_date"); 
			
			if (imp_date_date != null)
			{
				imp_date_date.visible = true;
				imp_date_date.x = x  +(0.15f*h/2);
				imp_date_date.y = desc_y+ (0.105f * desc_h );
				imp_date_date.w = h - (0.15f*h);
				imp_date_date.h = desc_h - (0.46f * desc_h);

				imp_date_date.y = desc_y - (0.09f * desc_h ) ;
				
				if (imode == 0)
					imp_date_date.y = desc_y + (0.0f * desc_h ) ;

				// The date text comes from the entry only in modes above 0; mode 0 shows
				// ActiveAzanTime in a narrower box.
				String date = "" ;
				if (imode > 0 )
				{
					try
					{
						if (solatcalc.imp_dates_array != null)
							date = solatcalc.imp_dates_array.getJSONObject(imp_date_index).optString("date");
					}catch(JSONException e)
					{
					}
				}
				 
				if (imode == 0)
				{ 
					imp_date_date.x = x  +(0.5f*h/2);
					imp_date_date.w = h - (0.5f*h);
					imp_date_date.h = desc_h - (0.44f*desc_h);
					imp_date_date.y = desc_y - ( 0.24f*desc_h) ;
					 				 	
					text_manager.putText("imp_date_date", ActiveAzanTime );
				}else
				{	
					text_manager.putText("imp_date_date", date  );
				
					// set_mode applies forced_mode only at its next change, so while imode is
					// still above 0 this puts ActiveAzanTime in the mode-0 box.
					if (forced_mode == true)
					{
						imp_date_date.x = x  +(0.5f*h/2);
						imp_date_date.w = h - (0.5f*h);
						imp_date_date.h = desc_h - (0.44f*desc_h);
						imp_date_date.y = desc_y - ( 0.24f*desc_h) ;
						 				 	
						text_manager.putText("imp_date_date", ActiveAzanTime );
					}
				}
			}
			
			// The count and its unit word sit from 54 percent of the panel height upward.
			float day_y = y + w * 0.54f;

			TextObject to_day = text_manager.getObject("to_day"); 
			if (to_day != null)
			{
				to_day.visible = true;
				to_day.color = new float[] { 1,1,1,1};
				float base_w = h - (0.35f*h);
				to_day.w = base_w;

				to_day.h = desc_h - (0.45f * desc_h);
				to_day.y = day_y+ (0.45f * desc_h );

				if (imode ==1)
				{
					to_day.w = h - (0.14f*h);
					to_day.h = to_day.h * 1.65f;
					to_day.y = day_y+ (0.325f * desc_h ); 
					to_day.y = day_y+ (0.45f * desc_h );
				} 

				// Mode 0 shows CountUpDownTime at width h*(0.15 + 0.05*length) for lengths 1 and 3
				// to 8, e.g. 0.2h for one character and 0.55h for eight; length 2 uses base_w and
				// a taller box, and other lengths keep base_w.
				if (imode == 0 )
				{
					if (CountUpDownTime.length() == 1)
						to_day.w = h - (0.8f * h );
					else if (CountUpDownTime.length() == 2)
					{
						to_day.w = h - (0.75f * h );	
						to_day.w = base_w;
						to_day.h = desc_h + (0.45f * desc_h );
						to_day.y = day_y+ (0.275f * desc_h ) - ( 0.3f*desc_h ); 
					}else if (CountUpDownTime.length() == 3)
					{
						to_day.w = h - (0.7f * h );
						to_day.y = day_y+ (0.275f * desc_h ); 
					}else if (CountUpDownTime.length() == 4)
					{
						to_day.w = h - (0.65f * h );
						to_day.y = day_y+ (0.275f * desc_h ); 
					}else if (CountUpDownTime.length() == 5)
					{
						to_day.w = h - (0.6f * h );
						to_day.y = day_y+ (0.275f * desc_h ); 
					}else if (CountUpDownTime.length() == 6)
					{
						to_day.w = h - (0.55f * h );
						to_day.y = day_y+ (0.275f * desc_h ); 
					}else if (CountUpDownTime.length() == 7)
					{
						to_day.w = h - (0.5f * h );
						to_day.y = day_y+ (0.275f * desc_h ); 
					}else if (CountUpDownTime.length() == 8)
					{
						to_day.w = h - (0.45f * h );
						to_day.y = day_y+ (0.275f * desc_h ); 
					}
	
					// Centred on the middle of the panel.
					to_day.x = h/2 + x - to_day.w/2;
			
					text_manager.putText("to_day", CountUpDownTime );
				}else
				{
					// Modes above 0 show the entry's to_day number, sized by digit count: below 10
					// gives 0.2h, below 100 gives 0.3h, else 0.4h, so 45 gives 0.3h. A missing key
					// or failed read shows 0.
					int day_no = 0 ;
					try
					{
						if (solatcalc.imp_dates_array != null) 
							day_no =solatcalc.imp_dates_array.getJSONObject(imp_date_index).optInt("to_day");
					}catch  (JSONException e)
					{
						day_no = 0;
					}
					
					float wide_w = h - (0.6f * h );
					to_day.w = wide_w;
					if (day_no < 10)
						to_day.w = h - (0.8f * h );
					else if (day_no < 100)
						to_day.w = h - (0.7f * h );

					to_day.h = desc_h;
					
					float center_x = h/2 + x;
					to_day.x = center_x - to_day.w/2;
					
					text_manager.putText("to_day", String.valueOf(day_no)  );

					// Under forced_mode the number is replaced by CountUpDownTime, sized by its
					// length, and centred again on the same middle.
					if (forced_mode == true)
					{
						if (CountUpDownTime.length() == 1)
						{
							to_day.w = h - (0.8f * h );
							to_day.h = desc_h - (0.46f * desc_h );
						}else if (CountUpDownTime.length() == 2)
						{
							to_day.w = h - (0.75f * h );	
							to_day.w = h - (0.55f * h );	
							to_day.h = desc_h - (0.10f * desc_h );
						}else if (CountUpDownTime.length() == 3)
						{	
							to_day.w = h - (0.7f * h );
							to_day.h = desc_h - (0.46f * desc_h );
						}else if (CountUpDownTime.length() == 4)
						{
							to_day.w = h - (0.65f * h );
							to_day.h = desc_h - (0.46f * desc_h );
						}else if (CountUpDownTime.length() == 5)
						{	
							to_day.w = wide_w;
							to_day.h = desc_h - (0.46f * desc_h );
						}else if (CountUpDownTime.length() == 6)
						{	
							to_day.w = h - (0.55f * h );
							to_day.h = desc_h - (0.46f * desc_h );
						}else if (CountUpDownTime.length() == 7)
						{	
							to_day.w = h - (0.5f * h );
							to_day.h = desc_h - (0.46f * desc_h );
						}else if (CountUpDownTime.length() == 8)
						{	
							to_day.w = h - (0.45f * h );
							to_day.h = desc_h - (0.46f * desc_h );
						}
						to_day.x = center_x - to_day.w/2;
						
						text_manager.putText("to_day", CountUpDownTime );
					}
				}
			}
			
			// The word is days_string unless a positive mode's entry has to_day exactly 1; when
			// the array is null, solatcalc.day1 decides instead. It is hidden in mode 0.
			TextObject day_label = text_manager.getObject("day_label");
			if (day_label != null)
			{
				day_label.x = x +(0.45f*h/2);
				day_label.y = day_y - ( 0.12f*desc_h) ;
				day_label.w = h - (0.45f*h);
				day_label.h = desc_h - (0.4f * desc_h);
				
				// Outside forced_mode the label is slightly taller and raised.
				if (forced_mode == false)
				{
					day_label.h = desc_h - (0.38f * desc_h);
					day_label.y = day_y  + (0.02f*desc_h) ;
				}
				
				String hari = days_string;
				if (imode > 0  )
				{
					int day_no = solatcalc.day1; 
					try
					{
						if (solatcalc.imp_dates_array != null)
							day_no =solatcalc.imp_dates_array.getJSONObject(imp_date_index).optInt("to_day");
					}catch  (JSONException e)
					{
					}
					
					if (day_no == 1)
						hari = day_string;
				}
				
				// Width by text length: 2 to 6 characters give 0.25h to 0.45h in 0.05 steps, any
				// other length 0.5h, centred on the panel.
				day_label.w = h - (0.5f * h );
				
				if (hari.length() == 2)
					day_label.w = h - (0.75f * h );	
				else if (hari.length() == 3)
					day_label.w = h - (0.7f * h );	
				else if (hari.length() == 4)
					day_label.w = h - (0.65f * h );	
				else if (hari.length() == 5)
					day_label.w = h - (0.6f * h );	
				else if (hari.length() == 6)
					day_label.w = h - (0.55f * h );	

				day_label.x = x + h/2 - day_label.w/2;
				
				text_manager.putText("day_label", hari  );

				if (imode == 0)
					day_label.visible = false;
				else
					day_label.visible = true;
			} 
		}else
		{
			imp_date = (TextureObject) texture_list.get("imp_date");
		}
		
		// hide_items can stay true only while a zikr session is running.
		if (zikr_started == false) hide_items = false;
		
		// The background is 0.04 wider than overall_scale and square, and hidden in display_mode
		// 4. When clock_label exists, this and the frame centre on its pivot, which is set later
		// in this method, so they use the previous frame's pivot.
		if (clock_backgnd != null)
		{
			if (hide_items == true)
				clock_backgnd.visible = false;
			else
				clock_backgnd.visible = true;
				
			if (display_mode == 4)
				clock_backgnd.visible = false;

			float xxxx = x_offset;
			float yyyy = 1-y_offset - overall_scale*wpix/mScreenHeight;
			float www = (0.04f + overall_scale)*wpix/mScreenWidth;  
			float hhh = (overall_scale + 0.04f)*wpix/mScreenHeight;
			
			if (clock_label != null )
			{
				 clock_backgnd.o_x = clock_label.o_x;
				 clock_backgnd.o_y = clock_label.o_y;

				 xxxx = clock_backgnd.o_x - www/2;
				 yyyy = clock_backgnd.o_y - hhh/2 ;
			}
		 
			// The frame shows unless display_mode is 4; under a theme it shows only when
			// inner_label_ontop is set.
			if (clock_frame != null)
			{
				clock_frame.visible = true;
				 
				if (display_mode == 4)
					clock_frame.visible = false;
			
				if (clock_theme_enabled == true)
				{
					clock_frame.visible = false;
					
					if (inner_label_ontop == true)
						clock_frame.visible = true;
					
					if (display_mode == 4)
						clock_frame.visible = false;
				}
				// Height is overall_scale + 0.085 in width units and width follows the texture
				// aspect: overall_scale 1.0 on 320 by 480 with a square texture gives 1.085 wide
				// and 0.7233 tall.
				float frame_scale = overall_scale + 0.085f;
				float hhh2 = wpix*frame_scale/mScreenHeight;  
				float www2 = frame_scale * clock_frame.s_ww / clock_frame.s_hh * wpix/mScreenWidth;
				
				float xx2 = xxxx - ( www2 - www ) /2; 
				float yy2 = yyyy - (hhh2-hhh)/2;

				if (clock_label != null)
				{
					clock_frame.o_x = clock_label.o_x;
					clock_frame.o_y = clock_label.o_y;
					
					xx2 = clock_frame.o_x - www2/2;
					yy2 = clock_frame.o_y - hhh2/2;  
				}
	
				clock_frame.convertTextToTriangleInfo (   xx2*mScreenWidth  , yy2*mScreenHeight  , www2*mScreenWidth , hhh2*mScreenHeight, 
						clock_frame.s_x, clock_frame.s_y, clock_frame.s_w, clock_frame.s_h, clock_frame.color) ;
			}else{
				// Logged each frame while the frame sprite is still missing.
				clock_frame = (TextureObject) texture_list.get("clock_frame");
				if(clock_frame==null)
					Log.e( "error", "clock_frame null");
			}
			
			// Theme colours fall back to fixed green pairs when theme_color or theme_color2 is
			// null; without a theme, fixed grey and blue are used.
			if (clock_theme_enabled == true)
			{
				if (theme_color != null)
					clock_backgnd.color  = theme_color;
				else
					clock_backgnd.color  = new float[] { 0.13f, 0.43f, 0.13f, 0.72f};
				
				if (theme_color2 != null)
					clock_backgnd.color2  = theme_color2;
				else
					clock_backgnd.color2  = new float[] {0.00f, 0.95f, 0.15f, 0.86f};
			}else
			{
				clock_backgnd.color  = new float[] { 0.23f, 0.23f, 0.23f, 0.68f};
				clock_backgnd.color2  = new float[] { 0.00f, 0.25f, 0.95f, 0.89f};
			}

			// The ring is hidden in modes 0 and 1. It is a square 0.85 of the background width
			// (1.10 in mode 3, 0.9 in mode 1), centred on the background and turned once a minute
			// from seconds and milliseconds.
			TextureObject circle_location = (TextureObject) texture_list.get("circle_location");
			if (circle_location != null)
			{
				// Read before the theme block below hides clock_backgnd, so under a theme the ring
				// can stay visible.
				circle_location.visible = clock_backgnd.visible;
				
				if (display_mode == 0)
					circle_location.visible = false;
				if (display_mode == 1)
					circle_location.visible = false;
				float xxx2 = www*0.85f;
				
				if (display_mode == 3)
				{
					xxx2 = 1.10f*www;
				}
				
				if (display_mode == 1)
				{
					xxx2 = www*0.9f;
				}
				float yyy2  = mScreenWidth*xxx2/mScreenHeight;
			
				float xx2 = xxxx + www/2 -xxx2/2;
				float yy2 = yyyy + hhh/2 -yyy2/2;
				circle_location.o_x = xx2 + xxx2/2;
				circle_location.o_y = yy2 + yyy2/2;
				
				float sweep = cur_millisecond / 1000 + cur_second;
				if (circle_location.go_inanimate == false)
					circle_location.enabled_animate_angle = false;
				circle_location.angle = sweep * (float) Math.PI * 360 / 60 / 180 ;
				
				circle_location.convertTextToTriangleInfo (  xx2*mScreenWidth , yy2*mScreenHeight, xxx2*mScreenWidth, yyy2*mScreenHeight, circle_location.s_x, circle_location.s_y, circle_location.s_w, circle_location.s_h, circle_location.color) ;
			}
			
			// Under a theme the second background takes the place of the first, one z step below
			// it with the same colours; in display_mode 4 it is hidden.
			TextureObject clock_backgnd2 = (TextureObject) texture_list.get("clock_backgnd2");
			if (clock_backgnd2 != null)
			{
				if (clock_theme_enabled == true)
				{
					clock_backgnd2.visible = true;
					 
					clock_backgnd.visible = false;
					clock_backgnd2.z_order  = clock_backgnd.z_order - 1;
					clock_backgnd2.color  = clock_backgnd.color;
					clock_backgnd2.color2 = clock_backgnd.color2;
					 
					clock_backgnd2.convertTextToTriangleInfo(  xxxx*mScreenWidth, yyyy*mScreenHeight, www*mScreenWidth, hhh*mScreenHeight,clock_backgnd2.s_x, clock_backgnd2.s_y,clock_backgnd2.s_w, clock_backgnd2.s_h, clock_backgnd.color);
				}else
				{	
					clock_backgnd2.visible = false;
				}
				
				if (display_mode == 4)
					clock_backgnd2.visible = false;
			}
			 
			// Laid out even while hidden, so its geometry stays current.
			clock_backgnd.convertTextToTriangleInfo(  xxxx*mScreenWidth, yyyy*mScreenHeight, www*mScreenWidth, hhh*mScreenHeight, 
					clock_backgnd.s_x, clock_backgnd.s_y,clock_backgnd.s_w, clock_backgnd.s_h, clock_backgnd.color);
		}else
		{
			 clock_backgnd = (TextureObject) texture_list.get("clock_backgnd");
		}
 
		// zikir and its roundrect sit at a fixed top-left spot, 0.17 by 0.1 of the screen; the
		// icon is inset by 0.0731 of the width and 0.03 of the height and centred in it.
		if (zikir != null)
		{
			zikir.visible = true;
		 
			if (roundrect != null)
			{
				roundrect.visible = true;
				roundrect.convertTextToTriangleInfo (  mScreenWidth*0.01f, mScreenHeight*0.035f, mScreenWidth*0.17f, mScreenHeight*0.1f, roundrect.s_x, roundrect.s_y, roundrect.s_w, roundrect.s_h, next_notification_status) ;
			}
			
			zikir.convertTextToTriangleInfo (  0.01f*mScreenWidth + 0.0731f*mScreenWidth/2, 0.035f*mScreenHeight + 0.030000001f*mScreenHeight/2, 0.17f*mScreenWidth - 0.0731f*mScreenWidth, 0.1f*mScreenHeight - 0.030000001f*mScreenHeight, zikir.s_x, zikir.s_y, zikir.s_w, zikir.s_h, zikir.color) ;
		}else
			zikir = (TextureObject) texture_list.get("zikir"); 

		if (disp_mode!= null)
		{
			disp_mode.visible = true;
			
			// A width of 0.1 screen heights in width units makes the button square; the pivot is
			// its centre, 0.085 being 0.035 plus half of 0.1.
			float w = mScreenHeight * 0.1f / mScreenWidth ;
		 
			disp_mode.o_x = w/2 + 0.19500001f;
			disp_mode.o_y = 0.085f;
			
			disp_mode.convertTextToTriangleInfo (  mScreenWidth*0.19500001f, mScreenHeight*0.035f, w*mScreenWidth, mScreenHeight*0.1f, disp_mode.s_x, disp_mode.s_y, disp_mode.s_w, disp_mode.s_h, disp_mode.color) ;
		}else
			disp_mode = (TextureObject) texture_list.get("disp_mode");

		// Base corner for the prayer units: with overall_scale 1.0, clock_w is 0.94 and base_x is
		// x_offset + 0.0282.
		float base_x = x_offset + offset_xscale*clock_w/2;
		float base_y = y_offset + offset_yscale*clock_h/2;
		
		// The items in this block wait for clock_label, so they first draw in the frame after it
		// is found.
		if (clock_label != null)
		{
			if (hide_items == true)
				clock_label.visible = false;
			else 
				clock_label.visible = true;
			
			// Unthemed label square: on 320 by 480 with clock_h 0.94 it is 0.94 wide and 0.6267
			// tall, with its top edge yyoffset below the top of the screen.
			float lx = xxoffset;
			float ly = 1 - yyoffset - clock_h * wpix / mScreenHeight;
			float lw = clock_w * wpix / mScreenWidth;
			float lh = wpix * clock_w / mScreenHeight;
		
			// Under a theme the small label takes the main label's visibility in display_mode 4
			// and the main label is hidden; in other modes the small one is hidden.
			if (clock_theme_enabled == true)
			{
				if (clock_label_small != null)
				{
					clock_label_small.o_x = lw/2 + xxoffset;
					clock_label_small.o_y = lh/2 + ly;
					 
					if (display_mode == 4)
					{
						clock_label_small.visible = clock_label.visible;
						clock_label.visible = false;						
					}else
						clock_label_small.visible = false;
					
					clock_label_small.convertTextToTriangleInfo (  xxoffset*mScreenWidth, ly*mScreenHeight, lw*mScreenWidth, lh*mScreenHeight, clock_label_small.s_x, clock_label_small.s_y, clock_label_small.s_w, clock_label_small.s_h,clock_label_small.color) ;
				}else
					clock_label_small = (TextureObject) texture_list.get("clock_label_small");
			}else
			{
				if (clock_label_small != null)
				{
					clock_label_small.visible = false;
				}else
					clock_label_small = (TextureObject) texture_list.get("clock_label_small");
			}
			
			 // A theme enlarges the label by yvalue, 0.15 normally or 0.10 with inner_label_ontop,
			 // so lw becomes 1.09 for clock_w 0.94.
			 if (clock_theme_enabled == true)
			 {
				 float yvalue = 0.15f;
				 
				 if (inner_label_ontop == true)
					 yvalue = 0.10f; 
				 ly = yvalue * wpix / mScreenHeight / 2 + (1 - yyoffset - (clock_h + yvalue) * wpix / mScreenHeight);
				 lx = base_x - yvalue * wpix / mScreenHeight / 2 ;
				 
				 lw = (yvalue + clock_w) * wpix / mScreenWidth;
				 lh = wpix * (yvalue + clock_w) / mScreenHeight;
			 }

			// The label centre becomes the pivot that the background, frame and hands use.
			float label_cx = lw/2 + lx;
			clock_label.o_x = label_cx;
			clock_label.o_y = ly + lh/2;
			
			// In display_mode 4 under a theme the pivot moves to the small label.
			if (clock_theme_enabled == true && clock_label_small != null  )
			{
				if (display_mode == 4)
				{
					clock_label.o_x = clock_label_small.o_x;
					clock_label.o_y = clock_label_small.o_y;						
				}
			}

			clock_label.convertTextToTriangleInfo (  lx*mScreenWidth, ly*mScreenHeight, lw*mScreenWidth, lh*mScreenHeight, clock_label.s_x, clock_label.s_y, clock_label.s_w, clock_label.s_h,clock_label.color) ;
		
			if (location != null)
			{
				if (hide_items == true)
					location.visible = false;
				else 
					location.visible = true;
					
				if (display_mode == 2)
					location.visible = false;
				
				// By default the location sits at 82 percent of the label height.
				float xx = label_cx - lw * 0.5f / 2;
				float yy = ly + 0.82f * lh;
				float h = 0.085f * lh;
				boolean centered = false;
				
				// Mode 1 without zikr, themed modes and modes 3 and 4 go top-left at 0.02, 0.912;
				// other unthemed modes are centred; mode 2 is hidden, and mode 4 hides it for
				// styles 2 and 4 to 13.
				if (display_mode == 1 && zikr_started == false)
				{
					yy = 0.912f;
					xx = 0.02f;
					h = 0.076f;
				}else if (display_mode == 2)
				{
					yy = ly + 0.72f * lh;
					if (clock_theme_enabled == true)
					{
						yy = 0.912f;
						xx = 0.02f;
						h = 0.076f;
					}
				}else if (display_mode != 3 && display_mode != 4 && clock_theme_enabled == false)
				{
					centered = true;
				}else
				{
					if (display_mode == 4)
					{
						switch (display_style)
						{
							case 2:
							case 4:
							case 5: 
							case 6: 
							case 7: 
							case 8: 
							case 9: 
							case 10: 
							case 11: 
							case 12: 
							case 13: 
								location.visible = false;
								break;
							default:
								break;
						}
					}
					yy = 0.912f;
					xx = 0.02f;
					h = 0.076f;
				}

				// Aspect comes from the texture window in screen units; height is 1.3 times h and
				// width follows, capped at 0.9 with the height cut to match, so aspect 10 and h
				// 0.076 give 0.9 wide and 0.09 tall.
				float lhh = location.s_height * (location.s_h - location.s_y) / mScreenHeight;
				float lww = location.s_width * (location.s_w - location.s_x) / mScreenWidth / lhh;

				float hhh2 = h*1.30f;
				float www2 = lww * hhh2;
				if (www2 >= 0.9f)
				{
					hhh2 = 0.9f / lww;
					www2 = 0.9f;
				}
				
				if (display_mode == 2 || centered)
					xx = 0.5f - www2/2;
				
				location.convertTextToTriangleInfo (  xx*mScreenWidth, yy*mScreenHeight, www2*mScreenWidth, hhh2*mScreenHeight, location.s_x, location.s_y, location.s_w, location.s_h,location.color) ;
			}else
				location = (TextureObject) texture_list.get("location");
			 
			if (lock_setting != null)
			{
				if (hide_items == true)
					lock_setting.visible = false;
				else 
					lock_setting.visible = true;

				if (azan_notify == false)
					lock_setting.visible = false;
				else 
					lock_setting.visible = true;
				
				lock_setting.visible = false;

				// reset_animation rewinds the item's move_lapse for this frame.
				if (reset_animation == true)
					lock_setting.move_lapse = 0;
				
				// The horizontal slot on the clock depends on clock_wise mirroring; without
				// clock_wise it is 0.24.
				float offset = 0.24f;
				if (clock_wise != null)
				{
					if (clock_wise.vert_mirror == true)
						offset = 0.26f - 0.085f * lw / clock_w;
					else
						offset = 0.74f;
				}

				float xx = offset * clock_w + base_x;
				float yy = 1 - yyoffset - clock_scale * wpix / mScreenHeight + 0.74f * lh;
			
				float www2 = 0.085f * lw;
				float hhh2 = www2 * mScreenWidth / mScreenHeight;
				
				// Modes 2 to 4 shrink the item to zero size at the screen centre rather than
				// hiding it.
				if (display_mode == 2 || display_mode == 3 || display_mode == 4)
				{
					xx = 0.5f;
					yy = 0.5f;
					www2 = 0;
					hhh2 = 0;
				}

				lock_setting.convertTextToTriangleInfo (  xx*mScreenWidth, yy*mScreenHeight, www2*mScreenWidth, hhh2*mScreenHeight, lock_setting.s_x, lock_setting.s_y, lock_setting.s_w, lock_setting.s_h, lock_setting.color) ;
			 
				if (lock_setting_label != null)
				{
					if (hide_items == true)
						lock_setting_label.visible = false;
					else 
						lock_setting_label.visible = true;
				
					if (azan_notify == false)
						lock_setting_label.visible = false;
					else 
						lock_setting_label.visible = true;
					
					lock_setting_label.visible = false;
					
					// The label fills the icon inset by 10 percent on each side and by 30 percent
					// top and bottom.
					lock_setting_label.x = xx + (www2*0.2f/2) ;
					lock_setting_label.y = yy + (hhh2*0.6f/2)  ;
					lock_setting_label.w = www2 - www2*0.2f;
					lock_setting_label.h = hhh2 - (hhh2*0.6f) ;
				}else
					lock_setting_label = text_manager.getObject("lock_setting_label");
			}else
				lock_setting = (TextureObject) texture_list.get("lock_setting");
			
			if (zikir_back != null)
			{
				if (zikir_back.visible == true) 
				{
					// 33 beads laid out on a circle
					for (int i1=0;i1<33;i1++)
					{
						// Beads tasbih_1 to tasbih_33 share one rectangle whose pivot is the
						// centre of the zikr pad; each hangs a fixed radius below the pivot and is
						// turned by -(pi - i*2pi/33), so bead 0 sits at -pi and each next bead
						// about 0.19 rad further.
						TextureObject tasbih = (TextureObject) texture_list.get("tasbih_"+String.valueOf(i1+1));
						if (tasbih != null)
						{
							tasbih.setVisible(); 
							float y2 = 1 - yyzoffset;
							
							// Bead size is 15 percent of half the zikr scale: zikr_scale 0.94
							// gives either_side 0.0705 and a radius of 91.65 divided by the
							// texture height s_hh.
							float either_side = zikr_scale/2;
							either_side =  either_side - ( either_side *0.85f);
							float rh = wpix * either_side / mScreenHeight;
							float rw = tasbih.s_ww * either_side / tasbih.s_hh * wpix / mScreenWidth;
							
							float half = zikr_scale * 0.5f;
							float xx2 = xxzoffset + wpix * half / mScreenWidth - rw/2;
							float radius = either_side * 1300;
							float yy2 = -(radius / tasbih.s_hh * wpix / mScreenHeight) + y2 - zikr_scale * wpix / mScreenHeight + half * wpix / mScreenHeight;

							tasbih.o_x = xx2+rw/2;
							tasbih.o_y = yy2 + radius / tasbih.s_hh * wpix / mScreenHeight;
							
							tasbih.angle = (float) Math.PI - i1 * (float) Math.PI * 360 / 33 / 180 ;
							tasbih.angle = tasbih.angle * -1 ;

							// Beads below tasbih_counter are dark and the rest light, swapped when
							// the pad is mirrored; a counter of 5 darkens beads 0 to 4.
							if (zikir_back.vert_mirror == false)
							{
								if  (i1 < tasbih_counter)
									tasbih.color = new float[] {0.15f,0.15f,0.15f,0.95f};
								else
									tasbih.color = new float[] {0.9098039f,0.9490196f,0.60f,1.00f};
							}else
							{
								if  (i1 < tasbih_counter)
									tasbih.color = new float[] {0.9098039f,0.9490196f,0.60f,1.00f};
								else
									tasbih.color = new float[] {0.15f,0.15f,0.15f,0.95f};
							}
							
							tasbih.color2 = new float[] {0.33f, 0.33f, 0.33f,0.75f};
							tasbih.convertTextToTriangleInfo ( xx2*mScreenWidth, yy2*mScreenHeight, rw*mScreenWidth, rh*mScreenHeight, tasbih.s_x, tasbih.s_y, tasbih.s_w, tasbih.s_h, tasbih.color) ;
						}
					}
				
					for (int i1=0;i1<3;i1++)
					{
						// The three level beads use 10 percent of half the scale and a larger
						// radius, at -(pi + 2pi/33), -pi and -(pi - 2pi/33); level 0 lights only
						// the first.
						TextureObject tasbih = (TextureObject) texture_list.get("tasbih_level_"+String.valueOf(i1+1));
						if (tasbih != null)
						{
							tasbih.setVisible(); 
							float y2 = 1 - yyzoffset;
							
							float either_side = zikr_scale/2;
							either_side =  either_side - ( either_side *0.90f);
							float rh = wpix * either_side / mScreenHeight;
							float rw = tasbih.s_ww * either_side / tasbih.s_hh * wpix / mScreenWidth;
							
							float half = zikr_scale * 0.5f;
							float xx2 = xxzoffset + wpix * half / mScreenWidth - rw/2;
							float radius = either_side * 1550;
							float yy2 = -(radius / tasbih.s_hh * wpix / mScreenHeight) + y2 - zikr_scale * wpix / mScreenHeight + half * wpix / mScreenHeight;

							tasbih.o_x = xx2+rw/2;
							tasbih.o_y = yy2 + radius / tasbih.s_hh * wpix / mScreenHeight;
							
							tasbih.angle = (float) Math.PI - (i1 - 1.0f) * (float) Math.PI * 360 / 33 / 180 ;
							tasbih.angle = tasbih.angle * -1 ;

							if  (i1 <= tasbih_level)
								tasbih.color = new float[] {0.9098039f,1.00f,0.60f,1.00f};
							else
								tasbih.color = new float[] {0.15f,0.15f,0.15f,0.95f};
					 	
							tasbih.convertTextToTriangleInfo ( xx2*mScreenWidth, yy2*mScreenHeight, rw*mScreenWidth, rh*mScreenHeight, tasbih.s_x, tasbih.s_y, tasbih.s_w, tasbih.s_h, tasbih.color) ;
						}
					}
				}else
				{
					// When the pad is hidden, all 36 beads are hidden too.
					for (int i1=0;i1<33;i1++)
					{
						TextureObject tasbih = (TextureObject) texture_list.get("tasbih_"+String.valueOf(i1+1));
						
						if (tasbih != null)
						{
							tasbih.setInvisible(); 
						}
					}
					
					for (int i1=0;i1<3;i1++)
					{	 
						TextureObject tasbih = (TextureObject) texture_list.get("tasbih_level_"+String.valueOf(i1+1));
						
						if (tasbih != null)
						{ 
							tasbih.setInvisible(); 
						}
					}
				}
			}
			 
			if (clock_wise != null)
			{
				if (hide_items ==true)
					clock_wise.visible = false;
				else
					clock_wise.visible = true;
				
				// clock_wise is 10 percent of the clock radius in size, hangs a radius below the
				// clock centre and is turned by -0.6283183 rad, which is -pi/5 or 36 degrees.
				float lww = clock_scale/2 - clock_scale/2*0.9f;
				float hhh2 = wpix * lww / mScreenHeight;
				float www2 = clock_wise.s_ww * lww / clock_wise.s_hh * wpix / mScreenWidth;
				
				float center_x = xxoffset + clock_scale * 0.5f * wpix / mScreenWidth;
				float xxxx = center_x - www2/2;
				float radius = lww * 780 / clock_wise.s_hh * wpix / mScreenHeight;
				float yyyy = -radius + (1 - yyoffset) - clock_scale * wpix / mScreenHeight + clock_scale * 0.5f * wpix / mScreenHeight;
				
				clock_wise.o_x = www2/2 + xxxx;
				clock_wise.o_y = yyyy + radius; 
				clock_wise.angle = -0.6283183f; 
				clock_wise.convertTextToTriangleInfo (  xxxx*mScreenWidth, yyyy*mScreenHeight , www2*mScreenWidth, hhh2*mScreenHeight, clock_wise.s_x, clock_wise.s_y, clock_wise.s_w, clock_wise.s_h, clock_wise.color) ;
			}else
				clock_wise= (TextureObject) texture_list.get("clock_wise");
			
			if (hour_format != null)
			{
				if (hide_items ==true)
					hour_format.visible = false;
				else
					hour_format.visible = true;
				
				if (reset_animation == true)
					hour_format.move_lapse = 0;
					
				// The slot is at 25 percent of the label when clock_wise is not mirrored, else 75
				// percent, centred on that point.
				float offset = 0.75f;
				if (clock_wise != null && clock_wise.vert_mirror == false)
					offset = 0.25f;
				
				float xx = xxoffset + (offset * lw) ;
				float yy = 1 - yyoffset - clock_scale * wpix / mScreenHeight + 0.22f * lh;
			
				float www2 = 0.065f * lw;
				float hhh2 = www2 * mScreenWidth / mScreenHeight;
				
				xx = xx - (www2/2);
				
				if (display_mode == 2 || display_mode == 3 || display_mode == 4)
				{
					xx = 0.5f;
					yy = 0.5f;
					www2 = 0;
					hhh2 = 0;
				}
				
				hour_format.convertTextToTriangleInfo (   xx*mScreenWidth  ,yy*mScreenHeight  , www2*mScreenWidth  , hhh2*mScreenHeight, 
						hour_format.s_x, hour_format.s_y, hour_format.s_w, hour_format.s_h, hour_format.color) ;
				
				if (hour_format_label != null)
				{ 
					if (hide_items ==true)
						hour_format_label.visible = false;
					else
						hour_format_label.visible = true;
						
					hour_format_label.x = xx + (www2*0.2f/2) ;
					hour_format_label.y = yy + (hhh2*0.6f/2)  ;
					hour_format_label.w = www2 - www2*0.2f;
					hour_format_label.h = hhh2 - hhh2*0.6f;
				}else
					hour_format_label = text_manager.getObject("hour_format_label"); 
			} 
			else
				hour_format = (TextureObject) texture_list.get("hour_format");
			
			// Hidden in mode 2; mode 1 without zikr, themed modes and modes 3 and 4 go top-left at
			// 0.02, 0.872, other unthemed modes are centred, and mode 4 hides it for styles 2 and
			// 4 to 13.
			if (hijri_cal != null)
			{
				if (hide_items ==true)
					hijri_cal.visible = false;
				else
					hijri_cal.visible = true;
				
				if (display_mode == 2)
					hijri_cal.visible = false;
				
				hijri_cal.x = xxoffset + (0.30f*lw);
				hijri_cal.y = 1-yyoffset -(clock_scale*wpix/mScreenWidth)+ (lh*0.455f) ;
				hijri_cal.w = 0.36f*lw;
				hijri_cal.h = lh*0.05f;
				
				boolean centered = false;
				if (display_mode == 1 && zikr_started ==false)
				{
					hijri_cal.x = xxoffset + (lw*0.5f)-(lw*0.56f/2);
					hijri_cal.y = 1-yyoffset - (clock_scale*wpix/mScreenWidth) + (lh*0.73f);
					
					hijri_cal.w = lw*0.56f;
					hijri_cal.h = lh*0.125f;
		 
					hijri_cal.y = 0.872f;
					hijri_cal.h = 0.036000002f ;
					hijri_cal.w = 0.35999998f;
					hijri_cal.x = 0.02f;
				}else if (display_mode == 2 )
				{
					hijri_cal.x = xxoffset + (lw*0.5f)-(lw*0.56f/2);
					hijri_cal.y = 1-yyoffset - (clock_scale*wpix/mScreenWidth) + (lh*0.35f);
					
					hijri_cal.w = lw*0.56f;
					hijri_cal.h = lh*0.125f;
					if (clock_theme_enabled == true)
					{
						hijri_cal.y = 0.872f;
						hijri_cal.h = 0.036000002f ;
						hijri_cal.w = 0.35999998f;
						hijri_cal.x = 0.02f;
					}
				}else if (display_mode != 3 && display_mode != 4 && clock_theme_enabled == false)
				{
					centered = true;
				}else
				{
					hijri_cal.y = 0.872f;
					hijri_cal.h = 0.036000002f ;
					hijri_cal.w = 0.35999998f;
					hijri_cal.x = 0.02f;
	
					if (display_mode == 4)
					{
						switch (display_style)
						{
							case 2:
							case 4:
							case 5: 
							case 6: 
							case 7: 
							case 8: 
							case 9: 
							case 10: 
							case 11: 
							case 12: 
							case 13: 
								hijri_cal.visible = false;
								break;
							default:
								break;
						}
					}
				}
				
				// Height is raised by 1.3 and width set from the measured aspect so the text keeps
				// its shape; centring uses that final width.
				PointF rr = text_manager.MeasureString(hijri_cal);
				
				float r_h = rr.y  /mScreenHeight; 
				float r_w = rr.x /mScreenWidth /r_h ;
				
				hijri_cal.h = hijri_cal.h * 1.3f;
				hijri_cal.w = hijri_cal.h * r_w;
				
				if (centered)
				{	
					hijri_cal.x = 0.5f - (hijri_cal.w/2);
				}
			}else
				hijri_cal = text_manager.getObject("hijri_cal");
			
			// The button and its label show only while media_playing, whatever hide_items holds.
			if (stop_azan != null)
			{
				if (hide_items ==true)
					stop_azan.visible = false;

				if (media_playing ==true)
					stop_azan.visible = true;
				else
					stop_azan.visible = false;
				
				if (reset_animation == true)
					stop_azan.move_lapse = 0;
				
				// Same button size as silent_mode and the action ball.
				float  h = mScreenWidth*0.14f / mScreenHeight ;
				float  gap = 0.005f + h;
				float  y = 1 - gap;
				
				if (display_mode != 4 ||display_style != 0 ||display_style != 1 ||display_style != 3 )
				{
					y = 1 - (0.12799999f + (0.01f + h));
				}
				// sits one button above the silent mode button
				y = y - gap;
				
				stop_azan.convertTextToTriangleInfo (  0.025f*mScreenWidth, y*mScreenHeight, 0.14f*mScreenWidth, h*mScreenHeight, stop_azan.s_x, stop_azan.s_y, stop_azan.s_w, stop_azan.s_h, stop_azan.color) ;
				
				TextObject stop_azan_label_clone = text_manager.getObject("azan_stop_label");
				if (stop_azan_label_clone != null)
				{
					if (hide_items ==true)
						stop_azan_label_clone.visible = false;
	
					if (media_playing ==true)
						stop_azan_label_clone.visible = true;
					else
						stop_azan_label_clone.visible = false;
										
					stop_azan_label_clone.x = 0.039f;
					stop_azan_label_clone.y = y + (h*0.6f/2)  ;
					stop_azan_label_clone.w = 0.112f;
					stop_azan_label_clone.h = h - h*0.6f;
					
					stop_azan_label_clone.x = 0.039f;
					stop_azan_label_clone.y = y + (h*0.6f/2)  ;
					stop_azan_label_clone.w = 0.112f;
					stop_azan_label_clone.h = h - h*0.6f;
				}
			}else
				stop_azan = (TextureObject) texture_list.get("stop_azan");
			
		}else
			clock_label = (TextureObject) texture_list.get("clock_label");
		
		// Units are a fifth of unit_scale; base_h is the same size in height units, so units are
		// square on screen.
		float unit_scale = overall_scale - offset_xscale;
		float base_w = unit_scale*wpix/(mScreenWidth*5);
		float base_h = wpix*unit_scale/(mScreenHeight*5);
		float top = 1 - base_y;

		float xx ;
		float yy ;
		float w ;
		float h ;

		// Mirrored slots reflect about 0.5 of the clock: unmirrored zohor ends at 0.46, mirrored
		// it starts at 0.54; without clock_wise it is at 0.04.
		if (clock_wise != null)
		{
			if (clock_wise.vert_mirror == true)
				xx = 0.54f;
			else 
				xx = 0.46f- (base_w/ clock_w);
		}else 
			xx = 0.04f;

		// With clock_w 0.94 and mirroring, xx becomes 0.5076 + base_x.
		xx =  xx * clock_w  + base_x;
		yy =  top -  0.378f*clock_h + 0.025f;
		
		// Mode 1 without zikr lists units at fixed spots, 0.25 larger; modes 2 to 4 shrink them to
		// zero size at the centre. The w and h set here carry on to asar, maghrib, isyak and fajr,
		// which replace them only in mode 1.
		if (display_mode == 1 && zikr_started ==false)
		{
			float big_scale = unit_scale + 0.25f;
			w = big_scale * wpix/(mScreenWidth*5);
			h = big_scale * wpix/(mScreenHeight*5);
			xx = 0.08f;
			yy = 0.721f;
		}else if (display_mode == 2 || display_mode == 3 || display_mode ==4 )
		{
			xx = 0.5f;
			yy = 0.5f;
			w = 0;
			h = 0 ;	
		}else
		{
			w = base_w;
			h = base_h;
		}
		 
		// Notify icons get only visibility here; draw_solat_small_unit lays them out.
		if (zohor_pre_notify != null)
		{
			if (hide_items ==true)
				zohor_pre_notify.visible = false;
			else
				zohor_pre_notify.visible = true;
		}else{
			zohor_pre_notify = (TextureObject) texture_list.get("zohor_pre_notify");
		}
		
		if (zohor_notify != null)
		{
			if (hide_items ==true)
				zohor_notify.visible = false;
			else
				zohor_notify.visible = true;
		}else{
			zohor_notify = (TextureObject) texture_list.get("zohor_notify");
		}
		
		if (zohor != null)
		{
			if (hide_items ==true)
				zohor.visible = false;
			else
				zohor.visible = true;
			
			if (reset_animation == true)
				zohor.move_lapse = 0;
			
			TextObject zohor_value = text_manager.getObject("zohor_value");
			// The unit whose name matches waktustr turns orange-red with a yellow time; the others
			// are white with solat_time_color.
			if (waktustr.equals("Zohor"))
			{
				zohor.color  = new float[] { 1, 0.25f, 0f, 1.000f};
				if (zohor_value != null)
					zohor_value.color  = new float[] {0.85f, 0.85f, 0f, 0.95f};
			}else
			{	
				zohor.color  = new float[] { 1, 1, 1f, 1.000f};
			 	if (zohor_value != null)
			 		zohor_value.color  = solat_time_color; 
			}
			
			// These positions are replaced inside the call when the unit is linked to a background
			// tile.
			draw_solat_small_unit(text_manager, "zohor", zohor, xx, yy, w, h); 
		}else{
			zohor = (TextureObject) texture_list.get("zohor");
		}

		if (clock_wise != null)
		{ 
			if (clock_wise.vert_mirror == true)
				xx = 0.71f ;
			else
				xx = 0.29000002f - (w/ clock_w);
		}else
			xx = 0.21f ;

		xx =  xx * clock_w + base_x;
		yy =  top -  0.492f*clock_h + 0.025f ;
		
		if (display_mode == 1 && zikr_started ==false)
		{
			float big_scale = unit_scale + 0.25f;
			w = big_scale * wpix/(mScreenWidth*5);
			h = big_scale * wpix/(mScreenHeight*5);
			xx = 0.043f;
			yy = 0.580f ;
		}
		
		if (asar_pre_notify != null)
		{
			if (hide_items ==true)
				asar_pre_notify.visible = false;
			else
				asar_pre_notify.visible = true;
			if (reset_animation == true)
				asar_pre_notify.move_lapse = 0;
		}else{
			asar_pre_notify = (TextureObject) texture_list.get("asar_pre_notify");
		}
	
		if (asar_notify != null)
		{
			if (hide_items ==true)
				asar_notify.visible = false;
			else
				asar_notify.visible = true;

			if (reset_animation == true)
				asar_notify.move_lapse = 0;
		}else{
			asar_notify = (TextureObject) texture_list.get("asar_notify");
		}
	
		// Filled by the second-hand block; stays 0 when clock_label is missing.
		float second_y = 0;
		if (asar != null)
		{
			if (hide_items ==true)
				asar.visible = false;
			else 
				asar.visible = true;

			if (reset_animation == true)
				asar.move_lapse = 0;

			TextObject asar_value = text_manager.getObject("asar_value");
			if (waktustr.equals("Asar"))
			{
				asar.color  = new float[] { 1, 0.25f, 0f, 1.000f};
				if (asar_value != null)
					asar_value.color  = new float[] {0.85f, 0.85f, 0f, 0.95f};
			}else
			{	asar.color  = new float[] { 1, 1, 1f, 1.000f};

			 	if (asar_value != null)
		 			asar_value.color  = solat_time_color;
			}
			
			draw_solat_small_unit(text_manager, "asar", asar, xx, yy, w, h);
		 }else
		 {					
			asar = (TextureObject) texture_list.get("asar");
		 }		
	
		if (clock_wise != null)
		{ 
			if (clock_wise.vert_mirror == true)
				xx = 0.69f ;
			else
				xx = 0.31f - (w/ clock_w);
		}else 
			xx = 0.19f;
 
		xx = xx * clock_w + base_x;
		yy = top -  0.670f*clock_h + 0.025f;
		
		if (display_mode == 1 && zikr_started ==false)
		{
			float big_scale = unit_scale + 0.25f;
			w = big_scale * wpix/(mScreenWidth*5);
			h = big_scale * wpix/(mScreenHeight*5);
			xx = 0.035f;
			yy = 0.430f ;
		}

		if (maghrib_pre_notify != null)
		{
			if (hide_items ==true)
				maghrib_pre_notify.visible = false;
			else
				maghrib_pre_notify.visible = true;
		}else{
			maghrib_pre_notify = (TextureObject) texture_list.get("maghrib_pre_notify");
		}

		if (maghrib_notify != null)
		{
			if (hide_items ==true)
				maghrib_notify.visible = false;
			else
				maghrib_notify.visible = true;
		}else{
			maghrib_notify = (TextureObject) texture_list.get("maghrib_notify");
		}

		if (maghrib != null)
		{
			if (hide_items ==true)
				maghrib.visible = false;
			else
				maghrib.visible = true;

			TextObject maghrib_value = text_manager.getObject("maghrib_value");
			if (waktustr.equals("Maghrib"))
			{
				maghrib.color  = new float[] { 1, 0.25f, 0f, 1.000f};
				if (maghrib_value != null)
					maghrib_value.color  = new float[] {0.85f, 0.85f, 0f, 0.95f};
			}else
			{	
				maghrib.color  = new float[] { 1, 1f, 1f, 1.000f};

			 	if (maghrib_value != null)
			 		maghrib_value.color  = solat_time_color ;
			}
			
			draw_solat_small_unit(text_manager, "maghrib", maghrib, xx, yy, w, h);
		}else
		{
			maghrib = (TextureObject) texture_list.get("maghrib");
		}
		
		if (clock_wise != null)
		{ 
			if (clock_wise.vert_mirror == true)
				xx = 0.5f ;
			else
				xx = 0.5f - (w/ clock_w);
		}else 
			xx = 0;

		xx = xx * clock_w + base_x ;
		yy = top -  0.835f*clock_h + 0.025f; 
		
		if (display_mode == 1 && zikr_started ==false)
		{
			float big_scale = unit_scale + 0.25f;
			w = big_scale * wpix/(mScreenWidth*5);
			h = big_scale * wpix/(mScreenHeight*5);
			xx = 0.062f;
			yy = 0.282f ;
		}

		if (isyak_pre_notify != null)
		{
			if (hide_items ==true)
				isyak_pre_notify.visible = false;
			else
				isyak_pre_notify.visible = true;
		}else{
			isyak_pre_notify = (TextureObject) texture_list.get("isyak_pre_notify");
		}

		if (isyak_notify != null)
		{
			if (hide_items ==true)
				isyak_notify.visible = false;
			else
				isyak_notify.visible = true;
		}else{
			isyak_notify = (TextureObject) texture_list.get("isyak_notify");
		}
	
		if (isyak != null)
		{
			if (hide_items ==true)
				isyak.visible = false;
			else
				isyak.visible = true;

			TextObject isyak_value = text_manager.getObject("isyak_value");
			if (waktustr.equals("Isyak"))
			{
				isyak.color  = new float[] { 1, 0.25f, 0f, 1.000f};
				if (isyak_value != null)
					isyak_value.color  = new float[] {0.85f, 0.85f, 0f, 0.95f};
			}else
			{	
				isyak.color  = new float[] { 1, 1f, 1f, 1.000f};

			 	if (isyak_value != null)
			 		isyak_value.color  = solat_time_color ;
			}
		
			draw_solat_small_unit(text_manager, "isyak", isyak, xx, yy, w, h);
		}else
			isyak = (TextureObject) texture_list.get("isyak");
		
		if (clock_wise != null)
		{ 
			if (clock_wise.vert_mirror == true)
				xx = 0.3f - (w/ clock_w);
			else 
				xx = 0.7f;
		}else
			xx = 0.2f ;

		xx = xx * clock_w + base_x;
		yy = top -  0.59f*clock_h + 0.025f;
		
		if (display_mode == 1 && zikr_started ==false)
		{
			float big_scale = unit_scale + 0.25f;
			w = big_scale * wpix/(mScreenWidth*5);
			h = big_scale * wpix/(mScreenHeight*5);
			xx = 0.157f;
			yy = 0.158f ;
		}

		if (fajr_pre_notify != null)
		{
			if (hide_items ==true)
				fajr_pre_notify.visible = false;
			else
				fajr_pre_notify.visible = true;
		}else{
			fajr_pre_notify = (TextureObject) texture_list.get("fajr_pre_notify");
		}

		if (fajr_notify != null)
		{
			if (hide_items ==true)
				fajr_notify.visible = false;
			else
				fajr_notify.visible = true;
		}else{
			fajr_notify = (TextureObject) texture_list.get("fajr_notify");
		}
	
		if (fajr != null)
		{
			if (hide_items ==true)
				fajr.visible = false;
			else
				fajr.visible = true;

			TextObject fajr_value = text_manager.getObject("fajr_value");
			// The fajr unit is highlighted under the name Subuh.
			if (waktustr.equals("Subuh"))
			{	
				fajr.color  = new float[] { 1, 0.25f, 0f, 1.000f};
				if (fajr_value != null)
					fajr_value.color  = new float[] {0.85f,0.85f, 0f, 0.95f};
			}else
			{	
				fajr.color  = new float[] { 1, 1f, 1f, 1.000f};

			 	if (fajr_value != null)
			 		fajr_value.color  = solat_time_color;
			}
		
			draw_solat_small_unit(text_manager, "fajr", fajr, xx, yy, w, h);
		}else{
			fajr = (TextureObject) texture_list.get("fajr");
		}

		// the remaining units are drawn smaller
		float small_scale = unit_scale - 0.3f * unit_scale;
		// Dhuha, syuruk, sahur and tahajud use 0.7 of unit_scale, or 0.9 in mode 1 along a row at
		// y 0.14; syuruk, sahur and tahajud keep dhuha's size outside mode 1.
		float small_w = small_scale*wpix/(mScreenWidth*5);
		float small_h = small_scale*wpix/(mScreenHeight*5);

		if (clock_wise != null)
		{ 
			if (clock_wise.vert_mirror == true)
				xx = 0.465f - (small_w/ clock_w);
			else 
				xx = 0.535f;
		}else
			xx = 0.035f ;
	 
		xx = xx * clock_w + base_x;
		yy = top -  0.32f*clock_h + 0.025f;
		if (display_mode == 1 && zikr_started ==false)
		{
			float mid_scale = unit_scale - unit_scale*0.1f;
			w = mid_scale * wpix/(mScreenWidth*5);
			h = mid_scale * wpix/(mScreenHeight*5);
			xx = 0.69f;
			yy = 0.14f ;
		}else if (display_mode == 2 || display_mode == 3 || display_mode ==4 )
		{
			xx = 0.5f;
			yy = 0.5f ;
			w = 0;
			h = 0;
		}else
		{
			w = small_w;
			h = small_h;
		}
		
		if (dhuha_notify != null)
		{
			if (hide_items ==true)
				dhuha_notify.visible = false;
			else
				dhuha_notify.visible = true;
		}else{
			dhuha_notify = (TextureObject) texture_list.get("dhuha_notify");
		}

		if (dhuha != null)
		{
			if (hide_items ==true)
				dhuha.visible = false;
			else
				dhuha.visible = true;

			TextObject dhuha_value = text_manager.getObject("dhuha_value");
			if (waktustr.equals("Dhuha"))
			{	
				dhuha.color  = new float[] { 1, 0.25f, 0f, 1.000f};
				if (dhuha_value != null)
					dhuha_value.color  = new float[] {0.85f,0.85f, 0f, 0.95f};
			}else
			{	
				dhuha.color  = new float[] { 1, 1f, 1f, 1.000f};

			 	if (dhuha_value != null)
			 		dhuha_value.color  = solat_time_color;
			}
		
			draw_solat_small_unit(text_manager, "dhuha", dhuha,  xx,  yy,  w,  h);
		}else{
			dhuha = (TextureObject) texture_list.get("dhuha");
		}
		 
		if (clock_wise != null)
		{ 
			if (clock_wise.vert_mirror == true)
				xx = 0.34f - (w/ clock_w);
			else
				xx = 0.65999997f;
		}else
			xx = 0.16f;

		xx = xx * clock_w + base_x;
		yy = top -  0.41f*clock_h + 0.025f;
		
		if (display_mode == 1 && zikr_started ==false)
		{
			float mid_scale = unit_scale - unit_scale*0.1f;
			w = mid_scale * wpix/(mScreenWidth*5);
			h = mid_scale * wpix/(mScreenHeight*5);
			xx = 0.57f;
			yy =  0.14f ;
		}
		
		if (syuruk_notify != null)
		{
			if (hide_items ==true)
				syuruk_notify.visible = false;
			else
				syuruk_notify.visible = true;
		}else{
			syuruk_notify = (TextureObject) texture_list.get("syuruk_notify");
		}

		if (syuruk != null)
		{
			if (hide_items ==true)
				syuruk.visible = false;
			else
				syuruk.visible = true;

			TextObject syuruk_value = text_manager.getObject("syuruk_value");
			if (waktustr.equals("Syuruk"))
			{	
				syuruk.color  = new float[] { 1, 0.25f, 0f, 1.000f};
				if (syuruk_value != null)
					syuruk_value.color  = new float[] {0.85f,0.85f, 0f, 0.95f};
			}else
			{	
				syuruk.color  = new float[] { 1, 1f, 1f, 1.000f};

			 	if (syuruk_value != null)
			 		syuruk_value.color  = solat_time_color;
			}
		
			draw_solat_small_unit(text_manager, "syuruk", syuruk, xx, yy, w, h);
		}else
			syuruk = (TextureObject) texture_list.get("syuruk");
		
		// sahur adds 0.018 or subtracts 0.028 after scaling, so its mirrored slot is not an exact
		// reflection.
		if (clock_wise != null)
		{ 
			if (clock_wise.vert_mirror == false)
				xx = 0.65999997f * clock_w + base_x + 0.018f;
			else
				xx = (0.34f - w/ clock_w) * clock_w + base_x - 0.028f;
		}else 
			xx = 0.16f * clock_w + base_x - 0.028f;

		yy = top -  0.715f*clock_h + 0.025f ;

		if (display_mode == 1 && zikr_started ==false)
		{
			float mid_scale = unit_scale - unit_scale*0.1f;
			w = mid_scale * wpix/(mScreenWidth*5);
			h = mid_scale * wpix/(mScreenHeight*5);
			xx = 0.33f;
			yy = 0.14f ;
		}
		
		if (sahur_notify != null)
		{
			if (hide_items ==true)
				sahur_notify.visible = false;
			else
				sahur_notify.visible = true;
		}else{
			sahur_notify = (TextureObject) texture_list.get("sahur_notify");
		}

		if (sahur != null)
		{
			if (hide_items ==true)
				sahur.visible = false;
			else
				sahur.visible = true;

			TextObject sahur_value = text_manager.getObject("sahur_value");
			if (waktustr.equals("Sahur"))
			{	
				sahur.color  = new float[] { 1, 0.25f, 0f, 1.000f};
				if (sahur_value != null)
					sahur_value.color  = new float[] {0.85f,0.85f, 0f, 0.95f};
			}else
			{	
				sahur.color  = new float[] { 1, 1f, 1f, 1.000f};

			 	if (sahur_value != null)
			 		sahur_value.color  = solat_time_color;
			}
		
			draw_solat_small_unit(text_manager, "sahur", sahur,  xx,  yy,  w,  h);
		}else{
			sahur = (TextureObject) texture_list.get("sahur");
		}				
		
		if (clock_wise != null)
		{ 
			if (clock_wise.vert_mirror == true)
				xx = 0.47f - (w/ clock_w);
			else
				xx = 0.53f;
		}else
			xx = 0.03f;
	 
		xx = base_x + xx * clock_w;
		yy = top - clock_h*0.795f + 0.025f ;
		
		if (display_mode == 1 && zikr_started ==false)
		{
			float mid_scale = unit_scale - 0.1f*unit_scale;
			w = mid_scale * wpix/(mScreenWidth*5);
			h = mid_scale * wpix/(mScreenHeight*5);
			xx = 0.45f;
			yy = 0.14f;
		}
		
		if (tahajud_notify != null)
		{
			if (hide_items ==true)
				tahajud_notify.visible = false;
			else
				tahajud_notify.visible = true;
		}else{
			tahajud_notify = (TextureObject) texture_list.get("tahajud_notify");
		}

		if (tahajud != null)
		{
			if (hide_items ==true)
				tahajud.visible = false;
			else
				tahajud.visible = true;

			TextObject tahajud_value = text_manager.getObject("tahajud_value");
			if (waktustr.equals("Tahajjud"))
			{	
				tahajud.color  = new float[] { 1, 0.25f, 0f, 1.000f};
				if (tahajud_value != null)
					tahajud_value.color  = new float[] {0.85f,0.85f, 0f, 0.95f};
			}else
			{	
				tahajud.color  = new float[] { 1, 1f, 1f, 1.000f};

			 	if (tahajud_value != null)
			 		tahajud_value.color  = solat_time_color;
			}
	
			draw_solat_small_unit(text_manager, "tahajud", tahajud,  xx,  yy,  w,  h);
		}else{
			tahajud = (TextureObject) texture_list.get("tahajud");
		}
		
		// Hand lengths as parts of the clock radius clock_scale/2: hour 0.5, minute 0.85, second
		// 0.95; clock_scale 0.94 gives 0.235, 0.3995 and 0.4465.
		float second_h = clock_scale/2 - clock_scale/2*0.05f;
		float hour_len = clock_scale/2 - clock_scale/2*0.5f;
		
		if (hour != null)
		{
			if (hide_items ==true)
				hour.visible = false;
			else
				hour.visible = true;
			
			// Unless go_inanimate is set, enabled_animate_angle is cleared every frame.
			if (hour.go_inanimate == false)
				hour.enabled_animate_angle = false;
			
			if (clock_theme_enabled == true)
				hour_len *= 1.0f;
			
			// Height in height units; width follows the texture aspect s_ww/s_hh.
			float hand_h = wpix * hour_len / mScreenHeight;
			float hand_w = hour_len * (hour.s_ww / hour.s_hh) * wpix / mScreenWidth;
			
			// In display_mode 4 the hands show even while hide_items is set, except in
			// display_style 4.
			if (display_mode == 4)
			{
				hour.visible = true;
				if (display_style == 4)
					hour.visible = false;
			}
			
			float hand_x;
			float hand_y;
			if (clock_label != null)
			{
				hour.o_x = clock_label.o_x;
				hour.o_y = clock_label.o_y;
				hand_x = clock_label.o_x - hand_w/2;
				// The rectangle starts hour_pixel texels, scaled by s_hh, below the pivot:
				// hour_pixel 20 with s_hh 200 puts 10 percent of the hand below the centre.
				hand_y = clock_label.o_y - hour_pixel / hour.s_hh * hand_h;
			}else
			{
				hand_y = 0;
				hand_x = 0;
			}
			
			// 14:30:00 gives 14.5, reduced to 2.5, and an angle of 2.5*pi*360/12/180, about 1.309
			// rad.
			float hour_value = cur_hour + cur_minute / 60 + cur_second / 3600;
			if (hour_value >= 12)
				hour_value -= 12;
			
			// The sign follows clock_wise mirroring; without clock_wise the angle keeps its last
			// value.
			if (clock_wise != null)
			{
				if (clock_wise.vert_mirror)
					hour.angle = -(float) (hour_value * Math.PI * 360.0 / 12.0) / 180.0f;
				else
					hour.angle = (float) (hour_value * Math.PI * 360.0 / 12.0) / 180.0f;
			}
			
			if (hour_color != null)
				hour.color = hour_color;
			else
				hour.color = new float[] {1.0f, 0.75f, 0.0f, 0.75f};
			
			hour.convertTextToTriangleInfo (  hand_x*mScreenWidth, hand_y*mScreenHeight, hand_w*mScreenWidth, hand_h*mScreenHeight, hour.s_x, hour.s_y, hour.s_w, hour.s_h, hour.color) ;
		}else
			hour = (TextureObject) texture_list.get("hour");
		
		float minute_len = clock_scale/2 - clock_scale/2*0.15f;
		if (minute != null)
		{
			if (hide_items ==true)
				minute.visible = false;
			else
				minute.visible = true;
			
			if (display_mode == 4)
			{
				minute.visible = true;
				if (display_style == 4)
					minute.visible = false;
			}
			
			if (minute.go_inanimate == false)
				minute.enabled_animate_angle = false;
			
			if (clock_theme_enabled == true)
				minute_len *= 1.0f;
			
			float hand_h = wpix * minute_len / mScreenHeight;
			float hand_w = minute_len * (minute.s_ww / minute.s_hh) * wpix / mScreenWidth;
			
			float hand_x;
			float hand_y;
			if (clock_label != null)
			{
				minute.o_x = clock_label.o_x;
				minute.o_y = clock_label.o_y;
				hand_x = clock_label.o_x - hand_w/2;
				hand_y = clock_label.o_y - minute_pixel / minute.s_hh * hand_h;
			}else
			{
				hand_y = 0;
				hand_x = 0;
			}
			
			if (clock_wise != null)
			{
				// Only whole minutes are used, so the hand jumps once a minute; minute 45 gives
				// about 4.712 rad.
				if (clock_wise.vert_mirror)
					minute.angle = -(float) (cur_minute * Math.PI * 360.0 / 60.0) / 180.0f;
				else
					minute.angle = (float) (cur_minute * Math.PI * 360.0 / 60.0) / 180.0f;
			}
			
			if (minute_color != null)
				minute.color = minute_color;
			else
				minute.color = new float[] {1.0f, 0.85f, 0.0f, 0.75f};
			
			minute.convertTextToTriangleInfo (  hand_x*mScreenWidth, hand_y*mScreenHeight, hand_w*mScreenWidth, hand_h*mScreenHeight, minute.s_x, minute.s_y, minute.s_w, minute.s_h, minute.color) ;
		}else
			minute = (TextureObject) texture_list.get("minute");
		
		if (second != null)
		{
			if (hide_items ==true)
				second.visible = false;
			else
				second.visible = true;
			
			if (display_mode == 4)
			{
				second.visible = true;
				if (display_style == 4)
					second.visible = false;
			}
			
			if (second.go_inanimate == false)
				second.enabled_animate_angle = false;
			
			if (clock_theme_enabled == true)
				second_h *= 1.0f;
			
			float hand_h = wpix * second_h / mScreenHeight;
			float hand_w = second_h * second.s_ww / second.s_hh * wpix / mScreenWidth;
			
			float hand_x;
			if (clock_label != null)
			{
				second.o_x = clock_label.o_x;
				second.o_y = clock_label.o_y;
				hand_x = clock_label.o_x - hand_w/2;
				second_y = clock_label.o_y - second_pixel / second.s_hh * hand_h;
			}else
			{
				hand_x = 0;
			}
			
			// sweep smoothly unless the hand should tick
			if (second_step == false)
				cur_second += cur_millisecond / 1000;
			
			// 30.25 seconds gives 30.25*pi*360/60/180, about 3.168 rad.
			if (clock_wise != null)
			{
				if (clock_wise.vert_mirror)
					second.angle = -(cur_second * (float) Math.PI * 360 / 60) / 180;
				else
					second.angle = cur_second * (float) Math.PI * 360 / 60 / 180;
			}
			
			if (second_color != null)
				second.color = second_color;
			else
				second.color = new float[] {1.0f, 0.5f, 0.0f, 0.5f};
			
			second.convertTextToTriangleInfo (  hand_x*mScreenWidth, second_y*mScreenHeight, hand_w*mScreenWidth, hand_h*mScreenHeight, second.s_x, second.s_y, second.s_w, second.s_h, second.color) ;
		}else
			second = (TextureObject) texture_list.get("second");
		
		// Cleared after every reader of the flag has run, so each rewind lasts one frame.
		if (reset_animation == true)
			reset_animation = false;
		
		// Reset after the units have logged, so logging repeats once each time the total passes
		// 5000 ms.
		if (cummulative_lapse > 5000)
			cummulative_lapse = 0;
	}
	
	/**
	 * Lays out one prayer unit named by tahu_solat together with its parts in texture_list:
	 * _pre_notify and _notify above it, _color under it, plus _label and the _value text. When
	 * unit.linkObj names a sprite in the scene list, the given box is replaced by a square fitted
	 * to that tile. A drift step taken here passes its max_move_lapse on to every part.
	 */
	void draw_solat_small_unit(TextManager text_manager, String tahu_solat, TextureObject unit, float x, float y, float w, float h)
	{
		if (cummulative_lapse > 5000)
			Log.d(tag, "check-id:" + tahu_solat);
		
		float max_move_lapse = 0;
		// The link is made by set_random_position.
		if (unit.linkObj.length() > 0)
		{
			TextureObject link = mRenderer.sceneSprite.texture_list.get(unit.linkObj);
			if (link != null)
			{
				float link_x;
				float link_y;
				// An animated tile takes one step when its move_lapse reaches max_move_lapse;
				// temp_x and temp_y hold its drifting position and are seeded from x and y while
				// zero.
				if (unit.animated)
				{
					// move the linked background sprite one random step, bouncing off the screen edges
					if (link.move_lapse >= link.max_move_lapse)
					{
						max_move_lapse = link.max_move_lapse;
						if (link.temp_x == 0)
							link.temp_x = link.x;
						if (link.temp_y == 0)
							link.temp_y = link.y;
						
						// On a 320-pixel width the first shift is random in -106..106; a shift
						// that would leave the screen flips direction with a new size in 20..106,
						// and also narrows the later vertical roll to 20..106.
						int min_shift = -(int) mScreenWidth / 3;
						int max_shift = (int) mScreenWidth / 3;
						// A zero shift is rolled again, so a shift keeps its value from step to
						// step until a bounce changes it.
						if (link.x_shift == 0)
							link.x_shift = new Random().nextInt(max_shift - min_shift + 1) + min_shift;
						link.move_lapse = 0;
						
						float next_cx = link.temp_x + link.x_shift + link.w / 2;
						if (link.w / 2 + next_cx > mRenderer.mScreenWidth || next_cx - link.w / 2 < 0)
						{
							link.x_shift *= -1;
							max_shift = (int) mScreenWidth / 3;
							int shift = new Random().nextInt(max_shift - 19) + 20;
							if (link.x_shift < 0)
								link.x_shift = -shift;
							else
								link.x_shift = shift;
							min_shift = 20;
						}
						link.temp_x += link.x_shift;
						
						if (link.y_shift == 0)
							link.y_shift = new Random().nextInt(max_shift - min_shift + 1) + min_shift;
						
						float next_cy = link.temp_y + link.y_shift + link.h / 2;
						// A vertical bounce picks a size from 40 to a third of the height, 40..160
						// on a 480-pixel height.
						if (link.h / 2 + next_cy > mRenderer.mScreenHeight || next_cy - link.h / 2 < 0)
						{
							link.y_shift *= -1;
							int shift = new Random().nextInt((int) mScreenHeight / 3 - 39) + 40;
							if (link.y_shift < 0)
								link.y_shift = -shift;
							else
								link.y_shift = shift;
						}
						link.temp_y += link.y_shift;
					}
					// Pixel positions become screen fractions using the renderer's own screen
					// size.
					link_x = link.temp_x / mRenderer.mScreenWidth;
					link_y = link.temp_y / mRenderer.mScreenHeight;
				}else
				{
					link_x = link.x / mRenderer.mScreenWidth;
					link_y = link.y / mRenderer.mScreenHeight;
				}
				
				// The unit becomes a square of the tile's smaller side, centred in the tile: a 200
				// by 150 tile on 320 by 480 gives w 0.469 and h 0.3125.
				float size = link.h;
				if (link.w < link.h)
					size = link.w;
				w = size / mRenderer.mScreenWidth;
				h = size / mRenderer.mScreenHeight;
				x = link_x + link.w / mRenderer.mScreenWidth / 2 - w / 2;
				y = link_y + link.h / mRenderer.mScreenHeight / 2 - h / 2;
			}
		}
		
		TextureObject tHeader = (TextureObject)texture_list.get(tahu_solat + "_pre_notify");
		if (tHeader != null) 
		{
			tHeader.disable_animate = unit.disable_animate;
			if (max_move_lapse > 0)
				tHeader.max_move_lapse = max_move_lapse;
			
			// Icons are a tenth of the unit, at 75 percent of its height: pre_notify ends half an
			// icon left of centre and notify starts half an icon right of it, leaving a one-icon
			// gap; without pre_notify, notify is centred.
			float nw = w - w*0.9f;
			float nh = h - 0.9f*h;
			float y2 = y + (0.75f * h);
			float half = 0.5f * w;
			float x2 = x + (half - 3*nw/2);
			// Bright only when azan_notify is on and the icon's own display_mode is non-zero;
			// otherwise dim grey.
			if (azan_notify == true && tHeader.display_mode != 0)
				tHeader.color = new float[] {1, 1, 1, 0.75f}; 
			else
				tHeader.color = new float[] {0.45f, 0.45f, 0.45f, 0.45f}; 

			tHeader.convertTextToTriangleInfo (  x2*mScreenWidth, y2*mScreenHeight, nw*mScreenWidth, nh*mScreenHeight, tHeader.s_x, tHeader.s_y, tHeader.s_w, tHeader.s_h, tHeader.color) ;
			
			TextureObject notify = (TextureObject)texture_list.get(tahu_solat+ "_notify"); 
			if (notify != null)
			{
				notify.disable_animate = unit.disable_animate;
				if (max_move_lapse > 0)
					notify.max_move_lapse = max_move_lapse;
				
				float x3 = x + (half + nw/2);
				if (azan_notify == true && notify.display_mode != 0)
					notify.color = new float[] {1, 1, 1, 0.75f}; 
				else
					notify.color = new float[] {0.45f, 0.45f, 0.45f, 0.45f}; 
				
				notify.convertTextToTriangleInfo (  x3*mScreenWidth, y2*mScreenHeight, nw*mScreenWidth, nh*mScreenHeight, notify.s_x, notify.s_y, notify.s_w, notify.s_h, notify.color) ;
			}
		}else
		{ 
			TextureObject notify = (TextureObject)texture_list.get(tahu_solat+ "_notify"); 	
			if (notify != null)
			{
				notify.disable_animate = unit.disable_animate;
				if (max_move_lapse > 0)
					notify.max_move_lapse = max_move_lapse;
			
				float nw = w - w*0.9f;
				float nh = h - 0.9f*h;
				float y2 = y + (0.75f * h);
				float x2 = x + (0.5f * w - nw/2);
				if (azan_notify == true && notify.display_mode != 0)
					notify.color = new float[] {1, 1, 1, 0.75f}; 
				else
					notify.color = new float[] {0.45f, 0.45f, 0.45f, 0.45f}; 
				
				notify.convertTextToTriangleInfo (  x2*mScreenWidth, y2*mScreenHeight, nw*mScreenWidth, nh*mScreenHeight, notify.s_x, notify.s_y, notify.s_w, notify.s_h, notify.color) ;
			}
		}
				
		// The _color underlay copies the unit's visibility and box.
		tHeader = (TextureObject)texture_list.get(tahu_solat+ "_color");
		if (tHeader != null)
		{
			tHeader.visible = unit.visible;
			tHeader.color2 = solat_type_color;
			
			tHeader.disable_animate = unit.disable_animate;
			if (max_move_lapse > 0)
				tHeader.max_move_lapse = max_move_lapse;
 
			tHeader.convertTextToTriangleInfo (  x*mScreenWidth, y*mScreenHeight, w*mScreenWidth, h*mScreenHeight, tHeader.s_x, tHeader.s_y, tHeader.s_w, tHeader.s_h, tHeader.color);
		}
		
		// Given to the unit as well, so every part shares the tile's step timing.
		if (max_move_lapse > 0)
			unit.max_move_lapse = max_move_lapse;
		unit.convertTextToTriangleInfo (  x*mScreenWidth, y*mScreenHeight, mScreenWidth*w, mScreenHeight*h, unit.s_x, unit.s_y, unit.s_w, unit.s_h, unit.color);
		
		tHeader = (TextureObject)texture_list.get(tahu_solat+ "_label");
		if (tHeader != null)
		{
			if (hide_items ==true)
				tHeader.visible = false;
			else
				tHeader.visible = true;

			tHeader.disable_animate = unit.disable_animate;
			if (max_move_lapse > 0)
				tHeader.max_move_lapse = max_move_lapse;
			
			// The box is 75 percent of the unit width and 0.2h tall, 0.2h up; jawi and arabic use
			// a 2.2 times taller alternative and 85 percent width. If the texture aspect gives a
			// narrower width, that width and the alternative height are used: w 0.2, h 0.13 and
			// aspect 4 give 0.104 by 0.0312.
			float y2 = y + h/2*0.4f;
			float lw = w - (w*0.25f);
			float lh = h/4;
			lh = lh - (lh*0.2f);

			float lww = (tHeader.s_w - tHeader.s_x ) / (tHeader.s_h - tHeader.s_y );
			
			float tmp = 1.2f*lh;
			
			if (language.equals("jawi") || language.equals("arabic") )
			{
				tmp = lh*2.2f;
				y2 = y + tmp/2*0.2f;
				lw = w - (w*0.15f);
			}
			
			float tmp2 = lww * lh;
			if (tmp2 < lw)
			{
				lw = tmp2;
				lh = tmp;
			}
			
			float x2 = x + w/2 - lw/2;
			
			// fore_color, when set, replaces the pale green default for every label.
			if (fore_color != null)
				tHeader.color = fore_color;
			else
				tHeader.color = new float[] {0.85882354f, 1.0f, 0.85882354f, 1.0f};
		
			tHeader.convertTextToTriangleInfo (  x2*mScreenWidth, y2*mScreenHeight, lw*mScreenWidth, lh*mScreenHeight, tHeader.s_x, tHeader.s_y, tHeader.s_w, tHeader.s_h, tHeader.color);
		}	
		
		if (cummulative_lapse > 5000)
			Log.d(tag, "check-id:" + tahu_solat);
		 	
		TextObject solat_value = text_manager.getObject(tahu_solat+"_value");
		if (solat_value != null)
		{
			solat_value.disable_animate = unit.disable_animate;
			if (max_move_lapse > 0)
				solat_value.max_move_lapse = max_move_lapse;
			if (hide_items ==true)
				solat_value.visible = false;
			else
				solat_value.visible = true;

			// The time text is inset 17.5 percent on each side and spans 40 to 80 percent of the
			// unit height.
			float margin = 0.35f * w;
			solat_value.x = x + margin/2;
			float half = h/2;
			solat_value.y = y + 0.8f*half;
			solat_value.w = w - margin;
			solat_value.h = half - half*0.2f;
			
			if (cummulative_lapse > 5000)
				Log.d(tag, "id:" + tahu_solat + " visible:" + solat_value.visible);
		}
	}
}
