package bravivex.waktusolat.com;

import android.content.Context;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import com.bravivex.lib.DSolatCalc;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.GLRenderer;
import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.BitmapTexture;
import com.bravivex.lib.GLClockDesign;
import com.bravivex.lib.IQRunnableBmp;
import com.bravivex.lib.TextManager;
import com.bravivex.lib.TextObject;
import com.bravivex.lib.TextureObject;
import com.ixremex.lib.DigitCountDown;
import com.ixremex.lib.QuranicSuraListActivity;
import org.json.JSONObject;
import org.json.JSONException;

import de.ailis.pherialize.MixedArray;
import de.ailis.pherialize.Pherialize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Random;

/**
 * Renderer for the prayer time clock. Most fields are public so other classes can set display and
 * notification options directly.
 *
 * Scene renderer that turns taps on named textures into app actions; fields read through
 * myCafeFront.mRenderer elsewhere in this class, and it is assumed they refer to this same
 * instance.
 *
 * Renderer that builds the prayer-name label sheet: it draws each label onto a copy of the
 * drawable "imp_images", records where each one went, and writes the result as a PNG.
 *
 * Renderer that composes one 1080x1600 texture atlas ("location.png") holding the clock face,
 * icons, tick marks, prayer labels and locality text, then registers BitmapTexture entries that
 * point at rectangles inside it.
 *
 * Renderer that builds the clock sprites from the stored theme and appends them to bitmap_list.
 *
 * This class contains all objects and method to run openGL ES
 */
public class GLActifSolat extends GLRenderer {

	/**
	 * Holds the parsed "LONG" preference (default 101.7); child_update copies it into
	 * solatcalc.calc_GBT before every one-second recalculation.
	 */
	public double GBT;
	/**
	 * Holds the parsed "LAT" preference (default 3.1597); child_update copies it into
	 * solatcalc.calc_GLT before every recalculation.
	 */
	public double GLT;
	/**
	 * Holds the parsed "GMT2" preference (default 8); child_update copies it into solatcalc.GMT
	 * before every recalculation.
	 */
	public double GMT;
	/**
	 * Parsed from the "HEIGHT2" preference in reloadsettings, default 0.
	 */
	public double HGT;
	/**
	 * Front end reached from onTouch and GenOldSolatImageTask: the next/previous buttons step its
	 * display_style, and its gen_old_bitmap supplies the display-mode-4 image. It must be assigned
	 * before the first tap, since onTouch dereferences it without a check.
	 */
	public MyCafeFront myCafeFront;
	/**
	 * Receives messages 307 and 308 from the disp_mode tap and the 305 result of
	 * GenOldSolatImageTask; it must be set before those taps or the task results have nowhere to
	 * go.
	 */
	public Handler mUpdateHandler;
	/**
	 * bTahajjudNotify and the public flags below it are per-prayer notification switches: each is
	 * loaded from its Enable...AzanNotify preference in reloadsettings, can be forced off for
	 * today by a per-day override, is flipped and saved by its toggle in onTouch, and decides the
	 * display_mode of the matching textures in init_texture and reset_param.
	 */
	public boolean bTahajjudNotify = true;
	public boolean bSahurNotify = true;
	/**
	 * Unlike the other flags it is loaded with a default of false, has no toggle branch in onTouch
	 * and no texture whose display_mode it sets.
	 */
	private boolean bImsakEarlyNotify = false;
	public boolean bSubuhEarlyNotify = true;
	public boolean bSubuhNotify = true;
	public boolean bSyurukNotify = true;
	public boolean bDhuhaNotify = true;
	public boolean bZohorEarlyNotify = true;
	public boolean bZohorNotify = true;
	public boolean bAsarEarlyNotify = true;
	public boolean bAsarNotify = true;
	public boolean bMaghribEarlyNotify = true;
	public boolean bMaghribNotify = true;
	public boolean bIsyakEarlyNotify = true;
	public boolean bIsyakNotify = true;
	/**
	 * Read in reloadsettings with a default of true.
	 */
	private boolean bEnableMondayAndThursdayOnly = false;
	/**
	 * Master switch read from the ringer metadata key AZANNOTIFY; while it is false every
	 * notification toggle in onTouch returns without changing anything. child_update copies it to
	 * the clock each frame.
	 */
	public boolean azan_notify = true;
	private boolean prefDisableAzanFriday = false;
	private boolean prefDisableNotificationFriday = false;
	/**
	 * Time in milliseconds of the last message 306; surface_changed and setup_source_coor both
	 * post 306 only when more than 1000 ms have passed since this value, so requests within one
	 * second collapse into one.
	 */
	public long last_surface_changed = 0;
	/**
	 * Set from the constructor argument; when false, init_texture adds neither the action_ball
	 * texture nor its label.
	 */
	public boolean action_ball_enabled = true;
	// Set by the auto-nearby switch of SolatActivity's drawer header; true while auto nearby search is on.
	public Boolean need_load_nearby = null;

	/**
	 * Language name that gen_Location loads from the "language" preference; child_update hands it
	 * to the clock on every call.
	 */
	private String language = "english";

	/**
	 * Mute settings read from the matching bMute... preferences in reloadsettings, all defaulting
	 * to false.
	 */
	private boolean bMuteTahajjud = false;
	private boolean bMuteSahur = false;
	private boolean bMutePreImsak = false;
	private boolean bMutePreSubuh = false;
	private boolean bMuteSyuruk = false;
	private boolean bMuteDhuha = false;
	private boolean bMutePreZohor = false;
	private boolean bMutePreAsar = false;
	private boolean bMutePreMaghrib = false;
	private boolean bMutePreIsyak = false;
	private boolean bMutePreAzan = false;
	/**
	 * Set true by set_clock_theme when stored theme data is found. A disp_mode tap that steps to
	 * mode 0 sends 307 when this is true and 308 otherwise; UpdateClock copies it to the clock
	 * each frame.
	 */
	public boolean clock_theme_enabled = false;
	private boolean bMuteAzan = false;
	private boolean bMuteSubuh = false;
	private boolean bMuteZohor = false;
	private boolean bMuteAsar = false;
	private boolean bMuteMaghrib = false;
	private boolean bMuteIsyak = false;
	/**
	 * Loaded from the MEDIA_STOP preference, default false.
	 */
	private boolean media_stop = false;
	/**
	 * Loaded from the ringer metadata key ImsakEnabled, default true.
	 */
	private boolean ImsakEnabled = true;
	/**
	 * Shown as "24" or "12" on hour_format_label, copied into solatcalc.Format24hr before each
	 * recalculation, and into the old-image clock by GenOldSolatImageTask.
	 */
	public boolean pref24hrFormat = true;
	public boolean prefEnglish = true;
	/**
	 * Stored as the inverse of the clock_wise button's vert_mirror: init_texture mirrors the
	 * button when this is false, and a tap sets this to the negation of the new mirror state, so
	 * the two stay in step.
	 */
	public boolean prefAntiClockWise = false;
	/**
	 * Loaded from the prefSecondNeedle preference, default true.
	 */
	public boolean draw_second_hand = false;
	/**
	 * Starts true, but reloadsettings replaces it with the prefInnerClockBackGnd preference, whose
	 * default is false.
	 */
	public boolean prefInnerClockBackGnd = true;

	/**
	 * Set by reloadsettings and reset_param; child_update clears it and calls
	 * solatcalc.get_imp_dates exactly once on its next one-second tick.
	 */
	private boolean recalc_imp_date = false;
	/**
	 * Prayer-time calculator, assigned from outside. While it is null, child_update and
	 * UpdateClock do nothing; gen_Location, calc2day and the hour_format tap use it without a
	 * check, so it must be set before init_texture runs.
	 */
	public DSolatCalc solatcalc = null;
	public boolean gen_old_solat_time = false;
	/**
	 * While true the notification toggles in onTouch return unchanged. reloadsettings loads it
	 * with a default of true, so without a stored value the settings start locked; the
	 * lock_setting tap flips and saves it.
	 */
	public boolean setting_locked = false;
	/**
	 * Counts one-second ticks while display_mode is 4; at 60 it resets to 0 and message 304 is
	 * posted, giving one post per minute.
	 */
	private int second = 0;
	/**
	 * Milliseconds accumulated from frame deltas; child_update recalculates and zeroes it once it
	 * reaches 1000.
	 */
	float solat_lapse = 0;
	/**
	 * Copy of solatcalc.WaktuStr taken every second; setup_source_coor hands it to the clock.
	 */
	public String waktustr = "";

	/**
	 * Clock object that draws the face; created in the constructor and in reset_param, set to null
	 * in onPause. UpdateClock and child_update push this renderer's state into it.
	 */
	public ActifSolatClock solatclock = null;
	/**
	 * Seconds accumulated by UpdateClock; each 10-second band selects info mode 0 to 3, and the
	 * value wraps to 0 at 40.
	 */
	public float next_time_lapsed = 0;
	/**
	 * Seconds accumulated by UpdateClock only while the clock is in display mode 4.
	 */
	public float display_mode_4_lapsed = 0;
	/**
	 * Place name drawn around the ring at (0,800) and as the text line at y=1200 of the atlas;
	 * gen_Location replaces a null or empty value with "......" before measuring it.
	 */
	public String locality = "Wait...";
	/**
	 * Loaded from the ringer metadata key ringer_silent; child_update clears only this in-memory
	 * copy once the deadline in RingerSilentDuration has passed, and the next reloadsettings reads
	 * the stored value again.
	 */
	public boolean auto_ringer_silent_enable = false;
	/**
	 * Loaded from the bDisplaySilentModeTimeLapse preference; the silent countdown is worked out
	 * only when both this and auto_ringer_silent_enable are true.
	 */
	public boolean bDisplaySilentModeTimeLapse = true;
	/**
	 * Deadline in epoch milliseconds, compared with System.currentTimeMillis(); it is parsed from
	 * the RingerSilentDurationLimit metadata string, so non-numeric text makes Double.parseDouble
	 * throw in reloadsettings.
	 */
	public double RingerSilentDuration = 0;
	/**
	 * True while the silent deadline still lies ahead; UpdateClock then forces info mode 0, and
	 * child_update hands it to the clock.
	 */
	boolean bSilentMode = false;
	/**
	 * Remaining silent time in seconds, recomputed on every one-second tick.
	 */
	double lapse_time = 0;
	/**
	 * Set on a tick when the next waktu is 2, 4, 5, 6 or 7 and less than 5 minutes away;
	 * UpdateClock then swaps display_mode to 3 and info mode to 0 until a later tick clears it.
	 */
	boolean forced_mode = false;
	/**
	 * One-shot guard: setup_source_coor tries to post message 306 only the first time it sees a
	 * non-empty active azan string.
	 */
	public boolean back_posted = false;
	/**
	 * Hand lengths handed to the clock. init_texture sets 55, 150 and 84 (0.1375, 0.375 and 0.21
	 * of 400); set_clock_theme replaces each with the theme's second_p, minute_p or hour_p when
	 * that hand is themed, and with the same defaults otherwise.
	 */
	public float second_pixel = 0;
	public float minute_pixel = 0;
	public float hour_pixel = 0;
	/**
	 * RGBA colours with channels in 0..1, built from theme colour strings by dividing each channel
	 * by 255; for example "#80FF0000" gives {1, 0, 0, 0.502}. set_clock_theme sets theme_color and
	 * theme_color2 to null when the theme omits them.
	 */
	public float[] theme_color = null;
	public float[] theme_color2 = null;
	public float[] fore_color = null;
	/**
	 * Defaults used until a theme with solat_time_color or solat_type_color replaces them.
	 */
	public float[] solat_time_color = new float[] { 0.85f, 0.85f, 0.0f, 0.95f };
	public float[] solat_type_color = new float[] { 0.0f, 0.95f, 0.15f, 0.28f };
	public float[] next_notification_status = new float[] { 0.45f, 0.45f,
			0.45f, 0.45f };
	public float[] hour_color = null;
	public float[] minute_color = null;
	public float[] second_color = null;
	/**
	 * Passed to the clock as its snapshot flag every frame.
	 */
	public boolean doSnapshot = false;
	/**
	 * When the theme sets inner_label_ontop, set_clock_theme registers the theme image as
	 * clock_frame with z_order 0 instead of clock_label with z_order 1; UpdateClock copies it to
	 * the clock.
	 */
	public boolean inner_label_ontop = false;
	/**
	 * Atlas y just below the locality text line (its height + 1200 + 1); the rounded qibla image
	 * is drawn there, and the clock receives the value every frame.
	 */
	public float yy_offset = 0;
	/**
	 * Words for "day" and "days" taken from the language JSON as a side effect of get_language,
	 * falling back to the English words.
	 */
	private String day_string = "";
	private String days_string = "";

	/**
	 * Display mode saved while forced_mode holds; -2 means nothing is saved, so UpdateClock writes
	 * back only values of 0 or more.
	 */
	private int old_display_mode = -2;
	public boolean action_ball_visible = true;

	/**
	 * Atlas size, 1 until gen_Location sets it to 1080 by 1600; child_update hands both to the
	 * clock.
	 */
	private float texture_h = 1;
	private float texture_w = 1;
	/**
	 * Persisted flag flipped each time the disp_mode cycle passes mode 4. Together with a
	 * display_mode below 0 it selects the newclock24 and clock_frame_3 artwork in gen_Location and
	 * the alternate frame textures in set_clock_theme.
	 */
	public boolean alternate_theme = true;

	/**
	 * Metadata store: ringer settings, theme data, language packs and the label draw parameters
	 * are all read and written through it.
	 */
	DatabaseHandler mOpenHelper = null;

	/**
	 * Label rectangles parsed from the stored draw_param JSON by setup_solat_type; while it is
	 * null child_update neither moves the solat_type texture nor sets the active azan string.
	 */
	JSONObject jso = null;

	/**
	 * Milliseconds summed from frame deltas and zeroed once it passes 2000.
	 */
	float log_interval = 0;

	String tag = "glActifSolat";
	/**
	 * Passed as the "userid" extra when the qibla or Quran screen is opened.
	 */
	public String userId = "";

	public Vibrator vb = null;
	/**
	 * Created in the constructor and handed to the clock on every UpdateClock call.
	 */
	DigitCountDown digitCountDown ;

	/**
	 * Order matters here: the clock and countdown helpers are bound to this renderer, mOpenHelper
	 * is fetched, and only then does reloadsettings run, because it reads ringer settings through
	 * mOpenHelper.
	 */
	public GLActifSolat(Context ctx, boolean action_ball_enabled) {
		super(ctx);
		vb = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);

		solatclock = new ActifSolatClock(this);
		digitCountDown = new DigitCountDown(this);
		this.action_ball_enabled = action_ball_enabled;
		mOpenHelper = BravivexApplication.getHelper(ctx);

		reloadsettings();

