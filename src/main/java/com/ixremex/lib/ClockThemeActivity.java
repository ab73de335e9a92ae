/*
 * Screen that hosts a ClockThemeView for editing a clock theme, optionally for the venue named in
 * the "venueid" extra. While the screen is resumed, a receiver for "DOWNLOAD_PROGRESS" broadcasts
 * drives the view's progress display. When a download finishes, the activity closes through
 * handler message 0x321 if there is no venue. With a venue it saves the theme in two steps, 100
 * and then 101, each confirmed by handler message 164, and closes after step 101. activate_ads
 * decides from the point balance and a random draw whether the ad banner is loaded or removed.
 */
package com.ixremex.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.coreActivity;

import java.io.File;
import java.util.Random;

public class ClockThemeActivity extends coreActivity {
    /**
     * Does the actual theme work; created in onCreate and driven by the receiver and
     * activity_handleMessage.
     */
    protected ClockThemeView clockTheme;
    SharedPreferences settings;
    private String userid = "";
    private String nearby_svr = "https://www.server.example/";
    private String nearby_svr2 = "https://www.server.example/";
    private boolean noAds = false;
    private DatabaseHandler mOpenHelper;
    /**
     * Key of the last broadcast download; onResume stops that download's progress display and
     * clears the key.
     */
    private String fileid = "";
    /**
     * Empty means no venue, in which case a finished download closes the screen instead of saving.
     */
    private String venueid = "";
    public boolean isNotActivate;
    /**
     * Set only when a download for a venue completes; step 101 runs only if it is non-null.
     */
    private File save_file = null;

    /**
     * Created lazily in onResume and registered there, then unregistered in onPause, so broadcasts
     * are only handled while resumed.
     */
    private DataUpdateReceiver dataUpdateReceiver =  null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Both servers are the one the settings name.
        nearby_svr = nearby_svr2 = BravivexApplication.getHelper(this).get_nearby_svr();
        setContentView(R.layout.quranic_activity);
        // Runs right after the layout is inflated because it looks up the ad views in that layout.
        activate_ads();

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        toolbar.setSubtitle("Clock Theme");

        Bundle bundle= getIntent().getExtras();
        if ( bundle != null ) {
            venueid = bundle.getString("venueid", "");
        }



        settings = PreferenceManager.getDefaultSharedPreferences(this);

        mOpenHelper = BravivexApplication.getHelper(this);
        userid = mOpenHelper.get_meta_data("profile", "user_id");
        // A missing profile id becomes "" so ClockThemeView always receives a non-null string.
        if ( userid == null ) userid = "";

        clockTheme = new ClockThemeView( this, findViewById(android.R.id.content), userid, nearby_svr2);

        clockTheme.venueid = venueid;
        clockTheme.bfirst_loaded = false;
        // The view reports back through this activity's handler, so it is set before firstLoad.
        clockTheme.mHandler = mUpdateHandler;

