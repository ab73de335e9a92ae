/*
 * Shows the Quran's sura list and routes the user's actions on it. onCreate builds a
 * QuranicSuraListView over the content view. It either shows the cached sura list or starts a
 * first load, and it can pass a search straight on to QuranicActivity. Row actions arrive as
 * numbered messages in activity_handleMessage, which queues a WorkManager voice download, clears
 * stored data or starts the PlayQuran service. Download progress comes back as DOWNLOAD_PROGRESS
 * broadcasts, which are received only between onResume and onPause. The options menu switches the
 * reciter or jumps to a given sura and verse, and these handlers share the view, its databases and
 * its reciter setting.
 */
package com.ixremex.lib;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.google.android.gms.ads.AdView;
import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.coreActivity;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * quranicview is created only when onCreate gets intent extras, and the message, receiver and menu
 * code below all go through it.
 */
public class QuranicSuraListActivity extends coreActivity {
    private QuranicSuraListView quranicview=null;
    private String userid="";
    /**
     * Both server fields are overwritten in onCreate, and whichever nearby_svr holds then is the
     * one handed to the view.
     */
    private String nearby_svr="https://www.server.example/";
    private String nearby_svr2="https://www.server.example/";

    private DataUpdateReceiver dataUpdateReceiver = null;
    /**
     * Every call after setContentView needs the layout, and activate_ads looks up the toolbar and
     * ad views inside it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        String str;
        super.onCreate(savedInstanceState);
        // Both servers are the one the settings name.
        nearby_svr = nearby_svr2 = BravivexApplication.getHelper(this).get_nearby_svr();
        setContentView(R.layout.quranic_activity);

        final Window window = getWindow();
        final WindowInsetsControllerCompat windowInsetsController =
                WindowCompat.getInsetsController(window, window.getDecorView());
        // Hides the status and navigation bars, so the list is shown full screen.
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());

        Toolbar toolbar =  findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        toolbar.setSubtitle("Quran - Sura");
        activate_ads();
        Bundle bundle =  getIntent().getExtras();
        if (bundle != null) {
            userid = bundle.getString("userid", "");


                full_screen = bundle.getBoolean("full_screen", false);
            Random rand = new Random();
            // nextInt(2) returns 0 or 1, so nearby_svr takes the value of nearby_svr2 on about
            // half of the launches.
            int x = rand.nextInt(2);
            if(x==1)
                nearby_svr = nearby_svr2;
            // The view is given the activity, its root content view, the user id and the chosen
            // server, and it shares the activity's mUpdateHandler.
            quranicview = new QuranicSuraListView(this, findViewById(android.R.id.content), userid,nearby_svr);
            quranicview.bfirst_loaded=false;
            quranicview.mHandler= mUpdateHandler;
            // The sura list is cached as JSON text under quranic/sura_list. A non-empty cache is
            // shown at once with load_sura(str, 0, 20), and an empty one sets command 154 and
            // calls firstLoad.
            str = quranicview.mQuranDB.get_meta_data("quranic", "sura_list");
            if(str.length() > 0)
                quranicview.load_sura(str,0,20);
            else {
                quranicview.init_cmd=154;
                quranicview.firstLoad();
            }

            // Without the search extra, the activity simply stays on the list.
            if(!bundle.getBoolean("search", false))
                return;

            try {
                // jso is a field so that the timer's anonymous class can read it after onCreate
                // returns.
                jso = new JSONObject(bundle.getString("jso", ""));
                // The 200 ms lifetime is shorter than the 1000 ms interval, so the timer acts as a
                // single 200 ms delay before the verse screen opens, and onTick has nothing to do.
                new CountDownTimer(200, 1000) {
                    public void onTick(long millisUntilFinished) {

                    }

                    public void onFinish() {
                        Intent intent = new Intent(QuranicSuraListActivity.this, QuranicActivity.class);
                        intent.putExtra("userid", "");
                        intent.putExtra("suraID", jso.optInt("SuraID"));
                        intent.putExtra("verseID", jso.optInt("VerseID"));
                        intent.putExtra("search", true);
                        intent.putExtra("translation", jso.optString("arabic_text"));
                        startActivity(intent);
                    }
                }.start();
            } catch (JSONException e) {

            }

            return;

        }
        // On this path quranicview stays null.
        Log.d("upper", "bundle null");

    }

    private JSONObject jso;
    /**
     * Codes: 803 queues a voice download for the selected row, 801 clears its voice data, 802
     * clears its translation data, and 810 plays the sura in the view passed as msg.obj.
     */
    protected void activity_handleMessage(Message inputMessage) {
        try {
            switch (inputMessage.what) {
                case 803:
                    // The selected row's tag holds that sura's JSON, including suraID, fileid,
                    // size_sahih and, when a voice is offered, exist_sahih.
                    JSONObject json = (JSONObject) quranicview.selectedview.getTag();
                    // Only one voice download runs at a time, and downloading_voice is set before
                    // the work is queued.
                    if(quranicview.downloading_voice){
                        quranicview.showMsg("Downloading in progress...");
                        return;
                    }
                    // Rows without exist_sahih fall through to break, and nothing is done for
                    // them.
                    if (json.has("exist_sahih")) {
                        quranicview.downloading_voice=true;
                        String filename = json.optString("fileid");
                        String reciter="en_sahih";

                        String lang_use = quranicview.mOpenHelper.get_meta_data("quranic", "lang_use");
                        int eng=200;
                        // A stored lang_use of 201 picks the indo voice. An empty value becomes
                        // 200, and any other value keeps en_sahih, so a stored "200" stays
                        // en_sahih.
                        if(!lang_use.isEmpty())
                            eng = Integer.parseInt(lang_use);
                        if(eng==201)
                            reciter = "indo";

                        Data sourceData = new Data.Builder()
                                .putLong("total_size", json.optLong("size_sahih"))
                                .putString("voice", reciter)
                                .putString("filename", filename)
                                .putInt("suraID", json.optInt("suraID"))
                                .build();

                        // The download runs as one-off background work, and the worker reads
                        // total_size, voice, filename and suraID from its input data.
                        WorkRequest saveRequest = new OneTimeWorkRequest.Builder(DownloadQuranWork.class).setInputData(sourceData).build();
                        WorkManager.getInstance(this).enqueue(saveRequest);

                         // Shows this row's progress spinner while the work runs.
                         final View progressBar = quranicview.selectedview.findViewById(R.id.pbHeaderProgress);
                        progressBar.setVisibility(View.VISIBLE);
                        return;
                    }
                    break;
                case 801:
                    JSONObject json1 = (JSONObject) quranicview.selectedview.getTag();
                    quranicview.clear_voice_data(json1.optInt("suraID"));
                    return;
                case 802:
                    JSONObject json2 = (JSONObject) quranicview.selectedview.getTag();
                    quranicview.clear_translation_data(json2.optInt("suraID"));
                    return;
                case 810 :
                    int verseID=0;
                        View v = (View)inputMessage.obj;
                        json1=(JSONObject) v.getTag();
                        // ayah is what is_exist returns for type 1 and this sura. It must be
                        // positive and it serves as the upper bound for the saved verse, as is the
                        // check for the current translation language.
                        int ayah = quranicview.is_exist(1, json1.optInt("suraID"));
                        if(ayah>0) {
                            if(quranicview.is_exist(quranicview.lang_use,json1.optInt("suraID"))>0){

                                // resume from the last played verse if it is still within the sura
                                String last_verse = quranicview.mOpenHelper.get_meta_data("voice_profile_1", json1.optString("suraID"));
                                // Example: with ayah 7, a saved "3" resumes at verse 3, while a
                                // saved "7" or "9" restarts at 0.
                                if (last_verse.isEmpty())
                                    verseID = 0;
                                else {
                                    verseID = Integer.valueOf(last_verse);
                                    if(verseID>=ayah)
                                        verseID=0;
                                }

                                Intent intent1 = new Intent(this, PlayQuran.class);
                                intent1.putExtra("suraID", json1.optInt("suraID"));
                                intent1.putExtra("VerseID", verseID);
                                intent1.putExtra("TranslationID", quranicview.lang_use);
                                intent1.putExtra("reciter", quranicview.reciter);
                                intent1.putExtra("full_screen",full_screen);
                                // From API 26 on, a service that is to run in the foreground is
                                // started with startForegroundService.
                                if (Build.VERSION.SDK_INT >= 26) {
                                    startForegroundService(intent1);
                                } else {
                                    startService(intent1);
                                }
                            }
                            else
                                quranicview.showMsg("Please complete the download!");
                        }else
                            quranicview.showMsg("Please complete the download!");

                    break;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Read from the launch extras and passed on to PlayQuran.
     */
    private boolean full_screen=false;
    /**
     * Key of the file named in the last progress broadcast. onResume uses it to stop that row's
     * progress view.
     */
    private String fileid="";
    /**
     * Results: 200 starts a row's progress display, 150 updates it with PROGRESS, and 100 stops
     * it. Each is keyed by the KEY extra, and any other result is ignored.
     */
    private class DataUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("DOWNLOAD_PROGRESS")) {
                int result = intent.getIntExtra("result", 0);
                fileid=intent.getStringExtra("KEY");
                int progress = intent.getIntExtra("PROGRESS", 0);
                Log.d("rcv","fileid:"+fileid+" id:"+result);
                if (result == 200) {
                    quranicview.start_update_view(fileid);
                } else if (result == 100) {
                    quranicview.update_view_stop(fileid);

                } else if(result == 150) {
                    quranicview.update_view(fileid,progress);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The receiver exists only after the first onResume, and every onPause follows an
        // onResume, so it is registered whenever this runs.
        if (dataUpdateReceiver != null) {
            unregisterReceiver(dataUpdateReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Broadcasts sent while paused are lost, so the row from the last known download is reset
        // on return.
        if (!fileid.isEmpty() ) {
            quranicview.update_view_stop(fileid);
        }
        // activeSura above 0 marks a sura opened from this list. A changed lang_use redraws every
        // row, otherwise only that sura is redrawn, and the reset to 0 makes this happen once per
        // return.
        if(quranicview != null && quranicview.activeSura>0){
            String lang = quranicview.mOpenHelper.get_meta_data("quranic", "lang_use");
            int new_lang_use=200;
            if (!lang.isEmpty())
                new_lang_use = Integer.valueOf(lang);
            if(new_lang_use!=quranicview.lang_use)
                quranicview.update_sura_all();
            else
                quranicview.update_sura(quranicview.activeSura);
            quranicview.activeSura=0;
        }
        // The same receiver object is reused, so onPause always unregisters the instance that was
        // registered.
        if (dataUpdateReceiver == null) dataUpdateReceiver = new DataUpdateReceiver();
        IntentFilter intentFilter = new IntentFilter("DOWNLOAD_PROGRESS");
        // The receiver-flag overload exists from API 33, and RECEIVER_NOT_EXPORTED accepts only
        // broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(dataUpdateReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        }else{
            registerReceiver(dataUpdateReceiver, intentFilter);
        }
    }


    private MenuItem quran_auto_play;
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // auto_play is hidden every time the menu is prepared, so it does not appear in this
        // screen's menu.
        quran_auto_play = menu.findItem(R.id.auto_play);
        quran_auto_play.setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search_ayah, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Each popup item's id is its index in jarray, which lets the click handler map the item back
     * to its JSON entry. The current reciter's item is shown checked.
     */
    void show_reciter_options(final JSONArray jarray) {
        View cView = findViewById(R.id.toolbar);
        final PopupMenu popup = new PopupMenu(this, cView);

        for(int ii=0; ii < jarray.length();ii++){
            try {
                // An entry with a missing desc or reciter throws and is skipped, but later items
                // keep their own index as their id.
                MenuItem item =popup.getMenu().add(0,ii,0,jarray.getJSONObject(ii).getString("desc"));
                if(quranicview.reciter.equals(jarray.getJSONObject(ii).getString("reciter"))) {
                    item.setCheckable(true);
                    item.setChecked(true);
                }
            } catch (JSONException ignored) {
            }
        }
        // registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                try {
                    // Stores the choice as quranic/def_voice and redraws all rows so they reflect
                    // the new reciter.
                    quranicview.reciter=jarray.getJSONObject(item.getItemId()).getString("reciter");
                    quranicview.mOpenHelper.save_meta_data("quranic","def_voice",quranicview.reciter);
                    quranicview.update_sura_all();
                } catch (JSONException ignored) {
                }
                return true;
            }
        });

        popup.show(); //showing popup menu
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Two reciters are offered, and each entry pairs a reciter code with its display name.
        if(id == R.id.reciter_id){
            try {
                final JSONArray jarray =new JSONArray();

                JSONObject jso =new JSONObject();
                jso.put("reciter","alafasy");   jso.put("desc","Mishary Rashid Alafasy");
                jarray.put(jso);


                jso =new JSONObject();
                jso.put("reciter","ghamidi");
                jso.put("desc","Saad Al Ghamidi");
                jarray.put(jso);

                show_reciter_options(jarray);
            } catch (JSONException ignored) {
            }

        } else if (id == R.id.auto_play){
            PlayQuranActivity.QuickSetting(this);
        }else if (id == R.id.search_ayah) {

            AlertDialog.Builder alert = new AlertDialog.Builder(this);

            LayoutInflater controlInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The dialog view is kept in a field so the OK handler can read the sura and ayah
            // fields from it.
            search_ayah = controlInflater.inflate(R.layout.search_ayah, null);
            alert.setView(search_ayah);
            alert.setTitle("Search Ayah")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            EditText edit1 = search_ayah.findViewById(R.id.sura_id);
                            try {
                                // The sura number is checked against the cached list. Nothing
                                // happens when the cache is empty, the sura is not listed or
                                // either field is not a number.
                                int suraID = Integer.valueOf(edit1.getText().toString());

                                String str = quranicview.mQuranDB.get_meta_data("quranic", "sura_list");
                                if(str.isEmpty())
                                    return;

                                try {
                                    JSONArray jsonArray = new JSONArray(str);
                                    for(int ii=0; ii < jsonArray.length(); ii++) {
                                        JSONObject json = jsonArray.getJSONObject(ii);
                                        if (json.optInt("suraID") == suraID){
                                            Intent intent = new Intent(QuranicSuraListActivity.this, QuranicActivity.class);
                                            intent.putExtra("userid", "");
                                            intent.putExtra("suraID", suraID);
                                            EditText edit2 = search_ayah.findViewById(R.id.ayah_id);
                                            // A non-numeric ayah throws NumberFormatException
                                            // here, which passes the inner JSONException catch and
                                            // is swallowed by the outer one.
                                            intent.putExtra("verseID", Integer.valueOf(edit2.getText().toString()));
                                            intent.putExtra("search", true);
                                            intent.putExtra("translation", json.optString("arabic_text"));
                                            startActivity(intent);
                                            return;
                                        }
                                    }
                                } catch (JSONException ignored) {
                                }
                            }catch (NumberFormatException ignored){

                            }
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    }).setIcon(R.drawable.ic_action_timeline_list_grid_list_icon).show();

        } else if (item.getItemId() == android.R.id.home) {
            finish();
        }


        // Every branch, including finish on home, also passes the item to the superclass.
        return super.onOptionsItemSelected(item);
    }
    private View search_ayah=null;
    /**
     * Works out an ad tier from the activation state and the user's points, then takes the banner
     * out of the layout.
     */
    protected void activate_ads() {
        boolean check_if_remove_ads = BravivexApplication.getHelper(this).isActivate();
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(this);
        // The preference key for the points is itself stored under point_value_section, with
        // point_val as the default key name.
        String key_point = mSettings.getString("point_value_section", "point_val");
        float point_val = mSettings.getFloat(key_point,0);
        String key_id = mSettings.getString("user_id_section", "user_id");
        String id = mSettings.getString(key_id,"");
        boolean login_ok=mSettings.getBoolean("LOGIN_OK",false);
        if(login_ok)
            id=id;
        else
            id="";

        int ads=14;
        Random rand = new Random();
        int x = rand.nextInt(ads);
        boolean find_ads=true;
            if (check_if_remove_ads) {
                // tier chosen from the remaining points
                float points = 500 - point_val;
                // Tiers rise by one for each 30 remaining points. For example, point_val 380 gives
                // 120 remaining points and tier 5. Values of 500 or more give tier 1, while
                // remaining points in the range 210 to 240, or 510 and above, keep the default 14.
                if(points < 30){
                    ads = 1;
                }
                if( points < 60 && points >= 30)
                    ads = 2;
                if( points < 90 && points >= 60)
                    ads = 3;
                if( points < 120 && points >= 90)
                    ads = 4;
                if( points < 150 && points >= 120)
                    ads = 5;
                if( points < 180 && points >= 150)
                    ads = 6;
                if( points < 210 && points >= 180)
                    ads = 7;
                // 8
                if( points < 270 && points >= 240)
                    ads = 9;
                if( points < 300 && points >= 270)
                    ads = 10;
                if( points < 330 && points >= 300)
                    ads = 11;
                if( points < 360 && points >= 330)
                    ads = 12;
                if( points < 390 && points >= 360)
                    ads = 13;
                if( points < 420 && points >= 390)
                    ads = 14;
                if( points < 450 && points >= 420)
                    ads = 15;
                if( points < 480 && points >= 450)
                    ads = 16;
                if( points < 510 && points >= 480)
                    ads = 17;

                // x is drawn from 1 to ads, and royal is the middle value. With ads 5, royal is 3,
                // so find_ads is false when x is 2 or 3. With ads 1, x and royal are both 1, so it
                // is always false.
                x = rand.nextInt(ads) + 1;
                int royal = ((1+ads)/2);
                if (check_if_remove_ads) {

                    if (x == royal-1 || x == royal)
                        find_ads = false;
                }
            }

            Log.d("max","ads:"+String.valueOf(ads));
        // When both views exist, the banner is disabled, hidden and removed, and its container is
        // hidden as well.
        LinearLayout event_list_buttons3 = findViewById(R.id.event_list_buttons3);
        if (event_list_buttons3 != null) {
            AdView adView1 = findViewById(R.id.adView1);
            if (adView1 != null) {
                adView1.setEnabled(false);
                adView1.setVisibility(View.GONE);
                View view = (View) findViewById(R.id.adView1);

                if (event_list_buttons3 != null) {
                    event_list_buttons3.removeView(view);
                    event_list_buttons3.setVisibility(View.GONE);
                }
            }
        }
    }
}
