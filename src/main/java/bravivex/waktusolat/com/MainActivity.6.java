package bravivex.waktusolat.com;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.androidquery.AQuery;
import com.google.android.material.navigation.NavigationView;
import com.bravivex.lib.ActifQueue;
import com.bravivex.lib.BitmapTexture;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.GLClockDesign;
import com.bravivex.lib.LoadImageFileTask;
import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.TextureObject;
import com.ixremex.lib.ActivityGallery;
import com.ixremex.lib.CheckinFragment;
import com.ixremex.lib.CropResizeActivity;
import com.ixremex.lib.LoginProcedure;
import com.ixremex.lib.NewEventActivity;
import com.ixremex.lib.VenueDetailActivity;
import com.ixremex.lib.ViewImageFull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener{

    private DatabaseHandler mOpenHelper;

    private MyCafeFront myCafeFront = null;
    private MediaPlayer mMediaPlayer = null;

    private EditText mPasswordView;
    private View login_view;
    private Button loginbut;
    private String userid;
    private LoginProcedure loginProcedure;
    static SharedPreferences settings;
    static SharedPreferences.Editor editor;

    private boolean login_ok = false;
    private boolean ads_init = false;

    private GPUImageView mGPUImageView;

    private LinearLayout rl;
    private SavingHandler mSavingHandler = new SavingHandler();

    private boolean backgnd_adjusting = false;

    private int share_mode = 0;
    private File tempFile = null;
    private Location mCurrentLocation = null;
    /**
     * Bound to the main looper so that background tasks (LoadImageFileTask, GenOldSolatImageTask)
     * can post results here and have them handled on the UI thread.
     */
    protected Handler mUpdateHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            activity_handleMessage(msg);
        }
    };

    private View lview;
    /**
     * Runs on the main looper via mUpdateHandler, so every case may touch views directly. Any
     * exception from a case, such as a null myCafeFront.mRenderer, a wrong msg.obj type or a JSON
     * key that is missing, is caught by the outer catch and dropped without a log, so the rest of
     * that case is skipped without notice.
     */
    protected void activity_handleMessage(Message msg) {
        try {
            Log.d("mainActivity", "myCafeFront: resume: activi-handle: msg.what:" + msg.what);
            switch (msg.what) {
                case 16:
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

                // Clears the launcher badge first. The notification UI is hidden only when the
                // unviewed count is zero or missing.
                case 61: {
                        JSONObject jresult = (JSONObject) msg.obj;
                        setBadge(MainActivity.this, 0);
                        if (jresult.optInt("unview_notification") <= 0) {
                            myCafeFront.mRenderer.action_ball_visible = false;
                            findViewById(R.id.notify_display).setVisibility(View.GONE);
                        }
                        if(jresult.has("profile_url")) {

                            // getString throws if one of these keys is missing, which ends the
                            // case through the outer catch, so the image load never starts.
                            mOpenHelper.save_meta_data("profile_name", userid, jresult.getString("nickname"));
                            mOpenHelper.save_meta_data("profile_login", userid, jresult.getString("user_login"));
                            mOpenHelper.save_meta_data("profile_email", userid, jresult.getString("user_email"));
                            String userid_img = userid + "_profile";
                            LoadImageFileTask lt = new LoadImageFileTask(MainActivity.this, true, userid_img, mUpdateHandler
                                    , jresult.optString("profile_url"), myCafeFront.mRenderer.mScreenWidth
                                    , myCafeFront.mRenderer.mScreenHeight, 1, 1000, null);
                            // The profile image is loaded on its own thread and reports back
                            // through mUpdateHandler.
                            new Thread(lt).start();

                        }
                        if(jresult.has("new_news")){
                            if(myCafeFront.mRenderer != null) {
                                // A positive "new_news" count turns the action ball red with no
                                // second colour, and shows the count on both the ball label and
                                // notify_display2.
                                if (jresult.optInt("new_news") > 0) {
                                    myCafeFront.mRenderer.action_ball_visible = true;
                                    myCafeFront.UserInput.findViewById(R.id.notify_display2).setVisibility(View.VISIBLE);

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
                    // Does nothing when jarray is empty or no EditText was passed.
                    if ( myCafeFront.softnetclass.jarray.length() > 0) {
                        if (msg.obj != null) {
                            myCafeFront.softnetclass.show_user_info( myCafeFront.softnetclass.jarray, ( EditText) msg.obj);
                        }
                    }
                }
                break;

                // A login reply is accepted only when "access" is exactly "OK". Any other value is
                // shown to the user, and the login form is enabled again.
                case 44: {
                    JSONObject jresult = (JSONObject) msg.obj;
                    if (jresult.optString("access").equals("OK")) {
                        userid = jresult.optString("ID");
                        // The preferences are committed at once, before the UI changes, so the
                        // login state survives even if a later step throws.
                        editor = settings.edit();
                        editor.putString("point_value_section", "point_val");
                        editor.putString("user_id_section", "user_id_1");
                        editor.putString("user_id_1", userid);
                        editor.putBoolean("LOGIN_OK", true);
                        editor.commit();
                        login_ok = true;
                        mOpenHelper.save_meta_data("profile", "user_id", userid);
                        hideSoftKeyboard(mPasswordView);
                        // The login overlay is removed before the front view loads data as a
                        // logged-in user.
                        rl.removeView(login_view);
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

                // An empty "user_id" means no account is linked yet. The user is asked for an id,
                // which is passed to create_fb_identity.
                case 45: {
                    JSONObject jresult = (JSONObject) msg.obj;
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
                        rl.removeView(login_view);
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

                // Same flow as 45. It also uploads the profile image once the new id is stored,
                // and an empty id means the chosen login is taken.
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
                        loginProcedure.upload_profile_img(userid);
                        login_ok = true;
                        mOpenHelper.save_meta_data("profile", "user_id", userid);
                        rl.removeView(login_view);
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
                    // getDouble throws if "reward" is missing. A reward of 0 or less shows the
                    // daily-limit message.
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
                    // 5469 is the request code under which the overlay-permission result returns.
                    startActivityForResult(intent, 5469);
                }
                break;


                case 304: {
                            Log.d("resume", "message:304");
                            GenOldSolatImageTask t = new GenOldSolatImageTask(mUpdateHandler);
                            new Thread(t).start();
                        }
                        break;


                case 305:{
                    Log.d("resume", "message:305");
                    Bitmap bmp = (Bitmap) msg.obj;
                    if(bmp != null) {
                        // The lock is taken through mGLView.mRenderer but released through
                        // myCafeFront.mRenderer. Both must refer to the same renderer, or the
                        // unlock will not match the lock.
                        myCafeFront.mGLView.mRenderer._mutex.lock();
                        BitmapTexture bt = new BitmapTexture(bmp, "solat_old_display.png");
                        bt.mode = 1;
                        bt.z_order = 0;
                        bt.visible = true;
                        bt.ServiceID = "solat_old_display";
                        bt.touch_filtered = false;
                        myCafeFront.mRenderer.bitmap_list.add(bt);
                        myCafeFront.mRenderer._mutex.unlock();
                        // The display style is copied after the texture is queued, and outside the
                        // lock.
                        myCafeFront.mRenderer.solatclock.display_style = myCafeFront.display_style;
                        Log.d("style", String.valueOf(myCafeFront.display_style));
                    }
                }
                break;

                case 306:{
                    Log.d("mainActivity","resume: message:306: inner_label_ontop:" + myCafeFront.mRenderer.inner_label_ontop + " display_mode:"
                            + ((GLActifSolat) myCafeFront.mRenderer).display_mode + "  altenate_theme:" +  myCafeFront.mRenderer.alternate_theme
                            + " clock_theme_enabled:" + myCafeFront.mRenderer.clock_theme_enabled);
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
                            // When the file is not in the external path, move2internal is given
                            // the chance to bring it back. The exists() check just below is done
                            // again because that call may have created the file.
                            if (!backgnd.exists()){
                                Log.d("mainActivity","backgndfile: notfound:" + backgnd_file);
                                BravivexApplication.move2internal(backgnd_file);
                            }
                            // Only an existing file replaces the default. An empty or stale
                            // preference falls through to the built-in "dubai_mosque" texture.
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
                        // The background alpha depends on display_mode: 4 and 2 give 0.65, 1 gives
                        // 0.45, 3 is fully opaque, and any other mode gives 0.25.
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
                        // An empty solat_name (no active azan) keeps the default texture.
                        // Otherwise the per-prayer image is looked up from the "backgnd1" meta
                        // data.
                        if (solat_name.length() > 0) {
                            DatabaseHandler mDbHelper = BravivexApplication.getHelper(this);
                            String imgpath = mDbHelper.get_meta_data("backgnd1", solat_name);
                            Log.d("mainActivity", "imgpath:" + imgpath);
                            if (imgpath.length() > 0) {
                                File bitmapFile = new File(imgpath);
                                // Only the file name is kept and moved under "uploads/". For
                                // example "/a/b/fajr.png" becomes "uploads/fajr.png" in the
                                // external path.
                                String br_name = imgpath.substring(imgpath.lastIndexOf("/")+1);
                                String backgnd_brfile = "uploads/" + br_name;
                                File directory = BravivexApplication.get_external_path();
                                File new_br_file = new File(directory, backgnd_brfile);
                                if (!new_br_file.exists()){
                                    Log.d("mainActivity","not found imgpath:" + imgpath);
                                    BravivexApplication.move2internal(backgnd_brfile);
                                    // The stored path is rewritten only when the move really
                                    // produced the file, so later lookups point at the new
                                    // location.
                                    if(new_br_file.exists()){
                                        mDbHelper.save_meta_data("backgnd1", solat_name, new_br_file.getAbsolutePath());
                                    }
                                }
                                if(new_br_file.exists()){
                                    bitmapFile = new_br_file;
                                }
                                // If neither the relocated file nor the original path exists,
                                // filename stays "dubai_mosque" and resource_file keeps its
                                // default.
                                if (bitmapFile.exists()) {
                                    bgd_bt.filename = backgnd_brfile;
                                    Log.d("mainActivity", "file:" + bgd_bt.filename);
                                    bgd_bt.resource_file = false;
                                }
                            }
                        }
                        myCafeFront.mRenderer.bitmap_list.add(bgd_bt);

                    }while(false);
                    //------- clock bitmap wise
                    myCafeFront.mRenderer._mutex.lock();
                    TextureObject tex = myCafeFront.mRenderer.sceneSprite.texture_list.get("clock_wise");
                    if(tex != null) {
                        // Settings are reloaded before prefAntiClockWise is read, so the mirror
                        // flag follows the current preference.
                        myCafeFront.mRenderer.reloadsettings();
                        if (myCafeFront.mRenderer.prefAntiClockWise) {
                            tex.vert_mirror = false;
                        } else {
                            tex.vert_mirror = true;
                        }
                    }
                    myCafeFront.mRenderer._mutex.unlock();
                    // gen_Location and setup_solat_type run after the mutex is released. Each does
                    // whatever locking it needs on its own.
                    myCafeFront.mRenderer.gen_Location();
                    myCafeFront.mRenderer.setup_solat_type();
                    break;
                }

                case 307:{
                    Log.d("mainActivity","307: display_mode:" + ((GLActifSolat) myCafeFront.mRenderer).display_mode);
                    // Location, theme and the thread start all happen while the mutex is held. The
                    // thread's result comes back later as message 305 through mUpdateHandler.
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
                    Log.d("mainActivity","308:");
                    // The whole set of clock textures is added while the mutex is held, so the
                    // renderer never draws a frame that has only some of them.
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
                    bgd_bt.ServiceID = "clock_label";
                    bgd_bt.z_order = 1;
                    bgd_bt.visible = false;
                    // These hand lengths in pixels go with the hour, minute and second sprites
                    // added below.
                    myCafeFront.mRenderer.second_pixel = 55;
                    myCafeFront.mRenderer.minute_pixel = 150;
                    myCafeFront.mRenderer.hour_pixel = 84;

                    myCafeFront.mRenderer.bitmap_list.add(bgd_bt);


                    // s_y and s_w/s_h are set twice. Only the later values count, so the source
                    // rect is 400,800 with size 400x400.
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

                    // The built-in clock theme is turned off because this case supplies its own
                    // frame and hand textures.
                    myCafeFront.mRenderer.clock_theme_enabled = false;
                    myCafeFront.mRenderer._mutex.unlock();
                }
                break;

                case 309:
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
                    myCafeFront.mRenderer.onTouch(msg);
                    break;

                case 404:
                    // The view snapshot is saved as PNG at a fixed name, and any earlier file is
                    // deleted first. When the write fails, the viewer is not opened, but the
                    // bitmap is recycled anyway.
                    Bitmap map =  getViewBitmap(( View) msg.obj);
                    if (map != null) {
                        File directory = BravivexApplication.get_external_path();
                        File filepath = new File(directory, "timeline_share.png");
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

                        // The bitmap is recycled after compress has finished writing it, so no
                        // later code may use map.
                        map.recycle();


                    }
                    break;


                case 345:
                    // Without a known location the gallery is not opened.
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
                    myCafeFront.auto_load_timeline = true;
                    myCafeFront.load_table();
                    myCafeFront.proceed = true;
                    myCafeFront.TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.VISIBLE);
                    myCafeFront.do_svr_action(16, null, null, true);
                    break;

// -------------------------------------------- check in stuffs ----------------------------------------------
                case 700: {
                    // lview is kept so that the 701 reply can update the same venue view. A 701
                    // before any 700 finds lview null and is dropped by the outer catch.
                    lview = ( View) msg.obj;
                    JSONObject jresult = (JSONObject) lview.getTag();
                    CheckinFragment checkinFragment = new CheckinFragment();
                    checkinFragment.mContext = this.getApplicationContext();
                    checkinFragment.mHandler = mUpdateHandler;
                    checkinFragment.venueid = jresult.optString("venueid");
                    // save_id tells the fragment which message to post when it saves, which is
                    // case 701 below.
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
                    JSONObject jresult = (JSONObject) lview.getTag();
                    // The edited fields go back into the view's own tag JSON, so update_venue sees
                    // the new values.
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
                    load_profile();
                    break;

                case 1500:{
                    Intent intent11 = new Intent(this,NewEventActivity.class);

                    intent11.putExtra("venueid", "" );
                    intent11.putExtra("userid", userid );

                    intent11.putExtra("finish_on_done", true);
                    startActivityForResult(intent11, 2004);
                }
                break;

                case 2000:{
                    Intent intent11 = new Intent(this,VenueDetailActivity.class);

                    intent11.putExtra("venueid", "" );
                    intent11.putExtra("userid", userid );

                    intent11.putExtra("finish_on_done", true);
                    startActivityForResult(intent11, 2001);
                }
                break;

                case 2001: {
                    Bundle bnd = msg.getData();
                    String imgurl = "https://www.solatclock.example/apps/images/mycafe512iconnew.png";
                    // The icon is chosen by venue_type_id: 1 gives the masjid icon, 2 the
                    // restaurant icon, and anything else the app icon.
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
                        // The new venue view is 3 units wide and 1 high, in viewWidth, and is put
                        // first in hrl2.
                        v.setLayoutParams(new ViewGroup.LayoutParams(3* myCafeFront.viewWidth, myCafeFront.viewWidth));
                        myCafeFront.hrl2.addView(v, 0);
                    }
                }
                break;

// ----------------------------------------------------------------------------------
                case 600:
                case 801:

                    // capture a photo from the camera into a new image file
                    try {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // Read grant for the FileProvider URI. The image is written to imageFile
                        // and comes back under request code 2.
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        File imageFile = null;
                        try {
                            imageFile = createImageFile();
                        } catch (IOException ex) {


                        }
                        // If the image file could not be created, the camera is not started.
                        if (imageFile != null) {

                            Uri imageUri = FileProvider.getUriForFile(this, getResources().getString(com.ixremex.lib.R.string.file_provider), imageFile);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                            startActivityForResult(intent, 2);
                        }

                    } catch (Exception e) {
                    }
                    break;

                case 3000: {
                    EditText txt_search_stuff = (EditText) msg.obj;
                    JSONArray JsonKeyArray = (JSONArray) txt_search_stuff.getTag();
                    myCafeFront.softnetclass.show_user_info( JsonKeyArray, (EditText) msg.obj);
                }
                break;


                case 5000: {
                    File uriImage = (File) msg.obj;
                    if(mGPUImageView != null) {
                        mGPUImageView.setImage((Bitmap) null);
                    }
                    myCafeFront.ClockView.findViewById(R.id.gpuimage).setVisibility(View.GONE);
                    myCafeFront.ClockView.findViewById(R.id.clock_backgnd).setVisibility(View.VISIBLE);
                    myCafeFront.ClockView.findViewById(R.id.solat_clock_id).setBackgroundColor(Color.argb(0, 255, 255, 255));
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
                    String backgnd_file = pref.getString("backgnd_img", "");
                    // The old background file is deleted only when it is a different path from the
                    // new one, so choosing the same file again keeps it.
                    if( !backgnd_file.equals(uriImage.getAbsolutePath())){
                        File oldfile = new File(backgnd_file);
                        if( oldfile.exists()){
                            oldfile.delete();
                        }
                    }
                    SharedPreferences.Editor editor = pref.edit();
                    Log.d("d", "saving...2" + uriImage.getAbsolutePath());
                    editor.putString("backgnd_img", uriImage.getAbsolutePath());
                    // Setting backgnd_adjust to true stops case 805 from starting a new
                    // adjustment.
                    editor.putBoolean("backgnd_adjust", true);
                    editor.apply();
                    // Clears the flag set in 805, which lets later adjust requests through.
                    backgnd_adjusting = false;
                    AQuery aq = new AQuery(myCafeFront.ClockView);
                    aq.id(R.id.clock_backgnd).image(uriImage, 300);

                }
                break;

                case 7777:{

                    // Shows the main UI only while ads_init is false.
                    if(!ads_init) {
                        findViewById(R.id.start_layer).setVisibility(View.GONE);
                        findViewById(R.id.fragment_scroll_id).setVisibility(View.VISIBLE);
                        findViewById(R.id.event_list_buttons33).setVisibility(View.VISIBLE);
                        getSupportActionBar().show();

                    }
                }
                break;

                case 800:
                    startActivityForResult(new Intent(this, SolatTimeOffset.class), 5001);
                    break;

                case 802: {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    startActivityForResult(intent, 1);
                }
                break;

                case 803: {
                    if( myCafeFront.ClockView != null) {
                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
                        SharedPreferences.Editor editor = pref.edit();
                        // The preference is cleared before it is read back, so path is always "",
                        // and the def_back_wide.PNG file is the one deleted.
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
                    // Sura ids are padded to three digits. For example sura 2 reads
                    // "adzans/<reciter>/002.zip".
                    String zip_path = "adzans/" + myCafeFront.reciter + "/" + String.format("%03d", jresult.optInt("SuraID")) + ".zip";
                    File zipfile = new File(directory, zip_path);
                    Log.d("file", zipfile.getAbsolutePath());

                    if (zipfile.exists()) {
                        try {
                            ZipFile zipFile1 = new ZipFile(zipfile);
                            // Entry name is sura then verse, each three digits. For example 2:255
                            // gives "002255.mp3".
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
                                // The entry is copied to a temp file because MediaPlayer here is
                                // given a file path, not a stream inside the zip.
                                copy(zipStream, new FileOutputStream(mAudioFile));
                                // setup the media player
                                mMediaPlayer = new MediaPlayer();
                                mMediaPlayer.setDataSource(tempFile.getAbsolutePath());
                                mMediaPlayer.prepare();
                                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                mMediaPlayer.setLooping( false );
                                mMediaPlayer.start();
                                // The temp file is removed when playback ends. tempFile is shared
                                // with the release path above, so the file is deleted only once.
                                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    public void onCompletion(MediaPlayer arg0) {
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
                        // Returns early while an adjustment is running, or when one has already
                        // been recorded in the preference.
                        if(backgnd_adjusting){
                            break;
                        }
                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

                        String backgnd_file = pref.getString("backgnd_img", "");
                        if( pref.getBoolean("backgnd_adjust", false)) {
                            break;
                        }
                        SharedPreferences.Editor editor = pref.edit();
                        // The flag is saved before the file is checked, so this runs only once,
                        // even if the background file is missing.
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
                                // mSavingHandler is given a 2000 ms delay to save the adjusted
                                // image. backgnd_adjusting stays true until case 5000 clears it.
                                mSavingHandler.sleep(2000);
                            }
                        }
                    }
                    break;

                case 911:
                    {
                        Bitmap bmp = (Bitmap) msg.obj;
                        try {

                            PackageInfo packageInfo = null;
                            try {
                                packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                                String packagename = packageInfo.packageName;
                                Log.d("packagename", packagename);
                                File directory = BravivexApplication.get_external_path();
                                // Nothing is written unless the external directory already exists,
                                // and the inner mkdir branch can never run.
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
                                        // The crop screen reads "crop_img.png" from the same
                                        // directory at a 1:1 ratio and returns under request code
                                        // 5.
                                        startActivityForResult(intent, 5);
                                    } catch (IOException e) {
                                    }
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                            }
                            bmp.recycle();
                        }catch(Exception e){
                            e.printStackTrace();
                        }


                    }
                    break;

                case 910:{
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
                                // Only the file name is stored. Case 306 resolves it against
                                // get_external_path.
                                editor.putString("backgnd_img_1", "backgnd_img_1.png");
                                editor.commit();
                            } catch (IOException e) {
                            }
                        }

                        // The bitmap texture is added to the renderer even when the file write
                        // failed, so the screen updates anyway.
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
                        // Ends the snapshot request first, so the renderer stops taking snapshots
                        // even if saving fails.
                        myCafeFront.mRenderer.doSnapshot = false;
                    }

                    Bitmap bmp = (Bitmap) msg.obj;
                    File filepath = null;
                    // If createImageFile throws, filepath stays null and filepath.exists() throws,
                    // which ends the case through the outer catch.
                    try {
                        filepath = createImageFile("app_share");
                    } catch (IOException ioException) {

                    }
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
                        // share_mode 1 sends the image to the gallery, and only when a location is
                        // known. Any other value opens the full-image viewer.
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
                    Log.d("914", "venue_profile_img");
                    ActifQueue q = (ActifQueue) msg.obj;
                    Bitmap bmp = (Bitmap) q.obj;
                    JSONObject venue_jresult = ( JSONObject ) q.view.getTag();
                    DatabaseHandler mOpenHelper = BravivexApplication.getHelper(this);
                    File directory = BravivexApplication.get_external_path();
                    boolean image_res_found = false;
                    String image_res = mOpenHelper.get_link_file_by_id(venue_jresult.optString("venueid") + "_profile");
                    Log.d("cache", image_res);
                    // A cached file id is used only when the file exists, and the decoded file
                    // fills in when no bitmap was passed. If both are missing, getWidth throws.
                    if (image_res.length() > 0) {
                        File file = new File(directory, image_res);
                        image_res_found = file.exists();
                        if( bmp == null) {
                            bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
                        }
                        // A radius of half the width rounds a square image into a circle. For
                        // example, a width of 200 gives radius 100.
                        int radius = bmp.getWidth()/2;
                        Bitmap rounded_bmp = GLClockDesign.getRoundedCornerBitmap( bmp, radius);
                        // The source bitmap is recycled only when the helper returned a new one.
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
                    // The view is updated only when a cached file exists. A bitmap passed in
                    // without a cache entry is rounded but never shown.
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

}
