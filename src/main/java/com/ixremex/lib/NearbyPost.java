/*
 * Shows a scrolling list of nearby venues and posts, fetched from a server for the device's
 * current location, by overriding the hooks of the generic scroller base class. Loading waits for
 * a location: LocationChanged stores it and starts the first load, getUrl builds the request URL
 * and query string for the current list id, and InsertLayer and InsertItems turn the returned JSON
 * into views. List 31 results become single venue cards in InsertLayer, while list 20 results are
 * laid out three to a row by insertLayerList1. The flags bloading and get_profile and the values
 * last_index and list_type are shared with the base class and decide what the next request and
 * insertion do.
 */
package com.ixremex.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.bravivex.lib.GLClockDesign;
import com.bravivex.lib.MyScrollView;
import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.genericScroller;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearbyPost extends genericScroller {
	/**
	 * Title tab that is currently highlighted; the tab click handler sets it back to darkgreen
	 * before highlighting the tab that was clicked.
	 */
	private LinearLayout ll_linear = null;
	
public NearbyPost(final Context context, View rv,String func,String appid)
{
	super(context, rv, (MyScrollView) rv
			.findViewById(R.id.fragment_scroll_id),
			(LinearLayout) rv.findViewById(R.id.big_frame),func,appid);
	myScrollView.setOnScrollViewListener(new MyScrollView.OnScrollViewListener() {

			@Override
			public void onScrollChanged(MyScrollView v, int l, int t,
					int oldl, int oldt) {
				
			}
	});
	// Requests go to the main server address read from the application's database helper.
	com.bravivex.lib.DatabaseHandler app_info = BravivexApplication
			.getHelper(context.getApplicationContext());
	nearby_svr = app_info.get_main_svr();
	// Starts with command 31, the id that getUrl and InsertLayer handle as the venue-card list.
	init_cmd = 31;
}
@Override
protected boolean firstload_cond()
{
	// The first load runs only once, never while a request is in flight, and only after a location
	// exists, since both query strings need lat and lng.
	return !bfirst_loaded&&!bloading&&mCurrentLocation != null;
}
@Override
protected String getUrl(int act_id,View v) {
	String url = null;
	// Both list ids use the same endpoint and differ only in function_id; without a location,
	// querystr keeps its previous value, and any other id returns a null URL.
	switch(act_id)
	{
	case 31:
		url = nearby_svr + "cafe/sc_functions.php";
		if (mCurrentLocation != null) {
			querystr = "function_id=31&userid=" + userid + "&lat="
					+ mCurrentLocation.getLatitude()+ "&lng="
					+ mCurrentLocation.getLongitude() + "&mode=" + mode;
		}
		break;
	case 20:
		url = nearby_svr + "cafe/sc_functions.php";
		try{
		if (mCurrentLocation != null) {
			querystr = "function_id=20&userid=" + userid + "&lat="
					+ mCurrentLocation.getLatitude()+ "&lng="
					+ mCurrentLocation.getLongitude() + "&mode=" + mode;
		}
		}
		catch(NullPointerException npe)
		{
			
		}
		break;	
	}
	return url;
}
@Override
protected View InsertLayer(int layer_type,JSONObject profile) {
	View rowView = null;
	switch(layer_type)
	{
	case 31:
		try{
		//show profile
		LayoutInflater vi =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rowView = vi.inflate(R.layout.mycafe_grid4, null);
		rowView.setTag(profile);
		String  logo_link = profile.optString("url_link");
		// An empty field, or the literal text "null" that optString returns for a JSON null, falls
		// back to a default icon.
		if(logo_link.length() == 0||logo_link.equals("null"))
		{			
			logo_link = "https://www.venue-app.example/mymasjid/images/mycafe512icon.png";
		}
		ImageView im_ov = (ImageView)(rowView.findViewById(R.id.flow_control));
		// Each badge stays visible only when its field holds the exact expected string ("1" for
		// order_flow_ready); otherwise it is hidden.
		if(!profile.optString("order_flow_ready").equals("1"))
		{
			im_ov.setVisibility(View.GONE);
		}		
		ImageView im_data_source = (ImageView)(rowView.findViewById(R.id.data_source));
		if(!profile.optString("data_source").equals("bravivex"))
		{
			im_data_source.setVisibility(View.GONE);
		}
		AQuery aq = new AQuery(rowView);
		aq.id(R.id.tv_file_desc).text(profile.optString("name"));
		String locality = profile.optString("locality");
		String city = profile.optString("city");
		// Example: locality "A" and city "B" give "A, B"; a locality with no city gives an empty
		// string, so the location row is hidden below.
		String loc = "";
		if(locality.length()>0 && city.length()>0)
			loc = locality + ", " + city;
		else
		loc = city;
		if(loc.length() > 0)
			aq.id(R.id.tv_location).text(loc);
		else
			((TextView)(rowView.findViewById(R.id.tv_location))).setVisibility(View.GONE)	;

		
		if(profile.optString("venue_desc").length() == 0)
			((TextView)(rowView.findViewById(R.id.tv_desc))).setVisibility(View.GONE)	;
		else
		    aq.id(R.id.tv_desc).text(profile.optString("venue_desc"));
			
		
		profile.optInt("FOLLOW");
		aq.id(R.id.tv_following).text("");
		((TextView)rowView.findViewById(R.id.tv_following)).setVisibility(View.GONE);
		((TextView)rowView.findViewById(R.id.tv_admin)).setVisibility(View.GONE);
		profile.optInt("ADMIN");
		aq.id(R.id.tv_admin).text("");
				
							
		// Float.valueOf throws NumberFormatException on a missing or non-numeric distance, and the
		// catch below covers it.
		float found_distance = Float.valueOf(profile.optString("distance"));		
	// Joins venue_type, then "/Following" when ahli_type is SUBSCRIBE, then "/" and public_status,
	// e.g. "Cafe/Following/open".
	String mosqueType = "";
		String mosque_type = profile.optString("ahli_type");
		if(mosque_type.equals("SUBSCRIBE"))
			mosqueType = "Following";
		String venue_type = profile.optString("venue_type");
		if(mosqueType.length() > 0)
		 mosqueType = venue_type + "/" + mosqueType;
		else
			mosqueType = venue_type;
		String venue_access = profile.optString("public_status");
		mosqueType = mosqueType + "/" + venue_access;
		
				// distance from the server is in miles, shown in km
				String distance = String.format("%.2f km", (double) (found_distance * 1.609344));
			// Example: a distance of 2 becomes 2 × 1.609344 = 3.218688, shown as "3.22 km".
			aq.id(R.id.tv_distance).text(distance);

		// Each loaded logo is cropped to a circle before display; when the load fails bm is null
		// and the image view is left unchanged.
		BitmapAjaxCallback cb_ = new BitmapAjaxCallback(){
			
			@Override
			public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status)
	        {
	        	if(bm!=null)
	        	{
	        		Bitmap retbm = GLClockDesign.getCirclularBitmap(bm);
	        	    iv.setImageBitmap(retbm);
	        	}
			}
		};
		cb_.url(logo_link).animation(-1).ratio(1);
		((AQuery)(aq.id(R.id.mosque_image))).image(cb_);					

		}catch(NullPointerException | NumberFormatException npe)
		{
			
		}
	// A null view or a bad distance stops filling the card partway, but the partly filled rowView
	// is still returned.
	break;
	// List 20 builds no view here and returns null; its rows are built by insertLayerList1, which
	// InsertItems calls.
	case 20:
		
	break;
	default:
		break;
	}
	return rowView;
}
@Override
protected void InsertItems(int layer_type,View rowView,JSONArray posts,int last_pos) {
	switch(layer_type)
	{
	// List 20 uses this class's three-per-row layout, and list 31 uses the base class insertion.
	case 20:
		insertLayerList1(posts,last_pos);
		break;
	case 31:
		super.InsertItems(layer_type, rowView, posts, last_pos);
		break;
	default:
		break;
	}
}
/**
 * Each of the three slot getters inflates one grid cell and appends it to the matching
 * menu_arrange container in the row, so the inflated row layout must contain that container.
 */
