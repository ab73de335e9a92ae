/*
 * Runs an ordering screen for one venue: the buttons and dialogs send numbered commands through
 * do_server_action, getUrl turns each command into a sc_functions.php address with its parameters
 * left in querystr, and InsertItems draws each row of the JSON reply according to the command and
 * the row's own cmd field. Summary rows (cmd 2) overwrite shared state such as table id, lock
 * flags, order status, currency, decimal mode and charge rates. Later dialogs, listeners and
 * requests read that state back, so what they send and show depends on the last summary received.
 * Menu cells open a quantity dialog that ends in command 73, and order lines offer remove (76),
 * rate (10), view and long-click edit. After an order is placed (79) or cancelled (78),
 * onPostAction clears the list, resets orderid to DRAFT and reloads the cart with command 72.
 */
package com.ixremex.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.androidquery.AQuery;
import com.bravivex.lib.MyScrollView;
import com.bravivex.lib.OBase64;
import com.bravivex.lib.genericScroller;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds on genericScroller: rootView, TitleView, context, userid, querystr, mode, id_2,
 * list_type, bloading and rl are not declared in this class, so they are inherited from it.
 */
public class OrderProfile extends genericScroller {
	private String TAG="SOFTNETAPPS";
	public ActionBar actionBar;
	public String country_code="";
	/**
	 * View of the most recent quantity dialog. Its tag is the menu cell that was tapped, and
	 * dialogClickListener reads the picker, table id, checkbox and notes from it, so only the
	 * latest dialog's values are ever used.
	 */
	private View Quantity;
	/**
	 * View of the most recent rating dialog. Its tag is the order line being rated, which
	 * dialogClickListener2 reads back when Yes is pressed.
	 */
	private View Rating=null;
	/**
	 * Reply rows kept from command 56 so that onPostAction(56) can check whether the reply was
	 * empty.
	 */
	private JSONArray json=null;
	private LinearLayout ll_linear=null;
	public String site="";
	public String profile_id="";
	/**
	 * Id of the order line being edited, sent as id with command 73; it is empty when a new line
	 * is added.
	 */
	private String oldid="";
	/**
	 * Holds "1" or "0" from the take-away checkbox and is sent as-is with command 73.
	 */
	private String take_away="";
	public String venueid="";
	/**
	 * Sent with the cart, add, charge, remove and cancel commands. It is set back to DRAFT
	 * whenever a summary reports DRAFT status and after a place or cancel completes.
	 */
	public String orderid="DRAFT";
	public String tableid="";
	public String currency="";
	private String menuid="";
	/**
	 * quantity, menuid, take_away and notes are held between addMenuItem and getUrl(73), because
	 * do_server_action carries only a command number and views.
	 */
	private double quantity=0;
	private String notes;
	/**
	 * Set from the server's "1" flag. When true, every amount is rounded to whole units with digit
	 * grouping; when false, amounts show two decimals.
	 */
	public boolean no_decimal_pre=false;
	/**
	 * lock_change and edit_disabled each disable the remove button and the long-click edit, and
	 * block menu selection; all of these flags are overwritten by every cmd 2 summary row.
	 */
	public boolean lock_change=false;
	public boolean order_flow_ready=false;
	/**
	 * Menu selection is only allowed while this is ORDERED or DRAFT.
	 */
	public String order_status="ORDERED";
	public boolean badmin=false;
	/**
	 * Percent rates shown in the charge labels and sent back by command 77.
	 */
	public double service_charge_rate=0;
	public double govt_tax_rate=0;
	public boolean edit_disabled=false;
	public int total_menu=0;
	public boolean view_only=false;
	public boolean Confirm=false;
	/**
	 * Container that InsertOneLayer and InsertTwinLayer append menu rows to.
	 */
	private LinearLayout vrl;
	private MyScrollView verticalScrollView;
	/**
	 * False until the menu is first requested. The first tap fetches it with command 74, and later
	 * taps only switch pages, reusing the rows already built.
	 */
	private boolean menu_first_time=false;
	/**
	 * Cell size in pixels for menu rows; wide rows are three cells across.
	 */
	public int viewWidth=100;
	/**
	 * While true, as initialised, InsertItems(74) gives each menu item its own wide row instead of
	 * pairing items in two columns.
	 */
	private boolean chk_listing=true;
	/**
	 * Index of the last menu item already drawn. It keeps InsertItems(74) from drawing the second
	 * item of a pair again when it is called for that item's index.
	 */
	private int lastindex=-1;

	/**
	 * Wires the page buttons to commands, hides the menu page and the venue header until data
	 * arrives, and sets init_cmd to 72, the cart command.
	 */
	public  OrderProfile(Context theContext,View aView,String aUrl,String aName)	{
    	super(theContext,aView,
    			(MyScrollView)aView.findViewById(R.id.fragment_scroll_id),
    			(LinearLayout)aView.findViewById(R.id.big_frame),
    			aUrl,aName);

		// row_0 holds the venue header and is shown again by a cmd 1 row of the cart reply.
		rootView.findViewById(R.id.menu_page).setVisibility(View.GONE); 
		rootView.findViewById(R.id.row_0).setVisibility(View.GONE);

		// Returns from the menu page to the order page without any request.
		rootView.findViewById(R.id.hide_button).setOnClickListener(new View.OnClickListener() {
			   public void onClick(View v) {
				 	rootView.findViewById(R.id.menu_page).setVisibility(View.GONE); 
				   	rootView.findViewById(R.id.title_first_page).setVisibility(View.VISIBLE);
			   }
		});

		// The first tap shows the header spinner and asks for the menu with command 74;
		// onPostAction(74) then swaps the pages once the reply has been drawn.
		rootView.findViewById(R.id.menu_id).setOnClickListener(new View.OnClickListener() {
			   public void onClick(View v) {
				   if (!menu_first_time) {
					   menu_first_time=true;
					   TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.VISIBLE);
		  			   do_server_action(74,null,null);
				   }
				   else {
					   rootView.findViewById(R.id.title_first_page).setVisibility(View.GONE); 
					   rootView.findViewById(R.id.menu_page).setVisibility(View.VISIBLE);
				   }
			   }
		});

		// Cancel and place order both pass the tapped button as the third argument. Their replies
		// are handled in onPostAction, which reloads the cart.
		rootView.findViewById(R.id.cancel_id).setOnClickListener(new View.OnClickListener() {
			   public void onClick(View v) {
	  			   do_server_action(78,null,v);
			   }
		});

		rootView.findViewById(R.id.place_order_id).setOnClickListener(new View.OnClickListener() {
			   public void onClick(View v) {
	 			   do_server_action(79,null,v);
			   }
		});

		// These two buttons go through send_message with codes 600 and 610 rather than through a
		// server command.
		rootView.findViewById(R.id.new_menu_id).setOnClickListener(new View.OnClickListener() {
			   public void onClick(View v) {
				   send_message(600, null, null);
			   }
		});

		rootView.findViewById(R.id.setting_id).setOnClickListener(new View.OnClickListener() {
			   public void onClick(View v) {
				   send_message(610, null, null);
			   }
		});

