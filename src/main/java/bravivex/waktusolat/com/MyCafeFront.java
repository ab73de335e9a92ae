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

public class MyCafeFront extends baseScroller {

    private static final String APP_ID = "demo.solat";
    public BravivexClass softnetclass;

    private HijriCalendar hijriCalendar = null;
    private String tarikh = "";
    private String ftarikh = "";

    private String my_user_id = "";
    private int row_index = 0;

    private String nearby_svr = "https://www.prayer-server.example/";
    private int IDNews = 0;
    private boolean allowPosting = true;
    private JSONArray msgArray = null;
    public boolean update_table = false;

    private boolean table_clear = true;
    private String newversion = "";

    public int list_style = 0;
    public int last_index = -1;
    private int id_2 = 0;


    private View adcolony_view = null;

    private LinearLayout hrl = null, crl = null;
    public LinearLayout hrl2 = null;
    public LinearLayout hrl3 = null;
    public LinearLayout hrl4 = null;
    public LinearLayout hrl5 = null;

    public View ayahoftheday = null;
    public View hadithoftheday = null;
    public View app_message = null;
    private View search_ayah = null;
    public View remove_ads = null;

    public View date_setting = null;
    public View UserInput = null;

    public int viewWidth = 100;
    private String LastAddr = "";

    private View nearby_view = null;
    private View nearby_view2 = null;

    public View solat_time_list = null;
    public View actif_allow_overlyapp = null;

    public View actif_next_notification = null;
    public View hijri_month = null;
    private View important_dates = null;


    public boolean nearby_load = false;

    private boolean first_load = false;

    private boolean animate_mode = false;
    private int animate_count = 0;

    private HorizontalScrollView horizontalScrollView = null;
    private HorizontalScrollView horizontalScrollView2 = null;




    public String UniqueID = "";


    private String SENDER_ID = "YOUR_GCM_SENDER_ID";

    private String regid;
    public int DATABASE_VERSION;
    private double GBT;
    private double GLT;
    private double GMT;
    private double HGT;
    private double start_detect_location;
    private int temp_display_style;
    private View venue_reporting;

    private int appVersion;
    public static final String PROPERTY_REG_ID = "registration_id_1";
    public static final String PROPERTY_USER_ID = "reg_userid";
    private static final String PROPERTY_APP_VERSION = "appVersion_1";

    public WaktuSolatClock mWaktuSolatClock = null;

    public boolean prefEnglish = true;

    public View ClockView = null;

    private static final String TAG = "myCafeFront";

    private DatabaseHandler mOpenHelper;

    public ImageView prayerTimeImgView = null;

    private boolean img_set = false;
    private static int ALARM_RECEIVER_ID=2000;
    private static int LOCATION_RECEIVER_ID=2001;


    public int first_time = 0;


    public File directory;

    private int anim_type;

    private String[] items;
    private ArrayAdapter<String> adapter;
    private AlertDialog.Builder builder;
    public AlertDialog dialog1;


