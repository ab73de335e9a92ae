package com.bravivex.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Create one instance per Context. The constructor already calls reloadOffset, so call it again
 * only after preferences or database settings change. Most public fields are outputs of
 * CalcSolatTime or inputs that it reads.
 */
public class DSolatCalc 
{
	/**
	 * Patterns in android.text.format.DateFormat syntax. The constructor stores one of them in
	 * mTimeFormat, based on the device's 24-hour setting. "kk" counts hours 1 to 24, and "h" gives
	 * 12-hour values without a leading zero.
	 */
	private static final String FORMAT_12_HOURS = "h:mm";
	private static final String FORMAT_24_HOURS = "kk:mm";
	/**
	 * Period codes kept in next_waktu, inner_type and simulate_time_type. They differ from the
	 * waktu numbers GetSolatTime takes (1 Subuh, 2 Syuruk, 3 Zohor, 4 Asar, 5 Maghrib, 6 Isyak,
	 * anything else Imsak). next_waktu names the period already running, so it holds ZOHOR_TIME
	 * when Asar is the next prayer.
	 */
	public final int SAHUR_TIME = 1;
	public final int IMSAK_TIME = 2;
	public final int SUBUH_TIME = 3;
	public final int DHUHA_TIME = 4;
	public final int ZOHOR_TIME = 5;
	public final int ASAR_TIME =6;
	public final int MAGHRIB_TIME =7;
	public final int SYURUK_TIME =8;
	public final int ISYAK_TIME =9;
	public final int TAHAJJUD_TIME =10;
	/**
	 * Zone code used by getSolatTimesFromDb. While it is non-empty, it replaces the LOC_CODE or
	 * CODE preference when the timetable row is chosen.
	 */
	public String AssignCode = "";
    private Resources r;
	public String mDateFormat;
	public String mTimeFormat;
	private PrayTime prayers;
	/**
	 * Year, Month and ADay keep the date of the last CalcSolatTime call, with a 1-based month.
	 * sunPosition writes eqt in hours and decl in degrees, and sunAngleTime and midDay read them
	 * back right after. elv feeds riseSetAngle; at its default of 0 the angle is 0.833 degrees.
	 */
	double Year,Month,ADay,eqt,decl,elv;
	/**
	 * Clock time used by CalcSolatTime. It comes either from the device clock shifted by
	 * offset_second or from the hour, minute and second arguments.
	 */
	public double Hour,Minute,Second;
	/**
	 * AZ ends in the range 0 to 360 degrees. IAZ, MAZ and ISAZ split it into whole degrees,
	 * minutes and seconds, and ARV is the tangent of RV.
	 */
	public double RV,ARV,AZ,IAZ,MAZ,ISAZ;  //kiblat calculation
	/**
	 * One-shot override for toFormatStr(hour, minute, ...): when non-empty, it is returned once
	 * and then cleared. GetSolatTimeWorldMethod clears it before it formats anything.
	 */
	public String retStr = "";
	public String TAG="dSolatCalc";
	/**
	 * h_y, h_m and h_d are the Hijri year, month (1 to 12) and day. gregorian_to_hijri writes
	 * them, CalcSolatTime moves them forward, and get_imp_dates and the greetings read them.
	 * daylight is a minute value from the "daylight" preference; every prayer hour gets
	 * daylight/60 added.
	 */
	public int  h_y,h_m,h_d,daylight;
	/**
	 * CalcSolatTime sets after_isyak as it picks the next prayer. ignored_timed true skips Sahur
	 * and Tahajjud, so after Isyak the target becomes tomorrow's Imsak or Subuh. do_hijri_calc
	 * true forces a Hijri recomputation on every CalcSolatTime call.
	 */
	public boolean after_isyak=false;
	public boolean reload_countrycode=true;
	public boolean ignored_timed=false;
	public boolean do_hijri_calc = false;

	/**
	 * Formatted "HH:MM" times shown as NextTime and PrevTime. They come either from the zone's
	 * stored timetable (getSolatTimesFromDb, then reformatted with offsets in GetSolatTime) or
	 * from GetSolatTimeWorldMethod. An empty JakimIsyak tells GetSolatTime to reload the stored
	 * day.
	 */
	public String JakimImsak = "";
	public String JakimSubuh = "";
	public String JakimSyuruk = "";
	public String JakimZohor =  "";
	public String JakimAsar =  "";
	public String JakimMaghrib =  "";
	public String JakimIsyak="";
	/**
	 * Picks the default method in GetSolatTime when neither calc_method nor svr_calc_latlng
	 * chooses one. The value "ID" also switches the MWL angles and selects the "_id" label
	 * resources. reloadOffset reads it from the "countrycode" preference.
	 */
	public String  countrycode="MY"; //MY, SG, US
	
	/**
	 * Each holds seconds since local midnight for the computed day; for example, 05:50 is 21000.
	 * In the elapsed-time step, Isyak, Sahur and Tahajud are moved back 86400 seconds when the
	 * clock is before them, so they then refer to the previous evening.
	 */
	public double Imsak,Subuh,Dhuha,Tahajud,Zohor,Asar,Maghrib,Syuruk,Isyak,Sahur;  //time value in seconds
	/**
	 * 1 selects the Shafii Asr rule in PrayTime, and any other value selects the Hanafi rule.
	 * reloadOffset ends by taking this value from the "Juristic" preference.
	 */
	public double Juristic = 1.0;
	/**
	 * Dhuha, Sahur and Tahajjud split into hours and minutes. CalcSolatTime derives these itself
	 * instead of asking GetSolatTime.
	 */
	public double DhuhaHour,DhuhaMinute,SahurHour,SahurMinute,TahajudHour,TahajudMinute;
	/**
	 * time_before_subuh is how many minutes Sahur starts before Subuh, and time_before_sahur is
	 * how many minutes Tahajjud starts before Sahur. They come from the preferences TAHAJUDTIME2
	 * and TAHAJUDTIME3, defaulting to 60 and 45. toimsak and totahajud are countdown seconds.
	 */
	public double time_before_sahur,time_before_subuh,toimsak,totahajud;
	/**
	 * Countdown text: "HH:MM" when an hour or more remains, "MM:SS" under an hour, and only "SS"
	 * under a minute.
	 */
	public String ToTime;
	/**
	 * Hour and minute of each prayer after offsets, left by the last GetSolatTime call for that
	 * prayer. Dhuha reads HourSyuruk and Sahur reads HourSubuh, so those two prayers must be
	 * fetched first.
	 */
	public double HourIsyak=0,MinuteIsyak=0,HourMaghrib=0,MinuteMaghrib=0,HourAsar=0,MinuteAsar=0,HourZohor=0,MinuteZohor=0,HourSyuruk=0,MinuteSyuruk=0,HourSubuh=0,MinuteSubuh=0,HourImsak=0,MinuteImsak=0;
	/**
	 * User minute offsets from shared preferences. In the calculated path, JummahOffsetMinute
	 * replaces ZohorOffsetMinute on Fridays.
	 */
	public int SubuhOffsetMinute = 0;
	public int SyurukOffsetMinute = 0;
	public int DhuhaOffsetMinute = 0;
	public int ZohorOffsetMinute = 0;
	public int JummahOffsetMinute = 0;
	public int AsarOffsetMinute = 0;
	public int MaghribOffsetMinute = 0;
	public int IsyakOffsetMinute = 0;

	/**
	 * Minute offsets from the zone's AREAZONES row when bzone_offset is set, otherwise from the
	 * settings row. They are added on top of the user offsets above.
	 */
	public int CalcSubuhOffsetMinute = 0;
	public int CalcSyurukOffsetMinute = 0;
	public int CalcDhuhaOffsetMinute = 0;
	public int CalcZohorOffsetMinute = 0;
	public int CalcAsarOffsetMinute = 0;
	public int CalcMaghribOffsetMinute = 0;
	public int CalcIsyakOffsetMinute = 0;

	public int curr_calc_method=0; //MWL=1, ISNA (NA,Canada)=2, JAKIM(Malaysia)=3, MAKKAH (SAUDI) = 4 , KARACHI (PAKISTAN, INDIA, BANGLADESH) = 5

	/**
	 * Days added to the computed Hijri day. CalcSolatTime reads the preference again and treats an
	 * empty or unparsable value as 0.
	 */
	public int hijri_offset =	-1;
	/**
	 * use_jakim_time together with calc_method 0 makes GetSolatTime take times from the stored
	 * timetable. day_cache false forces one reload on the next GetSolatTime call and makes the
	 * countdown show only hours and minutes.
	 */
	public boolean use_jakim_time = false;
	public boolean	day_cache=true;
	/**
	 * calc_method comes from the CALCMETHOD preference and, when non-zero, wins over every other
	 * choice. auto_calc_method comes from the zone or settings row and is used only with
	 * svr_calc_latlng.
	 */
	public int calc_method=0;
	public int auto_calc_method=0;
	Context mContext=null;
	/**
	 * time2solat is the number of seconds left until the next prayer. target_time is that prayer's
	 * seconds since midnight, and it exceeds 86400 when the target falls tomorrow.
	 */
	public double time2solat=0,target_time=0;
	/**
	 * Set to 1 once the clock passes Maghrib, which adds one day to the Hijri date. The first time
	 * it is set, hijri_date is cleared so the date gets rebuilt.
	 */
	public int hijri_maghrib_off = 0;

	/**
	 * next_waktu holds the period code of the running period. inner_color and next_color are the
	 * display colours of the running and the next period, and inner_type repeats the running
	 * period's code.
	 */
	public int next_waktu=0;
	public int inner_color;
	public int next_color;
	public int inner_type=0;
	/**
	 * Scratch value for the last GetSolatTime result or derived time. The fallbacks after the scan
	 * in CalcSolatTime reuse whatever it holds last.
	 */
	private double calc_time=0;
	/**
	 * When false, GetSolatTime skips the database read and parses whatever Jakim* strings are
	 * already set.
	 */
	public boolean bgetfromdb	=true;
	/**
	 * Latitude, longitude, GMT offset in hours and height that CalcSolatTime passes to
	 * GetSolatTime. GLT is used as the latitude and GBT as the longitude.
	 */
	public double calc_GLT=3,calc_GBT=101,GMT=8,HGT=0;
	/**
	 * 24 means "not set": GetSolatTime uses zone_gmt instead of the passed GMT only when it
	 * differs from 24.
	 */
	private double zone_gmt=24;
	public double alert_prior=5;
	/**
	 * cal provides the weekday for the Friday label and the date of the timetable row read in
	 * getSolatTimesFromDb. mCalendar is only formatted into date_str.
	 */
	public Calendar cal;
	public Calendar mCalendar;
	/**
	 * When true, times are computed with auto_calc_method at the zone's own coordinates, and
	 * reloadOffset turns use_jakim_time off.
	 */
	public boolean svr_calc_latlng=false;
	public boolean Format24hr=true;
	/**
	 * WaktuStr names the next prayer and LapseStr the running one. NextTime and PrevTime are their
	 * "HH:MM" texts, and ToTimeSec and LapseTimeSec keep the texts that can include seconds.
	 */
	public String WaktuStr="",NextTime="",PrevTime="",ToTimeSec="",LapseTimeSec="";
	public String DhuhaTime="",TahajudTime="",SahurTime="";
	public double timekesolat=0;
	/**
	 * hijri_date holds the day, the month name and the year. to_waktu_solat joins the label and
	 * the countdown, for example "Time to Asar: 02:30".
	 */
	public String hijri_date="",to_waktu_solat="",pre_to_waktu="";
	/**
	 * lapse_time is the number of seconds since the running period began, and lapse_target is that
	 * start in seconds since midnight.
	 */
	public double lapse_time=0,lapse_target=0;
	public String LapseStr="",DisplayLapseTime="",LapseTime="",date_str="",ALapseTime="";
	/**
	 * Twilight angles in degrees for the custom method 0. reloadOffset replaces them from the zone
	 * or settings row.
	 */
	private double isyak_deg=17,fajr_deg=18;
	public String solatzone="";
	/**
	 * 0 means "not set": GetSolatTime keeps the passed coordinates while these are zero.
	 */
	private double zone_lat=0,zone_lng=0;
	/**
	 * Number of days by which julian() shifts the requested date before it computes the Julian
	 * day.
	 */
	private int DayOffset=0;
	/**
	 * High-latitude mode handed to PrayTime.setAdjustHighLats, from the "highaltitude" preference
	 * with a default of 3.
	 */
	private int highaltitude=0;
	/**
	 * Chooses where the calc parameters and minute offsets come from: true reads the zone's
	 * AREAZONES row, false reads the settings row.
	 */
	private boolean bzone_offset=false;
	public boolean ImsakEnabled=true;
	public boolean dhuha_enabled=true;

	/**
	 * For the two nearest important dates: dayN is the number of days from today, imp_dayN is the
	 * description, and h_yearN/h_monthN/h_dayN is the Hijri date. Only the first two of each group
	 * are ever written.
	 */
	public int day1,day2,day3,day4,day5;
	public String imp_day1="",imp_day2="",imp_day3="",imp_day4="",imp_day5="";
	public int h_year1,h_year2,h_year3,h_year4,h_year5;
	public int h_day1,h_day2,h_day3,h_day4,h_day5;
	public int h_month1,h_month2,h_month3,h_month4,h_month5;
	/**
	 * Holds the two nearest dates as entries "1" and "2" at the front, followed by any other
	 * entries the array already held.
	 */
	public JSONArray imp_dates_array = null;
	/**
	 * Only tested for being non-empty, which lets CalcSolatTime compute the Hijri date.
	 * reloadOffset reads it with a non-empty default.
	 */
	private String hijri_date_start = "";
	/**
	 * Indexed by Hijri month minus one, so month 9 gives "Ramadan".
	 */
	public String []hijri_months = {"Muharram","Safar","Rabiul Awwal","Rabiul Akhir",
								"Jamadil Awwal","Jamadil Akhir","Rejab","Syaaban",
								"Ramadan","Syawal","Zulkaedah","ZulHijja"};

	/**
	 * simulate_lapse_time counts seconds toward simulate_duration. Once it reaches that value,
	 * do_simulate switches simulation off and sets simulate_time_type back to MAGHRIB_TIME.
	 */
	public boolean simulate_enabled=false;
	public float simulate_duration=400,simulate_lapse_time=0;
	public int simulate_time_type=7;
	public boolean simulate_started=false;
	public float sim_prior_to_azan=10;
	public float sim_time_to_iqomah = 90;
	public float sim_solat_time = 60;
	public float sim_azan_duration = 30;
	/**
	 * Simulated countdown and elapsed seconds, which do_simulate copies into time2solat and
	 * lapse_time.
	 */
	public double start_time2solat=0;
	public double start_lapse_time=0;
	public boolean azan_done=false;
	public boolean simulate_jummaat=false;
	public int day_index=0;
	/**
	 * Seconds added to the device clock wherever this class reads "now", which shifts the whole
	 * schedule.
	 */
	public int offset_second=0;
	/**
	 * Durations per prayer in seconds, so 5*60 is 300.
	 */
	public float prior_to_azan_fajr = 5*60,time_to_iqomah_fajr = 10*60,solat_time_fajr = 15*60;
	public float prior_to_azan_isyak = 5*60,time_to_iqomah_isyak = 10*60,solat_time_isyak = 15*60;
	public float prior_to_azan_maghrib = 5*60,time_to_iqomah_maghrib = 10*60,solat_time_maghrib = 15*60;
	public float prior_to_azan_asar = 5*60,time_to_iqomah_asar = 10*60,solat_time_asar = 15*60;
	public float prior_to_azan_zohor = 5*60,time_to_iqomah_zohor = 10*60,solat_time_zohor = 15*60;
	public float prior_to_azan_jumaat = 5*60,time_to_iqomah_jumaat = 10*60,solat_time_jumaat = 15*60;
	private DatabaseHandler mOpenHelper;
	/**
	 * Keeps the Context, fetches the shared database helper and loads settings. It then prepares
	 * the calendars, the formats and a PrayTime instance set to 12-hour output.
	 */
	public DSolatCalc(Context context)
	{
		mContext = context;
		// Database helper that CalcSolatTime uses for Hijri month-length lookups.
		mOpenHelper = BravivexApplication.getHelper(mContext);
        r = mContext.getResources();
		// cal is assigned only after this call, so any offset-shifted Calendar that reloadOffset
		// stores in cal is replaced by a plain current-time instance.
		reloadOffset();
		inner_color = Color.rgb(255, 0, 255);
		cal = Calendar.getInstance();
		mCalendar = Calendar.getInstance();
		mDateFormat = r.getString(R.string.date_format);
		mTimeFormat = is24HourMode(mContext) ? FORMAT_24_HOURS : FORMAT_12_HOURS;
		prayers = new PrayTime();
		prayers.setTimeFormat(prayers.Time12);
	}
	
