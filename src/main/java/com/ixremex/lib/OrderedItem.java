/*
 * Shows a scrolling list of ordered-item cards and loads them in pages through background tasks.
 * onCreateView reads the arguments, puts a loading header at slot 0 of the card container and
 * wires the scroll listener. Reaching the top calls RefreshTop, and reaching the bottom starts a
 * fetch in mode 2. The fetch tasks, the scroll callbacks, RefreshTop, LoadNow and UpdateHandler
 * share the bloading flag, the mode, the id cursors idno and fidno, and card_index. Tapping a card
 * forwards its row to mHandler as message 400, and a confirmed quantity dialog starts addMenuItem,
 * which can send message 300.
 */
package com.ixremex.lib;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.bravivex.lib.MyScrollView;
import com.bravivex.lib.BravivexApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderedItem extends Fragment {
	public String userid ="";
	public MenuItemFragment df=null;
	/**
	 * Default base address, replaced in onCreateView by the value from the database helper;
	 * request paths are appended straight after it, so it has to end with a slash.
	 */
	private String nearby_svr = "https://www.orderhost.example/";
	private UpdateHandler mUpdateHandler = new UpdateHandler();
	private ProgressBar progress;
	private LinearLayout rl;
	private float lastY;
	private float startY;
	/**
	 * Set before each fetch and cleared when a task finishes, so the scroll callbacks do not start
	 * a second fetch while one is running.
	 */
	private boolean bloading = false;
	public boolean bfirst_loaded = false;
	private boolean loadnow = false;
	public View TitleView=null;
	int xwidth,yheight;
	/**
	 * card_index is the number of views in rl and the slot where the next card goes; horiz_index
	 * counts views inside the header layer.
	 */
	int horiz_index = 0,card_index = 0;
	/**
	 * 0 loads a first page appended at the end, 1 loads newer rows inserted just under the header,
	 * 2 loads older rows placed before the bottom loading view.
	 */
	private int mode = 0;
	/**
	 * idno keeps the id of the last row processed; fidno keeps the first row's id from a mode 0 or
	 * 1 page, and mode 1 requests send it instead of idno.
	 */
	private int idno = 0,fidno = 0;
	public View BottomView=null;
	public String venueid="";
	public boolean edited=false;
	public boolean bOrder=false;
	/**
	 * 1 when the "order" argument is true, otherwise 0; sent with every list request.
	 */
	public int order=0;
	private View Quatity;
	private String tableid="";
	public LinearLayout ly;
	public Handler mHandler=null;
	private float dragLength = 25.0f;
	private boolean refreshing = false;
	/**
	 * RefreshTop compares this with order_status, and a difference clears and reloads the list;
	 * starting as "" means the first RefreshTop always clears.
	 */
	public String last_order_status="";
	public String order_status="ORDERED";
	public String cur_orderid="";
	public String cur_userid="";
	public String cur_venueid="";
	public String cur_tableid="";
	public boolean badmin=false;

	// On confirm, the table id text becomes the table id and the picker gives the quantity
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which != DialogInterface.BUTTON_POSITIVE) return;
			// ly is the working indicator; it stays visible until a task's onPostExecute hides it.
			ly.setVisibility(View.VISIBLE);
			EditText e = (EditText) Quatity.findViewById(R.id.id_tableid);
			tableid = e.getText().toString();
			// The dialog view's tag has to hold the menu item's JSONObject, because addMenuItem
			// reads menuid from it.
			JSONObject d = (JSONObject) Quatity.getTag();
			NumberPicker np = (NumberPicker) Quatity.findViewById(R.id.numberPicker1);
			addMenuItem dd = new addMenuItem(d, np.getValue());
			dd.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,(Context)getActivity());
		}
	};

