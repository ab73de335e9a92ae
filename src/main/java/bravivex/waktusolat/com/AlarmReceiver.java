package bravivex.waktusolat.com;

import android.app.ForegroundServiceStartNotAllowedException;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.bravivex.lib.DatabaseHandler;

import java.io.File;

/**
 * Receives the alarms ActifNotification sets (and the "bravivex.waktusolat.com.ACTION_ONE"
 * broadcasts):
 * - "ringer_normal": ends the manual silent period once its time has come, else sets it again;
 * - "boot-receiver": sets the prayer alarm (and a pending ringer restore) again after boot;
 * - otherwise it is the prayer-time alarm: it starts AzanPlayService for the prayer in WaktuStr
 *   and sets the alarm of the next prayer.
 */
public class AlarmReceiver extends BroadcastReceiver
{
    private String tag = "alarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.d(tag, intent.getStringExtra("subtag") + ": Action:" + intent.getAction() + ": AlarmReceiver on Receive");
        DatabaseHandler helper = SolatApplication.getHelper(context.getApplicationContext());

        if (intent.getBooleanExtra("ringer_normal", false)) {
            double limit = Double.parseDouble(helper.get_meta_data("ringer", "RingerSilentDurationLimit", "0"));
            // There are 30 s of slack: a limit less than 30000 ms away counts as reached. An alarm
            // that fires slightly early restores the ringer instead of setting another alarm
            // seconds later.
            if (limit > System.currentTimeMillis() + 30000) {
                // The same intent is set again, keeping ringer_normal so that it returns here.
                setAlarm(context, intent, "ringer_normal");
                return;
            }
            ringerNormal(context, helper);
            return;
        }

        if (intent.getBooleanExtra("boot-receiver", false)) {
            // After boot, an unfinished silent period gets its restore alarm back. Its own request
            // code keeps it from replacing the prayer alarm set next.
            if (helper.get_meta_data("ringer", "ringer_silent", "0").equals("1")) {
                Intent ringer = new Intent(context, AlarmReceiver.class);
                ringer.putExtra("ringer_normal", true);
                setAlarm(context, ringer, "boot-receiver");
            }
            // A fresh intent without WaktuStr; ActifNotification works out the prayer and fills it
            // in.
            setAlarm(context, new Intent(context, AlarmReceiver.class), "boot-receiver");
            return;
        }

        String waktu = intent.getStringExtra("WaktuStr");
        boolean azan_notify = helper.get_meta_data("ringer", "AZANNOTIFY", "1").equals("1");
        // test_silent skips the azan, but the next prayer alarm is still set below.
        if (waktu != null && azan_notify && !intent.getBooleanExtra("test_silent", false)) {
            playAzan(context, waktu, intent.getBooleanExtra("test_play", false));
        }
        // the alarm of the next prayer
        setAlarm(context, new Intent(context, AlarmReceiver.class), tag);
    }

    private void setAlarm(Context context, Intent intent, String subtag)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            new ActifNotification(context, intent, false, true, subtag);
        } else {
            new ActifNotificationLollipop(context, intent, false, true, subtag);
        }
    }

    /**
     * The same clean-up AzanPlayCore does when a silent period ends: flags cleared first, ringer
     * back to normal when Do Not Disturb access allows it, and a SILENT_MODE broadcast.
     */
    private void ringerNormal(Context context, DatabaseHandler helper)
    {
        // The flags are cleared before the ringer is touched, so they are reset even when the
        // ringer itself cannot be changed.
        helper.save_meta_data("ringer", "ringer_silent", "0");
        helper.save_meta_data("ringer", "notification_only", "0");
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without Do Not Disturb access, the ringer mode is left as it is; only the flags and the
        // broadcast change.
        if (manager.isNotificationPolicyAccessGranted()) {
            AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        }
        Log.d(tag, "set ringer to normal");
        Intent mediaStatusIntent = new Intent("SILENT_MODE");
        // setPackage limits the SILENT_MODE broadcast to this app's own receivers.
        mediaStatusIntent.setPackage(context.getPackageName());
        context.sendBroadcast(mediaStatusIntent);
    }

    /**
     * Builds the azan start the way MyFirebaseMessagingService.PlayNotification does (custom file
     * from "<waktu>AZANFILE" when it exists, else the built-in one), but as the real call.
     */
    private void playAzan(Context context, String waktu, boolean test)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Intent azan = new Intent(context, AzanPlayService.class);
        String soundFilePath = prefs.getString(waktu + "AZANFILE", "");
        // A stored path whose file no longer exists falls back to the built-in azan (TYPE 0).
        if (soundFilePath.length() > 0 && new File(soundFilePath).exists()) {
            azan.putExtra("TYPE", 1);
            azan.putExtra("FILE", soundFilePath);
        } else {
            azan.putExtra("TYPE", 0);
        }
        boolean fardhu = waktu.equals("Subuh") || waktu.equals("Zohor") || waktu.equals("Asar")
                || waktu.equals("Maghrib") || waktu.equals("Isyak");
        int repeat = 1;
        try {
            // The default repeat is 1 for the five fardhu prayers and 3 for any other name. A
            // non-numeric value keeps 1.
            repeat = Integer.valueOf(prefs.getString(waktu + "Repeat", fardhu ? "1" : "3"));
        } catch (NumberFormatException e) {
        }
        azan.putExtra("TEST", test);
        // EMULATED always mirrors TEST here.
        azan.putExtra("EMULATED", test);
        // Not a direct play: the service then waits in its pre-azan stage and starts the azan
        // through PlayAzanNow, which applies the per-day options and the auto-silent schedule.
        azan.putExtra("DIRECT_PLAY", false);
        azan.putExtra("WaktuSolat", waktu);
        azan.putExtra("WaktuStr", waktu);
        azan.putExtra("AzanStr", waktu);
        azan.putExtra("BEFORE_SOLAT", 0);
        azan.putExtra("DOA_AFTER_ADZAN", fardhu);
        azan.putExtra("REPEAT", repeat);
        Log.d(tag, "start azan " + waktu);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // From Android S, a start from the background can be refused. The refusal is only
                // logged, and the next prayer alarm is still set by onReceive.
                try {
                    context.startForegroundService(azan);
                } catch (ForegroundServiceStartNotAllowedException e) {
                    Log.d(tag, "azan start refused: " + e.getMessage());
                }
            } else {
                context.startForegroundService(azan);
            }
        } else {
            context.startService(azan);
        }
    }
}