	/**
	 * Advances a simulated countdown by elapseTime seconds and fills the same display fields as
	 * CalcSolatTime, taking times from the Jakim* strings. The labels come from
	 * simulate_time_type, and the simulation switches itself off after simulate_duration seconds.
	 */
	public void do_simulate(float elapseTime)
	{
		// The end check runs before the increment, so the last step still fills the fields once
		// more, now with MAGHRIB_TIME.
		if (simulate_lapse_time >= simulate_duration)
		{
			simulate_enabled = false;
			simulate_lapse_time = 0;
			simulate_time_type = MAGHRIB_TIME;
		}
		simulate_lapse_time += elapseTime;
		start_time2solat -= elapseTime;
		// When the countdown reaches zero it restarts at 30 minutes (10 for SAHUR_TIME) and the
		// elapsed time restarts at zero. One period therefore repeats until the type changes.
		if (start_time2solat <= 0)
		{
			start_time2solat = 30*60;
			start_lapse_time = 0;
			if (simulate_time_type == SAHUR_TIME)
				start_time2solat = 10*60;
		}
		start_lapse_time += elapseTime;
		// DHUHA_TIME reuses Subuh's labels. ISYAK_TIME sets next_waktu to SUBUH_TIME and shows
		// Syuruk as the next time.
		switch (simulate_time_type)
		{
		case SUBUH_TIME:
		case DHUHA_TIME:
			next_waktu = simulate_time_type;
			WaktuStr = "Zohor";
			LapseStr = "Subuh";
			NextTime = JakimZohor;
			PrevTime  = JakimSubuh;
			break;
		case ZOHOR_TIME:
			next_waktu = ZOHOR_TIME;
			WaktuStr = "Asar";
			LapseStr = "Zohor";
			NextTime = JakimAsar;
			PrevTime  = JakimZohor;
			break;
		case ASAR_TIME:
			next_waktu = ASAR_TIME;
			WaktuStr = "Maghrib";
			LapseStr = "Asar";
			NextTime  = JakimMaghrib;
			PrevTime  = JakimAsar;
			break;
		case MAGHRIB_TIME:
			next_waktu = MAGHRIB_TIME;
			WaktuStr = "Isyak";
			LapseStr = "Maghrib";
			NextTime  = JakimIsyak;
			PrevTime  = JakimMaghrib;
			break;
		case SYURUK_TIME:
			next_waktu = SYURUK_TIME;
			WaktuStr = "Dhuha";
			LapseStr = "Syuruk";
			NextTime = DhuhaTime;
			PrevTime  = JakimSyuruk;
			break;
		case ISYAK_TIME:
			next_waktu = SUBUH_TIME;
			WaktuStr = "Syuruk";
			LapseStr = "Subuh";
			NextTime = JakimSyuruk;
			PrevTime  = JakimSubuh;
			break;
		case IMSAK_TIME:
			next_waktu = IMSAK_TIME;
			WaktuStr = "Subuh";
			LapseStr = "Isyak";
			NextTime = JakimSubuh;
			PrevTime  = JakimIsyak;
			break;
		case SAHUR_TIME:
			next_waktu = SAHUR_TIME;
			WaktuStr = "Imsak";
			LapseStr = "Isyak";
			NextTime = JakimImsak;
			PrevTime  = JakimIsyak;
			break;
		}
		
		// The counters go into the same fields CalcSolatTime fills, so display code reads
		// simulated and real values the same way.
		time2solat = start_time2solat;
		lapse_time = start_lapse_time;		
		// Splits the time into hours, remaining minutes and remaining seconds; for example, 3725
		// seconds gives 1, 2 and 5.
		double toHour = Math.floor(time2solat / 3600);
		String sToHour = String.valueOf((int) toHour);
		if (sToHour.length() == 1) {
			sToHour = "0" + String.valueOf((int) toHour);
		}
		double toMinute = Math.floor(time2solat / 60);
		toMinute = toMinute -(toHour *60);
		double toSecond = Math.floor(time2solat - ((toHour *3600) + (toMinute *60)));
		String sToMinute = String.valueOf((int) toMinute);
		String sToSecond = String.valueOf((int) toSecond);
		if (sToSecond.length() == 1)
			sToSecond = "0" + String.valueOf((int) toSecond);
		if (sToMinute.length() == 1) {
			sToMinute = "0" + String.valueOf((int) toMinute);
		}
		ToTime =sToHour + ":" + sToMinute + ":" + sToSecond;
		// When hours are present, the text drops the seconds: 3725 gives "01:02", 125 gives
		// "02:05" and 9 gives "09".
		if (sToHour.equals("00")) {
			if (sToMinute.equals("00"))
				ToTime = sToSecond;
			else
				ToTime = sToMinute + ":" + sToSecond;
		} else
			ToTime = sToHour + ":" +  sToMinute;
		ToTimeSec = ToTime;
	}
	/**
	 * Finds the two nearest upcoming important Hijri dates relative to h_y/h_m/h_d, which must
	 * already be set, and counts the days to each using month lengths from the database. The
	 * results go to day1/day2, imp_day1/imp_day2 and the h_* fields, and then replace entries "1"
	 * and "2" in imp_dates_array. Entries are taken in the order the database returns them, so
	 * "nearest" holds only when that order is by month and day.
	 */
	public 	void get_imp_dates()
	{

		DatabaseHandler h = BravivexApplication.getHelper(mContext);

		JSONArray array = h.get_imp_dates();

		if (array != null)
		{
			//get the 1st & 2nd with the nearest to current date
			int month,day,m;
			String imp_day_desc;
			boolean got_1st=false;
			// Created once and kept, so entries other than "1" and "2" survive between calls.
			if (imp_dates_array == null)
			{
				imp_dates_array = new JSONArray();
			}

			//get rid ashura
			JSONArray filter_array = new JSONArray();
			// Drops "Ashura" entries. An entry without "day_desc" throws JSONException and is left
			// out without any message.
			for (int i=0;i<array.length();i++)
			{
				try {
					String desc =array.getJSONObject(i).getString("day_desc");
					if (!desc.equals("Ashura"))
						filter_array.put(array.getJSONObject(i));
				}
				catch(JSONException je)
				{
					
				}
			}
			// On every call the counts restart at 0 and the years default to the current Hijri
			// year.
			day1 = 0; day2 = 0; day3 = 0; day4 = 0; day5 = 0;
			h_year1=h_y;h_year2=h_y;h_year3=h_y;h_year4=h_y;h_year5=h_y;

			for (int i=0;i<filter_array.length();i++)
			{
				try{
					// This call only checks that the entry has an "id"; an entry without one
					// throws and is skipped.
					filter_array.getJSONObject(i).getString("id");
					imp_day_desc = filter_array.getJSONObject(i).getString("day_desc");
					month = filter_array.getJSONObject(i).getInt("month");
					day = filter_array.getJSONObject(i).getInt("day");

					// Entries in earlier months of this year are passed over here; they can become
					// candidates only in the next-year pass below.
					if (month < h_m)
					{
					}
					else

					if (month == h_m)
					{
						// A date on today's day does not count; only strictly later days of this
						// month are taken.
						if (day > h_d)
						{
							if (!got_1st) {
								imp_day1 = imp_day_desc;
								day1 = day - h_d;
								h_day1=day;h_month1=month;
								got_1st = true;
							} else
							{

								imp_day2 = imp_day_desc;
								day2 = day - h_d;
								h_day2=day;h_month2=month;
								break;
							}
						}
					}
					else
					{
						// days from today until the important date
						int days_to = 0;
						// Sums the rest of this month and each full month up to the target, then
						// adds the target day. With h_m 3, h_d 10 and a target on day 12 of month
						// 5, the result is (30 - 10) + 29 + 12 = 61 days.
						for (m=h_m;m<month;m++)
						{
							// Odd months start at 30 days and even months at 29. A "hijri" meta
							// entry "<year>_<month>_maxday" adjusts this: ">" adds one, "<"
							// subtracts one, "<<" subtracts two, and anything else (default "0")
							// keeps the base length.
							int max_days2=30;
							if (m%2 ==1)
								max_days2=30;
							else
								max_days2=29;

							String max_day_mod = h.get_meta_data("hijri",h_y+"_"+m+"_maxday","0");
							if (max_day_mod.equals(">"))
								max_days2 +=1;
							else if (max_day_mod.equals("<"))
								max_days2 -=1;
							else if (max_day_mod.equals("<<"))
								max_days2 -=2;

							if (m == h_m)
							{ 
								days_to += max_days2 - h_d;
							}
							else
							{
								days_to += max_days2;
							}
						}

						days_to += day ;

						if (!got_1st) {
							imp_day1 = imp_day_desc;
							h_day1=day;h_month1=month;
							day1 += days_to;
							got_1st = true;
						} else
						{
							imp_day2 = imp_day_desc;
							h_day2=day;h_month2=month;
							day2 += days_to;
							break;
						}
					}

				}
				catch(JSONException je)
				{

				}				
			}	

			// Fewer than two dates lay ahead this year, so the first entry in list order becomes
			// the second date and is counted into next year.
			if (day2 == 0)
			{
				for (int i=0;i<filter_array.length();i++)
				{
					try{
						filter_array.getJSONObject(i).getString("id");
						imp_day_desc = filter_array.getJSONObject(i).getString("day_desc");
						month = filter_array.getJSONObject(i).getInt("month");
						day = filter_array.getJSONObject(i).getInt("day");

						imp_day2 = imp_day_desc;
						h_day2=day;h_month2=month;
						// Days left in this Hijri year: the rest of the current month plus every
						// later month up to 12.
						for (m=h_m;m<=12;m++)
						{
							int max_days2=30;
							if (m%2 ==1)
								max_days2=30;
							else
								max_days2=29;

							String max_day_mod = h.get_meta_data("hijri",h_y+"_"+m+"_maxday","0");
							if (max_day_mod.equals(">"))
								max_days2 +=1;
							else if (max_day_mod.equals("<"))
								max_days2 -=1;
							else if (max_day_mod.equals("<<"))
								max_days2 -=2;

							if (m == h_m)
							{ 
								day2 += max_days2 - h_d;
							}
							else
							{
								day2 += max_days2;
							}
						}
						// Then adds the full months of next year before the target month, looked
						// up under next year's meta keys, plus the target day.
						for (m=1;m<month;m++)
						{
							int max_days2=30;
							if (m%2 ==1)
								max_days2=30;
							else
								max_days2=29;
							h_year1=h_y+1;
							String max_day_mod = h.get_meta_data("hijri",h_year1+"_"+m+"_maxday","0");
							if (max_day_mod.equals(">"))
								max_days2+=1;
							else if (max_day_mod.equals("<"))
								max_days2 -=1;
							else if (max_day_mod.equals("<<"))
								max_days2 -=2;

							day2 += max_days2;
						}
						day2 +=day;
						break;

					}
					catch(JSONException je)
					{

					}				
				}
				// No date lay ahead this year at all. day1 starts at the number of days left in
				// this year, and day2 starts at the same value.
				if (!got_1st)
				{
					for (m=h_m;m<=12;m++)
					{
						int max_days2=30;
						if (m%2 ==1)
							max_days2=30;
						else
							max_days2=29;

						String max_day_mod = h.get_meta_data("hijri",h_y+"_"+m+"_maxday","0");
						if (max_day_mod.equals(">"))
							max_days2 +=1;
						else if (max_day_mod.equals("<"))
							max_days2 -=1;
						else if (max_day_mod.equals("<<"))
							max_days2 -=2;

						if (m == h_m)
						{ 
							day1 += max_days2 - h_d;
						}
						else
						{
							day1 += max_days2;
						}
					}

					day2=day1;
					//do next

					for (int i=0;i<filter_array.length();i++)
					{
						try{
							filter_array.getJSONObject(i).getString("id");
							imp_day_desc = filter_array.getJSONObject(i).getString("day_desc");
							month = filter_array.getJSONObject(i).getInt("month");
							day = filter_array.getJSONObject(i).getInt("day");

							// The first entry becomes the first date and the second entry becomes
							// the second. The month loop below runs only on the first pass,
							// because the second pass breaks.
							if (!got_1st) {
								imp_day1 = imp_day_desc;
								
								got_1st = true;
							} else
							{
								imp_day2 = imp_day_desc;
								h_month2=month;

								for (m=1;m<month;m++)
								{
									int max_days2=30;
									if (m%2 ==1)
										max_days2=30;
									else
										max_days2=29;
									h_year2=h_y+1;
									String max_day_mod = h.get_meta_data("hijri",h_year2+"_"+m+"_maxday","0");
									if (max_day_mod.equals(">"))
										max_days2+=1;
									else if (max_day_mod.equals("<"))
										max_days2 -=1;
									else if (max_day_mod.equals("<<"))
										max_days2 -=2;

									day2 += max_days2;
								}
								day2 +=day;
								h_day2=day;
								break;
							}

							// Adds next year's months before the first date's month, plus its day,
							// to day1. For example, 20 days left plus months 1 and 2 (30 + 29)
							// plus day 10 gives 89.
							for (m=1;m<month;m++)
							{
								int max_days2=30;
								if (m%2 ==1)
									max_days2=30;
								else
									max_days2=29;
								h_year1=h_y+1;

								String max_day_mod = h.get_meta_data("hijri",h_year1+"_"+m+"_maxday","0");
								if (max_day_mod.equals(">"))
									max_days2+=1;
								else if (max_day_mod.equals("<"))
									max_days2 -=1;
								else if (max_day_mod.equals("<<"))
									max_days2 -=2;

								day1 += max_days2;
							}
							day1 +=day;
							h_day1=day;h_month1=month;
						}
						catch(JSONException je)
						{

						}				
					}


				}			}

			// Rebuilds the list so the fresh "1" and "2" entries come first. The existing "1" and
			// "2" entries are removed beforehand so they are not duplicated.
			JSONArray new_list = new JSONArray();
			JSONObject obj = new JSONObject();
			try {
				for (int i = 0; i < this.imp_dates_array.length(); i++) {
					if (this.imp_dates_array.getJSONObject(i).optString("id").equals("1"))
					{
						this.imp_dates_array.remove(i);
						break;
					}
				}
				for (int i = 0; i < this.imp_dates_array.length(); i++) {
					if (this.imp_dates_array.getJSONObject(i).optString("id").equals("2"))
					{
						this.imp_dates_array.remove(i);
						break;
					}
				}
				obj.put("id","1");
				obj.put("to_day",day1);
				obj.put("day_desc",imp_day1);
				obj.put("day",h_day1);
				obj.put("month",h_month1);
				obj.put("year",h_year1);
				// An unset day or month (0) gives an empty date text through to_hijri.
				obj.put("date",to_hijri(h_day1,h_month1));
				new_list.put(obj);

				obj = new JSONObject();
				obj.put("id","2");
				obj.put("to_day",day2);
				obj.put("day_desc",imp_day2);
				obj.put("day",h_day2);
				obj.put("month",h_month2);
				obj.put("year",h_year2);
				obj.put("date",to_hijri(h_day2,h_month2));
				new_list.put(obj);

				//new_list == 2 days to nearest
				for (int i = 0; i < this.imp_dates_array.length(); i++) {
					new_list.put(imp_dates_array.getJSONObject(i));
				}
				imp_dates_array = new_list;
			}

			catch (JSONException je) {
			}
		}
	}

	/**
	 * Formats a Hijri day and month as "day MonthName"; for example, (12, 3) gives "12 Rabiul
	 * Awwal". A zero day or month returns "", and any other month must lie in 1 to 12 or the array
	 * lookup throws.
	 */
	public 	String to_hijri(int day, int month)
	{
		if (day == 0)
			 return "";
		if (month == 0)
			return "";

		return String.valueOf(day)+" "+hijri_months[month-1];

	}

	/**
	 * Reads the device's 24-hour clock setting.
	 */
	private static boolean is24HourMode(final Context context) {
		return android.text.format.DateFormat.is24HourFormat(context);
	}
	/**
	 * Looks up a string resource by its name in the app's package, for example "Isyak_en".
	 * getIdentifier returns 0 for an unknown name and getString(0) then throws, so the catch logs
	 * the name and returns "".
	 */
	public String getStringResourceByName(Context context,String aString)
	{
		try
		{
			String packageName = context.getPackageName();
			int resId = context.getResources().getIdentifier(aString, "string", packageName);
			return  context.getString(resId);
		}
		catch(Exception e)
		{
			Log.d(TAG,"error:"+aString);
			return "";
		}
	}
	/**
	 * Converts a Gregorian date (month 1 to 12) to a Hijri date and writes it into h_y, h_m and
	 * h_d. It first builds a Julian day number, using the Gregorian-calendar formula after the
	 * 1582 reform cutoff tested here and the Julian-calendar formula before it. It then reduces
	 * that number to a Hijri year, month and day with truncating integer arithmetic.
	 */
	private void gregorian_to_hijri(int lyear,int lmonth,int lday)
	{

		int calc_date;

		if ((lyear > 1582) || ((lyear == 1582) && (lmonth > 10)) ||
				((lyear == 1582) && (lmonth == 10) && (lday > 14))) {
			// Java integer division truncates toward zero, so (lmonth - 14) / 12 is -1 for months
			// 1 and 2 and 0 for months 3 to 12. This folds January and February into the previous
			// year.
			calc_date = (int)((1461*
					(lyear + 4800 + (int)((lmonth-14)/12)))/4+
					(367*(lmonth - 2 - 12*
							((int)((lmonth - 14)/12))))/12 -
							(3*(int)((lyear + 4900 +
									(int)((lmonth - 14)/12))/100))/4 + lday - 32075);

		} else {
			calc_date = 367*lyear - (int)((7*(lyear + 5001 +
					(int)((lmonth - 9)/7)))/4) + (int)((275*lmonth)/9) +
					lday + 1729777;
		}
		// Julian day number to Hijri date
		int julian_day = (int) (float) calc_date;
		// cycle counts whole blocks of 30 Hijri years, as h_y = cycle * 30 + year_in_cycle - 30
		// shows. work_date then becomes a day count within the block, year_in_cycle the year
		// within it, and the final work_date the day within that year from which hmonth and hday
		// follow.
		int work_date = julian_day - 1937808;
		int cycle = (julian_day - 1937809) / 10631;
		work_date = work_date - cycle * 10631 + 354;
		int year_in_cycle = (10985 - work_date) / 5316 * (work_date * 50 / 17719) + work_date / 5670 * (work_date * 43 / 15238);
		work_date = work_date - (30 - year_in_cycle) / 15 * (year_in_cycle * 17719 / 50) - year_in_cycle / 16 * (year_in_cycle * 15238 / 43) + 29;
		int hmonth = work_date * 24 / 709;
		int hday = work_date - hmonth * 709 / 24;

		// Traced for Julian day 2451545: work_date 513737, cycle 48, work_date 3803, year_in_cycle
		// 10, work_date 289, hmonth 9, hday 24, so h_y = 1440 + 10 - 30 = 1420.
		h_y = cycle * 30 + year_in_cycle - 30;
		h_m = hmonth;
		h_d = hday;
	}

