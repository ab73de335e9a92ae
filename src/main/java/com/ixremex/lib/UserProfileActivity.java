/*
 * Shows a user profile screen and turns taps and load results into dialogs, pickers, crops and
 * uploads. onCreate builds a UserProfile helper from the intent extras and points both it and the
 * static renderer at mUpdateHandler, so events return as numbered messages to
 * activity_handleMessage. Picked or captured images come back through onActivityResult, are
 * decoded and downsized by LoadImageUriTask, return as message 912 for cropping, and the crop
 * result is copied to a cache file, linked in the database and passed to UploadService. The
 * profile_img flag, set from the options menu, decides at each step whether the image is the
 * profile picture or the background.
 */
package com.ixremex.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RadioGroup;

import androidx.core.content.FileProvider;

import com.bravivex.lib.BitmapTexture;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.GLClockDesign;
import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.TextureObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * actionBar, mUpdateHandler, mCurrentLocation, activate_ads and stopLocationUpdates are used here
 * but not declared in this class, so they are inherited from baseActivity.
 */
public class UserProfileActivity extends baseActivity {
    /**
     * Stays empty until onCreate reads the "userid" extra; onLocationChanged forwards a location
     * only once this is non-empty.
     */
    private String userid = "";
    /**
     * Prefixes the database link keys "_profile" and "_backgnd_profile" that messages 911/913 read
     * and the crop result writes, and is sent as target_id to the gallery.
     */
    private String profile_id = "";
    /**
     * Stays null when the launching intent carries no extras, because onCreate builds it only
     * inside the bundle check.
     */
    private UserProfile userprofile;
    /**
     * Inflated menu-edit dialog view from message 300; its tag is the tapped menu View, whose own
     * tag holds the menu JSON that dialogClickListener edits.
     */
    private View lview = null;
    /**
     * Default server base; onCreate replaces it with the helper's value, and the forgot-password
     * option appends the lost-password path to it.
     */
    private String solat_svr = "https://www.profile-server.example/";
    /**
     * Used only when UserProfile.mGLView is null, in which case handleImage shows the image in
     * this view instead of decoding it for the renderer.
     */
    private GPUImageView mGPUImageView = null;
    private SavingHandler mSavingHandler = new SavingHandler();
    private String nearby_svr="https://www.profile-server.example/";
    /**
     * Inflated edit_profile view shared by message 602 and the settings option;
     * dialogClickListener2 reads the nickname and motto back from it.
     */
    private View profile_edit = null;
    PopupMenu sub_menu = null;
    /**
     * Comes from the "edit" extra and defaults to false; it gates every edit path and blocks
     * follow taps.
     */
    private boolean edited;
    /**
     * True while changing the profile picture and false for the background; it picks the crop
     * aspect ratio, the database link key and the upload query.
     */
    private boolean profile_img = false;
    /**
     * Created once in onResume and reused; registration is paired with onResume and onPause.
     */
    private DataUpdateReceiver dataUpdateReceiver = null;
    private String tag = "userProfile";
    /**
     * Vibrator obtained in onCreate; each texture tap vibrates it for 150 ms.
     */
    Vibrator vb = null;
// *****************************************************************************************************************************//

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera file path so a capture result delivered after the activity was
        // recreated can still find the written file.
        if (savedInstanceState != null)
            mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
        setContentView(R.layout.user_profile);
        Log.d(tag, "user_profile:1");
        vb = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        Log.d(tag, "user_profile:2");
        activate_ads();
        Log.d(tag, "user_profile:3");
        Bundle bundle = getIntent().getExtras();
        actionBar.setSubtitle("User Profile");


        Log.d(tag, "user_profile:4");
        if (bundle != null) {
            Log.d(tag, "user_profile:5");
            userid = bundle.getString("userid", "");
            Log.d(tag, "user_profile:6"+userid);
            profile_id  = bundle.getString("profile_id", "");
            if(profile_id==null) {
                Log.d(tag,"null");
            }else{
                Log.d(tag, profile_id);
            }
            edited = bundle.getBoolean("edit",false);
            // Both server bases come from the database helper and overwrite the field defaults
            // before UserProfile is built.
            nearby_svr = BravivexApplication.getHelper(this).get_nearby_svr();
            solat_svr = BravivexApplication.getHelper(this).get_solat_svr();
            // The ids and handler are given to the helper before firstLoad runs, so its results
            // are posted to this activity's handler.
            userprofile = new UserProfile(this, this.findViewById(android.R.id.content),profile_id,nearby_svr);
            userprofile.userid = userid;
            userprofile.profile_id = profile_id;
            userprofile.mHandler = mUpdateHandler;
            // mRenderer is static, so a renderer left from an earlier open still holds the
            // previous handler until it is repointed here.
            if (UserProfile.mRenderer != null) // made in firstLoad (with mHandler) on a first open
            	UserProfile.mRenderer.mMsgHandler = mUpdateHandler;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // The stored country code is copied into the helper, with "MY" used when none was
            // saved.
            userprofile.country_code = prefs.getString("countrycode", "MY");
            userprofile.firstLoad();
            userprofile.edited = edited;

        }

   }

