/*
 * Tests the signage prayer-time display and the renderers' textures under Robolectric. setUp
 * stores the same solat_param for all five prayers and builds a GLSignageCore with empty drawing
 * parameters and a main-looper handler. It then runs a noon frame to capture today's Maghrib,
 * Isyak and Imsak. frameAt turns a second of today into the offset that frame() writes into
 * solatcalc before it calls update_next_solat_time and then update_solat_times. The remaining
 * tests build GLAzanPlay or GLAppSolatParent renderers and check queued textures, written atlas
 * files and the renderer lock.
 */
package com.ixremex.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextPaint;

import com.bravivex.lib.BitmapTexture;
import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.DSolatCalc;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.GLRenderer;
import com.bravivex.lib.TextureObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import bravivex.waktusolat.com.GLAppSolatParent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.concurrent.FutureTask;

/**
 * The signage prayer-time display as the frame loop updates it (update_next_solat_time, then
 * update_solat_times), at moments set through solatcalc.offset_second around today's Maghrib.
 * The venue's prayer settings: 600 s pre-azan window, iqamah 420 s after the azan, solat 300 s
 * more; the azan screen lasts 180 s.
 */
@RunWith(RobolectricTestRunner.class)
public class GLSignagePrayerDisplayTest {
    private GLSignageCore signage;
    /**
     * Captured in setUp as seconds after midnight; every display test places its frames relative
     * to these values.
     */
    private double maghrib, isyak, imsak;

    @Before
    public void setUp() {
        DatabaseHandler db = BravivexApplication.getHelper(RuntimeEnvironment.getApplication());
        // One identical JSON for each of the five prayers, so every prayer uses the windows
        // described above.
        for (String prayer : new String[]{"Subuh", "Zohor", "Asar", "Maghrib", "Isyak"})
            db.save_meta_data("solat_param", prayer, "{\"prior_azan_int\":600,\"iqamah_int\":420,\"solat_int\":300}");
        signage = new GLSignageCore(RuntimeEnvironment.getApplication(), "");
        // An empty object, not null, so the drawing code finds a parameter set, just with no
        // entries.
        signage.jso = new JSONObject(); // the venue's drawing parameters (none here)
        signage.mMsgHandler = new Handler(Looper.getMainLooper());
        signage.init_done = true;
        frameAt(12 * 3600); // at noon all of today's times are computed as they are
        maghrib = signage.solatcalc.Maghrib; // seconds after midnight, today
        isyak = signage.solatcalc.Isyak;
        imsak = signage.solatcalc.Imsak;
    }

    /** One frame at now + offset seconds (the 1 s body runs since a whole second has lapsed). */
    private void frame(int offsetSecond) {
        signage.solatcalc.offset_second = offsetSecond;
        signage.update_next_solat_time(System.currentTimeMillis(), 1000);
        signage.update_solat_times(16);
    }

    /** One frame at the given second of today. */
    private void frameAt(double secondOfDay) {
        Calendar now = Calendar.getInstance();
        // Seconds since midnight of the current moment: at 10:00:00 this is 36000, so
        // frameAt(43200) passes an offset of 7200.
        int nowSecond = now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
        // Rounding to the nearest second absorbs the fractional part of prayer times such as
        // maghrib - 500.
        frame((int) Math.round(secondOfDay - nowSecond));
    }

    /** "mm:ss" or "ss" as seconds. */
    private static int seconds(String text) {
        String[] p = text.split(":");
        // "02:05" gives 125 and "45" gives 45; any part after a second colon is ignored.
        return p.length == 1 ? Integer.parseInt(p[0]) : Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
    }

    private void assertCount(int expectedSeconds) {
        int shown = seconds(signage.CountUpDownTime);
        // The ±2 s tolerance covers the rounding in frameAt and the real clock moving on while the
        // test runs.
        assertTrue(signage.CountUpDownTime + " for " + expectedSeconds, Math.abs(shown - expectedSeconds) <= 2);
    }

