/*
 * Shows the display settings and keeps the THEME2 list's summary set to its current entry name;
 * back returns RESULT_OK with the launching intent and closes the screen.
 */
package bravivex.waktusolat.com;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

public class DisplaySetting extends PreferenceActivity {
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        addPreferencesFromResource(R.xml.displaysetting);
        
        Context mContext = getApplicationContext();
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        final ListPreference listPreference = (ListPreference) findPreference("THEME2");

        if ( listPreference!=null ) {
            // A theme list with no stored value is set to its first entry, so getEntry below has
            // an entry to show on first launch.
            if ( listPreference.getValue() == null ) {
                listPreference.setValueIndex(0);
            }
            listPreference.setSummary(listPreference.getEntry().toString());
            // The listener runs before the new value is applied, so it sets the value itself to
            // make getEntry return the new name; returning true lets the change persist.
            listPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    listPreference.setValue(newValue.toString());
                    preference.setSummary(listPreference.getEntry());
                    return true;
                }
            });
        }
    }

    @Override
    public boolean onKeyDown( int Key, KeyEvent event) {        
        
        // Only the first back press is handled here; repeats from a held key go to the default
        // handling.
        if ( Key==KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 ) {
            SharedPreferences preferences = PreferenceManager
                    .getDefaultSharedPreferences(DisplaySetting.this);
            
            setResult(RESULT_OK,this.getIntent());
            finish();
            
            return true;
             
        }
        
        return super.onKeyDown(Key, event);
    }
}
