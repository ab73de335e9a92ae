package com.ixremex.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.bravivex.lib.BravivexApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The Quran player service as the sura list starts it (QuranicSuraListActivity): the opening clip,
 * then each verse of the reciter's zip followed by its translation, then the end of the sura; a
 * pause and resume; leaving the player screen it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayQuranTest {
    private final TimeZone savedZone = TimeZone.getDefault();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Every clip reports a 1000 ms duration, so each one ends after one second of idling,
        // whatever its bytes.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The player pauses near a prayer time: put "now" at 10:00 on the equator at the zone's
        // own meridian, two hours from Zohor.
        long day = 24 * 3600 * 1000L;
        // Milliseconds to add to the UTC time of day to reach 10:00, kept in [0, day) by floorMod;
        // e.g. 04:30 UTC gives 5.5 h.
        long offset = Math.floorMod(10 * 3600 * 1000L - System.currentTimeMillis() % day, day);
        // Folded into (-12 h, +12 h] so it names a valid zone; e.g. 20:00 UTC gives 14 h, which
        // becomes -10 h, GMT-10:00.
        if (offset > day / 2) offset -= day;
        // Zone ids carry only hours and minutes, so seconds are dropped and local time ends within
        // a minute of 10:00.
        offset = offset / 60000 * 60000;
        long minutes = Math.abs(offset / 60000);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+", minutes / 60, minutes % 60)));
        float gmt = offset / 3600000f;
        // 15 degrees of longitude per hour, so the place sits on the zone's meridian; e.g. GMT+5.5
        // gives 82.5.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("LAT", "0")
                .putString("LONG", String.valueOf(gmt * 15)).putString("GMT2", String.valueOf(gmt))
                .putString("HEIGHT2", "0").commit();
        File files = BravivexApplication.get_external_path();
        // Two entries, so sura 1 has two verses here; the names read sura 001, verses 001 and 002.
        zip(new File(files, "adzans/alafasy/001.zip"), "001001.mp3", "001002.mp3");
        zip(new File(files, "adzans/en_sahih/001.zip"), "001001.mp3", "001002.mp3");
    }

    @After
    public void tearDown() {
        // The default zone is JVM-wide and would leak into later tests.
        TimeZone.setDefault(savedZone);
    }

    private static void zip(File zip, String... entries) throws Exception {
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String e : entries) {
                out.putNextEntry(new ZipEntry(e));
                out.write(new byte[] {1, 2, 3, 4});
                out.closeEntry();
            }
        }
    }

    /** The start QuranicSuraListActivity sends for sura 1 from its first verse. */
    private ServiceController<PlayQuran> startSura() {
        Intent start = new Intent(app, PlayQuran.class).putExtra("suraID", 1).putExtra("VerseID", 0)
                .putExtra("TranslationID", 200).putExtra("reciter", "alafasy").putExtra("full_screen", false);
        // startId 1; the later commands use 2 and 3.
        ServiceController<PlayQuran> service = Robolectric.buildService(PlayQuran.class, start).create().startCommand(0, 1);
        // 300 ms is inside the 1000 ms opening clip, so it is still playing when the tests look.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return service;
    }

    private void idleSeconds(int n) {
        for (int i = 0; i < n; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    private List<String> heard() {
        List<String> heard = new ArrayList<>();
        for (Intent b : shadowOf(app).getBroadcastIntents()) {
            if (b.getAction().startsWith("PLAY_") || b.getAction().equals("QURAN_STOP")) {
                heard.add(b.getAction() + (b.hasExtra("VerseID") ? " " + b.getIntExtra("VerseID", -9) : ""));
            }
        }
        return heard;
    }

    @Test
    public void playsTheOpeningThenEachVerseAndItsTranslationThenStopsAtTheEndOfTheSura() {
        ServiceController<PlayQuran> service = startSura();
        assertEquals(new ComponentName(app, PlayQuranActivity.class), shadowOf(app).getNextStartedActivity().getComponent());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(PlayQuran.mMediaPlayer).getState());
        // Five one-second clips: the opening, then verse and translation for each of the two
        // verses.
        idleSeconds(5);

        assertEquals(List.of("PLAY_QURAN -1", "PLAY_QURAN 1", "PLAY_TRANSLATION 1", "PLAY_QURAN 2",
                "PLAY_TRANSLATION 2", "QURAN_STOP"), heard());
        assertNull(PlayQuran.mMediaPlayer);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals("0", BravivexApplication.getHelper(app).get_meta_data("voice_profile_1", "1"));
    }

    @Test
    public void aPauseTakesEffectAfterTheCurrentClipAndResumePlaysTheNextVerse() {
        ServiceController<PlayQuran> service = startSura();
        // Two seconds lets the opening clip end, which is when the pause takes hold.
        service.withIntent(new Intent(app, PlayQuran.class).putExtra("pause", true)).startCommand(0, 2);
        idleSeconds(2);
        assertNull(PlayQuran.mMediaPlayer);
        assertEquals(List.of("PLAY_QURAN -1"), heard());
        // Paused, not stopped: the service stays alive for the resume.
        assertFalse(shadowOf(service.get()).isStoppedBySelf());

        service.withIntent(new Intent(app, PlayQuran.class).putExtra("pause", false)).startCommand(0, 3);
        // The resume starts verse 1 at once, without idling.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(PlayQuran.mMediaPlayer).getState());
        assertEquals(List.of("PLAY_QURAN -1", "PLAY_QURAN 1"), heard());
    }

    @Test
    public void leavingThePlayerScreenStopsTheRecitation() throws Exception {
        // What a device and MainActivity provide: OpenGL ES 2 and the installed Quran database.
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        // The player screen reads the sura from this database, copied from the app's assets.
        File db = app.getDatabasePath("actif_quran");
        db.getParentFile().mkdirs();
        try (InputStream in = app.getAssets().open("quran.db")) {
            Files.copy(in, db.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        ServiceController<PlayQuran> service = startSura();
        MediaPlayer player = PlayQuran.mMediaPlayer;
        PlayQuranActivity screen = Robolectric.buildActivity(PlayQuranActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();

        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
        assertEquals(new ComponentName(app, PlayQuran.class), shadowOf(app).getNextStoppedService().getComponent());
        // destroy runs onDestroy, after which the player released there must be in END.
        service.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertEquals("QURAN_STOP", heard().get(heard().size() - 1));
    }
}
