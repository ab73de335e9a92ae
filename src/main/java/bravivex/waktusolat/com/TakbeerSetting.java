/*
 * A preference screen for Eid takbeer audio: it sets the repeat count, resets to the default
 * sound, plays a test through AzanPlayService, and picks or downloads a file. A download click
 * runs AsyncDemo, which fetches a JSON file list from download_svr. renderAzanlist then filters
 * that list through addItems and shows it in AsyncDemo's dialog. Tapping an item either reuses a
 * file already in the adzans folder or queues a SolatareacodeWorker job and prepares a
 * notification. The receiver, registered only between onResume and onPause, turns "service
 * receiver" broadcasts into notification progress and the final summary. CurFile, CurKey, items,
 * mBuilder and download_svr link these steps.
 */
package bravivex.waktusolat.com;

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
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.androidquery.AQuery;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.JSONfunctions;
import com.bravivex.lib.BravivexApplication;
import com.ixremex.lib.SolatareacodeWorker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TakbeerSetting extends PreferenceActivity  {
    /**
     * The item listener sets CurFile to the tapped name, and the receiver reads it on completion
     * to find the downloaded file; the AsyncDemo constructor sets CurKey, which goes into the list
     * URL and the worker input.
     */
    public String CurFile = "";
    public String CurKey = "";
    public String packageName = "";

    Context mContext;

    private ProgressDialog mProgressDialog=null;
    private NotificationManager mNotifyManager;
    /**
     * mBuilder stays null until a download is queued, so the receiver posts no notification for
     * broadcasts that arrive before that.
     */
    private NotificationCompat.Builder mBuilder = null;
    private String RepeatStr = "3";
    /**
     * Loaded from the "profile" metadata in onCreate and sent as a query parameter when the file
     * list is fetched.
     */
    private String user_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.eidtakbeer);

        mContext = getApplicationContext();
        DatabaseHandler db = BravivexApplication.getHelper(TakbeerSetting.this);
        user_id = db.get_meta_data("profile", "user_id", "");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

        // The base prefix for both the listing URL and the download URL. It is set here, before
        // any click handler can run.
        download_svr = db.get_download_svr();

        packageName = getPackageName();

        Preference pTest = findPreference("TestTakbeer");
        if (pTest != null) {
            pTest.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    String mediafile = prefs.getString("EidTakbeerAZANFILE", "");
                    File testfile = new File(mediafile);
                    // The stored repeat is kept as a string, because ListPreference values are
                    // strings, and is parsed here; it defaults to "3".
                    int repeat = Integer.valueOf(prefs.getString("EidTakbeerRepeat", "3"));

                    Intent i = new Intent(TakbeerSetting.this, AzanPlayService.class);
                    // When no file exists at the stored path, the service gets TYPE 0 and no FILE
                    // extra; otherwise it gets TYPE 1 and the path.
                    if(!testfile.exists()){
                        Log.d("WS", mediafile+" not exists!");
                        i.putExtra("TYPE", 0);
                    }
                    else {
                        Log.d("WS", mediafile+" exists!");
                        i.putExtra("TYPE", 1);
                        i.putExtra("FILE", mediafile);
                    }
                    i.putExtra("TEST", true);
                    i.putExtra("EMULATED", true);
                    i.putExtra("DIRECT_PLAY", true);
                    i.putExtra("WaktuSolat", "EidTakbeer");
                    i.putExtra("WaktuStr", "EidTakbeer");
                    i.putExtra("AzanStr", "EidTakbeer");
                    i.putExtra("BEFORE_SOLAT", 0);
                    i.putExtra("DOA_AFTER_ADZAN", false);
                    i.putExtra("REPEAT", repeat);
                    startService(i);

                    return true; //manually handle click action
                }
            });
        }

        Preference pDefault = findPreference("DefaultAzan");
        if (pDefault != null) {
            pDefault.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = prefs.edit();
                    // The stored path is cleared, and the summary gets "Default (Customize)", the
                    // label the download code also uses for an empty path.
                    editor.putString("EidTakbeerAZANFILE", "");
                    editor.commit();

                    Preference p = findPreference("EidTakbeerAZANFILE");
                    p.setSummary("Default (Customize)");
                    return true; //manually handle click action
                }
            });
        }

        Preference pDownload = findPreference("EidTakbeerDownload");
        if (pDownload != null) {
            pDownload.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    // executeOnExecutor with the thread pool runs this task in parallel, not
                    // queued behind other AsyncTasks on the default serial executor.
                    new AsyncDemo("EidTakbeer").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, TakbeerSetting.this);
                    return true; //manually handle click action
                }
            });
        }

        // Get radio preference
        RepeatStr  = prefs.getString("EidTakbeerRepeat", "3");
        final ListPreference listPreference2 = (ListPreference) findPreference("EidTakbeerRepeat");
        if (listPreference2 != null) {
            // The stored value is set before getEntry is read, so the summary shows the label that
            // matches the saved repeat count.
            listPreference2.setValue(RepeatStr);
            listPreference2.setSummary(listPreference2.getEntry().toString());
            listPreference2.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The listener writes the value and summary itself, then returns true so the
                    // framework also accepts the change.
                    listPreference2.setValue(newValue.toString());
                    preference.setSummary(listPreference2.getEntry());

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("EidTakbeerRepeat", newValue.toString());
                    editor.commit();

                    return true;
                }
            });
        }
    }

    /**
     * Reads the DATA column of the first row the resolver returns for the URI. Returns null when
     * there is no cursor, no DATA column or no row.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String res = null;
        String[] proj = { MediaStore.Images.Media.DATA };
        // loadInBackground runs the query on the calling thread, so this lookup blocks its caller
        // until the resolver answers.
        CursorLoader loader = new CursorLoader(mContext, contentUri, proj, null, null, null);
        Cursor cursor = loader.loadInBackground();
        if (cursor == null) return null;
        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        if (column_index < 0 || !cursor.moveToFirst()) return null;
        res = cursor.getString(column_index);
        return res;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        if(resultCode==Activity.RESULT_OK){
            // 100 is the request code of the choose file option
            if (requestCode == 100 && resultCode == RESULT_OK){
                Uri selectedImage = imageReturnedIntent.getData();
                String path = null;
                if(selectedImage != null) {
                    // A result with no URI, or one that resolves to no path, leaves the stored
                    // preference unchanged.
                    path = getRealPathFromURI(selectedImage);
                }
                if (path != null) {
                    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("EidTakbeerAZANFILE", path);
                    editor.commit();

                    Preference p = findPreference("EidTakbeerAZANFILE");
                    p.setSummary(path);
                }
            }
        }
    }

    String download_svr;

    class AsyncDemo extends AsyncTask<Context, ProgressBar, JSONArray> {
        String Code = null;
        Boolean cancelTask=true;
        Dialog mydialog;
        View myView;

        /**
         * The constructor runs in the click handler on the UI thread and builds the dialog and
         * item listener there. The dialog is shown only later, by renderAzanlist, once the list
         * arrives.
         */
        AsyncDemo(String code) {
            Code = code;
            CurKey = code;
            mydialog = new Dialog(TakbeerSetting.this);
            LayoutInflater inflater = LayoutInflater.from(TakbeerSetting.this);
            myView = inflater.inflate(R.layout.mp3list, null);
            mydialog.setContentView(myView);
            ListView lv = (ListView)  mydialog.findViewById(R.id.listview_theme_list);
            lv.setOnItemClickListener(new OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    Data taskData;
                    // items is the list renderAzanlist last built, so position indexes the same
                    // filtered entries the adapter displays.
                    JSONObject obj_ = items.get(position);
                    CurFile = obj_.optString("name");
                    String SIZE = obj_.optString("size");
                    
                    File file= new File(BravivexApplication.get_external_path().getAbsolutePath() + "/adzans/" + CurFile);
                    // A server-supplied name that resolves outside the adzans folder, such as
                    // "../x.mp3", closes the dialog without saving or downloading anything.
                    if(!isInAdzansFolder(file)) {
                        mydialog.dismiss();
                        mydialog = null;
                        return;
                    }
                    // If the file is already on disk, no download is queued; the stored path and
                    // summary point to the existing copy.
                    if(file.exists()) {
                        showMsg("File is already exist. Download cancelled!");
                        Preference p = findPreference("EidTakbeerAZANFILE");
                        if (p != null) {
                            String mediafile;
                            mediafile = file.getAbsolutePath();
                            if (mediafile.length() == 0)
                                mediafile = "Default (Customize)";

                            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("EidTakbeerAZANFILE", mediafile);
                            editor.commit();

                            p.setSummary(mediafile);
                        }
                        mydialog.dismiss();
                        mydialog = null;
                        return;
                    }
                    mydialog.dismiss();
                    mydialog = null;

                    // The worker gets the file name, the size string, the key and a download URL
                    // made from download_svr plus the file name.
                    taskData = new Data.Builder()
                            .putString("action_type", "get_azan_file")
                            .putString("filename", CurFile)
                            .putString("SIZE", SIZE)
                            .putString("KEY", CurKey)
                            .putString("urlpath", download_svr+"bravivex/downloadclick.php?file="+CurFile)
                            .build();

                    WorkRequest workRequest = new OneTimeWorkRequest.Builder(SolatareacodeWorker.class)
                            .setInputData(taskData)
                            .build();

                    // The job runs without tying up the activity; its progress comes back as
                    // broadcasts handled by receiver.
                    WorkManager.getInstance(mContext).enqueue(workRequest);

                    //Set Notification Manager
                    mNotifyManager =
                            (NotificationManager) TakbeerSetting.this.getSystemService(Context.NOTIFICATION_SERVICE);
                    //Create Notification using NotificationCompat.Builders
                    mBuilder = new NotificationCompat.Builder(mContext);
                    // The builder is only configured here; the first notification is posted when
                    // the receiver gets a progress or completion broadcast.
                    mBuilder.setContentTitle("File Download")
                            .setContentText("Download in progress")
                            .setSmallIcon(R.drawable.appicon);
                }
            });
            mydialog.setTitle("Select file [more collections will come]");
            mydialog.setCancelable(true);
        }

        @Override
        protected JSONArray doInBackground(Context... params0) {
            JSONArray aa = null;
            // The listing is requested per key, CurKey, and per user, user_id, on a background
            // thread.
            String mURL = download_svr +
                    "bravivex/listazanfiles.php?key=" + CurKey+ "&user_id=" + user_id;
            Log.d("WS", mURL);
            aa = JSONfunctions.getJSONfromURL(mURL);
            return aa;
        }

        @Override
        protected void onPostExecute(JSONArray items){
            // A null result means the request gave no list, so the dialog is never shown.
            if(items != null) {
                renderAzanlist(items, myView, mydialog);
            }
        }

        protected void stopIt() {
            cancelTask=false;
        }
    }

    private List<JSONObject> items;
    protected AQuery listAq;

    /**
     * Skips "." and ".." entries and names that leave the adzans folder. Each kept object is
     * marked "file" "true" or "false" depending on whether the file is on disk, and the adapter
     * uses that mark to choose an icon. If a JSONException is thrown, the object is still added
     * unmarked.
     */
    private void addItems(JSONArray json_data, List<JSONObject> items_)
    {
        for (int i = 0; i < json_data.length(); i++) {
            JSONObject jsonObject = json_data.optJSONObject(i);
            try {
                if(jsonObject.getString("name").equals(".") || jsonObject.getString("name").equals("..")) {
                    continue;
                }
                else {
                    File file = new File(BravivexApplication.get_external_path().getAbsolutePath() + "/adzans/" + jsonObject.getString("name"));
                    if(!isInAdzansFolder(file))
                        continue;
                    if(file.exists())
                        jsonObject.put("file", "true");
                    else
                        jsonObject.put("file", "false");
                }
            } catch (JSONException e) {
            }
            items_.add(jsonObject);
        }
    }

    /**
     * Compares canonical paths with a trailing separator, so the folder itself and siblings such
     * as "adzansX" do not match. For example, /ext/adzans/../a.mp3 becomes /ext/a.mp3 and is
     * rejected. If canonicalising fails, the file counts as outside.
     */
    private static boolean isInAdzansFolder(File file) {
        try {
            File base = new File(BravivexApplication.get_external_path().getAbsolutePath() + "/adzans").getCanonicalFile();
            return file.getCanonicalPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Handles broadcasts by result code: 300 means complete, 200 means progress, and anything else
     * means failure. Bundle.getInt returns 0 for a missing key, so extras without "result" show
     * "Download failed".
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bb = intent.getExtras();
            if (bb != null) {
                int result = bb.getInt("result");
                int PROGRESS = bb.getInt("PROGRESS");
                String KEY = bb.getString("KEY");

                if(result == 300) {
                    if(mBuilder != null) {
                        mBuilder.setContentText("Download complete").setProgress(0, 0, false);
                        // Every update uses notification id 0, so each one replaces the same
                        // notification instead of stacking new ones.
                        mNotifyManager.notify(0, mBuilder.build());
                    }

                    // Uses CurFile from the most recently tapped item, and stops if that file is
                    // not on disk.
                    File file= new File(BravivexApplication.get_external_path().getAbsolutePath() + "/adzans/" + CurFile);
                    if(!file.exists()) {
                        return;
                    }
                    
                    Toast.makeText(TakbeerSetting.this, "Download complete. Download URI: " +  file.getAbsolutePath(), Toast.LENGTH_LONG).show();

                    Preference p = findPreference("EidTakbeerAZANFILE");
                    if (p != null) {
                        String mediafile;
                        mediafile = file.getAbsolutePath();
                        if (mediafile.length() == 0) {
                            mediafile = "Default (Customize)";
                        }
                        p.setSummary(mediafile);
                    }
                }
                else if (result == 200) {
                    // Update the progress bar
                    if(mBuilder != null) {
                        // Progress is shown against a fixed maximum of 100, so PROGRESS is
                        // expected to be a percentage.
                        mBuilder.setProgress(100, PROGRESS, false);
                        mNotifyManager.notify(0, mBuilder.build());
                    }
                }
                else {
                    Toast.makeText(TakbeerSetting.this, "Download failed", Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        if (Build.VERSION.SDK_INT >= 33) {
            // Android 13 and later take a flags argument when a receiver is registered at runtime;
            // older versions use the overload without flags.
            registerReceiver(receiver, new IntentFilter("service receiver"), 4);
        }
        else {
            registerReceiver(receiver, new IntentFilter("service receiver"));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // This pairs with the registration in onResume; broadcasts sent while the screen is paused
        // are not received.
        unregisterReceiver(receiver);
    }

    /**
     * Divides by the largest power of the unit that fits. For 1500 with si true, the unit is 1000
     * and exp is floor(ln1500/ln1000) = 1, giving "1.5 kB". For 2048 with si false, the result is
     * "2.0 KiB". Anything below the unit, such as 999, is returned as "999 B".
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
        return String.format("%.1f %sB", (double) bytes / Math.pow(unit, exp), pre);
    }

    public void renderAzanlist(JSONArray items_, View view, Dialog theList) {
        //If null return
        if(items_ == null) {
            return;
        }
        // A new list replaces the old one on each render; the item click listener reads this same
        // field.
        items = new ArrayList<JSONObject>();

        addItems(items_, items);

        listAq = new AQuery(view);

        ArrayAdapter<JSONObject> gridAdapter = new ArrayAdapter<JSONObject>(this, R.layout.grid_item, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.grid_item, null);
                }

                JSONObject obj_ = getItem(position);

                AQuery aq = new AQuery(convertView);

                aq.id(R.id.tv_file_desc).text(obj_.optString("name"));
                // The "size" field is parsed as a long from its string form and shown in SI units
                // next to the description.
                String SIZE = humanReadableByteCount(Long.valueOf(obj_.optString("size")), true);
                String DESC = obj_.optString("desc");
                aq.id(R.id.tv_file_id).text(SIZE+" "+DESC);

                // Items marked as already on disk show the link_downloaded image; all others show
                // link_undownloaded.
                if(obj_.optString("file").equals("true")) {
                    String theImage = obj_.optString("link_downloaded");
                    aq.id(R.id.mosque_image).progress(null).image(theImage, true, true, 0, 0, null, 0, 1.0f);
                }
                else {
                    String theImage = obj_.optString("link_undownloaded");
                    aq.id(R.id.mosque_image).progress(null).image(theImage, true, true, 0, 0, null, 0, 1.0f);
                }
                return convertView;
            }
        };

        listAq.id(R.id.listview_theme_list).adapter(gridAdapter);

        // The dialog is shown only after the adapter is set, so it opens with the list filled in.
        theList.show();
    }

    /**
     * Shows a long toast centred on screen, used when the chosen file is already present.
     */
    private void showMsg(String msg) {
        Toast toast = Toast.makeText(this, msg,
        Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL,
                        toast.getXOffset() / 2, toast.getYOffset() / 2);
        toast.show();
    }

}
