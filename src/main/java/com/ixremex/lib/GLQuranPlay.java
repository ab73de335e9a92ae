/*
 * Drives an OpenGL playback screen, built on GLRenderer, that shows the quran_capture_* images, a
 * prayer-slot countdown box, an analogue clock and a grid of menu buttons. init_texture registers
 * every sprite and text label under a string key, reinit reads the current verse and its
 * translation from SQLite and posts them to the message handler, and child_update runs each frame
 * to place every sprite in screen fractions and start its random animation. About once a second
 * child_update recomputes the prayer schedule through DSolatCalc and, through setup_source_coor,
 * points solat_texture at the image for the active slot. Sprites are fetched by key from
 * sceneSprite.texture_list with a null check each time, so a missing key only skips that sprite;
 * jso, solat_texture and the public flags are the state these methods share.
 */
package com.ixremex.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.bravivex.lib.BitmapTexture;
import com.bravivex.lib.DSolatCalc;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.GLRenderer;
import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.TextObject;
import com.bravivex.lib.TextureObject;

import java.util.Calendar;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Renderer subclass whose per-frame layout lives in child_update; the public flags and fields
 * below are read there each frame, so changing one takes effect on the next frame without any
 * rebuild.
 */
public class GLQuranPlay extends GLRenderer {

	/**
	 * Milliseconds added up from time_elapsed; once it reaches 1000 the prayer schedule is
	 * recomputed and it is set back to zero.
	 */
	float time_lapse = 0;
	float line_lapse = 0;
	/**
	 * Copied into solatcalc (calc_GBT, calc_GLT, GMT) before every recomputation, so new values
	 * are picked up within about a second; HGT is not passed on here.
	 */
	public double GBT, GLT, GMT, HGT;
	/**
	 * Stays null until assigned from outside this class; while null, child_update skips the
	 * schedule update and the countdown text keeps its last value.
	 */
	public DSolatCalc solatcalc = null;
	
	/**
	 * Passed to solatcalc.Format24hr on each recomputation.
	 */
	public boolean pref24hrFormat = true;
	/**
	 * Passed as the first argument of CalcSolatTime on each recomputation.
	 */
	public boolean prefEnglish = true;
	
	public String locality = "";
	public String multiline = "";
	public boolean start_split = false;
	public boolean started = true;
	public int start_i = 0;
	public boolean paused = false;
	/**
	 * Controls only the quran_translate sprite's visibility; it is a separate flag from
	 * display_translation, which only colours the Translation button label.
	 */
	public boolean display_translate = true;
	/**
	 * Loaded from preferences in reloadsettings (default true); when on, the delay counter box is
	 * shown and the clock sprites are hidden, and in translation_only mode play_duration counts
	 * down.
	 */
	public boolean delay_enabled = false;
	/**
	 * When true the four quran_capture sprites, the numeric and end markers are hidden, and
	 * play_duration counts down instead of up.
	 */
	public boolean translation_only = false;
	/**
	 * Shows the pause, reset, Translation, share, delay and auto_play buttons and the menu frame
	 * on the next frame.
	 */
	public boolean menu_visible = false;
	
	/**
	 * Takes the shared database helper from the application before init_texture or reinit can use
	 * mOpenHelper.
	 */
	public GLQuranPlay(Context context) {
		super(context);
		mOpenHelper = BravivexApplication.getHelper(context);
	}
	
