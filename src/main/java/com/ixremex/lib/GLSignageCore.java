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

public class GLSignageCore extends GLRenderer{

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
	public boolean disable_content = true;
	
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
	public boolean doctor_list_enabled = true;
	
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
    
    
}
