package com.ixremex.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.VideoView;
import com.bravivex.lib.DSolatCalc;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.GLRenderer;
import com.bravivex.lib.BravivexApplication;

import de.ailis.pherialize.MixedArray;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.os.Message;
import com.bravivex.lib.TextureObject;
import java.util.Calendar;
import android.util.Log;
import java.util.Random;
import com.bravivex.lib.TextObject;
import android.graphics.PointF;
import com.bravivex.lib.TextManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.StaticLayout;
import com.bravivex.lib.BitmapTexture;
import de.ailis.pherialize.Pherialize;
import java.io.File;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.TextPaint;
import com.bravivex.lib.FontChar;
import com.bravivex.lib.GLClockDesign;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GLSignageCore extends GLRenderer{

    /**
     * top_h and bottom_h are screen fractions reserved above and below the service list. Each
     * button height is derived from what remains, 1 - (0.09 + 0.1) = 0.81.
     */
    float top_h = 0.09f;
    float top_x = 0.0f;
    float top_w = 1.0f;
    float top_y = 0.0f;

    float bottom_h = 0.1f;
    /**
     * The bottom bar starts where the left panel ends (0.249) and spans the remaining 0.749 of the
     * width.
     */
    float bottom_x = 0.249f;
    float bottom_w = 0.749f;
    float bottom_y = 0.9f;

    float left_w = 0.249f;
    float left_x = 0.0f;
    float left_y = 0.08f;
    float left_h = 0.92f;

    float square_size = 0.105f;

    /**
     * These are copied from left_w and top_h once, when the object is built, for example x = 0.249
     * and y = 0.09. Changing left_w or top_h later does not move the content area. left_w and
     * top_h must stay declared above this line, or the initializers would read 0.
     */
    public float content_x = left_w;
    public float content_y = top_h;
    public float content_w = 0.749f;
    /**
     * content_h is the band the service stack is centred in. In update_service_button it is
     * only used to compute service_content_y.
     */
    public float content_h = 0.8f;

    /**
     * This is an independent copy of the content rectangle with the same starting values, so
     * content_* and rcontent_* can diverge.
     */
    public float rcontent_x = left_w;
    public float rcontent_y = top_h;
    public float rcontent_w = 0.749f;
    public float rcontent_h = 0.8f;

	float real_w = 0.0f;
    float real_h = 0.0f;

    float section_h = 0.0f;
    float section_w = 0.0f;

	public JSONObject js=null;

    private boolean inner_label_ontop = false;

    boolean clock_theme_enabled = false;
    public boolean position_changed = false;

 	float second_pixel = 0.0f;
 	float minute_pixel = 0.0f;
 	float hour_pixel = 0.0f;

 	/**
 	 * Indexed [day][slot], 7 by 5. Every flag starts false until set elsewhere.
 	 */
 	public boolean[][] auto_play_quran_day =  new boolean[7][5];

	public float[] backgnd_color = {0.75f, 0.75f, 0.75f, 0.65f};
   	public float[] backgnd_color2 = {0.95f, 0.95f, 0.00f, 0.45f};
    	
	public float hour_color[] = null;
	public float minute_color[] = null;
	public float second_color[] = null;
	
	public String venue_name = "";

	public boolean display_content = false; 
	float time_accumulated = 0.0f;
	
	public  JSONArray jarray=null;
	
	public int content_mode =  0;
	
	public float banner_duration = 0.0f;
	public int banner_index = -1;
	
	public int content_type = 0;
	
	//for video
	public VideoView videoView = null;
 
	
	public boolean query_request_issued =  false;
	public boolean banner_request_issued =  false;
    	
    public String waktustr = "";
    public String ActiveAzanStr = "";
    
    public boolean hide_items = false;

    public float[] solat_time_color = {0.85f, 0.85f, 0.00f, 0.95f};
       	    
    public float fore_color[] = {0.85882354f, 1.0f, 0.85882354f, 1.0f};
 	public float solat_type_color[] = {0.0f,0.95f,0.15f,0.88f};
 	
    public float digital_clock_color[] = {1.0f, 0.0f, 0.0f, 1.0f};

	public DSolatCalc solatcalc = null;
	
	public JSONObject jso = null;	
	public boolean back_posted = false;	
	public float solat_lapse = 0.0f;
	
    public boolean prefEnglish = false;
    public boolean pref24hrFormat = false;
    public boolean recalc_imp_date = false;

    public  String CountUpDownTime = "";    
	public  String ActiveAzanTime = "";
    public  String hijri_date = "";	    
    
    public boolean enlarge_calling_queue = true;
	boolean forced_mode = false;
	
	
	public float page_scale = 1.0f;
	
	float mode_time_lapse = 0.0f;
	float forced_blink_duration = 0.0f;
	
	/**
	 * Durations are in seconds. 5.0f * 60 = 300 s, and time_to_iqomah and solat_time give 600 s
	 * and 900 s.
	 */
	float prior_to_azan = 5.0f * 60; //default
	float time_to_iqomah = 10.0f * 60;
	float solat_time = 15.0f * 60;
	
	public float temp_duration = 0.0f;
	/**
	 * 3.0f * 60 = 180 s.
	 */
	public float azan_duration = 3.0f*60;  //default
	
	boolean azan_mode = false;
	public int forced_type = 0;
	
	public int get_img = 0;
	
	public boolean forced_solat = false; 
	
	protected int cur_day = 0;
	
	public boolean dhuha_enabled = false;
	public boolean ImsakEnabled = true;
	
   	protected String venueid = "";

   	private boolean global_scroll = true;
	public boolean auto_change_position = true;
	public boolean banner_video_enabled = true;
	    
    public float mWidth = 0.0f;
    public float xoffset = 0.0f;
    public float mHeight = 0.0f;
    public boolean start_animation = false;
    
	public int line2_count = 0;
	public int line_count = 0;
	
	public float txt_h = 0.0f;
	public boolean start_split = false;
	public boolean started = true;
	
	public int start_i = 0;
	
    float line_lapse = 0.0f;
	public int scroll_type=1;
    
    public float mWidth2 = 0.0f;
    public float mHeight2 = 0.0f;

    public boolean scroll_enabled = true;
    
    public boolean horiz_scroll = false;
    public boolean allow_backgnd_video = false;
    public boolean backgnd_video_toggle = false;
    
    
    //for queue no
    public boolean enlarge_count_down = true;
    public boolean i_first = false;
    
    /**
     * 35f * 60 = 2100 s.
     */
    public float line_wait = 35f * 60;

	public boolean float_enabled = false;
	
    float waktu_yy = 0.02f;
    float waktu2_yy = 0.02f;

	public String banner_id = "a";
	public String fader_id = "b";
	public boolean reduced_mode = false;
	public boolean last_reduced_mode = false;
	public boolean play_quran_mode = false;
	
	public float play_quran_duration = 0.0f;
	public int ioffset = 0;
	
	private boolean last_forced_mode = false;
	public long last_insert = 0;
	
	public boolean banner_started = false;
	
	boolean setting_back_in_progress = false;
	
	public JSONArray jsonArray = new JSONArray(); 
	public JSONArray sectionArray = new JSONArray(); 
	public JSONArray service_array = new JSONArray(); 
	public boolean right_mode = false;
	public boolean queue_display_mode = false;
	public boolean init_done = false;
	
	public boolean solat_time_pause = true;
	public boolean count_down_enable = true; 
	
	public boolean always_reduced_mode = false;
	
	public int total_queue_unit = 4;
	/**
	 * Four characters, matching total_queue_unit = 4.
	 */
	public String queue_num="0000";
	
	public int total_blink = 24;
	/**
	 * total_blink starts below this ceiling (24 against 30).
	 */
	public int max_total_blink = 30; 
	public long blink_lapse = 0;
	public long queue_scroll_lapse = 0;   
		
	public boolean display_time_lapse = false;
	public ArrayList<MixedArray> queue_list = new ArrayList<MixedArray>();  
	
	public String day_string = "days";
	public String days_string = "days";
	public boolean bscroll_text_enabled = true;
	public boolean bscroll_started = false;
	
	public int imp_date_index = 0;
	    
	public boolean imp_texture_generated = false;
	public boolean disable_content = false;
	
	public boolean right_align = false;	
	public boolean change_enabled = false;
	
	public boolean horizontal_align = false;
	
	public boolean top_align = false;	

	public boolean small_analog_clock = false;
	
	public boolean content_random_reduced_enabled = true;
	public boolean content_reduced_flag = false;
	public boolean display_hijri_date = false;
	
	private boolean change_enabled_toggle = false;
	
	public boolean section_enabled = false;
	public boolean doctor_listing = false;
	public boolean doctor_list_enabled = false;
	
	public boolean last_solat_time_pause = false;
	public JSONArray sp_array = null;
	public JSONArray img_array = null;
	public JSONArray rect_array = null;

	public JSONArray all_banner = null; 
	public boolean brect = false;

	float start_x = 0.0f;
	
	float doclist_lapse = 0.0f;
	public int doclist_index = 0;
	public int square_rotation = 0;
	
	public boolean service_restart = false;
	
	public boolean second_visible = false;
    /**
     * These colour arrays are assigned by reference to many sprites and labels. Changing an
     * array's contents recolours every element that shares it.
     */
	public float[] top_backgnd_color = {0.0f, 0.0f, 1.0f, 0.5f};
	public float[] title_color = {1.0f, 1.0f, 1.0f, 1.0f};
	public float[] theme_color_qunit = {0.0f, 0.0f, 1.0f, 0.5f};
	public float[] theme_color_subqunit = {0.0f, 0.0f, 1.0f, 0.35f};

	public float[] doctor_list_backgnd_color = {0.0f, 0.0f, 1.0f, 0.45f};

	//time lapse
	public float[] qtime_lapse_backgnd_color = {0.0f, 0.6f, 0.0f, 0.7f};
	
	public float[] count_down_color = {0.0f, 0.6f, 0.0f, 0.7f};

	//scroll message
	public float[] scroll_text_color = {1.0f, 1.0f, 1.0f, 1.0f};

	public float[] section_backgnd_color = {1.0f, 1.0f, 1.0f, 1.0f}; 

	public float[] counter_color = {1.0f, 1.0f, 1.0f, 1.0f}; 
	public float[] qtime_lapse_text_color = {1.0f, 1.0f, 1.0f, 1.0f}; 
	public float[] number_text_color = {1.0f, 1.0f, 1.0f, 1.0f};
	public float[] number_blink_color = {1.0f, 0.0f, 0.0f, 1.0f};
	
	public float[] button_back_color = {0.0f, 0.0f, 1.0f, 0.8f};	
	public float[] service_cap_color = {1.0f, 0.0f, 0.0f, 1.0f};
	public float[] service_text_color = {1.0f, 1.0f, 1.0f, 1.0f};
	
	public float[] queue_info_backgnd_color = {1.0f, 1.0f, 1.0f, 0.6f};;
	public float[] queue_info_title_color = {0.0f, 0.0f, 0.0f, 1.0f};;
	public float[] queue_info_val_color = {1.0f, 0.5f, 0.0f, 1.0f};;
	
	public float[] calendar_color = {1.0f, 1.0f, 1.0f, 1.0f};
	public float[] rotate_text_color = {1.0f, 1.0f, 1.0f, 1.0f};
	    
	public boolean round_rect_unit = true;

	public boolean printer_display_mode = false;
	public boolean section_rotate = false;
	public boolean solat_time_listing = false;
	public boolean solat_time_list_toggle = false;

	/**
	 * Declared as a float, although the value is a whole number.
	 */
	private float bitmap_height = 2200;
	
	public boolean single_mode = false;
	public boolean two_column_print_display = false;
	public boolean potrait_mode = false;
	public boolean display_prompt = false;
	public boolean prompt_visible = false;
	public boolean queue_info = false;
	public String service_selected = "";
	public boolean display_docid = false;
	public boolean hide_rotating_name_calendar = false;


	public int suraID = 0;
    public int verseID = 0;

	public int vol = 0;
	public float download_progress = 0.0f;
	public boolean quran_start_playing = false;

	public float h1 = 0;
	public float h2 = 0;
	
	public float num_w = 0;
	public float num_h = 0;
	public float num_x = 0;
	public float num_y = 0;
	public float play_duration = 0;
	
	public float num_xx = 0;
	public float num_yy = 0;
	public float num_ww = 0;
	public float num_hh = 0;
		
	public boolean display_translate = true;
	public boolean delay_enabled = false;
	public boolean translation_only = false;
	public boolean display_translation = false;
	public boolean forced_quran = false;
	public boolean isDelayed = false;
	

	protected int prev_position_mode = 0;
	public boolean enable_autoplay_quran = false;
	public float duration_prior_to_azan = 20;
	
	public boolean digital_mode = false;
	public boolean clock_square_backgnd = false;
	public boolean tawaf_direction = false;
	private boolean isClock_theme_enabled = false;
	
	public boolean auto_play_quran_stopped = false;
	public boolean auto_play_mode = false;
	    
	public boolean count_down_square_backgnd = false;
	
	public boolean solat_time_square_backgnd = false;
	
    String language = "english";
    /**
     * Index 0 is January. months_malay follows the same order, so one month index serves both
     * arrays.
     */
    public String [] months = {"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG",
			"SEP", "OCT", "NOV", "DEC"};
	public String [] months_malay = {"JAN", "FEB", "MAC", "APR", "MEI", "JUN", "JUL", "OGO",
			"SEP", "OKT", "NOV", "DIS"};    
	double  time_to_iqomah_count = 0.0;
	
	public boolean disable_clock_rotate = false;
	public boolean disable_countdown_rotate = false;
	
	public boolean enable_committee_display = false;
	public boolean committee_display_toggle = true;
	public int committee_display_rotation_count = 0;
	public int committee_display_rotation = 1;
	public float committe_display_max_time = 5000;
	
	private boolean x_shifted = false;
	public boolean square_mode = false;
	
	public boolean mode_set = false;
	
	//for banner
	public float aspect_ratio = 1.77778f;	
	public float fo_aspect_ratio = 1.77778f;
	public boolean keep_aspect_ratio = true;
	private float display_ratio = 0.0f;
	
	public int max_square_rotation = 1;
	public int quadrant = 0;
	
	public boolean square_horiz_scroll = false;
	public boolean square_horiz_scroll_mode = false;
	
	public boolean vert_scroll_toggle = false;
	
	public boolean reload_hijri = false;
	
	public boolean simulate_error = false;
	public boolean show_banner_when_play_quran = false;
	public boolean show_banner_small_when_play_quran = false;
	
	private int delay_count = 0;
	public boolean phoneno_entry = false;
	public String phoneno = "";
	
	DatabaseHandler mOpenHelper;
	public double GLT = 0;
	public double GBT = 0;
	public double HGT = 0;
	public double GMT = 0;
	
    public GLSignageCore(Context context, String venueid){
    	// The GLRenderer constructor must run before any field here is touched. mContext, used
    	// further down, is expected to come from it.
    	super(context);
    	this.venueid = venueid;
    	action_pointer = false;
    	    	
    	save_text_textureid = true;
    	text_overriden = true;
		// mOpenHelper must be assigned before the meta-data reads below.
		mOpenHelper = BravivexApplication.getHelper(context);
		
		// Integer.valueOf throws NumberFormatException if the stored day is not a decimal integer.
		// Nothing here catches it, so it propagates out of the constructor.
		cur_day = Integer.valueOf(mOpenHelper.get_meta_data("current", "day","0"));
		
		String val = "";
		// With an empty venue id, the lookup uses the literal section name "venueid" rather than a
		// per-venue section.
		if (venueid.length() == 0)
			 val = mOpenHelper.get_meta_data("venueid","imsak_enable", "1");
		else
			val = mOpenHelper.get_meta_data(venueid,"imsak_enable", "1");
		
		// Only an exact "0" disables Imsak. Any other stored value, or the default "1", leaves it
		// enabled.
		if (val.equals("0"))
			ImsakEnabled = false;
		
		if (venueid.length() == 0)
			 val = mOpenHelper.get_meta_data("venueid","dhuha_enable", "1");
		else
			val = mOpenHelper.get_meta_data(venueid,"dhuha_enable", "1");
		
		// Only an exact "0" clears dhuha_enabled. No branch here sets it true, so it stays at its
		// field default otherwise.
		if (val.equals("0"))
			dhuha_enabled = false;

		// Unlike the lookups above, this one passes venueid as the section even when it is empty.
		String sections = mOpenHelper.get_meta_data(venueid,"sections");
		if (!sections.isEmpty()) {
			try {
				sectionArray = new JSONArray(sections);
			} catch (JSONException e) {
				
			}
		}
	
		// Solat parameters live under "solat_param", or "solat_param_" plus the venue id, for
		// example "solat_param_12" for venue "12".
		String section="solat_param";
		if (!venueid.isEmpty())
			section = "solat_param_"+venueid;

		// Subuh gates the whole block. If it is empty, no prayer entries are loaded at all, even
		// when Zohor through Jumaat are stored.
		String params = mOpenHelper.get_meta_data(section,"Subuh");
		if (!params.isEmpty()) {
			JSONObject param;
			try {
				param = new JSONObject(params);
				// Entries are appended in the fixed order Subuh, Zohor, Asar, Maghrib, Isyak,
				// Jumaat. A skipped empty entry shifts the later ones down, so an index into
				// jsonArray maps to a prayer only when every earlier one was present.
				jsonArray.put(param);
				params =  mOpenHelper.get_meta_data(section,"Zohor");
		
				if (!params.isEmpty()) {
					param = new JSONObject(params);
					jsonArray.put(param);
				}
				
				params =  mOpenHelper.get_meta_data(section,"Asar");
				if (!params.isEmpty()) {
					param = new JSONObject(params);
					jsonArray.put(param);
				}
				
				params =  mOpenHelper.get_meta_data(section,"Maghrib");
				if (params.length() > 0) {
					param = new JSONObject(params);
					jsonArray.put(param);
				}
				
				params =  mOpenHelper.get_meta_data(section,"Isyak");
				if (params.length() > 0) {
					param = new JSONObject(params);
					jsonArray.put(param);
				}
				
				params =  mOpenHelper.get_meta_data(section,"Jumaat");
				if (params.length() > 0) {
					param = new JSONObject(params);
					jsonArray.put(param);
				}
			} catch (JSONException e) {
			}
		}		
		
		// This is created after the prayer parameters are loaded, and before the location values
		// are read.
		solatcalc = new DSolatCalc(context);
		
		// Location settings are read as strings from the default shared preferences. Each falls
		// back to the literal just before it when the key is absent.
		SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
  		String str = "3.1597";
  		// Float.valueOf parses in float precision and the result is widened to double. A stored
  		// latitude is therefore kept to about 7 significant digits. A non-numeric preference
  		// string throws NumberFormatException out of the constructor.
  		GLT = Float.valueOf(defaultSharedPreferences.getString("LAT", str));
  		str = "101.7";
  		GBT = Float.valueOf(defaultSharedPreferences.getString("LONG", str));
  		str = "0";
  		HGT = Float.valueOf(defaultSharedPreferences.getString("HEIGHT2", str));
  		str = "8";
  		// GMT2 defaults to "8", giving GMT = 8.0.
  		GMT = Float.valueOf(defaultSharedPreferences.getString("GMT2",str));
  	        		
  		// This defaults to 12-hour format when the preference was never set.
  		pref24hrFormat = defaultSharedPreferences.getBoolean("pref24hrFormat", false);

    }


	/**
	 * Each JSON lookup is wrapped in its own try so that a bad entry leaves earlier values in
	 * place instead of aborting the label update.
	 */
	void setup_source_coor(String solat){

		if(solat.equals("Isyak")){
			if(jsonArray.length()>=5){
				try {
					JSONObject json_obj = jsonArray.getJSONObject(4);
					prior_to_azan = json_obj.optInt("prior_azan_int");
					time_to_iqomah = json_obj.optInt("iqamah_int");
					solat_time = json_obj.optInt("solat_int");
				} catch (JSONException e) {
				}					
			}
			// While the lapse is still Maghrib, the iqamah and solat durations come from Maghrib's
			// entry, overwriting Isyak's, while prior_to_azan stays Isyak's.
			if(solatcalc.LapseStr.equals("Maghrib")){
				if(jsonArray.length()>=4){
					try {
						JSONObject json_obj = jsonArray.getJSONObject(3);
						time_to_iqomah = json_obj.optInt("iqamah_int");
						solat_time = json_obj.optInt("solat_int");
					} catch (JSONException e) {
					}					
				}
			}
		}

		String key;

		if(solat.equals("Tahajjud")){
			key = "tahajud";
		}else if(solat.equals("Sahur")){
			key = "sahur";
		}else if(solat.equals("Imsak")){
			key = "imsak";
			if(jsonArray.length()>=5){
				try {
					// Imsak takes the Subuh timings only right after Isyak; otherwise the previous
					// values are left unchanged.
					if(solatcalc.LapseStr.equals("Isyak")){
						JSONObject json_obj = jsonArray.getJSONObject(0);
						prior_to_azan = json_obj.optInt("prior_azan_int");
						time_to_iqomah = json_obj.optInt("iqamah_int");
						solat_time = json_obj.optInt("solat_int");
					}
				} catch (JSONException e) {
				}					
			}
		}else if(solat.equals("Subuh")){
			key = "fajr";
			if(jsonArray.length()>=1){
				try {
					JSONObject json_obj = jsonArray.getJSONObject(0);
					prior_to_azan = json_obj.optInt("prior_azan_int");
					time_to_iqomah = json_obj.optInt("iqamah_int");
					solat_time = json_obj.optInt("solat_int");
				} catch (JSONException e) {
				}					
			}
		}else if(solat.equals("Syuruk")){
			key = "syuruk";
			if((solatcalc.LapseStr.equals("Subuh"))&&(jsonArray.length()>=1)){
				try {
					JSONObject json_obj = jsonArray.getJSONObject(0);
					time_to_iqomah = json_obj.optInt("iqamah_int");
					solat_time = json_obj.optInt("solat_int");
				} catch (JSONException e) {
				}					
			}
		}else if(solat.equals("Dhuha")){    
			key = "dhuha";
		}else if(solat.equals("Zohor")){
			key = "zohor";
			if(jsonArray.length()>=2){
				try {
					JSONObject json_obj = jsonArray.getJSONObject(1);
					// Friday (Calendar.DAY_OF_WEEK 6), the simulate flag, or day_index 5 with its
					// column-1 flag set swaps Zohor for the jumaat entry at index 5 and its key;
					// without index 5 the Zohor timings stay but the jumaat key is still used.
					if(6==Calendar.getInstance().get(Calendar.DAY_OF_WEEK)||(solatcalc.simulate_jummaat)||((auto_play_quran_day[solatcalc.day_index][1])&&(solatcalc.day_index==5))){
						if(jsonArray.length()>=6){
							json_obj = jsonArray.getJSONObject(5);
						}
						key = "jumaat";
					}
					prior_to_azan = json_obj.optInt("prior_azan_int");
					time_to_iqomah = json_obj.optInt("iqamah_int");
					solat_time = json_obj.optInt("solat_int");
				} catch (JSONException e) {
				}					
			}
		}else if(solat.equals("Asar")){
			key = "asar";
			if(jsonArray.length()>=3){
				try {
					JSONObject json_obj = jsonArray.getJSONObject(2);
					prior_to_azan = json_obj.optInt("prior_azan_int");
					time_to_iqomah = json_obj.optInt("iqamah_int");
					solat_time = json_obj.optInt("solat_int");
				} catch (JSONException e) {
				}					
			}
			// While Zohor (or Friday's jumaat) is still in lapse, its iqamah and solat durations
			// replace Asar's; the day_index rule used for Zohor is not applied here.
			if(solatcalc.LapseStr.equals("Zohor")){
				if(jsonArray.length()>=2){
					try {
						JSONObject json_obj = jsonArray.getJSONObject(1);
						if(6==Calendar.getInstance().get(Calendar.DAY_OF_WEEK)||(solatcalc.simulate_jummaat)){
							if(jsonArray.length()>=6){
								json_obj = jsonArray.getJSONObject(5);
							}
						}
						time_to_iqomah = json_obj.optInt("iqamah_int");
						solat_time = json_obj.optInt("solat_int");
					} catch (JSONException e) {
					}					
				}
			}
		}else if(solat.equals("Maghrib")){
			key = "maghrib";
			if(jsonArray.length()>=4){
				try {
					JSONObject json_obj = jsonArray.getJSONObject(3);
					prior_to_azan = json_obj.optInt("prior_azan_int");
					time_to_iqomah = json_obj.optInt("iqamah_int");
					solat_time = json_obj.optInt("solat_int");
				} catch (JSONException e) {
				}					
			}
			if(solatcalc.LapseStr.equals("Asar")){
				if(jsonArray.length()>=3){
					try {
						JSONObject json_obj = jsonArray.getJSONObject(2);
						time_to_iqomah = json_obj.optInt("iqamah_int");
						solat_time = json_obj.optInt("solat_int");
					} catch (JSONException e) {
					}					
				}
			}
		}else{
			key = "isyak";
		}
		try {	
			JSONObject json_obj = jso.getJSONObject(key);
			// The texture box is stored as fractions of the texture size: s_x = x / s_width and
			// s_w = (x + w) / s_width, so s_w is the right edge, not a width.
			if(json_obj != null){
				TextureObject	texture = sceneSprite.texture_list.get("solat_type");
				if(texture != null){
					texture.s_x = json_obj.optInt("x") / texture.s_width;
					texture.s_y = json_obj.optInt("y") / texture.s_height;	
					texture.s_w = (json_obj.optInt("x") + json_obj.optInt("w")) / texture.s_width;
					texture.s_h = (json_obj.optInt("h") + json_obj.optInt("y")) / texture.s_height;

					texture = sceneSprite.texture_list.get("zohor_label");
					if(texture != null){
						if(6==Calendar.getInstance().get(Calendar.DAY_OF_WEEK)||(solatcalc.simulate_jummaat)||((auto_play_quran_day[solatcalc.day_index][1])&&(solatcalc.day_index==5))){
							key = "jumaat";
						}else{
							key = "zohor";
						}
						json_obj = jso.getJSONObject(key);
						if(json_obj != null){
							texture.s_x = json_obj.optInt("x") / texture.s_width;
							texture.s_y = json_obj.optInt("y") / texture.s_height;	
							texture.s_w = (json_obj.optInt("x") + json_obj.optInt("w")) / texture.s_width;
							texture.s_h = (json_obj.optInt("h") + json_obj.optInt("y")) / texture.s_height;
						}
					}

					// Message 306 is posted only once per azan while back_posted stays true;
					// whoever clears back_posted re-arms it.
					if (ActiveAzanStr.length() > 0) {
						if (!back_posted) {
							back_posted = true;
							Message msg = new Message();
							msg.what = 306;
							mMsgHandler.sendMessage(msg);
						}
					}
				}
			}
		} catch (JSONException e) {
		}
	}

	// Days from the current Hijri date to the given Hijri day and month, with months alternating 30 and 29 days
	int calc2day(int day, int month){
		int days =0;
		int total_day=0;
		// Month after the current Hijri month: subtract today's day, add each month from h_m up to
		// the target (odd months 30 days, even 29), then add the target day. E.g. h_m=1, h_d=10,
		// month=3, day=5 gives -10+30+29+5=54.
		if(month>solatcalc.h_m){
			days = -solatcalc.h_d;
			for (int x = solatcalc.h_m; x < month; x++) {
				if (x%2==1) {
					days = days +30;
				} else {
					days = days + 29;
				}
			}
			total_day = days + day ;
		}else if(month==solatcalc.h_m){
			// A day earlier in the current month, or today itself, gives 0 rather than a negative
			// count or a full year ahead.
			if(day>solatcalc.h_d){
				total_day = day - solatcalc.h_d;
			}else{
				total_day = 0;
			}
		}else{
			// Target month already passed this year: count to the end of month 12, wrap to month
			// 1, then run up to the target, so the result always lands in the next year.
			days = -solatcalc.h_d;
			for (int x = solatcalc.h_m; x <= 12; x++) {
				if (x%2==1) {
					days = days +30;
				} else {
					days = days + 29;
				}
			}
			for (int x = 1; x < month; x++) {
				if (x%2==1) {
					days = days +30;
				} else {
					days = days + 29;
				}
			}
			total_day = days+day;
		}
		return(total_day);
	}
	/**
	 * Ignored before init_done, when the value is unchanged, or while setting back is in progress;
	 * otherwise it repositions the scene and reports the new image through message 410.
	 */
	void set_img(int value){

		if((init_done)&&(value != get_img)){
			if(!setting_back_in_progress){
				get_img = value;
				position_change(prev_position_mode);

				Message msg = new Message();
				msg.what = 410;							
				msg.arg1 = get_img;
				mMsgHandler.sendMessage(msg);

			}
		}

	}

	void set_mode(int new_mode){
		if(new_mode != display_mode){
			display_mode = new_mode;
			if (display_mode > 0) {
				if (solatcalc.imp_dates_array != null){
					// Advances to the next important date on each switch into a positive mode,
					// wrapping to 0 at the end of the array.
					if(imp_date_index < solatcalc.imp_dates_array.length()){
						imp_date_index++;
					}
					if(imp_date_index >= solatcalc.imp_dates_array.length()){
						imp_date_index = 0;
					}

					try{
						// The first time, message 4000 is sent to build the texture for the
						// current entry; later switches only read its quadrant, defaulting to 0
						// when the key is absent.
						if(!imp_texture_generated){
							imp_texture_generated = true;
							Message msg = new Message();
							msg.what = 4000;		
							msg.obj = solatcalc.imp_dates_array.getJSONObject(imp_date_index);	
							mMsgHandler.sendMessage(msg);
						}else{
							if (solatcalc.imp_dates_array.getJSONObject(imp_date_index).has("quadrant")) {
								quadrant = solatcalc.imp_dates_array.getJSONObject(imp_date_index).optInt("quadrant");
							} else {
								quadrant = 0;
							}
						}
					}catch(JSONException e){

					}
				}
			} else {
				// In mode 0 the list view alternates on each entry when listing is on, and is
				// forced off otherwise.
				if (solat_time_listing){
					solat_time_list_toggle = !(solat_time_list_toggle);
				} else {
					solat_time_list_toggle = false;
				}
			}
		}   			
	}

/**
 * Renderer that keeps the layout regions (top, bottom, left, content) as fractions of the screen
 * and runs the per-frame content and banner scheduling. Each region is an x, y, w, h in the 0..1
 * range, and the rcontent_* fields hold the area actually used for the content.
 */
    /* layout information for square mode */
    /*for content */
    /* for main scroller  */

    /* recomputes the top, bottom, left and content regions for the given position mode */
    void position_change (int prev_position) {
        // The modes are: 0 is content on the right with the panel on the left, 1 is mirrored, 2
        // and 3 are half-width content on the left or right over a full-width panel, and 4 to 6
        // use fixed content boxes with the panel beside or without it. Any other value leaves
        // every region as it was, but still records the mode and raises position_changed.
        switch (prev_position) {
            case 0:
                {
                    top_h = 0.085f;
                    top_x = 0.0f;
                    top_w = 1.0f;
                    top_y = 0.0f;
                    if (potrait_mode) {
                        top_h = 0.045f;
                    }

                    if (play_quran_mode) {
                        top_h = 0.153f;
                    }
                    left_w = 0.249f;
                    left_x = 0.0f;
                    left_y = top_h;
                    left_h = 0.92f;
                    bottom_h = 0.140f;
                    if (potrait_mode) {
                        bottom_h = 0.025f;
                    }

                    content_x = 0.249f;
                    content_y = top_h;
                    left_y = top_h;

                    content_w = 0.746f;
                    content_h = 1.0f - (top_h + bottom_h);
                    // Width is worked out from the height so the content keeps a 16:9 shape in
                    // pixels. For example, on 1920x1080 with content_h 0.775, content_w =
                    // 0.775*1080*1.77778/1920, which is about 0.775.
                    content_w = content_h * mScreenHeight * 1.77778f / mScreenWidth;
                    if ((!horizontal_align) && disable_content) {
                        // When content is disabled in vertical layout, the shape used is 1.6:1
                        // instead, so the left panel gets a little more room.
                        content_w = content_h * mScreenHeight * 1.6f / mScreenWidth;
                    }

                    // The left panel takes whatever width the content leaves, minus 4 pixels. The
                    // 2-pixel offset below places the content after a 2-pixel gap.
                    left_w = 1.0f - (content_w + 4.0f / mScreenWidth);
                    content_x = left_w + 2.0f / mScreenWidth;
                    bottom_x = content_x;
                    bottom_w = content_w;
                    left_h = 1.0f - (top_h + bottom_h);

                    bottom_y = content_y + content_h;
                    if (!potrait_mode) {
                        content_y += 0.035f;
                        bottom_h -= 0.035f;
                        bottom_y += 0.035f;
                    }
                    // This overwrites the bottom_y set above, so the bar always ends at the screen
                    // edge. The 0.035 shift only lasts through the change to bottom_h.
                    bottom_y = 1.0f - bottom_h;


                    // Floating queue mode swaps the docked layout for a preset rectangle. It
                    // breaks out early so rcontent covers the whole screen and not the content
                    // box.
                    if (float_enabled && queue_display_mode) {
                        content_x = 0.005f;
                        content_y = 0.09f;
                        content_w = 0.746f;
                        // Here the height is derived from a fixed width to keep 16:9. For example,
                        // 0.746*1920/1.77778/1080 is about 0.746. It is then centred on a nominal
                        // 0.80 band.
                        content_h = (content_w * mScreenWidth) / 1.77778f / mScreenHeight;
                        content_y -= (content_h - 0.80f) / 2.0f;

                        if (horizontal_align) {
                            if (top_align) {
                                content_x = 0.18675f;
                                content_y = 0.169575f;
                                content_w = 0.746f;
                                content_h = 0.800f;
                                content_w = content_h * mScreenHeight * 1.77778f / mScreenWidth;
                            } else {
                                content_x = 0.18675f;
                                content_y = 0.01f - 0.0025f;
                                content_w = 0.746f;
                                content_h = 0.800f;
                                content_w = content_h * mScreenHeight * 1.77778f / mScreenWidth;
                            }
                            left_w = 0.166f;
                            left_x = 0.0f;
                            left_y = 0.0850f;
                            left_h = 0.92f;
                        }

                        rcontent_x = 0.0f;
                        rcontent_y = 0.0f;
                        rcontent_w = 1.0f;
                        rcontent_h = 1.0f;
                        break;
                    }  // float_enabled && queue_display_mode

                    rcontent_x = content_x;
                    rcontent_y = content_y;
                    rcontent_w = content_w;
                    rcontent_h = content_h;

                }
                break;
            case 1:  // display mode 1
            {
                top_h = 0.085f;
                top_x = 0.0f;
                top_w = 1.0f;
                top_y = 0.0f;
                if (potrait_mode) {
                    top_h = 0.045f;
                }
                if (play_quran_mode) {
                    top_h = 0.153f;
                }
                left_w = 0.249f;
                left_x = 0.751f;
                left_y = top_h;
                left_h = 0.92f;
                bottom_h = 0.14f;

                if (potrait_mode) {
                    bottom_h = 0.025f;
                }
                content_h = 1.0f - (top_h + bottom_h);
                // The content is pinned 2 pixels in from the left edge, and the panel starts 2
                // pixels after the content ends.
                content_x = 2.0f / mScreenWidth;

                content_y = top_h;
                content_w = content_h * mScreenHeight * 1.77778f / mScreenWidth;
                if ((!horizontal_align) && disable_content) {
                    content_w = content_h * mScreenHeight * 1.6f / mScreenWidth;
                }

                left_w = 1.0f - (content_w + 4.0f / mScreenWidth);
                left_x = content_x + content_w + 2.0f / mScreenWidth;
                left_h = 1.0f - (top_h + bottom_h);

                // The bottom bar here keeps a fixed width and does not follow content_w as it does
                // in mode 0.
                bottom_x = 0.005f;
                bottom_w = 0.749f;

                if (!potrait_mode) {
                    content_y += 0.035f;
                    bottom_h -= 0.035f;
                    bottom_y += 0.035f;
                }
                bottom_y = 1.0f - bottom_h;

                if (float_enabled && queue_display_mode) {
                    content_x = 0.249f;
                    content_y = 0.09f;
                    content_w = 0.746f;
                    content_h = (content_w * mScreenWidth) / 1.77778f / mScreenHeight;
                    content_y -= (content_h - 0.80f) / 2.0f;
                    if (horizontal_align) {
                        if (top_align) {
                            content_x = 0.062250003f;
                            content_y = 0.169575f;
                            content_w = 0.746f;
                            content_h = 0.800f;
                            content_w = content_h * mScreenHeight * 1.77778f / mScreenWidth;
                        } else {
                            content_x = 0.062250003f;
                            content_y = 0.01f - 0.0025f;
                            content_w = 0.746f;
                            content_h = 0.800f;
                            content_w = content_h * mScreenHeight * 1.77778f / mScreenWidth;
                        }
                        left_w = 0.166f;
                        // The panel is kept flush to the right edge of the screen.
                        left_x = 1.0f - left_w;
                        left_y = 0.0850f;
                        left_h = 0.92f;
                    }

                    rcontent_x = 0.0f;
                    rcontent_y = 0.0f;
                    rcontent_w = 1.0f;
                    rcontent_h = 1.0f;
                    break;
                }
                rcontent_x = content_x;
                rcontent_y = content_y;
                rcontent_w = content_w;
                rcontent_h = content_h;
            }
            break;
            case 2:
            {
                content_x = 0.005f;
                content_y = 0.095f;
                content_w = 0.49f;
                // The height gives a 16:9 box for a width of 0.49, less a 0.01 margin.
                content_h = 0.490f * mScreenWidth / 1.77778f / mScreenHeight - 0.01f;

                bottom_x = 0.0f;
                bottom_w = 1.0f;

                left_w = 1.0f;
                left_x = 0.0f;
                // These modes do not reset top_h or bottom_h. They reuse whatever values the last
                // mode left.
                left_y = content_y + content_h;
                if (top_align) {

                    left_y = top_y + top_h;
                }
                left_h = 1.0f - (left_y + bottom_h);

                if (top_align) {
                    // With top alignment the panel sits under the top bar, and the content moves
                    // down below the panel.
                    left_h = 1.0f - (left_y + bottom_h + content_h);
                    content_y = left_y + left_h + 0.005f;
                }

                rcontent_x = content_x;
                rcontent_y = content_y;
                rcontent_w = content_w;
                rcontent_h = content_h;
            }
            break;
            case 3:
            {
                content_x = 0.505f;
                content_y = 0.095f;
                content_w = 0.49f;
                content_h = 0.490f * mScreenWidth / 1.77778f / mScreenHeight - 0.01f;

                bottom_x = 0.0f;
                bottom_w = 1.0f;
                left_w = 1.0f;
                left_x = 0.0f;
                left_y = content_y + content_h;
                if (top_align) {

                    left_y = top_y + top_h;
                }
                left_h = 1.0f - (left_y + bottom_h);

                if (top_align) {
                    left_h = 1.0f - (left_y + bottom_h + content_h);
                    content_y = left_y + left_h + 0.005f;
                }

                rcontent_x = content_x;
                rcontent_y = content_y;
                rcontent_w = content_w;
                rcontent_h = content_h;
            }
            break;
            case 4:
            {
                // The horizontal margin is 3% of the screen height, turned into a width fraction
                // so the gap is the same size in pixels as content_y.
                content_x = mScreenHeight * 0.03f / mScreenWidth;
                content_h = 0.730f;
                content_w = content_h * mScreenHeight * 1.3f / mScreenWidth;
                content_y = 0.03f;
                bottom_x = 0.00f;
                bottom_w = 1.0f;
                bottom_y = content_y + content_h;
                bottom_h = 1.0f - bottom_y;
                // The panel fills what is left after the content plus two equal margins, one
                // between and one at the right edge.
                left_w = 1.0f -  (content_x + content_w + 2 * content_x);
                left_x = content_x + content_w + content_x;
                left_h = content_h;
                left_y = 0.03f;

                top_x = 0.00f;
                top_h = 0.01f;
                top_w = 1.0f;
                top_y = 0.00f;

                rcontent_x = content_x;
                rcontent_y = content_y;
                rcontent_w = content_w;
                rcontent_h = content_h;
            }
            break;

            case 5:
            {
                content_x = mScreenHeight * 0.0024f / mScreenWidth;
                content_h = 0.900f;
                content_w = content_h * mScreenHeight * 1.2f / mScreenWidth;
                content_y = 0.0024f;
                bottom_x = 0.00f;
                bottom_w = 1.0f;
                bottom_y = content_y + content_h;
                bottom_h = 1.0f - bottom_y;
                left_w = 1.0f -  (content_x + content_w + 2*content_x);
                left_x = content_x + content_w + content_x;
                left_h = content_h;
                left_y = 0.0024f;

                top_x = 0.00f;
                top_h = 0.01f;
                top_w = 1.0f;
                top_y = 0.00f;

                rcontent_x = content_x;
                rcontent_y = content_y;
                rcontent_w = content_w;
                rcontent_h = content_h;
            }
            break;
            case 6:
            {
                content_x = mScreenHeight * 0.0024f / mScreenWidth;
                content_h = 0.800f;
                // The content spans the full width inside equal margins. left_x = 1.0 puts the
                // thin panel just past the right edge.
                content_w = 1.0f - 2* content_x;
                content_y = 0.0024f;
                bottom_x = 0.00f;
                bottom_w = 1.0f;
                bottom_y = content_y + content_h;
                bottom_h = 1.0f - bottom_y;
                left_w = 0.01f;
                left_x = 1.0f;
                left_h = content_h;
                left_y = 0.0024f;

                top_x = 0.00f;
                top_h = 0.01f;
                top_w = 1.0f;
                top_y = 0.00f;

                rcontent_x = content_x;
                rcontent_y = content_y;
                rcontent_w = content_w;
                rcontent_h = content_h;
            }
            break;
        }
        // These are set last so the renderer sees one finished layout, whichever branch ran.
        prev_position_mode = prev_position;
        position_changed = true;
    }


    /**
     * Asks the handler for the committee display (418) when sp_array is present. Otherwise it
     * turns the doctor list off and sends 419.
     */
    void gen_doc_img () {
        if (sp_array != null) {
            Message msg = new Message();
            msg.what = 418;
            mMsgHandler.sendMessage(msg);
        }else {
            doctor_list_enabled  = false;
            Message msg = new Message();
            msg.what = 419;
            mMsgHandler.sendMessage(msg);
        }


    }



    /**
     * Called every frame with the elapsed time. Type 0 counts the banner time down, and type 1
     * waits for the video to stop. Each then asks the handler for the next banner, or marks the
     * content cycle as finished. query_request_issued prevents a second request until it is
     * cleared.
     */
    protected void get_content(long progress) {
        switch(content_type) {
            case 0: {

                // While the committee view is active it takes the place of banner advance, except
                // in queue mode.
                if (enable_committee_display && committee_display_toggle && !queue_display_mode) {
                    if (sp_array != null) {
                        doclist_lapse += progress;
                        if (doclist_lapse >= committe_display_max_time) {
                            // Once the rotation count is reached, the toggle switches off. The
                            // lapse is set high so it is already past the limit the next time the
                            // display is enabled.
                            if (committee_display_rotation_count >= committee_display_rotation) {
                                committee_display_toggle = false;
                                committee_display_rotation_count = 0;
                                doclist_lapse = 10000.0f;
                                break;
                            }
                            doclist_lapse = 0.0f;
                            /* display the committee display */
                            gen_doc_img();

                        }
                        // Leaving here skips the banner countdown for the whole time the committee
                        // view is showing.
                        break; /* exiting from enable_committee_display */
                    }
                }
                if (!banner_started) {
                    banner_duration -= progress;
                    // If the banner never starts and the time runs more than 5 s past zero, the
                    // request flag is cleared so the next banner can be requested again.
                    if (banner_duration < -5000.0f) {
                        Log.d("debug", "banner_duration:"+banner_duration+ " banner_index:"+banner_index);
                        query_request_issued = false;
                    }

                }
                if (banner_duration <= 0 && (!query_request_issued)) {
                    // Past the last entry: the cycle is over, so the committee view is allowed
                    // again and the handler is asked for the next content (402).
                    if (banner_index+1 >= jarray.length()) {
                        committee_display_toggle = true;
                        if (display_content) {
                            if (float_enabled) {
                                if (content_random_reduced_enabled) {
                                    content_reduced_flag = !content_reduced_flag;
                                    if (auto_change_position ) {
                                        if (horizontal_align) {
                                            // A coin flip chooses between changing the alignment
                                            // along the current axis and switching axes. The
                                            // layout is then rebuilt for the new side.
                                            if (new Random().nextInt(2) == 0) {
                                                top_align = !top_align;
                                            }else {
                                                horizontal_align = !horizontal_align;
                                            }
                                            // This gives a start position of 0.1 to 0.8.
                                            start_x = ((float)(new Random().nextInt(8)+1))/10.0f;
                                            position_change(right_align?1:0);

                                        }else {
                                            if (new Random().nextInt(2) == 0) {
                                                right_align = !right_align;
                                            }else {
                                                horizontal_align = !horizontal_align;
                                            }
                                            position_change(right_align?1:0);


                                        }
                                    }
                                    change_enabled_toggle = true;
                                }
                                display_content = false;
                                // Reduced mode is dropped unless forced. The saved
                                // last_reduced_mode lets it be restored later.
                                if (!always_reduced_mode) {
                                    last_reduced_mode = reduced_mode;
                                    reduced_mode = false;
                                }
                                // When both conditions hold, this runs a second time, so
                                // last_reduced_mode is then false.
                                if (!queue_display_mode) {
                                    last_reduced_mode = reduced_mode;
                                    reduced_mode = false;
                                }
                                query_request_issued = true;
                                Message msg_img = new Message();
                                msg_img.what = 402;
                                mMsgHandler.sendMessage(msg_img);


                                break;
                            }
                            display_content = false;
                            if (!always_reduced_mode) {
                                last_reduced_mode = reduced_mode;
                                reduced_mode = false;
                            }
                            if (!queue_display_mode) {
                                last_reduced_mode = reduced_mode;
                                reduced_mode = false;
                            }
                            query_request_issued = true;
                            Message msg_img = new Message();
                            msg_img.what = 402;
                            mMsgHandler.sendMessage(msg_img);


                            break;
                        }

                    }else if (banner_index+1 < jarray.length()) {
                        try {
                            // This type only requests the next banner. banner_index and
                            // banner_duration are left to whoever handles 407.
                            JSONObject jobj = jarray.getJSONObject(banner_index + 1);
                            query_request_issued = true;
                            Message msg = new Message();
                            msg.what = 407;
                            msg.obj = jobj;
                            mMsgHandler.sendMessage(msg);

                        } catch (org.json.JSONException e) {
                        }

                    }
                }
            }
            break;
            case 1: {
                if (videoView != null) {
                    if (!query_request_issued) {

                        // A new request is only made once playback has stopped, so each clip plays
                        // to its end.
                        if (!videoView.isPlaying()) {
                            if (banner_index + 1 >= jarray.length()) {
                                if (display_content) {
                                    if (float_enabled) {
                                        display_content = false;
                                        if (!always_reduced_mode) {
                                            last_reduced_mode = reduced_mode;
                                            reduced_mode = false;
                                        }
                                        if (!queue_display_mode) {
                                            last_reduced_mode = reduced_mode;
                                            reduced_mode = false;
                                        }
                                        query_request_issued = true;
                                        Message msg_img = new Message();
                                        msg_img.what = 403;
                                        mMsgHandler.sendMessage(msg_img);


                                        break;
                                    }
                                    display_content = false;
                                    if (!always_reduced_mode) {
                                        last_reduced_mode = reduced_mode;
                                        reduced_mode = false;
                                    }
                                    if (!queue_display_mode) {
                                        last_reduced_mode = reduced_mode;
                                        reduced_mode = false;
                                    }
                                    query_request_issued = true;
                                    Message msg_img = new Message();
                                    msg_img.what = 403;
                                    mMsgHandler.sendMessage(msg_img);


                                    break;
                                }

                            } else if (banner_index + 1 < jarray.length()) {
                                query_request_issued = true;
                                try {
                                    JSONObject jobj = jarray.getJSONObject(banner_index + 1);
                                    // Every video-phase banner gets a fixed 8 s.
                                    int duration = 1000 * 8;

                                    banner_duration = (float) duration;
                                    Message msg = new Message();
                                    msg.what = 401;
                                    msg.obj = jobj;
                                    mMsgHandler.sendMessage(msg);

                                } catch (org.json.JSONException e) {
                                }
                                // This still advances if the JSON read fails, so a bad entry is
                                // skipped and not retried.
                                banner_index++;
                            }
                        }
                    }
                }
            }
        }



    }


    /**
     * Moves the square-area banner rotation forward. It returns true while the square display
     * should keep going, and false once square_rotation reaches max_square_rotation or there is no
     * array.
     */
    protected boolean get_square_content(long progress) {
        JSONArray sc_jarray;
        if (play_quran_mode) {
            sc_jarray = get_allbanner_content();  // requirement is get all content
        } else {
            sc_jarray = img_array;
        }
        boolean renew = false;
        if (sc_jarray != null) {
            if (!banner_started) {
                banner_duration -= progress;

            }
        } else {
            return renew;
        }
        // Nothing new is requested while a request is pending or a settings reset is in progress.
        if (banner_duration <= 0 && (!banner_request_issued) && (!setting_back_in_progress)) {
            Log.d("simulate_n", "1.banner_index:" + banner_index);
            if (banner_index + 1 >= sc_jarray.length()) { // all banners shown: rewind and count one rotation
                Log.d("simulate_n", "3.banner_index:" + banner_index);
                // Setting the index to -1 makes the next request load entry 0.
                banner_index = -1;
                square_rotation++;
                if (square_rotation >= max_square_rotation) {
                    return renew;
                }
                return true;
            } else if (banner_index + 1 < sc_jarray.length()) {
                /* start requesting new banner and playing the current one */
                try {
                    Log.d("simulate_n", "2.banner_index:" + banner_index);
                    JSONObject jobj = sc_jarray.getJSONObject(banner_index + 1);
                    Message msg = new Message();
                    msg.what = 407;
                    msg.obj = jobj;
                    mMsgHandler.sendMessage(msg);

                    // This stays set until something else clears it, and that blocks further
                    // requests.
                    banner_request_issued = true;
                    renew = true;
                    if (square_rotation >= max_square_rotation) {
                        return false;
                    }
                    return true;
                } catch (org.json.JSONException e) {
                }

            }
        } else if (banner_index+1 < sc_jarray.length()){
            // While a banner is still playing, the rotation limit alone decides whether to
            // continue.
            if (square_rotation >= max_square_rotation) {
                return false;
            }
            return true;
        }
        return renew;

    }
	@Override
	protected void child_update(long time, long delta) {
		float mode_frame_rate = 15000; //15secs

		mode_time_lapse = mode_time_lapse + delta;
		// mode_time_lapse cycles through four 15 s slots: 15-30 s gives mode 1, 30-45 s mode 2,
		// 45-60 s mode 3, and past 60 s it resets to 0 and picks mode 0. Under 15 s no set_mode
		// call is made, so the previous mode stays.
		if (mode_time_lapse > mode_frame_rate*4){
			mode_time_lapse = 0;
			set_mode(0);
		}else
		if (mode_time_lapse > mode_frame_rate*3){
			set_mode(3);
		}else
		if (mode_time_lapse > mode_frame_rate*2){
			set_mode(2);
		}else
		if (mode_time_lapse > mode_frame_rate){
			set_mode(1);
		}

		if (doctor_list_enabled && !display_content){
			doclist_lapse = doclist_lapse + delta;
			if (float_enabled && horizontal_align) {
				if (doclist_lapse >= committe_display_max_time){
					doclist_lapse = 0;
					gen_doc_img();
				}
			}else{
				if (doclist_lapse >= committe_display_max_time){
					doclist_lapse = 0;
					gen_doc_img();
				}
			}
		}

		// This runs after the timed cycle, so a forced state overrides whatever mode the cycle
		// chose this frame. forced_type 5 keeps the timed mode instead of mode 0.
		if (forced_mode){
			if (forced_type!=5)
			set_mode(0); //always show adverts background
		}

		// forced_solat is applied last, so its forced_type wins over both the timed cycle and the
		// forced_mode reset.
		if (forced_solat==true){
			set_mode(forced_type);
		}

		if (display_content){
			// Content is dropped as soon as a forced state begins. Message 406 is sent once,
			// because display_content is cleared here and this branch will not run again.
			if (forced_mode || forced_solat){
				display_content = false;
				Message msg = new Message();
				msg.what = 406;
				mMsgHandler.sendMessage(msg);
				if (!square_mode)
					query_request_issued = true;
			}else {
				if (jarray!=null) {
					if (!disable_content){
						get_content(delta);
					}
				}
			}
		}else{
			if ((forced_mode || forced_solat) && !(show_banner_when_play_quran && play_quran_mode)){
				last_forced_mode = true;
			}else{ //display adverts n quran both!
				// This runs only on the first frame after a forced state ends. It restarts
				// time_accumulated from 0 and sends 402 once. last_forced_mode is cleared so the
				// message does not repeat.
				if (last_forced_mode){
					if (!queue_display_mode){
						last_reduced_mode = reduced_mode;
						reduced_mode = false;
					}
					last_forced_mode = false;
					time_accumulated = 0;
					if (!square_mode) {
						Message msg = new Message();
						msg.what = 402;
						mMsgHandler.sendMessage(msg);
						query_request_issued = true;
					}
				}

				time_accumulated = time_accumulated + delta;
				JSONArray sjarray = (play_quran_mode)?all_banner : img_array;
				// Banners are considered only after 10 s of accumulation and only when there is an
				// array to show. While the bottom scroll runs, this happens only in square mode.
				if (time_accumulated > 10000f && sjarray!=null && (!bscroll_started || square_mode)){
					if (square_mode || reduced_mode || play_quran_mode){
						if (square_mode){
							if (get_square_content(delta) && !disable_content){
								// Clamping to 40000 while more banners remain keeps the 60 s
								// rotation below from firing before the remaining banners are
								// shown.
								if (time_accumulated > 40000f && sjarray.length() > (banner_index + 1)) {
									time_accumulated = 40000f;
								}
							}else{
								if (  (forced_type==8 || forced_type==6)
										&& show_banner_when_play_quran && play_quran_mode){
									// At 40000 the 60 s rotation fires 20 s later, so the banner
									// gets a fixed slot during quran playback.
									time_accumulated = 40000f;//enable banner display while quran playing
									square_rotation = 0;
								}
							}
						}
					}else {
						// Switching into square mode restarts the clock at 11000 rather than 0.
						// That keeps the 10 s gate passed, so square content is fetched on the
						// next frame.
						position_change(4); //expand square
						square_mode = true;
						square_horiz_scroll=false;
						square_horiz_scroll_mode = false;
						scroll_type = 0;
						square_rotation = 0;
						time_accumulated = 11000f;

						Message msg = new Message();
						msg.what = 399;
						mMsgHandler.sendMessage(msg);
					}
				}else if (time_accumulated > 10000f && bscroll_started && horiz_scroll){
					// The clock is pinned at 11 s while a horizontal scroll runs. The 60 s
					// rotation therefore waits until the scroll ends.
					time_accumulated = 11000f;
				}
			}
			if (forced_mode || forced_solat){
				last_reduced_mode = reduced_mode;
				reduced_mode = true;
			}
		}

		// This is the rotation point. It runs every 60 s of accumulated time, or immediately when
		// change_enabled is set by the admin side. change_enabled is cleared at the end, so it
		// acts once.
		if (time_accumulated >= 60000f  || change_enabled){
			if (square_mode){
				square_mode = false;
				square_horiz_scroll_mode = false;
				position_change(0);
				prev_position_mode = 0;
				mode_set = false;
			}
			if (enable_committee_display && !queue_display_mode && sp_array ==null){
				gen_doc_img();
			}
			time_accumulated = 0;
			Random rand = new Random();
			// position 0 toggles reduced mode and 1 keeps the layout. The random pick is
			// overridden by always_reduced_mode, by an admin change, or by horizontal float
			// layout.
			int position = rand.nextInt(2); //d-0,c-1
			boolean enforce = (always_reduced_mode)?true:false;
			if (enforce)
				position = 0;
			if (change_enabled || change_enabled_toggle){
				position=0;
			}else if (float_enabled && horizontal_align){
				position=1;
			}
			if (position==0){
				last_reduced_mode = reduced_mode;
				// reduced_mode flips on every position-0 rotation unless it is enforced, so
				// layouts alternate between full and reduced.
				reduced_mode = (last_reduced_mode)?false:true;
				if (enforce)
					reduced_mode = true;
				if ((reduced_mode && !enforce) || change_enabled || change_enabled_toggle) {
					rand = new Random();
					position = rand.nextInt(2);
					//forced from admin side! (not for queue display)
					if (change_enabled || change_enabled_toggle) {
						// An admin change maps right_align to layout 1 and otherwise to 0.
						// Non-floating horizontal layouts are remapped 1->2 and 0->3, the
						// full-screen variants.
						position = (right_align)?1:0; //forced from admin panel
						change_enabled_toggle = false;

						if (horizontal_align && !float_enabled)
							position = (position != 0) ? 2 : 3; //-->fit whole screen

					}
					position_change(position);
				}
			}

			//when position is 1, we can enable spliting between venue and theme
			if (position==1){
				if (global_scroll && queue_display_mode) {
					if (scroll_type == 0)
						scroll_type = 1;
					else
						scroll_type = 0;
				}
			}else{
				if (global_scroll && queue_display_mode) {
					if (scroll_type == 0)
						scroll_type = 1;
					else
						scroll_type = 0;
				}
			}

			if (allow_backgnd_video){
				backgnd_video_toggle = !backgnd_video_toggle;
			}else{
				backgnd_video_toggle = false;
			}

			//must be before enable_count_down check
			boolean prev_enlarge_count_down = enlarge_count_down;
			// enlarge_count_down alternates each rotation. The doctor list can turn on only in a
			// rotation where the countdown was enlarged before, and only in queue mode with
			// doctor_listing set. Otherwise it is forced off.
			enlarge_count_down = (enlarge_count_down)?false:true;
			if (prev_enlarge_count_down){
				if (queue_display_mode){
					if (doctor_listing){
						doctor_list_enabled = (doctor_list_enabled)?false:true;
					}else{
						doctor_list_enabled = false;
					}
				}else{
					doctor_list_enabled = false;
				}

			}else{
				doctor_list_enabled = false;
			}

			// With banner video the message depends on the trigger. An admin change sends 402 for
			// position 0 and 403 otherwise. A timed rotation restores the previous layout and
			// sends 404.
			if ( banner_video_enabled && jarray!=null ){
				if (change_enabled) {
					Message msg = new Message();
					if (position == 0) {
						msg.what = 402;
					} else {
						msg.what = 403;
					}
					mMsgHandler.sendMessage(msg);
				}else{
					if (!queue_display_mode) {
						position_change(prev_position_mode);
					}
					Message msg = new Message();
					msg.what = 404;
					mMsgHandler.sendMessage(msg);
				}
			}else{
				// Without banner video, non-queue displays leave reduced mode and drop content
				// before 402/403 asks for the next layout.
				if (!queue_display_mode) {
					last_reduced_mode = reduced_mode;
					reduced_mode = false;
					display_content = false;
				}

				Message msg = new Message();
				if (position == 0) {
					msg.what = 402;
				} else {
					msg.what = 403;
				}
				mMsgHandler.sendMessage(msg);
			}

			String logging = "scroll_type:" + scroll_type +
					" content_reduced_flag:" + content_reduced_flag +
					" left_x:" + left_x +
					" display_content:" + display_content +
					" disable_content:" + disable_content +
					" right_align:" +right_align;
			Log.d("debug_mesg","change_enabled:"+change_enabled +" "+logging);

			change_enabled = false;
		}

		// Reduced mode with content forces the horizontal ticker outside queue display.
		if (reduced_mode && (display_content || disable_content) && !queue_display_mode){
			scroll_type = 1;
		}

		if (scroll_type == 1){
			horiz_scroll = true;
			scroll_enabled = true;
			// Scrolling stays off until the first start (started, start_i, i_first) and during
			// solat. Even when allowed, it only runs once bscroll_started is set.
			if (!started && start_i==0 && !i_first)
				scroll_enabled = false;
			if (forced_solat)
				scroll_enabled = false;
			if (!scroll_enabled)
				horiz_scroll = false;

			if (reduced_mode && (display_content || disable_content) ){
				horiz_scroll = true;
			}
			if (horiz_scroll){
				horiz_scroll = bscroll_started;
			}

		}else{
			horiz_scroll = false;
			scroll_enabled = true;
			if (!started && start_i==0 && !i_first)
				scroll_enabled = false;
			if (forced_solat)
				scroll_enabled = false;
			if (scroll_enabled){
				scroll_enabled = bscroll_started;
			}
		}

		if (scroll_type == 1){
			// A taller text band is used for the horizontal ticker (0.09) than for the other
			// scroll types (0.06).
			txt_h = (float)(0.09);
		}else{
			txt_h = (float)0.06;
		}

		// Everything below needs textures and text objects, so nothing is laid out until
		// init_done.
		if (!init_done) return;
		TextureObject tobj = sceneSprite.texture_list.get("venue_name_horiz");
		if (tobj!=null) {
			x_shifted = false;
			if (forced_mode){
				square_horiz_scroll_mode = false;
			}
			if ((reduced_mode && (display_content || disable_content)) || queue_display_mode || small_analog_clock || (play_quran_mode) || square_horiz_scroll_mode){ //show content only and also for square splitscreen
				tobj.visible = true;
			} else {
				tobj.visible = false;
			}

			if (play_quran_mode){
				tobj.visible = false;
			}

			if (queue_display_mode && display_content){
				if (float_enabled) {
					if ((!content_reduced_flag && horizontal_align && !top_align)) {
						tobj.visible = false;
					}
					if (horizontal_align && top_align){
						tobj.visible = false;
					}
				}
			}

			float sub_top_x = top_x;
			//calc the position to display text
			if ((float_enabled && display_content) || (!queue_display_mode && !small_analog_clock)){

			}
			else{
				if (display_content || disable_content || small_analog_clock || doctor_list_enabled){
					// The title is shifted right by the width of a square of height top_h,
					// converted to width units by height/width, plus a 0.01 gap. For example,
					// top_h 0.09 on a 1080x1920 screen gives 0.09*1080/1920+0.01 ≈ 0.0606.
					sub_top_x = sub_top_x + (top_h * mScreenHeight / mScreenWidth) + (float)0.01;
					x_shifted = true;
				}else
				if (enlarge_count_down && count_down_enable){
					sub_top_x = sub_top_x + (top_h * mScreenHeight / mScreenWidth) + (float)0.01;
					x_shifted = true;
				}
			}

			//gen aspect ratio
			float h_sz = (float)(top_h * (float)0.75 * (tobj.s_w - tobj.s_x) * tobj.s_width / (tobj.s_height *  (tobj.s_h - tobj.s_y)));
			if (h_sz > (top_w * ((float)0.75 - (top_h * mScreenHeight / mScreenWidth +(float)0.01)))){
				h_sz = (top_w * ((float)0.75 - (top_h * mScreenHeight / mScreenWidth + (float)0.01)));
			}
			//set the position of venue, drop by half
			float t_h = top_h ;
			// This is a top-left y in normalised units. With top_y 0 and top_h 0.09 it gives
			// 1-0.0855 = 0.9145. The two t_h/2 terms cancel while t_h equals top_h.
			float t_y = (float)1.0 - ((top_y + top_h) * (float)(0.95)) + (float)(t_h/2.0) - (float)(top_h/2.0);// drop from 0.95 to 1.0 to ensure on screen
			//mod for square_horiz_scroll mode
			if (square_horiz_scroll_mode){
				float view_h = (bottom_h * mScreenHeight/mScreenWidth);
				float view_w = (float)1.0 - (view_h*2);
				t_y = bottom_h - (float)0.0935; //below bottom with preset ratio
				h_sz = (float)0.06375 * (tobj.s_w - tobj.s_x) * tobj.s_width / (tobj.s_height *  (tobj.s_h - tobj.s_y));
				if (h_sz > (((float)0.75 - ((float)0.085 * mScreenHeight / mScreenWidth + (float)0.01)) * view_w)){
					h_sz = (((float)0.75 - ((float)0.085 * mScreenHeight / mScreenWidth + (float)0.01)) * view_w);
				}
				// The title is centred in the bottom band between two square side views of width
				// view_h each.
				sub_top_x =  view_h + (view_w/(float)2.0) - (h_sz/(float)2.0);
				tobj.z_order = 2;
				t_h = (float)0.085;
			}
			tobj.color = title_color;
			tobj.convertTextToTriangleInfo( (sub_top_x * mScreenWidth), t_y*mScreenHeight, //position_x , position_y
					h_sz * mScreenWidth, t_h * mScreenHeight,
					tobj.s_x, tobj.s_y, tobj.s_w, tobj.s_h,
					tobj.color);

			boolean venue_visible = tobj.visible;
			tobj = sceneSprite.texture_list.get("top_backgnd");
			if (tobj!=null) {
				tobj.visible = venue_visible;
				if (play_quran_mode){
					tobj.visible = true;
					if (show_banner_when_play_quran){ //show adverts when quran playing, so background off
						tobj.visible = false;
					}
				}
				float t_b_x = 0;
				float t_b_w = 1;
				float t_h_y = top_h;
				float t_h_xV2 = top_x;
				float t_h_wV2 = top_w;
				float t_b_y = (float)1.0 - (top_y + t_h_y) + (float) (t_h_y / 2.0) - (float) (t_h_y / 2.0);
				if (square_horiz_scroll_mode){
					t_h_wV2 = bottom_w;
					t_h_xV2 = bottom_x;
					tobj.color = new float[]{(float) 0.15, (float) 0.15, (float) 0.15, (float) 0.78};
					t_b_y = bottom_h / (float)2.0;
					t_h_y = (float)0.94 * bottom_h / (float)2.0;
				}
				// This overwrites the grey colour set for square scroll mode, so only the quran
				// branch keeps the grey overlay.
				tobj.color = top_backgnd_color;
				if (play_quran_mode){
					tobj.color = new float[]{(float) 0.15, (float) 0.15, (float) 0.15, (float) 0.78};
					tobj.z_order = 1;
					// In quran mode the background covers the whole screen height above other
					// layers (z_order 1), dimming it.
					t_b_y = 0;
					t_h_y = 1;
				}else {
					tobj.z_order = -2;
					if (square_horiz_scroll_mode) {
						tobj.z_order = -1;
					}
					t_b_x = t_h_xV2;
					t_b_w = t_h_wV2;
				}

				tobj.convertTextToTriangleInfo((t_b_x * mScreenWidth), t_b_y * mScreenHeight, //position_x , position_y
						t_b_w * mScreenWidth, t_h_y * mScreenHeight,
						tobj.s_x, tobj.s_y, tobj.s_w, tobj.s_h,
						tobj.color);
			}



		}

		if (!digital_mode)
		update_digital_clock(delta,0,0,0,0);

		///update the timer countdown text
		if (init_done) {
        	update_next_solat_time(time,delta);
			update_solat_times(delta);
			update_clock(delta);
			update_banner(delta);
			update_progress(delta);
			update_play_quran(delta);

			if (queue_display_mode){
				if (scroll_type == 1)
					 update_scroll_text(time, delta);
				if (scroll_type == 1) {
					update_queue_scroll(false, time, delta);
				}else
					update_queue_scroll(printer_display_mode?false:true, time, delta);

				if (!printer_display_mode) {
					update_queue_unit(time, delta);
					update_service_button(false, time, delta);
				}else{
					update_service_button(true, time, delta);
				}
				update_doctor_list(true, time, delta);
			}else{
				update_queue_unit(time, delta);
				update_scroll_text(time, delta);
				update_scroll_page(time, delta);
				update_queue_scroll(false, time, delta);
				update_doctor_list(true, time, delta);
			}
		}


	}

	/**
	 * The first parameter is passed a frame delta from child_update although it is named time. The
	 * layout from pos_* is used only in digital mode; child_update passes zeros. The local top_h
	 * shadows the field, which is used only for portrait printer queue displays.
	 */
	void update_digital_clock(long time,float pos_x,float pos_y,float pos_w,float pos_h){
		float top_h = (float)0.085;
		if (queue_display_mode && potrait_mode && printer_display_mode) {
			top_h = this.top_h;
		}

		boolean digital_clock = digital_mode;
		boolean clock_visible = true;

		if (digital_clock) {
			// A shifted title occupies the clock area, so the top-bar clock layout below is used
			// instead.
			if (x_shifted) digital_clock = false;
			TextureObject tobj = sceneSprite.texture_list.get("clock_color");
			if (tobj!=null) {
				clock_visible = tobj.visible;

				float rw = pos_w * 0.85f;
				float rh = pos_h * 0.35f;
				float ry = pos_y + pos_h/2f - (1.1f * rh/2f);
				float tw = rw;
				TextObject txt = tm.getObject("time");
				if (txt != null) {
					txt.visible = tobj.visible;
					txt.x = pos_x + pos_w/2f - rw/2f;
					txt.y = ry;
					txt.w = 0.75f * rw;
					txt.h = rh;
					tw = txt.w; //can be used for am,pm
				}

				txt = tm.getObject("second");
				if (txt != null) {
					txt.visible = tobj.visible;
					float py = rh * 0.9f/2f;
					ry = ry + (0.42f * py);
					txt.x = pos_x + tw + (tw * 0.175f);
					txt.y = ry;
					txt.w = (rw - tw) * 0.55f;
					txt.h = (py * 0.9f);
				}

				txt = tm.getObject("am_pm");
				if (txt != null) {
					txt.visible = tobj.visible;
					float py = rh * 0.8f/2f;
					txt.x = pos_x + tw + (tw * 0.175f);
					txt.y = (py * 0.8f) + ry;
					txt.w = (rw - tw) * 0.55f;
					txt.h = (py);
				}


				//year
				float yw = pos_w * 0.65f;
				float yh = 0.2f * pos_h;
				txt = tm.getObject("year");
				if (txt != null) {
					txt.visible = tobj.visible;
					txt.x = pos_x + pos_w/2f - yw/2f;
					txt.y = ry - (yh * 0.85f);
					txt.w = yw;
					txt.h = yh;
				}

				//date
				float dw = pos_w * 0.55f;
				txt = tm.getObject("date");
				if (txt != null) {
					txt.visible = tobj.visible;
					txt.x = pos_x + pos_w/2f - dw/2f;
					txt.y = ry + (rh * 0.65f);
					txt.w = dw;
					txt.h = yh;
				}

			}
		}

		if (!digital_clock || (!clock_visible && !reduced_mode)) {
			TextObject tobj_txt = null;
			tobj_txt = tm.getObject("time");
			if (tobj_txt != null) {
				float y = (float) 1.0 - (top_y + (top_h));
				if (reduced_mode && (display_content || disable_content))
					tobj_txt.setVisible();
				else
					tobj_txt.setInvisible();

				// This overrides the visibility chosen just above. Whatever setVisible or
				// setInvisible do beyond the flag still applies.
				tobj_txt.visible = true; //force always visible
				tobj_txt.x = top_x + top_w - (float) 0.15;
				tobj_txt.y = y;
				// The narrower 0.11 width leaves room for the seconds and am/pm columns beside the
				// time.
				tobj_txt.w = (!pref24hrFormat || digital_mode) ? (float) 0.11 : (float) 0.15;
				tobj_txt.h = top_h;

				if (!pref24hrFormat || digital_mode) {
					tobj_txt = tm.getObject("second");
					if (tobj_txt != null) {
						tobj_txt.visible = true;
						tobj_txt.w = (float) 0.0275;
						tobj_txt.x = top_x + top_w - (tobj_txt.w * (float) 1.15);
						tobj_txt.y = y + (top_h - (top_h * (float) 0.80));
						tobj_txt.h = top_h * (float) 0.80/(float)2;
					}

					tobj_txt = tm.getObject("am_pm");
					if (tobj_txt != null) {
						tobj_txt.visible = true;
						tobj_txt.w = (float) 0.0275;
						tobj_txt.x = top_x + top_w - (tobj_txt.w * (float) 1.15);
						// h is assigned inside the expression, so am_pm sits half of 0.92*top_h
						// below the time's top.
						tobj_txt.y = y + (tobj_txt.h = top_h * (float) 0.92 / (float)2);
					}
				}
			}

			//update date
			tobj_txt = tm.getObject("date");
			if (tobj_txt != null) {
				if (display_content){ //don't display timer if the countdown is displayed
					if ((float_enabled && horizontal_align && !top_align && content_reduced_flag) || (!horizontal_align && float_enabled)){ //display caledar despite of display at left or right
						tobj_txt.visible = true;
					}else{
						tobj_txt.visible = false;
					}
				}else{
					tobj_txt.visible = true;
				}
				tobj_txt.color = calendar_color;
				if (play_quran_mode){
					tobj_txt.visible = false;
				}
				if (display_hijri_date){
					tobj_txt.x = top_x + top_w - (float)0.24000001;
					tobj_txt.y = (float)1.0 - (top_y + (top_h/2.0f) ) ;
					tobj_txt.w = (float)0.080000006;
					tobj_txt.h = top_h/2.5f;
				}else{
					tobj_txt.x = top_x + top_w - (float)0.24000001;
					tobj_txt.y = (float)1.0 - (top_y + (top_h/2.0f)) ;
					tobj_txt.w = (float)0.080000006;
					tobj_txt.h = top_h/2.5f;
				}
			}
			//update year
			tobj_txt = tm.getObject("year");
			if (tobj_txt != null) {
				if (display_content){ //don't display timer if the countdown is displayed
					if ((float_enabled && horizontal_align && !top_align && content_reduced_flag) || (!horizontal_align && float_enabled)){ //display caledar despite of display at left or right
						tobj_txt.visible = true;
					}else{
						tobj_txt.visible = false;
					}
				}else{
					tobj_txt.visible = true;
				}
				if (play_quran_mode){
					tobj_txt.visible = false;
				}
				tobj_txt.color = calendar_color;
				if (display_hijri_date){
					tobj_txt.x = top_x + top_w - (float)0.24000001;
					tobj_txt.y = (float)1.0 - (top_y + (top_h/2.0f) +  (top_h/3.35f));
					tobj_txt.w = (float)0.080000006;
					tobj_txt.h = top_h/2.5f;
				}else{
					tobj_txt.x = top_x + top_w - (float)0.24000001;
					tobj_txt.y = (float)1.0 - (top_y + (top_h/2.0f) +  (top_h/3.35f));
					tobj_txt.w = (float)0.080000006;
					tobj_txt.h = top_h/2.5f;
				}
			}
		}
	}

/**
 * Renderer that lays out the Quran playback overlay: sura frames, verse captions, translation,
 * delay counter, verse number and side borders. Positions are kept as fractions of the screen and
 * scaled by mScreenWidth or mScreenHeight when passed to convertTextToTriangleInfo.
 */
	
	// quran
	  
	/**
	 * Called once per frame with delta in milliseconds. It advances or counts down play_duration,
	 * then updates visibility and placement of every overlay sprite. A sprite missing from
	 * texture_list is skipped without error.
	 */
	void update_play_quran(long delta)
	{		   		  
		if (quran_start_playing)
		{
			// In normal playback play_duration counts up in seconds. In translation-only mode with
			// delay enabled it counts down instead, and reaching zero clears isDelayed.
			if (translation_only == false)
				play_duration += delta / 1000.0f;
			else
			{
				if (delay_enabled)
				{
					// The check stops the countdown at the first step at or below zero, so
					// play_duration can end slightly negative but never keeps falling.
					if (play_duration > 0) 
						play_duration -= delta / 1000.0f;
					if (play_duration <= 0)
					{
						if (isDelayed)
						{
							isDelayed = false;
						}	
					}
				}	
			}	
		}	
		 
		// Frame width as a fraction of screen width: about 97% in portrait and 52% in landscape,
		// always centred by x = (1 - w) / 2.
		float red_border_w = 0.96666664f;
		
		if (mScreenWidth > mScreenHeight) // landscape
		{
			red_border_w = 0.52f;
		}

		// sura frame, centered horizontally
		TextureObject o = null;	
		o = sceneSprite.texture_list.get("quran_sura_1");             
		if (o != null) 
		{ 
			o.mScreenWidth = mScreenWidth;
			o.mScreenHeight = mScreenHeight;
			
			// Both sura frames are shown only while quran_start_playing is set and are laid out
			// every call, so a screen size change takes effect on the next update.
			o.visible = quran_start_playing;
			
			float h = h1;
			float y = 1 - 0.8f * h;
			if (mScreenWidth > mScreenHeight) // landscape
			{
				// Landscape frames are 30% taller. For example, h1 = 0.1 gives h = 0.13 and y = 1
				// - 0.104 = 0.896.
				h = h1 + h1 * 0.3f;
				y = 1 - 0.8f * h;
			}
			float x = (1 - red_border_w) / 2f;
			float w = red_border_w;
			
			o.convertTextToTriangleInfo(x * mScreenWidth, y * mScreenHeight, w * mScreenWidth, h * mScreenHeight, o.s_x, o.s_y, o.s_w, o.s_h, o.color);
		
			// second sura frame, laid out only together with the first one
			o = sceneSprite.texture_list.get("quran_sura_2");             
			if (o != null) 
			{
				o.visible = quran_start_playing;

				o.mScreenWidth = mScreenWidth;
				o.mScreenHeight = mScreenHeight;

				// The second frame sits below the first. In portrait y2 = 1 - 0.76 * (h1 + h2); in
				// landscape the factor is 0.85 and h2 is also enlarged by 30%.
				float y2 = 0.76f * (h1 + h2);
				float h_2 = h2;
				if (mScreenWidth > mScreenHeight) // landscape
				{
					h_2 = h2 + h2 * 0.3f;
					y2 = 0.85f * (h1 + h_2);
					y2 = 1 - y2;
				}
				else
					y2 = 1 - y2;
				
				o.convertTextToTriangleInfo(x * mScreenWidth, y2 * mScreenHeight, w * mScreenWidth, h_2 * mScreenHeight, o.s_x, o.s_y, o.s_w, o.s_h, o.color);
			}
		}
		
		TextureObject p = null;
		
		p = sceneSprite.texture_list.get("quran_capture_1_1");
		// the other captions follow this one when it does not move sideways
		TextureObject caption_1_1 = p;
		if (p != null)
		{
			p.mScreenWidth = mScreenWidth;
			p.mScreenHeight = mScreenHeight;
			
			p.visible = translation_only ? false : true;
			if  (play_quran_mode == false)
				p.visible = false;

			// ph, mh, hh and mmh are computed here but not read later in this block.
			float ph = p.y + p.h * mScreenHeight;
			float mh = mScreenHeight;
			float hh = p.h * mScreenHeight;
			float mmh = mScreenHeight;
							
			if (display_translate)
			{
				TextureObject q = sceneSprite.texture_list.get("quran_translate");
				if  (q != null)
				{
					hh = q.h * mScreenHeight;
				}
			}
			
			float x = content_x;
			if (mScreenWidth <= mScreenHeight) // portrait
			{
				if ((show_banner_when_play_quran) && (auto_play_mode))
				{
					x = left_x;
					if ((show_banner_small_when_play_quran))
					{
						x = content_x;
					}
				}
				else
				{
					x = 0.0f;
				}
			}
			else // landscape
			{
				if ((show_banner_when_play_quran) && (auto_play_mode))
				{
					x = left_x + 0.01f;
					if ((show_banner_small_when_play_quran))
					{
						x = content_x + 0.02f;
					}
				}
				else
				{
					x = 0.05f;
				}
			}
			
			// Layout and the random entry animation are reset only when the target x differs from
			// the sprite's current x, for example after rotation or a banner mode change.
			// Otherwise the running animation is left untouched.
			if (p.x != (x * mScreenWidth)) 
			{
				float w = content_w * 0.4f;			
				float dx = 0;
				
				if (mScreenWidth <= mScreenHeight) // portrait
				{
					if (show_banner_when_play_quran && (auto_play_mode))
					{
						dx = left_x;
						w = 0.5f * (left_w);	
						if (show_banner_small_when_play_quran)
						{
							dx = content_x;
							w = 0.5f * (content_w);	
						}
					}
					else
					{
						dx = 0.0f;
						w = 0.5f;	
					}	
				}	
				else // landscape
				{
					if (show_banner_when_play_quran && (auto_play_mode))
					{
						dx = left_x + 0.01f;
						w = 0.5f * (left_w) - 0.01f;	
						if (show_banner_small_when_play_quran)
						{
							dx = content_x + 0.02f;
							w = 0.5f * (content_w) - 0.02f;	
						}
					}
					else
					{
						dx = 0.05f;
						w = 0.5f * 0.9f;	
					}
				}
		
				// x and w are scaled to pixels, but p.y and p.h are passed through unchanged, so
				// the vertical placement stays whatever the sprite already holds.
				p.convertTextToTriangleInfo(dx * mScreenWidth, p.y, w * mScreenWidth, p.h, p.s_x, p.s_y, p.s_w, p.s_h, p.color);
				
				Random r = new Random();
				// Picks the animation start height at random: top, middle or bottom of the screen.
				int dir = r.nextInt(3);
				switch (dir)
				{
					case 0: // 0
						p.yy = mScreenHeight * 0.0f;
						break;
						
					case 1: // 1
						p.yy = mScreenHeight * 0.5f;
						break;
						
					case 2: // 2
						p.yy = mScreenHeight * 1.0f;
				    	break;
				}
				
				float ddir = 60.0f;
				dir = r.nextInt(7);
				switch (dir)
				{
					case 0: // 0
						ddir = -30.0f;
						break;
						
					case 1: // 1
						ddir = -45.0f;
						break;
						
					case 2: // 2
						ddir = -15.0f;
						break;
						
					case 3: // 3
				    	ddir = 30.0f;
				    	break;	
				    	
				    case 4: // 4
				    	ddir = 45.0f;
				    	break;	
				    	
				    case 5: // 5
				    	ddir = 0.0f;
				    	break;	
				    	
				    case 6: // 6
				    	ddir = 60.0f;
				    	break;	
				}
				
				
				// Random horizontal start offset from -0.5 to 1.0 screen widths in steps of 0.1,
				// since nextInt(16) - 5 gives -5..10.
				p.xx = (new Random().nextInt(16) - 5) * mScreenWidth / 10.0f;
				p.hh = 0; 
				p.ww = 0;
				p.angle = 0;
				
				// A zero angle marks the straight entry. In that case xx is set to the sentinel
				// -0.5, which the later captions check for.
				if (ddir == 0)
					p.xx = -0.5f;
				
				p.o_x = new Random().nextInt(11) / 10.0f;
				// The result is ddir * 6 degrees in radians. For example, ddir = 30 gives 180
				// degrees, about 3.1416 radians.
				p.animated_angle = ddir * (float)Math.PI * 360.0f / 60.0f / 180.0f;
		
				p.move_lapse = 0;
				p.max_move_lapse = 0.85f;
			}
			
		}	

		p = sceneSprite.texture_list.get("quran_capture_1_2");
		if (p != null)
		{
			p.mScreenWidth = mScreenWidth;
			p.mScreenHeight = mScreenHeight;
			
			p.visible = translation_only ? false : true;
			if  (play_quran_mode == false)
				p.visible = false;
						
			float ph = p.y + p.h * mScreenHeight;
			float mh = mScreenHeight;
			float hh = p.h * mScreenHeight;
			float mmh = mScreenHeight;
			
			if (display_translate)
			{
				TextureObject q = sceneSprite.texture_list.get("quran_translate");
				if  (q != null)
				{
					hh = q.h * mScreenHeight;
				}
			}
			
			float x = content_x;
			if (mScreenWidth <= mScreenHeight) // portrait
			{
				if ((show_banner_when_play_quran) && (auto_play_mode))
				{
					x = left_x;
					if ((show_banner_small_when_play_quran))
					{
						x = content_x;
					}
				}
				else
				{
					x = 0.0f;
				}
			}
			else // landscape
			{
				if ((show_banner_when_play_quran) && (auto_play_mode))
				{
					x = left_x + 0.01f;
					if ((show_banner_small_when_play_quran))
					{
						x = content_x + 0.02f;
					}
				}
				else
				{
					x = 0.05f;
				}
			}
			
			if (p.x != (x * mScreenWidth)) 
			{	
				float w = content_w * 0.4f;			
				float dx = 0;
				
				if (mScreenWidth <= mScreenHeight) // portrait
				{
					if (show_banner_when_play_quran && (auto_play_mode))
					{
						dx = left_x;
						w = 0.5f * (left_w);	
						
						if (show_banner_small_when_play_quran)
						{
							dx = content_x;
							w = 0.5f * (content_w) ;	
						}
					}
					else
					{
						dx = 0.0f;
						w = 0.5f;	
					}
				}	
				else // landscape
				{
					if (show_banner_when_play_quran && (auto_play_mode))
					{
						w = 0.5f * (left_w) - 0.01f;	
						dx = left_x + 0.01f;
						if (show_banner_small_when_play_quran)
						{
							w = 0.5f * (content_w) - 0.02f;	
							dx = content_x + 0.02f;	
						}
					}
					else
					{
						dx = 0.05f;
						w = 0.5f * 0.9f;	
					}
				}
		
				p.convertTextToTriangleInfo(dx * mScreenWidth, p.y, w * mScreenWidth, p.h, p.s_x, p.s_y, p.s_w, p.s_h, p.color);
				Random r = new Random();
				int dir = r.nextInt(3);
				switch (dir)
				{
					case 0: // 0
						p.yy = mScreenHeight * 0.0f;
						break;
						
					case 1: // 1
						p.yy = mScreenHeight * 0.5f;
						break;
						
					case 2: // 2
						p.yy = mScreenHeight * 1.0f;
				    	break;
				}
	
				float ddir = 60.0f;
				dir = r.nextInt(7);
				switch (dir)
				{
					case 0: // 0
						ddir = -30.0f;
						break;
						
					case 1: // 1
						ddir = -45.0f;
						break;
						
					case 2: // 2
						ddir = -15.0f;
						break;
						
					case 3: // 3
				    	ddir = 30.0f;
				    	break;	
				    	
				    case 4: // 4
				    	ddir = 45.0f;
				    	break;	
				    	
				    case 5: // 5
				    	ddir = 0.0f;
				    	break;	
				    	
				    case 6: // 6
				    	ddir = 60.0f;
				    	break;	
				}
				
				
				p.xx = (new Random().nextInt(16) - 5) * mScreenWidth / 10.0f;
				p.hh = 0; 
				p.ww = 0;
				p.angle = 0;
				
				if (ddir == 0)
					p.xx = -0.5f;
				
				p.o_x = new Random().nextInt(11) / 10.0f;
				p.animated_angle = ddir * (float)Math.PI * 360.0f / 60.0f / 180.0f;
		
				// If caption 1_1 took the straight entry, this caption copies it so both lines
				// arrive together. This only works because 1_1 is processed first within this same
				// call.
				if ((caption_1_1 != null) && (caption_1_1.animated_angle == 0.0f) && (caption_1_1.xx == -0.5f))
				{
					p.animated_angle = 0.0f;
					p.xx = -0.5f;
				}
				
				
				p.move_lapse = 0;
				p.max_move_lapse = 0.85f;
			}
			
		}
		
		p = sceneSprite.texture_list.get("quran_capture_2_1");
		if (p != null)
		{
			p.mScreenWidth = mScreenWidth;
			p.mScreenHeight = mScreenHeight;

			p.visible = translation_only ? false : true;
			if  (play_quran_mode == false)
				p.visible = false;
			
			// The second-column captions are placed at the midpoint of the active area. For
			// example, without a banner in portrait, x = 0.5.
			float x = content_x + content_w / 2.0f;
			if (mScreenWidth <= mScreenHeight) // portrait
			{
				if ((show_banner_when_play_quran) && (auto_play_mode))
				{
					x = left_x + left_w / 2.0f;
					if ((show_banner_small_when_play_quran))
					{
						x = content_x + content_w / 2.0f; 
					}
				}
				else
				{
					x = 0.5f;
				}
			}
			else // landscape
			{
				if ((show_banner_when_play_quran) && (auto_play_mode))
				{
					x = left_x + left_w / 2.0f;
					if ((show_banner_small_when_play_quran))
					{
						x = content_x + content_w / 2.0f; 
					}
				}
				else
				{
					x = 0.5f;
				}
			}
			
			if ((p.x != (x * mScreenWidth))) 
			{
				float w = 0.5f * (content_w);			
				float dx = content_x + w;
				
				if (mScreenWidth <= mScreenHeight) // portrait
				{
					if (show_banner_when_play_quran && (auto_play_mode))
					{
						dx = left_x + left_w / 2.0f;
						w = 0.5f * (left_w);	
						
						if (show_banner_small_when_play_quran)
						{
							dx = content_x + content_w / 2.0f; 
							w = 0.5f * (content_w) ;	
						}
					}
					else
					{
						dx = 0.5f;
						w = 0.5f;	
					}
				}	
				else // landscape
				{
					if (show_banner_when_play_quran && (auto_play_mode))
					{
						w = 0.5f * (left_w) - 0.01f;	
						dx = left_x + left_w / 2.0f;
						if (show_banner_small_when_play_quran)
						{
							dx = content_x + content_w / 2.0f;
							w = 0.5f * (content_w) - 0.02f;	
						}
					}
					else
					{
						dx = 0.5f;
						w = 0.45f;	
					}
				}
				
				p.convertTextToTriangleInfo(dx * mScreenWidth, p.y, w * mScreenWidth, p.h, p.s_x, p.s_y, p.s_w, p.s_h, p.color);
				
				p.xx = (new Random().nextInt(16) - 5) * mScreenWidth / 10.0f;
				
				Random r = new Random();
				int dir = r.nextInt(3);
				switch (dir)
				{
					case 0: // 0
						p.yy = mScreenHeight * 0.0f;
						break;
						
					case 1: // 1
						p.yy = mScreenHeight * 0.5f;
						break;
						
					case 2: // 2
						p.yy = mScreenHeight * 1.0f;
				    	break;
				}
				
				float ddir = 60.0f;
				// Only six angle choices are used here, so 0 is never drawn. A straight entry for
				// these captions comes only from the caption 1_1 override below.
				dir = r.nextInt(6);
				switch (dir)
				{
					case 0: // 0
						ddir = -30.0f;
						break;
						
					case 1: // 1
						ddir = -45.0f;
						break;
						
					case 2: // 2
						ddir = -15.0f;
						break;
						
					case 3: // 3
				    	ddir = 30.0f;
				    	break;	
				    	
				    case 4: // 4
				    	ddir = 45.0f;
				    	break;	
				    	
				    case 5: // 5
				    	ddir = 60.0f;
				    	break;	
				}
				
				// This overwrites the xx value set just above, so only this second random draw
				// takes effect.
				p.xx = (new Random().nextInt(16) - 5) * mScreenWidth / 10.0f; 
				p.angle = 0;
				p.animated_angle = ddir * (float)Math.PI * 360.0f / 60.0f / 180.0f;
				p.hh = 0; 
				p.ww = 0;
				
				// This follows caption 1_1's straight entry, but with xx = 1.0 these captions
				// start from the opposite side.
				if ((caption_1_1 != null) && (caption_1_1.animated_angle == 0.0f) && (caption_1_1.xx == -0.5f))
				{
					p.animated_angle = 0.0f;
					p.xx = 1.0f;
				}
				
				p.o_x = new Random().nextInt(11) / 10.0f;
				
				p.move_lapse = 0;
				p.max_move_lapse = 0.85f;
			}
			
		}
	
		p = sceneSprite.texture_list.get("quran_capture_2_2");
		if (p != null)
		{
			float x = content_x + content_w / 2.0f;
			
			if (mScreenWidth <= mScreenHeight) // portrait
			{
				if ((show_banner_when_play_quran) && (auto_play_mode))
				{
					x = left_x + left_w / 2.0f;
					if ((show_banner_small_when_play_quran))
					{
						x = content_x + content_w / 2.0f; 
					}
				}
				else
				{
					x = 0.5f;
				}
			}
			else // landscape
			{
				if ((show_banner_when_play_quran) && (auto_play_mode))
				{
					x = left_x + left_w / 2.0f;
					if ((show_banner_small_when_play_quran))
					{
						x = content_x + content_w / 2.0f; 
					}
				}
				else
				{
					x = 0.5f;
				}
			}
			
			p.mScreenWidth = mScreenWidth;
			p.mScreenHeight = mScreenHeight;
			
			p.visible = translation_only ? false : true;
			if  (play_quran_mode == false)
				p.visible = false;
			
			if (p.x != (x * mScreenWidth))  
			{	
				float w = 0.5f * (content_w);			
				float dx = content_x + w;

				if (mScreenWidth <= mScreenHeight) // portrait
				{
					if (show_banner_when_play_quran && (auto_play_mode))
					{
						dx = left_x + left_w / 2.0f;
						w = 0.5f * (left_w);	
						
						if (show_banner_small_when_play_quran)
						{
							dx = content_x + content_w / 2.0f; 
							w = 0.5f * (content_w) ;	
						}
					}
					else
					{
						dx = 0.5f;
						w = 0.5f;	
					}
				}	
				else // landscape
				{
					if (show_banner_when_play_quran && (auto_play_mode))
					{
						w = 0.5f * (left_w) - 0.01f; 
						dx = left_x + left_w / 2.0f;
						if (show_banner_small_when_play_quran)
						{
							dx = content_x + content_w / 2.0f;
							w = 0.5f * (content_w) - 0.02f;	
						}
					}
					else
					{
						dx = 0.5f;
						w = 0.45f;	
					}
				}				
				
				p.convertTextToTriangleInfo(dx * mScreenWidth, p.y, w * mScreenWidth, p.h, p.s_x, p.s_y, p.s_w, p.s_h, p.color);				
	
				p.xx = (new Random().nextInt(16) - 5) * mScreenWidth / 10.0f; 
				
				Random r = new Random();
				int dir = r.nextInt(3);
				switch (dir)
				{
					case 0: // 0
						p.yy = mScreenHeight * 0.0f;
						break;
						
					case 1: // 1
						p.yy = mScreenHeight * 0.5f;
						break;
						
					case 2: // 2
						p.yy = mScreenHeight * 1.0f;
				    	break;
				}
				
				float ddir = 60.0f;
				dir = r.nextInt(6);
				switch (dir)
				{
					case 0: // 0
						ddir = -30.0f;
						break;
						
					case 1: // 1
						ddir = -45.0f;
						break;
						
					case 2: // 2
						ddir = -15.0f;
						break;
						
					case 3: // 3
				    	ddir = 30.0f;
				    	break;	
				    	
				    case 4: // 4
				    	ddir = 45.0f;
				    	break;	
				    	
				    case 5: // 5
				    	ddir = 60.0f;
				    	break;	
				}
				
				p.xx = (new Random().nextInt(16) - 5) * mScreenWidth / 10.0f; 
				p.angle = 0;
				p.animated_angle = ddir * (float)Math.PI * 360.0f / 60.0f / 180.0f;
				p.hh = 0; 
				p.ww = 0;
				
				if ((caption_1_1 != null) && (caption_1_1.animated_angle == 0.0f) && (caption_1_1.xx == -0.5f))
				{
					p.animated_angle = 0.0f;
					p.xx = 1.0f;
				}
				
				p.o_x = new Random().nextInt(11) / 10.0f;
				
				p.move_lapse = 0;
				p.max_move_lapse = 0.85f;
			}
			
		}
	
		p = sceneSprite.texture_list.get("quran_translate");
		if (p != null)
		{ 
			p.visible = display_translate;
			if  (play_quran_mode == false)
				p.visible = false;
						
			p.mScreenWidth = mScreenWidth;
			p.mScreenHeight = mScreenHeight;
		}
			
		p = sceneSprite.texture_list.get("delay_info");
		if (p != null)
		{ 
			p.mScreenWidth = mScreenWidth;
			p.mScreenHeight = mScreenHeight;
			
			// This value is immediately replaced by quran_start_playing, so delay_enabled does not
			// affect visibility.
			p.visible = delay_enabled;
						
			p.visible = quran_start_playing;
			if ((quran_start_playing) && (play_quran_mode == false))
				p.visible = false;
			
			if (clock_square_backgnd)
			{
				// Selects the atlas sub-rectangle in pixels and normalises it by the texture size.
				// s_w and s_h are the far edges, not sizes.
				p.s_x = 50.0f / p.s_width;
				p.s_y = 156.0f / p.s_height;
				p.s_w = p.s_x + 153.0f / p.s_width;
				p.s_h = p.s_y + 140.0f / p.s_height;
			}
			else
			{
				p.s_x = 23.0f / p.s_width;
				p.s_y = 129.0f / p.s_height;
				p.s_w = p.s_x + 207.0f / p.s_width;
				p.s_h = p.s_y + 194.0f / p.s_height;
			}	
			
			// The counter box is square in physical size, being derived from get_pixel at the same
			// 0.12 factor for width and height. It is pinned to the top-left corner unless play
			// mode moves it to fixed fractions.
			float h = get_pixel(0.12f) * 1.025f / mScreenHeight;		
			float x = get_pixel(0.008f) / mScreenWidth;
			float y = 1 - (get_pixel(0.0025f) / mScreenHeight + h);
			float w = get_pixel(0.12f) / mScreenWidth;
			
			if (play_quran_mode) {
				x = 0.116960004f;
				y = 0.01f;
			}
			
			p.convertTextToTriangleInfo(x * mScreenWidth, y * mScreenHeight, w * mScreenWidth, h * mScreenHeight, p.s_x, p.s_y, p.s_w, p.s_h, p.color);		
			TextObject label = tm.getObject("delay_info_label");
			if (label != null)
			{
				label.visible = p.visible;
				
				// The label is inset 15% on each side horizontally and 19% from the top, and is
				// 60% of the box height.
				float k = 0.30f;
				label.x = x + w * k / 2.0f;
				label.y = y + 0.38f * h / 2.0f;
				label.w = w - w * k;
				label.h = h - 0.4f * h;
				
				label.color = new float[]{0.95f, 0.95f, 0.95f, 0.95f};
				
				// Shows whole seconds truncated toward zero, so for example 2.9 displays as "2".
				tm.putText("delay_info_label", String.format("%d", (int)play_duration));
			}
		}
		
		p = sceneSprite.texture_list.get("numeric");
		if (p != null)
		{
			float x = num_x - 0.0075f - num_w * 0.1f;
			// If the end marker sits near the left edge, the landscape shift is dropped so the
			// number stays on screen.
			if (num_xx < 0.05f)
				x = num_x;
			
			p.visible = translation_only ? false : true;
			if  (play_quran_mode == false)
				p.visible = false;
		
			if (verseID <= 0)
				p.visible = false;
			
			float _x = num_x * mScreenWidth;
			if (mScreenWidth > mScreenHeight)
			{
				_x = x * mScreenWidth;
			}	
			
			// The number is relaid out when its x changes or the screen size changes. Otherwise it
			// keeps its animation state.
			if ((p.x != _x) || (p.mScreenWidth != mScreenWidth) || (p.mScreenHeight != mScreenHeight))
			{
				p.mScreenWidth = mScreenWidth;
				p.mScreenHeight = mScreenHeight;
		
				if (mScreenWidth > mScreenHeight)
				{
					// The landscape box grows by 0.015 of width. Height grows by the same physical
					// amount, scaled by the aspect ratio, and y is shifted up by half of that so
					// the box stays centred.
					float y = num_y - mScreenWidth / mScreenHeight * 0.015f / 2.0f;
					float w = num_w + 0.015f;
					float h = num_h + 0.015f * (mScreenWidth / mScreenHeight);
					p.convertTextToTriangleInfo(x * mScreenWidth, y * mScreenHeight, w * mScreenWidth, h * mScreenHeight, p.s_x, p.s_y, p.s_w, p.s_h, p.color);
				}
				else
				{
					p.convertTextToTriangleInfo(num_x * mScreenWidth, num_y * mScreenHeight, num_w * mScreenWidth, num_h * mScreenHeight, p.s_x, p.s_y, p.s_w, p.s_h, p.color);
				}

				p.angle = 0;
				p.animated_angle = 4.712389f; // 270 degrees
				p.hh = 0; 
				p.ww = 0;
				
				p.o_x = new Random().nextInt(11) / 10.0f;
				
				p.xx = new Random().nextInt(11) / 10.0f;
				p.yy = new Random().nextInt(11) / 10.0f;
				
				p.move_lapse = 0;
				p.max_move_lapse = 0.85f;
			}
		}
		
		p = sceneSprite.texture_list.get("end");
		if (p != null)
		{
			p.mScreenWidth = mScreenWidth;
			p.mScreenHeight = mScreenHeight;
			
			if (clock_square_backgnd)
			{
				p.s_x = 50.0f / p.s_width;
				p.s_y = 156.0f / p.s_height;
				p.s_w = p.s_x + 153.0f / p.s_width;
				p.s_h = p.s_y + 140.0f / p.s_height;
			}
			else
			{
				p.s_x = 23.0f / p.s_width;
				p.s_y = 129.0f / p.s_height;
				p.s_w = p.s_x + 207.0f / p.s_width;
				p.s_h = p.s_y + 194.0f / p.s_height;
			}				
			
			p.visible = translation_only ? false : true;
			if  (play_quran_mode == false)
				p.visible = false;
			
			if (verseID <= 0)
				p.visible = false;
			
			if (mScreenWidth > mScreenHeight)
			{
				float x = num_x - 0.0075f - num_w * 0.1f;
				if (num_xx < 0.05f)
					x = num_x;
				
				float h = num_hh + mScreenWidth / mScreenHeight * 0.015f;
				// In landscape the end marker is centred horizontally on the enlarged number box.
				// It is also centred vertically against that box's padded height.
				p.convertTextToTriangleInfo((x + (num_w + 0.015f) / 2f - (num_ww + 0.015f) / 2f) * mScreenWidth, 
											(num_y - mScreenWidth / mScreenHeight * 0.015f / 2f - (h - (num_h + 0.015f * (mScreenWidth / mScreenHeight))) / 2f) * mScreenHeight, 
						(num_ww + 0.015f) * mScreenWidth, h * mScreenHeight, p.s_x, p.s_y, p.s_w, p.s_h, new float[]{0.75f, 0.75f, 0.75f, 0.8f});
			}
			else
			{			
				p.convertTextToTriangleInfo(num_xx * mScreenWidth, num_yy * mScreenHeight, num_ww * mScreenWidth, num_hh * mScreenHeight, p.s_x, p.s_y, p.s_w, p.s_h, new float[]{0.75f, 0.75f, 0.75f, 0.8f});
			}	
		}	

		p = sceneSprite.texture_list.get("border_left");
		if (p != null)
		{ 
			p.visible = quran_start_playing;
			if ((quran_start_playing) && (play_quran_mode == false))
				p.visible = false;
				
			p.mScreenWidth = mScreenWidth;
			p.mScreenHeight = mScreenHeight;
			
			float w = get_pixel(0.2f) / mScreenWidth;
			float ww = get_pixel(0.1f) / mScreenWidth;
			
			float x = w;	
			// y is already in pixels here, while x, w and h are fractions converted below.
			float y = 0.01f * mScreenHeight;		
			w = ww;
			float h = get_pixel(0.12f) / mScreenHeight;
			
			if (mScreenWidth > mScreenHeight) // landscape
			{
				x = get_pixel(0.35f) / mScreenWidth;
			}	
			
			x = x * mScreenWidth;
			w = w * mScreenWidth;
			h = h * mScreenHeight;
														
			p.convertTextToTriangleInfo(x, y, w, h, p.s_x, p.s_y, p.s_w, p.s_h, p.color);
		}
		
		p = sceneSprite.texture_list.get("border_right");
		if (p != null)
		{ 
			p.visible = quran_start_playing;
			if ((quran_start_playing) && (play_quran_mode == false))
				p.visible = false;
				
			p.mScreenWidth = mScreenWidth;
			p.mScreenHeight = mScreenHeight;
			
			// The right border mirrors the left one, measured back from the right edge with larger
			// offsets in landscape.
			float x = 1 - get_pixel(0.3f) / mScreenWidth;
			float ww = get_pixel(0.1f) / mScreenWidth;
			
			float y = 0.01f * mScreenHeight;		
			float w = ww;
			float h = get_pixel(0.12f) / mScreenHeight;
			
			if (mScreenWidth > mScreenHeight) // landscape
			{
				x = 1 - get_pixel(0.45f) / mScreenWidth;
			}	
			
			x = x * mScreenWidth;
			w = w * mScreenWidth;
			h = h * mScreenHeight;
													
			p.convertTextToTriangleInfo(x, y, w, h, p.s_x, p.s_y, p.s_w, p.s_h, p.color);
		}
		
	}


    void update_progress(long elapsedTime)
    {
        TextureObject progress_text;
        //update progress
        progress_text=sceneSprite.texture_list.get("progress_backgnd");
        if(progress_text!=null) {
            if (download_progress==0 )
                progress_text.visible=false;
            else
                progress_text.visible=true;
            if (!progress_text.visible&&play_quran_mode)
                progress_text.visible=true;
            if (queue_display_mode)
            {
                progress_text.visible=true;
                // In queue mode the earlier visibility choice is overridden: the indicator is
                // shown only in reduced mode while content is displayed or disabled.
                if (reduced_mode&&(display_content||disable_content))
                {
                    progress_text.setVisible();
                }
                else
                {
                    progress_text.setInvisible();
                }
            }
            if ((clock_square_backgnd)&&(play_quran_mode==false))
            {
                // The source rectangle is given in texture pixels divided by the texture size, so
                // s_w and s_h are right and bottom edges rather than widths.
                progress_text.s_x=50f/ progress_text.s_width;
                progress_text.s_y=156f/progress_text.s_height;
                progress_text.s_w=progress_text.s_x+ 153f/ progress_text.s_width;
                progress_text.s_h=progress_text.s_y+140f/progress_text.s_height;

            }
            else
            {
                progress_text.s_x = 23f/ progress_text.s_width;
                progress_text.s_y = 129f/progress_text.s_height;
                progress_text.s_w=progress_text.s_x+ 207f/ progress_text.s_width;
                progress_text.s_h=progress_text.s_y+194f/progress_text.s_height;
            }

            float fdigit_width,fmargin_right_size,fheight,bar_h;
            fmargin_right_size=0.245f;

            // Only the portrait queue printer layout ties the bar height to the top bar; the other
            // layouts use a fixed height matching two digits.
            if ((queue_display_mode)&&(potrait_mode)&&printer_display_mode)
                bar_h=top_h;
            else
                bar_h=0.085f; //horz/vert h should be same as two digit

            fheight=bar_h*0.75f; //text_h

            // Quran playback uses its own larger bar and text height, which replace the values
            // computed above.
            if (play_quran_mode)
            {
                bar_h=0.153f;
                fheight=0.1224f;
            }

            // Converts a height fraction into a width fraction of the same pixel size, so a glyph
            // cell stays square on a non-square screen; e.g. 0.06375 on 1080/1920 gives about
            // 0.0359.
            fdigit_width=mScreenHeight*fheight/mScreenWidth;

            fmargin_right_size=fdigit_width*1.25f+fmargin_right_size;
            float counter_y=top_y+bar_h;
            float counter_x=top_x+top_w-fmargin_right_size;

            if (queue_display_mode) {
                TextObject tdate = tm.getObject("date");
                if (tdate.visible == false) {
                    counter_x = top_x + top_w - (0.15f + fdigit_width * 1.25f);
                }
                if (digital_mode && (x_shifted == false)) {
                    counter_x = top_x + top_w - fdigit_width * 1.25f;
                }
            }

            // The layout is measured from the top, while the drawing call takes y from the bottom,
            // so the value is flipped before the vertical centring offset is added.
            counter_y=1.0f-counter_y;
            counter_y+=(bar_h-fheight*0.8f)/2.0f;
            if (play_quran_mode)
            {
                // counter sits in the lower right corner
                counter_x=1.0f-(fdigit_width*1.1f+0.09137501f) ;
                counter_y=0.01f;
            }

            TextObject text_progress_text=tm.getObject("progress_text");
            if (text_progress_text!=null)
            {
                text_progress_text.visible=progress_text.visible;
                // Text width grows with the string length, with four characters filling 0.87 of
                // the digit cell, so "100%" spans almost the full cell and shorter strings stay
                // centred.
                text_progress_text.w=fdigit_width*0.87f*text_progress_text.text.length()/4.0f;
                text_progress_text.x=(fdigit_width-text_progress_text.w)/2.0f+counter_x;

                text_progress_text.h=fheight*0.75f;
                text_progress_text.y=(fheight-text_progress_text.h)*1.0f/2.0f+counter_y;

                // An empty string is written when there is neither a download nor playback, which
                // clears any old percentage.
                String text_progress_text_string="";
                if (download_progress>0.0f) {
                    text_progress_text_string=String.format("%d", (int) (download_progress*100.0f));
                    text_progress_text_string=text_progress_text_string+"%";
                }
                else if (play_quran_mode)
                {
                    text_progress_text_string=String.format("%d", (int) (play_quran_duration));
                    if (auto_play_mode)
                        text_progress_text_string="auto";
                }
                tm.putText("progress_text",text_progress_text_string);


            }
            if (queue_display_mode)
            {
                // The background colour shows the connection state, green when connected and red
                // when not.
                if (SignageApplication.getConnectionStatus()) {
                    progress_text.color=new float[]{0f, 0.85f, 0f, 0.65f};
                    progress_text.color2=new float[]{0.15f, 0.45f, 0.15f, 0.5f};
                } else {
                    progress_text.color=new float[]{0.85f, 0f, 0f, 0.65f};
                    progress_text.color2=new float[]{0.45f, 0.25f, 0.25f, 0.5f};
                }
            }
            // Fractions are scaled to pixels here, so every earlier position and size must stay in
            // the 0..1 screen range.
            progress_text.convertTextToTriangleInfo(mScreenWidth*counter_x, mScreenHeight*counter_y, mScreenWidth*fdigit_width,mScreenHeight*fheight,progress_text.s_x,progress_text.s_y,progress_text.s_w,progress_text.s_h,progress_text.color);

        }
        //end update progress

    }

/**
 * Renderer for the signage screen: it lays out the service buttons, their queue tiles and the
 * print prompt with its number keypad. All positions and sizes here are fractions of the screen
 * (0..1) and become pixels only when multiplied by mScreenWidth or mScreenHeight in
 * convertTextToTriangleInfo. y grows upward: a larger y places an element higher on screen, so the
 * first service sits highest.
 */
    
    /**
     * Recomputes visibility, geometry and text for every service button and for the prompt
     * overlay. It is meant to run whenever the layout or queue data changes. service_array must be
     * non-null. When it is empty, nothing is touched, not even the prompt. Only prompt_visible,
     * phoneno_entry, potrait_mode and queue_info decide which parts are shown.
     */
    void update_service_button(boolean visible,long dt, long dt_curr) {
        if(service_array.length()>0) {
            // The free height is split evenly between services. For example, 4 services give 0.81
            // / 4 = 0.2025 each, before the cap below.
            float button_h = (1.0f - (top_h + bottom_h)) / (service_array.length());
            // The cap keeps a short list from producing oversized buttons. Landscape allows 0.2
            // and portrait 0.15, so 3 services (0.27 each) are clamped to 0.2 in landscape.
            if (!potrait_mode) {
                if (button_h > 0.2f) button_h = 0.2f;
            } else {
                if (button_h > 0.15f) button_h = 0.15f;
            }
            // This offset centres the stack inside content_h. With 3 services at 0.2: 0.8/2 -
            // 3*0.2/2 = 0.1. The offset turns negative when the stack is taller than content_h,
            // which pushes the list up.
            float service_content_y=((content_h/2)-(service_array.length()*button_h)/2);
            TextureObject prompt = (TextureObject) sceneSprite.texture_list.get("prompt_backgnd");
            if(prompt!=null) {
                prompt.visible=prompt_visible;
                // The prompt background itself is never touch filtered, while the service buttons
                // below are filtered only when the prompt is hidden.
                prompt.touch_filtered=false;
                float prompt_w=0.7f;
                // In portrait the prompt uses 60% of the free height, and in landscape all of it
                // (0.81).
                float prompt_h=(1.0f-(top_h+bottom_h))*0.6f;
                float shift_x=0;
                if(!potrait_mode) {
                    prompt_w=0.7f;
                    prompt_h=(1.0f-(top_h+bottom_h))*1.0f;
                    // Landscape shifts the question and keypad left to make room for the yes/no
                    // column placed at x=0.675 during phone entry. Without phone entry, line 41
                    // cancels the shift.
                    shift_x=-0.14f;
                }
                if(!phoneno_entry) {
                    shift_x=0;
                }
                // The prompt is centred both ways. prompt_w 0.7 gives prompt_x = 0.15, which is
                // the same literal passed when the prompt is drawn.
                float prompt_x=0.5f-(prompt_w/2);
                float prompt_y=(0.5f-prompt_h/2);
                TextObject prompt_title = tm.getObject("prompt_title");
                if(prompt_title!=null) {
                    prompt_title.visible=prompt_visible;
                    prompt_title.h = 0.15f * prompt_h;
                    // The title is pinned to the top edge of the prompt, with a small gap of 0.85%
                    // of the prompt height.
                    prompt_title.y = prompt_y + prompt_h - ((0.0085f * prompt_h) + prompt_title.h);
                    prompt_title.w=0.3f+0.26f;
                    if(!potrait_mode) prompt_title.w=0.48999998f;
                    // 0.35 is half of prompt_w, so this centres the title on the prompt (or on the
                    // keypad column when shifted).
                    prompt_title.x = prompt_x + shift_x + (0.35f) - prompt_title.w / 2;
                    // During phone entry the title width follows the measured text, so the string
                    // is not stretched. The scale factors convert measured units to screen
                    // fraction, with a larger factor in portrait. In portrait the title is also
                    // centred at the fixed x = 0.43 instead of on the prompt.
                    if (phoneno_entry) {
                        PointF phoneno_rect = tm.MeasureString(prompt_title);
                        if(!potrait_mode) {
                            prompt_title.w = phoneno_rect.x * 0.0006f;
                            prompt_title.x = prompt_x + shift_x + (0.35f) - prompt_title.w / 2;
                        } else {
                            prompt_title.w = phoneno_rect.x * 0.001f;
                            prompt_title.h = 0.13f * prompt_h;
                            prompt_title.x = 0.43f - prompt_title.w / 2;
                        }
                    } else {
                        // Outside phone entry the title text is reset on every call, replacing
                        // whatever phone-entry text was there.
                        tm.putText("prompt_title","Print Ticket?");
                    }
                }
                TextureObject keypad1=(TextureObject)sceneSprite.texture_list.get("1_backgnd");
                if(keypad1!=null) {
                    // Keypad keys are shown only when the prompt is visible and phone entry is
                    // active. The second check runs after the first, so both must hold.
                    keypad1.visible=prompt_visible;
                    if(keypad1.visible && !phoneno_entry) keypad1.visible=false;
                    // Portrait keys are wider (0.126 against 0.07) because the screen is narrower
                    // in pixels.
                    float button_w=0.07f;
                    if(!potrait_mode) {
                        button_w=0.07f;
                    } else {
                        button_w=0.126f;
                    }
                    // This is the height fraction whose pixel size equals the key's pixel width,
                    // so keys render square. For example, on a 1080x1920 portrait screen:
                    // 1080*0.126/1920 ≈ 0.0709.
                    float aspect_ratio_1=mScreenWidth*button_w/mScreenHeight;
                    // The keypad is a 3-column grid around the prompt centre line (prompt_x +
                    // shift_x + 0.35). Columns sit at -1.2, 0 and +1.2 key widths, leaving a
                    // 0.2-width gap between keys. The "1" key is in the left column.
                    float button_x=(prompt_x+shift_x)+(0.35f)-button_w*1.2f-button_w/2;
                    // The top keypad row (1, 2, 3 and delete) is centred a quarter of the prompt
                    // height above the prompt middle. Lower rows subtract multiples of 1.2 key
                    // heights from this y.
                    float button_y=prompt_y+prompt_h/2+((prompt_h/4)-(aspect_ratio_1/2));
                    TextObject label = tm.getObject("1_backgnd");
                    if(label!=null) {
                        label.visible=keypad1.visible;
                        // Labels fill 70% of the key's width and 80% of its height and are centred
                        // on the key. This same pattern repeats for every key below.
                        label.w = button_w*0.7f;
                        label.h = aspect_ratio_1*0.8f;
                        label.x =button_x+button_w/2- label.w / 2;
                        label.y=button_y+aspect_ratio_1/2-label.h/2;
                    }
                    keypad1.convertTextToTriangleInfo( mScreenWidth * button_x, mScreenHeight * button_y,button_w * mScreenWidth, mScreenHeight * aspect_ratio_1,keypad1.s_x, keypad1.s_y, keypad1.s_w, keypad1.s_h, keypad1.color);
                }
                TextureObject keypad2=(TextureObject)sceneSprite.texture_list.get("2_backgnd");
                if(keypad2!=null) {
                    keypad2.visible=prompt_visible;
                    if(keypad2.visible && !phoneno_entry)keypad2.visible=false;
                    float button_w=0.07f;
                    if(!potrait_mode) {
                        button_w=0.07f;
                    } else {
                        button_w=0.126f;
                    }
                    float aspect_ratio_1=mScreenWidth*button_w/mScreenHeight;
                    // The middle column is offset by 0 key widths.
                    float button_x=(prompt_x+shift_x)+(0.35f)-button_w/2;
                    float button_y=prompt_y+prompt_h/2+((prompt_h/4)-(aspect_ratio_1/2));
                    TextObject label = tm.getObject("2_backgnd");
                    if(label!=null) {
                        label.visible=keypad2.visible;
                        label.w = button_w*0.7f;
                        label.h = aspect_ratio_1*0.8f;
                        label.x =button_x+button_w/2- label.w / 2;
                        label.y=button_y+aspect_ratio_1/2-label.h/2;
                    }
                    keypad2.convertTextToTriangleInfo( mScreenWidth * button_x, mScreenHeight * button_y,button_w * mScreenWidth, mScreenHeight * aspect_ratio_1,keypad2.s_x, keypad2.s_y, keypad2.s_w, keypad2.s_h, keypad2.color);
                }
                TextureObject keypad3=(TextureObject)sceneSprite.texture_list.get("3_backgnd");
                if(keypad3!=null) {
                    keypad3.visible=prompt_visible;
                    if(keypad3.visible && !phoneno_entry)keypad3.visible=false;
                    float button_w=0.07f;
                    if(!potrait_mode) {
                        button_w=0.07f;
                    } else {
                        button_w=0.126f;
                    }
                    float aspect_ratio_1=mScreenWidth*button_w/mScreenHeight;
                    // The right column is offset by +1.2 key widths.
                    float button_x=(prompt_x+shift_x)+(0.35f)+button_w*1.2f-button_w/2;
                    float button_y=prompt_y+prompt_h/2+((prompt_h/4)-(aspect_ratio_1/2));
                    TextObject label = tm.getObject("3_backgnd");
                    if(label!=null) {
                        label.visible=keypad3.visible;
                        label.w = button_w*0.7f;
                        label.h = aspect_ratio_1*0.8f;
                        label.x =button_x+button_w/2- label.w / 2;
                        label.y=button_y+aspect_ratio_1/2-label.h/2;
                    }
                    keypad3.convertTextToTriangleInfo( mScreenWidth * button_x, mScreenHeight * button_y,button_w * mScreenWidth, mScreenHeight * aspect_ratio_1,keypad3.s_x, keypad3.s_y, keypad3.s_w, keypad3.s_h, keypad3.color);
                }
                TextureObject keypad_del=(TextureObject)sceneSprite.texture_list.get("del_backgnd");
                if(keypad_del!=null) {
                    keypad_del.visible=prompt_visible;
                    if(keypad_del.visible && !phoneno_entry)keypad_del.visible=false;
                    float button_w=0.07f;
                    if(!potrait_mode) {
                        button_w=0.07f;
                    } else {
                        button_w=0.126f;
                    }
                    float aspect_ratio_1=mScreenWidth*button_w/mScreenHeight;
                    // In landscape, delete is a fourth column at +2.4 key widths on the top row.
                    float button_x=(prompt_x+shift_x)+(0.35f)+button_w*2.4f-button_w/2;
                    float button_y=prompt_y+prompt_h/2+((prompt_h/4)-(aspect_ratio_1/2));
                    // In portrait, delete moves to +2.16 widths and is raised 1.3 key heights
                    // above the top row. This keeps it inside the narrower prompt.
                    if(potrait_mode) {
                        button_x=(prompt_x+shift_x)+(0.35f)+button_w*2.16f-button_w/2;
                        button_y+=aspect_ratio_1*1.3f;
                    }
                    TextObject label = tm.getObject("del_backgnd");
                    if(label!=null) {
                        label.visible=keypad_del.visible;
                        // The delete label is narrower and taller than the digit labels (60% of
                        // width, full height).
                        label.w = button_w*0.6f;
                        label.h = aspect_ratio_1*1.0f;
                        label.x =button_x+button_w/2- label.w / 2;
                        label.y=button_y+aspect_ratio_1/2-label.h/2;
                    }
                    keypad_del.convertTextToTriangleInfo( mScreenWidth * button_x, mScreenHeight * button_y,button_w * mScreenWidth, mScreenHeight * aspect_ratio_1,keypad_del.s_x, keypad_del.s_y, keypad_del.s_w, keypad_del.s_h, keypad_del.color);
                }

                TextureObject keypad4=(TextureObject)sceneSprite.texture_list.get("4_backgnd");
                if(keypad4!=null) {
                    keypad4.visible=prompt_visible;
                    if(keypad4.visible && !phoneno_entry)keypad4.visible=false;
                    float button_w=0.07f;
                    if(!potrait_mode) {
                        button_w=0.07f;
                    } else {
                        button_w=0.126f;
                    }
                    float aspect_ratio_1=mScreenWidth*button_w/mScreenHeight;
                    float button_x=(prompt_x+shift_x)+(0.35f)-button_w*1.2f-button_w/2;
                    // Second row (4, 5, 6): one row step of 1.2 key heights below the top row.
                    float button_y=prompt_y+prompt_h/2+((prompt_h/4)-(aspect_ratio_1/2))-aspect_ratio_1*1.2f;

                    TextObject label = tm.getObject("4_backgnd");
                    if(label!=null) {
                        label.visible=keypad4.visible;
                        label.w = button_w*0.7f;
                        label.h = aspect_ratio_1*0.8f;
                        label.x =button_x+button_w/2- label.w / 2;
                        label.y=button_y+aspect_ratio_1/2-label.h/2;
                    }
                    keypad4.convertTextToTriangleInfo( mScreenWidth * button_x, mScreenHeight * button_y,button_w * mScreenWidth, mScreenHeight * aspect_ratio_1,keypad4.s_x, keypad4.s_y, keypad4.s_w, keypad4.s_h, keypad4.color);
                }
                TextureObject keypad5=(TextureObject)sceneSprite.texture_list.get("5_backgnd");
                if(keypad5!=null) {
                    keypad5.visible=prompt_visible;
                    if(keypad5.visible && !phoneno_entry)keypad5.visible=false;
                    float button_w=0.07f;
                    if(!potrait_mode) {
                        button_w=0.07f;
                    } else {
                        button_w=0.126f;
                    }
                    float aspect_ratio_1=mScreenWidth*button_w/mScreenHeight;
                    float button_x=(prompt_x+shift_x)+(0.35f)-button_w/2;
                    float button_y=prompt_y+prompt_h/2+((prompt_h/4)-(aspect_ratio_1/2))-aspect_ratio_1*1.2f;

                    TextObject label = tm.getObject("5_backgnd");
                    if(label!=null) {
                        label.visible=keypad5.visible;
                        label.w = button_w*0.7f;
                        label.h = aspect_ratio_1*0.8f;
                        label.x =button_x+button_w/2- label.w / 2;
                        label.y=button_y+aspect_ratio_1/2-label.h/2;
                    }
                    keypad5.convertTextToTriangleInfo( mScreenWidth * button_x, mScreenHeight * button_y,button_w * mScreenWidth, mScreenHeight * aspect_ratio_1,keypad5.s_x, keypad5.s_y, keypad5.s_w, keypad5.s_h, keypad5.color);

                }
                TextureObject keypad6=(TextureObject)sceneSprite.texture_list.get("6_backgnd");
                if(keypad6!=null) {
                    keypad6.visible=prompt_visible;
                    if(keypad6.visible && !phoneno_entry)keypad6.visible=false;
                    float button_w=0.07f;
                    if(!potrait_mode) {
                        button_w=0.07f;
                    } else {
                        button_w=0.126f;
                    }
                    float aspect_ratio_1=mScreenWidth*button_w/mScreenHeight;
                    float button_x=(prompt_x+shift_x)+(0.35f)+button_w*1.2f-button_w/2;
                    float button_y=prompt_y+prompt_h/2+((prompt_h/4)-(aspect_ratio_1/2))-aspect_ratio_1*1.2f;

                    TextObject label = tm.getObject("6_backgnd");
                    if(label!=null) {
                        label.visible=keypad6.visible;
                        label.w = button_w*0.7f;
                        label.h = aspect_ratio_1*0.8f;
                        label.x =button_x+button_w/2- label.w / 2;
                        label.y=button_y+aspect_ratio_1/2-label.h/2;
                    }
                    keypad6.convertTextToTriangleInfo( mScreenWidth * button_x, mScreenHeight * button_y,button_w * mScreenWidth, mScreenHeight * aspect_ratio_1,keypad6.s_x, keypad6.s_y, keypad6.s_w, keypad6.s_h, keypad6.color);

                }
                TextureObject keypad7=(TextureObject)sceneSprite.texture_list.get("7_backgnd");
                if(keypad7!=null) {
                    keypad7.visible=prompt_visible;
                    if(keypad7.visible && !phoneno_entry)keypad7.visible=false;
                    float button_w=0.07f;
                    if(!potrait_mode) {
                        button_w=0.07f;
                    } else {
                        button_w=0.126f;
                    }
                    float aspect_ratio_1=mScreenWidth*button_w/mScreenHeight;
                    float button_x=(prompt_x+shift_x)+(0.35f)-button_w*1.2f-button_w/2;
                    // Third row (7, 8, 9): two row steps, 2.4 key heights.
                    float button_y=prompt_y+prompt_h/2+((prompt_h/4)-(aspect_ratio_1/2))-aspect_ratio_1*2.4f;

                    TextObject label = tm.getObject("7_backgnd");
                    if(label!=null) {
                        label.visible=keypad7.visible;
                        label.w = button_w*0.7f;
                        label.h = aspect_ratio_1*0.8f;
                        label.x =button_x+button_w/2- label.w / 2;
                        label.y=button_y+aspect_ratio_1/2-label.h/2;
                    }
                    keypad7.convertTextToTriangleInfo( mScreenWidth * button_x, mScreenHeight * button_y,button_w * mScreenWidth, mScreenHeight * aspect_ratio_1,keypad7.s_x, keypad7.s_y, keypad7.s_w, keypad7.s_h, keypad7.color);

                }
                TextureObject keypad8=(TextureObject)sceneSprite.texture_list.get("8_backgnd");
                if(keypad8!=null) {
                    keypad8.visible=prompt_visible;
                    if(keypad8.visible && !phoneno_entry)keypad8.visible=false;
                    float button_w=0.07f;
                    if(!potrait_mode) {
                        button_w=0.07f;
                    } else {
                        button_w=0.126f;
                    }
                    float aspect_ratio_1=mScreenWidth*button_w/mScreenHeight;
                    float button_x=(prompt_x+shift_x)+(0.35f)-button_w/2;
                    float button_y=prompt_y+prompt_h/2+((prompt_h/4)-(aspect_ratio_1/2))-aspect_ratio_1*2.4f;

                    TextObject label = tm.getObject("8_backgnd");
                    if(label!=null) {
                        label.visible=keypad8.visible;
                        label.w = button_w*0.7f;
                        label.h = aspect_ratio_1*0.8f;
                        label.x =button_x+button_w/2- label.w / 2;
                        label.y=button_y+aspect_ratio_1/2-label.h/2;
                    }
                    keypad8.convertTextToTriangleInfo( mScreenWidth * button_x, mScreenHeight * button_y,button_w * mScreenWidth, mScreenHeight * aspect_ratio_1,keypad8.s_x, keypad8.s_y, keypad8.s_w, keypad8.s_h, keypad8.color);

                }
                TextureObject keypad9=(TextureObject)sceneSprite.texture_list.get("9_backgnd");
                if(keypad9!=null) {
                    keypad9.visible=prompt_visible;
                    if(keypad9.visible && !phoneno_entry)keypad9.visible=false;
                    float button_w=0.07f;
                    if(!potrait_mode) {
                        button_w=0.07f;
                    } else {
                        button_w=0.126f;
                    }
                    float aspect_ratio_1=mScreenWidth*button_w/mScreenHeight;
                    float button_x=(prompt_x+shift_x)+(0.35f)+button_w*1.2f-button_w/2;
                    float button_y=prompt_y+prompt_h/2+((prompt_h/4)-(aspect_ratio_1/2))-aspect_ratio_1*2.4f;

                    TextObject label = tm.getObject("9_backgnd");
                    if(label!=null) {
                        label.visible=keypad9.visible;
                        label.w = button_w*0.7f;
                        label.h = aspect_ratio_1*0.8f;
                        label.x =button_x+button_w/2- label.w / 2;
                        label.y=button_y+aspect_ratio_1/2-label.h/2;
                    }
                    keypad9.convertTextToTriangleInfo( mScreenWidth * button_x, mScreenHeight * button_y,button_w * mScreenWidth, mScreenHeight * aspect_ratio_1,keypad9.s_x, keypad9.s_y, keypad9.s_w, keypad9.s_h, keypad9.color);

                }
                TextureObject keypad0=(TextureObject)sceneSprite.texture_list.get("0_backgnd");
                if(keypad0!=null) {
                    keypad0.visible=prompt_visible;
                    if(keypad0.visible && !phoneno_entry)keypad0.visible=false;
                    float button_w=0.07f;
                    if(!potrait_mode) {
                        button_w=0.07f;
                    } else {
                        button_w=0.126f;
                    }
                    float aspect_ratio_1=mScreenWidth*button_w/mScreenHeight;
                    float button_x=(prompt_x+shift_x)+(0.35f)-button_w/2;
                    // "0" sits alone in the middle column of a fourth row, 3.6 key heights down.
                    float button_y=prompt_y+prompt_h/2+((prompt_h/4)-(aspect_ratio_1/2))-aspect_ratio_1*3.6000001f;

                    TextObject label = tm.getObject("0_backgnd");
                    if(label!=null) {
                        label.visible=keypad0.visible;
                        label.w = button_w*0.7f;
                        label.h = aspect_ratio_1*0.8f;
                        label.x =button_x+button_w/2- label.w / 2;
                        label.y=button_y+aspect_ratio_1/2-label.h/2;
                    }
                    keypad0.convertTextToTriangleInfo( mScreenWidth * button_x, mScreenHeight * button_y,button_w * mScreenWidth, mScreenHeight * aspect_ratio_1,keypad0.s_x, keypad0.s_y, keypad0.s_w, keypad0.s_h, keypad0.color);

                }
                TextureObject prompt_yes=(TextureObject)sceneSprite.texture_list.get("yes_backgnd");
                if(prompt_yes!=null) {
                    // Yes and No follow prompt_visible alone. Unlike the keypad, they stay visible
                    // outside phone entry.
                    prompt_yes.visible=prompt_visible;
                    float button_w=0.14f;
                    if(!potrait_mode) {
                        button_w=0.14f;
                    } else {
                        // Portrait widens these buttons by 1.5x (0.21 against 0.14).
                        button_w=0.21000001f;
                    }
                    float aspect_ratio_1=mScreenWidth*button_w/mScreenHeight;
                    // Without phone entry, Yes and No sit side by side, 0.175 left and right of
                    // the prompt's centre. Both are centred a quarter of the prompt height below
                    // its middle.
                    float button_x=prompt_x+(prompt_w/2)-(0.175f+button_w/2);
                    float button_y=prompt_y+prompt_h/2-((prompt_h/4)+(aspect_ratio_1/2));
                    // In landscape phone entry, both buttons are stacked in a column at x = 0.675:
                    // Yes a quarter height above the middle, No a quarter below. In portrait they
                    // keep their x but drop half a button height further, clearing the keypad.
                    if(phoneno_entry) {
                        if(!potrait_mode) {
                            button_x=0.675f-(button_w/2);
                            button_y=prompt_y+prompt_h/2+prompt_h/4-aspect_ratio_1/2;
                        } else {
                            button_y=prompt_y+prompt_h/2-((prompt_h/4)+(aspect_ratio_1*2)/2);
                        }
                    }
                    // The text object key ("prompt_yes") differs from the texture key
                    // ("yes_backgnd"). Both names must exist for the label to follow the button.
                    TextObject label = tm.getObject("prompt_yes");
                    if(label!=null) {
                        label.visible=prompt_visible;
                        label.w = button_w*0.8f;
                        label.h = aspect_ratio_1*0.7f;
                        label.x =button_x+button_w/2- label.w / 2;
                        label.y=button_y+aspect_ratio_1/2-label.h/2;
                    }
                    prompt_yes.convertTextToTriangleInfo( mScreenWidth * button_x, mScreenHeight * button_y,button_w * mScreenWidth, mScreenHeight * aspect_ratio_1,prompt_yes.s_x, prompt_yes.s_y, prompt_yes.s_w, prompt_yes.s_h, prompt_yes.color);
                }
                TextureObject prompt_no=(TextureObject)sceneSprite.texture_list.get("no_backgnd");
                if(prompt_no!=null) {
                    prompt_no.visible = prompt_visible;
                    float button_w = 0.14f;
                    if (!potrait_mode) {
                        button_w = 0.14f;
                    } else {
                        button_w = 0.21000001f;
                    }
                    float aspect_ratio_1 = mScreenWidth * button_w / mScreenHeight;
                    float button_x = prompt_x + (prompt_w / 2) + (0.175f - button_w / 2);
                    float button_y = prompt_y+prompt_h/2- ((prompt_h / 4) + (aspect_ratio_1 / 2));
                    if(phoneno_entry) {
                        if(!potrait_mode) {
                            button_x=0.675f-(button_w/2);
                            button_y=prompt_y+prompt_h/2-prompt_h/4-aspect_ratio_1/2;
                        } else {
                            button_y=prompt_y+prompt_h/2-((prompt_h/4)+(aspect_ratio_1*2)/2);
                        }
                    }
                    TextObject label = tm.getObject("prompt_no");
                    if(label!=null) {
                        label.visible=prompt_visible;
                        label.w = button_w*0.8f;
                        label.h = aspect_ratio_1*0.7f;
                        label.x =button_x+button_w/2- label.w / 2;
                        label.y=button_y+aspect_ratio_1/2-label.h/2;
                    }
                    prompt_no.convertTextToTriangleInfo( mScreenWidth * button_x, mScreenHeight * button_y,button_w * mScreenWidth, mScreenHeight * aspect_ratio_1,prompt_no.s_x, prompt_no.s_y, prompt_no.s_w, prompt_no.s_h, prompt_no.color);
                }
                // The prompt takes the same two colours as the service buttons (color and color2).
                // Its x and width are literals that match prompt_x and prompt_w while those stay
                // 0.15 and 0.7.
                prompt.color=top_backgnd_color;
                prompt.color2=button_back_color;
                prompt.convertTextToTriangleInfo( 0.15f * mScreenWidth, prompt_y * mScreenHeight,0.7f * mScreenWidth, prompt_h * mScreenHeight,prompt.s_x, prompt.s_y, prompt.s_w, prompt.s_h, prompt.color);
            }

            // Every key for a service is built from its "Service" string. Two entries with the
            // same Service value lay out the same sprites, and the later entry wins.
            for (int i=0; i<service_array.length(); ++i) {
                JSONObject obj;
                try
                {
                    obj=service_array.getJSONObject(i);
                    TextureObject box = (TextureObject) sceneSprite.texture_list.get("button_" + obj.optString("Service"));
                    // With no button texture the whole entry is skipped, including its icon,
                    // labels and queue tiles, and their previous state stays as it was.
                    if (box == null) continue;
                    box.visible=(visible);
                    box.mScreenHeight = mScreenHeight;
                    box.mScreenWidth = mScreenWidth;
                    // Service buttons accept touches only while the prompt is hidden, so the
                    // prompt's buttons are not shadowed by them.
                    box.touch_filtered = !prompt_visible;
                    float button_x = 0.3f;
                    if (!potrait_mode) {
                        button_x = 0.3f;
                    } else {
                        // Portrait uses a wider button (x = 0.15, so width 0.7). Landscape uses x
                        // = 0.3, so width 0.4. Buttons are always centred because width = 1 - 2x.
                        button_x = 0.15f;
                    }
                    // 80% of the slot is drawn, and the remaining 20% above each button is the gap
                    // to the next one.
                    float button_h_temp = button_h * 0.8f;
                    // Entry i fills slot i counted downward from below the top bar. For example,
                    // with top_h 0.09, offset 0.1 and button_h 0.2: i = 0 gives 1 - 0.09 - 0.1 -
                    // 0.2 = 0.61.
                    float button_y = (1.0f - top_h - service_content_y) - (i+1) * button_h;
                    float button_w = 1.0f - button_x * 2;

                    TextureObject icon = (TextureObject) sceneSprite.texture_list.get("button_cap_" + obj.optString("Service"));
                    if (icon != null)
                    {
                        icon.visible = (visible);
                        float icon_h = button_h_temp * 0.85f;
                        // This is the width fraction whose pixel size equals icon_h in pixels, so
                        // the icon is square. The name mirrors the keypad variable but the axis is
                        // swapped.
                        float aspect_ratio_1 = mScreenHeight * icon_h / mScreenWidth;
                        float icon_x = button_x + button_w * 0.015f;
                        float icon_y = button_y + (button_h_temp / 2) - (icon_h / 2);

                        TextObject label = tm.getObject("cap_title_" + obj.optString("Service"));

                        if(label!=null) {
                            label.visible=(visible);
                            label.w = aspect_ratio_1*0.8f;
                            label.h = icon_h*0.99f;
                            label.x =icon_x+aspect_ratio_1/2- label.w / 2;
                            // The caption is nudged down by 4.8% of its height below true centre.
                            label.y=icon_y+icon_h/2-(label.h/2+label.h*0.048f);
                            label.color = service_cap_color;
                        }
                        icon.convertTextToTriangleInfo( mScreenWidth * icon_x, mScreenHeight * icon_y,aspect_ratio_1 * mScreenWidth, mScreenHeight * icon_h,icon.s_x, icon.s_y, icon.s_w, icon.s_h, icon.color);
                    }

                    // The icon width is recomputed outside the icon branch so the title and queue
                    // tiles keep the same left offset even when a service has no icon.
                    float aspect_ratio_1 = button_h_temp*0.85f*mScreenHeight / mScreenWidth;

                    TextObject label = tm.getObject("button_title_" + obj.optString("Service"));
                    if(label!=null) {
                        label.visible=(visible);
                        // The title is centred in the part of the button right of the icon, using
                        // 80% of that width.
                        label.w = (button_w-aspect_ratio_1)*0.8f;
                        label.h = button_h_temp*0.7f;
                        label.x =button_x+aspect_ratio_1+(button_w-aspect_ratio_1)/2 - label.w / 2;
                        label.y=button_y+button_h_temp/2-label.h/2;
                        // With queue info shown, the title drops to the bottom of the button,
                        // leaving the top free for the tiles.
                        if(queue_info) {
                            label.y=button_y-label.h*0.08f;
                        }
                        label.color = service_text_color;
                    }

                    TextureObject q_title=(TextureObject)sceneSprite.texture_list.get("nextnum_"+obj.optString("Service"));
                    if(q_title!=null) {
                        q_title.visible=(visible);
                        // A tile is shown only when the button is visible and queue_info is set.
                        if(q_title.visible) {
                            q_title.visible=queue_info;
                        }

                        // Each of the three tiles is a quarter of the text area wide. Tiles start
                        // tmp_w/6 after the icon and are spaced tmp_w*4/3 apart: "next number",
                        // then "calling", then "in queue".
                        float tmp_w=(button_w-aspect_ratio_1)*0.25f;
                        // The tile height is chosen so that height in pixels is half its pixel
                        // width in portrait (2:1) and 0.3 of it in landscape (10:3).
                        float tmp_h=mScreenWidth*tmp_w*0.5f/mScreenHeight;
                        if(!potrait_mode) tmp_h=mScreenWidth*tmp_w*0.3f/mScreenHeight;
                        float tmp_x = button_x + aspect_ratio_1 + tmp_w/6;
                        // Tiles hang from the top of the button, 3% of its height below the edge.
                        float tmp_y = button_y + button_h_temp - (button_h_temp * 0.03f + tmp_h);

                        TextObject tmp_label = tm.getObject("nqueue_title_"+obj.optString("Service"));
                        if(tmp_label!=null) {
                            tmp_label.visible=(q_title.visible);
                            tmp_label.w = tmp_w*0.4f;
                            // The tile is split in halves: the title occupies the upper half (y +
                            // 0.5*tmp_h) and the value the lower.
                            tmp_label.h = tmp_h*0.95f/2;
                            tmp_label.x =tmp_x+tmp_w/2-tmp_label.w/2;
                            tmp_label.y=tmp_y+tmp_h*0.5f;
                            tmp_label.color = queue_info_title_color;
                        }

                        tmp_label = tm.getObject("nqueue_"+obj.optString("Service"));
                        if(tmp_label!=null) {
                            tmp_label.visible=(q_title.visible);
                            tmp_label.w = tmp_w*0.9f;
                            tmp_label.h = tmp_h*0.95f/2;
                            tmp_label.x =tmp_x+tmp_w/2-tmp_label.w/2;
                            tmp_label.y=tmp_y+tmp_h*0.008f;
                            tmp_label.color = queue_info_val_color;
                            if(obj.has("nqueue")) {
                                // The value width scales with the digit count so short numbers are
                                // not stretched: 1 to 4 characters use 0.2, 0.35, 0.5 and 0.65 of
                                // the tile. Longer or empty strings keep 0.9. x is recentred
                                // afterwards.
                                String tmp_str=obj.optString("nqueue");
                                if(tmp_str.length()==1) {
                                    tmp_label.w=tmp_w*0.2f;
                                }
                                if(tmp_str.length()==2) {
                                    tmp_label.w=tmp_w*0.35f;
                                }
                                if(tmp_str.length()==3) {
                                    tmp_label.w=tmp_w*0.5f;
                                }
                                if(tmp_str.length()==4) {
                                    tmp_label.w=tmp_w*0.65f;
                                }
                                tmp_label.x =tmp_x+tmp_w/2-tmp_label.w/2;
                                // A value of "0" is shown as an empty tile, the same as a missing
                                // field.
                                if(obj.optString("nqueue").equals("0")) {
                                    tm.putText("nqueue_"+obj.optString("Service"), "");
                                }else {
                                    tm.putText("nqueue_"+obj.optString("Service"), obj.optString("nqueue"));
                                }
                            } else {
                                tm.putText("nqueue_"+obj.optString("Service"), "");
                            }
                        }

                        q_title.color2=queue_info_backgnd_color;
                        q_title.color = queue_info_backgnd_color;

                        q_title.convertTextToTriangleInfo( mScreenWidth * tmp_x, mScreenHeight * tmp_y,mScreenWidth * tmp_w, mScreenHeight * tmp_h,q_title.s_x, q_title.s_y, q_title.s_w, q_title.s_h, q_title.color);
                    }

                    TextureObject q_called=(TextureObject)sceneSprite.texture_list.get("calling_"+obj.optString("Service"));
                    if(q_called!=null) {
                        q_called.visible=(visible);
                        if(q_called.visible) {
                            q_called.visible=queue_info;
                        }

                        float tmp_w=(button_w-aspect_ratio_1)*0.25f;
                        float tmp_h=mScreenWidth*tmp_w*0.5f/mScreenHeight;
                        if(!potrait_mode) tmp_h=mScreenWidth*tmp_w*0.3f/mScreenHeight;
                        // The second tile is offset by tmp_w + tmp_w/3 from the first.
                        float tmp_x = button_x + aspect_ratio_1 + tmp_w/6+tmp_w+tmp_w/3;
                        float tmp_y = button_y + button_h_temp - (button_h_temp * 0.03f + tmp_h);

                        TextObject tmp_label = tm.getObject("ccall_title_"+obj.optString("Service"));
                        if(tmp_label!=null) {
                            tmp_label.visible=(q_called.visible);
                            tmp_label.w = tmp_w*0.55f;
                            tmp_label.h = tmp_h*0.95f/2;
                            tmp_label.x =tmp_x+tmp_w/2-tmp_label.w/2;
                            tmp_label.y=tmp_y+tmp_h*0.5f;
                            tmp_label.color = queue_info_title_color;
                        }
                        tmp_label = tm.getObject("ccall_"+obj.optString("Service"));
                        if(tmp_label!=null) {
                            tmp_label.visible=(q_called.visible);
                            tmp_label.w = tmp_w*0.9f;
                            tmp_label.h = tmp_h*0.95f/2;
                            tmp_label.x =tmp_x+tmp_w/2-tmp_label.w/2;
                            tmp_label.y=tmp_y+tmp_h*0.008f;
                            tmp_label.color = queue_info_val_color;
                            if(obj.has("ccall")) {
                                String tmp_str=obj.optString("ccall");
                                if(tmp_str.length()==1) {
                                    tmp_label.w=tmp_w*0.2f;
                                }
                                if(tmp_str.length()==2) {
                                    tmp_label.w=tmp_w*0.35f;
                                }
                                if(tmp_str.length()==3) {
                                    tmp_label.w=tmp_w*0.5f;
                                }
                                if(tmp_str.length()==4) {
                                    tmp_label.w=tmp_w*0.65f;
                                }
                                tmp_label.x =tmp_x+tmp_w/2-tmp_label.w/2;
                                if(obj.optString("ccall").equals("0")) {
                                    tm.putText("ccall_"+obj.optString("Service"), "");
                                }else {
                                    tm.putText("ccall_"+obj.optString("Service"), obj.optString("ccall"));
                                }
                            } else {
                                tm.putText("ccall_"+obj.optString("Service"), "");
                            }
                        }

                        q_called.color2=queue_info_backgnd_color;
                        q_called.color = queue_info_backgnd_color;

                        q_called.convertTextToTriangleInfo( mScreenWidth * tmp_x, mScreenHeight * tmp_y,mScreenWidth * tmp_w, mScreenHeight * tmp_h,q_called.s_x, q_called.s_y, q_called.s_w, q_called.s_h, q_called.color);
                    }

                    TextureObject inqueue=(TextureObject)sceneSprite.texture_list.get("inqueue_"+obj.optString("Service"));
                    if(inqueue!=null) {
                        inqueue.visible=(visible);
                        if(inqueue.visible) {
                            inqueue.visible=queue_info;
                        }

                        float tmp_w=(button_w-aspect_ratio_1)*0.25f;
                        float tmp_h=mScreenWidth*tmp_w*0.5f/mScreenHeight;
                        if(!potrait_mode) tmp_h=mScreenWidth*tmp_w*0.3f/mScreenHeight;
                        // The third tile is offset by twice that step from the first.
                        float tmp_x = button_x + aspect_ratio_1 + tmp_w/6+tmp_w*2+tmp_w*2/3;
                        float tmp_y = button_y + button_h_temp - (button_h_temp * 0.03f + tmp_h);

                        TextObject tmp_label = tm.getObject("inqueue_title_"+obj.optString("Service"));
                        if(tmp_label!=null) {
                            tmp_label.visible=(inqueue.visible);
                            tmp_label.w = tmp_w*0.7f;
                            tmp_label.h = tmp_h*0.95f/2;
                            tmp_label.x =tmp_x+tmp_w/2-tmp_label.w/2;
                            tmp_label.y=tmp_y+tmp_h*0.5f;
                            tmp_label.color = queue_info_title_color;
                        }
                        tmp_label = tm.getObject("inqueue_"+obj.optString("Service"));
                        if(tmp_label!=null) {
                            tmp_label.visible=(inqueue.visible);
                            tmp_label.w = tmp_w*0.9f;
                            tmp_label.h = tmp_h*0.95f/2;
                            tmp_label.x =tmp_x+tmp_w/2-tmp_label.w/2;
                            tmp_label.y=tmp_y+tmp_h*0.008f;
                            tmp_label.color = queue_info_val_color;
                            if(obj.has("inqueue")) {
                                String tmp_str=obj.optString("inqueue");
                                if(tmp_str.length()==1) {
                                    tmp_label.w=tmp_w*0.2f;
                                }
                                if(tmp_str.length()==2) {
                                    tmp_label.w=tmp_w*0.35f;
                                }
                                if(tmp_str.length()==3) {
                                    tmp_label.w=tmp_w*0.5f;
                                }
                                if(tmp_str.length()==4) {
                                    tmp_label.w=tmp_w*0.65f;
                                }
                                tmp_label.x =tmp_x+tmp_w/2-tmp_label.w/2;
                                if(obj.optString("inqueue").equals("0")) {
                                    tm.putText("inqueue_"+obj.optString("Service"), "");
                                }else {
                                    tm.putText("inqueue_"+obj.optString("Service"), obj.optString("inqueue"));
                                }
                            } else {
                                tm.putText("inqueue_"+obj.optString("Service"), "");
                            }
                        }

                        inqueue.color2=queue_info_backgnd_color;
                        inqueue.color = queue_info_backgnd_color;

                        inqueue.convertTextToTriangleInfo( mScreenWidth * tmp_x, mScreenHeight * tmp_y,mScreenWidth * tmp_w, mScreenHeight * tmp_h,inqueue.s_x, inqueue.s_y, inqueue.s_w, inqueue.s_h, inqueue.color);
                    }
                    // The button shares the prompt's colour pair, so both always match the theme
                    // arrays.
                    box.color=top_backgnd_color;
                    box.color2 = button_back_color;
                    box.convertTextToTriangleInfo( mScreenWidth * button_x, mScreenHeight * button_y,mScreenWidth * button_w, mScreenHeight * button_h_temp,box.s_x, box.s_y, box.s_w, box.s_h, box.color);
                }catch (JSONException e) {
                    // a malformed service entry is skipped
                }

            }
        }
    }
	
	//Scrolling doctor queue list
	/**
	 * Lays out the two doctor panels and their backgrounds. A panel is rebuilt, with a new random
	 * fly-in start, only when its target x differs from its current x. The background is rebuilt
	 * only inside its panel's rebuild, so the two always move together. Visibility is refreshed on
	 * every call. Layout overrides run in a fixed order: square_mode beats full-screen content
	 * (display_content without reduced_mode), which beats the default content area.
	 */
	void update_doctor_list(boolean left_aligned,long time,long elapsed_time) 
	{
		TextureObject obj = sceneSprite.texture_list.get("specialist1");
		
		if(obj!=null)
		{
			// Both panels show either as a plain doctor list while no content is shown, or as a
			// confer panel when the committee toggle is on and content or square mode is active.
			if(doctor_list_enabled==true && display_content==false)
			{
				//Not confer panel
				obj.visible=true;
			}
			else if((this.committee_display_toggle==true) && (this.display_content || this.square_mode))
			{				
				//Confer panel
				obj.visible=true;				
			}
			else
				obj.visible=false;
			
			float newx=content_x+(0.01f);
			if(display_content && !reduced_mode)
				newx=0.01f;
			if(square_mode)
				newx=left_x;
			
			// Comparing pixel x stops the panel from being re-randomised on every frame. It is
			// relaid only after the mode or area changes.
			if(obj.x!=mScreenWidth*newx)
			{			
				// Fractions here count up from the bottom, the flip of the top-based content_y.
				// With defaults, 1-(0.80+0.09)+0.40 gives 0.51.
				float newy=bottom_h+(content_h/2);										
				// maxhalf is half the area height less 2% margin: 0.80*0.98/2 gives 0.392.
				float maxhalf=(float)(content_h*0.98f/2);
				if(display_content && !reduced_mode)
					maxhalf=(float)(0.49f);							
				if(square_mode)
					maxhalf=(float)((left_h*0.98f)/2);
								
				// The gap of 1% of the screen height is turned into a width fraction so it is the
				// same in pixels on both axes. At 1920x1080 this is 10.8/1920, about 0.0056.
				float neww=(content_w)-((float)(mScreenHeight*0.01f)/(float)mScreenWidth);
				if(display_content && !reduced_mode)
					neww=(float)(1-((float)(mScreenHeight*0.01f)/(float)mScreenWidth));
				if(square_mode)
					neww=left_w-((float)(mScreenHeight*0.01f)/(float)mScreenWidth);
				
				if(top_align==false && horizontal_align==true)
				{
					newy=(float)(1-(content_h+content_y))+(content_h/2);
					// With only one panel shown, it is centred in the upper half instead of the
					// whole area.
					if(single_mode==true || second_visible==false)
						newy=(float)(1-(content_h+content_y))+(maxhalf/2);
				}
				else if(single_mode==true || second_visible==false)
				{
					if(top_align==false)
						newy=bottom_h+(maxhalf*2/3);
					else
						newy=bottom_h+(maxhalf/3);
				}
				
				if(display_content && !reduced_mode)
				{
					// In full-screen content one panel sits at a third of the height, two share
					// the middle.
					newy=(single_mode==true || second_visible==false)?(float)(0.33333334f):(float)(0.50f);
				}
				
				if(square_mode)
				{
					newy=(float)(1-(left_h+left_y))+(left_h/2);
					if(single_mode==true || second_visible==false)
						newy=(float)(1-(left_h+left_y))+(maxhalf/2);
				}
				
				obj.convertTextToTriangleInfo(mScreenWidth*newx,
						(mScreenHeight)*newy,
						(mScreenWidth)*neww,
						(float)maxhalf*(float)mScreenHeight,
						obj.s_x,obj.s_y,obj.s_w,obj.s_h,obj.color);
				
				// nextInt(16)-5 spans -5..10, so the start x runs from -0.5 to 1.0 screen widths.
				obj.xx=(float)(new Random().nextInt(16)-5)*(mScreenWidth)/10.0f;
				
				// The start y is the bottom, the middle or the top edge of the screen.
				switch(new Random().nextInt(3))
				{
				case 0:	
					obj.yy=(float)mScreenHeight*(float)0; break;
				case 1:
					obj.yy=(float)mScreenHeight*0.5f; break;
				case 2:
					obj.yy=(float)mScreenHeight*(float)1; break;
				}			
				
				// random starting rotation
				int default_r_count=60;
				float rx=default_r_count;
				switch(new Random().nextInt(6))
				{
				case 0:
					rx=-30;
					break;
				case 1:
					rx=-45;
					break;
				case 2:
					rx=-15; break;
				case 3:
					rx=30; break;
				case 4:	rx=45; break;
				}
				
				obj.xx=(float)(new Random().nextInt(16)-5)*(mScreenWidth)/10.0f;
				obj.angle=0f;
				obj.animated_angle=(float)rx*3.1415927f*360/default_r_count/180;
				obj.hh=0;
				obj.ww=0;
				
				// Restarting move_lapse replays the fly-in from xx/yy over 0.85.
				obj.move_lapse=0;
				obj.max_move_lapse=0.85f;
				
				// The background reuses the panel's geometry, but starts at content_x without the
				// 0.01 inset, so it frames the text.
				obj = sceneSprite.texture_list.get("specialist1_back");
				if(obj!=null)
				{
					if(doctor_list_enabled==true && display_content==false)
					{
						//Not confer panel
						obj.visible=true;
					}
					else if((this.committee_display_toggle==true) && (this.display_content || this.square_mode))
					{
						//Confer panel
						obj.visible=true;
					}
					else
						obj.visible=false;
					
					obj.color=this.doctor_list_backgnd_color;
					
					newx=(float)(content_x);
					if(display_content && !reduced_mode)
						newx=(float)0;
					if(square_mode)
						newx=left_x;
						
					newy=bottom_h+(content_h/2.0f);
					maxhalf=(float)(content_h*0.98f/2);
					if(display_content && !reduced_mode)
						maxhalf=(float)(0.49f);							
					if(square_mode)
						maxhalf=(float)((left_h*0.98f)/2);
					
					neww=(content_w)-((float)(mScreenHeight*0.01f)/(float)mScreenWidth);
					if(display_content && !reduced_mode)
						neww=(float)(1-(mScreenHeight*0.01f)/(float)mScreenWidth);
					if(square_mode)
						neww=left_w-((float)(mScreenHeight*0.01f)/(float)mScreenWidth);
						
					if(top_align==false && horizontal_align==true)
					{
						newy=(float)(1-(content_h+content_y))+(content_h/2);
						if(single_mode==true || second_visible==false)
							newy=(float)(1-(content_h+content_y))+(maxhalf/2);
					}
					else if(single_mode==true || second_visible==false)
					{
						if(top_align==false)
							newy=bottom_h+(maxhalf*2/3);
						else
							newy=bottom_h+(maxhalf/3);
					}
					
					if(display_content && !reduced_mode)
					{
						newy=(single_mode==true || second_visible==false)?(float)(0.33333334f):0.50f;
					}
					
					if(square_mode)
					{
						newy=(float)(1-(left_h+left_y))+(left_h/2);
						if(single_mode==true || second_visible==false)
							newy=(float)(1-(left_h+left_y))+(maxhalf/2);
					}
					
					obj.convertTextToTriangleInfo(mScreenWidth*newx,
							(mScreenHeight)*newy,
							(mScreenWidth)*neww,
							(float)maxhalf*(float)mScreenHeight,
							obj.s_x,obj.s_y,obj.s_w,obj.s_h,obj.color);
					
					obj.xx=(float)(new Random().nextInt(16)-5)*(mScreenWidth)/10.0f;
										
					switch(new Random().nextInt(3))
					{
					case 0:	
						obj.yy=(float)mScreenHeight*(float)0; break;
					case 1:
						obj.yy=(float)mScreenHeight*0.5f; break;
					case 2:
						obj.yy=(float)mScreenHeight*(float)1; break;
					}
					
					default_r_count=60;
					rx=default_r_count;
					switch(new Random().nextInt(6))
					{
					case 0:
						rx=-30;
						break;
					case 1:
						rx=-45;
						break;
					case 2:
						rx=-15; break;
					case 3:
						rx=30; break;
					case 4:	rx=45; break;
					}
					
					obj.xx=(float)(new Random().nextInt(16)-5)*(mScreenWidth)/10.0f;
					obj.angle=0f;
					obj.animated_angle=(float)rx*3.1415927f*360/default_r_count/180;
					obj.hh=0;
					obj.ww=0;
					
					obj.move_lapse=0;
					obj.max_move_lapse=0.85f;
				}
			}			
		}
		
		// Checked outside the rebuild so the background follows the flags even when nothing moved.
		obj = sceneSprite.texture_list.get("specialist1_back");
		if(obj!=null)
		{
			if(doctor_list_enabled==true && display_content==false)
			{
				//Not confer panel
				obj.visible=true;
			}
			else if((this.committee_display_toggle==true) && (this.display_content || this.square_mode))
			{
				//Confer panel
				obj.visible=true;				
			}
			else
				obj.visible=false;
		}
		
		obj = sceneSprite.texture_list.get("specialist2");
		if(obj!=null)
		{
			float newx=content_x+(0.01f);
			if(display_content && !reduced_mode)
				newx=0.01f;
			if(square_mode)
				newx=left_x;
			
			// The second panel follows the same rules but shows only when second_visible is set.
			if(doctor_list_enabled==true && display_content==false)
			{
				//Not confer panel
				obj.visible=second_visible;
			}
			else if((this.committee_display_toggle==true) && (this.display_content || this.square_mode))
			{
				//Confer panel
				obj.visible=second_visible;
			}
			else
				obj.visible=false;
			
			

			if(obj.x!=mScreenWidth*newx)
			{
				// The second panel occupies the lower half, starting at bottom_h, under
				// specialist1.
				float newy=bottom_h;
				float neww=content_h*0.98f/2;
				float maxhalf=(float)(neww);
				
				if(display_content && !reduced_mode)
					maxhalf=(float)(0.49f);
				
				if(square_mode)
					maxhalf=(float)((left_h*0.98f)/2);
				
				float ww=mScreenHeight;
				float hh=mScreenWidth;
				
				newy=bottom_h;
				if(top_align==false && horizontal_align==true)
				{
					newy=(float)(1-(content_h+content_y));					
				}
				
				neww=(content_w)-((float)(mScreenHeight*0.01f)/(float)mScreenWidth);
				if(display_content && !reduced_mode)
					neww=(float)(1-(mScreenHeight*0.01f)/(float)mScreenWidth);
				if(square_mode)
					neww=left_w-((float)(mScreenHeight*0.01f)/(float)mScreenWidth);
				
				if(display_content && !reduced_mode)
					newy=(float)0;
				if(square_mode)
					newy=bottom_h;
				
				obj.convertTextToTriangleInfo(mScreenWidth*newx,
						(mScreenHeight)*newy,
						(mScreenWidth)*neww,
						(float)maxhalf*(float)mScreenHeight,
						obj.s_x,obj.s_y,obj.s_w,obj.s_h,obj.color);
				
				obj.xx=(float)(new Random().nextInt(16)-5)*(mScreenWidth)/10.0f;
				
				switch(new Random().nextInt(3))
				{
				case 0:	
					obj.yy=(float)mScreenHeight*(float)0; break;
				case 1:
					obj.yy=(float)mScreenHeight*0.5f; break;
				case 2:
					obj.yy=(float)mScreenHeight*(float)1; break;
				}				
				
				int default_r_count=60;
				float rx=default_r_count;
				switch(new Random().nextInt(6))
				{
				case 0:
					rx=-30;
					break;
				case 1:
					rx=-45;
					break;
				case 2:
					rx=-15; break;
				case 3:
					rx=30; break;
				case 4:	rx=45; break;
				}
				
				obj.xx=(float)(new Random().nextInt(16)-5)*(mScreenWidth)/10.0f;
				obj.angle=0f;
				obj.animated_angle=(float)rx*3.1415927f*360/default_r_count/180;
				obj.hh=0;
				obj.ww=0;
				
				obj.move_lapse=0;
				obj.max_move_lapse=0.85f;
	
				obj = sceneSprite.texture_list.get("specialist2_back");
				if(obj!=null)
				{
					if(doctor_list_enabled==true && display_content==false)
					{
						//Not confer panel
						obj.visible=second_visible;
					}
					else if((this.committee_display_toggle==true) && (this.display_content || this.square_mode))
					{
						//Confer panel
						obj.visible=second_visible;
					}
					else
						obj.visible=false;
					
					obj.color=this.doctor_list_backgnd_color;
					
					newx=(float)(content_x);
					if(display_content && !reduced_mode)
						newx=(float)0;
					if(square_mode)
						newx=left_x;
						
					newy=bottom_h;
					maxhalf=(float)(content_h*0.98f/2);
					if(display_content && !reduced_mode)
						maxhalf=(float)(0.49f);						
					if(square_mode)
						maxhalf=(float)((left_h*0.98f)/2);
					
					neww=(content_w)-((float)(mScreenHeight*0.01f)/(float)mScreenWidth);
					if(display_content && !reduced_mode)
						neww=(float)(1-(mScreenHeight*0.01f)/(float)mScreenWidth);
					if(square_mode)
						neww=left_w-((float)(mScreenHeight*0.01f)/(float)mScreenWidth);
					
					if(top_align==false && horizontal_align==true)
					{
						newy=(float)(1-(content_h+content_y));					
					}
					
					if(display_content && !reduced_mode)
						newy=(float)0;
					if(square_mode)
						newy=bottom_h;
					
					obj.convertTextToTriangleInfo(mScreenWidth*newx,
							(mScreenHeight)*newy,
							(mScreenWidth)*neww,
							(float)maxhalf*(float)mScreenHeight,
							obj.s_x,obj.s_y,obj.s_w,obj.s_h,obj.color);
					
					obj.xx=(float)(new Random().nextInt(16)-5)*(mScreenWidth)/10.0f;
					
					
					switch(new Random().nextInt(3))
					{
					case 0:	
						obj.yy=(float)mScreenHeight*(float)0; break;
					case 1:
						obj.yy=(float)mScreenHeight*0.5f; break;
					case 2:
						obj.yy=(float)mScreenHeight*(float)1; break;
					}
					
					default_r_count=60;
					rx=default_r_count;
					switch(new Random().nextInt(6))
					{
					case 0:
						rx=-30;
						break;
					case 1:
						rx=-45;
						break;
					case 2:
						rx=-15; break;
					case 3:
						rx=30; break;
					case 4:	rx=45; break;
					}
					
					obj.xx=(float)(new Random().nextInt(16)-5)*(mScreenWidth)/10.0f;
					obj.angle=0f;
					obj.animated_angle=(float)rx*3.1415927f*360/default_r_count/180;
					obj.hh=0;
					obj.ww=0;
					
					obj.move_lapse=0;
					obj.max_move_lapse=0.85f;
				}
			}			
		}

		// Kept in step with the flags on every call, as for specialist1_back.
		obj = sceneSprite.texture_list.get("specialist2_back");
		if(obj!=null)
		{
			if(doctor_list_enabled==true && display_content==false)
			{
				//Not confer panel
				obj.visible=second_visible;
			}
			else if((this.committee_display_toggle==true) && (this.display_content || this.square_mode))
			{
				//Confer panel
				obj.visible=second_visible;
			}
			else
				obj.visible=false;
		}
	}
	
	/**
	 * Scrolls queue entries right to left along the bottom bar. queue_list must be non-null. The
	 * first four entries are skipped unless printer_display_mode is set.
	 */
	void update_queue_scroll(boolean completely_created,long time,long elapsed_time) 
	{
		int i=4;
		if(printer_display_mode)
		{
			i=0;
		}
			
		// Scrolling needs at least one entry past the skipped ones: 5 entries normally, 1 in
		// printer mode.
		int tick_max=(i+1);
		
		if(queue_list.size()>=tick_max)
		{
			queue_scroll_lapse+=elapsed_time;
			
			// 15000 ms of accumulated time moves the strip half a screen width, so 30000 ms moves
			// it one full width.
			float lapsed=((float)queue_scroll_lapse/15000.0f)*0.5f;
			float item_height=(float)(bottom_h*0.96f);
			
			// The strip starts at the right edge of the bar and moves left as lapsed grows.
			float start_x=bottom_x+bottom_w-(float)lapsed;
			// This centres the item vertically in the bar, using bottom-based fractions. With
			// defaults, 1-(0.9+0.1)+0.05-0.048 gives 0.002.
			float start_y=1-(bottom_y+bottom_h)+(bottom_h/2)-(item_height/(float)2);
			
			// The width is converted so each unit is square in pixels. At 1920x1080 with
			// item_height 0.096, this gives 0.096*1080*2/1920, which is 0.108.
			float width=(float)mScreenHeight*(float)item_height*2/(float)mScreenWidth;
			float y=start_y;
			for(i=(printer_display_mode)?0:4;i<queue_list.size();i++)
			{
				DrawQueueUnit(completely_created,elapsed_time,i,start_x,y,width,item_height);			
				start_x+=width*1.05f;
			}
	
			float total_unit=(float)i-(float)((printer_display_mode)?0:4);
			// Once the whole strip has passed the bar's width, the scroll restarts from the right.
			if(lapsed>(bottom_w+((float)total_unit*width)))
			{
				queue_scroll_lapse=0;
			}
		}
		
		// hide the remaining unused queue slots
		for(;i<=18;i++)
		{
			DrawQueueUnit(false,elapsed_time,i,0,0,0,0);			
		}
	}

	/**
	 * Lays out one queue unit (background, counter label, section icon,
	 * queue number and waiting time) at the given position and size.
	 */
	void DrawQueueUnit(boolean flg, float lapse, int j, float logo_posx, float logo_posy, float logo_width, float logo_height ) {

		TextureObject cuTobj = null;
		TextureObject sub_cuTobj = null;
		TextureObject section_cuTobj = null;
		TextureObject lTobj = null;
		String tmp_str = null;
		TextObject txtObj = null;

		int idx = j + 1;
		cuTobj = sceneSprite.texture_list.get("qunit_" + String.valueOf(idx));
		if (cuTobj != null) {
			cuTobj.visible = flg;
			
			// Units from the fifth on, and every unit in printer display mode, are placed directly
			// with no move animation.
			if (j >= 4)
				cuTobj.max_move_lapse = 0;
			if(printer_display_mode && j >=0)
				cuTobj.max_move_lapse = 0;

			sub_cuTobj = sceneSprite.texture_list.get("qunit_sub_" + String.valueOf(idx));
			if (sub_cuTobj != null) {
				sub_cuTobj.visible = flg;
				
				if (j >= 4)
					sub_cuTobj.max_move_lapse = 0;
				float sub_w = logo_width * 0.96f;
				float sub_h = logo_height * 0.475f;
				float sub_x = logo_posx + (logo_width - sub_w) / 2.0f;
				float sub_y = logo_posy + 0.05f * logo_height;

				float number_x = sub_x;
				
				float counter_x = sub_x;
				float counter_w = sub_w;
				
				txtObj = tm.getObject("qunit_counter_" + String.valueOf(idx));
				if (txtObj != null) {

					txtObj.visible = flg;
					txtObj.color = counter_color;
					if (j >= 4)
						txtObj.max_move_lapse = 0;


					float tmp_width = sub_w * (0.98f);
					txtObj.w = tmp_width * 4.0f / 5.0f;
					txtObj.x = (sub_w - txtObj.w) / 2.0f + sub_x;

					if (section_enabled) {
						float s_ratio = sub_h * (0.98f)
								* mScreenHeight / mScreenWidth;

						txtObj.w = (sub_w - s_ratio) * (0.985f);
						txtObj.x = sub_x + (mScreenHeight * sub_h / mScreenWidth)
								+ (sub_w - mScreenHeight * sub_h / mScreenWidth - txtObj.w) / 2.0f;

						// The label background is widened by 0.98% of the text width, half on each
						// side, so the text does not touch its edges.
						counter_x = txtObj.x - txtObj.w * 0.0098f / 2.0f;
						counter_w = txtObj.w + txtObj.w * 0.0098f;
					}

					section_cuTobj = sceneSprite.texture_list.get("qunit_section_"+String.valueOf(idx));
					if (section_cuTobj != null) {
						section_cuTobj.mScreenWidth = mScreenWidth;
						section_cuTobj.mScreenHeight = mScreenHeight;
						section_cuTobj.s_width = section_w;
						section_cuTobj.s_height = section_h;

						if (section_enabled) {
							section_cuTobj.visible = flg;
							section_cuTobj.color = section_backgnd_color;
							
							if (j >= 4)
								section_cuTobj.max_move_lapse = 0;
							if(printer_display_mode && j >=0)
								section_cuTobj.max_move_lapse = 0;
							
							float tins_h = sub_h * (0.98f);
							float tins_x = sub_x + (sub_w / 4.0f - tmp_width / 4.0f) / 2.0f;
							float tins_y = sub_y + (sub_h - tins_h) / 2.0f - 0.058f * sub_h;
							// The icon width is its height scaled by the screen aspect so the icon
							// draws square on a non-square screen; the height 0.98*sub_h fills
							// nearly the whole label strip.
							float tins_w = mScreenHeight * tins_h / mScreenWidth;
							
							// With a section icon the counter label shrinks to the width left
							// beside the icon and is centred in that remaining space.
							txtObj.w = (sub_w - tins_w) * (0.985f);
							txtObj.x = sub_x + (mScreenHeight * sub_h / mScreenWidth) + (sub_w - mScreenHeight * sub_h / mScreenWidth - txtObj.w) / 2.0f;
							counter_x = txtObj.x - txtObj.w * 0.0098f / 2.0f;
							counter_w = txtObj.w + txtObj.w * 0.0098f;

							if ( j < queue_list.size() ) {
								MixedArray arrObj = queue_list.get(j);

								tmp_str = arrObj.getArray(0).getString("section");
								if ( tmp_str.length() > 0 ) {
									JSONObject tmp_jobj = null;
									int chk = 0;
									for (int k = 0; k < sectionArray.length(); k++) {
										try {
											tmp_jobj = sectionArray.getJSONObject(k);
											
											if ( tmp_str.equals(tmp_jobj.optString("section"))) {
												
												chk = tmp_jobj.optInt("x");
												// Atlas pixel rectangles are turned into texture
												// coordinates by dividing by the sheet size; s_w and
												// s_h hold the right and bottom edges (x+w, y+h),
												// not a width and height, so x=64, w=64 on a 256
												// sheet gives 0.25 to 0.5.
												section_cuTobj.s_x = chk / section_cuTobj.s_width;
												chk = tmp_jobj.optInt("y");
												section_cuTobj.s_y = chk / section_cuTobj.s_height;
												chk = tmp_jobj.optInt("x") + tmp_jobj.optInt("w");
												section_cuTobj.s_w = chk / section_cuTobj.s_width;
												chk = tmp_jobj.optInt("h") + tmp_jobj.optInt("y");
												section_cuTobj.s_h = chk / section_cuTobj.s_height;
												// The rotation origin is the centre of the icon
												// square so that turning keeps the icon in place.
												section_cuTobj.o_x = tins_x + tins_w/2;
												section_cuTobj.o_y = tins_y + tins_h/2;
												if ( section_rotate ) {
													// one full turn per minute, following the clock's seconds
													Calendar cl = Calendar.getInstance();
													float lms;
													float rotate_lapse = 1.0f * 360.0f;
													lms = 3.14159265f;
													// Seconds plus milliseconds scaled by 360/60 gives
													// degrees of a full turn per minute, negated for the
													// turn direction; multiplying by pi here and
													// dividing by 180 below converts to radians, so at
													// 15.5 s the angle is -93 degrees, about -1.62 rad.
													lms = - (cl.get(Calendar.SECOND) + cl.get(Calendar.MILLISECOND) / 1000.0f ) * lms * rotate_lapse / 60;
													
													// The angle comes from the wall clock each frame, so
													// the sprite's own angle animation is turned off to
													// keep it from adding to it.
													section_cuTobj.enabled_animate_angle = false;
													section_cuTobj.angle = lms / 180.0f;
												} else {
													section_cuTobj.angle = 0;
												}
												section_cuTobj.convertTextToTriangleInfo( tins_x * mScreenWidth, tins_y * mScreenHeight, 
														tins_w * mScreenWidth, tins_h * mScreenHeight, 
														section_cuTobj.s_x, section_cuTobj.s_y, 
														section_cuTobj.s_w, section_cuTobj.s_h, 
														section_cuTobj.color);

												break;
											}
										} catch (JSONException e) {
											continue;
										}
									}
								} else {
									// A queue entry with an empty section hides the icon; a
									// non-empty section with no match in sectionArray leaves the
									// icon visible with its previous texture rectangle.
									section_cuTobj.visible = false;
								}
								
								// The docid entry only applies in display modes 1 and 3 when
								// enabled; it runs after the section lookup and so overrides the
								// section icon's texture rectangle when a match is found.
								if((display_mode == 1 || display_mode == 3) && display_docid == true) {
								tmp_str = arrObj.getArray(0).getString("docid");
								if ( tmp_str.length() > 0 ) {
									if ( sp_array != null )	{
										JSONObject tmp_jobj = null;
										boolean ret_flg = false;
										String tmp_docid = null;
										for (int k = 0; k < sp_array.length(); k++) {
											try {
												tmp_jobj = sp_array.getJSONObject(k);
												tmp_docid = tmp_jobj.optString("docid1");
												// Each sp_array entry is matched against docid1
												// first and then docid2; the first entry that
												// matches either ends the search, and entries
												// matching neither are skipped.
												ret_flg = tmp_docid.equals(tmp_str);
											} catch (JSONException e) {
												continue;
											}
											try {
												if ( ret_flg ) {
													section_cuTobj.s_x = tmp_jobj.optInt("docid1_x") / section_cuTobj.s_width; 
													section_cuTobj.s_y = tmp_jobj.optInt("docid1_y") / section_cuTobj.s_height; 
													section_cuTobj.s_w = (tmp_jobj.optInt("docid1_x") + tmp_jobj.optInt("docid1_w")) / section_cuTobj.s_width;  
													section_cuTobj.s_h = (tmp_jobj.optInt("docid1_h") + tmp_jobj.optInt("docid1_y")) / section_cuTobj.s_height;  
													section_cuTobj.o_x = tins_x + tins_w/2;
													section_cuTobj.o_y = tins_y + tins_h/2;
													section_cuTobj.angle = 0;
													section_cuTobj.convertTextToTriangleInfo( tins_x * mScreenWidth, tins_y * mScreenHeight, 
															tins_w * mScreenWidth, tins_h * mScreenHeight, 
															section_cuTobj.s_x, section_cuTobj.s_y, 
															section_cuTobj.s_w, section_cuTobj.s_h, 
															section_cuTobj.color);

													break;
												} else {
													if ( tmp_jobj.optString("docid2").equals(tmp_str) ) {
													} else {
														continue;
													}
													section_cuTobj.s_x = tmp_jobj.optInt("docid2_x") / section_cuTobj.s_width; 
													section_cuTobj.s_y = tmp_jobj.optInt("docid2_y") / section_cuTobj.s_height; 
													section_cuTobj.s_w = (tmp_jobj.optInt("docid2_x") + tmp_jobj.optInt("docid2_w")) / section_cuTobj.s_width;  
													section_cuTobj.s_h = (tmp_jobj.optInt("docid2_h") + tmp_jobj.optInt("docid2_y")) / section_cuTobj.s_height; 
													section_cuTobj.o_x = tins_x + tins_w/2;
													section_cuTobj.o_y = tins_y + tins_h/2;
													section_cuTobj.angle = 0;

													section_cuTobj.convertTextToTriangleInfo( tins_x * mScreenWidth, tins_y * mScreenHeight, 
															tins_w * mScreenWidth, tins_h * mScreenHeight, 
															section_cuTobj.s_x, section_cuTobj.s_y, 
															section_cuTobj.s_w, section_cuTobj.s_h, 
															section_cuTobj.color);

													break;
												}
											} catch (RuntimeException e) {
												continue;
											}
										}
									}
									
								}
								}
								
							} else {
								section_cuTobj.visible = false;
							}
							
						} else {
							section_cuTobj.visible = false;
						}
					}
					txtObj.h = sub_h * 0.85f;
					txtObj.y = sub_y;

					if ( j < queue_list.size() ) {
						MixedArray arrObj = queue_list.get(j);

						tmp_str = arrObj.getArray(0).getString("terminal_label");
						tm.putText("qunit_counter_" + String.valueOf(idx),
								tmp_str);
						
					} else {
						tmp_str = "";
						tm.putText("qunit_counter_" + String.valueOf(idx),
								tmp_str);
					}
				} 

				txtObj = tm.getObject("qunit_number_" + String.valueOf(idx));
				if (txtObj != null) {
					txtObj.visible = flg;
					int s_idx = 0;
					if ( display_time_lapse == false )
						s_idx = 0;
					else
						s_idx = 1;

					if (j >= 4)
						txtObj.max_move_lapse = 0;
					if(printer_display_mode && j >=0)
						txtObj.max_move_lapse = 0;

					// The first fifth of the unit is given up to the time-lapse box when it is
					// shown, so the number fits the remaining four fifths; longer numbers get a
					// wider box, from 65% at one character to 90% at six, and seven or more keep
					// 95%.
					txtObj.w = sub_w * 0.95f * (float) (5 - s_idx) / 5.0f;
					if (txtObj.text.length() == 1) {
						txtObj.w = sub_w * 0.65f * (float) (5 - s_idx) / 5.0f;
					} else if (txtObj.text.length() == 2) {
						txtObj.w = sub_w * 0.7f * (float) (5 - s_idx) / 5.0f;
					} else if (txtObj.text.length() == 3) {
						txtObj.w = sub_w * 0.75f * (float) (5 - s_idx) / 5.0f;
					} else if (txtObj.text.length() == 4) {
						txtObj.w = sub_w * 0.80f * (float) (5 - s_idx) / 5.0f;
					} else if (txtObj.text.length() == 5) {
						txtObj.w = sub_w * 0.85f * (float) (5 - s_idx) / 5.0f;
					} else if (txtObj.text.length() == 6) {
						txtObj.w = sub_w * 0.90f * (float) (5 - s_idx) / 5.0f;
					}
					
					// The number is centred within the space left after the time-lapse box.
					txtObj.x = number_x + s_idx * sub_w / 5.0f + sub_w * (float) (5 - s_idx) / 5.0f / 2.0f - txtObj.w / 2.0f;
					txtObj.h = logo_height - sub_h + 2.1000001f / mScreenHeight;

					txtObj.y = sub_y + sub_h * 0.9f - 2.1000001f / mScreenHeight;

					if ( j < queue_list.size() ) {
						MixedArray arrObj = queue_list.get(j);

						tmp_str = arrObj.getArray(0).getString("queue_num");
						tm.putText("qunit_number_" + String.valueOf(idx),
								tmp_str);

						// Only the first unit blinks: every 350 ms of accumulated lapse it swaps
						// between the normal and blink colours, until max_total_blink swaps have
						// been made; after that, and for all other units, the normal colour is
						// set.
						if ( j == 0 ) {
							if (total_blink < max_total_blink) {
								blink_lapse += lapse;
								if ( blink_lapse > 350 ) {
									blink_lapse = 0;
									// The colour is compared by reference, so number_text_color
									// must be the same array instance that was assigned, not an
									// equal copy.
									if ( txtObj.color == number_text_color )
										txtObj.color = number_blink_color;
									else
										txtObj.color = number_text_color;
									total_blink++;
								}
							} else {
								txtObj.color = number_text_color;
							}
						} else {
							txtObj.color = number_text_color;
						}
					} else {
						tmp_str = "";
						tm.putText("qunit_number_" + String.valueOf(idx),
								tmp_str);
					}
					
				} 



				lTobj = sceneSprite.texture_list.get("lapse_backgnd_" + String.valueOf(idx));
				if (lTobj != null) {
					lTobj.visible = flg;
					// When the unit is shown, the lapse background (and its text, which copies
					// this flag) appears only if display_time_lapse is on.
					if ( flg )
						lTobj.visible = display_time_lapse;
					
					if (j >= 4)
						lTobj.max_move_lapse = 0;
					if(printer_display_mode && j >=0)
						lTobj.max_move_lapse = 0;

					float lapse_x = logo_posx + 0.01f * logo_width;
					// The box side is 40% of the unit height in pixels, divided by each screen
					// dimension so the lapse background is square on screen.
					float lapse_size = logo_height * 0.8f/2.0f * mScreenHeight;
					float lapse_width = lapse_size / mScreenWidth;
					float lapse_height = lapse_size / mScreenHeight;
					float lapse_y = logo_posy + 0.5f * logo_height + (0.5f* logo_height - lapse_height) / 2.0f;
					

					txtObj = tm.getObject("lapse_time_" + String.valueOf(idx));
					if (txtObj != null) {
						txtObj.visible = lTobj.visible;
						
						txtObj.color = qtime_lapse_text_color;
						if (j >= 4)
							txtObj.max_move_lapse = 0;
						float tmp_h = 0.6f * lapse_width;

						txtObj.w = 0.6f * lapse_width;
						if (txtObj.text.length() == 1) {
							txtObj.w = tmp_h;
						} else if (txtObj.text.length() == 2) {
							txtObj.w = lapse_width*0.65f;
						} else if (txtObj.text.length() == 3) {
							txtObj.w = lapse_width*0.70f;
						} else if (txtObj.text.length() == 4) {
							txtObj.w = lapse_width*0.75f;
						} else {
							txtObj.w = lapse_width*0.8f;
						}

						txtObj.x = lapse_x + (lapse_width - txtObj.w) / 2.0f;

						txtObj.h = lapse_height*0.80f;

						if (txtObj.text.length() >= 0)
							txtObj.h = lapse_height*0.65f;
						
						txtObj.y = lapse_y + (lapse_height - txtObj.h) / 2.0f - 2.5f*lapse_height*(2.1000001f / mScreenHeight);

						
						// When display_time_lapse is off the lapse text is not updated and keeps
						// whatever it last held.
						if ( display_time_lapse ) {
							if ( j < queue_list.size() ) {
								MixedArray arrObj = queue_list.get(j);
								long time_start = arrObj.getLong("time_start");
								long time_now = System.currentTimeMillis();
								time_now = time_now - time_start;
								// The cast binds before the division, so the elapsed milliseconds
								// are narrowed to int before being turned into seconds; an elapsed
								// span beyond the int range wraps and gives a wrong or negative
								// count.
								time_now = (int)time_now / 1000;

								int hh = (int)(time_now / 3600);
								int mm = (int)(time_now / 60) - hh*60;
								// ss is the seconds left over after whole hours and minutes; for
								// 3725 s elapsed this gives hh=1, mm=2, ss=5.
								int ss = (int)(time_now - mm*60) - hh*3600;

								// At an hour or more only hours and minutes are shown, e.g. 3725 s
								// gives "01:02"; under an hour but at least a minute gives
								// "mm:ss"; under a minute gives just the seconds, e.g. "5".
								if (hh > 0) {
									tmp_str = String.format("%02d:%02d", hh, mm);
								} else {
									if (mm > 0)
										tmp_str = String.format("%02d:%02d", mm, ss);
									else
										tmp_str = String.format("%d", ss);
								}

								tm.putText("lapse_time_" + String.valueOf(idx),
										tmp_str);
							} else {
								tmp_str = "";
								tm.putText("lapse_time_" + String.valueOf(idx),
										tmp_str);
							}
						}
					} 
					lTobj.color = qtime_lapse_backgnd_color;
					lTobj.color2 = top_backgnd_color;
					lTobj.convertTextToTriangleInfo( lapse_x * mScreenWidth, lapse_y * mScreenHeight, 
										lapse_width * mScreenWidth, lapse_height * mScreenHeight, 
										lTobj.s_x, lTobj.s_y, 
										lTobj.s_w, lTobj.s_h, 
										lTobj.color);

				}

				// The sub-unit background is drawn with counter_x and counter_w, which match the
				// label width when the section icon is shown, and the full sub width otherwise.
				sub_cuTobj.color = theme_color_subqunit;
				sub_cuTobj.convertTextToTriangleInfo( counter_x * mScreenWidth, sub_y * mScreenHeight, 
						counter_w * mScreenWidth, sub_h * mScreenHeight, 
						sub_cuTobj.s_x, sub_cuTobj.s_y, 
						sub_cuTobj.s_w, sub_cuTobj.s_h, 
						sub_cuTobj.color);
			}
			
			// The outer unit background is drawn last, after all inner elements have been sized
			// and positioned.
			cuTobj.color2 = top_backgnd_color;
			cuTobj.color = theme_color_qunit;
			cuTobj.convertTextToTriangleInfo( logo_posx * mScreenWidth, logo_posy * mScreenHeight, 
								logo_width * mScreenWidth, logo_height * mScreenHeight, 
								cuTobj.s_x, cuTobj.s_y, 
								cuTobj.s_w, cuTobj.s_h, 
								cuTobj.color);

		}
	}

/*
 * Signage renderer: lays out the queue units and drives the page and line scrolling
 * of the signage display.
 */
    //for scrolling text


    void update_queue_unit(long ft, long l_ltm){
        // Each unit fills 96.5% of its slot in the left column. If total_queue_unit is 0 this
        // divides by zero and gives infinity.
        float queue_unit_w = this.left_w - 0.007f, queue_unit_h = (this.left_h / total_queue_unit) * 0.965f;
        float queue_unit_x = left_x + 0.0035f, queue_unit_y = 0.00f;
        float step_y = this.left_h / total_queue_unit;
        if (this.disable_content) {
            // With content disabled, the step divides by total_queue_unit - 1, so a single unit
            // gives an infinite step.
            step_y = this.left_h / (total_queue_unit-1);
        }
        for (int i=0; i<total_queue_unit; i++){
            // y is measured from the bottom (1 - top offset), so unit i sits i+1 steps below the
            // top of the content area.
            queue_unit_y = 1.0f - (this.content_y + step_y * (i+1));
            // The layout is only recomputed when the content area is larger than 30% in both
            // directions. Otherwise the initial left-column values are used for every unit.
            if(this.content_h > 0.30f && this.content_w > 0.30f) {
                // the first unit may be enlarged into the content area
                if (i == 0 && (total_blink < 24 && enlarge_calling_queue || disable_content && !float_enabled || horizontal_align &&!float_enabled)) {
                    queue_unit_w = this.content_w * 0.9f;
                    queue_unit_h = this.content_h * 0.9f;
                    queue_unit_y = 1.0f - (this.content_y + this.content_h) + this.content_h/2.0f - queue_unit_h / 2.0f;
                    queue_unit_x = this.content_x + content_w / 2.0f - queue_unit_w / 2.0f;
                    if(float_enabled){
                        queue_unit_w = 0.7043478f; queue_unit_x = right_align?(0.25302178f):(0.04263045f);
                    }
                    if (horizontal_align){
                        queue_unit_h = this.content_h * 0.965f;
                        if (float_enabled) queue_unit_h = (0.8f - top_h - bottom_h) * 0.9f;
                        queue_unit_y = 1.0f - (this.content_y + this.content_h) + this.content_h/2.0f - queue_unit_h / 2.0f;
                        if (float_enabled){
                            queue_unit_y = 0.2f + (0.8f-queue_unit_h)/2.0f;
                            if(top_align){
                                queue_unit_y = (content_h - (content_h/5.0f)-queue_unit_h)/2.0f + bottom_h/2.0f;
                            }
                        }
                        queue_unit_w  = this.content_w * 0.99f;
                        if (float_enabled){
                            queue_unit_w = (1.0f-left_w) * 0.9f;
                            if (!count_down_enable && (top_align)) queue_unit_w = 0.6f;
                            if (small_analog_clock && !top_align) queue_unit_w = 0.6f;
                        }
                    	// content_x equal to 0.005 is treated as content placed on the left, so
                    	// the unit is centred in the right half.
                    	queue_unit_x = ((content_x==0.005f)?(0.5f + (this.content_w /2.0f)):(this.content_w /2.0f)) - queue_unit_w/2.0f;
                        if (float_enabled){
                            queue_unit_x = left_x + left_w + (1.0f - left_w - queue_unit_w) / 2.0f ;
                            if(right_align){queue_unit_x = (1.0f-left_w - queue_unit_w) / 2.0f;}
                            if(!count_down_enable && top_align){queue_unit_x = (1.0f - queue_unit_w) / 2.0f;
                                if(!right_align){
                                    queue_unit_x = queue_unit_x + left_x;
                                }
                            }
                            if(small_analog_clock && !top_align){queue_unit_x = (1.0f - queue_unit_w) / 2.0f;
                                if(!right_align){
                                    queue_unit_x = queue_unit_x + left_x;
                                }
                            }
                        }
                    }
                } else {
                    if(this.disable_content){
                        queue_unit_y = 1.0f - (this.left_y + step_y * (i));
                    }
                    queue_unit_w = this.left_w - 0.007f;
                    if (float_enabled) {
                        queue_unit_w = (1.0f - content_w) * 0.8f - 0.0035f;
                        step_y = (1.0f - top_h - bottom_h) / total_queue_unit;
                        queue_unit_y = 1.0f - (top_h + step_y * (i + 1));
                    }
                    if (horizontal_align){
                        // units are laid out in a row, step_y is the horizontal step here
                        queue_unit_y = 1.0f - (this.left_y + this.left_h);
                        // In the horizontal row layout step_y is a horizontal step. Dividing by
                        // total_queue_unit - 1 fails when there is only one unit.
                        step_y = this.left_w / (total_queue_unit-1);
                        if (float_enabled){
                            step_y = (1.0f - this.left_w) / total_queue_unit;
                            if (!display_content && horizontal_align){
                                step_y = 1.0f / total_queue_unit;
                                if (!top_align){
                                    if (count_down_enable && !enlarge_count_down) step_y = (1.0f-left_w) / total_queue_unit;
                                }
                            }
                            if (!count_down_enable && !top_align) step_y = 1.0f / total_queue_unit;
                            if (small_analog_clock && top_align) step_y = 1.0f / total_queue_unit;
                            if (display_content && top_align){
                                step_y = (1.0f-left_w) / total_queue_unit;
                            }
                        }
                        if (float_enabled) {
                            queue_unit_w = step_y - 0.014f;
                            // This value is overwritten by the next assignment of queue_unit_x.
                            queue_unit_x = left_x + 0.0052500004f + step_y * (i - 1);
                            queue_unit_y = bottom_h + 0.0035f;
                            queue_unit_h = 0.19166666f;
                            queue_unit_x = left_x + left_w + 0.0035f + step_y * i;
                            if (!count_down_enable && !top_align) queue_unit_x = 0.0035f + step_y * i;
                            if (small_analog_clock && top_align) queue_unit_x = 0.0035f + step_y * i;
                            if (!display_content && horizontal_align) {
                                queue_unit_x = 0.0035f + step_y * i;
                                if(!top_align && !small_analog_clock && count_down_enable) {
                                    queue_unit_x = left_x + left_w + 0.0035f + step_y * i;
                                    if (enlarge_count_down) queue_unit_x = 0.0035f + step_y * i;
                                }
                            }
                            if (scroll_type == 1 && !bscroll_started) {
                                queue_unit_y = 0.0035f;
                            }
                            if (top_align) {
                                // 0.19166666 is the fixed unit height used above, so top-aligned
                                // units sit just below the top band.
                                queue_unit_y = 1.0f - (top_h + top_y + 0.19166666f + 0.0035f);
                                if(display_content) {
                                    queue_unit_y = 1.0f - (top_y + 0.19166666f + 0.0035f);
                                    if (!right_align) queue_unit_x = 0.0035f + step_y * i;
                                }
                            }
                        } else {
                            queue_unit_w = step_y - 0.010500001f;
                            queue_unit_x = left_x + 0.0052500004f + step_y * (i - 1);
                            queue_unit_h = this.left_h * 0.965f;
                        }

                        if (this.right_align) {
                            // Right alignment mirrors the row, so units are placed leftwards from
                            // the right edge of the left area as i grows.
                            queue_unit_x = left_x + left_w - (0.0052500004f + step_y * i);
                            if (float_enabled) {
                                queue_unit_x = left_x - step_y * (i + 1) + 0.0035f;
                                if(!count_down_enable && !top_align) queue_unit_x = 1.0f - step_y * (i + 1) + 0.0035f;
                                if(small_analog_clock && top_align) queue_unit_x = 1.0f - step_y * (i + 1) + 0.0035f;
                                if(!display_content){
                                    queue_unit_x = 1.0f - step_y * (i + 1) + 0.0035f;
                                    if (!top_align && !small_analog_clock && count_down_enable && !enlarge_count_down){
                                        queue_unit_x = left_x - step_y * (i + 1) + 0.0035f;
                                    }
                                }
                                if(display_content && top_align){
                                    queue_unit_x = 1.0f - (left_w + step_y * (i + 1)) + 0.0035f;
                                }
                            }
                        }
                    } else {
                        queue_unit_h = step_y * 0.965f;
                        queue_unit_x = this.left_x + 0.0035f + this.left_w / 2.0f - queue_unit_w / 2.0f;
                        if (float_enabled) {
                            queue_unit_x = content_w + (1.0f - content_w - queue_unit_w) / 2.0f + 0.0035f;
                            if (this.right_align) queue_unit_x = (1.0f - content_w - queue_unit_w) / 2.0f + 0.0035f;
                        }
                    }
                }
            }
            // Every unit is drawn with the values of the last branch taken. Sizes set for the
            // enlarged first unit carry over to later units unless a branch resets them.
            DrawQueueUnit(queue_display_mode, l_ltm , i, queue_unit_x, queue_unit_y, queue_unit_w, queue_unit_h);
        }
    }

    void update_scroll_page(long ft, long l_ltm){
        TextureObject textobj;
        textobj = sceneSprite.texture_list.get("page" + (0));
        if(textobj!=null){
            if (!textobj.go_invisible) {
                // When the page texture fades back to 0 it is hidden, the vertical scroll
                // direction is flipped, and message 411 is sent to the handler once.
                if (textobj.visible && textobj.aphavalue == 0.0f){
                    textobj.go_invisible = true;
                    textobj.last_action = ft;
                    vert_scroll_toggle = !vert_scroll_toggle;
                    Message msg = new Message();
                    msg.what = 411;
                    mMsgHandler.sendMessage(msg);
                }
            }
            textobj.color = scroll_text_color;
            if(!textobj.visible) {
                if (square_mode) {
                    // The duration of the page movement scales with the page texture height
                    // relative to the screen, at 45 per full screen height.
                    float page_lapse = mHeight2 * 45.0f / mScreenHeight;
                    textobj.visible = true;
                    float w = left_w * 1.0f;
                    // The height keeps the texture aspect ratio when its width is stretched to
                    // left_w of the screen.
                    float h = mScreenWidth * left_w / mWidth2 * (mHeight2 / mScreenHeight);
                    textobj.x = mScreenWidth * left_x;
                    textobj.y = mScreenHeight * 1.0f;
                    textobj.w = mScreenWidth * w;
                    textobj.h = mScreenHeight * h;
                    textobj.yy = (bottom_h - h + 0.0f) * mScreenHeight;
                    textobj.ww = w * mScreenWidth;
                    textobj.xx = left_x * mScreenWidth;
                    textobj.hh = h * mScreenHeight;
                    textobj.move_lapse = 0;
                    textobj.max_move_lapse = page_lapse;
                    Log.d("debug_msg","wait:" + line_wait + " act:"  + textobj.actual_len + " w:" + textobj.s_width);
                    textobj.aphavalue = (float)textobj.move_lapse / (float)textobj.max_move_lapse;
                    textobj.last_action = ft;
                }
            }
        }
    }

    void update_scroll_text(long ft, long l_ltm){
        // start_split resets the sequence to the first line and takes the line count from
        // line2_count. It is cleared at once, so this runs only once per request.
        if (start_split){
            start_i = 0;
            started = true;
            start_split = false;
            start_animation = true;
            line_count = line2_count;
            Log.d("scroll", "line_count:" + line_count);
        }
        if(start_animation){
            float ay, ax;
            float twidth;
            float speedscale = 17.5f;
            if (scroll_type == 1) {
                // Before the first line has been launched, the wait is 7.5 s whatever the scroll
                // type.
                if(!i_first)line_wait = 1000.0f * 7.5f;
                speedscale = 45.f;
            }
            else
            {
                line_wait = 1000.0f * 2.4f;
                if (square_mode && !square_horiz_scroll_mode) {
                    line_wait = 1000.0f * 1.6f;
                    speedscale = 20.0f;
                }
                if(!i_first)line_wait = 1000.0f * 7.5f;
            }
            TextureObject textobj;

            // The loop over lines only runs when solatcalc is set. Without it, finished lines are
            // never detected and started is never set again.
            if (solatcalc != null) {
                for (int i = 0; i < line_count; i++) {
                    textobj = sceneSprite.texture_list.get("line" + (i));
                    if (textobj != null) {
                        textobj.h = txt_h * mScreenHeight;
                        textobj.color = scroll_text_color;
                        if (scroll_type != 1 && !square_horiz_scroll_mode) { //vert scroll
                            if (!textobj.go_invisible) {
                                // A visible line whose alpha has returned to 0 has finished its
                                // movement. It is marked go_invisible so it is handled only once.
                                if (textobj.visible && textobj.aphavalue == 0.0f){
                                    textobj.go_invisible = true;
                                    textobj.last_action = ft;
                                    if (scroll_type == 0 && !square_mode) {
                                        ax = 1 - get_pixel(0.8f) / (float) mScreenWidth - 0.2f;
                                        ay = 1 - get_pixel(0.16f) / (float) mScreenHeight;
                                        ax = ax * mScreenWidth;
                                        ay = ay * mScreenHeight;
                                        twidth = get_pixel(0.80f) / (float) mScreenWidth * mScreenWidth;
                                        float theight = get_pixel(0.001f) / (float) mScreenHeight * mScreenHeight;
                                        textobj.x = ax;
                                        textobj.y = ay;
                                        textobj.w = twidth;
                                        textobj.h = theight;
                                        textobj.move_lapse = 0;
                                        textobj.max_move_lapse = 0.5f;
                                    }
                                    // The first time the last line finishes, the whole sequence is
                                    // marked done by enabling bscroll_text_enabled and clearing
                                    // bscroll_started.
                                    if (!bscroll_text_enabled) {
                                        if (!started) {
                                            if (i == line_count - 1) {
                                                started = true;
                                                start_i = 0;
                                            }
                                        }
                                        if (i == line_count - 1)
                                        {
                                            bscroll_started = false;
                                            bscroll_text_enabled = true;
                                        }
                                    }
                                    // Only the first finished line is handled in each call. The
                                    // others wait for later frames.
                                    break;
                                }
                            }
                        } else { //horiz scroll
                            if (textobj.visible && textobj.aphavalue == 0.0f){
                                // Every finished line except the last is hidden at once. The last
                                // one stays visible unless started was still false.
                                if(i < line_count-1) {
                                    textobj.visible = false;
                                }
                                Log.d("debug_msg","end:" + textobj.id + ":" + textobj.aphavalue + " textobj.visible:" + textobj.visible + " line_count:" + line_count);
                                // Once the text scroll is enabled, later finished lines need
                                // nothing more except in square horizontal mode.
                                if(bscroll_text_enabled && !square_horiz_scroll_mode) break;

                                if(i == (line_count-1))
                                {
                                    bscroll_text_enabled = true;
                                    bscroll_started = false;
                                    if(square_horiz_scroll_mode) {
                                        square_horiz_scroll_mode = false;
                                    }
                                }
                                if (!started)
                                {
                                    if (i == line_count-1)
                                    {
                                        started = true;
                                        start_i = 0;
                                        textobj.visible = false;
                                        if(square_horiz_scroll_mode) square_horiz_scroll_mode = false;
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
            }
            // A new line is started only after line_lapse has reached line_wait and scrolling
            // applies: either no content with scrolling on, a sequence already under way (start_i
            // > 0), or reduced mode with content shown or disabled. Otherwise the elapsed frame
            // time is added to line_lapse below.
            if (line_lapse >= line_wait && ((!display_content && scroll_enabled) || (start_i > 0) || ((display_content|| this.disable_content) && scroll_enabled && reduced_mode))) {

                if (start_i < line_count) {
                    textobj = sceneSprite.texture_list.get("line" + (start_i));
                    if (textobj!=null) {
                        if (!textobj.visible) {
                            textobj.color = scroll_text_color;
                            if (started) {
                                if(bscroll_started) {
                                    // line_lapse is reset here, so the wait is measured from the
                                    // launch of this line.
                                    line_lapse = 0;
                                    // Once set, i_first stops line_wait from being forced back to
                                    // 7.5 s at the top of each call, so only the first wait uses
                                    // the long delay.
                                    i_first = true;
                                    ax = xoffset / mWidth;
                                    twidth = (mWidth - xoffset * 2) / mWidth;
                                    ay = 0.70f;
                                    if (scroll_type == 1 || square_horiz_scroll_mode) {
                                        twidth = twidth * 1.3f;
                                        // Horizontal lines start one text width to the left of the
                                        // screen and move to xx, which is the full screen width.
                                        ax = -twidth;
                                        if (start_i > 0) ay = 0.0020000003f;
                                        else ay = 0.008f;
                                    } else if ((scroll_type == 0) && square_mode) {
                                        ax = left_x;
                                        ay = 1 - left_y;
                                        twidth = left_w;
                                        txt_h = left_h / 14.0f;
                                    }
                                    textobj.visible = true;
                                    Log.d("debug_msg", "start:" + textobj.id + " line_lapse:" + line_lapse + " line_wait:" + line_wait + " start_i:" + start_i + " txt_h:" + txt_h + " y:" + ay + " x:" + ax + " scroll_type:" + scroll_type);
                                    textobj.x = ax * mScreenWidth;
                                    textobj.y = ay * mScreenHeight;
                                    textobj.w = twidth * mScreenWidth;
                                    textobj.h = txt_h * mScreenHeight;
                                    textobj.yy = (0.15f) * mScreenHeight;
                                    if (scroll_type == 1 || square_horiz_scroll_mode) {
                                        textobj.yy = ((0.001f)) * mScreenHeight;
                                    }
                                    if ((scroll_type == 0) && square_mode) {
                                        // This value is a fraction and is not multiplied by
                                        // mScreenHeight, unlike the other yy values.
                                        textobj.yy = 1 - (left_y + left_h);
                                    }
                                    textobj.ww = twidth * mScreenWidth;
                                    textobj.xx = ax * mScreenWidth;
                                    if (scroll_type == 1 || square_horiz_scroll_mode) textobj.xx = 1.0f * mScreenWidth;
                                    textobj.hh = txt_h * mScreenHeight;
                                    textobj.move_lapse = 0;
                                    textobj.max_move_lapse = speedscale;
                                    if (scroll_type == 1 || square_horiz_scroll_mode)
                                        line_wait = (textobj.actual_len * 0.5395f) * speedscale * 1000 / textobj.s_width;
                                    Log.d("debug_msg", "wait:" + line_wait + " act:" + textobj.actual_len + " w:" + textobj.s_width);
                                    textobj.aphavalue = (float) textobj.move_lapse / (float) textobj.max_move_lapse;
                                    textobj.last_action = ft;
                                    // Reaching the last line clears started, so no further line is
                                    // launched until a finished line sets started again in the
                                    // loop above.
                                    if (start_i == line_count - 1) {
                                        started = false;
                                        // After the last line an extra 300 ms is added to the
                                        // wait, giving a pause before the sequence can restart.
                                        if (scroll_type == 1 || square_horiz_scroll_mode) line_wait += 250 + 50;
                                    }
                                    // start_i only advances when a line was actually launched, so
                                    // a missing or still visible texture holds the sequence at the
                                    // same index.
                                    start_i++;
                                }
                            }
                        }
                    }
                }
            }
            else
            {
                line_lapse += l_ltm;
            }
        }
    }

	/**
	 * Refreshes the clock, date and prayer-time text once per second, then works out
	 * the countdown and the forced display state.
	 */
	void update_next_solat_time(long dtime, long lapse) {
		float update_waktu_rate = 1.0f;

		// lapse accumulates in milliseconds, so the body below runs at most once per second.
		// Resetting to 0 at that point drops any overshoot, so a 1040 ms tick does not carry 40 ms
		// forward.
		solat_lapse += lapse;
		if (solat_lapse >= 1000) {
			// need_restart is raised by the day-change block further down, but only outside queue
			// display mode. The restart message goes out on the following tick and is never sent
			// while service_restart is set.
			if (need_restart) {
				need_restart = false;
				if (!service_restart) {
					Message ml = new Message();
					ml.what = 205;
					mMsgHandler.sendMessage(ml);
				}
			}

			solat_lapse = 0;
			solatcalc.mCalendar.setTimeInMillis(dtime);
			solatcalc.calc_GLT = GLT;
			solatcalc.calc_GBT = GBT;
			solatcalc.GMT = GMT;
			solatcalc.alert_prior = 10;


			// 24 hrs format
			solatcalc.Format24hr = pref24hrFormat;
			solatcalc.ignored_timed = true;

			Calendar now = Calendar.getInstance();
			String time = String.format("%d:%02d:%02d", now.get(Calendar.HOUR_OF_DAY),
					now.get(Calendar.MINUTE),
					now.get(Calendar.SECOND));
			String timeSec = String.format("%02d", now.get(Calendar.SECOND));
			// the digital clock always uses the 12-hour format
			if (digital_mode) pref24hrFormat = false;
			String amPm = "AM";
			if (digital_mode) {
				if (now.get(Calendar.HOUR_OF_DAY) > 12) {
					int left = now.get(Calendar.HOUR_OF_DAY) - 12;
					time = String.format("%d:%02d", left, now.get(Calendar.MINUTE));
				} else if (now.get(Calendar.HOUR_OF_DAY) == 12) {
					time = String.format("%d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
				} else
					time = String.format("%d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
				amPm = "AM";
				if (now.get(Calendar.HOUR_OF_DAY) > 12)
					amPm = String.format("PM");
				else if (now.get(Calendar.HOUR_OF_DAY) == 12)
					amPm = String.format("PM");
			} else if (!pref24hrFormat) {
				if (now.get(Calendar.HOUR_OF_DAY) > 12) {
					int left = now.get(Calendar.HOUR_OF_DAY) - 12;
					time = String.format("%d:%02d", left, now.get(Calendar.MINUTE));
				} else if (now.get(Calendar.HOUR_OF_DAY) == 12) {
					time = String.format("%d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
				} else
					time = String.format("%d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
				amPm = "AM";
				if (now.get(Calendar.HOUR_OF_DAY) > 12)
					amPm = String.format("PM");
				else if (now.get(Calendar.HOUR_OF_DAY) == 12)
					amPm = String.format("PM");
			}
			String day = "";
			int day_d = now.get(Calendar.DAY_OF_MONTH);
			int month = now.get(Calendar.MONTH);
			int year = now.get(Calendar.YEAR);
			int dayWeek = now.get(Calendar.DAY_OF_WEEK);
			if (Calendar.MONDAY == dayWeek) {
				if (language.equals("bm") || language.equals("indo") || language.equals("jawi"))
					day = "Isnin";
				else
					day = "Monday";
			} else if (Calendar.TUESDAY == dayWeek) {
				if (language.equals("bm") || language.equals("indo") || language.equals("jawi"))
					day = "Selasa";
				else
					day = "Tuesday";
			} else if (Calendar.WEDNESDAY == dayWeek) {
				if (language.equals("bm") || language.equals("indo") || language.equals("jawi"))
					day = "Rabu";
				else
					day = "Wednesday";
			} else if (Calendar.THURSDAY == dayWeek) {
				if (language.equals("bm") || language.equals("indo") || language.equals("jawi"))
					day = "Khamis";
				else
					day = "Thursday";
			} else if (Calendar.FRIDAY == dayWeek || solatcalc.simulate_jummaat) {
				if (language.equals("bm") || language.equals("indo") || language.equals("jawi"))
					day = "Jumaat";
				else
					day = "Friday";
			} else if (Calendar.SATURDAY == dayWeek) {
				if (language.equals("bm") || language.equals("indo") || language.equals("jawi"))
					day = "Sabtu";
				else
					day = "Saturday";
			} else if (Calendar.SUNDAY == dayWeek) {
				if (language.equals("bm") || language.equals("indo") || language.equals("jawi"))
					day = "Ahad";
				else
					day = "Sunday";
			}

			if (display_hijri_date) {
				if (enlarge_count_down && !digital_mode) {
					// h_m indexes hijri_months as 1 to 12. Anything else blanks both fields
					// instead of indexing out of range.
					if (solatcalc.h_m > 0 && solatcalc.h_m <= 12) {
						tm.putText("date", String.format("%d %s", solatcalc.h_d, solatcalc.hijri_months[solatcalc.h_m - 1]));
						tm.putText("year", String.format("%d", solatcalc.h_y));
					} else {
						tm.putText("date", "");
						tm.putText("year", "");
					}
				} else {
					// The argument list passes year, but the pattern has no third placeholder, so
					// the text ends with a literal ", y".
					tm.putText("date", String.format("%d %s, y", day_d, months[month], year));
					if (language.equals("bm") || language.equals("jawi"))
						tm.putText("date", String.format("%d %s", day_d, months_malay[month]));
					tm.putText("year", String.format("%d", year));
					if (digital_mode) {
						tm.putText("date", day);
						tm.putText("year", String.format("%d %s, %d", day_d, months[month], year));
						if (language.equals("bm") || language.equals("jawi"))
							tm.putText("year", String.format("%d %s %d", day_d, months_malay[month], year));
						if (tm.getObject("date") != null)
							tm.getObject("date").color = digital_clock_color;
						if (tm.getObject("year") != null)
							tm.getObject("year").color = digital_clock_color;
					}
				}
			} else {
				tm.putText("date", String.format("%d %s", day_d, months[month]));
				if (language.equals("bm") || language.equals("jawi"))
					tm.putText("date", String.format("%d %s", day_d, months_malay[month]));
				tm.putText("year", String.format("%d", year));
				if (digital_mode) {
					tm.putText("date", day);
					tm.putText("year", String.format("%d %s %d", day_d, months[month], year));
					if (language.equals("bm") || language.equals("jawi"))
						tm.putText("year", String.format("%d %s %d", day_d, months_malay[month], year));
					if (tm.getObject("date") != null)
						tm.getObject("date").color = digital_clock_color;
					if (tm.getObject("year") != null)
						tm.getObject("year").color = digital_clock_color;
				}
			}
			tm.putText("time", time);
			if (tm.getObject("time") != null)
				tm.getObject("time").color = digital_clock_color;
			if (digital_mode || !pref24hrFormat) {
				tm.putText("am_pm", amPm);
				if (tm.getObject("am_pm") != null)
					tm.getObject("am_pm").color = digital_clock_color;
				tm.putText("second", timeSec);
				if (tm.getObject("second") != null)
					tm.getObject("second").color = digital_clock_color;
			} else {
				tm.putText("am_pm", "");
				tm.putText("second", "");
			}
			// refresh once the day of the month changes
			int newday = now.get(Calendar.DAY_OF_MONTH);
			// This runs on the first tick and on each new day of the month. It reloads offsets,
			// sends message 405 and stores the day.
			if (newday != cur_day) {
				cur_day = newday;
				solatcalc.reloadOffset();
				Message ml = new Message();
				ml.what = 405;
				mMsgHandler.sendMessage(ml);
				if (!queue_display_mode) {
					need_restart = true;
				}
				mOpenHelper.save_meta_data("current", "day", String.valueOf(cur_day));
			}
			solatcalc.dhuha_enabled = dhuha_enabled;
			solatcalc.ImsakEnabled = ImsakEnabled;
			solatcalc.CalcSolatTime(prefEnglish, mContext, 0, 0, 0, "main_calc",true);

			// recalculate
			if (recalc_imp_date) {
				recalc_imp_date = false;
				solatcalc.get_imp_dates();
			}

			if (reload_hijri) {
				reload_hijri = false;
				solatcalc.reloadOffset();
				solatcalc.get_imp_dates();
				simulate_error = true;
				Log.d("max_hijri", "loaded...");
			}

			// delay_count is reset only when the hijri date text changes. After reload_hijri it
			// continues from its current value, and message 405 is sent once it exceeds 5, that
			// is, after at least six one-second ticks.
			if (simulate_error) {
				delay_count++;
				if (delay_count > 5) {
					Log.d("max_hijri", "fired...");
					simulate_error = false;
					Message ml = new Message();
					ml.what = 405;
					mMsgHandler.sendMessage(ml);

				}
			}

			// hijri_date must be non-null here or this throws. A change also reloads the important
			// dates.
			if (!hijri_date.equals(solatcalc.hijri_date)) {
				simulate_error = true;
				delay_count = 0;
				hijri_date = solatcalc.hijri_date;
				solatcalc.get_imp_dates();
			}



			if (solatcalc.simulate_enabled) {

				prior_to_azan = solatcalc.sim_prior_to_azan;
				time_to_iqomah = solatcalc.sim_time_to_iqomah;
				solat_time = solatcalc.sim_solat_time;
				azan_duration = solatcalc.sim_azan_duration;
				if (!solatcalc.simulate_started) {
					solatcalc.simulate_started = true;
					if (enable_autoplay_quran) {
						// Autoplay gives the simulation 200 s of lead before the azan, versus 10 s
						// otherwise. The 10 s is also used when the simulated day and prayer have
						// autoplay disabled.
						solatcalc.start_time2solat = solatcalc.sim_prior_to_azan + 200;
					} else solatcalc.start_time2solat = solatcalc.sim_prior_to_azan + 10;
					int duration_index = 0;
					// simulate_time_type values 4 to 7 map to columns 1 to 4. Any other value uses
					// column 0.
					switch (solatcalc.simulate_time_type) {
						case 4:
							duration_index = 1;
							break;
						case 5:
							duration_index = 2;
							break;
						case 6:
							duration_index = 3;
							break;
						case 7:
							duration_index = 4;
							break;
					}
					if (!auto_play_quran_day[solatcalc.day_index][duration_index]) {
						solatcalc.start_time2solat = solatcalc.sim_prior_to_azan + 10;
					}
					// The simulation restarts at 600 s of lapse_time with its own counter at 0.
					solatcalc.start_lapse_time = 600;
					solatcalc.lapse_time = solatcalc.start_lapse_time;
					solatcalc.simulate_lapse_time = 0;
					Log.d("simulate", "use_jakim_time:" + solatcalc.use_jakim_time + " simulate_time:" + solatcalc.simulate_lapse_time + " start_time2solat:" + solatcalc.start_time2solat + " solat_time_pause:" + solat_time_pause + " prior:" + prior_to_azan + " lapse_time:" + solatcalc.lapse_time + " next:" + solatcalc.next_waktu + " iqamah:" + time_to_iqomah + " solat:" + solat_time);
				}
				solatcalc.do_simulate(update_waktu_rate);
			}
			waktustr = solatcalc.WaktuStr;
			// time after the azan during which the display stays on the prayer
			float cut_off_lapse = 0;
			// For prayers 1/2 (unless the lapse label is Imsak) and 3, 5, 6 and 7, the window
			// lasts iqamah plus solat time. Prayer 4 and an Imsak lapse keep 0, so only lapse_time
			// 0 to 59 s passes the minute test.
			if (solatcalc.next_waktu == 1 || solatcalc.next_waktu == 2) {
				if (!solatcalc.LapseStr.equals("Imsak"))
					cut_off_lapse = time_to_iqomah + solat_time;
			} else if (solatcalc.next_waktu == 3)
				cut_off_lapse = time_to_iqomah + solat_time;
			else if (solatcalc.next_waktu == 5)
				cut_off_lapse = time_to_iqomah + solat_time;
			else if (solatcalc.next_waktu == 6)
				cut_off_lapse = time_to_iqomah + solat_time;
			else if (solatcalc.next_waktu == 7)
				cut_off_lapse = time_to_iqomah + solat_time;

			boolean forced = false;
			// Both sides are divided by 60, so this compares in minutes as floats. lapse_time and
			// cut_off_lapse are both in seconds.
			if (solatcalc.lapse_time / 60 <= cut_off_lapse / 60) {
				// if solat_time_pause
				if (solat_time_pause || solatcalc.simulate_enabled) {
					if (solatcalc.simulate_enabled) {
						Log.d("simulate", "simulate_time:" + solatcalc.simulate_lapse_time + " start_time2solat:" + solatcalc.start_time2solat + " solat_time_pause:" + solat_time_pause + " prior:" + prior_to_azan + " lapse_time:" + solatcalc.lapse_time + " next:" + solatcalc.next_waktu + " cut_off:" + cut_off_lapse + " iqamah:" + time_to_iqomah + " solat:" + solat_time);
					}
					forced = true;
					forced_solat = true;

					// There are three phases after the azan. While lapse_time is under
					// azan_duration the display counts up (image 2). Before time_to_iqomah it
					// counts down to the iqamah (image 3). After that it counts down to the end of
					// cut_off_lapse (image 4).
					if (solatcalc.lapse_time / 60 < azan_duration / 60) {
						azan_mode = true;
						if(square_mode) square_mode=false;
						set_img(2);
						forced_type = 1;
						// counter timer: hours, minutes and seconds since the azan

						double time_date_count = solatcalc.lapse_time;
						// Despite the names, "days" holds whole hours, "hours" holds the remaining
						// minutes and "minutes" holds the remaining seconds. For 3725 s that gives
						// 1, 2 and 5, so dd is "01" and the text becomes "01:02". For 125 s it is
						// "02:05", and for 5 s just "05".
						int days = (int) Math.floor(time_date_count / (60 * 60));
						String dd = String.valueOf(days);
						if (dd.length() == 1) {
							dd = "0" + String.valueOf(days);
						}
						int hours = (int) ((Math.floor(time_date_count / 60)) - (days * 60));
						String mm = String.valueOf(hours);
						int minutes = (int) ((time_date_count) - (((days * 60) * 60) + (hours * 60)));
						String ss = String.valueOf(minutes);

						if (String.valueOf(minutes).length() == 1) {
							ss = "0" + String.valueOf(minutes);
						}
						if (mm.length() == 1) {
							mm = "0" + String.valueOf(hours);
						}

						ss = String.valueOf(minutes);
						if (ss.length() == 1) {
							ss = "0" + String.valueOf(minutes);
						}

						CountUpDownTime = dd + ":" + mm + ":" + ss;
						if (dd.equals("00")) {
							CountUpDownTime = mm + ":" + ss;
							if (mm.equals("00")) {
								CountUpDownTime = ss;
							}
						} else
							CountUpDownTime = dd + ":" + mm;

					} else if (solatcalc.lapse_time / 60 < time_to_iqomah / 60) {
						if(square_mode) square_mode=false;
						forced_type = 1;
						set_img(3);
						azan_mode = false;
						// This is the seconds left until the iqamah. For example, 600 minus 150
						// gives 450 s, shown as "07:30".
						time_to_iqomah_count = time_to_iqomah - solatcalc.lapse_time;
						double time_date_count = time_to_iqomah_count;
						int days = (int) Math.floor(time_date_count / (60 * 60));
						String dd = String.valueOf(days);
						if (dd.length() == 1) {
							dd = "0" + String.valueOf(days);
						}
						int hours = (int) ((Math.floor(time_date_count / 60)) - (days * 60));
						String mm = String.valueOf(hours);
						int minutes = (int) ((time_date_count) - (((days * 60) * 60) + (hours * 60)));
						String ss = String.valueOf(minutes);

						if (String.valueOf(minutes).length() == 1) {
							ss = "0" + String.valueOf(minutes);
						}
						if (mm.length() == 1) {
							mm = "0" + String.valueOf(hours);
						}

						ss = String.valueOf(minutes);
						if (ss.length() == 1) {
							ss = "0" + String.valueOf(minutes);
						}

						CountUpDownTime = dd + ":" + mm + ":" + ss;
						if (dd.equals("00")) {
							CountUpDownTime = mm + ":" + ss;
							if (mm.equals("00")) {
								CountUpDownTime = ss;
							}
						} else
							CountUpDownTime = dd + ":" + mm;

					} else {
						if(square_mode) square_mode=false;
						forced_type = 3;
						set_img(4);
						azan_mode = false;
						// During a simulation, marking the azan done lets the next non-forced tick
						// clear every simulation flag.
						if(solatcalc.simulate_started) solatcalc.azan_done=true;

						// This is the seconds left in the solat window. With iqomah 600, solat 300
						// and lapse 700 it gives 200 s, shown as "03:20".
						double time_date_count = time_to_iqomah + solat_time - solatcalc.lapse_time;
						int days = (int) Math.floor(time_date_count / (60 * 60));
						String dd = String.valueOf(days);
						if (dd.length() == 1) {
							dd = "0" + String.valueOf(days);
						}
						int hours = (int) ((Math.floor(time_date_count / 60)) - (days * 60));
						String mm = String.valueOf(hours);
						int minutes = (int) ((time_date_count) - (((days * 60) * 60) + (hours * 60)));
						String ss = String.valueOf(minutes);

						if (String.valueOf(minutes).length() == 1) {
							ss = "0" + String.valueOf(minutes);
						}
						if (mm.length() == 1) {
							mm = "0" + String.valueOf(hours);
						}

						ss = String.valueOf(minutes);
						if (ss.length() == 1) {
							ss = "0" + String.valueOf(minutes);
						}

						CountUpDownTime = dd + ":" + mm + ":" + ss;
						if (dd.equals("00")) {
							CountUpDownTime = mm + ":" + ss;
							if (mm.equals("00")) {
								CountUpDownTime = ss;
							}
						} else
							CountUpDownTime = dd + ":" + mm;

					}

					if (jso != null) {
						setup_source_coor(solatcalc.LapseStr);
						ActiveAzanStr = solatcalc.LapseStr;
					}
					forced_mode = false;
					ActiveAzanTime = solatcalc.PrevTime;
				}
			}
			if (!forced) {
				// Simulation state is reset only after the solat phase was reached during a
				// simulation.
				if (solatcalc.azan_done) {
					auto_play_quran_stopped = false;
					solatcalc.simulate_enabled = false;
					solatcalc.simulate_started = false;
					solatcalc.azan_done = false;
					solatcalc.simulate_jummaat = false;
				}
				forced_mode = false;
				forced_solat = false;
				azan_mode = false;
				boolean swap_cal = false;
				// With autoplay on, next prayer 1 is handled as 2, labelled Imsak/Subuh. It gets
				// 600 s added to time2solat so the Quran schedule runs off that shifted time.
				// swap_cal restores the labels after the display state has been chosen.
				if (solatcalc.next_waktu == 1 && enable_autoplay_quran) {
					solatcalc.next_waktu = 2;
					solatcalc.LapseStr = "Imsak";
					solatcalc.WaktuStr = "Subuh";
					solatcalc.time2solat += 600;
					swap_cal = true;
				}
				// Sunday, and any unmatched weekday, stays at day_index 0. The Monday to Saturday
				// rows are 1 to 6 of auto_play_quran_day.
				int duration_index = 3;
				int day_index = 0;
				switch (dayWeek) {
					case Calendar.MONDAY: day_index = 1; break;
					case Calendar.TUESDAY: day_index = 2; break;
					case Calendar.WEDNESDAY: day_index = 3; break;
					case Calendar.THURSDAY: day_index = 4; break;
					case Calendar.FRIDAY: day_index = 5; break;
					case Calendar.SATURDAY: day_index = 6; break;
				}
				// This maps the next prayer onto a column of auto_play_quran_day. Prayer 2 maps to
				// 0 and prayers 4 to 7 map to 1 to 4. Any other value falls back to column 0.
				switch (solatcalc.next_waktu) {
					case 2:
						duration_index = 0;
						break;
					case 4:
						duration_index = 1;
						break;
					case 5:
						duration_index = 2;
						break;
					case 6:
						duration_index = 3;
						break;
					case 7:
						duration_index = 4;
						break;
					default:
						duration_index = 0;
						break;
				}
				// A running simulation uses its own weekday, so the test reflects the simulated
				// day.
				if (solatcalc.simulate_enabled) {
					day_index = solatcalc.day_index;
				}

				if (solatcalc.next_waktu == 2 || solatcalc.next_waktu == 4 || solatcalc.next_waktu == 5 || solatcalc.next_waktu == 6 || solatcalc.next_waktu == 7) {
					// Inside the pre-azan window, Quran playback takes precedence over the plain
					// pre-azan screen. Either way, any pending autoplay is cancelled.
					if (solatcalc.time2solat/60 < prior_to_azan/60) {

						if (play_quran_mode) {
							forced_mode = true;
							play_quran_duration -= update_waktu_rate;
							forced_type = 6;
							if(square_mode) square_mode=false;
							set_img(8);
							if (play_quran_duration <= 0) {
								play_quran_duration = 0;
								play_quran_mode = false;
							}
						} else if (solat_time_pause || solatcalc.simulate_enabled) {
							forced_mode = true;
							if(square_mode) square_mode=false;
							forced_type = 4;
							set_img(1);
						}
						auto_play_quran_stopped = false;
						auto_play_mode = false;
					}
					// Autoplay starts only when not already forced or stopped, when enabled for
					// this day and prayer, and when time2solat in minutes is under
					// duration_prior_to_azan. It also needs solat_time_pause or a simulation.
					if (enable_autoplay_quran && !forced_mode && !auto_play_quran_stopped && auto_play_quran_day[day_index][duration_index] && solatcalc.time2solat/60 < duration_prior_to_azan && (solat_time_pause || solatcalc.simulate_enabled)) {
						if (!play_quran_mode) {
							forced_mode = true;
							auto_play_mode = true;
							forced_type = 7;
							if(square_mode) square_mode=false;
							set_img(6);
						} else {
							forced_mode = true;
							forced_type = 8;
							set_img(7);
							// When playback is already running, this shortens it to a 30 s
							// remainder.
							play_quran_duration = 30; // 30 seconds left
						}
					}

				}

				if (!forced_mode && !auto_play_mode) {
					if (!queue_display_mode) {
						// Above 45 s of remaining playback the full Quran layout is shown. At or
						// below 45 s the ending screen counts the rest down to 0.
						if (play_quran_mode && play_quran_duration > 45) {
							forced_mode = true;
							auto_play_mode = false;
							position_change(6);
							forced_type = 5;
							set_img(6);
							play_quran_duration -= update_waktu_rate;
						} else if (play_quran_mode) {
							forced_mode = true;
							forced_type = 6;
							if(square_mode) square_mode=false;
							play_quran_duration -= update_waktu_rate;

							set_img(7);
							if (play_quran_duration <= 0) {
								play_quran_duration = 0;
								play_quran_mode = false;
							}
						}
					} else if (play_quran_mode) {
						play_quran_duration = 0;
						play_quran_mode = false;
					}
				}

				// Image 5 is the default when nothing above forced a screen.
				if (!forced_mode) {
					set_img(5);
				}
				CountUpDownTime = solatcalc.ToTimeSec;
				if (swap_cal) {
					solatcalc.WaktuStr="Imsak";
					solatcalc.LapseStr="Isyak";
				}

				if (jso != null) {
					setup_source_coor(solatcalc.WaktuStr);
					ActiveAzanStr = solatcalc.WaktuStr;
				}
				ActiveAzanTime=solatcalc.NextTime;
			}

			// update prayer time labels
			tm.putText("imsak_value", solatcalc.JakimImsak);
			tm.putText("fajr_value", solatcalc.JakimSubuh);
			tm.putText("syuruk_value", solatcalc.JakimSyuruk);
			tm.putText("zohor_value", solatcalc.JakimZohor);
			tm.putText("asar_value", solatcalc.JakimAsar);
			tm.putText("maghrib_value", solatcalc.JakimMaghrib);
			tm.putText("isyak_value", solatcalc.JakimIsyak);
			tm.putText("dhuha_value", solatcalc.DhuhaTime);
			tm.putText("hijri_cal", solatcalc.hijri_date);
		}
	}
	
	/**
	 * Lays out one frame of the prayer-time tiles and the countdown box. delt is the elapsed time
	 * in ms since the last frame, and it only drives the 350 ms blink. Every visible flag is
	 * rewritten on each call, so state set elsewhere is overwritten here.
	 */
	void update_solat_times (long delt) {
		
		float w_ratio;
		
	// hide_items is only set here, never cleared in this branch, so a value left from an earlier
	// frame stays when display_content is true.
	if (forced_mode || forced_solat) {
			hide_items = true;
		}
	else {
		if (display_content == false) {
			hide_items = false;
		}
	}
	if (reduced_mode) {
		hide_items = true;
	}
	// number of optional tiles (dhuha, imsak) that are switched off
	int unit_cut = 0;
	
	if (!dhuha_enabled)
		{
		unit_cut++;
		}
	
	if (!ImsakEnabled)
		unit_cut++;

	float gap_solat_unit = 0.001f;
	
	if (unit_cut == 1)
		gap_solat_unit = 0.018428572f;
	
	if (unit_cut == 2)
		gap_solat_unit = 0.041666664f;
	
	waktu_yy = 0.02f;
	waktu2_yy = 0.02f;

 	
	if (horiz_scroll) {
 		
		if (!forced_mode && !forced_solat) {
			waktu_yy = 1.0f - bottom_y;
		}
		
		waktu2_yy = 0.135f;
	}	
	
	float sp_width = 0.122f;
	float m_waktu2_x = 0.01f;
	// Starts at -1 when imsak is off, so the increment before fajr brings fajr to slot 0.
	int sp_index = ImsakEnabled ? 0 : -1; 
	// Enlarged list mode: the tiles span the content width instead of using the fixed 0.122 width.
	if (hide_items && solat_time_list_toggle && enlarge_count_down && !display_content && display_mode == 0) {
		if (!forced_mode) {
			hide_items = false;
		}
		sp_width = content_w;
		sp_width = (float_enabled && horizontal_align) ? 1f : sp_width;
		sp_width *= 0.98f;
		float sp_total = sp_width;
		// Divides the width by the number of visible tiles: 7 by default, 8 with one of imsak or
		// dhuha, and 9 with both. For example, content_w 0.749 × 0.98 = 0.734, and 0.734 / 7 ≈
		// 0.105 per tile.
		sp_width /= 7.f;
		
		if (ImsakEnabled) {
			sp_width = sp_total / 8.0f;
			if (dhuha_enabled) 
				sp_width = sp_total / 9.f; 
		}
		else
			if (dhuha_enabled)
				sp_width = sp_total / 8.f; 
			
		
		// Tiles are square in pixels, so their height in screen units is sp_width × width /
		// height. This centres that height vertically inside the content area.
		waktu2_yy = bottom_h + content_h - (content_h + sp_width * mScreenWidth / mScreenHeight) / 2.f;
		
		m_waktu2_x = content_x;
		m_waktu2_x =  (float_enabled && horizontal_align) ? 0.01f : m_waktu2_x;
		
		gap_solat_unit = 0.001f;
		
		// One missing tile gives its width to 7 gaps, and two missing tiles give theirs to 6 gaps.
		if (unit_cut == 1)
			gap_solat_unit = sp_width / 7.f + 0.001f;
		
		if (unit_cut == 2)
			gap_solat_unit = (sp_width + sp_width) / 6.f + 0.001f;
		
		
	}
	
	// Square mode: the tiles fill the width left beside the square box. With square_size 0.105
	// that is ((0.105 × 1.24 + 0.0125) + 0.105 + 0.0125) = 0.2602. Then 1 − 0.2602 = 0.7398, ×
	// 0.925 = 0.684, / 8 ≈ 0.0855 per tile when unit_cut is 0.
	if (!display_content && !reduced_mode  && !disable_content && square_mode) {
		sp_width = square_size;
		sp_width *= 1.24f;
		sp_width += 0.0125f;
		sp_width *= 1.f;
		w_ratio = 1.f;
		sp_width += square_size + 0.0125f;
		sp_width *= w_ratio;
		
		float unit_fraction = 1.0f;
		sp_width = unit_fraction - sp_width;
		sp_width *= unit_fraction;
		sp_width *= 0.925f;
		sp_width /= (8.0f - unit_cut);

		m_waktu2_x = square_size;
		m_waktu2_x += 0.03125f;
		
		// Once 40000 has accumulated, square mode switches to scrolling. Message 412 is sent only
		// on the first such frame, because square_horiz_scroll is set right after.
		if (time_accumulated >= 40000 && !forced_mode) {
			if (square_horiz_scroll_mode) {
				// An x of −1 places the tiles off screen while the scroll mode runs.
				m_waktu2_x = -1.f;
			}
			
			if (!square_horiz_scroll) {
				square_horiz_scroll = true;
				square_horiz_scroll_mode = true;
				scroll_type = 1;	
			 	Message m = new Message();	
			 	m.what = 412;
		        mMsgHandler.sendMessage(m);
			}
		}
		
		gap_solat_unit = 0.043749988f / (8.0f - unit_cut);

		// Centres the tile height within a 0.1-wide band, converted to height units by the aspect
		// ratio.
		waktu2_yy = (mScreenWidth * 0.1f / mScreenHeight - (mScreenWidth * sp_width / mScreenHeight)) / 2.f;
		waktu2_yy += 0.01f;
	}
	
		TextureObject t = sceneSprite.texture_list.get("imsak");
		// tile slot index; the fajr tile takes slot 0 when imsak is switched off
		int w_unit = sp_index;
		
		if (t != null) {
			float h = sp_width * mScreenWidth;
			 
			t.visible = (!hide_items && ImsakEnabled);
			
			TextObject to = tm.getObject("imsak_value");
			
			// ActiveAzanStr must not be null here, since equals is called on it. The active prayer
			// is tinted orange-red and its time text red.
			if (ActiveAzanStr.equals("Imsak")) {
            	t.color = new float[] {1f, 0.25f, 0f, 1};
            	
            	if (to != null ) {
            		to.color = new float[] {0.95f, 0, 0, 0.95f};
            	}
            }
            else {
            	t.color = new float[] {1f, 1f, 1f, 1};
            	if (to != null ) {
            		to.color = solat_time_color;
            	}
            	
            }
            
            // Imsak is always drawn at m_waktu2_x with no slot offset.
            draw_solat_small_unit (tm, "imsak", t, m_waktu2_x, 
            		waktu2_yy, sp_width, h / mScreenHeight);
		}
 
		w_unit++;
		
		t = sceneSprite.texture_list.get("fajr");
		
		if (t != null) {
			float h = sp_width * mScreenWidth;
			
			if (hide_items) {
				t.visible = false;
			}
			else {
				t.visible = true;
			}
			
			
			TextObject to = tm.getObject("fajr_value");
			
			if (ActiveAzanStr.equals("Subuh")) {
            	t.color = new float[] {1f, 0.25f, 0f, 1};
            	
            	if (to != null ) {
            		to.color = new float[] {0.95f, 0, 0, 0.95f};
            	}
            	
            }
            else {
            	t.color = new float[] {1f, 1f, 1f, 1};
            	if (to != null ) {
            		to.color = solat_time_color;
            	}
            	
            	
            }
			
            // The slot offset is (tile width + gap) × slot index, so each tile sits one pitch to
            // the right of the previous one.
            draw_solat_small_unit (tm, "fajr", t, m_waktu2_x + (sp_width + gap_solat_unit) * w_unit, waktu2_yy, sp_width, h / mScreenHeight);
		}
		
		
 
		w_unit++;

		t = sceneSprite.texture_list.get("syuruk");
		
		if (t!= null) {
			float h = sp_width * mScreenWidth;
	
			 
			if (hide_items) {
				t.visible = false;
			}
			else {
				t.visible = true;
			}
			
			TextObject to = tm.getObject("syuruk_value");
			
			if (ActiveAzanStr.equals("Syuruk")) {
            	t.color = new float[] {1f, 0.25f, 0f, 1};
            	
            	if (to != null ) {
            		to.color = new float[] {0.95f, 0, 0, 0.95f};
            	}
            	
            }
            else {
            	t.color = new float[] {1f, 1f, 1f, 1};
            	
            	if (to != null ) {
            		to.color = solat_time_color;
            	}
            	
            }
			draw_solat_small_unit (tm,"syuruk", t, m_waktu2_x + (sp_width + gap_solat_unit) * w_unit, waktu2_yy, sp_width, h / mScreenHeight);
		}
 
// The slot advances for dhuha only when it is enabled. When dhuha is disabled it is drawn hidden
// on syuruk's slot, and zohor then follows syuruk directly.
if (dhuha_enabled) w_unit++;
		
		t = sceneSprite.texture_list.get("dhuha");
		
		if (t!= null) {
			float h = sp_width * mScreenWidth;
	
			if (!hide_items && dhuha_enabled) {
				t.visible = true;
			}
			else {
				t.visible = false;
			}
			
			TextObject to = tm.getObject("dhuha_value");
			if (ActiveAzanStr.equals("Dhuha")) {
				
            	t.color = new float[] {1f, 0.25f, 0f, 1};
            	if (to != null ) {
            		to.color = new float[] {0.95f, 0, 0, 0.95f};
            	}
            }
            else {
            	t.color = new float[] {1f, 1f, 1f, 1};
            	
            	if (to != null ) {
            		to.color = solat_time_color;
            	}
            	
            }
			
            draw_solat_small_unit (tm,"dhuha", t, m_waktu2_x + (sp_width + gap_solat_unit) * w_unit, waktu2_yy, sp_width, h / mScreenHeight);
		}

		w_unit++;
		
		
		t = sceneSprite.texture_list.get("zohor");
		if (t!= null) {
			float h = sp_width * mScreenWidth;
			
			if (hide_items) {
				t.visible = false;
			}
			else {
				t.visible = true;
			}
			
			TextObject to = tm.getObject("zohor_value");
            if (ActiveAzanStr.equals("Zohor")) {
            	t.color = new float[] {1f, 0.25f, 0f, 1};
            	
            	if (to != null ) {
            		to.color = new float[] {0.95f, 0, 0, 0.95f};
            	}
            	
            }
            else {
            	t.color = new float[] {1f, 1f, 1f, 1};
            	
            	if (to != null ) {
            		to.color = solat_time_color;
            	}
            	
            }
			
            draw_solat_small_unit (tm, "zohor", t, m_waktu2_x + (sp_width + gap_solat_unit) * w_unit, waktu2_yy, sp_width, h / mScreenHeight);
		}

		w_unit++;
		
		t = sceneSprite.texture_list.get("asar");
		if (t != null) {
			float h = sp_width * mScreenWidth;
			
			 
			if (hide_items) {
				t.visible = false;
			}
			else {
				t.visible = true;
			}
		 
			TextObject to = tm.getObject("asar_value");
            if (ActiveAzanStr.equals("Asar")) {
            	t.color = new float[] {1f, 0.25f, 0f, 1};
            	
            	if (to != null ) {
            		to.color = new float[] {0.95f, 0, 0, 0.95f};
            	}
            	
            }
            else {
            	t.color = new float[] {1f, 1f, 1f, 1};
            	
            	if (to != null ) {
            		to.color = solat_time_color;
            	}
            	
            }
			
            draw_solat_small_unit (tm, "asar", t, m_waktu2_x + (sp_width + gap_solat_unit) * w_unit, waktu2_yy, sp_width, h / mScreenHeight);
		}

		w_unit++;
		
		t = sceneSprite.texture_list.get("maghrib");
		if (t != null) {
			float h = sp_width * mScreenWidth;
			 
			 
			if (hide_items) {
				t.visible = false;
			}
			else {
				t.visible = true;
			}
			
			TextObject to = tm.getObject("maghrib_value");
            if (ActiveAzanStr.equals("Maghrib")) {
            	t.color = new float[] {1f, 0.25f, 0f, 1};
            	
            	if (to != null ) {
            		to.color = new float[] {0.95f, 0, 0, 0.95f};
            	}
            	
            }
            else {
            	t.color = new float[] {1f, 1f, 1f, 1};
            	
            	if (to != null ) {
            		to.color = solat_time_color;
            	}
            	
            }
			
            draw_solat_small_unit (tm, "maghrib", t, m_waktu2_x + (sp_width + gap_solat_unit) * w_unit, waktu2_yy, sp_width, h / mScreenHeight);
		}

		w_unit++;
	
		t = sceneSprite.texture_list.get("isyak");
		if (t != null) {
			float h = sp_width * mScreenWidth;
			 
			 
			if (hide_items) {
				t.visible = false;
			}
			else {
				t.visible = true;
			}
			
			TextObject to = tm.getObject("isyak_value");
            if (ActiveAzanStr.equals("Isyak")) {
            	t.color = new float[] {1f, 0.25f, 0f, 1};
            	
            	if (to != null ) {
            		to.color = new float[] {0.95f, 0, 0, 0.95f};
            	}
            	
            }
            else {
            	t.color = new float[] {1f, 1f, 1f, 1};
            	
            	if (to != null ) {
            		to.color = solat_time_color;
            	}
            	
            }
            
            draw_solat_small_unit (tm, "isyak", t, m_waktu2_x + (sp_width + gap_solat_unit) * w_unit, waktu2_yy, sp_width, (h / mScreenHeight));
		}

	
		float w,h;

		Calendar c = Calendar.getInstance();
		float sec = (float) c.get(Calendar.SECOND);
        float ms = (float) c.get(Calendar.MILLISECOND);
        float seconds = sec + ms / 1000.f;
        
			float x,y;
			w = h = 0.0f;
			x = y = 0.0f;
			t = sceneSprite.texture_list.get("imp_date");
			
			if (t != null) {
				
				// Selects which region of the atlas texture to show: the countdown face for index
				// 0–1, an ungenerated texture, mode 0 or forced display. Otherwise it shows an
				// important-date image.
				if (imp_date_index < 2 || !imp_texture_generated || display_mode <= 0 || forced_solat || forced_mode) {
					
				t.s_x =  (0) / 1080.f;
				t.s_w = t.s_x + (400/1080.0f);
				t.s_y = (1400) / bitmap_height;
				// The source rectangle is stored as start and end coordinates, not start and size:
				// s_w = s_x + width.
				t.s_h = (t.s_y + (400.0f/bitmap_height));
				
				t.color = new float[] {0.2f, 0.2f, 0.2f, 0.75f};
				
				
				if (count_down_square_backgnd) {
					// These overwrite the values just set above, using the texture's own pixel
					// size instead of 1080 and bitmap_height.
					t.s_x = (55) / t.s_width;
					t.s_y = 1455 / t.s_height;
					t.s_w = t.s_x + (290) / t.s_width;
					t.s_h = t.s_y + (290) / t.s_height;
				}
				else {
					t.s_x = (0) / t.s_width;
					t.s_y = (1400) / t.s_height;
					t.s_w = t.s_x + (400 ) / t.s_width;
					t.s_h = t.s_y + (400) / t.s_height;
				}
				 t.color2 = count_down_color;
				}
				else {
					 
					if (imp_date_index == 2) {
						t.s_x =  (0) / 1080.f;
						t.s_w = t.s_x + (396/1080.0f);
						t.s_y = (Float.valueOf(402)) / bitmap_height;
						t.s_h = (t.s_y + (396.0f/bitmap_height));
					}
					else {
						
						// Index 3 and up pick 360-pixel cells in a row. Index 3 gives x 0, index 4
						// gives 360/1080, and index 5 gives 720/1080.
						t.s_x =  (360.f * (imp_date_index - 3)) / 1080.f;
						t.s_w = t.s_x + (360.f/1080.0f);
						t.s_y = (1814) / bitmap_height;
						t.s_h = t.s_y + (360.0f/bitmap_height);
					}
					
					
					
					t.color = new float[] {0.7f, 0.7f, 0.7f, 0.9f};
					t.color2 = new float[] {25/255.f, 32/255f, 255/255F, 0.8f};
					
				}
				
				boolean hide_cup_text = hide_items;
				
				// The box is square in pixels: a width of 0.34375 gives a height of 0.34375 ×
				// width / height.
				h = 0.34375f * mScreenWidth / mScreenHeight;
				// Places the box at the bottom, above a gap of 0.08 screen widths, offset by the
				// tile row height.
				y = 1f - ((mScreenWidth * 0.08f / mScreenHeight) + h);
				y += (waktu_yy + 0.008f);
				
				if (!forced_mode && !forced_solat) {
					w = 0.34375f;
					
					if ((!reduced_mode || (!display_content && !disable_content)) && !(float_enabled && doctor_list_enabled)) {

						x = 1f - (w + 0.08f) ;
						
						if (reduced_mode && (!display_content || float_enabled)) {
							float h_image;
							if (!right_align) {
								 
								h_image = (left_w - 0.01f);
	  
								h_image *= mScreenWidth;
								h = h_image / mScreenHeight;
								w = h_image / mScreenWidth;
								x = content_x + content_w - (w + 0.08f) ;
								y = 1f - ((mScreenWidth * 0.08f / mScreenHeight) + h);
								y += (waktu_yy + 0.008f);
							}
							else {
								h_image = 0.34375f;
	 
								h = h_image * mScreenWidth / mScreenHeight;
								y = 1f - ((mScreenWidth * 0.08f / mScreenHeight) + h);
								y += (waktu_yy + 0.008f);
								w = h_image;
							}
							
							
							if (float_enabled && queue_display_mode) { 
								h_image = (left_w - 0.01f);
								h_image *= mScreenWidth;
								h = h_image / mScreenHeight;
								w = h_image / mScreenWidth;
								
								x = left_x + 0.005f;
								y = 1f - ((mScreenWidth * 0.08f / mScreenHeight) + h);
								y = 1.f - (content_y + content_h);
								y += content_h / 2.f - h / 2.f;
							}
							
							hide_cup_text = false;
							
							if (queue_display_mode) {
								if (enlarge_count_down || small_analog_clock) {
									w = content_h * mScreenHeight / mScreenWidth;
									h = w * mScreenWidth / mScreenHeight;
									x = content_x + content_w / 2.f - w / 2.f;
									y = 1.f - (content_y + content_h);
									y += content_h / 2.f - h / 2.f;

									if (float_enabled && horizontal_align) {
										w = content_h * 0.7f * mScreenHeight / mScreenWidth;
										h = w * mScreenWidth / mScreenHeight;
										// shift left until the box fits on screen
										x = start_x;
										// Steps left in 0.01 increments until the right edge is
										// within 1. If w exceeds 1, this loop never ends.
										while ((x + w) > 1f) {
											x -= 0.01f;
										}
										
										y = 1.f - (content_y + content_h);
										y += content_h / 2.f - h / 2.f;
									}
								}
								else 

								if (!float_enabled) { 
									hide_cup_text = true;
								}
										
							}
						}
					}
					else {
						
						w = 0.78f * left_w * mScreenWidth;
						if (float_enabled && horizontal_align && queue_display_mode) {
							w = left_w * 0.8f * mScreenWidth;
						}
						
						h = w / mScreenHeight;
						w /= mScreenWidth;
						x = left_x + (left_w - w) / 2.f;
 
						if (horizontal_align) {
							// Horizontal layouts widen the box: by 24% when top-aligned, otherwise
							// by 16.8%. x is shifted by half the growth so the box stays centred.
							float wdelta = (top_align ? 1.24f : 1.168f) * w;
							x -= (wdelta - w) / 2.f;
							w = wdelta;
							h = w * mScreenWidth / mScreenHeight;
						}
						
						
						y = 1f - (content_y + content_h);
						if (float_enabled && horizontal_align && queue_display_mode) {
							y = 1.f - bottom_y;
						}
						
						hide_cup_text = !float_enabled;
						// In queue mode the text is hidden when floating is off, or when the
						// content is reduced and not horizontally aligned. Outside queue mode it
						// is always shown.
						hide_cup_text = queue_display_mode && (hide_cup_text || (content_reduced_flag && !horizontal_align));
					}
					
				}
				else {
					w = 0.26125002f;
					h = w * mScreenWidth / mScreenHeight;
					if (right_mode) {
						x = 0.70375f;
					}
					else {
						x = 0.070f / 2f;
					}
					
					y = 0.08f;
					hide_cup_text = false;
				}

 				
					// Square mode overrides all earlier placement, pinning the box to the
					// top-right corner.
					if (!display_content && !reduced_mode && !disable_content && square_mode) {
						w = h = square_size;
						w *= 1.279f;
						h = w * mScreenWidth / mScreenHeight;
						x = 1f - (w + 0.001f) ;
						y = 0.001f;
					}
					
				
					
					if (!count_down_enable) {
						hide_cup_text = true;
					}
					
					// Quran play mode overrides again with a small fixed icon in the top-right
					// corner.
					if (play_quran_mode) {
						 
						w = 0.085f;
						h = w * mScreenWidth / mScreenHeight;
						x = 0.908625f;
						y = 0.005f;
					
					}
					
					if (queue_display_mode) {
						if (doctor_list_enabled) {
							hide_cup_text = true;
						}
						
						if (doctor_list_enabled) {
							
						if (float_enabled && horizontal_align) {
							hide_cup_text = false;
						}
						}
						
						if (enlarge_count_down) {
							if (!display_content) {
								if (solat_time_list_toggle && display_mode == 0) {
									if (!hide_cup_text)
										hide_cup_text = true; 
								}
							}
							
						}
						
						if (display_content) {
							if (reduced_mode) {
								if (!horizontal_align){
									hide_cup_text = true;
								}
							}
							
						}
						 
					}
					
					if (hide_cup_text) {
						t.visible = false;
					}
					else {
						t.visible = true;
						
					}
					// Draws the box before the quadrant step, so only the texts below are shrunk
					// to a quarter.
					t.convertTextToTriangleInfo(x * mScreenWidth, y * mScreenHeight, 
							 w * mScreenWidth, h * mScreenHeight
							,t.s_x,  t.s_y,  t.s_w, t.s_h, t.color); 
					
					if (display_mode != 0 && !forced_solat) {

						// the texts below are laid out inside one quarter of the box
						if (quadrant > 0) {
							w /= 2.f;
							h /= 2.f;
							switch (quadrant) {
							// Quadrants 1 and 2 raise the texts by half a height, and quadrants 2
							// and 3 shift them right by half a width. Any other positive value
							// centres them.
							case 2:
								y += h;
								x += w;
								break;
							case 1:
								y += h;
								break;
							case 4:
								break;
								
							case 3:
								x += w;
								break;
							default:
								x += w / 2.f;
								y += h / 2.f;
								break;
							}
						}
						
					}
					
					TextureObject imp_texture = t;
					t = sceneSprite.texture_list.get("to_date_label");
					
					if (t != null) {
						// The rotating dial follows the box's visibility.
						t.visible = imp_texture.visible;
						t.mScreenWidth = mScreenWidth;
						t.mScreenHeight = mScreenHeight;
						
						float sw = 0.9f * w;
						float h1 = (sw * mScreenWidth / mScreenHeight);
						float x1 = x + (w - sw) / 2.f; 
						float y1 = y + (h - h1) / 2.f; 
						 
						// The rotation origin is the box centre, so the dial turns in place.
						t.o_x = x + w / 2.f;
						t.o_y = y + h / 2.f; 
						
						t.enabled_animate_angle = false;
						// one full turn per minute
						if (disable_countdown_rotate) {
							t.angle = 0;
						}
						else
							t.angle = seconds * (float)Math.PI * 360.f / 60.f / 180f;
						// This is checked after the rotation is computed, so forced prayer display
						// always holds the dial still. The angle is seconds × 2π / 60; for
						// example, 15 s gives π/2.
						if (forced_solat)
							t.angle = 0.f;
						
						t.convertTextToTriangleInfo(x1 * mScreenWidth, y1 * mScreenHeight, 
								sw * mScreenWidth, h1 * mScreenHeight
								, t.s_x,  t.s_y,  t.s_w, t.s_h, t.color); 
					}
					
				// the day counter below is placed against the whole box
				float y_cup = y;
				float h_cup = h;
				
				// The text band is the middle 30% of the box, starting 20% up from its bottom.
				y += 0.2f * h;
				h *= (0.30f);
	
				t = sceneSprite.texture_list.get("solat_type");

				TextObject to = tm.getObject("imp_date_desc");														
										
													 
				if (to != null && t != null) {
					to.visible = !hide_cup_text;
					w_ratio = 0.14f;
					to.x = x + w * w_ratio / 2.f; 
	 
					to.y = y + h * (0.45f);
	 
					to.w = w;
					to.w *= (1f - w_ratio);
					
					// Modes 0 and 2 and forced display use a taller text band (1.65×) that sits
					// lower.
					if (display_mode == 0 || display_mode == 2 || forced_solat) {
					to.h = (h - h * (0.45f)) * 1.65f;
					
					to.y = y + h * (0.325f);
					}
					else {
					to.h = h - h * (0.45f);
					}
					
					if (display_mode != 0 && !forced_solat) {
						String date_text = "";

						try {
							// A null array or a failed index lookup leaves the description empty
							// rather than stopping the frame.
							if (solatcalc.imp_dates_array != null)
							date_text = solatcalc.imp_dates_array.getJSONObject(imp_date_index).optString("day_desc");
						}
						catch (JSONException ex) { }
						
						tm.putText("imp_date_desc", date_text);

            			if (t != null) {
            				t.visible = false;
            			}
					}
					else {
						tm.putText("imp_date_desc", "");
						
        				if (hide_cup_text) {
            				t.visible = false;
        				}
        				else
        					t.visible = true;

        				// Scales the label to its texture width against 270 pixels, clamped to 1.
        				// A texture 270 pixels wide or wider fills 80% of the text width.
        				w_ratio = (float) (t.s_width / 270.f);
        				w_ratio = (float) ((w_ratio > 1f) ? 1f : (w_ratio));
       				
        				float wx = to.w * w_ratio * 0.80f;
        				float xx =  to.x + (to.w - wx) / 2.f;
						
            			if (forced_mode && forced_type == 4) {

							// blink the label red and white every 350 ms
							forced_blink_duration += delt;
							// touch_filtered is used here as the blink phase. The label is redrawn
							// only when the phase flips, so between flips the last colour stays.
							if (forced_blink_duration >= 350.f) {
									forced_blink_duration = 0.f;
									t.touch_filtered = !t.touch_filtered;
									
									if (t.touch_filtered) {
            				t.convertTextToTriangleInfo(xx * mScreenWidth, to.y * mScreenHeight,
        						 wx * mScreenWidth,  to.h * 1.f * mScreenHeight,
        						t.s_x,  t.s_y,  t.s_w, t.s_h, 
        						 new float[] {1f, 0f, 0f, 1f}); 
									}
            			
            			else {
    	            		t.convertTextToTriangleInfo(xx * mScreenWidth, to.y * mScreenHeight,
            						 wx * mScreenWidth,  to.h * 1.f * mScreenHeight,
            						t.s_x,  t.s_y,  t.s_w, t.s_h, 
            						 new float[] {1f, 1f, 1f, 1f}); 	
    	            		}
								
            	     }
            		}
            			else {
	            		 // Clears the blink phase so the next forced blink starts from red.
	            		 t.touch_filtered = false;
	            		 
	            		 t.convertTextToTriangleInfo(xx * mScreenWidth, to.y * mScreenHeight,
	            						 wx * mScreenWidth,  to.h * 1.f * mScreenHeight,
	            						t.s_x,  t.s_y,  t.s_w, t.s_h, 
	            						 new float[] {1f, 0.5f, 0f, 0.95f}); 
            			}
					}
				}
					
				to = tm.getObject("imp_date_date");
				if (to != null) {
					to.visible = !hide_cup_text;
						
					float xratio = 0.15f;
					to.x = x + w * xratio / 2.f;
	 
					to.y = y + h * (0.105f); 
					to.w = w;
					to.w *= (1f - xratio);
						
					to.h = h * (1 - (0.46f)) ;
						
					to.y = y - h * (0.09f);
						
					// In mode 0 and forced display the date text sits at the band's base,
					// otherwise slightly below it.
					if (display_mode == 0 || forced_solat) {
						to.y = y + h * (0.0f);
						} 

					String str = "";
					if (display_mode > 0) {
						try {
							if (solatcalc.imp_dates_array != null)
								str = solatcalc.imp_dates_array.getJSONObject(imp_date_index).optString("date");
						}
						catch (JSONException ex) {	}
					} 
					if (display_mode == 0) {
						xratio = 0.50f;
						to.x = x + w * xratio / 2.f;
						to.w = w;
						to.w *= (1f - xratio);
							
						to.h = h * (1 - (0.44f)) ;
							
						to.y = y - h * (0.24f);
						
						// Mode 0 shows the active prayer time in place of a date.
						tm.putText("imp_date_date", ActiveAzanTime);
					}
					else {							
						tm.putText("imp_date_date", str);
						if (forced_solat) {
							xratio = 0.50f;
							to.x = x + w * xratio / 2.f;
							to.w = w;
							to.w *= (1f - xratio);
								
							to.h = h * (1 - (0.44f)) ;
								
							to.y = y - h * (0.24f);

							tm.putText("imp_date_date", ActiveAzanTime);
						}
					} 
				} 
					
				// The day counter is placed against the whole box saved before the band was
				// narrowed.
				y = y_cup + 0.54f * h_cup; 
	 
				to = tm.getObject("to_day");	

				if (to != null) {
					to.visible = !hide_cup_text;

	            	to.color = new float[] {1, 1, 1, 1};
	            	
					to.w = w;
					to.w -= w * (0.35f);
	 
					to.h = h * (0.55f);
					to.y = y + h * (0.45f);
					to.h = h - h * (float).45;
					
					if (display_mode == 0) {
						// width follows the length of the count text
						if (CountUpDownTime.length() == 1) {
						 
							to.w = w - w * 0.80f;
						}
						else if (CountUpDownTime.length() == 2) {
							// The first width assignment is overwritten by the second; only w ×
							// 0.65 takes effect for a two-character count.
							to.w = w - w * 0.75f;
							to.w = w - w * 0.35f;
							to.h = h + h * 0.45f;
							to.y = y - h * 0.3f;
							to.y += 0.275f * h;
						}
						else if (CountUpDownTime.length() == 3) {
							to.w = w - w * 0.70f;
							to.y = y + 0.275f * h;
						}
						else if (CountUpDownTime.length() == 4) {
							to.w = w - w * 0.65f;
							to.y = y + 0.275f * h;
						}
						else if (CountUpDownTime.length() == 5) {
							to.w = w - w * 0.60f;
							to.y = y + 0.275f * h;
						}
						else if (CountUpDownTime.length() == 6) {
							to.w = w - w * 0.55f;
							to.y = y + 0.275f * h;
						}
						else if (CountUpDownTime.length() == 7) {
							to.w = w - w * 0.50f;
							to.y = y + 0.275f * h;
						}
						else if (CountUpDownTime.length() == 8) {
							to.w = w - w * 0.45f;
							to.y = y + 0.275f * h;
						}
						
						
						// Centres the text horizontally within the box for whatever width was
						// chosen.
						to.x = x + w / 2.f - to.w / 2.f;
						
						tm.putText("to_day", CountUpDownTime);
					}
					else {
						
						int day = 0;
						 try {
							 if (solatcalc.imp_dates_array != null)
							 day = solatcalc.imp_dates_array.getJSONObject(imp_date_index).optInt("to_day");
						 }
						 catch (JSONException ex) {
							 
						 }
						 // Width grows with digit count: 20% of w below 10, 30% below 100, and 40%
						 // otherwise.
						 to.w = w - w * 0.60f;
						 if (day < 10)
							 to.w = w - w * 0.80f;
						 else
							 if (day < 100)
								 to.w = w - w * 0.70f;
						 
						 to.h = h;
						 to.x = x + w / 2.f - to.w / 2.f;
						 tm.putText("to_day", String.valueOf(day));
						
						// Forced display replaces the day count with the countdown text, sized by
						// its length as in mode 0.
						if (forced_solat) {
							
							if (CountUpDownTime.length() == 1) {
								 
								to.w = w - w * 0.80f;
								to.h = h * (1.f - 0.46f); 
							}
							else if (CountUpDownTime.length() == 2) {
								to.w = w - w * 0.75f;
								to.w = w - w * 0.55f;
								to.h = h * (1.f - 0.10f);
							}
							else if (CountUpDownTime.length() == 3) {
								to.w = w - w * 0.70f;
								to.h = h * (1.f - 0.46f); 
							}
							else if (CountUpDownTime.length() == 4) {
								to.w = w - w * 0.65f;
								to.h = h * (1.f - 0.46f); 
							}
							else if (CountUpDownTime.length() == 5) {
								to.w = w - w * 0.60f;
								to.h = h * (1.f - 0.46f); 
							}
							else if (CountUpDownTime.length() == 6) {
								to.w = w - w * 0.55f;
								to.h = h * (1.f - 0.46f); 
							}
							else if (CountUpDownTime.length() == 7) {
								to.w = w - w * 0.50f;
								to.h = h * (1.f - 0.46f); 
							}
							else if (CountUpDownTime.length() == 8) {
								to.w = w - w * 0.45f;
								to.h = h * (1.f - 0.46f); 
							}
							
							to.x = x + w / 2.f - to.w / 2.f;
							tm.putText("to_day", CountUpDownTime);
							
						}
					}
				} 
				
				to = tm.getObject("day_label");
				if (to != null) {
					to.x = w * 0.45f / 2.f;
					to.x = x + to.x;
					
					to.y = y - 0.12f * h; 
					to.w = w;
					to.w -= w * 0.45f;
					
					to.h = h * (1 - (0.4f)) ;
					
					if (!forced_solat) {
						to.h = h - h * (0.38f);
						to.y = y + h * (0.02f);
					}
					String days = days_string;

					if (display_mode > 0) {
						 // The default is solatcalc.day1. It is replaced by the entry's to_day
						 // when the array is present, and a count of 1 uses the singular
						 // day_string.
						 int day = solatcalc.day1;
						 
						 try {
							 if (solatcalc.imp_dates_array != null)
							 day = solatcalc.imp_dates_array.getJSONObject(imp_date_index).optInt("to_day");
						 }
						 catch (JSONException ex) {
							 
						 }
						 if (day == 1) {
							 days = day_string;
						 }
					}
					
					if (forced_solat) {
						
						
						if (display_mode == 1) {
						 
							 days = "Iqamah";
							 
							 // Friday noon prayer shows the sermon notice instead
							 if (6 == Calendar.getInstance ().get(Calendar.DAY_OF_WEEK) || solatcalc.simulate_jummaat || (auto_play_quran_day[solatcalc.day_index][1] && solatcalc.day_index == 5)) {
								 if (!azan_mode && ActiveAzanStr.equals("Zohor")) {	
									tm.putText("to_day", "KHUTBAH");
									days = "DIAM & DENGAR";
								 }
							 
								}
							 
							 // While azan_mode is on, "Azan" replaces any label set above.
							 if (azan_mode) {
								 	days = "Azan"; 
							 } 
						}
						 if (display_mode == 3) {
							 days = "Solat";
						 }
						
					}
					
					

					to.w = w;
					to.w -= w * (0.50f);
					
// Shorter labels get narrower boxes so the glyphs keep a similar size. Lengths of 7 or more keep
// half the box width.
if (days.length() == 2) {
	to.w -= 0.25f * w;
}
else if (days.length() == 3) {
	to.w -= 0.30f * w;
}
else
if (days.length() == 4) {
	to.w -= 0.35f * w;
}
else if (days.length() == 5) {
	to.w -= 0.40f * w;
}
else if (days.length() == 6) {
	to.w -= 0.45f * w;
}
									
				
					to.x = x + w / 2.f - to.w / 2.f;
					tm.putText("day_label", days);
					
					 // The day label is never shown in mode 0, and hide_cup_text hides it in every
					 // mode.
					 if (display_mode == 0)
						to.visible = false; 
					 else
						 to.visible = true;
					 
					 if (hide_cup_text)
						 to.visible = false; 
					 
				} 
				
    		}
    	}

/**
 * Lays out the banner and overlay textures on screen and gives them a random entry animation.
 */
    //   Banner Slider Configuration
    //   -----------------------------------------------------------------

    //   Keep track of which banner/phrase is being displayed
    //   -----------------------------------------------------------------

    //   Banner Request State
    //   -----------------------------------------------------------------

    //   Screen Mode
    //   -----------------------------------------------------------------

    //   Quran Display Mode
    //   -----------------------------------------------------------------

    //   Banner Configuration
    //   -----------------------------------------------------------------

    //   Banner Layout Specifications
    //   -----------------------------------------------------------------

    //   Banner Aspect Ration Configuration
    //   -----------------------------------------------------------------

    /**
     * Runs once per banner start: banner_started is cleared as soon as a visible banner is found,
     * so later frames skip this until it is set again. If the banner texture is missing or hidden,
     * the flag stays set and the overlay is still laid out on every call.
     */
    void update_banner(long a_timeGap)
    {
        if (banner_started == true)
        {
            TextureObject banner = sceneSprite.texture_list.get(banner_id);
            if (banner != null)
            {
                if (banner.visible == true)
                {
                    banner_started = false;
                    banner_index += 1;

                    // Both request flags are cleared so new query and banner requests can be
                    // issued for the next index.
                    query_request_issued = false;
                    banner_request_issued = false;
                    // The pending duration in temp_duration takes effect for the banner being
                    // started now.
                    banner_duration = temp_duration;

                    TextureObject fader = sceneSprite.texture_list.get(fader_id);
                    if (fader != null)
                    {
                        if (fader.visible == true)
                        {
                            // The fader is pushed behind the banner and resized to the current
                            // screen.
                            fader.z_order = -1;

                            fader.mScreenWidth = mScreenWidth;
                            fader.mScreenHeight = mScreenHeight;

                            // The fader's fade is restarted only when it is not already
                            // transparent, so an already cleared fader is left alone.
                            if (fader.color[3] != 0.0f)
                            {
                                fader.color[3] = 0.0f;
                                fader.alpha_color_value = 1.0f;
                                fader.max_move_lapse = 3.5f;
                            }
                        }
                    }

                    banner.mScreenWidth = mScreenWidth;
                    banner.mScreenHeight = mScreenHeight;
                    // Default rect is full width with the texture's own vertical extent, as
                    // fractions of the screen.
                    float x = 0.0f, w = 1.0f, y = banner.y / mScreenHeight, h = banner.h / mScreenHeight;
                    if ((reduced_mode == true && (display_content == true || disable_content == true)) || square_mode == true)
                    {
                        if (show_banner_small_when_play_quran == true && play_quran_mode == true && square_mode == true && show_banner_when_play_quran == true)
                        {
                            // In small-banner Quran square mode, forced types 8 and 6 take the
                            // left column and every other type takes the content area.
                            if (forced_type == 8 || forced_type == 6)
                            {
                                x = left_x;
                                w = left_w;
                                // Layout rects give y from the top, but the rect is built with y
                                // from the bottom, hence 1 - (top + height). With left_y 0.08 and
                                // left_h 0.92 this gives y = 0.0.
                                y = 1.0f - (left_y + left_h);
                                h = left_h;
                            }
                            else
                            {
                                x = rcontent_x;
                                w = rcontent_w;
                                // With the defaults rcontent_y 0.09 and rcontent_h 0.8, the rect
                                // starts at y = 1 - 0.89 = 0.11.
                                y = 1.0f - (rcontent_y + rcontent_h);
                                h = rcontent_h;
                            }
                        }
                        else
                        {
                            x = rcontent_x;
                            w = rcontent_w;
                            y = 1.0f - (rcontent_y + rcontent_h);
                            h = rcontent_h;
                        }

                        // content_reduced_flag replaces the rcontent rect with the live content
                        // rect, but the left-column choice for types 8 and 6 in small-banner Quran
                        // mode still wins.
                        if (content_reduced_flag == true)
                        {
                            x = content_x;
                            w = content_w;
                            y = 1.0f - (content_y + content_h);
                            h = content_h;

                            if (show_banner_small_when_play_quran == true && play_quran_mode == true && square_mode == true && show_banner_when_play_quran == true)
                            {
                                if (forced_type == 8 || forced_type == 6)
                                {
                                    x = left_x;
                                    w = left_w;
                                    y = 1.0f - (left_y + left_h);
                                    h = left_h;
                                }
                            }
                        }
                    }

                    if (keep_aspect_ratio == true)
                    {
                        // Pixel width over pixel height of the target rect, compared with the
                        // texture's aspect_ratio to choose which side to shrink.
                        display_ratio = (mScreenWidth * w) / (mScreenHeight * h);

                        if (aspect_ratio > display_ratio)
                        {
                            // The image is wider than the rect, so keep the width and shrink the
                            // height, then center vertically. For example, on 1920x1080 with w
                            // 0.749 and h 0.8 the ratio is 1438/864 = 1.66. With aspect_ratio 2.0,
                            // new_h = 0.666 and y moves up by 0.067.
                            float new_h = (mScreenWidth * w) / (aspect_ratio * mScreenHeight);
                            y += ((h - new_h) / 2.0f);

                            h = new_h;

                            fo_aspect_ratio = (mScreenWidth * w) / (mScreenHeight * h);
                        }
                        else
                        {
                            // The image is narrower or equal, so keep the height, shrink the width
                            // and center horizontally. width_change is half of the freed width.
                            float new_w = aspect_ratio * h * mScreenHeight / mScreenWidth;
                            float width_change = (w - new_w) / 2.0f;
                            x += width_change;

                            w = new_w;

                            fo_aspect_ratio = (mScreenWidth * w) / (mScreenHeight * h);

                            // In floating queue mode the centered banner is nudged a quarter of
                            // the side margin toward one edge. With horizontal alignment the
                            // right/left sense is the reverse of the vertical case, and the
                            // vertical case is skipped while content is reduced.
                            if (queue_display_mode == true && float_enabled == true)
                            {
                                if (horizontal_align == false)
                                {
                                    if (content_reduced_flag == false)
                                    {
                                        if (right_align == false)
                                            x -= (width_change / 4.0f);
                                        else
                                            x += (width_change / 4.0f);
                                    }
                                }
                                else
                                {
                                    if (right_align == false)
                                        x += (width_change / 4.0f);
                                    else
                                        x -= (width_change / 4.0f);
                                }
                            }
                        }
                    }

                    // The final rect is passed in pixels. color is passed in before its alpha is
                    // reset below.
                    banner.convertTextToTriangleInfo(
                            (x * mScreenWidth),
                            (y * mScreenHeight),
                            (w * mScreenWidth),
                            (h * mScreenHeight),
                            banner.s_x, banner.s_y, banner.s_w, banner.s_h,
                            banner.color);
                    // The banner starts with full color alpha and alpha_color_value 0, which is
                    // the start state of its fade-in.
                    banner.color[3] = 1.0f;
                    banner.alpha_color_value = 0.0f;

                    // Start height for the entry motion. The default case covers both 5 and 6, so
                    // the bottom edge (1.0) is picked 3/7 of the time, and top and middle 2/7
                    // each.
                    switch (new Random().nextInt(7))
                    {
                        case 0:
                            banner.yy = (0.0f * mScreenHeight);
                            break;

                        case 1:
                            banner.yy = (0.5f * mScreenHeight);
                            break;

                        case 2:
                            banner.yy = (1.0f * mScreenHeight);
                            break;

                        case 3:
                            banner.yy = (0.0f * mScreenHeight);
                            break;

                        case 4:
                            banner.yy = (0.5f * mScreenHeight);
                            break;

                        default:
                            banner.yy = (1.0f * mScreenHeight);
                            break;
                    }

                    // Two out of three starts get an animated entry. Otherwise the banner starts
                    // at its final rect and does not move.
                    if (new Random().nextInt(3) != 0)
                    {
                        float angle = 60.0f;
                        switch (new Random().nextInt(7))
                        {
                            case 0:
                                angle = -30;
                                break;

                            case 1:
                                angle = -45;
                                break;

                            case 2:
                                angle = -15;
                                break;

                            case 3:
                                angle = 30;
                                break;

                            case 4:
                                angle = 45;
                                break;

                            case 5:
                                angle = 0;
                                break;

                            default:
                                angle = 60;
                                break;
                        }

                        // nextInt(16) - 5 is in -5..10, so the start x lies between -0.5 and 1.0
                        // screen widths.
                        banner.xx = mScreenWidth * (new Random().nextInt(16) - 5) / 10.0f;
                        banner.hh = 0.0f;
                        banner.ww = 0.0f;
                        banner.angle = 0.0f;
                        // A zero angle uses a fixed xx of -0.5 instead of a screen-scaled start.
                        if (angle == 0.0f)
                            banner.xx = -0.5f;
                        // Random origin factor in 0.0..1.0 in steps of 0.1.
                        banner.o_x = (new Random().nextInt(11) / 10.0f);

                        // Starting rotation in radians, scaled for the entry animation
                        banner.animated_angle = (angle * 3.1415926f * 360.0f / 60.0f / 180.0f);
                        if (banner != null) if (banner.animated_angle == 0.0f && banner.xx == -0.5f)
                        {
                            banner.animated_angle = 0.0f;
                            banner.xx = -0.5f;
                        }
                    }
                    else
                    {
                        // With no animation, the start values equal the target rect, so the move
                        // has zero distance.
                        banner.angle = 0.0f;
                        banner.xx = banner.x;
                        banner.yy = banner.y;
                        banner.ww = banner.w;
                        banner.hh = banner.h;
                    }

                    // Restarts the move timer. The move runs for a lapse of 0.95.
                    banner.move_lapse = 0.0f;
                    banner.max_move_lapse = 0.95f;

                    Log.d("actif", banner_id + " banner.visible:true x:" + banner.x + " alpha:" + banner.alpha_color_value + ">" + banner.color[3] + " texturenr:" + banner.texturenr);
                }
            }

            // The overlay gets the same placement as the banner but never uses the left column or
            // aspect-ratio fitting. It is laid out on every call while banner_started is set.
            banner = sceneSprite.texture_list.get("overlay");
            if (banner != null)
            {
                if (banner.visible == true)
                {
                    banner.mScreenWidth = mScreenWidth;
                    banner.mScreenHeight = mScreenHeight;
                    float x = 0.0f, w = 1.0f, y = banner.y / mScreenHeight, h = banner.h / mScreenHeight;
                    // Same content-area choice as for the banner, with the reduced content rect
                    // taking priority.
                    if ((reduced_mode == true && (display_content == true || disable_content == true)) || square_mode == true)
                    {
                        x = rcontent_x;
                        w = rcontent_w;
                        y = 1.0f - (rcontent_y + rcontent_h);
                        h = rcontent_h;
                        if (content_reduced_flag == true)
                        {
                            x = content_x;
                            w = content_w;
                            y = 1.0f - (content_y + content_h);
                            h = content_h;
                        }
                    }

                    banner.convertTextToTriangleInfo(
                            (x * mScreenWidth),
                            (y * mScreenHeight),
                            (w * mScreenWidth),
                            (h * mScreenHeight),
                            banner.s_x, banner.s_y, banner.s_w, banner.s_h,
                            banner.color);
                    banner.color[3] = 1.0f;
                    banner.alpha_color_value = 0.0f;

                    // Same weighting as the banner: the bottom edge 3/7, top and middle 2/7 each.
                    switch (new Random().nextInt(7))
                    {
                        case 0:
                            banner.yy = (0.0f * mScreenHeight);
                            break;

                        case 1:
                            banner.yy = (0.5f * mScreenHeight);
                            break;

                        case 2:
                            banner.yy = (1.0f * mScreenHeight);
                            break;

                        case 3:
                            banner.yy = (0.0f * mScreenHeight);
                            break;

                        case 4:
                            banner.yy = (0.5f * mScreenHeight);
                            break;

                        default:
                            banner.yy = (1.0f * mScreenHeight);
                            break;
                    }

                    // Two out of three overlay starts are animated, decided independently of the
                    // banner.
                    if (new Random().nextInt(3) != 0)
                    {
                        float angle = 60.0f;
                        switch (new Random().nextInt(7))
                        {
                            case 0:
                                angle = -30;
                                break;

                            case 1:
                                angle = -45;
                                break;

                            case 2:
                                angle = -15;
                                break;

                            case 3:
                                angle = 30;
                                break;

                            case 4:
                                angle = 45;
                                break;

                            case 5:
                                angle = 0;
                                break;

                            default:
                                angle = 60;
                                break;
                        }

                        banner.xx = mScreenWidth * (new Random().nextInt(16) - 5) / 10.0f;
                        banner.hh = 0.0f;
                        banner.ww = 0.0f;
                        banner.angle = 0.0f;
                        if (angle == 0.0f)
                            banner.xx = -0.5f;
                        banner.o_x = (new Random().nextInt(11) / 10.0f);

                        banner.animated_angle = (angle * 3.1415926f * 360.0f / 60.0f / 180.0f);
                        if (banner != null) if (banner.animated_angle == 0.0f && banner.xx == -0.5f)
                        {
                            banner.animated_angle = 0.0f;
                            banner.xx = -0.5f;
                        }
                    }
                    else
                    {
                        banner.angle = 0.0f;
                        banner.xx = banner.x;
                        banner.yy = banner.y;
                        banner.ww = banner.w;
                        banner.hh = banner.h;
                    }

                    banner.move_lapse = 0.0f;
                    banner.max_move_lapse = 0.95f;

                    Log.d("actif", banner_id + " banner.visible:true x:" + banner.x + " alpha:" + banner.alpha_color_value + ">" + banner.color[3] + " texturenr:" + banner.texturenr);
                }
            }
        }
    }
	
	void update_clock(long tick_diff_ms){
		// Hides the analog clock when full content is shown outside reduced mode; later branches
		// may show it again.
		boolean hide_clock3 = false;
		if((!this.reduced_mode && this.display_content)){
			hide_clock3 = true;
		}
		Calendar mCalendar = Calendar.getInstance();
		float hour = mCalendar.get(Calendar.HOUR_OF_DAY);
		float minute = mCalendar.get(Calendar.MINUTE);
		float second = mCalendar.get(Calendar.SECOND);
		float millisecond = mCalendar.get(Calendar.MILLISECOND);

		TextureObject to = sceneSprite.texture_list.get("clock_label");
		if(to != null){
			to.visible = !hide_clock3;
			if(this.display_content && this.reduced_mode && !this.horizontal_align && this.queue_display_mode){
				to.visible = false;
				hide_clock3 = true;
			}
			// In queue or small-clock layouts the clock can be shown despite the earlier hide,
			// unless floating content is on screen.
			if(hide_clock3 && (!this.float_enabled || !this.display_content) && (this.queue_display_mode || this.small_analog_clock)){
				if(!this.display_content && !this.disable_content && !this.small_analog_clock 
						&& !this.doctor_list_enabled ){
					if(this.enlarge_count_down && this.count_down_enable){
						to.visible =true;
						hide_clock3 = false;
					}
				}else{
						to.visible =true;
						hide_clock3 = false;
				}
			}
			if(this.digital_mode){
				to.visible =false;
			}
			float pxx = get_pixel(0.03f);
			float mScreenWidth2 = mScreenWidth;
			float mScreenWidth3 = mScreenWidth;
			float mScreenHeight2 = mScreenHeight;
			float mScreenHeight3 = mScreenHeight;

			float __x = 0.0f;
			float __y = 0.0f;
			float __w = 0.0f;
			float __h = 0.0f;

			if((!this.display_content && !this.disable_content) || (this.small_analog_clock && this.queue_display_mode)){

				if(((this.reduced_mode && !this.display_content) || this.small_analog_clock) && this.queue_display_mode){
					float clock_px;
					if((this.enlarge_count_down && this.count_down_enable) 
							|| this.small_analog_clock || this.doctor_list_enabled){
						float bar_h = this.top_h*0.9f;
						// Shrinks the 0.9 bar height by half the 25% frame margin so the clock
						// plus its frame fits inside the top bar.
						clock_px = (bar_h - (bar_h*1.25f-bar_h)/2)*mScreenHeight2;
					}else{
						clock_px = this.content_h*0.65f*mScreenHeight2;
					}
					__w = clock_px/mScreenWidth2;
				}else{
					__w = 0.275f;
				}
				// Height is derived from width through the screen aspect ratio so the dial stays
				// square in pixels; with 1920x1080 and width 0.275, height is about 0.489.
				__h = (mScreenWidth2 * __w)/mScreenHeight2;
				
				// height of the clock including its surrounding frame
				float frame_h = __h + (__h*1.25f-__h)/2;

				// The y axis is flipped here (1 - ...), so the clock is placed from the bottom
				// edge, leaving room for the frame and a band 8% of screen width tall.
				__y = 1- (frame_h +(mScreenWidth3*0.08f/mScreenHeight2));
				__y += this.waktu_yy + 0.008f;
				
				if(this.content_reduced_flag){
					__y = 1- (frame_h +(mScreenWidth3*0.08f/mScreenHeight2));
					__y += this.waktu_yy + 0.008f;
				}
				
				__x = 0.105f;
				if(((this.reduced_mode && !this.display_content) 
						|| (this.small_analog_clock && !this.display_content)) && this.queue_display_mode){
					if((this.enlarge_count_down && this.count_down_enable) 
									|| this.small_analog_clock || this.doctor_list_enabled){
						__x = this.top_x + 0.02f*mScreenHeight2/mScreenWidth2;
						// Aligns the clock with the top bar, lowered by half the frame margin so
						// the frame's top edge meets the bar.
						__y = 1- (this.top_y+this.top_h) + (this.top_h*0.9f*1.25f-this.top_h*0.9f)/2;
		
					}else{
						__x = this.content_x + this.content_w/2 - (__w)/2;
						if(this.float_enabled){
							if(!this.right_align){
								__x += __w/4;
							}else{
								__x -= __w/4;
							}
						}
						__y = 1- (this.content_y+this.content_h) +this.content_h/2 - (__h)/2;
					}
				}
				
				if(!this.display_content && !this.reduced_mode && !this.disable_content && this.square_mode){
					__w = this.square_size; 
					__h = (mScreenWidth3 * __w)/mScreenHeight3;
					__x = 0.13f*__w;
					__y = 0.15f*__h;
				}
			}else{
				__h = mScreenHeight2 * 0.25f;
				if(this.reduced_mode){
					__h = this.left_w * 0.78f * mScreenWidth2;
					if(this.queue_display_mode && !this.float_enabled){
						__h = this.top_h * 0.9f;
						__h = (__h - (__h*1.25f-__h)/2) * mScreenHeight2;
					}
				}
				__w = __h/mScreenWidth2;
				// In reduced mode the pixel height is turned back into a screen fraction;
				// otherwise the fixed 0.25 is used as the height.
				__h = this.reduced_mode ? __h/mScreenHeight2 : 0.25f;
				__y = 1-(__h + 0.033f);
				__x = 1-(__w +(mScreenHeight2*0.033f/mScreenWidth2));
				
				if(!this.small_analog_clock && !this.reduced_mode){
					if(this.right_align){
						__x = this.left_x+(this.left_w-__w)/2;
					}else{
						__x = this.left_x+(this.left_w-__w)/2;
					}
				}

				if(this.reduced_mode){
					__x = this.left_x + (this.left_w-__w)/2;
					__y = 1- (this.content_y + (__h + (__h*1.25f-__h)/2));
					
					if(this.queue_display_mode && this.horizontal_align && this.float_enabled){
						__y = 1- (this.left_y + 1.65f* __h + (mScreenWidth2*0.05f/(mScreenHeight2*2)));
					}
					
					if(this.queue_display_mode && !this.float_enabled){
						__x = this.top_x + 0.02f*mScreenHeight2/mScreenWidth2;
						__y = 1- (this.top_y+this.top_h) + (this.top_h*0.9f*1.25f-this.top_h*0.9f)/2;
					}
				}
			}
			if(this.forced_mode || this.forced_solat){
				// Forced layouts use a fixed width of 0.165 of the screen, with height scaled to
				// keep the dial square.
				__h =(mScreenWidth2*0.16499999f/mScreenHeight2);
				__x = right_mode ? 0.755f : 0.08f;
				__y = 1- (__h + this.top_y + this.top_h + 0.1f*__h);
				__w =0.16499999f;
			}
			if(this.queue_display_mode && this.printer_display_mode){
				__y = 1- (0.003f + __h);
				if(!this.potrait_mode){
					__x = 0.0075f;
				}else{
					__x = 0.006f;
				}
			}
			// Applied last so the play-Quran position overrides every earlier layout choice.
			if(this.play_quran_mode){
				__w = 0.085f;
				__h = __w*mScreenWidth2/mScreenHeight2;
				__x = 0.011f;
				__y = 0.02f;
			}
			TextureObject to7 = sceneSprite.texture_list.get("venue_name");
			if(to7 != null){
				to7.mScreenWidth = mScreenWidth;
				to7.mScreenHeight = mScreenHeight;
				to7.visible = true;
				// rotating name ring is 22% wider than the clock face
				float def22 = 0.22f*__w;
				
				if(this.display_content && !this.reduced_mode){
					to7.visible = false;
				}
				if(hide_clock3){
					to7.visible = false;
				}
				to7.color = this.rotate_text_color;
				if(this.queue_display_mode){
					if(this.small_analog_clock && this.float_enabled){
						to7.visible = false;
					}
					if(this.display_content || this.disable_content){
						to7.visible = false;
					}else if(this.enlarge_count_down && this.count_down_enable){
						to7.visible = false;
					}
				}
				if(this.queue_display_mode && this.doctor_list_enabled){
					to7.visible = false;
				}
				if(to7.visible && this.hide_rotating_name_calendar){
					to7.visible = false;
				}
				// The ring is grown by def22 in width and by the same pixel amount in height, then
				// shifted by half so it stays centred on the clock.
				float defW = __w + def22;
				float defH = mScreenWidth3*def22/mScreenHeight3 + __h;
				float defX = __x - def22/2;
				float defY = __y - def22*mScreenWidth3/mScreenHeight3/2;
				// Rotation origin is the clock centre so the ring spins about the dial.
				to7.o_x = __x+__w/2;
				to7.o_y = __y+__h/2;
				// Seconds plus the millisecond fraction, so the ring makes one full turn per
				// minute; 15.5 s gives 93 degrees.
				float angle = millisecond / 1000.0f + second;
				to7.enabled_animate_angle = false;
				if(this.disable_clock_rotate){
					to7.angle = -3.1415925f;
				}else{
					to7.angle = -(angle*3.1415927f*360.0f/60.0f)/180;
				}
				if(this.forced_solat){
					to7.angle = -3.1415925f;
				}
				to7.convertTextToTriangleInfo(defX*mScreenWidth, defY*mScreenHeight, defW*mScreenWidth, defH*mScreenHeight, to7.s_x, to7.s_y, to7.s_w, to7.s_h, to7.color);
			}
			// digital clock readout at the same position
			this.update_digital_clock(tick_diff_ms,__x, __y, __w, __h);
				
			to.convertTextToTriangleInfo(mScreenWidth * __x, __y * mScreenHeight, __w * mScreenWidth, __h * mScreenHeight, to.s_x, to.s_y, to.s_w, to.s_h, to.color);
			TextureObject to2 = sceneSprite.texture_list.get("clock_frame");
			if(to2!= null){
				if(!this.clock_theme_enabled){
					to2.visible = true;
				}else{
					to2.visible =false;
				}
				if(this.inner_label_ontop){
					to2.visible =true;
				}
				if(hide_clock3){
					to2.visible = false;
				}
				if(digital_mode){
				if(isClock_theme_enabled){
					if(to2.visible){
						to2.visible = true;
					}
				}else{
				to2.visible =false;
				}
				}
				// The frame is drawn 25% larger than the face and shifted by half the growth so
				// both share one centre.
				float scale = 1.25f;
				float new_w = __w*scale;
				float new_h = (mScreenWidth*new_w)/mScreenHeight;
				to2.mScreenWidth = mScreenWidth;
				to2.mScreenHeight = mScreenHeight;
				to2.convertTextToTriangleInfo(mScreenWidth *(__x - (new_w - __w)/2), mScreenHeight * (__y - (new_h - __h)/2), new_w * mScreenWidth, new_h * mScreenHeight, to2.s_x, to2.s_y, to2.s_w, to2.s_h, to2.color);
			}
			TextureObject to3 = sceneSprite.texture_list.get("clock_color");
			if(to3!= null){
				
					// Picks a source rectangle inside the texture atlas, normalised to 0..1 by the
					// texture's size in pixels.
					if(this.clock_square_backgnd){
						to3.s_x = 50.0f/to3.s_width;
						to3.s_y = 156.0f/to3.s_height;
						to3.s_w = to3.s_x + 153.0f/to3.s_width;
						to3.s_h= to3.s_y + 140.0f/to3.s_height;
					}else{
						to3.s_x = 23.0f/to3.s_width;
						to3.s_y = 129.0f/to3.s_height;
						to3.s_w = to3.s_x + 207.0f/to3.s_width;
						to3.s_h= to3.s_y + 194.0f/to3.s_height;
					}
					if(!this.clock_theme_enabled){
						to3.visible = true;
					}else{
						to3.visible = false;
					}
				to3.visible = true;
				if(hide_clock3){
					to3.visible = false;
				}
				float scale = 1.225f;
				float new_w = __w*scale;
				float new_h = (mScreenWidth*new_w)/mScreenHeight;
				float new_x = __x - (new_w - __w)/2;
				float new_y = __y - (new_h - __h)/2;
				// The colour backdrop is enlarged to 1.225x only when the inner label is on top;
				// otherwise it matches the clock face exactly.
				if(!this.inner_label_ontop){
					new_x =__x;
					new_y =__y;
					new_w =__w;
					new_h = __h;
				}
				to3.mScreenWidth = mScreenWidth;
				to3.mScreenHeight = mScreenHeight;
				to3.color = this.backgnd_color;
				to3.color2 = this.backgnd_color2;
				to3.convertTextToTriangleInfo(mScreenWidth * new_x, mScreenHeight * new_y, new_w * mScreenWidth, new_h * mScreenHeight, to3.s_x, to3.s_y, to3.s_w, to3.s_h, to3.color);
			}
			TextureObject to4= sceneSprite.texture_list.get("hour");
			if(to4!= null){
				to4.visible = true;
				if(hide_clock3){
					to4.visible = false;
				}
				if(this.digital_mode){
					to4.visible =false;
				}
				
				// Hand lengths differ by scale: hour 0.65, minute 0.9 and second 1.0 of the dial
				// radius.
				float scale2 = 0.65f;
				
				float new_h2 = scale2*__h/2;
				float new_w2 = (to4.s_ww/to4.s_hh)*new_h2;
				float world_x = ((__x + __w/2)-new_w2/2);
				// The hand's pivot, hour_pixel in texture pixels, is scaled to the drawn hand
				// height so the pivot sits on the dial centre.
				float world_y = ((__y + __h/2)-hour_pixel/to4.s_hh*new_h2);

				to4.o_x = __x+__w/2;
				to4.o_y = __y+__h/2;
				// Adds minute and second fractions so the hour hand creeps between marks instead
				// of jumping once an hour.
				float angl = (hour+(minute/60)+(second/3600));
				// Folds the 24-hour value onto the 12-hour dial so 15:30 points like 3:30; a value
				// of exactly 12 becomes 0.
				if(angl >= 12){
					angl -= 12;
				}
				// Each hour is 30 degrees and the result is in radians, since degrees*PI/180; e.g.
				// 3.5 hours gives 105 degrees, about 1.83 rad, negated to turn the hand clockwise.
				double angl2 = angl * Math.PI * 360.0 / 12.0;
				to4.angle = -(float)angl2/(180);
				// Reverses the hand direction so the clock runs anticlockwise; the minute and
				// second hands get the same flip.
				if(tawaf_direction){
					to4.angle *= -1;
				}
				
				to4.mScreenWidth = mScreenWidth;
				to4.mScreenHeight = mScreenHeight;
				// Falls back to a fixed RGBA colour when no hour colour is set; the minute and
				// second hands follow the same rule.
				if(hour_color != null){
					to4.color = hour_color;
				}else{
					to4.color = new float[]{1.0f,0.75f,0.0f,0.75f};
				}
				to4.convertTextToTriangleInfo(mScreenWidth*world_x, mScreenHeight*world_y, new_w2*mScreenWidth, new_h2*mScreenHeight, to4.s_x, to4.s_y, to4.s_w, to4.s_h, to4.color);
			}
			TextureObject to5= sceneSprite.texture_list.get("minute");
			if(to5!= null){
				to5.visible = true;
				if(this.digital_mode){
					to5.visible =false;
				}
				if(hide_clock3){
					to5.visible = false;
				}
				
				float scale2 = 0.9f;
				
				float new_h3 = scale2*__h/2;
				float new_w3 = (to5.s_ww/to5.s_hh)*new_h3;
				float world_x = ((__x + __w/2)-new_w3/2);
				float world_y = ((__y + __h/2)-minute_pixel/to5.s_hh*new_h3);

				to5.o_x = __x+__w/2;
				to5.o_y = __y+__h/2;
				// Adding the second fraction makes the minute hand move smoothly; 10 minutes 30
				// seconds gives 10.5, i.e. 63 degrees.
				float angl = (minute+(second/60));
				double angl2 = angl * Math.PI * 360.0 / 60.0;
				to5.angle = -(float)angl2/(180);
				if(tawaf_direction){
					to5.angle *= -1;
				}
				
				to5.mScreenWidth = mScreenWidth;
				to5.mScreenHeight = mScreenHeight;
				if(minute_color != null){
					to5.color = minute_color;
				}else{
					to5.color = new float[]{1.0f,0.85f,0.0f,0.75f};
				}
				to5.convertTextToTriangleInfo(mScreenWidth*world_x, mScreenHeight*world_y, new_w3*mScreenWidth, new_h3*mScreenHeight, to5.s_x, to5.s_y, to5.s_w, to5.s_h, to5.color);
			}
			TextureObject to6= sceneSprite.texture_list.get("second");
			if(to6!= null){
				to6.visible = true;
				if(this.digital_mode){
					to6.visible =false;
				}
				if(hide_clock3){
					to6.visible = false;
				}
				
				float scale2 = 1f;
				
				float new_h4 = scale2*__h/2;
				float new_w4 = (to6.s_ww/to6.s_hh)*new_h4;
				float world_x = ((__x + __w/2)-new_w4/2);
				float world_y = ((__y + __h/2)-second_pixel/to6.s_hh*new_h4);
				to6.o_x = __x+__w/2;
				to6.o_y = __y+__h/2;
				to6.enabled_animate_angle = false;
				to6.mScreenWidth = mScreenWidth;
				to6.mScreenHeight = mScreenHeight;
				// Uses whole seconds only, so this hand steps once per second, while the rotating
				// name ring also uses milliseconds and turns smoothly.
				to6.angle = -(second*3.1415927f*360.0f/60.0f)/180;
				if(tawaf_direction){
					to6.angle *= -1;
				}
				
				if(second_color != null){
					to6.color = second_color;
				}else{
					to6.color = new float[]{1.0f,0.5f,0.0f,0.5f};
				}
				to6.convertTextToTriangleInfo(mScreenWidth*world_x, mScreenHeight*world_y, new_w4*mScreenWidth, new_h4*mScreenHeight, to6.s_x, to6.s_y, to6.s_w, to6.s_h, to6.color);
			}
		}
	}
	

	/**
	 * Returns an empty string when day or month is 0; otherwise month 1..12 picks
	 * hijri_months[mm1-1], and values outside that range throw.
	 */
	public String to_hijri(int dd1,int mm1){
		 if(dd1 ==0){
			 return "";
		 }
		 if(mm1 ==0){
			 return "";
		 }
		 return dd1+" "+ solatcalc.hijri_months[mm1-1];
	}

	// Lays out one prayer-time tile: background, icon, label and value text.
	void draw_solat_small_unit(TextManager tm, String region,TextureObject tmp2, float solat_x,
			float solat_y, float solat_w, float solat_h) {
			float new_x,new_y,new_w,new_h;
			String my_img = region+"_color";
			TextureObject to= sceneSprite.texture_list.get(my_img);
			if(to != null){
				// Each tile part copies the visibility of tmp2, so the tile shows or hides as one
				// unit.
				to.visible = tmp2.visible;
				to.color2 = solat_type_color;
				if(this.solat_time_square_backgnd){
					to.s_x = 50.0f/to.s_width;
					to.s_y = 156.0f/to.s_height;
					to.s_w = to.s_x + 153.0f/to.s_width;
					to.s_h= to.s_y + 140.0f/to.s_height;
				}else{
					to.s_x = 23.0f/to.s_width;
					to.s_y = 129.0f/to.s_height;
					to.s_w = to.s_x + 207.0f/to.s_width;
					to.s_h= to.s_y + 194.0f/to.s_height;
				}
				to.convertTextToTriangleInfo(solat_x*mScreenWidth, solat_y*mScreenHeight, solat_w*mScreenWidth, solat_h*mScreenHeight, to.s_x, to.s_y, to.s_w, to.s_h, to.color);
			}
			new_x = solat_x + 0.005f;
			// The vertical inset is scaled by the aspect ratio so the 0.005 margin is the same in
			// pixels on both axes.
			new_y = solat_y + 0.005f*mScreenWidth/mScreenHeight;
			new_w = solat_w -0.01f;
			// The icon height follows its width so the icon stays square on screen.
			new_h = (new_w*mScreenWidth)/mScreenHeight;
			tmp2.convertTextToTriangleInfo(new_x*mScreenWidth, new_y*mScreenHeight, new_w*mScreenWidth, new_h*mScreenHeight, tmp2.s_x, tmp2.s_y, tmp2.s_w, tmp2.s_h, tmp2.color);	
			my_img = region+"_label";
			to= sceneSprite.texture_list.get(my_img);
			if(to != null){
				if(this.hide_items){
					to.visible=false;
				}else{
					to.visible=true;
				}
				// This overrides the hide_items result above, so only tmp2.visible decides here;
				// the same holds for the value text.
				to.visible = tmp2.visible;
				float scale = 0.2f;
				float scaleX = 0.4f*solat_w;
				float new_scale = 0.4f;
				new_h = ((solat_h/4) - (solat_h/4)*scale)*1.3f;
				new_w = solat_w - scaleX;
				new_x = solat_x + solat_w*0.2f;
				new_y = solat_y + (solat_h/2)*new_scale;
				if(fore_color != null){  
					to.color = fore_color;
				}else{
					to.color = new float[]{219/255.f,1.0f,219/255.f,1.0f};
				}
				to.convertTextToTriangleInfo(new_x*mScreenWidth, new_y*mScreenHeight, new_w*mScreenWidth, new_h*mScreenHeight, to.s_x, to.s_y, to.s_w, to.s_h, to.color);
			}
			
			TextObject to1= tm.getObject(region+"_value");
			if(to1 != null){
				if(this.hide_items){
					to1.visible=false;
				}else{
					to1.visible=true;
				}
				to1.visible = tmp2.visible;
				float scale = 0.35f;
				float w = scale* solat_w;
				new_x = solat_x + w/2;
				new_y = solat_y + solat_h/2*0.8f;
				new_w = solat_w - w;
				new_h = solat_h/2 - (0.2f*solat_h/2);
				to1.x=new_x;
				to1.y=new_y;
				to1.h=new_h;
				to1.w=new_w;
			}
	}

	/**
	 * Converts a fraction into pixels using the shorter screen side, so sizes stay consistent in
	 * portrait and landscape.
	 */
	public float get_pixel(float f) {
		float base = mScreenWidth;
		if(base > mScreenHeight)
			base = mScreenHeight;
		return base * f;
	}

/**
 * Signage renderer that lays out prayer-time sprites and text entries on top of GLRenderer.
 * Sprites are found later by their ServiceID and text entries by their tm key, so renaming either
 * breaks the lookup.
 */

    /**
     * Builds the per-prayer sprites in a fixed order, then adds one hidden "solat_type" overlay at
     * the tahajud position.
     */
    public void setup_solat_type(){
        try {
            // The layout comes from the "draw_param_venue" meta entry in the "language" group and
            // must parse as a JSON object. If it does not, the constructor throws, and no prayer
            // sprites or tahajud overlay are created.
            jso = new JSONObject(mOpenHelper.get_meta_data("language", "draw_param_venue"));
            setup_solat(jso,"tahajud");
            setup_solat(jso,"sahur");
            setup_solat(jso,"imsak");
            setup_solat(jso,"fajr");
            setup_solat(jso,"syuruk");
            setup_solat(jso,"dhuha");
            setup_solat(jso,"zohor");
            setup_solat(jso,"asar");
            setup_solat(jso,"maghrib");
            setup_solat(jso,"isyak");

            // The overlay reuses the tahajud geometry and sits at z_order 4, above every label.
            // Without a "tahajud" entry this lookup throws, and the overlay is skipped while the
            // sprites built above are kept.
            JSONObject ds = jso.getJSONObject("tahajud");
            if (ds!=null) {
                BitmapTexture bitmap = new BitmapTexture(null, "");
                bitmap.s_x = ds.optInt("x");
                bitmap.s_y = ds.optInt("y");
                bitmap.s_w = ds.optInt("w");
                bitmap.s_h = ds.optInt("h");
                bitmap.color = new float[]{1.0f, 0.5f, 0.0f, 0.95f};
                bitmap.mode = 5;
                bitmap.ServiceID = "solat_type";
                bitmap.resource_file = false;
                bitmap.filename = "venue_location.png";
                bitmap.z_order = 4;
                bitmap.visible = false;
                bitmap.touch_filtered =false;


                bitmap_list.add(bitmap);

            }
        }catch (JSONException e) {

        }
    }

    /**
     * Adds two sprites per prayer name: a "<name>_label" texture at the layout's x/y/w/h with
     * z_order 3, and a "<name>_color" sprite with z_order 2. The colour sprite is added second but
     * has the lower z_order, so it draws beneath the label.
     */
    void setup_solat(JSONObject jso,String name)
    {
        try {
            // On Friday (or when simulated) the zohor slot takes its layout from the jumaat entry
            String key = name;
            // Calendar numbers days from SUNDAY = 1, so 6 is FRIDAY. On that day, or when
            // solatcalc.simulate_jummaat is set, the zohor sprites take their geometry from the
            // "jumaat" entry. Their ServiceIDs still use "zohor", so code that looks them up by
            // name needs no Friday case.
            if (name.equals("zohor") && (6 == Calendar.getInstance().get(Calendar.DAY_OF_WEEK) ||
                    solatcalc.simulate_jummaat)) {
                key="jumaat";
            }
            // getJSONObject throws JSONException when the key is absent. The exception lands in
            // the catch below, so a prayer missing from the layout gets neither a label nor a
            // colour sprite, and the other prayers are unaffected.
            JSONObject ds = jso.getJSONObject(key);

            if (ds != null) {


                    BitmapTexture bt1 = new BitmapTexture(null, "");
                    bt1.s_x = ds.optInt("x");
                    bt1.s_y = ds.optInt("y");
                    bt1.s_w = ds.optInt("w");
                    bt1.s_h = ds.optInt("h");
                    bt1.color = new float[]{0.65f, 0.65f,0.65f, 0.75f};
                    bt1.mode = 5;
                    bt1.ServiceID = name + "_label";
                    bt1.resource_file = false;
                    bt1.filename = "venue_location.png";
                    bt1.z_order = 3;
                    bt1.visible = true;
                    bt1.touch_filtered = false;

                    bitmap_list.add(bt1);


                    bt1 = new BitmapTexture(null, "");
                    bt1.s_x = 0f;
                    bt1.s_y =0f;
                    bt1.s_w= 800f;
                    bt1.s_h= 800f;
                    bt1.s_x = 23f;
                    bt1.s_y = 129f;
                    bt1.s_w = 205f;
                    bt1.s_h = 192f;
                    bt1.color = new float[]{0.25f, 0.25f, 0.25f, 0.68f};
                    bt1.color2 = new float[]{0.0f, 0.95f, 0.15f, 0.88f};

                    bt1.mode = 3;
                    bt1.z_order = 2;
                    bt1.texture_index = 0;
                    bt1.visible = true;
                    bt1.ServiceID = name + "_color";
                    bitmap_list.add(bt1);

            }

        }
        catch (JSONException e){

        }

    }

    /**
     * The clock theme and the layout-driven prayer sprites are set up before the fixed sprites and
     * text entries. The two messages go out last, so the handler only runs once everything below
     * is already registered in bitmap_list and tm.
     */
    @Override
    protected void init_texture() {
            set_clock_theme();
            setup_solat_type();

            create_progress(true) ;

            BitmapTexture bt1 = new BitmapTexture(null, "");
            bt1.s_x = 500f;
            bt1.s_y =1f;
            bt1.s_w= 400f;
            bt1.s_h= 400f;
            bt1.color = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
            bt1.mode = 5;

            bt1.texture_index = 0;
            bt1.z_order = 3;
            bt1.ServiceID = "imsak";
            bt1.resource_file = false;
            bt1.filename = "venue_location.png";
            bt1.visible=false;
            bt1.touch_filtered=false;
            bitmap_list.add(bt1);
            TextObject to5 = new TextObject("00:00", new float[]{0.85f, 0.85f, 0.85f, 0.95f});
            to5.z_order = 4;
            tm.addText("imsak_value", to5);

            bt1 = new BitmapTexture(null, "");
            bt1.s_x = 500f;
            bt1.s_y =1f;
            bt1.s_w= 400f;
            bt1.s_h= 400f;
            bt1.color = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
            bt1.mode = 5;

            bt1.texture_index = 0;
            bt1.z_order = 3;
            bt1.ServiceID = "fajr";
            bt1.resource_file = false;
            bt1.filename = "venue_location.png";
            bt1.visible=false;
            bt1.touch_filtered=false;
            bitmap_list.add(bt1);

            // Text entries are only added once tm_created is set. Otherwise the bitmap sprite for
            // the slot exists but its "_value" text does not.
            if (tm_created) {
                to5 = new TextObject("00:00", new float[]{0.85f, 0.85f, 0.85f, 0.95f});
                to5.z_order = 4;
                tm.addText("fajr_value", to5);
            }

            bt1 = new BitmapTexture(null, "");
            bt1.s_x = 500f;
            bt1.s_y =1f;
            bt1.s_w= 400f;
            bt1.s_h= 400f;
            bt1.color = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
            bt1.mode = 5;

            bt1.texture_index = 0;
            bt1.z_order = 3;
            bt1.ServiceID = "syuruk";
            bt1.resource_file = false;
            bt1.filename = "venue_location.png";
            bt1.visible=false;
            bt1.touch_filtered=false;
            bitmap_list.add(bt1);

            if (tm_created)

            {
                to5 = new TextObject("00:00", new float[]{0.85f, 0.85f, 0.85f, 0.95f});
                to5.z_order = 4;
                tm.addText("syuruk_value", to5);
            }

            bt1 = new BitmapTexture(null, "");
            bt1.s_x = 500f;
            bt1.s_y =1f;
            bt1.s_w= 400f;
            bt1.s_h= 400f;
            bt1.color = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
            bt1.mode = 5;

            bt1.texture_index = 0;
            bt1.z_order = 3;
            bt1.ServiceID = "dhuha";
            bt1.resource_file = false;
            bt1.filename = "venue_location.png";
            bt1.visible=false;
            bt1.touch_filtered=false;
            bitmap_list.add(bt1);

            if (tm_created)

            {
                to5 = new TextObject("00:00", new float[]{0.85f, 0.85f, 0.85f, 0.95f});
                to5.z_order = 4;
                tm.addText("dhuha_value", to5);
            }

            bt1 = new BitmapTexture(null, "");
            bt1.s_x = 500f;
            bt1.s_y =1f;
            bt1.s_w= 400f;
            bt1.s_h= 400f;
            bt1.color = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
            bt1.mode = 5;

            bt1.texture_index = 0;
            bt1.z_order = 3;
            bt1.ServiceID = "zohor";
            bt1.resource_file = false;
            bt1.filename = "venue_location.png";
            bt1.visible=false;
            bt1.touch_filtered=false;
            bitmap_list.add(bt1);

            if (tm_created)

            {
                to5 = new TextObject("00:00", new float[]{0.85f, 0.85f, 0.85f, 0.95f});
                to5.z_order = 4;
                tm.addText("zohor_value", to5);
            }

            bt1 = new BitmapTexture(null, "");
            bt1.s_x = 500f;
            bt1.s_y =1f;
            bt1.s_w= 400f;
            bt1.s_h= 400f;
            bt1.color = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
            bt1.mode = 5;

            bt1.texture_index = 0;
            bt1.z_order = 3;
            bt1.ServiceID = "asar";
            bt1.resource_file = false;
            bt1.filename = "venue_location.png";
            bt1.visible=false;
            bt1.touch_filtered=false;
            bitmap_list.add(bt1);

            if (tm_created)

            {
                to5 = new TextObject("00:00", new float[]{0.85f, 0.85f, 0.85f, 0.95f});
                to5.z_order = 4;
                tm.addText("asar_value", to5);
            }

            bt1 = new BitmapTexture(null, "");
            bt1.s_x = 500f;
            bt1.s_y =1f;
            bt1.s_w= 400f;
            bt1.s_h= 400f;
            bt1.color = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
            bt1.mode = 5;

            bt1.texture_index = 0;
            bt1.z_order = 3;
            bt1.ServiceID = "maghrib";
            bt1.resource_file = false;
            bt1.filename = "venue_location.png";
            bt1.visible=false;
            bt1.touch_filtered=false;
            bitmap_list.add(bt1);
            if (tm_created)

            {
                to5 = new TextObject("00:00", new float[]{0.85f, 0.85f, 0.85f, 0.95f});
                to5.z_order = 4;
                tm.addText("maghrib_value", to5);
            }

            bt1 = new BitmapTexture(null, "");
            bt1.s_x = 500f;
            bt1.s_y =1f;
            bt1.s_w= 400f;
            bt1.s_h= 400f;
            bt1.color = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
            bt1.mode = 5;

            bt1.texture_index = 0;
            bt1.z_order = 3;
            bt1.ServiceID = "isyak";
            bt1.resource_file = false;
            bt1.filename = "venue_location.png";
            bt1.visible=false;
            bt1.touch_filtered=false;
            bitmap_list.add(bt1);
            if (tm_created)

            {
                to5 = new TextObject("00:00", new float[]{0.85f, 0.85f, 0.85f, 0.95f});
                to5.z_order = 4;
                tm.addText("isyak_value", to5);
            }

            bt1 = new BitmapTexture(null, "");

            bt1.s_x = 500f;
            bt1.s_y =1f;
            bt1.s_w= 400f;
            bt1.s_h= 400f;
            bt1.color = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
            bt1.mode = 5;

            bt1.texture_index = 0;
            bt1.z_order = 3;
            bt1.ServiceID = "to_date_label";
            bt1.resource_file = false;
            bt1.filename = "venue_location.png";
            bt1.visible=false;
            bt1.touch_filtered=false;
            bitmap_list.add(bt1);


            bt1 = new BitmapTexture(null, "");

            bt1.s_x = 0;
            bt1.s_y =0;
            bt1.s_w= 255f;
            bt1.s_h= 120f;

            bt1.s_x=23f;
            bt1.s_y = 129f;
            bt1.s_w = 205f;
            bt1.s_h = 192f;
            bt1.s_x = 0f;
            bt1.s_y = 1400f;
            bt1.s_w= 400f;
            bt1.s_h= 400f;


            bt1.color = new float[]{0.2f, 0.2f, 0.2f, 0.75f};
            bt1.color2 = new float[]{0.14f, 1.0f, 0.14f, 0.65f};
            bt1.mode = 5;

            bt1.texture_index = 0;
            bt1.z_order = 2;
            bt1.visible = false;

            bt1.resource_file = false;
            bt1.filename = "venue_location.png";
            bt1.ServiceID = "imp_date";
            bt1.touch_filtered=false;
            bitmap_list.add(bt1);

            if (tm_created) {
                to5 = new TextObject("0", new float[]{1.0f, 0.5f, 0.0f, 1.0f});
                to5.z_order = 4;
                to5.visible = true;
                tm.addText("imp_date_desc", to5);

                to5 = new TextObject("", new float[]{1.0f, 1.0f, 0.0f, 1.0f});
                to5.z_order = 4;
                to5.visible = true;
                tm.addText("imp_date_date", to5);

                    to5 = new TextObject("0", new float[]{1.0f, 0.5f, 0.0f, 1.0f});
                    to5.z_order = 4;
                    to5.visible = true;
                    tm.addText("to_day", to5);

                    to5 = new TextObject("days", new float[]{1.0f, 1.0f, 0.0f, 1.0f});
                    to5.z_order = 4;
                    to5.visible = true;
                    tm.addText("day_label", to5);


                    to5 = new TextObject("00:00", new float[]{1.0f, 1.0f, 1.0f, 1.0f});
                    to5.z_order = 4;
                    to5.visible = true;
                    tm.addText("time", to5);

                    to5 = new TextObject("59", new float[]{1.0f, 1.0f, 1.0f, 1.0f});
                    to5.z_order = 4;
                    to5.visible = true;
                    tm.addText("second", to5);

                    to5 = new TextObject("AM", new float[]{1.0f, 1.0f, 1.0f, 1.0f});
                    to5.z_order = 4;
                    to5.visible = true;
                    tm.addText("am_pm", to5);

                    to5 = new TextObject("00:00", new float[]{1.0f, 1.0f, 1.0f, 1.0f});
                    to5.z_order = 4;
                    to5.visible = true;
                    tm.addText("date", to5);
                    to5 = new TextObject("00:00", new float[]{1.0f, 1.0f, 1.0f, 1.0f});
                    to5.z_order = 4;
                    to5.visible = true;
                    tm.addText("year", to5);


            }

            // These are posted to mMsgHandler rather than handled here, so their work runs on the
            // handler's thread after this method returns.
            Message solat_load = new Message();
            solat_load.what = 304;
            mMsgHandler.sendMessage(solat_load);

            Message check_solat_type = new Message();
            check_solat_type.what = 306;
            mMsgHandler.sendMessage(check_solat_type);

    }

    /**
     * The theme setting is a PHP-serialized array read with Pherialize. Its "filename" is resolved
     * under <external path>/clock_theme/. If the setting is empty or has no filename, the result
     * falls back to clock_theme/watch_style_1.png, and the directory is created first if it does
     * not exist. The returned file is not checked for existence.
     */
    public File get_clock_theme(){
        File ext_path = BravivexApplication.get_external_path();
        File clock_theme = null;
        String fo = mOpenHelper.get_meta_data("clock_theme", "theme_data");
        if (fo.length() > 0) {
            if (fo.length() > 0) {
                MixedArray ma = Pherialize.unserialize(fo).toArray();

                if (ma != null) {
                    if (ma.containsKey("filename")) {
                        clock_theme = new File(ext_path, "clock_theme/" + ma.getString("filename"));

                    }

                }
            }
        }
        if (clock_theme == null) {
            File ext_path_clock_theme = new File(ext_path, "clock_theme");
            if (!ext_path_clock_theme.exists()) {

                ext_path_clock_theme.mkdir();
            }
            clock_theme = new File(ext_path, "clock_theme/watch_style_1.png");
        }

       return  clock_theme;
    }

    /**
     * As a side effect, this sets day_string and days_string from the "day" and "days" keys,
     * defaulting to the English words. It returns the translation for key, or key itself when the
     * JSON is null or lacks it, so a caller always gets a non-null label. The lang flag is not
     * read.
     */
    String get_language(JSONObject jso,String key,boolean lang){
        if (jso!=null){

            if (jso.has("day")) {
                day_string = jso.optString("day");
            }
            else
            {
                day_string="day";
            }

            if (jso.has("days")) {
                days_string = jso.optString("days");
            }
            else
            {
                days_string="days";
            }

                if (jso.has(key)) {
                    return jso.optString(key);
                }
                else{
                    return key;
                }


        }
        else
        {
            Log.d("actif","get_language= null");
            return key;
        }

    }


    @Override
    public void Draw(float[] m, long elapsed, long check) {
        // texture_reinit is cleared only once the "venue_name_horiz" texture exists. Until then
        // every frame retries. When it is found, the text manager is pointed at that texture's
        // number.
        if (texture_reinit) {
            TextureObject to = sceneSprite.texture_list.get("venue_name_horiz");

            if (to != null) {
                texture_reinit = false;
                int to_tm = tm.texturenr;
                tm.texturenr = to.texturenr;
                Log.d("actif","tm_numeric:texturenr:"+tm.texturenr+" texturenr:"+to_tm);
            }
        }
    }


    /**
     * Draws the layout at (cx, cy) and reports where its first line landed. The jso_a argument is
     * ignored and replaced by a new object holding x, y, h, w and size. For example, cx = 20 with
     * getLineLeft(0) = 12.6 gives x = 20 + 12 + 1 = 33. w is the first line's width and h the
     * whole layout's height.
     */
    JSONObject draw_solat_type(StaticLayout sl, String name, JSONObject jso_a, Canvas tempCanvas,
                               Paint text_paint, int cy, int text_size,int cx){
        // save/restore undoes the translate, so later draws on the same canvas keep their own
        // origin.
        tempCanvas.save();
        tempCanvas.translate(cx, cy);
        sl.draw(tempCanvas);
        tempCanvas.restore();
        int h = sl.getHeight();
        float line_width = sl.getLineWidth(0);
        jso_a = new JSONObject();
        try {
            jso_a.put("x", cx + (int)sl.getLineLeft(0) + 1);
            jso_a.put("y", cy);
            jso_a.put("h", h);
            jso_a.put("w", line_width);
            jso_a.put("size", text_size);
            Log.i(name, jso_a.toString());
        }
        catch (JSONException e){

        }
        return jso_a;
    }

    @Override
    public Bitmap getResizedBitmap2(Bitmap bm, int new_width, int new_height) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float)new_width) / width;
        float scaleHeight = ((float) new_height) / height;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);

        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(
                bm, 0, 0, width, height, matrix, false);
        // The source bitmap is recycled here, so a caller must not touch bm after this returns.
        bm.recycle();
        return resizedBitmap;
    }


    @Override
    public Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth, int wantedHeight) {
        float srcWidth = (float)bitmap.getWidth();
        float srcHeight =(float)bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(wantedWidth, wantedHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Matrix m = new Matrix();
        float scaleHeight = (float)wantedHeight/srcHeight;
        // Because the vertical scale maps srcHeight to wantedHeight, this offset works out to zero
        // apart from float rounding. postTranslate followed by preScale means the scale is applied
        // to the bitmap first, then the translation.
        m.postTranslate(0, (wantedHeight - srcHeight * scaleHeight) / 2);
        m.preScale((float)wantedWidth/srcWidth, scaleHeight);
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        canvas.drawBitmap(bitmap, m, paint);
        return output;
    }





    // Builds venue_location.png (clock and countdown backgrounds, venue name, prayer labels,
    // glyph atlas and important date logos) and registers the textures cut from it.
    public boolean gen_Location()
    {
        float w,h;
        File fe= get_clock_theme();
        isClock_theme_enabled=false;
        Bitmap bitmap,bitmap1,bitmap3,bitmap4;
        Bitmap obitmap;
        w=1080;

        h=2200;
        // This 1080x2200 canvas is the shared atlas. Regions are placed at fixed pixel offsets,
        // and other code reads them through the saved coordinates and the BitmapTexture source
        // rectangles.
        bitmap_height=h;

        Typeface tp = null;
        tp=Typeface.createFromAsset(mContext.getResources().getAssets(), "Fonts/Montserrat-Bold.ttf");


        obitmap=Bitmap.createBitmap((int)w, (int)h, Bitmap.Config.ARGB_8888);

        Paint paint=new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.rgb(255, 255, 255));
        Canvas canvas=new Canvas(obitmap);
        String clock_theme_meta="";
        if (!fe.exists()) {
            //load default theme
            int resid=mContext.getResources().getIdentifier("drawable/watch_style_1", null, mContext.getPackageName());
            if(resid>0) {
                bitmap = BitmapFactory.decodeResource(mContext.getResources(), resid);


                // A mutable ARGB_8888 copy is taken before cutting out the 400x400 region. The
                // source is recycled right after, so only the cropped copy is used.
                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                Bitmap sub = getBitmapAt(bitmap,  0, 0, 400, 400);
                bitmap.recycle();



                canvas.drawBitmap(sub, 0, 0, paint);
                sub.recycle();
            }

        } else {

            // A theme file that exists but cannot be decoded falls back to the top-left 400x400 of
            // the bundled watch_style_1 drawable.
            bitmap = BitmapFactory.decodeFile(fe.getAbsolutePath());
            if(bitmap==null)
            {
                int resid=mContext.getResources().getIdentifier("drawable/watch_style_1", null, mContext.getPackageName());
                if(resid>0) {
                    bitmap = BitmapFactory.decodeResource(mContext.getResources(), resid);


                    bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    Bitmap sub = getBitmapAt(bitmap,  0, 0, 400, 400);
                    bitmap.recycle();
                    bitmap=sub;

                }

            }
            if(bitmap!=null) {

                canvas.drawBitmap(bitmap, 0, 0, paint);
                bitmap.recycle();
            }

        }
        clock_theme_meta=mOpenHelper.get_meta_data("backgnd_theme","clock");
        if(clock_theme_meta.length()>0) {

            MixedArray menu_data = Pherialize.unserialize(clock_theme_meta).toArray();
            if(menu_data.getString("enable").equals("1"))
            {
                // The flag is set only when the stored theme is enabled and its file exists. It is
                // cleared again if the file is missing, and it is the method's return value.
                isClock_theme_enabled=true;
                String rate_fn="backgnd_theme"+menu_data.getString("fileloc");
                File file=BravivexApplication.get_external_path();

                File myFile=new File(file,rate_fn);
                if(myFile.exists()) {

                    bitmap = BitmapFactory.decodeFile(myFile.getAbsolutePath());

                    // The theme image is scaled to 398 px and drawn at (1,1), leaving a 1 px
                    // margin inside the 400x400 clock cell at the atlas origin.
                    bitmap = getResizedBitmap2(bitmap, 398, 398);

                    Bitmap circularBitmap = GLClockDesign.getCirclularBitmap(bitmap, 398);

                    canvas.drawBitmap(circularBitmap, 1, 1, paint);
                    circularBitmap.recycle();
                }
                else
                {
                    isClock_theme_enabled=false;
                }
            }
        }
        TextPaint textPaint1 = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        textPaint1.setColor(Color.WHITE);
        textPaint1.setTypeface(tp);

        bitmap=Bitmap.createBitmap(400, 400,Bitmap.Config.ARGB_8888);
        Canvas circle_canvas=new Canvas(bitmap);




        Path circle_path = new Path();
        // The circle has radius 172 and is centred in the 400 px tile, so text drawn along the
        // path stays inside the tile.
        circle_path.addCircle(200, 200, 172, Path.Direction.CW);

        Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        bitmapPaint.setColor(Color.WHITE);

        bitmapPaint.setTypeface(tp);
        float shadowRadius = 5f;
        float shadowDx = 2f;
        float shadowDy = 2f;


        bitmapPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, Color.rgb(15, 15, 15));
        Rect bounds=new Rect();
        // Shrinks the circular text until the venue name's bounds are under 28 px high. Only the
        // name is measured, although the hijri date is drawn after it with the same size.
        for (float textSize = 100f; textSize >= 10f; textSize -= 0.5f) {
            bitmapPaint.setTextSize(textSize);
            bitmapPaint.getTextBounds(venue_name, 0, venue_name.length(), bounds);
            if(bounds.height()<28)
                break;
        }


        StaticLayout staticLayout=null;

        // The run of spaces separates the venue name from the hijri date along the circle.
        circle_canvas.drawTextOnPath(venue_name+"          "+solatcalc.hijri_date, circle_path, 0f, 0f, bitmapPaint);


        canvas.drawBitmap(bitmap, 0, 800, paint);
        bitmap.recycle();
        int resid=mContext.getResources().getIdentifier("drawable/imp_images", null, mContext.getPackageName());

        bitmap = BitmapFactory.decodeResource(mContext.getResources(), resid);


        bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        // The first 400 px tile of imp_images is placed at (500,0) in the atlas.
        bitmap1 = getBitmapAt(bitmap,  0, 0, 400, 400);
        canvas.drawBitmap(bitmap1, 500, 0, paint);
        bitmap1.recycle();
        // resid is reused here as a flag. It is -1 for no custom countdown background and 1 once
        // bg_bitmap is built from the stored theme file.
        resid=-1;
        Bitmap bg_bitmap=null;
        String clock_bg_theme_meta=mOpenHelper.get_meta_data("backgnd_theme","count_down");
        if(!clock_bg_theme_meta.isEmpty()) {

            MixedArray menu_data = Pherialize.unserialize(clock_bg_theme_meta).toArray();
            if(menu_data.getString("enable").equals("1"))
            {
                String rate_fn="backgnd_theme"+menu_data.getString("fileloc");
                File file=BravivexApplication.get_external_path();
                File myFile=new File(file,rate_fn);
                if(myFile.exists()) {
                    bitmap3 = BitmapFactory.decodeFile(myFile.getAbsolutePath());
                    bitmap3 = getResizedBitmap2(bitmap3, 400, 400);

                    Bitmap circularBitmap = GLClockDesign.getCirclularBitmap(bitmap3, 400);

                    bg_bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
                    Canvas bg_canvas = new Canvas(bg_bitmap);
                    bg_canvas.drawBitmap(circularBitmap, 0, 0, paint);

                    circularBitmap.recycle();
                    resid=1;
                }
            }
        }

        if(resid==-1){

            // Without a custom background, the second 400 px tile of imp_images is used. This crop
            // must happen before the recycle below, which frees that source.
            bitmap3=getBitmapAt(bitmap,  400, 0, 400, 400);




        }
        else
        {
            bitmap3=bg_bitmap;
        }

        bitmap.recycle();
        canvas.drawBitmap(bitmap3, 0, 1400, paint);
        bitmap3.recycle();

        Bitmap bitmap5=Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        Canvas rect_canvas=new Canvas(bitmap5);
        // Fills a 600x400 block with the white text paint. Its corners are rounded at radius 30
        // only when round_rect_unit is set.
        rect_canvas.drawRect(0, 0, bitmap5.getWidth(), bitmap5.getHeight(), bitmapPaint);
        if(round_rect_unit)
            bitmap4 = GLClockDesign.getRoundedCornerBitmap(bitmap5, 30);
        else
            bitmap4 = GLClockDesign.getRoundedCornerBitmap(bitmap5, 0);
        bitmap5.recycle();
        canvas.drawBitmap(bitmap4, 405, 1400, paint);
        bitmap4.recycle();

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);

        // With a venue id, the language is stored per venue under "language_<id>" and defaults to
        // english. Otherwise the shared "language" key is used and defaults to jawi.
        if(!venueid.isEmpty())
            language=sharedPref.getString("language_"+venueid, "english");
        else
            language=sharedPref.getString("language", "jawi");


        Log.d("actif", "language:"+language);
        JSONObject lobj=mOpenHelper.get_language(language);
        if(lobj!=null)
            Log.d("actif", lobj.toString());
        else
            Log.d("actif", "language_null");



        paint.setTypeface(tp);
        // Finds the largest size, from 160 down, at which "TAHAJJUD" ends before x=270. That size
        // is passed to every draw_solat_type call as a shared reference size. If nothing fits,
        // texts ends at 0.
        int texts=160;
        while(texts>0)
        {

            paint.setTextSize(texts);
            String sgr="TAHAJJUD";
            paint.getTextBounds(sgr, 0, sgr.length(), bounds);
            if(bounds.left+bounds.width()<270)
                break;
            texts--;
        }

        JSONObject draw_params=new JSONObject();

        paint.setColor(Color.rgb(255, 255, 255));


        textPaint1 = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);

        textPaint1.setColor(Color.WHITE);
        textPaint1.setTypeface(tp);

        String sgr="";
        staticLayout=null;






        sgr=get_language(lobj, "Tahajjud", true).toUpperCase();
        int max_width=400;
        // Shrinks in 0.5 px steps from 56 until the label fits on one line, is at most 90 px high
        // and is narrower than the space left in the row. The layout wraps at 200 px, so a long
        // label drops in size rather than wrapping. If no size fits, the 6 px layout from the last
        // pass is kept.
        for (float textSize = 56f; textSize >= 6f; textSize -= 0.5f) {

            textPaint1.setTextSize(textSize);
            textPaint1.setShadowLayer(shadowRadius, shadowDx, shadowDy, Color.rgb(15, 15, 15));
            staticLayout = new StaticLayout(sgr, textPaint1, 200, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0f, false);


            if ((staticLayout.getHeight() <= 90) && (staticLayout.getLineCount()==1)&&(staticLayout.getLineWidth(0)<max_width)) {
                break;
            }
        }

        // Prayer labels are packed left to right in the strip from x=401 to x=1080, right of the
        // 400 px clock column. Each label moves x_pos on by its line width plus its left inset
        // plus 2 px. When less than 160 px remain, the next label starts a new row at x=401 with
        // the full 679 px (1080 - 401) available. Changing 401 or 1080 means changing all of these
        // constants together.
        int solat_row=400;
        float line_left=1080;
        try {
            int row_h=0;
            int x_pos=401;
            JSONObject obj=draw_solat_type(staticLayout,"Tahajjud",lobj,canvas,paint,solat_row,texts,x_pos+2);
            draw_params.put("tahajud",obj);
            row_h=obj.optInt("h");
            x_pos=x_pos+(int)staticLayout.getLineWidth(0)+(int)staticLayout.getLineLeft(0)+2;
            max_width=1080-x_pos;
            if(max_width<160)
            {
                x_pos=401;
                solat_row+=obj.optInt("h")+10;
                max_width=679;
            }
            sgr=get_language(lobj, "Sahur", true).toUpperCase();

            for (float textSize = 56f; textSize >= 6f; textSize -= 0.5f) {

                textPaint1.setTextSize(textSize);
                textPaint1.setShadowLayer(shadowRadius, shadowDx, shadowDy, Color.rgb(15, 15, 15));
                staticLayout = new StaticLayout(sgr, textPaint1, 200, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0f, false);


                if ((staticLayout.getHeight() <= 90) && (staticLayout.getLineCount()==1)&&(staticLayout.getLineWidth(0)<max_width)) {
                    break;
                }
            }

            obj=draw_solat_type(staticLayout,"Sahur",lobj,canvas,paint,solat_row,texts,x_pos+2);
            draw_params.put("sahur",obj);
            // x_pos equals 401 only when this label began a fresh row, so row_h restarts from its
            // height. Otherwise row_h keeps the tallest label in the current row, so the next row
            // clears every label above it.
            if(x_pos==401)
                row_h=obj.optInt("h");
            else if(obj.optInt("h")>row_h)
                row_h=obj.optInt("h");
            x_pos=x_pos+(int)staticLayout.getLineWidth(0)+(int)staticLayout.getLineLeft(0)+2;
            max_width=1080-x_pos;
            if(max_width<160)
            {
                x_pos=401;
                solat_row+=row_h+10;
                max_width=679;
            }
            sgr=get_language(lobj, "Imsak", true).toUpperCase();

            for (float textSize = 56f; textSize >= 6f; textSize -= 0.5f) {

                textPaint1.setTextSize(textSize);
                textPaint1.setShadowLayer(shadowRadius, shadowDx, shadowDy, Color.rgb(15, 15, 15));
                staticLayout = new StaticLayout(sgr, textPaint1, 200, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0f, false);


                if ((staticLayout.getHeight() <= 90) && (staticLayout.getLineCount()==1)&&(staticLayout.getLineWidth(0)<max_width)) {
                    break;
                }
            }

            obj=draw_solat_type(staticLayout,"Imsak",lobj,canvas,paint,solat_row,texts,x_pos+2);
            draw_params.put("imsak",obj);
            if(x_pos==401)
                row_h=obj.optInt("h");
            else if(obj.optInt("h")>row_h)
                row_h=obj.optInt("h");
            x_pos=x_pos+(int)staticLayout.getLineWidth(0)+(int)staticLayout.getLineLeft(0)+2;
            max_width=1080-x_pos;
            if(max_width<160)
            {
                x_pos=401;
                solat_row+=row_h+10;
                max_width=679;
            }
            sgr=get_language(lobj, "Subuh", true).toUpperCase();

            for (float textSize = 56f; textSize >= 6f; textSize -= 0.5f) {

                textPaint1.setTextSize(textSize);
                textPaint1.setShadowLayer(shadowRadius, shadowDx, shadowDy, Color.rgb(15, 15, 15));
                staticLayout = new StaticLayout(sgr, textPaint1, 200, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0f, false);


                if ((staticLayout.getHeight() <= 90) && (staticLayout.getLineCount()==1)&&(staticLayout.getLineWidth(0)<max_width)) {
                    break;
                }
            }

            obj=draw_solat_type(staticLayout,"Subuh",lobj,canvas,paint,solat_row,texts,x_pos+2);
            draw_params.put("fajr",obj);
            if(x_pos==401)
                row_h=obj.optInt("h");
            else if(obj.optInt("h")>row_h)
                row_h=obj.optInt("h");
            x_pos=x_pos+(int)staticLayout.getLineWidth(0)+(int)staticLayout.getLineLeft(0)+2;
            max_width=1080-x_pos;
            if(max_width<160)
            {
                x_pos=401;
                solat_row+=row_h+10;
                max_width=679;
            }
            sgr=get_language(lobj, "Syuruk", true).toUpperCase();

            for (float textSize = 56f; textSize >= 6f; textSize -= 0.5f) {

                textPaint1.setTextSize(textSize);
                textPaint1.setShadowLayer(shadowRadius, shadowDx, shadowDy, Color.rgb(15, 15, 15));
                staticLayout = new StaticLayout(sgr, textPaint1, 200, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0f, false);


                if ((staticLayout.getHeight() <= 90) && (staticLayout.getLineCount()==1)&&(staticLayout.getLineWidth(0)<max_width)) {
                    break;
                }
            }

            obj=draw_solat_type(staticLayout,"Syuruk",lobj,canvas,paint,solat_row,texts,x_pos+2);
            draw_params.put("syuruk",obj);
            if(x_pos==401)
                row_h=obj.optInt("h");
            else if(obj.optInt("h")>row_h)
                row_h=obj.optInt("h");
            x_pos=x_pos+(int)staticLayout.getLineWidth(0)+(int)staticLayout.getLineLeft(0)+2;
            max_width=1080-x_pos;
            if(max_width<160)
            {
                x_pos=401;
                solat_row+=row_h+10;
                max_width=679;
            }
            sgr=get_language(lobj, "Dhuha", true).toUpperCase();

            for (float textSize = 56f; textSize >= 6f; textSize -= 0.5f) {

                textPaint1.setTextSize(textSize);
                textPaint1.setShadowLayer(shadowRadius, shadowDx, shadowDy, Color.rgb(15, 15, 15));
                staticLayout = new StaticLayout(sgr, textPaint1, 200, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0f, false);


                if ((staticLayout.getHeight() <= 90) && (staticLayout.getLineCount()==1)&&(staticLayout.getLineWidth(0)<max_width)) {
                    break;
                }
            }

            obj=draw_solat_type(staticLayout,"Dhuha",lobj,canvas,paint,solat_row,texts,x_pos+2);
            draw_params.put("dhuha",obj);
            if(x_pos==401)
                row_h=obj.optInt("h");
            else if(obj.optInt("h")>row_h)
                row_h=obj.optInt("h");
            x_pos=x_pos+(int)staticLayout.getLineWidth(0)+(int)staticLayout.getLineLeft(0)+2;
            max_width=1080-x_pos;
            if(max_width<160)
            {
                x_pos=401;
                solat_row+=row_h+10;
                max_width=679;
            }
            sgr=get_language(lobj, "Zohor", true).toUpperCase();

            for (float textSize = 56f; textSize >= 6f; textSize -= 0.5f) {

                textPaint1.setTextSize(textSize);
                textPaint1.setShadowLayer(shadowRadius, shadowDx, shadowDy, Color.rgb(15, 15, 15));
                staticLayout = new StaticLayout(sgr, textPaint1, 200, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0f, false);


                if ((staticLayout.getHeight() <= 90) && (staticLayout.getLineCount()==1)&&(staticLayout.getLineWidth(0)<max_width)) {
                    break;
                }
            }

            obj=draw_solat_type(staticLayout,"Zohor",lobj,canvas,paint,solat_row,texts,x_pos+2);
            draw_params.put("zohor",obj);
            if(x_pos==401)
                row_h=obj.optInt("h");
            else if(obj.optInt("h")>row_h)
                row_h=obj.optInt("h");
            x_pos=x_pos+(int)staticLayout.getLineWidth(0)+(int)staticLayout.getLineLeft(0)+2;
            max_width=1080-x_pos;
            if(max_width<160)
            {
                x_pos=401;
                solat_row+=row_h+10;
                max_width=679;
            }
            sgr=get_language(lobj, "Asar", true).toUpperCase();

            for (float textSize = 56f; textSize >= 6f; textSize -= 0.5f) {

                textPaint1.setTextSize(textSize);
                textPaint1.setShadowLayer(shadowRadius, shadowDx, shadowDy, Color.rgb(15, 15, 15));
                staticLayout = new StaticLayout(sgr, textPaint1, 200, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0f, false);


                if ((staticLayout.getHeight() <= 90) && (staticLayout.getLineCount()==1)&&(staticLayout.getLineWidth(0)<max_width)) {
                    break;
                }
            }

            obj=draw_solat_type(staticLayout,"Asar",lobj,canvas,paint,solat_row,texts,x_pos+2);
            draw_params.put("asar",obj);
            if(x_pos==401)
                row_h=obj.optInt("h");
            else if(obj.optInt("h")>row_h)
                row_h=obj.optInt("h");
            x_pos=x_pos+(int)staticLayout.getLineWidth(0)+(int)staticLayout.getLineLeft(0)+2;
            max_width=1080-x_pos;
            if(max_width<160)
            {
                x_pos=401;
                solat_row+=row_h+10;
                max_width=679;
            }
            sgr=get_language(lobj, "Maghrib", true).toUpperCase();

            for (float textSize = 56f; textSize >= 6f; textSize -= 0.5f) {

                textPaint1.setTextSize(textSize);
                textPaint1.setShadowLayer(shadowRadius, shadowDx, shadowDy, Color.rgb(15, 15, 15));
                staticLayout = new StaticLayout(sgr, textPaint1, 200, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0f, false);


                if ((staticLayout.getHeight() <= 90) && (staticLayout.getLineCount()==1)&&(staticLayout.getLineWidth(0)<max_width)) {
                    break;
                }
            }

            obj=draw_solat_type(staticLayout,"Maghrib",lobj,canvas,paint,solat_row,texts,x_pos+2);
            draw_params.put("maghrib",obj);
            if(x_pos==401)
                row_h=obj.optInt("h");
            else if(obj.optInt("h")>row_h)
                row_h=obj.optInt("h");
            x_pos=x_pos+(int)staticLayout.getLineWidth(0)+(int)staticLayout.getLineLeft(0)+2;
            max_width=1080-x_pos;
            if(max_width<160)
            {
                x_pos=401;
                solat_row+=row_h+10;
                max_width=679;
            }
            sgr=get_language(lobj, "Isyak", true).toUpperCase();

            for (float textSize = 56f; textSize >= 6f; textSize -= 0.5f) {

                textPaint1.setTextSize(textSize);
                textPaint1.setShadowLayer(shadowRadius, shadowDx, shadowDy, Color.rgb(15, 15, 15));
                staticLayout = new StaticLayout(sgr, textPaint1, 200, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0f, false);


                if ((staticLayout.getHeight() <= 90) && (staticLayout.getLineCount()==1)&&(staticLayout.getLineWidth(0)<max_width)) {
                    break;
                }
            }

            obj=draw_solat_type(staticLayout,"Isyak",lobj,canvas,paint,solat_row,texts,x_pos+2);
            draw_params.put("isyak",obj);
            if(x_pos==401)
                row_h=obj.optInt("h");
            else if(obj.optInt("h")>row_h)
                row_h=obj.optInt("h");
            x_pos=x_pos+(int)staticLayout.getLineWidth(0)+(int)staticLayout.getLineLeft(0)+2;
            max_width=1080-x_pos;
            if(max_width<160)
            {
                x_pos=401;
                solat_row+=row_h+10;
                max_width=679;
            }




            sgr=get_language(lobj, "Jumaat", true).toUpperCase();

            for (float textSize = 56f; textSize >= 6f; textSize -= 0.5f) {

                textPaint1.setTextSize(textSize);
                textPaint1.setShadowLayer(shadowRadius, shadowDx, shadowDy, Color.rgb(15, 15, 15));
                staticLayout = new StaticLayout(sgr, textPaint1, 200, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0f, false);


                if ((staticLayout.getHeight() <= 90) && (staticLayout.getLineCount()==1)&&(staticLayout.getLineWidth(0)<max_width)) {
                    break;
                }
            }

            obj=draw_solat_type(staticLayout,"Jumaat",lobj,canvas,paint,solat_row,texts,x_pos+2);
            draw_params.put("jumaat",obj);
            if(x_pos==401)
                row_h=obj.optInt("h");
            else if(obj.optInt("h")>row_h)
                row_h=obj.optInt("h");
            x_pos=x_pos+(int)staticLayout.getLineWidth(0)+(int)staticLayout.getLineLeft(0)+2;
            max_width=1080-x_pos;
            if(max_width<160)
            {
                x_pos=401;
                solat_row+=row_h+10;
                max_width=679;
            }

            sgr=get_language(lobj, "03:45", true).toUpperCase();

            for (float textSize = 56f; textSize >= 6f; textSize -= 0.5f) {

                textPaint1.setTextSize(textSize);
                textPaint1.setShadowLayer(shadowRadius, shadowDx, shadowDy, Color.rgb(15, 15, 15));
                staticLayout = new StaticLayout(sgr, textPaint1, 200, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0f, false);


                if ((staticLayout.getHeight() <= 90) && (staticLayout.getLineCount()==1)&&(staticLayout.getLineWidth(0)<max_width)) {
                    break;
                }
            }

            obj=draw_solat_type(staticLayout,"03:45",lobj,canvas,paint,solat_row,texts,x_pos+2);
            draw_params.put("solat_time",obj);


            float wt=56;
            textPaint1.setTextSize(wt);
            textPaint1.setShadowLayer(shadowRadius, shadowDx, shadowDy, Color.rgb(15, 15, 15));
            textPaint1.setTypeface(tp);

            // The glyph atlas starts one px below the tallest label in the last row of prayer
            // labels.
            solat_row+=row_h+1;

            // The TextManager is built from the raw font only once. Every call still resets its
            // texture size to this atlas and sets texture_reinit, so the texture is loaded again
            // from the new image.
            if(tm_created==false) {
                if(tm==null) {
                    InputStream is = mContext.getResources().openRawResource(com.bravivex.lib.R.raw.verdana80);
                    tm = new TextManager(true, is);
                }
                tm.texture_w = obitmap.getWidth();
                tm.texture_h = obitmap.getHeight();
                tm.spacing_enabled=false;
                tm.texturenr = 0;
                texture_reinit=true;
                tm_created=true;
            }
            else
            {
                tm.texture_w=obitmap.getWidth();
                tm.texture_h=obitmap.getHeight();
                tm.spacing_enabled=false;
                tm.texturenr=0;
                texture_reinit=true;
            }

            tm.mScreenWidth = mScreenWidth;
            tm.mScreenHeight = mScreenHeight;
            tm.setUniformscale(1.0f);

            // Glyph atlas: draw the printable ASCII characters known to the text manager and record their boxes
            float char_x=404;
            JSONObject charset=new JSONObject();
            float wr,hr;
            hr=1;
            wr=1;
            // Renders every printable ASCII code from 32 to 126 that the text manager already
            // knows. CharFonts is keyed by the decimal code as a string, for example "65" for 'A'.
            // Codes with no FontChar get no atlas cell.
            for(int i=32;i<=126;i++)
            {
                FontChar f=tm.CharFonts.get(String.valueOf(i));
                if(f!=null)
                {
                    sgr = String.format("%c", i);
                    staticLayout = new StaticLayout(sgr, textPaint1, 200, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0f, false);

                    canvas.save();

                    canvas.translate(char_x, solat_row);
                    staticLayout.draw(canvas);
                    canvas.restore();
                    hr=staticLayout.getHeight();
                    wr=staticLayout.getLineWidth(0);
                    f.x=char_x;
                    f.y=solat_row;
                    // 3 px of padding on the width keeps the sampled glyph from clipping its
                    // shadow. The 11 px advance below leaves a gap so neighbouring glyphs do not
                    // bleed into each other when sampled.
                    f.width=wr+3;
                    f.height=hr;
                    f.xoffset=0;
                    f.yoffset=0;
                    obj=new JSONObject();
                    obj.put("x",f.x);
                    obj.put("y",f.y);
                    obj.put("h",f.height);
                    obj.put("w",f.width);
                    obj.put("xoffset",f.xoffset);
                    obj.put("yoffset",f.yoffset);

                    charset.put(String.valueOf(i),obj);
                    char_x+=staticLayout.getLineWidth(0)+11;
                    // Starts a new glyph row once fewer than 60 px remain before the 1080 px edge.
                    // The row steps down by the height of the last glyph drawn plus 3.
                    if((w-char_x)<60)
                    {
                        char_x=404;
                        solat_row+=(int)hr+3;
                    }

                }

            }
            // Moves below the last glyph row. That row height also sets the y of the horizontal
            // venue name, which is recorded as s_y.
            solat_row+=(int)hr+2;

            for (float textSize = 100f; textSize >= 6f; textSize -= 0.5f) {

                textPaint1.setTextSize(textSize);
                textPaint1.setShadowLayer(shadowRadius, shadowDx, shadowDy, Color.rgb(15, 15, 15));
                staticLayout = new StaticLayout(venue_name, textPaint1, 1080, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0f, false);


                // The horizontal venue name must fit on one line of at most 756 px, with a height
                // of at most 8.5% of 1800, which is 153 px. The size shrinks from 100 until both
                // limits hold.
                if ((staticLayout.getLineCount() == 1)&&(staticLayout.getHeight()/1800f<=0.085f)&&(staticLayout.getLineWidth(0)<=756)) {
                    break;
                }
            }
            // line_left starts at 1080 and becomes the smallest left edge of any line. That edge
            // is the source x for the venue_name_horiz texture.
            for(int i=0;i<staticLayout.getLineCount();i++)
            {
                if(staticLayout.getLineLeft(i)<line_left)
                    line_left=staticLayout.getLineLeft(i);
            }
            canvas.save();

            canvas.translate( 0, solat_row);
            staticLayout.draw(canvas);
            canvas.restore();
            // The glyph boxes and label positions are saved so they can be read back against the
            // same venue_location.png. They have to be regenerated together with the image.
            mOpenHelper.save_meta_data("text","json",charset.toString());
            mOpenHelper.save_meta_data("language", "draw_param_venue", draw_params.toString());


        }
        catch(JSONException e)
        {
            staticLayout=null;
        }


        File fi= BravivexApplication.get_external_path();
        int idx=0;

        if(solatcalc.imp_dates_array!=null)
        {
            // Entries 0 and 1 are never drawn. Entry 2 goes into the 396 px slot at (0,402). Later
            // entries become 360 px tiles on the row at y=1814. idx counts only logos that
            // actually decoded, so a missing file leaves no gap. The break at idx 4 caps this at
            // one large logo and three tiles.
            for (int i = 2; i < solatcalc.imp_dates_array.length(); i++) {

                try {

                    JSONObject obj = solatcalc.imp_dates_array.getJSONObject(i);

                    String imp_date_meta_key = "logo_" + obj.optString("id");
                    String imp_date_meta = mOpenHelper.get_meta_data("imp_date_logo", imp_date_meta_key);


                    File myFile = new File(fi, "uploads" + imp_date_meta);
                    if (myFile.exists()) {
                        Bitmap logo;
                        Log.d("actif","exist:"+myFile.getAbsolutePath());
                        logo = BitmapFactory.decodeFile(myFile.getAbsolutePath());

                        if (logo != null) {
                            // A non-square logo is centre-cropped to a square on its shorter side
                            // before scaling. For example, 600x400 gives a 400x400 crop starting
                            // at x=100, which avoids distortion.
                            if (logo.getWidth() != logo.getHeight()) {
                                float rw = logo.getWidth();
                                float rh = logo.getHeight();
                                Bitmap bResize = null;
                                if (rh < rw) {
                                    bResize = getBitmapAt(logo, (int) ((rw - rh) / 2), 0, (int) rh, (int) rh);

                                } else {
                                    bResize = getBitmapAt(logo, 0, (int) ((rh - rw) / 2), (int) rw, (int) rw);

                                }

                                logo.recycle();
                                logo = bResize;

                            }

                            if (i != 2) {
                                bitmap5 = getResizedBitmap2(logo, 360, 360);
                                // idx is at least 1 here whenever entry 2 was drawn first, so the
                                // tiles land at x = 0, 360 and 720 and stay inside the 1080 px
                                // width.
                                canvas.drawBitmap(bitmap5, (idx - 1) * 360, 1814, paint);
                                bitmap5.recycle();
                            } else {
                                Bitmap cbm = getResizedBitmap2(logo, 396, 396);

                                canvas.drawBitmap(cbm, 0, 402, paint);
                                cbm.recycle();
                            }

                            idx++;
                            if (idx >= 4)
                                break;


                        }
                    }
                    else
                    {
                        Log.d("actif","not exist:"+myFile.getAbsolutePath());
                    }

                } catch (JSONException ex) {

                }

            }
        }

        // The atlas is written as PNG before the textures below are registered. Each of those
        // textures names this file and samples fixed regions of it.
        File myFile = new File(fi, "venue_location.png");

        try{


            FileOutputStream  fOutputStream = new FileOutputStream(myFile);
            obitmap.compress(Bitmap.CompressFormat.PNG, 100, fOutputStream);
            fOutputStream.flush();
            fOutputStream.close();

            obitmap.recycle();
        }
        catch (IOException e)
        {

        }


        float x_max=0;
        for(int i=0;i<staticLayout.getLineCount();i++) {

            if(staticLayout.getLineWidth(i)>x_max)
                x_max=staticLayout.getLineWidth(i);
        }


        BitmapTexture top_location_bg=new BitmapTexture(null, "");



        top_location_bg.s_x=line_left;
        top_location_bg.s_y=solat_row;
        top_location_bg.s_w=x_max;
        top_location_bg.s_h=staticLayout.getHeight();
        top_location_bg.color=new float[]{0.9f,0.9f,0.9f,0.9f};

        // Vertically centres the name bar at 90% of top_h inside the top band. With top_y 0 and
        // top_h 0.09: 1 - 0.09 = 0.91, plus 0.045, minus 0.0405, gives 0.9145.
        float loc_y=1.0f-(top_y+top_h);
        float y_off=top_h/2;
        float h_off=top_h*0.9f;
        loc_y=loc_y+y_off-(h_off/2);
        top_location_bg.y=loc_y;
        top_location_bg.x=top_x;

        // The on-screen width follows the name's pixel width divided by the screen width, so the
        // text keeps its rendered scale.
        top_location_bg.w=x_max/mScreenWidth;

        top_location_bg.h=top_h*0.8f;

        // Stores the name width as a fraction of the 1080 px atlas. For example, a 540 px name
        // gives 0.5.
        real_w=x_max/1080;

        top_location_bg.mode=5;
        top_location_bg.z_order=2;
        top_location_bg.visible=false;
        top_location_bg.texture_index=0;

        top_location_bg.resource_file=false;
        top_location_bg.filename="venue_location.png";
        top_location_bg.ServiceID="venue_name_horiz";
        top_location_bg.touch_filtered=false;
        bitmap_list.add(top_location_bg);

        top_location_bg=new BitmapTexture(null, "");



        // Registers the circular venue name cell drawn at (0,800).
        top_location_bg.s_x=0;
        top_location_bg.s_y=800;
        top_location_bg.s_w=400;
        top_location_bg.s_h=400;
        top_location_bg.color=new float[]{0.9f,0.9f,0.9f,0.9f};
        top_location_bg.mode=5;
        top_location_bg.z_order=3;
        top_location_bg.visible=false;
        top_location_bg.texture_index=0;

        top_location_bg.resource_file=false;
        top_location_bg.filename="venue_location.png";
        top_location_bg.ServiceID="venue_name";
        top_location_bg.touch_filtered=false;
        bitmap_list.add(top_location_bg);
        top_location_bg=new BitmapTexture(null, "");



        // Samples (415,1410) at 580x375, inside the 600x400 block drawn at (405,1400), so the
        // rounded corners and edges stay outside the sampled area.
        top_location_bg.s_x=415;
        top_location_bg.s_y=1400+10;
        top_location_bg.s_w=580;
        top_location_bg.s_h=375;

        top_location_bg.color=new float[]{0.00f,0.20f,0.50f,0.65f};
        top_location_bg.resource_file=false;
        top_location_bg.filename="venue_location.png";
        top_location_bg.ServiceID="top_backgnd";
        top_location_bg.touch_filtered=false;
        top_location_bg.mode=5;
        top_location_bg.visible=false;
        top_location_bg.texture_index=0;
        top_location_bg.z_order=0;
        bitmap_list.add(top_location_bg);



        return isClock_theme_enabled;
    }

/**
 * Renderer that builds a composite section image, saves it as section.png and registers it as a
 * texture, plus the textures and text objects of a ticket prompt and keypad.
 */

	/**
	 * b_lock must be true when other threads may be reading bitmap_list; pass false only when the
	 * caller already holds _mutex, or locking it again would be repeated.
	 */
	public void gen_section_image(boolean b_lock){
		 int w =1080, h=720;
         Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		 
		 Paint paint = new Paint();
		 paint.setAntiAlias(true);
		 paint.setColor(Color.rgb(255, 255, 255));
		 Canvas c = new Canvas(bmp);
		 
		 int i_W=100,i_dim=100;
		 
		 // Each section gets a 100-pixel-wide slot in one row, so the 1080-pixel canvas holds at
		 // most ten before later labels fall off the right edge; sectionArray must be non-null.
		 for(int i=0; i<sectionArray.length(); i++){
			  try {
				  JSONObject obj = sectionArray.getJSONObject(i);
				  String str = obj.optString("section").toUpperCase();

				  Bitmap bmp_sec = Bitmap.createBitmap(i_W, i_dim, Bitmap.Config.ARGB_8888);
				  Canvas c_sec = new Canvas(bmp_sec);
				  
				  Path arc_path = new Path();
				  
				  Paint t_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				  t_paint.setStyle(Paint.Style.FILL_AND_STROKE);
		          t_paint.setColor(Color.WHITE);
		          t_paint.setTypeface(Typeface.create("Arial",Typeface.BOLD));
		          t_paint.setShadowLayer(5f, 2f, 2f, Color.rgb(15,15,15));
		          float ftextsize = 28.0f;
		          Rect rect = new Rect();
		          
		          // shrink the font until the label fits along the arc
		          while(ftextsize >= 6.0f){
		        	  t_paint.setTextSize(ftextsize);
		        	  t_paint.getTextBounds(str, 0, str.length(), rect);
		        	  
		        	  // The limit is half the circumference of a circle of diameter i_dim, about
		        	  // 157 pixels for i_dim 100, although the path radius is 30. If nothing fits,
		        	  // the loop ends with text size 5.5.
		        	  if(rect.width() < (Math.PI * i_dim / 2.0)){
		        		  break;
		        	  }
		        	  ftextsize -= 0.5f;
		          }
		          
		          arc_path.addCircle(i_W / 2.0f, i_dim / 2.0f, 30.0f, Path.Direction.CW);
				  
				  // upside down so the text runs along the lower half of the circle
				  c_sec.save();
		          // Math.round on an int changes nothing; the pivot is the slot centre, (50, 50).
		          c_sec.rotate(180.0f, Math.round(i_W)/2.0f, Math.round(i_dim)/2.0f);
				  c_sec.drawTextOnPath(str, arc_path, 0.0f, 0.0f, t_paint);
				  c_sec.restore();
				  int i_xsec = (int)(i * i_W);
				  c.drawBitmap(bmp_sec, i_xsec, 2.0f, paint);
				  bmp_sec.recycle();
				  
				  // The slot rectangle is written back into the JSON entry so later code can find
				  // where this section sits in section.png.
				  obj.put("x", i_xsec);
				  obj.put("y", 2);
				  obj.put("w", i_W);
				  obj.put("h", i_dim);
				   
			 }catch(JSONException ex){
				 
			  }
			  
		 }
		 
		 // Thumbnail rows start 6 pixels below the section labels, at y 106.
		 int i_lncnt=0,i_ypos=i_dim+6;
		 // From here i_W and i_dim describe the 75-pixel thumbnails, not the section slots.
		 i_W=75; i_dim=75;
		 if(sp_array != null){
			 for(int i=0; i<sp_array.length(); i++){
				  try {
					  JSONObject obj = sp_array.getJSONObject(i);
					  String str_file = obj.optString("file");
					  
					  File fl = new File(str_file);
					  // Entries whose file is missing draw nothing and do not advance i_lncnt, but
					  // still count toward the row break below, which uses i rather than i_lncnt.
					  if(fl.exists()){
						  String abs_path = fl.getAbsolutePath();
						  // decodeFile can return null for a file that is not an image; the crop
						  // below then has no source.
						  Bitmap bmp_tmp = BitmapFactory.decodeFile(abs_path);
						  
						  Bitmap tmp_bmp = null;
						  
						  // upper half of the source image
						  tmp_bmp = getBitmapAt(bmp_tmp, 0, 0, 200, 200);
						  
						  tmp_bmp = scaleBitmap(tmp_bmp, i_W, i_dim);
						  
						  // Each entry takes a 150-pixel cell: two 75-pixel halves side by side,
						  // so seven cells fill 1050 of the 1080 pixels.
						  int i_xpos = i_lncnt * 150; 
						  c.drawBitmap(tmp_bmp, i_xpos, i_ypos, paint);
						  tmp_bmp.recycle();
						  
						  Log.d("actif", "gen_image: docid1:"+obj.optString("docid1") + " docid2:"+obj.optString("docid2"));
						  
						  // The drawn position of each half is stored in the entry under docid1_
						  // and docid2_ keys for later lookup.
						  obj.put("docid1_x", i_xpos);
						  obj.put("docid1_y", i_ypos);
						  obj.put("docid1_w", i_W);
						  obj.put("docid1_h", i_dim);
						  
						  // lower half of the source image
						  tmp_bmp = getBitmapAt(bmp_tmp, 0, 200, 200, 200);
						  
						  tmp_bmp = scaleBitmap(tmp_bmp, i_W, i_dim);

						  // The second half sits right beside the first, e.g. cell 2 puts halves
						  // at x 300 and 375.
						  i_xpos += i_W; 
						  c.drawBitmap(tmp_bmp, i_xpos, i_ypos, paint);
						  tmp_bmp.recycle();

						  obj.put("docid2_x", i_xpos);
						  obj.put("docid2_y", i_ypos);
						  obj.put("docid2_w", i_W);
						  obj.put("docid2_h", i_dim);
						  
						  i_lncnt++;
						  
						  // seven entries per row
						  if((i+1)%7 == 0 ){
							  // Each new row moves down by the thumbnail height plus one pixel, 76
							  // pixels.
							  i_ypos += i_dim+1;
							  i_lncnt = 0;
						  }
					  }
					  
				 }catch(JSONException ex){
					 
				  }
				  
			 }
		 }
		 
       
        // The output height ends 102 pixels below the last row start, room for one 75-pixel row
        // plus margin. Example: eight present entries give rows at 106 and 182, so the height is
        // 284.
        i_ypos += 102;
        section_h = i_ypos;
  		section_w = 1080.0f;
  		
  		// Only the top section_h pixels of the 1080x720 working bitmap are kept; anything drawn
  		// below is cropped, and a height above 720 leaves blank space.
  		Bitmap out_bmp = Bitmap.createBitmap((int)section_w, (int)section_h, Bitmap.Config.ARGB_8888);
          
 		paint = new Paint();
 		 paint.setAntiAlias(true);
 		 paint.setColor(Color.rgb(255, 255, 255));
 		 c = new Canvas(out_bmp);
 		 c.drawBitmap(bmp, 0.0f, 0.0f, paint);
 		 // The working bitmap is recycled only after it has been copied into out_bmp.
 		 bmp.recycle();
          
          Log.d("section", "h:"+i_ypos);
          File ext_file = BravivexApplication.get_external_path();
          File out_file_name = new File(ext_file, "section.png");
          FileOutputStream fs = null;
          
          try {
			  fs = new FileOutputStream(out_file_name);
			  // PNG is lossless, so the quality value 100 has no effect.
			  out_bmp.compress(Bitmap.CompressFormat.PNG, 100, fs);
			  fs.flush();
			  // If compress or flush throws, the stream stays open and out_bmp is not recycled;
			  // the failure is otherwise ignored and the texture is still registered.
			  fs.close();
			  out_bmp.recycle();
		  }catch(IOException e){
		  }
          
          // The texture refers to section.png by name only, so the file written above must exist
          // before it is loaded. It starts hidden.
          BitmapTexture bmptt = new BitmapTexture(null, "");
      	    bmptt.mode = 5;
  		    bmptt.z_order = 0;
  		    bmptt.visible = false;
  		    bmptt.texture_index = 0; 
  			bmptt.resource_file = false;
  			bmptt.filename = "section.png";
  			bmptt.ServiceID = "aseed_section";
  			bmptt.touch_filtered = false;
  			
  			if(b_lock){
            	_mutex.lock();
            }
  			
  			// bitmap_list is shared with the render side, which is why this add is guarded by
  			// _mutex when b_lock is set.
  			this.bitmap_list.add(bmptt);
  			
  			if(b_lock){
            	_mutex.unlock();
            }
		
	}
	
	/**
	 * Adds the prompt background, yes/no buttons, title and a keypad of delete plus digits 0-9,
	 * all hidden textures with visible labels, and all at the same placeholder position. Nothing
	 * here takes _mutex, so callers must hold it or call this before rendering starts.
	 */
	public void gen_prompt_interface(){
		// Z-order layers: background at 5, button faces and title at 6, button labels at 7, so
		// labels draw above their faces.
		int i_face = 5;
		int i_zface = 6;
		int i_textface = 7;
		int i_mdrfoff = 6;
		BitmapTexture bmpt = new BitmapTexture(null,"");
		bmpt.s_x = 405.0f;
   		bmpt.s_y = 1400.0f;
   		bmpt.s_w = 600.0f;
   		bmpt.s_h = 400.0f;
   		// color and color2 are RGBA in 0..1; the keypad entries below set only color.
   		bmpt.color = new float[]{0.0f, 0.0f, 1.0f, 0.85f};
   		bmpt.color2 = new float[]{0.0f, 1.0f, 1.0f, 0.85f};
   		bmpt.resource_file = false;
   		bmpt.filename = "venue_location.png";
   		bmpt.ServiceID = "prompt_backgnd";
   		bmpt.touch_filtered = true;
   		bmpt.mode = 5;
   		bmpt.visible = false;
   		bmpt.texture_index = 0; 
   		bmpt.z_order = i_face;
   		this.bitmap_list.add(bmpt);
   		
   		bmpt = new BitmapTexture(null,"");
   		bmpt.s_x = 23.0f;
   		bmpt.s_y = 129.0f;
   		bmpt.s_w = 205.0f;
   		bmpt.s_h = 192f;
   		bmpt.color = new float[]{0.0f, 1.0f, 0.0f, 0.88f};
   		bmpt.color2 = new float[]{0.0f, 0.95f, 0.15f, 0.88f};
   		bmpt.mode = 3;
   		bmpt.z_order = i_mdrfoff;
   		bmpt.texture_index = 0;
   		bmpt.touch_filtered = true;
   		bmpt.visible = false;
   		bmpt.ServiceID = "yes_backgnd";
   		this.bitmap_list.add(bmpt);
   		
   		bmpt = new BitmapTexture(null,"");
   		bmpt.s_x = 23.0f;
   		bmpt.s_y = 129.0f;
   		bmpt.s_w = 205.0f;
   		bmpt.s_h = 192.0f;
   		bmpt.color = new float[]{1.0f, 0.0f, 0.0f, 0.88f};
   		bmpt.color2 = new float[]{0.95f, 0.15f, 0.0f, 0.88f};
   		bmpt.mode = 3;
   		bmpt.z_order = i_mdrfoff;
   		bmpt.texture_index = 0;
   		bmpt.touch_filtered = true;
   		bmpt.visible = false;
   		bmpt.ServiceID = "no_backgnd";
   		this.bitmap_list.add(bmpt);
   		
   		// The title shares the button layer and is visible even though the background is hidden.
   		TextObject txto = new TextObject("Print Ticket?", new float[]{1.0f,1.0f,1.0f,1.0f});
	   			txto.z_order = i_zface;
	   			txto.visible = true;
	   			this.tm.addText("prompt_title", txto);
		   			
   		txto = new TextObject("Yes", new float[]{1.0f,1.0f,1.0f,1.0f});
	   			txto.z_order = i_textface;
	   			txto.visible = true;
	   			this.tm.addText("prompt_yes", txto);
		   			
	   	txto = new TextObject("No", new float[]{1.0f,1.0f,1.0f,1.0f});
	   			txto.z_order = i_textface;
	   			txto.visible = true;
	   			this.tm.addText("prompt_no", txto);
	   			
	   	// keypad: delete key and digits 0-9
	   	bmpt = new BitmapTexture(null,"");
   		bmpt.s_x = 23.0f;
   		bmpt.s_y = 129.0f;
   		bmpt.s_w = 205.0f;
   		bmpt.s_h = 192f;
   		bmpt.color = new float[]{1.0f, 0.0f, 0.0f, 1.0f};
   		bmpt.mode = 3;
   		bmpt.z_order = i_mdrfoff;
   		bmpt.texture_index = 0;
   		bmpt.touch_filtered = true;
   		bmpt.visible = false;
   		bmpt.ServiceID = "del_backgnd";
   		this.bitmap_list.add(bmpt);
	   			
	   	txto = new TextObject("<", new float[]{0.0f, 0.0f, 0.0f, 1.0f});
	   			txto.z_order = i_textface;
	   			txto.visible = true;
	   			// Each keypad label is added under the same ServiceID as its background texture,
	   			// which keeps a key's face and label paired by name.
	   			this.tm.addText("del_backgnd", txto);
	   	
	   	bmpt = new BitmapTexture(null,"");
   		bmpt.s_x = 23.0f;
   		bmpt.s_y = 129.0f;
   		bmpt.s_w = 205.0f;
   		bmpt.s_h = 192f;
   		bmpt.color = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
   		bmpt.mode = 3;
   		bmpt.z_order = i_mdrfoff;
   		bmpt.texture_index = 0;
   		bmpt.touch_filtered = true;
   		bmpt.visible = false;
   		bmpt.ServiceID = "0_backgnd";
   		this.bitmap_list.add(bmpt);
	   			
	   	txto = new TextObject("0", new float[]{1.0f, 0.0f, 0.0f, 1.0f});
	   			txto.z_order = i_textface;
	   			txto.visible = true;
	   			this.tm.addText("0_backgnd", txto);
	   			
	   	bmpt = new BitmapTexture(null,"");
   		bmpt.s_x = 23.0f;
   		bmpt.s_y = 129.0f;
   		bmpt.s_w = 205.0f;
   		bmpt.s_h = 192f;
   		bmpt.color = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
   		bmpt.mode = 3;
   		bmpt.z_order = i_mdrfoff;
   		bmpt.texture_index = 0;
   		bmpt.touch_filtered = true;
   		bmpt.visible = false;
   		bmpt.ServiceID = "1_backgnd";
   		this.bitmap_list.add(bmpt);
	   			
	   	txto = new TextObject("1", new float[]{1.0f, 0.0f, 0.0f, 1.0f});
	   			txto.z_order = i_textface;
	   			txto.visible = true;
	   			this.tm.addText("1_backgnd", txto);
	   			
	   	bmpt = new BitmapTexture(null,"");
   		bmpt.s_x = 23.0f;
   		bmpt.s_y = 129.0f;
   		bmpt.s_w = 205.0f;
   		bmpt.s_h = 192f;
   		bmpt.color = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
   		bmpt.mode = 3;
   		bmpt.z_order = i_mdrfoff;
   		bmpt.texture_index = 0;
   		bmpt.touch_filtered = true;
   		bmpt.visible = false;
   		bmpt.ServiceID = "2_backgnd";
   		this.bitmap_list.add(bmpt);
	   			
	   	txto = new TextObject("2", new float[]{1.0f, 0.0f, 0.0f, 1.0f});
	   			txto.z_order = i_textface;
	   			txto.visible = true;
	   			this.tm.addText("2_backgnd", txto);
	   			
	   	bmpt = new BitmapTexture(null,"");
   		bmpt.s_x = 23.0f;
   		bmpt.s_y = 129.0f;
   		bmpt.s_w = 205.0f;
   		bmpt.s_h = 192f;
   		bmpt.color = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
   		bmpt.mode = 3;
   		bmpt.z_order = i_mdrfoff;
   		bmpt.texture_index = 0;
   		bmpt.touch_filtered = true;
   		bmpt.visible = false;
   		bmpt.ServiceID = "3_backgnd";
   		this.bitmap_list.add(bmpt);
	   			
	   	txto = new TextObject("3", new float[]{1.0f, 0.0f, 0.0f, 1.0f});
	   			txto.z_order = i_textface;
	   			txto.visible = true;
	   			this.tm.addText("3_backgnd", txto);
	   			
	   	bmpt = new BitmapTexture(null,"");
   		bmpt.s_x = 23.0f;
   		bmpt.s_y = 129.0f;
   		bmpt.s_w = 205.0f;
   		bmpt.s_h = 192f;
   		bmpt.color = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
   		bmpt.mode = 3;
   		bmpt.z_order = i_mdrfoff;
   		bmpt.texture_index = 0;
   		bmpt.touch_filtered = true;
   		bmpt.visible = false;
   		bmpt.ServiceID = "4_backgnd";
   		this.bitmap_list.add(bmpt);
	   			
	   	txto = new TextObject("4", new float[]{1.0f, 0.0f, 0.0f, 1.0f});
	   			txto.z_order = i_textface;
	   			txto.visible = true;
	   			this.tm.addText("4_backgnd", txto);
	   			
	   	bmpt = new BitmapTexture(null,"");
   		bmpt.s_x = 23.0f;
   		bmpt.s_y = 129.0f;
   		bmpt.s_w = 205.0f;
   		bmpt.s_h = 192f;
   		bmpt.color = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
   		bmpt.mode = 3;
   		bmpt.z_order = i_mdrfoff;
   		bmpt.texture_index = 0;
   		bmpt.touch_filtered = true;
   		bmpt.visible = false;
   		bmpt.ServiceID = "5_backgnd";
   		this.bitmap_list.add(bmpt);
	   			
	   	txto = new TextObject("5", new float[]{1.0f, 0.0f, 0.0f, 1.0f});
	   			txto.z_order = i_textface;
	   			txto.visible = true;
	   			this.tm.addText("5_backgnd", txto);
	   			
	   	bmpt = new BitmapTexture(null,"");
   		bmpt.s_x = 23.0f;
   		bmpt.s_y = 129.0f;
   		bmpt.s_w = 205.0f;
   		bmpt.s_h = 192f;
   		bmpt.color = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
   		bmpt.mode = 3;
   		bmpt.z_order = i_mdrfoff;
   		bmpt.texture_index = 0;
   		bmpt.touch_filtered = true;
   		bmpt.visible = false;
   		bmpt.ServiceID = "6_backgnd";
   		this.bitmap_list.add(bmpt);
	   			
	   	txto = new TextObject("6", new float[]{1.0f, 0.0f, 0.0f, 1.0f});
	   			txto.z_order = i_textface;
	   			txto.visible = true;
	   			this.tm.addText("6_backgnd", txto);
	   			
	   	bmpt = new BitmapTexture(null,"");
   		bmpt.s_x = 23.0f;
   		bmpt.s_y = 129.0f;
   		bmpt.s_w = 205.0f;
   		bmpt.s_h = 192.0f;
   		bmpt.color = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
   		bmpt.mode = 3;
   		bmpt.z_order = i_mdrfoff;
   		bmpt.texture_index = 0;
   		bmpt.touch_filtered = true;
   		bmpt.visible = false;
   		bmpt.ServiceID = "7_backgnd";
   		this.bitmap_list.add(bmpt);
	   			
	   	txto = new TextObject("7", new float[]{1.0f, 0.0f, 0.0f, 1.0f});
	   			txto.z_order = i_textface;
	   			txto.visible = true;
	   			this.tm.addText("7_backgnd", txto);
	   			
	   		bmpt = new BitmapTexture(null,"");
	   		bmpt.s_x = 23.0f;
	   		bmpt.s_y = 129.0f;
	   		bmpt.s_w = 205.0f;
	   		bmpt.s_h = 192f;
	   		bmpt.color = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
	   		bmpt.mode = 3;
	   		bmpt.z_order = i_mdrfoff;
	   		bmpt.texture_index = 0;
	   		bmpt.touch_filtered = true;
	   		bmpt.visible = false;
	   		bmpt.ServiceID = "8_backgnd";
	   		this.bitmap_list.add(bmpt);
		   			
		   	txto = new TextObject("8", new float[]{1.0f, 0.0f, 0.0f, 1.0f});
		   			txto.z_order = i_textface;
		   			txto.visible = true;
		   			this.tm.addText("8_backgnd", txto);
		   			
		   		bmpt = new BitmapTexture(null,"");
		   		bmpt.s_x = 23.0f;
		   		bmpt.s_y = 129.0f;
		   		bmpt.s_w = 205.0f;
		   		bmpt.s_h = 192.0f;
		   		bmpt.color = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
		   		bmpt.mode = 3;
		   		bmpt.z_order = i_mdrfoff;
		   		bmpt.texture_index = 0;
		   		bmpt.touch_filtered = true;
		   		bmpt.visible = false;
		   		bmpt.ServiceID = "9_backgnd";
		   		this.bitmap_list.add(bmpt);
			   			
			   	txto = new TextObject("9", new float[]{1.0f, 0.0f, 0.0f, 1.0f});
			   			txto.z_order = i_textface;
			   			txto.visible = true;
			   			this.tm.addText("9_backgnd", txto);
		   			
   		
	}

/**
 * Extends GLRenderer with signage widgets; the methods only append BitmapTexture and TextObject
 * entries to bitmap_list and tm, and each is found again later by its ServiceID or text name.
 */
	
	/**
	 * Builds one service button from the JSON: a visible base panel and title, plus hidden cap,
	 * "NEXT", "CALLING" and "IN QUEUE" overlays, all keyed by the "Service" value.
	 */
	public void gen_service_button(JSONObject data)
	{
		Log.d("jss",data.toString());
		BitmapTexture b = new BitmapTexture(null,"");
		b.s_x=405;
		b.s_y=1400;
		b.s_w=600f;
		b.s_h=400f;
		
		b.color = new float[]{0.0f,0.0f,1.0f,0.85f};
		b.color2 = new float[]{0.0f,1.0f,1.0f,0.85f};
		b.resource_file = false; 
		b.filename = "venue_location.png";
		b.ServiceID = "button_"+data.optString("Service");
		b.touch_filtered = false;
		b.mode = 5;
		b.visible=true;
		b.texture_index = 0;
		b.z_order = 3;
		bitmap_list.add(b);
		
		String title = data.optString("Title");
		// Falls back to the service name when Title is missing or empty.
		if (title.length()==0)
			title = data.optString("Service");
		
		TextObject t = new TextObject(title,new float[]{1.0f,1.0f,1.0f,1.0f});
		t.z_order = 4;
		t.visible=true;
		
		String tobjname = "button_title_"+data.optString("Service");
		Log.d("st",tobjname);
		tm.addText(tobjname,t);
		
		
		b = new BitmapTexture(null,"");
		b.s_x=23f;
		b.s_y=129f;
		b.s_w=205f;
		b.s_h=192f;
		
		b.color = new float[]{1.0f,1.0f,1.0f,1.0f};
		b.color2 = new float[]{1.0f,1.0f,1.0f,1.0f};
		
		b.mode = 3;
		b.z_order = 4;
		b.texture_index = 0;
		b.touch_filtered = false;
		b.visible = false;
		
		b.ServiceID = "button_cap_"+data.optString("Service");
		bitmap_list.add(b);
		
       
		// Needs a non-empty title: if both Title and Service are empty, charAt(0) throws
		// StringIndexOutOfBoundsException after the first panel and text are already added.
		String letter = String.format("%c", title.charAt(0)).toUpperCase();
		t = new TextObject(letter,new float[]{1.0f,0.0f,0.0f,1.0f});
		t.z_order = 5;
		t.visible=true;
		tm.addText("cap_title_"+data.optString("Service"),t);
		
		
		b = new BitmapTexture(null,"");
		b.s_x=405;
		b.s_y=1400;
		b.s_w=600f;
		b.s_h=400f;
		
		b.color = new float[]{1.0f,1.0f,1.0f,0.6f};
		b.color2 = new float[]{1.0f,1.0f,1.0f,0.6f};
		b.mode = 5;
		b.z_order = 4;
		b.resource_file = false; 
		b.filename = "venue_location.png";
		b.texture_index = 0;
		b.touch_filtered = false;
		b.visible = false;
		b.ServiceID = "nextnum_"+data.optString("Service");
		bitmap_list.add(b);
		
		
		t = new TextObject(letter,new float[]{1.0f,0.5f,0.0f,0.8f});
		t.z_order = 5;
		t.visible=true;
		tm.addText("nqueue_"+data.optString("Service"),t);
		
		t = new TextObject("NEXT",new float[]{0.0f,0.0f,0.0f,0.5f});
		t.z_order = 5;
		t.visible=true;
		tm.addText("nqueue_title_"+data.optString("Service"),t);
		
	
		b = new BitmapTexture(null,"");
		b.s_x=405;
		b.s_y=1400;
		b.s_w=600f;
		b.s_h=400f;
		
		b.color = new float[]{1.0f,1.0f,1.0f,0.6f};
		b.color2 = new float[]{1.0f,1.0f,1.0f,0.6f};
		b.mode = 5;
		b.z_order = 4;
		b.resource_file = false; 
		b.filename = "venue_location.png";
		b.texture_index = 0;
		b.touch_filtered = false;
		b.visible = false;
		b.ServiceID = "calling_"+data.optString("Service");
		bitmap_list.add(b);
		
		
		t = new TextObject(letter,new float[]{1.0f,0.5f,0.0f,0.8f});
		t.z_order = 5;
		t.visible=true;
		tm.addText("ccall_"+data.optString("Service"),t);
		
		t = new TextObject("CALLING",new float[]{0.0f,0.0f,0.0f,0.5f});
		t.z_order = 5;
		t.visible=true;
		tm.addText("ccall_title_"+data.optString("Service"),t);
		
		
		b = new BitmapTexture(null,"");
		b.s_x=405;
		b.s_y=1400;
		b.s_w=600f;
		b.s_h=400f;
		
		b.color = new float[]{1.0f,1.0f,1.0f,0.6f};
		b.color2 = new float[]{1.0f,1.0f,1.0f,0.6f};
		b.mode = 5;
		b.z_order = 4;
		b.resource_file = false; 
		b.filename = "venue_location.png";
		b.texture_index = 0;
		b.touch_filtered = false;
		b.visible = false;
		b.ServiceID = "inqueue_"+data.optString("Service");
		bitmap_list.add(b);
		
		
		t = new TextObject(letter,new float[]{1.0f,0.5f,0.0f,0.8f});
		t.z_order = 5;
		t.visible=true;
		tm.addText("inqueue_"+data.optString("Service"),t);
		
		t = new TextObject("IN QUEUE",new float[]{0.0f,0.0f,0.0f,0.5f});
		t.z_order = 5;
		t.visible=true;
		tm.addText("inqueue_title_"+data.optString("Service"),t);
		
	}
	
	
	
	/**
	 * Adds one counter unit: two panels, a section image, a lapse-time backdrop and four texts,
	 * all named with the 1-based number index2, so index 0 yields "qunit_1" and "KAUNTER 1".
	 */
	public void create_queue_unit(boolean vis,int index)
	{			
		int index2 = index;
		
		index2++;
		
		
		BitmapTexture b = new BitmapTexture(null,"");
		b.s_x=405;
		b.s_y=1400;
		b.s_w=600f;
		b.s_h=400f;
		
		b.color = new float[]{0.0f,0.0f,1.0f,0.75f};
		b.color2 = new float[]{0.0f,1.0f,1.0f,0.75f};
		b.resource_file = false; 
		b.filename = "venue_location.png";
		b.ServiceID = "qunit_"+String.valueOf(index2);
		b.touch_filtered = false;
		b.mode = 5;
		b.visible=vis;
		b.texture_index = 0;
		b.z_order = 5;
		
		// units after the fourth are placed on lower layers
		if (index>=4)
			b.z_order=-1;
		
		// Adds to bitmap_list are done under _mutex here, unlike gen_service_button and parts of
		// create_progress.
		_mutex.lock();
		bitmap_list.add(b);
		_mutex.unlock();
		
		b = new BitmapTexture(null,"");
		b.s_x=430;
		b.s_y=1425;
		b.s_w=550f;
		b.s_h=350f;
		
		b.color = new float[]{1.0f,0.5f,0.0f,0.4f};
		b.resource_file = false; 
		b.filename = "venue_location.png";
		b.ServiceID = "qunit_sub_"+String.valueOf(index2);
		b.touch_filtered = false;
		b.mode = 5;
		b.visible=vis;
		b.texture_index = 0;
		b.z_order = 6;
		
		if (index>=4)
			b.z_order=0;
		
		_mutex.lock();
		bitmap_list.add(b);
		_mutex.unlock();
		

		
		TextObject t = new TextObject("KAUNTER "+String.valueOf(index2),new float[]{1.0f,1.0f,1.0f,1.0f});
		t.z_order = 7;
		
		if (index>=4)
			t.z_order=1;
		
		t.visible=vis;
		
		String tobjname = "qunit_counter_"+String.valueOf(index2);
		tm.addText(tobjname,t);
		
		
			b = new BitmapTexture(null,"");
			
			b.color = new float[]{1.0f,1.0f,1.0f,1.0f};
			b.resource_file = false; 
			b.filename = "venue_location.png";
			b.filename = "section.png";
			b.ServiceID = "qunit_section_"+String.valueOf(index2);
			b.touch_filtered = false;
			b.mode = 5;
			b.visible=vis;
			b.texture_index = 0;
			b.z_order = 7;
			
			if (index>=4)
				b.z_order=1;
			
			_mutex.lock();
			bitmap_list.add(b);
			_mutex.unlock();
			
			 // Starting number text is "000" plus the unit number, so unit 12 gives "00012" rather
			 // than a fixed width.
			 t = new TextObject("000"+String.valueOf(index2),new float[]{1.0f,1.0f,1.0f,1.0f});
			t.z_order=6;
			
			if (index>=4)
				t.z_order=0;
			
			t.visible=vis;
			tobjname = "qunit_number_"+String.valueOf(index2);
			tm.addText(tobjname,t);
			
					b = new BitmapTexture(null,"");
					b.s_x=23f;
					b.s_y=129f;
					b.s_w=205f;
					b.s_h=192f;
					b.color = new float[]{0.25f,0.25f,0.25f,0.68f};
					b.color2 = new float[]{0.0f,0.95f,0.15f,0.88f};
					
					b.mode = 3;
					b.z_order=6;
					if (index>=4)
						b.z_order=0;
					
					b.texture_index = 0;
					b.visible= vis ;
					b.ServiceID = "lapse_backgnd_"+String.valueOf(index2);
					_mutex.lock();
					bitmap_list.add(b);
					_mutex.unlock();
					
					t = new TextObject("00:00",new float[]{1.0f,1.0f,1.0f,1.0f});
					t.z_order=7;
					if (index>=4)
						t.z_order=1;
					t.visible=vis;
					tm.addText("lapse_time_"+String.valueOf(index2),t);

	}
	
	/**
	 * Creates units 0 to total_queue_unit-1; zero or a negative count creates none, and repeated
	 * calls add duplicates under the same names.
	 */
	public void create_q_display_unit(boolean vis)
	{
		for (int i=0;i<total_queue_unit;i++)
		{
			create_queue_unit(vis,i);
		}
	}
	
	/**
	 * Builds the progress widget, the hidden "end" panel, the two border images and the delay info
	 * panel.
	 */
	public void create_progress(boolean vis)
	{
		BitmapTexture b = new BitmapTexture(null,"");
		
		b.s_x=23f;
		b.s_y=129f;
		b.s_w=205f;
		b.s_h=192f;
		b.color = new float[]{1.0f,1.0f,1.0f,0.68f};
		b.color2 = new float[]{0.0f,0.95f,0.15f,0.88f};
		
		b.mode = 3;
		b.z_order=3;
		b.texture_index = 0;
		b.visible= vis;
		b.ServiceID = "progress_backgnd";
		_mutex.lock();
		bitmap_list.add(b);
		_mutex.unlock();
		
		
		TextObject t = new TextObject("100",new float[]{1.0f,1.0f,1.0f,1.0f});
		t.z_order=4;
		t.visible=vis;
		tm.addText("progress_text",t);
		
		b = new BitmapTexture(null,"");
		
		b.s_x=23f;
		b.s_y=129f;
		b.s_w=205f;
		b.s_h=192f;
		b.color = new float[]{0.35f,0.35f,0.35f,0.65f};
		b.color2 = new float[]{0.15f,0.15f,0.15f,0.75f};
		
		b.mode = 3;
		b.texture_index = 0;
		b.z_order = 1;
		b.visible = true;
		b.visible = false;
		b.ServiceID = "end";
		b.touch_filtered = false;
		bitmap_list.add(b);
		
		
		b = new BitmapTexture(null,"");
		
		b.s_x=656f;
		b.s_y=183f;
		b.s_w=67f;
		b.s_h=123f;
		
		b.x = 0.14f;
		b.w = 0.10f;
		b.h = 0.12f;
		// Anchors the border 0.01 below the top edge in normalized units: with h 0.12, y is 1.0 -
		// 0.13 = 0.87.
		b.y = 1.0f-(b.h+0.01f);
		
		b.color = new float[]{1.0f,1.0f,1.0f,1.0f};
		
		b.mode = 3;
		b.texture_index = 0;
		b.z_order = 1;
		b.visible = true;
		b.ServiceID = "border_left";
		b.touch_filtered = false;
		bitmap_list.add(b);
		
		
		b = new BitmapTexture(null,"");
		
		b.s_x=656f;
		b.s_y=183f;
		b.s_w=67f;
		b.s_h=123f;
		
		b.x = 0.76f;
		b.w = 0.10f;
		b.h = 0.12f;
		b.y = 1.0f-(b.h+0.01f);
		
		b.color = new float[]{1.0f,1.0f,1.0f,1.0f};
		
		b.mode = 3;
		b.texture_index = 0;
		b.z_order = 1;
		b.visible = true;
		b.ServiceID = "border_right";
		// The right border reuses the left border's source rectangle, mirrored.
		b.vert_mirror = true;
		b.touch_filtered = false;
		bitmap_list.add(b);

		b = new BitmapTexture(null,"");
		
		b.s_x=23f;
		b.s_y=129f;
		b.s_w=205f;
		b.s_h=192f;
		b.color = new float[]{0.75f,0.75f,0.75f,0.55f};
		
		
		b.mode = 3;
		b.texture_index = 0;
		b.z_order = 3;
		b.visible = true;
		b.ServiceID = "delay_info";
		b.touch_filtered = true;
		bitmap_list.add(b);
		
		// The delay label text is added only when tm_created is set; the "delay_info" panel is
		// added either way.
		if (tm_created)
		{
			t = new TextObject("",new float[]{0.0f,0.0f,0.0f,0.65f});
			t.z_order=4;
			t.visible=true;
			tm.addText("delay_info_label",t);
		}
		
	}
	
	/**
	 * Parses a PHP-serialized settings map, applies the known keys to the clock fields, and
	 * optionally stores the raw string under venueid as "clock_setting".
	 */
	void set_clock_setting(String str,boolean save)
	{
		// An empty string changes nothing and is never saved; a null str throws here, outside the
		// NullPointerException catch.
		int c = str.length();
		if (c>0)
		{
			try
			{
				Log.d("debug_mesg",str);
				MixedArray map = null;
				de.ailis.pherialize.Mixed p = Pherialize.unserialize(str);
				map = p.toArray();
				if (map != null)
				{
					
					if (map.containsKey("digital_mode"))
					{
						int t = map.getInt("digital_mode");
						if (t==1)
							digital_mode = true;
						else
							digital_mode = false;
						
						Log.d("debug_mesg","digital_mode:"+digital_mode);
					}
					
					// Unlike the other flags, tawaf_direction is reset to false when its key is
					// absent, so every call re-decides it; the other fields keep their last value.
					if (map.containsKey("tawaf_direction"))
					{
						int t = map.getInt("tawaf_direction");
						if (t==1)
							tawaf_direction = true;
						else
							tawaf_direction = false;
						
						Log.d("debug_mesg","tawaf_direction:"+tawaf_direction);
					}
					else
						tawaf_direction = false;
					
					if (map.containsKey("clock_square_backgnd"))
					{
						int t = map.getInt("clock_square_backgnd");
						if (t==1)
							clock_square_backgnd = true;
						else
							clock_square_backgnd = false;
						
						Log.d("debug_mesg","clock_square_backgnd:"+clock_square_backgnd);
					}
					
					// Color.parseColor accepts forms like "#RRGGBB" or "#AARRGGBB"; an unparsable
					// value is swallowed and the previous array is kept. Example: "#80FF0000"
					// gives {1.0, 0.0, 0.0, 0.502}.
					if (map.containsKey("digital_clock_color"))
					{
						String str2 = map.getString("digital_clock_color");
						int color = 0;
						try
						{
							color = Color.parseColor(str2);
							digital_clock_color = new float[]{(float) Color.red(color) / 255, (float) Color.green(color) / 255, (float) Color.blue(color) / 255, (float) Color.alpha(color) / 255};
						}
						catch (Exception e)
						{
							
						}
					}
					
					if (map.containsKey("backgnd_color"))
					{
						String str2 = map.getString("backgnd_color");
						int color = 0;
						try
						{
							color = Color.parseColor(str2);
							backgnd_color = new float[]{(float) Color.red(color) / 255, (float) Color.green(color) / 255, (float) Color.blue(color) / 255, (float) Color.alpha(color) / 255};
						}
						catch (Exception e)
						{
							
						}
					}
					
					if (map.containsKey("backgnd_color2"))
					{
						String str2 = map.getString("backgnd_color2");
						int color = 0;
						try
						{
							color = Color.parseColor(str2);
							backgnd_color2 = new float[]{(float) Color.red(color) / 255, (float) Color.green(color) / 255, (float) Color.blue(color) / 255, (float) Color.alpha(color) / 255};
						}
						catch (Exception e)
						{
							
						}
					}
					
					if (map.containsKey("rotate_text_color"))
					{
						String str2 = map.getString("rotate_text_color");
						int color = 0;
						try
						{
							color = Color.parseColor(str2);
							rotate_text_color = new float[]{(float) Color.red(color) / 255, (float) Color.green(color) / 255, (float) Color.blue(color) / 255, (float) Color.alpha(color) / 255};
						}
						catch (Exception e)
						{
							
						}
					}
					
					
					if (map.containsKey("disable_clock_rotate"))
					{
						int t = map.getInt("disable_clock_rotate");
						if (t==1)
							disable_clock_rotate = true;
						else
							disable_clock_rotate = false;
						
						Log.d("debug_mesg","disable_clock_rotate:"+disable_clock_rotate);
					}
					
					// Saving happens only after every key was applied without a
					// NullPointerException, so a map that fails part way is applied in part but
					// not stored.
					if (save)
						mOpenHelper.save_meta_data(venueid,"clock_setting",str);
				}
			}
			catch (NullPointerException npe) { }
		}
	}

/**
 * Clock-face renderer: builds the clock layers (frame, labels, colour backing, hands) into
 * bitmap_list from the stored theme, then applies the venue clock setting.
 */

 @Override
    protected void surface_changed() {
     Message msg = new Message();
     msg.what = 306;
     mMsgHandler.sendMessage(msg);
 }
    @Override
    protected void reset_param() {

    }
    @Override
    protected void reloadsettings() {
    }
    public JSONArray get_allbanner_content() {
        return null;
    }



 @Override
 public void onPause() {

    }
 /**
  * Appends new layers to bitmap_list on each call without clearing it, so a second call adds a
  * second set of clock layers. Requires mOpenHelper and venueid to be non-null.
  */
 public void set_clock_theme() {
     MixedArray adata;
     inner_label_ontop = false;
     // Result of gen_Location() decides whether stored geometry is ignored: when true the default
     // layout is always used, even if the theme has a source rectangle.
     boolean clock_theme_enable = gen_Location();
     String serialized = mOpenHelper.get_meta_data("clock_theme", "theme_data");
     // A non-empty venueid replaces the global theme with the venue design, even if the venue
     // entry is empty.
     if (venueid.length() > 0) {
         serialized = mOpenHelper.get_meta_data("clock_venue_design", venueid);
     }
     // An empty string yields an empty MixedArray rather than null, so every key lookup below
     // misses and all default layers are built.
     if (serialized.length() > 0) {
         if (serialized.length() > 0) {
             adata = Pherialize.unserialize(serialized).toArray();
         } else
             adata = null;
     } else
         adata = new MixedArray();

     if (adata != null) {

         // A stored source_w of 0 counts as absent, so a zeroed theme falls back to the default
         // layout.
         boolean bxisted = (adata.containsKey("source_w") && adata.getFloat("source_w") != 0);
         Log.d("clock_theme", "bxisted:"+bxisted +" clock_theme_enable:" + clock_theme_enable);
         if (bxisted && !clock_theme_enable) {//use bitmap in db
             if (adata.containsKey("inner_label_ontop")) {
                 inner_label_ontop = adata.getBoolean("inner_label_ontop");
             }
             //outer_label
             BitmapTexture clock_label_layer = new BitmapTexture(null, "");
             clock_label_layer.s_x = adata.getFloat("source_x");
             // The stored source_y is shifted down by one pixel before use; stored values are not
             // taken verbatim.
             clock_label_layer.s_y = adata.getFloat("source_y") + 1;
             clock_label_layer.s_w = adata.getFloat("source_w");
             clock_label_layer.s_h = adata.getFloat("source_h");
             clock_label_layer.color = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
             clock_label_layer.resource_file = false;
             clock_label_layer.filename = "venue_location.png";
             clock_label_layer.ServiceID = "clock_label";
             // When the inner label is on top, the outer layer is re-tagged as the frame and drops
             // to z_order 1, below the inner label at 2.
             if (inner_label_ontop) {
                 clock_label_layer.ServiceID = "clock_frame";
             }
             clock_label_layer.touch_filtered = false;
             clock_label_layer.mode = 5;
             clock_label_layer.visible = true;
             clock_label_layer.texture_index = 0;
             clock_label_layer.z_order = 2;
             if (inner_label_ontop) {
                 clock_label_layer.z_order = 1;
             }
             bitmap_list.add(clock_label_layer);
             //inner_label image
             if (inner_label_ontop) {
                 BitmapTexture inner_label_layer = new BitmapTexture(null, "");
                 // The first four assignments are overwritten; only the rectangle 500,0 400x400
                 // takes effect.
                 inner_label_layer.s_x = 0;
                 inner_label_layer.s_y = 400;
                 inner_label_layer.s_w = 400;
                 inner_label_layer.s_h = 400;
                 inner_label_layer.s_x = 500;
                 inner_label_layer.s_y = 0;
                 inner_label_layer.s_w = 400;
                 inner_label_layer.s_h = 400;
                 inner_label_layer.color = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
                 inner_label_layer.resource_file = false;
                 inner_label_layer.filename = "venue_location.png";
                 inner_label_layer.ServiceID = "clock_label";
                 inner_label_layer.touch_filtered = false;
                 inner_label_layer.mode = 5;
                 inner_label_layer.visible = true;
                 inner_label_layer.texture_index = 0;
                 inner_label_layer.z_order = 2;
                 bitmap_list.add(inner_label_layer);
             }
             // roundPx defaults to 35 when absent; only the exact value 40 selects the wide
             // 255x120 rectangle, every other value uses 23,129 207x194.
             int corner = (adata.containsKey("roundPx")) ? adata.getInt("roundPx"):35;
             BitmapTexture rounded_clock_digi = new BitmapTexture(null, "");
             if(corner == 40){
                 rounded_clock_digi.s_x = 0;
                 rounded_clock_digi.s_y = 0;
                 rounded_clock_digi.s_w = 255;
                 rounded_clock_digi.s_h = 120;
             } else {
                 // Only the last group of four assignments takes effect here.
                 rounded_clock_digi.s_x = 0;
                 rounded_clock_digi.s_y = 0;
                 rounded_clock_digi.s_w = 800;
                 rounded_clock_digi.s_h = 800;
                 rounded_clock_digi.s_x = 23;
                 rounded_clock_digi.s_y = 129;
                 rounded_clock_digi.s_w = 205;
                 rounded_clock_digi.s_h = 192;
                 rounded_clock_digi.s_x = 23;
                 rounded_clock_digi.s_y = 129;
                 rounded_clock_digi.s_w = 207;
                 rounded_clock_digi.s_h = 194;
             }
            float r = 0.23f;
            float g = 0.23f;
            float b1 = 0.23f;
            // Two tints for the colour backing, color at alpha 0.68 and color2 at alpha 0.88; the
            // layer starts hidden and sits lowest at z_order 0.
            rounded_clock_digi.color = new float[]{r, g, b1, 0.68f};
            float rs1 = 0;
            float gs1 = 0.25f;
            float b2 = 0.95f;
            rounded_clock_digi.color2 = new float[]{rs1, gs1, b2, 0.88f};

             rounded_clock_digi.mode = 3;
             rounded_clock_digi.z_order = 0;
             rounded_clock_digi.texture_index = 0;
             rounded_clock_digi.visible = false;
             rounded_clock_digi.ServiceID = "clock_color";
             bitmap_list.add(rounded_clock_digi);
         } else {// make default
             // The default layout always puts the inner label on top, so the outer layer is always
             // the clock_frame here.
             inner_label_ontop = true;
             //outer_label
             BitmapTexture clock_label_layer = new BitmapTexture(null, "");
             clock_label_layer.s_x = 0;
             clock_label_layer.s_y = 0;
             clock_label_layer.s_w = 400;
             clock_label_layer.s_h = 400;
             // With the theme generator enabled, the frame is inset by one pixel on each side, 1,1
             // 398x398 instead of 0,0 400x400.
             if(clock_theme_enable) {
                 clock_label_layer.s_x = 1;
                 clock_label_layer.s_y = 1;
                 clock_label_layer.s_w = 398;
                 clock_label_layer.s_h = 398;
             }
             clock_label_layer.color = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
             clock_label_layer.resource_file = false;
             clock_label_layer.filename = "venue_location.png";
             clock_label_layer.ServiceID = "clock_label";
             if (inner_label_ontop) {
                 clock_label_layer.ServiceID = "clock_frame";
             }
             clock_label_layer.touch_filtered = false;
             clock_label_layer.mode = 5;
             clock_label_layer.visible = true;
             clock_label_layer.texture_index = 0;
             clock_label_layer.z_order = 2;
             if (inner_label_ontop) {
                 clock_label_layer.z_order = 2;
             }
             bitmap_list.add(clock_label_layer);
             //inner_label image
             BitmapTexture inner_label_layer = new BitmapTexture(null, "");
             // Only the last four assignments take effect: the rectangle 500,0 400x400, drawn at
             // z_order 3 above the frame.
             inner_label_layer.s_x = 0;
             inner_label_layer.s_y = 401;
             inner_label_layer.s_w = 400;
             inner_label_layer.s_h = 400;
             inner_label_layer.s_x = 500;
             inner_label_layer.s_y = 0;
             inner_label_layer.s_w = 400;
             inner_label_layer.s_h = 400;
             inner_label_layer.color = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
             inner_label_layer.resource_file = false;
             inner_label_layer.filename = "venue_location.png";
             inner_label_layer.ServiceID = "clock_label";
             inner_label_layer.touch_filtered = false;
             inner_label_layer.mode = 5;
             inner_label_layer.visible = true;
             inner_label_layer.texture_index = 0;
             inner_label_layer.z_order = 2;
             if (inner_label_ontop) {
                 inner_label_layer.z_order = 3;
             }
             bitmap_list.add(inner_label_layer);
             BitmapTexture rounded_clock_digi = new BitmapTexture(null, "");
             // The assignments override each other; the final rectangle is 24,130 205x192, one
             // pixel off the stored-design default of 23,129.
             rounded_clock_digi.s_x = 0;
             rounded_clock_digi.s_y = 0;
             rounded_clock_digi.s_w = 800;
             rounded_clock_digi.s_h = 800;
             rounded_clock_digi.s_x = 23;
             rounded_clock_digi.s_y = 129;
             rounded_clock_digi.s_x = 24;
             rounded_clock_digi.s_y = 130;
             rounded_clock_digi.s_w = 205;
             rounded_clock_digi.s_h = 192;
            float r = 0.23f;
            float g = 0.23f;
            float b1 = 0.23f;
            rounded_clock_digi.color = new float[]{r, g, b1, 0.68f};
            float rs1 = 0;
            float gs1 = 0.25f;
            float b2 = 0.95f;
            rounded_clock_digi.color2 = new float[]{rs1, gs1, b2, 0.88f};

             rounded_clock_digi.mode = 3;
             rounded_clock_digi.z_order = 0;
             rounded_clock_digi.texture_index = 0;
             rounded_clock_digi.visible = false;
             rounded_clock_digi.ServiceID = "clock_color";
             bitmap_list.add(rounded_clock_digi);
         }

         //clock_second
         boolean existed = (adata.containsKey("second_w") && (adata.getFloat("second_w") != 0));
         Log.d("clock_theme:second", "exist:" + existed);
         if (!existed) {// make default
             BitmapTexture clock_handle_layer = new BitmapTexture(null, "");
             // Default hands are tinted, hidden mode-3 layers; the offsets widen the raw
             // rectangle, e.g. x 618, width 23.
             clock_handle_layer.s_x = 620 - 2;
             clock_handle_layer.s_y = 400 - 1;
             clock_handle_layer.s_w = 21 + 2;
             clock_handle_layer.s_h = 182 + 11;
             clock_handle_layer.color = new float[]{1.0f, 0.5f, 0.0f, 0.5f};
             clock_handle_layer.mode = 3;
             clock_handle_layer.texture_index = 0;
             // Hands stack second 5, minute 4, hour 3, all above the face layers at 0 to 3.
             clock_handle_layer.z_order = 5;
             clock_handle_layer.ServiceID = "second";
             clock_handle_layer.visible = false;
             // second_pixel, minute_pixel and hour_pixel are set together with their hand, and are
             // overwritten by each call.
             second_pixel = 55;
             bitmap_list.add(clock_handle_layer);
         } else {//use bitmap in db
             BitmapTexture clock_handle_layer = new BitmapTexture(null, "");
             clock_handle_layer.s_x = adata.getFloat("second_x");
             clock_handle_layer.s_y = adata.getFloat("second_y");
             clock_handle_layer.s_w = adata.getFloat("second_w");
             clock_handle_layer.s_h = adata.getFloat("second_h");
             clock_handle_layer.color = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
             clock_handle_layer.resource_file = false;
             clock_handle_layer.filename = "venue_location.png";
             clock_handle_layer.ServiceID = "second";
             clock_handle_layer.touch_filtered = false;
             clock_handle_layer.mode = 5;
             clock_handle_layer.visible = true;
             clock_handle_layer.texture_index = 0;
             clock_handle_layer.z_order = 5;

             // Read without a containsKey check; a theme with second_w but no second_p depends on
             // what getFloat returns for a missing key.
             second_pixel = adata.getFloat("second_p");

             bitmap_list.add(clock_handle_layer);
         }
         //clock_minute
         boolean existedm = (adata.containsKey("minute_w") && (adata.getFloat("minute_w") != 0));
         Log.d("clock_theme:minute", "exist:" + existedm);
         if (!existedm) {// make default
             BitmapTexture clock_handle_layer = new BitmapTexture(null, "");
             clock_handle_layer.s_x = 730 - 2;
             clock_handle_layer.s_y = 83;
             clock_handle_layer.s_w = 66 + 2;
             clock_handle_layer.s_h = 510 + 5;
             clock_handle_layer.color = new float[]{1.0f, 0.85f, 0.0f, 0.75f};
             clock_handle_layer.mode = 3;
             clock_handle_layer.texture_index = 0;
             clock_handle_layer.z_order = 4;
             clock_handle_layer.ServiceID = "minute";
             clock_handle_layer.visible = false;
             minute_pixel = 150;
             bitmap_list.add(clock_handle_layer);
         } else {//use bitmap in db
             BitmapTexture clock_handle_layer = new BitmapTexture(null, "");
             clock_handle_layer.s_x = adata.getFloat("minute_x");
             clock_handle_layer.s_y = adata.getFloat("minute_y");
             clock_handle_layer.s_w = adata.getFloat("minute_w");
             clock_handle_layer.s_h = adata.getFloat("minute_h");
             clock_handle_layer.color = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
             clock_handle_layer.resource_file = false;
             clock_handle_layer.filename = "venue_location.png";
             clock_handle_layer.ServiceID = "minute";
             clock_handle_layer.touch_filtered = false;
             clock_handle_layer.mode = 5;
             clock_handle_layer.visible = true;
             clock_handle_layer.texture_index = 0;
             clock_handle_layer.z_order = 4;
             minute_pixel = adata.getFloat("minute_p");
             bitmap_list.add(clock_handle_layer);
         }
         //clock_hour
         boolean existedh = (adata.containsKey("hour_w") && (adata.getFloat("hour_w") != 0));
         Log.d("clock_theme:hour", "exist:" + existedh);
         if (!existedh) {// make default
             BitmapTexture clock_handle_layer = new BitmapTexture(null, "");
             clock_handle_layer.s_x = 329;
             clock_handle_layer.s_y = 3;
             clock_handle_layer.s_w = 151 + 3;
             clock_handle_layer.s_h = 359 + 3;
             clock_handle_layer.color = new float[]{1.0f, 0.75f, 0.0f, 0.75f};
             clock_handle_layer.mode = 3;
             clock_handle_layer.texture_index = 0;
             clock_handle_layer.z_order = 3;
             clock_handle_layer.ServiceID = "hour";
             clock_handle_layer.visible = false;
             hour_pixel = 84;
             bitmap_list.add(clock_handle_layer);
         } else {//use bitmap in db
             BitmapTexture clock_handle_layer = new BitmapTexture(null, "");
             clock_handle_layer.s_x = adata.getFloat("hour_x");
             clock_handle_layer.s_y = adata.getFloat("hour_y");
             clock_handle_layer.s_w = adata.getFloat("hour_w");
             clock_handle_layer.s_h = adata.getFloat("hour_h");
             clock_handle_layer.color = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
             clock_handle_layer.resource_file = false;
             clock_handle_layer.filename = "venue_location.png";
             clock_handle_layer.ServiceID = "hour";
             clock_handle_layer.touch_filtered = false;
             clock_handle_layer.mode = 5;
             clock_handle_layer.visible = true;
             clock_handle_layer.texture_index = 0;
             clock_handle_layer.z_order = 3;
             hour_pixel = adata.getFloat("hour_p");
             bitmap_list.add(clock_handle_layer);
         }

         // Color.parseColor throws IllegalArgumentException on a malformed string, which aborts
         // the rest of this method, including the preference write.
         if (adata.containsKey("solat_time_color") ) {
             int col = Color.parseColor(adata.getString("solat_time_color"));
            int rs,gs, b;
             int a;
             rs = Color.red(col);     //int 0-255
             gs = Color.green(col);   //int 0-255
             b = Color.blue(col);    //int 0-255
             a = Color.alpha(col);
         }

         if (adata.containsKey("solat_type_color") ) {
             int col = Color.parseColor(adata.getString("solat_type_color"));
            int rs,gs, b;
             int a;
             rs = Color.red(col);     //int 0-255
             gs = Color.green(col);   //int 0-255
             b = Color.blue(col);    //int 0-255
             a = Color.alpha(col);
         }

         if (adata.containsKey("fore_color") ) {
            int col = Color.parseColor(adata.getString("fore_color"));
            int rs,gs, b;
            int a;
            rs = Color.red(col);     //int 0-255
            gs = Color.green(col);   //int 0-255
            b = Color.blue(col);    //int 0-255
            a = Color.alpha(col);
         }

         if (adata.containsKey("backgnd_color") ) {
             int col = Color.parseColor(adata.getString("backgnd_color"));
            int r,g, b;
             int a;
             r = Color.red(col);     //int 0-255
             g = Color.green(col);   //int 0-255
             b = Color.blue(col);    //int 0-255
             a = Color.alpha(col);
             // Converts 0-255 channels to 0-1 floats in RGBA order, e.g. "#80FF0000" gives {1, 0,
             // 0, 0.502}.
             backgnd_color = new float[]{(r)/255.f,  g/255.f, b/255.f, (a)/255.f };
         }
         if (adata.containsKey("backgnd_color2") ) {
             int col = Color.parseColor(adata.getString("backgnd_color2"));
            int r,g, b;
             int a;
             r = Color.red(col);     //int 0-255
             g = Color.green(col);   //int 0-255
             b = Color.blue(col);    //int 0-255
             a = Color.alpha(col);
             backgnd_color2 = new float[]{(r)/255.f,  g/255.f, b/255.f, (a)/255.f };
         }
         // Hand colour fields keep their previous value when the key is absent; they are only
         // replaced, never reset.
         if (adata.containsKey("hour_color") ) {
             int col = Color.parseColor(adata.getString("hour_color"));
            int r,g, b;
             int a;
             r = Color.red(col);     //int 0-255
             g = Color.green(col);   //int 0-255
             b = Color.blue(col);    //int 0-255
             a = Color.alpha(col);
             hour_color = new float[]{(r)/255.f,  g/255.f, b/255.f, (a)/255.f };
         }
         if (adata.containsKey("minute_color") ) {
             int col = Color.parseColor(adata.getString("minute_color"));
            int r,g, b;
             int a;
             r = Color.red(col);     //int 0-255
             g = Color.green(col);   //int 0-255
             b = Color.blue(col);    //int 0-255
             a = Color.alpha(col);
             minute_color = new float[]{(r)/255.f,  g/255.f, b/255.f, (a)/255.f };
         }
         if (adata.containsKey("second_color") ) {
             int col = Color.parseColor(adata.getString("second_color"));
            int r,g, b;
             int a;
             r = Color.red(col);     //int 0-255
             g = Color.green(col);   //int 0-255
             b = Color.blue(col);    //int 0-255
             a = Color.alpha(col);
             second_color = new float[]{(r)/255.f,  g/255.f, b/255.f, (a)/255.f };
         }

         // Only reached when adata is non-null; marks the theme as applied both in memory and in
         // the default shared preferences.
         clock_theme_enabled = true;
         SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext()).edit();
         edit.putBoolean("clock_theme", true);
         // apply() writes asynchronously, so a read straight after may not see the value on disk,
         // though the in-memory preferences are updated.
         edit.apply();
     }

     // Runs even when no theme was loaded. The key order here is venueid then "clock_setting", the
     // reverse of the theme lookups above.
     String cs = mOpenHelper.get_meta_data(venueid, "clock_setting");

     // Null and empty strings both skip the clock setting.
     if (cs != null&&!cs.isEmpty()) {
         set_clock_setting(cs, false);
     }

 }
    
    
}
