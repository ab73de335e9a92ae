/*
 * Lays out and animates a prayer-time clock scene once per frame. Update takes the elapsed
 * milliseconds lTime and places sprites from texture_list and text objects from the TextManager in
 * 0..1 screen fractions, multiplying by mScreenWidth and mScreenHeight only when it hands geometry
 * to convertTextToTriangleInfo. Most cached sprite fields start null, and a frame that finds one
 * null only looks it up, so that item is first laid out on the next frame. display_mode,
 * display_style, clock_theme_enabled and alternate_theme select the layout, and negative display
 * modes switch to a rotating 24-hour dial drawn through DrawHour, DrawSecond and draw_solat_time.
 * draw_solat_small_unit can make a prayer marker follow a background tile that set_random_position
 * links to it, and set_mode cycles an important-date panel through solatcalc.imp_dates_array.
 */
package bravivex.waktusolat.com;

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
import com.ixremex.lib.DigitCountDown;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;

/**
 * Scene plugin that owns no sprites itself: it reads and mutates TextureObject and TextObject
 * instances held by texture_list, the renderer's scene sprites and the TextManager passed to
 * Update.
 */
public class ActifSolatClock extends CorePlugin {


	/**
	 * Sprites of this clock keyed by name. It must be non-null before the first Update, which
	 * calls get on it without a check. Background tiles that markers can follow are looked up in
	 * mRenderer.sceneSprite.texture_list instead.
	 */
	public ConcurrentHashMap<String, TextureObject> texture_list = null;
	/**
	 * Screen size in pixels. Both values are divisors throughout the layout, so they must be
	 * non-zero before Update runs.
	 */
	public float mScreenWidth = 320.0f;
	public float mScreenHeight = 320.0f;
	/**
	 * Clock size as a fraction of screen width. The background is drawn overall_scale+0.04 wide,
	 * so 0.9 gives a face 0.94 of the screen width.
	 */
	public float overall_scale = 1.0f;
	/**
	 * Reset to 0.06 at the start of every Update, so values set from outside last only until the
	 * next frame. It is subtracted from overall_scale to give clock_scale and halved into the
	 * xxoffset and yyoffset inset.
	 */
	protected float offset_xscale = 0.06f;
	protected float offset_yscale = 0.06f;
	/**
	 * Set to mScreenWidth each Update. A length s*wpix/mScreenWidth is s screen widths and
	 * s*wpix/mScreenHeight is the same pixel length as a fraction of height, which keeps round
	 * items square on any aspect ratio.
	 */
	public float wpix = 0;
	/**
	 * overall_scale minus offset_xscale. It sizes the hands, the clock_wise sprite and the
	 * prayer-marker grid.
	 */
	public float clock_scale;
	/**
	 * Draws the countdown digits of the important-date panel. It must be non-null whenever
	 * imp_date and the to_day text object exist, because Update calls updateView on it without a
	 * check.
	 */
	public DigitCountDown digitCountDown;
	/**
	 * Clock origin inset by half of offset_xscale, recomputed every frame; the clock label, hour
	 * format and hijri text are placed from it.
	 */
	public float xxoffset;
	public float yyoffset;
	/**
	 * move_time accumulates frame time in Update and is clamped here, so it saturates at 1000 ms
	 * by default.
	 */
	public float move_max_time = 1000.0f;
	public float move_time = 0;
	/**
	 * Clock origin in screen fractions. x_pos is read each frame into x_offset; y_pos is
	 * overwritten from top_margin at the start of each Update.
	 */
	public float x_pos = 0.0f;
	protected float y_pos = 0.0f;
	public float top_margin = 0.0f;
	public float x_origin = 0.0f;
	public float y_origin = 0.0f;
	public float y_offset = 0.0f;
	public float x_offset = 0.0f;
	public boolean forced_mode = false;

	TextureObject stop_azan = null;
	TextureObject lock_setting = null;
	TextObject hijri_cal = null;
	public TextureObject clock_backgnd = null;
	public TextureObject clock_label = null;
	TextureObject zohor_pre_notify = null;
	TextureObject zohor_notify = null;
	TextureObject zohor = null;
	TextureObject asar_pre_notify = null;
	TextureObject asar_notify = null;
	TextureObject asar = null;
	TextureObject maghrib_pre_notify = null;
	TextureObject maghrib_notify = null;
	TextureObject maghrib = null;
	TextureObject hour_format = null;
	public TextureObject clock_frame = null;
	public TextureObject zikir = null;
	TextureObject disp_mode = null;
	TextureObject roundrect = null;
	public TextureObject zikir_back = null;
	TextureObject qiblat = null;
	TextureObject imp_date = null;
	/**
	 * Color passed to the roundrect sprite behind the zikir icon; the default is a translucent
	 * grey.
	 */
	public float[] next_notification_status = {0.45f, 0.45f, 0.45f, 0.45f};
	TextureObject clock_wise = null;
	TextureObject isyak_pre_notify = null;
	TextureObject isyak_notify = null;
	TextureObject isyak = null;
	TextureObject solat_old_display = null;
	TextureObject fajr_pre_notify = null;
	TextureObject fajr_notify = null;
	TextureObject fajr = null;
	TextureObject dhuha_notify = null;
	TextureObject syuruk_notify = null;
	TextureObject sahur_notify = null;
	TextureObject tahajud_notify = null;
	TextureObject tahajud = null;
	TextureObject sahur = null;
	TextureObject syuruk = null;
	TextureObject dhuha = null;
	public TextureObject action_ball = null;
	public TextureObject quran_icon = null;
	public TextureObject qiblat_icon = null;
	public TextureObject arrow_down = null;
	public TextureObject hour = null;
	public TextureObject minute = null;
	public TextureObject second = null;
	TextureObject clock_label_small = null;
	TextureObject jabbar = null;
	/**
	 * When true, the clock face switches to themed sprites (clock_backgnd2, clock_label_small,
	 * clock_middle and related items) instead of the default background and frame.
	 */
	public boolean clock_theme_enabled = false;
	/**
	 * When true, the arrow and action ball are hidden.
	 */
	public boolean snapshot = false;
	public TextureObject backgnd_img_1 = null;
	TextureObject next_item = null;
	TextureObject previous_item = null;
	TextureObject silent_mode = null;
	TextureObject solat_type = null;
	TextObject zikir_count = null;
	TextObject lock_setting_label = null;
	TextObject hour_format_label = null;
	TextObject zohor_label = null;
	TextObject day_label = null;
	TextureObject location = null;
	public TextObject action_ball_label = null;
	TextObject zohor_value = null;
	/**
	 * Name of the current prayer. draw_solat_time highlights the marker whose prayerText equals it
	 * exactly, for example "Subuh" for the fajr sprites.
	 */
	public String waktustr = "";
	/**
	 * Time text shown in the important-date panel in place of the date when imode is 0 or
	 * forced_style is set.
	 */
	public String ActiveAzanTime = "";
	public String ActiveAzanStr = "";
	/**
	 * Countdown text for the panel. Its length from 1 to 8 characters picks the to_day box width,
	 * and the string itself goes to digitCountDown.
	 */
	public String CountUpDownTime = "";
	float overall_zikr_scale = 1.0f;
	/**
	 * Row of the pivot inside each hand texture, in texture pixels. Each hand is shifted so that
	 * this row sits on the clock centre, the fraction pixel/s_hh of the hand's height below the
	 * pivot.
	 */
	public float second_pixel = 0.0f;
	public float minute_pixel = 0.0f;
	public float hour_pixel = 0.0f;
	float y_zikr_offset = 0.0f;
	float x_zikr_offset = 0.0f;
	/**
	 * Optional colors; when any of them is null, Update and draw_solat_small_unit fall back to
	 * built-in defaults.
	 */
	public float[] theme_color = null;
	public float[] theme_color2 = null;
	public float[] fore_color = null;
	public float[] solat_time_color = null;
	public float[] hour_color = null;
	public float[] minute_color = null;
	public float[] second_color = null;
	/**
	 * Applied as color2 of every <prayer>_color overlay sprite.
	 */
	public float[] solat_type_color = {0f,0.95f,0.15f, 0.28f};
	/**
	 * Size of the atlas in pixels, used to turn the 200x200 pixel region of imp_date into 0..1
	 * texture coordinates.
	 */
	public float texture_h = 1.0f;
	public float texture_w = 1.0f;
	float x_zikr_pos = 0.0f;
	float y_zikr_pos = 0.0f;
	public boolean zikr_started = false;
	/**
	 * Beads with index below tasbih_counter are drawn as counted. For example 10 marks beads 0 to
	 * 9 out of 33.
	 */
	public int tasbih_counter = 0;
	/**
	 * Level beads with index up to tasbih_level are lit, so level 0 already lights the first of
	 * the three.
	 */
	public int tasbih_level = 0;
	/**
	 * Hides the clock items while true; Update clears it on every frame in which zikr_started is
	 * false.
	 */
	private boolean hide_items = false;
	/**
	 * Layout selector. Negative values turn on the 24-hour dial (-1 freezes it, -2 rotates the
	 * frame), 1 uses fixed screen positions for the markers, and 2, 3 and 4 collapse the markers,
	 * lock and hour-format icons to zero size.
	 */
	public int display_mode = 0;
	public boolean prefEnglish = true;
	private float bottom_offset = 0.135f;
	/**
	 * Shows the stop-azan button and its label while true.
	 */
	public boolean media_playing = false;
	/**
	 * When set, the next Update zeroes move_lapse of the markers, lock and hour-format icons, then
	 * clears the flag at the end of that frame.
	 */
	public boolean reset_animation = false;
	/**
	 * Turns the notification icons bright when true and also gates lock_setting visibility.
	 */
	public boolean azan_notify = true;
	/**
	 * Sub-style used with display_mode 4 to size the old-style display and to hide hands, location
	 * and hijri text for some styles.
	 */
	public int display_style = 0;
	/**
	 * When true the second hand jumps in whole seconds; otherwise the milliseconds are added for a
	 * smooth sweep.
	 */
	public boolean second_step = false;
	/**
	 * Prayer calculator supplying times, hijri month names and the important-dates array. Update
	 * reads it without a null check in negative display modes and in the date panel.
	 */
	public DSolatCalc solatcalc = null;
	
	public int mode = 0;
	float loop_lapsed = 0;
	
	/**
	 * Shows the silent-mode icon and its two labels.
	 */
	public boolean bSilentMode = false;
	/**
	 * Pins set_mode to imode 0, replaces the panel's date with ActiveAzanTime and makes the
	 * solat_type icon blink.
	 */
	public boolean forced_style = false;
	/**
	 * Milliseconds since the last blink toggle of solat_type; it wraps at 350.
	 */
	float forced_blink_duration = 0;
	
	/**
	 * Vertical offset in atlas pixels of the 200x200 region drawn by imp_date.
	 */
	public float yy_offset = 0f;
	/**
	 * Narrows the themed clock label enlargement from 0.15 to 0.10 and keeps clock_frame visible
	 * under the theme.
	 */
	public boolean inner_label_ontop  = false;
	
	/**
	 * Milliseconds into the 60-second panel cycle driven in Update.
	 */
	private float mode_time_lapse = 0;
	/**
	 * Panel mode actually in force: 0 shows the active azan time and countdown, and nonzero values
	 * show entry imp_date_index of imp_dates_array.
	 */
	private int imode = 0;
	/**
	 * Index into solatcalc.imp_dates_array, advanced by one, wrapping to 0, on each change to a
	 * nonzero mode.
	 */
	public int imp_date_index = 0;
	/**
	 * Read from an entry's "quadrant" key on later mode changes, 0 when the key is absent.
	 */
	public int quadrant = 0;
	public String days_string = "days";
	public String day_string = "days";
	/**
	 * Marks that the first nonzero mode change has already built its message; later changes read
	 * the quadrant instead.
	 */
	private boolean imp_texture_generated = false;

	/**
	 * Combined with action_ball.visible each frame; once it is false the ball stays hidden until
	 * something sets visible back to true.
	 */
	public boolean action_ball_visible = true;
	public String language = "english";
	public String tag = "solatClock";
	/**
	 * Together with a negative display_mode, switches to the white rotating 24-hour face.
	 */
	public boolean alternate_theme = false;
	/**
	 * Frame time summed and reset to 0 whenever it passes 5000 ms at the end of Update.
	 */
	private long cummulative_lapse = 0;
	/**
	 * Forwarded to digitCountDown.countDown on every panel update.
	 */
	public boolean countDown = false;
	/**
	 * Renderer whose scene sprites hold the background tiles and whose screen size is used for
	 * tile-linked markers.
	 */
	public GLRenderer mRenderer;

    /**
     * Only stores the renderer; texture_list, solatcalc and digitCountDown must be assigned before
     * Update is called.
     */
    public ActifSolatClock(GLRenderer renderer) {
		mRenderer = renderer;
    }
    /**
     * Links the sprite named firstText to a random unused background tile named backgnd_XX_YY,
     * with X in 0..xmax and Y in 0..ymax. Used tiles are tracked by key in map, which is returned
     * as the same instance. After 150 draws that all hit used keys it gives up and links nothing.
     * The link is only made through the map key, so a tile name that is absent from the scene can
     * still be linked. glitter_on is not read.
     */
    Map set_random_position(Map map, String firstText, int xmax, int ymax, boolean glitter_on, boolean animated)
	{
		int count = 0;
		do
		{
			// Two separate Random instances give each coordinate an inclusive range, for example
			// xmax 3 and ymax 2 give 12 possible tiles.
			int px = new Random().nextInt(xmax+1);
			int py = new Random().nextInt(ymax+1);

			// Coordinates are zero-padded to two digits, so px 7 and py 12 give "backgnd_07_12".
			String si ="backgnd_" + String.format("%02d", px) +"_"+ String.format("%02d", py);
			// Only key presence matters; the stored Object is a placeholder.
			if (map.get(si) == null)
			{
				TextureObject ti = mRenderer.sceneSprite.texture_list.get(si);
				if (ti != null)
				{
					// Zeroing the saved position and shifts makes draw_solat_small_unit reseed the
					// drift from the tile's current x and y and draw new random shifts.
					ti.temp_x = 0.0f;
					ti.temp_y = 0.0f;
					ti.x_shift = 0;
					ti.y_shift = 0;
				}
				map.put(si,new Object());
				// Setting linkObj makes draw_solat_small_unit place this marker over the tile from
				// now on; animated chooses drifting or static placement.
				TextureObject t = mRenderer.sceneSprite.texture_list.get(firstText);
				if (t != null)
				{
					t.linkObj = si;
					t.animated = animated;
				}
				// The loop stops at the first free tile, so one call links at most one tile.
				break;
			}
			// Each failed draw counts, so a map that already holds most tiles can end without a
			// link.
			count++;
		}while (count < 150);

		return map;
	}

	/**
	 * Starts a randomized transition effect on the full-screen background image, if that sprite
	 * exists in the scene.
	 */
	@Override
	public void onSettingParameterWhenDone()
	{
		String sp = tag;
		// Looked up in the renderer's scene, not in texture_list.
		TextureObject backgnd = mRenderer.sceneSprite.texture_list.get("backgnd_img_1");
		if (backgnd != null)
		{
			// Horizontal overscan that keeps a square image covering the full height. On
			// 1080x1920, scale is 840/1080, about 0.778, so the span runs from -0.389 to 1.389,
			// which is 1.778 screen widths or 1920 pixels.
			float scale = (mScreenHeight-mScreenWidth)/mScreenWidth;
			TransitionObject transition_obj = new TransitionObject(mRenderer,"backgnd", backgnd,  -scale/2.0f, 0.0f, 1.0f+scale/2.0f, 1.0f);
			// Ranges: shader 0..3, grid columns 1..12, rows 1..10, direction 0..4, wave column
			// 0..11, psi column 0..5, channel 0..1.
			int shader_selector = new Random().nextInt(4);
			int grid_col = new Random().nextInt(12)+1;
			int grid_row = new Random().nextInt(10)+1;
			int direction = new Random().nextInt(5);
			int fx_wave_col = new Random().nextInt(12);
			int fx_psi_col = new Random().nextInt(6);
			int channel_select = new Random().nextInt(2);
			// max_shader_selector is 0..5; only the values 2 and 5 pass this test and force an 8x4
			// grid.
			int max_shader_selector = new Random().nextInt(6);
			if (max_shader_selector != 0 && max_shader_selector != 1 && max_shader_selector != 3 && max_shader_selector != 4)
			{
				grid_col = 8;
				grid_row = 4;
			}
			// The unnamed random argument is drawn from 0..6. The last argument, 1.60f, is passed
			// as a constant.
			transition_obj.do_transition(sp, shader_selector, new Random().nextInt(7), grid_col, grid_row, direction, fx_wave_col, fx_psi_col, channel_select, 1.60f);
			if (grid_col >= 4 && grid_row >= 4)
			{
				Collections.synchronizedMap(new HashMap<>());
			}
		}
	}
	
	/**
	 * Formats a hijri date as the day number, a space and the month name. month is 1-based, so
	 * month must lie within 1..hijri_months.length.
	 */
	String to_hijri(DSolatCalc solatcalc, int date, int month)
	{
		// Zero in either field means no date and yields an empty string.
		if (date == 0)
			return "";
		if (month == 0)
			return "";
		// For date 15 and month 9 this gives "15 " followed by hijri_months[8].
		String scalendar = String.valueOf(date)+" "+solatcalc.hijri_months[month-1];
		return scalendar;
	}
	
