/*
 * Runs the main prayer-clock screen and wires it to the rest of the app. onCreate requests
 * location, camera, storage and exact-alarm access, seeds first-run preferences, works out login
 * and activation state from SharedPreferences and the DatabaseHandler meta table, and renders a
 * translated label sheet to disk. It then calls setLoginState, which builds MyCafeFront and binds
 * the drawer, bottom bar and location updates. Background tasks, dialogs and the front end report
 * back by posting numbered messages to mUpdateHandler, and activity_handleMessage dispatches on
 * them. Launched screens answer through onActivityResult request codes, and broadcasts reach
 * DataUpdateReceiver, which onResume registers and onPause removes.
 */
package bravivex.waktusolat.com;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.bravivex.lib.DatabaseHandler;
import com.ixremex.lib.LoginProcedure;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import org.json.JSONException;
import org.json.JSONObject;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import android.app.AlarmManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.StaticLayout;
import android.view.Window;
import androidx.annotation.NonNull;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.bravivex.lib.BravivexApplication;
import java.util.Random;
import android.app.PendingIntent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.TextPaint;
import com.bravivex.lib.OBase64;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import android.app.NotificationManager;
import android.location.LocationManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.bravivex.lib.GLClockDesign;
import com.ixremex.lib.BookmarkActivity;
import com.ixremex.lib.FindActivity;
import com.ixremex.lib.NearbyActivity;
import com.ixremex.lib.NotificationActivity;
import com.ixremex.lib.QuranicSuraListActivity;
import android.app.Activity;
import android.content.pm.ResolveInfo;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;
import com.google.android.gms.location.LocationServices;
import com.bravivex.lib.BitmapTexture;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import android.media.AudioManager;
import android.provider.MediaStore;
import android.text.InputType;
import androidx.core.content.FileProvider;
import com.bravivex.lib.ActifQueue;
import com.bravivex.lib.LoadImageFileTask;
import com.bravivex.lib.TextureObject;
import com.ixremex.lib.ActivityGallery;
import com.ixremex.lib.CheckinFragment;
import com.ixremex.lib.CropResizeActivity;
import com.ixremex.lib.NewEventActivity;
import com.ixremex.lib.VenueDetailActivity;
import com.ixremex.lib.ViewImageFull;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import org.json.JSONArray;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.view.KeyEvent;
import androidx.core.content.ContextCompat;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.Priority;
import java.io.FileDescriptor;
import android.content.BroadcastReceiver;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import androidx.core.view.MenuProvider;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import com.bravivex.lib.IQRunnableBmp;
import com.bravivex.lib.TextObject;
import com.ixremex.lib.PlayQuranActivity;
import java.util.Locale;

