package bravivex.waktusolat.com;

import android.util.Log;
import com.bravivex.lib.DSolatCalc;
import com.bravivex.lib.GLRenderer;
import com.bravivex.lib.TextManager;
import com.ixremex.lib.DigitCountDown;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class GLActifSolat extends GLRenderer {
    public long last_surface_changed = 0L;
    public boolean clock_theme_enabled = false;
    public boolean prefEnglish = true;
    public DSolatCalc solatcalc = null;
    public String waktustr = "";
    public ActifSolatClock solatclock = null;

    public float next_time_lapsed = 0.0F;

    public float display_mode_4_lapsed = 0.0F;
    boolean bSilentMode = false;

    boolean forced_mode = false;
    public boolean back_posted = false;
    public float second_pixel = 0.0F;
    public float minute_pixel = 0.0F;
    public float hour_pixel = 0.0F;
    public float[] theme_color = null;
    public float[] theme_color2 = null;
    public float[] fore_color = null;
    public float[] solat_time_color = {0.85F, 0.85F, 0.0F, 0.95F};
    public float[] solat_type_color = {0.0F, 0.95F, 0.15F, 0.28F};
    public float[] next_notification_status = {0.45F, 0.45F, 0.45F, 0.45F};
    public float[] hour_color = null;
    public float[] minute_color = null;
    public float[] second_color = null;
    public boolean doSnapshot = false;
    public boolean inner_label_ontop = false;
    public float yy_offset = 0.0F;
    private String day_string = "";
    private String days_string = "";
    private int old_display_mode = -2;
    public boolean action_ball_visible = true;
    public boolean alternate_theme = true;

    JSONObject jso = null;
    DigitCountDown digitCountDown;

    /**
     * Returns how many days lie from today's hijri date (solatcalc.h_d / h_m) to the given hijri
     * day and month, wrapping into the next year when the month is earlier. Months alternate 30
     * and 29 days by parity, odd months 30. Example: today 10 of month 3, target 5 of month 5
     * gives (30-10)+29+5 = 54.
     */
    int calc2day(int day, int month) { // day, month (hijri)
        int res = 0;
        int dcnt = 0;
        int local_h_d = solatcalc.h_d;
        int local_h_m = solatcalc.h_m;

        if (month >= local_h_m)
        {

            // Within the current month a day that is today or already past gives 0, not a count
            // into next year.
            if (month == local_h_m) {
                if (day > local_h_d)
                    return (day - local_h_d);
                else
                    return 0;
            } else {
                for (int i = local_h_m; i < month; i++) {
                    int d = (i % 2 == 1) ? 30 : 29;
                    // The current month only contributes the days left after today.
                    if (i == local_h_m)
                        d -= local_h_d;
                    res += d;
                }
                res += day;
            }
        }
        else {
            // Target month already passed this year, so count the rest of this year through month
            // 12, then the months of next year before the target.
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

        // A missing key in jso throws JSONException and leaves the sprite coordinates unchanged;
        // jso must be set before this runs or the call fails on null.
        try {
            JSONObject jsX = jso.getJSONObject(nsrt);

            if (solatclock.solat_type !=  null) {
                // Pixel offsets from the JSON are divided by the texture size to give texture
                // coordinates; both sides are ints, so this is integer division unless s_width and
                // s_height are floating point.
                solatclock.solat_type.s_x = jsX.optInt("x")/solatclock.solat_type.s_width;
                solatclock.solat_type.s_y = jsX.optInt("y")/solatclock.solat_type.s_height;
                solatclock.solat_type.s_w = (jsX.optInt("x")+jsX.optInt("w"))/solatclock.solat_type.s_width;
                solatclock.solat_type.s_h = (jsX.optInt("h")+jsX.optInt("y"))/solatclock.solat_type.s_height;

                // back_posted makes message 306 go out at most once per azan until it is cleared
                // elsewhere.
                if (!solatclock.ActiveAzanStr.isEmpty() && back_posted == false) {
                    back_posted = true;
                    Log.d("resume", "back_posted:true message:306");
                    long curr_time = System.currentTimeMillis();
                    // Message 306 is only posted if more than a second has passed since the last
                    // one; back_posted is still set, so a throttled call is not retried here.
                    if (curr_time - last_surface_changed > 1000) {
                        last_surface_changed = curr_time;
                        PostMessage(306);
                    }
                }

                solatclock.waktustr = waktustr;
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Copies the renderer's settings into solatclock every frame before Update, so the clock
     * always draws with the current colours, sizes and flags. Does nothing until solatcalc is set.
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

        next_time_lapsed += (elapse/1000.0f);

        if (solatclock.zikr_started) {
            // top_margin uses the previous frame's overall_scale, since it is read before being
            // set to 0.4.
            solatclock.top_margin = solatclock.overall_scale * solatclock.wpix /(float)mScreenHeight/2.0f;
            solatclock.overall_scale = 0.4f;
            // Centres the clock horizontally: the scaled width as a fraction of the screen is
            // subtracted from 1 and halved.
            solatclock.x_pos = (1.0f-solatclock.overall_scale*solatclock.wpix/(float)mScreenWidth)/2f;

            solatclock.overall_zikr_scale = 0.85f;
            solatclock.y_zikr_pos = 0.0f;
            solatclock.x_zikr_pos = (1.0f-solatclock.overall_zikr_scale*solatclock.wpix/(float)mScreenWidth)/2f;
        } else {
            solatclock.overall_zikr_scale = 0.05f;
            solatclock.x_zikr_pos = (1.0f-solatclock.overall_zikr_scale*solatclock.wpix/(float)mScreenWidth)/2f;
            solatclock.top_margin = 0.09f;
            solatclock.y_zikr_pos = 0.5f;
            solatclock.overall_scale = 0.8f;
            solatclock.x_pos = (1.0f-solatclock.overall_scale*solatclock.wpix/(float)mScreenWidth)/2f;

            if (solatclock.disp_mode != null) {
                if (solatclock.display_mode == 1) {
                    solatclock.overall_scale = 0.6f;
                    solatclock.top_margin = 0.15f;
                    // Right-aligns the clock with a 0.095 margin from the right edge.
                    solatclock.x_pos = 1 - (solatclock.overall_scale*solatclock.wpix/(float)mScreenWidth + 0.095f);
                }
                else if (solatclock.display_mode == 2) {
                    solatclock.top_margin = 0.09f;
                    solatclock.overall_scale = 0.8f;
                }
                else if (solatclock.display_mode == 3) {
                    solatclock.overall_scale = 0.335f;
                    solatclock.top_margin = 0.15f;
                    solatclock.x_pos = 1 - (solatclock.overall_scale*solatclock.wpix/(float)mScreenWidth + 0.095f);
                }
                else if (solatclock.display_mode == 4) {
                    display_mode_4_lapsed += (elapse/1000.0f);
                    // Shrinks the clock to almost nothing and moves it off-screen.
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
                            solatclock.overall_scale = 0.4f;
                            // Keeps a 0.4 clock centred around the point 0.425 down and 0.5
                            // across.
                            solatclock.top_margin = 0.425f - solatclock.overall_scale/2;
                            solatclock.x_pos = 0.5f - solatclock.overall_scale/2;
                            break;
                        }

                }
            }
        }

        // next_time_lapsed cycles modes 0 to 3 every 10 seconds; at 40 or more it resets to 0 and
        // mode stays 0 for that frame.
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

        if (bSilentMode) {
            mode = 0;
        }

        // display_mode is saved before being forced to 3 so it can be restored once forced_mode
        // ends; -1 and -2 are left untouched. The saved value is overwritten every frame while
        // forced, so it holds 3 after the first frame unless display_mode was -1 or -2.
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

        solatclock.solatcalc = solatcalc;
        solatclock.digitCountDown = digitCountDown;
        solatclock.mode = mode;
        solatclock.prefEnglish = prefEnglish;
        solatclock.forced_mode = forced_mode;
        solatclock.Update(tm, elapse);
    }
}
