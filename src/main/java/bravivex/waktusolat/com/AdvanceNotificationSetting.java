/*
 * Provides per-prayer advanced notification settings. The caller passes a prayer type, a repeat
 * count and a request-code offset, and each setting edited here is stored in the default shared
 * preferences under a key built from that type. Preference clicks launch the ringtone or gallery
 * pickers, start a test playback service, open per-day settings, or fetch a remote list of adzan
 * files. Picker answers come back through onActivityResult, whose request codes are all offsets
 * from the one value passed in. A chosen list entry is downloaded by a WorkManager job, whose
 * progress returns as broadcasts to the receiver, which is registered only between onResume and
 * onPause.
 */
package bravivex.waktusolat.com;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.androidquery.AQuery;
import com.bravivex.lib.JSONfunctions;
import com.bravivex.lib.BravivexApplication;
import com.ixremex.lib.PlayQuran;
import com.ixremex.lib.SolatareacodeWorker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also listens to the default shared preferences, so the three shared checkbox keys of the screen
 * can be copied into per-type keys.
 */
public class AdvanceNotificationSetting extends PreferenceActivity implements OnSharedPreferenceChangeListener {
	
	/**
	 * Name of the adzan file chosen in the download dialog. The receiver rebuilds the finished
	 * file's path from it, so it must stay set until the completion broadcast arrives.
	 */
	public String CurFile="";
	/**
	 * Prayer type captured when the download list was opened. It prefixes the AZANFILE key saved
	 * from the dialog and is sent to the server and the worker as the key.
	 */
	public String CurKey="";
	public String packageName="";
	
	private String tag="advanceSetting";
	
    private ProgressDialog mProgressDialog = null;
    /**
     * Created only when a download is started from the dialog. Until then the receiver skips every
     * notification update because this is null.
     */
    private NotificationCompat.Builder mBuilder = null;
    private static final int REQUEST_CODE_EXTERNAL_STORAGE = 3;

    private  NotificationManager mNotifyManager;
	
	/**
	 * Prayer type from the SOLATTYPE extra. It prefixes or suffixes nearly every key written here,
	 * e.g. "Subuh" gives "SubuhAZANFILE", "SubuhRepeat" and "bMuteSubuh".
	 */
	String SolatType="PreImsak";
	/**
	 * Taken from the REPEAT extra; it only serves as the fallback for RepeatStr, the stored repeat
	 * string that seeds the Repeat list.
	 */
	private int Repeat=5;
	private String RepeatStr="5";
	String user_id="";
    Context mContext;

	/**
	 * Handles download broadcasts with the action "service receiver". Result 300 means finished
	 * and 200 carries a PROGRESS percentage. Any other value, including a missing result, which
	 * reads as 0, is shown as a failure.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, Intent intent) {
			final Bundle bundle = intent.getExtras();
			if (bundle != null) {

				int  result = bundle.getInt("result");
				int PROGRESS = bundle.getInt("PROGRESS");
				bundle.getString("KEY");
		        // On completion, setProgress(0,0,false) removes the bar. Notification id 0 is
		        // reused, so the progress notification is replaced rather than duplicated.
		        if (result == 300) {
                    if (mBuilder != null) {
                        mBuilder.setContentText("Download complete")
                                // Removes the progress bar
                                .setProgress(0,0,false);
                        mNotifyManager.notify(0, mBuilder.build());
                    }

		        	// The path is rebuilt from CurFile, so this assumes the worker saved the file
		        	// under the adzans folder with that same name. Only the summary changes here;
		        	// the stored AZANFILE value is not written in this branch.
		        	File file=new File(BravivexApplication.get_external_path().getAbsolutePath()+"/adzans/" + CurFile);
		        	if (file.exists()) {
		        		Toast.makeText(AdvanceNotificationSetting.this,
		        				"Download complete. Download URI: " + file.getAbsolutePath(),
		        				Toast.LENGTH_LONG).show();
		        		Preference prefAzanFile = findPreference("AZANFILE");
		                if (prefAzanFile != null) {
                            String value = file.getAbsolutePath();
		    			    if (value.length()==0) value="Default (Customize)";
		    			    prefAzanFile.setSummary(value);
		                }		        			        		
		        	}
		        	
		        } else	if (result ==200) {
                    if (mBuilder != null) {
                        // Progress uses a 0 to 100 scale, e.g. PROGRESS 40 draws the bar 40% full.
                        mBuilder.setProgress(100, PROGRESS, false);
                        mNotifyManager.notify(0, mBuilder.build());
                    }
		        } else { 
		        	Toast.makeText(AdvanceNotificationSetting.this, "Download failed", Toast.LENGTH_LONG).show();		        	
		        } 
		        
			}
		}
	};
	/**
	 * One entry per weekday, each opening the per-day settings screen for this type.
	 */
	private Preference MondayAdvanced,TuesdayAdvanced,WednesdayAdvanced,ThursdayAdvanced,FridayAdvanced,SaturdayAdvanced,SundayAdvanced;

	/**
	 * Server base URL; script paths are joined to it directly, with no separator added.
	 */
	String download_svr;
	/**
	 * Base for all request codes, replaced by the OFFSET extra. With the default 50, the codes
	 * handled are 40, 50, 60 and 95.
	 */
	private int ret=50;