		// Menu rows are added to vrl inside verticalScrollView, which is separate from the list
		// that order lines go into.
		vrl=(LinearLayout)rootView.findViewById(R.id.shapeLayout);
		verticalScrollView=(MyScrollView)rootView.findViewById(R.id.verticalScrollView1);
		TextView tv = (TextView)rootView.findViewById(R.id.id_nearby_tv);
		bot_scroll=false;
		top_scroll=false;
		init_cmd=72;
    }

	/**
	 * The first load also waits for a location, because getUrl(72) and getUrl(74) read the
	 * latitude and longitude of mCurrentLocation.
	 */
	@Override
	protected boolean firstload_cond() {
		return (!bfirst_loaded && !bloading && mCurrentLocation!=null);
	}

	/**
	 * Converts each dp margin to pixels for the display density and truncates the result, so 5 dp
	 * at density 1.5 gives 7.5 and then 7 px. Views whose layout params carry no margins are left
	 * untouched.
	 */
	public void setMargins (View v, int l, int t, int r, int b) {
		Resources r2 = context.getResources();
		float topPixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, t, r2.getDisplayMetrics());
		float leftPixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, l, r2.getDisplayMetrics());
		float bottomPixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,b, r2.getDisplayMetrics());
		float rightPixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,r, r2.getDisplayMetrics());
		if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams p=(ViewGroup.MarginLayoutParams)v.getLayoutParams();
			p.setMargins((int)leftPixel, (int)topPixel, (int)rightPixel, (int)bottomPixel);
			v.requestLayout();
		}
	}

	/**
	 * Sends command 77 with the current rates, currency and decimal flag, so callers set those
	 * fields before calling this.
	 */
	public void update_setting() {
		  do_server_action(77,null,null);
	}	  
	  
	/**
	 * Stores the new line's values in fields for getUrl(73) to read. With v null, getUrl sends an
	 * empty id, meaning a new line; with a tagged view, the row's own id and menuid are used
	 * instead.
	 */
	public void addMenuItem(double quantity,String menuid,String take_away,String notes,View v) {
		   this.menuid=menuid;
		   this.take_away=take_away;
		   this.quantity=quantity;
		   this.notes=notes;
		   do_server_action(73,v,null);
	}	  
	  
	/**
	 * Returns the endpoint for a command and leaves its parameters in querystr, or returns null
	 * for a command not listed. All commands except 10 use site's sc_functions.php; 10 uses the
	 * cafe path.
	 */
	@Override
	protected String getUrl(int list_type,View v)	{
		String url=null;
		switch(list_type) {
		case 37:
		case 36:{
			// The view must carry the venue JSON as its tag. A missing venue_contact is sent as an
			// empty info value.
			JSONObject jsonObj=(JSONObject)v.getTag();
			url=nearby_svr+site+"/sc_functions.php";
			querystr="function_id="+String.valueOf(list_type)+"&userid="+userid+"&venueid="+jsonObj.optString("venueid");
			if (jsonObj.has("venue_contact"))
				querystr=querystr+"&info="+jsonObj.optString("venue_contact");
			else
			    querystr=querystr+"&info=";
			querystr=querystr+"&administered="+jsonObj.optString("administered");
			break;
		}
		case 72:{//get shopping cart
			url=nearby_svr+site+"/sc_functions.php";
			// Sends mode, the paging id id_2 and the current position along with the order. It
			// also records 72 as list_type.
			querystr="function_id="+String.valueOf(list_type)+"&userid="+userid+"&profile_id="+profile_id+"&venueid="+venueid+"&orderid="+orderid+"&mode="+String.valueOf(mode)+
					 "&id="+String.valueOf(id_2)+"&lat="+String.valueOf(mCurrentLocation.getLatitude())+"&lng="+String.valueOf(mCurrentLocation.getLongitude());
			this.list_type=list_type;
			break;
		}
		case 74:{//get profile menu
			url=nearby_svr+site+"/sc_functions.php";
			// id_2 is reset to 0 so the menu is fetched from its start. The user's own id is sent
			// as profile_id.
			id_2=0;
			querystr="function_id="+String.valueOf(list_type)+"&userid="+userid+"&profile_id="+userid+"&mode="+String.valueOf(mode)+
					 "&id="+String.valueOf(id_2)+"&lat="+String.valueOf(mCurrentLocation.getLatitude())+"&lng="+String.valueOf(mCurrentLocation.getLongitude());
			querystr=querystr+"&venueid="+venueid;
			this.list_type=list_type;
			break;
		}
		case 73:{
			try {
				// No view means a new line with an empty id. A tagged view means an edit, and its
				// menuid replaces the one stored by addMenuItem.
				if (v==null)
				  oldid="";
				else {
			      JSONObject jsonObj=(JSONObject)v.getTag();
			      oldid=jsonObj.optString("id");
			      this.menuid=jsonObj.optString("menuid");
				}
			    url=nearby_svr+site+"/sc_functions.php";
				querystr="function_id="+String.valueOf(list_type)+"&userid="+userid+"&profile_id="+profile_id;
				querystr=querystr+"&venueid="+venueid+"&orderid="+orderid+"&menuid="+menuid+
						  "&quantity="+String.valueOf(quantity);
				// tableid and notes are typed by the user, so they are URL-encoded; menuid and
				// take_away are sent unencoded.
				querystr=querystr+"&tableid="+URLEncoder.encode(tableid, "UTF-8")+
							  "&take_away="+this.take_away+"&id="+oldid;
				querystr=querystr+"&notes="+URLEncoder.encode(notes, "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
			break;
		} 
		case 10:{
			// Reads set_rating and comment, which dialogClickListener2 wrote into the row. A row
			// without a tag sends nothing and returns null.
			JSONObject jsonObj=(JSONObject)v.getTag();
			if (jsonObj==null) {
				Log.d("SC","jsonObj=null");
				return null;
			}
			url=nearby_svr+"cafe/sc_functions.php";
			querystr="function_id="+String.valueOf(list_type)+"&userid="+userid+"&menuid="+jsonObj.optString("menuid")+
			   		  "&set_rating="+jsonObj.optString("set_rating");
			// The comment is kept Base64-encoded in the row; Base64's '+', '/' and '=' are
			// URL-encoded for the query.
			try {
				querystr=querystr+"&comment="+URLEncoder.encode(jsonObj.optString("comment"), "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
			break;
		}
		case 77:{
			url=nearby_svr+site+"/sc_functions.php";
			querystr="function_id="+String.valueOf(list_type)+"&userid="+userid+"&profile_id="+profile_id+
					"&venueid="+venueid+"&orderid="+orderid;
			querystr=querystr+"&service_charge="+String.valueOf(this.service_charge_rate)+
				"&govt_tax="+String.valueOf(this.govt_tax_rate)+"&currency="+this.currency;
			// The decimal flag is sent only when it is set; when false the parameter is left out.
			if (no_decimal_pre)
			 querystr=querystr+"&no_decimal_pre=1";
			break;
		}
		case 76:{
			// oid is the id of the order line whose view was sent with the remove command.
			JSONObject jsonObj=(JSONObject)v.getTag();
			url=nearby_svr+site+"/sc_functions.php";
			querystr="function_id="+String.valueOf(list_type)+"&userid="+userid+"&profile_id="+profile_id+
					"&venueid="+venueid+"&orderid="+orderid+"&oid="+jsonObj.optString("id");
			break;
		}
		case 78:{
			url=nearby_svr+site+"/sc_functions.php";
			try {
				querystr="function_id="+String.valueOf(list_type)+"&userid="+userid+"&venueid="+venueid+
						"&profile_id="+profile_id+"&orderid="+orderid+"&tableid="+URLEncoder.encode(tableid, "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
			break;
		}
		case 79:{
			url=nearby_svr+site+"/sc_functions.php";
			try {
				// Placing an order always sends the literal DRAFT as orderid, whatever orderid
				// holds, and sends no profile_id.
				querystr="function_id="+String.valueOf(list_type)+"&userid="+userid+
						"&venueid="+venueid+"&orderid="+"DRAFT"+"&tableid="+URLEncoder.encode(this.tableid, "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
			break;
		}		
		}	
		return url;
	}

	/**
	 * Binds one menu item's JSON to a cell. The cell keeps the JSON as its tag for the tap
	 * listener, and fills its text, rating and image from the fields. Passing false for rating
	 * hides the rating bar and its text.
	 */
	void FillParam(View rowView,JSONObject eachrow,boolean rating) {
        rowView.setTag(eachrow);
        rowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
		         JSONObject jsonObj;
				 jsonObj= (JSONObject) arg0.getTag();
				 // Selection is refused while locked or edit-disabled, when orderid is empty, or
				 // when order_status is anything other than ORDERED or DRAFT.
				 if (edit_disabled || lock_change || orderid.length()==0 || 
						!(order_status.equals("ORDERED") || order_status.equals("DRAFT")) ) {
			    	 showMsg("Can't select now!");
					 return;
			     }
				 AlertDialog.Builder builder = new AlertDialog.Builder(context);
			     builder.setMessage("Quantity:");
			      
			     LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
			     Quantity = inflater.inflate(R.layout.quantity, null);
			     // The tapped cell becomes the dialog view's tag, which is how dialogClickListener
			     // finds the menu item's JSON later.
			     Quantity.setTag(arg0);
			     NumberPicker np = (NumberPicker)Quantity.findViewById(R.id.numberPicker1);
			     np.setMinValue(1);
			     np.setMaxValue(30);
			     // def_quantity is truncated for the picker, so 2.7 starts the picker at 2, inside
			     // its range of 1 to 30.
			     Double d=jsonObj.optDouble("def_quantity");
			     np.setValue(d.intValue());
			     
			     EditText edit_tableid=(EditText)Quantity.findViewById(R.id.id_tableid);
			     // The table id field starts with the current tableid. Whatever the user leaves
			     // there replaces tableid when Yes is pressed.
			     edit_tableid.setText(tableid);
			      
			 	 builder.setView(Quantity);
			     // This message replaces the "Quantity:" message set earlier.
			     builder.setMessage("Select this?")
			     .setPositiveButton("Yes", dialogClickListener)
			     .setNegativeButton("No", dialogClickListener).show();
			}
		});

	    AQuery aq = new AQuery(rowView);
        aq.id(R.id.tv_file_desc).text(eachrow.optString("name"));
        
        String menu_desc=eachrow.optString("menu_desc");
        // The server may send the literal string "null", which is handled like an empty
        // description.
        if (menu_desc.equals("null") || menu_desc.length()==0)
        	((TextView)rowView.findViewById(R.id.menu_desc)).setVisibility(View.GONE);
        else
        	aq.id(R.id.menu_desc).text(menu_desc);
        
        // Shows the average with two decimals and the count, so 4.3 with 12 ratings reads "4.30
        // (12)".
        aq.id(R.id.tv_rating_value).text(String.format("%.2f", eachrow.optDouble("rating_value"))+" ("+eachrow.optString("total_rating")+")");
        double rating_value = eachrow.optDouble("rating_value");
        RatingBar ratingbar=(RatingBar)rowView.findViewById(R.id.ratingBar1);
        ratingbar.setRating((float)rating_value);
        // Rating widgets are hidden when rating is false and for MENU or MENUSUB rows.
        if (!rating || eachrow.optString("subcategory").equals("MENU") || eachrow.optString("subcategory").equals("MENUSUB")) {
           ratingbar.setVisibility(View.GONE);
           ((TextView)rowView.findViewById(R.id.tv_rating_value)).setVisibility(View.GONE);
        }

        String url_menu_img=eachrow.optString("url_link2");
        // A missing or "null" url_link2 falls back to a fixed default icon.
        if (url_menu_img.length()==0 || url_menu_img.equals("null")) {
        	url_menu_img="https://foursquare.com/img/categories/building/default_88.png";
        }

        // Only MENUITEM rows show a category, sub-category, price and creator.
        if (eachrow.optString("subcategory").equals("MENUITEM")) {
           aq.id(R.id.tv_menu_category).text(eachrow.optString("menu_category"));
           if (eachrow.optString("sub_category").length()>0) 
                aq.id(R.id.tv_sub_category).text(eachrow.optString("sub_category"));        	
           else
        	   (rowView.findViewById(R.id.tv_sub_category)).setVisibility(View.GONE);
           // With no_decimal_pre, prices are rounded to whole units with grouping, so 1234.5 shows
           // as "1,235". Otherwise they show two decimals, "1234.50". A missing price_unit shows
           // as 0.
           if (no_decimal_pre)
            aq.id(R.id.tv_unit_price).text(currency+" "+
            	String.format("%,d",Math.round(eachrow.optDouble("price_unit", 0.0))));//price per unit
           else
        	aq.id(R.id.tv_unit_price).text(currency+" "+
                String.format("%.2f",eachrow.optDouble("price_unit", 0.0)));//price per unit
           
           
        	if (eachrow.optString("displayname").equals("null"))
                aq.id(R.id.tv_createby).text("");
        	else
        		aq.id(R.id.tv_createby).text("Created by:"+eachrow.optString("displayname"));
        	// The edit hint appears only on items whose userid matches the current user.
        	if (userid.equals(eachrow.optString("userid")))
        		aq.id(R.id.tv_info).text("Long click to edit");
        }
        
        // Loads the picture through AQuery with memory and file caching, a target width of 200 and
        // an aspect ratio of 1.0.
        aq.id(R.id.mosque_image).progress(null).image(url_menu_img, true, true,200, 0,null,0,  1.0f);//image
        LinearLayout rl=(LinearLayout)rowView.findViewById(R.id.layoutday);
        rl.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}
	
	@Override
	protected View getFirstView(View RootView) {//view 1 and 2
		  LayoutInflater layoutInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		  View rowView=layoutInflater.inflate(R.layout.menu_grid2, null);
		  LinearLayout ll=(LinearLayout) RootView.findViewById(R.id.menu_arrange1);
		  rowView.setLayoutParams(new ViewGroup.LayoutParams(viewWidth*3, viewWidth));
		  ll.addView(rowView);
		  return rowView;
	}
	
	@Override
	protected View getSecondView(View RootView) {//view 1 and 2
		  LayoutInflater layoutInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		  View rowView=layoutInflater.inflate(R.layout.menu_grid2, null);
		  LinearLayout ll=(LinearLayout) RootView.findViewById(R.id.menu_arrange2);
		  rowView.setLayoutParams(new ViewGroup.LayoutParams(viewWidth*3, viewWidth));
		  ll.addView(rowView);
		  return rowView;
	}
	
	/**
	 * Appends an empty two-column row to vrl for getFirstView and getSecondView to fill.
	 */
	View InsertTwinLayer() {
		  LayoutInflater layoutInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		  View rowView=layoutInflater.inflate(R.layout.horiz2_grid, null);
		  vrl.addView(rowView);
		  return rowView;
	}

	/**
	 * With bChk true, adds a wide menu_grid2 row (three cells wide, wrap height); with false, adds
	 * a square menu_grid cell one viewWidth on each side.
	 */
	View InsertOneLayer(boolean bChk) {
		  LayoutInflater layoutInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		  View rowView=null;
		  if (!bChk) {
			rowView=layoutInflater.inflate(R.layout.menu_grid, null);
		  }
		  else {
		    rowView=layoutInflater.inflate(R.layout.menu_grid2, null);
		  }
		  if (bChk)
		    rowView.setLayoutParams(new ViewGroup.LayoutParams(viewWidth*3, ViewGroup.LayoutParams.WRAP_CONTENT));
		  else
			rowView.setLayoutParams(new ViewGroup.LayoutParams(viewWidth, viewWidth));
		  vrl.addView(rowView);
		  return rowView;
	}
	
	/**
	 * Called with one reply index at a time, and branches first on the command and then on the
	 * row's cmd field. Commands not handled here go to the base class.
	 */
	protected void InsertItems(int cmd,View v,JSONArray json,int index) {
		  JSONObject eachrow;
		  View rowView=null;
		  Log.d(TAG,"insertITem cmd="+String.valueOf(cmd)+" index="+String.valueOf(index));
		  
		  switch(cmd) {
		  case 10:{
			  AQuery aq = new AQuery(v);
			  JSONObject jsonObj;
			  jsonObj=(JSONObject)v.getTag();
			  try {
			   // Copies the new rating figures from the reply into the row's JSON, then redraws
			   // its text and bar. A missing field throws and stops the update at that point.
			   jsonObj.put("myrating",json.getJSONObject(index).getDouble("myrating"));
			   jsonObj.put("rating",json.getJSONObject(index).getDouble("rating"));
			   jsonObj.put("total_rating",json.getJSONObject(index).getInt("total_rating"));
	           aq.id(R.id.tv_rating_value).text((String.format("%.2f",jsonObj.optDouble("rating"))+" ("+jsonObj.optString("total_rating")+")"));
	           double rating=jsonObj.optDouble("rating");
	           RatingBar ratingbar=(RatingBar)v.findViewById(R.id.ratingBar1);
	           ratingbar.setRating((float)rating);
			  }
			  catch (JSONException ex) {
			  }
			  break;
		  }

		  case 56:
			  // The rows are kept so that onPostAction(56) can test whether the reply was empty.
			  this.json=json;
			  super.InsertItems(cmd,v,json,index);
			  break;
			  
		  case 72:
			  try {
				  // In a cart reply, cmd 1 is the venue header, cmd 2 the order summary and cmd 3
				  // one order line.
				  eachrow=json.getJSONObject(index);
				  
				  switch(eachrow.optInt("cmd")) {
				  case 1:{
					  AQuery aq = new AQuery(rootView);
			          aq.id(R.id.tv_file_desc).text(eachrow.optString("name"));
			          String address=eachrow.optString("locality");
				      String distStr;
				      // Joins locality and city with a comma only when both are present; otherwise
				      // city is shown alone, and the label is hidden when that is empty too.
				      if (address.length()>0 && eachrow.optString("city").length()>0)
				    	  distStr=address+", "+eachrow.optString("city");
				      else
				    	  distStr=eachrow.optString("city");
				      if (distStr.length()>0) {
		                 aq.id(R.id.tv_location).text(distStr);
		                 ((TextView)rootView.findViewById(R.id.tv_location)).setVisibility(View.VISIBLE);
				      }
				      else
				    	 ((TextView)rootView.findViewById(R.id.tv_location)).setVisibility(View.GONE);

				      if (eachrow.optString("venue_desc").length()==0)
				    	 ((TextView)rootView.findViewById(R.id.tv_desc)).setVisibility(View.GONE);
				      else {
				    	 aq.id(R.id.tv_desc).text(eachrow.optString("venue_desc"));
				    	 ((TextView)rootView.findViewById(R.id.tv_desc)).setVisibility(View.VISIBLE);
				      }
				      try {
				         // The distance is scaled by 1.609344 and shown with two decimals, so "2"
				         // shows as "3.22 km". A non-numeric distance ends this case early, so the
				         // distance text, image and row_0 visibility are left as they were.
				         distStr=String.format("%.2f km",Float.valueOf(eachrow.optString("distance"))*1.609344);
				      } catch (NumberFormatException ex) {
				         break;
				      }
				      aq.id(R.id.tv_distance).text(distStr);

				      String url_image=eachrow.optString("url_link");
				      aq.id(R.id.mosque_image).image(url_image, true, true,200, 0,null,0,  1.0f);//image
				      rootView.findViewById(R.id.row_0).setVisibility(View.VISIBLE);        	  
					  break;
				  }
				  case 2:{
					  TextView tv = (TextView)rootView.findViewById(R.id.table_id);
					  // getString and getInt throw on a missing key, which the catch below logs.
					  // The fields after that key keep their previous values.
					  tableid=json.getJSONObject(index).getString("tableid");
					  tv.setText(tableid);
					  
					  if (json.getJSONObject(index).getString("lock_change").equals("1"))
						  lock_change=true;
					  else
						  lock_change=false;
					  
					  if (json.getJSONObject(index).getString("order_flow_ready").equals("1"))
							  order_flow_ready=true;
						  else
							  order_flow_ready=false;

					  total_menu=json.getJSONObject(index).getInt("total_menu");
					  
					  if (json.getJSONObject(index).getString("admin").equals("1"))
						  badmin=true;
					  else
						  badmin=false;

					  if (json.getJSONObject(index).getString("edit_disabled").equals("1"))
						  edit_disabled=true;
					  else
						  edit_disabled=false;
					  
					  order_status=json.getJSONObject(index).getString("order_status");
					  // DRAFT resets orderid. With lock_charge_update set, the order button reads
					  // "Place Order" in DRAFT and "Confirm" in ORDERED; otherwise its label is
					  // left unchanged.
					  if (order_status.equals("DRAFT")) {
						 orderid="DRAFT";//resetting
						 if (json.getJSONObject(index).getString("lock_charge_update").equals("1")) {
					       Button btn = (Button)rootView.findViewById(R.id.place_order_id);
					       btn.setText("Place Order");
						 }
					  }
					  
					  if (order_status.equals("ORDERED")) {
							 if (json.getJSONObject(index).getString("lock_charge_update").equals("1")) {
						       Button btn = (Button)rootView.findViewById(R.id.place_order_id);
						       btn.setText("Confirm");//final
							 }
					  }
					  
					  TextView  tx=(TextView)rootView.findViewById(R.id.order_status);
					  tx.setText("TABLE ID:("+json.getJSONObject(index).getString("order_status")+")");

					  // Currency and the decimal flag are read before the amounts, so all five
					  // amounts are formatted by this reply's settings.
					  currency=json.getJSONObject(index).getString("currency");
					  if (json.getJSONObject(index).getString("no_decimal_pre").equals("1"))
						  no_decimal_pre=true;
					  else
						  no_decimal_pre=false;

					  tv = (TextView)rootView.findViewById(R.id.sub_total);
					  if (no_decimal_pre)
			              tv.setText(currency+" "+String.format("%,d",Math.round(json.getJSONObject(index).getDouble("sub_total"))));
					  else
		                  tv.setText(currency+" "+String.format("%.2f",json.getJSONObject(index).getDouble("sub_total")));
					  tv = (TextView)rootView.findViewById(R.id.service_charge);
					  if (no_decimal_pre)
			              tv.setText(String.format(currency+" %,d",Math.round(json.getJSONObject(index).getDouble("service_charge"))));
					  else
		                  tv.setText(String.format(currency+" %.2f",json.getJSONObject(index).getDouble("service_charge")));

					  tv = (TextView)rootView.findViewById(R.id.govt_tax);
					  if (no_decimal_pre)
			              tv.setText(currency+" "+String.format("%,d",Math.round(json.getJSONObject(index).getDouble("govt_tax"))));
					  else
		                  tv.setText(currency+" "+String.format("%.2f",json.getJSONObject(index).getDouble("govt_tax")));

					  // A rounding value such as -0.02 shows as "0" in whole-unit mode, since
					  // Math.round gives 0, but as "-0.02" with decimals.
					  tv = (TextView)rootView.findViewById(R.id.rounding_value);
					  if (no_decimal_pre)
			              tv.setText(currency+" "+String.format("%,d",Math.round(json.getJSONObject(index).getDouble("rounding_value"))));
					  else
		                  tv.setText(currency+" "+String.format("%.2f",json.getJSONObject(index).getDouble("rounding_value")));

					  tv = (TextView)rootView.findViewById(R.id.total_price);
					  if (no_decimal_pre)
			              tv.setText(currency+" "+String.format("%,d",Math.round(json.getJSONObject(index).getDouble("total_amount"))));
					  else
		                  tv.setText(currency+" "+String.format("%.2f",json.getJSONObject(index).getDouble("total_amount")));
					  
		              // The rates are stored for command 77 and shown with two decimals, so 10
		              // reads "10.00 % SERVICE CHARGE:".
		              service_charge_rate=json.getJSONObject(index).getDouble("service_charge_rate");
					  govt_tax_rate=json.getJSONObject(index).getDouble("govt_tax_rate");
		              tv = (TextView)rootView.findViewById(R.id.service_charge_desc);
		              tv.setText(String.format("%.2f",service_charge_rate)+" % SERVICE CHARGE:");
	                  tv = (TextView)rootView.findViewById(R.id.govt_tax_desc);
	                  tv.setText(String.format("%.2f",govt_tax_rate)+" % GOVT TAX:");
					  break;
				  }
				  case 3:{
					  insertOrderItem(json, index);//additional items
					  break;
				  }
				  }
			  }
			  catch (JSONException ex) {
				      Log.d(TAG,ex.getMessage());
			  }
			  break;
			  
		  case 73:{
			  try {
			      // In a reply to adding or editing a line, cmd 1 updates the table id, cmd 3
			      // carries the line and cmd 2 refreshes the totals. The lock and status flags are
			      // left as they were.
			      eachrow=json.getJSONObject(index);
				  
				  switch(eachrow.optInt("cmd")) {
				  case 1:{
					  TextView tv = (TextView)rootView.findViewById(R.id.table_id);
					  tableid=eachrow.optString("tableid");
					  tv.setText(tableid);//tableid
				  }
				      break;
				  case 3:{
				      // A null view means a new line, which is appended. Otherwise the edited line
				      // is redrawn in place.
				      if (v==null) //additional items
				         insertOrderItem(json, index);
				      else {
				    	 // FillParams reads everything from the tag, so the new JSON has to be set
				    	 // as the tag before the redraw.
				    	 v.setTag(json.getJSONObject(index));
				    	 FillParams(v);
				      }
					  break;
				  }  
				  case 2:{
					  TextView tv = (TextView)rootView.findViewById(R.id.sub_total);
					  if (no_decimal_pre)
			              tv.setText(currency+" "+String.format("%,d",Math.round(json.getJSONObject(index).getDouble("sub_total"))));
					  else
		                  tv.setText(currency+" "+String.format("%.2f",json.getJSONObject(index).getDouble("sub_total")));
					  tv = (TextView)rootView.findViewById(R.id.service_charge);
					  if (no_decimal_pre)
			              tv.setText(String.format(currency+" %,d",Math.round(json.getJSONObject(index).getDouble("service_charge"))));
					  else
		                  tv.setText(String.format(currency+" %.2f",json.getJSONObject(index).getDouble("service_charge")));

					  tv = (TextView)rootView.findViewById(R.id.govt_tax);
					  if (no_decimal_pre)
			              tv.setText(currency+" "+String.format("%,d",Math.round(json.getJSONObject(index).getDouble("govt_tax"))));
					  else
		                  tv.setText(currency+" "+String.format("%.2f",json.getJSONObject(index).getDouble("govt_tax")));

					  tv = (TextView)rootView.findViewById(R.id.rounding_value);
					  if (no_decimal_pre)
			              tv.setText(currency+" "+String.format("%,d",Math.round(json.getJSONObject(index).getDouble("rounding_value"))));
					  else
		                  tv.setText(currency+" "+String.format("%.2f",json.getJSONObject(index).getDouble("rounding_value")));

					  tv = (TextView)rootView.findViewById(R.id.total_price);
					  if (no_decimal_pre)
			              tv.setText(currency+" "+String.format("%,d",Math.round(json.getJSONObject(index).getDouble("total_amount"))));
					  else
		                  tv.setText(currency+" "+String.format("%.2f",json.getJSONObject(index).getDouble("total_amount")));
					  
		              service_charge_rate=json.getJSONObject(index).getDouble("service_charge_rate");
					  govt_tax_rate=json.getJSONObject(index).getDouble("govt_tax_rate");
		              tv = (TextView)rootView.findViewById(R.id.service_charge_desc);
		              tv.setText(String.format("%.2f",service_charge_rate)+" % SERVICE CHARGE:");
	                  tv = (TextView)rootView.findViewById(R.id.govt_tax_desc);
	                  tv.setText(String.format("%.2f",govt_tax_rate)+" % GOVT TAX:");
					  break;
				  }
				  }
			  }
			  catch (JSONException ex) {
				      Log.d(TAG,ex.getMessage());
			  }
			  break;
		  }
			  
		  case 76:
		  case 77:{
			  try {
				// Replies to remove (76) and save charges (77) carry a cmd 2 summary that resets
				// all order state as in the cart reply; their cmd 3 rows are ignored.
				eachrow=json.getJSONObject(index);
				switch(eachrow.optInt("cmd")) {
				case 2:{
					  TextView tv = (TextView)rootView.findViewById(R.id.table_id);
					  tableid=json.getJSONObject(index).getString("tableid");
					  tv.setText(tableid);//new tableid
					  
					  if (json.getJSONObject(index).getString("lock_change").equals("1"))
						  lock_change=true;
					  else
						  lock_change=false;
					  
					  if (json.getJSONObject(index).getString("order_flow_ready").equals("1"))
							  order_flow_ready=true;
						  else
							  order_flow_ready=false;

					  total_menu=json.getJSONObject(index).getInt("total_menu");
					  
					  if (json.getJSONObject(index).getString("admin").equals("1"))
						  badmin=true;
					  else
						  badmin=false;

					  if (json.getJSONObject(index).getString("edit_disabled").equals("1"))
						  edit_disabled=true;
					  else
						  edit_disabled=false;
					  
					  order_status=json.getJSONObject(index).getString("order_status");
					  if (order_status.equals("DRAFT")) {
						 orderid="DRAFT";//resetting
						 if (json.getJSONObject(index).getString("lock_charge_update").equals("1")) {
					       Button btn = (Button)rootView.findViewById(R.id.place_order_id);
					       btn.setText("Place Order");
						 }
					  }
					  
					  if (order_status.equals("ORDERED")) {
							 if (json.getJSONObject(index).getString("lock_charge_update").equals("1")) {
						       Button btn = (Button)rootView.findViewById(R.id.place_order_id);
						       btn.setText("Confirm");//final
							 }
					  }
					  
					  TextView  tx=(TextView)rootView.findViewById(R.id.order_status);
					  tx.setText("TABLE ID:("+json.getJSONObject(index).getString("order_status")+")");

					  
					  currency=json.getJSONObject(index).getString("currency");
					  if (json.getJSONObject(index).getString("no_decimal_pre").equals("1"))
						  no_decimal_pre=true;
					  else
						  no_decimal_pre=false;
					  
					  		  
					  tv = (TextView)rootView.findViewById(R.id.sub_total);
					  if (no_decimal_pre)
			              tv.setText(currency+" "+String.format("%,d",Math.round(json.getJSONObject(index).getDouble("sub_total"))));
					  else
		                  tv.setText(currency+" "+String.format("%.2f",json.getJSONObject(index).getDouble("sub_total")));
					  tv = (TextView)rootView.findViewById(R.id.service_charge);
					  if (no_decimal_pre)
			              tv.setText(String.format(currency+" %,d",Math.round(json.getJSONObject(index).getDouble("service_charge"))));
					  else
		                  tv.setText(String.format(currency+" %.2f",json.getJSONObject(index).getDouble("service_charge")));

					  tv = (TextView)rootView.findViewById(R.id.govt_tax);
					  if (no_decimal_pre)
			              tv.setText(currency+" "+String.format("%,d",Math.round(json.getJSONObject(index).getDouble("govt_tax"))));
					  else
		                  tv.setText(currency+" "+String.format("%.2f",json.getJSONObject(index).getDouble("govt_tax")));

					  tv = (TextView)rootView.findViewById(R.id.rounding_value);
					  if (no_decimal_pre)
			              tv.setText(currency+" "+String.format("%,d",Math.round(json.getJSONObject(index).getDouble("rounding_value"))));
					  else
		                  tv.setText(currency+" "+String.format("%.2f",json.getJSONObject(index).getDouble("rounding_value")));

					  tv = (TextView)rootView.findViewById(R.id.total_price);
					  if (no_decimal_pre)
			              tv.setText(currency+" "+String.format("%,d",Math.round(json.getJSONObject(index).getDouble("total_amount"))));
					  else
		                  tv.setText(currency+" "+String.format("%.2f",json.getJSONObject(index).getDouble("total_amount")));
					  
		              service_charge_rate=json.getJSONObject(index).getDouble("service_charge_rate");
					  govt_tax_rate=json.getJSONObject(index).getDouble("govt_tax_rate");
		              tv = (TextView)rootView.findViewById(R.id.service_charge_desc);
		              tv.setText(String.format("%.2f",service_charge_rate)+" % SERVICE CHARGE:");
	                  tv = (TextView)rootView.findViewById(R.id.govt_tax_desc);
	                  tv.setText(String.format("%.2f",govt_tax_rate)+" % GOVT TAX:");

	                  // Once the totals are updated, the view sent with the command is removed
	                  // from rl, so a removed line disappears only after the reply arrives.
	                  rl.removeView(v);
					  break;
				}  
				case 3:{
					break;
				}  
				}
			  }	
			  catch (JSONException ex) { 
			  }
		  }
			  break;

		  case 74:
			  try {
				  int arr_len;
				  // arr_len lets two items share a row only while index+1 exists. In two-column
				  // mode with 5 items, index 0 draws 0 and 1, index 1 is skipped because lastindex
				  // is 1, and index 4 is drawn alone.
				  arr_len=json.length();//remember max
				  // in list mode every item gets its own row; otherwise even indexes start a two-column row
				  if (((index%2)==0) && !chk_listing) {//means we need a new row
					  if ( (index+1)<arr_len) {
					    rowView=InsertTwinLayer();
	   		   		    eachrow=json.getJSONObject(index);      		        
				        FillParam(getFirstView(rowView),eachrow,true);
					    eachrow=json.getJSONObject(index+1);        			  
				        FillParam(getSecondView(rowView),eachrow,true);
				        lastindex=index+1;
 		           }
		           else {
   		   		    eachrow=json.getJSONObject(index);   
		            rowView=InsertOneLayer(chk_listing);
		            FillParam(rowView,eachrow,true);
	 		        lastindex=index;
		          }
	           }
	           else {
 		        // An index is drawn on its own only if it was not already drawn as the second item
 		        // of a pair.
 		        if (lastindex!=index) {
		           eachrow=json.getJSONObject(index);
		           rowView=InsertOneLayer(chk_listing);
		           FillParam(rowView,eachrow,true);
 		        }
	 		    lastindex=index;
		       }
			  }	
			  catch (JSONException ex) {
 			  }				  
			  break;

		  default:
			  super.InsertItems(cmd,v,json,index);
			  break;
		  }
	}	
	
	/**
	 * Inflates an order line, tags it with its reply row, fills it through FillParams and appends
	 * it to rl.
	 */
	void insertOrderItem(JSONArray json,int index) {
	       View rowView=null;
	       LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	       rowView = layoutInflater.inflate(R.layout.order_grid, null);
           try {
                rowView.setTag(json.getJSONObject(index));	        		   
				FillParams(rowView);
			} catch (JSONException e) {
			}	        		   
           rl.addView(rowView);
	}

	/**
	 * Draws an order line from the JSON in its tag and wires its long-click, rate, view and remove
	 * handlers. Each button's tag is the line view, so every listener reaches the JSON through it,
	 * and other code updates a line by replacing the tag and calling this method again.
	 */
	public  void FillParams(View rowView) {
		try {		 
          final JSONObject eachrow=(JSONObject) rowView.getTag();
          Button btn = (Button)rowView.findViewById(R.id.id_remove);
          Button rate_btn = (Button)rowView.findViewById(R.id.id_rate);
          Button view_btn = (Button)rowView.findViewById(R.id.id_view);
          if (view_only)
        	  btn.setVisibility(View.GONE);
          
          btn.setTag(rowView);
          
          rate_btn.setTag(rowView);
          view_btn.setTag(rowView);
          rowView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				// Long-click hands the line to send_message with code 700 and sets edited, but
				// only when a handler exists and the order is neither locked nor edit-disabled.
				if (mHandler!=null && !lock_change && !edit_disabled) {
			       send_message(700, arg0, null);
				   edited=true;
				}
				return true;
			}
		});
          if (Confirm && !badmin) {
        	  btn.setEnabled(false);        	  
          }
          
          rate_btn.setOnClickListener(new View.OnClickListener() {
   			@Override
   			public void onClick(View v) {
   			     // Opens the rating dialog with the user's own myrating and the stored comment,
   			     // decoded from Base64 to UTF-8 text.
   			     View rowView=(View) v.getTag();
   			   	 JSONObject eachrow=(JSONObject) rowView.getTag();
   			     AlertDialog.Builder builder = new AlertDialog.Builder(context);
   			     builder.setMessage("Rating:");
   			     LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
   			     Rating= inflater.inflate(R.layout.myrating, null);
   			     Rating.setTag(rowView);
  			     // menuid is stored in the field, while getUrl(10) reads menuid from the row's
  			     // JSON.
  			     menuid=eachrow.optString("menuid");
  			     String encoded_comment;
  			     byte [] decodedByteArray;
  			     try {
  			        encoded_comment = eachrow.optString("comment");
  			        decodedByteArray = OBase64.decode(encoded_comment, 0);
  			        encoded_comment= new String(decodedByteArray, "UTF-8");
  			     	  
 			     	RatingBar ratingbar=(RatingBar)Rating.findViewById(R.id.ratingBar1);
   			     	double rate=eachrow.optDouble("myrating");
   			     	EditText comment = (EditText)Rating.findViewById(R.id.id_comment);
   			     	ratingbar.setRating((float) rate);
   			     	comment.setText(encoded_comment);
					  builder.setView(Rating);
   			     	builder.setMessage("Rate this?")
   			     	.setPositiveButton("Yes", dialogClickListener2)
   			     	.setNegativeButton("No", dialogClickListener2).show();
					} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
   			}
    	  });       
          
          
          view_btn.setOnClickListener(new View.OnClickListener() {
   			@Override
   			public void onClick(View v) {
     			     // Opens MenuActivity for this line's menu item, passing the user id and
     			     // menuid.
     			     View rowView=(View) v.getTag();
   			   	 	 JSONObject eachrow=(JSONObject) rowView.getTag();
                     Intent intent;                     
                     intent=new Intent(context,MenuActivity.class);
                     intent.putExtra("userid",userid);
                     intent.putExtra("menuid",eachrow.optString("menuid"));
                     context.startActivity(intent);
   			}
    	  });
          
          // The remove button is enabled only while neither lock_change nor edit_disabled is set.
          if (!lock_change && !edit_disabled) {
        	  btn.setEnabled(true);
          }
          else {
        	  btn.setEnabled(false);          
          }

          btn.setOnClickListener(new View.OnClickListener() {
   			@Override
   			public void onClick(View v) {
   				 // The button disables itself at once to block repeat taps. While a load is
   				 // running no request is sent, and "Wait..." is shown instead.
   				 v.setEnabled(false);
  			     View rowView=(View) v.getTag();
   			   	 JSONObject eachrow=(JSONObject) rowView.getTag();
   			   	 if (!bloading) {
			   	 	do_server_action(76,rowView,null);//remove item
   			   	 }
   			   	 else
   			   		 showMsg("Wait...");
   			}
    	  });
          
                   
	      String url_thumb_img=eachrow.optString("url_link");
          if (url_thumb_img.length()==0 || url_thumb_img.equals("null")) {
        	  url_thumb_img="https://foursquare.com/img/categories/building/default_88.png";
          }
          AQuery aq = new AQuery(rowView);
          // Empty notes hide the notes label; the lookup is null-checked before the label is
          // hidden.
          if (eachrow.optString("notes").length()==0) {
        	  TextView tx=(TextView)rowView.findViewById(R.id.tv_notes);
        	  if (tx!=null)
                tx.setVisibility(View.GONE);
          }
          else
              aq.id(R.id.tv_notes).text(eachrow.optString("notes"));
          aq.id(R.id.tv_file_desc).text(eachrow.optString("name"));
          aq.id(R.id.tv_def_quantity).text("Quantity:"+eachrow.optString("def_quantity"));//def_quantity
          
          if (no_decimal_pre) {
               aq.id(R.id.tv_price_unit).text("Price: "+currency+" "+String.format("%,d",Math.round(eachrow.optDouble("price_unit", 0.0))));//price per unit
               // The line total is def_quantity times price_unit, so 3 at 4.5 gives 13.5, shown as
               // "13.50", or as "14" in whole-unit mode.
               aq.id(R.id.tv_unit_price).text(currency+" "+String.format("%,d",Math.round(Double.valueOf(eachrow.optString("def_quantity"))*eachrow.optDouble("price_unit", 0.0))));//totalprice per unit
          }
          else {
              aq.id(R.id.tv_price_unit).text("Price: "+currency+" "+String.format("%.2f",eachrow.optDouble("price_unit", 0.0)));//price per unit
              aq.id(R.id.tv_unit_price).text(currency+" "+String.format("%.2f",Double.valueOf(eachrow.optString("def_quantity"))*eachrow.optDouble("price_unit", 0.0)));//totalprice per unit
          }
          
          
          aq.id(R.id.tv_rating_value).text((String.format("%.2f",eachrow.optDouble("rating"))+" ("+eachrow.optString("total_rating")+")"));
          double rating = eachrow.optDouble("rating");
          RatingBar ratingbar=(RatingBar)rowView.findViewById(R.id.ratingBar1);
          ratingbar.setRating((float)rating);
          
          // take_away "1" shows "Take Away"; any other value, including a missing one, shows "Dine
          // In".
          if (eachrow.optString("take_away").equals("1"))
              aq.id(R.id.tv_take_away).text("Take Away");//take away=1  
          else
              aq.id(R.id.tv_take_away).text("Dine In");//take away=0
          
          // Unlike menu cells, order line images use Float.MAX_VALUE as the ratio and -1 for the
          // animation argument.
          aq.id(R.id.menu_image).progress(null).image(url_thumb_img, true, true,200,0,null,-1,  Float.MAX_VALUE);//image
         }
         catch (NullPointerException ex) {
         }		
	}
	
	@Override
	protected View InsertLayer(int cmd,JSONObject eachrow) {
		View rowView=null;
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rowView = layoutInflater.inflate(R.layout.bookmark_venue, null);
        rowView.setTag(eachrow);
		return rowView;
	}
	
	@Override
	protected boolean onPreprocess(int cmd,View rowView,JSONObject eachrow,boolean processed) {
		  // A row carrying an id sets id_2, which getUrl(72) sends as id. In mode 0 or 1, an
		  // unprocessed row returns true. A non-numeric id throws and returns processed unchanged.
		  boolean stop=processed;
		  Log.d("SC","onPreprocess cmd="+String.valueOf(cmd));
		  try {
			if (eachrow.has("id")) {
 				 id_2=eachrow.getInt("id");
				 if (mode==0 && !processed)
			        stop=true;
				 if (mode==1 && !processed)
				    stop=true;
			}
		  } catch (JSONException e) {
		  }
		  Log.d("SC","onPreprocess done cmd="+String.valueOf(cmd));
		  return stop;
	 }

	@Override
	protected void onPostAction(int cmd,View v,boolean processed) {
		  switch(cmd) {		
		  case 74:
			 // The menu page is shown only after the menu rows have been drawn.
			 rootView.findViewById(R.id.title_first_page).setVisibility(View.GONE);
  		     rootView.findViewById(R.id.menu_page).setVisibility(View.VISIBLE);
			 break;
				  
		  case 56:{
				Log.d("SS","cmd="+String.valueOf(cmd));
			  // On the first 56 reply only, an empty or missing row list switches list_type to 57,
			  // recolours the photo and timeline tabs, and requests 57 with the spinner showing.
			  if (!get_profile) {
				 get_profile=true;   
		         Log.d("SS","1 cmd="+String.valueOf(cmd));
		         ll_linear=(LinearLayout)TitleView.findViewById(R.id.id_photo);
		         if (json!=null) {
			        Log.d("SS","2. cmd="+String.valueOf(cmd));
 			        if (json.length()==0)  {
			           list_type=57;
			           Log.d("SS","3. cmd="+String.valueOf(cmd));
			           if (ll_linear!=null) 
			              ll_linear.setBackgroundColor(context.getResources().getColor(com.bravivex.lib.R.color.darkergreen));
			           ll_linear=(LinearLayout)TitleView.findViewById(R.id.id_timeline);
			           ll_linear.setBackgroundColor(context.getResources().getColor(com.bravivex.lib.R.color.darkmidgreen));
			           TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.VISIBLE);
				       do_server_action(57,null,null);
			        }
			     }
		         else {
		           list_type=57;
		           Log.d("SS","3. cmd="+String.valueOf(cmd));
		           if (ll_linear!=null) 
		              ll_linear.setBackgroundColor(context.getResources().getColor(com.bravivex.lib.R.color.darkergreen));
		           ll_linear=(LinearLayout)TitleView.findViewById(R.id.id_timeline);
		           ll_linear.setBackgroundColor(context.getResources().getColor(com.bravivex.lib.R.color.darkmidgreen));
		           TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.VISIBLE);
			       do_server_action(57,null,null);
		         }
			    }
			  }
		     	  
		      break;
		      
		   case 79://order placed,refresh
		   case 78://reset at cancel_id
			   // After placing or cancelling, the list is cleared and the cart is reloaded as a
			   // new draft.
			   Clear();
			   orderid="DRAFT";
			 	do_server_action(72,null,null);
		      break;
		  }
		  // The inherited last_index is reset and the header spinner hidden after every command,
		  // before the base class handles it.
		  last_index=-1;
		  
		  TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.GONE);
		  super.onPostAction(cmd, v, processed);
	}

	@Override
     protected void doObservableDisplay(float scrollPercentX,float scrollPercentY,int x,int y,int zoomX,int zoomY) {
	}
	    
	  /**
	   * On Yes, reads the table id, count, take-away choice and notes from the quantity dialog,
	   * then adds a new line through addMenuItem with no view. It returns to the order page and
	   * shows the spinner until onPostAction hides it.
	   */
	  DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	      @Override
	      public void onClick(DialogInterface dialog, int which) {
	          switch (which){
	          case DialogInterface.BUTTON_POSITIVE:
	 			   EditText edit_tableid=(EditText)Quantity.findViewById(R.id.id_tableid);
				   // The typed table id replaces the shared tableid before the request, so
				   // getUrl(73) sends the new value.
				   tableid=edit_tableid.getText().toString();
	        	  
				   NumberPicker np2 = (NumberPicker)Quantity.findViewById(R.id.numberPicker1);
				   // The picker's int goes to a string and then to a Double, so 3 is sent as
				   // "quantity=3.0".
				   String strValue=String.valueOf(np2.getValue());
				   
				   JSONObject eachrow=(JSONObject)((View)Quantity.getTag()).getTag();
	        	   
			       CheckBox checkBox =(CheckBox)Quantity.findViewById(R.id.take_away);
			        
			        if (checkBox.isChecked()) {
			        	take_away="1";
			        }
			        else
			        	take_away="0";
				  
			        TextView chk=(TextView)Quantity.findViewById(R.id.id_notesid);
			        // The notes label's text is sent as typed, and URL-encoded later by
			        // getUrl(73).
			        addMenuItem(Double.valueOf(strValue),eachrow.optString("menuid"),take_away,chk.getText().toString(),null);
			        rootView.findViewById(R.id.menu_page).setVisibility(View.GONE);
			        rootView.findViewById(R.id.title_first_page).setVisibility(View.VISIBLE);
			        TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.VISIBLE);
	              break;
	          case DialogInterface.BUTTON_NEGATIVE:
	              break;
	          }
	      }
	  };
	  
	  DialogInterface.OnClickListener dialogClickListener2 = new DialogInterface.OnClickListener() {
	      @Override
	      public void onClick(DialogInterface dialog, int which) {
	          switch (which){
	          case DialogInterface.BUTTON_POSITIVE:
	  			     // Reads the line view from the dialog's tag and its JSON from the line's tag.
	  			     View rowView=(View) Rating.getTag();
	  			     final JSONObject jsonObj;
					 jsonObj = (JSONObject) rowView.getTag();//get root
					 RatingBar ratingbar=(RatingBar)Rating.findViewById(R.id.ratingBar1);
					 double rating=ratingbar.getRating();
	     			 EditText comment = (EditText)Rating.findViewById(R.id.id_comment);
	     			 try {
						// The chosen rating and the comment, Base64-encoded as the row keeps it,
						// are written into the row's own JSON, which getUrl(10) reads as
						// set_rating and comment.
						jsonObj.put("set_rating", rating);
						jsonObj.put("comment", OBase64.encodeToString(comment.getText().toString().getBytes("UTF-8"), 0));
						// The row's JSON already holds the new values even if do_server_action
						// returns false and "process busy!" is shown.
						if (!do_server_action(10,rowView,null))
     				      showMsg("process busy!");
	     			    else
 	 				      showMsg("Wait...");
					} catch (JSONException | UnsupportedEncodingException e) {
					}
	        	  
	              break;
	          case DialogInterface.BUTTON_NEGATIVE:
	              break;
	          }
	      }
	  };
    
}
