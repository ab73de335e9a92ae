/*
 * Shows one menu item's profile in a scrolling list: a header built by InsertTitle, filled by the
 * initial fetch (command 48), with a timeline (50) or a ratings list (49) paged in below it.
 * getUrl turns a command id into the endpoint and the querystr field. InsertItems applies each
 * reply to the views, and InsertLayer builds one row per list entry. Header and rows keep their
 * JSON in view tags, and the edit, like and rating actions read and update that JSON. The first
 * load waits until both menuid and a location are known. After that, the first onPostAction call
 * switches the list to the timeline.
 */
package com.ixremex.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.bravivex.lib.MyScrollView;
import com.bravivex.lib.genericScroller;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor passes the superclass the scroll view and the big_frame container, so the layout
 * view given here must contain both ids.
 */
public class MenuProfile extends genericScroller {
	
	/**
	 * The list-switch button that is highlighted now, either the timeline button or the rating
	 * button. On a switch, the old one goes back to the transparent background before the new one
	 * is highlighted, so only one shows as selected.
	 */
	private Button ll_but = null;
	
	/**
	 * Has to be set from outside before anything loads, because firstload_cond waits for it and
	 * commands 48, 49 and 50 put it into their queries.
	 */
	public String menuid = null;
	/**
	 * Only the profile fetch (command 48) sends it, as country_code.
	 */
	public String countrycode="MY";

	/**
	 * Labels of the settings dialog. Their positions 0, 1 and 2 pick messages 801, 802 and 803 in
	 * the constructor's click handler, so reordering them changes which message each label sends.
	 */
	private String[] items;
	private ArrayAdapter<String> adapter;
	/**
	 * Built once in the constructor and shown again on each click of the header's three-dot icon.
	 */
	public AlertDialog dialog1;
	private AlertDialog.Builder builder;
	/**
	 * Content view of the edit or rating dialog opened most recently. Its tag holds the view (the
	 * header or a timeline row) whose tagged JSON the dialog changes. Both button listeners read
	 * it when a button is pressed, so opening another dialog first retargets them.
	 */
	private View lview = null;
	
