package bravivex.waktusolat.com;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import com.bravivex.lib.DSolatCalc;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.baseScroller;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class MyCafeFront extends baseScroller {
	
	public int viewWidth = 100;
	
	private HorizontalScrollView horizontalScrollView2 = null;
	private boolean auto_nearby_venue = true;

	public GLActifSolat mRenderer = null;
	public LinearLayout hrl3 = null;
	
	private DatabaseHandler mOpenHelper;
	 
	/**
	 * Inflates one day card, fills it from an already calculated DSolatCalc, and appends it to
	 * hrl3.
	 */
	public void add_solat_time(DSolatCalc doj, Calendar c) {
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService
    		      (Context.LAYOUT_INFLATER_SERVICE);
	
		 View myView = inflater.inflate(R.layout.solat_time_view, null);
		 // Each card is three times viewWidth wide, and its height follows its content.
		 myView.setLayoutParams(new ViewGroup.LayoutParams(viewWidth * 3, ViewGroup.LayoutParams.WRAP_CONTENT));
		 
		 String dateFormatString = doj.mDateFormat;
		 // The date line uses the calculator's own format pattern, applied to the Calendar passed
		 // in.
		 CharSequence ch = DateFormat.format(dateFormatString, c);
		 ((TextView) myView.findViewById(R.id.id_waktu_date)).setText(ch.toString());
		 ((TextView) myView.findViewById(R.id.id_waktu_date_hijri)).setText(doj.hijri_date);
		 
		 ((TextView) myView.findViewById(R.id.id_waktu_imsak)).setText(doj.JakimImsak);
		 ((TextView) myView.findViewById(R.id.id_waktu_fajr)).setText(doj.JakimSubuh);
		 ((TextView) myView.findViewById(R.id.id_waktu_syuruk)).setText(doj.JakimSyuruk);
		 ((TextView) myView.findViewById(R.id.id_waktu_dhuha)).setText(doj.DhuhaTime);
		 
		 ((TextView) myView.findViewById(R.id.id_waktu_zohor)).setText(doj.JakimZohor);
		 ((TextView) myView.findViewById(R.id.id_waktu_asar)).setText(doj.JakimAsar);
		 ((TextView) myView.findViewById(R.id.id_waktu_maghrib)).setText(doj.JakimMaghrib);
		 ((TextView) myView.findViewById(R.id.id_waktu_isyak)).setText(doj.JakimIsyak);
         
         hrl3.addView(myView);
	} 
	
	private double GLT, GBT, GMT;
	
	/**
	 * Builds seven consecutive day cards starting today, appended to hrl3 in date order. Nothing
	 * is added when mRenderer is null. hrl3 must already be set, which SolatListing does before
	 * calling this.
	 */
	protected void add_solat_time_value() {
		
		if (mRenderer != null) {
			Calendar c = Calendar.getInstance();
			int inYear = c.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, while CalcSolatTime receives a one-based month.
			int inMonth = c.get(Calendar.MONTH) + 1;
			int inDay = c.get(Calendar.DAY_OF_MONTH);
			
			DSolatCalc doj = new DSolatCalc(context);
			doj.reloadOffset();
			
			// Each calculator starts with empty hijri and Isyak strings, so a failed calculation
			// shows blanks rather than another day's values.
			doj.hijri_date = "";
			doj.JakimIsyak = "";
			// Every DSolatCalc receives the same Calendar instance, which this method keeps
			// advancing.
			doj.cal = c;
			doj.calc_GLT = GLT; doj.calc_GBT = GBT; doj.GMT = GMT;
			doj.ignored_timed = true; doj.do_hijri_calc = true;
			doj.Format24hr = mRenderer.pref24hrFormat; 
			doj.TAG = "hijri." + "calc"; doj.offset_second=0;
			doj.CalcSolatTime(mRenderer.prefEnglish, context, inYear, inMonth, inDay, "hijri." + "calc", true);
			
			add_solat_time(doj, c);
			
			// Calendar.add rolls over month and year boundaries. The year, month and day are
			// re-read after each step so the next calculation gets the true date.
			c.add(Calendar.DAY_OF_MONTH, 1);
			inYear = c.get(Calendar.YEAR);
			inMonth = c.get(Calendar.MONTH) + 1;
			inDay = c.get(Calendar.DAY_OF_MONTH);
			
			doj = new DSolatCalc(context);
			doj.reloadOffset();
			
			doj.hijri_date = "";
			doj.JakimIsyak = "";
			doj.cal = c;
			doj.calc_GLT = GLT; doj.calc_GBT = GBT; doj.GMT = GMT;
			doj.ignored_timed = true; doj.do_hijri_calc = true;
			doj.Format24hr = mRenderer.pref24hrFormat; 
			doj.TAG = "hijri." + "calc"; doj.offset_second=0;
			doj.CalcSolatTime(mRenderer.prefEnglish, context, inYear, inMonth, inDay, "hijri." + "calc", true);

			add_solat_time(doj, c);
			
			c.add(Calendar.DAY_OF_MONTH, 1);
			inYear = c.get(Calendar.YEAR);
			inMonth = c.get(Calendar.MONTH) + 1;
			inDay = c.get(Calendar.DAY_OF_MONTH);
			
			doj = new DSolatCalc(context);
			doj.reloadOffset();
			
			doj.hijri_date = "";
			doj.JakimIsyak = "";
			doj.cal = c;
			doj.calc_GLT = GLT; doj.calc_GBT = GBT; doj.GMT = GMT;
			doj.ignored_timed = true; doj.do_hijri_calc = true;
			doj.Format24hr = mRenderer.pref24hrFormat; 
			doj.TAG = "hijri." + "calc"; doj.offset_second=0;
			doj.CalcSolatTime(mRenderer.prefEnglish, context, inYear, inMonth, inDay, "hijri." + "calc", true);

			add_solat_time(doj, c);
			
			c.add(Calendar.DAY_OF_MONTH, 1);
			inYear = c.get(Calendar.YEAR);
			inMonth = c.get(Calendar.MONTH) + 1;
			inDay = c.get(Calendar.DAY_OF_MONTH);
			
			doj = new DSolatCalc(context);
			doj.reloadOffset();
			
			doj.hijri_date = "";
			doj.JakimIsyak = "";
			doj.cal = c;
			doj.calc_GLT = GLT; doj.calc_GBT = GBT; doj.GMT = GMT;
			doj.ignored_timed = true; doj.do_hijri_calc = true;
			doj.Format24hr = mRenderer.pref24hrFormat; 
			doj.TAG = "hijri." + "calc"; doj.offset_second=0;
			doj.CalcSolatTime(mRenderer.prefEnglish, context, inYear, inMonth, inDay, "hijri." + "calc", true);

			add_solat_time(doj, c);
			
			c.add(Calendar.DAY_OF_MONTH, 1);
			inYear = c.get(Calendar.YEAR);
			inMonth = c.get(Calendar.MONTH) + 1;
			inDay = c.get(Calendar.DAY_OF_MONTH);
			
			doj = new DSolatCalc(context);
			doj.reloadOffset();
			
			doj.hijri_date = "";
			doj.JakimIsyak = "";
			doj.cal = c;
			doj.calc_GLT = GLT; doj.calc_GBT = GBT; doj.GMT = GMT;
			doj.ignored_timed = true; doj.do_hijri_calc = true;
			doj.Format24hr = mRenderer.pref24hrFormat; 
			doj.TAG = "hijri." + "calc"; doj.offset_second=0;
			doj.CalcSolatTime(mRenderer.prefEnglish, context, inYear, inMonth, inDay, "hijri." + "calc", true);

			add_solat_time(doj, c);
			
			c.add(Calendar.DAY_OF_MONTH, 1);
			inYear = c.get(Calendar.YEAR);
			inMonth = c.get(Calendar.MONTH) + 1;
			inDay = c.get(Calendar.DAY_OF_MONTH);
			
			doj = new DSolatCalc(context);
			doj.reloadOffset();
			
			doj.hijri_date = "";
			doj.JakimIsyak = "";
			doj.cal = c;
			doj.calc_GLT = GLT; doj.calc_GBT = GBT; doj.GMT = GMT;
			doj.ignored_timed = true; doj.do_hijri_calc = true;
			doj.Format24hr = mRenderer.pref24hrFormat; 
			doj.TAG = "hijri." + "calc"; doj.offset_second=0;
			doj.CalcSolatTime(mRenderer.prefEnglish, context, inYear, inMonth, inDay, "hijri." + "calc", true);

			add_solat_time(doj, c);
			
			c.add(Calendar.DAY_OF_MONTH, 1);
			inYear = c.get(Calendar.YEAR);
			inMonth = c.get(Calendar.MONTH) + 1;
			inDay = c.get(Calendar.DAY_OF_MONTH);
			
			doj = new DSolatCalc(context);
			doj.reloadOffset();
			
			doj.hijri_date = "";
			doj.JakimIsyak = "";
			doj.cal = c;
			doj.calc_GLT = GLT; doj.calc_GBT = GBT; doj.GMT = GMT;
			doj.ignored_timed = true; doj.do_hijri_calc = true;
			doj.Format24hr = mRenderer.pref24hrFormat; 
			doj.TAG = "hijri." + "calc"; doj.offset_second=0;
			doj.CalcSolatTime(mRenderer.prefEnglish, context, inYear, inMonth, inDay, "hijri." + "calc", true);

			add_solat_time(doj, c);
		}
	}
	
	/**
	 * hrl3 is assigned before add_solat_time_value runs, since that method adds its cards to it.
	 */
	protected View SolatListing() {
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService
    		      (Context.LAYOUT_INFLATER_SERVICE);
		 View v = inflater.inflate(R.layout.horiz_time_listing, null);

		 hrl3 = (LinearLayout) v.findViewById(R.id.shapeLayout);
	     add_solat_time_value();
		
		return v;
	}
	
	protected View HijriImportantDates() {
		
		Calendar c = Calendar.getInstance();
		int inYear = c.get(Calendar.YEAR);
		int inMonth = c.get(Calendar.MONTH) + 1;
		int inDay = c.get(Calendar.DAY_OF_MONTH);
		
		DSolatCalc doj = new DSolatCalc(context);
		doj.reloadOffset();
		
		doj.hijri_date = "";
		doj.JakimIsyak = "";
		doj.cal = c;
		doj.calc_GLT = GLT; doj.calc_GBT = GBT; doj.GMT = GMT;
		doj.ignored_timed = true; doj.do_hijri_calc = true;
		// Without a renderer, the time format falls back to 24-hour.
		if (mRenderer != null) doj.Format24hr = mRenderer.pref24hrFormat; else doj.Format24hr = true; 
		doj.TAG = "hijri." + "calc"; doj.offset_second=0;
		doj.CalcSolatTime(mRenderer.prefEnglish, context, inYear, inMonth, inDay, "hijri." + "calc", true);
	
		// The helper is kept in a field because the countdown loops query its metadata for every
		// month they cross.
		mOpenHelper = BravivexApplication.getHelper(context);
		
		JSONArray imp_Dates = mOpenHelper.get_imp_dates();
		// With no stored important dates, the caller receives null instead of a view.
		if (imp_Dates == null) return null;
		
		JSONArray sortedJsonArray = new JSONArray();
		JSONArray sortedJsonArray2 = new JSONArray();
		JSONArray sortedJsonArray3 = new JSONArray();
		JSONArray imp_Dates2 = new JSONArray();
		
	    for (int i = 0; i < imp_Dates.length(); i++) {
	    	try {
	    		// Entries whose day_desc is "Ashura" are dropped before any countdown is computed.
	    		// Entries lacking day_desc throw and are skipped.
	    		if (!imp_Dates.getJSONObject(i).getString("day_desc").equals("Ashura"))
	    			imp_Dates2.put(imp_Dates.getJSONObject(i));
			} catch (JSONException e) {
			}
	    }
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService
    		      (Context.LAYOUT_INFLATER_SERVICE);
	
		 View myView = inflater.inflate(R.layout.hijri_important_dates, null);
		 myView.setLayoutParams(new ViewGroup.LayoutParams(viewWidth * 3, ViewGroup.LayoutParams.WRAP_CONTENT));
		 
		 // month lengths alternate 30/29 days, corrected by the stored "_maxday" markers
		 for (int i = 0; i < imp_Dates2.length(); i++) {
			 
			 JSONObject event = null;
			try {
				 event = imp_Dates2.getJSONObject(i);
				 int m = event.getInt("month");
				 int d = event.getInt("day");
				
				// The countdown assumes odd Hijri months have 30 days and even months 29. A stored
				// "<year>_<month>_maxday" marker adjusts this: ">" adds one day, "<" removes one,
				// "<<" removes two. The default "0" leaves the base length unchanged.
				if (m < doj.h_m) {
					// next year's calculation
					int next_day = 0;
					// This loop sums the days left in the current year. For the current month,
					// only the days after h_d count, so h_m=11, h_d=20 gives 30-20=10 days for
					// month 11.
					for (int em = doj.h_m;em<=12;em++) {
						int d1 = (em % 2 == 1) ? 30 : 29;
						String d2 = mOpenHelper.get_meta_data("hijri", (doj.h_y) + "_" + em + "_maxday", "0");
						if (d2.equals(">")) d1 = d1 + 1; else if (d2.equals("<")) d1 = d1 - 1;
						else if (d2.equals("<<")) d1 = d1 - 2;
						if (em == doj.h_m) d1 = d1 - doj.h_d;
						next_day = next_day + d1;
					}
					
					for (int em = 1;em<m;em++) {
						int d1 = (em % 2 == 1) ? 30 : 29;
						// The months before the event belong to next year, so their markers are
						// looked up under h_y + 1.
						String d2 = mOpenHelper.get_meta_data("hijri", (doj.h_y + 1) + "_" + em + "_maxday", "0");
						if (d2.equals(">")) d1 = d1 + 1; else if (d2.equals("<")) d1 = d1 - 1;
						else if (d2.equals("<<")) d1 = d1 - 2;
						next_day = next_day + d1;
					}
					
					// Example: today 12/25 and the event on 1/10. Month 12 gives 29-25=4, no
					// months precede month 1, so the result is 4+10=14 days.
					next_day = next_day + d;
					
					String hijriDate = doj.to_hijri(d, m);
					event.put("to_day", next_day);
					event.put("hijri_date", hijriDate);
					sortedJsonArray2.put(event);
				} else if (m == doj.h_m) {
					// An event falling on today's date goes to the next-year branch, not to a
					// zero-day countdown.
					if (d > doj.h_d) {
						// later this month
						int next_day = d - doj.h_d;
						String hijriDate = doj.to_hijri(d, m);
						event.put("to_day", next_day);
						event.put("hijri_date", hijriDate);
						sortedJsonArray.put(event);
					} else {
						
						// next year's calculation
						int next_day = 0;
						for (int em = doj.h_m;em<=12;em++) {
							int d1 = (em % 2 == 1) ? 30 : 29;
							String d2 = mOpenHelper.get_meta_data("hijri", (doj.h_y) + "_" + em + "_maxday", "0");
							if (d2.equals(">")) d1 = d1 + 1; else if (d2.equals("<")) d1 = d1 - 1;
							else if (d2.equals("<<")) d1 = d1 - 2;
							if (em == doj.h_m) d1 = d1 - doj.h_d;
							next_day = next_day + d1;
						}
						
						for (int em = 1;em<m;em++) {
							int d1 = (em % 2 == 1) ? 30 : 29;
							String d2 = mOpenHelper.get_meta_data("hijri", (doj.h_y + 1) + "_" + em + "_maxday", "0");
							if (d2.equals(">")) d1 = d1 + 1; else if (d2.equals("<")) d1 = d1 - 1;
							else if (d2.equals("<<")) d1 = d1 - 2;
							next_day = next_day + d1;
						}
						
						next_day = next_day + d;
						
						String hijriDate = doj.to_hijri(d, m);
						event.put("to_day", next_day);
						event.put("hijri_date", hijriDate);
						// Same-month past events go to a separate list, which is merged in reverse
						// further down.
						sortedJsonArray3.put(event);
						
					}
				} else {
					// later this year
					int next_day = 0;
					// Example: today 3/10 and the event on 5/1. Month 3 gives 30-10=20 and month 4
					// gives 29, so to_day is 20+29+1=50.
					for (int em = doj.h_m;em<m;em++) {
						int d1 = (em % 2 == 1) ? 30 : 29;
						String d2 = mOpenHelper.get_meta_data("hijri", (doj.h_y) + "_" + em + "_maxday", "0");
						if (d2.equals(">")) d1 = d1 + 1; else if (d2.equals("<")) d1 = d1 - 1;
						else if (d2.equals("<<")) d1 = d1 - 2;
						if (em == doj.h_m) d1 = d1 - doj.h_d;
						next_day = next_day + d1;
					}
					
					String hijriDate = doj.to_hijri(d, m);
					event.put("to_day", next_day + d);
					event.put("hijri_date", hijriDate);
					sortedJsonArray.put(event);
				}
					
			} catch (JSONException e) {
			}
		 }
		 
		 // The same-month past events are appended to the next-year list in reverse of their input
		 // order.
		 for (int i=sortedJsonArray3.length(); i>0; i--) {
			 try {
				sortedJsonArray2.put(sortedJsonArray3.getJSONObject(i - 1));
			} catch (JSONException e) {
			}
		 }
		 
		 // Final display order is events later this year first, then next-year events. Within each
		 // group, input order is kept; no sort by to_day happens here.
		 JSONArray imp_Dates3 = new JSONArray();
		 
		 for (int i = 0; i < sortedJsonArray.length(); i++) {
			 try {
				imp_Dates3.put(sortedJsonArray.getJSONObject(i));
			} catch (JSONException e) {
			}
		 }
		 
		 for (int i = 0; i < sortedJsonArray2.length(); i++) {
			 try {
				imp_Dates3.put(sortedJsonArray2.getJSONObject(i));
			} catch (JSONException e) {
			}
		 }
		 
		 // Only the first nine merged entries have slots in the layout. Any beyond index 8 fall to
		 // the default case and are not shown.
		 for (int i = 0; i < imp_Dates3.length(); i++) {
			 try {
				 JSONObject data = imp_Dates3.getJSONObject(i);
				 String hijri_date = data.optString("hijri_date");
				 int day_number = data.optInt("to_day");
				 String ext = "days";
				 // A countdown of exactly 1 uses the singular unit. Every other count, including
				 // 0, uses "days".
				 if (day_number == 1) ext = "day";
				 switch (i) {
					case 0:
						 ((TextView) myView.findViewById(R.id.id_date_1)).setText(data.optString("day_desc"));
						 ((TextView) myView.findViewById(R.id.id_waktu_imsak)).setText(hijri_date + ", " + day_number + " " + ext);
						 break;
					case 1:
						 ((TextView) myView.findViewById(R.id.id_date_2)).setText(data.optString("day_desc"));
						 ((TextView) myView.findViewById(R.id.id_waktu_fajr)).setText(hijri_date + ", " + day_number + " " + ext);
						 break;
					case 2:
						 ((TextView) myView.findViewById(R.id.id_date_3)).setText(data.optString("day_desc"));
						 ((TextView) myView.findViewById(R.id.id_waktu_syuruk)).setText(hijri_date + ", " + day_number + " " + ext);
						 break;
					case 3:
						 ((TextView) myView.findViewById(R.id.id_date_4)).setText(data.optString("day_desc"));
						 ((TextView) myView.findViewById(R.id.id_waktu_dhuha)).setText(hijri_date + ", " + day_number + " " + ext);
						 break;
					case 4:
						 ((TextView) myView.findViewById(R.id.id_date_5)).setText(data.optString("day_desc"));
						 ((TextView) myView.findViewById(R.id.id_waktu_zohor)).setText(hijri_date + ", " + day_number + " " + ext);
						 break;
					case 5:
						 ((TextView) myView.findViewById(R.id.id_date_6)).setText(data.optString("day_desc"));
						 ((TextView) myView.findViewById(R.id.id_waktu_asar)).setText(hijri_date + ", " + day_number + " " + ext);
						 break;
					case 6:
						 ((TextView) myView.findViewById(R.id.id_date_7)).setText(data.optString("day_desc"));
						 ((TextView) myView.findViewById(R.id.id_waktu_maghrib)).setText(hijri_date + ", " + day_number + " " + ext);
						 break;
					case 7:
						 ((TextView) myView.findViewById(R.id.id_date_8)).setText(data.optString("day_desc"));
						 ((TextView) myView.findViewById(R.id.id_waktu_isyak)).setText(hijri_date + ", " + day_number + " " + ext);
						 break;
					case 8:
						 ((TextView) myView.findViewById(R.id.id_date_9)).setText(data.optString("day_desc"));
						 ((TextView) myView.findViewById(R.id.id_waktu_9)).setText(hijri_date + ", " + day_number + " " + ext);
						 break;

					default:
						break;
					}
			} catch (JSONException e) {
			}
		 }
 
         
        return myView;
		
	}
	
	public boolean login_ok = false; 
	public LinearLayout hrl2 = null;
	
	/**
	 * Builds the nearby-venue strip. The manual button and the auto switch are both hidden, but
	 * they are still wired up.
	 */
	protected View InsertNearby2() {
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService
  		      (Context.LAYOUT_INFLATER_SERVICE);
		 View v = inflater.inflate(R.layout.horiz_view_venue, null);
		 hrl2 = (LinearLayout) v.findViewById(R.id.shapeLayout);
		 horizontalScrollView2 = (HorizontalScrollView) v.findViewById(R.id.horizontalScrollView1);
		 TextView nearby_tv = (TextView) v.findViewById(R.id.id_nearby_tv);
		 v.findViewById(R.id.new_button).setVisibility(View.GONE);
		 v.findViewById(R.id.enable_auto_nearby).setVisibility(View.GONE);
		 
		 v.findViewById(R.id.new_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The location check runs only for a registered user. Others get a registration
				// prompt.
				if (login_ok) {
					LocationManager service = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
				    boolean enabled = false;
				    // An exception from a provider query counts as that provider being disabled.
				    try { enabled = service.isProviderEnabled (LocationManager.GPS_PROVIDER); } catch (Exception ex) {}
				    // Either GPS or the network provider being on is enough to proceed, and the OR
				    // keeps the GPS result.
				    try { enabled = service.isProviderEnabled (LocationManager.NETWORK_PROVIDER) || enabled; } catch (Exception ex) {}
				        
				    if (!enabled) {
				        showMsg("Please enable location services");
				    } else {
				    	send_message(2000, null, null);
				    }
				} else {
					showMsg("Please Register!");
				}
			}
		});
		 
		v.findViewById(R.id.new_button).setVisibility(View.GONE);
		
		nearby_tv.setText("Nearby Venue:");
		
		Switch auto_nearby = (Switch) v.findViewById(R.id.enable_auto_nearby);
		// The switch starts from the in-memory flag, not from the stored preference.
		auto_nearby.setChecked(auto_nearby_venue );
		auto_nearby.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The choice is written to default shared preferences with commit, so it is saved
				// before the field changes.
				SharedPreferences.Editor editorp = PreferenceManager.getDefaultSharedPreferences(context).edit();
	     	    editorp.putBoolean("auto_nearby_venue", isChecked);
	     	    editorp.commit();
		     	    
			    auto_nearby_venue = isChecked;
			}
		});
		 
        return v;
	}
}