/**
 * Main screen holding the navigation drawer, the bottom shortcut bar and the clock/prayer-time
 * front end (MyCafeFront). Most handlers here forward the current userid to the activity they
 * open, so userid must be set before setLoginState runs or every screen receives null.
 * <p>
 * Entry screen: on launch it walks through permission prompts, seeds first-run preferences, works
 * out login and activation state, and registers for push tokens and screen-on broadcasts.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener{

    /**
     * True only when the LOGIN_OK preference is set, the profile "logged" meta value is "1" and a
     * user id can be found; onCreate clears it when any of these fails, and login messages 44 to
     * 46 set it again.
     */
    private boolean login_ok;

    /**
     * Static, so every instance shares it. Several methods reassign it to the default preferences
     * before reading, so it always ends up pointing at the same default preference file.
     */
    static SharedPreferences settings = null;

    static String deviceId = null;

    /**
     * Stays null until setLoginState constructs it. onPause, onResume and continueGetLocation test
     * for null, but most message cases and listeners dereference it directly, so they rely on
     * setLoginState having run.
     */
    private MyCafeFront myCafeFront = null;

    /**
     * Set the first time policyAccessSetting runs and never cleared, so each activity instance
     * schedules the notification-policy dialog at most once.
     */
    private boolean policyAccessingDisplay = false;

     private static final String TAG = "mainActivity";

    private static final int REQUEST_PICK_IMAGE = 1;

    private static final int REQUEST_PICK_CAMERA = 2;

    private static final int REQUEST_PICK_CROP_IMAGE = 5;

    /**
     * Written by createImageFile() just before the camera is launched and read back when request 2
     * returns, to locate the captured photo.
     */
    String mCurrentPhotoPath;

    private GPUImageView mGPUImageView;

    /**
     * Temporary MP3 extracted from a verse zip by message 804; it is deleted when playback
     * completes or when the next verse replaces it.
     */
    private File tempFile = null;

    /**
     * Shares the value 2 with REQUEST_PICK_CAMERA without clashing, because permission results
     * arrive in onRequestPermissionsResult and activity results in onActivityResult.
     */
    private static final int REQUEST_CODE_LOCATION=2;

    private static final int REQUEST_CODE_EXTERNAL_STORAGE = 3;

    private static final int REQUEST_CODE_EXTERNAL_CAMERA = 4;

    private static final int PERMISSIONS_REQUEST_SCHEDULE_EXACT_ALARM = 6;


    /**
     * Used to launch the overlay-permission settings screen; onActivityResult case 5469 handles
     * the answer.
     */
    public static final int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE=5469;


    /**
     * Latches on the first call to prominentLocationDisclosure, so the disclosure dialog appears
     * at most once per activity instance, even if the user rejects it.
     */
    private boolean prominentdisclosurerunning = false;

    private MenuItem quran_item = null;

    private MenuItem language = null;

    /**
     * Filled by the location callback and by onLocationChanged; messages 345 and 920 open the
     * gallery only while it is non-null.
     */
    private Location mCurrentLocation = null;

    private LocationCallback locationCallback = null;

    /**
     * Starts from the "ads_loaded" launch extra and is set to true at the end of every onResume,
     * so an interstitial load is considered only on the first resume of an instance launched
     * without that extra.
     */
    private boolean ads_loaded = false;

    /**
     * Set when an interstitial load begins; message 7777 reveals the main content only while this
     * is still false, leaving that to the ad callbacks otherwise.
     */
    private boolean ads_init = false;

    /**
     * Starts as the result of isActivate(). For a logged-in user it is cleared once the stored
     * point value reaches 500, and it is forced back to true whenever the user is not logged in.
     * Interstitials load only while it is true.
     */
    private boolean isNotActivate = true;

    /**
     * The database helper. onCreate first takes it from SolatApplication, then replaces it with
     * the BravivexApplication helper after generate_imp_image has run.
     */
    private DatabaseHandler mOpenHelper;

    /**
     * View whose tag carries the JSON being edited. Message 700 sets it, and dialogClickListener,
     * requests 160 and 161, and message 701 read its tag.
     */
    private View lview;

    /**
     * Created once in onResume, registered for each broadcast action on every resume and
     * unregistered on every pause.
     */
    private DataUpdateReceiver dataUpdateReceiver = null;

    /**
     * Set by startLocationUpdates so the callback can remove itself after its first fix.
     */
    private FusedLocationProviderClient fusedClient = null;

    private boolean do_once = false;

    /**
     * Mirrors the "auto_nearby_venue" preference, default true; the drawer switch is initialised
     * from it and writes the new value back.
     */
    private boolean auto_nearby_venue = true;

    private static final int REQUEST_LOCATION_SERVICE = 3;

    /**
     * Static editor that several methods reassign before writing; each writer calls edit() first,
     * so no batch carries over between methods.
     */
    static SharedPreferences.Editor editor= null;

    private static int UNIQUE_FRAGMENT_GROUP_ID = 1300;

    private static final String nearby_svr = "https://www.solat-service.example/";

    static String sharedPrefDbName = "SOLAT";

    /**
     * View whose tag JSON receives the "venueid" returned for request 150.
     */
    private View active_ll;

    private FloatingActionButton fab;

    private LinearLayout ll_home;

    private LinearLayout ll_myvenue;

    private LinearLayout ll_nearby;

    private LinearLayout ll_news;

    private ActivityResultLauncher<String[]> locationPermissionRequest;

    /**
     * Built when the floating button is tapped while logged out; its handler is mUpdateHandler,
     * and messages 45 and 46 call create_fb_identity on it.
     */
    private LoginProcedure loginProcedure;

    private View login_view;

    private Button loginbut;

    private EditText mPasswordView;

    private String old_userid;

    /**
     * Messages 44 to 46 remove login_view from it only when it is non-null.
     */
    private LinearLayout rl;

    private String userid;

    /**
     * Stays null until an interstitial finishes loading; the null check in onResume stops a second
     * load while one is held.
     */
    private InterstitialAd mInterstitialAd = null;

    /**
     * Builder for the notification-policy dialog that policyAccessSetting shows after its delay.
     */
    AlertDialog.Builder dialog3 = null;

    private boolean mCanShowAd = false;

    private boolean first_launch = true;

    boolean bloading = false;

    /**
     * Set from the lat and lng extras of request 200 before message 1800 is posted.
     */
    private Location mLocation = null;

    /**
     * Ensures AzanPlayService is started at most once per instance when MEDIA_PLAY arrives on
     * Android 10 and later.
     */
    private boolean start_play = false;

    /**
     * At most one player exists at a time; message 804 stops and releases the previous one before
     * it creates the next.
     */
    private MediaPlayer mMediaPlayer = null;

    /**
     * Tracks the last bottom-bar shortcut tapped; the listeners only update it and still open
     * their screen every time.
     */
    private LinearLayout curll = null;

    /**
     * False on the first onResume and true on every later one.
     */
    private boolean resume_second = false;

    /**
     * Cached copy of the "RATED" preference; while it is false the drawer can randomly open the
     * rating screen and the back key asks for a rating.
     */
    private boolean brated = false;

    /**
     * True while a GPUImage background waits for its delayed save. Message 805 does nothing while
     * it is set, and message 5000 clears it once the saved file comes back.
     */
    private boolean backgnd_adjusting = false;

    /**
     * Read from preferences after first-run defaults are applied; when true, the stored
     * PreSubuhDuration is clamped to at most 9.
     */
    private boolean ImsakEnabled = true;

    Vibrator vb = null;

    /**
     * Read from "prefAutoRingerSilent", default true. CheckNotificationPolicyAccess only asks for
     * notification-policy access when it is true.
     */
    boolean prefAutoRingerSilent = true;

    /**
     * 0 means a snapshot goes to the full-screen viewer and 1 means it goes to the gallery screen;
     * share_interface always sets 0 before requesting a snapshot.
     */
    private int share_mode = 0;

    /**
     * Launch counter kept in "TIMES_RUN" and capped at 100; interstitials load only after more
     * than 3 runs.
     */
    private int times_run = 0;

    /**
     * Debounces background saves on the thread that created it, the main thread here, because it
     * is a field initialised during construction. handleMessage writes the current GPUImage
     * picture by calling saveImage.
     */
    class SavingHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // saveImage dereferences mGPUImageView, so callers set that view before they call
            // sleep.
            saveImage();
        }

        /**
         * Restarts the countdown: a pending save is dropped and a new one is scheduled. For
         * example, calls at 0 ms and 1500 ms with a 2000 ms delay give a single save at 3500 ms.
         */
        public void sleep(long delay) {
            this.removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delay);
        }
    }

    /**
     * One instance per activity, so the pending-save message queue is shared by handleImage and
     * message 805.
     */
    private SavingHandler mSavingHandler = new SavingHandler();

    /**
     * Bound to the main looper, so messages posted from worker threads, location tasks or
     * LoadImageFileTask run on the UI thread and may touch views.
     */
    protected Handler mUpdateHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            // All dispatch goes through activity_handleMessage, which swallows any exception
            // thrown by a case.
            activity_handleMessage(message);
        }
    };

    // Refreshes the login state and profile after the signup/login screen returns RESULT_OK.
    ActivityResultLauncher<Intent> startSignup = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // -1 is Activity.RESULT_OK; any other result leaves login state untouched.
                    if (result.getResultCode() == -1) {
                        result.getData();
                        settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        // The signup screen is expected to have stored the new id in the profile
                        // meta table, which is read here instead of from the intent.
                        userid = mOpenHelper.get_meta_data("profile", "user_id");
                        login_ok = settings.getBoolean("LOGIN_OK", false);
                        Log.d(TAG, "get result:$userId loginOk:" + login_ok);
                        // The front end is switched to logged-in mode whenever the signup screen
                        // returns OK, whatever LOGIN_OK reads.
                        myCafeFront.login_ok = true;
                        myCafeFront.userid = userid;
                        if (myCafeFront.remove_ads != null) {
                            ((Button) myCafeFront.remove_ads.findViewById(R.id.remove_ads))
                                    .setText(getString(R.string.remove_ads2));
                        }
                        myCafeFront.LoginMode();
                        // Reloads the drawer header with the newly stored profile image, email and
                        // nickname.
                        load_profile();
                    }
                }
            });

    // On confirm, copies the edited menu item fields into the tagged JSON object and sends it to the server.
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // -1 is DialogInterface.BUTTON_POSITIVE; the negative button leaves the JSON
            // untouched.
            if (which == -1) {
                // The tag of lview is itself a View whose own tag is the JSON object, so the edits
                // below change that object in place.
                View tag = (View) lview.getTag();
                JSONObject tag1 = (JSONObject) tag.getTag();
                EditText text = (EditText) lview.findViewById(R.id.menu_name);
                // An empty name sends nothing and shows no message.
                if (!text.getText().toString().isEmpty()) {
                    try {
                        tag1.put("menu_name_temp", text.getText().toString());
                        tag1.put("share", 1);
                        tag1.put("menu_desc_temp",
                                ((EditText) lview.findViewById(R.id.menu_desc_id)).getText().toString());
                        tag1.put("sub_category_temp",
                                ((EditText) lview.findViewById(R.id.sub_category)).getText().toString());
                        // A blank or non-numeric price makes Double.valueOf throw
                        // NumberFormatException; the catch below absorbs it, so nothing is sent to
                        // the server.
                        tag1.put("price_unit_temp",
                                Double.valueOf(((EditText) lview.findViewById(R.id.price_unit)).getText().toString()));
                        // Any radio choice other than the food button, including none, is stored
                        // as "DRINK".
                        if (((RadioGroup) lview.findViewById(R.id.myRadioGroup)).getCheckedRadioButtonId() == R.id.food_id) {
                            tag1.put("menu_type_temp", "FOOD");
                        } else {
                            tag1.put("menu_type_temp", "DRINK");
                        }
                        // Server action 47 receives the tag view; a false return shows "process
                        // busy!" and true shows "Wait...".
                        if (!myCafeFront.do_svr_action(47, tag, null, true)) {
                            showMsg("process busy!");
                        } else {
                            showMsg("Wait...");
                        }
                    } catch (JSONException | NumberFormatException e) {
                    }
                }
            }
        }
    };

    ActivityResultLauncher<Intent> launchSomeActivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == -1) {
                        // The result intent is read and discarded; only the OK check runs.
                        result.getData();
                    }
                }
            });

    /**
     * Waits five seconds, then offers a dialog whose Accept button opens the notification-policy
     * access settings. If no activity can handle that intent, the failure is only logged.
     */
    void policyAccessSetting(){

        if (policyAccessingDisplay == false){

            policyAccessingDisplay = true;
            // The timer lasts 5000 ms and ticks every 1000 ms; the ticks only log, and the dialog
            // is built in onFinish.
            new CountDownTimer(5000, 1000) {

                public void onTick(long millisUntilFinished) {

                    Log.d(TAG,"interval2");
                }

                public void onFinish() {

                    Log.d(TAG,"start display setup");

                    dialog3 = new AlertDialog.Builder(MainActivity.this);
                    dialog3
                            .setTitle("Permission Required!")
                            .setIcon(R.drawable.appicon)
                            .setMessage("Aktif Solat App require permission to notification policy access setting")
                            .setPositiveButton("Accept", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                                    try {
                                        startActivity(intent);
                                    } catch (ActivityNotFoundException e) {

                                        Log.d(TAG,"start display setup:"+e.getMessage());
                                    }
                                }
                            })
                            .setNegativeButton("Reject", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });

                    dialog3.show();

                }
            }.start();
        }

    }

    /**
     * Asks before opening the overlay-permission screen for this package. Accept waits 2.5 s, then
     * starts it with request code 5469, which onActivityResult turns into the "appoverlay" state
     * "1". Reject closes the dialog and changes nothing.
     */
    void accessDrawOverlays(){

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Permission Required!")
                    .setIcon(R.drawable.appicon)
                    .setMessage("Actif Solat App require permission to draw over lay")
                    .setPositiveButton("Accept", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // 2500 ms countdown with 100 ms ticks that only log; the intent is
                            // started in onFinish.
                            new CountDownTimer(2500, 100) {

                                public void onTick(long millisUntilFinished) {

                                    Log.d(TAG,"interval3");
                                }

                                public void onFinish() {

                                    Log.d(TAG,"start display setup");

                                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                            Uri.parse("package:"+getPackageName()));
                                    try {
                                        startActivityForResult(intent,ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
                                    } catch (ActivityNotFoundException e) {

                                    }

                                }
                            }.start();

                        }
                    })
                    .setNegativeButton("Reject", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

            builder.show();
       }

    /**
     * Shows the in-app location disclosure before the system permission prompt. Accept requests
     * ACCESS_FINE_LOCATION with code 2, and onRequestPermissionsResult then starts updates,
     * renders the clock image and asks for the camera. Reject does nothing, and the latch keeps
     * the dialog from reappearing in this instance.
     */
    void prominentLocationDisclosure() {
        if (prominentdisclosurerunning==false){

            prominentdisclosurerunning = true;

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Permission Required!")
                    .setIcon(R.drawable.appicon)
                    .setMessage("Actif Solat App collects location data to enable calculation of prayer times of your area and identify nearby venues when the app is opened.")
                    .setPositiveButton("Accept", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            requestPermissions(new String[]{
                                    Manifest.permission.ACCESS_FINE_LOCATION
                            }, REQUEST_CODE_LOCATION);

                        }
                    })
                    .setNegativeButton("Reject", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

            builder.show();
        }
    }


    /**
     * Runs the start-up sequence in a fixed order. Permissions come first, then preference
     * defaults, then login and activation state, then the label image and database seed, and
     * finally setLoginState. setLoginState creates myCafeFront, so it has to come after userid and
     * login_ok are known.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);


        {
            // hide the system bars
            Window w = getWindow();
            // Hides the status and navigation bars before the content view is set.
            WindowCompat.getInsetsController(w, w.getDecorView()).hide(androidx.core.view.WindowInsetsCompat.Type.systemBars());
        }
        Log.d("mainActivity", "starting UP");

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // A launcher that already showed an ad can pass this extra as true so that onResume
            // skips the interstitial.
            ads_loaded = extras.getBoolean("ads_loaded", false);
        }
        Log.d("mainActivity", "starting UP...2 st");
        setContentView(R.layout.activity_main);

        // The list area and bottom buttons start hidden; message 7777 or an ad callback makes them
        // visible again.
        findViewById(com.ixremex.lib.R.id.fragment_scroll_id).setVisibility(View.GONE);
        findViewById(com.ixremex.lib.R.id.event_list_buttons33).setVisibility(View.GONE);


        vb = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        mOpenHelper = SolatApplication.getHelper(MainActivity.this);
        // The ad network name defaults to "admob" and is handed to SolatApplication, which
        // onResume reads back.
        String ads_network =  mOpenHelper.get_meta_data("ads", "network", "admob");
        mOpenHelper.get_meta_data("launch", "count", "0");
        Log.i("mainActivity", "ads_network:" + ads_network);

        SolatApplication.set_ads_network(ads_network);

        String deviceId = BravivexApplication.getDeviceId(MainActivity.this);
        Log.d("mainActivity", "deviceid:" + deviceId);


        isNotActivate = mOpenHelper.isActivate();
        settings = PreferenceManager.getDefaultSharedPreferences(this);

        // On Android 12 and later the exact-alarm settings screen is offered at most once. The
        // "exact_alarm" flag is saved before the check, so a user who declines is not sent there
        // again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            String exact_alarm = mOpenHelper.get_meta_data("set", "exact_alarm", "0");
            if (exact_alarm.equals("0")) {
                mOpenHelper.save_meta_data("set", "exact_alarm", "1");
                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                Log.d("mainActivity", "SCHEDULE_EXACT_ALARM:checking :" + exact_alarm);
                if (!alarmManager.canScheduleExactAlarms()) {
                    Log.d("mainActivity", "SCHEDULE_EXACT_ALARM:checking not granted");
                    Uri uri = Uri.parse("package:" + getPackageName());
                    startActivity(new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, uri));
                }
            }
        }
        Log.e("mainActivity", "SDK_INT >= 23");
        // Only one permission step runs per launch. Without location, the disclosure is shown.
        // With location but no camera, the camera is requested. With both, storage is checked.
        int FineLocationPermission = checkSelfPermission(ACCESS_FINE_LOCATION);


        if (FineLocationPermission != PackageManager.PERMISSION_GRANTED) {
            Log.i("mainActivity", "ACCESS_FINE_LOCATION NOT GRANTED");
            prominentLocationDisclosure();
        } else {
            Log.i("mainActivity", "ACCESS_FINE_LOCATION GRANTED");
            // Request code 4 is handled in onRequestPermissionsResult, which continues with
            // continueGetLocation whatever the answer.
            final int REQUEST_CAMERA = 4;
            int cameraPermission = checkSelfPermission(android.Manifest.permission.CAMERA);




            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                String[] PERMISSIONS = {android.Manifest.permission.CAMERA};
                requestPermissions(PERMISSIONS, REQUEST_CAMERA);


            } else {
                Log.i("mainActivity", "ACCESS_FINE_LOCATION GRANTED");


                // checkPermission2 returns true from Android 11 on, so only older versions reach
                // the WRITE_EXTERNAL_STORAGE request. Its code 3 has no action in
                // onRequestPermissionsResult.
                if (!checkPermission2()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        try {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                            intent.addCategory("android.intent.category.DEFAULT");
                            intent.setData(Uri.parse(String.format("package:%s", getApplicationContext().getPackageName())));
                            startActivityForResult(intent, 2296);
                        } catch (Exception e) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                            startActivityForResult(intent, 2296);
                        }
                    } else {
                        //below android 11
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                    }

                }

            }
        }



        times_run = settings.getInt("TIMES_RUN", 0);


        prefAutoRingerSilent = settings.getBoolean("prefAutoRingerSilent",   true  );

        Log.d("mainActivity", "daylight="+           settings.getString("daylight",   "0") );
             Log.d("mainActivity", "Juristic="+           settings.getString("Juristic",   "1.0") );



        // The counter is capped at 100 so it cannot grow without limit. The first launch stores 1,
        // which is the only value below 2 and so the only run that writes the defaults below.
        times_run++;
        if (times_run >100) {
            times_run = 100;
        }
        editor = settings.edit();
        editor.putInt("TIMES_RUN", times_run);
        if (times_run <2) {
            // Defaults for a fresh install, all stored as strings in minutes; ImsakEnabled starts
            // false.
            editor.putString("TAHAJUDTIME2", "60");
            editor.putString("TAHAJUDTIME3", "45");
            editor.putString("powerpercent", "55");
            editor.putString("PreImsakDuration", "10");
            editor.putBoolean("ImsakEnabled", false);

            editor.putString("PreSubuhDuration", "10");
            editor.putString("PreZohorDuration", "10");
            editor.putString("PreJumaatDuration", "30");
            editor.putString("PreAsarDuration", "10");
            editor.putString("PreMaghribDuration", "10");
            editor.putString("PreIsyakDuration", "10");

            editor.putString("prefAutoRingerSilentMinuteSubuh", "25");
            editor.putString("prefAutoRingerSilentMinuteZohor", "25");
            editor.putString("prefAutoRingerSilentMinuteAsar", "25");
            editor.putString("prefAutoRingerSilentMinuteMaghrib", "25");
            editor.putString("prefAutoRingerSilentMinuteIsyak", "25");
            editor.putString("prefAutoRingerSilentMinuteJumaat", "60");

        }
        // apply() updates the in-memory preferences at once, so the ImsakEnabled read below
        // already sees false on the first run.
        editor.apply();

        ImsakEnabled = settings.getBoolean("ImsakEnabled",   true  );


        // When Imsak is enabled, a PreSubuhDuration above 9 is clamped to 9. A stored "10" becomes
        // "9", while "9" or less is kept.
        if ((ImsakEnabled) && (Integer.parseInt(settings.getString("PreSubuhDuration", "9"))>9)) {
            editor = settings.edit();
            editor.putString("PreSubuhDuration", "9");  // 9 mnt

            editor.apply();
        }



        // Point total used below to decide activation; 500 or more counts as activated.
        float val_point = settings.getFloat("point_val", (float) 0);
        brated = settings.getBoolean("RATED",false);
        auto_nearby_venue = settings.getBoolean("auto_nearby_venue",true);


        // Login needs LOGIN_OK in preferences and "1" in the profile "logged" meta value; failing
        // either leaves userid empty.
        login_ok = settings.getBoolean("LOGIN_OK",false);
        if( login_ok == false){
            userid = "";
        }else{
            String login_ok2 = mOpenHelper.get_meta_data("profile", "logged", "0");
            if (!login_ok2.equals("1")){
                login_ok = false;
            }
            if (login_ok == false){
                userid = "";
            }
        }
        if(login_ok){
            userid =  mOpenHelper.get_meta_data("profile", "user_id");
            Log.d("mainActivity", "login:" + login_ok + " userid:" + userid + " isNotActive:" + isNotActivate);
            // When the meta table has no id, the id is read from the preference key named by
            // "user_id_section", default "user_id_1", and copied back into the meta table.
            if (userid.isEmpty()){

                String  user_id_section =settings.getString("user_id_section","user_id_1");
                userid =  settings.getString(user_id_section, "");

                mOpenHelper.save_meta_data("profile", "user_id",userid);

            }
            // A login with no recoverable id is treated as logged out.
            if (userid.isEmpty()){
                login_ok = false;
            }


        }


        Random rand = new Random();

        int r = rand.nextInt(14);

        if (isNotActivate){
            // val_point_reci is the distance to 500 points, put into 30-point bands that choose
            // total_ikan_len. For example, 420 points gives 80, which falls in [60, 90) and yields
            // 3.
            float  val_point_reci =  (float) (500) - val_point;
            int total_ikan_len = 14;
            if (val_point_reci < 30){
                total_ikan_len = 1;
            }
            if ((val_point_reci < 60) && (val_point_reci >=30 )){
                total_ikan_len = 2;
            }
            if ((val_point_reci < 90) && (val_point_reci >=60 )){
                total_ikan_len = 3;
            }
            if ((val_point_reci < 120) && (val_point_reci >=90 )){
                total_ikan_len = 4;
            }
            if ((val_point_reci < 150) && (val_point_reci >=120 )){
                total_ikan_len = 5;
            }
            if ((val_point_reci < 180) && (val_point_reci >=150 )){
                total_ikan_len = 6;
            }
            if ((val_point_reci < 210) && (val_point_reci >=180 )){
                total_ikan_len = 7;
            }

            if ((val_point_reci < 270) && (val_point_reci >=240 )){
                total_ikan_len = 9;
            }
            if ((val_point_reci < 300) && (val_point_reci >=270 )){
                total_ikan_len = 10;
            }
            if ((val_point_reci < 330) && (val_point_reci >=300 )){
                total_ikan_len = 11;
            }
            if ((val_point_reci < 360) && (val_point_reci >=330 )){
                total_ikan_len = 12;

            }
            if ((val_point_reci < 390) && (val_point_reci >=360 )){
                total_ikan_len = 13;
            }
            if ((val_point_reci < 420) && (val_point_reci >=390 )){
                total_ikan_len = 14;
            }
            if ((val_point_reci < 450) && (val_point_reci >=420 )){
                total_ikan_len = 15;
            }
            if ((val_point_reci < 480) && (val_point_reci >=450 )){
                total_ikan_len = 16;
            }
            if ((val_point_reci < 510) && (val_point_reci >=480 )){
                total_ikan_len = 17;
            }
            r = rand.nextInt(total_ikan_len);
            r =  (total_ikan_len +1)/2;
            // Reaching 500 points clears isNotActivate for a logged-in user.
            if  (val_point >= 500){
                isNotActivate = false;
            }



        }
        // Being logged out always wins over the point check, so ads stay eligible.
        if ( login_ok == false){
            isNotActivate = true;
        }

        Log.d("mainActivity", "login:" + login_ok + " userid:" + userid + " isNotActive:" + isNotActivate);

        mCurrentLocation = null;
        // Runs while mOpenHelper is still the SolatApplication helper, whose language table
        // supplies the labels.
        generate_imp_image();
        // From here on, the helper comes from BravivexApplication, not from SolatApplication as
        // earlier.
        mOpenHelper = BravivexApplication.getHelper(MainActivity.this);
        String db_gen =  mOpenHelper.get_meta_data("db", "gen", "0");

        // The first database generation copies the bundled Quran database and marks the azan reset
        // as done, so a fresh install skips the clearing branch below.
        if(db_gen.equals("0")){
            mOpenHelper.save_meta_data("db", "gen", "1");
            mOpenHelper.save_meta_data("azan", "reset", "1");
            installDatabaseFromAssets(MainActivity.this);

        }else{
            String resetazannotification =  mOpenHelper.get_meta_data("azan", "reset", "0");

            // Runs once on installs that reached generation 1 before the reset flag existed. It
            // blanks every per-prayer azan file preference, commits synchronously, and only then
            // saves the flag.
            if (resetazannotification.equals("0")){
                editor = settings.edit();

                editor.putString("PreSubuhAZANFILE", "");
                editor.putString("PreJumaatAZANFILE", "");

                editor.putString("PreZohorAZANFILE", "");
                editor.putString("PreAsarAZANFILE", "");
                editor.putString("PreMaghribAZANFILE", "");
                editor.putString("PreIsyakAZANFILE", "");

                editor.putString("PreImsakAZANFILE", "");
                editor.putString("TahajjudAZANFILE", "");
                editor.putString("SahurAZANFILE", "");


                editor.putString("SubuhAZANFILE", "");
                editor.putString("SyurukAZANFILE", "");
                editor.putString("ZohorAZANFILE", "");
                editor.putString("AsarAZANFILE", "");
                editor.putString("MaghribAZANFILE", "");
                editor.putString("IsyakAZANFILE", "");
                editor.commit();
                mOpenHelper.save_meta_data("azan", "reset", "1");

            }
        }


        // Fetches the push token asynchronously; on success it is stored with an "update" marker
        // of "ok", and on failure only a warning is logged.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w("mainActivity", "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();

                        Log.d("mainActivity", "new method: token received");
                        // The helper is fetched again inside the callback instead of using the
                        // field.
                        DatabaseHandler    mOpenHelper = BravivexApplication.getHelper(MainActivity.this);
                        mOpenHelper.save_meta_data("token", "value", token);
                        mOpenHelper.save_meta_data("token", "update", "ok");
                    }
                });

        String str = mOpenHelper.get_meta_data("appoverlay", "requested", "0");

        Log.d("mainActivity", "val:"+str);
        // The "appoverlay" meta value is a small state machine. CheckNotificationPolicyAccess
        // moves "0" to "1", checkPermission moves any value to "2", and a successful overlay
        // result moves it back to "1". The overlay request therefore runs here only in state "1".
        if (str.equals("1")) {
            checkPermission();
        }


        String manufacturer = Build.MANUFACTURER;
        Log.d("mainActivity", "manu:" + manufacturer);
        switch (manufacturer) {

            case "xiaomi":
                break;
            case "oppo":
                break;
            case "vivo":
                break;

        }



        // Creates myCafeFront and binds every listener; the code after this call relies on it.
        setLoginState();

        final IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        try {
            // Registers a fresh ScreenOnReceiver for ACTION_SCREEN_ON; an IllegalArgumentException
            // is swallowed.
            registerReceiver(new ScreenOnReceiver(), filter);
        } catch (IllegalArgumentException e) {
        }


    }



    /**
     * From Android 11 on this always reports true; below that it reports whether
     * WRITE_EXTERNAL_STORAGE is granted.
     */
    private boolean checkPermission2() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return true;
        } else {
            int write = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            return write == PackageManager.PERMISSION_GRANTED;


        }
    }







    /**
     * Looks up a translated label. A null object or absent key returns the key itself, so the
     * English key acts as the default text.
     */
    public String get_language(JSONObject lang_json_obj,String lang_key, boolean show_err){

        if ((lang_json_obj == null) || (!lang_json_obj.has(lang_key))){
            // missing key: fall back to the key itself
            return lang_key;
        }else{
            return lang_json_obj.optString(lang_key);
        }

    }

    /**
     * Draws a prepared StaticLayout with its top-left at (x, y) and returns the placement as JSON.
     * "x" is the first line's left offset plus 1 plus x, "y" is y, "h" is the layout height, "w"
     * is the first line's width and "size" is font_size. With x 3 and a left offset of 0, "x" is
     * 4.
     */
    JSONObject draw_solat_type(StaticLayout sl,String draw_prefix,JSONObject obj_obj3, Canvas canvas,Paint paint, int y , int font_size, int x ){

        canvas.save();
        canvas.translate(x, y); // use the translate on canvas, do not translate on the object image individually.


        sl.draw(canvas);
        canvas.restore();

        // The whole layout height, which callers use to track the tallest label in a row.
        int ySolatType = sl.getHeight();

        // Width of the first line only; callers use it as the label's width because the fitting
        // loops accept only single-line layouts.
        float baseline = sl.getLineWidth(0);
        float line_left = sl.getLineLeft(0);
        int line_left2 = (int) line_left;
        JSONObject obj_error = new JSONObject();

        try {
            obj_error.put("x", line_left2 + 1 + x);
            obj_error.put("y", y);

            obj_error.put("h", ySolatType);
            obj_error.put("w", baseline);

            obj_error.put("size", font_size);


            Log.i(draw_prefix, obj_error.toString());

        } catch (JSONException e) {

        }


        return obj_error;


    }

    /**
     * Renders every prayer label in the chosen language onto a copy of the imp_images drawable and
     * records where each one landed. Labels go left to right and wrap to a new row when less than
     * 160 px of width remains. The positions are saved as "draw_param" language meta data, and the
     * PNG is written to the external path when that directory exists.
     */
    void generate_imp_image() {
        settings = PreferenceManager.getDefaultSharedPreferences(this);

        String language = settings.getString("language", "english");
        JSONObject language_obj = mOpenHelper.get_language(language);

        // The drawable is looked up by name at runtime instead of by R constant.
        final int resourceId = MainActivity.this.getResources().getIdentifier("drawable/imp_images", null,
                MainActivity.this.getPackageName());

        Bitmap bm = BitmapFactory.decodeResource(getResources(), resourceId);
        // The decoded resource is immutable, so a mutable ARGB_8888 copy is made for the Canvas to
        // draw on.
        bm = bm.copy(Bitmap.Config.ARGB_8888, true);

        if(bm == null) {
            return;
        }

        int font_size = 0;

        //================================
        //Tahajud

        Paint myPaint = new Paint();
        Canvas canvas = new Canvas(bm);

        Typeface font;
        AssetManager assetsFonts = getResources().getAssets();
        String fontfile = "Fonts/Montserrat-Bold.ttf";
        Rect bounds = new Rect();

        font = Typeface.createFromAsset(assetsFonts, fontfile);
        myPaint.setTypeface(font);

        // largest font size at which the widest label fits in 270 px
        for(int a = 160; a > 0; a -= 1) {
            // The loop steps down one unit from 160 and stops at the first size where the word
            // fits. If no size fits, font_size stays 0. The result is only recorded in each
            // label's "size" field and does not size the layouts.
            myPaint.setTextSize(a);
            myPaint.getTextBounds("TAHAJJUD", 0, "TAHAJJUD".length(), bounds);

            if((bounds.width() + bounds.left) < 270) {
                font_size = a;
                break;
            }
        }

        JSONObject param_object = new JSONObject();

        myPaint.setColor(Color.rgb(255, 255, 255));

        TextPaint evvPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        evvPaint.setColor(Color.WHITE);
        evvPaint.setTypeface(font);

        StaticLayout evvLayout = null;
        String evvText;

        int x, y, h;
        evvText = get_language(language_obj, "Tahajjud", true);
        evvText = evvText.toUpperCase();

        // Wrap width for every StaticLayout; a label too wide for 200 px spills onto a second
        // line, which the fitting loops reject.
        int packageWidth = 200;
        // Shrinks from 56 by 0.5 down to 6 and stops at the first size that gives one line no
        // taller than 90 px and narrower than 400 px. If none fits, the layout built at size 6 is
        // used.
        for(float font_counter = 56.0F; font_counter >= 6.0F; font_counter -= 0.5F) {
            evvPaint.setTextSize(font_counter);
            // The shadow is set on every pass; it adds a dark offset glow around the white text.
            evvPaint.setShadowLayer(5, 2, 2, Color.rgb(15, 15, 15));
            evvLayout = new StaticLayout(evvText, evvPaint, packageWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F,
                    0.0F, false);

            if(evvLayout.getHeight() <= 90 && evvLayout.getLineCount() == 1) {
                if(evvLayout.getLineWidth(0) < 400) {
                    break;
                }
            }
        }

        try {
            // The first label is placed at x 3, y 801 and starts the first row.
            JSONObject data = draw_solat_type(evvLayout, "Tahajjud", language_obj, canvas, myPaint, 801, font_size, 3);
            param_object.put("tahajud", data);
            h = data.optInt("h");
            // The next label starts 2 px past this label's right edge, measured as line width plus
            // left offset plus 1.
            x = (int)evvLayout.getLineWidth(0) + 1 + (int)evvLayout.getLineLeft(0) + 2;
            y = 801;

            float widthAvail = bm.getWidth() - x;

            // not enough room left on this row: wrap to the next one
            if(widthAvail < 160) {
                // A new row starts at x 1 and below the tallest label of the previous row, with a
                // 10 px gap.
                x = 1;
                y = y + h + 10;
                widthAvail = bm.getWidth() - x;
            }
            evvText = get_language(language_obj, "Sahur", true).toUpperCase();

            // Later labels must also be narrower than the width left on the current row, not only
            // narrower than 400 px.
            for(float font_counter = 56.0F; font_counter >= 6.0F; font_counter -= 0.5F) {
                evvPaint.setTextSize(font_counter);
                evvPaint.setShadowLayer(5, 2, 2, Color.rgb(15, 15, 15));
                evvLayout = new StaticLayout(evvText, evvPaint, packageWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F,
                        0.0F, false);

                if(evvLayout.getHeight() <= 90 && evvLayout.getLineCount() == 1) {
                    if(evvLayout.getLineWidth(0) < widthAvail) {
                        break;
                    }
                }
            }

            data = draw_solat_type(evvLayout, "Sahur", language_obj, canvas, myPaint, y, font_size, x + 2);
            param_object.put("sahur", data);

            // x equals 1 only right after a wrap, so h restarts from the first label of a new row;
            // otherwise h keeps the tallest height seen in the row. For example, heights 40 and
            // then 55 in one row leave h at 55.
            if(x == 1) {
                h = data.optInt("h");
            }
            else if(data.optInt("h") > h) {
                h = data.optInt("h");
            }

            // Advances past the label just drawn, then the same 160 px test decides whether the
            // next label wraps.
            x = x + (int)evvLayout.getLineWidth(0) + (int)evvLayout.getLineLeft(0) + 2;
            widthAvail = bm.getWidth() - x;
            if(widthAvail < 160) {
                x = 1;
                y = y + h + 10;
                widthAvail = bm.getWidth() - x;
            }
            evvText = get_language(language_obj, "Imsak", true).toUpperCase();

            for(float font_counter = 56.0F; font_counter >= 6.0F; font_counter -= 0.5F) {
                evvPaint.setTextSize(font_counter);
                evvPaint.setShadowLayer(5, 2, 2, Color.rgb(15, 15, 15));
                evvLayout = new StaticLayout(evvText, evvPaint, packageWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F,
                        0.0F, false);

                if(evvLayout.getHeight() <= 90 && evvLayout.getLineCount() == 1) {
                    if(evvLayout.getLineWidth(0) < widthAvail) {
                        break;
                    }
                }
            }

            // Each label's JSON entry is stored under a fixed key that may differ from the label
            // text.
            data = draw_solat_type(evvLayout, "Imsak", language_obj, canvas, myPaint, y, font_size, x + 2);
            param_object.put("imsak", data);

            if(x == 1) {
                h = data.optInt("h");
            }
            else if (data.optInt("h") > h) {
                h = data.optInt("h");
            }

            x = x + (int)evvLayout.getLineWidth(0) + (int)evvLayout.getLineLeft(0) + 2;
            widthAvail = bm.getWidth() - x;
            if(widthAvail < 160) {
                x = 1;
                y = y + h + 10;
                widthAvail = bm.getWidth() - x;
            }
            evvText = get_language(language_obj, "Subuh", true).toUpperCase();

            for(float font_counter = 56.0F; font_counter >= 6.0F; font_counter -= 0.5F) {
                evvPaint.setTextSize(font_counter);
                evvPaint.setShadowLayer(5, 2, 2, Color.rgb(15, 15, 15));
                evvLayout = new StaticLayout(evvText, evvPaint, packageWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F,
                        0.0F, false);

                if(evvLayout.getHeight() <= 90 && evvLayout.getLineCount() == 1) {
                    if(evvLayout.getLineWidth(0) < widthAvail) {
                        break;
                    }
                }
            }

            data = draw_solat_type(evvLayout, "Subuh", language_obj, canvas, myPaint, y, font_size, x + 2);
            // The Subuh label is stored under "fajr".
            param_object.put("fajr", data);

            if(x == 1) {
                h = data.optInt("h");
            }
            else if(data.optInt("h") > h) {
                h = data.optInt("h");
            }

            x = x + (int)evvLayout.getLineWidth(0) + (int)evvLayout.getLineLeft(0) + 2;
            widthAvail = bm.getWidth() - x;
            if(widthAvail < 160) {
                x = 1;
                y = y + h + 10;
                widthAvail = bm.getWidth() - x;
            }
            evvText = get_language(language_obj, "Syuruk", true).toUpperCase();

            for(float font_counter = 56.0F; font_counter >= 6.0F; font_counter -= 0.5F) {
                evvPaint.setTextSize(font_counter);
                evvPaint.setShadowLayer(5, 2, 2, Color.rgb(15, 15, 15));
                evvLayout = new StaticLayout(evvText, evvPaint, packageWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F,
                        0.0F, false);

                if(evvLayout.getHeight() <= 90 && evvLayout.getLineCount() == 1) {
                    if(evvLayout.getLineWidth(0) < widthAvail) {
                        break;
                    }
                }
            }

            data = draw_solat_type(evvLayout, "Syuruk", language_obj, canvas, myPaint, y, font_size, x + 2);
            param_object.put("syuruk", data);

            if(x == 1) {
                h = data.optInt("h");
            }
            else if(data.optInt("h") > h) {
                h = data.optInt("h");
            }

            x = x + (int)evvLayout.getLineWidth(0) + (int)evvLayout.getLineLeft(0) + 2;
            widthAvail = bm.getWidth() - x;
            if(widthAvail < 160) {
                x = 1;
                y = y + h + 10;
                widthAvail = bm.getWidth() - x;
            }
            evvText = get_language(language_obj, "Dhuha", true).toUpperCase();

            for(float font_counter = 56.0F; font_counter >= 6.0F; font_counter -= 0.5F) {
                evvPaint.setTextSize(font_counter);
                evvPaint.setShadowLayer(5, 2, 2, Color.rgb(15, 15, 15));
                evvLayout = new StaticLayout(evvText, evvPaint, packageWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F,
                        0.0F, false);

                if(evvLayout.getHeight() <= 90 && evvLayout.getLineCount() == 1) {
                    if(evvLayout.getLineWidth(0) < widthAvail) {
                        break;
                    }
                }
            }

            data = draw_solat_type(evvLayout, "Dhuha", language_obj, canvas, myPaint, y, font_size, x + 2);
            // Every block repeats the pattern: translate, fit, draw, record, track row height,
            // advance, wrap.
            param_object.put("dhuha", data);

            if(x == 1) {
                h = data.optInt("h");
            }
            else if(data.optInt("h") > h) {
                h = data.optInt("h");
            }

            x = x + (int)evvLayout.getLineWidth(0) + (int)evvLayout.getLineLeft(0) + 2;
            widthAvail = bm.getWidth() - x;
            if(widthAvail < 160) {
                x = 1;
                y = y + h + 10;
                widthAvail = bm.getWidth() - x;
            }
            evvText = get_language(language_obj, "Zohor", true).toUpperCase();

            for(float font_counter = 56.0F; font_counter >= 6.0F; font_counter -= 0.5F) {
                evvPaint.setTextSize(font_counter);
                evvPaint.setShadowLayer(5, 2, 2, Color.rgb(15, 15, 15));
                evvLayout = new StaticLayout(evvText, evvPaint, packageWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F,
                        0.0F, false);

                if(evvLayout.getHeight() <= 90 && evvLayout.getLineCount() == 1) {
                    if(evvLayout.getLineWidth(0) < widthAvail) {
                        break;
                    }
                }
            }

            data = draw_solat_type(evvLayout, "Zohor", language_obj, canvas, myPaint, y, font_size, x + 2);
            param_object.put("zohor", data);

            if(x == 1) {
                h = data.optInt("h");
            }
            else if (data.optInt("h") > h) {
                h = data.optInt("h");
            }

            x = x + (int)evvLayout.getLineWidth(0) + (int)evvLayout.getLineLeft(0) + 2;
            widthAvail = bm.getWidth() - x;
            if(widthAvail < 160) {
                x = 1;
                y = y + h + 10;
                widthAvail = bm.getWidth() - x;
            }
            evvText = get_language(language_obj, "Asar", true).toUpperCase();

            for(float font_counter = 56.0F; font_counter >= 6.0F; font_counter -= 0.5F) {
                evvPaint.setTextSize(font_counter);
                evvPaint.setShadowLayer(5, 2, 2, Color.rgb(15, 15, 15));
                evvLayout = new StaticLayout(evvText, evvPaint, packageWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F,
                        0.0F, false);

                if(evvLayout.getHeight() <= 90 && evvLayout.getLineCount() == 1) {
                    if(evvLayout.getLineWidth(0) < widthAvail) {
                        break;
                    }
                }
            }

            data = draw_solat_type(evvLayout, "Asar", language_obj, canvas, myPaint, y, font_size, x + 2);
            param_object.put("asar", data);

            if(x == 1) {
                h = data.optInt("h");
            }
            else if(data.optInt("h") > h) {
                h = data.optInt("h");
            }

            x = x + (int)evvLayout.getLineWidth(0) + (int)evvLayout.getLineLeft(0) + 2;
            widthAvail = bm.getWidth() - x;
            if(widthAvail < 160) {
                x = 1;
                y = y + h + 10;
                widthAvail = bm.getWidth() - x;
            }
            evvText = get_language(language_obj, "Maghrib", true).toUpperCase();

            for(float font_counter = 56.0F; font_counter >= 6.0F; font_counter -= 0.5F) {
                evvPaint.setTextSize(font_counter);
                evvPaint.setShadowLayer(5, 2, 2, Color.rgb(15, 15, 15));
                evvLayout = new StaticLayout(evvText, evvPaint, packageWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F,
                        0.0F, false);

                if(evvLayout.getHeight() <= 90 && evvLayout.getLineCount() == 1) {
                    if(evvLayout.getLineWidth(0) < widthAvail) {
                        break;
                    }
                }
            }

            data = draw_solat_type(evvLayout, "Maghrib", language_obj, canvas, myPaint, y, font_size, x + 2);
            param_object.put("maghrib", data);

            if(x == 1) {
                h = data.optInt("h");
            }
            else if(data.optInt("h") > h) {
                h = data.optInt("h");
            }

            x = x + (int)evvLayout.getLineWidth(0) + (int)evvLayout.getLineLeft(0) + 2;
            widthAvail = bm.getWidth() - x;
            if(widthAvail < 160) {
                x = 1;
                y = y + h + 10;
                widthAvail = bm.getWidth() - x;
            }
            evvText = get_language(language_obj, "Isyak", true).toUpperCase();

            for(float font_counter = 56.0F; font_counter >= 6.0F; font_counter -= 0.5F) {
                evvPaint.setTextSize(font_counter);
                evvPaint.setShadowLayer(5, 2, 2, Color.rgb(15, 15, 15));
                evvLayout = new StaticLayout(evvText, evvPaint, packageWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F,
                        0.0F, false);

                if(evvLayout.getHeight() <= 90 && evvLayout.getLineCount() == 1) {
                    if(evvLayout.getLineWidth(0) < widthAvail) {
                        break;
                    }
                }
            }

            data = draw_solat_type(evvLayout, "Isyak", language_obj, canvas, myPaint, y, font_size, x + 2);
            param_object.put("isyak", data);

            if(x == 1) {
                h = data.optInt("h");
            }
            else if(data.optInt("h") > h) {
                h = data.optInt("h");
            }

            x = x + (int)evvLayout.getLineWidth(0) + (int)evvLayout.getLineLeft(0) + 2;
            widthAvail = bm.getWidth() - x;
            if(widthAvail < 160) {
                x = 1;
                y = y + h + 10;
                widthAvail = bm.getWidth() - x;
            }
            evvText = get_language(language_obj, "Jumaat", true).toUpperCase();

            for(float font_counter = 56.0F; font_counter >= 6.0F; font_counter -= 0.5F) {
                evvPaint.setTextSize(font_counter);
                evvPaint.setShadowLayer(5, 2, 2, Color.rgb(15, 15, 15));
                evvLayout = new StaticLayout(evvText, evvPaint, packageWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F,
                        0.0F, false);

                if(evvLayout.getHeight() <= 90 && evvLayout.getLineCount() == 1) {
                    if(evvLayout.getLineWidth(0) < widthAvail) {
                        break;
                    }
                }
            }

            data = draw_solat_type(evvLayout, "Jumaat", language_obj, canvas, myPaint, y, font_size, x + 2);
            param_object.put("jumaat", data);

            if(x == 1) {
                h = data.optInt("h");
            }
            else if(data.optInt("h") > h) {
                h = data.optInt("h");
            }

            x = x + (int)evvLayout.getLineWidth(0) + (int)evvLayout.getLineLeft(0) + 2;
            widthAvail = bm.getWidth() - x;
            if(widthAvail < 160) {
                x = 1;
                y = y + h + 10;
                widthAvail = bm.getWidth() - x;
            }
            // "03:45" is measured and drawn as a sample time so that the width a time string needs
            // is known; it is recorded as "solat_time".
            evvText = get_language(language_obj, "03:45", true).toUpperCase();

            for(float font_counter = 56.0F; font_counter >= 6.0F; font_counter -= 0.5F) {
                evvPaint.setTextSize(font_counter);
                evvPaint.setShadowLayer(5, 2, 2, Color.rgb(15, 15, 15));
                evvLayout = new StaticLayout(evvText, evvPaint, packageWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F,
                        0.0F, false);

                if(evvLayout.getHeight() <= 90 && evvLayout.getLineCount() == 1) {
                    if(evvLayout.getLineWidth(0) < widthAvail) {
                        break;
                    }
                }
            }

            data = draw_solat_type(evvLayout, "03:45", language_obj, canvas, myPaint, y, font_size, x + 2);
            // A JSONException from any put ends the drawing, and the labels recorded so far are
            // still saved below.
            param_object.put("solat_time", data);
        }
        catch (JSONException e) { }

        // Later code can read the placement map from the "draw_param" meta value.
        mOpenHelper.save_meta_data("language", "draw_param", param_object.toString());

        File file = BravivexApplication.get_external_path();

        // The PNG is written only when the external directory already exists; write errors are
        // ignored.
        if(file.exists()) {
            if(!file.exists()) {
                if (!file.exists()) {
                    file.mkdir();
                }
            }

            File imgFile = new File(file, "imp_images.png");
            FileOutputStream out;

            try {
                out = new FileOutputStream(imgFile);
                // Quality 100 is ignored by PNG, which is lossless.
                bm.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
            } catch (IOException ex) { }
        }
    }


    /**
     * Logs a base64 SHA digest of each signing certificate of this package; lookup or digest
     * errors are ignored.
     */
    private void facebookHashKey() {

        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String keyHash = OBase64.encodeToString(md.digest(),0);
                System.out.println("Print the hashKey for Facebook :"+ keyHash);
                Log.d("KeyHash:", keyHash);
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
        }
    }

    /**
     * Switches the front end to mode 1, resets its scroll counter and runs server action 16; the
     * page argument is not read.
     */
    public void fetchTimelineAsync(int page) {
        myCafeFront.mode = 1;
        myCafeFront.tcount_scroll = 0;
        myCafeFront.do_server_action(16, null, null);
    }


    /**
     * Restarts the app. It schedules the launcher intent on an RTC alarm one second ahead, then
     * kills the process with System.exit(0). FLAG_CANCEL_CURRENT replaces any earlier pending
     * intent with id 223344.
     */
    public void doRestart() {
        try {
            PackageManager pm = getPackageManager();
            if (pm != null) {
                //fetch the package manager so we can get the default launch activity
                Intent mStartActivity = pm.getLaunchIntentForPackage(getPackageName());
                if (mStartActivity != null) {
                    mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    //create a pending intent so the application is restarted after System.exit(0) was called.
                    // We use an AlarmManager to call this intent in 1 second

                    int mPendingIntentId = 223344;
                    PendingIntent mPendingIntent = PendingIntent.getActivity(this, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, mPendingIntent);
                    //kill the application
                    System.exit(0);
                } else {
                    Log.e("mainActivity", "Was not able to restart application, mStartActivity null");
                }
            } else {
                Log.e("mainActivity", "Was not able to restart application, PM null");
            }
        } catch (Exception ex) {
            Log.e("mainActivity", "Was not able to restart application");
        }
    }

    private String solat_svr = "https://www.solat-server.example/";

    /**
     * Binds the toolbar, drawer, bottom shortcuts and floating button, then constructs MyCafeFront
     * with the current userid. It ends by starting location updates or the location disclosure,
     * and by checking notification-policy access.
     */
    void setLoginState() {
        //setup facebook

        facebookHashKey();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar starts hidden; message 7777 or an ad callback shows it again.
        getSupportActionBar().hide();

        findViewById(R.id.more_layer).setVisibility(View.GONE);
        findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.more_layer).setVisibility(View.GONE);
            }
        });

        // Logs the user out. It clears activation, the point value and purchase state, the login
        // and link flags, the default venue and the stored profile link, then restarts the app.
        findViewById(R.id.logout_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder alertadd_order = new AlertDialog.Builder(MainActivity.this);

                alertadd_order.setMessage("Log Out?");
                alertadd_order.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dlg, int sumthin) {
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                        SharedPreferences.Editor edit = sharedPreferences.edit();

                        edit.putInt( "activate", 0);

                        // The point key is indirect: "point_value_section" names it, normally
                        // "point_val", and that key is reset to 0.
                        edit.putFloat(sharedPreferences.getString("point_value_section", "point_val"), (float) (0.0));

                        mOpenHelper.updateActivateOk("NO");
                        mOpenHelper.save_meta_data("inapp", "purchased", "");

                        boolean fb_login = sharedPreferences.getBoolean("FACEBOOK", false);
                        // The stored id under "user_id_1" is cleared only for accounts that logged
                        // in through the linked social account flag.
                        if (fb_login) {
                            edit.putString("user_id_1", "");
                        }

                        edit.putBoolean("LOGIN_OK", false);
                        edit.putBoolean("FACEBOOK_LINK", false);
                        edit.putBoolean("FACEBOOK", false);

                        // commit() writes synchronously, so the logged-out state is on disk
                        // before the restart below ends the process.
                        edit.commit();

                        mOpenHelper.save_meta_data("venue", "default", "");
                        // Removes the link to the cached profile image for this user, so
                        // load_profile falls back to the "profile_url" preference.
                        mOpenHelper.save_meta_data("link_file", userid+"_profile", "");
                        mOpenHelper.save_meta_data("profile", "user_id", "");

                        doRestart();
                    }
                });
                alertadd_order.setNegativeButton("No", null);

                alertadd_order.show();
            }
        });

        fab = (FloatingActionButton) findViewById(R.id.fab);
        // The button starts hidden; the front end decides when to show it.
        fab.hide();

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logged in: reload the prayer time table from the server
                if (myCafeFront.login_ok) {
                    myCafeFront.load_table();
                    myCafeFront.proceed = true;
                    myCafeFront.mRenderer.action_ball_visible = false;
                    myCafeFront.TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.VISIBLE);

                    // 0x10 is server action 16, the same refresh that messages 44 to 46 and 346
                    // start.
                    myCafeFront.do_svr_action(0x10, null,null,true);
                    fab.setVisibility(View.GONE);
                } else {
                    //Login Menu Refresh

                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    // Its handler is mUpdateHandler, so validation results come back through
                    // activity_handleMessage.
                    loginProcedure = new LoginProcedure(MainActivity.this, mOpenHelper.get_nearby_svr(), "apps");
                    loginProcedure.mHandler = mUpdateHandler;

                    loginbut = (Button) login_view.findViewById(R.id.sign_in_button);
                    loginbut.setTag(login_view);
                    loginbut.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Disabled so a second tap cannot send a second validation; a failed
                            // login re-enables it in message 44.
                            loginbut.setEnabled(false);
                            EditText mEmailView = (EditText) findViewById(R.id.email);
                            mPasswordView = (EditText) findViewById(R.id.password);
                            View vw = ((View) v.getTag());
                            vw.findViewById(R.id.login_status).setVisibility(View.VISIBLE);
                            vw.findViewById(R.id.login_form).setVisibility(View.GONE);
                            loginProcedure.validate_identity(mEmailView.getText().toString(), mPasswordView.getText().toString());
                        }
                    });

                    final Button b_register = (Button) login_view.findViewById(R.id.register_button);
                    b_register.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent signup = new Intent("android.intent.action.VIEW");
                            // Registration happens on the website in the browser, not inside the
                            // app.
                            signup.setData(Uri.parse(solat_svr + "apps" + "/wp-login.php?action=register"));
                            startActivity(signup);
                        }
                    });
                }
            }
        });

        NavigationView nav = (NavigationView) findViewById(R.id.nav_view);
        View headerView = nav.getHeaderView(0);
        // Logged-in users get their profile shown and the header image opens settings; logged-out
        // users get the signup flow instead.
        if (login_ok) {

            load_profile();

            ImageView profile_img = (ImageView) headerView.findViewById(R.id.imageView);
            profile_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent mMain = new Intent(MainActivity.this, SettingActivity.class);
                    mMain.putExtra("userid", userid);
                    mMain.putExtra("waktu_solat", true);
                    startActivity(mMain);
                }
            });
        } else {
            ImageView profile_img = (ImageView) headerView.findViewById(R.id.imageView);

            profile_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Code 111 is the code activity_handleMessage uses to open SignUpActivity.
                    myCafeFront.send_message(111, 0, null);
                }
            });
        }

        Log.d("mainActivity","enable_auto_nearby setting");

        SwitchCompat enable_near_venue = (SwitchCompat) headerView.findViewById(R.id.enable_auto_nearby);
        // The initial state comes from auto_nearby_venue, and each change is written straight back
        // to preferences.
        enable_near_venue.setChecked(auto_nearby_venue);
        enable_near_venue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton b, boolean itisChecked) {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);

                SharedPreferences.Editor lPrefsedit = settings.edit();
                lPrefsedit.putBoolean("auto_nearby_venue", itisChecked);
                lPrefsedit.apply();
                if (itisChecked) {
                    Log.d("WS", "auto_nearby_venue=true");
                } else {
                    Log.d("WS", "auto_nearby_venue=false");
                }
            }
        });

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer,toolbar, R.string.navigation_drawer_open,R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Aligns the toolbar icon with the drawer's current open or closed state.
        toggle.syncState();

        nav.setNavigationItemSelectedListener(this);

        // ll_home is reused: this first binding goes to the masjid shortcut, and the next one
        // replaces the field with the home view while this listener stays attached to its own
        // view.
        ll_home = (LinearLayout) findViewById(R.id.masjid_id);
        ll_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent mMain = new Intent(MainActivity.this, BookmarkActivity.class);
                mMain.putExtra("userid", userid);
                mMain.putExtra("profile_id", userid);
                mMain.putExtra("mode", 1);
                startActivity(mMain);
            }
        });

        ll_home = (LinearLayout) findViewById(R.id.home_id);
        ll_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent mMain = new Intent(MainActivity.this, NotificationActivity.class);
                mMain.putExtra("userid", userid);
                startActivity(mMain);
                TextView notify_display = (TextView) findViewById(R.id.notify_display);
                notify_display.setVisibility(View.GONE);

                // Clears the launcher badge and the stored "BADGE" count after notifications are
                // opened.
                setBadge(MainActivity.this, 0);

            }
        });
        ll_news = (LinearLayout) findViewById(R.id.news_id);
        curll = ll_news;
        ll_news.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ll_news!=curll) {

                    curll=ll_news;
                }
                Intent mMain = new Intent(MainActivity.this, FindActivity.class);
                mMain.putExtra("userid", userid);
                mMain.putExtra("search_venue", true);
                startActivity(mMain);


            }
        });

        ll_myvenue = (LinearLayout) findViewById(R.id.myvenue_id);
        ll_myvenue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ll_myvenue!=curll) {
                    curll=ll_myvenue;
                }
                Intent mMain = new Intent(MainActivity.this, QuranicSuraListActivity.class);
                mMain.putExtra("userid", userid);
                startActivity(mMain);
            }
        });

        ll_nearby = (LinearLayout) findViewById(R.id.more_id);
        curll = ll_nearby;

        ll_nearby.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ll_nearby!=curll) {
                    curll=ll_nearby;
                }
                Intent mMain = new Intent(MainActivity.this, SettingActivity.class);
                mMain.putExtra("userid", userid);
                mMain.putExtra("waktu_solat", true);
                // Request 9000 has no case in onActivityResult, so the settings result is ignored.
                startActivityForResult(mMain, 9000);
            }
        });

        ((TextView) findViewById(R.id.notify_display)).setVisibility(View.GONE);


        int widthPixels = getResources().getDisplayMetrics().widthPixels;

        // MyCafeFront is built over the whole content view with the current userid and screen
        // width, and it posts its messages to mUpdateHandler.
        myCafeFront = new MyCafeFront(this, findViewById(android.R.id.content),"", userid, mOpenHelper.get_nearby_svr(),true,widthPixels,mUpdateHandler,false);

        // The renderer gets the same user id and back-references to the front end and the handler
        // so it can post messages itself.
        myCafeFront.mRenderer.userId = userid;

        myCafeFront.mRenderer.myCafeFront = myCafeFront;
        myCafeFront.mRenderer.mUpdateHandler = mUpdateHandler;

        String uniqueId = myCafeFront.getUniqueID();
        // The front end's unique id is stored in the meta table on every start.
        mOpenHelper.save_meta_data("device", "unique", (uniqueId));

        String lsFirstTime = settings.getInt("FIRST_TIME", 0) + "";
        // Only before the first completed location setup: if both GPS and network providers are
        // off, the user is offered the location settings.
        if (lsFirstTime.equals("0")) {

            LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
            boolean gps_enabled = false;
            boolean network_enabled = false;

            try {
                // isProviderEnabled is wrapped in try blocks; a failure counts as disabled.
                gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception ex) {
            }

            try {
                network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception ex) {
            }
            if (!gps_enabled && !network_enabled) {
                // notify user

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                String dlg_text = this.getResources().getString(R.string.gps_network_not_enabled);
                builder.setMessage(dlg_text);
                String dlg_open_location = this.getResources().getString(R.string.open_location_settings);

                builder.setPositiveButton(dlg_open_location, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent callGPSSettingIntent = new Intent(
                                android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(callGPSSettingIntent);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
            }
        }

        // When the front end renders with OpenGL, the display-settings drawer item is hidden.
        if (myCafeFront.opengl) {
            Menu menu = nav.getMenu();
            MenuItem opengl_param1 = menu.findItem(R.id.nav_display_set);
            opengl_param1.setVisible(false);
        }

        // Location updates need Play services. Without location permission the disclosure is shown
        // instead of starting updates.
        if (checkGooglePlayServices(this)) {

            // Initialize location search.
            if (checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                Log.i("mainActivity", "ACCESS_FINE_LOCATION NOT GRANTED");
                prominentLocationDisclosure();
            }else{
                startLocationUpdates();
            }
        }
        CheckNotificationPolicyAccess(false);
    }

    /**
     * Returns false only when auto-silent is on, location is granted and notification-policy
     * access is missing; in every other case it returns true. As a side effect it moves the
     * "appoverlay" state from "0" to "1". With dontShow true the dialog is suppressed, which is
     * how onResume calls it.
     */
    boolean CheckNotificationPolicyAccess(boolean dontShow){
        if( prefAutoRingerSilent ==true ) {

            Log.d("autosilent","true");
            if (mOpenHelper.get_meta_data("appoverlay","requested","0").equals("0")){
                mOpenHelper.save_meta_data("appoverlay","requested","1");
            }

            if (checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                if (!notificationManager.isNotificationPolicyAccessGranted()) {

                    if(!dontShow)
                        policyAccessSetting();

                    return false;
                }else {
                    Log.d("autosilent","isNotificationPolicyAccessGranted already granted");
                }
            }
        }else {
            Log.d("autosilent","false");
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Opens the screen for the chosen drawer item and passes the current userid. Whatever the
     * item, a one-in-five chance then opens the rating screen until a rating is recorded, and the
     * drawer is closed.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_qibla) {
            Intent mMain = new Intent(MainActivity.this, AktifQibla.class);
            mMain.putExtra("userid", userid);
            startActivity(mMain);
        } else if (id == R.id.nav_solat_time_list) {
            Intent mMain = new Intent(MainActivity.this, SolatTimeList.class);
            mMain.putExtra("userid", userid);
            startActivity(mMain);
        } else if (id == R.id.nav_location_set) {
            Intent mMain = new Intent(MainActivity.this, Themes.class);
            mMain.putExtra("userid", userid);
            // Request 6000 refreshes the location when Themes returns OK.
            startActivityForResult(mMain, 6000);
        } else if (id == R.id.nav_display_set) {
            Intent mMain = new Intent(MainActivity.this, DisplaySetting.class);
            mMain.putExtra("userid", userid);
            startActivity(mMain);
        } else if (id == R.id.nav_prayer_time_set) {
            Intent mMain = new Intent(MainActivity.this, QuickSetting.class);
            mMain.putExtra("userid", userid);
            startActivity(mMain);
        } else if (id == R.id.nav_notification_set) {
            Intent mMain = new Intent(MainActivity.this, NotificationOptions.class);
            mMain.putExtra("userid", userid);
            startActivity(mMain);
        }else if (id == R.id.eula_view) {
            startActivity(new Intent(MainActivity.this, EULAActivity.class));

        } else if (id == R.id.nav_advance_set) {
            Intent mMain = new Intent(MainActivity.this, NotificationSettings.class);
            mMain.putExtra("userid", userid);
            startActivity(mMain);
        } else if (id == R.id.nav_nearby_venue) {
            Intent mMain = new Intent(MainActivity.this, NearbyActivity.class);
            mMain.putExtra("userid", userid);
            startActivity(mMain);

        } else if (id == R.id.set_profile) {

            if (login_ok) {

                Intent mMain = new Intent(MainActivity.this, SettingActivity.class);
                mMain.putExtra("userid", userid);
                mMain.putExtra("waktu_solat", true);
                startActivity(mMain);
            } else {
                myCafeFront.send_message(111, 0, null);
            }
        } else if (id == R.id.nav_auto_silent_set ) {
            Intent mMain = new Intent(MainActivity.this, RingeModeSilent.class);
            mMain.putExtra("userid", userid);
            startActivity(mMain);
        } else if (id == R.id.nav_update_location) {
            // Clears the "notify"/"solat" meta value before asking for a fresh location.
            mOpenHelper.save_meta_data("notify", "solat", "");

            getLocationUpdate();
        } else if (id == R.id.set_silent_mode ) {
             myCafeFront.manualSilentMode();
        }else if (id == R.id.nav_report_error ) {

            LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
            boolean gps_enabled = false;
            boolean network_enabled = false;

            try {
                gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception ex) {
            }

            try {
                network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception ex) {
            }
            // Errors are reported only when at least one location provider is on; otherwise the
            // user is sent to the location settings with request 3.
            if (!gps_enabled && !network_enabled) {
                // notify user

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                String dlg_text = this.getResources().getString(R.string.gps_network_not_enabled);
                builder.setMessage(dlg_text);
                String dlg_open_location = this.getResources().getString(R.string.open_location_settings);

                builder.setPositiveButton(dlg_open_location, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent callGPSSettingIntent = new Intent(
                                android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(callGPSSettingIntent, 3);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
            } else {
                myCafeFront.reportSolat_errors();
            }
        }

        // Occasionally ask for a rating until one has been given
        if ((!brated)) {
            Random rn = new Random();
            // nextInt(5) + 1 gives 1 to 5, so the value 3 comes up about one time in five.
            int rf = rn.nextInt(5) + 1;
            if (rf == 3) {

                Intent mMain = new Intent(MainActivity.this, RegistrationRating.class);
                mMain.putExtra("userid", userid);
                mMain.putExtra("deviceid", myCafeFront.UniqueID);

                // The answer returns as request 5002 with a MODE extra.
                startActivityForResult(mMain, 5002);
            }
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }


/**
 * Fills the drawer header. The image source is the "profile_url" preference, replaced by the
 * cached local file registered under "<userid>_profile" when that file exists. It returns early
 * when neither source gives a path. Email and nickname stored as "0" are shown as blank.
 */
private void load_profile(){
        String profileImg = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getString("profile_url", "");
        DatabaseHandler mOpenHelper = BravivexApplication.getHelper(this);
        File dir = BravivexApplication.get_external_path();

        String lc_filename = mOpenHelper.get_link_file_by_id(userid+"_profile");

        if (!lc_filename.isEmpty()) {
            File localProfile = new File(dir, lc_filename);
            if (localProfile.exists()) {
                profileImg = localProfile.getAbsolutePath();
            }
        }
        // Without an image source the email and name are not refreshed either.
        if (profileImg.isEmpty()) return;

        NavigationView nav = (NavigationView) findViewById(R.id.nav_view);
        View headerView = nav.getHeaderView(0);


        AQuery androidAQuery = new AQuery(headerView);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);

        String user_email = prefs.getString("user_email", "");

        if (user_email.equals("0")) user_email = "";
        String display_name = prefs.getString("nickname", "");

        if (display_name.equals("0")) display_name = "";

        androidAQuery.id(R.id.textView).text(user_email);
        androidAQuery.id(R.id.display_name).text(display_name);


        BitmapAjaxCallback mImage = new BitmapAjaxCallback() {
            @Override
            public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {

                if (bm != null)
                    iv.setImageBitmap(GLClockDesign.getCirclularBitmap(bm, 150));
            }
        };
        // animation(-1) and ratio(1) configure the AQuery request with that library's own values
        // for animation and a square aspect.
        mImage.url(profileImg).animation(-1).ratio(1);
        androidAQuery.id(R.id.imageView).image(mImage);

    }

    /**
     * Always returns true. Without location permission it only shows the disclosure; with it, it
     * runs the throttled fetch.
     */
    private boolean getLocationUpdate(){

        Log.e("mainActivity", "SDK_INT >= 23");


        if (checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            prominentLocationDisclosure();
        else {
            Log.d("mainActivity","ACCESS_FINE_LOCATION GRANTED");
            continueGetLocation();
        }
        return true;
    }

  /**
   * Fetches the last known location at most once every 30 seconds and hands it to ActifLocation.
   * It also starts the first nearby-venue load when setup has never finished.
   */
  private void continueGetLocation() {
    long wait_notify;
    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
    long nm = System.currentTimeMillis();
    // WaitNotification2 holds the earliest time of the next allowed fetch in milliseconds. A
    // missing key defaults to now and gives 0. A stored value 12000 ms ahead gives 12, and the
    // user is told to wait 12 seconds.
    wait_notify = (Long.parseLong(sharedPref.getString("WaitNotification2", String.valueOf(nm))) - nm) / 1000;
    if (wait_notify > 0) {
      // A wait longer than 30 seconds is reset to 30 and the stored time is rewritten, for example
      // after the clock was moved back.
      if (wait_notify > 30){
        wait_notify = 30;
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("WaitNotification2",String.valueOf(nm+(wait_notify*1000)));
        editor.apply();
      }
      myCafeFront.showMsg("Please wait " + String.valueOf(wait_notify) + " seconds");
      return;
    }
    {
      SharedPreferences.Editor editor = sharedPref.edit();
      // The next fetch is allowed 30 seconds from now.
      editor.putString("WaitNotification2", String.valueOf(nm + 30000));
      editor.apply();
    }

    Log.d("mainActivity", "startTracking");
    if (getApplicationContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
    {
      FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getApplicationContext());
      // getLastLocation returns a cached fix without asking for a new one.
      Task<Location> task = mFusedLocationClient.getLastLocation();
      task.addOnCompleteListener(new OnCompleteListener<Location>() {
        @Override
        public void onComplete(@NonNull Task<Location> task) {
          Calendar calendar = Calendar.getInstance();
          AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
          calendar.setTimeInMillis(System.currentTimeMillis());
          calendar.add(Calendar.SECOND, 5);
          Intent intent = new Intent(getApplicationContext(), LocationReceiver.class);
          PendingIntent pendingIntent;
          // Cancels any pending LocationReceiver broadcast with request id 2001 so that it does
          // not also fire.
          pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 2001, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
          am.cancel(pendingIntent);

          Intent in;
          in = new Intent(getApplicationContext(), LocationReceiver.class);

          // getLastLocation may complete with a null result when there is no cached fix, or fail
          // when the location API is not available; then the intent carries no lat or lng extras
          // and only the force flags are set.
          Location mCurrentLocation = task.isSuccessful() ? task.getResult() : null;
          if (mCurrentLocation != null) {
            Log.d("mainActivity", "l:" + mCurrentLocation.getLatitude() + " g:" + mCurrentLocation.getLongitude());

          {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = sharedPref.edit();
            // Saved as strings under "LAT" and "LONG", separate from the float "lat" and "lng"
            // keys that the location callback writes.
            editor.putString("LAT", String.valueOf(mCurrentLocation.getLatitude()));
            editor.putString("LONG", String.valueOf(mCurrentLocation.getLongitude()));
            editor.apply();
            in.putExtra("lat", mCurrentLocation.getLatitude());
            in.putExtra("lng", mCurrentLocation.getLongitude());
          }

          }
          // Both force flags are always set, so ActifLocation runs even without coordinates.
          in.putExtra("force_update", true);
          in.putExtra("force_config", true);
          new ActifLocation(MainActivity.this, in, false, "continueLocation");
        }
      });
    }
    // Runs straight away, without waiting for the location task.
    if (myCafeFront != null){
      myCafeFront.showMsg("Please wait ...");

      // Runs server action 31 at most once per front-end instance, and only before the first
      // completed setup.
      if (!myCafeFront.nearby_load) {
        sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        myCafeFront.first_time = sharedPref.getInt("FIRST_TIME", 0);
        if (myCafeFront.first_time == 0) {
          myCafeFront.nearby_load = true;
          if (!myCafeFront.do_svr_action(1 + 30, null, null, true)) {
            showMsg("process busy!");
          }
        }
      }
    }
  }
  /**
   * Copies the bundled asset quran.db to the app's "actif_quran" database path unless that file
   * already exists. Any failure is swallowed, and both streams are closed in finally.
   */
  public  void installDatabaseFromAssets(Context context) {
    InputStream myInput = null;
    OutputStream myOutput = null;
    try {
      String outFileName = context.getDatabasePath("actif_quran").getPath();
      File f = new File(outFileName);
      if(f.exists()) {
        return;
      }
      myInput = context.getAssets().open("quran.db");
      if (myInput != null) {
        myOutput = new FileOutputStream(f);
        // Copies in 1024-byte chunks until read returns -1.
        byte[] buffer = new byte[1024];
        int length;
        while ((length = myInput.read(buffer)) > 0) {
          myOutput.write(buffer, 0, length);
        }
      }
    } catch (Exception e){
    }
    finally {
      try {
        if (myOutput != null) {
          myOutput.close();
          myOutput = null;
        }
        if (myInput != null) {
          myInput.close();
          myInput = null;
        }
      }
      catch (Exception e){}
    }
  }

  /**
   * Continues the start-up permission chain. Code 2 (location) starts updates, renders the clock
   * image and then asks for the camera. Code 4 (camera) continues with the throttled location
   * fetch and the clock image whether or not the camera was granted. Codes 1 and 3 do nothing.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    switch (requestCode) {
      case 1:
        break;
      case 2:
        // A denied or cancelled location request returns without further steps.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          startLocationUpdates();
          (new Thread(new GenOldSolatImageTask(mUpdateHandler))).start();

          if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 4);
            return;
          }

          Log.i("mainActivity", "ACCESS_FINE_LOCATION GRANTED");
        }
        return;
      case 3:
        break;
      case 4:
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED){
          continueGetLocation();
          (new Thread(new GenOldSolatImageTask(mUpdateHandler))).start();
        }
        else {
          continueGetLocation();
          (new Thread(new GenOldSolatImageTask(mUpdateHandler))).start();
        }
        return;
    }
  }

  protected void hideSoftKeyboard(EditText e) {
    // Setting input type 0 stops the field from calling the keyboard back before it is hidden.
    e.setInputType(0);
    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(e.getWindowToken(), 0);
  }

  /**
   * Builds a stable per-install id from ANDROID_ID. Its hash is the UUID's high 64 bits, and the
   * low 64 bits come from two constant string hashes, so the result changes only when ANDROID_ID
   * changes. Prefixing "" turns a null id into the text "null".
   */
  public static String getUniqueID(Context context) {
    final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

    final String androidId;

    androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(),
            android.provider.Settings.Secure.ANDROID_ID);

    UUID deviceUuid = new UUID(androidId.hashCode(), ((long) "00000".hashCode() << 32) | "XXXXX".hashCode());
    String deviceId = deviceUuid.toString();
    return deviceId;
  }
  /**
   * Static form of doRestart for callers without an activity; it fires the relaunch after 100 ms
   * and checks the context for null first.
   */
  public static void doRestart(Context c) {
    try {
      //check if the context is given
      if (c != null) {
        //fetch the packagemanager so we can get the default launch activity
        PackageManager pm = c.getPackageManager();
        if (pm != null) {
          //check if we got the default launch activity
          //(if not activity is null)
          Intent mStartActivity = pm.getLaunchIntentForPackage(
                  c.getPackageName());
          if (mStartActivity != null) {
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            //create a pending intent so the application is restarted after System.exit(0) was called.
            // We use an AlarmManager to call this intent in 100ms
            int mPendingIntentId = 223344;
            PendingIntent mPendingIntent = PendingIntent
                    .getActivity(c, mPendingIntentId, mStartActivity,
                            PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager mgr = (AlarmManager) c
                    .getSystemService(Context.ALARM_SERVICE);
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100,
                    mPendingIntent);
            //kill the application
            System.exit(0);
          } else {
            Log.e("mainActivity", "Was not able to restart application, mStartActivity null");
          }
        } else {
          Log.e("mainActivity", "Was not able to restart application, PM null");
        }
      } else {
        Log.e("mainActivity", "Was not able to restart application, Context null");
      }
    } catch (Exception ex) {
      Log.e("mainActivity", "Was not able to restart application");
    }
  }


  /**
   * Offers the draw-over-apps permission only when location is granted and overlays are not yet
   * allowed; the dialog appears after 2.5 seconds. In both branches "appoverlay" becomes "2", so
   * onCreate does not call this again until request 5469 succeeds and sets it back to "1".
   */
  public void checkPermission(){
    boolean bRequestOverlays = true;
    int bLocGranted = (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)?1:0;
    if (Settings.canDrawOverlays(this) || bLocGranted == 0) {
      bRequestOverlays = false;
    }

    if (bRequestOverlays) {
      CountDownTimer  count_down = new CountDownTimer(2500, 1000) { // adjust the milli seconds 1000 = 1second
        @Override
        public void onTick(long millisUntilFinished) {
          Log.d("mainActivity", "interval1");
        }

        @Override
        public void onFinish() {
          accessDrawOverlays();
        }
      };
      count_down.start();
      mOpenHelper.save_meta_data("appoverlay", "requested", "2");
    }
    else {
      mOpenHelper.save_meta_data("appoverlay", "requested", "2");
    }
  }

  /**
   * Routes each returned screen by request code. Codes 1 and 2 carry a picked or captured image.
   * Code 3 is the location settings screen. Code 5 is a cropped background. Other codes cover
   * venue, menu and event edits, login, the rating screen and the overlay permission.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case 1:
        if (resultCode == Activity.RESULT_OK) {
          // The gallery returns a content URI that is loaded like the camera file.
          Uri selectedImage = data.getData();
          handleImage(selectedImage);
        }
        break;
      case 2:
        if (resultCode == Activity.RESULT_OK) {
          // The camera writes into the file made by createImageFile, so its path comes from
          // mCurrentPhotoPath instead of the intent.
          File f = new File(mCurrentPhotoPath);
          handleImage(Uri.fromFile(f));
        }
        break;
      case 3:
        // After the location settings screen, the providers are checked again. If both are still
        // off the dialog reappears with request 3; otherwise the throttled fetch runs.
        if (resultCode == Activity.RESULT_OK){
          boolean isGpsProviderEnabled = false;
          boolean isNetworkProviderEnabled = false;
          LocationManager lm = (LocationManager) this.getSystemService(this.LOCATION_SERVICE);
          try {isGpsProviderEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);} catch(Exception e){};
          try {isNetworkProviderEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);} catch(Exception e) {};

          if (!isGpsProviderEnabled && !isNetworkProviderEnabled) {
            //location is not available GPS or NETWORK
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.gps_network_not_enabled));
            builder.setPositiveButton(getResources().getString(R.string.open_location_settings), new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(myIntent, 3);
              }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface paramDialogInterface, int paramInt) {
              }
            });
            builder.show();
          }
          else
            getLocationUpdate();
        }
        break;
      case 5:
        // The cropped image is copied over backgnd_img_1.png and registered as a full-screen
        // background texture at z_order -2, to be loaded from that file.
        if (resultCode == Activity.RESULT_OK) {
          try {
            File externalPath = BravivexApplication.get_external_path();
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            Log.d("packagename", externalPath.getAbsolutePath());
            File f = new File(externalPath,"backgnd_img_1.png");
            File source = new File(externalPath,"event_backgnd_crop.png");

            try {
              copy(source, f);
              SharedPreferences.Editor editor = sharedPref.edit();
              editor.putString("backgnd_img_1", "backgnd_img_1.png");
              editor.apply();
            } catch (IOException e) {
            }

            // bitmap_list is changed only while _mutex is held, as everywhere else in this class.
            myCafeFront.mRenderer._mutex.lock();
            BitmapTexture bitmapTexture = new BitmapTexture(null, "");
            bitmapTexture.y = 0;
            bitmapTexture.x = 0;
            bitmapTexture.w = 1.0f;
            bitmapTexture.h = 1.0f;
            bitmapTexture.mode = 5;
            bitmapTexture.z_order = -2;
            bitmapTexture.visible = true;
            bitmapTexture.filename = "backgnd_img_1.png";
            bitmapTexture.ServiceID = "backgnd_img_1";
            bitmapTexture.touch_filtered = false;
            bitmapTexture.resource_file = false;
            myCafeFront.mRenderer.bitmap_list.add(bitmapTexture);
            myCafeFront.mRenderer._mutex.unlock();
          }
          catch (Exception e) {
            e.printStackTrace();
          }
        }
        break;
      case 200:
      { if (resultCode == Activity.RESULT_OK) {
        if (data != null) {
          double lat = data.getDoubleExtra("lat", 0.0);
          double lng = data.getDoubleExtra("lng", 0.0);

          // A latitude of exactly 0.0, which is also the default when the extra is missing, counts
          // as no location.
          if (lat != 0.0) {
            mLocation = new Location("A");
            mLocation.setLatitude(lat);
            mLocation.setLongitude(lng);
            Message message = new Message();
            message.what = 1800;
            mUpdateHandler.sendMessage(message);

          }
        }
      }
      }
      break;
      case 700:
        if (resultCode == Activity.RESULT_OK) {
          if (data != null) {
            // The coordinates are read, but request 700 does nothing else.
            double lat = data.getDoubleExtra("lat", 0.0);
            double lng = data.getDoubleExtra("lng", 0.0);
          }
        }
        break;
      case 160:
        try {
          if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
              String menuid = data.getStringExtra("menuid");
              // Requests 160, 161 and 150 write the returned id into the tag JSON of the view
              // being edited, then ask the front end to refresh that view.
              JSONObject jobj = (JSONObject) lview.getTag();
              jobj.put("menuid", menuid);
              myCafeFront.update_menu(lview);
            }
          }
        }
        catch (JSONException err) {
        }
        break;
      case 150:
        try {
          if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
              String venueid = data.getStringExtra("venueid");
              JSONObject jobj = (JSONObject) active_ll.getTag();
              jobj.put("venueid", venueid);
              myCafeFront.update_by_venue(active_ll);
            }
          }
        }
        catch (JSONException err) {
        }
        break;
      case 161:
        try {
          if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
              String eventid = data.getStringExtra("eventid");
              JSONObject jobj = (JSONObject) lview.getTag();
              jobj.put("eventid", eventid);
              myCafeFront.update_event(lview);
            }
          }
        }
        catch (JSONException err) {
        }
        break;

      case 1080:
        if (resultCode == Activity.RESULT_OK) {
          // Same refresh as the startSignup launcher, used when the signup flow was started with
          // request 1080.
          settings = PreferenceManager.getDefaultSharedPreferences(this);
          userid = mOpenHelper.get_meta_data("profile", "user_id");
          Log.d("DB", "get result:"+userid);

          login_ok = settings.getBoolean("LOGIN_OK", false);
          myCafeFront.login_ok = true;
          myCafeFront.userid = userid;
          if (myCafeFront.remove_ads != null)
            ((Button)myCafeFront.remove_ads.findViewById(R.id.remove_ads)).setText("REMOVE ADS");

          myCafeFront.LoginMode();
          load_profile();
        }
        break;

      case 1200:
        Log.d("result", "ok");
        if (resultCode == Activity.RESULT_OK) {
          Log.d("result", "ok2");
          // The 1000 ms tick interval is longer than the 200 ms duration, so only onFinish runs
          // and posts message 307 200 ms later.
          CountDownTimer count_down = new CountDownTimer(200, 1000) { // adjust the milli seconds 1000 = 1second
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
              Message message = new Message();
              message.what = 307;
              mUpdateHandler.sendMessage(message);
            }
          };

          count_down.start();
        }
        break;
      case 2001:
        if (resultCode == Activity.RESULT_OK) {
          try {
            String json = data.getStringExtra("json");
            if (json != null) {
              JSONObject retobj = new JSONObject(json);
              // A venue created by this user is marked with member_status 2 and placed first in
              // the horizontal nearby list, three view widths wide and one high.
              retobj.put("member_status", 2); //creator
              retobj.put("user_id", userid);
              View ll = myCafeFront.add_nearby(retobj);
              if (ll != null) {
                ll.setLayoutParams(new ViewGroup.LayoutParams(myCafeFront.viewWidth * 3, myCafeFront.viewWidth));
                myCafeFront.hrl2.addView(ll, 0);
              }
            }
          } catch (JSONException err) {
          }
        }
        break;
      case 5002:
        if (resultCode == Activity.RESULT_OK) {
          // MODE 0 records a rating and opens the store page; MODE 1 opens an email draft for
          // feedback. Both store the returned userid under "userid".
          int mode = data.getIntExtra("MODE", 0);
          if (mode == 0) {
            brated = true;
            editor = settings.edit();
            editor.putBoolean("RATED", brated);
            userid = data.getStringExtra("userid");
            editor.putString("userid", userid);
            editor.apply();

            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            try {
              browserIntent.setData(Uri.parse("market://details?id=" + getPackageName()));
              startActivity(browserIntent);
            }
            catch (Exception err) {
            }
          }
          if (mode == 1) {
            editor = settings.edit();
            userid = data.getStringExtra("userid");
            editor.putString("userid", userid);

            editor.apply();

            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Needs Improvement!");
            emailIntent.setType("plain/text");
            try {
              startActivity(emailIntent);
            } catch (Exception e) {

            }
          }
        }
        break;
      case 6000:
        if (resultCode == Activity.RESULT_OK) {
          getLocationUpdate();
        }
        break;
      case 5000:
      case 5001:
        break;
      case 5469:
      {
          if (resultCode == Activity.RESULT_OK) {
            Log.d("mainActivity", "ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE");
            // A successful overlay screen returns the state to "1", so the next onCreate calls
            // checkPermission again.
            mOpenHelper.save_meta_data("appoverlay", "requested", "1");
          }
      }
      break;

    }
  }

  /**
   * Copies a whole file in 1024-byte chunks; try-with-resources closes both streams even when a
   * read or write fails.
   */
  public void copy(File source, File destination) throws IOException {
    try (InputStream in = new FileInputStream(source)) {
      try (OutputStream out = new FileOutputStream(destination)) {
        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
          out.write(buf, 0, len);
        }
      }
    }
  }


  @Override
  public void onPointerCaptureChanged(boolean hasCapture) {
    super.onPointerCaptureChanged(hasCapture);

  }

  /**
   * Sends the badge-count broadcast, limited to this package by setPackage, and saves the count as
   * "BADGE", which onResume uses to show or hide the notify counter. It returns without doing
   * anything when this package has no launcher activity.
   */
  public void setBadge(Context context, int count) {
    String launcherClassName = getLauncherClassName(context);
    if (launcherClassName == null) {
      return;
    }
    Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
    intent.putExtra("badge_count", count);
    intent.putExtra("badge_count_package_name", context.getPackageName());
    intent.putExtra("badge_count_class_name", launcherClassName);
    intent.setPackage(getPackageName());

    context.sendBroadcast(intent);
    settings = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = settings.edit();
    editor.putInt("BADGE", count);
    editor.apply();
  }
  /**
   * Returns the class name of the first launcher activity that belongs to this package, or null
   * when there is none.
   */
  public static String getLauncherClassName(Context context) {
    PackageManager pm = context.getPackageManager();
    Intent intent = new Intent(Intent.ACTION_MAIN);
    intent.addCategory(Intent.CATEGORY_LAUNCHER);
    List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);

    for (ResolveInfo resolveInfo : resolveInfos) {
      String pkgName = resolveInfo.activityInfo.applicationInfo.packageName;
      if (pkgName.equalsIgnoreCase(context.getPackageName())) {
        String className = resolveInfo.activityInfo.name;
        return className;
      }
    }
    return null;
  }

  private void showMsg(String msg){
    Log.d("mainActivity" , msg);
    Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
    // Centred toast whose offsets are halved from the defaults.
    toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, toast.getXOffset() / 2, toast.getYOffset() / 2);
    toast.show();
  }

  /**
   * Copies a view's current appearance into a new bitmap through the drawing cache. The cache
   * background is made transparent for the capture, and the view's caching flag and background
   * colour are restored afterwards. It returns null when no cache can be built.
   */
  public Bitmap getViewBitmap(View view)
  {
    view.clearFocus();
    view.setPressed(false);

    boolean willNotCache = view.willNotCacheDrawing();
    view.setWillNotCacheDrawing(false);

    // Reset the drawing cache background color to fully transparent
    // for the duration of this operation
    int color = view.getDrawingCacheBackgroundColor();
    view.setDrawingCacheBackgroundColor(0);

    // A non-transparent cache background means an existing cache was drawn over that colour, so
    // the cache is discarded and rebuilt.
    if (color != 0) {
      view.destroyDrawingCache();
    }

    view.buildDrawingCache();
    Bitmap cacheBitmap = view.getDrawingCache();
    if (cacheBitmap == null) {
      Log.e("quran", "failed getViewBitmap(" + view + ")", new RuntimeException());
      return null;
    }

    // The cache bitmap belongs to the view and is destroyed below, so an independent copy is
    // returned.
    Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

    // Restore the view
    view.destroyDrawingCache();
    view.setWillNotCacheDrawing(willNotCache);
    view.setDrawingCacheBackgroundColor(color);

    return bitmap;


  }

  /**
   * Copies the stream to the file and always closes both: out first, then in, even when closing
   * out throws.
   */
  public void copy(InputStream in, FileOutputStream out) throws IOException {
    try {
      // Transfer bytes from in to out
      byte[] buf = new byte[1024];
      int len;
      while ((len = in.read(buf)) > 0) {
        out.write(buf, 0, len);
      }
    }
    finally {
      try {
        out.close();
      }
      finally {
        in.close();
      }
    }
  }
    /**
     * Central dispatcher for numbered messages posted to mUpdateHandler. Each case runs on the
     * main thread, and any exception thrown in a case is caught and dropped, which ends that case
     * silently.
     */
    protected void activity_handleMessage(Message msg) {
        try {
            Log.d("mainActivity", "myCafeFront: resume: activi-handle: msg.what:" + msg.what);
            switch (msg.what) {
                case 16:
                    // Message 16 hides the action ball and its label.
                    if (myCafeFront.mRenderer != null) {
                        myCafeFront.mRenderer.action_ball_visible = false;
                        myCafeFront.mRenderer.solatclock.action_ball_label.visible = false;
                        myCafeFront.mRenderer.solatclock.action_ball.setInvisible();
                    }
                    break;

                case 31:
                    if (!myCafeFront.login_ok) {
                        myCafeFront.mRenderer.tm.putText("action_ball_label", "Sign-up");
                    } else {
                        myCafeFront.mRenderer.tm.putText("action_ball_label", "");
                    }
                    break;

                // Message 61 carries the server's notification summary. It clears the badge, hides
                // the counter when nothing is unread, caches the profile and downloads its image,
                // and shows the news count on the action ball.
                case 61: {
                        JSONObject jresult = (JSONObject) msg.obj;
                        setBadge(MainActivity.this, 0);
                        // optInt returns 0 when the field is missing, so a missing count also
                        // hides the counter.
                        if (jresult.optInt("unview_notification") <= 0) {
                            myCafeFront.mRenderer.action_ball_visible = false;
                            findViewById(R.id.notify_display).setVisibility(View.GONE);
                        }
                        if(jresult.has("profile_url")) {

                            // getString throws when one of these fields is missing, and the outer
                            // catch then skips the rest of this case, including the news count.
                            mOpenHelper.save_meta_data("profile_name", userid, jresult.getString("nickname"));
                            mOpenHelper.save_meta_data("profile_login", userid, jresult.getString("user_login"));
                            mOpenHelper.save_meta_data("profile_email", userid, jresult.getString("user_email"));
                            String userid_img = userid + "_profile";
                            // Downloads the profile image in the background and caches it under
                            // "<userid>_profile", the id load_profile looks up.
                            LoadImageFileTask lt = new LoadImageFileTask(MainActivity.this, true, userid_img, mUpdateHandler
                                    , jresult.optString("profile_url"), myCafeFront.mRenderer.mScreenWidth
                                    , myCafeFront.mRenderer.mScreenHeight, 1, 1000, null);
                            new Thread(lt).start();

                        }
                        if(jresult.has("new_news")){
                            if(myCafeFront.mRenderer != null) {
                                if (jresult.optInt("new_news") > 0) {
                                    myCafeFront.mRenderer.action_ball_visible = true;
                                    myCafeFront.UserInput.findViewById(R.id.notify_display2).setVisibility(View.VISIBLE);

                                    // Unread news turns the action ball opaque red, with no second
                                    // colour.
                                    myCafeFront.mRenderer.solatclock.action_ball.color = new float[]{1.0f, 0.0f, 0.0f, 0.85f};
                                    myCafeFront.mRenderer.solatclock.action_ball.color2 = null;

                                    myCafeFront.mRenderer.tm.putText("action_ball_label",  jresult.optString("new_news"));
                                    ((TextView) myCafeFront.UserInput.findViewById(R.id.notify_display2)).setText(jresult.optString("new_news"));
                                } else {
                                    myCafeFront.mRenderer.tm.putText("action_ball_label",  "");
                                    myCafeFront.mRenderer.action_ball_visible = false;
                                    myCafeFront.UserInput.findViewById(R.id.notify_display2).setVisibility(View.GONE);
                                }
                            }
                        }


                    }
                    break;

                case 62: {
                    // Message 62 shows user info only when the front end holds results and the
                    // message carries the target field.
                    if ( myCafeFront.softnetclass.jarray.length() > 0) {
                        if (msg.obj != null) {
                            myCafeFront.softnetclass.show_user_info( myCafeFront.softnetclass.jarray, ( EditText) msg.obj);
                        }
                    }
                }
                break;

                case 44: {
                    JSONObject jresult = (JSONObject) msg.obj;
                    // Message 44 is the reply to email and password validation. "OK" stores the
                    // id, marks the user logged in and reloads. Any other value is shown as the
                    // error and the form is restored.
                    if (jresult.optString("access").equals("OK")) {
                        userid = jresult.optString("ID");
                        editor = settings.edit();
                        editor.putString("point_value_section", "point_val");
                        editor.putString("user_id_section", "user_id_1");
                        editor.putString("user_id_1", userid);
                        editor.putBoolean("LOGIN_OK", true);
                        // commit writes synchronously, so the login state is on disk before the
                        // refresh below starts.
                        editor.commit();
                        login_ok = true;
                        mOpenHelper.save_meta_data("profile", "user_id", userid);
                        // mPasswordView is assigned by the sign-in click that sent the request.
                        hideSoftKeyboard(mPasswordView);
                        if (rl != null) {
                            rl.removeView(login_view);
                        }
                        myCafeFront.login_ok = true;
                        myCafeFront.userid = userid;
                        myCafeFront.load_table();
                        myCafeFront.proceed = true;
                        myCafeFront.TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.VISIBLE);
                        myCafeFront.do_svr_action(16, null, null, true);
                        myCafeFront.mRenderer.action_ball_visible = false;
                    } else {
                        showMsg(jresult.optString("access"));
                        loginbut.setEnabled(true);
                        login_view.findViewById(R.id.login_status).setVisibility(View.GONE);
                        login_view.findViewById(R.id.login_form).setVisibility(View.VISIBLE);
                    }
                }
                break;

                case 45: {
                    JSONObject jresult = (JSONObject) msg.obj;
                    // Message 45: a reply with a user id logs in like message 44. Without one, the
                    // user is asked for a login id, which create_fb_identity sends.
                    if (jresult.optString("user_id").length() > 0) {
                        userid = jresult.optString("user_id");
                        editor = settings.edit();
                        editor.putString("point_value_section", "point_val");
                        editor.putString("user_id_section", "user_id_1");
                        editor.putString("user_id_1", userid);
                        editor.putBoolean("LOGIN_OK", true);
                        editor.commit();
                        login_ok = true;
                        mOpenHelper.save_meta_data("profile", "user_id", userid);
                        if (rl != null) {
                            rl.removeView(login_view);
                        }
                        myCafeFront.login_ok = true;
                        myCafeFront.userid = userid;
                        myCafeFront.load_table();
                        myCafeFront.proceed = true;
                        myCafeFront.mRenderer.action_ball_visible = false;
                        myCafeFront.TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.VISIBLE);
                        myCafeFront.do_svr_action(16, null, null, true);
                    } else {
                        // ask for a login id
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("Enter userid:");
                        final EditText input = new EditText(this);
                        input.setInputType(InputType.TYPE_CLASS_TEXT);
                        builder.setView(input);
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                loginProcedure.create_fb_identity(input.getText().toString());
                                hideSoftKeyboard(input);
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        builder.show();
                    }
                }
                break;

                case 46: {
                    JSONObject jresult = (JSONObject) msg.obj;
                    if (jresult.optString("user_id").length() > 0) {
                        userid = jresult.optString("user_id");
                        editor = settings.edit();
                        editor.putString("point_value_section", "point_val");
                        editor.putString("user_id_section", "user_id_1");
                        editor.putString("user_id_1", userid);
                        editor.putBoolean("LOGIN_OK", true);
                        editor.commit();
                        // Message 46 also uploads the profile image for the new id. When the reply
                        // has no id the chosen name exists already, so another one is requested.
                        loginProcedure.upload_profile_img(userid);
                        login_ok = true;
                        mOpenHelper.save_meta_data("profile", "user_id", userid);
                        if (rl != null) {
                            rl.removeView(login_view);
                        }
                        myCafeFront.login_ok = true;
                        myCafeFront.userid = userid;
                        myCafeFront.load_table();
                        myCafeFront.proceed = true;
                        myCafeFront.TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.VISIBLE);
                        myCafeFront.mRenderer.action_ball_visible = false;
                        myCafeFront.do_svr_action(16, null, null, true);
                    } else {
                        // login id already taken, ask for another one
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("login id exist, enter a new one!");
                        final EditText input = new EditText(this);
                        input.setInputType(InputType.TYPE_CLASS_TEXT);
                        builder.setView(input);
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                loginProcedure.create_fb_identity(input.getText().toString());
                                hideSoftKeyboard(input);
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        builder.show();
                    }
                }
                break;

                case 111:{
                    Intent intent = new Intent(this, SignUpActivity.class);
                    intent.putExtra("signup", true);
                    intent.putExtra("venueid", "");
                    intent.putExtra("eula", "https://www.solatclock.example/solat-privacy-uela.php");
                    // Opens signup through the launcher, whose callback refreshes login state when
                    // it returns OK.
                    startSignup.launch(intent);

                }
                break;

                case 112: {
                    Intent nxtScreen = new Intent(MainActivity.this, SettingActivity.class);
                    nxtScreen.putExtra("userid", userid);
                    nxtScreen.putExtra("waktu_solat", true);
                    MainActivity.this.startActivity(nxtScreen);
                }
                break;

                case 149: {
                    // Message 149 shows the reward earned; a reward of 0 or less means the daily
                    // maximum was reached.
                    double reward = ((JSONObject) msg.obj).getDouble("reward");
                    String title = reward > 0.0 ? "You have earn " + String.valueOf(reward) + " reward point(s)"
                            : "0 reward point, maximum reward per day already achieved!";
                    new AlertDialog.Builder(this).setTitle(title)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).setIcon(android.R.drawable.ic_dialog_alert).show();
                }
                break;

                case 225: {
                    Uri uri = Uri.parse("package:" + MainActivity.this.getPackageName());
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,uri);
                    // Message 225 opens the overlay-permission screen with request 5469, the same
                    // result path as accessDrawOverlays.
                    startActivityForResult(intent, 5469);
                }
                break;


                case 304: {
                            Log.d("resume", "message:304");
                            // Message 304 renders the old-style clock image on a worker thread;
                            // message 305 returns it.
                            GenOldSolatImageTask t = new GenOldSolatImageTask(mUpdateHandler);
                            new Thread(t).start();
                        }
                        break;


                case 305:{
                    Log.d("resume", "message:305");
                    Bitmap bmp = (Bitmap) msg.obj;
                    if(bmp != null) {
                        myCafeFront.mGLView.mRenderer._mutex.lock();
                        // Message 305 adds the rendered bitmap as an in-memory texture at z_order
                        // 0 and copies the front end's display style to the clock.
                        BitmapTexture bt = new BitmapTexture(bmp, "solat_old_display.png");
                        bt.mode = 1;
                        bt.z_order = 0;
                        bt.visible = true;
                        bt.ServiceID = "solat_old_display";
                        bt.touch_filtered = false;
                        myCafeFront.mRenderer.bitmap_list.add(bt);
                        myCafeFront.mRenderer._mutex.unlock();
                        myCafeFront.mRenderer.solatclock.display_style = myCafeFront.display_style;
                        Log.d("style", String.valueOf(myCafeFront.display_style));
                    }
                }
                break;

                case 306:{
                    Log.d("mainActivity","resume: message:306: inner_label_ontop:" + myCafeFront.mRenderer.inner_label_ontop + " display_mode:"
                            + ((GLActifSolat) myCafeFront.mRenderer).display_mode + "  altenate_theme:" +  myCafeFront.mRenderer.alternate_theme
                            + " clock_theme_enabled:" + myCafeFront.mRenderer.clock_theme_enabled);
                    // Message 306 rebuilds the background after a location update. An empty
                    // active-azan name clears back_posted.
                    String solat_name = myCafeFront.mRenderer.solatclock.ActiveAzanStr;
                    if(solat_name.isEmpty()){
                        myCafeFront.mRenderer.back_posted = false;
                    }

                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
                    String backgnd_file = pref.getString("backgnd_img_1", "");
                    Log.d("mainActivity", "backgndfile:" + backgnd_file);
                    // use the saved background image, otherwise fall back to the default one
                    do {
                        if(!backgnd_file.isEmpty()) {
                            File directory = BravivexApplication.get_external_path();
                            File backgnd = new File(directory, backgnd_file);
                            if (!backgnd.exists()){
                                Log.d("mainActivity","backgndfile: notfound:" + backgnd_file);
                                // A missing saved background is moved back to internal storage and
                                // then checked again.
                                BravivexApplication.move2internal(backgnd_file);
                            }
                            if (backgnd.exists()) {
                                Log.i("path", backgnd.getAbsolutePath());
                                BitmapTexture bgd_bt = new BitmapTexture(null, "");
                                bgd_bt.y = 0;
                                bgd_bt.x = 0;
                                bgd_bt.w = 1;
                                bgd_bt.h = 1;
                                bgd_bt.mode = 5;
                                bgd_bt.z_order = -5;
                                bgd_bt.visible = false;
                                bgd_bt.corePlugin = myCafeFront.mRenderer.solatclock;
                                bgd_bt.filename = backgnd_file;
                                bgd_bt.resource_file = false;
                                bgd_bt.ServiceID = "backgnd_img_1";
                                bgd_bt.touch_filtered = false;
                                myCafeFront.mRenderer.bitmap_list.add(bgd_bt);
                                break;
                            }
                        }


                        BitmapTexture bgd_bt = new BitmapTexture(null, "");
                        bgd_bt.s_x = 0;
                        bgd_bt.s_y = 0;
                        bgd_bt.s_w = 0;
                        bgd_bt.s_h = 0;
                        // The default background's alpha follows display_mode: 0.65 for modes 2
                        // and 4, 0.45 for mode 1, 1.0 for mode 3, and 0.25 otherwise.
                        if(((GLActifSolat) myCafeFront.mRenderer).display_mode == 4){
                            bgd_bt.color =   new float[]{1.0f, 1.0f, 1.0f, 0.65f};
                        }else if(((GLActifSolat) myCafeFront.mRenderer).display_mode == 2){
                            bgd_bt.color =   new float[]{1.0f, 1.0f, 1.0f, 0.65f};
                        }else if(((GLActifSolat) myCafeFront.mRenderer).display_mode == 1){
                            bgd_bt.color =   new float[]{1.0f, 1.0f, 1.0f, 0.45f};
                        }else if(((GLActifSolat) myCafeFront.mRenderer).display_mode == 3){
                            bgd_bt.color =   new float[]{1.0f, 1.0f, 1.0f, 1.0f};
                        }else {
                            bgd_bt.color = new float[]{1.0f, 1.0f, 1.0f, 0.25f};
                        }
                        bgd_bt.mode = 5;
                        bgd_bt.texture_index = 0;
                        bgd_bt.z_order = -5;
                        bgd_bt.visible = false;
                        bgd_bt.corePlugin = myCafeFront.mRenderer.solatclock;
                        bgd_bt.filename = "dubai_mosque";
                        bgd_bt.ServiceID = "backgnd_img_1";
                        bgd_bt.touch_filtered = false;
                        // While an azan is active, its prayer may have its own background path
                        // stored in the "backgnd1" meta table.
                        if (solat_name.length() > 0) {
                            DatabaseHandler mDbHelper = BravivexApplication.getHelper(this);
                            String imgpath = mDbHelper.get_meta_data("backgnd1", solat_name);
                            Log.d("mainActivity", "imgpath:" + imgpath);
                            if (imgpath.length() > 0) {
                                File bitmapFile = new File(imgpath);
                                // Only the name after the last slash is kept and looked up under
                                // "uploads/". For example, ".../pics/fajr.png" becomes
                                // "uploads/fajr.png" in the external path.
                                String br_name = imgpath.substring(imgpath.lastIndexOf("/")+1);
                                String backgnd_brfile = "uploads/" + br_name;
                                File directory = BravivexApplication.get_external_path();
                                File new_br_file = new File(directory, backgnd_brfile);
                                if (!new_br_file.exists()){
                                    Log.d("mainActivity","not found imgpath:" + imgpath);
                                    BravivexApplication.move2internal(backgnd_brfile);
                                    if(new_br_file.exists()){
                                        // A file found after the move has its new absolute path
                                        // stored, so the next lookup finds it at once.
                                        mDbHelper.save_meta_data("backgnd1", solat_name, new_br_file.getAbsolutePath());
                                    }
                                }
                                if(new_br_file.exists()){
                                    bitmapFile = new_br_file;
                                }
                                // If neither the relocated file nor the original path exists,
                                // filename stays "dubai_mosque" and resource_file keeps its
                                // default.
                                // The loader reads filename under the external path, so the
                                // file found is given relative to it.
                                if (bitmapFile.exists()) {
                                    // For example, a directory /ext and a file
                                    // /ext/uploads/fajr.png give "uploads/fajr.png".
                                    bgd_bt.filename = kotlin.io.FilesKt.relativeTo(bitmapFile.getAbsoluteFile(), directory).getPath();
                                    Log.d("mainActivity", "file:" + bgd_bt.filename);
                                    bgd_bt.resource_file = false;
                                }
                            }
                        }
                        myCafeFront.mRenderer.bitmap_list.add(bgd_bt);

                    }while(false);
                    //------- clock bitmap wise
                    myCafeFront.mRenderer._mutex.lock();
                    // The clock face texture is mirrored for clockwise display and left unmirrored
                    // for anticlockwise, after the renderer reloads its settings.
                    TextureObject tex = myCafeFront.mRenderer.sceneSprite.texture_list.get("clock_wise");
                    if(tex != null) {
                        myCafeFront.mRenderer.reloadsettings();
                        if (myCafeFront.mRenderer.prefAntiClockWise) {
                            tex.vert_mirror = false;
                        } else {
                            tex.vert_mirror = true;
                        }
                    }
                    myCafeFront.mRenderer._mutex.unlock();
                    // Runs after the lock is released, as does setup_solat_type.
                    myCafeFront.mRenderer.gen_Location();
                    myCafeFront.mRenderer.setup_solat_type();
                    break;
                }

                case 307:{
                    // Message 307 regenerates the location and clock theme under the lock; display
                    // mode 4 also rebuilds the old-style image.
                    Log.d("mainActivity","307: display_mode:" + ((GLActifSolat) myCafeFront.mRenderer).display_mode);
                    myCafeFront.mRenderer._mutex.lock();
                    myCafeFront.mRenderer.gen_Location();
                    myCafeFront.mRenderer.set_clock_theme();
                    if(((GLActifSolat) myCafeFront.mRenderer).display_mode == 4) {
                        GenOldSolatImageTask t = new GenOldSolatImageTask(mUpdateHandler);
                        new Thread(t).start();
                    }
                    myCafeFront.mRenderer._mutex.unlock();
                }
                break;

                case 308:{
                    // Message 308 adds five hidden textures for a custom clock: label, frame,
                    // hour, minute and second. Their z_order runs 1 to 5 in that order, their
                    // source rectangles are fixed, and clock_theme_enabled ends up false.
                    Log.d("mainActivity","308:");
                    myCafeFront.mRenderer._mutex.lock();
                    myCafeFront.mRenderer.gen_Location();
                    myCafeFront.mRenderer.set_clock_theme();
                    BitmapTexture bgd_bt = new BitmapTexture(null, "");
                    bgd_bt.s_x = 501;
                    bgd_bt.s_y = 1;
                    bgd_bt.s_w = 398;
                    bgd_bt.s_h = 398;
                    bgd_bt.color2 = new float[]{0.0f, 0.75f, 1.0f, 1.0f};

                    bgd_bt.mode = 5;
                    bgd_bt.texture_index = 0;
                    bgd_bt.resource_file = false;
                    bgd_bt.filename = "location.png";
                    // Each texture gets a ServiceID so that it can be found again in bitmap_list.
                    bgd_bt.ServiceID = "clock_label";
                    bgd_bt.z_order = 1;
                    bgd_bt.visible = false;
                    myCafeFront.mRenderer.second_pixel = 55;
                    myCafeFront.mRenderer.minute_pixel = 150;
                    myCafeFront.mRenderer.hour_pixel = 84;

                    myCafeFront.mRenderer.bitmap_list.add(bgd_bt);


                    BitmapTexture bgd_bt1 = new BitmapTexture(null, "");
                    bgd_bt1.s_x = 400;
                    bgd_bt1.s_y = 400;
                    bgd_bt1.s_w = 400;
                    bgd_bt1.s_h = 400;
                    bgd_bt1.s_y = 800;
                    bgd_bt1.s_w = 400;
                    bgd_bt1.s_h = 400;
                    bgd_bt1.color = new float[] {0.75f, 0.75f, 0.75f, 0.75f};
                    bgd_bt1.color2 = new float[] {0.95f, 0.95f, 0.0f, 0.45f};

                    bgd_bt1.mode = 5;
                    bgd_bt1.z_order = 2;
                    bgd_bt1.visible = false;
                    bgd_bt1.texture_index = 0;
                    bgd_bt1.priority = 0;
                    bgd_bt1.resource_file = false;
                    bgd_bt1.filename = "location.png";
                    bgd_bt1.ServiceID = "clock_frame";
                    bgd_bt1.angle = 0;
                    myCafeFront.mRenderer.bitmap_list.add(bgd_bt1);



                    BitmapTexture bt_hour = new BitmapTexture(null, "");
                    bt_hour.s_x = 329;
                    bt_hour.s_y  = 3;
                    bt_hour.s_w  = 154;
                    bt_hour.s_h  = 362;
                    bt_hour.color = new float[] {1.0f, 0.75f, 0.00f, 0.75f};
                    bt_hour.mode = 3;
                    bt_hour.texture_index = 0;
                    bt_hour.z_order = 3;
                    bt_hour.ServiceID = "hour";
                    bt_hour.visible = false;
                    myCafeFront.mRenderer.bitmap_list.add(bt_hour);


                    BitmapTexture bt_minute = new BitmapTexture(null, "");
                    bt_minute.s_x = 728;
                    bt_minute.s_y  = 83;
                    bt_minute.s_w  = 68;
                    bt_minute.s_h  = 515;
                    bt_minute.color = new float[] {1.0f, 0.85f, 0.00f, 0.75f};
                    bt_minute.mode = 3;
                    bt_minute.texture_index = 0;
                    bt_minute.z_order = 4;
                    bt_minute.ServiceID = "minute";
                    bt_minute.visible = false;
                    myCafeFront.mRenderer.bitmap_list.add(bt_minute);


                    BitmapTexture bt_second = new BitmapTexture(null, "");
                    bt_second.s_x = 618;
                    bt_second.s_y  = 399;
                    bt_second.s_w  = 23;
                    bt_second.s_h  = 193;
                    bt_second.color = new float[] {1.0f, 0.5f, 0.0f, 0.5f};
                    bt_second.mode = 3;
                    bt_second.texture_index = 0;
                    bt_second.z_order = 5;
                    bt_second.ServiceID = "second";
                    bt_second.visible = false;
                    myCafeFront.mRenderer.bitmap_list.add(bt_second);

                    myCafeFront.mRenderer.clock_theme_enabled = false;
                    myCafeFront.mRenderer._mutex.unlock();
                }
                break;

                case 309:
                    // Message 309 builds a ringer-normal notification request; Android 8 and later
                    // use ActifNotification, older versions the Lollipop class. Constructing the
                    // object is the whole action here, and the reference is not kept.
                    Log.d("test_play", "ringer_normal");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Intent i = new Intent("bravivex.waktusolat.com.ACTION_ONE");
                        i.putExtra("ringer_normal", true);
                        ActifNotification notification = new ActifNotification(this,i, false, true, "update");
                    }else {
                        Intent i = new Intent("bravivex.waktusolat.com.ACTION_ONE");
                        i.putExtra("ringer_normal", true);
                        ActifNotificationLollipop notification_ = new ActifNotificationLollipop(this, i, false, true, "update");
                    }

                break;


                case 330:
                    // Message 330 forwards a touch message to the renderer unchanged.
                    myCafeFront.mRenderer.onTouch(msg);
                    break;

                case 404:
                    // Message 404 saves the given view as timeline_share.png and opens it full
                    // screen with sharing limited to the "whatsapp_only" mode.
                    Bitmap map =  getViewBitmap(( View) msg.obj);
                    if (map != null) {
                        File directory = BravivexApplication.get_external_path();
                        File filepath = new File(directory, "timeline_share.png");
                        // Any earlier share image is deleted first so that the new PNG replaces it
                        // completely.
                        if (filepath.exists()) {
                            filepath.delete();
                        }
                        FileOutputStream fos = null;
                        try {
                            fos = new FileOutputStream(filepath);
                            // Use the compress method on the BitMap object to write image to the
                            // OutputStream
                            map.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            fos.flush();
                            fos.close();
                            Log.d("save", filepath.getAbsolutePath());
                            Intent intent = new Intent(this, ViewImageFull.class);
                            intent.putExtra("url_link", filepath.getAbsolutePath());
                            intent.putExtra("whatsapp_only", true);
                            intent.putExtra("userid", userid);
                            startActivity(intent);

                        } catch (IOException ex) {
                        }

                        // The bitmap is recycled only after it was written, and the viewer reads
                        // the file, not the bitmap.
                        map.recycle();


                    }
                    break;


                case 345:
                    // Message 345 opens the gallery screen only when a location fix is known,
                    // passing its coordinates.
                    if (mCurrentLocation != null) {
                        Intent intent00 = new Intent(this, ActivityGallery.class);
                        intent00.putExtra("camera", false);
                        intent00.putExtra("lat", mCurrentLocation.getLatitude());
                        intent00.putExtra("lng", mCurrentLocation.getLongitude());
                        intent00.putExtra("userid", userid);
                        this.startActivity(intent00);
                    }
                    break;

                case 346:
                    // Message 346 turns on automatic timeline loading and starts the same refresh
                    // as a login.
                    myCafeFront.auto_load_timeline = true;
                    myCafeFront.load_table();
                    myCafeFront.proceed = true;
                    myCafeFront.TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.VISIBLE);
                    myCafeFront.do_svr_action(16, null, null, true);
                    break;

