package bravivex.waktusolat.com;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.GLSurf;
import com.bravivex.lib.baseScroller;
import com.ixremex.lib.BravivexClass;
import com.ixremex.lib.WaktuSolatClock;
import java.util.Calendar;
import org.json.JSONObject;

public class MyCafeFront extends baseScroller {

	private String tarikh="", ftarikh="";
	private int IDNews=0;
	public boolean update_table=false;
	private boolean table_clear=true;
	public int list_style=0;	
	public WaktuSolatClock mWaktuSolatClock=null;
	public View ClockView=null;
	
	public String Locality="";
	public boolean solat_time_enabled=false;
	public boolean enable_notification=false;
	private boolean inbedded=false;
	public boolean login_ok=false;
	public boolean auto_ringer_silent_enable=false;
	public double 	RingerSilentDuration=0;
	public boolean notification_only=false;
	private boolean ImsakEnabled=true;	
	private double GLT, GBT, HGT, GMT;
	
	public String deviceid="";
	public GLActifSolat mRenderer=null;
	
    public GLSurf mGLView=null; 
    public BravivexClass softnetclass;
    private DatabaseHandler mOpenHelper;
    private boolean pause_sync=false;
	
	@Override
	public void Clear()
	{
		// While a server refresh is rebuilding the table, the list and its state are kept as they
		// are.
		if (!update_table)
		{
			if (rl!=null) {
				try {
					rl.removeAllViews();
				} catch (NullPointerException e)
				{
					
				}
			}
			// mode is set to 0 both before and after InsertTitle, so the title view is built and
			// attached with mode at 0.
			onClear();
			mode=0;
			TitleView=InsertTitle();
			mode=0;
			// The title is always re-added as the last child after the list has been emptied.
			rl.addView(TitleView, rl.getChildCount());
			BottomView=null;
		}
	}
	
	@Override
	protected void onClear ()
	{
		if (!update_table) {
			data_loaded=false;
			IDNews=0;
			tarikh="";
			ftarikh="";
		}
	}
	
	public void onPause() {
		pause_sync=true;
		if (mGLView!=null) mGLView.onPause();
	}	
	
	@Override
	public void onResume() {
		pause_sync=false;
		Log.d("myCafeFront", "before-resume");
		if (mGLView!=null) mGLView.onResume();
		Log.d("myCafeFront", "after-resume");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);	      
		solat_time_enabled=prefs.getBoolean("SOLAT_TIMES", false);
		enable_notification=prefs.getBoolean("NOTIFICATION_ENABLED", false);
		auto_ringer_silent_enable=getBoolean("ringer_silent", false);
		notification_only=getBoolean("notification_only", false);		
		// Throws NumberFormatException if the stored string is not a number; this parse sits
		// outside the try block below, so a bad value aborts the whole resume.
		RingerSilentDuration=Double.parseDouble(prefs.getString("RingerSilentDuration", "0"));
		ImsakEnabled=prefs.getBoolean("ImsakEnabled", true);
		if (ImsakEnabled) {
			// Any stored value above 9 is written back as "9", so the pre-dawn duration is capped
			// at 9 while Imsak is enabled. The local t is not used after the check.
			int t=Integer.parseInt(prefs.getString("PreSubuhDuration", "9"));
			if (t>9) {
				SharedPreferences.Editor edit=prefs.edit();
				edit.putString("PreSubuhDuration", "9");
				edit.commit();
			}
		}
		Log.d("myCafeFront", "OnResume");		
		prefs.getString("backgnd_img", "");		
		boolean backgnd_adjust=prefs.getBoolean("backgnd_adjust", false);
		if (!backgnd_adjust) {
			send_message(805, null, null);
		}
		Log.d("myCafeFront", "OnResume:2");		
		try {
			Locality=prefs.getString("CITY", "");
			// Stored as strings and parsed as float, then widened to double. If any parse fails,
			// the fields after it keep their previous values because the catch is empty.
			GLT=Float.parseFloat(prefs.getString("LAT", "3.1597"));
			GBT=Float.parseFloat(prefs.getString("LONG", "101.7"));
			HGT=Float.parseFloat(prefs.getString("HEIGHT2", "0"));
			GMT=Float.parseFloat(prefs.getString("GMT2", "8"));
		} catch (Exception e) {}
		
		
		Log.d("myCafeFront", "OnResume:3");
    	// Order matters here: embedded mode forces both features on first, and the next check
    	// turns them off only when there is no login and the view is not embedded.
    	if (inbedded) {
			enable_notification=true;
			solat_time_enabled=true;
    	}
		if ((!login_ok) && (!inbedded)) {
			enable_notification=false;
			solat_time_enabled=false;
		}
	
