/*
 * Shows one event inside the inherited scrolling list: a header view filled from the event record
 * and, below it, a timeline of posts, where each row is built from one JSON object. The
 * constructor makes request 27, the header request, the initial command. getUrl turns each
 * numbered command into the sc_functions.php address and fills the inherited querystr. Replies
 * pass through the genericScroller overrides onPreprocess, InsertItems, InsertLayer and
 * onPostAction. When request 27 finishes, onPostAction starts the first timeline request (5).
 * Buttons keep their JSONObject or their row view in the view tag, and click handlers read it back
 * to build requests or start other activities.
 */
package com.ixremex.lib;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.bravivex.lib.MyScrollView;
import com.bravivex.lib.genericScroller;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventProfile extends genericScroller {  
	   
	/**
	 * Id of the event shown in the header. firstload_cond holds back the first load while it is
	 * null, and getUrl sends it with types 27, 5 and 7.
	 */
	public String eventid=null;
	/**
	 * Sent as country_code, and only with the header request (type 27).
	 */
	public String countrycode="MY";
	/**
	 * The header tab button that is currently highlighted. Whoever switches tabs resets this
	 * button's background before highlighting the new one.
	 */
	private Button ll_but=null;
	private View lview=null;
	/**
	 * Command passed to do_server_action by the like button in timeline rows, where it is set to
	 * 1.
	 */
	private int command_id=0;
	/**
	 * Helper created with this page; InsertItems case 1 passes like replies to its setLike.
	 */
	public BravivexClass softnetclass;
		
	/**
	 * Path segment placed between nearby_svr and /sc_functions.php in every URL that getUrl
	 * builds.
	 */
	public 	String site="apps";
	
	private String tag="eventProfile";
	
	public EventProfile(Context mainContext, View view, String nearby_svr, String userid){
		// call constructor to initialize param
		super(mainContext,view,(MyScrollView) view.findViewById(R.id.fragment_scroll_id),(LinearLayout) view.findViewById(R.id.big_frame), 
				nearby_svr, userid);
		// Sets the inherited init_cmd to 27, the header request that getUrl case 27 builds and
		// InsertItems case 27 draws.
		init_cmd=27;
		softnetclass = new BravivexClass(mainContext, false, this);
	}
		
	// Condition during loading of location 
	protected boolean firstload_cond() {
		// The first load waits until nothing is loaded yet, no request is running, an event id is
		// set and a location is known, because getUrl case 27 reads both eventid and
		// mCurrentLocation.
		return !bfirst_loaded && !bloading && eventid!=null && mCurrentLocation != null;
	}
	
	/**
	 * Every fix replaces mCurrentLocation, which later query strings read for lat and lng. Only
	 * the first call, guarded by location_changed_loaded, clears the loaded flags and reruns
	 * firstLoad, so later moves do not reload the page.
	 */
	public void LocationChanged(Location mCurrentLocation){
		this.mCurrentLocation=mCurrentLocation;
		if (!location_changed_loaded){
			location_changed_loaded=true;
			bfirst_loaded=false;
			data_loaded=false;
			
			firstLoad();
		}
	}
	
	/**
	 * Asks the server to refresh the event named by the view's JSONObject tag (request 17, sent as
	 * function 33). On reply, InsertItems 17 redraws the header through case 27. A false return
	 * from do_server_action is shown as busy.
	 */
	public void update_event(View view){
		// load event	
		if (!do_server_action(17,view,null)){
			showMsg("process busy!");
		}else{
			showMsg("Wait...");
		}
	}
	/**
	 * Same as update_event, but keyed by the tag's venueid (request 18, sent as function 34).
	 */
	public void update_event_by_venue(View view){
		// load event	
		if (!do_server_action(18,view,null)){
			showMsg("process busy!");
		}else{
			showMsg("Wait...");
		}
	}
	
	public View InsertTitle(){
		LayoutInflater stream = (LayoutInflater) context.getSystemService(
	             Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent view; the caller decides where the header is attached.
		return stream.inflate(R.layout.event_item_layout, null);
	}
	
	// Build the request url and query string for the given action
	protected String getUrl(int type,View v){
		// Returns the URL and, as a side effect, writes the parameters into the inherited
		// querystr. Command numbers map to server function ids: 17→33, 18→34, 27→27, 1→1, 2→8,
		// 3→9, 4→10, 5→28, 7→29, 6→30. Any other type returns null.
		String url=null;
		JSONObject jsonObj;
		switch (type){
		case 17:
			// Types 17 and 18 cast the tag without a null check, so the caller must pass a view
			// tagged with the event's JSONObject.
			jsonObj = (JSONObject) v.getTag();
			url = nearby_svr+site+"/sc_functions.php";
			querystr = "function_id="+String.valueOf(33)+"&userid="+userid+
					"&eventid="+jsonObj.optString("eventid");
			querystr += "&post_ID="+jsonObj.optString("post_ID");
			// Coordinates come from the latest LocationChanged fix and are appended as plain
			// decimal strings.
			querystr += "&lat="+String.valueOf(mCurrentLocation.getLatitude());;
			querystr += "&lng="+String.valueOf(mCurrentLocation.getLongitude());;
			break;
		case 18:
			jsonObj = (JSONObject) v.getTag();
			url = nearby_svr+site+"/sc_functions.php";
			querystr = "function_id="+String.valueOf(34)+"&userid="+userid+
					"&venueid="+jsonObj.optString("venueid");
			querystr += "&post_ID="+jsonObj.optString("post_ID");
			querystr += "&lat="+String.valueOf(mCurrentLocation.getLatitude());;
			querystr += "&lng="+String.valueOf(mCurrentLocation.getLongitude());;
			break;
		case 27:
			url = nearby_svr+site+"/sc_functions.php";
			// The header request reuses its own command number, 27, as the function_id.
			querystr = "function_id="+String.valueOf(type)+"&userid="+userid+
					"&eventid=";
			querystr += eventid;
			querystr += "&lat="+String.valueOf(mCurrentLocation.getLatitude());;
			querystr += "&lng="+String.valueOf(mCurrentLocation.getLongitude());;
			querystr += "&country_code="+countrycode;
			break;
		case 1:
			jsonObj = (JSONObject) v.getTag();
			if (jsonObj == null){
				Log.d(tag,"jsonObj=null");
				return null;
			}
			url = nearby_svr+site+"/sc_functions.php";
			querystr = "function_id="+String.valueOf(1)+"&userid="+userid+"&post_id="+jsonObj.optString("post_ID");
			// Asks for the opposite of the current state: a liked post sends like=0.
			querystr += "&like="+(jsonObj.optBoolean("islike") ? "0" : "1");
			break;
		case 2:
			jsonObj = (JSONObject) v.getTag();
			// Types 1, 2, 3, 4 and 6 return null when the view has no JSONObject tag, and no request
			// URL is built.
			if (jsonObj == null){
				Log.d(tag,"jsonObj=null");
				return null;
			}
			url = nearby_svr+site+"/sc_functions.php";
			querystr = "function_id="+String.valueOf(8)+"&userid="+userid+"&post_id="+jsonObj.optString("post_ID");
			break;
		case 3:
			jsonObj = (JSONObject) v.getTag();
			if (jsonObj == null){
				Log.d(tag,"jsonObj=null");
				return null;
			}
			try {
				url = nearby_svr+site+"/sc_functions.php";
				querystr = "function_id="+String.valueOf(9)+"&userid="+userid+"&post_id="+jsonObj.optString("post_ID");
				// Title and content are free text, so they are URL-encoded as UTF-8; ids and
				// userid are appended as they are.
				String s1=URLEncoder.encode(jsonObj.optString("post_title"), "UTF-8");			   
				querystr +="&post_title="+s1;
				String s2=URLEncoder.encode(jsonObj.optString("post_content"), "UTF-8");			   
				querystr +="&post_content="+s2;
			} catch (UnsupportedEncodingException e) {
			}
			break;
		case 4:
			jsonObj = (JSONObject) v.getTag();
			if (jsonObj == null){
				Log.d(tag,"jsonObj=null");
				return null;
			}
			url = nearby_svr+site+"/sc_functions.php";
			// Sends the rating held in the tag's set_rating field for the tagged event.
			querystr = "function_id="+String.valueOf(10)+"&userid="+userid+"&eventid="+jsonObj.optString("eventid")+
					"&set_rating="+jsonObj.optString("set_rating");
			break;
		case 5:
			url = nearby_svr+site+"/sc_functions.php";
			querystr = "function_id="+String.valueOf(28)+"&userid="+userid+
					"&eventid=";
			querystr += eventid;
			// mode and id_2 are the paging state: onPreprocess copies each reply's id into id_2,
			// and mode 0 marks the first load.
			querystr += "&mode="+String.valueOf(mode)+"&id="+String.valueOf(id_2);
			querystr += "&lat="+String.valueOf(mCurrentLocation.getLatitude());;
			querystr += "&lng="+String.valueOf(mCurrentLocation.getLongitude());;
			break;
		case 7:
			url = nearby_svr+site+"/sc_functions.php";
			// Same parameters as type 5, sent with function 29.
			querystr = "function_id="+String.valueOf(29)+"&userid="+userid+
					"&eventid="+eventid;
			querystr += "&mode="+String.valueOf(mode)+"&id="+String.valueOf(id_2);
			querystr += "&lat="+String.valueOf(mCurrentLocation.getLatitude());;
			querystr += "&lng="+String.valueOf(mCurrentLocation.getLongitude());;
			break;
		case 6:
			jsonObj = (JSONObject) v.getTag();
			if (jsonObj == null){
				return null;
			}
			url = nearby_svr+site+"/sc_functions.php";
			// The menuid value travels under the eventid parameter name.
			querystr = "function_id="+String.valueOf(30)+"&userid="+userid+
					"&eventid="+jsonObj.optString("menuid");
			try {
				String s1=URLEncoder.encode(jsonObj.optString("menu_name_temp"), "UTF-8");			   
				querystr +="&menu_name="+s1;
				String s2=URLEncoder.encode(jsonObj.optString("menu_desc_temp"), "UTF-8");			   
				querystr +="&menu_desc="+s2;
				String s3=URLEncoder.encode(jsonObj.optString("sub_category_temp"), "UTF-8");			   
				querystr +="&sub_category="+s3;
				// menu_type and price_unit are appended without encoding, unlike the three text
				// fields above.
				querystr += "&menu_type="+jsonObj.optString("menu_type_temp");
				querystr += "&price_unit="+jsonObj.optString("price_unit_temp");
			} catch (UnsupportedEncodingException e) {
			}
			break;
		}
		return url;
	}
	
	String translate_event_date(String start_date,String end_date){
		// Turns a start and end given as yyyy-MM-dd HH:mm:ss into one readable range. For example,
		// 2017-09-01 18:30:00 to 2017-09-01 20:00:00 in English gives "Friday, 1 September 06:30pm
		// - 08:00pm 2017". A different end date adds the end weekday, day and month. A 00:00 time
		// leaves the clock out.
		Calendar dateStart=null,dateEnd=null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Fallback fields used when parsing fails. Months are Calendar's zero-based indexes, which
		// index the months arrays directly.
		int day_1=1,Year_1=2017,month_1=8,hour_1=18,minute_1=30,day_2=1,Year_2=2017,month_2=8,hour_2=18,minute_2=30;
		try
		{
			dateStart= Calendar.getInstance();
			dateStart.setTime(sdf.parse(start_date));
			Year_1=dateStart.get(Calendar.YEAR);
			month_1=dateStart.get(Calendar.MONTH);
			day_1=dateStart.get(Calendar.DAY_OF_MONTH);
			hour_1=dateStart.get(Calendar.HOUR_OF_DAY);
			minute_1=dateStart.get(Calendar.MINUTE);
			try
			{
				dateEnd= Calendar.getInstance();
				dateEnd.setTime(sdf.parse(end_date));
				Year_2=dateEnd.get(Calendar.YEAR);
				month_2=dateEnd.get(Calendar.MONTH);
				day_2=dateEnd.get(Calendar.DAY_OF_MONTH);
				hour_2=dateEnd.get(Calendar.HOUR_OF_DAY);
				minute_2=dateEnd.get(Calendar.MINUTE);
			}catch(ParseException ex) {
				// end date keeps its default values
			}
		}catch(ParseException ex) {
			// both dates keep their default values
		}
			
		String days[] = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
		String daysbm[] = {"Ahad", "Isnin", "Selasa", "Rabu", "Khamis", "Jumaat", "Sabtu"};
		String months[] = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
		String monthsbm[] = {"Januari", "Februari", "Mac", "April", "Mei", "Jun", "Julai", "Ogos", "September", "Oktober", "November", "Disember"};
		
		// The month is logged as its zero-based index.
		Log.d(tag,String.format("%04d-%02d-%02d %02d:%02d",Year_1,month_1,day_1,hour_1,minute_1));
		
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // prefEnglish defaults to true, so the Malay names are used only when the preference is
        // set to false.
        Boolean prefEnglish = sharedPref.getBoolean("prefEnglish", true);
        if (!prefEnglish){
        	months=monthsbm;
        	days=daysbm;
        }
		// The weekday is read from a Calendar rebuilt from the fields, so the default values also
		// yield a day name.
		Calendar date_start= Calendar.getInstance();
		date_start.set(Year_1, month_1, day_1,hour_1,minute_1);
		int dayn_1= date_start.get(Calendar.DAY_OF_WEEK);
		Calendar date_end= Calendar.getInstance();
		date_end.set(Year_2, month_2, day_2,hour_2,minute_2);
		
		String meridiem_1="am";
		if (hour_1>11){
			meridiem_1="pm";
		}
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one indexes the
		// Sunday-first arrays.
		dayn_1-=1;
		String day_1s = days[dayn_1];
		String month_1s = months[month_1];
		// An end before the start is replaced by the start. The range then collapses to one
		// moment, and the end part below reduces to just the year.
		if (date_end.compareTo(date_start)<0){
			date_end.set(Year_1, month_1, day_1,hour_1,minute_1);
			Log.d(tag,"date end < date start");
			Year_2=Year_1;
			month_2=month_1;
			day_2=day_1;
			hour_2=hour_1;
			minute_2=minute_1;
		}
		// Conversion to 12-hour time applies only above 12: noon shows as 12:xxpm and midnight
		// keeps 00 with am. The am/pm suffix was already chosen from the 24-hour value.
		if (hour_1>12){
			hour_1-=12;
		}
		int dayn_2= date_end.get(Calendar.DAY_OF_WEEK);
		Log.d(tag,String.format("%04d-%02d-%02d %02d:%02d",Year_2,month_2,day_2,hour_2,minute_2));
		String str = day_1s+", "+day_1+" "+month_1s+" "+String.format("%02d:%02d",hour_1,minute_1)+meridiem_1;
		// The start year is printed only when the range crosses a year; otherwise the single year
		// comes at the end through str2.
		if (Year_2!=Year_1){
			str = day_1s+", "+day_1+" "+month_1s+" "+String.format("%02d:%02d",hour_1,minute_1)+meridiem_1+" "+Year_1;
		}
		// A start at exactly 00:00 is treated as a date-only event, so no time is shown.
		if (hour_1==0 && minute_1==0){
			str = day_1s+", "+day_1+" "+month_1s;
			if (Year_2!=Year_1){
				str = day_1s+", "+day_1+" "+month_1s+" "+Year_1;
			}
		}
		String meridiem_2="am";
		if (hour_2>11){
			meridiem_2="pm";
		}
		if (hour_2>12){
			hour_2-=12;
		}
		String day_2s = days[dayn_2-1];
		String month_2s = months[month_2];
		String str2="";
		// Compares the formatted weekday, day and month texts; the end day is written out in full
		// only when they differ.
		if (!(day_1s+", "+day_1+" "+month_1s).equals(day_2s+", "+day_2+" "+month_2s)){
			if (hour_2==0 && minute_2==0){
				str2 = "- "+day_2s+", "+day_2+" "+month_2s+" "+Year_2;
			}else{
				str2 = "- "+day_2s+", "+day_2+" "+month_2s+" "+String.format("%02d:%02d",hour_2,minute_2)+meridiem_2+" "+Year_2;
			}
		}else{
			if (hour_2==0 && minute_2==0){
				str2 = String.valueOf(Year_2);
			}else{
				// Both hours are already in 12-hour form here. The same day with the same time
				// means there is no range to show, so only the year is added.
				if (hour_1==hour_2 && minute_1==minute_2){
					str2 = String.valueOf(Year_2);
				}else{
					str2 = "- "+String.format("%02d:%02d",hour_2,minute_2)+meridiem_2+" "+Year_2;
				}
			}
		}
		if (str2.length()>0){
			str = str + " "+str2;
		}
		return str;
	}
	
	void update_header(View v,JSONObject jsonObj){
		try {
			// The record is kept as the view's tag; InsertItems case 6 later reads and edits it
			// through TitleView.
			v.setTag(jsonObj);
			AQuery aq=null;
			aq=new AQuery(v);
			// AQuery loads the picture in the background into news_image, with memory and file
			// caching and a target width of 200, showing pbHeaderProgress1 meanwhile.
			aq.id(R.id.news_image).progress(R.id.pbHeaderProgress1).image(jsonObj.optString("url_link"), true, true, 200, 0, null, -1, AQuery.RATIO_PRESERVE);
			String event_name = jsonObj.optString("event_name");
			aq.id(R.id.id_event_name).text(event_name);
			event_name = jsonObj.optString("event_desc");
			aq.id(R.id.id_event_desc).text(event_name);
			event_name = "";
			aq.id(R.id.id_speakers).text(event_name);
			String date_str = jsonObj.optString("start_date");
			// getString, unlike the optString calls above, throws when end_date is missing. The
			// empty catch then skips the rest of the header setup, as it does for distance and
			// cafe_name below.
			String end_date_str = jsonObj.getString("end_date");
			event_name = translate_event_date(date_str,end_date_str);
			
			aq.id(R.id.id_start_date).text(event_name);
			event_name = "";
			aq.id(R.id.id_duration).text(event_name);
			
			v.findViewById(R.id.id_speakers).setVisibility(View.GONE);
			v.findViewById(R.id.id_duration).setVisibility(View.GONE);
			((ImageView) TitleView.findViewById(R.id.profile_img)).setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_timeline_list_grid_list_icon));
			((ImageView) TitleView.findViewById(R.id.cafe_img)).setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_masjid_silhouette));
			double distance = jsonObj.getDouble("distance");
			// Distance is shown with two decimals: 1.2345 becomes "1.23km".
			aq.id(R.id.cafe_away_id).text(String.format("%.2fkm", distance));
			aq.id(R.id.cafe_name).text(jsonObj.getString("cafe_name"));
			TextView cafe_name = (TextView) TitleView.findViewById(R.id.cafe_name);
			cafe_name.setTag(jsonObj);
			// Opens the venue page from the record stored on the name view. vlat and vlng are
			// stored as strings and parsed to doubles, and a missing key cancels the launch with
			// no message.
			cafe_name.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						final JSONObject jsonObj = (JSONObject) v.getTag();
						Intent intent = new Intent(context, CafeActivity.class);
						intent.putExtra("lat",Double.valueOf(jsonObj.getString("vlat")));
						intent.putExtra("lng",Double.valueOf(jsonObj.getString("vlng")));
						intent.putExtra("name",jsonObj.getString("cafe_name"));
						intent.putExtra("url",jsonObj.getString("cafe_url_link"));
						intent.putExtra("locality",jsonObj.getString("cafe_locality"));
						intent.putExtra("city",jsonObj.getString("cafe_city"));
						intent.putExtra("venue_type","restaurant");
						intent.putExtra("venue_status",jsonObj.getString("venue_status"));
						intent.putExtra("slat",0.0);
						intent.putExtra("slng",0.0);
						intent.putExtra("userid",userid);
						intent.putExtra("venueid",jsonObj.getString("venueid"));
						context.startActivity(intent);
					} catch (JSONException e) {
					}
				}
			});
			Button but = (Button) TitleView.findViewById(R.id.id_menu_timeline);
			but.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// load timeline
					if(!bloading){
						Clear();
						list_type=5;
						mode=0; // indicator for first loading 
						last_index=-1;	
						
						// Only one header tab is highlighted: the previous one is reset before
						// this button takes over ll_but.
						if (ll_but != null){
							ll_but.setBackgroundResource(com.bravivex.lib.R.drawable.button_bg_transparent);
						}

						ll_but = (Button) v;
						ll_but.setBackgroundResource(R.drawable.button_bg_highlight);
						TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.VISIBLE);
						if (!do_server_action(list_type,null,null)){
							showMsg("process busy!");
						}
					}
					return;
				}
			});
			ImageView view = (ImageView) TitleView.findViewById(R.id.menu_3dots_img);
			view.setTag(TitleView);
			// The three-dots menu is shown only when the event's userid matches the signed-in
			// user.
			if (!jsonObj.optString("userid").equals(userid)){
				view.setVisibility(View.GONE);
			}
			view.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					View v = (View) view.getTag();
					// Message 300 carries the header view to the page's handler; with no handler,
					// the tap does nothing.
					if (mHandler != null){
						Message message = new Message();
						message.what = 300;
						message.obj = v;
						mHandler.sendMessage(message);
					}
				}
			});
		} catch (JSONException e) {
		}
	    	
	}
	
	//Insert items to the view
	protected void InsertItems(int type,View v,JSONArray jsonObjArray,int listmax){
		// Applies a server reply to the screen. listmax is the index of the JSONObject to use in
		// jsonObjArray, and v is the view the request was made for. A JSONException in any case
		// leaves the view unchanged.
		switch (type){
		case 1: // like
			try {
				// The like reply goes to softnetclass.setLike together with the row view that the
				// like button passed in.
				softnetclass.setLike(v, jsonObjArray.getJSONObject(listmax));
			} catch (JSONException e1) {
			}
			return;
		case 3:
			final View view = v;
			try {
				String title;
				title = jsonObjArray.getJSONObject(listmax).getString("post_title");
				AQuery aq = new AQuery(view);
				aq.id(R.id.caption_id).text(title);
				// The content block is shown only when post_content is non-empty, and is hidden
				// again when an edit clears it.
				if (jsonObjArray.getJSONObject(listmax).getString("post_content").length()>0){
					view.findViewById(R.id.content_id).setVisibility(View.VISIBLE);
					title = jsonObjArray.getJSONObject(listmax).getString("post_content");
					aq.id(R.id.content_txt).text(title);
				}else{
					view.findViewById(R.id.content_id).setVisibility(View.GONE);
				}
			} catch (JSONException e1) {
			}
			return;
		case 17: // update_event
			// Event refreshes, by id or by venue, reuse the header redraw.
			InsertItems(27,v,jsonObjArray,listmax);
			return;
		case 18: // update_event_by_venue
			InsertItems(27,v,jsonObjArray,listmax);
			return;
		case 2: 
			// Type 2 replies remove the row view from the list container rl.
			rl.removeView(v);
			return;
		case 6:
			AQuery aq= new AQuery(TitleView);
			JSONObject jsonObj=null;
			try {
				// Copies the returned fields into the header's tag record; the on-screen texts
				// keep their values until update_header runs again.
				jsonObj = (JSONObject)  TitleView.getTag();
				jsonObj.put("event_name",jsonObjArray.getJSONObject(listmax).optString("event_name"));
				jsonObj.put("menu_desc",jsonObjArray.getJSONObject(listmax).optString("menu_desc"));
				jsonObj.put("speakers",jsonObjArray.getJSONObject(listmax).optString("speakers"));
				jsonObj.put("start_date",jsonObjArray.getJSONObject(listmax).optString("start_date"));
				jsonObj.put("duration",jsonObjArray.getJSONObject(listmax).optString("duration"));
			} catch (JSONException e) {
			}
			return;
		case 27: // update_header
			try {
				// The header is always drawn into TitleView, whatever view the request came from.
				update_header(TitleView,jsonObjArray.getJSONObject(listmax));
			} catch (JSONException e) {
			}
			return;
		case 4: // rating
			aq=new AQuery(v);
			// The row's tag record takes myrating, rating and total_rating, so later taps see the
			// new values. The average is shown with two decimals, so 4.3333 becomes 4.33.
			JSONObject jObj= (JSONObject) v.getTag();
			try {
				jObj.put("myrating",jsonObjArray.getJSONObject(listmax).getDouble("myrating"));
				jObj.put("rating",jsonObjArray.getJSONObject(listmax).getDouble("rating"));
				jObj.put("total_rating",jsonObjArray.getJSONObject(listmax).getInt("total_rating"));
				aq.id(R.id.tv_total_rating).text(jObj.getString("total_rating"));
				aq.id(R.id.tv_rating_value).text(String.format("%.2f",jObj.getDouble("rating")));
			} catch (JSONException e1) {
			}
			return;
		case 5:
		case 7:
			// Timeline pages are handled by genericScroller's own InsertItems.
			super.InsertItems(type,v,jsonObjArray,listmax);
			return;
		}
	}
		
	protected View InsertLayer(int type,JSONObject jsonObj){
		// Builds one timeline row from a post record. Only type 5 builds a view; any other type
		// returns null. The record is set as the tag of the row and of several child views, so
		// click handlers can read it back.
		View v=null;
		String user_login,profile_url=null,title=null;
		int Id=0,menu_id=0;
		AQuery aq;
    	switch (type){
    	case 5:
    		try{
    		LayoutInflater stream = (LayoutInflater) context.getSystemService(
		             Context.LAYOUT_INFLATER_SERVICE);
    		v = stream.inflate(R.layout.news_layout, null);
    		// The optional sections start hidden.
    		v.findViewById(R.id.menu_layout).setVisibility(View.GONE);
    		v.findViewById(R.id.profile_venue).setVisibility(View.GONE);
    		v.findViewById(R.id.id_second_layer).setVisibility(View.GONE);
    		v.findViewById(R.id.profile_menu).setVisibility(View.GONE);
    		v.findViewById(R.id.profile_event).setVisibility(View.GONE);
    		v.setTag(jsonObj);
			profile_url=jsonObj.getString("profile_url");
			title=jsonObj.getString("post_title");
			menu_id=jsonObj.getInt(keyid);
			aq=new AQuery(v);
			// lapse is an age in seconds, reduced to the largest fitting unit and rounded up at
			// each step. For example, 7300 s gives ceil(121.7) = 122 m, then ceil(2.03) = 3 h,
			// shown as "3h". Values of 60 or less stay in seconds.
			double dunit=Double.valueOf(jsonObj.getString("lapse"));
			String unit=" seconds";
			if (dunit>60){
				unit="m";
				dunit=Math.ceil(dunit/60);
				if (dunit>60){
					unit="h";
					dunit=Math.ceil(dunit/60);
					if (dunit>24){
						unit="d";
						dunit=Math.ceil(dunit/24);
					}
				}
			}
			
			String new_url_link=jsonObj.getString("url_link");
			Log.d(tag,"new_url_link"+new_url_link);
			
			Button btn_comment=(Button) v.findViewById(R.id.count_comment);
			btn_comment.setTag(jsonObj);
			btn_comment.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View view) {
					JSONObject jsonObj = (JSONObject) view.getTag();
					Intent intent = new Intent(context, PostActivity.class);
					intent.putExtra("post_ID",jsonObj.optInt("post_ID"));
					intent.putExtra("userid",userid);
					context.startActivity(intent);
				}
			});
			
			Log.d(tag,"IDnews4.1="+String.valueOf(menu_id));
			Button likeButton=(Button) v.findViewById(R.id.id_like);
			// The like button carries the whole row view, because the like request (type 1) reads
			// the post record from the row's tag.
			likeButton.setTag(v);
			likeButton.setOnClickListener(new OnClickListener() {
				public void onClick(final View view) {
					// Likes are ignored until the page data has loaded. The button turns green at
					// once, before the server replies.
					if (!data_loaded)
						return;
					command_id=1;
					final View v = (View) view.getTag();
					likeButton.setBackgroundColor(Color.rgb(0, 255, 0));          

					if (!do_server_action(command_id,v,null)){
						showMsg("process busy!");
					}
				}
			});
			Log.d(tag,"IDnews4.2="+String.valueOf(menu_id));
			TextView name=(TextView) v.findViewById(R.id.profile_name);
			name.setTag(jsonObj);
			name.setOnClickListener(new OnClickListener() {
				public void onClick(View v1) {
					JSONObject jObj= (JSONObject) v1.getTag();
					Intent intent = new Intent(context, UserProfileActivity.class);
					try {
						intent.putExtra("userid",userid);
						intent.putExtra("profile_id",jObj.getString("userid"));
						if (jObj.getString("userid").equals(userid)){
							intent.putExtra("edit",true);
						}else{
							intent.putExtra("edit",false);
						}
					} catch (JSONException e) {
					}
					context.startActivity(intent);
				}
			});
			
			String new_target_id=jsonObj.optString("target_id");
			// A post with no target_id hides the target profile block; otherwise its picture,
			// nickname and @login are filled in.
			if (new_target_id.equals("")){
				v.findViewById(R.id.target_profile).setVisibility(View.GONE);
			}else{
				String new_target_url=jsonObj.getString("target_url");
				aq.id(R.id.target_profile_img).progress(null).image(new_target_url, true, true,200, 0, null, -1, AQuery.RATIO_PRESERVE);
				aq.id(R.id.target_profile_name).text(jsonObj.getString("target_nickname"));
				aq.id(R.id.target_user_login).text("@"+jsonObj.getString("target_user_login"));
			}
			
			aq.id(R.id.lapse_id).text(String.valueOf((int)Math.floor(dunit))+unit);
			aq.id(R.id.news_image).progress(R.id.pbHeaderProgress1).image(new_url_link, true, true, 200, 0, null, -1, AQuery.RATIO_PRESERVE);
			aq.id(R.id.profile_img).progress(null).image(profile_url, true, true,200, 0, null, -1, AQuery.RATIO_PRESERVE);
			aq.id(R.id.profile_name).text(jsonObj.getString("nickname"));
			user_login="@"+jsonObj.getString("user_login");
			aq.id(R.id.user_login).text(user_login);

			aq.id(R.id.caption_id).text(title);
			// getString throws for a missing post_content, which sends control to the
			// JSONException handler with the row only partly built.
			if (jsonObj.getString("post_content").length()>0){
				aq.id(R.id.content_txt).text(jsonObj.getString("post_content"));
			}else{
				v.findViewById(R.id.content_id).setVisibility(View.GONE);
			}
			aq.id(R.id.count_like).text(jsonObj.getString("likes")+" likes");
    		v.findViewById(R.id.news_image).setTag(jsonObj);
    		v.findViewById(R.id.news_image).setOnClickListener(new OnClickListener(){
     			@Override
    			public void onClick(View view){
    				JSONObject jsonObj = (JSONObject) view.getTag();
    				Intent intent = new Intent(context, PostActivity.class);
    				intent.putExtra("post_ID",jsonObj.optInt("post_ID"));
    				intent.putExtra("userid",userid);
    				context.startActivity(intent);
    			}
    		});	
    		ImageView view = (ImageView) v.findViewById(R.id.menu_3dots_img);
			view.setTag(v);
			if (!jsonObj.optString("userid").equals(userid)){
				view.setVisibility(View.GONE);
			}
			view.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
				}
			});
			
			
			Button but = (Button) v.findViewById(R.id.count_like);
			but.setTag(jsonObj);
			but.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					JSONObject jsonObj = (JSONObject) view.getTag();
					Intent intent = new Intent(context, LikeActivity.class);
					try {
						intent.putExtra("userid",userid);
						intent.putExtra("post_ID",jsonObj.getInt("post_ID"));
					} catch (JSONException e) {
					}
					context.startActivity(intent);
				}
			});
			
			
			// The like button background follows islike, which getUrl case 1 also reads in order
			// to send the opposite value.
			Boolean b=jsonObj.getBoolean("islike");
			if (b){
				likeButton.setBackgroundResource(R.drawable.button_bg_highlight);
			}else
				likeButton.setBackgroundResource(com.bravivex.lib.R.drawable.button_bg_transparent);
			
			aq.id(R.id.count_comment).text(jsonObj.getString("count")+" Comments");
			v.findViewById(R.id.profile_event).setVisibility(View.GONE);
			Log.d(tag,"IDnews4.5="+String.valueOf(menu_id));
			// cafe equal to 1 attaches a venue. event equal to 2 also fills the event block with
			// its date range, name and description; any other event value fills only the venue
			// name and distance. Posts without a venue hide both sections.
			if (jsonObj.getInt("cafe")==1){
				if (jsonObj.getInt("event")==2){
					((ImageView) v.findViewById(R.id.venue_img)).setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_timeline_list_grid_list_icon));
	        		String date_str = jsonObj.optString("start_date");
					String end_date_str = jsonObj.getString("end_date");
					String event_name = translate_event_date(date_str,end_date_str);
					aq.id(R.id.id_start_date).text(event_name);
					aq.id(R.id.id_event_name).text(jsonObj.getString("event_name"));
					aq.id(R.id.id_event_desc).text(jsonObj.getString("event_desc"));
					v.findViewById(R.id.id_speakers).setVisibility(View.GONE);
					v.findViewById(R.id.id_duration).setVisibility(View.GONE);
					TextView event_name_view = (TextView) v.findViewById(R.id.id_event_name);
					event_name_view.setTag(jsonObj);
					event_name_view.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Opening the event page needs a signed-in user; an empty userid shows
							// a prompt instead.
							if (userid.length()==0){
								showMsg("Please sign-in");
								return;
							}
							
							try {
								JSONObject jsonObj = (JSONObject) v.getTag();
								Intent intent = new Intent(context, EventActivity.class);
								intent.putExtra("eventid",jsonObj.getString("eventid"));
								intent.putExtra("userid",userid);
								intent.putExtra("venueid",jsonObj.getString("venueid"));
								context.startActivity(intent);
							} catch (JSONException e) {
							}
						}
					});
					// The rating menu stays visible only on the user's own posts.
					if (!jsonObj.optString("userid").equals(userid)){
						v.findViewById(R.id.menu_3dots_rating).setVisibility(View.GONE);
					}
					
					ImageView menu_3dots_rating = (ImageView) v.findViewById(R.id.menu_3dots_rating);
					menu_3dots_rating.setTag(v);
					menu_3dots_rating.setOnClickListener(new OnClickListener() {
						public void onClick(View view){
							final View v = (View) view.getTag();
						}
					});
					((ImageView) v.findViewById(R.id.venue_img)).setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_restaurant_icon));
					// Venue distance uses the same two-decimal km format as the header.
					double distance=jsonObj.getDouble("distance");
					aq.id(R.id.venue_away_id).text(String.format("%.2fkm", distance));
					aq.id(R.id.venue_name).text(jsonObj.getString("cafe_name"));
					TextView venue_name = (TextView) v.findViewById(R.id.venue_name);
					venue_name.setTag(jsonObj);
					venue_name.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								JSONObject jsonObj = (JSONObject) v.getTag();
								Intent intent = new Intent(context, CafeActivity.class);
								intent.putExtra("lat",Double.valueOf(jsonObj.getString("vlat")));
								intent.putExtra("lng",Double.valueOf(jsonObj.getString("vlng")));
								intent.putExtra("name",jsonObj.getString("cafe_name"));
								intent.putExtra("url",jsonObj.getString("cafe_url_link"));
								intent.putExtra("locality",jsonObj.getString("cafe_locality"));
								intent.putExtra("city",jsonObj.getString("cafe_city"));
								intent.putExtra("venue_type","restaurant");
								intent.putExtra("venue_status",jsonObj.getString("venue_status"));
								intent.putExtra("slat",0.0);
								intent.putExtra("slng",0.0);
								intent.putExtra("userid",userid);
								intent.putExtra("venueid",jsonObj.getString("venueid"));
								context.startActivity(intent);
							} catch (JSONException e) {
							}
						}
					});
				}else{
		    		v.findViewById(R.id.profile_event).setVisibility(View.GONE);
		    		((ImageView) v.findViewById(R.id.venue_img)).setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_restaurant_icon));
		    		aq.id(R.id.venue_name).text(jsonObj.getString("cafe_name"));
					double distance=jsonObj.getDouble("distance");
					aq.id(R.id.venue_away_id).text(String.format("%.2fkm", distance));
					TextView cafe_name = (TextView) v.findViewById(R.id.cafe_name);
					cafe_name.setTag(jsonObj);
					cafe_name.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								JSONObject jsonObj = (JSONObject) v.getTag();
								Intent intent = new Intent(context, CafeActivity.class);
								intent.putExtra("lat",Double.valueOf(jsonObj.getString("vlat")));
								intent.putExtra("lng",Double.valueOf(jsonObj.getString("vlng")));
								intent.putExtra("name",jsonObj.getString("cafe_name"));
								intent.putExtra("url",jsonObj.getString("cafe_url_link"));
								intent.putExtra("locality",jsonObj.getString("cafe_locality"));
								intent.putExtra("city",jsonObj.getString("cafe_city"));
								intent.putExtra("venue_type","restaurant");
								intent.putExtra("venue_status",jsonObj.getString("venue_status"));
								intent.putExtra("slat",0.0);
								intent.putExtra("slng",0.0);
								intent.putExtra("userid",userid);
								intent.putExtra("venueid",jsonObj.getString("venueid"));
								context.startActivity(intent);
							} catch (JSONException e) {
							}
						}
					});
				}
			}else{
				((LinearLayout) v.findViewById(R.id.profile_venue)).setVisibility(View.GONE);
				((LinearLayout) v.findViewById(R.id.profile_event)).setVisibility(View.GONE);
			}
			Log.d(tag,"IDnews4.6="+String.valueOf(menu_id));
			Log.d(tag,"IDnews4.6="+String.valueOf(menu_id));
    		return v;
			} catch (NullPointerException e) {
				Clear();
			}catch (JSONException e) {
				Log.d(tag,"IDnews10="+String.valueOf(Id));
			} 
    		return v;
    	}
    	return null;
	}

    @Override
    protected boolean onPreprocess(int type,View v,JSONObject jsonObj, boolean value){
		// For timeline replies (5 and 7), the reply's id is saved in id_2 for the next page
		// request. A false value becomes true in mode 0 and in mode 1, so it stays false only in
		// other modes. A reply with no id returns value unchanged.
		switch (type){
			case 5:
			case 7:
				try {
					id_2 = jsonObj.getInt("id");
					boolean bvalue = value;
					if (mode==0 && !bvalue)
						bvalue=true;
					if (mode==1 && !bvalue)
						return true;
					return bvalue;
				} catch (JSONException e) {
				}
				break;
		}
		return value;
	}
    
    // Do anything after the server process has finished
  	protected void onPostAction(int type,View v,boolean value){
  		// When the header request (27) finishes, the timeline tab is highlighted, paging is reset
  		// and the first page of posts (type 5) is requested, after the inherited flags get_profile
  		// and bfirst_loaded are set. Every other type only shows the header progress bar.
  		switch (type){
		case 27:
			get_profile=true;
			bfirst_loaded=false;
			list_type=5;
			last_index=-1;
			mode=0; // indicator for first loading 
			// Resets whichever tab was highlighted before, so the timeline tab is the only one
			// marked.
			if (ll_but != null){
				ll_but.setBackgroundResource(com.bravivex.lib.R.drawable.button_bg_transparent);
			}
			ll_but = (Button) TitleView.findViewById(R.id.id_menu_timeline);
			ll_but.setBackgroundResource(R.drawable.button_bg_highlight);
			if (TitleView != null)
				TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.VISIBLE);
			if (!do_server_action(list_type,null,null)){
				showMsg("process busy!");
			}
			break;
		default:
			if (TitleView != null)
				TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.VISIBLE);
		}
    } 
}
