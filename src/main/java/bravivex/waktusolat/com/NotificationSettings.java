/*
 * Configures azan notifications. It hides the system bars and keeps the master switch "AZANNOTIFY"
 * in the app database through mOpenHelper rather than in shared preferences. It links each
 * prayer's "<type>Advance" entry to AdvanceNotificationSetting with an offset and a repeat count.
 * When the "ImsakEnabled" preference is false, the Imsak category is removed, the PreImsak entry
 * is not wired, and the PreSubuh duration slider is capped at 30. Pressing back returns RESULT_OK
 * with the launching intent.
 */
package bravivex.waktusolat.com;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.robobunny.SeekBarPreference;
import com.bravivex.lib.DatabaseHandler;

public class NotificationSettings extends PreferenceActivity {
	/**
	 * Assigned in onCreate before the first getBoolean call; getBoolean and putBoolean both depend
	 * on it.
	 */
	DatabaseHandler mOpenHelper;
	private boolean ImsakEnabled = true;
	
	@Override 
	protected void onCreate(Bundle savedInstanceState)  { 
		super.onCreate(savedInstanceState); 
		addPreferencesFromResource(R.xml.notificationpreference);		

		Window w = getWindow();

		final WindowInsetsControllerCompat windowInsetsController =
				WindowCompat.getInsetsController(w, w.getDecorView());
		windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());
		
		mOpenHelper = SolatApplication.getHelper(getApplicationContext());
		CheckBoxPreference AZANNotification = (CheckBoxPreference) findPreference("AZANNOTIFY");
		// The checkbox starts from the stored database value, with true passed as the default.
		AZANNotification.setChecked(getBoolean("AZANNOTIFY",true));
		if(AZANNotification!=null) {
			AZANNotification.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override 
				public boolean onPreferenceClick(Preference preference) {
					CheckBoxPreference cb = (CheckBoxPreference) preference;	
					// Copies the checkbox state after the click into the database as "1" or "0".
					putBoolean("AZANNOTIFY",cb.isChecked());
					return true;
				}
			});	
			
		}
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		// A missing preference counts as enabled.
		ImsakEnabled = settings.getBoolean("ImsakEnabled", true);
		if(ImsakEnabled) {
			setNotificationFile("PreImsak",50,false);
		}
		// Each type gets its own offset, a distinct multiple of 50, which is sent to the advanced
		// screen as the "OFFSET" extra.
		setNotificationFile("Subuh",100,true);
		setNotificationFile("PreSubuh",150,false);
		setNotificationFile("PreJumaat",850,false);
		setNotificationFile("Zohor",200,true);
		setNotificationFile("PreZohor",250,false);
		setNotificationFile("Asar",300,true);
		setNotificationFile("PreAsar",350,false);
		setNotificationFile("Maghrib",400,true);
		setNotificationFile("PreMaghrib",450,false);
		setNotificationFile("Isyak",500,true);
		setNotificationFile("PreIsyak",550,false);
		setNotificationFile("Tahajjud",600,false);
		setNotificationFile("Sahur",650,false);
		setNotificationFile("Dhuha",700,false);
		setNotificationFile("Syuruk",750,false);
		
		final Preference eidTakbeer = findPreference("EidTakbeerSetting");
		if(eidTakbeer!=null) {
			eidTakbeer.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference arg0) {
					Intent mainIntent = new Intent(NotificationSettings.this,TakbeerSetting.class);
					NotificationSettings.this.startActivity(mainIntent);
					return true;
				}
			});
		}
		
		if(!ImsakEnabled) {
			PreferenceCategory imsakpref = (PreferenceCategory) findPreference("ImsakPreference");
			getPreferenceScreen().removePreference(imsakpref);
			SeekBarPreference mPreSubuhDurationPref = (SeekBarPreference) findPreference("PreSubuhDuration");
			if(mPreSubuhDurationPref!=null) {
				// The stored value is a string with default "9", so a non-numeric value makes
				// Integer.valueOf throw NumberFormatException.
				mPreSubuhDurationPref.setMax(30);	
				mPreSubuhDurationPref.setValue(Integer.valueOf(settings.getString("PreSubuhDuration","9")));
			}
		}

		
	} 
	
	/**
	 * Passes the default encoded as "1" or "0", with group "ringer" and the key, and returns true
	 * only when the returned string equals "1".
	 */
	boolean getBoolean(String key, boolean def) {
		String value;
		if(!def) value = "0"; else value = "1";
		if(mOpenHelper.get_meta_data("ringer",key, value).equals("1")) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Stores the flag under group "ringer" as "1" or "0", the same encoding that getBoolean reads.
	 */
	void putBoolean(String key, boolean bvalue) {
		
		if(bvalue) {
			mOpenHelper.save_meta_data("ringer",key,"1");				
		} else {
			mOpenHelper.save_meta_data("ringer",key,"0");
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	public void setNotificationFile(String SolatType,final int offset,boolean no_offset) {
		PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		// For example, "Subuh" looks up "SubuhAdvance"; if that entry is absent, no listener is
		// set.
		Preference bb = findPreference(SolatType+"Advance");
		
		if(bb!=null) {
			// Final copy so the anonymous listener can capture it.
			final String SolatType0 = SolatType;
			bb.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference myPref) {
					Intent mainIntent= new Intent(NotificationSettings.this, AdvanceNotificationSetting.class);
					mainIntent.putExtra("OFFSET", offset);
					mainIntent.putExtra("SOLATTYPE", SolatType0);
					// REPEAT defaults to 5 and is overwritten below: 1 for the five main prayers,
					// 2 for PreImsak, and 3 for Tahajjud, Sahur, Syuruk and Dhuha. Other types,
					// such as PreZohor or PreJumaat, keep 5. The checks are independent, but a
					// name matches at most one of them, so their order does not matter.
					mainIntent.putExtra("REPEAT",5);
					if(SolatType0.equals("Subuh")) {
						mainIntent.putExtra("REPEAT",1);
					}
					if(SolatType0.equals("Zohor")) {
						mainIntent.putExtra("REPEAT",1);
					}
					if(SolatType0.equals("Asar")) {
						mainIntent.putExtra("REPEAT",1);
					}
					if(SolatType0.equals("Maghrib")) {
						mainIntent.putExtra("REPEAT",1);
					}
					if(SolatType0.equals("Isyak")) {
						mainIntent.putExtra("REPEAT",1);
					}
					if(SolatType0.equals("PreImsak")) {
						mainIntent.putExtra("REPEAT",2);
					}
					if(SolatType0.equals("Tahajjud")) {
						mainIntent.putExtra("REPEAT",3);
					}
					if(SolatType0.equals("Sahur")) {
						mainIntent.putExtra("REPEAT",3);
					}
					if(SolatType0.equals("Syuruk")) {
						mainIntent.putExtra("REPEAT",3);
					}
					if(SolatType0.equals("Dhuha")) {
						mainIntent.putExtra("REPEAT",3);
					}
					
					NotificationSettings.this.startActivity(mainIntent);				
					
					return true;
				}
			});
		}
		
	}

	private void showMsg(String s) {
		final Toast toast = Toast.makeText(this, s,Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, toast.getXOffset()/2, toast.getYOffset()/2);
		toast.show();		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		// Only the first back press, with repeat count 0, finishes here with RESULT_OK; repeats
		// from a held key and all other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			setResult(RESULT_OK, getIntent());
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	
}