@Override
protected View getFirstView(View rowView)
{
	LayoutInflater vi =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	View rv;
		rv = vi.inflate(R.layout.img_grid_1, null);
		LinearLayout ll = (LinearLayout)rowView.findViewById(R.id.menu_arrange1);
		ll.addView(rv);	
	return rv;
}
@Override
protected View getSecondView(View rowView)
{
	LayoutInflater vi =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	View rv;
	rv = vi.inflate(R.layout.img_grid_1, null);
	LinearLayout ll = (LinearLayout)rowView.findViewById(R.id.menu_arrange2);
	ll.addView(rv);	
	return rv;
}
@Override
protected View getThirdView(View rowView)
{
	LayoutInflater vi =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	View rv;
		rv = vi.inflate(R.layout.img_grid_1, null);
		LinearLayout ll = (LinearLayout)rowView.findViewById(com.bravivex.lib.R.id.menu_arrange3);
		ll.addView(rv);	
	return rv;
}
/**
 * Builds the title bar; only the nearby-cafe tab gets a click listener here, while the post tab is
 * recoloured from onPostAction.
 */
@Override
public View InsertTitle() {
	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	View rv = inflater.inflate(  R.layout.nearby, null);
	LinearLayout post = (LinearLayout)rv.findViewById(R.id.id_nearby_post);

	ll_linear = (LinearLayout) rv.findViewById(R.id.id_nearby_cafe);
	ll_linear.setOnClickListener(new View.OnClickListener(){

@Override
public void onClick(View v) {
	// Clicks are ignored while a request runs; otherwise the list is cleared, switched to id 31
	// and last_index reset to -1 so insertion starts again from the first item.
	if(!bloading)
	{
	Clear();
	list_type = 31;
	last_index = -1;
	if(ll_linear!=null)
	{
		ll_linear.setBackgroundColor(context.getResources().getColor(com.bravivex.lib.R.color.darkgreen));
	}				
	// The clicked tab becomes the highlighted one, and the previous one was set back to darkgreen
	// just above.
	ll_linear = (LinearLayout) v;
	ll_linear.setBackgroundColor(context.getResources().getColor(com.bravivex.lib.R.color.darkmidgreen));
	
	TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.VISIBLE);
	// do_server_action returning false is reported to the user as a busy message.
	if(!do_server_action(list_type, null,null))
	showMsg("process busy!");
}
}
		
	});
	return rv;
}
void insertLayerList1(final JSONArray posts,int last_pos) {
	// last_index is the highest position already placed, so a position at or below it is skipped
	// and repeated calls do not add duplicate rows.
	if(last_pos<=last_index)
		return;
	LayoutInflater vi =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	View rowView;
	
	 
	// The row layout depends on how many posts remain from last_pos: with 7 posts and last_pos 5,
	// 7 > 7 fails but 7 > 6 holds, so horiz_grid2 is used for positions 5 and 6.
	if(posts.length()>last_pos + 2)
	{
	rowView = vi.inflate(com.bravivex.lib.R.layout.horiz_grid3, null);
	}
	else if(posts.length()>last_pos + 1)
	{
	rowView = vi.inflate(R.layout.horiz_grid2, null);
	}
	else
	{
	rowView = vi.inflate(R.layout.horiz_grid1, null);
	}
try {
		Log.d("SC",posts.getJSONObject(last_pos).optString("url_link"));
		View vp1 = getFirstView(rowView);
		ImageView imv = (ImageView)vp1.findViewById(R.id.post_image);
			imv.setTag(posts.getJSONObject(last_pos));
			AQuery ai = new AQuery(vp1);
			((AQuery)(ai.id(R.id.post_image).progress(null))).image(posts.getJSONObject(last_pos).optString("url_link"), true,true,200,0,null,-1,Float.MAX_VALUE);
			// Distance is formatted as received here, with no unit conversion.
			ai.id(R.id.id_away).text(String.format("%.2fkm",posts.getJSONObject(last_pos).getDouble("distance")));
			// When menu is 1, the rating count, rating value and stars are shown; otherwise the
			// rating block is hidden.
			if(posts.getJSONObject(last_pos).getInt("menu")==1){
				ai.id(R.id.tv_total_rating).text(posts.getJSONObject(last_pos).getString("total_rating"));
				ai.id(R.id.tv_rating_value).text(String.format("%.2f",posts.getJSONObject(last_pos).getDouble("rating")));
				RatingBar rb1 = (RatingBar)vp1.findViewById(R.id.ratingBar1);
				rb1.setRating((float)posts.getJSONObject(last_pos).getDouble("rating"));
			}
			else
				vp1.findViewById(R.id.id_second_layer).setVisibility(View.GONE);
			// last_index moves forward as each slot is started; a JSONException ends filling for
			// the rest of the row, but the row is still added below.
			last_index = last_pos;
			if(last_pos+1 < posts.length())
			{				
					 View vp2 = getSecondView(rowView);
					 imv = (ImageView)vp2.findViewById(R.id.post_image);						
						imv.setTag(posts.getJSONObject(last_pos+1));
						last_index = last_pos + 1;
						ai = new AQuery(vp2);
						((AQuery)(ai.id(R.id.post_image).progress(null))).image(posts.getJSONObject(last_pos+1).optString("url_link"), true,true,200,0,null,-1,Float.MAX_VALUE);
						ai.id(R.id.id_away).text(String.format("%.2fkm",posts.getJSONObject(last_index).getDouble("distance")));
						if(posts.getJSONObject(last_index).getInt("menu")==1){
							ai.id(R.id.tv_total_rating).text(posts.getJSONObject(last_index).getString("total_rating"));
							ai.id(R.id.tv_rating_value).text(String.format("%.2f",posts.getJSONObject(last_index).getDouble("rating")));
							RatingBar rb2 = (RatingBar)vp2.findViewById(R.id.ratingBar1);
							rb2.setRating((float)posts.getJSONObject(last_index).getDouble("rating"));
						}
						else
							vp2.findViewById(R.id.id_second_layer).setVisibility(View.GONE);
			}
			if(last_pos+2 < posts.length())
			{
				 View vp3 = getThirdView(rowView);	
				 imv = (ImageView)vp3.findViewById(R.id.post_image);						
					imv.setTag(posts.getJSONObject(last_pos+2));
						ai = new AQuery(vp3);
						last_index = last_pos + 2;
						((AQuery)(ai.id(R.id.post_image).progress(null))).image(posts.getJSONObject(last_pos+2).optString("url_link"), true,true,200,0,null,-1,Float.MAX_VALUE);
						ai.id(R.id.id_away).text(String.format("%.2fkm",posts.getJSONObject(last_index).getDouble("distance")));
						if(posts.getJSONObject(last_index).getInt("menu")==1){
							ai.id(R.id.tv_total_rating).text(posts.getJSONObject(last_index).getString("total_rating"));
							ai.id(R.id.tv_rating_value).text(String.format("%.2f",posts.getJSONObject(last_index).getDouble("rating")));
							RatingBar rb3 = (RatingBar)vp3.findViewById(R.id.ratingBar1);
							rb3.setRating((float)posts.getJSONObject(last_index).getDouble("rating"));
						}
						else
							vp3.findViewById(R.id.id_second_layer).setVisibility(View.GONE);
			}
												
} catch (JSONException e1) {
					

				} 


	// In mode 2 with more than two children, the row is inserted before the last child so that
	// child stays at the bottom; otherwise the row is appended.
	if(mode==2)
	{
		if(rl.getChildCount()>2)
			rl.addView(rowView,rl.getChildCount()-1);
		else
		    rl.addView(rowView,rl.getChildCount());
	}
	else
		rl.addView(rowView,rl.getChildCount());

}
@Override
protected void onPostAction(int act_id, View v,boolean load_add)
{	
	// On the first completion (get_profile false) results are not passed to the base class: if
	// nothing has been placed yet, the cafe tab is highlighted and list 20 is requested at once;
	// otherwise the list id is reset to 0.
	if(!get_profile){
		get_profile = true;
		bfirst_loaded = false;
		if(last_index == -1)
		{
			LinearLayout post = (LinearLayout)TitleView.findViewById(R.id.id_nearby_post);
			ll_linear = post;
			if(post != null)
			{
				post.setBackgroundColor(context.getResources().getColor(com.bravivex.lib.R.color.darkgreen));
			}
			ll_linear = (LinearLayout)TitleView.findViewById(R.id.id_nearby_cafe);
			list_type = 20;
			ll_linear.setBackgroundColor(context.getResources().getColor(com.bravivex.lib.R.color.darkmidgreen));
			TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.VISIBLE);
			if(!do_server_action(list_type, null,null))
				showMsg("process busy!");
			return;
		}
		// This path resets list_type and last_index without calling super.onPostAction.
		ll_linear = (LinearLayout)TitleView.findViewById(R.id.id_nearby_post);
		list_type = 0;
		last_index = -1;
		TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.GONE);
	}
	else{
	{
		// Later completions reset last_index to -1 before the base class handles them, and
		// command_type is cleared afterwards.
		last_index = -1;
		TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.GONE);
		super.onPostAction(act_id, v, load_add);
		command_type = 0;
	}
	}
}


@Override
public
void	LocationChanged(Location newLocation)
{
	mCurrentLocation = newLocation;
	// Only the first location update restarts loading; later updates just replace
	// mCurrentLocation, which the next getUrl call reads.
	if(!location_changed_loaded)
	{
		location_changed_loaded = true;
		bfirst_loaded=false;
		data_loaded=false;
		firstLoad();
	}

}
}