// -------------------------------------------- check in stuffs ----------------------------------------------
                case 700: {
                    // Message 700 opens the check-in dialog for the venue view sent with the
                    // message, filled from its tag JSON.
                    lview = ( View) msg.obj;
                    JSONObject jresult = (JSONObject) lview.getTag();
                    CheckinFragment checkinFragment = new CheckinFragment();
                    checkinFragment.mContext = this.getApplicationContext();
                    checkinFragment.mHandler = mUpdateHandler;
                    checkinFragment.venueid = jresult.optString("venueid");
                    // save_id is 701, the message code handled just below.
                    checkinFragment.save_id = 701;
                    checkinFragment.Venuename = jresult.optString("name");

                    checkinFragment.venue_desc = jresult.optString( "venue_desc");
                    checkinFragment.City = jresult.optString("city");
                    checkinFragment.Locality = jresult.optString("locality");
                    checkinFragment.venue_type = jresult.optString("venue_type");
                    checkinFragment.venue_status = jresult.optString( "venue_status");
                    checkinFragment.Latitude = jresult.optDouble( "lat");
                    checkinFragment.Longitude = jresult.optDouble( "lng");
                    checkinFragment.userid = userid;
                    checkinFragment.show(getSupportFragmentManager(), "MyDF");
                }
                break;

                case 701: {
                    Log.d("MM", "601:");
                    Bundle bnd = msg.getData();
                    // Message 701 copies the edited venue fields from the message bundle into the
                    // tag JSON of the last check-in view, then refreshes that view.
                    JSONObject jresult = (JSONObject) lview.getTag();
                    jresult.put("name", (String) bnd.getString("name"));
                    jresult.put("venue_desc",  bnd.getString("venue_desc"));
                    jresult.put("venue_status", bnd.getString("venue_status"));
                    jresult.put("city", bnd.getString("city"));
                    jresult.put("locality", bnd.getString("locality"));
                    jresult.put("venue_type", bnd.getString("venue_type"));
                    jresult.put("lat", bnd.getDouble("lat"));
                    jresult.put("lng", bnd.getDouble("lng"));
                    Log.d("MM", "601:1");
                    myCafeFront.update_venue(lview);
                }
                break;

