/*
 * Drives a scrolling screen for one post. Once a location is known and post_ID is set, it fetches
 * the post (command 12) into the header, then chains a comment fetch (command 13) and pages older
 * comments as the bottom is reached. getUrl builds each request's URL and query for a numeric
 * command, InsertItems and InsertLayer turn the JSON reply into views in rl, and onPreprocess
 * tracks the newest and oldest comment IDs that later requests page from. Likes, ratings, post
 * edits, searches and bulk deletion of the user's own long-press-selected comments use the same
 * command path. The shared fields mode, keyid and total_select carry state from request building
 * to reply handling, so those callbacks depend on running in that order.
 */
package com.ixremex.lib;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.text.InputType;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.bravivex.lib.GLClockDesign;
import com.bravivex.lib.MyScrollView;
import com.bravivex.lib.baseScroller;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Post detail screen on baseScroller; child 0 of rl is kept across Clear and new comments are
 * placed after it.
 */
public class PostDetail extends baseScroller {
	/**
	 * Post to show; firstload_cond refuses to load while this is 0 or negative.
	 */
	public int post_ID = 0;
	/**
	 * Highest comment_ID seen so far; 0 means none loaded, which onReachBottom uses to choose mode
	 * 0 over mode 2.
	 */
	private int comment_ID = 0;
	/**
	 * Lowest comment_ID seen so far, sent as the paging cursor when mode is 2; 0 means unset.
	 */
	private int f_comment_ID = 0;
	/**
	 * Set once the post reply has chained the first comment request, so later command-12 replies
	 * do not start it again.
	 */
	protected boolean get_profile = false;
	/**
	 * Base URL for every request; the constructor replaces this default with its server argument.
	 */
	protected String nearby_svr="https://www.server.example/";
	/**
	 * Count of the user's own comments marked selected=1; long-press changes it and command 21
	 * sends it as count.
	 */
	public int total_select = 0;
	/**
	 * Path segment placed between nearby_svr and sc_functions.php.
	 */
	private  String site="apps";
	/**
	 * Appended to search queries (commands 62-65) as given, without URL encoding.
	 */
	public String country_code="";
	public BravivexClass softnetclass;
	
	public PostDetail(Context c, View rootView, String name, String server)
	{
		// The scroll view and big_frame layout are looked up in rootView, so its layout must
		// contain both IDs.
		super(c, rootView, (MyScrollView) rootView.findViewById(R.id.fragment_scroll_id), 
					(LinearLayout) rootView.findViewById(R.id.big_frame), name, "id", true , true, true );
		
		softnetclass = new BravivexClass(c, false, this);
		softnetclass.ignore_detail = true;
		// 12 is the post-detail command, which getUrl builds from the current location.
		init_cmd = 12; 
		top_scroll = false;
		hide_title = false;
		nearby_svr=server;
			
	}
	
	protected void hideSoftKeyboard(EditText editText) {
		  // TYPE_NULL is set before hiding so the field no longer brings up a soft keyboard when
		  // tapped again.
		  editText.setInputType(InputType.TYPE_NULL);
		  ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
		 }
	
	@Override
	public void Clear()
	{
		if(rl != null)
			try {
				// Removes every child from index 1 on, keeping child 0; with 5 children, index 1
				// is removed four times.
				while (rl.getChildCount() > 1) {
					rl.removeViewAt(1);
				}

	        }  catch (NullPointerException e) {
	        }
		onClear();
		// The next comment request is then built as a mode 0 fetch.
		mode = 0;
		BottomView = null;
	}
	
	@Override
	protected boolean firstload_cond() {
		// The location check matters because getUrl case 12 dereferences mCurrentLocation.
		return ((!bfirst_loaded) && (!bloading) && (post_ID > 0) && (mCurrentLocation != null));
	}
	