// =====================
	@Override
  	public View onCreateView(LayoutInflater inflater, ViewGroup container,
  			Bundle savedInstanceState) {
		
  		// Reset because the view can be created again on the same instance; without this LoadNow
  		// would stay blocked by an old bfirst_loaded.
  		bloading = false;
  		bfirst_loaded=false;
  		loadnow=false;
        edited=false;
        
	    View rootView = inflater.inflate(R.layout.order_status, 
	    	       container, false);
		progress = (ProgressBar) rootView.findViewById(R.id.pbHeaderProgress);
        ly = (LinearLayout) rootView.findViewById(R.id.event_list_buttons0);
        ly.setVisibility(View.GONE);		//hide do working

		// The fragment must be created with an arguments Bundle, since getArguments is used
		// without a null check.
		loadnow = this.getArguments().getBoolean("loadnow", false);
		venueid = this.getArguments().getString("venueid", "");
		userid = this.getArguments().getString("userid", "");
		bOrder = this.getArguments().getBoolean("order");
		badmin = this.getArguments().getBoolean("admin", false);
		
		if (bOrder) order=1;
		
		Context context = getActivity().getApplicationContext(); 
		com.bravivex.lib.DatabaseHandler mydata = BravivexApplication.getHelper(context);
		nearby_svr = mydata.get_nearby_svr();

        MyScrollView scrollView = (MyScrollView)rootView.findViewById(R.id.fragment_scroll_id);

        scrollView.setOnScrollViewListener(new MyScrollView.OnScrollViewListener() {
            @Override
            public void onScrollChanged(MyScrollView v, int l, int t, int oldl, int oldt) {
            	// We take the last son in the scrollview
       		 View view = (View) v.getChildAt(v.getChildCount() - 1);
       		 // Distance between the bottom of the content and the bottom of the visible area; e.g.
       		 // content bottom 2000, top 0, height 800, scrollY 1200 gives 0, meaning the end is
       		 // reached. Only exactly 0 triggers a load.
       		 int diff = (view.getBottom() - (v.getHeight() + v.getScrollY() + view.getTop()));

       		Log.d("WS","view.getBottom()"+String.valueOf(view.getBottom()));
       		Log.d("WS","v.getHeight()"+String.valueOf(v.getHeight()));
       		Log.d("WS","v.getScrollY()"+String.valueOf(v.getScrollY()));
       		Log.d("WS","view.getTop()"+String.valueOf(view.getTop()));
       		 
       		// if diff is zero, then the bottom has been reached
       		if ( diff == 0 )
       		{
       		     Log.d("WS", "MyScrollView: Bottom has been reached");
       		     if (!bloading) {
       		    	 bloading = true;

       		    	 if (BottomView != null) BottomView.setVisibility(View.VISIBLE);

       		    	 /// add back bottom layer
       		    	 if (idno==0)
       		    		 mode = 0;
       		    	 else
       		    		 mode = 2;
       		    	 getNews dd=new getNews();
       		    	 dd.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,(Context)getActivity());
       		     }
       		}
       		 
       		 
       		// At scroll position 0 a refresh for newer rows is tried; RefreshTop returns at once
       		// while another fetch runs.
       		if (v.getScrollY() == 0) {
    		     Log.d("WS", "MyScrollView: top has been reached");
    		     RefreshTop();
       		}
            }
        });
		/// for list
  	    rl = (LinearLayout) rootView.findViewById(R.id.big_frame);
  	    View view0 = inflater.inflate(R.layout.layerui, null);
 	    
   	 	
		xwidth = getWidth(getActivity());
		yheight = 730;
 	    TitleView = InsertTitle(view0);
        // The header layer takes slot 0, so cards start at card_index 1.
        rl.addView(view0, card_index);
  		card_index++;
	    yheight = 330;

		// When loadnow is false, the first load waits until LoadNow is called from outside.
		if (loadnow) {
			LoadNow();
		}
		
  		return rootView;
  	}
