/*
 * Runs a search screen whose mode comes from launch extras: a speaker search, a venue search, or
 * the default user search. onCreate builds a ManageUserView over the content view and gives it
 * mUpdateHandler as its handler. Messages that reach activity_handleMessage either swap the search
 * hint or, on code 100, hand a JSONObject back to the caller and finish. The search button
 * URL-encodes the typed text into the view and calls do_search(). A location fix goes to the view
 * once a user id is known.
 */
package com.ixremex.lib;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class ManageUserActivity extends baseActivity {

    ManageUserView manageUserView;
    protected String userid = "";
    private String venueid = "";
    /**
     * Mode flags read from the extras. When both are true, the speaker branch wins, because it is
     * checked first.
     */
    private boolean search_speaker = false;
    private boolean search_venue = false;
    private String nearby_svr = "https://www.actif.my/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.find_activity);
        actionBar.setSubtitle("Manage User");

        disable_ads();

        // With no extras the view is never created, so the search button's listener does nothing.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            search_speaker = extras.getBoolean("search_speaker", false);
            search_venue = extras.getBoolean("search_venue", false);
            venueid = extras.getString("venueid", "");
            userid = extras.getString("userid", "");
            this.manageUserView = new com.ixremex.lib.ManageUserView(this, findViewById(android.R.id.content), userid, nearby_svr);
            manageUserView.site = "apps";

            // APP_ID is static, so this value is shared by every ManageUserView instance, not just
            // this one. It falls back to "mymasjid" when the extra is absent.
            ManageUserView.APP_ID = extras.getString ("APP_ID", "mymasjid");

            manageUserView.venueid = this.venueid;
            manageUserView.mHandler = mUpdateHandler;
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

            manageUserView.country_code = prefs.getString ("countrycode", "MY");

            // firstLoad() runs before the speaker or venue branch sets list_type and the search
            // flag, so at that point the view still holds its own values for them.
            this.manageUserView.firstLoad ();
            if ( search_speaker){
                if (manageUserView.TitleView != null)
                    manageUserView.TitleView.findViewById(R.id.secondary_style).setVisibility(View.GONE);

                this.manageUserView.search_speaker = this.search_speaker;
                // 117 is the same code activity_handleMessage maps to the "Search Speaker" hint,
                // and the 63 below pairs with "Search Venue" in the same way.
                this.manageUserView.list_type = 117;
                EditText editText = (EditText) findViewById(R.id.edit_search);
                editText.setHint("Search Speaker");
            }
            else if ( search_venue ){
                if (manageUserView.TitleView != null)
                    manageUserView.TitleView.findViewById(R.id.secondary_style).setVisibility(View.GONE);

                this.manageUserView.search_venue = this.search_venue;
                this.manageUserView.list_type = 63;
                EditText editText = (EditText) findViewById(R.id.edit_search);
                editText.setHint("Search Venue");
            }
            else {
                EditText editText = (EditText) findViewById(R.id.edit_search);
                editText.setHint("Search Users");
            }
        }

        ImageButton imageButton = (ImageButton) findViewById(R.id.id_search);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (manageUserView == null)
                    return;
                EditText editText = (EditText) findViewById(R.id.edit_search);
                // An empty query is rejected except in venue mode (list_type 63), where the empty
                // string is still encoded and passed to do_search().
                if ( editText.getText().toString().length() == 0 && manageUserView.list_type != 63){
                    manageUserView.showMsg( "Please enter text!");
                }
                else
                {
                    try {
                        // Encoding makes the text fit in a query string: for example "a b&c"
                        // becomes "a+b%26c".
                        String encodedURL = URLEncoder.encode(editText.getText().toString(), "UTF-8");
                        manageUserView.searchtxt = encodedURL;
                        manageUserView.do_search();
                    } catch (UnsupportedEncodingException ex) {
                    }
                }
            }
        });
    }

    /**
     * Setting TYPE_NULL before hiding means a later tap on the field does not bring the soft
     * keyboard back.
     */
    protected void hideSoftKeyboard(EditText editText) {
        editText.setInputType(InputType.TYPE_NULL);
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first, non-repeated back press is handled here. The caller gets RESULT_OK with
        // an empty "obj" string, the same result code as a real selection, so it has to check the
        // string to tell the two apart.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            Intent reply = new Intent().putExtra("obj", "");
            setResult(Activity.RESULT_OK, reply);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void activity_handleMessage(Message msg) {
        try {
            switch (msg.what) {
                default:
                    break;

                // 117 and 63 match the list_type values assigned in onCreate; 62 and 65 are not
                // assigned anywhere in this class.
                case 62:
                    EditText editText = (EditText) findViewById(R.id.edit_search);
                    editText.setHint("Search People");
                    break;

                case 117:
                    editText = (EditText) findViewById(R.id.edit_search);
                    editText.setHint("Search Speaker");
                    break;

                case 65:
                    editText = (EditText) findViewById(R.id.edit_search);
                    editText.setHint("Search Event");
                    break;

                case 63:
                    editText = (EditText) findViewById(R.id.edit_search);
                    editText.setHint("Search Venue");
                    break;

                case 100:
                // Any exception, for example a msg.obj that is not a JSONObject, is swallowed by
                // the outer catch and the activity stays open.
                JSONObject jsonObject = (JSONObject) msg.obj;
                Intent reply = new Intent().putExtra("obj", jsonObject.toString());
                setResult(Activity.RESULT_OK, reply);
                finish();
                break;
            }
        } catch (Exception e) {
        }
    }


    @Override
    public void onLocationChanged(Location location) {
        // New location has now been determined
        this.mCurrentLocation = location;
        // Forwarding waits until the userid extra has given a non-empty id. On the first such fix,
        // location updates are stopped before the view is told.
        if (this.mCurrentLocation != null && userid.length() > 0) {
            stopLocationUpdates();
            if ( manageUserView != null)
                this.manageUserView.LocationChanged(this.mCurrentLocation);

        }
    }
}
