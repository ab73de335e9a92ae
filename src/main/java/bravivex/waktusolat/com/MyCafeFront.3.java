package bravivex.waktusolat.com;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.baseScroller;
import com.ixremex.lib.WaktuSolatClock;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCafeFront extends baseScroller {

	private String tarikh = "";
	private String ftarikh = "";
	public boolean update_table = false;
	private int id_2 = 0;
	public boolean nearby_load = false;
	public String UniqueID = "";
	public WaktuSolatClock mWaktuSolatClock = null;
	public View ClockView = null;
	public ImageView prayerTimeImgView = null;
	private RefreshHandler mRedrawHandler = new RefreshHandler();
	public int display_style = 3;
	public boolean solat_time_enabled = false;
	private String active_section = "point_val";
	public boolean opengl = true;
	public GLActifSolat mRenderer=null; 
	private DatabaseHandler mOpenHelper;
	private double start_detect_location=0;
	
	protected boolean get_activate() {
		boolean not_active=!SolatApplication.getHelper(context).isActivate();
		if (not_active)
			Log.d("myCafeFront","not active1=true");
		else
			Log.d("myCafeFront","not active1=false");
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		float point= pref.getFloat(active_section, 0);
		// Detection start is pushed 6000*60 ms, which is 6 minutes, past the current time.
		start_detect_location=System.currentTimeMillis()+6000*60;
		Random rand = new Random();
		int n = 14;
        int actual_n=rand.nextInt(n);
        
		// Only an activated helper reaches this block. The result then depends only on the stored
		// point count: it is inactive once points reach 500.
		if (!not_active) {
			// Fewer remaining points give a smaller n. For example, point 450 gives remains 50 and
			// n=2, which sets actual_n to (2+1)/2 = 1 below.
			float remains=500-point;
			n=14;
			if (remains<30)
				n=1;
			if ((remains<60) && (remains>=30))
				n=2;
			if ((remains<90) && (remains>=60))
				n=3;
			if ((remains<120) && (remains>=90))
				n=4;
			if ((remains<150) && (remains>=120))
				n=5;
			if ((remains<180) && (remains>=150))
				n=6;
			if ((remains<210) && (remains>=180))
				n=7;
			if ((remains<270) && (remains>=240))
				n=9;
			if ((remains<300) && (remains>=270))
				n=10;
			if ((remains<330) && (remains>=300))
				n=11;
			if ((remains<360) && (remains>=330))
				n=12;
			if ((remains<390) && (remains>=360))
				n=13;
			if ((remains<420) && (remains>=390))
				n=14;
			if ((remains<450) && (remains>=420))
				n=15;
			if ((remains<480) && (remains>=450))
				n=16;
			if ((remains<510) && (remains>=480))
				n=17;
			// Generate a random integer in range 0 to n-1
	        actual_n=rand.nextInt(n);
	        // get median value for probability
	        actual_n=(n+1)/2;
			
			if (not_active)
				Log.d("myCafeFront","not active2=true");
			else
				Log.d("myCafeFront","not active2=false");
			// This overrides the activation result. For an activated helper, true is returned
			// exactly when point >= 500.
			if (point>=500)
				not_active=true;
			else
				not_active=false;
			if (not_active)
				Log.d("myCafeFront","not active3=true");
			else
				Log.d("myCafeFront","not active3=false");
		}
		if (not_active)
			Log.d("myCafeFront","not active=true");
		else
			Log.d("myCafeFront","not active=false");

		// True means the helper is not activated, or the stored points under active_section
		// reached 500.
		return not_active;

	}


	private SharedPreferences getGCMPreferences() {

		return PreferenceManager.getDefaultSharedPreferences(context);
	}


	private int getAppVersion() {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	
	
	/**
	 * Returns "" whenever the stored registration may be stale, and callers treat "" as needing a
	 * new registration. That happens when there is no stored id, the app versionCode differs, the
	 * stored device id differs from UniqueID, or the stored user differs from userid.
	 */
	private String getRegistrationId() {

		final SharedPreferences prefs = getGCMPreferences();
		String registrationId = prefs.getString("registration_id_1", "");
		if (registrationId.isEmpty()) {
			Log.i("myCafeFront", "Registration not found.");
			return "";
		}
		// The Integer.MIN_VALUE default makes a missing version entry count as a version change
		// against a normal versionCode.
		int appVersion = prefs.getInt("appVersion_1", Integer.MIN_VALUE);
		if (appVersion != getAppVersion()) {
			Log.i("myCafeFront", "App version changed.");
			return "";
		}
		String device_id = prefs.getString("device_id", "");
		Log.d("myCafeFront","stored=" + id_2+" gen="+UniqueID);
		if (device_id.equals(UniqueID)==false) {
			Log.i("myCafeFront", "Diff uniqueid");
			return "";
		}

		String reg_userid = prefs.getString("reg_userid", "");
		if (userid.equals(reg_userid)==false) {
			Log.i("myCafeFront", "Userid changed.");
			return "";
		}

		return registrationId;
	}


	public String getUniqueID() {
		String id= mOpenHelper.get_meta_data("device","id");
		
		return id;
	}

	/**
	 * Returns true only when a new registration was requested through action 1000. An existing
	 * registration sends message 1000 instead and returns false.
	 */
	boolean register_gcm_id() {
		String gcm=getRegistrationId();

		if (gcm.isEmpty()) {

			do_server_action(1000,null,null);
			return true;
		}
		else{
			send_message(1000,null,null);

			Log.d("myCafeFront", "Device already Registered");
		}
		return false;

	}
	
	/**
	 * mode is 1 only when tarikh is set; otherwise the list is rebuilt from scratch (mode 0).
	 */
	@Override
	protected void onReachTop(int position)
	{
		if (tarikh.isEmpty()){
			mode=0;
		}
		else {
			mode=1;	
		}
		if (TitleView!=null)
			TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.VISIBLE);

	}
	
	@Override
	protected void onReachBottom(int position)
	{
		Log.d("myCafeFront","scroll:reach bottom");

		// mode is 2 only when tarikh is set, meaning older rows are appended below.
		if (tarikh.isEmpty()){
			mode=0;
		}
		else {
			mode=2;
		}
		
		get_activate();

		if (BottomView != null)
			BottomView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * An empty newname keeps the column name as the JSON key. A missing column or a failed put
	 * leaves jo unchanged.
	 */
	void addcolumn(Cursor c,JSONObject jo,String rowname,String newname){
		if (newname.equals(""))
			newname=rowname;
		int column = c.getColumnIndex(rowname);
		if (column >= 0) {
			try {
				jo.put(newname, c.getString(column));
			} catch (JSONException e1) {

			}
		}
	}
	
	/**
	 * Returns null when the cursor has no "json" column or its text is not valid JSON.
	 */
	JSONObject get_json(Cursor c_tl) {
		int column = c_tl.getColumnIndex("json");
		if (column >= 0) {
			try {
				String json_str = c_tl.getString(column);
				JSONObject obj = new JSONObject(json_str);
				return obj;
			} catch (JSONException e) {
			}
		}
		return null;
	}

	/**
	 * Stores the distance in kilometres; for example, 2500 m becomes 2.5. Nothing is stored when
	 * there is no current location or when vlat/vlng are missing.
	 */
	void calc_distance(JSONObject jo){
		if (mCurrentLocation!=null) {
			try {
				Location loc=new Location("a");
				loc.setLatitude(jo.getDouble("vlat"));
				loc.setLongitude(jo.getDouble("vlng"));

				float distance= loc.distanceTo(mCurrentLocation);

				jo.put("distance",distance/1000.0f);

			} catch (JSONException e) {
			}
		}
	}
	
	/**
	 * Returns the post_date of the newest TIME_LINES row, or "" when the table is empty.
	 */
	public String get_previous_load_date() {
		String last_date = "";
		SQLiteDatabase db = mOpenHelper.getReadableDB();
		String sql_query = "Select * from TIME_LINES order by post_date DESC LIMIT 1";
		Cursor c_tl = db.rawQuery(sql_query, null);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar calendar = Calendar.getInstance();
		int localOffset = TimeZone.getDefault().getOffset(new Date().getTime());


		if (c_tl.moveToFirst()) {
			JSONObject jo = get_json(c_tl);
			last_date = jo.optString("post_date");
			Log.d("myCafeFront","loading... last_date="+last_date);
			
		}
		
		return last_date;
	}


	
	/**
	 * Builds the list only once. After that, update_table stays true and further calls do nothing
	 * until it is set back to false.
	 */
	public void load_table() {

		rootView.findViewById(R.id.bottom_control).setVisibility(View.VISIBLE);

		LinearLayout iv = (LinearLayout) rootView.findViewById(R.id.event_list_buttons3);
		if (iv != null) {
			iv.removeAllViews();
			iv.setVisibility(View.GONE);
		}
		bot_scroll = true;
		top_scroll = true;
		nearby_load = false;
		if (update_table == false) {
			Log.d("myCafeFront","loading... table");
			mOpenHelper.DeleteTimeLinePriorDate();
			SQLiteDatabase db = mOpenHelper.getReadableDB();
			
			String sql_query = "Select * from TIME_LINES order by post_date DESC";

			Cursor c_tl = db.rawQuery(sql_query, null);
			
			int i = 0;
			
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Calendar calendar = Calendar.getInstance();
			int localOffset = TimeZone.getDefault().getOffset(new Date().getTime());
			// local time zone offset in hours
			float offset = localOffset / (1000f * 60 * 60);

			if (c_tl.moveToFirst()) {
				do {
					JSONObject jo = get_json(c_tl);
					Log.d("myCafeFront","loading... table id="+ jo.optString("id"));

					try {
						jo.put("lapse", "0");
						// Rows come newest first, so ftarikh keeps the newest post_date seen on
						// the first row.
						if (ftarikh.length()==0)
							ftarikh=jo.getString("post_date");
						calc_distance(jo);
						try {
							Calendar c = Calendar.getInstance();

							String post_date = jo.getString("post_date_gmt");
							c.setTime(formatter.parse(post_date));
							// One hour less than the local offset is removed from now before
							// comparing with the GMT post time. For example, offset 8 gives 7 h,
							// which is 25,200,000 ms.
							long offset_value = (long) ((offset - (double) 1) * 60 * 60 * 1000);
							long c_time = calendar.getTimeInMillis() - offset_value;
							long triggerTime = c.getTimeInMillis();

							long diff = c_time - triggerTime;
							Log.d("myCafeFront","post_ID="+ jo.getString("post_ID")+" offset="+String.valueOf(offset_value)+" curtime="+String.valueOf(calendar.getTimeInMillis())+" post_date="+String.valueOf(c.getTimeInMillis())+" diff="+String.valueOf(diff/1000));
							// lapse is in seconds. It stays "0" when post_date_gmt fails to parse.
							jo.put("lapse", diff / 1000);
						} catch (ParseException e) {
						}
						
						// The clock and the ad are inserted once, while handling the second row
						// (i==1). A table with a single row never gets them.
						if (i==1){
							  if (solat_time_enabled==true) {
								  if (ClockView == null) {
									  ClockView = InsertClockView();
							
									  if (ClockView!=null) {
										  LinearLayout baseButtons = (LinearLayout) TitleView.findViewById(R.id.event_list_buttons0);
										  baseButtons.addView(ClockView);
										  
										  // The non-OpenGL clock is configured and started here:
										  // LastMinute -1 forces the next redraw to count as a new
										  // minute.
										  if (opengl==false) {
											set_display_stype(); 
											mWaktuSolatClock.LastMinute=-1;
											mRedrawHandler.sleep(500);
										  }
									  }
								  }
							  }
							  
							  View AdView = InsertAdmobAds();
							  if (AdView!=null) {
								  if (BottomView!=null){
									  if (rl.getChildCount()>0)
										  rl.addView(AdView,rl.getChildCount()-1);
									  else
										  rl.addView(AdView, rl.getChildCount());
								  }else
									  rl.addView(AdView, rl.getChildCount());
								  
								  SolatApplication.get_ads_network();
							  }
						}
						
						View newv = InsertLayer(0,jo);

						if (newv != null) {
							// mode 2 (bottom reached) appends before the last child. It only does
							// so when more than two children already exist.
							if (mode == 2) {
								if (rl.getChildCount()>2)
									rl.addView(newv,rl.getChildCount()-1);
							} else if (mode == 1) {
								for (int j = 0; j < rl.getChildCount();) {
									JSONObject obj2 = (JSONObject)rl.getChildAt(j).getTag();
									if (obj2!=null){
										if (obj2.has(keyid)) {
											if (jo.has(keyid)) {
												int old_id=obj2.getInt(keyid);
												int new_id=jo.getInt(keyid);
												if (old_id==new_id){
													// j is not advanced after a removal, and the loop
													// stops, so at most one duplicate is removed per
													// row.
													rl.removeViewAt(j);
													break;
												}
											}
										}
									}
									j++;
								}
								rl.addView(newv, 1);
							} else {
								// mode 0 appends. When BottomView exists, the new view goes before
								// the last child so the bottom view stays last.
								if (BottomView!=null){
									if (rl.getChildCount()>0)
									  rl.addView(newv,rl.getChildCount()-1);
									else
									  rl.addView(newv, rl.getChildCount());
								}
								else
									 rl.addView(newv, rl.getChildCount());
							}
						}

					} catch (JSONException e) {
						Log.d("myCafeFront","Error:"+e.getMessage());

					}
					i += 1;
				} while (c_tl.moveToNext());
			}
			c_tl.close();
			update_table = true;
			data_loaded=true;

		}
	}

	protected void set_notification(View v, String azan,boolean active){

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// The preference key is "Enable<azan>AzanNotify". The active parameter only supplies the
		// default when that key was never saved.
		boolean azanck=pref.getBoolean("Enable" + azan + "AzanNotify", active);

		Switch cb = (Switch)v.findViewById(R.id.notify);
		cb.setText(azan);

		cb.setChecked(azanck);
		try {
			JSONObject jo=new JSONObject();
			// The azan name travels in the switch tag so the listener writes the same key that was
			// read here.
			jo.put("azan",azan);
			cb.setTag(jo);
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
											 boolean isChecked) {
					JSONObject jo = (JSONObject) buttonView.getTag();
					SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
					SharedPreferences.Editor editor = pref.edit();
					String azan = jo.optString("azan");
					editor.putBoolean("Enable" + azan + "AzanNotify", isChecked);
					editor.apply();
					if (mRenderer!=null) {
						mRenderer.refresh_param();
						// Display mode 4 needs message 304 after the switch changes. Other modes
						// only refresh parameters.
						if (((GLActifSolat) mRenderer).display_mode==4)
			           	 	send_message(304, null, null);
					}
					mWaktuSolatClock.reloadsettings();
				}

			});
		} catch (JSONException e) {
		}
	}



	/**
	 * The shared defaults are set first, and each case overrides only what it needs. A
	 * display_style outside 0–16 leaves just these defaults.
	 */
	public void set_display_stype() {


			mWaktuSolatClock.bwithshade = true;
			mWaktuSolatClock.fixed_style = 1;
			mWaktuSolatClock.draw_hadith = false;

			mWaktuSolatClock.rotate = 0;
			switch (display_style) {
				case 0:
					mWaktuSolatClock.display_type = 3;
					mWaktuSolatClock.draw_second_hand = false;
					if (prayerTimeImgView != null)
						prayerTimeImgView.setScaleType(ImageView.ScaleType.FIT_CENTER);


					break;
				case 1:
					mWaktuSolatClock.display_type = 4;
					mWaktuSolatClock.fixed_style = 1;
					mWaktuSolatClock.draw_second_hand = false;
					if (prayerTimeImgView != null)
						prayerTimeImgView.setScaleType(ImageView.ScaleType.FIT_END);

					break;
				case 2:
					mWaktuSolatClock.display_type = 0;
					mWaktuSolatClock.theme_type = 6;

					break;
				case 3:
					mWaktuSolatClock.display_type = 4;
					mWaktuSolatClock.fixed_style = 3;
					mWaktuSolatClock.draw_second_hand = false;
					if (prayerTimeImgView != null)
						prayerTimeImgView.setScaleType(ImageView.ScaleType.FIT_CENTER);

					break;
				case 4:
					mWaktuSolatClock.display_type = 1;

					break;
				case 5:
					mWaktuSolatClock.display_type = 2;

					break;

				case 6:
					mWaktuSolatClock.display_type = 0;
					mWaktuSolatClock.theme_type = 0;

					break;
				case 7:
					mWaktuSolatClock.display_type = 0;
					mWaktuSolatClock.theme_type = 1;

					break;
				case 8:
					mWaktuSolatClock.display_type = 0;
					mWaktuSolatClock.theme_type = 2;

					break;
				case 9:
					mWaktuSolatClock.display_type = 0;
					mWaktuSolatClock.theme_type = 3;

					break;
				case 10:
					mWaktuSolatClock.display_type = 0;
					mWaktuSolatClock.theme_type = 4;

					break;
				case 11:
					mWaktuSolatClock.display_type = 0;
					mWaktuSolatClock.theme_type = 5;

					break;
				case 12:
					mWaktuSolatClock.display_type = 100;
					mWaktuSolatClock.bwithshade = false;
					mWaktuSolatClock.draw_second_hand = false;
					mWaktuSolatClock.draw_clock_hand = false;
					if (prayerTimeImgView != null)
						prayerTimeImgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
					break;
				case 13:
					mWaktuSolatClock.display_type = 4;
					mWaktuSolatClock.fixed_style = 1;
					mWaktuSolatClock.rotate = 90;
					mWaktuSolatClock.draw_second_hand = false;
					if (prayerTimeImgView != null)
						prayerTimeImgView.setScaleType(ImageView.ScaleType.FIT_END);

					break;
				case 14:
					mWaktuSolatClock.display_type = 4;
					mWaktuSolatClock.fixed_style = 1;
					mWaktuSolatClock.rotate = -90;
					mWaktuSolatClock.draw_second_hand = false;
					if (prayerTimeImgView != null)
						prayerTimeImgView.setScaleType(ImageView.ScaleType.FIT_END);

					break;

				case 15:
					mWaktuSolatClock.display_type = 4;
					mWaktuSolatClock.fixed_style = 1;
					mWaktuSolatClock.rotate = -90;
					mWaktuSolatClock.draw_second_hand = false;
					if (prayerTimeImgView != null)
						prayerTimeImgView.setScaleType(ImageView.ScaleType.FIT_START);

					break;
				case 16:
					mWaktuSolatClock.display_type = 4;
					mWaktuSolatClock.fixed_style = 1;
					mWaktuSolatClock.rotate = 90;
					mWaktuSolatClock.draw_second_hand = false;
					if (prayerTimeImgView != null)
						prayerTimeImgView.setScaleType(ImageView.ScaleType.FIT_START);

					break;
			}
	}


}
