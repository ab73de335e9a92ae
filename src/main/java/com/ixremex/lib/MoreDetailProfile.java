/*
 * Shows one profile as a scrolling list and runs the server actions that can be taken on its rows.
 * The flow is inherited: getUrl turns a numbered command into an endpoint URL and fills the shared
 * querystr field with that command's parameters, and most of those parameters are read from the
 * JSON object stored as the tapped view's tag. For list commands, InsertLayer inflates and binds
 * one row per returned JSON item. InsertItems then applies action results back onto an existing
 * row and its tag JSON. onPreprocess copies the paging id from a response into id_2 for the next
 * request, and onPostAction resets header and command state after each action.
 */
package com.ixremex.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.bravivex.lib.GLClockDesign;
import com.bravivex.lib.MyScrollView;
import com.bravivex.lib.genericScroller;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile-screen scroller in which each numbered command selects one server request in getUrl and,
 * for list commands, one row layout in InsertLayer.
 */
public class MoreDetailProfile extends genericScroller {

	
	/**
	 * Profile whose lists and actions are requested; it is sent as profile_id by most commands,
	 * and firstload_cond stays false until it is set.
	 */
	public String 			profile_id;
	/**
	 * Sent as country_code only by commands 25, 151 and 52.
	 */
	public String 			country_code;
	/**
	 * Content view of the open report dialog, overwritten by each reportVenue call.
	 * dialogClickListener reads the radio choice and comment from it, and its tag holds the row
	 * view being reported.
	 */
	private View venue_reporting;
	
	/**
	 * Passes the scroll view and the big_frame container found inside the given view to the base
	 * class, along with the user id and server base URL.
	 */
	public MoreDetailProfile(Context ctx,View view,String userid,String nearby_svr,int init_cmd) {
		super(ctx,	view,
					(MyScrollView)view.findViewById(R.id.fragment_scroll_id),
					(LinearLayout)view.findViewById(R.id.big_frame),
				    userid,
				    nearby_svr
			);
		// Stored in the inherited init_cmd field for the base class.
		this.init_cmd= init_cmd;

	}
    
	/**
	 * True only when no first load has happened, nothing is loading, and both the profile id and a
	 * location fix are known; for example, a set profile_id with no fix yet gives false.
	 */
	protected boolean firstload_cond(){
		return 	!bfirst_loaded  && !bloading && (profile_id !=null  && mCurrentLocation!=null);
	}
   
