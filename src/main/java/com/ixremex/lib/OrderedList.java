/*
 * Shows one venue's orders in a ViewPager built by cafePagerAdapter, with a row of status buttons
 * (waiting, preparing, ready, paid or done, cancel) that filter the list. Each button sets
 * order_status on the adapter's shared myOrderedItem, moves the pager to page 0 and calls
 * RefreshTop. lastbut tracks which button is highlighted. order_flow_ready decides whether the
 * middle three buttons are visible and whether the last one means PAID or DONE. Admins tap the
 * open/close image to open a two-checkbox dialog that starts updateOrderReady, whose onPostExecute
 * applies the new flags to the icon, buttons and filter. UpdateHandler is handed to myOrderedItem
 * so the item can post codes back to the activity.
 */
package com.ixremex.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.androidquery.AQuery;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.BravivexApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderedList extends AppCompatActivity {

    /**
     * Created in onCreate. Its myOrderedItem holds the status filter, the handler and the admin
     * flag, which the buttons, the dialog task and UpdateHandler all read or write.
     */
    public cafePagerAdapter pageAdapter;
    /**
     * Index of the pager page last selected, kept up to date by the page-change listener.
     */
    private int CurrentPage = 0;
    /**
     * When true the banner ad is requested; when false the ad view is hidden and removed from its
     * container. It takes the database helper's flag as returned, and one specific user id forces
     * it to true.
     */
    private boolean isNotActivate = true;
    /**
     * Base server address from the database helper; the update request is built by appending a
     * script path and query to it.
     */
    private String nearby_svr = "";
    private String userid = "";
    private String venueid = "";
    private String Name = "";

    ViewPager pager;
    private ActionBar actionBar;
    private boolean badmin = false;
    /**
     * Guards against starting a second updateOrderReady while one is pending. It is set before the
     * task starts and cleared in onPostExecute when a result array arrives.
     */
    private  boolean bloading = false;

    private UpdateHandler mUpdateHandler = new UpdateHandler();
    /**
     * The status button currently highlighted. Each handler resets it to darkergreen before
     * marking the tapped one darkmidgreen, so these handlers keep one button highlighted at a
     * time.
     */
    private Button lastbut = null;
    /**
     * Comes from the 'lock_charge_update' extra and becomes the lock checkbox's starting state in
     * the admin dialog.
     */
    private boolean lock_charge_update = false;

    /**
     * When false, the waiting, preparing and ready buttons are hidden and the last button reads
     * Done and maps to DONE. When true, the last button maps to PAID.
     */
    private boolean order_flow_ready = false;
    private ImageView iv;
    /**
     * Inflated anew on each admin tap. The positive-button listener reads its two checkboxes, so
     * it holds the view of the most recently shown dialog.
     */
    private View ReadyToOrder;

    // 400 opens the selected order's venue, 600 clears the last order status
    class UpdateHandler extends Handler {

        /**
         * The handler is built with the no-argument constructor while the activity object is
         * created, so it binds to the main looper and can start activities and touch views.
         */
        @Override
        public void handleMessage(Message msg) {
            // Any exception, such as a missing key or a non-numeric lat or lng, is logged with the
            // message code instead of being thrown.
            try {
                switch (msg.what) {
                    case 400 : {
                        // msg.obj must be a JSONObject with lat, lng, name, venue_url_link, userid
                        // and venue_type. A missing key throws JSONException, which is caught
                        // below.
                        JSONObject jso = (JSONObject) msg.obj;
                        Intent intent = new Intent(OrderedList.this, CafeActivity.class);
                        // lat and lng arrive as strings and are parsed to Double. For example,
                        // "3.5" becomes 3.5, while an empty string throws NumberFormatException
                        // and no activity starts.
                        intent.putExtra("LAT", Double.valueOf(jso.getString("lat")));
                        intent.putExtra("LNG", Double.valueOf(jso.getString("lng")));
                        intent.putExtra("NAME", jso.getString("name"));
                        intent.putExtra("URL", jso.getString("venue_url_link"));
                        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(OrderedList.this);

                        // The user's stored position is saved as a float and widened to double;
                        // absent keys give 0.0.
                        intent.putExtra("SLAT", (double) sharedPrefs.getFloat("lat", 0));
                        intent.putExtra("SLNG", (double) sharedPrefs.getFloat("lng", 0));
                        intent.putExtra("USERID", userid);
                        intent.putExtra("CUSERID", jso.getString("userid"));
                        // The order and venue ids come from the adapter's current selection, not
                        // from the message object.
                        intent.putExtra("orderid", pageAdapter.myOrderedItem.cur_orderid);
                        intent.putExtra("VENUETYPE", jso.getString("venue_type"));
                        intent.putExtra("VENUEID", pageAdapter.myOrderedItem.cur_venueid);
                        intent.putExtra("ORDER_READONLY", false);
                        intent.putExtra("SUBSCRIBE", true);

                        startActivity(intent);
                    }
                    break;

                    case 600 : {
                        pageAdapter.myOrderedItem.last_order_status = "";
                    }
                    break;
                }
            }
            catch (Exception err) {
                Log.e("CBACT", "Message Handler=" + String.valueOf(msg.what) + " err=" + err.getMessage());
            }
        }
    }

    /**
     * Reads the server, activation flag and user id. Only when the intent has extras does it build
     * the screen: header, pager, status buttons and ad area.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DatabaseHandler db = BravivexApplication.getHelper(getApplicationContext());
        nearby_svr = db.get_nearby_svr();
        isNotActivate = db.isActivate();

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The stored user id is replaced by the USERID extra whenever extras exist, and a null
        // extra becomes an empty string.
        userid = sharedPrefs.getString("user_id", "");

        Bundle extras = getIntent().getExtras();
        String url;
        if (extras != null) {
            userid = extras.getString("USERID");
            // bOrder is a field declared lower down; it is passed to the adapter constructor.
            bOrder = extras.getBoolean("ORDER", false);
            badmin = extras.getBoolean("ADMIN", false);

            if (userid == null) userid = "";
            venueid = extras.getString("VENUEID");
            if (venueid == null) venueid = "";
            // These flags arrive as strings. Only the exact value "1" turns them on; any other
            // value, or a missing key, leaves them false.
            String flag = extras.getString("lock_charge_update", "0");
            if (flag.equals("1")) lock_charge_update = true;

            flag = extras.getString("order_flow_ready", "0");
            if (flag.equals("1")) order_flow_ready = true;


            Name = extras.getString("NAME", "");
            if (Name == null) Name = "";

            setContentView(R.layout.myordered_menu);


            TextView nametxt = findViewById(R.id.tv_location);
            nametxt.setText(Name);

            iv = findViewById(R.id.venue_open_close);
            // The ready icon is set only when the flow is on; otherwise the layout's own image
            // stays.
            if (order_flow_ready) iv.setImageResource(R.drawable.ready);
            // Only admins get the tap-to-configure dialog. The checkboxes start from the current
            // flags each time it opens.
            if (badmin) {
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(OrderedList.this);
                        builder.setMessage("Rating:");

                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        ReadyToOrder = inflater.inflate(R.layout.ready2order, null);

                        CheckBox cb = ReadyToOrder.findViewById(R.id.ready2order);
                        CheckBox cb1 = ReadyToOrder.findViewById(R.id.lock_change);
                        cb1.setChecked(lock_charge_update);
                        cb.setChecked(order_flow_ready);
                        builder.setView(ReadyToOrder);

                        // This second setMessage replaces "Rating:". Both buttons share
                        // dialogClickListener, which acts only on the positive one.
                        builder.setMessage("Select")
                                .setPositiveButton("Yes", dialogClickListener)
                                .setNegativeButton("No", dialogClickListener).show();
                    }
                });
            }
            actionBar = getSupportActionBar();
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);

            url = extras.getString("URL");
            String locality = extras.getString("locality");
            if (locality == null) locality = "";
            String city = extras.getString("city");
            if (city == null) city = "";

            AQuery aq = new AQuery(this);
            // A null or empty URL falls back to a default icon.
            if ((url == null)) url = "https://cdn.appserver.example/images/mymasjid512icon.png";
            else if (url.length() == 0)url = "https://cdn.appserver.example/images/mymasjid512icon.png";
            aq.id(R.id.venue_image_profile).progress(null).image(url, true, true, 200, 0, null, 0, 1.0f);
            String addr = "";
            if (locality.length() > 0 )
                addr += locality;

            // A comma is added only when both parts exist. "Downtown" and "Springfield" give
            // "Downtown, Springfield"; a city alone gives just "Springfield".
            if (city.length() > 0) {
                if (addr.length() > 0) addr += ", " + city;
                else addr += city;
             }

            aq.id(R.id.tv_locality).text(addr);



            // The adapter owns myOrderedItem, whose order_status picks which orders are listed.
            // With the flow off it is set to DONE here, before the pager first shows it.
            pageAdapter = new cafePagerAdapter(getSupportFragmentManager(), nearby_svr,  venueid,  userid,  Name,  bOrder,  badmin);
            if (order_flow_ready == false)
                pageAdapter.myOrderedItem.order_status = "DONE";
            // Lets the item post codes 400 and 600 back to this activity.
            pageAdapter.myOrderedItem.mHandler = mUpdateHandler;

            pager = (ViewPager) findViewById(R.id.myViewPager);
            pager.setAdapter(pageAdapter);
            // Keeps up to five pages on each side of the current one alive, so switching pages
            // does not rebuild them.
            pager.setOffscreenPageLimit(5);
            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }

                @Override
                public void onPageScrolled(int pageOrder, float arg1, int arg2) {
                }

                @Override
                public void onPageSelected(int pageOrder) {
                    CurrentPage = pageOrder;
                }
            });

            // The first highlight target is the waiting button. With the flow off, the paid button
            // takes its place below.
            Button but = findViewById(R.id.waiting_id);
            if (order_flow_ready == false)
                but.setVisibility(View.GONE);

            lastbut = but;
            but.setOnClickListener(waiting_id_handler);
            but = findViewById(R.id.preparing_id);
            if (order_flow_ready == false)
                but.setVisibility(View.GONE);

            but.setOnClickListener(preparing_id_handler);
            but = findViewById(R.id.cancel_id);
            but.setOnClickListener(cancel_id_handler);
            but = findViewById(R.id.ready_id);
            if (order_flow_ready == false)
                but.setVisibility(View.GONE);

            but.setOnClickListener(ready_id_handler);
            // With the flow off, this button is relabelled Done and starts highlighted. Besides
            // cancel, it is then the only status button visible.
            but = findViewById(R.id.paid_id);
            if (order_flow_ready == false) {
                lastbut = but;
                but.setText("Done");
                but.setBackgroundColor(getResources().getColor(com.bravivex.lib.R.color.darkmidgreen));
            }

            but.setOnClickListener(paid_id_handler);

            // This account always gets ads, whatever the activation flag says.
            if (userid.equals("test.account@mail.example")) isNotActivate = true;
            LinearLayout layout1 = findViewById(R.id.event_list_buttons3);

            // Ads are requested only when isNotActivate is true. Otherwise the ad view is disabled
            // and hidden, and if the container exists it is removed from it and the container
            // hidden.
            if (isNotActivate == true) {
                AdView adView = findViewById(R.id.adView1);
                if (adView != null) {
                    adView.setAdListener(new ToastAdListener(this));
                    AdRequest adRequest = new AdRequest.Builder().build();
                    adView.loadAd(adRequest);
                }
            } else {
                AdView adView = findViewById(R.id.adView1);

                if (adView != null) {
                    adView.setEnabled(false);
                    adView.setVisibility(View.GONE);
                    View view = findViewById(R.id.adView1);
                    if (layout1 != null) {
                        layout1.removeView(view);
                        layout1.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * The positive button reads both checkboxes from the last inflated dialog view and starts one
     * update task on the thread pool, unless bloading shows one is pending. The negative button
     * does nothing.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                {
                    CheckBox cb = ReadyToOrder.findViewById(R.id.ready2order);
                    CheckBox cb1 = ReadyToOrder.findViewById(R.id.lock_change);
                    if (bloading == false) {
                        bloading = true;
                        new OrderedList.updateOrderReady(cb.isChecked(), cb1.isChecked()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, OrderedList.this);
                    }
                }
                break;
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        }
    };



    /**
     * Carries the chosen ready and lock values into a background request, then applies them to the
     * screen in onPostExecute.
     */
    public class updateOrderReady extends AsyncTask<Context, Void, JSONArray> {
        boolean block_change = false;
        boolean bready2order = false;

        updateOrderReady(boolean ready2order, boolean lock) {
            block_change = lock;
            bready2order = ready2order;
        }

        @Override
        protected JSONArray doInBackground(Context... params) {
            int ready2order, block_change_int;
            // Booleans are sent as 1 or 0. For example, ready checked and lock unchecked give
            // "&lock_change=0&ready2order=1".
            block_change_int = block_change? 1: 0;
            ready2order = bready2order ? 1 : 0;
            // The URL is the server base plus the script path, with userid, venueid and both flags
            // as query parameters.
            String uri = nearby_svr + "bravivex/update_ready2order.php?userid=" + userid
                    + "&venueid=" + venueid + "&lock_change=" + String.valueOf(block_change_int) + "&ready2order=" + String.valueOf(ready2order);

            Log.d("WS", uri);

            Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
            // This value goes to onPostExecute, which changes nothing when given a null array.
            return null;
        }

        @Override
        protected void onPostExecute(JSONArray jsonArr) {

            // Only a non-null, non-empty array applies the flags. The first element is read to
            // check that it is an object; a JSONException there skips every UI change.
            if (jsonArr != null) {
                if (jsonArr.length() > 0) {
                    try {
                        Button but;
                        jsonArr.getJSONObject(0);

                        // Stores the new flags on the activity, so later dialogs and the paid
                        // handler see them.
                        lock_charge_update = block_change;
                        order_flow_ready = bready2order;
                        if (bready2order == true)
                            iv.setImageResource(R.drawable.ready);
                        else
                            iv.setImageResource(R.drawable.notready);

                        // The three middle buttons are shown only while the flow is on.
                        but = findViewById(R.id.waiting_id);
                        if (order_flow_ready == false)
                            but.setVisibility(View.GONE);
                        else
                            but.setVisibility(View.VISIBLE);

                        but = findViewById(R.id.preparing_id);
                        if (order_flow_ready == false)
                            but.setVisibility(View.GONE);
                        else
                            but.setVisibility(View.VISIBLE);

                        but = findViewById(R.id.ready_id);
                        if (order_flow_ready == false)
                            but.setVisibility(View.GONE);
                        else
                            but.setVisibility(View.VISIBLE);

                        // The filter follows the flag: DONE with the flow off, PAID with it on.
                        if (order_flow_ready == false)
                            pageAdapter.myOrderedItem.order_status = "DONE";
                        else
                            pageAdapter.myOrderedItem.order_status = "PAID";

                        // The last button becomes the highlighted one, labelled Done or Paid to
                        // match the flag.
                        but = findViewById(R.id.paid_id);
                        if (lastbut != null)
                            lastbut.setBackgroundColor(getResources().getColor(com.bravivex.lib.R.color.darkergreen));
                        lastbut = but;

                        if (order_flow_ready == false) {
                            but.setText("Done");
                            but.setBackgroundColor(getResources().getColor(com.bravivex.lib.R.color.darkmidgreen));
                        }
                        else {
                            but.setText("Paid");
                            but.setBackgroundColor(getResources().getColor(com.bravivex.lib.R.color.darkmidgreen));
                        }

                    } catch (JSONException e) {
                    }
                }
                // Re-opens the dialog's update path. It is reached for any non-null array, empty
                // or not.
                bloading = false;
            }
        }
    }

    /**
     * Every status button follows the same steps: unhighlight the previous button, highlight this
     * one, set the filter, go to page 0, then call RefreshTop so the first page reloads with the
     * new status.
     */
    private View.OnClickListener cancel_id_handler = new View.OnClickListener() {
         public void onClick(View v) {
             if (lastbut != null)
                 lastbut.setBackgroundColor(getResources().getColor(com.bravivex.lib.R.color.darkergreen));
             lastbut = (Button) v;
             lastbut.setBackgroundColor(getResources().getColor(com.bravivex.lib.R.color.darkmidgreen));

             pageAdapter.myOrderedItem.order_status = "CANCELED";
             pager.setCurrentItem(0);
             pageAdapter.myOrderedItem.RefreshTop();
         }
    };

    private View.OnClickListener preparing_id_handler = new View.OnClickListener() {
        public void onClick(View v) {
            if (lastbut != null)
                lastbut.setBackgroundColor(getResources().getColor(com.bravivex.lib.R.color.darkergreen));
            lastbut = (Button) v;
            lastbut.setBackgroundColor(getResources().getColor(com.bravivex.lib.R.color.darkmidgreen));
            pageAdapter.myOrderedItem.order_status = "PREPARING";
            pager.setCurrentItem(0);
            pageAdapter.myOrderedItem.RefreshTop();
        }
    };

    private View.OnClickListener paid_id_handler = new View.OnClickListener() {
        public void onClick(View v) {
            if (lastbut != null)
                lastbut.setBackgroundColor(getResources().getColor(com.bravivex.lib.R.color.darkergreen));
            lastbut = (Button) v;
            lastbut.setBackgroundColor(getResources().getColor(com.bravivex.lib.R.color.darkmidgreen));
            // The status is read from order_flow_ready at click time, so it reflects any change
            // the dialog task has applied.
            if (order_flow_ready == true)
                pageAdapter.myOrderedItem.order_status = "PAID";
            else
                pageAdapter.myOrderedItem.order_status = "DONE";

            pager.setCurrentItem(0);
            pageAdapter.myOrderedItem.RefreshTop();
        }
    };

    private View.OnClickListener ready_id_handler = new View.OnClickListener() {
        public void onClick(View v) {
            if (lastbut != null)
                lastbut.setBackgroundColor(getResources().getColor(com.bravivex.lib.R.color.darkergreen));
            lastbut = (Button) v;
            lastbut.setBackgroundColor(getResources().getColor(com.bravivex.lib.R.color.darkmidgreen));
            pageAdapter.myOrderedItem.order_status = "READY";
            pager.setCurrentItem(0);
            pageAdapter.myOrderedItem.RefreshTop();
        }
    };

    private View.OnClickListener waiting_id_handler = new View.OnClickListener() {
        public void onClick(View v) {
            if (lastbut != null)
                lastbut.setBackgroundColor(getResources().getColor(com.bravivex.lib.R.color.darkergreen));
            lastbut = (Button) v;
            lastbut.setBackgroundColor(getResources().getColor(com.bravivex.lib.R.color.darkmidgreen));
            pageAdapter.myOrderedItem.order_status = "ORDERED";
            // Only the waiting button also passes the admin flag to the item.
            pageAdapter.myOrderedItem.badmin = badmin;
            pager.setCurrentItem(0);
            pageAdapter.myOrderedItem.RefreshTop();
        }
    };


    /**
     * Set from the ORDER extra in onCreate and handed to the adapter.
     */
    private boolean bOrder = false;

    /**
     * The up arrow enabled in onCreate just closes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                OrderedList.this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();

    }
}