// *****************************************************************************************************************************//
    @Override
    protected void activity_handleMessage(Message msg){
        // An exception in any case, such as a bad cast or a null field, is caught below and logged
        // with its message instead of propagating to the caller.
        try {
            switch(msg.what) {
                case 62: // show user info of the loaded list
                    // Shows nothing when the loaded list is empty or no EditText came with the
                    // message.
                    if (userprofile.jarray.length() > 0 && msg.obj != null) {
                        userprofile.softnetclass.show_user_info(userprofile.jarray,(EditText)msg.obj);
                    }
                    break;
                case 300: // menu item clicked
                    // msg.obj is the tapped menu View and its tag is the menu JSON; lview keeps
                    // that View as its tag so the Yes handler can find the same JSON.
                    View me = (View)msg.obj;
                    JSONObject js_menu = (JSONObject)me.getTag();
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                    alertDialog.setMessage("Editing");
                    LayoutInflater li= (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    lview = li.inflate(R.layout.menu_edit_layout, null);
                    lview.setTag(me);
                    CheckBox share =(CheckBox)lview.findViewById(R.id.id_share);
                    EditText text = (EditText) lview.findViewById(R.id.menu_name);
                    text.setText(js_menu.optString("name"));
                    share.setVisibility(View.GONE);
                    EditText desc = (EditText) lview.findViewById(R.id.menu_desc_id);
                    // The description and sub-category fields are filled only if the layout
                    // contains them.
                    if(desc != null) {
                        desc.setText(js_menu.optString("menu_desc"));
                    }
                    EditText sub_cat = (EditText) lview.findViewById(R.id.sub_category);
                    if(sub_cat != null) {
                        sub_cat.setText(js_menu.optString("sub_category"));
                    }
                    RadioGroup rd = (RadioGroup)lview.findViewById(R.id.myRadioGroup);
                    // Any category other than exactly "FOOD", including a missing one, preselects
                    // the drink button.
                    if(js_menu.optString("menu_category").equals("FOOD")) {
                        rd.check(R.id.food_id);
                    }else{
                        rd.check(R.id.drink_id);
                    }
                    EditText prc=(EditText) lview.findViewById(R.id.price_unit);
                    prc.setText(js_menu.optString("price_unit"));
                    alertDialog.setView(lview);

                    // This setMessage replaces the earlier "Editing" text, so the dialog title
                    // reads "Edit Menu".
                    alertDialog.setMessage("Edit Menu")
                            .setPositiveButton("Yes", dialogClickListener)
                            .setNegativeButton("No", dialogClickListener)
                            .show();
                    break;
                case 330:{ // texture clicked
                    // Dispatches on the tapped texture's id; ids that match no branch still reach
                    // the vibration at the end.
                    TextureObject to = (TextureObject)msg.obj;
                    if(to.id.equals("follow")) {
                        // Follow taps are ignored in edit mode, while a load is running, or before
                        // the profile data has arrived.
                        if(!edited && !userprofile.bloading && userprofile.data_loaded) {
                            userprofile.command_type = 19;

                            // When access is denied and the user is not yet following, the label
                            // changes to "Requesting" and action 85 is sent instead of 19; either
                            // way a false return is reported as busy.
                            if(userprofile.access_denied == true && userprofile.following == false) {
                                UserProfile.mRenderer.tm.putText("follow_label", "Requesting");
                                if (!userprofile.do_svr_action(85, null, null, true)) {
                                    userprofile.showMsg("process busy!");
                                }
                            }else {
                                if (!userprofile.do_svr_action(19, null, null, true)) {
                                    userprofile.showMsg("process busy!");
                                }
                            }
                        }
                    }else if(to.id.equals("gallery")) {
                        // open gallery
                        Intent gallery_photoPickerIntent = new Intent(Intent.ACTION_PICK);
                        gallery_photoPickerIntent.setType("image/*");
                        startActivityForResult(gallery_photoPickerIntent, REQUEST_PICK_IMAGE);
                        // Clears menu_mode after launching the picker, closing the image menu.
                        UserProfile.mRenderer.menu_mode= false;
                    }else if(to.id.equals("camera")) {
                        // take a photo
                        Log.d(tag,"camera....");
                        // If the temp file can't be created, f stays null, no camera intent is
                        // sent, and menu_mode is still cleared below.
                        File f =null;
                        try {
                            f = createImageFile();
                        } catch (IOException ex) {
                            f = null;
                        }

                        if(f != null) {
                            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The output file is passed as a FileProvider content URI with read
                            // permission, so the camera app can write into this app's file; the
                            // result handling then uses mCurrentPhotoPath.
                            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    FileProvider.getUriForFile(this,
                                            getResources().getString(R.string.file_provider),
                                            f));
                            startActivityForResult(takePictureIntent, REQUEST_PICK_CAMERA);

                        }
                        UserProfile.mRenderer.menu_mode= false;
                    }else if(to.id.equals("event")) {
                        if(!userprofile.bloading) {
                            userprofile.get_event_list();
                        }
                    }else if(to.id.equals("post")) {
                        if(!userprofile.bloading) {
                            userprofile.get_my_posting();
                        }
                    }else if(to.id.equals("follower")) {
                        userprofile.get_follower();
                    }else if(to.id.equals("following")) {
                        userprofile.get_following();
                    }else if(to.id.equals("menu")) {
                        if(!userprofile.bloading) {
                            userprofile.get_menu_list();
                        }
                    }
                    // Every texture tap, matched or not, vibrates for 150 ms.
                    vb.vibrate(150);
                } break;

                case 345:{ // open gallery

                    // Reads the latitude and longitude of mCurrentLocation; if no location has
                    // arrived yet, the call fails into the catch below and no gallery opens.
                    Intent intent = new Intent(this, ActivityGallery.class);
                    intent.putExtra("camera",false);
                    intent.putExtra("target_id",profile_id);
                    intent.putExtra("lat",mCurrentLocation.getLatitude());
                    intent.putExtra("lng",mCurrentLocation.getLongitude());
                    intent.putExtra("userid",this.userid);
                    startActivity(intent);
                }break;
                case 3000:{ // user info held in the text's tag
                    // Messages 3000 and 3001 do the same thing: the EditText's tag holds the JSON
                    // array to show.
                    EditText txt = (EditText) msg.obj;
                    JSONArray jObj = (JSONArray)txt.getTag();
                    userprofile.softnetclass.show_user_info(jObj,txt);
                }break;
                case 3001:{ // user info held in the text's tag
                    EditText txt = (EditText) msg.obj;
                    JSONArray jObj = (JSONArray)txt.getTag();
                    userprofile.softnetclass.show_user_info(jObj,txt);
                }break;
                case 600: // camera
                    {
                        // The in-app camera shares REQUEST_PICK_CAMERA with the system camera; its
                        // result returns the written file as the intent's data, which
                        // onActivityResult checks first.
                        Intent intent = new Intent(this, ActivityCamera2.class);
                        intent.putExtra("camera", true);
                        startActivityForResult(intent, REQUEST_PICK_CAMERA);
                        break;
                    }
                case 601: // pick image
                    {
                        Intent gallery_photoPickerIntent = new Intent(Intent.ACTION_PICK);
                        gallery_photoPickerIntent.setType("image/*");
                        startActivityForResult(gallery_photoPickerIntent, REQUEST_PICK_IMAGE);
                        break;
                    }
                case 602: // edit profile
                    // Without edit rights only a message is shown; the dialog is the same one the
                    // settings option opens.
                    if(edited) {
                        AlertDialog.Builder profile = new AlertDialog.Builder(this);
                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        profile_edit = inflater.inflate(R.layout.edit_profile, null);
                        // TitleView's tag holds the profile JSON; the dialog starts with its
                        // current nickname and motto.
                        JSONObject jsonObj_Profile = (JSONObject) userprofile.TitleView.getTag();
                        EditText editTxt = (EditText) profile_edit.findViewById(R.id.nickname);
                        editTxt.setText(jsonObj_Profile.optString("nickname"));
                        editTxt = (EditText) profile_edit.findViewById(R.id.user_motto);
                        editTxt.setText(jsonObj_Profile.optString("user_motto"));
                        profile.setView(profile_edit);
                        profile.setMessage("Edit Profile")
                                .setPositiveButton("Yes", dialogClickListener2)
                                .setNegativeButton("No", dialogClickListener2)
                                .show();
                    }else {
                        userprofile.showMsg("Can't edit!");
                    }
                    break;
                case 912:{ // crop the loaded image
                        // Bitmap posted by LoadImageTask.onPostExecute; it is written to
                        // crop_img.png on the external path because the crop activity reads it by
                        // file name.
                        Bitmap bmp = (Bitmap) msg.obj;
                        try {
                            File myExternalPath = BravivexApplication.get_external_path();
                            File profile_crop = new File(myExternalPath, "crop_img.png");
                            try {
                                FileOutputStream fos = new FileOutputStream(profile_crop);
                                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                fos.flush();
                                fos.close();
                                Intent intent = new Intent(this, CropResizeActivity.class);
                                intent.putExtra("file","crop_img.png");
                                // The profile picture is cropped square; the background uses the
                                // renderer's screen ratio, e.g. a 1080 by 1920 screen gives
                                // 0.5625. The crop activity also gets width ratio 0.8 and minimum
                                // 0.65.
                                if (profile_img) {
                                    intent.putExtra("aspect_ratio", (float)1.0);
                                } else {
                                    intent.putExtra("aspect_ratio", (float) UserProfile.mRenderer.mScreenWidth / UserProfile.mRenderer.mScreenHeight);
                                }
                                intent.putExtra("width_ratio", (float) 0.8);
                                intent.putExtra("min_width_ratio", (float)0.65);
                                startActivityForResult(intent, REQUEST_PICK_CROP_IMAGE);
                            } catch (IOException e) {
                            }
                            // Recycled after the PNG is written, whether or not the write
                            // succeeded; a null bitmap fails at compress and lands in the outer
                            // catch.
                            bmp.recycle();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;}
                case 911:{ // profile image loaded
                    // Profile picture: a stored link whose file exists takes priority, and a null
                    // bitmap is then decoded from that file; otherwise a supplied bitmap is
                    // written to profile.png. Either way the image is made circular and added as a
                    // texture.
                    Bitmap bm = (Bitmap) msg.obj;
                    DatabaseHandler mDbHandler = BravivexApplication.getHelper(this);
                    File myExternalPath = BravivexApplication.get_external_path();
                    boolean ok = false;
                    String file = mDbHandler.get_link_file_by_id(this.profile_id+"_profile");
                    // An empty link name means no stored file for "<profile_id>_profile".
                    if(file.length() > 0) {
                        File myFile = new File(myExternalPath,file);
                        ok = myFile.exists();
                        if(bm==null) {
                            bm = BitmapFactory.decodeFile(myFile.getAbsolutePath());
                        }
                        Bitmap output = GLClockDesign.getCirclularBitmap(bm);
                        // The original is recycled only when getCirclularBitmap returned a new
                        // bitmap, so the one still in use is never recycled.
                        if(output != bm) {
                            bm.recycle();
                            bm = output;
                        }
                    }else {
                        if(bm != null) {
                            Bitmap output = GLClockDesign.getCirclularBitmap(bm);
                            if(output != bm) {
                                bm.recycle();
                                bm = output;
                            }
                        }
                    }
                    // Fallback when no linked file exists: the supplied bitmap is saved as
                    // profile.png so the texture still has a file name.
                    if(!ok ) {
                        if(bm != null) {
                            File bmFile = new File(myExternalPath,"profile.png");
                            try {
                                FileOutputStream fos= new FileOutputStream(bmFile);
                                bm.compress(Bitmap.CompressFormat.PNG,100,fos);
                                fos.flush();
                                fos.close();
                                ok = true; // success
                                file = "profile.png";
                            }catch(IOException ex) {

                            }

                        }
                    }

                    if(ok) {
                        try {
                            // Holds the renderer's _mutex while building and appending the
                            // texture, so the add is serialized with other code that takes the
                            // same lock.
                            UserProfile.mRenderer._mutex.lock();
                            BitmapTexture bt = new BitmapTexture(null,"");
                            // Only with a bitmap is bmp set and reinit cleared; with no bitmap the
                            // texture carries just the file name.
                            if(bm != null) {
                                bt.bmp = bm;
                            }
                            // Position 0,0 with width and height 1.0 makes the texture span the
                            // full frame in these units.
                            bt.x = (float) 0.0;
                            bt.y = (float) 0.0;
                            bt.w = (float) 1.0;
                            bt.h = (float) 1.0;
                            bt.mode = 5;
                            bt.z_order = 0;
                            bt.visible = true;
                            bt.resource_file = false;
                            bt.filename = file;
                            bt.ServiceID = "profile_img";
                            bt.touch_filtered = false;
                            if(bm != null) {
                                bt.reinit = false;
                            }
                            UserProfile.mRenderer.bitmap_list.add(bt);
                            UserProfile.mRenderer._mutex.unlock();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }break;
                case 913:{ // profile background image loaded
                    // Background image: same flow as 911 except the image is not made circular,
                    // the texture carries only the file name and no bitmap, and z_order is -1, one
                    // below the profile texture's 0.
                    Bitmap bm = (Bitmap) msg.obj;
                    DatabaseHandler mDbHandler = BravivexApplication.getHelper(this);
                    File myExternalPath = BravivexApplication.get_external_path();
                    boolean ok = false;
                    String file = mDbHandler.get_link_file_by_id(this.profile_id+"_backgnd_profile");
                    // A stored link whose file exists sets ok, and the texture then loads that
                    // file by name.
                    if(file.length() > 0) {
                        File myFile = new File(myExternalPath,file);
                        ok = myFile.exists();
                        if(bm != null) {
                            bm.recycle();
                        }

                    }
                    if(!ok ) {
                        if(bm != null) {
                            // Fallback file name when no linked background exists; the texture is
                            // pointed at profile_backgnd.png.
                            File bm_file= new File(myExternalPath,"profile_backgnd.png");
                            try {
                                FileOutputStream fos= new FileOutputStream(bm_file);
                                bm.compress(Bitmap.CompressFormat.PNG,100,fos);
                                fos.flush();
                                fos.close();
                                ok = true;
                                file = "profile_backgnd.png";
                            }catch(IOException ex) {

                            }

                        }
                    }

                    if(ok ) {
                        try {
                            UserProfile.mRenderer._mutex.lock();
                            BitmapTexture bt = new BitmapTexture(null,"");
                            bt.x = (float) 0.0;
                            bt.y = (float) 0.0;
                            bt.w = (float) 1.0;
                            bt.h = (float) 1.0;
                            bt.mode = 5;
                            bt.z_order = -1;
                            bt.visible = true;
                            bt.resource_file = false;
                            bt.filename = file;
                            bt.ServiceID = "profile_backgnd";
                            bt.touch_filtered = false;
                            UserProfile.mRenderer.bitmap_list.add(bt);
                            UserProfile.mRenderer._mutex.unlock();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }

                }break;
            }
        }catch(Exception ex) {
            Log.d(tag,ex.getMessage());
        }
    }
    // *****************************************************************************************************************************//

// *****************************************************************************************************************************//
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Yes handler for the menu edit dialog: edits go into "_temp" keys of the menu JSON
            // held by the tapped View, then action 9 is sent with that View.
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                   //Yes button clicked
                   View me = (View)lview.getTag();
                   JSONObject js_menu = (JSONObject)me.getTag();
                   EditText text = (EditText) lview.findViewById(R.id.menu_name);
                   // An empty name skips the whole update, so nothing is stored or sent.
                   if (text.getText().toString().length() > 0) { // edit

                      try {
                            js_menu.put("menu_name_temp", text.getText().toString());
                            // share is always set to 1 here, since the share checkbox is hidden in
                            // the dialog.
                            js_menu.put("share", 1);
                            EditText editTxtDesc = (EditText) lview.findViewById(R.id.menu_desc_id);
                            js_menu.put("menu_desc_temp",editTxtDesc.getText().toString());
                            EditText editTxtSubCat = (EditText)  lview.findViewById(R.id.sub_category);
                            js_menu.put("sub_category_temp",editTxtSubCat.getText().toString());
                            EditText editTxtPrice = (EditText)  lview.findViewById(R.id.price_unit);
                            // A non-numeric or empty price throws NumberFormatException. The
                            // catch below handles it, so nothing is sent.
                            double prc = Double.valueOf(editTxtPrice.getText().toString());
                            js_menu.put("price_unit_temp",prc);


                            RadioGroup group = (RadioGroup)  lview.findViewById(R.id.myRadioGroup);
                            int id= group.getCheckedRadioButtonId();

                            // Any selection other than the food button, including none, is stored
                            // as "DRINK".
                            if (id == R.id.food_id) {
                                js_menu.put("menu_type_temp","FOOD");
                            } else {
                                js_menu.put("menu_type_temp","DRINK");
                            }

                            // A false return means the helper is busy; the edited "_temp" values
                            // remain in the JSON either way.
                            if(!userprofile.do_server_action(9,me,null)) {
                               userprofile.showMsg("process busy!");
                            }else{
                               userprofile.showMsg("Wait...");
                            }
                       } catch (JSONException | NumberFormatException e) {
                       }
                   }
                   break;

                case DialogInterface.BUTTON_NEGATIVE:
                   //No button clicked
                   break;
            }
        }
    };
    // ************************************************* menu

    // *****************************************************************************************************************************//
   DialogInterface.OnClickListener dialogClickListener2 = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    // The new nickname and motto are written into TitleView's JSON and the
                    // renderer before action 35 is sent, so the screen shows them even when the
                    // helper reports busy.
                    JSONObject js_profile = (JSONObject)userprofile.TitleView.getTag();
                    EditText text = (EditText) profile_edit.findViewById(R.id.nickname);
                    try {
                        js_profile.put("nickname",text.getText().toString());
                        EditText motto = (EditText) profile_edit.findViewById(R.id.user_motto);

                        js_profile.put("user_motto",motto.getText().toString());
                        // Hidden through hideSoftKeyboard, which also sets both fields' input type
                        // to 0.
                        hideSoftKeyboard(text);
                        hideSoftKeyboard(motto);
                        UserProfile.mRenderer.profile_name = text.getText().toString();
                        UserProfile.mRenderer.profile_motto = motto.getText().toString();

                        if(!userprofile.do_server_action(35,userprofile.TitleView,null)) {
                            userprofile.showMsg("process busy!");
                        }else{
                            userprofile.showMsg("Wait...");
                        }
                    } catch (JSONException e) {
                    }
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                   //No button clicked
                   break;
            }
        }
    };
    // ************************************************* menu