	@Override
	public View InsertTitle()
	{
		View title = null;
		
		
		LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		title =	vi.inflate(R.layout.news_layout, null);
	    // Reuses news_layout for the header but hides its profile menu, second layer, venue and
	    // event sections.
	    title.findViewById(R.id.profile_menu).setVisibility(View.GONE);
	    title.findViewById(R.id.id_second_layer).setVisibility(View.GONE);
	    title.findViewById(R.id.profile_venue).setVisibility(View.GONE);
	    title.findViewById(R.id.profile_event).setVisibility(View.GONE);
		
		return title;		
	}
	
	
	@Override
	protected String getUrl(int list_type, View view)
    {
		String url = null;
		// Each case sets url and usually the shared querystr; a null return means no request, as
		// when a row has no tag or the location is unknown.
		switch(list_type) {
		case 101:
		{
			JSONObject jsonObj = (JSONObject) view.getTag();
			if(jsonObj==null)
			{
				Log.d("SC", "jsonObj=null");
				return url;
			}
			url = nearby_svr + site + "/sc_functions.php";
    		querystr = "function_id=" + String.valueOf(101) + "&userid=" + userid + "&post_id=" + jsonObj.optString("post_ID");
    		
			break;
		}
		case 1:
		{
			JSONObject jsonObj = (JSONObject) view.getTag();
			if(jsonObj==null)
			{
				return url;
			}
			url = nearby_svr + site + "/sc_functions.php";
    		querystr = "function_id=" + String.valueOf(1) + "&userid=" + userid + "&post_id=" + jsonObj.optString("post_ID");
    		// Sends the opposite of the tag's islike: an unliked row sends like=1. InsertItems
    		// case 1 writes the server's islike back into the tag, so the next tap sends like=0.
    		if(!jsonObj.optBoolean("islike"))
    			querystr += "&like=1";
    		else
    			querystr += "&like=0";
			break;
		}
		case 15:
			// Only mode 1 and keyid are set here, which InsertItems case 15 uses to replace a row
			// with the same comment_ID; querystr is left unchanged.
			mode = 1;
			keyid = "comment_ID";
			url = nearby_svr + site + "/sc_functions.php";
			break;
		case 21:
		{
			url = nearby_svr + site + "/sc_functions.php";
    		querystr = "function_id=" + String.valueOf(21) + "&count=" + String.valueOf(total_select);

    		// Adds one numbered parameter per selected row; two selected comments 7 and 9 give
    		// &count=2&0=7&1=9, since k counts only selected rows, not all children.
    		int k=0;
			for(int i = 0; i < rl.getChildCount(); i++)
			{
				JSONObject obj = (JSONObject) rl.getChildAt(i).getTag();
				if(obj==null)
					continue;
				
				try {
					if(obj.has("selected"))
						if(obj.getInt("selected") == 1)
						{
							querystr += "&" + String.valueOf(k) + "=" + obj.getString("comment_ID");
							k++;
						}
				} catch (JSONException e) {
					continue;
				}
			}
			break;
		}
		case 62:
		case 63:
		case 64:
		case 65:
    	{
    		// Search needs a location; without one no URL is returned.
    		if(mCurrentLocation == null)
    			return url;
    		url = nearby_svr + site + "/sc_functions.php";
    		// searchtxt is URL-encoded because it is free text.
    		try {
    		querystr = "function_id=" + String.valueOf(list_type) + "&userid=" + userid + 
    						"&txt=" + URLEncoder.encode(String.valueOf(softnetclass.searchtxt), "UTF-8") + "&mode=" + String.valueOf(0) + 
    						"&id=" + String.valueOf(0) + 
    						"&lat=" + String.valueOf(mCurrentLocation.getLatitude()) + 
    						 "&lng=" + String.valueOf(mCurrentLocation.getLongitude());
        	querystr += "&country_code=" + country_code;
    		} catch (UnsupportedEncodingException e) {
    		}
    		
    		break;
    	}
		
		case 9:
		{
			JSONObject jsonObj = (JSONObject) view.getTag();
			
			if(jsonObj==null)
			{
				Log.d("SC", "jsonObj=null");
				return url;
			}
			
			try {
				url = nearby_svr + site + "/sc_functions.php";
				querystr = "function_id=" + String.valueOf(9) + "&userid=" + userid + "&post_id=" + jsonObj.optString("post_ID");
				// Title and content are free text and so URL-encoded; post_ID and target_id are
				// sent as stored.
				querystr += "&post_title=" + URLEncoder.encode(jsonObj.optString("post_title"),"UTF-8");
				querystr += "&post_content=" + URLEncoder.encode(jsonObj.optString("post_content"),"UTF-8");
				querystr += "&target_id=" + jsonObj.optString("target_id");
			} catch (UnsupportedEncodingException e) {
			}

			break;
		}
		case 10:
		{
			JSONObject jsonObj = (JSONObject) view.getTag();
			if(jsonObj==null)
			{
				Log.d("SC", "jsonObj=null");
				return url;
			}
			url = nearby_svr + site + "/sc_functions.php";
    		// Sends the set_rating held in the row tag; InsertItems case 10 stores the server's
    		// resulting averages back into that same tag.
    		querystr = "function_id=" + String.valueOf(10) + "&userid=" + userid + "&menuid=" + jsonObj.optString("menuid") + "&set_rating=" + jsonObj.optString("set_rating");
    		
			break;
		}
		case 13:
			url = nearby_svr + "actif_functions.php";
			// when appending older comments, continue from the oldest loaded one
			if(mode == 2)
				querystr = "id="+String.valueOf(13)+"&userid="+userid+"&post_ID="+String.valueOf(post_ID)+"&mode="+String.valueOf(mode)+"&comment_ID="+String.valueOf(f_comment_ID);
			else
				querystr = "id="+String.valueOf(13)+"&userid="+userid+"&post_ID="+String.valueOf(post_ID)+"&mode="+String.valueOf(mode)+"&comment_ID="+String.valueOf(comment_ID);
			// keyid becomes comment_ID for this request; onPostAction sets it back to id
			// afterwards.
			keyid = "comment_ID";
			break;
		case 12:
			keyid = "id";
			url = nearby_svr + "actif_functions.php";
			// mCurrentLocation is used without a check here; firstload_cond only allows the first
			// load when it is non-null.
			querystr = "id="+String.valueOf(12)+"&userid="+userid+"&post_ID="+String.valueOf(post_ID)+"&lat="+String.valueOf(mCurrentLocation.getLatitude())+"&lng="+String.valueOf(mCurrentLocation.getLongitude());
			break;
		}
		return url;
    }
	
