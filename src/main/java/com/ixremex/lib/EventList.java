/*
 * Builds a scrolling list of venue events on top of genericScroller. A header with five tabs picks
 * the server command. getUrl turns that command into the sc_functions.php URL plus a query string
 * stored in querystr, and InsertLayer inflates one row for each returned JSON event. Each row view
 * carries its event JSONObject as its tag; responses to commands 36 and 37 update that object's
 * member_status and the row's admin_request button. The current local time is captured once in the
 * constructor and sent with every list request. List requests read mCurrentLocation, so a location
 * must be known before any of them run.
 */
package com.ixremex.lib;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.bravivex.lib.GLClockDesign;
import com.bravivex.lib.MyScrollView;
import com.bravivex.lib.genericScroller;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventList extends genericScroller {
	public String country_code = "";
	/**
	 * Content view read by dialogClickListener; its tag must be a list row view whose own tag is
	 * the event JSONObject.
	 */
	private View lview = null;
    /**
     * Holds the last array delivered for commands 105 and 114 only.
     */
    private JSONArray json = null;
	/**
	 * Currently highlighted header tab; tab handlers recolour it to darkergreen before the tapped
	 * tab takes its place.
	 */
	private LinearLayout ll_linear = null;
	/**
	 * Path segment inserted between nearby_svr and /sc_functions.php in every URL built by getUrl.
	 */
	public String site		= "";
	/**
	 * Sent with every list request; while it is empty, firstload_cond stays false.
	 */
	public String venueid 	= "";
	/**
	 * When false, every row gets the long-click listener; when true, only rows whose event_status
	 * is FORAPPROVAL, DRAFT or INACTIVE do.
	 */
	public boolean readony = false;
	/**
	 * Index 0 is used for Calendar day code 2 (MONDAY) and index 6 for code 1 (SUNDAY), so the
	 * array runs Monday to Sunday.
	 */
	protected String[] DayName	 	= new String[] {"Isnin","Selasa","Rabu","Khamis","Jumaat","Sabtu","Ahad"};


    /**
     * Fields set once in the constructor; nothing shown here refreshes them, so adate keeps the
     * time at which this list was created.
     */
    private int ayear;
    private int amonth;
    private int aday;
    private int ahour;
    private int amin;
    private String adate;
    
    /**
     * Indexed directly by the zero-based Calendar.MONTH, so the twelve entries run January to
     * December.
     */
    protected String[] MonthName 	= new String[] {"Jan","Feb", "Mac","Apr","Mei","Jun","Jul","Ogos","Sep","Okt","Nov","Dis"};
    
	/**
	 * Finds the scroll view and frame inside view, passes them to the superclass, then sets
	 * init_cmd to 114, the same command the id_future tab issues.
	 */
	public EventList(final Context context, final View view,
			  String key, String loc) {
		super(context, view, (MyScrollView)view.findViewById(R.id.fragment_scroll_id), 
			 (LinearLayout) view.findViewById(R.id.big_frame)	, key, loc);
		
		init_cmd = 114;
        final Calendar c = Calendar.getInstance();
        ayear = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added to get the calendar month number.
        amonth = c.get(Calendar.MONTH)+1;
        aday = c.get(Calendar.DAY_OF_MONTH);
        ahour = c.get(Calendar.HOUR_OF_DAY);
        amin= c.get(Calendar.MINUTE);
        String amonth_str = String.valueOf(amonth);
        if(amonth_str.length()<2) amonth_str = "0"+amonth_str;
        String aday_str = String.valueOf(aday);
        if(aday_str.length()<2) aday_str = "0"+aday_str;
        
        adate = String.valueOf(ayear) + "-" + amonth_str + "-" + aday_str;
        // Formats the value sent as date; for example, at 9:05 in the morning the time part is
        // "09:05:00". %02d only pads, so a four-digit year prints unchanged.
        adate = String.format("%02d-%02d-%02d %02d:%02d:00", ayear, amonth, aday, ahour,amin);
	}

	@Override
	protected boolean firstload_cond(){
		Log.d("WS","first_load");
		
		if (venueid == null) venueid = "";
		Log.d("WS","first_load2:"+venueid);
		// True only when nothing has loaded yet, no load is running, a location is known and a
		// venue id is set.
		return (!bfirst_loaded && !bloading & (mCurrentLocation!=null&&venueid.length()>0));
	}
	
	
	@Override
	protected String getUrl(int cmd, View view){
		JSONObject jobj = null;
		String url = null;
		switch(cmd){
		case 114:
		case 115:
		case 116:
			url = nearby_svr+site+"/sc_functions.php";
			// Reads latitude and longitude from mCurrentLocation, so this branch requires a
			// non-null location.
			querystr = "function_id="+String.valueOf(cmd)+"&date="+adate+"&userid="+userid+"&venueid="+venueid
				+ "&mode=" + String.valueOf(mode)
				+ "&id=" + String.valueOf(id_2)
				+ "&lat=" + String.valueOf(mCurrentLocation.getLatitude())
				+ "&lng=" + String.valueOf(mCurrentLocation.getLongitude());
			// list_type records the command; InsertLayer checks it to hide the location and date
			// for 115.
			this.list_type = cmd;
			if(cmd == 114) Log.d("WS",querystr);
			return url;
			
    	// Builds the same query as 114 to 116, without the log line.
    	case 105:
    	case 106:
    	case 107:
			url = nearby_svr+site+"/sc_functions.php";
			
			querystr = "function_id="+String.valueOf(cmd)+"&date="+adate+"&userid="+userid+"&venueid="+venueid
			+ "&mode=" + String.valueOf(mode)
			+ "&id=" + String.valueOf(id_2)
			+ "&lat=" + String.valueOf(mCurrentLocation.getLatitude())
			+ "&lng=" + String.valueOf(mCurrentLocation.getLongitude());

			this.list_type = cmd;
			return url;
			
    	case 36:
    	case 37:
			// The view's tag must be the event JSONObject, as InsertLayer sets on each row.
			jobj = (JSONObject) view.getTag();
			url = nearby_svr+site+"/sc_functions.php";
			querystr = "function_id="+String.valueOf(cmd)+"&userid="+userid+"&venueid="+jobj.optString("venueid");

			// A row with no venue_contact still sends an empty info parameter.
			if(jobj.has("venue_contact")){
				querystr += "&info="+jobj.optString("venue_contact");
			}else
				querystr += "&info=";
			
			querystr += "&administered="+jobj.optString("administered");
			return url;

		}
		
        return null;
	}

	@Override
	public View InsertTitle(){
		View ll=((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.event_type, null);
		LinearLayout layoutday = (LinearLayout)ll.findViewById(R.id.layoutday);
		layoutday.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		ll_linear = (LinearLayout)ll.findViewById(R.id.id_future);
		ll_linear.setBackgroundColor(context.getResources().getColor(com.bravivex.lib.R.color.darkmidgreen));
		ll_linear.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View view) {
				// Taps during a load are ignored, so the list is not cleared under a running
				// request.
				if(bloading) return;
				// mode 0, id_2 0 and last_index -1 restart paging; onPreprocess later moves id_2
				// to the last item's id.
				Clear();
				list_type = 114;
				mode = 0;
				id_2 = 0;
				last_index = -1;
				
				// The previous tab goes back to darkergreen and the tapped view becomes the
				// highlighted one.
				if(ll_linear != null)
					ll_linear.setBackgroundColor(context.getResources().getColor(com.bravivex.lib.R.color.darkergreen));

				ll_linear = (LinearLayout) view;
				ll_linear.setBackgroundColor(context.getResources().getColor(com.bravivex.lib.R.color.darkmidgreen));
				
				((View) TitleView.findViewById(R.id.pbHeaderProgress)).setVisibility(View.VISIBLE);
				// do_server_action returning false is reported as busy; the progress bar stays
				// visible in that case.
				if(!do_server_action(list_type,null, null)) showMsg("process busy!");
			}
		});
		
		((LinearLayout)ll.findViewById(R.id.id_inactive)).setOnClickListener(new View.OnClickListener() {
			public void onClick(final View view) {
				if(bloading) return;
				Clear();
				list_type = 115;
				mode = 0;
				id_2 = 0;
				last_index = -1;

				if(ll_linear != null)
					ll_linear.setBackgroundColor(context.getResources().getColor(com.bravivex.lib.R.color.darkergreen));
				ll_linear = (LinearLayout) view;
				ll_linear.setBackgroundColor(context.getResources().getColor(com.bravivex.lib.R.color.darkmidgreen));
				((View) TitleView.findViewById(R.id.pbHeaderProgress)).setVisibility(View.VISIBLE);
				if(!do_server_action(list_type,null, null)) showMsg("process busy!");
			}
		});
		
		((LinearLayout)ll.findViewById(R.id.id_past)).setOnClickListener(new View.OnClickListener() {
			public void onClick(final View view) {
				if(bloading) return;
				Clear();
				list_type = 105;
				mode = 0;
				id_2 = 0;
				last_index = -1;
				
				if(ll_linear != null)
					ll_linear.setBackgroundColor(context.getResources().getColor(com.bravivex.lib.R.color.darkergreen));

				ll_linear = (LinearLayout) view;
				ll_linear.setBackgroundColor(context.getResources().getColor(com.bravivex.lib.R.color.darkmidgreen));
				
				((View) TitleView.findViewById(R.id.pbHeaderProgress)).setVisibility(View.VISIBLE);
				if(!do_server_action(list_type,null, null)) showMsg("process busy!");
			}
		});

		((LinearLayout)ll.findViewById(R.id.id_event_past)).setOnClickListener(new View.OnClickListener() {
			public void onClick(final View view) {
				if(bloading) return;
				Clear();
				list_type = 106;
				mode = 0;
				id_2 = 0;
				last_index = -1;
				
				if(ll_linear != null)
					ll_linear.setBackgroundColor(context.getResources().getColor(com.bravivex.lib.R.color.darkergreen));

				ll_linear = (LinearLayout) view;
				ll_linear.setBackgroundColor(context.getResources().getColor(com.bravivex.lib.R.color.darkmidgreen));

				((View) TitleView.findViewById(R.id.pbHeaderProgress)).setVisibility(View.VISIBLE);
				if(!do_server_action(list_type,null, null)) showMsg("process busy!");
			}
		});

				
		((LinearLayout)ll.findViewById(R.id.id_draft)).setOnClickListener(new View.OnClickListener() {
			public void onClick(final View view) {
				if(bloading) return;
				Clear();
				list_type = 116;
				mode = 0;
				id_2 = 0;
				last_index = -1;
				
				if(ll_linear != null)
					ll_linear.setBackgroundColor(context.getResources().getColor(com.bravivex.lib.R.color.darkergreen));

				ll_linear = (LinearLayout) view;
				ll_linear.setBackgroundColor(context.getResources().getColor(com.bravivex.lib.R.color.darkmidgreen));
				
				((View) TitleView.findViewById(R.id.pbHeaderProgress)).setVisibility(View.VISIBLE);
				if(!do_server_action(list_type,null, null)) showMsg("process busy!");
			}
		});
		return ll;
	}
	
	
	/**
	 * Handles only the positive button. It copies the text from venue_contact into the row's JSON,
	 * turns the row's admin_request button green and sends command 36, whose query then includes
	 * that text as info. A JSONException is swallowed and nothing is sent.
	 */
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            switch (which){
            case DialogInterface.BUTTON_POSITIVE:
                try {

				final EditText etext = (EditText)lview.findViewById(R.id.venue_contact);
				// the dialog view is tagged with the list item view, which carries the item's JSON
				View tview = (View) lview.getTag();
				JSONObject jobj = (JSONObject) tview.getTag();
				jobj.put("venue_contact", etext.getText().toString());
				
            	((Button)tview.findViewById(R.id.admin_request)).setBackgroundColor(Color.rgb(0, 255, 0));
            	
				if(!do_server_action(36,tview, null)) showMsg("process busy!");
				else{
					showMsg("Request to be administrator");
				}
            	} catch (JSONException e1) {
                    }
                break;

            }
        }
    };

    @Override
    protected void InsertItems(int cmd, View jlayer, JSONArray json, int index){
		AQuery aq;
		int status_code;
		switch(cmd){
    	case 36:
    	case 37:
			aq = new AQuery(jlayer);
			try {
				// If member_status is missing, the exception skips everything, leaving the button
				// and tag unchanged.
				status_code = json.getJSONObject(index).getInt("member_status");
				Button butt = (Button)jlayer.findViewById(R.id.admin_request);
				if(status_code==1){
					butt.setBackgroundResource(R.drawable.button_bg_highlight);
					
					JSONObject jobj = (JSONObject) jlayer.getTag();
					jobj.put("member_status", status_code);
					if(jobj.getInt("administered")>0){
						butt.setText("MEMBER CANCEL REQUEST");
	
					}else{
						butt.setText("ADMIN CANCEL REQUEST");
						
					}
					
				}else if(status_code==0){
					butt.setBackgroundResource(com.bravivex.lib.R.drawable.button_bg_transparent);
					

					JSONObject jobj = (JSONObject) jlayer.getTag();
					jobj.put("member_status", status_code);
					
					butt.setText("ADMIN REQUEST");
				}else if(status_code==2){
					JSONObject jobj = (JSONObject) jlayer.getTag();
					jobj.put("member_status", status_code);					
				
					butt.setBackgroundResource(R.drawable.button_bg_highlight);
					butt.setText("ADMINISTERED");
				}else if(status_code==4){
					JSONObject jobj = (JSONObject) jlayer.getTag();
					jobj.put("member_status", status_code);					
				

					butt.setBackgroundResource(R.drawable.button_bg_highlight);
					butt.setText("MEMBER");
				}else {
					JSONObject jobj = (JSONObject) jlayer.getTag();
					jobj.put("member_status", status_code);
					butt.setBackgroundResource(R.drawable.button_bg_highlight);
					butt.setText("BLOCKED");
				}
			} catch (JSONException e) {
				
			}
			break;

    	// Only 105 and 114 keep the array in the json field; 106, 107, 115 and 116 fall to default
    	// without storing it.
    	case 105:
    	case 114:
    		this.json = json;
    		super.InsertItems(cmd,jlayer,json,index);
    		break;

		default:
			super.InsertItems(cmd,jlayer,json,index);
		}
    	
    }
	
	@Override
	protected View InsertLayer(int cmd, JSONObject jobj){
    	int align;
		View child = null;

		LayoutInflater inflater=((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		child=inflater.inflate(R.layout.venue_event, null);
		child.setTag(jobj);
		LinearLayout hidden = (LinearLayout)child.findViewById(R.id.event_list_buttons11);
		LinearLayout location = (LinearLayout)child.findViewById(R.id.location_layer);
		
		AQuery aq = new AQuery(child);
        try {
        	if(jobj.has("backgnd_url")){
				aq.id(R.id.backgnd_id).progress(null).image(jobj.optString("backgnd_url"));
        	}

        	// A JSON null read with getString comes back as the text "null"; align is then set to
        	// 5, so such rows are treated as non-zero.
        	if(jobj.getString("align").equals("null")) {
        		jobj.put("align", 5);
        	}
        	align = jobj.getInt("align");
        	
        	String event_name = jobj.getString("event_name");
        	
        	// align 0 skips speakers; otherwise each entry in speaker_list adds a speaker_img view
        	// to speaker_layer.
        	if( align != 0 && jobj.has("speaker_list")){
        		JSONArray internal_json;
				internal_json = jobj.getJSONArray("speaker_list");
				if (internal_json!=null) for(int ii=0;ii<internal_json.length();ii++){
					JSONObject internal_jobj;
					internal_jobj = internal_json.getJSONObject(ii);
					if (internal_jobj!=null){
                			LinearLayout speaker_layer = (LinearLayout)child.findViewById(R.id.speaker_layer);
                			View iv=inflater.inflate(R.layout.speaker_img, null);
                			iv.setTag(jobj);
                			AQuery sq = new AQuery(iv);
                            if (internal_jobj.has("url_link")){
                            	// When the bitmap arrives, it is cropped by
                            	// GLClockDesign.getCirclularBitmap before display. A null bitmap
                            	// leaves the view as it was.
                            	BitmapAjaxCallback cb = new BitmapAjaxCallback(){
									public  void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status){
										if(bm!=null){
											iv.setImageBitmap(GLClockDesign.getCirclularBitmap(bm));
										}
									}
                            	};
                            	cb.url(internal_jobj.getString("url_link")).animation(-1).ratio(1);
        						// The image request is issued through the row's AQuery on
        						// profile_img, not through sq on the speaker view.
        						aq.id(R.id.profile_img).image(cb);
							}
                            
            				
                			speaker_layer.addView(iv);
					}
				}
        	}
            aq.id(R.id.event_name).text(event_name);
			// With align 0 the event name is hidden unless file_type is video.
			if (align == 0 && !jobj.getString("file_type").equals("video")){
				child.findViewById(R.id.event_name).setVisibility(View.GONE);
			}

			if (align == 0){
				child.findViewById(R.id.iv_photo_profile).setVisibility(View.GONE);
			}
			
			// Speakers are hidden when the field is the text "null" or empty.
			if(jobj.getString("speakers").equals("null")||jobj.getString("speakers").equals(""))
				child.findViewById(R.id.speakers).setVisibility(View.GONE);
			else
				aq.id(R.id.speakers).text(jobj.getString("speakers"));
			
            aq.id(R.id.event_desc).text(jobj.getString("event_desc"));
            // Under list type 115 the location is hidden; align 0 also hides it below.
            if(list_type!=115)
            	aq.id(R.id.event_location).text(jobj.getString("location_name"));
            else
            	child.findViewById(R.id.event_location).setVisibility(View.GONE);
            if (align == 0)
            	child.findViewById(R.id.event_location).setVisibility(View.GONE);

            // Parses start_date and end_date with this pattern in the default locale and time
            // zone. A ParseException skips the date text, the later hiding and the gravity changes
            // for this row.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
    				Locale.getDefault());
            
            Calendar calendar;
            try {
				Date startdate = (Date)formatter.parse(jobj.getString("start_date"));
            Log.d("WW","Time="+String.valueOf(startdate.getTime()));
            calendar = Calendar.getInstance();
    		calendar.setTimeInMillis(startdate.getTime());
			int syear = calendar.get(Calendar.YEAR);
			int s_month = (int)calendar.get(Calendar.MONTH);
			int sday = (int)calendar.get(Calendar.DAY_OF_MONTH);
			int shour = (int)calendar.get(Calendar.HOUR_OF_DAY);
			int smin = (int)calendar.get(Calendar.MINUTE);
			int day_code = calendar.get(Calendar.DAY_OF_WEEK);
			String smonth = MonthName[s_month];
			
			String sday_str = "";
			
			// DAY_OF_WEEK runs 1 for SUNDAY to 7 for SATURDAY, so code 2 maps to DayName[0] and
			// code 1 maps to DayName[6].
			if(2 == day_code){
				sday_str = DayName[0];
			}else if(3 == day_code){
				sday_str = DayName[1];
			}else if(4 == day_code){
				sday_str = DayName[2];
			}else if(5 == day_code){
				sday_str = DayName[3];
			}else if(6 == day_code){
				sday_str = DayName[4];
			}else if(7 == day_code){
				sday_str = DayName[5];
			}else if(1 == day_code){
				sday_str = DayName[6];
			}


			Date enddate = (Date)formatter.parse(jobj.getString("end_date"));
            calendar.setTimeInMillis(enddate.getTime());
			
			int eyear = calendar.get(Calendar.YEAR);
			int e_month = (int)calendar.get(Calendar.MONTH);
			int eday = (int)calendar.get(Calendar.DAY_OF_MONTH);
			int ehour = (int)calendar.get(Calendar.HOUR_OF_DAY);
			int emin = (int)calendar.get(Calendar.MINUTE);
			int day_code1 = calendar.get(Calendar.DAY_OF_WEEK);
			String emonth_str = MonthName[e_month];			
			String  eday_str ="";
			
			if(2 == day_code1){
				eday_str = DayName[0];
			}else if(3 == day_code1){
				eday_str = DayName[1];
			}else if(4 == day_code1){
				eday_str = DayName[2];
			}else if(5 == day_code1){
				eday_str = DayName[3];
			}else if(6 == day_code1){
				eday_str = DayName[4];
			}else if(7 == day_code1){
				eday_str = DayName[5];
			}else if(1 == day_code1){
				eday_str = DayName[6];
			}
          
			// Same day from 09:00 to 17:30 gives "day, month d 09:00 - 17:30". Different days add
			// the full end date before the end time. When start and end are identical, only the
			// start is shown.
			String date1 = sday_str +", " +smonth + " " + String.valueOf(sday);
			String date2 = eday_str +", " +emonth_str + " " + String.valueOf(eday);
			String time_start = String.format("%02d:%02d",shour,smin);
			String time_end = String.format("%02d:%02d",ehour,emin);
			String time_desc= "";
			// other day: full end date and time; same day: end time only, unless it equals the start
			if (!date1.equals(date2))
				time_desc = date2 + " " + time_end;
			else if (!time_start.equals(time_end))
				time_desc = time_end;
			date1 = date1 + " " + time_start;
			if (time_desc.length()>0) date1 = date1 + " - " + time_desc;
			
			
			// List type 115 hides the combined date text instead of setting it.
			if(list_type!=115)
				aq.id(R.id.start_date_desc).text(date1);
			else
				child.findViewById(R.id.start_date_desc).setVisibility(View.GONE);
			
			// align 0 also hides the description, leaving mostly the background and, for videos,
			// the name.
			if (align == 0) {
				child.findViewById(R.id.event_location).setVisibility(View.GONE);
				child.findViewById(R.id.start_date_desc).setVisibility(View.GONE);
				child.findViewById(R.id.event_desc).setVisibility(View.GONE);
			}

			hidden.setGravity(Gravity.TOP|Gravity.LEFT);
			location.setGravity(Gravity.LEFT);
			} catch (ParseException e) {
				
			}
			
            child.setTag(jobj);
            
			// The listener returns true, so the long press is consumed and does nothing else.
			if(!readony||jobj.optString("event_status").equals("FORAPPROVAL")||jobj.optString("event_status").equals("DRAFT")
					||jobj.optString("event_status").equals("INACTIVE"))
				child.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(final View p_v){
						return true;
					}
				});
				
        } catch (JSONException e) {
        	
        }
		return child;
    }

    
    	
    @Override
    protected boolean onPreprocess(int cmd, View jview, JSONObject jobj, boolean b_preprocessed){
    	Log.d("SC","onPreprocess cmd="+String.valueOf(cmd));
    	try {
    		if(jobj.has("id")){
    			id_2=jobj.getInt("id");
 
    			if(mode==0 && !b_preprocessed) b_preprocessed = true;
    			if(mode==1 && !b_preprocessed) b_preprocessed = true;
    		}
    	} catch (JSONException e) {
    	}
    	Log.d("SC","onPreprocess done cmd="+String.valueOf(cmd));
    	return b_preprocessed;
    }

 	@Override
 	protected void onPostAction(final int cmd,View view, boolean done){
 	    last_index=-1;
 		if(ll_linear == null){
 			ll_linear = (LinearLayout) TitleView.findViewById(R.id.id_future);
 		}
		
		((View) TitleView.findViewById(R.id.pbHeaderProgress)).setVisibility(View.GONE);

		super.onPostAction(cmd,view, done);
    }

}