//----------------------------- newvenue/view venue ----------------------------------------

                case 1000:
                    // Message 1000 refreshes the drawer profile, for example after the profile
                    // image has been downloaded.
                    load_profile();
                    break;

                case 1500:{
                    // Message 1500 opens a blank new-event screen; request 2004 has no case in
                    // onActivityResult.
                    Intent intent11 = new Intent(this,NewEventActivity.class);

                    intent11.putExtra("venueid", "" );
                    intent11.putExtra("userid", userid );

                    intent11.putExtra("finish_on_done", true);
                    startActivityForResult(intent11, 2004);
                }
                break;

                case 2000:{
                    // Message 2000 opens an empty venue form; request 2001 adds the created venue
                    // to the list.
                    Intent intent11 = new Intent(this,VenueDetailActivity.class);

                    intent11.putExtra("venueid", "" );
                    intent11.putExtra("userid", userid );

                    intent11.putExtra("finish_on_done", true);
                    startActivityForResult(intent11, 2001);
                }
                break;

                case 2001: {
                    Bundle bnd = msg.getData();
                    // Message 2001 picks the list icon from venue_type_id: 1 and 2 have their own
                    // icons, and any other value uses the app icon.
                    String imgurl = "https://www.solatclock.example/apps/images/mycafe512iconnew.png";
                    if( bnd.getInt("venue_type_id") == 1){
                        imgurl = "https://www.solatclock.example/apps/images/ic_action_masjid_silhouette.png";
                    }else if( bnd.getInt("venue_type_id") == 2){
                        imgurl = "https://www.solatclock.example/apps/images/ic_action_restaurant_icon.png";
                    }

                    JSONObject jresult = new JSONObject();
                    jresult.put("venueid", (String) bnd.getString("venueid"));
                    jresult.put("name", (String) bnd.getString("name"));
                    jresult.put("lat", bnd.getDouble("lat"));
                    jresult.put("lng", bnd.getDouble("lng"));
                    jresult.put("isbookmark", false);
                    // A locally created venue starts private, without a bookmark or membership,
                    // and with distance 0.
                    jresult.put("member_status", 0);
                    jresult.put("locality", "");
                    jresult.put("city", "");
                    jresult.put("venue_desc", "");
                    jresult.put("distance", 0.0);

                    jresult.put("url_link", imgurl);
                    jresult.put("user_id", userid);
                    jresult.put("public_status","PRIVATE");
                    View v = myCafeFront.add_nearby(jresult);
                    if(v != null) {
                        v.setLayoutParams(new ViewGroup.LayoutParams(3* myCafeFront.viewWidth, myCafeFront.viewWidth));
                        myCafeFront.hrl2.addView(v, 0);
                    }
                }
                break;