// *****************************************************************************************************************************//

    public void copy(File src, File dst) throws IOException {
        // Streams src into dst in 1 KB chunks, replacing any existing dst; the nested finally
        // blocks close both streams even when a read or write throws, and the exception still
        // reaches the caller.
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
    //*******************************************

// *****************************************************************************************************************************//

// *****************************************************************************************************************************//
    private static final int REQUEST_PICK_IMAGE = 1;
    /**
     * Request codes 1 to 3 are this activity's own; 150 and 160 in onActivityResult are handled as
     * literals.
     */
    private static final int REQUEST_PICK_CAMERA= 2;
    private static final int REQUEST_PICK_CROP_IMAGE= 3;
    /**
     * Path of the last file made by createImageFile; it survives recreation through
     * onSaveInstanceState and onCreate.
     */
    String mCurrentPhotoPath;
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 160: // menu id
                // The returned menu id is stored in the JSON taken from lview's tag; a failed cast
                // or JSON put is caught and ignored, and update_menu is then not called.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    try {
                        String menuid = data.getStringExtra("menuid");
                        JSONObject js_menu = (JSONObject) lview.getTag();
                        js_menu.put("menuid",menuid);
                        userprofile.update_menu(lview);
                    } catch (JSONException | ClassCastException e) {
                    }
                }

                break;
            case 150: // venue id
                try {
                    // Same pattern as 160 but stores a venue id and calls update_menu_by_venue.
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        String venueid = data.getStringExtra("venueid");
                        JSONObject js_menu = (JSONObject) lview.getTag();
                        js_menu.put("venueid",venueid);
                        userprofile.update_menu_by_venue(lview);
                    }
                } catch (JSONException | ClassCastException e) {
                }

                break;
            case REQUEST_PICK_IMAGE:
                if (resultCode == Activity.RESULT_OK) {
                    handleImage(data.getData());
                }
                break;
            case REQUEST_PICK_CAMERA:
                // Checks the intent's data first; the system camera may return no data, so the
                // saved mCurrentPhotoPath is then used.
                if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                    // ActivityCamera2 (message 600) returns the file it wrote in the intent.
                    handleImage(data.getData());
                } else if (resultCode == Activity.RESULT_OK && mCurrentPhotoPath != null) {
                    // The camera app writes into the file made by createImageFile, so its path is
                    // taken from the saved mCurrentPhotoPath.
                    Uri uri = Uri.fromFile(new File(mCurrentPhotoPath));
                    handleImage(uri);
                }
                break;
            case REQUEST_PICK_CROP_IMAGE:
                // The crop result is saved as "cache/<current millis>.png" under the external
                // path, so each crop gets a new name and earlier files are not overwritten.
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        String fileName = "cache/" + String.valueOf(System.currentTimeMillis()) + ".png";
                        File fileSave = BravivexApplication.get_external_path();
                        // Nothing is saved unless the external path already exists.
                        if (fileSave.exists()) {
                            if (!fileSave.exists()) {
                                if (fileSave.exists() == false) {
                                    fileSave.mkdir();
                                }
                            }
                            File mFileSave = new File(fileSave, fileName);
                            // mkdir creates only the single "cache" level, since the external path
                            // is known to exist.
                            mFileSave.getParentFile().mkdir();
                            try {
                                // Copies event_backgnd_crop.png from the external path into the
                                // new cache file, then uploads it.
                                File crop_file = new File(fileSave, "event_backgnd_crop.png");
                                copy(crop_file, mFileSave);
                                saveImage(mFileSave.getAbsolutePath());

                                DatabaseHandler mDbHelp = BravivexApplication.getHelper(this);
                                // The link key matches what messages 911/913 read:
                                // "<profile_id>_backgnd_profile" for the background,
                                // "<profile_id>_profile" for the picture.
                                if (!this.profile_img) {
                                    mDbHelp.save_link(this.profile_id + "_backgnd_profile", fileName, mFileSave.getAbsolutePath());
                                } else {
                                    mDbHelp.save_link(this.profile_id + "_profile", fileName, mFileSave.getAbsolutePath());
                                }
                            } catch (IOException ex) {

                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;
        }
    }

