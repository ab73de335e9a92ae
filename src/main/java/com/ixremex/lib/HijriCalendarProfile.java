/*
 * Shows one Hijri month as a seven-column grid that also gives the Gregorian date of each day, and
 * lets the user change the length of each Hijri month through a server call. init_calendar finds
 * today's Hijri date: it converts a Gregorian date one or two months back with gregorian_to_hijri,
 * adds the days elapsed since then, and carries any overflow through month lengths read from
 * database metadata. It also records the Gregorian date of day 1 of the current Hijri month.
 * CreateHijriMonth rebuilds the whole view from that anchor and from the shared counters iday,
 * iprev_day, bstart and bmore, which InsertLayer and InsertDay advance cell by cell. NextMonth and
 * PrevMonth move the anchor by one month length and redraw. Server commands 88 and 75 both end in
 * onPostAction, which recomputes today's date and redraws.
 */
package com.ixremex.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.MyScrollView;
import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.genericScroller;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen controller on top of genericScroller that owns both the Hijri grid state and the
 * month-length editor dialog.
 */
public class HijriCalendarProfile extends genericScroller {

	/**
	 * Command code of the settings request, passed to the base class as init_cmd and handled
	 * beside command 75 in getUrl, InsertItems and onPostAction.
	 */
	public static final int GET_HIJRI_SETTING = 88;
	/**
	 * Location sent with the settings request; in this class these values are read only in getUrl.
	 */
	public double lat=0;
	public double lng=0;
	
	/**
	 * Holds 0 until init_calendar first runs. There it shifts a logged date and is then
	 * overwritten with today's Hijri day number, which sets how far to step back to day 1.
	 */
	private int h_offset_d=0;
	
	public String countrycode="";
	public String countryname="";
	/**
	 * Width available for the grid; each of the seven cells gets mWidth/7+1, e.g. 700 gives 101.
	 */
	public int mWidth=100;
	
	private int xwidth=80;
	/**
	 * Running Hijri day counter for the grid. InsertDay increments it for each counted cell and
	 * clamps it at the month length, so it stops growing once the month is filled.
	 */
	private   int iday=0;
	/**
	 * Last day number already drawn. A cell whose iday equals it stays blank, which covers both
	 * the leading empty cells and the cells after the last day.
	 */
	private   int iprev_day=-1;
	
	private   int yheight=30;
	/**
	 * Turns true at the first cell whose column matches the weekday of day 1; until then cells are
	 * blank and iday does not advance.
	 */
	private   boolean bstart=false;
	/**
	 * Each InsertDay call overwrites this with whether days remain in the month; CreateHijriMonth
	 * reads it after five week rows to decide on a sixth.
	 */
	private boolean bmore=false;
	/**
	 * Gregorian label of the last counted cell as day/month, with the month 1-based.
	 */
	private String datestr="";
	
	/**
	 * Hijri date of the displayed month. gregorian_to_hijri writes these fields directly, and
	 * month steps reset h_d to 1.
	 */
	public int h_d, h_m;
	/**
	 * ayear, amonth (0-based) and aday form the Gregorian date of day 1 of the displayed Hijri
	 * month; every grid date is an offset from it.
	 */
	private int h_y, amonth, aday, ayear;
	
	/**
	 * Calendar.DAY_OF_WEEK of day 1, from 1 for Sunday to 7 for Saturday, compared with the cell
	 * position in InsertLayer.
	 */
	private   int new_day_off;
	
	/**
	 * Today's Hijri date as normalized by init_calendar, used only to highlight today's cell.
	 */
	private int cur_h_d=0;
	private int cur_h_m=0;
	private int cur_h_y=0;
	private String site="apps";
	private SharedPreferences settings;
	/**
	 * When true, CreateHijriMonth appends one row per Hijri month, each with a button to change
	 * that month's length.
	 */
	public boolean edit_max=false;
	private int hijri_offset=0;
	