// ----------------------------------------------------------------------------------
                case 600:
                // Messages 600 and 801 open the camera. It writes into a temp file shared through
                // the FileProvider, and request 2 reads it back through mCurrentPhotoPath.
                case 801:

                    // capture a photo from the camera into a new image file
                    try {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        File imageFile = null;
                        try {
                            imageFile = createImageFile();
                        } catch (IOException ex) {


                        }
                        // Without a temp file the camera is not launched.
                        if (imageFile != null) {

                            Uri imageUri = FileProvider.getUriForFile(this, getResources().getString(com.ixremex.lib.R.string.file_provider), imageFile);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                            startActivityForResult(intent, 2);
                        }

                    } catch (Exception e) {
                    }
                    break;

                case 3000: {
                    // Message 3000 shows user info for the search field, whose tag holds the keys
                    // to display.
                    EditText txt_search_stuff = (EditText) msg.obj;
                    JSONArray JsonKeyArray = (JSONArray) txt_search_stuff.getTag();
                    myCafeFront.softnetclass.show_user_info( JsonKeyArray, (EditText) msg.obj);
                }
                break;


                case 5000: {
                    // Message 5000 carries the file GPUImage saved. The filter view is hidden, the
                    // previous background file is deleted unless it is the same path, and the new
                    // path is stored with backgnd_adjust set.
                    File uriImage = (File) msg.obj;
                    if(mGPUImageView != null) {
                        mGPUImageView.setImage((Bitmap) null);
                    }
                    myCafeFront.ClockView.findViewById(R.id.gpuimage).setVisibility(View.GONE);
                    myCafeFront.ClockView.findViewById(R.id.clock_backgnd).setVisibility(View.VISIBLE);
                    myCafeFront.ClockView.findViewById(R.id.solat_clock_id).setBackgroundColor(Color.argb(0, 255, 255, 255));
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
                    String backgnd_file = pref.getString("backgnd_img", "");
                    if( !backgnd_file.equals(uriImage.getAbsolutePath())){
                        File oldfile = new File(backgnd_file);
                        if( oldfile.exists()){
                            oldfile.delete();
                        }
                    }
                    SharedPreferences.Editor editor = pref.edit();
                    Log.d("d", "saving...2" + uriImage.getAbsolutePath());
                    editor.putString("backgnd_img", uriImage.getAbsolutePath());
                    editor.putBoolean("backgnd_adjust", true);
                    editor.apply();
                    // Lets message 805 run again for a later background.
                    backgnd_adjusting = false;
                    AQuery aq = new AQuery(myCafeFront.ClockView);
                    // AQuery loads the file into the background view, downsampled to a target
                    // width of 300 px.
                    aq.id(R.id.clock_backgnd).image(uriImage, 300);

                }
                break;

                case 7777:{

                    // Message 7777 reveals the main content only when no interstitial load
                    // started; otherwise the ad callbacks reveal it.
                    if(!ads_init) {
                        findViewById(R.id.start_layer).setVisibility(View.GONE);
                        findViewById(R.id.fragment_scroll_id).setVisibility(View.VISIBLE);
                        findViewById(R.id.event_list_buttons33).setVisibility(View.VISIBLE);
                        getSupportActionBar().show();

                    }
                }
                break;

                case 800:
                    // Message 800 opens the offset screen; request 5001 has no action when it
                    // returns.
                    startActivityForResult(new Intent(this, SolatTimeOffset.class), 5001);
                    break;

                case 802: {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    // Message 802 picks an image; request 1 loads it as the background.
                    startActivityForResult(intent, 1);
                }
                break;

                case 803: {
                    // Message 803 clears the background. Reading the key straight after clearing
                    // gives "", so the path falls to def_back_wide.PNG in the front end directory,
                    // which is deleted, and the clock returns to the adarkgreen colour.
                    if( myCafeFront.ClockView != null) {
                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString("backgnd_img", "");
                        editor.apply();
                        String path = pref.getString("backgnd_img", "");

                        File wallpaperDirectory = new File(path);
                        if( !wallpaperDirectory.exists()){
                            wallpaperDirectory = new File(myCafeFront.directory, "def_back_wide.PNG");
                        }

                        if (wallpaperDirectory.exists()) {
                            wallpaperDirectory.delete();
                        }
                        AQuery aq = new AQuery(myCafeFront.ClockView);
                        aq.id(R.id.clock_backgnd).image(wallpaperDirectory, 300);
                        myCafeFront.ClockView.findViewById(R.id.solat_clock_id).setBackgroundResource(R.color.adarkgreen);
                    }
                }
                break;

                case 804: {
                    JSONObject jresult = ( JSONObject) myCafeFront.selectedview.getTag();
                    File directory = BravivexApplication.get_external_path();
                    // Message 804 plays one verse from the reciter's zip. For example, SuraID 2
                    // and VerseID 255 open "adzans/<reciter>/002.zip" and look for the entry
                    // "002255.mp3". Nothing plays when the zip or the entry is missing.
                    String zip_path = "adzans/" + myCafeFront.reciter + "/" + String.format("%03d", jresult.optInt("SuraID")) + ".zip";
                    File zipfile = new File(directory, zip_path);
                    Log.d("file", zipfile.getAbsolutePath());

                    if (zipfile.exists()) {
                        try {
                            ZipFile zipFile1 = new ZipFile(zipfile);
                            String fname = String.format("%03d%03d", jresult.optInt("SuraID"), jresult.optInt("VerseID")) + ".mp3";
                            Log.d("entry", fname);
                            ZipEntry zipEntry1 = zipFile1.getEntry(fname);
                            if (zipEntry1 != null){
                                //create a temp file
                                if (mMediaPlayer != null){
                                    if (mMediaPlayer.isPlaying()){
                                        mMediaPlayer.stop();
                                    }
                                    mMediaPlayer.release();
                                    mMediaPlayer = null;
                                    if (tempFile != null) {
                                        tempFile.delete();
                                    }
                                }
                                InputStream zipStream = zipFile1.getInputStream(zipEntry1);
                                tempFile = File.createTempFile("_AUDIO_", ".mp3" );
                                File mAudioFile = tempFile;
                                // copy closes both streams, so the temp file is complete before
                                // the player opens it.
                                copy(zipStream, new FileOutputStream(mAudioFile));
                                // setup the media player
                                mMediaPlayer = new MediaPlayer();
                                mMediaPlayer.setDataSource(tempFile.getAbsolutePath());
                                // prepare() is synchronous and finishes decoding the header before
                                // start.
                                mMediaPlayer.prepare();
                                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                mMediaPlayer.setLooping( false );
                                mMediaPlayer.start();
                                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    public void onCompletion(MediaPlayer arg0) {
                                        // The temp file is removed once playback ends and tempFile
                                        // is cleared.
                                        if (tempFile != null) {
                                            tempFile.delete();//temp file
                                        }
                                        tempFile = null;
                                    }
                                });

                            }

                        }catch (IOException e) {
                        }
                    }

                }
                break;

                case 805:
                    {
                        // Message 805 is skipped while a save is pending, or once the
                        // backgnd_adjust flag shows the current background was already processed.
                        if(backgnd_adjusting){
                            break;
                        }
                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

                        String backgnd_file = pref.getString("backgnd_img", "");
                        if( pref.getBoolean("backgnd_adjust", false)) {
                            break;
                        }
                        SharedPreferences.Editor editor = pref.edit();
                        // The flag is written before the work, so a failure below does not cause
                        // the same background to be retried.
                        editor.putBoolean("backgnd_adjust", true);
                        editor.apply();

                        File backgndFile = new File(backgnd_file);
                        if( backgndFile.exists()) {
                            myCafeFront.ClockView.findViewById(R.id.gpuimage).setVisibility(View.VISIBLE);
                            ((ImageView) myCafeFront.ClockView.findViewById(R.id.clock_backgnd)).setImageBitmap(null);
                            myCafeFront.ClockView.findViewById(R.id.clock_backgnd).setVisibility(View.GONE);
                            mGPUImageView = (GPUImageView) myCafeFront.ClockView.findViewById(R.id.gpuimage);
                            if(mGPUImageView != null) {
                                backgnd_adjusting = true;
                                mGPUImageView.setImage(backgndFile);
                                float picRatio = ((float) 1);
                                mGPUImageView.setRatio(picRatio);
                                // The GPUImage result is saved 2 seconds later through
                                // SavingHandler, which then posts message 5000.
                                mSavingHandler.sleep(2000);
                            }
                        }
                    }
                    break;

                case 911:
                    {
                        // Message 911 writes the bitmap to crop_img.png and opens the square crop
                        // screen; its result comes back as request 5.
                        Bitmap bmp = (Bitmap) msg.obj;
                        try {

                            PackageInfo packageInfo = null;
                            try {
                                packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                                String packagename = packageInfo.packageName;
                                Log.d("packagename", packagename);
                                File directory = BravivexApplication.get_external_path();
                                if (directory.exists()) {
                                    if (!directory.exists()) {
                                        if (!directory.exists()) {
                                            directory.mkdir();
                                        }
                                    }
                                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
                                    Log.d("packagename", directory.getAbsolutePath());
                                    File wallpaperDirectory = new File(directory, "crop_img.png");

                                    FileOutputStream outStream = null;

                                    try {
                                        outStream = new FileOutputStream(wallpaperDirectory);
                                        bmp.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                                        outStream.flush();
                                        outStream.close();
                                        Intent intent = new Intent(this, CropResizeActivity.class);
                                        intent.putExtra("file", "crop_img.png");
                                        intent.putExtra("width_ratio", 1f);
                                        intent.putExtra("aspect_ratio", (float) 1);
                                        startActivityForResult(intent, 5);
                                    } catch (IOException e) {
                                    }
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                            }
                            // The bitmap is recycled once handled, even when the directory was
                            // missing.
                            bmp.recycle();
                        }catch(Exception e){
                            e.printStackTrace();
                        }


                    }
                    break;

                case 910:{
                    // Message 910 saves the bitmap as backgnd_img_1.png, commits the preference
                    // and adds it as an in-memory background texture at z_order -2.
                    Bitmap bmp = (Bitmap) msg.obj;
                    try {
                        File directory = BravivexApplication.get_external_path();

                        if (directory.exists()) {
                            if (!directory.exists()) {
                                if (!directory.exists()) {
                                    directory.mkdir();
                                }
                            }
                            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
                            Log.d("packagename", directory.getAbsolutePath());
                            File wallpaperDirectory = new File(directory, "backgnd_img_1.png");

                            FileOutputStream outStream = null;

                            try {
                                outStream = new FileOutputStream(wallpaperDirectory);
                                bmp.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                                outStream.flush();
                                outStream.close();

                                SharedPreferences.Editor  editor = pref.edit();
                                editor.putString("backgnd_img_1", "backgnd_img_1.png");
                                editor.commit();
                            } catch (IOException e) {
                            }
                        }

                        myCafeFront.mRenderer._mutex.lock();
                        String res_name1 = "backgnd_img_1.png";
                        BitmapTexture bt = new BitmapTexture(bmp, res_name1);
                        bt.y = 0;
                        bt.x = 0;
                        bt.w = 1;
                        bt.h = 1;
                        bt.mode = 1;
                        bt.z_order = -2;
                        bt.visible = true;
                        bt.ServiceID = "backgnd_img_1";
                        bt.touch_filtered = false;
                        myCafeFront.mRenderer.bitmap_list.add(bt);
                        myCafeFront.mRenderer._mutex.unlock();

                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    break;
                }
                case 920:{
                    if (myCafeFront.mRenderer != null) {
                        // Message 920 receives a renderer snapshot; doSnapshot is reset first so
                        // that no second capture is requested.
                        myCafeFront.mRenderer.doSnapshot = false;
                    }

                    Bitmap bmp = (Bitmap) msg.obj;
                    File filepath = null;
                    try {
                        filepath = createImageFile("app_share");
                    } catch (IOException ioException) {

                    }
                    // createTempFile has already created an empty file, so it is deleted and
                    // written again through the stream.
                    if (filepath.exists()) {
                        filepath.delete();
                    }

                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(filepath);
                        bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);

                        fos.flush();
                        fos.close();
                        bmp.recycle();
                        Log.d("save", filepath.getAbsolutePath());
                        // share_mode 1 passes the image to the gallery together with the current
                        // location; 0 opens it in the full-screen viewer with text info.
                        if( share_mode == 1) {
                            if (mCurrentLocation != null) {
                                Intent intent00 = new Intent(this, ActivityGallery.class);
                                intent00.putExtra("camera", false);
                                intent00.putExtra("lat", mCurrentLocation.getLatitude());
                                intent00.putExtra("lng", mCurrentLocation.getLongitude());
                                intent00.putExtra("userid", userid);
                                intent00.putExtra("image_path", filepath.getAbsolutePath());
                                this.startActivity(intent00);
                            }
                        }else{
                            Intent intent = new Intent(this, ViewImageFull.class);
                            intent.putExtra("url_link", filepath.getAbsolutePath());
                            intent.putExtra("text_info", true);
                            intent.putExtra("userid", userid);
                            intent.putExtra("whatsapp_only", false);
                            startActivity(intent);
                        }

                    } catch (IOException ex) {
                    }

                    break;
                }

                case 930: { //venue profile calback
                    // Message 930 delivers a venue's profile bitmap. A missing bitmap is decoded
                    // from the cached file, and corners with a radius of half the width turn a
                    // square into a circle.
                    Log.d("914", "venue_profile_img");
                    ActifQueue q = (ActifQueue) msg.obj;
                    Bitmap bmp = (Bitmap) q.obj;
                    JSONObject venue_jresult = ( JSONObject ) q.view.getTag();
                    DatabaseHandler mOpenHelper = BravivexApplication.getHelper(this);
                    File directory = BravivexApplication.get_external_path();
                    boolean image_res_found = false;
                    String image_res = mOpenHelper.get_link_file_by_id(venue_jresult.optString("venueid") + "_profile");
                    Log.d("cache", image_res);
                    if (image_res.length() > 0) {
                        File file = new File(directory, image_res);
                        image_res_found = file.exists();
                        if( bmp == null) {
                            bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
                        }
                        int radius = bmp.getWidth()/2;
                        Bitmap rounded_bmp = GLClockDesign.getRoundedCornerBitmap( bmp, radius);
                        if(rounded_bmp != bmp){
                            bmp.recycle();
                            bmp = rounded_bmp;
                        }
                    }else {
                        if(bmp != null) {
                            int radius = bmp.getWidth() / 2;
                            Bitmap rounded_bmp = GLClockDesign.getRoundedCornerBitmap(bmp, radius);
                            if (rounded_bmp != bmp) {
                                bmp.recycle();
                                bmp = rounded_bmp;
                            }
                        }
                    }
                    // The image is shown only when a cached file for this venue was found on disk.
                    if( image_res_found ) {
                        try {
                            ImageView mosque_image = (ImageView) q.view.findViewById(R.id.mosque_image);
                            mosque_image.setImageBitmap(bmp);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }

                }
                break;

                default:
                    break;
            }
        }catch (Exception e){
        }


    }


    /**
     * Decodes the picked image, saves it under a millisecond-stamped PNG name and replaces the
     * previous background file and preference. It then adds the image as an in-memory background
     * texture at z_order -2.
     */
    private void uriToBitmap(Uri selectedFileUri) {
        try {
            ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(selectedFileUri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);

            try {
                //save to disk
                String fileName = System.currentTimeMillis()+".png";
                File path =BravivexApplication.get_external_path();
                if(path.exists()) {
                    if (!path.exists()) {
                        if (!path.exists()) {
                            path.mkdir();
                        }
                    }
                    Log.d("packagename", path.getAbsolutePath());

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                    Log.d("packagename", path.getAbsolutePath());
                    String filename2 = prefs.getString("backgnd_img_1", "");

                    // delete old file
                    File prev_file = new File(path, filename2);
                    if (prev_file.exists())
                        prev_file.delete();

                    // now create new file
                    File file = new File(path, fileName);
                    try {
                        FileOutputStream fOut = new FileOutputStream(file);
                        image.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                        fOut.flush();
                        fOut.close();
                        SharedPreferences.Editor edit = prefs.edit();
                        edit.putString("backgnd_img_1", fileName);
                        edit.commit();

                    } catch (IOException e) {
                    }
                }


                // now load it into the list
                myCafeFront.mGLView.mRenderer._mutex.lock();
                // The texture is added even when the directory was missing and nothing was saved.
                Bitmap img = image;
                BitmapTexture bmptex = new BitmapTexture(img,fileName);
                bmptex.y = 0;
                bmptex.x = 0;
                bmptex.w = 1;
                bmptex.h = 1;
                bmptex.mode = 1;
                bmptex.z_order = 0 - 2;
                bmptex.visible = true;
                bmptex.ServiceID = "backgnd_img_1";
                bmptex.touch_filtered = false;


                myCafeFront.mGLView.mRenderer.bitmap_list.add(bmptex);
                myCafeFront.mGLView.mRenderer._mutex.unlock();

            } catch (Exception e) {
                e.printStackTrace();
            }
            parcelFileDescriptor.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * createTempFile adds random digits between the prefix and ".png", so repeated calls never
     * overwrite each other.
     */
    public File createImageFile(String path) throws IOException {
        // Create an image file
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                path, /* prefix */
                ".png", /* suffix */
                storageDir /* directory */
        );

        return image;
    }

    /**
     * Like the public version, but makes a ".jpg" and records its path for request 2.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String imageFileName = "tempFileName";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName, /* prefix */
                ".jpg", /* suffix */
                storageDir /* directory */
        );

        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }
    /**
     * Loads a picked or captured image as the clock background. With a GL view, LoadImageUriTask
     * decodes it to screen size on a worker thread. Otherwise it goes into the GPUImage view and
     * is saved 2 seconds later.
     */
    private void handleImage(Uri imageUri) {
        if(myCafeFront.mGLView!=null)
        {
            new Thread(new LoadImageUriTask(this, imageUri, mUpdateHandler,
                    (int)myCafeFront.mGLView.mRenderer.mScreenWidth,
                    (int)myCafeFront.mGLView.mRenderer.mScreenHeight)).start();
        }
        else
        {
            myCafeFront.ClockView.findViewById(R.id.gpuimage).setVisibility(View.VISIBLE);
            myCafeFront.ClockView.findViewById(R.id.clock_backgnd).setVisibility(View.GONE);
            mGPUImageView = myCafeFront.ClockView.findViewById(R.id.gpuimage);
            if (mGPUImageView != null) {
                // A file-scheme URI is opened as a File; other schemes go through the content
                // resolver.
                if("file".equals(imageUri.getScheme()))
                    mGPUImageView.setImage(new File(imageUri.getPath()));
                else
                    mGPUImageView.setImage(imageUri);
                mGPUImageView.setRatio(1.0f);

                mSavingHandler.sleep(2000);
            }

        }
    }


    private void saveImage() {
        String fileName = System.currentTimeMillis() + ".png";
        // GPUImage 1.4.0 saves under Pictures/<folder>; the saved file comes back as message 5000.
        final File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "GPUImage/" + fileName);
        // The callback's URI is ignored, and message 5000 carries the File path built here.
        mGPUImageView.saveToPictures("GPUImage", fileName, uri -> mUpdateHandler.obtainMessage(5000, saved).sendToTarget());
    }

    /**
     * Decodes an image at about 1.2 million pixels. Example: 4000x3000 stops at scale 4, which is
     * stepped back to 3. The decoder rounds 3 down to 2, giving 2000x1500, which is then resized
     * to about 1264x948. Images at or below the limit are decoded unchanged, and I/O or memory
     * errors return null.
     */
    private Bitmap getBitmap(Uri selectedImageUri)
    {
        Bitmap scaledBitmap = null;

        try {

            ContentResolver cr = this.getContentResolver();
            InputStream myInput = cr.openInputStream(selectedImageUri);

            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;

            BitmapFactory.decodeStream(myInput, null, o);
            myInput.close();

            // The pixel count we want to scale to
            final int REQUIRED_SIZE = 1200000;

            int scale = 1;

            // 1 / Math.pow(...) is a double, so the division is not truncated to zero.
            while ((o.outWidth * o.outHeight) * (1 / Math.pow(scale, 2)) > REQUIRED_SIZE) {
                scale++;
            }

            myInput = cr.openInputStream(selectedImageUri);

            if (scale > 1) {
                // One step back keeps the decoded image above the target, so the resize below only
                // shrinks.
                scale--;

                // Decode with inSampleSize
                BitmapFactory.Options o2 = new BitmapFactory.Options();
                o2.inSampleSize = scale;
                Bitmap b = BitmapFactory.decodeStream(myInput, null, o2);

                // Resize
                double y = Math.sqrt(REQUIRED_SIZE
                        / (((double) b.getWidth()) / b.getHeight()));
                double x = (y / b.getHeight()) * b.getWidth();

                Bitmap scaledBitmap1 = Bitmap.createScaledBitmap(b, (int) x,
                        (int) y, true);
                scaledBitmap = scaledBitmap1;
                b.recycle();

                System.gc();

            } else {
                Bitmap b = BitmapFactory.decodeStream(myInput);

                Bitmap scaledBitmap1 = b;
                scaledBitmap = scaledBitmap1;
            }
            myInput.close();

        } catch (IOException e) {
            return null;
        } catch (OutOfMemoryError oom) {
            return null;
        }

        return scaledBitmap;
    }
    /**
     * <p>Returns the orientation of the bitmap represented by the {@code resource}
     * URI. If its orientation cannot be determined, -1 is returned.</p>
     *
     * @param context The application's context.
     * @param resource A bitmap URI in the media content provider.
     *
     * @return the orientation in degrees, or -1
     */
    public static int getOrientation(Context context, Uri resource) {
        // Delegates to getImageOrientation.
        return getImageOrientation(context, resource);

    }
    /**
     * Prefers EXIF. A result of 0 (normal) or -1 (unknown) falls back to the MediaStore
     * orientation column, which can also return -1.
     */
    public static int getImageOrientation(Context context, Uri imageUri) {
        int orientation = -1;


        // Only the URI path is used, so a content URI yields a path with no readable EXIF data.
        File imageFile = new File(imageUri.getPath());

        int exifOrientation = getOrientationFromExif(imageFile.getAbsolutePath());
        if (exifOrientation <= 0) {
            // Try to read from MediaStore.Images.Media
            orientation = getOrientationFromMediaStore(context, imageUri);
        }
        else
            orientation = exifOrientation;
        return orientation;
    }

    private static int getOrientationFromExif(String imagePath) {
        int orientation = -1;
        try {
            ExifInterface exif = new ExifInterface(imagePath);
            int exifOrientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            // Only the three rotations and "normal" are mapped; flips and other values stay -1.
            switch (exifOrientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    orientation = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    orientation = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    orientation = 270;
                    break;

                case ExifInterface.ORIENTATION_NORMAL:
                    orientation = 0;
            }
        } catch (IOException e) {
            Log.e("WS", "Unable to get image exif orientation", e);
        }
        return orientation;
    }

    private static int getOrientationFromMediaStore(Context context, Uri imageUri) {
        String[] projection = { MediaStore.Images.ImageColumns.ORIENTATION };
        Cursor cursor = context.getContentResolver().query(imageUri, projection, null, null, null);
        // Returns the first row's orientation, or -1 when the query returns no row.
        if (cursor != null && cursor.moveToFirst()) {
            int orientation = cursor.getInt(0);
            cursor.close();
            return orientation;
        }

        return -1;
    }

    /**
     * Scales the bitmap to exactly Width by Height, then rotates it by rot degrees. For example, a
     * 4000x3000 image with target 1080x1920 and rot 90 comes out as 1920x1080. An OutOfMemoryError
     * gives null.
     */
    static Bitmap rotate(float rot, Bitmap bmp,int Width,int Height) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();

        Matrix matrix = new Matrix();

        matrix.postScale(Width/(float)width,Height/(float)height);
        matrix.postRotate(rot);

        Bitmap retBitmap = null;
        try {
            retBitmap = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);
        } catch (OutOfMemoryError e) {

        }


        return retBitmap;
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(new ScreenOnReceiver());
        } catch (IllegalArgumentException ignored) {}
    }


    private boolean checkGooglePlayServices(Context context) {
        // Only SUCCESS counts; an update-required status is treated as unavailable.
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        return status == ConnectionResult.SUCCESS;
    }
    // Trigger new location updates at interval
    private void startLocationUpdates() {

        // Create the location request to start receiving updates
        fusedClient = LocationServices.getFusedLocationProviderClient(this);
        // High-accuracy requests every second; the callback removes itself after the first usable
        // fix, so in practice one location is taken.
        LocationRequest mLocationRequest = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 1000)
                .setWaitForAccurateLocation(false)
                .setMinUpdateIntervalMillis(1000)
                .setMaxUpdateDelayMillis(2000)
                .build();

        // new location listener
        locationCallback = new com.google.android.gms.location.LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // Handle location updates
                for (Location location : locationResult.getLocations()) {
                    if (location != null) {
                        double lat=location.getLatitude();
                        double lng=location.getLongitude();
                        mCurrentLocation = location;
                        //stop location updates

                        Log.i("mainActivity","Location:Lat: $"+lat+", Lon: "+lng);
                        // Updates stop after the first non-null location in a batch; the rest of
                        // that batch is still processed.
                        fusedClient.removeLocationUpdates(locationCallback);
                        Log.d("mainActivity", "LocationCallback: lat:" + location.getLatitude() + " lng:" + location.getLongitude());
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                        // LAST_LAT2 and LAST_LNG2 default to 0, so the first fix is measured from
                        // latitude 0 and longitude 0, more than 150 km from most places, and gets
                        // stored.
                        double last_lat = prefs.getFloat("LAST_LAT2", 0);
                        double last_lng = prefs.getFloat("LAST_LNG2", 0);
                        Location loc_prev = new Location("A");
                        loc_prev.setLongitude(last_lng);
                        loc_prev.setLatitude(last_lat);
                        double distance = mCurrentLocation.distanceTo(loc_prev) / 1000;//in km
                        // Only moves of more than 150 km replace the reference point.
                        if (distance > 150) {
                            SharedPreferences.Editor edt = prefs.edit();
                            edt.putFloat("LAST_LAT2", (float) mCurrentLocation.getLatitude());
                            edt.putFloat("LAST_LNG2", (float) mCurrentLocation.getLongitude());
                            edt.apply();
                        }
                        Log.d("mainActivity", "CountryCode=" + prefs.getString("countrycode", "MY"));
                        SharedPreferences.Editor editor = prefs.edit();
                        // Unlike LAST_LAT2, the current "lat" and "lng" are written on every fix.
                        editor.putFloat("lat", (float) mCurrentLocation.getLatitude());
                        editor.putFloat("lng", (float) mCurrentLocation.getLongitude());
                        editor.apply();

                        // Repeats the save with a synchronous commit and notifies the front end.
                        MainActivity.this.onLocationChanged(location);
                    }
                }
            }
        };

        // Check for location permissions before requesting location updates
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            fusedClient.requestLocationUpdates(mLocationRequest, locationCallback, Looper.getMainLooper());
        }
    }

    // Handle location updates
    private void onLocationChanged(Location location) {
        // Kept even when null, so a null call clears the known location.
        mCurrentLocation = location;
        Log.d("resume", "location...9");
        if (location == null) {
            Log.e("mainActivity","location = null get lastknown");
            checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION);
        }
        Log.d("resume", "location...10");
        if (location != null) {
            Log.e("mainActivity","position: " + location.getLatitude() + ", "
                    + location.getLongitude() + " accuracy: " + location.getAccuracy());

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this.getApplicationContext());
            double last_lat = prefs.getFloat("LAST_LAT2", 0);
            double last_lng = prefs.getFloat("LAST_LNG2", 0);
            Location loc_prev = new Location("A");
            loc_prev.setLatitude(last_lat);
            loc_prev.setLongitude(last_lng);
            double distance = mCurrentLocation.distanceTo(loc_prev) / 1000;//in km
            if (distance > 150) {
                SharedPreferences.Editor edt = prefs.edit();
                edt.putFloat("LAST_LAT2", (float) mCurrentLocation.getLatitude());
                edt.putFloat("LAST_LNG2", (float) mCurrentLocation.getLongitude());
                edt.apply();
            }
            Log.d("SC", "CountryCode=" + prefs.getString("countrycode", "MY"));
            // Uses the shared static editor; commit makes the coordinates readable at once by code
            // outside this preference instance.
            editor = prefs.edit();
            editor.putFloat("lat", (float) mCurrentLocation.getLatitude());
            editor.putFloat("lng", (float) mCurrentLocation.getLongitude());
            editor.commit();
            Log.d("resume", "location...11");
            if (myCafeFront != null) {
                // Passes the new location to the front end for its own handling.
                myCafeFront.LocationChanged(mCurrentLocation);
            }
            Log.d("resume", "location...12");
        }


        Log.d("resume", "location...13");


    }
    /**
     * The back key, without auto-repeat, asks unrated users to rate before closing. Rate records
     * RATED synchronously and opens the store page; both buttons then finish the activity.
     * Returning true consumes the key.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {

            brated = settings.getBoolean("RATED", false);
            if (!brated) {
                new AlertDialog.Builder(this)
                        .setTitle("Do you like our app?")
                        .setIcon(R.drawable.appicon)
                        .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                brated = true;
                                editor = settings.edit();
                                editor.putBoolean("RATED", brated);
                                editor.commit();

                                Intent goToMarket = new Intent(Intent.ACTION_VIEW);
                                try {
                                    goToMarket.setData(Uri.parse("market://details?id=" + getPackageName()));
                                    startActivity(goToMarket);
                                } catch (Exception e) {

                                }
                                finish();


                            }// end onClick
                        })
                        .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int which) {

                                finish();

                            }// end onClick
                        }).show();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onPause() {
        // The front end pauses before the receiver is unregistered.
        super.onPause();
        if (myCafeFront != null)
            myCafeFront.onPause();
        // onResume always assigns and registers the receiver before any pause, so this unregisters
        // that registration.
        if (dataUpdateReceiver != null) {
            unregisterReceiver(dataUpdateReceiver);
        }
    }


    /**
     * Restarts the cleanup worker, resumes the front end and refreshes the profile and badge. It
     * registers the broadcast receiver and may load an interstitial on the first resume of an
     * instance.
     */
    @Override
    public void onResume() {
        super.onResume();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this.getApplicationContext());

        if (myCafeFront != null) {
            Log.d("mainActivity", "resume:start...1");
            // Cancelling by tag before enqueueing keeps at most one cleanup request queued by this
            // screen.
            WorkManager.getInstance(this).cancelAllWorkByTag("cleanup");
            // Create the OneTimeWorkRequest with the UpdateWorker worker
            WorkRequest setupWorkRequest = new OneTimeWorkRequest.Builder(UpdateWorker.class)
                    .addTag("cleanup")
                    .build();


            WorkManager.getInstance(this).enqueue(setupWorkRequest);
            myCafeFront.onResume();
            Log.d("mainActivity", "resume:start...2");

            String user_id=userid;
            if (user_id != null) {
                try {
                    if (!user_id.isEmpty())
                        load_profile();
                } catch (NullPointerException e) {
                    //
                }

            }

            // Display mode 4 needs the old-style clock image generated again on every resume.
            if (((GLActifSolat) myCafeFront.mRenderer).display_mode == 4) {
                new Thread(new GenOldSolatImageTask(mUpdateHandler)).start();
            }

            if (resume_second) {
                Log.d("mainActivity", "resume:start...4.1");
            }


            resume_second = true;


            Log.d("mainActivity", "resume:start...4");

            if (prefs.getInt("BADGE",0) > 0) {
                ((TextView) findViewById(R.id.notify_display)).setText(String.valueOf(prefs.getInt("BADGE",0)));
                ((TextView) findViewById(R.id.notify_display)).setVisibility(View.VISIBLE);
                /// show the badge
            } else {
                ((TextView) findViewById(R.id.notify_display)).setVisibility(View.GONE);
            }
        }


        Log.d("mainActivity", "resume:start...5");
        // The receiver is created once and registered for each action. From API 33 on
        // RECEIVER_NOT_EXPORTED is passed, so broadcasts from other apps are not delivered.
        if (dataUpdateReceiver == null)
            dataUpdateReceiver = new  DataUpdateReceiver();

        IntentFilter intentFilter = new IntentFilter("UPLOAD_SERVICE");
        if (Build.VERSION.SDK_INT >= 33)
             registerReceiver(dataUpdateReceiver,intentFilter,Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(dataUpdateReceiver, intentFilter);

        IntentFilter intentFilter2 = new IntentFilter("UPLOAD_SERVICE");
        if(Build.VERSION.SDK_INT >= 33)
            registerReceiver(dataUpdateReceiver, intentFilter2,Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(dataUpdateReceiver, intentFilter2);

        IntentFilter intentFilter3 = new IntentFilter("UPDATE_BADGE");
        if(Build.VERSION.SDK_INT >= 33)
            registerReceiver(dataUpdateReceiver, intentFilter3,Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(dataUpdateReceiver, intentFilter3);

        IntentFilter intentFilter4 = new IntentFilter("LOCATION_UPDATE");
        if(Build.VERSION.SDK_INT >= 33)
            registerReceiver(dataUpdateReceiver, intentFilter4,Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(dataUpdateReceiver, intentFilter4);

        IntentFilter intentFilter5 = new IntentFilter("MEDIA_STOP");
        if(Build.VERSION.SDK_INT >= 33)
            registerReceiver(dataUpdateReceiver, intentFilter5,Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(dataUpdateReceiver, intentFilter5);

        IntentFilter intentFilter6 = new IntentFilter("MEDIA_PLAY");
        if(Build.VERSION.SDK_INT >= 33)
            registerReceiver(dataUpdateReceiver, intentFilter6,Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(dataUpdateReceiver, intentFilter6);
        IntentFilter intentFilter7 = new IntentFilter("SILENT_MODE");
        if(Build.VERSION.SDK_INT >= 33)
            registerReceiver(dataUpdateReceiver, intentFilter7,Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(dataUpdateReceiver, intentFilter7);


        Log.d("mainActivity", "resume:start...6");

        String ads_network = SolatApplication.get_ads_network();

        // The draw gives 1 to 5. When it is neither 2 nor 4 and MEDIA_STOP is false, it is drawn
        // again from 1 to 4. Only 2 or 4 permits an ad.
        int myrand = new Random().nextInt(5) + 1;

        if (myrand != 2 && myrand != 4&&!prefs.getBoolean("MEDIA_STOP",true)) {
            // try again
            myrand = new Random().nextInt(4) + 1;
        }

        // Checks silently; the overlay step runs only when policy access is granted or not needed.
        boolean canShowOverAppsPermission = CheckNotificationPolicyAccess(true);
        if (canShowOverAppsPermission)
            checkPermission();

        Log.d("mainActivity", "ads: granted:" + canShowOverAppsPermission + " times_run:" + times_run + " ads_loaded:" + ads_loaded + " myrand:" + myrand + " isNotActivate:" + isNotActivate);
        // An interstitial loads only when every condition holds. Policy access must be fine and no
        // ad shown this instance, with a draw of 2 or 4 and a non-activated user. There must also
        // have been more than three runs, the network must be admob, and no ad may be held.
        if (canShowOverAppsPermission && !ads_loaded &&
                (myrand == 2 || myrand == 4) && isNotActivate &&
                (times_run > 3) && ads_network.equals("admob")
                && mInterstitialAd == null) {
            ads_init = true;
            InterstitialAd.load(this, getResources().getString(R.string.interstitial_main),
                    new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            // The mInterstitialAd reference will be null until
                            // an ad is loaded.
                            mInterstitialAd = interstitialAd;
                            // Whether the ad is dismissed or fails to show, the hidden content and
                            // action bar are revealed.
                            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // Called when fullscreen content is dismissed.
                                    Log.d("mainActivity", "The ad was dismissed.");
                                    findViewById(R.id.start_layer).setVisibility(View.GONE);
                                    findViewById(R.id.fragment_scroll_id).setVisibility(View.VISIBLE);
                                    findViewById(R.id.event_list_buttons33).setVisibility(View.VISIBLE);
                                    getSupportActionBar().show();
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    // Called when fullscreen content failed to show.
                                    Log.d("mainActivity", "The ad failed to show.");

                                    findViewById(R.id.start_layer).setVisibility(View.GONE);
                                    findViewById(R.id.fragment_scroll_id).setVisibility(View.VISIBLE);
                                    findViewById(R.id.event_list_buttons33).setVisibility(View.VISIBLE);

                                    getSupportActionBar().show();

                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // Called when fullscreen content is shown.
                                    Log.d("mainActivity", "The ad was shown.");
                                }
                            });

                            // The loaded ad is shown after a short delay.
                            displayInterstitial();
                            Log.i("mainActivity", "onAdLoaded");
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {

                            Log.d("mainActivity", "failed to load ads:" + loadAdError.getCode());
                            // Handle the error
                            findViewById(R.id.start_layer).setVisibility(View.GONE);
                            findViewById(R.id.fragment_scroll_id).setVisibility(View.VISIBLE);
                            findViewById(R.id.event_list_buttons33).setVisibility(View.VISIBLE);
                            getSupportActionBar().show();

                        }
                    });
        }

        // Set on every resume, so only the first resume of an instance can load an ad.
        ads_loaded = true;
        first_launch=false;
        Log.d("mainActivity", "resume:start...8");
    }

    /**
     * Shows the held interstitial after 2 seconds and does nothing when none has loaded.
     */
    public void displayInterstitial() {
        if (mInterstitialAd != null) {
            ads_loaded = true;
            Log.d("mainActivity", "displayIntersitial");
            CountDownTimer t = new CountDownTimer(2000, 100) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    mInterstitialAd.show(MainActivity.this);
                }
            }.start();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.my, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // The items are kept so show_lang_options can retitle the language entry.
        language = menu.findItem(R.id.language);
        quran_item = menu.findItem(R.id.auto_play_quran);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        String language2 = prefs.getString("langdesc", "English");
        // The title reflects "langdesc", default "English".
        language.setTitle("Language - " + language2);
        prefs.getBoolean("opengl", true);
        return super.onPrepareOptionsMenu(menu);
    }


    /**
     * Offers one share target. Choosing it sets share_mode 0 and asks the renderer for a snapshot
     * in two steps 200 ms apart; message 920 later clears doSnapshot.
     */
    void share_interface() {

        View menuButton = findViewById(R.id.toolbar);
        PopupMenu popup = new PopupMenu(this, menuButton);
        popup.getMenu().add(0, 1, 0, "to App");

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 1) {
                    MainActivity.this.share_mode = 0;

                    myCafeFront.mRenderer.doSnapshot = true;

                    // Take the snapshot shortly after the renderer has been prepared for it
                    CountDownTimer t = new CountDownTimer(200, 1000) {
                        // The tick interval is longer than the duration, so only onFinish runs.
                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {
                            myCafeFront.mRenderer.Snapshot = true;
                        }
                    }.start();
                    return true;
                }

                return true;
            }
        });
        popup.show();

    }

    /**
     * Lists each language by its "desc" using the array index as item id, so the clicked id maps
     * back to its entry. Choosing one saves the code and description, then rebuilds the renderer
     * labels and the old-style image.
     */
    void show_lang_options(final JSONArray langArray) {
        View menuButton = findViewById(R.id.toolbar);
        PopupMenu popup = new PopupMenu(this, menuButton);

        for (int i = 0; i < langArray.length(); i++) {
            try {
                popup.getMenu().add(0, i, 0, langArray.getJSONObject(i).getString("desc"));
            } catch (JSONException e) {
            }
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                try {
                    SharedPreferences.Editor myeditor = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
                    myeditor.putString("language", langArray.getJSONObject(item.getItemId()).getString("lang"));
                    myeditor.putString("langdesc", langArray.getJSONObject(item.getItemId()).getString("desc"));
                    // commit makes the new language readable before gen_Location and
                    // GenOldSolatImageTask run.
                    myeditor.commit();
                    MainActivity.this.language.setTitle("Language - " + langArray.getJSONObject(item.getItemId()).getString("desc"));

                    if (myCafeFront.mRenderer != null) {
                        // Labels are regenerated under the renderer lock.
                        myCafeFront.mRenderer._mutex.lock();
                        myCafeFront.mRenderer.gen_Location();
                        myCafeFront.mRenderer.setup_solat_type();
                        myCafeFront.mRenderer._mutex.unlock();
                    }
                    myCafeFront.onResume();
                    new Thread(new GenOldSolatImageTask(mUpdateHandler)).start();

                } catch (JSONException e) {

                }
                return true;
            }
        });
        popup.show();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        int id = item.getItemId();

        // Clears the "notify"/"solat" meta value before the throttled location fetch, as the
        // drawer item does.
        if (id == R.id.menu_update_location) {
            mOpenHelper.save_meta_data("notify", "solat", "");
            getLocationUpdate();
        } else if (id == R.id.quick_setting) {
            myCafeFront.QuickSetting();
        } else if (id == R.id.solat_time_offset) {
            Intent i = new Intent(MainActivity.this, SolatTimeOffset.class);
            startActivity(i);
        } else if (id == R.id.backgnd_img_gallery) {
            Intent gallery = new Intent(Intent.ACTION_PICK);
            gallery.setType("image/*");
            startActivityForResult(gallery, 1);
        } else if (id == R.id.clear_backgnd_img) {
            // Resetting the background stores an empty file name and adds the default image
            // texture under the lock. Alpha follows display_mode: 0.65 for mode 2, 0.45 for mode
            // 1, 1.0 for mode 3, and 0.25 otherwise, including mode 4.
            myCafeFront.mGLView.mRenderer._mutex.lock();
            SharedPreferences.Editor myeditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            myeditor.putString("backgnd_img_1", ""); // Storing string
            myeditor.commit(); // save changes

            BitmapTexture image = new BitmapTexture(null, "");
            image.s_x = 0;
            image.s_y = 0;
            image.s_w = 600;
            image.s_h = 600;

            if (((GLActifSolat) myCafeFront.mRenderer).display_mode == 2) {
                image.color = new float[]{1.0f, 1.0f, 1.0f, 0.65f};
            } else {
                if (((GLActifSolat) myCafeFront.mRenderer).display_mode == 1) {
                    image.color = new float[]{1.0f, 1.0f, 1.0f, 0.45f};
                } else {
                    if (((GLActifSolat) myCafeFront.mRenderer).display_mode == 3) {
                        image.color = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
                    } else {
                        image.color = new float[]{1.0f, 1.0f, 1.0f, 0.25f};
                    }
                }
            }

            image.mode = 5;
            image.texture_index = 2;
            image.z_order = -2;
            image.visible = true;
            image.filename = "dubai_mosque";
            image.ServiceID = "backgnd_img_1";
            image.touch_filtered = false;
            myCafeFront.mGLView.mRenderer.bitmap_list.add(image);

            myCafeFront.mGLView.mRenderer._mutex.unlock();
        } else if (id == R.id.backgnd_img_camera) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File

            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // Without a temp file the camera is not launched; its result returns as request 2.
                Intent cametaIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cametaIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri photoURI = FileProvider.getUriForFile(this, getResources().getString(R.string.file_provider), photoFile);
                cametaIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(cametaIntent, 2);
            }

        } else if (id == R.id.auto_play_quran) {
            PlayQuranActivity.QuickSetting(this);
        } else if (id == R.id.language) {
            JSONArray langArray = mOpenHelper.get_language_support();
            // A null language list opens no menu.
            if (langArray != null)
                show_lang_options(langArray);

        } else if (id == R.id.action_share) {
            share_interface();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Empty override: providers passed to this method are not added.
     */
    @Override
    public void addMenuProvider(@NonNull MenuProvider provider, @NonNull LifecycleOwner owner, @NonNull Lifecycle.State state) {

    }

    /**
     * Builds a wide background from a picked image on a worker thread: it decodes it at about 1.2
     * million pixels, rotates and scales it to the screen when EXIF or MediaStore reports a
     * rotation, and writes def_back_wide.PNG to the front end directory. onPostExecute then stores
     * the name and shows the file.
     */
    class SetBackGndTask extends AsyncTask<Context, ProgressBar, Drawable> {

        int rotate;
        Uri selectedImage;
        String tracetxt = "";

        SetBackGndTask(Uri image) {
            // The orientation is read in the constructor, on the creating thread.
            rotate = getOrientation(MainActivity.this, image);
            selectedImage = image;
        }


        @Override
        protected Drawable doInBackground(Context... params) {
            tracetxt += "start,";
            File file1;
            tracetxt += "2,";
            Drawable wide_backgnd = null;
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int screenHeight = metrics.heightPixels;
            int screenWidth = metrics.widthPixels;
            Bitmap widebitmap = getBitmap(selectedImage);
            // A value of 0 (upright) or -1 (unknown) leaves the image as decoded.
            if (rotate > 0) {
                widebitmap = rotate(rotate, widebitmap, screenWidth, screenHeight);
            }

            tracetxt += "wideimg,";
            try {
                file1 = new File(myCafeFront.directory, "def_back_wide.PNG");
                file1.createNewFile();
                FileOutputStream stream = new FileOutputStream(file1);
                widebitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                stream.close();
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure returns null; the Drawable result is null on success too, and
                // onPostExecute does not use it.
                return null;
            } catch (OutOfMemoryError outOfMemoryError) {
                return null;
            }
            return wide_backgnd;

        }


        @Override
        protected void onPostExecute(Drawable bmap) {
            if (myCafeFront.ClockView != null) {
                SharedPreferences myprefs2 = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                SharedPreferences.Editor e2 = myprefs2.edit();
                e2.putString("backgnd_img", "def_back_wide.PNG");
                e2.commit();

                // The stored value is a bare name, so new File(file) resolves against the working
                // directory; when that misses, the name is looked up in the front end directory.
                String file = myprefs2.getString("backgnd_img", "");
                File myFile = new File(file);
                if (!myFile.exists())
                    myFile = new File(myCafeFront.directory, "def_back_wide.PNG");
                if (myFile.exists()) {
                    AQuery aq1 = new AQuery(myCafeFront.ClockView);
                    aq1.id(R.id.clock_backgnd).image(myFile, 300);
                }
            }

        }

    }


    /**
     * Renders the old-style clock face off the UI thread and posts it to the given handler as
     * message 305. Only display mode 4 produces a bitmap; other modes post nothing.
     */
    private class GenOldSolatImageTask extends IQRunnableBmp {
        private Handler mHandler;

        public GenOldSolatImageTask(Handler handler) {
            super();
            mHandler = handler;
        }

        @Override
        protected Bitmap doInBackground() {
            // The clock is given the renderer's 24-hour and direction settings before drawing, so
            // the image matches the live clock.
            myCafeFront.mWaktuSolatClock.solatcalc.Format24hr = myCafeFront.mRenderer.pref24hrFormat;
            myCafeFront.mWaktuSolatClock.prefAntiClockWise = myCafeFront.mRenderer.prefAntiClockWise;


            if (((GLActifSolat) myCafeFront.mRenderer).display_mode == 4) {
                Bitmap old_image = myCafeFront.gen_old_bitmap();
                return old_image;
            } else
                return null;
        }

        @Override
        protected void onPostExecute(Bitmap bmp) {
            super.onPostExecute(bmp);
            if (bmp != null) {
                Message msg = new Message();
                msg.what = 305;
                msg.obj = bmp;
                mHandler.sendMessage(msg);
            }
        }

    }


    /**
     * Receives the app's own broadcasts and updates the screen. Actions cover uploads, azan play
     * and stop, the badge, silent mode and location changes.
     */
    private class DataUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            Log.d("mainActivity", "broad-cast");
            if (intent.getAction().equals("UPLOAD_SERVICE")) {
                myCafeFront.LoadTop();
            }

            if (intent.getAction().equals("MEDIA_PLAY")) {
                // Shows the stop-azan control and label and marks media as playing, but only while
                // the OpenGL renderer and its scene exist.
                if (myCafeFront != null && myCafeFront.opengl && myCafeFront.mRenderer != null
                        && myCafeFront.mRenderer.sceneSprite != null) {

                    TextureObject texture_list = myCafeFront.mRenderer.sceneSprite.texture_list.get("stop_azan");
                    if (texture_list != null) {
                        if (!texture_list.visible) {
                            texture_list.visible = true;
                        }
                        myCafeFront.mRenderer.solatclock.media_playing = true;
                    }
                    if (myCafeFront.mRenderer.tm != null) {
                        TextObject textObject = myCafeFront.mRenderer.tm.getObject("azan_stop_label");
                        if (textObject != null)
                            textObject.visible = true;
                        myCafeFront.mRenderer.solatclock.media_playing = true;
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // On Android 10 and later the play service is started once per instance.
                        if (!start_play) {
                            Intent i = new Intent(MainActivity.this, AzanPlayService.class);
                            start_play = true;
                            MainActivity.this.startService(i);
                        }
                    }
                }
            }

            if (intent.getAction().equals("MEDIA_STOP")) {
                try {
                    // Hides the stop control and label; a NullPointerException from a missing
                    // scene is ignored.
                    if (myCafeFront != null && myCafeFront.opengl && myCafeFront.mRenderer != null) {
                        TextureObject texture_list = myCafeFront.mRenderer.sceneSprite.texture_list.get("stop_azan");
                        if (texture_list != null) {
                            texture_list.visible = false;
                            myCafeFront.mRenderer.solatclock.media_playing = false;
                        }
                        if (myCafeFront.mRenderer.tm != null) {
                            TextObject textObject = myCafeFront.mRenderer.tm.getObject("azan_stop_label");
                            if (textObject != null)
                                textObject.visible = false;
                            myCafeFront.mRenderer.solatclock.media_playing = false;
                        }
                    }
                } catch (NullPointerException e) {
                }
            }


            if (intent.getAction().equals("UPDATE_BADGE")) {
                int count = intent.getIntExtra("COUNT", 0);
                // A count of 0 or less hides the counter.
                if (count > 0) {
                    ((TextView) findViewById(R.id.notify_display)).setText(String.valueOf(count));
                    ((TextView) findViewById(R.id.notify_display)).setVisibility(View.VISIBLE);
                } else {
                    ((TextView) findViewById(R.id.notify_display)).setVisibility(View.GONE);
                }
            }
            if (intent.getAction().equals("SILENT_MODE")) {

                if (myCafeFront != null && myCafeFront.opengl && myCafeFront.mRenderer != null) {
                    // Reloads renderer settings so that a silent-mode change shows at once.
                    myCafeFront.mRenderer.reloadsettings();
                }

            }
            if (intent.getAction().equals("LOCATION_UPDATE")) {

                //Sending signal to WaktuSolat's render to update
                settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // Reloads setup state from preferences before deciding whether first-run setup
                // completes here.
                myCafeFront.first_time = settings.getInt("FIRST_TIME", 0);
                myCafeFront.DATABASE_VERSION = settings.getInt("DATABASE_VERSION", 0);

                boolean boolean_array = intent.getBooleanExtra("prefEnglish", false);
                boolean checked = intent.getBooleanExtra("checked", false);

                if (myCafeFront.mGLView != null) {

                    String Locality = intent.getStringExtra("Locality");
                    // A new locality is sent to the renderer as message 306 on its own handler,
                    // which rebuilds the background.
                    if (Locality != null) {
                        myCafeFront.Locality = Locality;

                        {
                            if (myCafeFront.opengl) {
                                Log.d("mainActivity", "Location update: message:306");
                                myCafeFront.mRenderer.locality = Locality;
                                Message msg = new Message();
                                msg.what = 306;
                                myCafeFront.mRenderer.mMsgHandler.sendMessage(msg);
                            }
                        }
                    }
                }

                // First-run setup completes only when the update carries "checked". FIRST_TIME
                // becomes 1 and DATABASE_VERSION 57, and prefEnglish is false when the device
                // language is "ms" or "in" and true otherwise. English, for example, gives true.
                if (myCafeFront.first_time == 0 || myCafeFront.DATABASE_VERSION != 57) {
                    if (checked) {
                        myCafeFront.first_time = 1;
                        myCafeFront.DATABASE_VERSION = 57;
                        editor = settings.edit();
                        editor.putInt("FIRST_TIME", myCafeFront.first_time);
                        editor.putInt("DATABASE_VERSION", myCafeFront.DATABASE_VERSION);
                        boolean_array = Locale.getDefault().getLanguage().equals("ms");
                        if (!boolean_array)
                            boolean_array = Locale.getDefault().getLanguage().equals("in");
                        editor.putBoolean("prefEnglish", !boolean_array);
                        editor.commit();

                        if (myCafeFront != null) {
                            boolean anticlock = myCafeFront.opengl;
                        }


                        // After setup completes, the notification-policy dialog may be offered.
                        CheckNotificationPolicyAccess(false);
                    }
                }
                if (myCafeFront != null) {
                    Log.d("WS", "Reload Offset");
                    // The prayer-time list is rebuilt and placed at index 1 of the title bar; an
                    // existing list is removed first so there is never more than one.
                    if (myCafeFront.solat_time_list == null) {
                        LinearLayout titlebar = (LinearLayout) myCafeFront.TitleView.findViewById(R.id.event_list_buttons0);
                        myCafeFront.solat_time_list = myCafeFront.SolatListing();
                        titlebar.addView(myCafeFront.solat_time_list, 1);
                    } else {
                        LinearLayout titlebar = (LinearLayout) myCafeFront.TitleView.findViewById(R.id.event_list_buttons0);
                        titlebar.removeView(myCafeFront.solat_time_list);
                        myCafeFront.solat_time_list = myCafeFront.SolatListing();
                        titlebar.addView(myCafeFront.solat_time_list, 1);

                    }

                    // Without OpenGL, the language and offsets are reloaded and LastMinute is
                    // reset to -1, a value no real minute has. The background adjust is triggered
                    // when it has not yet run.
                    if (!myCafeFront.opengl && myCafeFront.mWaktuSolatClock != null) {
                        myCafeFront.mWaktuSolatClock.jlang = mOpenHelper.get_language(settings.getString("language", "english"));
                        myCafeFront.mWaktuSolatClock.solatcalc.reloadOffset();
                        myCafeFront.set_display_stype();
                        myCafeFront.mWaktuSolatClock.LastMinute = -1;


                        if (!settings.getBoolean("backgnd_adjust", false)) {
                            myCafeFront.send_message(805, null, null);
                        }
                    } else {
                        if (myCafeFront.mGLView != null) {
                            // With OpenGL, only the renderer's offsets are reloaded.
                            myCafeFront.mRenderer.solatcalc.reloadOffset();
                        }
                    }

                }
            }
        }


    }

}
