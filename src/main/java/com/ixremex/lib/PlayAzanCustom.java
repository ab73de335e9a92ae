/*
 * Base activity for a prayer-time screen that loads location and display settings, drives a
 * WaktuSolatClock, and shows a hadith text kept Base64-encoded in database metadata. onCreate
 * reads settings from shared preferences and the database helper. onResume reloads the coordinates
 * and registers one receiver for five broadcast actions, which onPause unregisters. When opengl is
 * false, results go straight to the clock; otherwise they are posted as Messages (what 200, 201 or
 * 202) through mUpdateHandler to activity_handleMessage, which does nothing here. AsyncDemo
 * downloads a new hadith, and get_eid_takbir answers per time name from the clock's h_d and h_m
 * values.
 */
package com.ixremex.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.JSONfunctions;
import com.bravivex.lib.OBase64;
import com.bravivex.lib.BravivexApplication;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class PlayAzanCustom extends simpleActivity {
	private DatabaseHandler mOpenHelper;	
	/**
	 * Static, so every instance shares it; onCreate replaces it each time, and onResume rebuilds
	 * it if it is still null.
	 */
	public static RefreshHandler mRedrawHandler;
	public WaktuSolatClock 	mWaktuSolatClock = null;
	public String WaktuStr,countrycode = "MY";
	/**
	 * Declared defaults stay in effect if onCreate's try block throws before the LAT, LONG,
	 * HEIGHT2 and GMT2 preferences are parsed.
	 */
	public float GLT = 3.25f, GBT = 101.4166667f,GMT = 8.0f, HGT = 0.0f;
	public int theme_type; 
	public String Locality = "", CurrCity = "";
	public boolean forced_quran = false;		
	public boolean prefEnglish = false;	
	public boolean prefAnimatedClock = true;	
	public boolean prefAntiClockWise = false;
	public boolean prefMutiaraKata;
	public boolean pref24hrFormat = true;
	public InterstitialAd mInterstitialAd = null;	
	public boolean emulated = false;
	public boolean isNotActivate;
	private DataUpdateReceiver dataUpdateReceiver = null;
	/**
	 * Set true in onPause and false in onResume; it starts true before the first resume.
	 */
	public boolean pause_sync = true;	
	/**
	 * Replaced by the quranic/lang_use metadata when that is non-empty, and sent as the
	 * translation parameter by AsyncDemo.
	 */
	public int lang_use = 58;
	protected void onCreate(Bundle savedInstanceState) {    
		super.onCreate(savedInstanceState);
		// The helper must exist before any metadata read below, and before setupWaktuSolat and the
		// broadcast receiver run, since they use it without a null check.
		mOpenHelper = SignageApplication.getHelper(this);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Any exception, such as a non-numeric LAT or lang_use string, abandons the remaining
		// reads silently and leaves the later fields at their declared defaults.
		try {				
			SharedPreferences.Editor editor;
			opengl = prefs.getBoolean("opengl", true);	
			userid = prefs.getString("userid", "");
			// The database value replaces the preference value read on the previous line.
			userid = mOpenHelper.get_meta_data("profile","user_id");
			String tmp = mOpenHelper.get_meta_data("quranic","lang_use");
			if (!tmp.isEmpty()) lang_use = Integer.valueOf(tmp);
			editor = prefs.edit();
			// Cleared and committed at creation so the MEDIA_STOP check in onResume does not
			// finish a fresh activity, unless something sets it again in between.
			editor.putBoolean("MEDIA_STOP", false);
			editor.commit();
			directory = BravivexApplication.get_external_path();
			File test = BravivexApplication.get_external_path();
			if (test.exists()) {
				if (test.exists()) directory = test;			
			}
			download_svr = mOpenHelper.get_download_svr();
			isNotActivate = mOpenHelper.isActivate();
			String user_id = prefs.getString(prefs.getString("user_id_section", "user_id"), "");
			if (!prefs.getBoolean("LOGIN_OK", false)) user_id = "";
			int mf_address_id = user_id.length();
			GLT = Float.valueOf(prefs.getString("LAT", "3.25"));
			GBT = Float.valueOf(prefs.getString("LONG", "101.42"));
			HGT = Float.valueOf(prefs.getString("HEIGHT2", "0"));
			GMT = Float.valueOf(prefs.getString("GMT2", "8"));
			theme_type = Integer.valueOf(prefs.getString("THEME2", "6"));		
			prefMutiaraKata = prefs.getBoolean("prefMutiaraKata", true);
			pref24hrFormat = prefs.getBoolean("pref24hrFormat", true);			
			prefEnglish = prefs.getBoolean("prefEnglish", false);
			countrycode = prefs.getString("countrycode", "MY");
			prefAnimatedClock = prefs.getBoolean("prefAnimatedClock", false);	
			prefAntiClockWise = prefs.getBoolean("prefAntiClockWise", false);			
			CurrCity = prefs.getString("CITY", ""); 
			// Example: GLT 3.25 gives floor 3, 0.25 times 60 gives 15, so "3° 15'"; GBT 101.42
			// gives 101 and 25.2, floored to "101° 25'". Seconds are not shown. A negative value
			// floors downward, so -3.25 becomes "-4° 45'".
			if ("".equals(CurrCity)) {
				// no city name: show the coordinates as degrees and minutes
				int GGLT2;
				double h,d1,d2,d3,d4,d5,d6;
				String m1,m2;
				d1 = GLT;
				d2 = Math.floor(d1);
				d3 = (d1 - d2) * 60;
				d4 = Math.floor(d3);
				d5 = ((d1 - d2) * 60) - d4;
				d6 = Math.floor(d5 * 60);
				h = d2;
				GGLT2 = (int)d4;
				d1 = GBT;
				d2 = Math.floor(d1);
				d3 = (d1 - d2) * 60;
				d4 = Math.floor(d3);
				d5 = ((d1 - d2) * 60) - d4;
				d6 = Math.floor(d5 * 60);
				m1 = String.valueOf((int)h) + "\u00B0 " + String.valueOf((int)GGLT2) + "'";
				h = d2;
				GGLT2 = (int)d4;
				m2 = String.valueOf((int)h) + "\u00B0 " + String.valueOf((int)GGLT2) + "'";
				Locality = m1 + ", "+ m2;
			} else {
				Locality = CurrCity;
			} //end if
		} catch (Exception ex) {
		} //end try
		mRedrawHandler = new RefreshHandler();
		// In the non-opengl mode the clock is refreshed immediately; updateUI does nothing until
		// setupWaktuSolat has created mWaktuSolatClock.
		if (!opengl) updateUI();
	} //onCreate
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		
		return super.onCreateOptionsMenu(menu);
	}	
	protected void onPause(){		
		super.onPause();	
		pause_sync = true; 
		if (dataUpdateReceiver != null) 
		   unregisterReceiver(dataUpdateReceiver);    
	} //onPause
	protected void onResume(){
		super.onResume();		
		pause_sync = false;
		try {
			// Schedules one updateUI call 200 ms from now through RefreshHandler. A
			// NullPointerException from a null static handler is caught by creating a new one and
			// refreshing at once.
			mRedrawHandler.sleep(200);
		} catch (NullPointerException e1) {
			mRedrawHandler = new RefreshHandler();
			if (!opengl){
				updateUI();
			}
		}		
		IntentFilter filter;
		// One receiver object is registered once per action. Unregistering it in onPause removes
		// all five filters together, so the next resume can register them again.
		if(dataUpdateReceiver == null) dataUpdateReceiver = new DataUpdateReceiver();
		filter = new IntentFilter("WAKTUSOLAT");
		// From API 33, a dynamically registered receiver must declare its export state;
		// RECEIVER_NOT_EXPORTED accepts only broadcasts from this app.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(dataUpdateReceiver, filter,Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(dataUpdateReceiver, filter);
		}		
		filter = new IntentFilter("MUTIARAKATA");
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(dataUpdateReceiver, filter,Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(dataUpdateReceiver, filter);
		}		
		filter = new IntentFilter("LOCATION_UPDATE");
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(dataUpdateReceiver, filter,Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(dataUpdateReceiver, filter);
		}		
		filter = new IntentFilter("MEDIA_STOP");
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(dataUpdateReceiver, filter,Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(dataUpdateReceiver, filter);
		}		
		filter = new IntentFilter("AZANSTR");
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(dataUpdateReceiver, filter,Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(dataUpdateReceiver, filter);
		}	
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);        
        GLT = Float.valueOf(prefs.getString("LAT", "3.25"));
    	GBT = Float.valueOf(prefs.getString("LONG", "101.42"));
    	HGT = Float.valueOf(prefs.getString("HEIGHT2", "0"));
    	GMT = Float.valueOf(prefs.getString("GMT2", "8"));  
    	if (prefs.getBoolean("azanstr_changed", false))WaktuStr = prefs.getString("AZANSTR", "");	    	
		// Unlike onCreate and LOCATION_UPDATE, this assignment uses the raw CITY preference with
		// no degree formatting, so an empty city leaves Locality empty.
		Locality = CurrCity = prefs.getString("CITY", "");    		
		Message msg = new Message();
		msg.what = 200;		
		// Message 200 tells the subclass handler that location data was reloaded.
		mUpdateHandler.sendMessage(msg);                
    	if (mWaktuSolatClock != null) mWaktuSolatClock.solatcalc.reloadOffset(); 
    	// If another component set MEDIA_STOP while the activity was in the background, the screen
    	// closes as soon as it resumes.
    	if (prefs.getBoolean("MEDIA_STOP", false)) {
			displayInserstitalAd();
			finish();
		}
	} //onResume 	
	/**
	 * Copies the current settings into the existing clock and recomputes the times with the
	 * "custom" mode. GMT and HGT are copied only in setupWaktuSolat, not here.
	 */
	public void updateUI() {
		if (mWaktuSolatClock != null) {
			if (!opengl) {
				mWaktuSolatClock.solatcalc.calc_GLT = GLT;
				mWaktuSolatClock.solatcalc.calc_GBT = GBT;
				mWaktuSolatClock.prefInnerClockBackGnd = true;
				mWaktuSolatClock.CurrCity = CurrCity; 
				mWaktuSolatClock.theme_type = theme_type;
				mWaktuSolatClock.solatcalc.Format24hr = pref24hrFormat;
				mWaktuSolatClock.prefAntiClockWise = prefAntiClockWise;
				boolean prefEnglish = this.prefEnglish;
				mWaktuSolatClock.solatcalc.CalcSolatTime(prefEnglish,this,0,0,0,"custom",false);				
			}
		}
	}	
	public boolean onKeyDown(int keyCode, KeyEvent msg) {	   
		// Only the first back-key event is handled: stopPlayer runs before finish, and returning
		// true consumes the key. Repeats and other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && msg.getRepeatCount() == 0) {
			//quit playaudio here	
			stopPlayer();
			finish();
			return true;			
		} 
		return super.onKeyDown(keyCode, msg);
	} //onKeyDown  
	/**
	 * A square screen returns 2, the same as portrait.
	 */
	public int getOrientation() {
		// 1 when the screen is wider than tall, 2 otherwise
		if (getResources().getDisplayMetrics().widthPixels >
		    getResources().getDisplayMetrics().heightPixels) {
		    return 1;
		} else {
		    return 2;
		}
	} //getOrientation
	private boolean notlandscape() {
		boolean pass_test = true;
        int orientation = getOrientation();
        if (orientation == 1) {
        	pass_test = false;
        } else {
        	pass_test = true;
        }
        return pass_test;
	} //notlandscape
	/**
	 * The ad is shown only when one is loaded and the screen is not wider than it is tall.
	 */
	public void displayInterstitial() {
		if (mInterstitialAd != null) {
			if (notlandscape()) mInterstitialAd.show(this);
		} 
	} //displayInterstitial
	/**
	 * Called from onDestroy to request garbage collection after the activity's resources are
	 * released.
	 */
	private void Cleanup() {	
		System.gc();
	    Runtime.getRuntime().gc();
		
	} //Cleanup	
	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onStop() {
		super.onStop();
      }
 	public void displayInserstitalAd() {    		
    } //displayInserstitalAd	
	protected void activity_handleMessage(final Message msg) {
	}
	/**
	 * Created at field initialisation with the no-argument Handler constructor, so it uses the
	 * looper of the thread that constructs the activity and runs activity_handleMessage there.
	 */
	public class UpdateHandler extends Handler {			
		UpdateHandler() {
		}
		@Override
    	 public void handleMessage(final Message msg) {
             activity_handleMessage(msg);
         } //handleMessage
     }; //UpdateHandler
     protected UpdateHandler mUpdateHandler = new UpdateHandler();
     protected void setbackgnd() {
     }
	@Override
	protected void onDestroy() {
		super.onDestroy();					    
		Cleanup();		
	} //onDestroy	
    protected boolean opengl = true;
    public boolean mCanShowAd = false;
    /**
     * Every message it receives triggers updateUI unless the activity is finishing.
     */
    class RefreshHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (!isFinishing()) {
				updateUI();
			};
		} //handleMessage 
		public void sleep(long delayMillis) {
		  	// Removing pending what-0 messages first keeps only the most recent refresh. For
		  	// example, two sleep calls 50 ms apart cause one updateUI call, 200 ms after the
		  	// second.
		  	removeMessages(0);
		  	sendMessageDelayed(obtainMessage(0), delayMillis);
		}		
	}
	/**
	 * Uses the fields filled by onCreate, so it must run after onCreate. Any exception while
	 * building the clock leaves mWaktuSolatClock null, and later code checks for that before
	 * touching it.
	 */
	public void setupWaktuSolat() {		
		Resources r = getResources();

		try {
			mWaktuSolatClock = new WaktuSolatClock(this,r);

			mWaktuSolatClock.solatcalc.calc_GLT = GLT;
			mWaktuSolatClock.solatcalc.calc_GBT = GBT;
			mWaktuSolatClock.solatcalc.GMT = GMT;
			mWaktuSolatClock.solatcalc.HGT = HGT;
			mWaktuSolatClock.CurrCity = CurrCity; 
			mWaktuSolatClock.theme_type = theme_type;
			mWaktuSolatClock.solatcalc.Format24hr = pref24hrFormat;
			mWaktuSolatClock.prefAntiClockWise = prefAntiClockWise;
			boolean prefEnglish = this.prefEnglish;
			if (!opengl) {
				mWaktuSolatClock.solatcalc.CalcSolatTime(prefEnglish,this,0,0,0,"azan",false);
				try {
					// An OutOfMemoryError while drawing is swallowed; the clock object is kept and
					// the method continues to the hadith step.
					mWaktuSolatClock.DisplayWaktuSolat(false,false);
				} catch (OutOfMemoryError E) {
				}
			}
		} catch (Exception e){
			mWaktuSolatClock = null;
			Log.d("WS", "PlayAzan " + e.getMessage());
		}
		Log.d("here","...1");
		if(prefMutiaraKata){
			Log.d("here","...2");
			byte[] ayat = null;
			String ar = mOpenHelper.get_meta_data("mutiara","hadith");
			Log.d("mutiara",ar);
			try {
				// A decode failure sets ayat to null, and then no hadith text is passed on.
				ayat = OBase64.decode(ar, 0);
			} catch (Exception ex) {
				ayat = null;
			} // end if
			if (ayat != null){
				try {
					ar = new String(ayat, "UTF-8");
					Log.d("mutiara2",ar);
					// Without opengl the text goes directly into the clock; otherwise it is posted
					// as message 201 with the decoded string in obj.
					if(!opengl) {
						if (mWaktuSolatClock != null) mWaktuSolatClock.sethadithstr(ar);
						} else {
							Message msg = new Message();
							msg.what = 201;
							msg.obj = ar;
							mUpdateHandler.sendMessage(msg);
						}
					} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					} //end try		
			} //end if ar
		}
	} //end setupWaktuSolat

	public void stopPlayer(){
		
	}
	public class AsyncDemo extends AsyncTask<Context, ProgressBar, JSONArray> {
		Boolean cancelTask = true;	
		@Override
		protected JSONArray doInBackground(Context... params) {
			// With the defaults lang_use 58, countrycode MY and prefEnglish false, the query
			// becomes quran=0&translation=58&mix=1&countrycode=MY&lang=bm, appended to
			// download_svr.
			String url = download_svr + "apps/getnew_hadith.php?quran=0&translation="+String.valueOf(lang_use)+"&mix=1"+"&countrycode="+countrycode;				
			if (prefEnglish) {
				url += "&lang=eng";
			}  else {
				url += "&lang=bm";
			} // end if prefEnglish
			// Set by onPostExecute after a reply with no mutiara field, so the next request asks
			// for forced_quran=1.
			if (forced_quran) url += "&forced_quran=1";
			Log.d("WS", url);
			JSONArray j1 = JSONfunctions.getJSONfromURL(url);
			return j1;
		}
		protected void stopIt(){
			cancelTask = false;
		}
		@Override
		protected void onPostExecute(JSONArray jArray) {	
			try {
				if (jArray != null){
					if (jArray.length() > 0) {
						if(jArray.getJSONObject(0).has("mutiara")){
							// The new text is stored first and then read back. The displayed value
							// is therefore always what the metadata now holds, decoded the same
							// way as in setupWaktuSolat.
							mOpenHelper.save_meta_data("mutiara","hadith",jArray.getJSONObject(0).getString("mutiara"));
							String ar = mOpenHelper.get_meta_data("mutiara","hadith");
							try {
								byte[] ayat = OBase64.decode(ar, 0);
								ar = new String(ayat, "UTF-8");
								if(!opengl) {
									if (mWaktuSolatClock != null) mWaktuSolatClock.sethadithstr(ar);
								} else {
									Message msg = new Message();
									msg.what = 201;
									msg.obj = ar;
									mUpdateHandler.sendMessage(msg);
								}
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							} //end try
						} else {
							// A reply without mutiara is handed whole to the subclass as message
							// 202 in obj.
							forced_quran = true;
							Message msg = new Message();
							msg.what = 202;
							msg.obj = jArray;
							mUpdateHandler.sendMessage(msg);
						}
					}		
				}		
			} catch (JSONException e) {}					
		}
	}
	/**
	 * Returns true for any time name when h_m is 12 and h_d is 10 to 13, or when time is
	 * "EidTakbeer". On the first day of month 10 the per-name checks below decide.
	 */
	boolean get_eid_takbir(String time) {		
		// Dereferences mWaktuSolatClock without a null check, so setupWaktuSolat must have built
		// the clock successfully before this is called.
		if((mWaktuSolatClock.solatcalc.h_d==10||
				mWaktuSolatClock.solatcalc.h_d==11||
				mWaktuSolatClock.solatcalc.h_d==12||
				mWaktuSolatClock.solatcalc.h_d==13)
				&&mWaktuSolatClock.solatcalc.h_m==12)
				return true;
		if(time.equals("EidTakbeer")) return true;				
		// On day 1 of month 10, the names answering true are Tahajjud, Sahur, PreImsak, PreSubuh,
		// Subuh, Syuruk, Dhuha, Maghrib, PreIsyak and Isyak. For example, "Subuh" returns true
		// there and "Asar" returns false.
		if(time.equals("Tahajjud")){
			if(mWaktuSolatClock.solatcalc.h_d==1&&mWaktuSolatClock.solatcalc.h_m==10) return true;		
			if((mWaktuSolatClock.solatcalc.h_d==10||
					mWaktuSolatClock.solatcalc.h_d==11||
					mWaktuSolatClock.solatcalc.h_d==12||
					mWaktuSolatClock.solatcalc.h_d==13)
					&&mWaktuSolatClock.solatcalc.h_m==12) return true;
		}
		if(time.equals("Sahur")){
			if(mWaktuSolatClock.solatcalc.h_d==1&&mWaktuSolatClock.solatcalc.h_m==10) return true;
			if((mWaktuSolatClock.solatcalc.h_d==10||
					mWaktuSolatClock.solatcalc.h_d==11||
					mWaktuSolatClock.solatcalc.h_d==12||
					mWaktuSolatClock.solatcalc.h_d==13)
					&&mWaktuSolatClock.solatcalc.h_m==12) return true;
			}
		if(time.equals("PreImsak")){
			if(mWaktuSolatClock.solatcalc.h_d==1&&mWaktuSolatClock.solatcalc.h_m==10) return true;
			if((mWaktuSolatClock.solatcalc.h_d==10||
					mWaktuSolatClock.solatcalc.h_d==11||
					mWaktuSolatClock.solatcalc.h_d==12||
					mWaktuSolatClock.solatcalc.h_d==13)
					&&mWaktuSolatClock.solatcalc.h_m==12) return true;
		}
		if(time.equals("PreSubuh")){
			if(mWaktuSolatClock.solatcalc.h_d==1&&mWaktuSolatClock.solatcalc.h_m==10) return true;		
			if((mWaktuSolatClock.solatcalc.h_d==10||
					mWaktuSolatClock.solatcalc.h_d==11||
					mWaktuSolatClock.solatcalc.h_d==12||
					mWaktuSolatClock.solatcalc.h_d==13)
					&&mWaktuSolatClock.solatcalc.h_m==12) return true;
		}
		if(time.equals("Subuh")){
			if(mWaktuSolatClock.solatcalc.h_d==1&&mWaktuSolatClock.solatcalc.h_m==10) return true;
			if((mWaktuSolatClock.solatcalc.h_d==10||
					mWaktuSolatClock.solatcalc.h_d==11||
					mWaktuSolatClock.solatcalc.h_d==12||
					mWaktuSolatClock.solatcalc.h_d==13)
					&&mWaktuSolatClock.solatcalc.h_m==12) return true;
		}
		if(time.equals("Syuruk")){
			if(mWaktuSolatClock.solatcalc.h_d==1&&mWaktuSolatClock.solatcalc.h_m==10) return true;
			if((mWaktuSolatClock.solatcalc.h_d==10||
					mWaktuSolatClock.solatcalc.h_d==11||
					mWaktuSolatClock.solatcalc.h_d==12||
					mWaktuSolatClock.solatcalc.h_d==13)
					&&mWaktuSolatClock.solatcalc.h_m==12) return true;
		}	
		if(time.equals("Dhuha")){
			if(mWaktuSolatClock.solatcalc.h_d==1&&mWaktuSolatClock.solatcalc.h_m==10) return true;
			if((mWaktuSolatClock.solatcalc.h_d==10||
					mWaktuSolatClock.solatcalc.h_d==11||
					mWaktuSolatClock.solatcalc.h_d==12||
					mWaktuSolatClock.solatcalc.h_d==13)
					&&mWaktuSolatClock.solatcalc.h_m==12) return true;
		}	
		if(time.equals("PreZohor")){
			if((mWaktuSolatClock.solatcalc.h_d==10||
					mWaktuSolatClock.solatcalc.h_d==11||
					mWaktuSolatClock.solatcalc.h_d==12||
					mWaktuSolatClock.solatcalc.h_d==13)
					&&mWaktuSolatClock.solatcalc.h_m==12) return true;
		}
		if(time.equals("Zohor")){
			if((mWaktuSolatClock.solatcalc.h_d==10||
					mWaktuSolatClock.solatcalc.h_d==11||
					mWaktuSolatClock.solatcalc.h_d==12||
					mWaktuSolatClock.solatcalc.h_d==13)
					&&mWaktuSolatClock.solatcalc.h_m==12) return true;
		}
		if(time.equals("PreAsar")){
			if((mWaktuSolatClock.solatcalc.h_d==10||
					mWaktuSolatClock.solatcalc.h_d==11||
					mWaktuSolatClock.solatcalc.h_d==12||
					mWaktuSolatClock.solatcalc.h_d==13)
					&&mWaktuSolatClock.solatcalc.h_m==12) return true;
		}
		if(time.equals("Asar")){
			if((mWaktuSolatClock.solatcalc.h_d==10||
					mWaktuSolatClock.solatcalc.h_d==11||
					mWaktuSolatClock.solatcalc.h_d==12||
					mWaktuSolatClock.solatcalc.h_d==13)
					&&mWaktuSolatClock.solatcalc.h_m==12) return true;
		}
		if(time.equals("PreMaghrib")){
			if((mWaktuSolatClock.solatcalc.h_d==10||
					mWaktuSolatClock.solatcalc.h_d==11||
					mWaktuSolatClock.solatcalc.h_d==12)
					&&mWaktuSolatClock.solatcalc.h_m==12) return true;
		}
		if(time.equals("Maghrib")){
			if(mWaktuSolatClock.solatcalc.h_d==1&&mWaktuSolatClock.solatcalc.h_m==10) return true;		
			if((mWaktuSolatClock.solatcalc.h_d==10||
					mWaktuSolatClock.solatcalc.h_d==11||
					mWaktuSolatClock.solatcalc.h_d==12||
					mWaktuSolatClock.solatcalc.h_d==13)
					&&mWaktuSolatClock.solatcalc.h_m==12) return true;
		}
		if(time.equals("PreIsyak")){
			if(mWaktuSolatClock.solatcalc.h_d==1&&mWaktuSolatClock.solatcalc.h_m==10) return true;		
			if((mWaktuSolatClock.solatcalc.h_d==10||
					mWaktuSolatClock.solatcalc.h_d==11||
					mWaktuSolatClock.solatcalc.h_d==12||
					mWaktuSolatClock.solatcalc.h_d==13)
					&&mWaktuSolatClock.solatcalc.h_m==12) return true;
		}
		if(time.equals("Isyak")){
			if(mWaktuSolatClock.solatcalc.h_d==1&&mWaktuSolatClock.solatcalc.h_m==10) return true;
			if((mWaktuSolatClock.solatcalc.h_d==10||
					mWaktuSolatClock.solatcalc.h_d==11||
					mWaktuSolatClock.solatcalc.h_d==12||
					mWaktuSolatClock.solatcalc.h_d==13)
					&&mWaktuSolatClock.solatcalc.h_m==12) return true;
		}
		return false;
	}
	
	@Override
	public void showMsg(String s){
		Toast toast1 = Toast.makeText(this, s, Toast.LENGTH_LONG);
		// Centers the toast and halves the default offsets the toast reports.
		toast1.setGravity(Gravity.CENTER,toast1.getXOffset()/2, toast1.getYOffset()/2);
		toast1.show();
	}
	private class DataUpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each branch below compares the action separately; since a broadcast has one action,
			// only one branch runs for it.
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(PlayAzanCustom.this);
			if (intent.getAction().equals("MUTIARAKATA")){			
				// Re-reads the hadith that was last stored in metadata and shows it the same way
				// setupWaktuSolat does: directly without opengl, otherwise as message 201.
				String ar = mOpenHelper.get_meta_data("mutiara","hadith");
				try {
					byte[] ayat = OBase64.decode(ar, 0);
					ar = new String(ayat, "UTF-8");
				    if(!opengl) {
				        if (mWaktuSolatClock != null) mWaktuSolatClock.sethadithstr(ar);
				    } else {
				    	Message msg = new Message();
						msg.what = 201;
						msg.obj = ar;
						mUpdateHandler.sendMessage(msg);
				    }
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} // end if
			}
			if (intent.getAction().equals("AZANSTR")){			
		    	WaktuStr = prefs.getString("AZANSTR", "");		    	
		    	// setbackgnd does nothing in this class, so here only WaktuStr changes.
		    	setbackgnd();
			}
			if (intent.getAction().equals("WAKTUSOLAT")){		    	
				setbackgnd();	
			}
			if (intent.getAction().equals("MEDIA_STOP")){
				Log.d("WS","received broadcast media stop");
				// Stops playback and closes the screen even while the activity is in the
				// foreground.
				stopPlayer();
				finish();
			}
			if (intent.getAction().equals("LOCATION_UPDATE")){				
				PreferenceManager.getDefaultSharedPreferences(PlayAzanCustom.this);
			    // A missing extra falls back to 3.25 and 101.42, the same defaults the preferences
			    // use.
			    GLT = (float) intent.getDoubleExtra("Latitude",3.25);
			    GBT = (float) intent.getDoubleExtra("Longitude",101.42);
			    // A missing Locality extra leaves CurrCity null, so the empty-string test fails
			    // and Locality becomes null instead of the degree text.
			    CurrCity = intent.getStringExtra("Locality");
			    prefEnglish = intent.getBooleanExtra("prefEnglish", false);
			    // Uses the same degree-and-minute formatting as onCreate, applied to the
			    // coordinates just received.
			    if ("".equals(CurrCity)) {
					// no city name: show the coordinates as degrees and minutes
					int GGLT2;
					double h,d1,d2,d3,d4,d5,d6;
					String m1,m2;
					d1 = GLT;
					d2 = Math.floor(d1);
					d3 = (d1 - d2) * 60;
					d4 = Math.floor(d3);
					d5 = ((d1 - d2) * 60) - d4;
					d6 = Math.floor(d5 * 60);
					h = d2;
					GGLT2 = (int)d4;
					d1 = GBT;
					d2 = Math.floor(d1);
					d3 = (d1 - d2) * 60;
					d4 = Math.floor(d3);
					d5 = ((d1 - d2) * 60) - d4;
					d6 = Math.floor(d5 * 60);
					m1 = String.valueOf((int)h) + "\u00B0 " + String.valueOf((int)GGLT2) + "'";
					h = d2;
					GGLT2 = (int)d4;
					m2 = String.valueOf((int)h) + "\u00B0 " + String.valueOf((int)GGLT2) + "'";
					Locality = m1 + ", "+ m2;
				} else {
					Locality = CurrCity;
				} //end if
			    Message msg = new Message();
				msg.what = 200;		
				// Message 200 is the same reload notice that onResume sends. The clock then has
				// its offsets reloaded and LastMinute reset to -1.
				mUpdateHandler.sendMessage(msg);
				if (mWaktuSolatClock != null) {
					mWaktuSolatClock.LastMinute = -1; 
					mWaktuSolatClock.solatcalc.reloadOffset();   
				}
			}
		}		
	} //DataUpdateReceiver
	/**
	 * Filled from the profile/user_id metadata in onCreate.
	 */
	public String userid = null;
	/**
	 * Base address for AsyncDemo's request, read from the database helper in onCreate.
	 */
	public String download_svr;
	public File directory;
}