	/**
	 * From API 30 on it reports true without asking the system. Below that, it returns whether
	 * WRITE_EXTERNAL_STORAGE is currently granted.
	 */
	private boolean checkPermission2() {

		if (Build.VERSION.SDK_INT >= 30)
			return true;
		else {
			int result = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (result == PackageManager.PERMISSION_GRANTED){
				return true;
			} else {
				return false;
			}
		}
	}



	/**
	 * Reads the extras, then wires each preference of the advancesetting screen. When extras are
	 * present, they must include SOLATTYPE, since the type is compared with equals right away.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Load the preferences from an XML resource
	    addPreferencesFromResource(R.xml.advancesetting);
	    
	    Bundle extras = getIntent().getExtras();
	    // Without extras the field defaults stay: type PreImsak, offset 50 and Repeat 5, and the
	    // title is left as declared.
	    if (extras != null) {
	        user_id=BravivexApplication.getHelper(this).get_meta_data("profile","user_id","");
			ret = extras.getInt("OFFSET");
			 SolatType = extras.getString("SOLATTYPE");
			 Repeat = extras.getInt("REPEAT");
			    
			 // Titles are chosen by exact string match, so an unknown type keeps the default
			 // title.
			 if (SolatType.equals("Tahajjud")) setTitle("Tahajjud Notification Advanced Options");
			 if (SolatType.equals("Sahur")) setTitle("Sahur Notification Advanced Options");
			 if (SolatType.equals("Syuruk")) setTitle("Sunrise Notification Advanced Options");
			 if (SolatType.equals("Dhuha")) setTitle("Dhuha Notification Advanced Options");
			 if (SolatType.equals("Subuh")) setTitle("Fajr Notification Advanced Options");
			 if (SolatType.equals("Zohor")) setTitle("Zuhr Notification Advanced Options");
			 if (SolatType.equals("Asar")) setTitle("Asr Notification Advanced Options");
			 if (SolatType.equals("Maghrib")) setTitle("Maghrib Notification Advanced Options");
			 if (SolatType.equals("Isyak")) setTitle("Isya Notification Advanced Options");
			 if (SolatType.equals("PreImsak")) setTitle("Imsak Early Notification Advanced Options");

			 if (SolatType.equals("PreSubuh")) setTitle("Fajr Early Notification Advanced Options");
			    if (SolatType.equals("PreJumaat")) setTitle("Jumuah Early Notification Advanced Options");
			    if (SolatType.equals("PreZohor")) setTitle("Zuhr Early Notification Advanced Options");
			    if (SolatType.equals("PreAsar")) setTitle("Asar Early Notification Advanced Options");
			    if (SolatType.equals("PreMaghrib")) setTitle("Maghrib Early Notification Advanced Options");
			    if (SolatType.equals("PreIsyak")) setTitle("Isyak Early Notification Advanced Options");
			    if (SolatType.equals("PreImsak")) setTitle("Imsak Early Notification Advanced Options");
			    
	    }

        Window w = getWindow();
        WindowCompat.getInsetsController(w, w.getDecorView())
                .hide(WindowInsetsCompat.Type.systemBars());
	    // mContext is assigned here. The path lookup, WorkManager and the notification builder all
	    // use it later, so none of them may run before onCreate.
	    final SharedPreferences settings =PreferenceManager.getDefaultSharedPreferences(mContext=getApplicationContext());
	    
	    // Registered before the checkboxes are seeded below. Seeding a checkbox whose stored value
	    // changes therefore also runs onSharedPreferenceChanged, which writes the same value back.
	    settings.registerOnSharedPreferenceChangeListener(this);
	    
	    // e.g. REPEAT 3 with no stored "SubuhRepeat" gives "3", while a stored "1" wins over the
	    // extra.
	    RepeatStr=settings.getString(SolatType+"Repeat",String.valueOf(Repeat));

	    packageName=getPackageName();
	    download_svr = SolatApplication.getHelper(getApplicationContext())
				.get_download_svr();

	    Preference ringTone = findPreference("RingTone");
	    if (null != ringTone) {
	    	ringTone.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                	// The picker's starting selection is resolved in order: this type's RingTone,
                	// else the global ring_path, else the system default notification sound. The
                	// value "silent" leaves uri null, so the picker opens with no sound selected.
                	Uri uri=null;
 				   	String value=settings.getString(SolatType+"RingTone", "");
 				   	if (value.length()==0) {
                        String value1 = settings.getString("ring_path", "");
                        if (value1.length() != 0) {
                            if (!value1.equals("silent"))
                                uri = Uri.parse(value1);
                        } else
                            uri = RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION);
                    }else {
                        if (!value.equals("silent"))
 				    		uri=Uri.parse(value);	
                    }
                	
                	
                    Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION );
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, uri);
                    // ret+45 routes the answer to the ringtone branch of onActivityResult, e.g. 95
                    // with the default offset.
                    startActivityForResult(intent, ret +45);
                    
                    return true;
                }});
	    					    					    	
		    // Nested inside the RingTone null check, so the Download click is only wired when the
		    // RingTone preference exists.
		    Preference pref = findPreference("Download");
		    if (null != pref) {
		    
		    	pref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
	                public boolean onPreferenceClick(Preference preference) {
		    
			    		// A new task runs for each click. Its constructor builds the dialog and
			    		// records CurKey, and the list is fetched on the thread pool. The dialog
			    		// appears only if the fetch returns a list.
			    		AsyncDemo demo = new AsyncDemo(SolatType);
			    		demo.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AdvanceNotificationSetting.this);

	                    return true;
	                }});
		    };

	    // The XML checkbox uses one shared key. Its shown state is loaded from the per-type key
	    // "bMute"+SolatType and defaults to unchecked.
	    Preference bMute = findPreference("bMute");
	     if (bMute instanceof CheckBoxPreference) {
	         CheckBoxPreference checkbox = (CheckBoxPreference) bMute;
	         boolean muteType = settings.getBoolean("bMute"+SolatType, false);
	         checkbox.setChecked(muteType);
		     
	     };

	    // Same per-type loading as bMute, for the sound and image auto-download switches.
	    Preference prefAutoSoundDownload = findPreference("prefAutoSoundDownload");
	     if (prefAutoSoundDownload instanceof CheckBoxPreference) {
	         CheckBoxPreference checkbox = (CheckBoxPreference) prefAutoSoundDownload;
	         boolean muteType = settings.getBoolean("prefAutoSoundDownload"+SolatType, false);
	         checkbox.setChecked(muteType);

	     };
	    Preference prefAutoImageDownload = findPreference("prefAutoImageDownload");
	     if (prefAutoImageDownload instanceof CheckBoxPreference) {
	         CheckBoxPreference checkbox = (CheckBoxPreference) prefAutoImageDownload;
	         boolean muteType = settings.getBoolean("prefAutoImageDownload"+SolatType, false);
	         checkbox.setChecked(muteType);

	     };
	  
	    // Storing an empty per-type AZANFILE restores the default sound. The test button then
	    // finds no file and requests TYPE 0.
	    Preference defaultAdzan = findPreference("DefaultAzan");
	    if (null != defaultAdzan) {
	    	defaultAdzan.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
 				   	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                	SharedPreferences.Editor editor = pref.edit();
                	editor.putString(SolatType+"AZANFILE", "");
                	editor.commit();
                	
                	findPreference("AZANFILE").setSummary("Default (Customize)");	
                   
                    return true;
                }});	    	
	    };
	    Preference testAdzan = findPreference("TestAzan");
	    if (null != testAdzan) {
	    	testAdzan.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                // Builds the extras for a direct test playback through AzanPlayService from the
                // stored settings for this type.
                public boolean onPreferenceClick(Preference preference) {
 				   	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
 				   	// The stored SolatType+"Repeat" wins. The fallback depends on the type: 1 for
 				   	// types not listed below, 5 for the early notifications, 2 for PreImsak and 3
 				   	// for Tahajjud, Sahur, Dhuha and Syuruk.
 				   	int Repeat=1;
                	Repeat=Integer.valueOf(pref.getString(SolatType+"Repeat", "1"));
                	// DOA_AFTER_ADZAN stays true only for types not matched by the checks below.
                	boolean DoaAfterAdzan=true;
				   	String value=pref.getString(SolatType+"AZANFILE", "");
				   	if (SolatType.equals("PreSubuh")) { Repeat=Integer.valueOf(pref.getString(SolatType+"Repeat", "5")); DoaAfterAdzan=false;}
				   	if (SolatType.equals("PreJumaat")) { Repeat=Integer.valueOf(pref.getString(SolatType+"Repeat", "5"));DoaAfterAdzan=false;}                	
				   	if (SolatType.equals("PreZohor")) { Repeat=Integer.valueOf(pref.getString(SolatType+"Repeat", "5")); DoaAfterAdzan=false;}
				   	if (SolatType.equals("PreAsar")) {Repeat=Integer.valueOf(pref.getString(SolatType+"Repeat", "5")); DoaAfterAdzan=false;} 
				   	if (SolatType.equals("PreMaghrib")) { Repeat=Integer.valueOf(pref.getString(SolatType+"Repeat", "5"));DoaAfterAdzan=false;}
				   	if (SolatType.equals("PreIsyak")) { Repeat=Integer.valueOf(pref.getString(SolatType+"Repeat", "5")); DoaAfterAdzan=false;}                	
				   	if (SolatType.equals("PreImsak")) { Repeat=Integer.valueOf(pref.getString(SolatType+"Repeat", "2"));DoaAfterAdzan=false;}                	

				   	if (SolatType.equals("Tahajjud")) { Repeat=Integer.valueOf(pref.getString(SolatType+"Repeat", "3"));DoaAfterAdzan=false;}                	
				   	if (SolatType.equals("Sahur")) { Repeat=Integer.valueOf(pref.getString(SolatType+"Repeat", "3"));DoaAfterAdzan=false;}                	

				   	if (SolatType.equals("Dhuha")) { Repeat=Integer.valueOf(pref.getString(SolatType+"Repeat", "3"));DoaAfterAdzan=false;}                	
				   	if (SolatType.equals("Syuruk")) { Repeat=Integer.valueOf(pref.getString(SolatType+"Repeat", "3"));DoaAfterAdzan=false;}                	

				   	// An empty or stale path gives a File that does not exist, so the service gets
				   	// TYPE 0 and no FILE. TYPE 1 is sent only together with an existing file.
				   	File file=new File(value);
				   	Intent intent=new Intent(AdvanceNotificationSetting.this, AzanPlayService.class);
				   	if (!file.exists()) {
				   		Log.d(tag,value+ " not exists!");
						intent.putExtra("TYPE", 0);
				   	} else {
				   		Log.d(tag,value+ " exists!");
				   		intent.putExtra("TYPE", 1);
					   	intent.putExtra("FILE", value);		   		
				   	}

				   	intent.putExtra("TEST", true);
					intent.putExtra("EMULATED", true); 			
	
				   	intent.putExtra("DIRECT_PLAY", true);
				   	
				   	// PreJumaat plays with the PreZohor labels; every other type uses its own name
				   	// for all three label extras.
				   	if (SolatType.equals("PreJumaat")) {		   	
					   	intent.putExtra("WaktuSolat", "PreZohor");
					   	intent.putExtra("WaktuStr", "PreZohor");
					   	intent.putExtra("AzanStr", "PreZohor");
				   	} else {
				   	    intent.putExtra("WaktuSolat", SolatType);
				   	    intent.putExtra("WaktuStr",SolatType);
				   	    intent.putExtra("AzanStr", SolatType);
				   	}

					intent.putExtra("BEFORE_SOLAT", 0);				   	
				   	intent.putExtra("DOA_AFTER_ADZAN", DoaAfterAdzan);
				   	intent.putExtra("REPEAT", Repeat);
				   	
				   	if (SolatType.equals("Dhuha") || SolatType.equals("Syuruk")) {
	                	Repeat=Integer.valueOf(pref.getString(SolatType+"Repeat", "3"));
					    intent.putExtra("REPEAT", Repeat);
				    }
				   	
				   	// Tahajjud and Sahur additionally set BEFORE_SOLAT to 1 and pass the same
				   	// AZANFILE again as TYPE1 and FILE1. FILE1 is empty when the file is missing.
				   	if (SolatType.equals("Tahajjud") || SolatType.equals("Sahur")) {

	                	Repeat=Integer.valueOf(pref.getString(SolatType+"Repeat", "3"));
					   	intent.putExtra("BEFORE_SOLAT", 1);
	                	intent.putExtra("WaktuStr",SolatType);
	                	intent.putExtra("AzanStr",SolatType);
	                	intent.putExtra("REPEAT", Repeat);

	                	value=pref.getString(SolatType+"AZANFILE", "");
					   	file=new File(value);
					   	if (file.exists()) {
					   		intent.putExtra("TYPE1", 1);
						   	intent.putExtra("FILE1", value);		   		
					   	} else {
					   		intent.putExtra("TYPE1", 0);
						   	intent.putExtra("FILE1", "");		   									   	
					   	}

				   	}
					
                	// The pause request goes to PlayQuran before the playback service is started.
                	Intent playQuran=new Intent(AdvanceNotificationSetting.this, PlayQuran.class);
					playQuran.putExtra("pause", true);
					startService(playQuran);	

					startService(intent);          	
                   	
                    return true;
                }});	    	
	    };
	    
	  // The background image is stored under SolatType+"WideBACKGNDFILE". The summary shows the
	  // stored path, or the default label when the path is empty, and the gallery picker answers
	  // with request code ret+10.
	  Preference BackgndFile = findPreference("BACKGNDFILE");
	    if (null != BackgndFile) {
	    	String value=settings.getString(SolatType+"WideBACKGNDFILE", "");
		    if (value.length()==0) value="Default (Customize)";				    	
	    	BackgndFile.setSummary(value);			    					    	
	    	BackgndFile.setOnPreferenceClickListener(new OnPreferenceClickListener() {
	    		public boolean onPreferenceClick(Preference preference) {
	    			Intent pickPhoto = new Intent(Intent.ACTION_PICK,
	    					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

	    			startActivityForResult(pickPhoto, ret +10);
	            		
	            		return true;
	            	}});			    					    	
	    };
	    
	  // Clearing the per-type background path and resetting the summary restores the default
	  // background.
	  Preference DefaultBACKGNDFILE = findPreference("DefaultBACKGNDFILE");
	    if (null != DefaultBACKGNDFILE) {
	    	DefaultBACKGNDFILE.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
 				   	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                	SharedPreferences.Editor editor = pref.edit();
                	editor.putString(SolatType+"WideBACKGNDFILE", "");
                	editor.commit();
                	
                	findPreference("BACKGNDFILE").setSummary("Default (Customize)");	
                   
                    return true;
                }});	    	
	    };
	    
	    
	  // Each day entry opens DailyAdvancedSetting with this type and the day name. The
	  // findPreference results are used without a check, so all seven day keys must be declared in
	  // advancesetting.
	  MondayAdvanced = findPreference("MondayPref");
	  MondayAdvanced.setOnPreferenceClickListener(new OnPreferenceClickListener() {
          public boolean onPreferenceClick(Preference preference) {
          	Intent intful=new Intent(AdvanceNotificationSetting.this, DailyAdvancedSetting.class);
        	intful.putExtra("SOLATTYPE",SolatType);
        	intful.putExtra("DAYTYPE","Monday");
        	
        	startActivity(intful);
              return true;
          }
      });
	  // Jumaat and PreJumaat drop every weekday entry from the screen.
	  if (SolatType.equals("PreJumaat") || SolatType.equals("Jumaat")) getPreferenceScreen().removePreference(MondayAdvanced);
	  
	  TuesdayAdvanced = findPreference("TuesdayPref");
	  TuesdayAdvanced.setOnPreferenceClickListener(new OnPreferenceClickListener() {
          public boolean onPreferenceClick(Preference preference) {
          	Intent intful=new Intent(AdvanceNotificationSetting.this, DailyAdvancedSetting.class);
        	intful.putExtra("SOLATTYPE",SolatType);
        	intful.putExtra("DAYTYPE","Tuesday");
        	
        	startActivity(intful);
              return true;
          }
      });
	  if (SolatType.equals("PreJumaat") || SolatType.equals("Jumaat")) getPreferenceScreen().removePreference(TuesdayAdvanced);  
	  

	  WednesdayAdvanced = findPreference("WednesdayPref");
	  WednesdayAdvanced.setOnPreferenceClickListener(new OnPreferenceClickListener() {
          public boolean onPreferenceClick(Preference preference) {
          	Intent intful=new Intent(AdvanceNotificationSetting.this, DailyAdvancedSetting.class);
        	intful.putExtra("SOLATTYPE",SolatType);
        	intful.putExtra("DAYTYPE","Wednesday");
        	
        	startActivity(intful);
              return true;
          }
      });
	  if (SolatType.equals("PreJumaat") || SolatType.equals("Jumaat")) getPreferenceScreen().removePreference(WednesdayAdvanced);
	  
	  ThursdayAdvanced = findPreference("ThursdayPref");
	  ThursdayAdvanced.setOnPreferenceClickListener(new OnPreferenceClickListener() {
          public boolean onPreferenceClick(Preference preference) {
          	Intent intful=new Intent(AdvanceNotificationSetting.this, DailyAdvancedSetting.class);
        	intful.putExtra("SOLATTYPE",SolatType);
        	intful.putExtra("DAYTYPE","Thursday");
        	
        	startActivity(intful);
              return true;
          }
      });
	  if (SolatType.equals("PreJumaat") || SolatType.equals("Jumaat")) getPreferenceScreen().removePreference(ThursdayAdvanced);
	  
	  FridayAdvanced = findPreference("FridayPref");
	  FridayAdvanced.setOnPreferenceClickListener(new OnPreferenceClickListener() {
          public boolean onPreferenceClick(Preference preference) {
          	Intent intful=new Intent(AdvanceNotificationSetting.this, DailyAdvancedSetting.class);
        	intful.putExtra("SOLATTYPE",SolatType);
        	intful.putExtra("DAYTYPE","Friday");
        	
        	startActivity(intful);
              return true;
          }
      });
	  // Friday is also removed for Zohor and PreZohor, so those two types show six days.
	  if (SolatType.equals("Zohor")|| SolatType.equals("PreZohor") || SolatType.equals("PreJumaat") || SolatType.equals("Jumaat")) getPreferenceScreen().removePreference(FridayAdvanced);
	  
	  SaturdayAdvanced = findPreference("SaturdayPref");
	  SaturdayAdvanced.setOnPreferenceClickListener(new OnPreferenceClickListener() {
          public boolean onPreferenceClick(Preference preference) {
          	Intent intful=new Intent(AdvanceNotificationSetting.this, DailyAdvancedSetting.class);
        	intful.putExtra("SOLATTYPE",SolatType);
        	intful.putExtra("DAYTYPE","Saturday");
        	
        	startActivity(intful);
              return true;
          }
      });
	  
	  if (SolatType.equals("PreJumaat") || SolatType.equals("Jumaat")) getPreferenceScreen().removePreference(SaturdayAdvanced);
	  
	  SundayAdvanced = findPreference("SundayPref");
	  SundayAdvanced.setOnPreferenceClickListener(new OnPreferenceClickListener() {
          public boolean onPreferenceClick(Preference preference) {
          	Intent intful=new Intent(AdvanceNotificationSetting.this, DailyAdvancedSetting.class);
        	intful.putExtra("SOLATTYPE",SolatType);
        	intful.putExtra("DAYTYPE","Sunday");
        	
        	startActivity(intful);
              return true;
          }
      });
	  if (SolatType.equals("PreJumaat") || SolatType.equals("Jumaat")) getPreferenceScreen().removePreference(SundayAdvanced);  
	  
	  // Seeded from RepeatStr. getEntry is dereferenced, so RepeatStr must match one of the list's
	  // entry values.
	  final ListPreference listPreference = (ListPreference)findPreference("Repeat");
	  if (null != listPreference) {
            listPreference.setValue(RepeatStr);
            listPreference.setSummary(listPreference.getEntry().toString());
            // The summary follows the chosen entry. The stored SolatType+"Repeat" is written as
            // "1" for Subuh, Zohor, Asar, Maghrib and Isyak; other types store the chosen value,
            // e.g. PreSubuh with "3" stores "3".
            listPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                                             public boolean onPreferenceChange(Preference preference, Object newValue) {
		                   listPreference.setValue(newValue.toString());
	                           preference.setSummary(listPreference.getEntry());
			    	   SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                                   if (SolatType.equals("Subuh")) editor.putString(SolatType+"Repeat", "1"); 
                                   else if (SolatType.equals("Zohor")) editor.putString(SolatType+"Repeat", "1"); 
                                   else if (SolatType.equals("Asar")) editor.putString(SolatType+"Repeat", "1"); 
                                   else if (SolatType.equals("Maghrib")) editor.putString(SolatType+"Repeat", "1"); 
                                   else if (SolatType.equals("Isyak")) editor.putString(SolatType+"Repeat", "1"); 
				   else editor.putString(SolatType+"Repeat", newValue.toString()); 
	                           editor.commit();
		        
		                   // Returning true lets the ListPreference also persist the value under
		                   // its own shared Repeat key.
		                   return true;
				 }
              } );
	  }
	    }

	}

	/**
	 * Resolves a content URI to a file path through the DATA column. loadInBackground runs
	 * synchronously on the calling thread here. Returns null when there is no cursor, no DATA
	 * column or no row.
	 */
	private String getRealPathFromURI(Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        CursorLoader loader = new CursorLoader(mContext, contentUri, proj, null, null, null);
        Cursor cursor = loader.loadInBackground();
        if (cursor == null) return null;
        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        if (column_index < 0 || !cursor.moveToFirst()) return null;
        return cursor.getString(column_index);
    }

	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved first. For
	 * example, "../x.mp3" resolves to the parent folder and returns false. Appending the separator
	 * keeps a sibling folder such as "adzans2" from matching "adzans". Any I/O failure counts as
	 * outside.
	 */
	private static boolean isInsideFolder(File base, File file) {
		try {
			String basePath = base.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}
	

	/**
	 * Only RESULT_OK is handled, so a cancelled picker changes nothing and its possibly null data
	 * intent is never read.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) { 
	    if (resultCode != Activity.RESULT_OK) return;

	    // request codes are relative to the OFFSET passed in by the caller
	    if (requestCode == ret - 10) {
		    	   // This branch expects a plain path in the FILEPATH extra and stores it as this
		    	   // type's AZANFILE without checking that the file exists.
		    	   String value = imageReturnedIntent.getStringExtra("FILEPATH"); 

		    	   if (value!=null) {		    		
		    		   SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		    		   SharedPreferences.Editor editor = pref.edit();
		    		   editor.putString(SolatType+"AZANFILE", value);
		    		   editor.commit();
		    		   findPreference("AZANFILE").setSummary(value);
		    	   }		    	  
	    } else if (requestCode == ret) {
	            // The content URI is resolved to a file path. The path is stored even when the
	            // file is missing; that case is only logged.
	            String path=null;
	        	Uri selectedImage = imageReturnedIntent.getData(); 
				 if (selectedImage != null) 
					 path  = this.getRealPathFromURI(selectedImage);

				if (path != null) {		    		
				   SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				   SharedPreferences.Editor editor = pref.edit();
				   editor.putString(SolatType+"AZANFILE", path);
				   editor.commit();

				   File file=new File(path);
				   if (file.exists()) {
					   Log.d(tag,"file exist:"+file.getAbsolutePath());
				   } else{
					   Log.d(tag,"file not exist:"+file.getAbsolutePath());
				   }

				   findPreference("AZANFILE").setSummary(path);
				}		    	  
	    } else {
	        // Gallery answer for the background image. A URI that cannot be resolved to a path
	        // leaves the stored value untouched.
	        if (requestCode == ret + 10) {
	            String path=null;
	            Uri uri = imageReturnedIntent.getData(); 
				 if (uri != null) path  = this.getRealPathFromURI(uri);

				if (path != null) {		    		
	 		       SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	 		       SharedPreferences.Editor editor = pref.edit();
	 		       editor.putString(SolatType+"WideBACKGNDFILE", path);
	 		       editor.commit();
	 		       findPreference("BACKGNDFILE").setSummary(path);
				}		    	  
	        }
	        // A null picked URI means the user chose silence. It is stored as the value "silent",
	        // which the ringtone click handler checks when it reopens the picker.
	        if (requestCode == ret + 45) {
		           Uri uri = imageReturnedIntent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
		           SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		           SharedPreferences.Editor editor = pref.edit();

		           if (uri==null) editor.putString(SolatType+"RingTone", "silent");
		           else editor.putString(SolatType+"RingTone", uri.toString());
		           editor.commit();
	        }
	    } 
	}

	/**
	 * Copies the server entries into items and skips "." and "..". Each entry is tagged with file
	 * "true" or "false" by whether that name already exists in the local adzans folder.
	 */
	private void addItems(JSONArray result, List<JSONObject> items) {
		JSONObject json_data;

		for (int i = 0; i < result.length(); i++) {
			json_data = result.optJSONObject(i);

			try {

				if (json_data.getString("name").equals(".") || json_data.getString("name").equals("..")) continue;

				File file = new File(BravivexApplication.get_external_path().getAbsolutePath()+"/adzans/" + json_data.getString("name") );
				if (file.exists()) {
					json_data.put("file", "true");
				} else {
					json_data.put("file", "false");					
				}
			} catch (JSONException e) {
			
			} 
			// Also reached after a JSONException, e.g. for an entry with no name. Such an entry is
			// added without a file field and renders as not downloaded.
			items.add(json_data);
			
		}

	}
	/**
	 * The receiver lives only while the screen is in the foreground, so broadcasts sent while it
	 * is paused are missed. From API 33 it is registered as not exported, so only broadcasts from
	 * this app reach it.
	 */
	@Override
	protected void onResume() {
	    super.onResume();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
     	   registerReceiver(receiver, new IntentFilter("service receiver"), Context.RECEIVER_NOT_EXPORTED);
            }
        else {
            registerReceiver(receiver, new IntentFilter("service receiver"));
        }

	}

