/*
 * Lists directory entries fetched from a server (venues, menus and events) inside a scrolling
 * fragment, and lets the user drill down, pick an entry for the calling activity, or add a menu
 * item to an order. onCreateView reads the arguments, wires the refresh, new, search and listing
 * controls, and may start the first load. Each load resets the container with Clear and runs
 * getMenuItems, whose onPostExecute hands every returned row to InsertNewsLayer, which builds
 * cards through FillParam, FillEventParam or FillVenueItem. Fields such as subcategory, venueid,
 * menucat, mode, idno and fidno form the query state that clicks and scroll paging change before
 * the next fetch, and bloading marks a fetch in flight. Work for the host goes out as Message
 * codes on mHandler, while mUpdateHandler takes messages coming back in.
 */
package bravivex.waktusolat.com;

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
import com.ixremex.lib.CheckinFragment;
import com.ixremex.lib.MenuItemFragment;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields are public and can be set by other code. The ones taken from the arguments are read
 * only while bfirst_loaded is false.
 */
public class MyMenuList extends Fragment {
    /**
     * Sent as the userid query parameter on every fetch and compared with each item's userid to
     * decide who may long-click to edit and who sees the edit hint. An empty value also blocks
     * adding items to an order.
     */
    public String userid="";
    public MenuItemFragment df = null;
    public CheckinFragment df2 = null;

    /**
     * Default server base. onCreateView replaces it with the value from the application helper, so
     * requests built after view creation use that value.
     */
    private String nearby_svr="https://www.cafe-host.example/";

    /**
     * Receives code 101 to refill a card and code 100 to return a choice to the calling activity.
     */
    public UpdateHandler mUpdateHandler = new UpdateHandler();
    /**
     * True from the moment a getMenuItems fetch is started until its onPostExecute runs. LoadNow,
     * LoadMore, scroll paging and the drill-down clicks check it so they do not start a second
     * fetch on top of one in flight.
     */
    public boolean bloading = false;
    /**
     * Marks that the initial load has been started, so LoadNow runs once until the refresh button
     * or onCreateView clears it. While it is true, onCreateView skips re-reading its arguments.
     */
    public boolean bfirst_loaded = false;
    private boolean loadnow = false;
    /**
     * If either lock_change or edit_disabled is true, a MENUITEM or EVENTITEM tap shows "Can't
     * select now!" instead of proceeding.
     */
    public boolean lock_change = false;
    public boolean edit_disabled = false;
    public View TitleView = null;
    /**
     * Insertion counter used by InsertTitle and Clear. InsertTitle resets it to 0 and puts the
     * loading view at that index.
     */
    int horiz_index = 0;

    /**
     * Placement and paging mode, also sent to the server. 0 appends new cards at the end, 1
     * inserts them at index 1 just after the title layer, and 2 inserts them before the last
     * child, which is the bottom loading view when one exists.
     */
    private int mode = 0;
    /**
     * Id of the last MENU, MENUITEM or VENUEITEM row of the latest response, sent as id for the
     * next scroll page. A value of 0 means nothing has been loaded since Clear.
     */
    private int idno = 0;
    /**
     * Id of the first row of a mode 0 or mode 1 response. Mode 1 requests send it as id instead of
     * idno.
     */
    private int fidno = 0;

    public View BottomView = null;
    public  View rootView;
    public String venueid = "";

    int xwidth;
    int yheight;

    /**
     * Vertical container inside the scroll view that holds the title layer, every card row and the
     * bottom loading view.
     */
    private LinearLayout rl;
    /**
     * Index of the last row already drawn as the right half of a twin row, so InsertNewsLayer can
     * skip that row. Clear sets it to -1, which matches no row.
     */
    private int lastindex = -1;

    /**
     * Set when a long click hands a card to the host for editing.
     */
    public boolean edited = false;

    public boolean bOrder = false;

	private String tableid = "";
	
	/**
	 * Listing checkbox, persisted as the LISTING preference. When it is checked, every menu or
	 * event row gets its own line in the alternate layout instead of being paired.
	 */
	private CheckBox chk_listing;
    /**
     * Outgoing handler for codes 300, 500, 600 plus type, and 700. Every sender checks it for null
     * first and sends nothing without it.
     */
    public Handler mHandler = null;
    /**
     * Admin flag from the arguments. It lets a long click hand any MENUITEM card over for editing,
     * not only the user's own.
     */
    public boolean badmin = false;
    
    /**
     * Dialog view for the item being added. Its tag holds that item's JSON, and
     * dialogClickListener reads the picker, table, take-away and notes fields from it.
     */
    private View Quatity;

    /**
     * Sent as menu_cat. LoadNow sets it to "CATEGORY" for a fresh top-level load, and drill-down
     * clicks empty it.
     */
    public String menu_catid = "CATEGORY";
    /**
     * Sent URL-encoded as menucat. It starts as the DirectoryID chosen from the arguments and
     * becomes the name of a MENU, MENUSUB, EVENT or EVENTSUB row when the user opens that row.
     */
    public String menucat="";
    /**
     * A MENU, MENUSUB, EVENT or EVENTSUB row opens only while this is non-empty, and a MENUITEM
     * can be ordered only while it is non-empty. It is also sent as orderid when adding an item.
     */
    public String orderid="DRAFT";
    /**
     * Adding an item is allowed only while this equals "ORDERED".
     */
    public String order_status = "ORDERED";
    
    /**
     * When true, tapping an item returns it to the calling activity through setResult and finishes
     * the activity, instead of drilling down or ordering. For a venue tap checkin must also be
     * set, while a long click on a VENUEITEM or VENUELIST card needs only this flag.
     */
    private boolean click_done = false;
    /**
     * From the arguments. It shows the New button and sets DirectoryID to "MENU".
     */
    private boolean new_menu = false;
    public boolean browse_select = false;

    private String DirectoryID="MENU";
    /**
     * Level currently listed and sent as subcategory. It decides whether scroll paging runs (only
     * MENUITEM and VENUEITEM lists page), what the New button does, and how a header row is drawn
     * in InsertNewsLayer.
     */
    private String subcategory = "VENUE";
    /**
     * Initial subcategory from the arguments, restored by the refresh button.
     */
    public String defsubcat = "";
    public LinearLayout ly;

    /**
     * Set only to "ucafe" here and sent as moduleid.
     */
    private String moduleid="ucafe";

    /**
     * Sent as cuserid when adding an item.
     */
    public String cuserid = "";
	
	/**
	 * Sent as take_away with an added item: "1" when the dialog checkbox was ticked, otherwise
	 * "0".
	 */
	private String take_away = "0";
    /**
     * Sent with every fetch. Both default to 0.0 when the arguments omit them.
     */
    public double lat = 0.0;
    public double lng = 0.0;
    /**
     * Sent as distance on every fetch.
     */
    public double distance = 0.0;

    /**
     * Check-in picking mode from the arguments. It hides refresh, listing and search, adds
     * checkin=1 to fetches and, together with click_done, makes a venue tap return that venue.
     */
    private boolean checkin = false;
    /**
     * Prefix placed, followed by a space, before MENUITEM prices.
     */
    public String currency = "";
    /**
     * When true, MENUITEM prices are rounded to whole units with thousands grouping instead of
     * shown with two decimals.
     */
    public boolean no_decimal_pre = false;

    public boolean order_readonly = false;
    /**
     * Passed through as the novenue query parameter. It defaults to 1 when the argument is absent.
     */
    private int novenue = 1;
    /**
     * One-shot search text. The next getMenuItems fetch adds search=1 and the encoded text, then
     * empties this field so later fetches are plain listings.
     */
    private String search_param = "";

