package bravivex.waktusolat.com;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.GLRenderer;
import java.util.Calendar;

public class GLActifSolat extends GLRenderer 
{
	public double GLT;
	public double GBT;
	public double HGT;
	public double GMT;

	public boolean bTahajjudNotify = true;
	public boolean bSahurNotify = true;
	private boolean bImsakEarlyNotify = false;
	public boolean bSubuhEarlyNotify = true;
	public boolean bSubuhNotify = true;
	public boolean bSyurukNotify = true;
	public boolean bDhuhaNotify = true;
	public boolean bZohorEarlyNotify = true;
	public boolean bZohorNotify = true;
	public boolean bAsarEarlyNotify = true;
	public boolean bAsarNotify = true;
	public boolean bMaghribEarlyNotify = true;
	public boolean bMaghribNotify = true;
	public boolean bIsyakEarlyNotify = true;
	public boolean bIsyakNotify = true;	
	private boolean bEnableMondayAndThursdayOnly = false;
	public boolean azan_notify = true;

	private boolean prefDisableAzanFriday = false;
	private boolean prefDisableNotificationFriday = false;

	private boolean bMuteTahajjud = false;
	private boolean bMuteSahur = false;
	private boolean bMutePreImsak = false;
	private boolean bMutePreSubuh = false;
	private boolean bMuteSyuruk = false;
	private boolean bMuteDhuha = false;
	private boolean bMutePreZohor = false;
	private boolean bMutePreAsar = false;
	private boolean bMutePreMaghrib = false;
	private boolean bMutePreIsyak = false;
	private boolean bMutePreAzan = false;
	private boolean bMuteAzan = false;
	private boolean bMuteSubuh = false;
	private boolean bMuteZohor = false;
	private boolean bMuteAsar = false;
	private boolean bMuteMaghrib = false;
	private boolean bMuteIsyak = false;

	private boolean media_stop = false;
	private boolean ImsakEnabled = true;
	public boolean pref24hrFormat = true;
	public boolean prefEnglish = true;
	public boolean prefAntiClockWise = false;
	public boolean draw_second_hand = false;
	public boolean prefInnerClockBackGnd = true;
	private boolean recalc_imp_date = false;
	public boolean setting_locked = false;
	public ActifSolatClock solatclock = null;
	public boolean auto_ringer_silent_enable = false;
	public boolean bDisplaySilentModeTimeLapse = true;
	public double RingerSilentDuration = 0;
	public boolean alternate_theme=true;
						
	DatabaseHandler mOpenHelper = null;
	