	@Override
	protected void InsertItems(int list_type, View view, JSONArray jArray, int i)
	{
		Log.d("SC", "over---here:"+String.valueOf(list_type));
		switch(list_type) {
		case 1:
		{
			try {
				AQuery aQuery = new AQuery(view);
				// Both the like count and the like state come from reply row i, not from the local
				// toggle.
				aQuery.id(R.id.count_like).text(jArray.getJSONObject(i).optString("likes") + " likes");
				
				Button btn_like = (Button) view.findViewById(R.id.id_like);
				if(jArray.getJSONObject(i).getBoolean("islike"))
				{
					((JSONObject)view.getTag()).put("islike", true);
					btn_like.setBackgroundResource(R.drawable.button_bg_highlight);
				}
				else
				{
					((JSONObject)view.getTag()).put("islike", false);
					
					btn_like.setBackgroundResource(com.bravivex.lib.R.drawable.button_bg_transparent);
				}
					 
			} catch (JSONException e) {
			}
			

			break;
		}
		case 12:
		{
			// The post reply fills TitleView rather than adding a row.
			View hd = TitleView;
			int length = 900;
		    try {
		    	Log.d("SC", "over---here..1:"+String.valueOf(i));
				softnetclass.update_header(hd, jArray.getJSONObject(i), length);
				
				
			} catch (JSONException e) {
			}
		    break;
		}
		case 10:
		{
			AQuery aQuery = new AQuery(view);
			JSONObject jsonObj = null;
			jsonObj = (JSONObject) view.getTag();
			try {
				// Copies the server's own rating, average and count into the tag; the average
				// shows with two decimals, so 3.456 shows as 3.46.
				jsonObj.put("myrating", jArray.getJSONObject(i).getDouble("myrating"));
				jsonObj.put("rating", jArray.getJSONObject(i).getDouble("rating"));
				jsonObj.put("total_rating", jArray.getJSONObject(i).getInt("total_rating"));
			
				aQuery.id(R.id.tv_total_rating).text(jsonObj.getString("total_rating"));
				aQuery.id(R.id.tv_rating_value).text(String.format("%.2f", jsonObj.getDouble("rating")));
				RatingBar slide_ratingbar = (RatingBar) view.findViewById(R.id.ratingBar1);
				slide_ratingbar.setRating((float) jsonObj.getDouble("rating"));
			} catch (JSONException e) {
			}
			
			break;
		}
		case 9:
		{
			try {
				String post_title = jArray.getJSONObject(i).getString("post_title");
				AQuery aQuery = new AQuery(view);
				aQuery.id(R.id.caption_id).text(post_title);
				// The content box shows only for non-empty post_content.
				if(jArray.getJSONObject(i).getString("post_content").length()>0)
				{
					view.findViewById(R.id.content_id).setVisibility(View.VISIBLE);
					aQuery.id(R.id.content_txt).text(jArray.getJSONObject(i).getString("post_content"));
				}
				else
				{
					view.findViewById(R.id.content_id).setVisibility(View.GONE);
						
				}
				// target_id "2" shows a target profile with a circular avatar, name and @login;
				// any other value hides it.
				if(jArray.getJSONObject(i).optString("target_id").equals("2"))
				{
					view.findViewById(R.id.target_profile).setVisibility(View.VISIBLE);

					BitmapAjaxCallback cb2 = new BitmapAjaxCallback() {

						@Override
						public void callback(String url, ImageView iv,
								Bitmap bm, AjaxStatus status) {
							if(bm != null)
								iv.setImageBitmap(GLClockDesign.getCirclularBitmap(bm));
						}
						
					};
					
					
					cb2.url(jArray.getJSONObject(i).getString("target_url")).animation(-1).ratio(1);
					aQuery.id(R.id.target_profile_img).image(cb2);
					
					aQuery.id(R.id.target_profile_name).text(jArray.getJSONObject(i).getString("target_nickname"));
					aQuery.id(R.id.target_user_login).text("@" + jArray.getJSONObject(i).getString("target_user_login"));
					
				}
				else
					view.findViewById(R.id.target_profile).setVisibility(View.GONE);
				// Mirrors the reply into the tag, which getUrl case 9 reads when the post is
				// edited and sent back. A missing target field throws and skips the remaining
				// puts.
				JSONObject tag = (JSONObject)view.getTag();
				tag.put("post_content", jArray.getJSONObject(i).getString("post_content"));
				tag.put("post_title", jArray.getJSONObject(i).getString("post_title"));
				tag.put("target_id", jArray.getJSONObject(i).getString("target_id"));
				tag.put("target_nickname", jArray.getJSONObject(i).getString("target_nickname"));
				tag.put("target_url", jArray.getJSONObject(i).getString("target_url"));
				tag.put("target_user_login", jArray.getJSONObject(i).getString("target_user_login"));

			} catch (JSONException e) {
			}
			
			break;
		}
		case 13:
			super.InsertItems(list_type, view, jArray, i);

    		break;
    		
		case 15:
			try {
				Log.d("SC", "over---here:"+String.valueOf(list_type) + " mode = " + String.valueOf(mode) + " keyid=" + keyid + " index=" + String.valueOf(i));
				// The mode set by onReachBottom or getUrl picks the position: mode 2 puts older
				// comments just before the last child, mode 1 puts the new comment right after
				// child 0, and any other mode appends at the end.
				final View layer = InsertLayer(list_type, jArray.getJSONObject(i));
				if(layer != null)
				{
					if (mode == 2){
						// With 2 or fewer children, an older comment is dropped rather than
						// inserted.
						if(rl.getChildCount() > 2)
							rl.addView(layer, rl.getChildCount() - 1);
					} else if (mode == 1) {
						Log.d("SC", "over---here..1:"+String.valueOf(list_type) + " mode = " + String.valueOf(mode) + " keyid=" + keyid + " index=" + String.valueOf(i));
						// replace an existing entry with the same key before inserting on top
						for(int d = 0; d < rl.getChildCount(); d++)
						{
							JSONObject obj = (JSONObject) rl.getChildAt(d).getTag();
							Log.d("SC", "over---here4:"+String.valueOf(list_type) + " mode = " + String.valueOf(mode) + " keyid=" + keyid + " index=" + String.valueOf(i));
							if(obj != null)
								if(obj.has(keyid))
									if(jArray.getJSONObject(i).has(keyid))
										if((obj.getInt(keyid) == jArray.getJSONObject(i).getInt(keyid)))
										{
											if(obj.optInt("selected") == 1)
												total_select--;
											rl.removeViewAt(d);
											break;
										}
						}
						Log.d("SC", "over---here..3:"+String.valueOf(list_type) + " mode = " + String.valueOf(mode) + " keyid=" + keyid + " index=" + String.valueOf(i));
						rl.addView(layer, 1);
					}
					else
						rl.addView(layer, rl.getChildCount());
					
					// bot_scroll is cleared while focusing and scrolling to the new row, then set
					// again.
					bot_scroll = false;
					if (myScrollView != null) {
						layer.requestFocus();
						Rect bounds = new Rect();
								myScrollView.getHitRect(bounds);
						// getLocalVisibleRect overwrites bounds and returns false only when no
						// part of the layer is on screen; only then is a smooth scroll posted to
						// run after layout.
						if (!layer.getLocalVisibleRect(bounds)) {
							myScrollView.post(new Runnable() {
								
								@Override
								public void run() {
									myScrollView.smoothScrollTo(0, layer.getTop());
								}
							});
						}
					}
					bot_scroll = true;
					
				}
				else 
				{
					Log.d("SC", "layer = null");
				}
			} catch (JSONException e) {
			}
			break;
		}
	}
	
	
	@Override
	public  void LocationChanged(Location location)
	{
		mCurrentLocation = location;
		
    	// Every update is stored, but only the first one resets the load flags and calls
    	// firstLoad.
    	if(!location_changed_loaded)
	    {
	    	location_changed_loaded = true;
	    	bfirst_loaded = false;
			data_loaded = false;
			
			firstLoad();
	    }
	}
	
