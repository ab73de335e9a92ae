/*
 * Renders an animated prayer-time clock on top of GLRenderer. init_texture first calls
 * gen_Location, which paints a texture atlas, saves it as location.png and stores each label's
 * pixel rectangle in the database; it then registers sprites that sample that atlas, and
 * setup_solat_type reads the rectangles back to place label sprites. Each frame, child_update
 * recalculates prayer times about once a second through DSolatCalc and chooses between counting up
 * from the previous prayer and counting down to the next. UpdateClock copies layout and colour
 * state into the SolatClock that draws it. onPause drops that SolatClock, and reset_param builds a
 * new one and reapplies the notification flags.
 */
package com.ixremex.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import com.bravivex.lib.BitmapTexture;
import com.bravivex.lib.DSolatCalc;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.GLClockDesign;
import com.bravivex.lib.GLRenderer;
import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.TextManager;
import com.bravivex.lib.TextObject;
import com.bravivex.lib.TextureObject;

import de.ailis.pherialize.MixedArray;
import de.ailis.pherialize.Pherialize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class GLWaktuSolat extends GLRenderer
{
    /**
     * Per-prayer notification switches. reloadsettings loads them from the Enable...AzanNotify
     * preferences and may clear some for the current weekday. init_texture and reset_param turn
     * them into each indicator sprite's colour and display_mode.
     */
    public boolean bTahajjudNotify = true;
    public boolean bSahurNotify = true;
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

    private boolean bEnableMondayAndThursdayOnly = false;
    public boolean azan_notify = true;
    private boolean prefDisableAzanFriday = false;
    private boolean prefDisableNotificationFriday = false;
    /**
     * GLT and GBT come from the LAT and LONG preferences, and GMT from GMT2. child_update copies
     * GLT, GBT and GMT into solatcalc before every recalculation, while HGT is only loaded.
     */
    public double GBT, GLT, GMT, HGT;
    /**
     * Time in milliseconds of the last posted 306 message. surface_changed and setup_source_coor
     * both compare against it and update it, so neither path posts 306 within 1000 ms of the
     * other.
     */
    public long last_surface_changed = 0;
    private String language = "english";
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
    public boolean clock_theme_enabled = false;
    private boolean bMuteAzan = false;
    private boolean bMuteSubuh = false;
    private boolean bMuteZohor = false;
    private boolean bMuteAsar = false;
    private boolean bMuteMaghrib = false;
    private boolean bMuteIsyak = false;
    private boolean media_stop = false;
    private boolean ImsakEnabled = true;
    public boolean pref24hrFormat = true;
    public boolean prefEnglish = true;
    public boolean prefAntiClockWise = false;
    public boolean draw_second_hand = false;
    public boolean prefInnerClockBackGnd = true;
    /**
     * Set by reloadsettings and reset_param. The next once-a-second tick in child_update clears it
     * and calls solatcalc.get_imp_dates.
     */
    private boolean recalc_imp_date = false;
    public DSolatCalc solatcalc = null;
    public boolean gen_old_solat_time = false;
    public boolean setting_locked = false;
    private int second = 0;
    /**
     * Milliseconds accumulated from frame deltas. child_update recalculates once it reaches 1000
     * and then resets it to zero, dropping any overshoot beyond 1000.
     */
    float solat_lapse = 0;
    public String waktustr = "";
    public SolatClock solatclock = null;
    /**
     * Seconds since the display-speed cycle restarted. UpdateClock maps each 10 second band to a
     * display_speed of 0 to 3 and resets the counter at 40 seconds.
     */
    public float next_time_lapsed = 0f;
    public float display_mode_4_lapsed = 0f;
    public String locality ="Wait...";
    public boolean action_ball_enabled = false;
    public boolean auto_ringer_silent_enable = false;
    public boolean bDisplaySilentModeTimeLapse = true;
    /**
     * End of the auto-silent period, in the same milliseconds as System.currentTimeMillis, parsed
     * from the RingerSilentDurationLimit ringer value. child_update counts down to it and ends
     * silent mode once it is reached.
     */
    public double RingerSilentDuration = 0d;
    /**
     * True while a silent-mode countdown is being shown. UpdateClock then holds display_speed at
     * 0, and the value is handed to solatclock every frame.
     */
    boolean bSilentMode = false;
    double lapse_time = 0;
    /**
     * Set by child_update when under 5 minutes remain before certain next prayers. While it is
     * true, UpdateClock switches display_mode to 3 and restores the saved mode once it clears.
     */
    boolean forced_mode = false;
    /**
     * Once true, setup_source_coor stops trying to post message 306 for an active azan string.
     * Nothing in this class sets it back to false.
     */
    public boolean back_posted = false;
    /**
     * Pixel values for the second, minute and hour hand textures. set_clock_theme takes them from
     * the theme's *_p entries, or falls back to 55, 150 and 84, which are also the values
     * init_texture sets.
     */
    public float second_pixel = 0f;
    public float minute_pixel = 0f;
    public float hour_pixel = 0f;
    /**
     * RGBA colours with each channel in the 0 to 1 range. set_clock_theme fills them from theme
     * hex strings, and UpdateClock copies them into solatclock every frame. Fields that start as
     * null stay null until a theme supplies a value.
     */
    public float[] theme_color = null;
    public float[] theme_color2 = null;
    public float[] fore_color = null;
    public float[] solat_time_color = {0.85f, 0.85f, 0.0f, 0.95f};
    public float[] solat_type_color = {0.0f, 0.95f, 0.15f, 0.28f};
    public float[] next_notification_status = {0.45f, 0.45f, 0.45f, 0.45f};
    public float[] hour_color = null;
    public float[] minute_color = null;
    public float[] second_color = null;
    public boolean doSnapshot = false;
    public boolean inner_label_ontop = false;
    /**
     * Vertical atlas position just below the locality text, computed by gen_Location as 1201 plus
     * that text's layout height. The rounded badge is drawn there, and UpdateClock passes the
     * value to solatclock.
     */
    public float yy_offset = 0f;
    /**
     * Translated words for one day and for several days. They are set as a side effect of
     * get_language and copied into solatclock on every frame.
     */
    private String day_string = "";
    private String days_string = "";
    /**
     * Display mode saved while forced_mode overrides it. A value of -1 means nothing is saved,
     * which lets UpdateClock save exactly once per forced period.
     */
    private int old_display_mode = -1;
    public boolean action_ball_visible = true;
    /**
     * Atlas size in pixels. gen_Location sets it to the 1080 by 1600 canvas, and child_update
     * passes it to solatclock every frame.
     */
    private float texture_h = 1f;
    private float texture_w = 1f;
    DatabaseHandler mOpenHelper = null;
    /**
     * Label rectangles parsed from the draw_param metadata by setup_solat_type. While it is null,
     * child_update neither calls setup_source_coor nor sets ActiveAzanStr.
     */
    JSONObject jso = null;

    /**
     * Settings are loaded during construction so the notify flags already hold their stored values
     * when init_texture builds sprites. mOpenHelper must be assigned before reloadsettings,
     * because reloadsettings reads ringer metadata through it.
     */
    public GLWaktuSolat(Context context, boolean action_ball)
    {
        super(context);

        this.action_ball_enabled = action_ball;

        mOpenHelper = BravivexApplication.getHelper(context);

        reloadsettings();
    }

    /**
     * Reads a flag from the ringer metadata group, encoding the default as "1" or "0". Only the
     * exact stored string "1" yields true, so any other text, such as "true", reads as false.
     */
    boolean getBoolean(String key, boolean def_value)
    {
        String desc = "0";
        if(def_value)
            desc = "1";

        String retval = mOpenHelper.get_meta_data("ringer", key, desc);

        if(retval.equals("1"))
            return true;

        return false;
    }

    /**
     * Writes the flag as "1" or "0" in the ringer group, the same encoding that getBoolean expects
     * when reading it back.
     */
    void putBoolean(String key, boolean val)
    {
        if(val)
            mOpenHelper.save_meta_data("ringer", key, "1");
        else
            mOpenHelper.save_meta_data("ringer", key, "0");

    }

    /**
     * String counterparts of the boolean helpers, using the same ringer group. reloadsettings
     * parses RingerSilentDurationLimit from getString, with "0" as the default.
     */
    void putString(String key, String val)
    {
        mOpenHelper.save_meta_data("ringer", key, val);
    }

    String getString(String key, String def_value)
    {
        return mOpenHelper.get_meta_data("ringer", key, def_value);
    }

    /**
     * The SolatClock is discarded after the base pause, and reset_param is where a new one is
     * created. child_update only touches the clock inside its null checks until then.
     */
    @Override
    public void onPause()
    {
        super.onPause();

        solatclock = null;
    }

    /**
     * Refreshes every setting from two stores. Most come from the default SharedPreferences, while
     * ringer_silent, RingerSilentDurationLimit, ImsakEnabled and AZANNOTIFY come from the ringer
     * metadata through getBoolean and getString. It ends by requesting an important-date
     * recalculation on the next tick.
     */
    @Override
    public void reloadsettings()
    {
        SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());

        String day = "";

        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. The English day name chosen below
        // becomes the suffix of the per-day preference keys.
        Calendar now = Calendar.getInstance();

        int c_day = now.get(Calendar.DAY_OF_WEEK);

        auto_ringer_silent_enable = getBoolean("ringer_silent", false);
        bDisplaySilentModeTimeLapse = prefs.getBoolean("bDisplaySilentModeTimeLapse", true);

        // A stored value that is not numeric makes Double.valueOf throw NumberFormatException. The
        // default "0" lies in the past, so when silent mode is enabled, child_update ends it on
        // its next tick.
        RingerSilentDuration = Double.valueOf(getString("RingerSilentDurationLimit", "0"));

        // Coordinates are stored as strings, parsed with Float.valueOf and then widened to double.
        // Without stored values they default to latitude 3.1597, longitude 101.7, height 0 and a
        // GMT offset of 8.
        GLT = Float.valueOf(prefs.getString("LAT", "3.1597"));
        GBT = Float.valueOf(prefs.getString("LONG", "101.7"));
        HGT = Float.valueOf(prefs.getString("HEIGHT2", "0"));
        GMT = Float.valueOf(prefs.getString("GMT2", "8"));

        // display_mode selects the layout branch in UpdateClock. The value 4 also drives the
        // once-a-minute 304 message in child_update.
        disp_mode = prefs.getBoolean("disp_mode", false);
        display_mode  = prefs.getInt("display_mode", 0);

        if(2==c_day)
            day = "Monday";
        else if(3==c_day)
            day = "Tuesday";
        else if(4==c_day)
            day = "Wednesday";
        else if(5==c_day)
            day = "Thursday";
        else if(6==c_day)
            day = "Friday";
        else if(7==c_day)
            day = "Saturday";
        else if(1==c_day)
            day = "Sunday";

        // setting_locked defaults to true. init_texture uses it to label the lock_setting sprite
        // LOCK or UNLOCK and to pick its colours.
        setting_locked = prefs.getBoolean("setting_locked", true);
        ImsakEnabled = getBoolean("ImsakEnabled",true);
        media_stop = prefs.getBoolean("MEDIA_STOP",false);
        pref24hrFormat = prefs.getBoolean("pref24hrFormat",true);
        prefEnglish = prefs.getBoolean("prefEnglish",true);

        bMuteTahajjud = prefs.getBoolean("bMuteTahajjud",false);
        bMuteSahur = prefs.getBoolean("bMuteSahur",false);
        bMutePreImsak = prefs.getBoolean("bMutePreImsak",false);
        bMutePreSubuh = prefs.getBoolean("bMutePreSubuh",false);
        bMuteSyuruk = prefs.getBoolean("bMuteSyuruk",false);
        bMuteDhuha = prefs.getBoolean("bMuteDhuha",false);
        bMutePreZohor = prefs.getBoolean("bMutePreZohor",false);
        bMutePreAsar = prefs.getBoolean("bMutePreAsar",false);
        bMutePreMaghrib = prefs.getBoolean("bMutePreMaghrib",false);
        bMutePreIsyak = prefs.getBoolean("bMutePreIsyak",false);
        bMuteSubuh = prefs.getBoolean("bMuteSubuh",false);
        bMuteZohor = prefs.getBoolean("bMuteZohor",false);
        bMuteAsar = prefs.getBoolean("bMuteAsar",false);
        bMuteMaghrib = prefs.getBoolean("bMuteMaghrib",false);
        bMuteIsyak = prefs.getBoolean("bMuteIsyak",false);
        bMuteAzan = prefs.getBoolean("bMuteAzan",false);
        bMutePreAzan = prefs.getBoolean("bMutePreAzan",false);

        // These are the base notify flags. The per-day checks that follow can only turn a flag
        // off, never on.
        bTahajjudNotify = prefs.getBoolean("EnableTahajjudAzanNotify", true);
        bSahurNotify = prefs.getBoolean("EnableSahurAzanNotify", true);
        bImsakEarlyNotify = prefs.getBoolean("EnablePreImsakAzanNotify", false);
        bSubuhEarlyNotify = prefs.getBoolean("EnablePreSubuhAzanNotify", true);
        bSubuhNotify = prefs.getBoolean("EnableSubuhAzanNotify", true);
        bDhuhaNotify = prefs.getBoolean("EnableDhuhaAzanNotify", true);
        bSyurukNotify = prefs.getBoolean("EnableSyurukAzanNotify", true);
        bZohorEarlyNotify = prefs.getBoolean("EnablePreZohorAzanNotify", true);
        bZohorNotify = prefs.getBoolean("EnableZohorAzanNotify", true);
        bAsarEarlyNotify = prefs.getBoolean("EnablePreAsarAzanNotify", true);
        bAsarNotify = prefs.getBoolean("EnableAsarAzanNotify", true);
        bMaghribEarlyNotify = prefs.getBoolean("EnablePreMaghribAzanNotify", true);
        bMaghribNotify = prefs.getBoolean("EnableMaghribAzanNotify", true);
        bIsyakEarlyNotify = prefs.getBoolean("EnablePreIsyakAzanNotify", true);
        bIsyakNotify = prefs.getBoolean("EnableIsyakAzanNotify", true);

        // A prayer is silenced for today only when both its prefDaily key and its prefDisableAzan
        // key for today are true. On a Friday, for example, Zohor needs both prefDailyZohorFriday
        // and prefDisableAzanZohorFriday.
        if(prefs.getBoolean("prefDailyTahajjud"+day,false)&&prefs.getBoolean("prefDisableAzanTahajjud"+day,false))
            bTahajjudNotify = false;

        if(prefs.getBoolean("prefDailySahur"+day,false)&&prefs.getBoolean("prefDisableAzanSahur"+day,false))
            bSahurNotify = false;

        if(prefs.getBoolean("prefDailySubuh"+day,false)&&prefs.getBoolean("prefDisableAzanSubuh"+day,false))
            bSubuhNotify = false;

        if(prefs.getBoolean("prefDailySyuruk"+day,false)&&prefs.getBoolean("prefDisableAzanSyuruk"+day,false))
            bSyurukNotify = false;

        if(prefs.getBoolean("prefDailyDhuha"+day,false)&&prefs.getBoolean("prefDisableAzanDhuha"+day,false))
            bDhuhaNotify = false;

        if(prefs.getBoolean("prefDailyZohor"+day,false)&&prefs.getBoolean("prefDisableAzanZohor"+day,false))
            bZohorNotify = false;

        if(prefs.getBoolean("prefDailyAsar"+day,false)&&prefs.getBoolean("prefDisableAzanAsar"+day,false))
            bAsarNotify = false;

        if(prefs.getBoolean("prefDailyMaghrib"+day,false)&&prefs.getBoolean("prefDisableAzanMaghrib"+day,false))
            bMaghribNotify = false;

        if(prefs.getBoolean("prefDailyIsyak"+day,false)&&prefs.getBoolean("prefDisableAzanIsyak"+day,false))
            bIsyakNotify = false;

        if(prefs.getBoolean("prefDailyPreImsak"+day,false)&&prefs.getBoolean("prefDisableAzanPreImsak"+day,false))
            bImsakEarlyNotify = false;

        if(prefs.getBoolean("prefDailyPreSubuh"+day,false)&&prefs.getBoolean("prefDisableAzanPreSubuh"+day,false))
            bSubuhEarlyNotify = false;

        if(prefs.getBoolean("prefDailyPreZohor"+day,false)&&prefs.getBoolean("prefDisableAzanPreZohor"+day,false))
            bZohorEarlyNotify = false;

        if(prefs.getBoolean("prefDailyPreAsar"+day,false)&&prefs.getBoolean("prefDisableAzanPreAsar"+day,false))
            bAsarEarlyNotify = false;

        if(prefs.getBoolean("prefDailyPreMaghrib"+day,false)&&prefs.getBoolean("prefDisableAzanPreMaghrib"+day,false))
            bMaghribEarlyNotify = false;

        if(prefs.getBoolean("prefDailyPreIsyak"+day,false)&&prefs.getBoolean("prefDisableAzanPreIsyak"+day,false))
            bIsyakEarlyNotify = false;

        bEnableMondayAndThursdayOnly = prefs.getBoolean("bEnableMondayAndThursdayOnly", true);

        // azan_notify comes from the ringer metadata rather than SharedPreferences. child_update
        // copies it into solatclock on every frame.
        azan_notify = getBoolean("AZANNOTIFY", true);
        prefDisableAzanFriday = prefs.getBoolean("prefDisableAzanFriday", false);
        prefDisableNotificationFriday = prefs.getBoolean("prefDisableNotificationFriday", false);
        prefAntiClockWise = prefs.getBoolean("prefAntiClockWise", false);
        draw_second_hand = prefs.getBoolean("prefSecondNeedle", true);
        prefInnerClockBackGnd = prefs.getBoolean("prefInnerClockBackGnd", false);

        // This forces solatcalc.get_imp_dates to run on the next once-a-second tick, so the
        // important-date data is rebuilt after a settings reload.
        recalc_imp_date= true;
    }

    // days from the current hijri date, counting odd months as 30 days and even months as 29
    int calc2day(int day, int month)
    {
        // solatcalc must already be set, because its h_m and h_d are the starting point of the
        // count.
        int h_day=0;
        int h_m = solatcalc.h_m;
        int h_d = solatcalc.h_d;

        // A target in the current month counts only the days still ahead, giving 0 for today or
        // any earlier day. With h_m 3 and h_d 10, day 5 of month 5 gives 30-10 for month 3, 29 for
        // month 4 and 5 more, which is 54.
        if(month >= h_m)
        {
            if(month==h_m)
            {
                if(day>h_d)
                    h_day = day - h_d;
            }
            else
            {
                for(int i=h_m; i<month;i++)
                {
                    int days = 29;

                    if( i % 2 == 1)
                        days = 30;

                    if(i==h_m)
                        days = days - h_d;

                    h_day = h_day + days;
                }

                h_day = h_day + day;
            }

        }
        else
        {
            // An earlier month means the target falls after month 12. The method adds the rest of
            // the current month, the months up to 12, months 1 to month-1 and then the day. With
            // h_m 11, h_d 20 and day 5 of month 2, that is 10 + 29 + 30 + 5 = 74.
            for(int i=h_m; i<=12;i++)
            {
                int days = 29;

                if( i % 2 == 1)
                    days = 30;

                if(i==h_m)
                    days = days - h_d;

                h_day = h_day + days;
            }

            for(int i=1; i<month;i++)
            {
                int days = 29;

                if( i % 2 == 1)
                    days = 30;

                h_day = h_day + days;
            }

            h_day = h_day + day;
        }

        return h_day;
    }

    /**
     * Moves the solat_type sprite onto the atlas rectangle of the named prayer's label, using the
     * rectangles held in jso. Prayer names are mapped to JSON keys: Zohor becomes jumaat on a
     * Friday, and any unmatched name falls through to isyak.
     */
    void setup_source_coor(String waktu)
    {
        String waktu2 = "";

        if(waktu.equals("Tahajjud"))
            waktu2 = "tahajud";
        else if(waktu.equals("Sahur"))
            waktu2 = "sahur";
        else if(waktu.equals("Imsak"))
            waktu2 = "imsak";
        else if(waktu.equals("Subuh"))
            waktu2 = "fajr";
        else if(waktu.equals("Syuruk"))
            waktu2 = "syuruk";
        else if(waktu.equals("Dhuha"))
            waktu2 = "dhuha";
        else if(waktu.equals("Zohor"))
        {
            Calendar calendar = Calendar.getInstance();
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

            if(Calendar.FRIDAY == dayOfWeek)
                waktu2 = "jumaat";
            else
                waktu2 = "zohor";
        }
        else if(waktu.equals("Asar"))
            waktu2 = "asar";
        else if(waktu.equals("Maghrib"))
            waktu2 = "maghrib";
        else
            waktu2 = "isyak";

        try {
            // getJSONObject throws instead of returning null. A missing key therefore skips the
            // whole update, including the 306 post and the waktustr copy, and the sprite keeps its
            // last position.
            JSONObject row = jso.getJSONObject(waktu2);

            if(row != null && solatclock.solat_type != null)
            {
                // The pixel rectangle is divided by the sprite's s_width and s_height, and s_w and
                // s_h receive the right and bottom edges (x+w, y+h) rather than sizes. For x 403
                // and w 250, the horizontal pair is 403/s_width and 653/s_width.
                solatclock.solat_type.s_x = row.optInt("x") / solatclock.solat_type.s_width;
                solatclock.solat_type.s_y = row.optInt("y") /  solatclock.solat_type.s_height ;
                solatclock.solat_type.s_w = (row.optInt("x")+ row.optInt("w")) / solatclock.solat_type.s_width;
                solatclock.solat_type.s_h = (row.optInt("h")+ row.optInt("y")) /  solatclock.solat_type.s_height ;

                // Posts 306 when an active prayer string is set, at most once while back_posted
                // stays true. back_posted is set before the 1000 ms throttle check, so an attempt
                // the throttle suppresses is not retried from here.
                if (solatclock.ActiveAzanStr.length() > 0 && !back_posted) {
                    back_posted = true;
                    Log.d("resume","back_posted:true message:306");
                    long gl_curr = System.currentTimeMillis();
                    long l_diff = gl_curr - last_surface_changed;
                    if (l_diff > 1000) {
                        last_surface_changed = gl_curr;
                        PostMessage(306);
                    }
                }

                solatclock.waktustr = waktustr;
            }

        } catch (JSONException e) {

        }
    }

    /**
     * Pushes this renderer's frame state into solatclock, chooses the clock's scale and position
     * for the current mode, derives a display speed from elapsed time and then calls
     * solatclock.Update. Positions are screen fractions: x_pos = (1 - overall_scale * wpix /
     * mScreenWidth) / 2 centres the clock, so a clock taking half the width gets x_pos 0.25.
     */
    void UpdateClock(TextManager tm, long dt)
    {
        if(solatcalc == null)
            return;

        // These assignments run on every frame, so values changed by set_clock_theme, gen_Location
        // or a settings reload reach the clock on the next frame.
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

        // dt is in milliseconds, so dividing by 1000 accumulates seconds for the display_speed
        // bands below.
        next_time_lapsed = next_time_lapsed + dt / 1000f;

        // In zikr mode the clock shrinks to 0.4 scale near the top, while the zikr view grows to
        // 0.85 scale and is centred horizontally at y 0.
        if(solatclock.zikr_started)
        {
            solatclock.top_margin = ( solatclock.overall_scale * solatclock.wpix / mScreenHeight) / 2f;

            solatclock.overall_scale = 0.4f;

            solatclock.x_pos = ( 1f - ( solatclock.overall_scale * solatclock.wpix / mScreenWidth ) ) / 2f;

            solatclock.overall_zikr_scale = 0.85f;

            solatclock.y_zikr_pos = 0f;

            solatclock.x_zikr_pos = ( 1f -  ( solatclock.overall_zikr_scale * solatclock.wpix / mScreenWidth ) ) / 2f;
        }

        else
        {
            // Outside zikr mode, the zikr view shrinks to 0.05 scale at half height, and the clock
            // defaults to 0.8 scale, centred, with a 0.09 top margin. The display_mode branches
            // below override this default only when solatclock.disp_mode is not null.
            solatclock.overall_zikr_scale = 0.05f;
            solatclock.x_zikr_pos = ( 1f -  ( solatclock.overall_zikr_scale * solatclock.wpix / mScreenWidth ) ) / 2f;
            solatclock.top_margin = 0.09f;
            solatclock.y_zikr_pos = 0.5f;
            solatclock.overall_scale = 0.8f;
            solatclock.x_pos = ( 1f - ( solatclock.overall_scale * solatclock.wpix / mScreenWidth ) ) / 2f;

            if(solatclock.disp_mode != null)
            {
                // Mode 1 uses a 0.6 scale and right-aligns the clock, leaving 0.095 of the screen
                // width as the right margin.
                if(solatclock.display_mode == 1)
                {
                    solatclock.overall_scale = 0.6f;
                    solatclock.top_margin = 0.15f;
                    solatclock.x_pos = 1f - (solatclock.overall_scale * solatclock.wpix / mScreenWidth + 0.095f);
                }
                else if(solatclock.display_mode == 2)
                {
                    solatclock.top_margin = 0.09f;
                    solatclock.overall_scale = 0.8f;
                }

                else if(solatclock.display_mode == 3)
                {
                    // Mode 3 is a small 0.335 clock, right-aligned with the same 0.095 margin.
                    // UpdateClock also forces this mode while forced_mode is set.
                    solatclock.overall_scale = 0.335f;
                    solatclock.top_margin = 0.15f;
                    solatclock.x_pos = 1f - (solatclock.overall_scale * solatclock.wpix / mScreenWidth + 0.095f);
                }

                else if(solatclock.display_mode == 4)
                {
                    // Mode 4 accumulates its own seconds. By default it shrinks the clock to 0.001
                    // scale and moves it to negative coordinates; only the styles listed below,
                    // and only when solat_old_display exists, get a visible clock.
                    display_mode_4_lapsed += dt / 1000f;

                    solatclock.overall_scale = 0.001f;
                    solatclock.top_margin = -0.25f;
                    solatclock.x_pos = -0.2f;
                    
                    if(solatclock.solat_old_display != null)
                    {
                        // these display styles keep a small centred clock
                        switch (solatclock.display_style)
                        {
                            case 2:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                            case 12: {
                                // For these styles the clock has a 0.4 scale and is centred at
                                // 0.425 down the screen. That gives a top margin of 0.425 - 0.2 =
                                // 0.225 and an x of 0.5 - 0.2 = 0.3.
                                solatclock.overall_scale = 0.4f;
                                solatclock.top_margin = 0.425f - solatclock.overall_scale / 2f;
                                solatclock.x_pos = 0.5f - solatclock.overall_scale / 2f;

                                break;
                            }
                        }
                    }
                }
            }
        }

        // The speed steps up every 10 seconds and wraps after 40. At 25 s the speed is 2; at 40 s
        // the counter resets and the speed returns to 0.
        int display_speed = 0;

        if(next_time_lapsed<10f)
            display_speed = 0;
        else if(next_time_lapsed<20f)
            display_speed = 1;
        else if(next_time_lapsed<30f)
            display_speed = 2;
        else if(next_time_lapsed<40f)
            display_speed = 3;
        else
        {
            next_time_lapsed = 0f;
            display_speed = 0;
        }

        // Silent mode pins the speed at 0, whatever time has elapsed.
        if(bSilentMode)
            display_speed = 0;

        // The first forced frame saves the current mode, and only once, because of the -1 check.
        // Every forced frame then uses mode 3 at speed 0. The first frame after forced_mode clears
        // restores the saved mode and resets the marker to -1.
        if(forced_mode)
        {
            if(old_display_mode < 0)
                old_display_mode = display_mode;

            display_mode = 3;
            display_speed = 0;
        }
        else if(old_display_mode >= 0)
        {
            display_mode = old_display_mode;
            old_display_mode = -1;
        }

        // The calculator, speed and language flag are assigned last, just before Update, so the
        // clock draws with this frame's speed and forced state.
        solatclock.solatcalc = solatcalc;
        solatclock.mode = display_speed;
        solatclock.prefEnglish = prefEnglish;
        solatclock.forced_mode = forced_mode;
        solatclock.Update(tm, dt);
    };

    /**
     * Per-frame hook from GLRenderer. When solatcalc is set, it forwards display settings to
     * solatclock every frame. Once 1000 ms of frame time have built up, it recalculates prayer
     * times, picks the active prayer, refreshes the time texts and updates the silent-mode
     * countdown, and it then calls UpdateClock.
     */
    @Override
    protected void child_update(long millisecond, long dt)
    {
        if(solatcalc == null)
            return;

        solat_lapse = solat_lapse + dt;

        if(solatclock != null)
        {
            solatclock.display_mode = display_mode;
            solatclock.language = language;
            solatclock.azan_notify = azan_notify;
            solatclock.texture_h = texture_h;
            solatclock.texture_w = texture_w;
        }

        if(solat_lapse >= 1000)
        {
            solat_lapse = 0;
            // The calculator is driven by the frame timestamp, and the location values are pushed
            // in each time, so changes from reloadsettings apply on the next tick. alert_prior is
            // fixed at 10.
            solatcalc.mCalendar.setTimeInMillis(millisecond);
            solatcalc.calc_GLT = GLT;
            solatcalc.calc_GBT = GBT;
            solatcalc.GMT = GMT;
            solatcalc.alert_prior = 10d;
            solatcalc.Format24hr = pref24hrFormat;
            solatcalc.CalcSolatTime( prefEnglish, mContext,0,0,0, "waktusolat", false);

            // The important-date refresh runs after CalcSolatTime on the same tick, and only once
            // per request from reloadsettings or reset_param.
            if(recalc_imp_date)
            {
                recalc_imp_date = false;
                solatcalc.get_imp_dates();
            }

            // In display mode 4, each tick bumps a counter, and every 60 ticks, roughly once a
            // minute, message 304 is posted.
            if(solatclock != null && display_mode == 4)
            {
                second++;

                if(second >= 60){
                    second = 0;
                    PostMessage(304);
                }
            }

            waktustr = solatcalc.WaktuStr;

            if(solatclock != null)
            {
                // solatcalc.lapse_time is converted from seconds to minutes and compared with a 30
                // minute window, which shrinks to 0 when next_waktu is 2, 8 or 10. For example,
                // 900 seconds is 15 minutes and falls inside the 30 minute window.
                float diff_solat_time = 30f;

                if(solatcalc.next_waktu == 2)
                    diff_solat_time = 0f;
                if(solatcalc.next_waktu == 8)
                    diff_solat_time = 0f;
                if(solatcalc.next_waktu == 10)
                    diff_solat_time = 0f;

                double lapse_time_min = solatcalc.lapse_time / 60d;

                // Inside the window the clock shows LapseTimeSec, the LapseStr name and PrevTime.
                // If forced_mode was on, leaving it here posts message 309 once.
                if(lapse_time_min <= diff_solat_time)
                {
                    solatclock.CountUpDownTime = solatcalc.LapseTimeSec;

                    if(jso != null)
                    {
                        setup_source_coor(solatcalc.LapseStr);
                        solatclock.ActiveAzanStr = solatcalc.LapseStr;
                    }

                    if(forced_mode)
                        PostMessage(309);

                    forced_mode = false;
                    solatclock.ActiveAzanTime = solatcalc.PrevTime;
                }
                else
                {
                    // Outside the window, forced_mode is rebuilt from scratch on every tick. It
                    // turns on only when next_waktu is 2, 4, 5, 6 or 7 and time2solat is under 5
                    // minutes (300 seconds). The clock then counts down ToTimeSec towards WaktuStr
                    // at NextTime.
                    forced_mode = false;

                    if(solatcalc.next_waktu == 2 || solatcalc.next_waktu == 4 ||
                            solatcalc.next_waktu == 5 || solatcalc.next_waktu == 6
                            || solatcalc.next_waktu == 7)
                    {
                        double time2maghrib = solatcalc.time2solat / 60d;

                        if(time2maghrib < 5)
                            forced_mode = true;
                    }

                    solatclock.CountUpDownTime = solatcalc.ToTimeSec;

                    if(jso != null)
                    {
                        setup_source_coor(solatcalc.WaktuStr);
                        solatclock.ActiveAzanStr = solatcalc.WaktuStr;
                    }

                    solatclock.ActiveAzanTime = solatcalc.NextTime;
                }
            }

            // These keys match the TextObjects created in init_texture, and all of them are
            // rewritten on every tick.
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

            // The countdown runs only when both the ringer flag and the display preference are on.
            // Once the end time has passed, both flags are cleared and message 309 is posted, and
            // the countdown stays off until reloadsettings reads the ringer flag again.
            if(auto_ringer_silent_enable && bDisplaySilentModeTimeLapse)
            {
                double current_time_milli = System.currentTimeMillis();

                if(RingerSilentDuration <= current_time_milli)
                {
                    auto_ringer_silent_enable = false;
                    bSilentMode = false;

                    PostMessage(309);
                }
                else
                {
                    bSilentMode = true;

                    // lapse_time holds the remaining seconds. For 3725.4 s: hours =
                    // floor(3725.4/3600) = 1 and total minutes = 62, so the minutes shown are 62 -
                    // 60 = 2, and the seconds are 3725.4 - (3600 + 60*2) = 5.4, truncated to 5.
                    lapse_time = (RingerSilentDuration - current_time_milli) / 1000d;

                    double time_hour = Math.floor(lapse_time / 3600f);
                    String str_hour = String.valueOf((int)time_hour);

                    // Single-digit parts get a leading zero, so the example above reads 01:02:05.
                    if(str_hour.length()==1)
                    {
                        str_hour = "0" + String.valueOf((int)time_hour);
                    }

                    double time_min = Math.floor(lapse_time / 60f);
                    double time_sec = lapse_time - (time_hour * 60 * 60 + 60 * (time_min - time_hour * 60));

                    String str_min = String.valueOf((int)(time_min-time_hour*60));
                    String str_sec = String.valueOf((int)time_sec);

                    if(str_sec.length()==1)
                    {
                        str_sec = "0" + String.valueOf((int)time_sec);
                    }

                    if(str_min.length()==1)
                    {
                        str_min = "0" + String.valueOf((int)(time_min-time_hour*60));
                    }

                    String format;

                    format = str_hour + ":" + str_min + ":" + str_sec;

                    // Leading zero parts are dropped: 65 s left builds 00:01:05, which is
                    // shortened to 01:05, and 9 s left shows only 09.
                    if(str_hour.equals("00"))
                    {
                        format = str_min + ":" + str_sec;

                        if(str_min.equals("00"))
                            format =  str_sec;
                    }

                    tm.putText("silent_mode_lapse",  format);
                }
            }
            else
                bSilentMode = false;

        }

        // bSilentMode is handed over on every frame, not just on ticks, so the clock always sees
        // the state from the last tick.
        solatclock.bSilentMode = bSilentMode;
        UpdateClock(tm,dt);
    }

    /**
     * Returns the clock-face image file. If the serialized clock_theme/theme_data has a filename
     * entry, the result is clock_theme/<filename> on the external path, without checking that the
     * file exists. Otherwise the clock_theme folder is created if missing and
     * clock_theme/watch_style_1.png is returned; gen_Location falls back to the bundled drawable
     * when that file is missing.
     */
    public File get_clock_theme()
    {
        File mExtSDCardPath = BravivexApplication.get_external_path();

        MixedArray ma2 = null;
        String theme_str = mOpenHelper.get_meta_data("clock_theme", "theme_data");

        if(theme_str.length()>0)
        {
            if(theme_str.length()>0)
            {
                ma2 = Pherialize.unserialize(theme_str).toArray();

                if(ma2 != null && ma2.containsKey("filename"))
                {
                    String filename = ma2.getString("filename");

                    File fout = new File(mExtSDCardPath , "clock_theme/" + filename);

                    return fout;
                }
            }
        }

        File fout = new File(mExtSDCardPath , "clock_theme");

        if(!fout.exists())
            fout.mkdir();

        fout = new File(mExtSDCardPath , "clock_theme/watch_style_1.png");

        return fout;
    }

    /**
     * Looks up desc in the language JSON and returns the translation, or desc itself when the key
     * is absent or the object is null. As a side effect it refreshes day_string and days_string
     * from the day and days keys, defaulting to the English words; a null object leaves both
     * unchanged. Callers upper-case the result themselves.
     */
    String get_language(JSONObject language, String desc, boolean toupper2)
    {
        String target = desc;

        if(language != null)
        {
            if(language.has("day"))
                day_string = language.optString("day");
            else
                day_string = "day";

            if(language.has("days"))
                days_string = language.optString("days");
            else
                days_string = "days";

            if(language.has(target))
                target = language.optString(target);

            return target;
        }

        Log.d("actif", "get_language= null");

        return target;
    }

    /**
     * Draws a one-line layout onto the shared atlas canvas at (shift_width, shift_height) and
     * returns where it landed. x is the line's left offset plus 1 plus shift_width, y is
     * shift_height, h is the layout height, w is the first line's width, and size is the text_size
     * argument. The canvas is restored afterwards so the translation does not affect later
     * drawing.
     */
    JSONObject draw_solat_type(StaticLayout sl, String type, JSONObject imp_text, Canvas c2, Paint paint, int shift_height, int text_size, int shift_width)
    {

        c2.save();
        c2.translate(shift_width, shift_height);
        sl.draw(c2);
        c2.restore();

        int h = sl.getHeight();
        float w = sl.getLineWidth(0);

        JSONObject parent = null;

        try {
            parent = new JSONObject();

            int x_2 = (int)sl.getLineLeft(0) + 1 + shift_width;

            parent.put("x", x_2);
            parent.put("y", shift_height);
            parent.put("h", h);
            parent.put("w", w);
            parent.put("size", text_size);

            Log.i(type, parent.toString());
        } catch (JSONException e) {
        }

        return parent;
    }

    /**
     * Builds the 1080 by 1600 atlas that most sprites sample and saves it as location.png on the
     * external path. The clock face goes at (0,0), crops of imp_images go at (500,0), (900,0),
     * (900,200), (990,200), (0,400) and (400,800), and ring text goes at (0,800). Translated
     * labels flow from (401,400), and the locality line sits at y 1200. solatcalc must be set
     * beforehand.
     */
    public void gen_Location()
    {
        Log.d("resume","generate_location");

        File fout = get_clock_theme();

        Bitmap canvasBitmap = Bitmap.createBitmap(1080, 1600, Bitmap.Config.ARGB_8888);
        Canvas rawMapImp = new Canvas(canvasBitmap);

        Bitmap mbitmap = null;

        // Without a theme file, the first 400 by 400 pixels of the bundled watch_style_1 drawable
        // are used. A theme file that fails to decode takes the same path, while a decoded theme
        // image is drawn at full size.
        if(!fout.exists())
        {
            int resID = mContext.getResources().getIdentifier("drawable/watch_style_1", null, mContext.getPackageName());
            mbitmap = BitmapFactory.decodeResource(mContext.getResources(), resID);

            // A mutable ARGB_8888 copy is made before cropping. Each intermediate bitmap is
            // recycled once it has been drawn onto the atlas.
            mbitmap = mbitmap.copy(Bitmap.Config.ARGB_8888, true);

            Bitmap mbitmap2 = getBitmapAt(mbitmap, 0, 0, 400, 400);
            mbitmap.recycle();
            mbitmap = mbitmap2;
            mbitmap2 = null;

            rawMapImp.drawBitmap(mbitmap, 0, 0, null);
            mbitmap.recycle();
            mbitmap = null;
        }
        else
        {
            mbitmap  = BitmapFactory.decodeFile(fout.getAbsolutePath());

            if(mbitmap == null)
            {
                int resID = mContext.getResources().getIdentifier("drawable/watch_style_1", null, mContext.getPackageName());
                mbitmap = BitmapFactory.decodeResource(mContext.getResources(), resID);
                mbitmap = mbitmap.copy(Bitmap.Config.ARGB_8888, true);
                Bitmap mbitmap2 = getBitmapAt(mbitmap, 0, 0, 400, 400);
                mbitmap.recycle();
                mbitmap = mbitmap2;
                mbitmap2 = null;

                rawMapImp.drawBitmap(mbitmap, 0, 0, null);
                mbitmap.recycle();
                mbitmap = null;
            }
            else
            {
                rawMapImp.drawBitmap(mbitmap, 0, 0, null);
                mbitmap.recycle();
                mbitmap = null;
            }
        }

        // imp_images is sliced as follows. The 400 block at (0,0) goes to (500,0), where the
        // prayer sprites sample. The 196 square at (829,0), scaled to 180, goes to (900,0) for
        // quran_icon. The block at (400,0), scaled to 90, goes to (900,200) for disp_mode. The 200
        // square at (829,200), scaled to 90, goes to (990,200).
        int resID = mContext.getResources().getIdentifier("drawable/imp_images", null, mContext.getPackageName());
        mbitmap = BitmapFactory.decodeResource(mContext.getResources(), resID);
        mbitmap = mbitmap.copy(Bitmap.Config.ARGB_8888, true);

        Bitmap mbitmap2 = getBitmapAt(mbitmap, 0, 0, 400, 400);

        rawMapImp.drawBitmap(mbitmap2, 500, 0, null);
        mbitmap2.recycle();
        mbitmap2 = null;

        mbitmap2 = getBitmapAt(mbitmap, 829, 0, 196, 196);
        Bitmap mbitmap4 = GLClockDesign.getResizedBitmap(mbitmap2,180,180);

        rawMapImp.drawBitmap(mbitmap4, 900, 0, null);
        mbitmap4.recycle();
        mbitmap4 = null;

        mbitmap2 = getBitmapAt(mbitmap, 829, 200, 200, 200);
        mbitmap4 = GLClockDesign.getResizedBitmap(mbitmap2,90,90);

        rawMapImp.drawBitmap(mbitmap4, 990, 200, null);
        mbitmap4.recycle();
        mbitmap4 = null;

        mbitmap2 = getBitmapAt(mbitmap, 400, 0, 400, 400);
        mbitmap4 = GLClockDesign.getResizedBitmap(mbitmap2,90,90);

        rawMapImp.drawBitmap(mbitmap4, 900, 200, null);
        mbitmap4.recycle();
        mbitmap4 = null;

        // The block at (400,400) is drawn at (0,400), the area that clock_backgnd, imp_color and
        // the per-prayer colour sprites sample.
        mbitmap2 = getBitmapAt(mbitmap, 400, 400, 400, 400);
        rawMapImp.drawBitmap(mbitmap2, 0, 400, null);

        int resize_width = 400/2;
        int resize_height = 400/2;

        // small copy kept for the rounded badge drawn under the location text
        mbitmap4 = GLClockDesign.getResizedBitmap(mbitmap2,resize_width,resize_height);

        // The block at (0,400) is copied to (400,800), the rectangle used by the clock_frame
        // sprite in init_texture.
        mbitmap2 = getBitmapAt(mbitmap, 0, 400, 400, 400);
        rawMapImp.drawBitmap(mbitmap2, 400, 800, null);
        mbitmap2.recycle();
        mbitmap2 = null;

        mbitmap.recycle();
        mbitmap = null;

        Typeface tfmain = Typeface.createFromAsset(mContext.getResources().getAssets(), "Fonts/Montserrat-Bold.ttf");

        // The locality and hijri date are drawn along a clockwise circle of radius 172, centred in
        // a 400 pixel square. That square is then placed at (0,800), the rectangle of the
        // circle_location sprite.
        Bitmap myBitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(myBitmap);

        Path circle = new Path();
        float cx = 200;
        float cy = 200;
        float r = 200 - 28;

        circle.addCircle(cx ,cy, r, Path.Direction.CW);
        Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint2.setStyle(Paint.Style.FILL_AND_STROKE);
        paint2.setColor(Color.WHITE);
        paint2.setTypeface(tfmain);
        paint2.setShadowLayer(5, 2, 2, Color.rgb(15, 15, 15));

        Rect bounds = new Rect();

        // An empty or null locality is replaced with dots, so both measuring and drawing have
        // characters to work with.
        if(locality == null || locality.length() == 0)
            locality = "......";

        // The text size drops from 100 in 0.5 steps until the glyph height is under 28 px, which
        // is the gap between radius 172 and the 200 px edge. The smallest size tried is 10.
        float text_size = 100;

        for (; text_size >= 10; text_size -= 0.5f)
        {
            paint2.setTextSize(text_size);
            paint2.getTextBounds(locality, 0, locality.length(), bounds);

            if (bounds.height() < 28)
                break;
        }

        // solatcalc is recalculated here so that hijri_date is current when it is appended after
        // the locality on the ring.
        solatcalc.CalcSolatTime( prefEnglish, mContext,0,0,0, "waktusolat", false);

        c.drawTextOnPath(locality + "          " + solatcalc.hijri_date , circle, 0, 0, paint2);

        rawMapImp.drawBitmap(myBitmap, 0  , 800, paint2);
        myBitmap.recycle();
        myBitmap = null;

        paint2.setColor(Color.rgb(255, 255, 255));
        Paint paint3 = new TextPaint(Paint.ANTI_ALIAS_FLAG);

        paint3.setColor(Color.WHITE);
        paint3.setTypeface(tfmain);

        float max_width_height = 90;

        StaticLayout sl = null;

        // The language name comes from the language preference, and get_language on mOpenHelper
        // supplies the translation object for every label below. A null object leaves the English
        // names.
        language = "english";
        language = PreferenceManager.getDefaultSharedPreferences(mContext).getString("language", "english");

        JSONObject language_arr = mOpenHelper.get_language(language);
        Log.d("actif","language:"+language);

        if(language_arr != null)
        {
            Log.d("actif",language_arr.toString());
        }
        else
            Log.d("actif","language_null");

        paint2.setTypeface(tfmain);

        // Finds the largest whole size, counting down from 160, at which TAHAJJUD's right edge
        // stays under 270 px. This value is only recorded as each row's size; the labels are drawn
        // at their own fitted sizes.
        int header_txt_height = 160;

        for (; header_txt_height > 0; header_txt_height--)
        {
            String tahajjud = "TAHAJJUD";
            paint2.setTextSize(header_txt_height);
            paint2.getTextBounds(tahajjud, 0, tahajjud.length(), bounds);

            if (bounds.left + bounds.width() < 270)
                break;
        }

        JSONObject header_len = new JSONObject();

        paint2.setColor(Color.rgb(255, 255, 255));
        TextPaint sp2 = new TextPaint(Paint.ANTI_ALIAS_FLAG);

        sp2.setColor(Color.WHITE);
        sp2.setTypeface(tfmain);

        // Each label follows the same steps: translate and upper-case the name, then try sizes
        // from 56 down in 0.5 steps until the layout is at most 90 px tall, on one line within the
        // 200 px layout width and narrower than the remaining space. It is then drawn and its
        // rectangle stored in header_len under the key setup_solat reads.
        String str = "Tahajjud";
        str = get_language(language_arr, str, true);
        str = str.toUpperCase();

        float text_height = 56;
        JSONObject row;

        for (; text_height >= 6; text_height -= 0.5f)
        {
            sp2.setTextSize(text_height);
            sp2.setShadowLayer(5, 2, 2, Color.rgb(15, 15, 15));
            sl = new StaticLayout(str, sp2, 200, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);

            if(sl.getHeight() <= max_width_height && sl.getLineCount()==1 && sl.getLineWidth(0) < 400)
                break;
        }

        try {
            // Tahajjud opens the first row at x 403 (401 + 2) and y 400, with up to 400 px of
            // width available.
            row = draw_solat_type(sl, "Tahajjud",language_arr, rawMapImp, paint2, 400, header_txt_height, 403);
            header_len.put("tahajud",row);
            int solat_max = row.optInt("h");

            int pos_solat_y = 400;

            // The next x is 401 plus the drawn width and left offset plus 2. If fewer than 160 px
            // remain before the 1080 edge, the flow wraps to x 401 on a new row, 10 px below the
            // tallest label so far, with 679 px of width. A 250 px Tahajjud leaves 1080 - 653 =
            // 427 px, so Sahur stays on the row at x 655.
            int pos_solat_x = 401 + (int)sl.getLineWidth(0) + (int)sl.getLineLeft(0) + 2;
            int free_x = 1080 - pos_solat_x;

            float max_solat_width_height = free_x;

            if(free_x < 160)
            {
                pos_solat_x = 401;
                max_solat_width_height = 1080 - 401;
                pos_solat_y = pos_solat_y + solat_max + 10;
            }

            str = "Sahur";
            str = get_language(language_arr, str, true);
            str = str.toUpperCase();

            for (text_height = 56; text_height >= 6; text_height -= 0.5f)
            {
                sp2.setTextSize(text_height);
                sp2.setShadowLayer(5, 2, 2, Color.rgb(15, 15, 15));
                sl = new StaticLayout(str, sp2, 200, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);

                if(sl.getHeight() <= max_width_height && sl.getLineCount()==1 && sl.getLineWidth(0) < max_solat_width_height)
                    break;
            }

            row = draw_solat_type(sl, "Sahur",language_arr, rawMapImp, paint2, pos_solat_y, header_txt_height, pos_solat_x + 2);
            header_len.put("sahur",row);

            // solat_max tracks the tallest label in the current row: a label that starts a row
            // resets it, and any other label can only raise it.
            if(pos_solat_x == 401)
            {
                solat_max = row.optInt("h");
            }
            else
            {
                if(row.optInt("h") > solat_max)
                    solat_max = row.optInt("h");
            }

            pos_solat_x = pos_solat_x + (int)sl.getLineWidth(0) + (int)sl.getLineLeft(0) + 2;
            free_x = 1080 - pos_solat_x;

            max_solat_width_height = free_x;

            if(free_x < 160)
            {
                pos_solat_x = 401;
                max_solat_width_height = 1080 - 401;
                pos_solat_y = pos_solat_y + solat_max + 10;
            }

            str = "Imsak";
            str = get_language(language_arr, str, true);
            str = str.toUpperCase();

            for (text_height = 56; text_height >= 6; text_height -= 0.5f)
            {
                sp2.setTextSize(text_height);
                sp2.setShadowLayer(5, 2, 2, Color.rgb(15, 15, 15));
                sl = new StaticLayout(str, sp2, 200, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);

                if(sl.getHeight() <= max_width_height && sl.getLineCount()==1 && sl.getLineWidth(0) < max_solat_width_height)
                    break;
            }

            row = draw_solat_type(sl, "Imsak",language_arr, rawMapImp, paint2, pos_solat_y, header_txt_height, pos_solat_x + 2);
            header_len.put("imsak",row);

            if(pos_solat_x == 401)
            {
                solat_max = row.optInt("h");
            }
            else
            {
                if(row.optInt("h") > solat_max)
                    solat_max = row.optInt("h");
            }

            pos_solat_x = pos_solat_x + (int)sl.getLineWidth(0) + (int)sl.getLineLeft(0) + 2;
            free_x = 1080 - pos_solat_x;

            max_solat_width_height = free_x;

            if(free_x < 160)
            {
                pos_solat_x = 401;
                max_solat_width_height = 1080 - 401;
                pos_solat_y = pos_solat_y + solat_max + 10;
            }

            str = "Subuh";
            str = get_language(language_arr, str, true);
            str = str.toUpperCase();

            for (text_height = 56; text_height >= 6; text_height -= 0.5f)
            {
                sp2.setTextSize(text_height);
                sp2.setShadowLayer(5, 2, 2, Color.rgb(15, 15, 15));
                sl = new StaticLayout(str, sp2, 200, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);

                if(sl.getHeight() <= max_width_height && sl.getLineCount()==1 && sl.getLineWidth(0) < max_solat_width_height)
                    break;
            }

            row = draw_solat_type(sl, "Subuh",language_arr, rawMapImp, paint2, pos_solat_y, header_txt_height, pos_solat_x + 2);
            header_len.put("fajr",row);

            if(pos_solat_x == 401)
            {
                solat_max = row.optInt("h");
            }
            else
            {
                if(row.optInt("h") > solat_max)
                    solat_max = row.optInt("h");
            }

            pos_solat_x = pos_solat_x + (int)sl.getLineWidth(0) + (int)sl.getLineLeft(0) + 2;
            free_x = 1080 - pos_solat_x;

            max_solat_width_height = free_x;

            if(free_x < 160)
            {
                pos_solat_x = 401;
                max_solat_width_height = 1080 - 401;
                pos_solat_y = pos_solat_y + solat_max + 10;
            }

            str = "Syuruk";
            str = get_language(language_arr, str, true);
            str = str.toUpperCase();

            for (text_height = 56; text_height >= 6; text_height -= 0.5f)
            {
                sp2.setTextSize(text_height);
                sp2.setShadowLayer(5, 2, 2, Color.rgb(15, 15, 15));
                sl = new StaticLayout(str, sp2, 200, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);

                if(sl.getHeight() <= max_width_height && sl.getLineCount()==1 && sl.getLineWidth(0) < max_solat_width_height)
                    break;
            }

            row = draw_solat_type(sl, "Syuruk",language_arr, rawMapImp, paint2, pos_solat_y, header_txt_height, pos_solat_x + 2);
            header_len.put("syuruk",row);

            if(pos_solat_x == 401)
            {
                solat_max = row.optInt("h");
            }
            else
            {
                if(row.optInt("h") > solat_max)
                    solat_max = row.optInt("h");
            }

            pos_solat_x = pos_solat_x + (int)sl.getLineWidth(0) + (int)sl.getLineLeft(0) + 2;
            free_x = 1080 - pos_solat_x;

            max_solat_width_height = free_x;

            if(free_x < 160)
            {
                pos_solat_x = 401;
                max_solat_width_height = 1080 - 401;
                pos_solat_y = pos_solat_y + solat_max + 10;
            }

            str = "Dhuha";
            str = get_language(language_arr, str, true);
            str = str.toUpperCase();

            for (text_height = 56; text_height >= 6; text_height -= 0.5f)
            {
                sp2.setTextSize(text_height);
                sp2.setShadowLayer(5, 2, 2, Color.rgb(15, 15, 15));
                sl = new StaticLayout(str, sp2, 200, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);

                if(sl.getHeight() <= max_width_height && sl.getLineCount()==1 && sl.getLineWidth(0) < max_solat_width_height)
                    break;
            }

            row = draw_solat_type(sl,"Dhuha", language_arr, rawMapImp, paint2, pos_solat_y, header_txt_height, pos_solat_x + 2);
            header_len.put("dhuha", row);

            if(pos_solat_x == 401)
            {
                solat_max = row.optInt("h");
            }
            else
            {
                if(row.optInt("h") > solat_max)
                    solat_max = row.optInt("h");
            }

            pos_solat_x = pos_solat_x + (int)sl.getLineWidth(0) + (int)sl.getLineLeft(0) + 2;
            free_x = 1080 - pos_solat_x;

            max_solat_width_height = free_x;

            if(free_x < 160)
            {
                pos_solat_x = 401;
                max_solat_width_height = 1080 - 401;
                pos_solat_y = pos_solat_y + solat_max + 10;
            }

            str = "Zohor";
            str = get_language(language_arr, str, true);
            str = str.toUpperCase();

            for (text_height = 56; text_height >= 6; text_height -= 0.5f)
            {
                sp2.setTextSize(text_height);
                sp2.setShadowLayer(5, 2, 2, Color.rgb(15, 15, 15));
                sl = new StaticLayout(str, sp2, 200, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);

                if(sl.getHeight() <= max_width_height && sl.getLineCount()==1 && sl.getLineWidth(0) < max_solat_width_height)
                    break;
            }

            row = draw_solat_type(sl,"Zohor", language_arr, rawMapImp, paint2, pos_solat_y, header_txt_height, pos_solat_x + 2);

            header_len.put("zohor",row);

            if(pos_solat_x == 401)
            {
                solat_max = row.optInt("h");
            }
            else
            {
                if(row.optInt("h") > solat_max)
                    solat_max = row.optInt("h");
            }

            pos_solat_x = pos_solat_x + (int)sl.getLineWidth(0) + (int)sl.getLineLeft(0) + 2;
            free_x = 1080 - pos_solat_x;

            max_solat_width_height = free_x;

            if(free_x < 160)
            {
                pos_solat_x = 401;
                max_solat_width_height = 1080 - 401;
                pos_solat_y = pos_solat_y + solat_max + 10;
            }

            str = "Asar";
            str = get_language(language_arr, str, true);
            str = str.toUpperCase();

            for (text_height = 56; text_height >= 6; text_height -= 0.5f)
            {
                sp2.setTextSize(text_height);
                sp2.setShadowLayer(5, 2, 2, Color.rgb(15, 15, 15));
                sl = new StaticLayout(str, sp2, 200, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);

                if(sl.getHeight() <= max_width_height && sl.getLineCount()==1 && sl.getLineWidth(0) < max_solat_width_height)
                    break;
            }

            row = draw_solat_type(sl,"Asar", language_arr, rawMapImp, paint2, pos_solat_y, header_txt_height, pos_solat_x + 2);
            header_len.put("asar", row);

            if(pos_solat_x == 401)
            {
                solat_max = row.optInt("h");
            }
            else
            {
                if(row.optInt("h") > solat_max)
                    solat_max = row.optInt("h");
            }

            pos_solat_x = pos_solat_x + (int)sl.getLineWidth(0) + (int)sl.getLineLeft(0) + 2;
            free_x = 1080 - pos_solat_x;

            max_solat_width_height = free_x;

            if(free_x < 160)
            {
                pos_solat_x = 401;
                max_solat_width_height = 1080 - 401;
                pos_solat_y = pos_solat_y + solat_max + 10;
            }

            str = "Maghrib";
            str = get_language(language_arr, str, true);
            str = str.toUpperCase();

            for (text_height = 56; text_height >= 6; text_height -= 0.5f)
            {
                sp2.setTextSize(text_height);
                sp2.setShadowLayer(5, 2, 2, Color.rgb(15, 15, 15));
                sl = new StaticLayout(str, sp2, 200, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);

                if(sl.getHeight() <= max_width_height && sl.getLineCount()==1 && sl.getLineWidth(0) < max_solat_width_height)
                    break;
            }

            row = draw_solat_type(sl,"Maghrib", language_arr, rawMapImp, paint2, pos_solat_y, header_txt_height, pos_solat_x + 2);

            header_len.put("maghrib", row);

            if(pos_solat_x == 401)
            {
                solat_max = row.optInt("h");
            }
            else
            {
                if(row.optInt("h") > solat_max)
                    solat_max = row.optInt("h");
            }

            pos_solat_x = pos_solat_x + (int)sl.getLineWidth(0) + (int)sl.getLineLeft(0) + 2;
            free_x = 1080 - pos_solat_x;

            max_solat_width_height = free_x;

            if(free_x < 160)
            {
                pos_solat_x = 401;
                max_solat_width_height = 1080 - 401;
                pos_solat_y = pos_solat_y + solat_max + 10;
            }

            str = "Isyak";
            str = get_language(language_arr, str, true);
            str = str.toUpperCase();

            for (text_height = 56; text_height >= 6; text_height -= 0.5f)
            {
                sp2.setTextSize(text_height);
                sp2.setShadowLayer(5, 2, 2, Color.rgb(15, 15, 15));
                sl = new StaticLayout(str, sp2, 200, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);

                if(sl.getHeight() <= max_width_height && sl.getLineCount()==1 && sl.getLineWidth(0) < max_solat_width_height)
                    break;
            }

            row = draw_solat_type(sl,"Isyak", language_arr, rawMapImp, paint2, pos_solat_y, header_txt_height, pos_solat_x + 2);
            header_len.put("isyak", row);

            if(pos_solat_x == 401)
            {
                solat_max = row.optInt("h");
            }
            else
            {
                if(row.optInt("h") > solat_max)
                    solat_max = row.optInt("h");
            }

            pos_solat_x = pos_solat_x + (int)sl.getLineWidth(0) + (int)sl.getLineLeft(0) + 2;
            free_x = 1080 - pos_solat_x;

            max_solat_width_height = free_x;

            if(free_x < 160)
            {
                pos_solat_x = 401;
                max_solat_width_height = 1080 - 401;
                pos_solat_y = pos_solat_y + solat_max + 10;
            }

            // Jumaat gets its own rectangle so that on Fridays setup_solat and setup_source_coor
            // can use it in place of Zohor.
            str = "Jumaat";
            str = get_language(language_arr, str, true);
            str = str.toUpperCase();

            for (text_height = 56; text_height >= 6; text_height -= 0.5f)
            {
                sp2.setTextSize(text_height);
                sp2.setShadowLayer(5, 2, 2, Color.rgb(15, 15, 15));
                sl = new StaticLayout(str, sp2, 200, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);

                if(sl.getHeight() <= max_width_height && sl.getLineCount()==1 && sl.getLineWidth(0) < max_solat_width_height)
                    break;
            }

            row = draw_solat_type(sl,"Jumaat", language_arr, rawMapImp, paint2, pos_solat_y, header_txt_height, pos_solat_x + 2);
            header_len.put("jumaat", row);

            if(pos_solat_x == 401)
            {
                solat_max = row.optInt("h");
            }
            else
            {
                if(row.optInt("h") > solat_max)
                    solat_max = row.optInt("h");
            }

            pos_solat_x = pos_solat_x + (int)sl.getLineWidth(0) + (int)sl.getLineLeft(0) + 2;
            free_x = 1080 - pos_solat_x;

            max_solat_width_height = free_x;

            if(free_x < 160)
            {
                pos_solat_x = 401;
                max_solat_width_height = 1080 - 401;
                pos_solat_y = pos_solat_y + solat_max + 10;
            }

            // The sample time is drawn 6 px above the current row position and saved as
            // solat_time, which records the size and place of a time string.
            pos_solat_y = pos_solat_y - 6;

            str = "03:45";
            str = get_language(language_arr, str, true);
            str = str.toUpperCase();

            for (text_height = 56; text_height >= 6; text_height -= 0.5f)
            {
                sp2.setTextSize(text_height);
                sp2.setShadowLayer(5, 2, 2, Color.rgb(15, 15, 15));
                sl = new StaticLayout(str, sp2, 200, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);

                if(sl.getHeight() <= max_width_height && sl.getLineCount()==1 && sl.getLineWidth(0) < max_solat_width_height)
                    break;
            }

            row = draw_solat_type(sl,"03:45", language_arr, rawMapImp, paint2, pos_solat_y, header_txt_height, pos_solat_x + 2);
            header_len.put("solat_time", row);

            // All the rectangles are saved as one JSON string under language/draw_param.
            // setup_solat_type parses that string, so a key renamed here must be renamed there
            // too.
            mOpenHelper.save_meta_data("language", "draw_param", header_len.toString());

            int real_hh = pos_solat_y + solat_max + 1 + 1 + 2;

            str = locality;

            // The locality is fitted from size 100 down in 0.5 steps until it is one line at most
            // 756 px wide and at most 0.085 of 1800 (153 px) tall. It is then drawn starting at y
            // 1200.
            for (text_height = 100; text_height >= 6; text_height -= 0.5f)
            {
                sp2.setTextSize(text_height);
                sp2.setShadowLayer(5, 2, 2, Color.rgb(15, 15, 15));
                sl = new StaticLayout(str, sp2, 1080, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);

                if(sl.getLineCount()==1 && ((float)sl.getHeight() / 1800f) <= 0.085f && sl.getLineWidth(0) <= 756)
                    break;
            }

            int startlinetop = 1200;

            // startlineleft becomes the smallest left offset among the layout's lines, which is
            // the left edge of the location sprite's rectangle.
            Float startlineleft = 1080f;

            for(int j = 0;j < sl.getLineCount();j++)
            {
                if(sl.getLineLeft(j) < startlineleft)
                    startlineleft = sl.getLineLeft(j);
            }

            rawMapImp.save();
            rawMapImp.translate(0, 1200);
            sl.draw(rawMapImp);
            rawMapImp.restore();

            real_hh = real_hh + sl.getHeight();
            // yy_offset lies 1 px below the bottom of the locality text, and the 200 by 200 badge
            // is drawn there.
            yy_offset = 1201  +  sl.getHeight();

            // The badge is a 200 pixel square filled with paint2's white, overlaid with the small
            // icon copy and given 14 px rounded corners.
            Bitmap round_bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);

            Canvas c3 = new Canvas(round_bitmap);
            c3.drawRect(0, 0, round_bitmap.getWidth(), round_bitmap.getHeight(), paint2);

            c3.drawBitmap(mbitmap4, 0, 0, null);
            mbitmap4.recycle();
            mbitmap4 = null;

            Bitmap round_bitmap2 = GLClockDesign.getRoundedCornerBitmap(round_bitmap, 14);

            rawMapImp.drawBitmap(round_bitmap2, 0, yy_offset, null);
            round_bitmap2.recycle();
            round_bitmap2 = null;

            texture_w = canvasBitmap.getWidth();
            texture_h = canvasBitmap.getHeight();
            Log.d("real_hh","hh:"+real_hh);

            // The atlas is written as a PNG at quality 100. An IOException is swallowed, and the
            // sprites below are registered either way.
            File mExtSDCardPath = BravivexApplication.get_external_path();

            fout = new File(mExtSDCardPath , "location.png");

            try {
                FileOutputStream out = new FileOutputStream(fout);
                canvasBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();

            } catch (IOException e) {
            }

            // max_width_height is reused here to hold the widest line of the locality layout,
            // which becomes the location sprite's width.
            max_width_height = 0;

            for(int j = 0;j < sl.getLineCount();j++)
            {
                if(sl.getLineWidth(j) > max_width_height)
                    max_width_height = sl.getLineWidth(j);
            }

            // location_seed has reload and replace_texture set to true and is never made visible
            // here. location is the visible sprite covering the locality text's rectangle.
            BitmapTexture textObject = new BitmapTexture(null, "");
            textObject.color = new float[]{0.9f,0.9f,0.9f, 0.9f};
            textObject.mode = 5;
            textObject.z_order = 2;
            textObject.visible = false;
            textObject.reload = true;
            textObject.texture_index = 0;
            textObject.resource_file = false;
            textObject.replace_texture = true;
            textObject.filename = "location.png";
            textObject.ServiceID = "location_seed";
            textObject.touch_filtered = false;
            bitmap_list.add(textObject);

            BitmapTexture textObject2 = new BitmapTexture(null, "");

            textObject2.s_x = startlineleft;
            textObject2.s_y = startlinetop;
            textObject2.s_w = max_width_height;
            textObject2.s_h = sl.getHeight();
            textObject2.color = new float[]{0.9f,0.9f,0.9f, 0.9f};
            textObject2.mode = 5;
            textObject2.z_order = 2;
            textObject2.visible = true;
            textObject2.texture_index = 0;
            textObject2.resource_file = false;
            textObject2.replace_texture = false;
            textObject2.filename = "location.png";
            textObject2.ServiceID = "location";
            textObject2.touch_filtered = false;
            bitmap_list.add(textObject2);
        } catch (JSONException e) {
        }
    }

    /**
     * Applies the theme stored as PHP-serialized data under clock_theme/theme_data. It adds a
     * label sprite plus hour, minute and second hand sprites, using the theme's rectangles in
     * location.png where they are given and fixed mode 3 rectangles otherwise. It also converts
     * the theme's hex colours and marks the theme enabled in preferences. With no theme data it
     * only logs.
     */
    public void set_clock_theme()
    {
        BitmapTexture to=null;
        int index = 0;

        inner_label_ontop = false;

        String theme_str = mOpenHelper.get_meta_data("clock_theme", "theme_data");

        MixedArray ma2 = null;

        if(theme_str.length()>0) {
            if (theme_str.length() > 0) {
                ma2 = Pherialize.unserialize(theme_str).toArray();
            }
        }
        if(ma2 != null)
        {
            boolean bDrawLabel = true;

            // The label is drawn only when source_w exists and is non-zero. Otherwise an invisible
            // clock_label covering (0,500,400,400) is added.
            if(!ma2.containsKey("source_w") || ma2.getFloat("source_w") == 0)
                bDrawLabel = false;

            Log.d("clock_theme","...11");

            if(!bDrawLabel)
            {
                Log.d("clock_theme","...12");
                to = new BitmapTexture(null, "");
                to.s_x = 0f;
                to.s_y = 500f;
                to.s_w = 400f;
                to.s_h = 400f;
                to.color2 = new float[]{0.0f,0.75f,1.0f,1.0f};
                to.mode = 5;
                to.texture_index = (int)index;
                to.resource_file = false;
                to.filename = "location.png";
                to.ServiceID = "clock_label";
                to.z_order = 1;
                to.visible = false;
                bitmap_list.add(to);
            }

            // With inner_label_ontop set, the theme label is registered as clock_frame at z_order
            // 0 instead of clock_label at z_order 1. After this block the flag still holds the
            // theme's value, for UpdateClock to copy.
            if(bDrawLabel)
            {
                if(ma2.containsKey("inner_label_ontop"))
                    inner_label_ontop = ma2.getBoolean("inner_label_ontop");

                int backup = 0;

                if(inner_label_ontop)
                    backup = 1;


                to = new BitmapTexture(null, "");
                to.s_x = (float) ma2.getFloat("source_x");
                to.s_y = (float) ma2.getFloat("source_y");
                to.s_w = (float) ma2.getFloat("source_w");
                to.s_h = (float) ma2.getFloat("source_h");
                to.color = new float[]{1f,1f,1f,1f};
                to.resource_file = false;
                to.filename = "location.png";
                to.ServiceID = "clock_label";
                if(inner_label_ontop)
                    to.ServiceID = "clock_frame";
                to.touch_filtered = false;
                to.mode = 5;
                to.visible = true;
                to.texture_index = (int)index;
                to.z_order = 1;
                if(inner_label_ontop)
                    to.z_order = 0;
                bitmap_list.add(to);

                inner_label_ontop = false;

                if(backup==1)
                    inner_label_ontop = true;

            }

            // Each hand uses the theme's x, y, w, h and pixel value when its width entry is
            // non-zero. Otherwise an invisible mode 3 sprite is added with the same rectangle and
            // pixel value that init_texture uses.
            if(ma2.containsKey("second_w") && ma2.getFloat("second_w")!=0)
            {
                float s_x = (float) ma2.getFloat("second_x");
                float s_y = (float) ma2.getFloat("second_y");
                float s_w = (float) ma2.getFloat("second_w");
                float s_h = (float) ma2.getFloat("second_h");

                to = new BitmapTexture(null, "");
                to.s_x = s_x;
                to.s_y = s_y;
                to.s_w = s_w;
                to.s_h = s_h;
                to.color = new float[]{1f,1f,1f,1f};
                to.resource_file = false;
                to.filename = "location.png";
                to.ServiceID = "second";
                to.touch_filtered = false;
                to.mode = 5;
                to.visible = true;
                to.texture_index = (int)index;
                to.z_order = 5;
                second_pixel = (float)ma2.getFloat("second_p");
                bitmap_list.add(to);

            }

            else
            {
                to = new BitmapTexture(null, "");

                to.s_x = 618f;
                to.s_y = 399f;
                to.s_w = 23f;
                to.s_h = 193f;
                to.color = new float[]{1f,0.5f,0.0f,0.5f};
                to.mode = 3;
                to.texture_index = (int)index;
                to.z_order = 5;
                to.ServiceID = "second";
                to.visible = false;
                second_pixel = 55f;
                bitmap_list.add(to);
            }

            if(ma2.containsKey("minute_w") && ma2.getFloat("minute_w")!=0)
            {
                float s_x = (float) ma2.getFloat("minute_x");
                float s_y = (float) ma2.getFloat("minute_y");
                float s_w = (float) ma2.getFloat("minute_w");
                float s_h = (float) ma2.getFloat("minute_h");

                to = new BitmapTexture(null, "");
                to.s_x = s_x;
                to.s_y = s_y;
                to.s_w = s_w;
                to.s_h = s_h;
                to.color = new float[]{1f,1f,1f,1f};
                to.resource_file = false;
                to.filename = "location.png";
                to.ServiceID = "minute";
                to.touch_filtered = false;
                to.mode = 5;
                to.visible = true;
                to.texture_index = (int)index;
                to.z_order = 4;
                minute_pixel = (float)ma2.getFloat("minute_p");
                bitmap_list.add(to);

            }

            else
            {
                to = new BitmapTexture(null, "");

                to.s_x = 728f;
                to.s_y = 83f;
                to.s_w = 68f;
                to.s_h = 515f;
                to.color = new float[]{1f,0.85f,0.0f,0.75f};
                to.mode = 3;
                to.texture_index = (int)index;
                to.z_order = 4;
                to.ServiceID = "minute";
                to.visible = false;
                minute_pixel = 150f;
                bitmap_list.add(to);
            }

            if(ma2.containsKey("hour_w") && ma2.getFloat("hour_w")!=0)
            {
                float s_x = (float) ma2.getFloat("hour_x");
                float s_y = (float) ma2.getFloat("hour_y");
                float s_w = (float) ma2.getFloat("hour_w");
                float s_h = (float) ma2.getFloat("hour_h");

                to = new BitmapTexture(null, "");
                to.s_x = s_x;
                to.s_y = s_y;
                to.s_w = s_w;
                to.s_h = s_h;
                to.color = new float[]{1f,1f,1f,1f};
                to.resource_file = false;
                to.filename = "location.png";
                to.ServiceID = "hour";
                to.touch_filtered = false;
                to.mode = 5;
                to.visible = true;
                to.texture_index = (int)index;
                to.z_order = 3;
                hour_pixel = (float)ma2.getFloat("hour_p");
                bitmap_list.add(to);
            }

            else
            {
                to = new BitmapTexture(null, "");

                to.s_x = 329f;
                to.s_y = 3f;
                to.s_w = 154f;
                to.s_h = 362f;
                to.color = new float[]{1f,0.75f,0.0f,0.75f};
                to.mode = 3;
                to.texture_index = (int)index;
                to.z_order = 3;
                to.ServiceID = "hour";
                to.visible = false;
                hour_pixel = 84f;
                bitmap_list.add(to);
            }

            // fore_color is reset to its default on every call, and theme_color and theme_color2
            // become null when the theme omits them. The other colours keep their earlier values
            // when missing.
            fore_color = new float[]{0.85882354f, 1.0f, 0.85882354f, 1.0f};

            if(ma2.containsKey("backgnd_color"))
            {
                // Color.parseColor accepts #RRGGBB, #AARRGGBB or a colour name and throws
                // IllegalArgumentException for anything else. Each channel is divided by 255, so
                // #80FF0000 becomes {1, 0, 0, about 0.502}.
                int color = Color.parseColor(ma2.getString("backgnd_color"));

                theme_color = new float[]{(float)Color.red(color) / 255f, (float)Color.green(color) / 255f, (float)Color.blue(color) / 255f, Color.alpha(color) / 255f};
            }

            else
                theme_color = null;

            if(ma2.containsKey("backgnd_color2"))
            {
                int color = Color.parseColor(ma2.getString("backgnd_color2"));

                theme_color2 = new float[]{(float)Color.red(color) / 255f, (float)Color.green(color) / 255f, (float)Color.blue(color) / 255f, Color.alpha(color) / 255f};
            }

            else
                theme_color2 = null;

            if(ma2.containsKey("solat_time_color"))
            {
                int color = Color.parseColor(ma2.getString("solat_time_color"));

                solat_time_color = new float[]{(float)Color.red(color) / 255f, (float)Color.green(color) / 255f, (float)Color.blue(color) / 255f, Color.alpha(color) / 255f};
            }

            if(ma2.containsKey("solat_type_color"))
            {
                int color = Color.parseColor(ma2.getString("solat_type_color"));

                solat_type_color = new float[]{(float)Color.red(color) / 255f, (float)Color.green(color) / 255f, (float)Color.blue(color) / 255f, Color.alpha(color) / 255f};
            }

            if(ma2.containsKey("fore_color"))
            {
                int color = Color.parseColor(ma2.getString("fore_color"));

                fore_color = new float[]{(float)Color.red(color) / 255f, (float)Color.green(color) / 255f, (float)Color.blue(color) / 255f, Color.alpha(color) / 255f};
            }

            if(ma2.containsKey("hour_color"))
            {
                int color = Color.parseColor(ma2.getString("hour_color"));

                hour_color = new float[]{(float)Color.red(color) / 255f, (float)Color.green(color) / 255f, (float)Color.blue(color) / 255f, Color.alpha(color) / 255f};
            }

            if(ma2.containsKey("minute_color"))
            {
                int color = Color.parseColor(ma2.getString("minute_color"));

                minute_color = new float[]{(float)Color.red(color) / 255f, (float)Color.green(color) / 255f, (float)Color.blue(color) / 255f, Color.alpha(color) / 255f};
            }

            if(ma2.containsKey("second_color"))
            {
                int color = Color.parseColor(ma2.getString("second_color"));

                second_color = new float[]{(float)Color.red(color) / 255f, (float)Color.green(color) / 255f, (float)Color.blue(color) / 255f, Color.alpha(color) / 255f};
            }

            // Whenever theme data is found, the clock_theme preference is stored as true.
            // init_texture reads it to choose between calling this method and posting 308.
            clock_theme_enabled = true;

            SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
            SharedPreferences.Editor editor2 = prefs.edit();

            if(!clock_theme_enabled)
                editor2.putBoolean("clock_theme", false);
            else
                editor2.putBoolean("clock_theme", true);

            editor2.commit();
        }

        else
            Log.d("clock_theme","theme:null");
    }

    /**
     * Builds the scene. gen_Location runs first to paint and save the atlas and record label
     * positions. Sprites and texts for labels, prayer indicators, icons, controls and tasbih beads
     * are then registered, and setup_solat_type adds label sprites from the saved positions.
     * Finally the theme is applied or 308 posted, followed by 304. Every mode 5 sprite here names
     * location.png.
     */
    @Override
    protected void init_texture()
    {
        TextObject text=null;
        BitmapTexture to=null;

        SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());

        gen_Location();

        // The small and regular clock labels both sample the 398 pixel square inset by 1 px from
        // (500,0), the block gen_Location copied from imp_images.
        to = new BitmapTexture(null, "");
        to.s_x = 500f + 1f;
        to.s_y = 0f + 1f;
        to.s_w = 400f - 2f;
        to.s_h = 400f - 2f;
        to.color2 = new float[]{0.0f,0.75f,1.0f,1.0f};
        to.mode = 5;
        to.texture_index = 0;
        to.resource_file = false;
        to.filename = "location.png";
        to.ServiceID = "clock_label_small";
        to.z_order = 1;
        to.visible = false;
        bitmap_list.add(to);

        to = new BitmapTexture(null, "");
        to.s_x = 500f + 1f;
        to.s_y = 0f + 1f;
        to.s_w = 400f - 2f;
        to.s_h = 400f - 2f;
        to.color2 = new float[]{0.0f,0.75f,1.0f,1.0f};
        to.mode = 5;
        to.texture_index = 0;
        to.resource_file = false;
        to.filename = "location.png";
        to.ServiceID = "clock_label";
        to.z_order = 1;
        to.visible = false;
        bitmap_list.add(to);

        // The later assignments win, so clock_frame samples (400,800,400,400), the block
        // gen_Location copies there.
        to = new BitmapTexture(null, "");
        to.s_x = 0f;
        to.s_y = 400f;
        to.s_w = 400f;
        to.s_h = 400f;
        to.s_x = 400f;
        to.s_y = 800f;
        to.s_w = 400f;
        to.s_h = 400f;
        to.color = new float[]{0.75f,0.75f,0.75f,0.75f};
        to.color2 = new float[]{0.95f,0.95f,0.0f,0.45f};
        to.mode = 5;
        to.z_order = 2;
        to.visible = false;
        to.texture_index = 0;
        to.priority = 0;
        to.resource_file = false;
        to.filename = "location.png";
        to.ServiceID = "clock_frame";
        to.angle = 0;
        bitmap_list.add(to);

        // quran_icon samples the 180 pixel icon that gen_Location scaled into (900,0); its 901
        // start trims the first column.
        to = new BitmapTexture(null, "");

        to.s_x = 901f;
        to.s_y = 0f;
        to.s_w = 180f;
        to.s_h = 180f;
        to.color = new float[]{1f,1f,1f,1f};
        to.color2 = new float[]{1f,1f,1f,1f};
        to.mode = 5;
        to.texture_index = 0;
        to.z_order = 3;
        to.visible = true;
        to.ServiceID = "quran_icon";
        to.touch_filtered = true;
        to.resource_file = false;
        to.filename = "location.png";
        bitmap_list.add(to);

        to = new BitmapTexture(null, "");
        to.s_x = 650f;
        to.s_y = 400f;
        to.s_w = 55f;
        to.s_h = 84f;
        to.color = new float[]{1f,1f,1f,1f};
        to.mode = 3;
        to.texture_index = 0;
        to.z_order = 3;
        to.visible = true;
        to.touch_filtered = true;
        to.ServiceID = "qiblat_icon";
        bitmap_list.add(to);

        // The action ball sprite and its label exist only when the constructor was given
        // action_ball set to true.
        if(action_ball_enabled)
        {
            to = new BitmapTexture(null, "");
            to.s_x = 23f;
            to.s_y = 129f;
            to.s_w = 205f;
            to.s_h = 192f;
            to.color = new float[]{0.0f,0.75f,0.0f,0.65f};
            to.mode = 3;
            to.texture_index = 0;
            to.z_order = 3;
            to.visible = true;
            to.ServiceID = "action_ball";
            to.touch_filtered = true;
            bitmap_list.add(to);

            text = new TextObject("", new float[]{1f,1f,1f,1f});
            text.z_order = 4;
            text.visible = true;
            tm.addText("action_ball_label", text);
        }

        to = new BitmapTexture(null, "");
        to.s_x = 23f;
        to.s_y = 129f;
        to.s_w = 205f;
        to.s_h = 192f;
        to.color = new float[]{0.0f,0.0f,1.0f,0.85f};
        to.mode = 3;
        to.texture_index = 0;
        to.z_order = 3;
        to.visible = false;
        to.ServiceID = "silent_mode";
        to.touch_filtered = false;
        bitmap_list.add(to);

        // The silent-mode texts start hidden. child_update writes the formatted countdown into
        // silent_mode_lapse.
        text = new TextObject("Silent Mode", new float[]{1f,1f,0.0f,1f});
        text.z_order = 4;
        text.visible = false;
        tm.addText("silent_mode_label", text);

        text = new TextObject("", new float[]{1f,1f,1f,1f});
        text.z_order = 4;
        text.visible = false;
        tm.addText("silent_mode_lapse", text);

        // Only the final rectangle, (5,405,390,390), takes effect: 5 px inside the block drawn at
        // (0,400), with z_order -1.
        to = new BitmapTexture(null, "");
        to.s_x = 0f;
        to.s_y = 0f;
        to.s_w = 800f;
        to.s_h = 800f;
        to.s_x = 23f;
        to.s_y = 129f;
        to.s_w = 205f;
        to.s_h = 192f;
        to.color = new float[]{0.23f,0.23f,0.23f,0.68f};
        to.color2 = new float[]{0.0f,0.25f,0.95f,0.88f};
        to.mode = 5;
        to.s_x = 5f;
        to.s_y = 405f;
        to.s_w = 390f;
        to.s_h = 390f;
        to.resource_file = false;
        to.filename = "location.png";
        to.z_order =  -1;
        to.texture_index = 0;
        to.visible = false;
        to.ServiceID = "clock_backgnd";
        to.angle = 0;
        bitmap_list.add(to);

        to = new BitmapTexture(null, "");

        to.s_x = 23f;
        to.s_y = 129f;
        to.s_w = 205f;
        to.s_h = 192f;
        to.mode = 3;
        to.texture_index = 0;
        to.visible = false;
        to.z_order = 3;
        to.ServiceID = "clock_backgnd2";
        bitmap_list.add(to);

        to = new BitmapTexture(null, "");
        to.color = new float[]{1f,1f,1f,1f};
        to.color2 = new float[]{1f,1f,1f,1f};
        to.mode = 5;
        to.s_x = 0;
        to.s_y = 800;
        to.s_w = 400;
        to.s_h = 400;
        to.resource_file = false;
        to.filename = "location.png";
        to.z_order = 4;
        to.texture_index = 0;
        to.visible = false;
        to.ServiceID = "circle_location";
        bitmap_list.add(to);

        // Each prayer gets indicator sprites whose colour reflects its flags when they are built:
        // white at 0.75 alpha with display_mode 1 when enabled, grey at 0.45 otherwise.
        // reset_param later recomputes display_mode for the same ServiceIDs, so a new prayer needs
        // handling in both places.
        to = new BitmapTexture(null, "");

        to.s_x = 23f;
        to.s_y = 129f;
        to.s_w = 205f;
        to.s_h = 192f;
        if(bZohorEarlyNotify)
        {
            to.color = new float[]{1f, 1f, 1f, 0.75f};
            to.display_mode = 1;
        }
        else
            to.color = new float[]{0.45f, 0.45f, 0.45f, 0.45f};
        to.mode = 3;
        to.texture_index = 0;
        to.visible = false;
        to.z_order = 3;
        to.ServiceID = "zohor_pre_notify";
        bitmap_list.add(to);

        to = new BitmapTexture(null, "");

        to.s_x = 23f;
        to.s_y = 129f;
        to.s_w = 205f;
        to.s_h = 192f;
        to.visible = false;
        if(bZohorNotify)
        {
            to.color = new float[]{1f, 1f, 1f, 0.75f};
            to.display_mode = 1;
        }
        else
            to.color = new float[]{0.45f, 0.45f, 0.45f, 0.45f};
        to.mode = 3;
        to.texture_index = 0;
        to.z_order = 3;
        to.ServiceID = "zohor_notify";
        bitmap_list.add(to);

        // The main prayer sprite samples the atlas label block and gets display_mode 1 when either
        // the prayer's flag or its early flag is on. Tahajjud, Sahur, Syuruk and Dhuha each have
        // only one flag.
        to = new BitmapTexture(null, "");
        to.s_x = 500f + 1f;
        to.s_y = 0f + 1f;
        to.s_w = 400f - 2f;
        to.s_h = 400f - 2f;
        to.color = new float[]{1f,1f,1f,1f};
        to.mode = 5;
        to.visible = false;
        to.texture_index = 0;
        to.ServiceID = "zohor";
        to.resource_file = false;
        to.filename = "location.png";
        if(bZohorNotify)
        {
            to.display_mode = 1;
        }
        else if(bZohorEarlyNotify)
            to.display_mode = 1;

        to.z_order = 2;
        to.touch_filtered = false;
        bitmap_list.add(to);

        // Initial text only; child_update replaces zohor_value with solatcalc.JakimZohor on every
        // tick, and the other prayer values work the same way.
        text = new TextObject("00:00", new float[]{0.85f,0.85f,0.85f,0.95f});
        text.z_order = 3;
        tm.addText("zohor_value", text);

        to = new BitmapTexture(null, "");

        to.s_x = 23f;
        to.s_y = 129f;
        to.s_w = 205f;
        to.s_h = 192f;
        if(bDhuhaNotify)
        {
            to.color = new float[]{1f, 1f, 1f, 0.75f};
            to.display_mode = 1;
        }
        else
            to.color = new float[]{0.45f, 0.45f, 0.45f, 0.45f};
        to.visible = false;
        to.mode = 3;
        to.texture_index = 0;
        to.z_order = 3;
        to.ServiceID = "dhuha_notify";
        to.visible = false;
        bitmap_list.add(to);

        to = new BitmapTexture(null, "");
        to.s_x = 500f + 1f;
        to.s_y = 0f + 1f;
        to.s_w = 400f - 2f;
        to.s_h = 400f - 2f;
        to.color = new float[]{1f,1f,1f,1f};
        to.mode = 5;
        to.texture_index = 0;
        to.ServiceID = "dhuha";
        to.resource_file = false;
        to.filename = "location.png";
        to.z_order = 2;
        to.max_mode = 1;

        if(bDhuhaNotify)
        {
            to.display_mode = 1;
        }
        to.touch_filtered = false;
        to.visible = false;
        bitmap_list.add(to);

        text = new TextObject("00:00", new float[]{0.85f,0.85f,0.85f,0.95f});
        text.z_order = 3;
        tm.addText("dhuha_value", text);

        to = new BitmapTexture(null, "");

        to.s_x = 23f;
        to.s_y = 129f;
        to.s_w = 205f;
        to.s_h = 192f;
        if(bSyurukNotify)
        {
            to.color = new float[]{1f, 1f, 1f, 0.75f};
            to.display_mode = 1;
        }
        else
            to.color = new float[]{0.45f, 0.45f, 0.45f, 0.45f};

        to.mode = 3;
        to.texture_index = 0;
        to.z_order = 3;
        to.visible = false;
        to.ServiceID = "syuruk_notify";
        bitmap_list.add(to);

        to = new BitmapTexture(null, "");
        to.s_x = 500f + 1f;
        to.s_y = 0f + 1f;
        to.s_w = 400f - 2f;
        to.s_h = 400f - 2f;
        to.color = new float[]{1f,1f,1f,1f};
        to.mode = 5;
        to.texture_index = 0;
        to.ServiceID = "syuruk";
        to.resource_file = false;
        to.filename = "location.png";
        to.z_order = 2;
        to.max_mode = 1;
        to.visible = false;

        if(bSyurukNotify)
        {
            to.display_mode = 1;
        }
        to.touch_filtered = false;
        bitmap_list.add(to);

        text = new TextObject("00:00", new float[]{0.85f,0.85f,0.85f,0.95f});
        text.z_order = 3;
        tm.addText("syuruk_value", text);

        to = new BitmapTexture(null, "");

        to.s_x = 23f;
        to.s_y = 129f;
        to.s_w = 205f;
        to.s_h = 192f;
        if(bSubuhEarlyNotify)
        {
            to.color = new float[]{1f, 1f, 1f, 0.75f};
            to.display_mode = 1;
        }
        else
            to.color = new float[]{0.45f, 0.45f, 0.45f, 0.45f};
        to.mode = 3;
        to.texture_index = 0;
        to.z_order = 3;
        to.visible = false;
        to.ServiceID = "fajr_pre_notify";
        bitmap_list.add(to);

        to = new BitmapTexture(null, "");

        to.s_x = 23f;
        to.s_y = 129f;
        to.s_w = 205f;
        to.s_h = 192f;
        if(bSubuhNotify)
        {
            to.color = new float[]{1f, 1f, 1f, 0.75f};
            to.display_mode = 1;
        }
        else
            to.color = new float[]{0.45f, 0.45f, 0.45f, 0.45f};
        to.mode = 3;
        to.texture_index = 0;
        to.z_order = 3;
        to.visible = false;
        to.ServiceID = "fajr_notify";
        bitmap_list.add(to);

        to = new BitmapTexture(null, "");
        to.s_x = 500f + 1f;
        to.s_y = 0f + 1f;
        to.s_w = 400f - 2f;
        to.s_h = 400f - 2f;
        to.color = new float[]{1f,1f,1f,1f};
        to.mode = 5;
        to.texture_index = 0;
        to.ServiceID = "fajr";
        to.resource_file = false;
        to.filename = "location.png";

        if(bSubuhNotify)
        {
            to.display_mode = 1;
        }
        else if(bSubuhEarlyNotify)
            to.display_mode = 1;

        to.z_order = 2;
        to.touch_filtered = false;
        to.visible = false;
        bitmap_list.add(to);

        text = new TextObject("00:00", new float[]{0.85f,0.85f,0.85f,0.95f});
        text.z_order = 3;
        tm.addText("fajr_value", text);

        to = new BitmapTexture(null, "");

        to.s_x = 23f;
        to.s_y = 129f;
        to.s_w = 205f;
        to.s_h = 192f;
        if(bSahurNotify)
        {
            to.color = new float[]{1f, 1f, 1f, 0.75f};
            to.display_mode = 1;
        }
        else
            to.color = new float[]{0.45f, 0.45f, 0.45f, 0.45f};
        to.mode = 3;
        to.texture_index = 0;
        to.z_order = 3;
        to.visible = false;
        to.ServiceID = "sahur_notify";
        bitmap_list.add(to);

        to = new BitmapTexture(null, "");
        to.s_x = 500f + 1f;
        to.s_y = 0f + 1f;
        to.s_w = 400f - 2f;
        to.s_h = 400f - 2f;
        to.color = new float[]{1f,1f,1f,1f};
        to.mode = 5;
        to.texture_index = 0;
        to.ServiceID = "sahur";
        to.resource_file = false;
        to.filename = "location.png";
        to.z_order = 2;
        to.max_mode = 1;
        to.visible = false;

        if(bSahurNotify)
        {
            to.display_mode = 1;
        }
        to.touch_filtered = false;
        bitmap_list.add(to);

        text = new TextObject("00:00", new float[]{0.85f,0.85f,0.85f,0.95f});
        text.z_order = 3;
        tm.addText("sahur_value", text);

        to = new BitmapTexture(null, "");

        to.s_x = 23f;
        to.s_y = 129f;
        to.s_w = 205f;
        to.s_h = 192f;
        if(bTahajjudNotify)
        {
            to.color = new float[]{1f, 1f, 1f, 0.75f};
            to.display_mode = 1;
        }
        else
            to.color = new float[]{0.45f, 0.45f, 0.45f, 0.45f};
        to.mode = 3;
        to.texture_index = 0;
        to.z_order = 3;
        to.ServiceID = "tahajud_notify";
        to.visible = false;
        bitmap_list.add(to);

        to = new BitmapTexture(null, "");
        to.s_x = 500f + 1f;
        to.s_y = 0f + 1f;
        to.s_w = 400f - 2f;
        to.s_h = 400f - 2f;
        to.color = new float[]{1f,1f,1f,1f};
        to.mode = 5;
        to.texture_index = 0;

        if(bTahajjudNotify)
        {
            to.display_mode = 1;
        }

        to.ServiceID = "tahajud";
        to.resource_file = false;
        to.filename = "location.png";
        to.z_order = 2;
        to.max_mode = 1;
        to.visible = false;
        to.touch_filtered = false;
        bitmap_list.add(to);

        // setup_solat_type runs after gen_Location has saved draw_param, so the label and colour
        // sprites find their rectangles. It also sets jso, which child_update needs before it can
        // position solat_type.
        this.setup_solat_type();

        text = new TextObject("00:00", new float[]{0.85f,0.85f,0.85f,0.95f});
        text.z_order = 3;
        tm.addText("tahajud_value", text);

        to = new BitmapTexture(null, "");

        to.s_x = 23f;
        to.s_y = 129f;
        to.s_w = 205f;
        to.s_h = 192f;
        if(bIsyakEarlyNotify)
        {
            to.color = new float[]{1f, 1f, 1f, 0.75f};
            to.display_mode = 1;
        }
        else
            to.color = new float[]{0.45f, 0.45f, 0.45f, 0.45f};

        to.mode = 3;
        to.texture_index = 0;
        to.z_order = 3;
        to.ServiceID = "isyak_pre_notify";
        to.visible = false;
        bitmap_list.add(to);

        to = new BitmapTexture(null, "");

        to.s_x = 23f;
        to.s_y = 129f;
        to.s_w = 205f;
        to.s_h = 192f;
        if(bIsyakNotify)
        {
            to.color = new float[]{1f, 1f, 1f, 0.75f};
            to.display_mode = 1;
        }
        else
            to.color = new float[]{0.45f, 0.45f, 0.45f, 0.45f};

        to.mode = 3;
        to.texture_index = 0;
        to.z_order = 3;
        to.ServiceID = "isyak_notify";
        to.visible = false;
        bitmap_list.add(to);

        to = new BitmapTexture(null, "");
        to.s_x = 500f + 1f;
        to.s_y = 0f + 1f;
        to.s_w = 400f - 2f;
        to.s_h = 400f - 2f;
        to.color = new float[]{1f,1f,1f,1f};
        to.mode = 5;
        to.texture_index = 0;
        to.resource_file = false;
        to.filename = "location.png";
        to.ServiceID = "isyak";
        to.z_order = 2;

        if(bIsyakNotify)
        {
            to.display_mode = 1;
        }

        // Isyak uses two separate checks, which give the same result as the either-flag rule used
        // for the other prayers.
        if(bIsyakEarlyNotify)
            to.display_mode = 1;

        to.visible = false;
        to.touch_filtered = false;
        bitmap_list.add(to);

        text = new TextObject("00:00", new float[]{0.85f,0.85f,0.85f,0.95f});
        text.z_order = 3;
        tm.addText("isyak_value", text);

        to = new BitmapTexture(null, "");

        to.s_x = 23f;
        to.s_y = 129f;
        to.s_w = 205f;
        to.s_h = 192f;
        if(bMaghribEarlyNotify)
        {
            to.color = new float[]{1f, 1f, 1f, 0.75f};
            to.display_mode = 1;
        }
        else
            to.color = new float[]{0.45f, 0.45f, 0.45f, 0.45f};

        to.mode = 3;
        to.visible = false;
        to.texture_index = 0;
        to.z_order = 3;
        to.ServiceID = "maghrib_pre_notify";
        bitmap_list.add(to);

        to = new BitmapTexture(null, "");

        to.s_x = 23f;
        to.s_y = 129f;
        to.s_w = 205f;
        to.s_h = 192f;
        if(bMaghribNotify)
        {
            to.color = new float[]{1f, 1f, 1f, 0.75f};
            to.display_mode = 1;
        }
        else
            to.color = new float[]{0.45f, 0.45f, 0.45f, 0.45f};

        to.mode = 3;
        to.texture_index = 0;
        to.z_order = 3;
        to.visible = false;
        to.ServiceID = "maghrib_notify";
        bitmap_list.add(to);

        to = new BitmapTexture(null, "");
        to.s_x = 500f + 1f;
        to.s_y = 0f + 1f;
        to.s_w = 400f - 2f;
        to.s_h = 400f - 2f;
        to.color = new float[]{1f,1f,1f,1f};
        to.mode = 5;
        to.texture_index = 0;
        to.z_order = 2;
        if(bMaghribNotify)
        {
            to.display_mode = 1;
        }
        else if(bMaghribEarlyNotify)
        {
            to.display_mode = 1;
        }

        to.ServiceID = "maghrib";
        to.resource_file = false;
        to.filename = "location.png";
        to.visible = false;
        to.touch_filtered = false;
        bitmap_list.add(to);

        text = new TextObject("00:00", new float[]{0.85f,0.85f,0.85f,0.95f});
        text.z_order = 3;
        tm.addText("maghrib_value", text);

        to = new BitmapTexture(null, "");

        to.s_x = 23f;
        to.s_y = 129f;
        to.s_w = 205f;
        to.s_h = 192f;
        if(bAsarEarlyNotify)
        {
            to.color = new float[]{1f, 1f, 1f, 0.75f};
            to.display_mode = 1;
        }
        else
            to.color = new float[]{0.45f, 0.45f, 0.45f, 0.45f};
        to.mode = 3;
        to.texture_index = 0;
        to.z_order = 3;
        to.visible = false;
        to.ServiceID = "asar_pre_notify";
        bitmap_list.add(to);

        to = new BitmapTexture(null, "");

        to.s_x = 23f;
        to.s_y = 129f;
        to.s_w = 205f;
        to.s_h = 192f;
        if(bAsarNotify)
        {
            to.color = new float[]{1f, 1f, 1f, 0.75f};
            to.display_mode = 1;
        }
        else
            to.color = new float[]{0.45f, 0.45f, 0.45f, 0.45f};

        to.mode = 3;
        to.texture_index = 0;
        to.z_order = 3;
        to.ServiceID = "asar_notify";
        to.visible = false;
        bitmap_list.add(to);

        to = new BitmapTexture(null, "");
        to.s_x = 500f + 1f;
        to.s_y = 0f + 1f;
        to.s_w = 400f - 2f;
        to.s_h = 400f - 2f;
        to.color = new float[]{1f,1f,1f,0.75f};
        to.mode = 5;
        to.texture_index = 0;
        to.ServiceID = "asar";
        to.resource_file = false;
        to.filename = "location.png";

        if(bAsarNotify)
        {
            to.display_mode = 1;
        }

        else if(bAsarEarlyNotify)
            to.display_mode = 1;

        to.z_order = 1;
        to.touch_filtered = false;
        to.visible = false;
        bitmap_list.add(to);

        text = new TextObject("00:00", new float[]{0.85f,0.85f,0.85f,0.95f});
        text.z_order = 3;
        tm.addText("asar_value", text);

        // Default hand sprites and their pixel values. set_clock_theme may later add theme hands
        // under the same ServiceIDs.
        to = new BitmapTexture(null, "");
        to.s_x = 329f;
        to.s_y = 3f;
        to.s_w = 154f;
        to.s_h = 362f;
        to.color = new float[]{1f,0.75f,0.0f,0.75f};
        to.mode = 3;
        to.texture_index = 0;
        to.z_order = 2;
        to.ServiceID = "hour";
        to.visible = false;
        bitmap_list.add(to);
        hour_pixel = 84f;

        to = new BitmapTexture(null, "");
        to.s_x = 728f;
        to.s_y = 83f;
        to.s_w = 68f;
        to.s_h = 515f;
        to.color = new float[]{1f,0.85f,0.0f,0.75f};
        to.mode = 3;
        to.texture_index = 0;
        to.z_order = 3;
        to.ServiceID = "minute";
        to.visible = false;
        bitmap_list.add(to);
        minute_pixel = 150f;

        to = new BitmapTexture(null, "");
        to.s_x = 618f;
        to.s_y = 399f;
        to.s_w = 23f;
        to.s_h = 193f;
        to.color = new float[]{1f,0.5f,0.0f,0.5f};
        to.mode = 3;
        to.texture_index = 0;
        to.z_order = 4;
        to.ServiceID = "second";
        to.visible = false;
        bitmap_list.add(to);
        second_pixel = 55f;

        to = new BitmapTexture(null, "");

        to.s_x = 23f;
        to.s_y = 129f;
        to.s_w = 205f;
        to.s_h = 192f;
        to.color = new float[]{0.75f,0.75f,0.75f,0.75f};
        to.mode = 3;
        to.texture_index = 0;
        to.z_order = 1;
        to.visible = false;
        to.ServiceID = "stop_azan";
        to.touch_filtered = true;
        bitmap_list.add(to);

        text = new TextObject("STOP", new float[]{0.0f,0.0f,0.0f,1.0f});
        text.z_order = 2;
        text.visible = false;
        tm.addText("azan_stop_label", text);

        to = new BitmapTexture(null, "");

        to.s_x = 23f;
        to.s_y = 129f;
        to.s_w = 205f;
        to.s_h = 192f;
        to.color = new float[]{0.75f,0.75f,0.75f,0.75f};
        to.mode = 3;
        to.texture_index = 0;
        to.z_order = 1;
        to.visible = false;
        to.ServiceID = "lock_setting";
        to.touch_filtered = true;
        bitmap_list.add(to);

        text = new TextObject("UNLOCK", new float[]{0.15f,0.15f,0.15f,1.0f});
        text.z_order = 2;
        text.visible = true;

        // When setting_locked is true, the label changes to LOCK and both the text and button
        // colours are dimmed.
        if(setting_locked)
        {
            text.SetText("LOCK");
            text.color = new float[]{0.75f,0.75f,0.75f,0.75f};
            to.color = new float[]{0.45f,0.45f,0.45f,0.75f};
        }

        tm.addText("lock_setting_label", text);

        // Initial text only; child_update replaces hijri_cal with solatcalc.hijri_date on every
        // tick.
        text = new TextObject("26 Ramadan,1418", new float[]{0.85f,0.85f,0.85f,0.85f});
        text.z_order = 2;
        text.visible = false;
        tm.addText("hijri_cal", text);

        to = new BitmapTexture(null, "");

        to.s_x = 23f;
        to.s_y = 129f;
        to.s_w = 205f;
        to.s_h = 192f;
        to.color = new float[]{0.45f,0.45f,0.45f,0.75f};
        to.mode = 3;
        to.texture_index = 0;
        to.z_order = 2;
        to.visible = false;
        to.ServiceID = "hour_format";
        to.touch_filtered = true;
        bitmap_list.add(to);

        text = new TextObject("12", new float[]{0.95f,0.95f,0.95f,0.95f});
        text.z_order = 2;
        text.visible = false;

        // The label reads 24 or 12 according to pref24hrFormat at the time the sprites are built.
        if(pref24hrFormat)
            text.SetText("24");

        tm.addText("hour_format_label", text);

        to = new BitmapTexture(null, "");
        to.s_x = 506f + 50f;
        to.s_y = 250f - 50f;
        to.s_w = 98f;
        to.s_h = 90f;
        to.color = new float[]{0.75f,0.75f,0.75f,0.75f};
        to.mode = 3;
        to.texture_index = 0;
        to.z_order = 2;
        to.visible = false;
        to.ServiceID = "clock_wise";
        to.touch_filtered = true;
        // The clock_wise arrow is mirrored vertically while the clock runs clockwise.
        if(!prefAntiClockWise)
            to.vert_mirror = true;
        bitmap_list.add(to);

        to = new BitmapTexture(null, "");
        to.s_x = 506f + 50f;
        to.s_y = 250f - 50f;
        to.s_w = 98f;
        to.s_h = 90f;
        to.color = new float[]{0.75f,0.75f,0.75f,0.75f};
        to.mode = 3;
        to.texture_index = 0;
        to.z_order = 2;
        to.visible = false;
        to.ServiceID = "next_item";
        to.touch_filtered = true;
        to.vert_mirror = false;
        bitmap_list.add(to);

        to = new BitmapTexture(null, "");
        to.s_x = 506f + 50f;
        to.s_y = 250f - 50f;
        to.s_w = 98f;
        to.s_h = 90f;
        to.color = new float[]{0.75f,0.75f,0.75f,0.75f};
        to.mode = 3;
        to.texture_index = 0;
        to.z_order = 2;
        to.visible = false;
        to.ServiceID = "previous_item";
        to.touch_filtered = true;
        to.vert_mirror = true;
        bitmap_list.add(to);

        to = new BitmapTexture(null, "");
        to.s_x = 506f + 50f;
        to.s_y = 250f - 50f;
        to.s_w = 98f;
        to.s_h = 90f;
        to.color = new float[]{0.75f,0.75f,0.75f,0.95f};
        to.mode = 3;
        to.texture_index = 0;
        to.z_order = 4;
        to.visible = true;
        to.ServiceID = "arrow_down";
        to.touch_filtered = false;
        bitmap_list.add(to);

        to = new BitmapTexture(null, "");
        to.s_x = 6f;
        to.s_y = 519f;
        to.s_w = 67f;
        to.s_h = 69f;
        to.color = new float[]{0.75f,0.75f,0.0f,0.95f};
        to.mode = 3;
        to.texture_index = 0;
        to.z_order = 3;
        to.visible = false;
        to.ServiceID = "zikir";
        to.touch_filtered = true;
        bitmap_list.add(to);

        to = new BitmapTexture(null, "");
        to.s_x = 379f-127f;
        to.s_y = 76f - 75f;
        to.s_w = 150f-76f;
        to.s_h = 224f-150f;
        to.color = new float[]{1f,1f,1f,1f};
        to.color2 = new float[]{0.1f,0.2f,0.9f,0.95f};
        to.mode = 3;
        to.texture_index = 0;
        to.z_order = 3;
        to.mode = 5;
        to.s_x = 901f;
        to.s_y = 200;
        to.s_w = 90f;
        to.s_h = 90f;
        to.resource_file = false;
        to.filename = "location.png";
        to.visible = false;

        // The disp_mode icon is mirrored according to the disp_mode preference read in
        // reloadsettings. Its final rectangle is the 90 pixel square at (901,200), matching the
        // icon gen_Location scaled there.
        to.vert_mirror = disp_mode;

        to.ServiceID = "disp_mode";
        to.touch_filtered = true;
        bitmap_list.add(to);

        to = new BitmapTexture(null, "");
        to.s_x = 23f;
        to.s_y = 129f;
        to.s_w = 205f;
        to.s_h = 192f;
        to.color = new float[]{0.6f,0.6f,0.6f,0.65f};
        to.color2 = new float[]{0.0f,1.0f,0.0f,0.95f};
        to.mode = 3;
        to.texture_index = 0;
        to.z_order = 2;
        to.visible = false;
        to.ServiceID = "zikir_back";
        to.touch_filtered = true;
        bitmap_list.add(to);

        text = new TextObject("0", new float[]{1f,0.5f,0.0f,0.75f});
        text.z_order = 3;
        text.visible = true;
        tm.addText("zikir_count", text);

        // Thirty-three bead sprites, tasbih_1 to tasbih_33, are created hidden, and three level
        // sprites, tasbih_level_1 to tasbih_level_3, follow. The names are built from j + 1, so
        // numbering starts at 1.
        for(int j=0;j<33;j++)
        {
            to = new BitmapTexture(null, "");
            to.s_x = 23f;
            to.s_y = 129f;
            to.s_w = 205f;
            to.s_h = 192f;
            to.color = new float[]{0.85f,0.85f,0.85f,0.95f};
            to.color2 = new float[]{0.33f,0.33f,0.33f,0.75f};
            to.mode = 3;
            to.texture_index = 0;
            to.z_order = 3;
            to.visible = false;
            to.ServiceID = "tasbih_" + String.valueOf(j + 1);
            to.touch_filtered = false;
            bitmap_list.add(to);
        }

        for(int j=0;j<3;j++)
        {
            to = new BitmapTexture(null, "");
            to.s_x = 23f;
            to.s_y = 129f;
            to.s_w = 205f;
            to.s_h = 192f;
            to.color = new float[]{0.85f,0.85f,0.85f,0.95f};
            to.mode = 3;
            to.texture_index = 0;
            to.z_order = 3;
            to.visible = false;
            to.ServiceID = "tasbih_level_" + String.valueOf(j + 1);
            to.touch_filtered = false;
            bitmap_list.add(to);
        }

        to = new BitmapTexture(null, "");
        to.s_x = 0f;
        to.s_y = 0f;
        to.s_w = 255f;
        to.s_h = 180f/1.5f;
        to.color = new float[]{1f,1f,1f,0.85f};
        to.mode = 3;
        to.texture_index = 0;
        to.z_order = 2;
        to.visible = false;
        to.ServiceID = "roundrect";
        bitmap_list.add(to);

        to = new BitmapTexture(null, "");
        to.s_x = 500f;
        to.s_y = 1f;
        to.s_w = 400f;
        to.s_h = 400f;
        to.color = new float[]{1f,1f,1f,1f};
        to.mode = 5;
        to.texture_index = 0;
        to.z_order = 3;
        to.ServiceID = "to_date_label";
        to.resource_file = false;
        to.filename = "location.png";
        to.visible = false;
        to.touch_filtered = false;
        bitmap_list.add(to);

        to = new BitmapTexture(null, "");
        to.s_x = 0f;
        to.s_y = 400f;
        to.s_w = 400f;
        to.s_h = 400f;
        to.color = new float[]{1f,1f,1f,0.8f};
        to.color2 = new float[]{0.25f,0.25f,0.25f,0.68f};
        to.mode = 3;
        to.mode = 5;
        to.filename = "location.png";
        to.resource_file = false;
        to.z_order = 2;
        to.texture_index = 0;
        to.visible = false;
        to.ServiceID = "imp_color";
        bitmap_list.add(to);

        to = new BitmapTexture(null, "");
        to.s_x = 0f;
        to.s_y = 1400f;
        to.s_w = 400f;
        to.s_h = 400f;
        to.color = new float[]{0.2f,0.2f,0.2f,0.75f};
        to.color2 = new float[]{0.14f,1f,0.14f,0.65f};
        to.mode = 5;
        to.texture_index = 0;
        to.z_order = 1;
        to.visible = false;
        to.resource_file = false;
        to.filename = "location.png";
        to.ServiceID = "imp_date";
        to.touch_filtered = false;
        bitmap_list.add(to);

        // to_day, day_label, imp_date_desc and imp_date_date start with fixed text, and no putText
        // call in this class changes them.
        text = new TextObject("0", new float[]{1f,0.5f,0.0f,1f});
        text.z_order = 4;
        text.visible = true;
        tm.addText("to_day", text);

        text = new TextObject("days", new float[]{1f,1f,0.0f,1f});
        text.z_order = 4;
        text.visible = true;
        tm.addText("day_label", text);

        text = new TextObject("0", new float[]{1f,0.5f,0.0f,1f});
        text.z_order = 4;
        text.visible = true;
        tm.addText("imp_date_desc", text);

        text = new TextObject("", new float[]{1f,1f,0.0f,1f});
        text.z_order = 4;
        text.visible = true;
        tm.addText("imp_date_date", text);

        Random r = new Random();

        r.nextInt(10);

        r.nextInt(8);

        // Without the clock_theme preference, message 308 is posted instead of applying a theme.
        // Once set_clock_theme has found theme data it stores that preference as true, so later
        // builds apply the theme directly. Message 304 is posted in both cases.
        if(!prefs.getBoolean("clock_theme",false))
            PostMessage(308);
        else
            set_clock_theme();

        PostMessage(304);

    };

    /**
     * Parses the draw_param JSON saved by gen_Location into jso, then adds label and colour
     * sprites for nine prayers and a solat_type sprite starting on the Tahajjud rectangle, which
     * setup_source_coor moves later. Empty or malformed JSON throws JSONException, which is
     * caught, leaving jso at its previous value and adding no sprites. setup_solat catches its own
     * missing keys.
     */
    public void setup_solat_type()
    {
        try {
            JSONObject mObject = new JSONObject(mOpenHelper.get_meta_data("language", "draw_param"));

            jso = mObject;
            setup_solat(jso, "tahajud");
            setup_solat(jso, "sahur");

            setup_solat(jso, "fajr");
            setup_solat(jso, "syuruk");
            setup_solat(jso, "dhuha");
            setup_solat(jso, "zohor");
            setup_solat(jso, "asar");
            setup_solat(jso, "maghrib");
            setup_solat(jso, "isyak");

            JSONObject row = jso.getJSONObject("tahajud");

            if(row != null)
            {
                BitmapTexture to2  = new BitmapTexture(null, "");
                to2.s_x = row.optInt("x");
                to2.s_y = row.optInt("y");
                to2.s_w = row.optInt("w");
                to2.s_h = row.optInt("h");
                to2.color = new float[]{1f, 0.5f, 0.0f, 0.95f};
                to2.mode = 5;
                to2.ServiceID = "solat_type";
                to2.resource_file = false;
                to2.filename = "location.png";
                to2.z_order = 4;
                to2.visible = false;
                to2.touch_filtered = false;
                bitmap_list.add(to2);
            }
        }
        catch (JSONException | java.lang.ArrayIndexOutOfBoundsException e) {

        }
    }

    /**
     * Adds two sprites for one prayer: <ServiceID>_label at the rectangle stored under its key,
     * and <ServiceID>_color over (5,405,390,390). On Fridays the zohor sprites use the jumaat
     * rectangle but keep their zohor ServiceIDs, so other code finds them under the same names.
     */
    void setup_solat(JSONObject prev, String ServiceID)
    {
        try {

            // on Friday the Zohor label takes its position from the Jumaat entry
            String key = ServiceID;

            if(ServiceID.equals("zohor"))
            {
                Calendar calendar = Calendar.getInstance();
                int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

                if(Calendar.FRIDAY == dayOfWeek)
                    key = "jumaat";
            }

            // getJSONObject throws for a missing key, so the null check never fails. An absent key
            // skips both sprites through the catch.
            JSONObject jso = prev.getJSONObject(key);

            if(jso != null)
            {
                BitmapTexture to2 = new BitmapTexture(null, "");
                to2.s_x = jso.optInt("x");
                to2.s_y = jso.optInt("y");
                to2.s_w = jso.optInt("w");
                to2.s_h = jso.optInt("h");
                to2.color = new float[]{0.65f, 0.65f, 0.65f, 0.75f};
                to2.mode = 5;
                to2.ServiceID = ServiceID + "_label";
                to2.resource_file = false;
                to2.filename = "location.png";
                to2.z_order = 3;
                to2.visible = true;
                to2.touch_filtered = false;
                bitmap_list.add(to2);

                // Only the last rectangle and mode 5 take effect, so the colour sprite samples the
                // block at (0,400) inset by 5 px.
                to2  = new BitmapTexture(null, "");
                to2.s_x = 0f;
                to2.s_y = 0f;
                to2.s_w = 800f;
                to2.s_h = 800f;
                to2.s_x = 23f;
                to2.s_y = 129f;
                to2.s_w = 205f;
                to2.s_h = 192f;
                to2.color = new float[]{0.25f,0.25f,0.25f,0.68f};
                to2.color2 = new float[]{0.0f,0.95f,0.15f,0.88f};
                to2.mode = 3;
                to2.mode = 5;
                to2.filename = "location.png";
                to2.resource_file = false;
                to2.s_x = 5f;
                to2.s_y = 405f;
                to2.s_w = 390f;
                to2.s_h = 390f;
                to2.z_order = 2;
                to2.texture_index = 0;
                to2.visible = true;

                to2.ServiceID = ServiceID + "_color";
                bitmap_list.add(to2);
            }

        } catch (JSONException e) {

        }
    }

    /**
     * Posts 306 unless a 306 message was posted less than 1000 ms ago, either here or by
     * setup_source_coor, since both share last_surface_changed.
     */
    @Override
    protected void surface_changed()
    {
        Log.d("resume","surface_changed message:306");
        long gl_curr = System.currentTimeMillis();
        long l_diff = gl_curr - last_surface_changed;

        if(l_diff > 1000)
        {
            last_surface_changed = gl_curr;
            PostMessage(306);
        }
    }

    /**
     * Creates a fresh SolatClock. If textures are loaded, it sets display_mode on each prayer's
     * main, notify and pre_notify textures to 1 or 0 from the current flags, so flags reloaded by
     * reloadsettings apply without rebuilding sprites. A main texture gets 1 when either its
     * prayer flag or its early flag is on.
     */
    @Override
    public void reset_param()
    {
        solatclock = new SolatClock(this);

        if(sceneSprite != null && sceneSprite.texture_list != null)
        {
            TextureObject zohor = sceneSprite.texture_list.get("zohor");

            if(zohor != null)
            {
                if(bZohorNotify)
                    zohor.display_mode = 1;
                else if(bZohorEarlyNotify)
                    zohor.display_mode = 1;
                else
                    zohor.display_mode = 0;
            }

            zohor = sceneSprite.texture_list.get("zohor_notify");

            if(zohor != null)
            {
                if(bZohorNotify)
                    zohor.display_mode = 1;
                else
                    zohor.display_mode = 0;
            }

            zohor = sceneSprite.texture_list.get("zohor_pre_notify");

            if(zohor != null)
            {
                if(bZohorEarlyNotify)
                    zohor.display_mode = 1;
                else
                    zohor.display_mode = 0;
            }

            zohor = sceneSprite.texture_list.get("asar");

            if(zohor != null)
            {
                if(bAsarNotify)
                    zohor.display_mode = 1;
                else if(bAsarEarlyNotify)
                    zohor.display_mode = 1;
                else
                    zohor.display_mode = 0;
            }

            zohor = sceneSprite.texture_list.get("asar_notify");

            if(zohor != null)
            {
                if(bAsarNotify)
                    zohor.display_mode = 1;
                else
                    zohor.display_mode = 0;
            }

            zohor = sceneSprite.texture_list.get("asar_pre_notify");

            if(zohor != null)
            {
                if(bAsarEarlyNotify)
                    zohor.display_mode = 1;
                else
                    zohor.display_mode = 0;
            }

            zohor = sceneSprite.texture_list.get("maghrib");

            if(zohor != null)
            {
                if(bMaghribNotify)
                    zohor.display_mode = 1;
                else if(bMaghribEarlyNotify)
                    zohor.display_mode = 1;
                else
                    zohor.display_mode = 0;
            }

            zohor = sceneSprite.texture_list.get("maghrib_notify");

            if(zohor != null)
            {
                if(bMaghribNotify)
                    zohor.display_mode = 1;
                else
                    zohor.display_mode = 0;
            }

            zohor = sceneSprite.texture_list.get("maghrib_pre_notify");

            if(zohor != null)
            {
                if(bMaghribEarlyNotify)
                    zohor.display_mode = 1;
                else
                    zohor.display_mode = 0;
            }

            zohor = sceneSprite.texture_list.get("isyak");

            if(zohor != null)
            {
                if(bIsyakNotify)
                    zohor.display_mode = 1;
                else if(bIsyakEarlyNotify)
                    zohor.display_mode = 1;
                else
                    zohor.display_mode = 0;
            }

            zohor = sceneSprite.texture_list.get("isyak_notify");

            if(zohor != null)
            {
                if(bIsyakNotify)
                    zohor.display_mode = 1;
                else
                    zohor.display_mode = 0;
            }

            zohor = sceneSprite.texture_list.get("isyak_pre_notify");

            if(zohor != null)
            {
                if(bIsyakEarlyNotify)
                    zohor.display_mode = 1;
                else
                    zohor.display_mode = 0;
            }

            zohor = sceneSprite.texture_list.get("fajr");

            if(zohor != null)
            {
                if(bSubuhNotify)
                    zohor.display_mode = 1;
                else if(bSubuhEarlyNotify)
                    zohor.display_mode = 1;
                else
                    zohor.display_mode = 0;
            }

            zohor = sceneSprite.texture_list.get("fajr_notify");

            if(zohor != null)
            {
                if(bSubuhNotify)
                    zohor.display_mode = 1;
                else
                    zohor.display_mode = 0;
            }

            zohor = sceneSprite.texture_list.get("fajr_pre_notify");

            if(zohor != null)
            {
                if(bSubuhEarlyNotify)
                    zohor.display_mode = 1;
                else
                    zohor.display_mode = 0;
            }

            zohor = sceneSprite.texture_list.get("tahajud");

            if(zohor != null)
            {
                if(bTahajjudNotify)
                    zohor.display_mode = 1;
                else
                    zohor.display_mode = 0;
            }

            zohor = sceneSprite.texture_list.get("tahajud_notify");

            if(zohor != null)
            {
                if(bTahajjudNotify)
                    zohor.display_mode = 1;
                else
                    zohor.display_mode = 0;
            }

            zohor = sceneSprite.texture_list.get("sahur");

            if(zohor != null)
            {
                if(bSahurNotify)
                    zohor.display_mode = 1;
                else
                    zohor.display_mode = 0;
            }

            zohor = sceneSprite.texture_list.get("sahur_notify");

            if(zohor != null)
            {
                if(bSahurNotify)
                    zohor.display_mode = 1;
                else
                    zohor.display_mode = 0;
            }

            zohor = sceneSprite.texture_list.get("syuruk");

            if(zohor != null)
            {
                if(bSyurukNotify)
                    zohor.display_mode = 1;
                else
                    zohor.display_mode = 0;
            }

            zohor = sceneSprite.texture_list.get("syuruk_notify");

            if(zohor != null)
            {
                if(bSyurukNotify)
                    zohor.display_mode = 1;
                else
                    zohor.display_mode = 0;
            }

            zohor = sceneSprite.texture_list.get("dhuha");

            if(zohor != null)
            {
                if(bDhuhaNotify)
                    zohor.display_mode = 1;
                else
                    zohor.display_mode = 0;
            }

            zohor = sceneSprite.texture_list.get("dhuha_notify");

            if(zohor != null)
            {
                if(bDhuhaNotify)
                    zohor.display_mode = 1;
                else
                    zohor.display_mode = 0;
            }

            // JakimIsyak is emptied and recalc_imp_date is set, so the next tick in child_update
            // recalculates the important dates.
            if(solatcalc != null)
            {
                solatcalc.JakimIsyak = "";
                recalc_imp_date = true;
            }
        }
    }

    /**
     * Empty override; this class does its per-frame work in child_update and UpdateClock.
     */
    @Override
    public void Draw(float[] m, long millisecond, long dt)
    {

    }
}
