/*
 * Drives MyFirebaseMessagingService directly with RemoteMessage objects built from key/value
 * pairs, then checks what each kind of message leaves in the shadowed system services. The id
 * field selects the kind: 300 posts a notification and a badge broadcast, and 6500 carries a
 * serialized meta_key/idd pair. That pair forces a silent prayer alarm, starts a test azan or
 * stops it. Each receive drains the main looper so posted work runs before the assertions.
 */
package bravivex.waktusolat.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;
import com.ixremex.lib.AzanPlayCore;
import com.ixremex.lib.NotificationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

/** Push messages handed to MyFirebaseMessagingService.onMessageReceived, one kind per test. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    private Application app;
    private MyFirebaseMessagingService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Created once per test; messages are passed straight to onMessageReceived, with no
        // network delivery.
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // Robolectric's MediaPlayer needs media info for a data source before it can prepare it;
        // this gives every source a 1000 ms length.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    private void receive(String... keyValues) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("app@fcm.googleapis.com");
        // Arguments alternate key and value; an odd count makes keyValues[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2) message.addData(keyValues[i], keyValues[i + 1]);
        service.onMessageReceived(message.build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A 6500 message: meta_value is a PHP-serialized array of meta_key and idd. */
    private void receiveMeta(String metaKey, String idd) {
        // Each string is written as s:length:"text", e.g. s:11:"force_alarm"; String.length
        // matches the byte count only for ASCII text.
        receive("id", "6500", "meta_value", "a:2:{s:8:\"meta_key\";s:" + metaKey.length() + ":\"" + metaKey
                + "\";s:3:\"idd\";s:" + idd.length() + ":\"" + idd + "\";}");
    }

    private static MediaPlayer player() throws Exception {
        Field f = AzanPlayCore.class.getDeclaredField("mMediaPlayer");
        f.setAccessible(true);
        // Static field, so it is read with a null instance; null once the player has been
        // released.
        return (MediaPlayer) f.get(null);
    }

    @Test
    public void messageShowsANotificationThatOpensTheNotificationsScreenAndSetsTheBadge() {
        // notifyid "4" becomes the badge broadcast's COUNT of 4.
        receive("id", "300", "name", "Masjid Jamek", "info", "Kuliah Maghrib", "notifyid", "4");

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.app_name), shadowOf(n).getContentTitle().toString());
        // The text is the name and the info joined by ": ".
        assertEquals("Masjid Jamek: Kuliah Maghrib", shadowOf(n).getContentText().toString());
        assertEquals(new ComponentName(app, NotificationActivity.class),
                shadowOf(n.contentIntent).getSavedIntent().getComponent());
        // get throws NoSuchElementException if no UPDATE_BADGE broadcast was sent.
        Intent badge = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "UPDATE_BADGE".equals(i.getAction())).findFirst().get();
        assertEquals(4, badge.getIntExtra("COUNT", -1));
    }

    @Test
    public void forceAlarmSetsTheSilentPrayerAlarm() {
        receiveMeta("force_alarm", "1");

        ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(new ComponentName(app, AlarmReceiver.class), fired.getComponent());
        // The same test_silent alarm to AlarmReceiver that PrayerAlarmTest arms for its silent
        // case.
        assertTrue(fired.getBooleanExtra("test_silent", false));
        assertNotNull(fired.getStringExtra("WaktuStr"));
    }

    @Test
    public void testPlayStartsTheAzanAndStopPlayStopsIt() throws Exception {
        // Stored before the message, so the service intent carries REPEAT 2.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("IsyakRepeat", "2").commit();
        receiveMeta("test_play", "Isyak");
        Intent play = shadowOf(app).getNextStartedService();
        assertEquals(new ComponentName(app, AzanPlayService.class), play.getComponent());
        assertEquals("Isyak", play.getStringExtra("AzanStr"));
        assertEquals(2, play.getIntExtra("REPEAT", -1));
        assertTrue(play.getBooleanExtra("TEST", false));
        // The service runs with the intent the message started; idling lets the player reach
        // STARTED.
        ServiceController<AzanPlayService> azan = Robolectric.buildService(AzanPlayService.class, play).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        MediaPlayer player = player();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());

        // stop_play both broadcasts MEDIA_STOP and starts the service again with a stop extra.
        receiveMeta("stop_play", "1");
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "MEDIA_STOP".equals(i.getAction())));
        Intent stop = shadowOf(app).getNextStartedService();
        assertTrue(stop.getBooleanExtra("stop", false));
        // That intent is delivered as a second start (startId 2); the service then stops itself,
        // and destroy ends the player and clears the static field.
        azan.withIntent(stop).startCommand(0, 2);
        assertTrue(shadowOf(azan.get()).isStoppedBySelf());
        azan.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertNull(player());
    }
}