    /**
     * Handles the Yes and No buttons of the quantity dialog built in FillParam. Only Yes acts: it
     * reads the inputs from Quatity and starts addMenuItem for the item stored in its tag.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    //Yes button clicked
                    ly.setVisibility(View.VISIBLE);

                    // The table id is kept in the field so the next dialog starts with it
                    // prefilled, and addMenuItem sends it URL-encoded.
                    EditText edit=(EditText)Quatity.findViewById(R.id.id_tableid);
                    tableid=(String)edit.getText().toString();

                    NumberPicker np=(NumberPicker)Quatity.findViewById(R.id.numberPicker1);
                    // The picker's int is turned into text and then into a Double, so a picked 3
                    // travels as 3.0 and is sent as quantity=3.0.
                    String qv=String.valueOf(np.getValue());
                    JSONObject json_obj = (JSONObject)Quatity.getTag();
                    CheckBox chk=(CheckBox)Quatity.findViewById(R.id.take_away);
                    if (chk.isChecked())
                        take_away = "1";
                    else
                        take_away = "0";
                    TextView tv=(TextView)Quatity.findViewById(R.id.id_notesid);
                    // Runs on the thread pool so it is not queued behind a list fetch. The notes
                    // text is URL-encoded inside the task.
                    new addMenuItem(json_obj,Double.valueOf(qv),tv.getText().toString()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getActivity());

                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    //No button clicked
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // These flags are reset on every view creation. bfirst_loaded is handled separately, so a
        // recreated view keeps the values read from the arguments earlier.
        bloading = false;
        loadnow = false;
        edited = false;

        rootView = inflater.inflate(R.layout.mymenu, container, false);

        // Button row hidden until an item has been submitted from the quantity dialog. addMenuItem
        // hides it again after a non-empty response.
        ly=(LinearLayout)rootView.findViewById(R.id.event_list_buttons0);
        ly.setVisibility(View.GONE);

        // Arguments are read only while no initial load has started, and getArguments() must be
        // non-null here. String arguments that are absent come back null.
        if (!bfirst_loaded){
            loadnow = getArguments().getBoolean("loadnow", false);
            checkin = getArguments().getBoolean("checkin", false);
            venueid = getArguments().getString("venueid");
            moduleid = "ucafe";
            lat = getArguments().getDouble("lat", 0.0);
            lng = getArguments().getDouble("lng", 0.0);
            userid = getArguments().getString("userid");
            bOrder = getArguments().getBoolean("order", false);
            badmin = getArguments().getBoolean("admin", false);
            novenue = getArguments().getInt("novenue", 1);
            subcategory = getArguments().getString("subcategory");
            defsubcat = subcategory;
            click_done = getArguments().getBoolean("click_done", false);
            new_menu = getArguments().getBoolean("new_menu", false);
            // new_event is checked after new_menu, so when both are set DirectoryID ends as
            // "EVENT". menucat then starts with that value.
            if (new_menu)
                DirectoryID = "MENU";
            if (getArguments().getBoolean("new_event", false))
                DirectoryID = "EVENT";
            menucat = DirectoryID;
        }

        nearby_svr = SolatApplication.getHelper(getActivity().getApplicationContext()).get_nearby_svr();

        chk_listing = (CheckBox)rootView.findViewById(R.id.checkBox1);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Restores the saved LISTING choice. The checkbox is hidden in check-in mode, but its
        // value still affects the layout.
        chk_listing.setChecked(sharedPref.getBoolean("LISTING", false));
        if (checkin)
            chk_listing.setVisibility(View.GONE);

        // Forces order mode whatever the order argument said.
        bOrder = true;

        chk_listing.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v) {
        		// Each tap saves the new state at once with commit. Cards already on screen keep
        		// their layout until the next load.
        		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        		SharedPreferences.Editor editor = sharedPref.edit();
        		editor.putBoolean("LISTING", chk_listing.isChecked());
	            editor.commit();
        	}
        });        
        
        Button btn = (Button)rootView.findViewById(R.id.refresh_id);
        if (checkin)
            btn.setVisibility(View.GONE);
        btn.setOnClickListener
                (new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                         // Refresh clears bfirst_loaded only when idle, so that LoadNow can start
                         // again. While a fetch is running, LoadNow does nothing because it still
                         // sees bloading.
                         if (!bloading)
                        	 bfirst_loaded = false;
                        // Returns to the level given in the arguments before reloading.
                        subcategory = defsubcat;
                        LoadNow();
                     }
         });

        btn = (Button)rootView.findViewById(R.id.new_id);
        // The New button shows only when the arguments asked for it. Its label reads "New Menu"
        // once a venue id is known.
        if (!new_menu)
            btn.setVisibility(View.GONE);

        btn.setText("New Venue");

        if (venueid!=null){
            if (venueid.length()>0)
                btn.setText("New Menu");
        }
            
            
        btn.setOnClickListener
                (new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                        // Chooses the host action. With a venue id, or outside the venue levels,
                        // it clears df2 and posts 601 through NewMenuItem(1). At VENUE, VENUELIST
                        // or VENUEITEM without a venue id, it clears df and posts 500 through
                        // NewVenue.
                        if(venueid!=null && venueid.length()>0)
                        {
                            df2 = null;
                            NewMenuItem(1);
                        }
                        else if(subcategory.equals("VENUE") || subcategory.equals("VENUELIST") || subcategory.equals("VENUEITEM"))
                        {
                            df = null;
                            NewVenue();
                        }
                        else
                        {
                            df2 = null;
                            NewMenuItem(1);
                        }
                     }
                });

        btn=(Button)rootView.findViewById(R.id.search_btn);
        // Check-in mode hides the search field and button.
        if (checkin){
            btn.setVisibility(View.GONE);
            EditText edit_search = (EditText)rootView.findViewById(R.id.edit_search);
            edit_search.setVisibility(View.GONE);
        }

        btn.setOnClickListener
        (new View.OnClickListener() {
             @Override
             public void onClick(View v) {

                 // Search starts a fresh listing at the current level. The text is consumed by the
                 // next doInBackground, which adds it to the query and then clears it.
                 EditText edit_search = (EditText)rootView.findViewById(R.id.edit_search);
                 search_param = edit_search.getText().toString();

                 Clear();
                 bloading = true;
                 TitleView.setVisibility(View.VISIBLE);

                 new getMenuItems().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getActivity());
             }
        });

        MyScrollView scrollview = (MyScrollView) rootView.findViewById(R.id.fragment_scroll_id);
        scrollview.setOnScrollViewListener(new MyScrollView.OnScrollViewListener() {
           @Override
           public void onScrollChanged(
                   MyScrollView scrollView, int x, int y, int oldx, int oldy) { 

              // Compares the last child's bottom with the visible bottom edge. With a child
              // spanning 0 to 2000, a view height of 800 and a scrollY of 1200, the difference is
              // 2000 − (800 + 1200 + 0) = 0, and paging starts.
              View view = (View) scrollView.getChildAt(scrollView.getChildCount() - 1);
              int diff = (view.getBottom() - (scrollView.getHeight() + scrollView
                    .getScrollY() + view.getTop()));
              // if diff is zero, then the bottom has been reached
              if (diff == 0) {
                  Log.d("WS", "MyScrollView: Bottom has been reached");
                  // Only MENUITEM and VENUEITEM lists page. With idno still 0 nothing has been
                  // loaded, so mode 0 asks for the first page. Otherwise mode 2 asks for rows
                  // after idno and inserts them above the bottom loading view.
                  if (subcategory.equals("MENUITEM") || subcategory.equals("VENUEITEM")){
                	  if (!bloading){
	                	  bloading = true;

	            		  if (BottomView!=null)
	            			  BottomView.setVisibility(View.VISIBLE);                	  
	                	  if (idno==0)
	                		  mode = 0;
	                	  else
	                		  mode=2;
	                	  new getMenuItems().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getActivity());	                	  
                	  }
                  }
                  else
                	  mode = 0;
              }

              if (scrollView.getScrollY() == 0)
                Log.d("WS", "MyScrollView: top has been reached");
           }
        });
        
        rl = (LinearLayout) rootView.findViewById(R.id.big_frame);

        LayoutInflater inflater2 =  (LayoutInflater) getActivity().getSystemService
            (Context.LAYOUT_INFLATER_SERVICE);
        // The first child of rl is a layerui view holding the title loading indicator returned by
        // InsertTitle, shown while a fetch runs.
        View view = inflater2.inflate(R.layout.layerui, null);
        
        xwidth = getWidth(getActivity());
		yheight = 730;

        TitleView = InsertTitle(view);

        rl.addView(view);

        yheight = 330;

        // Cleared before the optional automatic load so that LoadNow can run. When loadnow is set,
        // LoadNow immediately sets it true again.
        if (bfirst_loaded)
            bfirst_loaded = false;

        if (loadnow){
            LoadNow();
        }
        
        return rootView;
    }

    /**
     * Asks the host to create an item by posting code 600 plus type, so NewMenuItem(1) posts 601.
     * Nothing happens while mHandler is null.
     */
    public void NewMenuItem(int type){
        if (mHandler!=null){
            Message msg = new Message();
            msg.what = 600+type;
            mHandler.sendMessage(msg);
        }        
    }

