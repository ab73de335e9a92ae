/*
 * Runs the prayer alarm chain under Robolectric by building ActifNotification with different
 * intents and reading back the one alarm the shadow AlarmManager holds. Each alarm is delivered by
 * sending its PendingIntent and draining the main looper. setUp stores a location and a matching
 * time zone, so expected prayer names and trigger times come from the same LAT, LONG, HEIGHT2 and
 * GMT2 values the app reads. clockAt shifts the default zone so the wall clock sits a set number
 * of seconds from a chosen prayer; alarmAt uses it to arm and fire that prayer's alarm and then
 * run the AzanPlayService it starts. The auto-silent tests advance the looper clock with idleFor,
 * then check the ringer mode and the posted notifications.
 */
package bravivex.waktusolat.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.bravivex.lib.DSolatCalc;
import com.bravivex.lib.DatabaseHandler;
import com.ixremex.lib.AzanPlayCore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * The prayer-time alarm chain: ActifNotification sets the alarm for the next prayer of the stored
 * location, the alarm's PendingIntent reaches AlarmReceiver (manifest receiver), which starts
 * AzanPlayService and sets the alarm of the prayer after; plus the ringer-restore and boot paths.
 */
@RunWith(RobolectricTestRunner.class)
public class PrayerAlarmTest {
    /**
     * The five obligatory prayers: a fired alarm for one of these must carry REPEAT 1 and
     * DOA_AFTER_ADZAN true, and any other prayer name must carry REPEAT 3 with no doa.
     */
    private static final List<String> FARDHU = Arrays.asList("Subuh", "Zohor", "Asar", "Maghrib", "Isyak");
    /**
     * Read when the test instance is built, before setUp changes the default, so tearDown can undo
     * both setUp's zone and any synthetic zone clockAt installs.
     */
    private final TimeZone savedZone = TimeZone.getDefault();
    private Application app;
    private AlarmManager alarms;
    private DatabaseHandler helper;

    @Before
    public void setUp() {
        // A stored location far from the default one (Kuala Lumpur), in its own time zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Riyadh"));
        app = RuntimeEnvironment.getApplication();
        // GMT2 of 3 matches the Riyadh zone set above, so the calculator's offset agrees with the
        // JVM's local time; commit writes synchronously, so the values are stored before any test
        // arms an alarm.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("LAT", "21.4225").putString("LONG", "39.8262")
                .putString("HEIGHT2", "0").putString("GMT2", "3").commit();
        alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The app's DatabaseHandler, used to write and read the "ringer" meta data (AZANNOTIFY,
        // ringer_silent, RingerSilentDurationLimit) that the receiver consults.
        helper = SolatApplication.getHelper(app);
        // The res/raw sounds are placeholders: give every data source a length.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void tearDown() {
        // Without this, a Riyadh or clockAt zone would leak into later tests running in the same
        // JVM.
        TimeZone.setDefault(savedZone);
    }

    /** Arms the prayer alarm the way MyCafeFront.set_alarm_manager does. */
    private ScheduledAlarm armPrayerAlarm() {
        // The constructor alone schedules the alarm; nothing is called on the object afterwards.
        new ActifNotification(app, new Intent(app, AlarmReceiver.class), false, true, "set_alarm_manager");
        return onlyAlarm();
    }

    private ScheduledAlarm onlyAlarm() {
        // Fails unless exactly one alarm is pending, so each arm or fire step also proves the new
        // alarm replaced the old one rather than being added beside it.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        return shadowOf(alarms).getNextScheduledAlarm();
    }

    /** Android's delivery of a due alarm: its PendingIntent is sent and the receiver runs. */
    private void fire(ScheduledAlarm alarm) throws Exception {
        // send broadcasts the saved intent; idling the main looper runs AlarmReceiver and anything
        // it posts before the test checks services and alarms.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent savedIntent(ScheduledAlarm alarm) {
        // Lets component and extras such as WaktuStr, NextTime and ringer_normal be checked
        // without delivering the alarm.
        return shadowOf(alarm.operation).getSavedIntent();
    }

