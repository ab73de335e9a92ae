/*
 * Settings screen built from the ringmode preference XML. Clicking the
 * "AutoSilentRingModeDuration" entry opens AutoSilentDuration. Pressing back returns RESULT_OK
 * with the launching intent instead of the default cancelled result.
 */
package bravivex.waktusolat.com;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

public class RingeModeSilent extends PreferenceActivity {

    Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.ringmode);
		mContext = getApplicationContext();
		PreferenceManager.getDefaultSharedPreferences(mContext);
        Preference btn = findPreference("AutoSilentRingModeDuration");
        // The listener is attached only if the XML defines this key; otherwise the screen still
        // loads.
        if (btn != null) {
       btn.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent(RingeModeSilent.this,  AutoSilentDuration.class);
				startActivity(intent);
				return true;
			}
		}); 
        }
	}
	
	/**
	 * Copies the stored string for the key into that preference's summary. An unset key shows an
	 * empty summary, and a key missing from the screen is ignored.
	 */
	public void setSummary(String key) {
		final SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		Preference pref = findPreference(key);
		if (pref != null) {
			pref.setSummary(sp.getString(key, ""));
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // Only the first press counts (repeat count 0); auto-repeats from a held key go to the
	        // default handling.
	        if (keyCode == KeyEvent.KEYCODE_BACK
	                && event.getRepeatCount() == 0) {
	        	
	        	// Hands back the launching intent unchanged as result data.
	        	setResult(RESULT_OK,getIntent());
	        	this.finish();
	            return true;
	        }
	        return super.onKeyDown(keyCode, event);
	}
}