    /**
     * Asks the host to create a venue by posting code 500 when mHandler is set.
     */
    public void NewVenue(){
    	if (mHandler!=null){
            Message msg = new Message();
            msg.what = 500;
            mHandler.sendMessage(msg);
        }
    }
    
    /**
     * Empties the card container, puts a fresh title layer back at index 0 and resets paging
     * state: mode 0, idno and fidno 0, lastindex -1. BottomView is dropped, so the next
     * onPostExecute appends a new bottom loading view after the new cards.
     */
    public void Clear(){
    	rl.removeAllViews();

        LayoutInflater inflater2 = (LayoutInflater) getActivity().getSystemService
            (Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater2.inflate(R.layout.layerui, null);
        
        xwidth = getWidth(getActivity());
		yheight = 730;

        TitleView = InsertTitle(view);

        mode = 0;
        fidno = 0;
        idno = 0;
        horiz_index = 0;
        lastindex = -1;
        rl.addView(view, horiz_index++);

        BottomView = null;
    }
    
    /**
     * Inflates the loading view into the layer_id container of the given layer view and returns
     * it, so callers can show or hide it through TitleView. The caller must add the layer view to
     * rl.
     */
    View InsertTitle(View view2){
        
        horiz_index = 0;
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(com.bravivex.lib.R.layout.loading, null);
        
        LinearLayout layer = (LinearLayout) view2.findViewById(R.id.layer_id);

        LinearLayout day = (LinearLayout) view.findViewById(R.id.layoutday);
        day.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layer.addView(view, horiz_index++);
        
        return view;
    }
    
    /**
     * Starts a fetch with the current mode when idle. Only mode 0 clears the list first; modes 1
     * and 2 keep the cards already shown.
     */
    public void LoadMore(){
    	if (!bloading){
	    	bloading = true;
	    	TitleView.setVisibility(View.VISIBLE);
	    	if (mode==0)
	    		Clear();
	    	new getMenuItems().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getActivity());
    	}
    }
    