    @Test
    public void prayerAlarmIsSetAtTheNextPrayerOfTheStoredLocation() {
        // The stored location's next prayer, worked out by the calculator from the same values.
        DSolatCalc calc = new DSolatCalc(app);
        // The same numbers setUp stored as strings, so this calculator and ActifNotification
        // compute the same next prayer.
        calc.calc_GLT = 21.4225f;
        calc.calc_GBT = 39.8262f;
        calc.HGT = 0;
        calc.GMT = 3;
        // Taken just before the calculation; time2solat counts from about this moment, and the
        // 2000 ms tolerance below covers the gap until the alarm is set.
        long now = System.currentTimeMillis();
        calc.CalcSolatTime(true, app, 0, 0, 0, "azan", false);

        ScheduledAlarm alarm = armPrayerAlarm();
        Intent intent = savedIntent(alarm);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(new ComponentName(app, AlarmReceiver.class), intent.getComponent());
        assertEquals(calc.WaktuStr, intent.getStringExtra("WaktuStr"));
        // time2solat is in seconds: for example, 3600 s to the prayer expects a trigger at now +
        // 3,600,000 ms, give or take 2 s.
        assertEquals(now + calc.time2solat * 1000, alarm.getTriggerAtMs(), 2000);
        // It rings at the minute the named prayer is shown for.
        assertEquals(intent.getStringExtra("NextTime"),
                new SimpleDateFormat("HH:mm").format(new Date(alarm.getTriggerAtMs())));
        // The next prayer is always ahead and at most one day away: after now and no later than
        // now + 86,400,000 ms.
        assertTrue(alarm.getTriggerAtMs() > now && alarm.getTriggerAtMs() <= now + 24 * 3600 * 1000L);
    }

    @Test
    public void prayerAlarmStartsTheAzanAndArmsTheNextPrayer() throws Exception {
        ScheduledAlarm alarm = armPrayerAlarm();
        String waktu = savedIntent(alarm).getStringExtra("WaktuStr");
        // Decided before firing, so the expectations follow whichever prayer happens to be next
        // when the test runs.
        boolean fardhu = FARDHU.contains(waktu);
        fire(alarm);

        Intent azan = shadowOf(app).getNextStartedService();
        assertEquals(new ComponentName(app, AzanPlayService.class), azan.getComponent());
        assertEquals(waktu, azan.getStringExtra("WaktuStr"));
        assertEquals(waktu, azan.getStringExtra("WaktuSolat"));
        assertEquals(waktu, azan.getStringExtra("AzanStr"));
        // With no custom file stored, TYPE is 0; the custom-file test below expects 1.
        assertEquals(0, azan.getIntExtra("TYPE", -1));
        assertEquals(0, azan.getIntExtra("BEFORE_SOLAT", -1));
        assertEquals(fardhu ? 1 : 3, azan.getIntExtra("REPEAT", -1));
        // The default given is the opposite of the expected value, so a missing extra fails; the
        // same holds for the true defaults below.
        assertEquals(fardhu, azan.getBooleanExtra("DOA_AFTER_ADZAN", !fardhu));
        assertFalse(azan.getBooleanExtra("DIRECT_PLAY", true));
        assertFalse(azan.getBooleanExtra("TEST", true));
        assertFalse(azan.getBooleanExtra("EMULATED", true));

        // After delivery, exactly one alarm is pending again, and it is set for the following
        // prayer.
        Intent next = savedIntent(onlyAlarm());
        assertEquals(new ComponentName(app, AlarmReceiver.class), next.getComponent());
        assertNotNull(next.getStringExtra("WaktuStr"));
    }