	private void gregorian_to_hijri2(int lyear,int lmonth,int lday,int day2check)
	{

		int calc_date;

		if ((lyear > 1582) || ((lyear == 1582) && (lmonth > 10)) ||
				((lyear == 1582) && (lmonth == 10) && (lday > 14))) {
			calc_date = (int)((1461*
					(lyear + 4800 + (int)((lmonth-14)/12)))/4+
					(367*(lmonth - 2 - 12*
							((int)((lmonth - 14)/12))))/12 -
							(3*(int)((lyear + 4900 +
									(int)((lmonth - 14)/12))/100))/4 + lday - 32075);

		} else {
			calc_date = 367*lyear - (int)((7*(lyear + 5001 +
					(int)((lmonth - 9)/7)))/4) + (int)((275*lmonth)/9) +
					lday + 1729777;
		}
		// Julian day number to Hijri date
		int julian_day = (int) (float) calc_date;
		int work_date = julian_day - 1937808;
		int cycle = (julian_day - 1937809) / 10631;
		work_date = work_date - cycle * 10631 + 354;
		int year_in_cycle = (10985 - work_date) / 5316 * (work_date * 50 / 17719) + work_date / 5670 * (work_date * 43 / 15238);
		work_date = work_date - (30 - year_in_cycle) / 15 * (year_in_cycle * 17719 / 50) - year_in_cycle / 16 * (year_in_cycle * 15238 / 43) + 29;
		int hmonth = work_date * 24 / 709;
		int hday = work_date - hmonth * 709 / 24;

		h_y = cycle * 30 + year_in_cycle - 30;
		h_m = hmonth;
		h_d = hday;
	}
	   