	/**
	 * Scrolls to just below the header only when no part of it is visible, with bot_scroll cleared
	 * meanwhile.
	 */
	public void doscroll()
	{
		bot_scroll = false;
		if (myScrollView != null) {
			TitleView.requestFocus();
			Rect bounds = new Rect();
					myScrollView.getHitRect(bounds);
			if (!TitleView.getLocalVisibleRect(bounds)) {
				myScrollView.post(new Runnable() {
					
					@Override
					public void run() {
						myScrollView.smoothScrollTo(0, TitleView.getBottom());
					}
				});
			}
		}
		bot_scroll = true;
	}
	
	@Override
	protected boolean onPreprocess(int list_type, View view, JSONObject jsonObj, boolean break_loop)
	{
		try{
			// For comment replies, tracks the highest and lowest comment_ID; IDs 40, 37, 52 leave
			// comment_ID 52 and f_comment_ID 37, with 0 in f_comment_ID counting as unset.
			if(((list_type == 13) || (list_type == 15)) && jsonObj.has("comment_ID"))
			{
				// track the newest and oldest loaded comment ids
				if(comment_ID < jsonObj.getInt("comment_ID"))
					comment_ID = jsonObj.getInt("comment_ID");
		
				if(f_comment_ID == 0)
					f_comment_ID = jsonObj.getInt("comment_ID");
		
				if(f_comment_ID > jsonObj.getInt("comment_ID"))
					f_comment_ID = jsonObj.getInt("comment_ID");
				
				// In modes 0 and 1 break_loop is forced true; mode 2 returns it as passed in.
				if((mode == 0) && (!break_loop))
					break_loop = true;
				
				if((mode == 1) && (!break_loop))
					break_loop = true;
				
			}
		
		}
		catch(JSONException e) {
			
		}
		
		return break_loop;
	}
	