	/**
	 * Applies a requested panel mode. It acts only when i differs from the current imode, so
	 * Update can call it every frame while a threshold holds without advancing the index again.
	 */
	void set_mode(int i)
	{
		if (i != imode)
		{
			imode = i;
			// forced_style overrides any request, so the important-date entries are skipped.
			if (forced_style)
				imode = 0;
			
			// The solatcalc.imp_dates_array access needs solatcalc to be non-null here.
			if (imode != 0 && imode > 0 && solatcalc.imp_dates_array != null)
			{
				// Advances and wraps the index. With 3 entries, index 2 becomes 3 and then resets
				// to 0. With an empty array it stays 0 and getJSONObject throws, which the catch
				// swallows.
				if (imp_date_index < solatcalc.imp_dates_array.length())
					imp_date_index +=1;
				if (imp_date_index >= solatcalc.imp_dates_array.length())
					imp_date_index = 0;
				
				try
				{
					// The first nonzero change only builds the message for the current entry; it
					// does not read the quadrant.
					if (imp_texture_generated == false)
					{
						imp_texture_generated = true;
						Message msg = new Message();
				        msg.what = 4000;
				        msg.obj = solatcalc.imp_dates_array.getJSONObject(imp_date_index);
					}
					else
					{
						// Later changes read the entry's quadrant, defaulting to 0 when the key is
						// absent.
						if (solatcalc.imp_dates_array.getJSONObject(imp_date_index).has("quadrant"))
							quadrant = solatcalc.imp_dates_array.getJSONObject(imp_date_index).optInt("quadrant");
						else
							quadrant = 0;
					}
				}
				catch (JSONException ex)
				{
				}
			}
		}
	}
	
	/**
	 * Places the numeral sprite "hour"+h on the 24-hour ring, or only hides it when rotating_mode
	 * is false. hf is the current time in decimal hours; wpix and hpix receive the frame's width
	 * and height as screen fractions, shadowing the field of the same name. The ring's centre x is
	 * fixed at 0.5 of the screen, so the x_pos argument is not used.
	 */
	void DrawHour(boolean rotating_mode, int h, double hf, float x_pos, float y_pos, float wpix, float hpix)
	{
		// 24-hour dial: hour numbers placed on a circle and rotated with the time
		double ffh = hf - h + 6.0;
		// Numerals 1 to 24 are separate sprites; a missing one is skipped.
		TextureObject hour = texture_list.get("hour"+h);
		if (hour != null)
		{
			// Visibility is written even when nothing is laid out, so turning the dial off hides
			// every numeral it is called for.
			hour.visible = rotating_mode;
			if (rotating_mode == true)
			{
				// Pixel size of the atlas region, so the numeral keeps its aspect ratio; 651 and
				// 1.44 scale it against the frame width.
				float actual_w = hour.s_width * (hour.s_w-hour.s_x);
				float actual_h = hour.s_height*(hour.s_h-hour.s_y);
				float aspect_ratio = actual_w/actual_h;
		    	float size_xpix = 651;
				float item_w = actual_w/size_xpix*1.4399999f*wpix;
				float item_h = 0.8f*item_w/aspect_ratio;
				// Each hour is 15 degrees. When hf equals h, ffh is 6 and da is 90 degrees, so the
				// current hour's numeral sits straight along +y from the centre; each later hour
				// moves it back 15 degrees.
				double da = ffh * Math.PI * 360.0 / 24.0 / 180.0;
				// Ring diameter 0.722 of the frame width, with the height converted so the ring is
				// round in pixels.
				float grad_width = 0.722f*wpix;
				float grad_height = grad_width * mScreenWidth/mScreenHeight;
				hour.mScreenWidth = mScreenWidth;
				hour.mScreenHeight = mScreenHeight;
				// The radius in pixels divided back by the screen size gives grad_width/2 as a
				// fraction, about 0.361 frame widths.
				double radius_x = grad_width/2.0f*mScreenWidth;
				double radius_y = grad_height/2.0f*mScreenHeight;
				// The subtractions cancel inside convertTextToTriangleInfo, which centres a
				// numeral of size item_w by item_h on the ring point (0.5 + r·cos, frame centre +
				// r·sin).
				float h_x = (float)(Math.cos(da)*radius_x/mScreenWidth) + 0.5f - grad_width/2.0f;
				float h_y_pos = y_pos + hpix/2.0f + (float)(Math.sin(da)*radius_y/mScreenHeight) - grad_height/2.0f;
				hour.z_order = 2;
				// z_order 2 puts numerals above the frame, which uses z_order 1 in the rotating
				// theme.
				hour.convertTextToTriangleInfo((h_x-(item_w-grad_width)/2.0f)*mScreenWidth, (h_y_pos-(item_h-grad_height)/2.0f)*mScreenHeight, item_w*mScreenWidth, item_h*mScreenHeight, hour.s_x, hour.s_y, hour.s_w, hour.s_h, hour.color);
			}
		}
	}
	
	/**
	 * Places second mark h (1..12, standing for second 5h) on a 60-unit ring of 0.422 frame
	 * widths, or only hides it. hf is the current time in seconds.
	 */
	void DrawSecond(boolean rotating_mode, int h, double hf, float x_pos, float y_pos, float wpix, float hpix)
	{
		// second marks (every 5 seconds) placed on a circle and rotated with the time
		double ffh = hf - 5*h + 15.0;
		// The local is named hour, but it holds the "second"+h sprite.
		TextureObject hour = texture_list.get("second"+h);
		if (hour != null)
		{
			hour.visible = rotating_mode;
			if (rotating_mode == true)
			{
				float actual_w = hour.s_width * (hour.s_w-hour.s_x);
				float actual_h = hour.s_height*(hour.s_h-hour.s_y);
				float aspect_ratio = actual_w/actual_h;
		    	float size_xpix = 651;
				float item_w = actual_w/size_xpix*1.4399999f*wpix;
				float item_h = 0.8f*item_w/aspect_ratio;
				// ffh = hf - 5h + 15, so when hf equals 5h the mark is at 90 degrees, matching
				// DrawHour. For h 3 at hf 0, ffh is 0 and the mark sits along +x.
				double da = ffh * Math.PI * 360.0 / 60.0 / 180.0;
				float grad_width = 0.422f*wpix;
				float grad_height = grad_width * mScreenWidth/mScreenHeight;
				hour.mScreenWidth = mScreenWidth;
				hour.mScreenHeight = mScreenHeight;
				double radius_x = grad_width/2.0f*mScreenWidth;
				double radius_y = grad_height/2.0f*mScreenHeight;
				float h_x = (float)(Math.cos(da)*radius_x/mScreenWidth) + 0.5f - grad_width/2.0f;
				float h_y_pos = y_pos + hpix/2.0f + (float)(Math.sin(da)*radius_y/mScreenHeight) - grad_height/2.0f;
				hour.z_order = 2;
				// Disables the sprite's own animation so the computed position is drawn as is.
				hour.disable_animate = true;
				hour.convertTextToTriangleInfo((h_x-(item_w-grad_width)/2.0f)*mScreenWidth, (h_y_pos-(item_h-grad_height)/2.0f)*mScreenHeight, item_w*mScreenWidth, item_h*mScreenHeight, hour.s_x, hour.s_y, hour.s_w, hour.s_h, hour.color);
			}
		}
	}
	