	/**
	 * Every fix replaces mCurrentLocation, which the lat/lng parameters in getUrl read. Only the
	 * first call resets the load flags and starts firstLoad; later fixes just update the location.
	 */
	public void LocationChanged(Location loc){
		mCurrentLocation=loc;
		if (!location_changed_loaded)
		{
			location_changed_loaded=true;
			// Clearing bfirst_loaded is what lets firstload_cond report true again; clearing
			// data_loaded makes the row click handlers ignore taps until data arrives.
			bfirst_loaded=false;data_loaded=false;
			firstLoad();
		}
	}
	
	
	/**
	 * Returns the endpoint for cmd and, as a side effect, rewrites querystr, so callers must read
	 * querystr after this returns. Returns null for an unknown cmd, and for commands 1, 9, 10 and
	 * 47 when the view has no JSON tag. Most commands post to apps/sc_functions.php; 4 uses
	 * cafe/sc_functions.php and 71 uses actif_functions.php.
	 */
	protected String  getUrl(int cmd,View view){
		String serviceurl="";

		// Toggles a like by sending the opposite of the row's current islike: islike false sends
		// like=1, true sends like=0.
		if (cmd==1)//like
		{
			// Row views carry their item's JSON as the view tag, and every parameter here comes
			// from that object.
			JSONObject jsonObj = (JSONObject) view.getTag();
			if (jsonObj==null) { 
				Log.d("SC", "jsonObj="+"null"); 
				return null;
			}
			serviceurl=nearby_svr+"apps/sc_functions.php";
			querystr = "function_id="+String.valueOf(1)+"&userid="+userid+"&post_id="+jsonObj.optString("post_ID");
			if (!jsonObj.optBoolean("islike"))
				querystr=querystr+"&like=1";
			else
				querystr=querystr+"&like=0";
			return serviceurl;
		}
		// set_rating is read from the tag, so the caller has to store the chosen rating in the row
		// JSON before this runs.
		if (cmd==10)
		{
			JSONObject jsonObj = (JSONObject) view.getTag();
			if (jsonObj==null) { 
				Log.d("SC", "jsonObj="+"null"); 
				return null;
			}
			serviceurl=nearby_svr+"apps/sc_functions.php";
			querystr = "function_id="+String.valueOf(10)+"&userid="+userid+"&menuid="+jsonObj.optString("menuid")+"&set_rating="+jsonObj.optString("set_rating");
			return serviceurl;
		}
		// Needs only the screen's profile_id; the view argument is not read.
		if (cmd==18)
		{ 
			serviceurl=nearby_svr+"apps/sc_functions.php";
				
			querystr = "function_id="+String.valueOf(18)+"&userid="+userid+"&profile_id="+profile_id;
			return serviceurl;
		}
		// The tag's cmd value picks the id: 3 (stamped on user rows by InsertItems for commands 4
		// and 5) sends user_id, and anything else sends follow_id. isfollowing false asks to
		// follow (follow=1).
		if (cmd==19)//follow
		{ 
			serviceurl=nearby_svr+"apps/sc_functions.php";
			JSONObject jsonObj = (JSONObject) view.getTag();
			boolean b = jsonObj.optBoolean("isfollowing");if (jsonObj.optInt("cmd")==3){//user
				querystr = "function_id="+String.valueOf(19)+"&userid="+userid+"&profile_id="+jsonObj.optString("user_id");
				if (!b)
					querystr=querystr+"&follow=1";
				else
					querystr=querystr+"&follow=0";
			}else{//venue
				querystr = "function_id="+String.valueOf(19)+"&userid="+userid+"&profile_id="+jsonObj.optString("follow_id");
				if (!b)
					querystr=querystr+"&follow=1";
				else
					querystr=querystr+"&follow=0";
			}
			return serviceurl;
		}
		// Same shape as command 19 but sent as function 85. Its result is shown by InsertItems as
		// FOLLOWING, REQUESTED or +FOLLOW.
		if (cmd==85)//follow request
		{ 
			serviceurl=nearby_svr+"apps/sc_functions.php";
			JSONObject jsonObj = (JSONObject) view.getTag();
			boolean b = jsonObj.optBoolean("isfollowing");if (jsonObj.optInt("cmd")==3){//user
				querystr = "function_id="+String.valueOf(85)+"&userid="+userid+"&profile_id="+jsonObj.optString("user_id");
				if (!b)
					querystr=querystr+"&follow=1";
				else
					querystr=querystr+"&follow=0";
			}else{//venue
				querystr = "function_id="+String.valueOf(85)+"&userid="+userid+"&profile_id="+jsonObj.optString("follow_id");
				if (!b)
					querystr=querystr+"&follow=1";
				else
					querystr=querystr+"&follow=0";
			}
			return serviceurl;
		}
		// Toggles the venue bookmark from the row's current isbookmark; InsertItems for 22 then
		// stores the server's new value so the next tap flips the other way.
		if (cmd==22)//isbookmark
		{ 
			JSONObject jsonObj = (JSONObject) view.getTag();
			serviceurl=nearby_svr+"apps/sc_functions.php";
			boolean b = jsonObj.optBoolean("isbookmark");
			querystr = "function_id="+String.valueOf(22)+"&userid="+userid+"&venueid="+jsonObj.optString("venueid");
			if (!b)
				querystr=querystr+"&bookmark=1";
			else
				querystr=querystr+"&bookmark=0";
			return serviceurl;
		}
		// Edits a post; title and content are free text, so they are UTF-8 URL-encoded.
		if (cmd==9)
		{
			try
			{
			    JSONObject jsonObj = (JSONObject) view.getTag();
			    if (jsonObj==null) { 
					Log.d("SC", "jsonObj="+"null"); 
					return null;
			    }
			    serviceurl=nearby_svr+"apps/sc_functions.php";
			    querystr = "function_id="+String.valueOf(9)+"&userid="+userid+"&post_id="+jsonObj.optString("post_ID");
		   		querystr=querystr+"&post_title="+URLEncoder.encode(jsonObj.optString("post_title"),"UTF-8");
	   			
	    		querystr=querystr+"&post_content="+URLEncoder.encode(jsonObj.optString("post_content"),"UTF-8");
			    
			    return serviceurl;
			}
			 catch (UnsupportedEncodingException  e) {
					return serviceurl;
			}
		}
		// Sends the venue and post plus the current coordinates; mCurrentLocation has to be
		// non-null here.
		if (cmd==34)
		{
		    JSONObject jsonObj = (JSONObject) view.getTag();
		    serviceurl=nearby_svr+"apps/sc_functions.php";
		    querystr = "function_id="+String.valueOf(34)+"&userid="+userid+"&venueid="+jsonObj.optString("venueid")+"&post_ID="+jsonObj.optString("post_ID");
		    querystr=querystr+"&lat="+ String.valueOf(mCurrentLocation.getLatitude())+"&lng="+ String.valueOf(mCurrentLocation.getLongitude());
		    	  
		    return serviceurl;
		}
		// Same as command 34 but keyed on menuid instead of venueid.
		if (cmd==54)
		{
		    JSONObject jsonObj = (JSONObject) view.getTag();
		    serviceurl=nearby_svr+"apps/sc_functions.php";
		    querystr = "function_id="+String.valueOf(54)+"&userid="+userid+"&menuid="+jsonObj.optString("menuid")+"&post_ID="+jsonObj.optString("post_ID");
		    querystr=querystr+"&lat="+ String.valueOf(mCurrentLocation.getLatitude())+"&lng="+ String.valueOf(mCurrentLocation.getLongitude());
		    	  
		    return serviceurl;
		}
	   	if (cmd==35)
		{
		    JSONObject jsonObj = (JSONObject) view.getTag();
		    serviceurl=nearby_svr+"apps/sc_functions.php";
		    // nickname and user_motto are free text, so they are UTF-8 URL-encoded before they go
		    // into the body.
		    try {
		    	querystr = "function_id="+String.valueOf(35)+"&userid="+userid+"&profile_id="+profile_id+"&nickname="+URLEncoder.encode(jsonObj.optString("nickname"),"UTF-8")+"&user_motto="+URLEncoder.encode(jsonObj.optString("user_motto"),"UTF-8");
		    } catch (UnsupportedEncodingException  e) {
		    }
		    return serviceurl;
		   } 
		
		// List command: mode and id_2 carry the paging state that onPreprocess updates, and the
		// current location is sent with them.
		if (cmd==23)
		{ 
			command_id=23;
			serviceurl=nearby_svr+"apps/sc_functions.php";
			querystr = "function_id="+String.valueOf(23)+"&userid="+userid+"&profile_id="+profile_id+"&mode="+String.valueOf(mode)+"&id="+String.valueOf(id_2)+
				"&lat="+ String.valueOf(mCurrentLocation.getLatitude())+"&lng="+ String.valueOf(mCurrentLocation.getLongitude());
			// Records which list command was requested last in the inherited list_type field.
			this.list_type=cmd;
			return serviceurl;
		}
		
		if (cmd==24)
		{ 
			command_id=24;
			serviceurl=nearby_svr+"apps/sc_functions.php";
			querystr = "function_id="+String.valueOf(24)+"&userid="+userid+"&profile_id="+profile_id+"&mode="+String.valueOf(mode)+"&id="+String.valueOf(id_2)+
				"&lat="+ String.valueOf(mCurrentLocation.getLatitude())+"&lng="+ String.valueOf(mCurrentLocation.getLongitude());
			this.list_type=cmd;
			return serviceurl;
		}
		// Like command 23 but adds country_code; unlike 23 and 24, it does not set command_id.
		if (cmd==25)
		{ 
			serviceurl=nearby_svr+"apps/sc_functions.php";
			querystr = "function_id="+String.valueOf(25)+"&userid="+userid+"&profile_id="+profile_id+"&mode="+String.valueOf(mode)+"&id="+String.valueOf(id_2)+
				"&lat="+ String.valueOf(mCurrentLocation.getLatitude())+"&lng="+ String.valueOf(mCurrentLocation.getLongitude());
			querystr=querystr+"&country_code="+country_code;
			
			this.list_type=cmd;
			return serviceurl;
		}
		if (cmd==151)
		{ 
			serviceurl=nearby_svr+"apps/sc_functions.php";
			querystr = "function_id="+String.valueOf(151)+"&userid="+userid+"&profile_id="+profile_id+"&mode="+String.valueOf(mode)+"&id="+String.valueOf(id_2)+
				"&lat="+ String.valueOf(mCurrentLocation.getLatitude())+"&lng="+ String.valueOf(mCurrentLocation.getLongitude());
			querystr=querystr+"&country_code="+country_code;
			
			this.list_type=cmd;
			return serviceurl;
		}
		// Saves menu edits from the *_temp keys of the row JSON. The three free-text fields are
		// URL-encoded, while menu_type and price_unit are appended as they are. InsertItems for 47
		// later copies the server's values into the non-temp keys.
		if (cmd==47)
		{
			JSONObject jsonObj = (JSONObject) view.getTag();
			if (jsonObj==null) return null;
			serviceurl=nearby_svr+"apps/sc_functions.php";
			querystr = "function_id="+String.valueOf(47)+"&userid="+userid+"&menuid="+jsonObj.optString("menuid");
			try {
				querystr=querystr+"&menu_name="+URLEncoder.encode(jsonObj.optString("menu_name_temp"),"UTF-8");
			    querystr=querystr+"&menu_desc="+URLEncoder.encode(jsonObj.optString("menu_desc_temp"),"UTF-8");
			    querystr=querystr+"&sub_category="+URLEncoder.encode(jsonObj.optString("sub_category_temp"),"UTF-8");
			    querystr=querystr+"&menu_type="+jsonObj.optString("menu_type_temp");
			    querystr=querystr+"&price_unit="+jsonObj.optString("price_unit_temp");
			} catch (UnsupportedEncodingException  e) {
			}
			
			return serviceurl;
		}
		// The only command sent to the cafe/ script, and it carries no coordinates.
		if (cmd==4)
		{
			command_id=4;
			serviceurl=nearby_svr+"cafe/sc_functions.php";
			querystr = "function_id="+String.valueOf(command_id)+"&userid="+userid+"&profile_id="+profile_id+"&mode="+String.valueOf(mode)+"&id="+String.valueOf(id_2);
			this.list_type=cmd;
			return serviceurl;
		}
		if (cmd==5)
		{
			command_id=5;
			serviceurl=nearby_svr+"apps/sc_functions.php";
			querystr = "function_id="+String.valueOf(command_id)+"&userid="+userid+"&profile_id="+profile_id+"&mode="+String.valueOf(mode)+"&id="+String.valueOf(id_2);
			this.list_type=cmd;
			return serviceurl;
		}
		if (cmd==60)// query string is prepared by the report dialog
		{
			// querystr is left untouched here so the value built by dialogClickListener just
			// before do_server_action is what gets sent.
			serviceurl=nearby_svr+"apps/sc_functions.php";
			return serviceurl;
		}
		// Removes the row's venue; InsertItems for 70 drops the row only when the response STATUS
		// is 1.
		if (cmd==70)
		{
			JSONObject jsonObj = (JSONObject) view.getTag();
			serviceurl=nearby_svr+"apps/sc_functions.php";
			querystr = "function_id="+String.valueOf(70)+"&userid="+userid+"&venueid="+jsonObj.optString("venueid");
			return serviceurl;
		}
		// Makes the row's venue public; InsertItems for 69 updates buttons and public_status when
		// STATUS is 1.
		if (cmd==69)
		{
			JSONObject jsonObj = (JSONObject) view.getTag();
			serviceurl=nearby_svr+"apps/sc_functions.php";
			querystr = "function_id="+String.valueOf(69)+"&userid="+userid+"&venueid="+jsonObj.optString("venueid");
			return serviceurl;
		}
		// This script takes the command as id and the paging cursor as idd, rather than
		// function_id and id.
		if (cmd==71)
		{
			command_id=71;
			serviceurl=nearby_svr+"actif_functions.php";
			querystr = "id="+String.valueOf(command_id)+"&userid="+userid+"&profile_id="+profile_id+"&mode="+String.valueOf(mode)+"&idd="+String.valueOf(id_2)+
				"&lat="+ String.valueOf(mCurrentLocation.getLatitude())+"&lng="+ String.valueOf(mCurrentLocation.getLongitude());
			this.list_type=cmd;
			return serviceurl;
		}
		
		// Same parameters as 25 but sent as function 52; InsertLayer for 52 binds the menu rows it
		// returns.
		if (cmd==52)
		{
			serviceurl=nearby_svr+"apps/sc_functions.php";
			querystr = "function_id="+String.valueOf(cmd)+"&userid="+userid+"&profile_id="+profile_id+"&mode="+String.valueOf(mode)+"&id="+String.valueOf(id_2)+
				"&lat="+ String.valueOf(mCurrentLocation.getLatitude())+"&lng="+ String.valueOf(mCurrentLocation.getLongitude());
			querystr=querystr+"&country_code="+country_code;
			this.list_type=cmd;
			
			return serviceurl;
		}
	      
		// Unknown commands give null and leave querystr as it was.
		return null;
	}
	