    /**
     * Does nothing before onCreateView has created TitleView. Otherwise it starts the top-level
     * load once, resetting menu_catid to "CATEGORY" and clearing the list.
     */
    public void LoadNow(){
    	if (TitleView!=null){
        	if (!bfirst_loaded && !bloading){
                bfirst_loaded = true;
                menu_catid = "CATEGORY";
        		Clear();
        		TitleView.setVisibility(View.VISIBLE);
	    		bloading = true;
	    		new getMenuItems().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getActivity());
        	}
    	}
    }

    /**
     * Returns the default display's width in pixels.
     */
    public static int getWidth(Context mContext){
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // ignore orientation/keyboard change
        super.onConfigurationChanged(newConfig);
        // Both orientations end here after the superclass call, and no layout is rebuilt.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
            return;
    }
    
    /**
     * Adds a two-slot row, whose halves are filled by getFirstView and getSecondView or their
     * event versions, at the place chosen by mode. In mode 2, when rl has two or fewer children,
     * the row is returned without being attached.
     */
    View InsertTwinLayer(){
    	LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View view3 = inflater.inflate(R.layout.horiz_grid, null);
        if (mode==2)
        {
        	if (rl.getChildCount()>2)
        		rl.addView(view3, rl.getChildCount()-1);
        }
        else
        if (mode==1)
        	rl.addView(view3, 1);
        else
        	rl.addView(view3);
        return view3;
    }

    /**
     * Adds a single-item row using menu_grid, or menu_grid2 when alt is true, placed by mode in
     * the same way as InsertTwinLayer.
     */
    View InsertOneLayer(boolean alt){
    	LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View view3;

        if (!alt)
            view3 = inflater.inflate(R.layout.menu_grid, null);
        else
            view3 = inflater.inflate(R.layout.menu_grid2, null);

        if (mode==2)
        {
        	if (rl.getChildCount()>2)
        		rl.addView(view3,rl.getChildCount()-1);
        }
        else
        if (mode==1)
        	rl.addView(view3,1);
        else
        	rl.addView(view3);
        return view3;
    }
       
    /**
     * Fills the left slot (menu_arrange1) of a twin row with a menu_grid card and returns that
     * card.
     */
    View getFirstView(View view3){
    	LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
    	View view2 = inflater.inflate(R.layout.menu_grid, null);
    	LinearLayout layerview = (LinearLayout) view3.findViewById(R.id.menu_arrange1);
        layerview.addView(view2);
        return view2;
    }

    /**
     * Fills the right slot (menu_arrange2) of a twin row with a menu_grid card and returns that
     * card.
     */
    View getSecondView(View view3){
    	LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
    	View view2 = inflater.inflate(R.layout.menu_grid, null);
    	LinearLayout layerview = (LinearLayout) view3.findViewById(R.id.menu_arrange2);
        layerview.addView(view2);
        return view2;
    }

    /**
     * Builds one venue card and appends it at the end of rl whatever the mode. A
     * NullPointerException anywhere while building it leaves the card out.
     */
    void FillVenueItem(JSONObject json_obj){
    	LayoutInflater inflater2 = null;
    	try {
    		
	    	inflater2 = (LayoutInflater) getActivity().getSystemService
		            (Context.LAYOUT_INFLATER_SERVICE);
	
	        View viewmenu = inflater2.inflate(R.layout.mycafe_grid4, null);
	        viewmenu.setTag(json_obj);
	
	        // A long click on a VENUEITEM or VENUELIST card returns its name, venueid and url_link
	        // to the calling activity when click_done is set. The handler returns true, so the
	        // long click is consumed in every case.
	        viewmenu.setOnLongClickListener(new View.OnLongClickListener() {
	
	                @Override
	                public boolean onLongClick(View v) {
	                    JSONObject json_obj = (JSONObject)v.getTag();

                        if (json_obj.optString("subcategory").equals("VENUEITEM") || json_obj.optString("subcategory").equals("VENUELIST")){
                            if (click_done){
                                Intent conData = getActivity().getIntent();
                                conData.putExtra("name", json_obj.optString("name"));
                                conData.putExtra("venueid", json_obj.optString("venueid"));
                                conData.putExtra("url_link", json_obj.optString("url_link"));
                                getActivity().setResult(Activity.RESULT_OK, conData);
                                getActivity().finish();
                            }
                        }

	                    return true;
	                }
	            });
	        viewmenu.setOnClickListener(new View.OnClickListener() {
	
	                @Override
	                public void onClick(View v) {	                    
	                	JSONObject json_obj = (JSONObject)v.getTag();
	                	
	                	// In check-in picking mode a tap returns the venue. Otherwise, when idle,
	                	// it moves one level down (VENUE to VENUELIST, VENUELIST to VENUEITEM,
	                	// VENUEITEM to MENU), makes this card's venueid current and reloads. Any
	                	// other subcategory keeps the level but still reloads with the new
	                	// venueid.
	                	if (click_done && checkin){
	                		Intent conData = getActivity().getIntent();
	                        conData.putExtra("name", json_obj.optString("name"));
	                        conData.putExtra("venueid", json_obj.optString("venueid"));
	                        conData.putExtra("url_link", json_obj.optString("url_link"));
	                        getActivity().setResult(Activity.RESULT_OK, conData);
	                        getActivity().finish();
	                    }
	                	else
	                	if (!bloading){
	                		DirectoryID = menucat;

	    	                if (json_obj.optString("subcategory").equals("VENUE"))
	                			subcategory = "VENUELIST";
	                    	else
	                		if (json_obj.optString("subcategory").equals("VENUELIST"))
	                			subcategory = "VENUEITEM";
	                		else
	                		if (json_obj.optString("subcategory").equals("VENUEITEM"))
	                			subcategory = "MENU";
	
		                    // menu_catid is emptied for drilled-down fetches; only LoadNow puts
		                    // "CATEGORY" back.
		                    menu_catid = "";
	            			Button bt=(Button)rootView.findViewById(R.id.new_id);
	            			bt.setText("New Venue");
	            			venueid = json_obj.optString("venueid");
                            Clear();
			                bloading = true;
			                TitleView.setVisibility(View.VISIBLE);	                        
	
			                new getMenuItems().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getActivity());
	                	}else						
	                		showMsg("Busy");
	            }
	        });
	        
	        String venue_link = json_obj.optString("url_link");
	
	        // An empty or "null" url_link falls back to a default icon.
	        if (venue_link.length()==0 || venue_link.equals("null"))
	        	venue_link = "https://www.cafe-host.example/cafe/images/mycafe512icon.png";

            // Each badge shows only for its matching value: order_flow_ready "1" for the first,
            // and the data_source compared here for the second. Any other value hides it.
            String layer = json_obj.optString("order_flow_ready");
            ImageView imgview = (ImageView)viewmenu.findViewById(R.id.flow_control);
            if (!layer.equals("1"))
                imgview.setVisibility(View.GONE);

            layer = json_obj.optString("data_source");
            imgview = (ImageView)viewmenu.findViewById(R.id.data_source);
            if (!layer.equals("bravivex"))
                imgview.setVisibility(View.GONE);

            AQuery aq = new AQuery(viewmenu);
	        aq.id(R.id.tv_file_desc).text(json_obj.optString("name"));
            String locality=json_obj.optString("locality");
            String formatted_address="";
            // Joins locality and city with a comma, so "Town" and "City" give "Town, City".
            // Without a locality only the city is used, and an empty result hides the location
            // line.
            if (locality.length()>0 && json_obj.optString("city").length()>0)
	                formatted_address = locality+", "+json_obj.optString("city");
	            else
	                formatted_address = json_obj.optString("city");
	        if (formatted_address.length()>0)
	        	aq.id(R.id.tv_location).text(formatted_address);
	        else
	        	viewmenu.findViewById(R.id.tv_location).setVisibility(View.GONE);
	        if (json_obj.optString("venue_desc").length()==0)
	        	viewmenu.findViewById(R.id.tv_desc).setVisibility(View.GONE);
	        else
	        	aq.id(R.id.tv_desc).text(json_obj.optString("venue_desc"));

            // optInt gives 0 for a missing count, so the labels read "Bookmarks (0)" and "Admin
            // (0)".
            int follow = json_obj.optInt("FOLLOW");
            aq.id(R.id.tv_following).text("Bookmarks ("+String.valueOf(follow)+")");

            int admin = json_obj.optInt("ADMIN");
            aq.id(R.id.tv_admin).text("Admin ("+String.valueOf(admin)+")");

	        Float fdistance = Float.valueOf((float) json_obj.optDouble("distance", 0.0));
            String following = "";
            if (json_obj.optString("ahli_type").equals("SUBSCRIBE"))
                following = "Following";

            String distance_desc;
            distance_desc=json_obj.optString("venue_type")+(following.length()>0?"/"+following:"")+"/"+
                    json_obj.optString("public_status");

            // distance arrives in miles, shown in km
	        String sdistance = String.format("%.2f km", new Object[]{Double.valueOf(1.609344D * fdistance.floatValue())});
	        aq.id(R.id.tv_distance).text(sdistance);
	        
	        // AQuery loads the image asynchronously into mosque_image with memory and file caching
	        // and a target width of 200, showing the progress view in the meantime.
	        aq.id(R.id.mosque_image).progress(R.id.progress).image(venue_link, true, true, 200, 0, null, 0, 1.0f);
	    		        
	        rl.addView(viewmenu);
	    		
		} catch (NullPointerException e) {
		}
    }   
    
    /**
     * Switching the field to TYPE_NULL stops taps on it from bringing the keyboard back. The open
     * keyboard is then hidden using the field's window token.
     */
    protected void hideSoftKeyboard(EditText input) {
	    input.setInputType(InputType.TYPE_NULL);
	    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
	      Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }

    /**
     * Event counterpart of InsertOneLayer: uses event_grid, or event_grid2 when alt is true, with
     * the same placement by mode.
     */
    View InsertOneEventLayer(boolean alt){
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View view3;

        if (!alt)
            view3 = inflater.inflate(R.layout.event_grid, null);
        else
            view3 = inflater.inflate(R.layout.event_grid2, null);

        if (mode==2)
        {
            if (rl.getChildCount()>2)
                rl.addView(view3,rl.getChildCount()-1);
        }
        else
        if (mode==1)
            rl.addView(view3,1);
        else
            rl.addView(view3);
        return view3;
    }

    /**
     * Fills the left slot of a twin row with an event_grid card and returns that card.
     */
    View getFirstEventView(View view3){
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View view2 = inflater.inflate(R.layout.event_grid, null);
        LinearLayout layerview = (LinearLayout) view3.findViewById(R.id.menu_arrange1);
        layerview.addView(view2);
        return view2;
    }

    /**
     * Fills the right slot of a twin row with an event_grid card and returns that card.
     */
    View getSecondEventView(View view3){
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View view2 = inflater.inflate(R.layout.event_grid, null);
        LinearLayout layerview = (LinearLayout) view3.findViewById(R.id.menu_arrange2);
        layerview.addView(view2);
        return view2;
    }

    /**
     * Draws row i of a fetched page. VENUEITEM and VENUELIST rows become venue cards. MENU,
     * MENUITEM, EVENT and EVENTITEM rows are paired by index: an even i with a following row makes
     * a twin of i and i+1, an even last row stands alone, and an odd i is skipped when it was
     * already a right half. Five MENUITEM rows with listing off give twin (0,1), skip 1, twin
     * (2,3), skip 3, single 4. Rows with any other subcategory add nothing.
     */
    void InsertNewsLayer(JSONArray json_array, int i, int length){
        try {

            if (json_array.getJSONObject(i).optString("subcategory").equals("VENUEITEM")){
                JSONObject json_obj = json_array.getJSONObject(i);
                FillVenueItem(json_obj);
            }

            if (json_array.getJSONObject(i).optString("subcategory").equals("VENUELIST")){
                JSONObject json_obj = json_array.getJSONObject(i);
                FillVenueItem(json_obj);
            }

            if (json_array.getJSONObject(i).optString("subcategory").equals("EVENT") || json_array.getJSONObject(i).optString("subcategory").equals("EVENTITEM")) {
                // A group header inside an item-level list gets its own full row without ratings
                // and leaves lastindex untouched.
                if (subcategory.equals("EVENTITEM") && json_array.getJSONObject(i).optString("subcategory").equals("EVENT")) {
                    JSONObject json_obj = json_array.getJSONObject(i);
                    View viewmenu = InsertOneEventLayer(chk_listing.isChecked());
                    FillEventParam(viewmenu, json_obj, false);
                    return;
                }

                int odd = (i % 2);

                // Listing mode forces the odd path, so each row gets its own line in the alternate
                // layout.
                if (chk_listing.isChecked())
                    odd = 1;

                if (odd == 0) {
                    if (i + 1 < length) {
                        JSONObject json_obj;
                        View viewmenu2, viewmenu3;
                        View view2 = InsertTwinLayer();

                        json_obj = json_array.getJSONObject(i);
                        viewmenu2 = getFirstEventView(view2);
                        FillEventParam(viewmenu2, json_obj, true);
                        // The partner at i+1 is drawn as a card of the same kind as row i.
                        json_obj = json_array.getJSONObject(i + 1);
                        viewmenu3 = getSecondEventView(view2);
                        FillEventParam(viewmenu3, json_obj, true);
                        lastindex = i + 1;
                    } else {
                        JSONObject json_obj;
                        View viewmenu;
                        viewmenu = InsertOneEventLayer(false);
                        json_obj = json_array.getJSONObject(i);
                        FillEventParam(viewmenu, json_obj, true);
                        lastindex = i;
                    }
                } else {
                    // A lastindex equal to i means this row was already drawn as the right half of
                    // the previous pair.
                    if (lastindex != i) {
                        JSONObject json_obj;
                        View viewmenu;
                        viewmenu = InsertOneEventLayer(chk_listing.isChecked());
                        json_obj = json_array.getJSONObject(i);
                        FillEventParam(viewmenu, json_obj, true);
                    }
                    lastindex = i;
                }
            }

           if (json_array.getJSONObject(i).optString("subcategory").equals("MENU") || json_array.getJSONObject(i).optString("subcategory").equals("MENUITEM")) {
                // A MENU header inside a MENUITEM list gets its own full row without ratings and
                // leaves lastindex untouched.
                if (subcategory.equals("MENUITEM") && json_array.getJSONObject(i).optString("subcategory").equals("MENU")) {
                    JSONObject json_obj = json_array.getJSONObject(i);
                    View viewmenu = InsertOneLayer(chk_listing.isChecked());
                    FillParam(viewmenu, json_obj, false);
                    return;
                }

                int odd = (i % 2);

                // Listing mode forces the odd path, so each row gets its own line in the alternate
                // layout.
                if (chk_listing.isChecked())
                    odd = 1;

                if (odd == 0) {
                    if (i + 1 < length) {
                        JSONObject json_obj;
                        View viewmenu2, viewmenu3;
                        View view2 = InsertTwinLayer();

                        json_obj = json_array.getJSONObject(i);
                        viewmenu2 = getFirstView(view2);
                        FillParam(viewmenu2, json_obj, true);
                        json_obj = json_array.getJSONObject(i + 1);
                        viewmenu3 = getSecondView(view2);
                        FillParam(viewmenu3, json_obj, true);
                        lastindex = i + 1;
                    } else {
                        JSONObject json_obj;
                        View viewmenu;
                        viewmenu = InsertOneLayer(false);
                        json_obj = json_array.getJSONObject(i);
                        FillParam(viewmenu, json_obj, true);
                        lastindex = i;
                    }
                } else {
                    // A lastindex equal to i means this row was already drawn as the right half of
                    // the previous pair.
                    if (lastindex != i) {
                        JSONObject json_obj;
                        View viewmenu;
                        viewmenu = InsertOneLayer(chk_listing.isChecked());
                        json_obj = json_array.getJSONObject(i);
                        FillParam(viewmenu, json_obj, true);
                    }
                    lastindex = i;
                }
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Fills an event card. It stores the row as the view's tag, wires the clicks, then sets title,
     * description and image, and hides the rating views.
     */
    void FillEventParam(View viewmenu, JSONObject json_obj, boolean ratings) {
        viewmenu.setTag(json_obj);

        viewmenu.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                JSONObject json_obj = (JSONObject) v.getTag();

                // A long click hands the card to the host with code 700 only for a MENUITEM row
                // owned by userid, or for any MENUITEM row when badmin is set. It also marks the
                // list as edited.
                if ((badmin || userid.equals(json_obj.optString("userid")))
                        && json_obj.optString("subcategory").equals("MENUITEM")){
                    if (mHandler != null){
                        Message msg = new Message();
                        msg.what = 700;
                        msg.obj = (View) viewmenu;
                        mHandler.sendMessage(msg);
                        edited = true;
                    }
                }

                return true;
            }
        });

        viewmenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                JSONObject json_obj = (JSONObject) v.getTag();
                // In picking mode an EVENTITEM tap returns the event's fields as result extras,
                // with url_link taken from url_link2, and finishes the activity.
                if (click_done && json_obj.optString("subcategory").equals("EVENTITEM")) {
                    Intent conData = getActivity().getIntent();
                    conData.putExtra("event_name", json_obj.optString("event_name"));
                    conData.putExtra("venueid", json_obj.optString("venueid"));
                    conData.putExtra("eventid", json_obj.optString("eventid"));
                    conData.putExtra("speakers", json_obj.optString("speakers"));
                    conData.putExtra("duration", json_obj.optInt("duration"));
                    conData.putExtra("start_date", json_obj.optDouble("start_date"));
                    conData.putExtra("event_desc", json_obj.optString("event_desc"));
                    conData.putExtra("url_link", json_obj.optString("url_link2"));
                    getActivity().setResult(Activity.RESULT_OK, conData);
                    getActivity().finish();
                    return;
                }

                // EVENTSUB and EVENT rows open an EVENTITEM list named after the row. This needs a
                // non-empty orderid and no fetch in flight; otherwise a toast explains why nothing
                // happened.
                if (json_obj.optString("subcategory").equals("EVENTSUB")) {
                    if (orderid.length()>0){
                        if (!bloading){
                            DirectoryID = menucat;
                            menucat = json_obj.optString("name");
                            DirectoryID = menucat;
                            subcategory = "EVENTITEM";
                            menu_catid = "";

                            Button bt = (Button) rootView.findViewById(R.id.new_id);
                            bt.setText("New Event");

                            Clear();
                            bloading = true;
                            TitleView.setVisibility(View.VISIBLE);

                            new getMenuItems().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getActivity());
                        } else
                            showMsg("Busy");
                    }
                    else
                        showMsg("Can't select now!");
                    return;
                }

                if (json_obj.optString("subcategory").equals("EVENT")) {
                    if (orderid.length()>0){
                        if (!bloading){
                            DirectoryID = menucat;
                            menucat = json_obj.optString("name");
                            DirectoryID = menucat;
                            subcategory = "EVENTITEM";
                            menu_catid = "";

                            Button bt = (Button) rootView.findViewById(R.id.new_id);
                            bt.setText("New Event");

                            Clear();
                            bloading = true;
                            TitleView.setVisibility(View.VISIBLE);

                            new getMenuItems().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getActivity());
                        } else
                            showMsg("Busy");
                    }
                    else
                        showMsg("Can't select now!");

                    return;
                }

                // Outside picking mode an EVENTITEM tap only reports when selection is blocked,
                // and otherwise does nothing.
                if (json_obj.optString("subcategory").equals("EVENTITEM")) {
                    if (edit_disabled || lock_change || orderid.length()<=0 || !order_status.equals("ORDERED") || (userid.length()<=0))
                        showMsg("Can't select now!");
                    return;
                }
            }
        });

        // The share icon follows the share field, where "0" hides it. Group rows (EVENT and
        // EVENTSUB) never show it.
        ImageView photoview = (ImageView)viewmenu.findViewById(R.id.share_id);
        if (json_obj.optString("share").equals("0"))
            photoview.setVisibility(View.GONE);
        else
            photoview.setVisibility(View.VISIBLE);

        if (json_obj.optString("subcategory").equals("EVENT")) {
            photoview.setVisibility(View.GONE);
        }

        if (json_obj.optString("subcategory").equals("EVENTSUB")) {
            photoview.setVisibility(View.GONE);
        }

        AQuery aq = new AQuery(viewmenu);
        aq.id(R.id.tv_file_desc).text(json_obj.optString("event_name"));
        String item_desc = json_obj.optString("event_desc");
        if (!item_desc.equals("null") && item_desc.length()>0)
            aq.id(R.id.menu_desc).text(item_desc);
        else
            viewmenu.findViewById(R.id.menu_desc).setVisibility(View.GONE);

        // Rating text is built as, for example, "4.50 (12)" from rating_value 4.5 and total_rating
        // 12. A missing rating_value formats as "NaN". The text and bar are then hidden on event
        // cards.
        aq.id(R.id.tv_rating_value).text(String.format("%.2f", json_obj.optDouble("rating_value"))+
                " ("+json_obj.optString("total_rating")+")");

        RatingBar rb = (RatingBar)viewmenu.findViewById(R.id.ratingBar1);

        rb.setVisibility(View.GONE);
        rb.setVisibility(View.GONE);
        viewmenu.findViewById(R.id.tv_rating_value).setVisibility(View.GONE);

            // Falls back to a default image when url_link2 is empty or "null".
            String venue_link = json_obj.optString("url_link2");

            if (venue_link.length() == 0 || venue_link.equals("null"))
                venue_link = "https://foursquare.com/img/categories/building/default_88.png";

            if (json_obj.optString("subcategory").equals("EVENTITEM")) {
                // EVENTITEM cards show the duration, for example "45 minute(s)", and the speakers.
                aq.id(R.id.tv_menu_category).text(json_obj.optString("duration")+" minute(s)");
                aq.id(R.id.tv_sub_category).text(json_obj.optString("speakers"));
            }

            aq.id(R.id.mosque_image).progress(null).image(venue_link, true, true, 200, 0, null, 0, 1.0f);

        // The card's layoutday container is stretched to full width with wrap-content height.
        LinearLayout day = (LinearLayout) viewmenu.findViewById(R.id.layoutday);
        day.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Fills a menu card the same way as FillEventParam. It also shows the rating bar for item rows
     * when ratings is true, and for MENUITEM rows adds category, price, author and an edit hint
     * for the owner.
     */
    void FillParam(View viewmenu, JSONObject json_obj, boolean ratings) {
        viewmenu.setTag(json_obj);

        viewmenu.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                JSONObject json_obj = (JSONObject) v.getTag();

                if ((badmin || userid.equals(json_obj.optString("userid")))
                        && json_obj.optString("subcategory").equals("MENUITEM")){
                    if (mHandler != null){
                        Message msg = new Message();
                        msg.what = 700;
                        msg.obj = (View) viewmenu;
                        mHandler.sendMessage(msg);
                        edited = true;
                    }
                }

                return true;
            }
        });

        viewmenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                JSONObject json_obj = (JSONObject) v.getTag();
                // Picking mode returns EVENTITEM or MENUITEM rows to the calling activity, with
                // their fields as extras and url_link taken from url_link2. Other rows go on to
                // the checks below.
                if (click_done && json_obj.optString("subcategory").equals("EVENTITEM")) {
                    Intent conData = getActivity().getIntent();
                    conData.putExtra("event_name", json_obj.optString("event_name"));
                    conData.putExtra("venueid", json_obj.optString("venueid"));
                    conData.putExtra("eventid", json_obj.optString("eventid"));
                    conData.putExtra("speakers", json_obj.optString("speakers"));
                    conData.putExtra("duration", json_obj.optInt("duration"));
                    conData.putExtra("start_date", json_obj.optDouble("start_date"));
                    conData.putExtra("event_desc", json_obj.optString("event_desc"));
                    conData.putExtra("url_link", json_obj.optString("url_link2"));
                    getActivity().setResult(Activity.RESULT_OK, conData);
                    getActivity().finish();
                    return;
                }

                if (click_done && json_obj.optString("subcategory").equals("MENUITEM")) {
                    Intent conData = getActivity().getIntent();
                    conData.putExtra("name", json_obj.optString("name"));
                    conData.putExtra("venueid", json_obj.optString("venueid"));
                    conData.putExtra("menuid", json_obj.optString("menuid"));
                    conData.putExtra("total_rating", json_obj.optInt("total_rating"));
                    conData.putExtra("rating_value", json_obj.optDouble("rating_value"));
                    conData.putExtra("menu_desc", json_obj.optString("menu_desc"));
                    conData.putExtra("url_link", json_obj.optString("url_link2"));
                    getActivity().setResult(Activity.RESULT_OK, conData);
                    getActivity().finish();
                    return;
                }

                // MENUSUB and MENU rows open a MENUITEM list named after the row, relabel the New
                // button and reload. They need a non-empty orderid and an idle fetch.
                if (json_obj.optString("subcategory").equals("MENUSUB")) {
                    if (orderid.length()>0){
                        if (!bloading){
                            DirectoryID = menucat;
                            menucat = json_obj.optString("name");
                            DirectoryID = menucat;
                            subcategory = "MENUITEM";
                            menu_catid = "";

                            Button bt = (Button) rootView.findViewById(R.id.new_id);
                            bt.setText("New Menu");

                            Clear();
                            bloading = true;
                            TitleView.setVisibility(View.VISIBLE);

                            new getMenuItems().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getActivity());
                        } else
                            showMsg("Busy");
                    }
                    else
                        showMsg("Can't select now!");
                    return;
                }

                if (json_obj.optString("subcategory").equals("MENU")) {
                    if (orderid.length()>0){
                        if (!bloading){
                            DirectoryID = menucat;
                            menucat = json_obj.optString("name");
                            DirectoryID = menucat;
                            subcategory = "MENUITEM";
                            menu_catid = "";

                            Button bt = (Button) rootView.findViewById(R.id.new_id);
                            bt.setText("New Menu");

                            Clear();
                            bloading = true;
                            TitleView.setVisibility(View.VISIBLE);

                            new getMenuItems().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getActivity());
                        } else
                            showMsg("Busy");
                    }
                    else
                        showMsg("Can't select now!");

                    return;
                }

                if (json_obj.optString("subcategory").equals("MENUITEM")) {
                    // Ordering needs editing allowed, no lock, a non-empty orderid, order_status
                    // "ORDERED" and a known userid. If any check fails, a toast is shown and no
                    // dialog opens.
                    if (edit_disabled || lock_change || orderid.length()<=0 || !order_status.equals("ORDERED") || (userid.length()<=0))
                        showMsg("Can't select now!");
                    else {
                        // ask for quantity, table and notes before adding the item to the order
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage("Quantity:");
                        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService
                                (Context.LAYOUT_INFLATER_SERVICE);
                        // The inflated view is kept in Quatity, with the row as its tag, because
                        // dialogClickListener reads it when Yes is pressed.
                        Quatity = inflater.inflate(R.layout.quantity, null);
                        Quatity.setTag(json_obj);

                        NumberPicker np = (NumberPicker) Quatity.findViewById(R.id.numberPicker1);
                        // The picker runs from 1 to 30 and starts at def_quantity cut to an int,
                        // so 2.7 gives 2. A missing def_quantity is NaN from optDouble and casts
                        // to 0, which is below the minimum.
                        np.setMinValue(1);
                        np.setMaxValue(30);
                        np.setValue((int) json_obj.optDouble("def_quantity"));

                        EditText edit = (EditText) Quatity.findViewById(R.id.id_tableid);
                        // Prefills the table id entered last time.
                        edit.setText(tableid);

                        builder.setView(Quatity);
                        builder.setMessage("Select this?").setPositiveButton("Yes", dialogClickListener)
                                .setNegativeButton("No", dialogClickListener).show();
                    }
                }
            }
        });

        ImageView photoview = (ImageView)viewmenu.findViewById(R.id.share_id);
        // The share icon is visible unless share is "0". Group rows (MENU and MENUSUB) always hide
        // it.
        if (json_obj.optString("share").equals("0"))
            photoview.setVisibility(View.GONE);
        else
            photoview.setVisibility(View.VISIBLE);

        if (json_obj.optString("subcategory").equals("MENU")) {
            photoview.setVisibility(View.GONE);
        }

        if (json_obj.optString("subcategory").equals("MENUSUB")) {
            photoview.setVisibility(View.GONE);
        }

        AQuery aq = new AQuery(viewmenu);
        aq.id(R.id.tv_file_desc).text(json_obj.optString("name"));
        String item_desc = json_obj.optString("menu_desc");
        if (!item_desc.equals("null") && item_desc.length()>0)
            aq.id(R.id.menu_desc).text(item_desc);
        else
            viewmenu.findViewById(R.id.menu_desc).setVisibility(View.GONE);

        // Rating text reads, for example, "3.75 (8)", and the bar is set to 3.75 stars. Both are
        // hidden for group rows or when ratings is false.
        aq.id(R.id.tv_rating_value).text(String.format("%.2f", json_obj.optDouble("rating_value"))+
                " ("+json_obj.optString("total_rating")+")");
        double drv = json_obj.optDouble("rating_value");
        float stars = (float)drv;
        RatingBar rb = (RatingBar)viewmenu.findViewById(R.id.ratingBar1);
        rb.setRating(stars);

        if (!ratings || json_obj.optString("subcategory").equals("MENU") || json_obj.optString("subcategory").equals("MENUSUB")) {
            rb.setVisibility(View.GONE);
            viewmenu.findViewById(R.id.tv_rating_value).setVisibility(View.GONE);
        }

        String venue_link = json_obj.optString("url_link2");
        if (venue_link.length()==0 || venue_link.equals("null"))
            venue_link = "https://foursquare.com/img/categories/building/default_88.png";

        if (json_obj.optString("subcategory").equals("MENUITEM")) {
            // An empty sub_category hides its line.
            aq.id(R.id.tv_menu_category).text(json_obj.optString("menu_category"));
            if (json_obj.optString("sub_category").length()>0)
                aq.id(R.id.tv_sub_category).text(json_obj.optString("sub_category"));
            else
                viewmenu.findViewById(R.id.tv_sub_category).setVisibility(View.GONE);

            // With no_decimal_pre, a price of 1234.5 is rounded to 1235 and shown after the
            // currency as "1,235" in the default locale. Otherwise it is shown as "1234.50". A
            // missing price_unit counts as 0.
            if (no_decimal_pre)
                aq.id(R.id.tv_unit_price).text(currency+" "+String.format("%,d", Math.round(json_obj.optDouble("price_unit", 0.0))));
            else
                aq.id(R.id.tv_unit_price).text(currency+" "+String.format("%.2f",json_obj.optDouble("price_unit", 0.0)));

            // A displayname that reads "null" leaves the author line empty.
            if (json_obj.optString("displayname").equals("null"))
                aq.id(R.id.tv_createby).text("");
            else
                aq.id(R.id.tv_createby).text("Created by:"+json_obj.optString("displayname"));

            // Only the row's owner sees the edit hint, although the long click also admits badmin.
            if ((userid.equals(json_obj.optString("userid"))))
                aq.id(R.id.tv_info).text("Long click to edit");

        }

        aq.id(R.id.mosque_image).progress(null).image(venue_link, true, true, 200, 0, null, 0, 1.0f);
        LinearLayout day = (LinearLayout) viewmenu.findViewById(R.id.layoutday);
        day.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows a long toast centred on the screen, using half of the toast's default offsets.
     */
    private void showMsg(String s) {
        Context context = getActivity();
        CharSequence text = s;
        int duration = Toast.LENGTH_LONG;

        Toast toast = Toast.makeText(context, text, duration);
        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
        toast.show();
    }

    /**
     * Appends the bottom loading view after the cards; mode 2 paging inserts new rows just before
     * it, as rl's last child. If adding fails with IndexOutOfBoundsException, the list is reset
     * with Clear and the view is returned unattached.
     */
    View InsertBottomLayer(){
    	LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(com.bravivex.lib.R.layout.loading, null);
        LinearLayout day = (LinearLayout) view.findViewById(R.id.layoutday);
        day.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        try {
            rl.addView(view);
        } catch (IndexOutOfBoundsException e) {
        	Clear();
        }
        return view;
    }       
    
    /**
     * Built with the no-argument Handler constructor, so messages are handled on the Looper of the
     * thread that creates the fragment.
     */
    class UpdateHandler extends Handler {

        public UpdateHandler() {
            super();
        }

        @Override
        public void handleMessage(Message msg) {

            try {
                // Code 101 redraws the card passed in msg.obj from the JSON stored in its tag, as
                // a menu card with ratings.
                if (msg.what==101){
                    View viewmenu = (View)msg.obj;
                    if (viewmenu!=null){
                        JSONObject json_obj = (JSONObject)viewmenu.getTag();
                        FillParam(viewmenu, json_obj, true);
                    }
                }

                // Code 100 returns a choice to the calling activity. The event flag is checked
                // first, then menu, then venue; the first true flag decides which extras are set
                // before finishing, and if none is true nothing happens.
                if (msg.what==100){
                    Bundle bundle = msg.getData();
                    boolean b_event = bundle.getBoolean("event", false);
		        	if (b_event){
			        	Intent conData = getActivity().getIntent();
			            conData.putExtra("event_name", bundle.getString("event_name"));
			            conData.putExtra("venueid", bundle.getString("venueid"));
			            conData.putExtra("eventid", bundle.getString("eventid"));
			            getActivity().setResult(Activity.RESULT_OK, conData);
			            getActivity().finish();
		        	}
		        	else {
                        boolean b_menu = bundle.getBoolean("menu", false);
                        if (b_menu){
                            Intent conData = getActivity().getIntent();
                            conData.putExtra("name", bundle.getString("menu_name"));
                            conData.putExtra("venueid", bundle.getString("venueid"));
                            conData.putExtra("menuid", bundle.getString("menuid"));
                            getActivity().setResult(Activity.RESULT_OK, conData);
                            getActivity().finish();
                        }
                        else{
                            boolean b_venue = bundle.getBoolean("venue", false);
                            if (b_venue){
                                Intent conData = getActivity().getIntent();
                                conData.putExtra("name", bundle.getString("name"));
                                conData.putExtra("venueid", bundle.getString("venueid"));
                                getActivity().setResult(Activity.RESULT_OK, conData);
                                getActivity().finish();
                            }
                        }
		        	}
                	
                }
            } catch (Exception e) {
                // Any exception while handling a message is logged with the message code instead
                // of propagating.
                Log.e("CBACT",
                        "Message Handler=" + String.valueOf(msg.what) + " err="
                                + e.getMessage());
            }
        }
    }

    /**
     * URL-encodes the text as UTF-8, so "Main Dishes" becomes "Main+Dishes". If UTF-8 is reported
     * unsupported, the raw text is returned.
     */
    private static String encodeParam(String s){
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /**
     * Reads the stored device id through the application helper's metadata lookup.
     */
    public static String getUniqueID(Context context){

        String venue_id = SolatApplication.getHelper(context).get_meta_data("device","id");
        return venue_id;
    }

    @Override
   public void onResume() {
      super.onResume();  // Always call the superclass method first

   }    
    
   @Override
   public void onPause() {
      super.onPause();  // Always call the superclass method first

   }

    /**
     * Fetches one page of directory rows for the current query state and draws them on the UI
     * thread. Callers set bloading before executing it.
     */
    public class getMenuItems extends AsyncTask<Context, Void, JSONArray> {

        getMenuItems() {
		}
		
		@Override
        protected JSONArray doInBackground(Context... arg0) {
			
			// Query parameters come straight from the fields; only menucat, and the search text
			// below, are URL-encoded. id carries idno, and mode says how onPostExecute places the
			// new rows.
			String svr_name = nearby_svr+"cafe/get_directory_items.php?userid="+userid+"&moduleid="+moduleid+"&venueid="+venueid+
            		"&subcategory="+subcategory+"&distance="+String.valueOf(distance)+
                    "&lat="+String.valueOf(lat)+"&lng="+String.valueOf(lng)+
            		"&menu_cat="+menu_catid+"&menucat="+encodeParam(menucat)+"&mode="+String.valueOf(mode)+"&id="+String.valueOf(idno)+"&novenue="+String.valueOf(novenue);

            // Mode 1 sends fidno, the first id of the previous fresh page, instead of idno.
            if (mode==1){
                svr_name=nearby_svr+"cafe/get_directory_items.php?userid="+userid+"&moduleid="+moduleid+"&venueid="+venueid+
                        "&subcategory="+subcategory+"&distance="+String.valueOf(distance)+
                        "&lat="+String.valueOf(lat)+"&lng="+String.valueOf(lng)+
                        "&menu_cat="+menu_catid+"&menucat="+encodeParam(menucat)+"&mode="+String.valueOf(mode)+"&id="+String.valueOf(fidno)+"&novenue="+String.valueOf(novenue);
            }
            // Check-in listings add checkin=1.
            if (checkin)
                svr_name = svr_name+"&checkin=1";
            // A pending search rebuilds the URL with idno as id whatever the mode, adds search=1
            // and the encoded text, and clears search_param so it is used once.
            if (search_param.length()>0){
                String enc = "";
                try {
                    enc = URLEncoder.encode(search_param, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                svr_name=nearby_svr+"cafe/get_directory_items.php?userid="+userid+"&moduleid="+moduleid+"&venueid="+venueid+
                        "&subcategory="+subcategory+"&distance="+String.valueOf(distance)+
                        "&lat="+String.valueOf(lat)+"&lng="+String.valueOf(lng)+
                        "&menu_cat="+menu_catid+"&menucat="+encodeParam(menucat)+"&mode="+String.valueOf(mode)+"&id="+String.valueOf(idno)+"&novenue="+String.valueOf(novenue)+"&search=1&param="+enc;
                search_param = "";
            }
            Log.d("WS", svr_name);
    		
            // Every parameter is in the URL, so the POST body is empty.
            return get_post_method(svr_name,"");
        }

		/**
		 * POSTs postData to svr_name without following redirects. A 200 response is read line by
		 * line, joined with newlines and parsed as a JSONArray. A non-200 status, a connection
		 * error or unparsable text gives null. The connection is disconnected in finally whenever
		 * it was opened.
		 */
		protected JSONArray get_post_method(String svr_name, String postData) {

			HttpURLConnection conn = null;
			JSONArray returnObj = null;
			
			// Send data
	        try
	        {	
	        	
	            // getBytes uses the platform default charset, and an empty postData gives a
	            // Content-Length of 0.
	            byte[] postDataBytes = postData.getBytes();

		        int postDataLength = postDataBytes.length;	        	
		        URL url = new URL(svr_name);
		        
		        conn= (HttpURLConnection) url.openConnection();
		        
		        conn.setDoOutput(true);
		        conn.setInstanceFollowRedirects( false );
		        conn.setRequestMethod( "POST" );
		        conn.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded");
		        conn.setRequestProperty( "charset", "utf-8");
		        conn.setRequestProperty( "Content-Length", Integer.toString( postDataLength ));

		        conn.setUseCaches( false );
				DataOutputStream osw = new DataOutputStream(conn.getOutputStream ());

				osw.write(postDataBytes);
	        
	    		// getResponseCode sends the request and waits for the status line.
	    		int HttpResult = conn.getResponseCode();

	    		Log.i("POST", "HTTP Response is : "
	    		  + conn.getResponseMessage() + ": " + HttpResult);

		        osw.flush();
		        osw.close();			
	            
	    		if(HttpResult == HttpURLConnection.HTTP_OK){
	                BufferedReader streamReader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
	                StringBuilder responseStrBuilder = new StringBuilder();

	                String inputStr;
	                while ((inputStr = streamReader.readLine()) != null){
	                    responseStrBuilder.append(inputStr+"\n");
		                Log.d("WS",inputStr);
	                }

	                streamReader.close();

	                try{
		                Log.d("WS", "f="+responseStrBuilder.toString());
                        returnObj = new JSONArray(responseStrBuilder.toString());
	                }catch(JSONException e){
			            Log.e("log_tag", "Error parsing data "+e.toString());

	                }
			    
			        System.out.println("" + responseStrBuilder.toString());   
	            }
	    		else{
	    		  System.out.println(conn.getResponseMessage());  
	    		}
	        } catch (MalformedURLException e)
			{
				e.printStackTrace();

			} catch (IOException e)
			{
				e.printStackTrace();
	
			} finally {
				if(conn != null){
					conn.disconnect();
			   }					
			}
			
			return returnObj;
		}        

            @Override
        protected void onPostExecute(JSONArray result) {

                // Runs on the UI thread. Each row is drawn through InsertNewsLayer. MENU, MENUITEM
                // and VENUEITEM rows also update idno, so it ends as the id of the last such row,
                // and row 0 sets fidno in modes 0 and 1. With ids 40, 41 and 42 in mode 0, fidno
                // is 40 and idno is 42, so the next scroll page asks for id=42. A row missing
                // subcategory or id throws and is skipped without a card.
                if (result != null) {
                    for (int n = 0; n < result.length(); n++) {
                        try {
                            if (result.getJSONObject(n).getString("subcategory").equals("MENU") || result.getJSONObject(n).getString("subcategory").equals("MENUITEM")
                                    || result.getJSONObject(n).getString("subcategory").equals("VENUEITEM")) {
                                idno = result.getJSONObject(n).getInt("id");

                                if (mode==0 && n==0)
                                    fidno = idno;
                                if (mode==1 && n==0)
                                    fidno = idno;
                            }

                            InsertNewsLayer(result,n,result.length());
                        } catch (JSONException e) {
                        }
                    }
                }

                // Runs whether or not rows arrived, so loading ends after every fetch. The bottom
                // view is created once per Clear, and both indicators are hidden until the next
                // fetch.
                bloading = false;
                if (BottomView==null)
                	BottomView = InsertBottomLayer();
                TitleView.setVisibility(View.GONE);
        		BottomView.setVisibility(View.GONE);
            }
        }
    
    
    /**
     * Sends one menu item for the current order, with quantity, table, take-away flag and notes.
     * The item, quantity and notes are captured at construction, while tableid and take_away are
     * read from the fragment.
     */
    public class addMenuItem extends AsyncTask <Context, Void, JSONArray> {

        JSONObject json_obj;
        double qv;
        String notes;
        addMenuItem(JSONObject json_obj, double qv, String notes) {
            this.json_obj = json_obj;
            this.qv = qv;
            this.notes = notes;
		}
		
		@Override
        protected JSONArray doInBackground(Context... arg0) {
			
			
			String svr_name = "";

			String enc = "";
            try {
                // Notes and table id are URL-encoded; the other parameters are sent as they are,
                // and qv goes out as a decimal, for example quantity=3.0.
                enc = URLEncoder.encode(notes, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
            try {
                svr_name = nearby_svr+"bravivex/addmenu_items.php?cuserid="+cuserid+"&userid="+userid+"&venueid="+venueid+"&orderid="+orderid+"&menuid="+
                        json_obj.optString("menuid")+"&quantity="+String.valueOf(qv)+"&tableid="+URLEncoder.encode(tableid, "UTF-8")+
                		"&take_away="+take_away+"&notes="+enc;
                Log.d("WS", svr_name);
            } catch (UnsupportedEncodingException e1) {
            	
            }
			// Sets this worker thread's context class loader to the loader of this class.
			Thread.currentThread().setContextClassLoader(getClass().getClassLoader());

			return null;
        }

            @Override
        protected void onPostExecute(JSONArray result) {
                // On a non-empty response, the server's tableid is kept for the next dialog, the
                // button row is hidden again and the host is told with code 300. Nothing happens
                // without mHandler.
                if (result != null){
                	if (mHandler!=null){
                        if (result.length()>0){
			                try {
								tableid = result.getJSONObject(0).getString("tableid");
				            	ly.setVisibility(View.GONE);
				                Message msg = new Message();
				                msg.what = 300;
				                mHandler.sendMessage(msg);
				                
				                
							} catch (JSONException e) {
								
							}
                        }
                    }
                }
            }
        }

    /**
     * Guesses emulator use from Build.PRODUCT: an exact match of "google_sdk", "sdk_x86" or "sdk",
     * or any product containing "_sdk" or "sdk_". For example, "sdk_gphone_x86" matches through
     * "sdk_". Model, product and result are logged.
     */
    public static boolean isAndroidEmulator() {

            Log.d("WS", "model="+Build.MODEL);
            String product =Build.PRODUCT;
            Log.d("WS", "product="+product);
            boolean isEmulator = false;
            if (product != null) {
                if (!isEmulator) {
                    if (product.equals("google_sdk"))
                        isEmulator = true;
                    else
                    if (product.equals("sdk_x86"))
                        isEmulator = true;
                    else
                    if (product.equals("sdk"))
                        isEmulator = true;
                    else
                    if (product.contains("_sdk"))
                        isEmulator = true;
                    else
                    if (product.contains("sdk_"))
                        isEmulator = true;
                }

            }
        Log.d("WS", "isEmulator="+isEmulator);
            return isEmulator;
        }

    /**
     * Passes activity results on to df when it is set; otherwise they are dropped.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (df!=null)
            df.onActivityResult(requestCode, resultCode, data);
	}     
        
}