    @Test
    public void customAzanFileAndRepeatOfThePrayerReachTheService() throws Exception {
        ScheduledAlarm alarm = armPrayerAlarm();
        String waktu = savedIntent(alarm).getStringExtra("WaktuStr");
        File mp3 = new File(app.getFilesDir(), "azan.mp3");
        // createNewFile must succeed, so the path points at a real, new, empty file.
        assertTrue(mp3.createNewFile());
        // Keys are the prayer name plus a suffix, e.g. "AsarAZANFILE" and "AsarRepeat"; they are
        // written after arming and only reach the service, so they are read at delivery.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(waktu + "AZANFILE", mp3.getPath()).putString(waktu + "Repeat", "2").commit();
        fire(alarm);

        Intent azan = shadowOf(app).getNextStartedService();
        assertEquals(1, azan.getIntExtra("TYPE", -1));
        assertEquals(mp3.getPath(), azan.getStringExtra("FILE"));
        // The stored "2" replaces the default repeat of 1 or 3.
        assertEquals(2, azan.getIntExtra("REPEAT", -1));
    }

    @Test
    public void noAzanWhenAzanIsOffOrTheAlarmIsSilentButTheNextAlarmIsArmed() throws Exception {
        // AZANNOTIFY "0" switches the azan off; delivery then starts no service but still arms the
        // next prayer.
        helper.save_meta_data("ringer", "AZANNOTIFY", "0");
        fire(armPrayerAlarm());
        assertNull(shadowOf(app).getNextStartedService());
        assertNotNull(savedIntent(onlyAlarm()).getStringExtra("WaktuStr"));

        // force_alarm from a push message: the alarm is set with test_silent.
        helper.save_meta_data("ringer", "AZANNOTIFY", "1");
        // test_silent marks the alarm as one that must not start the azan, as the 6500 push path
        // sets it.
        Intent silent = new Intent(app, AlarmReceiver.class).putExtra("test_silent", true);
        new ActifNotification(app, silent, false, true, "6500");
        // Only one alarm pending means this one replaced the alarm left by the previous delivery.
        fire(onlyAlarm());
        assertNull(shadowOf(app).getNextStartedService());
        assertNotNull(savedIntent(onlyAlarm()).getStringExtra("WaktuStr"));
    }

    @Test
    public void ringerRestoreWaitsForTheEndOfTheSilentPeriodThenRestoresTheRinger() throws Exception {
        // Ten minutes ahead: the end of the silent period the restore alarm must wait for.
        long limit = System.currentTimeMillis() + 10 * 60 * 1000;
        helper.save_meta_data("ringer", "RingerSilentDurationLimit", String.valueOf(limit));
        // ringer_silent "1" records that the app has silenced the ringer and still owes a restore.
        helper.save_meta_data("ringer", "ringer_silent", "1");
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationPolicyAccessGranted(true);
        // The ringer starts silent, so the final switch to normal can only come from the restore
        // path.
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // As MainActivity does it (handler message 309).
        Intent restore = new Intent(ActifNotification.ACTION_ONE).putExtra("ringer_normal", true);
        new ActifNotification(app, restore, false, true, "update");
        ScheduledAlarm alarm = onlyAlarm();
        // The trigger is the stored limit exactly, not a prayer time.
        assertEquals(limit, alarm.getTriggerAtMs());

        // Delivered before its time: set again for the end of the period, ringer left alone.
        fire(alarm);
        // The early delivery armed the restore again at the same limit.
        alarm = onlyAlarm();
        assertEquals(limit, alarm.getTriggerAtMs());
        // The default passed is the opposite of the expected value, so a missing key fails the
        // check.
        assertEquals("1", helper.get_meta_data("ringer", "ringer_silent", "0"));
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());

