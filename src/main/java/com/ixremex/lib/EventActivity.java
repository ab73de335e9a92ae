/*
 * Activity showing an event through EventProfile and acting on messages that the profile and its
 * dialog send to the shared update handler. onCreate builds the profile from the intent's userid,
 * eventid and stored country code, then starts the first load. Message 300 opens an
 * EventItemFragment filled from a row's JSON tag, and 301 writes edited values back into that tag
 * and the row's views. Messages 302 and 303 open GetMenu and remember the row in active_ll, so
 * onActivityResult can patch it. Message 404 saves a view as a PNG and opens it full screen.
 */
package com.ixremex.lib;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import com.androidquery.AQuery;
import com.bravivex.lib.BravivexApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class EventActivity extends baseActivity {
    protected EventProfile eventprofile;
    private String nearby_svr2 = "https://www.nearby-server.example/";
    private String nearby_svr = "https://www.nearby-server.example/";
    protected String venueid;
    protected String userid,eventid;
    private View active_ll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.like_activity);
        // Both fields get the same helper address, so the random choice below yields that address
        // either way.
        nearby_svr = nearby_svr2 = BravivexApplication.getHelper(this).get_nearby_svr();
        actionBar.setSubtitle("Event Profile");
        activate_ads();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            userid = bundle.getString("userid");
            eventid = bundle.getString("eventid");
            venueid = bundle.getString("venueid");
            // Pick one of the two servers at random
            int id = new Random().nextInt(2);
            if (id==1) {
                nearby_svr = nearby_svr2;
            }
            eventprofile = new EventProfile(this,findViewById(android.R.id.content),userid,nearby_svr);
            eventprofile.eventid = eventid;
            eventprofile.site = "apps";
            eventprofile.mHandler = mUpdateHandler;

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // Falls back to "MY" when no country code has been stored.
            eventprofile.countrycode = prefs.getString("countrycode","MY");
            Log.d("event","EventActivity:"+eventid + " userid:"+userid);
            eventprofile.firstLoad();
        }
    }

    @Override
    public void onLocationChanged(Location current_location) {
        mCurrentLocation = current_location;
        // Updates stop at the first non-null fix, but only once userid is non-empty; until then
        // each fix just replaces mCurrentLocation.
        if (mCurrentLocation !=null && userid.length()>0) {
            stopLocationUpdates();
            if (eventprofile != null) {
                eventprofile.LocationChanged(mCurrentLocation);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 160 answers the GetMenu request from message 302 and 150 the one from 303. The chosen id
        // is written into active_ll's JSON tag in place before the profile refreshes that row, so
        // active_ll must already have been set by the same message.
        if (requestCode == 160) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                try {
                    String eventid = data.getStringExtra("eventid");
                    JSONObject jobj = (JSONObject) active_ll.getTag();
                    jobj.put("eventid",eventid);
                    eventprofile.update_event(active_ll);
                } catch (JSONException e) {
                }
            }
        } else if (requestCode == 150) {
            try {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String venueid = data.getStringExtra("venueid");
                    JSONObject jobj = (JSONObject) active_ll.getTag();
                    jobj.put("venueid",venueid);
                    eventprofile.update_event_by_venue(active_ll);
                }
            } catch (JSONException e) {
            }
        }
    }

    @Override
    protected void activity_handleMessage(Message msg) {
        try {
            Intent intent;
            // A JSONException in any case ends handling silently, leaving the row as it was.
            switch (msg.what) {
                case 300:
                    View ll = (View) msg.obj;
                    JSONObject jobj = (JSONObject) ll.getTag();

                    EventItemFragment df = new EventItemFragment();
                    df.mContext = this;
                    df.mHandler = mUpdateHandler;
                    df.ll = ll;
                    // The dialog is given 301 as its save code, which is the case below that
                    // copies its edits into the row.
                    df.save_id = 301;
                    df.Eventname = jobj.optString("event_name");
                    df.event_desc = jobj.optString("event_desc");
                    df.speakers = jobj.optString("speakers");
                    // optInt gives 0 and optString gives "" when a key is missing.
                    df.Duration = jobj.optInt("duration");
                    df.venueid = jobj.optString("venueid");
                    df.eventid = jobj.optString("eventid");
                    df.userid = userid;

                    String start_date = jobj.optString("start_date");
                    // If start_date fails to parse, the dialog's date and time fields keep their
                    // default values.
                    SimpleDateFormat mySimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        Calendar ca = Calendar.getInstance();
                        ca.setTime(mySimpleDateFormat.parse(start_date));
                        df.mYear = ca.get(Calendar.YEAR);
                        // Calendar.MONTH counts from 0, so March (2) becomes 3.
                        df.mMonth = ca.get(Calendar.MONTH)+1;
                        df.mDay = ca.get(Calendar.DATE);
                        // HOUR_OF_DAY is the 24-hour field, so 14:30 gives 14.
                        df.mHour = ca.get(Calendar.HOUR_OF_DAY);
                        df.mMinute = ca.get(Calendar.MINUTE);
                    } catch (ParseException e)
                    {
                    }
                    df.show(getSupportFragmentManager(), "MyDF");
                break;
                case 301:
                    ll = (View) msg.obj;
                    Bundle b = msg.getData();
                    JSONObject jobj1 = (JSONObject) ll.getTag();
                    // JSONObject.put with a null value removes the key, so fields missing from the
                    // bundle are dropped from the tag rather than stored as null.
                    jobj1.put("event_name",b.getString("event_name"));
                    jobj1.put("event_desc",b.getString("event_desc"));
                    jobj1.put("speakers",b.getString("speakers"));
                    jobj1.put("duration",b.getInt("duration"));
                    jobj1.put("start_date",b.getString("start_date"));

                    // Re-read from the tag so the display matches what was stored.
                    start_date = jobj1.optString("start_date");
                    mySimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    AQuery aq = new AQuery(ll);
                    try {
                        Calendar ca = Calendar.getInstance();
                        ca.setTime(mySimpleDateFormat.parse(start_date));

                        // Shown as "HH:mm dd/MM/yyyy" in 24-hour form, e.g. 14:05 on 3 March 2024
                        // reads "14:05 03/03/2024".
                        aq.id(R.id.id_start_date).text("Time/Date: "+String.format("%02d:%02d %02d/%02d/%04d",ca.get(Calendar.HOUR_OF_DAY),ca.get(Calendar.MINUTE),ca.get(Calendar.DATE),ca.get(Calendar.MONTH)+1,ca.get(Calendar.YEAR)));
                    } catch (ParseException e)
                    {
                    }
                    aq.id(R.id.id_event_name).text(jobj1.optString("event_name"));
                    aq.id(R.id.id_event_desc).text(jobj1.optString("event_desc"));
                    aq.id(R.id.id_speakers).text("Speaker(s): "+jobj1.optString("speakers"));
                    // optString renders the stored int as text, e.g. 90 shows "90 minute(s)".
                    aq.id(R.id.id_duration).text(jobj1.optString("duration")+" minute(s)");
                    break;
                case 302:
                    active_ll = (View) msg.obj;

                    jobj = (JSONObject) active_ll.getTag();
                    intent = new Intent(this, GetMenu.class);
                    intent.putExtra("name","");
                    // Case 302 asks for items of the row's own venue (VENUEITEM with its venueid)
                    // and sends zero coordinates; case 303 asks for venues and sends the current
                    // location instead.
                    intent.putExtra("lat",0.0);
                    intent.putExtra("lng",0.0);
                    intent.putExtra("checkin",true);
                    intent.putExtra("moduleid","");
                    intent.putExtra("venueid",jobj.optString("venueid"));
                    intent.putExtra("subcategory","VENUEITEM");
                    intent.putExtra("userid",userid);
                    intent.putExtra("click_done",true);
                    intent.putExtra("new_event",true);

                    startActivityForResult(intent,160);
                    break;
                case 303:
                    active_ll = (View) msg.obj;

                    jobj = (JSONObject) active_ll.getTag();
                    intent = new Intent(this, GetMenu.class);
                    intent.putExtra("name","");
                    // Needs a location fix, since mCurrentLocation is read directly.
                    intent.putExtra("lat",mCurrentLocation.getLatitude());
                    intent.putExtra("lng",mCurrentLocation.getLongitude());
                    intent.putExtra("checkin",true);
                    intent.putExtra("moduleid","");
                    intent.putExtra("venueid","");
                    intent.putExtra("subcategory","VENUE");
                    intent.putExtra("userid",userid);
                    intent.putExtra("click_done",true);
                    intent.putExtra("new_event",true);

                    startActivityForResult(intent,150);
                    break;
                case 404:
                    // Renders the view to a bitmap and writes it as timeline_share.png,
                    // overwriting any earlier copy. It then opens ViewImageFull on that file path,
                    // so the viewer reads the saved file rather than the in-memory bitmap.
                    Bitmap mBitmap = getViewBitmap((View) msg.obj);
                    if (mBitmap !=null) {
                        File path = BravivexApplication.get_external_path();
                        File file=new File(path,"timeline_share.png");
                        if(file.exists()){//If earlier file exists
                            file.delete();//delete it
                        }

                        FileOutputStream out  = null;
                        try {
                            out = new FileOutputStream(file);
                            // PNG is lossless, so the quality value 100 has no effect.
                            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                            out.flush();
                            out.close();

                            Log.d("save",file.getAbsolutePath());
                            intent = new Intent(this,ViewImageFull.class);
                            intent.putExtra("url_link",file.getAbsolutePath());
                            intent.putExtra("whatsapp_only",true);
                            intent.putExtra("userid",userid);
                            startActivity(intent);
                        } catch (IOException ioe) {
                        }
                        // Recycled whether or not the write succeeded, because only the file is
                        // handed on.
                        mBitmap.recycle();
                    }

                    break;
                }
        } catch (JSONException e) {}
    }

    /**
     * Copies what a view currently draws by briefly forcing its drawing cache on with a
     * transparent background. It saves the caching flag and background colour first and restores
     * them once the copy is taken.
     */
    public Bitmap getViewBitmap(View v)
    {
        v.clearFocus();
        v.setPressed(false);

        boolean willNotCache = v.willNotCacheDrawing();
        v.setWillNotCacheDrawing(false);

        int color = v.getDrawingCacheBackgroundColor();
        v.setDrawingCacheBackgroundColor(0);

        // A cache built earlier with a non-zero background colour would still show that colour, so
        // it is dropped and rebuilt with 0.
        if (color != 0) {
            v.destroyDrawingCache();
        }
        v.buildDrawingCache();
        Bitmap cacheBitmap = v.getDrawingCache();
        // Returns null without a bitmap when the cache could not be built; the caller then skips
        // saving.
        if (cacheBitmap == null) {
            Log.e("quran", "failed getViewBitmap(" + v + ")", new RuntimeException());
            return null;
        }

        // A copy is taken because destroyDrawingCache below releases the cache bitmap.
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

        // Restore the view
        v.destroyDrawingCache();
        v.setWillNotCacheDrawing(willNotCache);
        v.setDrawingCacheBackgroundColor(color);

        return bitmap;
    }
}