	@Override
	protected View InsertLayer(int list_type, JSONObject jObj) {
		String unit= " seconds";
		double lapse;
		View v = null;
		
		 switch(list_type) {
         case 13:
         case 15:
         {
        	 try {
			
				// lapse is in seconds and is scaled by ceiling division to m, then h, then d: 4000
				// becomes 67 minutes, then 2h, while 45 stays 45 seconds.
				lapse=Double.valueOf(jObj.getString("lapse"));
		    	
		    	if(lapse>60)
		    	{
		    		lapse=Math.ceil(lapse/60);
		    		unit="m";
		    		if(lapse>60)
		    		{
		    			lapse=Math.ceil(lapse/60);
		    			unit="h";
		    			if(lapse>24)
		    			{
		    				lapse=Math.ceil(lapse/24);
		    	    		unit="d";
		    			}
		    		}
		    	}

		    	 LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    	v = vi.inflate(R.layout.news_items, null);
		    	// The comment JSON becomes the row tag, so selection flags written later live in
		    	// the same object that getUrl case 21 and onPostAction scan.
		    	v.setTag(jObj);
		    	AQuery aQuery = new AQuery(v);
				
		    	v.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
		    	    public boolean onLongClick(View view) {
		    	        // toggle selection of the user's own comment
		    	    	JSONObject jsonObj =  (JSONObject)view.getTag();
		                LinearLayout layout = (LinearLayout) view.findViewById(R.id.layoutday);


		    			try {
							// Only the user's own comments toggle, and a missing selected key
							// counts as 0. Each toggle moves total_select by one, paints layoutday
							// gray or white, and shows count_comment in the header while any are
							// selected.
							if(jsonObj.getString("user_id").equals(userid))
							{
								Log.d("SC", "1");
								if(!jsonObj.has("selected"))
								{
									Log.d("SC", "2");
									jsonObj.put("selected", 0);
								}
								
								if(jsonObj.getInt("selected") == 0)
								{
									Log.d("SC", "3");
									jsonObj.put("selected", 1);
									total_select++;
									layout.setBackgroundColor(Color.GRAY);
								}
								else
								{
									Log.d("SC", "4");
									jsonObj.put("selected", 0);
									total_select--;
									layout.setBackgroundColor(Color.WHITE);
								}

								if(total_select > 0)
								{
									TitleView.findViewById(R.id.count_comment).setVisibility(View.VISIBLE);
									
								}
								else
									TitleView.findViewById(R.id.count_comment).setVisibility(View.GONE);
								

							}
						} catch (JSONException e) {
						}
		    			
		    	        // Returning false leaves the long click unconsumed.
		    	        return false;
		    	    }
		    	});
			    
				// The scaled value is floored for display.
				aQuery.id(R.id.lapse_id).text(String.valueOf((int) Math.floor(lapse))+unit);
				
	            BitmapAjaxCallback cb1 = new BitmapAjaxCallback() {

					@Override
					public void callback(String url, ImageView iv,
							Bitmap bm, AjaxStatus status) {
						if(bm != null)
							iv.setImageBitmap(GLClockDesign.getCirclularBitmap(bm));
					}
					
				};

				cb1.url(jObj.getString("profile_url")).animation(-1).ratio(1);
				aQuery.id(R.id.profile_img).image(cb1);
				
				
				aQuery.id(R.id.tv_news).text(jObj.getString("comment_content"));
				String news = jObj.getString("comment_content");
				SpannableString spannableString = new SpannableString(news);
				// set_span_string is called with the index it last returned until it returns 0;
				// the styled text then replaces the plain text set above.
				int start_indx = 0;
		        while (true)
		        {
		           start_indx = softnetclass.set_span_string(news, spannableString, start_indx);
		           if(start_indx == 0)
		        	   break;

		        }
				
				((TextView) v.findViewById(R.id.tv_news)).setText(spannableString);
				
				aQuery.id(R.id.tv_displayname).text(jObj.getString("nickname"));
				
				TextView tv_displayname = (TextView) v.findViewById(R.id.tv_displayname);
				tv_displayname.setTag(jObj);
				// Clicking the name opens UserProfileActivity for the comment's author, with edit
				// true only when that author is the current user.
				tv_displayname.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						JSONObject jsonObj = (JSONObject) v.getTag();
						
						Intent intent = new Intent(context, UserProfileActivity.class);
						try {
							intent.putExtra("userid", userid);
							intent.putExtra("profile_id", jsonObj.getString("user_id"));
							if(jsonObj.getString("user_id").equals(userid))
								intent.putExtra("edit", true);
							else
								intent.putExtra("edit", false);
							
						} catch (JSONException e) {
							Log.d("SC",  e.getMessage());
							
						}
						// The activity starts even if reading user_id failed, carrying only the
						// extras put before the failure.
						context.startActivity(intent);
					}
				});
				
		    } catch (JSONException e) {
			} 

         }
		    
         }
		
		// Returns null for types other than 13 and 15, or when reading lapse fails before
		// inflation; a later failure returns the partly filled row.
		return v;
		
	 }
	
	
	  
    
	  @Override
	  protected void onReachBottom(int list_type)
	  {
			switch(list_type) {
			case 13:
			{
				// For comments, reaching the bottom only picks the next mode: 0 while no comment
				// is loaded, else 2 to page older than f_comment_ID; the superclass handling is
				// skipped for this type.
				if(comment_ID == 0)
					mode = 0;
				else
					mode = 2;
				return;
			}
			}
		  		super.onReachBottom(list_type);
	  }
	  
	  @Override
      protected void onPreAction(int list_type, View view, JSONArray jArray)
      {
      	switch(list_type) {
      	case 62:
    	{
    		// Search results go to softnetclass, and onPostAction case 62 sends message 62 only
    		// once they are set.
    		softnetclass.jarray = jArray;
    		
    		break;
    	}

      	}
      	
      	return;
      }
	  
	  
	  
	  @Override
      protected void onPostAction(int list_type, View view, boolean load_data)
      {
      	switch(list_type) {
      	case 12:
      	{
      		// After the post loads, switches list_type to comments and requests them once; a false
      		// result from do_server_action shows a busy message.
      		if(!get_profile)
      		{
      			this.list_type = 13;
      			get_profile = true;
  				bfirst_loaded = false;
  				if(!do_server_action(this.list_type, null, null))
				{
					showMsg("process busy!");
				}
      		}
      				
      		break;
      	}
      	case 62:
    	{
    		if(softnetclass.jarray != null)
    		{
    			send_message(62, view, null);
    		}
    		break;
    	}
		case 21:
		{
			// Each pass removes at most one selected row and then restarts the scan, because
			// removing a child shifts the indexes of the ones after it. If a pass finds no row
			// tagged selected=1, total_select is reset so the loop ends.
			while(total_select > 0)
			{
				int before = total_select;
				for(int d = 0; d < rl.getChildCount(); d++)
				{
					JSONObject obj = (JSONObject) rl.getChildAt(d).getTag();
					if(obj != null)
						try {
							if(obj.has("selected"))
								if (obj.getInt("selected") == 1)
								{
									Log.d("SC", "over---here4:"+String.valueOf(list_type) + " comment_ID = " + obj.getString("comment_ID") + " keyid=" + keyid );
									rl.removeViewAt(d);
									total_select--;
									break;
								}
						} catch (JSONException e) {
							continue;
						}
				}
				if(total_select == before)
					total_select = 0;
			}
			
			(TitleView.findViewById(R.id.count_comment)).setBackgroundResource(com.bravivex.lib.R.drawable.button_bg_transparent);
			TitleView.findViewById(R.id.count_comment).setVisibility(View.GONE);
			
			break;
		}
		case 101:
		{
			showMsg("Saved!");
			break;
		}
      	}
      	
      	super.onPostAction(list_type, view, load_data);
      	// keyid goes back to id after every action, undoing the comment_ID that cases 13 and 15
      	// set while building their requests.
      	keyid = "id";
      	return;
      }

}
