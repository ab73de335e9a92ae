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

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener{

    private boolean login_ok;

    static SharedPreferences settings = null;

    static String deviceId = null;

    private MyCafeFront myCafeFront = null;

    private boolean policyAccessingDisplay = false;

     private static final String TAG = "mainActivity";

    private static final int REQUEST_PICK_IMAGE = 1;

    private static final int REQUEST_PICK_CAMERA = 2;

    private static final int REQUEST_PICK_CROP_IMAGE = 5;

    String mCurrentPhotoPath;

    private GPUImageView mGPUImageView;

    private File tempFile = null;

    private static final int REQUEST_CODE_LOCATION=2;

    private static final int REQUEST_CODE_EXTERNAL_STORAGE = 3;

    private static final int REQUEST_CODE_EXTERNAL_CAMERA = 4;

    private static final int PERMISSIONS_REQUEST_SCHEDULE_EXACT_ALARM = 6;


    public static final int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE=5469;


    private boolean prominentdisclosurerunning = false;

    private MenuItem quran_item = null;

    private MenuItem language = null;

    private Location mCurrentLocation = null;

    private LocationCallback locationCallback = null;

    private boolean ads_loaded = false;

    private boolean ads_init = false;

    private boolean isNotActivate = true;

    private DatabaseHandler mOpenHelper;

    private View lview;

    private DataUpdateReceiver dataUpdateReceiver = null;

    private FusedLocationProviderClient fusedClient = null;

    private boolean do_once = false;

    private boolean auto_nearby_venue = true;

    private static final int REQUEST_LOCATION_SERVICE = 3;

    static SharedPreferences.Editor editor= null;

    private static int UNIQUE_FRAGMENT_GROUP_ID = 1300;

    private static final String nearby_svr = "https://www.solat-service.example/";

    static String sharedPrefDbName = "SOLAT";

    private View active_ll;

    private FloatingActionButton fab;

    private LinearLayout ll_home;

    private LinearLayout ll_myvenue;

    private LinearLayout ll_nearby;

    private LinearLayout ll_news;

    private ActivityResultLauncher<String[]> locationPermissionRequest;

    private LoginProcedure loginProcedure;

    private View login_view;

    private Button loginbut;

    private EditText mPasswordView;

    private String old_userid;

    private LinearLayout rl;

    private String userid;

    private String solat_svr = "https://www.solat-service.example/";

    private InterstitialAd mInterstitialAd = null;

    AlertDialog.Builder dialog3 = null;

    private boolean mCanShowAd = false;

    private boolean first_launch = true;

    boolean bloading = false;

    private Location mLocation = null;

    private boolean start_play = false;

    private MediaPlayer mMediaPlayer = null;

    private LinearLayout curll = null;

    private boolean resume_second = false;

    private boolean brated = false;

    private boolean backgnd_adjusting = false;

    private boolean ImsakEnabled = true;

    Vibrator vb = null;

    boolean prefAutoRingerSilent = true;

    private int share_mode = 0;

    private int times_run = 0;

    class SavingHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            saveImage();
        }

        /**
         * Removing the pending message first keeps only the latest request, so repeated calls
         * within the delay collapse into one saveImage call after the last one.
         */
        public void sleep(long delay) {
            this.removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delay);
        }
    }

    private SavingHandler mSavingHandler = new SavingHandler();

    /**
     * Bound to the main looper so activity_handleMessage always runs on the UI thread, even when
     * messages are posted from background work.
     */
    protected Handler mUpdateHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            activity_handleMessage(message);
        }
    };

    // Refreshes the login state and profile after the signup/login screen returns RESULT_OK.
    ActivityResultLauncher<Intent> startSignup = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // -1 is Activity.RESULT_OK; any other result code (cancel, back press) leaves
                    // the login state and profile untouched.
                    if (result.getResultCode() == -1) {
                        result.getData();
                        settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        userid = mOpenHelper.get_meta_data("profile", "user_id");
                        login_ok = settings.getBoolean("LOGIN_OK", false);
                        Log.d(TAG, "get result:$userId loginOk:" + login_ok);
                        // The front object is marked logged in whether or not LOGIN_OK was read
                        // back as true from preferences, so its state can differ from the login_ok
                        // field.
                        myCafeFront.login_ok = true;
                        myCafeFront.userid = userid;
                        if (myCafeFront.remove_ads != null) {
                            ((Button) myCafeFront.remove_ads.findViewById(R.id.remove_ads))
                                    .setText(getString(R.string.remove_ads2));
                        }
                        myCafeFront.LoginMode();
                        load_profile();
                    }
                }
            });

    // On confirm, copies the edited menu item fields into the tagged JSON object and sends it to the server.
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // -1 is DialogInterface.BUTTON_POSITIVE; the negative button and dismissal send
            // nothing.
            if (which == -1) {
                // Two levels of tags are expected: the dialog view's tag is the row view, and that
                // row's tag is the JSON object being edited; a missing tag at either level throws
                // here.
                View tag = (View) lview.getTag();
                JSONObject tag1 = (JSONObject) tag.getTag();
                EditText text = (EditText) lview.findViewById(R.id.menu_name);
                // An empty name skips the whole update, so no field of the JSON object is changed
                // and nothing is sent.
                if (!text.getText().toString().isEmpty()) {
                    try {
                        tag1.put("menu_name_temp", text.getText().toString());
                        tag1.put("share", 1);
                        tag1.put("menu_desc_temp",
                                ((EditText) lview.findViewById(R.id.menu_desc_id)).getText().toString());
                        tag1.put("sub_category_temp",
                                ((EditText) lview.findViewById(R.id.sub_category)).getText().toString());
                        // A blank or non-numeric price throws NumberFormatException, which the
                        // catch absorbs silently; the name, description and category written above
                        // stay in the object, but the request is not sent.
                        tag1.put("price_unit_temp",
                                Double.valueOf(((EditText) lview.findViewById(R.id.price_unit)).getText().toString()));
                        // Any selection other than the food button, including no selection at all,
                        // is stored as DRINK.
                        if (((RadioGroup) lview.findViewById(R.id.myRadioGroup)).getCheckedRadioButtonId() == R.id.food_id) {
                            tag1.put("menu_type_temp", "FOOD");
                        } else {
                            tag1.put("menu_type_temp", "DRINK");
                        }
                        // Action 47 is sent with the row view; a false return means the front
                        // object refused the request, which is reported as busy rather than
                        // queued.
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
                        result.getData();
                    }
                }
            });

    void policyAccessSetting(){

        // The flag is set and never cleared here, so the access dialog is scheduled at most once
        // per activity instance, however often this is called.
        if (policyAccessingDisplay == false){

            policyAccessingDisplay = true;
            // The dialog appears 5 seconds after the call; onTick fires about every second and
            // only logs.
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

                                    // Opens the system screen for Do Not Disturb access; on
                                    // devices without that screen the exception is logged and the
                                    // dialog simply closes.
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
     * Unlike the other permission prompts, this one has no guard flag, so each call shows a new
     * dialog.
     */
    void accessDrawOverlays(){

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Permission Required!")
                    .setIcon(R.drawable.appicon)
                    .setMessage("Actif Solat App require permission to draw over lay")
                    .setPositiveButton("Accept", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // After Accept, the settings screen opens 2.5 seconds later rather
                            // than at once; onTick only logs every 100 ms.
                            new CountDownTimer(2500, 100) {

                                public void onTick(long millisUntilFinished) {

                                    Log.d(TAG,"interval3");
                                }

                                public void onFinish() {

                                    Log.d(TAG,"start display setup");

                                    // The package URI sends the user straight to this app's
                                    // overlay setting instead of the general list.
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                            Uri.parse("package:"+getPackageName()));
                                    try {
                                        // The outcome returns through onActivityResult with
                                        // request code 5469; if no activity handles the intent,
                                        // nothing happens and the user gets no message.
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

    void prominentLocationDisclosure() {
        // The guard is never reset in this method, so the location disclosure is shown once per
        // activity instance, even if the user rejected it.
        if (prominentdisclosurerunning==false){

            prominentdisclosurerunning = true;

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Permission Required!")
                    .setIcon(R.drawable.appicon)
                    .setMessage("Actif Solat App collects location data to enable calculation of prayer times of your area and identify nearby venues when the app is opened.")
                    .setPositiveButton("Accept", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // The runtime permission request is made only after Accept; Reject
                            // closes the dialog without asking, so location stays unavailable.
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

}
