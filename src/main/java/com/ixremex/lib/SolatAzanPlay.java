/*
 * Each frame, this code lays out the azan screen: an analogue clock with hour, minute and second
 * hands and a ring that turns once a minute, the calendar and location strips, the active prayer
 * image with its time and countdown, and the stop, next-hadith and language buttons. Update is the
 * only entry point. It works in fractions of screen width and height, and multiplies by
 * mScreenWidth or mScreenHeight only when it hands a rectangle to convertTextToTriangleInfo.
 * Several fields start null and are fetched from texture_list or the TextManager on a frame where
 * they are missing, so each one is laid out from the following frame on. The public strings, flags
 * and colours are never assigned in this class and are read afresh on every call.
 */
package com.ixremex.lib;

import android.graphics.PointF;

import com.bravivex.lib.CoreRender;
import com.bravivex.lib.DSolatCalc;
import com.bravivex.lib.TextManager;
import com.bravivex.lib.TextObject;
import com.bravivex.lib.TextureObject;

import java.util.Calendar;

/**
 * Renderer for the prayer-call view; every placement is recomputed from the current screen size on
 * each Update, so a rotation or resize takes effect on the next frame.
 */
public class SolatAzanPlay extends CoreRender {
    /**
     * Full-screen background, fetched lazily from texture_list under "backgnd_img_1".
     */
    TextureObject backgnd_img_1 = null;
    /**
     * Supplies hijri_date, date_str and mCalendar; it must be assigned before Update runs once the
     * hijri or gregorian text objects exist, because those branches dereference it
     * unconditionally.
     */
    public DSolatCalc solatcalc = null;
    /// For Solat Prayer
    public String ActiveAzanTime = "";
    /**
     * Time text written into the "imp_date_date" text object on every frame.
     */
    public String ActiveAzanStr = "";
    /**
     * Countdown or count-up text; its length also picks the digit height in the prayer block (up
     * to 3 chars ×4, up to 5 ×3, otherwise ×1.8).
     */
    public String CountUpDownTime = "";
    public TextureObject stop_azan = null; /// Texture Object: AZAN STOP
    public TextureObject days = null; /// Texture Object: NUMBER OF DAYS
    public TextureObject bm_eng = null; /// Texture Object: BM ENG/ARABIC SWITCH
    /**
     * When true, the language switch button is hidden on every frame.
     */
    public boolean forced_quran = false;
    /**
     * Chooses the lock/wake label colour: white when true, black when false.
     */
    public boolean lock_waked = false;
    public TextureObject next_hadith = null; /// Texture Object NEXT HADITH
    public boolean prefAntiClockWise = false;
    TextureObject solat_type = null;
    TextObject day_label = null;
    TextObject hijri_cal = null;
    TextureObject location = null;
    /**
     * Elapsed dTime for the next-hadith spin; it wraps to zero at 600, giving one full turn per
     * 600 units.
     */
    float loop_lapsed = 0.0f;
    /**
     * Elapsed dTime for the language button spin; it wraps at 300, so that button turns twice as
     * fast as next-hadith.
     */
    float bm_loop_lapsed = 0.0f;
    public int line_count = 0;
    /**
     * Row of the pivot point inside the second-hand image, in texture pixels; the hand is shifted
     * so that this row sits on the dial centre.
     */
    public float second_pixel = 0.0f;
    public float minute_pixel = 0.0f;
    public float hour_pixel = 0.0f;
    /**
     * -1 selects a 24-hour dial with the hands forced clockwise; any other value gives a 12-hour
     * dial on which prefAntiClockWise is honoured.
     */
    public int display_mode = -1;
    public boolean clock_theme_enabled = false;
    public float[] hour_color = null;
    public float[] minute_color = null;
    public float[] second_color = null;
    /**
     * Forces the clock frame visible even when clock_theme_enabled would hide it.
     */
    public boolean inner_label_ontop = false;
    public float[] backgnd_color = null;
    public float[] backgnd_color2 = null;
    /**
     * Copied into the digit countdown on each frame; false makes it count up.
     */
    public boolean countDown = true;
    /**
     * Owner renderer; its digitCountDown draws the large countdown digits and must be non-null
     * when the prayer block runs.
     */
    GLAzanPlay mRenderer;

    public SolatAzanPlay(GLAzanPlay renderer) {
        mRenderer = renderer;
    }