// *****************************************************************************************************************************//

// *****************************************************************************************************************************//

    private File createImageFile() throws IOException {
        // Create an image file name
        String imageFileName = "tempFileName";
        // createTempFile puts random characters between the prefix and ".jpg", so each call gives
        // a new file in the app's pictures directory.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Remember the path for the camera result
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

// *****************************************************************************************************************************//
// *****************************************************************************************************************************//
    private void handleImage(final Uri uri) {
        // With the GL view present, the image is decoded in the background and comes back as
        // message 912 for cropping; otherwise it is shown directly in the GPUImageView, which
        // replaces the profile_img view.
        if (UserProfile.mGLView != null) {
            new LoadImageUriTask(uri, mUpdateHandler).execute();
        } else {
            userprofile.TitleView.findViewById(R.id.gpuimage).setVisibility(View.VISIBLE);
            userprofile.TitleView.findViewById(R.id.profile_img).setVisibility(View.GONE);
            mGPUImageView = (GPUImageView) userprofile.TitleView.findViewById(R.id.gpuimage);
            if (mGPUImageView != null) {
                // File URIs are loaded as File objects and all other schemes as a Uri.
                if ("file".equals(uri.getScheme())) {
                    mGPUImageView.setImage(new File(uri.getPath()));
                } else {
                    mGPUImageView.setImage(uri);
                }
                mGPUImageView.setRatio(1.0f);
                // Schedules message 0 for 2000 ms later through SavingHandler.
                mSavingHandler.sleep(2000);
            }
        }
    }
// *****************************************************************************************************************************//

// *****************************************************************************************************************************//
    class SavingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

        }

        public void sleep(long delayMillis) {
            // Removing any pending message 0 first keeps at most one queued, so repeated calls
            // restart the 2000 ms delay.
            removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);
        }
    }
    // *****************************************************************************************************************************//

