/*
 * Runs a settings screen built from a preference XML resource, backed by the app's default shared
 * preferences. Tapping either location entry opens a zone list or a map search, but only while
 * "AUTOLOCATION" is off. The notification-tone entry opens the system ringtone picker. Results
 * come back through onActivityResult under request codes 800, 1800 and 2, which save the chosen
 * values and refresh the visible summaries. onCreate fills the summaries through setSummary, and
 * Back returns RESULT_OK to the caller.
 */
package bravivex.waktusolat.com;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.bravivex.lib.BravivexApplication;

public class Themes extends PreferenceActivity {
	
	/**
	 * Filled in onCreate before any setSummary call. setSummary calls equals on countrycode, so it
	 * must be non-null by then.
	 */
	String userid, countrycode;
		
	@Override 
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		addPreferencesFromResource(R.xml.settings);
				
		final SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		userid = p.getString("userid", "");
		// When no country is stored it defaults to "MY", so setSummary adds the zone-report note
		// to LOC_CODE.
		countrycode= p.getString("countrycode", "MY");
				
		Preference p1 = findPreference("MalaysiaLocation");
		if(p1 != null) {
			p1.setOnPreferenceClickListener(new OnPreferenceClickListener() {				
				public boolean onPreferenceClick(Preference arg0) {
					// AUTOLOCATION defaults to true, so manual selection stays blocked until the
					// flag has been stored as false.
					if(p.getBoolean("AUTOLOCATION", true))
						showMsg("Auto location must be disabled");
					else {
						Intent myIntent = new Intent(Themes.this, MalaysiaArea.class);
						// Request code 800 is matched in onActivityResult, which stores the area,
						// coordinates, height and zone code.
						startActivityForResult(myIntent, 800);
					}
					return true;
				}
			});
		}
		
		p1 = findPreference("Location");
		if(p1 != null) {
			p1.setOnPreferenceClickListener(new OnPreferenceClickListener() {				
				public boolean onPreferenceClick(Preference arg0) {
					if(p.getBoolean("AUTOLOCATION", true))
						showMsg("Auto location must be disabled");
					else {
						Intent myIntent = new Intent(Themes.this, SearchByMap.class);
						// Request code 1800 is matched in onActivityResult, which reads "lat",
						// "lng" and "locality" from the returned intent.
						myIntent.putExtra("geocode", true);
						startActivityForResult(myIntent, 1800);
					}
					return true;
				}
			});
		}
		