	/**
	 * Handles the rating dialog. On Yes it copies the bar's value into the target view's JSON and
	 * sends command 10. No does nothing.
	 */
	DialogInterface.OnClickListener dialogClickListener2 = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            switch (which){
            case DialogInterface.BUTTON_POSITIVE:
                //Yes button clicked
            	
            	View v = (View) lview.getTag();
            	// The target view's tag is its item JSON. getUrl case 10 reads menuid from it, and
            	// InsertItems case 10 later writes the reply back into it.
            	JSONObject jsonObj = (JSONObject) v.getTag();
            	
            	RatingBar mRatingBar = (RatingBar) lview.findViewById(R.id.ratingBar1);
            	// The rating is stored as a double under set_rating, and getUrl formats it with
            	// optString, so a rating of 4.5 goes out as "set_rating=4.5".
            	double rating = mRatingBar.getRating();
            	
            	try {
					jsonObj.put("set_rating", rating);
					
					// A false return means another request is still running. The rating is then
					// not sent, but set_rating stays on the JSON.
					if(!do_server_action(10,v, null))
						showMsg("process busy!");
					else
						showMsg("Wait...");  
					
				} catch (JSONException e) {
					
				}
                
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                //No button clicked
                
                break;
            }
        }
    };	

	/**
	 * Handles the edit dialog. On Yes with a non-empty name it writes the form into "_temp" keys
	 * of the header's JSON and sends command 47. An empty name sends nothing.
	 */
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            switch (which){
            case DialogInterface.BUTTON_POSITIVE:
                //Yes button clicked
            	
            	View v = (View) lview.getTag();
            	// The tag is the header view (TitleView) that EditMenuItem put on lview, so this
            	// is the profile JSON of the item.
            	JSONObject jsonObj = (JSONObject) v.getTag();
            	
                EditText txtname = (EditText) lview.findViewById( R.id.menu_name );
                if( txtname.getText().toString().length()>0) {
                    
                	try {
                		// The form values go into separate "_temp" keys, so the shown name,
                		// description and price stay unchanged until InsertItems case 47 copies
                		// the server's confirmed values in.
                		jsonObj.put("menu_name_temp", txtname.getText().toString());
                		jsonObj.put("share", 1);
                		
                		EditText menu_desc_id = (EditText) lview.findViewById( R.id.menu_desc_id );
                		jsonObj.put("menu_desc_temp", menu_desc_id.getText().toString());
                		
                		EditText sub_category = (EditText) lview.findViewById( R.id.sub_category );
                		jsonObj.put("sub_category_temp", sub_category.getText().toString());
                		
                		// Keys written above this line (name, share, description, sub-category)
                		// stay on the JSON even when the price fails to parse.
                		EditText price_unit = (EditText) lview.findViewById( R.id.price_unit );
                		// An empty or non-numeric price makes Double.valueOf throw
                		// NumberFormatException. It is caught below, and nothing is sent.
                		jsonObj.put("price_unit_temp", Double.valueOf(price_unit.getText().toString()));
                		
                		RadioGroup radioGroup = (RadioGroup) lview.findViewById( R.id.myRadioGroup);
                		int selectedId = radioGroup.getCheckedRadioButtonId();
                		// Any choice but the food button gives DRINK, including no choice at all
                		// (id -1).
                		if(selectedId==R.id.food_id)
                			jsonObj.put("menu_type_temp", "FOOD");
                		else
                			jsonObj.put("menu_type_temp", "DRINK");		
                		
                		// The edit goes out as command 47. getUrl reads the "_temp" keys written
                		// above from this same JSON.
                		if(!do_server_action(47,v, null))
                            showMsg("process busy!");
                        else
                            showMsg("Wait...");
					} catch (NumberFormatException e) {
						showMsg("Invalid price!");
					} catch (JSONException e) {
						
					}
                }

                break;

            case DialogInterface.BUTTON_NEGATIVE:
                //No button clicked
                
                break;
            }
        }
    };	
	
	/**
	 * Set to 1 only by the timeline like button, just before it sends the like request.
	 */
	private int command_id = 0;
	/**
	 * Used only to apply a like reply to its row (InsertItems case 1).
	 */
	public BravivexClass softnetclass;
	
	/**
	 * Switching the field to TYPE_NULL before hiding the keyboard stops later taps on it from
	 * bringing the keyboard back.
	 */
	protected void hideSoftKeyboard(EditText input) {
	    input.setInputType(InputType.TYPE_NULL);
	    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
	  }	
	
	public MenuProfile(Context ctx, View v, String userid123, String keyword_search) {
		// Both views are looked up in v, the fragment layout, before the superclass gets them.
		super(ctx, v, (MyScrollView) v.findViewById(R.id.fragment_scroll_id),
				(LinearLayout) v.findViewById(R.id.big_frame), userid123, keyword_search);
		
		// The first load sends command 48, the menu profile fetch.
		init_cmd = 48;//initial fetch		
		// The false flag and this instance are passed through to BravivexClass unchanged.
		softnetclass = new BravivexClass(ctx, false, this);
		
		items = new String[] { "Edit", "Image - Camera", "Image - Gallery"};
        adapter = new ArrayAdapter<String>(ctx,android.R.layout.select_dialog_item, items);
        builder = new AlertDialog.Builder(ctx);

        builder.setTitle("Settings");
        
        // Each choice only posts a message id. Whatever handles 801, 802 and 803 does the editing
        // or picks the image.
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                // The list dialog is dismissed before the message is posted, so it is not left on
                // screen while the next step starts.
                dialog.dismiss();
				    
                if( item == 0) {
                	send_message(801, null, null);
                    
                } else if(item == 1) {
                	send_message(802, null, null);

                
                } else if(item == 2) {
                	send_message(803, null, null);

                }
            }
        });

        // Created once here and reused, so its items and handler are fixed for the life of this
        // object.
        dialog1 = builder.create();		
	}
	
	@Override
	protected boolean firstload_cond() {
		
		// All four must hold: not yet loaded, not loading, menuid set and a location known.
		// Getting a location alone does not start the fetch while menuid is null.
		return !bfirst_loaded && !bloading && menuid!=null && mCurrentLocation!=null;
	};	
	
	
	@Override
	public void LocationChanged(Location mCurrentLocation) {

		// Each update replaces the stored location, so later 48, 49 and 50 queries send the newest
		// lat and lng.
		this.mCurrentLocation = mCurrentLocation;
		
		// Only the first location update resets the loaded flags and starts a first load. Later
		// updates change the location and nothing else.
		if(!location_changed_loaded) {
			location_changed_loaded = true;
			
			bfirst_loaded = false;//init fetch from server
			data_loaded = false;
			
			firstLoad();
		}		
	};	

	/**
	 * Inflates the header with the shared menu item layout and hides its order control, which this
	 * screen does not use.
	 */
	public View InsertTitle() {
		
		LayoutInflater mInflater = (LayoutInflater)
				context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View v = mInflater.inflate(R.layout.menu_item_layout, null);
		
		View instock = (View) v.findViewById(R.id.id_order);
		instock.setVisibility(View.GONE);		

		return v;
	};	
	
	/**
	 * Builds the URL for a command and sets the field querystr as a side effect. A null return
	 * means no request. Command ids: 1 like, 47 edit, 8 delete post, 9 post text, 10 rating, 48
	 * item profile, 49 ratings list, 50 timeline.
	 */
	protected String getUrl(int command_id, View v) {
		String url = null;
		
		switch(command_id) {	
		case 1:
			// Like needs the row's JSON in the view tag. Without it the method returns null and no
			// request is made.
			JSONObject jsonObj1 = (JSONObject) v.getTag();
			if(jsonObj1 == null) {
				
				Log.d("SC", "jsonObj=null");
				return null;
			}
			// All commands use the same endpoint. function_id in querystr picks the action on the
			// server.
			url = nearby_svr + "apps/sc_functions.php";

			// Asks for the opposite of the current state: a liked post sends like=0.
			querystr = "function_id="+String.valueOf(1) + "&userid="+userid + "&post_id="+jsonObj1.optString("post_ID")
					+ "&like=" + (jsonObj1.optBoolean("islike") ? "0" : "1");
			
			break;
		case 47:
        	// A null tag breaks out with url still null, so no request is made.
        	JSONObject jsonObj = (JSONObject) v.getTag();
        	if(jsonObj!=null) {
        		url = nearby_svr + "apps/sc_functions.php";
   		
        		querystr = "function_id="+String.valueOf(47) + "&userid="+userid + 
        			"&menuid="+jsonObj.optString("menuid");

        		try {
                	
                	// Free-text fields are form-encoded in UTF-8, so "Fried Rice & Tea" becomes
                	// "Fried+Rice+%26+Tea" and cannot break the query string.
                	String menu_name = URLEncoder.encode( jsonObj.optString("menu_name_temp"), "UTF-8");
                	querystr = querystr + "&menu_name="+menu_name;
                	
                	String menu_desc = URLEncoder.encode( jsonObj.optString("menu_desc_temp"), "UTF-8");
                	querystr = querystr + "&menu_desc="+menu_desc;
                
                	
                	String sub_category = URLEncoder.encode( jsonObj.optString("sub_category_temp"), "UTF-8");
                	querystr = querystr + "&sub_category="+sub_category;         	

                	// menu_type is FOOD or DRINK and needs no encoding. price_unit is the double's
                	// string, so 12.5 goes out as "price_unit=12.5".
                	querystr = querystr + "&menu_type="+jsonObj.optString("menu_type_temp");
                	
                	querystr = querystr + "&price_unit="+jsonObj.optString("price_unit_temp");
                	
        		} catch (UnsupportedEncodingException e) {
					
				}   		
        	}
        	break;				
		case 8:
			
			JSONObject jsonObj8 = (JSONObject) v.getTag();
			if(jsonObj8 == null) {
				
				Log.d("SC", "jsonObj=null");
				return null;
			}
			url = nearby_svr + "apps/sc_functions.php";

			// Delete needs only the post id. InsertItems case 8 then removes the row.
			querystr = "function_id="+String.valueOf(8) + "&userid="+userid + "&post_id="+jsonObj8.optString("post_ID");
			
			break;
        case 9:
        	JSONObject jsonObj9 = (JSONObject) v.getTag();
        	// Unlike the other cases this breaks rather than returns, but url is still null, so
        	// the result is the same.
        	if(jsonObj9 == null) {
				
				Log.d("SC", "jsonObj=null");
				break;
			}
			url = nearby_svr + "apps/sc_functions.php";
			
			try {
				// Title and content are encoded like the edit fields. The post id goes in as plain
				// text.
				querystr = "function_id="+String.valueOf(9) + "&userid="+userid + "&post_id="+jsonObj9.optString("post_ID");
				
				String post_title = URLEncoder.encode( jsonObj9.optString("post_title"), "UTF-8");
				querystr = querystr + "&post_title="+post_title;
				
				String post_content = URLEncoder.encode( jsonObj9.optString("post_content"), "UTF-8");
				querystr = querystr + "&post_content="+post_content;		
				
			} catch (UnsupportedEncodingException e) {
				
			}
        	break;
		case 10://rating
			JSONObject jsonObj10 = (JSONObject) v.getTag();
			if(jsonObj10 == null) {
				
				Log.d("SC", "jsonObj=null");
				return null;
			}
			url = nearby_svr + "apps/sc_functions.php";

			querystr = "function_id="+String.valueOf(10) + "&userid="+userid +"&menuid="+jsonObj10.optString("menuid")
					+ "&set_rating="+jsonObj10.optString("set_rating");
			
			break;	        	
		// Reads mCurrentLocation. firstload_cond makes sure it is set before the initial fetch.
		case 48:
			url = nearby_svr + "apps/sc_functions.php";
	 		
			querystr = "function_id="+String.valueOf(48) + "&userid="+userid + "&menuid=";
			querystr = querystr + menuid 
				+ "&lat="+String.valueOf(mCurrentLocation.getLatitude()) + "&lng="+String.valueOf(mCurrentLocation.getLongitude()) ;		
			
			querystr = querystr + "&country_code="+countrycode;		
			
			break;
        case 49:
        	url = nearby_svr + "apps/sc_functions.php";
	 		
        	// mode and id_2 carry the paging position. onPreprocess updates id_2 from each reply's
        	// "id", so the next request goes on from where the last page ended.
        	querystr = "function_id="+String.valueOf(49) + "&userid="+userid + 
        		"&menuid="+menuid +
        		"&mode="+String.valueOf(mode)+
        		"&id="+String.valueOf(id_2)+
				"&lat="+String.valueOf(mCurrentLocation.getLatitude()) + "&lng="+String.valueOf(mCurrentLocation.getLongitude()) ;		

			break;        		
        // Same paging fields as case 49, with the location after them. The location must be known
        // by then, as it is when the switch buttons exist, since case 48 has already run.
        case 50:
        	url = nearby_svr + "apps/sc_functions.php";
	 		
        	querystr = "function_id="+String.valueOf(50) + "&userid="+userid + "&menuid=";
        	querystr = querystr + menuid +                 
        		"&mode="+String.valueOf(mode)+
        		"&id="+String.valueOf(id_2);
        	
        	querystr = querystr + "&lat="+String.valueOf(mCurrentLocation.getLatitude()) + "&lng="+String.valueOf(mCurrentLocation.getLongitude()) ;		        	
        	
			break;                		
        	
	    default:
	    			
	    	break;
		}	
		
		return url;
	};
	
	/**
	 * Opens the edit form filled from the header's JSON, which case 48 sets and case 47 keeps up
	 * to date. The form's Yes button goes to dialogClickListener.
	 */
	public void EditMenuItem() {
		JSONObject jsonObj = (JSONObject) TitleView.getTag();
		
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

		// set dialog message
		alertDialogBuilder.setMessage("Editing");

		LayoutInflater mInflater = (LayoutInflater)
				context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		lview = mInflater.inflate(R.layout.menu_edit_layout, null);
		// Tagging the form with the header makes dialogClickListener edit the header's JSON and
		// send that as the command 47 target.
		lview.setTag(TitleView);
		
		CheckBox cb = (CheckBox) lview.findViewById( R.id.id_share);
		// The share checkbox is hidden in this form, though the same layout has it.
		cb.setVisibility(View.GONE);
		
		
		EditText txtname = (EditText) lview.findViewById( R.id.menu_name );
		txtname.setText(jsonObj.optString("name"));
		
		EditText menu_desc_id = (EditText) lview.findViewById( R.id.menu_desc_id );
		// The description and sub-category fields are filled only if the layout has them. The name
		// and price fields are filled without that check.
		if(menu_desc_id != null)
			menu_desc_id.setText(jsonObj.optString("menu_desc"));
		
		EditText sub_category = (EditText) lview.findViewById( R.id.sub_category );
		if(sub_category!= null)
			sub_category.setText(jsonObj.optString("sub_category"));
		
		RadioGroup radioGroup = (RadioGroup) lview.findViewById( R.id.myRadioGroup);
		// The radio starts on food only when menu_category is exactly "FOOD". Any other value,
		// empty included, starts on drink.
		if(jsonObj.optString("menu_category").equals("FOOD"))
			radioGroup.check(R.id.food_id);
		else
			radioGroup.check(R.id.drink_id);
		
		EditText price_unit = (EditText) lview.findViewById( R.id.price_unit );
		price_unit.setText(jsonObj.optString("price_unit"));
		
		alertDialogBuilder.setView(lview);
		
		alertDialogBuilder.setMessage("Edit Menu").setPositiveButton("Yes",dialogClickListener)
	    .setNegativeButton("No", dialogClickListener).show();		
	}
	
	/**
	 * Applies the reply of command _cmd_id, entry i of ja1, to view v. A JSONException from
	 * reading ja1 stops the current case and returns without any message.
	 */
	protected void InsertItems(int _cmd_id, View v, JSONArray ja1, int i) {
		try {

			switch(_cmd_id) {
            case 1://like
            	// BravivexClass sets the row's like state from the reply entry.
            	softnetclass.setLike(v, ja1.getJSONObject( i ));
            	break;
            // Copies the server's confirmed fields into the header's JSON, so the next
            // EditMenuItem shows the new values, then redraws the header.
            case 47: {
            	AQuery aq = new AQuery(TitleView);	
            	
            	try {
            		JSONObject jsonObj1 = (JSONObject) TitleView.getTag();
                	
            		jsonObj1.put("name", ja1.getJSONObject( i ).optString("name"));                	
                	jsonObj1.put("menu_desc", ja1.getJSONObject( i ).optString("menu_desc"));
                	jsonObj1.put("menu_category", ja1.getJSONObject( i ).optString("menu_category"));
                	jsonObj1.put("sub_category", ja1.getJSONObject( i ).optString("sub_category"));
                	jsonObj1.put("price_unit", ja1.getJSONObject( i ).optString("price_unit"));
                	
                	// The price is drawn with the item's own format. With currency_format "%.2f"
                	// and price_unit 12.5 it shows the currency text, a space and "12.50".
                	// getDouble also parses a numeric string.
                	aq.id( R.id.price_unit ).text(jsonObj1.getString("currency") + " " + String.format(jsonObj1.getString("currency_format"), jsonObj1.getDouble("price_unit")));
                	
                	// set the menu profile here
                	aq.id(R.id.profile_name)
            		.text(jsonObj1.optString("name"));                
            		
            		aq.id(R.id.menu_desc)
            		.text(jsonObj1.optString("menu_desc"));                 		
            		
            		aq.id(R.id.menu_category_id)
            		.text(jsonObj1.optString("menu_category")+" - " + jsonObj1.optString("sub_category"));
            		
            	} catch(JSONException e) {
					
				}
        		        			
            	
            } break;
            case 48: {
            	AQuery aq = new AQuery(TitleView);	
            	
            	try {
            		// The header's tag becomes the profile JSON. Editing, rating and the settings
            		// actions all read it from here.
            		TitleView.setTag(ja1.getJSONObject( i ));
            		
            		// AQuery loads the image with memory and file caching and a target width of
            		// 200, and shows the header spinner while it loads.
            		aq.id( R.id.news_image )
            		.progress( R.id.pbHeaderProgress1 )
            		.image(ja1.getJSONObject( i ).optString("url_link"), true, true, 200, 0, null,-1,Float.MAX_VALUE);            		
            		
            		
            		aq.id(R.id.profile_name)
            		.text(ja1.getJSONObject( i ).optString("name"));                
            		
            		aq.id(R.id.menu_desc)
            		.text(ja1.getJSONObject( i ).optString("menu_desc"));                 		
            		
            		aq.id(R.id.menu_category_id)
            		.text(ja1.getJSONObject( i ).optString("menu_category")+" - " + ja1.getJSONObject( i ).optString("sub_category"));
            		
            		aq.id(R.id.tv_total_rating)
            		.text(ja1.getJSONObject( i ).getString("total_rating"));
            		
            		// Two decimals, so a rating of 4.333 shows as "4.33".
            		aq.id(R.id.tv_rating_value)
            		.text(String.format("%.2f", ja1.getJSONObject( i ).getDouble("rating")));
            		
            		aq.id(R.id.price_unit)
            		.text(ja1.getJSONObject( i ).getString("currency") + " " + String.format(ja1.getJSONObject( i ).getString("currency_format"), ja1.getJSONObject( i ).getDouble("price_unit")	));
            		           		
                    ((RatingBar) TitleView.findViewById(R.id.ratingBar1)).setRating((float)ja1.getJSONObject( i ).getDouble("rating"));      		
                	
                	
                	
            		ImageView img = (ImageView) TitleView.findViewById(R.id.profile_img);
            		// The icon is the food one only for menu_category "FOOD"; any other value gets
            		// the drink icon.
            		if(ja1.getJSONObject( i ).getString("menu_category").equals("FOOD"))
            			img.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_food2_icon));
            		else
            			img.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_drink_icon));
                	
            		img = (ImageView) TitleView.findViewById(R.id.cafe_img);
            		img.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_restaurant_icon));
            		
            		img = (ImageView) TitleView.findViewById(R.id.price_img);
            		img.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_tag_xxl));            		
            		
            		// Distance is shown with two decimals and a km suffix, so 1.2345 becomes
            		// "1.23km".
            		aq.id(R.id.cafe_away_id)
            		.text(String.format("%.2fkm", ja1.getJSONObject( i ).getDouble("distance")));
            		
            		aq.id(R.id.cafe_name)
            		.text(ja1.getJSONObject( i ).getString("cafe_name"));
            		
            		TextView txv = (TextView) TitleView.findViewById(R.id.cafe_name);
            		// The venue name keeps the profile JSON as its tag, so its click handler reads
            		// the venue fields without looking at the header.
            		txv.setTag(ja1.getJSONObject( i ));
            		
                    
                	txv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        	try { 
                        		JSONObject jsonObj = (JSONObject) v.getTag();
                        		
                        		Intent cactivity = new Intent(context , CafeActivity.class);
			            		
                        		// vlat and vlng are strings parsed to doubles. A missing key
                        		// raises a JSONException and the activity is not opened. A value
                        		// that is not a number raises NumberFormatException, which this
                        		// catch does not handle.
                        		cactivity.putExtra("lat", Double.valueOf(jsonObj.getString("vlat")));
                                cactivity.putExtra("lng", Double.valueOf(jsonObj.getString("vlng")));
                                cactivity.putExtra("name", jsonObj.getString("cafe_name"));
                                
                                cactivity.putExtra("url", jsonObj.getString("cafe_url_link"));
                                cactivity.putExtra("locality", jsonObj.getString("cafe_locality"));
                                cactivity.putExtra("city", jsonObj.getString("cafe_city"));
                                cactivity.putExtra("venue_type", "restaurant");
                                cactivity.putExtra("venue_status", jsonObj.getString("venue_status"));
                                
                                // The start position is sent as 0.0, 0.0 rather than the current
                                // location.
                                cactivity.putExtra("slat", 0.0);
                                cactivity.putExtra("slng", 0.0);
                                cactivity.putExtra("userid", userid);
                                cactivity.putExtra("venueid", jsonObj.getString("venueid")); 
                                
                                context.startActivity(cactivity); 
                        	} catch(JSONException e) {
                        		
                        	}
                        }	                        			                        	
                    });                
            		
            		
            		
            		// Switches the list to the timeline: clears the rows, resets paging with
            		// last_index -1, moves the highlight to this button, shows the header spinner
            		// and asks for page one. Clicks while a load is running do nothing.
            		Button tl_but = (Button) TitleView.findViewById(R.id.id_menu_timeline);
        	        tl_but.setOnClickListener(new View.OnClickListener() {
        	            @Override
        	            public void onClick(View view) {
        	            	
        	                if(!bloading ) {
        		                Clear();
        		                list_type = 50;
        		                last_index = -1;//starting call
        		                
        		                
                                if(ll_but != null) {
                                	ll_but.setBackgroundResource(com.bravivex.lib.R.drawable.button_bg_transparent);
                                }    

                                ll_but = (Button) view;
                                ll_but.setBackgroundResource(R.drawable.button_bg_highlight);
                                                                
        		                TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.VISIBLE);                		                 
        		               
        		                if(!do_server_action( list_type, null, null))
        		                    showMsg("process busy!");		             
        	
        	                }
        	            }			
        	        });  
        	        
        	        // Same as the timeline button, but the list becomes the ratings list (command
        	        // 49).
        	        Button rating_but = (Button) TitleView.findViewById(R.id.id_rating);
        	        rating_but.setOnClickListener(new View.OnClickListener() {
        	            @Override
        	            public void onClick(View view) {
        	            	
        	            	if(!bloading ) {
	        	                Clear();
	        	                list_type = 49;
	        	                last_index = -1;//starting call
	        	                
	                            if(ll_but != null) {
	                            	ll_but.setBackgroundResource(com.bravivex.lib.R.drawable.button_bg_transparent);
	                            }    
	
	                            ll_but = (Button) view;
	                            ll_but.setBackgroundResource(R.drawable.button_bg_highlight);
	                            
	        	                TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.VISIBLE);                		                 
	        	               
	        	                if(!do_server_action( list_type, null, null))
	        	                    showMsg("process busy!");		        
            	            }
        	            }			
        	        });  
        	        
        	        // The three-dot icon opens the shared settings dialog. It is hidden unless the
        	        // item's userid equals the current user.
        	        ImageView dots = (ImageView) TitleView.findViewById(R.id.menu_3dots_img);
        	        dots.setTag(TitleView);
        	        
					if(!ja1.getJSONObject( i ).optString("userid").equals(userid))
						dots.setVisibility(View.GONE);					
        	        
        	        dots.setOnClickListener(new View.OnClickListener() {
        	            @Override
        	            public void onClick(View view) {
        	            	
        	            	dialog1.show();
        	            }			
        	        });        	        
        	        
            		// Opens the rating dialog for the header. It is hidden unless the item's
            		// userid equals the current user.
            		ImageView dots_rating = (ImageView) TitleView.findViewById(R.id.menu_3dots_rating);
            		
					if(!ja1.getJSONObject( i ).optString("userid").equals(userid))
						dots_rating.setVisibility(View.GONE);
            		
            		dots_rating.setTag(TitleView);
            		dots_rating.setOnClickListener(new View.OnClickListener() {
            			@Override
            			public void onClick(View view) {

                        	// The icon's tag is the header view, and that view's tag is the
                        	// profile JSON.
                        	View v = (View) view.getTag();
                        	JSONObject jsonObj = (JSONObject) v.getTag();                        		
                            
    				    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

    				    	// set dialog message
    				    	alertDialogBuilder.setMessage("Rating:");

    		                LayoutInflater mInflater = (LayoutInflater)
    		                        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		                
    		                // lview gets the header as its tag, so dialogClickListener2 sends the
    		                // rating for the header and the reply updates the header.
    		                lview = mInflater.inflate(R.layout.rate_menu, null);
    		                lview.setTag(v);
    		                RatingBar mRatingBar = (RatingBar) lview.findViewById(R.id.ratingBar1);
    		                // Starts the bar at the user's own earlier rating (myrating), not at
    		                // the average.
    		                mRatingBar.setRating((float)jsonObj.optDouble("myrating"));
    		                
    		                alertDialogBuilder.setView(lview);
	                    		
    				    	alertDialogBuilder.setMessage("Rate this?").setPositiveButton("Yes",dialogClickListener2)
    					    .setNegativeButton("No", dialogClickListener2).show();
            			}
            		});        	        
            		
            	} catch(JSONException e) {
					
				}
        		        			
            	
            } break;
            // v is the view that was rated, the header or a timeline row. The reply's own rating,
            // average and count are written into its JSON so the next dialog starts at the new
            // myrating, and then its views are redrawn.
            case 10: {//rating
            	AQuery aq = new AQuery(v);	
            	
            	try {
            		
                	JSONObject jsonObj = (JSONObject) v.getTag();
                	
            		jsonObj.put("myrating", ja1.getJSONObject( i ).getDouble("myrating"));
            		jsonObj.put("rating", ja1.getJSONObject( i ).getDouble("rating"));
            		// total_rating is read as an int, so a non-integer value in the reply ends
            		// this case at the catch.
            		jsonObj.put("total_rating", ja1.getJSONObject( i ).getInt("total_rating"));
            		
                	aq.id(R.id.tv_total_rating)
            		.text(jsonObj.getString("total_rating"));                
            		
                	aq.id(R.id.tv_rating_value)
            		.text(String.format("%.2f", jsonObj.getDouble("rating")));
            		
            		RatingBar mRatingBar = (RatingBar) v.findViewById(R.id.ratingBar1);
            		mRatingBar.setRating((float)jsonObj.getDouble("rating"));
            		
            	} catch(JSONException e) {
					
				}
        		        			
            	
            } break;
            // Redraws a post after its text is changed. The content block is shown only when
            // post_content is non-empty.
            case 9: {
	        	String title = ja1.getJSONObject( i ).getString("post_title");
	        	
	        	AQuery aq = new AQuery(v);
	        	
	        	aq.id(R.id.caption_id)
		            .text(title);
	        	
	        	
	        	if(ja1.getJSONObject( i ).getString("post_content").length()>0) {
	        		v.findViewById(R.id.content_id).setVisibility(View.VISIBLE);
	        		
	        		 aq.id(R.id.content_txt)
	 	            .text(ja1.getJSONObject( i ).getString("post_content"));
	        	} else {
	        		
	        		v.findViewById(R.id.content_id).setVisibility(View.GONE);
	        	}   
            	} break;
            case 8:
        	// The deleted post's row is taken out of the list container.
        	rl.removeView(v);
			
			break;
            // List commands use the superclass's row insertion, which in turn uses InsertLayer
            // below to build each row.
            case 49:
            case 50:
            	super.InsertItems(_cmd_id, v, ja1, i);
            	break;
            default:
            	break;
			}
			
		} catch (JSONException e) {
        	return;
		}			
	};

  /**
   * Builds one list row from an entry's JSON: a timeline post for 50, a rating for 49, and null
   * for other ids.
   */
  protected View InsertLayer(int _cmd_id, JSONObject jsonObj) {
		
		switch(_cmd_id) {
        case 50: {//timeline
        	View v = null;
            try {
            	LayoutInflater mInflater = (LayoutInflater)
                        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                
                v = mInflater.inflate(R.layout.news_layout, null);
                
                Log.d("WS", "IDnews3.0001=");
                // The news layout is shared, so the sections this timeline does not use are hidden
                // before it is filled.
                v.findViewById(R.id.menu_layout).setVisibility(View.GONE);

                Log.d("WS", "IDnews3.0002=");
                v.findViewById(R.id.profile_venue).setVisibility(View.GONE);
                
                Log.d("WS", "IDnews3.0003=");
                v.findViewById(R.id.id_second_layer).setVisibility(View.GONE);
                
                Log.d("WS", "IDnews3.0004=");
                v.findViewById(R.id.profile_menu).setVisibility(View.GONE);
                
                Log.d("WS", "IDnews3.0005=");
                v.findViewById(R.id.profile_event).setVisibility(View.GONE);                
                
                Log.d("WS", "IDnews3.0006=");
                // The row keeps its JSON as its tag. The like button gets the row as its tag so
                // the like request can reach this JSON.
                v.setTag(jsonObj);
                
                String profile_url = jsonObj.getString("profile_url");
                String caption_txt = jsonObj.getString("post_title");
                // keyid comes from the superclass. A missing key throws a JSONException, and the
                // half-built row is returned from the catch.
                final int  id_news = jsonObj.getInt( keyid );
                
                AQuery aq = new AQuery(v);
                
                Log.d("WS", "IDnews3="+ String.valueOf(id_news) );               	
      
            	// lapse is in seconds and goes up a unit only when it is over the unit's limit,
            	// rounding up at each step. For 5000 s: 5000/60 = 83.3, up to 84 m; 84 is over 60,
            	// 84/60 = 1.4, up to 2 h; 2 is not over 24, so "2h". 45 s stays "45 seconds".
            	double lpse = Double.valueOf(jsonObj.getString("lapse"));
            	
            	String time_lps = " seconds";
            	if(lpse>60) {
            		lpse = Math.ceil(lpse/60.0);
            		time_lps = "m";
            		if(lpse>60) {
            			lpse = Math.ceil(lpse/60.0);
            			time_lps = "h";
            			if(lpse>24) {
            				lpse = Math.ceil(lpse/24.0);
            				time_lps = "d";
            			}
            		}
            	}
            	
                String img_url = jsonObj.getString("url_link");
                
            	final Button count_comment = (Button) v.findViewById(R.id.count_comment);
            	count_comment.setTag(jsonObj);
            	// Opens the post's comments in PostActivity. optInt gives 0 when post_ID is
            	// missing.
            	count_comment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    	
                    	JSONObject jsonObj = (JSONObject) view.getTag();
                    	
                    	Intent cactivity = new Intent(context , PostActivity.class);
                    	
                    	cactivity.putExtra("post_ID",  jsonObj.optInt("post_ID"));
                    	cactivity.putExtra("userid", userid);
                    	context.startActivity(cactivity);

                    }}                 	                    
                	);                

                
            	Log.d("WS", "IDnews4.1="+ String.valueOf(id_news) );   
            	            	
                final Button like_but = (Button) v.findViewById(R.id.id_like);
                like_but.setTag(v);

                like_but.setOnClickListener(new View.OnClickListener() {
                		
                    @Override
                    public void onClick(View view) {
                    	// Likes are taken only once data_loaded is set. Clicks before that are
                    	// ignored.
                    	if(	data_loaded ) {
                    	
	                        command_id = 1;//like
	                        
	                        View v = (View) view.getTag();
	                        
	                        // Turns green at once, before the server confirms; the reply then sets
	                        // the button and the row's "islike" (InsertItems case 1).
	                        like_but.setBackgroundColor(Color.rgb(0, 255, 0));
	                        
	                        if(!do_server_action(command_id, v, null))
	                            showMsg("process busy!");                                	
                    	}
                    }
                }                 	                    
                    	);                
                	
                
            	Log.d("WS", "IDnews4.2="+ String.valueOf(id_news) );                	                                    
                	
            	TextView txt = (TextView) v.findViewById(R.id.profile_name);
            	txt.setTag(jsonObj);
                	
            	// Opens the poster's profile. edit is true only when the poster is the current
            	// user. If userid is missing, the activity still opens, without profile_id or
            	// edit.
            	txt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    	
                    	JSONObject jsonObj = (JSONObject) view.getTag();
                    	
                    	Intent uactivity = new Intent( context  , UserProfileActivity.class);
                        try {
                        	uactivity.putExtra("userid", userid);
                        	
                        	uactivity.putExtra("profile_id", jsonObj.getString("userid"));
                        	
                            if(jsonObj.getString("userid").equals(userid))
                            	uactivity.putExtra("edit", true);
                            else
                            	uactivity.putExtra("edit", false);
                        } catch(JSONException e) {
							
                        }
                        context.startActivity(uactivity);                    	
                    	
                    }}                 	                    
						);                      	
                	
            	// optString gives "" for a missing key, so a post without target_id hides the
            	// target block just as an empty one does.
            	if(jsonObj.optString("target_id").equals("")) {
            		View profile_target = v.findViewById(R.id.target_profile);
            		profile_target.setVisibility(View.GONE); 
            		
            		
            	} else {
                	aq.id(R.id.target_profile_img)
                	.progress((ProgressBar)null)
                	.image(jsonObj.getString("target_url"), true, true, 200, 0, null,-1,Float.MAX_VALUE);
                	
                	aq.id(R.id.target_profile_name)
                	.text(jsonObj.getString("target_nickname"));
                	
                	aq.id(R.id.target_user_login)
                	.text("@" + jsonObj.getString("target_user_login"));  
            	}
                
            	aq.id(R.id.lapse_id)
            	.text(String.valueOf((int)Math.floor(lpse)) + time_lps);
            	
            	aq.id(R.id.news_image)
            	.progress(R.id.pbHeaderProgress1)
            	.image(img_url, true, true, 200, 0, null,-1,Float.MAX_VALUE);
            	
            	aq.id(R.id.profile_img)
            	.progress((ProgressBar)null)
            	.image(profile_url, true, true, 200, 0, null,-1,Float.MAX_VALUE);
            	
            	aq.id(R.id.profile_name)
            	.text(jsonObj.getString("nickname"));
            	
            	aq.id(R.id.user_login)
            	.text("@" + jsonObj.getString("user_login"));
            	
            	aq.id(R.id.caption_id)
            	.text(caption_txt);
            	
            	// An empty post_content hides the content block, and nothing is written to its
            	// text.
            	if(jsonObj.getString("post_content").length()>0)
            		aq.id(R.id.content_txt)
            		.text(jsonObj.getString("post_content"));
            	else
            		v.findViewById(R.id.content_id).setVisibility(View.GONE);
            	
            	aq.id(R.id.count_like)
            	.text(jsonObj.getString("likes") + " likes");
            	
            	ImageView news_img = (ImageView) v.findViewById(R.id.news_image);
            	news_img.setTag(jsonObj);
            	// Tapping the picture opens the post the same way the comment button does.
            	news_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    	
                    	JSONObject jsonObj = (JSONObject) view.getTag();
                    	
                    	Intent cactivity = new Intent(context , PostActivity.class);
                    	
                    	cactivity.putExtra("post_ID",  jsonObj.optInt("post_ID"));
                    	cactivity.putExtra("userid", userid);
                    	context.startActivity(cactivity);
                    }}
                	);
            	
            	ImageView dots = (ImageView) v.findViewById(R.id.menu_3dots_img);
            	dots.setTag(v);
            	
            	// The three-dot icon is shown only on the current user's own posts.
            	if(!jsonObj.optString("userid").equals(userid))
            		dots.setVisibility(View.GONE);
            	
            	dots.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    	// click is consumed without any action
                    }}
                	);
            	
            	Button count_like = (Button) v.findViewById(R.id.count_like);
            	count_like.setTag(jsonObj);
            	// The like count opens the list of likers. A missing post_ID skips that extra, but
            	// the activity still opens.
            	count_like.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    	
                    	JSONObject jsonObj = (JSONObject) view.getTag();
                    	
                    	Intent lactivity = new Intent( context  , LikeActivity.class);
                        try {
                        	lactivity.putExtra("userid", userid);
                        	lactivity.putExtra("post_ID", jsonObj.getInt("post_ID"));
                        } catch(JSONException e) {
							
                        }
                        context.startActivity(lactivity);
                    }}
                	);
            	
            	// The like button starts highlighted only when this user already likes the post.
            	if(jsonObj.getBoolean("islike"))
            		like_but.setBackgroundResource(R.drawable.button_bg_highlight);
            	else
            		like_but.setBackgroundResource(com.bravivex.lib.R.drawable.button_bg_transparent);
            	
            	aq.id(R.id.count_comment)
            	.text(jsonObj.getString("count")+ " Comments");
                    
	            	
	            // The second layer starts hidden and is shown again below only when the post has
	            // both a cafe and a menu item.
	            v.findViewById(R.id.id_second_layer).setVisibility(View.GONE);   
	            
            	Log.d("WS", "IDnews4.5="+ String.valueOf(id_news) );         
            	
            	
            	// Three cases. cafe 1 and menu 1 shows the menu block with its rating and venue.
            	// cafe 1 alone hides the menu block and shows the venue. Anything else hides both.
            	// A missing cafe or menu key ends at the JSONException catch.
            	if(jsonObj.getInt("cafe")==1) {
                    if(jsonObj.getInt("menu")==1) {

                    	View ftv = v.findViewById(R.id.id_second_layer);
                    	ftv.setVisibility(View.VISIBLE);                    	
                    	
                		ImageView img = (ImageView) v.findViewById(R.id.menu_img);
                		if(jsonObj.getString("menu_category").equals("FOOD"))
                			img.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_food2_icon));
                		else
                			img.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_drink_icon));
                		
                		aq.id(R.id.menu_name)
            		    .text( jsonObj.getString("menu_name"));
                		
                		aq.id(R.id.tv_total_rating)
			    	    .text( jsonObj.getString("total_rating"));
                		
                		aq.id(R.id.tv_rating_value)
                		.text(String.format("%.2f", jsonObj.getDouble("rating")));
                		
                		RatingBar mRatingBar = (RatingBar) v.findViewById(R.id.ratingBar1);
                		mRatingBar.setRating((float)jsonObj.getDouble("rating"));
                		
                    	final TextView menu_name = (TextView) v.findViewById(R.id.menu_name);
                    	menu_name.setTag(jsonObj);
                    	// The menu name opens MenuActivity for that item and its venue. A missing
                    	// key means the activity is not opened.
                    	menu_name.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            	
                                try {
                                	JSONObject jsonObj = (JSONObject) view.getTag();
                                	
                                	Intent mactivity = new Intent( context  , MenuActivity.class);
                                	mactivity.putExtra("menuid", jsonObj.getString("menuid"));
                                	mactivity.putExtra("userid", userid);
                                	mactivity.putExtra("venueid", jsonObj.getString("venueid"));
                                	context.startActivity(mactivity);
                                } catch(JSONException e) {
									
                                }
                            }                   	                    
							});

                    	                		
                    	// The rating icon on a row is shown only when the post's userid equals the
                    	// current user.
                    	ImageView dots_rating = (ImageView) v.findViewById(R.id.menu_3dots_rating);
                    	if(!jsonObj.optString("userid").equals(userid))
							dots_rating.setVisibility(View.GONE);
                		
                		dots_rating.setTag(v);
                		dots_rating.setOnClickListener(new View.OnClickListener() {

                			@Override
                			public void onClick(View view) {

                            	View v = (View) view.getTag();
                            	JSONObject jsonObj = (JSONObject) v.getTag();                        		
                                
        				    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        				    	// set dialog message
        				    	alertDialogBuilder.setMessage("Rating:");

        		                LayoutInflater mInflater = (LayoutInflater)
        		                        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        		                
        		                lview = mInflater.inflate(R.layout.rate_menu, null);
        		                // Here lview is tagged with the row, not the header, so the
        		                // command 10 reply from dialogClickListener2 updates this row's
        		                // JSON and rating views.
        		                lview.setTag(v);
        		                RatingBar mRatingBar = (RatingBar) lview.findViewById(R.id.ratingBar1);
        		                mRatingBar.setRating((float)jsonObj.optDouble("myrating"));
        		                
        		                alertDialogBuilder.setView(lview);
                    		
        				    	alertDialogBuilder.setMessage("Rate this?").setPositiveButton("Yes",dialogClickListener2)
        					    .setNegativeButton("No", dialogClickListener2).show();
                			}
                		});                		
                		
        	            ImageView img1 = (ImageView) v.findViewById(R.id.venue_img);
        	            img1.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_restaurant_icon));
               		
                		aq.id(R.id.venue_away_id)
                        .text(String.format("%.2fkm", jsonObj.getDouble("distance")));
                		
        	            aq.id(R.id.venue_name)
            			.text(jsonObj.getString("cafe_name"));		            
            			
                    	final TextView txv = (TextView) v.findViewById(R.id.venue_name);
        				txv.setTag(jsonObj);
        				// This venue link sends only userid and venueid, unlike the header's link,
        				// which sends full venue details.
        				txv.setOnClickListener(new View.OnClickListener() {
        	                @Override
        	                public void onClick(View v) {
        	                	try { 
        	                		JSONObject jsonObj = (JSONObject) v.getTag();
        	                		Intent cactivity = new Intent( context  , CafeActivity.class);
									
									cactivity.putExtra("userid", userid);
									cactivity.putExtra("venueid", jsonObj.getString("venueid"));	                                
									context.startActivity(cactivity);
        	                	} catch(JSONException e) {
        	                		
        	                	}
        	                }                 	                    
        					});                		
                    	                  
                    } else {
                    	// A cafe post without a menu item hides the menu block but still fills and
                    	// links the venue.
                    	LinearLayout ll_menu = (LinearLayout) v.findViewById(R.id.profile_menu);
                    	ll_menu.setVisibility(View.GONE);
                    	
        	            ImageView img1 = (ImageView) v.findViewById(R.id.venue_img);
        	            img1.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_restaurant_icon));
        	            
        	            aq.id(R.id.venue_name)
            			.text(jsonObj.getString("cafe_name"));
        	            
        	            aq.id(R.id.venue_away_id)
                        .text(String.format("%.2fkm", jsonObj.getDouble("distance")));
        	            
                    	final TextView txv = (TextView) v.findViewById(R.id.venue_name);
        				txv.setTag(jsonObj);
        				txv.setOnClickListener(new View.OnClickListener() {
        	                @Override
        	                public void onClick(View v) {
        	                	try { 
        	                		JSONObject jsonObj = (JSONObject) v.getTag();
        	                		Intent cactivity = new Intent( context  , CafeActivity.class);
									
									cactivity.putExtra("userid", userid);
									cactivity.putExtra("venueid", jsonObj.getString("venueid"));	                                
									context.startActivity(cactivity);
        	                	} catch(JSONException e) {
        	                		
        	                	}
        	                }                 	                    
        					});            	            
        	            
                    }
            		
            	} else {
            		LinearLayout profile_cafe = (LinearLayout) v.findViewById(R.id.profile_cafe);
            		profile_cafe.setVisibility(View.GONE);
            		
            		LinearLayout profile_menu = (LinearLayout) v.findViewById(R.id.profile_menu);
            		profile_menu.setVisibility(View.GONE);
            		 
            	}	

            	Log.d("WS", "IDnews4.6="+ String.valueOf(id_news) );
            	Log.d("WS", "IDnews4.6="+ String.valueOf(id_news) );

            	return v;
            	
            } catch (NullPointerException e) {
            	// A null view or value in the steps above clears the whole list, and the
            	// half-built row is still returned.
            	Clear();
            	return v;
            }
            
            catch (JSONException e) {
               	Log.d("WS", "IDnews10="+ e.getMessage() );
               	return v;
            }  
        }

        // Builds one rating row. The cafe name field is left blank, and the rating is drawn both
        // as text and on the bar.
        case 49://ratings
        	
        	Log.d("SC", "5...here");
        	        	
            LayoutInflater mInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            
            View v = mInflater.inflate(R.layout.rating_item, null);
            v.setTag(jsonObj);
            
            AQuery aq = new AQuery(v);        	
        	try{
        		
        		// The profile image loads only if the entry has profile_url. Any other missing key
        		// throws, and the row is returned partly filled.
        		if(jsonObj.has("profile_url"))
	                aq.id(R.id.profile_img)
	                .progress((ProgressBar)null)
	                .image(jsonObj.getString("profile_url"), true, true, 200, 0, null,-1,Float.MAX_VALUE);
        		
                
        		aq.id(R.id.tv_cafe_name)
                .text("");
        		
        		aq.id(R.id.tv_rating_value)
                .text(String.format("%.2f", jsonObj.getDouble("rating")));
                            		
                aq.id(R.id.tv_displayname)
                .text(jsonObj.getString("nickname"));
        		            		
            	RatingBar mRatingBar = (RatingBar) v.findViewById(R.id.ratingBar1);
        		mRatingBar.setRating((float)jsonObj.getDouble("rating"));
                
    			TextView txt1 = (TextView) v.findViewById(R.id.tv_displayname);
    			txt1.setTag(jsonObj);
    			txt1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    	
                    	try {
                        	JSONObject jsonObj = (JSONObject) view.getTag();
                        	
                        	Intent uactivity = new Intent( context, UserProfileActivity.class);
                        	uactivity.putExtra("userid", userid);
                        	// Rating entries use the key user_id, while timeline entries use
                        	// userid.
                        	uactivity.putExtra("profile_id", jsonObj.getString("user_id"));
                            if(jsonObj.getString("user_id").equals(userid))
                            	uactivity.putExtra("edit", true);
                            else
                            	uactivity.putExtra("edit", false);
                            context.startActivity(uactivity);
                            
                    	} catch(JSONException e) {
                    		
                    	}
                    }}                 	                    
					);                                  
                
        		
        	} catch(JSONException e) {
				
			}
            
            
            return v;
			                

        }
	

		// Commands other than 49 and 50 have no row layout.
		return null;
	};	
	
    /**
     * Stores the reply's "id" as id_2 for the next page request. Modes 0 and 1 always ask to
     * continue; mode 1 through the early return.
     */
    protected boolean onPreprocess(int _cmd_id, View v, JSONObject jsonObj, boolean continue_req) {

		switch(_cmd_id) {
	    case 49:        	
	    case 50:
	    	
	    	// If "id" is missing, the mode checks are skipped and continue_req is returned
	    	// unchanged.
	    	try { id_2 = jsonObj.getInt("id"); 
	    		  
	    		// For any mode other than 0 or 1, continue_req passes through as given. Mode 2
	    		// with false returns false.
	    		if(mode==0) {
	    			if(!continue_req)
	    				continue_req = true;	
	    			
	    		}
	    		
	    		if(mode==1 && !continue_req)
	    			return true;
	    		
	    	} catch (JSONException e) {}
			
	    	break;
		}
		
		return continue_req;
	}	
	
	/**
	 * The first call, while get_profile is false, marks the profile as handled and starts the
	 * timeline from its first page with the timeline button highlighted. Later calls only show the
	 * header spinner.
	 */
	@Override
	protected void onPostAction(int _cmd_id, View v, boolean continue_req) {
        if(!get_profile) {	
        	get_profile = true;
        	// bfirst_loaded is reset so the timeline request counts as a fresh first load.
        	bfirst_loaded = false;//init fetch from server
			list_type = 50;
			last_index = -1;//starting call
			
            if(ll_but != null) {
            	ll_but.setBackgroundResource(com.bravivex.lib.R.drawable.button_bg_transparent);
            }    
                        
            ll_but = (Button) TitleView.findViewById(R.id.id_menu_timeline);
            ll_but.setBackgroundResource(R.drawable.button_bg_highlight);
            
            if(TitleView!=null)
            	TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.VISIBLE);                		         	
            
            if(!do_server_action(list_type, null, null))
                showMsg("process busy!");
            
        } else {
			
        	if(TitleView!=null)
        		TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.VISIBLE);
		}

	}	
	
}
