/*
 * Lets the user configure one prayer slot and one day type, both passed as extras in the launching
 * intent: daily and azan-disable switches, auto-silent, and which audio file plays. Each setting
 * is stored in default SharedPreferences under a key built from the slot name plus the day type.
 * The on-screen checkboxes persist under generic keys, and onSharedPreferenceChanged copies them
 * into those composite keys. Audio can be picked from the device, reset to default, test-played
 * through AzanPlayService, or downloaded: an AsyncTask fetches a JSON list, a dialog shows it, a
 * chosen entry goes to WorkManager, and broadcasts drive a progress notification.
 */
package bravivex.waktusolat.com;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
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
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.androidquery.AQuery;
import com.bravivex.lib.JSONfunctions;
import com.bravivex.lib.BravivexApplication;
import com.ixremex.lib.SolatAreaCore;
import com.ixremex.lib.SolatareacodeWorker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailyAdvancedSetting extends PreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener{


    /**
     * Slot name from the SOLATTYPE extra; together with DayType it forms part of every stored key
     * on this screen.
     */
    private String SolatType;
    private String DayType;
    /**
     * Server base URL read from the database; the list and download URLs are built by appending
     * script paths to it.
     */
    String download_svr;
    /**
     * Name of the file last chosen in the download dialog; the broadcast receiver uses it to
     * locate the finished file under adzans.
     */
    public String CurFile = "";
    /**
     * Slot the current download belongs to, set when an AsyncDemo is built; keys written from the
     * dialog use CurKey+DayType.
     */
    public String CurKey = "";
    public String packageName = "";

    private ProgressDialog mProgressDialog=null;
    /**
     * Entries behind the download dialog's list, replaced by each renderAzanlist call; item clicks
     * index into it by position, so it must stay in step with the adapter.
     */
    private List<JSONObject> items;
    /**
     * Created only when a download is enqueued, so progress broadcasts arriving before that are
     * skipped by the null checks in the receiver.
     */
    private NotificationCompat.Builder mBuilder=null;
    private NotificationManager mNotifyManager;
    /**
     * Application context, set only when the intent has extras; getRealPathFromURI and the
     * download path depend on it.
     */
    private Context mContext;

    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.daily_advanced);

        Bundle extras = getIntent().getExtras();
        // All setup, including the preference listener and the context field, runs only when
        // extras are present; without them the preferences are shown unbound.
        if (extras != null) {
            Window w = getWindow();
            WindowInsetsControllerCompat wic = WindowCompat.getInsetsController(w, w.getDecorView());
            wic.hide(WindowInsetsCompat.Type.systemBars());
            mContext = getApplicationContext();
            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            // Registered before the checkboxes are set below, so a setChecked that changes a value
            // triggers onSharedPreferenceChanged, which writes that same value back to the
            // composite key.
            sharedPreferences.registerOnSharedPreferenceChangeListener(this);

            this.packageName = getPackageName();
            Preference pref;

            com.bravivex.lib.DatabaseHandler mDbHelper = SolatApplication.getHelper(getApplicationContext());
            this.download_svr = mDbHelper.get_download_svr();

            // The caller must supply SOLATTYPE, since a null would throw at the first equals
            // below; a name not listed leaves the default title.
            this.SolatType = (String) extras.getString("SOLATTYPE");
            this.DayType = (String) extras.getString("DAYTYPE");
            if ( this.SolatType.equals("PreZohor")==true )
                setTitle( this.DayType+ " Zuhr Early Audio Notification Options");
            if ( this.SolatType.equals("PreAsar")==true )
                setTitle( this.DayType+ " Asr Early Audio Notification Options");
            if ( this.SolatType.equals("PreMaghrib")==true )
                setTitle( this.DayType+ " Maghrib Early Audio Notification Options");
            if ( this.SolatType.equals("PreIsyak")==true )
                setTitle( this.DayType+ " Isya' Early Audio Notification Options");
            if ( this.SolatType.equals("PreImsak")==true )
                setTitle( this.DayType+ " Imsak Early Audio Notification Options");
            if ( this.SolatType.equals("PreSubuh")==true )
                setTitle( this.DayType+ " Fajr Early Audio Notification Options");
            if ( this.SolatType.equals("Tahajjud")==true )
                setTitle( this.DayType+ " Tahajjud Audio Notification Options");
            if ( this.SolatType.equals("Sahur")==true )
                setTitle( this.DayType+ " Sahur Audio Notification Options");
            if ( this.SolatType.equals("Subuh")==true )
                setTitle( this.DayType+ " Fajr Audio Notification Options");
            if ( this.SolatType.equals("Syuruk")==true )
                setTitle( this.DayType+ " Sunrise Audio Notification Options");
            if ( this.SolatType.equals("Dhuha")==true )
                setTitle( this.DayType+ " Dhuha Audio Notification Options");
            if ( this.SolatType.equals("Zohor")==true )
                setTitle( this.DayType+ " Zuhr Audio Notification Options");
            if ( this.SolatType.equals("Asar")==true )
                setTitle( this.DayType+ " Asr Audio Notification Options");
            if ( this.SolatType.equals("Maghrib")==true )
                setTitle( this.DayType+ " Maghrib Audio Notification Options");
            if ( this.SolatType.equals("Isyak")==true )
                setTitle( this.DayType+ " Isya' Audio Notification Options");

            //*** pref daily
            pref = findPreference("prefDaily");
            // The checkbox persists under the generic key shared by every slot, so its state is
            // reloaded here from the slot and day specific key each time the screen opens.
            if ( pref!=null && (pref instanceof CheckBoxPreference) ) {
                CheckBoxPreference appearPref = (CheckBoxPreference) pref;
                appearPref.setChecked( sharedPreferences.getBoolean("prefDaily"+this.SolatType+this.DayType,false) );
            }

            //** for pref disable azan
            pref = findPreference("prefDisableAzan");
            if ( pref!=null && (pref instanceof CheckBoxPreference) ) {
                CheckBoxPreference appearPref = (CheckBoxPreference) pref;
                appearPref.setChecked( sharedPreferences.getBoolean("prefDisableAzan"+this.SolatType+this.DayType,false) );
            }

            //** for pref disable auto silent
            pref = findPreference("prefDisableAutoSilent");
            if ( pref!=null  ) {
                if ( (pref instanceof CheckBoxPreference) ) {
                    CheckBoxPreference appearPref = (CheckBoxPreference) pref;
                    appearPref.setChecked(sharedPreferences.getBoolean("prefDisableAutoSilent" + this.SolatType + this.DayType, false));
                }
                // Auto-silent applies only to the five obligatory prayer slots; for early,
                // Tahajjud, Sahur, Syuruk and Dhuha entries the option is removed from the screen.
                if ( this.SolatType.equals("Subuh")==false &&
                        this.SolatType.equals("Zohor")==false &&
                        this.SolatType.equals("Asar")==false &&
                        this.SolatType.equals("Maghrib")==false &&
                        this.SolatType.equals("Isyak")==false )
                    getPreferenceScreen().removePreference(pref);
            }

            //**** for azan selection
            pref = findPreference("AZANFILE");
            if (pref != null) {
                // An empty stored path means the default audio, shown as "Default (Customize)";
                // the same empty value is what DefaultAzan writes.
                String human = sharedPreferences.getString( this.SolatType+this.DayType+"AZANFILE","");
                if ( human.length()==0 ) human = "Default (Customize)";
                pref.setSummary( human );
                pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @SuppressWarnings("deprecation")
                    public boolean onPreferenceClick(Preference preference) {

                        // Opens the system audio picker; the choice returns to onActivityResult
                        // under request code 1000, which must match the check there.
                        Intent intent = new Intent(Intent.ACTION_PICK,
                                android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);

                        startActivityForResult(intent, 1000);

                        return true;
                    }
                });
            }

            //*** default azan ***
            pref = findPreference("DefaultAzan");
            if ( pref!=null ) {
                pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @SuppressWarnings("deprecation")
                    public boolean onPreferenceClick(Preference preference) {
                        Context mContext = getApplicationContext();
                        SharedPreferences settings = PreferenceManager
                                .getDefaultSharedPreferences(mContext);
                        SharedPreferences.Editor editor = settings.edit();
                        // Clearing to an empty string makes TestAzan see a non-existent file and
                        // send TYPE 0.
                        editor.putString( SolatType+DayType+"AZANFILE", "");
                        editor.commit();
                        findPreference("AZANFILE").setSummary( "Default (Customize)" );
                        return true;
                    }
                });
            }

            pref = findPreference("Download");
            if ( pref!=null ) {
                pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @SuppressWarnings("deprecation")
                    public boolean onPreferenceClick(Preference preference) {
                        // Constructing the task builds the dialog and sets CurKey on the UI
                        // thread; the list fetch then runs on the thread pool.
                        AsyncDemo task2 = new AsyncDemo( SolatType );
                        task2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, DailyAdvancedSetting.this);
                        return true;
                    }
                });
            }

            pref = findPreference("TestAzan");
            if ( pref!=null ) {        
                	pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @SuppressWarnings("deprecation")
						public boolean onPreferenceClick(Preference preference) {
                    		
                    		Context mContext = getApplicationContext();
                            SharedPreferences settings = PreferenceManager
                                .getDefaultSharedPreferences(mContext);
                            String azanFile = settings.getString( SolatType+DayType+"AZANFILE", "");
                            String ContentStr = SolatType;
                            // The repeat count is keyed by slot only, not by day type, and must
                            // parse as an integer; a non-numeric stored value throws here.
                            int repeat_times = Integer.valueOf( settings.getString( SolatType+"Repeat","3") );
                            	
                                // An empty path yields a File that does not exist, so the unset
                                // case falls into the TYPE 0 branch without FILE.
                                File file = new File( azanFile );
                            	
                    		 		Intent intent = new Intent(DailyAdvancedSetting.this, AzanPlayService.class);
                                    if (file.exists()==false) {
                                        Log.d("WS",azanFile +" not exists!");
                                        intent.putExtra("TYPE",0);
                                    }
                                    else {
                                        Log.d("WS",azanFile+" exists!");
                                        intent.putExtra("TYPE",1);
                                        intent.putExtra("FILE", azanFile);
                                    }
                                    
                                    intent.putExtra("TEST",true);  
                                    intent.putExtra("EMULATED",true);//testing purpose
                                    intent.putExtra("DIRECT_PLAY",true);//testing purpose
                                    intent.putExtra("WaktuSolat",SolatType);
                                    intent.putExtra("WaktuStr", ContentStr);
                                    intent.putExtra("AzanStr", ContentStr);
                                    intent.putExtra("BEFORE_SOLAT",0);
                                    intent.putExtra("DOA_AFTER_ADZAN",false);
                                    intent.putExtra("REPEAT",repeat_times);

                                    // Tahajjud and Sahur are sent with BEFORE_SOLAT set to 1 plus
                                    // a second file pair, TYPE1 and FILE1, read from the same
                                    // stored key.
                                    if ( SolatType.equals("Tahajjud")==true || SolatType.equals("Sahur")==true ) {
                                        repeat_times = Integer.valueOf(settings.getString(SolatType + "Repeat", "3"));
                                        intent.putExtra("BEFORE_SOLAT",1);
                                        intent.putExtra("WaktuStr", ContentStr);
                                        intent.putExtra("AzanStr", ContentStr);
                                        intent.putExtra("REPEAT",repeat_times);
                                        String azanFile1 = settings.getString( SolatType+DayType+"AZANFILE", "");

                                        file = new File( azanFile );
                                        if (file.exists()==true) {
                                            intent.putExtra("TYPE1",1);
                                            intent.putExtra("FILE1", azanFile1);
                                        }
                                        else {
                                            intent.putExtra("TYPE1",0);
                                            intent.putExtra("FILE1","");
                                        }
                                    }

                                    startService(intent);

                            return true;
                        }
                    });
            }

        }

    }


    @SuppressWarnings("deprecation")
    private String getRealPathFromURI(Uri contentUri) {
        String[] projection = {
                MediaStore.Images.Media.DATA
        };
        CursorLoader cursorLoader = new CursorLoader(
                mContext,
                contentUri, projection, null, null, null);
        Cursor cursor =cursorLoader.loadInBackground();
        if (cursor == null) return null;
        int column_index =
                cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        if (column_index < 0 || !cursor.moveToFirst()) return null;
        return cursor.getString(column_index);
    }


    @SuppressWarnings("deprecation")
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        if(resultCode == RESULT_OK){
            if (requestCode == 1000) {
                Context mContext = getApplicationContext();

                if(resultCode == RESULT_OK) {
                    Uri selectedImage = imageReturnedIntent.getData();
                    String path = null;
                    if ( selectedImage!=null ) 
                        path = getRealPathFromURI(selectedImage);
                    if (path != null) {
                        SharedPreferences settings = PreferenceManager
                                .getDefaultSharedPreferences(mContext);
                        SharedPreferences.Editor editor = settings.edit();
                        // Stored under the same slot-plus-day key that the preference summary and
                        // TestAzan read.
                        editor.putString( this.SolatType+this.DayType+"AZANFILE", path);
                        editor.commit();
                        findPreference("AZANFILE").setSummary( path );
                    }
                }
            }
        }
    }



    /**
     * Copies a server listing into list_items, dropping "." and ".." and tagging each other object
     * with "file" as "true" or "false" by whether adzans/<name> already exists under the external
     * path. An entry without a name raises JSONException and stays untagged, but is still added,
     * so the adapter shows it with the undownloaded image.
     */
    private void addItems(JSONArray arr, List<JSONObject> list_items) {
        JSONObject obj;
        for ( int i = 0; i<arr.length(); i++ ) {
            obj = arr.optJSONObject(i);
            try {
                if (obj.getString( "name" ).equals( "." )) continue;
                if (obj.getString( "name" ).equals( ".." )) continue;
                File file = new File( BravivexApplication.get_external_path().getAbsolutePath() + "/adzans/" + obj.getString( "name" ));
                if (file.exists())
                    obj.put( "file", "true");
                else
                    obj.put( "file", "false");
            } catch (JSONException e) {
            }
            list_items.add(obj);
        }

    }

    @Override
    @SuppressLint("NewApi")
    protected void onResume() {
        // Register for broadcasts
        super.onResume();
        // Android 13 and later require an explicit export flag; RECEIVER_NOT_EXPORTED limits
        // delivery to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, new IntentFilter("service receiver"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, new IntentFilter("service receiver"));
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so broadcasts sent while the screen is not in
        // front are missed and the notification stops updating.
        unregisterReceiver(receiver);
    }

    /**
     * Listens on the "service receiver" action. A result of 300 completes the notification and, if
     * adzans/CurFile exists, reports its path and shows it as the AZANFILE summary. A result of
     * 200 sets the bar to PROGRESS out of 100, and any other code, including a missing result read
     * as 0, shows a failure toast.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                int resultCode = bundle.getInt("result");
                int progress = bundle.getInt("PROGRESS");
                String key = bundle.getString("KEY");
                if (resultCode == 300) {
                    if ( mBuilder !=null ) {
                        mBuilder.setContentText("Download complete")
                                .setProgress(0, 0, false);
                        // Notification id 0 is reused so each update replaces the previous one.
                        mNotifyManager.notify(0, mBuilder.build());
                    }

                    final File file = new File( BravivexApplication.get_external_path().getAbsolutePath() + "/adzans/" + CurFile);
                    if ( file.exists() == true ) {
                        Toast.makeText(DailyAdvancedSetting.this, "Download complete. Download URI: " + file.getAbsolutePath(),
                                Toast.LENGTH_LONG).show();

                        Preference pref = findPreference("AZANFILE");
                        // Only the summary changes here; this receiver does not write the path
                        // into SharedPreferences.
                        if (pref != null) {
                            String human = file.getAbsolutePath();
                            if (human.length() == 0) human = "Default (Customize)";
                            pref.setSummary(human);
                        }
                    }

                } else if ( resultCode==200 ) {
                    if ( mBuilder !=null ) {
                        mBuilder.setProgress(100, progress, false);
                        mNotifyManager.notify(0, mBuilder.build());
                    }
                } else {
                    Toast.makeText(DailyAdvancedSetting.this, "Download failed", Toast.LENGTH_LONG).show();
                }
            }
        }
    };


    /**
     * Fetches the server's audio list for one slot and shows it in a dialog. The constructor
     * builds the dialog and its click handler on the UI thread, and doInBackground downloads the
     * JSON. onPostExecute passes it to renderAzanlist, which fills the list and shows the dialog,
     * while a null result leaves the dialog unshown.
     */
    class AsyncDemo extends AsyncTask<Context, ProgressBar, JSONArray> {
        String Code = null;
        Boolean cancelTask = true;
        Dialog mydialog;
        View myView;
        
        AsyncDemo( String Code ) {
            this.Code = Code;  

            DailyAdvancedSetting.this.CurKey = Code;

            this.mydialog = new Dialog(DailyAdvancedSetting.this);
            myView = LayoutInflater.from( DailyAdvancedSetting.this).inflate(R.layout.mp3list, null);
            this.mydialog.setContentView(this.myView);

            ListView listView = (ListView) this.mydialog.findViewById(R.id.listview_theme_list);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent,
                                        final View view, int position, long id) {

                    final JSONObject theme = items.get(position);
                    // CurFile is set before any check, so it holds the tapped name even when the
                    // download is later refused.
                    CurFile = theme.optString( "name" );

                    long internal_usable = BravivexApplication.get_external_path().getUsableSpace();
                    // Downloads are refused when fewer than 15000 bytes are usable on the external
                    // path, whatever the listed size.
                    if ( internal_usable<(15000) ) {
                        showMsg( "Not enough space left!");
                    } else {
                        String n = theme.optString( "size" );                                    
                        
                        File adzanDir = new File( BravivexApplication.get_external_path().getAbsolutePath() + "/adzans/");
                        File file = new File( BravivexApplication.get_external_path().getAbsolutePath() + "/adzans/" + CurFile);
                        // Rejects names that resolve outside adzans, such as "../x", before any
                        // file is touched.
                        if ( !isInsideFolder(adzanDir, file) ) {
                            showMsg( "Invalid file name. Download cancelled!");
                            mydialog.dismiss();
                            mydialog = null;
                            return;
                        }
                        // An already downloaded file is selected directly: its path is stored
                        // under CurKey+DayType and shown, and no download starts.
                        if ( file.exists() == true ) {

                            showMsg( "File is already exist. Download cancelled!");

                            Preference pref = findPreference("AZANFILE");
                            if ( pref!=null ) {
                                String human = file.getAbsolutePath();
                                if (human.length() == 0) human = "Default (Customize)";
                                Context mContext = getApplicationContext();
                                SharedPreferences settings = PreferenceManager
                                    .getDefaultSharedPreferences(mContext);
                                SharedPreferences.Editor editor = settings.edit();
                                editor.putString( CurKey+DayType+"AZANFILE", human);
                                editor.commit();
                                pref.setSummary( human );
                            }

                            mydialog.dismiss();
                            mydialog = null;
                            return;
                        }

                        mydialog.dismiss();
                        mydialog = null;

                        // The worker input carries the file name, the listed size, the preference
                        // key it belongs to and the download URL built from the server base and
                        // the file name.
                        final Data med_data = new Data.Builder()
                                .putString("action_type", "get_azan_file")
                                .putString("filename", CurFile)
                                .putString("SIZE", n)
                                .putString("KEY", CurKey+DayType)
                                .putString("urlpath", download_svr + "bravivex/downloadclick.php?file="+CurFile)
                                .build();
                        WorkRequest medWork = new OneTimeWorkRequest.Builder(SolatareacodeWorker.class)
                                .setInputData(med_data)
                                .build();
                        WorkManager.getInstance(mContext).enqueue(medWork);
                        // The builder is made after the work is enqueued; until this first runs,
                        // the receiver's null checks skip notification updates.
                        mNotifyManager =
                                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        mBuilder = new NotificationCompat.Builder(mContext);
                        mBuilder.setContentTitle("File Download")
                                .setContentText("Download in progress")
                                .setSmallIcon(R.drawable.appicon);
                    }


                }
            });

            this.mydialog.setTitle("Select file [more collections will come]");
            this.mydialog.setCancelable(true);
        }

        @Override
        protected JSONArray doInBackground(Context... params) {
            
            JSONArray azanfiles;
            // The list request is keyed by CurKey, the slot name, so each slot gets its own file
            // list; a null from getJSONfromURL reaches onPostExecute, which then shows nothing.
            String urlStr = download_svr+"bravivex/listazanfiles.php?key="+DailyAdvancedSetting.this.CurKey;
            Log.d("WS",urlStr);
            azanfiles = JSONfunctions.getJSONfromURL( urlStr );
            return azanfiles;
        }

        @Override
        protected void onPostExecute(JSONArray result_azans) {
            if ( result_azans!=null ) {
                renderAzanlist( result_azans, this.myView, this.mydialog );
            }
        }

        protected void stopIt() {
            this.cancelTask = false;
        }
    }

    /**
     * Formats a byte count with one decimal. exp is the whole power of unit not above bytes and
     * picks the prefix: 1500 with si gives exp 1, "k", "1.5 kB"; 2048 without si gives exp 1,
     * "Ki", "2.0 KiB". Counts under the unit return plain bytes, such as "999 B". String.format
     * uses the default locale, so the decimal mark may be a comma.
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    protected AQuery listAq;

    /**
     * Rebuilds items from the fetched array, binds an adapter over it to the dialog's list view
     * through AQuery, then shows the dialog, so the dialog appears only once data is ready.
     */
    public void renderAzanlist(JSONArray result_azans, View myView, Dialog mydialog) {
        if ( result_azans==null ) {
        } else {
            addItems(result_azans, this.items = new ArrayList<JSONObject>());
            this.listAq = new AQuery(myView);
            ArrayAdapter<JSONObject> aa = new ArrayAdapter<JSONObject>(DailyAdvancedSetting.this, R.layout.grid_item, this.items) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {

                    View v = convertView;

                    // Reuses the recycled row view when one is given and inflates grid_item only
                    // otherwise.
                    if (v == null) {
                        LayoutInflater vi = getLayoutInflater();
                        v = vi.inflate(R.layout.grid_item, null);
                    }

                    JSONObject o = getItem(position);
                    AQuery aq = new AQuery(v);

                    aq.id(R.id.tv_file_desc).text(o.optString("name"));
                    // A missing or non-numeric "size" makes Long.valueOf throw, so the server must
                    // send sizes as decimal integers.
                    String n = humanReadableByteCount( Long.valueOf(o.optString( "size" )), true);
                    String p = o.optString( "desc" );

                    aq.id(R.id.tv_file_id).text( n+" "+p );

                    // The "file" flag set by addItems chooses which server image marks the row as
                    // downloaded or not.
                    if ( o.optString( "file" ).equals("true") ) {
                        String photo = o.optString("link_downloaded");
                        aq.id(R.id.mosque_image).progress(null).image(photo, true, true, 0, 0, null, 0, 1.0F);
                    } else {
                        String photo = o.optString("link_undownloaded");
                        aq.id(R.id.mosque_image).progress(null).image(photo, true, true, 0, 0, null, 0, 1.0F);
                    }
                    return v;
                }
            };

            ((AQuery)this.listAq.id(R.id.listview_theme_list)).adapter(aa);

            mydialog.show();
        }
    }


    /**
     * Returns an intent aimed at SolatAreaCore on every SDK level.
     */
    public Intent get_download_service() {
        Intent downloadWorkerIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            downloadWorkerIntent = new Intent(this, SolatAreaCore.class);
        } else {
            downloadWorkerIntent = new Intent(this, SolatAreaCore.class);
        }
        return downloadWorkerIntent;
    }

    

    /**
     * Compares canonical paths, so "..", "." and symlinks are resolved first. The appended
     * separator keeps a sibling such as adzansX from matching, and the folder itself does not
     * count as inside. An IOException while resolving returns false, which cancels the download.
     */
    private static boolean isInsideFolder(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void showMsg(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        // Centres the toast and halves its default offsets.
        toast.setGravity( Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2 );
        toast.show();
    }

    /**
     * Mirrors each of the three screen checkboxes, which persist under generic keys, into the key
     * for this slot and day type. The composite keys written here match none of the three tests,
     * so their change events do nothing and the writes do not recurse.
     */
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
            String key) {

        if ( key.equals("prefDaily") ) {
            Preference pref = findPreference(key);
            // The value is read from the preference object, which already holds the value just
            // persisted under the generic key.
            if ( pref instanceof CheckBoxPreference ) {
                CheckBoxPreference checkBoxPreference = (CheckBoxPreference) pref;
                Context mContext = getApplicationContext();
                SharedPreferences settings = PreferenceManager
                        .getDefaultSharedPreferences(mContext);
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("prefDaily"+SolatType+DayType, checkBoxPreference.isChecked() );
                editor.commit();
            }
        }

        if ( key.equals("prefDisableAzan") ) {
            Preference pref = findPreference(key);
            if ( pref instanceof CheckBoxPreference ) {
                CheckBoxPreference checkBoxPreference = (CheckBoxPreference) pref;
                Context mContext = getApplicationContext();
                SharedPreferences settings = PreferenceManager
                        .getDefaultSharedPreferences(mContext);
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("prefDisableAzan"+SolatType+DayType, checkBoxPreference.isChecked() );
                editor.commit();
            }
        }

        if ( key.equals("prefDisableAutoSilent") ) {
            Preference pref = findPreference(key);
            if ( pref instanceof CheckBoxPreference ) {
                CheckBoxPreference checkBoxPreference = (CheckBoxPreference) pref;
                Context mContext = getApplicationContext();
                SharedPreferences settings = PreferenceManager
                        .getDefaultSharedPreferences(mContext);
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("prefDisableAutoSilent"+SolatType+DayType, checkBoxPreference.isChecked() );
                editor.commit();
            }
        }
        
    }
}
