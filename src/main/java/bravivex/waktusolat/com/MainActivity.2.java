package bravivex.waktusolat.com;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.StaticLayout;
import android.util.Log;
import android.view.View;
import android.view.Window;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.BravivexApplication;
import java.util.Random;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry screen: on launch it walks through permission prompts, seeds first-run preferences, works
 * out login and activation state, and registers for push tokens and screen-on broadcasts.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    static SharedPreferences settings;

    private DatabaseHandler mOpenHelper;
    private boolean ads_loaded = false;
    private boolean isNotActivate = true;
    private boolean brated = false;
    private boolean auto_nearby_venue = true;
    private boolean login_ok;
    private String userid;
    Vibrator vb = null;
    boolean prefAutoRingerSilent = true;
    private int times_run = 0;
    static SharedPreferences.Editor editor;
    private boolean ImsakEnabled = true;
    private Location mCurrentLocation = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);


        {
            // hide the system bars
            Window w = getWindow();
            WindowCompat.getInsetsController(w, w.getDecorView()).hide(androidx.core.view.WindowInsetsCompat.Type.systemBars());
        }
        Log.d("mainActivity", "starting UP");

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            ads_loaded = extras.getBoolean("ads_loaded", false);
        }
        Log.d("mainActivity", "starting UP...2 st");
        setContentView(R.layout.activity_main);

        findViewById(com.ixremex.lib.R.id.fragment_scroll_id).setVisibility(View.GONE);
        findViewById(com.ixremex.lib.R.id.event_list_buttons33).setVisibility(View.GONE);


        vb = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        mOpenHelper = SolatApplication.getHelper(MainActivity.this);
        String ads_network =  mOpenHelper.get_meta_data("ads", "network", "admob");
        mOpenHelper.get_meta_data("launch", "count", "0");
        Log.i("mainActivity", "ads_network:" + ads_network);

        SolatApplication.set_ads_network(ads_network);

        String deviceId = BravivexApplication.getDeviceId(MainActivity.this);
        Log.d("mainActivity", "deviceid:" + deviceId);


        isNotActivate = mOpenHelper.isActivate();
        settings = PreferenceManager.getDefaultSharedPreferences(this);

        // On Android 12 and later, the exact-alarm settings screen opens at most once, because the
        // flag is saved before the check and is not reset if the user refuses.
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
        int FineLocationPermission = checkSelfPermission(ACCESS_FINE_LOCATION);


        // The prompts form a chain: location first, then camera, then storage. Each later prompt
        // only appears on a launch where every earlier permission is already granted.
        if (FineLocationPermission != PackageManager.PERMISSION_GRANTED) {
            Log.i("mainActivity", "ACCESS_FINE_LOCATION NOT GRANTED");
            prominentLocationDisclosure();
        } else {
            Log.i("mainActivity", "ACCESS_FINE_LOCATION GRANTED");
            final int REQUEST_CAMERA = 4;
            int cameraPermission = checkSelfPermission(android.Manifest.permission.CAMERA);




            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                String[] PERMISSIONS = {android.Manifest.permission.CAMERA};
                requestPermissions(PERMISSIONS, REQUEST_CAMERA);


            } else {
                Log.i("mainActivity", "ACCESS_FINE_LOCATION GRANTED");


                if (!checkPermission2()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        try {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                            intent.addCategory("android.intent.category.DEFAULT");
                            intent.setData(Uri.parse(String.format("package:%s", getApplicationContext().getPackageName())));
                            // Some devices have no per-app all-files screen, so the catch falls
                            // back to the general all-files access screen with the same request
                            // code.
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



        // The run counter stops at 100, so the stored value never grows past that no matter how
        // often the app starts.
        times_run++;
        if (times_run >100) {
            times_run = 100;
        }
        editor = settings.edit();
        editor.putInt("TIMES_RUN", times_run);
        // Only the first run (counter equal to 1) writes these defaults. Later runs keep whatever
        // the user changed.
        if (times_run <2) {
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
        editor.apply();

        ImsakEnabled = settings.getBoolean("ImsakEnabled",   true  );


        // With Imsak on, the pre-Subuh lead is capped at 9 minutes. The stored value must parse as
        // an int, or parseInt throws here.
        if ((ImsakEnabled) && (Integer.parseInt(settings.getString("PreSubuhDuration", "9"))>9)) {
            editor = settings.edit();
            editor.putString("PreSubuhDuration", "9");  // 9 mnt

            editor.apply();
        }



        // A missing "point_val" reads as 0, so the activation threshold below is never met until
        // points have been stored.
        float val_point = settings.getFloat("point_val", (float) 0);
        brated = settings.getBoolean("RATED",false);
        auto_nearby_venue = settings.getBoolean("auto_nearby_venue",true);


        login_ok = settings.getBoolean("LOGIN_OK",false);
        // Both the preference flag and the database "profile/logged" value must agree before the
        // login counts.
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
            // With an empty stored id, the id is copied over from preferences under the key named
            // by "user_id_section". The copy is saved even when it is empty, which leaves login_ok
            // false just below.
            if (userid.isEmpty()){

                String  user_id_section =settings.getString("user_id_section","user_id_1");
                userid =  settings.getString(user_id_section, "");

                mOpenHelper.save_meta_data("profile", "user_id",userid);

            }
            if (userid.isEmpty()){
                login_ok = false;
            }


        }


        Random rand = new Random();

        int r = rand.nextInt(14);

        if (isNotActivate){
            // Remaining points to 500 pick a band width in steps of 30: a gap of 45 gives 2 and a
            // gap of 200 gives 7. Gaps of 210 up to 240 match no band and keep the default of 14.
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
            // This replaces the random draw on the line above, so r ends up as the middle of the
            // band: a width of 7 gives 4 and a width of 14 gives 7.
            r =  (total_ikan_len +1)/2;
            // Reaching 500 points clears the not-activated flag whatever the database reported.
            if  (val_point >= 500){
                isNotActivate = false;
            }



        }
        // A failed login overrides the points check, so a user who is not logged in always counts
        // as not activated.
        if ( login_ok == false){
            isNotActivate = true;
        }

        Log.d("mainActivity", "login:" + login_ok + " userid:" + userid + " isNotActive:" + isNotActivate);

        mCurrentLocation = null;
        generate_imp_image();
        // From here on, the helper comes from BravivexApplication, not from SolatApplication as
        // earlier.
        mOpenHelper = BravivexApplication.getHelper(MainActivity.this);
        String db_gen =  mOpenHelper.get_meta_data("db", "gen", "0");

        // The first launch marks azan reset as done before installing the database from assets, so
        // the later branch never clears the chosen azan files on a fresh install.
        if(db_gen.equals("0")){
            mOpenHelper.save_meta_data("db", "gen", "1");
            mOpenHelper.save_meta_data("azan", "reset", "1");
            installDatabaseFromAssets(MainActivity.this);

        }else{
            String resetazannotification =  mOpenHelper.get_meta_data("azan", "reset", "0");

            // On an existing install that has not yet been reset, every azan sound choice is
            // cleared once. commit() writes synchronously before the reset flag is saved.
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
                        // This local shadows the field and takes a fresh helper, since the
                        // callback may run after onCreate has returned.
                        DatabaseHandler    mOpenHelper = BravivexApplication.getHelper(MainActivity.this);
                        mOpenHelper.save_meta_data("token", "value", token);
                        mOpenHelper.save_meta_data("token", "update", "ok");
                    }
                });

        String str = mOpenHelper.get_meta_data("appoverlay", "requested", "0");

        Log.d("mainActivity", "val:"+str);
        // The overlay permission is only rechecked once it has been requested before.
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



        setLoginState();

        final IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        // A new ScreenOnReceiver is registered on each onCreate. Registration errors of type
        // IllegalArgumentException are ignored.
        try {
            registerReceiver(new ScreenOnReceiver(), filter);
        } catch (IllegalArgumentException e) {
        }


    }



    /**
     * From Android 11 onward this always returns true, so the all-files request above can only
     * happen on older versions, where it falls to the WRITE_EXTERNAL_STORAGE request.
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
     * The key itself is returned when the object is null or lacks the key. show_err is not used.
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
     * Draws the layout at (x, y) and returns its box as JSON: x is the first line's left edge plus
     * 1 plus x, y is unchanged, h is the layout height, w is the first line's width, and size is
     * the font size. If a put fails, the object comes back partly filled.
     */
    JSONObject draw_solat_type(StaticLayout sl,String draw_prefix,JSONObject obj_obj3, Canvas canvas,Paint paint, int y , int font_size, int x ){

        // save/restore keeps the translation from affecting anything drawn on the canvas
        // afterwards.
        canvas.save();
        canvas.translate(x, y); // use the translate on canvas, do not translate on the object image individually.


        sl.draw(canvas);
        canvas.restore();

        int ySolatType = sl.getHeight();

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

}