	/**
	 * Single reusable dialog offering lengths 27 to 30; it is built once in the constructor.
	 */
	private AlertDialog dialog1;
	/**
	 * Month row whose button was pressed last. It is set just before dialog1 is shown so the
	 * dialog handler can read the month from the row's JSON tag.
	 */
	private View lview=null;
	
	
	/**
	 * Indexed by h_m-1, so h_m must stay within 1..12 when a label is drawn.
	 */
	String [] hijri_months  = {"Muharram","Safar","Rabiul Awwal","Rabiul Akhir","Jamadil Awwal","Jamadil Akhir","Rejab","Syaaban","Ramadan","Syawal","Zulkaedah","ZulHijja"};
	private String[] items;
	private AlertDialog.Builder builder;
	private ArrayAdapter<String> adapter;
	private DatabaseHandler mOpenHelper;
	/**
	 * Finds the scroll view and frame inside frv for the base class, makes the settings request
	 * the initial command, and builds the length dialog.
	 */
	public  HijriCalendarProfile(Context context, View frv, String u, String upass) {
		super(context, frv, (MyScrollView)frv.findViewById(R.id.fragment_scroll_id), (LinearLayout)frv.findViewById(R.id.big_frame),u, upass);
		init_cmd=GET_HIJRI_SETTING;
		hide_title=false;
		mOpenHelper=BravivexApplication.getHelper(context);
		items = new String[] {"27", "28", "29", "30"};
		adapter = new ArrayAdapter<String>(context,
		        android.R.layout.select_dialog_item, items);
		builder = new AlertDialog.Builder(context);
		builder.setTitle("Change Total Day");
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	// Choice index n sends a length of 27+n, e.g. index 2 sends 29. The month comes
		    	// from the tag of the row stored in lview, so lview must be set before this runs.
		    	if (item==0) {
		    		JSONObject jobj=(JSONObject) lview.getTag();
		    		update_max_hijri(countrycode, jobj.optInt("month"),27);
		    	} else if (item==1) {
		    		JSONObject jobj=(JSONObject) lview.getTag();
		    		update_max_hijri(countrycode, jobj.optInt("month"),28);
		    	} else if (item==2) {
		    		JSONObject jobj=(JSONObject) lview.getTag();
		    		update_max_hijri(countrycode, jobj.optInt("month"),29);
		    	} else if (item==3) {
		    		JSONObject jobj=(JSONObject) lview.getTag();
		    		update_max_hijri(countrycode, jobj.optInt("month"),30);
		    	}
		    	
		    }
		});
		dialog1 = builder.create();
		
	}
	
	/**
	 * Sends command 75 to store the day count of one month for one country. querystr is built here
	 * because getUrl's case 75 supplies only the URL; onPostAction redraws once the command
	 * finishes.
	 */
	public void update_max_hijri(String country_code, int month, int max) {
		showMsg("Wait...!");
		querystr="function_id="+String.valueOf(75)+"&userid="+userid;
		querystr +="&h_m="+String.valueOf(month)+"&imax_day="+String.valueOf(max)+"&country_code="+country_code;
		do_server_action(75,null,null);
	}
	
	/**
	 * Computes today's Hijri date and the Gregorian date of day 1 of its month into shared fields;
	 * it must run before CreateHijriMonth.
	 */
	void init_calendar()
	{
		   
		settings = PreferenceManager.getDefaultSharedPreferences(context);
		String dd=settings.getString("HIJRI_OFFSET", "-1");
		
		try {
			hijri_offset=0;		
			 if (dd!="")
				 hijri_offset=Integer.valueOf(dd);
				
		}catch (Exception e) {
			hijri_offset=0;
		}
		hijri_offset=0;

		Calendar c = Calendar.getInstance();
		int day_offset=hijri_offset;
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		Log.d("WS","Currentday="+String.valueOf(day));
		Log.d("WS",settings.getString("hijri_date", "2014-01-01")+" set def y="+String.valueOf(year)+" m="+String.valueOf(month)+" d="+String.valueOf(day));
		
		int accumulate=0;

		Calendar d2 =Calendar.getInstance();
		int ik_month=month;
		int ik_year=year;

		// In January the working month becomes December of the prior year, so prev_month below is
		// November and the reference date lies two months back; in other months it lies one month
		// back.
		if (ik_month-1<0){ik_month=11;ik_year=ik_year-1;}
		
		if (ik_month-1<0){ik_month=11;ik_year=ik_year-1;}
		
		// convert a date one month back and add the elapsed days to it
		int prev_month=Getmonth(ik_month-1);	
		// ik_month is 0-based, so ik_month-1 names the previous month for Calendar, while ik_month
		// passed to gregorian_to_hijri, which counts months from 1, names that same month; e.g. in
		// June (5) both mean May.
		d2.set(ik_year, prev_month, day);
		
		Calendar d1 =Calendar.getInstance();
		// d1 and d2 keep the current time of day and differ only in date, so the difference below
		// comes out in whole days.
		d1.set(year, Getmonth(month), day);
		
		// Days from the reference date to today, e.g. 31 from 10 May to 10 June. Calendar is
		// lenient, so a day such as 31 in a 30-day month rolls forward, and the linear day term in
		// gregorian_to_hijri shifts in the same way.
		long diffDays=(d1.getTimeInMillis()-d2.getTimeInMillis())/86400000L;
		
		Log.d("hijri.calendar","day diff="+String.valueOf(diffDays));
		
		Log.d("hijri.calendar","before offset "+String.valueOf(day_offset)+" set def y="+String.valueOf(year)+" m="+String.valueOf(month+1)+" d="+String.valueOf(day));
		gregorian_to_hijri(ik_year, ik_month, day);
		
		Log.d("hijri.calendar","hijri before h_y="+String.valueOf(h_y)+" h_m="+String.valueOf(h_m)+" h_d="+String.valueOf(h_d));
		// Moves the converted reference day forward to today. h_d can now exceed the month length,
		// e.g. 20 + 31 = 51.
		h_d+=day_offset+(int) diffDays;
		Log.d("hijri.calendar","day_offset="+String.valueOf(day_offset)+" accumulate="+String.valueOf(accumulate)+" diffDays="+String.valueOf(diffDays));
		Log.d("hijri.calendar","hijri after h_y="+String.valueOf(h_y)+" h_m="+String.valueOf(h_m)+" h_d="+String.valueOf(h_d));
	
		cur_h_d=h_d;
		cur_h_m=h_m;
		cur_h_y=h_y;

		// Month-length rule used throughout: odd months have 30 days and even months 29. Metadata
		// stored under "hijri" with key year_month_maxday then adjusts this: ">" adds one, "<"
		// removes one, "<<" removes two, and anything else, including the default "0", leaves it
		// unchanged.
		int max=29;
		if (h_m%2==1) max=30;
		
		String smax = mOpenHelper.get_meta_data("hijri", String.valueOf(h_y)+"_"
				+String.valueOf(h_m)+"_maxday", "0");
			if (smax.equals(">")) {
				max++;
			}else if (smax.equals("<")) {
				max--;
			}else if (smax.equals("<<")) {
				max--;
				max--;
			}
		// Carries surplus days into the following months, recomputing each month's length as it
		// goes; e.g. 51 in a 30-day month 5 becomes day 21 of month 6. Month 12 rolls over to
		// month 1 of the next year.
		while (h_d>max) {
			h_m++;
			h_d=h_d-max;
			
			if (h_m>12) {
				h_m=1;
				h_y++;
			}
			max=29;
			if (h_m%2==1) max=30;
			smax = mOpenHelper.get_meta_data("hijri", String.valueOf(h_y)+"_"
					+String.valueOf(h_m)+"_maxday", "0");
				if (smax.equals(">")) {
					max++;
				}else if (smax.equals("<")) {
					max--;
				} else if (smax.equals("<<")) {
					max--;
					max--;
				}
			// Updated on every pass, so once the loop ends, today's fields hold the normalized
			// date.
			cur_h_d=h_d;
			cur_h_m=h_m;
			cur_h_y=h_y;
		}
		
		
		Log.d("hijri.calendar","hijri after offset h_y="+String.valueOf(h_y)+" h_m="+String.valueOf(h_m)+" h_d="+String.valueOf(h_d)+" max="+String.valueOf(max));
	
		// Feeds only the log line below: the reference date shifted by h_offset_d, which still
		// holds the previous call's value.
		c.set(ik_year, Getmonth(prev_month), day);
		c.add(Calendar.DATE, h_offset_d);
		int c_year= c.get(Calendar.YEAR);
		int c_month= c.get(Calendar.MONTH);
		int c_day= c.get(Calendar.DAY_OF_MONTH);
		Log.d("hijri.calendar","grego after offset year="+String.valueOf(c_year)+" month="+String.valueOf(c_month+1)+" day="+String.valueOf(c_day));
		Log.d("hijri.calendar"," new hijri="+String.valueOf(h_d)+"/"+String.valueOf(h_m)+"/"+String.valueOf(h_y));

		// Steps back h_d-1 days from today to reach day 1 of the current Hijri month, e.g. 20 days
		// back on day 21. NextMonth, PrevMonth and the grid all work from this anchor.
		h_offset_d=h_d;
		Calendar c3 = Calendar.getInstance();
		c3.add(Calendar.DAY_OF_MONTH, -h_offset_d+1);
		ayear=c3.get(Calendar.YEAR);
		amonth=c3.get(Calendar.MONTH);
		aday=c3.get(Calendar.DAY_OF_MONTH);
	}
	
	@Override
	protected String getUrl(int code,View item_view) {
		String url=null;
		switch (code) {
		case GET_HIJRI_SETTING:
		{
			url=nearby_svr+"actif_areacode.php";
			querystr="id="+String.valueOf(GET_HIJRI_SETTING)+"&userid="+userid;
			querystr +="&lat="+String.valueOf(lat)+"&lng="+String.valueOf(lng);
			querystr +="&countrycode="+countrycode;
		}
		break;
		case 75:{
			url=nearby_svr+site+"/sc_functions.php";
		}
		}
		
		return url;
	}
	
	/**
	 * Allows the first load only once a location is known and no load is running or has finished.
	 */
	protected boolean firstload_cond() {
		return (!bfirst_loaded && !bloading && mCurrentLocation!=null);
	}
	
	/**
	 * Stores server results in preferences. When upperbound is above zero it reads h_m and max_day
	 * from the object at that index. Otherwise it resets all twelve "<m>_maxday" keys to the 30/29
	 * pattern and copies hijri_date and accumulate from the first object if present. A
	 * JSONException skips the commit of that branch.
	 */
	protected void InsertItems(int cmd, View lview, JSONArray arrays, int upperbound) {
		Log.d("SC","over---here:"+String.valueOf(cmd));
		if (cmd==75 || cmd==GET_HIJRI_SETTING) {
			try {
				if (upperbound>0) {
					int m=arrays.getJSONObject(upperbound).getInt("h_m");
					int max=arrays.getJSONObject(upperbound).getInt("max_day");
					settings = PreferenceManager.getDefaultSharedPreferences(context);
					SharedPreferences.Editor editor = settings.edit();	
					editor.putInt(String.valueOf(m)+"_maxday",max);
					editor.commit();
					
				}else {	
					settings = PreferenceManager.getDefaultSharedPreferences(context);
					SharedPreferences.Editor editor = settings.edit();	
					for (int i=1; i<=12; i++) {
						int max=29;
						if (i%2==1) max=30;
						editor.putInt(String.valueOf(i)+"_maxday",max);
					}
				
					if (arrays.getJSONObject(0).has("hijri_date")) {
						editor.putString("hijri_date", arrays.getJSONObject(0).getString("hijri_date"));
						editor.putInt("accumulate", arrays.getJSONObject(0).getInt("accumulate"));
					}
					editor.commit();
				}
				
			}catch(JSONException e) {
				
			}
		}
	}
	
	
	/**
	 * Both hijri commands recompute today and rebuild the grid before the base class does its own
	 * handling.
	 */
	protected  void  onPostAction(int cmd, View itemview, boolean b) {
		if (cmd==75 || cmd==GET_HIJRI_SETTING ) {
			init_calendar();
			CreateHijriMonth();
		}
		super.onPostAction(cmd, itemview, b);
		
	}
	
	/**
	 * Inflates a new header and wires its prev and next areas to month navigation.
	 * CreateHijriMonth calls this on every redraw because rl is cleared each time.
	 */
	public View InsertTitle() {
		View  vt;
		LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		vt = vi.inflate(R.layout.hijri_title, null);

		LinearLayout prev=(LinearLayout)vt.findViewById(R.id.prev);
		LinearLayout next=(LinearLayout)vt.findViewById(R.id.next);
		if (next!=null)
			next.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					NextMonth();
				}
			});
		if (prev!=null)
			prev.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					PrevMonth();
				}
			});
		return vt;
	}
	
	/**
	 * Moves the anchor forward by the length of the month being left, then advances h_m with year
	 * wrap; e.g. leaving a 30-day month moves day 1 forward 30 days.
	 */
	public void NextMonth()
	{
		int max=29;
		if (h_m%2==1) 
		    max=30;
	
		String smax = mOpenHelper.get_meta_data("hijri", String.valueOf(h_y)+"_"
			+String.valueOf(h_m)+"_maxday", "0");
		if (smax.equals(">")) {
			max++;
		}else if (smax.equals("<")) {
			max--;
		}else if (smax.equals("<<")) {
			max--;max--;
		}
		// Only carries the day count to the date shift below; CreateHijriMonth resets iday to 0.
		iday=max;
		h_d=1;
		
		Calendar d1=Calendar.getInstance();
		d1.set(ayear, amonth, aday);
		d1.add(Calendar.DATE, iday );
		ayear=d1.get(Calendar.YEAR);
		amonth=d1.get(Calendar.MONTH);
		aday=d1.get(Calendar.DAY_OF_MONTH);
		
	
		h_m++;
		if (h_m>12) {
			h_m=1;
			h_y++;
		}
		CreateHijriMonth();
	}
	
	/**
	 * Steps h_m back first, so the length used is that of the month being entered; moving day 1
	 * back by that many days lands on the first day of the earlier month.
	 */
	public void PrevMonth()
	{
		h_m--;
		if (h_m==0) {h_m=12;h_y--;}
		int max=29;
		if (h_m%2==1) 
			max=30;
		String smax = mOpenHelper.get_meta_data("hijri", String.valueOf(h_y)+"_"
				+String.valueOf(h_m)+"_maxday", "0");
			if (smax.equals(">")) {
				max++;
			}else if (smax.equals("<")) {
				max--;
			}else if (smax.equals("<<")) {
				max--;max--;
			}
		iday=max;

		
		h_d=1;
		
		Calendar d1=Calendar.getInstance();
		d1.set(ayear,amonth,aday);
		d1.add(Calendar.DATE, -iday);
		ayear=d1.get(Calendar.YEAR);
		amonth=d1.get(Calendar.MONTH);
		aday=d1.get(Calendar.DAY_OF_MONTH);
		
		CreateHijriMonth();
	}
	
	/**
	 * Rebuilds the screen: it clears rl, adds the header, resets the grid counters and reads the
	 * weekday of the anchor. It then adds the weekday header row and five week rows, plus a sixth
	 * when bmore shows days remain, and finally labels the header and optionally appends the
	 * length editor.
	 */
	void  CreateHijriMonth()
	{
		rl.removeAllViews();
		TitleView=InsertTitle();
		mode=0;
		rl.addView(TitleView, rl.getChildCount());
        BottomView=null;
        
        xwidth=80;
		iday=0;
		iprev_day=-1;
		 
		yheight=60;
		bstart=false;
		LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View vlayer=li.inflate(R.layout.layerui,null);
		
		xwidth=mWidth;
		yheight=130;
		
		Calendar d2 =Calendar.getInstance();
		d2.set(ayear, amonth, aday);
		// Taken from the anchor, so the first week row places day 1 under its own weekday.
		new_day_off=d2.get(Calendar.DAY_OF_WEEK);
		rl.addView(vlayer);
		
		// Seven cells share mWidth; the extra pixel offsets the truncation of the integer
		// division.
		xwidth=(mWidth/7)+1;
		yheight=110;
		
		InsertLayerDay();
		
		InsertLayer();
		InsertLayer();
		InsertLayer();
		InsertLayer();
		InsertLayer();
		// bmore reflects the last cell of the fifth row; e.g. a 30-day month starting on Saturday
		// fills 29 days in five rows and needs a sixth.
		if (bmore) 
		   InsertLayer();		
		
		if (TitleView!=null) {
			TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.GONE);
			TextView label=(TextView)TitleView.findViewById(R.id.txtLabel);
			label.setText(this.hijri_months[h_m-1]+", "+String.valueOf(h_y));
		}
		

		
		// Each month's length in the editor uses year h_y and the same metadata rule as
		// init_calendar.
		if (edit_max) {
			View vs=li.inflate(R.layout.setting_hijri_max_month, null);
			if (vs!=null) {
				TextView txt=(TextView)vs.findViewById(R.id.h_month);
				txt.setText("Month of Hijri");
				Button btn=(Button)vs.findViewById(R.id.adjust_max);
				btn.setText("Total Day");
				vs.findViewById(R.id.h_total_day).setVisibility(View.GONE);
				rl.addView(vs);
			}
			settings = PreferenceManager.getDefaultSharedPreferences(context);
			for (int i=1; i<=12; i++) {
				int max=29;
				if (i%2==1) max=30;
				
				String smax = mOpenHelper.get_meta_data("hijri", String.valueOf(h_y)+"_"
						+String.valueOf(i)+"_maxday", "0");
					if (smax.equals(">")) {
						max++;
					}else if (smax.equals("<")) {
						max--;
					}else if (smax.equals("<<")) {
						max--;max--;
					}
				InsertMonthSetup(i,max);
			}
		}
		
	}
	
	/**
	 * Adds one editable month row. The row carries its month and length as a JSON tag, and its
	 * button carries the row, so a click can hand the row to the shared dialog through lview.
	 */
	void InsertMonthSetup(int m_index, int max) {
		LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View vs=vi.inflate(R.layout.setting_hijri_max_month, null);
		if (vs!=null) {
			try {
				JSONObject jobj = new JSONObject();
				jobj.put("month", m_index);
				jobj.put("max", max);
				vs.setTag(jobj);
				TextView txt=(TextView)vs.findViewById(R.id.h_month);
				txt.setText(this.hijri_months[m_index-1]);
				txt=(TextView)vs.findViewById(R.id.h_total_day);
				txt.setText(String.valueOf(max));
				vs.findViewById(R.id.adjust_max).setTag(vs);
				vs.findViewById(R.id.adjust_max).setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						lview=(View)arg0.getTag();
						dialog1.show();
					}
				});
				rl.addView(vs);

			} catch(JSONException e) {
				
			}
		}
	}
	
	
	/**
	 * Adds one cell to the layer_id row of vlayer and sets its width to xwidth. With bcount true
	 * it labels the cell with the Gregorian date iday days after the anchor, then increments iday
	 * and clamps it to the month length. bmore is updated on every call; uncounted cells compare
	 * iday with 29.
	 */
	View InsertDay( View vlayer, boolean bcount)
	{
		View  vt;
		
		LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		vt = vi.inflate(R.layout.dayui2, null);
		LinearLayout d0i=(LinearLayout)vlayer.findViewById(R.id.layer_id);
		// add this view to the UI
		d0i.addView(vt);
		
		LinearLayout d1=(LinearLayout)vt.findViewById(R.id.layoutday);	

		LinearLayout.LayoutParams lp= new LinearLayout.LayoutParams(
				this.xwidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		d1.setLayoutParams(lp);
		LinearLayout d2=(LinearLayout)vt.findViewById(R.id.layoutday1);
		if (d2!=null)
			d2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
				}
			});
		int key=29;
		if (bcount) {
			Calendar dt2=Calendar.getInstance();
			dt2.set(ayear, amonth, aday);
	        // iday is read before the increment, so day 1 uses offset 0 and shows the anchor date
	        // itself.
	        dt2.add(Calendar.DATE, iday);	        
			// These locals shadow the anchor fields, so the anchor is never moved here.
			int amonth=dt2.get(Calendar.MONTH);
			int aday=dt2.get(Calendar.DAY_OF_MONTH);	
			iday++;
			datestr=String.valueOf(aday)+"/"+String.valueOf(amonth+1);
			if (h_m%2==1) key=30;
			
			String smax = mOpenHelper.get_meta_data("hijri", String.valueOf(h_y)+"_"
					+String.valueOf(h_m)+"_maxday", "0");
				if (smax.equals(">")) {
					key++;
				}else if (smax.equals("<")) {
					key--;
				}else if (smax.equals("<<")) {
					key--;
					key--;
				}
			// e.g. in a 29-day month, the cell after day 29 computes 30 and is pulled back to 29,
			// so InsertLayer sees no change and leaves it blank.
			if (iday> key) iday=key;
		}

		
		if (iday<key)
		   bmore=true;
		else 
		   bmore=false;
		
        return vt;
	}
	
	/**
	 * Adds the Sunday-to-Saturday header row; bcount is false, so no day is counted.
	 */
	View InsertLayerDay() 
	{   
		View  vt;
		LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		vt = vi.inflate(R.layout.layerui, null);
		
		((TextView) InsertDay(vt,false).findViewById(R.id.from_id)).setText("SUN");
		((TextView) InsertDay(vt,false).findViewById(R.id.from_id)).setText("MON");
		((TextView) InsertDay(vt,false).findViewById(R.id.from_id)).setText("TUE");
		((TextView) InsertDay(vt,false).findViewById(R.id.from_id)).setText("WED");
		((TextView) InsertDay(vt,false).findViewById(R.id.from_id)).setText("THU");
		((TextView) InsertDay(vt,false).findViewById(R.id.from_id)).setText("FRI");
		((TextView) InsertDay(vt,false).findViewById(R.id.from_id)).setText("SAT");
		
		rl.addView(vt);
		
		return vt;
	}
	

	/**
	 * Adds one week row of seven cells in Sunday-to-Saturday order. Before each cell, bstart turns
	 * on at the position equal to new_day_off. A cell gets a number only when iday changed since
	 * the previous cell.
	 */
	View InsertLayer()
	{
		
		View  vt,vs,vu,vv,vw,vx,vy,vz;
		LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		vt = vi.inflate(R.layout.layerui, null);

		if (!bstart) {
			if (new_day_off==1)
				{
				   bstart=true;
				}
		}
		vs=InsertDay(vt,bstart);
		int t=0;

		// t keeps the day number only for a newly counted day; 0 means the cell is left blank.
		if (iday!=iprev_day) {
			t=iday;
			iprev_day=iday;
		}
		TextView txt=(TextView)vs.findViewById(R.id.from_id);
		LinearLayout bll=(LinearLayout)vs.findViewById(R.id.layoutday1);
		if (t>0) {
			// Later rules override earlier ones: days 13 to 15 get green, all of month 9 yellow,
			// day 1 of month 10 and days 10 to 13 of month 12 red, then day 9 of month 12 and day
			// 10 of month 1 get their own shades.
			if (iday==13 || iday==14|| iday==15){
				bll.setBackgroundColor(Color.rgb(0,255,0));
			}
			if (h_m==9){
				bll.setBackgroundColor(Color.rgb(255,255,0));
			}
			if (h_m==10 && iday==1){
				bll.setBackgroundColor(Color.rgb(255,0,0));
			}
			if (h_m==12){
				if (iday==10 || iday==11 || iday==12 || iday==13){
					bll.setBackgroundColor(Color.rgb(255,0,0));
				}
			}
			if (h_m==12 && iday==9){
				bll.setBackgroundColor(Color.rgb(127,255,0));
			}
			
			if (h_m==1 && iday==10){
				bll.setBackgroundColor(Color.rgb(0,255,127));
			}
		}

		// Today's cell turns gray with white shadowed text; iday was already incremented, so it
		// equals the day number shown.
		if (iday==cur_h_d && h_m==cur_h_m && h_y==cur_h_y) {
			bll.setBackgroundColor(Color.rgb(128,128,128));
			txt=(TextView)vs.findViewById(R.id.txtLabel);
			txt.setTextColor(Color.rgb(255,255,255));
			txt.setShadowLayer(10.0f , 0.0f, 2.0f, Color.BLACK);
			
			txt=(TextView)vs.findViewById(R.id.from_id);
			txt.setTextColor(Color.rgb(255,255,255));
			txt.setShadowLayer(10.0f , 0.0f, 2.0f, Color.BLACK);
		}
		// After the today block txt points at from_id again, so the number goes there and the
		// Gregorian label goes into txtLabel.
		if (t>0)  {
			txt.setText(String.valueOf(t));
			txt=(TextView)vs.findViewById(R.id.txtLabel);
			txt.setText(datestr);
		}
		
        if (!bstart) {
			if (new_day_off==2)
				{
				   bstart=true;
				}
		}
		
		vu=InsertDay(vt,bstart);
	 
		if (iday!=iprev_day) {
			t=iday;
			iprev_day=iday;
		}else t=0;
		TextView txt1=(TextView)vu.findViewById(R.id.from_id);
		LinearLayout bll1=(LinearLayout)vu.findViewById(R.id.layoutday1);
		
		
		if (t>0)  {
			// Monday and Thursday cells get a darker green base before the day rules are applied.
			bll1.setBackgroundColor(Color.rgb(0,128,0));
			if (iday==13 || iday==14|| iday==15){
				bll1.setBackgroundColor(Color.rgb(0,255,0));
			}
			if (h_m==9){
				bll1.setBackgroundColor(Color.rgb(255,255,0));
			}
			if (h_m==10 && iday==1){
				bll1.setBackgroundColor(Color.rgb(255,0,0));
			}
			if (h_m==12){
				if (iday==10 || iday==11 || iday==12 || iday==13){
					bll1.setBackgroundColor(Color.rgb(255,0,0));
				}
			}
			if (h_m==12 && iday==9){
				bll1.setBackgroundColor(Color.rgb(255,127,0));
			}
			
			if (h_m==1 && iday==10){
				bll1.setBackgroundColor(Color.rgb(0,127,255));
			}
		}
	
		if (iday==cur_h_d && h_m==cur_h_m && h_y==cur_h_y) {
			bll1.setBackgroundColor(Color.rgb(128,128,128));
			txt1=(TextView)vu.findViewById(R.id.txtLabel);
			txt1.setTextColor(Color.rgb(255,255,255));
			txt1.setShadowLayer(10.0f , 0.0f, 2.0f, Color.BLACK);
			
			txt1=(TextView)vu.findViewById(R.id.from_id);
			txt1.setTextColor(Color.rgb(255,255,255));
			txt1.setShadowLayer(10.0f , 0.0f, 2.0f, Color.BLACK);
		}
		if (t>0)  {
			txt1.setText(String.valueOf(t));
			txt1=(TextView)vu.findViewById(R.id.txtLabel);
			txt1.setText(datestr);
		}
		
        if (!bstart) {
			if (new_day_off==3)
				{
				   bstart=true;
				}
		}
		
		vv=InsertDay(vt,bstart);
	 
		if (iday!=iprev_day) {
			t=iday;
			iprev_day=iday;
		}else t=0;
		TextView txt2=(TextView)vv.findViewById(R.id.from_id);
		LinearLayout bll2=(LinearLayout)vv.findViewById(R.id.layoutday1);
		if (t>0) {
			if (iday==13 || iday==14|| iday==15) {
				bll2.setBackgroundColor(Color.rgb(0,255,0));
			}
			if (h_m==9){
				bll2.setBackgroundColor(Color.rgb(255,255,0));
			}
			if (h_m==10 && iday==1){
				bll2.setBackgroundColor(Color.rgb(255,0,0));
			}
			if (h_m==12){
				if (iday==10 || iday==11 || iday==12 || iday==13){
					bll2.setBackgroundColor(Color.rgb(255,0,0));
				}
			}
			if (h_m==12 && iday==9){
				bll2.setBackgroundColor(Color.rgb(255,127,0));
			}
			
			if (h_m==1 && iday==10){
				bll2.setBackgroundColor(Color.rgb(0,127,255));
			}
		}

		if (iday==cur_h_d && h_m==cur_h_m && h_y==cur_h_y) {
			bll2.setBackgroundColor(Color.rgb(128,128,128));
			txt2=(TextView)vv.findViewById(R.id.txtLabel);
			txt2.setTextColor(Color.rgb(255,255,255));
			txt2.setShadowLayer(10.0f , 0.0f, 2.0f, Color.BLACK);
			
			txt2=(TextView)vv.findViewById(R.id.from_id);
			txt2.setTextColor(Color.rgb(255,255,255));
			txt2.setShadowLayer(10.0f , 0.0f, 2.0f, Color.BLACK);
		}
		if (t>0) 
		{txt2.setText(String.valueOf(t));
		txt2=(TextView)vv.findViewById(R.id.txtLabel);
		  txt2.setText(datestr);
		}
        if (!bstart) {
			if (new_day_off==4)
				{
				   bstart=true;
				}
		}
		
		vw=InsertDay(vt,bstart);
	 
		if (iday!=iprev_day) {
			t=iday;
			iprev_day=iday;
		}else t=0;
		TextView txt3=(TextView)vw.findViewById(R.id.from_id);
		LinearLayout bll3=(LinearLayout)vw.findViewById(R.id.layoutday1);
		if (t>0) {
			if (iday==13 || iday==14|| iday==15){
				bll3.setBackgroundColor(Color.rgb(0,255,0));
			}
			if (h_m==9){
				bll3.setBackgroundColor(Color.rgb(255,255,0));
			}
			if (h_m==10 && iday==1){
				bll3.setBackgroundColor(Color.rgb(255,0,0));
			}
			if (h_m==12){
				if (iday==10 || iday==11 || iday==12 || iday==13){
					bll3.setBackgroundColor(Color.rgb(255,0,0));
				}
			}
			if (h_m==12 && iday==9){
				bll3.setBackgroundColor(Color.rgb(255,127,0));
			}
			
			if (h_m==1 && iday==10){
				bll3.setBackgroundColor(Color.rgb(0,127,255));
			}
		}

		if (iday==cur_h_d && h_m==cur_h_m && h_y==cur_h_y) {
			bll3.setBackgroundColor(Color.rgb(128,128,128));
			txt3=(TextView)vw.findViewById(R.id.txtLabel);
			txt3.setTextColor(Color.rgb(255,255,255));
			txt3.setShadowLayer(10.0f , 0.0f, 2.0f, Color.BLACK);
			
			txt3=(TextView)vw.findViewById(R.id.from_id);
			txt3.setTextColor(Color.rgb(255,255,255));
			txt3.setShadowLayer(10.0f , 0.0f, 2.0f, Color.BLACK);
		}
		if (t>0) 
		{txt3.setText(String.valueOf(t));
		 txt3=(TextView)vw.findViewById(R.id.txtLabel);
		 txt3.setText(datestr);
		}		
        if (!bstart) {
			if (new_day_off==5)
				{
				   bstart=true;
				}
		}
		
		vx=InsertDay(vt,bstart);
	 
		if (iday!=iprev_day) {
			t=iday;
			iprev_day=iday;
		}else t=0;
		TextView txt4=(TextView)vx.findViewById(R.id.from_id);
		LinearLayout bll4=(LinearLayout)vx.findViewById(R.id.layoutday1);
		
		if (t>0) 
		  {
			bll4.setBackgroundColor(Color.rgb(0,128,0));
			if (iday==13 || iday==14|| iday==15){
				bll4.setBackgroundColor(Color.rgb(0,255,0));
			}
			if (h_m==9){
				bll4.setBackgroundColor(Color.rgb(255,255,0));
			}
			if (h_m==10 && iday==1){
				bll4.setBackgroundColor(Color.rgb(255,0,0));
			}
			if (h_m==12){
				if (iday==10 || iday==11 || iday==12 || iday==13){
					bll4.setBackgroundColor(Color.rgb(255,0,0));
				}
			}
			if (h_m==12 && iday==9){
				bll4.setBackgroundColor(Color.rgb(255,127,0));
			}
			
			if (h_m==1 && iday==10){
				bll4.setBackgroundColor(Color.rgb(0,127,255));
			}
		  }

		if (iday==cur_h_d && h_m==cur_h_m && h_y==cur_h_y) {
			bll4.setBackgroundColor(Color.rgb(128,128,128));
			txt4=(TextView)vx.findViewById(R.id.txtLabel);
			txt4.setTextColor(Color.rgb(255,255,255));
			txt4.setShadowLayer(10.0f , 0.0f, 2.0f, Color.BLACK);
			
			txt4=(TextView)vx.findViewById(R.id.from_id);
			txt4.setTextColor(Color.rgb(255,255,255));
			txt4.setShadowLayer(10.0f , 0.0f, 2.0f, Color.BLACK);
		}
		if (t>0) 
		{txt4.setText(String.valueOf(t));
		 txt4=(TextView)vx.findViewById(R.id.txtLabel);
		  txt4.setText(datestr);
		}
        if (!bstart) {
			if (new_day_off==6)
				{
				   bstart=true;
				}
		}
		
		vy=InsertDay(vt,bstart);
	 
		if (iday!=iprev_day) {
			t=iday;
			iprev_day=iday;
		}else t=0;
		TextView txt5=(TextView)vy.findViewById(R.id.from_id);
		LinearLayout bll5=(LinearLayout)vy.findViewById(R.id.layoutday1);
		
		if (t>0) 
		  {
			if (iday==13 || iday==14|| iday==15){
				bll5.setBackgroundColor(Color.rgb(0,255,0));
			}
			if (h_m==9){
				bll5.setBackgroundColor(Color.rgb(255,255,0));
			}
			if (h_m==10 && iday==1){
				bll5.setBackgroundColor(Color.rgb(255,0,0));
			}
			if (h_m==12){
				if (iday==10 || iday==11 || iday==12 || iday==13){
					bll5.setBackgroundColor(Color.rgb(255,0,0));
				}
			}
			if (h_m==12 && iday==9){
				bll5.setBackgroundColor(Color.rgb(255,127,0));
			}
			
			if (h_m==1 && iday==10){
				bll5.setBackgroundColor(Color.rgb(0,127,255));
			}
		  }

		if (iday==cur_h_d && h_m==cur_h_m && h_y==cur_h_y) {
			bll5.setBackgroundColor(Color.rgb(128,128,128));
			txt5=(TextView)vy.findViewById(R.id.txtLabel);
			txt5.setTextColor(Color.rgb(255,255,255));
			txt5.setShadowLayer(10.0f , 0.0f, 2.0f, Color.BLACK);
			
			txt5=(TextView)vy.findViewById(R.id.from_id);
			txt5.setTextColor(Color.rgb(255,255,255));
			txt5.setShadowLayer(10.0f , 0.0f, 2.0f, Color.BLACK);
		}
		if (t>0) 
		{txt5.setText(String.valueOf(t));
		 txt5=(TextView)vy.findViewById(R.id.txtLabel);
		  txt5.setText(datestr);
		}
        if (!bstart) {
			if (new_day_off==7)
				{
				   bstart=true;
				}
		}
		
		vz=InsertDay(vt,bstart);
	 
		if (iday!=iprev_day) {
			t=iday;
			iprev_day=iday;
		}else t=0;
		TextView txt6=(TextView)vz.findViewById(R.id.from_id);
		LinearLayout bll6=(LinearLayout)vz.findViewById(R.id.layoutday1);
		
		if (t>0) 
		  {
			if (iday==13 || iday==14|| iday==15){
				bll6.setBackgroundColor(Color.rgb(0,255,0));
			}
			if (h_m==9){
				bll6.setBackgroundColor(Color.rgb(255,255,0));
			}
			if (h_m==10 && iday==1){
				bll6.setBackgroundColor(Color.rgb(255,0,0));
			}
			if (h_m==12){
				if (iday==10 || iday==11 || iday==12 || iday==13){
					bll6.setBackgroundColor(Color.rgb(255,0,0));
				}
			}
			if (h_m==12 && iday==9){
				bll6.setBackgroundColor(Color.rgb(255,127,0));
			}
			
			if (h_m==1 && iday==10){
				bll6.setBackgroundColor(Color.rgb(0,127,255));
			}
		  }

		if (iday==cur_h_d && h_m==cur_h_m && h_y==cur_h_y) {
			bll6.setBackgroundColor(Color.rgb(128,128,128));
			txt6=(TextView)vz.findViewById(R.id.txtLabel);
			txt6.setTextColor(Color.rgb(255,255,255));
			txt6.setShadowLayer(10.0f , 0.0f, 2.0f, Color.BLACK);
			
			txt6=(TextView)vz.findViewById(R.id.from_id);
			txt6.setTextColor(Color.rgb(255,255,255));
			txt6.setShadowLayer(10.0f , 0.0f, 2.0f, Color.BLACK);
		}
		if (t>0) 
		{txt6.setText(String.valueOf(t));
		 txt6=(TextView)vz.findViewById(R.id.txtLabel);
		  txt6.setText(datestr);
		}
		
		rl.addView(vt);

        return vt;		
	}
    
	
	/**
	 * Converts a Gregorian date with a 1-based month into Hijri fields by way of a Julian Day
	 * Number, writing h_y, h_m and h_d directly.
	 */
	private  void gregorian_to_hijri(int year, int month, int day)
	{

		   int i;
		   float julianDays;
		   int jd;

		   /* Calculate the julian days */
		   if ((year > 1582) || (year == 1582 && month > 10) || (year == 1582 && month == 10 && day > 14))
		   {
		      // (month - 14) / 12 truncates to -1 for January and February and to 0 otherwise,
		      // e.g. month 3 gives -11/12 = 0, so January and February count as the end of the
		      // prior year.
		      jd = ((1461 * (year + 4800 + ((month - 14) / 12))) / 4) + ((367 * (month - 2 - 12 * ((month - 14) / 12))) / 12)
		            - ((3 * ((year + 4900 + ((month - 14) / 12)) / 100)) / 4) + day - 32075;
		   }
		   else
		   {
		      // Dates up to 14 October 1582 use the Julian-calendar day count instead.
		      jd = 367 * year
		            - ((7 * (year + 5001 + ((month - 9) / 7))) / 4)
		            + ((275 * month) / 9) + day + 1729777;
		   }

		   julianDays = jd;

		   // Shifts the day count to a new epoch and splits it into 30-year cycles of 10631 days;
		   // cy is the cycle index and i the day within the cycle, offset by 354.
		   i = (int) julianDays - 1937808;
		   int cy = (i - 1) / 10631;
		   i = i - (cy * 10631) + 354;
		   // j is the year within the cycle, found from day i by integer ratios; i is then reduced
		   // to a day within that year.
		   int j = ((10985 - i) / 5316) * ((50 * i) / 17719) +
		        (i / 5670) * ((43 * i) / 15238);
		   i = i - ((30 - j) / 15) * ((17719 * j) / 50) -
			   (j / 16) * ((15238 * j) / 43) + 29;
		   // The month comes from the day of the year at 709/24, about 29.54, days per month, and
		   // the remainder is the day.
		   int cm = (24 * i) / 709;
		   int cd = i - ((709 * cm) / 24);
		   int cpcd=j;

		   // Thirty years per cycle plus the year within it, minus thirty because cy counts from
		   // the cycle before.
		   int hijri_year = cy * 30 + cpcd - 30;
		   int hijri_month = cm;
		   int hijri_day = cd;

		   h_y = hijri_year;
		   h_m = hijri_month;
		   h_d = hijri_day;
	}

	@Override
	public void LocationChanged(Location mCurrentLocation) {
		this.mCurrentLocation=mCurrentLocation;

		if (!location_changed_loaded) {
			location_changed_loaded=true;
			bfirst_loaded=false;
			data_loaded=false;
			firstLoad(); 
			
			init_calendar();
			CreateHijriMonth();
		
		}
	}
	
	
	/**
	 * Passes 0 to 10 through unchanged and maps anything else, including -1 and 11, to 11.
	 */
	int Getmonth(int m) {
		int res=0;
		switch(m) {
		
		case 0: res=0;break; 
		case 1: res=1;break; 
		case 2: res=2;break; 
		case 3: res=3;break; 
		case 4: res=4;break; 
		case 5: res=5;break; 
		case 6: res=6;break; 
		case 7: res=7;break; 
		case 8: res=8;break; 
		case 9: res=9;break; 
		case 10: res=10;break; 
		default: res=11;break; 
		}
		
		return res;
	}
}
