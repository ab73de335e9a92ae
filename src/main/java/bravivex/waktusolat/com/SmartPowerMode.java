/*
 * Shows the preference screen defined in the smartpowermode XML resource. The framework stores its
 * values in the default shared preferences.
 */
package bravivex.waktusolat.com;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class SmartPowerMode extends PreferenceActivity {

	Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.smartpowermode);

		mContext = getApplicationContext();
		PreferenceManager.getDefaultSharedPreferences(mContext);

	}
}
