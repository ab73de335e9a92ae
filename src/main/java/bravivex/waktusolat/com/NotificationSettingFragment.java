/*
 * Builds the notification settings screen from the notificationpreference XML and connects its
 * preferences to system pickers, a remote adzan download flow and a preview player. For every
 * prayer type, onCreate calls setNotificationFile and calls setBackgroundNotificationFile once per
 * orientation. Those methods attach click handlers to keys built from the type name plus a suffix
 * such as AZANFILE, RingTone, Repeat, Download or BACKGNDFILE. Each picker starts an activity
 * under a numeric request code, and onActivityResult maps that code back to one key, stores the
 * result in the default SharedPreferences and refreshes the summary. Downloads start from an
 * AsyncDemo list dialog and run as a WorkManager job. A broadcast receiver, registered in onResume
 * and removed in onPause, turns the job's broadcasts into notification progress and a summary
 * update, and it reads the CurFile and CurKey fields that the dialog shares with it.
 */
package bravivex.waktusolat.com;

import static android.app.Activity.RESULT_OK;

import android.annotation.SuppressLint;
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
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.androidquery.AQuery;
import com.bravivex.lib.JSONfunctions;
import com.bravivex.lib.BravivexApplication;
import com.ixremex.lib.SolatareacodeWorker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the listener on the default SharedPreferences, so any commit to a key shown here,
 * including commits this class makes after a picker returns, comes back through
 * onSharedPreferenceChanged and refreshes that summary.
 */