	@Override
	protected void onPause() {
	    super.onPause();
	    // Pairs with the registration in onResume; each pause must follow a resume, or
	    // unregistering throws.
	    unregisterReceiver(receiver);
	}
	
	/**
	 * Formats a byte count with one decimal and a unit prefix. Values below one unit print as
	 * plain bytes, e.g. 999 gives "999 B".
	 */
	public static String humanReadableByteCount(long bytes, boolean si) {
	    int unit = si ? 1000 : 1024;
	    if (bytes < unit) return bytes + " B";
	    // exp is the number of whole unit steps. With si, 1,500,000 gives log ratio ≈ 2.06, so exp
	    // 2, prefix 'M' and "1.5 MB". Without si, 1536 gives exp 1 and "1.5 KiB".
	    int exp = (int) (Math.log(bytes) / Math.log(unit));
	    String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
	    return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
	}

	
	/**
	 * Fetches the adzan file list for CurKey and shows it in a dialog. It must be created on the
	 * UI thread, because the constructor inflates views and builds the dialog.
	 */
	class AsyncDemo extends AsyncTask<Context, ProgressBar, JSONArray> {

		View myView ;
		String Code=null;
		Dialog mydialog;
		Boolean cancelTask=true;

		/**
		 * Records the type both here and in the outer CurKey. CurKey later keys the saved AZANFILE
		 * and the worker input.
		 */
		AsyncDemo(String Key) {
			Code=Key;
			CurKey=Key;

			mydialog = new Dialog(AdvanceNotificationSetting.this);
			myView=LayoutInflater.from(AdvanceNotificationSetting.this).inflate(R.layout.mp3list, null);
		    
		    mydialog.setContentView(myView);
		    ListView listview=(ListView) mydialog.findViewById(R.id.listview_theme_list);
			listview.setOnItemClickListener(new OnItemClickListener()
		    {
		      @Override
		      public void onItemClick(AdapterView<?> parent,View view, int position, long id) 
		      {
			    	 // items is the outer list last filled by renderAzanlist, so click positions
			    	 // match the adapter built there.
			    	 JSONObject json=(JSONObject) items.get(position);
					 CurFile = json.optString("name");
					 File azanDir = new File(BravivexApplication.get_external_path().getAbsolutePath()+"/adzans/");
					 // Rejects an empty name or one whose resolved path leaves the adzans folder,
					 // before any file check or download.
					 if (CurFile.length()==0 || !isInsideFolder(azanDir, new File(azanDir, CurFile))) {
						 showMsg("Invalid file name!");
						 return;
					 }
	     		     // At least 15000 usable bytes on the external path are required before a
	     		     // download is queued.
	     		     if (BravivexApplication.get_external_path().getUsableSpace()<15000) {
	     		    	 showMsg("Not enough space left!");
	     		    	 return;
	     		     } 
					 
 				     String size=json.optString("size");
 				     
	        	   		String value=BravivexApplication.get_external_path().getAbsolutePath()+"/adzans/" + CurFile;
	        	   		File file=new File(value);
	        	   		// An existing file is not fetched again. It is adopted directly as this
	        	   		// type's AZANFILE, and the dialog closes.
	        	   		if (file.exists()) {
	        		   	          //Exists
	        		   	   showMsg("File is already exist. Download cancelled!");
	        		   	   Preference prefAzanFile = findPreference("AZANFILE");
	        		   	   if (prefAzanFile != null) {
	        		   	    String value1 = file.getAbsolutePath();
			    			if (value1.length()==0) value1="Default (Customize)";
			    			android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
			    			editor.putString(CurKey+"AZANFILE",value1);
	        		        editor.commit();

	        		        prefAzanFile.setSummary(value1);
	        		   	   }
	        		   	   mydialog.dismiss();
	        		   	   mydialog=null;
	        		   	   return;
	        	   		}
	     				//Start download
	     	    		mydialog.dismiss();
	     	    		mydialog=null;

				    	// The worker receives the file name, the server-reported size, the type
				    	// key and the download URL built from the server base and the file name.
				    	Data.Builder builder = new Data.Builder()
				    		    .putString("action_type", "get_azan_file")
					    		.putString("filename", CurFile)
					    		.putString("SIZE", size)
					    		.putString("KEY", CurKey)
					    		.putString("urlpath", download_svr +"bravivex/downloadclick.php?file="+CurFile);

				    	OneTimeWorkRequest uploadWorkRequest = new OneTimeWorkRequest.Builder(SolatareacodeWorker.class)
							    	.setInputData(builder.build())
							    	.build();

						WorkManager.getInstance(mContext)
								    .enqueue(uploadWorkRequest);


                        // Kept in fields so the receiver can post progress and completion under
                        // notification id 0. Nothing is posted here; the notification first
                        // appears with the first progress broadcast.
                        mNotifyManager =
                                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        mBuilder = new NotificationCompat.Builder(mContext);
                        mBuilder.setContentTitle("File Download")
                                .setContentText("Download in progress")
                                .setSmallIcon(R.drawable.appicon);


		       }
		    });
		    mydialog.setTitle("Select file [more collections will come]");
		    mydialog.setCancelable(true);

		}

