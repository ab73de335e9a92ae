/*
 * Shows one sura of the Quran in full screen through a QuranicView, with a menu for translations,
 * verse search, markers and playback. onCreate reads the sura, verse and search flag from the
 * launching intent. It then sets up the view and either loads the verses already stored in the
 * local database or starts a first load. The view reports user actions back as numbered messages,
 * which activity_handleMessage turns into scrolling, bookmarking, image sharing or playing one
 * verse's audio from a downloaded archive. activate_ads reads the user's points from preferences
 * and works out a random ad frequency, then takes the banner ad out of the layout.
 */
package com.ixremex.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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

import com.google.android.gms.ads.AdView;
import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.coreActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuranicActivity extends coreActivity {

    /**
     * The dialog layout inflated for "Search Ayah"; it is kept in a field so the positive-button
     * listener can read the typed verse number after the dialog is shown.
     */
    private View search_ayah2;
    /**
     * Created in onCreate only when the intent carries extras; every handler and menu action below
     * dereferences it.
     */
    private QuranicView quranicview = null;
    private String userid = "";
    private int suraID = 0;
    /**
     * Base URL passed to QuranicView; onCreate overwrites it, and the initial literal is only used
     * if that never happens.
     */
    private String nearby_svr = "https://www.appserver.example/";
    private String nearby_svr2 = "https://www.appserver.example/";
    /**
     * Static, so a single player is shared by all instances of this activity; case 804 always
     * releases the previous one before creating another.
     */
    protected static MediaPlayer mMediaPlayer = null;
    /**
     * Temporary copy of the verse MP3 being played; it is deleted when playback completes or when
     * the next verse replaces it.
     */
    private File tempFile = null;
    /**
     * Set on every menu preparation and hidden right away.
     */
    private MenuItem play_new = null;

    /**
     * Reads the extras before anything is loaded; the view's flags (search, first-loaded, target
     * verse, handler) must all be set before load_db or firstLoad runs, since the load reads them.
     */
    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);

        // Both servers are the one the settings name.
        nearby_svr = nearby_svr2 = BravivexApplication.getHelper(this).get_nearby_svr();
        setContentView(R.layout.quranic_activity);

        Window window = getWindow();
        WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(window, window.getDecorView());
        // Hide the system bars
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());

        // Must follow setContentView, because activate_ads looks up the ad views in this layout.
        activate_ads();

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        if (getSupportActionBar() != null) {
           getSupportActionBar().setDisplayHomeAsUpEnabled(true);
           getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        Bundle localBundle = getIntent().getExtras();

        // The loop body runs once: it ends either in the early return or in the unconditional
        // break, so the loop works as a block that can be left early.
        do {
            boolean mysearch;

            // Without extras no QuranicView is created, so the message handlers and menu actions
            // that use it would throw.
            if (localBundle == null) {
                Log.d("upper", "bundle null");
                return;
            }

            this.userid = localBundle.getString("userid","");
            // When the extras lack them, sura and verse both default to 1.
            this.suraID = localBundle.getInt("suraID",1);
            int verseID = localBundle.getInt("verseID",1);

            mysearch = localBundle.getBoolean("search", false);

            myToolbar.setSubtitle(localBundle.getString("translation","Sura"));

            Random random = new Random();
            int most = 1;
            int least = 2;

            // nextInt(2) gives 0 or 1, so inx is 1 or 2 with equal chance.
            int inx = random.nextInt((least - most) + 1) + most;
            if (inx == 1) {
                this.nearby_svr = this.nearby_svr2;
            }
            this.quranicview = new QuranicView(this, findViewById(android.R.id.content), this.userid, this.nearby_svr);

            // Cleared so the view treats the coming load as its first.
            quranicview.bfirst_loaded=false;

            quranicview.SuraID = this.suraID;
            quranicview.bsearch = mysearch;

            // A search launch starts with started false; the menu's own searches set it to true
            // before calling find_verse.
            if (mysearch) {
                quranicview.started = false;
            }

            quranicview.searchAyah = verseID;
            quranicview.mHandler = mUpdateHandler;

            // The meta entry "1_<sura>" holds "done" once the original text of this sura has been
            // stored, for example "1_2" for sura 2.
            String s=quranicview.mQuranDB.get_meta_data("quranic","1_"+this.suraID);
            if (s.equals("done")) {
                quranicview.origin_stored=true;
            }
            if (s.equals("done")) {
                // The stored flag alone is not enough: is_exist(1) must also find the table,
                // otherwise the sura is fetched again through firstLoad.
                if (this.quranicview.is_exist(1) > 0) {
                    Log.d("quranic","already in database");
                    quranicview.init_cmd = 0;
                    quranicview.VerseID = 0;
                    quranicview.bot_scroll = true;

                    quranicview.mQuranDB.get_meta_data("quranic",quranicview.lang_use+"_"+this.suraID);
                    int table_id = quranicview.is_exist(quranicview.lang_use);

                    // Loads from the table of the translation currently chosen in lang_use, not
                    // from table 1.
                    quranicview.load_db(table_id);
                } else {
                    quranicview.VerseID = 0;
                    quranicview.firstLoad();
                }
            } else {
                quranicview.VerseID = 0;
                quranicview.firstLoad();
            }
            break;
        } while (true);
    }

    @Override
    protected void activity_handleMessage(Message paramMessage) {
        // The codes come from the QuranicView through mUpdateHandler. Any exception inside a case
        // is swallowed, so a failed action does nothing visible.
        switch (paramMessage.what) {
            // scroll to a verse
            case 800:
                try {
                    // arg1 and arg2 are passed to find_verse unchanged, in the same order the menu
                    // uses, for example find_verse(0, verse).
                    this.quranicview.find_verse(paramMessage.arg1, paramMessage.arg2);
                } catch (Exception e) {
                }
                break;
            // bookmark the selected verse
            case 801:
                try {
                    // Each verse row carries its SuraID and VerseID as a JSON tag; the selected
                    // row is the one the user acted on.
                    JSONObject jsonLang = (JSONObject) this.quranicview.selectedview.getTag();
                    if (jsonLang.optInt("VerseID") ==0)
                        return;
                    // The bookmark is stored with the sura as section and the verse as key, value
                    // "1"; case 802 writes "0" to the same key.
                    this.quranicview.mOpenHelper.save_meta_data(jsonLang.optString("SuraID"),jsonLang.optString("VerseID"),"1");
                    View tempView2 = (View) this.quranicview.selectedview.findViewById(R.id.bookmark_green);
                    tempView2.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }
                break;
            // remove the bookmark of the selected verse
            case 802:
                try {
                    JSONObject jsonLang = (JSONObject) this.quranicview.selectedview.getTag();
                    if (jsonLang.optInt("VerseID") ==0)
                        return;
                    this.quranicview.mOpenHelper.save_meta_data(jsonLang.optString("SuraID"),jsonLang.optString("VerseID"),"0");
                    View tempView2 = (View) this.quranicview.selectedview.findViewById(R.id.bookmark_green);
                    tempView2.setVisibility(View.GONE);
                } catch (Exception e) {
                }
                break;
            // share the selected verse as an image
            case 803:
                try {
                    // Captures the selected verse row as a bitmap; a null result skips sharing.
                    Bitmap bm = this.quranicview.getViewBitmap(this.quranicview.selectedview);
                    if (bm != null) {
                        File extstorage= BravivexApplication.get_external_path();
                        File myFilename = new File(extstorage, "quran_share.png");

                        // The share image always uses the same name, so the previous one is
                        // deleted first.
                        if (myFilename.exists()) {
                            myFilename.delete();
                        }

                        try {
                            FileOutputStream out = new FileOutputStream(myFilename);
                            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
                            out.flush();
                            out.close();
                            Log.d("save", myFilename.getAbsolutePath());

                            // The full-screen viewer gets the PNG path, the user id and a flag
                            // limiting sharing to WhatsApp.
                            Intent sendIntent = new Intent(this, ViewImageFull.class);
                            sendIntent.putExtra("url_link",myFilename.getAbsolutePath());
                            sendIntent.putExtra("whatsapp_only",true);
                            sendIntent.putExtra("userid",this.userid);
                            startActivity(sendIntent);

                        } catch (IOException e) {
                        }
                        // Reached after writing whether or not it failed, so the bitmap is always
                        // recycled.
                        bm.recycle();
                    }
                } catch (Exception e) {
                }
                break;
            // play the selected verse from the downloaded recitation archive
            case 804:
            {
                try {
                    JSONObject jsonLang = (JSONObject) this.quranicview.selectedview.getTag();
                    File extstorage = BravivexApplication.get_external_path();
                    // Archives are per reciter and per sura with a three-digit name; sura 2 with
                    // reciter R gives adzans/R/002.zip.
                    File adzan = new File(extstorage, "adzans/" + this.quranicview.reciter + "/" + String.format("%03d", jsonLang.optInt("SuraID")) + ".zip");
                    Log.d("file", adzan.getAbsolutePath());

                    if (adzan.exists()) {
                        ZipFile zf = new ZipFile(adzan);
                        String[] zipname = {""};

                        // The entry name is the sura and verse, each padded to three digits; sura
                        // 2 verse 5 gives 002005.mp3.
                        zipname[0] = String.format("%03d%03d",jsonLang.optInt("SuraID"),jsonLang.optInt("VerseID")) + ".mp3";
                        Log.d("entry",zipname[0]);
                        ZipEntry ze = zf.getEntry(zipname[0]);

                        if (ze != null) {
                            // Stops and frees any earlier verse and deletes its temp file before
                            // the new one replaces it.
                            if (mMediaPlayer != null) {
                                if (mMediaPlayer.isPlaying()) {
                                    mMediaPlayer.stop();
                                }
                                mMediaPlayer.release();
                                mMediaPlayer = null;

                                if (this.tempFile != null) {
                                    this.tempFile.delete();
                                }
                            }

                            InputStream ia = zf.getInputStream(ze);

                            // The entry is copied out to a temp file because the player is given a
                            // file path.
                            this.tempFile = File.createTempFile("_AUDIO_", ".mp3");
                            copy(ia, new FileOutputStream(this.tempFile));
                            mMediaPlayer = new MediaPlayer();
                            mMediaPlayer.setDataSource(this.tempFile.getAbsolutePath());
                            // Prepared synchronously, so start can follow at once; a failure here
                            // lands in the outer catch and nothing plays.
                            mMediaPlayer.prepare();
                            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            mMediaPlayer.setLooping(false);
                            mMediaPlayer.start();

                            // When playback ends only the temp file is removed; the player itself
                            // is released on the next play request.
                            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mediaPlayer) {
                                    if (tempFile != null) {
                                        tempFile.delete();
                                    }
                                    tempFile = null;
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                }
            }
            break;
        }
    }
    /**
     * Streams all bytes from i to o and closes both, even when reading or writing throws.
     */
    public void copy(InputStream i, FileOutputStream o) throws IOException {
        try {
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream, which ends the loop; each chunk is up to 1024
            // bytes.
            while ((len = i.read(buf)) > 0) {
                o.write(buf, 0, len);
            }
        } finally {
            // The nested finally closes the input even if closing the output throws.
            try {
                o.close();

            }finally {
                i.close();
            }
        }
    }


    @Override
    public boolean onPrepareOptionsMenu (Menu menu) {
        // The play item is hidden every time the menu is prepared, so it stays hidden.
        this.play_new = menu.findItem(R.id.id_play);
        this.play_new.setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.translation, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Lists the available translations in a popup anchored to the toolbar; each entry has a
     * meta_key label and a meta_value table id.
     */
    void show_lang_options(final JSONArray jsonLangs) {
        View v = (View) findViewById(R.id.toolbar);
        PopupMenu popupMenu = new PopupMenu(QuranicActivity.this, v);
        for (int i=0; i<jsonLangs.length(); i++) {
            try {
                // The item id is the array index, so a click maps straight back to its JSON entry.
                MenuItem currentMenu = popupMenu.getMenu().add(Menu.NONE, i, Menu.NONE,
                        jsonLangs.getJSONObject(i).getString("meta_key"));
                // Only the entry whose table id equals the current lang_use is shown as checked.
                if (quranicview.lang_use == Integer.parseInt(jsonLangs.getJSONObject(i).getString("meta_value"))) {
                    currentMenu.setCheckable(true);
                    currentMenu.setChecked(true);
                }

            } catch (JSONException e) {
            }
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                try {
                    // The choice is saved in the database as well as in the field, so it outlasts
                    // this screen.
                    quranicview.mOpenHelper.save_meta_data("quranic","lang_use",jsonLangs.getJSONObject(item.getItemId()).getString("meta_value"));
                    quranicview.lang_use = Integer.valueOf(jsonLangs.getJSONObject(item.getItemId()).getString("meta_value"));
                    String table_exist = quranicview.mQuranDB.get_meta_data("quranic","1_"+suraID);
                    quranicview.bfirst_loaded=false;
                    // 155 is kept only for the firstLoad path; when the sura is already stored it
                    // is reset to 0 and just the translation is reloaded.
                    quranicview.init_cmd = 155;
                    if (table_exist.equals("done")) {
                        if (quranicview.is_exist(1) > 0) {
                            Log.d("quranic","already in database");
                            quranicview.init_cmd = 0;
                            quranicview.showMsg("Wait...");
                            quranicview.load_translation();
                        } else {
                            quranicview.firstLoad();
                        }
                    } else {
                        quranicview.firstLoad();
                    }
                } catch (JSONException e) {
                }
                return true;
            }
        });

        popupMenu.show();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Jumps to the verse held in auto_voice_ayah, using the same search flags as the Search
        // Ayah dialog.
        if (item.getItemId() == R.id.goto_auto_voice_marker) {
            this.quranicview.bsearch=true;
            this.quranicview.started=true;
            this.quranicview.searchAyah = this.quranicview.auto_voice_ayah;
            this.quranicview.showMsg("Wait...");
            this.quranicview.find_verse(0,this.quranicview.auto_voice_ayah);
        } else if (item.getItemId() == R.id.translation) {
            try {
                // The list of translations is stored as a JSON array string under the meta key
                // "lang".
                JSONArray jsonLangs = new JSONArray(this.quranicview.mQuranDB.get_meta_data("quranic","lang"));
                boolean found = false;
                for (int i=0; i<jsonLangs.length(); i++) {
                    JSONObject currentItem = jsonLangs.optJSONObject(i);
                    // Table 201 is added as "Indonesia 2" and saved only when no entry has that
                    // id, so it is added once.
                    if (201 == Integer.parseInt(jsonLangs.getJSONObject(i).getString("meta_value"))) {
                        found = true;
                        break;
                    }
                }
                // add the second Indonesian translation once
                if (!found) {
                    JSONObject lang_blank = new JSONObject();
                    lang_blank.put("meta_value", "201");
                    lang_blank.put("meta_key", "Indonesia 2");
                    jsonLangs.put(lang_blank);
                    this.quranicview.mQuranDB.save_meta_data("quranic","lang",jsonLangs.toString());
                }

                show_lang_options(jsonLangs);

            } catch (JSONException e) {
            }
        } else if (item.getItemId() == R.id.goto_ayah) {

            // Asks for a verse number in the current sura.
            AlertDialog.Builder alert = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            search_ayah2 = inflater.inflate(R.layout.search_ayah2,null);
            alert.setView(search_ayah2);
            alert.setTitle("Search Ayah");



            alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    EditText input = (EditText) search_ayah2.findViewById(R.id.ayah_id);
                    int myAyah;
                    try {
                        // Text that is not a number closes the dialog without searching.
                        myAyah = Integer.valueOf(input.getText().toString());
                    } catch (NumberFormatException e) {
                        return;
                    }
                    quranicview.bsearch=true;
                    quranicview.started=true;
                    quranicview.searchAyah = myAyah;
                    quranicview.showMsg("Wait...");
                    quranicview.find_verse(0,myAyah);
                }
            });

            alert.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });

            alert.setIcon(R.drawable.ic_action_timeline_list_grid_list_icon);

            alert.show();

        } else if (item.getItemId() == R.id.goto_top) {
            quranicview.go_top();
        } else if (item.getItemId() == R.id.goto_marker) {
            quranicview.goto_marker();
        } else if (item.getItemId() == R.id.goto_voice_marker) {
            // The voice marker is stored per sura under the section "voice_profile_1"; an empty
            // value means none has been set, and no jump is made.
            String quran_voice = quranicview.mOpenHelper.get_meta_data("voice_profile_1",String.valueOf(quranicview.SuraID));
            if (!quran_voice.isEmpty()) {
                quranicview.find_verse(0,Integer.valueOf(quran_voice));
            }
        } else if (item.getItemId() == R.id.id_play) {
            Intent toy = new Intent(this, PlayQuranActivity.class);
            startActivity(toy);
        } else if (item.getItemId()==android.R.id.home) {
            finish();
        }
        // Every branch still passes the item to the superclass.
        return super.onOptionsItemSelected(item);
    }
    /**
     * The ad frequency is based on how far the user's points are from a target of 500. Preference
     * key names are read indirectly: "point_value_section" holds the name of the key that stores
     * the points, with "point_val" as the default.
     */
    protected void activate_ads() {

        boolean active = BravivexApplication.getHelper(this).isActivate();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        float mypoint=(float) 0;
        float target=500;
        int max=14;
        float remain=(float) 0;
        mypoint = prefs.getFloat(prefs.getString("point_value_section","point_val"),mypoint);
        String sOwn_uid = prefs.getString(prefs.getString("user_id_section",
                "user_id"), "");
        boolean bPoint = prefs.getBoolean("LOGIN_OK",
                false);
        // Without a completed login the own user id is cleared.
        if (bPoint==false)
            sOwn_uid="";
        Random rand = new Random();

        // A first draw in 0..13, replaced below when ads are active.
        int randomNum = rand.nextInt((max - 0));
        int max2 = randomNum + 1;
        // ad frequency range depends on the points remaining to the target
        if (active) {
            // Each band of 30 remaining points sets max. For example, 380 points leaves 120, which
            // falls in [120,150) and gives max 5. If the points reach 500 or more, the remainder
            // is negative and max is 1. A remainder of 510 or more matches no band and leaves max
            // at 14.
            if ((remain = target - mypoint) < 30) {
                max = 1;
            }

            if ((remain=target - mypoint) < 60 && (remain=target - mypoint) >= 30) {
                max = 2;
            }
            if ((remain=target - mypoint) < 90 && (remain=target - mypoint) >= 60) {
                max = 3;
            }
            if ((remain=target - mypoint) < 120 && (remain=target - mypoint) >= 90) {
                max = 4;
            }
            if ((remain=target - mypoint) < 150 && (remain=target - mypoint) >= 120) {
                max = 5;
            }
            if ((remain=target - mypoint) < 180 && (remain=target - mypoint) >= 150) {
                max = 6;
            }
            if ((remain=target - mypoint) < 210 && (remain=target - mypoint) >= 180) {
                max = 7;
            }
            if ((remain=target - mypoint) < 270 && (remain=target - mypoint) >= 240) {
                max = 9;
            }
            if ((remain=target - mypoint) < 300 && (remain=target - mypoint) >= 270) {
                max = 10;
            }
            if ((remain=target - mypoint) < 330 && (remain=target - mypoint) >= 300) {
                max = 11;
            }
            if ((remain=target - mypoint) < 360 && (remain=target - mypoint) >= 330) {
                max = 12;
            }
            if ((remain=target - mypoint) < 390 && (remain=target - mypoint) >= 360) {
                max = 13;
            }
            if ((remain=target - mypoint) < 420 && (remain=target - mypoint) >= 390) {
                max = 14;
            }
            if ((remain=target - mypoint) < 450 && (remain=target - mypoint) >= 420) {
                max = 15;
            }
            if ((remain=target - mypoint) < 480 && (remain=target - mypoint) >= 450) {
                max = 16;
            }
            if ((remain=target - mypoint) < 510 && (remain=target - mypoint) >= 480) {
                max = 17;
            }
            // With max 5, randomNum is 1..5 and max2 is 3, so a draw of 2, 3 or 4 counts as a hit.
            // With max 1, the draw is always 1 and max2 is 1.
            randomNum = rand.nextInt(max) + 1;
            max2 = (max + 1) / 2;
        }

        if (active && (randomNum == max2 - 1 ||
                randomNum == max2 || randomNum == max2 + 1)) {
            active=true;
        }


        Log.d("max","ads:"+String.valueOf(max));

        // Whatever the draw above came to, when both views exist the banner is disabled, hidden
        // and removed, and its container hidden.
        LinearLayout nav2 = (LinearLayout) this.findViewById(R.id.event_list_buttons3);
        if (nav2!=null) {
            AdView msoftnet_ads= (AdView) this.findViewById(R.id.adView1);
            if (msoftnet_ads != null) {
                msoftnet_ads.setEnabled(false);
                msoftnet_ads.setVisibility(View.GONE);
                View view2=(View) this.findViewById(R.id.adView1);
                if (nav2 != null) {
                    nav2.removeView(view2);

                    nav2.setVisibility(View.GONE);
                }
            }
        }

    }
}
