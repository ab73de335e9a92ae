package bravivex.waktusolat.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import com.bravivex.lib.DSolatCalc;
import com.ixremex.lib.WaktuSolatClock;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyCanvas;

/**
 * What the prayer clocks show for a given moment: the home screen's GL renderer (GLActifSolat, fed
 * the clock's DSolatCalc as MyCafeFront does) and the widget's WaktuSolatClock (drawn through
 * WaktuSolatWidgetDraw). The moment is set through DSolatCalc.offset_second, on 15 June 2026 in
 * Kuala Lumpur (the default LAT/LONG/GMT2 settings).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PrayerClockTest.RecordingCanvas.class)
public class PrayerClockTest {

    /** Keeps the text and arcs every canvas draws, so the drawn clock can be read back. */
    @Implements(Canvas.class)
    public static class RecordingCanvas extends ShadowLegacyCanvas {
        /**
         * Static because Robolectric makes one shadow per canvas, and the widget draws on canvases
         * the test never sees; setUp clears both lists so no test reads another's draws.
         */
        static final List<String> texts = new ArrayList<>();
        static final List<Float> sweeps = new ArrayList<>();

        /**
         * Nothing is drawn. Only the string is kept, not its position or paint, so tests can check
         * what text appeared but not where.
         */
        @Implementation
        protected void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
        }

        /**
         * Only the sweep is kept, with its sign, so a counter-clockwise arc shows up as a negative
         * angle.
         */
        @Implementation
        protected void drawArc(RectF oval, float start, float sweep, boolean useCenter, Paint paint) {
            sweeps.add(sweep);
        }
    }

    /**
     * The default zone is process-wide, so it is saved here and restored in tearDown for later
     * tests.
     */
    private TimeZone savedZone;
    private Context context;

    @Before
    public void setUp() {
        savedZone = TimeZone.getDefault();
        // at() builds local midnight from the default zone, so the zone must be set before any
        // moment is computed.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kuala_Lumpur"));
        context = RuntimeEnvironment.getApplication();
        RecordingCanvas.texts.clear();
        RecordingCanvas.sweeps.clear();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
    }

    /** Epoch milliseconds of 15 June 2026 at the given second of the day, local time. */
    private static long at(int secondOfDay) {
        Calendar c = Calendar.getInstance();
        // clear() drops the current time of day and milliseconds, so the result is exactly
        // midnight plus secondOfDay; at(61230) is 17:00:30.
        c.clear();
        c.set(2026, Calendar.JUNE, 15);
        return c.getTimeInMillis() + secondOfDay * 1000L;
    }

    /** Moves the calculator's "now" (wall clock + offset_second) to that second of the day. */
    private static void moveTo(DSolatCalc calc, int secondOfDay) {
        // The division truncates, and the wall clock moves on after this line, so the calculator's
        // "now" can drift a second or two from the target. The asserts allow 3 seconds for this.
        calc.offset_second = (int) ((at(secondOfDay) - System.currentTimeMillis()) / 1000);
    }

    /** One pass of the renderer's frame loop at that second of the day. */
    private static void frame(GLActifSolat renderer, int secondOfDay) {
        // The offset and the frame time are set to the same moment, so the calculator's time and
        // the renderer's frame time agree.
        moveTo(renderer.solatcalc, secondOfDay);
        renderer.child_update(at(secondOfDay), 1000);
    }

    /**
     * Reads the first five characters as HH:mm and ignores anything after them; "19:24" gives
     * 69840.
     */
    private static int hhmm(String s) {
        return Integer.parseInt(s.substring(0, 2)) * 3600 + Integer.parseInt(s.substring(3, 5)) * 60;
    }

    /**
     * Formats a span of seconds as hours:minutes, dropping the seconds; 1785 gives "00:29". An int
     * argument also resolves here by widening to double.
     */
    private static String hhmm(double seconds) {
        return String.format("%02d:%02d", (int) (seconds / 3600), (int) (seconds % 3600 / 60));
    }

    /**
     * The renderer takes the clock's calculator, so both read one set of times and one offset.
     */
    private GLActifSolat newRenderer() {
        WaktuSolatClock clock = new WaktuSolatClock(context, context.getResources());
        GLActifSolat renderer = new GLActifSolat(context, false);
        renderer.solatcalc = clock.solatcalc;
        return renderer;
    }

    @Test
    public void rendererCountsDownToMaghribAndUpFromAsr() {
        GLActifSolat renderer = newRenderer();
        DSolatCalc calc = renderer.solatcalc;

        // Chosen to fall between Asr and Maghrib; the next assert checks that it does on this
        // date.
        int now = 17 * 3600 + 30 * 60 + 30; // 17:30:30
        frame(renderer, now);
        int asar = hhmm(calc.JakimAsar), maghrib = hhmm(calc.JakimMaghrib);
        assertTrue("Asr " + calc.JakimAsar + " / Maghrib " + calc.JakimMaghrib,
                asar > 16 * 3600 && asar < now && maghrib > now && maghrib < 19 * 3600 + 45 * 60);
        assertEquals(maghrib, calc.Maghrib, 0);

        assertEquals("Maghrib", renderer.waktustr);
        assertEquals(calc.JakimMaghrib, renderer.solatclock.ActiveAzanTime);
        assertTrue(renderer.solatclock.countDown);
        // The tolerance covers the truncation in moveTo and the time spent before child_update.
        assertEquals(maghrib - now, calc.time2solat, 3);
        assertEquals(hhmm(maghrib - now), renderer.solatclock.CountUpDownTime);

        // ten minutes after Asr the renderer counts up from Asr instead
        frame(renderer, asar + 10 * 60 + 30);
        assertEquals("Maghrib", renderer.waktustr);
        assertFalse(renderer.solatclock.countDown);
        assertEquals(calc.JakimAsar, renderer.solatclock.ActiveAzanTime);
        assertEquals(10 * 60 + 30, calc.lapse_time, 3);
        // Only four characters are compared, so a few seconds of drift past 10:30 still passes.
        assertEquals("10:3", renderer.solatclock.CountUpDownTime.substring(0, 4));

        // past the 30-minute window it counts down again
        frame(renderer, asar + 31 * 60);
        assertTrue(renderer.solatclock.countDown);
        assertEquals(calc.JakimMaghrib, renderer.solatclock.ActiveAzanTime);
    }

    @Test
    public void aroundMaghribTheRendererForcesTheClockThenCountsUpAndTheHijriDayTurns() {
        GLActifSolat renderer = newRenderer();
        DSolatCalc calc = renderer.solatcalc;
        Handler handler = new Handler(Looper.getMainLooper());
        renderer.mMsgHandler = handler; // as MyCafeFront wires it

        frame(renderer, 17 * 3600);
        int maghrib = hhmm(calc.JakimMaghrib);
        // The Hijri day turns at Maghrib, so before it the date is the last of the month and after
        // it (below) the 1st.
        assertEquals("29, ZulHijja 1447", calc.hijri_date);

        // 2.5 minutes before Maghrib: counting down in seconds, clock forced to the front
        frame(renderer, maghrib - 150);
        assertEquals("02:", renderer.solatclock.CountUpDownTime.substring(0, 3));
        assertTrue(renderer.solatclock.forced_mode);

        // a minute after: counting up from Maghrib, the forced mode released (309), next is Isyak
        frame(renderer, maghrib + 60);
        assertEquals("Isyak", renderer.waktustr);
        assertFalse(renderer.solatclock.countDown);
        assertEquals(calc.JakimMaghrib, renderer.solatclock.ActiveAzanTime);
        assertFalse(renderer.solatclock.forced_mode);
        // 309 goes to the handler set above; the test only checks that it is queued.
        assertTrue(handler.hasMessages(309));
        assertEquals("1, Muharram 1448", calc.hijri_date);
    }

    @Test
    public void afterIsyakTheRendererCountsDownAcrossMidnightToTahajjud() {
        GLActifSolat renderer = newRenderer();
        DSolatCalc calc = renderer.solatcalc;

        int now = 23 * 3600 + 30; // 23:00:30
        frame(renderer, now);
        assertEquals("Tahajjud", renderer.waktustr);
        assertEquals(calc.TahajudTime, renderer.solatclock.ActiveAzanTime);
        int tahajjud = hhmm(calc.TahajudTime);
        assertTrue(calc.TahajudTime, tahajjud < 6 * 3600);
        // Tahajjud falls after midnight, so a day is added; Tahajjud at 04:00 gives 14400 + 86400
        // − 82830 = 17970 s.
        assertEquals(tahajjud + 24 * 3600 - now, calc.time2solat, 3);
        assertEquals(hhmm(tahajjud + 24 * 3600 - now), renderer.solatclock.CountUpDownTime);
        assertEquals("Isyak", calc.LapseStr);
        assertEquals(now - hhmm(calc.JakimIsyak), calc.lapse_time, 3);
    }

    @Test
    public void widgetDrawsTimeLeftToMaghribAndTheShareOfAsrGone() {
        WaktuSolatWidgetDraw draw = new WaktuSolatWidgetDraw(context, false);
        DSolatCalc calc = draw.mWaktuSolatClock.solatcalc;
        int now = 17 * 3600 + 30 * 60 + 30;

        // widget style 1: the digital clock panel
        moveTo(calc, now);
        // moveTo comes first because the widget reads the calculator's time when it draws.
        assertNotNull(draw.drawwidget(1, 1));
        int asar = hhmm(calc.JakimAsar), maghrib = hhmm(calc.JakimMaghrib);
        assertEquals("Maghrib", calc.WaktuStr);
        assertEquals("Asar", calc.LapseStr);
        // texts holds every string drawn since setUp, so contains() searches them all.
        assertTrue(RecordingCanvas.texts.toString(), RecordingCanvas.texts.contains(hhmm(maghrib - now)));
        assertTrue(RecordingCanvas.texts.toString(), RecordingCanvas.texts.contains(calc.JakimMaghrib));
        assertTrue(RecordingCanvas.texts.toString(), RecordingCanvas.texts.contains(hhmm(now - asar)));

        // widget style 2: the prayer tiles, Asr's ring filled by the share of the period gone
        RecordingCanvas.sweeps.clear();
        // Set again because the wall clock has moved on since the first draw.
        moveTo(calc, now);
        assertNotNull(draw.drawwidget(2, 1));
        // With Asr at 16:30 and Maghrib at 19:20, 3630 of 10200 s have passed, giving 128.1°.
        float gone = 360f * (now - asar) / (maghrib - asar);
        assertTrue(RecordingCanvas.sweeps.toString(), RecordingCanvas.sweeps.stream().anyMatch(s -> Math.abs(s - gone) < 0.5f));
        // The rest of the ring is a negative sweep, so s + (360 − gone) is about 0.
        assertTrue(RecordingCanvas.sweeps.toString(), RecordingCanvas.sweeps.stream().anyMatch(s -> Math.abs(s + (360f - gone)) < 0.5f));
    }
}
