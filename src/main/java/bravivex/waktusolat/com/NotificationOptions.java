/*
 * Shows a preference screen that opens two other settings activities, lets the user pick a
 * notification sound with the system ringtone picker, and clears stored sound choices. The chosen
 * sound is kept in the default shared preferences under "ring_path". An empty string means the
 * device's default notification sound, "silent" means no sound, and any other value is a URI
 * string. The click handler launches the picker with request code 1, and onActivityResult writes
 * the answer back to the same key in the same encoding, so the two must stay in step.
 */
package bravivex.waktusolat.com;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.widget.Toast;

public class NotificationOptions extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.notification_options);
		// Declared final because the ringtone listener captures it; the listener reads it at click
		// time, so it sees values committed after onCreate.
		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		final Preference smart_power = findPreference("PowerSaving");
		// Each listener is attached only when its key exists in the loaded XML, so a missing entry
		// is skipped instead of throwing a NullPointerException.
		if(smart_power!=null) {
			smart_power.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference arg0) {
					Intent mainIntent = new Intent(NotificationOptions.this,SmartPowerMode.class);
					NotificationOptions.this.startActivity(mainIntent);
					return true;
				}
			});
		}
		
		final Preference more_setting2 = findPreference("MoreSetting");
		if(more_setting2!=null) {
			more_setting2.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference arg0) {
					Intent mainIntent = new Intent(NotificationOptions.this,NotificationSettings.class);
					NotificationOptions.this.startActivity(mainIntent);
					return true;
				}
			});
		}
		
		Preference RingTone = findPreference("RingTone");
		if(RingTone!=null) {
			RingTone.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					String uristring = settings.getString("ring_path","");
					Uri defaultRintoneURI;
					// Turns the stored string into the picker's preselection: empty gives the
					// device default notification URI, "silent" gives null, and anything else is
					// parsed as a URI.
					if(uristring.length()==0) {
						defaultRintoneURI = RingtoneManager.getActualDefaultRingtoneUri(NotificationOptions.this.getApplicationContext(),RingtoneManager.TYPE_NOTIFICATION);
					} else {
						if(uristring.equals("silent")) {
							defaultRintoneURI = null;
						} else {
							defaultRintoneURI = Uri.parse(uristring);							
						}
					}
					final Intent i = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
					i.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
					i.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, defaultRintoneURI);
					// Request code 1 is the only code onActivityResult acts on.
					startActivityForResult(i, 1);
					return true;
				}
			});		
		}
		
		Preference ResetRingTone = findPreference("ResetRingTone");
		if(ResetRingTone!=null) {
			ResetRingTone.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					SharedPreferences settings0 = PreferenceManager.getDefaultSharedPreferences(NotificationOptions.this.getApplicationContext());
					Editor editor = settings0.edit();
					// Writes empty strings to "ring_path" and fifteen per-prayer sound keys; empty
					// is the value the ringtone handler reads as the device default. commit()
					// saves synchronously before the toast shows.
					editor.putString("ring_path",""); 
					editor.putString("SubuhRingTone", "");
					editor.putString("SyurukRingTone", "");
					editor.putString("DhuhaRingTone", ""); 
					editor.putString("ZohorRingTone", "");
					editor.putString("AsarRingTone", "");
					editor.putString("MaghribRingTone", "");
					editor.putString("IsyakRingTone", "");
					editor.putString("TahajjudRingTone", "");
					editor.putString("SahurRingTone", "");
					editor.putString("PreImsakRingTone", "");
					editor.putString("PreSubuhRingTone", ""); 
					editor.putString("PreZohorRingTone", "");
					editor.putString("PreAsarRingTone", "");
					editor.putString("PreMaghribRingTone", "");
					editor.putString("PreIsyakRingTone", "");  
					editor.commit();
					showMsg("Reset ok!");
					return true;
				}
			});
		}
			
	}
	
	public void setSummary(String key) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Preference pref = findPreference(key);
        // A stored "5" shows as "5 minute(s)"; a missing key shows only " minute(s)".
        if(pref!=null) pref.setSummary(settings.getString(key, "")+" minute(s)"); 
	}
	
	private void showMsg(String s) {
		final Toast toast = Toast.makeText(this, s,Toast.LENGTH_LONG);
		// Centres the toast and halves its default offsets.
		toast.setGravity(Gravity.CENTER, toast.getXOffset()/2, toast.getYOffset()/2);
		toast.show();		
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// A cancelled picker or any other request code leaves "ring_path" untouched.
		if (resultCode == RESULT_OK && requestCode == 1) {
			
			if(resultCode == RESULT_OK) {
				try {
					Uri uri = intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
					SharedPreferences settings0 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					SharedPreferences.Editor editor = settings0.edit();
					// A null picked URI is the picker's silent choice; storing "silent" lets the
					// next click reopen the picker with nothing selected.
					if(uri==null) {
						editor.putString("ring_path", "silent");
					} else {
						editor.putString("ring_path", uri.toString());					
					}
					editor.commit();
				} catch (Exception e) {
	        		showMsg("get resultCode error!");
				}							
			}
			
		}

	}
		
}
