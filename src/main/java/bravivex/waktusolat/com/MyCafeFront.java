/*
 * Runs the main screen of a prayer-time app inside a baseScroller: a header column holds the
 * prayer clock, a week of prayer times, a Hijri calendar, upcoming Hijri dates and server-pushed
 * ayah, hadith and message cards, followed by nearby-venue strips and a timeline of posts cached
 * in the TIME_LINES table. getUrl builds each numbered server request and leaves its query in
 * querystr. onPreAction, InsertItems and onPostAction consume the reply and often start the next
 * task. LocationChanged decides which request runs first. In bitmap mode RefreshHandler repaints
 * the clock through updateUI; with opengl set, a GLSurf renderer draws it instead.
 */
package bravivex.waktusolat.com;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.http.HttpResponseCache;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.bravivex.lib.ChkServer;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.GLClockDesign;
import com.bravivex.lib.GLSurf;
import com.bravivex.lib.MyScrollView;
import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.baseScroller;
import com.ixremex.lib.HijriCalendar;
import com.ixremex.lib.BravivexClass;
import com.ixremex.lib.WaktuSolatClock;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimeZone;
import org.json.JSONException;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.widget.CompoundButton;
import android.widget.Switch;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.app.ActivityManager;
import android.content.pm.ConfigurationInfo;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.widget.RelativeLayout;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.Display;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import android.text.format.DateFormat;
import com.bravivex.lib.DSolatCalc;
import android.graphics.Canvas;
import android.graphics.Paint;
import de.ailis.pherialize.MixedArray;
import de.ailis.pherialize.Pherialize;
import android.graphics.Typeface;
import android.widget.RatingBar;
import com.ixremex.lib.PlayQuran;
import com.ixremex.lib.PostActivity;
import com.ixremex.lib.QuranicSuraListActivity;
import com.ixremex.lib.ViewImageFull;
import android.text.SpannableString;
import com.ixremex.lib.PlayQuranActivity;
import com.ixremex.lib.SignageApplication;
import android.Manifest;
import android.content.ActivityNotFoundException;
import android.os.AsyncTask;
import android.widget.Toast;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ixremex.lib.CafeActivity;
import com.ixremex.lib.ToastAdListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import com.ixremex.lib.DrawEvent;

@SuppressWarnings("deprecation")
public class MyCafeFront extends baseScroller {

    private static final String APP_ID = "demo.solat";
    /**
     * Built in the constructor with this object. Later code uses it to render post headers
     * (update_header), set likes, apply text spans, and hold the search text and search results
     * (searchtxt, jarray) for tasks 62 to 65.
     */
    public BravivexClass softnetclass;

    /**
     * Created by InsertHijri, which also wires the header's config, next and previous buttons to
     * it; it stays null until InsertHijri has run.
     */
    private HijriCalendar hijriCalendar = null;
    /**
     * Paging cursor for the timeline. onPreprocess stores the post_date of the row handled in mode
     * 0 or 2, and getUrl sends it as tarikh in mode 2. While it is empty, onReachTop and
     * onReachBottom fall back to mode 0.
     */
    private String tarikh = "";
    /**
     * Second paging cursor, sent as tarikh in modes 0 and 1. load_table seeds it with the first
     * cached row's post_date; rows are read ordered by post_date DESC, so that is the newest.
     * onPreprocess moves it in mode 1.
     */
    private String ftarikh = "";

    /**
     * Copy of the stored user id taken before the login checks can blank userid. Task 20 resets it
     * from userid, and InsertHijri passes it to HijriCalendar.
     */
    private String my_user_id = "";
    /**
     * Insertion index inside the header column event_list_buttons0. Each card insert moves it one
     * past its current value, clamped to the child count, so cards stack in call order.
     * init_basic_feature resets it to 1.
     */
    private int row_index = 0;

    /**
     * Base URL for requests; the constructor replaces it with the caller's value, and getUrl
     * appends a script path to it.
     */
    private String nearby_svr = "https://www.prayer-server.example/";
    /**
     * Key value (keyid column) of the last timeline row seen by onPreprocess, sent as idnews in
     * task 16.
     */
    private int IDNews = 0;
    /**
     * Gates the share-post input row that follows the nearby strip. Nothing in this class assigns
     * it after declaration.
     */
    private boolean allowPosting = true;
    /**
     * Items with cmd 911 collected from task 20 replies. An item with idd 0 starts a fresh array.
     * The cmd 300 handler replays the collected items through insertMessage after it has rebuilt
     * the settings cards.
     */
    private JSONArray msgArray = null;
    /**
     * Becomes true after load_table has shown the cached rows. From then on load_table and Clear
     * do nothing, and update_layer writes server rows into the cache instead of treating them as
     * cached.
     */
    public boolean update_table = false;

    /**
     * Lets update_layer empty the cached timeline once, on the first server row after update_table
     * became true; later rows in the same session are appended.
     */
    private boolean table_clear = true;
    /**
     * Latest version name reported by cmd 910. When it equals the installed versionName, the
     * update button on the date-settings card is hidden.
     */
    private String newversion = "";

    /**
     * With 0, rows are cached and paged by post_date. With 1, onPreprocess pages by the row's "id"
     * and update_layer skips the cache.
     */
    public int list_style = 0;
    public int last_index = -1;
    /**
     * "id" of the last row seen in list style 1.
     */
    private int id_2 = 0;


    private View adcolony_view = null;

    /**
     * hrl is the strip inside InsertNearby's horizontal scroller; grid items and recurring-event
     * cards are added to it. crl is declared alongside it.
     */
    private LinearLayout hrl = null, crl = null;
    /**
     * Strip inside nearby_view2 that holds nearby venue cards, filled from the cache by
     * init_table_nearby or from task 31 replies.
     */
    public LinearLayout hrl2 = null;
    /**
     * Row inside SolatListing's view; add_solat_time appends one day's column to it for each day.
     */
    public LinearLayout hrl3 = null;
    /**
     * Frame inside the Hijri header that HijriCalendar draws its month into.
     */
    public LinearLayout hrl4 = null;
    public LinearLayout hrl5 = null;

    /**
     * Header cards. insertQuranAyah and insertHadith remove their previous card before inflating a
     * new one. app_message is reused until an item with idd 0 clears it.
     */
    public View ayahoftheday = null;
    public View hadithoftheday = null;
    public View app_message = null;
    private View search_ayah = null;
    public View remove_ads = null;

    /**
     * date_setting and remove_ads are rebuilt by the cmd 300 handler. UserInput is the share-post
     * row built by InsertUserInput.
     */
    public View date_setting = null;
    public View UserInput = null;

    /**
     * One third of the width passed to the constructor. Most cards are viewWidth*3 wide, nearby
     * cards are viewWidth tall, and the InsertNearby arrows scroll by one viewWidth. A width of
     * 1080 gives 360.
     */
    public int viewWidth = 100;
    /**
     * Address text read from the CUR_LOC preference. It is shown after "Nearby Venue: " and
     * becomes the clock's city after init_waktu_solat.
     */
    private String LastAddr = "";

    /**
     * nearby_view comes from InsertNearby and is filled by task 20. nearby_view2 comes from
     * InsertNearby2 and is filled by task 31 or from the cache.
     */
    private View nearby_view = null;
    private View nearby_view2 = null;

    /**
     * The week-listing card. init_basic_feature removes and rebuilds it on each call after the
     * first.
     */
    public View solat_time_list = null;
    public View actif_allow_overlyapp = null;

    public View actif_next_notification = null;
    public View hijri_month = null;
    private View important_dates = null;


    /**
     * Set once nearby venues have been shown. set_location_changed refreshes the nearby strips
     * after a move only while this is true, and clears it first so the refresh happens once per
     * move.
     */
    public boolean nearby_load = false;

    /**
     * Marks that the first nearby or post load has been started from a location fix or from the
     * task 16 result.
     */
    private boolean first_load = false;

    /**
     * Bitmap-clock transition state. While animate_mode is true, updateUI ticks every 25 ms and
     * counts ticks in animate_count; after 200 ticks the mode ends. The arrow buttons and
     * DelayHandler start it.
     */
    private boolean animate_mode = false;
    private int animate_count = 0;

    /**
     * Scrollers wrapping hrl and hrl2. The prev and next arrows of InsertNearby scroll
     * horizontalScrollView.
     */
    private HorizontalScrollView horizontalScrollView = null;
    private HorizontalScrollView horizontalScrollView2 = null;




    /**
     * Device id from the helper's meta data ("device", "id"). getRegistrationId compares it with
     * the stored device_id, and task 1000 sends it as deviceid.
     */
    public String UniqueID = "";


    private String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Push token read from the ("token", "value") meta data when task 1000 is built;
     * storeRegistrationId saves it after the server answers OK.
     */
    private String regid;
    /**
     * DATABASE_VERSION preference read by init_waktu_solat. Any value other than 57 makes
     * continue_getLocation ask for force_config.
     */
    public int DATABASE_VERSION;
    /**
     * GLT comes from the LAT preference, GBT from LONG, HGT from HEIGHT2 and GMT from GMT2, which
     * is the UTC offset in hours. They are copied into each prayer calculator before it runs.
     */
    private double GBT;
    private double GLT;
    private double GMT;
    private double HGT;
    /**
     * Wall-clock time in milliseconds, set by get_activate to six minutes (6000*60 ms) after its
     * call. While first_time is 0, updateUI counts down to it.
     */
    private double start_detect_location;
    /**
     * Display style saved by QuickSetting while the dialog shows style 0. DelayHandler id 100 and
     * the dialog buttons restore it.
     */
    private int temp_display_style;
    /**
     * Content of the report dialog. Its tag is the venue row view, whose own tag is the venue JSON
     * read by dialogClickListener.
     */
    private View venue_reporting;

    /**
     * versionCode read at construction. storeRegistrationId saves it as appVersion_1, and
     * getRegistrationId rejects a registration saved under another version.
     */
    private int appVersion;
    /**
     * getRegistrationId and storeRegistrationId use the same key strings written as literals, so a
     * key change must be made in both places.
     */
    public static final String PROPERTY_REG_ID = "registration_id_1";
    public static final String PROPERTY_USER_ID = "reg_userid";
    private static final String PROPERTY_APP_VERSION = "appVersion_1";

    /**
     * Built by init_waktu_solat. It draws the bitmap clock and owns the prayer calculator
     * (solatcalc) that the GL renderer shares. Switch listeners, set_display_stype and
     * reportSolat_errors use it directly, so init_waktu_solat must have run before them.
     */
    public WaktuSolatClock mWaktuSolatClock = null;

    /**
     * Language flag from the prefEnglish preference, passed to each prayer calculation and clock
     * draw.
     */
    public boolean prefEnglish = true;

    /**
     * Clock card added to the header column. Later calls check it so that load_table and
     * InsertItems case 16 add it once.
     */
    public View ClockView = null;

    private static final String TAG = "myCafeFront";

    private DatabaseHandler mOpenHelper;

    /**
     * Image view of the bitmap clock. set_display_stype changes its scale type and updateUI sets
     * its bitmap; it stays null in GL mode.
     */
    public ImageView prayerTimeImgView = null;

    /**
     * Set once a clock bitmap has been drawn. After that, updateUI skips drawing while the clock
     * is less than half visible.
     */
    private boolean img_set = false;
    /**
     * Request code of the alarm PendingIntent in manualSilentMode. Reusing the same code, action
     * and FLAG_UPDATE_CURRENT retrieves the earlier intent so it can be cancelled.
     */
    private static int ALARM_RECEIVER_ID=2000;
    private static int LOCATION_RECEIVER_ID=2001;


    /**
     * FIRST_TIME preference. 0 means no location has been set up yet: the clock shows waiting
     * texts and a countdown, and continue_getLocation forces update and config.
     */
    public int first_time = 0;


    /**
     * External folder returned by BravivexApplication; the default clock background
     * def_back_wide.PNG is read from it.
     */
    public File directory;

    /**
     * Picks one of eight transforms (0 to 7) in drawMatrix. It is chosen at random at construction
     * and at each style change.
     */
    private int anim_type;

    /**
     * Settings chooser built in the constructor. Picking an entry dismisses the dialog and sends
     * code 801 or 802.
     */
    private String[] items;
    private ArrayAdapter<String> adapter;
    private AlertDialog.Builder builder;
    public AlertDialog dialog1;


