/*
 * Shows the preference screen loaded from the silentduration XML resource and, once at creation,
 * sets the summary of each of twelve per-prayer silent settings to its stored value followed by "
 * minute(s)".
 */
package bravivex.waktusolat.com;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class AutoSilentDuration extends PreferenceActivity {
	Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.silentduration);
		PreferenceManager.getDefaultSharedPreferences(mContext = getApplicationContext());
		
		// Each key must match a preference key in the XML; a key missing from the screen is
		// skipped by the null check in setSummary.
		setSummary("prefAutoRingerSilentMinuteSubuh");
		setSummary("prefAutoRingerSilentMinuteZohor");
		setSummary("prefAutoRingerSilentMinuteAsar");
		setSummary("prefAutoRingerSilentMinuteMaghrib");
		setSummary("prefAutoRingerSilentMinuteIsyak");
		setSummary("prefAutoRingerSilentMinuteJumaat");
		
		setSummary("prefAutoSilentStartSubuh");
		setSummary("prefAutoSilentStartZohor");
		setSummary("prefAutoSilentStartAsar");
		setSummary("prefAutoSilentStartMaghrib");
		setSummary("prefAutoSilentStartIsyak");
		setSummary("prefAutoSilentStartJumaat");
		
	}
	/**
	 * Reads the stored string for the key, so a stored "10" shows as "10 minute(s)" and an unset
	 * key shows " minute(s)". getString throws ClassCastException if the key holds a non-string
	 * value.
	 */
	public void setSummary(String key) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		Preference ListPref = findPreference(key);		
		if (ListPref != null){
			ListPref.setSummary(preferences.getString(key, "")+" minute(s)");
		}
	}
	
}
