/*
 * Plays recitation audio for a chosen sura one verse at a time. It starts with the raw resource
 * q000001, then plays per-verse MP3 entries taken from zip archives under the app's external path,
 * and can follow each verse with a translation clip or a timed delay. onStartCommand either sets
 * up a fresh run from the intent extras and starts play_quran after a 200 ms timer, or, when
 * already playing, reads the extras as pause, reset, next-verse or AutoPlay commands. MediaPlayer
 * completion listeners chain play_quran and play_translation, while updateUI re-runs every second
 * to count the delay and to pause near the time returned by DSolatCalc. The position is saved
 * through DatabaseHandler meta data and SharedPreferences, and activities follow along through the
 * package-scoped broadcasts PLAY_QURAN, PLAY_TRANSLATION, QURAN_PAUSE and QURAN_STOP.
 */
package com.ixremex.lib;

import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.bravivex.lib.DSolatCalc;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.QuranDBHandler;
import com.bravivex.lib.BravivexApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayQuran extends Service {
    /**
     * Static and replaced on each fresh start; its queued message re-invokes updateUI, which
     * reschedules it every 1000 ms while isPlaying is true.
     */
    private static RefreshHandler mRedrawHandler;
    /**
     * Notification id used by the startForeground calls in NotifyAPI16 and sendNotification, and
     * cancelled again in stop().
     */
    private final int MOOD_NOTIFICATIONS1 = 1400;

    /**
     * The single active player, shared by every playback path. It is null between clips because
     * each completion listener, next_ayah and stop() release it and clear the field, and
     * waitForPhoneCall and stop() check for null first.
     */
    protected static MediaPlayer mMediaPlayer;
    static SharedPreferences settings;
    private String tag = "playQuran";

    protected DSolatCalc solatcalc;

    /**
     * True once a fresh start has been accepted. It decides whether onStartCommand initialises or
     * treats the intent as a command, and which branch stop() takes.
     */
    private boolean isPlaying = false;
    /**
     * Set only by play_quran when it consumes a pending pause; a later intent while it is true is
     * read as resume or reset.
     */
    private boolean isPaused = false;
    /**
     * Request to restart from verse 0. The verse-advance sites check it right after incrementing
     * VerseID, so a reset lands at the next clip boundary.
     */
    private boolean isResetted = false;
    /**
     * Pending pause. It is honoured at the next play_quran call, so the clip that is currently
     * playing always finishes before playback pauses.
     */
    private boolean setPause = false;
    private boolean setPauseAuto = false;
    /**
     * VerseID is the verse whose entry is played next. lang_use values 200 and 201 turn on
     * translation playback after each verse, and 201 also switches the translation folder and
     * entry suffix.
     */
    private int suraID, lang_use, VerseID = 0;
    private ZipFile zf = null;
    /**
     * Extracted MP3 of the clip currently playing; completion listeners and next_ayah delete it
     * once the player is released.
     */
    private File tempFile = null;
    private String reciter = "";
    /**
     * False until the raw opening clip has played. play_quran plays that clip first whenever this
     * is false, which is why every reset also clears it.
     */
    private boolean quran_started = false;
    /**
     * Playback position in milliseconds saved when waitForPhoneCall pauses; 0 means resume from
     * wherever the player stands.
     */
    private int length_pos = 0;
    /**
     * Selects where the position is saved: read_whole_chapter sura and verse entries when true,
     * otherwise a voice_profile_1 entry keyed by the sura number.
     */
    private boolean wholeChapter = false;
    /**
     * When true the delay between verses is skipped, and a pause, or a changed AutoPlay value from
     * a new start intent, stops the service.
     */
    private boolean AutoPlay = false;
    /**
     * Set when the sura's entries run out in whole-chapter mode; stop() then saves suraID + 1 so
     * the next run begins with the following sura.
     */
    protected  boolean suraIncrement = false;
    /**
     * When the entries of a sura run out, move on to the next sura (wrapping after 114 to 1)
     * instead of stopping.
     */
    protected boolean continueNewSura = false;
    /**
     * Tells updateUI which way to count play_duration: upward while verse audio plays, downward
     * during the translation or delay phase.
     */
    protected boolean translation_only = false;

    /**
     * Defaults only; onStartCommand overwrites all four from preferences and updateUI copies them
     * into solatcalc on every tick.
     */
    private float GLT = (float) 3.1587;
    private float GBT = (float) 101.70000;
    private float GMT = (float) 8;
    private float HGT = (float) 0;
    private boolean pref24hrFormat = true;

    /**
     * Keeps the pause in updateUI to one trigger per threshold crossing; play_quran clears it when
     * it consumes the pause.
     */
    private boolean pause_issued = false;
    /**
     * Timestamp in milliseconds of the last PLAY_QURAN start; the delay path stores the elapsed
     * time since it as PLAY_QURAN_END.
     */
    private long start_play_quran = 0;
    /**
     * Seconds. It grows while a verse plays and then shrinks during the delay, so the gap after a
     * verse roughly matches that verse's length.
     */
    private float play_duration = 0;
    /**
     * Wall-clock time of the previous updateUI run, used to compute the elapsed time added to or
     * taken from play_duration.
     */
    private long mLastTime = 0;
    /**
     * True while waiting out a timed delay with no translation audio; updateUI advances to the
     * next verse only when this is true and play_duration has run down.
     */
    private boolean isDelayed = false;
    private boolean full_screen = false;
    /**
     * Signage mode skips the activity, the notification and the phone listener, and leaves
     * foreground state untouched in stop().
     */
    private boolean signage_mode = false;
    private boolean set_volume = false;
    private int volume = 0;

    /**
     * Read with a pause command; after play_quran consumes the pause it also stops the service.
     */
    private boolean setStop = false;

    /**
     * Entry point for every start request. A null intent is only logged. A fresh start reads
     * preferences and extras, writes the initial state and schedules playback. An intent arriving
     * while isPlaying is true is read as a control command, and which command depends on suraID,
     * isPaused and the pause, reset and next_ayah extras. The service always returns
     * START_NOT_STICKY.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(tag, "start quran service...");

        if (intent!=null) {
            if (!isPlaying) { //main thread not running
                Log.d(tag, "start quran service...is not Playing");

                // Placing mLastTime 100 ms ahead makes the first updateUI below see an elapsed
                // time of about -100 ms, so play_duration starts near -0.1 instead of a large
                // value.
                mLastTime = System.currentTimeMillis() + 100;
                settings = PreferenceManager.getDefaultSharedPreferences(this);
                // A value that fails to parse aborts the rest of the block, so values parsed
                // before it are kept and later ones keep their previous values.
                try {
                    GLT = Float.parseFloat(settings.getString("LAT", "3.1597"));
                    GBT = Float.parseFloat(settings.getString("LONG", "101.70000"));
                    HGT = Float.parseFloat(settings.getString("HEIGHT2", "0"));
                    GMT = Float.parseFloat(settings.getString("GMT2", "8"));
                } catch (Exception ex) {

                }
                // A new calculator is built for each fresh run and configured from the parsed
                // values; updateUI reuses it on every tick.
                solatcalc = new DSolatCalc(this);
                solatcalc.calc_GLT = GLT;
                solatcalc.calc_GBT = GBT;
                solatcalc.GMT = GMT;
                solatcalc.HGT = HGT;
                solatcalc.day_cache = true;

                mRedrawHandler = new RefreshHandler();

                // A pause sent to a service that is not playing goes straight to stop(); with
                // isPlaying false and no player, that only calls stopSelf.
                setPause = intent.getBooleanExtra("pause", false);
                if (setPause){
                    Log.d(tag, "quran service not running so self-destruct");
                    stop();
                    return START_NOT_STICKY;
                }
                // Set before the 200 ms timer so that a second intent arriving during the wait is
                // treated as a command and does not start a second run.
                isPlaying = true;

                //======update shared pref value for quran state===============================
                suraID = intent.getIntExtra("suraID", 1);
                // Clears the stop and started flags and records the sura, so readers of these
                // preferences see the new run before any audio begins.
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("QURAN_STOP", false);
                editor.putBoolean("QURAN_STARTED", false);
                editor.putInt( "suraID", suraID);
                editor.apply();
                //=======================================================

                lang_use = intent.getIntExtra("TranslationID", 200);
                // VerseID defaults to 0, the verse slot tried before falling back to verse 1 in
                // the zip lookups.
                VerseID = intent.getIntExtra("VerseID", 0);
                // The reciter name becomes the folder under adzans/ that holds the per-sura zip
                // files.
                reciter = intent.getStringExtra("reciter");
                AutoPlay = intent.getBooleanExtra("AutoPlay", false);
                wholeChapter = intent.getBooleanExtra("wholeChapter", false);
                continueNewSura = intent.getBooleanExtra("continueNewSura", false);
                full_screen = intent.getBooleanExtra("full_screen", false);
                signage_mode = intent.getBooleanExtra("signage_mode", false);
                set_volume = intent.getBooleanExtra("set_volume", false);
                volume = intent.getIntExtra("volume", 0);

                Log.d(tag, "service start running...suraID:" + suraID + " lang_use:" + lang_use + " signage_mode:" + signage_mode );

                // Outside signage mode the playback activity is brought up and the service is
                // placed in the foreground with a notification whose tap reopens that same
                // activity.
                if (!signage_mode) {
                    Intent notificationIntent = new Intent(this, PlayQuranActivity.class);
                    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK);

                    notificationIntent.putExtra("suraID", suraID);
                    notificationIntent.putExtra("lang_use", lang_use);
                    notificationIntent.putExtra("full_screen", full_screen);
                    // The service has no activity context, so FLAG_ACTIVITY_NEW_TASK is needed to
                    // launch from it; CLEAR_TOP with SINGLE_TOP reuses an existing instance.
                    startActivity(notificationIntent);

                    NotifyNow(notificationIntent);

                    // Call-state changes are delivered to ListenPhoneStateQuran; a
                    // SecurityException, for example without phone-state permission, is logged and
                    // playback continues without it.
                    ListenPhoneStateQuran phoneListener = new ListenPhoneStateQuran(this);
                    TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    if (tm != null) {
                        try {
                            tm.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
                        } catch (SecurityException ex) {
                            Log.e("playQuran", "PhoneStateListener:" + ex.getMessage());
                        }
                    }
                }
                // onFinish fires after 200 ms and starts playback; onTick does nothing, so the
                // timer only serves as a short delay.
                new CountDownTimer(200, 1500) {
                    public void onFinish() {
                        Log.d(tag, "service go play...suraID:" + suraID + " lang_use:" + lang_use + " signage_mode:" + signage_mode );
                        play_quran();
                    }
                    public void onTick(long millisUntilFinished) {
                        // millisUntilFinished    The amount of time until finished.
                    }
                }.start();

                // Starts the one-second updateUI loop, which keeps rescheduling itself through
                // RefreshHandler while isPlaying stays true.
                updateUI();
            } else { //main thread already running for basmallah playing...
                Log.d(tag, "service running...");
                // A positive suraID means another start request while already playing; it is
                // ignored unless AutoPlay differs from the current run, in which case the service
                // stops.
                int new_suraID = intent.getIntExtra("suraID", 0);
                Log.d(tag, "service running...suraID:" + new_suraID);
                if (new_suraID>0) {
                    //to stop or start only if different autoplay state
                    boolean new_toggle_autoplay = intent.getBooleanExtra("AutoPlay", false);
                    if (new_toggle_autoplay != AutoPlay){
                        stop();
                    }
                    Log.d(tag, "service running...here:" + new_suraID);
                } else {
                    Log.d(tag, "service running...isPaused:" + isPaused);
                    // A paused service has released its player, so pause=false resumes by calling
                    // play_quran with the saved VerseID.
                    if (isPaused) {
                        // Defaults to true here, so an intent without a pause extra does not
                        // resume a paused service.
                        setPause = intent.getBooleanExtra("pause", true);
                        if (!setPause) {
                            Log.d(tag, "service running...play again");
                            isPaused = false;
                            play_quran();
                        } else {
                            // Reset while paused: VerseID goes to 0 and quran_started is cleared,
                            // so a later resume begins again with the raw opening clip.
                            isResetted = intent.getBooleanExtra("reset", false);
                            Log.d(tag, "service running...isResetted:" + isResetted);
                            if (isResetted) {
                                VerseID = 0;
                                isResetted = false;
                                quran_started = false;
                                //reset the saved position
                                DatabaseHandler db = BravivexApplication.getHelper(this);
                                if (wholeChapter) {
                                    db.save_meta_data("read_whole_chapter", "sura", String.valueOf(suraID));
                                    db.save_meta_data("read_whole_chapter", "verse", String.valueOf(VerseID));
                                } else {
                                    db.save_meta_data("voice_profile_1", String.valueOf(suraID), String.valueOf(VerseID));
                                }
                            }
                            // With AutoPlay, a command arriving while paused ends the service
                            // after any reset has been saved.
                            if (AutoPlay){
                                stop();
                            }

                            setPause = false;
                        }
                    } else {
                        setPause = intent.getBooleanExtra("pause",  false);
                        setStop = intent.getBooleanExtra("stop",  false);
                        // The pause is only recorded here: setPause stays true and play_quran
                        // honours it when the current clip completes. Saving now means the
                        // position survives even if the service is killed first.
                        if (setPause) {
                            Log.d(tag, "service running...set to pause");
                            // setStop stays set and play_quran calls stop() after consuming the
                            // pause.
                            if (setStop){
                                Log.d("service", " pause to stop..");
                            }
                            //save the current position
                            DatabaseHandler db = BravivexApplication.getHelper(this);
                            if (wholeChapter) {
                                db.save_meta_data("read_whole_chapter", "sura", String.valueOf(suraID));
                                db.save_meta_data("read_whole_chapter", "verse", String.valueOf(VerseID));
                            } else {
                                db.save_meta_data("voice_profile_1", String.valueOf(suraID), String.valueOf(VerseID));
                            }
                        } else {
                            boolean next_ayah = intent.getBooleanExtra("next_ayah", false);
                            Log.d(tag, "service running...next_ayah:" + next_ayah);
                            // Skipping releases the current player directly, so its completion
                            // listener never runs and the advance happens here instead.
                            if (next_ayah) {
                                if (mMediaPlayer != null) {
                                    if (mMediaPlayer.isPlaying()) {
                                        mMediaPlayer.stop();
                                    }
                                    mMediaPlayer.release();
                                    mMediaPlayer = null;
                                    if (tempFile != null) {
                                        tempFile.delete();
                                    }
                                    tempFile = null;
                                }
                                // The advance is followed by the reset check, so a pending reset
                                // wins. For example, with VerseID 4 and isResetted true, VerseID
                                // becomes 5 and then 0.
                                VerseID++;
                                if (isResetted) {
                                    VerseID = 0;
                                    isResetted = false;
                                    quran_started = false;
                                    //reset the saved position
                                    DatabaseHandler db = BravivexApplication.getHelper(this);
                                    if (wholeChapter) {
                                        db.save_meta_data("read_whole_chapter", "sura", String.valueOf(suraID));
                                        db.save_meta_data("read_whole_chapter", "verse", String.valueOf(VerseID));
                                    } else {
                                        db.save_meta_data("voice_profile_1", String.valueOf(suraID), String.valueOf(VerseID));
                                    }
                                }
                                play_quran();
                            } else {
                                // Reset while playing: the flag stays set and takes effect at the
                                // next verse advance. Outside whole-chapter mode the saved verse
                                // for this sura is written as 0 right away.
                                isResetted = intent.getBooleanExtra("reset", false);
                                Log.d(tag, "2.service running...isResetted:" + isResetted);
                                if (isResetted) {
                                    //reset the saved position
                                    DatabaseHandler db = BravivexApplication.getHelper(this);
                                    if (wholeChapter) {
                                        db.save_meta_data("read_whole_chapter", "sura", String.valueOf(suraID));
                                        db.save_meta_data("read_whole_chapter", "verse", String.valueOf(VerseID));
                                    } else {
                                        db.save_meta_data("voice_profile_1", String.valueOf(suraID), "0");
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            Log.d(tag, "start quran service...intent == null");
        }

        return START_NOT_STICKY;
    }

    /**
     * Posts message 0 back to the main looper so that updateUI runs on the thread that created the
     * handler.
     */
    class RefreshHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            PlayQuran.this.updateUI();
        }

        /**
         * Removing any queued message 0 first keeps at most one tick pending, even when updateUI
         * is called from several places.
         */
        public void sleep(long delayMillis) {
            this.removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);
        }
    }

    /**
     * One tick of the timing loop. It measures the time since the last tick, moves play_duration
     * up or down, advances after a finished delay, and checks whether the time from DSolatCalc has
     * come within the pause threshold. mLastTime is updated at the end even when the check throws.
     */
    public void updateUI() {
        long now = System.currentTimeMillis();
        long elapsedMillis = now - mLastTime;

        // Rescheduling happens first so the loop keeps going even if the rest of this method
        // throws; once stop() clears isPlaying the loop ends after this run.
        if (isPlaying) {
            mRedrawHandler.sleep(1000);
        }

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean delay_enabled = sharedPreferences.getBoolean("delay_enabled", true);
        // Example: a verse clip that plays for 8 s adds about 8.0 here over eight ticks; during
        // the delay each 1000 ms tick subtracts 1.0 until it reaches 0.
        if (!translation_only) {
            play_duration += ((float)elapsedMillis/1000);
        } else {
            if (delay_enabled) {
                if (play_duration>0) play_duration -= ((float)elapsedMillis/1000);
                // Only a timed delay (isDelayed) advances here. When translation audio is playing,
                // its completion listener does the advance instead.
                if (play_duration<=0 && isDelayed) {
                    isDelayed = false;
                    VerseID++;
                    if (isResetted) {
                        VerseID = 0;
                        isResetted = false;
                        quran_started = false;
                        //reset the saved position
                        DatabaseHandler db = BravivexApplication.getHelper(this);
                        if (wholeChapter) {
                            db.save_meta_data("read_whole_chapter", "sura", String.valueOf(suraID));
                            db.save_meta_data("read_whole_chapter", "verse", String.valueOf(VerseID));
                        } else {
                            db.save_meta_data("voice_profile_1", String.valueOf(suraID), String.valueOf(VerseID));
                        }
                    }
                    play_quran();
                }
            }
        }

        // Any exception in the pause check, for example a non-numeric threshold preference, is
        // swallowed so the loop keeps running.
        try {
            solatcalc.calc_GLT = GLT;
            solatcalc.calc_GBT = GBT;
            solatcalc.HGT = HGT;
            solatcalc.Format24hr = pref24hrFormat;

            // The result is compared with the threshold below; solatcalc.WaktuStr, read after this
            // call, supplies the name used in the preference keys.
            double temp_WaktuTime = solatcalc.CalcSolatTime(true, this, 0, 0, 0, "quran", true);

            // English day names are used to build the prefDailyPre and prefDisableAzanPre
            // preference keys, so the keys do not depend on the device locale.
            Calendar cal = Calendar.getInstance();
            int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
            String dayOfWeekStr = "";
            if (Calendar.MONDAY == dayOfWeek) {
                dayOfWeekStr = "Monday";
            } else if (Calendar.TUESDAY == dayOfWeek) {
                dayOfWeekStr = "Tuesday";
            } else if (Calendar.WEDNESDAY == dayOfWeek) {
                dayOfWeekStr = "Wednesday";
            } else if (Calendar.THURSDAY == dayOfWeek) {
                dayOfWeekStr = "Thursday";
            } else if (Calendar.FRIDAY == dayOfWeek) {
                dayOfWeekStr = "Friday";
            } else if (Calendar.SATURDAY == dayOfWeek) {
                dayOfWeekStr = "Saturday";
            } else if (Calendar.SUNDAY == dayOfWeek) {
                dayOfWeekStr = "Sunday";
            }

            // The threshold is a minute count from preferences times 60. Example: on a Friday with
            // WaktuStr "Zohor" the default "30" gives 1800; for other names the default "10" gives
            // 600.
            float TimeThreshold;
            if (Calendar.FRIDAY == dayOfWeek && solatcalc.WaktuStr.equals("Zohor")){
                TimeThreshold = (Float.valueOf(sharedPreferences.getString("PreJumaatDuration", "30")) * 60);
            } else {
                TimeThreshold = (Float.valueOf(sharedPreferences.getString("Pre" + solatcalc.WaktuStr + "Duration", "10")) * 60);
            }

            //special case for Dhuha
            boolean bEnablePreAzanNotify = true;
            // Fixed thresholds override the preference for four names: "Dhuha" gets 0, while
            // "Syuruk", "Tahajjud" and "Sahur" get 600.
            if (solatcalc.WaktuStr.equals("Dhuha")) {
                if (signage_mode) {
                    bEnablePreAzanNotify = false;
                }
                TimeThreshold = 0;
            }
            if (solatcalc.WaktuStr.equals("Syuruk")) {
                if (signage_mode) {
                    bEnablePreAzanNotify = false;
                }
                TimeThreshold = 600;
            }
            if (solatcalc.WaktuStr.equals("Tahajjud")) {
                if (signage_mode) {
                    bEnablePreAzanNotify = false;
                }
                TimeThreshold = 600;
            }
            if (solatcalc.WaktuStr.equals("Sahur")) {
                if (signage_mode) {
                    bEnablePreAzanNotify = false;
                }
                TimeThreshold = 600;
            }
            // Signage mode turns this pause trigger off whatever WaktuStr is.
            if (signage_mode) bEnablePreAzanNotify = false;

            // Each name has its own enable switch, defaulting to on, except "Imsak", which
            // defaults to off.
            boolean EnablePreAzanNotify = sharedPreferences.getBoolean("EnablePre" + solatcalc.WaktuStr + "AzanNotify", true);
            boolean pref_daily = sharedPreferences.getBoolean("prefDailyPre" + solatcalc.WaktuStr + dayOfWeekStr, false);
            if (solatcalc.WaktuStr.equals("Imsak")) {
                EnablePreAzanNotify = sharedPreferences.getBoolean("EnablePre" + solatcalc.WaktuStr + "AzanNotify", false);
            }
            // A per-day schedule can disable the early pause for a given weekday, which then
            // collapses the threshold to 0 below.
            if (pref_daily) {
                boolean disable_azan = sharedPreferences.getBoolean("prefDisableAzanPre" + solatcalc.WaktuStr + dayOfWeekStr, false);
                if (disable_azan) {
                    EnablePreAzanNotify = false;
                }
            }
            //without the pre-azan notification the pause only happens at the prayer time itself
            if (!EnablePreAzanNotify) {
                // With a threshold of 0 the comparison below still allows 125 of slack, so a pause
                // can still fire close to the time itself.
                TimeThreshold = 0;
            }

            //to make sure the pause is send only once when exact time...
            if (bEnablePreAzanNotify && (temp_WaktuTime <= (TimeThreshold + 125)) && !pause_issued) {
                // Example: with a threshold of 600 the pause fires once the result is at or below
                // 725, and pause_issued blocks repeats until play_quran consumes the pause.
                pause_issued = true;
                setPause = true;
                //call activity to pause here
                final Intent pauseIntent = new Intent("QURAN_PAUSE");
                // The broadcast tells the activity about the pause, while setPause makes the
                // service stop at the end of the current clip.
                pauseIntent.putExtra("isPaused", isPaused);
                pauseIntent.setPackage(getPackageName());
                sendBroadcast(pauseIntent);

                // The position is saved straight away, before the current clip ends.
                DatabaseHandler db = BravivexApplication.getHelper(this);
                if (wholeChapter) {
                    db.save_meta_data("read_whole_chapter", "sura", String.valueOf(suraID));
                    db.save_meta_data("read_whole_chapter", "verse", String.valueOf(VerseID));
                } else {
                    db.save_meta_data("voice_profile_1", String.valueOf(suraID), String.valueOf(VerseID));
                }
                if (signage_mode) {
                    stop();
                }
            }

        } catch (Exception ex) {

        }
        // The timestamp is updated last, so the next tick measures from the end of this one.
        mLastTime = now;
    }

    /**
     * true pauses the current clip and remembers its position; false resumes from that position
     * when the player is not already playing. Because the player is null between clips, a call in
     * that window does nothing.
     */
    public void waitForPhoneCall(boolean bWait) {
        if (mMediaPlayer==null){
            return;
        }
        if (bWait) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
            }
            // The position is stored even if the player was already paused, so resuming returns to
            // the same spot.
            length_pos = mMediaPlayer.getCurrentPosition();
        } else {
            if (!mMediaPlayer.isPlaying()) {
                //paused
                if (length_pos > 0) mMediaPlayer.seekTo(length_pos);
                mMediaPlayer.start();
                // Clearing the position means a later resume without a new pause does not seek
                // back.
                length_pos = 0;
            }
        }
    }

    /**
     * Streams the zip entry into the target file in 1 KB chunks. Both streams are closed in
     * finally blocks, output first, and the input is closed even when closing the output throws.
     */
    public void copy(InputStream in, FileOutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[1024];
            int read;
            // The loop also stops on a read of 0, which InputStream.read returns only for a
            // zero-length buffer.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } finally {
            try {
                out.close();
            } finally {
                in.close();
            }
        }
    }

    /**
     * Plays the translation clip after a verse when lang_use is 200 or 201, advancing VerseID as
     * it goes. On its first call of a run it only marks the run as started and hands back to
     * play_quran. A missing zip or entry skips the clip; depending on AutoPlay and delay_enabled
     * it then plays the next verse at once or starts a timed delay that updateUI finishes.
     */
    void play_translation(){
        SharedPreferences.Editor editor;
        File file = BravivexApplication.get_external_path();

        Log.d(tag, "play_translation:" + quran_started + " VerseID:" + VerseID + " suraID:" + suraID);

        // Reached from the opening clip's completion: marking the run as started and calling
        // play_quran plays the verse at VerseID without advancing it.
        if (!quran_started) {
            quran_started = true;

            if (isResetted) {
                VerseID = 0;
                isResetted = false;
                quran_started = false;
                //reset the saved position
                DatabaseHandler db = BravivexApplication.getHelper(this);
                if (wholeChapter) {
                    db.save_meta_data("read_whole_chapter", "sura", String.valueOf(suraID));
                    db.save_meta_data("read_whole_chapter", "verse", String.valueOf(VerseID));
                } else {
                    db.save_meta_data("voice_profile_1", String.valueOf(suraID), String.valueOf(VerseID));
                }
            }

            play_quran();
        } else {
            File ziptranslationFile;
            // For suras after the first, verse slot 0 borrows entry 001001 of the first sura's
            // translation zip. Example: suraID 2, VerseID 0, lang_use 200 opens
            // adzans/en_sahih/001.zip and looks for 001001.mp3.
            if (suraID > 1 && VerseID == 0) {
                ziptranslationFile = new File(file, "adzans/en_sahih/001.zip");
                // lang_use 201 switches both the folder, adzans/indo, and the entry suffix,
                // "Terjemahan.mp3".
                if (lang_use == 201) ziptranslationFile = new File(file, "adzans/indo/001.zip");
                Log.d(tag, ziptranslationFile.getAbsolutePath());
                if (ziptranslationFile.exists()) {
                    try {
                        zf = new ZipFile(ziptranslationFile);
                        String ts = String.format("%03d%03d", 1, 1) + ".mp3";
                        if (lang_use == 201) ts = String.format("%03d%03d", 1, 1) + "Terjemahan.mp3";
                        Log.d("entry", ts);
                        ZipEntry entry = zf.getEntry(ts);
                        if (entry != null) {
                            // Listeners are told the translation step has started, and PLAY_QURAN
                            // is set false with an end timestamp in preferences.
                            final Intent playIntent = new Intent("PLAY_TRANSLATION");
                            playIntent.putExtra("suraID", suraID);
                            playIntent.putExtra("VerseID", VerseID);
                            playIntent.putExtra("isPaused", isPaused);
                            playIntent.setPackage(getPackageName());
                            sendBroadcast(playIntent);
                            // Marks the translation phase, so updateUI counts play_duration down;
                            // isDelayed stays false because this audio's completion does the
                            // advance.
                            translation_only = true;
                            isDelayed = false;
                            //======update shared pref value===============================
                            settings = PreferenceManager.getDefaultSharedPreferences(this);
                            editor = settings.edit();
                            editor.putBoolean("PLAY_QURAN", false);
                            editor.putLong("PLAY_QURAN_END", System.currentTimeMillis() );
                            editor.apply();
                            //=======================================================
                            InputStream fis = zf.getInputStream(entry);
                            // The clip is copied to a temp file because MediaPlayer is given a
                            // file path here, not a stream inside the zip.
                            tempFile = File.createTempFile("_AUDIO_", ".mp3");
                            copy(fis, new FileOutputStream(tempFile));
                            mMediaPlayer = new MediaPlayer();
                            mMediaPlayer.setDataSource(tempFile.getAbsolutePath());
                            mMediaPlayer.prepare();
                            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            mMediaPlayer.setLooping(false);
                            mMediaPlayer.start();
                            // When the clip ends, the player and temp file are released, VerseID
                            // moves to 1 (or 0 on a pending reset), and play_quran plays that
                            // verse.
                            mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {
                                public void onCompletion(MediaPlayer _mediaPlayer) {
                                    _mediaPlayer.stop();
                                    _mediaPlayer.release();
                                    mMediaPlayer = null;
                                    if (tempFile != null) {
                                        tempFile.delete();
                                    }
                                    tempFile = null;

                                    VerseID++;

                                    if (isResetted) {
                                        VerseID = 0;
                                        isResetted = false;
                                        quran_started = false;
                                        //reset the saved position
                                        DatabaseHandler db = BravivexApplication.getHelper(PlayQuran.this);
                                        if (wholeChapter) {
                                            db.save_meta_data("read_whole_chapter", "sura", String.valueOf(suraID));
                                            db.save_meta_data("read_whole_chapter", "verse", String.valueOf(VerseID));
                                        } else {
                                            db.save_meta_data("voice_profile_1", String.valueOf(suraID), String.valueOf(VerseID));
                                        }
                                    }

                                    play_quran();
                                }
                            });
                        } else {
                            // A missing entry skips straight to the next verse without a
                            // translation clip.
                            VerseID++;
                            if (isResetted) {
                                VerseID = 0;
                                isResetted = false;
                                quran_started = false;
                                //reset the saved position
                                DatabaseHandler db = BravivexApplication.getHelper(this);
                                if (wholeChapter) {
                                    db.save_meta_data("read_whole_chapter", "sura", String.valueOf(suraID));
                                    db.save_meta_data("read_whole_chapter", "verse", String.valueOf(VerseID));
                                } else {
                                    db.save_meta_data("voice_profile_1", String.valueOf(suraID), String.valueOf(VerseID));
                                }
                            }
                            play_quran();
                        }
                    } catch (IOException ex) {

                    }
                } else {
                    //for non-existing zip file...skip to next verse
                    VerseID++;

                    // Missing first-sura zip while a pause is pending: the advanced position is
                    // saved and the chain stops here.
                    if (setPause) {
                        //save the current position
                        DatabaseHandler db = BravivexApplication.getHelper(this);
                        if (wholeChapter) {
                            db.save_meta_data("read_whole_chapter", "sura", String.valueOf(suraID));
                            db.save_meta_data("read_whole_chapter", "verse", String.valueOf(VerseID));
                        } else {
                            db.save_meta_data("voice_profile_1", String.valueOf(suraID), String.valueOf(VerseID));
                        }
                    } else {
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                        // The delay preference defaults to off here but to on in signage mode.
                        boolean delay_enabled = sharedPreferences.getBoolean("delay_enabled", false);
                        if (signage_mode) delay_enabled = sharedPreferences.getBoolean("delay_enabled", true);
                        // No delay wanted: play the next verse at once, applying any pending reset
                        // first.
                        if (AutoPlay || !delay_enabled){
                            if (isResetted) {
                                VerseID = 0;
                                isResetted = false;
                                quran_started = false;
                                //reset the saved position
                                DatabaseHandler db = BravivexApplication.getHelper(this);
                                if (wholeChapter) {
                                    db.save_meta_data("read_whole_chapter", "sura", String.valueOf(suraID));
                                    db.save_meta_data("read_whole_chapter", "verse", String.valueOf(VerseID));
                                } else {
                                    db.save_meta_data("voice_profile_1", String.valueOf(suraID), String.valueOf(VerseID));
                                }
                            }

                            play_quran();
                        } else {
                            // Timed delay: the activity gets isDelayed=true, and updateUI later
                            // advances once play_duration, built up while the verse played, counts
                            // down to 0.
                            final Intent playIntent = new Intent("PLAY_TRANSLATION");
                            playIntent.putExtra("suraID", suraID);
                            playIntent.putExtra("VerseID", VerseID);
                            playIntent.putExtra("isDelayed", true);
                            playIntent.setPackage(getPackageName());
                            translation_only = true;
                            isDelayed = true;
                            sendBroadcast(playIntent);
                            //======update shared pref value===============================
                            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                            editor = sharedPreferences.edit();
                            editor.putBoolean("PLAY_QURAN", false);
                            editor.putLong("PLAY_QURAN_END", System.currentTimeMillis() );
                            editor.apply();
                        }
                    }
                }
            } else {
                // General case: the translation zip is named after the current sura. Example:
                // suraID 36 gives adzans/en_sahih/036.zip, or adzans/indo/036.zip for lang_use
                // 201.
                ziptranslationFile = new File(file, "adzans/en_sahih/" + String.format("%03d.zip", suraID));
                if (lang_use == 201) ziptranslationFile = new File(file, "adzans/indo/" + String.format("%03d.zip", suraID));
                Log.d(tag, ziptranslationFile.getAbsolutePath());
                if (!ziptranslationFile.exists()) {
                    // Missing zip with a pending pause: whole-chapter mode saves VerseID and
                    // returns, while the per-sura profile saves VerseID + 1, the verse after the
                    // one just played.
                    if (setPause) {
                        //save the current position
                        DatabaseHandler db = BravivexApplication.getHelper(this);
                        if (wholeChapter) {
                            db.save_meta_data("read_whole_chapter", "sura", String.valueOf(suraID));
                            db.save_meta_data("read_whole_chapter", "verse", String.valueOf(VerseID));
                            return;
                        }

                        db.save_meta_data("voice_profile_1", String.valueOf(suraID), String.valueOf(VerseID + 1));
                    } else {
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                        boolean delay_enabled = sharedPreferences.getBoolean("delay_enabled", false);
                        if (signage_mode) delay_enabled = sharedPreferences.getBoolean("delay_enabled", true);
                        // VerseID is advanced only on the immediate path; the delay path leaves
                        // the advance to updateUI.
                        if (AutoPlay || !delay_enabled){
                            VerseID++;

                            if (isResetted) {
                                VerseID = 0;
                                isResetted = false;
                                quran_started = false;
                                //reset the saved position
                                DatabaseHandler db = BravivexApplication.getHelper(this);
                                if (wholeChapter) {
                                    db.save_meta_data("read_whole_chapter", "sura", String.valueOf(suraID));
                                    db.save_meta_data("read_whole_chapter", "verse", String.valueOf(VerseID));
                                } else {
                                    db.save_meta_data("voice_profile_1", String.valueOf(suraID), String.valueOf(VerseID));
                                }
                            }
                            play_quran();
                        } else {
                            final Intent playIntent = new Intent("PLAY_TRANSLATION");
                            playIntent.putExtra("suraID", suraID);
                            playIntent.putExtra("VerseID", VerseID);
                            playIntent.putExtra("isDelayed", true);
                            playIntent.setPackage(getPackageName());
                            translation_only = true;
                            isDelayed = true;
                            sendBroadcast(playIntent);
                            //======update shared pref value===============================
                            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                            editor = sharedPreferences.edit();
                            editor.putBoolean("PLAY_QURAN", false);
                            editor.putLong("PLAY_QURAN_END", System.currentTimeMillis() );
                            editor.apply();
                        }
                    }
                } else {
                    try {
                        zf = new ZipFile(ziptranslationFile);
                        // Entry names join the three-digit sura and verse. Example: suraID 2,
                        // VerseID 5 gives 002005.mp3, or 002005Terjemahan.mp3 for lang_use 201.
                        String ts = String.format("%03d%03d", suraID, VerseID) + ".mp3";
                        if (lang_use == 201) ts = String.format("%03d%03d", suraID, VerseID) + "Terjemahan.mp3";
                        Log.d("service",ts);
                        ZipEntry entry = zf.getEntry(ts);
                        // If verse slot 0 has no entry, verse 1 is tried instead, so VerseID is 1
                        // from then on.
                        if (VerseID==0 && entry==null) {
                            VerseID++;
                            ts = String.format("%03d%03d", suraID, VerseID) + ".mp3";
                            if (lang_use == 201) ts = String.format("%03d%03d", suraID, VerseID) + "Terjemahan.mp3";
                            Log.d("service",ts);
                            entry = zf.getEntry(ts);
                        }
                        if (entry!=null) {
                            final Intent playIntent = new Intent("PLAY_TRANSLATION");
                            playIntent.putExtra("suraID", suraID);
                            playIntent.putExtra("VerseID", VerseID);
                            playIntent.putExtra("isPaused", isPaused);
                            playIntent.setPackage(getPackageName());
                            sendBroadcast(playIntent);
                            translation_only = true;
                            isDelayed = false;
                            //======update shared pref value===============================
                            settings = PreferenceManager.getDefaultSharedPreferences(this);
                            editor = settings.edit();
                            editor.putBoolean("PLAY_QURAN", false);
                            editor.putLong("PLAY_QURAN_END", System.currentTimeMillis() );
                            editor.apply();
                            //=======================================================
                            InputStream fis = zf.getInputStream(entry);

                            tempFile = File.createTempFile("_AUDIO_", ".mp3");
                            copy(fis, new FileOutputStream(tempFile));
                            mMediaPlayer = new MediaPlayer();
                            mMediaPlayer.setDataSource(tempFile.getAbsolutePath());
                            mMediaPlayer.prepare();
                            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            mMediaPlayer.setLooping(false);
                            if (set_volume) {
                                final float vol = (float) (Math.log(100 - (float) volume) / Math.log(100));
                            }
                            mMediaPlayer.start();
                            mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {
                                public void onCompletion(MediaPlayer _mediaPlayer) {
                                    _mediaPlayer.stop();
                                    _mediaPlayer.release();
                                    mMediaPlayer = null;
                                    if (tempFile != null) {
                                        tempFile.delete();
                                    }
                                    tempFile = null;

                                    // The advance comes before the pause save, so a pending pause
                                    // records the next verse to play.
                                    VerseID++;

                                    if (setPause) {
                                        //save the current position
                                        DatabaseHandler db = BravivexApplication.getHelper(PlayQuran.this);
                                        if (wholeChapter) {
                                            db.save_meta_data("read_whole_chapter", "sura", String.valueOf(suraID));
                                            db.save_meta_data("read_whole_chapter", "verse", String.valueOf(VerseID));
                                        } else {
                                            db.save_meta_data("voice_profile_1", String.valueOf(suraID), String.valueOf(VerseID));
                                        }
                                    }

                                // A pending reset overrides the advance and clears quran_started,
                                // so play_quran replays the opening clip before verse 0.
                                if (isResetted) {
                                    VerseID = 0;
                                    isResetted = false;
                                    quran_started = false;
                                     //reset the saved position
                                     DatabaseHandler db = BravivexApplication.getHelper(PlayQuran.this);
                                     if (wholeChapter) {
                                       db.save_meta_data("read_whole_chapter", "sura", String.valueOf(suraID));
                                       db.save_meta_data("read_whole_chapter", "verse", String.valueOf(VerseID));
                                     } else {
                                       db.save_meta_data("voice_profile_1", String.valueOf(suraID), String.valueOf(VerseID));
                                     }
                                }

                                    // play_quran consumes any pending pause before loading the
                                    // next verse.
                                    play_quran();
                                }
                            });
                        } else {
                            // A missing entry skips the clip. With a pending pause the per-sura
                            // profile saves VerseID + 1 after this advance, one past the verse
                            // that comes next.
                            VerseID++;

                            if (setPause) {
                                //save the current position
                                DatabaseHandler db = BravivexApplication.getHelper(this);
                                if (wholeChapter) {
                                    db.save_meta_data("read_whole_chapter", "sura", String.valueOf(suraID));
                                    db.save_meta_data("read_whole_chapter", "verse", String.valueOf(VerseID));
                                } else {
                                    db.save_meta_data("voice_profile_1", String.valueOf(suraID), String.valueOf(VerseID + 1));
                                }
                            }

                            if (isResetted) {
                                VerseID = 0;
                                isResetted = false;
                                quran_started = false;
                                //reset the saved position
                                DatabaseHandler db = BravivexApplication.getHelper(this);
                                if (wholeChapter) {
                                    db.save_meta_data("read_whole_chapter", "sura", String.valueOf(suraID));
                                    db.save_meta_data("read_whole_chapter", "verse", String.valueOf(VerseID));
                                } else {
                                    db.save_meta_data("voice_profile_1", String.valueOf(suraID), String.valueOf(VerseID));
                                }
                            }
                            play_quran();
                        }
                    } catch (IOException ex) {

                    }
                }
            }
        }
    }

    /**
     * Drives the recitation one clip at a time. It first consumes a pending pause. Then it either
     * plays the raw opening clip, when quran_started is false, or the verse entry for VerseID from
     * the reciter's zip, with a completion listener that continues the chain. When a sura's
     * entries run out it moves to the next sura or stops, depending on continueNewSura and
     * wholeChapter.
     */
    void play_quran() {
        SharedPreferences sharedPreferences;
        SharedPreferences.Editor editor;

        // Every path goes through here between clips, so a pause takes effect at clip boundaries.
        // It records the paused state, re-arms pause_issued and saves the position.
        if (setPause){
            Log.d(tag, "play_quran:setPause=true wholeChapter:" + wholeChapter );
            isPaused = true;
            setPause = false;
            pause_issued = false;

            //save the current position
            DatabaseHandler db = BravivexApplication.getHelper(this);
            if (wholeChapter) {
                db.save_meta_data("read_whole_chapter", "sura", String.valueOf(suraID));
                db.save_meta_data("read_whole_chapter", "verse", String.valueOf(VerseID));
                Log.d("service", "save suraID:" + suraID + " verseID:" + VerseID);
                Log.d("service", "save suraID:" + db.get_meta_data("read_whole_chapter", "sura") + " verseID:" + db.get_meta_data("read_whole_chapter", "verse"));
            } else {
                db.save_meta_data("voice_profile_1", String.valueOf(suraID), String.valueOf(VerseID));
            }
            // AutoPlay or a pause sent together with stop ends the service instead of leaving it
            // paused.
            if (AutoPlay){
                stop();
                return;
            }
            if (setStop){
                stop();
            }
            return;
        }

        if (quran_started) {
            File file = BravivexApplication.get_external_path();
            // Verse audio comes from adzans/<reciter>/NNN.zip. Example: suraID 18 opens 018.zip
            // and looks for entry 018000.mp3, then 018001.mp3 if that is missing.
            File ziptranslationFile = new File(file, "adzans/" + reciter + "/" + String.format("%03d.zip", suraID));
            Log.d(tag, ziptranslationFile.getAbsolutePath());
            if (ziptranslationFile.exists()) {
                try {
                    zf = new ZipFile(ziptranslationFile);
                    String ts = String.format("%03d%03d", suraID, VerseID) + ".mp3";
                    Log.d(tag, "entry:" + ts);

                    ZipEntry entry = zf.getEntry(ts);
                    if (VerseID == 0 && entry == null) {
                        //some recitations start their verses from one
                        VerseID++;
                        ts = String.format("%03d%03d", suraID, VerseID) + ".mp3";
                        Log.d(tag, ts);
                        entry = zf.getEntry(ts);
                    }
                    boolean bWhole = false;
                    // Entry found: listeners and preferences get the sura, verse and start time,
                    // and play_duration is zeroed so updateUI measures this verse's length.
                    if (entry != null) {
                        Log.d(tag, "send broadcast" );
                        final Intent playIntent = new Intent("PLAY_QURAN");
                        playIntent.putExtra("suraID", suraID);
                        playIntent.putExtra("VerseID", VerseID);
                        playIntent.putExtra("isPaused", isPaused);
                        playIntent.setPackage(getPackageName());
                        sendBroadcast(playIntent);
                        translation_only = false;
                        play_duration = 0;
                        isDelayed = false;
                        //======update shared pref value===============================
                        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                        editor = sharedPreferences.edit();
                        editor.putInt( "suraID", suraID);
                        editor.putInt( "VerseID", VerseID);
                        editor.putBoolean("QURAN_STARTED", true);
                        editor.putBoolean("PLAY_QURAN", true);
                        editor.putLong("PLAY_QURAN_START", start_play_quran = System.currentTimeMillis() );
                        editor.apply();
                        //=======================================================
                        Log.d(tag, "start play...1" );
                        // Marks the service as playing, so later intents are read as commands even
                        // when playback was started from here.
                        if (!isPlaying){
                            //to make sure the main thread is now running to avoid the stub mainthread ON the regquest for basmala.
                            isPlaying = true;
                        }
                        InputStream fis = zf.getInputStream(entry);
                        Log.d(tag, "start play...2" );
                        // The entry is extracted next to the zip under its own entry name,
                        // replacing any earlier copy, and deleted again when the clip completes.
                        tempFile = new File(file, "adzans/" + reciter + "/" + ts);
                        if (tempFile.exists()) {
                            tempFile.delete();
                        }
                        copy(fis, new FileOutputStream(tempFile));
                        Log.d(tag, "start play...3" );
                        mMediaPlayer = new MediaPlayer();
                        Log.d(tag, "start play...3.1" );
                        tempFile.setReadable(true, false); //readable by everyone so the media player can open it
                        mMediaPlayer.setDataSource(tempFile.getAbsolutePath());
                        Log.d(tag, "start play...3.2" );
                        mMediaPlayer.prepare();
                        Log.d(tag, "start play...3.3" );
                        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                        Log.d(tag, "start play...3.5" );
                        mMediaPlayer.setLooping(false);
                        Log.d(tag, "start play...4" );

                        if (set_volume) {
                            final float vol = (float) (Math.log(100 - (float) volume) / Math.log(100));
                        }
                        Log.d(tag, "start play...5" );
                        mMediaPlayer.start();
                        // On completion the next step depends on lang_use: 200 and 201 go to
                        // play_translation, which does the advance. Other values either advance
                        // and continue at once (AutoPlay or no delay) or start a timed delay.
                        mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {
                            public void onCompletion(MediaPlayer _mediaPlayer) {
                                _mediaPlayer.stop();
                                _mediaPlayer.release();
                                Log.d(tag, "start play...5.1" );
                                mMediaPlayer = null;
                                if (tempFile != null) {
                                    tempFile.delete();
                                }
                                tempFile = null;

                                if (lang_use==200 || lang_use==201) {
                                    if (setPause) {
                                        //save the current position
                                        DatabaseHandler db = BravivexApplication.getHelper(PlayQuran.this);
                                        if (wholeChapter) {
                                            db.save_meta_data("read_whole_chapter", "sura", String.valueOf(suraID));
                                            db.save_meta_data("read_whole_chapter", "verse", String.valueOf(VerseID));
                                        } else {
                                            // The per-sura profile saves VerseID + 1 here because
                                            // play_translation will advance past the verse that
                                            // just finished.
                                            db.save_meta_data("voice_profile_1", String.valueOf(suraID), String.valueOf(VerseID + 1));
                                        }
                                    }
                                    play_translation();
                                } else {
                                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(PlayQuran.this);
                                    boolean delay_enabled = sharedPreferences.getBoolean("delay_enabled", false);
                                    if (signage_mode) delay_enabled = sharedPreferences.getBoolean("delay_enabled", true);
                                    if (AutoPlay || !delay_enabled) {
                                        VerseID++;

                                        if (isResetted) {
                                            VerseID = 0;
                                            isResetted = false;
                                            quran_started = false;     //reset the saved position
                                            DatabaseHandler db = BravivexApplication.getHelper(PlayQuran.this);
                                            if (wholeChapter) {
                                                db.save_meta_data("read_whole_chapter", "sura", String.valueOf(suraID));
                                                db.save_meta_data("read_whole_chapter", "verse", String.valueOf(VerseID));
                                            } else {
                                                db.save_meta_data("voice_profile_1", String.valueOf(suraID), String.valueOf(VerseID));
                                            }
                                        }

                                        play_quran();
                                    } else {
                                        final Intent playIntent = new Intent("PLAY_TRANSLATION");
                                        playIntent.putExtra("suraID", suraID);
                                        playIntent.putExtra("VerseID", VerseID);
                                        playIntent.putExtra("isDelayed", true);
                                        playIntent.setPackage(getPackageName());
                                        isDelayed = true; translation_only = true;
                                        sendBroadcast(playIntent);
                                        //======update shared pref value===============================
                                        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(PlayQuran.this);
                                        SharedPreferences.Editor editor = sharedPreferences.edit();
                                        editor.putBoolean("PLAY_QURAN", false);
                                        // Unlike the other paths, PLAY_QURAN_END holds a duration
                                        // here. Example: a verse started at T and finished at T +
                                        // 8000 stores 8000.
                                        editor.putLong("PLAY_QURAN_END", System.currentTimeMillis() - start_play_quran);
                                        editor.apply();
                                    }
                                }
                            }
                        });

                        Log.d(tag, "start play...10" );
                    } else {
                        // No entry for this verse means the sura has ended; VerseID goes back to 0
                        // for whichever sura plays next.
                        Log.d(tag, "entry is null" );
                        VerseID = 0;
                        // In whole-chapter mode stop() will save suraID + 1, unless
                        // continueNewSura advances the sura here itself.
                        if (wholeChapter){
                            suraIncrement = true;
                        }
                        if (continueNewSura) {
                            suraIncrement = false;
                            suraID++;
                            // Example: after sura 114 the next sura is 1.
                            if (suraID > 114){
                                suraID = 1;
                            }
                            //reset the saved position
                            DatabaseHandler db = BravivexApplication.getHelper(this);
                            if (wholeChapter) {
                                db.save_meta_data("read_whole_chapter", "sura", String.valueOf(suraID));
                                db.save_meta_data("read_whole_chapter", "verse", String.valueOf(VerseID));
                            }
                            // In signage mode the next sura plays only if check_quran_ready
                            // confirms its files are in place; otherwise that call may start a
                            // download and the service stops.
                            if (signage_mode) {
                                bWhole = check_quran_ready();
                            if (!bWhole) {
                                stop();
                            } else {
                                play_quran();
                            }
                            } else {
                                play_quran();
                            }
                        } else {
                            stop();
                        }
                    }
                } catch (IOException ex) {
                    // An IOException is logged, and nothing further is scheduled from this step.
                    Log.e(tag,ex.getMessage() + " error" );
                }
            } else {
                // A missing reciter zip with VerseID below 2 means nothing of this sura could be
                // played, so the service stops. A higher VerseID is handled like the end of the
                // sura.
                if (VerseID < 2){
                    stop();
                    return;
                }
                VerseID = 0;
                if (wholeChapter){
                    suraIncrement = true;
                }
                if (continueNewSura) {
                    suraIncrement = false;
                    suraID++;
                    if (suraID > 114){
                        suraID = 1;
                    }
                    //reset the saved position
                    DatabaseHandler db = BravivexApplication.getHelper(this);
                    if (wholeChapter) {
                        db.save_meta_data("read_whole_chapter", "sura", String.valueOf(suraID));
                        db.save_meta_data("read_whole_chapter", "verse", String.valueOf(VerseID));
                    }
                    // Without a signage readiness check, the next sura's zip must already exist or
                    // this path stops on its next call.
                    play_quran();
                } else {
                    stop();
                }
            }
        } else {
            // Not started yet: the raw resource q000001 plays first, and the activity gets VerseID
            // -1 to mark this opening clip.
            Log.d(tag, "play_quran:quran_started=false" );

            //send notify to activity here
            final Intent playIntent = new Intent("PLAY_QURAN");
            playIntent.putExtra("suraID", suraID);
            playIntent.putExtra("VerseID", -1);
            playIntent.putExtra("isPaused", isPaused);
            playIntent.setPackage(getPackageName());
            sendBroadcast(playIntent);
            // Resets the timing state like a verse start, so updateUI counts this clip's length
            // upward.
            translation_only = false;
            play_duration = 0;
            isDelayed = false;
            //======update shared pref value======================================
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            editor = sharedPreferences.edit();
            editor.putInt( "suraID", suraID);
            editor.putBoolean("PLAY_QURAN", true);
            editor.putLong("PLAY_QURAN_START", start_play_quran = System.currentTimeMillis() );
            editor.apply();
            //=======================================================
            mMediaPlayer = MediaPlayer.create(this, R.raw.q000001);
            // The stream type is set after MediaPlayer.create has already prepared the player.
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setLooping(false);
            if (set_volume) {
                final float vol = (float) (Math.log(100 - (float) volume) / Math.log(100));
            }
            mMediaPlayer.start();
            // When the opening clip ends, QURAN_STARTED is written, the player is released, and
            // the chain goes on through play_translation or straight to the first verse.
            mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {
                public void onCompletion(MediaPlayer _mediaPlayer) {
                    Log.d(tag, "finish playing.." );

                    //======update shared pref value===============================
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(PlayQuran.this);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("QURAN_STARTED", true);
                    editor.apply();
                    //=======================================================
                    _mediaPlayer.stop();
                    _mediaPlayer.release();
                    mMediaPlayer = null;
                    if (tempFile!=null){
                        tempFile.delete();
                    }
                    tempFile = null;

                    Log.d(tag, "play translation..:" + lang_use );
                    if (lang_use==200 || lang_use==201) {
                        Log.d(tag, "play translation.." );
                        play_translation();
                    } else {
                        // On a fresh run quran_started is false here, so the saved VerseID is
                        // played without skipping. Example: a start with VerseID 7 plays the
                        // opening clip, then entry 007 of the sura.
                        if (!quran_started) {
                            quran_started = true;
                        } else {
                            VerseID++;
                        }

                        if (isResetted) {
                            VerseID = 0;
                            isResetted = false;
                            quran_started = false;
                            //reset the saved position
                            DatabaseHandler db = BravivexApplication.getHelper(PlayQuran.this);
                            if (wholeChapter) {
                                db.save_meta_data("read_whole_chapter", "sura", String.valueOf(suraID));
                                db.save_meta_data("read_whole_chapter", "verse", String.valueOf(VerseID));
                            } else {
                                db.save_meta_data("voice_profile_1", String.valueOf(suraID), String.valueOf(VerseID));
                            }
                        }

                        play_quran();
                    }
                }
            });
        }
    }

    /**
     * Returns true only when the database counts and the sura_list metadata, the reciter zip, the
     * matching translation count and the translation zip all check out for suraID. At the first
     * check that fails, it starts a download service for that piece and returns false.
     */
    boolean check_quran_ready() {
        QuranDBHandler db = BravivexApplication.getQuranDB(this);

        boolean bWhole = false;
        boolean bFileExists = false;
        boolean bZipFile = false;
        // Zip name for the current sura. Example: suraID 7 gives 007.zip, used for both the
        // reciter and the translation downloads.
        String ts = String.format("%03d.zip", suraID);
        int count = db.is_exist(1, suraID);
        // A count of 0 from is_exist(1, suraID) means a download is needed. Otherwise the count is
        // compared with the "count" field of the sura's entry in the sura_list JSON array, at
        // index suraID - 1.
        bZipFile = (count==0);
        if (bZipFile==false) {
            String sura_list = db.get_meta_data("quranic", "sura_list");
            if (sura_list.length()>0) {
                try {
                    JSONArray json_list = new JSONArray(sura_list);
                    JSONObject sura_json = json_list.getJSONObject(suraID - 1);
                    int verse_count = sura_json.optInt("count");
                    // Example: 150 stored rows against a listed count of 200 triggers the
                    // download; a JSONException leaves the flag false.
                    if (count < verse_count) bZipFile = true;
                }
                catch (JSONException e){
                }
            } else {
                // An empty sura_list cannot confirm the count, so a download is requested.
                bZipFile = true;
            }
        }

        int lang_id = 1;
        if (bZipFile) {
            File file = BravivexApplication.get_external_path();
            File dir = new File(file, "adzans/" + reciter);
            // mkdir creates only the last folder level and fails quietly if adzans is missing.
            if (!dir.exists()) dir.mkdir();
            File zipFile = new File(file, "adzans/" + reciter + "/" + ts);
            Log.d(tag, zipFile.getAbsolutePath());
            Intent intent;
            // The service class is chosen by API level, DownloadQuran from O and
            // DownloadQuranLollipop below; extras give the folder name, file name and sura.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent = new Intent(this, DownloadQuran.class);
            } else {
                intent = new Intent(this, DownloadQuranLollipop.class);
            }
            intent.putExtra("total_size", 1L);
            intent.putExtra("voice", reciter);
            intent.putExtra("filename", ts);
            intent.putExtra("suraID", suraID);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // From API 31 the start can be refused while in the background; the exception
                    // is swallowed and no download starts this time.
                    try {
                        startForegroundService(intent);
                    } catch (ForegroundServiceStartNotAllowedException e) {
                    }
                } else {
                    startForegroundService(intent);
                }
            } else {
                this.startService(intent);
            }
        } else {

            File file = BravivexApplication.get_external_path();
            File dir = new File(file, "adzans/" + reciter);
            if (!dir.exists()) dir.mkdir();
            File zipFile = new File(file, "adzans/" + reciter + "/" + ts);
            Log.d(tag, zipFile.getAbsolutePath());
            // The database count is complete, so the remaining question is whether the reciter zip
            // is on disk.
            bFileExists = zipFile.exists();

            if (!bFileExists) {
                Intent intent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    intent = new Intent(this, DownloadQuran.class);
                } else {
                    intent = new Intent(this, DownloadQuranLollipop.class);
                }
                intent.putExtra("total_size", 1L);
                intent.putExtra("voice", reciter);
                intent.putExtra("filename", ts);
                intent.putExtra("suraID", suraID);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        try {
                            startForegroundService(intent);
                        } catch (ForegroundServiceStartNotAllowedException e) {
                        }
                    } else {
                        startForegroundService(intent);
                    }
                } else {
                    this.startService(intent);
                }
            } else {

                lang_id = lang_use;
                int verse_count = count;

                // The translation row count for lang_use must equal the verse count from language
                // 1, or the translation zip is downloaded.
                count = db.is_exist(lang_id, suraID);

                Log.d("verse_count", "lang:" + lang_id + " total:" + verse_count + " count:" + count);
                if (verse_count != count) {

                    File file2;
                    String dir_name = "en_sahih";
                    if (lang_use == 201){
                        dir_name = "indo";
                        file2 = new File(file, "adzans/" + dir_name);
                    } else {
                        file2 = new File(file, "adzans/" + dir_name);
                    }
                    if (!file2.exists()) file2.mkdir();
                    // This path is only logged; the download itself is directed by the voice extra
                    // dir_name, which is "indo" for lang_use 201 and "en_sahih" otherwise.
                    file2 = new File(file, "adzans/en_sahih/" + ts);
                    Log.d(tag, file2.getAbsolutePath());
                    Intent intent;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        intent = new Intent(this, DownloadQuran.class);
                    } else {
                        intent = new Intent(this, DownloadQuranLollipop.class);
                    }
                    intent.putExtra("total_size", 1L);
                    intent.putExtra("voice", dir_name);
                    intent.putExtra("filename", ts);
                    intent.putExtra("suraID", suraID);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            try {
                                startForegroundService(intent);
                            } catch (ForegroundServiceStartNotAllowedException e) {
                            }
                        } else {
                            startForegroundService(intent);
                        }
                    } else {
                        this.startService(intent);
                    }
                } else {
                    File file2;
                    String dir_name = "en_sahih";

                    if (lang_use == 201) {
                        file2 = new File(file, "adzans/indo");
                    } else {
                        file2 = new File(file, "adzans/" + dir_name);
                    }
                    if (!file2.exists()) file2.mkdir();
                    // dir_name becomes "indo" only for lang_use 201, so the download intent below
                    // targets the right folder.
                    if (lang_use == 201) {
                        dir_name = "indo";
                        file2 = new File(file, "adzans/indo/" + ts);
                    } else {
                        file2 = new File(file, "adzans/" + dir_name + "/" + ts);
                    }

                    Log.d(tag, file2.getAbsolutePath());
                    if (!file2.exists()) {
                        Intent intent;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            intent = new Intent(this, DownloadQuran.class);
                        } else {
                            intent = new Intent(this, DownloadQuranLollipop.class);
                        }
                        intent.putExtra("total_size", 1L);
                        intent.putExtra("voice", dir_name);
                        intent.putExtra("filename", ts);
                        intent.putExtra("suraID", suraID);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                try {
                                    startForegroundService(intent);
                                } catch (ForegroundServiceStartNotAllowedException e) {
                                }
                            } else {
                                startForegroundService(intent);
                            }
                        } else {
                            this.startService(intent);
                        }
                    }
                    else {
                        // Everything is on disk, but an empty sura_list still prevents the ready
                        // result and triggers a download.
                        String sura_list = db.get_meta_data("quranic", "sura_list");
                        if (sura_list.length() == 0) {
                            Intent intent;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                intent = new Intent(this, DownloadQuran.class);
                            } else {
                                intent = new Intent(this, DownloadQuranLollipop.class);
                            }
                            intent.putExtra("total_size", 1L);
                            intent.putExtra("voice", dir_name);
                            intent.putExtra("filename", ts);
                            intent.putExtra("suraID", suraID);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                    try {
                                        startForegroundService(intent);
                                    } catch (ForegroundServiceStartNotAllowedException e) {
                                    }
                                } else {
                                    startForegroundService(intent);
                                }
                            } else {
                                this.startService(intent);
                            }
                        } else {
                            bWhole = true;
                        }
                    }
                }
            }
        }
        return bWhole;
    }

    /**
     * Wraps the activity intent in an immutable PendingIntent with request code 0 and puts the
     * service in the foreground with a notification built for the running API level. It always
     * returns true.
     */
    public boolean NotifyNow(Intent intent) {
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            sendNotification(notificationManager, pendingIntent);
        } else {
            NotifyAPI16(notificationManager, pendingIntent);
        }
        return true;
    }

    /**
     * Builds an ongoing, non-cancelling notification titled "Playing Quran" with the app_name
     * string as its text and uses it to make the service a foreground service under id 1400.
     */
    void NotifyAPI16(NotificationManager notificationManager, PendingIntent pending) {
        Notification.Builder builder = new Notification.Builder(this);

        builder.setSmallIcon(R.drawable.appicon);
        builder.setWhen(System.currentTimeMillis());

        builder.setAutoCancel(false);
        builder.setOngoing(true);
        builder.setContentIntent(pending);
        builder.setContentTitle("Playing Quran");

        builder.setContentText(getStringResourceByName(this, "app_name"));

        // Will display the notification in the notification bar
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            startForeground(MOOD_NOTIFICATIONS1, builder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        } else {
            startForeground(MOOD_NOTIFICATIONS1, builder.build());
        }
    }

    /**
     * From API 26, creates the default notification channel and puts the service in the foreground
     * with an empty notification under id 1 as soon as it is created; NotifyNow later posts the
     * real notification under id 1400.
     */
    @Override
    public void onCreate() {
        Log.d(tag, "Service Created!");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            final String CHANNEL_ID = getStringResourceByName(this, "default_notification_channel_id");
            NotificationChannel channel =
                    new NotificationChannel(CHANNEL_ID, getStringResourceByName(this, "app_name"), NotificationManager.IMPORTANCE_DEFAULT);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
            Notification notification =
                    new NotificationCompat.Builder(this, CHANNEL_ID)
                            .setContentTitle("")
                            .setContentText("").build();
            // Below API 31 the startForeground call is made without a try block.
            int NOTIF_ID = 1;
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // From API 31 on, startForeground can throw when the app is in the background;
                // the exception is swallowed so service creation continues without foreground
                // status.
                try {
                    startForeground(NOTIF_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
                } catch (ForegroundServiceStartNotAllowedException e) {
                }
            } else {
                startForeground(NOTIF_ID, notification);
            }
            Log.d(tag, "startForeground");
        }
    }

    /**
     * Recreates the default channel at high importance and builds an ongoing notification that
     * opens the activity, then uses it to make the service a foreground service under id 1400.
     * From API 35 the notification is built but not posted, so the one from onCreate stays in
     * place.
     */
    private void sendNotification(NotificationManager notificationManager, PendingIntent pendingIntent) {
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        String default_notification_id;

        Notification notification;
        int instance = R.drawable.appicon;

        Notification notify;
        Long tsLong = new Date().getTime() / 1000;
        Long ts = tsLong % Integer.MAX_VALUE;

        // Android 8+ (Oreo), display your notifications into a particular channel by using channel id
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // The channel id matches onCreate's, so both foreground notifications share one
            // channel.
            default_notification_id = getStringResourceByName(this, "default_notification_channel_id");
            CharSequence channelName = getStringResourceByName(this, "app_name");
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(default_notification_id, channelName, importance);
            notificationChannel.setDescription("Playing Quran");

            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.setShowBadge(true);

            notificationManager.createNotificationChannel(notificationChannel);
            notification = new Notification.Builder(this, default_notification_id)
                    .setContentTitle("Playing Quran")
                    .setSmallIcon(instance)
                    .setOngoing(true)
                    .setAutoCancel(false)
                    .setContentIntent(pendingIntent)
                    .build();

            // Between API 31 and 34 a refused foreground start is swallowed and the service keeps
            // running without it.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (android.os.Build.VERSION.SDK_INT<35) {
                    try {
                        startForeground(MOOD_NOTIFICATIONS1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
                    } catch (ForegroundServiceStartNotAllowedException e) {
                    }
                }
            } else {
                startForeground(MOOD_NOTIFICATIONS1, notification);
            }

        } else {
            notify =
                    new Notification.Builder(this)
                            .setSmallIcon(instance)
                            .setContentTitle("Audio Notification!")
                            .setContentText(getStringResourceByName(this, "app_name"))
                            .setOngoing(true)
                            .setAutoCancel(false)
                            .setSound(defaultSoundUri)
                            .setContentIntent(pendingIntent)
                            .setLights(Color.BLUE, 3000, 3000)
                            .build();
            startForeground(MOOD_NOTIFICATIONS1, notify);
        }
    }

    /**
     * Looks a string resource up by name at runtime; if no such resource exists, getIdentifier
     * gives 0, getString throws and the empty default is returned.
     */
    private String getStringResourceByName(Context context, String aString) {
        String packageName = context.getPackageName();
        String resString = "";
        try {
            int resId = context.getResources().getIdentifier(aString, "string", packageName);
            resString = context.getString( resId );
        }
        catch (Exception ex){
        }
        return resString;
    }

    /**
     * Started-only service: binding is not supported and returns null.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Goes through stop() so the position is saved and the player released. stop's own stopSelf
     * then finds isPlaying already false and the player null.
     */
    @Override
    public void onDestroy() {
        Log.d(tag, "PlayQuran Service destroyed!");
        stop();
    }

    /**
     * Ends playback. It saves the position, releases the player, writes QURAN_STOP, broadcasts it,
     * removes the foreground notification outside signage mode, and calls stopSelf. If the service
     * is not playing, the same cleanup runs only when a player still exists, and stopSelf is
     * called either way.
     */
    private void stop() {
        if (this.isPlaying) {
            Log.d(tag, "QuranPlay Got to stop()!");

            // Cleared first so the onDestroy call that follows stopSelf takes the other branch and
            // does not save or broadcast a second time.
            isPlaying = false;
            DatabaseHandler db = BravivexApplication.getHelper(this);
            if (wholeChapter) {
                // Example: in whole-chapter mode, finishing sura 5 with suraIncrement set saves
                // sura 6, verse 0.
                if (suraIncrement) suraID++;
                db.save_meta_data("read_whole_chapter", "sura", String.valueOf(suraID));
                db.save_meta_data("read_whole_chapter", "verse", String.valueOf(VerseID));
            } else {
                db.save_meta_data("voice_profile_1", String.valueOf(suraID), String.valueOf(VerseID));
            }

            if (mMediaPlayer!=null) {
                if (mMediaPlayer.isPlaying()) {
                    Log.d("service", "Media is playing so stopping...");
                    mMediaPlayer.stop();
                }
                mMediaPlayer.release();
                mMediaPlayer = null;
            }

            //======update shared pref value======================================
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean( "QURAN_STOP", true);
            editor.apply();
            //=======================================================
            final Intent stopIntent = new Intent("QURAN_STOP");
            stopIntent.setPackage(getPackageName());
            sendBroadcast(stopIntent);
            Log.d(tag, "send broadcast QURAN_STOP");

            // Signage mode never posted the notification here, so there is nothing of its own to
            // remove.
            if (!signage_mode) {
                stopForeground(true);
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationManager.cancel(MOOD_NOTIFICATIONS1);
            }
            stopSelf();
        } else {
            Log.d(tag, "1.QuranPlay Got to stop()!");
            // A player can still exist when isPlaying is false, so it gets the same save, release
            // and QURAN_STOP broadcast.
            if (mMediaPlayer != null) {
                Log.d(tag, "2.QuranPlay Got to stop()!");
                DatabaseHandler db = BravivexApplication.getHelper(this);
                if (wholeChapter) {
                    if (suraIncrement) suraID++;
                    db.save_meta_data("read_whole_chapter", "sura", String.valueOf(suraID));
                    db.save_meta_data("read_whole_chapter", "verse", String.valueOf(VerseID));
                } else {
                    db.save_meta_data("voice_profile_1", String.valueOf(suraID), String.valueOf(VerseID));
                }
                Log.d(tag, "3.QuranPlay Got to stop()!");

                if (mMediaPlayer.isPlaying()) {
                    Log.d(tag, "Media is playing so stopping...");
                    mMediaPlayer.stop();
                }
                Log.d(tag, "4.QuranPlay Got to stop()!");
                mMediaPlayer.release();
                mMediaPlayer = null;
                Log.d(tag, "5.QuranPlay Got to stop()!");
                //======update shared pref value======================================
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean( "QURAN_STOP", true);
                editor.apply();
                //=======================================================
                final Intent stopIntent = new Intent("QURAN_STOP");
                stopIntent.setPackage(getPackageName());
                sendBroadcast(stopIntent);
                Log.d(tag, "send broadcast QURAN_STOP");
                Log.d(tag, "6.QuranPlay Got to stop()!");
                if (!signage_mode) {
                    stopForeground(true);
                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    notificationManager.cancel(MOOD_NOTIFICATIONS1);
                }
                Log.d(tag, "7.QuranPlay Got to stop()!");
            }
            Log.d(tag, "8.QuranPlay Got to stop()!");

            // Called in every case, so a stop request always ends the service even when nothing
            // was playing.
            stopSelf();
        }
    }
}