	/**
	 * Booleans live in the "ringer" section of the meta-data table as "1" or "0". The default is
	 * passed on as the same text, so a missing key returns defboolval; any stored text other than
	 * "1" reads as false.
	 */
	boolean getBoolean(String prefname,boolean defboolval)
	{
		String bn = (defboolval == true) ? "1" : "0";
		String v = mOpenHelper.get_meta_data("ringer",prefname,bn);
		if (v.equals("1"))
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Writes "1" or "0" so that getBoolean can read the value back.
	 */
	void putBoolean(String key,boolean value)
	{
		if (value==true)
		{
			mOpenHelper.save_meta_data("ringer",key,"1");
		}
		else
		{
			mOpenHelper.save_meta_data("ringer",key,"0");
		}
	}
	
	/**
	 * Stores the value as given in the "ringer" section; getString returns it with the same key.
	 */
	void putString(String key,String value)
	{
		mOpenHelper.save_meta_data("ringer",key,value);
	}
	
	/**
	 * value is the default that comes back when the key has not been saved.
	 */
	String getString(String key,String value)
	{
		return mOpenHelper.get_meta_data("ringer",key,value);
	}
	
	@Override
    public void onPause() 
	{	
		super.onPause();
		
		solatclock = null;
	}

	@Override
	public void reloadsettings()
	{
		String strDay="";
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
		
		Calendar cal = Calendar.getInstance();
		int day = cal.get(Calendar.DAY_OF_WEEK);						
		
		// AUTO SILENT
		auto_ringer_silent_enable = getBoolean("ringer_silent",false);
		bDisplaySilentModeTimeLapse = sharedPref.getBoolean("bDisplaySilentModeTimeLapse", true);
				
		// AUTO SILENT DURATION
		RingerSilentDuration = Double.parseDouble(getString("RingerSilentDurationLimit", "0"));
		
		// Location and time zone are stored as strings and parsed as float before widening to
		// double, so a stored value keeps only float precision. A string that does not parse
		// throws NumberFormatException and stops the rest of the reload.
		String s = sharedPref.getString("LAT", "3.1597");
		float flval = Float.parseFloat(s);
		GLT = flval;
		
		s = sharedPref.getString("LONG", "101.7");
		flval = Float.parseFloat(s);
		GBT = flval;
		
		s = sharedPref.getString("HEIGHT2", "0");
		flval = Float.parseFloat(s);
		HGT = flval;
		
		// Default offset is 8 hours, matching the default coordinates. The fractional form is
		// kept, so an offset such as 5.5 parses as well.
		s = sharedPref.getString("GMT2", "8");
		flval = Float.parseFloat(s);
		GMT = flval;
			
		disp_mode = sharedPref.getBoolean("disp_mode", false);
		// -2 is the value used when no display_mode has been saved.
		display_mode = sharedPref.getInt("display_mode",-2);
		alternate_theme = sharedPref.getBoolean("alternate_theme", true);
		
		// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so every value gets a
		// name. strDay is appended to the per-day preference keys below, e.g. "prefDailyZohor" +
		// "Friday" gives "prefDailyZohorFriday".
		if (2==day)
		{
			strDay = "Monday";
		}
		else if (3==day)
		{
			strDay = "Tuesday";
		}
		else if(4==day)
		{
			strDay = "Wednesday";
		}
		else if(5==day)
		{
			strDay = "Thursday";
		}
		else if(6==day)
		{
			strDay = "Friday";
		}
		else if(7==day)
		{
			strDay = "Saturday";
		}
		else if(1==day)
		{
			strDay = "Sunday";
		}
		
		setting_locked = sharedPref.getBoolean("setting_locked", true);
		ImsakEnabled = getBoolean("ImsakEnabled", true);		
		
		media_stop = sharedPref.getBoolean("MEDIA_STOP",false);
		pref24hrFormat = sharedPref.getBoolean("pref24hrFormat",true);
		prefEnglish = sharedPref.getBoolean("prefEnglish",true);

		bMuteTahajjud = sharedPref.getBoolean("bMuteTahajjud",false);
		bMuteSahur = sharedPref.getBoolean("bMuteSahur",false);
		bMutePreImsak = sharedPref.getBoolean("bMutePreImsak",false);
		bMutePreSubuh = sharedPref.getBoolean("bMutePreSubuh",false);
		bMuteSyuruk = sharedPref.getBoolean("bMuteSyuruk",false);
		bMuteDhuha = sharedPref.getBoolean("bMuteDhuha",false);
		
		bMutePreZohor = sharedPref.getBoolean("bMutePreZohor",false);
		bMutePreAsar = sharedPref.getBoolean("bMutePreAsar",false);
		bMutePreMaghrib = sharedPref.getBoolean("bMutePreMaghrib",false);
		bMutePreIsyak = sharedPref.getBoolean("bMutePreIsyak",false);
		
		bMuteSubuh = sharedPref.getBoolean("bMuteSubuh",false);
		bMuteZohor = sharedPref.getBoolean("bMuteZohor",false);
		bMuteAsar = sharedPref.getBoolean("bMuteAsar",false);
		bMuteMaghrib = sharedPref.getBoolean("bMuteMaghrib",false);
		bMuteIsyak = sharedPref.getBoolean("bMuteIsyak",false);
		
		bMuteAzan = sharedPref.getBoolean("bMuteAzan",false);
		bMutePreAzan = sharedPref.getBoolean("bMutePreAzan",false);

		bTahajjudNotify = sharedPref.getBoolean("EnableTahajjudAzanNotify",true);
		bSahurNotify = sharedPref.getBoolean("EnableSahurAzanNotify",true);
		bImsakEarlyNotify = sharedPref.getBoolean("EnablePreImsakAzanNotify",false);
		bSubuhEarlyNotify = sharedPref.getBoolean("EnablePreSubuhAzanNotify",true);		
		bSubuhNotify = sharedPref.getBoolean("EnableSubuhAzanNotify",true);
		bDhuhaNotify = sharedPref.getBoolean("EnableDhuhaAzanNotify",true);
		bSyurukNotify = sharedPref.getBoolean("EnableSyurukAzanNotify",true);		
		bZohorEarlyNotify = sharedPref.getBoolean("EnablePreZohorAzanNotify",true);
		bZohorNotify = sharedPref.getBoolean("EnableZohorAzanNotify",true);
		bAsarEarlyNotify = sharedPref.getBoolean("EnablePreAsarAzanNotify",true);
		bAsarNotify = sharedPref.getBoolean("EnableAsarAzanNotify",true);
		bMaghribEarlyNotify = sharedPref.getBoolean("EnablePreMaghribAzanNotify",true);
		bMaghribNotify = sharedPref.getBoolean("EnableMaghribAzanNotify",true);		
		bIsyakEarlyNotify = sharedPref.getBoolean("EnablePreIsyakAzanNotify",true);
		bIsyakNotify = sharedPref.getBoolean("EnableIsyakAzanNotify",true);

		// a daily setting for today that disables the azan turns its notification off
		bTahajjudNotify = (sharedPref.getBoolean("prefDailyTahajjud"+strDay,false) && sharedPref.getBoolean("prefDisableAzanTahajjud" + strDay,false)) ? false : bTahajjudNotify;
		bSahurNotify = (sharedPref.getBoolean("prefDailySahur"+strDay,false) && sharedPref.getBoolean("prefDisableAzanSahur" + strDay,false)) ? false : bSahurNotify;
		bSubuhNotify = (sharedPref.getBoolean("prefDailySubuh"+strDay,false) && sharedPref.getBoolean("prefDisableAzanSubuh" + strDay,false)) ? false : bSubuhNotify;
		bSyurukNotify = (sharedPref.getBoolean("prefDailySyuruk"+strDay,false) && sharedPref.getBoolean("prefDisableAzanSyuruk" + strDay,false)) ? false : bSyurukNotify;
		bDhuhaNotify = (sharedPref.getBoolean("prefDailyDhuha"+strDay,false) && sharedPref.getBoolean("prefDisableAzanDhuha" + strDay,false)) ? false : bDhuhaNotify;		
		bZohorNotify = (sharedPref.getBoolean("prefDailyZohor"+strDay,false) && sharedPref.getBoolean("prefDisableAzanZohor" + strDay,false)) ? false : bZohorNotify;
		bAsarNotify = (sharedPref.getBoolean("prefDailyAsar"+strDay,false) && sharedPref.getBoolean("prefDisableAzanAsar" + strDay,false)) ? false : bAsarNotify;
		bMaghribNotify = (sharedPref.getBoolean("prefDailyMaghrib"+strDay,false) && sharedPref.getBoolean("prefDisableAzanMaghrib" + strDay,false)) ? false : bMaghribNotify;
		bIsyakNotify = (sharedPref.getBoolean("prefDailyIsyak"+strDay,false) && sharedPref.getBoolean("prefDisableAzanIsyak" + strDay,false)) ? false : bIsyakNotify;
		bImsakEarlyNotify = (sharedPref.getBoolean("prefDailyPreImsak"+strDay,false) && sharedPref.getBoolean("prefDisableAzanPreImsak" + strDay,false)) ? false : bImsakEarlyNotify;
		bSubuhEarlyNotify = (sharedPref.getBoolean("prefDailyPreSubuh"+strDay,false) && sharedPref.getBoolean("prefDisableAzanPreSubuh" + strDay,false)) ? false : bSubuhEarlyNotify;
		bZohorEarlyNotify = (sharedPref.getBoolean("prefDailyPreZohor"+strDay,false) && sharedPref.getBoolean("prefDisableAzanPreZohor" + strDay,false)) ? false : bZohorEarlyNotify;
		bAsarEarlyNotify = (sharedPref.getBoolean("prefDailyPreAsar"+strDay,false) && sharedPref.getBoolean("prefDisableAzanPreAsar" + strDay,false)) ? false : bAsarEarlyNotify;
		bMaghribEarlyNotify = (sharedPref.getBoolean("prefDailyPreMaghrib"+strDay,false) && sharedPref.getBoolean("prefDisableAzanPreMaghrib" + strDay,false)) ? false : bMaghribEarlyNotify;		
		bIsyakEarlyNotify = (sharedPref.getBoolean("prefDailyPreIsyak"+strDay,false) && sharedPref.getBoolean("prefDisableAzanPreIsyak" + strDay,false)) ? false : bIsyakEarlyNotify;
		
		bEnableMondayAndThursdayOnly = sharedPref.getBoolean("bEnableMondayAndThursdayOnly", true);
						
		azan_notify = getBoolean("AZANNOTIFY",true);
		prefDisableAzanFriday = sharedPref.getBoolean("prefDisableAzanFriday", false);
		prefDisableNotificationFriday = sharedPref.getBoolean("prefDisableNotificationFriday", false);

		prefAntiClockWise = sharedPref.getBoolean("prefAntiClockWise",false);
		// The field starts as false but the preference default is true, so the second hand is
		// drawn after the first reload unless it was turned off.
		draw_second_hand = sharedPref.getBoolean("prefSecondNeedle",true);
		prefInnerClockBackGnd = sharedPref.getBoolean("prefInnerClockBackGnd",false);
		
		// Set last, after every preference has been reloaded, so whatever checks this flag sees
		// the full set of new values.
		recalc_imp_date = true;
	}
}
