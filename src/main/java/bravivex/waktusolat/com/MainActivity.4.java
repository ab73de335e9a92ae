package bravivex.waktusolat.com;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.GLClockDesign;
import com.bravivex.lib.BravivexApplication;
import com.ixremex.lib.BookmarkActivity;
import com.ixremex.lib.FindActivity;
import com.ixremex.lib.LoginProcedure;
import com.ixremex.lib.NearbyActivity;
import com.ixremex.lib.NotificationActivity;
import com.ixremex.lib.QuranicSuraListActivity;

import java.io.File;
import java.util.Random;

/**
 * Main screen holding the navigation drawer, the bottom shortcut bar and the clock/prayer-time
 * front end (MyCafeFront). Most handlers here forward the current userid to the activity they
 * open, so userid must be set before setLoginState runs or every screen receives null.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private String solat_svr = "https://www.solat-server.example/";
    private LinearLayout curll = null;

    private boolean auto_nearby_venue = true;

    private FloatingActionButton fab;

    private View login_view;
    private MyCafeFront myCafeFront = null;
    private boolean brated = false;


    boolean prefAutoRingerSilent = true;

    static SharedPreferences settings;
    static SharedPreferences.Editor editor;

    /**
     * Bound to the main looper so that messages posted from LoginProcedure and the renderer, which
     * may run off the UI thread, are handled where views can be touched.
     */
    protected Handler mUpdateHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            activity_handleMessage(msg);
        }
    };

    /**
     * Builds the whole UI for the current login state. It reads login_ok, userid, mOpenHelper and
     * the static settings, so all of them must be assigned first; settings is dereferenced
     * directly below and throws if it is still null.
     */
    void setLoginState() {
        //setup facebook

        facebookHashKey();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar is still registered as the action bar even though it is hidden, because the
        // drawer toggle created below needs it.
        getSupportActionBar().hide();

        findViewById(R.id.more_layer).setVisibility(View.GONE);
        findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.more_layer).setVisibility(View.GONE);
            }
        });

        findViewById(R.id.logout_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Logout only clears stored state and then restarts the activity, so the next
                // launch rebuilds the UI as logged out.
                AlertDialog.Builder alertadd_order = new AlertDialog.Builder(MainActivity.this);

                alertadd_order.setMessage("Log Out?");
                alertadd_order.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dlg, int sumthin) {
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                        SharedPreferences.Editor edit = sharedPreferences.edit();

                        edit.putInt( "activate", 0);

                        // The preference key is itself read from preferences
                        // ("point_value_section", falling back to "point_val"), so this zeroes
                        // whichever key is currently configured rather than a fixed one.
                        edit.putFloat(sharedPreferences.getString("point_value_section", "point_val"), (float) (0.0));

                        mOpenHelper.updateActivateOk("NO");
                        mOpenHelper.save_meta_data("inapp", "purchased", "");

                        boolean fb_login = sharedPreferences.getBoolean("FACEBOOK", false);
                        if (fb_login) {
                            // Only a Facebook login clears the stored user id; a normal login
                            // keeps user_id_1.
                            edit.putString("user_id_1", "");
                        }

                        edit.putBoolean("LOGIN_OK", false);
                        edit.putBoolean("FACEBOOK_LINK", false);
                        edit.putBoolean("FACEBOOK", false);

                        // apply() writes asynchronously, but the in-memory values are already
                        // updated, so the restart below sees the logged-out state.
                        edit.apply();

                        mOpenHelper.save_meta_data("venue", "default", "");
                        // userid is read here before the restart, so the key cleared is the one
                        // for the account that is logging out.
                        mOpenHelper.save_meta_data("link_file", userid+"_profile", "");
                        mOpenHelper.save_meta_data("profile", "user_id", "");

                        // Must come last: every preference and database flag above has to be
                        // cleared before the activity is rebuilt.
                        doRestart();
                    }
                });
                alertadd_order.setNegativeButton("No", null);

                alertadd_order.show();
            }
        });

        // Hidden at start. When logged in it reloads the table; otherwise it wires the login form
        // inside login_view.
        fab = (FloatingActionButton) findViewById(R.id.fab);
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

                    // Hides the button after requesting the reload, so only one refresh can be
                    // pending at a time from this button.
                    myCafeFront.do_svr_action(0x10, null,null,true);
                    fab.setVisibility(View.GONE);
                } else {
                    //Login Menu Refresh

                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    loginProcedure = new LoginProcedure(MainActivity.this, "https://www.solat-server.example/", "apps");
                    loginProcedure.mHandler = mUpdateHandler;

                    loginbut = (Button) login_view.findViewById(R.id.sign_in_button);
                    loginbut.setTag(login_view);
                    loginbut.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Disabled until the login result comes back through mUpdateHandler,
                            // which stops the same credentials being submitted twice.
                            loginbut.setEnabled(false);
                            EditText mEmailView = (EditText) findViewById(R.id.email);
                            mPasswordView = (EditText) findViewById(R.id.password);
                            // The button's tag holds login_view (set above), so the status and
                            // form toggles act on the same layout the button belongs to.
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
                            signup.setData(Uri.parse(solat_svr + "apps" + "/wp-login.php?action=register"));
                            startActivity(signup);
                        }
                    });
                }
            }
        });

        NavigationView nav = (NavigationView) findViewById(R.id.nav_view);
        View headerView = nav.getHeaderView(0);
        // The header image leads to the profile settings only when logged in. Otherwise it sends
        // message 111 to the front end, and the same message is used by the set_profile drawer
        // item.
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
                    myCafeFront.send_message(111, 0, null);
                }
            });
        }

        Log.d("mainActivity","enable_auto_nearby setting");

        SwitchCompat enable_near_venue = (SwitchCompat) headerView.findViewById(R.id.enable_auto_nearby);
        // Seeded from the field, which defaults to true; each toggle is saved straight to
        // preferences.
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
        toggle.syncState();

        nav.setNavigationItemSelectedListener(this);

        // ll_home is assigned twice. After this method it refers to home_id, and the masjid_id
        // listener stays attached to its own view.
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

                // Opening notifications clears both the on-screen counter and the launcher badge.
                setBadge(MainActivity.this, 0);

            }
        });
        ll_news = (LinearLayout) findViewById(R.id.news_id);
        // curll is only tracked here and is overwritten below with ll_nearby, which ends up as the
        // initial selection.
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
                // Request code 9000 lets the result handler tell settings results apart from
                // Themes (6000), location settings (3) and rating (5002).
                startActivityForResult(mMain, 9000);
            }
        });

        ((TextView) findViewById(R.id.notify_display)).setVisibility(View.GONE);


        int widthPixels = getResources().getDisplayMetrics().widthPixels;

        // Must be created before anything that reads myCafeFront. It takes the handler so the
        // front end can post back to this activity.
        myCafeFront = new MyCafeFront(this, findViewById(android.R.id.content),"", userid, "https://www.solat-server.example/",true,widthPixels,mUpdateHandler,false);

        myCafeFront.mRenderer.userId = userid;

        myCafeFront.mRenderer.myCafeFront = myCafeFront;
        myCafeFront.mRenderer.mUpdateHandler = mUpdateHandler;

        String uniqueId = myCafeFront.getUniqueID();
        // The device id is saved each time the UI is built, so the stored value always matches the
        // current front end.
        mOpenHelper.save_meta_data("device", "unique", (uniqueId));

        // The int is compared as a string; only a stored value of 0 (or no value at all) counts as
        // first run.
        String lsFirstTime = settings.getInt("FIRST_TIME", 0) + "";
        if (lsFirstTime.equals("0")) {

            LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
            boolean gps_enabled = false;
            boolean network_enabled = false;

            // Each provider is checked in its own try block, so a failure on one still lets the
            // other be checked. A failure counts as disabled.
            try {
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

        // The display settings item is hidden whenever the OpenGL front end is in use.
        if (myCafeFront.opengl) {
            Menu menu = nav.getMenu();
            MenuItem opengl_param1 = menu.findItem(R.id.nav_display_set);
            opengl_param1.setVisible(false);
        }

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
        // Called with false so the access settings screen can be shown during setup.
        CheckNotificationPolicyAccess(false);
    }

    /**
     * Returns false only when auto-silent is on, fine location is granted and notification policy
     * access is missing. In every other case it returns true, including when location has not been
     * granted. Pass dontShow=true to check without opening the settings screen.
     */
    boolean CheckNotificationPolicyAccess(boolean dontShow){
        if( prefAutoRingerSilent ==true ) {

            Log.d("autosilent","true");
            // Records one time that access has been asked for. A value that is already "1" is left
            // as it is.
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

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Every branch falls through to the rating prompt and the drawer close below, and the
        // method always returns true so the item is shown as selected.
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
            // Clears the stored solat notification state before asking for a fresh location.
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
            // Error reports need a location source. With none enabled the user is sent to location
            // settings with request code 3, and no report is sent.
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
            int rf = rn.nextInt(5) + 1;
            if (rf == 3) {

                Intent mMain = new Intent(MainActivity.this, RegistrationRating.class);
                mMain.putExtra("user_id", userid);
                mMain.putExtra("deviceid", myCafeFront.UniqueID);

                startActivityForResult(mMain, 5002);
            }
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }


/**
 * A local profile image file, when it exists, takes precedence over profile_url. If neither is
 * available, nothing in the header is filled in, including the email and name.
 */
private void load_profile(){
        String profileImg = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getString("profile_url", "");
        // This local variable hides the field of the same name, so this method works even when the
        // field has not been set.
        DatabaseHandler mOpenHelper = BravivexApplication.getHelper(this);
        File dir = BravivexApplication.get_external_path();

        String lc_filename = mOpenHelper.get_link_file_by_id(userid+"_profile");

        if (!lc_filename.isEmpty()) {
            File localProfile = new File(dir, lc_filename);
            if (localProfile.exists()) {
                profileImg = localProfile.getAbsolutePath();
            }
        }
        if (profileImg.isEmpty()) return;

        NavigationView nav = (NavigationView) findViewById(R.id.nav_view);
        View headerView = nav.getHeaderView(0);


        AQuery androidAQuery = new AQuery(headerView);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);

        String user_email = prefs.getString("user_email", "");

        // A stored "0" is treated as no value, so the header shows an empty string.
        if (user_email.equals("0")) user_email = "";
        String display_name = prefs.getString("nickname", "");

        if (display_name.equals("0")) display_name = "";

        ((AQuery) androidAQuery.id(R.id.textView)).text(user_email);
        ((AQuery) androidAQuery.id(R.id.display_name)).text(display_name);


        BitmapAjaxCallback mImage = new BitmapAjaxCallback() {
            @Override
            public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {

                // A failed load leaves the previous image in place. Successful loads are cropped
                // to a circle of size 150.
                if (bm != null)
                    iv.setImageBitmap(GLClockDesign.getCirclularBitmap(bm, 150));
            }
        };
        // animation(-1) and ratio(1) are AQuery options for the image transition and a square
        // aspect.
        mImage.url(profileImg).animation(-1).ratio(1);
        ((AQuery) androidAQuery.id(R.id.imageView)).image(mImage);

    }

    /**
     * Always returns true; the result does not show whether a location was actually obtained.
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

    private LinearLayout          ll_nearby;
    private LinearLayout          ll_home;
    private LinearLayout          ll_myvenue;
    private LinearLayout          ll_news;
    private LoginProcedure        loginProcedure;
    private Button                loginbut;
    private String                userid;
    private EditText            mPasswordView;
    private DatabaseHandler        mOpenHelper;
    private boolean login_ok;
}
