/*
 * Runs a Quran playback screen that draws, on an OpenGL surface, each ayah in Arabic, its
 * translation, a sura header and a background image, while playback control goes to the PlayQuran
 * service through start and stop intents. Ayah changes arrive as broadcasts in DataUpdateReceiver,
 * which reads the Arabic text (DatabaseID 1) and the translation (DatabaseID lang_use) from the
 * Quran database and posts them to UpdateHandler. activity_handleMessage runs those messages on
 * the main thread, renders text to bitmaps and appends BitmapTexture entries to
 * mRenderer.bitmap_list while holding mRenderer._mutex, the lock it shares with the renderer.
 * onCreate must build mRenderer before onResume writes renderer fields and resends the current
 * ayah, and onPause undoes the receiver registration and wake lock that onResume sets up.
 * QuickSetting is a static dialog that writes the auto-play preferences straight to the default
 * shared preferences.
 */
package com.ixremex.lib;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.bravivex.lib.BitmapTexture;
import com.bravivex.lib.DSolatCalc;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.GLSurf;
import com.bravivex.lib.JSONfunctions;
import com.bravivex.lib.OBase64;
import com.bravivex.lib.QuranDBHandler;
import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.TextObject;
import com.bravivex.lib.TextureObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends simpleActivity, from which onCreate reads the actionBar field to hide it once the GL
 * surface is used.
 */
public class PlayQuranActivity extends simpleActivity {

    /**
     * Obtained in onCreate and used only for the 150 ms feedback buzz after each on-screen tap
     * handled by message 330.
     */
    protected Vibrator vb = null;

    /**
     * Both views stay null unless hasGLES20 passes in onCreate; when set, mGLView hosts mRenderer
     * and draws continuously.
     */
    public GLSurf mGLView = null;
    public GLQuranPlay mRenderer = null;
    /**
     * Static, yet a new RefreshHandler replaces it on every onCreate, so it always belongs to the
     * most recently created instance.
     */
    private static RefreshHandler mRedrawHandler = null;
    private boolean noAds = false;

    private DatabaseHandler mOpenHelper;

    /**
     * Turns true once AsyncDemo gets a reply without a "mutiara" entry; it is copied into the
     * renderer when message 202 is handled and adds forced_quran=1 to later AsyncDemo requests.
     */
    private boolean forced_quran = false;

    /**
     * Read from the bAntiWakelock preference (default true) in onCreate; wl is created there and
     * must be acquired in onResume and released in onPause as a matched pair.
     */
    private boolean bAntiWakelock = false;
    private PowerManager.WakeLock wl;

    public String Locality = "";
    /**
     * Starts from mOpenHelper.isActivate(), may then be cleared by the random draw or by reaching
     * 500 points, and is always forced back to true when there is no valid login.
     */
    public boolean isNotActivate;
    public String download_svr;
    private String tag = "playQuranActivity";
    private QuranDBHandler mQuranDB;
    protected DSolatCalc solatcalc;

