/*
 * Shows one order as a scrollable list of item cards under a summary of subtotal, service charge,
 * tax, rounding and total. From it the user can place, change or cancel the order, remove or rate
 * items and edit charge settings. Each action starts an AsyncTask: doInBackground builds and logs
 * a request URL from shared fields such as userid, venueid, orderid, tableid and cuserid, and
 * onPostExecute applies the returned JSONArray on the UI thread. The bloading flag keeps actions
 * to one at a time, and TitleView, a loading card at the top of the list, is shown while a task
 * runs. Item cards are inserted into rl at card_index, each carrying its item JSON as its tag,
 * which the card's button handlers read back; messages to the host's mHandler report new-menu
 * clicks, long-presses and refreshed totals.
 */
package com.ixremex.lib;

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
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.androidquery.AQuery;
import com.bravivex.lib.MyScrollView;
import com.bravivex.lib.OBase64;
import com.bravivex.lib.BravivexApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderList extends Fragment {
	public View rootView;
    static SharedPreferences settings;
    public String userid="";
    /**
     * When set, receives every activity result this fragment gets; see onActivityResult.
     */
    public MenuItemFragment df=null;
    /**
     * Base URL for every request; onCreateView replaces it with the value from the application
     * helper.
     */
    private String nearby_svr="https://www.ordering.example/";
    /**
     * True while a task is running; entry points return or show "Wait..." when it is set, and
     * onPostExecute clears it.
     */
    public boolean bloading=false;
    /**
     * Set by LoadNow so a second call does nothing. While it is set, onCreateView keeps the fields
     * already read from the arguments; it is reset at the end of onCreateView.
     */
    public boolean bfirst_loaded=false;
    private boolean loadnow=false;     
    public View TitleView=null;
    int horiz_index=0;
    /**
     * Equals the number of views in rl and is the index at which the next card is inserted. Clear
     * and onCreateView leave it at 1 after placing the loading layer at index 0.
     */
    int card_index=0;
    public boolean bOrder=false;
    /**
     * Paging mode sent to getorder_items: 1 sends fidno as the id and any other value sends idno;
     * LoadMore only ever picks 0 or 2.
     */
    public int mode=0;
    /**
     * Id of the last item getNews read, sent as the paging position; 0 means start from the
     * beginning.
     */
    private int idno=0;
    private int fidno=0;
    /**
     * From the "confirm" argument: relabels the confirm button and, for non-admins, disables item
     * deletion in FillParams.
     */
    private boolean Confirm=false;
    public String venueid="";
    public String menuid="";
    /**
     * "DRAFT" is the sentinel order id; every order action resets it to this before reloading.
     */
    public String orderid="DRAFT";
    public boolean edited=false;
    
    public String tableid="";
    public String currency="";
    public boolean no_decimal_pre=false;
    public boolean view_only=false;
    public LinearLayout ly=null;
   
    private LinearLayout rl=null;
    public Button cancel_but=null;
    public Button confirm_but=null;
    private Button new_menu=null;
    /**
     * Server-set flag from getNews; while true, delete, long-press editing and all three action
     * buttons are disabled.
     */
    public boolean lock_change=false;
    public boolean order_flow_ready=false;
    public String cuserid="";
    public int total_menu=0;
    /**
     * Supplied by the host; receives 600 from the new-menu button, 701 with a card on long-press,
     * and 702 after totals are refreshed.
     */
    public Handler mHandler=null;
    /**
     * Posting message 100 here clears the list and reloads it.
     */
    public UpdateHandler mUpdateHandler = new UpdateHandler();    
    /**
     * Decides what the confirm button does: DRAFT places the order, PAID and CANCELED are refused,
     * anything else is sent as a change.
     */
    public String order_status="ORDERED";
    public boolean badmin=false;
    /**
     * Percentages shown as e.g. "10.00 % SERVICE CHARGE:"; they are overwritten by every summary
     * the server returns.
     */
    public double service_charge_rate=0.0;
    public double govt_tax_rate=0.0;
    /**
     * Kept as fields because the dialog listeners read the edited values back from these views
     * after the dialog closes.
     */
    private View Charges;
    private View Rating;
    int xwidth;
    int yheight;
    public boolean edit_disabled=false;
    
    
    /**
     * Handles the Setting dialog: the positive button copies the Charges fields into the fragment
     * and sends them with updateOrderSumm, and the negative button does nothing.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        switch (which){
		        case DialogInterface.BUTTON_POSITIVE:
		        	// Double.valueOf throws on an empty or non-numeric field; bad input is
		        	// reported and aborts the save before any rate changes.
		        	EditText edit1=(EditText) Charges.findViewById(R.id.id_service_charge);
		        	double new_service;
		        	double new_tax;
		        	try {
		        		new_service=Double.valueOf(edit1.getText().toString());
		        		edit1=(EditText) Charges.findViewById(R.id.id_govt_tax);
		        		new_tax=Double.valueOf(edit1.getText().toString());
		        	} catch (NumberFormatException e) {
		        		showMsg("Invalid value!");
		        		break;
		        	}
		        	service_charge_rate=new_service;
		        	
		        	govt_tax_rate=new_tax;
		        	
		        	// Currency text and the checkbox are taken as they are; only the two rates are
		        	// validated.
		        	edit1=(EditText) Charges.findViewById(R.id.id_currency);
		        	currency=edit1.getText().toString();
		        	
		        	
		        	CheckBox ck1=(CheckBox) Charges.findViewById(R.id.no_decimal_pre);
		        	
		        	no_decimal_pre=ck1.isChecked();
		        	
        			// The task reads the fields just assigned when it builds its URL, so they must
        			// be set before it starts.
        			updateOrderSumm sol1 = new updateOrderSumm(); 
		    		 
		    		sol1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Context)getActivity());		        	
		            break;

		        case DialogInterface.BUTTON_NEGATIVE:
		            break;

		        default:
		            break;
		        }
		    }
		};	
		
	    /**
	     * Handles the rating dialog. Rating's tag is the card view and that card's tag is its item
	     * JSON, both set by the rate button in FillParams.
	     */
	    DialogInterface.OnClickListener dialogClickListener2 = new DialogInterface.OnClickListener() {
		
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
	        switch (which){
	        case DialogInterface.BUTTON_POSITIVE:
	        	View la=(View) Rating.getTag();
	        	JSONObject json = (JSONObject) la.getTag();	        	
	        	 
	        	RatingBar mRatCtrl = (RatingBar) Rating.findViewById(R.id.ratingBar1);
	        	double rating=mRatCtrl.getRating();
	        	
	        	EditText edit1=(EditText) Rating.findViewById(R.id.id_comment);
	        	String comment=edit1.getText().toString();
	        		        	
	        	
	        	// The card is passed along so onPostExecute can refill that same card from the
	        	// updated JSON.
	        	updateRating sol1 = new updateRating(la,rating,comment); 
	   		 
	    		sol1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Context)getActivity());		        	
	            break;

	        case DialogInterface.BUTTON_NEGATIVE:
	            break;

	        default:
	            break;
	        }
	    }
	}; 	    
		

	    
	    
		/**
		 * Handles only message 100; other codes are ignored. Clear has already reset mode and idno
		 * to 0, so getNews reloads from the start. Exceptions are logged with the message code and
		 * not thrown.
		 */
		class UpdateHandler extends Handler {
		    public void handleMessage(Message msg) {
		        try {
		            switch(msg.what) {
			            case 100:
		                    Clear();
		                    bloading=true;
		                    getNews sol1 = new getNews(); 
		   		 
		            		sol1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Context)getActivity());		 
			            	break;
		            }
		        } catch (Exception e) {
		            Log.e("CBACT", "Message Handler=" + String.valueOf(msg.what) + " err=" + e.getMessage());
		        }
		    }
		}

	
    /**
     * Starts getNews unless a task is running. Mode 2 (page on from idno) is used only when an
     * earlier page left idno non-zero and the list holds more than the loading card; otherwise
     * mode 0 clears the list and loads from the start. Example: idno 57 with card_index 4 gives
     * mode 2 and id=57, while idno 57 with card_index 1 gives mode 0 and idno 0.
     */
    public void LoadMore() {          
        if (!bloading) {
            bloading=true;          
            if (idno==0) mode=0; else mode=2;
            if (card_index<=1) mode=0;
            if (mode==0) {
            	idno=0;	
            	Clear();
            }
            // The loading card stays visible until the task's onPostExecute hides it.
            TitleView.setVisibility(View.VISIBLE);            
            getNews sol1 = new getNews(); 
	 
    		sol1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Context)getActivity());        	
        }
    }    
    

    /**
     * Opens the charges dialog prefilled with the current service charge rate, tax rate, currency
     * and no-decimal flag; dialogClickListener applies whatever is confirmed.
     */
    public void Setting() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	builder.setMessage("Quantity:");

    	
    	LayoutInflater inf = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
    	// A new view is inflated on each call, replacing Charges, so the listener always reads the
    	// dialog that is currently showing.
    	Charges= inf.inflate(R.layout.charges, null);
    	
    	EditText edit1=(EditText) Charges.findViewById(R.id.id_service_charge);
    	edit1.setText(String.valueOf(service_charge_rate));
    	edit1=(EditText) Charges.findViewById(R.id.id_govt_tax);
    	edit1.setText(String.valueOf(govt_tax_rate));
    	edit1=(EditText) Charges.findViewById(R.id.id_currency);
    	edit1.setText(String.valueOf(currency));
    	
    	
    	
    	CheckBox ck1=(CheckBox) Charges.findViewById(R.id.no_decimal_pre);
    	ck1.setChecked(no_decimal_pre);
    	
    	
    	builder.setView(Charges);    	
    	builder.setMessage("Select this?").setPositiveButton("Yes", dialogClickListener)
    	    .setNegativeButton("No", dialogClickListener).show();    	
    	
    }    
    
    
    /**
     * Resets the header to "--" and the total to 0.00, empties rl and puts a fresh loading card at
     * index 0, leaving card_index 1 and mode, idno and fidno 0.
     */
    public void Clear() {
    	// Confirm stays disabled until a later getNews result decides whether it may be used.
    	confirm_but.setEnabled(false);

		TextView tv1=(TextView) rootView.findViewById(R.id.table_id);
		tv1.setText("--");
		TextView tb=(TextView) rootView.findViewById(R.id.total_price);
		tb.setText(String.format("%.2f", 0.0));
		
   	 	rl.removeAllViews();
   	 	// getActivity() is null once the fragment is detached. The NullPointerException is
   	 	// swallowed, leaving rl empty and the counters unchanged.
   	 	try {
	    	LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
	        View v=(View) vi.inflate(R.layout.layerui, null);
	        
	        xwidth=getWidth(getActivity());
        	 yheight=730;
	        TitleView=InsertTitle(v);	    
	        
		 	card_index=0;
		 	mode=0;
		 	idno=0;
		 	fidno=0;
		    // The loading layer sits at index 0, so item cards inserted at card_index always come
		    // after it.
		    rl.addView(v,0);
	        card_index++;  
            // Hidden until a task shows it.
            TitleView.setVisibility(View.GONE); 	         
   	 	} catch (NullPointerException e1) {}        	    	
    }
    
    /**
     * Builds the view and wires the buttons and scroll logging, then starts a load when the
     * "loadnow" argument asks for one.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	
		bloading=false;
		loadnow=false;
		edited=false;
    	rootView = inflater.inflate(R.layout.myorder, container, false);
		// getArguments() must be non-null here; loadnow is read on every view creation, unlike the
		// fields below.
		loadnow= getArguments().getBoolean("loadnow",false);
    	
    	// After a load has run, a recreated view keeps the confirm, admin, venue and user values
    	// the fragment already holds.
    	if (!bfirst_loaded) {
    		Confirm=getArguments().getBoolean("confirm",false);
    		badmin=getArguments().getBoolean("admin",false);
    		venueid= getArguments().getString("venueid");
    		userid= getArguments().getString("userid");
    	}      	
    	
        // Replaces the default base URL with the one the application helper reports.
        nearby_svr=(String) BravivexApplication.getHelper(getActivity().getApplicationContext()).get_nearby_svr();
                  
    	// This button row is hidden and is not shown again by the code below.
    	ly=(LinearLayout) rootView.findViewById(R.id.event_list_buttons0);
    	ly.setVisibility(View.GONE);
        
    	MyScrollView sv=(MyScrollView) rootView.findViewById(R.id.fragment_scroll_id);
      
    	// The listener only logs reaching the top or bottom; it starts no paging.
    	sv.setOnScrollViewListener(new MyScrollView.OnScrollViewListener() {
  
	       @Override
	       public void onScrollChanged(MyScrollView v, int l, int t, int oldl,
	                int oldt) {
	           
	          // We take the last son in the scrollview
	          View view = (View)v.getChildAt(v.getChildCount() - 1);
	          // The bottom is reached when diff is 0. Example: child top 0, bottom 2000, view
	          // height 800, scrollY 1200 gives 2000 - (800 + 1200 + 0) = 0.
	          int diff = (view.getBottom() - (v.getHeight() + v.getScrollY() + view.getTop()));
	     
	          if( diff == 0 ) 
	          {              
	                	 Log.d("WS","MyScrollView: Bottom has been reached");
	          }
	 
	          if( v.getScrollY() == 0 )
	          {              
	               Log.d("WS","MyScrollView: top has been reached");
	         }
		    }        
        });      	  	    	
    	    	
    	
    	new_menu=(Button) rootView.findViewById(R.id.new_menu_id);

        // venueid must be non-null here. With an empty venue the new-menu button starts disabled
        // until getNews enables it.
        if (venueid.length()==0) {
        	new_menu.setEnabled(false);
        }        
    	
    	new_menu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) { 
                // Message 600 tells the host a new menu was requested; without a handler the click
                // does nothing.
                if (mHandler!=null) {
                     Message msg = new Message();
                     msg.what = 600;
                     mHandler.sendMessage(msg);
                 }                    	
            }
    	});    
    	
    	
    	cancel_but=(Button) rootView.findViewById(R.id.cancel_id);
		cancel_but.setEnabled(false);    	
		
		
		confirm_but=(Button) rootView.findViewById(R.id.place_order_id);
		// In confirm mode the button reads "Confirm"; getNews may relabel it later based on order
		// status.
		if (Confirm) confirm_but.setText("Confirm");
		confirm_but.setEnabled(false);
		// Both actions disable confirm and cancel and show the loading card before starting, so
		// repeated taps start nothing more.
		confirm_but.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) { 

            	// Ignored while another task is running.
            	if (bloading) return;

            	// Only a DRAFT order is placed; orderid is not consulted here.
            	if (order_status.equals("DRAFT")) {
	            	bloading=true;
	            	confirm_but.setEnabled(false);
	            	cancel_but.setEnabled(false);
		            TitleView.setVisibility(View.VISIBLE);            	            	
	            	placeOrder sol1 = new placeOrder(); 	            	
	            	 
	        		sol1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Context)getActivity());			    	
            	} else if (order_status.equals("PAID")||order_status.equals("CANCELED")) {
            		// PAID and CANCELED orders cannot be changed, so nothing is sent.
            		showMsg("Not allowed!");
            	} else {            	
	            	// Any other status, such as ORDERED, is sent to changeOrder together with
	            	// order_status.
	            	bloading=true;
	            	confirm_but.setEnabled(false);
	            	cancel_but.setEnabled(false);
		            TitleView.setVisibility(View.VISIBLE);            	            	
	            	changeOrder sol1 = new changeOrder(); 	            	
	            	 
	        		sol1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Context)getActivity());		
            	}
		    	
            }
    	});    	


		// Cancels the current order. Only cancel is disabled here, since confirm was already
		// disabled by Clear or getNews.
		cancel_but.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View paramView) { 

		    	if (bloading) return;

            	bloading=true;
            	cancel_but.setEnabled(false);
	            TitleView.setVisibility(View.VISIBLE);            	            	
            	cancelOrder sol1 = new cancelOrder(); 	            	
            	 
        		sol1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Context)getActivity());			    	
		    	
		    }
		});		
    	
        
        // rl must be found before the loading layer is added to it, and before LoadNow calls
        // Clear.
        rl= (LinearLayout)rootView.findViewById(R.id.big_frame);

                
    	LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        View v=(View) vi.inflate(R.layout.layerui, null);

        
        xwidth=getWidth(getActivity());
    	yheight=730;            
    	
        TitleView=InsertTitle(v);	    
        
        // card_index is 0 on a fresh fragment, so the loading layer lands at the top.
        rl.addView(v,card_index);
        card_index++;         	            
        
        yheight=330;                	   	    	
        // Resetting the flag lets LoadNow below, or a later call from the host, start a load on
        // this new view.
        if (bfirst_loaded) bfirst_loaded=false;
        
        // When loadnow is false, loading waits for the host to call LoadNow or LoadMore.
        if (loadnow) {
        	LoadNow();
        }		
		return rootView;
    }    
 
    
                
    
    /**
     * Inflates the shared loading layout into v's layer_id container at index 0, makes its
     * layoutday row full width, and returns that child; callers keep it as TitleView.
     */
    View InsertTitle(View v) { 

         horiz_index =0;        
         
         LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
         View v_child=(View) vi.inflate(com.bravivex.lib.R.layout.loading, null);
         
         
         LinearLayout ll=(LinearLayout) v.findViewById(R.id.layer_id);         
         ll.addView(v_child,horiz_index);                  
         LinearLayout ll1=(LinearLayout) v_child.findViewById(R.id.layoutday);
         ll1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));  
         horiz_index++;         
         return v_child;    
        
    }
        
    
    
    /**
     * Starts a first full load only when the view exists, no load has run since the view was
     * created and no task is running. It sets bfirst_loaded, so repeated calls do nothing until
     * onCreateView resets it.
     */
    public void LoadNow() {	   	
    	if (TitleView!=null) {
    		if (!bfirst_loaded&&!bloading) {
    			bfirst_loaded=true;
    			
    			Clear();

                TitleView.setVisibility(View.VISIBLE);
                // This uses the status already held, which is the default "ORDERED" before any
                // result has been read.
                if (order_status.equals("PAID")) confirm_but.setVisibility(View.GONE);
                
                            	
                bloading = true;
                getNews sol1 = new getNews();
                sol1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Context)getActivity());	    							                            	        		
    		}
    	}
    }    

	/**
	 * Returns the width of the default display in pixels; callers store it in xwidth.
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
    	 super.onConfigurationChanged(newConfig); 
    	 
    	 if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) 
    		return; 
    	 
    	 if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) 
    		return; 
    } 
    
	/**
	 * Inflates an order_grid card for one item and stores the item JSON as its tag for FillParams
	 * and the card's buttons. The card is inserted at card_index so cards keep arrival order below
	 * the loading layer. If the fragment is detached, the NullPointerException is swallowed and no
	 * card is added.
	 */
	void InsertNewsLayer(JSONObject json) { 	     
	     try {

	    	 
	    	 LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
	         View v=(View) vi.inflate(R.layout.order_grid, null);
	         v.setTag(json);           
	    	 FillParams(v);
	         LinearLayout ll1=(LinearLayout) v.findViewById(R.id.layoutday);
	         ll1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	         rl.addView(v,card_index);
	         card_index++;
	     } catch (NullPointerException e0) {}
	}
	


    /**
     * Binds a card to the JSON in its tag: wires the remove, rate and view buttons and the
     * long-press, then fills the texts, prices, rating and image. updateRating calls it again
     * after replacing the tag, so listeners and texts are set afresh on each call.
     */
    public void FillParams(View ll) {
        try {
        	
        	JSONObject json = (JSONObject) ll.getTag();
        	
        	Button btn_del = (Button) ll.findViewById(R.id.id_remove);
        	Button btn_rate = (Button) ll.findViewById(R.id.id_rate);
        	Button btn_view = (Button) ll.findViewById(R.id.id_view);
        	
   	 		// Read-only lists hide the delete button entirely rather than just disabling it.
   	 		if (view_only) {
    	 		btn_del.setVisibility(View.GONE); 		
    	 	}
        	
        	// Each button's tag is the card itself, so a handler reaches the item JSON as
        	// view.getTag().getTag().
        	btn_del.setTag(ll);        	
        	btn_rate.setTag(ll);
        	btn_view.setTag(ll);
        	
        	
        	// Sends 701 with the card in obj and marks edited, but only when a handler is set and
        	// editing is neither locked nor disabled. The press is consumed either way.
        	ll.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                   
           		 	if (mHandler!=null&&!lock_change&&!edit_disabled) {
           		 		Message msg = new Message();
           		 		msg.what = 701;
           		 		msg.obj=ll;
           		 		mHandler.sendMessage(msg);
           		 		edited=true;
           		 	}
                   return true;
                }
            });      	    		 	
        	
        	
        	// In confirm mode only an admin may delete; this is evaluated again below against the
        	// lock flags.
        	if (Confirm&&!badmin) {
        		btn_del.setEnabled(false);
        	}
        	
        	// Opens a rating dialog prefilled with the item's own rating and decoded comment;
        	// dialogClickListener2 sends the result.
        	btn_rate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) { 
                        	
            	View la=(View) view.getTag();
            	JSONObject json = (JSONObject) la.getTag();
            	
            	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            	builder.setMessage("Rating:");
            	           	
            	
            	LayoutInflater inf = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
            	Rating= inf.inflate(R.layout.myrating, null);
        	 	Rating.setTag(la);
            	// Opening the dialog also stores this item's menuid on the fragment.
            	menuid=json.optString("menuid");
	        	String encodedText=json.optString("comment");
	        	String comment="";
	        	
	        	try {	        		
	        	
	        	 // The stored comment is OBase64 text and is turned into a UTF-8 string for the
	        	 // edit box; an UnsupportedEncodingException aborts without showing a dialog.
	        	 byte[] array = OBase64.decode(encodedText,0);
	        	 comment =new String(array, "UTF-8");
	        	 
	        	} catch (UnsupportedEncodingException e) {
	        	e.printStackTrace();
	        	 return;
	        	}        	
            	
	        	RatingBar mRatCtrl = (RatingBar) Rating.findViewById(R.id.ratingBar1);
	        	// optDouble yields NaN when "myrating" is missing.
	        	mRatCtrl.setRating((float)json.optDouble("myrating"));
	        	EditText edit1=(EditText) Rating.findViewById(R.id.id_comment);
	        	edit1.setText(comment);
	        	
            	builder.setView(Rating);
            	builder.setMessage("Rate this?").setPositiveButton("Yes", dialogClickListener2)
            	    .setNegativeButton("No", dialogClickListener2).show();            	
        		
                                           
            }
        	 
        });               
        	
        	
        	// Opens FoodRating on the item's menu page, passing the plain userid as an extra and
        	// an encoded copy in the URL.
        	btn_view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) { 
            	View la=(View) view.getTag();
            	JSONObject json = (JSONObject) la.getTag();                
                
                String menuid=json.optString("menuid");
               
			  	String encoded_id = "";        
			    try {
			    	// The userid's UTF-8 bytes are OBase64-encoded for the URL; an encoding
			    	// failure abandons the click.
			    	encoded_id= OBase64.encodeToString(userid.getBytes("UTF-8"), 0);
			    } catch (UnsupportedEncodingException e) {
			        e.printStackTrace();
			        return;
			    }        
			   	
			   String url="https://www.ordering.example/mymenu.php?menuid="+menuid+"&userid="+encoded_id+"&mobile=1";            
           		Intent in = new Intent(getActivity(), FoodRating.class);
	   	    	in.putExtra("userid", userid);	   	     
	   	    	in.putExtra("url_link", url);
	   	    	startActivity(in);       		                    
            }
        });         	     		 	

			// Delete is enabled only while neither lock_change nor edit_disabled is set.
			if (!lock_change&&!edit_disabled) {
	    	 	btn_del.setEnabled(true);
		 	} else {
		 		btn_del.setEnabled(false);
		 	}
        	
        	// Disables the tapped button first, then starts removeMenuItem for this card if no
        	// task is running; removeMenuItem removes the card once the result comes back.
        	btn_del.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) { 
                view.setEnabled(false);
            	View la=(View) view.getTag();
            	JSONObject json = (JSONObject) la.getTag();
                if (!bloading) {  	 
	            	bloading=true; 
	            	TitleView.setVisibility(View.VISIBLE);             	
	            	removeMenuItem sol1 = new removeMenuItem(la,json); 	
	               		 
	            	sol1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Context)getActivity());     		   
                } else {
                	showMsg("Wait...");
                }
                
                
            }
        });
        
        // org.json's optString gives the text "null" for a JSON null, so both an empty value and
        // that text fall back to the default image.
        String url_link=json.optString("url_link");
        if (url_link.length()==0||url_link.equals("null")) {
        	url_link="https://foursquare.com/img/categories/building/default_88.png";
        }              	
        AQuery aq = new AQuery(ll);
        
        TextView descView=(TextView) ll.findViewById(R.id.tv_notes);
        
        // Empty notes hide the notes view instead of showing a blank line.
        if (json.optString("notes").length()==0) {
        	if (descView!=null)  descView.setVisibility(View.GONE);
        	
        } else {
            aq.id(R.id.tv_notes).text(json.optString("notes"));
        }
        
        aq.id(R.id.tv_file_desc).text(json.optString("name"));
        // def_quantity is shown exactly as the server sent it.
        aq.id(R.id.tv_def_quantity).text("Quantity:"+json.optString("def_quantity"));
        
	      // Without decimals, amounts are rounded and grouped: price_unit 1234.4 gives "1,234",
	      // and quantity "3" times 2.5 gives 7.5, rounded to "8". With decimals the same line
	      // total reads "7.50".
	      if (no_decimal_pre) {                   	       
	          aq.id(R.id.tv_price_unit).text("Price: "+currency+" "+String.format("%,d", Math.round(json.optDouble("price_unit", 0.0))));		    
		      // def_quantity is parsed from its string form, and price_unit defaults to 0.0 when
		      // missing, so the line total is then 0.
		      aq.id(R.id.tv_unit_price).text(currency+" "+String.format("%,d", Math.round(Double.valueOf(json.optString("def_quantity"))*json.optDouble("price_unit", 0.0))));  	            
	      } else {               
	          aq.id(R.id.tv_price_unit).text("Price: "+currency+" "+String.format("%.2f", json.optDouble("price_unit", 0.0)));           	        
	          aq.id(R.id.tv_unit_price).text(currency+" "+String.format("%.2f", (Double.valueOf(json.optString("def_quantity"))*json.optDouble("price_unit", 0.0))));
	      }          

	        // Example: rating 4.256 with total_rating 12 reads "4.26 (12)".
	        aq.id(R.id.tv_rating_value).text((String.format("%.2f", json.optDouble("rating"))+" ("+json.optString("total_rating")+")"));
	        	
        	double s_rating = json.optDouble("rating");
	        RatingBar mRatCtrl = (RatingBar) ll.findViewById(R.id.ratingBar1);
	        mRatCtrl.setRating((float)s_rating);
        	
	        // Only the value "1" means take away; anything else, including a missing field, shows
	        // "Dine In".
	        if (json.optString("take_away").equals("1")) {
	        	aq.id(R.id.tv_take_away).text("Take Away");
	        } else {
	        	aq.id(R.id.tv_take_away).text("Dine In");        	
	        }          
	        
	        // AQuery loads the image asynchronously into menu_image with memory and file caching
	        // and a progress placeholder.
	        aq.id(R.id.menu_image).progress(null).image(url_link,true,true,200,0,null,-1,Float.MAX_VALUE);	                       
        } catch (NullPointerException e0) {}
    }
    
    /**
     * Shows a long toast centred on screen, with the default offsets halved.
     */
    private void showMsg(String str) {
    	Toast toast =Toast.makeText(getActivity(),str, Toast.LENGTH_LONG);
    	toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
    	toast.show();
    }
    

    /**
     * Appends a loading layout at card_index and returns it; card_index grows by one, as it does
     * for item cards.
     */
    View InsertBottomLayer() {
    	LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        View v=(View) vi.inflate(com.bravivex.lib.R.layout.loading, null);
    	LinearLayout ll1=(LinearLayout) v.findViewById(R.id.layoutday);
    	ll1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    	rl.addView(v,card_index);
        card_index++;         	        
        return v;    
     
    }    
    

    /**
     * Returns the application helper's meta-data value stored under "device" and "id".
     */
    public static String getUniqueID(Context c) {
        return SignageApplication.getHelper(c).get_meta_data("device","id");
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
     * Treats the build as an emulator when Build.PRODUCT is "sdk" or contains "_sdk" or "sdk_".
     * For example, "sdk_gphone" gives true, and a null product gives false.
     */
    public static boolean isAndroidEmulator() {
      String model = Build.MODEL;
      Log.d("WS", "model=" + model);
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
	 * Forwards the result to df without calling super.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) { 
		if (df!=null) df.onActivityResult(requestCode, resultCode, data);
	}
     		
	/**
	 * Submits the draft order. doInBackground logs the placeorder_items URL with orderid fixed to
	 * DRAFT. On a non-empty result, onPostExecute clears the table, currency and total; in every
	 * case it then reloads the order.
	 */
	public class placeOrder extends AsyncTask<Context, Void,  JSONArray>
    {    
        @Override	       
	     	protected JSONArray doInBackground(Context... params)
        {
			Log.d("WS",nearby_svr+"bravivex/placeorder_items.php?userid="+userid+"&venueid="+venueid+"&orderid="+"DRAFT"+"&tableid="+tableid);
		        
			Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
			return null;    	
		}
	
       
       @Override
       protected void onPostExecute(JSONArray json)       
       {
       	
       	   
       	   if(json!=null){	   
                  if (json.length()>0) {                   
                  					 	                 	

                	 tableid="";
                	 currency="";
                     TextView tv1=(TextView) rootView.findViewById(R.id.table_id);     	    
                     tv1.setText("--");
                     
                     TextView tb=(TextView) rootView.findViewById(R.id.total_price);
                     tb.setText(String.format("%.2f", 0.0));                             


                     confirm_but.setEnabled(false);		                     
                  } else {
                  	showMsg("failed!");
                  }
   	   }            		                   
          
          
       	// bloading must be cleared first, because LoadMore returns without loading while it is
       	// set.
       	bloading=false;
       	
       	// Clear resets card_index and idno, so LoadMore picks mode 0 and fetches the whole order
       	// again.
       	Clear();
       	// The reload asks for the draft order.
       	orderid="DRAFT";
       	LoadMore();
       	
        
       // LoadMore has just shown the loading card, so it is hidden again here.
       if (TitleView!=null) TitleView.setVisibility(View.GONE);
	    			  

		 }
      }
	

	/**
	 * Sends the current order_status and orderid to changeorder_items. onPostExecute works like
	 * placeOrder's, except that currency is kept.
	 */
	public class changeOrder extends AsyncTask<Context, Void,  JSONArray>
	    {
	    
	        @Override 	     
		     	protected JSONArray doInBackground(Context... params)
	        {
				Log.d("WS",nearby_svr+"bravivex/changeorder_items.php?userid="+userid+"&venueid="+venueid+"&order_status="+order_status+"&orderid="+orderid+"&tableid="+tableid);
			        
				Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
				return null;    	
			}
		
	       
	       @Override
	       protected void onPostExecute(JSONArray json)       
	       {
	       	
	       	   
	       	   if(json!=null){	   
	                  if (json.length()>0) {                   
	                  						                   	
	                	tableid="";
	                	
	                	TextView tv1=(TextView) rootView.findViewById(R.id.table_id);     	    
	                    tv1.setText("--");
	                    
	                    TextView tb=(TextView) rootView.findViewById(R.id.total_price);
	                    tb.setText(String.format("%.2f", 0.0));                             
	                    
	                    confirm_but.setEnabled(false);		                     
	                  } else {
	                  	showMsg("failed!");
	                  }
	   	   }            		                   
	          
	          
	       	bloading=false;
	       	
	       	Clear();
	       	orderid="DRAFT";
	       	LoadMore();
	       	
	        
	       if (TitleView!=null) 	TitleView.setVisibility(View.GONE);
	    			  

			 }
	      }	    

	/**
	 * Cancels the current order through cancelorder_items. On a non-empty result it zeroes every
	 * summary text and both rates before reloading like placeOrder.
	 */
	public class cancelOrder extends AsyncTask<Context, Void,  JSONArray>
    {    
        @Override	       
	     	protected JSONArray doInBackground(Context... params)
        {
        	Log.d("WS",nearby_svr+"bravivex/cancelorder_items.php?cuserid="+cuserid+"&userid="+userid+"&venueid="+venueid+"&orderid="+orderid+"&tableid="+tableid);
		        
			Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
			return null;    	
		}
	
       
       @Override
       protected void onPostExecute(JSONArray json)       
       {
       	
       	   
       	   if(json!=null){	   
                  if (json.length()>0) {                   
                  					 	                 	
                     tableid="";
                     currency="";
                     TextView tv1=(TextView) rootView.findViewById(R.id.table_id);     	    
                     tv1.setText("--");
                     
                     TextView tb=(TextView) rootView.findViewById(R.id.total_price);
                     tb.setText(String.format("%.2f", 0.0));                             

                     tb=(TextView) rootView.findViewById(R.id.sub_total);
                     tb.setText(String.format("%.2f", 0.0));	                    
                     tb=(TextView) rootView.findViewById(R.id.service_charge);
                     tb.setText(String.format("%.2f", 0.0));	                    
                     tb=(TextView) rootView.findViewById(R.id.govt_tax);
                     tb.setText(String.format("%.2f", 0.0));
                     
                     tb=(TextView) rootView.findViewById(R.id.rounding_value);
                     tb.setText(String.format("%.2f", 0.0));

                     tb=(TextView) rootView.findViewById(R.id.total_price);		                     		                     
                     
                     service_charge_rate=0.0;	                     
                     govt_tax_rate=0.0;
                     
                     confirm_but.setEnabled(false);		                     
                  } else {
                  	showMsg("failed!");
                  }
   	   }            		                   
          
          
       	// Cleared before LoadMore for the same reason as in placeOrder.
       	bloading=false;
       	
       	Clear();
       	orderid="DRAFT";
       	LoadMore();
       	
        
       if (TitleView!=null) TitleView.setVisibility(View.GONE);
	    			  

		 }
      }	
	
    /**
     * Keeps the card and its JSON so onPostExecute removes exactly that view; the request
     * identifies the item by its "id".
     */
    public class removeMenuItem extends AsyncTask<Context, Void,  JSONArray>
    {
        JSONObject json;
        View ll;    
        removeMenuItem(View la, JSONObject j){
        	json=j;
        	ll=la;
        }	    
        @Override
	     	protected JSONArray doInBackground(Context... params)
        {

			Log.d("WS",nearby_svr+"bravivex/removemenu_items.php?cuserid="+cuserid+"&userid="+userid+"&venueid="+venueid+"&orderid="+orderid+"&id="+json.optString("id"));
		        
			Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
			return null;    	
		}
	
       @Override
       protected void onPostExecute(JSONArray json_temp)       
       {
       	
	  	 	// Only a non-empty result changes anything; otherwise the card stays and only bloading
	  	 	// and the loading card are reset.
	  	 	if(json_temp!=null){	   
                 if (json_temp.length()>0) {
	  	 		try{

                   TextView tv1=(TextView) rootView.findViewById(R.id.table_id);     	    
                   
                   TextView tb=(TextView) rootView.findViewById(R.id.sub_total);
                   // Amounts here always use two decimals, whatever no_decimal_pre says, and the
                   // service charge has no currency prefix.
                   tb.setText(currency+" "+String.format("%.2f",json_temp.getJSONObject(0).getDouble("sub_total")));	                    
                   tb=(TextView) rootView.findViewById(R.id.service_charge);
                   tb.setText(String.format("%.2f",json_temp.getJSONObject(0).getDouble("service_charge")));	                    
                   tb=(TextView) rootView.findViewById(R.id.govt_tax);
                   tb.setText(currency+" "+String.format("%.2f",json_temp.getJSONObject(0).getDouble("govt_tax")));
                   tb=(TextView) rootView.findViewById(R.id.rounding_value);
                   tb.setText(currency+" "+String.format("%.2f",json_temp.getJSONObject(0).getDouble("rounding_value")));		                   		                   
                   tb=(TextView) rootView.findViewById(R.id.total_price);
                   tb.setText(currency+" "+String.format("%.2f",json_temp.getJSONObject(0).getDouble("total_amount")));
                   
                   service_charge_rate=json_temp.getJSONObject(0).getDouble("service_charge_rate");	                   
                   govt_tax_rate=json_temp.getJSONObject(0).getDouble("govt_tax_rate");	                   
                   			                   
                   tb=(TextView) rootView.findViewById(R.id.service_charge_desc);
                   // Unlike getNews, these labels put the currency before the rate, e.g. currency
                   // then "10.00 % SERVICE CHARGE:".
                   tb.setText(currency+" "+String.format("%.2f",service_charge_rate)+" % SERVICE CHARGE:");
                   tb=(TextView) rootView.findViewById(R.id.govt_tax_desc);
                   tb.setText(currency+" "+String.format("%.2f",govt_tax_rate)+" % GOVT TAX:");	                   

	  	 		} catch (JSONException e) {}
                   
                   // The card is removed even if reading the summary threw partway through.
                   // card_index-- keeps the index equal to rl's child count, so the next card is
                   // appended at the end.
                   rl.removeView(ll);	               
                   card_index--;                   			                   
              } 
	      }            		                   
       	 
       	bloading=false;
        
       if (TitleView!=null) TitleView.setVisibility(View.GONE);
	    			  

		 }
      }
    
    
	/**
	 * Sends the edited rates and currency for the current order and shows the summary that comes
	 * back. The server's values then replace currency, no_decimal_pre and both rates, so the local
	 * edits last only until then.
	 */
	public class updateOrderSumm extends AsyncTask<Context, Void,  JSONArray>
    {    
        @Override	       
	     	protected JSONArray doInBackground(Context... params)
        {
        	String url=nearby_svr+"bravivex/update_ordersumm.php?cuserid="+cuserid+"&userid="+userid+"&venueid="+venueid+"&orderid="+orderid+"&service_charge="+String.valueOf(service_charge_rate)+"&govt_tax="+String.valueOf(govt_tax_rate)+"&currency="+currency;
  			// no_decimal_pre=1 is appended only when the flag is set; otherwise the parameter is
  			// left out.
  			if (no_decimal_pre)	{
  				url+="&no_decimal_pre=1";
  			}
        	Log.d("WS",url);
 			   
			Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
			return null;    	
		}
	

       @Override
       protected void onPostExecute(JSONArray json)       
       {
   			
       	   if(json!=null){
	            try{
	             if (json.length()>0) {
                // Reading "summ" first also means a result without it throws and skips the whole
                // update.
                Log.d("CAFE",String.valueOf(json.getJSONObject(0).getDouble("summ")));
                TextView tv1=(TextView) rootView.findViewById(R.id.table_id);     	    
                
                tableid=json.getJSONObject(0).getString("tableid");		                     
                currency=json.getJSONObject(0).getString("currency");
                
                // Only "1" turns decimals off; any other value turns them back on.
                if (json.getJSONObject(0).getString("no_decimal_pre").equals("1")) {
                	no_decimal_pre=true;
                } else  no_decimal_pre=false;
                
                tv1.setText(tableid);
                
                TextView tb=(TextView) rootView.findViewById(R.id.sub_total);
                // Example with no_decimal_pre: sub_total 12345.6 shows as "12,346"; without it,
                // "12345.60".
                if (no_decimal_pre) {            	
		               tb.setText(currency+" "+String.format("%,d", Math.round(json.getJSONObject(0).getDouble("sub_total"))));	            	
		        } else {            	
		               tb.setText(currency+" "+String.format("%.2f", json.getJSONObject(0).getDouble("sub_total")));	            	
		        }
                 
                tb=(TextView) rootView.findViewById(R.id.service_charge);
                if (no_decimal_pre) {            	
	                tb.setText(String.format(currency+" %,d",Math.round(json.getJSONObject(0).getDouble("service_charge"))));	            	
		        } else {
		                tb.setText(String.format(currency+" %.2f",json.getJSONObject(0).getDouble("service_charge")));	            	
		        }                
                tb=(TextView) rootView.findViewById(R.id.govt_tax);
                if (no_decimal_pre) {            	
                	tb.setText(currency+" "+String.format("%,d",Math.round(json.getJSONObject(0).getDouble("govt_tax"))));                    	
		        } else {                
		               tb.setText(currency+" "+String.format("%.2f",json.getJSONObject(0).getDouble("govt_tax")));           	
		        }                
                tb=(TextView) rootView.findViewById(R.id.rounding_value);
                if (no_decimal_pre) {            	
                	tb.setText(currency+" "+String.format("%,d",Math.round(json.getJSONObject(0).getDouble("rounding_value"))));	            	
		        } else
		             tb.setText(currency+" "+String.format("%.2f",json.getJSONObject(0).getDouble("rounding_value")));		                   
                
                tb=(TextView) rootView.findViewById(R.id.total_price);
                if (no_decimal_pre) {            	
	                 tb.setText(currency+" "+String.format("%,d",Math.round(json.getJSONObject(0).getDouble("total_amount"))));	            	
		        } else
                 tb.setText(currency+" "+String.format("%.2f",json.getJSONObject(0).getDouble("total_amount")));		                   

                
                service_charge_rate=json.getJSONObject(0).getDouble("service_charge_rate");	                   
                govt_tax_rate=json.getJSONObject(0).getDouble("govt_tax_rate");	                   
                			                   
                tb=(TextView) rootView.findViewById(R.id.service_charge_desc);
                tb.setText(String.format("%.2f",service_charge_rate)+" % SERVICE CHARGE:");
                tb=(TextView) rootView.findViewById(R.id.govt_tax_desc);
                tb.setText(String.format("%.2f",govt_tax_rate)+" % GOVT TAX:");		                   

        		// Message 702 reports to the host that the totals were refreshed.
        		if (mHandler!=null) {
        			Message msg = new Message();
        			msg.what = 702;
        			mHandler.sendMessage(msg);
        		}                     										
             }  
	            }  catch (JSONException e) {}      	 
       	 
 	   bloading=false;
       
       if (TitleView!=null) TitleView.setVisibility(View.GONE); 	 
       }
       	 
		 }
      }
    
    
    
	/**
	 * Loads the order summary and a page of items. Entry 0 of the result sets the header, flags
	 * and totals, and each later entry becomes a card; button states are then set from lock_change
	 * and edit_disabled.
	 */
	public class getNews extends AsyncTask<Context, Void,  JSONArray>
    {
    	/**
    	 * The constructor disables confirm, so it must run on the UI thread after onCreateView has
    	 * set confirm_but.
    	 */
    	public getNews(){
 	       confirm_but.setEnabled(false);
    	}
    
        @Override
	     	protected JSONArray doInBackground(Context... params)
        {
			// The default request pages from idno, the last item id seen (0 for a full load).
			String url=nearby_svr+"bravivex/getorder_items.php?cuserid="+cuserid+"&userid="+userid+"&venueid="+venueid+"&orderid="+orderid+"&mode="+String.valueOf(mode)+"&id="+String.valueOf(idno);
			// Mode 1 pages from fidno instead of idno.
			if (mode==1) {
				url=nearby_svr+"bravivex/getorder_items.php?cuserid="+cuserid+"&userid="+userid+"&venueid="+venueid+"&orderid="+orderid+"&mode="+String.valueOf(mode)+"&id="+String.valueOf(fidno);
			}
	        
			// Read-only lists add readonly=1 to whichever URL was chosen.
			if (view_only) {
				url=url+"&readonly=1";
			}
			Log.d("WS",url);
 				
		Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
		return null;    	
		}
	

       @Override
       protected void onPostExecute(JSONArray json)       
       {
       	
       	   if(json!=null){
		    try{
		        
               if (json.length()>0) {
            	   
              	  TextView tv1=(TextView) rootView.findViewById(R.id.table_id);     	    
                    
                    // getString throws JSONException on any missing header field, which skips the
                    // rest of the header but not the item loop below.
                    tableid=json.getJSONObject(0).getString("tableid");		                     
                    tv1.setText(tableid);

                    // Each flag is true only for the text "1"; any other value clears it, so flags
                    // never carry over from a previous load.
                    if (json.getJSONObject(0).getString("lock_change").equals("1")) {
                    	lock_change=true;
                    } else lock_change=false;
                    
                    if (json.getJSONObject(0).getString("order_flow_ready").equals("1")) {
                    	order_flow_ready=true;
                    } else order_flow_ready=false;

                    
                    total_menu=json.getJSONObject(0).getInt("total_menu");                    

                    if (json.getJSONObject(0).getString("admin").equals("1")) {
                    	badmin=true;
                    } else badmin=false;                    
                    
                    if (json.getJSONObject(0).getString("edit_disabled").equals("1")) {
                    	edit_disabled=true;
                    }  else edit_disabled=false;
                    
                    // A DRAFT status also resets orderid, so later requests address the draft.
                    order_status=json.getJSONObject(0).getString("order_status");
                    if (order_status.equals("DRAFT")) {
                    	orderid="DRAFT";
                    	
                    	// The button is relabelled only when lock_charge_update is "1"; otherwise
                    	// it keeps its current text.
                    	if (json.getJSONObject(0).getString("lock_charge_update").equals("1")) {
                    		confirm_but.setText("Place Order");
                    	}
                    }
                    
                    if (order_status.equals("ORDERED")) {
                    	if (json.getJSONObject(0).getString("lock_charge_update").equals("1")) {
                    		confirm_but.setText("Confirm");
                    	}
                    }
                    
                    
                    tv1=(TextView) rootView.findViewById(R.id.order_status);     	    
                    
                    
                    
                    // The status label shows the status text in brackets, e.g. "TABLE
                    // ID:(ORDERED)".
                    tv1.setText("TABLE ID:"+"("+json.getJSONObject(0).getString("order_status")+")");                    
                  
                    currency=json.getJSONObject(0).getString("currency");
                    
                    // This decides the format of every amount below and of the cards added in the
                    // loop.
                    if (json.getJSONObject(0).getString("no_decimal_pre").equals("1")) {
                    	no_decimal_pre=true;
                    } else no_decimal_pre=false;
                    
                    TextView tb=(TextView) rootView.findViewById(R.id.sub_total);
                    // Example: total_amount 9999.5 gives "10,000" without decimals and "9999.50"
                    // with them.
                    if (no_decimal_pre) {
                    	tb.setText(currency+" "+String.format("%,d", Math.round(json.getJSONObject(0).getDouble("sub_total"))));	                    	
                    } else  tb.setText(currency+" "+String.format("%.2f", json.getJSONObject(0).getDouble("sub_total")));	                    
                     
                    tb=(TextView) rootView.findViewById(R.id.service_charge);
                    if (no_decimal_pre) {
            	
                    	tb.setText(String.format(currency+" %,d",Math.round(json.getJSONObject(0).getDouble("service_charge"))));	                	
                    } else  tb.setText(String.format(currency+" %.2f",json.getJSONObject(0).getDouble("service_charge")));	                
                                        
                    tb=(TextView) rootView.findViewById(R.id.govt_tax);
                    
			        if (no_decimal_pre) {
                	tb.setText(currency+" "+String.format("%,d",Math.round(json.getJSONObject(0).getDouble("govt_tax"))));	                    	
                    } else tb.setText(currency+" "+String.format("%.2f",json.getJSONObject(0).getDouble("govt_tax")));	                   		                    
                    tb=(TextView) rootView.findViewById(R.id.rounding_value);
                    
                    if (no_decimal_pre) {
                    	tb.setText(currency+" "+String.format("%,d",Math.round(json.getJSONObject(0).getDouble("rounding_value"))));		                    	
                    } else    tb.setText(currency+" "+String.format("%.2f",json.getJSONObject(0).getDouble("rounding_value")));		                   
                    
                    tb=(TextView) rootView.findViewById(R.id.total_price);
                    if (no_decimal_pre) {
                    	tb.setText(currency+" "+String.format("%,d",Math.round(json.getJSONObject(0).getDouble("total_amount"))));	                    	
                    } else           tb.setText(currency+" "+String.format("%.2f",json.getJSONObject(0).getDouble("total_amount")));		                   

                    service_charge_rate=json.getJSONObject(0).getDouble("service_charge_rate");	                   
                    govt_tax_rate=json.getJSONObject(0).getDouble("govt_tax_rate");	                   
                    			                   
                    tb=(TextView) rootView.findViewById(R.id.service_charge_desc);
                    tb.setText(String.format("%.2f",service_charge_rate)+" % SERVICE CHARGE:");
                    tb=(TextView) rootView.findViewById(R.id.govt_tax_desc);
                    tb.setText(String.format("%.2f",govt_tax_rate)+" % GOVT TAX:");
                    
                    		// Message 702 is sent only when the header was read in full.
                    		if (mHandler!=null) {
                    			Message msg = new Message();
                    			msg.what = 702;
                    			mHandler.sendMessage(msg);
                    		}                     										
                                		                     		                  		                         	
               }
	     } catch (JSONException e) {}

	    		    // Entry 0 holds the order summary; menu items start at index 1
	    		    for (int c=1; c<json.length(); c++) {
	    		    	try {
	    		    	// idno ends as the last item's id, so the next LoadMore in mode 2
	    		    	// continues after it.
	    		    	idno=json.getJSONObject(c).getInt("id");
	    		    	if ((mode==0)&&(c==0)) {        	    	
	    		    	   fidno=idno;
	    		    	}
	    		    	if ((mode==1)&&(c==0)) {        	    	
	    		    	   fidno=idno;
	    		    	}
	    		    	
	    		    	// Cards are added in the order the server lists them.
	    		    	InsertNewsLayer(json.getJSONObject(c));
	    		    	} catch (JSONException e) {}
	    			}
	    		    
	    		    // Buttons change only when at least one item came back; with none, confirm
	    		    // stays disabled as the constructor left it.
	    		    if (json.length()>1) {
	    		    	
	    		    	// A locked order disables all three actions.
	    		    	if (lock_change) {
	    		    		confirm_but.setEnabled(false);
	    		    		cancel_but.setEnabled(false);
	    		    		new_menu.setEnabled(false);                			
	    		    	} else {
		    		 	   // When editing is disabled, the order can still be confirmed, but it
		    		 	   // cannot be cancelled or extended.
		    		 	   if (edit_disabled) {
		    		 		  confirm_but.setEnabled(true);
		    		    	  cancel_but.setEnabled(false);
		    		    	  new_menu.setEnabled(false);	    		               		    		    		
		    		 	   } else {
			    			  	confirm_but.setEnabled(true);
			    		     	cancel_but.setEnabled(true);
			    		     	new_menu.setEnabled(true);
		    		 	   }
	    		    	}
	    		    }
       }
       
 	  // Cleared even when the result was null, so a failed load does not block later actions.
 	  bloading=false;
        
       if (TitleView!=null) TitleView.setVisibility(View.GONE); 	 

	    		  
       	 
		 }
      }
    
    
	
	/**
	 * Sends a rating and comment for one item and redraws its card from the item JSON that comes
	 * back.
	 */
	public class updateRating extends AsyncTask<Context, Void,  JSONArray>
    {
		double rating;
		View la;
		JSONObject json;
		String comment;
		
		updateRating(View l,double r, String s){
			rating=r;
			la=(View) l;
			// The item JSON is read from the card when the task is created, so later changes to
			// the card's tag do not affect the request.
			json = (JSONObject) la.getTag();
			comment=s;
			
		}
		
        @Override
	    protected JSONArray doInBackground(Context... params) {
        	
        	String encodedText="";
        	try {
        		// The comment is OBase64-encoded from UTF-8 bytes and then URL-encoded so it can
        		// sit in a query parameter; an encoding failure returns null.
        		encodedText= OBase64.encodeToString(comment.getBytes("UTF-8"), 0);
        		encodedText= URLEncoder.encode(encodedText,"UTF-8");
        		
        	} catch (UnsupportedEncodingException e) {
        		e.printStackTrace();
        		return null;
        	}        
        	 
			// The URL carries both the item's menuid and its id, along with the rating from the
			// RatingBar.
			Log.d("WS",nearby_svr+"bravivex/update_rating.php?userid="+userid+"&venueid="+venueid+"&menuid="+json.optString("menuid")+"&rating="+String.valueOf(rating)+"&id="+json.optString("id")+"&comment="+encodedText);
	        
			Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
			return null;    	
		}
	

    @Override 
    protected void onPostExecute(JSONArray json) {
       	if (json!=null) {	  
		             if (json.length()>0) {
		                     try {
	                   	     	 // The first result entry replaces the card's JSON, and FillParams
	                   	     	 // redraws the card and rewires its buttons from it.
	                   	     	 la.setTag(json.getJSONObject(0));
	                   	     	 FillParams(la);                   	                    	
		                     } catch (JSONException e) {}	             
		               }            	
	            bloading=false;		            
		        
	            if (TitleView!=null) TitleView.setVisibility(View.GONE);
			    
		    
       	}
       	 
      }
    }
    
    
}