    /**
     * Main-thread redraw loop: each message calls updateUI, which re-arms the loop through sleep.
     */
    class RefreshHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            updateUI();
        }

        /**
         * Dropping pending message 0 first keeps a single tick queued, so repeated calls move the
         * next tick instead of stacking ticks.
         */
        public void sleep(long delayMillis) {
            this.removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);
        }
    };


    /**
     * One-shot delayed action keyed by id. Because sleep overwrites id and removes the pending
     * message, a later call replaces an earlier one that has not fired yet.
     */
    class DelayHandler extends Handler {
        private int id;
        @Override
        public void handleMessage(Message msg) {
            // Id 100 restores the style saved by QuickSetting and starts a transition from xSkew 0
            // with velocity 1 and a new random anim_type.
            if (id==100)
            {
                display_style = temp_display_style;
                set_display_stype();
                Random rand = new Random();
                anim_type = rand.nextInt(8);
                animate_mode = true;
                animate_count = 0;
                xSkew = 0.0f;
                xVelocity = 1.0f;
                if (mWaktuSolatClock!=null)
                {
                    // As after every style change in this class, LastMinute is reset to -1 on the
                    // clock.
                    mWaktuSolatClock.LastMinute = -1;
                }
            }
        }
        /**
         * Stores the id the message will act on, then reschedules message 0 after delayMillis.
         */
        public void sleep(int _id, long delayMillis) {
            id = _id;
            this.removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);
        }
    };


    /**
     * Created during field initialisation, so both handlers use the Looper of the thread that
     * constructs this object.
     */
    private RefreshHandler mRedrawHandler = new RefreshHandler();
    private DelayHandler mDelayHandler = new DelayHandler();

    private TextView tv_to_waktu_solat = null;
    private TextView tv_location = null;
    private TextView tv_hijri_date = null;

    /**
     * Index of the clock look used by set_display_stype (0 to 16). The arrows cycle through 0 to
     * 11, and gen_old_bitmap wraps it to 0 to 12. It is saved as DISPLAY_STYLE2 and starts at 3
     * until init_waktu_solat reads the preference.
     */
    public int display_style = 3;


    /**
     * City from the CITY preference, used as the clock's city and the GL renderer's locality.
     */
    public String Locality = "";

    /**
     * SOLAT_TIMES and NOTIFICATION_ENABLED preferences. Embedded mode forces both on; logged-out
     * non-embedded mode forces both off.
     */
    public boolean solat_time_enabled = false;
    public boolean enable_notification = false;


    /**
     * Embedded mode reads the user id from user_id_1, forces prayer times and notifications on,
     * and keeps active_section as point_val.
     */
    private boolean inbedded = false;
    /**
     * auto_nearby_venue preference; it decides whether a location fix fetches nearby venues (task
     * 31) or posts (task 20).
     */
    private boolean auto_nearby_venue = true;
    /**
     * Preference key of the point total read by get_activate. The constructor switches it to
     * point_value when not embedded, before get_activate runs.
     */
    private String active_section = "point_val";
    /**
     * Venue id given by the caller and sent with every task 16 request.
     */
    private String venueid;

    /**
     * Result of get_activate taken in the constructor and handed to the clock on each draw.
     */
    private boolean isNotActivate = true;

    private View actif_solat_signage = null;

    /**
     * countrycode preference, defaulting to MY; it is sent with venue, search, Hijri and task 20
     * requests.
     */
    public String country_code = "";


    /**
     * True only when not embedded and login_ok holds. It gates firstload_cond, and in
     * LocationChanged it chooses firstLoad over the nearby requests.
     */
    public boolean proceed = false;
    /**
     * Final login state, worked out in the constructor. It decides ad placement, scrolling, the
     * share-post row and which nearby branch runs.
     */
    public boolean login_ok = false;

    public View notify_settings= null;
    /**
     * Transition progress and step used by drawMatrix. updateUI adds xVelocity on each tick and
     * flips its sign once xSkew reaches 200.
     */
    private float xSkew = 0.0f;
    private float xVelocity = 1.0f;

    public boolean auto_load_timeline = false;

    public boolean bravivex_prayer = false;

    /**
     * Dialog from manualSilentMode. It is set to null after Apply or Back.
     */
    private Dialog mysilentdialog = null;


    /**
     * Manual silent-mode state. RingerSilentDuration is the wall-clock end time in milliseconds;
     * updateUI clears the flag once that time has passed. bDisplaySilentModeTimeLapse decides
     * whether the remaining time is shown under the clock.
     */
    public boolean auto_ringer_silent_enable = false;
    public double RingerSilentDuration = 0;
    public boolean bDisplaySilentModeTimeLapse = true;

    public boolean notification_only = false;
    /**
     * ImsakEnabled preference. It adds the Imsak row to QuickSetting, caps Subuh's
     * pre-notification at 9 minutes, and adds Imsak to error reports.
     */
    private boolean ImsakEnabled = true;


    /**
     * Verse view whose play button was tapped last, sent with code 804.
     */
    public View selectedview = null;


    /**
     * opengl preference. InsertClockView turns it off and saves it when the device lacks GLES 2.0.
     */
    public boolean opengl = true;

    public boolean logging_in_progress = false;
    public String deviceid = "";

    /**
     * GL clock view and renderer, created by InsertClockView in GL mode. The renderer shares
     * solatcalc with mWaktuSolatClock.
     */
    public GLActifSolat mRenderer = null;
    public GLSurf mGLView = null;

    /**
     * Set by onPause. updateUI returns before re-arming while it is set, which stops the redraw
     * loop.
     */
    private boolean pause_sync = false;

    /**
     * When true, several location branches fetch posts with task 20 instead of venues with task
     * 31.
     */
    public boolean post_nearby = true;
    public String reciter="";

    /**
     * Translation id from the quranic lang_use meta data, passed to PlayQuran and checked against
     * the Quran database.
     */
    private int lang_use = 0;

    /**
     * Site name passed to ChkServer.
     */
    static final String site = "apps";

    // Either button restores the chosen display style after a short delay
    DialogInterface.OnClickListener notifySettingClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                case DialogInterface.BUTTON_NEGATIVE:
                    // In both modes the style comes back through DelayHandler after 5 s. In bitmap
                    // mode it is also restored at once, and the delayed message still starts a
                    // transition when it fires.
                    mDelayHandler.sleep(100, 5000);
                    if(!opengl) {
                        display_style = temp_display_style;
                        set_display_stype();
                        mWaktuSolatClock.LastMinute = -1;
                    }
                    break;
            }
        }
    };

    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only the Yes button submits; No reaches this listener too and does nothing.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                RadioGroup radioGroup = (RadioGroup) venue_reporting.findViewById(R.id.radioReport);
                // The report id is the checked button's position among the group's children; with
                // nothing checked, findViewById(-1) yields null and indexOfChild gives -1.
                int reportIndex = radioGroup.indexOfChild(radioGroup.findViewById(radioGroup.getCheckedRadioButtonId()));
                EditText commentText = (EditText) venue_reporting.findViewById(R.id.report_comment);
                if (!commentText.getText().toString().isEmpty()) {
                    View venueView = (View) venue_reporting.getTag();
                    try {
                        // The free-text comment is URL-encoded so that characters like & or =
                        // cannot break the query string. UTF-8 is a charset every JVM must
                        // support.
                        String comment = URLEncoder.encode(commentText.getText().toString(), "UTF-8");
                        JSONObject venue = (JSONObject) venueView.getTag();
                        // querystr is prepared here because getUrl case 60 only sets the URL and
                        // sends whatever querystr holds.
                        querystr = "function_id=60&userid=" + userid + "&venueid=" + venue.optString("venueid")
                                + "&reportid=" + reportIndex + "&comment=" + comment;
                        do_server_action(60, venueView, null);
                    } catch (UnsupportedEncodingException e) {
                    }
                } else {
                    showMsg("Please enter comment!");
                }
            }
        }
    };


    /**
     * Builds the screen in a fixed order: settings and login state, then the clock header when
     * prayer times are on, then the nearby strip, then the settings chooser. The title view must
     * exist before init_waktu_solat and InsertClockView run, because the clock is added into its
     * event_list_buttons0 column.
     */
    public MyCafeFront(Context _context, View _rootview, String _venueid, final String name, String _nearby_svr, boolean _inbedded, int _viewWidth, Handler _mHandler, boolean _bravivex_prayer) {
        super(_context, _rootview, (MyScrollView)_rootview.findViewById(R.id.fragment_scroll_id), (LinearLayout)_rootview.findViewById(R.id.big_frame), name, "post_ID", true, false, true);

        softnetclass = new BravivexClass(_context, false, this);

        mHandler = _mHandler;
        inbedded = _inbedded;
        bravivex_prayer = _bravivex_prayer;

        mOpenHelper = SolatApplication.getHelper(_context);

        bot_scroll = false;
        top_scroll = false;
        // A 1080-pixel width gives viewWidth 360, so full-width cards are 1080 wide.
        viewWidth = _viewWidth / 3;
        limit_bot_count = 1;

        new ContextWrapper(_context);

        directory = BravivexApplication.get_external_path();

        anim_type = 0;
        Random rand = new Random();
        anim_type = rand.nextInt(8);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_context);

        // ringer_silent is read from the helper's "ringer" meta-data group through getBoolean, not
        // from SharedPreferences like the flags below.
        auto_ringer_silent_enable = getBoolean("ringer_silent", false);
        bDisplaySilentModeTimeLapse = prefs.getBoolean("bDisplaySilentModeTimeLapse", true);


        ImsakEnabled = prefs.getBoolean("ImsakEnabled", true);

        opengl = prefs.getBoolean("opengl", true);

        // Embedded and standalone builds keep separate user id keys.
        userid = prefs.getString(inbedded?"user_id_1":"user_id", "");
        my_user_id = userid;

        login_ok = prefs.getBoolean("LOGIN_OK", false);

        if(!login_ok) {
            userid = "";
        } else {
            // A stored login also needs the profile meta data "logged" set to "1". Otherwise
            // login_ok is cleared and userid blanked, so requests go out with an empty user id.
            String logged = mOpenHelper.get_meta_data("profile", "logged", "0");
            if(!logged.equals("1")) {
                login_ok = false;
            }
            if(!login_ok) {
                userid = "";
            }
        }

        // An empty user id also counts as logged out, even when LOGIN_OK was set.
        if(userid.isEmpty()) {
            login_ok = false;
        }

        // Top and bottom paging of the timeline is enabled only for logged-in users.
        if (login_ok) {
            bot_scroll = true;
            top_scroll = true;
        }

        solat_time_enabled = prefs.getBoolean("SOLAT_TIMES", false);
        enable_notification = prefs.getBoolean("NOTIFICATION_ENABLED", false);

        auto_nearby_venue = prefs.getBoolean("auto_nearby_venue", true);
        country_code = prefs.getString("countrycode", "MY");

        deviceid = mOpenHelper.get_meta_data("device", "id");

        UniqueID = getUniqueID();

        // getRegistrationId returns the literal "" on every failed check, so this detects a
        // missing or stale registration and drops cached timeline rows that may belong to another
        // user.
        if(getRegistrationId()=="") {
            Log.d(TAG, "clear time-line db!");
            mOpenHelper.clear_time_line();
        }

        // The first command is task 16, the timeline request built in getUrl.
        init_cmd = 16;

        if(!inbedded) {
            active_section = "point_value";
            proceed = true;
        } else {
            enable_notification = true;
            solat_time_enabled = true;
        }

        // Logged-out standalone mode: a bare title with ads in event_list_buttons3, the bottom
        // control hidden, and prayer times and notifications turned off for this session.
        if(!login_ok && !inbedded) {
            proceed = false;
            if (TitleView==null) {
                TitleView = InsertTitle();
                if (TitleView != null) {
                    rl.addView(TitleView);
                }
            }
            TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.GONE);
            rootView.findViewById(R.id.bottom_control).setVisibility(View.GONE);
            View ad_view2 = InsertAdmobAds();
            if (ad_view2!=null) {
                LinearLayout llt = (LinearLayout)rootView.findViewById(R.id.event_list_buttons3);
                llt.addView(ad_view2);
                SolatApplication.get_ads_network();
            }
            solat_time_enabled = false;
            enable_notification = false;
        }

        // Must run after active_section is chosen above, since it reads the point total under that
        // key.
        isNotActivate = get_activate();

        IDNews = 0;
        tarikh = "";
        ftarikh = "";

        appVersion = getAppVersion();

        venueid = _venueid;
        LastAddr = prefs.getString("CUR_LOC", "");

        Log.d(TAG, "Heree...");

        // The clock header is built when prayer times are enabled or in embedded mode;
        // init_waktu_solat has to create mWaktuSolatClock before InsertClockView reads its
        // calculator.
        if(solat_time_enabled || inbedded) {

            if (TitleView==null) {
                TitleView = InsertTitle();
                if (TitleView!=null) {
                    rl.addView(TitleView);
                }
            }

            Log.d(TAG, "Heree...2");

            TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.GONE);
            init_waktu_solat();

            Log.d(TAG, "Heree...3");

            ClockView = InsertClockView();
            if (ClockView!=null) {

                LinearLayout llt = (LinearLayout)TitleView.findViewById(R.id.event_list_buttons0);
                llt.addView(ClockView);

                // In bitmap mode the first repaint is scheduled 500 ms out; updateUI then keeps
                // the loop going.
                if(!opengl) {
                    set_display_stype();
                    mWaktuSolatClock.LastMinute = -1;
                    mRedrawHandler.sleep(500);
                }
            }

            rootView.findViewById(R.id.bottom_control).setVisibility(View.GONE);
            View ad_view2 = InsertAdmobAds();
            if (ad_view2!=null) {

                // Logged-out users get the ad in event_list_buttons3. Logged-in users get it at
                // the top of bottom_control, which is then shown while event_list_buttons3 is
                // hidden.
                if(!login_ok) {
                    LinearLayout llt = (LinearLayout) rootView.findViewById(R.id.event_list_buttons3);
                    llt.addView(ad_view2);
                } else {
                    LinearLayout llt = (LinearLayout)rootView.findViewById(R.id.bottom_control);
                    llt.addView(ad_view2, 0);
                }
                SolatApplication.get_ads_network();
            }

            if(login_ok) {
                rootView.findViewById(R.id.bottom_control).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.event_list_buttons3).setVisibility(View.GONE);
            }
        }

        nearby_svr =  _nearby_svr;

        if(login_ok) {

            String uploaded = mOpenHelper.get_meta_data("inapp","uploaded");
            Log.d(TAG, "bill: uploaded:"+uploaded);
            // When inapp/uploaded is "0", ChkServer.save_yearly_inapp_purchase is started with
            // thread_safe set.
            if (uploaded.equals("0")) {
                Log.d(TAG, "uploaded:"+uploaded);
                ChkServer chksvr = new ChkServer(_context, nearby_svr, site);
                chksvr.thread_safe = true;
                chksvr.TAG = TAG;
                chksvr.save_yearly_inapp_purchase();
            }

            // The nearby strip goes to position 2 when rl already has at least two children,
            // otherwise it is appended. Logged-in users also get the share-post row appended after
            // it.
            if (nearby_view2 == null) {

                nearby_view2 = InsertNearby2();
                TextView tv1 = (TextView)nearby_view2.findViewById(R.id.id_nearby_tv);
                tv1.setText("Nearby Venue: "+LastAddr);
                if (nearby_view2!=null) {
                    if(login_ok) {
                        if (BottomView!=null) {
                            if(rl.getChildCount()>1) {
                                rl.addView(nearby_view2, 2);
                            } else  {
                                rl.addView(nearby_view2, rl.getChildCount());
                            }
                        } else {
                            if(rl.getChildCount()>1) {
                                rl.addView(nearby_view2, 2);
                            } else {
                                rl.addView(nearby_view2, rl.getChildCount());
                            }
                        }
                        if (allowPosting) {
                            UserInput = InsertUserInput();
                            if (UserInput != null) {
                                rl.addView(UserInput);
                            }
                        }
                    } else {
                        if (BottomView!=null) {
                            if(rl.getChildCount()>1) {
                                rl.addView(nearby_view2, 2);
                            } else  {
                                rl.addView(nearby_view2, rl.getChildCount());
                            }
                        } else {
                            if(rl.getChildCount()>1) {
                                rl.addView(nearby_view2, 2);
                            } else {
                                rl.addView(nearby_view2, rl.getChildCount());
                            }
                        }
                    }
                }
            }
        } else {
            // Logged out, the strip is added only when automatic nearby venues are enabled.
            if (auto_nearby_venue && nearby_view2 == null) {
                nearby_view2 = InsertNearby2();
                TextView tv1 = (TextView)nearby_view2.findViewById(R.id.id_nearby_tv);
                tv1.setText("Nearby Venue: "+LastAddr);
                if (nearby_view2!=null) {
                    if(login_ok) {
                        if (BottomView!=null) {
                            if(rl.getChildCount()>1) {
                                rl.addView(nearby_view2, 2);
                            } else  {
                                rl.addView(nearby_view2, rl.getChildCount());
                            }
                        } else {
                            if(rl.getChildCount()>1) {
                                rl.addView(nearby_view2, 2);
                            } else {
                                rl.addView(nearby_view2, rl.getChildCount());
                            }
                        }
                        if (allowPosting) {
                            UserInput = InsertUserInput();
                            if (UserInput != null) {
                                rl.addView(UserInput);
                            }
                        }
                    } else {
                        if (BottomView!=null) {
                            if(rl.getChildCount()>1) {
                                rl.addView(nearby_view2, 2);
                            } else  {
                                rl.addView(nearby_view2, rl.getChildCount());
                            }
                        } else {
                            if(rl.getChildCount()>1) {
                                rl.addView(nearby_view2, 2);
                            } else {
                                rl.addView(nearby_view2, rl.getChildCount());
                            }
                        }
                    }
                }
            }
        }

        // Only two entries exist, so only codes 801 and 802 can be sent from this chooser.
        items = new String[] {"Background - Gallery", "Reset Background"};
        adapter = new ArrayAdapter<String>(_context, android.R.layout.select_dialog_item, items);
        builder = new AlertDialog.Builder(_context);

        builder.setTitle("Settings");
        builder.setAdapter( adapter, new DialogInterface.OnClickListener() {
            public void onClick( DialogInterface dialog, int item ) {
                dialog.dismiss();
                if(item==0) {
                    send_message(801, null, null);
                } else if(item==1) {
                    send_message(802, null, null);
                }  else if(item==2) {
                    send_message(803, null, null);
                }
            }
        } );

        dialog1 = builder.create();

        // Installed last so that requests made after construction can be served from the response
        // cache.
        enableHttpCaching();
    }

    /**
     * Installs a 10 MB HttpResponseCache under cacheDir/http as the process-wide cache for
     * HttpURLConnection. If the directory cannot be used, the IOException is only logged.
     */
    private void enableHttpCaching() {
        try {
            long httpCacheSize = 10 * 1024 * 1024; // 10 MB
            File httpCacheDir = new File(context.getCacheDir(), "http");
            HttpResponseCache.install(httpCacheDir, httpCacheSize);
        } catch (IOException httpResponseCacheNotAvailable) {
            Log.i("FAILED", "OVER ICS: HTTP response cache failed:" + httpResponseCacheNotAvailable);

        }
    }


    /**
     * Switches to the logged-in footer: bottom_control is shown and the ad row hidden. It does
     * nothing when logged out.
     */
    public void LoginMode() {
        if(login_ok) {
            rootView.findViewById(R.id.bottom_control).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.event_list_buttons3).setVisibility(View.GONE);
        }
    }

    /**
     * Builds the share-post row. The profile picture is the local file registered under
     * "<userid>_profile" when that file exists; otherwise the profile_url preference is used.
     * Square images are drawn with a corner radius of half the width, which makes them round.
     */
    View InsertUserInput() {
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView2 = vi.inflate(R.layout.share_personal_wall, null);
        ProgressBar pb_ = (ProgressBar)rootView2.findViewById(R.id.refresh_timeline);
        pb_.setVisibility(View.GONE);

        AQuery aq_ = new AQuery(rootView2);

        DatabaseHandler mOpenHelper = BravivexApplication.getHelper(context);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        File path = BravivexApplication.get_external_path();
        String profile_url = "";

        String filename = mOpenHelper.get_link_file_by_id(userid+"_profile");
        if(filename.length()>0) {
            File thumbnail = new File(path, filename);
            if(thumbnail.exists()) {
                profile_url = thumbnail.getAbsolutePath();
            } else {
                profile_url = prefs.getString("profile_url", "");
            }
        } else {
            profile_url = prefs.getString("profile_url", "");
        }

        BitmapAjaxCallback cb = new BitmapAjaxCallback() {
            public void callback(String url, ImageView imageView, Bitmap bitmap, AjaxStatus status) {
                if (bitmap.getHeight() == bitmap.getWidth()) {
                    bitmap = GLClockDesign.getRoundedCornerBitmap(bitmap, bitmap.getWidth() / 2);
                }
                imageView.setImageBitmap(bitmap);}};

        cb.url(profile_url).animation(-1).ratio(1.0f);
        aq_.id(R.id.profile_img).image(cb);

        rootView2.findViewById(R.id.notify_display2).setVisibility(View.GONE);

        // The refresh spinner and the hidden new-posts notice both send 346; the notice hides
        // itself first. The share button sends 345.
        rootView2.findViewById(R.id.refresh_timeline).setOnClickListener (
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        send_message(346, 0, null);
                    }});

        rootView2.findViewById(R.id.notify_display2).setOnClickListener (
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        v.setVisibility(View.GONE);
                        send_message(346, 0, null);
                    }});

        rootView2.findViewById(R.id.id_share_post).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        send_message(345, 0, null);
                    }});




        return rootView2;
    }

    /**
     * Boolean settings in the "ringer" meta-data group are stored as "1" or "0". The default is
     * encoded the same way, and only an exact "1" reads as true.
     */
    boolean getBoolean(String keyid, boolean fef) {
        String ef = "0";
        if(fef) ef = "1";
        String value = mOpenHelper.get_meta_data("ringer",keyid, ef);
        if(value.equals("1")) {
            return true;
        }
        return false;
    }

    /**
     * Counterpart of getBoolean; writing "1" or "0" keeps values readable by it.
     */
    void putBoolean(String keyid, boolean value) {
        if(value) {
            mOpenHelper.save_meta_data("ringer",keyid, "1");
        } else {
            mOpenHelper.save_meta_data("ringer",keyid, "0");
        }
    }

    /**
     * Raw string stored in the "ringer" meta-data group, used for values like
     * RingerSilentDurationLimit.
     */
    void putString(String keyid, String value) {
        mOpenHelper.save_meta_data("ringer",keyid, value);
    }

    String getString(String keyid, String fef) {
        String value = mOpenHelper.get_meta_data("ringer",keyid, fef);
        return value;
    }

	/**
	 * Shows the silent-mode dialog. Apply reads the duration, changes the ringer, saves the end
	 * time, and schedules the ringer-normal alarm through the notification helper. Back closes the
	 * dialog without changes.
	 */
	public void manualSilentMode() {
		mysilentdialog = new Dialog(context);
		mysilentdialog.setContentView(R.layout.silent_mode);
		((Button) mysilentdialog.findViewById(R.id.silent_mode_id_apply)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int duration=1;
				AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				SharedPreferences sharedPref_enable = PreferenceManager.getDefaultSharedPreferences(context);
				boolean notif_only = false;
				boolean bVibrateMode = sharedPref_enable.getBoolean("bVibrateWhenOnSilent", false);
				try {
					Spinner spin = (Spinner) mysilentdialog.findViewById(R.id.silent_duration);
					CheckBox notif = (CheckBox) mysilentdialog.findViewById(R.id.notification_only);
					String str_spin_value = spin.getSelectedItem().toString();
					// The duration is the first whitespace-separated token of the spinner text, so
					// "30 minutes" gives 30. It stays 1 when the text has no token.
					StringTokenizer st = new StringTokenizer(str_spin_value);
					if (st.hasMoreElements()) {
						String token = (String) st.nextElement();
						Log.d("myCafeFront", "Token=" + String.valueOf(1) + " " + token);
						duration = Integer.valueOf(token).intValue();
					}
					// Notification-only leaves the ringer alone. Otherwise the vibrate preference
					// selects vibrate. Silent requires notification-policy access; without it the
					// policy settings screen opens and the ringer is left unchanged, while the end
					// time below is still saved.
					if (notif.isChecked())
					{
						notif_only=true;
					}
					else if(!bVibrateMode) {
						NotificationManager manager_check 	=	 (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
						if (!manager_check.isNotificationPolicyAccessGranted()) {
							Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
							context.startActivity( intent);
						}
						else
							am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
					}
					else
						am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);

					// End time in wall-clock milliseconds: 30 minutes gives now + 30 * 60,000 =
					// now + 1,800,000 ms.
					long dateTime = System.currentTimeMillis() + duration * 1000 * 60;
					String RingerSilentDurationLimit = String.valueOf(dateTime);
					// The end time and flags go to the "ringer" meta data, so getBoolean in the
					// constructor sees the silent state after a restart.
					putString("RingerSilentDurationLimit", RingerSilentDurationLimit);
					putBoolean("ringer_silent", true);
					putBoolean("notification_only", notif_only);
					auto_ringer_silent_enable = true;
					RingerSilentDuration = dateTime;
					if (mRenderer != null) {
						mRenderer.auto_ringer_silent_enable=auto_ringer_silent_enable;
						mRenderer.RingerSilentDuration = RingerSilentDuration;
					}
					if (!opengl && mWaktuSolatClock!=null) {
						mWaktuSolatClock.LastMinute = -1;
					}
					// getBroadcast without FLAG_NO_CREATE returns a PendingIntent, so the earlier
					// alarm with this request code and action is cancelled and the intent is
					// rebuilt to carry notification_only.
					AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
					Intent intent_alarm = new Intent("bravivex.waktusolat.com.ACTION_ONE");
					intent_alarm.putExtra("ringer_normal", true);
					PendingIntent pIntentRinger = PendingIntent.getBroadcast(context,
							ALARM_RECEIVER_ID, intent_alarm, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
					if (pIntentRinger != null) {
						mAlarmManager.cancel(pIntentRinger);
						intent_alarm = new Intent("bravivex.waktusolat.com.ACTION_ONE");
						intent_alarm.putExtra("ringer_normal", true);
						intent_alarm.putExtra("notification_only", notif_only);
					}
					// ActifNotification is used from Android O on, ActifNotificationLollipop
					// below; both receive the ringer-normal intent.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						new ActifNotification(context, intent_alarm, false, true, "manualSilentMode");
					} else {
						new ActifNotificationLollipop(context, intent_alarm, false, true, "manualSilentMode");
					}
					mysilentdialog.dismiss();
					mysilentdialog = null;
				} catch (NullPointerException mNPE) {
				}
			}
		});
		// Returning true consumes every key event, not only Back.
		mysilentdialog.setOnKeyListener(new Dialog.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					try {
						mysilentdialog.dismiss();
						mysilentdialog = null;
					} catch (NullPointerException mNPE) {

					}
				}

				return true;
			}
		});
		mysilentdialog.setTitle("Silent Mode");
		mysilentdialog.setCancelable(true);
		mysilentdialog.show();
	}

	/**
	 * Rebuilds the nearby strip from the venues cached with type 'nearby'. Distances are
	 * recomputed from the current location, each card is sized viewWidth*3 by viewWidth, and rows
	 * whose venue_info is not valid JSON are skipped.
	 */
	void init_table_nearby() {
		if(nearby_view2 != null) {
			Cursor csr = mOpenHelper.getReadableDB().rawQuery("Select * from nearby_venue where type='nearby'", null);
			if (csr.moveToFirst()) {
				do {
					JSONObject jObject = null;

					int name = csr.getColumnIndex("venue_info");
					if (name >= 0) {
						String venue_info = csr.getString(name);
						try {
							jObject = new JSONObject(venue_info);

							calc_distance(jObject);
							View nearby = add_nearby(jObject);
							if (nearby != null) {
								ViewGroup.LayoutParams parms = new ViewGroup.LayoutParams(viewWidth * 3, viewWidth);
								nearby.setLayoutParams(parms);
								hrl2.addView(nearby);
								nearby_load=true;
							}
						} catch (JSONException je) {
						}
					}
				} while (csr.moveToNext());
			}
			csr.close();
		}
	}

	/**
	 * Prepares function 75 with a Hijri month number and its day count. getUrl case 75 supplies
	 * only the URL, so querystr must be set before do_server_action.
	 */
	public void update_max_hijri(String country_code, int h_m, int lm) {
		querystr="function_id=" + String.valueOf(75) + "&userid="+userid;
		querystr+="&h_m=" + String.valueOf(h_m)+"&imax_day="+String.valueOf(lm)+"&country_code="+country_code;
	    do_server_action(75, null, null);
	}

	/**
	 * Creates and configures mWaktuSolatClock from preferences and runs a first prayer
	 * calculation. Any exception is swallowed, so the clock can be left partly configured or null.
	 */
	void init_waktu_solat() {

	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	    Calendar c = Calendar.getInstance(); 
		int year	=	c.get(Calendar.YEAR);
		int month	=	c.get(Calendar.MONTH) + 1;		
		int day		=	c.get(Calendar.DAY_OF_MONTH);
		String mt=String.valueOf(month);
		// Month and day are padded to two digits so todate matches the yyyy-MM-dd form used by
		// getSolatTimeCount; month 3 becomes 03.
		if(mt.length()<2)
			mt = "0"+mt;
		String dy=String.valueOf(day);		
		if(dy.length()<2)
			dy = "0"+dy;
		String todate=year+"-"+mt+"-"+dy;
		first_time=sharedPref.getInt("FIRST_TIME", 0);
	    DATABASE_VERSION=sharedPref.getInt("DATABASE_VERSION",0);
		display_style=sharedPref.getInt("DISPLAY_STYLE2", 0);
		try {
			Locality=sharedPref.getString("CITY", "");
			LastAddr=sharedPref.getString("CUR_LOC", "");
			prefEnglish=sharedPref.getBoolean("prefEnglish", false);
			// Missing preferences fall back to the defaults given here. If parsing throws, other
			// defaults are written back to the preferences, and fields parsed before the failure
			// keep their values.
			GLT = Float.parseFloat(sharedPref.getString("LAT", "3.1597"));
			GBT =  Float.parseFloat(sharedPref.getString("LONG", "101.7"));
			HGT =  Float.parseFloat(sharedPref.getString("HEIGHT2", "0"));
			GMT =  Float.parseFloat(sharedPref.getString("GMT2", "8"));
		}
		catch (Exception e) {
		    SharedPreferences.Editor editor = sharedPref.edit();
		    editor.putString("LAT", "3.25");
		    editor.putString("LONG", "101.42"	);
		    editor.putString("HEIGHT2", "0");
		    editor.putString("GMT2", "8");
		    editor.apply();
		}
		// Device offset in hours: 28,800,000 ms / 3,600,000 = 8.0, and a half-hour zone gives 5.5.
		// When it differs from GMT2, the device zone replaces the stored value.
		float timeZoneHour = TimeZone.getDefault().getOffset(new Date().getTime()) / (float)(60 * 60 * 1000);
		if (timeZoneHour != GMT) {
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString("GMT2", String.valueOf(timeZoneHour));
			editor.apply();
			GMT=timeZoneHour;
		}
		Resources resourses = context.getResources();
		try {
			mWaktuSolatClock = new WaktuSolatClock(context,resourses);
			String language = sharedPref.getString("language", "english");
			mWaktuSolatClock.jlang=mOpenHelper.get_language(language);
			mWaktuSolatClock.display_type=3;
			mWaktuSolatClock.solatcalc.calc_GLT =			GLT;
			mWaktuSolatClock.solatcalc.calc_GBT =			GBT;
			mWaktuSolatClock.showNotificationIcon=			enable_notification;
			mWaktuSolatClock.solatcalc.GMT =				GMT;
			mWaktuSolatClock.solatcalc.alert_prior=	10;
			mWaktuSolatClock.solatcalc.Format24hr = mWaktuSolatClock.pref24hrFormat;
			mWaktuSolatClock.isNotActivate=isNotActivate;
			mWaktuSolatClock.CurrCity=Locality;
			mWaktuSolatClock.theme_type=2;
			mWaktuSolatClock.activity_launch=true;
			// The stored prayer-time count for the zone and today is loaded only when the
			// calculator's country code is MY.
			if (mWaktuSolatClock.solatcalc.countrycode.equals("MY"))
				mWaktuSolatClock.db_count=mOpenHelper.getSolatTimeCount(mWaktuSolatClock.solatcalc.solatzone,todate);		
			mWaktuSolatClock.solatcalc.CalcSolatTime(prefEnglish,context,0,0,0,"old",false);
			// The calculation runs with Locality as the city; the displayed city is then replaced
			// by the address text.
			mWaktuSolatClock.CurrCity=LastAddr;
		}
		catch (Exception e) {
		}
	}

	/**
	 * Asks a registered user to pay and then email the payment details. The email body carries the
	 * device id and user id so the account can be matched.
	 */
	public void activate_now() {
		if (userid==null) {
			showMsg("Please register!");
			return;
		}
		if (userid.length()==0) {
			showMsg("Please register!");
			return;
		}
		new AlertDialog.Builder(context)
		.setTitle("App Activation!").setIcon(R.drawable.appicon)
		.setMessage("Click on Payment to make payment, then Email the payment information to us. After verification has been made, we will activate your app then ads will be disappeared.")
		.setPositiveButton("Email", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
						"Payment has been made, Please activate the app");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
						new String[]{"activation@mail.example"});
				emailIntent.setType("plain/text");
				String desc = "\nDevice unique id:" + BravivexApplication.getDeviceID()+"\n\n";
				desc += "userid:" + userid + "\n\n";
				desc += "Payment Reference:";
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, desc);
				context.startActivity(emailIntent);
			}
		})
		.setNegativeButton("Payment", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://www.paypal.com/cgi-bin/webscr?cmd=_s-xclick&hosted_button_id=YOUR_HOSTED_BUTTON_ID"));
				context.startActivity(intent);
			}
		}).show();
	}

	/**
	 * Emails a plain-text diagnostic report: date, zone and stored count (for MY, BN and SG),
	 * location settings, each prayer time with its user offset and calculated offset, and app and
	 * calculation parameters. When no activity can handle the intent, the exception is ignored.
	 */
	public void reportSolat_errors() {
		showMsg("Sometimes click on update location can solve errors");
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DAY_OF_MONTH);
		String mt = String.valueOf(month);
		if (mt.length() < 2)
			mt = "0" + mt;
		String dy = String.valueOf(day);
		if (dy.length() < 2)
			dy = "0" + dy;
		String todate = year + "-" + mt + "-" + dy;
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[]{"reports@mail.example"});
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				"Solat Time Error!");
		emailIntent.setType("plain/text");
		String desc = "\nDevice unique id:" + BravivexApplication.getDeviceID()+"\n\n";
		desc += "Date:" + todate + "\n\n";
		if (mWaktuSolatClock.solatcalc.countrycode.equals("MY")
				|| mWaktuSolatClock.solatcalc.countrycode.equals("BN")
				|| mWaktuSolatClock.solatcalc.countrycode.equals("SG")) {
			desc += "Solat Zone:" + mWaktuSolatClock.solatcalc.solatzone + "\n\n";
			desc +="Count:"+String.valueOf(mOpenHelper.getSolatTimeCount(mWaktuSolatClock.solatcalc.solatzone,todate))+"\n\n";
		}
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		desc +="OS Version:"+ android.os.Build.VERSION.RELEASE+"\n\n";
		boolean auto_detect = sharedPref.getBoolean("AUTOLOCATION", true);
		if (auto_detect)
			desc +="Auto Location:true\n\n";
		else
			desc +="Auto Location:false\n\n";
		if (userid!=null)
			desc +="userid:"+userid+"\n\n";
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE );
		boolean enabled=false;
		try {
	       enabled = manager.isProviderEnabled( LocationManager.GPS_PROVIDER );
	     }catch(Exception exception){}
        boolean isOn=false;
        try {
           isOn = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }catch(Exception exception){}		
		// Location Services reads Off only when both the GPS and the network provider are
		// disabled.
		if (!enabled && !isOn)
			desc +="Location Services:Off\n\n";
		else
			desc +="Location Services:On\n\n";
		int subuh_offset=Integer.valueOf(sharedPref.getString("SubuhOffsetMinute", "0"));
		if (ImsakEnabled)
			desc +="Imsak:"+mWaktuSolatClock.solatcalc.JakimImsak+"\n\n";
		// Each prayer line is followed by the user's offset preference and the calculator's own
		// offset, for example "(0,2)".
		desc +="Fajr:"+mWaktuSolatClock.solatcalc.JakimSubuh+" ("+String.valueOf(subuh_offset)+","+String.valueOf(mWaktuSolatClock.solatcalc.CalcSubuhOffsetMinute)+")\n\n";
		int syuruk_offset=Integer.valueOf(sharedPref.getString("SyurukOffsetMinute", "0"));
		desc +="Syuruk:"+mWaktuSolatClock.solatcalc.JakimSyuruk+" ("+String.valueOf(syuruk_offset)+","+String.valueOf(mWaktuSolatClock.solatcalc.CalcSyurukOffsetMinute)+")\n\n";
		int zohor_offset=Integer.valueOf(sharedPref.getString("ZohorOffsetMinute", "0"));
		desc +="Zohor:"+mWaktuSolatClock.solatcalc.JakimZohor+" ("+String.valueOf(zohor_offset)+","+String.valueOf(mWaktuSolatClock.solatcalc.CalcZohorOffsetMinute)+")\n\n";
		int asar_offset=Integer.valueOf(sharedPref.getString("AsarOffsetMinute", "0"));
		desc +="Asar:"+mWaktuSolatClock.solatcalc.JakimAsar+" ("+String.valueOf(asar_offset)+","+String.valueOf(mWaktuSolatClock.solatcalc.CalcAsarOffsetMinute)+")\n\n";
		int maghrib_offset=Integer.valueOf(sharedPref.getString("MaghribOffsetMinute", "0"));
		desc +="Maghrib:"+mWaktuSolatClock.solatcalc.JakimMaghrib+" ("+String.valueOf(maghrib_offset)+","+String.valueOf(mWaktuSolatClock.solatcalc.CalcMaghribOffsetMinute)+")\n\n";
		int isyak_offset=Integer.valueOf(sharedPref.getString("IsyakOffsetMinute", "0"));
		desc +="Isyak:"+mWaktuSolatClock.solatcalc.JakimIsyak+" ("+String.valueOf(isyak_offset)+","+String.valueOf(mWaktuSolatClock.solatcalc.CalcIsyakOffsetMinute)+")\n\n";
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		    desc +="App Version:"+pInfo.versionName+"\n\n";
		    desc +="Package:"+context.getPackageName()+"\n\n";
		    desc += " DeviceName:" + getDeviceName()+"\n\n";
		} catch (PackageManager.NameNotFoundException e) {
		}
		desc +="Country:"+mWaktuSolatClock.solatcalc.countrycode+"\n\n";
		desc +="Juristic:"+String.valueOf(mWaktuSolatClock.solatcalc.Juristic)+"\n\n";
		desc +="Daylight:"+String.valueOf(mWaktuSolatClock.solatcalc.daylight)+"\n\n";
		desc +="Location:"+Locality+"\n\n";
		desc +="Lat:"+String.valueOf(GLT)+"\n\n";
		desc +="Lon:"+String.valueOf(GBT)+"\n\n";
		desc +="Gmt:"+String.valueOf(mWaktuSolatClock.solatcalc.GMT)+"\n\n";
		desc +="Calculation Method:"+String.valueOf(mWaktuSolatClock.solatcalc.calc_method)+"\n\n";
		desc +="\n\nError Description:";
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, desc);
		try {
			context.startActivity(emailIntent);
		} catch (Exception e){}
	}

	/**
	 * Upper-cases only the first character, so "acme" becomes "Acme" and "Acme" is returned
	 * unchanged; null or empty gives "".
	 */
	private String capitalize(String s) {
	    if (s == null || s.length() == 0) {
	      return "";
	    }
	    char first = s.charAt(0);
	    if (Character.isUpperCase(first)) {
	      return s;
	    } else {
	      return Character.toUpperCase(first) + s.substring(1);
	    }
	  }
	
	/**
	 * Avoids repeating the maker: model "Acme X1" from maker "Acme" gives "Acme X1", and model
	 * "X1" gives "Acme X1".
	 */
	public String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
	    if (model.startsWith(manufacturer)) {
	      return capitalize(model);
	    } else {
	      return capitalize(manufacturer) + " " + model;
	    }
	}
	
	/**
	 * Returns true when the helper reports the app as not activated. When it is activated, it
	 * returns true once the point total under active_section reaches 500: 501 gives true, 120
	 * gives false. Each call also moves start_detect_location to six minutes from now.
	 */
	protected boolean get_activate() {
		boolean not_active=!SolatApplication.getHelper(context).isActivate();
		if (not_active)
			Log.d("myCafeFront","not active1=true");
		else
			Log.d("myCafeFront","not active1=false");
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		float point= pref.getFloat(active_section, 0);
		start_detect_location=System.currentTimeMillis()+6000*60;
		Random rand = new Random();
		int n = 14;
        int actual_n=rand.nextInt(n);
        
		if (!not_active) {
			float remains=500-point;
			n=14;
			if (remains<30)
				n=1;
			if ((remains<60) && (remains>=30))
				n=2;
			if ((remains<90) && (remains>=60))
				n=3;
			if ((remains<120) && (remains>=90))
				n=4;
			if ((remains<150) && (remains>=120))
				n=5;
			if ((remains<180) && (remains>=150))
				n=6;
			if ((remains<210) && (remains>=180))
				n=7;
			if ((remains<270) && (remains>=240))
				n=9;
			if ((remains<300) && (remains>=270))
				n=10;
			if ((remains<330) && (remains>=300))
				n=11;
			if ((remains<360) && (remains>=330))
				n=12;
			if ((remains<390) && (remains>=360))
				n=13;
			if ((remains<420) && (remains>=390))
				n=14;
			if ((remains<450) && (remains>=420))
				n=15;
			if ((remains<480) && (remains>=450))
				n=16;
			if ((remains<510) && (remains>=480))
				n=17;
			// Generate a random integer in range 0 to n-1
	        actual_n=rand.nextInt(n);
	        // get median value for probability
	        actual_n=(n+1)/2;
			
			if (not_active)
				Log.d("myCafeFront","not active2=true");
			else
				Log.d("myCafeFront","not active2=false");
			// Activation with cmd 1000 stores 501 points, so an activated user ends up with true
			// here.
			if (point>=500)
				not_active=true;
			else
				not_active=false;
			if (not_active)
				Log.d("myCafeFront","not active3=true");
			else
				Log.d("myCafeFront","not active3=false");
		}
		if (not_active)
			Log.d("myCafeFront","not active=true");
		else
			Log.d("myCafeFront","not active=false");

		return not_active;

	}


	/**
	 * Registration data lives in the default shared preferences.
	 */
	private SharedPreferences getGCMPreferences() {

		return PreferenceManager.getDefaultSharedPreferences(context);
	}


	/**
	 * A missing own package cannot be handled, so it is turned into an unchecked exception.
	 */
	private int getAppVersion() {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	
	
	/**
	 * A stored registration counts only when it is non-empty, was saved under the current
	 * versionCode, matches this device's id, and belongs to the current user. Any mismatch returns
	 * "" so register_gcm_id registers again.
	 */
	private String getRegistrationId() {

		final SharedPreferences prefs = getGCMPreferences();
		String registrationId = prefs.getString("registration_id_1", "");
		if (registrationId.isEmpty()) {
			Log.i("myCafeFront", "Registration not found.");
			return "";
		}
		int appVersion = prefs.getInt("appVersion_1", Integer.MIN_VALUE);
		if (appVersion != getAppVersion()) {
			Log.i("myCafeFront", "App version changed.");
			return "";
		}
		String device_id = prefs.getString("device_id", "");
		Log.d("myCafeFront","stored=" + id_2+" gen="+UniqueID);
		if (device_id.equals(UniqueID)==false) {
			Log.i("myCafeFront", "Diff uniqueid");
			return "";
		}

		String reg_userid = prefs.getString("reg_userid", "");
		if (userid.equals(reg_userid)==false) {
			Log.i("myCafeFront", "Userid changed.");
			return "";
		}

		return registrationId;
	}


	/**
	 * Reads the device id from meta data; no id is generated here.
	 */
	public String getUniqueID() {
		String id= mOpenHelper.get_meta_data("device","id");
		
		return id;
	}

	/**
	 * Returns true when it started task 1000 to register. Returns false when the registration is
	 * current, after sending message 1000; callers then go on with their own request.
	 */
	boolean register_gcm_id() {
		String gcm=getRegistrationId();

		if (gcm.isEmpty()) {

			do_server_action(1000,null,null);
			return true;
		}
		else{
			send_message(1000,null,null);

			Log.d("myCafeFront", "Device already Registered");
		}
		return false;

	}
	
	/**
	 * Mode 1 pages with ftarikh. Before any row has set a cursor, the request falls back to mode
	 * 0.
	 */
	@Override
	protected void onReachTop(int position)
	{
		if (tarikh.isEmpty()){
			mode=0;
		}
		else {
			mode=1;	
		}
		if (TitleView!=null)
			TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.VISIBLE);

	}
	
	/**
	 * Mode 2 pages with tarikh, falling back to mode 0 with no cursor. get_activate is called for
	 * its side effect on start_detect_location; its result is ignored here.
	 */
	@Override
	protected void onReachBottom(int position)
	{
		Log.d("myCafeFront","scroll:reach bottom");

		if (tarikh.isEmpty()){
			mode=0;
		}
		else {
			mode=2;
		}
		
		get_activate();

		if (BottomView != null)
			BottomView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Copies one cursor column into the JSON object under newname, or under the same name when
	 * newname is empty. A missing column is skipped.
	 */
	void addcolumn(Cursor c,JSONObject jo,String rowname,String newname){
		if (newname.equals(""))
			newname=rowname;
		int column = c.getColumnIndex(rowname);
		if (column >= 0) {
			try {
				jo.put(newname, c.getString(column));
			} catch (JSONException e1) {

			}
		}
	}
	
	/**
	 * Returns the row's json column parsed, or null when the column is missing or not valid JSON.
	 */
	JSONObject get_json(Cursor c_tl) {
		int column = c_tl.getColumnIndex("json");
		if (column >= 0) {
			try {
				String json_str = c_tl.getString(column);
				JSONObject obj = new JSONObject(json_str);
				return obj;
			} catch (JSONException e) {
			}
		}
		return null;
	}

	/**
	 * Adds the distance from the current location in kilometres; 2,350 m is stored as 2.35.
	 * Without a location, or when vlat or vlng is missing, the object is left unchanged.
	 */
	void calc_distance(JSONObject jo){
		if (mCurrentLocation!=null) {
			try {
				Location loc=new Location("a");
				loc.setLatitude(jo.getDouble("vlat"));
				loc.setLongitude(jo.getDouble("vlng"));

				float distance= loc.distanceTo(mCurrentLocation);

				jo.put("distance",distance/1000.0f);

			} catch (JSONException e) {
			}
		}
	}
	
	/**
	 * Returns the post_date of the newest cached timeline row, or "" when the table is empty. Task
	 * 61 sends it as last_date.
	 */
	public String get_previous_load_date() {
		String last_date = "";
		SQLiteDatabase db = mOpenHelper.getReadableDB();
		String sql_query = "Select * from TIME_LINES order by post_date DESC LIMIT 1";
		Cursor c_tl = db.rawQuery(sql_query, null);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar calendar = Calendar.getInstance();
		int localOffset = TimeZone.getDefault().getOffset(new Date().getTime());


		if (c_tl.moveToFirst()) {
			JSONObject jo = get_json(c_tl);
			last_date = jo.optString("post_date");
			Log.d("myCafeFront","loading... last_date="+last_date);
			
		}
		
		return last_date;
	}


	
	/**
	 * Shows the cached timeline once per session. It prunes old rows, reads the rest newest first,
	 * adds distance and lapse to each, and inserts the views according to mode. The clock and an
	 * ad go in at the second row. Setting update_table at the end blocks further calls.
	 */
	public void load_table() {

		rootView.findViewById(R.id.bottom_control).setVisibility(View.VISIBLE);

		LinearLayout iv = (LinearLayout) rootView.findViewById(R.id.event_list_buttons3);
		if (iv != null) {
			iv.removeAllViews();
			iv.setVisibility(View.GONE);
		}
		bot_scroll = true;
		top_scroll = true;
		nearby_load = false;
		if (update_table == false) {
			Log.d("myCafeFront","loading... table");
			mOpenHelper.DeleteTimeLinePriorDate();
			SQLiteDatabase db = mOpenHelper.getReadableDB();
			
			String sql_query = "Select * from TIME_LINES order by post_date DESC";

			Cursor c_tl = db.rawQuery(sql_query, null);
			
			int i = 0;
			
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Calendar calendar = Calendar.getInstance();
			int localOffset = TimeZone.getDefault().getOffset(new Date().getTime());
			// local time zone offset in hours
			float offset = localOffset / (1000f * 60 * 60);

			if (c_tl.moveToFirst()) {
				do {
					JSONObject jo = get_json(c_tl);
					Log.d("myCafeFront","loading... table id="+ jo.optString("id"));

					try {
						// lapse defaults to "0" and stays that way when post_date_gmt cannot be
						// parsed.
						jo.put("lapse", "0");
						if (ftarikh.length()==0)
							ftarikh=jo.getString("post_date");
						calc_distance(jo);
						try {
							Calendar c = Calendar.getInstance();

							String post_date = jo.getString("post_date_gmt");
							c.setTime(formatter.parse(post_date));
							// lapse = (now − (offset − 1) h − parsed post_date_gmt) / 1000
							// seconds, where the date string is parsed in the device zone. With
							// offset 8 the shift is 7 h, or 25,200,000 ms.
							long offset_value = (long) ((offset - (double) 1) * 60 * 60 * 1000);
							long c_time = calendar.getTimeInMillis() - offset_value;
							long triggerTime = c.getTimeInMillis();

							long diff = c_time - triggerTime;
							Log.d("myCafeFront","post_ID="+ jo.getString("post_ID")+" offset="+String.valueOf(offset_value)+" curtime="+String.valueOf(calendar.getTimeInMillis())+" post_date="+String.valueOf(c.getTimeInMillis())+" diff="+String.valueOf(diff/1000));
							jo.put("lapse", diff / 1000);
						} catch (ParseException e) {
						}
						
						// At the second row the clock card is added if missing, and an ad is
						// inserted before rl's last child.
						if (i==1){
							  if (solat_time_enabled==true) {
								  if (ClockView == null) {
									  ClockView = InsertClockView();
							
									  if (ClockView!=null) {
										  LinearLayout baseButtons = (LinearLayout) TitleView.findViewById(R.id.event_list_buttons0);
										  baseButtons.addView(ClockView);
										  
										  if (opengl==false) {
											set_display_stype(); 
											mWaktuSolatClock.LastMinute=-1;
											mRedrawHandler.sleep(500);
										  }
									  }
								  }
							  }
							  
							  View AdView = InsertAdmobAds();
							  if (AdView!=null) {
								  if (BottomView!=null){
									  if (rl.getChildCount()>0)
										  rl.addView(AdView,rl.getChildCount()-1);
									  else
										  rl.addView(AdView, rl.getChildCount());
								  }else
									  rl.addView(AdView, rl.getChildCount());
								  
								  SolatApplication.get_ads_network();
							  }
						}
						
						View newv = InsertLayer(0,jo);

						if (newv != null) {
							// Mode 2 adds before the last child only when more than two children
							// exist. Mode 1 replaces any view whose tag has the same keyid and
							// inserts at index 1. Mode 0 adds before the last child, or appends
							// when BottomView is null.
							if (mode == 2) {
								if (rl.getChildCount()>2)
									rl.addView(newv,rl.getChildCount()-1);
							} else if (mode == 1) {
								// j advances only when no match was removed, and the loop stops
								// after the first removal.
								for (int j = 0; j < rl.getChildCount();) {
									JSONObject obj2 = (JSONObject)rl.getChildAt(j).getTag();
									if (obj2!=null){
										if (obj2.has(keyid)) {
											if (jo.has(keyid)) {
												int old_id=obj2.getInt(keyid);
												int new_id=jo.getInt(keyid);
												if (old_id==new_id){
													rl.removeViewAt(j);
													break;
												}
											}
										}
									}
									j++;
								}
								rl.addView(newv, 1);
							} else {
								if (BottomView!=null){
									if (rl.getChildCount()>0)
									  rl.addView(newv,rl.getChildCount()-1);
									else
									  rl.addView(newv, rl.getChildCount());
								}
								else
									 rl.addView(newv, rl.getChildCount());
							}
						}

					} catch (JSONException e) {
						Log.d("myCafeFront","Error:"+e.getMessage());

					}
					i += 1;
				} while (c_tl.moveToNext());
			}
			c_tl.close();
			update_table = true;
			data_loaded=true;

		}
	}

	/**
	 * Binds a single on/off switch to the preference "Enable<azan>AzanNotify", for example
	 * EnableSyurukAzanNotify. The azan name is kept in the switch's tag so the listener can
	 * rebuild the key. A change refreshes the renderer, sends 304 when the renderer's display_mode
	 * is 4, and reloads clock settings.
	 */
	protected void set_notification(View v, String azan,boolean active){

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		boolean azanck=pref.getBoolean("Enable" + azan + "AzanNotify", active);

		Switch cb = (Switch)v.findViewById(R.id.notify);
		cb.setText(azan);

		cb.setChecked(azanck);
		try {
			JSONObject jo=new JSONObject();
			jo.put("azan",azan);
			cb.setTag(jo);
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
											 boolean isChecked) {
					JSONObject jo = (JSONObject) buttonView.getTag();
					SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
					SharedPreferences.Editor editor = pref.edit();
					String azan = jo.optString("azan");
					editor.putBoolean("Enable" + azan + "AzanNotify", isChecked);
					editor.apply();
					if (mRenderer!=null) {
						mRenderer.refresh_param();
						if (((GLActifSolat) mRenderer).display_mode==4)
			           	 	send_message(304, null, null);
					}
					mWaktuSolatClock.reloadsettings();
				}

			});
		} catch (JSONException e) {
		}
	}



	/**
	 * Resets the shade, fixed style, hadith and rotation flags, then applies the look of
	 * display_style. Cases that leave theme_type or display_type unset keep their last values;
	 * after style 7 (theme 1), style 4 still has theme 1. Values with no case change only the
	 * reset flags.
	 */
	public void set_display_stype() {


			mWaktuSolatClock.bwithshade = true;
			mWaktuSolatClock.fixed_style = 1;
			mWaktuSolatClock.draw_hadith = false;

			mWaktuSolatClock.rotate = 0;
			switch (display_style) {
				case 0:
					mWaktuSolatClock.display_type = 3;
					mWaktuSolatClock.draw_second_hand = false;
					if (prayerTimeImgView != null)
						prayerTimeImgView.setScaleType(ImageView.ScaleType.FIT_CENTER);


					break;
				case 1:
					mWaktuSolatClock.display_type = 4;
					mWaktuSolatClock.fixed_style = 1;
					mWaktuSolatClock.draw_second_hand = false;
					if (prayerTimeImgView != null)
						prayerTimeImgView.setScaleType(ImageView.ScaleType.FIT_END);

					break;
				case 2:
					mWaktuSolatClock.display_type = 0;
					mWaktuSolatClock.theme_type = 6;

					break;
				case 3:
					mWaktuSolatClock.display_type = 4;
					mWaktuSolatClock.fixed_style = 3;
					mWaktuSolatClock.draw_second_hand = false;
					if (prayerTimeImgView != null)
						prayerTimeImgView.setScaleType(ImageView.ScaleType.FIT_CENTER);

					break;
				case 4:
					mWaktuSolatClock.display_type = 1;

					break;
				case 5:
					mWaktuSolatClock.display_type = 2;

					break;

				case 6:
					mWaktuSolatClock.display_type = 0;
					mWaktuSolatClock.theme_type = 0;

					break;
				case 7:
					mWaktuSolatClock.display_type = 0;
					mWaktuSolatClock.theme_type = 1;

					break;
				case 8:
					mWaktuSolatClock.display_type = 0;
					mWaktuSolatClock.theme_type = 2;

					break;
				case 9:
					mWaktuSolatClock.display_type = 0;
					mWaktuSolatClock.theme_type = 3;

					break;
				case 10:
					mWaktuSolatClock.display_type = 0;
					mWaktuSolatClock.theme_type = 4;

					break;
				case 11:
					mWaktuSolatClock.display_type = 0;
					mWaktuSolatClock.theme_type = 5;

					break;
				case 12:
					mWaktuSolatClock.display_type = 100;
					mWaktuSolatClock.bwithshade = false;
					mWaktuSolatClock.draw_second_hand = false;
					mWaktuSolatClock.draw_clock_hand = false;
					if (prayerTimeImgView != null)
						prayerTimeImgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
					break;
				case 13:
					mWaktuSolatClock.display_type = 4;
					mWaktuSolatClock.fixed_style = 1;
					mWaktuSolatClock.rotate = 90;
					mWaktuSolatClock.draw_second_hand = false;
					if (prayerTimeImgView != null)
						prayerTimeImgView.setScaleType(ImageView.ScaleType.FIT_END);

					break;
				case 14:
					mWaktuSolatClock.display_type = 4;
					mWaktuSolatClock.fixed_style = 1;
					mWaktuSolatClock.rotate = -90;
					mWaktuSolatClock.draw_second_hand = false;
					if (prayerTimeImgView != null)
						prayerTimeImgView.setScaleType(ImageView.ScaleType.FIT_END);

					break;

				case 15:
					mWaktuSolatClock.display_type = 4;
					mWaktuSolatClock.fixed_style = 1;
					mWaktuSolatClock.rotate = -90;
					mWaktuSolatClock.draw_second_hand = false;
					if (prayerTimeImgView != null)
						prayerTimeImgView.setScaleType(ImageView.ScaleType.FIT_START);

					break;
				case 16:
					mWaktuSolatClock.display_type = 4;
					mWaktuSolatClock.fixed_style = 1;
					mWaktuSolatClock.rotate = 90;
					mWaktuSolatClock.draw_second_hand = false;
					if (prayerTimeImgView != null)
						prayerTimeImgView.setScaleType(ImageView.ScaleType.FIT_START);

					break;
			}
	}
	 
	 /**
	  * Fills one prayer row with a pre-alert switch ("EnablePre<id>AzanNotify"), an alert switch
	  * ("Enable<id>AzanNotify") and a minutes seek bar ("Pre<id>Duration", default 10). setMax
	  * runs after setProgress, so a stored value above max_delay is clamped by the bar: with max
	  * 9, a stored 10 shows as 9.
	  */
	 protected void set_prenotification(final View notification, final String azan_id, final boolean enable, final int max_delay)
		{
		    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			boolean bPreEnableAzanNotify = prefs.getBoolean("EnablePre" + azan_id + "AzanNotify", enable);
			Switch myswitch = (Switch) notification.findViewById(R.id.pre_notify);
			
			TextView mText = (TextView) notification.findViewById(R.id.notify_id);
	        mText.setText(azan_id);
	    	
			myswitch.setChecked(bPreEnableAzanNotify);
			
			try {
					JSONObject json = new JSONObject();
					json.put("azan", azan_id);
		            myswitch.setTag(json);
			
			myswitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			    @Override
			    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			    {
			        JSONObject j = (JSONObject) buttonView.getTag();
			        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		            Editor edit = prefs.edit();
			        edit.putBoolean("EnablePre" + j.optString("azan") + "AzanNotify", isChecked);
			        edit.apply();
			        if (mRenderer!=null) {
			            mRenderer.refresh_param();
			            
			            if(mRenderer.display_mode == 4) send_message(304, null, null);
		            }
					mWaktuSolatClock.reloadsettings();
			        }});
				} catch (JSONException e) {}
			
			boolean bEnableAzanNotify = prefs.getBoolean("Enable" + azan_id + "AzanNotify", enable);

			Switch myswitch2 = (Switch) notification.findViewById(R.id.notify);
			myswitch2.setChecked(bEnableAzanNotify);
			
			try {
				JSONObject json = new JSONObject();
				json.put("azan", azan_id);
				myswitch2.setTag(json);
			
			myswitch2.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					JSONObject j = (JSONObject) buttonView.getTag();
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
					Editor edit = prefs.edit();
					edit.putBoolean("Enable" + j.optString("azan") + "AzanNotify", isChecked);
					edit.apply();
					if (mRenderer!=null) {
			            mRenderer.refresh_param();
			            if(mRenderer.display_mode == 4) send_message(304, null, null);
		            }
					mWaktuSolatClock.reloadsettings();
				}});
			} catch (JSONException e) {}

			int defaultDelay = 10;
			
			int delay = Integer.valueOf(prefs.getString("Pre" + azan_id + "Duration", String.valueOf(defaultDelay)));

	        SeekBar aSeekBar = (SeekBar) notification.findViewById(R.id.seekBar2);
        	aSeekBar.setProgress(delay);

			TextView mText2 = (TextView) notification.findViewById(R.id.notify_id);
	        mText2.setText(azan_id + " (" + String.valueOf(delay) + ")");
	    				
		    aSeekBar.setMax(max_delay);
			aSeekBar.setTag(notification);
			
			try {
				JSONObject json = new JSONObject();
				json.put("azan", azan_id);
				notification.setTag(json);
				
				aSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
					{
						// The bar cannot rest below 1 minute; the clamped value is both shown and
						// saved.
						if(progress < 1) seekbar.setProgress(1);
						int displayed_progress = (progress < 1) ? 1 : progress;
						View mHeader = (View) seekbar.getTag();
				    				    	
						JSONObject object = (JSONObject) mHeader.getTag();
				    	       	
						TextView mText = (TextView) mHeader.findViewById(R.id.notify_id);
				        mText.setText(object.optString("azan") + " (" + String.valueOf(displayed_progress) + ")");

						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
						Editor edit = prefs.edit();
				    	edit.putString("Pre" + object.optString("azan") + "Duration", String.valueOf(displayed_progress));
				    	// commit writes synchronously on every drag step.
				    	edit.commit();
				    }

				    public void onStartTrackingTouch(SeekBar seekbar) {}

				    public void onStopTrackingTouch(SeekBar seekbar) {}
			});
			} catch (JSONException e) {}
		}

	 /**
	  * Shows the quick notification settings. The clock first drops to style 0 and the previous
	  * style is kept in temp_display_style for DelayHandler to restore. Rows are added in this
	  * order: Tahajjud, Sahur, Hijri-day, Imsak (when enabled), Subuh, Syuruk, Dhuha, Jummuah,
	  * Zohor, Asar, Maghrib, Isyak.
	  */
	 protected void QuickSetting() {
		 
	        temp_display_style = display_style; //save it for temporary use
	        display_style = 0;
	        if (!opengl)
	        {
	            set_display_stype();
	            //force an view settings refresh
	            
	            if (mWaktuSolatClock != null) mWaktuSolatClock.LastMinute = -1.0;
	        }

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

			alertDialog.setTitle("Quick Settings");
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			LayoutInflater myinflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			notify_settings = myinflater.inflate(R.layout.notify_settings, null);

			// Both header switches are stored in the "ringer" meta data through getBoolean and
			// putBoolean, not in SharedPreferences.
			boolean bAzanAudioNotify = getBoolean("AZANNOTIFY", true);
			boolean bEnableAll = getBoolean("enable_all", true);

			Switch mAudioNotifyHeaderSwitch = (Switch) notify_settings.findViewById(R.id.audio_notification);
			mAudioNotifyHeaderSwitch.setChecked(bAzanAudioNotify);

			mAudioNotifyHeaderSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
					Editor edit = prefs.edit();
					putBoolean("AZANNOTIFY",isChecked);
			    	edit.apply();
					if (mRenderer!=null) {
			            mRenderer.refresh_param();
			            if(mRenderer.display_mode == 4) send_message(304, null, null);
		            }
					mWaktuSolatClock.reloadsettings();
				}});

			Switch mEnableOrDisableAllButton = (Switch) notify_settings.findViewById(R.id.set_all);
			
		    mEnableOrDisableAllButton.setChecked(bEnableAll);
			if(bEnableAll)
				mEnableOrDisableAllButton.setText("Disable All");
			else
				mEnableOrDisableAllButton.setText("Enable All");


			// Enable/Disable All flips the switches of every row. Each flip fires that row's own
			// listener, which writes its preference and refreshes the renderer.
			mEnableOrDisableAllButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
					Editor edit = prefs.edit();
					putBoolean("enable_all",isChecked);
					edit.commit();
					LinearLayout mList = (LinearLayout) notify_settings.findViewById(R.id.notify_list);
					if(isChecked)
					{
						buttonView.setText("Disable All");
						for (int i = 0; i < mList.getChildCount(); i++)
						{
							View mNotify = mList.getChildAt(i);
							if(mNotify != null)
							{
								Switch notify_switch = (Switch)mNotify.findViewById(R.id.notify);
								if(notify_switch != null) notify_switch.setChecked(true);
								Switch pre_notify_switch = (Switch)mNotify.findViewById(R.id.pre_notify);
								if(pre_notify_switch != null) pre_notify_switch.setChecked(true);
							}
						}
					}
					else
					{	
						buttonView.setText("Enable All");
						Log.d(atag,"child:" + mList.getChildCount());
						for (int i = 0; i < mList.getChildCount(); i++)
						{
							View mNotify = mList.getChildAt(i);
							if(mNotify != null)
							{								
								Switch notify_switch = (Switch)mNotify.findViewById(R.id.notify);
								if(notify_switch != null) notify_switch.setChecked(false);
								Switch pre_notify_switch = (Switch)mNotify.findViewById(R.id.pre_notify);
								if(pre_notify_switch != null) pre_notify_switch.setChecked(false);
							}
						}
					}
				}});

			LinearLayout mList = (LinearLayout) notify_settings.findViewById(R.id.notify_list);

			View mTehajudNotification = myinflater.inflate(R.layout.audio_notify_layout, null);
			
			Switch mpreNotify = (Switch) mTehajudNotification.findViewById(R.id.pre_notify);
			mpreNotify.setVisibility(View.GONE);

		    // Tahajjud minutes: key TAHAJUDTIME3, default 45, range 25 to 120. Its pre-alert
		    // switch is hidden.
		    int mTahajudDuration = Integer.valueOf(prefs.getString("TAHAJUDTIME3", "45"));
	        SeekBar aSeekBar = (SeekBar) mTehajudNotification.findViewById(R.id.seekBar2);
        	aSeekBar.setProgress(mTahajudDuration);
	        
	        TextView mText = (TextView) mTehajudNotification.findViewById(R.id.notify_id);
	        mText.setText("Tahajjud (" + String.valueOf(mTahajudDuration) + ")");
	    				
		    aSeekBar.setMax(120);
			aSeekBar.setTag(mTehajudNotification);

		    
			aSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			    @Override
			    public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
			    { 
					// Progress below 25 is pushed back to 25, so dragging to 10 saves "25".
					if(progress < 25) seekbar.setProgress(25);
					int displayed_progress = (progress < 25) ? 25 : progress;
					View mHeader = (View) seekbar.getTag();
			    	
			    	TextView mText = (TextView) mHeader.findViewById(R.id.notify_id);
			        mText.setText("Tahajjud" + " (" + String.valueOf(displayed_progress) + ")");
			        
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
					Editor edit = prefs.edit();
			    	edit.putString("TAHAJUDTIME3", String.valueOf(displayed_progress));
			    	edit.commit();
			    }

			    public void onStartTrackingTouch(SeekBar seekbar) {}

			    public void onStopTrackingTouch(SeekBar seekbar) {}
			});
			
		    boolean bEnableAzanNotify = prefs.getBoolean("EnableTahajjudAzanNotify", true);

			Switch myswitch = (Switch) mTehajudNotification.findViewById(R.id.notify);
			myswitch.setChecked(bEnableAzanNotify);

			myswitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			    @Override
			    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		            Editor edit = prefs.edit();
			        edit.putBoolean("EnableTahajjudAzanNotify", isChecked);
			        edit.apply();
			        if (mRenderer!=null) {
			            mRenderer.refresh_param();
			            if(mRenderer.display_mode == 4) send_message(304, null, null);
		            }
					mWaktuSolatClock.reloadsettings();
			        }});

			mList.addView(mTehajudNotification);	

			View mSahurNotification = myinflater.inflate(R.layout.audio_notify_layout, null);
			
			Switch msahurpreNotify = (Switch) mSahurNotification.findViewById(R.id.pre_notify);
			msahurpreNotify.setVisibility(View.GONE);

		    // Sahur minutes: key TAHAJUDTIME2, default 60, range 25 to 90.
		    int msahurDuration = Integer.valueOf(prefs.getString("TAHAJUDTIME2", "60"));
	        SeekBar saSeekBar = (SeekBar) mSahurNotification.findViewById(R.id.seekBar2);
			saSeekBar.setProgress(msahurDuration);
	        
	        TextView msahurText = (TextView) mSahurNotification.findViewById(R.id.notify_id);
	        msahurText.setText("Sahur" + " (" + String.valueOf(msahurDuration) + ")");
		    				
		    saSeekBar.setMax(90);
			saSeekBar.setTag(mSahurNotification);
			
			saSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			    @Override
			    public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
			    { 
					if(progress < 25) seekbar.setProgress(25);
					int displayed_progress = (progress < 25) ? 25 : progress;
					View mHeader = (View) seekbar.getTag();
			    	
			    	TextView mText = (TextView) mHeader.findViewById(R.id.notify_id);
			        mText.setText("Sahur" + " (" + String.valueOf(displayed_progress) + ")");
			        
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
					Editor edit = prefs.edit();
			    	edit.putString("TAHAJUDTIME2", String.valueOf(displayed_progress));
			    	edit.commit();
			    }

			    public void onStartTrackingTouch(SeekBar seekbar) {}

			    public void onStopTrackingTouch(SeekBar seekbar) {}
			});

			boolean bEnableSahurAzanNotify = prefs.getBoolean("EnableSahurAzanNotify", true);

			Switch msahurcheckBox = (Switch) mSahurNotification.findViewById(R.id.notify);
			msahurcheckBox.setChecked(bEnableSahurAzanNotify);

			msahurcheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			    @Override
			    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		            Editor edit = prefs.edit();
			        edit.putBoolean("EnableSahurAzanNotify", isChecked);
			        edit.apply();
			        if (mRenderer!=null) {
			            mRenderer.refresh_param();
			            if(mRenderer.display_mode == 4) send_message(304, null, null);
		            }
					mWaktuSolatClock.reloadsettings();
			        }});

			mList.addView(mSahurNotification);

			View mHijriDayNotification = myinflater.inflate(R.layout.audio_single_notify, null);
			
			Switch mHijriDayCheckBox = (Switch) mHijriDayNotification.findViewById(R.id.notify);
	        
			mHijriDayCheckBox.setText("Sahur - Follow Hijri Calendar");

		    // Stored as bEnableMondayAndThursdayOnly although the label says the Sahur alert
		    // follows the Hijri calendar.
		    boolean bEnableMondayAndThursdayOnly = prefs.getBoolean("bEnableMondayAndThursdayOnly", true);

		    mHijriDayCheckBox.setChecked(bEnableMondayAndThursdayOnly);

		    mHijriDayCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			    @Override
			    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		            Editor edit = prefs.edit();
			        edit.putBoolean("bEnableMondayAndThursdayOnly", isChecked);
			        edit.apply();
			        if (mRenderer!=null) {
			            mRenderer.refresh_param();
			            if(mRenderer.display_mode == 4) send_message(304, null, null);
		            }
					mWaktuSolatClock.reloadsettings();
			        }});

			mList.addView(mHijriDayNotification);

			if(ImsakEnabled)
			{
				View mImsakNotification = myinflater.inflate(R.layout.audio_notify_layout, null);
				mImsakNotification.findViewById(R.id.pre_notify).setVisibility(View.GONE);

			    // Imsak minutes: key PreImsakDuration, default 10, range 1 to 30. The switch
			    // writes EnablePreImsakAzanNotify, default off.
			    int mImsakDelay = Integer.valueOf(prefs.getString("PreImsakDuration", "10"));
		        SeekBar imsak_SeekBar = (SeekBar) mImsakNotification.findViewById(R.id.seekBar2);
	        	imsak_SeekBar.setProgress(mImsakDelay);

		        TextView mText2 = (TextView) mImsakNotification.findViewById(R.id.notify_id);
		        mText2.setText("Imsak" + " (" + String.valueOf(mImsakDelay) + ")");
		        
		        imsak_SeekBar.setMax(30);
		        imsak_SeekBar.setTag(mImsakNotification);
		        
		        imsak_SeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
					{
						if(progress < 1) seekbar.setProgress(1);
						int displayed_progress = (progress < 1) ? 1 : progress;
						View mHeader = (View) seekbar.getTag();
				    	
				    	TextView mText = (TextView) mHeader.findViewById(R.id.notify_id);
				        mText.setText("Imsak" + " (" + String.valueOf(displayed_progress) + ")");

						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
						Editor edit = prefs.edit();
				    	edit.putString("PreImsakDuration", String.valueOf(displayed_progress));
				    	edit.commit();
				    }

				    public void onStartTrackingTouch(SeekBar seekbar) {}

				    public void onStopTrackingTouch(SeekBar seekbar) {}
				});

			    boolean bEnableImsakNotify = prefs.getBoolean("EnablePreImsakAzanNotify", false);

				Switch imsak_checkBox = (Switch) mImsakNotification.findViewById(R.id.notify);
				imsak_checkBox.setChecked(bEnableImsakNotify);
				imsak_checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			            Editor edit = prefs.edit();
						edit.putBoolean("EnablePreImsakAzanNotify", isChecked);
						edit.apply();
						if (mRenderer!=null) {
				            mRenderer.refresh_param();
				            if(mRenderer.display_mode == 4) send_message(304, null, null);
			            }
						mWaktuSolatClock.reloadsettings();
			        }});

				mList.addView(mImsakNotification);
			}

			View mSubuhNotification = myinflater.inflate(R.layout.audio_notify_layout, null);		
			
			// With Imsak enabled, Subuh's pre-alert is capped at 9 minutes; onResume also trims
			// PreSubuhDuration to 9. Without Imsak the cap is 30.
			if(ImsakEnabled)
			{
				Switch msubuh = (Switch) mSubuhNotification.findViewById(R.id.pre_notify);
				set_prenotification(mSubuhNotification,"Subuh",true,9);
			}
			else
				set_prenotification(mSubuhNotification,"Subuh",true,30);
			
			mList.addView(mSubuhNotification);

			View mSyurukNotification = myinflater.inflate(R.layout.audio_single_notify, null);
			set_notification(mSyurukNotification,"Syuruk",true);
			
			mList.addView(mSyurukNotification);
        	
			View mDuhaNotification = myinflater.inflate(R.layout.audio_single_notify, null);
			set_notification(mDuhaNotification,"Dhuha",true);
			
			mList.addView(mDuhaNotification);
			
			View mFridayZohorNotification = myinflater.inflate(R.layout.audio_notify_layout, null);
			
			TextView mFridayZohorText = (TextView) mFridayZohorNotification.findViewById(R.id.notify_id);
	        mFridayZohorText.setText("Jummuah");
	    	
	        // Both Friday switches are stored inverted: the switch shows !prefDisable... and
	        // writes !isChecked back.
	        boolean disable_friday_notification = prefs.getBoolean("prefDisableNotificationFriday", false);
			Switch mFriday_msubuh = (Switch) mFridayZohorNotification.findViewById(R.id.pre_notify);
	       	mFriday_msubuh.setChecked(!disable_friday_notification);
	        
	       	mFriday_msubuh.setOnCheckedChangeListener(new OnCheckedChangeListener() {
	    		@Override
	    		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	    			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		            Editor edit = prefs.edit();
	    			edit.putBoolean("prefDisableNotificationFriday", !isChecked);
	    			edit.apply();
	    			if (mRenderer!=null) {
			            mRenderer.refresh_param();
			            if(mRenderer.display_mode == 4) send_message(304, null, null);
		            }
					mWaktuSolatClock.reloadsettings();
	    	        }});

			    // Jummuah minutes: key PreJumaatDuration, default 10, range 1 to 60.
			    int fridayAzanDuration = Integer.valueOf(prefs.getString("PreJumaatDuration", "10"));
		        SeekBar zohor_SeekBar = (SeekBar) mFridayZohorNotification.findViewById(R.id.seekBar2);
	        	zohor_SeekBar.setProgress(fridayAzanDuration);

		        TextView mFridayText = (TextView) mFridayZohorNotification.findViewById(R.id.notify_id);
		        mFridayText.setText("Jummuah (" + String.valueOf(fridayAzanDuration) + ")");
			    				
			    zohor_SeekBar.setMax(60);
			    zohor_SeekBar.setTag(mFridayZohorNotification);
				
				zohor_SeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				    @Override
				    public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
				    {
						if(progress < 1) seekbar.setProgress(1);
						int displayed_progress = (progress < 1) ? 1 : progress;
						View mHeader = (View) seekbar.getTag();
				    	
				    	TextView mText = (TextView) mHeader.findViewById(R.id.notify_id);
				        mText.setText("Jummuah" + " (" + String.valueOf(displayed_progress) + ")");
	
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
						Editor edit = prefs.edit();
				    	edit.putString("PreJumaatDuration", String.valueOf(displayed_progress));
				    	edit.commit();
				    }

				    public void onStartTrackingTouch(SeekBar seekbar) {}

				    public void onStopTrackingTouch(SeekBar seekbar) {}
				});
			
			    boolean disable_notification = prefs.getBoolean("prefDisableAzanFriday", false);

			    Switch mFriday_amsubuh = (Switch) mFridayZohorNotification.findViewById(R.id.notify);
		    	mFriday_amsubuh.setChecked(!disable_notification);
		        
		    	mFriday_amsubuh.setOnCheckedChangeListener(new OnCheckedChangeListener() {
		    		@Override
		    		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		    			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    	            Editor edit = prefs.edit();
		    			edit.putBoolean("prefDisableAzanFriday", !isChecked);
		    			edit.apply();
		    			if (mRenderer!=null) {
				            mRenderer.refresh_param();
				            if(mRenderer.display_mode == 4) send_message(304, null, null);
			            }
						mWaktuSolatClock.reloadsettings();
		    	        }});
			
		        mList.addView(mFridayZohorNotification);
        	
			
			View mZohorNotification = myinflater.inflate(R.layout.audio_notify_layout, null);
			set_prenotification(mZohorNotification,"Zohor",true,30);
			
			mList.addView(mZohorNotification);
       	
			View mAsarNotification = myinflater.inflate(R.layout.audio_notify_layout, null);		
			set_prenotification(mAsarNotification,"Asar",true,30);

			mList.addView(mAsarNotification);
        	
			
			View mMagribNotification = myinflater.inflate(R.layout.audio_notify_layout, null);		
			set_prenotification(mMagribNotification,"Maghrib",true,30);
			
			mList.addView(mMagribNotification);			
        	
			View mIsyakNotification = myinflater.inflate(R.layout.audio_notify_layout, null);		
			set_prenotification(mIsyakNotification,"Isyak",true,30);
	            
	        mList.addView(mIsyakNotification);
	           

			alertDialog.setView(notify_settings);
	        // The content and the dialog window get a transparent ColorDrawable, and the window is
	        // anchored to the top-left.
	        notify_settings.setBackgroundDrawable(new ColorDrawable(0));
	        
	        AlertDialog myDialog = alertDialog.create();
	        
	        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
	        
	        WindowManager.LayoutParams wmlp = myDialog.getWindow().getAttributes();
	        wmlp.gravity = Gravity.TOP | Gravity.LEFT;

	        // Every key is consumed. Back refreshes the renderer and clock settings, schedules the
	        // style restore in 5 s, and dismisses.
	        myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
	        
	        @Override  
	        public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {  
	              
	            if (keyCode == KeyEvent.KEYCODE_BACK){
	            	
	        		if (mRenderer!=null) {
			            mRenderer.refresh_param();
			            if(mRenderer.display_mode == 4) send_message(304, null, null);
		            }
					mWaktuSolatClock.reloadsettings();			        	
					mDelayHandler.sleep(100,5000L);
					arg0.dismiss();	        				                   
	            }  
	            
	              
	            return true;  
	        }});  			
			
			myDialog.show();
	 }	 
    
    /**
     * reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 means OpenGL ES 2.0.
     */
    private boolean hasGLES20() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        return info.reqGlEsVersion >= 0x20000;
    }
    
    /**
     * Returns the clock card. In GL mode it hosts a GLSurf with a GLActifSolat renderer that
     * shares the clock's solatcalc. Without GLES 2.0, opengl is switched off and saved, and the
     * bitmap layout is built instead.
     */
    protected View InsertClockView() {
    	RelativeLayout.LayoutParams LayoutParams = null;
        
    	if (opengl) {
        	if (hasGLES20()) {
        		mGLView = new GLSurf(context);
        		mRenderer = new GLActifSolat(context, false);
        		
        		mRenderer.solatcalc = mWaktuSolatClock.solatcalc;
        		
        		mGLView.mRenderer = mRenderer;
        		
                mGLView.setRenderer(mRenderer);
                mGLView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
                
                mRenderer.mMsgHandler = mHandler;
                
                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        		View view = vi.inflate(R.layout.new_clock, null);
                		
        		LinearLayout lLayout = (LinearLayout) view.findViewById(R.id.opengl_clock_id);
        				
        		LayoutParams = new RelativeLayout.LayoutParams(
        				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        		lLayout.addView(mGLView, LayoutParams);
        		
        		// Extra height of 0.135 * viewWidth * 3: viewWidth 360 gives 145, so the frame is
        		// 1080 by 1225.
        		float additional = viewWidth * 0.135f;
        		
        		additional *= 3;
        		
        		lLayout.setLayoutParams(new RelativeLayout.LayoutParams(viewWidth * 3, viewWidth * 3 + (int)additional));
        		
        		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        		String city = settings.getString("CITY", "");
        		
        		if (mGLView != null) {
        			// The renderer shows "Wait..." until a city is stored and FIRST_TIME is set.
        			if (city.equals(""))
        				city = "Wait...";
        			
		    		if (first_time == 0) 
		    			city = "Wait...";
		    		
		    		mRenderer.locality = city;
		    		mRenderer.gen_Location();
		    	}
                		
        		return view;
        	} else {
        		opengl = false;
        		
        		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    			Editor prefEditor = settings.edit();
    			
    			prefEditor.putBoolean("opengl", opengl);
    			prefEditor.apply();
        	}
        }

        if (!opengl) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	View view = vi.inflate(R.layout.clock_view, null);

    		view.findViewById(R.id.gpuimage).setVisibility(View.GONE);

    		com.androidquery.AQuery aq;
    		
        	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    		String backgnd_str = settings.getString("backgnd_img", "");

            // Without backgnd_adjust, code 805 is sent. Otherwise the chosen image is loaded, or
            // def_back_wide.PNG from the external folder when it is missing, and the clock image's
            // background is made transparent.
            if (settings.getBoolean("backgnd_adjust", false) == false)
			    send_message(805, null, null);
            else {
        		File file = new File(backgnd_str);
        		
        		if (!file.exists() || (file == null))
        			file = new File(directory, "def_back_wide.PNG");
        		
        		if (file.exists()) {
        			aq = new AQuery(view);
    				aq.id(R.id.clock_backgnd).image(file, 300);
    				
        			view.findViewById(R.id.solat_clock_id).setBackgroundColor(Color.argb(0,255,255,255));
        		}
        	}
            
    		RelativeLayout.LayoutParams relParLayoutParams = new RelativeLayout.LayoutParams(
                                             viewWidth * 3, viewWidth * 3);
            // The clock image is a viewWidth*3 square placed below time_info.
            relParLayoutParams.addRule(RelativeLayout.BELOW, view.findViewById(R.id.time_info).getId());
            
            view.findViewById(R.id.image_id).setLayoutParams(relParLayoutParams);
            
    		prayerTimeImgView = (ImageView) view.findViewById(R.id.solat_clock_id);
    		prayerTimeImgView.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				// A tap re-applies style 3 when that is the current style, and cuts a running
    				// transition short.
    				if (display_style == 3) {
    					set_display_stype();
    					mWaktuSolatClock.LastMinute = -1;
    				}
    					
    				if (animate_mode) {
    					animate_mode = false;
    					animate_count = 0;
    				}
    			}
    		});

    		tv_to_waktu_solat = (TextView) view.findViewById(R.id.lapse_id);
    		tv_location = (TextView) view.findViewById(R.id.id_prayer_time_location);
    		tv_hijri_date = (TextView) view.findViewById(R.id.time_info_desc);

    		LinearLayout LeftArrow = (LinearLayout) view.findViewById(R.id.prev);
    		LinearLayout RightArrow = (LinearLayout) view.findViewById(R.id.next);
    		
    		if (RightArrow != null) {
    			RightArrow.setOnClickListener(new View.OnClickListener() {

    				@Override
    				public void onClick(View v) {
    					// The arrows cycle through styles 0 to 11. Right advances and saves
    					// DISPLAY_STYLE2; when no transition is running it also starts one with a
    					// new anim_type.
    					if (animate_mode == false) {
    			            display_style++;
    			            if (display_style > 11) display_style = 0;
    			            set_display_stype();
    			            
    			    		Random rggg = new Random();
    			    		anim_type = rggg.nextInt(8);
    			            
    			            animate_mode = true;
    			            animate_count = 0;
    			            
    			            xSkew = 0;
    			    		xVelocity = 1;

    			    		mWaktuSolatClock.LastMinute = -1;
    			        
    	    	        	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    	    	    		Editor prefEditor = settings.edit();
    	    			   	prefEditor.putInt("DISPLAY_STYLE2", display_style);
    	    			   	prefEditor.commit();
    					} else {
    						SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        			        display_style++;
        			        if (display_style > 11) display_style = 0;
        			        set_display_stype();
        			        
        			        mWaktuSolatClock.LastMinute = -1;
        			        
        			    	Editor prefEditor = settings.edit();
        			    	prefEditor.putInt("DISPLAY_STYLE2", display_style);
        			    	prefEditor.apply();
    					}
    				}
    	        	
    			});
    		}    		
    		
            if (LeftArrow != null) {
                LeftArrow.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
    					// Left steps back, wrapping 0 to 11.
    					if (animate_mode == false) {
    		        		display_style--;
				            if (display_style < 0) display_style = 11;
                            set_display_stype();
                            
                            mWaktuSolatClock.LastMinute = -1;
                            
                            animate_mode = true;
                            
                            xSkew = 0;
                    		xVelocity = 1;
                    		
                    		Random rggg = new Random();
                    		anim_type = rggg.nextInt(8); 
                            
                            animate_count = 0;
    					} else {
                			display_style--;
				            if (display_style < 0) display_style = 11;
                            set_display_stype();

                            mWaktuSolatClock.LastMinute = -1;
                            
            	        	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            	    		Editor prefEditor = settings.edit();
            			   	prefEditor.putInt("DISPLAY_STYLE2", display_style);
            			   	prefEditor.apply();
    					}
                    }
                	
                });
            }
    		
    		return view;
        }
        return null;
    }
    
	/**
	 * Percent of the view's area on screen: 1080 by 612 visible out of 1080 by 1225 gives 49.
	 * Returns -1 when the view is not shown.
	 */
	public static int getVisiblePercent(View v) {
	    if (v.isShown()) {
	        Rect r = new Rect();
	        v.getGlobalVisibleRect(r);
	        double sVisible = r.width() * r.height();
	        double sTotal = v.getWidth() * v.getHeight();
	        return (int) (100 * sVisible / sTotal);
	    } else {
	        return -1;
	    }
	}
    
    /**
     * Transforms the clock bitmap by xSkew. Skews run from -1 at 0 to 0 at 100; scales use
     * xSkew/200, so 50 gives 0.25; rotations turn 200 − xSkew degrees. At xSkew 200 or more, or
     * when memory runs out, the source is returned unchanged.
     */
    private Bitmap drawMatrix(Bitmap src) {
    	Bitmap dst = null;
		Matrix matrix = new Matrix();
		
		try {
			if (xSkew < 200) {
				switch(anim_type) {
				case 0:
					float number = (xSkew - 100) / 100;
					matrix.postSkew(number, number);
					break;
				case 1:
					matrix.postRotate(200 - xSkew);
					break;
				case 2:
					number = xSkew / 200;
					matrix.postScale(number, number);
					break;
				case 3:
					number = (xSkew - 100) / 100;
					matrix.postSkew(number, 0);
					break;
				case 4:
					number = (xSkew - 100) / 100;
					matrix.postSkew(0, number);
					break;
				case 5:
					number = xSkew / 200;
					matrix.postScale(1, number);
					break;
				case 6:
					number = xSkew / 200;
					matrix.postScale(number, 1);
					break;
				case 7:
					matrix.postRotate(-(200 - xSkew));
					break;
				}
				
				dst = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
			}
		} catch ( OutOfMemoryError e ) { }
		
		if (dst == null)
			dst = src;
		
		return dst;
    }

    /**
     * Draws the clock into a bitmap off-screen with the current coordinates and settings, clamps
     * display_style to 0..12 and saves it. Returns null when mWaktuSolatClock is missing or
     * drawing fails.
     */
    public Bitmap gen_old_bitmap() {
        Bitmap display_clock = null;
        
        if (mWaktuSolatClock != null) {
			mWaktuSolatClock.solatcalc.calc_GLT = GLT;
			mWaktuSolatClock.solatcalc.calc_GBT = GBT;
			mWaktuSolatClock.solatcalc.GMT = GMT;
    		
    		mWaktuSolatClock.solatcalc.alert_prior = 10;
    		mWaktuSolatClock.showNotificationIcon = enable_notification;
    		
    		// Offsets and settings are reloaded before CalcSolatTime so the bitmap reflects
    		// preference changes.
    		mWaktuSolatClock.solatcalc.reloadOffset();
    		
    		mWaktuSolatClock.reloadsettings();
    		
    		mWaktuSolatClock.solatcalc.hijri_date = "";
    		mWaktuSolatClock.solatcalc.JakimIsyak = "";
    		
    		mWaktuSolatClock.solatcalc.calc_GLT = GLT;
    		mWaktuSolatClock.solatcalc.calc_GBT = GBT;
        	
        	mWaktuSolatClock.CurrCity = Locality;
            mWaktuSolatClock.isNotActivate = isNotActivate;
	 		
    		mWaktuSolatClock.prefInnerClockBackGnd = false;
    		
			mWaktuSolatClock.theme_type = 6;
			mWaktuSolatClock.display_type = 0;
			
			if (display_style > 12) display_style = 0;
    		if (display_style < 0) display_style = 12;

            boolean prevGeb = prefEnglish;
            double minutePrev = mWaktuSolatClock.solatcalc.Minute;
            double lastMinutePrev = mWaktuSolatClock.LastMinute;
            
            mWaktuSolatClock.solatcalc.CalcSolatTime(prefEnglish,context,0, 0, 0, "old", false);
            mWaktuSolatClock.CurrCity = Locality;
            
            mWaktuSolatClock.draw_hadith = false;
            double lapse_time_in_sec = 0;
            mWaktuSolatClock.lapse_time = lapse_time_in_sec;
            mWaktuSolatClock.prefInnerClockBackGnd = false;
			
            set_display_stype();
            
            try {
            	double minuteNow = mWaktuSolatClock.solatcalc.Minute;
            	double lastMinuteNow = mWaktuSolatClock.LastMinute;

	        	// LastMinute is reset and the hands are turned off for this draw.
	        	mWaktuSolatClock.LastMinute = -1;
	        	mWaktuSolatClock.draw_clock_hand = false;
	        	
            	try {
                	display_clock = mWaktuSolatClock.DisplayWaktuSolat(prefEnglish, prevGeb);
            	} catch (OutOfMemoryError e) {
					Log.d("myCafeFront", e.getMessage());
            	}
            	
            	if (display_clock != null)
            		img_set = true;
            } catch (Exception e) {
            	if (mWaktuSolatClock != null) {
                	mWaktuSolatClock.LastMinute = -1;
            	}
            }
			        
        }

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		Editor prefEditor = settings.edit();
	   	prefEditor.putInt("DISPLAY_STYLE2", display_style);
	   	prefEditor.apply();        

        return display_clock;
    }
    
    /**
     * One tick of the bitmap redraw loop. The next tick is scheduled before any drawing, so a tick
     * that skips drawing still keeps the loop alive. pause_sync and opengl return before
     * scheduling, which ends the loop.
     */
    private void updateUI() {
    	if (pause_sync) 
    		return;

    	// nothing is redrawn here in OpenGL mode
    	if (opengl)
    		return;

        if (animate_mode) {
        	mRedrawHandler.sleep(25);
        	
        	// xSkew climbs by 1 per tick until it reaches 200, then the step turns negative. After
        	// 200 ticks, about 5 s at 25 ms, the transition ends.
        	if (xSkew >= 200) {
        		xVelocity *= -1;
        	}
        	
        	xSkew += xVelocity;
            animate_count++;
            if (animate_count > 200) {
            	animate_mode = false;
            }
        } else {
    		mRedrawHandler.sleep(1000);
        }
		
        // Once an image exists and no transition is running, drawing is skipped while less than
        // half the clock is visible.
        if ((getVisiblePercent(ClockView) < 50) && img_set && !animate_mode)
            return;
    	
    	// With a GL view, this only keeps the renderer's coordinates, zone and alert lead in step.
    	if (mGLView != null) {
    		if (mRenderer != null) {
	    		mRenderer.solatcalc.calc_GLT = GLT;
	    		mRenderer.solatcalc.calc_GBT = GBT;
	    		mRenderer.solatcalc.GMT = GMT;
	    		
	    		mRenderer.solatcalc.alert_prior = 10;
    		}

    		return;
    	}
            
        if (mWaktuSolatClock != null) {
			mWaktuSolatClock.solatcalc.calc_GLT = GLT;
			mWaktuSolatClock.solatcalc.calc_GBT = GBT;
			mWaktuSolatClock.solatcalc.GMT = GMT;
    		
    		mWaktuSolatClock.solatcalc.alert_prior = 10;
    		
    		mWaktuSolatClock.solatcalc.Format24hr = true;
     			
            mWaktuSolatClock.isNotActivate = isNotActivate;
        	
    		mWaktuSolatClock.prefInnerClockBackGnd = false;
    		
			mWaktuSolatClock.theme_type = 6;
			mWaktuSolatClock.display_type = 0;

            boolean prevGeb = prefEnglish;
            double minutePrev = mWaktuSolatClock.solatcalc.Minute;
            double lastMinutePrev = mWaktuSolatClock.LastMinute;
            
            mWaktuSolatClock.solatcalc.CalcSolatTime(prefEnglish,context,0, 0, 0, "old", false);
            mWaktuSolatClock.CurrCity = Locality;

            if (tv_hijri_date != null) {
        		if (first_time == 0) {
        			tv_hijri_date.setText("Sit back and relax.");
        		} else {
        			tv_hijri_date.setText(mWaktuSolatClock.solatcalc.hijri_date);
        		}
            }
            
            double lapse_time_in_sec = 0;
            
    		if (tv_to_waktu_solat != null) {

    			// The "time left" text replaces the next-prayer text within 30 minutes of the next
    			// prayer, or at once when next_waktu is 2, 8 or 10.
    			float m_BeforeTime = 30;
    			
    			if (mWaktuSolatClock.solatcalc.next_waktu == 2)
    				m_BeforeTime = 0;
    			
    			if (mWaktuSolatClock.solatcalc.next_waktu == 8)
    				m_BeforeTime = 0;

    			if (mWaktuSolatClock.solatcalc.next_waktu == 10)
    				m_BeforeTime = 0;
    			
    			if (first_time == 0) {
    	    		long millis = System.currentTimeMillis();
    	    		
    	    		// time_left 3725 s gives hours 1 ("01"), complete_mins 62, remaining_mins 2
    	    		// ("02") and seconds 3725 − 3600 − 120 = 5 ("05"), shown as "01:02:05". A
    	    		// negative value means the wait ran out.
    	    		double time_left = (start_detect_location - millis) / 1000;
    	    		lapse_time_in_sec = time_left;
    	    		
    	    		double complete_hours = Math.floor(time_left / 3600);
    	    		String hours = String.valueOf((int)complete_hours);
    	    		
    	    		if (hours.length() == 1)
    	    			hours = "0" + String.valueOf((int)complete_hours);
    	    		
    	    		double complete_mins = Math.floor((time_left / 60));
    	    		double remaining_mins = complete_mins - (complete_hours * 60);
    	    		String mins = String.valueOf((int)remaining_mins);
    	    		
    	    		double remaining_seconds = time_left - (60 * 60 * complete_hours + remaining_mins * 60);
    	    		String str_seconds = String.valueOf((int)remaining_seconds);
    	    		
    	    		if (str_seconds.length() == 1)
    	    			str_seconds = "0" + String.valueOf((int)remaining_seconds);

    	    		if (mins.length() == 1)
    	    			mins = "0" + String.valueOf((int)remaining_mins);

    	    		if (time_left >= 0) {
	    	    		String wait_time = hours + ":" + mins + ":" + str_seconds;
	    	    		
	    	    		tv_to_waktu_solat.setText(wait_time);
    	    		} else {
                		tv_to_waktu_solat.setText("Your location can't be located. Try again!");
    	    		}
    	    		
    			} else {
    				// Silent-mode countdown in the same format. When the end time has passed, the
    				// flag is cleared and the normal texts return on the next tick.
    				if (auto_ringer_silent_enable && bDisplaySilentModeTimeLapse) {
    		    		double millis = System.currentTimeMillis();
    		    		
    		    		if (RingerSilentDuration <= millis) {
    		    			auto_ringer_silent_enable = false;
    		    			lapse_time_in_sec = 0;
    		    		} else {
	    		    		double time_left = (RingerSilentDuration - millis) / 1000;
	    		    		lapse_time_in_sec = time_left;
	    		    		
	    		    		double complete_hours = Math.floor(time_left / 3600);
	    		    		String hours = String.valueOf((int)complete_hours);
	    		    		
	    		    		if (hours.length() == 1)
	    		    			hours = "0" + String.valueOf((int)complete_hours);
	    		    		
	    		    		double complete_mins = Math.floor((time_left / 60));
	    		    		double remaining_mins = complete_mins - (complete_hours * 60);
	    		    		String mins = String.valueOf((int)remaining_mins);
	    		    		
	    		    		double remaining_seconds = time_left - (60 * 60 * complete_hours + remaining_mins * 60);
	    		    		String str_seconds = String.valueOf((int)remaining_seconds);
	    		    		
	    		    		if (str_seconds.length() == 1)
	    		    			str_seconds = "0" + String.valueOf((int)remaining_seconds);
	
	    		    		if (mins.length() == 1)
	    		    			mins = "0" + String.valueOf((int)remaining_mins);
	    		    		
	   	    	    			String wait_time = hours + ":" + mins + ":" + str_seconds;
	
	    		    		tv_to_waktu_solat.setText("Silent Mode:" + wait_time);
	    		    	}    		    	
    				} else {
		    			if (mWaktuSolatClock.solatcalc.lapse_time / 60 <= m_BeforeTime)
		    				tv_to_waktu_solat.setText(mWaktuSolatClock.solatcalc.ALapseTime);
		    			else
		        			tv_to_waktu_solat.setText(mWaktuSolatClock.solatcalc.to_waktu_solat);
		    			
		    			lapse_time_in_sec = 0;
    				}
    			}
    		}

    		// Until the first location arrives, a waiting message replaces the city.
    		if (first_time == 0) {
    			tv_location.setText("Getting location ... wait");
    		} else {
    			tv_location.setText(mWaktuSolatClock.CurrCity.toUpperCase());
    		}
    		
            mWaktuSolatClock.draw_hadith = false;
            mWaktuSolatClock.lapse_time = lapse_time_in_sec;
            mWaktuSolatClock.prefAntiClockWise = false;
            mWaktuSolatClock.prefInnerClockBackGnd = false;
			
            set_display_stype();
            
            // A failed draw resets LastMinute so the next tick tries again.
            try {
            	Bitmap display_clock = null;

            	double minuteNow = mWaktuSolatClock.solatcalc.Minute;
            	double lastMinuteNow = mWaktuSolatClock.LastMinute;

	        	try {
                	display_clock = mWaktuSolatClock.DisplayWaktuSolat(prefEnglish, prevGeb);
            	} catch (OutOfMemoryError e) {
					Log.d("myCafeFront", "Err:" + e.getMessage());
            	}
	        		
            	if (display_clock != null) {
            		prayerTimeImgView.setImageBitmap(display_clock);
            		
            		img_set = true;
            	}  	
            } catch (Exception e) {
            	if (mWaktuSolatClock != null) {
                	mWaktuSolatClock.LastMinute = -1;
            	}
            }
        }
    }
    
    /**
     * Without a location it offers the location settings when both providers are off, and returns
     * false. With a location, the first load may start only if it has not run, nothing is loading,
     * and proceed is set.
     */
    @Override
    protected boolean firstload_cond()	{
    	
    	if (mCurrentLocation == null) {
			final LocationManager manager = (LocationManager) context.getSystemService( Context.LOCATION_SERVICE );
			boolean enabled = false;
			
			try {
				enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			} catch (Exception ex) {}
			
			boolean network_enabled = false;
			
			try {
				network_enabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			} catch (Exception ex) {}
			
			if (!enabled && !network_enabled) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);

				builder.setMessage(context.getResources().getString(R.string.gps_network_not_enabled));

				builder.setPositiveButton(context.getResources().getString(R.string.open_location_settings), new DialogInterface.OnClickListener() {
					
						@Override
						public void onClick(DialogInterface paramDialogInterface, int paramInt)	{
							Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							context.startActivity(myIntent);
						}
				});
				
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					
					
					@Override
					public void onClick(DialogInterface paramDialogInterface, int paramInt)	{
					}
				});
				
				builder.show();
			}
	    	return false;
    	}

		return (!bfirst_loaded && (mCurrentLocation != null) && 
				!bloading && proceed);
    }
	
	/**
	 * Only before the cache is loaded: rl is emptied, the cursors reset through onClear, and a
	 * fresh title is added. Cards held by the old title view are dropped with it.
	 */
	@Override
	public void Clear()
	{
		if (!update_table)
		{
			if (rl!=null) {
				try {
					rl.removeAllViews();
				} catch (NullPointerException e)
				{
					
				}
			}
			onClear();
			mode=0;
			TitleView=InsertTitle();
			mode=0;
			rl.addView(TitleView, rl.getChildCount());
			BottomView=null;
		}
	}
	
	/**
	 * Resets paging state so the next request starts in mode 0 with no cursor.
	 */
	@Override
	protected void onClear ()
	{
		if (!update_table) {
			data_loaded=false;
			IDNews=0;
			tarikh="";
			ftarikh="";
		}
	}
	
	/**
	 * Stops the bitmap loop at its next tick and pauses the GL view.
	 */
	public void onPause() {
		pause_sync=true;
		if (mGLView!=null) mGLView.onPause();
	}	
	
	/**
	 * Reloads settings and coordinates, applies the embedded and logged-out overrides, and either
	 * reconfigures the clocks and rebuilds the header cards or removes the GL clock. It ends by
	 * sending 7777.
	 */
	@Override
	public void onResume() {
		pause_sync=false;
		Log.d("myCafeFront", "before-resume");
		if (mGLView!=null) mGLView.onResume();
		Log.d("myCafeFront", "after-resume");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);	      
		solat_time_enabled=prefs.getBoolean("SOLAT_TIMES", false);
		enable_notification=prefs.getBoolean("NOTIFICATION_ENABLED", false);
		auto_ringer_silent_enable=getBoolean("ringer_silent", false);
		notification_only=getBoolean("notification_only", false);		
		RingerSilentDuration=Double.parseDouble(prefs.getString("RingerSilentDuration", "0"));
		ImsakEnabled=prefs.getBoolean("ImsakEnabled", true);
		// Keeps PreSubuhDuration within the 9-minute cap that QuickSetting uses when Imsak is on.
		if (ImsakEnabled) {
			int t=Integer.parseInt(prefs.getString("PreSubuhDuration", "9"));
			if (t>9) {
				SharedPreferences.Editor edit=prefs.edit();
				edit.putString("PreSubuhDuration", "9");
				edit.commit();
			}
		}
		Log.d("myCafeFront", "OnResume");		
		prefs.getString("backgnd_img", "");		
		boolean backgnd_adjust=prefs.getBoolean("backgnd_adjust", false);
		if (!backgnd_adjust) {
			send_message(805, null, null);
		}
		Log.d("myCafeFront", "OnResume:2");		
		try {
			Locality=prefs.getString("CITY", "");
			GLT=Float.parseFloat(prefs.getString("LAT", "3.1597"));
			GBT=Float.parseFloat(prefs.getString("LONG", "101.7"));
			HGT=Float.parseFloat(prefs.getString("HEIGHT2", "0"));
			GMT=Float.parseFloat(prefs.getString("GMT2", "8"));
		} catch (Exception e) {}
		
		
		Log.d("myCafeFront", "OnResume:3");
    	if (inbedded) {
			enable_notification=true;
			solat_time_enabled=true;
    	}
		if ((!login_ok) && (!inbedded)) {
			enable_notification=false;
			solat_time_enabled=false;
		}
	
		// With prayer times on, the GL renderer reloads its offsets and parameters, and the bitmap
		// clock reloads language, offsets and today's stored count before the header cards are
		// rebuilt.
		if (solat_time_enabled) {
			if (mGLView!=null) {
				mRenderer.solatcalc.reloadOffset();
				mRenderer.reset_param();
				mRenderer.solatcalc.calc_GLT=GLT;
				mRenderer.solatcalc.calc_GBT=GBT;
			}
			Log.d("myCafeFront", "OnResume:4");			
			if (mWaktuSolatClock!=null) {
				mWaktuSolatClock.jlang=mOpenHelper.get_language(prefs.getString("language", "english"));
				mWaktuSolatClock.showNotificationIcon=enable_notification;
				mWaktuSolatClock.solatcalc.reloadOffset();
				mWaktuSolatClock.reloadsettings();
				mWaktuSolatClock.solatcalc.hijri_date="";
				mWaktuSolatClock.solatcalc.JakimIsyak="";
				mWaktuSolatClock.solatcalc.calc_GLT=GLT;
				mWaktuSolatClock.solatcalc.calc_GBT=GBT;
				mWaktuSolatClock.CurrCity=Locality;
				if (mWaktuSolatClock.solatcalc.countrycode.equals("MY")) {
					Calendar c = Calendar.getInstance();			
					int year=c.get(Calendar.YEAR);
					int month=c.get(Calendar.MONTH)+1;
					int day=c.get(Calendar.DATE);
					String mm=String.valueOf(month);
					if(mm.length() <2 ) mm="0"+mm;
					String dd=String.valueOf(day);
					if(dd.length() <2 ) dd="0"+dd;
					String date_str=String.valueOf(year)+"-"+mm+"-"+dd;
					mWaktuSolatClock.db_count=mOpenHelper.getSolatTimeCount(mWaktuSolatClock.solatcalc.solatzone, date_str);
				}
				if (mWaktuSolatClock.pref24hrFormat) Log.d("myCafeFront", "SOLAT:24");
				else Log.d("myCafeFront", "12");
	    		init_basic_feature();
	    	}
		} else {
			// With prayer times off, the GL view reference is dropped and the clock card removed
			// from the header.
			if (mGLView!=null) {
				mGLView=null;
				if (ClockView!=null) {
					LinearLayout my_time_lay=(LinearLayout) TitleView.findViewById(R.id.event_list_buttons0);
					my_time_lay.removeView(ClockView);
				}
			}
		}
		Log.d("myCafeFront", "OnResume:5");
		send_message(7777, 0, 0);
	}
	
	@Override
	public View InsertTitle()
	{
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	return inflater.inflate(R.layout.time_line, null);
	}	
	
	/**
	 * do_server_action returns false while another request is running, which shows "process
	 * busy!".
	 */
	public void update_venue(View v) {
		
		if (!do_server_action(43, v, null)) showMsg("process busy!");
		else showMsg("Wait...");					
	}
	
	/**
	 * Renders a timeline row. After the cache is loaded and in list style 0, the first server row
	 * empties the cache and rows from modes 0 and 1 are added to it. A NullPointerException clears
	 * the screen, and true is returned in every case.
	 */
	@Override
	protected boolean update_layer(int i, View v, JSONObject json_data) {
		try {
			softnetclass.update_header(v, json_data, 500);
			if ((update_table) && (list_style==0)) {
				if (table_clear) {
					table_clear=false;
					mOpenHelper.clear_time_line();
				}
				if ((mode==0) || (mode==1))
					mOpenHelper.add_time_line(json_data);
				Log.d("myCafeFront","from server..");
			} else {
				Log.d("myCafeFront","from db..");
			}		
		} catch (NullPointerException e)
		{
			Clear();
		}
		return true;
	}

	/**
	 * Rows use news_layout with the menu, venue and event sections hidden. A failure clears the
	 * screen and may return null.
	 */
	@Override
	protected View InsertLayer(int i, JSONObject json_data) {
		View new_layer=null;
		try {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			new_layer=inflater.inflate(R.layout.news_layout, null);
			new_layer.findViewById(R.id.profile_menu).setVisibility(View.GONE);
			new_layer.findViewById(R.id.profile_venue).setVisibility(View.GONE);
			new_layer.findViewById(R.id.profile_event).setVisibility(View.GONE);
			update_layer(i, new_layer, json_data);
		} catch (NullPointerException e)
		{
			Clear();
		}
		return new_layer;
	}
				
	public void update_menu(View v) {
		if (!do_server_action(54, v, null)) showMsg("process busy!");
		else showMsg("Wait...");			
	}
	
	public void update_event(View v) {
		if (!do_server_action(33, v, null)) showMsg("process busy!");
		else showMsg("Wait...");			
	}
	
	public void update_by_venue(View v) {
		if (!do_server_action(34, v, null)) showMsg("process busy!");
		else showMsg("Wait...");			
	}	
	
	/**
	 * Needs a current location, since its coordinates are read directly. getUrl case 149 sets only
	 * the URL, so querystr is prepared here.
	 */
	public void add_reward(String reward_code, float reward, String reward_desc) {
		querystr="function_id="+String.valueOf(149)+"&userid="+userid+"&lat="+String.valueOf(mCurrentLocation.getLatitude())+"&lng="+String.valueOf(mCurrentLocation.getLongitude())+"&mode="+String.valueOf(mode)+"&appid=actif.solat&deviceid="+deviceid;
		querystr+="&reward_code="+reward_code+"&reward="+String.valueOf(reward)+"&reward_desc="+reward_desc;
		if (!do_server_action(149, null, null)) showMsg("process busy!");
		else showMsg("Wait...");		
	}	
	
	private String getAppVersionName() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (final PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	private String getAppPackage() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
		} catch (final PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
	
	/**
	 * Returns the URL for a task and leaves its query in querystr. A null URL means there is
	 * nothing to send. Tasks 60, 75 and 149 reuse a querystr prepared by the caller. Cases that
	 * read obj's tag need obj to be non-null unless the case checks it.
	 */
	@Override
	protected String getUrl(int taskid, View obj) {
		// Builds the request URL and query string for the given task
		String url = null;
		try {
			switch (taskid) {
			case 1:
					JSONObject jsonObj = (JSONObject)obj.getTag();
					if (jsonObj== null) {
						Log.d("myCafeFront","jsonObj=null");
						break;
					}
					url = nearby_svr + "apps/sc_functions.php";
					querystr = "function_id="+String.valueOf(taskid)+"&userid="+this.userid;
					querystr += "&post_id="+jsonObj.optString("post_ID");
					// Sends the opposite of the current like state: islike true sends like=0.
					if (jsonObj.optBoolean("islike")) {
						querystr += "&like=0";
					} 
					else {
						querystr += "&like=1";
					}
				break;
			case 8:
				jsonObj = (JSONObject)obj.getTag();
				if (jsonObj== null) {
					Log.d("myCafeFront","jsonObj=null");
					break;
				}
				url = nearby_svr + "apps/sc_functions.php";
				querystr = "function_id="+String.valueOf(taskid)+"&userid="+this.userid;
				querystr += "&post_id="+jsonObj.optString("post_ID");
				break;
			case 9:
					jsonObj = (JSONObject)obj.getTag();
					
					if (jsonObj== null) {
						Log.d("myCafeFront","jsonObj=null");
						break;
					}
					url = nearby_svr + "apps/sc_functions.php";
					querystr = "function_id="+String.valueOf(taskid)+"&userid="+this.userid;
					querystr += "&post_id="+jsonObj.optString("post_ID");
					String title = URLEncoder.encode(jsonObj.optString("post_title"),"UTF-8");
					querystr += "&post_title="+title;
					String content = URLEncoder.encode(jsonObj.optString("post_content"),"UTF-8");
					querystr += "&post_content="+content;
					querystr += "&target_id="+jsonObj.optString("target_id");
				break;
			case 10:
				if (obj!= null ){
					jsonObj = (JSONObject)obj.getTag();
					if (jsonObj== null) {
						Log.d("myCafeFront","jsonObj=null");
						break;
					}
					url = nearby_svr + "apps/sc_functions.php";
					querystr = "function_id="+String.valueOf(taskid)+"&userid="+this.userid;
					querystr += "&menuid="+jsonObj.optString("menuid");
					querystr += "&set_rating="+jsonObj.optString("set_rating");
				}
				break;
			// The timeline request. Without a location it sends lat=0 and lng=0. The cursor is
			// ftarikh in modes 0 and 1, and tarikh in mode 2.
			case 16:
				if (mCurrentLocation!=null) {
					if (this.nearby_svr==null) nearby_svr = "https://www.actif.my/";
					url = nearby_svr + "actif_functions.php";
					String tk =URLEncoder.encode(tarikh, "UTF-8");
					if (mode==0 || mode==1) tk =URLEncoder.encode(ftarikh, "UTF-8");
					querystr = "id="+String.valueOf(taskid)+"&userid="+this.userid+"&version=0";
					querystr += "&venueid="+venueid+"&lat="+String.valueOf(mCurrentLocation.getLatitude());
					querystr += "&lng="+String.valueOf(mCurrentLocation.getLongitude());
					querystr += "&mode="+String.valueOf(mode);
					querystr += "&idnews="+String.valueOf(IDNews)+"&tarikh="+tk;
					querystr +="&ignore=1";
					list_type = 16;
					
					}
				else {
					if (this.nearby_svr==null) nearby_svr = "https://www.actif.my/";
					url = nearby_svr + "actif_functions.php";
					String tk =URLEncoder.encode(tarikh, "UTF-8");
					if (mode==0 || mode==1) tk =URLEncoder.encode(ftarikh, "UTF-8");
					querystr = "id="+String.valueOf(taskid)+"&userid="+this.userid+"&version=0";
					querystr += "&venueid="+venueid+"&lat=0&lng=0";
					querystr += "&mode="+String.valueOf(mode);
					querystr += "&idnews="+String.valueOf(IDNews)+"&tarikh="+tk;
					querystr +="&ignore=1";
					list_type = 16;
				}
				break;
			case 19:
					url = nearby_svr + "apps/sc_functions.php";
					jsonObj = (JSONObject)obj.getTag();
					boolean isfollowing = jsonObj.optBoolean("isfollowing");
					// cmd 3 rows carry the profile in user_id, other rows in follow_id. The follow
					// flag sent is the opposite of isfollowing.
					if (jsonObj.optInt("cmd")==3) 
						querystr = "function_id="+String.valueOf(taskid)+"&userid="+this.userid+"&profile_id="+jsonObj.optString("user_id");
					else
						querystr = "function_id="+String.valueOf(taskid)+"&userid="+this.userid+"&profile_id="+jsonObj.optString("follow_id");
					
					if (!isfollowing) {
						querystr += "&follow=1";
					}
					else {
						querystr += "&follow=0";
					}
				break;
			case 20:
					my_user_id = userid ;
					String lang_use = mOpenHelper.get_meta_data("quranic", "lang_use");
					int i_lang_use = 200;
					// Without a stored translation id, lang_use 200 is sent.
					if (lang_use.length()>0) i_lang_use = Integer.valueOf(lang_use);
					url = nearby_svr + "actif_functions.php";
					// Catches a NullPointerException from mRenderer, its solatcalc or context. If
					// one is thrown, no URL is returned, so the previous querystr is not sent.
					try {
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
						boolean bFollow = prefs.getBoolean("hijri_follow", true);
						String sFollow = "1";
						if (!bFollow) sFollow = "0";
						
						if (mCurrentLocation!=null) {
							querystr = "id="+String.valueOf(20)+"&userid="+userid+"&lat="+mCurrentLocation.getLatitude()+"&lng="+mCurrentLocation.getLongitude()+"&mode="+mode;
							querystr = querystr +"&appid=actif.solat"+"&quran=1&lang="+mRenderer.prefEnglish+"&lang_use="+i_lang_use+"&deviceid="+deviceid+"&gmt="+mRenderer.solatcalc.GMT+"&package="+this.getAppPackage()
									+"&country_code="+country_code+"&hijri_follow="+sFollow+"&hyear="+mRenderer.solatcalc.h_y+"&hmonth="+mRenderer.solatcalc.h_m;
							Log.d("myCafeFront", "hijri_follow: url:"+querystr);
							
						}
						else {
							querystr = "id="+String.valueOf(20)+"&userid="+userid+"&lat=0&lng=0&mode="+mode;
							querystr = querystr +"&appid=actif.solat"+"&quran=1&lang="+mRenderer.prefEnglish+"&lang_use="+i_lang_use+"&deviceid="+deviceid+"&gmt="+mRenderer.solatcalc.GMT+"&package="+this.getAppPackage()
									+"&country_code="+country_code+"&hijri_follow="+sFollow+"&hyear="+mRenderer.solatcalc.h_y+"&hmonth="+mRenderer.solatcalc.h_m;
							Log.d("myCafeFront", "hijri_follow: url:"+querystr);
						}
					}
					catch (NullPointerException e) {
						url = null;
					}
				break;
			case 22:
					url = nearby_svr + "apps/sc_functions.php";
					jsonObj = (JSONObject)obj.getTag();
					boolean isbookmark = jsonObj.optBoolean("isbookmark");
					querystr = "function_id="+String.valueOf(taskid)+"&userid="+this.userid+"&venueid="+jsonObj.optString("venueid");
					// Sends the opposite of the current bookmark state.
					if (!isbookmark) {
						querystr += "&bookmark=1";
					}
					else {
						querystr += "&bookmark=0";
					}
				break;
			case 31:
					// Task 31 asks the database helper for its server (the nearby server setting).
					url = mOpenHelper.get_random_svr() + "actif_functions.php";
					if (mCurrentLocation!=null) {
						querystr = "id="+String.valueOf(taskid)+"&userid="+userid+"&lat="+String.valueOf(mCurrentLocation.getLatitude())+"&lng="+String.valueOf(mCurrentLocation.getLongitude())+"&mode="+String.valueOf(mode);
						querystr += "&appid=actif.solat"+"&deviceid="+deviceid;
					}
					else {
						querystr = "id="+String.valueOf(taskid)+"&userid="+userid+"&lat=0.0&lng=0.0&mode="+String.valueOf(mode);
						querystr += "&appid=actif.solat"+"&deviceid="+deviceid;
					}
					Log.d("myCafeFront", "nearby:GET_NEARBY_VENUE:"+querystr);
				break;
			case 33:
					jsonObj = (JSONObject)obj.getTag();
					url = nearby_svr + "apps/sc_functions.php";
					querystr = "function_id="+String.valueOf(taskid)+"&userid="+this.userid+"&eventid="+jsonObj.optString("eventid")+"&post_ID="+jsonObj.optString("post_ID");
					querystr += "&lat="+String.valueOf(mCurrentLocation.getLatitude())+"&lng="+String.valueOf(mCurrentLocation.getLongitude());
				
				break;
			case 34:
					jsonObj = (JSONObject)obj.getTag();
					url = nearby_svr + "apps/sc_functions.php";
					querystr = "function_id="+String.valueOf(taskid)+"&userid="+this.userid+"&venueid="+jsonObj.optString("venueid")+"&post_ID="+jsonObj.optString("post_ID");
					querystr += "&lat="+String.valueOf(mCurrentLocation.getLatitude())+"&lng="+String.valueOf(mCurrentLocation.getLongitude());
				
				break;
			
			case 43:// generic function to add and update/edit VENUE
				jsonObj = (JSONObject)obj.getTag();
				url = nearby_svr + "apps/sc_functions.php";
				querystr = "function_id="+String.valueOf(taskid)+"&userid="+this.userid+"&venue_id="+jsonObj.optString("venueid");
				querystr += "&lat1="+jsonObj.optString("lat")+"&lng1="+jsonObj.optString("lng");
				String venue_name = URLEncoder.encode(jsonObj.optString("name"),"UTF-8");
				querystr += "&venue_name="+venue_name;
				String venue_desc = URLEncoder.encode(jsonObj.optString("venue_desc"),"UTF-8");
				querystr += "&venue_desc="+venue_desc;
				querystr += "&venue_type="+jsonObj.optString("venue_type");
				String venue_city = URLEncoder.encode(jsonObj.optString("city"),"UTF-8");
				querystr += "&city="+venue_city;
				String venue_locality = URLEncoder.encode(jsonObj.optString("locality"),"UTF-8");
				querystr += "&locality="+venue_locality;
				querystr += "&venue_status="+jsonObj.optString("venue_status");
				querystr += "&country_code="+country_code;
				querystr += "&lat="+String.valueOf(mCurrentLocation.getLatitude())+"&lng="+String.valueOf(mCurrentLocation.getLongitude());
				break;
			
			case 47:// generic function to add and update/edit MENU
				jsonObj = (JSONObject)obj.getTag();
				if (jsonObj!=null) {
					url = nearby_svr + "apps/sc_functions.php";
					querystr = "function_id="+String.valueOf(taskid)+"&userid="+this.userid+"&menuid="+jsonObj.optString("menuid");
					String menu_name = URLEncoder.encode(jsonObj.optString("menu_name_temp"),"UTF-8");
					querystr += "&menu_name="+menu_name;
					String menu_desc = URLEncoder.encode(jsonObj.optString("menu_desc_temp"),"UTF-8");
					querystr += "&menu_desc="+menu_desc;
					String sub_category = URLEncoder.encode(jsonObj.optString("sub_category_temp"),"UTF-8");
					querystr += "&sub_category="+sub_category;
					querystr += "&menu_type="+jsonObj.optString("menu_type_temp");
					querystr += "&price_unit="+jsonObj.optString("price_unit_temp");
				}
				break;
			case 54:
				jsonObj = (JSONObject)obj.getTag();
				url = nearby_svr + "apps/sc_functions.php";
				querystr = "function_id="+String.valueOf(taskid)+"&userid="+this.userid+"&menuid="+jsonObj.optString("menuid")+"&post_ID="+jsonObj.optString("post_ID");
				querystr += "&lat="+String.valueOf(mCurrentLocation.getLatitude())+"&lng="+String.valueOf(mCurrentLocation.getLongitude());
				break;
			case 60:
				url = nearby_svr + "apps/sc_functions.php";
				break;
			case 61:
				url = nearby_svr + "actif_functions.php";
				String last_date= get_previous_load_date();
				// last_date is the newest cached post_date, or empty when nothing is cached.
				querystr = "id="+String.valueOf(taskid)+"&userid="+this.userid+"&last_date="+last_date;
				if (mCurrentLocation!=null) {
					querystr += "&lat="+String.valueOf(mCurrentLocation.getLatitude())+"&lng="+String.valueOf(mCurrentLocation.getLongitude());
				}
				else
				{
					querystr += "&lat=0&lng=0";
				}
				break;
			case 62:
			case 63:
			case 64:
			case 65:
				// Search needs a location; without one the URL stays null and nothing is sent.
				if (mCurrentLocation!=null) {
					url = nearby_svr + "apps/sc_functions.php";
					// searchtxt is URL-encoded because it is free text.
					querystr = "function_id="+String.valueOf(taskid)+"&userid="+this.userid+"&txt="+URLEncoder.encode(String.valueOf(softnetclass.searchtxt),"UTF-8")+"&mode="+String.valueOf(0)+"&id="+String.valueOf(0);
					querystr += "&lat="+String.valueOf(mCurrentLocation.getLatitude())+"&lng="+String.valueOf(mCurrentLocation.getLongitude());
					querystr += "&country_code="+country_code;
				}
				break;
			case 75:
				url = nearby_svr + "apps/sc_functions.php";
				break;
			case 101:
					jsonObj = (JSONObject)obj.getTag();
					if (jsonObj== null) {
						Log.d("myCafeFront","jsonObj=null");
						break;
					}
					url = nearby_svr + "apps/sc_functions.php";
					querystr = "function_id="+String.valueOf(taskid)+"&userid="+this.userid;
					querystr += "&post_id="+jsonObj.optString("post_ID");
				break;

				
			case 149:
				url = nearby_svr + "apps/sc_functions.php";
				break;
			case 306:
				url = nearby_svr + "actif_functions.php";
				querystr = "id="+String.valueOf(taskid)+"&user_id="+userid;
				break;
			case 1000:// register device token and app info
					// Registration sends the token, device id, user, version code and name, OS
					// release, device model, screen size and display style; the model and size are
					// URL-encoded.
					String x_userid = userid;
					regid = mOpenHelper.get_meta_data("token", "value");
					url = nearby_svr + "actif_functions.php";
					
					String sXpVersion = this.getAppVersionName();
					querystr = "id="+String.valueOf(1000)+"&regId="+regid+"&deviceid="+UniqueID+"&app=2"+"&userid="+x_userid
							+ "&version="+String.valueOf(appVersion)+"&os="+Build.VERSION.RELEASE+"&fcm=1&appid=actifsolat"
								+"&version_name="+sXpVersion;
					
					try {
						String model;
						String deviceModel = this.getDeviceName();
						if (!deviceModel.isEmpty()) {
							model = URLEncoder.encode(deviceModel,"UTF-8");
							querystr +="&dev_model="+model;
						}
						Display display = ((WindowManager) context.getSystemService(
								Context.WINDOW_SERVICE)).getDefaultDisplay();
						int width = display.getWidth();	
						int height = display.getHeight();
						String xSize = String.valueOf(width)+","+String.valueOf(height);
						if (!xSize.isEmpty()) {
							model = URLEncoder.encode(xSize,"UTF-8");
							querystr +="&screen="+model;
						}
						querystr +="&display_style="+String.valueOf(display_style);
						
					}
					catch (IOException e) {
						Log.i("myCafeFront", e.getMessage());
					}
				break;
			case 1001:
				// Downloads the image at url_link on the calling thread and saves it as a PNG
				// named by the current time under Pictures/BravivexCafe. mHandler then gets
				// message 5000 carrying the file. The URL stays null, and onPostAction continues
				// with task 1002.
				String filename =System.currentTimeMillis()+".png";
				Bitmap bm = null;
				jsonObj = (JSONObject)obj.getTag();
				try {
					String siteurl = jsonObj.optString("url_link");
					
					Log.d("myCafeFront",siteurl);
					URL aURL = new URL(siteurl);
					HttpURLConnection conn= (HttpURLConnection)aURL.openConnection();
					conn.setDoInput(true);
					conn.connect();
					bm = BitmapFactory.decodeStream(conn.getInputStream());
					try {
						File path = Environment.getExternalStoragePublicDirectory(
								Environment.DIRECTORY_PICTURES);
						File file = new File(path,"BravivexCafe/"+filename);
						try {
							if (file.exists()) file.delete();
							Log.d("myCafeFront","saving...1");
							// mkdirs creates BravivexCafe under the public Pictures folder before
							// the file is written.
							file.getParentFile().mkdirs();//create custom folder
							Log.d("myCafeFront","saving...2");
							bm.compress(Bitmap.CompressFormat.PNG, 80, new FileOutputStream(file));
							Log.d("myCafeFront","saving...3");
							if (mHandler!=null) {
								Log.d("myCafeFront","saving...4");
								Message msg = new Message();
								msg.what = 5000;
								msg.obj = file;
								mHandler.sendMessage(msg);
							}
							
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					} catch (Exception e) {
							e.printStackTrace();
					}
					
				} catch (IOException e) {
				}
				url = null;
				break;
			case 1002:
				jsonObj = (JSONObject)obj.getTag();
				url = nearby_svr + "apps/sc_functions.php";
				querystr = "function_id="+String.valueOf(taskid)+"&userid="+this.userid+"&post_id="+jsonObj.optString("post_ID");
				break;
			case 1050:
				url = nearby_svr + "actif_areacode.php";
				querystr = "id="+String.valueOf(taskid);
				break;
			}

		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported
		} 
		Log.d("myCafeFront", "url:"+url+" querystr:"+querystr);
		return url;
	}// getUrl
	 
	/**
	 * Adds one day's column to hrl3: the date formatted with the calculator's mDateFormat, the
	 * Hijri date, and the eight times it computed.
	 */
	public void add_solat_time(DSolatCalc doj, Calendar c) {
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService
    		      (Context.LAYOUT_INFLATER_SERVICE);
	
		 View myView = inflater.inflate(R.layout.solat_time_view, null);
		 myView.setLayoutParams(new ViewGroup.LayoutParams(viewWidth * 3, ViewGroup.LayoutParams.WRAP_CONTENT));
		 
		 String dateFormatString = doj.mDateFormat;
		 CharSequence ch = DateFormat.format(dateFormatString, c);
		 ((TextView) myView.findViewById(R.id.id_waktu_date)).setText(ch.toString());
		 ((TextView) myView.findViewById(R.id.id_waktu_date_hijri)).setText(doj.hijri_date);
		 
		 ((TextView) myView.findViewById(R.id.id_waktu_imsak)).setText(doj.JakimImsak);
		 ((TextView) myView.findViewById(R.id.id_waktu_fajr)).setText(doj.JakimSubuh);
		 ((TextView) myView.findViewById(R.id.id_waktu_syuruk)).setText(doj.JakimSyuruk);
		 ((TextView) myView.findViewById(R.id.id_waktu_dhuha)).setText(doj.DhuhaTime);
		 
		 ((TextView) myView.findViewById(R.id.id_waktu_zohor)).setText(doj.JakimZohor);
		 ((TextView) myView.findViewById(R.id.id_waktu_asar)).setText(doj.JakimAsar);
		 ((TextView) myView.findViewById(R.id.id_waktu_maghrib)).setText(doj.JakimMaghrib);
		 ((TextView) myView.findViewById(R.id.id_waktu_isyak)).setText(doj.JakimIsyak);
         
         hrl3.addView(myView);
	} 
	
	/**
	 * Adds seven day columns, today and the next six. It needs the GL renderer for the 24-hour and
	 * language flags, so in bitmap mode nothing is added. The same Calendar is handed to each
	 * calculator and advanced afterwards, so each calculation must run before the next add.
	 */
	protected void add_solat_time_value() {
		
		if (mRenderer != null) {
			Calendar c = Calendar.getInstance();
			int inYear = c.get(Calendar.YEAR);
			int inMonth = c.get(Calendar.MONTH) + 1;
			int inDay = c.get(Calendar.DAY_OF_MONTH);
			
			DSolatCalc doj = new DSolatCalc(context);
			doj.reloadOffset();
			
			doj.hijri_date = "";
			doj.JakimIsyak = "";
			doj.cal = c;
			doj.calc_GLT = GLT; doj.calc_GBT = GBT; doj.GMT = GMT;
			doj.ignored_timed = true; doj.do_hijri_calc = true;
			doj.Format24hr = mRenderer.pref24hrFormat; 
			doj.TAG = "hijri." + "calc"; doj.offset_second=0;
			doj.CalcSolatTime(mRenderer.prefEnglish, context, inYear, inMonth, inDay, "hijri." + "calc", true);
			
			add_solat_time(doj, c);
			
			c.add(Calendar.DAY_OF_MONTH, 1);
			inYear = c.get(Calendar.YEAR);
			inMonth = c.get(Calendar.MONTH) + 1;
			inDay = c.get(Calendar.DAY_OF_MONTH);
			
			doj = new DSolatCalc(context);
			doj.reloadOffset();
			
			doj.hijri_date = "";
			doj.JakimIsyak = "";
			doj.cal = c;
			doj.calc_GLT = GLT; doj.calc_GBT = GBT; doj.GMT = GMT;
			doj.ignored_timed = true; doj.do_hijri_calc = true;
			doj.Format24hr = mRenderer.pref24hrFormat; 
			doj.TAG = "hijri." + "calc"; doj.offset_second=0;
			doj.CalcSolatTime(mRenderer.prefEnglish, context, inYear, inMonth, inDay, "hijri." + "calc", true);

			add_solat_time(doj, c);
			
			c.add(Calendar.DAY_OF_MONTH, 1);
			inYear = c.get(Calendar.YEAR);
			inMonth = c.get(Calendar.MONTH) + 1;
			inDay = c.get(Calendar.DAY_OF_MONTH);
			
			doj = new DSolatCalc(context);
			doj.reloadOffset();
			
			doj.hijri_date = "";
			doj.JakimIsyak = "";
			doj.cal = c;
			doj.calc_GLT = GLT; doj.calc_GBT = GBT; doj.GMT = GMT;
			doj.ignored_timed = true; doj.do_hijri_calc = true;
			doj.Format24hr = mRenderer.pref24hrFormat; 
			doj.TAG = "hijri." + "calc"; doj.offset_second=0;
			doj.CalcSolatTime(mRenderer.prefEnglish, context, inYear, inMonth, inDay, "hijri." + "calc", true);

			add_solat_time(doj, c);
			
			c.add(Calendar.DAY_OF_MONTH, 1);
			inYear = c.get(Calendar.YEAR);
			inMonth = c.get(Calendar.MONTH) + 1;
			inDay = c.get(Calendar.DAY_OF_MONTH);
			
			doj = new DSolatCalc(context);
			doj.reloadOffset();
			
			doj.hijri_date = "";
			doj.JakimIsyak = "";
			doj.cal = c;
			doj.calc_GLT = GLT; doj.calc_GBT = GBT; doj.GMT = GMT;
			doj.ignored_timed = true; doj.do_hijri_calc = true;
			doj.Format24hr = mRenderer.pref24hrFormat; 
			doj.TAG = "hijri." + "calc"; doj.offset_second=0;
			doj.CalcSolatTime(mRenderer.prefEnglish, context, inYear, inMonth, inDay, "hijri." + "calc", true);

			add_solat_time(doj, c);
			
			c.add(Calendar.DAY_OF_MONTH, 1);
			inYear = c.get(Calendar.YEAR);
			inMonth = c.get(Calendar.MONTH) + 1;
			inDay = c.get(Calendar.DAY_OF_MONTH);
			
			doj = new DSolatCalc(context);
			doj.reloadOffset();
			
			doj.hijri_date = "";
			doj.JakimIsyak = "";
			doj.cal = c;
			doj.calc_GLT = GLT; doj.calc_GBT = GBT; doj.GMT = GMT;
			doj.ignored_timed = true; doj.do_hijri_calc = true;
			doj.Format24hr = mRenderer.pref24hrFormat; 
			doj.TAG = "hijri." + "calc"; doj.offset_second=0;
			doj.CalcSolatTime(mRenderer.prefEnglish, context, inYear, inMonth, inDay, "hijri." + "calc", true);

			add_solat_time(doj, c);
			
			c.add(Calendar.DAY_OF_MONTH, 1);
			inYear = c.get(Calendar.YEAR);
			inMonth = c.get(Calendar.MONTH) + 1;
			inDay = c.get(Calendar.DAY_OF_MONTH);
			
			doj = new DSolatCalc(context);
			doj.reloadOffset();
			
			doj.hijri_date = "";
			doj.JakimIsyak = "";
			doj.cal = c;
			doj.calc_GLT = GLT; doj.calc_GBT = GBT; doj.GMT = GMT;
			doj.ignored_timed = true; doj.do_hijri_calc = true;
			doj.Format24hr = mRenderer.pref24hrFormat; 
			doj.TAG = "hijri." + "calc"; doj.offset_second=0;
			doj.CalcSolatTime(mRenderer.prefEnglish, context, inYear, inMonth, inDay, "hijri." + "calc", true);

			add_solat_time(doj, c);
			
			c.add(Calendar.DAY_OF_MONTH, 1);
			inYear = c.get(Calendar.YEAR);
			inMonth = c.get(Calendar.MONTH) + 1;
			inDay = c.get(Calendar.DAY_OF_MONTH);
			
			doj = new DSolatCalc(context);
			doj.reloadOffset();
			
			doj.hijri_date = "";
			doj.JakimIsyak = "";
			doj.cal = c;
			doj.calc_GLT = GLT; doj.calc_GBT = GBT; doj.GMT = GMT;
			doj.ignored_timed = true; doj.do_hijri_calc = true;
			doj.Format24hr = mRenderer.pref24hrFormat; 
			doj.TAG = "hijri." + "calc"; doj.offset_second=0;
			doj.CalcSolatTime(mRenderer.prefEnglish, context, inYear, inMonth, inDay, "hijri." + "calc", true);

			add_solat_time(doj, c);
		}
	}
	
	protected View SolatListing() {
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService
    		      (Context.LAYOUT_INFLATER_SERVICE);
		 View v = inflater.inflate(R.layout.horiz_time_listing, null);

		 hrl3 = (LinearLayout) v.findViewById(R.id.shapeLayout);
	     add_solat_time_value();
		
		return v;
	}
	
	/**
	 * Returns a card listing up to nine upcoming Hijri dates with the days left until each, or
	 * null when none are stored. Ashura entries are dropped. Dates later this year come first in
	 * source order, then next year's dates, then same-month dates already passed, added in
	 * reverse.
	 */
	protected View HijriImportantDates() {
		
		Calendar c = Calendar.getInstance();
		int inYear = c.get(Calendar.YEAR);
		int inMonth = c.get(Calendar.MONTH) + 1;
		int inDay = c.get(Calendar.DAY_OF_MONTH);
		
		DSolatCalc doj = new DSolatCalc(context);
		doj.reloadOffset();
		
		doj.hijri_date = "";
		doj.JakimIsyak = "";
		doj.cal = c;
		doj.calc_GLT = GLT; doj.calc_GBT = GBT; doj.GMT = GMT;
		doj.ignored_timed = true; doj.do_hijri_calc = true;
		if (mRenderer != null) doj.Format24hr = mRenderer.pref24hrFormat; else doj.Format24hr = true; 
		doj.TAG = "hijri." + "calc"; doj.offset_second=0;
		doj.CalcSolatTime(mRenderer != null ? mRenderer.prefEnglish : prefEnglish, context, inYear, inMonth, inDay, "hijri." + "calc", true);
	
		mOpenHelper = BravivexApplication.getHelper(context);
		
		JSONArray imp_Dates = mOpenHelper.get_imp_dates();
		if (imp_Dates == null) return null;
		
		JSONArray sortedJsonArray = new JSONArray();
		JSONArray sortedJsonArray2 = new JSONArray();
		JSONArray sortedJsonArray3 = new JSONArray();
		JSONArray imp_Dates2 = new JSONArray();
		
	    for (int i = 0; i < imp_Dates.length(); i++) {
	    	try {
	    		if (!imp_Dates.getJSONObject(i).getString("day_desc").equals("Ashura"))
	    			imp_Dates2.put(imp_Dates.getJSONObject(i));
			} catch (JSONException e) {
			}
	    }
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService
    		      (Context.LAYOUT_INFLATER_SERVICE);
	
		 View myView = inflater.inflate(R.layout.hijri_important_dates, null);
		 myView.setLayoutParams(new ViewGroup.LayoutParams(viewWidth * 3, ViewGroup.LayoutParams.WRAP_CONTENT));
		 
		 // month lengths alternate 30/29 days, corrected by the stored "_maxday" markers
		 for (int i = 0; i < imp_Dates2.length(); i++) {
			 
			 JSONObject event = null;
			try {
				 event = imp_Dates2.getJSONObject(i);
				 int m = event.getInt("month");
				 int d = event.getInt("day");
				
				// Months before the current one fall in next year: the rest of this year plus next
				// year's months before m, plus d. At month 11 day 5, an event on 10/1 gives (30 −
				// 5) + 29 + 10 = 64.
				if (m < doj.h_m) {
					// next year's calculation
					int next_day = 0;
					for (int em = doj.h_m;em<=12;em++) {
						int d1 = (em % 2 == 1) ? 30 : 29;
						String d2 = mOpenHelper.get_meta_data("hijri", (doj.h_y) + "_" + em + "_maxday", "0");
						// Stored markers adjust a month's length: ">" adds a day, "<" removes one,
						// "<<" removes two. The markers come from task 20 cmd 1050 replies.
						if (d2.equals(">")) d1 = d1 + 1; else if (d2.equals("<")) d1 = d1 - 1;
						else if (d2.equals("<<")) d1 = d1 - 2;
						if (em == doj.h_m) d1 = d1 - doj.h_d;
						next_day = next_day + d1;
					}
					
					for (int em = 1;em<m;em++) {
						int d1 = (em % 2 == 1) ? 30 : 29;
						String d2 = mOpenHelper.get_meta_data("hijri", (doj.h_y + 1) + "_" + em + "_maxday", "0");
						if (d2.equals(">")) d1 = d1 + 1; else if (d2.equals("<")) d1 = d1 - 1;
						else if (d2.equals("<<")) d1 = d1 - 2;
						next_day = next_day + d1;
					}
					
					next_day = next_day + d;
					
					String hijriDate = doj.to_hijri(d, m);
					event.put("to_day", next_day);
					event.put("hijri_date", hijriDate);
					sortedJsonArray2.put(event);
				} else if (m == doj.h_m) {
					// Later this month is a plain difference: today 10, event 27, so 17 days.
					if (d > doj.h_d) {
						// later this month
						int next_day = d - doj.h_d;
						String hijriDate = doj.to_hijri(d, m);
						event.put("to_day", next_day);
						event.put("hijri_date", hijriDate);
						sortedJsonArray.put(event);
					} else {
						
						// next year's calculation
						int next_day = 0;
						for (int em = doj.h_m;em<=12;em++) {
							int d1 = (em % 2 == 1) ? 30 : 29;
							String d2 = mOpenHelper.get_meta_data("hijri", (doj.h_y) + "_" + em + "_maxday", "0");
							if (d2.equals(">")) d1 = d1 + 1; else if (d2.equals("<")) d1 = d1 - 1;
							else if (d2.equals("<<")) d1 = d1 - 2;
							if (em == doj.h_m) d1 = d1 - doj.h_d;
							next_day = next_day + d1;
						}
						
						for (int em = 1;em<m;em++) {
							int d1 = (em % 2 == 1) ? 30 : 29;
							String d2 = mOpenHelper.get_meta_data("hijri", (doj.h_y + 1) + "_" + em + "_maxday", "0");
							if (d2.equals(">")) d1 = d1 + 1; else if (d2.equals("<")) d1 = d1 - 1;
							else if (d2.equals("<<")) d1 = d1 - 2;
							next_day = next_day + d1;
						}
						
						next_day = next_day + d;
						
						String hijriDate = doj.to_hijri(d, m);
						event.put("to_day", next_day);
						event.put("hijri_date", hijriDate);
						sortedJsonArray3.put(event);
						
					}
				} else {
					// later this year
					int next_day = 0;
					// Later this year: the rest of the current month plus the full months between.
					// At 10 Ramadan (month 9), 1 Shawwal gives (30 − 10) + 1 = 21.
					for (int em = doj.h_m;em<m;em++) {
						int d1 = (em % 2 == 1) ? 30 : 29;
						String d2 = mOpenHelper.get_meta_data("hijri", (doj.h_y) + "_" + em + "_maxday", "0");
						if (d2.equals(">")) d1 = d1 + 1; else if (d2.equals("<")) d1 = d1 - 1;
						else if (d2.equals("<<")) d1 = d1 - 2;
						if (em == doj.h_m) d1 = d1 - doj.h_d;
						next_day = next_day + d1;
					}
					
					String hijriDate = doj.to_hijri(d, m);
					event.put("to_day", next_day + d);
					event.put("hijri_date", hijriDate);
					sortedJsonArray.put(event);
				}
					
			} catch (JSONException e) {
			}
		 }
		 
		 // Copied last to first, so these dates follow next year's in reverse order.
		 for (int i=sortedJsonArray3.length(); i>0; i--) {
			 try {
				sortedJsonArray2.put(sortedJsonArray3.getJSONObject(i - 1));
			} catch (JSONException e) {
			}
		 }
		 
		 JSONArray imp_Dates3 = new JSONArray();
		 
		 for (int i = 0; i < sortedJsonArray.length(); i++) {
			 try {
				imp_Dates3.put(sortedJsonArray.getJSONObject(i));
			} catch (JSONException e) {
			}
		 }
		 
		 for (int i = 0; i < sortedJsonArray2.length(); i++) {
			 try {
				imp_Dates3.put(sortedJsonArray2.getJSONObject(i));
			} catch (JSONException e) {
			}
		 }
		 
		 for (int i = 0; i < imp_Dates3.length(); i++) {
			 try {
				 JSONObject data = imp_Dates3.getJSONObject(i);
				 String hijri_date = data.optString("hijri_date");
				 int day_number = data.optInt("to_day");
				 String ext = "days";
				 // "day" is used only for exactly 1.
				 if (day_number == 1) ext = "day";
				 switch (i) {
					case 0:
						 ((TextView) myView.findViewById(R.id.id_date_1)).setText(data.optString("day_desc"));
						 ((TextView) myView.findViewById(R.id.id_waktu_imsak)).setText(hijri_date + ", " + day_number + " " + ext);
						 break;
					case 1:
						 ((TextView) myView.findViewById(R.id.id_date_2)).setText(data.optString("day_desc"));
						 ((TextView) myView.findViewById(R.id.id_waktu_fajr)).setText(hijri_date + ", " + day_number + " " + ext);
						 break;
					case 2:
						 ((TextView) myView.findViewById(R.id.id_date_3)).setText(data.optString("day_desc"));
						 ((TextView) myView.findViewById(R.id.id_waktu_syuruk)).setText(hijri_date + ", " + day_number + " " + ext);
						 break;
					case 3:
						 ((TextView) myView.findViewById(R.id.id_date_4)).setText(data.optString("day_desc"));
						 ((TextView) myView.findViewById(R.id.id_waktu_dhuha)).setText(hijri_date + ", " + day_number + " " + ext);
						 break;
					case 4:
						 ((TextView) myView.findViewById(R.id.id_date_5)).setText(data.optString("day_desc"));
						 ((TextView) myView.findViewById(R.id.id_waktu_zohor)).setText(hijri_date + ", " + day_number + " " + ext);
						 break;
					case 5:
						 ((TextView) myView.findViewById(R.id.id_date_6)).setText(data.optString("day_desc"));
						 ((TextView) myView.findViewById(R.id.id_waktu_asar)).setText(hijri_date + ", " + day_number + " " + ext);
						 break;
					case 6:
						 ((TextView) myView.findViewById(R.id.id_date_7)).setText(data.optString("day_desc"));
						 ((TextView) myView.findViewById(R.id.id_waktu_maghrib)).setText(hijri_date + ", " + day_number + " " + ext);
						 break;
					case 7:
						 ((TextView) myView.findViewById(R.id.id_date_8)).setText(data.optString("day_desc"));
						 ((TextView) myView.findViewById(R.id.id_waktu_isyak)).setText(hijri_date + ", " + day_number + " " + ext);
						 break;
					case 8:
						 ((TextView) myView.findViewById(R.id.id_date_9)).setText(data.optString("day_desc"));
						 ((TextView) myView.findViewById(R.id.id_waktu_9)).setText(hijri_date + ", " + day_number + " " + ext);
						 break;

					default:
						break;
					}
			} catch (JSONException e) {
			}
		 }
 
         
        return myView;
		
	}
	
	/**
	 * Builds the nearby-venue strip. Its add button and auto switch are hidden; their listeners
	 * stay attached, and the switch writes auto_nearby_venue when toggled.
	 */
	protected View InsertNearby2() {
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService
  		      (Context.LAYOUT_INFLATER_SERVICE);
		 View v = inflater.inflate(R.layout.horiz_view_venue, null);
		 hrl2 = (LinearLayout) v.findViewById(R.id.shapeLayout);
		 horizontalScrollView2 = (HorizontalScrollView) v.findViewById(R.id.horizontalScrollView1);
		 TextView nearby_tv = (TextView) v.findViewById(R.id.id_nearby_tv);
		 v.findViewById(R.id.new_button).setVisibility(View.GONE);
		 v.findViewById(R.id.enable_auto_nearby).setVisibility(View.GONE);
		 
		 v.findViewById(R.id.new_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (login_ok) {
					LocationManager service = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
				    boolean enabled = false;
				    try { enabled = service.isProviderEnabled (LocationManager.GPS_PROVIDER); } catch (Exception ex) {}
				    try { enabled = service.isProviderEnabled (LocationManager.NETWORK_PROVIDER) || enabled; } catch (Exception ex) {}
				        
				    if (!enabled) {
				        showMsg("Please enable location services");
				    } else {
				    	send_message(2000, null, null);
				    }
				} else {
					showMsg("Please Register!");
				}
			}
		});
		 
		v.findViewById(R.id.new_button).setVisibility(View.GONE);
		
		nearby_tv.setText("Nearby Venue:");
		
		Switch auto_nearby = (Switch) v.findViewById(R.id.enable_auto_nearby);
		auto_nearby.setChecked(auto_nearby_venue );
		auto_nearby.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SharedPreferences.Editor editorp = PreferenceManager.getDefaultSharedPreferences(context).edit();
	     	    editorp.putBoolean("auto_nearby_venue", isChecked);
	     	    editorp.commit();
		     	    
			    auto_nearby_venue = isChecked;
			}
		});
		 
        return v;
	}

	/**
	 * Builds the strip used by task 20. Its arrows and add button are hidden; the arrows would
	 * scroll by one viewWidth after 100 ms.
	 */
	protected View InsertNearby() {
		View view = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.horiz_view, null);

		hrl = (LinearLayout) view.findViewById(R.id.shapeLayout);
		horizontalScrollView = (HorizontalScrollView) view
				.findViewById(R.id.horizontalScrollView1);

		LinearLayout btn_prev = (LinearLayout) view.findViewById(R.id.prev);
		LinearLayout btn_next = (LinearLayout) view.findViewById(R.id.next);

		((TextView) view.findViewById(R.id.id_nearby_tv)).setText("");
		
		view.findViewById(R.id.new_button).setVisibility(View.GONE);
		view.findViewById(R.id.new_button).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View arg) {
						if( login_ok )
						{
							LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
							boolean gps_enabled = false;
							boolean network_enabled = false;
							
							try {
								gps_enabled = lm
										.isProviderEnabled(LocationManager.GPS_PROVIDER);
							} catch (Exception ex) {
							}
							
							try {
								network_enabled = lm
										.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
							} catch (Exception ex) {
							}
							
							if (!gps_enabled && !network_enabled) {
								showMsg("Please enable location services");
								return;
							}
							MyCafeFront.this.send_message(1500,null, null);
						} else
						{
							MyCafeFront.this.showMsg("Please Register!");
						}
					}
				});
		
		btn_prev.setVisibility(View.GONE);
		btn_next.setVisibility(View.GONE);

		
		if (btn_next != null) {
			btn_next.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					new Handler().postDelayed(new Runnable() {

						public void run() {
							horizontalScrollView.smoothScrollTo(
									horizontalScrollView.getScrollX()
											+ viewWidth,
									horizontalScrollView.getScrollY());
						}
					}, 100L);

				}
			});
		}

		if (btn_prev != null) {
			btn_prev.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					new Handler().postDelayed(new Runnable() {

						public void run() {
							horizontalScrollView.smoothScrollTo(
									horizontalScrollView.getScrollX()
											- viewWidth,
									horizontalScrollView.getScrollY());
						}
					}, 100L);

				}
			});
		}
		
		return view;
	}

	/**
	 * Opens the report dialog for a venue row. The row view is kept as the dialog content's tag so
	 * dialogClickListener can reach the venue JSON.
	 */
	void reportVenue(View args) {
		JSONObject jdata = (JSONObject) args.getTag();
		
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle("Select item and explain...");

		LayoutInflater inflater1 = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		venue_reporting = inflater1.inflate(R.layout.venue_reporting, null);
		venue_reporting.setTag(args);
		builder.setView(venue_reporting);
		
		
		builder.setPositiveButton("Yes",dialogClickListener)
		   .setNegativeButton("No", dialogClickListener).show();
	}

	/**
	 * Builds the Hijri month header and hands its frame to a new HijriCalendar. The config, next
	 * and previous buttons call that calendar.
	 */
	public View InsertHijri() {

		// add hijri calendar
		View view = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.hijri_header, null);

		view.setLayoutParams(new ViewGroup.LayoutParams(viewWidth * 3,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		
		LinearLayout config = (LinearLayout) view.findViewById(R.id.config);
		if (config != null) {
			config.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					hijriCalendar.config();
				}
			});
		}

		// scour our UI components
		LinearLayout prev = (LinearLayout) view.findViewById(R.id.prev);
		LinearLayout next = (LinearLayout) view.findViewById(R.id.next);

		if (next != null) {
			next.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					hijriCalendar.NextMonth();
				}
			});
		}

		if (prev != null) {
			prev.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					hijriCalendar.PrevMonth();
				}
			});
		}

		hrl4 = (LinearLayout) view.findViewById(R.id.big_frame);
		hijriCalendar = new HijriCalendar(context, hrl4, view);
		hijriCalendar.user_id = my_user_id;
		return view;
	}

	
	/**
	 * Re-inserts the overlay-permission card below the previous card: with row_index 1 and four
	 * children it goes to index 2. Its button sends 225.
	 */
	void add_allow_overlyapp_config() {

		final LinearLayout lr_count = (LinearLayout) TitleView
				.findViewById(R.id.event_list_buttons0);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (actif_allow_overlyapp != null)
			lr_count.removeView(actif_allow_overlyapp);

		actif_allow_overlyapp = inflater.inflate(
				R.layout.allow_overlay_app, null);

		if (row_index < lr_count.getChildCount()) {
			row_index++;
		} else {
			row_index = lr_count.getChildCount();
		}

		lr_count.addView(actif_allow_overlyapp, row_index);

		((View) actif_allow_overlyapp.findViewById(R.id.activate_signage))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						send_message(225,0,null);
					}
				});
	}

	
	/**
	 * Fills the header column from index 1 with the week listing, the Hijri month and the
	 * important dates, in that order. The first call creates them; later calls remove and rebuild
	 * each one in place.
	 */
	void init_basic_feature() {
		row_index = 1;
		
		if (solat_time_list == null) {
			final LinearLayout lr_count = (LinearLayout) TitleView
					.findViewById(R.id.event_list_buttons0);

			solat_time_list = SolatListing();
			
			

			Log.d("myCafeFront","lr_count:count:"+lr_count.getChildCount());
			
			if (row_index > lr_count.getChildCount()) {
				row_index = lr_count.getChildCount();
			}

			lr_count.addView(solat_time_list, row_index);
			
			// add the 'activate for solat support'
			add_actif_solat_signage();
			

			hijri_month = InsertHijri();
			if (row_index < lr_count.getChildCount()) {
				row_index++;
			} else {
				row_index = lr_count.getChildCount();
			}
			lr_count.addView(hijri_month, row_index);

			important_dates = HijriImportantDates();
			if( important_dates != null)
			{
				if (row_index < lr_count.getChildCount()) {
					row_index++;
				} else {
					row_index = lr_count.getChildCount();
				}
				
				lr_count.addView(important_dates, row_index);
			}
			
		} else {

			LinearLayout lr_count = (LinearLayout) TitleView
					.findViewById(R.id.event_list_buttons0);
			
			lr_count.removeView(solat_time_list);
			solat_time_list  = SolatListing();
			if (row_index > lr_count.getChildCount()) {
				row_index = lr_count.getChildCount();
			}

			lr_count.addView(solat_time_list, row_index);
			add_actif_solat_signage();
			

			lr_count.removeView(hijri_month);
			hijri_month = InsertHijri();
			if (row_index < lr_count.getChildCount()) {
				row_index++;
			} else {
				row_index = lr_count.getChildCount();
			}
			lr_count.addView(hijri_month, row_index);

			if (important_dates != null)
				lr_count.removeView(important_dates);
			
			important_dates = HijriImportantDates();
			if( important_dates != null)
			{
				if (row_index < lr_count.getChildCount()) {
					row_index++;
				} else {
					row_index = lr_count.getChildCount();
				}
				
				lr_count.addView(important_dates, row_index);
			}
		}
		
	}

	/**
	 * For task 31's init step: builds the header cards and, when missing, the nearby strip at
	 * index 2 when rl has at least two children, otherwise appended. Logged-in users also get the
	 * share-post row.
	 */
	protected void onInitAction(int cmd, View view, View view1) {
		switch (cmd) {
		case 31:
			init_basic_feature();
			if (nearby_view2 == null) {
				nearby_view2 = InsertNearby2();
				TextView id_nearby_tv = (TextView) nearby_view2
						.findViewById(R.id.id_nearby_tv);
				
				id_nearby_tv.setText("Nearby Venue:");
				if( login_ok )
				{
					if (nearby_view2 != null) {
						if (BottomView != null) {
							if (rl.getChildCount() > 1) {
								rl.addView(nearby_view2, 2);
							}
							else
							{
								rl.addView(nearby_view2, rl.getChildCount());
							}
						} else {
							// the first view is the header
							if (rl.getChildCount() > 1) {
								rl.addView(nearby_view2, 2);
							} else {
								rl.addView(nearby_view2, rl.getChildCount());
							}
						}
						if (allowPosting) {
							UserInput = InsertUserInput();
							rl.addView(UserInput);
						}
					}
				} else
				{
					if (nearby_view2 != null) {
						if (BottomView != null) {
							if (rl.getChildCount() > 1) {
								rl.addView(nearby_view2, 2);
							}
							else
							{
								rl.addView(nearby_view2, rl.getChildCount());
							}
						} else {
							// the first view is the header
							if (rl.getChildCount() > 1) {
								rl.addView(nearby_view2, 2);
							} else {
								rl.addView(nearby_view2, rl.getChildCount());
							}
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Runs before a reply's items are inserted. Task 62 keeps the search results. Task 20 creates
	 * its strip only when items arrived, or empties an existing one. Task 31 clears cached nearby
	 * venues so only this reply's rows remain. Task 149 adds the reward to the point total.
	 */
	protected void onPreAction(int cmd, View view,JSONArray jsonData) {
		switch (cmd) {
		case 62:
			softnetclass.jarray = jsonData;
			break;
		case 20:
			if (nearby_view == null) {

				// An empty reply creates no strip, so nearby_view stays null and the next reply
				// tries again.
				if (jsonData.length() > 0) {
					nearby_view = InsertNearby();
					TextView id_nearby_tv = (TextView) nearby_view
							.findViewById(R.id.id_nearby_tv);
					id_nearby_tv.setText("Nearby:");

					if (nearby_view != null) {
						LinearLayout lr_count = (LinearLayout) TitleView
								.findViewById(R.id.event_list_buttons0);
						
						if (row_index < lr_count.getChildCount()) {
							row_index++;
						} else {
							row_index = lr_count.getChildCount();
						}

						lr_count.addView(nearby_view, row_index);
						Log.d("myCafeFront","coreasync: 1:rl.getChildCount():"+lr_count.getChildCount());
					}
				}

			} else {
				if (hrl != null) {
					TextView id_nearby_tv = (TextView) nearby_view
							.findViewById(R.id.id_nearby_tv);
					id_nearby_tv.setText("");
					hrl.removeAllViews();
				}
			}
			break;
		case 31:
            Log.d("myCafeFront","onPreAction");
			if (nearby_view2 == null) {
				nearby_view2 = InsertNearby2();
				mOpenHelper.clear_venue("nearby");
				TextView id_nearby_tv = (TextView) nearby_view2
						.findViewById(R.id.id_nearby_tv);
				id_nearby_tv.setText("Nearby Venue:");

				if (nearby_view2 != null) {
					if( !login_ok )
					{
						if (BottomView != null) {
							if (rl.getChildCount() > 1) {
								rl.addView(nearby_view2,2);
							}
							else
							{
								rl.addView(nearby_view2,rl.getChildCount());
							}
						} else {
							// the first view is the header
							if (rl.getChildCount() > 1) {
								rl.addView(nearby_view2,2);
							} else {
								rl.addView(nearby_view2,rl.getChildCount());
							}
						} 
					} else
					{
						if (BottomView != null) {
							if (rl.getChildCount() > 1) {
								rl.addView(nearby_view2,2);
							}
							else
							{
								rl.addView(nearby_view2,rl.getChildCount());
							}
						} else {
							// the first view is the header
							if (rl.getChildCount() > 1) {
								rl.addView(nearby_view2,2);
							} else {
								rl.addView(nearby_view2,rl.getChildCount());
							}
						}
						// The share-post row is added here only when get_activate returns true.
						if( get_activate() ) {
							UserInput = InsertUserInput();
							rl.addView(UserInput);
						}
					} 
				}
			} else {
				if (hrl2 != null) {
					TextView id_nearby_tv = (TextView) nearby_view2
							.findViewById(R.id.id_nearby_tv);
					id_nearby_tv.setText("Nearby Venue:");
					mOpenHelper.clear_venue("nearby");
					hrl2.removeAllViews();
				}
			}
			break;
		case 149:
			if( jsonData.length() > 0 )
			try {
				send_message(149, null, jsonData.getJSONObject(0));
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
				String point_value_section =sharedPreferences.getString("point_value_section", "point_val");
				float point_value = sharedPreferences.getFloat(point_value_section, 0);
				
				// The server balance is added to the stored total, so 120 points plus a
				// reward_balance of 30 stores 150.
				point_value += (float) jsonData.getJSONObject(0).getDouble("reward_balance");
				
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putFloat(point_value_section, point_value);
				editor.commit();
				
			} catch (JSONException e) {
			}
			break;
		}
	}

	/**
	 * Runs after a request finishes and chains the next step: 31 registers or moves on to 20, 1000
	 * moves on to 20, and 1001 moves on to 1002. Afterwards the header spinner is hidden, and
	 * BottomView is created if needed and hidden.
	 */
	protected void onPostAction(int cmd, View view, boolean response_status) {
		switch (cmd) {
		case 16:
			send_message(16, null, null);
			// With no location yet, the location-settings prompt appears when both providers are
			// off.
			if (mCurrentLocation == null) {
				LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
				boolean gps_enabled = false;
				boolean network_enabled = false;

				try {
					gps_enabled = lm
							.isProviderEnabled(LocationManager.GPS_PROVIDER);
				} catch (Exception ex) {
				}

				try {
					network_enabled = lm
							.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
				} catch (Exception ex) {
				}

				if (!gps_enabled && !network_enabled) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(context);
					dialog.setMessage(context.getResources().getString(R.string.gps_network_not_enabled));
					dialog.setPositiveButton(context.getResources().getString(R.string.open_location_settings),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialogInterface, int which) {
									Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
									context.startActivity(intent);
								}
							});
					dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int which) {
						}
					});
					dialog.show();
				}
			} else {
				if (!first_load) {
					Log.d("myCafeFront", "nearbypost: postaction:BravivexClass.GET_TIME_LINE");
					first_load = true;
				}
				if (first_load && !nearby_load) {
					nearby_load = true;
					Log.d("myCafeFront", "nearbypost: cmd: BravivexClass.GET_TIME_LINE31 trace:2");
				}
			}
			break;
		case 20:
			if (nearby_view != null) {
				TextView id_nearby_tv = (TextView) nearby_view
						.findViewById(R.id.id_nearby_tv);
				id_nearby_tv.setText("");
			}
			Log.d("nearbypost", "cmd: GET_NEARBY_VENUE:31 first_load:"+first_load+" nearby_load:"+nearby_load);
			
			get_activate();
			break;
		case 31:
			Log.d("myCafeFront", "onPostAction");
            if (nearby_view2 != null) {
				TextView id_nearby_tv = (TextView) nearby_view2
						.findViewById(R.id.id_nearby_tv);
				if( nearby_view == null )
				id_nearby_tv.setText("Nearby Venue:");
			else
				id_nearby_tv.setText("Nearby Venue:");
			}
			
			// In both branches, when registration is already current, the chain continues with
			// task 20.
			if( (inbedded && auto_nearby_venue == false  ) || !login_ok )
			{
				if ( !register_gcm_id() )
				{
					Log.d("myCafeFront","nearbypost: postaction:BravivexClass.GET_NEARBY_VENUE !register_gcm_id()");
					do_svr_action(20,null, null, true);
				}
			} else
			{
				if ( !register_gcm_id() )
				{
					Log.d("myCafeFront","nearbypost: postaction:BravivexClass.GET_NEARBY_VENUE !register_gcm_id()");
					do_svr_action(20,null, null, true);
				}
			}
			send_message(31, null,null);
			break;
		case 101:
			showMsg("Saved!");
			break;
		case 62:
			if( softnetclass.jarray != null )
				send_message(62,view, null);
			break;
		case 1000:
			Log.d("myCafeFront", "nearbypost:postaction:1000");
			do_svr_action(20, null, null, true);
			break;
		case 1001:
			do_svr_action(1002, view, null, true);
			break;
		}

		TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.GONE);
		if (BottomView == null) {
			BottomView = InsertBottomLayer();
		}
		
		if( BottomView != null )
		BottomView.setVisibility(View.GONE);
	}

	/**
	 * Inflates the grid cell and adds it into the item's menu_arrange1 container; the returned
	 * cell is the one to fill.
	 */
	protected View getFirstView(View view) {

		// here we replaced the current view with the layout
		View view_1 = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.img_gridw_1, null);
		LinearLayout lr = (LinearLayout) view.findViewById(R.id.menu_arrange1);
		lr.addView(view_1);

		return view_1;
	}

	/**
	 * event_location holds a PHP-serialized array. An entry back_gnd_link is copied onto the
	 * object and starts GetRecurringEvent to draw the card.
	 */
	void insertEvent(JSONObject obj) {

		if( obj.has("event_location") ) {
			MixedArray dataArray = Pherialize.unserialize(obj.optString("event_location")).toArray();
			if( dataArray != null && dataArray.containsKey("back_gnd_link")) {
				String back_gnd_link = dataArray.getString("back_gnd_link");

				Log.d("myCafeFront","recurring: back_gnd_link:"+back_gnd_link);

				try {
					obj.put("back_gnd_link",back_gnd_link);
					new GetRecurringEvent(context, obj).execute();
				} catch (JSONException e) {
				}
			}
		}
	}

	/**
	 * Scales to the exact size: 1000 by 500 to 500 by 250 uses factors 0.5 and 0.5. When a new
	 * bitmap is made, the source is recycled and must not be used again.
	 */
	public Bitmap getResizedBitmap2(Bitmap bm, int newWidth, int newHeight) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		if (newWidth == width && newHeight == height) {
			return bm;
		}
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		// "RECREATE" THE NEW BITMAP
		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,
				matrix, true);
		if (resizedBitmap != bm) {
			bm.recycle();
		}
		return resizedBitmap;
	}

	/**
	 * Draws the bitmap stretched to matchWidth by matchHeight on a new ARGB_8888 canvas with
	 * filtering: 200 by 100 into 400 by 300 scales by 2 and 3.
	 */
	public Bitmap scaleBitmap(Bitmap bitmapToScale, int matchWidth,
			int matchHeight) {
		float width = bitmapToScale.getWidth();
		float height = bitmapToScale.getHeight();

		Bitmap returnedBitmap = Bitmap.createBitmap(matchWidth, matchHeight,
				Bitmap.Config.ARGB_8888);

		// Create the canvas to draw on
		Canvas canvas = new Canvas(returnedBitmap);

		// Create the matrix to apply the scale and calculate the dimensions
		Matrix scaleMatrix = new Matrix();

		float newHeight = (float) matchHeight;
		float ratio = newHeight / height;
		scaleMatrix.postTranslate(0, (newHeight - (height * ratio)) / 2);
		scaleMatrix.preScale(matchWidth / width, ratio);

		// Draw the bitmap onto the Canvas - and scale it
		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		paint.setAntiAlias(true);
		canvas.drawBitmap(bitmapToScale, scaleMatrix, paint);
		return returnedBitmap;
	}




	/**
	 * create an image file
	 * 
	 * @param prefix
	 *            : the prefix for the image
	 * @return an image file
	 * @throws IOException
	 */
	public File createImageFile(String prefix) throws IOException {
		// Create an image file name
		File image = File.createTempFile(prefix, /* prefix */
		".png", /* suffix */
		context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) /* directory */
		);

		return image;
	}

	/**
	 * Lays the view out at its current size and draws it into a new bitmap. A view with zero width
	 * or height makes createBitmap throw.
	 */
	public Bitmap getViewBitmap(View v) {
		int width = v.getWidth();
		int height = v.getHeight();
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width,
				View.MeasureSpec.EXACTLY);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height,
				View.MeasureSpec.EXACTLY);
		v.measure(widthMeasureSpec, heightMeasureSpec);
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		Bitmap newBitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(newBitmap);
		v.draw(c);
		return newBitmap;
	}

	/**
	 * Adds a grid cell for item i to hrl with its image, distance and, for menu items, rating.
	 * Tapping opens the post when post_ID > 0, otherwise the venue profile with the item's
	 * location and details.
	 */
	void insertLayerList1(JSONArray jsArr, int i) {
		LayoutInflater layoutinflater = (LayoutInflater) context.getSystemService("layout_inflater");
		View itemView = layoutinflater.inflate(R.layout.horizw_grid1, null);
		itemView.setLayoutParams(new ViewGroup.LayoutParams(viewWidth, viewWidth));
		try {
			Log.d("myCafeFront",jsArr.getJSONObject(i).optString("url_link"));
			View firstView = getFirstView(itemView);
			ImageView imageView = ((ImageView)firstView.findViewById(R.id.post_image));
			imageView.setTag(jsArr.getJSONObject(i));
			AQuery aQuery = new AQuery(firstView);
			aQuery.id(R.id.post_image).progress(null).image(jsArr.getJSONObject(i).optString("url_link"), true, true, 200, 0, null, -1, Float.MAX_VALUE);
			aQuery.id(R.id.id_away).text(String.format("%.2fkm", jsArr.getJSONObject(i).getDouble("distance")));
			if(jsArr.getJSONObject(i).getInt("menu") == 1){
				aQuery.id(R.id.tv_total_rating).text(jsArr.getJSONObject(i).getString("total_rating"));
				aQuery.id(R.id.tv_rating_value).text(String.format("%.2f", jsArr.getJSONObject(i).getDouble("rating")));
				((RatingBar)firstView.findViewById(R.id.ratingBar1)).setRating((float)jsArr.getJSONObject(i).getDouble("rating"));
			}
			else{
				firstView.findViewById(R.id.id_second_layer).setVisibility(View.GONE);
			}
			imageView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view)
				{
					final JSONObject post_event = (JSONObject) view.getTag();
					
					if(post_event.optInt("post_ID")>0){
						Intent intent = new Intent(context, PostActivity
								.class);
						intent.putExtra("post_ID",post_event.optInt("post_ID"));
						intent.putExtra("userid", userid);
						context.startActivity(intent);
						
					}
					else{

						Intent intent = get_venue_profile_intent(context);
						intent.putExtra("lat",Double.valueOf(post_event.optString("lat")));
						intent.putExtra("lng",Double.valueOf(post_event.optString("lng")));
						intent.putExtra("name",post_event.optString("name"));
						intent.putExtra("url",post_event.optString("url_link"));
						intent.putExtra("locality",post_event.optString("locality"));
						intent.putExtra("city",post_event.optString("city"));
						intent.putExtra("venue_type","restaurant");
						intent.putExtra("venue_type_id",post_event.optInt("venue_type_id"));
						intent.putExtra("venue_status",post_event.optString("venue_status"));
						intent.putExtra("slat",0.0);
						intent.putExtra("slng",0.0);
						

						intent.putExtra("userid", userid);
						intent.putExtra("venueid",post_event.optString("venueid"));
						context.startActivity(intent);

					}
				
				}
			});
		} catch (JSONException e) {
		}

		if  (hrl != null) hrl.addView(itemView);
    		
	}

	/**
	 * Saves the registration and the profile returned by task 1000. The keys written here are the
	 * ones getRegistrationId checks. It also copies three profile fields to meta data, then sends
	 * 1000.
	 */
	private void storeRegistrationId(String regId,JSONObject sarr) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Log.i("myCafeFront", "Saving regId on app version and userid " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("registration_id_1",regId);
		editor.putString("reg_userid",userid);
		editor.putString("device_id",this.UniqueID);
		editor.putString("user_url", sarr.optString("user_url"));
		editor.putString("user_email", sarr.optString("user_email"));
		editor.putString("nickname", sarr.optString("nickname"));
		editor.putString("profile_url", sarr.optString("profile_url"));
		editor.putString("user_motto", sarr.optString("user_motto"));
		editor.putInt("user_mode", sarr.optInt("user_mode"));
		editor.putInt("user_level", sarr.optInt("user_level"));
		editor.putInt("activate", sarr.optInt("activate"));
		editor.putInt("appVersion_1", appVersion);
		editor.apply();
		mOpenHelper.save_meta_data("user_profile", "profile_url", sarr.optString("profile_url"));
		mOpenHelper.save_meta_data("user_profile", "nickname", sarr.optString("nickname"));
		mOpenHelper.save_meta_data("user_profile", "user_motto", sarr.optString("user_motto"));
		send_message(1000,null,null);
	}

	/**
	 * Hadith card with the number and text. The translation view gets the Uthmanic font but stays
	 * hidden.
	 */
	public View InsertHadith(JSONObject object){
		LayoutInflater layoutinflater = (LayoutInflater) context.getSystemService("layout_inflater");
		View firstView = layoutinflater.inflate(R.layout.hadith_of_the_day, null);
		AQuery aQ = new AQuery(firstView);
		Typeface font = Typeface.createFromAsset(context.getResources().getAssets(), "Fonts/UthmanicHafs1.otf");
		TextView translation_text_view = (TextView)firstView.findViewById(R.id.translation_text);
		translation_text_view.setTypeface(font);
		translation_text_view.setVisibility(View.GONE);
		aQ.id(R.id.arabic_text_numeric).text(object.optString("hadith_number"));
		aQ.id(R.id.arabic_text).text(object.optString("hadith"));
		return firstView;
	}

	/**
	 * Builds a verse view. Verse 1 of any sura except 9 uses verse_item_1. The play button appears
	 * only when the reciter's zip for the sura exists: sura 2 uses adzans/<reciter>/002.zip. The
	 * number badge is green when the en_sahih zip exists.
	 */
	public View InsertAyah(JSONObject object){
		LayoutInflater layoutinflater = (LayoutInflater) context.getSystemService("layout_inflater");
		View firstView;
		AQuery aQ;
		int verse_number = object.optInt("VerseID");
		int sura_number  = object.optInt("SuraID");
		
		reciter = mOpenHelper.get_meta_data("quranic","def_voice");
		if(reciter.isEmpty())
			reciter = "alafasy";
		
			String translationID = mOpenHelper.get_meta_data("quranic","lang_use");
			if(!translationID.isEmpty())
				lang_use = Integer.parseInt(translationID);
		
		
		if(verse_number == 1 && sura_number != 9)
			firstView = layoutinflater.inflate(com.ixremex.lib.R.layout.verse_item_1, null);
		else
			firstView = layoutinflater.inflate(R.layout.verse_item, null);
		aQ = new AQuery(firstView);
		Typeface font = Typeface.createFromAsset(context.getResources().getAssets(), "Fonts/UthmanicHafs1.otf");
		TextView tv_ayat_text_view = (TextView)firstView.findViewById(com.ixremex.lib.R.id.arabic_text);
		tv_ayat_text_view.setTypeface(font);
		aQ.id(R.id.ayah_sura).text(String.valueOf(sura_number)+". "+object.optString("sura_eng"));
		TextView translation_text_view = (TextView)firstView.findViewById(com.ixremex.lib.R.id.translation_text);
		Typeface translation_font =  Typeface.createFromAsset(context.getResources().getAssets(), "Fonts/Inter_18pt-Regular.ttf");
		translation_text_view.setTypeface(translation_font);
		File sdCard = BravivexApplication.get_external_path();
		File file_sk2 = new File(sdCard,"adzans/"+reciter+"/"+String.format("%03d.zip", sura_number));
		if(!file_sk2.exists())	{
			firstView.findViewById(com.ixremex.lib.R.id.play_button).setVisibility(View.GONE);
			firstView.findViewById(com.ixremex.lib.R.id.play_all).setVisibility(View.GONE);
		}
		else{
			ImageView imageView = ((ImageView)firstView.findViewById(com.ixremex.lib.R.id.play_button));
			imageView.setTag(firstView);
			imageView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view)
				{
					View sib = selectedview;
					selectedview = (View)view.getTag();
					send_message(804,selectedview,null);
					
				}
			});
		}
		File file_sahih = new File(sdCard,"adzans/en_sahih/"+String.format("%03d.zip", sura_number));
		if(file_sahih.exists())	{
	        firstView.findViewById(com.ixremex.lib.R.id.arabic_text_numeric).setBackgroundResource(com.ixremex.lib.R.drawable.light_green);
		}
		else{
	        firstView.findViewById(com.ixremex.lib.R.id.arabic_text_numeric).setBackgroundResource(com.ixremex.lib.R.drawable.badge_circle_dark);
		}
		
		firstView.findViewById(com.ixremex.lib.R.id.play_all).setTag(firstView);
		firstView.findViewById(com.ixremex.lib.R.id.play_all).setVisibility(View.GONE);
		firstView.findViewById(com.ixremex.lib.R.id.play_all).setOnClickListener(new View.OnClickListener() {

			public void onClick(View view)
			{
				
				View sib = (View)view.getTag();
	        	JSONObject aoTheDay = (JSONObject)sib.getTag();
	        	if(BravivexApplication.getQuranDB(context).is_exist(lang_use, sura_number)>0){
	        		Intent i = new Intent(context, PlayQuran.class);
		            i.putExtra("suraID", sura_number);
		            i.putExtra("VerseID", aoTheDay.optInt("VerseID"));
		            i.putExtra("TranslationID", lang_use);
		            i.putExtra("reciter", reciter);
		            context.startService(i);
	        	}
	        	else showMsg("Please complete the download!");

			}
		});
		String verse_number_in_arabic = String.valueOf(verse_number);
		char myChar;
		char[] arabic = {0x660,0x661,0x662,0x663,0x664,0x665,0x666,0x667,0x668,0x669};
		String te = object.optString("AyahText");
		// For verse 1 of sura 2 or later, text starting with the bismillah is split. The bismillah
		// row is added to rl before its last child, and the rest of the text continues in a fresh
		// verse_item view. Otherwise the number shown is one less than the verse number.
		if(verse_number==1 &&  sura_number>1){
			String bismillah = context.getResources().getString(com.ixremex.lib.R.string.bismillah);
			if(te.length()>bismillah.length()){
				if(bismillah.equals(te.substring(0, bismillah.length()))){
					// show the bismillah as its own row, then continue with a fresh verse view
					te=te.substring(bismillah.length()+1);
					aQ.id(com.ixremex.lib.R.id.arabic_text).text(bismillah);
					aQ.id(com.ixremex.lib.R.id.translation_text).text(object.optString("Bismillah"));
					firstView.findViewById(com.ixremex.lib.R.id.bookmark_green).setVisibility(View.GONE);
					((View)firstView.findViewById(com.ixremex.lib.R.id.bookmark_yellow)).setVisibility(View.GONE);
					try{
						JSONObject tag = new JSONObject();
						tag.put("SuraID", sura_number);
						tag.put("VerseID", 0);
						firstView.setTag(tag);
						firstView.findViewById(com.ixremex.lib.R.id.arabic_text_numeric).setTag(firstView);
						firstView.findViewById(com.ixremex.lib.R.id.arabic_text_numeric).setOnClickListener(new View.OnClickListener() {

							public void onClick(View view)
							{
								// tapping the verse number does nothing
							}
						});

					}
					catch(JSONException z){}
					aQ.id(com.ixremex.lib.R.id.arabic_text_numeric).text("");
					rl.addView(firstView,rl.getChildCount()-1);
					firstView = layoutinflater.inflate(R.layout.verse_item, null);
					aQ = new AQuery(firstView);
					font = Typeface.createFromAsset(context.getResources().getAssets(), "Fonts/UthmanicHafs1.otf");
					tv_ayat_text_view = (TextView)firstView.findViewById(com.ixremex.lib.R.id.arabic_text);
					tv_ayat_text_view.setTypeface(font);
					translation_text_view = (TextView)firstView.findViewById(com.ixremex.lib.R.id.translation_text);
					if(!file_sk2.exists())	{
						firstView.findViewById(com.ixremex.lib.R.id.play_button).setVisibility(View.GONE);
						firstView.findViewById(com.ixremex.lib.R.id.play_all).setVisibility(View.GONE);
					}
					else{
						ImageView imageView = ((ImageView)firstView.findViewById(com.ixremex.lib.R.id.play_button));
						imageView.setTag(firstView);
						imageView.setOnClickListener(new View.OnClickListener() {

							public void onClick(View view)
							{
								View sib = selectedview;
								selectedview = (View)view.getTag();
								send_message(804,selectedview,null);
								
							}
						});
					}
					file_sahih = new File(sdCard,"adzans/en_sahih/"+String.format("%03d.zip", sura_number));
					if(file_sahih.exists())	{
				        firstView.findViewById(com.ixremex.lib.R.id.arabic_text_numeric).setBackgroundResource(com.ixremex.lib.R.drawable.light_green);
					}
					else{
				        firstView.findViewById(com.ixremex.lib.R.id.arabic_text_numeric).setBackgroundResource(com.ixremex.lib.R.drawable.badge_circle_dark);
					}
					
					firstView.findViewById(com.ixremex.lib.R.id.play_all).setTag(firstView);
					firstView.findViewById(com.ixremex.lib.R.id.play_all).setVisibility(View.GONE);
					firstView.findViewById(com.ixremex.lib.R.id.play_all).setOnClickListener(new View.OnClickListener() {

						public void onClick(View view)
						{
							
							View sib = (View)view.getTag();
				        	JSONObject aoTheDay = (JSONObject)sib.getTag();
				        	if(BravivexApplication.getQuranDB(context).is_exist(lang_use, sura_number)>0){
				        		Intent i = new Intent(context, PlayQuran.class);
					            i.putExtra("suraID", sura_number);
					            i.putExtra("VerseID", aoTheDay.optInt("VerseID"));
					            i.putExtra("TranslationID", lang_use);
					            i.putExtra("reciter", reciter);
					            context.startService(i);
				        	}
				        	else showMsg("Please complete the download!");

						}
					});
				}
			}
			else{
				verse_number_in_arabic = String.valueOf(verse_number-1);
			}
		}
		else{
			verse_number_in_arabic = String.valueOf(verse_number);
		}
		
		// map ASCII digits to Arabic-Indic digits
		StringBuilder mStringBuilder = new StringBuilder();
		// Each ASCII digit indexes the table by its value minus 0x30, so '7' picks entry 7; other
		// characters are copied unchanged.
		for(int i=0;i<verse_number_in_arabic.length(); i++){
			if(Character.isDigit (verse_number_in_arabic.charAt(i))){
				myChar = (char) (arabic[verse_number_in_arabic.charAt(i)-0x30]);
				mStringBuilder.append(myChar); 
			}
			else
				mStringBuilder.append((char)(verse_number_in_arabic.charAt(i))); 
		}
		firstView.setTag(object);
		firstView.findViewById(com.ixremex.lib.R.id.bookmark_green).setVisibility(View.GONE);
		ImageView mImageView = ((ImageView)firstView.findViewById(com.ixremex.lib.R.id.bookmark_yellow));
		if(mImageView!=null)
			mImageView.setVisibility(View.GONE);
		// The green bookmark shows when meta data (SuraID, VerseID) is "1"; the yellow one shows
		// when the sura's voice_profile_1 value equals this verse.
		if(mOpenHelper.get_meta_data(object.optString("SuraID"),object.optString("VerseID")).equals("1"))
			firstView.findViewById(com.ixremex.lib.R.id.bookmark_green).setVisibility(View.VISIBLE);
		String voice_profile = mOpenHelper.get_meta_data("voice_profile_1",object.optString("SuraID"));
		if(voice_profile.length()>0 && Integer.parseInt(voice_profile) == verse_number){
			firstView.findViewById(com.ixremex.lib.R.id.bookmark_yellow).setVisibility(View.VISIBLE);
		}
		aQ.id(com.ixremex.lib.R.id.arabic_text_numeric).text(mStringBuilder.toString());
		firstView.findViewById(com.ixremex.lib.R.id.arabic_text_numeric).setTag(firstView);
		firstView.findViewById(com.ixremex.lib.R.id.arabic_text_numeric).setOnClickListener(new View.OnClickListener() {

			public void onClick(View view)
			{
				// tapping the verse number does nothing
			}
		});
		aQ.id(com.ixremex.lib.R.id.arabic_text).text(te);
		if(sura_number==1 && verse_number==1)
			aQ.id(com.ixremex.lib.R.id.translation_text).text(object.optString("Translation"));
		else 
			aQ.id(com.ixremex.lib.R.id.translation_text).text(verse_number_in_arabic+". "+object.optString("Translation"));
		
		
		
		return firstView;
	}
	
	/**
	 * Replaces the ayah card in the header column. Share renders event_frame to quran_share.png
	 * and opens ViewImageFull; more opens the sura list with the ayah JSON.
	 */
	void insertQuranAyah(JSONObject object){
		
		LinearLayout tgw = (LinearLayout)TitleView.findViewById(R.id.event_list_buttons0);
		
		if(ayahoftheday != null){
			tgw.removeView(ayahoftheday);
		}
		LayoutInflater layoutinflater = (LayoutInflater) context.getSystemService("layout_inflater");
		ayahoftheday = layoutinflater.inflate(R.layout.recurring_event, null);
		ViewGroup.LayoutParams mLayoutParams = new ViewGroup.LayoutParams(viewWidth*3, ViewGroup.LayoutParams.WRAP_CONTENT);
		ayahoftheday.setLayoutParams(mLayoutParams);
		
		((TextView)ayahoftheday.findViewById(R.id.venue_name)).setText(object.optString("title"));
		if(row_index < tgw.getChildCount()) row_index++;
		else row_index = tgw.getChildCount();
		tgw.addView(ayahoftheday,row_index);

		View holder = InsertAyah(object);
		LinearLayout event_content_linear_layout = (LinearLayout)ayahoftheday.findViewById(R.id.content_id);
		ayahoftheday.setTag(object);
		event_content_linear_layout.addView(holder);
		
		Button view_event = (Button)ayahoftheday.findViewById(R.id.id_share_event);
		
		 			
        view_event.setTag(ayahoftheday);
		view_event.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view)
			{
				
				View sib = (View)view.getTag();
				View v1 = sib.findViewById(R.id.event_frame);
				 
				
				Bitmap toshare = getViewBitmap(v1);
		        if(toshare != null){
			        
					File sdCard = BravivexApplication.get_external_path();
					File savedpath = new File(sdCard,"quran_share.png");
					
					if(savedpath.exists()) savedpath.delete();
					try {
					    FileOutputStream out = new FileOutputStream(savedpath);
					    toshare.compress(Bitmap.CompressFormat.PNG, 100, out);
					    out.flush();
					    out.close();
					    Log.d("myCafeFront","save:"+savedpath.getAbsolutePath());
					    Intent intent = new Intent(context, ViewImageFull.class);
						intent.putExtra("url_link", savedpath.getAbsolutePath());
						intent.putExtra("whatsapp_only", true);
						intent.putExtra("userid", userid);
						context.startActivity(intent);
					} catch (IOException e) {
					}
					toshare.recycle();
		        }
			}
		});
		ayahoftheday.setTag(object);
		Button view_event_details = ((Button)ayahoftheday.findViewById(R.id.id_venue_more));
		
		view_event_details.setTag(ayahoftheday);
		view_event_details.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view)
			{
				
				View sib = (View)view.getTag();
				final JSONObject post_event = (JSONObject) sib.getTag();
				

				Intent intent = new Intent(context, QuranicSuraListActivity
									.class);
				intent.putExtra("userid", userid);
				intent.putExtra("search", true);
				intent.putExtra("jso", post_event.toString());
				context.startActivity(intent);
			}
		});
		
	}
	
	/**
	 * Messages with idd 0 start a new message card; others are appended to the current one. The
	 * title row hides when the title is missing or empty.
	 */
	void insertMessage(JSONObject object){
		
		LinearLayout tgw = (LinearLayout)TitleView.findViewById(R.id.event_list_buttons0);
		
		if(app_message != null){
			if(object.optInt("idd") == 0){
				tgw.removeView(app_message);
				app_message = null;
			}
		}
		LayoutInflater layoutinflater = (LayoutInflater) context.getSystemService("layout_inflater");
		if(app_message == null){
			app_message = layoutinflater.inflate(R.layout.message_layout, null);
			ViewGroup.LayoutParams mLayoutParams = new ViewGroup.LayoutParams(viewWidth*3, ViewGroup.LayoutParams.WRAP_CONTENT);
			app_message.setLayoutParams(mLayoutParams);
			if(row_index < tgw.getChildCount()) row_index++;
			else row_index = tgw.getChildCount();
			tgw.addView(app_message,row_index);
		}
		TextView mTextView;
		if(app_message != null){
			View holder = layoutinflater.inflate(R.layout.message_item, null);
			LinearLayout event_content_linear_layout = (LinearLayout)app_message.findViewById(R.id.message_layer);
			mTextView = ((TextView)holder.findViewById(R.id.id_the_message));
			mTextView.setText(object.optString("message"));
			event_content_linear_layout.addView(holder);
			mTextView = ((TextView)holder.findViewById(R.id.id_the_title));
			if(object.has("title")){
				if(object.optString("title").length()>0)
					mTextView.setText(object.optString("title"));
				else
					mTextView.setVisibility(View.GONE);
			}
			else
				       mTextView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Replaces the hadith card. Share saves event_frame through createImageFile. More disables
	 * itself and requests task 1050; InsertItems case 1050 swaps in the new hadith and re-enables
	 * it.
	 */
	void insertHadith(JSONObject jo) {
		String sTitle;
		int max,i;
		
		LinearLayout buttons = (LinearLayout)TitleView.findViewById(R.id.event_list_buttons0);
		
		if (hadithoftheday != null)
			buttons.removeView(hadithoftheday);
			
		LayoutInflater inflater = 
        (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflate the Layout
        hadithoftheday = inflater.inflate(R.layout.recurring_event, null);
       
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(viewWidth*3,ViewGroup.LayoutParams.WRAP_CONTENT);
        
        hadithoftheday.setLayoutParams(lp);
            
        sTitle = jo.optString("title");
        
        TextView t = (TextView)hadithoftheday.findViewById(R.id.venue_name);
		t.setText(sTitle);
		
		i = row_index;
		max = buttons.getChildCount();
		
		if (i<max) i++; else i = max;
			
		buttons.addView(hadithoftheday,i);
		row_index = i;
		
		// the hadith content
		View hadith = InsertHadith(jo);
		
		LinearLayout gain = (LinearLayout)hadithoftheday.findViewById(R.id.content_id);
		
		// save content
		hadithoftheday.setTag(jo);
				
		// put content
		gain.addView(hadith);
		
		Button share = (Button)hadithoftheday.findViewById(R.id.id_share_event);
		share.setTag(hadithoftheday);
		
		share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				View frame = (View) ((View)v.getTag()).findViewById(R.id.event_frame);
				
				Bitmap b = getViewBitmap(frame);
				if (b != null) {
					File fsave = null;
					
					try {
						fsave = createImageFile("hadith_share");
					}
					catch (IOException e) { fsave = null; }
									
					if (fsave != null) {
						if (fsave.exists())
							fsave.delete();
						
						try {
				            FileOutputStream out = new FileOutputStream(fsave);
				           
				            b.compress(Bitmap.CompressFormat.PNG, 100, out);
				            
				            out.flush();
				            out.close();
				            
				            Log.d("myCafeFront","save:" + fsave.getAbsolutePath());
				            
				            Intent j = new Intent(context,ViewImageFull.class);
				            
							j.putExtra("url_link",fsave.getAbsolutePath());
							j.putExtra("whatsapp_only",true);
							j.putExtra("userid",userid);
																								
							context.startActivity(j);
							
						}
						catch (IOException e) {
						}
					}					
					
					b.recycle();
				}
			}
		});
				
		hadithoftheday.setTag(jo);
		
		Button more = (Button)hadithoftheday.findViewById(R.id.id_venue_more);
		
		more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// OK, lets wait for new change.
				((Button)hadithoftheday.findViewById(R.id.id_venue_more)).setEnabled(false);
				
				do_svr_action(1050, null, null, true);
			}
		});
	}

	/**
	 * Applies item n of a reply for task cmd to the given layout. Most cases update the tagged
	 * JSON and the widgets. Task 16 defers to the base class, and task 20 dispatches on the item's
	 * own cmd field.
	 */
	@Override
	protected void InsertItems(int cmd, View layout , JSONArray items_array ,int n){

		Log.d("SC", "over---cmd:"+cmd);
		switch (cmd){
		case 1:
			try {
				JSONObject json_items = items_array.getJSONObject(n);
				softnetclass.setLike(layout, json_items);
				return;
			}
			catch (JSONException e)
			{
				Log.d("myCafeFront", "BravivexClass.POST_LIKE="+e.getMessage());
			}
			break;

		case 8:
		{
			// In list style 0 the post is also removed from the cache.
			if(this.list_style ==0){
				JSONObject json_items = (JSONObject) layout.getTag();
				this.mOpenHelper.delete_post(json_items);
			}
			rl.removeView(layout);
		}
		return;

		case 9:{
			try{
				AQuery aq = new AQuery(layout);
				String msgn = items_array.getJSONObject(n).getString("post_title");
				aq.id(R.id.caption_id).text(msgn);

				if (msgn.length() > 0){
					SpannableString mSpannableString = new SpannableString(msgn);
					int last_index =0;
					// set_span_string is called until it returns 0, each call continuing from the
					// index the previous one returned.
					do {
						last_index = softnetclass.set_span_string(msgn, mSpannableString,last_index);
					} while (last_index!=0);
					((TextView)layout.findViewById(R.id.caption_id)).setText(mSpannableString);
				}

				if (items_array.getJSONObject(n).getString("post_content").length()>0){
					layout.findViewById(R.id.content_id).setVisibility(View.VISIBLE);
					aq.id(R.id.content_txt).text(items_array.getJSONObject(n).getString("post_content"));

					msgn = items_array.getJSONObject(n).getString("post_content");
					SpannableString mSpannableString = new SpannableString(msgn);
					int last_index =0;
					do {
						last_index = softnetclass.set_span_string(msgn, mSpannableString,last_index);
					} while (last_index!=0);
					((TextView)layout.findViewById(R.id.content_txt)).setText(mSpannableString);

				} else layout.findViewById(R.id.content_id).setVisibility(View.GONE);

				if (items_array.getJSONObject(n).optString("target_id").equals("2")){
					layout.findViewById(R.id.target_profile).setVisibility(View.VISIBLE);
					aq.id(R.id.target_profile_img).progress(null).image(items_array.getJSONObject(n).getString("target_url"), true, true,200,0,null,-1,Float.MAX_VALUE);
					aq.id(R.id.target_profile_name).text(items_array.getJSONObject(n).getString("target_nickname"));
					aq.id(R.id.target_user_login).text("@"+items_array.getJSONObject(n).getString("target_user_login"));
				} else layout.findViewById(R.id.target_profile).setVisibility(View.GONE);

				JSONObject json_item = (JSONObject) layout.getTag();
				json_item.put("post_content", items_array.getJSONObject(n).getString("post_content"));
				json_item.put("post_title", items_array.getJSONObject(n).getString("post_title"));
				json_item.put("target_id", items_array.getJSONObject(n).getString("target_id"));
				json_item.put("target_nickname", items_array.getJSONObject(n).getString("target_nickname"));
				json_item.put("target_url", items_array.getJSONObject(n).getString("target_url"));
				json_item.put("target_user_login", items_array.getJSONObject(n).getString("target_user_login"));
				if (json_item != null)
					this.mOpenHelper.update_content(json_item);
			}
			catch (JSONException e){}
		}
		return;

		case 10:{
			AQuery aq = new AQuery(layout);

			JSONObject json_this = (JSONObject) layout.getTag();
			try {
				json_this.put("myrating", items_array.getJSONObject(n).getDouble("myrating"));
				json_this.put("rating", items_array.getJSONObject(n).getDouble("rating"));
				json_this.put("total_rating", items_array.getJSONObject(n).getInt("total_rating"));
				aq.id(R.id.tv_total_rating).text(json_this.getString("total_rating"));
				aq.id(R.id.tv_rating_value).text(String.format("%.2f",json_this.getDouble("rating")));
				RatingBar rb = ((RatingBar)layout.findViewById(R.id.ratingBar1));
				rb.setRating((float) json_this.getDouble("rating"));
			} catch (JSONException e) {
			}
			break;
		}

		case 16:
			// The clock card is added on the second item in modes 0 and 2 when it is still missing
			// and prayer times are on.
			if ((mode ==0|| mode ==2) && n==1 && ClockView == null && this.solat_time_enabled){
				ClockView = InsertClockView();
				if (ClockView !=null){
					((LinearLayout) TitleView.findViewById(R.id.event_list_buttons0)).addView(ClockView);
					if (!this.opengl) {
						set_display_stype();
						mWaktuSolatClock.LastMinute = -1.0;
						mRedrawHandler.sleep(500L);
					}
				}
			}
			super.InsertItems(cmd, layout, items_array, n);
			return;

		case 19:
		{
			AQuery aq = new AQuery(layout);
			try {
				boolean bookmarkV = items_array.getJSONObject(n).getBoolean("isfollowing");
				Button btb = (Button) layout.findViewById(R.id.follow_id);
				if (bookmarkV)
				{
					btb.setBackgroundResource(R.drawable.button_bg_highlight);
					btb.setText("FOLLOWING");
					((JSONObject) layout.getTag()).put("isfollowing", true);

				} else
				{
					btb.setBackgroundResource(com.bravivex.lib.R.drawable.button_bg_transparent);
					btb.setText("+FOLLOW");
					((JSONObject) layout.getTag()).put("isfollowing", false);
				}
			}
			catch (JSONException e) { 	}
		}
		return;

		case 20:
			try {
				JSONObject post = items_array.getJSONObject(n);
				Log.d("myCafeFront", "nearby_post:"+post.toString());

				// server push command carried in the item
				switch (post.optInt("cmd"))
				{
				case 200:
					insertEvent(post);
					Log.d("myCafeFront", "post:"+post.toString());
					break;

				case 250:
					insertQuranAyah(post);
					insert_ads();
					Log.d("myCafeFront", "quran:"+post.toString());
					break;

				// Rebuilds the remove-ads and date-settings cards below the current row_index,
				// then replays collected messages. The GMT label uses the device zone: +8 shows
				// "+8.00", −3.5 shows "-3.50" and 0 shows "0.00".
				case 300:{
					LinearLayout ll_event_list = (LinearLayout) TitleView.findViewById(R.id.event_list_buttons0);

					if (remove_ads != null) {
						ll_event_list.removeView(remove_ads);
						remove_ads = null;
					}
					if (date_setting != null) {
						ll_event_list.removeView(date_setting);
						date_setting = null;
					}

					LayoutInflater vi = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

					remove_ads = vi.inflate(R.layout.remove_ads, null);
					if (this.login_ok) ((Button)remove_ads.findViewById(R.id.remove_ads)).setText(context.getResources().getString(R.string.remove_ads));
					remove_ads.findViewById(R.id.remove_ads).setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {
							try {
								if (!login_ok){
									send_message(111,0, null);
								}else {
									send_message(112,0, null);
								}
							} catch (Exception e) { 	}
						}});

					ViewGroup.LayoutParams rlp = new  ViewGroup.LayoutParams(viewWidth*3,ViewGroup.LayoutParams.WRAP_CONTENT);
					remove_ads.setLayoutParams(rlp);
					if (row_index < ll_event_list.getChildCount()) row_index = row_index+1;
					else row_index = ll_event_list.getChildCount();

					ll_event_list.addView(remove_ads,row_index);

					date_setting = vi.inflate(R.layout.date_time_settings, null);

					float mTimeZone = (float) TimeZone.getDefault().getOffset(new Date().getTime())/3600000;
					TextView tv = (TextView) date_setting.findViewById(R.id.id_gmt_offset_value);

					if (mTimeZone >0)  tv.setText(String.format("+%.02f", mTimeZone));
					else tv.setText(String.format("%.02f", mTimeZone));

					date_setting.findViewById(R.id.date_time_setting).setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {
							try {
								context.startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
							} catch (Exception e) { 	}
						}});
					date_setting.findViewById(R.id.update_app).setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {
							Intent marketIntent = new Intent(Intent.ACTION_VIEW);
							try {
								marketIntent.setData(Uri.parse("market://details?id=bravivex.waktusolat.com"));
								context.startActivity(marketIntent);
							} catch (Exception e) { 	}
						}});

					date_setting.findViewById(R.id.auto_play_quran_setting).setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {
							try {
								PlayQuranActivity.QuickSetting(context);
							} catch (Exception e) {}
						}});

					ViewGroup.LayoutParams dlp = new ViewGroup.LayoutParams(viewWidth*3,ViewGroup.LayoutParams.WRAP_CONTENT);
					date_setting.setLayoutParams(dlp);

					if (newversion.equals(getAppVersionName())) {
						if (date_setting != null) date_setting.findViewById(R.id.update_app).setVisibility(View.GONE);
					} else
					{
						if (date_setting != null) ((TextView)date_setting.findViewById(R.id.id_app_version)).setText("A newer version of actif solat is available.");
					}

					final String str_sura =  mOpenHelper.get_meta_data("read_whole_chapter", "sura");
					int sura_index = 1, ayah_index=0;
					if (str_sura.length() > 0) sura_index =Integer.valueOf(str_sura);

					String str_verse =  mOpenHelper.get_meta_data("read_whole_chapter", "verse");
					if (str_verse.length() > 0) ayah_index =Integer.valueOf(str_verse);

					tv=(TextView)date_setting.findViewById(R.id.auto_verse_sura);
					tv.setText("Current Sura:"+sura_index+" Verse:"+ayah_index);

					date_setting.findViewById(R.id.reset_auto_play_sura_ayah).setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {
							try {
								final String str_sura =  mOpenHelper.get_meta_data("read_whole_chapter", "sura");
								int sura_index = 1, ayah_index=0;
								if (str_sura.length() > 0) sura_index =Integer.valueOf(str_sura);

								String str_verse =  mOpenHelper.get_meta_data("read_whole_chapter", "verse");
								if (str_verse.length() > 0) ayah_index =Integer.valueOf(str_verse);

								AlertDialog.Builder builder = new AlertDialog.Builder(context);
								LayoutInflater vi_s = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

								search_ayah = vi_s.inflate(R.layout.search_ayah, null);

								((EditText)search_ayah.findViewById(R.id.sura_id)).setText(String.valueOf(sura_index));
								((EditText)search_ayah.findViewById(R.id.ayah_id)).setText(String.valueOf(ayah_index));

								builder.setView(search_ayah);
								// Saves the typed position only when the sura number is in the
								// stored sura list; the verse is saved as typed. A non-numeric
								// sura is ignored.
								builder.setTitle("Reset Position?").setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener(){
									public void onClick(DialogInterface dialog, int which) {
										EditText e = (EditText) search_ayah.findViewById(R.id.sura_id);
										try{

											int sura_index = Integer.valueOf(e.getText().toString());

											{
												String xml = SignageApplication.getQuranDB(context).get_meta_data("quranic", "sura_list");
												if (xml.length() > 0) {
													JSONArray sura_list = null;

													try {
														sura_list = new JSONArray(xml);

														for (int i = 0; i < sura_list.length(); i++) {
															JSONObject sura = sura_list.getJSONObject(i);
															if (sura.optInt("suraID")==sura_index){
																e = (EditText) search_ayah.findViewById(R.id.ayah_id);
																String verse_index = e.getText().toString();
																mOpenHelper.save_meta_data("read_whole_chapter", "sura",String.valueOf(sura_index));
																mOpenHelper.save_meta_data("read_whole_chapter", "verse", verse_index);

																int saved_sura =1, saved_ayah=0;
																String str_sura =  mOpenHelper.get_meta_data("read_whole_chapter", "sura");
																if (str_sura.length() > 0) saved_sura =Integer.valueOf(str_sura);

																String str_verse =  mOpenHelper.get_meta_data("read_whole_chapter", "verse");
																if (str_verse.length() > 0) saved_ayah =Integer.valueOf(str_verse);

																TextView tv = (TextView) date_setting.findViewById(R.id.auto_verse_sura);
																tv.setText("Current Sura:"+saved_sura+" Verse:"+saved_ayah);
																break;
															}
														}
													} catch (JSONException ee) {
													}

												}
											}

										} catch(NumberFormatException nfe) {
										}
									}
								}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener(){
									public void onClick(DialogInterface dialog, int which) { }
								}).setIcon(R.drawable.ic_action_timeline_list_grid_list_icon).show();
							} catch (Exception e) { 	
								Log.d("myCafeFront", "error:"+e.getMessage());
							}
						}});
					if (row_index < ll_event_list.getChildCount()) row_index = row_index+1;
					else row_index = ll_event_list.getChildCount();

					ll_event_list.addView(date_setting,row_index);

					if (msgArray != null){
						for (int i = 0; i < msgArray.length(); i++) {
							try {
								insertMessage(msgArray.getJSONObject(i));
							} catch (JSONException e) {}
						}
					}
				}
				break;

				case 900:
					insertHadith(post);
					Log.d("myCafeFront", "hadith:"+post.toString());
					break;

				// Stores each month's length marker under "<year>_<month>_maxday";
				// HijriImportantDates reads these keys.
				case 1050:
					if (post.has("hijri")){
						JSONArray hijri_follow= post.getJSONArray("hijri");

						Log.d("myCafeFront", "hijri_follow:"+hijri_follow.toString());
						for (int i =0; i < hijri_follow.length(); i ++){
							JSONObject hijri = hijri_follow.getJSONObject(i);
							Log.d("myCafeFront", "hijri.calendar:"+post.toString());
							String maxDay = hijri.optString("offset_symbol");
							String month = hijri.optString("year")+"_"+hijri.optString("month")+"_maxday";
							mOpenHelper.save_meta_data("hijri", month, maxDay);
							Log.d("myCafeFront", "hijri_key: svr: "+month+":"+maxDay);
						}
					}
					break;

				// The renderer's next-notification colour is grey by default and changes for
				// "active" and "inactive".
				case 1150:
					if (post.has("notify_status") && mRenderer != null)
					{
						mRenderer.next_notification_status = new float[] {0.45f, 0.45f, 0.45f,0.45f};
						if (post.optString("notify_status").equals("active")){
							mRenderer.next_notification_status = new float[] {0.45f, 0.45f, 0.85f,0.65f};
						}
						else if (post.optString("notify_status").equals("inactive")){
							mRenderer.next_notification_status = new float[] {0.35f, 0.65f, 0.85f,0.85f};
						}
					}
					break;

				case 910:
					newversion=post.optString("version");
					Log.d("myCafeFront" ,"version: "+"ver:"+newversion+" ver:"+getAppVersionName());
					if (newversion.equals(getAppVersionName())) {
						if (date_setting != null) date_setting.findViewById(R.id.update_app).setVisibility(View.GONE);
					} else
					{
						if (date_setting != null) ((TextView)date_setting.findViewById(R.id.id_app_version)).setText("A newer version of actif solat is available.");
					}
					break;

				case 911:
					if (post.optInt("idd")==0)
					{
						msgArray = new JSONArray();
					}

					if ((msgArray != null)) msgArray.put(post);
					break;

				// activate 1 stores 501 points and sets activation YES. Any other value clears the
				// purchase, stores 0 points and sets NO.
				case 1000:
					Log.d("myCafeFront","activation:"+post.toString());
					if (post.has("activate"))
					{
						int activate = post.optInt("activate");
						if (activate == 1){
							mOpenHelper.save_meta_data("inapp", "purchased", post.getString("inappid"));
							SharedPreferences settings =  PreferenceManager.getDefaultSharedPreferences(context);
							SharedPreferences.Editor mEditor = settings.edit();

							mEditor.putInt("activate", activate);
							mEditor.putFloat(settings.getString("point_value_section", "point_val"), 501.0f);
							mOpenHelper.updateActivateOk("YES");
							mEditor.commit();
						}
						else{
							SharedPreferences settings =  PreferenceManager.getDefaultSharedPreferences(context);
							SharedPreferences.Editor mEditor = settings.edit();

							mEditor.putInt("activate", activate);
							mOpenHelper.save_meta_data("inapp", "purchased", "");
							mEditor.putFloat(settings.getString("point_value_section", "point_val"), 0);
							mOpenHelper.updateActivateOk("NO");
							mEditor.commit();
						}
					}
					break;

				case 1001:
					if (post.has("inappid")){
						Log.d("myCafeFront","nearbypost:"+post.toString());
						mOpenHelper.save_meta_data("inapp", "inappid", post.getString("inappid"));
					}
					break;
				}
			} catch (JSONException e) {
			}
			break;

		case 22:

			try {
				JSONObject json_items = items_array.getJSONObject(n);
				Button bookmarkB = (Button) layout.findViewById(R.id.bookmark_id);
				if (json_items.getBoolean("isbookmark"))
				{
					bookmarkB.setBackgroundResource(R.drawable.button_bg_highlight);
					JSONObject json_this = (JSONObject) layout.getTag();
					if (json_this.getInt("member_status")==3) bookmarkB.setText("BLOCKED");
					else if (json_this.getInt("member_status")==2) bookmarkB.setText("ADMIN");
					else bookmarkB.setText("BOOKMARKED");
					json_this.put("isbookmark", true);
				} else
				{
					bookmarkB.setBackgroundResource(R.drawable.button_bg_transparent_grey);
					bookmarkB.setText("+BOOKMARK");
					((JSONObject) layout.getTag()).put("isbookmark", false);
				}

			} catch (JSONException e) {
			}
			break;

		case 31:
			try {
				JSONObject json_items = items_array.getJSONObject(n);

				// Each venue card is also cached with type "nearby" so init_table_nearby can
				// rebuild the strip.
				View hnr = add_nearby(json_items);
				if (hnr != null) {
					mOpenHelper.add_venue(json_items, "nearby");
					hnr.setLayoutParams(new ViewGroup.LayoutParams(viewWidth*3,viewWidth));// Width,Height

					hrl2.addView(hnr);
				}
			} catch (JSONException e) {
			}
			return;

		case 34:
		case 54:
			try{
				update_layer(cmd, layout, items_array.getJSONObject(n));
			} catch (JSONException e){
			}
			return;

		case 43:
			update_nearby(layout);
			return;

		case 47:
		{
			AQuery aq = new AQuery(layout);
			try {
				JSONObject json_this = (JSONObject) layout.getTag();
				json_this.put("name", items_array.getJSONObject(n).optString("name"));
				json_this.put("menu_desc", items_array.getJSONObject(n).optString("menu_desc"));
				json_this.put("menu_category", items_array.getJSONObject(n).optString("menu_category"));
				json_this.put("sub_category", items_array.getJSONObject(n).optString("sub_category"));
				json_this.put("price_unit", items_array.getJSONObject(n).optString("price_unit"));
				aq.id(R.id.price_unit).text(json_this.getString("currency")+" "+String.format(json_this.getString("currency_format"), json_this.getDouble("price_unit")));
				aq.id(R.id.profile_name).text(json_this.optString("name"));
				aq.id(R.id.menu_desc).text(json_this.optString("menu_desc"));
			}
			catch (JSONException e){
			}
		}
		break;

		case 61:
			try {
				send_message(61, null, items_array.getJSONObject(n));
			}
			catch (JSONException e) { }
			return;

		case 69:

			try {
				JSONObject json_items = items_array.getJSONObject(n);

				if (json_items.optInt("STATUS")==1)
				{
					((Button) layout.findViewById(R.id.make_public_id)).setVisibility(View.GONE);
					((Button) layout.findViewById(R.id.remove_id)).setVisibility(View.GONE);
					((Button) layout.findViewById(R.id.edit_id)).setVisibility(View.GONE);
					((Button) layout.findViewById(R.id.report_id)).setVisibility(View.VISIBLE);
					((Button) layout.findViewById(R.id.bookmark_id)).setVisibility(View.VISIBLE);
					((Button) layout.findViewById(R.id.post_id)).setVisibility(View.GONE);
					((Button) layout.findViewById(R.id.order_id)).setVisibility(View.GONE);

					((JSONObject) layout.getTag()).put("public_status", "PUBLIC");
					((JSONObject) layout.getTag()).put("public_status", "PUBLIC");

				}
				else
				{
					showMsg("Not Allowed!");
				}

			} catch (JSONException e) {
			}
			break;

		case 70:

			try {
				JSONObject json_items = items_array.getJSONObject(n);

				if (json_items.optInt("STATUS")==1)
				{
					hrl2.removeView(layout);
				}
				else
				{
					showMsg("Not Allowed!");
				}

			} catch (JSONException e) {
			}
			break;

		case 306:{
			try {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("https://www.prayer-portal.example/index.php?force=1&side_id=id_subscribe&login_session="+items_array.getJSONObject(n).optString("login_session")));
				context.startActivity(i);
			} catch (JSONException e) {
			}
			break;
		}

		case 1000:
		{
			try {
				// Only the first item counts; on STATUS "OK" the token and profile are stored.
				if (items_array.length()> 0){
					JSONObject json_items = items_array.getJSONObject(0);
					if (json_items.getString("STATUS").equals("OK")) {

						Log.d("myCafeFront", ""+json_items.toString(4));
						storeRegistrationId(this.regid, items_array.getJSONObject(0));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.d("myCafeFront", e.getMessage());
			}
		}
		return;

		case 1050:{
			try {
				JSONObject items = items_array.getJSONObject(n);
				View HotD  = InsertHadith(items);
				LinearLayout hrlac  = (LinearLayout) this.hadithoftheday.findViewById(R.id.content_id);
				hrlac.removeAllViews();

				this.hadithoftheday.setTag(items);
				hrlac.addView(HotD);

				((Button) this.hadithoftheday.findViewById(R.id.id_venue_more)).setEnabled(true);

			} catch (JSONException e){
			}
		}
		return;

		default:
			break;
		}
	}

    /**
     * Returns null when get_activate() is true and the user is logged in. For the first network
     * name, only its layout is returned. Otherwise a banner (logged out and activated) or the
     * standard ad layout is inflated and an ad request is loaded.
     */
    protected View InsertAdmobAds() {
        LayoutInflater vi = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View adLayout = null;
        String ads_network_name = SolatApplication.get_ads_network();
        boolean is_activate = false;

        if (get_activate() && login_ok)
            return adLayout;

        if (ads_network_name.equals("inmobi")) {
            adLayout = vi.inflate(R.layout.inmobi_ads, null);
            return adLayout;
        }
        is_activate = mOpenHelper.isActivate();
        if (!login_ok && is_activate) {
            adLayout = vi.inflate(R.layout.admob_banner, null);
            AdView mAdView = (AdView) adLayout.findViewById(R.id.adView1);
            if (mAdView != null) {
                mAdView.setAdListener(new ToastAdListener(context));
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
            }
        }
        else {
            adLayout = vi.inflate(R.layout.admob_ads, null);
            AdView mAdView = (AdView) adLayout.findViewById(R.id.adView1);
            if (mAdView != null) {
                mAdView.setAdListener(new ToastAdListener(context));
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
            }
        }

        return adLayout;
    }

    /**
     * Inflates a venue card tagged with its JSON and fills it through update_nearby.
     */
    public View add_nearby(JSONObject row) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.mycafe_grid5, null);
        view.setTag(row);
        update_nearby(view);
        return view;
    }
    /**
     * Tries the maps activity by class name first, then any app that handles the view intent, and
     * shows a toast when neither exists. Locale.ENGLISH keeps the decimal point as "." in the
     * coordinates.
     */
    public void NavigateRoute(double lat, double lng) {
        String uri = String.format(Locale.ENGLISH,
                "https://maps.google.com/maps?&daddr=%f,%f (%s)", lat, lng, "");
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse(uri));
        intent.setClassName("com.google.android.apps.maps",
                "com.google.android.maps.MapsActivity");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            try {
                Intent unrestrictedIntent = new Intent(
                        Intent.ACTION_VIEW, Uri.parse(uri));
                context.startActivity(unrestrictedIntent);
            } catch (ActivityNotFoundException innerEx) {
                Toast.makeText(context, "Please install a maps application", Toast.LENGTH_LONG).show();
            }
        }
    }

    Intent get_venue_profile_intent(Context context) {
        return new Intent(context, CafeActivity.class);
    }
    /**
     * Fills a venue card from its tag. isbookmark, member_status, public_status and user_id must
     * be present; a missing key throws JSONException and the rest of the binding is skipped. The
     * owner's non-public venue hides post, bookmark and report.
     */
    void update_nearby(View view) {
        boolean favor = false;
        int mem_status=0;
        int ongoing_event=0;
        int future_event=0;
        JSONObject row = (JSONObject)view.getTag();
        try {
            if (row.optString("public_status").equals("PUBLIC")) {
                view.findViewById(R.id.make_public_id).setVisibility(View.GONE);
                view.findViewById(R.id.remove_id).setVisibility(View.GONE);
            }
            view.findViewById(R.id.edit_id).setVisibility(View.GONE);
            view.findViewById(R.id.order_id).setVisibility(View.GONE);

            favor = row.getBoolean("isbookmark");
            mem_status = row.getInt("member_status");
            ongoing_event = row.optInt("ongoing_event");
            ((TextView) view.findViewById(R.id.ongoing_event)).setTextColor(Color.rgb(0, 0, 0));
            ((TextView) view.findViewById(R.id.ongoing_event)).setText(String.valueOf(ongoing_event));
            ((TextView) view.findViewById(R.id.ongoing_event)).setVisibility(View.GONE);

            future_event = row.optInt("future_event");
            ((TextView) view.findViewById(R.id.future_event)).setText(String.valueOf(future_event));
            ((TextView) view.findViewById(R.id.future_event)).setVisibility(View.GONE);

            ((TextView) view.findViewById(R.id.ongoing_event)).setTag(row);
            ((TextView) view.findViewById(R.id.ongoing_event)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    JSONObject row = (JSONObject) view.getTag();
                }
            });

            ((TextView) view.findViewById(R.id.future_event)).setTag(row);
            ((TextView) view.findViewById(R.id.future_event)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    JSONObject row = (JSONObject) view.getTag();
                }
            });
            if (row.getString("public_status").equals("PUBLIC") && row.optString("venue_type").equals("restaurant")) {
            }
            view.findViewById(R.id.order_id).setTag(view);
            view.findViewById(R.id.order_id).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }});
            if (row.getString("user_id").equals(userid) && (!row.getString("public_status").equals("PUBLIC"))) {
                view.findViewById(R.id.post_id).setVisibility(View.GONE);
                view.findViewById(R.id.bookmark_id).setVisibility(View.GONE);
                view.findViewById(R.id.report_id).setVisibility(View.GONE);
                view.findViewById(R.id.make_public_id).setVisibility(View.VISIBLE);
                view.findViewById(R.id.make_public_id).setTag(view);
                view.findViewById(R.id.make_public_id).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }});
                view.findViewById(R.id.remove_id).setVisibility(View.VISIBLE);
                view.findViewById(R.id.remove_id).setTag(view);
                view.findViewById(R.id.remove_id).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }});
            }
            String mosque_avatar_url = row.optString("url_link");

            AQuery aq = new AQuery(view);
            Button bt = (Button) view.findViewById(R.id.post_id);
            bt.setTag(view); // the row view; its own tag holds the venue JSON
            bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View vi = (View) v.getTag();

                    JSONObject jObj1 = (JSONObject) vi.getTag();
                    NavigateRoute(jObj1.optDouble("lat"), jObj1.optDouble("lng"));

                }
            });
            bt = (Button) view.findViewById(R.id.bookmark_id);
            bt.setVisibility(View.GONE);
            if (favor) {
                bt.setBackgroundResource(R.drawable.button_bg_highlight);
                // Bookmark labels by member_status: 4 MEMBER, 3 BLOCKED, 2 ADMIN, otherwise
                // BOOKMARKED.
                if (mem_status == 4)
                    bt.setText("MEMBER");
                else if (mem_status == 3)
                    bt.setText("BLOCKED");
                else if (mem_status == 2)
                    bt.setText("ADMIN");
                else
                    bt.setText("BOOKMARKED");
            } else {
                bt.setBackgroundResource(R.drawable.button_bg_transparent_grey);
                bt.setText("+BOOKMARK");
            }
            bt.setTag(view);
            bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!data_loaded) return;
                }
            });
            bt = (Button) view.findViewById(R.id.report_id);
            bt.setTag(view);
            bt.setVisibility(View.GONE);
            bt.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });

            aq.id(R.id.tv_file_desc).text(row.optString("name"));

            String location = row.optString("locality");
            if (location.length() > 0 && row.optString("city").length() > 0)
                location = location + ", " + row.optString("city");
            else
                location = row.optString("city");
            if (location.length() > 0) {
                aq.id(R.id.tv_location).text(location);
                ((TextView) view.findViewById(R.id.tv_location)).setVisibility(View.VISIBLE);
            } else
                ((TextView) view.findViewById(R.id.tv_location)).setVisibility(View.GONE);

            if (row.optString("venue_desc").length() == 0)
                ((TextView) view.findViewById(R.id.tv_desc)).setVisibility(View.GONE);
            else {
                aq.id(R.id.tv_desc).text(row.optString("venue_desc"));
                ((TextView) view.findViewById(R.id.tv_desc)).setVisibility(View.VISIBLE);
            }
            // distance arrives in miles
            double distance = (float) row.optDouble("distance", 0) * 1.609344;
            aq.id(R.id.tv_distance).text(String.format("%.2f km", distance));

            // Loaded avatars are cut to a circle before display.
            BitmapAjaxCallback cb = new BitmapAjaxCallback() {
                @Override
                public void callback(String url, ImageView iv, Bitmap bi, AjaxStatus status) {
                    if (bi != null)
                        iv.setImageBitmap(GLClockDesign.getCirclularBitmap(bi));
                }
            };
            cb.url(mosque_avatar_url).animation(-1).ratio(1);
            aq.id(R.id.mosque_image).image(cb);
        } catch (JSONException e) {
        }
    }

    /**
     * Holds a bitmap for colour analysis.
     */
    public class getColor extends AsyncTask<android.content.Context, Void, JSONArray> {
        private Bitmap bitmap;

        getColor(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        // Most frequent value of each colour channel
        public int getDominantColor1(Bitmap bitmap) {
            // Takes the most common value of each channel separately, so pixels (255,0,0),
            // (255,0,0) and (0,0,255) give red 255, green 0 and blue 0. The ARGB_4444 copy keeps 4
            // bits per channel, so close shades count together. Ties go to whichever value the map
            // iterates first.
            int pixelCount = bitmap.getWidth() * bitmap.getHeight();
            int[] pixels = new int[pixelCount];
            bitmap.copy(Bitmap.Config.ARGB_4444, false).getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            List<HashMap<Integer, Integer>> list = new ArrayList<>();
            list.add(new HashMap<Integer, Integer>());
            list.add(new HashMap<Integer, Integer>());
            list.add(new HashMap<Integer, Integer>());
            for (int i = 0; i < bitmap.getWidth() * bitmap.getHeight(); i++) {
                // Get the R,G,B values of this pixel
                int color = pixels[i];
                int r = Color.red(color);
                int g = Color.green(color);
                int b = Color.blue(color);

                Integer rf = list.get(0).get(r);
                if (rf == null) rf = 0;

                list.get(0).put(r, rf + 1);

                Integer gf = list.get(1).get(g);
                if (gf == null) gf = 0;

                list.get(1).put(g, gf + 1);

                Integer bf = list.get(2).get(b);
                if (bf == null) bf = 0;

                list.get(2).put(b, bf + 1);
            }
            int[] final_rgb = new int[]{0, 0, 0};
            for (int i = 0; i < 3; i++) {
                // Find the value with the most occurences
                int max_occur = 0;
                int value = 0;
                for (Map.Entry<Integer, Integer> entry : list.get(i).entrySet()) {
                    int v = entry.getValue();
                    if (v > max_occur) {
                        max_occur = entry.getValue();
                        value = entry.getKey();
                    }
                }

                final_rgb[i] = value;
            }

            return Color.rgb(final_rgb[0], final_rgb[1], final_rgb[2]);

        }

        @Override
        protected JSONArray doInBackground(android.content.Context... paramVarArgs) {
            return null;
        }

        @Override
        protected void onPostExecute(JSONArray jArray) {
        }
    }

    /**
     * For task 16 it records the row's keyid and moves the paging cursors according to the row's
     * mode. Modes 0 and 1 force do_action true; mode 0 also copies tarikh into ftarikh when
     * do_action was false. In list style 1, a row without "id" keeps do_action as passed.
     */
    @Override
    protected boolean onPreprocess(int idcode, View v, JSONObject row, boolean do_action) {
        int mode = 0;
        switch (idcode) {
            case 16:
                try {
                    IDNews = row.getInt(keyid);
                    mode = this.mode;
                    if (row.has("mode"))
                        mode = row.getInt("mode");

                    if (list_style == 1) {
                        if (row.has("id")) {
                            id_2 = row.getInt("id");
                        } else
                            break;
                        if (mode == 0) {
                            if (!do_action) {
                                do_action = true;
                            }
                        }
                        if (mode == 1)
                            if (!do_action) {
                                do_action = true;
                            }
                    } else {
                        if (mode == 0) {
                            tarikh = row.getString("post_date");
                            if (!do_action) {
                                do_action = true;
                                ftarikh = tarikh;
                            }
                        }
                        if (mode == 1) {
                            ftarikh = row.getString("post_date");
                        }
                        if (mode == 2)
                            tarikh = row.getString("post_date");
                    }
                } catch (JSONException e) {

                }
                break;
            default:
                break;
        }
        return do_action;
    }

    /**
     * The first fix starts loading: firstLoad when proceed is set, otherwise a nearby or post
     * request chosen by cached venues, auto_nearby_venue, login and post_nearby. Then the last
     * position is compared and the location and alarm helpers are scheduled. Later fixes go to
     * set_location_changed(true).
     */
    @Override
    public void LocationChanged(Location location) {
        mCurrentLocation = location;
        Log.d("myCafeFront","nearbypost: 1. LocationChanged: !auto_nearby_venue location_changed_loaded:"+String.valueOf(location_changed_loaded));
        if (!location_changed_loaded) {
            location_changed_loaded = true;
            bfirst_loaded = false;
            data_loaded = false;
            if (!proceed) {
                Log.d("myCafeFront", "nearbypost: LocationChanged");
                int total = mOpenHelper.get_total_nearby_venue("nearby");
                if (total == 0) {
                    Log.d("myCafeFront", "nearbypost: LocationChanged total nearby=0");
                    if (auto_nearby_venue) {
                        Log.d("myCafeFront", "nearbypost: cmd:31 trace:5");
                        do_svr_action(31, null, null, true);
                    } else {
                        if (login_ok) {
                            if (!register_gcm_id())
                                do_svr_action(31, null, null, true);
                        }
                    }
                } else {
                    if (auto_nearby_venue) {
                        Log.d("myCafeFront", "nearbypost: cmd:31 trace:6");
                        do_svr_action(31, null, null, true);
                    } else {
                        if (login_ok) {
                            if (post_nearby) {
                                first_load = true;
                                Log.d("myCafeFront", "nearbypost: LocationChanged: !auto_nearby_venue");
                                do_svr_action(20, null, null, true);
                            }
                            else if (!register_gcm_id())
                                do_svr_action(61, null, null, true);
                        } else if (post_nearby) {
                            first_load = true;
                            Log.d("myCafeFront", "nearbypost: LocationChanged: !auto_nearby_venue post_nearby !login_ok");
                            do_svr_action(20, null, null, true);
                        }


                    }
                }
            } else
                firstLoad();
            set_location_changed(false);
            set_alarm_manager();
        }
        else
            set_location_changed(true);
    }



    /**
     * Compares the fix with LAST_LAT3 and LAST_LNG3. A move over 500 m stores the new position,
     * reschedules alarms when called for a later fix, and refreshes nearby strips that were
     * loaded. Both keys start at 0, so the first real fix normally counts as a move.
     */
    void set_location_changed(boolean loc_changed_loaded) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        double lat = pref.getFloat("LAST_LAT3", 0.0f);
        double lng = pref.getFloat("LAST_LNG3", 0.0f);

        Location lastLocation = new Location("A");
        lastLocation.setLatitude(lat);
        lastLocation.setLongitude(lng);
        double distance = mCurrentLocation.distanceTo(lastLocation);
        Log.d("myCafeFront", "distance="+String.valueOf(distance));
        if (distance > 500.0) {
            if (loc_changed_loaded)
                set_alarm_manager();

            SharedPreferences.Editor editor = pref.edit();

            editor.putFloat("LAST_LAT3", (float)mCurrentLocation.getLatitude());
            editor.putFloat("LAST_LNG3", (float)mCurrentLocation.getLongitude());

            editor.apply();
            if (nearby_load) {
                if (hrl != null || hrl2 != null) {
                    nearby_load = false;
                    first_load = true;
                    if (!login_ok) {
                        if (auto_nearby_venue) {
                            if (post_nearby) {
                                first_load = true;
                                Log.d("myCafeFront","nearby: cmd:31 trace:1");
                                Log.d("myCafeFront","nearbypost:set_location_changed: auto_nearby_venue post_nearby !login_ok");
                                do_svr_action(20, null, null, true);
                            }
                            else
                            do_svr_action(31, null, null, true);
                        }
                        else {
                            if (post_nearby) {
                                first_load = true;
                                Log.d("myCafeFront","coreasync.post cmd:20 trace:2");
                                Log.d("myCafeFront", "nearbypost: set_location_changed: !auto_nearby_venue post_nearby !login_ok");
                                do_svr_action(20, null, null, true);
                            }
                        }
                    } else {
                        if (!proceed) {
                            if (auto_nearby_venue) {
                                Log.d("myCafeFront", "coreasync: cmd:31 trace:0.15");
                                if (post_nearby) {
                                    first_load = true;
                                    Log.d("myCafeFront", "coreasync.post: cmd:20 trace:3");
                                    Log.d("myCafeFront", "nearbypost: set_location_changed: auto_nearby_venue post_nearby login_ok !proceed");
                                    do_svr_action(31, null, null, true);
                                }
                                else
                                do_svr_action(31, null, null, true);
                            } else {
                                if (post_nearby) {
                                    first_load = true;
                                    Log.d("myCafeFront", "coreasync.post: cmd:20 trace:4");
                                    Log.d("myCafeFront", "nearbypost: set_location_changed: !auto_nearby_venue post_nearby login_ok !proceed");
                                    do_svr_action(20, null, null, true);
                                }
                            }
                        } else {
                            if (post_nearby) {
                                Log.d("myCafeFront", "nearby: cmd:20 trace:5");
                                Log.d("myCafeFront", "nearbypost: set_location_changed: !auto_nearby_venue post_nearby login_ok proceed");
                                do_svr_action(20, null, null, true);
                            } else {
                                nearby_load = true;
                                Log.d("myCafeFront", "nearby: cmd:31 trace:1.1");
                                if (!do_svr_action(31, null, null, true))
                                    showMsg("process busy!");
                            }
                        }
                    }
                }
            }
        }
        else {
            LastAddr = pref.getString("CUR_LOC", "");
            Log.d("myCafeFront", "CUR_LOC=" + LastAddr);
        }
    }

    /**
     * Builds the LocationReceiver intent with provider state and coordinates when a location
     * exists. force_update is set while first_time is 0, and force_config is set then or when
     * DATABASE_VERSION is not 57. The intent goes to ActifLocation.
     */
    void continue_getLocation() {
        Log.d("myCafeFront", "continue_getLocation");
        boolean gps_enabled = false;
        boolean network_enabled = false;

        Intent intent = new Intent(context.getApplicationContext(), LocationReceiver.class);
        if (mCurrentLocation != null) {
            LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);


            try {
                gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception ex) {
            }

            try {
                network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception ex) {
            }

            if (!gps_enabled && !network_enabled) {
                intent.putExtra("location_ok", false);
            } else {
                intent.putExtra("location_ok", true);
            }
            intent.putExtra("lat", mCurrentLocation.getLatitude());
            intent.putExtra("lng", mCurrentLocation.getLongitude());
        }

        if (first_time == 0) {
            intent.putExtra("force_update", true);
            intent.putExtra("force_config", true);
        } else
            intent.putExtra("force_update", false);
        if (DATABASE_VERSION != 57) {
            Log.d("myCafeFront","DB version not equal so force_config=true");
            intent.putExtra("force_config", true);
        }
        int sdkVer = Build.VERSION.SDK_INT;
        Log.d("myCafeFront", "1.SDK_INT=" + String.valueOf(sdkVer));
        new ActifLocation(context, intent, false, "continue_getLocation");
    }

    /**
     * With prayer times on or in embedded mode, it asks for a location update when fine location
     * is granted. When notifications are also on, it sets up AlarmReceiver through the
     * notification helper for the SDK level. Context.checkSelfPermission needs API 23.
     */
    void set_alarm_manager() {
        if (solat_time_enabled || inbedded) {
            Log.e("myCafeFront", "SDK_INT >= 23");
            if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.d("myCafeFront", "ACCESS_FINE_LOCATION GRANTED");
                continue_getLocation();
            }
            if (enable_notification || inbedded) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Intent intent_1 = new Intent(context, AlarmReceiver.class);
                    ActifNotification alarm = new ActifNotification(context, intent_1,
                            false, true, "set_alarm_manager");
                }
                else {
                    Intent intent_1 = new Intent(context, AlarmReceiver.class);
                    ActifNotificationLollipop alarm = new ActifNotificationLollipop(context, intent_1,
                            false, true, "set_alarm_manager");
                }
            }
        }
    }

    void add_actif_solat_signage() {
    }

    void insert_ads() {

    }
    private boolean checkSize(boolean mTwoPane, boolean largeLayout) {
        return mTwoPane && largeLayout;
    }


    /**
     * Draws a recurring-event card off the main thread and adds it to hrl when done.
     */
    public class GetRecurringEvent extends AsyncTask<Void,Void,Bitmap>
    {
        JSONObject jso;
        Context context;
        DrawEvent drawEvent;

        public GetRecurringEvent(Context _context,JSONObject _jso)
        {
            this.context=_context;
            this.jso=_jso;
            drawEvent=new DrawEvent(context, jso,100);
            drawEvent.mUri=jso.optString("back_gnd_link");
        }

        @Override
        protected Bitmap doInBackground(Void... params) {

            Bitmap b=drawEvent.getbitmap();
            if (b!=null)
            {
                // The width is viewWidth*3 − 12 and the height keeps the aspect ratio: a 1600 by
                // 900 image at width 1068 becomes 1068 by 600.
                double ratio=(double)b.getWidth()/b.getHeight();
                double newW=viewWidth*3 - 12;
                double newH=(newW/ratio);

                Bitmap b2=getResizedBitmap2(b, (int)newW,(int)newH);
                // The source bitmap is freed when a new one was made, so only b2 may be used after this line.
                if (b2 != b) b.recycle();

                return drawEvent.drawEvent(b2, jso);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Bitmap b) {
            super.onPostExecute(b);
            // No card is added when the bitmap could not be made.
            if (b!=null)
            {
                ViewGroup.LayoutParams ll=new ViewGroup.LayoutParams(viewWidth*3,ViewGroup.LayoutParams.WRAP_CONTENT);
                LayoutInflater layoutInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View view=layoutInflater.inflate(R.layout.recurring_event, null);
                view.setLayoutParams(ll);

                ImageView iv=(ImageView)view.findViewById(R.id.back_img);
                iv.setImageBitmap(b);


                TextView tv=(TextView)view.findViewById(R.id.venue_name);
                tv.setText(jso.optString("venue_name"));

                TextView dis=(TextView)view.findViewById(R.id.venue_distance);
                dis.setText(String.format("%.2fkm", jso.optDouble("distance")));

                view.setTag(jso);

                Button b1=(Button)view.findViewById(R.id.id_venue_more);
                b1.setTag(view);
                b1.setOnClickListener(new Button.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                        Intent i=new Intent(Intent.ACTION_VIEW);
                        try
                        {
                            i.setData(Uri.parse("market://details?id=com.bravivex.actif"));
                            context.startActivity(i);
                        }
                        catch (Exception e){}

                    }
                });

                // Share renders event_frame to a PNG from createImageFile and opens ViewImageFull.
                b1=(Button)view.findViewById(R.id.id_share_event);
                b1.setTag(view);
                b1.setOnClickListener(new Button.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                        View view = (View)v.getTag();
                        view = (View)view.findViewById(R.id.event_frame);
                        Bitmap b =getViewBitmap(view);
                        if (b!=null)
                        {
                            BravivexApplication.get_external_path();

                            File mShareFile=null;
                            try
                            {
                                mShareFile=createImageFile("quran_share");
                            }
                            catch (IOException e){}

                            if (mShareFile!=null)
                            {
                                if (mShareFile.exists())
                                {
                                    mShareFile.delete();
                                }

                                FileOutputStream out=null;
                                try
                                {
                                    out = new FileOutputStream(mShareFile);

                                    b.compress(Bitmap.CompressFormat.PNG, 100, out);
                                    out.flush();
                                    out.close();

                                    //Save sucessfull
                                    Log.d("myCafeFront", "save:"+mShareFile.getAbsolutePath());

                                    Intent i=new Intent(context, ViewImageFull.class);
                                    i.putExtra("url_link", mShareFile.getAbsolutePath());
                                    i.putExtra("whatsapp_only", true);
                                    i.putExtra("userid",userid);

                                    context.startActivity(i);

                                }
                                catch (IOException e)
                                {
                                    ;
                                }
                                b.recycle();
                            }

                        }
                    }
                });



                if (hrl!=null)
                    hrl.addView(view);

            }
        }
    }

}