// =====================
	public void RefreshTop() {
		if (bloading) return;
		bloading = true;
		
		if (TitleView != null) TitleView.setVisibility(View.VISIBLE);
		
 		if (idno==0)
 			mode = 0;
 		else
			mode = 1;

 		// A changed status discards the current cards and cursors and reloads from mode 0 with the
 		// new status.
 		if (!last_order_status.equals(order_status)) {
 			mode=0;
 			Clear();
 			last_order_status = order_status;
 		}
 		
		getNews dd=new getNews();
		dd.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,(Context)getActivity());

	}
	// =====================
	    public void Clear() {
	    	// Rebuilds the list from nothing: new header at slot 0, cursors reset, and BottomView
	    	// dropped so the next finished fetch adds a new one.
	    	rl.removeAllViews();
	    	
	    	View view0 = ((LayoutInflater)getActivity().getSystemService("layout_inflater")).inflate(R.layout.layerui, null);
			
			xwidth = getWidth(getActivity());
			yheight = 730;
			TitleView = InsertTitle(view0);
			card_index=0;
			mode=0;
			idno=0;
			fidno=0;
	        rl.addView(view0, card_index);
	        card_index++;
	        BottomView=null;
	        
	    }	
	// =====================	
	View InsertTitle(View view0) {
		// Returns the inflated loading child, not view0, so callers can show and hide it as the
		// top spinner.
		horiz_index = 0;
		LayoutInflater factory = ((LayoutInflater)getActivity().getSystemService("layout_inflater"));
		View child1 = factory.inflate(com.bravivex.lib.R.layout.loading, null);
		((LinearLayout) view0.findViewById(R.id.layer_id)).addView(child1, horiz_index);
		LinearLayout ll_day = (LinearLayout) child1.findViewById(R.id.layoutday);
		LinearLayout.LayoutParams layoutParams_day = new LinearLayout.LayoutParams(
							 LinearLayout.LayoutParams.MATCH_PARENT,
							 LinearLayout.LayoutParams.WRAP_CONTENT);
		ll_day.setLayoutParams(layoutParams_day);
		horiz_index++;
		return child1;
	}
	// =====================
	public void LoadNow() {
		// TitleView is null until onCreateView has built the header; bfirst_loaded makes the first
		// load run once per created view.
		if (TitleView == null) return;		//finish of view...waiting for view
		if (bfirst_loaded) return;
		bfirst_loaded = true;

		// show one for first time
		Clear();
		TitleView.setVisibility(View.VISIBLE);
		
		bloading = true;
			getNews dd=new getNews();
			dd.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,(Context)getActivity());
 
	}
// =====================
	public static int getWidth(Context ctx){
	    // Width of the default display in pixels, used as the width of the bottom loading view.
	    Display dis = ((WindowManager)ctx.getSystemService("window")).getDefaultDisplay();
	    Point size = new Point();
	    dis.getSize(size);
	    return size.x;
	}
// =====================
	public void onConfigurationChanged(Configuration conf) {
	   super.onConfigurationChanged(conf);
	   switch (conf.orientation) {
	   case Configuration.ORIENTATION_LANDSCAPE:
	      break;
	   case Configuration.ORIENTATION_PORTRAIT:
	    break;
	   }

	}
