/*
 * Drives the azan path end to end under Robolectric. An AlarmReceiver broadcast for a prayer name
 * records a service start intent, which the test hands to a built AzanPlayService, and the
 * activity intent that service starts is built into PlayAzan. The player under test is read from
 * AzanPlayCore's static mMediaPlayer by reflection, so each check sees whichever player the core
 * holds at that moment. Every data source gets a 1000 ms length in setUp, which lets the second
 * test move the looper clock past the azan and then the doa. The default time zone is restored
 * after each test so a zone set during one test does not leak into the next.
 */
package bravivex.waktusolat.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;

import com.ixremex.lib.AzanPlayCore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.TimeZone;

/**
 * The azan service as the prayer alarm starts it at the prayer time: AlarmReceiver's start intent
 * plays the azan sound, opens the azan screen PlayAzan, and leaving that screen stops the service
 * and its player.
 */
@RunWith(RobolectricTestRunner.class)
public class AzanServiceTest {
    /**
     * Captured when the test instance is built, before any test body runs, so tearDown can put
     * back the JVM-wide default.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private Application app;

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The res/raw sounds are placeholders: give every data source a length.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * The field is static, so it is opened by reflection and read with get(null); the value is
     * whatever player the core holds at the time of the call, and the first test expects null once
     * the service is destroyed.
     */
    private static MediaPlayer player() throws Exception {
        Field f = AzanPlayCore.class.getDeclaredField("mMediaPlayer");
        f.setAccessible(true);
        return (MediaPlayer) f.get(null);
    }

    @Test
    public void alarmStartPlaysTheAzanOpensTheScreenAndLeavingItStopsThePlayer() throws Exception {
        // Puts the clock at the Zohor setting through PrayerAlarmTest's helper before the receiver
        // fires.
        PrayerAlarmTest.clockAt(app, "Zohor", 5);
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class).putExtra("WaktuStr", "Zohor"));
        // The receiver does not run the service itself; Robolectric only records the start intent,
        // so it is read back and must target AzanPlayService.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(new ComponentName(app, AzanPlayService.class), start.getComponent());

        // startCommand(0, 1) passes flags 0 and start id 1; idling the main looper afterwards runs
        // anything queued on the main thread before the player's state is read.
        ServiceController<AzanPlayService> service = Robolectric.buildService(AzanPlayService.class, start).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        MediaPlayer player = player();
        assertNotNull(player);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());

        // The activity intent comes from the service, and it passes the prayer name on through the
        // WaktuStr extra.
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(app, PlayAzan.class), screen.getComponent());
        assertEquals("Zohor", screen.getStringExtra("WaktuStr"));
        ActivityController<PlayAzan> azan = Robolectric.buildActivity(PlayAzan.class, screen).setup();
        shadowOf(Looper.getMainLooper()).idle();

        // Back on the azan screen finishes it and records a stop of AzanPlayService; Robolectric
        // records the stop without destroying the service, so destroy() is called by hand before
        // checking that the player reached END and the static field was cleared.
        azan.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(azan.get().isFinishing());
        assertEquals(new ComponentName(app, AzanPlayService.class), shadowOf(app).getNextStoppedService().getComponent());
        service.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertNull(player());
    }

    @Test
    public void afterTheAzanTheDoaPlaysThenTheServiceEndsAndClosesTheScreen() throws Exception {
        PrayerAlarmTest.clockAt(app, "Asar", 5);
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class).putExtra("WaktuStr", "Asar"));
        ServiceController<AzanPlayService> service = Robolectric.buildService(AzanPlayService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        ActivityController<PlayAzan> azan = Robolectric.buildActivity(PlayAzan.class, shadowOf(app).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        MediaPlayer azanPlayer = player();

        // Each sound lasts 1000 ms by the media info provider, so moving the clock 1100 ms carries
        // the azan past its end: the core now holds a different player for the doa, and the azan
        // player is released to END.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        MediaPlayer doa = player();
        assertNotSame(azanPlayer, doa);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(azanPlayer).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(doa).getState());
        // While the doa plays the service must still be running.
        assertFalse(shadowOf(service.get()).isStoppedBySelf());

        // Another 1100 ms passes the doa's 1000 ms, after which the core holds no player, the
        // service has stopped itself and the azan screen is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertNull(player());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(azan.get().isFinishing());
    }
}