		@Override
		protected JSONArray doInBackground(Context... arg0) {
	        
		    // The request carries the type and the stored profile user_id. A null result ends the
		    // task in onPostExecute without showing the dialog.
		    String link =download_svr  +"bravivex/listazanfiles.php?key="+CurKey+"&user_id="+user_id;
		    
		    Log.d ("WS", link);		    	
		    	
		    JSONArray result = JSONfunctions.getJSONfromURL(link);
		    return result;
		}
		
		@Override
		protected void onPostExecute(JSONArray result) {
			if (null == result) return;
			
			renderAzanlist(result, this.myView, mydialog);
		}

		protected void stopIt() {
			cancelTask=false;
		}
		
	}
	

	/**
	 * Shared between renderAzanlist, which replaces it, and the dialog's click handler, which
	 * reads it by position.
	 */
	private List<JSONObject> items;


	protected AQuery listAq;
	
	/**
	 * Rebuilds items from the result and binds them through an ArrayAdapter whose rows show name,
	 * size and description, then shows the dialog.
	 */
	public void renderAzanlist(JSONArray result, View myView, Dialog dialog) {
		if (result == null)
			return;	
		
		items = new ArrayList<JSONObject>();
		
		addItems(result, items);

		listAq = new AQuery(myView);
		
		ArrayAdapter<JSONObject> adapter = new ArrayAdapter<JSONObject>(AdvanceNotificationSetting.this,
				R.layout.grid_item, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				
				// Reuses a recycled row when one is given and inflates a new one only when needed.
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.grid_item, null);
				}
				