    public boolean bPause = false;
    /**
     * Each message, whatever its what code, just runs updateUI on the looper this handler was
     * created on.
     */
    class RefreshHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            updateUI();
        }
        /**
         * Dropping pending what-0 messages first keeps at most one delayed refresh queued; a later
         * sleep call replaces an earlier one instead of adding to it.
         */
        public void sleep(long delayMillis) {
            this.removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);
        }
    };

    /**
     * Built during field initialisation on the thread constructing the activity, so messages
     * posted here from other threads (the renderer holds it as mMsgHandler) are handled on the
     * main thread in activity_handleMessage.
     */
    protected UpdateHandler mUpdateHandler = new UpdateHandler();
    class UpdateHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            activity_handleMessage(msg);
        }
    };

    /**
     * DatabaseID of the translation rows in the quran table; stays 200 unless the quranic/lang_use
     * metadata holds a number, while the Arabic text is always read with DatabaseID 1.
     */
    public int lang_use = 200;
    public boolean prefMutiaraKata;
    public boolean prefEnglish = false;
    public boolean prefAntiClockWise = false;
    public boolean prefAnimatedClock = true;
    public String CurrCity = "";
    /**
     * Default shared preferences, assigned in onCreate and read there for location, display and
     * login settings.
     */
    SharedPreferences settings;
    private String userid="";
    /**
     * Set once an ayah state has been sent after onResume or a first broadcast; DataUpdateReceiver
     * then resends the sura header only when the sura number changes.
     */
    private boolean quran_play_started = false;

    private DataUpdateReceiver dataUpdateReceiver = null;
    /**
     * JSON array of sura records indexed by suraID - 1, so sura 1 is element 0; stays null if the
     * stored metadata fails to parse.
     */
    private JSONArray sura_list = null;
    /**
     * True once the service reports QURAN_STARTED or a PLAY broadcast arrives; before that,
     * message 202 draws only the ayah id -1 placeholder.
     */
    private boolean service_started = false;
    int suraID = 1;

    /**
     * Fallback location values read back from the LAT, LONG, HEIGHT2 and GMT2 preferences and
     * passed into solatcalc before it is handed to the renderer.
     */
    private float GLT = 3.1587f;
    private float GBT = 101.7f;
    private float GMT = 8.0f;
    private float HGT = 0.0f;
    private boolean pref24hrFormat = true;
    private boolean full_screen = false;
    private boolean setting_setup = false;

    /**
     * Builds all state in a fixed order: sura list, location, preferences, activation, then the GL
     * surface and renderer; the renderer must exist before solatcalc and AutoQuranJumaat are
     * assigned to it near the end.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_quran);

        vb = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        mOpenHelper = BravivexApplication.getHelper(this);

        mQuranDB = BravivexApplication.getQuranDB(this);
        // The sura list comes from the Quran database metadata as JSON text; a parse failure is
        // swallowed and leaves sura_list null.
        String sura_list_json = mQuranDB.get_meta_data("quranic", "sura_list");
        try {
            sura_list = new JSONArray(sura_list_json);
        } catch (JSONException e) {
        }

        // The suraID extra is also committed to preferences because onResume reloads suraID from
        // the "suraID" preference, so without this write the extra would be overwritten on the
        // first resume.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            suraID = extras.getInt("suraID",1);
            full_screen = extras.getBoolean("full_screen", false);
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor prefEditor = null;
            prefEditor = settings.edit();
            prefEditor.putInt("suraID", suraID); // all preferences in main activity level
            prefEditor.commit();
        }

        settings = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            // Preferences hold these as strings, so each is parsed; any parse exception stops the
            // block and the remaining fields keep their field defaults.
            GLT = Float.valueOf(settings.getString("LAT", "3.1597"));
            GBT = Float.valueOf(settings.getString("LONG", "101.70000"));
            HGT = Float.valueOf(settings.getString("HEIGHT2", "0"));
            GMT = Float.valueOf(settings.getString("GMT2", "8"));
        } catch (Exception e) {

        }
        // day_cache and the 24-hour flag are set here, and pref24hrFormat is still its field
        // default (true) at this point because the preference is read further down.
        solatcalc = new DSolatCalc(this);
        solatcalc.calc_GLT = GLT;
        solatcalc.calc_GBT = GBT;
        solatcalc.GMT = GMT;
        solatcalc.HGT = HGT;
        solatcalc.day_cache = true;
        solatcalc.Format24hr = pref24hrFormat;
        solatcalc.calc_GLT = GLT;
        solatcalc.calc_GBT = GBT;

        mRedrawHandler = new RefreshHandler();

        noAds = settings.getBoolean("NOADS", false);
        download_svr = mOpenHelper.get_download_svr();

        // A non-numeric stored value stops this block, and the fields keep the values read above.
        try {
            GLT = Float.valueOf(settings.getString("LAT", "3.25"));
            GBT = Float.valueOf(settings.getString("LONG", "101.42"));
            HGT = Float.valueOf(settings.getString("HEIGHT2", "0"));
            GMT = Float.valueOf(settings.getString("GMT2", "8"));
        } catch (NumberFormatException e) {
        }
        // Display preferences; prefAntiClockWise defaults to true while prefAnimatedClock defaults
        // to false.
        prefMutiaraKata = settings.getBoolean("prefMutiaraKata", true);
        pref24hrFormat = settings.getBoolean("pref24hrFormat", true);
        prefEnglish = settings.getBoolean("prefEnglish", false);
        prefAnimatedClock = settings.getBoolean("prefAnimatedClock", false);
        prefAntiClockWise = settings.getBoolean("prefAntiClockWise", true);
        // Points total read as a float; only the activation draw below uses it, where 500 or more
        // always clears isNotActivate.
        float point_val = settings.getFloat("point_val",0);
        bAntiWakelock = settings.getBoolean("bAntiWakelock", true);

        isNotActivate = mOpenHelper.isActivate();
        // The login id is looked up in two steps: the preference user_id_section names which key
        // holds the id, defaulting to the key "user_id".
        String ui_settings = settings.getString("user_id_section","user_id");
        String login_userid = settings.getString(ui_settings, "");
        boolean LOGIN_OK = settings.getBoolean("LOGIN_OK", false);
        CurrCity = settings.getString("CITY", "");
        userid = mOpenHelper.get_meta_data("profile", "user_id");

        String tmp;
        tmp = mOpenHelper.get_meta_data("quranic", "lang_use");
        // An empty metadata value keeps the default 200; a non-numeric one would throw from
        // Integer.valueOf.
        if (tmp.length() > 0) {
            lang_use = Integer.valueOf(tmp);
        }

        Locality = CurrCity; /* Use the actual */

        // Login only counts when both the LOGIN_OK flag is set and a non-empty id is stored;
        // either missing leaves LOGIN_OK false.
        if (!LOGIN_OK) {
            login_userid = "";
        }

        if (login_userid.length() == 0) {
            LOGIN_OK = false;
        }

        // The shortfall from 500 points picks a band i_xcase, 17 by default; for example point_val
        // 400 gives point_diff 100, which falls in the 90 to 120 band and sets i_xcase to 4.
        if (isNotActivate) {
            float point_diff = 500 - point_val;
            int i_xcase = 17;
            if (point_diff < 30)
                i_xcase = 1;
            if ((point_diff < 60) && (point_diff >=30))
                i_xcase = 2;
            if ((point_diff < 90) && (point_diff >= 60))
                i_xcase = 3;
            if ((point_diff < 120) && (point_diff >= 90))
                i_xcase = 4;
            if ((point_diff < 150) && (point_diff >= 120))
                i_xcase = 5;
            if ((point_diff < 180) && (point_diff >= 150))
                i_xcase = 6;
            if ((point_diff < 210) && (point_diff >= 180))
                i_xcase = 7;
            if ((point_diff < 270) && (point_diff >= 240))
                i_xcase = 9;
            if ((point_diff < 300) && (point_diff >= 270))
                i_xcase = 10;
            if ((point_diff < 330) && (point_diff >= 300))
                i_xcase = 11;
            if ((point_diff < 360) && (point_diff >= 330))
                i_xcase = 12;
            if ((point_diff < 390) && (point_diff >= 360))
                i_xcase = 13;
            if ((point_diff < 420) && (point_diff >= 390))
                i_xcase = 14;
            if ((point_diff < 450) && (point_diff >= 420))
                i_xcase = 15;
            if ((point_diff < 480) && (point_diff >= 450))
                i_xcase = 16;
            if ((point_diff < 510) && (point_diff >= 480))
                i_xcase = 17;

            // nextInt runs from 1 to i_xcase and activation happens when it lands on the middle
            // value i_mod or either neighbour; with i_xcase 17, i_mod is 9 and 8, 9 or 10
            // activate, a 3 in 17 chance, while i_xcase 4 gives i_mod 2 and activates on 1, 2 or
            // 3.
            int nextInt = new Random().nextInt(i_xcase) + 1;
            int i_mod = (i_xcase + 1) / 2;
            if (isNotActivate == true && (nextInt == i_mod-1 || nextInt == i_mod || nextInt == i_mod+1)) {
                isNotActivate = false; /* Activate */
            }
            if (point_val>=500.0f) {
                isNotActivate = false;
            }
        }

        // Runs after the random draw, so without a valid login the screen stays not activated
        // whatever the points or the draw gave.
        if (!LOGIN_OK) {
            isNotActivate = true;
        }

        noAds = settings.getBoolean("NOADS", false);
        bAntiWakelock = settings.getBoolean("bAntiWakelock", true);

        // An activated user gets noAds; the value is overwritten with true a little further down
        // in any case.
        if (!isNotActivate) {
            noAds = true;
        }

        // The GL view and renderer are only created on devices reporting OpenGL ES 2.0 or newer;
        // on others mGLView and mRenderer stay null.
        if (hasGLES20()) {
            // With the full_screen extra the window's fullscreen flag is set; the other branch
            // passes FLAG_KEEP_SCREEN_ON as the mask.
            if (full_screen)
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
            else
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            if (null != actionBar)
                actionBar.hide();

            // The renderer is linked both as mGLView.mRenderer and through setRenderer, then given
            // mUpdateHandler so its messages reach activity_handleMessage on the main thread.
            mGLView = new GLSurf(this);

            mRenderer =  new GLQuranPlay(this);
            mRenderer.locality = this.Locality;

            mGLView.mRenderer = mRenderer;
            mGLView.setRenderer(mRenderer);
            // Continuous mode redraws every frame, so changes made to the renderer's lists under
            // _mutex show up without an explicit render request.
            mGLView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
            mRenderer.mMsgHandler = this.mUpdateHandler;

            LinearLayout ll = (LinearLayout) findViewById(R.id.top_layout);
            RelativeLayout.LayoutParams params_gl = null;

            // The surface fills the top_layout container; the RelativeLayout params type is used
            // even though the parent is a LinearLayout.
            params_gl = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT,
                    RelativeLayout.LayoutParams.FILL_PARENT );

            ll.addView(mGLView, params_gl);
        }

        if (mRenderer!=null) {
            mRenderer.solatcalc = solatcalc;
        }

        /* Force no ads */
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.azan_back_gnd);

        // Ads are switched off unconditionally here, overriding the preference and activation
        // results computed above, and the ad view is disabled, hidden and taken out of
        // azan_back_gnd when present.
        noAds = true;
        AdView mAdView = (AdView) findViewById(R.id.adView1);
        if (mAdView != null) {
            mAdView.setEnabled(false);
            mAdView.setVisibility(View.GONE);
            View v = findViewById(R.id.adView1);
            if (rl != null) {
                rl.removeView(v);
            }
        }

        // A bright-screen wake lock keeps the display on while playback is shown; it is only
        // acquired in onResume.
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wl = powerManager.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "sign:DoNjfdhotDimScreen");


        // Queues a 203 message with the current sura's record so the header is drawn once the main
        // thread handles it, after onCreate has returned; a JSONException for an index past the
        // array is ignored.
        try {
            Message msg = new Message();
            msg.what = 203;
            msg.obj = sura_list.getJSONObject(suraID-1);
            mUpdateHandler.sendMessage(msg);
        } catch (JSONException e) {
        }
        // Copies the Friday auto-play preference onto the renderer; this line needs mRenderer to
        // have been created above.
        boolean bAutoJum = settings.getBoolean("AutoQuranJumaat", true);
        mRenderer.AutoQuranJumaat = bAutoJum;
        updateUI();
    }

    /**
     * Only the first press of BACK is handled, since getRepeatCount() is 0 only for the initial
     * event; it stops the PlayQuran service before closing the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            stopPlayer();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stops the PlayQuran service by explicit class intent; used by the back key and by the stop
     * button in message 330.
     */
    public void stopPlayer() {
        final Intent serviceIntent;
        serviceIntent = new Intent(this, PlayQuran.class);
        stopService(serviceIntent);
    }

    /**
     * Pauses GL drawing, releases the wake lock taken in onResume and unregisters the receiver,
     * which removes all four action filters registered on it in one call.
     */
    protected void onPause() {
        super.onPause();
        if (mGLView!=null)
            mGLView.onPause();
        wl.release();
        if (dataUpdateReceiver!=null)
            this.unregisterReceiver(dataUpdateReceiver);
    }

    /**
     * bPause is set after the superclass has destroyed the activity.
     */
    protected void onDestroy() {
        super.onDestroy();
        bPause = true;
    }

    /**
     * Resumes drawing and rebuilds the screen from shared preferences written by the service: stop
     * request, start and end times, current sura and verse, then redraws the header and, if the
     * service is running, the current ayah.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mGLView!=null)
            mGLView.onResume();

        // The receiver object is created once and then reused across every pause and resume cycle.
        if (dataUpdateReceiver == null) dataUpdateReceiver = new DataUpdateReceiver();
        wl.acquire();

        // Message 910 with a null bitmap adds a fresh random background entry on each resume.
        Message msg = new Message();
        msg.what = 910;
        msg.obj = null;
        mUpdateHandler.sendMessage(msg);

        /* Check for Stop Signal */
        IntentFilter filter = new IntentFilter(
                "QURAN_STOP");

        // From Android 13 (Tiramisu) the flag form registers the receiver as not exported, so
        // these four actions are received only from this app's own broadcasts.
        if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(dataUpdateReceiver, filter,Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(dataUpdateReceiver, filter);
        }

        filter = new IntentFilter(
                "PLAY_QURAN");
        if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(dataUpdateReceiver, filter,Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(dataUpdateReceiver, filter);
        }
        filter = new IntentFilter(
                "PLAY_TRANSLATION");
        if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(dataUpdateReceiver, filter,Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(dataUpdateReceiver, filter);
        }

        filter = new IntentFilter(
                "QURAN_PAUSE");
        if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(dataUpdateReceiver, filter,Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(dataUpdateReceiver, filter);
        }

        SharedPreferences my_settings = PreferenceManager.getDefaultSharedPreferences(this);
        boolean quran_stop = my_settings.getBoolean("QURAN_STOP", false);

        // A pending QURAN_STOP preference is consumed, reset to false and ends the screen without
        // restoring playback state.
        if (quran_stop) {
            SharedPreferences.Editor prefEditor = my_settings.edit();
            prefEditor.putBoolean("QURAN_STOP", false);
            prefEditor.commit();
            finish();
        } else {
            long pos = my_settings.getLong("PLAY_QURAN_START", 0);
            boolean play_quran = my_settings.getBoolean("PLAY_QURAN", true);
            // With PLAY_QURAN false the screen shows translation only, and play_duration is set to
            // the recorded play span minus the time since it ended, in whole seconds: start 0 s,
            // end 60 s and now 90 s give 60 - 30 = 30.
            if (!play_quran) {
                if (pos > 0) {
                    long end = my_settings.getLong("PLAY_QURAN_END", 0);
                    if (end > 0) {
                        float elasped = (end - pos)/1000;

                        elasped -= (System.currentTimeMillis()-end)/1000;
                        mRenderer.play_duration = elasped;
                    }
                }
                mRenderer.translation_only = true;
            } else {
                // In normal playback play_duration counts whole seconds since PLAY_QURAN_START, or
                // stays 0 when no start time is stored.
                mRenderer.translation_only = false;
                mRenderer.play_duration = 0.0f;
                if (pos > 0) {
                    mRenderer.play_duration = (System.currentTimeMillis() - pos)/1000;
                }
            }

            service_started = my_settings.getBoolean("QURAN_STARTED", false);
            // suraID is reloaded from preferences here, replacing the value set in onCreate, which
            // is why onCreate commits the launch extra first.
            suraID = my_settings.getInt("suraID", 1);

            int verseID = my_settings.getInt("VerseID", 0);

            /* Force Bismillah */
            if (!service_started) {
                // Before the service has started, verse -1 is forced so the opening placeholder is
                // shown instead of a stored verse.
                verseID = -1;
            }

            mRenderer.VerseID = verseID;
            mRenderer.suraID = suraID;

            // Resends the 203 header for the reloaded sura so the header matches the sura read
            // from preferences.
            try {
                Message msg2 = new Message();
                msg2.what = 203;
                msg2.obj = sura_list.getJSONObject(suraID - 1);
                mUpdateHandler.sendMessage(msg2);
            } catch (JSONException e) {
            }
            quran_play_started = true;
            if (!service_started) {
                Log.d("quran", "service not started");
            }  else {
                Log.d("quran", "service started");
            }

            // Only a running service has a real current verse, so the ayah text and translation
            // are fetched and posted as a one-element JSON array in message 202.
            if ( service_started ) {
                SQLiteDatabase db = mQuranDB.getReadableDB();
                String query = "Select AyahText from quran where DatabaseID='" + "1" +
                        "' and SuraID='" + suraID + "' " +
                        "and VerseID='" + verseID + "'";
                JSONObject xx = new JSONObject();
                try {
                    xx.put("quran", true);
                    xx.put("SuraID", suraID);
                    xx.put("AyahID", verseID);

                    // Positive verse ids read the Arabic text with DatabaseID 1; if no row
                    // matches, the object has no AyahText and message 202 draws an empty string.
                    if (verseID > 0) {
                        Cursor cursor = null;
                        cursor = db.rawQuery(query, null);
                        if (cursor.moveToFirst()) {
                            xx.put("AyahText", cursor.getString(cursor.getColumnIndex("AyahText")));
                        }
                        cursor.close();

                        // The translation uses DatabaseID lang_use; a missing row still posts 202
                        // with an empty Translation so the Arabic is drawn on its own.
                        cursor = db.rawQuery("Select AyahText from quran where DatabaseID='" + lang_use +
                                "' and SuraID='" + suraID + "' " +
                                "and VerseID='" + verseID + "'", null);
                        if (cursor.moveToFirst()) {
                            xx.put("Translation", cursor.getString(cursor.getColumnIndex("AyahText")));

                            Message msg2 = new Message();
                            msg2.what = 202;
                            JSONArray ja = new JSONArray();
                            ja.put(xx);
                            msg2.obj = ja;
                            mUpdateHandler.sendMessage(msg2);
                        } else {
                            xx.put("Translation", "");
                            Message msg2 = new Message();
                            msg2.what = 202;
                            JSONArray ja = new JSONArray();
                            ja.put(xx);
                            msg2.obj = ja;
                            mUpdateHandler.sendMessage(msg2);
                        }
                        cursor.close();
                    } else {
                        xx.put("AyahText", getResources().getString(R.string.bismillah));
                        Cursor cursor = null;
                        cursor = db.rawQuery("Select AyahText from quran where DatabaseID='" + lang_use +
                                "' and SuraID='1' " +
                                "and VerseID='1'", null);
                        if (cursor.moveToFirst()) {
                            xx.put("Translation", cursor.getString(cursor.getColumnIndex("AyahText")));

                            Message msg2 = new Message();
                            msg2.what = 202;
                            JSONArray ja = new JSONArray();
                            ja.put(xx);
                            msg2.obj = ja;
                            mUpdateHandler.sendMessage(msg2);
                        } else {
                            xx.put("Translation", "");
                            Message msg2 = new Message();
                            msg2.what = 202;
                            JSONArray ja = new JSONArray();
                            ja.put(xx);
                            msg2.obj = ja;
                            mUpdateHandler.sendMessage(msg2);
                        }
                        cursor.close();
                    }
                } catch (JSONException e) {
                }
            }
        }
    }

    /**
     * Called at the end of onCreate and by RefreshHandler for each refresh message.
     */
    public void updateUI() {
    }

    /**
     * Builds and shows a dialog of auto-play settings; every control writes its preference with
     * commit as soon as it changes, so there is no OK or cancel step and dismissing keeps all
     * changes.
     */
    public static void QuickSetting(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Quran - Auto Play");

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.auto_quran_setting, null);

        // The top switch of the auto_quran_setting layout controls the master QURAN_AUTO_PLAY
        // preference, defaulting to off.
        boolean quran_auto_play = settings.getBoolean("QURAN_AUTO_PLAY", false);

        Switch swt_notification = (Switch)view.findViewById(R.id.audio_notification);
        swt_notification.setChecked(quran_auto_play);
        swt_notification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor prefEditor = null;
                prefEditor = settings.edit();

                prefEditor.putBoolean("QURAN_AUTO_PLAY", isChecked); // all preferences in main activity level
                prefEditor.commit();
            }
        });

        // Each timed row below inflates the same quran_autoplay_duration layout into notify_list,
        // with its pre_notify view hidden, a labelled SeekBar for the duration and a switch for
        // enabling that time.
        LinearLayout ll = (LinearLayout) view.findViewById(R.id.notify_list);

        // Adding time
        View v0 = inflater.inflate(R.layout.quran_autoplay_duration, null);
        v0.findViewById(R.id.pre_notify).setVisibility(View.GONE);
        // The Tahajjud duration defaults to 25; the label shows the stored value in brackets, for
        // example "Tahajjud (25)".
        int i_val = settings.getInt("AutoQuranTahajjudDuration", 25);
        SeekBar sb = (SeekBar)v0.findViewById(R.id.seekBar2);
        sb.setProgress(i_val);
        TextView tv = (TextView)v0.findViewById(R.id.notify_id);
        tv.setText("Tahajjud" + " (" + String.valueOf(i_val) + ")");
        // The maximum is set before the change listener is attached, so building the row writes no
        // preference.
        sb.setMax(45);
        // The row view is stored as the SeekBar's tag so the shared listener code can find that
        // row's label again.
        sb.setTag(v0);
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor prefEditor = null;
                prefEditor = settings.edit();

                // Values under 10 are raised to 10; setProgress(10) calls this listener again with
                // 10, so a drag to 4 ends up storing 10.
                if (progress<10)
                    seekBar.setProgress(10);

                if (progress<10) progress = 10;

                TextView tv = (TextView)((View)seekBar.getTag()).findViewById(R.id.notify_id);
                tv.setText("Tahajjud" + " (" + String.valueOf(progress) + ")");
                prefEditor.putInt("AutoQuranTahajjudDuration", progress); // all preferences in main activity level
                prefEditor.commit();
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

        });

        // The per-time switch stores AutoQuranTahajjud, defaulting to off.
        Switch swt_notify = (Switch)v0.findViewById(R.id.notify);
        boolean notify_enabled = settings.getBoolean("AutoQuranTahajjud", false);
        swt_notify.setChecked(notify_enabled);
        swt_notify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor prefEditor = null;
                prefEditor = settings.edit();
                prefEditor.putBoolean("AutoQuranTahajjud", isChecked); // all preferences in main activity level
                prefEditor.commit();

            }
        });

        ll.addView(v0);

        // Adding Sahur
        View v0a = inflater.inflate(R.layout.quran_autoplay_duration, null);
        v0a.findViewById(R.id.pre_notify).setVisibility(View.GONE);
        // The Sahur row uses the same pattern with AutoQuranSahurDuration (default 25, range 10 to
        // 45) and the AutoQuranSahur switch.
        int i_vala = settings.getInt("AutoQuranSahurDuration", 25);
        SeekBar sba = (SeekBar)v0a.findViewById(R.id.seekBar2);
        sba.setProgress(i_vala);
        TextView tva = (TextView)v0a.findViewById(R.id.notify_id);
        tva.setText("Sahoor" + " (" + String.valueOf(i_vala) + ")");
        sba.setMax(45);
        sba.setTag(v0a);
        sba.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor prefEditor = null;
                prefEditor = settings.edit();

                if (progress<10)
                    seekBar.setProgress(10);

                if (progress<10) progress = 10;

                TextView tva = (TextView)((View)seekBar.getTag()).findViewById(R.id.notify_id);
                tva.setText("Sahoor" + " (" + String.valueOf(progress) + ")");
                prefEditor.putInt("AutoQuranSahurDuration", progress); // all preferences in main activity level
                prefEditor.commit();
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

        });

        Switch swt_notifya = (Switch)v0a.findViewById(R.id.notify);
        boolean notify_enableda = settings.getBoolean("AutoQuranSahur", false);
        swt_notifya.setChecked(notify_enableda);
        swt_notifya.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor prefEditor = null;
                prefEditor = settings.edit();
                prefEditor.putBoolean("AutoQuranSahur", isChecked); // all preferences in main activity level
                prefEditor.commit();

            }
        });

        ll.addView(v0a);

        // Adding Imsak
        View v0b = inflater.inflate(R.layout.quran_autoplay_duration, null);
        v0b.findViewById(R.id.pre_notify).setVisibility(View.GONE);
        // The Imsak row stores AutoQuranImsakDuration, defaulting to 15, with a maximum of 25 set
        // below.
        int i_valb = settings.getInt("AutoQuranImsakDuration", 15);
        SeekBar sbb = (SeekBar)v0b.findViewById(R.id.seekBar2);
        sbb.setProgress(i_valb);
        TextView tvb = (TextView)v0b.findViewById(R.id.notify_id);
        tvb.setText("Imsak" + " (" + String.valueOf(i_valb) + ")");
        sbb.setMax(25);
        sbb.setTag(v0b);
        sbb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor prefEditor = null;
                prefEditor = settings.edit();

                if (progress<10)
                    seekBar.setProgress(10);

                if (progress<10) progress = 10;

                TextView tvb = (TextView)((View)seekBar.getTag()).findViewById(R.id.notify_id);
                tvb.setText("Imsak" + " (" + String.valueOf(progress) + ")");
                prefEditor.putInt("AutoQuranImsakDuration", progress); // all preferences in main activity level
                prefEditor.commit();
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

        });

        Switch swt_notifyb = (Switch)v0b.findViewById(R.id.notify);
        boolean notify_enabledb = settings.getBoolean("AutoQuranImsak", false);
        swt_notifyb.setChecked(notify_enabledb);
        swt_notifyb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor prefEditor = null;
                prefEditor = settings.edit();
                prefEditor.putBoolean("AutoQuranImsak", isChecked); // all preferences in main activity level
                prefEditor.commit();

            }
        });

        ll.addView(v0b);

        // Adding Syuruk
        View v0c = inflater.inflate(R.layout.quran_autoplay_duration, null);
        v0c.findViewById(R.id.pre_notify).setVisibility(View.GONE);
        // The Syuruk row stores AutoQuranSyurukDuration with a stored default of 25 and a maximum
        // of 15 set below.
        int i_valc = settings.getInt("AutoQuranSyurukDuration", 25);
        SeekBar sbc = (SeekBar)v0c.findViewById(R.id.seekBar2);
        sbc.setProgress(i_valc);
        TextView tvc = (TextView)v0c.findViewById(R.id.notify_id);
        tvc.setText("Syuruk" + " (" + String.valueOf(i_valc) + ")");
        sbc.setMax(15);
        sbc.setTag(v0c);
        sbc.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor prefEditor = null;
                prefEditor = settings.edit();

                if (progress<10)
                    seekBar.setProgress(10);

                if (progress<10) progress = 10;

                TextView tvc = (TextView)((View)seekBar.getTag()).findViewById(R.id.notify_id);
                tvc.setText("Syuruk" + " (" + String.valueOf(progress) + ")");
                prefEditor.putInt("AutoQuranSyurukDuration", progress); // all preferences in main activity level
                prefEditor.commit();
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

        });

        Switch swt_notifyc = (Switch)v0c.findViewById(R.id.notify);
        boolean notify_enabledc = settings.getBoolean("AutoQuranSyuruk", false);
        swt_notifyc.setChecked(notify_enabledc);
        swt_notifyc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor prefEditor = null;
                prefEditor = settings.edit();
                prefEditor.putBoolean("AutoQuranSyuruk", isChecked); // all preferences in main activity level
                prefEditor.commit();

            }
        });

        ll.addView(v0c);

        // Adding Zohor
        View v1 = inflater.inflate(R.layout.quran_autoplay_duration, null);
        v1.findViewById(R.id.pre_notify).setVisibility(View.GONE);
        // The Zuhr row keeps its preference key spelled AutoQuranZohorDuration, default 15, up to
        // 45; the label text and key spelling differ.
        int i_val1 = settings.getInt("AutoQuranZohorDuration", 15);
        SeekBar sb1 = (SeekBar)v1.findViewById(R.id.seekBar2);
        sb1.setProgress(i_val1);
        TextView tv1 = (TextView)v1.findViewById(R.id.notify_id);
        tv1.setText("Zuhr" + " (" + String.valueOf(i_val1) + ")");
        sb1.setMax(45);
        sb1.setTag(v1);
        sb1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor prefEditor = null;
                prefEditor = settings.edit();

                if (progress<10)
                    seekBar.setProgress(10);

                if (progress<10) progress = 10;

                TextView tv1 = (TextView)((View)seekBar.getTag()).findViewById(R.id.notify_id);
                tv1.setText("Zuhr" + " (" + String.valueOf(progress) + ")");
                prefEditor.putInt("AutoQuranZohorDuration", progress); // all preferences in main activity level
                prefEditor.commit();
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

        });

        Switch swt_notify1 = (Switch)v1.findViewById(R.id.notify);
        boolean notify_enabled1 = settings.getBoolean("AutoQuranZohor", false);
        swt_notify1.setChecked(notify_enabled1);
        swt_notify1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor prefEditor = null;
                prefEditor = settings.edit();
                prefEditor.putBoolean("AutoQuranZohor", isChecked); // all preferences in main activity level
                prefEditor.commit();

            }
        });

        ll.addView(v1);

        // Adding Asar
        View v2 = inflater.inflate(R.layout.quran_autoplay_duration, null);
        v2.findViewById(R.id.pre_notify).setVisibility(View.GONE);
        // The Asr row uses AutoQuranAsarDuration, default 15, up to 45, plus the AutoQuranAsar
        // switch.
        int i_val2 = settings.getInt("AutoQuranAsarDuration", 15);
        SeekBar sb2 = (SeekBar)v2.findViewById(R.id.seekBar2);
        sb2.setProgress(i_val2);
        TextView tv2 = (TextView)v2.findViewById(R.id.notify_id);
        tv2.setText("Asr" + " (" + String.valueOf(i_val2) + ")");
        sb2.setMax(45);
        sb2.setTag(v2);
        sb2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor prefEditor = null;
                prefEditor = settings.edit();

                if (progress<10)
                    seekBar.setProgress(10);

                if (progress<10) progress = 10;

                TextView tv2 = (TextView)((View)seekBar.getTag()).findViewById(R.id.notify_id);
                tv2.setText("Asr" + " (" + String.valueOf(progress) + ")");
                prefEditor.putInt("AutoQuranAsarDuration", progress); // all preferences in main activity level
                prefEditor.commit();
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

        });

        Switch swt_notify2 = (Switch)v2.findViewById(R.id.notify);
        boolean notify_enabled2 = settings.getBoolean("AutoQuranAsar", false);
        swt_notify2.setChecked(notify_enabled2);
        swt_notify2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor prefEditor = null;
                prefEditor = settings.edit();
                prefEditor.putBoolean("AutoQuranAsar", isChecked); // all preferences in main activity level
                prefEditor.commit();

            }
        });

        ll.addView(v2);

        // Adding Magrib
        View v3 = inflater.inflate(R.layout.quran_autoplay_duration, null);
        v3.findViewById(R.id.pre_notify).setVisibility(View.GONE);
        // The Maghrib row uses AutoQuranMaghribDuration, default 15, up to 45.
        int i_val3 = settings.getInt("AutoQuranMaghribDuration", 15);
        SeekBar sb3 = (SeekBar)v3.findViewById(R.id.seekBar2);
        sb3.setProgress(i_val3);
        TextView tv3 = (TextView)v3.findViewById(R.id.notify_id);
        tv3.setText("Maghrib" + " (" + String.valueOf(i_val3) + ")");
        sb3.setMax(45);
        sb3.setTag(v3);
        sb3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor prefEditor = null;
                prefEditor = settings.edit();

                if (progress<10)
                    seekBar.setProgress(10);

                if (progress<10) progress = 10;

                TextView tv3 = (TextView)((View)seekBar.getTag()).findViewById(R.id.notify_id);
                tv3.setText("Maghrib" + " (" + String.valueOf(progress) + ")");
                prefEditor.putInt("AutoQuranMaghribDuration", progress); // all preferences in main activity level
                prefEditor.commit();
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

        });

        Switch swt_notify3 = (Switch)v3.findViewById(R.id.notify);
        boolean notify_enabled3 = settings.getBoolean("AutoQuranMaghrib", false);
        swt_notify3.setChecked(notify_enabled3);
        swt_notify3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor prefEditor = null;
                prefEditor = settings.edit();
                prefEditor.putBoolean("AutoQuranMaghrib", isChecked); // all preferences in main activity level
                prefEditor.commit();

            }
        });

        ll.addView(v3);

        // Adding Isya
        View v5 = inflater.inflate(R.layout.quran_autoplay_duration, null);
        v5.findViewById(R.id.pre_notify).setVisibility(View.GONE);
        // The Isya' row uses AutoQuranIsyakDuration with default 15 and a maximum of 25.
        int i_val5 = settings.getInt("AutoQuranIsyakDuration", 15);
        SeekBar sb5 = (SeekBar)v5.findViewById(R.id.seekBar2);
        sb5.setProgress(i_val5);
        TextView tv5 = (TextView)v5.findViewById(R.id.notify_id);
        tv5.setText("Isya'" + " (" + String.valueOf(i_val5) + ")");
        sb5.setMax(25);
        sb5.setTag(v5);
        sb5.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor prefEditor = null;
                prefEditor = settings.edit();

                if (progress<10)
                    seekBar.setProgress(10);

                if (progress<10) progress = 10;

                TextView tv5 = (TextView)((View)seekBar.getTag()).findViewById(R.id.notify_id);
                tv5.setText("Isya'" + " (" + String.valueOf(progress) + ")");
                prefEditor.putInt("AutoQuranIsyakDuration", progress); // all preferences in main activity level
                prefEditor.commit();
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

        });

        Switch swt_notify5 = (Switch)v5.findViewById(R.id.notify);
        boolean notify_enabled5 = settings.getBoolean("AutoQuranIsyak", false);
        swt_notify5.setChecked(notify_enabled5);
        swt_notify5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor prefEditor = null;
                prefEditor = settings.edit();
                prefEditor.putBoolean("AutoQuranIsyak", isChecked); // all preferences in main activity level
                prefEditor.commit();

            }
        });

        ll.addView(v5);

        // Adding Jumaat
        View v6 = inflater.inflate(R.layout.quran_autoplay_duration, null);
        v6.findViewById(R.id.pre_notify).setVisibility(View.GONE);
        // The Jumaat row defaults to 20 and its switch writes AutoQuranJumaat, the same preference
        // onCreate copies into mRenderer.AutoQuranJumaat.
        int i_val6 = settings.getInt("AutoQuranJumaatDuration", 20);
        SeekBar sb6 = (SeekBar)v6.findViewById(R.id.seekBar2);
        sb6.setProgress(i_val6);
        TextView tv6 = (TextView)v6.findViewById(R.id.notify_id);
        tv6.setText("Jumaat" + " (" + String.valueOf(i_val6) + ")");
        sb6.setMax(45);
        sb6.setTag(v6);
        sb6.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor prefEditor = null;
                prefEditor = settings.edit();

                if (progress<10)
                    seekBar.setProgress(10);

                if (progress<10) progress = 10;

                TextView tv6 = (TextView)((View)seekBar.getTag()).findViewById(R.id.notify_id);
                tv6.setText("Jumaat" + " (" + String.valueOf(progress) + ")");
                prefEditor.putInt("AutoQuranJumaatDuration", progress); // all preferences in main activity level
                prefEditor.commit();
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

        });

        Switch swt_notify6 = (Switch)v6.findViewById(R.id.notify);
        boolean notify_enabled6 = settings.getBoolean("AutoQuranJumaat", false);
        swt_notify6.setChecked(notify_enabled6);
        swt_notify6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor prefEditor = null;
                prefEditor = settings.edit();
                prefEditor.putBoolean("AutoQuranJumaat", isChecked); // all preferences in main activity level
                prefEditor.commit();

            }
        });

        ll.addView(v6);

        // Adding Friday
        View vx = inflater.inflate(R.layout.auto_quran_setting, null);
        // A second copy of auto_quran_setting is reused as a plain switch row, relabelled, for the
        // QURAN_AUTO_PLAY_FRIDAY preference.
        TextView txt_desc = (TextView)vx.findViewById(R.id.auto_play_desc);
        txt_desc.setText("Play specific sura on Friday.");
        boolean quran_friday = settings.getBoolean("QURAN_AUTO_PLAY_FRIDAY", false);

        Switch swt_friday = (Switch)vx.findViewById(R.id.audio_notification);
        swt_friday.setChecked(quran_friday);
        swt_friday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor prefEditor = null;
                prefEditor = settings.edit();

                prefEditor.putBoolean("QURAN_AUTO_PLAY_FRIDAY", isChecked); // all preferences in main activity level
                prefEditor.commit();
            }
        });

        ll.addView(vx);

        // Adding Jummmah specific
        View v7 = inflater.inflate(R.layout.auto_quran_specific_sura, null);
        // The auto_quran_specific_sura row pairs an enable switch with a text field for the sura
        // number to play.
        boolean notify_enabled7 = settings.getBoolean("AutoQuranJummaatSuraEnabled", false);
        Switch swt_notify7 = (Switch)v7.findViewById(R.id.notify_enabled);
        swt_notify7.setChecked(notify_enabled7);
        swt_notify7.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor prefEditor = null;
                prefEditor = settings.edit();

                prefEditor.putBoolean("AutoQuranJummaatSuraEnabled", isChecked); // all preferences in main activity level
                prefEditor.commit();
            }
        });
        TextView tv7 = (TextView)v7.findViewById(R.id.notify_id);
        tv7.setText("Jummaah");
        // The Friday sura number defaults to 67 and is shown as text for editing.
        int jum_sura = settings.getInt("AutoQuranJummaatSura", 67);
        final EditText editText1 = (EditText)v7.findViewById(R.id.notify);
        editText1.setText(String.valueOf(jum_sura));
        // The sura number is saved only when the field loses focus, so text still being typed when
        // the dialog closes without a focus change is not stored.
        editText1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    EditText et = (EditText)v;
                    try {
                        // Non-numeric input makes Integer.valueOf throw, the catch ignores it and
                        // the stored number is left unchanged; the value is not range-checked
                        // against the sura list.
                        int jum_sura = Integer.valueOf(et.getText().toString());
                        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                        SharedPreferences.Editor prefEditor = null;
                        prefEditor = settings.edit();
                        prefEditor.putInt("AutoQuranJummaatSura", jum_sura);
                        prefEditor.commit();
                    } catch (Exception e) {

                    }
                }
            }
        }) ;

        ll.addView(v7);

        // Adding Jummmah Tahajjud specific
        View v8 = inflater.inflate(R.layout.auto_quran_specific_sura, null);
        TextView tv8 = (TextView)v8.findViewById(R.id.notify_id);
        tv8.setText("Tahajjud");

        boolean notify_enabled8 = settings.getBoolean("AutoQuranJummaatTahajjudSuraEnabled", false);
        Switch swt_notify8 = (Switch)v8.findViewById(R.id.notify_enabled);
        swt_notify8.setChecked(notify_enabled8);
        swt_notify8.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor prefEditor = null;
                prefEditor = settings.edit();

                prefEditor.putBoolean("AutoQuranJummaatTahajjudSuraEnabled", isChecked); // all preferences in main activity level
                prefEditor.commit();
            }
        });
        // The second specific-sura row, labelled Tahajjud, stores its sura number under
        // AutoQuranJummaatTahajjudSura with default 36, using the same focus-loss saving.
        int jum_tahajjud = settings.getInt("AutoQuranJummaatTahajjudSura", 36);
        final EditText editText2 = (EditText)v8.findViewById(R.id.notify);
        editText2.setText(String.valueOf(jum_tahajjud));
        editText2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    EditText et = (EditText)v;

                    try {
                        int jum_tahajjud = Integer.valueOf(et.getText().toString());
                        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                        SharedPreferences.Editor prefEditor = null;
                        prefEditor = settings.edit();
                        prefEditor.putInt("AutoQuranJummaatTahajjudSura", jum_tahajjud);
                        prefEditor.commit();
                    } catch (Exception e) {

                    }
                }
            }
        }) ;

        ll.addView(v8);
        builder.setView(view);

        // The layout parameters object of the created window has its gravity set to top-left
        // before the dialog is shown.
        final AlertDialog alert = builder.create();
        WindowManager.LayoutParams wmlp = alert.getWindow().getAttributes();
        wmlp.gravity = Gravity.TOP | Gravity.LEFT;

        // BACK dismisses the dialog directly; returning false leaves the key event unconsumed.
        alert.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return false;
            }
        });

        alert.show();

    }


    /**
     * Divides the renderer's get_pixel result for value by mScreenWidth; message 202 uses it for
     * every margin and offset, so those numbers scale with the screen the renderer reports.
     */
    protected float readjust(float value) {
        return mRenderer.get_pixel(value) / mRenderer.mScreenWidth;
    }

    /**
     * Dispatches messages by what code: 330 taps, 910 background, 920 shared snapshot, 200
     * location, 203 sura header, 204 header resend, 201 hadith, 205 delayed reinit and 202 ayah
     * display; every renderer list change happens under _mutex.
     */
    protected void activity_handleMessage(Message msg) {
        // An exception from any branch is caught here and only its message is logged, so one bad
        // message leaves the screen as it was.
        try {
            // A tap on a textured button arrives as its TextureObject, and the branch is picked by
            // its id string.
            if ( msg.what==330 ) {
                /* Click Event */
                TextureObject txt = (TextureObject) msg.obj;
                Log.d("330", txt.id+ " display_mode:"+txt.display_mode);
                // Both zohor_auto and auto_play open the auto-play settings dialog; auto_play also
                // hides the renderer menu first.
                if (txt.id.equals("zohor_auto")) {
                    QuickSetting(this);
                } else if (txt.id.equals("auto_play")) {
                    mRenderer.menu_visible = false;
                    QuickSetting(this);
                } else if (txt.id.equals("share")) {
                    TextureObject tx1 = null;
                    mRenderer._mutex.lock();
                    mRenderer.menu_visible = false;
                    tx1 = mRenderer.sceneSprite.texture_list.get("share");
                    if (tx1 != null)
                        tx1.visible = false;

                    tx1 = mRenderer.sceneSprite.texture_list.get("menu");
                    if (tx1 != null)
                        tx1.visible = false;

                    tx1 = mRenderer.sceneSprite.texture_list.get("pause");
                    if (tx1 != null)
                        tx1.visible = false;

                    tx1 = mRenderer.sceneSprite.texture_list.get("stop");
                    if (tx1 != null)
                        tx1.visible = false;

                    tx1 = mRenderer.sceneSprite.texture_list.get("disp_mode");
                    if (tx1 != null)
                        tx1.visible = true;

                    tx1 = mRenderer.sceneSprite.texture_list.get("reset");
                    if (tx1 != null)
                        tx1.visible = false;

                    tx1 = mRenderer.sceneSprite.texture_list.get("Translation");
                    if (tx1 != null)
                        tx1.visible = false;

                    TextObject to1 = null;
                    to1 = mRenderer.tm.getObject("Translation_label");
                    if (to1!=null)
                        to1.visible = false;

                    to1 = mRenderer.tm.getObject("reset_label");
                    if (to1!=null)
                        to1.visible = false;

                    to1 = mRenderer.tm.getObject("share_label");
                    if (to1!=null)
                        to1.visible = false;

                    to1 = mRenderer.tm.getObject("menu_label");
                    if (to1!=null)
                        to1.visible = false;

                    to1 = mRenderer.tm.getObject("pause_label");
                    if (to1!=null)
                        to1.visible = false;

                    to1 = mRenderer.tm.getObject("stop_label");
                    if (to1!=null)
                        to1.visible = false;

                    TextObject date_label = mRenderer.tm.getObject("label");
                    if (date_label!=null)
                        date_label.visible = true;

                    // Snapshot is set while still holding the lock so the renderer sees the hidden
                    // controls and the flag together.
                    mRenderer.Snapshot = true;
                    mRenderer._mutex.unlock();
                } else if (txt.id.equals("stop")) {
                    Log.d("stop", "stop AzanPlayService");

                    stopPlayer();
                    finish();

                } else if (txt.id.equals("pause")) {
                    // Pause toggles renderer.paused and tells the service through a "pause" extra
                    // set to the new state, so renderer flag and service stay in step; the menu
                    // visibility is toggled too.
                    if (!mRenderer.paused) {
                        mRenderer.paused = true;
                        final Intent serviceIntent;
                        serviceIntent = new Intent(this, PlayQuran.class);
                        serviceIntent.putExtra("pause", true);
                        startService(serviceIntent);
                    } else {
                        mRenderer.paused = false;
                        final Intent serviceIntent;
                        serviceIntent = new Intent(this, PlayQuran.class);
                        serviceIntent.putExtra("pause", false);
                        startService(serviceIntent);

                    }
                    mRenderer.menu_visible = !mRenderer.menu_visible;
                } else if (txt.id.equals("menu")) {
                    // When the auto-play menu is open, the menu button closes it; otherwise it
                    // toggles the main menu.
                    if (mRenderer.autoplay_menu_visible)
                        mRenderer.autoplay_menu_visible = !mRenderer.autoplay_menu_visible;
                    else
                        mRenderer.menu_visible = !mRenderer.menu_visible;
                } else if (txt.id.equals("reset")) {
                    /* Reset */
                    final Intent serviceIntent;
                    // Reset asks the service to restart through a "reset" extra, then toggles the
                    // menu.
                    serviceIntent = new Intent(this, PlayQuran.class);
                    serviceIntent.putExtra("reset", true);
                    startService(serviceIntent);
                    mRenderer.menu_visible = !mRenderer.menu_visible;;
                }  else if (txt.id.equals("Translation")) {
                    /* Translation */
                    mRenderer.display_translation = !mRenderer.display_translation;
                    // The new display_translation value is saved so it persists for later
                    // sessions, and the menu is toggled closed or open.
                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
                    SharedPreferences.Editor prefEditor = null;
                    prefEditor = settings.edit();
                    prefEditor.putBoolean("display_translation", mRenderer.display_translation); // all preferences in main activity level
                    prefEditor.commit();
                    mRenderer.menu_visible = !mRenderer.menu_visible;;
                } else if (txt.id.equals("delay")) {
                    /* Delay */
                    mRenderer.delay_enabled = !mRenderer.delay_enabled;
                    // The delay toggle is saved the same way under delay_enabled.
                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
                    SharedPreferences.Editor prefEditor = null;
                    prefEditor = settings.edit();
                    prefEditor.putBoolean("delay_enabled", mRenderer.delay_enabled); // all preferences in main activity level
                    prefEditor.commit();
                    mRenderer.menu_visible = !mRenderer.menu_visible;;
                } else if (txt.id.equals("delay_info")) {
                    /* Go to next ayah */
                    if (mRenderer.isDelayed) {
                        // Only while the renderer reports a delay does a tap clear isDelayed and
                        // ask the service for the next ayah; otherwise the tap only vibrates.
                        mRenderer.isDelayed = false;
                        final Intent serviceIntent;
                        serviceIntent = new Intent(this, PlayQuran.class);
                        serviceIntent.putExtra("next_ayah", true);
                        startService(serviceIntent);
                    }
                }

                /* Vibrate one */
                vb.vibrate(150);

            }  else if (msg.what==910) {
                // A bitmap passed with 910 is recycled before the new background entry is built;
                // onResume sends it with null.
                Bitmap bit = (Bitmap) msg.obj;
                if (bit!=null) {
                    bit.recycle();
                }

                mRenderer._mutex.lock();
                BitmapTexture share_bit = new BitmapTexture(null, "");
                share_bit.y = 0;
                share_bit.x = 0;
                share_bit.w = 0;
                share_bit.h = 0;

                // The background is sized to fit a 600 by 800 area at the screen's aspect ratio; a
                // ratio of 0.5 gives h = 1200, which is clamped to 800 with w = 400, and s_x then
                // centres it at (600 - 400) / 2 = 100.
                float ratio = mRenderer.mScreenWidth / mRenderer.mScreenHeight;
                float h = (float) 600 / ratio;
                float w = 600;
                if ( h > 800) {
                    h = (float) 800;
                    w = (float) ratio * h;
                }

                share_bit.s_x = 0;
                if ( w < 600 ) {
                    share_bit.s_x = (600-w) / 2;
                }
                share_bit.s_y = 0;
                // When the fitted height is under 800 the source is centred vertically; a ratio of
                // 2 gives h = 300, w = 600 and s_y = 250.
                if ( h < 800 )
                    share_bit.s_y = (800-h) / 2;

                share_bit.s_w = w;
                share_bit.s_h = h;

                Log.d("quran", "Screen ration:"+ratio+" pic ratio:0.75 adjusted:"+w/h);

                share_bit.mode = 5;
                share_bit.z_order = -1;
                share_bit.color = new float[]{1.0f, 1.0f, 1.0f, 0.65f};
                share_bit.visible = true;

                // Ten bundled image names are chosen by a random draw from 0 to 9, with 9 taking
                // the default branch.
                share_bit.filename = "flower_blur";
                /* Use default image */
                int nextInt0 = new Random().nextInt(10);
                switch (nextInt0) {
                    case 0:
                        share_bit.filename = "flower_blur";
                        break;
                    case 1:
                        share_bit.filename = "senja";
                        break;
                    case 2:
                        share_bit.filename = "maple_leaf";
                        break;
                    case 3:
                        share_bit.filename = "water_drop";
                        break;
                    case 4:
                        share_bit.filename = "wilayah_mosque_2";
                        break;
                    case 5:
                        share_bit.filename = "masjid_wilayah_3";
                        break;
                    case 6:
                        share_bit.filename = "bamboo";
                        break;
                    case 7:
                        share_bit.filename = "green_wall";
                        break;
                    case 8:
                        share_bit.filename = "leaf_2";
                        break;
                    default:
                        share_bit.filename = "sandy_beach";
                        break;
                }

                String activity = "Sahur";
                // The draw here yields 1 to 9, and the chosen name is used as the key under
                // backgnd2 metadata to find a custom picture.
                switch (new Random().nextInt(9)+1) {
                    case 0:
                        activity = "Sahur";
                        break;
                    case 1:
                        activity = "Subuh";
                        break;
                    case 2:
                        activity = "Syuruk";
                        break;
                    case 3:
                        activity = "Dhuha";
                        break;
                    case 4:
                        activity = "Zohor";
                        break;
                    case 5:
                        activity = "Asar";
                        break;
                    case 6:
                        activity = "Maghrib";
                        break;
                    case 7:
                        activity = "Isyak";
                        break;
                    case 8:
                        activity = "Tahajjud";
                        break;
                    default:
                        activity = "Sahur";
                        break;
                }

                // Values 0, 3 or 5 out of 0 to 5 try the custom picture, a 3 in 6 chance;
                // otherwise the bundled image stays.
                int nextInt = new Random().nextInt(6);
                if  ( nextInt == 0 || nextInt == 3 || nextInt == 5) {
                    String path = mOpenHelper.get_meta_data("backgnd2", activity);
                    if (path.length() > 0) {
                        // Only the file name after the last slash is kept and looked up under
                        // uploads/ in the external path.
                        String img_type = path.substring(path.lastIndexOf("/") + 1);
                        File imgpath;
                        File def_imgpath;
                        def_imgpath = new File(path);
                        String upload_path = "uploads/" + img_type;
                        File ext_path = BravivexApplication.get_external_path();
                        imgpath = new File(ext_path, upload_path);
                        // When the external copy is missing, move2internal is called with the
                        // uploads path and the stored metadata path is updated only if the file
                        // then exists.
                        if (!imgpath.exists()) {
                            Log.d(tag, "not found imgpath:" + path);
                            BravivexApplication.move2internal(upload_path);
                            if (imgpath.exists()) {
                                mOpenHelper.save_meta_data("backgnd2", activity, imgpath.getAbsolutePath());
                            }
                        }

                        // The external copy is preferred and the stored path is the fallback; if
                        // neither exists the bundled name chosen above is kept.
                        File loadpath = imgpath.exists() ? imgpath : def_imgpath;
                        if (loadpath.exists()) {
                            share_bit.filename = upload_path;
                            Log.d(tag, "file:" + share_bit.filename);
                            share_bit.resource_file = false;
                        }
                    }
                }

                // This ServiceID identifies the background entry in bitmap_list, which the
                // renderer reads while _mutex is released just below.
                share_bit.ServiceID = "backgnd_img_1";
                share_bit.touch_filtered = false;
                mRenderer.bitmap_list.add(share_bit);

                mRenderer._mutex.unlock();

            } else if (msg.what==920) {
                /* Share Photo */
                Bitmap bit = (Bitmap) msg.obj;
                // Message 920 carries a captured bitmap; any earlier play_azan_share.png is
                // deleted, the bitmap written as full-quality PNG and the file opened in
                // ViewImageFull.
                File ext_path = BravivexApplication.get_external_path();
                File imgpath = new File(ext_path, "play_azan_share.png");

                if ( imgpath.exists() )
                    imgpath.delete();

                try {
                    FileOutputStream out = new FileOutputStream(imgpath);
                    bit.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    out.close();
                    Log.d("save", imgpath.getAbsolutePath());

                    Intent i = new Intent(this, ViewImageFull.class);
                    i.putExtra("url_link", imgpath.getAbsolutePath());
                    i.putExtra("whatsapp_only", false);
                    // The viewer receives the file path, whatsapp_only false and the profile user
                    // id read in onCreate.
                    i.putExtra("userid", userid);
                    startActivity(i);

                } catch (IOException e) {
                }

                // The bitmap is recycled after writing, even when the write failed and the
                // IOException was swallowed.
                bit.recycle();

                // Restores the menu and stop buttons and hides disp_mode and the date label,
                // undoing what the share tap changed.
                mRenderer._mutex.lock();
                TextureObject tx1 = null;
                tx1 = mRenderer.sceneSprite.texture_list.get("menu");
                if (tx1 != null)
                    tx1.visible = true;

                tx1 = mRenderer.sceneSprite.texture_list.get("stop");
                if (tx1 != null)
                    tx1.visible = true;

                tx1 = mRenderer.sceneSprite.texture_list.get("disp_mode");
                if (tx1 != null)
                    tx1.visible = false;

                TextObject to = mRenderer.tm.getObject("label");
                if (to!=null)
                    to.visible = false;

                mRenderer._mutex.unlock();
            } else if (msg.what==200) {
                // Message 200 pushes the current Locality to the renderer and asks it to rebuild
                // its location data.
                mRenderer.locality = Locality;
                mRenderer.gen_Location();
            }  else if (msg.what==203) {
                // Message 203 draws a sura record's arabic_text and transliteration centred on a
                // 600 by 800 ARGB_4444 bitmap, then adds two entries cropping each text block from
                // it.
                JSONObject json = (JSONObject)msg.obj;
                Bitmap bmp = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(bmp);

                // The Arabic uses the Uthmanic font asset at size 72 and the transliteration the
                // Montserrat asset at 32, both white with a dark shadow.
                Typeface font = Typeface.createFromAsset(getResources().getAssets(), "Fonts/UthmanicHafs1.otf");
                TextPaint sura = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                sura.setTypeface(font);

                String fontPath = "Fonts/Montserrat-Bold.ttf";
                int text_size = 72;

                sura.setColor(Color.WHITE);
                sura.setTextSize(text_size);
                sura.setShadowLayer(5F, 2f, 2f, Color.rgb(15, 15, 15));


                TextPaint sura2 = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                sura2.setTypeface(Typeface.createFromAsset(getResources().getAssets(), fontPath));
                sura2.setColor(Color.WHITE);
                text_size = 32;
                sura2.setTextSize(text_size);
                sura2.setShadowLayer(5f, 2f, 2f, Color.rgb(15, 15, 15));

                String arabic = json.optString("arabic_text");
                // Layouts are 596 pixels wide and drawn at a 2-pixel offset so the shadow stays
                // inside the 600-pixel bitmap; the transliteration is drawn directly under the
                // Arabic block.
                StaticLayout layout0 = new StaticLayout(arabic, sura, 600 - 4, Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0f, false);

                canvas.save();
                canvas.translate(2, 2);
                layout0.draw(canvas);
                canvas.restore();

                String translate = json.optString("transliteration");
                StaticLayout layout1 = new StaticLayout(translate, sura2, 600 - 4, Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0f, true);
                canvas.save();
                canvas.translate(2, layout0.getHeight()+2 );
                layout1.draw(canvas);
                canvas.restore();

                mRenderer._mutex.lock();
                BitmapTexture bit = new BitmapTexture(null, "");
                bit.bmp = bmp;
                bit.reinit = false;
                // Screen height of the header comes from the layout height times 0.75 divided by
                // 773.3333; a 200-pixel Arabic block gives about 0.194, and h1 keeps it for the
                // renderer.
                float h = layout0.getHeight() * 0.75f / 773.3333f;
                mRenderer.h1 = h;
                bit.x = 1.0f/60;
                bit.w = 58f/60;
                bit.h = h;
                // The header sits near the top: with h 0.194, y = 1 - 0.194 * 0.8, about 0.845.
                bit.y = 1-(bit.h*0.8f);
                bit.mode = 5;
                bit.s_x = 0.0f;
                // The source crop starts 6 pixels down and spans the Arabic block's height at full
                // 600-pixel width.
                bit.s_y = 6;
                bit.s_w = 600;
                bit.s_h = layout0.getHeight();
                bit.z_order = 1;
                bit.color = new float[]{1.0f, 1.0f, 1.0f, 0.85f};
                bit.visible = true;
                bit.resource_file = false;
                bit.filename = "quran_sura.png";
                bit.ServiceID = "quran_sura_1";
                bit.touch_filtered = false;

                mRenderer.bitmap_list.add(bit);

                BitmapTexture bit2 = new BitmapTexture(null, "");
                bit2.x = 1f/60;
                bit2.w = 58f/60;
                // The transliteration gets its own height the same way, stored in h2, and is
                // cropped from just below the Arabic block.
                h = layout1.getHeight() * 0.75f / 773.3333f;
                bit2.h = h;
                mRenderer.h2 = h;

                // Its y stacks it under the header: with both heights 0.194, y = 1 - 0.388 * 0.76,
                // about 0.705.
                bit2.y = 1-(bit2.h + bit.h)*0.76f;
                bit2.mode = 5;
                bit2.s_x = 0.0f;
                bit2.s_y = layout0.getHeight()+6;
                bit2.s_w = 600;
                bit2.s_h = layout1.getHeight();
                bit2.z_order = 1;
                bit2.color = new float[]{1.0f, 1.0f, 1.0f, 0.85f};
                bit2.visible = true;
                bit2.resource_file = false;
                bit2.filename = "quran_sura.png";
                bit2.ServiceID = "quran_sura_2";
                bit2.touch_filtered = false;
                bit2.reinit = false;
                mRenderer.bitmap_list.add(bit2);

                mRenderer._mutex.unlock();


            }else if (msg.what==204) {
                // Message 204 resends the header for the current suraID as a 203 message, so it is
                // drawn later in the queue.
                JSONObject jo = sura_list.getJSONObject(suraID-1);
                Message msg2 = new Message();
                msg2.what = 203;
                msg2.obj = jo;
                mUpdateHandler.sendMessage(msg2);
            } else if (msg.what==201) {
                // Mutiara Hadith
                String raw_hadith = ((String) msg.obj);
                // The Java literal matches a backslash followed by r, so escaped carriage returns
                // in the hadith text become spaces before the renderer splits it into lines.
                String hadith = raw_hadith.replace("\\r", " ");

                mRenderer.multiline = hadith;
                mRenderer.start_split = true;
                Log.d("text0", raw_hadith);

                // Greys out the next_hadith and bm_eng buttons and marks them touch_filtered;
                // next_hadith's logged flag is also cleared.
                TextureObject t3 = (TextureObject) mRenderer.sceneSprite.texture_list.get("next_hadith");
                if (t3!=null) {
                    t3.color = new float[]{0.75f, 0.75f, 0.75f, 0.55f};
                    t3.color2 = null;
                    t3.touch_filtered = true;
                    t3.logged = false;
                }

                TextureObject t2 = (TextureObject) mRenderer.sceneSprite.texture_list.get("bm_eng");
                if (t2 != null) {
                    t2.color = new float[]{0.75f, 0.75f, 0.75f, 0.55f};
                    t2.color2 = null;
                    t2.touch_filtered = true;
                }

            } else if (msg.what==205) {
                // Delay
                try {
                    // The 200 ms timer has a 500 ms interval, so it finishes without a tick and
                    // calls mRenderer.reinit on the main thread about 200 ms after message 205.
                    CountDownTimer mCountDownTimer = new CountDownTimer(200, 500) {
                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {
                            mRenderer.reinit();
                        }
                    };
                    mCountDownTimer.start();

                } catch (Exception e) {
                    String msgx = e.getMessage();
                    Log.d("error", msgx);
                }

            } else if ( msg.what == 202 ) {
                /* Display Quran */
                boolean display_translate = mRenderer.display_translation;

                // Translation-only mode always shows the translation, whatever the user's
                // display_translation choice.
                if (mRenderer.translation_only) {
                    display_translate = true;
                }

                try {
                    if (mRenderer!=null)
                        mRenderer.forced_quran = this.forced_quran;

                    // Expects a JSON array whose first object holds the ayah; entries without the
                    // "quran" key are skipped without drawing.
                    JSONArray ja = (JSONArray) msg.obj;
                    Float h;
                    Float w;

                    if (ja.getJSONObject(0).has("quran")) {

                        int ayah_id = ja.getJSONObject(0).optInt("AyahID");

                        // Until the service has started only the ayah id -1 placeholder is drawn;
                        // any other ayah returns early.
                        if ((!service_started) && (ayah_id != -1)) {
                            return;
                        }

                        // A landscape screen uses a 980 by 600 canvas and a portrait one 600 by
                        // 800; h and w carry these pixel sizes into every later height ratio.
                        if ( mRenderer.mScreenWidth > mRenderer.mScreenHeight ) {
                            h = 600f;
                            w = 980f;
                        } else {
                            h = 800f;
                            w = 600f;
                        }
                        float h_quran = h;
                        float w_quran = w;

                        Bitmap bmp = null;
                        Canvas canvas = null;
                        TextPaint quran = null;
                        int sura_id = ja.getJSONObject(0).optInt("SuraID");

                        String arabic = "";
                        // Arabic rendering is skipped entirely in translation-only mode, leaving
                        // bmp, canvas, quran and layoutx null for that path.
                        if (!mRenderer.translation_only) {
                            bmp = Bitmap.createBitmap((int) w_quran, (int) h_quran, Bitmap.Config.ARGB_4444);
                            canvas = new Canvas(bmp);

                            Typeface font = Typeface.createFromAsset(getResources().getAssets(), "Fonts/UthmanicHafs1.otf");
                            quran = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                            quran.setTypeface(font);
                            quran.setColor(Color.WHITE);

                            arabic = ja.getJSONObject(0).optString("AyahText");
                            // For ayah 1 of any sura after the first, a leading copy of the
                            // bismillah string plus one following character is cut off, but only
                            // when the text is longer than that string and starts with it.
                            if (ayah_id == 1 && sura_id > 1) {
                                /* Is Bismilah, remove it, we already add it */
                                String bismillah = getResources().getString(R.string.bismillah);

                                if (arabic.length() > bismillah.length()) {
                                    if (bismillah.equals(arabic.substring(0, bismillah.length())))
                                        arabic = arabic.substring(bismillah.length() + 1);
                                }
                            }
                        }

                        /* Left Right Top Bottom */
                        float LRTB_h = readjust(0.165f);
                        // Sura 2 ayah 282 gets smaller side and number margins and, without
                        // translation, a smaller top offset, giving that verse more room.
                        if (sura_id==2 && ayah_id==282) {
                            LRTB_h = readjust(0.08f);
                        }

                        float LRTB_w = LRTB_h - readjust(0.085f);

                        if (sura_id==2 && ayah_id==282) {
                            LRTB_w = LRTB_h - readjust(0.0175f);
                        }
                        float LRTB_1 = readjust(0.04f);
                        if (sura_id==2 && ayah_id==282) {
                            LRTB_1 = readjust(0.035f);
                        }

                        // page_left is the margin fraction times the canvas width and the Arabic
                        // layout gets the rest; a margin of 0.15 on 600 pixels gives 90 and a
                        // layout width of 510.
                        int page_left = (int)(LRTB_h * w_quran);
                        int page_right = (int) w_quran - page_left;
                        // no_h is the width budget in pixels for the ayah number: (LRTB_w -
                        // LRTB_1) times the canvas width.
                        float b_m = LRTB_w - LRTB_1;
                        float no_h = b_m*w_quran;

                        // The Arabic height limit is 302 pixels in landscape and 414 in portrait;
                        // without translation it grows by the vertical space freed when the top
                        // offset shrinks from readjust(0.35f) to quran_top_h plus readjust(0.03f).
                        float quran_h_limit = h;
                        if ( w>h ) {
                            quran_h_limit = 302;
                        } else {
                            quran_h_limit = 414;
                        }

                        float quran_top_h = readjust(0.35f);
                        if ( !display_translate ) {
                            quran_top_h = readjust(0.2f);
                            if (sura_id==2 && ayah_id==282) {
                                quran_top_h = readjust(0.04f);
                            }
                            quran_h_limit = quran_h_limit + (int)((readjust(0.35f) - (quran_top_h + readjust(0.03f)))* h);
                        }

                        StaticLayout layoutx = null;
                        if (!mRenderer.translation_only) {
                            // Shrinks the font from 78 in 0.5 steps until the layout fits the
                            // height limit; if even size 6 does not fit, the size-6 layout is
                            // kept.
                            for (float test_text_size = 78; test_text_size >= 6; test_text_size = test_text_size - 0.5f) {
                                quran.setTextSize(test_text_size);
                                quran.setShadowLayer(5F, 2f, 2f, Color.rgb(15, 15, 15));

                                layoutx = new StaticLayout(arabic, quran, page_right, Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0f, false);
                                if (layoutx.getHeight() <= quran_h_limit) break;
                            }
                        }


                        TextPaint english = null;
                        StaticLayout layouty = null;
                        if (display_translate) {
                            english = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                            english.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "Fonts/Montserrat-Bold.ttf"));
                            english.setColor(Color.WHITE);
                            english.setTextSize(26);
                            english.setShadowLayer(5F, 2f, 2f, Color.rgb(15, 15, 15));
                            // Translation height limits are 260 pixels beside Arabic or 570 alone
                            // in portrait, and 200 or 345 in landscape.
                            quran_h_limit = (!mRenderer.translation_only)?260:570;

                            if (w>h) {
                                quran_h_limit = (!mRenderer.translation_only)?200:345;
                            }
                            // The translation font is fitted the same way from 36 down to 10,
                            // keeping the size-10 layout if nothing fits.
                            for (float test_text_size = 36; test_text_size >= 10; test_text_size = test_text_size - 0.5f) {
                                english.setTextSize(test_text_size);
                                english.setShadowLayer(5F, 2f, 2f, Color.rgb(15, 15, 15));
                                // Real verses get a "(sura:ayah)" prefix, so sura 2 ayah 255
                                // starts "(2:255) "; the placeholder ids 0 and -1 show the text
                                // alone.
                                if (ayah_id > 0) {
                                    layouty = new StaticLayout("(" + sura_id + ":" + ayah_id + ") " + ja.getJSONObject(0).optString("Translation"), english, (int) w_quran - 4, Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0f, true);
                                } else {
                                    layouty = new StaticLayout(ja.getJSONObject(0).optString("Translation"), english, (int) w_quran - 4, Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0f, true);
                                }
                                if (layouty.getHeight() <= quran_h_limit)
                                    break;
                            }
                        }

                        float tl_y = 0.0f;
                        float tr_x = 0.0f;

                        tl_y = (float) quran_top_h;
                        tr_x = 0.5f;

                        // Without translation the Arabic block is centred in the space above the
                        // bottom margin: if readjust(0.131f) is 0.1 and the block is 300 of 800
                        // pixels, tl_y = (0.9 - 0.375) / 2 = 0.2625.
                        if (!display_translate) {
                            tl_y = ((1.0f - readjust(0.131f)) - layoutx.getHeight() / h) / 2.0f;
                        } else {
                            // With translation, both blocks are centred together and tl_y is
                            // offset by the translation height, since the translation is placed
                            // directly above tl_y.
                            if (!mRenderer.translation_only)
                                tl_y = (layouty.getHeight()) / h + ((1.0f - readjust(0.131f)) - (layoutx.getHeight() + layouty.getHeight()) / h) / 2.0f;
                        }

                        // Translation-only mode centres the translation alone, using a doubled
                        // bottom margin in landscape, and clamps a negative tl_y to 0.
                        if (mRenderer.translation_only) {
                            if (w > h) {
                                tl_y = (layouty.getHeight()) / h + ((1.0f - readjust(0.262f)) - (layouty.getHeight()) / h) / 2.0f;

                            } else {
                                tl_y = (layouty.getHeight()) / h + ((1.0f - readjust(0.131f)) - (layouty.getHeight()) / h) / 2.0f;
                            }
                            if (tl_y < 0)
                                tl_y = 0;
                        }

                        float n_x = 0.0f;
                        float n2_x = 0.0f;
                        float n2_y = 0.0f;
                        float n2_w = 0.0f;
                        float last_tl = 0.0f;
                        StaticLayout layout2 = null;

                        if (!mRenderer.translation_only) {
                            canvas.save();
                            // The Arabic layout is centred horizontally on the canvas; the number
                            // layout is then drawn at the left, just below it, on the same bitmap.
                            float offset = (float) (w_quran - layoutx.getWidth()) / 2.0f;
                            canvas.translate(offset, 2);
                            layoutx.draw(canvas);
                            // Each ASCII digit of the ayah id is mapped to its Arabic-Indic form
                            // by subtracting 48, the code of '0', so ayah 12 becomes '١' then '٢';
                            // other characters such as a minus sign pass through.
                            char[] myDigits = {'٠', '١', '٢', '٣', '٤', '٥', '٦', '٧', '٨', '٩'};

                            StringBuilder sb = new StringBuilder();

                            String emirp = String.valueOf(ayah_id);

                            // To iterate through all the characters.
                            for (int i = 0; i < emirp.length(); i++) {
                                // Check if the character at index i is a number.
                                if (Character.isDigit(emirp.charAt(i))) {
                                    sb.append(myDigits[(int) emirp.charAt(i) - 48]);
                                } else {
                                    sb.append(emirp.charAt(i));
                                }
                            }

                            String myString = sb.toString();

                            TextPaint quran2 = new TextPaint(Paint.ANTI_ALIAS_FLAG);

                            quran2.setColor(Color.WHITE);

                            // The number font starts at 52 and shrinks until its first line is
                            // narrower than no_h, keeping size 6 if nothing is narrow enough.
                            for (float test_text_size = 52f; test_text_size >= 6; test_text_size = test_text_size - 0.5f) {
                                quran2.setTextSize(test_text_size);
                                quran2.setShadowLayer(5F, 2f, 2f, Color.rgb(15, 15, 15));

                                layout2 = new StaticLayout(myString, quran2, 250, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0f, false);
                                if (layout2.getLineWidth(0) < no_h) break;
                            }

                            // n_x puts the number left of the centred last Arabic line: half that
                            // line's width as a fraction of the canvas plus the margin is taken
                            // from 0.5 and clamped at 0.
                            n_x = (float) layoutx.getLineWidth(layoutx.getLineCount() - 1) / (w_quran * 2.0f) + (LRTB_w + readjust(0.016f));
                            n_x = 0.5f - n_x;
                            if (n_x<0) n_x = 0;
                            n2_w = (float) mRenderer.mScreenWidth * LRTB_w / (float) mRenderer.mScreenHeight;
                            // last_tl is the vertical middle of one Arabic line minus 20 pixels,
                            // as a fraction of h, measured from tl_y.
                            last_tl = tl_y + (layoutx.getHeight() / layoutx.getLineCount() / 2f -20)/h;
                            n2_y = last_tl;
                            n2_x = tr_x - (float) layoutx.getLineWidth(layoutx.getLineCount() - 1) / (w_quran * 2.0f);
                            n2_x = n2_x - (LRTB_w + readjust(0.016f));

                            if ( n2_x < 0.0f )
                                n2_x = 0.0f;

                            // The end marker is shown only for real verses; ids 0 and -1 hide it.
                            TextureObject t3 = (TextureObject) mRenderer.sceneSprite.texture_list.get("end");
                            if (t3 != null) {
                                t3.visible = true;
                                if (ayah_id <= 0)
                                    t3.visible = false;
                            }

                            canvas.restore();

                            canvas.save();
                            canvas.translate(2, layoutx.getHeight() + 2);
                            layout2.draw(canvas);
                            canvas.restore();
                        }

                        // The number's position and size fields are written before the lock is
                        // taken; the rest of the renderer updates below happen under _mutex.
                        mRenderer.num_xx = n2_x;
                        mRenderer.num_yy = n2_y;
                        mRenderer.num_hh = n2_w;
                        mRenderer.num_ww = LRTB_w;

                        mRenderer._mutex.lock();

                        // Copies the renderer's screen size into tm and sceneSprite before new
                        // entries are added.
                        if (mRenderer.tm != null) {
                            mRenderer.tm.mScreenHeight = mRenderer.mScreenHeight;
                            mRenderer.tm.mScreenWidth = mRenderer.mScreenWidth;
                        }

                        if (mRenderer.sceneSprite != null) {
                            mRenderer.sceneSprite.mScreenHeight = mRenderer.mScreenHeight;
                            mRenderer.sceneSprite.mScreenWidth = mRenderer.mScreenWidth;
                        }

                        if (!mRenderer.translation_only) {
                            float bmp_multiplier = h;
                            // The Arabic block is split into top and bottom halves and left and
                            // right halves, each half-height as a fraction of h.
                            float half_bmp_h = layoutx.getHeight()/bmp_multiplier/2f;

                            /* Part 1 */
                            BitmapTexture bit1a = new BitmapTexture(null, "");
                            // Only this first entry carries bmp; the other three and the number
                            // entry share the filename quran_capture.png and set no bitmap of
                            // their own.
                            bit1a.bmp = bmp;
                            bit1a.y = tl_y + readjust(0.01f);
                            bit1a.x = -0.5f;
                            bit1a.w = 0.5f;
                            bit1a.h = half_bmp_h ;
                            bit1a.mode = 5;
                            bit1a.s_x = 0.0f;
                            // The upper entry crops the lower half of the layout and the lower
                            // entry (s_y 2) crops the upper half.
                            bit1a.s_y = (float)layoutx.getHeight()/2+2;
                            bit1a.s_w = w_quran/2f;
                            bit1a.s_h = layoutx.getHeight()/2f;
                            bit1a.z_order = 1;
                            bit1a.color = new float[]{1.0f, 1.0f, 1.0f, 0.85f};
                            bit1a.visible = true;
                            bit1a.resource_file = false;
                            bit1a.filename = "quran_capture.png";
                            bit1a.ServiceID = "quran_capture_1_1";
                            bit1a.touch_filtered = false;
                            bit1a.reinit = false;
                            mRenderer.bitmap_list.add(bit1a);

                            /* Part 1b */
                            BitmapTexture bit1b = new BitmapTexture(null, "");
                            bit1b.y = tl_y + readjust(0.01f) + half_bmp_h;
                            bit1b.x = -0.5f;
                            bit1b.w = 0.5f;
                            bit1b.h = half_bmp_h;
                            bit1b.mode = 5;
                            bit1b.s_x = 0.0f;
                            bit1b.s_y = (float)2;
                            bit1b.s_w = w_quran/2f;
                            bit1b.s_h = layoutx.getHeight()/2f;
                            bit1b.z_order = 1;
                            bit1b.color = new float[]{1.0f, 1.0f, 1.0f, 0.85f};
                            bit1b.visible = true;
                            bit1b.resource_file = false;
                            bit1b.filename = "quran_capture.png";
                            bit1b.ServiceID = "quran_capture_1_2";
                            bit1b.touch_filtered = false;
                            bit1b.reinit = false;
                            mRenderer.bitmap_list.add(bit1b);

                            /* Part 2 */
                            BitmapTexture bit2a = new BitmapTexture(null, "");
                            bit2a.y = tl_y + readjust(0.01f);
                            // The right-half entries crop from s_x w/2 and are given x 1.0, while
                            // the left-half entries are given x -0.5.
                            bit2a.x = +1.0f;
                            bit2a.w = 0.5f;
                            bit2a.h = half_bmp_h;
                            bit2a.mode = 5;
                            bit2a.s_x = w_quran/2f;
                            bit2a.s_y = (float)layoutx.getHeight()/2 + 2;
                            bit2a.s_w = w_quran/2f;
                            bit2a.s_h = layoutx.getHeight()/2f;
                            bit2a.z_order = 1;
                            bit2a.color = new float[]{1.0f, 1.0f, 1.0f, 0.85f};
                            bit2a.visible = true;
                            bit2a.resource_file = false;
                            bit2a.filename = "quran_capture.png";
                            bit2a.ServiceID = "quran_capture_2_1";
                            bit2a.touch_filtered = false;
                            bit2a.reinit = false;
                            mRenderer.bitmap_list.add(bit2a);

                            /* Part 2b */
                            BitmapTexture bit2b = new BitmapTexture(null, "");
                            bit2b.y = tl_y + readjust(0.01f) + half_bmp_h;
                            bit2b.x = +1.0f;
                            bit2b.w = 0.5f;
                            bit2b.h = half_bmp_h;
                            bit2b.mode = 5;
                            bit2b.s_x = w_quran/2f;
                            bit2b.s_y = (float)2;
                            bit2b.s_w = w_quran/2f;
                            bit2b.s_h = layoutx.getHeight()/2f;
                            bit2b.z_order = 1;
                            bit2b.color = new float[]{1.0f, 1.0f, 1.0f, 0.85f};
                            bit2b.visible = true;
                            bit2b.resource_file = false;
                            bit2b.filename = "quran_capture.png";
                            bit2b.ServiceID = "quran_capture_2_2";
                            bit2b.touch_filtered = false;
                            bit2b.reinit = false;
                            mRenderer.bitmap_list.add(bit2b);

                            // The number entry crops the first line of layout2 from the bitmap,
                            // starting 2 pixels in and just below the Arabic block plus its top
                            // padding, with the padding removed from its height.
                            BitmapTexture bit3 = new BitmapTexture(null, "");
                            bit3.s_x = 2.0f;
                            bit3.s_y = (float)layoutx.getHeight()+2+layout2.getTopPadding();
                            bit3.s_w = layout2.getLineWidth(0);
                            bit3.s_h = layout2.getHeight()-layout2.getBottomPadding()-layout2.getTopPadding();

                            // num_w and num_h are the number's size as fractions of the canvas;
                            // num_x centres it on the margin next to n_x.
                            mRenderer.num_w = layout2.getLineWidth(0)/w_quran;
                            mRenderer.num_h = layout2.getHeight()/h;

                            mRenderer.num_x = n_x + (LRTB_w)/2f - mRenderer.num_w/2;

                            // num_y centres it vertically on n2_w around last_tl and moves it up
                            // by 3.5 pixels' worth.
                            mRenderer.num_y = last_tl + n2_w/2 - mRenderer.num_h/2 - 3.5f/h;

                            bit3.color = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
                            bit3.mode = 5;
                            bit3.z_order = 2;
                            bit3.visible = true;
                            // The number stays hidden for the placeholder ids 0 and -1, matching
                            // the end marker.
                            if (ayah_id <= 0)
                                bit3.visible = false;
                            bit3.resource_file = false;
                            bit3.filename = "quran_capture.png";
                            bit3.ServiceID = "numeric";
                            bit3.touch_filtered = false;
                            bit3.reinit = false;
                            mRenderer.bitmap_list.add(bit3);
                        }

                        if (display_translate) {
                            // The translation is drawn on a new bitmap of the same canvas size, so
                            // the Arabic bitmap held by the entries above is left untouched.
                            bmp = Bitmap.createBitmap((int) w_quran, (int) h_quran, Bitmap.Config.ARGB_4444);
                            canvas = new Canvas(bmp);
                            canvas.save();
                            canvas.translate(2, 2);
                            layouty.draw(canvas);
                            canvas.restore();

                            float bmp_multiplier = h;

                            BitmapTexture bit = new BitmapTexture(null, "");
                            bit.bmp = bmp;
                            bit.reinit = false;
                            bit.h = (float)layouty.getHeight()/bmp_multiplier;
                            // The translation entry ends exactly at tl_y, putting it directly
                            // above the Arabic block, and spans nearly the full width with a
                            // 2-pixel left inset.
                            bit.y = tl_y - bit.h;
                            bit.x = 2.0f/w_quran;
                            bit.w = (w_quran - 20)/ w_quran;
                            bit.mode = 5;
                            bit.s_x = 0.0f;
                            bit.s_y = 2;
                            bit.s_w = w_quran;
                            bit.s_h = layouty.getHeight();
                            bit.z_order = 2;
                            // The translation is tinted with a fixed opaque color, unlike the 0.85
                            // alpha white used for the Arabic parts.
                            bit.color = new float[]{0.9529412f,0.85490197f,0.09411765f, 1.0f};
                            bit.visible = true;
                            bit.resource_file = false;
                            bit.filename = "quran_translate.png";
                            bit.ServiceID = "quran_translate";
                            bit.touch_filtered = false;
                            bit.reinit = false;
                            mRenderer.bitmap_list.add(bit);
                        }

                        mRenderer._mutex.unlock();

                        // display_translate is written after the lock is released, so the renderer
                        // can read it before or after seeing the new entries.
                        mRenderer.display_translate = display_translate;

                    }
                } catch (JSONException e) {
                }

                Log.d("dimen202", "w:" + mRenderer.mScreenWidth + " h:" + mRenderer.mScreenHeight);

            }
        }
        catch (Exception e) {
            String msgx = e.getMessage();
            Log.d("error", msgx);
        }
    }
    /**
     * Handles the service's broadcasts: QURAN_STOP closes the screen, while PLAY_QURAN and
     * PLAY_TRANSLATION carry the sura and verse to display and lead to messages 203 and 202.
     */
    private class DataUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ( (intent.getAction().equals("QURAN_STOP")) ) {
                finish();
            } else if ( (intent.getAction().equals("PLAY_QURAN")) || (intent.getAction().equals("PLAY_TRANSLATION")) ) {
                // Missing extras default to sura 1 and verse 0, which shows the bismillah
                // placeholder.
                int new_Sura = intent.getIntExtra("suraID", 1);
                int new_Verse = intent.getIntExtra("VerseID", 0);
                Log.d(tag, "playQuran suraID:"+new_Sura+" VerseID:"+new_Verse);
                mRenderer.VerseID = new_Verse;
                mRenderer.suraID = new_Sura;

                // PLAY_TRANSLATION switches to translation-only mode; PLAY_QURAN leaves it and
                // resets play_duration to 0.
                if (intent.getAction().equals("PLAY_TRANSLATION")) {
                    mRenderer.translation_only = true;
                } else {
                    mRenderer.translation_only = false;
                    mRenderer.play_duration = 0.0f;
                }

                intent.getBooleanExtra("isPaused", false);
                // The delay flag from the service decides whether a delay_info tap in message 330
                // asks for the next ayah.
                mRenderer.isDelayed = intent.getBooleanExtra("isDelayed", false);
                service_started = true;
                // Once playing, the header is redrawn only when a verse of 0 or more arrives for a
                // different sura; otherwise the header for the current suraID is always sent and
                // playback is marked started.
                if ( quran_play_started && (new_Verse>=0) ) {
                    if (new_Sura != suraID) {
                        suraID = new_Sura;
                        JSONObject jo = null;
                        try {
                            jo = sura_list.getJSONObject(suraID - 1);
                            Message msg2 = new Message();
                            msg2.what = 203;
                            msg2.obj = jo;
                            mUpdateHandler.sendMessage(msg2);
                        } catch (JSONException e) {
                        }
                    }
                } else {
                    if (new_Sura != suraID) {
                        suraID = new_Sura;
                    }

                    JSONObject jo = null;
                    try {
                        jo = sura_list.getJSONObject(suraID - 1);
                        Message msg2 = new Message();
                        msg2.what = 203;
                        msg2.obj = jo;
                        mUpdateHandler.sendMessage(msg2);
                    } catch (JSONException e) {
                    }

                    quran_play_started = true;
                }

                // The same three cases as onResume are built here, keyed on new_Verse: below 0,
                // above 0, or 0.
                SQLiteDatabase db = mQuranDB.getReadableDB();
                JSONObject xx = new JSONObject();
                try {
                    xx.put("quran", true);
                    xx.put("SuraID", suraID);
                    xx.put("AyahID", new_Verse);

                    if ( new_Verse<0 ) {
                        // A negative verse shows the auzubillah string with the translation of
                        // sura 1 verse 0, or the seek_refuge string when that row is missing.
                        xx.put("AyahText", getResources().getString(R.string.auzubillah));
                        Cursor cursor = db.rawQuery("Select AyahText from quran where DatabaseID='" + lang_use +
                                "' and SuraID='1' " +
                                "and VerseID='0'", null);

                        if (cursor.moveToFirst()) {
                            xx.put("Translation", cursor.getString(cursor.getColumnIndex("AyahText")));

                            Message msg = new Message();
                            msg.what = 202;
                            JSONArray ja = new JSONArray();
                            ja.put(xx);
                            msg.obj = ja;
                            mUpdateHandler.sendMessage(msg);
                        } else {
                            xx.put("Translation", getResources().getString(R.string.seek_refuge));
                            Message msg = new Message();
                            msg.what = 202;
                            JSONArray ja = new JSONArray();
                            ja.put(xx);
                            msg.obj = ja;
                            mUpdateHandler.sendMessage(msg);
                        }
                        cursor.close();
                    } else if ( new_Verse>0 ) {
                        // Positive verses use DatabaseID 1 for Arabic and lang_use for the
                        // translation; missing rows leave AyahText absent or Translation empty.
                        Cursor cursor = null;
                        cursor = db.rawQuery("Select AyahText from quran where DatabaseID='" + "1" +
                                "' and SuraID='" + suraID + "' " +
                                "and VerseID='" + new_Verse + "'", null);
                        if (cursor.moveToFirst()) {
                            xx.put("AyahText", cursor.getString(cursor.getColumnIndex("AyahText")));
                        }
                        cursor.close();

                        cursor = db.rawQuery("Select AyahText from quran where DatabaseID='" + lang_use +
                                "' and SuraID='" + suraID + "' " +
                                "and VerseID='" + new_Verse + "'", null);
                        if (cursor.moveToFirst()) {
                            xx.put("Translation", cursor.getString(cursor.getColumnIndex("AyahText")));

                            Message msg = new Message();
                            msg.what = 202;
                            JSONArray ja = new JSONArray();
                            ja.put(xx);
                            msg.obj = ja;
                            mUpdateHandler.sendMessage(msg);
                        } else {
                            xx.put("Translation", "");
                            Message msg = new Message();
                            msg.what = 202;
                            JSONArray ja = new JSONArray();
                            ja.put(xx);
                            msg.obj = ja;
                            mUpdateHandler.sendMessage(msg);
                        }
                        cursor.close();
                    } else {
                        // Verse 0 shows the bismillah string with the translation of sura 1 verse
                        // 1 in the chosen language.
                        xx.put("AyahText", getResources().getString(R.string.bismillah));
                        Cursor cursor = null;
                        cursor = db.rawQuery("Select AyahText from quran where DatabaseID='" + lang_use +
                                "' and SuraID='1' " +
                                "and VerseID='1'", null);
                        if (cursor.moveToFirst()) {
                            xx.put("Translation", cursor.getString(cursor.getColumnIndex("AyahText")));

                            Message msg = new Message();
                            msg.what = 202;
                            JSONArray ja = new JSONArray();
                            ja.put(xx);
                            msg.obj = ja;
                            mUpdateHandler.sendMessage(msg);
                        } else {
                            xx.put("Translation", "");
                            Message msg = new Message();
                            msg.what = 202;
                            JSONArray ja = new JSONArray();
                            ja.put(xx);
                            msg.obj = ja;
                            mUpdateHandler.sendMessage(msg);
                        }
                        cursor.close();
                    }



                } catch (JSONException e) {
                }
            }
        }
    }

    /**
     * Compares the device's required OpenGL ES version, which keeps the major version in the upper
     * 16 bits, against 0x20000, meaning ES 2.0 or newer.
     */
    private boolean hasGLES20() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        return info.reqGlEsVersion >= 0x20000;
    }

    /**
     * Fetches a hadith or Quran reply from the download server off the main thread and forwards it
     * to UpdateHandler as message 201 or 202.
     */
    class AsyncDemo extends AsyncTask<Context, ProgressBar, JSONArray> {
        Boolean cancelTask = true; //Must be true since it will terminate the AsyncTask
        @Override
        protected JSONArray doInBackground(Context... params) {
            // The URL combines download_svr, the apps/getnew_hadith.php path and the translation
            // DatabaseID, then adds a language parameter from prefEnglish and forced_quran=1 once
            // forced_quran is set.
            String url_link = download_svr+"apps/getnew_hadith.php?quran=1&translation="+String.valueOf(lang_use);

            String lang = "";
            if (prefEnglish)
                lang = "&lang=eng";
            else
                lang = "&lang=bm";

            if ( forced_quran ) {
                lang += "&forced_quran=1";
            }

            Log.d("WS", url_link+lang);
            JSONArray json = JSONfunctions.getJSONfromURL(url_link+lang);

            return json;
        }
        /**
         * A null or empty reply does nothing, so no message is posted and the screen keeps its
         * current text.
         */
        protected void onPostExecute(JSONArray result) {
            try {
                if (result == null || (result.length() <= 0)) {
                    return;
                }

                // A "mutiara" entry is saved to metadata, read back, Base64-decoded with OBase64
                // and turned into a UTF-8 string for message 201.
                if ((result.getJSONObject(0).has("mutiara"))) {
                    mOpenHelper.save_meta_data("mutiara","hadith", result.getJSONObject(0).getString("mutiara"));

                    String hadith = mOpenHelper.get_meta_data("mutiara", "hadith");
                    try {
                        byte[] data = OBase64.decode(hadith, 0);
                        hadith = new String(data, "UTF-8");

                        Message msg = new Message();
                        msg.what = 201;
                        msg.obj = hadith;
                        mUpdateHandler.sendMessage(msg);
                        return;
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                } else {
                    /* Quran */
                    forced_quran = true;
                    // Any other reply is treated as Quran data and passed whole to message 202,
                    // which draws it only if its first object holds the "quran" key.
                    Message msg = new Message();
                    msg.what = 202;
                    msg.obj = result;
                    mUpdateHandler.sendMessage(msg);
                }

            } catch (JSONException e) {
            }
        }

        protected void stopIt () {
            cancelTask = false;
        }
    }

}