	/**
	 * Convenience overload that passes hour, minute and second as 0, which CalcSolatTime reads as
	 * "use the clock".
	 */
	public double CalcSolatTime(boolean english,Context context,int year,int month,int day,String waktu_str,boolean get_hijri)
	{
		return CalcSolatTime(english, context, year, month, day, 0, 0, 0, waktu_str, get_hijri);
	}
	/**
	 * Finds the next and the running prayer for a date and time, fills the countdown,
	 * elapsed-time, label, colour, Hijri and date fields, and returns the seconds until the next
	 * prayer. year 0 selects today and an all-zero time selects the current clock, both shifted by
	 * offset_second. english chooses English or Malay labels. get_hijri true skips the Hijri date
	 * rebuild unless do_hijri_calc is set.
	 */
	public double CalcSolatTime(boolean english,Context context,int year,int month,int day,int hour,int minute,int second,String waktu_str,boolean get_hijri)
	{
		
		Calendar now = Calendar.getInstance();
		now.add(Calendar.SECOND, offset_second); 
		Year = now.get(Calendar.YEAR);
		Month = now.get(Calendar.MONTH)+1;
		ADay = now.get(Calendar.DATE);
		
		// A non-zero year replaces the whole date, so month and day must be given as well.
		if (year != 0)
		{
			Year = year;
			Month = month;
			ADay = day;
		}
		
		Hour = now.get(Calendar.HOUR_OF_DAY);
		Minute = now.get(Calendar.MINUTE);
		Second = now.get(Calendar.SECOND);
		// Any non-zero part replaces the clock time, so exactly 00:00:00 cannot be requested and
		// falls back to the clock.
		if (hour != 0 || minute != 0 ||second != 0)
		{
			Hour = hour;
			Minute = minute;
			Second = second;
		}
		time2solat =0;
		// Seconds since midnight; for example, 14:00:00 is 50400.
		double hour2second = (Hour * 60 * 60) + (Minute * 60) +  Second;

		// next_waktu holds the period that is currently running
		next_waktu = 0;
		// Prayers are tested from the latest (Isyak) to the earliest, and each one still ahead
		// overwrites the fields, so the last one to pass is the nearest upcoming prayer. At 14:00
		// with Zohor at 13:15 and Asar at 16:30, Isyak, Maghrib and Asar pass and Zohor fails.
		// That leaves Asar with 9000 seconds to go and next_waktu set to ZOHOR_TIME.
		calc_time = GetSolatTime(Year,Month,ADay,calc_GLT,calc_GBT,GMT,HGT,6,Format24hr);
		Isyak = calc_time;
		if ((Isyak > hour2second)) {
			WaktuStr = "Isyak";
			next_waktu = MAGHRIB_TIME;
			after_isyak=false;
			time2solat = Isyak - hour2second;
			target_time = Isyak;
			NextTime = JakimIsyak;
		}		
		
		calc_time = GetSolatTime(Year,Month,ADay,calc_GLT,calc_GBT,GMT,HGT,5,Format24hr);
		Maghrib = calc_time;
		if (Maghrib > hour2second) {
			WaktuStr = "Maghrib";
			after_isyak=false;
			next_waktu = ASAR_TIME;
			time2solat = Maghrib - hour2second;
			target_time = Maghrib;
			NextTime = JakimMaghrib;
		} 
		
		calc_time = GetSolatTime(Year,Month,ADay,calc_GLT,calc_GBT,GMT,HGT,4,Format24hr);
		Asar = calc_time;
		if (Asar > hour2second) {
			WaktuStr = "Asar";
			next_waktu = ZOHOR_TIME;
			after_isyak=false;
			time2solat = Asar - hour2second;
			target_time = Asar;
			NextTime = JakimAsar;
		} 

		calc_time = GetSolatTime(Year,Month,ADay,calc_GLT,calc_GBT,GMT,HGT,3,Format24hr);
		Zohor = calc_time;
		if (Zohor > hour2second) {
			WaktuStr = "Zohor";
			next_waktu = DHUHA_TIME;
			after_isyak=false;
			time2solat = Zohor - hour2second;
			target_time = Zohor;
			NextTime = JakimZohor;
		} 
		
		calc_time = GetSolatTime(Year,Month,ADay,calc_GLT,calc_GBT,GMT,HGT,2,Format24hr);
		Syuruk = calc_time;
		// HourSubuh and Syuruk from these two calls feed the Dhuha span below.
		calc_time = GetSolatTime(Year,Month,ADay,calc_GLT,calc_GBT,GMT,HGT,1,Format24hr);
		double subuh_time = calc_time;

		if (dhuha_enabled == true) {
			// Dhuha starts a third of the Subuh-Syuruk span after Syuruk (whole minutes)
			int divider = 3;
			// With Subuh at 05:50 (21000) and Syuruk at 07:10 (25800), the span is 4800 seconds. A
			// third of that is 1600 seconds, truncated to 26 minutes, so with zero offsets Dhuha
			// is 07:36.
			int dhuha_int = (int) ((Syuruk - subuh_time) / divider / 60) + DhuhaOffsetMinute + CalcDhuhaOffsetMinute;

			// Built from HourSyuruk/MinuteSyuruk, so it relies on the waktu 2 call above having
			// set them.
			calc_time = (HourSyuruk * 60 * 60) + (MinuteSyuruk * 60) + dhuha_int * 60;
			Dhuha = calc_time;
			DhuhaHour = Math.floor(Dhuha / 3600);
			DhuhaMinute = Math.floor(Dhuha / 60);
			DhuhaMinute = DhuhaMinute - (DhuhaHour * 60);
			String sDhuhaHour = String.valueOf((int) DhuhaHour);
			if (sDhuhaHour.length() == 1)
				sDhuhaHour = "0" + String.valueOf((int) DhuhaHour);

			String sDhuhaMinute = String.valueOf((int) DhuhaMinute);
			if (sDhuhaMinute.length() == 1)
				sDhuhaMinute = "0" + String.valueOf((int) DhuhaMinute);

			DhuhaTime = sDhuhaHour + ":" + sDhuhaMinute;

			// If Dhuha is still ahead, the running period is Syuruk.
			if (calc_time > hour2second) {
				WaktuStr = "Dhuha";
				after_isyak = true;
				next_waktu = SYURUK_TIME;
				time2solat = calc_time - hour2second;
				target_time = calc_time;
				NextTime = DhuhaTime;
			} 
		}
		
		// Fetched again so that calc_time holds Syuruk for its own test after the Dhuha block
		// replaced it.
		calc_time = GetSolatTime(Year,Month,ADay,calc_GLT,calc_GBT,GMT,HGT,2,Format24hr);
		Syuruk = calc_time;
		if (calc_time >hour2second) {
			WaktuStr = "Syuruk";
			after_isyak=false;
			next_waktu = SUBUH_TIME;
			time2solat = calc_time - hour2second;
			NextTime  = JakimSyuruk;
		} 


		calc_time = GetSolatTime(Year,Month,ADay,calc_GLT,calc_GBT,GMT,HGT,1,Format24hr);
		Subuh = calc_time;
		if (calc_time > hour2second) {
			WaktuStr = "Subuh";
			next_waktu = IMSAK_TIME;
			after_isyak=false;
			time2solat = Subuh - hour2second;
			target_time = Subuh;
			NextTime = JakimSubuh;
		}

		toimsak = 0;
		if (ImsakEnabled)
		{
			// Waktu 7 falls to the default branch of both time sources, which is Imsak.
			calc_time = GetSolatTime(Year,Month,ADay,(float) calc_GLT,(float) calc_GBT,GMT,HGT,7,Format24hr);
			Imsak = calc_time;
			if (calc_time > hour2second) {
				next_waktu = SAHUR_TIME;
				after_isyak=true;
				WaktuStr = "Imsak";
				time2solat = Imsak - hour2second;
				target_time = Imsak;
				// toimsak counts down to 10 minutes after Imsak, that is, 600 seconds past the
				// Imsak countdown.
				toimsak = time2solat + (10 * 60);
				NextTime = JakimImsak;
			}

		}

		if (ignored_timed == false) {

			// Sahur uses HourSubuh/MinuteSubuh from the Subuh call above. Subuh at 05:50 with the
			// default 60 minutes gives 04:50 (17400 seconds).
			calc_time = (HourSubuh * 60 * 60) + (MinuteSubuh * 60) - (time_before_subuh * 60);
			Sahur = calc_time;

			SahurHour = Math.floor(Sahur / 3600);
			SahurMinute = Math.floor(Sahur / 60);
			SahurMinute = SahurMinute - (SahurHour * 60);

			String sSahurHour = String.valueOf((int) SahurHour);
			if (sSahurHour.length() == 1)
				sSahurHour = "0" + String.valueOf((int) SahurHour);
			String sSahurMinute = String.valueOf((int) SahurMinute);
			if (sSahurMinute.length() == 1)
				sSahurMinute = "0" + String.valueOf((int) SahurMinute);

			SahurTime = sSahurHour + ":" + sSahurMinute;

			// If Sahur is still ahead, Tahajjud is the running period.
			if (calc_time > hour2second) {
				next_waktu = TAHAJJUD_TIME;
				WaktuStr = "Sahur";
				time2solat = Sahur - hour2second;
				target_time = Sahur;
				NextTime  = SahurTime;
			}

			// Tahajjud is Sahur minus time_before_sahur minutes, so 04:50 with the default 45
			// gives 04:05.
			calc_time = (SahurHour * 60 * 60) + (SahurMinute * 60) - (time_before_sahur * 60);
			Tahajud = calc_time;
			totahajud=0;
			TahajudHour = Math.floor(Tahajud / 3600);
			TahajudMinute = Math.floor(Tahajud / 60);
			TahajudMinute = TahajudMinute - (TahajudHour * 60);

			String sTahajudHour = String.valueOf((int) TahajudHour);
			if (sTahajudHour.length() == 1)
				sTahajudHour = "0" + String.valueOf((int) TahajudHour);
			String sTahajudMinute = String.valueOf((int) TahajudMinute);
			if (sTahajudMinute.length() == 1)
				sTahajudMinute = "0" + String.valueOf((int) TahajudMinute);

			TahajudTime = sTahajudHour + ":" + sTahajudMinute;

			// If Tahajjud is still ahead, the running period is the previous evening's Isyak.
			if (calc_time > hour2second) {
				next_waktu = ISYAK_TIME;
				WaktuStr = "Tahajjud";
				time2solat = calc_time - hour2second;
				target_time = calc_time;
				totahajud=time2solat ;
				NextTime  = TahajudTime;
			}

		// The next prayer is Isyak, so Maghrib has passed. The Hijri day advances by one through
		// hijri_maghrib_off, and hijri_date is cleared once so the Hijri block below rebuilds it.
		if (next_waktu == MAGHRIB_TIME) {
			if (hijri_maghrib_off == 0)
			{
				hijri_maghrib_off = 1;
				hijri_date="";
			}
			inner_color = 0x00FF00FF;
			next_color = Color.rgb(255,153,0);
			inner_type = MAGHRIB_TIME;

		}
		// Nothing is left today, so the target is today's Tahajjud time plus 86400 seconds;
		// calc_time still holds Tahajud from above. At 23:00 (82800) with Tahajjud at 04:05
		// (14700), the countdown is 14700 + 86400 - 82800 = 18300 seconds.
		if (next_waktu == 0) {
			inner_color = Color.rgb(75,0,130);
			inner_type = ISYAK_TIME;
			next_waktu = ISYAK_TIME;
			Tahajud = calc_time;
			calc_time = Tahajud + (60*60*24);
			if (calc_time > hour2second) {
				if (hijri_maghrib_off == 0)
				{
					hijri_maghrib_off = 1;
					hijri_date="";
				}
				WaktuStr = "Tahajjud";
				time2solat = calc_time - hour2second;
				target_time = calc_time;
				totahajud=time2solat;
			}
			NextTime  = TahajudTime;
		}
		}
		else
		{
			if (next_waktu == MAGHRIB_TIME) {
				if (hijri_maghrib_off == 0)
				{
					hijri_maghrib_off = 1;
					hijri_date="";
				}
				inner_color = 0x00FF00FF;
				next_color = Color.rgb(255,153,0);
				inner_type = MAGHRIB_TIME;

			}

			// With Sahur and Tahajjud skipped, the target after Isyak is Imsak plus one day, or
			// Subuh when Imsak is off. calc_time still holds the last computed value, which is
			// exactly that prayer.
			if (next_waktu == 0)
			{
				if (ImsakEnabled)
				{
					Imsak = calc_time;
					next_waktu = SAHUR_TIME;
					calc_time = Imsak + (60*60*24);
					if (calc_time > hour2second) {
						if (hijri_maghrib_off == 0)
						{
							hijri_maghrib_off = 1;
							hijri_date="";
						}
						WaktuStr = "Imsak";
						time2solat = calc_time - hour2second;
						target_time = calc_time;
						toimsak = time2solat + (10 * 60);

						NextTime = JakimImsak;
					}
				}	
				else
				{
					Subuh = calc_time;
					next_waktu = IMSAK_TIME;
					calc_time = Subuh + (60*60*24);
					if (calc_time > hour2second) {
						if (hijri_maghrib_off == 0)
						{
							hijri_maghrib_off = 1;
							hijri_date="";
						}
						WaktuStr = "Subuh";
						next_waktu = IMSAK_TIME;
						time2solat = calc_time - hour2second;
						target_time = calc_time;
						NextTime = JakimSubuh;
					}
				}
			}
		}
		
	    // Uses the same hour, minute and second split and the same text rules as do_simulate.
	    double toHour = Math.floor(time2solat / 3600);
		String sToHour = String.valueOf((int) toHour);
		if (sToHour.length() == 1) {
			sToHour = "0" + String.valueOf((int) toHour);
		}
		double toMinute = Math.floor(time2solat / 60);
		toMinute = toMinute -(toHour *60);
		double toSecond = Math.floor(time2solat - ((toHour *3600) + (toMinute *60)));
		String sToMinute = String.valueOf((int) toMinute);
		String sToSecond = String.valueOf((int) toSecond);
		if (sToSecond.length() == 1)
			sToSecond = "0" + String.valueOf((int) toSecond);
		if (sToMinute.length() == 1) {
			sToMinute = "0" + String.valueOf((int) toMinute);
		}
		ToTime =sToHour + ":" + sToMinute + ":" + sToSecond;
		if (sToHour.equals("00")) {
			if (sToMinute.equals("00"))
				ToTime = sToSecond;
			else
				ToTime = sToMinute + ":" + sToSecond;
		} else
			ToTime = sToHour + ":" +  sToMinute;
		// With day_cache off, the countdown always shows hours and minutes, even when less than an
		// hour remains.
		if (!day_cache)
			ToTime = sToHour + ":" +  sToMinute;

		timekesolat = time2solat;
		// The label comes from a resource named after WaktuStr, for example "Asar"; an unknown
		// name gives "".
		pre_to_waktu = getStringResourceByName(context, WaktuStr);
		// The weekday comes from the cal field, not from the requested date. DAY_OF_WEEK 6 is
		// Calendar.FRIDAY, on which the Zohor label becomes Jumuah or Jumaat.
		int wday = cal.get(Calendar.DAY_OF_WEEK);
		if (wday == 6 && WaktuStr.equals("Zohor")) {
			if (english == true)
				pre_to_waktu = "Jumuah";
			else
				pre_to_waktu = "Jumaat";
		}
		// Rebuilds the Hijri date when it is empty (after reloadOffset or after Maghrib) and
		// get_hijri is false, or on every call while do_hijri_calc is set. In both cases
		// hijri_date_start must be non-empty.
		if ((hijri_date.length() == 0 && hijri_date_start.length() > 0 && get_hijri == false) || (do_hijri_calc == true && hijri_date_start.length() > 0)) {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			String spr = preferences.getString("HIJRI_OFFSET", "0");
			try {
				hijri_offset = 0;
				if (!spr.isEmpty())
					hijri_offset = Integer.parseInt(spr);
			} catch (Exception e) {
				hijri_offset = 0;
			}

			// Calendar months are 0-based, hence Month - 1.
			int gyk = (int) Year;
			int gmk = (int) Month - 1;
			int gdk = (int) ADay;
			Calendar c1 = Calendar.getInstance();
			c1.set(gyk, gmk, gdk);
			// Total day shift: the user's HIJRI_OFFSET plus one after Maghrib. For example, an
			// offset of -1 after Maghrib gives 0.
			int hijri_off = hijri_offset + hijri_maghrib_off;

			int end_m = c1.get(Calendar.MONTH);
			int end_y = c1.get(Calendar.YEAR);
			int end_d = c1.get(Calendar.DAY_OF_MONTH);

			// earlier reference date; its 0-based month is read as a 1-based month below
			Calendar c3 = Calendar.getInstance();
			c3.set(gyk, gmk, gdk);
			c3.add(Calendar.SECOND, offset_second);
			int yr, calc_m, mn;
			// The earlier date is one month back in the same year (month index end_m - 1), except
			// for January. For January it is month index 10 of the previous year, so a January 15
			// target compares against November 15 and diff becomes 61.
			if ((end_m - 1) < 0)
			{
				yr = end_y - 1;
				calc_m = 11;
			}
			else
			{
				calc_m = end_m;
				yr = end_y;
			}

			// Month indexes 0 to 10 pass through unchanged, and any other value becomes 11.
			switch (calc_m - 1)
			{
				case 0:mn=0;break;case 1:mn=1;break;
				case 2:mn=2;break;case 3:mn=3;break;
				case 4:mn=4;break;case 5:mn=5;break;
				case 6:mn=6;break;case 7:mn=7;break;
				case 8:mn=8;break;case 9:mn=9;break;
				case 10:mn=10;break;default:mn=11;
			}
			c3.set(yr,mn ,end_d);
			Calendar c2 = Calendar.getInstance();
			c2.set(gyk, gmk, gdk);
			c2.add(Calendar.SECOND, offset_second);

			switch (end_m)
			{
				case 0: mn = 0;
					break;
				case 1: mn = 1;
					break;
				case 2: mn = 2;
					break;
				case 3: mn = 3;
					break;
				case 4: mn = 4;
					break;
				case 5: mn = 5;
					break;
				case 6: mn = 6;
					break;
				case 7: mn = 7;
					break;
				case 8: mn = 8;
					break;
				case 9: mn = 9;
					break;
				case 10: mn = 10;
					break;
				default: mn = 11;
					break;
			}
			c2.set(end_y, mn, end_d);
			long milis1 = c2.getTimeInMillis();
			long milis2 = c3.getTimeInMillis();
			// Whole days from the earlier date to the requested one. For a target on the 15th of
			// March after a 28-day February, the earlier date is February 15 and diff is 28.
			long diff = (milis1 - milis2) / (24 * 60 * 60 * 1000);

			// Converts the earlier date, reading calc_m as a 1-based month, which names the same
			// month the earlier Calendar holds. The day gap is then added to h_d.
			gregorian_to_hijri(yr, calc_m, end_d);

			h_d = h_d + hijri_off + (int) diff;
			int max_days=30;
			if (h_m%2 ==1)
				max_days=30;
			else
				max_days=29;
			// Length of the current Hijri month, using the same odd/even rule and meta adjustment
			// as get_imp_dates.
			String max_day_mod = mOpenHelper.get_meta_data("hijri",h_y+"_"+h_m+"_maxday","0");
			if (max_day_mod.equals(">"))
				max_days +=1;
			else if (max_day_mod.equals("<"))
				max_days -=1;
			else if (max_day_mod.equals("<<"))
				max_days -=2;
			// Carries surplus days into the following months with the same length rule, wrapping
			// month 12 into month 1 of the next year. Day 31 of month 8 (29 days) becomes day 2 of
			// month 9.
			while (h_d > max_days) {
				h_m += 1; //move to next month
				h_d = h_d - max_days;
				if (h_m > 12) {
					h_y += 1;
					h_m = 1;
				}
				if (h_m%2 ==1)
					max_days=30;
				else
					max_days=29;
				max_day_mod = mOpenHelper.get_meta_data("hijri",h_y+"_"+h_m+"_maxday","0");
				if (max_day_mod.equals(">"))
					max_days +=1;
				else if (max_day_mod.equals("<"))
					max_days -=1;
				else if (max_day_mod.equals("<<"))
					max_days -=2;
			}
			hijri_date = String.valueOf(h_d) + ", " + hijri_months[h_m - 1] + " " + String.valueOf(h_y);
			if (!get_hijri) {
				// Runs only after a rebuild and only when get_hijri is false, because it needs the
				// fresh h_y/h_m/h_d.
				get_imp_dates();
			}
		}
		if (english)
			pre_to_waktu = "Time to " + pre_to_waktu;
		else
			pre_to_waktu = "Masa ke " + pre_to_waktu;

		// Month 9 is Ramadan in hijri_months, so the Maghrib label becomes a fast-breaking text.
		if (h_m == 9 && WaktuStr.equals("Maghrib")) {
			if (english)
				pre_to_waktu = "Time to Break-Fasting";
			else
				pre_to_waktu = "Masa ke Berbuka Puasa";
		}
		// ToTimeSec keeps the countdown text that may include seconds, while ToTime is cut back to
		// hours and minutes.
		ToTimeSec = ToTime;
		to_waktu_solat = pre_to_waktu + ": " + ToTime;

		ToTime = sToHour +":" + sToMinute;

		// Elapsed-time pass. For the running period it sets LapseStr, the colours, inner_type, the
		// greeting text, PrevTime and lapse_time, which is now minus that period's start in
		// seconds.
		lapse_time = 0;
		// IMSAK_TIME means Subuh is next. The running period is Imsak, or Sahur when Imsak is off,
		// or Isyak when Sahur is skipped as well.
		if (next_waktu == IMSAK_TIME) {
			if (ImsakEnabled) {
				LapseStr = "Imsak";
				inner_color = Color.MAGENTA;
				next_color = Color.CYAN;
				DisplayLapseTime = LapseStr;
				PrevTime = JakimImsak;
				lapse_time = hour2second - Imsak;
				lapse_target = Imsak;
				inner_type = IMSAK_TIME;
			}
			else if (!ignored_timed) {

				LapseStr = "Sahur";
				inner_color = Color.MAGENTA;
				next_color = Color.CYAN;
				inner_type = SAHUR_TIME;
				if (english)
					DisplayLapseTime = LapseStr;
				else
					DisplayLapseTime = "Selamat Ber" + LapseStr;
				// Hijri day 1 of month 10 adds the Idul Fitri greeting, and days 10 to 13 of month
				// 12 replace the text with the Idul Adha greeting.
				if (h_d == 1 && h_m == 10)
					DisplayLapseTime += " dan selamat menyambut hari raya Idul Fitri";
				if ((h_d==10|| h_d==11 || h_d==12 || h_d ==13) && h_m == 12)
					DisplayLapseTime  = "Selamat menyambut hari raya Idul Adha";

				PrevTime = SahurTime;

				// When the clock is before Sahur, Sahur is taken from the previous day by
				// subtracting 86400 seconds.
				if (hour2second < Sahur)
					Sahur = Sahur - (24 * 60 * 60);
				lapse_time = hour2second - Sahur;
				lapse_target = Sahur;
			}
			else
			{
				LapseStr = "Isyak";
				String lapse_name = LapseStr;
				PrevTime = JakimIsyak;
			    inner_type = ISYAK_TIME;
				if (english)
				{
					lapse_name = getStringResourceByName(context,LapseStr+"_en");
				}
				else if (countrycode.equals("ID"))
				{
					lapse_name = getStringResourceByName(context,LapseStr+"_id");
				}
				inner_color = Color.rgb(75, 0, 130);
				next_color = Color.MAGENTA;
				if (english)
					DisplayLapseTime = lapse_name;
				else
					DisplayLapseTime = "Selamat menunaikan solat " + lapse_name;
				if (h_d == 1 && h_m == 10)
					if (english)
						DisplayLapseTime += " and Eid Mubarak";
					else
						DisplayLapseTime += " dan selamat menyambut hari raya Idul Fitri";
				if ((h_d == 10 || h_d == 11 || h_d == 12 || h_d == 13) && h_m == 12)
					if (english)
						DisplayLapseTime += " and Eid Mubarak";
					else
						DisplayLapseTime += " dan selamat menyambut hari raya Idul Adha";

				PrevTime = JakimIsyak;

				// When Isyak is later than the clock, the running Isyak began the day before. At
				// 01:00 (3600) with Isyak at 20:30 (73800), Isyak becomes -12600 and lapse_time
				// becomes 16200, which is 4 h 30 min.
				if (hour2second < Isyak)
					Isyak = Isyak - (24 * 60 * 60);
				lapse_time = hour2second - Isyak;
				lapse_target = Isyak;
			}
		}	
		// TAHAJJUD_TIME means Sahur is next and Tahajjud has begun.
		if (next_waktu == TAHAJJUD_TIME) {

			LapseStr = "Tahajjud";
			inner_color = Color.MAGENTA;
			next_color = Color.CYAN;
			inner_type = TAHAJJUD_TIME;
			if (english)
				DisplayLapseTime = "Tahajjud";
			else
				DisplayLapseTime = "Selamat Ber" + LapseStr;
			if (h_d == 1 && h_m == 10)
				DisplayLapseTime += "Selamat menyambut hari raya Idul Fitri";
			if ((h_d==10|| h_d==11 || h_d==12 || h_d ==13) && h_m == 12)
				DisplayLapseTime  = "Selamat menyambut hari raya Idul Adha";
			PrevTime  = TahajudTime;
			if (hour2second < Tahajud)
				Tahajud = Tahajud - (24 * 60 * 60);
			lapse_time = hour2second - Tahajud;
			lapse_target = Tahajud;
		}
		// SAHUR_TIME means Imsak is next. The running period is Sahur, or Isyak when ignored_timed
		// skips Sahur.
		if (next_waktu == SAHUR_TIME) {
			if (!ignored_timed) {
				LapseStr = "Sahur";
				inner_color = Color.MAGENTA;
				next_color = Color.CYAN;
				inner_type = SAHUR_TIME;
				if (english)
					DisplayLapseTime = "Sahur";
				else
					DisplayLapseTime = "Selamat Ber" + LapseStr;
				if (h_d == 1 && h_m == 10)
					DisplayLapseTime += " dan selamat menyambut hari raya Idul Fitri";
				if ((h_d==10|| h_d==11 || h_d==12 || h_d ==13) && h_m == 12)
					DisplayLapseTime  = "Selamat menyambut hari raya Idul Adha";

				PrevTime = SahurTime;

				if (hour2second < Sahur)
					Sahur = Sahur - (24 * 60 * 60);
				lapse_time = hour2second - Sahur;
				lapse_target = Sahur;
			}
			else
			{
				LapseStr = "Isyak";
				String lapse_name = LapseStr;
				PrevTime = JakimIsyak;
				inner_type = ISYAK_TIME;
				if (english)
					lapse_name = getStringResourceByName(context,LapseStr+"_en");
				else if (countrycode.equals("ID"))
					lapse_name = getStringResourceByName(context,LapseStr+"_id");
				inner_color = Color.rgb(75, 0, 130);
				next_color =  Color.MAGENTA;
				if (english)
					DisplayLapseTime = lapse_name;
				else
					DisplayLapseTime = "Selamat menunaikan solat " + lapse_name;

				if (h_d == 1 && h_m == 10)
					if (english)
						DisplayLapseTime += " and Eid Mubarak";
					else
						DisplayLapseTime += " dan selamat menyambut hari raya Idul Fitri";
				if ((h_d==10|| h_d==11 || h_d==12 || h_d ==13) && h_m == 12)
					if (english)
						DisplayLapseTime += " and Eid Mubarak";
					else
						DisplayLapseTime += " dan selamat menyambut hari raya Idul Adha";

				PrevTime = JakimIsyak;

				if (hour2second < Isyak)
					Isyak = Isyak - (24 * 60 * 60);
				lapse_time = hour2second - Isyak;
				lapse_target = Isyak;
			}
		}	
		if (next_waktu == 0) {
			LapseStr = "Tahajjud";
			inner_color = Color.MAGENTA;
			inner_type = TAHAJJUD_TIME;
			next_color = Color.CYAN;
			if (english)
				DisplayLapseTime = "Tahajjud";
			else
				DisplayLapseTime = "Selamat Ber" + LapseStr;
			if (h_d == 1 && h_m == 10)
				DisplayLapseTime += " dan selamat menyambut hari raya Idul Fitri";
			if ((h_d==10|| h_d==11 || h_d==12 || h_d ==13) && h_m == 12)
				DisplayLapseTime  = "Selamat menyambut hari raya Idul Adha";
			PrevTime = TahajudTime;
			if (hour2second < Tahajud)
				Tahajud = Tahajud - (24 * 60 * 60);
			lapse_time = hour2second - Tahajud;
			lapse_target = Tahajud;
		}
		// SUBUH_TIME means Syuruk is next and Subuh is running. Subuh falls earlier on the same
		// day, so no day shift is applied.
		if (next_waktu == SUBUH_TIME) {
			LapseStr = "Subuh";
			String lapse_name = LapseStr;
			inner_type = SUBUH_TIME;
			if (english)
				lapse_name = getStringResourceByName(context,LapseStr+"_en");
			else if (countrycode.equals("ID"))
				lapse_name = getStringResourceByName(context,LapseStr+"_id");
			inner_color = Color.CYAN;
			next_color = Color.GREEN;
			if (english)
				DisplayLapseTime = "Fajr";
			else
				DisplayLapseTime = "Selamat menunaikan solat " + lapse_name;
			if (h_d == 1 && h_m == 10)
				if (english)
					DisplayLapseTime += " and Eid Mubarak";
				else
					DisplayLapseTime += " dan selamat menyambut hari raya Idul Fitri";
			if ((h_d==10|| h_d==11 || h_d==12 || h_d ==13) && h_m == 12)
				DisplayLapseTime += " dan selamat menyambut hari raya Idul Adha";
			PrevTime = JakimSubuh;
			lapse_time = hour2second - Subuh;
			lapse_target = Subuh;
		}

		// DHUHA_TIME means Zohor is next, and the elapsed time is counted from Dhuha.
		if (next_waktu == DHUHA_TIME) {
			LapseStr = "Dhuha";
			inner_type = DHUHA_TIME;
			inner_color = Color.GREEN;
			next_color = Color.YELLOW;
			if (english)
				DisplayLapseTime = "Dhuha";
			else
				DisplayLapseTime = "Selamat menunaikan solat " + LapseStr;
			PrevTime = DhuhaTime;
			lapse_time = hour2second - Dhuha;
		}
		// SYURUK_TIME means Dhuha is next.
		if (next_waktu == SYURUK_TIME) {
			LapseStr = "Syuruk";
			String lapse_name = LapseStr;
			PrevTime = JakimSyuruk;
			inner_type = SYURUK_TIME;
			if (english)
				lapse_name = getStringResourceByName(context,LapseStr+"_en");
			else if (countrycode.equals("ID"))
				lapse_name = getStringResourceByName(context,LapseStr+"_id");
			inner_color = Color.GREEN;
			next_color = Color.YELLOW;
			DisplayLapseTime = lapse_name;
			PrevTime = JakimSyuruk;
			lapse_time = hour2second - Syuruk;
			lapse_target = Syuruk;
		}	

		// ISYAK_TIME means Tahajjud is next, or that nothing was left today.
		if (next_waktu == ISYAK_TIME) {
			LapseStr = "Isyak";
			String lapse_name = LapseStr;
			PrevTime = JakimIsyak;
			inner_type = ISYAK_TIME;
			if (english) {
				lapse_name = getStringResourceByName(context,LapseStr+"_en");
			} else if (countrycode.equals("ID"))
			{
				lapse_name = getStringResourceByName(context,LapseStr+"_id");
			}
			inner_color = Color.rgb(75, 0, 130);
			next_color = Color.MAGENTA;
			if (english)
				DisplayLapseTime = lapse_name;
			else
				DisplayLapseTime = "Selamat menunaikan solat " + lapse_name;

			if (h_d == 1 && h_m == 10)
				if (english)
					DisplayLapseTime += " and Eid Mubarak";
				else
					DisplayLapseTime += " dan selamat menyambut hari raya Idul Fitri";
			if ((h_d == 10 || h_d == 11 || h_d == 12 || h_d == 13) && h_m == 12)
				if (english)
					DisplayLapseTime += " and Eid Mubarak";
				else
					DisplayLapseTime += " dan selamat menyambut hari raya Idul Adha";

			if (hour2second < Isyak)
				Isyak = Isyak - (24 * 60 * 60);
			lapse_time = hour2second - Isyak;
			lapse_target = Isyak;

		}

		// ZOHOR_TIME means Asar is next. On Fridays, judged from cal, the greeting names the
		// Jumaat prayer.
		if (next_waktu == ZOHOR_TIME) {
			LapseStr = "Zohor";
			String lapse_name = LapseStr;
			PrevTime = JakimZohor;
			inner_type = ZOHOR_TIME;
			if (english)
				lapse_name = getStringResourceByName(context,LapseStr+"_en");
			else if (countrycode.equals("ID"))
			{
				lapse_name = getStringResourceByName(context,LapseStr+"_id");
			}
			inner_color = Color.YELLOW;
			next_color = Color.rgb(255,153,0);

			if (english)
				DisplayLapseTime = lapse_name;
			else
				DisplayLapseTime = "Selamat menunaikan solat " + lapse_name;

			if (wday == Calendar.FRIDAY) {
				if (english )
					DisplayLapseTime = "Jumuah";
				else
					DisplayLapseTime = "Selamat menunaikan solat Jumaat";
			}

			lapse_time = hour2second - Zohor;
			lapse_target = Zohor;
		}

		// ASAR_TIME means Maghrib is next.
		if (next_waktu == ASAR_TIME) {
			LapseStr = "Asar";
			String lapse_name = LapseStr;
			PrevTime = JakimAsar;
			inner_type = ASAR_TIME;
			if (english)
				lapse_name = getStringResourceByName(context,LapseStr+"_en");
			else if (countrycode.equals("ID"))
			{
				lapse_name = getStringResourceByName(context,LapseStr+"_id");
			}
			inner_color = Color.rgb(255,153,0);
			next_color = Color.rgb(255,0,0);

			DisplayLapseTime = lapse_name;
			if (english)
				DisplayLapseTime = "Asr";
			else
				DisplayLapseTime = "Selamat menunaikan solat " + lapse_name;
			lapse_time = hour2second - Asar;
			lapse_target = Asar;
		}
		// MAGHRIB_TIME means Isyak is next. The Malay greeting checks Ramadan first, then Idul
		// Fitri, then Idul Adha, and otherwise uses the plain prayer text.
		if (next_waktu == MAGHRIB_TIME) {
			PrevTime = JakimMaghrib;
			LapseStr = "Maghrib";
			inner_type = MAGHRIB_TIME;
			inner_color = Color.rgb(255,0,0);
			next_color = Color.rgb(75, 0, 130);
			if (english)
				DisplayLapseTime = LapseStr;
			else
			{
				if (h_m ==  9)
					DisplayLapseTime = "Selamat Berbuka Puasa";
				else
					if (h_d == 1 && h_m == 10)
						DisplayLapseTime = "Selamat menyambut hari raya Idul Fitri";
					else
						if ((h_d==10|| h_d==11 || h_d==12 || h_d ==13) && h_m == 12)
							DisplayLapseTime  = "Selamat menyambut hari raya Idul Adha";
						else
			 				DisplayLapseTime = "Selamat menunaikan solat " + LapseStr;
			}
			lapse_time = hour2second - Maghrib;
			lapse_target = Maghrib;
		}
		// Uses the same split as the countdown: 16200 seconds gives 4 hours, 30 minutes and 0
		// seconds.
		double toHour3 = Math.floor(lapse_time / 3600);
		String sToHour3 = String.valueOf((int) toHour3);
		if (sToHour3.length() == 1) {
			sToHour3 = "0" + String.valueOf((int) toHour3);
		}

		double toMinute3 = Math.floor(lapse_time / 60);
		toMinute3 = toMinute3 -(toHour3 *60);
		double toSecond3 = Math.floor(lapse_time - ((toHour3 *3600) + (toMinute3 *60)));
		String sToMinute3 = String.valueOf((int) toMinute3);
		String sToSecond3 = String.valueOf((int) toSecond3);
		if (sToSecond3.length() == 1)
			sToSecond3 = "0" + String.valueOf((int) toSecond3);
		if (sToMinute3.length() == 1) {
			sToMinute3 = "0" + String.valueOf((int) toMinute3);
		}
		// Unlike the countdown, a non-zero hour keeps the seconds here, so 16200 gives "04:30:00"
		// in LapseTimeSec. Both language branches build the same text; only DisplayLapseTime, set
		// above, differs.
		if (english) {
			LapseTime = sToHour3 + ":" + sToMinute3 + ":" + sToSecond3;
			if (sToHour3.equals("00")) {
				LapseTime = sToMinute3 + ":" + sToSecond3;
				if (sToMinute3.equals("00"))
					LapseTime = sToSecond3;
			}
			LapseTimeSec = LapseTime;

			if (day_cache == false)
				LapseTime = sToHour3 + ":" + sToMinute3;

			// Joins the label and the elapsed text, for example "Asr: 01:05".
			ALapseTime = DisplayLapseTime + ": " + LapseTime;
		} else
		{
			LapseTime = sToHour3 + ":" + sToMinute3 + ":" + sToSecond3;
			if (sToHour3.equals("00")) {
				LapseTime = sToMinute3 + ":" + sToSecond3;
				if (sToMinute3.equals("00"))
					LapseTime = sToSecond3;
			}
			LapseTimeSec = LapseTime;
			if (day_cache == false)
				LapseTime = sToHour3 + ":" + sToMinute3;
			ALapseTime = DisplayLapseTime + ": " + LapseTime;
		}

		// LapseTime ends as hours and minutes, while LapseTimeSec keeps the text that can include
		// seconds.
		LapseTime = sToHour3 + ":" + sToMinute3;

		// Formats mCalendar with the date pattern loaded from resources.
		date_str = DateFormat.format(mDateFormat, mCalendar).toString();

		return time2solat;
	}

