/*
 * Shows a saved-post profile screen through a SavedProfile helper and acts on the numbered
 * messages that arrive in activity_handleMessage. Depending on the code, it opens edit dialogs for
 * a menu item or the profile, launches GetMenu to pick a menu item or venue, or starts the camera
 * or gallery. A picked image goes into the header's GPUImageView, is saved after a short delay and
 * is then uploaded by UploadService, and the IMG_PROFILE broadcast is reported back to the user.
 * The field lview carries the item being edited from a message, through its dialog or activity
 * result, to the SavedProfile update call.
 */
package com.ixremex.lib;

import com.bravivex.lib.BravivexApplication;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SavedActivity extends baseActivity {

   /**
    * Comes from the "userid" extra and is also copied into SavedProfile; onLocationChanged
    * forwards locations only once it is non-empty.
    */
   private String userid = "";
   private String profile_id = "";
    /**
     * Comes from the "edit" extra, defaulting to false, and decides whether message 602 and the
     * settings item open the profile editor or show "Can't edit!".
     */
    private boolean edited;
    /**
     * Shared state: case 300 sets it to the inflated edit form, whose tag is the clicked item
     * view, while cases 302 and 303 set it to the item view itself, whose tag is a JSONObject.
     * onActivityResult 150/160 reads it as the latter, so it depends on the latest 302 or 303
     * message.
     */
    private View lview=null;
    private String solat_svr="https://www.server.example/";
    private SavedProfile userprofile;
    /**
     * Stays null until handleImage finds the header's gpuimage view; saveImage dereferences it.
     */
    private GPUImageView mGPUImageView = null;
    /**
     * Debounces saving, so several image loads close together lead to one saveImage call.
     */
    private final SavingHandler mSavingHandler = new SavingHandler();
    private String nearby_svr="https://www.server.example/";
    /**
     * Form inflated by message 602 or the settings item; dialogClickListener2 reads the edited
     * values back from it.
     */
    private View profile_edit=null;
    /**
     * Created lazily in onResume and reused on every later resume.
     */
    private DataUpdateReceiver dataUpdateReceiver=null;
    /**
     * Request code to pick an image from gallery.
     */
    private static final int REQUEST_PICK_IMAGE = 1;

    /**
     * Request code to take a photo from camera.
     */
    private static final int REQUEST_PICK_CAMERA = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_profile);
        // Replaces the field's initial value with the server address the application helper
        // reports.
        nearby_svr = BravivexApplication.getHelper(this).get_nearby_svr();
        activate_ads();
        Bundle extras = getIntent().getExtras();
        actionBar.setSubtitle("Saved Post");
        // userprofile is only built when extras are present.
        if (extras != null) {
            this.userid= extras.getString("userid");
            this.profile_id=extras.getString("profile_id");
            this.edited=extras.getBoolean("edit",false);
            this.userprofile = new SavedProfile(this, findViewById(android.R.id.content),profile_id, nearby_svr);
            this.userprofile.userid=userid;
            // Gives SavedProfile the activity's mUpdateHandler to post its messages to.
            this.userprofile.mHandler=mUpdateHandler;
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // Falls back to "MY" when no country code is stored.
            this.userprofile.country_code=settings.getString("countrycode","MY");
            this.userprofile.firstLoad();
            // Set after firstLoad, so firstLoad runs before userprofile.edited is updated from the
            // extra.
            this.userprofile.edited=edited;
        }
    }

    /**
     * Dispatches on msg.what; msg.obj is a View or an EditText depending on the code. Any
     * exception, such as a missing tag or view, is swallowed, so that case simply does nothing.
     */
    protected void activity_handleMessage(android.os.Message msg) {
        try {
            switch (msg.what) {
                case 300:
                {
                    // The clicked item view, whose JSONObject tag supplies name, menu_desc,
                    // sub_category, menu_category and price_unit.
                    View view = (View) msg.obj;
                    JSONObject obj = (JSONObject) view.getTag();
                    AlertDialog.Builder builder = new AlertDialog.Builder(SavedActivity.this);
                    builder.setMessage("Editing");
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    lview = inflater.inflate(R.layout.menu_edit_layout, null);
                    lview.setTag(view);//memo this tag if need to retrieve back the popup owner
                    CheckBox checkBox=lview.findViewById(R.id.id_share);

                    EditText name_edt = (EditText) lview.findViewById(R.id.menu_name);
                    name_edt.setText(obj.optString("name"));
                    // The share box is hidden, and the positive handler always writes share = 1.
                    checkBox.setVisibility(View.GONE);

                    EditText desc_edt = (EditText) lview.findViewById(R.id.menu_desc_id);
                    if (null != desc_edt)
                        desc_edt.setText(obj.optString("menu_desc"));

                    EditText subcategory_edt = (EditText) lview.findViewById(R.id.sub_category);
                    if (null != subcategory_edt)
                        subcategory_edt.setText(obj.optString("sub_category"));

                    RadioGroup myRadioGroup =  (RadioGroup) lview.findViewById(R.id.myRadioGroup);
                    String my_category=obj.optString("menu_category");
                    // Any category other than "FOOD", including a missing one (optString gives
                    // ""), checks the drink button.
                    if (my_category.equals("FOOD"))
                        myRadioGroup.check(R.id.food_id);
                    else
                        myRadioGroup.check(R.id.drink_id);

                    EditText price_edt = (EditText) lview.findViewById(R.id.price_unit);
                    price_edt.setText(obj.optString("price_unit"));
                    builder.setView(lview);
                    // Both buttons use dialogClickListener, which branches on which button was
                    // pressed.
                    builder.setMessage("Edit Menu").setPositiveButton("Yes", dialogClickListener)
                            .setNegativeButton("No", dialogClickListener).show();

                }
                break;
                case 302://update by menuid
                {
                    // Unlike case 300, lview here is the item view itself; onActivityResult 160
                    // stores the chosen menuid into its tag.
                    lview = (View) msg.obj;//tag holded selected view
                    JSONObject tag = (JSONObject) lview.getTag();
                    Intent intent = new Intent(SavedActivity.this, GetMenu.class);
                    intent.putExtra("name", "");
                    // Zero coordinates plus the item's venueid make GetMenu look up items of that
                    // venue; the result returns with request code 160.
                    intent.putExtra("lat", 0.0);
                    intent.putExtra("lng", 0.0);
                    intent.putExtra("checkin", true);
                    intent.putExtra("moduleid", "");
                    intent.putExtra("venueid", tag.optString("venueid"));
                    intent.putExtra("subcategory", "VENUEITEM");
                    intent.putExtra("userid", userid);
                    intent.putExtra("click_done", true);
                    intent.putExtra("new_menu", true);
                    startActivityForResult(intent, 160);
                }
                break;
                case 303: //update By Venueid
                {
                    lview = (View) msg.obj;//tag here set by owner
                    JSONObject tag = (JSONObject) lview.getTag();
                    Intent intent=new Intent(SavedActivity.this, GetMenu.class);
                    intent.putExtra("name", "");
                    // Uses the last fix held in mCurrentLocation; if none has arrived yet, it is
                    // null and the catch below drops the request.
                    intent.putExtra("lat", mCurrentLocation.getLatitude());
                    intent.putExtra("lng", mCurrentLocation.getLongitude());
                    intent.putExtra("checkin", true);
                    intent.putExtra("moduleid", "");
                    intent.putExtra("venueid", "");//empty to search by lat,lon
                    intent.putExtra("subcategory", "VENUE");
                    intent.putExtra("userid", userid);
                    intent.putExtra("click_done", true);
                    intent.putExtra("new_menu",true);
                    startActivityForResult(intent,150);
                }
                break;

                // Both codes pass the EditText and its JSONArray tag to
                // softnetclass.show_user_info.
                case 3000://myEtxtView
                case 3001:
                    {
                        //if want to change use different message code
                        EditText editText = (EditText) msg.obj;
                        JSONArray jObj = (JSONArray) editText.getTag();
                        userprofile.softnetclass.show_user_info(jObj,editText);
                    }
                    break;
            // Opens the camera screen; the result comes back to onActivityResult as
            // REQUEST_PICK_CAMERA.
            case 600:
                Intent intent=new Intent(SavedActivity.this, ActivityCamera2.class);
                intent.putExtra("camera", true);
                startActivityForResult(intent, REQUEST_PICK_CAMERA);
                break;
            // Opens a gallery picker for any image type; the result comes back as
            // REQUEST_PICK_IMAGE.
            case 601:
                Intent i = new Intent(Intent.ACTION_PICK);
                i.setType("image/*");
                startActivityForResult(i, REQUEST_PICK_IMAGE);
                break;
            case 602:
                // Builds the same dialog as the settings menu item in onOptionsItemSelected.
                if (edited) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SavedActivity.this);
                    profile_edit = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.edit_profile, null);
                    JSONObject obj = (JSONObject) userprofile.TitleView.getTag();

                    EditText name_edt = (EditText) profile_edit.findViewById(R.id.nickname);
                    name_edt.setText(obj.optString("nickname"));

                    EditText user_edt_motto = (EditText) profile_edit.findViewById(R.id.user_motto);
                    user_edt_motto.setText(obj.optString("user_motto"));

                    builder.setView(profile_edit);
                    builder.setMessage("Edit Profile").setPositiveButton("Yes", dialogClickListener2)
                            .setNegativeButton("No", dialogClickListener2).show();
                } else
                    userprofile.showMsg("Can't edit!");
                break;
            case 62:
            {
                // Shows nothing while jarray is empty, and skips a null EditText.
                if (userprofile.jarray.length() > 0) {
                    EditText editText = (EditText) msg.obj;
                    if (null != editText)
                        userprofile.softnetclass.show_user_info(userprofile.jarray,editText);
                }
            }
            break;
            case 99:
                // Saves and uploads at once, without the 2000 ms delay that handleImage uses.
                saveImage();
            break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Derives a file name from the URI scheme. For content, it reads the MediaStore DATA column of
     * the first row and returns that path, or "unknown" if there is no row. For file, it returns
     * the path. For any other scheme it returns "unknown_" plus the last segment, so a URI ending
     * in "/a.png" gives "unknown_a.png".
     */
    public static String getFileNameByUri(Context context, Uri uri)
    {
        String filename="";
        if (uri.getScheme().toString().compareTo("content")==0)
        {
            Cursor cursor =context.getContentResolver().query(uri, null, null, null, null);
            if (cursor.moveToFirst())
            {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                // Parsing the DATA value as a Uri lets getPath drop any scheme prefix.
                Uri filePathUri = Uri.parse(cursor.getString(column_index));
                filename = filePathUri.getPath().toString();
            }
            else
                filename="unknown";
        }
        else if (uri.getScheme().compareTo("file")==0)
        {
            filename = uri.getPath().toString();
        }
        else
        {
            filename = "unknown_"+uri.getLastPathSegment();
        }
        return filename;
    }

    /**
     * On Yes, writes nickname and motto into the JSONObject tag of TitleView, then asks
     * SavedProfile to run server action 35 with TitleView; No does nothing.
     */
    DialogInterface.OnClickListener dialogClickListener2 = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE: {
                    JSONObject data = (JSONObject) userprofile.TitleView.getTag();
                    EditText name_edt = (EditText) profile_edit.findViewById(R.id.nickname);
                    try {
                        data.put("nickname", name_edt.getText().toString());
                        EditText user_edt_motto = (EditText) profile_edit.findViewById(R.id.user_motto);
                        data.put("user_motto", user_edt_motto.getText().toString());
                        // Also clears the fields' input type, as hideSoftKeyboard does.
                        hideSoftKeyboard(name_edt);
                        hideSoftKeyboard(user_edt_motto);
                        // A false return is reported as busy, and the edits stay only in the local
                        // JSON tag.
                        if (!userprofile.do_server_action(35, userprofile.TitleView, null))
                            userprofile.showMsg("process busy!");
                        else
                            userprofile.showMsg("Wait...");

                    } catch (JSONException e) {

                    }

                }
                break;
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        }
    };
    /**
     * On Yes, goes from lview (the form) to its tag (the item view) to that view's JSONObject. It
     * stores the edits under "_temp" keys beside the original fields, then runs server action 9
     * with the item view.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {

                case DialogInterface.BUTTON_POSITIVE:
                    //Yes button clicked
                    View tag = (View) lview.getTag();
                    JSONObject data = (JSONObject) tag.getTag();

                    EditText menu_name_edt = (EditText) lview.findViewById(R.id.menu_name);
                    String new_menu= menu_name_edt.getText().toString();
                    // An empty name closes the dialog without saving or showing any message.
                    if (new_menu.length()>0) {
                        try {

                            data.put("menu_name_temp", menu_name_edt.getText().toString());
                            data.put("share", 1);

                            EditText desc_edt = (EditText) lview.findViewById(R.id.menu_desc_id);
                            data.put("menu_desc_temp", desc_edt.getText().toString());

                            EditText sub_category_edt = (EditText) lview.findViewById(R.id.sub_category);
                            data.put("sub_category_temp", sub_category_edt.getText().toString());

                            EditText price_unit = (EditText) lview.findViewById(R.id.price_unit);
                            // A blank or non-numeric price throws NumberFormatException, which
                            // drops the edit without sending it.
                            data.put("price_unit_temp", Double.valueOf(price_unit.getText().toString()));

                            RadioGroup radioGroup = (RadioGroup) lview.findViewById(R.id.myRadioGroup);
                            // Any checked id other than food, including none, records DRINK.
                            if (radioGroup.getCheckedRadioButtonId() == R.id.food_id) {
                                data.put("menu_type_temp", "FOOD");
                            } else
                                data.put("menu_type_temp", "DRINK");

                            if (!userprofile.do_server_action(9, tag, null))
                                userprofile.showMsg("process busy!");
                            else
                                userprofile.showMsg("Wait...");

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

    @Override
    public void onPause() {
        super.onPause();

        // Balances the registration made in onResume.
        unregisterReceiver(dataUpdateReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (dataUpdateReceiver == null) dataUpdateReceiver = new DataUpdateReceiver();
        IntentFilter intentFilter = new IntentFilter("IMG_PROFILE");
        // RECEIVER_NOT_EXPORTED, available from API 33, keeps other apps from delivering
        // IMG_PROFILE to this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // Android 13 (API level 33)
            registerReceiver(dataUpdateReceiver, intentFilter,RECEIVER_NOT_EXPORTED);
        }else
           registerReceiver(dataUpdateReceiver, intentFilter);

    }
    private class DataUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            if (action.equals("IMG_PROFILE")) {
                userprofile.showMsg("Image profile uploaded ... done!");
            }
        }
    }
    /**
     * sleep removes any pending message 0 before posting a new one, so only the last call fires.
     * Calls at 0 s and 1 s with a 2000 ms delay give a single save at 3 s.
     */
    class SavingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
           saveImage();
        }
        public void sleep(long delayMillis) {
            this.removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);
        }
     }
    /**
     * Builds the upload request for function 7. For userid "42" the query is
     * "function_id=7&userid=42", sent to the relative script path with upload id 100.
     */
    private void saveImage() {
        userprofile.showMsg("Uploading profile image...wait!");
        // A millisecond timestamp name keeps each save distinct; a time of 1234567 gives
        // "1234567.png".
        String fileName=System.currentTimeMillis()+".png";
        String querystr="function_id="+String.valueOf(7)+"&userid="+userid;
        Intent intent=new Intent(SavedActivity.this, UploadService.class);
        intent.putExtra("querystr",querystr);
        intent.putExtra("svr_url","apps/sc_functions.php?");
        intent.putExtra("id",100);
        intent.putExtra("delete",true);//delete the image after uploading
        intent.putExtra("title","Profile Image...");// on progress bar
        // Once GPUImage 1.4.0 has saved the picture under Pictures/<folder>, UploadService sends
        // that file with function 7 for this user.
        final File saved = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES), "GPUImage/" + fileName);
        mGPUImageView.saveToPictures("GPUImage", fileName, uri -> { intent.putExtra("filename", saved.getAbsolutePath()); startService(intent); });
    }
    /**
     * Image requests reach handleImage only on RESULT_OK. Requests 150 and 160 write the returned
     * venueid or menuid into lview's JSON tag, then call the matching SavedProfile update.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_PICK_IMAGE:
                if (resultCode == RESULT_OK) {
                    handleImage(data.getData());
                }
                break;
            case REQUEST_PICK_CAMERA:
                if (resultCode == RESULT_OK) {
                    handleImage(data.getData());
                }
                break;
            case 150://automatic by venue
                try
                {
                    if (resultCode == RESULT_OK && data != null) {
                        String venueid = data.getStringExtra("venueid");
                        // lview here is the item view stored by message 303.
                        JSONObject obj = (JSONObject) lview.getTag();
                        obj.put("venueid",venueid);
                        //result back loaded with venueid selected by user
                        userprofile.update_menu_by_venue(lview);
                    }
                }
                catch(JSONException e) {
                }
                break;
            case 160://update by edit
                try
                {
                    if (resultCode == RESULT_OK && data != null) {
                        String menuid = data.getStringExtra("menuid");
                        // lview here is the item view stored by message 302.
                        JSONObject obj = (JSONObject) lview.getTag();
                        obj.put("menuid", menuid);
                        userprofile.update_menu(lview);
                    }
                }
                catch(JSONException e) {
                }

                break;


        }
    }

    /**
     * Shows the gpuimage view in place of profile_img, loads the picked image into it, forces a
     * 1:1 ratio and schedules the save and upload 2000 ms later through mSavingHandler.
     */
    private void handleImage(Uri data) {
        userprofile.TitleView.findViewById(R.id.gpuimage).setVisibility(View.VISIBLE);
        userprofile.TitleView.findViewById(R.id.profile_img).setVisibility(View.GONE);
        mGPUImageView= (GPUImageView) userprofile.TitleView.findViewById(R.id.gpuimage);

        if (mGPUImageView!=null) {
            // file: URIs are loaded through a File, and any other scheme such as content: is
            // passed as a Uri.
            if ("file".equals(data.getScheme())) {
                mGPUImageView.setImage(new File(data.getPath()));
            } else {
                mGPUImageView.setImage(data);
            }
            mGPUImageView.setRatio(1.0f);
            mSavingHandler.sleep(2000); //Let the view generated for xml
        }
    }

    /**
     * Setting input type 0 stops the field from bringing the keyboard back, then any keyboard
     * already open for its window is hidden.
     */
    protected void hideSoftKeyboard(EditText input) {
        input.setInputType(0);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Settings opens the same profile editor as message 602, subject to the same edited check.
        if (id==R.id.action_setting)
        {
            if (edited) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SavedActivity.this);
                profile_edit = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.edit_profile, null);
                JSONObject obj = (JSONObject) userprofile.TitleView.getTag();

                EditText name_edt = (EditText) profile_edit.findViewById(R.id.nickname);
                name_edt.setText(obj.optString("nickname"));

                EditText user_edt_motto = (EditText) profile_edit.findViewById(R.id.user_motto);
                user_edt_motto.setText(obj.optString("user_motto"));

                builder.setView(profile_edit);
                builder.setMessage("Edit Profile").setPositiveButton("Yes", dialogClickListener2)
                        .setNegativeButton("No", dialogClickListener2).show();
            }
            else
            userprofile.showMsg("Can't edit!");

        }
        else if (id==R.id.action_share)
        {
            try
            {
                //share this link for invitation to other to join
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                String sAux = "\nLet me recommend you this " + getResources().getString(R.string.app_name) + " app\n\n";
                // The store link is built from this app's package name.
                sAux = sAux + "https://play.google.com/store/apps/details?id=" + getPackageName() +"\n\n";
                intent.putExtra(Intent.EXTRA_TEXT, sAux);
                startActivity(Intent.createChooser(intent, "Recommend to friend:choose one"));
            }
            catch(Exception e) {

            }

        }
        // Always returns the base class result, even after handling an item here.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stores each location, but only once userid is non-empty does it stop updates and forward the
     * fix to SavedProfile. So each start of updates forwards one fix.
     */
    @Override
    public void onLocationChanged(Location location) {
        this.mCurrentLocation = location;
        if (this.mCurrentLocation!=null && this.userid.length()>0)
        {
            stopLocationUpdates();
            if (this.userprofile!=null) {
                this.userprofile.LocationChanged(this.mCurrentLocation);
            }
        }
    }



}
