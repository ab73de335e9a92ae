package bravivex.waktusolat.com;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.baseScroller;
import com.ixremex.lib.WaktuSolatClock;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimeZone;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCafeFront extends baseScroller {
	private static int ALARM_RECEIVER_ID = 2000;

	public int DATABASE_VERSION;
	// Longitude, latitude, height and GMT offset of the current location
	private double GBT;
	private double GLT;
	private double GMT;
	private double HGT;
	public int first_time;

	public LinearLayout hrl2 = null;
	public int viewWidth = 100;
	private String LastAddr = "";
	private View nearby_view2 = null;
	public boolean nearby_load=false;
	public WaktuSolatClock mWaktuSolatClock=null;
	public boolean prefEnglish=true;
	public int display_style = 3;
	public String Locality = "";
	public boolean enable_notification=false;

	private boolean isNotActivate=true;
	private Dialog mysilentdialog = null;

	public boolean auto_ringer_silent_enable=false;
	public double RingerSilentDuration=0;
	public boolean notification_only=false;

	private boolean ImsakEnabled=true;
	public boolean opengl = true;
	public GLActifSolat mRenderer = null;
	private DatabaseHandler mOpenHelper;

	public void manualSilentMode() {
		mysilentdialog = new Dialog(context);
		mysilentdialog.setContentView(R.layout.silent_mode);
		((Button) mysilentdialog.findViewById(R.id.silent_mode_id_apply)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stays at 1 minute when the spinner label has no tokens.
				int duration=1;
				AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				SharedPreferences sharedPref_enable = PreferenceManager.getDefaultSharedPreferences(context);
				boolean notif_only = false;
				boolean bVibrateMode = sharedPref_enable.getBoolean("bVibrateWhenOnSilent", false);
				try {
					Spinner spin = (Spinner) mysilentdialog.findViewById(R.id.silent_duration);
					CheckBox notif = (CheckBox) mysilentdialog.findViewById(R.id.notification_only);
					String str_spin_value = spin.getSelectedItem().toString();
					StringTokenizer st = new StringTokenizer(str_spin_value);
					// Only the first whitespace-separated token of the spinner label is read, so a
					// label such as "30 minutes" gives 30. A non-numeric first token throws
					// NumberFormatException, which the NullPointerException handler below does not
					// catch.
					if (st.hasMoreElements()) {
						String token = (String) st.nextElement();
						Log.d("myCafeFront", "Token=" + String.valueOf(1) + " " + token);
						duration = Integer.valueOf(token).intValue();
					}
					// Notification-only mode leaves the ringer untouched. Otherwise the ringer
					// goes silent, or goes to vibrate when the "bVibrateWhenOnSilent" preference
					// is set.
					if (notif.isChecked())
					{
						notif_only=true;
					}
					else if(!bVibrateMode) {
						NotificationManager manager_check 	=	 (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
						// Setting RINGER_MODE_SILENT needs Do Not Disturb access. Without it, the
						// user is sent to the access settings and the ringer mode is left
						// unchanged, but the deadline and flags below are still saved.
						if (!manager_check.isNotificationPolicyAccessGranted()) {
							Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
							context.startActivity( intent);
						}
						else
							am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
					}
					else
						am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);

					// Minutes from the spinner become an absolute epoch-millisecond deadline; for
					// example, a 30-minute choice gives now + 30 * 1000 * 60 = now + 1,800,000 ms.
					// The product is computed in int, which holds until about 35,791 minutes.
					long dateTime = System.currentTimeMillis() + duration * 1000 * 60;
					String RingerSilentDurationLimit = String.valueOf(dateTime);
					// The deadline is stored as a string of epoch milliseconds, so anything that
					// reads "RingerSilentDurationLimit" has to parse it back to a long.
					putString("RingerSilentDurationLimit", RingerSilentDurationLimit);
					putBoolean("ringer_silent", true);
					putBoolean("notification_only", notif_only);
					auto_ringer_silent_enable = true;
					RingerSilentDuration = dateTime;
					// The renderer and the view clock each keep their own copy of the silent
					// state, so both have to be pushed the new values.
					if (mRenderer != null) {
						mRenderer.auto_ringer_silent_enable=auto_ringer_silent_enable;
						mRenderer.RingerSilentDuration = RingerSilentDuration;
					}
					if (!opengl && mWaktuSolatClock!=null) {
						// Setting LastMinute to -1 makes the non-OpenGL clock redraw on its next
						// tick instead of waiting for the minute to change.
						mWaktuSolatClock.LastMinute = -1;
					}
					AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
					Intent intent_alarm = new Intent("bravivex.waktusolat.com.ACTION_ONE");
					intent_alarm.putExtra("ringer_normal", true);
					// The request code and action are fixed, so FLAG_UPDATE_CURRENT reuses the
					// same PendingIntent. Cancelling it drops any earlier restore alarm before a
					// new one is set up.
					PendingIntent pIntentRinger = PendingIntent.getBroadcast(context,
							ALARM_RECEIVER_ID, intent_alarm, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
					if (pIntentRinger != null) {
						mAlarmManager.cancel(pIntentRinger);
						// The intent is rebuilt so the notification gets the notification_only
						// extra. If the PendingIntent were null, the earlier intent without that
						// extra would be passed on.
						intent_alarm = new Intent("bravivex.waktusolat.com.ACTION_ONE");
						intent_alarm.putExtra("ringer_normal", true);
						intent_alarm.putExtra("notification_only", notif_only);
					}
					// Android O and later use ActifNotification; older releases use
					// ActifNotificationLollipop.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						new ActifNotification(context, intent_alarm, false, true, "manualSilentMode");
					} else {
						new ActifNotificationLollipop(context, intent_alarm, false, true, "manualSilentMode");
					}
					// Clearing the field makes the back-key handler's dismiss throw
					// NullPointerException, which that handler swallows.
					mysilentdialog.dismiss();
					mysilentdialog = null;
				} catch (NullPointerException mNPE) {
				}
			}
		});
		mysilentdialog.setOnKeyListener(new Dialog.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					try {
						mysilentdialog.dismiss();
						mysilentdialog = null;
					} catch (NullPointerException mNPE) {

					}
				}

				// Returning true consumes every key, not only BACK, so the dialog's default key
				// handling never runs.
				return true;
			}
		});
		mysilentdialog.setTitle("Silent Mode");
		mysilentdialog.setCancelable(true);
		mysilentdialog.show();
	}

	void init_table_nearby() {
		if(nearby_view2 != null) {
			// Rows that have no "venue_info" column or hold invalid JSON are skipped without an
			// error.
			Cursor csr = mOpenHelper.getReadableDB().rawQuery("Select * from nearby_venue where type='nearby'", null);
			if (csr.moveToFirst()) {
				do {
					JSONObject jObject = null;

					int name = csr.getColumnIndex("venue_info");
					if (name >= 0) {
						String venue_info = csr.getString(name);
						try {
							jObject = new JSONObject(venue_info);

							calc_distance(jObject);
							View nearby = add_nearby(jObject);
							if (nearby != null) {
								// Each venue tile is three times viewWidth wide and viewWidth
								// tall; with the default 100 that gives 300 x 100.
								ViewGroup.LayoutParams parms = new ViewGroup.LayoutParams(viewWidth * 3, viewWidth);
								nearby.setLayoutParams(parms);
								hrl2.addView(nearby);
								nearby_load=true;
							}
						} catch (JSONException je) {
						}
					}
				} while (csr.moveToNext());
			}
			csr.close();
		}
	}

	public void update_max_hijri(String country_code, int h_m, int lm) {
		// The query string is held in the inherited querystr field, so it has to be built before
		// do_server_action is called with the matching function id 75.
		querystr="function_id=" + String.valueOf(75) + "&userid="+userid;
		querystr+="&h_m=" + String.valueOf(h_m)+"&imax_day="+String.valueOf(lm)+"&country_code="+country_code;
	    do_server_action(75, null, null);
	}

	void init_waktu_solat() {

	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	    Calendar c = Calendar.getInstance(); 
		int year	=	c.get(Calendar.YEAR);
		int month	=	c.get(Calendar.MONTH) + 1;		
		int day		=	c.get(Calendar.DAY_OF_MONTH);
		String mt=String.valueOf(month);
		if(mt.length()<2)
			mt = "0"+mt;
		String dy=String.valueOf(day);		
		if(dy.length()<2)
			dy = "0"+dy;
		String todate=year+"-"+mt+"-"+dy;
		// FIRST_TIME, DATABASE_VERSION and DISPLAY_STYLE2 default to 0 when they are unset.
		first_time=sharedPref.getInt("FIRST_TIME", 0);
	    DATABASE_VERSION=sharedPref.getInt("DATABASE_VERSION",0);
		display_style=sharedPref.getInt("DISPLAY_STYLE2", 0);
		try {
			Locality=sharedPref.getString("CITY", "");
			LastAddr=sharedPref.getString("CUR_LOC", "");
			prefEnglish=sharedPref.getBoolean("prefEnglish", false);
			// The location is stored as strings and parsed as float, so precision is limited to
			// float before being widened to double. If parsing fails, the catch writes defaults to
			// preferences but leaves the fields as they were for this run.
			GLT = Float.parseFloat(sharedPref.getString("LAT", "3.1597"));
			GBT =  Float.parseFloat(sharedPref.getString("LONG", "101.7"));
			HGT =  Float.parseFloat(sharedPref.getString("HEIGHT2", "0"));
			GMT =  Float.parseFloat(sharedPref.getString("GMT2", "8"));
		}
		catch (Exception e) {
		    SharedPreferences.Editor editor = sharedPref.edit();
		    editor.putString("LAT", "3.25");
		    editor.putString("LONG", "101.42"	);
		    editor.putString("HEIGHT2", "0");
		    editor.putString("GMT2", "8");
		    editor.apply();
		}
		// The device offset includes daylight saving, in fractional hours; for example, +5:30
		// gives 19,800,000 / 3,600,000 = 5.5. It replaces a stored GMT2 that differs from it.
		float timeZoneHour = TimeZone.getDefault().getOffset(new Date().getTime()) / (float)(60 * 60 * 1000);
		if (timeZoneHour != GMT) {
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString("GMT2", String.valueOf(timeZoneHour));
			editor.apply();
			GMT=timeZoneHour;
		}
		Resources resourses = context.getResources();
		try {
			mWaktuSolatClock = new WaktuSolatClock(context,resourses);
			String language = sharedPref.getString("language", "english");
			mWaktuSolatClock.jlang=mOpenHelper.get_language(language);
			mWaktuSolatClock.display_type=3;
			mWaktuSolatClock.solatcalc.calc_GLT =			GLT;
			mWaktuSolatClock.solatcalc.calc_GBT =			GBT;
			mWaktuSolatClock.showNotificationIcon=			enable_notification;
			mWaktuSolatClock.solatcalc.GMT =				GMT;
			mWaktuSolatClock.solatcalc.alert_prior=	10;
			mWaktuSolatClock.solatcalc.Format24hr = mWaktuSolatClock.pref24hrFormat;
			mWaktuSolatClock.isNotActivate=isNotActivate;
			mWaktuSolatClock.CurrCity=Locality;
			mWaktuSolatClock.theme_type=2;
			mWaktuSolatClock.activity_launch=true;
			// The database count is only looked up for the "MY" country code. Any exception from
			// here on leaves the clock partly set up.
			if (mWaktuSolatClock.solatcalc.countrycode.equals("MY"))
				mWaktuSolatClock.db_count=mOpenHelper.getSolatTimeCount(mWaktuSolatClock.solatcalc.solatzone,todate);		
			mWaktuSolatClock.solatcalc.CalcSolatTime(prefEnglish,context,0,0,0,"old",false);
			// CurrCity holds Locality during CalcSolatTime and is then replaced by the last
			// address.
			mWaktuSolatClock.CurrCity=LastAddr;
		}
		catch (Exception e) {
		}
	}

	public void activate_now() {
		// Both null and empty user ids are rejected before the activation dialog is shown.
		if (userid==null) {
			showMsg("Please register!");
			return;
		}
		if (userid.length()==0) {
			showMsg("Please register!");
			return;
		}
		new AlertDialog.Builder(context)
		.setTitle("App Activation!").setIcon(R.drawable.appicon)
		.setMessage("Click on Payment to make payment, then Email the payment information to us. After verification has been made, we will activate your app then ads will be disappeared.")
		.setPositiveButton("Email", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
						"Payment has been made, Please activate the app");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
						new String[]{"activation@mail.example"});
				emailIntent.setType("plain/text");
				String desc = "\nDevice unique id:" + BravivexApplication.getDeviceID()+"\n\n";
				desc += "userid:" + userid + "\n\n";
				desc += "Payment Reference:";
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, desc);
				context.startActivity(emailIntent);
			}
		})
		.setNegativeButton("Payment", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://www.paypal.com/cgi-bin/webscr?cmd=_s-xclick&hosted_button_id=YOUR_HOSTED_BUTTON_ID"));
				context.startActivity(intent);
			}
		}).show();
	}

	public void reportSolat_errors() {
		showMsg("Sometimes click on update location can solve errors");
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DAY_OF_MONTH);
		String mt = String.valueOf(month);
		if (mt.length() < 2)
			mt = "0" + mt;
		String dy = String.valueOf(day);
		if (dy.length() < 2)
			dy = "0" + dy;
		String todate = year + "-" + mt + "-" + dy;
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[]{"reports@mail.example"});
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				"Solat Time Error!");
		emailIntent.setType("plain/text");
		String desc = "\nDevice unique id:" + BravivexApplication.getDeviceID()+"\n\n";
		desc += "Date:" + todate + "\n\n";
		// Zone and database count are only reported for MY, BN and SG.
		if (mWaktuSolatClock.solatcalc.countrycode.equals("MY")
				|| mWaktuSolatClock.solatcalc.countrycode.equals("BN")
				|| mWaktuSolatClock.solatcalc.countrycode.equals("SG")) {
			desc += "Solat Zone:" + mWaktuSolatClock.solatcalc.solatzone + "\n\n";
			desc +="Count:"+String.valueOf(mOpenHelper.getSolatTimeCount(mWaktuSolatClock.solatcalc.solatzone,todate))+"\n\n";
		}
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		desc +="OS Version:"+ android.os.Build.VERSION.RELEASE+"\n\n";
		boolean auto_detect = sharedPref.getBoolean("AUTOLOCATION", true);
		if (auto_detect)
			desc +="Auto Location:true\n\n";
		else
			desc +="Auto Location:false\n\n";
		if (userid!=null)
			desc +="userid:"+userid+"\n\n";
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE );
		boolean enabled=false;
		// A provider lookup that throws counts as disabled. Location is reported as "Off" only
		// when both GPS and network providers are off.
		try {
	       enabled = manager.isProviderEnabled( LocationManager.GPS_PROVIDER );
	     }catch(Exception exception){}
        boolean isOn=false;
        try {
           isOn = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }catch(Exception exception){}		
		if (!enabled && !isOn)
			desc +="Location Services:Off\n\n";
		else
			desc +="Location Services:On\n\n";
		// Offset preferences are stored as strings; a non-numeric value throws
		// NumberFormatException here, which nothing catches.
		int subuh_offset=Integer.valueOf(sharedPref.getString("SubuhOffsetMinute", "0"));
		if (ImsakEnabled)
			desc +="Imsak:"+mWaktuSolatClock.solatcalc.JakimImsak+"\n\n";
		desc +="Fajr:"+mWaktuSolatClock.solatcalc.JakimSubuh+" ("+String.valueOf(subuh_offset)+","+String.valueOf(mWaktuSolatClock.solatcalc.CalcSubuhOffsetMinute)+")\n\n";
		int syuruk_offset=Integer.valueOf(sharedPref.getString("SyurukOffsetMinute", "0"));
		desc +="Syuruk:"+mWaktuSolatClock.solatcalc.JakimSyuruk+" ("+String.valueOf(syuruk_offset)+","+String.valueOf(mWaktuSolatClock.solatcalc.CalcSyurukOffsetMinute)+")\n\n";
		int zohor_offset=Integer.valueOf(sharedPref.getString("ZohorOffsetMinute", "0"));
		desc +="Zohor:"+mWaktuSolatClock.solatcalc.JakimZohor+" ("+String.valueOf(zohor_offset)+","+String.valueOf(mWaktuSolatClock.solatcalc.CalcZohorOffsetMinute)+")\n\n";
		int asar_offset=Integer.valueOf(sharedPref.getString("AsarOffsetMinute", "0"));
		desc +="Asar:"+mWaktuSolatClock.solatcalc.JakimAsar+" ("+String.valueOf(asar_offset)+","+String.valueOf(mWaktuSolatClock.solatcalc.CalcAsarOffsetMinute)+")\n\n";
		int maghrib_offset=Integer.valueOf(sharedPref.getString("MaghribOffsetMinute", "0"));
		desc +="Maghrib:"+mWaktuSolatClock.solatcalc.JakimMaghrib+" ("+String.valueOf(maghrib_offset)+","+String.valueOf(mWaktuSolatClock.solatcalc.CalcMaghribOffsetMinute)+")\n\n";
		int isyak_offset=Integer.valueOf(sharedPref.getString("IsyakOffsetMinute", "0"));
		desc +="Isyak:"+mWaktuSolatClock.solatcalc.JakimIsyak+" ("+String.valueOf(isyak_offset)+","+String.valueOf(mWaktuSolatClock.solatcalc.CalcIsyakOffsetMinute)+")\n\n";
		// If the package lookup fails, version, package and device name are all left out of the
		// report.
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		    desc +="App Version:"+pInfo.versionName+"\n\n";
		    desc +="Package:"+context.getPackageName()+"\n\n";
		    desc += " DeviceName:" + getDeviceName()+"\n\n";
		} catch (PackageManager.NameNotFoundException e) {
		}
		desc +="Country:"+mWaktuSolatClock.solatcalc.countrycode+"\n\n";
		desc +="Juristic:"+String.valueOf(mWaktuSolatClock.solatcalc.Juristic)+"\n\n";
		desc +="Daylight:"+String.valueOf(mWaktuSolatClock.solatcalc.daylight)+"\n\n";
		desc +="Location:"+Locality+"\n\n";
		desc +="Lat:"+String.valueOf(GLT)+"\n\n";
		desc +="Lon:"+String.valueOf(GBT)+"\n\n";
		desc +="Gmt:"+String.valueOf(mWaktuSolatClock.solatcalc.GMT)+"\n\n";
		desc +="Calculation Method:"+String.valueOf(mWaktuSolatClock.solatcalc.calc_method)+"\n\n";
		desc +="\n\nError Description:";
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, desc);
		// Starting the activity is wrapped because there may be no app that handles ACTION_SEND.
		try {
			context.startActivity(emailIntent);
		} catch (Exception e){}
	}

	private String capitalize(String s) {
	    // Null and empty strings both return "".
	    if (s == null || s.length() == 0) {
	      return "";
	    }
	    char first = s.charAt(0);
	    if (Character.isUpperCase(first)) {
	      return s;
	    } else {
	      return Character.toUpperCase(first) + s.substring(1);
	    }
	  }
	
	public String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
	    // The manufacturer is not repeated when the model already begins with it; the match is
	    // case-sensitive.
	    if (model.startsWith(manufacturer)) {
	      return capitalize(model);
	    } else {
	      return capitalize(manufacturer) + " " + model;
	    }
	}

}