	/**
	 * Reads a flag stored as "1" or "0" in the database meta data under the "ringer" category. Any
	 * other stored text counts as false.
	 */
	boolean getBoolean(String prefName, boolean defaultValue) {
		String defaultstr = "0";
		if (defaultValue) defaultstr = "1";
		String value = BravivexApplication.getHelper(mContext).get_meta_data("ringer", prefName, defaultstr);
		if (value.equals("1")) return true;
		return false;
	}
	/**
	 * Stores a flag as "1" or "0" under the same "ringer" category that getBoolean reads.
	 */
	void putBoolean(String prefName, boolean value) {
		DatabaseHandler h = BravivexApplication.getHelper(mContext);
		if (value)
			h.save_meta_data("ringer", prefName, "1");
		else
			h.save_meta_data("ringer", prefName, "0");
	}
	/**
	 * Stores text under "ringer", which getString reads back with a default.
	 */
	void putString(String pref, String value) {
		BravivexApplication.getHelper(mContext).save_meta_data("ringer", pref, value);
	}
	
	String getString(String pref,String def_value) {

		String value =  BravivexApplication.getHelper(mContext).get_meta_data("ringer", pref, def_value);
		return value;
	}

	/**
	 * Reloads every setting that CalcSolatTime depends on: zone code, timetable use, coordinates,
	 * method, angles, offsets and the Hijri offset. Values come from shared preferences, the
	 * zone's AREAZONES row and the settings row, and later steps override earlier ones. It also
	 * clears JakimIsyak and hijri_date, so the next calculation reloads the timetable and rebuilds
	 * the Hijri date.
	 */
	public void reloadOffset() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
		ImsakEnabled =  getBoolean("ImsakEnabled",true);
		JakimIsyak = "";
		hijri_date = "";
		// This try block covers zone selection and the AREAZONES lookup. Any exception inside it
		// only resets the two Sahur/Tahajjud minute values to their defaults.
		try {
			hijri_date_start = preferences.getString("hijri_date","2014-01-01");
			highaltitude = preferences.getInt("highaltitude",3);
			CalcSubuhOffsetMinute = 0;CalcSyurukOffsetMinute=0;CalcZohorOffsetMinute=0;CalcAsarOffsetMinute=0;CalcMaghribOffsetMinute=0;CalcIsyakOffsetMinute=0;

			// Zone priority: TEMP_CODE when set; otherwise LOC_CODE with auto-location or CODE
			// without it, and LOC_CODE again if CODE is empty.
			boolean b_autolocation = preferences.getBoolean("AUTOLOCATION", true);
			solatzone = preferences.getString("TEMP_CODE", "");
			if (solatzone.length() == 0) {
				solatzone = preferences.getString("LOC_CODE", "");
				if (!b_autolocation)
					solatzone = preferences.getString("CODE", "");
				if (solatzone.length() == 0) //if still empty
					solatzone = preferences.getString("LOC_CODE", "");
			}
			else
			{
				// TEMP_CODE is used once, because it is cleared right after being read.
				SharedPreferences.Editor mEditor = preferences.edit();
				mEditor.putString("TEMP_CODE", "");
				mEditor.commit();
			}
			bzone_offset = preferences.getBoolean("bzone_offset", false);
			// Minutes that place Sahur before Subuh and Tahajjud before Sahur. A non-numeric value
			// throws into the catch below, which restores 60 and 45.
			time_before_subuh = Double.valueOf(preferences.getString("TAHAJUDTIME2", "60"));
			time_before_sahur = Double.valueOf(preferences.getString("TAHAJUDTIME3", "45"));
			svr_calc_latlng = preferences.getBoolean("svr_calc_latlng",false);
			// The stored timetable is considered only when fetching from the server is allowed;
			// otherwise use_jakim_time stays false.
			boolean getFromSvr = preferences.getBoolean("prefGetFromSvr",true);
			if (getFromSvr == true) {
				use_jakim_time = preferences.getBoolean("jakimtime", false);
			}
			else
				use_jakim_time = false;
			if (solatzone.length() > 0) {
				DatabaseHandler h = BravivexApplication.getHelper(mContext);
				// Even with the "jakimtime" preference off, a stored row for this zone and today's
				// date turns timetable use on.
				if (svr_calc_latlng == false) {
					if (use_jakim_time == false) {
						if (getFromSvr) {
							Log.d(TAG,"count log");
							cal = Calendar.getInstance();
							cal.add(Calendar.SECOND, offset_second);
							int year = cal.get(Calendar.YEAR);
							int month = cal.get(Calendar.MONTH) + 1;
							int day = cal.get(Calendar.DATE);
							String sMonth = String.valueOf(month);
							if (sMonth.length() < 2)
								sMonth = "0" + sMonth;
							String sDay = String.valueOf(day);
							if (sDay.length() < 2)
								sDay = "0" + sDay;
							// The key text is year-MM-dd with zero-padded month and day, so month
							// 3 and day 7 give "-03-07" after the year.
							String solat_reload = String.valueOf(year) + "-" + sMonth + '-' + sDay;
							Log.d(TAG,"solat_reload:"+solat_reload);
							long count =0;
							// A count above zero means the timetable holds a row for today.
							count = h.getSolatTimeCount(solatzone,solat_reload);
							if  (count > 0)
								use_jakim_time = true;
							Log.d(TAG,"solat_reload:"+solat_reload+" count:"+count);

							if (use_jakim_time)
								Log.d(TAG, "2. jakim_time=true");
							else
								Log.d(TAG, "2. jakim_time=false");
						}
					}
				}
				// Zone row lookup; the bound parameter keeps the zone code out of the SQL text.
				SQLiteDatabase db = h.getReadableDB();
				String sql = "Select * from AREAZONES where areacode=?";
				Cursor cursor = db.rawQuery(sql, new String[]{solatzone});
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						// Coordinates are read only with svr_calc_latlng. A literal "null" text
						// sets them to 0, which GetSolatTime treats as unset.
						if (svr_calc_latlng == true) {

							int columnIndex = cursor.getColumnIndex("lat");
							if (columnIndex >= 0) {
								String slat = cursor.getString(columnIndex);

								if (slat != null) {
									if (!(slat.equals("null")))
										zone_lat = Double.valueOf(slat);
									else
										zone_lat =0;
								}
								else
									Log.d(TAG,"lat=null");
							}

							columnIndex = cursor.getColumnIndex("lng");
							if (columnIndex >= 0) {
								String slng = cursor.getString(columnIndex);

								if (slng != null) {
									if ( !(slng.equals("null")))
										zone_lng = Double.valueOf(slng);
									else
										zone_lng = 0;
								}
							}
						}
						// With bzone_offset, the zone's row supplies the method, juristic, angles,
						// day offset, GMT and minute offsets. A "null" text gives 0 (24 for GMT),
						// and a missing column keeps the old value.
						if (bzone_offset == true) {
							int columnIndex = cursor.getColumnIndex("calc");
							if (columnIndex >= 0) {
								String scalc = cursor.getString(columnIndex);
								if (scalc != null && !scalc.equals("null"))
									auto_calc_method = Integer.valueOf(scalc);
							}
							columnIndex = cursor.getColumnIndex("juristic");
							if (columnIndex >= 0) {
								String sjuristic = cursor.getString(columnIndex);
								if (sjuristic != null && !sjuristic.equals("null"))
									Juristic = Double.valueOf(sjuristic);
							}
							columnIndex = cursor.getColumnIndex("fajr_deg");
							if (columnIndex >= 0) {
								String sfdeg = cursor.getString(columnIndex);

								if (sfdeg != null) {
									if (!(sfdeg.equals("null")))
										fajr_deg = Double.valueOf(sfdeg);
									else
										fajr_deg = 0;

								}
							}
							columnIndex = cursor.getColumnIndex("isyak_deg");
							if (columnIndex >= 0) {
								String sideg = cursor.getString(columnIndex);
								if (sideg != null) {
									if (!(sideg.equals("null")))
										isyak_deg = Double.valueOf(sideg);
									else
										isyak_deg = 0;
								}
							}
							columnIndex = cursor.getColumnIndex("DayOffset");
							if (columnIndex >= 0) {
								String soffset = cursor.getString(columnIndex);

								if (soffset != null) {
									if (!(soffset.equals("null")))
										DayOffset = Integer.valueOf(soffset);
									else
										DayOffset = 0;
								}
							}
							columnIndex = cursor.getColumnIndex("gmt");
							if (columnIndex >= 0) {
								String gmt = cursor.getString(columnIndex);
								if (gmt != null) {
									if (!(gmt.equals("null")))
										zone_gmt = Double.parseDouble(gmt);
									else
										zone_gmt = 24;
								}
							}

							columnIndex = cursor.getColumnIndex("SubuhOffsetMinute");
							if (columnIndex >= 0) {
								String offset = cursor.getString(columnIndex);
								if (offset != null) {
									if (!(offset.equals("null")))
										CalcSubuhOffsetMinute = Integer.valueOf(offset);
									else
										CalcSubuhOffsetMinute = 0;
								}
							}

							columnIndex = cursor.getColumnIndex("SyurukOffsetMinute");
							if (columnIndex >= 0) {
								String offset = cursor.getString(columnIndex);
								if (offset != null) {
									if (!(offset.equals("null")))
										CalcSyurukOffsetMinute = Integer.valueOf(offset);
									else
										CalcSyurukOffsetMinute = 0;
								}
							}

							columnIndex = cursor.getColumnIndex("DhuhaOffsetMinute");
							if (columnIndex >= 0) {
								String offset = cursor.getString(columnIndex);
								if (offset != null) {
									if (!(offset.equals("null")))
										CalcDhuhaOffsetMinute = Integer.valueOf(offset);
									else
										CalcDhuhaOffsetMinute = 0;
								}
							}


							columnIndex = cursor.getColumnIndex("ZohorOffsetMinute");
							if (columnIndex >= 0) {
								String offset = cursor.getString(columnIndex);
								if (offset != null) {
									if (!(offset.equals("null")))
										CalcZohorOffsetMinute = Integer.valueOf(offset);
									else
										CalcZohorOffsetMinute = 0;
								}
							}

							columnIndex = cursor.getColumnIndex("AsarOffsetMinute");
							if (columnIndex >= 0) {
								String offset = cursor.getString(columnIndex);
								if (offset != null) {
									if (!(offset.equals("null")))
										CalcAsarOffsetMinute = Integer.valueOf(offset);
									else
										CalcAsarOffsetMinute = 0;
								}
							}

							columnIndex = cursor.getColumnIndex("MaghribOffsetMinute");
							if (columnIndex >= 0) {
								String offset = cursor.getString(columnIndex);
								if (offset != null) {
									if (!(offset.equals("null")))
										CalcMaghribOffsetMinute = Integer.valueOf(offset);
									else
										CalcMaghribOffsetMinute = 0;
								}
							}

							columnIndex = cursor.getColumnIndex("IsyakOffsetMinute");
							if (columnIndex >= 0) {
								String offset = cursor.getString(columnIndex);
								if (offset != null) {
									if (!(offset.equals("null")))
										CalcIsyakOffsetMinute = Integer.valueOf(offset);
									else
										CalcIsyakOffsetMinute = 0;
								}
							}
						}
					}
					// The cursor is closed after the row is read, whether or not a row was found.
					cursor.close();


				}
				else
				{
					Log.d(TAG,"failed "+sql);
				}
			}
			else
			{
				// Without a zone code there are no zone coordinates and no stored timetable.
				zone_lat = 0;
				zone_lng =0;
				use_jakim_time = false;
			}

		}
		catch(Exception e)
		{
			time_before_subuh = 60;
			time_before_sahur = 45;

		}
		try {
			// An unparsable HIJRI_OFFSET falls back to -1 here; CalcSolatTime later reads it again
			// with 0 as the fallback.
			hijri_offset = Integer.valueOf(preferences.getString("HIJRI_OFFSET", "-1"));
		}
		catch(Exception e)
		{
			hijri_offset = -1;
		}
		daylight =  Integer.valueOf(preferences.getString("daylight", "0"));
		// Computing from zone coordinates always wins over the stored timetable.
		if (use_jakim_time && svr_calc_latlng)
		{
			use_jakim_time = false;
			Log.d(TAG,"set jakimto=false because svr_calc_latlng=true");
		}
		// Read late, so this preference value is the one GetSolatTime and PrayTime see.
		countrycode = preferences.getString("countrycode", "MY");
		DatabaseHandler h = BravivexApplication.getHelper(mContext);
		// The settings row supplies the same parameters, but only when bzone_offset is false.
		// "null" angles fall back to 17 and 18 degrees, and a "null" GMT falls back to 24.
		Cursor cur = h.GetSettings(h.getReadableDB());
		if (cur != null) {
			if (cur.moveToFirst()) {

				if (bzone_offset == false) {
					int columnIndex = cur.getColumnIndex("calc");
					if (columnIndex >= 0) {
						String scalc = cur.getString(columnIndex);
						if (scalc != null && !scalc.equals("null"))
							auto_calc_method = Integer.valueOf(scalc);
					}
					columnIndex = cur.getColumnIndex("juristic");
					if (columnIndex >= 0) {
						String sjuristic = cur.getString(columnIndex);
						if (sjuristic != null && !sjuristic.equals("null"))
							Juristic = Double.valueOf(sjuristic);
					}
					columnIndex = cur.getColumnIndex("isyak_deg");
					if (columnIndex >= 0) {
						String sideg = cur.getString(columnIndex);
						if (sideg != null) {
							if (!(sideg.equals("null")))
								isyak_deg = Double.valueOf(sideg);
							else
								isyak_deg = 17;
						}
					}
					columnIndex = cur.getColumnIndex("fajr_deg");
					if (columnIndex >= 0) {
						String sfdeg = cur.getString(columnIndex);
						if (sfdeg != null) {
							if (!(sfdeg.equals("null")))
								fajr_deg = Double.valueOf(sfdeg);
							else
								fajr_deg = 18;
						}
					}
					columnIndex = cur.getColumnIndex("gmt");
					if (columnIndex >= 0) {
						String gmt = cur.getString(columnIndex);
						if (gmt != null) {
							if (!(gmt.equals("null")))
								zone_gmt  = Double.parseDouble(gmt);
							else
								zone_gmt = 24;
						}
					}

					columnIndex = cur.getColumnIndex("DayOffset");
					if (columnIndex >= 0) {
						String soffset = cur.getString(columnIndex);

						if (soffset != null) {
							if (!(soffset.equals("null")))
								DayOffset = Integer.valueOf(soffset);
							else
								DayOffset = 0;
						}
					}


					columnIndex = cur.getColumnIndex("SubuhOffsetMinute");
					if (columnIndex >= 0) {
						String offset = cur.getString(columnIndex);
						if (offset != null) {
							if (!(offset.equals("null")))
								CalcSubuhOffsetMinute = Integer.valueOf(offset);
							else
								CalcSubuhOffsetMinute = 0;
						}
					}

					columnIndex = cur.getColumnIndex("SyurukOffsetMinute");
					if (columnIndex >= 0) {
						String offset = cur.getString(columnIndex);
						if (offset != null) {
							if (!(offset.equals("null")))
								CalcSyurukOffsetMinute = Integer.valueOf(offset);
							else
								CalcSyurukOffsetMinute = 0;
						}
					}

					columnIndex = cur.getColumnIndex("DhuhaOffsetMinute");
					if (columnIndex >= 0) {
						String offset = cur.getString(columnIndex);
						if (offset != null) {
							if (!(offset.equals("null")))
								CalcDhuhaOffsetMinute = Integer.valueOf(offset);
							else
								CalcDhuhaOffsetMinute = 0;
						}
					}


					columnIndex = cur.getColumnIndex("ZohorOffsetMinute");
					if (columnIndex >= 0) {
						String offset = cur.getString(columnIndex);
						if (offset != null) {
							if (!(offset.equals("null")))
								CalcZohorOffsetMinute = Integer.valueOf(offset);
							else
								CalcZohorOffsetMinute = 0;
						}
					}

					columnIndex = cur.getColumnIndex("AsarOffsetMinute");
					if (columnIndex >= 0) {
						String offset = cur.getString(columnIndex);
						if (offset != null) {
							if (!(offset.equals("null")))
								CalcAsarOffsetMinute = Integer.valueOf(offset);
							else
								CalcAsarOffsetMinute = 0;
						}
					}

					columnIndex = cur.getColumnIndex("MaghribOffsetMinute");
					if (columnIndex >= 0) {
						String offset = cur.getString(columnIndex);
						if (offset != null) {
							if (!(offset.equals("null")))
								CalcMaghribOffsetMinute = Integer.valueOf(offset);
							else
								CalcMaghribOffsetMinute = 0;
						}
					}

					columnIndex = cur.getColumnIndex("IsyakOffsetMinute");
					if (columnIndex >= 0) {
						String offset = cur.getString(columnIndex);
						if (offset != null) {
							if (!(offset.equals("null")))
								CalcIsyakOffsetMinute = Integer.valueOf(offset);
							else
								CalcIsyakOffsetMinute = 0;
						}
					}
				}
			}
			cur.close();
		}
		// Set from the preference after both rows have been read, so this preference value is the
		// one in effect.
		Juristic = Double.valueOf(preferences.getString("Juristic", "1.0"));

		// Must parse as an integer. The default "0" leaves the method choice to GetSolatTime's
		// fallbacks.
		calc_method  =  Integer.valueOf(preferences.getString("CALCMETHOD", "0"));


		// Each offset is parsed separately. An unparsable value is rewritten as "0" in preferences
		// and then used as 0.
		try {
			SubuhOffsetMinute = Integer.valueOf(preferences.getString(
					"SubuhOffsetMinute", "0"));
		}
		catch(Exception e)
		{
			SharedPreferences.Editor mEditor = preferences.edit();
			mEditor.putString("SubuhOffsetMinute", "0");
			mEditor.commit();
			SubuhOffsetMinute = 0;
		}

		try {
			SyurukOffsetMinute = Integer.valueOf(preferences.getString(
					"SyurukOffsetMinute", "0"));
		}
		catch(Exception e)
		{
			SharedPreferences.Editor mEditor = preferences.edit();
			mEditor.putString("SyurukOffsetMinute", "0");
			mEditor.commit();
			SyurukOffsetMinute = 0;
		}

		try {
			DhuhaOffsetMinute = Integer.valueOf(preferences.getString(
					"DhuhaOffsetMinute", "0"));
		}
		catch(Exception e)
		{
			SharedPreferences.Editor mEditor = preferences.edit();
			mEditor.putString("DhuhaOffsetMinute", "0");
			mEditor.commit();
			DhuhaOffsetMinute = 0;
		}

		try {
			ZohorOffsetMinute = Integer.valueOf(preferences.getString(
					"ZohorOffsetMinute", "0"));
		}
		catch(Exception e)
		{
			SharedPreferences.Editor mEditor = preferences.edit();
			mEditor.putString("ZohorOffsetMinute", "0");
			mEditor.commit();
			ZohorOffsetMinute = 0;
		}

		try {
			JummahOffsetMinute = Integer.valueOf(preferences.getString(
					"JummahOffsetMinute", "0"));
		}
		catch(Exception e)
		{
			SharedPreferences.Editor mEditor = preferences.edit();
			mEditor.putString("JummahOffsetMinute", "0");
			mEditor.commit();
			JummahOffsetMinute = 0;
		}

		try {
			AsarOffsetMinute = Integer.valueOf(preferences.getString(
					"AsarOffsetMinute", "0"));
		}
		catch(Exception e)
		{
			SharedPreferences.Editor mEditor = preferences.edit();
			mEditor.putString("AsarOffsetMinute", "0");
			mEditor.commit();
			AsarOffsetMinute = 0;
		}

		try {
			MaghribOffsetMinute = Integer.valueOf(preferences.getString(
					"MaghribOffsetMinute", "0"));
		}
		catch(Exception e)
		{
			SharedPreferences.Editor mEditor = preferences.edit();
			mEditor.putString("MaghribOffsetMinute", "0");
			mEditor.commit();
			MaghribOffsetMinute = 0;
		}

		try {
			IsyakOffsetMinute = Integer.valueOf(preferences.getString(
					"IsyakOffsetMinute", "0"));
		}
		catch(Exception e)
		{
			SharedPreferences.Editor mEditor = preferences.edit();
			mEditor.putString("IsyakOffsetMinute", "0");
			mEditor.commit();
			IsyakOffsetMinute = 0;
		}
	}
	
	boolean IsLeapYear(double Year)
	{
		int iYear = (int) Year;
		double val = Year / 4.0;
		int val2 = iYear - ((int) Math.floor(val) * 4); 
		if (val2 > 0)
			return true;
		else
			return false;			
	}

	/***********************************************************************
	 * Kira sudut kepada Kaabah
	 * 
	 ***********************************************************************/
	public void  KiraSudutKeMekah(double latid, double langtid)
	{
		// Computes the qibla bearing from a latitude and longitude in degrees into RV, ARV, AZ,
		// IAZ, MAZ and ISAZ. Q is the longitude difference in radians, and RV is the atan of
		// sin(Q) over the denominator, in degrees. The four sign tests then move RV into the
		// correct quadrant. When sin(Q) or the denominator is exactly 0, no test matches and AZ
		// keeps its previous value.
		double Q,Arad,denominator;

		// 39.82475 is the Kaabah longitude, 0.3738669790697054 its latitude in radians
		Q = (39.82475 - langtid) * Math.PI / 180.0;
		Arad = latid * Math.PI / 180.0;		
		denominator = (Math.cos(Arad) * Math.tan(0.3738669790697054)) - (Math.sin(Arad) * Math.cos(Q));
		RV = ( Math.atan( Math.sin(Q)  / denominator) * 180 / Math.PI);
		ARV = Math.tan(Math.PI * RV / 180.0);
		if ((Math.sin(Q) > 0.0) && denominator > 0.0)
			AZ = RV;
		if ((Math.sin(Q) > 0.0) && denominator < 0.0)
			AZ = RV +180.0;
		if ((Math.sin(Q) < 0.0) && denominator < 0.0)
			AZ = 180.0 + RV;
		if ((Math.sin(Q) < 0.0) && denominator > 0.0)
			AZ = RV + 360.0;
		// For example, AZ 292.5 gives IAZ 292, MAZ 30 and ISAZ 0.
		IAZ  = Math.floor(AZ);
		MAZ = Math.floor((AZ - IAZ) * 60.0);	
		ISAZ  = Math.floor((((AZ - IAZ) * 60.0) - MAZ) * 60.0);		
	}
	
	private double getdegree(double calc) {
		double dDegree = 0,dCalc=0,dRound = 0;

		if (calc >= 0) {
			dDegree = Math.floor(calc);
			dRound = calc - dDegree;
			if (dRound * 100 > 59.9)
				dDegree += 1;
			dCalc = Math.round((calc - dDegree) * 60);
		} else {
			dDegree = calc * -1;
			dRound = dDegree - (Math.floor(dDegree));
			dCalc = Math.round(dRound * 60);
		}
		return dCalc;
	}

	private double getminute(double calc) {
		double dDegree = 0,dCalc=0,dRound = 0;

		if (calc >= 0) {
			dDegree = Math.floor(calc);
			dRound = calc - dDegree;
			if (!(dRound * 100 > 59.9))
				dCalc = Math.round(dRound * 100);
		} else {
			dDegree = calc * -1;
			dRound = dDegree - (Math.floor(dDegree));
			if (!(dRound * 100 > 59.9))
				dCalc = Math.round(dRound * 100);
		}
		return dCalc;
	}

