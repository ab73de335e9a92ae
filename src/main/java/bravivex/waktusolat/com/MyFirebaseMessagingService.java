/*
 * Receives push messages from Firebase Cloud Messaging and turns each data payload into a local
 * action chosen by its numeric id. That action is a status-bar notification, a media file download
 * recorded in default shared preferences, an alarm or test playback, a stop request to
 * AzanPlayService, a stored setting, or a topic unsubscribe. onMessageReceived copies the payload
 * into a JSONObject and branches on the id, and several branches first unserialize a nested
 * meta_value with Pherialize. Notifications go through sendNotification, badge resets through
 * setBadge, and test playback through PlayNotification, which picks a sound file from preferences
 * and starts AzanPlayService. New registration tokens are stored locally and then handed to
 * ChkServer.
 */
package bravivex.waktusolat.com;

import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.bravivex.lib.ChkServer;
import com.bravivex.lib.DSolatCalc;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.BravivexApplication;
import com.ixremex.lib.NotificationActivity;
import com.ixremex.lib.SignageApplication;

import de.ailis.pherialize.MixedArray;
import de.ailis.pherialize.Pherialize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Runs as a FirebaseMessagingService, so the platform creates it and calls onNewToken and
 * onMessageReceived. Apart from the static log tag, its only instance state is the running byte
 * count in totalsize.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService
{
    private static final String TAG = "myFBMessagingService";
    /**
     * Grows during downloads in steps, one each time more than 100000 bytes have been read since
     * the last step, so it counts whole steps rather than the exact byte total. Nothing in this
     * class resets it.
     */
    private long totalsize = 0;

    /**
     * Called with each new registration token. Only the fact of the refresh is logged, not the
     * token itself, before it is passed on.
     */
    @Override
    public void onNewToken(String refreshedToken) {
        Log.d(TAG, "Refreshed token");

        sendRegistrationToServer(refreshedToken);
    }

/**
 * Stores the token under meta group token, key venueid, and blanks the token/update entry. It then
 * asks ChkServer, built with the nearby server chosen by the database helper, to push the update.
 * The local save happens before update_token runs.
 */
private void sendRegistrationToServer(String token)
{
    // send it to your application server
    DatabaseHandler helper = BravivexApplication.getHelper(this);
    helper.save_meta_data("token", "venueid", token);
    helper.save_meta_data("token", "update", "");

    ChkServer ck = new ChkServer(this,helper.get_nearby_svr(),"apps");
    ck.update_token();

    Log.d(TAG, "send token to server");
}
    /**
     * Drops this install's subscription to the named topic. The call returns at once, and only a
     * successful result is logged; a failure leaves no trace here.
     */
    public void unsubscribeFromTopic(final String topic)
    {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(TAG, "unsubscribe:" + topic + " success!");
                    }
                });
    }

    /**
     * Handles one incoming message: a data payload is dispatched by its id, while a notification
     * payload is only logged. Branches that return early also skip that final notification log.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0)
        {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            Map<String, String> data = remoteMessage.getData();

            JSONObject reader;
            // The JSONObject holds the payload's string values, so every field read below is a
            // string. optInt parses a numeric string, so "7000" becomes 7000, and a non-numeric id
            // becomes 0, which matches no branch.
            reader = new JSONObject(data);
            Log.e(TAG, "JSON_OBJECT:" + reader.toString());

            if (reader.has("id"))
            {
                int notifyid = reader.optInt("id");

                // Every id in this list is handled the same way. The badge is reset and the new
                // count broadcast, then a notification is posted whose text is the link field,
                // followed by the name field when present. Tapping it opens NotificationActivity
                // for the stored profile user id.
                if (notifyid == 100 || notifyid == 101 || notifyid == 102 || notifyid == 103 || notifyid == 104 ||
                        notifyid == 200 || notifyid == 201 || notifyid == 202 || notifyid == 203 || notifyid == 204 ||
                        notifyid == 400 || notifyid == 401 || notifyid == 50 || notifyid == 51 ||
                        notifyid == 600 || notifyid == 700 || notifyid == 1000)
                {
                    String msg = reader.optString("link");

                    // The count in the UPDATE_BADGE broadcast comes from the notifyid field, not
                    // from id. The launcher badge itself is first reset to 0 by setBadge.
                    String badge = reader.optString("notifyid");
                    String venueid = BravivexApplication.getHelper(this).get_meta_data("profile", "user_id");

                    if (badge!=null) {
                        setBadge(this, 0);

                        Intent intent = new Intent("UPDATE_BADGE");
                        intent.putExtra("COUNT", Integer.valueOf(badge));
                        // setPackage keeps UPDATE_BADGE inside this app, so only its own receivers
                        // get the broadcast.
                        intent.setPackage(getPackageName());
                        sendBroadcast(intent);
                    }

                    Intent intent = new Intent(this, NotificationActivity.class);
                    intent.putExtra("userid", venueid);
                    // NEW_TASK is needed to start an activity from a service context. CLEAR_TOP
                    // closes any activities above an existing NotificationActivity in that task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    if (reader.has("name"))
                        msg = msg + " " + reader.optString("name");

                    sendNotification(getResources().getString(R.string.app_name), msg, intent);
                } else if (notifyid == 300)//msg
                {
                    String msg = reader.optString("info");
                    String title = reader.optString("name");

                    String badge = reader.optString("notifyid");
                    String venueid = BravivexApplication.getHelper(this).get_meta_data("profile", "user_id");

                    if (badge!=null) {
                        setBadge(this, 0);

                        Intent intent = new Intent("UPDATE_BADGE");
                        intent.putExtra("COUNT", Integer.valueOf(badge));
                        intent.setPackage(getPackageName());
                        sendBroadcast(intent);
                    }

                    Intent intent = new Intent(this, NotificationActivity.class);
                    intent.putExtra("userid", venueid);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    String message = "";
                    // Id 300 is a text message whose notification reads the name field, a colon
                    // and the info field; name "A" and info "B" give "A: B".
                    message = "" + title + ": " + msg;
                    sendNotification(getResources().getString(R.string.app_name), message, intent);
                } else if (notifyid == 5000 )
                {
                    String badge = reader.optString("notifyid");
                    DatabaseHandler dbHandler = BravivexApplication.getHelper(this);
                    String venueid = dbHandler.get_meta_data("profile", "user_id");
                    String snumber = dbHandler.get_meta_data("device", "id");

                    if (badge!=null) {
                        setBadge(this, 0);

                        Intent intent = new Intent("UPDATE_BADGE");
                        intent.putExtra("COUNT", Integer.valueOf(badge));
                        intent.setPackage(getPackageName());
                        sendBroadcast(intent);
                    }

                    // Id 5000 opens a web link instead of an activity. The device id and profile
                    // user id are appended as snumber and userid parameters joined with &, so the
                    // link is expected to carry a query string already. The notification text
                    // shows only the bare link.
                    Uri uri  = Uri.parse(reader.optString("link") + "&snumber=" + snumber + "&userid=" + venueid);
                    Intent intent = new Intent(Intent.ACTION_VIEW,uri);

                    sendNotification(getResources().getString(R.string.app_name), reader.optString("link"), intent);
                } else if (notifyid == 5001 )
                {
                    String badge = reader.optString("notifyid");
                    String venueid = BravivexApplication.getHelper(this).get_meta_data("profile", "user_id");

                    if (badge!=null) {
                        setBadge(this, 0);

                        Intent intent = new Intent("UPDATE_BADGE");
                        intent.putExtra("COUNT", Integer.valueOf(badge));
                        intent.setPackage(getPackageName());
                        sendBroadcast(intent);
                    }

                    Intent intent = new Intent(this, NotificationActivity.class);
                    intent.putExtra("userid", venueid);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // Id 5001 shows link and extra_info joined by a colon, and it opens
                    // NotificationActivity like the ids in the list above.
                    sendNotification(getResources().getString(R.string.app_name), reader.optString("link") + ":" + reader.optString("extra_info"), intent);
                } else if (notifyid == 6000 || notifyid == 6001 )
                {
                    String badge = reader.optString("notifyid");
                    String venueid = BravivexApplication.getHelper(this).get_meta_data("profile", "user_id");

                    if (badge!=null) {
                        setBadge(this, 0);

                        Intent intent = new Intent("UPDATE_BADGE");
                        intent.putExtra("COUNT", Integer.valueOf(badge));
                        intent.setPackage(getPackageName());
                        sendBroadcast(intent);
                    }

                    Intent intent = new Intent(this, NotificationActivity.class);
                    intent.putExtra("userid", venueid);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // Ids 6000 and 6001 show only the link, with no name appended.
                    sendNotification(getResources().getString(R.string.app_name), reader.optString("link"), intent);
                } else if (notifyid == 7000)
                {
                    // Id 7000 asks for a file download, with the payload fields reused. info names
                    // the preference slot, name carries an integer offset, notifyid the announced
                    // byte size, subid the file name inside the folder, link the URL, and type a
                    // key prefix.
                    String azan = reader.optString("info");
                    String offset = reader.optString("name");
                    String badge = reader.optString("notifyid");

                    String type = reader.optString("type");
                    String f = reader.optString("folder");
                    Log.d(TAG, "notifyid=" + badge);
                    // The announced size parsed here feeds only the free-space check further down.
                    long filesize = Long.valueOf(reader.optString("notifyid")).longValue();

                    String file_url = reader.optString("subid");

                    String uri = reader.optString("link");

                    // The default target is the app's private media directory, which getDir
                    // creates if needed. It is kept only when the external path does not exist.
                    ContextWrapper cw = new ContextWrapper(this);
                    File mediaStorageDir = cw.getDir("media", Context.MODE_PRIVATE);

                    try
                    {
                        if (f.equals("adzans") && azan.length() > 0)
                        {//skip download if prefAutoSoundDownload is set
                            // The preference key joins the fixed prefix with type, so type "X"
                            // gives prefAutoSoundDownloadX. It defaults to false, so the file is
                            // downloaded unless the key is set to true.
                            boolean bDownload = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("prefAutoSoundDownload"+type, false);
                            if (bDownload==true)
                            {
                                Log.d(TAG, "prefAutoSoundDownload"+type + "=true");
                                return;
                            }
                            Log.d(TAG, "prefAutoSoundDownload"+type + "=false");
                        }

                        if (f.equals("uploads") && azan.length() > 0) //image
                        {//skip download if prefAutoImageDownload is set
                            // Applies the same test to files for the uploads folder, using the
                            // image preference key built the same way.
                            boolean bDownload = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("prefAutoImageDownload"+type, false);
                            if (bDownload==true)
                            {
                                Log.d(TAG, "prefAutoImageDownload"+type + "=true");
                                return;
                            }
                            Log.d(TAG, "prefAutoImageDownload"+type + "=false");
                        }

                        PackageManager m = getPackageManager();
                        String s = getPackageName();
                        PackageInfo p = m.getPackageInfo(s, 0);
                        s = p.packageName;

                        // When the external path exists it replaces the private directory, and a
                        // non-empty folder field selects a subfolder of it, created with mkdir if
                        // absent. mkdir creates only one level, so a nested folder name needs its
                        // parent to exist already.
                        if (BravivexApplication.get_external_path().exists())
                        {
                            mediaStorageDir = BravivexApplication.get_external_path();
                            if (mediaStorageDir.exists() == false)
                            {
                                mediaStorageDir.mkdir();
                            }

                            if (f.length() > 0)
                            {
                                mediaStorageDir = new File(BravivexApplication.get_external_path(), f);
                                // Rejects folder names that resolve outside the external path,
                                // such as "../other", and ends handling of the message.
                                if (!isInsideDir(BravivexApplication.get_external_path(), mediaStorageDir))
                                {
                                    Log.d(TAG, "invalid folder: " + f);
                                    return;
                                }
                                if (mediaStorageDir.exists() == false)
                                {
                                    mediaStorageDir.mkdir();
                                }
                            }
                        }
                    }
                    catch (Exception e) {}

                    // Any exception while choosing the folder above is swallowed, so the code
                    // continues with whatever directory had been assigned by then. The subid name
                    // is then checked against that folder, so a name such as "a/../../b" that
                    // escapes it drops the message.
                    File saved = new File(mediaStorageDir, file_url);
                    if (!isInsideDir(mediaStorageDir, saved))
                    {
                        Log.d(TAG, "invalid file name: " + file_url);
                        return;
                    }
                    // An existing file is not fetched again. Only the preferences are written to
                    // point at it, and the method returns.
                    if(saved.exists())
                    {
                        // With info set, the path is stored under type followed by info, and the
                        // offset under type plus "_offset"; type "T" and info "I" give keys "TI"
                        // and "T_offset". Without info, the file becomes the background image,
                        // stored with its offset and with backgnd_adjust reset to false.
                        if (azan.length() > 0)
                        {
                            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                            SharedPreferences.Editor prefEditor = sharedPrefs.edit();
                            prefEditor.putString(type + azan, saved.getAbsolutePath());
                            prefEditor.putInt(type + "_offset", Integer.valueOf(offset));
                            prefEditor.commit();

                            Log.d(TAG, "file already exist!" + type + azan + "=" + saved.getAbsolutePath());
                        }else
                        {
                            SharedPreferences sharedPrefs2 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                            SharedPreferences.Editor prefEditor2 = sharedPrefs2.edit();
                            prefEditor2.putInt("backgnd_offset", Integer.valueOf(offset));
                            prefEditor2.putString("backgnd_img", saved.getAbsolutePath());
                            prefEditor2.putBoolean("backgnd_adjust", false);
                            prefEditor2.commit();

                            Log.d(TAG, "file already exist! copied" + type + azan + "=" + saved.getAbsolutePath());
                        }
                        return;
                    }

                    long lAvailableSpace = BravivexApplication.get_external_path().getUsableSpace();
                    Log.d(TAG, "available space=" + String.valueOf(lAvailableSpace));
                    // Requires free space of more than twice the announced size plus 1096 bytes,
                    // because the file is first written whole to a temporary file in the target
                    // folder and then renamed over the target. For a 500000 byte file that is more
                    // than 1002192 bytes. If there is too little space, the message is dropped
                    // silently.
                    if (lAvailableSpace > 2 * (1024 + 72 + filesize))
                    {
                        // Declared outside the try so the finally block can close whatever was
                        // opened, even after a failure.
                        InputStream input = null;
                        FileOutputStream output = null;
                        try
                        {
                            // The download goes to a temporary file in the target folder, on the
                            // same volume, so that a partial transfer never replaces the stored
                            // file; the stored file is touched only after the stream ends.
                            File cacheFile = File.createTempFile("prefix", "extension", mediaStorageDir);
                            // createTempFile has already made an empty file to reserve a unique
                            // name. Deleting it leaves just the name, which the FileOutputStream
                            // below creates again.
                            if (cacheFile.exists())
                            {
                                cacheFile.delete();
                            }
                            Log.d(TAG, "Start downloading..." + file_url + " url=" + uri + " size=" + String.valueOf(filesize) + " azan=" + azan + " type=" + type);
                            // A plain GET with no request body. An HTTP error status makes
                            // getInputStream throw, which lands in the silent IOException handler,
                            // so neither the stored file nor the preferences change.
                            URL url = new URL(uri);
                            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                            urlConnection.setRequestMethod("GET");
                            urlConnection.setDoOutput(false);
                            urlConnection.connect();
                            input = urlConnection.getInputStream();
                            output = new FileOutputStream(cacheFile.getPath());
                            byte[] buffer = new byte[1024];
                            int read;
                            long total = 0;
                            // Copies in reads of up to 1024 bytes until read returns -1, and total
                            // resets after each step above 100000 bytes. If every read fills the
                            // buffer, a 250000-byte body reaches 100352 on the 98th read and adds
                            // it, and the next 98 reads add another 100352. The last 49296 bytes
                            // stay in total and never reach totalsize.
                            while ((read = input.read(buffer)) > 0)
                            {
                                output.write(buffer, 0, read);
                                total += read;
                                if (total > 100000)
                                {
                                    totalsize += total;
                                    total = 0;
                                }
                            }
                            // Closed before the rename so all bytes are written out. The second
                            // close in finally has no effect on a stream that is already closed.
                            output.close();

                            // The old file is removed and the temporary file is renamed onto its
                            // name. The preferences are then pointed at it exactly as in the
                            // already-exists case.
                            if (saved.exists())
                            {
                                saved.delete();
                            }
                            cacheFile.renameTo(saved);

                            if (azan.length() > 0)
                            {
                                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor pe = sp.edit();
                                pe.putString(type + azan, saved.getAbsolutePath());
                                pe.putInt(type + "_offset", Integer.valueOf(offset));
                                pe.commit();
                            } else
                            {
                                SharedPreferences sp1 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor pe1 = sp1.edit();
                                pe1.putInt("backgnd_offset", Integer.valueOf(offset));
                                pe1.putString("backgnd_img", saved.getAbsolutePath());
                                pe1.putBoolean("backgnd_adjust", false);
                                pe1.commit();
                            }
                        }
                        catch (IOException e)
                        {
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        finally
                        {
                            // Each stream is closed in its own try, so a failure closing input
                            // still lets output close.
                            try
                            {
                                if (input != null)
                                    input.close();
                            }
                            catch (IOException ignored)
                            {
                                ignored.printStackTrace();
                            }

                            try
                            {
                                if (output != null)
                                    output.close();
                            }
                            catch (IOException ignored)
                            {
                                ignored.printStackTrace();
                            }
                        }
                        Log.d(TAG, "download done:" + saved.getAbsolutePath());
                    }
                }
                else if (notifyid == 6500 )
                {
                    // Id 6500 carries a control command. meta_value is unserialized with
                    // Pherialize into a MixedArray, and its meta_key picks force_alarm, test_play,
                    // stop_play or push_enabled; any other key does nothing.
                    String meta_value = reader.optString("meta_value");

                    final MixedArray reader2 = Pherialize.unserialize(meta_value).toArray();

                    if (reader2.containsKey("meta_key"))
                    {
                        String meta_key = reader2.getString("meta_key");
                        if (meta_key.equals("force_alarm"))
                        {
                            if (reader2.containsKey("idd"))
                            {
                                // From API 33 (TIRAMISU) the ActifNotification is built on the
                                // calling thread; below that, the same construction is posted to
                                // the main looper. In both cases the AlarmReceiver intent carries
                                // test_silent true and the tag "6500", and the object is not kept
                                // after construction.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                    Intent newIntent = new Intent(this, AlarmReceiver.class);
                                    newIntent.putExtra("test_silent", true);

                                    ActifNotification alarmNotification = new ActifNotification(this, newIntent, false, true, "6500");
                                } else
                                {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent newIntent = new Intent(MyFirebaseMessagingService.this, AlarmReceiver.class);
                                            newIntent.putExtra("test_silent", true);

                                            ActifNotification alarmNotification = new ActifNotification(MyFirebaseMessagingService.this, newIntent, false, true, "6500");
                                        }
                                    });
                                }
                            }
                        }else if (meta_key.equals("test_play"))
                        {
                            if (reader2.containsKey("idd"))
                            {
                                // idd selects the preference keys that PlayNotification reads, and
                                // PlayNotification is then run on the main thread.
                                String idd = reader2.getString("idd");

                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.d(TAG, "6600: over here...");
                                        PlayNotification(idd);
                                    }
                                });
                            }
                        }else if (meta_key.equals("stop_play"))
                        {//sending broadcast to stop AZAN
                            // The stop request goes out three ways. The MEDIA_STOP preference is
                            // committed true, a package-restricted MEDIA_STOP broadcast is sent,
                            // and AzanPlayService is started with stop set to true. From API 26
                            // (O) that start is a foreground start, and from API 31 (S) a refused
                            // foreground start is caught and ignored.
                            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
                            {
                                SharedPreferences.Editor editor = sharedPrefs.edit();
                                editor.putBoolean("MEDIA_STOP", true);
                                editor.commit();

                                Intent broadCastIntent = new Intent("MEDIA_STOP");
                                broadCastIntent.setPackage(getPackageName());
                                sendBroadcast(broadCastIntent);

                                Intent pushAzanI = new Intent(this, AzanPlayService.class);
                                pushAzanI.putExtra("stop",true);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                        try {
                                            startForegroundService(pushAzanI);
                                        } catch (ForegroundServiceStartNotAllowedException e) {
                                        }
                                    } else
                                    {
                                        startForegroundService(pushAzanI);
                                    }
                                } else {
                                    startService(pushAzanI);
                                }
                            }
                        }else if (meta_key.equals("push_enabled"))
                        {
                            // Stores idd under topic/push_enabled through the SignageApplication
                            // helper. The 6600 branch plays only when its topic/push_enabled value
                            // equals "1".
                            if (reader2.containsKey("idd"))
                            {
                                String idd = reader2.getString("idd");

                                SolatApplication app = (SolatApplication)getApplication();
                                SignageApplication.getHelper(this).save_meta_data("topic", "push_enabled", idd);
                            }
                        }
                    }
                } else if (notifyid == 6600 )
                {
                    // Id 6600 is a playback request gated on push_enabled being "1". The
                    // meta_value then decides whether the request applies to this device.
                    String push_enabled = SolatApplication.getHelper(this).get_meta_data("topic", "push_enabled");
                    Log.d(TAG, "6600: over here...topic: here..." + "push_enabled:" + push_enabled);
                    if (push_enabled.equals("1"))
                    {
                        String meta_value = reader.optString("meta_value");

                        final MixedArray reader2 = Pherialize.unserialize(meta_value).toArray();
                        DSolatCalc oSolat = new DSolatCalc(getApplicationContext());
                        String countrycode = oSolat.countrycode;
                        // A match is found in one of three ways. First, topic equals the country
                        // code, an underscore and the CITY preference; country code "XX" with CITY
                        // "Y" gives "XX_Y". Second, when prefGetFromSvr (default true) and
                        // jakimtime (default false) are both true, zone equals LOC_CODE if
                        // AUTOLOCATION (default true) is set, or CODE otherwise. Third, zone
                        // itself equals that country/city string.
                        boolean bMatch = false;
                        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
                        String topic = "";
                        String tozone = "";
                        if (reader2.containsKey("zone"))
                        {
                            tozone = reader2.getString("zone");
                        }
                        if (reader2.containsKey("topic"))
                        {
                            topic = reader2.getString("topic");
                            if (topic.equals(countrycode + "_" + sharedPref.getString("CITY", "")))
                            {
                                bMatch=true;
                            }
                        }

                        boolean zonematch = false;
                        if (sharedPref.getBoolean("prefGetFromSvr", true)==true)
                        {
                            if (sharedPref.getBoolean("jakimtime", false)==true)
                            {
                                Log.d(TAG, "6600: over here...topic:" + topic + " here...");
                                String mycode = "";
                                if (sharedPref.getBoolean("AUTOLOCATION", true)==true)
                                {
                                    mycode = sharedPref.getString("LOC_CODE", "");
                                }else
                                {
                                    mycode = sharedPref.getString("CODE", "");
                                }

                                if (tozone.equals(mycode))
                                {
                                    zonematch=true;
                                }
                                Log.d(TAG, "6600: over here...topic:" + tozone + " code:" + mycode);
                            }
                        }
                        if (zonematch==true || bMatch==true)
                        {
                            bMatch = true;
                        }
                        else
                        {//no zone matched, accept a zone equal to the country/city topic
                            if ((countrycode + "_" + sharedPref.getString("CITY", "")).equals(tozone)==true)
                            {
                                bMatch = true;
                            }else
                            {
                                bMatch = false;
                            }
                        }
                        Log.d(TAG, "6600: over here...topic:" + topic);
                        if (bMatch)
                        {
                            // Playback is posted to the main looper. A test_play of "1" in the
                            // payload sets the test extra, and a SecurityException from building
                            // the notification is swallowed, in which case nothing plays.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d(TAG, "6600: over here...");

                                    boolean test = false;
                                    if (reader2.containsKey("test_play")) {
                                        String testPlay = reader2.getString("test_play");
                                        if (testPlay.equals("1"))
                                        {
                                            test=true;
                                        }
                                    }
                                    try {
                                        Intent newIntent = new Intent(MyFirebaseMessagingService.this, AlarmReceiver.class);
                                        newIntent.putExtra("test_play", test);

                                        ActifNotification alarmNotification = new ActifNotification(MyFirebaseMessagingService.this, newIntent, false, true, "6600");
                                    }catch (SecurityException e)
                                    {}
                                }
                            });
                        }
                    }
                } else if (notifyid == 2500)
                {
                    // Id 2500 unsubscribes from the topic named in meta_value when one is given.
                    // It then triggers a non-test alarm with tag "2500" whether or not a topic was
                    // present.
                    String meta_value = reader.optString("meta_value");

                    final MixedArray reader2 = Pherialize.unserialize(meta_value).toArray();

                    if (reader2.containsKey("topic"))
                    {
                        String topic = reader2.getString("topic");

                        unsubscribeFromTopic(topic);
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "test_play: over here...2500");

                            try {
                                Intent newIntent = new Intent(MyFirebaseMessagingService.this, AlarmReceiver.class);
                                newIntent.putExtra("test_play", false);

                                ActifNotification alarmNotification = new ActifNotification(MyFirebaseMessagingService.this, newIntent, false, true, "2500");
                            }catch (SecurityException e)
                            {}
                        }
                    });
                }
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null)
        {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

    }

    /**
     * Compares canonical paths, which resolve "..", "." and symbolic links, and requires the base
     * plus a trailing separator as a prefix. So "/d/media2" is not inside "/d/media", and the base
     * does not count as inside itself. A failure to build either canonical path counts as outside.
     */
    private static boolean isInsideDir(File base, File target)
    {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Looks up a string resource by its name at run time. getIdentifier returns 0 for an unknown
     * name, getString then throws, and the caught exception leads to an empty string.
     */
    public String getStringResourceByName(Context context, String aString)
    {
        String packageName = context.getPackageName();
        try {
            int resId = context.getResources().getIdentifier(aString, "string",packageName);
            return context.getString(resId);
        }
        catch (Exception e)
        {

        }

        return "";
    }


    /**
     * Posts one auto-cancelling notification that starts the given intent when tapped.
     */
    private void sendNotification(String title, String messageBody, Intent intent)
    {
        // Request code 0 is used for every call. FLAG_IMMUTABLE is required when targeting API 31
        // and up, and FLAG_ONE_SHOT lets the PendingIntent fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        int ICON_ID = R.drawable.appicon;

        String channelId = "default_notification_channel_id";

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Date now = new Date();
        // The id is the current time in whole seconds modulo Integer.MAX_VALUE, so 5,000,000 ms
        // gives 5000. Two calls within the same second share an id, and the second notification
        // replaces the first.
        int notificationId = (int) ((now.getTime() / 1000L) % Integer.MAX_VALUE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // From API 26 the channel id comes from the named string resource, or is empty if that
            // resource is missing. The channel is re-created on every call, with the title as its
            // name and the message as its description. An existing channel keeps the importance
            // and sound it was first created with.
            channelId = getStringResourceByName(this, "default_notification_channel_id");

            NotificationChannel mChannel = null;
            mChannel = new NotificationChannel(channelId, title, NotificationManager.IMPORTANCE_HIGH);

            mChannel.setDescription(messageBody);
            mChannel.enableLights(true);

            mChannel.setLightColor(Color.BLUE);
            mChannel.setSound(defaultSoundUri, null);
            mChannel.setShowBadge(true);
            notificationManager.createNotificationChannel(mChannel);

            Notification notify = new Notification.Builder(this, channelId)
                    .setContentTitle(title)
                    .setContentText(messageBody)
                    .setSmallIcon(ICON_ID)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent).build();

            notificationManager.notify(notificationId /* ID of notification */, notify);

        } else
        {
            // Before API 26 there are no channels, so the sound and a blue light blinking 3000 ms
            // on and 3000 ms off are set on the notification itself.
            Notification notification = new Notification.Builder(this)
                    .setSmallIcon(ICON_ID)
                    .setContentTitle(title)
                    .setContentText(messageBody)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent)
                    .setLights(Color.BLUE, 3000, 3000)
                    .build();

            notificationManager.notify(notificationId, notification);
        }
    }

    /**
     * Asks the package manager for every launcher activity and returns the class name of the first
     * one in this package, matching package names without regard to case. Returns null when none
     * is found.
     */
    public static String getLauncherClassName(Context context)
    {

        PackageManager pm = context.getPackageManager();

        //create the intent with default start activity for your application
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resolveInfos) {
            if (resolveInfo.activityInfo.applicationInfo.packageName
                    .equalsIgnoreCase(context.getPackageName())) {
                return resolveInfo.activityInfo.name;
            }
        }

        return null;

    }

    /**
     * Broadcasts a launcher badge count limited to this app's own package, then records the count
     * under BADGE. When no launcher activity is found, it returns before either step.
     */
    public void setBadge(Context context, int count)
    {
        String launcherClassName = getLauncherClassName(context);
        if (launcherClassName == null) {
            return;
        }
        Intent intent = new Intent ("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launcherClassName);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefEditor = sharedPrefs.edit();
        prefEditor.putInt("BADGE", count);
        prefEditor.commit();
    }

    /**
     * Starts AzanPlayService in test mode for the slot idd. The sound file, repeat count and
     * after-call flag all come from default shared preferences.
     */
    private void PlayNotification(final String idd)
    {
        boolean bDaily = false;
        String strDay = "";

        // Maps the current weekday to an English day name used in preference keys. DAY_OF_WEEK is
        // always one of the seven days, so the name is never empty here.
        Calendar now = Calendar.getInstance();
        int dayOfWeek = now.get(Calendar.DAY_OF_WEEK);
        if (Calendar.MONDAY==dayOfWeek)
        {
            strDay="Monday";
        }else if (Calendar.TUESDAY==dayOfWeek)
        {
            strDay="Tuesday";
        }else if (Calendar.WEDNESDAY==dayOfWeek)
        {
            strDay="Wednesday";
        }else if (Calendar.THURSDAY==dayOfWeek)
        {
            strDay="Thursday";
        }else if (Calendar.FRIDAY==dayOfWeek)
        {
            strDay="Friday";
        }else if (Calendar.SATURDAY==dayOfWeek)
        {
            strDay="Saturday";
        }else if (Calendar.SUNDAY==dayOfWeek)
        {
            strDay="Sunday";
        }

        String PREF_SOUND = "AZANFILE";
        String soundFilePath = "";
        File currentFile;
        int nRepeat = 1;

        boolean bTahajjud = false;
        if (bTahajjud==false && strDay.length() > 0)
        {
            bDaily = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("prefDaily" + idd + strDay, false);

        }

        // With prefDaily<idd><day> true, the weekday file is preferred. For idd "Dhuha" on a
        // Monday, DhuhaMondayAZANFILE is read first, with a fallback to DhuhaAZANFILE if that path
        // does not exist. Otherwise only the plain key is read.
        if (bDaily==true)
        {
            PREF_SOUND = idd + strDay + "AZANFILE";//azan folder
            soundFilePath = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(PREF_SOUND, "");
            currentFile = new File(soundFilePath);
            if (currentFile.exists()==false)
            {
                PREF_SOUND = idd + "AZANFILE";//DIRECT
                soundFilePath = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(PREF_SOUND, "");
                currentFile = new File(soundFilePath);
            }
        }else
        {
            PREF_SOUND = idd + "AZANFILE";//DIRECT
            soundFilePath = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(PREF_SOUND, "");
            currentFile = new File(soundFilePath);
        }
        // The repeat count is the <idd>Repeat string preference. The slots listed below change
        // only the default used when that preference is missing (5, 2 or 3), and they turn off
        // DOA_AFTER_ADZAN. A stored "4" gives 4 for any slot.
        nRepeat= Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(idd + "Repeat", "1"));

        boolean bDOA_AFTER_ADZAN = true;
        if (idd.equals("PreSubuh"))
        {
            nRepeat=Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(idd + "Repeat","5"));
            bDOA_AFTER_ADZAN = false;
        }
        if (idd.equals("PreZohor"))
        {
            nRepeat=Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(idd + "Repeat","5"));
            bDOA_AFTER_ADZAN = false;
        }
        if (idd.equals("PreAsar"))
        {
            nRepeat=Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(idd + "Repeat","5"));
            bDOA_AFTER_ADZAN = false;
        }
        if (idd.equals("PreMaghrib"))
        {
            nRepeat=Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(idd + "Repeat","5"));
            bDOA_AFTER_ADZAN = false;
        }
        if (idd.equals("PreIsyak"))
        {
            nRepeat=Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(idd + "Repeat","5"));
            bDOA_AFTER_ADZAN = false;
        }
        if (idd.equals("PreImsak"))
        {
            nRepeat=Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(idd + "Repeat","2"));
            bDOA_AFTER_ADZAN = false;
        }
        if (idd.equals("Tahajjud"))
        {
            nRepeat=Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(idd + "Repeat","3"));
            bDOA_AFTER_ADZAN = false;
        }
        if (idd.equals("Sahur"))
        {
            nRepeat=Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(idd + "Repeat","3"));
            bDOA_AFTER_ADZAN = false;
        }
        if (idd.equals("Dhuha"))
        {
            nRepeat=Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(idd + "Repeat","3"));
            bDOA_AFTER_ADZAN = false;
        }
        if (idd.equals("Syuruk"))
        {
            nRepeat=Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(idd + "Repeat","3"));
            bDOA_AFTER_ADZAN = false;
        }

        Intent newIntent = new Intent(this, AzanPlayService.class);
        newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP );


        // TYPE 0 asks for the built-in sound when the chosen file is missing, including when no
        // path was stored. TYPE 1 passes the file path instead.
        if (!currentFile.exists())
        {
            Log.d(TAG, soundFilePath + " not exists!");
            newIntent.putExtra("TYPE", 0);//direct adzan
        }else
        {
            Log.d(TAG, soundFilePath + " exists!");
            newIntent.putExtra("TYPE", 1);//custom adzan
            newIntent.putExtra("FILE", soundFilePath);//file path
        }

        // TEST, EMULATED and DIRECT_PLAY mark this as a direct test play. WaktuSolat, WaktuStr and
        // AzanStr all carry idd.
        newIntent.putExtra("TEST", true);//testing

        newIntent.putExtra("EMULATED", true);

        newIntent.putExtra("DIRECT_PLAY", true);

        newIntent.putExtra("WaktuSolat", idd);
        newIntent.putExtra("WaktuStr", idd);
        newIntent.putExtra("AzanStr", idd);
        newIntent.putExtra("BEFORE_SOLAT", 0);
        newIntent.putExtra("DOA_AFTER_ADZAN", bDOA_AFTER_ADZAN);
        newIntent.putExtra("REPEAT", nRepeat);

        // For Dhuha and Syuruk, REPEAT is written again from the same preference and the same
        // default of 3 used above.
        if (idd.equals("Dhuha") || idd.equals("Syuruk"))
        {
            nRepeat=Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(idd + "Repeat","3"));
            newIntent.putExtra("REPEAT", nRepeat);
        }

        // Tahajjud and Sahur also set BEFORE_SOLAT to 1. They resolve a second sound into TYPE1
        // and FILE1, using the same weekday-then-plain lookup as the main file.
        if (idd.equals("Tahajjud") || idd.equals("Sahur"))
        {
            nRepeat=Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(idd + "Repeat","3"));
            newIntent.putExtra("BEFORE_SOLAT", 1);
            newIntent.putExtra("WaktuStr", idd);
            newIntent.putExtra("AzanStr", idd);
            newIntent.putExtra("REPEAT", nRepeat);

            File currentFile2;
            if (bDaily==true)
            {
                PREF_SOUND = idd + strDay + "AZANFILE";//azan folder
                soundFilePath = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(PREF_SOUND, "");
                currentFile2 = new File(soundFilePath);
                if (currentFile2.exists()==false)
                {
                    PREF_SOUND = idd + "AZANFILE";//DIRECT
                    soundFilePath = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(PREF_SOUND, "");
                    currentFile2 = new File(soundFilePath);
                }
            }else
            {
                PREF_SOUND = idd + "AZANFILE";//DIRECT
                soundFilePath = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(PREF_SOUND, "");
                currentFile2 = new File(soundFilePath);
            }
            if (currentFile2.exists())
            {
                newIntent.putExtra("TYPE1", 1);
                newIntent.putExtra("FILE1", soundFilePath);//file path
            }else
            {
                newIntent.putExtra("TYPE1", 0);
                newIntent.putExtra("FILE1", "");//file path
            }
        }

        // As with stop_play, a refused foreground start from API 31 (S) on is ignored, so the
        // test simply does not play.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                try {
                    startForegroundService(newIntent);
                } catch (ForegroundServiceStartNotAllowedException e) {
                }
            } else
            {
                startForegroundService(newIntent);
            }
            Log.d(TAG, "start foregound service!");
        } else
        {
            startService(newIntent);
        }
    }

    private void scheduleJob() {
    }

    private void sendNotification(String messageBody) {
    }
}
