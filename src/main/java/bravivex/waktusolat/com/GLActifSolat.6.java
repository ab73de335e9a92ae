package bravivex.waktusolat.com;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.StaticLayout;
import android.util.Log;
import com.bravivex.lib.DSolatCalc;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.GLRenderer;
import com.bravivex.lib.BravivexApplication;

import de.ailis.pherialize.MixedArray;
import de.ailis.pherialize.Pherialize;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class GLActifSolat extends GLRenderer {
    public double GBT;
    public double GLT;
    public double GMT;
    public boolean azan_notify = true;
    private String language = "english";
    public boolean pref24hrFormat = true;
    public boolean prefEnglish = true;
    private boolean recalc_imp_date = false;
    public DSolatCalc solatcalc = null;
    private int second = 0;
    float solat_lapse = 0.0F;
    public String waktustr = "";
    public ActifSolatClock solatclock = null;

    public boolean auto_ringer_silent_enable = false;
    public boolean bDisplaySilentModeTimeLapse = true;
    public double RingerSilentDuration = 0;
    boolean bSilentMode = false;
    double lapse_time = 0.0;
    boolean forced_mode = false;
    private String day_string="";
    private String days_string="";
    private float texture_h = 1.0F;
    private float texture_w = 1.0F;
    DatabaseHandler mOpenHelper = null;
    JSONObject jso = null;
    float log_interval = 0.0F;

    @Override
    protected void child_update(long milisec, long delta) {
        final int wait_interval = 1000;    // 1 sec
        log_interval += delta;

        // for update prayer times
        if (solatcalc != null) {
            solat_lapse += delta;
            // Settings are copied to the clock every frame, so changes show before the next
            // one-second pass.
            if (solatclock!=null) {
                solatclock.display_mode = display_mode;
                solatclock.language=language;
                solatclock.azan_notify = azan_notify;
                solatclock.texture_h = texture_h;
                solatclock.texture_w = texture_w;
            }

            // delta accumulates until a full second has passed, so the prayer calculation and text
            // updates run at most once per second of frame time, not every frame.
            if (solat_lapse >= wait_interval) {
                solat_lapse = 0f;
                solatcalc.mCalendar.setTimeInMillis(milisec);
                solatcalc.calc_GLT = GLT;
                solatcalc.calc_GBT = GBT;
                solatcalc.GMT = GMT;
                solatcalc.alert_prior = 10;
                solatcalc.Format24hr = pref24hrFormat;
                solatcalc.CalcSolatTime(prefEnglish, mContext, 0, 0, 0, "waktusolat",false);

                // recalculate important islamic dates
                if (recalc_imp_date) {
                    // The flag is cleared before the call, so the important dates are recalculated
                    // at most once per request.
                    recalc_imp_date=false;
                    solatcalc.get_imp_dates();
                }

                // refresh the active waktu display once a minute
                if ((solatclock!=null) && (display_mode==4)) {
                    // Counts these one-second passes, so 304 is posted about once a minute, and
                    // only in display mode 4.
                    second +=1;
                    if (second >= 60) {
                        second = 0;
                        PostMessage(304);
                    }
                }

                waktustr = solatcalc.WaktuStr;
                if (solatclock != null) {
                    float extra_time=0;
                    if (solatcalc.next_waktu==2) extra_time=0f;
                    else extra_time=30f;

                    if (solatcalc.next_waktu==8) extra_time=0f;
                    if (solatcalc.next_waktu==10) extra_time=0f;

                    // Count up for the first 30 minutes after a waktu, or not at all (window 0)
                    // when the next waktu is 2, 8 or 10. The 8 and 10 checks come after the 2
                    // check, so they override its 30-minute default.
                    if ((solatcalc.lapse_time/60.0) <= extra_time) { // shortly after a waktu: count up from it
                        solatclock.CountUpDownTime = solatcalc.LapseTimeSec;
                        solatclock.countDown = false;
                        if (jso != null) {
                            setup_source_coor(solatcalc.LapseStr);
                            solatclock.ActiveAzanStr = solatcalc.LapseStr;
                        }
                        if (forced_mode) PostMessage(309);
                        forced_mode = false;
                        solatclock.ActiveAzanTime = solatcalc.PrevTime;
                    } else {
                        // otherwise count down to the next waktu
                        forced_mode = false;
                        // Forced mode is set only within 5 minutes of waktu 2, 4, 5, 6 or 7. When
                        // the count-up branch next runs, it posts 309 once and clears the flag.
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
                    // Once the end time has passed, silent mode ends by itself, and 309 is posted
                    // once to refresh the display.
                    if (RingerSilentDuration <= now_time) {
                        auto_ringer_silent_enable = false;
                        bSilentMode = false;
                        PostMessage(309);
                    } else {
                        bSilentMode = true;
                        // Remaining silent time in seconds. RingerSilentDuration is an absolute
                        // epoch time in milliseconds, compared against currentTimeMillis.
                        lapse_time = (RingerSilentDuration - now_time) / 1000;
                        double gtm = Math.floor(lapse_time / 3600);
                        String mm_str = String.valueOf((int) gtm);
                        if (mm_str.length() == 1)
                            mm_str = "0" + String.valueOf((int) gtm);
                        double gt = Math.floor(lapse_time / 60);
                        gt = gt - (gtm * 60);
                        // Worked example: 3725 s gives 1 hour, 2 minutes and 5 seconds, shown as
                        // "01:02:05". Under an hour it shows "02:05"; under a minute it shows
                        // "05".
                        double gt_sec = lapse_time - ((gtm * 60 * 60) + (gt * 60));
                        String mt_str = String.valueOf((int) gt);
                        String sec_str = String.valueOf((int) gt_sec);

                        if (sec_str.length() == 1)
                            sec_str = "0" + String.valueOf((int) gt_sec);

                        if (mt_str.length() == 1)
                            mt_str = "0" + String.valueOf((int) gt);

                        String tmp = mm_str + ":" + mt_str + ":" + sec_str;
                        // Leading zero fields are dropped, so the text narrows to mm:ss and then
                        // to ss.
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

            // This runs every frame and assumes solatclock is set whenever solatcalc is, unlike
            // the guarded uses above.
            solatclock.bSilentMode = bSilentMode;
            UpdateClock(tm, delta);
            // log_interval only wraps here; it is not read anywhere else.
            if (log_interval >2000) {
                log_interval =0;
            }

        }

    }

    public File get_clock_theme() {
        String mfile = "";
        File fdir = BravivexApplication.get_external_path();
        String mstring = mOpenHelper.get_meta_data("clock_theme", "theme_data");
        // A stored theme that names a filename wins. Otherwise the default theme is returned, and
        // its folder is created if missing.
        if (!mstring.isEmpty()) {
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

    String get_language(JSONObject jso,String tag,boolean english) {
        if (jso != null) {
            // As a side effect this caches the "day" and "days" words, falling back to the English
            // words. If a tag has no translation, the tag itself is returned.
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

    JSONObject draw_solat_type(StaticLayout mContent,String logtag, JSONObject jso, Canvas c, Paint p, int top_pos, int type, int mleft){
        c.save();
        c.translate(mleft, top_pos);
        mContent.draw(c);
        c.restore();

        int h = mContent.getHeight();
        float lw = mContent.getLineWidth(0);

        // x is where the first line's ink starts: the draw offset plus the line's left edge, plus
        // one pixel.
        int x = mleft + (int) mContent.getLineLeft(0) + 1;
        JSONObject con_str = new JSONObject();
        try {
            con_str.put("x",x);
            con_str.put("y",top_pos);
            con_str.put("h",h);
            con_str.put("w",lw);
            // The returned box records where this layout was drawn. It is logged and returned for
            // the caller; a JSON error leaves it partly filled.
            con_str.put("size",type);

                    Log.i(logtag, con_str.toString());

        } catch (JSONException e) {
        }

        return con_str;
    }
}