	/**
	 * Field default is true, but reloadsettings overwrites it with the preference value whose
	 * default is false; it decides whether the Translation label is drawn white (on) or black
	 * (off).
	 */
	public boolean display_translation = true;
	/**
	 * Re-reads the two preference flags; also called from reset_param, so a renderer reset picks
	 * up changed settings.
	 */
	@Override
	public void reloadsettings() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		delay_enabled = preferences.getBoolean("delay_enabled", true);
		display_translation = preferences.getBoolean("display_translation", false);
	}
	
	/**
	 * Points solat_texture at the image region for one slot name: the name chooses a key in the
	 * draw_param JSON, whose x, y, w and h are divided by the texture size to give source
	 * coordinates. Note that s_w and s_h receive the right and bottom edges (x+w and y+h), not the
	 * width and height.
	 */
	void setup_source_coor(String translation) {
		
		// Maps each slot name to its JSON key; "Zohor" becomes "jumaat" when today is Friday, and
		// any name not listed, including an empty one, falls through to "isyak".
		String subdir = translation.equals("Tahajjud")?"tahajud":translation.equals("Sahur")?"sahur":translation.equals("Imsak")?"imsak":
			translation.equals("Subuh")?"fajr":translation.equals("Syuruk")?"syuruk":translation.equals("Dhuha")?"dhuha":
				translation.equals("Zohor")?(Calendar.getInstance().get(Calendar.DAY_OF_WEEK)==Calendar.FRIDAY?"jumaat":"zohor"):
			translation.equals("Asar")?"asar":translation.equals("Maghrib")?"maghrib":"isyak";
		
		try {
			// getJSONObject throws when the key is absent; the exception is swallowed, so
			// solat_texture keeps its previous region.
			JSONObject jso_updown = jso.getJSONObject(subdir);
			if ( jso_updown != null && solat_texture != null)  {
				// Example: with x=100 and s_width=800, s_x becomes 100/800 = 0.125 of the texture
				// width.
				solat_texture.s_x = jso_updown.optInt("x")/solat_texture.s_width;
				solat_texture.s_y = jso_updown.optInt("y")/solat_texture.s_height;
				solat_texture.s_w = (jso_updown.optInt("x") + jso_updown.optInt("w"))/solat_texture.s_width;
				solat_texture.s_h = (jso_updown.optInt("h") + jso_updown.optInt("y"))/solat_texture.s_height;
				// Message 910 is posted only when the slot actually changes; child_update assigns
				// ActiveAzanStr right after this call, so the next second's call with the same
				// name posts nothing.
				if ( !ActiveAzanStr.equals(translation) ) {
					Message msg = new Message();
					msg.what = 910;
					mMsgHandler.sendMessage(msg);
				}
			}	
		} catch (JSONException e) {
		}			
		
	}
	
	/**
	 * Per-frame update: refreshes the countdown once a second, advances play_duration, then lays
	 * out every sprite by key. bg11 (quran_capture_1_1) must be processed before bg12, bg21 and
	 * bg22 because those read its freshly set animation values in the same frame.
	 */
	@Override
	protected void child_update(long time_ms, long time_elapsed) {
		// time_elapsed is in milliseconds; the reset to zero sits inside the solatcalc null check,
		// so the total keeps growing while solatcalc is null and the first frame after it is set
		// recomputes at once.
		time_lapse += time_elapsed;
		if ( time_lapse >= 1000 ) {
		
			if ( solatcalc != null ) {
				time_lapse = 0;
				solatcalc.mCalendar.setTimeInMillis(time_ms);
				solatcalc.calc_GLT = GLT;
				solatcalc.calc_GBT = GBT;
				solatcalc.GMT = GMT;
				solatcalc.alert_prior = 10.0;
				solatcalc.Format24hr = pref24hrFormat;

				// After this call the code reads next_waktu, lapse_time, LapseTimeSec, ToTimeSec,
				// LapseStr, WaktuStr, PrevTime and NextTime from solatcalc.
				solatcalc.CalcSolatTime(prefEnglish, mContext, 0, 0, 0, "quran_play", true);
				// minutes after the previous prayer during which the elapsed time is shown; none for these slots
				float times=30;
				// Setting the window to zero means the count-up branch is taken only when
				// lapse_time is zero or below, so these slots show a countdown to the next slot.
				if ( solatcalc.next_waktu==2 )
					times=0;
				if ( solatcalc.next_waktu==8 )
					times=0;
				if ( solatcalc.next_waktu==10 )
					times=0;
				// lapse_time is divided by 60 to compare in minutes: with lapse_time=1200 the
				// value is 20, which is within 30, so the elapsed time since the previous slot is
				// shown; at 2400 it is 40 and the countdown to the next slot is shown.
				if ( solatcalc.lapse_time/60.0 <= times ) {
			
					// Count-up branch: the time since the previous slot is shown in green and the
					// image switches to that previous slot's name.
					CountUpDownTime = solatcalc.LapseTimeSec;
					TextObject to_day = tm.getObject("to_day");
					if ( to_day != null ) {
						to_day.color = new float[] {0.0f, 0.45f, 0.0f, 1.0f};
					}
					// jso is null when init_texture failed to parse draw_param, in which case the
					// slot image is never changed.
					if ( jso != null ) {
						setup_source_coor(solatcalc.LapseStr);
						ActiveAzanStr = solatcalc.LapseStr;
					}
					ActiveAzanTime = solatcalc.PrevTime;
				} else {
					// Count-down branch: the time to the next slot is shown in dark red, the same
					// colour to_day is created with in init_texture.
					CountUpDownTime = solatcalc.ToTimeSec;
					TextObject to_day = tm.getObject("to_day");
					if ( to_day != null ) {
						to_day.color = new float[] {0.5f, 0.0f, 0.0f, 1.0f};
					}
					if ( jso != null ) {
						setup_source_coor(solatcalc.WaktuStr);
						ActiveAzanStr = solatcalc.WaktuStr;
					}
					
					ActiveAzanTime = solatcalc.NextTime;
				}
			
			}
		}
		// Playback time in seconds: normally it grows by each frame's elapsed time (a 16 ms frame
		// adds 0.016), but in translation_only mode with delay on it counts down, and once it
		// reaches zero or less isDelayed is cleared.
		if ( !translation_only )
			play_duration+=time_elapsed/1000.0f;
		else if (delay_enabled) {
			// The decrement stops once play_duration is zero or below, though the last step can
			// leave it slightly negative.
			if (play_duration>0) {
				play_duration -= time_elapsed/1000.0f;
			}
			if (play_duration<=0) {
				if (isDelayed)
					isDelayed = false;
				}
		}
		
		// Background is stretched over the full screen every frame.
		TextureObject bg = sceneSprite.texture_list.get("backgnd_img_1");
		if ( bg != null ) {
			bg.mScreenWidth = mScreenWidth;
			bg.mScreenHeight = mScreenHeight;
			
			bg.convertTextToTriangleInfo(
					0.0f*mScreenWidth, (0.0f)*mScreenHeight, 
					1.0f*mScreenWidth, 1.0f*mScreenHeight, 
					bg.s_x, 
					bg.s_y, 
					bg.s_w, 
					bg.s_h,
					bg.color );
		}
		// First of four capture sprites; the left column holds quran_capture_1_1 and 1_2, the
		// right column 2_1 and 2_2.
		TextureObject bg11 = sceneSprite.texture_list.get("quran_capture_1_1");
		if ( bg11 != null ) {

			bg11.mScreenWidth=mScreenWidth;
			bg11.mScreenHeight=mScreenHeight;

			// Visibility is updated every frame, even when the layout block below is skipped.
			bg11.visible=!translation_only;

			float y=bg11.y*mScreenHeight;
			float h=bg11.h;

			y=(1.0f-(0.02f+h))*mScreenHeight;
			h=h*mScreenHeight;

			float translation_height=0.0f;

			if ( display_translate ) {
				TextureObject translate = sceneSprite.texture_list.get("quran_translate");
				if ( translate != null ) {
					translation_height = translate.h*mScreenHeight;
				}
			}
			float prev_x = 0.0f;

			// Expected left edge in pixels: 0 in portrait, 5% of the width in landscape.
			if ( mScreenWidth > mScreenHeight)
				prev_x = 0.05f*mScreenWidth;

			// Layout and a new random animation are applied only while bg11.x differs from the
			// expected left edge, so the block runs when the sprite's x does not match that edge,
			// such as after the screen size or orientation changes.
			if ( bg11.x != prev_x) {
				float real_x = 0.0f*mScreenWidth;

				if ( mScreenWidth > mScreenHeight) {
					real_x = 0.05f*mScreenWidth;
				}

				float real_w;
				if ( mScreenWidth > mScreenHeight) {
					real_w = 0.45f*mScreenWidth;
				}
				else {
					real_w = 0.5f*mScreenWidth;
				}

				float real_yy;

				// Column width is half the screen in portrait and 45% in landscape; y and h are
				// passed through from the sprite unchanged.
				bg11.convertTextToTriangleInfo(
						real_x,
						bg11.y,
						real_w,
						bg11.h,
						bg11.s_x,
						bg11.s_y,
						bg11.s_w,
						bg11.s_h, bg11.color);

				// Animation start height is chosen at random from bottom, middle or top of the
				// screen (0, 0.5 or 1 times the height).
				Random rand = new Random();
				switch(rand.nextInt(3)) {
					case 0:
						real_yy = 0.0f*mScreenHeight;
						break;
					case 1:
						real_yy = 0.5f*mScreenHeight;
						break;
					default:
						real_yy = 1.0f*mScreenHeight;
						break;
				}


				Random pos_rand = new Random();
				// nextInt(16)-5 gives -5..10, so the start offset runs from -0.5 to 1.0 screen
				// widths in tenth steps; on a 1080-wide screen that is -540 to 1080 pixels.
				float random_x = (pos_rand.nextInt(16) - 5)*mScreenWidth/10.0f;

				bg11.hh = 0.0f;
				bg11.ww = 0.0f;

				bg11.yy = real_yy;

				float angle = 60.0f;

				// Seven outcomes: cases 0-5 give -30, -45, -15, 30, 45 or 0, and case 6 keeps the
				// initial 60.
				switch(new Random().nextInt(7)) {
					case 0:
						angle = -30.0f;
						break;
					case 1:
						angle = -45.0f;
						break;
					case 2:
						angle = -15.0f;
						break;
					case 3:
						angle = 30.0f;
						break;
					case 4:
						angle = 45.0f;
						break;
					case 5:
						angle = 0.0f;
						break;
					default:
						break;
				}



				// Combined with the next scaling, animated_angle equals the chosen value times
				// pi/30: 30 gives pi, 45 gives 1.5 pi, 60 gives 2 pi.
				angle*=3.1415927f;
                bg11.xx = random_x;
                bg11.angle = 0.0f;
                // A zero angle marks the non-animated case; xx is then the fixed -0.5 instead of a
                // pixel offset, and bg12, bg21 and bg22 test for exactly this pair of values.
                if ( angle == 0.0f ) {
                    bg11.xx = -0.5f;
                }
				bg11.animated_angle = angle*360.0f/60.0f/180.0f;
				// Random origin fraction from 0.0 to 1.0 in tenths.
				bg11.o_x = ((float)new Random().nextInt(11))/10.0f;
				bg11.move_lapse = 0.0f;
				// The animation timer is restarted on each re-layout, with 0.85 as its limit.
				bg11.max_move_lapse = 0.85f;
			}

		}

		// Second left-column sprite, laid out like bg11 with its own random animation, except that
		// it follows bg11 when bg11 is still.
		TextureObject bg12 = sceneSprite.texture_list.get("quran_capture_1_2");
		if ( bg12 != null ) {

			bg12.mScreenWidth=mScreenWidth;
			bg12.mScreenHeight=mScreenHeight;

			bg12.visible=!translation_only;

			float y=bg12.y*mScreenHeight;
			float h=bg12.h;

			y=(1.0f-(0.02f+h))*mScreenHeight;
			h=h*mScreenHeight;

			float translation_height=0.0f;

			if ( display_translate ) {
				TextureObject translate = sceneSprite.texture_list.get("quran_translate");
				if ( translate != null ) {
					translation_height = translate.h*mScreenHeight;
				}
			}
			float prev_x = 0.0f;

			if ( mScreenWidth > mScreenHeight)
				prev_x = 0.05f*mScreenWidth;

			// Same guard as bg11: layout and a fresh random animation happen only while x differs
			// from the expected left edge.
			if ( bg12.x != prev_x) {
				float real_x = 0.0f*mScreenWidth;

				if ( mScreenWidth > mScreenHeight) {
					real_x = 0.05f*mScreenWidth;
				}

				float real_w;
				if ( mScreenWidth > mScreenHeight) {
					real_w = 0.45f*mScreenWidth;
				}
				else {
					real_w = 0.5f*mScreenWidth;
				}

				float real_yy;

				bg12.convertTextToTriangleInfo(
						real_x,
						bg12.y,
						real_w,
						bg12.h,
						bg12.s_x,
						bg12.s_y,
						bg12.s_w,
						bg12.s_h,
						bg12.color);

				Random rand = new Random();
				switch(rand.nextInt(3)) {
					case 0:
						real_yy = 0.0f*mScreenHeight;
						break;
					case 1:
						real_yy = 0.5f*mScreenHeight;
						break;
					default:
						real_yy = 1.0f*mScreenHeight;
						break;
				}


				Random pos_rand = new Random();
				float random_x = (pos_rand.nextInt(16) - 5)*mScreenWidth/10.0f;

				bg12.hh = 0.0f;
				bg12.ww = 0.0f;

				bg12.yy = real_yy;

				float angle = 60.0f;

				// Same seven outcomes as for bg11, including the non-animated zero.
				switch(new Random().nextInt(7)) {
					case 0:
						angle = -30.0f;
						break;
					case 1:
						angle = -45.0f;
						break;
					case 2:
						angle = -15.0f;
						break;
					case 3:
						angle = 30.0f;
						break;
					case 4:
						angle = 45.0f;
						break;
					case 5:
						angle = 0.0f;
						break;
					default:
						break;
				}



				angle*=3.1415927f;
                bg12.xx = random_x;
                bg12.angle = 0.0f;
                if ( angle == 0.0f ) {
                    bg12.xx = -0.5f;
                }
				bg12.o_x = ((float)new Random().nextInt(11))/10.0f;
				bg12.animated_angle = angle*360.0f/60.0f/180.0f;
                // keep the second line still when the first line is not animated
                if ( bg11 != null && bg11.animated_angle == 0.0f && bg11.xx == -0.5f) {
                    bg12.animated_angle = 0.0f;
                    bg12.xx = -0.5f;
                }
				bg12.move_lapse = 0.0f;
				bg12.max_move_lapse = 0.85f;
			}

		}

		// Right-column sprite; its left edge is half the screen width in both orientations.
		TextureObject bg21 = sceneSprite.texture_list.get("quran_capture_2_1");
		if ( bg21 != null ) {

			bg21.mScreenWidth=mScreenWidth;
			bg21.mScreenHeight=mScreenHeight;

			bg21.visible=!translation_only;

			// Expected left edge in pixels; the block below runs only while x differs from it.
			float prev_x = 0.5f*mScreenWidth;

			if ( bg21.x != prev_x) {
				float real_x = 0.5f*mScreenWidth;

				float real_w;
				if ( mScreenWidth > mScreenHeight) {
					real_w = 0.45f*mScreenWidth;
				}
				else {
					real_w = 0.5f*mScreenWidth;
				}

				float real_yy;

				bg21.convertTextToTriangleInfo(
						real_x,
						bg21.y,
						real_w,
						bg21.h,
						bg21.s_x,
						bg21.s_y,
						bg21.s_w,
						bg21.s_h, bg21.color);

				Random pos_rand = new Random();
				// This first offset is replaced a few lines below by a second draw from the same
				// generator.
				float random_x = (pos_rand.nextInt(16) - 5)*mScreenWidth/10.0f;
				bg21.xx = random_x;


				Random rand = new Random();
				switch(rand.nextInt(3)) {
					case 0:
						real_yy = 0.0f*mScreenHeight;
						break;
					case 1:
						real_yy = 0.5f*mScreenHeight;
						break;
					default:
						real_yy = 1.0f*mScreenHeight;
						break;
				}
				bg21.yy = real_yy;

				float angle = 60.0f;

				// Only six outcomes here: cases 0-4 give -30, -45, -15, 30 or 45, and case 5 keeps
				// 60, so this sprite on its own never gets the zero angle.
				switch(new Random().nextInt(6)) {
					case 0:
						angle = -30.0f;
						break;
					case 1:
						angle = -45.0f;
						break;
					case 2:
						angle = -15.0f;
						break;
					case 3:
						angle = 30.0f;
						break;
					case 4:
						angle = 45.0f;
						break;
					default:
						break;
				}

				// Second random offset from the same generator; this is the value the sprite
				// keeps.
				random_x = (pos_rand.nextInt(16) - 5)*mScreenWidth/10.0f;
				bg21.xx = random_x;
				bg21.angle = 0.0f;


				angle*=3.1415927f;
				bg21.animated_angle = angle*360.0f/60.0f/180.0f;
				bg21.hh = 0.0f;
				bg21.ww = 0.0f;

                // When bg11 is still, this sprite is made still too and its xx is set to the fixed
                // 1.0 rather than bg11's -0.5.
                if ( bg11 != null && bg11.animated_angle == 0.0f && bg11.xx == -0.5f) {
                    bg21.animated_angle = 0.0f;
                    bg21.xx = 1.0f;
                }

				bg21.o_x = ((float)new Random().nextInt(11))/10.0f;
				bg21.move_lapse = 0.0f;
				bg21.max_move_lapse = 0.85f;
			}

		}

		// Second right-column sprite, handled exactly like bg21 and also made still when bg11 is.
		TextureObject bg22 = sceneSprite.texture_list.get("quran_capture_2_2");
		if ( bg22 != null ) {

			bg22.mScreenWidth=mScreenWidth;
			bg22.mScreenHeight=mScreenHeight;

			bg22.visible=!translation_only;

			float prev_x = 0.5f*mScreenWidth;

			if ( bg22.x != prev_x) {
				float real_x = 0.5f*mScreenWidth;

				float real_w;
				if ( mScreenWidth > mScreenHeight) {
					real_w = 0.45f*mScreenWidth;
				}
				else {
					real_w = 0.5f*mScreenWidth;
				}

				float real_yy;

				bg22.convertTextToTriangleInfo(
						real_x,
						bg22.y,
						real_w,
						bg22.h,
						bg22.s_x,
						bg22.s_y,
						bg22.s_w,
						bg22.s_h, bg22.color);

				Random pos_rand = new Random();
				float random_x = (pos_rand.nextInt(16) - 5)*mScreenWidth/10.0f;
				bg22.xx = random_x;


				Random rand = new Random();
				switch(rand.nextInt(3)) {
					case 0:
						real_yy = 0.0f*mScreenHeight;
						break;
					case 1:
						real_yy = 0.5f*mScreenHeight;
						break;
					default:
						real_yy = 1.0f*mScreenHeight;
						break;
				}
				bg22.yy = real_yy;

				float angle = 60.0f;

				switch(new Random().nextInt(6)) {
					case 0:
						angle = -30.0f;
						break;
					case 1:
						angle = -45.0f;
						break;
					case 2:
						angle = -15.0f;
						break;
					case 3:
						angle = 30.0f;
						break;
					case 4:
						angle = 45.0f;
						break;
					default:
						break;
				}

				random_x = (pos_rand.nextInt(16) - 5)*mScreenWidth/10.0f;
				bg22.xx = random_x;
				bg22.angle = 0.0f;


				angle*=3.1415927f;
				bg22.animated_angle = angle*360.0f/60.0f/180.0f;
				bg22.hh = 0.0f;
				bg22.ww = 0.0f;

                if ( bg11 != null && bg11.animated_angle == 0.0f && bg11.xx == -0.5f) {
                    bg22.animated_angle = 0.0f;
                    bg22.xx = 1.0f;
                }

				bg22.o_x = ((float)new Random().nextInt(11))/10.0f;
				bg22.move_lapse = 0.0f;
				bg22.max_move_lapse = 0.85f;
			}

		}
		
		// Translation sprite is only shown or hidden and given the screen size; its position is
		// not set in this method.
		TextureObject translate = sceneSprite.texture_list.get("quran_translate");
		if ( translate != null ) {
			
			translate.visible = display_translate;
			
			translate.mScreenWidth = mScreenWidth;
			translate.mScreenHeight = mScreenHeight;
		}

		// Stop button sits in the top-right corner and is not tied to menu_visible.
		TextureObject bt = sceneSprite.texture_list.get("stop");
		if ( bt != null ) {
			
			bt.mScreenWidth = mScreenWidth;
			bt.mScreenHeight = mScreenHeight;
				
			// Buttons are sized from 13% of the shorter screen side; w is that as a fraction of
			// width and h the same pixel size as a fraction of height, so the button is square. On
			// 1080x1920 portrait, w=140.4/1080=0.13 and h=0.13*1080/1920=0.073125.
			float w = (this.get_pixel(0.13f)/mScreenWidth);
			float h = w*mScreenWidth/mScreenHeight;
			// Right-aligned with a 0.001 margin: x=1-(0.13+0.001)=0.869 on the example screen; y
			// leaves two button heights plus 0.005 above it.
			float x = 1.00f-(w+0.001f);
			float y = 1.00f-((h*2)+0.005f);
			
			TextObject to = tm.getObject("stop_label");
			if ( to != null ) {
				to.visible = bt.visible;
				tm.mScreenHeight = mScreenHeight;
				// Label box is inset by 10% of the width on each side and 30% of the height top
				// and bottom, so it is centred in the button at 80% by 40% of its size.
				to.x = x+(w-(w*0.8f))/2.0f;
				to.y= y+(h*0.6f)/2.0f;
				to.w = (w-(w*0.2f));
				to.h = (h-(h*0.6f));
			}
			
			bt.convertTextToTriangleInfo(
				x*mScreenWidth, 
				y*mScreenHeight,
				w*mScreenWidth, 
				h*mScreenHeight, 
				bt.s_x,
				bt.s_y,
				bt.s_w,
				bt.s_h,
				bt.color);
		}
		// Menu row buttons share y=1-(3h+0.005) and step across by (w+0.004): column k sits at
		// (0.004+w)*k+0.001. Share is column 3; with w=0.13 that is 0.403.
		bt = sceneSprite.texture_list.get("share");
		if ( bt != null ) {
			
			bt.mScreenWidth = mScreenWidth;
			bt.mScreenHeight = mScreenHeight;
			
			bt.visible = menu_visible;
				
			float w = (this.get_pixel(0.13f)/mScreenWidth);
			float h = w*mScreenWidth/mScreenHeight;
			// Column 3 of the menu row.
			float x = (0.004f+w)*3+0.001f;
			float y = 1.00f-((h*3)+0.005f);
			
			TextObject to = tm.getObject("share_label");
			if ( to != null ) {
				to.visible = menu_visible;
				tm.mScreenHeight = mScreenHeight;
				to.x = x+(w-(w*0.8f))/2.0f;
				to.y= y+(h*0.6f)/2.0f;
				to.w = (w-(w*0.2f));
				to.h = (h-(h*0.6f));
			}
			
			bt.convertTextToTriangleInfo(
				x*mScreenWidth, 
				y*mScreenHeight,
				w*mScreenWidth, 
				h*mScreenHeight, 
				bt.s_x,
				bt.s_y,
				bt.s_w,
				bt.s_h,
				bt.color);
		}
		
		// Pause is column 0 of the menu row, at x=0.001.
		bt = sceneSprite.texture_list.get("pause");
		if ( bt != null ) {
			
			bt.mScreenWidth = mScreenWidth;
			bt.mScreenHeight = mScreenHeight;
			
			
			bt.visible = menu_visible;
			
			float w = (this.get_pixel(0.13f)/mScreenWidth);
			float h = w*mScreenWidth/mScreenHeight;
			float x = 0.001f;
			float y = 1.00f-((h*3)+0.005f);
			
			TextObject to = tm.getObject("pause_label");
			if ( to != null ) {
				tm.mScreenHeight = mScreenHeight;
				to.visible = menu_visible;	
				to.x = x+(w-(w*0.8f))/2.0f;
				to.y= y+(h*0.6f)/2.0f;
				to.w = (w-(w*0.2f));
				to.h = (h-(h*0.6f));
				// The label follows the paused flag every frame.
				if ( paused )
					to.SetText("RESUME");
				else
					to.SetText("PAUSE");
			}
			
			// Rotation origin set to the button centre.
			bt.o_x = 0.0f + ( w * 0.5f ) + 0.001f;
			bt.o_y = 0.0f + ( h * 0.5f ) + y;
			
			bt.convertTextToTriangleInfo(
				x*mScreenWidth, 
				y*mScreenHeight,
				w*mScreenWidth, 
				h*mScreenHeight, 
				bt.s_x,
				bt.s_y,
				bt.s_w,
				bt.s_h,
				bt.color);
		}

		// Frame drawn behind the menu row; autoplay_menu_visible forces it visible and enlarges it
		// regardless of menu_visible.
		TextureObject menu_frame = sceneSprite.texture_list.get("menu_frame");
	    if ( menu_frame != null ) {
			menu_frame.mScreenWidth = mScreenWidth;
			menu_frame.mScreenHeight = mScreenHeight;
			menu_frame.visible = menu_visible;
			if ( autoplay_menu_visible )
				menu_frame.visible = autoplay_menu_visible;
			
			float w = (this.get_pixel(0.13f)/mScreenWidth);
			// Adds 0.006 to the button height so the frame has some padding; on the example screen
			// h=0.079125 and y=1-3h=0.762625.
			float h = w*mScreenWidth/mScreenHeight+0.006f;
			float x = -0.03f;
			float y = 1.00f-((h*3));
			float h1 = 2*h+0.02f;
			// Width covers six button columns plus 0.06; with w=0.13 it is 0.134*6+0.06=0.864
			// starting at x=-0.03, so it reaches 0.834 and spans auto_play at column 5, which ends
			// at 0.801.
			float w1 = (w+0.004f)*6.0f+0.06f;

			// Autoplay mode overrides the height and position with fixed fractions.
			if ( autoplay_menu_visible ) {
				h1 = 0.75f;
				y = 0.15f;
			}

			menu_frame.convertTextToTriangleInfo(
				x*mScreenWidth, 
				y*mScreenHeight,
				w1*mScreenWidth, 
				h1*mScreenHeight, 
				menu_frame.s_x,
				menu_frame.s_y,
				menu_frame.s_w,
				menu_frame.s_h, 
				menu_frame.color);
		}

		// The menu toggle button sits at x=0.001 one row below the menu row's y, at the same y as
		// the stop button; it is always visible according to its own flag.
		TextureObject bt_menu = sceneSprite.texture_list.get("menu");
		if ( bt_menu != null ) {
			
			bt_menu.mScreenWidth = mScreenWidth;
			bt_menu.mScreenHeight = mScreenHeight;
			// Angle animation is turned off for the menu button every frame.
			bt_menu.enabled_animate_angle=false;
			
				
			float w = (this.get_pixel(0.13f)/mScreenWidth);
			float h = this.get_pixel(0.13f)/mScreenHeight;
			float x = 0.001f;
			float y = 1.00f-((h*2)+0.005f);
			
			TextObject to = tm.getObject("menu_label");
			if ( to != null ) {
				tm.mScreenHeight = mScreenHeight;
				tm.mScreenWidth = mScreenWidth;
				to.visible = bt_menu.visible;
				to.x = x+(w-(w*0.8f))/2.0f;
				to.y= y+(h*0.6f)/2.0f;
				to.w = (w-(w*0.2f));
				to.h = (h-(h*0.6f));
			}
			
			bt_menu.o_x = 0.0f + ( w * 0.5f ) + 0.001f;
			bt_menu.o_y = h * 0.5f + y;
			
			bt_menu.convertTextToTriangleInfo(
				x*mScreenWidth, 
				y*mScreenHeight,
				w*mScreenWidth, 
				h*mScreenHeight, 
				bt_menu.s_x,
				bt.s_y,
				bt_menu.s_w,
				bt_menu.s_h, 
				bt_menu.color);
		}
	    
	    // Translation button, column 2 of the menu row (0.269 with w=0.13).
	    TextureObject bt_translation = sceneSprite.texture_list.get("Translation");
	    if ( bt_translation != null ) {
			
			bt_translation.mScreenWidth = mScreenWidth;
			bt_translation.mScreenHeight = mScreenHeight;
			
			bt_translation.visible = menu_visible;
				
			float w = (this.get_pixel(0.13f)/mScreenWidth);
			float h = this.get_pixel(0.13f)/mScreenHeight;
			float x = (0.004f+w)*2.0f+0.001f;
			float y = 1.00f-((h*3)+0.005f);
			
			TextObject to = tm.getObject("Translation_label");
			if ( to != null ) {
				tm.mScreenHeight = mScreenHeight;
				to.visible = bt_translation.visible;
				to.x = x+(w-(w*0.8f))/2.0f;
				to.y= y+(h*0.6f)/2.0f;
				to.w = (w-(w*0.2f));
				to.h = (h-(h*0.6f));
				// White label when display_translation is on, black when off, so the label shows
				// the setting's state.
				if (display_translation)
					to.color=new float[] {1.0f, 1.0f, 1.0f, 1.0f};
				else
					to.color=new float[] {0.0f, 0.0f, 0.0f, 1.0f};
			}
			
			bt_translation.convertTextToTriangleInfo(
				x*mScreenWidth, 
				y*mScreenHeight,
				w*mScreenWidth, 
				h*mScreenHeight, 
				bt_translation.s_x,
				bt_translation.s_y,
				bt_translation.s_w,
				bt_translation.s_h, 
				bt_translation.color);
			
		}
	    
	    // Reset button, column 1 (0.135 with w=0.13), with its rotation origin at its centre.
	    bt_translation = sceneSprite.texture_list.get("reset");
	    if ( bt_translation != null ) {
			
			bt_translation.mScreenWidth = mScreenWidth;
			bt_translation.mScreenHeight = mScreenHeight;
			
			bt_translation.visible = menu_visible;
				
			float w = (this.get_pixel(0.13f)/mScreenWidth);
			float h = this.get_pixel(0.13f)/mScreenHeight;
			float x = (0.004f+w)*1.0f + 0.001f;
			float y = 1.00f-((h*3)+0.005f);
			
			TextObject to = tm.getObject("reset_label");
			if ( to != null ) {
				tm.mScreenHeight = mScreenHeight;
				to.visible = bt_translation.visible;
				to.x = x+(w-(w*0.8f))/2.0f;
				to.y= y+(h*0.6f)/2.0f;
				to.w = (w-(w*0.2f));
				to.h = (h-(h*0.6f));
	
			}
			
			bt_translation.o_x = 0.0f + ( w * 0.5f ) + x;
			bt_translation.o_y = h * 0.5f + y;
			
			bt_translation.convertTextToTriangleInfo(
				x*mScreenWidth, 
				y*mScreenHeight,
				w*mScreenWidth, 
				h*mScreenHeight, 
				bt_translation.s_x,
				bt_translation.s_y,
				bt_translation.s_w,
				bt_translation.s_h, 
				bt_translation.color);
			
		}
	    
	    // Auto play button, column 5 (0.671 with w=0.13).
	    bt_translation = sceneSprite.texture_list.get("auto_play");
	    if ( bt_translation != null ) {
			
			bt_translation.mScreenWidth = mScreenWidth;
			bt_translation.mScreenHeight = mScreenHeight;
			
			bt_translation.visible = menu_visible;
				
			float w = (this.get_pixel(0.13f)/mScreenWidth);
			float h = this.get_pixel(0.13f)/mScreenHeight;
			float x = (0.004f+w)*5.0f + 0.001f;
			float y = 1.00f-((h*3)+0.005f);
			
			TextObject to = tm.getObject("auto_play_label");
			if ( to != null ) {
				tm.mScreenHeight = mScreenHeight;
				to.visible = bt_translation.visible;
				to.x = x+(w-(w*0.8f))/2.0f;
				to.y= y+(h*0.6f)/2.0f;
				to.w = (w-(w*0.2f));
				to.h = (h-(h*0.6f));
	
			}
			
			bt_translation.convertTextToTriangleInfo(
				x*mScreenWidth, 
				y*mScreenHeight,
				w*mScreenWidth, 
				h*mScreenHeight, 
				bt_translation.s_x,
				bt_translation.s_y,
				bt_translation.s_w,
				bt_translation.s_h, 
				bt_translation.color);
			
		}
	    
	    // Delay button, column 4 (0.537 with w=0.13); its label is white when delay_enabled is on
	    // and black when off.
	    bt_translation = sceneSprite.texture_list.get("delay");
	    if ( bt_translation != null ) {
			
			bt_translation.mScreenWidth = mScreenWidth;
			bt_translation.mScreenHeight = mScreenHeight;
			
			bt_translation.visible = menu_visible;
				
			float w = (this.get_pixel(0.13f)/mScreenWidth);
			float h = this.get_pixel(0.13f)/mScreenHeight;
			float x = (0.004f+w)*4.0f + 0.001f;
			float y = 1.00f-((h*3)+0.005f);
			
			TextObject to = tm.getObject("delay_label");
			if ( to != null ) {
				tm.mScreenHeight = mScreenHeight;
				to.visible = bt_translation.visible;
				to.x = x+(w-(w*0.8f))/2.0f;
				to.y= y+(h*0.6f)/2.0f;
				to.w = (w-(w*0.2f));
				to.h = (h-(h*0.6f));
				if ( delay_enabled )
					to.color = new float[] {1.0f, 1.0f, 1.0f, 1.0f};
				else
					to.color = new float[] {0.0f, 0.0f, 0.0f, 1.0f};
	
			}
			
			bt_translation.convertTextToTriangleInfo(
				x*mScreenWidth, 
				y*mScreenHeight,
				w*mScreenWidth, 
				h*mScreenHeight, 
				bt_translation.s_x,
				bt_translation.s_y,
				bt_translation.s_w,
				bt_translation.s_h, 
				bt_translation.color);
			
		}	
	    
	    // Numeric marker placed at num_x, num_y, num_w, num_h, which are screen fractions not
	    // assigned in this class apart from their zero initial values.
	    TextureObject surah_no = sceneSprite.texture_list.get("numeric");
	    if ( surah_no != null ) {
			
	    	// In landscape the box is widened by 0.015 below, so it is shifted left by half of
	    	// that (0.0075) to stay centred, unless num_xx is below 0.05.
	    	float use_num_x=num_x-0.0075f;
			if ( num_xx < 0.05f)
				use_num_x = num_x;
	    	
	    	surah_no.visible = !translation_only;
			// Hidden whenever VerseID is zero or negative, whatever translation_only is.
			if (VerseID <= 0)
				surah_no.visible = false;
	    	
	    	float r_num_x = num_x*mScreenWidth;
			if ( mScreenWidth > mScreenHeight)
				r_num_x = use_num_x*mScreenWidth;

			// Re-layout and a new random animation happen only when the x position or the screen
			// size has changed since the last layout.
			if ( surah_no.x != r_num_x || surah_no.mScreenWidth != mScreenWidth || surah_no.mScreenHeight != mScreenHeight) {
				surah_no.mScreenWidth = mScreenWidth;
				surah_no.mScreenHeight = mScreenHeight;
				// extended_pixel*(W/H) as a height fraction is the same number of pixels as
				// extended_pixel as a width fraction: on 1920x1080, 0.015*1920 = 28.8 px wide and
				// 0.0267*1080 = 28.8 px tall, and y drops by half of it to stay centred.
				if ( mScreenWidth > mScreenHeight) {
					float extended_pixel = 0.015f;
					surah_no.convertTextToTriangleInfo(
							use_num_x*mScreenWidth,
							(num_y-((mScreenWidth/mScreenHeight)*extended_pixel)/2.0f)*mScreenHeight,
							(num_w+extended_pixel)*mScreenWidth,
							(num_h+extended_pixel*(mScreenWidth/mScreenHeight))*mScreenHeight,
							surah_no.s_x,
							surah_no.s_y,
							surah_no.s_w,
							surah_no.s_h, surah_no.color);
				} else
					surah_no.convertTextToTriangleInfo(
							num_x*mScreenWidth,
							num_y*mScreenHeight,
							num_w*mScreenWidth,
							num_h*mScreenHeight,
							surah_no.s_x,
							surah_no.s_y,
							surah_no.s_w,
							surah_no.s_h, surah_no.color);
				surah_no.angle=0.0f;
				// Animation angle of 270 degrees expressed in radians (3 pi / 2).
				surah_no.animated_angle=270.0f*(3.1415927f/180.0f);
				surah_no.hh=0.0f;
				surah_no.ww=0.0f;
				// Origin, start x and start y are each a random fraction from 0.0 to 1.0 in
				// tenths.
				surah_no.o_x = ((float)new Random().nextInt(11))/10.0f;
				surah_no.xx = ((float)new Random().nextInt(11))/10.0f;
				surah_no.yy = ((float)new Random().nextInt(11))/10.0f;
				surah_no.move_lapse = 0.0f;
				surah_no.max_move_lapse = 0.85f;
			}

		}
	    
	    // End marker placed from num_xx, num_yy, num_ww, num_hh, laid out every frame with no
	    // change check and drawn in a fixed translucent grey instead of the sprite's own colour.
	    surah_no = sceneSprite.texture_list.get("end");
	    if ( surah_no != null ) {
			
			surah_no.mScreenWidth = mScreenWidth;
			surah_no.mScreenHeight = mScreenHeight;
	    	
	    	surah_no.visible = !translation_only;
			if (VerseID <= 0)
				surah_no.visible = false;
	    	
			// Landscape uses the same 28.8-pixel style enlargement as the numeric marker; x is
			// shifted by 0.0075 only when num_xx is at least 0.05.
			if ( mScreenWidth > mScreenHeight) {
				float use_num_xx = num_xx;
				if ( use_num_xx < 0.05f)
					use_num_xx = num_xx;
				else
					use_num_xx = num_xx-0.0075f;
				float extended_pixel = 0.015f;
				surah_no.convertTextToTriangleInfo(
						use_num_xx*mScreenWidth,
						(num_yy-((mScreenWidth/mScreenHeight)*extended_pixel)/2.0f)*mScreenHeight,
						mScreenWidth*(num_ww+extended_pixel),
						(num_hh+extended_pixel*(mScreenWidth/mScreenHeight))*mScreenHeight,
						surah_no.s_x,
						surah_no.s_y,
						surah_no.s_w,
						surah_no.s_h,
						new float[] {0.75f, 0.75f, 0.75f, 0.8f});
			}
			else
				surah_no.convertTextToTriangleInfo(
						num_xx*mScreenWidth,
						num_yy*mScreenHeight,
						num_ww*mScreenWidth,
						num_hh*mScreenHeight,
						surah_no.s_x,
						surah_no.s_y,
						surah_no.s_w,
						surah_no.s_h,
						new float[] {0.75f, 0.75f, 0.75f, 0.8f});
			
		}
		
		
		// Countdown box in the top-right corner: 12% of the shorter side wide and 13% tall,
		// starting 14% of the shorter side from the right edge. On 1080x1920 that gives x=0.86,
		// w=0.12, h=0.073125.
		surah_no = sceneSprite.texture_list.get("days");
	    if ( surah_no != null ) {
			
			surah_no.mScreenWidth = mScreenWidth;
			surah_no.mScreenHeight = mScreenHeight;
	    	float h = this.get_pixel(0.13f)/mScreenHeight;
	    	float x = 1.0f-this.get_pixel(0.14f)/mScreenWidth;
			float y = 1.0f-(h+this.get_pixel(0.005f)/mScreenHeight);
			float w = this.get_pixel(0.12f)/mScreenWidth;
			
			surah_no.visible=true;
			surah_no.convertTextToTriangleInfo(
					x*mScreenWidth, 
					y*mScreenHeight, 
					w*mScreenWidth,
					h*mScreenHeight, 
					surah_no.s_x,
					surah_no.s_y,
					surah_no.s_w,
					surah_no.s_h,
					surah_no.color);
	
			TextObject to = tm.getObject("to_day");
			if ( to != null ) {
				to.x = x+(w-(w*0.7f))/2.0f;
				to.y= y+(h*0.45f);
				to.w = (w-(w*0.3f));
				to.h = (h-(h*0.6f));
				// This second assignment replaces the y set three lines above, so the countdown
				// text sits 3% of the box height from the box's y.
				to.y= y+(h*0.03f);
				// CountUpDownTime is refreshed here every frame, while it is recomputed only about
				// once a second.
				tm.putText("to_day", CountUpDownTime);
			}
			
			to = tm.getObject("day_label");
			if ( to != null ) {
				to.x = x+(w-(w*0.55f))/2.0f;
				to.y= y+(h*0.12f);
				to.w = (w-(w*0.45f));
				to.h = (h-(h*0.6f));
				// Day label is kept hidden every frame even though it is created visible.
				to.visible = false;
			}
			
			// Slot image fills the upper part of the box: inset 2% of the width each side,
			// starting at 45% of the height, and 65% of the remaining 55% tall.
			if ( solat_texture != null ) {
				solat_texture.mScreenWidth=mScreenWidth;
				solat_texture.mScreenHeight=mScreenHeight;
				solat_texture.convertTextToTriangleInfo(
						(x+((w*0.04f)/2.0f))*mScreenWidth, 
						(y+(h*0.45f))*mScreenHeight, 
						(w-(w*0.04f))*mScreenWidth, 
						(h-(h*0.45f))*0.65f*mScreenHeight, 
						solat_texture.s_x, 
						solat_texture.s_y, 
						solat_texture.s_w,
						solat_texture.s_h, solat_texture.color);
			} else {
				// solat_texture is fetched lazily here, so it is first drawn on the frame after it
				// becomes available; reset_param clears it to force a fresh fetch.
				solat_texture = sceneSprite.texture_list.get("solat_texture");
			}
		}
	    
	    // Delay counter box in the top-left corner, visible only when delay_enabled is on.
	    surah_no = sceneSprite.texture_list.get("delay_info");
	    if ( surah_no != null ) {
			
			surah_no.mScreenWidth = mScreenWidth;
			surah_no.mScreenHeight = mScreenHeight;
	    	float h = this.get_pixel(0.12f)/mScreenHeight;
	    	float x = this.get_pixel(0.008f)/mScreenWidth;
			float y = 1.0f-(h+this.get_pixel(0.005f)/mScreenHeight);
			float w = this.get_pixel(0.12f)/mScreenWidth;
			
			surah_no.visible=delay_enabled;
			surah_no.convertTextToTriangleInfo(
					x*mScreenWidth, 
					y*mScreenHeight, 
					w*mScreenWidth,
					h*mScreenHeight, 
					surah_no.s_x,
					surah_no.s_y,
					surah_no.s_w,
					surah_no.s_h,
					surah_no.color);
	
			TextObject to = tm.getObject("delay_info_label");
			if ( to != null ) {
				to.visible = delay_enabled;
				to.x = x+(w-(w*0.7f))/2.0f;
				to.y= y+(h*0.45f)/2.0f;
				to.w = (w-(w*0.3f));
				to.h = (h-(h*0.4f));
				to.color = new float[] {0.95f, 0.95f, 0.95f, 0.95f};
				// The (int) cast truncates toward zero: 4.9 seconds shows "4" and -0.3 shows "0".
				tm.putText("delay_info_label", String.format("%d", (int)play_duration));
			}
			
		}

		// Clock dial in the top-left corner, 10% of the shorter side square; it and all its parts
		// are hidden while the delay box is shown. On 1080x1920, w=0.1, h=0.05625 and y=0.93375.
		TextureObject clock_label = sceneSprite.texture_list.get("clock_label");
		if ( clock_label != null ) {
			float w = this.get_pixel(0.1f)/mScreenWidth;
			float h = w*mScreenWidth/mScreenHeight;
			float y = 1.0f-(h+0.01f);
			
			clock_label.visible=!delay_enabled;
			// Both coordinates must differ for the dial to be laid out again; a change in only one
			// of them leaves the old geometry in place.
			if ( clock_label.x != 0.01f*(mScreenWidth) && clock_label.y != y*(mScreenHeight) ) {
				clock_label.mScreenWidth = mScreenWidth;
				clock_label.mScreenHeight = mScreenHeight;
				clock_label.o_x=w/2.0f+0.01f;
				clock_label.o_y=h/2.0f+y;
				clock_label.convertTextToTriangleInfo(
					0.01f*(mScreenWidth), 
					y*(mScreenHeight), 
					w*mScreenWidth,
					h*mScreenHeight, 
					clock_label.s_x,
					clock_label.s_y,
					clock_label.s_w,
					clock_label.s_h,
					clock_label.color);
			}
	
			TextureObject clock_color = sceneSprite.texture_list.get("clock_color");
			if ( clock_color != null ) {
				// Colour disc is 5% larger than the dial and offset by half the extra size to stay
				// centred: with w=0.1 it is 0.105 wide, shifted left by 0.0025.
				float color_w = w*1.05f;
				float color_h = color_w*mScreenWidth/mScreenHeight;
				clock_color.mScreenWidth = mScreenWidth;
				clock_color.mScreenHeight = mScreenHeight;
	
				clock_color.visible = !delay_enabled;
				clock_color.convertTextToTriangleInfo(
					(0.01f-(color_w-w)/2.0f)*(mScreenWidth), 
					(y-(color_h-h)/2.0f)*(mScreenHeight), 
					color_w*mScreenWidth,
					color_h*mScreenHeight, 
					clock_color.s_x, 
					clock_color.s_y, 
					clock_color.s_w,
					clock_color.s_h, 
					clock_color.color);
			}
			
			TextureObject clock_frame = sceneSprite.texture_list.get("clock_frame");
			if ( clock_frame != null ) {
				// Frame is 15% larger than the dial and centred the same way; like the dial, it is
				// re-laid out only when both coordinates differ.
				float frame_w = w*1.15f;
				float frame_h = frame_w*mScreenWidth/mScreenHeight;
				float frame_x = 0.01f-(frame_w-w)/2.0f;
				float frame_y = y-(frame_h-h)/2.0f;
				clock_frame.mScreenWidth = mScreenWidth;
				clock_frame.mScreenHeight = mScreenHeight;
	
				clock_frame.visible = !delay_enabled;
				if ( clock_frame.x != frame_x*(mScreenWidth) && clock_frame.y != frame_y*(mScreenHeight) ) {
					clock_frame.o_x=w/2.0f+0.01f;
					clock_frame.o_y=h/2.0f+y;
					clock_frame.convertTextToTriangleInfo(
							frame_x*(mScreenWidth),
							frame_y*(mScreenHeight),
							frame_w*mScreenWidth,
							frame_h*mScreenHeight,
						clock_frame.s_x,
						clock_frame.s_y,
						clock_frame.s_w,
						clock_frame.s_h,
						clock_frame.color);
				}
			}
			
			// Hands read the wall clock directly, not the time_ms passed to this method.
			Calendar now = Calendar.getInstance();
			float hour = now.get(Calendar.HOUR_OF_DAY);
			float min = now.get(Calendar.MINUTE);
			float sec = now.get(Calendar.SECOND);
			float ms = now.get(Calendar.MILLISECOND);
			
			TextureObject hour_hand = sceneSprite.texture_list.get("hour");
			if ( hour_hand != null ) {
				hour_hand.mScreenWidth = mScreenWidth;
				hour_hand.mScreenHeight = mScreenHeight;
				hour_hand.visible = !delay_enabled;
				
				// Hour hand length is 65% of the dial radius; its width keeps the source image's
				// aspect ratio (s_ww/s_hh).
				float hand_h = 0.65f*h/2.0f;
				float hand_w = hour_hand.s_ww/hour_hand.s_hh*hand_h;
				float center_x = 0.01f+w/2.0f;
				float center_y = y+h/2.0f;
				// hand pivot sits 84 texels from the top of the hour hand image
				float hand_y = center_y-84.0f/hour_hand.s_hh*hand_h;
				hour_hand.o_x=center_x;
				hour_hand.o_y=center_y;
				
				float t_base = 12.0f;
				
				// Fractional hours folded into 0..12: 15:30:00 becomes 15.5 and then 3.5.
				hour = hour+min/60.0f+sec/(60.0f*60.0f);
				if ( hour >= t_base )
					hour-=t_base;
				// Equals -hour*pi/6 radians: 3.5 gives about -1.833 rad (-105 degrees).
				hour_hand.angle=-(float)(((hour)*Math.PI)*360.0/t_base)/180.0f;
				
				hour_hand.convertTextToTriangleInfo(
						(center_x-hand_w/2.0f)*(mScreenWidth), 
						(hand_y)*(mScreenHeight), 
						hand_w*mScreenWidth,
						hand_h*mScreenHeight,
						hour_hand.s_x, 
						hour_hand.s_y, 
						hour_hand.s_w,
						hour_hand.s_h,
						hour_hand.color);
			}
			
			TextureObject min_hand = sceneSprite.texture_list.get("minute");
			if ( min_hand != null ) {
				min_hand.mScreenWidth = mScreenWidth;
				min_hand.mScreenHeight = mScreenHeight;
				
				min_hand.visible=!delay_enabled;
				// Minute hand is 90% of the dial radius, pivoting 150 texels from the top of its
				// image.
				float hand_h = 0.9f*h/2.0f;
				float hand_w = min_hand.s_ww/min_hand.s_hh*hand_h;
				float center_x = 0.01f+w/2.0f;
				float center_y = h/2.0f+y;
				float hand_y = center_y-150.0f/min_hand.s_hh*hand_h;
				
				min_hand.o_x=center_x;
				min_hand.o_y=center_y;
				
				float t_base = 60.0f;
				// Fractional minutes: 15 min 30 s becomes 15.5.
				min=min+sec/t_base;
				// Equals -min*pi/30 radians: 15.5 gives about -1.623 rad (-93 degrees).
				min_hand.angle=-(float)(((min)*Math.PI)*360.0/t_base)/180.0f;
				
				min_hand.convertTextToTriangleInfo(
						(center_x-hand_w/2.0f)*(mScreenWidth), 
						(hand_y)*(mScreenHeight), 
						hand_w*mScreenWidth,
						hand_h*mScreenHeight, 
						min_hand.s_x,
						min_hand.s_y,
						min_hand.s_w,
						min_hand.s_h, min_hand.color);
			}
			
			TextureObject second_hand = sceneSprite.texture_list.get("second");
			if ( second_hand != null ) {
				second_hand.visible=!delay_enabled;
				second_hand.mScreenWidth = mScreenWidth;
				second_hand.mScreenHeight = mScreenHeight;
				
				float hand_h = (h*1.0f)/2.0f;
				float hand_w = second_hand.s_ww/second_hand.s_hh*hand_h;
				float center_x = w/2.0f+0.01f;
				float x = center_x-hand_w/2.0f;
				float center_y = y+h/2.0f;
				float hand_y = center_y-55.0f/second_hand.s_hh*hand_h;
				
				second_hand.o_x=center_x;
				second_hand.o_y=center_y;
				second_hand.enabled_animate_angle = false;
				// Equals -sec*pi/30 radians, stepping once per whole second.
				second_hand.angle=-((sec)*3.1415927f*360.0f/60.0f)/180.0f;
				
				// The dial and frame rotate from seconds plus milliseconds for smooth motion, the
				// dial in the negative direction and the frame in the positive; this happens only
				// when the "second" sprite exists, since it sits inside that null check.
				if ( clock_label != null ) {
					clock_label.angle=-((ms/1000.0f+sec)*3.1415927f*360.0f/60.0f)/180.0f;
					// Angle animation is turned off unless the sprite's go_inanimate flag is set.
					if (!clock_label.go_inanimate)
						clock_label.enabled_animate_angle = false;
				}
				
				if ( clock_frame != null ) {
					clock_frame.angle=(sec+ms/1000.0f)*3.1415927f*360.0f/60.0f/180.0f;
					if (!clock_frame.go_inanimate)
						clock_frame.enabled_animate_angle = false;
				}
				second_hand.visible=false;
				
				second_hand.convertTextToTriangleInfo(
						(x)*(mScreenWidth), 
						(hand_y)*(mScreenHeight), 
						hand_w*mScreenWidth, 
						hand_h*mScreenHeight,
						second_hand.s_x, 
						second_hand.s_y, 
						second_hand.s_w,
						second_hand.s_h,
						second_hand.color);
			}
		
		}
		
		// Left and right banners flank the countdown area; left sits 14% of the shorter side from
		// the left edge, 35% in landscape.
		TextureObject lautan_banner = sceneSprite.texture_list.get("border_left");
		if ( lautan_banner != null ) {
			lautan_banner.mScreenWidth=mScreenWidth;
			lautan_banner.mScreenHeight=mScreenHeight;
			float x = get_pixel(0.14f)/mScreenWidth;
			if (mScreenWidth > mScreenHeight)
				x=get_pixel(0.35f)/mScreenWidth;
			float w = get_pixel(0.1f)/mScreenWidth;
			float h = get_pixel(0.12f)/mScreenHeight;
			float y = 1.0f-(h+get_pixel(0.01f)/mScreenHeight);
			lautan_banner.convertTextToTriangleInfo(
					x*mScreenWidth, 
					y*mScreenHeight, 
					w*mScreenWidth,
					h*mScreenHeight, 
					lautan_banner.s_x,
					lautan_banner.s_y,
					lautan_banner.s_w,
					lautan_banner.s_h,
				lautan_banner.color);
		}
		
		lautan_banner = sceneSprite.texture_list.get("border_right");
		if ( lautan_banner != null ) {
			lautan_banner.mScreenWidth=mScreenWidth;
			lautan_banner.mScreenHeight=mScreenHeight;
			// Right banner starts 24% of the shorter side from the right edge, 45% in landscape,
			// and is 10% of it wide.
			float x = 1.0f-get_pixel(0.24f)/mScreenWidth;
			if (mScreenWidth > mScreenHeight)
				x=1.0f-get_pixel(0.45f)/mScreenWidth;
			float w = get_pixel(0.1f)/mScreenWidth;
			float h = get_pixel(0.12f)/mScreenHeight;
			float y = 1.0f-(h+get_pixel(0.01f)/mScreenHeight);
			lautan_banner.convertTextToTriangleInfo(
					x*mScreenWidth, 
					y*mScreenHeight, 
					w*mScreenWidth,
					h*mScreenHeight, 
					lautan_banner.s_x,
					lautan_banner.s_y,
					lautan_banner.s_w,
					lautan_banner.s_h,
				lautan_banner.color);
		}
	    

		// quran_sura_1 is sized from h1, a screen-height fraction not assigned in this class apart
		// from its zero initial value; quran_sura_2 is placed only when quran_sura_1 exists.
		TextureObject quran_sura1 = sceneSprite.texture_list.get("quran_sura_1");
		if ( quran_sura1 != null ) {
			quran_sura1.mScreenWidth=mScreenWidth;
			quran_sura1.mScreenHeight=mScreenHeight;
			float w = 29.0f/30.0f;
			float sura_h1 = h1;
			// Portrait with h1=0.2: height 0.2, y=1-0.16=0.84, width 29/30 and x=1/60.
			float y = 1.0f-0.8f*sura_h1;
			// Landscape makes it 30% taller and 0.52 wide: with h1=0.2 the height is 0.26,
			// y=1-0.208=0.792 and x=0.24.
			if (mScreenWidth > mScreenHeight ) {
				sura_h1 = h1+0.3f*h1;
				y = 1.0f-0.8f*sura_h1;
				w = 0.52f;
			}
			float x = (1.0f-w)/2.0f;
			quran_sura1.convertTextToTriangleInfo(
					x*mScreenWidth, 
					y*mScreenHeight, 
					w*mScreenWidth,
					sura_h1*mScreenHeight, 
					quran_sura1.s_x,
					quran_sura1.s_y,
					quran_sura1.s_w,
					quran_sura1.s_h,
					quran_sura1.color);
				
			quran_sura1 = sceneSprite.texture_list.get("quran_sura_2");
			if ( quran_sura1 != null ) {
				quran_sura1.mScreenWidth=mScreenWidth;
				quran_sura1.mScreenHeight=mScreenHeight;
				float sura_h2 = h2;
				// Placed below the first from the combined heights: portrait with h1=0.2 and
				// h2=0.1 gives y=1-0.3*0.76=0.772.
				y = 1.0f-(h1+sura_h2)*0.76f;
				w = 29.0f/30.0f;

				// Landscape enlarges h2 by 30% but keeps the unscaled h1 in y: with the same
				// values, y=1-(0.2+0.13)*0.85=0.7195.
				if (mScreenWidth > mScreenHeight ) {
					sura_h2 = h2+0.3f*h2;
					y = 1.0f-(h1+sura_h2)*0.85f;
					w = 0.52f;
				}

			  	x = (1.0f-w)/2.0f;

				quran_sura1.convertTextToTriangleInfo(
						x*mScreenWidth,
						y*mScreenHeight,
						w*mScreenWidth,
						sura_h2*mScreenHeight,
						quran_sura1.s_x,
						quran_sura1.s_y,
						quran_sura1.s_w,
						quran_sura1.s_h,
						quran_sura1.color);
			}
		
		}
	}

	/**
	 * Any surface change reloads the verse text and posts the setup messages through reinit.
	 */
	@Override
	protected void surface_changed() {
		
		reinit();
	}

	/**
	 * Registers every sprite and text label by key; child_update later finds the sprites by
	 * ServiceID and the labels by the key given to tm.addText, and decides their final visibility
	 * and position.
	 */
	@Override
	protected void init_texture() {
		
		JSONObject jso_updown;
		try {
			// Parses the draw_param metadata; a JSONException leaves jso null, so no slot image is
			// created here and setup_source_coor is never reached from child_update.
			jso_updown= new JSONObject(mOpenHelper.get_meta_data("language", "draw_param"));
			jso = jso_updown;
			if ( jso_updown != null ) {
				// The first slot image starts on the "tahajud" region until child_update chooses
				// the active slot.
				setup_solat(jso_updown, "tahajud");
			}
		} catch (JSONException e1) {
		}
		
		// Colour disc behind the dial (clock_color); the colour set here is replaced further down
		// by a tint of the dial colour.
		BitmapTexture tbt = new BitmapTexture(null, "");
		tbt.s_x=5.0f;
		tbt.s_y=405.0f;
		tbt.s_w=390.0f; 
		tbt.s_h=390.0f;
		tbt.color = new float[] {0.75f, 0.75f, 0.75f, 0.5f};
		tbt.mode=5;
		tbt.texture_index=0;
		tbt.z_order=1;
		tbt.visible=true;
		tbt.ServiceID="clock_color";
		tbt.touch_filtered=false;
		tbt.resource_file=false;
		tbt.filename="location.png";
		
		BitmapTexture clock_label = new BitmapTexture(null, "");
		clock_label.x=0.05f;
		clock_label.w=0.3f;
		clock_label.y=0.05f;
		clock_label.h=0.15f;
		clock_label.s_x=500.0f;
		clock_label.s_y=0.0f;
		clock_label.s_w=400.0f; 
		clock_label.s_h=400.0f;
		// Eight outcomes: cases 0-6 choose red, green, blue, sky blue, yellow, magenta or cyan,
		// and case 7 falls to white.
		switch(new Random().nextInt(8)) {
			case 0:
				clock_label.color = new float[] {1.0f, 0.0f, 0.0f, 1.0f};
				break;
			case 1:
				clock_label.color = new float[] {0.0f, 1.0f, 0.0f, 1.0f};
				break;
			case 2:
				clock_label.color = new float[] {0.0f, 0.0f, 1.0f, 1.0f};
				break;
			case 3:
				clock_label.color = new float[] {0.0f, 0.5f, 1.0f, 1.0f};
				break;
			case 4:
				clock_label.color = new float[] {1.0f, 1.0f, 0.0f, 1.0f};
				break;
			case 5:
				clock_label.color = new float[] {1.0f, 0.0f, 1.0f, 1.0f};
				break;
			case 6:
				clock_label.color = new float[] {0.0f, 1.0f, 1.0f, 1.0f};
				break;
			default:
				clock_label.color = new float[] {1.0f, 1.0f, 1.0f, 1.0f};
				break;
		}

		// Disc takes the dial's random RGB at alpha 0.23, replacing the colour set when it was
		// created.
		tbt.color = new float[]{clock_label.color[0], clock_label.color[1], clock_label.color[2], 0.23f};
		clock_label.mode=5;
		clock_label.texture_index=0;
		clock_label.resource_file=false;
		clock_label.filename="location.png";
		clock_label.ServiceID="clock_label";
		clock_label.z_order=2;
		clock_label.visible=true;
		
		// The disc (z_order 1) is added before the dial (z_order 2).
		bitmap_list.add(tbt);
		bitmap_list.add(clock_label);
		
		// Hour, minute and second hands use z_order 2, 3 and 4, each with its own source region.
		clock_label = new BitmapTexture(null, "");
		clock_label.s_x=329.0f;
		clock_label.s_y=3.0f;
		clock_label.s_w=154.0f; 
		clock_label.s_h=362.0f;
		clock_label.color = new float[] {1.0f, 0.75f, 0.0f, 0.75f};
		clock_label.mode=3;
		clock_label.texture_index=0;
		clock_label.z_order=2;
		clock_label.ServiceID="hour";
		clock_label.visible=true;
		
		bitmap_list.add(clock_label);
		clock_label = new BitmapTexture(null, "");
		clock_label.s_x=728.0f;
		clock_label.s_y=83.0f;
		clock_label.s_w=68.0f; 
		clock_label.s_h=515.0f;
		clock_label.color = new float[] {1.0f, 0.85f, 0.00f, 0.75f};
		clock_label.mode=3;
		clock_label.texture_index=0;
		clock_label.z_order=3;
		clock_label.ServiceID="minute";
		clock_label.visible=true;
		
		bitmap_list.add(clock_label);
		clock_label = new BitmapTexture(null, "");
		clock_label.s_x=618.0f;
		clock_label.s_y=399.0f;
		clock_label.s_w=23.0f; 
		clock_label.s_h=193.0f;
		clock_label.color = new float[] {1.0f, 0.0f, 0.0f, 1.0f};
		clock_label.mode=3;
		clock_label.texture_index=0;
		clock_label.z_order=4;
		clock_label.ServiceID="second";
		clock_label.visible=true;
		
		bitmap_list.add(clock_label);
		
		// Dial frame with a second colour in color2 and a starting angle of zero; child_update
		// rotates it from the seconds.
		clock_label = new BitmapTexture(null, "");
		clock_label.s_x=0.0f;
		clock_label.s_y=0.0f;
		clock_label.s_w=400.0f; 
		clock_label.s_h=400.0f;
		clock_label.color = new float[] {0.75f, 0.75f, 0.75f, 0.75f};
		clock_label.color2 = new float[] {0.95f, 0.95f, 0.0f, 0.45f};
		clock_label.mode=5;
		clock_label.z_order=3;
		clock_label.visible=true;
		clock_label.texture_index=0;
		clock_label.resource_file=false;
		clock_label.filename="location.png";
		clock_label.ServiceID="clock_frame";
		clock_label.angle=0.0f;
		
		bitmap_list.add(clock_label);
		
		// Menu frame is created visible, but child_update sets its visibility from menu_visible or
		// autoplay_menu_visible every frame.
		tbt = new BitmapTexture(null, "");
		tbt.s_x=0.0f;
		tbt.s_y=0.0f;
		tbt.s_w=255.0f; 
		tbt.s_h=120.0f;
		tbt.color = new float[] {0.15f, 1.0f, 0.15f, 0.85f};
		tbt.color2 = new float[] {0.15f, 0.15f, 1.0f, 0.85f};
		tbt.mode=3;
		tbt.texture_index=0;
		tbt.z_order=2;
		tbt.visible=true;
		tbt.ServiceID="menu_frame";
		tbt.touch_filtered=false;
		bitmap_list.add(tbt);

		// Buttons share the source region 23,129,205,192 and are told apart only by ServiceID and
		// the label text object added after them.
		tbt = new BitmapTexture(null, "");
		tbt.s_x=23.0f;
		tbt.s_y=129.0f;
		tbt.s_w=205.0f;
		tbt.s_h=192.0f;
		tbt.color = new float[] {0.65f, 0.65f, 0.65f, 0.65f};
		tbt.mode=3;
		tbt.texture_index=0;
		tbt.z_order=3;
		tbt.visible=true;
		tbt.ServiceID="auto_play";
		tbt.touch_filtered=true;
		bitmap_list.add(tbt);

		TextObject to = new TextObject("auto play",new float[] {0.0f, 0.0f, 0.0f, 0.65f});
		to.z_order=4;
		to.visible=true;
		tm.addText("auto_play_label", to);

		tbt = new BitmapTexture(null, "");
		tbt.s_x=0.0f;
		tbt.s_y=0.0f;
		tbt.s_w=255.0f;
		tbt.s_h=120.0f;
		tbt.color = new float[] {0.65f, 0.65f, 0.65f, 0.65f};
		tbt.mode=3;
		tbt.texture_index=0;
		tbt.z_order=3;
		tbt.visible=true;
		tbt.ServiceID="days";
		bitmap_list.add(tbt);

		to = new TextObject("",new float[] {0.85f, 0.85f, 0.85f, 0.95f});
		to.z_order=2;
		to.visible=true;
		tm.addText("hijri_cal", to);

		to = new TextObject("",new float[] {0.75f, 0.75f, 0.75f, 0.95f});
		to.z_order=2;
		to.visible=true;
		tm.addText("gregorian_cal", to);

		// Countdown text starts as "0" in the same dark red that the count-down branch of
		// child_update uses.
		to = new TextObject("0",new float[] {0.5f, 0.0f, 0.0f, 1.0f});
		to.z_order=4;
		to.visible=true;
		tm.addText("to_day", to);
		to = new TextObject("days",new float[] {0.0f, 0.0f, 0.0f, 0.75f});
		to.z_order=4;
		to.visible=true;
		tm.addText("day_label", to);

		to = new TextObject("", new float[] {1.0f, 1.0f, 1.0f, 0.75f});
		to.z_order=4;
		to.visible=true;
		tm.addText("imp_date_date", to);
		
		tbt = new BitmapTexture(null, "");
		tbt.s_x=23.0f;
		tbt.s_y=129.0f;
		tbt.s_w=205.0f;
		tbt.s_h=192.0f;
		tbt.color = new float[] {0.35f, 0.35f, 0.35f, 0.65f};
		tbt.color2 = new float[] {0.15f, 0.15f, 0.15f, 0.75f};
		tbt.mode=3;
		tbt.texture_index=0;
		tbt.z_order=1;
		tbt.visible=true;
		// The second assignment wins, so end starts hidden; child_update then sets its visibility
		// each frame from translation_only and VerseID.
		tbt.visible=false;
		tbt.ServiceID="end";
		tbt.touch_filtered=false;
		bitmap_list.add(tbt);
		
		// Left banner; the x, y, w and h set here are replaced by child_update's layout.
		tbt = new BitmapTexture(null, "");
		tbt.s_x=656.0f;
		tbt.s_y=183.0f;
		tbt.s_w=67.0f;
		tbt.s_h=123.0f;
		tbt.x = 0.14f;
		tbt.w = 0.1f;
		tbt.h = 0.12f;
		tbt.y = 1.0f-(tbt.h+0.01f);
		
		tbt.color = new float[] {1.0f, 1.0f, 1.0f, 1.0f};
		tbt.mode=3;
		tbt.texture_index=0;
		tbt.z_order=1;
		tbt.visible=true;
		tbt.ServiceID="border_left";
		tbt.touch_filtered=false;
		bitmap_list.add(tbt);
		
		tbt = new BitmapTexture(null, "");
		tbt.s_x=656.0f;
		tbt.s_y=183.0f;
		tbt.s_w=67.0f;
		tbt.s_h=123.0f;
		tbt.x = 0.76f;
		tbt.w = 0.10f;
		tbt.h = 0.12f;
		tbt.y = 1.0f-(tbt.h+0.01f);
		
		tbt.color = new float[] {1.0f, 1.0f, 1.0f, 1.0f};
		tbt.mode=3;
		tbt.texture_index=0;
		tbt.z_order=1;
		tbt.visible=true;
		tbt.ServiceID="border_right";
		// Right banner uses the same source region as the left one with vert_mirror set.
		tbt.vert_mirror=true;
		tbt.touch_filtered=false;
		bitmap_list.add(tbt);
		
		tbt = new BitmapTexture(null, "");
		tbt.s_x=23.0f;
		tbt.s_y=129.0f;
		tbt.s_w=205.0f;
		tbt.s_h=192.0f;
		tbt.color = new float[] {0.75f, 0.75f, 0.75f, 0.55f};
		tbt.mode=3;
		tbt.texture_index=0;
		tbt.z_order=1;
		tbt.visible=true;
		tbt.ServiceID="stop";
		tbt.touch_filtered=true;
		bitmap_list.add(tbt);
		
		to = new TextObject("STOP",new float[] {0.0f, 0.0f, 0.0f, 0.65f});
		to.z_order=2;
		to.visible=true;
		tm.addText("stop_label", to);
		
		tbt = new BitmapTexture(null, "");
		tbt.s_x=23.0f;
		tbt.s_y=129.0f;
		tbt.s_w=205.0f;
		tbt.s_h=192.0f;
		tbt.color = new float[] {0.75f, 0.75f, 0.75f, 0.55f};
		tbt.mode=3;
		tbt.texture_index=0;
		tbt.z_order=3;
		// Pause and share start hidden; child_update sets all menu-row buttons from menu_visible
		// each frame.
		tbt.visible=false;
		tbt.ServiceID="pause";
		tbt.touch_filtered=true;
		bitmap_list.add(tbt);
		
		to = new TextObject("PAUSE",new float[] {0.0f, 0.0f, 0.0f, 0.65f});
		to.z_order=4;
		to.visible=true;
		tm.addText("pause_label", to);
		
		tbt = new BitmapTexture(null, "");
		tbt.s_x=23.0f;
		tbt.s_y=129.0f;
		tbt.s_w=205.0f;
		tbt.s_h=192.0f;
		tbt.color = new float[] {0.75f, 0.75f, 0.75f, 0.55f};
		tbt.mode=3;
		tbt.texture_index=0;
		tbt.z_order=3;
		tbt.visible=false;
		tbt.ServiceID="share";
		tbt.touch_filtered=true;
		bitmap_list.add(tbt);
		
		to = new TextObject("Share",new float[] {0.0f, 0.0f, 0.0f, 0.65f});
		to.z_order=4;
		to.visible=true;
		tm.addText("share_label", to);
		
		
		// "label" and the disp_mode icon are positioned from the screen size at the time this
		// method runs and are not laid out again in child_update.
		to = new TextObject("Actif Solat",new float[] {1.0f, 1.0f, 1.0f, 0.65f});
		to.z_order=2;
		to.y=0.001f;
		to.h=0.02f;
		to.w=0.285f;
		to.x=0.02f+(0.03f*this.mScreenHeight)/mScreenWidth;
		to.visible=false;
		tm.addText("label", to);
		
		tbt = new BitmapTexture(null, "");
		tbt.s_x=252.0f;
		tbt.s_y=1.0f;
		tbt.s_w=74.0f;
		tbt.s_h=74.0f;
		tbt.y=0.001f;
		tbt.h=0.03f;
		tbt.w=(0.03f*this.mScreenHeight)/mScreenWidth;
		tbt.x=0.01f;
		tbt.color = new float[] {1.0f, 1.0f, 1.0f, 1.0f};
		tbt.mode=3;
		tbt.texture_index=0;
		tbt.z_order=3;
		tbt.visible=false;
		tbt.ServiceID="disp_mode";
		bitmap_list.add(tbt);
		
		tbt = new BitmapTexture(null, "");
		tbt.s_x=23.0f;
		tbt.s_y=129.0f;
		tbt.s_w=205.0f;
		tbt.s_h=192.0f;
		tbt.color = new float[] {0.75f, 0.75f, 0.75f, 0.55f};
		tbt.mode=3;
		tbt.texture_index=0;
		tbt.z_order=3;
		tbt.visible=true;
		tbt.ServiceID="menu";
		tbt.touch_filtered=true;
		bitmap_list.add(tbt);
		
		to = new TextObject("MENU",new float[] {0.0f, 0.0f, 0.0f, 0.65f});
		to.z_order=4;
		to.visible=true;
		tm.addText("menu_label", to);
		
		tbt = new BitmapTexture(null, "");
		tbt.s_x=23.0f;
		tbt.s_y=129.0f;
		tbt.s_w=205.0f;
		tbt.s_h=192.0f;
		tbt.color = new float[] {0.75f, 0.75f, 0.75f, 0.55f};
		tbt.mode=3;
		tbt.texture_index=0;
		tbt.z_order=3;
		tbt.visible=true;
		tbt.ServiceID="reset";
		tbt.touch_filtered=true;
		bitmap_list.add(tbt);
		
		to = new TextObject("RESET",new float[] {0.0f, 0.0f, 0.0f, 0.65f});
		to.z_order=4;
		to.visible=true;
		tm.addText("reset_label", to);
		
		tbt = new BitmapTexture(null, "");
		tbt.s_x=23.0f;
		tbt.s_y=129.0f;
		tbt.s_w=205.0f;
		tbt.s_h=192.0f;
		tbt.color = new float[] {0.75f, 0.75f, 0.75f, 0.55f};
		tbt.mode=3;
		tbt.texture_index=0;
		tbt.z_order=3;
		tbt.visible=true;
		tbt.ServiceID="delay";
		tbt.touch_filtered=true;
		bitmap_list.add(tbt);
		
		to = new TextObject("DELAY",new float[] {0.0f, 0.0f, 0.0f, 0.65f});
		to.z_order=4;
		to.visible=true;
		tm.addText("delay_label", to);
		
		tbt = new BitmapTexture(null, "");
		tbt.s_x=23.0f;
		tbt.s_y=129.0f;
		tbt.s_w=205.0f;
		tbt.s_h=192.0f;
		tbt.color = new float[] {0.75f, 0.75f, 0.75f, 0.55f};
		tbt.mode=3;
		tbt.texture_index=0;
		tbt.z_order=3;
		tbt.visible=true;
		tbt.ServiceID="delay_info";
		tbt.touch_filtered=true;
		bitmap_list.add(tbt);
		
		to = new TextObject("",new float[] {0.0f, 0.0f, 0.0f, 0.65f});
		to.z_order=4;
		to.visible=true;
		tm.addText("delay_info_label", to);
		
		tbt = new BitmapTexture(null, "");
		tbt.s_x=23.0f;
		tbt.s_y=129.0f;
		tbt.s_w=205.0f;
		tbt.s_h=192.0f;
		tbt.color = new float[] {0.75f, 0.75f, 0.75f, 0.55f};
		tbt.mode=3;
		tbt.texture_index=0;
		tbt.z_order=3;
		tbt.visible=false;
		tbt.ServiceID="Translation";
		tbt.touch_filtered=true;
		bitmap_list.add(tbt);
		
		to = new TextObject("Translation",new float[] {0.0f, 0.0f, 0.0f, 0.65f});
		to.z_order=4;
		to.visible=false;
		tm.addText("Translation_label", to);


		// Message 910 is also posted by reinit and by setup_source_coor when the slot changes.
		Message msg = new Message();
		msg.what = 910;
		this.mMsgHandler.sendMessage(msg);
	}
	
	/**
	 * Parsed draw_param JSON shared by init_texture, setup_source_coor and child_update; reinit
	 * declares a local with the same name that hides it.
	 */
	JSONObject jso = null;
	/**
	 * Region whose source coordinates setup_source_coor rewrites; fetched lazily by child_update
	 * and cleared in reset_param.
	 */
	protected TextureObject solat_texture = null;
	