//------------------------------------------------------------------------------------------
/*								Equation of Time Calculation			 						*/
//------------------------------------------------------------------------------------------
	private	 double get_equation_of_time(double	jd)

  {
   double   d,x,l;

   d=jd-2444604.5;                          // Number of days since 1981 January 0.0 
   l=	(279.5751+(0.985647*d))*3.14159265/180;     // Sun's mean longitude
   x=	-104.70*Math.sin(l)+(596.20*Math.sin(2*l))+(4.30*Math.sin(3*l))-(12.70*Math.sin(4*l))-(429.04*Math.cos(l))-(2.0*Math.cos(2*l))+(19.30*Math.cos(3*l));

   return	x/3600.0;
 }

//------------------------------------------------------------------------------------------
//									Sun's declination Calculation
//------------------------------------------------------------------------------------------
 private	 double	get_declination(double	jd)

 {
  double   m,L,d,D,x;

  d=jd-2444604.5;  // Number of days since 1981 January 0.0
	m=	(356.967f+(0.9856*d))*3.14159265/180;     // Sun's mean anomaly
	L=	(279.5751+(0.985647*d));

	x=Math.sin((L+(1.916294*Math.sin(m))+(0.020028*Math.sin(2.0*m))+(0.00029*Math.sin(3*m)))*3.14159265/180)*0.397847914;
	D=	x/Math.sqrt(-x*x+1);
	D=Math.atan(D);  // tan inverse (x)
	return	D*180/3.14159265;

 }

	/**
	 * Angle below the horizon in degrees, used for sunrise and sunset. It is 0.833 at height 0 and
	 * grows with the square root of elv.
	 */
	double riseSetAngle()
	{
		return 0.833 + 0.0347 * Math.sqrt(elv);
	}

	// time of day (hours) at which the sun reaches the given angle below the horizon
	double sunAngleTime(double lat,double angle,double t,double jd,String direction)
	{
		// sunPosition for jd + t sets decl, and midDay recomputes it for the same moment and
		// returns solar noon in hours. The hour angle in degrees divided by 15 gives hours from
		// noon; "ccw" returns the time before noon and any other direction the time after. Where
		// the sun never reaches the angle, arccos's argument leaves [-1, 1] and the result is NaN.
		sunPosition(t + jd);
		double noon = midDay(t, jd);
		double hours = arccos((-sin(angle) - sin(decl) * sin(lat)) / (cos(decl) * cos(lat))) * (1.0 / 15.0);
		if (direction.equals("ccw"))
			return noon - hours;
		return noon + hours;
	}

	double sunAngleTime2(double lat,double angle,double t,double jd,String direction)
	{
		sunPosition(t + jd);
		double noon = midDay(t, jd);
		Log.d(TAG, "angle=" + String.valueOf(angle) + " decl=" + String.valueOf(decl) + " lat=" + String.valueOf(lat));
		double deno = cos(decl) * cos(lat);
		double val3 = sin(decl) * sin(lat);
		double val2 = (-sin(angle) - val3) / deno;
		double hours = arccos(val2) * (1.0 / 15.0);
		Log.d(TAG, "t=" + String.valueOf(hours) + " deno=" + String.valueOf(deno) + " val3=" + String.valueOf(val3) + " val2=" + String.valueOf(val2));
		if (direction.equals("ccw"))
			return noon - hours;
		return noon + hours;
	}

	// sets eqt (equation of time) and decl (sun declination) for the given julian date
	void sunPosition(double jd)
	{
		// D counts days from 2451545.0. g, q and L are angles wrapped to [0, 360) by fixAngle, and
		// e is an angle that drifts slowly with D. eqt is q in hours minus the arctan2 angle in
		// hours wrapped to [0, 24), and decl is arcsin(sin(e) * sin(L)).
		double D = jd - 2451545.0;
		double g = fixAngle(357.529 + 0.98560028 * D);
		double q = fixAngle(280.459 + 0.98564736 * D);
		double L = fixAngle(q + 1.915 * sin(g) + 0.020 * sin(2 * g));
		double e = 23.439 - 0.00000036 * D;
		eqt = q / 15.0 - fixHour(arctan2(cos(e) * sin(L), cos(L)) / 15.0);
		decl = arcsin(sin(e) * sin(L));
	}

	/**
	 * Solar noon in hours, computed as 12 minus eqt and wrapped to [0, 24); for example, eqt 0.25
	 * gives 11.75, which is 11:45.
	 */
	double midDay(double t,double jd) 
	{
		sunPosition(t+jd);
		return fixHour(12-eqt);

	}	
	/**
	 * Degree-based wrappers: sin, cos and tan take degrees, and the arc functions below return
	 * degrees, via dtr and rtd.
	 */
	double sin (double d) {
		return Math.sin(dtr(d));
	}

	double cos(double d) {
		return Math.cos(dtr(d));
	}

	
	double tan(double d) {
		return Math.tan(dtr(d));
	}
	double arcsin(double d) {
		return rtd(Math.asin(d));
	}

	double arccos(double d) {
		return rtd(Math.acos(d));
	}

	double arctan(double d) {
		return rtd(Math.atan(d));
	}

	/**
	 * atan(1/x) in degrees, so x = 1 gives 45 and x = 2 gives about 26.57.
	 */
	double arccot(double x) {
		return rtd(Math.atan(1.0/x));
	}

	double arctan2(double y, double x) {
		return rtd(Math.atan2(y, x)); 
	}

	/**
	 * Wraps degrees into [0, 360); fixHour wraps hours into [0, 24).
	 */
	double fixAngle(double a) {
		return fix(a, 360);
	}
	double fixHour(double a) {
		return fix(a, 24);
	}

	/**
	 * a modulo b with a non-negative result. fix(-30, 360) = -30 - 360 * floor(-0.083) = 330, and
	 * fix(25.5, 24) = 1.5.
	 */
	double fix(double a, double b) {
		 a = a - b * (Math.floor(a/b));
		return (a<0) ? a+b : a ;

	}
	/**
	 * Integer Julian day number for a year, a 1-based month and a day. Negative years skip year 0,
	 * and months 1 and 2 are treated as months 14 and 15 before the increment, that is, 13 and 14
	 * of the previous year.
	 */
	public double toJulian(int year, int month, int day) {
		
		int y = year;
		int m = month;
		if (y < 0) y++;
	    if (m > 2) {
	        m++;
	    } else {
	        y--;
		    m += 13;
	    }
		double jd = Math.floor(java.lang.Math.floor(365.25 * y) + java.lang.Math.floor(30.6001 * m) + day + 1720995.0);
	    // Compares a day count built from the original arguments against the 1582 cutoff. From
	    // that point on, A = y/100 adds the Gregorian correction 2 - A + A/4, and the final floor
	    // drops the fraction.
	    if (day + 31 * (month + 12 * year) >= 15 + 31 * (10 + 12 * 1582)) {
	    // switch to Gregorian calendar
			int A = (int) (y * 0.01);
			jd += 2 - A + A * 0.25;
		}
		return Math.floor (jd);

	}
	 /**
	  * Julian date at midnight (ending in .5) for the date shifted by DayOffset days. Months 1 and
	  * 2 count as months 13 and 14 of the previous year. b is the Gregorian century correction;
	  * for example, year 1999 gives a = 19 and b = 2 - 19 + 4 = -13.
	  */
	 double julian(double  year,double  month,double day)
	  {
		// The shift goes through a Calendar so that month and year boundaries roll over: a
		// DayOffset of 1 on day 31 of month 12 gives day 1 of month 1 of the next year. Only year,
		// month and day are read back.
		if (DayOffset != 0)
		{
			Calendar c3 = Calendar.getInstance();
			c3.add(Calendar.SECOND, offset_second);
			int i = (int)(month -1);
			// Month indexes 0 to 10 pass through unchanged, and any other value, including 11,
			// becomes 11.
			switch(i)
			{
			case 0:i= 0;break;case 1:i=1;break;
			case 2:i=2;break;case 3:i=3;break;
			case 4:i=4;break;case 5:i=5;break;
			case 6:i=6;break;case 7:i=7;break;
			case 8:i=8;break;case 9:i=9;break;
			case 10:i=10;break;default:i=11;
			}
			c3.set((int)year,i,(int)day);
			c3.add(Calendar.DATE,DayOffset); 
			year = c3.get(Calendar.YEAR);
			month = c3.get(Calendar.MONTH)+1;
			day = (double) c3.get(Calendar.DATE);
		}
		double a;
		if (month <= 2)
		{
			year = year-1;
			month = month + 12;
		}
		a = java.lang.Math.floor(year/100.0);
		double b = 2 - a + java.lang.Math.floor(a/4.0);

		// Sums the year days, the month days through the 30.6001 factor, the day and b, minus
		// 1524.5, so the result lands at midnight.
		double jd = java.lang.Math.floor(365.25*(year + 4716.0)) + java.lang.Math.floor(30.6001*(month+1.0)) + day + b - 1524.5;

		return jd;
	  }
	
	/**
	 * Asr time in hours. It refreshes decl for jd + t, builds an altitude of -arccot(juristic +
	 * tan(|lat - decl|)), and passes it to sunAngleTime with a direction other than "ccw", so the
	 * result falls after noon.
	 */
	double asrTime(double jd,double juristic,double t,double lat)
	{
        sunPosition(jd + t);
        return sunAngleTime(lat,-arccot(juristic + tan(Math.abs(lat - decl))),t,jd,"www");
	}

	/**
	 * Converts seconds since midnight to "HH:MM". 49500 seconds is 13:45, and 12-hour mode
	 * subtracts 12 only above hour 12, giving "01:45"; hour 12 stays "12" and hour 0 stays "00".
	 * Minutes are truncated.
	 */
	public String toFormatStr(double time,boolean twenty_four_hour)
	{
		double time_hour,time_minute;
		time_hour = Math.floor(time / 3600);
		time_minute = Math.floor((time - (time_hour * 60 * 60)) / 60);
		int iHour = (int)time_hour;
		if ((!twenty_four_hour) && (time_hour > 12))
			iHour = (int)(time_hour - 12);    				
		String sTime_hour = String.valueOf(iHour);
		if (sTime_hour.length() == 1) 
			sTime_hour = "0" + String.valueOf(iHour);
		int iMinute = (int)time_minute;
		String sTime_minute = String.valueOf(iMinute); 
		if (sTime_minute.length() == 1)		
			sTime_minute = "0" + String.valueOf(iMinute);
		return sTime_hour + ":" + sTime_minute;
	}

	/**
	 * Converts an hour and a minute to "HH:MM", unless retStr holds pending text, which is
	 * returned once and cleared. Values are truncated, so (13, 5.7, false) gives "01:05".
	 */
	public String toFormatStr(double time_hour,double time_minute,boolean twenty_four_hour)
	{	
		if (retStr.length() > 0)
		{
			String ret = retStr;
			retStr = "";
			return ret;
		}

		if ((!twenty_four_hour) && (time_hour > 12))
			time_hour = time_hour -12;
		int iHour = (int)time_hour;
		String sTime_hour = String.valueOf(iHour);
		if (sTime_hour.length() == 1) 
			sTime_hour = "0" + String.valueOf(iHour);
		int iMinute = (int)time_minute;
		String sTime_minute = String.valueOf(iMinute); 
		if (sTime_minute.length() == 1)		
			sTime_minute = "0" + String.valueOf(iMinute);

		return sTime_hour + ":" + sTime_minute;
		
	}
	/**
	 * Hours from time1 forward to time2, wrapped to [0, 24); from 23 to 1 gives 2.
	 */
	public double timeDiff (double time1, double time2) {
		
		return fixHour(time2-time1);
		
	}