// =====================
	  public class getNews extends AsyncTask<Context,Void,JSONArray> {
		        
		     @Override
		     protected JSONArray doInBackground(Context... arg) {

			    	// UTC offset in hours, possibly fractional; e.g. an offset of 19800000 ms
			    	// gives 5.5.
			    	float timezone= TimeZone.getDefault().getOffset(new Date().getTime())/(1000f * 60 * 60);
					String impicURL = nearby_svr+"bravivex/getmenu_items_ordered.php?timezone="+String.valueOf(timezone)+"&userid="+
							OrderedItem.this.userid+"&venueid="+venueid+"&order_status="+order_status+"&order="+String.valueOf(order)+"&mode="+String.valueOf(mode)+"&id="+String.valueOf(idno);
					
					// Only mode 1 pages from the first known id (fidno); modes 0 and 2 send idno.
					if (mode==1) {
						impicURL = nearby_svr+"bravivex/getmenu_items_ordered.php?timezone="+String.valueOf(timezone)+"&userid="+
											OrderedItem.this.userid+"&venueid="+venueid+"&order_status="+order_status+"&order="+String.valueOf(order)+"&mode="+String.valueOf(mode)+"&id="+String.valueOf(fidno);
					}
					Log.d("WS", impicURL);

					
			        Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
			 		
		    	    return null;
		     }  
		     @Override  
		    protected void onPostExecute(JSONArray jsonarray) {
		      	 // Each row moves idno to its own id, so after the loop idno is the last row's id,
		      	 // and in modes 0 and 1 fidno is the first row's. A row that fails to parse is
		      	 // skipped and the loop goes on.
		      	 if (jsonarray != null) {
		         	for (int i = 0; i < jsonarray.length(); i++) {
		         		try {
		             		idno = jsonarray.getJSONObject(i).getInt("id");
		             		if (mode==0 && i==0) fidno=idno;
		             		if (mode==1 && i==0) fidno=idno;
		         			InsertNewsLayer(jsonarray.getJSONObject(i));
		       			} catch (JSONException e) {
		       			} 
		        	}
		      	 }
		      	 // Runs on the UI thread: clears the busy flag, hides the indicator, creates the
		      	 // bottom view once, then hides both spinners.
		      	 bloading=false;
		      	 ly.setVisibility(View.GONE);		//hide do working
  			 	 if (BottomView == null)
			 	 	BottomView = InsertBottomLayer();
	      	 
			 	 TitleView.setVisibility(View.GONE);
			 	 BottomView.setVisibility(View.GONE);
		    }

		 }
	  
	// =====================
		@SuppressWarnings("deprecation")
		void InsertNewsLayer(JSONObject obj) {
			 final LayoutInflater factory = ((LayoutInflater)getActivity().getSystemService("layout_inflater"));
			 final View child22 = factory.inflate(R.layout.ordered_grid, null);
			 // The row is stored as the tag so the click listener can read it back.
			 child22.setTag(obj);
			 child22.setOnClickListener(new View.OnClickListener() {
	           	 
	           	 public void onClick(View v) {
					 JSONObject d = (JSONObject) v.getTag();
					 
					 // optString gives "" for a missing key, so a tap always sets all four fields.
					 cur_venueid = d.optString("venueid");
					 cur_userid = d.optString("userid");
					 cur_orderid = d.optString("orderid");
					 cur_tableid = d.optString("tableid");
					 
					if (mHandler != null) {
						 Message msgObj = new Message();
					     // Message 400 carries the tapped row; nothing is sent when mHandler is
					     // null.
					     msgObj.what=400;
					     msgObj.obj=d;
			             mHandler.sendMessage(msgObj);
					}
					 
	         }
				 
			 }
			 );

			  String profile_url = obj.optString("profile_url");
			  AQuery aq = new AQuery(child22);
  			  aq.id(R.id.tv_file_desc).text(obj.optString("displayname"));
   			  aq.id(R.id.tv_def_quantity).text(obj.optString("disp_tarikh")+
				" tableid:"+obj.optString("tableid"));
   			// total_amount has to be a numeric string; e.g. "12.5" shows as 12.50, formatted with
   			// the default locale.
   			aq.id(R.id.tv_unit_price).text(
					String.format("%.2f", Double.valueOf(obj.optString("total_amount")))
							);
			  
			  ImageOptions opt = new ImageOptions();
		     	opt.round=1;
		     	
  			  aq.id(R.id.mosque_image).image(profile_url,opt);
				
				LinearLayout ll_day = (LinearLayout) child22.findViewById(R.id.layoutday);
				LinearLayout.LayoutParams layoutParams_day = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
					 LinearLayout.LayoutParams.WRAP_CONTENT);
				ll_day.setLayoutParams(layoutParams_day);
			 
			 // Mode 2 inserts at card_index-1, just before the bottom loading view, and only when
			 // card_index is above 2 (header, at least one card, bottom). E.g. header at 0, cards
			 // at 1 to 3 and bottom at 4 give card_index 5, so the card goes to 4. Mode 1 inserts
			 // at slot 1 under the header, so each row lands above the one before it; mode 0
			 // appends.
			 if (mode==2) {
				 if (card_index > 2)
					 rl.addView(child22, card_index-1);
			 } else
				 if (mode == 1)
					 rl.addView(child22, 1);
				 else
					 rl.addView(child22, card_index);		
			 	
			 card_index++;
			}
		// =====================
			  private void showMsg(String Message) {
				  Toast  toast = Toast.makeText(getActivity(), Message, Toast.LENGTH_LONG);
				      toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
				      toast.show();
				    }
		// =====================
			View InsertBottomLayer() {
				LayoutInflater factory = ((LayoutInflater)getActivity().getSystemService("layout_inflater"));
				// Added after every current card, so it sits at the end of the list.
				View child11 = factory.inflate(com.bravivex.lib.R.layout.loading, null);
				LinearLayout ll_day = (LinearLayout) child11.findViewById(R.id.layoutday);
				LinearLayout.LayoutParams layoutParams_day = new LinearLayout.LayoutParams(
									 xwidth,
									 LinearLayout.LayoutParams.WRAP_CONTENT);
				ll_day.setLayoutParams(layoutParams_day);
	
				rl.addView(child11, card_index);
	  			card_index++;
	  			return child11;
			}
		// =====================
			public static String getUniqueID(Context con)
		      {
				// Reads the device id stored under the "device" meta data entry.
				com.bravivex.lib.DatabaseHandler mydata = SignageApplication.getHelper(con);
		        String uniqueID = mydata.get_meta_data("device", "id");
		        return uniqueID;
		     }