	/**
	 * Opens the report dialog for a row view whose tag is the venue JSON; nothing is sent until
	 * Yes is pressed.
	 */
	void reportVenue(View v)
	{
		JSONObject jsonObj = (JSONObject) v.getTag();
		 
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setTitle("Select item and explain...");
		
		LayoutInflater rHD = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		venue_reporting = rHD.inflate(R.layout.venue_reporting, null);
		// Linking the row to the dialog content lets the listener, which has no other reference,
		// find the venue later.
		venue_reporting.setTag(v);

		alertDialogBuilder.setView(venue_reporting);
		
		// Both buttons share one listener, which acts only on the positive button.
		alertDialogBuilder.setPositiveButton("Yes", dialogClickListener)
	        .setNegativeButton("No", dialogClickListener)
	        .show();
	}
	
	
	/**
	 * On Yes, builds function 60's querystr from the checked reason index and the encoded comment,
	 * then calls do_server_action(60). getUrl for 60 does not rewrite querystr, so this order is
	 * required.
	 */
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
	        switch (which){
	        case DialogInterface.BUTTON_POSITIVE:
		        RadioGroup rg = (RadioGroup)venue_reporting.findViewById(R.id.radioReport);
				int selectedId = rg.getCheckedRadioButtonId();
				View radioButton=rg.findViewById(selectedId);
				// The index is the checked button's position among the group's children; if none
				// is checked, the id is -1, the lookup yields null and the index is -1.
				int idx = rg.indexOfChild(radioButton);
				EditText commt=(EditText)venue_reporting.findViewById(R.id.report_comment);
				// An empty comment only shows a message; the dialog has already closed and no
				// request is made.
				if (commt.getText().toString().length()>0)
				{
					View gview=(View)venue_reporting.getTag();
					
					try {
						String comment=URLEncoder.encode(commt.getText().toString(),"UTF-8");
						
						JSONObject jsonObj = (JSONObject) gview.getTag();
						querystr = "function_id="+String.valueOf(60)+"&userid="+userid+"&venueid="+jsonObj.optString("venueid")+"&reportid="+String.valueOf(idx)+
							"&comment="+comment;
						do_server_action(60,gview,null);
					} catch (UnsupportedEncodingException  e) {
					}
				}else
				{
					showMsg("Please enter comment!");
				}
	            break;
	
	        case DialogInterface.BUTTON_NEGATIVE:
	            //No button clicked
	            break;
	        }
	    }
	};
	

	/**
	 * Inflates one row for list command cmd, tags it with its item JSON, and binds images, text
	 * and click handlers. A JSONException partway through is swallowed, so the row is returned
	 * half-filled. Commands with no branch return null.
	 */
	protected View InsertLayer(int cmd,JSONObject jsonObj){
		
		View gli = null;
		
		if (cmd==23)//bookmark_item
		{
			Log.d("SC", "5...here");
			LayoutInflater rHD = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			gli = rHD.inflate(R.layout.bookmark_item, null);
			gli.setTag(jsonObj);
			// AQuery wraps the row; each qu.id(...) selects the child that the following call acts
			// on.
			AQuery qu = new AQuery(gli);
			try {
				// Crops each downloaded image to a circle before showing it; a null bitmap from a
				// failed load leaves the ImageView unchanged.
				BitmapAjaxCallback cb = new BitmapAjaxCallback() {
					  public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
						if (bm!=null)
						{

							Bitmap b=GLClockDesign.getCirclularBitmap(bm);
							iv.setImageBitmap(b);	
						}
					};
				 };
				 // ratio(1) asks AQuery to size the image as a square.
				 cb.url(jsonObj.getString("url_link")).animation(AQuery.FADE_IN).ratio(1);					 					 
				 qu.id(R.id.profile_img).image(cb);
				 qu.id(R.id.venue_name).text(jsonObj.getString("name"));

				 // An empty description hides its view instead of leaving a blank line.
				 if (jsonObj.getString("venue_desc").length()==0)
					 gli.findViewById(R.id.venue_desc).setVisibility(View.GONE);
				 else
					 qu.id(R.id.venue_desc).text(jsonObj.getString("venue_desc"));
				 
					// Shows "locality, city" only when both are present, otherwise city alone. For
					// example, "Old Town" and "Paris" give "Old Town, Paris", while "Old Town"
					// with an empty city gives "", and the view is hidden.
					String vl ="";
					String loc = jsonObj.optString("locality"); 
					if (loc.length()>0 && jsonObj.optString("city").length()>0)
						vl = loc+", "+jsonObj.optString("city");
					else
						vl = jsonObj.optString("city");
					;
					if (vl.length()>0) 
					{
						qu.id(R.id.venue_locality).text(vl);
					}
					else
					{
						TextView tv = (TextView)gli.findViewById(R.id.venue_locality);
						tv.setVisibility(View.GONE);
					}
					
				 
				 // Two decimals with a km suffix; 3.14159 shows as "3.14 km".
				 qu.id(R.id.distance).text(String.format("%.2f km",jsonObj.getDouble("distance")));

				 gli.findViewById(R.id.profile_img).setTag(jsonObj);
				 gli.findViewById(R.id.profile_img).setOnClickListener(new OnClickListener() {
					 @Override
					 public void onClick(View v) {
						try {
							JSONObject temp;
							temp = (JSONObject)v.getTag();
						 
				    		Intent intent = new Intent(context, CafeActivity.class);			
				    		intent.putExtra("userid", userid);
							intent.putExtra("venueid", temp.getString("venueid"));
								
				    		context.startActivity(intent);
							
						} catch (JSONException e) {}
					 } 
				 });

				 // A bookmarked row shows BOOKMARKED, replaced by BLOCKED for member_status 3 or
				 // ADMIN for 2; otherwise it shows +BOOKMARK.
				 Button b = (Button)gli.findViewById(R.id.bookmark_id);

				 if (jsonObj.getBoolean("isbookmark"))
				 {
					 b.setBackgroundResource(R.drawable.button_bg_highlight);
					 b.setText("BOOKMARKED");
					 if (jsonObj.getInt("member_status")==3)//block
						 b.setText("BLOCKED");
					 else if (jsonObj.getInt("member_status")==2)//admin
						 b.setText("ADMIN");
				 }else
				 {
					 b.setBackgroundResource(com.bravivex.lib.R.drawable.button_bg_transparent);
					 b.setText("+BOOKMARK");
				 }
				 // Tag chain: the button holds the row, and the row holds the JSON, so the handler
				 // reads the row's current JSON after InsertItems has changed it.
				 b.setTag(gli);
				 // Taps are ignored while loading or before data has loaded. Only member_status 0
				 // can toggle; blocked and admin members cannot change the bookmark. A green
				 // background marks the pending request, and a false return from do_server_action
				 // means another action is running.
				 b.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						if (bloading) return;
						if (!data_loaded) return ;
						try {
							View v= (View)view.getTag();
							JSONObject new_jsonObj = (JSONObject) v.getTag();
							if (new_jsonObj.getInt("member_status")==0)
							{
								command_type = 22;
								view.setBackgroundColor(Color.rgb(0, 255, 0));
								if (!do_server_action(22,v,null))
									showMsg("process busy!");
							}
						} catch (JSONException e) {}
					}
				 });
				 
			} catch (JSONException e) {	}
		}
		// Menu row; both images are optional and bound only when their URL key exists.
		if (cmd==24) //my_menu
		{
			Log.d("SC", "5...here");
			LayoutInflater rHD = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			gli = rHD.inflate(R.layout.my_menu, null);
			gli.setTag(jsonObj);
			AQuery qu = new AQuery(gli);
			try {
				if (jsonObj.has("url_link"))
				{
					BitmapAjaxCallback cb = new BitmapAjaxCallback() {
						  public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
							if (bm!=null)
							{
								Bitmap b=GLClockDesign.getCirclularBitmap(bm);
								iv.setImageBitmap(b);	
							}
						};
					 };
					 cb.url(jsonObj.getString("url_link")).animation(AQuery.FADE_IN).ratio(1);					 					 
					 qu.id(R.id.profile_img).image(cb);
				}
				
				 qu.id(R.id.tv_cafe_name).text(jsonObj.getString("cafe_name"));
				 
				 // Two decimals, so a rating of 4.5 shows as "4.50".
				 qu.id(R.id.tv_rating_value).text(String.format("%.2f",jsonObj.getDouble("rating")));
				 
				if (jsonObj.has("cafe_url_link"))
				{
					BitmapAjaxCallback cb = new BitmapAjaxCallback() {
						  public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
							if (bm!=null)
							{
								Bitmap b=GLClockDesign.getCirclularBitmap(bm);
								iv.setImageBitmap(b);	
							}
						};
					 };
					 cb.url(jsonObj.getString("cafe_url_link")).animation(AQuery.FADE_IN).ratio(1);					 					 
					 qu.id(R.id.user_profile_img).image(cb);
				}
				 
				 qu.id(R.id.tv_displayname).text(jsonObj.getString("name"));
				 ((RatingBar) gli.findViewById(R.id.ratingBar1)).setRating((float) jsonObj.getDouble("rating"));
				 
				 TextView tv = (TextView) gli.findViewById(R.id.tv_cafe_name);
				 tv.setTag(jsonObj);
				 tv.setOnClickListener(new OnClickListener() {
					 @Override
					 public void onClick(View v) {
						try {
							JSONObject temp;
							temp = (JSONObject)v.getTag();
						    // Opens the venue screen; lat and lng arrive as strings and are parsed
						    // to doubles.
						    Intent intent = new Intent(context, CafeActivity.class);
							intent.putExtra("lat", Double.valueOf(temp.getString("lat")));
							intent.putExtra("lng", Double.valueOf(temp.getString("lng")));
							intent.putExtra("name", temp.getString("cafe_name"));
							intent.putExtra("url", temp.getString("cafe_url_link"));
							intent.putExtra("locality", temp.getString("locality"));
							intent.putExtra("city", temp.getString("city"));
							intent.putExtra("venue_type", "restaurant");
							intent.putExtra("venue_status", temp.getString("venue_status"));
							// slat and slng are always passed as 0.0 from this row.
							intent.putExtra("slat",0.00);
							intent.putExtra("slng",0.00);
							
			    			intent.putExtra("userid", userid); 
							intent.putExtra("venueid", temp.getString("venueid"));
							 
							context.startActivity(intent);
							
						} catch (JSONException e) {}
					 } 
				 });

				 tv = (TextView) gli.findViewById(R.id.tv_displayname);
				 tv.setTag(jsonObj);
				 tv.setOnClickListener(new OnClickListener() {
					 @Override
					 public void onClick(View v) {
						try {
							JSONObject temp;
							temp = (JSONObject)v.getTag();
							
				    		Intent intent = new Intent(context, MenuActivity.class);			
				    		intent.putExtra("menuid", temp.getString("menuid"));
							intent.putExtra("userid", userid);
							intent.putExtra("venueid", temp.getString("venueid"));
								
				    		context.startActivity(intent);
							
						} catch (JSONException e) {}
					 } 
				 });
			} catch (JSONException e) {	}
		}
		

		// Grid row: the venue image opens the venue screen, and the event image opens the event.
		if (cmd==25) //menu_item_grid
		{
			Log.d("SC", "5...here");
			LayoutInflater rHD = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			gli = rHD.inflate(R.layout.menu_item_grid, null);
			gli.setTag(jsonObj);
			 
			AQuery qu = new AQuery(gli);
			try {
				if (jsonObj.has("url_link"))
				{
					BitmapAjaxCallback cb = new BitmapAjaxCallback() {
						  public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
							if (bm!=null)
							{
												
								Bitmap b=GLClockDesign.getCirclularBitmap(bm);
								iv.setImageBitmap(b);	
							}
						};
					 };
					 cb.url(jsonObj.getString("url_link")).animation(AQuery.FADE_IN).ratio(1);					 					 
					 qu.id(R.id.profile_img).image(cb);
				}
				
				 qu.id(R.id.tv_cafe_name).text(jsonObj.getString("cafe_name"));
				 qu.id(R.id.tv_displayname).text(jsonObj.getString("event_name"));
				 qu.id(R.id.id_event_desc).text(jsonObj.getString("event_desc"));
				 
				
						

				if (jsonObj.has("cafe_url_link"))
				{
					BitmapAjaxCallback cb = new BitmapAjaxCallback() {
						  public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
							if (bm!=null)
							{
								Bitmap b=GLClockDesign.getCirclularBitmap(bm);
								iv.setImageBitmap(b);	
							}
						};
					 };
					 cb.url(jsonObj.getString("cafe_url_link")).animation(AQuery.FADE_IN).ratio(1);					 					 
					 qu.id(R.id.user_profile_img).image(cb);
				}
				
				gli.findViewById(R.id.profile_img).setTag(jsonObj);
				gli.findViewById(R.id.profile_img).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							JSONObject temp;
							temp = (JSONObject)v.getTag();
				    		Intent intent = new Intent(context, CafeActivity.class);
				    		
							intent.putExtra("lat", Double.valueOf(temp.getString("lat")));
							intent.putExtra("lng", Double.valueOf(temp.getString("lng")));
							intent.putExtra("name", temp.getString("cafe_name"));
							intent.putExtra("url", temp.getString("cafe_url_link"));
							intent.putExtra("locality", temp.getString("locality"));
							intent.putExtra("city", temp.getString("city"));
							intent.putExtra("venue_type", "mosque");
							intent.putExtra("venue_status", temp.getString("venue_status"));
							intent.putExtra("slat",0.00);
							intent.putExtra("slng",0.00);
			    			intent.putExtra("userid", userid); 
							    
							intent.putExtra("venueid", temp.getString("venueid"));
								
				    		context.startActivity(intent);
							
						} catch (JSONException e) {}
					} 
				});

				gli.findViewById(R.id.user_profile_img).setTag(jsonObj);
				gli.findViewById(R.id.user_profile_img).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opening an event requires a signed-in user; an empty userid only shows a
						// prompt.
						if (userid.length()==0) { showMsg("Please sign-in"); return;}
						try {
							JSONObject temp;
							temp = (JSONObject)v.getTag();

							Intent intent = new Intent(context, EventActivity.class);

							intent.putExtra("eventid", temp.getString("eventid"));
							intent.putExtra("userid", userid); 
							intent.putExtra("venueid", temp.getString("venueid"));

							context.startActivity(intent);

						} catch (JSONException e) {}
					} 
				});
				
			} catch (JSONException e) {	}
		}

		
		// Reuses the my_menu layout. Unlike command 24, the profile image opens the menu screen,
		// but that handler is wired only when url_link is present.
		if (cmd==52)
		{
			Log.d("SC", "5...here");
			LayoutInflater rHD = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			gli = rHD.inflate(R.layout.my_menu, null);
			gli.setTag(jsonObj);
			AQuery qu = new AQuery(gli);
			try {
				if (jsonObj.has("url_link"))
				{
					BitmapAjaxCallback cb = new BitmapAjaxCallback() {
						  public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
							if (bm!=null)
							{
								Bitmap b=GLClockDesign.getCirclularBitmap(bm);
								iv.setImageBitmap(b);	
							}
						};
					 };
					 cb.url(jsonObj.getString("url_link")).animation(AQuery.FADE_IN).ratio(1);
					 qu.id(R.id.profile_img).image(cb);

					 gli.findViewById(R.id.profile_img).setTag(jsonObj);
					 gli.findViewById(R.id.profile_img).setOnClickListener(new OnClickListener() {
						 @Override
						 public void onClick(View v) {
							try {
								JSONObject temp;
								temp = (JSONObject)v.getTag();
								
					    		Intent intent = new Intent(context, MenuActivity.class);			
					    		intent.putExtra("menuid", temp.getString("menuid"));
								intent.putExtra("userid", userid);
								intent.putExtra("venueid", temp.getString("venueid"));
									
					    		context.startActivity(intent);
								
							} catch (JSONException e) {}
						 } 
					 });
				}
				 				 
				 qu.id(R.id.tv_cafe_name).text(jsonObj.getString("cafe_name"));
				 qu.id(R.id.tv_rating_value).text(String.format("%.2f",jsonObj.getDouble("rating")));
				 qu.id(R.id.tv_total_rating).text(jsonObj.optString("total_rating"));
				 qu.id(R.id.tv_displayname).text(jsonObj.getString("name"));
				 // currency_format is a format pattern from the item; for example, "EUR", "%.2f"
				 // and 5 give "EUR 5.00".
				 qu.id(R.id.price_unit).text(jsonObj.getString("currency")+" "+String.format(jsonObj.getString("currency_format"),jsonObj.getDouble("price_unit")));
				
				
						

				if (jsonObj.has("cafe_url_link"))
				{
					BitmapAjaxCallback cb1 = new BitmapAjaxCallback() {
						  public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
							if (bm!=null)
							{
								Bitmap b=GLClockDesign.getCirclularBitmap(bm);
								iv.setImageBitmap(b);	
							}
						};
					 };
					 cb1.url(jsonObj.getString("cafe_url_link")).animation(AQuery.FADE_IN).ratio(1);					 					 
					 qu.id(R.id.user_profile_img).image(cb1);
				}
				 ((RatingBar) gli.findViewById(R.id.ratingBar1)).setRating((float) jsonObj.getDouble("rating"));
				 
				 TextView tv = (TextView) gli.findViewById(R.id.tv_cafe_name);
				 tv.setTag(jsonObj);
				 tv.setOnClickListener(new OnClickListener() {
					 @Override
					 public void onClick(View v) {
						try {
							JSONObject temp;
							temp = (JSONObject)v.getTag();
						   Intent intent = new Intent(context, CafeActivity.class);
							intent.putExtra("lat", Double.valueOf(temp.getString("lat")));
							intent.putExtra("lng", Double.valueOf(temp.getString("lng")));
							intent.putExtra("name", temp.getString("cafe_name"));
							intent.putExtra("url", temp.getString("cafe_url_link"));
							intent.putExtra("locality", temp.getString("locality"));
							intent.putExtra("city", temp.getString("city"));
							intent.putExtra("venue_type", "restaurant");
							intent.putExtra("venue_status", temp.getString("venue_status"));
							intent.putExtra("slat",0.00);
							intent.putExtra("slng",0.00);
			    			intent.putExtra("userid", userid); 
							intent.putExtra("venueid", temp.getString("venueid"));
								
				    		context.startActivity(intent);
							
						} catch (JSONException e) {}
					 } 
				 });
				 
				tv = (TextView) gli.findViewById(R.id.tv_displayname);
				tv.setTag(jsonObj);
				tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							JSONObject temp;
							temp = (JSONObject)v.getTag();
				    		Intent intent = new Intent(context, MenuActivity.class);			
				    		intent.putExtra("menuid", temp.getString("menuid"));
							intent.putExtra("userid", userid);
							intent.putExtra("venueid", temp.getString("venueid"));
								
				    		context.startActivity(intent);
							
						} catch (JSONException e) { 
							
						} 
					}
				}); 
				
			} catch (JSONException e) {	}
		}

		// Speaker row where the whole row is clickable; a missing id opens the list with 0.
		if (cmd==151) //speaker_item_list
		{
			LayoutInflater rHD = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			gli = rHD.inflate(R.layout.speaker_item_list, null);
			gli.setTag(jsonObj);
			 
			AQuery qu = new AQuery(gli);
			try {
				if (jsonObj.has("url_link"))
				{
					BitmapAjaxCallback cb = new BitmapAjaxCallback() {
						  public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
							if (bm!=null)
							{
												
								Bitmap b=GLClockDesign.getCirclularBitmap(bm);
								iv.setImageBitmap(b);	
							}
						};
					 };
					 cb.url(jsonObj.getString("url_link")).animation(AQuery.FADE_IN).ratio(1);					 					 
					 qu.id(R.id.profile_img).image(cb);
				}
				
				 qu.id(R.id.speaker_name).text(jsonObj.getString("speaker_name"));
				 qu.id(R.id.speaker_desc).text(jsonObj.getString("details"));
				 
				 gli.setTag(jsonObj);

				 gli.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						JSONObject temp;
						temp = (JSONObject)v.getTag();

						Intent intent= new Intent(context, SpeakerListActivity.class);
						intent.putExtra("id",temp.optInt("id"));
						intent.putExtra("userid",userid);
							
						context.startActivity(intent);
					}
				}); 
				

			} catch (JSONException e) {	}
		}
		// Venue row with role-based buttons. Remove and make-public start hidden, and bookmark and
		// report are hidden for other users' venues. Tracing the cases: the owner's public venue
		// shows bookmark and report; the owner's private venue shows remove and make-public; any
		// other user's venue shows none of them.
		if (cmd==71)//ivenue_item
		{
			Log.d("SC", "5...here");
			LayoutInflater rHD = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			gli = rHD.inflate(R.layout.ivenue_item, null);
			gli.setTag(jsonObj);
			gli.findViewById(R.id.remove_id).setVisibility(View.GONE);
			gli.findViewById(R.id.make_public_id).setVisibility(View.GONE);
			AQuery qu = new AQuery(gli);
			try {
				
				if (!jsonObj.getString("user_id").equals(userid))
				{
					gli.findViewById(R.id.bookmark_id).setVisibility(View.GONE);
					gli.findViewById(R.id.report_id).setVisibility(View.GONE);
				}
				
				BitmapAjaxCallback cb = new BitmapAjaxCallback() {
					  public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
						if (bm!=null)
						{
							Bitmap b=GLClockDesign.getCirclularBitmap(bm);
							iv.setImageBitmap(b);
						}
					};
				 };
				 cb.url(jsonObj.getString("url_link")).animation(AQuery.FADE_IN).ratio(1);					 					 
				 qu.id(R.id.profile_img).image(cb);
				 
				 
				 qu.id(R.id.venue_name).text(jsonObj.getString("name"));
				 
				 if (jsonObj.getString("venue_desc").length()==0) 
					 gli.findViewById(R.id.venue_desc).setVisibility(View.GONE);
				 else 
					 qu.id(R.id.venue_desc).text(jsonObj.getString("venue_desc"));
				 
				String vl ="";
				String loc = jsonObj.optString("locality"); 
				if (loc.length()>0 && jsonObj.optString("city").length()>0)
					vl = loc+", "+jsonObj.optString("city");
				else
					vl = jsonObj.optString("city");
				;
				if (vl.length()>0) 
				{
					qu.id(R.id.venue_locality).text(vl);
				}
				else
				{
					TextView tv = (TextView)gli.findViewById(R.id.venue_locality);
					tv.setVisibility(View.GONE);
				}
				
				 
				 qu.id(R.id.distance).text(String.format("%.2f km",jsonObj.getDouble("distance"))); 
				 // profile_count must be an integer, since %d rejects a double.
				 qu.id(R.id.id_venue_view).text(String.format("%d",jsonObj.getInt("profile_count"))); 
				 
				 Button v1=(Button)gli.findViewById(R.id.report_id);
				 
				 v1.setTag(gli);
				 // Report opens the dialog for this row; the row's tag JSON supplies the venueid
				 // later.
				 v1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						if (bloading) return;
						if (!data_loaded) return ;
						 
						View gview=(View)v.getTag();
						JSONObject new_jsonObj = (JSONObject) gview.getTag();

						reportVenue(gview);
						
					}
				 });
				
				gli.findViewById(R.id.profile_img).setTag(jsonObj);
				gli.findViewById(R.id.profile_img).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					
						try {
							JSONObject temp = (JSONObject)v.getTag();
							Intent intent = new Intent(context, CafeActivity.class);			
							intent.putExtra("userid", userid); 
							    
							intent.putExtra("venueid",temp.getString("venueid"));
							// Only venues that are not PUBLIC open with editing enabled.
							if (!temp.optString("public_status").equals("PUBLIC"))
								intent.putExtra("edit_enabled", true);
			                context.startActivity(intent);
						} catch (JSONException e) { }
					}
				});
				
				
				Button v2=(Button)gli.findViewById(R.id.bookmark_id);
				// Private venues never show bookmark or report, even to their owner.
				if (!jsonObj.getString("public_status").equals("PUBLIC"))
				{
					v2.setVisibility(View.GONE);
					gli.findViewById(R.id.report_id).setVisibility(View.GONE);
					// the owner of a private venue may remove it or make it public
					if (jsonObj.getString("user_id").equals(userid))
					{
						gli.findViewById(R.id.remove_id).setVisibility(View.VISIBLE);
						 
						gli.findViewById(R.id.remove_id).setTag(gli);
						gli.findViewById(R.id.remove_id).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {

								// The same busy guard as the other buttons. The highlight marks
								// the pending removal; the row disappears in InsertItems only on
								// STATUS 1.
								if (!bloading && data_loaded)
								{
									View gview=(View)v.getTag();
									v.setBackgroundResource(R.drawable.button_bg_highlight);
									JSONObject new_jsonObj = (JSONObject) gview.getTag();
									do_server_action(70,gview,null);
									return;
								}
								showMsg("Busy!");
								
							}
						});
						gli.findViewById(R.id.make_public_id).setVisibility(View.VISIBLE);

						gli.findViewById(R.id.make_public_id).setTag(gli);
						gli.findViewById(R.id.make_public_id).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {

								// Same guard as remove; on STATUS 1, InsertItems for 69 swaps
								// these buttons for bookmark and report.
								if (!bloading && data_loaded)
								{
									View gview=(View)v.getTag();
									v.setBackgroundResource(R.drawable.button_bg_highlight);
									JSONObject new_jsonObj = (JSONObject) gview.getTag();
									do_server_action(69,gview,null);
									return;
								}
								showMsg("Busy!");
								
							}
						});
					}
				}
				// Same label rules as the bookmark row: BOOKMARKED, BLOCKED for 3, ADMIN for 2, or
				// +BOOKMARK.
				if (jsonObj.getBoolean("isbookmark"))
				 {
					 v2.setBackgroundResource(R.drawable.button_bg_highlight);
					 v2.setText("BOOKMARKED");
					 if (jsonObj.getInt("member_status")==3) //block
						 v2.setText("BLOCKED");
					 else if (jsonObj.getInt("member_status")==2) //admin
						 v2.setText("ADMIN");
				 }else
				 {
					 v2.setBackgroundResource(com.bravivex.lib.R.drawable.button_bg_transparent);
					 v2.setText("+BOOKMARK");
				 }

				 v2.setTag(gli);
				 // Same toggle rules as the bookmark row: only member_status 0 sends command 22.
				 v2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						if (bloading) return;
						if (!data_loaded) return ;
						try
						{
							View gview=(View)v.getTag();
							JSONObject new_jsonObj = (JSONObject) gview.getTag();
							
							if (new_jsonObj.getInt("member_status")==0)//normal
							{
								command_type = 22;
								v.setBackgroundColor(Color.rgb(0, 255, 0)); 
								if (!do_server_action(22,gview,null))
									showMsg("process busy!");
							}
						}catch (JSONException e) {}
					}
				 });

			} catch (JSONException e) {Log.d("WW",e.getMessage());}
		
		}
		
		
		return gli;
		
	}

	/**
	 * Applies item i of a server response to an existing row (itemlayout) for action commands,
	 * updating both the visible views and the row's tag JSON. List commands, and anything without
	 * a branch here, go to the base class.
	 */
	protected void InsertItems(int cmd,View itemlayout,JSONArray jsonArr,int i)
	{
		Log.d("SC","over---here:"+String.valueOf(cmd));

		if (cmd==4 || cmd==5)
		{
			try {
				// Stamps the row as a user row, so its follow button later builds the user
				// form (cmd 3 is user) rather than the venue form.
				jsonArr.getJSONObject(i).put("cmd", 3);
			} catch (JSONException e) {}
		
			// The stamp is written into the response item before the base class builds the row, so
			// the row's JSON carries it.
			super.InsertItems(cmd, itemlayout, jsonArr, i);
			return;
		}
		
		// Maps user_level to a label: 10 Super User, 9 Gold, 5 Silver, 3 Bronze, 0 Normal; any
		// other level leaves the label as it was. The base class is not called.
		if (cmd==58)//overriding add member status
		{
			JSONObject jsonObj;
			try {
				jsonObj = (JSONObject) itemlayout.getTag();
				jsonObj.put("user_level", jsonArr.getJSONObject(i).optInt("user_level"));
				if (jsonObj.getInt("user_level")==10)
					((Button)itemlayout.findViewById(R.id.status_id)).setText("Super User");
				else if (jsonObj.getInt("user_level")==9)
					((Button)itemlayout.findViewById(R.id.status_id)).setText("Gold");
				else if (jsonObj.getInt("user_level")==5)
					((Button)itemlayout.findViewById(R.id.status_id)).setText("Silver");
				else if (jsonObj.getInt("user_level")==3)
					((Button)itemlayout.findViewById(R.id.status_id)).setText("Bronze");
				else if (jsonObj.getInt("user_level")==0)
					((Button)itemlayout.findViewById(R.id.status_id)).setText("Normal");
			} catch (JSONException e) {}
				
			
			
			return;
		}
		// Passing these straight to the base class has the same result as reaching the final call.
		if (cmd==52)
		{
			super.InsertItems(cmd, itemlayout, jsonArr, i);
			return;
		}
		if (cmd==23 || cmd==24 || cmd==25)
		{
			super.InsertItems(cmd, itemlayout, jsonArr, i);
			return;
		}
		if (cmd==151 )
		{
			super.InsertItems(cmd, itemlayout, jsonArr, i);
			return;
		}
		// Copies the saved values from the response into the row JSON, then redraws price, name,
		// description and the "category - sub_category" line, for example "Drinks - Juice".
		if (cmd==47)// after insert ajaxcallback
		{

			JSONObject jsonObj;
			
			AQuery qu = new AQuery(itemlayout);
			
						
			try {
				jsonObj = (JSONObject) itemlayout.getTag();
				jsonObj.put("name", jsonArr.getJSONObject(i).optString("name"));
				jsonObj.put("menu_desc", jsonArr.getJSONObject(i).optString("menu_desc"));
				jsonObj.put("menu_category", jsonArr.getJSONObject(i).optString("menu_category"));
				jsonObj.put("sub_category", jsonArr.getJSONObject(i).optString("sub_category"));
				jsonObj.put("price_unit", jsonArr.getJSONObject(i).optString("price_unit"));
				// Uses currency and currency_format already in the row JSON with the new
				// price_unit.
				qu.id(R.id.price_unit).text(jsonObj.getString("currency")+" "+String.format(jsonObj.getString("currency_format"),jsonObj.getDouble("price_unit")));
				((AQuery)(qu.id(R.id.profile_name))).text(jsonObj.optString("name"));
				((AQuery)(qu.id(R.id.menu_desc))).text(jsonObj.optString("menu_desc"));
				((AQuery)(qu.id(R.id.menu_category_id))).text(jsonObj.optString("menu_category")+" - "+jsonObj.optString("sub_category"));
						
					
			} catch (JSONException e) {}
			return;
		}
		
		// The server's isbookmark is authoritative: the label follows the InsertLayer rules, and
		// the stored value makes the next tap send the opposite request.
		if (cmd==22)// after insert ajaxcallback
		{

			JSONObject jsonObj;
			try {
				boolean b = jsonArr.getJSONObject(i).getBoolean("isbookmark");

				jsonObj = (JSONObject) itemlayout.getTag();
				Button v1 = (Button)itemlayout.findViewById(R.id.bookmark_id);
				if (b) {

					v1.setBackgroundResource(R.drawable.button_bg_highlight);
					 if (jsonObj.getInt("member_status")==3) //block
						 v1.setText("BLOCKED");
					 else if (jsonObj.getInt("member_status")==2) //admin
						 v1.setText("ADMIN");
					 else
						 v1.setText("BOOKMARKED");
					 jsonObj.put("isbookmark", true);
				}
				else {
					v1.setBackgroundResource(com.bravivex.lib.R.drawable.button_bg_transparent);
					v1.setText("+BOOKMARK");
					jsonObj.put("isbookmark", false);
					
				}
			} catch (JSONException e) { }

			return;
		}
		// Stores requested; isfollowing comes from the row JSON, not the response. Not following
		// and requested shows REQUESTED, and not requested shows +FOLLOW.
		if (cmd==85)// after insert ajaxcallback
		{

			JSONObject jsonObj;
			try {
				boolean b = jsonArr.getJSONObject(i).getBoolean("requested");

				jsonObj = (JSONObject) itemlayout.getTag();
				jsonObj.put("requested", b);
				boolean isfollow = jsonObj.getBoolean("isfollowing");
				Button v1 = (Button)itemlayout.findViewById(R.id.follow_id);
				if (isfollow) {

					v1.setBackgroundResource(R.drawable.button_bg_highlight);
					 v1.setText("FOLLOWING");
				}
				else {
					v1.setBackgroundResource(com.bravivex.lib.R.drawable.button_bg_transparent);
					if (b) v1.setText("REQUESTED");
					else v1.setText("+FOLLOW");
				}
			} catch (JSONException e) { }

			return;
		}
		
		// Shows the nickname and motto echoed by the server after a profile edit.
		if (cmd==35)
		{

			JSONObject jsonObj;
				
				AQuery qu = new AQuery(itemlayout);
				try {
					jsonObj = (JSONObject) itemlayout.getTag();
					((AQuery)(qu.id(R.id.profilename))).text(jsonArr.getJSONObject(i).optString("nickname"));
					((AQuery)(qu.id(R.id.user_motto))).text(jsonArr.getJSONObject(i).optString("user_motto"));
				}catch (JSONException e) { }

			return;
		}
		
		
		// Redraws an edited post; an empty content hides the content block.
		if (cmd==9)
		{

			JSONObject jsonObj;
			try {
				jsonObj = (JSONObject) itemlayout.getTag();
				
				String posttitle=jsonArr.getJSONObject(i).getString("post_title");
						
			    AQuery qu = new AQuery(itemlayout);
				qu.id(R.id.caption_id).text(posttitle);
				
				if (jsonArr.getJSONObject(i).getString("post_content").length()>0)
				{
					itemlayout.findViewById(R.id.content_id).setVisibility(View.VISIBLE);
					qu.id(R.id.content_txt).text(jsonArr.getJSONObject(i).getString("post_content"));
				}
				else itemlayout.findViewById(R.id.content_id).setVisibility(View.GONE);
			} catch (JSONException e) { }

			return;
		}

		// Stores the server's isfollowing so the next follow tap in getUrl sends the opposite
		// value.
		if (cmd==19)// after insert ajaxcallback
		{

			JSONObject jsonObj;
			try {
				boolean b = jsonArr.getJSONObject(i).getBoolean("isfollowing");

				jsonObj = (JSONObject) itemlayout.getTag();
				Button v1 = (Button)itemlayout.findViewById(R.id.follow_id);
				if (b) {
					v1.setBackgroundResource(R.drawable.button_bg_highlight);
					 v1.setText("FOLLOWING");
					jsonObj.put("isfollowing", true);
				}
				else {
					v1.setBackgroundResource(com.bravivex.lib.R.drawable.button_bg_transparent);
					v1.setText("+FOLLOW");
					jsonObj.put("isfollowing", false);
					
				}
			} catch (JSONException e) { }

			return;
		}


		// STATUS 1 removes the row from the inherited rl container. A missing STATUS reads as 0
		// and shows Not Allowed.
		if (cmd==70)//overriding remove
		{
			try {
				int sts = jsonArr.getJSONObject(i).optInt("STATUS");
				if (sts==1)
				{
			        rl.removeView(itemlayout); 
				}
				else
					showMsg("Not Allowed!");
			} catch (JSONException e) { } 
			return;
			
		}
		// STATUS 1 turns the row into a public venue: owner buttons are hidden, report and
		// bookmark are shown, and public_status is stored so the image click stops passing
		// edit_enabled.
		if (cmd==69)//overriding public
		{
			JSONObject jsonObj;
			try {
				int sts = jsonArr.getJSONObject(i).optInt("STATUS");
				if (sts==1)
				{
					( (Button)itemlayout.findViewById(R.id.make_public_id)).setVisibility(View.GONE);
					( (Button)itemlayout.findViewById(R.id.remove_id)).setVisibility(View.GONE);
					( (Button)itemlayout.findViewById(R.id.report_id)).setVisibility(View.VISIBLE); 
					( (Button)itemlayout.findViewById(R.id.bookmark_id)).setVisibility(View.VISIBLE);
					jsonObj = (JSONObject) itemlayout.getTag();
					jsonObj.put("public_status", "PUBLIC");
				}
				else
					showMsg("Not Allowed!");
			} catch (JSONException e) { } 
			return;
			
		}
		// Every other command is handled by the base class.
		super.InsertItems(cmd,itemlayout,jsonArr,i);
	}

  /**
   * For list commands, copies the response's id into id_2, the cursor getUrl sends next. When an
   * id is present and mode is 0 or 1, it forces the returned direction to true; otherwise the
   * direction passes through unchanged.
   */
  protected boolean onPreprocess(int cmd,View v,JSONObject obj,boolean direction){
	Log.d("SC","onPreprocess cmd="+String.valueOf(cmd)+" mode="+String.valueOf(mode));

	if (cmd==24 || cmd==25 || cmd==23  || cmd==52 || cmd==71 || cmd==2 || cmd==4 || cmd==5)
	{
		try {
			if (obj.has("id"))
			{
				id_2=obj.getInt("id");
				if (mode==0 && !direction)
					direction=true;
				if (mode==1 && !direction)
					direction=true;
			}
		}catch (JSONException ex)
		{
		}
	}
	  
	  
	Log.d("SC","onPreprocess done cmd="+String.valueOf(cmd));
	  return direction;
  }

  /**
   * A successful follow (19) resets the header's follow button to +FOLLOW and skips the base
   * handler. Every other command clears last_index, hides the header progress bar and calls the
   * base handler.
   */
  protected void onPostAction(int cmd,View v,boolean success){

 	 if (cmd==19)//follow
	 {	
		if (success)
		{
			Button v1 = (Button)TitleView.findViewById(R.id.follow_id);
			v1.setBackgroundResource(com.bravivex.lib.R.drawable.button_bg_transparent);
			v1.setText("+FOLLOW");
		}
	 }

		  
	 
		  if (cmd!=19)
		  {
			  	last_index=-1;
			  	TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.GONE);
				super.onPostAction(cmd, v, success);
		  }
			// Runs for every command, clearing the 22 that bookmark taps set in command_type.
			command_type=0;
	  
	  
 }
  
}