    @Test
    public void beforeAzanShowsThePreAzanScreen() {
        // 500 s before the azan lies inside the 600 s pre-azan window.
        frameAt(maghrib - 500);
        assertEquals("Maghrib", signage.solatcalc.WaktuStr);
        assertEquals("Maghrib", signage.ActiveAzanStr);
        assertEquals(1, signage.get_img);
        assertEquals(4, signage.forced_type);
        assertTrue(signage.hide_items);
    }

    @Test
    public void afterAzanCountsUpThenDownToIqamahThenThroughSolat() {
        // 60 s after the azan is still inside the 180 s azan screen.
        frameAt(maghrib + 60);
        assertEquals(2, signage.get_img);
        assertTrue(signage.azan_mode);
        assertCount(60); // since the azan
        assertEquals("Maghrib", signage.ActiveAzanStr);

        // 300 s is past the azan screen's end at 180 s but before the iqamah at 420 s, so the
        // count now runs down: 420 - 300 = 120.
        frameAt(maghrib + 300);
        assertEquals(3, signage.get_img);
        assertFalse(signage.azan_mode);
        assertCount(420 - 300); // to the iqamah

        // 600 s falls between the iqamah at 420 s and the end of solat at 420 + 300 = 720 s.
        frameAt(maghrib + 600);
        assertEquals(4, signage.get_img);
        assertEquals(3, signage.forced_type);
        assertCount(720 - 600); // to the end of the solat
        assertTrue(signage.hide_items);
    }

    @Test
    public void otherwiseShowsTheCountdownToTheNextPrayer() {
        // 1000 s is past the 720 s end of the Maghrib sequence, so the display has moved on to the
        // next prayer.
        frameAt(maghrib + 1000);
        assertEquals(5, signage.get_img);
        assertFalse(signage.forced_mode);
        assertEquals("Isyak", signage.solatcalc.WaktuStr);
        assertEquals("Isyak", signage.ActiveAzanStr);
        // The shown count must be exactly solatcalc's ToTimeSec text, not a value that is merely
        // close to it.
        assertEquals(signage.solatcalc.ToTimeSec, signage.CountUpDownTime);
    }

    @Test
    public void afterIsyakTheCountdownRunsToTomorrowsImsak() {
        frameAt(isyak + 2000);
        assertEquals(5, signage.get_img);
        assertEquals("Imsak", signage.solatcalc.WaktuStr);
        // With no prayer left today, 86400 carries today's Imsak into tomorrow; the 2 s delta
        // absorbs the day-to-day shift and the running clock.
        assertEquals(imsak + 86400 - (isyak + 2000), signage.solatcalc.time2solat, 2);
    }

    // The renderers' generated textures and the messages that build them.

    /**
     * There is no GL thread here: this stands in for the upload that makes the last queued entry
     * of a ServiceID the scene's texture.
     */
    private static void load(GLRenderer r, String serviceId, int texturenr) {
        BitmapTexture queued = null;
        for (BitmapTexture b : r.bitmap_list)
            if (serviceId.equals(b.ServiceID)) queued = b;
        r.sceneSprite.PrepareDraw(texturenr, queued, 0, 0, 1, 1);
    }