    /// Update
    @Override
    public void Update(TextManager textMan, long dTime) {
        // One calendar read per frame gives the hour, minute, second and millisecond used by every
        // hand and by the countdown call.
        Calendar mCalendar = Calendar.getInstance();
        float fHour = mCalendar.get(Calendar.HOUR_OF_DAY);
        float fMin = mCalendar.get(Calendar.MINUTE);
        float fSec = mCalendar.get(Calendar.SECOND);
        float fMSec = mCalendar.get(Calendar.MILLISECOND);
        // In landscape, x_pos is reset to zero here.
        if (mScreenHeight < mScreenWidth) {
            wpix = mScreenWidth;
            y_pos = (1.0f - (wpix / mScreenHeight)) / 2.0f;
            x_pos = 0.0f;
        }
        wpix = mScreenWidth;
        y_pos = top_margin;
        offset_xscale = 0.06f;
        ///
        move_time = move_max_time;
        // move_time starts each frame at its maximum, and the clamp below holds it there.
        move_time += dTime;
        if (move_time > move_max_time)
            move_time = move_max_time;

        x_offset = x_pos;
        y_offset = y_pos;
        clock_scale = overall_scale - offset_xscale;
        xxoffset = x_offset + offset_xscale * wpix / (2 * mScreenWidth);
        yyoffset = y_offset + offset_xscale * wpix / (2 * mScreenHeight);
        TextureObject tfc = texture_list.get("clock_label");
        if (tfc != null) {
            // Dial width is 28% of the shorter side minus a 3% knob, expressed as a fraction of
            // screen width; on a 1080x1920 portrait screen that is 0.28-0.03 = 0.25.
            float wwknob = get_pixel(0.03f) / mScreenWidth;
            float wwwpix = get_pixel(0.28f) / mScreenWidth - wwknob;
            float xxwoffset = wwknob / 2;
            xxwoffset += 0.080F;
            // Top of the dial: 1.5% of the width converted to a height fraction, plus a fixed
            // 0.025.
            float yyyoffset = mScreenWidth * 0.0150F / mScreenHeight + 0.025f;
            // Square dial: height matches the width in screen pixels
            float wwwheight = mScreenWidth * wwwpix / mScreenHeight;
            tfc.convertTextToTriangleInfo(xxwoffset * mScreenWidth, yyyoffset * mScreenHeight, wwwpix * mScreenWidth,
                    wwwheight * mScreenHeight, tfc.s_x, tfc.s_y, tfc.s_w, tfc.s_h, tfc.color);
            TextureObject tfdx = texture_list.get("clock_frame");
            if (tfdx != null) {
                // The frame follows the theme flag, but inner_label_ontop below overrides it to
                // visible.
                if (!clock_theme_enabled) {
                    tfdx.visible = true;
                } else {
                    tfdx.visible = false;
                }
                if (inner_label_ontop) {
                    tfdx.visible = true;
                }
                // The frame is 1.25 times the dial and is centred on it by moving left and up half
                // the size difference; for wwwpix 0.25 the width is 0.3125 and the shift is
                // 0.03125.
                float new_width = 1.250F * wwwpix;
                float new_height = mScreenWidth * new_width / mScreenHeight;
                tfdx.mScreenWidth = mScreenWidth;
                tfdx.mScreenHeight = mScreenHeight;
                tfdx.convertTextToTriangleInfo((xxwoffset - (new_width - wwwpix) / 2) * mScreenWidth, (yyyoffset - (new_height - wwwheight) / 2) * mScreenHeight, new_width * mScreenWidth, new_height * mScreenHeight, tfdx.s_x, tfdx.s_y, tfdx.s_w, tfdx.s_h, tfdx.color);
            }
            //
            TextureObject tbd = texture_list.get("clock_color");
            if (tbd != null) {
                if (!clock_theme_enabled) {
                    tbd.visible = true;
                } else {
                    tbd.visible = false;
                }
                // The colour disc ends up visible whatever the branch above chose.
                tbd.visible = true;
                float new_width = 1.225F * wwwpix;
                float new_height = mScreenWidth * new_width / mScreenHeight;
                tbd.mScreenWidth = mScreenWidth;
                tbd.mScreenHeight = mScreenHeight;
                // Both background colours are handed to the disc, which is 1.225 times the dial,
                // slightly inside the 1.25 frame.
                tbd.color = backgnd_color;
                tbd.color2 = backgnd_color2;
                tbd.convertTextToTriangleInfo((xxwoffset - (new_width - wwwpix) / 2) * mScreenWidth, (yyyoffset - (new_height - wwwheight) / 2) * mScreenHeight, new_width * mScreenWidth, new_height * mScreenHeight, tbd.s_x, tbd.s_y, tbd.s_w, tbd.s_h, tbd.color);

            }
            //
            clock_scale = 0.280f;
            float xpix = clock_scale;
            float ypix = clock_scale;
            float mpix = clock_scale;
            float spix = clock_scale;
            //
            TextureObject tyctx = texture_list.get("circle_location");
            if (tyctx != null) {
                tyctx.visible = true;
                float new_width = 1.250F * wwwpix;
                float new_height = mScreenWidth * new_width / mScreenHeight;
                // The ring has the same 1.25 box as the frame, so its left and top edges are the
                // dial centre minus half its size.
                float nx_width = wwwpix / 2 + xxwoffset - new_width / 2F;
                float ny_height = yyyoffset + wwwheight / 2 - new_height / 2F;
                // The rotation origin is the box centre, which coincides with the dial centre.
                tyctx.o_x = new_width / 2F + nx_width;
                tyctx.o_y = ny_height + new_height / 2F;
                tyctx.mScreenWidth = mScreenWidth;
                tyctx.mScreenHeight = mScreenHeight;
                // Fractional seconds make the ring turn smoothly; at 12.5 s the angle is 12.5 × 6°
                // = 75°, about 1.309 rad, in the positive direction.
                float fSecFull = fMSec / 1000.0f + fSec;
                if (!tyctx.go_inanimate)
                    tyctx.enabled_animate_angle = false;
                // Degrees are converted to radians: seconds × 360/60 gives degrees, and × π/180
                // gives radians.
                tyctx.angle = fSecFull * (float) Math.PI * 360.0f / 60.0f / 180F;
                tyctx.convertTextToTriangleInfo(nx_width * mScreenWidth, ny_height * mScreenHeight, new_width * mScreenWidth, new_height * mScreenHeight, tyctx.s_x, tyctx.s_y, tyctx.s_w, tyctx.s_h, tyctx.color);
            }

            TextureObject hour = texture_list.get("hour");
            if (hour != null) {
                hour.visible = true;
                // The hour hand reaches 65% of the dial radius; its width keeps the image aspect
                // s_ww/s_hh.
                float new_height = 0.65F * wwwheight / 2;
                float new_width = hour.s_ww / hour.s_hh * new_height;
                float cx = wwwpix / 2 + xxwoffset;
                float nx_width = cx - new_width / 2F;
                float cy = yyyoffset + wwwheight / 2;
                // Raises the hand so that its pivot row lands on the centre; with s_hh 200,
                // hour_pixel 180 and height 0.1, the top edge sits 0.09 above cy.
                float ny_height = cy - hour_pixel / hour.s_hh * new_height;
                hour.o_x = cx;
                hour.o_y = cy;
                // fHour becomes fractional here, and fMin is made fractional further down; these
                // adjusted values are the ones later passed to digitCountDown.updateView.
                fHour += fMin / 60.0f + fSec / 3600.0f;
                if (display_mode == -1) {
                    // 24-hour dial at 15° per hour, clockwise as a negative angle; 15:30 gives
                    // 15.5 × 15° = 232.5°, about -4.058 rad.
                    hour.angle = (-1) * (float) ((fHour) * Math.PI * 360.0 / 24.0) / 180F;
                } else {
                    // 12-hour dial: 15.5 becomes 3.5, so 3.5 × 30° = 105°, about -1.833 rad
                    // clockwise or +1.833 rad anticlockwise.
                    if (fHour >= 12.0f)
                        fHour -= 12.0f;
                    float an_valx = (float) ((fHour) * Math.PI * 360.0 / 12.0);
                    hour.angle = -1 * an_valx / 180F;
                    if (prefAntiClockWise)
                        hour.angle = an_valx / 180.0F;
                }
                hour.mScreenWidth = mScreenWidth;
                hour.mScreenHeight = mScreenHeight;
                // A null colour falls back to a fixed amber RGBA every frame.
                if (hour_color != null)
                    hour.color = hour_color;
                else
                    hour.color = new float[]{1.0f, 0.75f, 0.0f, 0.75f};
                hour.convertTextToTriangleInfo(nx_width * mScreenWidth, ny_height * mScreenHeight, new_width * mScreenWidth, new_height * mScreenHeight, hour.s_x, hour.s_y, hour.s_w, hour.s_h, hour.color);
            }
            TextureObject min = texture_list.get("minute");
            if (min != null) {
                min.visible = true;
                // The minute hand reaches 90% of the radius and pivots on minute_pixel in the same
                // way as the hour hand.
                float new_height = 0.90F * wwwheight / 2;
                float new_width = min.s_ww / min.s_hh * new_height;
                float cx = wwwpix / 2 + xxwoffset;
                float nx_width = cx - new_width / 2F;
                float cy = wwwheight / 2 + yyyoffset;
                float ny_height = cy - minute_pixel / min.s_hh * new_height;
                min.o_x = cx;
                min.o_y = cy;
                // Adding seconds makes the minute hand creep; 20 min 30 s gives 20.5 × 6° = 123°.
                fMin = fSec / 60.0f + fMin;
                float an_valx = (float) ((fMin) * Math.PI * 360.0 / 60.0);
                // The clockwise angle is kept so that the 24-hour mode can restore it after the
                // anticlockwise choice.
                float clockwise = min.angle = -an_valx / 180F;
                if (prefAntiClockWise)
                    min.angle = an_valx / 180F;
                if (display_mode == -1)
                    min.angle = clockwise;
                min.mScreenWidth = mScreenWidth;
                min.mScreenHeight = mScreenHeight;
                if (minute_color != null)
                    min.color = minute_color;
                else
                    min.color = new float[]{1.0f, 0.85f, 0.0f, 0.75f};
                min.convertTextToTriangleInfo(nx_width * mScreenWidth, ny_height * mScreenHeight, new_width * mScreenWidth, new_height * mScreenHeight, min.s_x, min.s_y, min.s_w, min.s_h, min.color);
            }
            TextureObject sec = texture_list.get("second");
            if (sec != null) {
                sec.visible = true;
                // The second hand spans the full radius.
                float new_height = wwwheight * 1.00F / 2;
                float new_width = sec.s_ww / sec.s_hh * new_height;
                float cx = xxwoffset + wwwpix / 2;
                float nx_width = cx - new_width / 2F;
                float cy = yyyoffset + wwwheight / 2;
                float ny_height = cy - second_pixel / sec.s_hh * new_height;
                sec.o_x = cx;
                sec.o_y = cy;
                sec.enabled_animate_angle = false;
                sec.mScreenWidth = mScreenWidth;
                sec.mScreenHeight = mScreenHeight;
                // Only whole seconds are used here, so this hand steps once a second while the
                // ring above moves continuously.
                float an_valx = fSec * (float) Math.PI * 360.0f / 60.0f;
                float clockwise = sec.angle = -an_valx / 180F;
                if (prefAntiClockWise)
                    sec.angle = an_valx / 180F;
                if (display_mode == -1)
                    sec.angle = clockwise;
                if (second_color != null)
                    sec.color = second_color;
                else
                    sec.color = new float[]{1.0f, 0.50f, 0.0f, 0.5f};
                sec.convertTextToTriangleInfo(nx_width * mScreenWidth, ny_height * mScreenHeight, new_width * mScreenWidth, new_height * mScreenHeight, sec.s_x, sec.s_y, sec.s_w, sec.s_h, sec.color);
            }
        }

        if (backgnd_img_1 != null) {
            backgnd_img_1.mScreenWidth = mScreenWidth;
            backgnd_img_1.mScreenHeight = mScreenHeight;
            // The background stretches over the whole screen without keeping its aspect.
            backgnd_img_1.convertTextToTriangleInfo(0, 0.0f * mScreenHeight, mScreenWidth * 1.0f, mScreenHeight * 1.0f, backgnd_img_1.s_x, backgnd_img_1.s_y, backgnd_img_1.s_w, backgnd_img_1.s_h, backgnd_img_1.color);
        } else {
            backgnd_img_1 = texture_list.get("backgnd_img_1");
        }
        if (location != null) {
            // The location strip takes the bottom 9.2% of the shorter side at the left edge, and
            // is hidden on every frame.
            float height_tex = get_pixel(0.092f) / mScreenHeight;
            float wid = get_pixel(0.60f) / mScreenWidth;
            float xpr = get_pixel(0.010f) / mScreenWidth;
            location.mScreenWidth = mScreenWidth;
            location.mScreenHeight = mScreenHeight;
            location.visible = false;
            location.convertTextToTriangleInfo(xpr * mScreenWidth, (1.0f - height_tex) * mScreenHeight, wid * mScreenWidth, height_tex * mScreenHeight, location.s_x, location.s_y, location.s_w, location.s_h, location.color);
        } else {
            location = texture_list.get("location");
        }
        if (hijri_cal != null) {
            float height_hij = get_pixel(0.070f) / mScreenHeight;
            // The hijri line sits just above a 9.1% bottom band, its top at 1 minus that band
            // minus its own height.
            float ypr = 1.0f - (get_pixel(0.091f) / mScreenHeight + height_hij);
            float wid = get_pixel(0.400f) / mScreenWidth;
            float xpr = get_pixel(0.010f) / mScreenWidth;
            hijri_cal.x = xpr;
            hijri_cal.y = ypr;
            hijri_cal.w = wid;
            hijri_cal.h = height_hij;
            hijri_cal.visible = false;
            // The hijri text is refreshed from solatcalc on every frame; the object itself is kept
            // hidden.
            textMan.putText("hijri_cal", solatcalc.hijri_date);
        } else {
            hijri_cal = textMan.getObject("hijri_cal");
        }
        // Unlike the fields above, the gregorian object is looked up fresh on each frame rather
        // than cached.
        TextObject gregorian_cal = textMan.getObject("gregorian_cal");
        if (gregorian_cal != null) {
            float height_greg = get_pixel(0.055f) / mScreenHeight;
            float wid = get_pixel(0.400f) / mScreenWidth;
            float xpr = get_pixel(0.010f) / mScreenWidth;
            // The gregorian line sits at the very bottom with a 0.01 gap, below the hijri line.
            float ypr = 1.0f - (height_greg + (0.010f));
            gregorian_cal.x = xpr;
            gregorian_cal.y = ypr;
            gregorian_cal.w = wid;
            gregorian_cal.h = height_greg;
            // The year comes from solatcalc's own calendar and is appended only when a date string
            // exists.
            if (!solatcalc.date_str.isEmpty())
                textMan.putText("gregorian_cal", solatcalc.date_str + ", " + solatcalc.mCalendar.get(Calendar.YEAR));
        }

        // Update Days
        if (days != null) {

            // Start of the days box: offset plus box width plus gap, all in shorter-side pixels,
            // with an extra 0.0325 in landscape.
            float xovet = get_pixel(0.085f) / mScreenWidth;
            float xxovet = get_pixel(0.180f) / mScreenWidth;
            float tovet = get_pixel(0.035f) / mScreenHeight;
            float hovet = get_pixel(0.100f) / mScreenHeight;
            float xwdiff = get_pixel(0.110f) / mScreenWidth;
            float aovet = xovet + xxovet + xwdiff;
            if (mScreenWidth > mScreenHeight) {
                aovet = aovet + 0.0325f;
            }
            days.visible = false;
            days.mScreenWidth = mScreenWidth;
            days.mScreenHeight = mScreenHeight;
            days.convertTextToTriangleInfo(aovet * mScreenWidth, tovet * mScreenHeight, xxovet * mScreenWidth, hovet * mScreenHeight, days.s_x, days.s_y, days.s_w, days.s_h, days.color);


            TextObject to_day = textMan.getObject("to_day");
            if (to_day != null) {

                // The text box is 70% of the days box wide and 40% of its height; the second y
                // assignment below is the one that holds.
                to_day.x = aovet + (xxovet * 0.30f) / 2;
                to_day.y = tovet + hovet * 0.450f;
                to_day.w = xxovet - xxovet * 0.30f;
                to_day.h = hovet - hovet * 0.600f;
                to_day.y = tovet + hovet * 0.550f / 2;
                // The width is derived from the measured text so the glyphs keep their aspect: tx
                // is the width per unit of height in screen fractions, and w = h × tx; x then
                // centres the text in the box.
                PointF pp = textMan.MeasureString(to_day);
                float ty = pp.y / mScreenHeight;
                float tx = pp.x / mScreenWidth / ty;
                to_day.w = to_day.h * tx;
                to_day.x = aovet + xxovet / 2 - to_day.w / 2;
                // MeasureString above runs before this putText, so the size reflects the text the
                // object held before this call.
                textMan.putText("to_day", CountUpDownTime);
            }

            if (day_label != null) {
                // The day label is inset 22.5% on each side and hidden on every frame.
                day_label.x = aovet + (xxovet * 0.45f) / 2;
                day_label.y = tovet + hovet * 0.120f;
                day_label.w = xxovet - xxovet * 0.45f;
                day_label.h = hovet - hovet * 0.600f;
                day_label.visible = false;
            } else {
                day_label = textMan.getObject("day_label");
            }

        } else {
            days = texture_list.get("days");
        }

        TextObject to_imp_date = textMan.getObject("imp_date_date");
        if (to_imp_date != null) {

            // The prayer block starts at 0.555 of the shorter side and is laid out in a box 0.36
            // wide and 0.10 high.
            float xovet = get_pixel(0.270f) / mScreenWidth;
            float tovet = get_pixel(0.035f) / mScreenHeight;
            float xxovet = get_pixel(0.360f) / mScreenWidth;
            float hovet = get_pixel(0.100f) / mScreenHeight;
            float xwdiff = get_pixel(0.285f) / mScreenWidth;
            float aovet = xovet + xwdiff;
            to_imp_date.x = aovet + (xxovet * 0.50f) / 2;
            to_imp_date.y = tovet + hovet * 0.000f;
            to_imp_date.w = xxovet - xxovet * 0.50f;
            to_imp_date.h = hovet - hovet * 0.600f;
            // The time text is 40% of the box height, enlarged by 1.4 to 56%.
            to_imp_date.h = (to_imp_date.h * 1.400f);
            PointF pp = textMan.MeasureString(to_imp_date);
            float ty = pp.y / mScreenHeight;
            float tx = pp.x / mScreenWidth / ty;
            to_imp_date.w = to_imp_date.h * tx;
            textMan.putText("imp_date_date", ActiveAzanTime);
            if (solat_type != null) {

                float ax = aovet + (xxovet * 0.140f) / 2;
                float ay = tovet + hovet * 0.450f;
                float wpix = xxovet - xxovet * 0.140f;
                float hpix = hovet - hovet * 0.150f;
                if (mScreenWidth > mScreenHeight)
                    ax = ax + 0.0225f;
                // The image aspect comes from its source region (s_x..s_w, s_y..s_h) scaled to
                // screen fractions; width over height gives aspect.
                float yyx = solat_type.s_height * (solat_type.s_h - solat_type.s_y) / mScreenHeight;
                float yxx = solat_type.s_width * (solat_type.s_w - solat_type.s_x) / mScreenWidth;
                float aspect = (yxx / yyx);
                // Height is enlarged by 1.5 and then capped so the width stays within 90% of the
                // box; with box 0.3, aspect 4 and height 0.1275, the width 0.51 is cut to 0.27 and
                // the height to 0.0675.
                hpix = hpix * 1.500F;
                float wwidth = hpix * aspect;
                if (wwidth >= xxovet * 0.900f) {
                    hpix = xxovet * 0.900f / aspect;
                    wwidth = xxovet * 0.900f;
                }
                // Centres the capped image in the inset width; this local wpix is separate from
                // the inherited field.
                ax = ax + (wpix - wwidth) / 2;

                solat_type.mScreenWidth = mScreenWidth;
                solat_type.mScreenHeight = mScreenHeight;
                float centre_x = wwidth / 2 + ax;
                // The time text is centred over the prayer image.
                to_imp_date.x = centre_x - to_imp_date.w / 2;
                solat_type.convertTextToTriangleInfo(ax * mScreenWidth, ay * mScreenHeight, wwidth * mScreenWidth, hpix * mScreenHeight, solat_type.s_x, solat_type.s_y, solat_type.s_w, solat_type.s_h, solat_type.color);
                // When the prayer image exists, to_day is laid out again here, and this placement
                // replaces the one from the days block.
                TextObject to_day = textMan.getObject("to_day");
                if (to_day != null) {

                    to_day.x = aovet + (xxovet * 0.30f) / 2;
                    to_day.y = ay;
                    to_day.w = xxovet - xxovet * 0.30f;
                    to_day.h = hovet - hovet * 0.600f;
                    // The digits start directly under the prayer image.
                    float digit_y = to_day.y = ay + hpix;
                    // The text object stays hidden; digitCountDown draws the countdown at centre_x
                    // and digit_y instead.
                    to_day.visible = false;
                    PointF pp2 = textMan.MeasureString(to_day);
                    float ty2 = pp2.y / mScreenHeight;
                    float tx2 = pp2.x / mScreenWidth / ty2;
                    // Shorter strings get taller digits: "12:30" has 5 chars, so the height is ×3.
                    if (CountUpDownTime.length() <= 3)
                        to_day.h = to_day.h * 4.000f;
                    else if (CountUpDownTime.length() <= 5)
                        to_day.h = to_day.h * 3.000f;
                    else
                        to_day.h = to_day.h * 1.80f;
                    to_day.w = to_day.h * tx2;
                    to_day.x = centre_x - to_day.w / 2;
                    textMan.putText("to_day", CountUpDownTime);
                    mRenderer.digitCountDown.countDown = countDown; // false is countUp
                    mRenderer.digitCountDown.sameDigit = false;
                    // The extra arguments are the clock values as adjusted above: fHour fractional
                    // and, outside the 24-hour mode, reduced below 12, and fMin fractional. They
                    // are only adjusted when the clock label exists.
                    mRenderer.digitCountDown.updateView(0, CountUpDownTime, true, centre_x, digit_y, dTime, fHour, fMin, fSec, fMSec, 1.0f);
                }

            } else {
                solat_type = texture_list.get("solat_type");
            }
            TextureObject share = texture_list.get("share");
            if (share != null) {

                float wshare = get_pixel(0.125f) / mScreenWidth;
                // The share button is right-aligned with a 0.005 margin and rises 1.5% above the
                // block top.
                float xshare = 0.995f - wshare;
                float yshare = tovet - get_pixel(0.015f) / mScreenHeight;
                float yex = hovet - hovet * 0.250f;
                share.mScreenWidth = mScreenWidth;
                share.mScreenHeight = mScreenHeight;
                share.convertTextToTriangleInfo(xshare * mScreenWidth, yshare * mScreenHeight, wshare * mScreenWidth, yex * mScreenHeight, share.s_x, share.s_y, share.s_w, share.s_h, share.color);
                TextObject share_label = textMan.getObject("share_label");
                if (share_label != null) {
                    // The label mirrors the button's visibility and is inset 7% horizontally and
                    // 22.5% vertically.
                    share_label.visible = share.visible;
                    share_label.x = xshare + (wshare * 0.140f) / 2;
                    share_label.y = yshare + yex * 0.225f;
                    share_label.w = wshare - wshare * 0.140f;
                    share_label.h = yex - yex * 0.450f;
                }
            }

            TextureObject lock_wake = texture_list.get("lock_wake");
            // This branch reads gregorian_cal.y, so it relies on that text object having been
            // found this frame.
            if (lock_wake != null && hijri_cal != null) {
                float xlock = get_pixel(0.001f) / mScreenWidth;
                float yex = hovet - get_pixel(0.15f) * 0.150f / mScreenHeight;
                // Placed just above the gregorian date line
                float ylock = gregorian_cal.y - (yex + get_pixel(0.056f) / mScreenHeight);
                float wlock = get_pixel(0.125f) / mScreenWidth;
                lock_wake.mScreenWidth = mScreenWidth;
                lock_wake.mScreenHeight = mScreenHeight;
                lock_wake.convertTextToTriangleInfo(xlock * mScreenWidth, ylock * mScreenHeight, wlock * mScreenWidth, yex * mScreenHeight, lock_wake.s_x, lock_wake.s_y, lock_wake.s_w, lock_wake.s_h, lock_wake.color);
                TextObject lock_wake_label = textMan.getObject("lock_wake_label");
                if (lock_wake_label != null) {
                    lock_wake_label.visible = lock_wake.visible;
                    lock_wake_label.x = xlock + (wlock * 0.140f) / 2;
                    lock_wake_label.y = ylock + yex * 0.225f;
                    lock_wake_label.w = wlock - wlock * 0.140f;
                    lock_wake_label.h = yex - yex * 0.450f;
                    // The label colour toggles with the lock state so the current mode is visible.
                    if (lock_waked) {
                        lock_wake_label.color = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
                    } else {
                        lock_wake_label.color = new float[]{0.0f, 0.0f, 0.0f, 1.0f};
                    }
                }
            }

        }

        if (stop_azan != null) {

            // Square button in the bottom-right corner: 13% of the shorter side wide, converted to
            // the same pixel height.
            float xovet = get_pixel(0.13f) / mScreenWidth;
            float yovet = mScreenWidth * xovet / mScreenHeight;
            float xxovet = 1.0f - xovet;
            float tovet = 1.0f - yovet;
            stop_azan.mScreenWidth = mScreenWidth;
            stop_azan.mScreenHeight = mScreenHeight;
            TextObject azan_stop_label = textMan.getObject("azan_stop_label");
            if (azan_stop_label != null) {
                azan_stop_label.visible = stop_azan.visible;
                // The text manager is given the current height before the label box is set.
                textMan.mScreenHeight = mScreenHeight;
                azan_stop_label.x = xxovet + (xovet * 0.200f) / 2;
                azan_stop_label.y = tovet + (yovet * 0.600f) / 2;
                azan_stop_label.w = xovet - xovet * 0.200f;
                azan_stop_label.h = yovet - yovet * 0.600f;
            }

            // The label is laid out before the texture, but both use the same corner box.
            stop_azan.convertTextToTriangleInfo(xxovet * mScreenWidth, tovet * mScreenHeight, xovet * mScreenWidth, yovet * mScreenHeight, stop_azan.s_x, stop_azan.s_y, stop_azan.s_w, stop_azan.s_h, stop_azan.color);
        } else {
            stop_azan = texture_list.get("stop_azan");
        }
        if (next_hadith != null) {
            next_hadith.mScreenWidth = mScreenWidth;
            next_hadith.mScreenHeight = mScreenHeight;
            next_hadith.enabled_animate_angle = false;
            float xovet = get_pixel(0.13f) / mScreenWidth;
            float yovet = mScreenWidth * xovet / mScreenHeight;
            // next_hadith sits to the left of stop_azan: its left edge is 1 minus twice (button
            // width plus a 1% gap).
            float tovet = get_pixel(0.010f) / mScreenWidth + xovet;
            float xxovet = 1.0f - tovet * 2;
            float txovet = 1.0f - yovet;

            TextObject next_hadith_label = textMan.getObject("next_hadith_label");
            if (next_hadith_label != null) {
                textMan.mScreenHeight = mScreenHeight;
                next_hadith_label.visible = next_hadith.visible;
                next_hadith_label.x = xxovet + (xovet * 0.200f) / 2;
                next_hadith_label.y = txovet + (yovet * 0.600f) / 2;
                next_hadith_label.w = xovet - xovet * 0.200f;
                next_hadith_label.h = yovet - yovet * 0.600f;
            }

            // The rotation origin is the button centre, so the spin stays in place.
            next_hadith.o_x = xxovet + xovet / 2;
            next_hadith.o_y = txovet + yovet / 2;

            // The spin pauses while touch_filtered is set; loop_lapsed 150 of 600 gives 90°, π/2
            // rad.
            if (!next_hadith.touch_filtered) {
                float fk3 = 600.0f;
                loop_lapsed += dTime;
                if (loop_lapsed >= fk3)
                    loop_lapsed = 0.0f;
                next_hadith.angle = loop_lapsed * (float) Math.PI * 360.0f / fk3 / 180F;
            }

            next_hadith.convertTextToTriangleInfo(xxovet * mScreenWidth, txovet * mScreenHeight, xovet * mScreenWidth, yovet * mScreenHeight, next_hadith.s_x, next_hadith.s_y, next_hadith.s_w, next_hadith.s_h, next_hadith.color);
        } else {
            next_hadith = texture_list.get("next_hadith");
        }

        if (bm_eng != null) {
            // In Quran mode the button is hidden, but its layout below still runs.
            if (forced_quran)
                bm_eng.visible = false;
            float y98 = get_pixel(0.13f) / mScreenWidth;
            float yyy = y98 * mScreenWidth / mScreenHeight;
            float xxx = get_pixel(0.080f) / mScreenWidth;
            float yxx = xxx * mScreenWidth / mScreenHeight;
            // The language button is 8% of the shorter side, right-aligned with a 0.002 margin,
            // and sits 0.005 above the stop button's height.
            float ptx = 1.0f - (0.002f + xxx);
            float pty = 1.0F - (yyy + yxx + 0.005f);
            bm_eng.mScreenWidth = mScreenWidth;
            bm_eng.mScreenHeight = mScreenHeight;
            TextObject bm_eng_label = textMan.getObject("bm_eng_label");
            if (bm_eng_label != null) {
                textMan.mScreenHeight = mScreenHeight;
                bm_eng_label.visible = bm_eng.visible;
                bm_eng_label.x = ptx + (xxx * 0.200f) / 2;
                bm_eng_label.y = pty + (yxx * 0.600f) / 2;
                bm_eng_label.w = xxx - xxx * 0.200f;
                bm_eng_label.h = yxx - yxx * 0.600f;
            }
            bm_eng.o_x = ptx + xxx / 2;
            bm_eng.o_y = pty + yxx / 2;
            if (!bm_eng.touch_filtered) {
                float fk2 = 300.0f;
                bm_loop_lapsed += dTime;
                if (bm_loop_lapsed >= fk2)
                    bm_loop_lapsed = 0.0f;
                // The negation spins this button opposite to next-hadith, one turn per 300 units
                // of dTime.
                bm_eng.angle = -(bm_loop_lapsed * (float) Math.PI * 360.0f / fk2) / 180F;
            }
            bm_eng.convertTextToTriangleInfo(ptx * mScreenWidth, pty * mScreenHeight, xxx * mScreenWidth, yxx * mScreenHeight, bm_eng.s_x, bm_eng.s_y, bm_eng.s_w, bm_eng.s_h, bm_eng.color);
        } else {
            bm_eng = texture_list.get("bm_eng");
        }
    }

    /**
     * Converts a fraction of the shorter screen side to pixels, so 1080x1920 and 1920x1080 both
     * give get_pixel(0.13) = 140.4; callers then divide by width or height to get a screen
     * fraction.
     */
    public float get_pixel(float val) {
        if (mScreenWidth < mScreenHeight)
            return (mScreenWidth * val);
        return (mScreenHeight * val);
    }

}