	/**
	 * Per-frame layout. It updates the timers, lays out the corner controls, reads the wall clock
	 * once, builds the important-date panel, then the clock face and its decorations, then the
	 * prayer markers through draw_solat_time, and finally the hour, minute and second hands. Later
	 * blocks read values set by earlier ones: the frame box, clock_label's pivot and the reused w2
	 * and h2. lTime is the frame's elapsed time in milliseconds.
	 */
	public void Update(TextManager textmanager, long lTime)
	{
		// Panel cycle of 60 s: the thresholds are tested from the largest down, so 15–30 s selects
		// mode 1, 30–45 s mode 2, 45–60 s mode 3, and past 60 s the timer restarts at mode 0.
		mode_time_lapse +=lTime;
		cummulative_lapse += lTime;
		// the important-date panel switches its content every 15 seconds
		if (mode_time_lapse > 60000.0f)
		{
			// Resetting before set_mode(0) starts the next cycle at zero.
			mode_time_lapse = 0.0f;
			set_mode(0);
		}
		else if (mode_time_lapse > 45000.0f)
			set_mode(3);
		else if (mode_time_lapse > 30000.0f)
			set_mode(2);
		else if (mode_time_lapse > 15000.0f)
			set_mode(1);

		// playWindowWidth/playWindowWidth is 1, so the x and y pixel scales below both equal
		// clock_scale, and the inset terms reduce to offset_xscale/2, which is 0.03.
		float playWindowWidth = mScreenWidth;

		// The wpix field becomes the screen width here; several later blocks declare a local wpix
		// that shadows it.
		wpix = mScreenWidth;
		// The vertical origin follows top_margin on every frame.
		y_pos = top_margin;
		offset_xscale = 0.06f;
		offset_yscale = 0.06f;
		
		move_time+= lTime;
		if (move_time > move_max_time)
			move_time = move_max_time;

		// With overall_scale 0.9, clock_scale is 0.84 and xxoffset is x_pos + 0.03.
		x_offset = x_pos;
		y_offset = y_pos;	
		x_zikr_offset = x_zikr_pos;
		y_zikr_offset = y_zikr_pos;
		clock_scale = overall_scale-offset_xscale;
		float clock_ypix_scale = clock_scale*(playWindowWidth/playWindowWidth);
		float clock_xpix_scale = clock_scale*(playWindowWidth/playWindowWidth);
		float zikr_scale = overall_zikr_scale-offset_xscale;
		xxoffset = x_offset+offset_xscale*playWindowWidth/(playWindowWidth*2.0f);
		yyoffset = y_offset+offset_xscale*playWindowWidth/(playWindowWidth*2.0f);
		float zikr_x = x_zikr_offset+offset_xscale*playWindowWidth/(playWindowWidth*2.0f);
		// The zikr y inset divides by the height rather than the width, so it is 0.03·W/H instead
		// of 0.03.
		float zikr_y = y_zikr_offset+offset_xscale*playWindowWidth/(mScreenHeight*2.0f);

		// roundrect is used later only while the zikir icon exists.
		if (roundrect == null)
			roundrect = this.texture_list.get("roundrect");
		
		// Old-style display: shown only in display_mode 4, with a box chosen by display_style. The
		// default height is 0.8 screen widths expressed as a height fraction.
		if (solat_old_display != null)
		{
			if (display_mode == 4)
				solat_old_display.visible = true;
			else
				solat_old_display.visible = false;
			// Default height: 0.80·W/H, for example 0.45 on 1080x1920.
			float h = 0.80f*mScreenWidth/mScreenHeight;
			float w;
			float x_pos2;
			float y_pos2 = 0.10505f+bottom_offset;
			// Styles 0 and 1 also replace the default y; the other styles keep 0.10505 +
			// bottom_offset.
			switch(display_style)
			{
			case 0:
				x_pos2 = 0.10f;
				y_pos2 = bottom_offset;
				w = 0.80f;
				h = 0.70f;
				break;
			case 1:
				x_pos2 = 0.05f;
				y_pos2 = bottom_offset+0.1f;
				w = 0.90f;
				h = 0.107200004f;
				break;
			case 4:
				// Keeps a 250:425 pixel aspect: on 1080x1920 with h 0.45, w is about 0.47 and x
				// about 0.265, centred.
				w = 250.0f*h/425.0f*mScreenHeight/mScreenWidth;
				x_pos2 = (1.0f-w)/2.0f;
				break;
			case 14:
			case 17:
				// Styles 14 and 17 attach a thin strip 0.134·h wide to the right edge, and 15 and
				// 16 to the left edge.
				w = 0.134f*h;
				x_pos2 = 1.0f-w;
				break;
			case 15:
			case 16:
				w = 0.134f*h;
				x_pos2 = 0.0f;
				break;
			default:
				w = 0.80f;
				x_pos2 = 0.10f;
				break;
			}
			// A fresh 75% alpha white replaces any color set elsewhere on every frame.
			solat_old_display.color = new float[]{1.0f, 1.0f, 1.0f, 0.75f};
			solat_old_display.convertTextToTriangleInfo(x_pos2* mScreenWidth, y_pos2* mScreenHeight, w* mScreenWidth, h* mScreenHeight, solat_old_display.s_x, solat_old_display.s_y, solat_old_display.s_w, solat_old_display.s_h, solat_old_display.color);
			
		}
		else solat_old_display = this.texture_list.get("solat_old_display");
		
		// Same overscan as the transition: on 1080x1920 the image is drawn 1920 px wide starting
		// at -420 px, so it is square, fills the height and is centred.
		if (backgnd_img_1 != null)
		{
			float x = 0;
			float y = 0;
			float wpix = 1.0f;
			float hpix = 1.0f;
			// The local wpix here is the image width, not the field.
			float z = (mScreenHeight-mScreenWidth)/mScreenWidth;
			x = -z/2.0f;
			wpix += z;
			y = 0.0f;
			x*= mScreenWidth;
			y*=mScreenHeight;
			wpix*=mScreenWidth;
			hpix*=mScreenHeight;
			backgnd_img_1.convertTextToTriangleInfo(x, y, wpix, hpix, backgnd_img_1.s_x, backgnd_img_1.s_y, backgnd_img_1.s_w, backgnd_img_1.s_h, backgnd_img_1.color);
		}
		else backgnd_img_1 = this.texture_list.get("backgnd_img_1");
		
		
		// Zikir panel: a square of overall_zikr_scale screen widths, visible only while
		// zikr_started, positioned from the y=1 edge down by y_zikr_offset.
		if (zikir_back != null)
		{
			if (zikr_started == true)
				zikir_back.setVisible();
			else
				zikir_back.setInvisible();
			float x = x_zikr_offset;
			// this.wpix is needed because the local wpix declared just below shadows the field.
			float y = 1.0f - y_zikr_offset - overall_zikr_scale*this.wpix/mScreenHeight;
			float wpix = overall_zikr_scale*this.wpix/mScreenWidth;
			float hpix = overall_zikr_scale*this.wpix/mScreenHeight;

			zikir_back.convertTextToTriangleInfo(x* mScreenWidth, y* mScreenHeight , wpix* mScreenWidth, hpix* mScreenHeight, zikir_back.s_x, zikir_back.s_y, zikir_back.s_w, zikir_back.s_h, zikir_back.color);
			// The count text follows the panel's visibility and shows tasbih_counter.
			if (zikir_count != null)
			{
				if (zikir_back.visible == true)
					zikir_count.setVisible();
				else
					zikir_count.setInvisible();
				// putText updates the text only; its box is set from the panel below.
				String text = String.valueOf(tasbih_counter);
				textmanager.putText("zikir_count", text);
				wpix = overall_zikr_scale*this.wpix/mScreenWidth;
				hpix = overall_zikr_scale*this.wpix/mScreenHeight;
				// Insets the text 0.215 of the panel width and 0.2 of its height from the panel
				// origin, with a box 0.6 wide and 0.7 high.
				x += wpix*0.43f/2.0f;
				y = 1.0f - y_zikr_offset - hpix + hpix*0.40f/2.0f;
				zikir_count.x = x;
				zikir_count.y = y;
				zikir_count.w = 0.6f*wpix;
				zikir_count.h = hpix-hpix*0.3f;
			}
			else zikir_count = textmanager.getObject("zikir_count");
		}
		else zikir_back = this.texture_list.get("zikir_back");
		
		// Fixed top-row icon. The height 0.14·W/H matches 0.14 screen widths in pixels, while the
		// width is 0.119.
		if (qiblat_icon != null)
		{
			float x = 0.45f;
			float y = 0.0215f;
			float wpix = 0.119f;
			float hpix = 0.14f*mScreenWidth/mScreenHeight;
			x *= mScreenWidth;
			y *= mScreenHeight;
			wpix *= mScreenWidth;
			hpix *=mScreenHeight;
			qiblat_icon.convertTextToTriangleInfo(x, y, wpix, hpix, qiblat_icon.s_x, qiblat_icon.s_y, qiblat_icon.s_w, qiblat_icon.s_h, qiblat_icon.color);
		}
		else qiblat_icon = this.texture_list.get("qiblat_icon");
		
		// Square icon 0.14 screen widths on a side, left of the qiblat icon.
		if (quran_icon != null)
		{
			float x = 0.315f;
			float y = 0.0215f;
			float wpix = 0.14f;
			float hpix = 0.14f*mScreenWidth/mScreenHeight;
			x *= mScreenWidth;
			y *= mScreenHeight;
			wpix *= mScreenWidth;
			hpix *=mScreenHeight;
			quran_icon.convertTextToTriangleInfo(x, y, wpix, hpix, quran_icon.s_x, quran_icon.s_y, quran_icon.s_w, quran_icon.s_h, quran_icon.color);
		}
		else quran_icon = this.texture_list.get("quran_icon");
		
		// Action button: a 0.14-wide square, 0.005 from the y=1 edge at x 0.835, or moved to the
		// origin when go_invisible is set.
		if (action_ball != null)
		{
			// The height fraction equal to 0.14 screen widths, which makes the ball square.
			float action_ball_width = 0.14f*mScreenWidth/mScreenHeight;
			float y_pos = 1.0f-(0.005f+action_ball_width);
			float action_ball_x;
			// go_invisible parks the ball at the origin instead of hiding it.
			if (action_ball.go_invisible == true)
			{
				action_ball_x = 0f;
				y_pos = 0.0f;
			}
			else action_ball_x = 0.835f;
			
			// Visibility can only be cleared here; the silent-mode block may set it true again
			// later in the same frame.
			if (action_ball.visible == true)
				action_ball.visible = action_ball_visible;

			if (action_ball_label != null)
			{
				action_ball_label.visible = action_ball.visible;
				textmanager.mScreenHeight = mScreenHeight;
				// Width is 0.063 per character, capped at 0.112: "A" gives 0.063, "OK" is capped.
				// An empty label gives 0, which is the case that shows arrow_down.
				action_ball_label.w =  action_ball_label.text.length() * 0.063f;
				if (action_ball_label.w > 0.112f)
					action_ball_label.w = 0.112f;
				action_ball_label.x =  0.07f-action_ball_label.w/2.0f+action_ball_x;
				
				action_ball_label.y =  y_pos + action_ball_width*0.4f/2.0f;
				action_ball_label.h = action_ball_width-action_ball_width*0.4f;
				// The arrow appears only when the ball is visible, the label is empty and no
				// snapshot is being taken.
				if (arrow_down != null)
				{
					if (action_ball.visible == false)
						arrow_down.setInvisible();
					else if (action_ball_label.w == 0f)
						arrow_down.visible = true;
					else
						arrow_down.visible = false;

					if (snapshot == true)
						arrow_down.visible = false;
					// A 0.07-wide arrow centred in the ball and rotated -π/2 about its own centre.
					float arrow_hpix = action_ball_width*0.5f;
					float arrow_x = action_ball_x+0.07f-0.035f;
					float arrow_y = y_pos+action_ball_width/2.0f-arrow_hpix/2.0f;
					arrow_down.o_x = arrow_x+0.035f;
					arrow_down.o_y = arrow_y+arrow_hpix/2.0f;
					arrow_down.angle = -1.5707964f;
					arrow_down.convertTextToTriangleInfo(arrow_x* mScreenWidth, arrow_y* mScreenHeight, 0.07f* mScreenWidth, arrow_hpix* mScreenHeight, arrow_down.s_x, arrow_down.s_y, arrow_down.s_w, arrow_down.s_h, arrow_down.color);
					
				}
				else arrow_down = this.texture_list.get("arrow_down");
			}
			else action_ball_label = textmanager.getObject("action_ball_label");
			
			// While not touch-filtered, the ball spins about its centre once every 600 ms: 150 ms
			// into the loop gives π/2.
			if (action_ball.touch_filtered == false)
			{
				action_ball.o_x =  0.07f+action_ball_x;
				action_ball.o_y =  action_ball_width/2.0f+y_pos;
	        	loop_lapsed +=lTime;
	        	if (loop_lapsed >= 600.0f)
	        		loop_lapsed = 0.000f;
	        	// loop_lapsed·π·360/600/180 is 2π·loop_lapsed/600 radians.
	        	float spinAngle = (float) (loop_lapsed * (float)Math.PI * (float) (360.0f) / 600.0f);
	     		spinAngle/=180f;
	     		action_ball.angle = spinAngle;
			}

			action_ball.convertTextToTriangleInfo(action_ball_x* mScreenWidth, y_pos* mScreenHeight, 0.14f* mScreenWidth, action_ball_width* mScreenHeight, action_ball.s_x, action_ball.s_y, action_ball.s_w, action_ball.s_h, action_ball.color);
		}
		else action_ball = this.texture_list.get("action_ball");
		
		// Silent-mode button and labels at x 0.025. This block also settles the action ball's
		// final visibility for the frame: mode 3 hides it, touch filtering restores it, and
		// snapshot hides it.
		if (silent_mode != null)
		{
			if (bSilentMode == true)
				silent_mode.visible = true;
			else
				silent_mode.visible = false;
			
			// Square button 0.14 screen widths on a side, the same as the action ball.
			float silent_mode_width = 0.14f*mScreenWidth/mScreenHeight;
			float y_pos = 1.0f-(0.005f+silent_mode_width);

			if (display_mode != 4 || display_style != 0 || display_style != 1 || display_style != 3)
				y_pos = 1.0f-(0.12799999f+(0.01f+silent_mode_width));
			// Display mode 3 hides the action ball; in other modes a touch-filtered ball is shown
			// again.
			if (display_mode == 3)
			{
				if (action_ball != null)
					action_ball.visible = false;
			}
			else
			{
				if (action_ball != null && action_ball.touch_filtered == true)
					action_ball.visible = true;
			}
			// A snapshot hides the ball even if it was just restored.
			if (snapshot == true)
			{
				if (action_ball != null)
					action_ball.visible = false;
			}
			
			// action_ball_visible is applied again after the overrides above.
			if (action_ball != null)
				if (action_ball.visible == true)
				action_ball.visible = action_ball_visible;
			
			// Fetched every frame rather than cached.
			TextObject silent_mode_label = textmanager.getObject("silent_mode_label");
			if (silent_mode_label != null)
			{
				if (bSilentMode == true)
					silent_mode_label.visible = true;
				else
					silent_mode_label.visible = false;
				textmanager.mScreenHeight = mScreenHeight;

				silent_mode_label.x = 0.046000004f;
				silent_mode_label.y =  y_pos + silent_mode_width*0.60f;
				silent_mode_label.w = 0.126f;
				silent_mode_label.h = silent_mode_width-silent_mode_width*0.75f;
				// MeasureString returns the text size in pixels; the box height is then recomputed
				// from the fixed width 0.126 and the measured aspect so the text is not stretched.
				PointF ss = textmanager.MeasureString(silent_mode_label);
				float new_height = (float)ss.y/(float)mScreenHeight;
				float new_width = (float)ss.x/(float)mScreenWidth;
				float h = (float)new_width/(float)new_height;
				// Centres the label on x 0.095, the button's middle (0.025 + 0.14/2).
				silent_mode_label.h = (float)silent_mode_label.w/h;
				silent_mode_label.x = 0.095f-(silent_mode_label.w)/2.0f;
			}
			
			// The lapse text takes the lower 40% of the button.
			TextObject silent_mode_lapse = textmanager.getObject("silent_mode_lapse");
			if (silent_mode_lapse != null)
			{
				if (bSilentMode == true)
					silent_mode_lapse.visible = true;
				else
					silent_mode_lapse.visible = false;
				textmanager.mScreenHeight = mScreenHeight;

				silent_mode_lapse.x = 0.060000002f;
				silent_mode_lapse.y =  y_pos + silent_mode_width*0.20f;
				silent_mode_lapse.w = 0.07f;
				silent_mode_lapse.h = silent_mode_width-silent_mode_width*0.6f;
			}
			
			silent_mode.convertTextToTriangleInfo(0.025f* mScreenWidth, y_pos* mScreenHeight, 0.14f* mScreenWidth, silent_mode_width* mScreenHeight, silent_mode.s_x, silent_mode.s_y, silent_mode.s_w, silent_mode.s_h, silent_mode.color);			
		}
		else silent_mode = this.texture_list.get("silent_mode");
		
		// Next/previous arrows appear only in display_mode 4, as 40% alpha at mid height on the
		// right and left edges; in other modes they are hidden but still laid out at their default
		// spot.
		if (next_item != null)
		{
			float x = 0.21000001f;
			float y = 0.01f;
			float wpix = 0.12f;
			float hpix = 0.08f;
			if (display_mode == 4)
			{
				next_item.visible = true;
				next_item.color = new float[]{1.0f, 1.0f, 1.0f, 0.40f};
				x = 0.92f;
				y = 0.5f;
				wpix = 0.08f;
				hpix = 0.06f;
			}
			else
			{
				next_item.visible = false;
			}

			next_item.convertTextToTriangleInfo(x* mScreenWidth, y*mScreenHeight, wpix* mScreenWidth, hpix* mScreenHeight, next_item.s_x, next_item.s_y, next_item.s_w, next_item.s_h, next_item.color);
		}
		else next_item = this.texture_list.get("next_item");
		
		// Mirror of next_item on the left edge at x 0.01.
		if (previous_item != null)
		{
			float x = 0.01f;
			float y = 0.01f;
			float wpix = 0.12f;
			float hpix = 0.08f;
			if (display_mode == 4)
			{
				previous_item.visible = true;
				previous_item.color = new float[]{1.0f, 1.0f, 1.0f, 0.40f};
				y = 0.5f;
				wpix = 0.08f;
				hpix = 0.06f;
			}
			else
			{
				previous_item.visible = false;
			}
			previous_item.convertTextToTriangleInfo(x* mScreenWidth, y* mScreenHeight, wpix* mScreenWidth, hpix* mScreenHeight, previous_item.s_x, previous_item.s_y, previous_item.s_w, previous_item.s_h, previous_item.color);
		}
		else previous_item = this.texture_list.get("previous_item");
		
		// The wall clock is read once per frame, so the panel, face and hands all use the same
		// instant.
		Calendar c = Calendar.getInstance();
		int hh = c.get(Calendar.HOUR_OF_DAY);
        int mm = c.get(Calendar.MINUTE);
        int ss = c.get(Calendar.SECOND);
        int mill = c.get(Calendar.MILLISECOND);
		float fhh = hh;
		float fmm = mm;
		float fss = ss;
		float fmill = mill;

		// Important-date panel: a square 0.24 screen widths wide (0.18 in modes 1 and 4) at the
		// x=1, y≈0 corner with a 0.0018 margin. On 1080x1920 with mode 0, x is 0.7582 and the
		// height 0.135.
		if (imp_date != null)
		{
			imp_date.visible = true;
			float wpix = 0.24f;
			// Display modes 1 and 4 use the smaller 0.18 panel.
			if (display_mode == 4 || display_mode == 1)
				wpix = 0.18f;
			float x = 1.0f-(0.0018f+wpix);
			float hpix = wpix*mScreenWidth/mScreenHeight;
			float y = 0.0018f*mScreenWidth/mScreenHeight;
			// Mode 3 enlarges the panel to 0.4 widths at x 0.535.
			if (display_mode == 3)
			{
				wpix = 0.4f;
				hpix = mScreenWidth*0.4f/mScreenHeight;
				y = mScreenWidth*0.18f/mScreenHeight;
				x = 0.53499997f;
			}

			// Fetched every frame; rotates about the panel centre once a minute.
			TextureObject to_date_label = texture_list.get("to_date_label");
			if (to_date_label != null)
			{
				to_date_label.visible = true;
				to_date_label.mScreenWidth = mScreenWidth;
				to_date_label.mScreenHeight = mScreenHeight;
				float label_w = wpix*0.9f;
				float label_h = mScreenWidth*label_w/mScreenHeight;
				to_date_label.o_x = x + wpix/2.0f;
				to_date_label.o_y = y + hpix/2.0f;
				to_date_label.enabled_animate_angle = false;
				// (ms/1000 + s)·2π/60: at 15 s the angle is π/2.
				to_date_label.angle = (fmill/1000.0f + fss)*(float)Math.PI*360.0f/60.0f/180.0f;
				to_date_label.convertTextToTriangleInfo((x+(wpix-label_w)/2.0f) * mScreenWidth, (y+(hpix-label_h)/2.0f) * mScreenHeight, label_w* mScreenWidth, label_h* mScreenHeight,  to_date_label.s_x,  to_date_label.s_y,  to_date_label.s_w,  to_date_label.s_h,  to_date_label.color);
			}
			
			// Takes a 200x200 pixel region starting yy_offset pixels down the atlas. With
			// texture_h 1024 and yy_offset 400, s_y is about 0.39 and s_h about 0.586.
			imp_date.s_y = yy_offset/texture_h;
			imp_date.s_x = 0.0f;
			imp_date.s_h = imp_date.s_y+200.0f/texture_h;
			imp_date.s_w = imp_date.s_x+200.0f/texture_w;
			imp_date.visible = true;
			imp_date.convertTextToTriangleInfo(x*mScreenWidth, y*mScreenHeight, wpix*mScreenWidth, hpix*mScreenHeight, imp_date.s_x, imp_date.s_y, imp_date.s_w, imp_date.s_h, new float[]{1.0f, 1.0f, 1.0f, 1.0f});
			// Text rows sit at 20% of the panel height with a row height of 30%.
			float row_y = y+hpix*0.20f;
			float row_h = hpix*0.30f;
			// Re-fetched every frame, replacing the cached field.
			solat_type = texture_list.get("solat_type");
			TextObject imp_date_desc = textmanager.getObject("imp_date_desc");
			// The description box is laid out only when both text and icon exist.
			if (imp_date_desc != null && solat_type != null)
			{
				imp_date_desc.visible = true;
				imp_date_desc.x = x+wpix*0.14f/2.0f;
				imp_date_desc.y = row_y + row_h*0.45f;
				imp_date_desc.w = wpix-wpix*0.14f;

				// Modes 0 and 2 use a taller box, 1.65 times the 0.55 row height, raised to 0.325
				// of the row.
				if (imode == 0 || imode == 2)
				{
					float hpix2 = row_h-row_h*0.45f;
					imp_date_desc.h = hpix2*1.65f;
					imp_date_desc.y = row_y+row_h*0.325f;
					if (imode == 1)
					{
						imp_date_desc.w = wpix-wpix*0.35f;
						imp_date_desc.h = hpix2;
						imp_date_desc.y = row_y + row_h*0.45f;
					}
				}
				else imp_date_desc.h = row_h-row_h*0.45f;
				// Nonzero modes show the entry's day_desc and hide the prayer-type icon; a missing
				// entry or key leaves the text empty.
				if (imode != 0)
				{
					String text = "";
					try{
					if (solatcalc.imp_dates_array != null)
						text = solatcalc.imp_dates_array.getJSONObject(imp_date_index).optString("day_desc");
					}catch (JSONException ex)
					{
					}
					textmanager.putText("imp_date_desc", text);
					if (solat_type != null)
					{
						solat_type.visible = false;
					}
				}
				else
				{
					// Mode 0 clears the description and shows the solat_type icon in its place.
					textmanager.putText("imp_date_desc", "");	
					solat_type.visible = true;
					// The icon's pixel aspect ratio from its atlas region.
					float wpix2 = solat_type.s_width*(solat_type.s_w-solat_type.s_x)/mScreenWidth;
					float hpix2 = solat_type.s_height*(solat_type.s_h-solat_type.s_y)/mScreenHeight;
					float aspect_ratio = wpix2/hpix2;
					float solat_type_height = imp_date_desc.h*1.4f;
					float new_width = solat_type_height * aspect_ratio;
					// The icon is 1.4 times the description height, capped at 90% of the panel
					// width with its height recomputed. For aspect 4 and height 0.042 the width
					// 0.168 fits within 0.216 when the panel is 0.24.
					if (new_width >= wpix*0.90f)
					{
						new_width = wpix*0.90f;
						solat_type_height = new_width / aspect_ratio;
					}
					float solat_type_x = imp_date_desc.x + (imp_date_desc.w-new_width)/2.0f;
					// Unforced: orange icon, and touch_filtered is cleared so the next forced
					// blink starts on red.
					if (forced_style == false)
					{
						solat_type.touch_filtered = false;
						solat_type.convertTextToTriangleInfo(solat_type_x*mScreenWidth, imp_date_desc.y*mScreenHeight, new_width*mScreenWidth, solat_type_height*mScreenHeight, solat_type.s_x, solat_type.s_y, solat_type.s_w, solat_type.s_h, new float[]{1.0f, 0.5f, 0.0f, 0.95f});
					}
					else
					{
						// blink between red and white while the style is forced
						forced_blink_duration += lTime;
						// The icon is only re-laid out on each 350 ms toggle, so between toggles
						// the previous color and geometry stay.
						if (forced_blink_duration >= 350.0f)
						{
							forced_blink_duration = 0f;
							solat_type.touch_filtered = !solat_type.touch_filtered;
				    		if (solat_type.touch_filtered == true)
								solat_type.convertTextToTriangleInfo(solat_type_x*mScreenWidth, imp_date_desc.y*mScreenHeight, new_width*mScreenWidth, solat_type_height*mScreenHeight, solat_type.s_x, solat_type.s_y, solat_type.s_w, solat_type.s_h, new float[]{1.0f, 0.0f, 0.0f, 1.0f});
				    		else
								solat_type.convertTextToTriangleInfo(solat_type_x*mScreenWidth, imp_date_desc.y*mScreenHeight, new_width*mScreenWidth, solat_type_height*mScreenHeight, solat_type.s_x, solat_type.s_y, solat_type.s_w, solat_type.s_h, new float[]{1.0f, 1.0f, 1.0f, 1.0f});
						}
					}
				}
			}
			
			// Date line of the panel: the entry's "date" in nonzero modes, and ActiveAzanTime in a
			// narrower, higher box in mode 0 or under forced_style.
			TextObject imp_date_date = textmanager.getObject("imp_date_date");
			if (imp_date_date != null)
			{		
				imp_date_date.visible = true;
				imp_date_date.x = x+wpix*0.15f/2.0f;
				imp_date_date.y = row_y + row_h*0.105f;
				imp_date_date.w = wpix-wpix*0.15f;
				imp_date_date.h = row_h-row_h*0.46f;
				imp_date_date.y = row_y - row_h*0.09f;
				// In mode 0 this y is replaced again in the mode 0 branch below.
				if (imode == 0)
					imp_date_date.y = row_y + row_h*0.0f;
				String text = "";
				if (imode > 0)
				{
					try{
					if (solatcalc.imp_dates_array != null)
						text = solatcalc.imp_dates_array.getJSONObject(imp_date_index).optString("date");
					}catch (JSONException ex)
					{
					}
				}
				// The half-width box is centred: x is inset a quarter of the panel width on each
				// side.
				if (imode == 0)
				{
					imp_date_date.x = x+wpix*0.50f/2.0f;
					imp_date_date.w = wpix-wpix*0.50f;
					imp_date_date.h = row_h-row_h*0.44f;
					imp_date_date.y = row_y - row_h*0.24f;
					textmanager.putText("imp_date_date", ActiveAzanTime);
				}
				else
				{
					textmanager.putText("imp_date_date", text);
					// Forced style overwrites the date text put just above within the same frame.
					if (forced_style == true)
					{
						imp_date_date.x = x+wpix*0.50f/2.0f;
						imp_date_date.w = wpix-wpix*0.50f;
						imp_date_date.h = row_h-row_h*0.44f;
						imp_date_date.y = row_y - row_h*0.24f;
						textmanager.putText("imp_date_date", ActiveAzanTime);
					}
				}
			}
			// The second block of rows starts at 54% of the panel height.
			float day_y = y+hpix*0.54f;
			// The text object's box only sizes and positions the digits; the text object itself
			// ends hidden and digitCountDown draws them.
			TextObject to_day = textmanager.getObject("to_day");
			if (to_day != null)
			{
				to_day.visible = true;
				to_day.color = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
				to_day.w = wpix-wpix*0.35f;
				to_day.h = row_h-row_h*0.45f;
				to_day.y = day_y + row_h*0.45f;
				if (imode == 1)
				{
					to_day.w = wpix-wpix*0.14f;
					to_day.h = (row_h-row_h*0.45f)*1.65f;
					to_day.y = day_y+row_h*0.325f;
	
					to_day.y = day_y + row_h*0.45f;
				}
				// Mode 0: width grows with CountUpDownTime length, 0.20 of the panel for 1
				// character and 0.05 more per character up to 0.55 for 8. Length 0 or more than 8
				// keeps 0.65 from above.
				if (imode == 0)
				{
					if (CountUpDownTime.length() == 1)
						to_day.w = wpix-wpix*0.80f;
					else if (CountUpDownTime.length() == 2)
					{
						to_day.w = wpix-wpix*0.75f;
						to_day.w = wpix-wpix*0.35f;
						to_day.h = row_h*0.45f + row_h;
						to_day.y = day_y + row_h*0.275f - row_h*0.3f;
					}
					else if (CountUpDownTime.length() == 3)
					{
						to_day.w = wpix-wpix*0.70f;
						to_day.y = day_y + row_h*0.275f;
					}
					else if (CountUpDownTime.length() == 4)
					{
						to_day.w = wpix-wpix*0.65f;
						to_day.y = day_y + row_h*0.275f;
					}
					else if (CountUpDownTime.length() == 5)
					{
						to_day.w = wpix-wpix*0.60f;
						to_day.y = day_y + row_h*0.275f;
					}
					else if (CountUpDownTime.length() == 6)
					{
						to_day.w = wpix-wpix*0.55f;
						to_day.y = day_y + row_h*0.275f;
					}
					else if (CountUpDownTime.length() == 7)
					{
						to_day.w = wpix-wpix*0.5f;
						to_day.y = day_y + row_h*0.275f;
					}
					else if (CountUpDownTime.length() == 8)
					{
						to_day.w = wpix-wpix*0.45f;
						to_day.y = day_y + row_h*0.275f;
					}
					
					// Centred on the panel, for example length 5 on a 0.24 panel gives a
					// 0.096-wide box at centre minus 0.048.
					float center_x = x + wpix/2.0f;
					to_day.x = center_x - to_day.w/2.0f;
					to_day.visible = false;
					// The text is stored although the object is hidden.
					textmanager.putText("to_day", CountUpDownTime);
					digitCountDown.countDown = countDown;
					digitCountDown.sameDigit = false;
					// Digits are centred at center_x with a size argument of 5 panel widths.
					digitCountDown.updateView(0, CountUpDownTime, true, center_x, to_day.y, lTime, fhh, fmm, fss, fmill, 5.0f*wpix*1.00f);
				}
				else
				{
					// Nonzero modes count days to the entry's "to_day", defaulting to 0 when the
					// array or key is missing.
					int item_to_day = 0;
					try{
						if (solatcalc.imp_dates_array != null)
							item_to_day = solatcalc.imp_dates_array.getJSONObject(imp_date_index).optInt("to_day");
						}catch (JSONException ex)
						{
						}

					// Width by digit count: below 10 gives 0.2 of the panel, below 100 gives 0.3,
					// otherwise 0.4. For 42 the width is 0.3·wpix.
					to_day.w = wpix-wpix*0.60f;
					if (item_to_day < 10)
						to_day.w = wpix-wpix*0.80f;
					else if (item_to_day < 100)
						to_day.w = wpix-wpix*0.70f;
					to_day.h = row_h;
					float center_x = x+wpix/2.0f;
					to_day.x = center_x - to_day.w/2.0f;

					textmanager.putText("to_day", String.valueOf(item_to_day));
					// Forced style shows CountUpDownTime instead, sized by length as in mode 0.
					if (forced_style == true)
					{
				
						if (CountUpDownTime.length() == 1)
						{
							to_day.w = wpix-wpix*0.80f;
							to_day.h = row_h-row_h*0.46f;
						}
						else if (CountUpDownTime.length() == 2)
						{
							to_day.w = wpix-wpix*0.75f;
							to_day.w = wpix-wpix*0.55f;
							to_day.h = row_h-row_h*0.1f;
						}
						else if (CountUpDownTime.length() == 3)
						{
							to_day.w = wpix-wpix*0.70f;
							to_day.h = row_h-row_h*0.46f;
						}
						else if (CountUpDownTime.length() == 4)
						{
							to_day.w = wpix-wpix*0.65f;
							to_day.h = row_h-row_h*0.46f;
						}
						else if (CountUpDownTime.length() == 5)
						{
							to_day.w = wpix-wpix*0.6f;
							to_day.h = row_h-row_h*0.46f;
						}
						else if (CountUpDownTime.length() == 6)
						{
							to_day.w = wpix-wpix*0.55f;
							to_day.h = row_h-row_h*0.46f;
						}
						else if (CountUpDownTime.length() == 7)
						{
							to_day.w = wpix-wpix*0.5f;
							to_day.h = row_h-row_h*0.46f;
						}
						else if (CountUpDownTime.length() == 8)
						{
							to_day.w = wpix-wpix*0.45f;
							to_day.h = row_h-row_h*0.46f;
						}
						to_day.x = center_x - to_day.w/2.0f;
			
						textmanager.putText("to_day", CountUpDownTime);
						to_day.visible = false;
						digitCountDown.countDown = countDown;
						digitCountDown.sameDigit = false;
						digitCountDown.updateView(0, CountUpDownTime, true, center_x, to_day.y, lTime, fhh, fmm, fss, fmill, 5.0f*wpix*1.00f);
					}
					else
					{
						// Otherwise the day count is drawn with sameDigit set and half the digit
						// size.
						to_day.visible = false;
						digitCountDown.countDown = countDown;
						digitCountDown.sameDigit = true;
						digitCountDown.updateView(0, String.valueOf(item_to_day), true, center_x, to_day.y, lTime, fhh, fmm, fss, fmill, 5.0f*wpix*0.5f);
					}
				}
			}
			// Unit word under the count: hidden in mode 0, and singular day_string when the
			// entry's to_day is exactly 1.
			TextObject day_label = textmanager.getObject("day_label");
			if (day_label != null)
			{
				day_label.x = x+wpix*0.45f/2.0f;
				day_label.y = day_y - row_h*0.12f;
				day_label.w = wpix-wpix*0.45f;
				day_label.h = row_h-row_h*0.40f;
				if (forced_style == false)
				{
					day_label.h = row_h-row_h*0.38f;
					day_label.y = day_y+row_h*0.02f;
				}
				// The local shadows the field so the singular form applies only to this frame.
				String days_string = this.days_string;
				if (imode > 0)
				{
					// Falls back to solatcalc.day1 when the array is null.
					int item_to_day = solatcalc.day1;
					try{
					if (solatcalc.imp_dates_array != null)
						item_to_day = solatcalc.imp_dates_array.getJSONObject(imp_date_index).optInt("to_day");
					}catch (JSONException ex)
					{
					}
					// Only a count of exactly 1 takes the singular word.
					if (item_to_day == 1)
						days_string = day_string;
				}

				// Width by word length: 2 to 6 characters give 0.25 to 0.45 of the panel; other
				// lengths give 0.5. "days" (4) gives 0.35.
				day_label.w = wpix-wpix*0.50f;
				if (days_string.length() == 2)
					day_label.w = wpix-wpix*0.75f;
				else if (days_string.length() == 3)
					day_label.w = wpix-wpix*0.70f;
				else if (days_string.length() == 4)
					day_label.w = wpix-wpix*0.65f;
				else if (days_string.length() == 5)
					day_label.w = wpix-wpix*0.60f;
				else if (days_string.length() == 6)
					day_label.w = wpix-wpix*0.55f;
				day_label.x = x + wpix/2.0f;
				day_label.x -= day_label.w/2.0f;
				textmanager.putText("day_label", days_string);
				// Mode 0 has no day count, so the unit word is hidden.
				if (imode == 0)
				{
					day_label.visible = false;
				}
				else day_label.visible = true;
			}
		}
		else imp_date =  texture_list.get("imp_date");

		// Hidden items can only stay hidden while a zikir session is running.
		if (zikr_started == false)
			hide_items = false;
		
		// Defaults used by the prayer markers and themed decorations when clock_backgnd or
		// clock_frame is missing.
		double ffhh = 0.0;
		float frame_x = 1.0f;
		float frame_y = 1.0f;
		float frame_w = 1.0f;
		float frame_h = 1.0f;
		// Clock face background. Its box (ix, iy, w, h) is also the reference for the frame,
		// circle_location and the themed background.
		if (clock_backgnd != null)
		{
			if (hide_items == true)
				clock_backgnd.visible = false;
			else clock_backgnd.visible = true;
			if (display_mode == 4)
			{
				clock_backgnd.visible = false;
			}
			// iy measures down from the y=1 edge by y_offset plus the clock size.
			float ix = x_offset;
			float iy = 1.0f - y_offset - overall_scale*wpix/mScreenHeight;
			
			// A square 0.04 larger than overall_scale: with 0.9 on 1080x1920, w is 0.94 and h
			// about 0.529.
			float w = (0.04f+overall_scale)*wpix/mScreenWidth;
			float h = (overall_scale+0.04f)*wpix/mScreenHeight;

			// Centres the background on clock_label's pivot, which the previous frame set; on the
			// first frames it uses x_offset instead.
			if (clock_label != null)
			{
				clock_backgnd.o_x = clock_label.o_x;
				clock_backgnd.o_y = clock_label.o_y;
				ix = clock_backgnd.o_x-w/2.0f;
				iy = clock_backgnd.o_y-h/2.0f;
			}
			
			// Clock frame. The theme branch may switch it to a different atlas region.
			if (clock_frame != null)
			{
				clock_frame.visible = true;
				if (display_mode == 4)
				{
					clock_frame.visible = false;
				}
				// Under the theme the frame is hidden unless inner_label_ontop or the rotating
				// alternate theme shows it again.
				if (clock_theme_enabled == true || (alternate_theme == true && display_mode < 0))
				{
					clock_frame.visible = false;
					if (inner_label_ontop == true)
					{
						clock_frame.visible = true;
					}
					else if (alternate_theme == true && display_mode < 0)
					{
						clock_frame.visible = true;
						
						// Rotating face: selects a 400-pixel square atlas region, plain white
						// color and z_order 1 below the numerals.
						clock_frame.s_x = 400.0f/clock_frame.s_width;
						clock_frame.s_y = 800.0f/clock_frame.s_height;
						clock_frame.s_w = clock_frame.s_x+400.0f/clock_frame.s_width;
						clock_frame.s_h = clock_frame.s_y+400.0f/clock_frame.s_height;
						clock_frame.color = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
						clock_frame.color2 = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
						clock_frame.z_order = 1;
					}
					else if (clock_theme_enabled == false)
					{
						clock_frame.s_x = 0.0f/clock_frame.s_width;
						clock_frame.s_y = 400.0f/clock_frame.s_height;
						clock_frame.s_w = clock_frame.s_x+400.0f/clock_frame.s_width;
						clock_frame.s_h = clock_frame.s_y+400.0f/clock_frame.s_height;
					}
					if (display_mode == 4)
					{
						clock_frame.visible = false;
					}
				}
				// The frame is 0.085 larger than overall_scale, its width scaled by the region's
				// aspect s_ww/s_hh, and centred over the background.
				float frame_scale = overall_scale + 0.085f;
				frame_h = wpix*frame_scale/mScreenHeight;
				// frame_x and frame_y come out of this centring, so later markers use the frame's
				// box, not the background's.
				frame_w = frame_scale*clock_frame.s_ww/clock_frame.s_hh*wpix/mScreenWidth;
	         	frame_x = ix-(frame_w-w)/2.0f;
	         	frame_y = iy-(frame_h-h)/2.0f;
				if (clock_frame != null)
				{
					clock_frame.o_x = frame_x+frame_w/2.0f;
					clock_frame.o_y = frame_h/2.0f+frame_y;
				}
				// Decimal hours: 14:30:36 gives 14.51. Mode -1 pins it to 0 so the dial stays
				// still.
				ffhh = fhh + fmm/60.0f + fss/3600.0f;
				if (display_mode == -1)
					ffhh = 0.0;
				
	    		boolean rotating = false;
	    		// In mode -2 the frame turns once every 24 hours: 6.0 gives π/2. Mode -1 keeps it
	    		// at 0. Either way the numerals are drawn.
	    		if (alternate_theme == true && display_mode < 0)
				{
					if (display_mode == -2)
					{
						clock_frame.angle = (float) (ffhh * Math.PI * 360.0 / 24.0)/180.0f;
					}
					else clock_frame.angle = 0.0f;
					rotating = true;
				}
				// The frame's box is passed as DrawHour's x_pos, y_pos, wpix and hpix, so the ring
				// is sized to the frame.
				DrawHour(rotating, 1, ffhh, frame_x, frame_y, frame_w, frame_h);
				DrawHour(rotating, 2, ffhh, frame_x, frame_y, frame_w, frame_h);
				DrawHour(rotating, 3, ffhh, frame_x, frame_y, frame_w, frame_h);
				DrawHour(rotating, 4, ffhh, frame_x, frame_y, frame_w, frame_h);
				DrawHour(rotating, 5, ffhh, frame_x, frame_y, frame_w, frame_h);
				DrawHour(rotating, 6, ffhh, frame_x, frame_y, frame_w, frame_h);
				DrawHour(rotating, 7, ffhh, frame_x, frame_y, frame_w, frame_h);
				DrawHour(rotating, 8, ffhh, frame_x, frame_y, frame_w, frame_h);
				DrawHour(rotating, 9, ffhh, frame_x, frame_y, frame_w, frame_h);
				DrawHour(rotating, 10, ffhh, frame_x, frame_y, frame_w, frame_h);
				DrawHour(rotating, 11, ffhh, frame_x, frame_y, frame_w, frame_h);
				DrawHour(rotating, 12, ffhh, frame_x, frame_y, frame_w, frame_h);
				DrawHour(rotating, 13, ffhh, frame_x, frame_y, frame_w, frame_h);
				DrawHour(rotating, 14, ffhh, frame_x, frame_y, frame_w, frame_h);
				DrawHour(rotating, 15, ffhh, frame_x, frame_y, frame_w, frame_h);
				DrawHour(rotating, 16, ffhh, frame_x, frame_y, frame_w, frame_h);
				DrawHour(rotating, 17, ffhh, frame_x, frame_y, frame_w, frame_h);
				DrawHour(rotating, 18, ffhh, frame_x, frame_y, frame_w, frame_h);
				DrawHour(rotating, 19, ffhh, frame_x, frame_y, frame_w, frame_h);
				DrawHour(rotating, 20, ffhh, frame_x, frame_y, frame_w, frame_h);
				DrawHour(rotating, 21, ffhh, frame_x, frame_y, frame_w, frame_h);
				DrawHour(rotating, 22, ffhh, frame_x, frame_y, frame_w, frame_h);
				DrawHour(rotating, 23, ffhh, frame_x, frame_y, frame_w, frame_h);
				DrawHour(rotating, 24, ffhh, frame_x, frame_y, frame_w, frame_h);
				// Drawn after the numerals, with its current color.
				clock_frame.convertTextToTriangleInfo(frame_x* mScreenWidth, frame_y* mScreenHeight , frame_w* mScreenWidth, frame_h* mScreenHeight, clock_frame.s_x, clock_frame.s_y, clock_frame.s_w, clock_frame.s_h, clock_frame.color);
			}
			else
			{
				// Lookup only; the frame is drawn from the next frame on.
				clock_frame = this.texture_list.get("clock_frame");
				if (clock_frame == null)
					Log.e("error", "clock_frame null");
			}
			
			// Default dark translucent colors unless a theme is active; themes use theme_color and
			// theme_color2 or green defaults.
			if (clock_theme_enabled == false && (alternate_theme == false || (display_mode >= 0)))
			{
				clock_backgnd.color = new float[]{0.23f, 0.23f, 0.23f, 0.68f};
				clock_backgnd.color2 = new float[]{0.0f, 0.25f, 0.95f, 0.89f};
			}
			else
			{
				if (theme_color != null)
					clock_backgnd.color = theme_color;
				else clock_backgnd.color = new float[]{0.13f, 0.43f, 0.13f, 0.72f};
				if (theme_color2 != null)
					clock_backgnd.color2 = theme_color2;
				else clock_backgnd.color2 = new float[]{0f, 0.95f, 0.15f, 0.86f};

				// The rotating alternate theme hides the background and whitens its colors.
				if (alternate_theme == true && display_mode < 0)
				{
					clock_backgnd.color = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
					clock_backgnd.color2 = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
					clock_backgnd.visible = false;
				}
			}

			// Ring behind the face, copied from the background's visibility but hidden in modes 0,
			// 1 and negative modes and under the forced alternate theme; it turns once a minute.
			TextureObject clock_backgnd2 = texture_list.get("circle_location");
			if (clock_backgnd2 != null)
			{
				clock_backgnd2.visible = clock_backgnd.visible;
				if (display_mode < 0 || (alternate_theme == true && forced_style == true))
					clock_backgnd2.visible = false;
				if (display_mode == 0) clock_backgnd2.visible = false;
				if (display_mode == 1) clock_backgnd2.visible = false;
				// Scale of the background width: 0.85 by default, 1.1 in mode 3.
				float g = 0.85f;
				if (display_mode == 3) g = 1.1f;
				if (display_mode == 1) g = 0.90f;
				float cw = w*g;
				float ch = mScreenWidth*cw/mScreenHeight;
				float cx = w/2.0f+ix-cw/2.0f;
				float cy = iy+h/2.0f-ch/2.0f;
				clock_backgnd2.o_x = cw/2.0f+cx;
				clock_backgnd2.o_y = cy+ch/2.0f;
				// Seconds with fraction; the angle is msec·2π/60.
				float msec = fss + fmill/1000.0f;
	        	
	        	if (clock_backgnd2.go_inanimate == false)
	        	{
	        		clock_backgnd2.enabled_animate_angle = false;
				}
		     	// The angle is computed here even when go_inanimate is set.
		     	clock_backgnd2.angle = msec*(float)Math.PI*360.0f/60.0f/180.0f;
				clock_backgnd2.convertTextToTriangleInfo(cx* mScreenWidth, cy* mScreenHeight, cw* mScreenWidth, ch* mScreenHeight,  clock_backgnd2.s_x,  clock_backgnd2.s_y,  clock_backgnd2.s_w,  clock_backgnd2.s_h,  clock_backgnd2.color);
			}
			
			// Themed background drawn one z_order below the default, in the same colors, which it
			// takes from clock_backgnd.
			TextureObject clock_backgnd3 = texture_list.get("clock_backgnd2");
			if (clock_backgnd3 != null)
			{
				if (clock_theme_enabled == true || (alternate_theme == true && display_mode < 0))
				{
					clock_backgnd3.visible = true;
					clock_backgnd.visible = false;
					clock_backgnd3.z_order = clock_backgnd.z_order-1;
					clock_backgnd3.color = clock_backgnd.color;
					clock_backgnd3.color2 = clock_backgnd.color2;
					if (alternate_theme == true && display_mode < 0) clock_backgnd3.visible = false;
					clock_backgnd3.convertTextToTriangleInfo(ix* mScreenWidth, iy* mScreenHeight, w* mScreenWidth, h* mScreenHeight, clock_backgnd3.s_x, clock_backgnd3.s_y, clock_backgnd3.s_w, clock_backgnd3.s_h, clock_backgnd.color);
				}
				else clock_backgnd3.visible = false;
				// Mode 4 hides the themed background as well.
				if (display_mode == 4) clock_backgnd3.visible = false;
			}
			// Drawn last so any theme color set above is used.
			clock_backgnd.convertTextToTriangleInfo(ix* mScreenWidth, iy* mScreenHeight, w* mScreenWidth, h* mScreenHeight, clock_backgnd.s_x, clock_backgnd.s_y, clock_backgnd.s_w, clock_backgnd.s_h, clock_backgnd.color);
		}
		else clock_backgnd = this.texture_list.get("clock_backgnd");
		
		// Zikir icon over a rounded box at (0.01, 0.035) sized 0.17 by 0.1, tinted by
		// next_notification_status.
		if (zikir != null)
		{
			zikir.visible =	true;
			
			if (roundrect != null)
			{
				roundrect.visible = true;
				float x = 0.01f;
				float y = 0.035f;
				float wpix = 0.17f;
				float hpix = 0.1f;
				roundrect.convertTextToTriangleInfo(x* mScreenWidth, y* mScreenHeight, wpix* mScreenWidth, hpix* mScreenHeight, roundrect.s_x, roundrect.s_y, roundrect.s_w, roundrect.s_h, next_notification_status);
			}
			
			// The icon is inset by half of 0.0731 screen width and 0.03 height on each side of the
			// box.
			float w = 0.0731f*mScreenWidth;
			float h = 0.030000001f*mScreenHeight;
			zikir.convertTextToTriangleInfo(0.01f*mScreenWidth+w/2.0f, 0.035f*mScreenHeight+h/2.0f, 0.17f*mScreenWidth-w, 0.1f*mScreenHeight-h, zikir.s_x, zikir.s_y, zikir.s_w, zikir.s_h, zikir.color);
		}
		else zikir = this.texture_list.get("zikir");
		
		
		// Square button whose width 0.1·H/W matches its 0.1 height, pivoting about its own centre.
		if (disp_mode != null)
		{
			disp_mode.visible = true;
			float xw = 0.1f*mScreenHeight/mScreenWidth;
			disp_mode.o_x = 0.19500001f+xw/2.0f;
			disp_mode.o_y = 0.085f;
			disp_mode.convertTextToTriangleInfo((0.19500001f)* mScreenWidth, (0.035f)* mScreenHeight, (xw)* mScreenWidth, (0.1f)* mScreenHeight, disp_mode.s_x, disp_mode.s_y, disp_mode.s_w, disp_mode.s_h, disp_mode.color);
		}
		else disp_mode = this.texture_list.get("disp_mode");
		
		// x_base and y_base equal xxoffset and yyoffset because the pixel scale factors are 1; all
		// prayer marker positions start from them.
		float x_base = x_offset+offset_xscale*clock_xpix_scale/2.0f;
		float y_base = y_offset+offset_yscale*clock_ypix_scale/2.0f;
		// Clock label: the face image whose pivot centres the hands and background. Its hiding
		// also hides the markers' neighbours that check hide_items.
		if (clock_label != null)
		{
			if (hide_items	== true)
				clock_label.visible = false;
			else clock_label.visible = true;

			// Default box: a square of clock_scale screen widths placed from the y=1 edge.
			float iy2 = 1.0f -yyoffset - clock_ypix_scale*wpix/mScreenHeight;
			float w2 = clock_xpix_scale*wpix/mScreenWidth;
			float h2 = wpix*clock_xpix_scale/mScreenHeight;
			// Under the theme a small label replaces the main one in mode 4; outside mode 4 the
			// small label stays hidden.
			if (clock_theme_enabled == true || (alternate_theme == true && display_mode < 0))
			{
				if (alternate_theme == true && display_mode < 0) clock_label.visible = false;
				if (clock_label_small != null)
				{
					clock_label_small.o_x = w2/2.0f+xxoffset;
					clock_label_small.o_y = h2/2.0f+iy2;
					// In mode 4 the small label inherits the main label's visibility and the main
					// label is hidden.
					if (display_mode == 4)
					{
						clock_label_small.visible = clock_label.visible;
						clock_label.visible = false;
					}
					else clock_label_small.visible = false;
					clock_label_small.convertTextToTriangleInfo(xxoffset* mScreenWidth, iy2* mScreenHeight, w2* mScreenWidth, h2* mScreenHeight, clock_label_small.s_x, clock_label_small.s_y, clock_label_small.s_w, clock_label_small.s_h, clock_label_small.color);
				}
				else clock_label_small = this.texture_list.get("clock_label_small");
			}
			else
			{
				if (clock_label_small != null)
					clock_label_small.visible = false;
				else clock_label_small = this.texture_list.get("clock_label_small");
			}
			
			float ix2 = xxoffset;
			// The theme enlarges the label by k, 0.10 with inner_label_ontop and 0.15 otherwise,
			// shifting it back by half of k.
			if (clock_theme_enabled == true || (alternate_theme == true && display_mode < 0))
			{
				float k;
				if (inner_label_ontop == true)
					k = 0.10f;
				else k = 0.15f;
				iy2 = 1.0f - yyoffset - (clock_ypix_scale + k)*wpix/mScreenHeight + k*wpix/mScreenHeight/2.0f;
				w2 = (clock_xpix_scale+k)*wpix/mScreenWidth;
				h2 = (clock_xpix_scale+k)*wpix/mScreenHeight;
				ix2 = x_base - k*wpix/mScreenHeight/2.0f;
			}
			clock_label.o_x = w2/2.0f+ix2;
			clock_label.o_y = h2/2.0f+iy2;
			// In mode 4 the hands and background pivot on the small label's centre instead.
			if (clock_theme_enabled == true || (alternate_theme == true && display_mode < 0))
			if (clock_label_small != null)
			{
				if (display_mode == 4)
				{
					clock_label.o_x = clock_label_small.o_x;
					clock_label.o_y = clock_label_small.o_y;
				}
			}
			clock_label.convertTextToTriangleInfo(ix2* mScreenWidth, iy2* mScreenHeight, w2* mScreenWidth, h2* mScreenHeight, clock_label.s_x, clock_label.s_y, clock_label.s_w, clock_label.s_h, clock_label.color);

			// Pointer bar shown only in mode -2 under the theme: 0.0425 frame widths wide and 1.4
			// frame heights tall, centred on the frame and shifted 0.29 of its height.
			TextureObject clock_color = texture_list.get("clock_color");
			if (clock_color != null)
			{
				if (clock_theme_enabled == true || (alternate_theme == true && display_mode < 0))
				{
					if (display_mode == -2)
					{
						clock_color.s_x = 801.0f/clock_color.s_width;
						clock_color.s_y = 800.0f/clock_color.s_height;
						clock_color.s_w = clock_color.s_x+20.0f/clock_color.s_width;
						clock_color.s_h = clock_color.s_y+400.0f/clock_color.s_height;
						clock_color.color = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
						clock_color.color2 = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
						// From here on w2, h2, ix2 and iy2 are overwritten by whichever of
						// clock_color, clock_middle and kaabah run, so location, lock_setting,
						// hour_format and hijri_cal below use the values the last of them left.
						w2 = frame_w*0.0425f;
						h2 = frame_h*1.4f;
						ix2 = (frame_w-w2)/2.0f+frame_x;
						iy2 = (frame_h-h2)/2.0f+frame_y-0.29f*h2;
						clock_color.visible = true;
						clock_color.z_order = 4;
					}
					else clock_color.visible = false;
				}
				else clock_color.visible = false;
				// Drawn even when hidden, using whatever box the variables hold at this point.
				clock_color.convertTextToTriangleInfo(ix2* mScreenWidth, iy2* mScreenHeight, w2* mScreenWidth, h2* mScreenHeight, clock_color.s_x, clock_color.s_y, clock_color.s_w, clock_color.s_h, clock_color.color);
			}
			
			// Themed centre disc: half the frame width, square, turning once a minute on
			// clock_label's pivot; mode -1 stops it.
			TextureObject clock_middle = texture_list.get("clock_middle");
			if (clock_middle != null)
			{
				float msec = 0.0f;
				if (clock_theme_enabled == true || (alternate_theme == true && display_mode < 0))
				{
					clock_middle.s_x = 830.0f/clock_middle.s_width;
					clock_middle.s_y = 800.0f/clock_middle.s_height;
					clock_middle.s_w = clock_middle.s_x+224.0f/clock_middle.s_width;
					clock_middle.s_h = clock_middle.s_y+224.0f/clock_middle.s_height;
					clock_middle.color = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
					clock_middle.color2 = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
					// Height from the renderer's screen size keeps it round.
					w2 = frame_w*0.5f;
					h2 = mRenderer.mScreenWidth*w2/mRenderer.mScreenHeight;
					ix2 = (frame_w-w2)/2.0f+frame_x;
					iy2 = (frame_h-h2)/2.0f+frame_y;
					clock_middle.o_x = clock_label.o_x;
					clock_middle.o_y = clock_label.o_y;
					clock_middle.visible = true;
					clock_middle.z_order = 1;
					clock_middle.disable_animate = true;
					// At 45.5 s the angle is about 1.52π.
					msec = fss + fmill/1000.0f;
					if (display_mode == -1) msec = 0f;
					clock_middle.angle = msec*(float)Math.PI*360.0f/60.0f/180.0f;
				}
				else clock_middle.visible = false;

				// The 12 second marks follow the disc's visibility and use its time in seconds.
				DrawSecond(clock_middle.visible, 1, msec, frame_x, frame_y, frame_w, frame_h);
				DrawSecond(clock_middle.visible, 2, msec, frame_x, frame_y, frame_w, frame_h);
				DrawSecond(clock_middle.visible, 3, msec, frame_x, frame_y, frame_w, frame_h);
				DrawSecond(clock_middle.visible, 4, msec, frame_x, frame_y, frame_w, frame_h);
				DrawSecond(clock_middle.visible, 5, msec, frame_x, frame_y, frame_w, frame_h);
				DrawSecond(clock_middle.visible, 6, msec, frame_x, frame_y, frame_w, frame_h);
				DrawSecond(clock_middle.visible, 7, msec, frame_x, frame_y, frame_w, frame_h);
				DrawSecond(clock_middle.visible, 8, msec, frame_x, frame_y, frame_w, frame_h);
				DrawSecond(clock_middle.visible, 9, msec, frame_x, frame_y, frame_w, frame_h);
				DrawSecond(clock_middle.visible, 10, msec, frame_x, frame_y, frame_w, frame_h);
				DrawSecond(clock_middle.visible, 11, msec, frame_x, frame_y, frame_w, frame_h);
				DrawSecond(clock_middle.visible, 12, msec, frame_x, frame_y, frame_w, frame_h);
				clock_middle.convertTextToTriangleInfo(ix2* mScreenWidth, iy2* mScreenHeight, w2* mScreenWidth, h2* mScreenHeight, clock_middle.s_x, clock_middle.s_y, clock_middle.s_w, clock_middle.s_h, clock_middle.color);
			}
			
			// Centre emblem shown only in mode -2 under the theme, 0.15 frame widths wide.
			TextureObject kaabah = texture_list.get("kaabah");
			if (kaabah != null)
			{
				if (clock_theme_enabled == true || (alternate_theme == true && display_mode < 0))
				{
					if (display_mode == -2)
					{
						kaabah.s_x = 991.0f/kaabah.s_width;
						kaabah.s_y = 204.0f/kaabah.s_height;
						kaabah.s_w = kaabah.s_x+82.0f/kaabah.s_width;
						kaabah.s_h = kaabah.s_y+84.0f/kaabah.s_height;
						kaabah.color = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
						kaabah.color2 = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
						w2 = frame_w*0.15f;
						// The height adds 4 pixels to the square: (4/W + w2)·W/H equals 4/H +
						// w2·W/H.
						h2 = (4.0f/mScreenWidth+w2)*mRenderer.mScreenWidth/mRenderer.mScreenHeight;
						ix2 = (frame_w-w2)/2.0f+frame_x;
						iy2 = (frame_h-h2)/2.0f+frame_y;
						kaabah.o_x = clock_label.o_x;
						kaabah.o_y = clock_label.o_y;
						kaabah.visible = true;
						kaabah.z_order = 2;
						kaabah.disable_animate = true;
					}
					else kaabah.visible = false;
				}
				else kaabah.visible = false;
				kaabah.convertTextToTriangleInfo(ix2* mScreenWidth, iy2* mScreenHeight, w2* mScreenWidth, h2* mScreenHeight, kaabah.s_x, kaabah.s_y, kaabah.s_w, kaabah.s_h, kaabah.color);
			}
			
			// Location label with three placements: the top corner (corner), centred under the
			// face (vert_align, and mode 2), or at 0.82 of the label height otherwise.
			if (location != null)
			{
				if (hide_items	== true)
					location.visible = false;
				else location.visible = true;
				if (display_mode == 2)
					location.visible = false;

				float loc_x = ix2+w2/2.0f-w2*0.5f/2.0f;
				float loc_y = 0.82f*h2+iy2;
				float offset = 0.085f*h2;
				// vert_align is used in the default layout; corner in mode 1 without zikir, themed
				// mode 2, and modes 3, 4 or themed layouts.
				boolean vert_align = false;
				boolean corner = false;
				// The mode 1 corner layout is used only when no zikir session is running.
				if (display_mode == 1 && !(zikr_started == true))
				{
					corner = true;
				}
				else if (display_mode == 2)
				{
					loc_y = iy2+0.72f*h2;
					if (clock_theme_enabled == true)
						corner = true;
				}
				else if (display_mode != 3 && display_mode != 4 && !(clock_theme_enabled == true || (alternate_theme == true && display_mode < 0)))
					vert_align = true;
				else
				{
					corner = true;
					// In mode 4 the listed styles hide the location text.
					if (display_mode == 4)
					{
						switch(display_style)
						{
						case 2:case 11:
						case 4: case 5: case 6: case 7:  case 9:  case 12:  
						case 8: 
						case 10: case 13:
							location.visible = false;
							break;
						}
					}
				}
				// Corner placement uses fixed screen fractions.
				if (corner == true)
				{
					loc_y = 0.912f;
					offset = 0.076f;
					loc_x = 0.02f;
				}

				// Pixel aspect of the atlas region keeps the text undistorted.
				float location_height = location.s_h-location.s_y;
				float location_height_pix = location.s_height*location_height/mScreenHeight;
				float location_width = location.s_w- location.s_x;
				float location_width_pix = location.s_width*location_width/mScreenWidth;
				float aspect_ratio = location_width_pix/location_height_pix;
				float loc_h = offset*1.3f;
				float loc_w = loc_h*aspect_ratio;
				// Height is 1.3 times offset, width from aspect, capped at 0.9 screen width. In
				// the corner with aspect 5, height 0.0988 gives width 0.494.
				if (loc_w >= 0.90f)
				{
					loc_w = 0.90f;
					loc_h = loc_w/aspect_ratio;
				}
				float xx = loc_x;
				// Centred horizontally in mode 2 and the vertical layout.
				if (display_mode == 2 || vert_align == true)
				{
					xx = 0.5f-loc_w/2.0f;
				}
				location.convertTextToTriangleInfo(xx*mScreenWidth, loc_y*mScreenHeight, loc_w*mScreenWidth, loc_h*mScreenHeight, location.s_x, location.s_y, location.s_w, location.s_h, location.color);
			}
			else location = this.texture_list.get("location");
			
			// Lock icon near the clock's lower side, sized 0.085 of the label width.
			if (lock_setting != null)
			{

				if (hide_items	== true)
					lock_setting.visible = false;
				else lock_setting.visible = true;
				if (azan_notify == false)
					lock_setting.visible = false;
				else lock_setting.visible = true;
				lock_setting.visible = false;
				// Zeroing move_lapse restarts the sprite's move animation.
				if (reset_animation == true)
				{
						lock_setting.move_lapse = 0.0f;
				}
				
				// Its side depends on clock_wise mirroring: 0.74 of the clock width when mirrored
				// state is false, or 0.26 minus its own width when mirrored.
				float lock_x = x_base + 0.24f*clock_xpix_scale;
				if (clock_wise != null)
				{
					if (clock_wise.vert_mirror == true)
						lock_x = x_base + (0.26f-0.085f*w2/clock_xpix_scale)*clock_xpix_scale;
					else lock_x = x_base + 0.74f*clock_xpix_scale;
				}
				float lock_w = 0.085f*w2;
				float lock_h = lock_w*mScreenWidth/mScreenHeight;
				float lock_y = 1.0f - yyoffset-clock_scale*wpix/mScreenHeight+0.74f*h2;
				// Modes 2 to 4 collapse the icon to zero size at screen centre instead of hiding
				// it.
				if (display_mode == 2 || display_mode == 3 || display_mode == 4)
				{
					lock_x = 0.5f;
					lock_y = 0.5f;
					lock_w = 0f;
					lock_h = 0f;
				}
				lock_setting.convertTextToTriangleInfo(lock_x* mScreenWidth, lock_y* mScreenHeight, lock_w* mScreenWidth, lock_h* mScreenHeight, lock_setting.s_x, lock_setting.s_y, lock_setting.s_w, lock_setting.s_h, lock_setting.color);
				if (lock_setting_label != null)
				{
					if (hide_items	== true)
						lock_setting_label.visible = false;
					else lock_setting_label.visible = true;
					if (azan_notify == false)
						lock_setting_label.visible = false;
					else lock_setting_label.visible = true;
					lock_setting_label.visible = false;
					// Label inset 10% of the icon width and 30% of its height on each side.
					lock_setting_label.x = lock_x+0.2f*lock_w/2.0f;
					lock_setting_label.y = lock_y + 0.6f*lock_h/2.0f;
					lock_setting_label.w = lock_w-lock_w*0.20f;
					lock_setting_label.h = lock_h-lock_h*0.60f;				
				}
				else lock_setting_label = textmanager.getObject("lock_setting_label");
			}
			else lock_setting = this.texture_list.get("lock_setting");

			// Tasbih beads: 33 counter beads and 3 level beads laid on circles about the panel
			// centre while the panel is visible, all hidden otherwise.
			if (zikir_back != null)
			{
				if (zikir_back.visible == true)
				{
					// tasbih beads arranged on a circle inside the zikir panel
					for (int i = 0; i < 33; i++)
					{
						TextureObject ti = texture_list.get("tasbih_"+String.valueOf(i+1));
						if (ti != null)
						{
							ti.setVisible();
							// Bead height 0.075 of zikr_scale, that is half the scale less 85% of
							// that half.
							float bead_scale = zikr_scale/2.0f-0.85f*(zikr_scale/2.0f);
							float bead_h = wpix*bead_scale/mScreenHeight;
							float bead_w = ti.s_ww*bead_scale/ti.s_hh*wpix/mScreenWidth;
							float half_scale = zikr_scale*0.5f;
							float bead_x = zikr_x+wpix*half_scale/mScreenWidth-bead_w/2.0f;
							// The pivot is 1300 texture pixels below the bead, scaled like the
							// bead, so every bead rotates about the same centre.
							float radius = bead_scale*1300.0f;
							float bead_y = -(radius/ti.s_hh*wpix/mScreenHeight)+(1.0f-zikr_y)-zikr_scale*wpix/mScreenHeight+half_scale*wpix/mScreenHeight;
							ti.o_x = bead_x+bead_w/2.0f;
							ti.o_y = bead_y+radius/ti.s_hh*wpix/mScreenHeight;
							// Beads step 360/33, about 10.9 degrees, starting at -π for bead 0;
							// the negation reverses the direction.
							ti.angle = 3.1415927f-i*3.1415927f*360.0f/33.0f/180.0f;
							ti.angle *= -1.0f;
							// Counted beads are dark in the normal panel and light when the panel
							// is mirrored, so the colors swap.
							if (zikir_back.vert_mirror == false)
							{
								if (i < tasbih_counter)
									ti.color = new float[]{0.15f, 0.15f, 0.15f, 0.95f};
								else ti.color = new float[]{0.9098039f,0.9490196f,0.6f, 1.0f};
							}
							else
							{
								if (i < tasbih_counter)
									ti.color = new float[]{0.9098039f,0.9490196f,0.6f, 1.0f};
								else ti.color = new float[]{0.15f, 0.15f, 0.15f, 0.95f};
							}
							ti.color2 = new float[]{0.33f, 0.33f, 0.33f, 0.75f};
							ti.convertTextToTriangleInfo(bead_x* mScreenWidth, bead_y* mScreenHeight, bead_w* mScreenWidth, bead_h* mScreenHeight, ti.s_x, ti.s_y, ti.s_w, ti.s_h, ti.color);
						}
					}
					// Level beads: 0.05 of zikr_scale, a 1550-pixel pivot, at steps -1, 0 and +1
					// around π.
					for (int i = 0; i < 3; i++)
					{
						TextureObject ti = texture_list.get("tasbih_level_"+String.valueOf(i+1));
						if (ti != null)
						{
							ti.setVisible();
							// Smaller than counter beads: half the scale less 90% of that half.
							float bead_scale = zikr_scale/2.0f-(zikr_scale/2.0f)*0.9f;
							float bead_h = wpix*bead_scale/mScreenHeight;
							float bead_w = ti.s_ww*bead_scale/ti.s_hh*wpix/mScreenWidth;
							float half_scale = zikr_scale*0.5f;
							float bead_x = zikr_x+wpix*half_scale/mScreenWidth-bead_w/2.0f;
							float radius = bead_scale*1550.0f;
							float bead_y = -(radius/ti.s_hh*wpix/mScreenHeight)+(1.0f-zikr_y)-zikr_scale*wpix/mScreenHeight+half_scale*wpix/mScreenHeight;
							ti.o_x = bead_x+bead_w/2.0f;
							ti.o_y = bead_y+radius/ti.s_hh*wpix/mScreenHeight;
							// With i from 0 to 2, i-1.0 gives -1, 0 and 1, centring the three
							// beads.
							ti.angle = 3.1415927f-(i-1.0f)*3.1415927f*360.0f/33.0f/180.0f;
							ti.angle *= -1.0f;
							// Index 0 is lit already at level 0.
							if (i <= tasbih_level)
								ti.color = new float[]{0.9098039f,1.0f, 0.6f, 1.0f};
							else ti.color = new float[]{0.15f, 0.15f, 0.15f, 0.95f};
							ti.convertTextToTriangleInfo(bead_x* mScreenWidth, bead_y* mScreenHeight, bead_w* mScreenWidth, bead_h* mScreenHeight, ti.s_x, ti.s_y, ti.s_w, ti.s_h, ti.color);

						}
					}
				}
				else
				{
					// Hidden panels also hide every bead so none stay on screen.
					for (int i = 0; i < 33; i++)
					{
						TextureObject ti = texture_list.get("tasbih_"+String.valueOf(i+1));
						if (ti != null)
							ti.setInvisible();
					}
					for (int i = 0; i < 3; i++)
					{
						TextureObject ti = texture_list.get("tasbih_level_"+String.valueOf(i+1));
						if (ti != null)
							ti.setInvisible();
					}
					
				}
			}
			// Clockwise indicator, hidden in negative modes. Its vert_mirror flag also flips the
			// side of the lock, hour format and prayer markers.
			if (clock_wise != null)
			{
				if (hide_items	== true)
					clock_wise.visible = false;
				else clock_wise.visible = true;
				// The 24-hour modes do not use it.
				if (display_mode < 0)
					clock_wise.visible = false;
				// Height 0.05 of clock_scale.
				float cw_scale = clock_scale/2.0f-clock_scale/2.0f*0.9f;
				float cw_h = wpix*cw_scale/mScreenHeight;
				float cw_w = clock_wise.s_ww*cw_scale/clock_wise.s_hh*wpix/mScreenWidth;
				float cw_x = xxoffset+clock_scale*0.5f*wpix/mScreenWidth-cw_w/2.0f;
				// The pivot is 780 texture pixels below the sprite, placing it at the clock
				// centre.
				float pivot = cw_scale*780.0f/clock_wise.s_hh*wpix/mScreenHeight;
				float cw_y = -pivot+(1.0f-yyoffset)-clock_scale*wpix/mScreenHeight+clock_scale*0.5f*wpix/mScreenHeight;
				clock_wise.o_x = cw_x+cw_w/2.0f;
				clock_wise.o_y = cw_y+pivot;
				// Fixed tilt of -π/5, that is -36 degrees.
				clock_wise.angle = -0.6283183f;
				clock_wise.convertTextToTriangleInfo(cw_x* mScreenWidth, cw_y* mScreenHeight, cw_w* mScreenWidth, cw_h* mScreenHeight, clock_wise.s_x, clock_wise.s_y, clock_wise.s_w, clock_wise.s_h, clock_wise.color);
			}
			else clock_wise = this.texture_list.get("clock_wise");
			
			// Hour-format icon at 25% of the label width when clock_wise is not mirrored, 75%
			// otherwise.
			if (hour_format != null)
			{
				if (hide_items	== true)
					hour_format.visible = false;
				else hour_format.visible = true;
				if (reset_animation == true)
				{
					hour_format.move_lapse = 0.0f;
				}
				// xmov stays 0.75 when clock_wise is missing.
				float xmov = 0.75f;
				if (clock_wise != null && clock_wise.vert_mirror == false)
					xmov = 0.25f;
				float fmt_w = 0.065f*w2;
				float fmt_h = fmt_w*mScreenWidth/mScreenHeight;
				float fmt_x = xxoffset + xmov*w2 - fmt_w/2.0f;
				float fmt_y = 1.0f - yyoffset-clock_scale*wpix/mScreenHeight+0.22f*h2;
				
				// Modes 2 to 4 collapse the icon to zero size at screen centre.
				if (display_mode == 2 || display_mode == 3 || display_mode == 4)
				{
					fmt_x = 0.5f;
					fmt_y = 0.5f;
					fmt_w = 0f;
					fmt_h = 0f;
				}
				hour_format.convertTextToTriangleInfo(fmt_x* mScreenWidth, fmt_y* mScreenHeight, fmt_w* mScreenWidth, fmt_h* mScreenHeight, hour_format.s_x, hour_format.s_y, hour_format.s_w, hour_format.s_h, hour_format.color);
				if (hour_format_label != null)
				{
					if (hide_items	== true)
						hour_format_label.visible = false;
					else hour_format_label.visible = true;
					// Label inset 10% of the icon width and 30% of its height on each side.
					hour_format_label.x = fmt_x+0.2f*fmt_w/2.0f;
					hour_format_label.y = fmt_y + fmt_h*0.6f/2.0f;
					hour_format_label.w = fmt_w-fmt_w*0.20f;
					hour_format_label.h = fmt_h-fmt_h*0.60f;				
				}
				else hour_format_label = textmanager.getObject("hour_format_label");
			}
			else hour_format = this.texture_list.get("hour_format");
			
			// Hijri date text. The per-mode branches set a box, then the width is recomputed from
			// the measured text aspect.
			if (hijri_cal != null)
			{
				if (hide_items	== true)
					hijri_cal.visible = false;
				else hijri_cal.visible = true;
				if (display_mode == 2)
					hijri_cal.visible = false;
				hijri_cal.x = xxoffset + 0.30f*w2;
				hijri_cal.y = 1.0f - yyoffset - clock_scale*wpix/mScreenWidth+0.455f*h2;
				hijri_cal.w = 0.36f*w2;
				hijri_cal.h = 0.05f*h2;
				boolean center_align = false;
				// Mode 1 without zikir overwrites the computed box with fixed corner values.
				if (display_mode == 1 && !(zikr_started == true))
				{
					hijri_cal.w = 0.56f*w2;
					hijri_cal.x = xxoffset + 0.5f*w2-hijri_cal.w/2.0f;
					hijri_cal.y = 1.0f - yyoffset - clock_scale*wpix/mScreenWidth+0.73f*h2;
					hijri_cal.h = 0.125f*h2;
					hijri_cal.y = 0.872f;
					hijri_cal.h = 0.036000002f;
					hijri_cal.w = 0.35999998f;
					hijri_cal.x = 0.02f;
				}
				else if (display_mode == 2)
				{
					hijri_cal.w = 0.56f*w2;
					hijri_cal.x = xxoffset + 0.5f*w2-hijri_cal.w/2.0f;
					hijri_cal.y = 1.0f - yyoffset - clock_scale*wpix/mScreenWidth+0.35f*h2;
					hijri_cal.h = 0.125f*h2;
					if (clock_theme_enabled == true || (alternate_theme == true && display_mode < 0))
					{
						hijri_cal.y = 0.872f;
						hijri_cal.h = 0.036000002f;
						hijri_cal.w = 0.35999998f;
						hijri_cal.x = 0.02f;
					}
				}
				else if (display_mode != 3 && display_mode != 4 && !(clock_theme_enabled == true || (alternate_theme == true && display_mode < 0)))
					center_align = true;
				else
				{
					// Modes 3, 4 and the themed layouts use the corner box.
					hijri_cal.y = 0.872f;
					hijri_cal.h = 0.036000002f;
					hijri_cal.w = 0.35999998f;
					hijri_cal.x = 0.02f;
					// In mode 4 the listed styles hide the text.
					if (display_mode == 4)
					{
						switch(display_style)
						{
						case 2:case 11:
						case 4: case 5: case 6: case 7:  case 9:  case 12:  
						case 8: 
						case 10: case 13:
							hijri_cal.visible = false;
							break;
						}
					}
				}
				// Measured size in pixels; the text's aspect is new_width/new_height.
				PointF size = textmanager.MeasureString(hijri_cal);
				float new_height = (float)size.y/(float)mScreenHeight;
				float new_width = (float)size.x/(float)mScreenWidth;
				float aspect = (float)new_width/(float)new_height;
				// Height grows 30% and width follows the aspect, so the box matches the text
				// shape.
				hijri_cal.h *=1.3f;
				hijri_cal.w = hijri_cal.h*aspect;
				if (center_align == true)
					hijri_cal.x = 0.50f-hijri_cal.w/2.0f;
			}
			else hijri_cal = textmanager.getObject("hijri_cal");
			
			// Stop-azan button one slot above the silent-mode button; it is shown exactly while
			// media_playing, which overrides hide_items.
			if (stop_azan != null)
			{
				if (hide_items	== true)
					stop_azan.visible = false;

				// This assignment decides visibility regardless of hide_items above.
				if (media_playing == true)
					stop_azan.visible = true;
				else stop_azan.visible = false;
				if (reset_animation == true)
				{
						stop_azan.move_lapse = 0.0f;
				}

				// Square 0.14 screen widths, like the other side buttons.
				float w = 0.14f*mScreenWidth/mScreenHeight;
				float btn_top = 1.0f-(0.005f+w);
				if (display_mode != 4 || display_style != 0 || display_style != 1 || display_style != 3)
					btn_top = 1.0f-(0.12799999f+(0.01f+w));
				// One button height plus 0.005 below the silent-mode slot.
				float y_pos = btn_top-(0.005f+w);
				stop_azan.convertTextToTriangleInfo(0.025f* mScreenWidth, y_pos* mScreenHeight, 0.14f* mScreenWidth, w* mScreenHeight, stop_azan.s_x, stop_azan.s_y, stop_azan.s_w, stop_azan.s_h, stop_azan.color);
		
				// The label is inset 0.3 of the button height from its y origin.
				TextObject azan_stop_label = textmanager.getObject("azan_stop_label");
				if (azan_stop_label != null)
				{
					if (hide_items	== true)
						azan_stop_label.visible = false;

					if (media_playing == true)
						azan_stop_label.visible = true;
					else azan_stop_label.visible = false;
					azan_stop_label.x = 0.039f;
					azan_stop_label.y =  y_pos + w*0.60f/2.0f;
					azan_stop_label.w = 0.112f;
					azan_stop_label.h = w-w*0.60f;
					azan_stop_label.x = 0.039f;
					azan_stop_label.y =  y_pos + w*0.60f/2.0f;
					azan_stop_label.w = 0.112f;
					azan_stop_label.h = w-w*0.60f;				
				}
			}
			else stop_azan = this.texture_list.get("stop_azan");

		}
		else clock_label = this.texture_list.get("clock_label");

		// Prayer markers: each is xs/5 screen widths wide and square in pixels, for example xs
		// 0.84 gives 0.168.
		float xs = overall_scale-offset_xscale;
		// xx is the width fraction and yy the same pixel length as a height fraction.
		float xx = xs*wpix/(mScreenWidth*5.0f);
		float yy = wpix*xs/(mScreenHeight*5.0f);
		float y_top = 1.0f - y_base;
		float wpix_scale;
		float hpix_scale;

		// Marker positions are fractions of the clock width from x_base; when clock_wise is
		// mirrored, each marker swaps across the clock centre.
		float x_offset1 = x_base + 0.04f*clock_xpix_scale;
		if (clock_wise != null)
		{
			// Not mirrored: (0.46 - xx/scale)·scale puts the marker's right edge at 0.46, so its
			// mirrored twin at 0.54 is symmetric about 0.5.
			if (clock_wise.vert_mirror == false)
				x_offset1 = x_base + (0.46f-xx/clock_xpix_scale)*clock_xpix_scale;
			else x_offset1 = x_base + 0.54f*clock_xpix_scale;
		}
		// Rows are measured down from the clock's top edge, with a 0.025 offset.
		float y_offset1 = y_top-0.378f*clock_ypix_scale+0.025f;
		// Mode 1 without zikir uses fixed screen positions and larger markers, (xs + 0.25)/5.
		if (display_mode == 1 && !(zikr_started == true))
		{
			float xx2 = xs+0.25f;
			wpix_scale = xx2*wpix/(mScreenWidth*5.0f);
			hpix_scale = xx2*wpix/(mScreenHeight*5.0f);
			y_offset1 = 0.721f;
			x_offset1 = 0.08f;
		}
		else if (display_mode == 2 || display_mode == 3 || display_mode == 4)
		{
			// Modes 2 to 4 collapse every marker to zero size at the screen centre.
			x_offset1 = 0.5f;
			y_offset1 = 0.5f;
			wpix_scale = 0.0f;
			hpix_scale = 0.0f;
		}
		else
		{
			wpix_scale = xx;
			hpix_scale = yy;
		}
		// Prayer time in decimal hours, used only on the 24-hour dial; outside it the value stays
		// 0 and is ignored by draw_solat_time.
		double prayer_hh = 0;
		if (display_mode < 0 && !(zikr_started == true))
			prayer_hh = solatcalc.HourZohor+solatcalc.MinuteZohor/60.0;

		// Draws the marker with its notification icons; in negative modes draw_solat_time replaces
		// x_offset1 and y_offset1 with a ring position.
		draw_solat_time(ffhh, prayer_hh, "zohor", "Zohor", textmanager, true, frame_x, frame_y, frame_w, frame_h, x_offset1, y_offset1, wpix_scale, hpix_scale);
		
		// The mirrored formulas for the following markers use wpix_scale left by the previous
		// block, so the block order matters.
		x_offset1 = x_base + 0.21f*clock_xpix_scale;
		if (clock_wise != null)
		{
			if (clock_wise.vert_mirror == false)
				x_offset1 = x_base + (0.29000002f-wpix_scale/clock_xpix_scale)*clock_xpix_scale;
			else x_offset1 = x_base + 0.71f*clock_xpix_scale;
		}
		// Asar's row, further down the clock face.
		y_offset1 = y_top-0.492f*clock_ypix_scale+0.025f;
		if (display_mode == 1 && !(zikr_started == true))
		{
			float xx2 = xs+0.25f;
			wpix_scale = xx2*wpix/(mScreenWidth*5.0f);
			hpix_scale = xx2*wpix/(mScreenHeight*5.0f);
			x_offset1 = 0.043f;
			y_offset1 = 0.58f;
		}
		if (display_mode < 0 && !(zikr_started == true))
			prayer_hh = solatcalc.HourAsar+solatcalc.MinuteAsar/60.0;
		// Each main prayer passes true, so it also draws its pre-notification icon.
		draw_solat_time(ffhh, prayer_hh, "asar", "Asar", textmanager, true, frame_x, frame_y, frame_w, frame_h, x_offset1, y_offset1, wpix_scale, hpix_scale);

		x_offset1 = x_base + 0.19f*clock_xpix_scale;
		if (clock_wise != null)
		{
			if (clock_wise.vert_mirror == false)
				x_offset1 = x_base + (0.31f-wpix_scale/clock_xpix_scale)*clock_xpix_scale;
			else x_offset1 = x_base + 0.69f*clock_xpix_scale;
		}
		y_offset1 = y_top-0.67f*clock_ypix_scale+0.025f;
		if (display_mode == 1 && !(zikr_started == true))
		{
			float xx2 = xs+0.25f;
			wpix_scale = xx2*wpix/(mScreenWidth*5.0f);
			hpix_scale = xx2*wpix/(mScreenHeight*5.0f);
			x_offset1 = 0.035f;
			y_offset1 = 0.43f;
		}
		if (display_mode < 0 && !(zikr_started == true))
			prayer_hh = solatcalc.HourMaghrib+solatcalc.MinuteMaghrib/60.0;
		draw_solat_time(ffhh, prayer_hh, "maghrib", "Maghrib", textmanager, true, frame_x, frame_y, frame_w, frame_h, x_offset1, y_offset1, wpix_scale, hpix_scale);

		x_offset1 = x_base + 0.0f*clock_xpix_scale;
		if (clock_wise != null)
		{
			if (clock_wise.vert_mirror == false)
				x_offset1 = x_base + (0.5f-wpix_scale/clock_xpix_scale)*clock_xpix_scale;
			else x_offset1 = x_base + 0.5f*clock_xpix_scale;
		}
		y_offset1 = y_top-0.835f*clock_ypix_scale+0.025f;
		if (display_mode == 1 && !(zikr_started == true))
		{
			float xx2 = xs+0.25f;
			wpix_scale = xx2*wpix/(mScreenWidth*5.0f);
			hpix_scale = xx2*wpix/(mScreenHeight*5.0f);
			x_offset1 = 0.062f;
			y_offset1 = 0.282f;
		}
		if (display_mode < 0 && !(zikr_started == true))
			prayer_hh = solatcalc.HourIsyak+solatcalc.MinuteIsyak/60.0;
		draw_solat_time(ffhh, prayer_hh, "isyak", "Isyak", textmanager, true, frame_x, frame_y, frame_w, frame_h, x_offset1, y_offset1, wpix_scale, hpix_scale);
		
		x_offset1 = x_base + 0.2f*clock_xpix_scale;
		if (clock_wise != null)
		{
			if (clock_wise.vert_mirror == false)
				x_offset1 = x_base + 0.7f*clock_xpix_scale;
			else x_offset1 = x_base + (0.3f-wpix_scale/clock_xpix_scale)*clock_xpix_scale;
		}
		y_offset1 = y_top-0.59f*clock_ypix_scale+0.025f;
		if (display_mode == 1 && !(zikr_started == true))
		{
			float xx2 = xs+0.25f; 
			wpix_scale = xx2*wpix/(mScreenWidth*5.0f);
			hpix_scale = xx2*wpix/(mScreenHeight*5.0f);
			x_offset1 = 0.157f;
			y_offset1 = 0.158f;
		}
		if (display_mode < 0 && !(zikr_started == true))
			prayer_hh = solatcalc.HourSubuh+solatcalc.MinuteSubuh/60.0;
		draw_solat_time(ffhh, prayer_hh, "fajr", "Subuh", textmanager, true, frame_x, frame_y, frame_w, frame_h, x_offset1, y_offset1, wpix_scale, hpix_scale);
		
		// The optional prayers use markers 30% smaller, and mode 1 uses 0.9 of xs for them.
		float xs_small = xs-0.3f*xs;
		float xx_small = xs_small*wpix/(mScreenWidth*5.0f);
		float yy_small = xs_small*wpix/(mScreenHeight*5.0f);
		// Dhuha sits on the opposite side of the clock from the main prayers when clock_wise is
		// mirrored.
		x_offset1 = x_base + 0.035f*clock_xpix_scale;
		if (clock_wise != null)
		{
			if (clock_wise.vert_mirror == false)
				x_offset1 = x_base + 0.535f*clock_xpix_scale;
			else x_offset1 = x_base + (0.465f-xx_small/clock_xpix_scale)*clock_xpix_scale;
		}
		y_offset1 = y_top-0.32f*clock_ypix_scale+0.025f;
		// In mode 1 the optional prayers form a bottom row at y 0.14, with x positions 0.69, 0.57,
		// 0.33 and 0.45.
		if (display_mode == 1 && !(zikr_started == true))
		{
			float xx2 = xs-xs*0.1f;
			wpix_scale = xx2*wpix/(mScreenWidth*5.0f);
			hpix_scale = xx2*wpix/(mScreenHeight*5.0f);
			x_offset1 = 0.69f;
			y_offset1 = 0.14f;
		}
		else if (display_mode == 2 || display_mode == 3 || display_mode == 4)
		{
			x_offset1 = 0.5f;
			y_offset1 = 0.5f;
			wpix_scale = 0.0f;
			hpix_scale = 0.0f;
		}
		else
		{
			wpix_scale = xx_small;
			hpix_scale = yy_small;
		}
		if (display_mode < 0 && !(zikr_started == true))
			prayer_hh = solatcalc.DhuhaHour+solatcalc.DhuhaMinute/60.0;
		// false skips the pre-notification icon for optional prayers.
		draw_solat_time(ffhh, prayer_hh, "dhuha", "Dhuha", textmanager, false, frame_x, frame_y, frame_w, frame_h, x_offset1, y_offset1, wpix_scale, hpix_scale);
		
		x_offset1 = x_base + 0.16f*clock_xpix_scale;
		if (clock_wise != null)
		{
			if (clock_wise.vert_mirror == false)
				x_offset1 = x_base + 0.65999997f*clock_xpix_scale;
			else x_offset1 = x_base + (0.34f-wpix_scale/clock_xpix_scale)*clock_xpix_scale;
		}
		y_offset1 = y_top-0.41f*clock_ypix_scale+0.025f;
		if (display_mode == 1 && !(zikr_started == true))
		{
			float xx2 = xs-xs*0.1f;
			wpix_scale = xx2*wpix/(mScreenWidth*5.0f);
			hpix_scale = xx2*wpix/(mScreenHeight*5.0f);
			x_offset1 = 0.57f;
			y_offset1 = 0.14f;
		}
		if (display_mode < 0 && !(zikr_started == true))
			prayer_hh = solatcalc.HourSyuruk+solatcalc.MinuteSyuruk/60.0;
		draw_solat_time(ffhh, prayer_hh, "syuruk", "Syuruk", textmanager, false, frame_x, frame_y, frame_w, frame_h, x_offset1, y_offset1, wpix_scale, hpix_scale);
		
		// Sahur shares Syuruk's column and is nudged by +0.018 or -0.028.
		if (clock_wise != null)
		{
			if (clock_wise.vert_mirror == false)
				x_offset1 = x_base + 0.65999997f*clock_xpix_scale + 0.018f;
			else x_offset1 = x_base + (0.34f-wpix_scale/clock_xpix_scale)*clock_xpix_scale - 0.028f;
		}
		else x_offset1 = x_base + 0.16f*clock_xpix_scale - 0.028f;
		y_offset1 = y_top-0.715f*clock_ypix_scale+0.025f;
		if (display_mode == 1 && !(zikr_started == true))
		{
			float xx2 = xs-xs*0.1f;
			wpix_scale = xx2*wpix/(mScreenWidth*5.0f);
			hpix_scale = xx2*wpix/(mScreenHeight*5.0f);
			x_offset1 = 0.33f;
			y_offset1 = 0.14f;
		}
		if (display_mode < 0 && !(zikr_started == true))
			prayer_hh = solatcalc.SahurHour+solatcalc.SahurMinute/60.0;
		// Sahur drawn with the optional-prayer marker size.
		draw_solat_time(ffhh, prayer_hh, "sahur", "Sahur", textmanager, false, frame_x, frame_y, frame_w, frame_h, x_offset1, y_offset1, wpix_scale, hpix_scale);
		
		// Tahajud's column mirrors around 0.5 like the others.
		x_offset1 = x_base + 0.03f*clock_xpix_scale;
		if (clock_wise != null)
		{
			if (clock_wise.vert_mirror == false)
				x_offset1 = x_base + 0.53f*clock_xpix_scale;
			else x_offset1 = x_base + (0.47f-wpix_scale/clock_xpix_scale)*clock_xpix_scale;
		}
		y_offset1 = y_top-clock_ypix_scale*0.795f+0.025f;
		if (display_mode == 1 && !(zikr_started == true))
		{
			float xx2 = xs-0.1f*xs;
			wpix_scale = xx2*wpix/(mScreenWidth*5.0f);
			hpix_scale = xx2*wpix/(mScreenHeight*5.0f);
			x_offset1 = 0.45f;
			y_offset1 = 0.14f;
		}
		if (display_mode < 0 && !(zikr_started == true))
			prayer_hh = solatcalc.TahajudHour+solatcalc.TahajudMinute/60.0;
		// Tahajud drawn with the optional-prayer marker size.
		draw_solat_time(ffhh, prayer_hh, "tahajud", "Tahajjud", textmanager, false, frame_x, frame_y, frame_w, frame_h, x_offset1, y_offset1, wpix_scale, hpix_scale);
	
		// Hand lengths as fractions of clock_scale: second 0.475, hour 0.25 and minute 0.425. For
		// clock_scale 0.84 the hour hand is 0.21.
		float second_len = clock_scale/2.0f-(clock_scale/2.0f)*0.05f;
		float hour_len = clock_scale/2.0f-(clock_scale/2.0f)*0.5f;
		
		// Hour hand. In mode -1 it is 1.7 times longer, mode -2 hides it, and mode 4 shows it
		// except for style 4.
		if (hour != null)
		{
			if (hide_items	== true)
				hour.visible = false;
			else hour.visible = true;
			if (!(hour.go_inanimate == true))
				hour.enabled_animate_angle = false;

			if (clock_theme_enabled == true)
				hour_len *= 1.0f;
			// In mode -1 the hour hand is lengthened by 1.7.
			if (display_mode == -1)
				hour_len *= 1.7f;
			if (display_mode == -2)
				hour.visible = false;

			// Height from the length; width keeps the texture's aspect.
			float hpix1 = wpix*hour_len/mScreenHeight;
			float wpix1 = hour_len*(hour.s_ww/hour.s_hh)*wpix/mScreenWidth;
			if (display_mode == 4)
			{
				hour.visible = true;
				if (display_style == 4)
					hour.visible = false;
			}
			float x = 0.0f;
			float y = 0.0f;
	       	// Pivot on the label centre; the hand is drawn so the texture row hour_pixel lands on
	       	// it.
	       	if (clock_label != null)
	       	{
				hour.o_x = clock_label.o_x;
				hour.o_y = clock_label.o_y;
	           	x =   clock_label.o_x-wpix1/2.0f;
	           	// The hand's origin is the fraction hour_pixel/s_hh of its height below the pivot.
	           	y=   clock_label.o_y - hour_pixel/hour.s_hh*hpix1;
	       	}
			// The angle is updated only while clock_wise exists.
			if (clock_wise != null)
			{
				float hour_angle = fhh + fmm/60.0f + fss/3600.0f;
				// The 24-hour dial turns the hand once a day in the negative direction: 6:00 gives
				// -π/2.
				if (display_mode < 0)
				{
					hour.angle = -(float) (hour_angle * Math.PI * 360.0 / 24.0)/180.0f; 
				}
				else
				{
					// 12-hour wrap: 15:30 becomes 3.5, or 105 degrees.
					if (hour_angle >= 12.0f) hour_angle = hour_angle - 12.0f;
					if (clock_wise.vert_mirror == false)
					{
						hour.angle = (float) (hour_angle * Math.PI * 360.0 / 12.0)/180.0f; 
					}
					else
					{
			         	hour.angle = -(float) (hour_angle * Math.PI * 360.0 / 12.0)/180.0f; 	
					}
				}
			}
			
			// Falls back to an orange default when no hour color is set.
			if (hour_color != null)
				hour.color = hour_color;
			else
				hour.color = new float[]{1.0f, .75f, .00f, 0.75f};
			hour.convertTextToTriangleInfo(x* mScreenWidth, y* mScreenHeight, wpix1* mScreenWidth, hpix1* mScreenHeight, hour.s_x, hour.s_y, hour.s_w, hour.s_h, hour.color);

		}
		else hour = this.texture_list.get("hour");

		// Minute hand: 0.6 of its length in negative modes and hidden in mode -2.
		float minute_len = clock_scale/2.0f-(clock_scale/2.0f)*0.15f;
		if (minute != null)
		{
			if (hide_items	== true)
				minute.visible = false;
			else minute.visible = true;
			if (display_mode == 4)
			{
				minute.visible = true;
				if (display_style == 4)
					minute.visible = false;
			}
			if (display_mode == -2)
				minute.visible = false;
			if (!(minute.go_inanimate == true))
				minute.enabled_animate_angle = false;
			if (clock_theme_enabled == true)
				minute_len *= 1.0f;
			// All negative modes shorten it, unlike the hour hand.
			if (display_mode < 0)
				minute_len *= 0.6f;
			float hpix1 = wpix*minute_len/mScreenHeight;
			float wpix1 = minute_len*(minute.s_ww/minute.s_hh)*wpix/mScreenWidth;
			float x = 0.0f;
			float y = 0.0f;
	    	if (clock_label != null)
	    	{
	    		minute.o_x = clock_label.o_x;
	    		minute.o_y = clock_label.o_y;
		       	x =   clock_label.o_x-wpix1/2.0f;
		       	y=   clock_label.o_y - minute_pixel/minute.s_hh*hpix1;
	    	}
			if (clock_wise != null)
			{
				// Mirrored or 24-hour layouts turn it the other way; 15 minutes gives ±π/2.
				if (clock_wise.vert_mirror == false && display_mode >= 0)
				{
					minute.angle = (float) (fmm * Math.PI * 360.0 / 60.0)/180.0f; 
				}
				else
				{
		         	minute.angle = -(float) (fmm * Math.PI * 360.0 / 60.0)/180.0f; 	
				}
			}
			if (minute_color != null)
				minute.color = minute_color;
			else
				minute.color = new float[]{1.0f, .85f, .00f, 0.75f};
			minute.convertTextToTriangleInfo(x* mScreenWidth, y* mScreenHeight, wpix1* mScreenWidth, hpix1* mScreenHeight, minute.s_x, minute.s_y, minute.s_w, minute.s_h, minute.color);
		}
		else minute = this.texture_list.get("minute");
		
		
		// Second hand: 0.6 of its length in mode -1 and hidden in mode -2.
		if (second != null)
		{
			if (hide_items	== true)
				second.visible = false;
			else second.visible = true;

			if (display_mode == 4)
			{
				second.visible = true;
				if (display_style == 4)
					second.visible = false;
			}
			if (!(second.go_inanimate == true))
				second.enabled_animate_angle = false;
			if (clock_theme_enabled == true)
				second_len *= 1.0f;
			// Mode -1 shortens it to 0.6.
			if (display_mode == -1)
				second_len *= 0.6f;
			if (display_mode == -2)
				second.visible = false;
			float hpix1 = wpix*second_len/mScreenHeight;
			float wpix1 = second_len*second.s_ww/second.s_hh*wpix/mScreenWidth;
			float x = 0.0f;
			float y = 0.0f;
 			if (clock_label != null)
 			{
 				second.o_x = clock_label.o_x;
 				second.o_y = clock_label.o_y;
 	           	x =   clock_label.o_x-wpix1/2.0f;
 	           	// The hand's origin is second_pixel/s_hh of its height below the pivot.
 	           	y=   clock_label.o_y - second_pixel/second.s_hh*hpix1;

 			}
 			// sweep smoothly unless the second hand should tick
 			if (second_step == false)
 				fss += fmill/1000.0f;
			// fss now includes the fraction unless second_step is set: 12.5 s gives 75 degrees.
			if (clock_wise != null)
			{
				if (clock_wise.vert_mirror == false && display_mode >= 0)
				{
					second.angle = fss * (float)Math.PI * 360.0f / 60.0f / 180.0f; 
				}
				else
				{
		         	second.angle = -(fss * (float)Math.PI * 360.0f / 60.0f) / 180.0f; 	
				}
			}
			if (second_color != null)
				second.color = second_color;
			else
				second.color = new float[]{1.0f, .5f, .00f, 0.5f};
			second.convertTextToTriangleInfo(x* mScreenWidth, y* mScreenHeight, wpix1* mScreenWidth, hpix1* mScreenHeight, second.s_x, second.s_y, second.s_w, second.s_h, second.color);
		}
		else second = this.texture_list.get("second");
		
		// Consumed once, so a reset set between frames affects exactly one Update.
		if (this.reset_animation == true)
			this.reset_animation = false;
		// Keeps the counter within about five seconds of time.
		if (cummulative_lapse > 5000)
			cummulative_lapse = 0;
	}
	
	
	/**
	 * Shows a prayer's marker and its notify and pre-notify icons, colors it and hands the layout
	 * to draw_solat_small_unit. hh is the current time and fhh the prayer time, both in decimal
	 * hours; x, y, w and h are the frame box; x_offset1, y_offset1, wx and hy are the marker's
	 * box.
	 */
	void draw_solat_time(double hh, double fhh, String tex_name, String prayerText, TextManager textManager, boolean notification, float x, float y, float w, float h, float x_offset1, float y_offset1, float wx, float hy)
	{
		// on the 24-hour dial the prayer marker sits on a circle at its time
		if (display_mode < 0 && !(zikr_started == true))
		{
			// The ring radius is 0.48 of the frame in each axis.
			double radius_x = w*0.96f/2.0f*mScreenWidth;
			double radius_y = 0.96f*h/2.0f*mScreenHeight;
			// At the prayer time itself, da is 90 degrees, the same place DrawHour puts the
			// current hour. At 12.0 with Asar at 16.0 the angle is 30 degrees, so markers turn
			// with the numerals.
			double da = (hh + 6.0 - fhh) * Math.PI * 360.0 / 24.0 / 180.0;
			x_offset1 = x+w/2.0f+(float)(Math.cos(da)*radius_x/mScreenWidth) - wx/2.0f;
			y_offset1 = y+h/2.0f+(float)(Math.sin(da)*radius_y/mScreenHeight) - hy/2.0f;
		}
	
		// Only main prayers have a pre-notification icon to show.
		if (notification == true)
		{
			TextureObject zohor_pre_notify2 = texture_list.get(tex_name+"_pre_notify");
			if (zohor_pre_notify2 != null)
			{
				if (hide_items	== true)
					zohor_pre_notify2.visible = false;
				else zohor_pre_notify2.visible = true;
			}
		}
		// Visibility here only follows hide_items; color and placement are set in
		// draw_solat_small_unit.
		TextureObject zohor_notify2 = texture_list.get(tex_name+"_notify");
		if (zohor_notify2 != null)
		{
			if (hide_items	== true)
				zohor_notify2.visible = false;
			else zohor_notify2.visible = true;
		}
		TextureObject zohor_2 = texture_list.get(tex_name);
		if (zohor_2 != null)
		{
			if (hide_items	== true)
				zohor_2.visible = false;
			else zohor_2.visible = true;
			if (reset_animation == true)
			{
				zohor_2.move_lapse = 0.0f;
			}
			// Fetched here only to recolor it; its box is set in draw_solat_small_unit.
			TextObject zohor_value = textManager.getObject(tex_name+"_value");
			// The current prayer gets an orange-red marker and yellow time text; others are white
			// with solat_time_color.
			if (waktustr.equals(prayerText))
			{
				zohor_2.color = new float[]{1.0f, 0.25f, 0f, 1.0f};
				if (zohor_value != null)
					zohor_value.color = new float[]{0.85f, 0.85f, 0f, 0.95f};

			}
			else 
			{
				zohor_2.color = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
				if (zohor_value != null)
					zohor_value.color = solat_time_color;
			}
			// Layout uses the (possibly ring-adjusted) position.
			draw_solat_small_unit (textManager, tex_name, zohor_2, x_offset1, y_offset1, wx, hy);
		}
	}
	