        // Moving the limit 1 s into the past makes the next delivery count as after the period.
        helper.save_meta_data("ringer", "RingerSilentDurationLimit", String.valueOf(System.currentTimeMillis() - 1000));
        fire(alarm);
        assertEquals("0", helper.get_meta_data("ringer", "ringer_silent", "1"));
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        // A SILENT_MODE broadcast announces the change, alongside the meta flag and the ringer
        // mode.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "SILENT_MODE".equals(i.getAction())));
        // The restore delivery sets no further alarm, and no prayer alarm was armed in this test.
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void bootDeliveryArmsThePrayerAlarmAndThePendingRingerRestore() {
        // A restore still owed, due one minute from now.
        helper.save_meta_data("ringer", "ringer_silent", "1");
        helper.save_meta_data("ringer", "RingerSilentDurationLimit", String.valueOf(System.currentTimeMillis() + 60000));
        // What BootReceiver hands over (before Android 15): ACTION_ONE with boot-receiver, at once.
        Intent start = new Intent(ActifNotification.ACTION_ONE).putExtra("boot-receiver", true);
        // Idling afterwards lets any work the boot path posts to the main looper finish before the
        // alarms are counted.
        new ActifNotification(app, start, false, false, "bootReceiver");
        shadowOf(Looper.getMainLooper()).idle();

        List<ScheduledAlarm> set = shadowOf(alarms).getScheduledAlarms();
        // Two separate PendingIntents: one for the prayer (it has WaktuStr) and one for the ringer
        // restore (it has ringer_normal).
        assertEquals(2, set.size());
        assertTrue(set.stream().anyMatch(a -> savedIntent(a).getStringExtra("WaktuStr") != null));
        assertTrue(set.stream().anyMatch(a -> savedIntent(a).getBooleanExtra("ringer_normal", false)));
    }

    /**
     * Moves the clock (through the default zone) to `after` seconds past today's `waktu` at the
     * stored location (the service's defaults where none is stored); a second pass takes the date
     * the first one gave.
     */
    static void clockAt(Context c, String waktu, int after) throws Exception {
        android.content.SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(c);
        // The date the new zone gives can differ from the date of the first pass, which changes
        // the prayer time; the second pass recomputes it for that date.
        for (int pass = 0; pass < 2; pass++) {
            DSolatCalc calc = new DSolatCalc(c);
            calc.calc_GLT = Float.valueOf(p.getString("LAT", "3.25"));
            calc.calc_GBT = Float.valueOf(p.getString("LONG", "101.42"));
            calc.HGT = Float.valueOf(p.getString("HEIGHT2", "0"));
            calc.GMT = Float.valueOf(p.getString("GMT2", "8"));
            calc.CalcSolatTime(true, c, 0, 0, 0, "azan", false);
            // The prayer's time in seconds of the day, read from the DSolatCalc field of that
            // name, plus the shift; e.g. 15:30:00 is 55800 s, and after -20 gives 55780.
            double at = DSolatCalc.class.getField(waktu).getDouble(calc) + after;
            // The zone offset that turns now into that time of day; floorMod keeps it in [0, one
            // day). E.g. at 10:00 UTC (36,000,000 ms into the day), 55,780,000 − 36,000,000 =
            // 19,780,000 ms, so local time reads 15:29:40.
            long offset = Math.floorMod((long) (at * 1000) - System.currentTimeMillis(), 86400000L);
            // Offsets above 12 h are used as their negative equivalent (20 h becomes −4 h),
            // keeping the zone within ±12 h.
            TimeZone.setDefault(new SimpleTimeZone((int) (offset > 43200000L ? offset - 86400000L : offset), "at"));
        }
    }

