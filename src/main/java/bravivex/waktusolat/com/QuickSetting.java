/*
 * Preference screen built from an XML resource. List preferences show their chosen entry as a
 * summary and refresh it on change, keyed string preferences show their stored text, and the
 * SolatOffset entry opens SolatTimeOffset for a result. The Imsak checkbox is set from a meta-data
 * table through DatabaseHandler in onCreate and written back there with putBoolean when Back is
 * pressed, just before the activity finishes with RESULT_OK.
 */
package bravivex.waktusolat.com;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.robobunny.SeekBarPreference;
import com.bravivex.lib.DatabaseHandler;

public class QuickSetting extends PreferenceActivity  {
	Context mContext;
 	DatabaseHandler mOpenHelper;
	
 	@Override 
    protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState); 
       addPreferencesFromResource(R.xml.calc_method);
		Context ctx = getApplicationContext();
		mContext=ctx;

		// Database helper used by getBoolean and putBoolean for the "ringer" meta-data group.
		mOpenHelper  = SolatApplication.getHelper(ctx);
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
 		Preference pref = findPreference("SolatOffset");
 		if (pref != null) pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
 		    @Override
 		    public boolean onPreferenceClick(Preference preference) {
 		        Intent intent = new Intent(QuickSetting.this, SolatTimeOffset.class);
 		        // Request code 1000 tags the result that SolatTimeOffset returns; returning true
 		        // marks the click as handled.
 		        startActivityForResult(intent, 1000);
 		        return true;
 		    }
 		});
		 pref=findPreference("TAHAJUDTIME2");
		SeekBarPreference sbpTahajud = (SeekBarPreference)pref;
        
		CheckBoxPreference cbpImsak1 = (CheckBoxPreference)findPreference("ImsakEnabled");
        // Passing false as the default means the lookup falls back to "0" and the box shows
        // unchecked when nothing is stored.
        cbpImsak1.setChecked(getBoolean("ImsakEnabled",false));
       
       // Each of these keys shows its stored string as summary and follows later edits through
       // setSummary.
       setSummary("QIBLAT_OFFSET");
       setSummary("TAHAJUDTIME2");
       setSummary("TAHAJUDTIME3");
       
       ListPreference lstTmp = (ListPreference)findPreference("CALCMETHOD");
       if (lstTmp != null) {
           if (lstTmp.getValue() == null) {
               // to ensure we don't get a null value
               // set first value by default
        	   lstTmp.setValueIndex(0);
           }
           // Set summary to be the user-description for the selected value
           lstTmp.setSummary(lstTmp.getEntry().toString());
           // The change listener runs before the new value is stored, so it sets the value itself
           // to make getEntry return the new label. Returning true then lets the change persist.
           lstTmp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
               public boolean onPreferenceChange(Preference preference, Object newValue) {
                   lstTmp.setValue(newValue.toString());
                   preference.setSummary(lstTmp.getEntry());
                   return true;
               }
           });
       }
       ListPreference lstJuristic = (ListPreference)findPreference("Juristic");
       if (lstJuristic != null) {
           if (lstJuristic.getValue() == null) {
               // to ensure we don't get a null value
               // set first value by default
        	   lstJuristic.setValueIndex(0);
           }
 
	        // Here a stored value that matches no entry makes getEntry null; the
	        // NullPointerException is swallowed and the summary from the XML stays.
	        try {
	            // Set summary to be the user-description for the selected value
	    	   lstJuristic.setSummary(lstJuristic.getEntry().toString());
	        } catch (java.lang.NullPointerException ignored) {
	        }
	        lstJuristic.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
	               public boolean onPreferenceChange(Preference preference, Object newValue) {
	                   lstJuristic.setValue(newValue.toString());
	                   preference.setSummary(lstJuristic.getEntry());
	                   return true;
	               }
	           });
	       }
       ListPreference lstDaylight = (ListPreference)findPreference("daylight");
       if (lstDaylight != null) {
           if (lstDaylight.getValue() == null) {
               // to ensure we don't get a null value
               // set first value by default
        	   lstDaylight.setValueIndex(0);
           }

    	   try {
	            // Set summary to be the user-description for the selected value
	    	   lstDaylight.setSummary(lstDaylight.getEntry().toString());
	        } catch (java.lang.NullPointerException ignored) {
	        	
	        }
	       lstDaylight.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
	               public boolean onPreferenceChange(Preference preference, Object newValue) {
	                   lstDaylight.setValue(newValue.toString());
	                   preference.setSummary(lstDaylight.getEntry());
	                   return true;
	               }
	           });
	       }
     
    }

    
    /**
     * Shows the stored string for key as the preference summary and keeps it in step with edits.
     * The key must hold a String in the default shared preferences, because getString throws
     * ClassCastException for other types.
     */
    public void setSummary(String key) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

        Preference localPref = findPreference(key);
        if (localPref != null) {
        	localPref.setSummary(pref.getString(key, ""));
        	localPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                	preference.setSummary(newValue.toString());
                	return true;
                }
            });
        }
    }
    /**
     * Stores booleans as "1" or "0" under the "ringer" group. Only "1" reads as true, so any other
     * stored text, such as "yes", reads as false.
     */
    boolean getBoolean(String key,boolean def)
    {
    	String sdef;
    	if (def==false) sdef="0"; else sdef="1";
    	if (mOpenHelper.get_meta_data("ringer", key, sdef).equals("1") )
    			return true;
    	else
    		return false;
    }
    /**
     * Writes "1" for true and "0" for false, the two strings getBoolean understands.
     */
    void putBoolean(String key,boolean val)
    {
    	if (val) mOpenHelper.save_meta_data("ringer", key, "1");
    	else mOpenHelper.save_meta_data("ringer", key, "0");
    	
    }
    private void showMsg(String str) {
		Toast toast = Toast.makeText(this, str, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
		toast.show();
	}
    
    @Override
    //Override the onKeyDown event
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
        // A repeat count of 0 reacts only to the first Back press, not auto-repeats. The Imsak
        // state is saved before finishing, and returning true skips the default Back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
            // save preferences before leaving
            putBoolean("ImsakEnabled",((CheckBoxPreference)findPreference("ImsakEnabled")).isChecked());
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

            setResult(RESULT_OK, getIntent()); 
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