        clockTheme.firstLoad();

    }


    @Override
    protected void onPause() {
        super.onPause();

        // The null check covers a pause that happens before any resume has created the receiver.
        if ( dataUpdateReceiver != null )
            unregisterReceiver(dataUpdateReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A download that was still shown when the last broadcast arrived has its progress display
        // stopped once the screen returns.
        if ( this.fileid.length() > 0 ) {
            clockTheme.update_view_stop(fileid);
            fileid = "";
        }

        if ( dataUpdateReceiver == null )
            dataUpdateReceiver = new DataUpdateReceiver();

        IntentFilter intentFilter = new IntentFilter("DOWNLOAD_PROGRESS");

        // From API 33 a flag must be passed when registering; RECEIVER_NOT_EXPORTED keeps the
        // receiver closed to other apps.
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            registerReceiver(dataUpdateReceiver,
                    intentFilter, Context.RECEIVER_NOT_EXPORTED | Context.RECEIVER_VISIBLE_TO_INSTANT_APPS);
        } else {
            //noinspection UnspecifiedRegisterReceiverFlag
            registerReceiver(dataUpdateReceiver,
                    intentFilter
            );
        }

    }


    private class DataUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("DOWNLOAD_PROGRESS")) {
                // Get status
                int result = intent.getIntExtra("result", 0);

                fileid = intent.getStringExtra("KEY");
                Log.d("rcv", "fileid:"+fileid+" id:"+String.valueOf(result));

                // 200 starts a progress display, 150 updates it, and 100 or 1000 mean done; case
                // 150 then falls into default, which only breaks.
                switch (result)
                {
                    case 200:
                        clockTheme.start_update_view(fileid);
                        break;
                    case 100:
                    case 1000:
                        clockTheme.update_view_stop(fileid);

                        clockTheme.showMsg("Done!");

                        // 801 equals 0x321, so this message reaches activity_handleMessage, which
                        // returns RESULT_OK and finishes.
                        if ( venueid.length() == 0 ) {
                            Message msgObj = new Message();
                            msgObj.what = 801;
                            mUpdateHandler.sendMessage(msgObj);

                        } else {
                            String meta = intent.getStringExtra("meta_value");

                            save_file = new File(intent.getStringExtra("file"));

                            // Step 100 of the save uses the meta value carried by the broadcast.
                            clockTheme.save_signage_clock_theme(venueid, 100, meta);
                        }
                        break;
                    case 150:
                        clockTheme.update_view(fileid);
                    default:
                        break;
                }

            }
        }
    }

    @Override
    protected void activity_handleMessage(Message msg)
    {
        try {
            switch (msg.what) {
                case 164:
                    // arg1 of 1 marks success; arg2 values 100 and 101 match the two step numbers
                    // passed to save_signage_clock_theme.
                    if (msg.arg1 == 1) {
                        if (msg.arg2 == 100) {
                            if ( save_file != null ) {
                                // Step 101 uses the view's own meta_value rather than the
                                // broadcast's.
                                clockTheme.save_signage_clock_theme(venueid, 101, clockTheme.meta_value);
                            }
                        } else if (msg.arg2 == 101) {
                            setResult(RESULT_OK, getIntent());
                            finish();
                        }
                    }

                    break;
                case  0x321:
                    Intent intent = getIntent();
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
            }

        }catch (Exception ex){

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home finishes the screen and still lets the base class handle the item.
        if(id == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Example: with points 350, p is 150, so i_ads is 6 and the draw is 1–6; the middle is (6+1)/2
     * = 3, so draws of 2, 3 or 4 turn ads off. With points 480, p is 20, so i_ads is 1 and the
     * only draw, 1, is the middle, so ads are always off.
     */
    protected void activate_ads(){
        boolean bAd = BravivexApplication.getHelper(this).isActivate();

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        String point_key = settings.getString("point_value_section", "point_val");
        float point = settings.getFloat(point_key, 0);
        String user_key = settings.getString("user_id_section", "user_id");
        String userid = settings.getString(user_key, "");
        boolean login_ok = settings.getBoolean("LOGIN_OK", false);
        // A user id counts only when LOGIN_OK is set, and an empty user id counts as not logged
        // in.
        if (!login_ok) {
            userid = "";
        }

        if (userid.length() == 0) {
            login_ok = false;
        }

        int i_ads = 14;
        int current_ads_id = 0;
        Random rnd = new Random();
        current_ads_id = rnd.nextInt( i_ads );
        if ( bAd ) {
            // the random range depends on how many points are left below 500
            float p = 500 - point;
            if ( p < 30 ) {
                i_ads = 1;
            }
            if ( p < 60 && p >= 30 ) {
                i_ads = 2;
            }
            if ( p < 90 && p >= 60 ) {
                i_ads = 3;
            }
            if ( p < 120 && p >= 90 ) {
                i_ads = 4;
            }
            if ( p < 150 && p >= 120 ) {
                i_ads = 5;
            }
            if (p < 180 && p >= 150) {
                i_ads = 6;
            }

            if ( p < 210 && p >= 180 ) {
                i_ads = 7;
            }

            if ( p < 270 && p >= 240 ) {
                i_ads = 9;
            }

            if ( p < 300 && p >= 270 ) {
                i_ads = 10;
            }

            if ( p < 330 && p >= 300) {
                i_ads = 11;
            }

            if (p < 360 && p >= 330) {
                i_ads = 12;
            }

            if ( p < 390 && p >= 360 ) {
                i_ads = 13;
            }

            if ( p < 420 && p >= 390 ) {
                i_ads = 14;
            }

            if ( p < 450 && p >= 420 ) {
                i_ads = 15;
            }

            if ( p < 480 && p >= 450 ) {
                i_ads = 16;
            }

            if ( p < 510 && p >= 480 ) {
                i_ads = 17;
            }

            current_ads_id = rnd.nextInt( i_ads ) + 1;

            if ( bAd && ( current_ads_id == ((i_ads+1)/2)-1 || current_ads_id == (i_ads+1)/2 || current_ads_id == ((i_ads+1)/2)+1 )) {
                bAd = false;
            }

            // Whatever the draw gave, a balance of 500 points or more turns ads off.
            if ( point >= 500 ) bAd = false;
        }

        Log.d("max", "ads:"+String.valueOf(i_ads));

        // users who are not logged in always get ads
        boolean bShowAd = true;
        // Logged-out users always see ads; logged-in users see them only when isActivate is true
        // and the draw lands outside the three middle values.
        if ( login_ok ) bShowAd = bAd;

        LinearLayout layout2 = (LinearLayout) findViewById(R.id.event_list_buttons3);
        if ( layout2 != null ) {
            if ( bShowAd ) {
                AdView adView = findViewById(R.id.adView1);
                if ( adView != null ) {
                    adView.setAdListener( new ToastAdListener( this ));
                    adView.loadAd(new AdRequest.Builder().build());
                }
            } else {
                AdView adView = findViewById(R.id.adView1);
                // Hiding disables the banner, removes it from event_list_buttons3 and hides that
                // container, but only when both views exist.
                if ( adView != null ) {
                    adView.setEnabled(false);
                    adView.setVisibility(View.GONE);
                    View adViewGR = (View) findViewById(R.id.adView1);
                    if ( adViewGR != null && layout2 != null) layout2.removeView(adViewGR);

                    layout2.setVisibility(View.GONE);
                }
            }
        }

    }
}