    /**
     * Handler that redraws the view whenever message 0 arrives; each message runs updateUI() once
     * on the handler's thread.
     */
    class RefreshHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            updateUI();
        }

        public void sleep(long delayMillis) {
            // Pending redraws are dropped first, so repeated calls never stack up; only the latest
            // delay takes effect.
            this.removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);
        }
    };


    /**
     * Handler for one delayed action chosen by id; only id 100 does anything, and it restores
     * temp_display_style and restarts the clock animation.
     */
    class DelayHandler extends Handler {
        private int id;
        @Override
        public void handleMessage(Message msg) {
            if (id==100)
            {
                display_style = temp_display_style;
                set_display_stype();
                Random rand = new Random();
                // Picks one of 8 animation types, 0 to 7 inclusive.
                anim_type = rand.nextInt(8);
                animate_mode = true;
                animate_count = 0;
                // Skew and velocity go back to their field defaults so the new animation starts
                // from rest.
                xSkew = 0.0f;
                xVelocity = 1.0f;
                if (mWaktuSolatClock!=null)
                {
                    // -1 matches no real minute, so the clock redraws fully on its next tick.
                    mWaktuSolatClock.LastMinute = -1;
                }
            }
        }
        public void sleep(int _id, long delayMillis) {
            id = _id;
            this.removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);
        }
    };


    private RefreshHandler mRedrawHandler = new RefreshHandler();
    private DelayHandler mDelayHandler = new DelayHandler();

    private TextView tv_to_waktu_solat = null;
    private TextView tv_location = null;
    private TextView tv_hijri_date = null;

    public int display_style = 3;


    public String Locality = "";

    public boolean solat_time_enabled = false;
    public boolean enable_notification = false;


    private boolean inbedded = false;
    private boolean auto_nearby_venue = true;
    private String active_section = "point_val";
    private String venueid;

    private boolean isNotActivate = true;

    private View actif_solat_signage = null;

    public String country_code = "";


    public boolean proceed = false;
    public boolean login_ok = false;

    public View notify_settings= null;
    private float xSkew = 0.0f;
    private float xVelocity = 1.0f;

    public boolean auto_load_timeline = false;

    public boolean bravivex_prayer = false;

    private Dialog mysilentdialog = null;


    public boolean auto_ringer_silent_enable = false;
    public double RingerSilentDuration = 0;
    public boolean bDisplaySilentModeTimeLapse = true;

    public boolean notification_only = false;
    private boolean ImsakEnabled = true;


    public View selectedview = null;


    public boolean opengl = true;

    public boolean logging_in_progress = false;
    public String deviceid = "";

    public GLActifSolat mRenderer = null;
    public GLSurf mGLView = null;

    private boolean pause_sync = false;

    public boolean post_nearby = true;
    public String reciter="";

    private int lang_use = 0;

    static final String site = "apps";

    // Either button restores the chosen display style after a short delay
    DialogInterface.OnClickListener notifySettingClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                case DialogInterface.BUTTON_NEGATIVE:
                    // Id 100 with 5000 ms restores the display style and restarts the animation
                    // five seconds after the dialog closes.
                    mDelayHandler.sleep(100, 5000);
                    // Without OpenGL the style is also restored at once; this path assumes
                    // mWaktuSolatClock is already set.
                    if(!opengl) {
                        display_style = temp_display_style;
                        set_display_stype();
                        mWaktuSolatClock.LastMinute = -1;
                    }
                    break;
            }
        }
    };

    /**
     * Sends a venue report only when the positive button is pressed and the comment is not empty.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                RadioGroup radioGroup = (RadioGroup) venue_reporting.findViewById(R.id.radioReport);
                // The report id is the index of the checked button among the group's children, not
                // its view id.
                int reportIndex = radioGroup.indexOfChild(radioGroup.findViewById(radioGroup.getCheckedRadioButtonId()));
                EditText commentText = (EditText) venue_reporting.findViewById(R.id.report_comment);
                if (!commentText.getText().toString().isEmpty()) {
                    // The dialog view's tag holds the venue row view, and that row's tag holds the
                    // venue JSON.
                    View venueView = (View) venue_reporting.getTag();
                    try {
                        // The comment is URL-encoded because it goes straight into the query
                        // string below.
                        String comment = URLEncoder.encode(commentText.getText().toString(), "UTF-8");
                        JSONObject venue = (JSONObject) venueView.getTag();
                        // querystr must be set before do_server_action(60, ...) runs, since that
                        // call sends it.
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
     * Builds the prayer-time front page. Login state, embedded mode and the saved preferences
     * decide which title, clock, ads, nearby and posting views are added, and in what order.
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
        // Each item gets a third of the width passed in; for example 1080 gives 360.
        viewWidth = _viewWidth / 3;
        limit_bot_count = 1;

        new ContextWrapper(_context);

        directory = BravivexApplication.get_external_path();

        anim_type = 0;
        Random rand = new Random();
        // The 0 set just above is always replaced by a random type from 0 to 7.
        anim_type = rand.nextInt(8);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_context);

        // This setting is read from the "ringer" meta table through getBoolean(), while the lines
        // below read SharedPreferences.
        auto_ringer_silent_enable = getBoolean("ringer_silent", false);
        bDisplaySilentModeTimeLapse = prefs.getBoolean("bDisplaySilentModeTimeLapse", true);


        ImsakEnabled = prefs.getBoolean("ImsakEnabled", true);

        opengl = prefs.getBoolean("opengl", true);

        // Embedded and standalone modes keep separate user ids under different preference keys.
        userid = prefs.getString(inbedded?"user_id_1":"user_id", "");
        my_user_id = userid;

        login_ok = prefs.getBoolean("LOGIN_OK", false);

        // A user counts as logged in only if the LOGIN_OK preference is set, the profile meta
        // value "logged" is "1", and the user id is not empty; otherwise userid is cleared.
        if(!login_ok) {
            userid = "";
        } else {
            String logged = mOpenHelper.get_meta_data("profile", "logged", "0");
            if(!logged.equals("1")) {
                login_ok = false;
            }
            if(!login_ok) {
                userid = "";
            }
        }

        if(userid.isEmpty()) {
            login_ok = false;
        }

        // Scrolling at the top and bottom, which loads more of the timeline, is turned on only for
        // logged-in users.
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

        if(getRegistrationId()=="") {
            Log.d(TAG, "clear time-line db!");
            mOpenHelper.clear_time_line();
        }

        // The base class uses this as the command for the first load.
        init_cmd = 16;

        if(!inbedded) {
            active_section = "point_value";
            proceed = true;
        } else {
            // Embedded mode always shows prayer times and notifications, whatever the preferences
            // say.
            enable_notification = true;
            solat_time_enabled = true;
        }

        // A standalone user who is not logged in gets only the title and ads. proceed stays false,
        // and prayer times and notifications are turned off for this screen.
        if(!login_ok && !inbedded) {
            proceed = false;
            if (TitleView==null) {
                TitleView = InsertTitle();
                if (TitleView != null) {
                    rl.addView(TitleView);
                }
            }
            // TitleView is used without a null check, so InsertTitle() is expected to return a
            // view here.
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

        isNotActivate = get_activate();

        IDNews = 0;
        tarikh = "";
        ftarikh = "";

        appVersion = getAppVersion();

        venueid = _venueid;
        LastAddr = prefs.getString("CUR_LOC", "");

        Log.d(TAG, "Heree...");

        // The title must be in place before the clock is added, because the clock goes into its
        // event_list_buttons0 container.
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

                // The OpenGL path draws by itself; the plain view needs the first redraw set up
                // here, 500 ms from now.
                if(!opengl) {
                    set_display_stype();
                    mWaktuSolatClock.LastMinute = -1;
                    mRedrawHandler.sleep(500);
                }
            }

            rootView.findViewById(R.id.bottom_control).setVisibility(View.GONE);
            View ad_view2 = InsertAdmobAds();
            if (ad_view2!=null) {

                // Logged-in users get the ad at the top of the bottom control bar; everyone else
                // gets it in event_list_buttons3.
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

        // This server address replaces the field default and must be set before ChkServer is built
        // below.
        nearby_svr =  _nearby_svr;

        if(login_ok) {

            String uploaded = mOpenHelper.get_meta_data("inapp","uploaded");
            Log.d(TAG, "bill: uploaded:"+uploaded);
            // A stored in-app purchase still marked as not uploaded is sent to the server again.
            if (uploaded.equals("0")) {
                Log.d(TAG, "uploaded:"+uploaded);
                ChkServer chksvr = new ChkServer(_context, nearby_svr, site);
                chksvr.thread_safe = true;
                chksvr.TAG = TAG;
                chksvr.save_yearly_inapp_purchase();
            }

            if (nearby_view2 == null) {

                nearby_view2 = InsertNearby2();
                // The view from InsertNearby2() is used before its null check, so it must not be
                // null here.
                TextView tv1 = (TextView)nearby_view2.findViewById(R.id.id_nearby_tv);
                tv1.setText("Nearby Venue: "+LastAddr);
                if (nearby_view2!=null) {
                    if(login_ok) {
                        if (BottomView!=null) {
                            // The nearby view goes at index 2, after the first two children, when
                            // the layout has more than one child; otherwise it is added at the
                            // end.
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
                        // The posting box is added only for logged-in users and goes after the
                        // nearby view.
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
            // Users who are not logged in see the nearby venue only when auto_nearby_venue is on.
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

        items = new String[] {"Background - Gallery", "Reset Background"};
        adapter = new ArrayAdapter<String>(_context, android.R.layout.select_dialog_item, items);
        builder = new AlertDialog.Builder(_context);

        builder.setTitle("Settings");
        builder.setAdapter( adapter, new DialogInterface.OnClickListener() {
            public void onClick( DialogInterface dialog, int item ) {
                dialog.dismiss();
                // Item 0 sends 801 and item 1 sends 802; the list has only two entries, so the 803
                // branch is never reached.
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

        enableHttpCaching();
    }

    /**
     * Installs a 10 MB HTTP response cache (10 * 1024 * 1024 = 10485760 bytes) in the app cache
     * directory. If that fails, it only logs the error and requests go without a cache.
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
     * Shows the bottom control bar and hides the button row that holds the ad, but only when
     * logged in.
     */
    public void LoginMode() {
        if(login_ok) {
            rootView.findViewById(R.id.bottom_control).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.event_list_buttons3).setVisibility(View.GONE);
        }
    }

    /**
     * Builds the posting box that holds the profile picture and the refresh and share buttons.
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

        // A downloaded profile file is used when it exists on disk; otherwise the profile_url
        // preference is used, which may be empty.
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
                // Square images are given corners with a radius of half their width, which makes
                // them round; for example, a 96x96 image gets radius 48.
                if (bitmap.getHeight() == bitmap.getWidth()) {
                    bitmap = GLClockDesign.getRoundedCornerBitmap(bitmap, bitmap.getWidth() / 2);
                }
                imageView.setImageBitmap(bitmap);}};

        cb.url(profile_url).animation(-1).ratio(1.0f);
        aq_.id(R.id.profile_img).image(cb);

        // The "new posts" notice starts hidden; clicking it hides it again and refreshes the
        // timeline.
        rootView2.findViewById(R.id.notify_display2).setVisibility(View.GONE);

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
     * Reads a flag stored as "1" or "0" in the "ringer" meta table; any value other than "1"
     * counts as false.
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
     * Stores the flag as "1" or "0", the form getBoolean() reads back.
     */
    void putBoolean(String keyid, boolean value) {
        if(value) {
            mOpenHelper.save_meta_data("ringer",keyid, "1");
        } else {
            mOpenHelper.save_meta_data("ringer",keyid, "0");
        }
    }

    void putString(String keyid, String value) {
        mOpenHelper.save_meta_data("ringer",keyid, value);
    }

    /**
     * Returns the stored value, or fef when there is none.
     */
    String getString(String keyid, String fef) {
        String value = mOpenHelper.get_meta_data("ringer",keyid, fef);
        return value;
    }

}