    /** The prayer's alarm set shortly before it, delivered at the prayer time; the service it starts. */
    private AzanPlayService alarmAt(String waktu) throws Exception {
        // Twenty seconds early, so the armed alarm is for this prayer and not the one after, which
        // is checked next.
        clockAt(app, waktu, -20);
        ScheduledAlarm alarm = armPrayerAlarm();
        assertEquals(waktu, savedIntent(alarm).getStringExtra("WaktuStr"));
        // Moves the clock to 5 s past the prayer, as if Android delivered the alarm on time.
        clockAt(app, waktu, 5);
        fire(alarm);
        // Runs create and onStartCommand with the intent the receiver started; idling then lets
        // playback begin.
        AzanPlayService service = Robolectric.buildService(AzanPlayService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    private static boolean playing() throws Exception {
        // The player is a private static field, so it is read with null as the instance; null
        // means no player exists.
        Field f = AzanPlayCore.class.getDeclaredField("mMediaPlayer");
        f.setAccessible(true);
        MediaPlayer player = (MediaPlayer) f.get(null);
        return player != null && shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED;
    }

    @Test
    public void alarmOnADayWithTheAzanDisabledPlaysNothing() throws Exception {
        // Shifted first, so today's weekday name is taken at the clock the alarm will use.
        clockAt(app, "Asar", -20);
        String today = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(new Date());
        // DailyAdvancedSetting of Asar on today: "Use settings for this day", "Disable azan".
        PreferenceActivity daily = Robolectric.buildActivity(DailyAdvancedSetting.class,
                new Intent(app, DailyAdvancedSetting.class).putExtra("SOLATTYPE", "Asar").putExtra("DAYTYPE", today))
                .setup().get();
        ((CheckBoxPreference) daily.findPreference("prefDaily")).setChecked(true);
        ((CheckBoxPreference) daily.findPreference("prefDisableAzan")).setChecked(true);

        AzanPlayService service = alarmAt("Asar");
        assertFalse(playing());
        // With the azan disabled for this day, the service stops itself without starting a player.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /**
     * Auto-silent on in RingeModeSilent, Asar's silent duration 15 minutes in AutoSilentDuration,
     * access to the ringer granted, and an azan that lasts longer than the silent period.
     */
    private AudioManager autoSilentOfAsar() {
        // Setting values through the activities' own preferences stores them under the keys those
        // screens persist.
        PreferenceActivity mode = Robolectric.buildActivity(RingeModeSilent.class).setup().get();
        ((CheckBoxPreference) mode.findPreference("prefAutoRingerSilent")).setChecked(true);
        PreferenceActivity duration = Robolectric.buildActivity(AutoSilentDuration.class).setup().get();
        ((ListPreference) duration.findPreference("prefAutoRingerSilentMinuteAsar")).setValue("15");
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationPolicyAccessGranted(true);
        // Replaces setUp's 1000 ms length for all sources from here on.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(30 * 60 * 1000, 0));
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The ringer starts normal, so the switch to silent is observable.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        return audio;
    }

    private static void idleFor(int seconds) {
        // Advances the main looper's clock and runs every message that comes due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    @Config(instrumentedPackages = "com.ixremex.lib") // the service's clock is the looper's
    public void autoSilentSilencesTheRingerAMinuteAfterTheAzanForItsDuration() throws Exception {
        AudioManager audio = autoSilentOfAsar();
        alarmAt("Asar");
        // 58 s after delivery the ringer is still normal, and at 61 s it is silent, so silencing
        // begins between those two points.
        idleFor(58);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        idleFor(3);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        // The ringer comes back up to 30 s before the end.
        idleFor(14 * 60);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        idleFor(60);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    @Config(instrumentedPackages = "com.ixremex.lib")
    public void ringtonePickedInNotificationOptionsSoundsWhenAutoSilentStarts() throws Exception {
        PreferenceActivity options = Robolectric.buildActivity(NotificationOptions.class).setup().get();
        Preference ringtone = options.findPreference("RingTone");
        // The click starts the ringtone picker for a result; receiveResult then returns the chosen
        // URI as if the user had picked it.
        ringtone.getOnPreferenceClickListener().onPreferenceClick(ringtone);
        ShadowActivity.IntentForResult picker = shadowOf(options).getNextStartedActivityForResult();
        Uri picked = Uri.parse("content://media/internal/audio/media/7");
        shadowOf(options).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, picked));

        autoSilentOfAsar();
        alarmAt("Asar");
        // 61 s is past the point where auto-silent has begun, as the previous test shows.
        idleFor(61);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is found by its title; get throws if none was posted.
        Notification silent = shadowOf(manager).getAllNotifications().stream()
                .filter(n -> "Auto silent mode".equals(n.extras.getString(Notification.EXTRA_TITLE)))
                .findFirst().get();
        // The picked ringtone is the sound of the channel that notification was posted on.
        assertEquals(picked, manager.getNotificationChannel(silent.getChannelId()).getSound());
    }
}
