package bravivex.waktusolat.com;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.core.view.MenuProvider;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.androidquery.AQuery;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.navigation.NavigationView;
import com.bravivex.lib.BitmapTexture;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.IQRunnableBmp;
import com.bravivex.lib.TextObject;
import com.bravivex.lib.TextureObject;
import com.ixremex.lib.PlayQuranActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    static SharedPreferences.Editor editor;
    static SharedPreferences settings;


    private DatabaseHandler mOpenHelper;
    private InterstitialAd mInterstitialAd = null;
    private MenuItem quran_item = null;
    private MenuItem language = null;

    private boolean start_play = false;
    private boolean ads_loaded = false;

    private MyCafeFront myCafeFront = null;

    private int share_mode = 0;

    protected Handler mUpdateHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            activity_handleMessage(msg);
        }
    };

    public void displayInterstitial() {
        if (mInterstitialAd != null) {
            ads_loaded = true;
            Log.d("mainActivity", "displayIntersitial");
            // The interstitial is shown 2 seconds after this call. ads_loaded is set immediately,
            // before the ad is actually shown.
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

        language = menu.findItem(R.id.language);
        quran_item = menu.findItem(R.id.auto_play_quran);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        String language2 = prefs.getString("langdesc", "English");
        language.setTitle("Language - " + language2);
        // The "opengl" value is read but the result is not used.
        prefs.getBoolean("opengl", true);
        return super.onPrepareOptionsMenu(menu);
    }


    void share_interface() {

        View menuButton = findViewById(R.id.toolbar);
        PopupMenu popup = new PopupMenu(this, menuButton);
        popup.getMenu().add(0, 1, 0, "to App");

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 1) {
                    MainActivity.this.share_mode = 0;

                    // Snapshot is taken in two steps: doSnapshot is set first, then Snapshot about
                    // 200 ms later. The timer interval is longer than the countdown, so only
                    // onFinish fires.
                    myCafeFront.mRenderer.doSnapshot = true;

                    // Take the snapshot shortly after the renderer has been prepared for it
                    CountDownTimer t = new CountDownTimer(200, 1000) {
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
                    // The popup item id is the index into langArray, set when the menu was built.
                    // An entry whose "desc" failed to parse has no item, so its index is never
                    // chosen.
                    myeditor.putString("language", langArray.getJSONObject(item.getItemId()).getString("lang"));
                    myeditor.putString("langdesc", langArray.getJSONObject(item.getItemId()).getString("desc"));
                    myeditor.commit();
                    MainActivity.this.language.setTitle("Language - " + langArray.getJSONObject(item.getItemId()).getString("desc"));

                    // gen_Location and setup_solat_type run under the renderer mutex so the GL
                    // thread does not draw with half-updated language data. onResume and the
                    // old-image task follow afterwards, so both see the new language.
                    if (myCafeFront.mRenderer != null) {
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

        if (id == R.id.menu_update_location) {
            // The stored solat notification value is cleared before a new location is requested.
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
            // The renderer mutex is held while the background entry is appended, so the GL thread
            // never sees bitmap_list mid-change. An exception before the unlock would leave it
            // locked.
            myCafeFront.mGLView.mRenderer._mutex.lock();
            SharedPreferences.Editor myeditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            myeditor.putString("backgnd_img_1", ""); // Storing string
            myeditor.commit(); // save changes

            BitmapTexture image = new BitmapTexture(null, "");
            image.s_x = 0;
            image.s_y = 0;
            image.s_w = 600;
            image.s_h = 600;

            // Background alpha depends on display_mode: 2 gives 0.65, 1 gives 0.45, 3 gives fully
            // opaque, and any other value gives 0.25.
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
                Intent cametaIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cametaIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The file-provider authority comes from a string resource, so it must match the
                // provider declared for the app. The camera writes into photoFile through this
                // URI.
                Uri photoURI = FileProvider.getUriForFile(this, getResources().getString(R.string.file_provider), photoFile);
                cametaIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(cametaIntent, 2);
            }

        } else if (id == R.id.auto_play_quran) {
            PlayQuranActivity.QuickSetting(this);
        } else if (id == R.id.language) {
            JSONArray langArray = mOpenHelper.get_language_support();
            if (langArray != null)
                show_lang_options(langArray);

        } else if (id == R.id.action_share) {
            share_interface();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void addMenuProvider(@NonNull MenuProvider provider, @NonNull LifecycleOwner owner, @NonNull Lifecycle.State state) {

    }


    class SavingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            saveImage();
        }

        /**
         * Any pending save is dropped before a new one is queued, so repeated calls within the
         * delay lead to a single saveImage call.
         */
        public void sleep(long delayMillis) {
            this.removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);
        }
    }

    class SetBackGndTask extends AsyncTask<Context, ProgressBar, Drawable> {

        int rotate;
        Uri selectedImage;
        String tracetxt = "";

        SetBackGndTask(Uri image) {
            // Orientation is read once when the task is created. Rotation is applied only when it
            // is positive.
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
            if (rotate > 0) {
                widebitmap = rotate(rotate, widebitmap, screenWidth, screenHeight);
            }

            tracetxt += "wideimg,";
            try {
                // The picked image is always written to def_back_wide.PNG, replacing the earlier
                // one. On any failure, including OutOfMemoryError, null is returned. The success
                // path also returns null, so onPostExecute cannot tell the two apart.
                file1 = new File(myCafeFront.directory, "def_back_wide.PNG");
                file1.createNewFile();
                FileOutputStream stream = new FileOutputStream(file1);
                widebitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                stream.close();
            } catch (Exception e) {
                e.printStackTrace();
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

                // The stored value is a bare file name, which normally does not exist relative to
                // the working directory. The lookup then falls back to the same name inside
                // myCafeFront.directory.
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


    private class GenOldSolatImageTask extends IQRunnableBmp {
        private Handler mHandler;

        public GenOldSolatImageTask(Handler handler) {
            super();
            mHandler = handler;
        }

        @Override
        protected Bitmap doInBackground() {
            myCafeFront.mWaktuSolatClock.solatcalc.Format24hr = myCafeFront.mRenderer.pref24hrFormat;
            myCafeFront.mWaktuSolatClock.prefAntiClockWise = myCafeFront.mRenderer.prefAntiClockWise;


            // An old-style bitmap is only produced in display_mode 4. Otherwise null is returned
            // and no message is posted.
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
                // Message 305 carries the generated bitmap back through the handler passed to this
                // task.
                msg.what = 305;
                msg.obj = bmp;
                mHandler.sendMessage(msg);
            }
        }

    }


    private class DataUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            Log.d("mainActivity", "broad-cast");
            // getAction() is compared against each action in turn, and no branch returns, so
            // exactly one block runs for a given action. An intent with a null action would throw
            // here.
            if (intent.getAction().equals("UPLOAD_SERVICE")) {
                myCafeFront.LoadTop();
            }

            if (intent.getAction().equals("MEDIA_PLAY")) {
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

                    // The azan service is started at most once per activity instance, because
                    // start_play is never reset in this class. Below Android Q only the stop
                    // button and label are shown.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (!start_play) {
                            Intent i = new Intent(MainActivity.this, AzanPlayService.class);
                            start_play = true;
                            MainActivity.this.startService(i);
                        }
                    }
                }
            }

            // Unlike MEDIA_PLAY, this path does not check sceneSprite for null. A
            // NullPointerException from any of the chained fields is caught and ignored, so a
            // half-built renderer leaves the UI unchanged.
            if (intent.getAction().equals("MEDIA_STOP")) {
                try {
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
                if (count > 0) {
                    ((TextView) findViewById(R.id.notify_display)).setText(String.valueOf(count));
                    ((TextView) findViewById(R.id.notify_display)).setVisibility(View.VISIBLE);
                } else {
                    ((TextView) findViewById(R.id.notify_display)).setVisibility(View.GONE);
                }
            }
            if (intent.getAction().equals("SILENT_MODE")) {

                if (myCafeFront != null && myCafeFront.opengl && myCafeFront.mRenderer != null) {
                    myCafeFront.mRenderer.reloadsettings();
                }

            }
            if (intent.getAction().equals("LOCATION_UPDATE")) {

                //Sending signal to WaktuSolat's render to update
                settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                myCafeFront.first_time = settings.getInt("FIRST_TIME", 0);
                myCafeFront.DATABASE_VERSION = settings.getInt("DATABASE_VERSION", 0);

                boolean boolean_array = intent.getBooleanExtra("prefEnglish", false);
                boolean checked = intent.getBooleanExtra("checked", false);

                if (myCafeFront.mGLView != null) {

                    String Locality = intent.getStringExtra("Locality");
                    if (Locality != null) {
                        myCafeFront.Locality = Locality;

                        {
                            // Locality reaches the renderer only on the OpenGL path. The message
                            // 306 is delivered to the renderer's own handler rather than
                            // mUpdateHandler.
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

                // Migration gate: runs on a first launch or whenever the stored DATABASE_VERSION
                // differs from 57, but only when the broadcast carries "checked". Once it runs,
                // both values are written, so later LOCATION_UPDATE broadcasts skip it until the
                // version constant changes.
                if (myCafeFront.first_time == 0 || myCafeFront.DATABASE_VERSION != 57) {
                    if (checked) {
                        myCafeFront.first_time = 1;
                        myCafeFront.DATABASE_VERSION = 57;
                        editor = settings.edit();
                        editor.putInt("FIRST_TIME", myCafeFront.first_time);
                        editor.putInt("DATABASE_VERSION", myCafeFront.DATABASE_VERSION);
                        // Locale language "ms" or "in" selects the non-English setting, so
                        // prefEnglish is stored as the negation. For example, a device in "ms"
                        // stores prefEnglish=false and one in "en" stores true. The "prefEnglish"
                        // extra read earlier is overwritten here, so it only matters when this
                        // block does not run.
                        boolean_array = Locale.getDefault().getLanguage().equals("ms");
                        if (!boolean_array)
                            boolean_array = Locale.getDefault().getLanguage().equals("in");
                        editor.putBoolean("prefEnglish", !boolean_array);
                        editor.commit();

                        if (myCafeFront != null) {
                            boolean anticlock = myCafeFront.opengl;
                        }


                        CheckNotificationPolicyAccess(false);
                    }
                }
                if (myCafeFront != null) {
                    Log.d("WS", "Reload Offset");
                    // The solat list is rebuilt on every location update and always placed at
                    // child index 1 of the title bar. On later updates the old view is removed
                    // first, so the bar never holds two lists.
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

                    // Two render paths exist. Without OpenGL the canvas clock reloads its
                    // language, offsets and display style. LastMinute = -1 makes it treat the next
                    // tick as a new minute, so it redraws.
                    if (!myCafeFront.opengl && myCafeFront.mWaktuSolatClock != null) {
                        myCafeFront.mWaktuSolatClock.jlang = mOpenHelper.get_language(settings.getString("language", "english"));
                        myCafeFront.mWaktuSolatClock.solatcalc.reloadOffset();
                        myCafeFront.set_display_stype();
                        myCafeFront.mWaktuSolatClock.LastMinute = -1;


                        // Message 805 is sent only when "backgnd_adjust" is false.
                        if (!settings.getBoolean("backgnd_adjust", false)) {
                            myCafeFront.send_message(805, null, null);
                        }
                    } else {
                        // With OpenGL only the renderer's offsets are reloaded, and only once the
                        // GL view exists.
                        if (myCafeFront.mGLView != null) {
                            myCafeFront.mRenderer.solatcalc.reloadOffset();
                        }
                    }

                }
            }
        }


    }

}
