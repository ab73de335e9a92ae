/*
 * Edits per-prayer minute offsets on a preference screen. On open, each offset's summary shows its
 * stored value followed by "minute(s)". The ResetOffset entry sets the offset seek bar preferences
 * back to 0. Each key must match the solatoffset XML, and a key findPreference cannot find is
 * skipped.
 */
package bravivex.waktusolat.com;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.robobunny.SeekBarPreference;

public class SolatTimeOffset extends PreferenceActivity {

	Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.solatoffset);

		mContext = getApplicationContext();
		PreferenceManager.getDefaultSharedPreferences(mContext);

		// Summaries are filled from the stored values here, at creation only.
		setSummary("SubuhOffsetMinute");
		setSummary("SyurukOffsetMinute");
		setSummary("DhuhaOffsetMinute");
		setSummary("ZohorOffsetMinute");
		setSummary("JummahOffsetMinute");
		setSummary("AsarOffsetMinute");
		setSummary("MaghribOffsetMinute");
		setSummary("IsyakOffsetMinute");


		Preference resetOffsetPref = findPreference("ResetOffset");
		if (resetOffsetPref != null) {
			// set onclick listener to the preference
			resetOffsetPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					// Each key must map to a SeekBarPreference, or the cast throws. Returning true
					// marks the click as handled.
					SeekBarPreference sb = (SeekBarPreference) findPreference("SubuhOffsetMinute");
					if (sb != null) {
						sb.setValue(0);
					}

					sb = (SeekBarPreference) findPreference("SyurukOffsetMinute");
					if (sb != null) {
						sb.setValue(0);
					}

					sb = (SeekBarPreference) findPreference("SubuhOffsetMinute");
					if (sb != null) {
						sb.setValue(0);
					}

					sb = (SeekBarPreference) findPreference("DhuhaOffsetMinute");
					if (sb != null) {
						sb.setValue(0);
					}

					sb = (SeekBarPreference) findPreference("ZohorOffsetMinute");
					if (sb != null) {
						sb.setValue(0);
					}

					sb = (SeekBarPreference) findPreference("JummahOffsetMinute");
					if (sb != null) {
						sb.setValue(0);
					}

					sb = (SeekBarPreference) findPreference("AsarOffsetMinute");
					if (sb != null) {
						sb.setValue(0);
					}

					sb = (SeekBarPreference) findPreference("MaghribOffsetMinute");
					if (sb != null) {
						sb.setValue(0);
					}

					sb = (SeekBarPreference) findPreference("IsyakOffsetMinute");
					if (sb != null) {
						sb.setValue(0);
					}

					return true;
				}
			});
		}
	}


	// init summary
	public void setSummary(String key) {
		// getString expects the value to be stored as a String. A stored "5" gives "5 minute(s)",
		// and a missing value gives " minute(s)".
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		Preference preference = findPreference(key);
		if (preference != null) {
			String value = sharedPrefs.getString(key, "");
			preference.setSummary(value+" minute(s)");
		}
	}
}