// *****************************************************************************************************************************//
    private abstract class LoadImageTask extends AsyncTask<Void, Void, Bitmap> {
        /**
         * mScaleType and CENTER_CROP are both 0 and nothing here changes either, so every branch
         * below takes the center-crop path.
         */
        private int mScaleType = 0;
        private int CENTER_CROP=0;
        /**
         * Target size; doInBackground sets both to the screen width, and loadResizedImage then
         * recomputes the height from the image's aspect ratio.
         */
        private int mOutputWidth;
        private int mOutputHeight;
        private Handler mHandler;

        public LoadImageTask(final Handler Handler) {
            mHandler = Handler;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // Runs on the background thread and reads the screen width from the static GL view's
            // renderer.
            mOutputWidth = (int) UserProfile.mGLView.mRenderer.mScreenWidth;
            mOutputHeight = (int) UserProfile.mGLView.mRenderer.mScreenWidth;
            return loadResizedImage();
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // hand the image over for cropping
            Message msg = new Message();
            msg.what = 912;
            msg.obj = result;
            mHandler.sendMessage(msg);
        }

        protected abstract Bitmap decode(final BitmapFactory.Options options);

        protected abstract int getImageOrientation() throws IOException;

        /**
         * Decodes bounds only, sizes the output from the image ratio, picks a sample size, then
         * decodes, rotates and scales. Example: 4000x3000 at orientation 90 with width 1080 gives
         * height 1080/0.75=1440. The loop stops at scale 3 because 1000 is not above 1440, scale
         * drops to 2, and decoding gives 2000x1500, rotated to 1500x2000 and scaled to 1080x1440.
         */
        private Bitmap loadResizedImage() {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(options);
            float ratio = ((float)(options.outHeight))/((float)(options.outWidth));
            try {
                // A 90 or 270 orientation swaps width and height after rotation, so the ratio is
                // divided instead of multiplied; if reading the orientation fails, the height
                // stays at screen width.
                int orientation=  getImageOrientation();
                if(orientation == 90 || orientation == 270) {
                    mOutputHeight = (int)(mOutputWidth / ratio);
                }else{
                    mOutputHeight = (int)(mOutputWidth * ratio);
                }
            }catch(IOException ex) {
                ex.printStackTrace();
            }
            // Increases the scale until the image no longer exceeds the target, then steps back
            // one so the sampled image still covers the target in at least one dimension.
            int scale = 1;
            while (checkSize(options.outWidth / scale > mOutputWidth,
                    options.outHeight / scale > mOutputHeight)) {
                ++scale;
            }
            --scale;
            if (scale < 1) {
                scale = 1;
            }
            // BitmapFactory rounds inSampleSize down to a power of two, so a computed 3 decodes
            // like 2.
            options.inSampleSize = scale;
            options.inJustDecodeBounds = false;
            // RGB_565 uses 2 bytes per pixel, half of ARGB_8888, and drops alpha; inTempStorage
            // gives the decoder a 32 KB buffer.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inPurgeable = true;
            options.inTempStorage = new byte[32768];
            Bitmap bitmap = decode(options);
            if (bitmap == null) {
                return null;
            }
            // Rotates before scaling, so the scale and crop work on the image as it will be shown.
            bitmap = rotateImage(bitmap);
            return scaleBitmap(bitmap);
        }

        /**
         * Scales so the image covers the target, then crops the excess centered. Example:
         * 2000x1000 into 1080x810 scales to 1620x810, and the crop starts at x 270 with width
         * 1080.
         */
        private Bitmap scaleBitmap(final Bitmap bitmap) {
            final int[] scaleSize = getScaleSize(bitmap.getWidth(), bitmap.getHeight());
            final Bitmap scaledBitmap = Bitmap.createScaledBitmap(
                    bitmap, scaleSize[0], scaleSize[1], true);
            // The source is recycled only when createScaledBitmap returned a new bitmap.
            if (scaledBitmap != bitmap) {
                bitmap.recycle();
            }
            System.gc();
            if (mScaleType == CENTER_CROP) {
                final int dx1 = scaleSize[0] - mOutputWidth;
                final int dy1 = scaleSize[1] - mOutputHeight;
                final Bitmap croppedBitmap = Bitmap.createBitmap(scaledBitmap,
                        dx1 / 2, dy1 / 2,
                        scaleSize[0] - dx1, scaleSize[1] - dy1);
                if (croppedBitmap != scaledBitmap) {
                    scaledBitmap.recycle();
                    return croppedBitmap;
                }
            }
            return scaledBitmap;
        }

        private int[] getScaleSize(final int width, final int height) {
            // With center crop, the side with less excess sets the factor so both sides cover the
            // target: for 2000x1000 into 1080x810, 1.85 is above 1.23, so the factor is
            // 810/1000=0.81.
            final float ratioWidth = ((float) width) / mOutputWidth;
            final float ratioHeight = ((float) height) / mOutputHeight;
            final float ratio;
            if ((mScaleType == CENTER_CROP) ? ratioWidth > ratioHeight : ratioWidth < ratioHeight) {
                ratio = ((float) mOutputHeight) / height;
            } else {
                ratio = ((float) mOutputWidth) / width;
            }
            return new int[] {
                    Math.round(ratio * width),
                    Math.round(ratio * height)};
        }

        private boolean checkSize(final boolean isWidthLager, final boolean isHeightLager) {
            // In center-crop mode sampling continues only while both sides exceed the target; the
            // other mode stops as soon as neither does.
            if (mScaleType == CENTER_CROP) {
                return isWidthLager && isHeightLager;
            } else {
                return isWidthLager || isHeightLager;
            }
        }

        /**
         * Reads the orientation a second time and rotates by that many degrees with filtering; a
         * zero or failing read returns the bitmap unchanged.
         */
        private Bitmap rotateImage(final Bitmap bitmap) {
            if (bitmap == null) {
                return null;
            }
            Bitmap result = bitmap;
            try {
                final int orientation = getImageOrientation();
                Log.d("WS","orientation:"+String.valueOf(orientation));
                if (orientation != 0) {
                    final Matrix matrix = new Matrix();
                    matrix.postRotate(orientation);
                    final int width = bitmap.getWidth();
                    final int height = bitmap.getHeight();
                    result = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                    if (result != bitmap) {
                        bitmap.recycle();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

    }
// *****************************************************************************************************************************//

// *****************************************************************************************************************************//
    private class LoadImageUriTask extends LoadImageTask {
        private final Uri mUri;

        public LoadImageUriTask(final Uri uri, final Handler Handler) {
            super(Handler);
            mUri = uri;
        }

        @Override
        protected int getImageOrientation() throws IOException {
            Log.d("WS","Get Image Orientation");
            final Cursor cursor = getContentResolver().query(mUri,
                    new String[] { MediaStore.Images.ImageColumns.ORIENTATION },
                    null, null, null);
            if (cursor != null&&cursor.getCount()==1) {
                cursor.moveToFirst();
                return cursor.getInt(0);
            }else {
                Log.d("WS", "not found in MediaStore:"+mUri.getPath());
                ExifInterface exif = new ExifInterface(mUri.getPath());
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        return 90;

                    case ExifInterface.ORIENTATION_ROTATE_180:
                        return 180;

                    case ExifInterface.ORIENTATION_ROTATE_270:
                        return 270;
                }

            }
            return 0;
        }

        @Override
        protected Bitmap decode(final BitmapFactory.Options options) {
            try {
                final InputStream inputStream;
                if(mUri.getScheme().startsWith("http") || mUri.getScheme().startsWith("https")){
                    String urlStr = mUri.toString();
                    URL url = new URL(urlStr);
                    inputStream = url.openStream();
                }else{
                    inputStream = getContentResolver().openInputStream(mUri);
                }

                return BitmapFactory.decodeStream(inputStream, null, options);
            } catch (final Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }
// *****************************************************************************************************************************//

// *****************************************************************************************************************************//
    private class DataUpdateReceiver extends BroadcastReceiver{

        @Override
      public void onReceive(Context context, Intent intent) {
          // The receiver only reports completion of the profile image upload by showing a message.
          if (intent.getAction().equals("IMG_PROFILE")) {
              userprofile.showMsg("Image profile uploaded ... done!");
          }
      }
  }

    @Override
    public void onPause(){
        super.onPause();
        // Unregisters the receiver that onResume registered, so it only runs while the activity is
        // in the foreground.
        unregisterReceiver(dataUpdateReceiver);
    }
    @Override
    public void onResume(){
        super.onResume();
        if(dataUpdateReceiver==null){
            dataUpdateReceiver =new DataUpdateReceiver();
        }
        IntentFilter intentFilter = new IntentFilter("IMG_PROFILE");
        // From Android 13 on, a runtime receiver must declare whether it is exported;
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(dataUpdateReceiver, intentFilter,Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(dataUpdateReceiver, intentFilter);
        }
    }
    // *****************************************************************************************************************************//
    private void saveImage(String filepath)
    {
        userprofile.showMsg("Uploading profile image...wait!");
        // Builds the query with function 7 and the user id; the intent also carries the relative
        // script path, the file path, id 100, a title and delete=false for UploadService.
        String querystr = "function_id" + "=" + String.valueOf(7) + "&"
                + "user_id" + "=" + userid;
        if(!this.profile_img) {
            querystr += querystr + "&profile_backgnd=1" ;
        }
        Intent intent = new Intent(this,UploadService.class);
        intent.putExtra("querystr",querystr);
        intent.putExtra("svr_url", "apps/sc_functions.php?");
        intent.putExtra("id",100);
        intent.putExtra("delete",false);
        intent.putExtra("title","Profile Image...");
        intent.putExtra("filename",filepath);
        Log.d("d","saving...3.1");
        startService(intent);
    }

    // *****************************************************************************************************************************//
    View actionmenu;
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // Inflate the menu;
        // this adds items to the action bar if it is present
        getMenuInflater().inflate(R.menu.profile, menu);

        return super.onCreateOptionsMenu(menu);
    }
    protected void hideSoftKeyboard(EditText input) {
        // Input type 0 (TYPE_NULL) stops the field from asking for the keyboard again before the
        // window token is used to hide it.
        input.setInputType(0);
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }
    // *****************************************************************************************************************************//
    public static String getFileNameByUri(Context context, Uri uri)
    {
        // content URIs are resolved through MediaStore's DATA column, with "unknown" when the
        // query has no rows; file URIs use their path; any other scheme gives "unknown_" plus the
        // last path segment.
        String filepath = "";//default fileName
        if (uri.getScheme().toString().compareTo("content") == 0)
        {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor.moveToFirst())
            {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);//Instead of "MediaStore.Images.Media.DATA" can be used "_data"
                Uri filePathUri = Uri.parse(cursor.getString(column_index));
                filepath = filePathUri.getPath().toString();

            }
            else {
                filepath = "unknown";
            }
        }//get filepath
        else if (uri.getScheme().compareTo("file") == 0)
        {
            filepath = uri.getPath().toString();
        }
        else
        {
            filepath = "unknown_" + uri.getLastPathSegment();
        }
        return filepath;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Opens the same profile edit dialog as message 602.
        if (id == R.id.action_setting) {
            if(edited) {
                AlertDialog.Builder profile = new AlertDialog.Builder(this);
                LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                profile_edit = li.inflate(R.layout.edit_profile, null);
                JSONObject jsonObj_Profile = (JSONObject)userprofile.TitleView.getTag();
                EditText editTxt = (EditText) profile_edit.findViewById(R.id.nickname);
                editTxt.setText(jsonObj_Profile.optString("nickname"));
                editTxt = (EditText) profile_edit.findViewById(R.id.user_motto);
                editTxt.setText(jsonObj_Profile.optString("user_motto"));
                profile.setView(profile_edit);
                profile.setMessage("Edit Profile")
                        .setPositiveButton("Yes", dialogClickListener2)
                        .setNegativeButton("No", dialogClickListener2)
                        .show();
            }else {
                userprofile.showMsg("Can't edit!");
            }
        }else if (id == R.id.action_forgot_password) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            // Opens the lost-password page on the server base set in onCreate in an external
            // viewer.
            i.setData(Uri.parse(solat_svr+"apps/wp-login.php?action=lostpassword&error=invalidkey"));
            startActivity(i);
        }else if (id == R.id.profile_img_profile){
            if(edited) {
                //changing-profile menu mode
                profile_img =true;
                UserProfile.mRenderer.menu_mode = !UserProfile.mRenderer.menu_mode;
            }else {
                userprofile.showMsg("Can't edit!");
            }
        }else if (id == R.id.profile_img_backgnd) {
            if(edited) {
                // changing-backgnd mode
                profile_img =false;
                UserProfile.mRenderer.menu_mode = !UserProfile.mRenderer.menu_mode;
            }else {
                userprofile.showMsg("Can't edit!");
            }
        }

        return super.onOptionsItemSelected(item);
    }
    // *****************************************************************************************************************************//
    @Override
    public void onLocationChanged(Location location) {
        // The location is stored on every call, so message 345 can use it; updates stop and the
        // helper is told only once a user id is known.
        mCurrentLocation = location;
        if(mCurrentLocation != null && this.userid.length() > 0)  {
            stopLocationUpdates();
            if(userprofile!= null) {
                userprofile.LocationChanged(mCurrentLocation);
            }
        }
    }
    // *****************************************************************************************************************************//


}