		Preference p3 = findPreference("NearbyMosqueRingTone");
		if(p3 != null) {
			p3.setOnPreferenceClickListener(new OnPreferenceClickListener() {				
				public boolean onPreferenceClick(Preference arg0) {					
					String uriString = p.getString("NearbyMosqueRingTone", "");
					Uri defaultURI=null;
					// With no tone stored, the picker is preselected with the device's current
					// default notification sound; otherwise it shows the saved URI.
					if(uriString.length()==0) {
						defaultURI = RingtoneManager.getActualDefaultRingtoneUri(
								getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION);
					}
					else {
						defaultURI = Uri.parse(uriString);
					}
					Intent intentRingtonePicker = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
					intentRingtonePicker.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
					intentRingtonePicker.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, defaultURI);
					startActivityForResult(intentRingtonePicker, 2);
					return true;
				}
			});
		}
		
		Preference deviceid=findPreference("DeviceId");
		if(deviceid!=null) { 
			// The summary shows the device id kept in the app database's metadata, not the shared
			// preferences.
			deviceid.setSummary(getUniqueID(this)); 
		}
		
		setSummary("LAT");
		setSummary("LOC_CODE");
		setSummary("countrycode");
		setSummary("VERSION");
		setSummary("LONG");
		setSummary("GMT2");
		setSummary("HEIGHT2");
		setSummary("CITY");
		setSummary("UPDATEINTERVAL2");
	}
	
	/**
	 * Sets the summary of the preference with this key to its stored string, or to "" when the key
	 * is unset. A key with no matching preference is skipped. LOC_CODE for Malaysia is checked
	 * first and gets a report note appended. VERSION shows the installed package's versionName
	 * instead. If that lookup throws, the summary is left as it was.
	 */
	public void setSummary(String preFid) {
		final SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		Preference p2 = findPreference(preFid);
		if(p2 != null) {			
			if(this.countrycode.equals("MY") && preFid.equals("LOC_CODE")) {
				p2.setSummary(p.getString(preFid, "") + " [If this is not a correct solat zone, please report to us]");
			}
			else if(preFid.equals("VERSION")) {
				try{
					PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
					p2.setSummary(packageInfo.versionName);
				}
				catch(Exception ex) {
					
				}
			}
			else
				p2.setSummary(p.getString(preFid, ""));
		}
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each case checks RESULT_OK before reading data, because a cancelled child activity may
        // return no intent.
        switch(requestCode) {
        	case 800:	if(resultCode == Activity.RESULT_OK) {
		                    String city= data.getStringExtra("AREA");
		                    String lat = data.getStringExtra("LAT");
		                    String lng = data.getStringExtra("LONG");
		                    String height = data.getStringExtra("H");
		                    String code = data.getStringExtra("CODE");
		                    		                    
		                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		                    editor.putString("CITY", city);
		                    editor.putString("CODE", code);
		                    // An empty zone code leaves the previous LOC_CODE in place, while CODE
		                    // is still overwritten with the empty value.
		                    if(code.length() > 0)
		                    	editor.putString("LOC_CODE", code);
		                    editor.putString("LAT", lat);
		                    editor.putString("LONG", lng);  
		                    editor.putString("HEIGHT2", height);
		                    editor.commit();
		                    
		                    // LOC_CODE goes through setSummary so the Malaysian note is kept. The
		                    // other summaries are set straight from the returned values.
		                    setSummary("LOC_CODE");
		                    findPreference("CITY").setSummary(city);
		                    findPreference("LAT").setSummary(lat);
		                    findPreference("LONG").setSummary(lng);  
		                    findPreference("HEIGHT2").setSummary(height); 
		                }
		                break;
        	
        	// Any exception while reading the picker result is shown as a toast rather than ending
        	// the activity.
        	case 2: 	try {
		        			if(resultCode == Activity.RESULT_OK) {
			                    Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			                    String uriString=null;
			                    // A null picked URI, which the picker returns for a silent choice,
			                    // leaves the stored tone unchanged.
			                    if(uri!=null) {
			                    	uriString = uri.toString();
			                    					                        
			                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
				                    editor.putString("NearbyMosqueRingTone", uriString);
				                    editor.commit();		                    
			                    }
			                }
	            		}
	            		catch(Exception ex) {
	            			showMsg("get resultCode error!");
	            		}
	                	break;
	                
        	case 1800:	if(resultCode == Activity.RESULT_OK) {
			                // A missing extra defaults to 0, so it is stored as the text "0.0". A
			                // value of 3.14 is stored as "3.14".
			                Double lat = data.getDoubleExtra("lat", 0);
			                Double lng = data.getDoubleExtra("lng", 0);
			                String city = data.getStringExtra("locality");
			                if(city == null)
			                	city = "";
		
			                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
			                editor.putString("CITY", city);
			                editor.putString("LAT", String.valueOf(lat));
			                editor.putString("LONG", String.valueOf(lng));
			                editor.commit();
			                
			                findPreference("CITY").setSummary(city);
		                    findPreference("LAT").setSummary(String.valueOf(lat));
		                    findPreference("LONG").setSummary(String.valueOf(lng));                    
			            }
        	// Case 1800 has no break of its own and falls through to here, which only breaks.
        	default: 	break;
        }
    }
 
    /**
     * Reads the "device"/"id" metadata entry through the application's shared database helper.
     */
    public static String getUniqueID(Context context)
    {
    		com.bravivex.lib.DatabaseHandler general = BravivexApplication.getHelper(context);   
    		return general.get_meta_data("device","id");   
    }
	
	private void showMsg(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        // Centres the toast and halves the default x and y offsets.
        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset()/ 2);
        toast.show();   
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Only the first Back event is handled (repeat count 0). It hands back the launching
	    // intent with RESULT_OK instead of the default cancelled result, then closes.
	    if ( (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
	        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);  
	        setResult(RESULT_OK, this.getIntent());
	        finish();
	        return true;
	    }

	    // Other keys and repeated Back events use the default handling.
	    return super.onKeyDown(keyCode, event);
	}
}