		if (solat_time_enabled) {
			if (mGLView!=null) {
				// Offsets are reloaded and the renderer is reset before the coordinates are set,
				// so the fresh latitude and longitude are not overwritten by the reset.
				mRenderer.solatcalc.reloadOffset();
				mRenderer.reset_param();
				mRenderer.solatcalc.calc_GLT=GLT;
				mRenderer.solatcalc.calc_GBT=GBT;
			}
			Log.d("myCafeFront", "OnResume:4");			
			if (mWaktuSolatClock!=null) {
				mWaktuSolatClock.jlang=mOpenHelper.get_language(prefs.getString("language", "english"));
				mWaktuSolatClock.showNotificationIcon=enable_notification;
				mWaktuSolatClock.solatcalc.reloadOffset();
				mWaktuSolatClock.reloadsettings();
				mWaktuSolatClock.solatcalc.hijri_date="";
				mWaktuSolatClock.solatcalc.JakimIsyak="";
				mWaktuSolatClock.solatcalc.calc_GLT=GLT;
				mWaktuSolatClock.solatcalc.calc_GBT=GBT;
				mWaktuSolatClock.CurrCity=Locality;
				// Only for country code "MY": counts stored prayer-time rows for the zone on
				// today's date. Calendar.MONTH is zero-based, hence the +1. Month and day are
				// zero-padded, so 5 March 2024 becomes "2024-03-05".
				if (mWaktuSolatClock.solatcalc.countrycode.equals("MY")) {
					Calendar c = Calendar.getInstance();			
					int year=c.get(Calendar.YEAR);
					int month=c.get(Calendar.MONTH)+1;
					int day=c.get(Calendar.DATE);
					String mm=String.valueOf(month);
					if(mm.length() <2 ) mm="0"+mm;
					String dd=String.valueOf(day);
					if(dd.length() <2 ) dd="0"+dd;
					String date_str=String.valueOf(year)+"-"+mm+"-"+dd;
					mWaktuSolatClock.db_count=mOpenHelper.getSolatTimeCount(mWaktuSolatClock.solatcalc.solatzone, date_str);
				}
				if (mWaktuSolatClock.pref24hrFormat) Log.d("myCafeFront", "SOLAT:24");
				else Log.d("myCafeFront", "12");
	    		init_basic_feature();
	    	}
		} else {
			if (mGLView!=null) {
				// Dropping the GL view here means a later resume with prayer times enabled skips
				// the renderer updates above, because mGLView stays null.
				mGLView=null;
				if (ClockView!=null) {
					LinearLayout my_time_lay=(LinearLayout) TitleView.findViewById(R.id.event_list_buttons0);
					my_time_lay.removeView(ClockView);
				}
			}
		}
		Log.d("myCafeFront", "OnResume:5");
		send_message(7777, 0, 0);
	}
	
	@Override
	public View InsertTitle()
	{
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	return inflater.inflate(R.layout.time_line, null);
	}	
	
	public void update_venue(View v) {
		
		if (!do_server_action(43, v, null)) showMsg("process busy!");
		else showMsg("Wait...");					
	}
	
	@Override
	protected boolean update_layer(int i, View v, JSONObject json_data) {
		try {
			softnetclass.update_header(v, json_data, 500);
			// Only the first row of a refresh clears the stored timeline. After that, table_clear
			// stays false, so later rows are appended. Rows are saved only when mode is 0 or 1.
			if ((update_table) && (list_style==0)) {
				if (table_clear) {
					table_clear=false;
					mOpenHelper.clear_time_line();
				}
				if ((mode==0) || (mode==1))
					mOpenHelper.add_time_line(json_data);
				Log.d("myCafeFront","from server..");
			} else {
				Log.d("myCafeFront","from db..");
			}		
		} catch (NullPointerException e)
		{
			Clear();
		}
		return true;
	}

	@Override
	protected View InsertLayer(int i, JSONObject json_data) {
		View new_layer=null;
		try {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			new_layer=inflater.inflate(R.layout.news_layout, null);
			// The menu, venue and event buttons are hidden before the row is filled, so they never
			// show on the timeline.
			new_layer.findViewById(R.id.profile_menu).setVisibility(View.GONE);
			new_layer.findViewById(R.id.profile_venue).setVisibility(View.GONE);
			new_layer.findViewById(R.id.profile_event).setVisibility(View.GONE);
			update_layer(i, new_layer, json_data);
		} catch (NullPointerException e)
		{
			Clear();
		}
		return new_layer;
	}
				
	public void update_menu(View v) {
		if (!do_server_action(54, v, null)) showMsg("process busy!");
		else showMsg("Wait...");			
	}
	
	public void update_event(View v) {
		if (!do_server_action(33, v, null)) showMsg("process busy!");
		else showMsg("Wait...");			
	}
	
	public void update_by_venue(View v) {
		if (!do_server_action(34, v, null)) showMsg("process busy!");
		else showMsg("Wait...");			
	}	
	
	public void add_reward(String reward_code, float reward, String reward_desc) {
		// The values are concatenated into the query without encoding, so reward_desc or
		// reward_code containing '&' or '=' would split into extra parameters.
		querystr="function_id="+String.valueOf(149)+"&userid="+userid+"&lat="+String.valueOf(mCurrentLocation.getLatitude())+"&lng="+String.valueOf(mCurrentLocation.getLongitude())+"&mode="+String.valueOf(mode)+"&appid=actif.solat&deviceid="+deviceid;
		querystr+="&reward_code="+reward_code+"&reward="+String.valueOf(reward)+"&reward_desc="+reward_desc;
		if (!do_server_action(149, null, null)) showMsg("process busy!");
		else showMsg("Wait...");		
	}	
	
	private String getAppVersionName() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (final PackageManager.NameNotFoundException e) {
			// The package name comes from this context, so this exception is not expected while
			// the app is running.
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	private String getAppPackage() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
		} catch (final PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
	
}