// =====================
			@Override
			public void onResume() {
				super.onResume();
			}
			@Override
			public void onPause() {
				super.onPause();
			}
// =====================
	 public static boolean isAndroidEmulator(){
		  Log.d("WS","model="+Build.MODEL);
        
	      String product = Build.PRODUCT; // the product

	      Log.d("WS","product="+product);
	      boolean isEmulator = false;
	      if (product != null) {
	        // Matches product names that are exactly "sdk" or contain "_sdk" or "sdk_"; e.g.
	        // "sdk_gphone_x86" counts as an emulator.
	        isEmulator = product.equals("sdk") || product.contains("_sdk") || product.contains("sdk_") ;
	      }
	      Log.d("WS","isEmulator="+String.valueOf(isEmulator));
	      return isEmulator;
	 }
// =====================		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Results are passed on to df when it is set and dropped otherwise.
			if (df != null)
				df.onActivityResult(requestCode, resultCode, data);
		}
		// =====================
		  public class addMenuItem extends AsyncTask<Context,Void,JSONArray> {
			     JSONObject d;
			     /**
			      * The picker value arrives as a double, so a quantity of 3 is sent as "3.0".
			      */
			     double qty;
			  
			     addMenuItem(JSONObject d1, double qty1) {
			    	 d = d1;
			    	 qty = qty1;
			     }
			    
			     @Override
			     protected JSONArray doInBackground(Context... arg) {
				    JSONArray jsonarray=null;
						 try {
							 // Only tableid is URL-encoded, since it comes from text typed into
							 // the dialog.
							 String impicURL = nearby_svr+"bravivex/addmenu_items.php?userid="+
									 userid+"&venueid="+venueid+"&menuid="+d.optString("menuid")+"&quantity="+String.valueOf(qty)+
									 "&tableid="+URLEncoder.encode(tableid,"UTF-8");

							 Log.d("WS",impicURL);
						
				        Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
	
						    } catch (UnsupportedEncodingException e) {
						    }
				    	
	
			    	    return jsonarray;
			     }  
			     @Override  
			    protected void onPostExecute(JSONArray jsonarray) {
			       	// Only a non-empty result with a handler present updates tableid from the
			       	// first row, hides the indicator and sends message 300.
			       	if (jsonarray != null && mHandler != null) {
			    	   if (jsonarray.length() > 0) {
			    		   try {
							tableid = jsonarray.getJSONObject(0).getString("tableid");
							ly.setVisibility(View.GONE);
							
							Message msgObj = new Message();
						     msgObj.what=300;
						     
				             mHandler.sendMessage(msgObj);
			    				 
						} catch (JSONException e) {
						}
			    	   }
			       	}
			    	   
			       	// Cleared whether or not the request succeeded, which also frees the scroll
			       	// callbacks.
			       	bloading= false;
			     }
			 }
		// =====================
			  class UpdateHandler extends Handler {
				  /**
				   * Message 100 rebuilds the list and starts a fresh mode 0 fetch. Any exception
				   * while handling a message is logged with its code instead of being rethrown.
				   */
				  public void handleMessage(Message msg)
				     {
					    try {
					    switch(msg.what) {
					
					    case 100:
					    	Clear();
				 			mode = 0;
					 		idno=0;
					 		fidno=0;
					 		bloading=true;
							getNews dd=new getNews();
							dd.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,(Context)getActivity());
							
					    	break;
					    	
					    }
					    
					    } catch (Exception re)
					    {
					    	Log.e("CBACT","Message Handler="+String.valueOf(msg.what)+" err="+re.getMessage());
					    }
				     }
			  }

		// =====================
}
