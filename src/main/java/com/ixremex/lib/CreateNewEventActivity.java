/*
 * Builds an event-creation screen around a venue passed in as JSON in the "obj" extra. It shows
 * the venue name and a circular profile image, sizes a 16:9 preview panel, and wires a ChooseVenue
 * finder to the activity's handler. Two text frames, title and speaker, can be dragged with one
 * finger and pinch-scaled: they share one onTouch listener, the activeView field and a
 * ScaleGestureDetector, and each keeps its own scale in a ScalePoint tag. The first location fix
 * starts one automatic venue search, and a message with what 100 loads a background image into the
 * preview.
 */
package com.ixremex.lib;

import com.bravivex.lib.BravivexApplication;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.bravivex.lib.GLClockDesign;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateNewEventActivity extends baseActivity implements View.OnTouchListener {
    /**
     * Replaced in onCreate by the value from the application helper before ChooseVenue is built.
     */
    private String nearby_svr = "https://www.venue-server.example/";
    private String userid = "";
    /**
     * Set on the first non-null location, so the automatic search runs at most once per activity
     * instance.
     */
    private boolean auto_search = false;
    private ChooseVenue myFinderProfile;
    private RelativeLayout dragView = null;
    /**
     * The frame touched by the latest ACTION_DOWN; pinch gestures are fed only for this view, and
     * ScaleListener reads its ScalePoint tag.
     */
    private View activeView = null;
    /**
     * Offset from the finger's raw screen position to the view's position, captured on ACTION_DOWN
     * so the view keeps the same grab point while moving.
     */
    float dX;
    float dY;
    /**
     * Position of the preview panel as read in onCreate; onTouch and ScaleListener use it as the
     * lower bound for frame positions.
     */
    float startX;
    float startY;
    int lastAction;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_venue_event_activity);
        nearby_svr = BravivexApplication.getHelper(this).get_nearby_svr();
        activate_ads();
        // Without extras or an "obj" string, setup stops after the layout and ads.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            String jsonkey = b.getString("obj");
            if (jsonkey != null) {
                try {
                    // A JSONException from parsing the "obj" string skips everything below,
                    // leaving the screen without a subtitle, finder or drag handlers.
                    JSONObject empj = new JSONObject(jsonkey);
                    String emp_name = empj.optString("name");
                    actionBar.setSubtitle(emp_name);
                    AQuery aq = new AQuery(this);
                    try {
                        // getString throws when url_link is missing, which skips the image and the
                        // venue name text but not the rest of setup.
                        String link = empj.getString("url_link");
                        BitmapAjaxCallback cb = new BitmapAjaxCallback() {
                            @Override
                            public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                                if (bm != null) {
                                    // The downloaded bitmap is cropped to a circle before display;
                                    // a null bitmap leaves the view unchanged.
                                    iv.setImageBitmap(GLClockDesign
                                            .getCirclularBitmap(bm));
                                }
                            };
                        };
                        // ratio scale hight base on ratio is 1.
                        cb.url(link).animation(-1).ratio(1.0f);
                        aq.id(R.id.venue_image_profile).image(cb);
                        aq.id(R.id.id_venue_name).text(empj.optString("name"));
                    } catch (JSONException e) {
                    }
                    int screen_width = getResources().getDisplayMetrics().widthPixels;
                    RelativeLayout myprofile = (RelativeLayout)findViewById(R.id.event_list_buttons4);
                    // The venue JSON is kept as a tag, the form activity_handleMessage expects on
                    // the view it receives.
                    myprofile.setTag(empj);
                    // Height is width / 1.777778, a 16:9 panel: a 1080-pixel-wide screen gives 607
                    // pixels after truncation.
                    myprofile.getLayoutParams().height = (int)(screen_width/ 1.777778f);
                    myprofile.getLayoutParams().width = screen_width;
                    myprofile.requestLayout();
                    startX = myprofile.getX();
                    startY = myprofile.getY();
                    userid = b.getString("userid", "");
                    myFinderProfile = new ChooseVenue(this,findViewById(android.R.id.content),userid,nearby_svr);
                    myFinderProfile.site="apps";
                    // APP_ID is static, so this value is shared by every ChooseVenue instance.
                    ChooseVenue.APP_ID = b.getString("APP_ID","mymasjid");
                    // The finder posts to this activity's handler, so its messages arrive in
                    // activity_handleMessage.
                    myFinderProfile.mHandler = mUpdateHandler;
                    SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    // The country code is MY when no preference has been saved.
                    myFinderProfile.country_code = sharedPreference.getString("countrycode", "MY");
                    myFinderProfile.search_venue = true;
                    myFinderProfile.list_type = 0x131;
                    myFinderProfile.firstLoad();
                    //title
                    dragView = (RelativeLayout)findViewById(R.id.event_title_frame);
                    ScalePoint scalePoint = new ScalePoint();
                    dragView.setTag(scalePoint);
                    Typeface typeface = Typeface.createFromAsset(this.getResources().getAssets(), "Fonts/PTF55F.ttf");
                    AutoResizeTextView title=(AutoResizeTextView)findViewById(R.id.event_title);
                    title.setTypeface(typeface);
                    dragView.setOnTouchListener(this);
                    //speaker
                    dragView = (RelativeLayout)findViewById(R.id.speaker_frame);
                    ScalePoint scalePoint2 = new ScalePoint();
                    dragView.setTag(scalePoint2);
                    Typeface typeface2 = Typeface.createFromAsset(this.getResources().getAssets(), "Fonts/PTF55F.ttf");
                    AutoResizeTextView speaker_name=(AutoResizeTextView)findViewById(R.id.speaker_name);
                    speaker_name.setTypeface(typeface2);
                    dragView.setOnTouchListener(this);
                    // onTouch feeds this detector only for the active view, which is set on
                    // ACTION_DOWN.
                    mScaleGestureDetector = new ScaleGestureDetector(this, new ScaleListener());
                    return;
                } catch (JSONException e) {
                }
            }
        }
    }
    private ScaleGestureDetector mScaleGestureDetector;
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int xCoordinate = (int) event.getX();
        int yCoordinate = (int) event.getY();
        if (view == activeView) {
            // activeView is assigned later in this method, so the ACTION_DOWN that first selects a
            // frame is not passed to the detector.
            mScaleGestureDetector.onTouchEvent(event);
        }
        // Touch coordinates are relative to the touched view; when either is below the stored
        // panel position, the view is moved to that bound on that axis and the coordinate is
        // raised to it for logging.
        if (xCoordinate < startX ){
            view.setX(startX);
            view.setY(yCoordinate);
            xCoordinate = (int)startX;
        }
        if (yCoordinate < startY ) {
            view.setY(startY);
            view.setX(xCoordinate);
            yCoordinate = (int)startY;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // With this offset, a finger moving (10, 20) pixels on screen moves the view by
                // exactly (10, 20).
                dX = view.getX() - event.getRawX();
                dY = view.getY() - event.getRawY();
                lastAction = MotionEvent.ACTION_DOWN;
                activeView = view;
                break;
            case MotionEvent.ACTION_MOVE:
                Log.i("COORDINATES", "Touch coordinates : " +
                        "x" + String.valueOf(xCoordinate) + "y" + String.valueOf(yCoordinate));
                view.setY(event.getRawY() + dY);
                view.setX(event.getRawX() + dX);
                lastAction = MotionEvent.ACTION_MOVE;
                break;
            case MotionEvent.ACTION_UP:
                Log.i("COORDINATES", "XY:[" + startX + "," +startY+ "] Up coordinates : " +
                        "x" + String.valueOf(xCoordinate) + "y" + String.valueOf(yCoordinate));
                view.getLeft();
                view.getTop();
                break;
            default:
                // Other actions, such as ACTION_POINTER_DOWN from a second finger, are reported as
                // unhandled.
                return false;
        }
        // Returning true for ACTION_DOWN keeps the following MOVE and UP events coming to this
        // listener.
        return true;
    }
    @Override
    protected void activity_handleMessage(Message msg) {
        try {
            // Any exception here, such as an obj that is not a view tagged with a JSONObject, is
            // caught and logged below.
            Log.i("act:", "" + msg.what + " arg1:" + msg.arg1 + " arg2:" + msg.arg2);
            switch (msg.what) {
                case 100: {
                    View view = (View)msg.obj;
                    JSONObject empj = (JSONObject)view.getTag();
                    AQuery aq = new AQuery(this);
                    String link = empj.optString("back_gnd_link");
                    // Loads back_gnd_link with memory and file caching at a 200-pixel target
                    // width.
                    aq.id(R.id.backgnd_image).progress(null).image(link, true, true, 200, 0, null, -1, Float.MAX_VALUE);
                    break;
                }
            }
        } catch (Exception e) {
            Log.d("error", e.getMessage());
        }
    }
    @Override
    public void onLocationChanged(Location location)
    {
        // Updates stop on the first non-null fix, and only that first fix passes the location to
        // the finder, clears its search text and starts a search.
        mCurrentLocation = location;
        if (mCurrentLocation != null) {
            stopLocationUpdates();
            if (auto_search == false) {
                auto_search = true;
                myFinderProfile.LocationChanged(mCurrentLocation);
                myFinderProfile.searchtxt = "";
                myFinderProfile.do_search();
            }
        }
    }
    private class ScalePoint
    {
        /**
         * Starts at 1.0 (unscaled) and accumulates every pinch step for one frame.
         */
        public float mScaleFactor = 1.0f;
    }
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
    {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            ScalePoint scalePoint = (ScalePoint)activeView.getTag();
            // Factors multiply: steps of 1.5 and then 0.5 give 0.75, and the clamp below keeps the
            // result within 0.1 to 10.
            scalePoint.mScaleFactor *= detector.getScaleFactor();
            // Don't let the object get too small or too large.
            scalePoint.mScaleFactor = Math.max(0.1f, Math.min(scalePoint.mScaleFactor, 10.0f));
            activeView.setScaleX(scalePoint.mScaleFactor);
            activeView.setScaleY(scalePoint.mScaleFactor);
            // Scaling works around the view's pivot without moving its layout box, so these checks
            // compare the unscaled left and top edges with the panel position and push them back
            // to it.
            if (activeView.getLeft() < startX)
                activeView.setLeft((int)startX);
            if (activeView.getTop() < startY)
                activeView.setTop((int)startY);
            return true;
        }
    }
}
