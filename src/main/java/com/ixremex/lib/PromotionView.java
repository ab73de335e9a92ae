/*
 * Scrolling list that asks a server for promotion entries, builds one card per active entry, and
 * loads a full-width image when a card is double-tapped. sync_server builds the query and passes
 * SC_FUNC_PACKAGE to do_svr_action, and the overridden hooks supply the URL and turn each reply
 * entry into a card. InsertLayer counts entries and keeps each entry's last_sync as sync_date.
 * When a reply held 50 or more entries, onPostAction calls sync_server again, and the new query
 * carries that date. The shared viewobj field links a card's touch listener to the gesture
 * detector, while bshowing blocks a second image load until PromotionActivity clears it.
 */
package com.ixremex.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.GLClockDesign;
import com.bravivex.lib.LoadImageFileTask;
import com.bravivex.lib.MyScrollView;
import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.baseScroller;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionView extends baseScroller {

    /**
     * Sent as function_id and used as the action code in getUrl, onPostAction and InsertItems; any
     * other action gets a null URL.
     */
    static final int SC_FUNC_PACKAGE = 161;

    protected String site="apps";
    /**
     * Replaced by each entry's last_sync, so the next request starts from the last entry seen; an
     * entry without last_sync sets it to "".
     */
    public String sync_date="2017-01-01";
    /**
     * Counts every entry seen since the last sync_server, including inactive ones that produce no
     * card.
     */
    int total_event=0;
    public String module_id="package";
    /**
     * The card touched last; onDoubleTap reads the JSON tag of this card.
     */
    public View viewobj=null;
    public boolean bshowing=false;
    protected String nearby_svr;
    public DatabaseHandler mOpenHelper;
    public String venueid;


    public PromotionView(Context context, View view, String userid, String nearby_svr, String module_id, String venueid) {
        super(context, view, ((MyScrollView) view.findViewById(R.id.fragment_scroll_id)), ((LinearLayout) view.findViewById(R.id.big_frame)), userid, "id", true, true, true);
        top_scroll=false;
        bot_scroll=false;
        this.module_id=module_id;
        init_cmd=0;
        this.nearby_svr=nearby_svr;
        mOpenHelper = BravivexApplication.getHelper(context);
        this.venueid=venueid;
        Log.d("promoapp", "sync_date:" + sync_date);
        // Example query:
        // "function_id=161&userid=...&deviceid=...&venueid=...&sync_date=2017-01-01&package=1";
        // sync_server rebuilds it the same way with the current sync_date.
        querystr = "function_id=" + String.valueOf(SC_FUNC_PACKAGE) + "&userid=" + this.userid + "&deviceid=" + BravivexApplication.getDeviceID() + "&venueid=" + venueid + "&sync_date=" + sync_date + "&" + module_id + "=1";
    }

    @Override
    protected boolean firstload_cond()
    {
        // Allows the first load only once and never while a load is running; an empty userid
        // passes.
        return !bfirst_loaded && !bloading && userid != null;
    }

    public void sync_server()
    {
        // Reset so that onPostAction measures only the entries in this reply.
        total_event =0;
        Log.d("promoapp","sync_date:"+sync_date);
        querystr="function_id="+String.valueOf(SC_FUNC_PACKAGE)+"&userid="+userid+"&deviceid="+BravivexApplication.getDeviceID()+"&venueid="+this.venueid+"&sync_date="+sync_date+"&"+module_id+"=1";
        do_svr_action(SC_FUNC_PACKAGE,null,null,true);
    }

    @Override
    protected String getUrl(int action, View view) {
        // site is appended directly, so nearby_svr must end with a slash to give
        // "<server>apps/sc_functions.php".
        if(action==SC_FUNC_PACKAGE)
            return  nearby_svr+site+"/sc_functions.php";

        return null;
    }

    @Override
    protected View InsertLayer(int action,JSONObject object) {
        View layer=null;
        // Incremented before the status check, so inactive entries still count toward the 50 that
        // trigger another request.
        total_event++;

        Log.d("promoapp",total_event+"] "+object.toString()+" package:"+object.optString(this.module_id));
        sync_date=object.optString("last_sync");
        // Only entries with event_status ACTIVE and the module flag set to "1" get a card; all
        // others return null.
        if(object.optString("event_status").equals("ACTIVE")&&object.optString(this.module_id).equals("1")) {
            try {
            Context mContext=context;
            LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layer = mInflater.inflate(R.layout.package_layout, null);
            layer.setTag(object);
            AQuery aq = new AQuery(layer);
            String profile_logo;
            profile_logo = mOpenHelper.get_meta_data("venue_profile", "logo_profile");
            if (profile_logo.length() > 0) {
                File file;
                // The logo path is appended to "uploads" without a separator, so it must begin
                // with one; the logo is shown only if that local file exists.
                file = new File(BravivexApplication.get_external_path(), "uploads" + profile_logo);
                if (file.exists()) {

                    BitmapAjaxCallback callback = new BitmapAjaxCallback() {
                        @Override
                        public void callback(String profile_logo, ImageView object, Bitmap bitmap, AjaxStatus status) {
                            // Crops the bitmap into a circle before it is shown.
                            object.setImageBitmap(GLClockDesign.getCirclularBitmap(bitmap));

                        }
                    };
                    callback.url(file.getAbsolutePath()).animation(AQuery.FADE_IN).ratio(1.0f);
                    aq.id(R.id.profile_img).image(callback);

                }
            }
                layer.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        viewobj = v;
                        // Every card feeds the one shared detector, so the double tap applies to
                        // whichever card was touched last.
                        return gd.onTouchEvent(event);
                    }
                });
                // Hides the sections of the shared package_layout that promotions do not use.
                layer.findViewById(R.id.profile_menu).setVisibility(View.GONE);
                layer.findViewById(R.id.profile_venue).setVisibility(View.GONE);
                layer.findViewById(R.id.profile_event).setVisibility(View.GONE);
                layer.findViewById(R.id.menu_layout).setVisibility(View.GONE);
                layer.findViewById(R.id.content_txt).setVisibility(View.GONE);

            String file_str = object.optString("file");
            // Caches in memory and on file, targets a width of 600, keeps the aspect ratio, and
            // shows pbHeaderProgress1 while loading.
            aq.id(R.id.news_image).progress(R.id.pbHeaderProgress1).image(file_str, true, true, 600, 0, null, AQuery.FADE_IN, Float.MAX_VALUE);
            if(!object.optString("event_desc").equals("."))
                aq.id(R.id.caption_id).text(object.optString("event_desc"));
            else
                layer.findViewById(R.id.caption_id).setVisibility(View.GONE);
            // An empty description also hides the caption, in addition to the "." case above.
            if(object.optString("event_desc").length()==0)
                layer.findViewById(R.id.caption_id).setVisibility(View.GONE);
            aq.id(R.id.profile_name).text(object.optString("event_name"));
            }catch(NullPointerException e){}
        }
        return layer;
    }

    @Override
    protected void onPostAction(int action, View view,boolean bfirstload) {

        switch (action) {
            case SC_FUNC_PACKAGE:
                // a full page came back, fetch the next one
                if(total_event>=50)
                {
                    // Example: replies of 50 and then 12 entries give two requests, after which
                    // the title is hidden.
                    sync_server();

                }
                else if(TitleView!=null)
                    TitleView.setVisibility(View.GONE);

                break;

        }

    }

    @Override
    protected void InsertItems(int func_id, View view, final JSONArray events, int eventsCount) {

        switch(func_id) {
            case SC_FUNC_PACKAGE:
            try{
                // A missing index throws JSONException, which is swallowed so super.InsertItems
                // still runs.
                events.getJSONObject(eventsCount);
            }catch(JSONException e){}

                super.InsertItems(func_id,view,events,eventsCount);

                break;

        }
    }


    /**
     * A field initializer runs after baseScroller's constructor, so context is already set here.
     */
    final GestureDetector gd = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent event) {
            // Returning true keeps the detector receiving the rest of the gesture, which
            // double-tap detection needs.
            return true;
        }


        @Override
        public boolean onDoubleTap(MotionEvent motionEvent) {
            final JSONObject JSONObj = (JSONObject) viewobj.getTag();
            String source_str=JSONObj.optString("file");
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            int width = displayMetrics.widthPixels;
            float img_width = width;
            // A screen 1080 pixels wide gives a height of about 607.5.
            float img_height = img_width / 1.77778f;
            if(!bshowing) {
                bshowing=true;
                // Loads on a new thread under the key "<id>_package" and posts the result to
                // mHandler with code 912.
                Thread thread = new Thread(new LoadImageFileTask(context, true,
                        JSONObj.optString("id") + "_package", mHandler, source_str, img_width,
                        img_height, 1.777778f, 912, null));
                thread.start();
            }
            else
                showMsg("Wait!");

            return true;
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {
            super.onLongPress(motionEvent);
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return true;
        }
    });

}