    private static void countdownFrame(DigitCountDown d, float dt) {
        // Draws the countdown showing "12:34"; dt is the elapsed frame time, which the tests pass
        // as 16 or as 1001 to cross a second.
        d.updateView(1, "12:34", true, 0.5f, 0.5f, dt, 0, 1, 0.1f, 0, 1);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void numberAtlasHoldsTheWholeLabelColumn() {
        Context app = RuntimeEnvironment.getApplication();
        DigitCountDown d = new GLAzanPlay(app).digitCountDown;
        // The atlas is read from the external path after the renderer has been built.
        Bitmap atlas = BitmapFactory.decodeFile(new File(BravivexApplication.get_external_path(), "clockpreview1.png").getAbsolutePath());
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(Typeface.createFromAsset(app.getAssets(), "Fonts/Montserrat-Bold.ttf"));
        paint.setTextSize(76f);
        // The width must fit two digit widths, 1 more pixel, and "IQAMAH" measured at 76 px in the
        // bundled bold font.
        assertTrue(atlas.getWidth() >= d.max_width * 2 + 1 + paint.measureText("IQAMAH"));
    }

    @Test
    public void labelsFollowTheNumberAtlasRebuiltAfterAReset() {
        GLAzanPlay r = new GLAzanPlay(RuntimeEnvironment.getApplication());
        load(r, "numberseed", 1);
        // A first upload as texture 1 and a frame, then a reset and re-initialisation, then a
        // second upload as texture 2 and another frame.
        countdownFrame(r.digitCountDown, 16);
        r.digitCountDown.reset_texture("");
        r.digitCountDown.init_numeric();
        load(r, "numberseed", 2);
        countdownFrame(r.digitCountDown, 16);
        for (String id : new String[]{"count_azan", "count_iqamah", "count_solat"})
            assertEquals(id, 2, r.sceneSprite.texture_list.get(id).texturenr);
    }

    @Test
    public void hiddenClockComesBackOnTheRebuiltNumberAtlas() {
        GLAzanPlay r = new GLAzanPlay(RuntimeEnvironment.getApplication());
        load(r, "numberseed", 1);
        countdownFrame(r.digitCountDown, 16);
        // Hiding the clock is followed by a frame that is more than a second long before the new
        // upload arrives.
        r.digitCountDown.hide_clock();
        countdownFrame(r.digitCountDown, 1001); // a second on, the missing atlas is queued again
        load(r, "numberseed", 2);
        countdownFrame(r.digitCountDown, 16);
        // The back sprites must also return on texture 2, along with the three labels.
        for (String id : new String[]{"digit_back4", "middle_back1", "count_azan", "count_iqamah", "count_solat"})
            assertEquals(id, 2, r.sceneSprite.texture_list.get(id).texturenr);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void locationAtlasIsWrittenForTheTexturesThatLoadIt() {
        new GLAzanPlay(RuntimeEnvironment.getApplication()).gen_Location();
        Bitmap atlas = BitmapFactory.decodeFile(new File(BravivexApplication.get_external_path(), "location.png").getAbsolutePath());
        // The written file must decode and be 2200 px tall.
        assertEquals(2200, atlas.getHeight());
    }

    private static GLAppSolatParent appSolatRenderer() {
        GLAppSolatParent r = new GLAppSolatParent(RuntimeEnvironment.getApplication());
        // Each renderer gets its own new DSolatCalc on the test application.
        r.solatcalc = new DSolatCalc(RuntimeEnvironment.getApplication());
        return r;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void azanBackgroundFoundOnlyAtItsStoredPathIsTheOneLoaded() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File stored = new File(app.getCacheDir(), "maghrib_bg.png"); // no copy under uploads/
        try (FileOutputStream out = new FileOutputStream(stored)) {
            // A 4×4 PNG is enough for a file that decodes.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Only the absolute cache path is stored under backgnd1 for Maghrib.
        BravivexApplication.getHelper(app).save_meta_data("backgnd1", "Maghrib", stored.getAbsolutePath());
        GLAppSolatParent r = appSolatRenderer();
        r.solatclock.ActiveAzanStr = "Maghrib";
        // The texture list is given a clock_wise entry before the message is processed.
        r.sceneSprite.texture_list.put("clock_wise", new TextureObject(0, 0, 0));
        Message msg = new Message();
        msg.what = 306;
        r.processMsg(msg);
        BitmapTexture background = null;
        // If several entries carry the ServiceID, the last one queued is checked.
        for (BitmapTexture b : r.bitmap_list)
            if ("backgnd_img_1".equals(b.ServiceID)) background = b;
        // the texture loader reads filename under the external path
        assertTrue(background.filename, new File(BravivexApplication.get_external_path(), background.filename).exists());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void clockThemeMessageReleasesTheRendererLock() throws Exception {
        GLAppSolatParent r = appSolatRenderer();
        Message msg = new Message();
        msg.what = 307;
        r.processMsg(msg);
        // tryLock runs on a new thread, so it shows whether any thread still holds the lock after
        // processMsg has returned; get() waits for that thread's answer.
        FutureTask<Boolean> glThread = new FutureTask<>(r._mutex::tryLock);
        new Thread(glThread).start();
        assertTrue(glThread.get());
    }
}
