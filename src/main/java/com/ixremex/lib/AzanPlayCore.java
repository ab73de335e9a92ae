/*
 * Runs as an Android foreground service that plays prayer-time audio clips, posts notifications
 * and schedules a temporary silent ringer. onStartCommand copies intent extras into fields and
 * calls play(), which opens the azan screen, reloads mute and takbir settings, picks a bundled or
 * user-chosen clip, and either starts it or waits. RefreshHandler then calls updateUI every
 * second; it applies the pending silent-ringer schedule and, once solatcalc reports lapse_time of
 * 45 or less, hands over to PlayAzanNow or PlayPreSubuhNow. Completion listeners chain repeats,
 * doa and takbir, ending in finish(), which stops the service.
 */
package com.ixremex.lib;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.bravivex.lib.DSolatCalc;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.BravivexApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;

/**
 * Holds the whole playback session as instance fields: which clip key is active (AzanStr), which
 * prayer the main call belongs to (WaktuStr), how many plays are left (repeat), and the phase
 * flags BEFORE_SOLAT, wait_to_azan and azan_played. The media player, preferences, editor, helper
 * and redraw handler are static, so they outlive any single instance and are shared with every
 * method that touches them.
 */
@SuppressLint({"DefaultLocale", "WrongConstant"})
public class AzanPlayCore extends Service {
    private static final String TAG = "azanPlayCore";
    // Every notification posted through Notify uses this one id, so each new prayer or silent-mode
    // notification replaces the previous one instead of stacking.
    private static int MOOD_NOTIFICATIONS = 1000;

    // Set true on the first play() call and cleared only in check_stop. onStartCommand uses it to
    // choose between a fresh start and a follow-up request, and updateUI only reschedules its
    // one-second tick while it is true.
    private boolean isPlaying;
    // Id of the ongoing foreground notification posted by NotifyNow; check_stop cancels this id
    // when playback ends.
    private final int MOOD_NOTIFICATIONS1 = 1337;
    // Key of the clip being played, such as "PreSubuh" or "Zohor"; it selects the bundled resource
    // in play() and becomes WaktuStr when PlayAzanNow takes over.
    String AzanStr;
    String WaktuSolat;
    // Prayer whose main call this session waits for; updateUI compares it with solatcalc.LapseStr
    // to decide when PlayAzanNow should run.
    String WaktuStr;
    // Copy of BEFORE_SOLAT taken when play() switches to waiting; check_stop only clears
    // CALL_WAKTU when this copy is 0.
    int PRE_BEFORE_SOLAT = -1;
    // Plays still owed for the current clip. Each completion decrements it first and then tests
    // it, so a value of 1 or 0 moves on after a single play, while 3 gives three plays.
    public int repeat = 1;
    // 1 while a pre-call is playing or the service is waiting for the main call, 0 once the main
    // call has started; completion listeners only keep the service alive when it is 1.
    private int BEFORE_SOLAT = 0;
    // Location and time-zone defaults used until play() reads LAT, LONG, HEIGHT2 and GMT2 from
    // preferences.
    private float latitude = 3.25f;
    private float longitude = 101.416664f;
    private float timeZoneOffset = 8;
    private float heightOffset = 0;
    // Playback position in milliseconds saved when waitForPhoneCall pauses, used to resume from
    // the same spot.
    private int length_pos = 0;
    private boolean emulated = false;
    private boolean bEnableVibrate = true;
    // Set when the service must stay alive after a pre-call so the main call can start from
    // updateUI; check_stop also needs it to clear CALL_WAKTU.
    private boolean wait_to_azan = false;
    // Once true, updateUI stops triggering PlayAzanNow, so each session plays its main call at
    // most once from the timer.
    private boolean azan_played = false;
    private boolean prefAutoRingerSilent = false;
    private boolean bShowAutoSilentInNotificationBar = true;
    private boolean bMuteRingtone = false;
    int type1 = 0;
    // Set by PlayAzanNow; the completion listeners of pre-call clips return at once when it is
    // true, so an old chain cannot finish the service during the main call.
    private boolean new_azan_playing = false;
    // Taken from the TEST extra and also forced true by SetAutoRingerSillent; while true,
    // check_stop leaves CALL_WAKTU untouched.
    private boolean test_play_azan = false;
    // Whether the doa clip follows the current clip; doa_after_adzan_pre keeps the value meant for
    // the main call while a pre-call overrides the working flag.
    private boolean doa_after_adzan = false;
    private boolean doa_after_adzan_pre = false;
    private boolean pref24hrFormat = true;
    private boolean bPauseNotificationOnCallProgress = true;
    private boolean bMutePreAzan = false;
    private boolean bMuteAzan = false;
    private boolean bMutePreImsak = false;
    private boolean bMutePreSubuh = false;
    private boolean bMutePreZohor = false;
    private boolean bMutePreAsar = false;
    private boolean bMutePreMaghrib = false;
    private boolean bMutePreIsyak = false;
    private boolean bMuteTahajjud = false;
    private boolean bMuteSahur = false;
    private boolean bMuteSubuh = false;
    private boolean bMuteSyuruk = false;
    private boolean bMuteDhuha = false;
    private boolean bMuteZohor = false;
    private boolean bMuteAsar = false;
    private boolean bMuteMaghrib = false;
    private boolean bMuteIsyak = false;
    // Takbir switches read in play(); get_eid_takbir consults them per clip key, with bEidTakbeer
    // as the master switch.
    private boolean bEidTakbeer = true;
    private boolean bEidTakbeerSyuruk = true;
    private boolean bEidTakbeerDhuha = true;
    private boolean bEidTakbeerTahajjud = true;
    private boolean bEidTakbeerSahur = true;
    private boolean bTakbeerPreAzan = true;
    // Governs takbir after the main prayers (Subuh, Zohor, Asar, Maghrib, Isyak) in
    // get_eid_takbir; it stays false until PlayAzanNow reads it from preferences with a default of
    // true.
    private boolean bEidTakbeerAfterDoa = false;
    private boolean phone_on_silent_mode = false;
    private boolean test_mode = false;
    private boolean test_mode_running = false;
    // 0 selects the bundled raw clips in play(); any other value selects the custom-file branch.
    // It is also forced to 1 when a takbir file exists on a takbir day.
    private int FileType = 0;
    // Created on the first play() call and kept for the session; get_eid_takbir, updateUI and the
    // completion listeners read its h_d, h_m, LapseStr, lapse_time, time2solat and timekesolat
    // fields.
    private DSolatCalc solatcalc = null;

    // Set when a stop request arrives through onStartCommand, so check_stop knows the end was
    // asked for and leaves CALL_WAKTU alone.
    private boolean stopped = false;

    static SharedPreferences settings;
    protected static MediaPlayer mMediaPlayer;
    public File directory;

    // One handler per session, created in play(); its messages drive the once-per-second updateUI
    // loop.
    private static RefreshHandler mRedrawHandler;

    static SharedPreferences.Editor editor;
    // Database helper assigned in onStartCommand; the ringer metadata accessors below depend on it
    // being set first.
    static DatabaseHandler mOpenHelper;
    // File of the following call, stored from FILE1 or FILE when the service switches to waiting.
    String NextAzanFile;

    // Azan screen intent built in play(); onStartCommand starts it again on API 29 and later when
    // a request arrives during playback.
    Intent azanIntent = null;

    public AzanPlayCore() {
        AzanStr = "";
        type1 = 0;
        new_azan_playing = false;
        test_play_azan = false;
        doa_after_adzan = false;
        pref24hrFormat = true;
        bPauseNotificationOnCallProgress = true;
        prefAutoRingerSilent = false;
        bShowAutoSilentInNotificationBar = true;
        bMuteRingtone = false;
        stopped = false;
    }

    // Booleans are stored as the strings "1" and "0" in the "ringer" metadata section. The default
    // is converted the same way before the lookup, and any stored value other than "1" reads as
    // false, so a stored "true" or "yes" gives false.
    boolean getBoolean(String key, boolean defValue) {
        String bstr = "0";
        if (defValue) {
            bstr = "1";
        }
        bstr = mOpenHelper.get_meta_data("ringer", key, bstr);
        if (bstr.equals("1"))
            return true;
        else
            return false;
    }

    // Writes "1" or "0" so getBoolean can read the value back; the ringer schedule in
    // check_ringer_mode and PlayAzanNow is kept through these calls rather than in
    // SharedPreferences.
    void putBoolean(String key, boolean value) {
        if (value)
            mOpenHelper.save_meta_data("ringer", key, "1");
        else
            mOpenHelper.save_meta_data("ringer", key, "0");
    }

    // Shares the "ringer" section with the booleans, so a key written by putBoolean reads back
    // here as "1" or "0".
    void putString(String key, String value) {
        mOpenHelper.save_meta_data("ringer", key, value);
    }

    String getString(String key, String defValue) {
        return mOpenHelper.get_meta_data("ringer", key, defValue);
    }