	/**
	 * Places a marker in the box (x_offset1, y_offset1, wx, hy), plus its notification icons,
	 * color overlay, label and time text. When the marker is linked to a background tile, the box
	 * becomes a square of the tile's shorter side centred on the tile, and animated markers drift
	 * with the tile.
	 */
	void draw_solat_small_unit(TextManager textManager, String tex_name, TextureObject obj, float x_offset1, float y_offset1, float wx, float hy)
	{		
		float max_mov = 0;
		float x_off = x_offset1;
		float y_off = y_offset1;
		float w = wx;
		float h = hy;
		// linkObj must be non-null; an empty string means no link.
		if (obj.linkObj.length() > 0)
		{
			TextureObject obj2 = mRenderer.sceneSprite.texture_list.get(obj.linkObj);
			if (obj2 != null)
			{
				// Animated markers follow the tile's drifting position, which this method moves
				// once each time the tile's move_lapse reaches max_move_lapse.
				if (obj.animated == true)
				{
					// drift the linked background tile, bouncing off the screen edges
					if (obj2.move_lapse >= obj2.max_move_lapse)
					{
						// max_mov is copied to all parts of the marker so they animate over the
						// same period.
						max_mov = obj2.max_move_lapse;
						// Zero is treated as unset, matching the reset done by
						// set_random_position.
						if (obj2.temp_x == 0.0f) obj2.temp_x = obj2.x;
						if (obj2.temp_y == 0.0f) obj2.temp_y = obj2.y;
						
						// The first shift is random in ±W/3 pixels, for example -360..360 on a
						// 1080-wide screen.
						int min_d = -(int) mScreenWidth/3;
						int max_d =(int) mScreenWidth/3;
						if (obj2.x_shift == 0)
							obj2.x_shift= new Random().nextInt(max_d - min_d + 1) + min_d;
						obj2.move_lapse = 0.0f;
						float center_x = obj2.temp_x+obj2.x_shift+obj2.w/2.0f;
						// When the next step would push the tile past an edge, the shift reverses
						// with a new magnitude from 20 to W/3 pixels.
						if (obj2.w/2.0f + center_x > mRenderer.mScreenWidth || center_x - obj2.w/2.0f < 0.0f)
						{
							obj2.x_shift *=-1;
							max_d = (int) mScreenWidth/3;
							// nextInt(max_d - 19) + 20 gives 20..max_d inclusive, so W/3 must
							// exceed 19 pixels.
							int dx = new Random().nextInt(max_d - 19) + 20;
							if (obj2.x_shift < 0)
								obj2.x_shift = -dx;
							else obj2.x_shift = dx;
							min_d = 20;
						}
						obj2.temp_x +=obj2.x_shift;
						// The first y shift uses the current min_d and max_d, which are 20..W/3 if
						// an x bounce just happened.
						if (obj2.y_shift == 0)
							obj2.y_shift= new Random().nextInt(max_d - min_d + 1) + min_d;
						float center_y = obj2.temp_y+obj2.y_shift+obj2.h/2.0f;
						if (obj2.h/2.0f + center_y > mRenderer.mScreenHeight || center_y - obj2.h/2.0f < 0.0f)
						{
							obj2.y_shift *=-1;
							// A vertical bounce reverses with a magnitude from 40 to H/3 pixels.
							int dy = new Random().nextInt((int) mScreenHeight/3 - 39) + 40;
							if (obj2.y_shift < 0)
								obj2.y_shift = -dy;
							else obj2.y_shift = dy;
						}
						obj2.temp_y +=obj2.y_shift;						
					}
					// Square of the shorter side, in screen fractions for each axis.
					float size = obj2.h;
					if (obj2.w < obj2.h) size = obj2.w;
					w = size/mRenderer.mScreenWidth;
					h = size/mRenderer.mScreenHeight;
					x_off = obj2.temp_x/mRenderer.mScreenWidth + obj2.w/mRenderer.mScreenWidth/2.0f - w/2.0f;
					y_off = obj2.temp_y/mRenderer.mScreenHeight + obj2.h/mRenderer.mScreenHeight/2.0f - h/2.0f;
				}
				else
				{
					// Static link: centred on the tile's current position, without drifting.
					float size = obj2.h;
					if (obj2.w < obj2.h) size = obj2.w;
					w = size/mRenderer.mScreenWidth;
					h = size/mRenderer.mScreenHeight;
					x_off = obj2.x/mRenderer.mScreenWidth + obj2.w/mRenderer.mScreenWidth/2.0f - w/2.0f;
					y_off = obj2.y/mRenderer.mScreenHeight + obj2.h/mRenderer.mScreenHeight/2.0f - h/2.0f;
				}
			}
		}

		// The notification icons are each 10% of the box, 75% up. With a pre-notify icon, it spans
		// 0.35–0.45 of the width and notify spans 0.55–0.65.
		TextureObject zohor_pre_notify2 = texture_list.get(tex_name+"_pre_notify");
		if (zohor_pre_notify2 != null)
		{
			zohor_pre_notify2.disable_animate = obj.disable_animate;
			if (max_mov > 0.0f)
				zohor_pre_notify2.max_move_lapse = max_mov;
			
			// xx and yy are 10% of the box width and height.
			float xx = w-w*0.90f;
			float yy = h-0.90f*h;
			float y2 = 0.75f*h+y_off;
			float half_w = 0.5f*w;
			// x2 = x_off + 0.5w − 0.15w.
			float x2 = x_off + (half_w - 3.0f*xx/2.0f);
			// Bright only while azan_notify is on and the icon's own display_mode is nonzero; grey
			// otherwise.
			if (azan_notify == true && !(zohor_pre_notify2.display_mode == 0))
				zohor_pre_notify2.color = new float[]{1.0f, 1.0f, 1.0f, 0.75f};
			else zohor_pre_notify2.color = new float[]{0.45f, 0.45f, 0.45f, 0.45f};
			zohor_pre_notify2.convertTextToTriangleInfo(x2*mScreenWidth, y2*mScreenHeight, xx* mScreenWidth, yy* mScreenHeight, zohor_pre_notify2.s_x, zohor_pre_notify2.s_y, zohor_pre_notify2.s_w, zohor_pre_notify2.s_h, zohor_pre_notify2.color);

			TextureObject zohor_notify2 = texture_list.get(tex_name+"_notify");
			if (zohor_notify2 != null)
			{
				zohor_notify2.disable_animate = obj.disable_animate;
				if (max_mov > 0.0f)
					zohor_notify2.max_move_lapse = max_mov;
				// notify starts 0.05w right of centre, mirroring the pre-notify icon.
				float x3 = half_w + xx/2.0f + x_off;
		     	if (azan_notify == true && !(zohor_notify2.display_mode == 0))
		    		zohor_notify2.color = new float[]{1.0f, 1.0f, 1.0f, 0.75f};
		    	else zohor_notify2.color = new float[]{0.45f, 0.45f, 0.45f, 0.45f};
				zohor_notify2.convertTextToTriangleInfo(x3*mScreenWidth, y2*mScreenHeight, xx* mScreenWidth, yy* mScreenHeight, zohor_notify2.s_x, zohor_notify2.s_y, zohor_notify2.s_w, zohor_notify2.s_h, zohor_notify2.color);
			}
		}
		else
		{
			// Without a pre-notify icon, notify is centred: 0.45–0.55 of the width.
			TextureObject zohor_notify2 = texture_list.get(tex_name+"_notify");
			if (zohor_notify2 != null)
			{
				zohor_notify2.disable_animate = obj.disable_animate;
				if (max_mov > 0.0f)
					zohor_notify2.max_move_lapse = max_mov;
				
				float xx = w-w*0.90f;
				float yy = h-0.90f*h;
				float y2 = 0.75f*h+y_off;
				// Centres a 0.1w icon at the middle of the box.
				float x2 = 0.5f*w - xx/2.0f + x_off;
		     	if (azan_notify == true && !(zohor_notify2.display_mode == 0))
		    		zohor_notify2.color = new float[]{1.0f, 1.0f, 1.0f, 0.75f};
		    	else zohor_notify2.color = new float[]{0.45f, 0.45f, 0.45f, 0.45f};
		    	
				zohor_notify2.convertTextToTriangleInfo(x2*mScreenWidth, y2*mScreenHeight, xx* mScreenWidth, yy* mScreenHeight, zohor_notify2.s_x, zohor_notify2.s_y, zohor_notify2.s_w, zohor_notify2.s_h, zohor_notify2.color);
			}
		}
		
		// Color overlay of the same box, following the marker's visibility.
		TextureObject zohor_color = texture_list.get(tex_name+"_color");
		if (zohor_color != null)
		{
			zohor_color.visible = obj.visible;
			// Every overlay shares the solat_type_color array.
			zohor_color.color2 = solat_type_color;
			zohor_color.disable_animate = obj.disable_animate;
			if (max_mov > 0.0f)
				zohor_color.max_move_lapse = max_mov;
			zohor_color.convertTextToTriangleInfo(x_off*mScreenWidth, y_off*mScreenHeight, w* mScreenWidth, h* mScreenHeight, zohor_color.s_x, zohor_color.s_y, zohor_color.s_w, zohor_color.s_h, zohor_color.color);
		}
		// The marker itself gets the period last, after its parts.
		if (max_mov > 0.0f)
			obj.max_move_lapse = max_mov;
		
		// Drawn with the color draw_solat_time just set.
		obj.convertTextToTriangleInfo(x_off*mScreenWidth, y_off*mScreenHeight, mScreenWidth*w, mScreenHeight*h, obj.s_x, obj.s_y, obj.s_w, obj.s_h, obj.color);
		
		// Label image within the upper part of the box, kept at the atlas region's aspect when it
		// fits.
		TextureObject zohor_label_ptr = texture_list.get(tex_name+"_label");
		if (zohor_label_ptr != null)
		{
			if (hide_items	== true)
				zohor_label_ptr.visible = false;
			else zohor_label_ptr.visible = true;
			zohor_label_ptr.disable_animate = obj.disable_animate;
			if (max_mov > 0.0f)
				zohor_label_ptr.max_move_lapse = max_mov;
			
			// Default: 0.2 of the box height, 0.75 of its width, and a quarter of the height less
			// 20%.
			float y = h/2.0f*0.40f+y_off;
			float item_w = w-0.25f*w;
			float item_h = h/4.0f;
			float item_h2 = item_h-item_h*0.20f;
			// hi is the region's aspect in texture coordinates.
			float hi = (zohor_label_ptr.s_w-zohor_label_ptr.s_x)/(zohor_label_ptr.s_h-zohor_label_ptr.s_y);
			float item_h3 = 1.20f*item_h2;
			
			// Jawi and Arabic labels are taller, 2.2 times, with a wider 0.85 box and a lower top.
			if (language.equals("jawi") || language.equals("arabic"))
			{
				item_h3 = item_h2*2.20f;
				y = y_off+item_h3/2.0f*0.20f;
				item_w = w-0.15f*w;
			}
			float item_w2 = hi*item_h2;
			
			// If the natural width fits, use it and the taller height; otherwise the full width
			// with the shorter height.
			if (item_w2 < item_w)
			{
				item_w = item_w2;
				item_h2 = item_h3;
			}

			float x = w/2.0f+x_off-item_w/2.0f;
			// Light green default when no foreground color is set.
			if (fore_color != null)
				zohor_label_ptr.color = fore_color;
			else
				zohor_label_ptr.color = new float[]{0.85882354f,1.0f,0.85882354f, 1.0f};
			zohor_label_ptr.convertTextToTriangleInfo(x* mScreenWidth, y* mScreenHeight, item_w* mScreenWidth, item_h2* mScreenHeight, zohor_label_ptr.s_x, zohor_label_ptr.s_y, zohor_label_ptr.s_w, zohor_label_ptr.s_h, zohor_label_ptr.color);
		}
		// Time text: inset 0.175 of the box width, 0.65 wide, starting at 0.4 of the height and
		// 0.4 high.
		TextObject zohor_value = textManager.getObject(tex_name+"_value");
		if (zohor_value != null)
		{
			zohor_value.disable_animate = obj.disable_animate;
			if (max_mov > 0.0f)
				zohor_value.max_move_lapse = max_mov;
			
			if (hide_items	== true)
				zohor_value.visible = false;
			else zohor_value.visible = true;

			// item_w is the total horizontal inset, split evenly on both sides.
			float item_w = 0.35f*w;
			zohor_value.x = x_off+item_w/2.0f;
			float item_h = h/2.0f;
			zohor_value.y = y_off+0.8f*item_h;
			zohor_value.w = w-item_w;
			zohor_value.h = item_h-item_h*0.2f;
		}
	}
	
}