/**
 * When true, child_update shows the menu frame and resizes it to a fixed 0.75 height at y=0.15.
 */
public boolean autoplay_menu_visible = false;	
/**
 * play_duration is the seconds counter shown in the delay box; the num_* fields place the numeric
 * marker.
 */
public float num_w=0, num_h=0, num_x=0, num_y=0, play_duration=0;
/**
 * Screen-height fractions for the two quran_sura sprites.
 */
public float h1=0, h2=0;
/**
 * Place the end marker, in the same units as the num_* fields.
 */
public float num_xx=0, num_yy=0, num_ww=0, num_hh=0;

	/**
	 * Posts messages 910 and 204, then looks up the text for the current verse and posts it as
	 * message 202 whose obj is a JSONArray holding one object with quran, SuraID, AyahID, AyahText
	 * and Translation. Each of the three VerseID branches posts exactly one 202 message.
	 */
	public void reinit() {
		
		Message msg = new Message();
		msg.what = 910;
		this.mMsgHandler.sendMessage(msg);
		
		msg = new Message();
		msg.what = 204;
		this.mMsgHandler.sendMessage(msg);
		
		SQLiteDatabase db = mOpenHelper.getReadableDB();
		
		// This local hides the jso field, so the verse data never touches the draw_param JSON.
		JSONObject jso = new JSONObject();
		String lang_use = mOpenHelper.get_meta_data("quranic", "lang_use");
		// 200 is the translation DatabaseID used when lang_use is empty; a non-numeric value makes
		// Integer.valueOf throw NumberFormatException, which the JSONException handler below does
		// not catch.
		int use_lang = 200;
		if ( lang_use.length() > 0 )
			use_lang = Integer.valueOf(lang_use);
		try {
				jso.put("quran", true);
				jso.put("SuraID", suraID);
				jso.put("AyahID", this.VerseID);
				Log.d("surface", "v:"+VerseID);
				// A negative VerseID, including the initial -1, shows the auzubillah string with
				// the translation row for sura 1 verse 0, or the seek_refuge string when that row
				// is absent.
				if ( VerseID < 0 ) {
					jso.put("AyahText", this.mContext.getResources().getString(R.string.auzubillah));
					Cursor c = db.rawQuery("Select AyahText from quran where DatabaseID='"+use_lang+"' and SuraID='1' and VerseID='0'", null);
					if (c.moveToFirst()) {
						jso.put("Translation", c.getString(c.getColumnIndex("AyahText")));
						msg = new Message();
						msg.what = 202;
						JSONArray arr = new JSONArray();
						arr.put(jso);
						msg.obj=arr;
						this.mMsgHandler.sendMessage(msg);
					} else {
						jso.put("Translation", this.mContext.getResources().getString(R.string.seek_refuge));
						msg = new Message();
						msg.what = 202;
						JSONArray arr = new JSONArray();
						arr.put(jso);
						msg.obj=arr;
						this.mMsgHandler.sendMessage(msg);
					}
					c.close();
				}
				else if ( VerseID > 0 ) {
					// Positive VerseID: the main text comes from DatabaseID 1 and the translation
					// from use_lang; if the first row is missing, AyahText is simply left out, and
					// a missing translation becomes an empty string.
					Cursor c = db.rawQuery("Select AyahText from quran where DatabaseID='"+1+"' and SuraID='"+(this.suraID)+"' and VerseID='"+(VerseID)+"'", null);
					if (c.moveToFirst()) {
						jso.put("AyahText", c.getString(c.getColumnIndex("AyahText")));
					}
					c.close();
					c = db.rawQuery("Select AyahText from quran where DatabaseID='"+use_lang+"' and SuraID='"+(this.suraID)+"' and VerseID='"+(VerseID)+"'", null);
					if (c.moveToFirst()) {
						jso.put("Translation", c.getString(c.getColumnIndex("AyahText")));
						msg = new Message();
						msg.what = 202;
						JSONArray arr = new JSONArray();
						arr.put(jso);
						msg.obj=arr;
						this.mMsgHandler.sendMessage(msg);
					} else {
						jso.put("Translation", "");
						msg = new Message();
						msg.what = 202;
						JSONArray arr = new JSONArray();
						arr.put(jso);
						msg.obj=arr;
						this.mMsgHandler.sendMessage(msg);
					}
					c.close();
				}
				else {
					// VerseID of zero shows the bismillah string with the translation row for sura
					// 1 verse 1.
					jso.put("AyahText", this.mContext.getResources().getString(R.string.bismillah));
					Cursor c = db.rawQuery("Select AyahText from quran where DatabaseID='"+use_lang+"' and SuraID='1' and VerseID='1'", null);
					if (c.moveToFirst()) {
						jso.put("Translation", c.getString(c.getColumnIndex("AyahText")));
						msg = new Message();
						msg.what = 202;
						JSONArray arr = new JSONArray();
						arr.put(jso);
						msg.obj=arr;
						this.mMsgHandler.sendMessage(msg);
					} else {
						jso.put("Translation", "");
						msg = new Message();
						msg.what = 202;
						JSONArray arr = new JSONArray();
						arr.put(jso);
						msg.obj=arr;
						this.mMsgHandler.sendMessage(msg);
					}
					c.close();
				}
			} catch (JSONException e) {
			}
	}
	
	/**
	 * Adds a solat_texture sprite whose source region is taken as-is from the named entry of the
	 * draw_param JSON; if the key is absent the exception is swallowed and nothing is added.
	 */
	void setup_solat(JSONObject jso_updown, String str) {
		try {
			JSONObject jso_ud = jso_updown.getJSONObject(str);
			if ( jso_ud != null ) {

				BitmapTexture tex = new BitmapTexture(null, "");
				// optInt gives 0 for any missing field, so a partial entry yields a zero-sized or
				// origin-based region.
				tex.s_x = jso_ud.optInt("x");
				tex.s_y = jso_ud.optInt("y");
				tex.s_w = jso_ud.optInt("w");
				tex.s_h = jso_ud.optInt("h");
				tex.color = new float[] {1.0f, 1.0f, 1.0f, 1.0f};
				tex.mode = 5;
				tex.ServiceID = "solat_texture";
				tex.resource_file = false;
				tex.filename = "location.png";
				tex.z_order=3;
				tex.visible=true;
				tex.touch_filtered=false;
				bitmap_list.add(tex);
			}
		} catch (JSONException e) {
		}			
	}

	/**
	 * Countdown or count-up text set once a second and drawn into to_day every frame.
	 */
	public String CountUpDownTime = "";	
	public String ActiveAzanStr = "";
	public String ActiveAzanTime = "";
	/**
	 * Selects which text reinit loads: below zero, zero or above zero each take a different
	 * branch.
	 */
	public int VerseID = -1;
	public int suraID = 1;
	
	/**
	 * Clears solat_texture so child_update fetches it again from texture_list, then reloads the
	 * preference flags.
	 */
	@Override
	protected void reset_param() {
		Log.d("reset", "reset param");
		solat_texture=null;
		reloadsettings();
	}

	public void setting_setup(int type) {

	}
	DatabaseHandler mOpenHelper = null;

	public boolean AutoQuranJumaat =  true;
	public boolean forced_quran = false;
	
	/**
	 * Scales a ratio by the shorter screen side: on 1080x1920, get_pixel(0.13) = 140.4 pixels in
	 * either orientation.
	 */
	public float get_pixel(float ratio) {
		return ratio*(mScreenWidth<mScreenHeight?mScreenWidth:mScreenHeight);
	}

	/**
	 * Cleared by child_update once play_duration reaches zero or below in translation_only mode
	 * with delay on.
	 */
	public boolean isDelayed=false;

	@Override
	public void onPause() {
	}

	public void gen_Location() {

	}

	@Override
	public void Draw(float[] fa, long l, long elapsedMilliseconds) {
		
	}
}