		Log.d(tag, "myCafeFront: done init");
	}


	/**
	 * Handles a tap routed from the scene: msg.obj must be the tapped TextureObject, whose id
	 * selects the action, and every tap vibrates for 150 ms first. Notification toggles flip the
	 * texture's display_mode between 0 and 1, store the matching Enable...AzanNotify preference
	 * and update the renderer flag; they are ignored while azan_notify is false or setting_locked
	 * is true. Ids with no branch do nothing beyond the vibration.
	 */
	public void onTouch(android.os.Message msg) {

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

		TextureObject t = (TextureObject)msg.obj;
		String textId = t.id;
		Log.d(tag, "330:"+textId);
		vb.vibrate(150);
		// Opens the qibla screen with userId as the "userid" extra and ends the tap.
		if(textId.equals("qiblat_icon")){
			Intent intent = new Intent(mContext, AktifQibla.class);
			intent.putExtra("userid", userId);
			mContext.startActivity(intent);
			return;
		}else if(textId.equals("quran_icon")){
			// Opens the Quran sura list the same way.
			Intent intent = new Intent(mContext, QuranicSuraListActivity.class);
			intent.putExtra("userid", userId);
			mContext.startActivity(intent);
			return;
		}else if(textId.equals("previous_item")){
			myCafeFront.display_style--;
			new Thread(new GenOldSolatImageTask(mUpdateHandler)).start();

			return;
		}else if(textId.equals("next_item")){
			myCafeFront.display_style++;
			new Thread(new GenOldSolatImageTask(mUpdateHandler)).start();
			return;
		}

		// Tasbih bead tap. The count runs 1 to 33; the 33rd tap adds a 120 ms pulse, and the tap
		// after it wraps the count to 0, advances tasbih_level through 0, 1, 2 and back to 0, and
		// flips zikir_back's vert_mirror. Example: count 33 at level 2 becomes count 0 at level 0.
		if(textId.equals("zikir_back")){
			myCafeFront.mRenderer.solatclock.tasbih_counter++;
			if(myCafeFront.mRenderer.solatclock.tasbih_counter == 33)
				vb.vibrate(120);
			if(myCafeFront.mRenderer.solatclock.tasbih_counter > 33){
				myCafeFront.mRenderer.solatclock.tasbih_counter = 0;
				myCafeFront.mRenderer.solatclock.tasbih_level++;
				if(myCafeFront.mRenderer.solatclock.tasbih_level >=3)
					myCafeFront.mRenderer.solatclock.tasbih_level = 0;
				if(myCafeFront.mRenderer.solatclock.zikir_back.vert_mirror)
					myCafeFront.mRenderer.solatclock.zikir_back.vert_mirror = false;
				else
					myCafeFront.mRenderer.solatclock.zikir_back.vert_mirror = true;
				return;
			}
			// An ordinary bead tap ends with a 35 ms pulse; the 33rd tap also reaches here, right
			// after its 120 ms pulse.
			vb.vibrate(35);
			return;

		}

		// First tap starts a session at count 0, level 0 and turns the button red. Later taps
		// clear a non-zero count or level; only a tap with both already zero ends the session and
		// restores the yellow colour, so stopping in the middle of a count takes two taps.
		if(textId.equals("zikir")){

			if(!myCafeFront.mRenderer.solatclock.zikr_started){
				myCafeFront.mRenderer.solatclock.zikr_started = true;
				myCafeFront.mRenderer.solatclock.tasbih_counter = 0;
				myCafeFront.mRenderer.solatclock.tasbih_level = 0;
				myCafeFront.mRenderer.solatclock.zikir.color = new float[]{0.75f, 0.0f, 0.0f, 1.0f};

			}else{
				if((myCafeFront.mRenderer.solatclock.tasbih_counter >0)||(myCafeFront.mRenderer.solatclock.tasbih_level >0)){
					myCafeFront.mRenderer.solatclock.tasbih_counter =0;
					myCafeFront.mRenderer.solatclock.tasbih_level = 0;
				}else{
					myCafeFront.mRenderer.solatclock.zikr_started = false;
					myCafeFront.mRenderer.solatclock.zikir.color = new float[]{0.75f, 0.75f, 0.0f, 1.0f};
				}
			}
			return;
		}

		// Toggles the early Subuh reminder. display_mode 0 means off and is painted grey at 0.45
		// alpha; 1 means on and is painted white at 0.75 alpha. The EnablePreSubuhAzanNotify
		// preference and bSubuhEarlyNotify are written to match, and the branches below follow the
		// same pattern for their own keys.
		if(textId.equals("fajr_pre_notify")) {

			if(!myCafeFront.mRenderer.azan_notify)
				return;
			if(myCafeFront.mRenderer.setting_locked){
				Log.d(tag, "set: setting_locked=true");
				return;
			}else
				Log.d(tag, "set: setting_locked=false");


			// Flips first, then the new display_mode decides which preference value and colour are
			// written.
			if(t.display_mode == 0)
				t.display_mode = 1;
			else
				t.display_mode = 0;


			SharedPreferences.Editor editor = prefs.edit();
			if(t.display_mode == 0){
				Log.d(tag, "set: EnablePreSubuhAzanNotify=false");
				editor.putBoolean("EnablePreSubuhAzanNotify", false);
				myCafeFront.mRenderer.bSubuhEarlyNotify = false;
				t.color = new float[]{0.45f, 0.45f, 0.45f, 0.45f};//blackout
			}else{
				Log.d(tag, "set: EnablePreSubuhAzanNotify=true");
				editor.putBoolean("EnablePreSubuhAzanNotify", true);
				myCafeFront.mRenderer.bSubuhEarlyNotify = true;
				t.color = new float[]{1.0f, 1.0f, 1.0f, 0.75f};

			}
			// apply writes the preference in the background, so the tap returns without waiting
			// for storage.
			editor.apply();

		} else if(textId.equals("zohor_pre_notify")) {
			if(!myCafeFront.mRenderer.azan_notify)
				return;

			if(myCafeFront.mRenderer.setting_locked)
				return;

			if(t.display_mode == 0)
				t.display_mode = 1;
			else
				t.display_mode = 0;


			SharedPreferences.Editor editor = prefs.edit();
			if(t.display_mode == 0){
				Log.d(tag, "set: EnablePreZohorAzanNotify=false");
				editor.putBoolean("EnablePreZohorAzanNotify", false);
				myCafeFront.mRenderer.bZohorEarlyNotify = false;
			}else{
				Log.d(tag, "set: EnablePreZohorAzanNotify=true");
				editor.putBoolean("EnablePreZohorAzanNotify", true);
				myCafeFront.mRenderer.bZohorEarlyNotify = true;

			}
			editor.apply();
		} else if(textId.equals("asar_pre_notify")) {

			if(myCafeFront.mRenderer.setting_locked)
				return;
			if(!myCafeFront.mRenderer.azan_notify)
				return;


			if(t.display_mode == 0)
				t.display_mode = 1;
			else
				t.display_mode = 0;


			SharedPreferences.Editor editor = prefs.edit();
			if(t.display_mode == 0){
				Log.d(tag, "set: EnablePreAsarAzanNotify=false");
				editor.putBoolean("EnablePreAsarAzanNotify", false);
				myCafeFront.mRenderer.bAsarEarlyNotify = false;
				t.color = new float[]{0.45f, 0.45f, 0.45f, 0.45f};//blackout
			}else{
				Log.d(tag, "set: EnablePreAsarAzanNotify=true");
				editor.putBoolean("EnablePreAsarAzanNotify", true);
				myCafeFront.mRenderer.bAsarEarlyNotify = true;
				t.color = new float[]{1.0f, 1.0f, 1.0f, 0.75f};

			}
			editor.apply();

		} else if(textId.equals("maghrib_pre_notify")) {

			if(!myCafeFront.mRenderer.azan_notify)
				return;
			if(myCafeFront.mRenderer.setting_locked)
				return;

			if(t.display_mode == 0)
				t.display_mode = 1;
			else
				t.display_mode = 0;


			SharedPreferences.Editor editor = prefs.edit();
			if(t.display_mode == 0){
				Log.d(tag, "EnablePreMaghribAzanNotify=false");
				editor.putBoolean("EnablePreMaghribAzanNotify", false);
				myCafeFront.mRenderer.bMaghribEarlyNotify = false;
				t.color = new float[]{0.45f, 0.45f, 0.45f, 0.45f};//blackout
			}else{
				Log.d(tag, "EnablePreMaghribAzanNotify=true");
				editor.putBoolean("EnablePreMaghribAzanNotify", true);
				myCafeFront.mRenderer.bMaghribEarlyNotify = true;
				t.color = new float[]{1.0f, 1.0f, 1.0f, 0.75f};

			}
			editor.apply();

		} else if(textId.equals("isyak_pre_notify")) {

			if(!myCafeFront.mRenderer.azan_notify)
				return;
			if(myCafeFront.mRenderer.setting_locked)
				return;

			if(t.display_mode == 0)
				t.display_mode = 1;
			else
				t.display_mode = 0;


			SharedPreferences.Editor editor = prefs.edit();
			if(t.display_mode == 0){
				Log.d(tag, "EnablePreIsyakAzanNotify=false");
				editor.putBoolean("EnablePreIsyakAzanNotify", false);
				myCafeFront.mRenderer.bIsyakEarlyNotify = false;
				t.color = new float[]{0.45f, 0.45f, 0.45f, 0.45f};//blackout
			}else{
				Log.d(tag, "EnablePreIsyakAzanNotify=true");
				editor.putBoolean("EnablePreIsyakAzanNotify", true);
				myCafeFront.mRenderer.bIsyakEarlyNotify = true;
				t.color = new float[]{1.0f, 1.0f, 1.0f, 0.75f};

			}
			editor.apply();

		}else if(textId.equals("tahajud_notify")) {

			if(!myCafeFront.mRenderer.azan_notify)
				return;
			if(myCafeFront.mRenderer.setting_locked)
				return;

			if(t.display_mode == 0)
				t.display_mode = 1;
			else
				t.display_mode = 0;

			SharedPreferences.Editor editor = prefs.edit();
			if(t.display_mode == 0){
				Log.d(tag, "EnableTahajjudAzanNotify=false");
				editor.putBoolean("EnableTahajjudAzanNotify", false);
				myCafeFront.mRenderer.bTahajjudNotify = false;
				t.color = new float[]{0.45f, 0.45f, 0.45f, 0.45f};//blackout
			}else{
				Log.d(tag, "EnableTahajjudAzanNotify=true");
				editor.putBoolean("EnableTahajjudAzanNotify", true);
				myCafeFront.mRenderer.bTahajjudNotify = true;
				t.color = new float[]{1.0f, 1.0f, 1.0f, 0.75f};

			}
			editor.apply();
		} else if(textId.equals("sahur_notify")) {

			if(!myCafeFront.mRenderer.azan_notify)
				return;
			if(myCafeFront.mRenderer.setting_locked)
				return;

			if(t.display_mode == 0)
				t.display_mode = 1;
			else
				t.display_mode = 0;

			SharedPreferences.Editor editor = prefs.edit();
			if(t.display_mode == 0){
				Log.d(tag, "EnableSahurAzanNotify=false");
				editor.putBoolean("EnableSahurAzanNotify", false);
				myCafeFront.mRenderer.bSahurNotify = false;
				t.color = new float[]{0.45f, 0.45f, 0.45f, 0.45f};//blackout
			}else{
				Log.d(tag, "EnableSahurAzanNotify=true");
				editor.putBoolean("EnableSahurAzanNotify", true);
				myCafeFront.mRenderer.bSahurNotify = true;
				t.color = new float[]{1.0f, 1.0f, 1.0f, 0.75f};

			}
			editor.apply();
		} else if(textId.equals("syuruk_notify")) {

			if(!myCafeFront.mRenderer.azan_notify)
				return;
			if(myCafeFront.mRenderer.setting_locked)
				return;

			if(t.display_mode == 0)
				t.display_mode = 1;
			else
				t.display_mode = 0;


			SharedPreferences.Editor editor = prefs.edit();
			if(t.display_mode == 0){
				Log.d(tag, "EnableSyurukAzanNotify=false");
				editor.putBoolean("EnableSyurukAzanNotify", false);
				myCafeFront.mRenderer.bSyurukNotify = false;
				t.color = new float[]{0.45f, 0.45f, 0.45f, 0.45f};//blackout
			}else{
				Log.d(tag, "EnableSyurukAzanNotify=true");
				editor.putBoolean("EnableSyurukAzanNotify", true);
				myCafeFront.mRenderer.bSyurukNotify = true;
				t.color = new float[]{1.0f, 1.0f, 1.0f, 0.75f};

			}
			editor.apply();

		} else if(textId.equals("dhuha_notify")) {

			if(!myCafeFront.mRenderer.azan_notify)
				return;
			if(myCafeFront.mRenderer.setting_locked)
				return;

			if(t.display_mode == 0)
				t.display_mode = 1;
			else
				t.display_mode = 0;


			SharedPreferences.Editor editor = prefs.edit();
			if(t.display_mode == 0){
				Log.d(tag, "EnableDhuhaAzanNotify=false");
				editor.putBoolean("EnableDhuhaAzanNotify", false);
				myCafeFront.mRenderer.bDhuhaNotify = false;
				t.color = new float[]{0.45f, 0.45f, 0.45f, 0.45f};//blackout
			}else{
				Log.d(tag, "EnableDhuhaAzanNotify=true");
				editor.putBoolean("EnableDhuhaAzanNotify", true);
				myCafeFront.mRenderer.bDhuhaNotify = true;
				t.color = new float[]{1.0f, 1.0f, 1.0f, 0.75f};

			}
			editor.apply();
		} else if(textId.equals("fajr_notify")) {

			if(!myCafeFront.mRenderer.azan_notify)
				return;
			if(myCafeFront.mRenderer.setting_locked)
				return;

			if(t.display_mode == 0)
				t.display_mode = 1;
			else
				t.display_mode = 0;


			SharedPreferences.Editor editor = prefs.edit();
			if(t.display_mode == 0){
				Log.d(tag, "EnableSubuhAzanNotify=false");
				editor.putBoolean("EnableSubuhAzanNotify", false);
				myCafeFront.mRenderer.bSubuhNotify = false;
				t.color = new float[]{0.45f, 0.45f, 0.45f, 0.45f};//blackout
			}else{
				Log.d(tag, "EnableSubuhAzanNotify=true");
				editor.putBoolean("EnableSubuhAzanNotify", true);
				myCafeFront.mRenderer.bSubuhNotify = true;
				t.color = new float[]{1.0f, 1.0f, 1.0f, 0.75f};

			}
			editor.apply();

		}else if(textId.equals("zohor_notify")) {

			if(!myCafeFront.mRenderer.azan_notify)
				return;
			if(myCafeFront.mRenderer.setting_locked)
				return;

			if(t.display_mode == 0)
				t.display_mode = 1;
			else
				t.display_mode = 0;


			SharedPreferences.Editor editor = prefs.edit();
			if(t.display_mode == 0){
				Log.d(tag, "EnableZohorAzanNotify=false");
				editor.putBoolean("EnableZohorAzanNotify", false);
				myCafeFront.mRenderer.bZohorNotify = false;
				t.color = new float[]{0.45f, 0.45f, 0.45f, 0.45f};//blackout
			}else{
				Log.d(tag, "EnableZohorAzanNotify=true");
				editor.putBoolean("EnableZohorAzanNotify", true);
				myCafeFront.mRenderer.bZohorNotify = true;
				t.color = new float[]{1.0f, 1.0f, 1.0f, 0.75f};

			}
			editor.apply();
		} else if(textId.equals("asar_notify")) {

			if(!myCafeFront.mRenderer.azan_notify)
				return;
			if(myCafeFront.mRenderer.setting_locked)
				return;

			if(t.display_mode == 0) {
				t.display_mode = 1;
			} else {
				t.display_mode = 0;
			}

			SharedPreferences.Editor editor = prefs.edit();
			if(t.display_mode == 0){
				Log.d(tag, "EnableAsarAzanNotify=false");
				editor.putBoolean("EnableAsarAzanNotify", false);
				myCafeFront.mRenderer.bAsarNotify = false;
				t.color = new float[]{0.45f, 0.45f, 0.45f, 0.45f};//blackout
			}else{
				Log.d(tag, "EnableAsarAzanNotify=true");
				editor.putBoolean("EnableAsarAzanNotify", true);
				myCafeFront.mRenderer.bAsarNotify = true;
				t.color = new float[]{1.0f, 1.0f, 1.0f, 0.75f};

			}
			editor.apply();
		} else if(textId.equals("maghrib_notify")) {

			if(!myCafeFront.mRenderer.azan_notify)
				return;
			if(myCafeFront.mRenderer.setting_locked)
				return;

			if(t.display_mode == 0) {
				t.display_mode = 1;
			} else {
				t.display_mode = 0;
			}

			SharedPreferences.Editor editor = prefs.edit();
			if(t.display_mode == 0){
				Log.d(tag, "EnableMaghribAzanNotify=false");
				editor.putBoolean("EnableMaghribAzanNotify", false);
				myCafeFront.mRenderer.bMaghribNotify = false;
				t.color = new float[]{0.45f, 0.45f, 0.45f, 0.45f};//blackout
			}else{
				Log.d(tag, "EnableMaghribAzanNotify=true");
				editor.putBoolean("EnableMaghribAzanNotify", true);
				myCafeFront.mRenderer.bMaghribNotify = true;
				t.color = new float[]{1.0f, 1.0f, 1.0f, 0.75f};
			}
			editor.apply();
		} else if(textId.equals("isyak_notify")) {

			if(!myCafeFront.mRenderer.azan_notify)
				return;
			if(myCafeFront.mRenderer.setting_locked)
				return;

			if(t.display_mode == 0) {
				t.display_mode = 1;
			} else {
				t.display_mode = 0;
			}

			SharedPreferences.Editor editor = prefs.edit();
			if(t.display_mode == 0){
				Log.d(tag, "EnableIsyakAzanNotify=false");
				editor.putBoolean("EnableIsyakAzanNotify", false);
				myCafeFront.mRenderer.bIsyakNotify = false;
				t.color = new float[]{0.45f, 0.45f, 0.45f, 0.45f};//blackout
			}else{
				Log.d(tag, "EnableIsyakAzanNotify=true");
				editor.putBoolean("EnableIsyakAzanNotify", true);
				myCafeFront.mRenderer.bIsyakNotify = true;
				t.color = new float[]{1.0f, 1.0f, 1.0f, 0.75f};
			}
			// commit writes synchronously on the calling thread, unlike the apply calls in the
			// branches above.
			editor.commit();
		}else if(textId.equals("stop_azan")){

			Log.d(tag, "stop AzanPlayService");

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				mContext.startService(new Intent(mContext,AzanPlayService.class));
			}else{
				mContext.stopService(new Intent(mContext, AzanPlayService.class));
			}
			t.setInvisible();

			t.x = 0; t.y = 0f;

			TextObject labelTri = myCafeFront.mRenderer.tm.getObject("azan_stop_label");
			if(labelTri != null)
				labelTri.setInvisible();
			return;
		}else if(textId.equals("lock_setting")) {
			TextObject labelTri = myCafeFront.mRenderer.tm.getObject("lock_setting_label");
			if(labelTri == null)
				return;

			SharedPreferences.Editor editor = prefs.edit();

			TextureObject lockTri = myCafeFront.mRenderer.sceneSprite.texture_list.get("lock_setting");
			if(myCafeFront.mRenderer.setting_locked){
				labelTri.SetText("UNLOCK");
				myCafeFront.mRenderer.setting_locked = false;
				labelTri.color = new float[]{0.15f, 0.15f, 0.15f, 1.0f};
				lockTri.color = new float[]{0.75f, 0.75f, 0.75f, 0.75f};
			}else{
				labelTri.SetText("LOCK");
				myCafeFront.mRenderer.setting_locked = true;
				labelTri.color = new float[]{0.75f, 0.75f, 0.75f, 0.75f};
				lockTri.color = new float[]{0.45f, 0.45f, 0.45f, 0.75f};
			}
			editor.putBoolean("setting_locked", myCafeFront.mRenderer.setting_locked);
			editor.apply();
			return;
		}else if(textId.equals("hour_format")) {
			SharedPreferences.Editor editor = prefs.edit();

			TextObject labelTri = myCafeFront.mRenderer.tm.getObject("hour_format_label");
			if(myCafeFront.mRenderer.pref24hrFormat)
				myCafeFront.mRenderer.pref24hrFormat = false;
			else
				myCafeFront.mRenderer.pref24hrFormat = true;

			if(labelTri!= null){
				if(myCafeFront.mRenderer.pref24hrFormat)
					labelTri.SetText("24");
				else
					labelTri.SetText("12");
			}

			editor.putBoolean("pref24hrFormat", myCafeFront.mRenderer.pref24hrFormat);
			editor.commit();
			// Empties solatcalc.JakimIsyak, the same step reset_param takes; solatcalc must be
			// non-null here since it is used without a check.
			myCafeFront.mRenderer.solatcalc.JakimIsyak = "";
			return;
		}else if(textId.equals("clock_wise")) {
			if(t.vert_mirror)
				t.vert_mirror = false;
			else
				t.vert_mirror = true;

			TextureObject clock_label = myCafeFront.mRenderer.sceneSprite.texture_list.get("clock_label");

			myCafeFront.mRenderer.solatclock.clock_frame.angle = 0f;
			myCafeFront.mRenderer.solatclock.clock_backgnd.angle = myCafeFront.mRenderer.solatclock.clock_frame.angle;
			myCafeFront.mRenderer.solatclock.clock_label.angle = myCafeFront.mRenderer.solatclock.clock_frame.angle;

			myCafeFront.mRenderer.solatclock.hour.setInanimate();
			myCafeFront.mRenderer.solatclock.minute.setInanimate();
			myCafeFront.mRenderer.solatclock.second.setInanimate();

			//reverse definition
			myCafeFront.mRenderer.prefAntiClockWise = !t.vert_mirror;

			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("prefAntiClockWise", myCafeFront.mRenderer.prefAntiClockWise);
			editor.apply();
			myCafeFront.mRenderer.solatclock.tasbih_counter =0;

			new Thread(new GenOldSolatImageTask(mUpdateHandler)).start();

			return;
		}else if(textId.equals("disp_mode")) {

			Log.d(tag, "disp_mode:"+((GLActifSolat)myCafeFront.mRenderer).display_mode+" clock_theme_enabled:"+ myCafeFront.mRenderer.clock_theme_enabled);

			myCafeFront.mRenderer.solatclock.second_step = !myCafeFront.mRenderer.solatclock.second_step;

			((GLActifSolat)myCafeFront.mRenderer).display_mode++;

			if(((GLActifSolat)myCafeFront.mRenderer).display_mode > 4) {
				Log.d(tag, "listall: inner_on_top:" + myCafeFront.mRenderer.inner_label_ontop);
				((GLActifSolat)myCafeFront.mRenderer).display_mode = -2;
				if(!myCafeFront.mRenderer.alternate_theme) {
					myCafeFront.mRenderer.alternate_theme = true;
					Message nmsg = new Message();
					nmsg.what = 307;
					mUpdateHandler.sendMessage(nmsg);
				}else{
					myCafeFront.mRenderer.alternate_theme = false;
					((GLActifSolat)myCafeFront.mRenderer).display_mode = 0;
					Message nmsg = new Message();
					nmsg.what = 308;
					mUpdateHandler.sendMessage(nmsg);
				}

				SharedPreferences.Editor editor = prefs.edit();
				if(!myCafeFront.mRenderer.alternate_theme)
					editor.putBoolean("alternate_theme", false);
				else
					editor.putBoolean("alternate_theme", true);
				editor.apply();

			}else if(((GLActifSolat)myCafeFront.mRenderer).display_mode == 0) {

				if(myCafeFront.mRenderer.clock_theme_enabled) {
					Message nmsg = new Message();
					nmsg.what = 307;
					mUpdateHandler.sendMessage(nmsg);
				}else{
					Message nmsg = new Message();
					nmsg.what = 308;
					mUpdateHandler.sendMessage(nmsg);
				}
			}

			// Turns the button a quarter turn per mode, since mode*PI*360/4/180 equals mode*PI/2:
			// mode 3 gives about 4.71 and mode -2 gives -PI.
			t.angle = (float) ((double)((GLActifSolat)myCafeFront.mRenderer).display_mode*Math.PI*360.0/4.0)/180f;

			// Saves the new mode and the button's mirror state, which reloadsettings reads back as
			// display_mode and disp_mode.
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("display_mode", ((GLActifSolat)myCafeFront.mRenderer).display_mode);
			editor.putBoolean("disp_mode", t.vert_mirror);
			editor.apply();
			// Background image alpha per mode: 4 and 2 use 0.65, 1 uses 0.45, 3 uses 1.0, and 0,
			// -1 and -2 use 0.25. The transition object, when present, gets the same alpha except
			// in that last case, and mode 4 also starts the old-time image task.
			if(myCafeFront.mRenderer.solatclock.backgnd_img_1 != null){
				if(((GLActifSolat)myCafeFront.mRenderer).display_mode == 4){
					new Thread(new GenOldSolatImageTask(mUpdateHandler)).start();
					if(myCafeFront.mRenderer.solatclock.backgnd_img_1.transitionObj != null)
						myCafeFront.mRenderer.solatclock.backgnd_img_1.transitionObj.set_texture_alpha(0.65f);
					myCafeFront.mRenderer.solatclock.backgnd_img_1.color = new float[]{1.0F,1.0F,1.0F, 0.65f};
				}
				else if(((GLActifSolat)myCafeFront.mRenderer).display_mode == 2){
					myCafeFront.mRenderer.solatclock.backgnd_img_1.color = new float[]{1.0F,1.0F,1.0F, 0.65f};
					if(myCafeFront.mRenderer.solatclock.backgnd_img_1.transitionObj != null)
						myCafeFront.mRenderer.solatclock.backgnd_img_1.transitionObj.set_texture_alpha(0.65f);
				}
				else if(((GLActifSolat)myCafeFront.mRenderer).display_mode == 1){
					myCafeFront.mRenderer.solatclock.backgnd_img_1.color = new float[]{1.0F,1.0F,1.0F, 0.45f};
					if(myCafeFront.mRenderer.solatclock.backgnd_img_1.transitionObj != null)
						myCafeFront.mRenderer.solatclock.backgnd_img_1.transitionObj.set_texture_alpha(0.45f);
				}
				else if(((GLActifSolat)myCafeFront.mRenderer).display_mode == 3){
					myCafeFront.mRenderer.solatclock.backgnd_img_1.color = new float[]{1.0F,1.0F,1.0F, 1.0f};
					if(myCafeFront.mRenderer.solatclock.backgnd_img_1.transitionObj != null)
						myCafeFront.mRenderer.solatclock.backgnd_img_1.transitionObj.set_texture_alpha(1.0f);
				}
				else{
					myCafeFront.mRenderer.solatclock.backgnd_img_1.color = new float[]{1.0F,1.0F,1.0F, 0.25f};
				}
			}
			Log.d(tag, "disp_mode10:"+((GLActifSolat)myCafeFront.mRenderer).display_mode+" clock_theme_enabled:"+ myCafeFront.mRenderer.clock_theme_enabled);
			return;
		}




	}

	/**
	 * Reads a flag from the "ringer" metadata group, where flags are stored as "1" or "0". The
	 * default is passed in that form too, and any stored value other than "1" reads as false.
	 */
	boolean getBoolean(String prefname,boolean defboolval)
	{
		String bn = (defboolval == true) ? "1" : "0";
		String v = mOpenHelper.get_meta_data("ringer",prefname,bn);
		if (v.equals("1"))
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Writes a flag into the "ringer" group as "1" or "0", the form getBoolean expects.
	 */
	void putBoolean(String key,boolean value)
	{
		if (value==true)
		{
			mOpenHelper.save_meta_data("ringer",key,"1");
		}
		else
		{
			mOpenHelper.save_meta_data("ringer",key,"0");
		}
	}
	
	/**
	 * String counterpart of putBoolean in the same "ringer" group.
	 */
	void putString(String key,String value)
	{
		mOpenHelper.save_meta_data("ringer",key,value);
	}
	
	/**
	 * Returns the stored "ringer" string, or the given default; reloadsettings reads the silent
	 * deadline through it.
	 */
	String getString(String key,String value)
	{
		return mOpenHelper.get_meta_data("ringer",key,value);
	}
	
	/**
	 * Drops the clock after the superclass has paused; reset_param builds a new one. child_update
	 * checks solatclock for null in its one-second block but not when it hands over bSilentMode.
	 */
	@Override
    public void onPause() 
	{	
		super.onPause();
		
		solatclock = null;
	}

	/**
	 * Reloads every setting from default shared preferences and the ringer metadata: coordinates
	 * and offset, display mode, lock, formats, mute and notification flags. It then applies
	 * today's per-day overrides and schedules recalculation of the important dates. Numeric
	 * strings are parsed with Float.parseFloat and Double.parseDouble, which throw
	 * NumberFormatException on non-numeric text.
	 */
	@Override
	public void reloadsettings()
	{
		String strDay="";
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
		
		Calendar cal = Calendar.getInstance();
		// Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); the chain below turns it into
		// the English day name used as a suffix in the per-day preference keys.
		int day = cal.get(Calendar.DAY_OF_WEEK);						
		
		// AUTO SILENT
		auto_ringer_silent_enable = getBoolean("ringer_silent",false);
		bDisplaySilentModeTimeLapse = sharedPref.getBoolean("bDisplaySilentModeTimeLapse", true);
				
		// AUTO SILENT DURATION
		RingerSilentDuration = Double.parseDouble(getString("RingerSilentDurationLimit", "0"));
		
		String s = sharedPref.getString("LAT", "3.1597");
		float flval = Float.parseFloat(s);
		GLT = flval;
		
		s = sharedPref.getString("LONG", "101.7");
		flval = Float.parseFloat(s);
		GBT = flval;
		
		s = sharedPref.getString("HEIGHT2", "0");
		flval = Float.parseFloat(s);
		HGT = flval;
		
		s = sharedPref.getString("GMT2", "8");
		flval = Float.parseFloat(s);
		GMT = flval;
			
		// disp_mode and display_mode belong to the base renderer; display_mode defaults to -2, the
		// first step of the disp_mode cycle.
		disp_mode = sharedPref.getBoolean("disp_mode", false);
		display_mode = sharedPref.getInt("display_mode",-2);
		alternate_theme = sharedPref.getBoolean("alternate_theme", true);
		
		if (2==day)
		{
			strDay = "Monday";
		}
		else if (3==day)
		{
			strDay = "Tuesday";
		}
		else if(4==day)
		{
			strDay = "Wednesday";
		}
		else if(5==day)
		{
			strDay = "Thursday";
		}
		else if(6==day)
		{
			strDay = "Friday";
		}
		else if(7==day)
		{
			strDay = "Saturday";
		}
		else if(1==day)
		{
			strDay = "Sunday";
		}
		
		// Defaults to true, so the toggles start locked until the user unlocks them.
		setting_locked = sharedPref.getBoolean("setting_locked", true);
		ImsakEnabled = getBoolean("ImsakEnabled", true);		
		
		media_stop = sharedPref.getBoolean("MEDIA_STOP",false);
		pref24hrFormat = sharedPref.getBoolean("pref24hrFormat",true);
		prefEnglish = sharedPref.getBoolean("prefEnglish",true);

		bMuteTahajjud = sharedPref.getBoolean("bMuteTahajjud",false);
		bMuteSahur = sharedPref.getBoolean("bMuteSahur",false);
		bMutePreImsak = sharedPref.getBoolean("bMutePreImsak",false);
		bMutePreSubuh = sharedPref.getBoolean("bMutePreSubuh",false);
		bMuteSyuruk = sharedPref.getBoolean("bMuteSyuruk",false);
		bMuteDhuha = sharedPref.getBoolean("bMuteDhuha",false);
		
		bMutePreZohor = sharedPref.getBoolean("bMutePreZohor",false);
		bMutePreAsar = sharedPref.getBoolean("bMutePreAsar",false);
		bMutePreMaghrib = sharedPref.getBoolean("bMutePreMaghrib",false);
		bMutePreIsyak = sharedPref.getBoolean("bMutePreIsyak",false);
		
		bMuteSubuh = sharedPref.getBoolean("bMuteSubuh",false);
		bMuteZohor = sharedPref.getBoolean("bMuteZohor",false);
		bMuteAsar = sharedPref.getBoolean("bMuteAsar",false);
		bMuteMaghrib = sharedPref.getBoolean("bMuteMaghrib",false);
		bMuteIsyak = sharedPref.getBoolean("bMuteIsyak",false);
		
		bMuteAzan = sharedPref.getBoolean("bMuteAzan",false);
		bMutePreAzan = sharedPref.getBoolean("bMutePreAzan",false);

		// Base notification flags; all default to true except the early Imsak reminder loaded two
		// lines down.
		bTahajjudNotify = sharedPref.getBoolean("EnableTahajjudAzanNotify",true);
		bSahurNotify = sharedPref.getBoolean("EnableSahurAzanNotify",true);
		bImsakEarlyNotify = sharedPref.getBoolean("EnablePreImsakAzanNotify",false);
		bSubuhEarlyNotify = sharedPref.getBoolean("EnablePreSubuhAzanNotify",true);		
		bSubuhNotify = sharedPref.getBoolean("EnableSubuhAzanNotify",true);
		bDhuhaNotify = sharedPref.getBoolean("EnableDhuhaAzanNotify",true);
		bSyurukNotify = sharedPref.getBoolean("EnableSyurukAzanNotify",true);		
		bZohorEarlyNotify = sharedPref.getBoolean("EnablePreZohorAzanNotify",true);
		bZohorNotify = sharedPref.getBoolean("EnableZohorAzanNotify",true);
		bAsarEarlyNotify = sharedPref.getBoolean("EnablePreAsarAzanNotify",true);
		bAsarNotify = sharedPref.getBoolean("EnableAsarAzanNotify",true);
		bMaghribEarlyNotify = sharedPref.getBoolean("EnablePreMaghribAzanNotify",true);
		bMaghribNotify = sharedPref.getBoolean("EnableMaghribAzanNotify",true);		
		bIsyakEarlyNotify = sharedPref.getBoolean("EnablePreIsyakAzanNotify",true);
		bIsyakNotify = sharedPref.getBoolean("EnableIsyakAzanNotify",true);

		// a daily setting for today that disables the azan turns its notification off
		bTahajjudNotify = (sharedPref.getBoolean("prefDailyTahajjud"+strDay,false) && sharedPref.getBoolean("prefDisableAzanTahajjud" + strDay,false)) ? false : bTahajjudNotify;
		// Example: on a Friday with prefDailySahurFriday and prefDisableAzanSahurFriday both true,
		// bSahurNotify becomes false whatever EnableSahurAzanNotify holds; an override can only
		// switch a flag off, never on.
		bSahurNotify = (sharedPref.getBoolean("prefDailySahur"+strDay,false) && sharedPref.getBoolean("prefDisableAzanSahur" + strDay,false)) ? false : bSahurNotify;
		bSubuhNotify = (sharedPref.getBoolean("prefDailySubuh"+strDay,false) && sharedPref.getBoolean("prefDisableAzanSubuh" + strDay,false)) ? false : bSubuhNotify;
		bSyurukNotify = (sharedPref.getBoolean("prefDailySyuruk"+strDay,false) && sharedPref.getBoolean("prefDisableAzanSyuruk" + strDay,false)) ? false : bSyurukNotify;
		bDhuhaNotify = (sharedPref.getBoolean("prefDailyDhuha"+strDay,false) && sharedPref.getBoolean("prefDisableAzanDhuha" + strDay,false)) ? false : bDhuhaNotify;		
		bZohorNotify = (sharedPref.getBoolean("prefDailyZohor"+strDay,false) && sharedPref.getBoolean("prefDisableAzanZohor" + strDay,false)) ? false : bZohorNotify;
		bAsarNotify = (sharedPref.getBoolean("prefDailyAsar"+strDay,false) && sharedPref.getBoolean("prefDisableAzanAsar" + strDay,false)) ? false : bAsarNotify;
		bMaghribNotify = (sharedPref.getBoolean("prefDailyMaghrib"+strDay,false) && sharedPref.getBoolean("prefDisableAzanMaghrib" + strDay,false)) ? false : bMaghribNotify;
		bIsyakNotify = (sharedPref.getBoolean("prefDailyIsyak"+strDay,false) && sharedPref.getBoolean("prefDisableAzanIsyak" + strDay,false)) ? false : bIsyakNotify;
		bImsakEarlyNotify = (sharedPref.getBoolean("prefDailyPreImsak"+strDay,false) && sharedPref.getBoolean("prefDisableAzanPreImsak" + strDay,false)) ? false : bImsakEarlyNotify;
		bSubuhEarlyNotify = (sharedPref.getBoolean("prefDailyPreSubuh"+strDay,false) && sharedPref.getBoolean("prefDisableAzanPreSubuh" + strDay,false)) ? false : bSubuhEarlyNotify;
		bZohorEarlyNotify = (sharedPref.getBoolean("prefDailyPreZohor"+strDay,false) && sharedPref.getBoolean("prefDisableAzanPreZohor" + strDay,false)) ? false : bZohorEarlyNotify;
		bAsarEarlyNotify = (sharedPref.getBoolean("prefDailyPreAsar"+strDay,false) && sharedPref.getBoolean("prefDisableAzanPreAsar" + strDay,false)) ? false : bAsarEarlyNotify;
		bMaghribEarlyNotify = (sharedPref.getBoolean("prefDailyPreMaghrib"+strDay,false) && sharedPref.getBoolean("prefDisableAzanPreMaghrib" + strDay,false)) ? false : bMaghribEarlyNotify;		
		bIsyakEarlyNotify = (sharedPref.getBoolean("prefDailyPreIsyak"+strDay,false) && sharedPref.getBoolean("prefDisableAzanPreIsyak" + strDay,false)) ? false : bIsyakEarlyNotify;
		
		bEnableMondayAndThursdayOnly = sharedPref.getBoolean("bEnableMondayAndThursdayOnly", true);
						
		// The master switch comes from the ringer metadata, not from shared preferences.
		azan_notify = getBoolean("AZANNOTIFY",true);
		prefDisableAzanFriday = sharedPref.getBoolean("prefDisableAzanFriday", false);
		prefDisableNotificationFriday = sharedPref.getBoolean("prefDisableNotificationFriday", false);

		prefAntiClockWise = sharedPref.getBoolean("prefAntiClockWise",false);
		draw_second_hand = sharedPref.getBoolean("prefSecondNeedle",true);
		prefInnerClockBackGnd = sharedPref.getBoolean("prefInnerClockBackGnd",false);
		
		// Marks the important dates for recalculation on the next one-second tick of child_update.
		recalc_imp_date = true;
	}

    /**
     * Counts days from today's Hijri date (solatcalc.h_d and h_m) to the given Hijri day and
     * month, treating odd months as 30 days and even months as 29. A target on or before today in
     * the current month returns 0 rather than a date next year, while a target in an earlier month
     * wraps into the next year.
     */
    int calc2day(int day, int month) { // day, month (hijri)
        int res = 0;
        int dcnt = 0;
        int local_h_d = solatcalc.h_d;
        int local_h_m = solatcalc.h_m;

        if (month >= local_h_m)
        {

            // Same month: today 10 and target 25 give 15; a target of 10 or earlier gives 0.
            if (month == local_h_m) {
                if (day > local_h_d)
                    return (day - local_h_d);
                else
                    return 0;
            } else {
                // Later month: lengths of the current month up to the month before the target,
                // less today's day in the current month, plus the target day. Example: today 10 of
                // month 9, target 1 of month 10 gives 30 - 10 = 20, plus 1 is 21.
                for (int i = local_h_m; i < month; i++) {
                    int d = (i % 2 == 1) ? 30 : 29;
                    if (i == local_h_m)
                        d -= local_h_d;
                    res += d;
                }
                res += day;
            }
        }
        else {
            // Earlier month, so next year: the rest of this year through month 12, then months 1
            // to month-1, then the day. Example: today 20 of month 12, target 10 of month 1 gives
            // 29 - 20 = 9, no whole months, 9 + 10 = 19.
            for (int i = local_h_m; i <= 12; i++) {
                int d = (i % 2 == 1) ? 30 : 29;
                if (i == local_h_m)
                    d -= local_h_d;
                res += d;
            }

            for (int i = 1; i < month; i++)
                dcnt += ((i % 2 == 1) ? 30 : 29);

            res += dcnt;
            res += day;
        }

        return res;
    }

    /**
     * Points the solat_type texture at one prayer's label rectangle in the atlas, using the draw
     * parameters in jso. Names map to JSON keys; anything unmatched, including "Isyak", falls to
     * "isyak", and Zohor on a Friday uses "jumaat". A missing key throws JSONException, which is
     * swallowed, leaving the texture where it was.
     */
    void setup_source_coor(String zikir)
    {
        String nsrt = "isyak";
        if (zikir.equals("Tahajjud"))
            nsrt = "tahajud";
        else if (zikir.equals("Sahur"))
            nsrt = "sahur";
        else if (zikir.equals("Imsak"))
            nsrt = "imsak";
        else if (zikir.equals("Subuh"))
            nsrt = "fajr";
        else if (zikir.equals("Syuruk"))
            nsrt = "syuruk";
        else if (zikir.equals("Dhuha"))
            nsrt = "dhuha";
        else if (zikir.equals("Zohor")) {
            nsrt = "zohor";
            Calendar cal = Calendar.getInstance();
            if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY)
                nsrt = "jumaat";
        }
        else if (zikir.equals("Asar"))
            nsrt = "asar";
        else if (zikir.equals("Maghrib"))
            nsrt = "maghrib";

        try {
            JSONObject jsX = jso.getJSONObject(nsrt);

            // solat_type exists only once the scene's texture list holds it, so before that only
            // the waktu string is skipped as well.
            if (solatclock.solat_type !=  null) {
                // Coordinates become fractions of the texture size, and s_w and s_h are the right
                // and bottom edges (x+w and y+h), not sizes. Example: x=405 and w=200 on a
                // 1080-wide texture give s_x 405/1080 and s_w 605/1080.
                solatclock.solat_type.s_x = jsX.optInt("x")/solatclock.solat_type.s_width;
                solatclock.solat_type.s_y = jsX.optInt("y")/solatclock.solat_type.s_height;
                solatclock.solat_type.s_w = (jsX.optInt("x")+jsX.optInt("w"))/solatclock.solat_type.s_width;
                solatclock.solat_type.s_h = (jsX.optInt("h")+jsX.optInt("y"))/solatclock.solat_type.s_height;

                // Posts 306 once, the first time an active azan string is seen. back_posted is set
                // before the one-second throttle check, so a request blocked by a recent
                // surface_changed post is not retried from here.
                if (!solatclock.ActiveAzanStr.isEmpty() && back_posted == false) {
                    back_posted = true;
                    Log.d("resume", "back_posted:true message:306");
                    long curr_time = System.currentTimeMillis();
                    if (curr_time - last_surface_changed > 1000) {
                        last_surface_changed = curr_time;
                        PostMessage(306);
                    }
                }

                // Keeps the clock's waktu text in step with the string taken from solatcalc on the
                // last tick.
                solatclock.waktustr = waktustr;
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Per-frame hand-off to the clock: copies layout, colour and state fields into solatclock,
     * picks its scale and position for the zikir view or the current display_mode, works out the
     * rotating info mode and the forced display, then calls solatclock.Update. Returns at once
     * while solatcalc is null.
     */
    void UpdateClock(TextManager tm, long elapse)
    {
        if (solatcalc == null)
            return;

        solatclock.next_notification_status = next_notification_status;
        solatclock.action_ball_visible = action_ball_visible;
        solatclock.snapshot = doSnapshot;
        solatclock.day_string = day_string;
        solatclock.days_string = days_string;

        solatclock.mScreenHeight = mScreenHeight;
        solatclock.mScreenWidth = mScreenWidth;
        solatclock.yy_offset = yy_offset;
        solatclock.texture_list = sceneSprite.texture_list;
        solatclock.clock_theme_enabled = clock_theme_enabled;
        solatclock.second_pixel = second_pixel;
        solatclock.minute_pixel = minute_pixel;
        solatclock.hour_pixel = hour_pixel;
        solatclock.theme_color = theme_color;
        solatclock.theme_color2 = theme_color2;
        solatclock.fore_color = fore_color;
        solatclock.solat_time_color = solat_time_color;
        solatclock.solat_type_color = solat_type_color;
        solatclock.hour_color = hour_color;
        solatclock.minute_color = minute_color;
        solatclock.second_color = second_color;
        solatclock.inner_label_ontop = inner_label_ontop;
        solatclock.alternate_theme = alternate_theme;

        // elapse is in milliseconds, so this adds seconds.
        next_time_lapsed += (elapse/1000.0f);

        // Zikir view: the clock shrinks to 0.4 and the zikir panel grows to 0.85 at the top.
        // top_margin is computed before overall_scale is assigned, so it uses the scale left from
        // the previous frame.
        if (solatclock.zikr_started) {
            solatclock.top_margin = solatclock.overall_scale * solatclock.wpix /(float)mScreenHeight/2.0f;
            solatclock.overall_scale = 0.4f;
            // (1 - scale*wpix/width)/2 centres the clock horizontally: with scale 0.8, wpix 900
            // and width 1080, 1 - 0.667 = 0.333, halved to about 0.167.
            solatclock.x_pos = (1.0f-solatclock.overall_scale*solatclock.wpix/(float)mScreenWidth)/2f;

            solatclock.overall_zikr_scale = 0.85f;
            solatclock.y_zikr_pos = 0.0f;
            solatclock.x_zikr_pos = (1.0f-solatclock.overall_zikr_scale*solatclock.wpix/(float)mScreenWidth)/2f;
        } else {
            // Normal view: the zikir panel sits tiny at mid-height and the clock is centred at 0.8
            // before display_mode adjusts it.
            solatclock.overall_zikr_scale = 0.05f;
            solatclock.x_zikr_pos = (1.0f-solatclock.overall_zikr_scale*solatclock.wpix/(float)mScreenWidth)/2f;
            solatclock.top_margin = 0.09f;
            solatclock.y_zikr_pos = 0.5f;
            solatclock.overall_scale = 0.8f;
            solatclock.x_pos = (1.0f-solatclock.overall_scale*solatclock.wpix/(float)mScreenWidth)/2f;

            if (solatclock.disp_mode != null) {
                // Mode 1: scale 0.6 and right-aligned with a 0.095 margin, x_pos = 1 -
                // (scale*wpix/width + 0.095).
                if (solatclock.display_mode == 1) {
                    solatclock.overall_scale = 0.6f;
                    solatclock.top_margin = 0.15f;
                    solatclock.x_pos = 1 - (solatclock.overall_scale*solatclock.wpix/(float)mScreenWidth + 0.095f);
                }
                else if (solatclock.display_mode == 2) {
                    // Mode 2 keeps the centred 0.8 layout set above.
                    solatclock.top_margin = 0.09f;
                    solatclock.overall_scale = 0.8f;
                }
                else if (solatclock.display_mode == 3) {
                    // Mode 3: a small 0.335 clock, right-aligned the same way as mode 1.
                    solatclock.overall_scale = 0.335f;
                    solatclock.top_margin = 0.15f;
                    solatclock.x_pos = 1 - (solatclock.overall_scale*solatclock.wpix/(float)mScreenWidth + 0.095f);
                }
                else if (solatclock.display_mode == 4) {
                    // Mode 4 shrinks the clock to 0.001 and moves it to -0.2, -0.25, which takes
                    // it out of view, while counting seconds in display_mode_4_lapsed.
                    display_mode_4_lapsed += (elapse/1000.0f);
                    solatclock.overall_scale = 0.001f;
                    solatclock.top_margin = -0.25f;
                    solatclock.x_pos = -0.2f;

                    // these display styles keep a centred clock instead of hiding it
                    if (solatclock.solat_old_display != null)
                        switch (solatclock.display_style) {
                            case 2:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                            case 12:
                            // Centred clock at 0.4: top_margin 0.425 - 0.2 = 0.225 and x_pos 0.5 -
                            // 0.2 = 0.3; unlike the other modes this x_pos does not use wpix or
                            // the screen width.
                            solatclock.overall_scale = 0.4f;
                            solatclock.top_margin = 0.425f - solatclock.overall_scale/2;
                            solatclock.x_pos = 0.5f - solatclock.overall_scale/2;
                            break;
                        }

                }
            }
        }

        // Rotating info mode: 0 to 10 s gives 0, 10 to 20 gives 1, 20 to 30 gives 2 and 30 to 40
        // gives 3; at 40 the timer resets and mode stays 0 for that frame.
        int mode = 0;
        if (next_time_lapsed < 10)
            mode = 0;
        else if (next_time_lapsed < 20)
            mode = 1;
        else if (next_time_lapsed < 30)
            mode = 2;
        else if (next_time_lapsed < 40)
            mode = 3;
        else
            next_time_lapsed = 0;

        // Silent mode pins the info mode to 0.
        if (bSilentMode) {
            mode = 0;
        }

        // While forced_mode holds, the current display_mode is saved into old_display_mode on
        // every frame and, unless it is -1 or -2, replaced by 3, with info mode 0. When
        // forced_mode ends, a saved value of 0 or more is written back once and -2 marks it
        // consumed.
        if (forced_mode) {
            old_display_mode = display_mode;
            if (display_mode != -1 && display_mode != -2)
                display_mode = 3;
            mode = 0;
        }
        else if (old_display_mode >= 0) {
            display_mode = old_display_mode;
            old_display_mode = -2;
        }

        // The calculator and countdown are handed over last, just before Update draws with
        // everything set above.
        solatclock.solatcalc = solatcalc;
        solatclock.digitCountDown = digitCountDown;
        solatclock.mode = mode;
        solatclock.prefEnglish = prefEnglish;
        solatclock.forced_mode = forced_mode;
        solatclock.Update(tm, elapse);
    }

    /**
     * Draws the translated prayer names and a sample time onto a copy of drawable imp_images,
     * packing them left to right in rows from y=801. Each label's rectangle goes into a JSON
     * object saved as draw_param in the "language" metadata group, and the sheet is written to
     * imp_images.png under the external path when that directory exists. gen_Location writes the
     * same draw_param key, so whichever runs later decides the rectangles setup_solat_type reads.
     */
    public void generate_imp_image() {

        String language_txt = "";

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        String lang = preferences.getString("language", "english");

        JSONObject language_json = mOpenHelper.get_language(lang);

        final int imp_id = mContext.getResources().getIdentifier("drawable/imp_images", null, mContext.getPackageName());

        Bitmap imp_imgs = BitmapFactory.decodeResource(mContext.getResources(), imp_id);

        // Canvas needs a mutable bitmap and decoded resources are immutable, hence the ARGB_8888
        // copy that everything below draws on.
        Bitmap mReq = imp_imgs.copy(Bitmap.Config.ARGB_8888, true);

        if (mReq != null) {

            Paint myPaint = new Paint();
            Canvas myCanvas = new Canvas(mReq);


            // Each label's StaticLayout wraps at 200 px and must fit on one line at most 90 px
            // tall.
            final int TEXT_SHEIGHT = 90;
            final int TEXT_SWIDTH = 200;
            // Top of the first row on the sheet.
            int draw_y = 801;

            TextPaint mTextPaint = null;
            StaticLayout mTextLayout = null;
            Rect bounds = new Rect();

            Typeface font = Typeface.createFromAsset(mContext.getResources().getAssets(), "Fonts/Montserrat-Bold.ttf");
            myPaint.setTypeface(font);

            //FONT SIZE
            int FONT_SIZE = 0;
            //some how if language pack in arabic or china what happen eh?
            for (int start = 160; start > 0; start--) {
                // Finds the largest whole size, from 160 down, at which "TAHAJJUD" ends before
                // x=270; it is only recorded as the "size" field of each label, and stays 0 if no
                // size fits.
                myPaint.setTextSize(start);
                myPaint.getTextBounds("TAHAJJUD", 0, 8, bounds);
                int x = bounds.left + bounds.width();

                //max width is 270
                if (x < 270) {
                    FONT_SIZE = start;
                    break;
                }
            }

            JSONObject main_dparam = new JSONObject();
            myPaint.setColor(Color.rgb(255, 255, 255));

            mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            mTextPaint.setColor(Color.WHITE);
            mTextPaint.setTypeface(font);

            //TAHAJUD
            float FORCED_TEXT_SIZE = 56.0f;
            // Uppercased translation, or the English key itself when the language pack lacks it.
            language_txt = get_language(language_json, "Tahajjud", true).toUpperCase();

            //KEEP reducing size till fits
            while (FORCED_TEXT_SIZE >= 6.0f) {

                // Shrinks from 56 in 0.5 steps until the layout is one line, at most 90 px tall
                // and narrower than the space allowed (400 for this first label). If nothing fits,
                // the layout last built, at size 6, is drawn anyway.
                mTextPaint.setTextSize(FORCED_TEXT_SIZE);
                mTextPaint.setShadowLayer(5.f, 2.f, 2.f, Color.rgb(15, 15, 15));
                mTextLayout = new StaticLayout(language_txt, mTextPaint, TEXT_SWIDTH, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

                //max height allowed is 90
                if (mTextLayout.getHeight() <= TEXT_SHEIGHT && mTextLayout.getLineCount() == 1 && mTextLayout.getLineWidth(0) < 400) {
                    break;
                }

                FORCED_TEXT_SIZE -= 0.5f;
            }

            try {
                // The first label is drawn 3 px from the left edge of the sheet.
                int dormrole_tahajud = 3;
                JSONObject this_dparam = draw_solat_type(mTextLayout, "Tahajjud", language_json, myCanvas, myPaint, draw_y, FONT_SIZE, dormrole_tahajud);
                main_dparam.put("tahajud", this_dparam);

                int current_max_height = this_dparam.optInt("h");

                // x cursor after the first label: its line width plus its line left plus 3.
                // Example: width 150 and left 0 give 153, and the next label is drawn at 155.
                dormrole_tahajud = (int) mTextLayout.getLineWidth(0) + 1 + (int) mTextLayout.getLineLeft(0) + 2;
                float remaining_width = mReq.getWidth() - dormrole_tahajud;

                //reset next to new row
                if (remaining_width < 160) {
                    remaining_width = mReq.getWidth() - 1;
                    dormrole_tahajud = 1;
                    draw_y += current_max_height + 10;
                }

                //SAHUR
                FORCED_TEXT_SIZE = 56.0f;
                language_txt = get_language(language_json, "Sahur", true).toUpperCase();
                while (FORCED_TEXT_SIZE >= 6.0f) {
                    mTextPaint.setTextSize(FORCED_TEXT_SIZE);
                    mTextPaint.setShadowLayer(5.f, 2.f, 2.f, Color.rgb(15, 15, 15));
                    mTextLayout = new StaticLayout(language_txt, mTextPaint, TEXT_SWIDTH, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

                    // Later labels must also fit in the space left on the current row.
                    if (mTextLayout.getHeight() <= TEXT_SHEIGHT && mTextLayout.getLineCount() == 1 && mTextLayout.getLineWidth(0) < remaining_width) {
                        break;
                    }

                    FORCED_TEXT_SIZE -= 0.5f;

                }
                // Later labels are drawn 2 px right of the cursor, and the cursor then advances by
                // width + left + 2.
                this_dparam = draw_solat_type(mTextLayout, "Sahur", language_json, myCanvas, myPaint, draw_y, FONT_SIZE, dormrole_tahajud + 2);
                main_dparam.put("sahur", this_dparam);

                // The cursor is still 1 only if this label opened a new row, so its height starts
                // the row's height; otherwise the row keeps the larger of the two.
                if (dormrole_tahajud == 1) {
                    current_max_height = this_dparam.optInt("h");
                } else if (this_dparam.optInt("h") > current_max_height) {
                    current_max_height = this_dparam.optInt("h");
                }

                // Example: cursor 153 and a Sahur width of 120 give 275; on a 1080-wide sheet 805
                // px would remain, so the row continues.
                dormrole_tahajud += (int) mTextLayout.getLineWidth(0) + (int) mTextLayout.getLineLeft(0) + 2;
                remaining_width = mReq.getWidth() - dormrole_tahajud;
                if (remaining_width < 160) {
                    remaining_width = mReq.getWidth() - 1;
                    dormrole_tahajud = 1;
                    draw_y += current_max_height + 10;
                }

                //IMSAK
                FORCED_TEXT_SIZE = 56.0f;
                // Imsak label, sized, drawn and advanced the same way, stored under "imsak".
                language_txt = get_language(language_json, "Imsak", true).toUpperCase();
                while (FORCED_TEXT_SIZE >= 6.0f) {
                    mTextPaint.setTextSize(FORCED_TEXT_SIZE);
                    mTextPaint.setShadowLayer(5.f, 2.f, 2.f, Color.rgb(15, 15, 15));
                    mTextLayout = new StaticLayout(language_txt, mTextPaint, TEXT_SWIDTH, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

                    if (mTextLayout.getHeight() <= TEXT_SHEIGHT && mTextLayout.getLineCount() == 1 && mTextLayout.getLineWidth(0) < remaining_width) {
                        break;
                    }

                    FORCED_TEXT_SIZE -= 0.5f;
                }
                this_dparam = draw_solat_type(mTextLayout, "Imsak", language_json, myCanvas, myPaint, draw_y, FONT_SIZE, dormrole_tahajud + 2);
                main_dparam.put("imsak", this_dparam);
                if (dormrole_tahajud == 1) {
                    current_max_height = this_dparam.optInt("h");
                } else if (this_dparam.optInt("h") > current_max_height) {
                    current_max_height = this_dparam.optInt("h");
                }

                dormrole_tahajud += (int) mTextLayout.getLineWidth(0) + (int) mTextLayout.getLineLeft(0) + 2;
                remaining_width = mReq.getWidth() - dormrole_tahajud;
                if (remaining_width < 160) {
                    remaining_width = mReq.getWidth() - 1;
                    dormrole_tahajud = 1;
                    draw_y += current_max_height + 10;
                }

                //SUBUH
                FORCED_TEXT_SIZE = 56.0f;
                // Subuh label, stored under the key "fajr" that setup_solat and setup_source_coor
                // look up.
                language_txt = get_language(language_json, "Subuh", true).toUpperCase();
                while (FORCED_TEXT_SIZE >= 6.0f) {
                    mTextPaint.setTextSize(FORCED_TEXT_SIZE);
                    mTextPaint.setShadowLayer(5.f, 2.f, 2.f, Color.rgb(15, 15, 15));
                    mTextLayout = new StaticLayout(language_txt, mTextPaint, TEXT_SWIDTH, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

                    if (mTextLayout.getHeight() <= TEXT_SHEIGHT && mTextLayout.getLineCount() == 1 && mTextLayout.getLineWidth(0) < remaining_width) {
                        break;
                    }


                    FORCED_TEXT_SIZE -= 0.5f;
                }
                this_dparam = draw_solat_type(mTextLayout, "Subuh", language_json, myCanvas, myPaint, draw_y, FONT_SIZE, dormrole_tahajud + 2);
                main_dparam.put("fajr", this_dparam);
                if (dormrole_tahajud == 1) {
                    current_max_height = this_dparam.optInt("h");
                } else if (this_dparam.optInt("h") > current_max_height) {
                    current_max_height = this_dparam.optInt("h");
                }

                dormrole_tahajud += (int) mTextLayout.getLineWidth(0) + (int) mTextLayout.getLineLeft(0) + 2;
                remaining_width = mReq.getWidth() - dormrole_tahajud;
                if (remaining_width < 160) {
                    remaining_width = mReq.getWidth() - 1;
                    dormrole_tahajud = 1;
                    draw_y += current_max_height + 10;
                }

                //SYURUK
                FORCED_TEXT_SIZE = 56.0f;
                // Syuruk label, stored under "syuruk".
                language_txt = get_language(language_json, "Syuruk", true).toUpperCase();
                while (FORCED_TEXT_SIZE >= 6.0f) {
                    mTextPaint.setTextSize(FORCED_TEXT_SIZE);
                    mTextPaint.setShadowLayer(5.f, 2.f, 2.f, Color.rgb(15, 15, 15));
                    mTextLayout = new StaticLayout(language_txt, mTextPaint, TEXT_SWIDTH, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

                    if (mTextLayout.getHeight() <= TEXT_SHEIGHT && mTextLayout.getLineCount() == 1 && mTextLayout.getLineWidth(0) < remaining_width) {
                        break;
                    }

                    FORCED_TEXT_SIZE -= 0.5f;
                }
                this_dparam = draw_solat_type(mTextLayout, "Syuruk", language_json, myCanvas, myPaint, draw_y, FONT_SIZE, dormrole_tahajud + 2);
                main_dparam.put("syuruk", this_dparam);
                if (dormrole_tahajud == 1) {
                    current_max_height = this_dparam.optInt("h");
                } else if (this_dparam.optInt("h") > current_max_height) {
                    current_max_height = this_dparam.optInt("h");
                }

                dormrole_tahajud += (int) mTextLayout.getLineWidth(0) + (int) mTextLayout.getLineLeft(0) + 2;
                remaining_width = mReq.getWidth() - dormrole_tahajud;
                if (remaining_width < 160) {
                    remaining_width = mReq.getWidth() - 1;
                    dormrole_tahajud = 1;
                    draw_y += current_max_height + 10;
                }

                //DHUHA
                FORCED_TEXT_SIZE = 56.0f;
                // Dhuha label, stored under "dhuha".
                language_txt = get_language(language_json, "Dhuha", true).toUpperCase();
                while (FORCED_TEXT_SIZE >= 6.0f) {
                    mTextPaint.setTextSize(FORCED_TEXT_SIZE);
                    mTextPaint.setShadowLayer(5.f, 2.f, 2.f, Color.rgb(15, 15, 15));
                    mTextLayout = new StaticLayout(language_txt, mTextPaint, TEXT_SWIDTH, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

                    if (mTextLayout.getHeight() <= TEXT_SHEIGHT && mTextLayout.getLineCount() == 1 && mTextLayout.getLineWidth(0) < remaining_width) {
                        break;
                    }

                    FORCED_TEXT_SIZE -= 0.5f;
                }
                this_dparam = draw_solat_type(mTextLayout, "Dhuha", language_json, myCanvas, myPaint, draw_y, FONT_SIZE, dormrole_tahajud + 2);
                main_dparam.put("dhuha", this_dparam);
                if (dormrole_tahajud == 1) {
                    current_max_height = this_dparam.optInt("h");
                } else if (this_dparam.optInt("h") > current_max_height) {
                    current_max_height = this_dparam.optInt("h");
                }

                dormrole_tahajud += (int) mTextLayout.getLineWidth(0) + (int) mTextLayout.getLineLeft(0) + 2;
                remaining_width = mReq.getWidth() - dormrole_tahajud;
                if (remaining_width < 160) {
                    remaining_width = mReq.getWidth() - 1;
                    dormrole_tahajud = 1;
                    draw_y += current_max_height + 10;
                }

                //ZOHOR
                FORCED_TEXT_SIZE = 56.0f;
                // Zohor label, stored under "zohor".
                language_txt = get_language(language_json, "Zohor", true).toUpperCase();
                while (FORCED_TEXT_SIZE >= 6.0f) {
                    mTextPaint.setTextSize(FORCED_TEXT_SIZE);
                    mTextPaint.setShadowLayer(5.f, 2.f, 2.f, Color.rgb(15, 15, 15));
                    mTextLayout = new StaticLayout(language_txt, mTextPaint, TEXT_SWIDTH, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

                    if (mTextLayout.getHeight() <= TEXT_SHEIGHT && mTextLayout.getLineCount() == 1 && mTextLayout.getLineWidth(0) < remaining_width) {
                        break;
                    }

                    FORCED_TEXT_SIZE -= 0.5f;
                }
                this_dparam = draw_solat_type(mTextLayout, "Zohor", language_json, myCanvas, myPaint, draw_y, FONT_SIZE, dormrole_tahajud + 2);
                main_dparam.put("zohor", this_dparam);
                if (dormrole_tahajud == 1) {
                    current_max_height = this_dparam.optInt("h");
                } else if (this_dparam.optInt("h") > current_max_height) {
                    current_max_height = this_dparam.optInt("h");
                }

                dormrole_tahajud += (int) mTextLayout.getLineWidth(0) + (int) mTextLayout.getLineLeft(0) + 2;
                remaining_width = mReq.getWidth() - dormrole_tahajud;
                if (remaining_width < 160) {
                    remaining_width = mReq.getWidth() - 1;
                    dormrole_tahajud = 1;
                    draw_y += current_max_height + 10;
                }

                //ASAR
                FORCED_TEXT_SIZE = 56.0f;
                // Asar label, stored under "asar".
                language_txt = get_language(language_json, "Asar", true).toUpperCase();
                while (FORCED_TEXT_SIZE >= 6.0f) {
                    mTextPaint.setTextSize(FORCED_TEXT_SIZE);
                    mTextPaint.setShadowLayer(5.f, 2.f, 2.f, Color.rgb(15, 15, 15));
                    mTextLayout = new StaticLayout(language_txt, mTextPaint, TEXT_SWIDTH, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

                    if (mTextLayout.getHeight() <= TEXT_SHEIGHT && mTextLayout.getLineCount() == 1 && mTextLayout.getLineWidth(0) < remaining_width) {
                        break;
                    }

                    FORCED_TEXT_SIZE -= 0.5f;
                }
                this_dparam = draw_solat_type(mTextLayout, "Asar", language_json, myCanvas, myPaint, draw_y, FONT_SIZE, dormrole_tahajud + 2);
                main_dparam.put("asar", this_dparam);
                if (dormrole_tahajud == 1) {
                    current_max_height = this_dparam.optInt("h");
                } else if (this_dparam.optInt("h") > current_max_height) {
                    current_max_height = this_dparam.optInt("h");
                }

                dormrole_tahajud += (int) mTextLayout.getLineWidth(0) + (int) mTextLayout.getLineLeft(0) + 2;
                remaining_width = mReq.getWidth() - dormrole_tahajud;
                if (remaining_width < 160) {
                    remaining_width = mReq.getWidth() - 1;
                    dormrole_tahajud = 1;
                    draw_y += current_max_height + 10;
                }

                //MAGHRIB
                FORCED_TEXT_SIZE = 56.0f;
                // Maghrib label, stored under "maghrib".
                language_txt = get_language(language_json, "Maghrib", true).toUpperCase();
                while (FORCED_TEXT_SIZE >= 6.0f) {
                    mTextPaint.setTextSize(FORCED_TEXT_SIZE);
                    mTextPaint.setShadowLayer(5.f, 2.f, 2.f, Color.rgb(15, 15, 15));
                    mTextLayout = new StaticLayout(language_txt, mTextPaint, TEXT_SWIDTH, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

                    if (mTextLayout.getHeight() <= TEXT_SHEIGHT && mTextLayout.getLineCount() == 1 && mTextLayout.getLineWidth(0) < remaining_width) {
                        break;
                    }

                    FORCED_TEXT_SIZE -= 0.5f;
                }
                this_dparam = draw_solat_type(mTextLayout, "Maghrib", language_json, myCanvas, myPaint, draw_y, FONT_SIZE, dormrole_tahajud + 2);
                main_dparam.put("maghrib", this_dparam);
                if (dormrole_tahajud == 1) {
                    current_max_height = this_dparam.optInt("h");
                } else if (this_dparam.optInt("h") > current_max_height) {
                    current_max_height = this_dparam.optInt("h");
                }

                dormrole_tahajud += (int) mTextLayout.getLineWidth(0) + (int) mTextLayout.getLineLeft(0) + 2;
                remaining_width = mReq.getWidth() - dormrole_tahajud;
                if (remaining_width < 160) {
                    remaining_width = mReq.getWidth() - 1;
                    dormrole_tahajud = 1;
                    draw_y += current_max_height + 10;
                }

                //ISYAK
                FORCED_TEXT_SIZE = 56.0f;
                // Isyak label, stored under "isyak".
                language_txt = get_language(language_json, "Isyak", true).toUpperCase();
                while (FORCED_TEXT_SIZE >= 6.0f) {
                    mTextPaint.setTextSize(FORCED_TEXT_SIZE);
                    mTextPaint.setShadowLayer(5.f, 2.f, 2.f, Color.rgb(15, 15, 15));
                    mTextLayout = new StaticLayout(language_txt, mTextPaint, TEXT_SWIDTH, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

                    if (mTextLayout.getHeight() <= TEXT_SHEIGHT && mTextLayout.getLineCount() == 1 && mTextLayout.getLineWidth(0) < remaining_width) {
                        break;
                    }

                    FORCED_TEXT_SIZE -= 0.5f;
                }
                this_dparam = draw_solat_type(mTextLayout, "Isyak", language_json, myCanvas, myPaint, draw_y, FONT_SIZE, dormrole_tahajud + 2);
                main_dparam.put("isyak", this_dparam);
                if (dormrole_tahajud == 1) {
                    current_max_height = this_dparam.optInt("h");
                } else if (this_dparam.optInt("h") > current_max_height) {
                    current_max_height = this_dparam.optInt("h");
                }

                dormrole_tahajud = (int) mTextLayout.getLineWidth(0) + dormrole_tahajud + (int) mTextLayout.getLineLeft(0) + 2;
                remaining_width = mReq.getWidth() - dormrole_tahajud;
                if (remaining_width < 160) {
                    remaining_width = mReq.getWidth() - 1;
                    dormrole_tahajud = 1;
                    draw_y += current_max_height + 10;
                }

                //JUMA'AT
                FORCED_TEXT_SIZE = 56.0f;
                // Friday label, stored under "jumaat"; setup_solat and setup_source_coor use it in
                // place of "zohor" on Fridays.
                language_txt = get_language(language_json, "Jumaat", true).toUpperCase();
                while (FORCED_TEXT_SIZE >= 6.0f) {
                    mTextPaint.setTextSize(FORCED_TEXT_SIZE);
                    mTextPaint.setShadowLayer(5.f, 2.f, 2.f, Color.rgb(15, 15, 15));
                    mTextLayout = new StaticLayout(language_txt, mTextPaint, TEXT_SWIDTH, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

                    if (mTextLayout.getHeight() <= TEXT_SHEIGHT && mTextLayout.getLineCount() == 1 && mTextLayout.getLineWidth(0) < remaining_width) {
                        break;
                    }


                    FORCED_TEXT_SIZE -= 0.5f;
                }
                this_dparam = draw_solat_type(mTextLayout, "Jumaat", language_json, myCanvas, myPaint, draw_y, FONT_SIZE, dormrole_tahajud + 2);
                main_dparam.put("jumaat", this_dparam);
                if (dormrole_tahajud == 1) {
                    current_max_height = this_dparam.optInt("h");
                } else if (this_dparam.optInt("h") > current_max_height) {
                    current_max_height = this_dparam.optInt("h");
                }

                dormrole_tahajud = (int) mTextLayout.getLineWidth(0) + dormrole_tahajud + (int) mTextLayout.getLineLeft(0) + 2;
                remaining_width = mReq.getWidth() - dormrole_tahajud;
                if (remaining_width < 160) {
                    remaining_width = mReq.getWidth() - 1;
                    dormrole_tahajud = 1;
                    draw_y += current_max_height + 10;
                }

                //TIME : 03:45
                FORCED_TEXT_SIZE = 56.0f;
                // A sample time, looked up as a translation key like the names, sized the same way
                // and stored as "solat_time"; no wrap check follows because it is the last item.
                language_txt = get_language(language_json, "03:45", true).toUpperCase();
                while (FORCED_TEXT_SIZE >= 6.0f) {
                    mTextPaint.setTextSize(FORCED_TEXT_SIZE);
                    mTextPaint.setShadowLayer(5.f, 2.f, 2.f, Color.rgb(15, 15, 15));
                    mTextLayout = new StaticLayout(language_txt, mTextPaint, TEXT_SWIDTH, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

                    if (mTextLayout.getHeight() <= TEXT_SHEIGHT && mTextLayout.getLineCount() == 1 && mTextLayout.getLineWidth(0) < remaining_width) {
                        break;
                    }

                    FORCED_TEXT_SIZE -= 0.5f;
                }
                this_dparam = draw_solat_type(mTextLayout, "03:45", language_json, myCanvas, myPaint, draw_y, FONT_SIZE, dormrole_tahajud + 2);
                main_dparam.put("solat_time", this_dparam);

            } catch (JSONException e) {
            }

            // Saved even when a JSONException cut the labels short, so the stored rectangles may
            // be incomplete.
            mOpenHelper.save_meta_data("language", "draw_param", main_dparam.toString());

            File sdPath = BravivexApplication.get_external_path();

            // The PNG is written only when the external directory already exists.
            if (sdPath.exists()) {

                if (!sdPath.exists()) {
                    if (!sdPath.exists()) sdPath.mkdir();
                }

                OutputStream fOut = null;
                File file = new File(sdPath, "imp_images.png");

                try {
                    fOut = new FileOutputStream(file);

                    // Quality 100 has no effect for PNG, which is lossless.
                    mReq.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                    fOut.flush();
                    fOut.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Per-frame update from the base renderer: pushes display settings to the clock on every call
     * and, once per 1000 ms of accumulated delta, recalculates prayer times, chooses count-up or
     * count-down, updates the time texts and the silent-mode countdown. Every frame then goes on
     * to UpdateClock. Nothing happens while solatcalc is null.
     */
    @Override
    protected void child_update(long milisec, long delta) {
        final int wait_interval = 1000;    // 1 sec
        log_interval += delta;

        // for update prayer times
        if (solatcalc != null) {
            solat_lapse += delta;
            if (solatclock!=null) {
                solatclock.display_mode = display_mode;
                solatclock.language=language;
                solatclock.azan_notify = azan_notify;
                solatclock.texture_h = texture_h;
                solatclock.texture_w = texture_w;
            }

            // Recalculation runs only on one-second ticks; frames in between reuse the last
            // results.
            if (solat_lapse >= wait_interval) {
                solat_lapse = 0f;
                // The calculator gets the frame time and the current coordinates, offset and
                // format before CalcSolatTime, so a settings reload takes effect on the next tick.
                solatcalc.mCalendar.setTimeInMillis(milisec);
                solatcalc.calc_GLT = GLT;
                solatcalc.calc_GBT = GBT;
                solatcalc.GMT = GMT;
                solatcalc.alert_prior = 10;
                solatcalc.Format24hr = pref24hrFormat;
                solatcalc.CalcSolatTime(prefEnglish, mContext, 0, 0, 0, "waktusolat",false);

                // recalculate important islamic dates
                if (recalc_imp_date) {
                    // Cleared before the call, so important dates are recalculated once per
                    // reload, not on every tick.
                    recalc_imp_date=false;
                    solatcalc.get_imp_dates();
                }

                // refresh the active waktu display once a minute
                if ((solatclock!=null) && (display_mode==4)) {
                    second +=1;
                    if (second >= 60) {
                        second = 0;
                        PostMessage(304);
                    }
                }

                waktustr = solatcalc.WaktuStr;
                if (solatclock != null) {
                    // Count-up window in minutes: 30 after most waktu, 0 when next_waktu is 2, 8
                    // or 10.
                    float extra_time=0;
                    if (solatcalc.next_waktu==2) extra_time=0f;
                    else extra_time=30f;

                    if (solatcalc.next_waktu==8) extra_time=0f;
                    if (solatcalc.next_waktu==10) extra_time=0f;

                    // Example: lapse_time of 720 s with next_waktu 5 is 12 min, within 30, so the
                    // clock counts up from the previous time under the lapsed prayer's name; with
                    // next_waktu 2 the window is 0 and it counts down once any time has lapsed.
                    if ((solatcalc.lapse_time/60.0) <= extra_time) { // shortly after a waktu: count up from it
                        solatclock.CountUpDownTime = solatcalc.LapseTimeSec;
                        solatclock.countDown = false;
                        if (jso != null) {
                            setup_source_coor(solatcalc.LapseStr);
                            solatclock.ActiveAzanStr = solatcalc.LapseStr;
                        }
                        // Leaving forced mode posts 309 once before the flag is cleared.
                        if (forced_mode) PostMessage(309);
                        forced_mode = false;
                        solatclock.ActiveAzanTime = solatcalc.PrevTime;
                    } else {
                        // otherwise count down to the next waktu
                        forced_mode = false;
                        // Example: next_waktu 4 with time2solat 240 s is 4 min, under 5, so
                        // forced_mode turns on and UpdateClock switches to display mode 3.
                        if ((solatcalc.next_waktu == 2) || (solatcalc.next_waktu == 4) || (solatcalc.next_waktu == 5) || (solatcalc.next_waktu == 6) || (solatcalc.next_waktu == 7)) {
                            if ((solatcalc.time2solat/60.0) < 5.0) {
                                forced_mode = true;
                            }
                        }
                        solatclock.CountUpDownTime = solatcalc.ToTimeSec;
                        solatclock.countDown = true;
                        if (jso != null) {
                            setup_source_coor(solatcalc.WaktuStr);
                            solatclock.ActiveAzanStr = solatcalc.WaktuStr;

                        }
                        solatclock.ActiveAzanTime = solatcalc.NextTime;
                    }
                }

                // Pushes the calculated times and Hijri date into the text objects that
                // init_texture created with placeholder text.
                tm.putText("fajr_value", solatcalc.JakimSubuh);
                tm.putText("syuruk_value", solatcalc.JakimSyuruk);
                tm.putText("zohor_value", solatcalc.JakimZohor);
                tm.putText("asar_value", solatcalc.JakimAsar);
                tm.putText("maghrib_value", solatcalc.JakimMaghrib);
                tm.putText("isyak_value", solatcalc.JakimIsyak);
                tm.putText("sahur_value", solatcalc.SahurTime);
                tm.putText("tahajud_value", solatcalc.TahajudTime);
                tm.putText("dhuha_value", solatcalc.DhuhaTime);
                tm.putText("hijri_cal", solatcalc.hijri_date);

                // silent mode
                if (auto_ringer_silent_enable && bDisplaySilentModeTimeLapse) {
                    double now_time = System.currentTimeMillis();
                    if (RingerSilentDuration <= now_time) {
                        auto_ringer_silent_enable = false;
                        bSilentMode = false;
                        PostMessage(309);
                    } else {
                        bSilentMode = true;
                        lapse_time = (RingerSilentDuration - now_time) / 1000;
                        // Example: 3725.4 s left gives hours 1, minutes 62 - 60 = 2 and seconds
                        // 5.4, truncated to 5, so "01:02:05"; with no hours it reads "02:05", and
                        // with no minutes as well just "05".
                        double gtm = Math.floor(lapse_time / 3600);
                        String mm_str = String.valueOf((int) gtm);
                        if (mm_str.length() == 1)
                            mm_str = "0" + String.valueOf((int) gtm);
                        double gt = Math.floor(lapse_time / 60);
                        gt = gt - (gtm * 60);
                        double gt_sec = lapse_time - ((gtm * 60 * 60) + (gt * 60));
                        String mt_str = String.valueOf((int) gt);
                        String sec_str = String.valueOf((int) gt_sec);

                        if (sec_str.length() == 1)
                            sec_str = "0" + String.valueOf((int) gt_sec);

                        if (mt_str.length() == 1)
                            mt_str = "0" + String.valueOf((int) gt);

                        String tmp = mm_str + ":" + mt_str + ":" + sec_str;
                        if (mm_str.equals("00")) {
                            tmp = mt_str + ":" + sec_str;
                            if (mt_str.equals("00"))
                                tmp = sec_str;
                        }

                        tm.putText("silent_mode_lapse", tmp);
                    }
                } else {
                    bSilentMode = false;
                }
            }

            // Runs on every frame, not only on one-second ticks.
            solatclock.bSilentMode = bSilentMode;
            UpdateClock(tm, delta);
            if (log_interval >2000) {
                log_interval =0;
            }

        }

    }

    /**
     * Returns the clock face file: clock_theme/<filename> from the serialized theme_data when it
     * names one, otherwise clock_theme/watch_style_1.png after creating the clock_theme folder.
     * Whether the file exists is not checked here; gen_Location checks before decoding it.
     */
    public File get_clock_theme() {
        String mfile = "";
        File fdir = BravivexApplication.get_external_path();
        String mstring = mOpenHelper.get_meta_data("clock_theme", "theme_data");
        if (!mstring.isEmpty()) {
            // theme_data is stored in PHP serialize format, so Pherialize turns it back into a
            // map.
            MixedArray mr = Pherialize.unserialize(mstring).toArray();
            if (mr != null && mr.containsKey("filename")) {
                return new File(fdir, "clock_theme/" + mr.getString("filename"));
            }
        }
        mfile="clock_theme/watch_style_1.png"; // default to watch type 1

        // test if clock_theme directory is there
        File dir = new File(fdir, "clock_theme");
        if (!dir.exists()) {
            dir.mkdir();
        }

        return new File(fdir, mfile);
    }

    /**
     * Returns the translation of tag from the language JSON, or tag itself when the key or the
     * whole object is missing. As a side effect it refreshes day_string and days_string, falling
     * back to "day" and "days".
     */
    String get_language(JSONObject jso,String tag,boolean english) {
        if (jso != null) {
            if (jso.has("day")) day_string = jso.optString("day");
            else day_string = "day";
            if (jso.has("days")) days_string = jso.optString("days");
            else days_string = "days";
            if (jso.has(tag)) return jso.optString(tag);
            else {

                return tag;
            }
        } else { Log.d("actif","get_language= null"); return tag; }
    }

    /**
     * Draws the layout with its top-left corner at (mleft, top_pos) and returns its rectangle: x
     * is mleft + line left + 1, y is top_pos, h is the layout height, w is the first line's width
     * and size is the value passed as type. save and restore keep the translation from affecting
     * later draws.
     */
    JSONObject draw_solat_type(StaticLayout mContent,String logtag, JSONObject jso, Canvas c, Paint p, int top_pos, int type, int mleft){
        c.save();
        c.translate(mleft, top_pos);
        mContent.draw(c);
        c.restore();

        int h = mContent.getHeight();
        float lw = mContent.getLineWidth(0);

        int x = mleft + (int) mContent.getLineLeft(0) + 1;
        JSONObject con_str = new JSONObject();
        try {
            con_str.put("x",x);
            con_str.put("y",top_pos);
            con_str.put("h",h);
            con_str.put("w",lw);
            con_str.put("size",type);

                    Log.i(logtag, con_str.toString());

        } catch (JSONException e) {
        }

        return con_str;
    }

	/**
	 * Builds location.png, a 1080x1600 atlas: clock face at (0,0), prayer icon sheet at (500,0),
	 * Quran and mode icons to the right, qibla square at (0,400), hour numerals and second ticks
	 * in rows at y=752 and y=777, frame at (400,800), locality ring at (0,800), prayer labels from
	 * (401,400), locality text at y=1200 and a rounded qibla tile below it. It saves the label
	 * rectangles as draw_param, writes the PNG and appends BitmapTexture entries naming rectangles
	 * inside it. solatcalc must already be set.
	 */
	public void gen_Location()
	{
		Log.d("resume","generate_location");
		File path = get_clock_theme();
		Bitmap watch = Bitmap.createBitmap(1080, 1600, Bitmap.Config.ARGB_8888);
    	Canvas canvas = new Canvas(watch);
    	
    	// Alternate artwork, used when display_mode is below 0 and alternate_theme is set: the
    	// newclock24 face, a 20x400 strip at (800,800) that the clock_color and clock_middle
    	// textures read, and second-tick pieces at y=777.
    	if((display_mode<0)&&(this.alternate_theme == true))
    	{
			int resID = mContext.getResources().getIdentifier("drawable/newclock24", null, mContext.getPackageName());
			Bitmap clock24 = BitmapFactory.decodeResource(mContext.getResources(),resID).copy(Bitmap.Config.ARGB_8888, true);
	    	
	    	Bitmap cropped = getBitmapAt(clock24,0,0,400,400);
			canvas.drawBitmap(cropped, (float) 0, (float) 0, null);
			cropped.recycle();
			
			cropped = getBitmapAt(clock24,410,0,20,400);
			canvas.drawBitmap(cropped, (float) 800, (float) 800, null);
			cropped.recycle();
				
			// A 224x224 piece of the same drawable goes to (830,800), beside the strip.
			cropped = getBitmapAt(clock24,493,91,224,224);
			canvas.drawBitmap(cropped, (float) 830, (float) 800, null);
			cropped.recycle();
			
			// Tick pieces are packed from x=400: one of 9 px, ten of 16 px and one of 17 px,
			// ending at 586; the second1 to second12 entries below use exactly these rectangles.
			cropped = getBitmapAt(clock24,242,113,9,12);
			canvas.drawBitmap(cropped, (float) 400, (float) 777, null);
			cropped.recycle();
			
			cropped = getBitmapAt(clock24,273,149,16,12);
			canvas.drawBitmap(cropped, (float) 409, (float) 777, null);
			cropped.recycle();
			
			cropped = getBitmapAt(clock24,285,193,16,12);
			canvas.drawBitmap(cropped, (float) 425, (float) 777, null);
			cropped.recycle();
			
			cropped = getBitmapAt(clock24,273,240,16,12);
			canvas.drawBitmap(cropped, (float) 441, (float) 777, null);
			cropped.recycle();
			
			cropped = getBitmapAt(clock24,239,274,16,12);
			canvas.drawBitmap(cropped, (float) 457, (float) 777, null);
			cropped.recycle();
			
			cropped = getBitmapAt(clock24,192,287,16,12);
			canvas.drawBitmap(cropped, (float) 473, (float) 777, null);
			cropped.recycle();
			
			cropped = getBitmapAt(clock24,146,274,16,12);
			canvas.drawBitmap(cropped, (float) 489, (float) 777, null);
			cropped.recycle();
			
			cropped = getBitmapAt(clock24,111,240,16,12);
			canvas.drawBitmap(cropped, (float) 505, (float) 777, null);
			cropped.recycle();
			
			cropped = getBitmapAt(clock24,98,194,16,12);
			canvas.drawBitmap(cropped, (float) 521, (float) 777, null);
			cropped.recycle();
			
			cropped = getBitmapAt(clock24,111,148,16,12);
			canvas.drawBitmap(cropped, (float) 537, (float) 777, null);
			cropped.recycle();
			
			cropped = getBitmapAt(clock24,145,113,16,12);
			canvas.drawBitmap(cropped, (float) 553, (float) 777, null);
			cropped.recycle();
			
			cropped = getBitmapAt(clock24,191,100,17,12);
			canvas.drawBitmap(cropped, (float) 569, (float) 777, null);
			cropped.recycle();
			
	    	clock24.recycle();
	    	
	    	// A theme image also supplies everything right of x=400 in its first 400 rows, drawn
	    	// at the same place in the atlas before the icon sheet goes over part of it.
	    	if(path.exists())
			{
	    		Bitmap original = BitmapFactory.decodeFile(path.getAbsolutePath());
				
	    		if (original!=null)
	    		{
	    			cropped = getBitmapAt(original, 400, 0, original.getWidth()-400,400);
					canvas.drawBitmap(cropped, (float) 400, (float) 0, null);
					cropped.recycle();original.recycle();
	    		}
			}
    	}
    	else
		{
			// draw main clock
	    	if(!path.exists())
			{
				// No theme file: the top-left 400x400 of watch_style_1 becomes the face.
				int resID = mContext.getResources().getIdentifier("drawable/watch_style_1", null, mContext.getPackageName());
				Bitmap style = BitmapFactory.decodeResource(mContext.getResources(),resID).copy(Bitmap.Config.ARGB_8888, true);
				
		    	Bitmap cropped = getBitmapAt(style,0,0,400,400);
		    	style.recycle();
				canvas.drawBitmap(cropped, (float) 0, (float) 0, null);
				cropped.recycle();
			}
			else
			{
	    		Bitmap original = BitmapFactory.decodeFile(path.getAbsolutePath());
	    		
	    		// The theme file exists but does not decode, so the same fallback is used.
	    		if (original==null)
	    		{
	    			int resID = mContext.getResources().getIdentifier("drawable/watch_style_1", null, mContext.getPackageName());
					Bitmap style = BitmapFactory.decodeResource(mContext.getResources(),resID).copy(Bitmap.Config.ARGB_8888, true);
			    	
			    	Bitmap cropped = getBitmapAt(style,0,0,400,400);
			    	style.recycle();
					canvas.drawBitmap(cropped, (float) 0, (float) 0, null);
					cropped.recycle();
	    		}
	    		else
	    		{
	    			// Drawn unscaled at the origin, so a pixel at (x, y) in the theme file sits at
	    			// (x, y) in the atlas unless later layers cover it; set_clock_theme's source
	    			// rectangles refer to these positions.
	    			canvas.drawBitmap(original, (float) 0, (float) 0, null);
	    			original.recycle();
	    		}
	    	}
		}
    	
		int resID = mContext.getResources().getIdentifier("drawable/imp_images", null, mContext.getPackageName());
    	Bitmap imp_imgs = BitmapFactory.decodeResource(mContext.getResources(),resID).copy(Bitmap.Config.ARGB_8888, true);
    	
    	File ext_path = BravivexApplication.get_external_path();
    	// The unmodified icon sheet is also written out as imp_img.png.
    	File image_file = new File(ext_path,"imp_img.png");
		try {
			FileOutputStream fOut = new FileOutputStream(image_file);
			imp_imgs.compress(Bitmap.CompressFormat.PNG, 100, fOut);
	    	fOut.flush();
			fOut.close();
		} catch (IOException e) {
		}
    	
    	// Top-left 400x400 of the icon sheet goes to (500,0); the prayer textures in init_texture
    	// read (501,1,398,398) from it, one pixel in from each edge.
    	Bitmap cropped = getBitmapAt(imp_imgs,0,0,400,400);
    	canvas.drawBitmap(cropped, (float) 500, (float) 0, null);
    	cropped.recycle();
    	
    	// 196x196 Quran icon shrunk to 180 at (900,0); the quran_icon texture reads
    	// (901,0,180,180).
    	cropped = getBitmapAt(imp_imgs,829,0,196,196);
    	Bitmap cropped2 = GLClockDesign.getResizedBitmap(cropped,180,180);
    	canvas.drawBitmap(cropped2, (float) 900, (float) 0, null);
    	cropped2.recycle();
    	
    	// A 200x200 icon shrunk to 90 at (990,200).
    	cropped = getBitmapAt(imp_imgs,832,200,200,200);
    	cropped2 = GLClockDesign.getResizedBitmap(cropped,90,90);
    	canvas.drawBitmap(cropped2, (float) 990, (float) 200, null);
    	cropped2.recycle();
    	
    	// Mode icon shrunk to 90 at (900,200); the disp_mode texture reads (901,200,90,90).
    	cropped = getBitmapAt(imp_imgs,400,0,400,400);
    	cropped2 = GLClockDesign.getResizedBitmap(cropped,90,90);
    	canvas.drawBitmap(cropped2, (float) 900, (float) 200, null);
    	cropped2.recycle();
    	
    	// The qibla square fills (0,400); the imp_color, clock_backgnd and *_color textures read
    	// from it, and a 200x200 copy is kept for the rounded tile drawn later.
    	Bitmap qibla = getBitmapAt(imp_imgs,400,400,400,400);
    	canvas.drawBitmap(qibla, (float) 0, (float) 400, null);
    	Bitmap qibla0 = GLClockDesign.getResizedBitmap(qibla,200,200);
    	
    	Bitmap arah = getBitmapAt(imp_imgs,0,400,400,400);
    	
    	// Alternate artwork again: clock_frame_3's 400x400 frame goes to (400,800), and 24 hour
    	// numerals cut from around its dial are packed at y=752 with widths 22, then eight of 18,
    	// ten of 28 and five of 30, from x=400 to 996. hour1 to hour24 below use the same
    	// rectangles; if the drawable is absent this step is skipped.
    	if((display_mode<0)&&(this.alternate_theme == true))
    	{
    		int resID2 = mContext.getResources().getIdentifier("drawable/clock_frame_3", null, mContext.getPackageName());
	    	if(resID2>0)
	    	{
	    		Bitmap frame = BitmapFactory.decodeResource(mContext.getResources(),resID2).copy(Bitmap.Config.ARGB_8888, true);
		        
		        Paint mPaint = new Paint();
		        mPaint.setAntiAlias(true);
		        mPaint.setColor(Color.rgb(0xFF,0xFF, 0xFF));
		        
		        cropped = getBitmapAt(frame,0,0,400,400);
		    	canvas.drawBitmap(cropped, (float) 400, (float) 800, mPaint);
		    	cropped.recycle();
	    	
		    	cropped = getBitmapAt(frame,628,47,22,24);
		    	canvas.drawBitmap(cropped, (float) 400, (float) 752, mPaint);
		    	cropped.recycle();
		    	
		    	cropped = getBitmapAt(frame,664,62,18,24);
		    	canvas.drawBitmap(cropped, (float) 422, (float) 752, mPaint);
		    	cropped.recycle();
		    	
		    	cropped = getBitmapAt(frame,695,85,18,24);
		    	canvas.drawBitmap(cropped, (float) 440, (float) 752, mPaint);
		    	cropped.recycle();
		    	
		    	cropped = getBitmapAt(frame,717,115,18,24);
		    	canvas.drawBitmap(cropped, (float) 458, (float) 752, mPaint);
		    	cropped.recycle();
		    	
		    	cropped = getBitmapAt(frame,733,150,18,24);
		    	canvas.drawBitmap(cropped, (float) 476, (float) 752, mPaint);
		    	cropped.recycle();
		    	
		    	cropped = getBitmapAt(frame,738,188,18,24);
		    	canvas.drawBitmap(cropped, (float) 494, (float) 752, mPaint);
		    	cropped.recycle();
		    	
		    	cropped = getBitmapAt(frame,733,226,18,24);
		    	canvas.drawBitmap(cropped, (float) 512, (float) 752, mPaint);
		    	cropped.recycle();
		    	
		    	cropped = getBitmapAt(frame,718,262,18,24);
		    	canvas.drawBitmap(cropped, (float) 530, (float) 752, mPaint);
		    	cropped.recycle();
		    	
		    	cropped = getBitmapAt(frame,696,292,18,24);
		    	canvas.drawBitmap(cropped, (float) 548, (float) 752, mPaint);
		    	cropped.recycle();
		    	
		    	cropped = getBitmapAt(frame,660,315,28,24);
		    	canvas.drawBitmap(cropped, (float) 566, (float) 752, mPaint);
		    	cropped.recycle();
		    	
		    	cropped = getBitmapAt(frame,626,330,28,24);
		    	canvas.drawBitmap(cropped, (float) 594, (float) 752, mPaint);
		    	cropped.recycle();
		    	
		    	cropped = getBitmapAt(frame,586,336,28,24);
		    	canvas.drawBitmap(cropped, (float) 622, (float) 752, mPaint);
		    	cropped.recycle();
		    	
		    	cropped = getBitmapAt(frame,549,330,28,24);
		    	canvas.drawBitmap(cropped, (float) 650, (float) 752, mPaint);
		    	cropped.recycle();
		    	
		    	cropped = getBitmapAt(frame,513,316,28,24);
		    	canvas.drawBitmap(cropped, (float) 678, (float) 752, mPaint);
		    	cropped.recycle();
		    	
		    	cropped = getBitmapAt(frame,482,292,28,24);
		    	canvas.drawBitmap(cropped, (float) 706, (float) 752, mPaint);
		    	cropped.recycle();
		    	
		    	cropped = getBitmapAt(frame,458,262,28,24);
		    	canvas.drawBitmap(cropped, (float) 734, (float) 752, mPaint);
		    	cropped.recycle();
		    	
		    	cropped = getBitmapAt(frame,444,228,28,24);
		    	canvas.drawBitmap(cropped, (float) 762, (float) 752, mPaint);
		    	cropped.recycle();
		    	
		    	cropped = getBitmapAt(frame,439,189,28,24);
		    	canvas.drawBitmap(cropped, (float) 790, (float) 752, mPaint);
		    	cropped.recycle();
		    	
		    	cropped = getBitmapAt(frame,444,152,28,24);
		    	canvas.drawBitmap(cropped, (float) 818, (float) 752, mPaint);
		    	cropped.recycle();
		    	
		    	cropped = getBitmapAt(frame,457,116,30,24);
		    	canvas.drawBitmap(cropped, (float) 846, (float) 752, mPaint);
		    	cropped.recycle();
		    	
		    	cropped = getBitmapAt(frame,482,86,30,24);
		    	canvas.drawBitmap(cropped, (float) 876, (float) 752, mPaint);
		    	cropped.recycle();
		    	
		    	cropped = getBitmapAt(frame,511,62,30,24);
		    	canvas.drawBitmap(cropped, (float) 906, (float) 752, mPaint);
		    	cropped.recycle();
		    	
		    	cropped = getBitmapAt(frame,546,47,30,24);
		    	canvas.drawBitmap(cropped, (float) 936, (float) 752, mPaint);
		    	cropped.recycle();
		    	
		    	cropped = getBitmapAt(frame,584,42,30,24);
		    	canvas.drawBitmap(cropped, (float)966, (float) 752, mPaint);
		    	cropped.recycle();
		    	
		    	frame.recycle();
	    	}
		}
		else
		{
	    	// Otherwise the icon sheet's (0,400) tile fills (400,800), which init_texture's
	    	// clock_frame texture reads.
	    	canvas.drawBitmap(arah, (float) 400, (float) 800, null);
	    	arah.recycle();
    	}

    	imp_imgs.recycle();
    	
    	// Select the font
    	Typeface tf = Typeface.createFromAsset( mContext.getResources().getAssets(), "Fonts/Montserrat-Bold.ttf");
    	
    	Bitmap pusingan = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
    	
    	Canvas pusingan_canvas = new Canvas(pusingan);
    	
    	// Locality ring: the text follows a clockwise circle of radius 172 around the centre of a
    	// 400x400 bitmap, which lands at (0,800) in the atlas for the circle_location texture.
    	Path circle = new Path();
        circle.addCircle(200f, 200f, 172f, Path.Direction.CW);
        
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setColor(Color.rgb(0xFF, 0xFF, 0xFF)); // Text Color
        mPaint.setTypeface(tf);
        mPaint.setShadowLayer(5f, 2f, 2f, Color.rgb(0x0F,0x0F,0x0F));
        
        Rect textBounds = new Rect();
        
        if((locality==null)||(locality.length()==0))
        	locality = "......";
        
        // Text size falls from 100 in 0.5 steps until the locality's bounds are under 28 px tall;
        // if no size qualifies, it stays at 10.
        for(float size=100f;size>=10f;size-=0.5f)
		{
			mPaint.setTextSize(size);
			mPaint.getTextBounds(locality, 0, locality.length(), textBounds);
			
			if(textBounds.height()<28)
			{
				break;
			}
		}
		
        // Recalculates so that hijri_date is current for the ring text.
        solatcalc.CalcSolatTime(prefEnglish, mContext, 0, 0, 0, "waktusolat", false);
        
        // locality and hijri date written around the circle
        pusingan_canvas.drawTextOnPath(locality+"          "+solatcalc.hijri_date,circle, (float)0, (float) 0, mPaint);
    	
        canvas.drawBitmap(pusingan, (float) 0, (float) 800, mPaint);
        
        pusingan.recycle();
        
		mPaint.setColor(Color.rgb(0xFF, 0xFF, 0xFF));
		
		TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTypeface(tf);
		
		// load language 
		language = "english";
		// Reads the chosen language; if no pack is stored for it the preference is reset to
		// english, and get_language then returns the keys themselves.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		language = prefs.getString("language", "english");
    	Log.d("actif","lang:"+language);
		
		JSONObject lang_obj = mOpenHelper.get_language(language);
		Log.d("actif","language:"+language);
		if(lang_obj!=null)
		{
			Log.d("actif", lang_obj.toString());
		}
		else
		{
			SharedPreferences.Editor edit = prefs.edit();

			edit.putString("language", "english");
			edit.commit();
			Log.d("actif","language_null");
		}
		
		mPaint.setTypeface(tf);
		
		// largest text size that fits "TAHAJJUD" in 270px, 0 if none
		int hh = 0;
		
		// Largest whole size, from 160 down, at which "TAHAJJUD" ends before x=270; only recorded
		// as each label's "size".
		for(int i=160;i>0;i--)
		{
			mPaint.setTextSize(i);
			mPaint.getTextBounds("TAHAJJUD", 0, "TAHAJJUD".length(), textBounds);
			
			if((textBounds.left+textBounds.width())<270)
			{
				hh = i;
				break;
			}
		}
		
		JSONObject ui = new JSONObject();
		
	    mPaint.setColor(Color.rgb(0xFF, 0xFF, 0xFF)); // Text Color
	    paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTypeface(tf);
		String txt =  get_language(lang_obj,"Tahajjud", true).toUpperCase();
		
		StaticLayout staticLayout = null;
		
		// Same fit rule as generate_imp_image: one line, at most 90 px tall, narrower than 400 for
		// the first label, shrinking in 0.5 steps down to 6.
		for(float size=56f;size>=6f;size-=0.5f)
		{
			paint.setTextSize(size);
			paint.setShadowLayer(5f, 2f, 2f, Color.rgb(0x0F,0x0F,0x0F));
			staticLayout = new StaticLayout(txt, paint, 200, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
			
			if((staticLayout.getHeight()<=90)&&(staticLayout.getLineCount() == 1)&&(staticLayout.getLineWidth(0)<400f))
			{
				break;
			}
		}
    	
    	 // Labels start at y=400 with 10 px between rows; the first is drawn at x=403.
    	 int hh2 = 400;
    	 int line_gap = 10;
		try {
	    	 JSONObject fajr = draw_solat_type(staticLayout,"Tahajjud", lang_obj,canvas,mPaint,hh2, hh,403);
			 ui.put("tahajud", fajr);
			 
		     int hh3 = fajr.optInt("h");
		     // Cursor after the first label; the space left is measured against the atlas width of
		     // 1080.
		     int start_x_offset2 = (401 + (int) staticLayout.getLineWidth(0) + (int)staticLayout.getLineLeft(0)+ 2);
		     float widthDiff2 = (1080) - start_x_offset2;
		     
		     // wrap to a new row when less than 160px is left
		     if( widthDiff2 < 160 )
		     {
		    	 // New row: the cursor returns to 401 and 679 px (1080 - 401) are available again,
		    	 // keeping labels clear of the qibla square to the left.
		    	 start_x_offset2 = 401;
		    	 hh2 = hh3+hh2+line_gap;
		    	 widthDiff2 = 679;
		     }
		     
		     //sahur
		     txt =  get_language(lang_obj,"Sahur", true).toUpperCase();
			  for(float size=56f;size>=6f;size-=0.5f)
				{
					paint.setTextSize(size);
					paint.setShadowLayer(5f, 2f, 2f, Color.rgb(0x0F,0x0F,0x0F));
					staticLayout = new StaticLayout(txt, paint, 200, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
					
					if((staticLayout.getHeight()<=90)&&(staticLayout.getLineCount() == 1)&&(staticLayout.getLineWidth(0)<widthDiff2))
					{
						break;
					}
				}
			 
			 JSONObject dhuha = draw_solat_type(staticLayout,"Sahur", lang_obj,canvas,mPaint,hh2, hh,start_x_offset2+2);
			 ui.put("sahur", dhuha);
			 
			 // The cursor equals 401 only when this label began a new row, so its height starts
			 // the row's height.
			 if( start_x_offset2 == 401 )
			 {
				 hh3 = dhuha.optInt("h"); 
			 }
			 else
			 {
				 if(dhuha.optInt("h")>hh3)
					 hh3 = dhuha.optInt("h");
			 }
			 
			 start_x_offset2 = (start_x_offset2 + (int) staticLayout.getLineWidth(0) + (int)staticLayout.getLineLeft(0)+ 2);
		     widthDiff2 = (1080) - start_x_offset2;
		     
		     if( widthDiff2 < 160 )
		     {
		    	 start_x_offset2 = 401;
		    	 hh2 = hh3+hh2+line_gap;
		    	 widthDiff2 = 679;
		     }
		     
		     //imsak
		     txt =  get_language(lang_obj,"Imsak", true).toUpperCase();
			  for(float size=56f;size>=6f;size-=0.5f)
				{
					paint.setTextSize(size);
					paint.setShadowLayer(5f, 2f, 2f, Color.rgb(0x0F,0x0F,0x0F));
					staticLayout = new StaticLayout(txt, paint, 200, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
					
					if((staticLayout.getHeight()<=90)&&(staticLayout.getLineCount() == 1)&&(staticLayout.getLineWidth(0)<widthDiff2))
					{
						break;
					}
				}
			 // Imsak label, stored under "imsak".
			 dhuha = draw_solat_type(staticLayout,"Imsak", lang_obj,canvas,mPaint,hh2, hh,start_x_offset2+2);
			 ui.put("imsak", dhuha);
			 
			 if( start_x_offset2 == 401 )
			 {
				 hh3 = dhuha.optInt("h"); 
			 }
			 else
			 {
				 if(dhuha.optInt("h")>hh3)
					 hh3 = dhuha.optInt("h");
			 }
			 
			 start_x_offset2 = (start_x_offset2 + (int) staticLayout.getLineWidth(0) + (int)staticLayout.getLineLeft(0)+ 2);
		     widthDiff2 = (1080) - start_x_offset2;
		     
		     if( widthDiff2 < 160 )
		     {
		    	 start_x_offset2 = 401;
		    	 hh2 = hh3+hh2+line_gap;
		    	 widthDiff2 = 679;
		     }
		     
			 //Subuh
		     txt =  get_language(lang_obj,"Subuh", true).toUpperCase();
			  for(float size=56f;size>=6f;size-=0.5f)
				{
					paint.setTextSize(size);
					paint.setShadowLayer(5f, 2f, 2f, Color.rgb(0x0F,0x0F,0x0F));
					staticLayout = new StaticLayout(txt, paint, 200, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
					
					if((staticLayout.getHeight()<=90)&&(staticLayout.getLineCount() == 1)&&(staticLayout.getLineWidth(0)<widthDiff2))
					{
						break;
					}
				}
			 // Subuh label, stored under "fajr".
			 dhuha = draw_solat_type(staticLayout,"Subuh", lang_obj,canvas,mPaint,hh2, hh,start_x_offset2+2);
			 ui.put("fajr", dhuha);
			 
			 if( start_x_offset2 == 401 )
			 {
				 hh3 = dhuha.optInt("h"); 
			 }
			 else
			 {
				 if(dhuha.optInt("h")>hh3)
					 hh3 = dhuha.optInt("h");
			 }
			 
			 start_x_offset2 = (start_x_offset2 + (int) staticLayout.getLineWidth(0) + (int)staticLayout.getLineLeft(0)+ 2);
		     widthDiff2 = (1080) - start_x_offset2;
		     
		     if( widthDiff2 < 160 )
		     {
		    	 start_x_offset2 = 401;
		    	 hh2 = hh3+hh2+line_gap;
		    	 widthDiff2 = 679;
		     }
		     
		     //Syuruk
		     txt =  get_language(lang_obj,"Syuruk", true).toUpperCase();
			  for(float size=56f;size>=6f;size-=0.5f)
				{
					paint.setTextSize(size);
					paint.setShadowLayer(5f, 2f, 2f, Color.rgb(0x0F,0x0F,0x0F));
					staticLayout = new StaticLayout(txt, paint, 200, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
					
					if((staticLayout.getHeight()<=90)&&(staticLayout.getLineCount() == 1)&&(staticLayout.getLineWidth(0)<widthDiff2))
					{
						break;
					}
				}
			 // Syuruk label, stored under "syuruk".
			 dhuha = draw_solat_type(staticLayout,"Syuruk", lang_obj,canvas,mPaint,hh2, hh,start_x_offset2+2);
			 ui.put("syuruk", dhuha);
			 if( start_x_offset2 == 401 )
			 {
				 hh3 = dhuha.optInt("h"); 
			 }
			 else
			 {
				 if(dhuha.optInt("h") > hh3)
					 hh3 = dhuha.optInt("h");
			 }
			 
			 start_x_offset2 = (start_x_offset2 + (int) staticLayout.getLineWidth(0) + (int)staticLayout.getLineLeft(0)+ 2);
		     widthDiff2 = (1080) - start_x_offset2;
		     
		     if( widthDiff2 < 160 )
		     {
		    	 start_x_offset2 = 401;
		    	 hh2 = hh3+hh2+line_gap;
		    	 widthDiff2 = 679;
		     }
			 
			 //Dhuha
		     txt =  get_language(lang_obj,"Dhuha", true).toUpperCase();
			  for(float size=56f;size>=6f;size-=0.5f)
				{
					paint.setTextSize(size);
					paint.setShadowLayer(5f, 2f, 2f, Color.rgb(0x0F,0x0F,0x0F));
					staticLayout = new StaticLayout(txt, paint, 200, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
					
					if((staticLayout.getHeight()<=90)&&(staticLayout.getLineCount() == 1)&&(staticLayout.getLineWidth(0)<widthDiff2))
					{
						break;
					}
				}
			 // Dhuha label, stored under "dhuha".
			 dhuha = draw_solat_type(staticLayout,"Dhuha", lang_obj,canvas,mPaint,hh2, hh,start_x_offset2+2);
			 ui.put("dhuha", dhuha);
			 
			 if( start_x_offset2 == 401 )
			 {
				 hh3 = dhuha.optInt("h"); 
			 }
			 else
			 {
				 if(dhuha.optInt("h")>hh3)
					 hh3 = dhuha.optInt("h");
			 }
			 
			 start_x_offset2 = (start_x_offset2 + (int) staticLayout.getLineWidth(0) + (int)staticLayout.getLineLeft(0)+ 2);
		     widthDiff2 = (1080) - start_x_offset2;
		     
		     if( widthDiff2 < 160 )
		     {
		    	 start_x_offset2 = 401;
		    	 hh2 = hh3+hh2+line_gap;
		    	 widthDiff2 = 679;
		     }
			 
			 //Zohor
		     txt =  get_language(lang_obj,"Zohor", true).toUpperCase();
			  for(float size=56f;size>=6f;size-=0.5f)
				{
					paint.setTextSize(size);
					paint.setShadowLayer(5f, 2f, 2f, Color.rgb(0x0F,0x0F,0x0F));
					staticLayout = new StaticLayout(txt, paint, 200, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
					
					if((staticLayout.getHeight()<=90)&&(staticLayout.getLineCount() == 1)&&(staticLayout.getLineWidth(0)<widthDiff2))
					{
						break;
					}
				}
			 // Zohor label, stored under "zohor".
			 dhuha = draw_solat_type(staticLayout,"Zohor", lang_obj,canvas,mPaint,hh2, hh, start_x_offset2+2);
			 ui.put("zohor", dhuha);
			 
			 if( start_x_offset2 == 401 )
			 {
				 hh3 = dhuha.optInt("h"); 
			 }
			 else
			 {
				 if(dhuha.optInt("h") > hh3)
					 hh3 = dhuha.optInt("h");
			 }
			 
			 start_x_offset2 = (start_x_offset2 + (int) staticLayout.getLineWidth(0) + (int)staticLayout.getLineLeft(0)+ 2);
		     widthDiff2 = (1080) - start_x_offset2;
		     
		     if( widthDiff2 < 160 )
		     {
		    	 start_x_offset2 = 401;
		    	 hh2 = hh3+hh2+line_gap;
		    	 widthDiff2 = 679;
		     }
		     //Asar
		     txt =  get_language(lang_obj,"Asar", true).toUpperCase();
			  for(float size=56f;size>=6f;size-=0.5f)
				{
					paint.setTextSize(size);
					paint.setShadowLayer(5f, 2f, 2f, Color.rgb(0x0F,0x0F,0x0F));
					staticLayout = new StaticLayout(txt, paint, 200, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
					
					if((staticLayout.getHeight()<=90)&&(staticLayout.getLineCount() == 1)&&(staticLayout.getLineWidth(0)<widthDiff2))
					{
						break;
					}
				}
			 // Asar label, stored under "asar".
			 dhuha = draw_solat_type(staticLayout,"Asar", lang_obj,canvas,mPaint,hh2, hh,start_x_offset2+2);
			 ui.put("asar", dhuha);
			 
			 if( start_x_offset2 == 401 )
			 {
				 hh3 = dhuha.optInt("h"); 
			 }
			 else
			 {
				 if(dhuha.optInt("h") > hh3)
					 hh3 = dhuha.optInt("h");
			 }
			 
			 start_x_offset2 = (start_x_offset2 + (int) staticLayout.getLineWidth(0) + (int)staticLayout.getLineLeft(0)+ 2);
		     widthDiff2 = (1080) - start_x_offset2;
		     
		     if( widthDiff2 < 160 )
		     {
		    	 start_x_offset2 = 401;
		    	 hh2 = hh3+hh2+line_gap;
		    	 widthDiff2 = 679;
		     }
			 
			 //Maghrib
		     txt =  get_language(lang_obj,"Maghrib", true).toUpperCase();
			  for(float size=56f;size>=6f;size-=0.5f)
				{
					paint.setTextSize(size);
					paint.setShadowLayer(5f, 2f, 2f, Color.rgb(0x0F,0x0F,0x0F));
					staticLayout = new StaticLayout(txt, paint, 200, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
					
					if((staticLayout.getHeight()<=90)&&(staticLayout.getLineCount() == 1)&&(staticLayout.getLineWidth(0)<widthDiff2))
					{
						break;
					}
				}
			 // Maghrib label, stored under "maghrib".
			 dhuha = draw_solat_type(staticLayout,"Maghrib", lang_obj,canvas,mPaint,hh2, hh,start_x_offset2+2);
			 ui.put("maghrib", dhuha);
			 
			 if( start_x_offset2 == 401 )
			 {
				 hh3 = dhuha.optInt("h"); 
			 }
			 else
			 {
				 if(dhuha.optInt("h")>hh3)
					 hh3 = dhuha.optInt("h");
			 }
			 
			 start_x_offset2 = (start_x_offset2 + (int) staticLayout.getLineWidth(0) + (int)staticLayout.getLineLeft(0)+ 2);
		     widthDiff2 = (1080) - start_x_offset2;
		     
		     if( widthDiff2 < 160 )
		     {
		    	 start_x_offset2 = 401;
		    	 hh2 = hh3+hh2+line_gap;
		    	 widthDiff2 = 679;
		     }
			 
			 //Isyak
		     txt =  get_language(lang_obj,"Isyak", true).toUpperCase();
			  for(float size=56f;size>=6f;size-=0.5f)
				{
					paint.setTextSize(size);
					paint.setShadowLayer(5f, 2f, 2f, Color.rgb(0x0F,0x0F,0x0F));
					staticLayout = new StaticLayout(txt, paint, 200, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
					
					if((staticLayout.getHeight()<=90)&&(staticLayout.getLineCount() == 1)&&(staticLayout.getLineWidth(0)<widthDiff2))
					{
						break;
					}
				}
			 // Isyak label, stored under "isyak".
			 dhuha = draw_solat_type(staticLayout,"Isyak", lang_obj,canvas,mPaint,hh2, hh,start_x_offset2+2);
			 ui.put("isyak", dhuha);
			 
			 if( start_x_offset2 == 401 )
			 {
				 hh3 = dhuha.optInt("h"); 
			 }
			 else
			 {
				 if(dhuha.optInt("h")>hh3)
					 hh3 = dhuha.optInt("h");
			 }
			 
			 start_x_offset2 = (start_x_offset2 + (int) staticLayout.getLineWidth(0) + (int)staticLayout.getLineLeft(0)+ 2);
		     widthDiff2 = (1080) - start_x_offset2;
		     
		     if( widthDiff2 < 160 )
		     {
		    	 start_x_offset2 = 401;
		    	 hh2 = hh3+hh2+line_gap;
		    	 widthDiff2 = 679;
		     }
			 
			 //Jumaat
		     txt =  get_language(lang_obj,"Jumaat", true).toUpperCase();
			  for(float size=56f;size>=6f;size-=0.5f)
				{
					paint.setTextSize(size);
					paint.setShadowLayer(5f, 2f, 2f, Color.rgb(0x0F,0x0F,0x0F));
					staticLayout = new StaticLayout(txt, paint, 200, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
					
					if((staticLayout.getHeight()<=90)&&(staticLayout.getLineCount() == 1)&&(staticLayout.getLineWidth(0)<widthDiff2))
					{
						break;
					}
				}
			 // Friday label, stored under "jumaat" for setup_solat to use on Fridays.
			 dhuha = draw_solat_type(staticLayout,"Jumaat", lang_obj,canvas,mPaint,hh2, hh,start_x_offset2+2);
			 ui.put("jumaat", dhuha);
			 if( start_x_offset2 == 401 )
			 {
				 hh3 = dhuha.optInt("h"); 
			 }
			 else
			 {
				 if(dhuha.optInt("h")>hh3)
					 hh3 = dhuha.optInt("h");
			 }
			 
			 start_x_offset2 = (start_x_offset2 + (int) staticLayout.getLineWidth(0)+ (int)staticLayout.getLineLeft(0) + 2);
		     widthDiff2 = (1080) - start_x_offset2;
		     
		     if( widthDiff2 < 160 )
		     {
		    	 start_x_offset2 = 401;
		    	 hh2 = hh3+hh2+line_gap;
		    	 widthDiff2 = 679;
		     }
			 
		     // The sample time is drawn 6 px higher than the current row top.
		     hh2-=6;
			 txt =  get_language(lang_obj,"03:45", true).toUpperCase();
			  for(float size=56f;size>=6f;size-=0.5f)
				{
					paint.setTextSize(size);
					paint.setShadowLayer(5f, 2f, 2f, Color.rgb(0x0F,0x0F,0x0F));
					staticLayout = new StaticLayout(txt, paint, 200, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
					
					if((staticLayout.getHeight()<=90)&&(staticLayout.getLineCount() == 1)&&(staticLayout.getLineWidth(0)<widthDiff2))
					{
						break;
					}
				}
			 ui.put("solat_time", draw_solat_type(staticLayout,"03:45", lang_obj,canvas,mPaint,hh2, hh,start_x_offset2+2));
					
			 // Overwrites any draw_param saved by generate_imp_image; init_texture calls
			 // setup_solat_type after gen_Location, so these are the rectangles the label textures
			 // use.
			 mOpenHelper.save_meta_data("language","draw_param", ui.toString());
    	 // Only logged below.
    	 hh = (hh2+hh3+1+1+2);
		
    	// Locality line: size falls from 100 until the layout, wrapped at 1080, is one line at
    	// most 0.085 of 1800 (153 px) tall and no wider than 756 px.
    	for(float size=100f;size>=6f;size-=0.5f)
		{
			paint.setTextSize(size);
			paint.setShadowLayer(5f, 2f, 2f, Color.rgb(0x0F,0x0F,0x0F));
			staticLayout = new StaticLayout(locality, paint, 1080, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
			float tp = ((float)(staticLayout.getHeight()))/1800f;
			if((tp<=0.085f)&&(staticLayout.getLineCount() == 1)&&(staticLayout.getLineWidth(0)<=756f))
			{
				break;
			}
		}
		
		// leftmost line start
		float offset = 1080;
		// Smallest line left, used as the x of the location texture.
		for(int j=0;j<staticLayout.getLineCount();j++)
		{
			if(staticLayout.getLineLeft(j)<offset)
				offset = staticLayout.getLineLeft(j);
		}
		
			// The locality text is drawn with its top at y=1200.
			int yy = 1200;
			
			canvas.save();
	        canvas.translate(0, yy);
	    	staticLayout.draw(canvas);
	    	canvas.restore();
	    	hh = hh + staticLayout.getHeight();
	    	
	    	// Example: a 60 px tall line gives yy_offset 1261.
	    	yy_offset = staticLayout.getHeight() + yy + 1;
	    	
	    	int h = 200;
	    	int w = 200;
			// A 200x200 tile filled with mPaint's white, the shrunken qibla drawn over it, corners
			// rounded at radius 14, placed at (0, yy_offset).
			Bitmap qibla2 = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas2 = new Canvas(qibla2);
	        canvas2.drawRect(0, 0, qibla2.getWidth(), qibla2.getHeight(), mPaint);
	        canvas2.drawBitmap(qibla0, 0, 0, null);
	        qibla0.recycle();
	        
	        Bitmap rounded_qibla = GLClockDesign.getRoundedCornerBitmap(qibla2, 14);
	        canvas.drawBitmap(rounded_qibla, (float) 0, (float) yy_offset, null);
	        rounded_qibla.recycle();
    	
    	// Records the atlas size, 1080 by 1600, for the clock.
    	texture_w = watch.getWidth();
        texture_h = watch.getHeight();
    	Log.d("real_hh","hh:"+hh);
		  
		 // Written over any earlier location.png, so the entries below always match the atlas just
		 // built.
		 File activ_img_path = new File(ext_path,"location.png");
			try {
				FileOutputStream fOutx = new FileOutputStream(activ_img_path);
				watch.compress(Bitmap.CompressFormat.PNG, 100, fOutx);
				
		    	fOutx.flush();
				fOutx.close();
			} catch (IOException e) {
			}
		
		// widest line
		float max_width = 0;
    	// Widest line, used as the width of the location texture.
    	for(int i2=0;i2<staticLayout.getLineCount();i2++)
		{
			if(staticLayout.getLineWidth(i2)>max_width)
				max_width = staticLayout.getLineWidth(i2);
		}
		
		 // Seed entry for the whole atlas: invisible, and the only entry here with reload and
		 // replace_texture set; the entries after it name rectangles in the same location.png.
		 BitmapTexture location_seed_texture = new BitmapTexture(null,"");
		 location_seed_texture.color = new float[]{0.9f,0.9f,0.9f,0.9f};
		 location_seed_texture.mode = 5;
		 location_seed_texture.z_order = 2;
		 location_seed_texture.visible = false;
		 location_seed_texture.reload = true;
		 location_seed_texture.texture_index = 0;
		 location_seed_texture.resource_file = false;
		 location_seed_texture.replace_texture = true;
		 location_seed_texture.filename = "location.png";
		 location_seed_texture.ServiceID = "location_seed";
		 location_seed_texture.touch_filtered = false;
		 bitmap_list.add(location_seed_texture);
		 
		 // Names the locality text rectangle: leftmost line start, y=1200, widest line and layout
		 // height.
		 BitmapTexture location_texture = new BitmapTexture(null,"");
		 location_texture.s_x = offset;
		 location_texture.s_y = yy;
		 location_texture.s_w = max_width;
		 location_texture.s_h = staticLayout.getHeight();
		 location_texture.color = new float[]{0.9f,0.9f,0.9f,0.9f};
		 location_texture.mode = 5;
		 location_texture.z_order = 2;
		 location_texture.visible = true;
		 location_texture.texture_index = 0;
		 location_texture.resource_file = false;
		 location_texture.replace_texture = false;
		 location_texture.filename = "location.png";
		 location_texture.ServiceID = "location";
		 location_texture.touch_filtered = false;
		 bitmap_list.add(location_texture);
		
		// hour
		BitmapTexture hour_dot1 = new BitmapTexture(null,"");
		// hour1 to hour24 name the numeral cells at y=752; their rectangles must stay in step with
		// the crop positions in the alternate branch above.
		hour_dot1.s_x = 400f;
		hour_dot1.s_y = 752f;
		hour_dot1.s_w = 22f;
		hour_dot1.s_h = 24f;
		hour_dot1.color = new float[]{1f,1f,1f,1f};
		hour_dot1.color2 = new float[]{1f,1f,1f,1f};
		hour_dot1.mode = 5;
		hour_dot1.texture_index = 0;
		hour_dot1.z_order = 3;
		hour_dot1.visible = true;
		hour_dot1.resource_file = false;
		hour_dot1.filename = "location.png";
		hour_dot1.ServiceID = "hour1";
		hour_dot1.touch_filtered = false;
		bitmap_list.add(hour_dot1);

		BitmapTexture hour_dot2 = new BitmapTexture(null,"");
		hour_dot2.s_x = 422f;
		hour_dot2.s_y = 752f;
		hour_dot2.s_w = 18f;
		hour_dot2.s_h = 24f;
		hour_dot2.color = new float[]{1f,1f,1f,1f};
		hour_dot2.color2 = new float[]{1f,1f,1f,1f};
		hour_dot2.mode = 5;
		hour_dot2.texture_index = 0;
		hour_dot2.z_order = 3;
		hour_dot2.visible = true;
		hour_dot2.resource_file = false;
		hour_dot2.filename = "location.png";
		hour_dot2.ServiceID = "hour2";
		hour_dot2.touch_filtered = false;
		bitmap_list.add(hour_dot2);

		BitmapTexture hour_dot3 = new BitmapTexture(null,"");
		hour_dot3.s_x = 440f;
		hour_dot3.s_y = 752f;
		hour_dot3.s_w = 18f;
		hour_dot3.s_h = 24f;
		hour_dot3.color = new float[]{1f,1f,1f,1f};
		hour_dot3.color2 = new float[]{1f,1f,1f,1f};
		hour_dot3.mode = 5;
		hour_dot3.texture_index = 0;
		hour_dot3.z_order = 3;
		hour_dot3.visible = true;
		hour_dot3.resource_file = false;
		hour_dot3.filename = "location.png";
		hour_dot3.ServiceID = "hour3";
		hour_dot3.touch_filtered = false;
		bitmap_list.add(hour_dot3);

		BitmapTexture hour_dot4 = new BitmapTexture(null,"");
		hour_dot4.s_x = 458f;
		hour_dot4.s_y = 752f;
		hour_dot4.s_w = 18f;
		hour_dot4.s_h = 24f;
		hour_dot4.color = new float[]{1f,1f,1f,1f};
		hour_dot4.color2 = new float[]{1f,1f,1f,1f};
		hour_dot4.mode = 5;
		hour_dot4.texture_index = 0;
		hour_dot4.z_order = 3;
		hour_dot4.visible = true;
		hour_dot4.resource_file = false;
		hour_dot4.filename = "location.png";
		hour_dot4.ServiceID = "hour4";
		hour_dot4.touch_filtered = false;
		bitmap_list.add(hour_dot4);

		BitmapTexture hour_dot5 = new BitmapTexture(null,"");
		hour_dot5.s_x = 476f;
		hour_dot5.s_y = 752f;
		hour_dot5.s_w = 18f;
		hour_dot5.s_h = 24f;
		hour_dot5.color = new float[]{1f,1f,1f,1f};
		hour_dot5.color2 = new float[]{1f,1f,1f,1f};
		hour_dot5.mode = 5;
		hour_dot5.texture_index = 0;
		hour_dot5.z_order = 3;
		hour_dot5.visible = true;
		hour_dot5.resource_file = false;
		hour_dot5.filename = "location.png";
		hour_dot5.ServiceID = "hour5";
		hour_dot5.touch_filtered = false;
		bitmap_list.add(hour_dot5);

		BitmapTexture hour_dot6 = new BitmapTexture(null,"");
		hour_dot6.s_x = 494f;
		hour_dot6.s_y = 752f;
		hour_dot6.s_w = 18f;
		hour_dot6.s_h = 24f;
		hour_dot6.color = new float[]{1f,1f,1f,1f};
		hour_dot6.color2 = new float[]{1f,1f,1f,1f};
		hour_dot6.mode = 5;
		hour_dot6.texture_index = 0;
		hour_dot6.z_order = 3;
		hour_dot6.visible = true;
		hour_dot6.resource_file = false;
		hour_dot6.filename = "location.png";
		hour_dot6.ServiceID = "hour6";
		hour_dot6.touch_filtered = false;
		bitmap_list.add(hour_dot6);

		BitmapTexture hour_dot7 = new BitmapTexture(null,"");
		hour_dot7.s_x = 512f;
		hour_dot7.s_y = 752f;
		hour_dot7.s_w = 18f;
		hour_dot7.s_h = 24f;
		hour_dot7.color = new float[]{1f,1f,1f,1f};
		hour_dot7.color2 = new float[]{1f,1f,1f,1f};
		hour_dot7.mode = 5;
		hour_dot7.texture_index = 0;
		hour_dot7.z_order = 3;
		hour_dot7.visible = true;
		hour_dot7.resource_file = false;
		hour_dot7.filename = "location.png";
		hour_dot7.ServiceID = "hour7";
		hour_dot7.touch_filtered = false;
		bitmap_list.add(hour_dot7);

		BitmapTexture hour_dot8 = new BitmapTexture(null,"");
		hour_dot8.s_x = 530f;
		hour_dot8.s_y = 752f;
		hour_dot8.s_w = 18f;
		hour_dot8.s_h = 24f;
		hour_dot8.color = new float[]{1f,1f,1f,1f};
		hour_dot8.color2 = new float[]{1f,1f,1f,1f};
		hour_dot8.mode = 5;
		hour_dot8.texture_index = 0;
		hour_dot8.z_order = 3;
		hour_dot8.visible = true;
		hour_dot8.resource_file = false;
		hour_dot8.filename = "location.png";
		hour_dot8.ServiceID = "hour8";
		hour_dot8.touch_filtered = false;
		bitmap_list.add(hour_dot8);

		BitmapTexture hour_dot9 = new BitmapTexture(null,"");
		hour_dot9.s_x = 548f;
		hour_dot9.s_y = 752f;
		hour_dot9.s_w = 18f;
		hour_dot9.s_h = 24f;
		hour_dot9.color = new float[]{1f,1f,1f,1f};
		hour_dot9.color2 = new float[]{1f,1f,1f,1f};
		hour_dot9.mode = 5;
		hour_dot9.texture_index = 0;
		hour_dot9.z_order = 3;
		hour_dot9.visible = true;
		hour_dot9.resource_file = false;
		hour_dot9.filename = "location.png";
		hour_dot9.ServiceID = "hour9";
		hour_dot9.touch_filtered = false;
		bitmap_list.add(hour_dot9);

		BitmapTexture hour_dot10 = new BitmapTexture(null,"");
		hour_dot10.s_x = 566f;
		hour_dot10.s_y = 752f;
		hour_dot10.s_w = 28f;
		hour_dot10.s_h = 24f;
		hour_dot10.color = new float[]{1f,1f,1f,1f};
		hour_dot10.color2 = new float[]{1f,1f,1f,1f};
		hour_dot10.mode = 5;
		hour_dot10.texture_index = 0;
		hour_dot10.z_order = 3;
		hour_dot10.visible = true;
		hour_dot10.resource_file = false;
		hour_dot10.filename = "location.png";
		hour_dot10.ServiceID = "hour10";
		hour_dot10.touch_filtered = false;
		bitmap_list.add(hour_dot10);

		BitmapTexture hour_dot11 = new BitmapTexture(null,"");
		hour_dot11.s_x = 594f;
		hour_dot11.s_y = 752f;
		hour_dot11.s_w = 28f;
		hour_dot11.s_h = 24f;
		hour_dot11.color = new float[]{1f,1f,1f,1f};
		hour_dot11.color2 = new float[]{1f,1f,1f,1f};
		hour_dot11.mode = 5;
		hour_dot11.texture_index = 0;
		hour_dot11.z_order = 3;
		hour_dot11.visible = true;
		hour_dot11.resource_file = false;
		hour_dot11.filename = "location.png";
		hour_dot11.ServiceID = "hour11";
		hour_dot11.touch_filtered = false;
		bitmap_list.add(hour_dot11);

		BitmapTexture hour_dot12 = new BitmapTexture(null,"");
		hour_dot12.s_x = 622f;
		hour_dot12.s_y = 752f;
		hour_dot12.s_w = 28f;
		hour_dot12.s_h = 24f;
		hour_dot12.color = new float[]{1f,1f,1f,1f};
		hour_dot12.color2 = new float[]{1f,1f,1f,1f};
		hour_dot12.mode = 5;
		hour_dot12.texture_index = 0;
		hour_dot12.z_order = 3;
		hour_dot12.visible = true;
		hour_dot12.resource_file = false;
		hour_dot12.filename = "location.png";
		hour_dot12.ServiceID = "hour12";
		hour_dot12.touch_filtered = false;
		bitmap_list.add(hour_dot12);

		BitmapTexture hour_dot13 = new BitmapTexture(null,"");
		hour_dot13.s_x = 650f;
		hour_dot13.s_y = 752f;
		hour_dot13.s_w = 28f;
		hour_dot13.s_h = 24f;
		hour_dot13.color = new float[]{1f,1f,1f,1f};
		hour_dot13.color2 = new float[]{1f,1f,1f,1f};
		hour_dot13.mode = 5;
		hour_dot13.texture_index = 0;
		hour_dot13.z_order = 3;
		hour_dot13.visible = true;
		hour_dot13.resource_file = false;
		hour_dot13.filename = "location.png";
		hour_dot13.ServiceID = "hour13";
		hour_dot13.touch_filtered = false;
		bitmap_list.add(hour_dot13);

		BitmapTexture hour_dot14 = new BitmapTexture(null,"");
		hour_dot14.s_x = 678f;
		hour_dot14.s_y = 752f;
		hour_dot14.s_w = 28f;
		hour_dot14.s_h = 24f;
		hour_dot14.color = new float[]{1f,1f,1f,1f};
		hour_dot14.color2 = new float[]{1f,1f,1f,1f};
		hour_dot14.mode = 5;
		hour_dot14.texture_index = 0;
		hour_dot14.z_order = 3;
		hour_dot14.visible = true;
		hour_dot14.resource_file = false;
		hour_dot14.filename = "location.png";
		hour_dot14.ServiceID = "hour14";
		hour_dot14.touch_filtered = false;
		bitmap_list.add(hour_dot14);

		BitmapTexture hour_dot15 = new BitmapTexture(null,"");
		hour_dot15.s_x = 706f;
		hour_dot15.s_y = 752f;
		hour_dot15.s_w = 28f;
		hour_dot15.s_h = 24f;
		hour_dot15.color = new float[]{1f,1f,1f,1f};
		hour_dot15.color2 = new float[]{1f,1f,1f,1f};
		hour_dot15.mode = 5;
		hour_dot15.texture_index = 0;
		hour_dot15.z_order = 3;
		hour_dot15.visible = true;
		hour_dot15.resource_file = false;
		hour_dot15.filename = "location.png";
		hour_dot15.ServiceID = "hour15";
		hour_dot15.touch_filtered = false;
		bitmap_list.add(hour_dot15);

		BitmapTexture hour_dot16 = new BitmapTexture(null,"");
		hour_dot16.s_x = 734f;
		hour_dot16.s_y = 752f;
		hour_dot16.s_w = 28f;
		hour_dot16.s_h = 24f;
		hour_dot16.color = new float[]{1f,1f,1f,1f};
		hour_dot16.color2 = new float[]{1f,1f,1f,1f};
		hour_dot16.mode = 5;
		hour_dot16.texture_index = 0;
		hour_dot16.z_order = 3;
		hour_dot16.visible = true;
		hour_dot16.resource_file = false;
		hour_dot16.filename = "location.png";
		hour_dot16.ServiceID = "hour16";
		hour_dot16.touch_filtered = false;
		bitmap_list.add(hour_dot16);

		BitmapTexture hour_dot17 = new BitmapTexture(null,"");
		hour_dot17.s_x = 762f;
		hour_dot17.s_y = 752f;
		hour_dot17.s_w = 28f;
		hour_dot17.s_h = 24f;
		hour_dot17.color = new float[]{1f,1f,1f,1f};
		hour_dot17.color2 = new float[]{1f,1f,1f,1f};
		hour_dot17.mode = 5;
		hour_dot17.texture_index = 0;
		hour_dot17.z_order = 3;
		hour_dot17.visible = true;
		hour_dot17.resource_file = false;
		hour_dot17.filename = "location.png";
		hour_dot17.ServiceID = "hour17";
		hour_dot17.touch_filtered = false;
		bitmap_list.add(hour_dot17);

		BitmapTexture hour_dot18 = new BitmapTexture(null,"");
		hour_dot18.s_x = 790f;
		hour_dot18.s_y = 752f;
		hour_dot18.s_w = 28f;
		hour_dot18.s_h = 24f;
		hour_dot18.color = new float[]{1f,1f,1f,1f};
		hour_dot18.color2 = new float[]{1f,1f,1f,1f};
		hour_dot18.mode = 5;
		hour_dot18.texture_index = 0;
		hour_dot18.z_order = 3;
		hour_dot18.visible = true;
		hour_dot18.resource_file = false;
		hour_dot18.filename = "location.png";
		hour_dot18.ServiceID = "hour18";
		hour_dot18.touch_filtered = false;
		bitmap_list.add(hour_dot18);

		BitmapTexture hour_dot19 = new BitmapTexture(null,"");
		hour_dot19.s_x = 818f;
		hour_dot19.s_y = 752f;
		hour_dot19.s_w = 28f;
		hour_dot19.s_h = 24f;
		hour_dot19.color = new float[]{1f,1f,1f,1f};
		hour_dot19.color2 = new float[]{1f,1f,1f,1f};
		hour_dot19.mode = 5;
		hour_dot19.texture_index = 0;
		hour_dot19.z_order = 3;
		hour_dot19.visible = true;
		hour_dot19.resource_file = false;
		hour_dot19.filename = "location.png";
		hour_dot19.ServiceID = "hour19";
		hour_dot19.touch_filtered = false;
		bitmap_list.add(hour_dot19);

		BitmapTexture hour_dot20 = new BitmapTexture(null,"");
		hour_dot20.s_x = 846f;
		hour_dot20.s_y = 752f;
		hour_dot20.s_w = 30f;
		hour_dot20.s_h = 24f;
		hour_dot20.color = new float[]{1f,1f,1f,1f};
		hour_dot20.color2 = new float[]{1f,1f,1f,1f};
		hour_dot20.mode = 5;
		hour_dot20.texture_index = 0;
		hour_dot20.z_order = 3;
		hour_dot20.visible = true;
		hour_dot20.resource_file = false;
		hour_dot20.filename = "location.png";
		hour_dot20.ServiceID = "hour20";
		hour_dot20.touch_filtered = false;
		bitmap_list.add(hour_dot20);

		BitmapTexture hour_dot21 = new BitmapTexture(null,"");
		hour_dot21.s_x = 876f;
		hour_dot21.s_y = 752f;
		hour_dot21.s_w = 30f;
		hour_dot21.s_h = 24f;
		hour_dot21.color = new float[]{1f,1f,1f,1f};
		hour_dot21.color2 = new float[]{1f,1f,1f,1f};
		hour_dot21.mode = 5;
		hour_dot21.texture_index = 0;
		hour_dot21.z_order = 3;
		hour_dot21.visible = true;
		hour_dot21.resource_file = false;
		hour_dot21.filename = "location.png";
		hour_dot21.ServiceID = "hour21";
		hour_dot21.touch_filtered = false;
		bitmap_list.add(hour_dot21);

		BitmapTexture hour_dot22 = new BitmapTexture(null,"");
		hour_dot22.s_x = 906f;
		hour_dot22.s_y = 752f;
		hour_dot22.s_w = 30f;
		hour_dot22.s_h = 24f;
		hour_dot22.color = new float[]{1f,1f,1f,1f};
		hour_dot22.color2 = new float[]{1f,1f,1f,1f};
		hour_dot22.mode = 5;
		hour_dot22.texture_index = 0;
		hour_dot22.z_order = 3;
		hour_dot22.visible = true;
		hour_dot22.resource_file = false;
		hour_dot22.filename = "location.png";
		hour_dot22.ServiceID = "hour22";
		hour_dot22.touch_filtered = false;
		bitmap_list.add(hour_dot22);

		BitmapTexture hour_dot23 = new BitmapTexture(null,"");
		hour_dot23.s_x = 936f;
		hour_dot23.s_y = 752f;
		hour_dot23.s_w = 30f;
		hour_dot23.s_h = 24f;
		hour_dot23.color = new float[]{1f,1f,1f,1f};
		hour_dot23.color2 = new float[]{1f,1f,1f,1f};
		hour_dot23.mode = 5;
		hour_dot23.texture_index = 0;
		hour_dot23.z_order = 3;
		hour_dot23.visible = true;
		hour_dot23.resource_file = false;
		hour_dot23.filename = "location.png";
		hour_dot23.ServiceID = "hour23";
		hour_dot23.touch_filtered = false;
		bitmap_list.add(hour_dot23);

		BitmapTexture hour_dot24 = new BitmapTexture(null,"");
		hour_dot24.s_x = 966f;
		hour_dot24.s_y = 752f;
		hour_dot24.s_w = 30f;
		hour_dot24.s_h = 24f;
		hour_dot24.color = new float[]{1f,1f,1f,1f};
		hour_dot24.color2 = new float[]{1f,1f,1f,1f};
		hour_dot24.mode = 5;
		hour_dot24.texture_index = 0;
		hour_dot24.z_order = 3;
		hour_dot24.visible = true;
		hour_dot24.resource_file = false;
		hour_dot24.filename = "location.png";
		hour_dot24.ServiceID = "hour24";
		hour_dot24.touch_filtered = false;
		bitmap_list.add(hour_dot24);

		BitmapTexture kaabah = new BitmapTexture(null,"");
		// Uses the same rectangle as hour24.
		kaabah.s_x = 966f;
		kaabah.s_y = 752f;
		kaabah.s_w = 30f;
		kaabah.s_h = 24f;
		kaabah.color = new float[]{1f,1f,1f,1f};
		kaabah.color2 = new float[]{1f,1f,1f,1f};
		kaabah.mode = 5;
		kaabah.texture_index = 0;
		kaabah.z_order = 3;
		kaabah.visible = true;
		kaabah.resource_file = false;
		kaabah.filename = "location.png";
		kaabah.ServiceID = "kaabah";
		kaabah.touch_filtered = false;
		bitmap_list.add(kaabah);

		// second
		BitmapTexture second_dot1 = new BitmapTexture(null,"");
		// second1 to second12 name the tick pieces at y=777 drawn in the alternate branch.
		second_dot1.s_x = 400f;
		second_dot1.s_y = 777f;
		second_dot1.s_w = 9f;
		second_dot1.s_h = 12f;
		second_dot1.color = new float[]{1f,1f,1f,1f};
		second_dot1.color2 = new float[]{1f,1f,1f,1f};
		second_dot1.mode = 5;
		second_dot1.texture_index = 0;
		second_dot1.z_order = 3;
		second_dot1.visible = true;
		second_dot1.resource_file = false;
		second_dot1.filename = "location.png";
		second_dot1.ServiceID = "second1";
		second_dot1.touch_filtered = false;
		bitmap_list.add(second_dot1);

		BitmapTexture second_dot2 = new BitmapTexture(null,"");
		second_dot2.s_x = 409f;
		second_dot2.s_y = 777f;
		second_dot2.s_w = 16f;
		second_dot2.s_h = 12f;
		second_dot2.color = new float[]{1f,1f,1f,1f};
		second_dot2.color2 = new float[]{1f,1f,1f,1f};
		second_dot2.mode = 5;
		second_dot2.texture_index = 0;
		second_dot2.z_order = 3;
		second_dot2.visible = true;
		second_dot2.resource_file = false;
		second_dot2.filename = "location.png";
		second_dot2.ServiceID = "second2";
		second_dot2.touch_filtered = false;
		bitmap_list.add(second_dot2);

		BitmapTexture second_dot3 = new BitmapTexture(null,"");
		second_dot3.s_x = 425f;
		second_dot3.s_y = 777f;
		second_dot3.s_w = 16f;
		second_dot3.s_h = 12f;
		second_dot3.color = new float[]{1f,1f,1f,1f};
		second_dot3.color2 = new float[]{1f,1f,1f,1f};
		second_dot3.mode = 5;
		second_dot3.texture_index = 0;
		second_dot3.z_order = 3;
		second_dot3.visible = true;
		second_dot3.resource_file = false;
		second_dot3.filename = "location.png";
		second_dot3.ServiceID = "second3";
		second_dot3.touch_filtered = false;
		bitmap_list.add(second_dot3);

		BitmapTexture second_dot4 = new BitmapTexture(null,"");
		second_dot4.s_x = 441f;
		second_dot4.s_y = 777f;
		second_dot4.s_w = 16f;
		second_dot4.s_h = 12f;
		second_dot4.color = new float[]{1f,1f,1f,1f};
		second_dot4.color2 = new float[]{1f,1f,1f,1f};
		second_dot4.mode = 5;
		second_dot4.texture_index = 0;
		second_dot4.z_order = 3;
		second_dot4.visible = true;
		second_dot4.resource_file = false;
		second_dot4.filename = "location.png";
		second_dot4.ServiceID = "second4";
		second_dot4.touch_filtered = false;
		bitmap_list.add(second_dot4);

		BitmapTexture second_dot5 = new BitmapTexture(null,"");
		second_dot5.s_x = 457f;
		second_dot5.s_y = 777f;
		second_dot5.s_w = 16f;
		second_dot5.s_h = 12f;
		second_dot5.color = new float[]{1f,1f,1f,1f};
		second_dot5.color2 = new float[]{1f,1f,1f,1f};
		second_dot5.mode = 5;
		second_dot5.texture_index = 0;
		second_dot5.z_order = 3;
		second_dot5.visible = true;
		second_dot5.resource_file = false;
		second_dot5.filename = "location.png";
		second_dot5.ServiceID = "second5";
		second_dot5.touch_filtered = false;
		bitmap_list.add(second_dot5);

		BitmapTexture second_dot6 = new BitmapTexture(null,"");
		second_dot6.s_x = 473f;
		second_dot6.s_y = 777f;
		second_dot6.s_w = 16f;
		second_dot6.s_h = 12f;
		second_dot6.color = new float[]{1f,1f,1f,1f};
		second_dot6.color2 = new float[]{1f,1f,1f,1f};
		second_dot6.mode = 5;
		second_dot6.texture_index = 0;
		second_dot6.z_order = 3;
		second_dot6.visible = true;
		second_dot6.resource_file = false;
		second_dot6.filename = "location.png";
		second_dot6.ServiceID = "second6";
		second_dot6.touch_filtered = false;
		bitmap_list.add(second_dot6);

		BitmapTexture second_dot7 = new BitmapTexture(null,"");
		second_dot7.s_x = 489f;
		second_dot7.s_y = 777f;
		second_dot7.s_w = 16f;
		second_dot7.s_h = 12f;
		second_dot7.color = new float[]{1f,1f,1f,1f};
		second_dot7.color2 = new float[]{1f,1f,1f,1f};
		second_dot7.mode = 5;
		second_dot7.texture_index = 0;
		second_dot7.z_order = 3;
		second_dot7.visible = true;
		second_dot7.resource_file = false;
		second_dot7.filename = "location.png";
		second_dot7.ServiceID = "second7";
		second_dot7.touch_filtered = false;
		bitmap_list.add(second_dot7);

		BitmapTexture second_dot8 = new BitmapTexture(null,"");
		second_dot8.s_x = 505f;
		second_dot8.s_y = 777f;
		second_dot8.s_w = 16f;
		second_dot8.s_h = 12f;
		second_dot8.color = new float[]{1f,1f,1f,1f};
		second_dot8.color2 = new float[]{1f,1f,1f,1f};
		second_dot8.mode = 5;
		second_dot8.texture_index = 0;
		second_dot8.z_order = 3;
		second_dot8.visible = true;
		second_dot8.resource_file = false;
		second_dot8.filename = "location.png";
		second_dot8.ServiceID = "second8";
		second_dot8.touch_filtered = false;
		bitmap_list.add(second_dot8);

		BitmapTexture second_dot9 = new BitmapTexture(null,"");
		second_dot9.s_x = 521f;
		second_dot9.s_y = 777f;
		second_dot9.s_w = 16f;
		second_dot9.s_h = 12f;
		second_dot9.color = new float[]{1f,1f,1f,1f};
		second_dot9.color2 = new float[]{1f,1f,1f,1f};
		second_dot9.mode = 5;
		second_dot9.texture_index = 0;
		second_dot9.z_order = 3;
		second_dot9.visible = true;
		second_dot9.resource_file = false;
		second_dot9.filename = "location.png";
		second_dot9.ServiceID = "second9";
		second_dot9.touch_filtered = false;
		bitmap_list.add(second_dot9);

		BitmapTexture second_dot10 = new BitmapTexture(null,"");
		second_dot10.s_x = 537f;
		second_dot10.s_y = 777f;
		second_dot10.s_w = 16f;
		second_dot10.s_h = 12f;
		second_dot10.color = new float[]{1f,1f,1f,1f};
		second_dot10.color2 = new float[]{1f,1f,1f,1f};
		second_dot10.mode = 5;
		second_dot10.texture_index = 0;
		second_dot10.z_order = 3;
		second_dot10.visible = true;
		second_dot10.resource_file = false;
		second_dot10.filename = "location.png";
		second_dot10.ServiceID = "second10";
		second_dot10.touch_filtered = false;
		bitmap_list.add(second_dot10);

		BitmapTexture second_dot11 = new BitmapTexture(null,"");
		second_dot11.s_x = 553f;
		second_dot11.s_y = 777f;
		second_dot11.s_w = 16f;
		second_dot11.s_h = 12f;
		second_dot11.color = new float[]{1f,1f,1f,1f};
		second_dot11.color2 = new float[]{1f,1f,1f,1f};
		second_dot11.mode = 5;
		second_dot11.texture_index = 0;
		second_dot11.z_order = 3;
		second_dot11.visible = true;
		second_dot11.resource_file = false;
		second_dot11.filename = "location.png";
		second_dot11.ServiceID = "second11";
		second_dot11.touch_filtered = false;
		bitmap_list.add(second_dot11);

		BitmapTexture second_dot12 = new BitmapTexture(null,"");
		second_dot12.s_x = 569f;
		second_dot12.s_y = 777f;
		second_dot12.s_w = 17f;
		second_dot12.s_h = 12f;
		second_dot12.color = new float[]{1f,1f,1f,1f};
		second_dot12.color2 = new float[]{1f,1f,1f,1f};
		second_dot12.mode = 5;
		second_dot12.texture_index = 0;
		second_dot12.z_order = 3;
		second_dot12.visible = true;
		second_dot12.resource_file = false;
		second_dot12.filename = "location.png";
		second_dot12.ServiceID = "second12";
		second_dot12.touch_filtered = false;
		bitmap_list.add(second_dot12);
		// A JSONException while building the label object skips everything after it in this try
		// block, including the hour and second entries.
		return;
		} catch (JSONException e2) {
		}
	}

    /**
     * load theme
     */
    public void set_clock_theme() {
        // Registers textures for a stored clock theme. With theme_data present it adds the clock
        // image, or an invisible clock_label placeholder when the theme has no source_w, the three
        // hands from the theme or default rectangles, and the colours, and sets the clock_theme
        // preference. With no theme, and alternate_theme with display_mode below 0, it adds the
        // alternate frame, colour and middle textures; its location.png entries need gen_Location
        // to have run.
        inner_label_ontop = false;
        MixedArray items = null;

        String thm = mOpenHelper.get_meta_data("clock_theme", "theme_data");
        // Theme data is PHP-serialized; an empty string leaves items null and takes the no-theme
        // branch.
        if (thm.length() > 0) if (thm.length() > 0) {
            items = Pherialize.unserialize(thm).toArray();
        }
        if (items != null) {
            // A missing or zero source_w means the theme has no clock image of its own.
            boolean has_clock_image = (items.containsKey("source_w") && (items.getFloat("source_w") != 0));
            Log.d("clock_theme", "...11");
            BitmapTexture object;
            if (!has_clock_image) {//label
                Log.d("clock_theme", "...12");

                // Placeholder label: invisible, reading (0,500,400,400) of the atlas.
                object = new BitmapTexture(null, "");
                {
                    object.s_x = (float) 0;
                    object.s_y = (float) 500;
                    object.s_w = (float) (400);
                    object.s_h = (float) (400);

                    object.color2 = new float[]{0.0f, 0.75f, 1.00f, 1.00f};
                    object.mode = 5;
                    object.texture_index = 0;
                    object.resource_file = false;
                    object.filename = "location.png";
                    object.ServiceID = "clock_label";
                    object.z_order = 1;
                    object.visible = false;
                }
                bitmap_list.add(object);
            } else {//image
                //***frame is on top
                if (items.containsKey("inner_label_ontop"))
                    inner_label_ontop = items.getBoolean("inner_label_ontop");
                // The flag is saved and put back around the object setup, so it ends as the theme
                // set it.
                boolean inner_label_ontop_b4 = inner_label_ontop;
                //***frame is on top**********

                object = new BitmapTexture(null, "");
                {
                    object.s_x = items.getFloat("source_x");
                    object.s_y = items.getFloat("source_y");
                    object.s_w = items.getFloat("source_w");
                    object.s_h = items.getFloat("source_h");
                    object.color = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
                    object.resource_file = false;
                    object.filename = "location.png";
                    object.ServiceID = "clock_label";
                    if (inner_label_ontop == true)
                        object.ServiceID = "clock_frame";
                    object.touch_filtered = false;
                    object.mode = 5;
                    object.visible = true;
                    object.texture_index = 0;
                    object.z_order = 1;
                    if (inner_label_ontop == true)
                        object.z_order = 0;
                }
                bitmap_list.add(object);
                inner_label_ontop = false;

                //***frame is on top
                inner_label_ontop = inner_label_ontop_b4;
                //***frame is on top**********
            }

            //########second
            if (items.containsKey("second_w") && (items.getFloat("second_w") != 0)) {
                // Themed hand: rectangle and pixel length come from second_x, second_y, second_w,
                // second_h and second_p; a missing or zero second_w falls back to the default
                // rectangle below, hidden, with length 55.
                object = new BitmapTexture(null, "");
                {
                    object.s_x = items.getFloat("second_x");
                    object.s_y = items.getFloat("second_y");
                    object.s_w = items.getFloat("second_w");
                    object.s_h = items.getFloat("second_h");
                    object.color = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
                    object.resource_file = false;
                    object.filename = "location.png";
                    object.ServiceID = "second";
                    object.touch_filtered = false;
                    object.mode = 5;
                    object.visible = true;
                    object.texture_index = 0;
                    object.z_order = 5;
                    second_pixel = (float) items.getFloat("second_p");
                }
                bitmap_list.add(object);
            } else {
                // Default second hand, hidden, with the same rectangle and length as
                // init_texture's default.
                object = new BitmapTexture(null, "");
                {
                    object.s_x = 618.f;
                    object.s_y = 399.f;
                    object.s_w = 023.f;
                    object.s_h = 193.f;
                    object.color = new float[]{1.0f, 0.5f, 0.0f, 0.5f};
                    object.mode = 3;
                    object.texture_index = 0;
                    object.z_order = 5;
                    object.ServiceID = "second";
                    object.visible = false;
                    second_pixel = 55.0f;
                }
                bitmap_list.add(object);
            }
            //########minute
            if (items.containsKey("minute_w") && (items.getFloat("minute_w") != 0)) {
                // Themed minute hand from the minute_* keys; otherwise the default, hidden, with
                // length 150.
                object = new BitmapTexture(null, "");
                {
                    object.s_x = items.getFloat("minute_x");
                    object.s_y = items.getFloat("minute_y");
                    object.s_w = items.getFloat("minute_w");
                    object.s_h = items.getFloat("minute_h");
                    object.color = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
                    object.resource_file = false;
                    object.filename = "location.png";
                    object.ServiceID = "minute";
                    object.touch_filtered = false;
                    object.mode = 5;
                    object.visible = true;
                    object.texture_index = 0;
                    object.z_order = 4;
                    minute_pixel = (float) items.getFloat("minute_p");
                }
                bitmap_list.add(object);
            } else {
                object = new BitmapTexture(null, "");
                {
                    object.s_x = 728.f;
                    object.s_y = 083.f;
                    object.s_w = 068.f;
                    object.s_h = 515.f;
                    object.color = new float[]{1.0f, 0.85f, 0.0f, 0.75f};
                    object.mode = 3;
                    object.texture_index = 0;
                    object.z_order = 4;
                    object.ServiceID = "minute";
                    object.visible = false;
                    minute_pixel = 150.0f;
                }
                bitmap_list.add(object);
            }
            //########hour
            if (items.containsKey("hour_w") && (items.getFloat("hour_w") != 0)) {
                // Themed hour hand from the hour_* keys; otherwise the default, hidden, with
                // length 84.
                object = new BitmapTexture(null, "");
                {
                    object.s_x = items.getFloat("hour_x");
                    object.s_y = items.getFloat("hour_y");
                    object.s_w = items.getFloat("hour_w");
                    object.s_h = items.getFloat("hour_h");
                    object.color = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
                    object.resource_file = false;
                    object.filename = "location.png";
                    object.ServiceID = "hour";
                    object.touch_filtered = false;
                    object.mode = 5;
                    object.visible = true;
                    object.texture_index = 0;
                    object.z_order = 3;
                    hour_pixel = (float) items.getFloat("hour_p");
                }
                bitmap_list.add(object);
            } else {
                object = new BitmapTexture(null, "");
                {
                    object.s_x = 329.f;
                    object.s_y = 003.f;
                    object.s_w = 154.f;
                    object.s_h = 362.f;
                    object.color = new float[]{1.0f, 0.75f, 0.0f, 0.75f};
                    object.mode = 3;
                    object.texture_index = 0;
                    object.z_order = 3;
                    object.ServiceID = "hour";
                    object.visible = false;
                    hour_pixel = 84.0f;
                }
                bitmap_list.add(object);
            }
            // Default foreground colour, replaced when the theme sets fore_color.
            fore_color = new float[]{0.85882354f, 1.0f, 0.85882354f, 1.0f};
            if (items.containsKey("backgnd_color")) {
                // Color.parseColor throws IllegalArgumentException on a malformed colour string;
                // channels are divided by 255 so 0xFF becomes 1.0.
                int c1 = Color.parseColor(items.getString("backgnd_color"));
                theme_color = new float[]{Color.red(c1) / 255.0f, Color.green(c1) / 255.0f, Color.blue(c1) / 255.0f, Color.alpha(c1) / 255.0f};
            } else
                theme_color = null;
            if (items.containsKey("backgnd_color2")) {
                int c2 = Color.parseColor(items.getString("backgnd_color2"));
                theme_color2 = new float[]{Color.red(c2) / 255.0f, Color.green(c2) / 255.0f, Color.blue(c2) / 255.0f, Color.alpha(c2) / 255.0f};
            } else
                theme_color2 = null;
            if (items.containsKey("solat_time_color")) {
                int c2 = Color.parseColor(items.getString("solat_time_color"));
                solat_time_color = new float[]{Color.red(c2) / 255.0f, Color.green(c2) / 255.0f, Color.blue(c2) / 255.0f, Color.alpha(c2) / 255.0f};
            }
            if (items.containsKey("solat_type_color")) {
                int c2 = Color.parseColor(items.getString("solat_type_color"));
                solat_type_color = new float[]{Color.red(c2) / 255.0f, Color.green(c2) / 255.0f, Color.blue(c2) / 255.0f, Color.alpha(c2) / 255.0f};
            }
            if (items.containsKey("fore_color")) {
                int c1 = Color.parseColor(items.getString("fore_color"));
                fore_color = new float[]{Color.red(c1) / 255.0f, Color.green(c1) / 255.0f, Color.blue(c1) / 255.0f, Color.alpha(c1) / 255.0f};
            }

            if (items.containsKey("hour_color")) {
                int c2 = Color.parseColor(items.getString("hour_color"));
                hour_color = new float[]{Color.red(c2) / 255.0f, Color.green(c2) / 255.0f, Color.blue(c2) / 255.0f, Color.alpha(c2) / 255.0f};
            }
            if (items.containsKey("minute_color")) {
                int c2 = Color.parseColor(items.getString("minute_color"));
                minute_color = new float[]{Color.red(c2) / 255.0f, Color.green(c2) / 255.0f, Color.blue(c2) / 255.0f, Color.alpha(c2) / 255.0f};
            }
            if (items.containsKey("second_color")) {
                int c2 = Color.parseColor(items.getString("second_color"));
                second_color = new float[]{Color.red(c2) / 255.0f, Color.green(c2) / 255.0f, Color.blue(c2) / 255.0f, Color.alpha(c2) / 255.0f};
            }
            // With theme data present the flag is always set true here, and the clock_theme
            // preference is saved to match so init_texture calls this method again next time.
            clock_theme_enabled = true;
            SharedPreferences mSharedPreference1 = PreferenceManager
                    .getDefaultSharedPreferences(mContext.getApplicationContext());
            SharedPreferences.Editor mSP = mSharedPreference1.edit();
            if (!clock_theme_enabled) {
                mSP.putBoolean("clock_theme", false);
            } else {
                mSP.putBoolean("clock_theme", true);
            }
            mSP.apply();
        } else {
            Log.d("clock_theme", "theme:null");
            // Without a theme, only the alternate artwork gets extra textures: the frame at (0,0)
            // and the hidden colour and middle strips at (800,800).
            if (alternate_theme && display_mode<0) {

                BitmapTexture object = new BitmapTexture(null, "");
                {
                    object.s_x = 0.0f;
                    object.s_y = 0.0f;
                    object.s_w = 400.f;
                    object.s_h = 400.f;
                    object.color = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
                    object.resource_file = false;
                    object.filename = "location.png";
                    object.ServiceID = "clock_frame";
                    object.touch_filtered = false;
                    object.mode = 5;
                    object.visible = true;
                    object.texture_index = 0;
                    object.z_order = 1;
                }
                bitmap_list.add(object);

                object = new BitmapTexture(null, "");
                {
                    object.s_x = 800.0f;
                    object.s_y = 800.0f;
                    object.s_w = 20.f;
                    object.s_h = 400.f;
                    object.color = new float[]{0.75f, 0.75f, 0.75f, 0.75f};
                    object.color2 = new float[]{0.95f, 0.95f, 0.00f, 0.45f};
                    object.mode = 5;
                    object.z_order = 2;
                    object.visible = false;
                    object.texture_index = 0;
                    object.priority = 0;
                    object.resource_file = false;
                    object.filename = "location.png";
                    object.ServiceID = "clock_color";
                }
                bitmap_list.add(object);
                object = new BitmapTexture(null, "");
                {
                    object.s_x = 800.0f;
                    object.s_y = 800.0f;
                    object.s_w = 20.f;
                    object.s_h = 400.f;
                    object.color = new float[]{0.75f, 0.75f, 0.75f, 0.75f};
                    object.color2 = new float[]{0.95f, 0.95f, 0.00f, 0.45f};
                    object.mode = 5;
                    object.z_order = 2;
                    object.visible = false;
                    object.texture_index = 0;
                    object.priority = 0;
                    object.resource_file = false;
                    object.filename = "location.png";
                    object.ServiceID = "clock_middle";
                }
                bitmap_list.add(object);
            }

        }

    }
    //theme//

    @Override
    protected void init_texture() {
    	//load static images on the top
    	SharedPreferences prefnya = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
    	// Builds the whole scene once. gen_Location runs first because nearly every mode 5 entry
    	// below reads location.png and setup_solat_type reads the draw_param it saves. Then come
    	// the button, prayer, hand, tasbih and date textures with their text objects, and finally
    	// the clock theme, or message 308 when none is enabled, and message 304.
    	gen_Location(); //precalculate clock location
    	BitmapTexture bg_texture;
    	
		// clock_label_small and clock_label read the icon sheet at (501,1,398,398) and start
		// hidden.
		bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=501;
		bg_texture.s_y=1;	
		bg_texture.s_w=398;
		bg_texture.s_h=398;
		bg_texture.color2=new float[] {0.0f,0.75f,1.0f,1.0f};
		bg_texture.mode=5;
		bg_texture.texture_index=0;
		bg_texture.resource_file=false;
		bg_texture.filename = "location.png";
	    bg_texture.ServiceID="clock_label_small";
	    bg_texture.z_order=1;
	    bg_texture.visible=false;
		bitmap_list.add(bg_texture);	
		
		bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=501;
		bg_texture.s_y=1;	
		bg_texture.s_w=398;
		bg_texture.s_h=398;
		bg_texture.color2=new float[] {0.0f,0.75f,1.0f,1.0f};
		bg_texture.mode=5;
		bg_texture.texture_index=0;
		bg_texture.resource_file=false;
		bg_texture.filename = "location.png";
	    bg_texture.ServiceID="clock_label";
	    bg_texture.z_order=1;
	    bg_texture.visible=false;
		bitmap_list.add(bg_texture);	
	
		// Only the second set of coordinates counts: (400,800,400,400), the frame square
		// gen_Location draws.
		bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=0;
		bg_texture.s_y=400;
		bg_texture.s_w=400;
		bg_texture.s_h=400;		
		bg_texture.s_x=400;
		bg_texture.s_y=800;
		bg_texture.s_w=400;
		bg_texture.s_h=400;
		bg_texture.color=new float[] {0.75f,0.75f,0.75f,0.75f};
		bg_texture.color2=new float[] {0.95f,0.95f,0.0f,0.45f};
		bg_texture.mode=5;
	    bg_texture.z_order=2;
	    bg_texture.visible=false;
		bg_texture.texture_index=0;
		bg_texture.priority=0;
		bg_texture.resource_file=false;
		bg_texture.filename = "location.png";
	    bg_texture.ServiceID="clock_frame";
	    bg_texture.angle=0f;
		bitmap_list.add(bg_texture);	
		
		// clock_color and clock_middle read the 20x400 strip at (800,800).
		bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=800;
		bg_texture.s_y=800;
		bg_texture.s_w=20;
		bg_texture.s_h=400;		
		bg_texture.color=new float[] {0.75f,0.75f,0.75f,0.75f};
		bg_texture.color2=new float[] {0.95f,0.95f,0.0f,0.45f};
		bg_texture.mode=5;
	    bg_texture.z_order=2;
	    bg_texture.visible=false;
		bg_texture.texture_index=0;
		bg_texture.priority=0;
		bg_texture.resource_file=false;
		bg_texture.filename = "location.png";
	    bg_texture.ServiceID="clock_color";
		bitmap_list.add(bg_texture);	
		
		bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=800;
		bg_texture.s_y=800;
		bg_texture.s_w=20;
		bg_texture.s_h=400;		
		bg_texture.color=new float[] {0.75f,0.75f,0.75f,0.75f};
		bg_texture.color2=new float[] {0.95f,0.95f,0.0f,0.45f};
		bg_texture.mode=5;
	    bg_texture.z_order=2;
	    bg_texture.visible=false;
		bg_texture.texture_index=0;
		bg_texture.priority=0;
		bg_texture.resource_file=false;
		bg_texture.filename = "location.png";
	    bg_texture.ServiceID="clock_middle";
		bitmap_list.add(bg_texture);	
		
		// Tappable Quran icon at (901,0,180,180); onTouch opens the Quran sura list for this id.
		bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=901;
		bg_texture.s_y=0;
		bg_texture.s_w=180;
		bg_texture.s_h=180;
		bg_texture.color=new float[] {1.0f,1.0f,1.0f,1.0f};
		bg_texture.color2=new float[] {1.0f,1.0f,1.0f,1.0f};
		bg_texture.mode=5;
        bg_texture.z_order=3;
        bg_texture.visible=true;
		bg_texture.texture_index=0;		
	    bg_texture.ServiceID="quran_icon";
	    bg_texture.touch_filtered=true;
		bg_texture.resource_file=false;
		bg_texture.filename = "location.png";
		bitmap_list.add(bg_texture);	
		
		// Tappable qibla icon; onTouch opens the qibla screen for this id.
		bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=650;
		bg_texture.s_y=400;
		bg_texture.s_w=55;
		bg_texture.s_h=84;
		bg_texture.color=new float[] {1.0f,1.0f,1.0f,1.0f};
		bg_texture.mode=3;
        bg_texture.z_order=3;
        bg_texture.visible=true;
		bg_texture.texture_index=0;		
	    bg_texture.touch_filtered=true;
	    bg_texture.ServiceID="qiblat_icon";
		bitmap_list.add(bg_texture);	
		
		// Added only when the constructor enabled the action ball, together with its label.
		if (action_ball_enabled) {
			bg_texture = new BitmapTexture(null,"");
			bg_texture.s_x=23;
			bg_texture.s_y=129;
			bg_texture.s_w=205;
			bg_texture.s_h=192;
			bg_texture.color=new float[] {0.0f,0.75f,0.0f,0.65f};
			bg_texture.mode=3;
			bg_texture.texture_index=0;
	        bg_texture.z_order=3;
	        bg_texture.visible=true;
	        bg_texture.ServiceID="action_ball";
	        bg_texture.touch_filtered=true;
			bitmap_list.add(bg_texture);	
			
			TextObject textObject2 = new TextObject("", new float[] {1.0f, 1.0f, 1.0f, 1.0f});
			textObject2.z_order = 4;
			textObject2.visible = true;
			tm.addText("action_ball_label", textObject2);
		}
	
		// Silent-mode badge and its two texts, hidden at first; child_update writes the countdown
		// into silent_mode_lapse.
		bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=23;
		bg_texture.s_y=129;
		bg_texture.s_w=205;
		bg_texture.s_h=192;
		bg_texture.color=new float[] {0.0f,0.0f,1.0f,0.85f};
		bg_texture.mode=3;
		bg_texture.texture_index=0;
        bg_texture.z_order=3;
        bg_texture.visible=false;
        bg_texture.ServiceID="silent_mode";
        bg_texture.touch_filtered=false;
		bitmap_list.add(bg_texture);	
		
		TextObject textObject = new TextObject("Silent Mode", new float[] {1.0f, 1.0f, 0.0f, 1.0f});
		textObject.z_order = 4;
		textObject.visible = false;
		tm.addText("silent_mode_label", textObject);
		
		textObject = new TextObject("", new float[] {1.0f, 1.0f, 1.0f, 1.0f});
		textObject.z_order = 4;
		textObject.visible = false;
		tm.addText("silent_mode_lapse", textObject);
		
		//backgnd
		bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=0;
		bg_texture.s_y=0;
		bg_texture.s_w=800;
		bg_texture.s_h=800;	
		
		bg_texture.s_x=23;
		bg_texture.s_y=129;
		bg_texture.s_w=205;
		bg_texture.s_h=192;
		bg_texture.color=new float[] {0.23f,0.23f,0.23f,0.68f};
		bg_texture.color2=new float[] {0.0f,0.25f,0.95f,0.88f};
		bg_texture.mode=5;
		
		bg_texture.s_x=5;
		bg_texture.s_y=405;
		bg_texture.s_w=390;
		bg_texture.s_h=390;		
		bg_texture.resource_file=false;
		bg_texture.filename = "location.png";
		
	    bg_texture.z_order=-1;
	    bg_texture.texture_index=0;
	    bg_texture.visible=false;
	    bg_texture.ServiceID="clock_backgnd";
	    bg_texture.angle=0;
		bitmap_list.add(bg_texture);
	
		bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=23;
		bg_texture.s_y=129;
		bg_texture.s_w=205;
		bg_texture.s_h=192;
		bg_texture.mode=3;
        bg_texture.texture_index=0;
	    bg_texture.visible=false;
        bg_texture.z_order=3;
	    bg_texture.ServiceID="clock_backgnd2";
	    bitmap_list.add(bg_texture);	
	    
	    //location around clock center point
		bg_texture = new BitmapTexture(null,"");
		bg_texture.color=new float[] {1.0f,1.0f,1.0f,1.0f};	
		bg_texture.color2=new float[] {1.0f,1.0f,1.0f,1.0f};
		bg_texture.mode=5;
		bg_texture.s_x=0;
		bg_texture.s_y=800;
		bg_texture.s_w=400;
		bg_texture.s_h=400;		
		bg_texture.resource_file=false;
		bg_texture.filename = "location.png";
        bg_texture.z_order=4;
        bg_texture.texture_index=0;
        bg_texture.visible=false;
		bg_texture.ServiceID="circle_location";
		bitmap_list.add(bg_texture);	
		
		// Each toggle starts bright with display_mode 1 when its flag is on and grey without a
		// display_mode set when it is off; onTouch flips it later.
		bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=23;
		bg_texture.s_y=129;
		bg_texture.s_w=205;
		bg_texture.s_h=192;
		if (bZohorEarlyNotify) {
			bg_texture.color=new float[] {1.0f,1.0f,1.0f,0.75f};
			bg_texture.display_mode = 1;
		} else {
			bg_texture.color = new float[] {0.45f,0.45f,0.45f,0.45f};
		}
		bg_texture.mode=3;
        bg_texture.z_order=3;
        bg_texture.visible=false;	
		bg_texture.texture_index=0;
        bg_texture.ServiceID="zohor_pre_notify";
		bitmap_list.add(bg_texture);
				
		bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=23;
		bg_texture.s_y=129;
		bg_texture.s_w=205;
		bg_texture.s_h=192;
		bg_texture.visible=false;
		if (bZohorNotify) {
			bg_texture.color=new float[] {1.0f,1.0f,1.0f,0.75f};
			bg_texture.display_mode = 1;
		} else {
			bg_texture.color = new float[] {0.45f,0.45f,0.45f,0.45f};
		}
		bg_texture.mode=3;
		bg_texture.z_order=3;
        bg_texture.texture_index=0;
        bg_texture.ServiceID="zohor_notify";
        bitmap_list.add(bg_texture);
        
		// Prayer label on the icon sheet: display_mode 1 when either the main or the early flag
		// for that prayer is on.
		bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=501;
		bg_texture.s_y=1;
		bg_texture.s_w=398;
		bg_texture.s_h=398;		
		bg_texture.color=new float[] {1.0f,1.0f,1.0f,1.0f};
		bg_texture.mode=5;
        bg_texture.texture_index=0;
        bg_texture.visible=false;
        bg_texture.ServiceID="zohor";
		bg_texture.resource_file=false;
		bg_texture.filename = "location.png";
		if (bZohorNotify) {
			bg_texture.display_mode = 1;
		}else if (bZohorEarlyNotify) {
			bg_texture.display_mode = 1;
		} 
        bg_texture.z_order=2;
        bg_texture.touch_filtered=false;
		bitmap_list.add(bg_texture);	
		
		// Placeholder time, replaced each second by child_update with solatcalc.JakimZohor.
		textObject = new TextObject("00:00", new float[] {0.85f,0.85f,0.85f, 0.95f});
		textObject.z_order = 3;
		tm.addText("zohor_value", textObject);
		
		bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=23;
		bg_texture.s_y=129;
		bg_texture.s_w=205;
		bg_texture.s_h=192;
		if (bDhuhaNotify) {
			bg_texture.color=new float[] {1.0f,1.0f,1.0f,0.75f};
			bg_texture.display_mode = 1;
		} else {
			bg_texture.color = new float[] {0.45f,0.45f,0.45f,0.45f};
		}
		bg_texture.visible=false;
		bg_texture.mode=3;
		bg_texture.z_order=3;
        bg_texture.texture_index=0;
        bg_texture.ServiceID="dhuha_notify";
        bg_texture.visible=false;
        bitmap_list.add(bg_texture);
        
        // Dhuha, Syuruk, Sahur and Tahajud labels follow only their single flag, and each sets
        // max_mode 1.
        bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=501;
		bg_texture.s_y=1;
		bg_texture.s_w=398;
		bg_texture.s_h=398;
		bg_texture.color=new float[] {1.0f,1.0f,1.0f,1.0f};
		bg_texture.mode = 5;
		bg_texture.texture_index = 0;
        bg_texture.ServiceID="dhuha";
        bg_texture.resource_file=false;
		bg_texture.filename = "location.png";
        bg_texture.z_order=2;
        bg_texture.max_mode = 1;
		if (bDhuhaNotify) {
			bg_texture.display_mode = 1;
		}
		bg_texture.touch_filtered=false;
        bg_texture.visible=false;
		bitmap_list.add(bg_texture);	
		
		textObject = new TextObject("00:00", new float[] {0.85f,0.85f,0.85f, 0.95f});
		textObject.z_order = 3;
		tm.addText("dhuha_value", textObject);
                
		bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=23;
		bg_texture.s_y=129;
		bg_texture.s_w=205;
		bg_texture.s_h=192;
		if (bSyurukNotify) {
			bg_texture.color=new float[] {1.0f,1.0f,1.0f,0.75f};
			bg_texture.display_mode = 1;
		} else {
			bg_texture.color = new float[] {0.45f,0.45f,0.45f,0.45f};
		}
		bg_texture.mode=3;
		bg_texture.z_order=3;
        bg_texture.texture_index=0;
        bg_texture.visible=false;
        bg_texture.ServiceID="syuruk_notify";
        bitmap_list.add(bg_texture);
        
        bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=501;
		bg_texture.s_y=1;
		bg_texture.s_w=398;
		bg_texture.s_h=398;
		bg_texture.color=new float[] {1.0f,1.0f,1.0f,1.0f};
		bg_texture.mode = 5;
		bg_texture.texture_index = 0;
        bg_texture.ServiceID="syuruk";
        bg_texture.resource_file=false;
		bg_texture.filename = "location.png";
        bg_texture.z_order=2;
        bg_texture.max_mode = 1;
        bg_texture.visible=false;
		if (bSyurukNotify) {
			bg_texture.display_mode = 1;
		}
		bg_texture.touch_filtered=false;
		bitmap_list.add(bg_texture);	
		
		textObject = new TextObject("00:00", new float[] {0.85f,0.85f,0.85f, 0.95f});
		textObject.z_order = 3;
		tm.addText("syuruk_value", textObject);
                		
		bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=23;
		bg_texture.s_y=129;
		bg_texture.s_w=205;
		bg_texture.s_h=192;
		if (bSubuhEarlyNotify) {
			bg_texture.color=new float[] {1.0f,1.0f,1.0f,0.75f};
			bg_texture.display_mode = 1;
		} else {
			bg_texture.color = new float[] {0.45f,0.45f,0.45f,0.45f};
		}
		bg_texture.mode=3;
		bg_texture.z_order=3;
        bg_texture.texture_index=0;
        bg_texture.visible=false;
        bg_texture.ServiceID="fajr_pre_notify";
        bitmap_list.add(bg_texture);
        
        	//Subuh notify
		bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=23;
		bg_texture.s_y=129;
		bg_texture.s_w=205;
		bg_texture.s_h=192;
		if (bSubuhNotify) {
			bg_texture.color=new float[] {1.0f,1.0f,1.0f,0.75f};
			bg_texture.display_mode = 1;
		} else {
			bg_texture.color = new float[] {0.45f,0.45f,0.45f,0.45f};
		}
		bg_texture.mode=3;
		bg_texture.z_order=3;
        bg_texture.texture_index=0;
        bg_texture.visible=false;
        bg_texture.ServiceID="fajr_notify";
        bitmap_list.add(bg_texture);
        
        bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=501;
		bg_texture.s_y=1;
		bg_texture.s_w=398;
		bg_texture.s_h=398;
		bg_texture.color=new float[] {1.0f,1.0f,1.0f,1.0f};
		bg_texture.mode=5;
        bg_texture.texture_index=0;
        bg_texture.ServiceID="fajr";
		bg_texture.resource_file=false;
		bg_texture.filename = "location.png";
		if (bSubuhNotify) {
			bg_texture.display_mode = 1;
		}else if (bSubuhEarlyNotify) {
			bg_texture.display_mode = 1;
		}
        bg_texture.z_order=2;
        bg_texture.touch_filtered=false;
        bg_texture.visible=false;
		bitmap_list.add(bg_texture);	
		
		// Replaced each second with solatcalc.JakimSubuh.
		textObject = new TextObject("00:00", new float[] {0.85f,0.85f,0.85f, 0.95f});
		textObject.z_order = 3;
		tm.addText("fajr_value", textObject);
		
        	//Sahur
		bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=23;
		bg_texture.s_y=129;
		bg_texture.s_w=205;
		bg_texture.s_h=192;
		if (bSahurNotify) {
			bg_texture.color = new float[] {1.0f,1.0f,1.0f,0.75f};
			bg_texture.display_mode = 1;
		} else {
			bg_texture.color = new float[] {0.45f,0.45f,0.45f,0.45f};
		}
		bg_texture.mode=3;
		bg_texture.z_order=3;
        bg_texture.texture_index=0;
        bg_texture.visible=false;
        bg_texture.ServiceID="sahur_notify";
        bitmap_list.add(bg_texture);

        bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=501;
		bg_texture.s_y=1;
		bg_texture.s_w=398;
		bg_texture.s_h=398;
		bg_texture.color=new float[] {1.0f,1.0f,1.0f,1.0f};
		bg_texture.mode=5;
        bg_texture.texture_index=0;
        bg_texture.ServiceID="sahur";
        bg_texture.resource_file=false;
		bg_texture.filename = "location.png";
        bg_texture.z_order=2;
        bg_texture.max_mode = 1;
        bg_texture.visible=false;
		if (bSahurNotify) {
			bg_texture.display_mode = 1;
		}
		bg_texture.touch_filtered=false;
		bitmap_list.add(bg_texture);		
		
		textObject = new TextObject("00:00", new float[] {0.85f,0.85f,0.85f, 0.95f});
		textObject.z_order = 3;
		tm.addText("sahur_value", textObject);
	    
        	//Tahajud
		bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=23;
		bg_texture.s_y=129;
		bg_texture.s_w=205;
		bg_texture.s_h=192;
		if (bTahajjudNotify) {
			bg_texture.color=new float[] {1.0f,1.0f,1.0f,0.75f};
			bg_texture.display_mode = 1;
		} else {
			bg_texture.color = new float[] {0.45f,0.45f,0.45f,0.45f};
		}
		bg_texture.mode=3;
		bg_texture.z_order=3;
        bg_texture.texture_index=0;
        bg_texture.ServiceID="tahajud_notify";
        bg_texture.visible=false;
        bitmap_list.add(bg_texture);
        
        bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=501;
		bg_texture.s_y=1;
		bg_texture.s_w=398;
		bg_texture.s_h=398;
		bg_texture.color=new float[] {1.0f,1.0f,1.0f,1.0f};
		bg_texture.mode=5;
        bg_texture.texture_index=0;
		if (bTahajjudNotify) {
			bg_texture.display_mode = 1;
		}
        bg_texture.ServiceID="tahajud";
        bg_texture.resource_file=false;
		bg_texture.filename = "location.png";
        bg_texture.z_order=2;
        bg_texture.max_mode = 1;
        bg_texture.visible=false;
        bg_texture.touch_filtered=false;
		bitmap_list.add(bg_texture);	
		
		// Placed here so the label and colour textures read the draw_param that gen_Location saved
		// at the start of this method.
		setup_solat_type();
		
		textObject = new TextObject("00:00", new float[] {0.85f,0.85f,0.85f, 0.95f});
		textObject.z_order = 3;
		tm.addText("tahajud_value", textObject);
       
        	//isyak pre notify
		bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=23;
		bg_texture.s_y=129;
		bg_texture.s_w=205;
		bg_texture.s_h=192;
		if (bIsyakEarlyNotify) {
			bg_texture.color=new float[] {1.0f,1.0f,1.0f,0.75f};
			bg_texture.display_mode = 1;
		} else {
			bg_texture.color = new float[] {0.45f,0.45f,0.45f,0.45f};
		}
		bg_texture.mode=3;
		bg_texture.z_order=3;
        bg_texture.texture_index=0;
        bg_texture.ServiceID="isyak_pre_notify";
        bg_texture.visible=false;
        bitmap_list.add(bg_texture);
       
       	//isyak notify
		bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=23;
		bg_texture.s_y=129;
		bg_texture.s_w=205;
		bg_texture.s_h=192;
		if (bIsyakNotify) {
			bg_texture.color=new float[] {1.0f,1.0f,1.0f,0.75f};
			bg_texture.display_mode = 1;
		} else {
			bg_texture.color = new float[] {0.45f,0.45f,0.45f,0.45f};
		}
		bg_texture.mode=3;
		bg_texture.z_order=3;
        bg_texture.texture_index=0;
        bg_texture.ServiceID="isyak_notify";
        bg_texture.visible=false;
        bitmap_list.add(bg_texture);
        	
		bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=501;
		bg_texture.s_y=1;
		bg_texture.s_w=398;
		bg_texture.s_h=398;
		bg_texture.color=new float[] {1.0f,1.0f,1.0f,1.0f};
		bg_texture.mode=5;
        bg_texture.texture_index=0;
		bg_texture.resource_file=false;
		bg_texture.filename = "location.png";
        bg_texture.ServiceID="isyak";
        bg_texture.z_order=2;
		// Two separate checks: either flag alone sets display_mode 1.
		if (bIsyakNotify) {
			bg_texture.display_mode = 1;
		}
		if (bIsyakEarlyNotify) {
			bg_texture.display_mode = 1;
		}
        bg_texture.visible=false;
        bg_texture.touch_filtered=false;
		bitmap_list.add(bg_texture);	
		
		textObject = new TextObject("00:00", new float[] {0.85f,0.85f,0.85f, 0.95f});
		textObject.z_order = 3;
		tm.addText("isyak_value", textObject);
        
        	//maghrib pre notify
		bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=23;
		bg_texture.s_y=129;
		bg_texture.s_w=205;
		bg_texture.s_h=192;
		if (bMaghribEarlyNotify) {
			bg_texture.color=new float[] {1.0f,1.0f,1.0f,0.75f};
			bg_texture.display_mode = 1;
		} else {
			bg_texture.color = new float[] {0.45f,0.45f,0.45f,0.45f};
		}
		bg_texture.mode=3;
		bg_texture.z_order=3;
        bg_texture.texture_index=0;
        bg_texture.visible=false;
        bg_texture.ServiceID="maghrib_pre_notify";
        bitmap_list.add(bg_texture);
       
       	//maghrib notify
		bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=23;
		bg_texture.s_y=129;
		bg_texture.s_w=205;
		bg_texture.s_h=192;
		if (bMaghribNotify) {
			bg_texture.color=new float[] {1.0f,1.0f,1.0f,0.75f};
			bg_texture.display_mode = 1;
		} else {
			bg_texture.color = new float[] {0.45f,0.45f,0.45f,0.45f};
		}
		bg_texture.mode=3;
		bg_texture.z_order=3;
        bg_texture.texture_index=0;
        bg_texture.visible=false;
        bg_texture.ServiceID="maghrib_notify";
        bitmap_list.add(bg_texture);
        	
		bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=501;
		bg_texture.s_y=1;
		bg_texture.s_w=398;
		bg_texture.s_h=398;
		bg_texture.color=new float[] {1.0f,1.0f,1.0f,1.0f};
		bg_texture.mode=5;
        bg_texture.texture_index=0;
        bg_texture.z_order=2;
		if (bMaghribNotify) {
			bg_texture.display_mode = 1;
		}else if (bMaghribEarlyNotify) {
			bg_texture.display_mode = 1;
		}
        bg_texture.ServiceID="maghrib";
        bg_texture.resource_file=false;
		bg_texture.filename = "location.png";
        bg_texture.visible=false;
        bg_texture.touch_filtered=false;
		bitmap_list.add(bg_texture);	
		
		textObject = new TextObject("00:00", new float[] {0.85f,0.85f,0.85f, 0.95f});
		textObject.z_order = 3;
		tm.addText("maghrib_value", textObject);
		
		//asar pre notify
		bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=23;
		bg_texture.s_y=129;
		bg_texture.s_w=205;
		bg_texture.s_h=192;
		if (bAsarEarlyNotify) {
			bg_texture.color=new float[] {1.0f,1.0f,1.0f,0.75f};
			bg_texture.display_mode = 1;
		} else {
			bg_texture.color = new float[] {0.45f,0.45f,0.45f,0.45f};
		}
		bg_texture.mode=3;
		bg_texture.z_order=3;
        bg_texture.texture_index=0;
        bg_texture.visible=false;
        bg_texture.ServiceID="asar_pre_notify";
        bitmap_list.add(bg_texture);
		
		bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=23;
		bg_texture.s_y=129;
		bg_texture.s_w=205;
		bg_texture.s_h=192;
		if (bAsarNotify) {
			bg_texture.color=new float[] {1.0f,1.0f,1.0f,0.75f};
			bg_texture.display_mode = 1;
		} else {
			bg_texture.color = new float[] {0.45f,0.45f,0.45f,0.45f};
		}
		bg_texture.mode=3;
		bg_texture.z_order=3;
        bg_texture.texture_index=0;
        bg_texture.ServiceID="asar_notify";
        bg_texture.visible=false;
        bitmap_list.add(bg_texture);	
		
		bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=501;
		bg_texture.s_y=1;
		bg_texture.s_w=398;
		bg_texture.s_h=398;
		bg_texture.color=new float[] {1.0f,1.0f,1.0f,0.75f};
		bg_texture.mode=5;
        bg_texture.texture_index=0;
        bg_texture.ServiceID="asar";
		bg_texture.resource_file=false;
		bg_texture.filename = "location.png";
		if (bAsarNotify) {
			bg_texture.display_mode = 1;
		} else if (bAsarEarlyNotify) {
			bg_texture.display_mode = 1;
		}
        bg_texture.z_order=1;
        bg_texture.touch_filtered=false;
        bg_texture.visible=false;
		bitmap_list.add(bg_texture);	
		
		textObject = new TextObject("00:00", new float[] {0.85f,0.85f,0.85f, 0.95f});
		textObject.z_order = 3;
		tm.addText("asar_value", textObject);       
                  		
		// Default hands, hidden until a theme supplies visible ones; their pixel lengths are the
		// same 84, 150 and 55 set_clock_theme falls back to.
		bg_texture =new BitmapTexture(null,"");
		bg_texture.s_x=329;
		bg_texture.s_y=3;
		bg_texture.s_w=154;
		bg_texture.s_h=362;
		bg_texture.color=new float[] {1.0f,0.75f,0.0f,0.75f};
		bg_texture.mode=3;
		bg_texture.texture_index=0;
        bg_texture.z_order=2;
        bg_texture.ServiceID="hour";	
		bg_texture.visible=false;
		bitmap_list.add(bg_texture);		
		hour_pixel = 0.21f * 400;       
	        
		bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=728;
		bg_texture.s_y=83;
		bg_texture.s_w=68 ;
		bg_texture.s_h=515;
		bg_texture.color=new float[] {1.0f,0.85f,0.0f,0.75f};
		bg_texture.mode=3;
		bg_texture.texture_index=0;
        bg_texture.z_order=3;
        bg_texture.ServiceID="minute";	
		bg_texture.visible=false;
		bitmap_list.add(bg_texture);
		minute_pixel = 0.375f * 400; 
		
		bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=618;
		bg_texture.s_y=399;
		bg_texture.s_w=23;
		bg_texture.s_h=193;
		bg_texture.color=new float[] {1.0f,0.5f,0.0f,0.5f};
		bg_texture.mode=3;
		bg_texture.texture_index=0;
        bg_texture.z_order=4;
        bg_texture.ServiceID="second";	
		bg_texture.visible=false;
		bitmap_list.add(bg_texture);	
		second_pixel = 0.1375f * 400;
	
		bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=23;
		bg_texture.s_y=129;
		bg_texture.s_w=205;
		bg_texture.s_h=192;
		bg_texture.color=new float[] {0.75f,0.75f,0.75f,0.75f};
		bg_texture.mode=3;
		bg_texture.texture_index=0;
        bg_texture.z_order=1;	
        bg_texture.visible=false;	
        // Hidden at first; onTouch hides it again and parks it at 0,0 after a tap.
        bg_texture.ServiceID="stop_azan";	
        bg_texture.touch_filtered=true;
		bitmap_list.add(bg_texture);	

		textObject = new TextObject("STOP", new float[] {0.0f,0.0f,0.0f,1.0f});
		textObject.z_order = 2;
		textObject.visible = false;
		tm.addText("azan_stop_label", textObject);		
		
		bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=23;
		bg_texture.s_y=129;
		bg_texture.s_w=205;
		bg_texture.s_h=192;
		bg_texture.color=new float[] {0.75f,0.75f,0.75f,0.75f};
		bg_texture.mode=3;
		bg_texture.texture_index=0;
        bg_texture.z_order=1;	
        bg_texture.visible=false;	
        bg_texture.ServiceID="lock_setting";	
        bg_texture.touch_filtered=true;
		bitmap_list.add(bg_texture);
	
		// Starts as UNLOCK and switches to LOCK with darker colours when settings load locked,
		// matching the lock_setting tap.
		textObject = new TextObject("UNLOCK", new float[] {0.15f,0.15f,0.15f,1.0f});
		textObject.z_order = 2;
		textObject.visible = true;
		if (setting_locked) {
			textObject.SetText("LOCK");
			textObject.color = new float[] {0.75f,0.75f,0.75f, 0.75f};
			bg_texture.color = new float[] {0.45f,0.45f,0.45f,0.75f};
		}
		tm.addText("lock_setting_label", textObject);
		
		// Placeholder date, replaced each second by solatcalc.hijri_date.
		textObject = new TextObject("26 Ramadan,1418", new float[] {0.85f,0.85f,0.85f,0.85f});
		textObject.z_order = 2;
		textObject.visible = false;
		tm.addText("hijri_cal", textObject);
    	
		bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=23;
		bg_texture.s_y=129;
		bg_texture.s_w=205;
		bg_texture.s_h=192;
		bg_texture.color=new float[] {0.45f,0.45f,0.45f,0.75f};
		bg_texture.mode=3;
		bg_texture.texture_index=0;
        bg_texture.z_order=3;	
        bg_texture.visible=false;	
        bg_texture.ServiceID="hour_format";	
        bg_texture.touch_filtered=true;
		bitmap_list.add(bg_texture);
		// Starts as "12" and switches to "24" when that format is stored, matching the hour_format
		// tap.
		textObject = new TextObject("12", new float[] {0.95f,0.95f,0.95f,0.95f});
		textObject.z_order = 4;
		textObject.visible = false;
		if (pref24hrFormat) {
			textObject.SetText("24");
		}
		tm.addText("hour_format_label", textObject);
		
		bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=556;
		bg_texture.s_y=200;
		bg_texture.s_w=98;
		bg_texture.s_h=90;
		bg_texture.color=new float[] {0.75f,0.75f,0.75f,0.75f};
		bg_texture.mode=3;
		bg_texture.texture_index=0;
        bg_texture.z_order=3;	
        bg_texture.ServiceID="clock_wise";	
        bg_texture.visible=false;
		bg_texture.touch_filtered=true;
		// Mirrored when the clock runs clockwise; the tap then stores prefAntiClockWise as the
		// inverse of this flag.
		if (!prefAntiClockWise) bg_texture.vert_mirror = true;
		bitmap_list.add(bg_texture);
		
		//Next Item
		bg_texture = new BitmapTexture(null,"");
		// next_item and previous_item share one rectangle; previous_item is mirrored.
		bg_texture.s_x=556;
		bg_texture.s_y=200;
		bg_texture.s_w=98;
		bg_texture.s_h=90;
		bg_texture.color=new float[] {0.75f,0.75f,0.75f,0.75f};
		bg_texture.mode=3;
		bg_texture.texture_index=0;
        bg_texture.z_order=2;	
        bg_texture.visible=false;	
        bg_texture.ServiceID="next_item";	
        bg_texture.touch_filtered=true;
        bg_texture.vert_mirror = false;
		bitmap_list.add(bg_texture);
		
		//Previous Item
		bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=556;
		bg_texture.s_y=200;
		bg_texture.s_w=98;
		bg_texture.s_h=90;
		bg_texture.color=new float[] {0.75f,0.75f,0.75f,0.75f};
		bg_texture.mode=3;
		bg_texture.texture_index=0;
        bg_texture.z_order=2;	
        bg_texture.visible=false;	
        bg_texture.ServiceID="previous_item";	
        bg_texture.touch_filtered=true;
        bg_texture.vert_mirror = true;
		bitmap_list.add(bg_texture);
			
			bg_texture = new BitmapTexture(null,"");
			bg_texture.s_x=556;
			bg_texture.s_y=200;
			bg_texture.s_w=98;
			bg_texture.s_h=90;
			bg_texture.color=new float[] {0.75f,0.75f,0.75f,0.95f};
			bg_texture.mode=3;
			bg_texture.texture_index=0;
	        bg_texture.z_order=4;	
	        bg_texture.visible=true;	
	        bg_texture.ServiceID="arrow_down";
	        bg_texture.touch_filtered=false;
			bitmap_list.add(bg_texture);
		
			//zikir
			bg_texture = new BitmapTexture(null,"");
			bg_texture.s_x=6;
			bg_texture.s_y=519;
			bg_texture.s_w=67;
			bg_texture.s_h=69;
			bg_texture.color=new float[] {0.75f,0.75f,0.0f,0.95f};
			bg_texture.mode=3;
			bg_texture.texture_index=0;
	        bg_texture.z_order=3;	
	        bg_texture.visible=false;	
	        bg_texture.ServiceID="zikir";	
	        bg_texture.touch_filtered=true;
			bitmap_list.add(bg_texture);
			
			//disp mode
			bg_texture =new BitmapTexture(null,"");
			// The later assignments win: mode 5 reading (901,200,90,90) of the atlas, the mode
			// icon gen_Location placed there.
			bg_texture.s_x=252;
			bg_texture.s_y=1;
			bg_texture.s_w=74;
			bg_texture.s_h=74;
			bg_texture.color=new float[] {1.0f,1.0f,1.0f,1.0f};
			bg_texture.color2=new float[] {0.1f,0.2f,0.9f,0.95f};
			bg_texture.mode=3;
			bg_texture.texture_index=0;
	        bg_texture.z_order=3;
	        bg_texture.mode=5;
			bg_texture.s_x=901;
			bg_texture.s_y=200;
			bg_texture.s_w=90;	
			bg_texture.s_h=90;
			bg_texture.resource_file=false;
			bg_texture.filename = "location.png";
			bg_texture.visible=false;
			// Restores the mirror state that the disp_mode tap saved.
			bg_texture.vert_mirror = disp_mode;
	        bg_texture.ServiceID="disp_mode";
	        bg_texture.touch_filtered=true;
			bitmap_list.add(bg_texture);	
			
			//bg zikir
			bg_texture =new BitmapTexture(null,"");
			bg_texture.s_x=23;
			bg_texture.s_y=129;
			bg_texture.s_w=205;	
			bg_texture.s_h=192;
			bg_texture.color=new float[] {0.6f,0.6f,0.6f,0.65f};
			bg_texture.color2=new float[] {0.0f,1.0f,0.0f,0.95f};
			bg_texture.mode=3;
			bg_texture.texture_index=0;
	        bg_texture.z_order=2;
	        bg_texture.visible=false;
	        bg_texture.ServiceID="zikir_back";
	        bg_texture.touch_filtered=true;
			bitmap_list.add(bg_texture);
			
			textObject = new TextObject("0", new float[] {1.0f,0.5f,0.0f,0.75f});
			textObject.z_order = 3;
			textObject.visible = true;
			tm.addText("zikir_count", textObject);
			
			//Add tasbih level 1 dots (33)
				for (int i=0; i<33; i++) {
				bg_texture =new BitmapTexture(null,"");
					bg_texture.s_x=23;
					bg_texture.s_y=129;
					bg_texture.s_w=205;	
					bg_texture.s_h=192;
					bg_texture.color=new float[] {0.85f,0.85f,0.85f, 0.95f};
					bg_texture.color2=new float[] {0.33f,0.33f,0.33f,0.75f};
					bg_texture.mode=3;
					bg_texture.texture_index=0;
				    bg_texture.z_order=3;
				    bg_texture.visible=false;
				    bg_texture.ServiceID="tasbih_" + String.valueOf(i+1);
				    bg_texture.touch_filtered=false;
					bitmap_list.add(bg_texture);
				}
			
			// Three level markers, tasbih_level_1 to tasbih_level_3, matching the level that wraps
			// after 2.
			for (int i=0; i<3; i++) {
			bg_texture =new BitmapTexture(null,"");
				bg_texture.s_x=23;
				bg_texture.s_y=129;
				bg_texture.s_w=205;	
				bg_texture.s_h=192;
				bg_texture.color=new float[] {0.85f,0.85f,0.85f, 0.95f};
				bg_texture.mode=3;
				bg_texture.texture_index=0;
			    bg_texture.z_order=3;
			    bg_texture.visible=false;
			    bg_texture.ServiceID="tasbih_level_" + String.valueOf(i+1);
			    bg_texture.touch_filtered=false;
				bitmap_list.add(bg_texture);
			}
	    	
			bg_texture =new BitmapTexture(null,"");
			bg_texture.s_x=0;
			bg_texture.s_y=0;
			bg_texture.s_w=255;	
			bg_texture.s_h=120;
			bg_texture.color=new float[] {1.0f,1.0f,1.0f,0.85f};
			bg_texture.mode=3;
			bg_texture.texture_index=0;
		    bg_texture.z_order=2;
		    bg_texture.visible=false;
		    bg_texture.ServiceID="roundrect";
			bitmap_list.add(bg_texture);
		    
			bg_texture = new BitmapTexture(null,"");
			bg_texture.s_x=500;
			bg_texture.s_y=1;
			bg_texture.s_w=400;
			bg_texture.s_h=400;
			bg_texture.color=new float[] {1.0f,1.0f,1.0f,1.0f};
			bg_texture.mode=5;
	        bg_texture.texture_index=0;
	        bg_texture.z_order=3;
	        bg_texture.ServiceID="to_date_label";
			bg_texture.resource_file=false;
			bg_texture.filename = "location.png";
			bg_texture.visible=false;
			bg_texture.touch_filtered=false;
			bitmap_list.add(bg_texture);
		
			bg_texture =new BitmapTexture(null,"");
			bg_texture.s_x=0;
			bg_texture.s_y=400;
			bg_texture.s_w=400;	
			bg_texture.s_h=400;
			bg_texture.color=new float[] {1.0f,1.0f,1.0f,0.8f};
			bg_texture.color2=new float[] {0.25f,0.25f,0.25f,0.68f};
			bg_texture.mode=3;
			bg_texture.mode=5;
			bg_texture.filename = "location.png";
			bg_texture.resource_file=false;
	        bg_texture.z_order=2;
			bg_texture.texture_index=0;
			bg_texture.visible=false;
			bg_texture.ServiceID="imp_color";
			bitmap_list.add(bg_texture);
			
			// Reads (0,1400,400,400) of the atlas and starts hidden.
			bg_texture =new BitmapTexture(null,"");
			bg_texture.s_x=0;
			bg_texture.s_y=1400;
			bg_texture.s_w=400;	
			bg_texture.s_h=400;
			bg_texture.color=new float[] {0.2f,0.2f,0.2f,0.75f};
			bg_texture.color2=new float[] {0.14f,1.0f,0.14f,0.65f};
			bg_texture.mode=5;
			bg_texture.texture_index=0;
	        bg_texture.z_order=1;
			bg_texture.visible=false;
			bg_texture.resource_file=false;
			bg_texture.filename = "location.png";
			bg_texture.ServiceID="imp_date";
			bg_texture.touch_filtered=false;
			bitmap_list.add(bg_texture);
		
			// Important-date texts: count, unit label, description and date.
			textObject = new TextObject("0", new float[] {1.0f, 0.5f, 0.0f, 1.0f});
			textObject.z_order = 4;
			textObject.visible = true;
			tm.addText("to_day", textObject);
			
			textObject = new TextObject("days", new float[] {1.0f, 1.0f, 0.0f, 1.0f});
			textObject.z_order = 4;
			textObject.visible = true;
			tm.addText("day_label", textObject);
			
			textObject = new TextObject("0", new float[] {1.0f, 0.5f, 0.0f, 1.0f});
			textObject.z_order = 4;
			textObject.visible = true;
			tm.addText("imp_date_desc", textObject);
			
			textObject = new TextObject("", new float[] {1.0f, 1.0f, 0.0f, 1.0f});
			textObject.z_order = 4;
			textObject.visible = true;
			tm.addText("imp_date_date", textObject);

		// the drawn values are not used
		Random rand = new Random();
		rand.nextInt(10);
		rand.nextInt(8);

		// The clock_theme preference, which set_clock_theme sets when theme data exists, decides
		// whether the theme is loaded now or 308 is posted.
		boolean location_enabled = prefnya.getBoolean("clock_theme", false);
		if (!location_enabled) {
			PostMessage(308);
		}else {
			set_clock_theme();
		}
	    // Posted whether or not a theme was loaded.
	    PostMessage(304);
	}

// Builds the prayer-time textures from the draw parameters and updates their display modes
// from the notification flags.
	public void getSolatLocation(double latitude, double longitude)
    {
    	
    }

	/**
	 * Background job for the old-time image: copies the 12/24-hour and direction settings into
	 * myCafeFront's clock, and only in display mode 4 asks myCafeFront for the bitmap, which
	 * onPostExecute hands to the given handler as message 305.
	 */
	private class GenOldSolatImageTask extends IQRunnableBmp
	{
		private Handler	mHandler;

		public GenOldSolatImageTask(Handler _handler)
		{
			mHandler = _handler;
		}

		@Override
		protected Bitmap doInBackground()
		{
			// Settings are copied before the mode check, so they are current even when no bitmap
			// is made.
			myCafeFront.mWaktuSolatClock.solatcalc.Format24hr = myCafeFront.mRenderer.pref24hrFormat;
			myCafeFront.mWaktuSolatClock.prefAntiClockWise = myCafeFront.mRenderer.prefAntiClockWise;

			if (myCafeFront.mRenderer.display_mode != 4)
			{
				return null;
			}
			return myCafeFront.gen_old_bitmap();
		}

		@Override
		protected void onPostExecute(Bitmap _result)
		{
			super.onPostExecute(_result);
			// A null result, as in any mode other than 4, sends nothing.
			if (_result != null)
			{
				Message mes = new Message();
				mes.what = 305;
				mes.obj = _result;
				mHandler.sendMessage(mes);
			}
		}

	}

	/**
	 * Redraw job of display mode 0: asks the given handler to rebuild the clock (message 306), as a
	 * location update does.
	 */
	public class ImageRendererTask implements Runnable
	{
		private Handler mHandler;

		public ImageRendererTask(Handler _handler)
		{
			mHandler = _handler;
		}

		@Override
		public void run()
		{
			mHandler.sendEmptyMessage(306);
		}
	}

	/**
	 * Parses the stored draw_param and adds, for each of nine prayers, a label texture and a
	 * colour panel, then the solat_type texture starting at the tahajud rectangle, hidden until
	 * setup_source_coor moves it. Empty or malformed JSON throws JSONException, which is swallowed
	 * so none of these are added; a missing key inside setup_solat skips only that prayer, but a
	 * missing tahajud key here also skips solat_type.
	 */
	public void setup_solat_type()
	{
		try
		{
			// Also keeps the parsed object in jso for setup_source_coor.
			jso = new JSONObject(mOpenHelper.get_meta_data("language", "draw_param"));
			setup_solat(jso, "tahajud");
			setup_solat(jso, "sahur");
			setup_solat(jso, "fajr");
			setup_solat(jso, "syuruk");
			setup_solat(jso, "dhuha");
			setup_solat(jso, "zohor");
			setup_solat(jso, "asar");
			setup_solat(jso, "maghrib");
			setup_solat(jso, "isyak");
			
			JSONObject js_time = jso.getJSONObject("tahajud");
			if (js_time != null)
			{
				BitmapTexture bmp_top_right = new BitmapTexture(null, "");
				bmp_top_right.s_x = js_time.optInt("x");
				bmp_top_right.s_y = js_time.optInt("y");
				bmp_top_right.s_w = js_time.optInt("w");
				bmp_top_right.s_h = js_time.optInt("h");
				
				bmp_top_right.color = new float[] { 1f, 0.5f, 0.0f, 0.95f };
				bmp_top_right.mode = 5;
				bmp_top_right.ServiceID = "solat_type";
				bmp_top_right.resource_file = false;
				bmp_top_right.filename = "location.png";
				bmp_top_right.z_order = 4;
				bmp_top_right.visible = false;
				bmp_top_right.touch_filtered = false;
				bitmap_list.add(bmp_top_right);
			}

		}
		catch (JSONException | ArrayIndexOutOfBoundsException e1)
		{
			
		}
	}

	/**
	 * Adds <name>_label pointing at the label rectangle in location.png and <name>_color pointing
	 * at the 390x390 panel at (5,405). On a Friday the zohor slot reads the jumaat rectangle but
	 * keeps the zohor_label id; Calendar.FRIDAY is 6.
	 */
	void setup_solat(JSONObject jso, String s_solat) 
	{
		try
		{
			// On Fridays the zohor slot uses the "jumaat" draw parameters
			JSONObject js_time = jso.getJSONObject(s_solat.equals("zohor") && 6 == Calendar.getInstance().get(Calendar.DAY_OF_WEEK)
					? "jumaat" : s_solat);
			if (js_time != null)
			{
				BitmapTexture bmp_top_right = new BitmapTexture(null, "");
				bmp_top_right.s_x = js_time.optInt("x");
				bmp_top_right.s_y = js_time.optInt("y");
				bmp_top_right.s_w = js_time.optInt("w");
				bmp_top_right.s_h = js_time.optInt("h");
				
				bmp_top_right.color = new float[] { 0.65f, 0.65f, 0.65f, 0.75f };
				bmp_top_right.mode = 5;
				bmp_top_right.ServiceID = s_solat + "_label";
				bmp_top_right.resource_file = false;
				bmp_top_right.filename = "location.png";
				bmp_top_right.z_order = 3;
				bmp_top_right.visible = true;
				bmp_top_right.touch_filtered = false;
				bitmap_list.add(bmp_top_right);
				
				bmp_top_right = new BitmapTexture(null, "");
				bmp_top_right.s_x = 0;
				bmp_top_right.s_y = 0;
				bmp_top_right.s_w = 800;
				bmp_top_right.s_h = 800;
				// Only the last rectangle and mode count: mode 5 reading (5,405,390,390) of the
				// atlas.
				bmp_top_right.s_x = 23;
				bmp_top_right.s_y = 129;
				bmp_top_right.s_w = 205;
				bmp_top_right.s_h = 192;
				bmp_top_right.color = new float[] { 0.25f, 0.25f, 0.25f, 0.68f };
				bmp_top_right.color2 = new float[] { 0.0f, 0.95f, 0.15f, 0.88f };
				bmp_top_right.mode = 3;
				bmp_top_right.mode = 5;
				bmp_top_right.filename = "location.png";
				bmp_top_right.resource_file = false;
				bmp_top_right.s_x = 5;
				bmp_top_right.s_y = 405;
				bmp_top_right.s_w = 390;
				bmp_top_right.s_h = 390;

				bmp_top_right.z_order = 2;
				bmp_top_right.texture_index = 0;
				bmp_top_right.visible = true;
				bmp_top_right.ServiceID = s_solat + "_color";
				bitmap_list.add(bmp_top_right);
			}

		}
		catch (JSONException e1)
		{
			
		}
	}

	/**
	 * Asks for 306 when the surface changes, at most once per second; the timestamp is shared with
	 * setup_source_coor's one-shot post.
	 */
	@Override
	protected void surface_changed()
	{
		long val = System.currentTimeMillis();
		Log.d("resume", "surface_changed message:306" + " val:" + (val - last_surface_changed));
		if (val - last_surface_changed > 1000)
		{
			Log.d("resume", "2 surface_changed message:306");
			last_surface_changed = val;
			PostMessage(306);
		}
		Log.d("resume", "3 surface_changed message:306");
	}
	
	/**
	 * Replaces the clock with a new one and sets the prayer textures' display_mode from the
	 * current flags: a prayer label is 1 if its main or early flag is on, each toggle follows its
	 * own flag, and prayers without an early toggle follow the main flag alone. Then empties
	 * solatcalc.JakimIsyak and marks important dates for recalculation when solatcalc exists.
	 */
	@Override
	public void reset_param()
	{
		solatclock = new ActifSolatClock(this);
		// Texture updates are skipped until the scene and its texture list exist; missing ids are
		// passed over one by one.
		if (sceneSprite != null && sceneSprite.texture_list != null)
		{
			
			TextureObject lens_texture = sceneSprite.texture_list.get("zohor");
			if (lens_texture != null)
			{
				if (bZohorNotify)
				{
					lens_texture.display_mode = 1;
				}
				else if (bZohorEarlyNotify)
				{
					lens_texture.display_mode = 1;
				}
				else
				{
					lens_texture.display_mode = 0;
				}
			}
			
			
			lens_texture = sceneSprite.texture_list.get("zohor_notify");
			if (lens_texture != null)
			{
				if (bZohorNotify)
				{
					lens_texture.display_mode = 1;
				}
				else
				{
					lens_texture.display_mode = 0;
				}
			}
			
			lens_texture = sceneSprite.texture_list.get("zohor_pre_notify");
			if (lens_texture != null)
			{
				if (bZohorEarlyNotify)
				{
					lens_texture.display_mode = 1;
				}
				else
				{
					lens_texture.display_mode = 0;
				}
			}

			lens_texture = sceneSprite.texture_list.get("asar");
			if (lens_texture != null)
			{
				if (bAsarNotify)
				{
					lens_texture.display_mode = 1;
				}
				else if (bAsarEarlyNotify)
				{
					lens_texture.display_mode = 1;
				}
				else
				{
					lens_texture.display_mode = 0;
				}
			}
			
			lens_texture = sceneSprite.texture_list.get("asar_notify");
			if (lens_texture != null)
			{
				if (bAsarNotify)
				{
					lens_texture.display_mode = 1;
				}
				else
				{
					lens_texture.display_mode = 0;
				}
			}
			
			lens_texture = sceneSprite.texture_list.get("asar_pre_notify");
			if (lens_texture != null)
			{
				if (bAsarEarlyNotify)
				{
					lens_texture.display_mode = 1;
				}
				else
				{
					lens_texture.display_mode = 0;
				}
			}

			lens_texture = sceneSprite.texture_list.get("maghrib");
			if (lens_texture != null)
			{
				if (bMaghribNotify)
				{
					lens_texture.display_mode = 1;
				}
				else if (bMaghribEarlyNotify)
				{
					lens_texture.display_mode = 1;
				}
				else
				{
					lens_texture.display_mode = 0;
				}
			}
			
			lens_texture = sceneSprite.texture_list.get("maghrib_notify");
			if (lens_texture != null)
			{
				if (bMaghribNotify)
				{
					lens_texture.display_mode = 1;
				}
				else
				{
					lens_texture.display_mode = 0;
				}
			}
			
			lens_texture = sceneSprite.texture_list.get("maghrib_pre_notify");
			if (lens_texture != null)
			{
				if (bMaghribEarlyNotify)
				{
					lens_texture.display_mode = 1;
				}
				else
				{
					lens_texture.display_mode = 0;
				}
			}

			lens_texture = sceneSprite.texture_list.get("isyak");
			if (lens_texture != null)
			{
				if (bIsyakNotify)
				{
					lens_texture.display_mode = 1;
				}
				else if (bIsyakEarlyNotify)
				{
					lens_texture.display_mode = 1;
				}
				else
				{
					lens_texture.display_mode = 0;
				}
			}
			
			lens_texture = sceneSprite.texture_list.get("isyak_notify");
			if (lens_texture != null)
			{
				if (bIsyakNotify)
				{
					lens_texture.display_mode = 1;
				}
				else
				{
					lens_texture.display_mode = 0;
				}
			}
			
			lens_texture = sceneSprite.texture_list.get("isyak_pre_notify");
			if (lens_texture != null)
			{
				if (bIsyakEarlyNotify)
				{
					lens_texture.display_mode = 1;
				}
				else
				{
					lens_texture.display_mode = 0;
				}
			}


			lens_texture = sceneSprite.texture_list.get("fajr");
			if (lens_texture != null)
			{
				if (bSubuhNotify)
				{
					lens_texture.display_mode = 1;
				}
				else if (bSubuhEarlyNotify)
				{
					lens_texture.display_mode = 1;
				}
				else
				{
					lens_texture.display_mode = 0;
				}
			}
			
			lens_texture = sceneSprite.texture_list.get("fajr_notify");
			if (lens_texture != null)
			{
				if (bSubuhNotify)
				{
					lens_texture.display_mode = 1;
				}
				else
				{
					lens_texture.display_mode = 0;
				}
			}
			
			lens_texture = sceneSprite.texture_list.get("fajr_pre_notify");
			if (lens_texture != null)
			{
				if (bSubuhEarlyNotify)
				{
					lens_texture.display_mode = 1;
				}
				else
				{
					lens_texture.display_mode = 0;
				}
			}

			lens_texture = sceneSprite.texture_list.get("tahajud");
			if (lens_texture != null)
			{
				if (bTahajjudNotify)
				{
					lens_texture.display_mode = 1;
				}
				else
				{
					lens_texture.display_mode = 0;
				}
			}
			
			lens_texture = sceneSprite.texture_list.get("tahajud_notify");
			if (lens_texture != null)
			{
				if (bTahajjudNotify)
				{
					lens_texture.display_mode = 1;
				}
				else
				{
					lens_texture.display_mode = 0;
				}
			}


			lens_texture = sceneSprite.texture_list.get("sahur");
			if (lens_texture != null)
			{
				if (bSahurNotify)
				{
					lens_texture.display_mode = 1;
				}
				else
				{
					lens_texture.display_mode = 0;
				}
			}
			
			lens_texture = sceneSprite.texture_list.get("sahur_notify");
			if (lens_texture != null)
			{
				if (bSahurNotify)
				{
					lens_texture.display_mode = 1;
				}
				else
				{
					lens_texture.display_mode = 0;
				}
			}


			lens_texture = sceneSprite.texture_list.get("syuruk");
			if (lens_texture != null)
			{
				if (bSyurukNotify)
				{
					lens_texture.display_mode = 1;
				}
				else
				{
					lens_texture.display_mode = 0;
				}
			}
			
			lens_texture = sceneSprite.texture_list.get("syuruk_notify");
			if (lens_texture != null)
			{
				if (bSyurukNotify)
				{
					lens_texture.display_mode = 1;
				}
				else
				{
					lens_texture.display_mode = 0;
				}
			}


			lens_texture = sceneSprite.texture_list.get("dhuha");
			if (lens_texture != null)
			{
				if (bDhuhaNotify)
				{
					lens_texture.display_mode = 1;
				}
				else
				{
					lens_texture.display_mode = 0;
				}
			}
			
			lens_texture = sceneSprite.texture_list.get("dhuha_notify");
			if (lens_texture != null)
			{
				if (bDhuhaNotify)
				{
					lens_texture.display_mode = 1;
				}
				else
				{
					lens_texture.display_mode = 0;
				}
			}
			// recalc_imp_date makes the next one-second tick of child_update call get_imp_dates
			// again.
			if (solatcalc != null)
			{
				solatcalc.JakimIsyak = "";
				recalc_imp_date = true;
			}
		}
	}

	@Override
	public void Draw(float[] _mvpMatrix, long timeX, long oldtime)
	{

	}

}
