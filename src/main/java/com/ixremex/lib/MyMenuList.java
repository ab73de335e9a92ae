/*
 * Shows a scrollable directory of venues, menus and events fetched as JSON from a server. Users
 * can drill down level by level, pick an entry to return to the calling activity, or add a menu
 * item to an order. Button taps, scrolling and card taps call Clear when starting afresh, set
 * bloading and start getMenuItems. Its onPostExecute passes each array element to InsertNewsLayer,
 * which places rows by mode and fills them with FillVenueItem, FillParam or FillEventParam. Paging
 * state (mode, idno, fidno, lastindex) and level state (subcategory, menucat, venueid) are shared
 * across these calls. Requests to the host go out as mHandler messages.
 */
package com.ixremex.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.androidquery.AQuery;
import com.bravivex.lib.MyScrollView;
import com.bravivex.lib.BravivexApplication;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMenuList extends Fragment {
    /**
     * Sent with every query, and compared with each item's userid to allow long-click editing and
     * show the edit hint.
     */
    public String userid = "";
    /**
     * Receives the fragment's forwarded onActivityResult calls; cleared before a new-venue request
     * is sent.
     */
    public MenuItemFragment df = null;
    public CheckinFragment df2 = null;
    /**
     * Replaced in onCreateView by the server base from the application helper; query paths are
     * appended to it directly, so it must end with a slash.
     */
    private String nearby_svr = "https://www.cafe-server.example/";
     /**
      * Created with the default Handler constructor, so it runs on the looper of the thread that
      * builds the fragment, normally the UI thread.
      */
     public UpdateHandler mUpdateHandler = new UpdateHandler();
    public View rootView;
    /**
     * True while a getMenuItems task is running; the card taps, refresh and LoadMore check it, and
     * onPostExecute clears it.
     */
    public boolean bloading = false;
    /**
     * While false, onCreateView reads the arguments and LoadNow may run; LoadNow sets it, and
     * refresh clears it only when no load is running.
     */
    public boolean bfirst_loaded = false;
    /**
     * Argument flag; when true, onCreateView ends by calling LoadNow so the first page loads
     * without a tap.
     */
    private boolean loadnow = false;
    /**
     * Either this or edit_disabled being true makes tapping a MENUITEM or EVENTITEM card show
     * "Can't select now!" instead of the quantity dialog.
     */
    public boolean lock_change = false;
    public boolean edit_disabled = false;
    /**
     * The loading row at the top of rl; every Clear rebuilds it, and onPostExecute hides it when a
     * page arrives.
     */
    public View TitleView = null;
    /**
     * Insertion index used by InsertTitle; reset to 0 on each call, so the title always lands
     * first in its layer.
     */
    int horiz_index = 0;
    /**
     * Paging mode, sent as mode in the query and used by the Insert*Layer methods to place rows: 0
     * appends, 1 inserts at index 1 just after the title, 2 inserts before the last child, the
     * bottom loader.
     */
    private int mode = 0;
    /**
     * Id of the last MENU, MENUITEM or VENUEITEM element received; sent as id in modes 0 and 2 so
     * the server continues after it. A value of 0 after Clear means no page has loaded yet.
     */
    private int idno = 0;
    /**
     * Id of the first such element on a page loaded in mode 0 or 1; sent as id instead of idno
     * when mode is 1.
     */
    private int fidno = 0;
    /**
     * Loader row appended after the first page of each Clear cycle; it is shown while a
     * scroll-triggered page loads and is hidden again in onPostExecute.
     */
    public View BottomView = null;
    /**
     * Vertical container holding the title, all rows and the bottom loader; the row placement
     * rules depend on that order.
     */
    private LinearLayout rl;
    public String venueid = "";
    /**
     * Index of the last array element already drawn; it stops the odd-index partner of a twin row
     * from being drawn a second time. Clear sets it to -1.
     */
    private int lastindex = -1;
    /**
     * Set when an edit request (message 700) is sent to the host.
     */
    public boolean edited = false;
    public boolean bOrder = false;
    /**
     * Listing-mode toggle saved as the LISTING preference; when checked, every menu or event
     * element gets its own row and the menu_grid2 or event_grid2 layout.
     */
    private CheckBox chk_listing;
    /**
     * Table id typed in the last confirmed quantity dialog; it prefills the next dialog and can be
     * replaced from an add reply.
     */
    private String tableid = "";
    /**
     * Handler supplied by the host; when it is null, the new, edit and add-reply messages are
     * silently dropped.
     */
    public Handler mHandler = null;
    /**
     * Lets a long click request editing of any MENUITEM, not only the user's own items.
     */
    public boolean badmin = false;
    /**
     * Sent as menu_cat; LoadNow sets it to "CATEGORY", and drilling into a venue, menu or event
     * sets it to empty.
     */
    public String menu_catid = "CATEGORY";
    /**
     * Directory name sent URL-encoded as menucat; it is seeded from DirectoryID and replaced by
     * the name of the tapped menu or event.
     */
    public String menucat = "";
    /**
     * A MENU, MENUSUB, EVENT or EVENTSUB card can be opened only while this is non-empty; the
     * value is also sent in the add-item request.
     */
    public String orderid = "DRAFT";
    /**
     * Only the value "ORDERED" lets a MENUITEM be picked for the order.
     */
    public String order_status = "ORDERED";
    /**
     * Picker mode: tapping or long-clicking a returnable entry puts its fields on the activity's
     * intent, sets RESULT_OK and finishes the activity.
     */
    private boolean click_done = false;
    /**
     * Argument flag that shows the New button; when true, it also forces DirectoryID to "MENU".
     */
    private boolean new_menu = false;
    public boolean browse_select = false;
    /**
     * Starting directory name; it is copied into menucat on first creation and later overwritten
     * with menucat when a venue is opened.
     */
    private String DirectoryID = "MENU";
    /**
     * Level being browsed, sent to the server. Taps move it VENUE to VENUELIST to VENUEITEM to
     * MENU, MENU or MENUSUB to MENUITEM, and EVENT or EVENTSUB to EVENTITEM. Scroll paging runs
     * only at MENUITEM and VENUEITEM.
     */
    private String subcategory = "VENUE";
    /**
     * Subcategory passed in the arguments; the refresh button restores it to return to the
     * starting level.
     */
    public String defsubcat = "";
    private String moduleid = "ucafe";
    /**
     * Sent as cuserid in the add-item request.
     */
    public String cuserid = "";
    /**
     * "1" or "0" from the take-away box of the last confirmed quantity dialog; sent in the
     * add-item request.
     */
    private String take_away ="0";
    /**
     * Position sent as lat and lng; both default to 0.0 when the arguments lack them.
     */
    public double lat = 0.0;
    public double lng = 0.0;
    /**
     * Sent as distance in every query; not set anywhere in the code shown here.
     */
    public double distance = 0.0;
    /**
     * Check-in mode: hides the listing box, refresh and search controls, adds checkin=1 to
     * non-search queries, and lets a tap on a venue return it.
     */
    private boolean checkin = false;
    /**
     * Prefix for every displayed MENUITEM price.
     */
    public String currency = "";
    public boolean no_decimal_pre = false;
    public boolean order_readonly = false;
    /**
     * Argument with a default of 1, passed through as novenue.
     */
    private int novenue = 1;
    /**
     * Search text entered by the user; the next doInBackground uses it once and then clears it.
     */
    private String search_param="";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // These flags are reset on every view creation, since the fragment can rebuild its view
        // while keeping its fields.
        bloading = false;
        loadnow = false;
        edited = false;
        rootView = inflater.inflate(R.layout.mymenu, container, false);
        // Order bar, kept hidden until a quantity dialog is confirmed with Yes.
        ly = (LinearLayout) rootView.findViewById(R.id.event_list_buttons0);
        ly.setVisibility(View.GONE);
        if (!bfirst_loaded) {
            // getArguments() must be non-null here; a fragment created without arguments throws on
            // this first call.
            loadnow = getArguments().getBoolean("loadnow", false);
            checkin = getArguments().getBoolean("checkin", false);
            venueid = getArguments().getString("venueid");
            moduleid = "ucafe";
            lat = getArguments().getDouble("lat", 0.0);
            lng = getArguments().getDouble("lng", 0.0);
            userid = getArguments().getString("userid");
            bOrder = getArguments().getBoolean("order", false);
            badmin = getArguments().getBoolean("admin", false);
            novenue = getArguments().getInt("novenue",1);
            subcategory = getArguments().getString("subcategory");
            defsubcat = subcategory;
            click_done = getArguments().getBoolean("click_done",false);
            new_menu = getArguments().getBoolean("new_menu",false);
            // new_event is checked after new_menu, so it wins when both are set; when neither is
            // set, the current DirectoryID is kept.
            if (new_menu)
                DirectoryID = "MENU";
            boolean new_event = getArguments().getBoolean("new_event",false);
            if (new_event)
                DirectoryID = "EVENT";
            menucat = DirectoryID;
        }
        nearby_svr = BravivexApplication.getHelper(getActivity().getApplicationContext()).get_nearby_svr();
        chk_listing = (CheckBox) rootView.findViewById(R.id.checkBox1);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        chk_listing.setChecked(prefs.getBoolean("LISTING", false));
        if (checkin)
            chk_listing.setVisibility(View.GONE);
        // Overrides the order argument read above, so bOrder is true after every onCreateView.
        bOrder = true;
        chk_listing.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Saves the listing choice at once with commit, so the next creation restores it
                // even if no load runs in between.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                editor.putBoolean("LISTING",chk_listing.isChecked());
                editor.commit();
            }
        });
        Button refresh = (Button) rootView.findViewById(R.id.refresh_id);
        if (checkin)
            refresh.setVisibility(View.GONE);

        refresh.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // bfirst_loaded is cleared only when idle; during a load, LoadNow's own guard
                // makes the tap do nothing except the subcategory reset below.
                if (!bloading)
                    bfirst_loaded = false;
                subcategory = defsubcat;
                LoadNow();
            }
        });

        Button newme = (Button) rootView.findViewById(R.id.new_id);
        if (!new_menu)
            newme.setVisibility(View.GONE);
        newme.setText("New Venue");
        if (venueid != null && venueid.length() > 0)
            newme.setText("New Menu");
        // With a venue open, this asks the host for a new menu item (message 601). At the venue
        // levels it asks for a new venue (500); at any other level it sends 601.
        newme.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (venueid != null && venueid.length() > 0) {
                    df2 = null;
                    NewMenuItem(1);
                } else {
                    if (subcategory.equals("VENUE") || subcategory.equals("VENUELIST") || subcategory.equals("VENUEITEM") ) {
                        df = null;
                        NewVenue();
                    } else {
                        df2 = null;
                        NewMenuItem(1);
                    }
                }
            }
        });

        Button btn_search = (Button) rootView.findViewById(R.id.search_btn);
        if (checkin) {
            btn_search.setVisibility(View.GONE);
            rootView.findViewById(R.id.edit_search).setVisibility(View.GONE);
        }
        btn_search.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The text is stored for the next query; Clear resets paging, so the search
                // results start from the first page.
                EditText ets = (EditText) rootView.findViewById(R.id.edit_search);
                search_param = ets.getText().toString();
                Clear();
                bloading = true;
                TitleView.setVisibility(View.VISIBLE);
                new getMenuItems().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getActivity());
            }
        });
        MyScrollView sv = (MyScrollView) rootView.findViewById(R.id.fragment_scroll_id);
        sv.setOnScrollViewListener(new MyScrollView.OnScrollViewListener() {
            @Override
            public void onScrollChanged(MyScrollView v, int l, int t, int oldl, int oldt) {
                // We take the last son in the scrollview
                View view = (View) v.getChildAt(v.getChildCount() - 1);
                // Distance from the viewport bottom to the content bottom. For example, with
                // content top 0, bottom 2000, view height 800 and scrollY 1200, 2000 - (800 + 1200
                // + 0) = 0, which means the bottom was reached.
                int diff = (view.getBottom() - (v.getHeight() + v
                        .getScrollY() + view.getTop()));
                // if (diff == 0) meaning that the user reached the bottom
                if (diff == 0) {
                    Log.d("WS", "MyScrollView: Bottom has been reached");
                    // Only item levels page. Mode 2 inserts new rows before the bottom loader;
                    // while idno is still 0, nothing has been fetched, so mode 0 requests a first
                    // page instead.
                    if (subcategory.equals("MENUITEM") || subcategory.equals("VENUEITEM")) {
                        if (!bloading) {
                            bloading = true;
                            if ( BottomView != null)
                                BottomView.setVisibility(View.VISIBLE);
                            if ( idno == 0 )
                                 mode = 0;
                            else
                                mode = 2;
                             new getMenuItems().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getActivity());
                        }
                    } else {
                        // At non-paging levels, the bottom resets mode to 0 so a later LoadMore
                        // clears the list first.
                        mode = 0;
                    }
                }
                if (v.getScrollY() == 0) {
                    // top has been reach
                    Log.d("WS", "MyScrollView: top has been reached");
                }

            }
        });
        rl = (LinearLayout) rootView.findViewById(R.id.big_frame);
        // The first layer holds the title loading row; it must be rl's first child, because mode 1
        // inserts rows at index 1.
        View view = inflater.inflate(R.layout.layerui, null);
        xwidth = getWidth(getActivity());
        yheight = 730;
        TitleView = InsertTitle(view);
        rl.addView(view);
        yheight = 330;
        // After this line bfirst_loaded is always false when the view is returned, so LoadNow
        // below, or a later refresh, can run.
        if (bfirst_loaded)
            bfirst_loaded = false;
        if (loadnow)
            LoadNow();
        return rootView;
    }

    public LinearLayout ly;

    /**
     * Posts message 600 + cat to the host, for example cat 1 gives 601. Nothing is sent when
     * mHandler is null.
     */
    public void NewMenuItem(int cat) {
        if (mHandler != null) {
            Message m = new Message();
            m.what = 600 + cat;
            mHandler.sendMessage(m);
        }
    }

    /**
     * Posts message 500 to the host as a new-venue request; nothing is sent when mHandler is null.
     */
    public void NewVenue() {
        if (mHandler != null) {
            Message m = new Message();
            m.what = 500;
            mHandler.sendMessage(m);
        }
    }

    /**
     * Call before any fresh load: it empties rl, rebuilds the title row as child 0, and resets the
     * paging state so the next page is treated as the first. BottomView is cleared so
     * onPostExecute appends a fresh loader at the new end.
     */
    public void Clear() {
        rl.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layerui, null);
        xwidth = getWidth(getActivity());
        yheight = 730;
        TitleView = InsertTitle(view);
        mode = 0;
        fidno = 0;
        idno = 0;
        lastindex = -1;
        rl.addView(view);
        BottomView = null;
    }

    int xwidth, yheight;

    /**
     * Puts the shared loading layout at index 0 of the layer_id row in view, stretched to full
     * width, and returns it for showing and hiding.
     */
    View InsertTitle(View view) {
        horiz_index = 0;
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        LinearLayout vg = (LinearLayout) view.findViewById(R.id.layer_id);
        View child = inflater.inflate(com.bravivex.lib.R.layout.loading, null);
        vg.addView(child, horiz_index++);
        LinearLayout vl = (LinearLayout) child.findViewById(R.id.layoutday);
        LinearLayout.LayoutParams cfg = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        vl.setLayoutParams(cfg);
        return child;
    }

    /**
     * In mode 0 the list is cleared and reloaded from the first page; in mode 2 the rows are kept
     * and the next page is added before the bottom loader.
     */
    public void LoadMore() {
        if (!bloading) {
            bloading = true;
            TitleView.setVisibility(View.VISIBLE);
            if (mode == 0)
                Clear();
            new getMenuItems().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getActivity());
        }
    }

    public void LoadNow() {
        // Runs once per load cycle: it needs the title row built in onCreateView, and it skips the
        // call while a load runs or after a first load has already started.
        if (TitleView != null && !bfirst_loaded && !bloading) {
            bfirst_loaded = true;
            menu_catid = "CATEGORY";
            Clear();
            TitleView.setVisibility(View.VISIBLE);
            bloading = true;
            new getMenuItems().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getActivity());
        }
    }

    /**
     * Returns the default display's width in pixels from Display.getSize.
     */
    public static int getWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int xwidth = size.x;
        return xwidth;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Checks the orientation of the screen
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
        }
    }

    /**
     * Places a two-column row by mode. In mode 2 it goes just before the last child, the bottom
     * loader; with two or fewer children it is inflated but not attached.
     */
    View InsertTwinLayer() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        View child = inflater.inflate(com.bravivex.lib.R.layout.horiz_grid, null);
        if (mode == 2) {
            if (rl.getChildCount() > 2)
                rl.addView(child, rl.getChildCount() - 1);
        } else if (mode == 1)
            rl.addView(child, 1);
        else
            rl.addView(child);
        return child;
    }

    /**
     * first selects menu_grid2, the listing layout, which callers pass as the listing checkbox
     * state; otherwise menu_grid is used. The row is placed by mode, as in InsertTwinLayer.
     */
    View InsertOneLayer(boolean first) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        View child = null;
        if (!first)
            child = inflater.inflate(R.layout.menu_grid, null);
        else
            child = inflater.inflate(R.layout.menu_grid2, null);
        if (mode == 2) {
            if (rl.getChildCount() > 2)
                rl.addView(child, rl.getChildCount() - 1);
        } else if (mode == 1)
            rl.addView(child, 1);
        else
            rl.addView(child);
        return child;
    }

    /**
     * Inflates a menu card into the left slot, menu_arrange1, of a twin row.
     */
    View getFirstView(View parent) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        View child = inflater.inflate(R.layout.menu_grid, null);
        LinearLayout vl = (LinearLayout) parent.findViewById(R.id.menu_arrange1);
        vl.addView(child);
        return child;
    }

    /**
     * Inflates a menu card into the right slot, menu_arrange2, of a twin row.
     */
    View getSecondView(View parent) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        View child = inflater.inflate(R.layout.menu_grid, null);
        LinearLayout vl = (LinearLayout) parent.findViewById(R.id.menu_arrange2);
        vl.addView(child);
        return child;
    }

    /**
     * Builds one venue card and appends it to rl. The JSON is kept as the view tag so the
     * listeners read the entry they were built for.
     */
    void FillVenueItem(JSONObject json) {
        try {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
            View child = inflater.inflate(R.layout.mycafe_grid4, null);
            child.setTag(json);
            child.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    JSONObject json = (JSONObject) v.getTag();
                    // A long click returns a VENUEITEM or VENUELIST entry to the caller only in
                    // picker mode; otherwise it does nothing and still consumes the event.
                    if (json.optString("subcategory").equals("VENUEITEM") || json.optString("subcategory").equals("VENUELIST")) {
                        if (click_done) {
                            Intent intent = getActivity().getIntent();
                            intent.putExtra("name",json.optString("name"));
                            intent.putExtra("venueid",json.optString("venueid"));
                            intent.putExtra("url_link", json.optString("url_link"));
                            getActivity().setResult(Activity.RESULT_OK, intent);
                            getActivity().finish();
                        }
                    }
                    return true;
                }
            });
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject json = (JSONObject) v.getTag();
                    // In picker check-in mode, a tap returns the venue. Otherwise it descends one
                    // level, VENUE to VENUELIST to VENUEITEM to MENU; other subcategories leave
                    // the level unchanged but still reload with the tapped venueid.
                    if (click_done && checkin) {
                        Intent intent = getActivity().getIntent();
                        intent.putExtra("name",json.optString("name"));
                        intent.putExtra("venueid",json.optString("venueid"));
                        intent.putExtra("url_link", json.optString("url_link"));
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    } else if (!bloading) {
                        DirectoryID = menucat;
                        if (json.optString("subcategory").equals("VENUE"))
                            subcategory = "VENUELIST";
                        else  if (json.optString("subcategory").equals("VENUELIST"))
                            subcategory = "VENUEITEM";
                        else  if (json.optString("subcategory").equals("VENUEITEM"))
                            subcategory = "MENU";
                        menu_catid = "";
                        Button newme = (Button) rootView.findViewById(R.id.new_id);
                        newme.setText("New Venue");
                        venueid = json.optString("venueid");

                        Clear();
                        bloading = true;
                        TitleView.setVisibility(View.VISIBLE);
                        new getMenuItems().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getActivity());
                    } else {
                        showMsg("Busy");
                    }
                }
            });

            // optString turns a JSON null into the text "null", so that text is treated like an
            // empty link and replaced by a default icon.
            String iurl = json.optString("url_link");
            if (iurl.length() == 0 || iurl.equals("null"))
                iurl = "https://www.cafe-server.example/cafe/images/mycafe512icon.png";
            ImageView iv = (ImageView) child.findViewById(R.id.flow_control);
            if ( !json.optString("order_flow_ready").equals("1")) {
                iv.setVisibility(View.GONE);
            }
            iv = (ImageView) child.findViewById(R.id.data_source);
            if ( !json.optString("data_source").equals("bravivex")) {
                iv.setVisibility(View.GONE);
            }
            AQuery aq = new AQuery(child);
            aq.id(R.id.tv_file_desc).text(json.optString("name"));
            // Joins locality and city, for example "Old Town, Springfield"; when locality is
            // empty, only the city is shown, and when the result is empty the row is hidden.
            String loc = json.optString("locality");
            if (loc.length() > 0 && json.optString("city").length() > 0)
                loc = loc + ", " + json.optString("city");
            else
                loc = json.optString("city");
            if ( loc.length() > 0)
                aq.id(R.id.tv_location).text(loc);
            else {
                TextView tv = (TextView) child.findViewById(R.id.tv_location);
                tv.setVisibility(View.GONE);
            }
            String desc = json.optString("venue_desc");
            if (desc.length() == 0) {
                TextView tv = (TextView) child.findViewById(R.id.tv_desc);
                tv.setVisibility(View.GONE);
            } else {
                aq.id(R.id.tv_desc).text(json.optString("venue_desc"));
            }
            // A missing count shows as 0, because optInt defaults to 0.
            int follow = json.optInt("FOLLOW");
            aq.id(R.id.tv_following).text("Bookmarks (" + String.valueOf(follow) + ")");
            int admin = json.optInt("ADMIN");
            aq.id(R.id.tv_admin).text("Admin (" + String.valueOf(admin) + ")");
            float fdistance = (float) json.optDouble("distance", 0.0);
            String following = "";
            if (json.optString("ahli_type").equals("SUBSCRIBE"))
                following = "Following";
            String vtype = json.optString("venue_type");
            if (following.length() > 0)
                vtype += "/" + following;
            vtype += "/" + json.optString("public_status");
            // The distance value is multiplied by 1.609344 and shown with two decimals; for
            // example 3.0 gives 4.828, displayed as "4.83 km".
            String km = String.format("%.2f km", fdistance * 1.609344);
            aq.id(R.id.tv_distance).text(km);
            aq.id(R.id.mosque_image).image(iurl, true, true, 200, 0, null, 0, 1.0f);
            // Adding the card last means an exception anywhere above leaves no half-filled card in
            // the list.
            rl.addView(child);
        } catch (java.lang.NullPointerException e) {

        }
    }

    /**
     * Sets the field's input type to none, then hides the soft keyboard for the field's window.
     */
    protected void hideSoftKeyboard( EditText ed ) {
        ed.setInputType(InputType.TYPE_NULL);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow( ed.getWindowToken(), 0 );
    }

    /**
     * Event counterpart of InsertOneLayer: first selects event_grid2, otherwise event_grid, with
     * the same placement by mode.
     */
    View InsertOneEventLayer(boolean first) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        View child = null;
        if (!first)
            child = inflater.inflate(R.layout.event_grid, null);
        else
            child = inflater.inflate(R.layout.event_grid2, null);
        if (mode == 2) {
            if (rl.getChildCount() > 2)
                rl.addView(child, rl.getChildCount() - 1);
        } else if (mode == 1)
            rl.addView(child, 1);
        else
            rl.addView(child);
        return child;
    }

    /**
     * Inflates an event card into the left slot, menu_arrange1, of a twin row.
     */
    View getFirstEventView(View parent) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        View child = inflater.inflate(R.layout.event_grid, null);
        LinearLayout vl = (LinearLayout) parent.findViewById(R.id.menu_arrange1);
        vl.addView(child);
        return child;
    }

    /**
     * Inflates an event card into the right slot, menu_arrange2, of a twin row.
     */
    View getSecondEventView(View parent) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        View child = inflater.inflate(R.layout.event_grid, null);
        LinearLayout vl = (LinearLayout) parent.findViewById(R.id.menu_arrange2);
        vl.addView(child);
        return child;
    }

    /**
     * Renders element idx of the page according to its subcategory; jlen tells it whether a
     * partner element at idx+1 exists.
     */
    void InsertNewsLayer(JSONArray json, int idx, int jlen) {
        try {
            if (json.getJSONObject(idx).optString("subcategory").equals("VENUEITEM")) {
                FillVenueItem(json.getJSONObject(idx));
            }
            if (json.getJSONObject(idx).optString("subcategory").equals("VENUELIST")) {
                FillVenueItem(json.getJSONObject(idx));
            }
            if (json.getJSONObject(idx).optString("subcategory").equals("EVENT") || json.getJSONObject(idx).optString("subcategory").equals("EVENTITEM")) {
                // An EVENT element that arrives while EVENTITEM entries are listed is drawn as a
                // single header card with the rating hidden, and nothing else is done for it.
                if (subcategory.equals("EVENTITEM") && json.getJSONObject(idx).optString("subcategory").equals("EVENT")) {
                    View child = InsertOneEventLayer(chk_listing.isChecked());
                    FillEventParam(child, json.getJSONObject(idx), false);
                    return;
                }
                // Twin pairing by array index. For jlen 5 with listing off: idx 0 draws 0 and 1
                // and sets lastindex to 1; idx 1 is skipped; idx 2 draws 2 and 3; idx 4 has no
                // partner, so it gets a single row.
                int i = 0;
                if (idx % 2 != 0)
                    i = 1;
                // listing mode always uses single rows
                if (chk_listing.isChecked())
                    i = 1;
                if (i == 0) {
                    // The partner at idx+1 fills the right slot with the same fill method,
                    // whatever that element's own subcategory.
                    if (idx + 1 < jlen) {
                        View child = InsertTwinLayer();
                        View layer1 = getFirstEventView(child);
                        FillEventParam(layer1, json.getJSONObject(idx), true);
                        View layer2 = getSecondEventView(child);
                        FillEventParam(layer2, json.getJSONObject(idx + 1), true);
                        lastindex = idx + 1;
                    } else {
                        View child = InsertOneEventLayer(false);
                        FillEventParam(child, json.getJSONObject(idx), true);
                        lastindex = idx;
                    }
                } else {
                    // With listing on, every index takes this branch; lastindex is then always
                    // idx-1, so each element gets its own row.
                    if (lastindex != idx) {
                        View child = InsertOneEventLayer(chk_listing.isChecked());
                        FillEventParam(child, json.getJSONObject(idx), true);
                    }
                    lastindex = idx;
                }
            }
            if (json.getJSONObject(idx).optString("subcategory").equals("MENU") || json.getJSONObject(idx).optString("subcategory").equals("MENUITEM")) {
                // A MENU element that arrives while MENUITEM entries are listed becomes a single
                // header card with mind false, so its rating is hidden.
                if (subcategory.equals("MENUITEM") && json.getJSONObject(idx).optString("subcategory").equals("MENU")) {
                    View child = InsertOneLayer(chk_listing.isChecked());
                    FillParam(child, json.getJSONObject(idx), false);
                    return;
                }
                int i = 0;
                if (idx % 2 != 0)
                    i = 1;
                // listing mode always uses single rows
                if (chk_listing.isChecked())
                    i = 1;
                if (i == 0) {
                    if (idx + 1 < jlen) {
                        View child = InsertTwinLayer();
                        View layer1 = getFirstView(child);
                        FillParam(layer1, json.getJSONObject(idx), true);
                        View layer2 = getSecondView(child);
                        FillParam(layer2, json.getJSONObject(idx + 1), true);
                        lastindex = idx + 1;
                    } else {
                        View child = InsertOneLayer(false);
                        FillParam(child, json.getJSONObject(idx), true);
                        lastindex = idx;
                    }
                } else {
                    if (lastindex != idx) {
                        View child = InsertOneLayer(chk_listing.isChecked());
                        FillParam(child, json.getJSONObject(idx), true);
                    }
                    lastindex = idx;
                }
            }
        } catch (JSONException e) {

        }
    }

    /**
     * Fills an event card and wires its taps; the JSON kept as the tag is what the click handler
     * and a later UpdateHandler 101 refill read.
     */
    void FillEventParam(View child, JSONObject json, boolean mind) {
        child.setTag(json);
        child.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // An owner or admin long click sends message 700 with the card view as obj, but
                // only for MENUITEM entries.
                if (badmin || userid.equals(json.optString("userid"))) {
                    if (json.optString("subcategory").equals("MENUITEM")) {
                        if (mHandler != null) {
                            Message m = new Message();
                            m.what = 700;
                            m.obj = child;
                            mHandler.sendMessage(m);
                            edited = true;
                        }
                    }
                }
                return true;
            }
        });
        child.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject json = (JSONObject) v.getTag();
                // In picker mode, an EVENTITEM tap returns its details. url_link on the result
                // carries the item's url_link2, and a missing start_date or duration comes back as
                // NaN or 0.
                if (click_done && json.optString("subcategory").equals("EVENTITEM")) {
                    Intent intent = getActivity().getIntent();
                    intent.putExtra("event_name", json.optString("event_name"));
                    intent.putExtra("venueid", json.optString("venueid"));
                    intent.putExtra("eventid", json.optString("eventid"));
                    intent.putExtra("speakers", json.optString("speakers"));
                    intent.putExtra("duration", json.optInt("duration"));
                    intent.putExtra("start_date", json.optDouble("start_date"));
                    intent.putExtra("event_desc", json.optString("event_desc"));
                    intent.putExtra("url_link", json.optString("url_link2"));
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                } else if (json.optString("subcategory").equals("EVENTSUB")) {
                    // Opening a group loads its items: menucat becomes the group name and the
                    // level becomes EVENTITEM, after a Clear so the items start from the first
                    // page.
                    if ( orderid.length() > 0 ) {
                        if (!bloading) {
                            menucat = json.optString("name");
                            DirectoryID = menucat;
                            subcategory = "EVENTITEM";
                            menu_catid = "";
                            Button newme = (Button) rootView.findViewById(R.id.new_id);
                            newme.setText("New Event");
                            Clear();
                            bloading = true;
                            TitleView.setVisibility(View.VISIBLE);
                            new getMenuItems().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getActivity());
                        } else {
                            showMsg("Busy");
                        }
                    }  else {
                        showMsg("Can't select now!");
                    }
                } else if (json.optString("subcategory").equals("EVENT")) {
                    if ( orderid.length() > 0 ) {
                        if ( !bloading)
                        {
                            menucat = json.optString("name");
                            DirectoryID = menucat;
                            subcategory = "EVENTITEM";
                            menu_catid = "";
                            Button newme = (Button) rootView.findViewById(R.id.new_id);
                            newme.setText("New Event");
                            Clear();
                            bloading = true;
                            TitleView.setVisibility(View.VISIBLE);
                            new getMenuItems().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getActivity());
                        } else
                        {
                            showMsg("Busy");
                        }
                    } else {
                        showMsg("Can't select now!");
                    }
                } else if (json.optString("subcategory").equals("EVENTITEM")) {
                    // For a plain EVENTITEM tap, only the blocked case gives feedback; an allowed
                    // tap does nothing.
                    if (edit_disabled || lock_change || orderid.length() <= 0 || !order_status.equals("ORDERED") || userid.length() <= 0) {
                        showMsg("Can't select now!");
                    }
                }
            }
        });
        // The share icon is hidden when share is "0", and always hidden for EVENT and EVENTSUB
        // cards.
        ImageView iv = (ImageView) child.findViewById(R.id.share_id);
        if (json.optString("share").equals("0"))
            iv.setVisibility(View.GONE);
        else
            iv.setVisibility(View.VISIBLE);
        if (json.optString("subcategory").equals("EVENT"))
            iv.setVisibility(View.GONE);
        if (json.optString("subcategory").equals("EVENTSUB"))
            iv.setVisibility(View.GONE);
        AQuery aq = new AQuery(child);
        aq.id(R.id.tv_file_desc).text(json.optString("event_name"));
        String desc = json.optString("event_desc");
        // An empty or JSON-null description hides the description line instead of showing "null".
        if (!desc.equals("null") && desc.length() > 0) {
            aq.id(R.id.menu_desc).text(desc);
        } else {
            TextView tv = (TextView) child.findViewById(R.id.menu_desc);
            tv.setVisibility(View.GONE);
        }

        // For example, rating_value 4.256 with total_rating 12 gives "4.26 (12)"; a missing value
        // formats as NaN. The line is hidden below anyway.
        aq.id(R.id.tv_rating_value).text(String.format("%.2f", json.optDouble("rating_value")) + " (" + json.optString("total_rating") + ")");
        RatingBar ratingBar = (RatingBar) child.findViewById(R.id.ratingBar1);
        ratingBar.setVisibility(View.GONE);
        ratingBar.setVisibility(View.GONE);
        TextView tv = (TextView) child.findViewById(R.id.tv_rating_value);
        tv.setVisibility(View.GONE);
        String iurl = json.optString("url_link2");
        if (iurl.length() == 0 || iurl.equals("null"))
            iurl = "https://foursquare.com/img/categories/building/default_88.png";
        // Only item cards show the duration label, for example "45 minute(s)", and the speakers.
        if (json.optString("subcategory").equals("EVENTITEM")) {
            aq.id(R.id.tv_menu_category).text(json.optString("duration") + " minute(s)");
            aq.id(R.id.tv_sub_category).text(json.optString("speakers"));
        }
        aq.id(R.id.mosque_image).progress(null).image(iurl, true, true, 200, 0, null, 0, 1.0f);
        LinearLayout vl = (LinearLayout) child.findViewById(R.id.layoutday);
        LinearLayout.LayoutParams cfgb = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        vl.setLayoutParams(cfgb);
    }

    /**
     * Fills a menu card and wires its taps. mind false hides the rating, as for header rows and
     * card slots not used as items.
     */
    void FillParam(View child, JSONObject json, boolean mind) {
        child.setTag(json);
        child.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // An owner or admin long click on a MENUITEM sends message 700 carrying this view,
                // so the host can edit it and later ask UpdateHandler (101) to refill it.
                if (badmin || userid.equals(json.optString("userid"))) {
                    if (json.optString("subcategory").equals("MENUITEM")) {
                        if (mHandler != null) {
                            Message m = new Message();
                            m.what = 700;
                            m.obj = child;
                            mHandler.sendMessage(m);
                            edited = true;
                        }
                    }
                }
                return true;
            }
        });
        child.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject json = (JSONObject) v.getTag();
                if (click_done && json.optString("subcategory").equals("EVENTITEM")) {
                    Intent intent = getActivity().getIntent();
                    intent.putExtra("event_name", json.optString("event_name"));
                    intent.putExtra("venueid", json.optString("venueid"));
                    intent.putExtra("eventid", json.optString("eventid"));
                    intent.putExtra("speakers", json.optString("speakers"));
                    intent.putExtra("duration", json.optInt("duration"));
                    intent.putExtra("start_date", json.optDouble("start_date"));
                    intent.putExtra("event_desc", json.optString("event_desc"));
                    intent.putExtra("url_link", json.optString("url_link2"));
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                } else if (click_done && json.optString("subcategory").equals("MENUITEM")) {
                    Intent intent = getActivity().getIntent();
                    intent.putExtra("name", json.optString("name"));
                    intent.putExtra("venueid", json.optString("venueid"));
                    intent.putExtra("menuid", json.optString("menuid"));
                    intent.putExtra("total_rating", json.optInt("total_rating"));
                    intent.putExtra("rating_value", json.optDouble("rating_value"));
                    intent.putExtra("menu_desc", json.optString("menu_desc"));
                    intent.putExtra("url_link", json.optString("url_link2"));
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                } else if (json.optString("subcategory").equals("MENUSUB")) {
                    // MENUSUB and MENU taps both open the group: menucat becomes the tapped name
                    // and the level becomes MENUITEM, reloading from the first page.
                    if ( orderid.length() > 0) {
                        if (!bloading) {
                            menucat = json.optString("name");
                            DirectoryID = menucat;
                            subcategory = "MENUITEM";
                            menu_catid = "";
                            Button newme = (Button) rootView.findViewById(R.id.new_id);
                            newme.setText("New Menu");
                            Clear();
                            bloading = true;
                            TitleView.setVisibility(View.VISIBLE);
                            new getMenuItems().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getActivity());
                        } else {
                            showMsg("Busy");
                        }
                    } else {
                        showMsg("Can't select now!");
                    }
                } else if (json.optString("subcategory").equals("MENU")) {
                    if ( orderid.length() > 0) {
                        if (!bloading) {
                            menucat = json.optString("name");
                            DirectoryID = menucat;
                            subcategory = "MENUITEM";
                            menu_catid = "";
                            Button newme = (Button) rootView.findViewById(R.id.new_id);
                            newme.setText("New Menu");
                            Clear();
                            bloading = true;
                            TitleView.setVisibility(View.VISIBLE);
                            new getMenuItems().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getActivity());
                        } else {
                            showMsg("Busy");
                        }
                    } else {
                        showMsg("Can't select now!");
                    }
                } else if (json.optString("subcategory").equals("MENUITEM")) {
                    // A MENUITEM joins the order only when editing is allowed, an order id and
                    // user id exist, and the order status is "ORDERED".
                    if (edit_disabled || lock_change || orderid.length() <= 0 || !order_status.equals("ORDERED") || userid.length() <= 0) {
                        showMsg("Can't select now!");
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage("Quantity:");
                        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
                        // The dialog view is kept in a field with the item as its tag, because
                        // dialogClickListener reads both; opening another dialog replaces them.
                        Quatity = inflater.inflate(R.layout.quantity, null);
                        Quatity.setTag(json);
                        NumberPicker numberPicker = (NumberPicker) Quatity.findViewById(R.id.numberPicker1);
                        numberPicker.setMinValue(1);
                        numberPicker.setMaxValue(30);
                        // A missing def_quantity is NaN, and casting NaN to int gives 0.
                        numberPicker.setValue((int) json.optDouble("def_quantity"));
                        EditText ed = (EditText) Quatity.findViewById(R.id.id_tableid);
                        ed.setText(tableid);
                        builder.setView(Quatity);
                        // This second setMessage replaces "Quantity:", so the dialog shows "Select
                        // this?" above the picker.
                        builder.setMessage("Select this?").setPositiveButton("Yes", dialogClickListener)
                                .setNegativeButton("No", dialogClickListener).show();
                    }
                }
            }
        });
        ImageView iv = (ImageView) child.findViewById(R.id.share_id);
        if (json.optString("share").equals("0"))
            iv.setVisibility(View.GONE);
        else
            iv.setVisibility(View.VISIBLE);
        // The share icon is hidden when share is "0", and always for MENU and MENUSUB cards.
        if (json.optString("subcategory").equals("MENU"))
            iv.setVisibility(View.GONE);
        if (json.optString("subcategory").equals("MENUSUB"))
            iv.setVisibility(View.GONE);
        AQuery aq = new AQuery(child);
        aq.id(R.id.tv_file_desc).text(json.optString("name"));
        String desc = json.optString("menu_desc");
        if (!desc.equals("null") && desc.length() > 0) {
            aq.id(R.id.menu_desc).text(desc);
        } else {
            TextView tv = (TextView) child.findViewById(R.id.menu_desc);
            tv.setVisibility(View.GONE);
        }

        // For example, rating_value 3.5 with total_rating 8 gives "3.50 (8)"; the rating bar shows
        // the same value.
        aq.id(R.id.tv_rating_value).text(String.format("%.2f", json.optDouble("rating_value")) + " (" + json.optString("total_rating") + ")");
        double f = json.optDouble("rating_value");
        RatingBar ratingBar = (RatingBar) child.findViewById(R.id.ratingBar1);
        ratingBar.setRating((float) f);
        // Group and header cards never show a rating.
        if (!mind || json.optString("subcategory").equals("MENU") || json.optString("subcategory").equals("MENUSUB")) {
            ratingBar.setVisibility(View.GONE);
            TextView tv = (TextView) child.findViewById(R.id.tv_rating_value);
            tv.setVisibility(View.GONE);
        }
        String iurl = json.optString("url_link2");
        if (iurl.length() == 0 || iurl.equals("null"))
            iurl = "https://foursquare.com/img/categories/building/default_88.png";
        if (json.optString("subcategory").equals("MENUITEM")) {
            aq.id(R.id.tv_menu_category).text(json.optString("menu_category"));
            if ( json.optString("sub_category").length() > 0)
               aq.id(R.id.tv_sub_category).text(json.optString("sub_category"));
            else {
                child.findViewById(R.id.tv_sub_category).setVisibility(View.GONE);
            }
            // With no_decimal_pre the price is rounded and grouped, e.g. 12500.6 shows "12,501";
            // otherwise two decimals, "12500.60". A missing or non-numeric price_unit shows as 0.
            if ( no_decimal_pre)
                aq.id(R.id.tv_unit_price).text(currency + " " + String.format("%,d", Math.round(json.optDouble("price_unit", 0.0))));
            else
              aq.id(R.id.tv_unit_price).text(currency + " " + String.format("%.2f", json.optDouble("price_unit", 0.0)));
            // A JSON-null display name leaves the creator line blank.
            if (json.optString("displayname").equals("null"))
                aq.id(R.id.tv_createby).text("");
            else
              aq.id(R.id.tv_createby).text("Created by:" + json.optString("displayname"));
            // The edit hint appears only on the user's own items, matching the long-click
            // permission for non-admins.
            if (userid.equals(json.optString("userid")))
               aq.id(R.id.tv_info).text("Long click to edit");
        }
        aq.id(R.id.mosque_image).progress(null).image(iurl, true, true, 200, 0, null, 0, 1.0f);
        LinearLayout vl = (LinearLayout) child.findViewById(R.id.layoutday);
        LinearLayout.LayoutParams cfgb = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        vl.setLayoutParams(cfgb);
    }

    /**
     * Content view of the open quantity dialog; its tag holds the chosen item's JSON.
     */
    private View Quatity;

    /**
     * Shared listener for both buttons of the quantity dialog; it reads all its input from
     * Quatity.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener(){
        public void onClick(DialogInterface dialog, int which)
        {
            switch (which)
            {
                case DialogInterface.BUTTON_POSITIVE:
                    // On Yes, it shows the order bar, keeps the table id for the next dialog,
                    // records the take-away flag, and starts addMenuItem with the picked quantity
                    // and notes.
                    ly.setVisibility(View.VISIBLE);
                    EditText ets = (EditText) Quatity.findViewById(R.id.id_tableid);
                    tableid = ets.getText().toString();
                    int val = ((NumberPicker) Quatity.findViewById(R.id.numberPicker1)).getValue();
                    JSONObject json = (JSONObject) Quatity.getTag();
                    CheckBox cb = (CheckBox)Quatity.findViewById(R.id.take_away);
                    if (cb.isChecked())
                        take_away = "1";
                    else
                        take_away = "0";
                    TextView ets2 = (TextView) Quatity.findViewById(R.id.id_notesid);
                    new addMenuItem(json, val, ets2.getText().toString()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getActivity());
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    //No button clicked
                    break;
            }
        }
    };

    /**
     * Shows a long toast centred on the screen, with the default offsets halved.
     */
    private void showMsg(String msg) {
        Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
        toast.show();
    }

    /**
     * Appends a full-width loading row at the end of rl; it becomes BottomView, which mode 2 keeps
     * last. If adding throws IndexOutOfBoundsException, the list is cleared and the row returned
     * unattached.
     */
    View InsertBottomLayer() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        View child = inflater.inflate(com.bravivex.lib.R.layout.loading, null);
        LinearLayout vl = (LinearLayout) child.findViewById(R.id.layoutday);
        LinearLayout.LayoutParams cfgb = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        vl.setLayoutParams(cfgb);
        try {
            rl.addView(child);
        } catch (java.lang.IndexOutOfBoundsException e) {
            Clear();
        }
        return child;
    }

    /**
     * Builds a UUID from the hash of the ANDROID_ID string for the high bits and fixed constant
     * hashes for the low bits, so one device always yields the same text. The "" + prefix turns a
     * null id into "null".
     */
    public static String getUniqueID(Context context) {
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        final String androidId;
        androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long)"00000".hashCode() << 32) | "XXXXX".hashCode());
        String deviceId = deviceUuid.toString();
        return deviceId;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Treats products named "sdk" or containing "_sdk" or "sdk_" as emulators, for example
     * "sdk_gphone_x86"; a null product counts as not an emulator.
     */
    public static boolean isAndroidEmulator() {
        Log.d("WS", "model=" + Build.MODEL);
        String product = Build.PRODUCT;
        Log.d("WS", "product=" + product);

        boolean isEmulator = false;
        if (product != null) {
            isEmulator = product.equals("sdk") || product.contains("_sdk") || product.contains("sdk_");
        }
        Log.d("WS", "isEmulator=" + isEmulator);
        return isEmulator;
    }

    /**
     * Results go only to df; when df is null they are dropped, and the super method is not called.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (df != null) {
            df.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Handles messages on the fragment's handler: 100 returns a picked entry to the caller, 101
     * refills an edited card.
     */
    class UpdateHandler extends Handler {
        public UpdateHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            // update the UI
            try {
                switch (msg.what) {
                    case 100:
                        Bundle m = msg.getData();
                        // Flags are checked in order: event first, then menu, then venue. A bundle
                        // with none of them set does nothing.
                        if ( m.getBoolean("event",false)) {
                            Intent intent = getActivity().getIntent();
                            intent.putExtra("event_name", m.getString("event_name"));
                            intent.putExtra("venueid", m.getString("venueid"));
                            intent.putExtra("eventid", m.getString("eventid"));
                            getActivity().setResult(Activity.RESULT_OK, intent);
                            getActivity().finish();
                        } else if ( m.getBoolean("menu",false)) {
                            Intent intent = getActivity().getIntent();
                            intent.putExtra("name", m.getString("menu_name"));
                            intent.putExtra("venueid", m.getString("venueid"));
                            intent.putExtra("menuid", m.getString("menuid"));
                            getActivity().setResult(Activity.RESULT_OK, intent);
                            getActivity().finish();
                        } else if ( m.getBoolean("venue",false)) {
                            Intent intent = getActivity().getIntent();
                            intent.putExtra("name",m.getString("name"));
                            intent.putExtra("venueid",m.getString("venueid"));
                            getActivity().setResult(Activity.RESULT_OK, intent);
                            getActivity().finish();
                        }
                        break;
                    case 101 : //reload menu
                        View child = (View) msg.obj;
                        if (child != null) {
                            JSONObject json = (JSONObject) child.getTag();
                            // Refills the card from its tag with the rating shown; the tag must
                            // hold the item's JSON.
                            FillParam(child, json, true);
                        }
                        break;
                }
            } catch (Exception e) {
                Log.e("CBACT", "Message Handler=" + String.valueOf(msg.what) + " err=" + e.getMessage());
            }
        }
    }

    /**
     * Fetches one page for the current level on a pool thread and renders it on the UI thread;
     * callers set bloading before executing it.
     */
    public class getMenuItems extends AsyncTask<Context, Void, JSONArray> {
        getMenuItems() {
        }

        @Override
        protected JSONArray doInBackground(Context... params) {
            String query;
            String fmenucat = menucat;
            // Only menucat and the search text are URL-encoded; if encoding fails, the raw menucat
            // is sent.
            try {
                fmenucat = URLEncoder.encode(menucat, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
            query = nearby_svr + "cafe/get_directory_items.php?userid=" + userid
                    + "&moduleid=" + moduleid + "&venueid=" + venueid + "&subcategory=" + subcategory +  "&distance=" + String.valueOf(distance)
                     + "&lat=" + String.valueOf(lat) +  "&lng=" + String.valueOf(lng)+  "&menu_cat=" + menu_catid
                     +  "&menucat=" + fmenucat +   "&mode=" + String.valueOf(mode) +  "&id=" + String.valueOf(idno) + "&novenue=" + String.valueOf(novenue);
            // Mode 1 sends fidno, the first id of the current page, instead of idno; for example,
            // mode 2 after a page ending at id 57 sends mode=2 and id=57.
            if (mode == 1)
                query = nearby_svr + "cafe/get_directory_items.php?userid=" + userid
                        + "&moduleid=" + moduleid + "&venueid=" + venueid + "&subcategory=" + subcategory +  "&distance=" + String.valueOf(distance)
                        + "&lat=" + String.valueOf(lat) +  "&lng=" + String.valueOf(lng)+  "&menu_cat=" + menu_catid
                        +  "&menucat=" + fmenucat+  "&mode=" + String.valueOf(mode) +  "&id=" + String.valueOf(fidno)+ "&novenue=" + String.valueOf(novenue);
            if ( checkin )
                query += "&checkin=1";
            if ( search_param.length() > 0)
            {
                String fsearch= "";
                try {
                    fsearch = URLEncoder.encode(search_param, "UTF-8");
                } catch (UnsupportedEncodingException e) {

                }
                // A search rebuilds the query from scratch, so checkin=1 appended above is not
                // part of it. search_param is cleared here, making the search one-shot.
                query = nearby_svr + "cafe/get_directory_items.php?userid=" + userid
                        + "&moduleid=" + moduleid + "&venueid=" + venueid + "&subcategory=" + subcategory +  "&distance=" + String.valueOf(distance)
                        + "&lat=" + String.valueOf(lat) +  "&lng=" + String.valueOf(lng)+  "&menu_cat=" + menu_catid
                        +  "&menucat=" + fmenucat+  "&mode=" + String.valueOf(mode) +  "&id=" + String.valueOf(idno)+ "&novenue=" + String.valueOf(novenue) +  "&search=1&param=" + fsearch;
                search_param = "";
            }
            Log.d("WS", query);
            String post_param = "";
            JSONArray jArray = get_post_method(query,post_param);
            return jArray;
        }
        /**
         * POSTs the given body, empty here, to the URL, which carries all parameters in its query
         * string. Only an HTTP 200 body that parses as a JSON array is returned; any other outcome
         * returns null.
         */
        protected JSONArray get_post_method(String query,String post_param)
        {
            HttpURLConnection connection = null;
            StringBuilder response = new StringBuilder();
            JSONArray jsar = null;
            try{

                URL url = new URL(query);
                byte[] postData       = post_param.getBytes();
                int    postDataLength = postData.length;

                connection = (HttpURLConnection) url.openConnection() ;
                connection.setDoOutput( true );
                // Redirects are not followed, so a redirect status is treated as a non-200
                // failure.
                connection.setInstanceFollowRedirects( false );
                connection.setRequestMethod( "POST" );

                connection.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty( "charset", "utf-8");
                connection.setRequestProperty( "Content-Length", Integer.toString( postDataLength ));
                connection.setUseCaches( false );
                DataOutputStream wr = new DataOutputStream( connection.getOutputStream());
                wr.write( postData );

                int responseCode=connection.getResponseCode();
                Log.i("POST", "HTTP Response is : " + connection.getResponseMessage()+": " + responseCode);

                wr.flush();
                wr.close();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in=new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
                    String line = null;
                    while ((line = in.readLine()) != null) {
                        // Lines are joined with newlines before parsing, which JSONArray accepts
                        // as whitespace.
                        response.append(line + "\n");
                        Log.d("WS",line);
                    }
                    in.close();

                    try{
                        Log.d("WS", "f=" + response.toString());
                        jsar = new JSONArray(response.toString());
                    }catch(JSONException e){
                        Log.e("log_tag", "Error parsing data "+e.toString());
                    }
                    System.out.println("" + response.toString());
                }else{
                    System.out.println(connection.getResponseMessage());
                }
            } catch (MalformedURLException error) {
                //Handles an incorrectly entered URL
                error.printStackTrace();
            }
            catch (IOException error) {
                //Handles input and output errors
                error.printStackTrace();
            }
            finally
            {
                if ( connection != null)
                {
                    connection.disconnect();
                }
            }
            return jsar;
        }

        /**
         * A null result renders nothing but still clears bloading and hides the loaders, so the
         * list is never left stuck in a loading state.
         */
        @Override
        protected void onPostExecute(JSONArray json) {
            if (json != null) {
                for (int i = 0; i < json.length(); i++) {
                    try {
                        // A missing subcategory or id throws here, and the element is skipped
                        // without being rendered.
                        if (json.getJSONObject(i).getString("subcategory")
                                .equals("MENU")
                                || json.getJSONObject(i).getString("subcategory").equals("MENUITEM")
                                || json.getJSONObject(i).getString("subcategory").equals("VENUEITEM")) {
                            // idno ends as the id of the last pageable element; for example, ids
                            // 10, 11, 12 in mode 0 give fidno 10 and idno 12, and the next scroll
                            // sends mode 2 with id 12.
                            idno = json.getJSONObject(i).getInt("id");
                            if (mode == 0) {
                                if (i == 0) {
                                    fidno = idno;
                                }
                            }
                            if (mode == 1) {
                                if (i == 0)
                                    fidno = idno;
                            }
                        }
                        InsertNewsLayer(json, i, json.length());
                    } catch (JSONException e) {
                    }
                }
            }
            bloading = false;
            // One bottom loader per Clear cycle; later pages reuse it and insert before it.
            if (BottomView == null)
                BottomView = InsertBottomLayer();
            TitleView.setVisibility(View.GONE);
            BottomView.setVisibility(View.GONE);
        }
    }

    /**
     * Adds the chosen menu item to the order with the quantity, notes and the current table and
     * take-away fields.
     */
    public class addMenuItem extends AsyncTask<Context, Void, JSONArray> {
        JSONObject json;
        /**
         * Stored as a double, so String.valueOf in the request gives, for example, "2.0" for a
         * picked value of 2.
         */
        double quantity;
        String notes;

        addMenuItem(JSONObject j, double q, String n) {
            json = j;
            quantity = q;
            notes = n;
        }

        @Override
        protected JSONArray doInBackground(Context... params) {
            try {
            String query = "";
                String fnotes = "";
                try {
                    fnotes = URLEncoder.encode(notes, "UTF-8");
                } catch (UnsupportedEncodingException e) {

                }
            // Table id and notes are URL-encoded; the ids and take_away are sent as they are.
            query = nearby_svr + "bravivex/addmenu_items.php?cuserid=" + cuserid + "&userid=" + userid + "&venueid=" + venueid + "&orderid=" + orderid
                  + "&menuid=" + json.optString("menuid") + "&quantity=" + String.valueOf(quantity) + "&tableid=" + java.net.URLEncoder.encode(tableid, "UTF-8")
                  + "&take_away=" + take_away + "&notes=" + fnotes;
            Log.d("WS",query);
            Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
            } catch (UnsupportedEncodingException e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONArray json) {
            // A non-empty reply with a handler set takes the server's tableid, hides the order bar
            // again, and tells the host with message 300.
            if (json != null) {
                if (mHandler != null && json.length() > 0) {
                    try {
                        tableid = json.getJSONObject(0).getString("tableid");
                        ly.setVisibility(View.GONE);
                        Message m = new Message();
                        m.what = 300;
                        mHandler.sendMessage(m);
                    } catch (JSONException e) {
                    }
                }
            }
        }
    }
}