				JSONObject item = getItem(position);
				
				AQuery aq = new AQuery(convertView);
				aq.id(R.id.tv_file_desc).text(item.optString("name"));
				
				// size is read as a decimal byte count and shown in SI units, e.g. "2500000" shows
				// as "2.5 MB".
				String size =humanReadableByteCount(Long.valueOf(item.optString("size")), true);
				String desc=item.optString("desc");

				aq.id(R.id.tv_file_id).text(size+" "+desc);
				// Downloaded entries show the link_downloaded image; all others, including entries
				// with no file field, show link_undownloaded.
				if (item.optString("file").equals("true")) {

					String img_url = item.optString("link_downloaded");
					aq.id(R.id.mosque_image).progress(null).image(img_url, true, true, 0, 0, null, 0, 1);
				} else {
					String img_url = item.optString("link_undownloaded");
					aq.id(R.id.mosque_image).progress(null).image(img_url, true, true, 0, 0, null, 0, 1);
				}
					
				
				return convertView;
			}
		};
		
		listAq.id(R.id.listview_theme_list).adapter(adapter);	
		
		dialog.show();																		 		  
	}
	
    /**
     * Shows a long toast centred on screen, with the default offsets halved.
     */
    private void showMsg(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, (toast.getXOffset() / 2),
                (toast.getYOffset() / 2));
        toast.show();
    }
	/**
	 * Copies the three shared checkbox keys into per-type keys, e.g. toggling bMute on the Asar
	 * screen writes bMuteAsar. Other keys are ignored.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences property, String key) {
		   if (key.equals("bMute")) {
		         Preference pref = findPreference(key);
		         if (pref instanceof CheckBoxPreference) {
		             CheckBoxPreference checkbox = (CheckBoxPreference) pref;
				   	 SharedPreferences pres = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				   	 SharedPreferences.Editor editor = pres.edit();
				   	 editor.putBoolean("bMute"+SolatType, checkbox.isChecked());
				   	 editor.commit();
		         };
		   };
		   if (key.equals("prefAutoSoundDownload")) {
		         Preference pref = findPreference(key);
		         if (pref instanceof CheckBoxPreference) {
		             CheckBoxPreference checkbox = (CheckBoxPreference) pref;
				   	 SharedPreferences pres = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				   	 SharedPreferences.Editor editor = pres.edit();
				   	 editor.putBoolean("prefAutoSoundDownload"+SolatType, checkbox.isChecked());
				   	 editor.commit();
		         };
		   };
		   if (key.equals("prefAutoImageDownload")) {
		         Preference pref = findPreference(key);
		         if (pref instanceof CheckBoxPreference) {
		             CheckBoxPreference checkbox = (CheckBoxPreference) pref;
				   	 SharedPreferences pres = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				   	 SharedPreferences.Editor editor = pres.edit();
				   	 editor.putBoolean("prefAutoImageDownload"+SolatType, checkbox.isChecked());
				   	 editor.commit();
		         };
		   };

	}
}