public class NotificationSettingFragment extends PreferenceFragment implements
		OnSharedPreferenceChangeListener {

	/**
	 * Name of the entry last tapped in the download dialog. The receiver appends it to the adzans
	 * folder to locate the finished file, so a second selection made before the first download
	 * completes changes which file the completion branch checks.
	 */
	public String CurFile = "";
	/**
	 * Prayer type of the most recently constructed AsyncDemo. doInBackground puts it in the list
	 * query, and the item click uses it both to build the AZANFILE key and as the KEY input of the
	 * download work.
	 */
	public String CurKey = "";
	/**
	 * The hosting activity, captured in onCreate. It is used later as the context for WorkManager,
	 * for the CursorLoader in getRealPathFromURI and for the notification builder.
	 */
	Context mContext;
	public String packageName = "";
	private ProgressDialog mProgressDialog = null;
	/**
	 * Read from the "profile" metadata in onCreate, with an empty string as the default, and sent
	 * with every file-list query.
	 */
	private String user_id="";
	
	/**
	 * Both notification fields stay null until the first download is queued from the dialog.
	 * Progress and completion both post under notification id 0, so each update replaces the
	 * previous one.
	 */
	private NotificationManager mNotifyManager;
	private NotificationCompat.Builder mBuilder;
	
	protected AQuery listAq;
	/**
	 * Entries of the most recent file list. renderAzanlist replaces the list, and the dialog's
	 * item click indexes into it by position, so the adapter and the click handler must come from
	 * the same render.
	 */
	private List<JSONObject> items;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The preferences must be inflated before anything else, because every findPreference call
		// below depends on them. A key absent from the XML makes findPreference return null, and
		// each block below skips it through its null check.
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.notificationpreference);

		final Activity thecontext = (Activity) this.getActivity();
		// Cast to Activity because the helper and the later pickers need the activity itself. It
		// must run after super.onCreate so that getActivity is attached.
		user_id = SolatApplication.getHelper(thecontext).get_meta_data("profile", "user_id", "");
		this.mContext = thecontext;
		
		final SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(thecontext);

		// Registering here means summaries also follow commits made by this fragment, not only
		// changes made elsewhere.
		settings.registerOnSharedPreferenceChangeListener(this);

		packageName = getActivity().getPackageName();

		// Seeds the summaries of the minute preferences once. After that,
		// onSharedPreferenceChanged calls the same method whenever one of these keys changes.
		setSummary("TAHAJUDTIME2");
		setSummary("TAHAJUDTIME3");
		setSummary("ALERTPRIOR2");

		// Base request codes step by 50 per prayer type, which leaves room for derived codes.
		// Ringtone picks use base + 45, so Zohor 200 returns its ringtone under 245. The third
		// argument turns on DOA_AFTER_ADZAN in the preview only for Subuh, Zohor, Asar, Maghrib
		// and Isyak.
		this.setNotificationFile("PreImsak", 50, false);
		this.setNotificationFile("Subuh", 100, true);
		this.setNotificationFile("PreSubuh", 150, false);
		this.setNotificationFile("Zohor", 200, true);
		this.setNotificationFile("PreZohor", 250, false);
		this.setNotificationFile("Asar", 300, true);
		this.setNotificationFile("PreAsar", 350, false);
		this.setNotificationFile("Maghrib", 400, true);
		this.setNotificationFile("PreMaghrib", 450, false);
		this.setNotificationFile("Isyak", 500, true);
		this.setNotificationFile("PreIsyak", 550, false);
		this.setNotificationFile("Tahajjud", 600, false);
		this.setNotificationFile("Sahur", 650, false);
		this.setNotificationFile("Dhuha", 700, false);
		this.setNotificationFile("Syuruk", 750, false);

		// Each type gets a Wide and a Potrait picker. The Pre* types and Tahajjud, Sahur, Dhuha
		// and Syuruk use base + 10 and base + 20 (PreSubuh 150 gives 160 and 170). Subuh, Zohor,
		// Asar, Maghrib and Isyak use base + 80 and base + 90 (Zohor 200 gives 280 and 290). None
		// of these is a multiple of 50 or ends in 5, so they never collide with file or ringtone
		// codes in onActivityResult.
		this.setBackgroundNotificationFile("PreImsakWide", 60);
		this.setBackgroundNotificationFile("PreImsakPotrait", 70);
		
		this.setBackgroundNotificationFile("PreSubuhWide", 160);
		this.setBackgroundNotificationFile("PreSubuhPotrait", 170);
		
		this.setBackgroundNotificationFile("SubuhWide", 180);
		this.setBackgroundNotificationFile("SubuhPotrait", 190);
		
		this.setBackgroundNotificationFile("PreZohorWide", 260);
		this.setBackgroundNotificationFile("PreZohorPotrait", 270);
		
		this.setBackgroundNotificationFile("ZohorWide", 280);
		this.setBackgroundNotificationFile("ZohorPotrait", 290);
		
		this.setBackgroundNotificationFile("PreAsarWide", 360);
		this.setBackgroundNotificationFile("PreAsarPotrait", 370);
		
		this.setBackgroundNotificationFile("AsarWide", 380);
		this.setBackgroundNotificationFile("AsarPotrait", 390);
		
		this.setBackgroundNotificationFile("PreMaghribWide", 460);
		this.setBackgroundNotificationFile("PreMaghribPotrait", 470);
		
		this.setBackgroundNotificationFile("MaghribWide", 480);
		this.setBackgroundNotificationFile("MaghribPotrait", 490);
		
		this.setBackgroundNotificationFile("PreIsyakWide", 560);
		this.setBackgroundNotificationFile("PreIsyakPotrait", 570);
		
		this.setBackgroundNotificationFile("IsyakWide", 580);
		this.setBackgroundNotificationFile("IsyakPotrait", 590);
		
		this.setBackgroundNotificationFile("TahajjudWide", 610);
		this.setBackgroundNotificationFile("TahajjudPotrait", 620);
		
		this.setBackgroundNotificationFile("SahurWide", 660);
		this.setBackgroundNotificationFile("SahurPotrait", 670);
		
		this.setBackgroundNotificationFile("DhuhaWide", 710);
		this.setBackgroundNotificationFile("DhuhaPotrait", 720);
		
		this.setBackgroundNotificationFile("SyurukWide", 760);
		this.setBackgroundNotificationFile("SyurukPotrait", 770);
		
		// Global ringtone picker. It is seeded with the stored ring_path, or with the system
		// default notification tone when ring_path is empty, so the picker opens on the current
		// choice. The result returns under request code 1.
		Preference customPref1 = findPreference("RingTone");
		if (customPref1 != null) {
			customPref1
					.setOnPreferenceClickListener(new OnPreferenceClickListener() {

						public boolean onPreferenceClick(Preference preference) {
							String res = settings.getString("ring_path", "");
							Uri r = null;
							// An empty string is the "not chosen" marker, both here and in the
							// reset handler below, which writes empty strings rather than removing
							// keys.
							if (res.length() == 0) {
								r = RingtoneManager
										.getActualDefaultRingtoneUri(
												getActivity(),
												RingtoneManager.TYPE_NOTIFICATION);
							} else {
								r = Uri.parse(res);
							}

							Intent intent = new Intent(
									RingtoneManager.ACTION_RINGTONE_PICKER);
							intent.putExtra(
									RingtoneManager.EXTRA_RINGTONE_TYPE,
									RingtoneManager.TYPE_NOTIFICATION);
							intent.putExtra(
									RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
									r);

							startActivityForResult(intent, 1);
							return true;
						}
					});
		}
		// Same flow for the nearby-mosque tone, returning under request code 2. Unlike the
		// per-prayer pickers it has no ring_path step, so an unset value falls straight to the
		// system default.
		Preference customPref2 = findPreference("NearbyMosqueRingTone");
		if (customPref2 != null) {
			customPref2
					.setOnPreferenceClickListener(new OnPreferenceClickListener() {

						public boolean onPreferenceClick(Preference preference) {
							String res = settings.getString(
									"NearbyMosqueRingTone", "");
							Uri r = null;
							if (res.length() == 0) {
								r = RingtoneManager
										.getActualDefaultRingtoneUri(
												getActivity(),
												RingtoneManager.TYPE_NOTIFICATION);
							} else {
								r = Uri.parse(res);
							}

							Intent intent = new Intent(
									RingtoneManager.ACTION_RINGTONE_PICKER);
							intent.putExtra(
									RingtoneManager.EXTRA_RINGTONE_TYPE,
									RingtoneManager.TYPE_NOTIFICATION);
							intent.putExtra(
									RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
									r);

							startActivityForResult(intent, 2);
							return true;
						}
					});
		}

		// Opens SmartPowerMode directly with no request code, so onActivityResult receives nothing
		// back from it.
		Preference pref = findPreference("PowerSaving");
		if (pref != null) {
			pref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					Intent intent = new Intent(getActivity(),
							SmartPowerMode.class);
					startActivity(intent);
					return true;
				}
			});
		}

		// Reset writes empty strings to ring_path and to the per-prayer RingTone keys, which the
		// pickers read as unset and skip in their fallback chains. NearbyMosqueRingTone and all
		// AZANFILE and BACKGNDFILE keys keep their values.
		pref = findPreference("ResetRingTone");
		if (pref != null) {
			pref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

				public boolean onPreferenceClick(Preference preference) {
					SharedPreferences settings = PreferenceManager
							.getDefaultSharedPreferences(getActivity());
					SharedPreferences.Editor editor = settings.edit();

					editor.putString("ring_path", "");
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
					// commit writes synchronously, so the keys are already stored when the
					// confirmation toast appears. Each cleared key also notifies
					// onSharedPreferenceChanged.
					editor.commit();

					showMsg("Reset ok!");
					return true;
				}
			});
		}
	}

	/**
	 * Shows the stored string followed by " minute(s)", so an unset key shows only the unit. The
	 * value is read with getString, so a key stored as a non-string type makes SharedPreferences
	 * throw ClassCastException.
	 */
	public void setSummary(String key) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		Preference pref = findPreference(key);

		if (pref != null) {
			String res = settings.getString(key, "");
			pref.setSummary(res + " minute(s)");
		}
	}

	/**
	 * Called once per orientation variant, for example "SubuhWide". <type>BACKGNDFILE opens the
	 * image picker under requestCode, and Default<type>BACKGNDFILE clears the stored path. Either
	 * preference may be missing from the XML and is then skipped.
	 */
	public void setBackgroundNotificationFile(final String SolatType, final int requestCode) {
		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
		
		Preference azanfileref = findPreference(SolatType + "BACKGNDFILE");
		if (azanfileref != null) {
			String filepath = settings.getString(SolatType + "BACKGNDFILE","");
			// An empty stored path is shown as "Default (Customize)". The clear handler below
			// writes the same marker text.
			azanfileref.setSummary(filepath.length()==0?"Default (Customize)":filepath);			

			azanfileref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					// ACTION_PICK over external images returns a content URI. The matching case in
					// onActivityResult turns it into a file path through getRealPathFromURI before
					// storing it.
					Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, requestCode);
					
					return true;
				}
			});
		}
		
		azanfileref = findPreference("Default"+SolatType+"BACKGNDFILE");
		if (azanfileref != null) {
			azanfileref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
					SharedPreferences.Editor editor = settings.edit();
					// Clearing stores an empty string instead of removing the key, which keeps the
					// "empty means default" rule used when the summary is built above.
					editor.putString(SolatType+"BACKGNDFILE","");
					editor.commit();
					Preference azanfileref = (Preference) findPreference(SolatType+"BACKGNDFILE");
					azanfileref.setSummary("Default (Customize)");
					return true;
				}
			});
		}
	}
	
	@Override
	public void onResume() {
		// The receiver lives only while the fragment is resumed, so download broadcasts that
		// arrive while the screen is paused are not seen here.
		super.onResume();
		
        // From Android 13, a dynamically registered receiver must state whether it is exported.
        // RECEIVER_NOT_EXPORTED limits delivery of the "service receiver" action to broadcasts
        // sent by this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        	getActivity().registerReceiver(receiver, new IntentFilter("service receiver"),Context.RECEIVER_NOT_EXPORTED);
        }
        else {
        	getActivity().registerReceiver(receiver, new IntentFilter("service receiver"));
        }
		
	}
	
    @Override    
    public void onPause() {    	    	
        super.onPause();
        // Must stay paired with the registration in onResume. Unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(receiver);
    }
    
	/**
	 * The "result" extra selects the branch: 300 means complete, 200 means progress, and any other
	 * value means failure. A broadcast without "result" reads as 0 and is reported as a failure,
	 * while one without any extras is ignored. PROGRESS is drawn against a maximum of 100, and KEY
	 * names the prayer type whose AZANFILE summary should change.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                int resultCode = bundle.getInt("result");
                int progress = bundle.getInt("PROGRESS");
                String KEY = bundle.getString("KEY");

                if (resultCode == 300) {
                	// The notification fields are null until this fragment has queued a download.
                	// In that case only the toast and the summary update run.
                	if (mBuilder != null && mNotifyManager != null) {
                		mBuilder.setContentText("Download complete").setProgress(0, 0, false);
                		mNotifyManager.notify(0, mBuilder.build());
                	}
                	
					// The finished file is located from CurFile, not from the broadcast, and the
					// toast and summary appear only if that file exists. Only the summary changes
					// here; no preference value is written.
					File f = new File(BravivexApplication.get_external_path().getAbsolutePath() +"/adzans/" + CurFile);
					if (f.exists()) {					
						Toast.makeText(getActivity() , "Download complete. Download URI: " + f.getAbsolutePath(), Toast.LENGTH_LONG).show();
						Preference azanfileref = findPreference(KEY+"AZANFILE");
						if (azanfileref != null) {
							String filepath = f.getAbsolutePath();
							azanfileref.setSummary(filepath.length()==0?"Default (Customize)":filepath);
						}
					}
                }
                else if (resultCode == 200) {
                	if (mBuilder != null && mNotifyManager != null) {
                		// setProgress(100, progress, false) draws a determinate bar, so PROGRESS
                		// is read as a percentage, for example 40 fills 40 of 100.
                		mBuilder.setProgress(100, progress, false);
	           			mNotifyManager.notify(0, mBuilder.build());
                	}
                }
                else {
                	Toast.makeText(getActivity() , "Download failed", Toast.LENGTH_LONG).show();
                }
            }
        }
    };
    
	/**
	 * Appends every JSON object except "." and "..", marking "file" as "true" or "false" according
	 * to whether a file of that name already exists in the adzans folder. An entry with no name
	 * throws JSONException, which is swallowed, so it is still added without a "file" mark. It
	 * then renders with the undownloaded thumbnail, because optString returns "".
	 */
	private void addItems(JSONArray jsonArray, List<JSONObject> headers) {
		for (int i = 0; i < jsonArray.length(); i++) {

			JSONObject object = jsonArray.optJSONObject(i);
			try {
				if (object.getString("name").equals(".")
						|| object.getString("name").equals(".."))
					continue;

				// The adzans folder under the external path is the same location the receiver and
				// the dialog's item click check, so the "file" mark matches what those paths later
				// find.
				File f = new File(BravivexApplication.get_external_path().getAbsolutePath() +"/adzans/" + object.getString("name"));
		         if ( f.exists() )
		        	 object.put("file","true");
		         else
		        	 object.put("file","false");	         
			} catch (JSONException e) {
			}

			headers.add(object);
		}

	}

	/**
	 * exp is the floor of the logarithm of bytes to base unit. For example, 1536 with si = false
	 * gives unit 1024, exp 1 and prefix "Ki", so "1.5 KiB". With si = true it gives unit 1000 and
	 * prefix "k", so "1.5 kB". Values below unit, including negatives, return plain "n B".
	 * String.format uses the device locale, so the decimal mark may be a comma.
	 */
	@SuppressLint("DefaultLocale")
	public static String humanReadableByteCount(long bytes, boolean si) {
		int unit = si ? 1000 : 1024;
		if (bytes < unit)
			return bytes + " B";
		int exp = (int) (Math.log(bytes) / Math.log(unit));
		// The largest long is below 1000^7 and below 1024^7, so exp is at most 6 and the index exp
		// - 1 stays inside the six-letter prefix table.
		String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
		return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
	}

	/**
	 * A null array returns before the dialog is shown. Otherwise the method rebuilds items, binds
	 * an adapter to listview_theme_list inside the dialog's content view, and only then shows the
	 * dialog, so the dialog appears once the list has arrived.
	 */
	public void renderAzanlist(JSONArray jsonArray, final View listview, Dialog mydialog) {
		if(jsonArray==null)
			return;
		
    	items = new ArrayList<>();
        addItems(jsonArray, items);

        listAq= new AQuery(listview);
        
        BaseAdapter adapter = new ArrayAdapter<JSONObject>(getActivity(), R.layout.grid_item, items) {
            public View getView(int position, View convertView,
                                ViewGroup parent) {
                // Rows reuse convertView when the ListView offers one, and the fields are rebound
                // for every position.
                if (convertView == null) {
                    convertView = getActivity().getLayoutInflater().inflate(
                            R.layout.grid_item, null);
                }

                JSONObject object = getItem(position);
                
                AQuery aq = new AQuery(convertView);
                aq.id(R.id.tv_file_desc).text(object.optString("name"));
                
                // Every entry needs a numeric "size" string. Long.valueOf throws
                // NumberFormatException on "" or on text, which would abort the row render. The
                // size is shown in SI units, for example 2500000 becomes "2.5 MB".
                String size = humanReadableByteCount(Long.valueOf(object.optString("size")),true);                

                String s = size + " " + object.optString("desc");
                
                aq.id(R.id.tv_file_id).text(s);                
                
                // The "file" mark set by addItems chooses between the link_downloaded and
                // link_undownloaded thumbnail URLs from the server entry.
                if(object.optString("file").equals("true")) {
	                String thumb_url = object.optString("link_downloaded");	              
	                aq.id(R.id.mosque_image).progress(null).image(thumb_url, true, true, 0, 0,null, 0, 1.0f); 
                }
                else {
	                String thumb_url = object.optString("link_undownloaded");	              
	                aq.id(R.id.mosque_image).progress(null).image(thumb_url, true, true, 0, 0,null, 0, 1.0f); 
                }
                return convertView;
            }
        };

        listAq.id(R.id.listview_theme_list).adapter(adapter);
        
        mydialog.show();
	}

	/**
	 * The constructor runs on the thread that creates the task, which is the UI thread in the
	 * Download click handler. It builds the dialog and its item-click handler. doInBackground
	 * fetches the list, and onPostExecute fills and shows the dialog. The constructor also
	 * overwrites the shared CurKey, which doInBackground and the item click read instead of Code.
	 */
	class AsyncDemo extends AsyncTask<Context, ProgressBar, JSONArray> {
		String Code = null;
		View myView;
		Dialog mydialog;
		Boolean cancelTask = true;

		AsyncDemo(final String code) {
			Code = code;
			CurKey = code;
			
			// The dialog is built but not shown here. renderAzanlist shows it only after a
			// non-null list arrives, so a failed fetch leaves nothing on screen.
			mydialog = new Dialog(getActivity());
	        LayoutInflater factory = LayoutInflater.from( getActivity() );
	        myView = factory.inflate(R.layout.mp3list, null );
	        mydialog.setContentView(myView);
	               	           	  
	        ListView listview = (ListView)mydialog.findViewById(R.id.listview_theme_list);
	        listview.setOnItemClickListener(new OnItemClickListener() {
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	                // Reads the fragment field filled by renderAzanlist. position matches because
	                // the adapter was built from that same list.
	                JSONObject object = items.get(position);
	                CurFile = object.optString("name");
	                String filesize = object.optString("size");

					// Shortcut when the file already exists locally. No work is queued, and the
					// absolute path is written under <CurKey>AZANFILE, the key the preview button
					// and the default-reset button also use.
					File f = new File(BravivexApplication.get_external_path().getAbsolutePath() +"/adzans/" + CurFile);
					if (f.exists()) {
					   showMsg("File is already exist. Download cancelled!");
						Preference azanfileref = findPreference(CurKey+"AZANFILE");
						if (azanfileref != null) {
							String filepath = f.getAbsolutePath();
							azanfileref.setSummary(filepath.length()==0?"Default (Customize)":filepath);
							
							final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
							SharedPreferences.Editor editor = settings.edit();
							// An absolute path is never empty, so this stores the path itself. The
							// commit also triggers onSharedPreferenceChanged for that key.
							editor.putString(CurKey+"AZANFILE",filepath.length()==0?"Default (Customize)":filepath);
							editor.commit();
						}
						
						mydialog.dismiss();
						mydialog = null;
					   	                	
	                	return;
					}
					
					// The dialog is dismissed and the reference cleared before the work is queued,
					// so this handler runs at most once per dialog.
					mydialog.dismiss();
					mydialog = null;
					
					// Work input for SolatareacodeWorker: action_type, filename, SIZE, KEY and a
					// download URL carrying the file name. KEY is the prayer type, the same extra
					// name the receiver reads to choose which AZANFILE summary to update.
					Data.Builder data = new Data.Builder();
					data.putString("action_type", "get_azan_file"); 
					data.putString("filename", CurFile);
					data.putString("SIZE", filesize);
					data.putString("KEY", CurKey);
					data.putString("urlpath", "https://files.prayer-app.example/app/downloadclick.php?file=" + CurFile);
					OneTimeWorkRequest myWorkRequest = new OneTimeWorkRequest.Builder(SolatareacodeWorker.class)
							.setInputData(data.build())
						    .build();
					// enqueue returns at once, and the job runs under WorkManager independently of
					// this fragment's lifecycle. Only the receiver, while registered, reflects its
					// progress here.
					WorkManager.getInstance(mContext).enqueue(myWorkRequest);
					
					// The notification builder is created only after a download is queued. The
					// receiver skips the notification while mBuilder and mNotifyManager are
					// still null, before any download from this fragment.
					mNotifyManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
			 		mBuilder = new NotificationCompat.Builder(mContext);

			 		mBuilder.setContentTitle("File Download")
			                .setContentText("Download in progress")
			                .setSmallIcon(R.drawable.appicon);
			 	            			        
					return;
	            }
	        });
	               	       
	        
	        // Cancelable lets back or an outside tap close the list without starting a download.
	        mydialog.setTitle("Select file [more collections will come]");

	        mydialog.setCancelable(true);
		}

		@Override
		protected JSONArray doInBackground(Context... cnt) {
			
			final String url = "https://files.prayer-app.example/app/listazanfiles.php?key=" + CurKey +"&user_id="+user_id;
			Log.d("WS", url);
			
			JSONArray jArray = JSONfunctions.getJSONfromURL(url);
			return jArray;
		}

		/**
		 * Runs on the UI thread, which renderAzanlist needs because it touches views and shows the
		 * dialog.
		 */
		protected void onPostExecute(JSONArray jsonArray) {
			if (jsonArray != null) {
				renderAzanlist(jsonArray, myView, mydialog);				
			}
		}

		protected void stopIt() {
			cancelTask = false;
		}
	}
   
	/**
	 * Wires the per-type preferences for one prayer: Download opens the server list, RingTone
	 * opens the tone picker, Repeat is a list choice, Test<type>Azan starts a preview, and
	 * Default<type>Azan clears the stored file. requestCode is used only to derive the ringtone
	 * code. doa_after_adzan is passed through to the preview.
	 */
	public void setNotificationFile(final String SolatType, final int requestCode, final boolean doa_after_adzan) {
		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());

		Preference azandownload = findPreference(SolatType +"Download");
		if (azandownload != null) {
			azandownload.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					// Each click creates a new task, since an AsyncTask cannot be executed twice.
					// THREAD_POOL_EXECUTOR lets fetches run alongside other tasks instead of
					// waiting on the default serial executor.
					AsyncDemo asyncTask = new AsyncDemo(SolatType);
					asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Context[] {getActivity()});				
					return true;
				}
			});
		}

		Preference customPref = findPreference(SolatType
				+ "RingTone");
		if (customPref != null) {
			customPref
					.setOnPreferenceClickListener(new OnPreferenceClickListener() {

						public boolean onPreferenceClick(Preference preference) {
							// Fallback chain for the picker's starting tone: first <type>RingTone,
							// then the global ring_path, then the system default notification
							// tone. For example, with SubuhRingTone empty and ring_path set, the
							// picker opens on ring_path.
							String res = settings.getString(SolatType
									+ "RingTone", "");
							Uri r = null;
							if (res.length() == 0) {
								res = settings.getString("ring_path", "");

								if (res.length() == 0) {
									r = RingtoneManager
											.getActualDefaultRingtoneUri(
													getActivity(),
													RingtoneManager.TYPE_NOTIFICATION);
								} else {
									r = Uri.parse(res);
								}
							} else {
								r = Uri.parse(res);
							}

							Intent intent = new Intent(
									RingtoneManager.ACTION_RINGTONE_PICKER);
							intent.putExtra(
									RingtoneManager.EXTRA_RINGTONE_TYPE,
									RingtoneManager.TYPE_NOTIFICATION);
							intent.putExtra(
									RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
									r);

							// ringtone picks are returned under the file request code + 45
							startActivityForResult(intent, requestCode + 45);
							return true;
						}
					});
		}


		// Forcing index 0 when nothing is stored makes getEntry non-null, so the summary call
		// cannot dereference null. The change listener sets the value itself so that getEntry
		// already reflects the new choice when the summary is updated, and returning true lets the
		// framework store it as well.
		final ListPreference listPreference = (ListPreference) findPreference(SolatType+"Repeat");
		if (listPreference != null) {
			if(listPreference.getValue() == null)
				listPreference.setValueIndex(0);
			listPreference.setSummary(listPreference.getEntry().toString());
			listPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					listPreference.setValue(newValue.toString());
					preference.setSummary(listPreference.getEntry());
					return true;
				}
			});

		}
       
		Preference testAzanReview = findPreference("Test" + SolatType + "Azan");
		if(testAzanReview != null) {
			testAzanReview.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					// Reads the stored file path and repeat count at click time, so the preview
					// always uses the latest committed values.
					SharedPreferences settings2 = PreferenceManager.getDefaultSharedPreferences(getActivity());
					String azanfile_previewpath = settings2.getString(SolatType+"AZANFILE", "");
					// Repeat counts are stored as strings and parsed here. A non-numeric value
					// makes Integer.valueOf throw. The default applies only when the key is unset:
					// 1 for most types, 5 for the Pre* types except PreImsak, which uses 2, and 3
					// for Dhuha, Syuruk, Tahajjud and Sahur, set further down.
					int azanfile_repeat = Integer.valueOf(settings2.getString(SolatType+"Repeat", "1"));
					
					if(SolatType.equals("PreSubuh"))
						azanfile_repeat = Integer.valueOf(settings2.getString(SolatType+"Repeat", "5"));
					if(SolatType.equals("PreZohor"))
						azanfile_repeat = Integer.valueOf(settings2.getString(SolatType+"Repeat", "5"));					
					if(SolatType.equals("PreAsar"))
						azanfile_repeat = Integer.valueOf(settings2.getString(SolatType+"Repeat", "5"));	
					if(SolatType.equals("PreMaghrib"))
						azanfile_repeat = Integer.valueOf(settings2.getString(SolatType+"Repeat", "5"));
					if(SolatType.equals("PreIsyak"))
						azanfile_repeat =  Integer.valueOf(settings2.getString(SolatType+"Repeat", "5"));	
					if(SolatType.equals("PreImsak"))
						azanfile_repeat = Integer.valueOf(settings2.getString(SolatType+"Repeat","2"));					
					
					File f1 = new File( azanfile_previewpath );
					Intent intent = new Intent (getActivity(), PlayAzan.class);			
					// FLAG_ACTIVITY_NEW_TASK lets PlayAzan start in its own task.
					intent.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
					
					// TYPE 0 goes out without FILE when the stored path does not exist on disk.
					// TYPE 1 sends the path as FILE.
					if (! f1.exists() ) {
						Log.d("WS", azanfile_previewpath + " not exists!");
						intent.putExtra("TYPE", 0);
					}
					else {
						Log.d("WS", azanfile_previewpath + " exists!");
						intent.putExtra("TYPE", 1);
						intent.putExtra("FILE", azanfile_previewpath);
					}
					// TEST and DIRECT_PLAY mark this as a preview, and BEFORE_SOLAT defaults to 0
					// unless the Tahajjud or Sahur branch below raises it.
					intent.putExtra("TEST", true);
					intent.putExtra("DIRECT_PLAY", true);
					intent.putExtra("WaktuSolat", SolatType);
					intent.putExtra("WaktuStr", SolatType);
					intent.putExtra("AzanStr", SolatType);	
					intent.putExtra("BEFORE_SOLAT", 0);	
					intent.putExtra("DOA_AFTER_ADZAN", doa_after_adzan);
		           	intent.putExtra("REPEAT", azanfile_repeat);
					
					// REPEAT is written once above and overwritten here for the four types with a
					// default of 3. The later putExtra replaces the earlier value under the same
					// key.
					if (SolatType.equals("Dhuha") || SolatType.equals("Syuruk")) {
						azanfile_repeat = Integer.valueOf(settings2.getString(SolatType+"Repeat", "3"));
						intent.putExtra("REPEAT", azanfile_repeat);
					}
					else
					if (SolatType.equals("Tahajjud") || SolatType.equals("Sahur")) {
						azanfile_repeat = Integer.valueOf(settings2.getString(SolatType+"Repeat", "3"));
						intent.putExtra("BEFORE_SOLAT", 1);			
						intent.putExtra("WaktuStr", SolatType);
						intent.putExtra("AzanStr", SolatType);
		           	    intent.putExtra("REPEAT", azanfile_repeat);

						// Both path reads use the same <type>AZANFILE key, so TYPE1 and FILE1
						// always match TYPE and FILE for Tahajjud and Sahur.
						String azanfile_previewpath2 = settings2.getString(SolatType+"AZANFILE", "");
		            	File f2 = new File( azanfile_previewpath );
						if (! f2.exists() ) {
							intent.putExtra("TYPE1", 0);
							intent.putExtra("FILE1", "");
						}
						else {
							intent.putExtra("TYPE1", 1);
							intent.putExtra("FILE1", azanfile_previewpath2);
						}
					}
					
					startActivity(intent);
					
					return true;
				}
			});
		}       
	        
        Preference defaultAzanfileref = findPreference("Default"+SolatType+"Azan");
        if (defaultAzanfileref != null) {
        	defaultAzanfileref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
        		public boolean onPreferenceClick(Preference preference) {
        			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        			SharedPreferences.Editor editor = settings.edit();
        			// Clears the stored adzan file with an empty string, matching the
        			// empty-means-default rule. The summary is set directly, and the commit also
        			// notifies onSharedPreferenceChanged for that key.
        			editor.putString(SolatType+"AZANFILE","");
        			editor.commit();
	        		
        			Preference azanfileref = (Preference) findPreference(SolatType+"AZANFILE");
	            		azanfileref.setSummary("Default (Customize)");
	            		return true;
	            		}
	            	});
	        }
	}

	@Override
	public void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// Request codes fall into families: 1 and 2 are the global and nearby-mosque tones,
		// multiples of 50 are adzan files, codes ending in 5 are per-prayer tones (base + 45), and
		// the other codes ending in 0 are background images. A non-OK result, such as a cancelled
		// picker, leaves the stored value untouched in every case.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1: {
			if (resultCode == RESULT_OK) {
				// The catch handles a missing result intent or a null picked URI, which the picker
				// returns when "Silent" is chosen. Either failure shows a toast instead of storing
				// anything.
				try {
					Uri uri = data
							.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
					final SharedPreferences settings = PreferenceManager
							.getDefaultSharedPreferences(getActivity());
					final SharedPreferences.Editor editor = settings.edit();

					editor.putString("ring_path", uri.toString());
					editor.commit();
				} catch (final Exception ex) {
					showMsg("get resultCode error!");
				}
			}
		}
			break;
		// Adzan file for PreImsak, base 50. The pattern repeated by every multiple of 50 below is:
		// resolve the URI to a path, store it under <type>AZANFILE and set the summary. A null
		// path from getRealPathFromURI reaches putString, which treats null as removing the key.
		case 50: {
			if (resultCode == RESULT_OK) {
				final Uri url = data.getData();
				
				String realPath = getRealPathFromURI(url);
				
				final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
				final SharedPreferences.Editor editor = settings.edit();

				editor.putString("PreImsakAZANFILE", realPath);
				editor.commit();

				Preference azanfileref = findPreference("PreImsakAZANFILE");
				azanfileref.setSummary(realPath);
			}
		}
	        break;
	        
        // PreImsakWide, 50 + 10. Background cases resolve the image URI to a path, store it under
        // <type><orientation>BACKGNDFILE and show the path as the summary.
        // setBackgroundNotificationFile shows an empty value as "Default (Customize)", but this
        // handler shows the raw path.
        case 60: {
            if (resultCode == RESULT_OK) {
                Uri returnedUri = data.getData();
                String path = getRealPathFromURI(returnedUri);

                final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
                final SharedPreferences.Editor editor = settings.edit();

                editor.putString("PreImsakWideBACKGNDFILE", path);
                editor.commit();

                Preference azanfileref = findPreference("PreImsakWideBACKGNDFILE");
                azanfileref.setSummary(path);                  
            }
        }
        break;
        
        // PreImsakPotrait, 50 + 20. The break sits inside the braces here, which has the same
        // effect as the break after the block in the other cases.
        case 70: {
	        if (resultCode == RESULT_OK) {
	            Uri returnedUri = data.getData();
	            String path = getRealPathFromURI(returnedUri);
	       	
	            final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
		    	final SharedPreferences.Editor editor = settings.edit();
		
		    	editor.putString("PreImsakPotraitBACKGNDFILE",path);
		    	editor.commit();
		    	
		    	Preference azanfileref = findPreference("PreImsakPotraitBACKGNDFILE");
				azanfileref.setSummary(path);                  
	       	}
	        break;
	    }
        
        // Adzan file for Subuh, base 100.
        case 100: {
            if (resultCode == RESULT_OK) {
                final Uri url = data.getData();

                final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
                final SharedPreferences.Editor editor = settings.edit();

                String realPath = getRealPathFromURI(url);
                
                editor.putString("SubuhAZANFILE", realPath);
                editor.commit();

                Preference azanfileref = findPreference("SubuhAZANFILE");
                azanfileref.setSummary(realPath);
            }
        }
        break;
        
        // SubuhWide, 100 + 80. Subuh, Zohor, Asar, Maghrib and Isyak place their backgrounds 80
        // and 90 above their base, because base + 50 belongs to the matching Pre* type (Subuh 100,
        // PreSubuh 150).
        case 180: {
            if (resultCode == RESULT_OK) {
                Uri returnedUri = data.getData();
                String path = getRealPathFromURI(returnedUri);

                final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
                final SharedPreferences.Editor editor = settings.edit();

                editor.putString("SubuhWideBACKGNDFILE", path);
                editor.commit();

                Preference azanfileref = findPreference("SubuhWideBACKGNDFILE");
                azanfileref.setSummary(path);                  
            }
        }
        break;
        
        // SubuhPotrait, 100 + 90.
        case 190: {
        if (resultCode == RESULT_OK) {
            Uri returnedUri = data.getData();
            String path = getRealPathFromURI(returnedUri);
       	
	            final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
	    final SharedPreferences.Editor editor = settings.edit();
	
	    editor.putString("SubuhPotraitBACKGNDFILE",path);
	    editor.commit();
			
	    Preference azanfileref = findPreference("SubuhPotraitBACKGNDFILE");
			azanfileref.setSummary(path);                  
                }
        }
        break;
        
        // Adzan file for PreSubuh, base 150.
        case 150: {
            if (resultCode == RESULT_OK) {
                final Uri url = data.getData();

                final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
                final SharedPreferences.Editor editor = settings.edit();

                String realPath = getRealPathFromURI(url);
                
                editor.putString("PreSubuhAZANFILE", realPath);
                editor.commit();

                Preference azanfileref = findPreference("PreSubuhAZANFILE");
                azanfileref.setSummary(realPath);
            }
        }
        break;
        
        // PreSubuhWide, 150 + 10, following the Pre* pattern of base + 10 and base + 20.
        case 160: {
            if (resultCode == RESULT_OK) {
                Uri returnedUri = data.getData();
                String path = getRealPathFromURI(returnedUri);

                final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
                final SharedPreferences.Editor editor = settings.edit();

                editor.putString("PreSubuhWideBACKGNDFILE", path);
                editor.commit();

                Preference azanfileref = findPreference("PreSubuhWideBACKGNDFILE");
                azanfileref.setSummary(path);                  
            }
        }
        break;
        
        // PreSubuhPotrait, 150 + 20.
        case 170: {
        if (resultCode == RESULT_OK) {
            Uri returnedUri = data.getData();
            String path = getRealPathFromURI(returnedUri);
       	
	            final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
	    final SharedPreferences.Editor editor = settings.edit();
	
	    editor.putString("PreSubuhPotraitBACKGNDFILE",path);
	    editor.commit();
			
	    Preference azanfileref = findPreference("PreSubuhPotraitBACKGNDFILE");
			azanfileref.setSummary(path);                  
                }
        }
        break;
        
        // Adzan file for Zohor, base 200.
        case 200: {
            if (resultCode == RESULT_OK) {
                final Uri url = data.getData();

                final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
                final SharedPreferences.Editor editor = settings.edit();

                String realPath = getRealPathFromURI(url);
                
                editor.putString("ZohorAZANFILE", realPath);
                editor.commit();

                Preference azanfileref = findPreference("ZohorAZANFILE");
                azanfileref.setSummary(realPath);
            }
        }
        break;

        // Adzan file for PreZohor, base 250.
        case 250: {
            if (resultCode == RESULT_OK) {
                final Uri url = data.getData();

                final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
                final SharedPreferences.Editor editor = settings.edit();

                String realPath = getRealPathFromURI(url);
                
                editor.putString("PreZohorAZANFILE", realPath);
                editor.commit();

                Preference azanfileref = findPreference("PreZohorAZANFILE");
                azanfileref.setSummary(realPath);
                
            }
        }
        break;
        
        // PreZohorWide, 250 + 10.
        case 260: {
            if (resultCode == RESULT_OK) {
                Uri returnedUri = data.getData();
                String path = getRealPathFromURI(returnedUri);

                final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
                final SharedPreferences.Editor editor = settings.edit();

                editor.putString("PreZohorWideBACKGNDFILE", path);
                editor.commit();

                Preference azanfileref = findPreference("PreZohorWideBACKGNDFILE");
                azanfileref.setSummary(path);                  
            }
        }
        break;
        
        // PreZohorPotrait, 250 + 20.
        case 270: {
            if (resultCode == RESULT_OK) {
            Uri returnedUri = data.getData();
            String path = getRealPathFromURI(returnedUri);
       	
            final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
    final SharedPreferences.Editor editor = settings.edit();

    editor.putString("PreZohorPotraitBACKGNDFILE",path);
    editor.commit();
		
    Preference azanfileref = findPreference("PreZohorPotraitBACKGNDFILE");
		azanfileref.setSummary(path);                  
                }
        }
        break;
        
        // ZohorWide, 200 + 80.
        case 280: {
            if (resultCode == RESULT_OK) {
                Uri returnedUri = data.getData();
                String path = getRealPathFromURI(returnedUri);

                final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
                final SharedPreferences.Editor editor = settings.edit();

                editor.putString("ZohorWideBACKGNDFILE", path);
                editor.commit();

                Preference azanfileref = findPreference("ZohorWideBACKGNDFILE");
                azanfileref.setSummary(path);                  
            }
        }
        break;
        
        // ZohorPotrait, 200 + 90.
        case 290: {
            if (resultCode == RESULT_OK) {
            Uri returnedUri = data.getData();
            String path = getRealPathFromURI(returnedUri);
       	
            final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
    final SharedPreferences.Editor editor = settings.edit();

    editor.putString("ZohorPotraitBACKGNDFILE",path);
    editor.commit();
		
    Preference azanfileref = findPreference("ZohorPotraitBACKGNDFILE");
		azanfileref.setSummary(path);                  
                }
        }
        break;
        
        // Adzan file for Asar, base 300.
        case 300: {
            if (resultCode == RESULT_OK) {
                final Uri url = data.getData();

                final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
                final SharedPreferences.Editor editor = settings.edit();

                String realPath = getRealPathFromURI(url);
                
                editor.putString("AsarAZANFILE", realPath);
                editor.commit();

                Preference azanfileref = findPreference("AsarAZANFILE");
                azanfileref.setSummary(realPath);
            }
        }
        break;

        // Adzan file for PreAsar, base 350.
        case 350: {
            if (resultCode == RESULT_OK) {
                final Uri url = data.getData();

                final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
                final SharedPreferences.Editor editor = settings.edit();

                String realPath = getRealPathFromURI(url);
                
                editor.putString("PreAsarAZANFILE", realPath);
                editor.commit();

                Preference azanfileref = findPreference("PreAsarAZANFILE");
                azanfileref.setSummary(realPath);
            }
        }
        break;
        
        // PreAsarWide, 350 + 10.
        case 360: {
            if (resultCode == RESULT_OK) {
                Uri returnedUri = data.getData();
                String path = getRealPathFromURI(returnedUri);

                final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
                final SharedPreferences.Editor editor = settings.edit();

                editor.putString("PreAsarWideBACKGNDFILE", path);
                editor.commit();

                Preference azanfileref = findPreference("PreAsarWideBACKGNDFILE");
                azanfileref.setSummary(path);                  
            }
        }
        break;
        
        // PreAsarPotrait, 350 + 20.
        case 370: {
        if (resultCode == RESULT_OK) {
            Uri returnedUri = data.getData();
            String path = getRealPathFromURI(returnedUri);
       	
            final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
    final SharedPreferences.Editor editor = settings.edit();

    editor.putString("PreAsarPotraitBACKGNDFILE",path);
    editor.commit();
		
    Preference azanfileref = findPreference("PreAsarPotraitBACKGNDFILE");
		azanfileref.setSummary(path);                  
                }
        }
        break;
       
        // AsarWide, 300 + 80.
        case 380: {
            if (resultCode == RESULT_OK) {
                Uri returnedUri = data.getData();
                String path = getRealPathFromURI(returnedUri);

                final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
                final SharedPreferences.Editor editor = settings.edit();

                editor.putString("AsarWideBACKGNDFILE", path);
                editor.commit();

                Preference azanfileref = findPreference("AsarWideBACKGNDFILE");
                azanfileref.setSummary(path);                  
            }
        }
        break;
        
        // AsarPotrait, 300 + 90.
        case 390: {
            if (resultCode == RESULT_OK) {
            Uri returnedUri = data.getData();
            String path = getRealPathFromURI(returnedUri);
       	
            final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
    final SharedPreferences.Editor editor = settings.edit();

    editor.putString("AsarPotraitBACKGNDFILE",path);
    editor.commit();
		
    Preference azanfileref = findPreference("AsarPotraitBACKGNDFILE");
		azanfileref.setSummary(path);                  
                }
        }
        break;
        
        // Adzan file for Maghrib, base 400.
        case 400: {
            if (resultCode == RESULT_OK) {
                final Uri url = data.getData();

                final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
                final SharedPreferences.Editor editor = settings.edit();

                String realPath = getRealPathFromURI(url);
                
                editor.putString("MaghribAZANFILE", realPath);
                editor.commit();

                Preference azanfileref = findPreference("MaghribAZANFILE");
                azanfileref.setSummary(realPath);
            }
        }
        break;

        // Adzan file for PreMaghrib, base 450.
        case 450: {
            if (resultCode == RESULT_OK) {
                final Uri url = data.getData();

                final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
                final SharedPreferences.Editor editor = settings.edit();

                String realPath = getRealPathFromURI(url);
                
                editor.putString("PreMaghribAZANFILE", realPath);
                editor.commit();

                Preference azanfileref = findPreference("PreMaghribAZANFILE");
                azanfileref.setSummary(realPath);
            }
        }
        break;
            
        // PreMaghribWide, 450 + 10.
        case 460: {
            if (resultCode == RESULT_OK) {
                Uri returnedUri = data.getData();
                String path = getRealPathFromURI(returnedUri);

                final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
                final SharedPreferences.Editor editor = settings.edit();

                editor.putString("PreMaghribWideBACKGNDFILE", path);
                editor.commit();

                Preference azanfileref = findPreference("PreMaghribWideBACKGNDFILE");
                azanfileref.setSummary(path);                  
            }
        }
        break;
        
        // PreMaghribPotrait, 450 + 20.
        case 470: {
        if (resultCode == RESULT_OK) {
            Uri returnedUri = data.getData();
            String path = getRealPathFromURI(returnedUri);
       	
            final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
    final SharedPreferences.Editor editor = settings.edit();

    editor.putString("PreMaghribPotraitBACKGNDFILE",path);
    editor.commit();
		
    Preference azanfileref = findPreference("PreMaghribPotraitBACKGNDFILE");
		azanfileref.setSummary(path);                  
                }
        }
        break;
        
        // MaghribWide, 400 + 80.
        case 480: {
            if (resultCode == RESULT_OK) {
                Uri returnedUri = data.getData();
                String path = getRealPathFromURI(returnedUri);

                final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
                final SharedPreferences.Editor editor = settings.edit();

                editor.putString("MaghribWideBACKGNDFILE", path);
                editor.commit();

                Preference azanfileref = findPreference("MaghribWideBACKGNDFILE");
                azanfileref.setSummary(path);                  
            }
        }
        break;
        
        // MaghribPotrait, 400 + 90.
        case 490: {
            if (resultCode == RESULT_OK) {
            Uri returnedUri = data.getData();
            String path = getRealPathFromURI(returnedUri);
       	
            final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
    final SharedPreferences.Editor editor = settings.edit();

    editor.putString("MaghribPotraitBACKGNDFILE",path);
    editor.commit();
		
    Preference azanfileref = findPreference("MaghribPotraitBACKGNDFILE");
		azanfileref.setSummary(path);                  
                }
        }
        break;

        // Adzan file for Isyak, base 500.
        case 500: {
            if (resultCode == RESULT_OK) {
                final Uri url = data.getData();

                final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
                final SharedPreferences.Editor editor = settings.edit();

                String realPath = getRealPathFromURI(url);
                
                editor.putString("IsyakAZANFILE", realPath);
                editor.commit();

                Preference azanfileref = findPreference("IsyakAZANFILE");
                azanfileref.setSummary(realPath);
            }
        }
        break;

        // Adzan file for PreIsyak, base 550.
        case 550: {
            if (resultCode == RESULT_OK) {
                final Uri url = data.getData();

                final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
                final SharedPreferences.Editor editor = settings.edit();

                String realPath = getRealPathFromURI(url);
                
                editor.putString("PreIsyakAZANFILE", realPath);
                editor.commit();

                Preference azanfileref = findPreference("PreIsyakAZANFILE");
                azanfileref.setSummary(realPath);
            }
        }
        break;

        // PreIsyakWide, 550 + 10.
        case 560: {
            if (resultCode == RESULT_OK) {
                Uri returnedUri = data.getData();
                String path = getRealPathFromURI(returnedUri);

                final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
                final SharedPreferences.Editor editor = settings.edit();

                editor.putString("PreIsyakWideBACKGNDFILE", path);
                editor.commit();

                Preference azanfileref = findPreference("PreIsyakWideBACKGNDFILE");
                azanfileref.setSummary(path);                  
            }
        }
        break;
            
        // PreIsyakPotrait, 550 + 20.
        case 570: {
            if (resultCode == RESULT_OK) {
            Uri returnedUri = data.getData();
            String path = getRealPathFromURI(returnedUri);
       	
            final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
    final SharedPreferences.Editor editor = settings.edit();

    editor.putString("PreIsyakPotraitBACKGNDFILE",path);
    editor.commit();
		
    Preference azanfileref = findPreference("PreIsyakPotraitBACKGNDFILE");
		azanfileref.setSummary(path);                  
                }
        }
        break;
        
        // IsyakWide, 500 + 80.
        case 580: {
            if (resultCode == RESULT_OK) {
                Uri returnedUri = data.getData();
                String path = getRealPathFromURI(returnedUri);

                final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
                final SharedPreferences.Editor editor = settings.edit();

                editor.putString("IsyakWideBACKGNDFILE", path);
                editor.commit();

                Preference azanfileref = findPreference("IsyakWideBACKGNDFILE");
                azanfileref.setSummary(path);                  
            }
        }
        break;
        
        // IsyakPotrait, 500 + 90.
        case 590: {
            if (resultCode == RESULT_OK) {
            Uri returnedUri = data.getData();
            String path = getRealPathFromURI(returnedUri);
       	
            final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
    final SharedPreferences.Editor editor = settings.edit();

    editor.putString("IsyakPotraitBACKGNDFILE",path);
    editor.commit();
		
    Preference azanfileref = findPreference("IsyakPotraitBACKGNDFILE");
		azanfileref.setSummary(path);                  
                }
        }
        break;
        
        // Adzan file for Tahajjud, base 600. The Tahajjud and Sahur previews read this same key
        // for both FILE and FILE1.
        case 600: {
            if (resultCode == RESULT_OK) {
                final Uri url = data.getData();

                final SharedPreferences settings = PreferenceManager
                        .getDefaultSharedPreferences(getActivity());
                final SharedPreferences.Editor editor = settings.edit();

                String realPath = getRealPathFromURI(url);
                
                editor.putString("TahajjudAZANFILE", realPath);
                editor.commit();

                Preference azanfileref = findPreference("TahajjudAZANFILE");
                azanfileref.setSummary(realPath);
            }
        }
        break;

        // TahajjudWide, 600 + 10. The four late types use the Pre* offsets because they have no
        // paired Pre* entry.
        case 610: {
            if (resultCode == RESULT_OK) {
                Uri returnedUri = data.getData();
                String path = getRealPathFromURI(returnedUri);

                final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
                final SharedPreferences.Editor editor = settings.edit();

                editor.putString("TahajjudWideBACKGNDFILE", path);
                editor.commit();

                Preference azanfileref = findPreference("TahajjudWideBACKGNDFILE");
                azanfileref.setSummary(path);                  
            }
        }
        break;
            
        // TahajjudPotrait, 600 + 20.
        case 620: {
            if (resultCode == RESULT_OK) {
            Uri returnedUri = data.getData();
            String path = getRealPathFromURI(returnedUri);
       	
            final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
    		final SharedPreferences.Editor editor = settings.edit();
		
    	    editor.putString("TahajjudPotraitBACKGNDFILE",path);
    	    editor.commit();
    			
    	    Preference azanfileref = findPreference("TahajjudPotraitBACKGNDFILE");
    			azanfileref.setSummary(path);                  
                }
        }
        break;
            
        // Adzan file for Sahur, base 650.
        case 650: {
            if (resultCode == RESULT_OK) {
                final Uri url = data.getData();

                final SharedPreferences settings = PreferenceManager
                        .getDefaultSharedPreferences(getActivity());
                final SharedPreferences.Editor editor = settings.edit();

                String realPath = getRealPathFromURI(url);
                
                editor.putString("SahurAZANFILE", realPath);
                editor.commit();

                Preference azanfileref = findPreference("SahurAZANFILE");
                azanfileref.setSummary(realPath);
            }
        }
        break;
           
        // SahurWide, 650 + 10.
        case 660: {
            if (resultCode == RESULT_OK) {
                Uri returnedUri = data.getData();
                String path = getRealPathFromURI(returnedUri);

                final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
                final SharedPreferences.Editor editor = settings.edit();

                editor.putString("SahurWideBACKGNDFILE", path);
                editor.commit();

                Preference azanfileref = findPreference("SahurWideBACKGNDFILE");
                azanfileref.setSummary(path);                  
            }
        }
        break;
        
        // SahurPotrait, 650 + 20.
        case 670: {
            if (resultCode == RESULT_OK) {
            Uri returnedUri = data.getData();
            String path = getRealPathFromURI(returnedUri);
       	
            final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
    		final SharedPreferences.Editor editor = settings.edit();
		
    	    editor.putString("SahurPotraitBACKGNDFILE",path);
    	    editor.commit();
    			
    	    Preference azanfileref = findPreference("SahurPotraitBACKGNDFILE");
    			azanfileref.setSummary(path);                  
                }
        }
        break;
     
        // Adzan file for Dhuha, base 700.
        case 700: {
            if (resultCode == RESULT_OK) {
                final Uri url = data.getData();

                final SharedPreferences settings = PreferenceManager
                        .getDefaultSharedPreferences(getActivity());
                final SharedPreferences.Editor editor = settings.edit();

                String realPath = getRealPathFromURI(url);
                
                editor.putString("DhuhaAZANFILE", realPath);
                editor.commit();

                Preference azanfileref = findPreference("DhuhaAZANFILE");
                azanfileref.setSummary(realPath);
            }
        }
        break;
        
        // DhuhaWide, 700 + 10.
        case 710: {
            if (resultCode == RESULT_OK) {
                Uri returnedUri = data.getData();
                String path = getRealPathFromURI(returnedUri);

                final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
                final SharedPreferences.Editor editor = settings.edit();

                editor.putString("DhuhaWideBACKGNDFILE", path);
                editor.commit();

                Preference azanfileref = findPreference("DhuhaWideBACKGNDFILE");
                azanfileref.setSummary(path);                  
            }
        }
        break;
        
        // DhuhaPotrait, 700 + 20.
        case 720: {
            if (resultCode == RESULT_OK) {
            Uri returnedUri = data.getData();
            String path = getRealPathFromURI(returnedUri);
       	
            final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
    		final SharedPreferences.Editor editor = settings.edit();
		
    	    editor.putString("DhuhaPotraitBACKGNDFILE",path);
    	    editor.commit();
    			
    	    Preference azanfileref = findPreference("DhuhaPotraitBACKGNDFILE");
    			azanfileref.setSummary(path);                  
                }
        }
        break;
            
        // Adzan file for Syuruk, base 750.
        case 750: {
            if (resultCode == RESULT_OK) {
                final Uri url = data.getData();

                final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
                final SharedPreferences.Editor editor = settings.edit();

                String realPath = getRealPathFromURI(url);


                editor.putString("SyurukAZANFILE", realPath);
                editor.commit();

                Preference azanfileref = findPreference("SyurukAZANFILE");
                azanfileref.setSummary(realPath);
            }
        }
        break;
        
        // SyurukWide, 750 + 10.
        case 760: {
            if (resultCode == RESULT_OK) {
                Uri returnedUri = data.getData();
                String path = getRealPathFromURI(returnedUri);

                final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
                final SharedPreferences.Editor editor = settings.edit();

                editor.putString("SyurukWideBACKGNDFILE", path);
                editor.commit();

                Preference azanfileref = findPreference("SyurukWideBACKGNDFILE");
                azanfileref.setSummary(path);                  
            }
        }
        break;
            
        // SyurukPotrait, 750 + 20.
        case 770: {
        if (resultCode == RESULT_OK) {
            Uri returnedUri = data.getData();
            String path = getRealPathFromURI(returnedUri);
       	
            final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
    final SharedPreferences.Editor editor = settings.edit();
		
    editor.putString("SyurukPotraitBACKGNDFILE",path);
    editor.commit();
			
    Preference azanfileref = findPreference("SyurukPotraitBACKGNDFILE");
			azanfileref.setSummary(path);                  
                }
        }
        break;

        // PreImsak tone, 50 + 45 = 95. Each ringtone case stores the picked URI as a string under
        // <type>RingTone, the first key the picker's fallback chain reads next time. These cases
        // have no preference summary to refresh.
        case 95: {
            if (resultCode == RESULT_OK) {
                final Uri uri = data
                        .getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

                final SharedPreferences settings = PreferenceManager
                        .getDefaultSharedPreferences(getActivity());
                final SharedPreferences.Editor editor = settings.edit();

                editor.putString("PreImsakRingTone", uri.toString());
                editor.commit();
            }
        }
            break;
        // Subuh tone, 100 + 45.
        case 145: {
            if (resultCode == RESULT_OK) {
                final Uri uri = data
                        .getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

                final SharedPreferences settings = PreferenceManager
                        .getDefaultSharedPreferences(getActivity());
                final SharedPreferences.Editor editor = settings.edit();

                editor.putString("SubuhRingTone", uri.toString());
                editor.commit();
            }
        }
            break;
        // PreSubuh tone, 150 + 45. As in case 70, the break sits inside the braces.
        case 195: {
            if (resultCode == RESULT_OK) {
                final Uri uri = data
                        .getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

                final SharedPreferences settings = PreferenceManager
                        .getDefaultSharedPreferences(getActivity());
                final SharedPreferences.Editor editor = settings.edit();

                editor.putString("PreSubuhRingTone", uri.toString());
                editor.commit();
            }
            break;
        }
            
        // Zohor tone, 200 + 45.
        case 245: {
            if (resultCode == RESULT_OK) {
                final Uri uri = data
                        .getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

                final SharedPreferences settings = PreferenceManager
                        .getDefaultSharedPreferences(getActivity());
                final SharedPreferences.Editor editor = settings.edit();

                editor.putString("ZohorRingTone", uri.toString());
                editor.commit();
            }
        }
            break;
            
        // PreZohor tone, 250 + 45.
        case 295: {
            if (resultCode == RESULT_OK) {
                final Uri uri = data
                        .getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

                final SharedPreferences settings = PreferenceManager
                        .getDefaultSharedPreferences(getActivity());
                final SharedPreferences.Editor editor = settings.edit();

                editor.putString("PreZohorRingTone", uri.toString());
                editor.commit();

            }
        }
            break;
            
        // Asar tone, 300 + 45.
        case 345: {
            if (resultCode == RESULT_OK) {
                final Uri uri = data
                        .getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

                final SharedPreferences settings = PreferenceManager
                        .getDefaultSharedPreferences(getActivity());
                final SharedPreferences.Editor editor = settings.edit();

                editor.putString("AsarRingTone", uri.toString());
                editor.commit();
            }
        }
            break;
            
        // PreAsar tone, 350 + 45.
        case 395: {
            if (resultCode == RESULT_OK) {
                final Uri uri = data
                        .getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

                final SharedPreferences settings = PreferenceManager
                        .getDefaultSharedPreferences(getActivity());
                final SharedPreferences.Editor editor = settings.edit();

                editor.putString("PreAsarRingTone", uri.toString());
                editor.commit();
            }
        }
            break;
            
        // Maghrib tone, 400 + 45.
        case 445: {
            if (resultCode == RESULT_OK) {
                final Uri uri = data
                        .getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

                final SharedPreferences settings = PreferenceManager
                        .getDefaultSharedPreferences(getActivity());
                final SharedPreferences.Editor editor = settings.edit();

                editor.putString("MaghribRingTone", uri.toString());
                editor.commit();
            }
        }
            break;

        // PreMaghrib tone, 450 + 45.
        case 495: {
            if (resultCode == RESULT_OK) {
                final Uri uri = data
                        .getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

                final SharedPreferences settings = PreferenceManager
                        .getDefaultSharedPreferences(getActivity());
                final SharedPreferences.Editor editor = settings.edit();

                editor.putString("PreMaghribRingTone", uri.toString());
                editor.commit();
            }
        }
            break;
            
        // Isyak tone, 500 + 45.
        case 545: {
            if (resultCode == RESULT_OK) {
                final Uri uri = data
                        .getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

                final SharedPreferences settings = PreferenceManager
                        .getDefaultSharedPreferences(getActivity());
                final SharedPreferences.Editor editor = settings.edit();

                editor.putString("IsyakRingTone", uri.toString());
                editor.commit();
            }
        }
            break;
            
        // PreIsyak tone, 550 + 45.
        case 595: {
            if (resultCode == RESULT_OK) {
                final Uri uri = data
                        .getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

                final SharedPreferences settings = PreferenceManager
                        .getDefaultSharedPreferences(getActivity());
                final SharedPreferences.Editor editor = settings.edit();

                editor.putString("PreIsyakRingTone", uri.toString());
                editor.commit();
            }
        }
            break;
            
        // Tahajjud tone, 600 + 45.
        case 645: {
            if (resultCode == RESULT_OK) {
                final Uri uri = data
                        .getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

                final SharedPreferences settings = PreferenceManager
                        .getDefaultSharedPreferences(getActivity());
                final SharedPreferences.Editor editor = settings.edit();

                editor.putString("TahajjudRingTone", uri.toString());
                editor.commit();
            }
        	}	
            break;
            
        // Sahur tone, 650 + 45.
        case 695: {
            if (resultCode == RESULT_OK) {
                final Uri uri = data
                        .getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

                final SharedPreferences settings = PreferenceManager
                        .getDefaultSharedPreferences(getActivity());
                final SharedPreferences.Editor editor = settings.edit();

                editor.putString("SahurRingTone", uri.toString());
                editor.commit();
            }
        }
            break;
            
        // Dhuha tone, 700 + 45.
        case 745: {
            if (resultCode == RESULT_OK) {
                final Uri uri = data
                        .getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

                final SharedPreferences settings = PreferenceManager
                        .getDefaultSharedPreferences(getActivity());
                final SharedPreferences.Editor editor = settings.edit();

                editor.putString("DhuhaRingTone", uri.toString());
                editor.commit();
            }
        }
            break;
            
        // Syuruk tone, 750 + 45, the highest request code this switch handles.
        case 795: {
            if (resultCode == RESULT_OK) {
                final Uri uri = data
                        .getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

                final SharedPreferences settings = PreferenceManager
                        .getDefaultSharedPreferences(getActivity());
                final SharedPreferences.Editor editor = settings.edit();

                editor.putString("SyurukRingTone", uri.toString());
                editor.commit();
            }
        }
            break;

        // Nearby-mosque tone from the picker wired in onCreate. As in case 1, the try block turns
        // a missing intent or a null picked URI into a toast instead of storing anything.
        case 2: {
            if (resultCode == RESULT_OK) {
                try {
                    final Uri uri = data
                            .getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

                    final SharedPreferences settings = PreferenceManager
                            .getDefaultSharedPreferences(getActivity());
                    final SharedPreferences.Editor editor = settings.edit();

                    editor.putString("NearbyMosqueRingTone", uri.toString());
                    editor.commit();
                } catch (Exception ex) {
                    showMsg("get resultCode error!");
                }
            }
        }
            break;
		}
	}

	
    /**
     * Resolves a content URI to a file system path through the DATA column. Returns null when
     * there is no cursor, no DATA column or no row, and callers store whatever comes back. The
     * cursor is never closed here.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        // loadInBackground runs the query synchronously on the calling thread, which is the UI
        // thread when called from onActivityResult, so a slow provider blocks it for the duration
        // of the query.
        CursorLoader loader = new CursorLoader(mContext, contentUri, proj, null, null, null);
        Cursor cursor = loader.loadInBackground();
        if (cursor == null) return null;
        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        if (column_index < 0 || !cursor.moveToFirst()) return null;
        return cursor.getString(column_index);
    }
	
	
	public void onSharedPreferenceChanged(
			final SharedPreferences sharedPreferences, final String key) {
		// findPreference returns null for keys that are not on this screen, such as ring_path or
		// the RingTone keys, which are committed without a matching preference.
		final Preference pref = findPreference(key);

		// The instanceof test also screens out null. Every list preference, including the Repeat
		// lists, gets its summary from the chosen entry text here.
		if (pref instanceof ListPreference) {
			final ListPreference listPref = (ListPreference) pref;
			pref.setSummary(listPref.getEntry());

		}
		// For the adzan file keys below, the summary mirrors the stored path. An empty value shows
		// as blank rather than "Default (Customize)", so the two default-reset handlers set their
		// summary directly after committing.
		if (key.equals("PreSubuhAZANFILE")) {
			pref.setSummary(sharedPreferences.getString("PreSubuhAZANFILE", ""));
		}
		if (key.equals("PreZohorAZANFILE")) {
			pref.setSummary(sharedPreferences.getString("PreZohorAZANFILE", ""));
		}
		if (key.equals("PreAsarAZANFILE")) {
			pref.setSummary(sharedPreferences.getString("PreAsarAZANFILE", ""));
		}
		if (key.equals("PreMaghribAZANFILE")) {
			pref.setSummary(sharedPreferences
					.getString("PreMaghribAZANFILE", ""));
		}
		if (key.equals("PreIsyakAZANFILE")) {
			pref.setSummary(sharedPreferences.getString("PreIsyakAZANFILE", ""));
		}
		if (key.equals("SubuhAZANFILE")) {
			pref.setSummary(sharedPreferences.getString("SubuhAZANFILE", ""));
		}
		if (key.equals("ZohorAZANFILE")) {
			pref.setSummary(sharedPreferences.getString("ZohorAZANFILE", ""));
		}
		if (key.equals("AsarAZANFILE")) {
			pref.setSummary(sharedPreferences.getString("AsarAZANFILE", ""));
		}
		if (key.equals("MaghribAZANFILE")) {
			pref.setSummary(sharedPreferences.getString("MaghribAZANFILE", ""));
		}
		if (key.equals("IsyakAZANFILE")) {
			pref.setSummary(sharedPreferences.getString("IsyakAZANFILE", ""));
		}
		if (key.equals("TahajudAZANFILE")) {
			pref.setSummary(sharedPreferences.getString("TahajudAZANFILE", ""));
		}
		if (key.equals("DhuhaAZANFILE")) {
			pref.setSummary(sharedPreferences.getString("DhuhaAZANFILE", ""));
		}
		if (key.equals("SahurAZANFILE")) {
			pref.setSummary(sharedPreferences.getString("SahurAZANFILE", ""));
		}
		if (key.equals("SyurukAZANFILE")) {
			pref.setSummary(sharedPreferences.getString("SyurukAZANFILE", ""));
		}
        
	    // The minute-valued keys reuse setSummary, so their summaries always carry the "
	    // minute(s)" suffix, both after the first load in onCreate and after each change.
	    if(key.equals("TAHAJUDTIME2")) {
	    	setSummary("TAHAJUDTIME2");
		} 
	    if(key.equals("TAHAJUDTIME3")) {
	    	setSummary("TAHAJUDTIME3");
		}
	    if(key.equals("ALERTPRIOR2")) {
	    	setSummary("ALERTPRIOR2");
		} 
	    if(key.equals("UPDATEINTERVAL2")) {
	    	setSummary("UPDATEINTERVAL2");
		}       
	    
        if (key.equals("prefAutoRingerSilentMinuteSubuh")) {
			setSummary("prefAutoRingerSilentMinuteSubuh");
		}
        if (key.equals("prefAutoRingerSilentMinuteZohor")) {
			setSummary("prefAutoRingerSilentMinuteZohor");
		}
        if (key.equals("prefAutoRingerSilentMinuteAsar")) {
			setSummary("prefAutoRingerSilentMinuteAsar");
		}
        if (key.equals("prefAutoRingerSilentMinuteMaghrib")) {
			setSummary("prefAutoRingerSilentMinuteMaghrib");
		}
        if (key.equals("prefAutoRingerSilentMinuteIsyak")) {
			setSummary("prefAutoRingerSilentMinuteIsyak");
		}
        
        if (key.equals("prefAutoRingerSilentMinuteJumaat")) {
			setSummary("prefAutoRingerSilentMinuteJumaat");
		}        	
	}

	/**
	 * Centred toast used for short confirmations. Halving the default offsets pulls it close to
	 * the middle of the screen.
	 */
	private void showMsg(String msg) {
		Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG);
		// getXOffset and getYOffset are read before setGravity changes them, so the halving
		// applies to the toast's initial offsets.
		toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
		toast.show();
	}
}