    // Ticks the session clock: each message runs updateUI, and updateUI calls sleep(1000) again
    // while playing, forming a one-second loop that ends when isPlaying turns false.
    class RefreshHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            updateUI();
        }

        /**
         * Removing pending what-0 messages first keeps at most one tick queued, so repeated calls
         * push the next tick back instead of stacking extra ticks.
         */
        public void sleep(long delayMillis) {
            this.removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);

        }
    }

    // Binding clients receive this Messenger; its handler only logs the message code.
    final Messenger mMessenger = new Messenger(new IncomingHandler());

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }


    // Requests are sorted before any setup: location updates and stop requests return early, and a
    // request during playback may only bring the azan screen back. Only when none of these return
    // does the method load settings, copy the extras into fields and call play().
    @Override
    public int onStartCommand(Intent intent, int flags, int cmd) {
        // A location update never starts audio: a stop flag or an idle service stops the service,
        // and a playing service only reloads offsets in solatcalc.
        if (intent.getBooleanExtra("LOCATION_UPDATE", false)) {
            Log.d(TAG, "received update location!");
            if (intent.getBooleanExtra("stop", false)) {
                stopSelf();
                return Service.START_NOT_STICKY;
            }
            if (!isPlaying) {
                Log.d(TAG, "but not playing anything so self destruct");
                stopSelf();
                return Service.START_NOT_STICKY;
            } else {
                Log.d(TAG, "currently playing so reloadOffset");
                if (solatcalc != null)
                    solatcalc.reloadOffset();
                return Service.START_NOT_STICKY;
            }
        }

        // A request that arrives during playback does not restart the clip when the screen can be
        // shown again; on API 29 and later with an existing azan intent the screen is reopened and
        // the method returns.
        if (isPlaying) {
            Log.d(TAG, "is Playing:true");
            if (intent.getBooleanExtra("check_running", false)) {
                Log.d(TAG, "is brunning:true");
            }
            if (intent.getBooleanExtra("stop", false)) {
                Log.d(TAG, "is stop:true");
                // Marking stopped before stopSelf tells check_stop the end was requested, which
                // skips the CALL_WAKTU reset there.
                stopped = true;
                stopSelf();
                return Service.START_NOT_STICKY;
            }
            if (azanIntent != null && Build.VERSION.SDK_INT >= 29) {
                this.startActivity(azanIntent);
                return Service.START_NOT_STICKY;
            }
        } else {
            Log.d(TAG, "is Playing:false");
            if (intent.getBooleanExtra("stop", false)) {
                Log.d(TAG, "is Stop:true");
                stopped = true;
                stopSelf();
                return Service.START_NOT_STICKY;
            }
        }

        // Must run before play(), because play() and the updateUI loop reach the ringer metadata
        // through this helper.
        mOpenHelper = BravivexApplication.getHelper(getApplicationContext());

        // play() reads settings without reloading it first, so this assignment is a precondition
        // for the call at the end of this method.
        settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        bEnableVibrate = settings.getBoolean("bEnableVibrate", true);
        doa_after_adzan = intent.getBooleanExtra("DOA_AFTER_ADZAN", false);
        // Keeps the main call's doa choice; a pre-call overwrites it from DOA_AFTER_AZAN_PRE
        // below, and updateUI copies it back into doa_after_adzan before PlayAzanNow.
        doa_after_adzan_pre = doa_after_adzan;

        WaktuSolat = intent.getStringExtra("WaktuSolat");
        WaktuStr = intent.getStringExtra("WaktuStr");
        AzanStr = intent.getStringExtra("AzanStr");
        // Missing extras become empty strings so the equals checks in play(), updateUI and
        // PlayAzanNow never see null.
        if (AzanStr == null)
            AzanStr = "";

        if (WaktuStr == null)
            WaktuStr = "";

        if (WaktuSolat == null)
            WaktuSolat = "";

        emulated = intent.getBooleanExtra("EMULATED", false);

        // Defaults to true, so callers that omit the extra get immediate playback rather than the
        // waiting path.
        boolean bDirect_play = intent.getBooleanExtra("DIRECT_PLAY", true);

        BEFORE_SOLAT = intent.getIntExtra("BEFORE_SOLAT", 0);
        // A pre-call resets azan_played so updateUI will later trigger the main call, and stores
        // the following call's type and file from TYPE1 and FILE1.
        if (BEFORE_SOLAT == 1) {
            azan_played = false;
            type1 = intent.getIntExtra("TYPE1", 0);
            NextAzanFile = intent.getStringExtra("FILE1");
            doa_after_adzan_pre = intent.getBooleanExtra("DOA_AFTER_AZAN_PRE", false);
        } else if (!bDirect_play) {
            azan_played = false;
        }

        // Chooses the audio source in play(): 0 for bundled clips, any other value for the FILE
        // extra.
        FileType = intent.getIntExtra("TYPE", 0);

        play(intent, bDirect_play);

        return Service.START_NOT_STICKY;
    }

    // Applies the silent-ringer schedule in two phases, using timestamps in milliseconds kept in
    // the ringer metadata. Phase one waits for RingerSilentStart, then silences the ringer and
    // stores the end time; phase two restores the normal ringer once the end time is near. Both
    // phases can run in one call, because phase one sets bRingerSilent. A non-numeric stored value
    // throws NumberFormatException, which updateUI's catch swallows.
    void check_ringer_mode() {
        Uri ringerUri;
        long time_lapse;
        String val;
        double limit;
        double val_diff;

        settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        bMuteRingtone = settings.getBoolean("bMuteRingtone", false);
        bShowAutoSilentInNotificationBar = settings.getBoolean("bShowAutoSilentInNotificationBar", true);
        boolean bRingerSilentStart = getBoolean("ringer_silent_start", false);
        boolean bNotifyOnly = getBoolean("notification_only", false);
        boolean bRingerSilent = getBoolean("ringer_silent", false);


        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        boolean isNotificationPolicyAccessGranted = this.isNotificationPolicyAccessGranted(notificationManager);

        boolean bVibrateWhenOnSilent = settings.getBoolean("bVibrateWhenOnSilent", false);
        boolean bShowRingerModeChangeStatus = settings.getBoolean("bShowRingerModeChangeStatus", true);

        // Phase one: val_diff is the number of seconds until the scheduled start. With
        // RingerSilentStart at 1,000,000 and the clock at 1,004,000, val_diff is -4, so silencing
        // begins on this tick.
        if (bRingerSilentStart) {
            Log.d(TAG, "check_ringer_mode ringer_silent_start=true");
            time_lapse = System.currentTimeMillis();
            val = getString("RingerSilentStart", "0");
            limit = Double.valueOf(val);

            Log.d(TAG, "time_lapse=" + String.valueOf(time_lapse));
            Log.d(TAG, "val=" + String.valueOf(limit));

            val_diff = (limit - time_lapse) / 1000;
            Log.d(TAG, "val_diff=" + String.valueOf(val_diff));
            if (val_diff <= 0) {
                // The duration comes from the general prefAutoRingerSilentMinute preference, which
                // PlayAzanNow sets to the current prayer's duration when it schedules the start.
                val = settings.getString("prefAutoRingerSilentMinute", "25");
                int ringer_silent_minute = Integer.valueOf(val).intValue();

                // Ringer changes are attempted only when notification policy access reports
                // granted; otherwise only flags, messages and broadcasts change.
                if (isNotificationPolicyAccessGranted) {
                    AudioManager audio = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
                    audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    // bVibrateWhenOnSilent picks vibrate instead of full silence.
                    if (!bVibrateWhenOnSilent)
                        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                    else
                        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                }

                String app_name_local = this.getResources().getString(R.string.app_name);
                if (bShowRingerModeChangeStatus)
                    showMsg(app_name_local + ":>Ringer Mode Silent!");

                // End time is now plus the duration; with 25 minutes that adds 1,500,000 ms.
                time_lapse = System.currentTimeMillis();
                time_lapse += 60000 * ringer_silent_minute;

                // Clearing ringer_silent_start stops phase one from repeating on later ticks, and
                // setting ringer_silent hands control to phase two.
                putBoolean("ringer_silent_start", false);
                putBoolean("notification_only", false);
                putString("RingerSilentDurationLimit", String.valueOf(time_lapse));
                putBoolean("ringer_silent", true);
                Log.d(TAG, "check_ringer_mode set ringer to silent");

                // The broadcast is limited to this app's package and tells its own components that
                // the silent state changed.
                Intent mediaStatusIntent = new Intent("SILENT_MODE");
                mediaStatusIntent.setPackage(this.getPackageName());
                this.sendBroadcast(mediaStatusIntent);

                if (isNotificationPolicyAccessGranted) {
                    // ring_path picks the notification sound: empty gives the system default
                    // notification sound, "silent" gives no sound (null), and anything else is
                    // parsed as a URI.
                    String ringT = settings.getString("ring_path", "");
                    if (ringT.length() == 0)
                        ringerUri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION);
                    else {
                        if (ringT.equals("silent")) {
                            ringerUri = null;
                        } else {
                            ringerUri = Uri.parse(ringT);
                        }
                    }

                    String sNotify = "Start for " + String.valueOf(ringer_silent_minute) + " minutes";
                    settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    this.Notify(this, settings.getString("CITY", ""), ringerUri, "Auto silent mode", sNotify, limit);
                }

                // Lets phase two run in this same call; with the end time just stored its val_diff
                // is negative, so nothing is restored yet.
                bRingerSilent = true;
            }
        }

        // Phase two: subtracting 30,000 ms makes the restore happen up to 30 seconds before the
        // stored end. With an end of 1,000,000 and the clock at 975,000, the limit becomes 970,000
        // and val_diff is 5, so the ringer is restored.
        if (bRingerSilent) {
            Log.d(TAG, "check_ringer_mode auto_ringer_silent_enable=true");
            time_lapse = System.currentTimeMillis();
            Log.d(TAG, "time_lapse=" + String.valueOf(time_lapse));
            val = getString("RingerSilentDurationLimit", "0");
            limit = Double.valueOf(val);
            Log.d(TAG, "val=" + String.valueOf(limit));
            limit -= 30000;
            val_diff = (time_lapse - limit) / 1000;
            Log.d(TAG, "val_diff=" + String.valueOf(val_diff));
            if (val_diff >= 0) {
                // Clearing ringer_silent ends phase two, so later ticks log only the disabled
                // state until a new schedule is written.
                putBoolean("ringer_silent", false);
                if (bNotifyOnly)
                    putBoolean("notification_only", false);

                if (isNotificationPolicyAccessGranted) {
                    String ringT = settings.getString("ring_path", "");
                    if (ringT.length() == 0)
                        ringerUri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION);
                    else
                        if (ringT.equals("silent")) {
                            ringerUri = null;
                        } else {
                            ringerUri = Uri.parse(ringT);
                        }

                    String sNotify = "Auto silent mode ends";
                    // The message wording depends on whether the silence applied only to
                    // notifications.
                    if (bNotifyOnly) sNotify = "Silent notification ends";

                    settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    // Offset 0 makes the notification show the current time.
                    this.Notify(this, settings.getString("CITY", ""), ringerUri, "Auto silent mode", sNotify, 0);
                }

                if (isNotificationPolicyAccessGranted) {
                    AudioManager audio = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
                    // The ringer goes back to normal, not to the mode it had before silencing.
                    audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                }

                String app_name_local = this.getResources().getString(R.string.app_name);

                if (bNotifyOnly) {
                    if (bShowRingerModeChangeStatus)
                        showMsg(app_name_local + ":>Notification normal!");
                } else {
                    if (bShowRingerModeChangeStatus)
                        showMsg(app_name_local + ":>Ringer mode normal!");
                }

                Log.d(TAG, "set ringer to normal");

                Intent mediaStatusIntent = new Intent("SILENT_MODE");
                mediaStatusIntent.setPackage(this.getPackageName());
                this.sendBroadcast(mediaStatusIntent);
            }
        } else
            Log.d(TAG, "check_ringer_mode auto_ringer_silent_enable=false");
    }

    // Shows a long toast centred on screen, with half of the toast's default offsets.
    private void showMsg(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
        toast.show();
    }

    // Its result becomes the content intent of every Notify notification; returning null leaves
    // those notifications with no tap action.
    public PendingIntent getActivity(Context mContext) {
        return null;
    }

    // play() adds flags and extras to the returned intent and starts it as an activity, and
    // onStartCommand starts it again on API 29 and later.
    public Intent getAzanPlay() {
        return null;
    }

    // On API 26 and later the service is placed in the foreground with an empty placeholder
    // notification (id 1) as soon as it is created, before any intent is handled. NotifyNow later
    // swaps in the real notification under MOOD_NOTIFICATIONS1. On 33 and later the media playback
    // service type is passed explicitly.
    @Override
    public void onCreate() {
        Log.d(TAG, "Service Created!");
        if (Build.VERSION.SDK_INT >= 26) {
            // Create the NotificationChannel
            String CHANNEL_ID = getStringResourceByName(this, "default_notification_channel_id");
            String CHANNEL_NAME = getStringResourceByName(this, "app_name");

            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);

            NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(mChannel);

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this, CHANNEL_ID)
                            .setContentTitle("")
                            .setContentText("");
            Notification notification = mBuilder.build();
            if (Build.VERSION.SDK_INT >= 33) {
                startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
            } else {
                startForeground(1, notification);
            }
            Log.d(TAG, "startForeground");
        }
    }

    // Returns false, so every ringer change and silent-schedule step guarded by this check in
    // check_ringer_mode and PlayAzanNow is skipped wherever this implementation is in effect.
    public boolean isNotificationPolicyAccessGranted(NotificationManager nMgr) {
        return false;
    }

    // Routes to the channel-based builder on API 26 and later and to NotifyAPI16 below that; the
    // older path is always given an offset of 0. offset is in seconds and is added to the current
    // time for the shown timestamp. The return value is always true.
    public boolean Notify(Context mContext, String city, Uri uri, String title, String str_msg, double offset) {
        Uri soundnotify = uri;
        PendingIntent contentIntent = getActivity(mContext);

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Log.d(TAG, "Build.VERSION.SDK_INT=" + String.valueOf(Build.VERSION.SDK_INT));

        if (Build.VERSION.SDK_INT >= 26) {
            sendNotificationSilent(notificationManager, mContext, city, soundnotify, title, str_msg, contentIntent, offset);
        } else {
            NotifyAPI16(notificationManager, mContext, city, soundnotify, title, str_msg, contentIntent, 0);
        }

        return true;
    }

    // Posts a prayer or silent-mode notification under MOOD_NOTIFICATIONS. On API 26 and later it
    // builds a channel for the chosen sound; sound and vibration are channel settings there, so
    // they are set on the channel rather than on the notification.
    private void sendNotificationSilent(NotificationManager notificationManager, Context mContext, String city, Uri soundnotify, String title, String str_msg,
                                        PendingIntent contentIntent, double offset) {
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        int notifyID = R.drawable.appicon;
        int id = (int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE);

        if (Build.VERSION.SDK_INT >= 26) {
            // A channel keeps the sound it was created with (recreating it only updates its name
            // and description), so each sound has a channel of its own, created once the sound
            // and vibration are set on it.
            String CHANNEL_ID = getStringResourceByName(mContext, "default_notification_channel_id")
                    + "_" + (bMuteRingtone ? null : soundnotify);
            String CHANNEL_NAME = getStringResourceByName(mContext, "app_name");

            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            mChannel.setDescription(city);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.BLUE);
            mChannel.setShowBadge(true);

            // Vibration is only added when enabled; nine alternating 500 ms steps make a pattern
            // of about 4.5 seconds.
            if (bEnableVibrate)
                mChannel.setVibrationPattern(new long[]{500, 500, 500, 500, 500, 500, 500, 500, 500});
            if (bMuteRingtone)
                mChannel.setSound(null, null);
            else
                mChannel.setSound(soundnotify, null);
            notificationManager.createNotificationChannel(mChannel);

            Notification.Builder notificationBuilder;
            // The body text is only shown when there is a silent-mode message and
            // bShowAutoSilentInNotificationBar is on; otherwise the notification carries the title
            // alone.
            if (str_msg.length() > 0 && bShowAutoSilentInNotificationBar) {
                String stContent = city + ", " + "Silent mode:" + str_msg;

                notificationBuilder =
                        new Notification.Builder(this, CHANNEL_ID)
                                .setContentTitle(title)
                                .setContentText(stContent)
                                .setSmallIcon(notifyID)
                                .setAutoCancel(true)
                                .setContentIntent(contentIntent)
                                .setWhen(System.currentTimeMillis() + (long) (offset * 1000))
                                .setShowWhen(true);
            } else {
                notificationBuilder =
                        new Notification.Builder(this, CHANNEL_ID)
                                .setContentTitle(title)
                                .setSmallIcon(notifyID)
                                .setAutoCancel(true)
                                .setWhen(System.currentTimeMillis() + (long) (offset * 1000))
                                .setShowWhen(true)
                                .setContentIntent(contentIntent);
            }

            notificationManager.notify(MOOD_NOTIFICATIONS, notificationBuilder.build());
        } else {
            Notification.Builder notificationBuilder = new Notification.Builder(this)
                    .setSmallIcon(notifyID)
                    .setContentTitle(title)
                    .setContentText(getStringResourceByName(mContext, "app_name"))
                    .setAutoCancel(true)
                    .setSound(alarmSound)
                    .setContentIntent(contentIntent)
                    .setLights(Color.BLUE, 3000, 3000);

            notificationManager.notify(MOOD_NOTIFICATIONS, notificationBuilder.build());
        }
    }

    // Pre-channel path: sound and vibration are set on the notification itself. When there is a
    // silent-mode message and display is allowed, BigTextStyle expands it to "city, Silent
    // mode:message"; otherwise the city is the only body text.
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    void NotifyAPI16(NotificationManager notificationManager, Context mContext, String city, Uri soundnotify, String title, String str_msg,
                     PendingIntent contentIntent, double offset) {
        Notification.Builder nb = new Notification.Builder(mContext);
        nb.setSmallIcon(R.drawable.appicon);
        nb.setWhen(System.currentTimeMillis() + (long) (offset * 1000));
        nb.setAutoCancel(true);
        if (bEnableVibrate)
            nb.setVibrate(new long[]{500, 500, 500, 500, 500, 500, 500, 500, 500});

        if (bMuteRingtone)
            nb.setSound(null);
        else
            nb.setSound(soundnotify);

        nb.setContentIntent(contentIntent);
        nb.setContentTitle(title);
        nb.setContentText(city);
        nb.setContentInfo(getStringResourceByName(mContext, "app_name"));

        if (str_msg.length() > 0 && bShowAutoSilentInNotificationBar) {
            String stContent = city + ", " + "Silent mode:" + str_msg;

            Notification notif = new Notification.BigTextStyle(nb)
                    .bigText(stContent)
                    .build();

            notificationManager.notify(MOOD_NOTIFICATIONS, notif);
        } else {
            notificationManager.notify(MOOD_NOTIFICATIONS, nb.build());
        }
    }

    // Wraps the azan screen intent in an immutable PendingIntent (request code 0 with
    // FLAG_UPDATE_CURRENT, so the extras are refreshed on each call) and turns it into the ongoing
    // foreground notification for the session.
    @RequiresApi(api = Build.VERSION_CODES.ECLAIR)
    public boolean NotifyNow(Intent intent) {
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            sendNotification(notificationManager, contentIntent);
        } else {
            NotifyAPI16(notificationManager, contentIntent);
        }

        return true;
    }

    // Builds the ongoing, non-dismissable foreground notification; it reuses the channel id that
    // onCreate registers, so the channel keeps the settings it was first created with.
    private void sendNotification(NotificationManager notificationManager, PendingIntent contentIntent) {
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        int notifyID = R.drawable.appicon;
        int id = (int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE);

        if (Build.VERSION.SDK_INT >= 26) {
            String CHANNEL_ID = getStringResourceByName(this, "default_notification_channel_id");
            String CHANNEL_NAME = getStringResourceByName(this, "app_name");

            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            mChannel.setDescription("Audio Notification!");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.BLUE);
            mChannel.setShowBadge(true);
            notificationManager.createNotificationChannel(mChannel);

            Notification.Builder notificationBuilder =
                    new Notification.Builder(this, CHANNEL_ID)
                            .setContentTitle("Audio Notification!")
                            .setContentText(getStringResourceByName(this, "app_name"))
                            .setSmallIcon(notifyID)
                            .setOngoing(true)
                            .setAutoCancel(false)
                            .setContentIntent(contentIntent);

            // Replaces onCreate's placeholder as the foreground notification; check_stop cancels
            // MOOD_NOTIFICATIONS1 when playback ends.
            startForeground(MOOD_NOTIFICATIONS1, notificationBuilder.build());
        } else {
            Notification.Builder notificationBuilder = new Notification.Builder(this)
                    .setSmallIcon(notifyID)
                    .setContentTitle("Audio Notification!")
                    .setContentText(getStringResourceByName(this, "app_name"))
                    .setOngoing(true)
                    .setAutoCancel(false)
                    .setSound(alarmSound)
                    .setContentIntent(contentIntent)
                    .setLights(Color.BLUE, 3000, 3000);

            startForeground(MOOD_NOTIFICATIONS1, notificationBuilder.build());
        }
    }

    // Pre-channel version of the ongoing foreground notification, without the default sound that
    // sendNotification's own pre-26 branch adds.
    void NotifyAPI16(NotificationManager notificationManager, PendingIntent contentIntent) {
        Notification.Builder nb = new Notification.Builder(this);
        nb.setSmallIcon(R.drawable.appicon);
        nb.setWhen(System.currentTimeMillis());
        nb.setOngoing(true);
        nb.setAutoCancel(false);
        nb.setContentIntent(contentIntent);
        nb.setContentTitle("Audio Notification!");
        nb.setContentText(getStringResourceByName(this, "app_name"));

        startForeground(MOOD_NOTIFICATIONS1, nb.build());
    }

    // Starts or refreshes a session. It opens the azan screen, clears MEDIA_STOP, and decides
    // through create_play whether to build a new player: always on the first call, and while
    // playing only when a test run is replaced by a non-emulated call. A new build reloads
    // settings, registers the call listener, recalculates times, chooses a clip, then either
    // starts it or releases it and waits. Finally it starts the updateUI loop.
    @RequiresApi(api = Build.VERSION_CODES.ECLAIR)
    private void play(Intent intent, boolean bDirect_play) {
        Log.d(TAG, "play_service:start playing..");
        boolean create_play = false;
        int test_interval;

        Calendar fgh = Calendar.getInstance();
        int day_of_week = fgh.get(Calendar.DAY_OF_WEEK);
        // Below 500 the azan screen always opens; at 500 or more the bDoNotPopup preference can
        // suppress it. A point_val of 120 always opens the screen.
        float point_val = settings.getFloat("point_val", 0);

        azanIntent = getAzanPlay();
        azanIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        azanIntent.putExtra("WaktuStr", WaktuStr);
        azanIntent.putExtra("WaktuSolat", WaktuSolat);

        // On a Friday, PreZohor is shown to the screen as PreJumaat; the AzanStr field itself
        // keeps PreZohor.
        if (day_of_week == Calendar.FRIDAY && AzanStr.equals("PreZohor"))
            azanIntent.putExtra("AzanStr", "PreJumaat");
        else
            azanIntent.putExtra("AzanStr", AzanStr);

        azanIntent.putExtra("EMULATED", emulated);
        if (point_val < 500) {
            this.startActivity(azanIntent);
        } else {
            if (!settings.getBoolean("bDoNotPopup", false))
                this.startActivity(azanIntent);
        }

        Log.d(TAG, "play_service:start plying..2");
        // MEDIA_STOP and azanstr_changed are reset on every start; check_stop sets MEDIA_STOP back
        // to true, and the takbir paths set azanstr_changed to true.
        editor = settings.edit();
        editor.putBoolean("MEDIA_STOP", false);
        editor.putBoolean("azanstr_changed", false);
        editor.commit();

        // A request during playback keeps the current player unless the branch below replaces a
        // test run.
        if (isPlaying) {
            create_play = false;
            Log.d(TAG, "isPlaying=true");
            if (solatcalc != null) {
                solatcalc.reloadOffset();
            }

            if (test_mode_running) {
                Log.d(TAG, "test_mode_currently running");
            }

            if (test_mode_running && !emulated) {
                // the current azan is still running in test mode
                // and the new azan is an official azan call (emulated = false)

                // reset back to false and official new azan must play
                test_mode_running = emulated;
                test_play_azan = intent.getBooleanExtra("TEST", false);
                test_mode = test_play_azan;
                repeat = intent.getIntExtra("REPEAT", 1);
                create_play = true;
            } else {
                // The running clip keeps playing; only the TEST flag is refreshed.
                test_play_azan = intent.getBooleanExtra("TEST", false);
            }
        } else {
            // First call of a session: creating solatcalc and the handler here lets updateUI and
            // the completion listeners rely on both being set.
            solatcalc = new DSolatCalc(getApplicationContext());
            Log.w(TAG, "Got to play()!");
            create_play = true;
            isPlaying = true;
            mRedrawHandler = new RefreshHandler();

            test_play_azan = intent.getBooleanExtra("TEST", false);
            test_mode = test_play_azan;
            repeat = intent.getIntExtra("REPEAT", 1);

            // A direct main call that is not emulated counts as already played, so updateUI will
            // not trigger PlayAzanNow for it again.
            if (BEFORE_SOLAT == 0 && !emulated)
                azan_played = true;

            NotifyNow(azanIntent);

            // Remembers whether this session began as an emulated run, so a later real call can
            // replace it through the branch above.
            test_mode_running = emulated;
        }

        // Setting load order matters: check_smart_power_mode may rewrite bMuteAzan and
        // bMutePreAzan in preferences, and the lines after it read those values back.
        if (create_play) {
            settings = PreferenceManager.getDefaultSharedPreferences(this);
            check_smart_power_mode();
            bEidTakbeer = settings.getBoolean("bEidTakbeer", true);
            bEidTakbeerSyuruk = settings.getBoolean("bEidTakbeerSyuruk", true);
            bEidTakbeerDhuha = settings.getBoolean("bEidTakbeerDhuha", true);
            bEidTakbeerTahajjud = settings.getBoolean("bEidTakbeerTahajjud", true);
            bEidTakbeerSahur = settings.getBoolean("bEidTakbeerSahur", true);
            bTakbeerPreAzan = settings.getBoolean("bTakbeerPreAzan", true);
            prefAutoRingerSilent = settings.getBoolean("prefAutoRingerSilent", true);
            bPauseNotificationOnCallProgress = settings.getBoolean("bPauseNotificationOnCallProgress", true);

            bMutePreAzan = settings.getBoolean("bMutePreAzan", false);
            bMuteAzan = settings.getBoolean("bMuteAzan", false);

            Log.d(TAG, "bMutePreAzan:" + bMutePreAzan);
            // The master pre-call mute overrides every per-prayer pre-call flag; the per-prayer
            // values are only read when it is off.
            if (bMutePreAzan) {
                bMutePreImsak = true;
                bMutePreSubuh = true;
                bMutePreZohor = true;
                bMutePreAsar = true;
                bMutePreMaghrib = true;
                bMutePreIsyak = true;
            } else {
                bMutePreImsak = settings.getBoolean("bMutePreImsak", false);
                bMutePreSubuh = settings.getBoolean("bMutePreSubuh", false);
                bMutePreZohor = settings.getBoolean("bMutePreZohor", false);
                bMutePreAsar = settings.getBoolean("bMutePreAsar", false);
                bMutePreMaghrib = settings.getBoolean("bMutePreMaghrib", false);
                bMutePreIsyak = settings.getBoolean("bMutePreIsyak", false);
            }
            Log.d(TAG, "bMutePreSubuh:" + bMutePreSubuh);

            // The master mute covers every non-pre key; Tarhim has no flag of its own and checks
            // this master flag directly.
            if (bMuteAzan) {
                bMuteTahajjud = true;
                bMuteSahur = true;
                bMuteSubuh = true;
                bMuteSyuruk = true;
                bMuteDhuha = true;
                bMuteZohor = true;
                bMuteAsar = true;
                bMuteMaghrib = true;
                bMuteIsyak = true;
            } else {
                bMuteTahajjud = settings.getBoolean("bMuteTahajjud", false);
                bMuteSahur = settings.getBoolean("bMuteSahur", false);
                bMuteSubuh = settings.getBoolean("bMuteSubuh", false);
                bMuteSyuruk = settings.getBoolean("bMuteSyuruk", false);
                bMuteDhuha = settings.getBoolean("bMuteDhuha", false);
                bMuteZohor = settings.getBoolean("bMuteZohor", false);
                bMuteAsar = settings.getBoolean("bMuteAsar", false);
                bMuteMaghrib = settings.getBoolean("bMuteMaghrib", false);
                bMuteIsyak = settings.getBoolean("bMuteIsyak", false);
            }

            // Call-state listening is optional: SecurityException and IllegalStateException are
            // logged and playback goes on without the listener.
            if (bPauseNotificationOnCallProgress) {
                ListenToPhoneState phoneListener = new ListenToPhoneState(this);
                TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    try {
                        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
                    } catch (SecurityException e) {
                        Log.e(TAG, "PhoneStateListener:" + e.getMessage());
                    } catch (IllegalStateException e) {
                        Log.e(TAG, "PhoneStateListener:" + e.getMessage());
                    }
                }
            }

            // Any parse or calculation failure in this block is swallowed, leaving the defaults or
            // earlier values in place; solatcalc.timekesolat, used below to choose between playing
            // and waiting, comes from this calculation.
            try {
                latitude = Float.valueOf(settings.getString("LAT", "3.25"));
                longitude = Float.valueOf(settings.getString("LONG", "101.42"));

                heightOffset = Float.valueOf(settings.getString("HEIGHT2", "0"));
                timeZoneOffset = Float.valueOf(settings.getString("GMT2", "8"));

                solatcalc.calc_GLT = latitude;
                solatcalc.calc_GBT = longitude;
                solatcalc.GMT = timeZoneOffset;
                solatcalc.CalcSolatTime(true, this.getApplicationContext(), 0, 0, 0, "azan", false);
            } catch (Exception e) {

            }

            // The player is static, so one may remain from an earlier clip or instance; it is
            // stopped and released before a new one is made.
            if (mMediaPlayer != null) {
                if (mMediaPlayer.isPlaying())
                    mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }

            if (mMediaPlayer == null) {
                if (AzanStr != null) {
                    settings = PreferenceManager.getDefaultSharedPreferences(this);
                    Resources res = this.getResources();

                    // On a takbir day the key is published under AZANSTR with a broadcast, and an
                    // existing takbir file forces the custom-file branch so that file is used.
                    if (AzanStr.equals("EidTakbeer") || get_eid_takbir(AzanStr)) {
                        editor = settings.edit();

                        if (day_of_week == Calendar.FRIDAY && AzanStr.equals("PreZohor"))
                            editor.putString("AZANSTR", "PreJumaat");
                        else
                            editor.putString("AZANSTR", AzanStr);

                        editor.putBoolean("azanstr_changed", true);
                        editor.commit();

                        Intent mediaStatusIntent = new Intent("AZANSTR");
                        mediaStatusIntent.setPackage(this.getPackageName());
                        this.sendBroadcast(mediaStatusIntent);

                        String AZAN_File = settings.getString("EidTakbeerAZANFILE", "");
                        if (new File(AZAN_File).exists()) {
                            FileType = 1;
                        }
                    }

                    Log.d(TAG, "AzanStr:" + AzanStr + " FileType:" + FileType + " bMutePreSubuh:" + bMutePreSubuh);

                    boolean bMediaCreated = false;
                    // Bundled clips: each key plays only when its mute flag is off. A muted key
                    // falls through to the final else, which creates nothing for it; for example
                    // Syuruk with bMuteSyuruk on leaves bMediaCreated false.
                    if (FileType == 0) {
                        String ring = "";
                        // The EidTakbeer key plays the bundled takbir regardless of any mute flag.
                        if (AzanStr.equals("EidTakbeer")) {
                            mMediaPlayer = MediaPlayer.create(this, R.raw.takbir_raya);
                            bMediaCreated = true;
                        } else if (AzanStr.equals("Syuruk") && !bMuteSyuruk) {
                            ring = "";
                            doa_after_adzan = false;

                            // On a takbir day the takbir replaces the usual clip; the
                            // !bMediaCreated check below then skips the normal clip.
                            if (get_eid_takbir(AzanStr)) {
                                mMediaPlayer = MediaPlayer.create(this, R.raw.takbir_raya);
                                bMediaCreated = true;
                            }
                            if (!bMediaCreated) {
                                mMediaPlayer = MediaPlayer.create(this, R.raw.asmaulhusna);
                                bMediaCreated = true;
                            }
                        } else if (AzanStr.equals("Dhuha") && !bMuteDhuha) {
                            ring = "";
                            doa_after_adzan = false;

                            if (get_eid_takbir(AzanStr)) {
                                mMediaPlayer = MediaPlayer.create(this, R.raw.takbir_raya);
                                bMediaCreated = true;
                            }
                            if (!bMediaCreated) {
                                mMediaPlayer = MediaPlayer.create(this, R.raw.doadhuha);
                                bMediaCreated = true;
                            }
                        } else if (AzanStr.equals("Tahajjud") && !bMuteTahajjud) {
                            ring = "";
                            doa_after_adzan = false;

                            if (get_eid_takbir(AzanStr)) {
                                mMediaPlayer = MediaPlayer.create(this, R.raw.takbir_raya);
                                bMediaCreated = true;
                            }
                            if (!bMediaCreated) {
                                mMediaPlayer = MediaPlayer.create(this, R.raw.tarhim);
                                bMediaCreated = true;
                            }
                        } else if (AzanStr.equals("Sahur") && !bMuteSahur) {
                            ring = "";
                            doa_after_adzan = false;

                            if (get_eid_takbir(AzanStr)) {
                                mMediaPlayer = MediaPlayer.create(this, R.raw.takbir_raya);
                                bMediaCreated = true;
                            }
                            if (!bMediaCreated) {
                                mMediaPlayer = MediaPlayer.create(this, R.raw.tarhim);
                                bMediaCreated = true;
                            }
                        } else if (AzanStr.equals("Subuh") && !bMuteSubuh) {
                            // Subuh is the only bundled key that calls SetAutoRingerSillent
                            // without checking prefAutoRingerSilent, and it takes its doa choice
                            // from DoaAfterAzan.
                            ring = "SubuhRingTone";
                            doa_after_adzan = settings.getBoolean("DoaAfterAzan", true);
                            mMediaPlayer = MediaPlayer.create(this, R.raw.azanfajr);
                            bMediaCreated = true;
                            SetAutoRingerSillent();
                        } else if (AzanStr.equals("Tarhim") && !bMuteAzan) {
                            ring = "";
                            doa_after_adzan = false;
                            if (solatcalc.h_d == 1 && solatcalc.h_m == 10 && (WaktuStr.equals("Subuh") || WaktuStr.equals("Isyak"))) {
                                // Eid-fitr
                                mMediaPlayer = MediaPlayer.create(this, R.raw.tarhim);
                            } else if ((solatcalc.h_d == 10 || solatcalc.h_d == 11 || solatcalc.h_d == 12 || solatcalc.h_d == 13) && solatcalc.h_m == 12) {
                                // Eid-adha
                                mMediaPlayer = MediaPlayer.create(this, R.raw.tarhim);
                            } else
                                mMediaPlayer = MediaPlayer.create(this, R.raw.tarhim);

                            bMediaCreated = true;
                        } else if (AzanStr.equals("PreImsak") && !bMutePreImsak) {
                            ring = "";
                            doa_after_adzan = false;
                            if (get_eid_takbir(AzanStr)) {
                                mMediaPlayer = MediaPlayer.create(this, R.raw.takbir_raya);
                                bMediaCreated = true;
                            }
                            if (!bMediaCreated) {
                                mMediaPlayer = MediaPlayer.create(this, R.raw.asmaulhusna);
                                bMediaCreated = true;
                            }
                        } else if (AzanStr.equals("PreSubuh") && !bMutePreSubuh) {
                            ring = "";
                            doa_after_adzan = false;
                            if (get_eid_takbir(AzanStr)) {
                                mMediaPlayer = MediaPlayer.create(this, R.raw.takbir_raya);
                                bMediaCreated = true;
                            }

                            if (!bMediaCreated) {
                                mMediaPlayer = MediaPlayer.create(this, R.raw.selawatnurilanwar);
                                bMediaCreated = true;
                            }

                            Log.d(TAG, AzanStr + " mediaCreated:" + bMediaCreated);
                        } else if (AzanStr.equals("PreZohor") && !bMutePreZohor) {
                            ring = "";
                            doa_after_adzan = false;
                            if (get_eid_takbir(AzanStr)) {
                                mMediaPlayer = MediaPlayer.create(this, R.raw.takbir_raya);
                                bMediaCreated = true;
                            }

                            if (!bMediaCreated) {
                                mMediaPlayer = MediaPlayer.create(this, R.raw.selawatnurilanwar);
                                bMediaCreated = true;
                            }
                        } else if (AzanStr.equals("PreAsar") && !bMutePreAsar) {
                            ring = "";
                            doa_after_adzan = false;
                            if (get_eid_takbir(AzanStr)) {
                                mMediaPlayer = MediaPlayer.create(this, R.raw.takbir_raya);
                                bMediaCreated = true;
                            }

                            if (!bMediaCreated) {
                                mMediaPlayer = MediaPlayer.create(this, R.raw.selawatnurilanwar);
                                bMediaCreated = true;
                            }
                        } else if (AzanStr.equals("PreMaghrib") && !bMutePreMaghrib) {
                            ring = "";
                            doa_after_adzan = false;

                            if (get_eid_takbir(AzanStr)) {
                                mMediaPlayer = MediaPlayer.create(this, R.raw.takbir_raya);
                                bMediaCreated = true;
                            }
                            if (!bMediaCreated) {
                                mMediaPlayer = MediaPlayer.create(this, R.raw.selawatnurilanwar);
                                bMediaCreated = true;
                            }
                        } else if (AzanStr.equals("PreIsyak") && !bMutePreIsyak) {
                            ring = "";
                            doa_after_adzan = false;
                            if (get_eid_takbir(AzanStr)) {
                                mMediaPlayer = MediaPlayer.create(this, R.raw.takbir_raya);
                                bMediaCreated = true;
                            }
                            if (!bMediaCreated) {
                                mMediaPlayer = MediaPlayer.create(this, R.raw.selawatnurilanwar);
                                bMediaCreated = true;
                            }
                        } else {
                            // The remaining main prayers share the azan20 clip and the
                            // DoaAfterAzan setting; any other or muted key leaves bMediaCreated
                            // false.
                            int azan_default = 0;

                            if (AzanStr.equals("Zohor") && !bMuteZohor) azan_default = 1;
                            if (AzanStr.equals("Asar") && !bMuteAsar) azan_default = 1;
                            if (AzanStr.equals("Maghrib") && !bMuteMaghrib) azan_default = 1;
                            if (AzanStr.equals("Isyak") && !bMuteIsyak) azan_default = 1;

                            if (azan_default == 1) {
                                doa_after_adzan = settings.getBoolean("DoaAfterAzan", true);
                                mMediaPlayer = MediaPlayer.create(this, R.raw.azan20);
                                bMediaCreated = true;
                            }

                            if (prefAutoRingerSilent) SetAutoRingerSillent();
                        }
                    } else {
                        // Custom files: each unmuted key sets azan_default, and the non-prayer and
                        // pre-call keys also decide through get_eid_takbir whether the takbir file
                        // replaces the FILE extra. Unlike the bundled branch, this branch also
                        // recognises PreJumaat, under the PreZohor mute flag.
                        doa_after_adzan = settings.getBoolean("DoaAfterAzan", true);

                        String ring = "";
                        String azan = "";

                        int azan_default = 0;
                        boolean eid_azan = false;

                        if (AzanStr.equals("EidTakbeer")) {
                            azan = "";
                            eid_azan = true;
                            doa_after_adzan = false;
                            azan_default = 1;
                        }

                        if (AzanStr.equals("Tahajjud") && !bMuteTahajjud) {
                            azan = "";
                            eid_azan = get_eid_takbir(AzanStr);
                            doa_after_adzan = false;
                            azan_default = 1;
                        }

                        if (AzanStr.equals("Sahur") && !bMuteSahur) {
                            azan = "";
                            eid_azan = get_eid_takbir(AzanStr);
                            doa_after_adzan = false;
                            azan_default = 1;
                        }

                        // Main prayer keys keep the doa setting read at the start of this branch.
                        if (AzanStr.equals("Subuh") && !bMuteSubuh) {
                            ring = "SubuhRingTone";
                            azan_default = 1;
                        }

                        if (AzanStr.equals("Syuruk") && !bMuteSyuruk) {
                            azan = "";
                            eid_azan = get_eid_takbir(AzanStr);
                            doa_after_adzan = false;
                            azan_default = 1;
                        }

                        if (AzanStr.equals("Dhuha") && !bMuteDhuha) {
                            azan = "";
                            eid_azan = get_eid_takbir(AzanStr);
                            doa_after_adzan = false;
                            azan_default = 1;
                        }

                        if (AzanStr.equals("Zohor") && !bMuteZohor) {
                            ring = "";
                            azan_default = 1;
                        }

                        if (AzanStr.equals("Asar") && !bMuteAsar) {
                            ring = "";
                            azan_default = 1;
                        }

                        if (AzanStr.equals("Maghrib") && !bMuteMaghrib) {
                            ring = "";
                            azan_default = 1;
                        }

                        if (AzanStr.equals("Isyak") && !bMuteIsyak) {
                            ring = "";
                            azan_default = 1;
                        }

                        if (AzanStr.equals("PreImsak") && !bMutePreImsak) {
                            azan = "";
                            eid_azan = get_eid_takbir(AzanStr);
                            doa_after_adzan = false;
                            azan_default = 1;
                        }

                        if (AzanStr.equals("PreSubuh") && !bMutePreSubuh) {
                            azan = "";
                            eid_azan = get_eid_takbir(AzanStr);
                            doa_after_adzan = false;
                            azan_default = 1;
                        }

                        if (AzanStr.equals("PreZohor") && !bMutePreZohor) {
                            azan = "";
                            eid_azan = get_eid_takbir(AzanStr);
                            doa_after_adzan = false;
                            azan_default = 1;
                        }

                        if (AzanStr.equals("PreJumaat") && !bMutePreZohor) {
                            azan = "";
                            eid_azan = get_eid_takbir(AzanStr);
                            doa_after_adzan = false;
                            azan_default = 1;
                        }

                        if (AzanStr.equals("PreAsar") && !bMutePreAsar) {
                            azan = "";
                            eid_azan = get_eid_takbir(AzanStr);
                            doa_after_adzan = false;
                            azan_default = 1;
                        }

                        if (AzanStr.equals("PreMaghrib") && !bMutePreMaghrib) {
                            azan = "";
                            eid_azan = get_eid_takbir(AzanStr);
                            doa_after_adzan = false;
                            azan_default = 1;
                        }

                        if (AzanStr.equals("PreIsyak") && !bMutePreIsyak) {
                            azan = "";
                            eid_azan = get_eid_takbir(AzanStr);
                            doa_after_adzan = false;
                            azan_default = 1;
                        }


                        // This picks a custom file. For takbir it is the stored takbir path,
                        // falling back to the bundled takbir clip when that file is missing.
                        // Otherwise it is the FILE extra. An IOException is logged and the player
                        // is dropped, so bMediaCreated stays false.
                        if (azan_default == 1) {
                            azan = intent.getStringExtra("FILE");
                            Log.d(TAG, "customfile:" + azan);
                            try {
                                if (eid_azan) {
                                    String AZAN_File = settings.getString("EidTakbeerAZANFILE", "");
                                    if (!new File(AZAN_File).exists()) {
                                        mMediaPlayer = MediaPlayer.create(this, R.raw.takbir_raya);
                                    } else {
                                        mMediaPlayer = new MediaPlayer();
                                        mMediaPlayer.setDataSource(AZAN_File);
                                        mMediaPlayer.prepare();
                                    }
                                } else {
                                    mMediaPlayer = new MediaPlayer();
                                    mMediaPlayer.setDataSource(azan);
                                    mMediaPlayer.prepare();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                Log.d(TAG, "error:" + e.getMessage());
                                mMediaPlayer.release();
                                mMediaPlayer = null;
                            }
                            bMediaCreated = mMediaPlayer != null;
                        }
                    }

                    // Threshold for the play-now test below: with timekesolat at 1 the clip starts
                    // at once, at 10 it waits unless DIRECT_PLAY was set.
                    test_interval = 2;

                    // play at once when the prayer time is near or a direct play was asked, else wait for the azan
                    boolean bPlayNow = solatcalc.timekesolat < test_interval || bDirect_play;

                    if (bPlayNow) {
                        Log.d(TAG, "PlayAzan .712 mediaCreated:" + bMediaCreated);
                        if (bMediaCreated) {
                            if (mMediaPlayer != null) {
                                Log.d(TAG, "PlayAzan .713");
                                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                mMediaPlayer.setLooping(false);
                                mMediaPlayer.start();
                                Log.d(TAG, "PlayAzan .714");
                            }
                        }
                    } else {
                        // Waiting path: the current phase is saved in PRE_BEFORE_SOLAT and the
                        // service marks itself as waiting for the main call, storing the following
                        // call's type and file. Any player created above is released and
                        // bMediaCreated cleared, so no listener is attached, and updateUI later
                        // triggers the main call.
                        PRE_BEFORE_SOLAT = BEFORE_SOLAT;
                        BEFORE_SOLAT = 1;
                        Log.d(TAG, "PlayAzan .71012");
                        wait_to_azan = true;
                        type1 = intent.getIntExtra("TYPE", 0);
                        NextAzanFile = intent.getStringExtra("FILE");

                        azan_played = false;
                        Log.d(TAG, "PlayAzan .71015");
                        if (mMediaPlayer != null) {
                            if (mMediaPlayer.isPlaying()) {
                                Log.d(TAG, "Media is playing so stopping...");
                                mMediaPlayer.stop();
                            }
                            mMediaPlayer.release();
                            mMediaPlayer = null;
                            bMediaCreated = false;
                        }
                    }
                    Log.d(TAG, "PlayAzan .713.1");
                    if (bMediaCreated) {
                        // Handles the end of each play of this clip: replay while repeat stays
                        // above 0, then doa, a wait for the main call, or finish(102).
                        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer arg0) {
                                Log.d(TAG, "repeat.0:" + repeat);
                                // Once PlayAzanNow has set new_azan_playing, this older chain
                                // stops here and leaves the service to the main call.
                                if (new_azan_playing) return;

                                Log.d(TAG, "repeat:" + repeat);
                                repeat--;
                                if (repeat <= 0) {
                                    Log.d(TAG, "repeat1:" + repeat);
                                    if (doa_after_adzan) {
                                        Log.d(TAG, "repeat2:" + repeat);
                                        PlayDoa();
                                    } else {
                                        // A pre-call (BEFORE_SOLAT 1) that ends while LapseStr is
                                        // Imsak or time2solat is below 75 keeps the service alive
                                        // with wait_to_azan set, so the updateUI loop can still
                                        // start the main call.
                                        if (!AzanStr.equals("PreImsak")) {
                                            if (solatcalc.LapseStr.equals("Imsak") && BEFORE_SOLAT == 1) {
                                                wait_to_azan = true;
                                                return;
                                            } else if (solatcalc.time2solat < 75 && BEFORE_SOLAT == 1 && !AzanStr.equals("PreImsak")) {
                                                wait_to_azan = true;
                                                return;
                                            }
                                        }

                                        if (prefAutoRingerSilent && !AzanStr.equals("PreImsak"))
                                            SetAutoRingerSillent();

                                        finish(102);
                                    }
                                    return;
                                } else {
                                    // Replays from the start; an IllegalStateException from a
                                    // player in a bad state is only printed, which leaves the
                                    // service running without audio.
                                    try {
                                        Log.d(TAG, "seek to beginning");
                                        mMediaPlayer.seekTo(0);
                                        mMediaPlayer.start();
                                    } catch (IllegalStateException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    }
                }
            }
        }
        // Only a newly built session starts the loop; otherwise the loop from the first call is
        // still ticking.
        if (create_play)
            updateUI();
    }

    // Copies the content behind a URI into the app's files directory, or into a subdirectory of it
    // when newDirName is not empty, under the provider's display name. Data is copied in 1 KB
    // chunks until read returns -1. Failures are only logged, and the target path is returned
    // whether or not the copy succeeded.
    private String copyFileToInternalStorage(Uri uri, String newDirName) {
        Cursor returnCursor = getContentResolver().query(uri, new String[]{
                OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE
        }, null, null, null);

        /*
         * Get the column indexes of the data in the Cursor,
         * move to the first row in the Cursor, get the data,
         * and display it.
         */
        int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
        returnCursor.moveToFirst();
        String name = (returnCursor.getString(nameIndex));
        String size = (Long.toString(returnCursor.getLong(sizeIndex)));

        File output;
        // mkdir creates a single directory level under the files directory.
        if (!newDirName.equals("")) {
            File dir = new File(this.getFilesDir() + "/" + newDirName);
            if (!dir.exists()) {
                dir.mkdir();
            }
            output = new File(this.getFilesDir() + "/" + newDirName + "/" + name);
        } else
            output = new File(this.getFilesDir() + "/" + name);
        try {
            InputStream inputStream = getContentResolver().openInputStream(uri);
            FileOutputStream outputStream = new FileOutputStream(output);
            int read = 0;
            int bufferSize = 1024;
            final byte[] buffers = new byte[bufferSize];
            while ((read = inputStream.read(buffers)) != -1) {
                outputStream.write(buffers, 0, read);
            }

            inputStream.close();
            outputStream.close();

        } catch (Exception e) {

            Log.e(TAG, "error:" + e.getMessage());
        }

        return output.getPath();
    }

    // Decides whether a clip key plays takbir today. Each key has its own enabling flag behind the
    // master bEidTakbeer, and a match needs either h_d 1 with h_m 10 or h_d 10 to 13 with h_m 12,
    // depending on the key. Unknown keys and disabled flags return false. Whenever a matching flag
    // is on, solatcalc must already exist.
    boolean get_eid_takbir(String Waktustr) {
        if (!bEidTakbeer) return false;

        if (Waktustr.equals("Tahajjud") && bEidTakbeerTahajjud) {
            // Eid-fitr
            if (solatcalc.h_d == 1 && solatcalc.h_m == 10)
                return true;
                // Eid-adha
            else if ((solatcalc.h_d == 10 || solatcalc.h_d == 11 || solatcalc.h_d == 12 || solatcalc.h_d == 13) && solatcalc.h_m == 12)
                return true;
        }

        if (Waktustr.equals("Sahur") && bEidTakbeerSahur) {
            // Eid-fitr
            if (solatcalc.h_d == 1 && solatcalc.h_m == 10)
                return true;
                // Eid-adha
            else if ((solatcalc.h_d == 10 || solatcalc.h_d == 11 || solatcalc.h_d == 12 || solatcalc.h_d == 13) && solatcalc.h_m == 12)
                return true;
        }

        if (Waktustr.equals("PreImsak") && bTakbeerPreAzan) {
            // Eid-fitr
            if (solatcalc.h_d == 1 && solatcalc.h_m == 10)
                return true;
                // Eid-adha
            else if ((solatcalc.h_d == 10 || solatcalc.h_d == 11 || solatcalc.h_d == 12 || solatcalc.h_d == 13) && solatcalc.h_m == 12)
                return true;
        }

        if (Waktustr.equals("PreSubuh") && bTakbeerPreAzan) {
            // Eid-fitr
            if (solatcalc.h_d == 1 && solatcalc.h_m == 10)
                return true;
                // Eid-adha
            else if ((solatcalc.h_d == 10 || solatcalc.h_d == 11 || solatcalc.h_d == 12 || solatcalc.h_d == 13) && solatcalc.h_m == 12)
                return true;
        }

        if (Waktustr.equals("Subuh") && bEidTakbeerAfterDoa) {
            // Eid-fitr
            if (solatcalc.h_d == 1 && solatcalc.h_m == 10)
                return true;
                // Eid-adha
            else if ((solatcalc.h_d == 10 || solatcalc.h_d == 11 || solatcalc.h_d == 12 || solatcalc.h_d == 13) && solatcalc.h_m == 12)
                return true;
        }

        if (Waktustr.equals("Syuruk") && bEidTakbeerSyuruk) {
            // Eid-fitr
            if (solatcalc.h_d == 1 && solatcalc.h_m == 10)
                return true;
                // Eid-adha
            else if ((solatcalc.h_d == 10 || solatcalc.h_d == 11 || solatcalc.h_d == 12 || solatcalc.h_d == 13) && solatcalc.h_m == 12)
                return true;
        }

        if (Waktustr.equals("Dhuha") && bEidTakbeerDhuha) {
            // Eid-fitr
            if (solatcalc.h_d == 1 && solatcalc.h_m == 10)
                return true;
                // Eid-adha
            else if ((solatcalc.h_d == 10 || solatcalc.h_d == 11 || solatcalc.h_d == 12 || solatcalc.h_d == 13) && solatcalc.h_m == 12)
                return true;
        }

        // Keys around midday (PreZohor, PreJumaat, Zohor, PreAsar, Asar) and PreMaghrib only
        // accept the h_m 12 case.
        if (Waktustr.equals("PreZohor") && bTakbeerPreAzan) {
            // Eid-adha
            if ((solatcalc.h_d == 10 || solatcalc.h_d == 11 || solatcalc.h_d == 12 || solatcalc.h_d == 13) && solatcalc.h_m == 12)
                return true;
        }

        if (Waktustr.equals("PreJumaat") && bTakbeerPreAzan) {
            // Eid-adha
            if ((solatcalc.h_d == 10 || solatcalc.h_d == 11 || solatcalc.h_d == 12 || solatcalc.h_d == 13) && solatcalc.h_m == 12)
                return true;
        }

        if (Waktustr.equals("Zohor") && bEidTakbeerAfterDoa) {
            // Eid-adha
            if ((solatcalc.h_d == 10 || solatcalc.h_d == 11 || solatcalc.h_d == 12 || solatcalc.h_d == 13) && solatcalc.h_m == 12)
                return true;
        }

        if (Waktustr.equals("PreAsar") && bTakbeerPreAzan) {
            // Eid-adha
            if ((solatcalc.h_d == 10 || solatcalc.h_d == 11 || solatcalc.h_d == 12 || solatcalc.h_d == 13) && solatcalc.h_m == 12)
                return true;
        }

        if (Waktustr.equals("Asar") && bEidTakbeerAfterDoa) {
            // Eid-adha
            if ((solatcalc.h_d == 10 || solatcalc.h_d == 11 || solatcalc.h_d == 12 || solatcalc.h_d == 13) && solatcalc.h_m == 12)
                return true;
        }

        if (Waktustr.equals("PreMaghrib") && bTakbeerPreAzan) {
            // Eid-adha
            if ((solatcalc.h_d == 10 || solatcalc.h_d == 11 || solatcalc.h_d == 12) && solatcalc.h_m == 12)
                return true;

        }

        if (Waktustr.equals("Maghrib") && bEidTakbeerAfterDoa) {
            //Eid-Fitri
            if (solatcalc.h_d == 1 && solatcalc.h_m == 10)
                return true;
                // Eid-adha
            else if ((solatcalc.h_d == 10 || solatcalc.h_d == 11 || solatcalc.h_d == 12 || solatcalc.h_d == 13) && solatcalc.h_m == 12)
                return true;
        }

        if (Waktustr.equals("PreIsyak") && bTakbeerPreAzan) {
            // Eid-fitr
            if (solatcalc.h_d == 1 && solatcalc.h_m == 10)
                return true;
                // Eid-adha
            else if ((solatcalc.h_d == 10 || solatcalc.h_d == 11 || solatcalc.h_d == 12 || solatcalc.h_d == 13) && solatcalc.h_m == 12)
                return true;
        }

        if (Waktustr.equals("Isyak") && bEidTakbeerAfterDoa) {
            // Eid-fitr
            if (solatcalc.h_d == 1 && solatcalc.h_m == 10)
                return true;
                // Eid-adha
            else if ((solatcalc.h_d == 10 || solatcalc.h_d == 11 || solatcalc.h_d == 12 || solatcalc.h_d == 13) && solatcalc.h_m == 12)
                return true;
        }

        return false;
    }

    // Pauses and records the position even if the clip had already stopped, and on resume always
    // seeks to the saved position and starts playback; with no player it does nothing. A pause at
    // 42,000 ms resumes from 42,000 ms.
    public void waitForPhoneCall(boolean pause) {
        if (mMediaPlayer == null) return;

        if (pause) {
            if (mMediaPlayer.isPlaying())
                mMediaPlayer.pause();
            length_pos = mMediaPlayer.getCurrentPosition();
        } else {
            mMediaPlayer.seekTo(length_pos);
            mMediaPlayer.start();
        }
    }

    // When bPowerSmartMode is on, it rewrites the bMuteAzan and bMutePreAzan preferences from the
    // battery state and then reloads every mute flag from them. Running on battery below the
    // powerpercent threshold mutes everything; charging or being above the threshold unmutes. With
    // the mode off, nothing changes, but powerpercent is still parsed first, so a non-numeric
    // value throws NumberFormatException.
    void check_smart_power_mode() {
        String ls;
        float percent;
        double percent_limit;

        boolean bPowerSmartMode = settings.getBoolean("bPowerSmartMode", false);
        ls = settings.getString("powerpercent", "55");
        percent_limit = Float.valueOf(ls).floatValue();

        if (bPowerSmartMode) {
            boolean isCharging = false;
            boolean usbCharge = false;
            boolean acCharge = false;

            // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast returns
            // the latest battery intent without leaving a receiver registered.
            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            Intent batteryStatus;
            if (Build.VERSION.SDK_INT >= 33) {
                batteryStatus = registerReceiver(null, ifilter, Context.RECEIVER_NOT_EXPORTED | Context.RECEIVER_VISIBLE_TO_INSTANT_APPS);
            } else {
                batteryStatus = registerReceiver(null, ifilter);
            }
            int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

            // Charging covers both the charging and the full status; a USB or AC plug also counts
            // as power below.
            isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                    status == BatteryManager.BATTERY_STATUS_FULL;

            int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
            acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;

            if (usbCharge)
                Log.d(TAG, "usbCharge=true");
            if (acCharge)
                Log.d(TAG, "acCharge=true");
            if (isCharging)
                Log.d(TAG, "isCharging=true");
            if (!isCharging && !acCharge && !usbCharge) {
                Log.d(TAG, "not charging!");

                int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

                // level over scale is a fraction; with level 40 and scale 100 it is 0.40, which is
                // below 55 / 100 = 0.55 with the default threshold, so both mute preferences
                // become true.
                float batteryPct = level / (float) scale;
                percent = batteryPct;

                Log.d(TAG, "percent:" + percent);
                if (percent >= (percent_limit / 100)) {
                    editor = settings.edit();
                    editor.putBoolean("bMuteAzan", false);
                    editor.putBoolean("bMutePreAzan", false);
                    editor.commit();
                } else {
                    editor = settings.edit();
                    editor.putBoolean("bMuteAzan", true);
                    editor.putBoolean("bMutePreAzan", true);
                    editor.commit();
                }
            } else {
                // On power the mutes are always cleared; the level is only computed for the log.
                editor = settings.edit();
                editor.putBoolean("bMuteAzan", false);
                editor.putBoolean("bMutePreAzan", false);
                editor.commit();

                int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

                float batteryPct = level / (float) scale;
                percent = batteryPct;

                Log.d(TAG, "percent:" + percent);
            }

            // The values just committed are read back so the in-memory flags match what was
            // written.
            bMutePreAzan = settings.getBoolean("bMutePreAzan", false);
            bMuteAzan = settings.getBoolean("bMuteAzan", false);

            if (bMutePreAzan) {
                bMutePreImsak = true;
                bMutePreSubuh = true;
                bMutePreZohor = true;
                bMutePreAsar = true;
                bMutePreMaghrib = true;
                bMutePreIsyak = true;
            } else {
                bMutePreImsak = settings.getBoolean("bMutePreImsak", false);
                bMutePreSubuh = settings.getBoolean("bMutePreSubuh", false);
                bMutePreZohor = settings.getBoolean("bMutePreZohor", false);
                bMutePreAsar = settings.getBoolean("bMutePreAsar", false);
                bMutePreMaghrib = settings.getBoolean("bMutePreMaghrib", false);
                bMutePreIsyak = settings.getBoolean("bMutePreIsyak", false);
            }

            if (bMuteAzan) {
                bMuteTahajjud = true;
                bMuteSahur = true;
                bMuteSubuh = true;
                bMuteSyuruk = true;
                bMuteDhuha = true;
                bMuteZohor = true;
                bMuteAsar = true;
                bMuteMaghrib = true;
                bMuteIsyak = true;
            } else {
                bMuteTahajjud = settings.getBoolean("bMuteTahajjud", false);
                bMuteSahur = settings.getBoolean("bMuteSahur", false);
                bMuteSubuh = settings.getBoolean("bMuteSubuh", false);
                bMuteSyuruk = settings.getBoolean("bMuteSyuruk", false);
                bMuteDhuha = settings.getBoolean("bMuteDhuha", false);
                bMuteZohor = settings.getBoolean("bMuteZohor", false);
                bMuteAsar = settings.getBoolean("bMuteAsar", false);
                bMuteMaghrib = settings.getBoolean("bMuteMaghrib", false);
                bMuteIsyak = settings.getBoolean("bMuteIsyak", false);
            }
        }
    }

    // Changes no ringer itself: it only marks the run as a test play the first time, which stops
    // check_stop from clearing CALL_WAKTU for this session.
    public void SetAutoRingerSillent() {
        if (!test_play_azan) {
            test_play_azan = true;
            test_mode = false;
        }
    }

    // The next tick is queued before the body runs, so an exception inside the try does not stop
    // the loop. Each tick applies the silent schedule, recalculates times, broadcasts MEDIA_PLAY
    // and checks whether the main call or the PreSubuh step is due.
    public void updateUI() {
        if (isPlaying) mRedrawHandler.sleep(1000);


        try {
            /** Update All Value Here **/
            check_ringer_mode();

            solatcalc.calc_GLT = latitude;
            solatcalc.calc_GBT = longitude;
            solatcalc.HGT = heightOffset;
            solatcalc.Format24hr = pref24hrFormat;
            solatcalc.CalcSolatTime(true, this, 0, 0, 0, "azan", false);

            if (isPlaying) {
                Intent mediaStatusIntent = new Intent("MEDIA_PLAY");
                mediaStatusIntent.setPackage(this.getPackageName());
                this.sendBroadcast(mediaStatusIntent);
            }

            Log.d(TAG, "BEFORE_SOLAT=" + String.valueOf(BEFORE_SOLAT) + " lapse_time=" + String.valueOf(solatcalc.lapse_time) + " LapseStr=" + solatcalc.LapseStr + " WaktuStr=" + WaktuStr + " time2=" + String.valueOf(solatcalc.time2solat) + " repeat:" + repeat);

            // Nothing is triggered until lapse_time is 45 or less and the main call has not yet
            // played this session.
            if (solatcalc.lapse_time <= 45) {
                Log.d(TAG, "LapseStr=" + solatcalc.LapseStr + " WaktuStr=" + WaktuStr + " azan_played:" + azan_played);
                if (!azan_played) {
                    {
                        // Outside Imsak the pre-call phase ends here, so completion listeners stop
                        // holding the service for a main call.
                        if (!solatcalc.LapseStr.equals("Imsak"))
                            BEFORE_SOLAT = 0;

                        // A PreImsak session moves on to the PreSubuh pre-call rather than a main
                        // call.
                        if (AzanStr.equals("PreImsak")) {
                            Log.d(TAG, "This is Pre imsak");
                            AzanStr = "PreSubuh";
                            BEFORE_SOLAT = 1;
                            PlayPreSubuhNow();
                        } else if (solatcalc.LapseStr.equals(WaktuStr)) {
                            // Restores the main call's doa choice saved in onStartCommand and
                            // clears the test flag so the main call counts as real.
                            doa_after_adzan = doa_after_adzan_pre;
                            test_play_azan = false;
                            Log.d(TAG, "Play Azan now");
                            PlayAzanNow();
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    // Plays the main call for WaktuStr. The first time a prayer key comes up (CALL_WAKTU differs),
    // it posts the prayer notification and may schedule the silent ringer. Switches such as
    // AZANNOTIFY, the Friday option or the day's disable option can end the service after that
    // notification. It then picks the custom file, the takbir file or a bundled clip by key and
    // mute flags, starts it, and chains doa, takbir or finish.
    public void PlayAzanNow() {
        Log.d(TAG, "PlayAzanNow....WaktuStr=" + WaktuStr);
        AzanStr = WaktuStr;
        check_smart_power_mode();

        azan_played = true;
        new_azan_playing = true;
        boolean bReplay = false;

        // wait_to_azan is forced true here, so the block below runs on every call.
        if (!wait_to_azan) wait_to_azan = true;

        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                Log.d(TAG, "Media is playing so stopping...");
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        if (wait_to_azan) {
            BEFORE_SOLAT = 0;
            WaktuSolat = WaktuStr;

            String prefValue = settings.getString("CALL_WAKTU", "");
            // CALL_WAKTU records the last prayer key that was announced; a repeat call for the
            // same key skips the notification and silent scheduling and goes straight to audio.
            if (!prefValue.equals(WaktuStr)) {
                solatcalc.CalcSolatTime(true, this, 0, 0, 0, "azan", false);

                editor = settings.edit();
                editor.putString("CALL_WAKTU", WaktuStr);
                editor.commit();

                Calendar fgh = Calendar.getInstance();
                int day_of_week = fgh.get(Calendar.DAY_OF_WEEK);
                boolean bEnableAzan = false;

                boolean val = settings.getBoolean("AZANNOTIFY", true);
                boolean disableAzanFriday = settings.getBoolean("prefDisableAzanFriday", false);
                boolean bVibrateWhenOnSilent = settings.getBoolean("bVibrateWhenOnSilent", false);
                boolean bRingToneShortCall = settings.getBoolean("bRingToneShortCall", false);
                boolean bShowRingerModeChangeStatus = settings.getBoolean("bShowRingerModeChangeStatus", true);
                boolean prefEnglish = settings.getBoolean("prefEnglish", true);
                String countrycode = settings.getString("countrycode", "MY");

                String CITY = settings.getString("CITY", "");

                String DayOfWeekStr = "";
                if (Calendar.MONDAY == day_of_week)
                    DayOfWeekStr = "Monday";
                else if (Calendar.TUESDAY == day_of_week)
                    DayOfWeekStr = "Tuesday";
                else if (Calendar.WEDNESDAY == day_of_week)
                    DayOfWeekStr = "Wednesday";
                else if (Calendar.THURSDAY == day_of_week)
                    DayOfWeekStr = "Thursday";
                else if (Calendar.FRIDAY == day_of_week)
                    DayOfWeekStr = "Friday";
                else if (Calendar.SATURDAY == day_of_week)
                    DayOfWeekStr = "Saturday";
                else if (Calendar.SUNDAY == day_of_week)
                    DayOfWeekStr = "Sunday";

                // Per-day switch keys join the prayer key and the English day name, for example
                // prefDailyZohorFriday; the day option only counts when this switch is on.
                bEnableAzan = settings.getBoolean("prefDaily" + WaktuStr + DayOfWeekStr, false);

                boolean disableSilent = settings.getBoolean("prefDisableAutoSilent" + WaktuStr + DayOfWeekStr, false);
                if (disableSilent && bEnableAzan)
                    prefAutoRingerSilent = false;

                String autostartval = "15";
                String autostartval1 = "0";
                int start_min_to_silent;
                int min_to_silent = 15;
                boolean bResetSilentMinute = false;

                try {
                    // Friday Zohor uses the Jumaat settings and adds 1 to the start delay, so a
                    // stored "0" becomes 1 minute and "5" becomes 6. Other prayers turn a stored
                    // "0" into 1 and keep other values.
                    if (day_of_week == Calendar.FRIDAY && WaktuStr.equals("Zohor")) {
                        // Jumaat
                        autostartval = settings.getString("prefAutoRingerSilentMinuteJumaat", "60");
                        min_to_silent = Integer.valueOf(autostartval).intValue();
                        autostartval1 = settings.getString("prefAutoSilentStartJumaat", "0");
                        start_min_to_silent = Integer.valueOf(autostartval1).intValue();
                        start_min_to_silent++;
                        if (start_min_to_silent == 0) start_min_to_silent = 1;

                        if (disableAzanFriday)
                            val = false;
                    } else {
                        autostartval = settings.getString("prefAutoRingerSilentMinute" + WaktuStr, "25");
                        min_to_silent = Integer.valueOf(autostartval).intValue();

                        autostartval1 = settings.getString("prefAutoSilentStart" + WaktuStr, "0");
                        start_min_to_silent = Integer.valueOf(autostartval1).intValue();

                        if (start_min_to_silent == 0) start_min_to_silent = 1;
                    }
                } catch (Exception e) {
                    start_min_to_silent = 1;
                    bResetSilentMinute = true;
                }

                if (!bResetSilentMinute && bEnableAzan) {
                    try {
                        // Despite its local name, a true value here turns the audio off for this
                        // prayer and day.
                        boolean enableAzan = settings.getBoolean("prefDisableAzan" + WaktuStr + DayOfWeekStr, false);
                        if (enableAzan)
                            val = false;
                    } catch (Exception e) {
                        bResetSilentMinute = true;
                    }
                }

                // a stored setting could not be read, so the silent duration goes back to its default
                if (bResetSilentMinute) {
                    editor = settings.edit();
                    if (day_of_week == Calendar.FRIDAY && WaktuStr.equals("Zohor")) {
                        editor.putString("prefAutoRingerSilentMinuteJumaat", "60");
                    } else
                        editor.putString("prefAutoRingerSilentMinute" + WaktuStr, "25");

                    editor.commit();
                }

                String app_name_local = "";
                Uri ringerUri;

                Log.d(TAG, "Uri10");
                String prayer_time_is = "";
                if (prefEnglish) {
                    String resname = "prayer_time_is_en";
                    prayer_time_is = getStringResourceByName(this, resname);
                } else {
                    String waktu_temp = "prayer_time_is";
                    prayer_time_is = getStringResourceByName(this, waktu_temp);
                }

                // Resource names combine the prayer key with "_en" for English or "_id" for
                // country code ID; Friday Zohor is shown as Jumaat instead. A missing resource
                // gives an empty string.
                String waktu_temp = WaktuStr;
                if (prefEnglish)
                    waktu_temp = WaktuStr + "_en";
                else if (countrycode.equals("ID"))
                    waktu_temp = WaktuStr + "_id";

                waktu_temp = getStringResourceByName(this, waktu_temp);

                if (day_of_week == Calendar.FRIDAY && WaktuStr.equals("Zohor")) {
                    waktu_temp = "Jumaat";
                    if (prefEnglish) {
                        waktu_temp += "_en";
                    }

                    waktu_temp = getStringResourceByName(this, waktu_temp);
                }

                // Sound key is the prayer key plus RingTone, or PreJumaatRingTone for PreZohor on
                // a Friday; an empty value or "silent" means no sound.
                String RingTone = "";
                if (day_of_week == Calendar.FRIDAY && WaktuStr.equals("PreZohor"))
                    RingTone = "PreJumaatRingTone";
                else
                    RingTone = WaktuStr + "RingTone";

                RingTone = settings.getString(RingTone, "");

                if (RingTone.length() > 0 && !RingTone.equals("silent")) {
                    ringerUri = Uri.parse(RingTone);
                } else
                    ringerUri = null;

                if (!bMuteRingtone) {
                    boolean bEnableNotify = settings.getBoolean("Enable" + WaktuStr + "AzanNotify", true);
                    Log.d(TAG, "Short call=true");
                    boolean bMuteWaktuStr = settings.getBoolean("bMute" + WaktuStr, false);
                    // With short calls on, the bundled short_call clip becomes the notification
                    // sound whenever the full audio will not play: audio off, notify disabled,
                    // master mute, or this prayer muted.
                    if (bRingToneShortCall && (!val || !bEnableNotify || bMuteAzan || bMuteWaktuStr)) {
                        ringerUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.short_call);

                        if (start_min_to_silent == 0) start_min_to_silent = 1;
                    }
                }

                String sNotify = "";

                NotificationManager notner = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                boolean isNotificationPolicyAccessGranted = this.isNotificationPolicyAccessGranted(notner);

                // Silent scheduling only happens with policy access and a normal ringer, and never
                // for Syuruk, Dhuha, Tahajjud or Sahur.
                if (val && isNotificationPolicyAccessGranted) {
                    AudioManager audio = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);

                    switch (audio.getRingerMode()) {
                        case AudioManager.RINGER_MODE_NORMAL:
                            Log.i(TAG, "Normal mode");
                            if (!WaktuStr.contains("Syuruk") && !WaktuStr.contains("Dhuha") && !WaktuStr.contains("Tahajjud") && !WaktuStr.contains("Sahur") && prefAutoRingerSilent) {
                                sNotify = "";
                                // A zero delay silences the ringer at once; otherwise
                                // check_ringer_mode silences it when the stored start time
                                // arrives.
                                if (start_min_to_silent == 0) {
                                    if (!bVibrateWhenOnSilent) {
                                        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                                    } else {
                                        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                                    }

                                    app_name_local = this.getResources().getString(R.string.app_name);
                                    if (bShowRingerModeChangeStatus) {
                                        showMsg(app_name_local + ":>Ringer Mode Silent!");
                                    }
                                    sNotify = "start for " + String.valueOf(min_to_silent) + " minutes";
                                }
                                // The end time covers the delay plus the duration: with 25 minutes
                                // and a 1-minute delay it is now plus 26 × 60,000 = 1,560,000 ms.
                                long time_lapse = System.currentTimeMillis();
                                time_lapse = time_lapse + ((min_to_silent + start_min_to_silent) * 60000);

                                // The schedule goes to the ringer metadata, where check_ringer_mode
                                // reads it; only the duration stays in the preferences.
                                editor = settings.edit();
                                putString("RingerSilentDurationLimit", String.valueOf(time_lapse));
                                editor.putString("prefAutoRingerSilentMinute", String.valueOf(min_to_silent));

                                // A positive delay stores the start time and arms phase one of
                                // check_ringer_mode; otherwise phase two is armed directly with
                                // ringer_silent.
                                if (start_min_to_silent > 0) {
                                    time_lapse = System.currentTimeMillis();
                                    time_lapse += 60000 * start_min_to_silent;
                                    putString("RingerSilentStart", String.valueOf(time_lapse));
                                    putBoolean("ringer_silent_start", true);
                                    sNotify = "start in " + String.valueOf(start_min_to_silent) + " minutes";
                                } else {
                                    putBoolean("ringer_silent_start", false);
                                    putBoolean("ringer_silent", true);
                                }
                                editor.commit();
                            }
                            break;
                        case AudioManager.RINGER_MODE_SILENT:
                            Log.i(TAG, "Silent mode");
                            break;
                        case AudioManager.RINGER_MODE_VIBRATE:
                            Log.i(TAG, "Vibrate mode");
                            break;
                    }
                }

                // Posted whether or not audio follows, with an empty message when no silence was
                // scheduled.
                Notify(this, CITY, ringerUri, prayer_time_is + " " + waktu_temp, sNotify, 0);
                // The azan is off for this prayer (azan notify, Friday or the day's own option):
                // the notification above is all there is.
                if (!val) {
                    finish(101);
                    return;
                }
            }

            if (!WaktuStr.equals("Syuruk")) {
                bReplay = false;
                repeat = 0;
            } else
                bReplay = true;

            if (!WaktuStr.equals("Dhuha")) {
                bReplay = false;
                repeat = 0;
            }

            if (!WaktuStr.equals("Tahajjud")) {
                bReplay = false;
                repeat = 0;
            }

            if (!WaktuStr.equals("Sahur")) {
                bReplay = false;
            }

            if (bReplay) {
                test_play_azan = false;
            }

            settings = PreferenceManager.getDefaultSharedPreferences(this);
            // A prayer whose notify switch is off ends the service without audio.
            boolean bEnableAzan = settings.getBoolean("Enable" + WaktuStr + "AzanNotify", true);
            if (!bEnableAzan) {
                finish(101);
                return;
            }

            Calendar fgh = Calendar.getInstance();
            int day_of_week = fgh.get(Calendar.DAY_OF_WEEK);
            String azan;
            // The custom file comes from the key plus AZANFILE, with PreZohor's file used for
            // PreJumaat on Fridays; on a takbir day the takbir file replaces it.
            if (day_of_week == Calendar.FRIDAY && WaktuStr.equals("PreZohor"))
                azan = settings.getString("PreZohorAZANFILE", "");
            else
                azan = settings.getString(WaktuStr + "AZANFILE", "");

            boolean bPlayAzan = false;

            if (get_eid_takbir(WaktuStr) && !bReplay) {
                azan = settings.getString("EidTakbeerAZANFILE", "");
            }

            File AZAN_File = new File(azan);

            // A custom file still only plays if its key is unmuted; non-prayer keys turn doa off,
            // while main prayers keep DoaAfterAzan.
            if (AZAN_File.exists()) {
                Log.d(TAG, "file found " + AZAN_File.getAbsolutePath());
                doa_after_adzan = settings.getBoolean("DoaAfterAzan", true);

                bPlayAzan = false;
                if (WaktuStr.equals("Tahajjud") && !bMuteTahajjud) {
                    bPlayAzan = true;
                    doa_after_adzan = false;
                }

                if (WaktuStr.equals("Sahur") && !bMuteSahur) {
                    bPlayAzan = true;
                    doa_after_adzan = false;
                }

                if (WaktuStr.equals("Subuh") && !bMuteSubuh) {
                    bPlayAzan = true;
                }

                if (WaktuStr.equals("Syuruk") && !bMuteSyuruk) {
                    bPlayAzan = true;
                    doa_after_adzan = false;
                }

                if (WaktuStr.equals("Dhuha") && !bMuteDhuha) {
                    bPlayAzan = true;
                    doa_after_adzan = false;
                }

                if (WaktuStr.equals("Zohor") && !bMuteZohor) bPlayAzan = true;
                if (WaktuStr.equals("Asar") && !bMuteAsar) bPlayAzan = true;
                if (WaktuStr.equals("Maghrib") && !bMuteMaghrib) bPlayAzan = true;
                if (WaktuStr.equals("Isyak") && !bMuteIsyak) bPlayAzan = true;

                if (bReplay) {
                    if (prefAutoRingerSilent) SetAutoRingerSillent();
                }

                if (bPlayAzan) {
                    mMediaPlayer = new MediaPlayer();
                    // An IOException here is only printed; prepare() then throws
                    // IllegalStateException on the unset player, which clears bPlayAzan, so
                    // nothing is started.
                    try {
                        mMediaPlayer.setDataSource(azan);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    try {
                        mMediaPlayer.prepare();
                        bPlayAzan = true;
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        bPlayAzan = false;
                    } catch (IOException e) {
                        e.printStackTrace();
                        bPlayAzan = false;
                    }
                }
            } else {
                Log.d(TAG, "file not found");

                if (WaktuStr.equals("Syuruk") && !bMuteSyuruk) {
                    bPlayAzan = true;
                    if (get_eid_takbir(WaktuStr)) {
                        mMediaPlayer = MediaPlayer.create(this, R.raw.takbir_raya);
                        doa_after_adzan = false;
                    } else {
                        mMediaPlayer = MediaPlayer.create(this, R.raw.asmaulhusna);
                        doa_after_adzan = false;
                    }
                } else if (WaktuStr.equals("Dhuha") && !bMuteDhuha) {
                    bPlayAzan = true;
                    doa_after_adzan = false;
                    if (get_eid_takbir(WaktuStr))
                        mMediaPlayer = MediaPlayer.create(this, R.raw.takbir_raya);
                    else
                        mMediaPlayer = MediaPlayer.create(this, R.raw.doadhuha);
                } else if (WaktuStr.equals("Subuh") && !bMuteSubuh) {
                    mMediaPlayer = MediaPlayer.create(this, R.raw.azanfajr);
                    bPlayAzan = true;
                    doa_after_adzan = settings.getBoolean("DoaAfterAzan", true);

                    if (prefAutoRingerSilent) SetAutoRingerSillent();
                } else if (WaktuStr.equals("Tahajjud") && !bMuteTahajjud) {
                    bPlayAzan = true;
                    doa_after_adzan = false;

                    if (get_eid_takbir(WaktuStr))
                        mMediaPlayer = MediaPlayer.create(this, R.raw.takbir_raya);
                    else
                        mMediaPlayer = MediaPlayer.create(this, R.raw.tarhim);
                } else if (WaktuStr.equals("Sahur") && !bMuteSahur) {
                    bPlayAzan = true;
                    doa_after_adzan = false;

                    if (get_eid_takbir(WaktuStr))
                        mMediaPlayer = MediaPlayer.create(this, R.raw.takbir_raya);
                    else
                        mMediaPlayer = MediaPlayer.create(this, R.raw.tarhim);
                } else {
                    int azan_default = 0;
                    bPlayAzan = false;

                    if (WaktuStr.equals("Zohor") && !bMuteZohor) azan_default = 1;
                    if (WaktuStr.equals("Asar") && !bMuteAsar) azan_default = 1;
                    if (WaktuStr.equals("Maghrib") && !bMuteMaghrib) azan_default = 1;
                    if (WaktuStr.equals("Isyak") && !bMuteIsyak) azan_default = 1;

                    if (azan_default == 1) {
                        Log.d(TAG, "azan_default = true");
                        mMediaPlayer = MediaPlayer.create(this, R.raw.azan20);
                        bPlayAzan = true;
                        doa_after_adzan = settings.getBoolean("DoaAfterAzan", true);
                    } else {
                        Log.d(TAG, "azan_default = false");
                        bPlayAzan = false;
                    }

                    if (prefAutoRingerSilent) SetAutoRingerSillent();
                }
            }

            // Only reached when a player was created and prepared; otherwise the service keeps
            // running without audio until something else stops it.
            if (bPlayAzan) {
                Log.d(TAG, "bMediaCreated = true");
                bEidTakbeerAfterDoa = settings.getBoolean("bEidTakbeerAfterDoa", true);

                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mMediaPlayer.setLooping(false);
                mMediaPlayer.start();

                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer arg0) {
                        // After the last repeat, doa comes first and the takbir follows it from
                        // PlayDoa. Without doa, takbir plays straight away; when no takbir
                        // follows, finish(100) stops the service.
                        repeat--;
                        if (repeat <= 0) {
                            if (doa_after_adzan) {
                                PlayDoa();
                            } else {
                                if (prefAutoRingerSilent) SetAutoRingerSillent();

                                if (get_eid_takbir(WaktuStr))
                                    PlayEidTakbir();
                                else
                                    finish(100);
                            }
                            return;
                        } else {
                            try {
                                mMediaPlayer.seekTo(0);
                                mMediaPlayer.start();
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } else {
                Log.d(TAG, "bMediaCreated = false");
            }
        }
    }

    // Runs the PreSubuh pre-call once per stored AutoDownLoad value: if it already equals Subuh
    // the method returns at once. It sets the state for waiting on Subuh, chooses the PreSubuh
    // file or the takbir file, and plays it PreSubuhRepeat times (default 5). A muted PreSubuh
    // creates no player, leaving the service to the updateUI loop. A file that fails to prepare
    // falls back to the bundled clip.
    public void PlayPreSubuhNow() {
        AzanStr = "PreSubuh";
        WaktuStr = "Subuh";
        settings = PreferenceManager.getDefaultSharedPreferences(this);
        String prevwaktustr = settings.getString("AutoDownLoad", "");
        if (WaktuStr.equals(prevwaktustr)) return;
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying())
                mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        check_smart_power_mode();

        WaktuSolat = WaktuStr;
        BEFORE_SOLAT = 1;

        test_play_azan = true;

        wait_to_azan = true;
        azan_played = false;

        // Recording Subuh under AutoDownLoad is what the guard above checks, so later ticks do not
        // restart this pre-call.
        editor = settings.edit();
        editor.putString("AutoDownLoad", WaktuStr);
        editor.commit();

        String azan = settings.getString("Pre" + WaktuStr + "AZANFILE", "");
        boolean prewaktu_eid_takbir = get_eid_takbir("Pre" + WaktuStr);
        if (prewaktu_eid_takbir) {
            azan = settings.getString("EidTakbeerAZANFILE", "");
            editor = settings.edit();
            editor.putString("AZANSTR", "Pre" + WaktuStr);
            editor.putBoolean("azanstr_changed", true);
            editor.commit();

            Intent mediaStatusIntent = new Intent("AZANSTR");
            mediaStatusIntent.setPackage(this.getPackageName());
            this.sendBroadcast(mediaStatusIntent);
        }

        // A non-numeric PreSubuhRepeat makes Integer.valueOf throw NumberFormatException, which
        // updateUI's catch swallows.
        String repeat_value = settings.getString("Pre" + WaktuStr + "Repeat", "5");
        repeat = Integer.valueOf(repeat_value);

        if (!bMutePreSubuh) {
            File AZAN_File = new File(azan);

            if (AZAN_File.exists()) {
                mMediaPlayer = new MediaPlayer();
                try {
                    mMediaPlayer.setDataSource(azan);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    mMediaPlayer.prepare();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    mMediaPlayer.release();
                    mMediaPlayer = MediaPlayer.create(this, prewaktu_eid_takbir ? R.raw.takbir_raya : R.raw.selawatnurilanwar);
                } catch (IOException e) {
                    e.printStackTrace();
                    mMediaPlayer.release();
                    mMediaPlayer = MediaPlayer.create(this, prewaktu_eid_takbir ? R.raw.takbir_raya : R.raw.selawatnurilanwar);
                }
            } else {
                if (prewaktu_eid_takbir)
                    mMediaPlayer = MediaPlayer.create(this, R.raw.takbir_raya);
                else
                    mMediaPlayer = MediaPlayer.create(this, R.raw.selawatnurilanwar);
            }
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setLooping(false);
            mMediaPlayer.start();

            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer arg0) {
                    if (new_azan_playing) return;

                    repeat--;
                    if (repeat <= 0) {
                        // While LapseStr is Imsak or timekesolat is below 75 in the pre-call
                        // phase, the service stays alive for the main call; otherwise finish(105)
                        // ends it.
                        if (solatcalc.LapseStr.equals("Imsak") && BEFORE_SOLAT == 1) {
                            wait_to_azan = true;
                            return;
                        } else if (solatcalc.timekesolat < 75 && BEFORE_SOLAT == 1) {
                            wait_to_azan = true;
                            return;
                        }

                        finish(105);
                        return;
                    } else {
                        try {
                            mMediaPlayer.seekTo(0);
                            mMediaPlayer.start();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    // Plays the doa clip once after a main call, then takbir on takbir days or finish(104).
    // MediaPlayer.create returns null when the clip cannot be created, and the resulting
    // NullPointerException ends the service through finish(1041).
    public void PlayDoa() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying())
                mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        Log.i(TAG, "playing doa after azan");
        try {
            mMediaPlayer = MediaPlayer.create(this, R.raw.doaselepasazan);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setLooping(false);
            mMediaPlayer.start();

            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer arg0) {
                    if (prefAutoRingerSilent) SetAutoRingerSillent();

                    // The doa player is released before moving on, so PlayEidTakbir starts without
                    // an earlier player.
                    mMediaPlayer.stop();
                    mMediaPlayer.release();
                    mMediaPlayer = null;

                    if (get_eid_takbir(WaktuStr))
                        PlayEidTakbir();
                    else
                        finish(104);

                }
            });
        } catch (NullPointerException e) {
            finish(1041);
        }
    }

    // Publishes WaktuStr under AZANSTR with a broadcast, then plays the takbir file, or the
    // bundled takbir when the file is missing or fails to prepare, EidTakbeerRepeat times (default
    // 3) before finish(103). With "3" the clip plays three times.
    private void PlayEidTakbir() {
        editor = settings.edit();
        editor.putString("AZANSTR", WaktuStr);
        editor.putBoolean("azanstr_changed", true);
        editor.commit();

        Intent mediaStatusIntent = new Intent("AZANSTR");
        mediaStatusIntent.setPackage(this.getPackageName());
        this.sendBroadcast(mediaStatusIntent);

        String repeat_value = settings.getString("EidTakbeerRepeat", "3");
        repeat = Integer.valueOf(repeat_value);

        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying())
                mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        String azan = settings.getString("EidTakbeerAZANFILE", "");
        File AZAN_File = new File(azan);

        if (AZAN_File.exists()) {
            mMediaPlayer = new MediaPlayer();
            try {
                mMediaPlayer.setDataSource(azan);
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                mMediaPlayer.prepare();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                mMediaPlayer.release();
                mMediaPlayer = MediaPlayer.create(this, R.raw.takbir_raya);
            } catch (IOException e) {
                e.printStackTrace();
                mMediaPlayer.release();
                mMediaPlayer = MediaPlayer.create(this, R.raw.takbir_raya);
            }
        } else {
            mMediaPlayer = MediaPlayer.create(this, R.raw.takbir_raya);
        }
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setLooping(false);
        mMediaPlayer.start();

        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer arg0) {
                try {
                    repeat--;
                    if (repeat <= 0) {
                        finish(103);
                        return;
                    } else {
                        try {
                            mMediaPlayer.seekTo(0);
                            mMediaPlayer.start();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    // The source code is only logged; every caller ends in stop(), whatever the code.
    void finish(int Source) {
        Log.d(TAG, "finish:" + Source + " azan_played:" + azan_played + " BEFORE_SOLAT:" + BEFORE_SOLAT + " PRE_BEFORE_SOLAT: stopped:" + stopped + " test_play:" + test_play_azan + " wait_to_azan:" + wait_to_azan + " type1:" + type1);

        stop();
        return;
    }

    // stop() has already run check_stop on most paths; here it covers a stop from outside.
    // Removing the foreground notification on API 26 and later also clears the placeholder from
    // onCreate.
    @Override
    public void onDestroy() {
        Log.d(TAG, "Service destroyed!");
        this.check_stop();
        if (Build.VERSION.SDK_INT >= 26) {
            this.stopForeground(true);
        }
    }

    // Does its work only while isPlaying is true and clears it first, so the second call (stop()
    // and then onDestroy) does nothing.
    private void check_stop() {
        if (isPlaying) {
            Log.w(TAG, ":Got to stop()! azan_played:" + azan_played + " BEFORE_SOLAT:" + BEFORE_SOLAT);
            isPlaying = false;

            if (mMediaPlayer != null) {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                }
                mMediaPlayer.release();
                mMediaPlayer = null;
            }

            Log.d(TAG, "stop: azan_played:" + azan_played + " BEFORE_SOLAT:" + BEFORE_SOLAT + " PRE_BEFORE_SOLAT: stopped:" + stopped + " test_play:" + test_play_azan + " wait_to_azan:" + wait_to_azan + " type1:" + type1);
            // A session destroyed while waiting for a main call that never played, not stopped by
            // request and not a test, clears CALL_WAKTU in the ringer metadata if it still names
            // AzanStr.
            if (!azan_played && BEFORE_SOLAT == 1 && PRE_BEFORE_SOLAT == 0 && !stopped && !test_play_azan) {
                if (wait_to_azan) {
                    Log.d(TAG, "service destroyed, azan not played restore last call waktu to not:" + AzanStr);

                    String prefValue = getString("CALL_WAKTU", "");
                    if (prefValue.equals(AzanStr))
                        putString("CALL_WAKTU", "");
                }
            }

            // MEDIA_STOP is both stored and broadcast, so the app's components can read it later
            // or react to it at once.
            editor = settings.edit();
            editor.putBoolean("MEDIA_STOP", true);
            editor.commit();
            Intent mediaStatusIntent = new Intent("MEDIA_STOP");
            mediaStatusIntent.setPackage(this.getPackageName());
            this.sendBroadcast(mediaStatusIntent);

            Log.d(TAG, "send broadcase media_stop");
            isPlaying = false;

            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(MOOD_NOTIFICATIONS1);
        }
    }

    private void stop() {
        Log.d(TAG, "stop: call!");
        check_stop();
        stopSelf();
    }

    // Looks up a string resource by name. getIdentifier returns 0 for an unknown name, and
    // getString(0) throws Resources.NotFoundException, which is caught, so missing resources give
    // an empty string.
    private String getStringResourceByName(Context mContext, String aString) {
        String packageName = mContext.getPackageName();
        try {
            int resId = mContext.getResources().getIdentifier(aString, "string", packageName);
            return mContext.getString(resId);
        } catch (Exception e) {
            return "";
        }
    }

    // Receives messages sent through the Messenger from onBind; it logs the message code and
    // passes the message to the default handler, with no command acted on.
    class IncomingHandler extends Handler { // Handler of incoming messages from clients.
        @Override
        public void handleMessage(Message msg) {
            int cmdid = msg.what;

            Log.d(TAG, "cmdid:" + String.valueOf(msg.what));
            super.handleMessage(msg);
        }
    }
}