/**
 * Computes one prayer time with PrayTime for the method code world_calc and returns it as seconds
 * since midnight. Waktu picks the prayer: 1 Subuh, 2 Syuruk, 3 Zohor, 4 Asar, 5 Maghrib, 6 Isyak,
 * anything else Imsak. It also writes that prayer's Hour/Minute fields and Jakim* text, with the
 * user and zone minute offsets applied.
 */
public		double	GetSolatTimeWorldMethod(int world_calc,double year,double month,double day,double GLT,double GBT,double gmt,double hgt,int Waktu,boolean w24Format )
	  {

		curr_calc_method = world_calc;
		retStr = "";
		// Julian date shifted back by longitude / 360 days; for example, 101 degrees is about 0.28
		// days. It feeds the sunAngleTime, midDay and asrTime calls below.
		double ljul 	= julian(year,month,day)- (GBT/360);
		
		// Only exactly 1 selects Shafii; 2 or any other value gives Hanafi.
		if (Juristic == 1)
			prayers.setAsrJuristic(prayers.Shafii);
		else
			prayers.setAsrJuristic(prayers.Hanafi);

		double fajr_angle = 0, isyak_angle = 0;
		// Resets the tuning to zero for all seven times, so the per-prayer minutes come only from
		// the offsets added below.
		prayers.tune(new int[]{0,0,0,0,0,0,0});

		switch (world_calc)
		{
			// Method 0 uses the fajr_deg and isyak_deg loaded by reloadOffset as custom
			// parameters.
			case 0: 
				fajr_angle = fajr_deg;  
				isyak_angle = isyak_deg;
				double params[] = { fajr_angle,1, 0, 0,isyak_angle}; //default
				prayers.setCustomParams(params);
				prayers.setCalcMethod(prayers.Custom);
				break;
			case 1:
				fajr_angle = 18;
				isyak_angle = 17;
				prayers.setCalcMethod(prayers.MWL);
				if (countrycode.equals("ID"))
				{
					fajr_angle = 20;
					isyak_angle = 18;
					// For "ID", the MWL angles are replaced by 20 and 18 degrees through custom
					// parameters.
					params = new double[]{fajr_angle, 1, 0, 0,isyak_angle}; 
					prayers.setCustomParams(params);
					prayers.setCalcMethod(prayers.Custom);
				}
				break;
			case 2:
				fajr_angle = 15;
				isyak_angle = 15;
				prayers.setCalcMethod(prayers.ISNA);
				break;
			case 3:
				fajr_angle = 19.5;
				isyak_angle =17.5;
				prayers.setCalcMethod(prayers.Egypt);
				break;
			case 4:
				fajr_angle = 18.5;
				isyak_angle =90;
				prayers.setCalcMethod(prayers.Makkah);
				prayers.setAdjustHighLats( prayers.None);
				break;
			case 5:
				fajr_angle = 18;
				isyak_angle =18;
				prayers.setCalcMethod(prayers.Karachi);
			break;
			default:
				fajr_angle = 18;
				isyak_angle = 17;
				break;
		}

		// Applied after the switch, so it replaces the None set for method 4 with the highaltitude
		// setting.
		prayers.setAdjustHighLats(highaltitude);	
		prayers.TAG=TAG;
		prayers.countrycode = countrycode;
		// Indexes used below: 0 Subuh, 1 Syuruk, 2 Zohor, 3 Asar, 5 Maghrib, 6 Isyak. Imsak is
		// derived from index 0.
		double [] prs = prayers.getDatePrayerTimes2((int) year,
						(int) month,
						(int) day,
						GLT,
						GBT,
						gmt);
		switch (Waktu)
		{
		case 1:
               	     double ans2 = sunAngleTime(GLT,fajr_angle,0.20833333333333334,ljul,"ccw");
               		 // Adding 30 seconds before flooring rounds to the nearest minute. 5.8125 h
               		 // (05:48:45) becomes 5.8208 h, which gives hour 5 and minute floor(49.25) =
               		 // 49.
               		 double waktusub = 	prs[0]+(0.5/60.0);          // Subuh  
               		 double minSub = Math.floor(waktusub); 
               		 double second1 = Math.floor((waktusub - minSub) * 60);
               		 HourSubuh = minSub + (daylight/60);
               		 MinuteSubuh = second1 + SubuhOffsetMinute + CalcSubuhOffsetMinute;
               		 // Offsets can push minutes out of 0..60, and the loops borrow or carry whole
               		 // hours. For example, 05:58 plus 5 minutes becomes 06:03, and 06:02 minus 5
               		 // becomes 05:57.
               		 while (MinuteSubuh < 0)
               		 {
     					HourSubuh = HourSubuh - 1;
    					MinuteSubuh = MinuteSubuh + 60;
               		 }
               		 while (MinuteSubuh > 59.9)
               		 {
     					HourSubuh = HourSubuh + 1;
    					MinuteSubuh = MinuteSubuh - 60;
               		 }
               		// Wraps only one step: hour 24 becomes 0 and hour -1 becomes 23, and the
               		// minute is kept.
               		if (HourSubuh >= 24)
     					HourSubuh = 0 ;
     				else
     					if (HourSubuh < 0)
     						HourSubuh = 23 ;
               		 // Also stored as text for NextTime/PrevTime. The return value is hours * 3600
               		 // + minutes * 60.
               		 JakimSubuh = toFormatStr(HourSubuh,MinuteSubuh , w24Format);	            		 
               		 return ((HourSubuh * 60.0 * 60.0) + (MinuteSubuh * 60));	
               		 
		case 2:
	               double ans3 = sunAngleTime(GLT,riseSetAngle(),0.25,ljul,"ccw");    // Az-Zuruk
	               	   ans3 = 	prs[1]+(0.5/60.0);  
	               	   double minSyuruk = Math.floor(ans3);
	            	   double second2 = Math.floor((ans3 - minSyuruk) * 60);
	            	   HourSyuruk = minSyuruk + (daylight/60);
	            	   MinuteSyuruk = second2 + SyurukOffsetMinute + CalcSyurukOffsetMinute;
	            	   while (MinuteSyuruk < 0)
	            	   {	        	   
	            		   HourSyuruk = HourSyuruk - 1;
	           		 		MinuteSyuruk = MinuteSyuruk + 60;
	            	   }
	            	   while (MinuteSyuruk > 59.9)
	            	   {
	            		   HourSyuruk = HourSyuruk + 1;
	          		 		MinuteSyuruk = MinuteSyuruk - 60;
	            	   }
	            	   if (HourSyuruk >= 24)	        	   
	            		   HourSyuruk = 0 ;
	            	   else
	            		   if (HourSyuruk < 0)
	            			   HourSyuruk = 23 ;
	                 	JakimSyuruk = toFormatStr(HourSyuruk,MinuteSyuruk , w24Format);
		            	return ((HourSyuruk * 60.0 * 60.0) + (MinuteSyuruk * 60));	

		case 3:

			double ans4 = midDay(ljul,0.5);   // Kira Zuhur
		     double waktuzohor = 	prs[2]+(0.5/60.0);          // Zohur
		     double minZohor = Math.floor(waktuzohor);
			   double second3 = Math.floor((waktuzohor - minZohor) * 60);
			   		   HourZohor = minZohor + (daylight/60);
					   Calendar c1 = Calendar.getInstance();
					   c1.add(Calendar.SECOND, offset_second);
					   int wd = c1.get(Calendar.DAY_OF_WEEK);
					   // Friday is judged from the device clock plus offset_second, not from the
					   // requested date. simulate_jummaat forces the Jummah offset.
					   if ((Calendar.FRIDAY == wd) || (simulate_jummaat == true))
						   MinuteZohor = second3 + JummahOffsetMinute + CalcZohorOffsetMinute; 
					   else
					   MinuteZohor = second3 + ZohorOffsetMinute + CalcZohorOffsetMinute;
					   while (MinuteZohor < 0)
					   {
							HourZohor = HourZohor - 1;
				 			MinuteZohor = MinuteZohor + 60;
					   }
					   while (MinuteZohor > 59.9)
					   {
							HourZohor = HourZohor + 1;
				 			MinuteZohor = MinuteZohor - 60;
					   }
					   if (HourZohor >= 24)
						   HourZohor = 0 ;
					   else
						   if (HourZohor < 0)
							   HourZohor = 23 ;
					   JakimZohor = toFormatStr(HourZohor,MinuteZohor , w24Format);
					   return ((HourZohor * 60.0 * 60.0) + (MinuteZohor * 60));	
	   
		case 4:
	           double ans5 = asrTime(ljul,Juristic,0.5416666666666666,GLT);     // Asr
	           double waktuasar = prs[3]+(0.5/60.0);
	           double minAsar = Math.floor(waktuasar);
	           double second4 = Math.floor((waktuasar - minAsar) * 60);
	           HourAsar = minAsar + (daylight/60);
	           MinuteAsar = second4 + AsarOffsetMinute + CalcAsarOffsetMinute;
	           while (MinuteAsar < 0)
	           {
				HourAsar = HourAsar - 1;
				MinuteAsar = MinuteAsar + 60;
	           }
	           while (MinuteAsar > 59.9)
	           {
				HourAsar = HourAsar + 1;
				MinuteAsar = MinuteAsar - 60;
	           }
	           if (HourAsar >= 24)
	        	   HourAsar = 0 ;
	           else
	           if (HourAsar < 0)
	        	   HourAsar = 23 ;
	           JakimAsar = toFormatStr(HourAsar,MinuteAsar , w24Format);
	           return ((HourAsar * 60.0 * 60.0) + (MinuteAsar * 60));
		case 6:
	           double ans7 = 0;
	           if (world_calc == 4)
	          		ans7 = sunAngleTime(GLT,riseSetAngle(),0.75,ljul,"www");
	           else
	        	    ans7 = sunAngleTime(GLT,isyak_angle,0.75,ljul,"www");
	               ans7 =	prs[6]+(0.5/60.0);          // Isyak
	              double minIsyak = Math.floor(ans7); 
	                double second7 = Math.floor((ans7 - minIsyak) * 60);
	                HourIsyak = minIsyak + (daylight/60);
	                MinuteIsyak = second7 + IsyakOffsetMinute + CalcIsyakOffsetMinute;
	                while (MinuteIsyak < 0)
	                {
				HourIsyak = HourIsyak - 1;
		 	       MinuteIsyak = MinuteIsyak + 60;
                	}
	                while (MinuteIsyak > 59.9)
                	{
				HourIsyak = HourIsyak + 1;
		 	       MinuteIsyak = MinuteIsyak - 60;
                	}
                	if (HourIsyak >= 24)
                 		HourIsyak = 0 ;
                	else
                	if (HourIsyak < 0)
                 		HourIsyak = 23 ;

                	JakimIsyak = toFormatStr(HourIsyak,MinuteIsyak , w24Format);
			        return ((HourIsyak * 60.0 * 60.0) + (MinuteIsyak * 60));
		case 5:
	              double ans6 = sunAngleTime(GLT,riseSetAngle(),0.75,ljul,"www");   		
	              ans6 = 	prs[5]+(0.5/60.0);   
	            double minMagrib = Math.floor(ans6); 
	              double second6 = Math.floor((ans6 - minMagrib) * 60);
	              HourMaghrib = minMagrib + (daylight/60);
	              MinuteMaghrib = second6 + MaghribOffsetMinute + CalcMaghribOffsetMinute;
	              while (MinuteMaghrib < 0)
	              {
					HourMaghrib = HourMaghrib - 1;
			 	    MinuteMaghrib = MinuteMaghrib + 60;
	              }	              
	              while (MinuteMaghrib > 59.9)
	              {
					HourMaghrib = HourMaghrib + 1;
			 	    MinuteMaghrib = MinuteMaghrib - 60;
	              }
	            if (HourMaghrib >= 24)
	            	HourMaghrib = 0 ;
	            else
	            	if (HourMaghrib < 0)
	            		HourMaghrib = 23 ;
	              JakimMaghrib = toFormatStr(HourMaghrib,MinuteMaghrib , w24Format);	              
	              return ((HourMaghrib * 60.0 * 60.0) + (MinuteMaghrib * 60));
		default :
			               double ans1 = sunAngleTime(GLT,fajr_angle,0.20833333333333334,ljul,"ccw");     //imsak
			               double waktu1 = prs[0] - (10.0/60) + (0.5/60.0);          // Imsak: 10 minutes before Subuh
			               minSub = Math.floor(waktu1); 
			               second1 = Math.floor((waktu1 - minSub) * 60); 
			               HourImsak = minSub + (daylight/60);
			               // Imsak takes Subuh's minute offsets, so a +3 Subuh adjustment moves
			               // Imsak by 3 minutes as well.
			               MinuteImsak = second1 + SubuhOffsetMinute + CalcSubuhOffsetMinute;
			               while (MinuteImsak < 0)
			               {
				   			 	HourImsak = HourImsak - 1;
					 	        MinuteImsak = MinuteImsak + 60;
			               }
			               while (MinuteImsak > 59.9)
			               {
				   			 	HourImsak = HourImsak + 1;
					 	        MinuteImsak = MinuteImsak - 60;
			               }
			               if (HourImsak >=24)
							   HourImsak = 0 ;
						   else 
							if (HourImsak < 0)
								HourImsak = 23 ;
			               JakimImsak = toFormatStr(HourImsak,MinuteImsak , w24Format);			               
				            return ((HourImsak * 60.0 * 60.0) + (MinuteImsak * 60));		
		}

		
		}

	/**
	 * Loads the stored timetable row into the Jakim* strings for the date in cal and for the zone,
	 * which is AssignCode or else LOC_CODE or CODE depending on the AUTOLOCATION preference. All
	 * strings are cleared first, so a missing zone, row or column leaves them empty.
	 */
	private void getSolatTimesFromDb()
	{
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DATE);
		String sMonth = String.valueOf(month);
		if (sMonth.length() < 2)
			sMonth = "0" + sMonth;
		String sDay = String.valueOf(day);
		if (sDay.length() < 2)
			sDay = "0" + sDay;
		String solat_reload = String.valueOf(year) + "-" + sMonth + '-' + sDay;

		DatabaseHandler h = BravivexApplication.getHelper(mContext);
		String tmpzone ="";
		// An explicit AssignCode takes priority over the preferences.
		if (AssignCode.length() == 0)
		{
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
			boolean b_autolocation = preferences.getBoolean("AUTOLOCATION", true);

			if (b_autolocation)
				tmpzone = preferences.getString("LOC_CODE", "");
			else
				tmpzone = preferences.getString("CODE", "");
		}
		else
			tmpzone = AssignCode;

		JakimImsak = "";
		JakimSubuh = "";
		JakimSyuruk = "";
		JakimZohor = "";
		JakimAsar = "";
		JakimMaghrib = "";
		JakimIsyak = "";
		Log.d(TAG, "ZoneCode=" + tmpzone + " date="+solat_reload);
		if (tmpzone.length() > 0) {

			Cursor cur = h.CheckIsDataExist(h.getReadableDB(), tmpzone, solat_reload);
			if (cur != null) {
				if (cur.moveToFirst()) {
					int columnIndex = cur.getColumnIndex("ws_imsak");
					if (columnIndex >= 0) {
						String s = cur.getString(columnIndex);
						// Times shorter than five characters get a leading zero, so "5:48" becomes
						// "05:48". The parse in GetSolatTime then finds the hours in characters
						// 0-1 and the minutes from index 3.
						if (s != null && !s.equals("null")) {
							JakimImsak = s;
							if (JakimImsak.length() < 5)
								JakimImsak = "0" + JakimImsak;
						}
					}
					columnIndex = cur.getColumnIndex("ws_subuh");
					if (columnIndex >= 0) {
						String s = cur.getString(columnIndex);
						if (s != null && !s.equals("null")) {
							JakimSubuh = s;
							if (JakimSubuh.length() < 5)
								JakimSubuh = "0" + JakimSubuh;
						}
					}
					columnIndex = cur.getColumnIndex("ws_syuruk");
					if (columnIndex >= 0) {
						String s = cur.getString(columnIndex);
						if (s != null && !s.equals("null")) {
							JakimSyuruk = s;
							if (JakimSyuruk.length() < 5)
								JakimSyuruk = "0" + JakimSyuruk;
						}
					}
					columnIndex = cur.getColumnIndex("ws_zohor");
					if (columnIndex >= 0) {
						String s = cur.getString(columnIndex);
						if (s != null && !s.equals("null")) {
							JakimZohor = s;
							if (JakimZohor.length() < 5)
								JakimZohor = "0" + JakimZohor;
						}
					}
					columnIndex = cur.getColumnIndex("ws_asar");
					if (columnIndex >= 0) {
						String s = cur.getString(columnIndex);
						if (s != null && !s.equals("null")) {
							JakimAsar = s;
							if (JakimAsar.length() < 5)
								JakimAsar = "0" + JakimAsar;
						}
					}
					columnIndex = cur.getColumnIndex("ws_maghrib");
					if (columnIndex >= 0) {
						String s = cur.getString(columnIndex);
						if (s != null && !s.equals("null")) {
							JakimMaghrib = s;
							if (JakimMaghrib.length() < 5)
								JakimMaghrib = "0" + JakimMaghrib;
						}
					}
					columnIndex = cur.getColumnIndex("ws_isyak");
					if (columnIndex >= 0) {
						String s = cur.getString(columnIndex);
						if (s != null && !s.equals("null")) {
							JakimIsyak = s;
							if (JakimIsyak.length() < 5)
								JakimIsyak = "0" + JakimIsyak;
						}
					}
				}
				cur.close();
			}
		}
	}
/**
 * Returns one prayer time in seconds since midnight, with waktu coded as in
 * GetSolatTimeWorldMethod. With the stored timetable enabled and calc_method 0, it parses the
 * zone's row once into the Hour/Minute fields and answers from them. Otherwise, or when no Isyak
 * text was found, it computes the time through GetSolatTimeWorldMethod with the method chosen
 * below.
 */
public		double GetSolatTime(double year,double month,double day,double GLT,double GBT,double gmt,double hgt,int waktu,boolean w24Format )
  {
	if (use_jakim_time && calc_method == 0)
	{

		curr_calc_method = 0;
		// Cache check: the stored row is parsed only when JakimIsyak is empty or day_cache is off.
		// Later calls for other prayers read the Hour/Minute fields left by that parse.
		if (JakimIsyak.length() == 0 || day_cache == false) {
			Log.d(TAG,"day_cache:"+day_cache+ " Isyak:"+JakimIsyak+" bgetfromdb:"+bgetfromdb+" use_jakim_time:"+use_jakim_time);

			if (bgetfromdb) {
				getSolatTimesFromDb();
			}
			// day_cache is set back to true before parsing, so the next call reuses the fields
			// unless day_cache is cleared again.
			day_cache = true;

			// Expects "HH:MM", with hours in characters 0-1 and minutes from index 3. Isyak,
			// Maghrib and Asar hours under 12 get 12 added, so "08:30" becomes 20:30. A parse
			// error leaves the fields as they were.
			if (JakimIsyak.length() >= 4)
			{
				try {
					float ff = Float.valueOf(JakimIsyak.substring(0, 2));
					HourIsyak = (double) ff;

					if (HourIsyak < 12)
						HourIsyak += 12;
					ff = Float.valueOf(JakimIsyak.substring(3));
					MinuteIsyak = (double) ff;
					HourIsyak = HourIsyak + (daylight/60.0F);
					MinuteIsyak += IsyakOffsetMinute + CalcIsyakOffsetMinute;
				     while (MinuteIsyak < 0)
					 {
							HourIsyak = HourIsyak - 1;
				 			MinuteIsyak = MinuteIsyak + 60;
					 }
				   	 while (MinuteIsyak > 59.9f)
					 {
							HourIsyak = HourIsyak + 1;
				 			MinuteIsyak = MinuteIsyak - 60;
					   }
					if (HourIsyak >= 24)
							HourIsyak = 0 ;
					else
						if (HourIsyak < 0)
							HourIsyak = 23 ;
					// The text is rebuilt with offsets in 24-hour or 12-hour form and is no longer
					// empty, so later calls skip the reload.
					JakimIsyak = toFormatStr(HourIsyak, MinuteIsyak, w24Format);
				}
				catch(Exception e)
				{
				}

			}
			else
			{
				// Without a usable Isyak text the stored timetable is turned off, and this call
				// and later ones fall through to calculation.
				use_jakim_time = false;
			}

			if (JakimMaghrib.length() >= 4)
			{
				try {
					float ff = Float.valueOf(JakimMaghrib.substring(0, 2));
					HourMaghrib = (double) ff;

					if (HourMaghrib < 12)
						HourMaghrib += 12;

					ff = Float.valueOf(JakimMaghrib.substring(3));
					MinuteMaghrib = (double) ff;
					HourMaghrib = HourMaghrib + (daylight/60.0F);

					MinuteMaghrib += MaghribOffsetMinute + CalcMaghribOffsetMinute;
					while (MinuteMaghrib < 0)
					{
						HourMaghrib = HourMaghrib - 1;
						MinuteMaghrib = MinuteMaghrib + 60;
					}
					while (MinuteMaghrib > 59.9f)
					{
						HourMaghrib = HourMaghrib + 1;
						MinuteMaghrib = MinuteMaghrib - 60;
					}
					if (HourMaghrib >= 24)
						HourMaghrib = 0;
					else if (HourMaghrib < 0)
						HourMaghrib = 23;
					JakimMaghrib = toFormatStr(HourMaghrib, MinuteMaghrib, w24Format);
				} catch(Exception e)
				{
				}
			}

			if (JakimAsar.length() >= 4)
			{
				try {
					double ff = Double.valueOf(JakimAsar.substring(0, 2));
					HourAsar = ff;

					if (HourAsar < 12)
						HourAsar += 12;

					MinuteAsar = Double.valueOf(JakimAsar.substring(3));
					HourAsar = HourAsar + (daylight/60);

					MinuteAsar += AsarOffsetMinute + CalcAsarOffsetMinute;

					while (MinuteAsar < 0)
					{
						HourAsar = HourAsar - 1;
						MinuteAsar = MinuteAsar + 60;
					}
					while (MinuteAsar > 59.9)
					{
						HourAsar = HourAsar + 1;
						MinuteAsar = MinuteAsar - 60;
					}
					if (HourAsar >= 24)
						HourAsar = 0;
					else
					if (HourAsar < 0)
						HourAsar = 23;

					JakimAsar = toFormatStr(HourAsar, MinuteAsar, w24Format);
				} catch(Exception e)
				{
				}
			}

			if (JakimZohor.length() >= 4)
			{
				try {
					float ff = Float.valueOf(JakimZohor.substring(0, 2));
					HourZohor = (double) ff;

					// Zohor gets 12 added only below hour 11, so "01:15" becomes 13:15 while
					// "11:45" and "12:30" stay as they are.
					if (HourZohor < 11)
						HourZohor += 12;
					ff = Float.valueOf(JakimZohor.substring(3));
					MinuteZohor = (double) ff;
					HourZohor = HourZohor + (daylight/60.0F);

					MinuteZohor += ZohorOffsetMinute + CalcZohorOffsetMinute;
					while (MinuteZohor < 0)
					{
						HourZohor = HourZohor - 1;
						MinuteZohor = MinuteZohor + 60;
					}
					while (MinuteZohor > 59.9)
					{
						HourZohor = HourZohor + 1;
						MinuteZohor = MinuteZohor - 60;
					}
					if (HourZohor >= 24)
						HourZohor = 0;
					else
					if (HourZohor < 0)
						HourZohor = 23;
					JakimZohor = toFormatStr(HourZohor, MinuteZohor, w24Format);
				} catch(Exception e)
				{
				}
			}

			if (JakimSyuruk.length() >= 4)
			{
				try {
					// Syuruk, Subuh and Imsak are read as morning hours, with no 12 added.
					HourSyuruk = Float.valueOf(JakimSyuruk.substring(0, 2));

					MinuteSyuruk = Float.valueOf(JakimSyuruk.substring(3));
					HourSyuruk = HourSyuruk + (daylight/60);

					MinuteSyuruk += SyurukOffsetMinute + CalcSyurukOffsetMinute;
					while (MinuteSyuruk < 0)
					{
						HourSyuruk = HourSyuruk - 1;
						MinuteSyuruk = MinuteSyuruk + 60;
					}
					while (MinuteSyuruk > 59.9f)
					{
						HourSyuruk = HourSyuruk + 1;
						MinuteSyuruk = MinuteSyuruk - 60;
					}
					if (HourSyuruk >= 24)
						HourSyuruk = 0;
					else
					if (HourSyuruk < 0)
						HourSyuruk = 23;
					JakimSyuruk = toFormatStr(HourSyuruk, MinuteSyuruk, w24Format);
				} catch(Exception e)
				{
				}
			}

			if (JakimSubuh.length() >= 4)
			{
				try {
					HourSubuh = Float.valueOf(JakimSubuh.substring(0, 2));

					MinuteSubuh = Float.valueOf(JakimSubuh.substring(3));
					HourSubuh = HourSubuh + (daylight/60);

					MinuteSubuh += SubuhOffsetMinute + CalcSubuhOffsetMinute;
					while (MinuteSubuh < 0)
					{
						HourSubuh = HourSubuh - 1;
						MinuteSubuh = MinuteSubuh + 60;
					}
					while (MinuteSubuh > 59.9)
					{
						HourSubuh = HourSubuh + 1;
						MinuteSubuh = MinuteSubuh - 60;
					}
					if (HourSubuh >= 24)
						HourSubuh = 0;
					else
					if (HourSubuh < 0)
						HourSubuh = 23;
					JakimSubuh = toFormatStr(HourSubuh, MinuteSubuh, w24Format);
				} catch(Exception e)
				{
				}
			}

			if (JakimImsak.length() >= 4)
			{
				try {
					HourImsak = Float.valueOf(JakimImsak.substring(0, 2));

					MinuteImsak = Float.valueOf(JakimImsak.substring(3));
					HourImsak = HourImsak + (daylight/60);

					MinuteImsak += SubuhOffsetMinute + CalcSubuhOffsetMinute;
					while (MinuteImsak < 0)
					{
						HourImsak = HourImsak - 1;
						MinuteImsak = MinuteImsak + 60;
					}
					while (MinuteImsak > 59.9f)
					{
						HourImsak = HourImsak + 1;
						MinuteImsak = MinuteImsak - 60;
					}
					if (HourImsak >= 24)
						HourImsak = 0;
					else
					if (HourImsak < 0)
						HourImsak = 23;
					JakimImsak = toFormatStr(HourImsak, MinuteImsak, w24Format);
				} catch(Exception e)
				{
				}
			}
		}

		double f_hour=0;
		double f_minute=0;

		// These waktu numbers match GetSolatTimeWorldMethod: 6 Isyak, 5 Maghrib, 4 Asar, 3 Zohor,
		// 2 Syuruk, 1 Subuh, anything else Imsak.
		if (waktu == 6)
		{ //isyak
			f_hour = HourIsyak;
			f_minute = MinuteIsyak;
		}
		else
		if (waktu == 5)
		{ //maghrib
			f_hour = HourMaghrib;
			f_minute = MinuteMaghrib;
		}
		else
			if (waktu == 4)
			{ //Asar
				f_hour = HourAsar;
				f_minute = MinuteAsar;
			}
			else
				if (waktu == 3)
				{ //Zohor
					f_hour = HourZohor;
					f_minute = MinuteZohor;
				}
				else
					if (waktu == 2)
					{ //syuruk
						f_hour = HourSyuruk;
						f_minute = MinuteSyuruk;
					}
					else
						if (waktu == 1)
						{ //subuh
							f_hour = HourSubuh;
							f_minute = MinuteSubuh;
						}
						else
						{ //imsak
							f_hour = HourImsak;
							f_minute = MinuteImsak;
						}

		// Returns here only if the stored timetable is still in use after the parse; otherwise
		// control falls through to calculation.
		if (use_jakim_time) {
			return ((f_hour * 60 * 60) + (f_minute * 60));
		}
	}
	// Method choice order: calc_method when non-zero; then auto_calc_method at the zone's
	// coordinates when svr_calc_latlng is set. Otherwise the method follows countrycode: MY and BN
	// use 3, ID uses 1, US, CA and UK use 2, BD, IN and PK use 5, SA uses 4, and any other code
	// uses 1.
	if ((calc_method !=0))
		return GetSolatTimeWorldMethod(calc_method, year, month, day, GLT, GBT, gmt, hgt, waktu, w24Format);
	else
	if (svr_calc_latlng)
	{
		// Zone values replace the passed ones only when set, that is, for non-zero coordinates and
		// a GMT other than 24.
		double use_lat = GLT, use_lng = GBT, use_gmt = gmt;
		if (zone_lat != 0)
			use_lat = zone_lat;
		if (zone_lng != 0)
			use_lng = zone_lng;
		if (zone_gmt != 24)
			use_gmt = zone_gmt;
		return GetSolatTimeWorldMethod(auto_calc_method, year, month, day, use_lat, use_lng, use_gmt, hgt, waktu, w24Format);
	}

	else
	if ((countrycode).equals("MY"))
		return GetSolatTimeWorldMethod(3, year, month, day, GLT, GBT, gmt, hgt, waktu, w24Format);
	else 
	if ((countrycode).equals("BN"))
		return GetSolatTimeWorldMethod(3, year, month, day, GLT, GBT, gmt, hgt, waktu, w24Format);
	else 
		if ((countrycode).equals("ID"))
			return GetSolatTimeWorldMethod(1, year, month, day, GLT, GBT, gmt, hgt, waktu, w24Format);
		else
		if (countrycode.equals("US"))
			return GetSolatTimeWorldMethod(2, year, month, day, GLT, GBT, gmt, hgt, waktu, w24Format);
		else
		if (countrycode.equals("CA"))
			return GetSolatTimeWorldMethod(2, year, month, day, GLT, GBT, gmt, hgt, waktu, w24Format);
		else
		if (countrycode.equals("UK"))
			return GetSolatTimeWorldMethod(2, year, month, day, GLT, GBT, gmt, hgt, waktu, w24Format);
		else
		if (countrycode.equals("BD"))
			return GetSolatTimeWorldMethod(5, year, month, day, GLT, GBT, gmt, hgt, waktu, w24Format);
		else
		if (countrycode.equals("IN"))
			return GetSolatTimeWorldMethod(5, year, month, day, GLT, GBT, gmt, hgt, waktu, w24Format);
		else
		if (countrycode.equals("PK"))
			return GetSolatTimeWorldMethod(5, year, month, day, GLT, GBT, gmt, hgt, waktu, w24Format);
		else
		if (countrycode.equals("SA"))
			return GetSolatTimeWorldMethod(4, year, month, day, GLT, GBT, gmt, hgt, waktu, w24Format);
		else
			return GetSolatTimeWorldMethod(1, year, month, day, GLT, GBT, gmt, hgt, waktu, w24Format);
	}

	 /**
	  * Converts degrees to radians; 180 gives π.
	  */
	 double dtr(double d) {
		return (d * Math.PI) / 180.0;
	}

	 /**
	  * Converts radians to degrees; π/2 gives 90.
	  */
	 double rtd(double r) {
		return (r * 180.0) / Math.PI;
	}
}
