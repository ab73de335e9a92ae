package com.ixremex.lib;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import com.bravivex.lib.ActifPluggin;
import com.bravivex.lib.ActifReferenceObject;
import com.bravivex.lib.BaseService;
import com.bravivex.lib.ChkServer;
import com.bravivex.lib.BravivexApplication;

import de.ailis.pherialize.MixedArray;
import de.ailis.pherialize.Pherialize;
import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.concurrent.locks.Lock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message-driven sync service. Each case of service_handleMessage handles one server reply,
 * identified by msg.what. msg.arg1 usually marks the reply as a single item (0) or the end of a
 * batch (1). Handlers that write to the database hold _mutex while they do so.
 */
public class OnceServiceCore extends BaseService {
    static PlugginManager plugginManager;
    public final Lock _mutex;
    private final int DOWNLOAD_CHILD = 100;
    private final int GET_SOLAT_DATA = 83;
    private final int GET_SOLAT_PARAM = 133;
    private final int GET_TAKIM_TIME = 799;
    private final int GET_VENUE_EVENTS = 161;
    private final int GET_DOCTOR = 167;
    private final int GET_VENUE_PLUGGIN = 350;
    private final int FILESERVICE_UPDATE = 2600;
    private final int GET_AUTOLOGIN = 4000;
    protected ChkServer chkServer;
    protected int total_event;
    protected int total_specialist;
    protected long mLastTime;
    private String atag;
    private int tag;
    private String venueid;
    private String sync_field;
    private boolean bCheckServer;
    private boolean printer_display_mode;
    private boolean mute_voice;
    private boolean doctor_listing;
    private boolean disable_content;
    private boolean queue_display_mode;
    private long refresh_hadith_freq = 0;
    private long refresh_image_query = 0;
    private boolean querying_image = false;
    long last_sync_event = 0;
    public boolean disable_video_content = false;

    /**
     * Returns true only when file resolves strictly below <externalPath>/uploads. Canonical paths
     * resolve "..", so a fileloc like "/../x" is rejected. The separator suffix stops a sibling
     * such as "uploads2" from matching. Any IOException counts as outside.
     */
    private static boolean isInsideUploads(File externalPath, File file) {
        try {
            String base = new File(externalPath, "uploads").getCanonicalPath();
            // The trailing separator means the uploads folder itself is never reported as inside,
            // only entries beneath it.
            return file.getCanonicalPath().startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Handles the service's sync messages: venue profile, solat data and parameters,
     * events, specialists, file downloads and plugin data.
     */
    @Override
    public void service_handleMessage(Message msg) {
        // Case 6 is the venue profile. A null profile clears bCheckServer and still falls through
        // to the event sync further down.
        switch (msg.what) {
            case 6: { // venue profile
                JSONObject venue_profile = (JSONObject) msg.obj;
                String solat_zone = "";
                boolean useJakimTime = false;
                if (venue_profile != null) {
                    Log.d(atag, "init: GET_VENUE_PROFILE:"+venue_profile.toString());

                    try {
                        JSONArray news = venue_profile.getJSONArray("imp_dates");
                        for (int i = 0; i < news.length(); i++) {
                            JSONObject doc = news.getJSONObject(i);
                            if (doc.has("logo_link")) {
                                String logo_loc = doc.optString("logo_link_fileloc");
                                // A logo entry that has logo_link but an empty logo_link_fileloc
                                // is skipped. The meta key "logo_" + id is saved first, and the
                                // download below uses the same key.
                                if (logo_loc.length()>0) {
                                    // download the logo with fileAsync
                                    mOpenHelper.save_meta_data("imp_date_logo", "logo_" + doc.optString("id"), logo_loc);
                                    plugginManager.fileAsync.do_svr_action("imp_date", "imp_date_logo", doc.optString("logo_link"), logo_loc, "logo_"+doc.optString("id"), "2017-01-01", false);
                                }
                            }
                        }
                    } catch (JSONException e) {
                    }

                    // save the queue server ip address and terminal id
                    if (venue_profile.has("queue_svr_ip")) {
                        SignageApplication.serverIpAddress = venue_profile.optString("queue_svr_ip");
                        mOpenHelper.save_meta_data("client", "ipaddress", venue_profile.optString("queue_svr_ip"));
                    }
                    if (venue_profile.has("login_id")) {
                        SignageApplication.TerminalID = venue_profile.optString("login_id");
                        SignageApplication.UserID = venue_profile.optString("login_id");
                        SignageApplication.DisplayID = venue_profile.optString("login_id");
                        mOpenHelper.save_meta_data("client", "terminalid", venue_profile.optString("login_id"));
                        mOpenHelper.save_meta_data("client", "userid", venue_profile.optString("login_id"));
                    }
                    if (venue_profile.has("enable_auto_start")) {
                        mOpenHelper.save_meta_data("signage", "enable_auto_start", venue_profile.optString("enable_auto_start"));
                    }
                    // Each display flag is reset to false when its key is absent. Only a value of
                    // exactly 1 turns it on, so a profile without the key switches the feature off
                    // rather than keeping the old value.
                    if (venue_profile.has("printer_display_mode")) {
                        if (venue_profile.optInt("printer_display_mode") == 1)
                            printer_display_mode = true;
                        else printer_display_mode = false;
                    } else printer_display_mode = false;
                    if (venue_profile.has("mute_voice")) {
                        if (venue_profile.optInt("mute_voice") == 1)
                            mute_voice = true;
                        else mute_voice = false;
                    } else mute_voice = false;
                    if (venue_profile.has("doctor_listing")) {
                        if (venue_profile.optInt("doctor_listing") == 1)
                            doctor_listing = true;
                        else doctor_listing = false;
                    } else doctor_listing = false;
                    if (venue_profile.has("disable_content")) {
                        if (venue_profile.optInt("disable_content") == 1)
                            disable_content = true;
                        else disable_content = false;
                    } else disable_content = false;
                    // The doctor_list plugin is added or removed on every profile message, so it
                    // follows the latest profile.
                    if (doctor_listing) {
                        plugginManager.addDoctorListPluggin(venueid);
                    } else {
                        plugginManager.removePluggin("doctor_list");
                    }
                    if (venue_profile.has("queue_display_mode")) {
                        if (venue_profile.optInt("queue_display_mode") == 1)
                            queue_display_mode = true;
                        else queue_display_mode = false;
                    } else queue_display_mode = false;
                    // The full profile is stored under venue/profile. The scroll_text update in
                    // the GET_VENUE_PLUGGIN handler later reads this stored copy and writes it
                    // back.
                    mOpenHelper.save_meta_data("venue", "profile", venue_profile.toString());
                    if (venue_profile.has("solat_zone")) {
                        solat_zone = venue_profile.optString("solat_zone");
                    }
                    Log.d(atag, "init: check:1");
                    if (venue_profile.has("language")) {
                        Log.d(atag, "init: check:2");
                        try {
                            JSONObject mlang = venue_profile.getJSONObject("language");
                            if (mlang != null) {
                                Log.d(atag, "sync_event: check:3");
                                // lang_support is read only when language is present. If it is
                                // missing, the JSONException skips set_language entirely.
                                JSONArray mlang_support = venue_profile.getJSONArray("lang_support");

                                mOpenHelper.set_language(mlang, mlang_support);
                            }
                        } catch (JSONException e) {
                        }
                    }
                    if (venue_profile.has("solat_time")) {
                        // 1 = Jakim time
                        if (venue_profile.optInt("solat_time") == 1)
                            useJakimTime = true;
                        else useJakimTime = false;
                    } else useJakimTime = false;

                    Log.d(atag, "init:"+venue_profile.toString());
                    Intent intent=new Intent("SERVICE_UPDATE");
                    intent.putExtra("update_type", 1);
                    intent.putExtra("json", venue_profile.toString());
                    sendBroadcast(intent);
                } else {
                    bCheckServer = false;
                    Log.d(atag, "init: bCheckServer:"+ bCheckServer);
                }
                Log.d(atag, "init: 1. zone="+solat_zone);
                // Jakim mode needs both solat_time == 1 and a non-empty solat_zone. With the flag
                // set but no zone, the preferences are reset to non-Jakim with an empty LOC_CODE.
                if (useJakimTime) {
                    Log.d(atag, "init: 2. zone="+solat_zone);
                    if (solat_zone.length()>0) {
                        Log.d(atag, "init: 3. zone="+solat_zone);
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                                this).edit();
                        editor.putBoolean("jakimtime", true);
                        editor.putString("LOC_CODE", solat_zone);
                        editor.putString("CODE", solat_zone);
                        editor.putBoolean("AUTOLOCATION", true);
                        editor.commit();
                        Calendar cal = Calendar.getInstance();
                        int year = cal.get(Calendar.YEAR);
                        int month = cal.get(Calendar.MONTH) + 1;
                        int day = cal.get(Calendar.DAY_OF_MONTH);

                        // Builds a zero-padded date, for example year 2024, month index 2 and day
                        // 5 give "2024-03-05". Calendar.MONTH counts from 0, hence the +1.
                        String new_month = String.valueOf(month);
                        if (new_month.length()<2) new_month = "0"+new_month;
                        String new_day = String.valueOf(day);
                        if (new_day.length()<2) new_day = "0"+new_day;
                        String date_str = String.valueOf(year) + "-" + new_month + "-" + new_day;

                        int record_count = mOpenHelper.getSolatTimeCount(solat_zone, date_str);
                        Intent intentt=new Intent("SERVICE_UPDATE");
                        intentt.putExtra("update_type", GET_TAKIM_TIME);
                        intentt.putExtra("count", record_count);
                        sendBroadcast(intentt);

                        Log.d(atag, "init: mWaktuSolatList.solatcalc.use_jakim_time=true, count="+String.valueOf(record_count)+ " areazone:"+solat_zone);
                        String reload = mOpenHelper.get_meta_data("reload", "solat");
                        int reload_code = 0;
                        // A missing or "0" reload flag forces a refresh. The flag is set to "1"
                        // just before the request below.
                        if (reload.length()==0) reload_code = 1;
                        if (reload.equals("0")) reload_code = 1;
                        // With 30 or fewer rows for today's zone, or a forced reload, the prayer
                        // table is fetched first. The break skips sync_server here; the
                        // GET_SOLAT_DATA reply starts the event sync instead.
                        if ((record_count<=30) || (reload_code == 1)) {
                            // refresh the prayer table immediately
                            mOpenHelper.save_meta_data("reload", "solat", "1");
                            chkServer.areacode = solat_zone;
                            chkServer.do_svr_action(GET_SOLAT_DATA, null, null, true);
                            mLastTime = System.currentTimeMillis();
                            break;
                        }
                    } else {
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                                this).edit();
                        editor.putBoolean("jakimtime", false);
                        editor.putString("LOC_CODE", "");
                        editor.putBoolean("AUTOLOCATION", true);
                        editor.commit();
                    }
                }
                // The event counter is reset before a new sync so that the GET_VENUE_EVENTS
                // end-of-batch check only counts this round.
                total_event = 0;
                Log.d(atag, "init: starting...");
                Log.d(atag, "init: ...4");
                chkServer.sync_server(venueid);
                mLastTime = System.currentTimeMillis();
                break;
            }
            case GET_SOLAT_DATA: {
                Intent intent=new Intent("SERVICE_UPDATE");
                intent.putExtra("update_type", GET_SOLAT_DATA);
                sendBroadcast(intent);

                // sync the events again at most every 5 minutes
                total_event = 0;
                // 300000 ms is 5 minutes. last_sync_event starts at 0, so the first solat reply
                // always syncs.
                if (System.currentTimeMillis() - last_sync_event > 300000L) {
                    Log.d(atag, "sync_event: GET_SOLAT_DATA:...3");
                    chkServer.sync_server(venueid);
                    last_sync_event = System.currentTimeMillis();
                    mLastTime = last_sync_event;
                }
                break;
            }
            case GET_SOLAT_PARAM:
                switch (msg.arg1) {
                    case 0: {
                        JSONObject j = (JSONObject) msg.obj;
                        Log.d(atag, "sync_event: GET_SPECIFIC_SOLAT_PARAM: tag:" + tag + " param:" + j.toString());
                        // 1=Subuh, 2=Zohor, 3=Asar, 4=Maghrib, 5=Isyak, 6=Jumaat
                        _mutex.lock();
                        switch (tag) {
                            case 1:
                                get_solat_files(j, "Subuh");
                                mOpenHelper.save_meta_data("solat_param", "Subuh", j.toString());
                                break;
                            case 2:
                                get_solat_files(j, "Zohor");
                                mOpenHelper.save_meta_data("solat_param", "Zohor", j.toString());
                                break;
                            case 3:
                                get_solat_files(j, "Asar");
                                mOpenHelper.save_meta_data("solat_param", "Asar", j.toString());
                                break;
                            case 4:
                                get_solat_files(j, "Maghrib");
                                mOpenHelper.save_meta_data("solat_param", "Maghrib", j.toString());
                                break;
                            case 5:
                                get_solat_files(j, "Isyak");
                                mOpenHelper.save_meta_data("solat_param", "Isyak", j.toString());
                                break;
                            case 6:
                                get_solat_files(j, "Jumaat");
                                mOpenHelper.save_meta_data("solat_param", "Jumaat", j.toString());
                                break;
                        }
                        _mutex.unlock();
                        break;
                    }
                    // End of one prayer's parameters. Advancing tag requests the next prayer in
                    // the fixed order Zohor to Jumaat. Reaching 7 broadcasts completion and starts
                    // the doctor/plugin sync, but only if the previous plugin query has finished.
                    // tag stays past 6, so the Subuh request in the events handler does not fire
                    // again until tag is set back to 1.
                    case 1:
                        tag = tag + 1;
                        switch (tag) {
                            case 2:
                                chkServer.get_solat_param(venueid, "Zohor", tag);
                                break;
                            case 3:
                                chkServer.get_solat_param(venueid, "Asar", tag);
                                break;
                            case 4:
                                chkServer.get_solat_param(venueid, "Maghrib", tag);
                                break;
                            case 5:
                                chkServer.get_solat_param(venueid, "Isyak", tag);
                                break;
                            case 6:
                                chkServer.get_solat_param(venueid, "Jumaat", tag);
                                break;
                            case 7:
                                Intent intent=new Intent("SERVICE_UPDATE");
                                intent.putExtra("update_type", GET_SOLAT_PARAM);
                                sendBroadcast(intent);

                                Log.d(atag, "sync_event: get doctor listing");
                                // query_done is cleared before firstSyncData, so a second
                                // completion arriving in the meantime cannot start another plugin
                                // sync.
                                if (plugginManager.query_done) {
                                    total_specialist = 0;
                                    plugginManager.query_done = false;
                                    plugginManager.firstSyncData(mUpdateHandler);
                                }
                                break;
                        }
                        mLastTime = System.currentTimeMillis();
                        break;
                }
                break;
            case GET_VENUE_EVENTS:
                switch (msg.arg1) {
                    case 0: {
                        mLastTime=System.currentTimeMillis();
                        JSONObject event = (JSONObject) msg.obj;
                        if (event != null) {
                            // An event that carries a count field only counts when count > 0. An
                            // event without the field always counts. A non-zero total at the end
                            // of the batch triggers another sync round.
                            if (event.has("count")) {
                                if (event.optInt("count")>0) {
                                    total_event++; // add only success count
                                }
                            } else total_event++;
                            _mutex.lock();
                            SQLiteDatabase db = mOpenHelper.getWritableDB();
                            String sql;
                            Cursor c;
                            String eventid = event.optString("eventid");
                            Log.d(atag, "sync_event: eventid:" + eventid+" total_event:"+total_event+":"+event.toString());
                            String mvenueid = event.optString("venueid");

                            String event_status = event.optString("event_status");
                            String category = event.optString("event_category");
                            String start_date = event.optString("start_date");
                            String end_date = event.optString("end_date");
                            String file_type = event.optString("file_type");
                            int start_active_day = event.optInt("start_active_day");
                            // A start_active_day of 0, or a missing value, is stored as 1.
                            if (start_active_day==0) start_active_day = 1;
                            int end_active_day = event.optInt("end_active_day");
                            String last_sync = event.optString("last_sync");
                            // The last event's last_sync becomes the venue's stored sync date, so
                            // the server can send only newer events next time.
                            mOpenHelper.save_meta_data("sync_date", venueid, last_sync);
                            String event_name = event.optString("event_name");
                            String event_desc = event.optString("event_desc");
                            String packagename = event.optString("package");
                            String promote = event.optString("promote");
                            String fileloc = event.optString("fileloc");
                            boolean showonsignage = true;
                            String details = event.toString();
                            try {
                                event = new JSONObject(details);
                                // Text events, and events without event_location, skip the
                                // PHP-serialized location data. showonsignage then stays true.
                                if ((!file_type.equals("text")) && (event.has("event_location"))) {
                                    MixedArray locdata = Pherialize.unserialize(event.optString("event_location")).toArray();
                                    if (locdata != null) {
                                        // signage_display defaults to 1, anything else hides the event
                                        if (locdata.containsKey("signage_display"))
                                            if (locdata.getInt("signage_display") != 1) {
                                                showonsignage = false;
                                            }
                                        if (locdata.containsKey("overlay")) {
                                            if ((locdata.getString("overlay").equals("1")) && (locdata.containsKey("speakers"))) {
                                                MixedArray speaker_list = locdata.getArray("speakers");
                                                Log.d(atag, "speaker_list: size:"+ speaker_list.size());
                                                // Only the first speaker's file is synced, and only
                                                // when that entry has a fileloc.
                                                if ((speaker_list.size()>0) && (speaker_list.getArray(0).containsKey("fileloc"))) {
                                                    String file_loc = speaker_list.getArray(0).getString("fileloc");
                                                    String speaker_id = speaker_list.getArray(0).getString("speaker_id");
                                                    String sync_date = speaker_list.getArray(0).getString("link");
                                                    speaker_id = "speakerid"+speaker_id;
                                                    Log.d(atag, "timer:"+speaker_id+" "+file_loc+" "+sync_date);
                                                    plugginManager.fileAsync.do_svr_action("speaker_sync", speaker_id, sync_date, file_loc, "speaker_id", last_sync, false);
                                                }
                                            }
                                        }
                                        // sync all images, story images
                                        if (locdata.containsKey("items")) {
                                            MixedArray locitems = locdata.getArray("items");
                                            // loop through to get story images
                                            for (int i=0;i<locitems.size();i++) {
                                                if (locitems.getArray(i).containsKey("type")) {
                                                    if (locitems.getArray(i).getString("type").equals("image")) {
                                                        String file_loc = locitems.getArray(i).getString("fileloc");
                                                        String sync_date = locitems.getArray(i).getString("file");
                                                        String attach_id = "attach_id_"+locitems.getArray(i).getString("attach_id");
                                                        Log.d(atag, "timer: sync_data: stock image:" + locitems.getArray(i).getString("fileloc") + " link:" + locitems.getArray(i).getString("file") + " attach_id:" + attach_id);
                                                        plugginManager.fileAsync.do_svr_action("stock_image", attach_id, sync_date, file_loc, "stock_images", "2017-01-01", false);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                Log.d(atag, "sync_event: json:"+e.getMessage()+" details:"+details);
                            }
                            Log.d(atag, "timer: sync_data: sync_event: eventid:"+eventid+" details:"+event.optString("event_location")+" event_status:"+event_status);
                            // A file download happens only when the event is shown on signage and
                            // both content flags are off. The database row below is written in
                            // every case.
                            if ((showonsignage) && (!disable_content) && (!disable_video_content)) {
                                if (file_type.equals("local_video")) {
                                    // download the file also, with eventid
                                    String local_path = SignageApplication.serverIpAddress;
                                    Log.d(atag, "timer: sync_data: sync_event: local_path:" + local_path);
                                    Log.d(atag, "timer: sync_data: sync_event: fileAsync.loading:" + String.valueOf(plugginManager.fileAsync.bloading) + " local_path" + local_path);
                                    // Local videos are pulled from the queue server address with
                                    // the last flag set to true. Other non-text files are
                                    // downloaded by their own URL, and only when the file is
                                    // missing and resolves inside uploads.
                                    plugginManager.fileAsync.do_svr_action("sync_event", eventid, local_path, fileloc, venueid + "_venue", last_sync, true);
                                } else if (!file_type.equals("text")) {
                                    File externalPath = BravivexApplication.get_external_path();
                                    File f = new File(externalPath, "uploads" + fileloc);
                                    // currently for all web/image, download to local first
                                    if (isInsideUploads(externalPath, f) && !f.exists()) {
                                        plugginManager.fileAsync.do_svr_action("sync_event", eventid, event.optString("file"), fileloc, venueid + "_venue", last_sync, false);
                                    }
                                }
                            }
                            ContentValues values = new ContentValues();
                            values.put("venueid", mvenueid);
                            values.put("eventid", eventid);
                            values.put("category", category);

                            values.put("event_status", event_status);
                            values.put("file_type", file_type);

                            values.put("start_active_day", start_active_day);
                            values.put("end_active_day", end_active_day);
                            values.put("start_date", start_date);
                            values.put("end_date", end_date);
                            values.put("sync_date", last_sync);
                            values.put("event_name", event_name);
                            values.put("event_desc", event_desc);
                            values.put("fileloc", fileloc);
                            values.put("package", packagename);
                            values.put("promote", promote);
                            values.put("details", details);

                            // This is an upsert keyed on eventid. A new eventid is inserted. An
                            // existing one updates the first matching row by its integer id, so
                            // every column is overwritten with the latest values.
                            sql = "Select id from events where eventid=?";
                            Log.d(atag, "sync_event: eventid:" + eventid+" sql:"+sql);
                            c = db.rawQuery(sql, new String[] { eventid });
                            if (c != null) {
                                if (c.getCount() == 0) {
                                    c.close();
                                    Log.d(atag, "sync_file: eventid:" + eventid + " insert values:" + values.toString());
                                    db.insert("events", null, values);
                                } else {
                                    c.moveToFirst();
                                    int index = c.getColumnIndex("id");
                                    if (index >= 0) {
                                        sql = "id='" + c.getInt(index)+"'";
                                        Log.d(atag, "sync_event: eventid:"+eventid+" update values:"+values.toString()+" filter:"+sql);
                                        db.update("events", values, sql, null);
                                    }
                                    c.close();
                                }
                            }
                            _mutex.unlock();
                        }
                        break;
                    }
                    case 1: {
                        Intent intentf = new Intent("SERVICE_UPDATE");
                        intentf.putExtra("update_type", GET_VENUE_EVENTS);
                        sendBroadcast(intentf);

                        // More events arrived and no file download is running, so the server is
                        // asked again. The hadith refresh, Subuh parameters and image query run
                        // only once the batch is empty or downloads are still busy.
                        if ((total_event > 0) && (!plugginManager.fileAsync.bloading)) {
                            Log.d(atag, "sync_event:...2:total_event:" + total_event);
                            total_event = 0;
                            chkServer.sync_server(this.venueid);
                        } else {
                            // 7200000 ms is 2 hours. This method only reads refresh_hadith_freq,
                            // so the interval depends on it being updated elsewhere.
                            if (System.currentTimeMillis() - refresh_hadith_freq > 7200000L) {
                                new refreshHadith().execute();
                            }
                            if (tag == 1) {
                                chkServer.get_solat_param(venueid, "Subuh", tag);
                                mLastTime = System.currentTimeMillis();
                            }
                            // requery the images every 2 mins
                            if ((System.currentTimeMillis()-refresh_image_query>120000) && (!querying_image)) {
                                refresh_image_query = System.currentTimeMillis();
                                querying_image = true;
                                Log.d(atag, "1. once_start query image...");
                                QueryEventDB queryDB = new QueryEventDB(0);
                                Thread thread = new Thread(queryDB);
                                thread.start();
                            }
                        }
                        break;
                    }
                }
                break;
            case GET_DOCTOR:
                switch (msg.arg1) {
                    case 0: {
                        mLastTime = System.currentTimeMillis();
                        JSONObject spec = (JSONObject) msg.obj;
                        if (spec != null) {
                            Log.d(atag, "sync:" + spec.toString());
                            total_specialist++;
                            _mutex.lock();
                            SQLiteDatabase db = mOpenHelper.getWritableDB();
                            String sql;
                            Cursor c;
                            // The sync date is read from whichever field sync_field currently
                            // names. The end-of-batch handler switches it to "update_sync".
                            String update_sync = spec.optString(sync_field);
                            String mvenueid = spec.optString("venueid");
                            String name = spec.optString("name");
                            String spec_id = spec.optString("id");
                            String specuserid = spec.optString("userid");
                            String spec_activests = spec.optString("active_status");
                            String spec_avail = spec.optString("availability");
                            String spec_online = spec.optString("online");
                            String spec_user_type = spec.optString("user_type");
                            String spec_onlinel_status = spec.optString("onlineStatus");
                            String docprofile = "/docprofile/"+spec.optString("docprofile");
                            String spec_string = spec.toString();

                            plugginManager.fileAsync.do_svr_action("specialist_sync", spec_id, spec.optString("profile_url"), docprofile, venueid+"_specialist", update_sync, false);

                            ContentValues values = new ContentValues();
                            values.put("specialistid", spec_id);
                            values.put("userid", specuserid);
                            values.put("name", name);
                            values.put("venueid", mvenueid);
                            values.put("user_type", spec_user_type);
                            values.put("active_status", spec_activests);
                            values.put("availability", spec_avail);
                            values.put("online", spec_online);
                            values.put("onlineStatus", spec_onlinel_status);
                            values.put("sync_date", update_sync);
                            values.put("details", spec_string);

                            sql = "Select id from specialist where specialistid=?";
                            c = db.rawQuery(sql, new String[] { spec_id });
                            if (c != null) {
                                if (c.getCount() == 0) {
                                    c.close();
                                    Log.d("insert", values.toString());
                                    db.insert("specialist", null, values);
                                } else {
                                    c.moveToFirst();
                                    int index = c.getColumnIndex("id");
                                    if (index >= 0) {
                                        sql = "id='" + c.getInt(index)+"'";
                                        Log.d("update", values.toString());
                                        db.update("specialist", values, sql, null);
                                    }
                                    c.close();
                                }
                            }
                            spec.has("update_sync");
                            _mutex.unlock();
                        }
                        break;
                    }
                    case 1: {
                        // The specialist batch is done only when rows arrived and no download is
                        // running. The doctor_list plugin's last_sync is then stamped.
                        if ((total_specialist>0) && (!plugginManager.fileAsync.bloading)) {
                            // no more filesync element
                            total_specialist = 0;
                            ActifPluggin pluggin = (ActifPluggin) plugginManager.pluggin_sync_list.get("doctor_list");
                            if (pluggin != null) {
                                pluggin.last_sync = System.currentTimeMillis();
                            }
                        } else {
                            // After an empty batch, the first switch to update_sync bumps the
                            // counter once, so the next end-of-batch sees pending work.
                            if (total_specialist==0) {
                                if (!sync_field.equals("update_sync")) total_specialist++;
                                sync_field = "update_sync";
                            }
                        }
                        Intent intentf=new Intent("SERVICE_UPDATE");
                        intentf.putExtra("update_type", GET_DOCTOR);
                        sendBroadcast(intentf);
                        break;
                    }
                }
                break;
            case FILESERVICE_UPDATE:
                switch (msg.arg1) {
                    // A child download finished. The stored qos_mode entry for this id says which
                    // file to show. If the file is not on disk yet, nothing happens until a later
                    // update.
                    case DOWNLOAD_CHILD:
                        JSONObject qspec = (JSONObject) msg.obj;
                        String key = qspec.optString("id");
                        JSONObject dbqspec;
                        String queue_qos = mOpenHelper.get_meta_data("qos_mode", key);
                        try {
                            // get_meta_data returning empty or invalid JSON throws here and the
                            // update is ignored.
                            dbqspec = new JSONObject(queue_qos);
                            // check file
                            String fileloc = "/" + dbqspec.optString("fileloc");
                            File externalPath = SignageApplication.get_external_path();
                            File file = new File(externalPath, "uploads" + fileloc);
                            if (isInsideUploads(externalPath, file) && file.exists()) {
                                // refresh the qos screen
                                plugginManager.get_qos_image(file, dbqspec);
                            } // else wait for filesync to complete first
                        } catch (JSONException e) {
                            // do nothing
                        }
                        break;
                }
                break;
            case GET_AUTOLOGIN:
                // Plugin sync reply. ref2 carries the plugin definition and the data. arg1 0 is
                // one item, 1 is the whole list, and 2 is the end of a round.
                ActifReferenceObject ref2 = (ActifReferenceObject) msg.obj;
                switch (msg.arg1) {
                    case 0:
                        if (ref2 != null) {
                            JSONObject data = (JSONObject) ref2.obj;
                            Log.d(atag, "timer: refresh: plugin_sync: arg:" + msg.arg2 + " " + ref2.actifPluggin.keyid + ":" + data.toString() + " cmdid:" + ref2.actifPluggin.cmdid + " " + ref2.actifPluggin.line1_field);
                            switch (ref2.actifPluggin.cmdid) {
                                case GET_DOCTOR: {
                                    mLastTime=System.currentTimeMillis();
                                    if (data != null) {
                                        Log.d("timer",data.toString());
                                        total_specialist++;
                                        _mutex.lock();
                                        SQLiteDatabase db = mOpenHelper.getWritableDB();
                                        String update_sync = data.optString(ref2.actifPluggin.sync_field);
                                        // The specialist sync date is saved before the upsert, so
                                        // each item moves the stored date forward.
                                        mOpenHelper.save_meta_data("sync_date", venueid+"_specialist", update_sync);

                                        String sql;
                                        Cursor c;
                                        String mvenueid = data.optString("venueid");
                                        String specname = data.optString("name");
                                        String spec_id = data.optString("id");
                                        String specuserid = data.optString("userid");
                                        String spec_activests = data.optString("active_status");
                                        String spec_avail = data.optString("availability");
                                        String spec_online = data.optString("online");
                                        String spec_user_type = data.optString("user_type");
                                        String spec_onlinel_status = data.optString("onlineStatus");
                                        String docprofile = "/docprofile/" + data.optString("docprofile");
                                        String spec_string = data.toString();
                                        Log.d(atag, "timer: keyid:" + ref2.actifPluggin.keyid + " sync_field:" + ref2.actifPluggin.sync_field + " sync_val:" + update_sync);

                                        plugginManager.fileAsync.do_svr_action("specialist_sync", spec_id, data.optString("profile_url"), docprofile, venueid+"_specialist", update_sync, false);

                                        ContentValues values = new ContentValues();
                                        values.put("specialistid", spec_id);
                                        values.put("userid", specuserid);
                                        values.put("name", specname);
                                        values.put("venueid", mvenueid);
                                        values.put("user_type", spec_user_type);
                                        values.put("active_status", spec_activests);
                                        values.put("availability", spec_avail);
                                        values.put("online", spec_online);
                                        values.put("onlineStatus", spec_onlinel_status);
                                        values.put("sync_date", update_sync);
                                        values.put("details", spec_string);

                                        sql = "Select id from specialist where specialistid=?";
                                        c = db.rawQuery(sql, new String[] { spec_id });
                                        if (c != null) {
                                            if (c.getCount() == 0) {
                                                c.close();
                                                Log.d(atag, "insert:" + values.toString());
                                                db.insert("specialist", null, values);
                                            } else {
                                                c.moveToFirst();
                                                int index = c.getColumnIndex("id");
                                                if (index >= 0) {
                                                    sql = "id='" + c.getInt(index) + "'";
                                                    Log.d(atag, "update:" + values.toString());
                                                    db.update("specialist", values, sql, null);
                                                }
                                                c.close();
                                            }
                                        }

                                        _mutex.unlock();
                                    }
                                    break;
                                }
                                // cmdid 400 syncs local videos. Every item is recorded in meta
                                // data under its filename, whatever its status.
                                case 400: {
                                    // local video content
                                    String meta_key = "local_video_content_" + venueid;
                                    String filename = data.optString("filename");
                                    mOpenHelper.save_meta_data(meta_key, filename, data.toString());
                                    if (data.optString("astatus").equals("active")) {
                                        long size = data.optLong("size");
                                        File externalPath = BravivexApplication.get_external_path();
                                        File file = new File(externalPath, "uploads" + filename);
                                        boolean in_uploads = isInsideUploads(externalPath, file);
                                        // file_error == 1 deletes the local copy first. The check
                                        // below then sees it missing and downloads it again.
                                        if (data.has("file_error") && data.optInt("file_error") == 1) {
                                            Log.d(atag, "timer: sync_data: video_sync: delete: file_error:" + file.getAbsolutePath());
                                            if (in_uploads && file.exists()) {
                                                file.delete();
                                            }
                                        }
                                        if (in_uploads && !file.exists()) {
                                            String local_path = "http://" + SignageApplication.serverIpAddress + filename;
                                            Log.d(atag, "timer: sync_data: video_sync: local_path:" + local_path + " size:" + size);
                                            Log.d(atag, "timer: sync_data: video_sync: fileAsync.loading:" + plugginManager.fileAsync.bloading + " local_path:" + local_path);
                                            // A video is fetched only when it is active and
                                            // missing. Inactive entries delete their file instead.
                                            // Every delete and download is limited to paths inside
                                            // uploads.
                                            plugginManager.fileAsync.do_svr_action("video_sync", filename, SignageApplication.serverIpAddress, filename, venueid, "", true, 400, size);
                                        } else if (in_uploads) {
                                            Log.d(atag, "timer: sync_data: video_sync: active file exist:" + file.getAbsolutePath() + " size:" + size);
                                        }
                                    } else {
                                        File externalPath = BravivexApplication.get_external_path();
                                        File file = new File(externalPath, "uploads" + filename);
                                        Log.d(atag, "timer: sync_data: video_sync: delete: inactive file exist4:" + file.getAbsolutePath());
                                        if (isInsideUploads(externalPath, file) && file.exists()) {
                                            file.delete();
                                        }
                                    }
                                    // The keyed last_sync is saved only when the plugin's
                                    // line1_field is "update_time". For cmdid 500 the required
                                    // field is "last_sync".
                                    if (ref2.actifPluggin.line1_field.equals("update_time") && data.has("last_sync")) {
                                        mOpenHelper.save_meta_data("last_sync", ref2.actifPluggin.keyid + "_sync_" + venueid, data.optString("last_sync"));
                                    }
                                    break;
                                }
                                // cmdid 500 syncs local image events. Each one is upserted by
                                // eventid like the venue events above, but the venueid column is
                                // this service's venueid, not the item's.
                                case 500: {
                                    // local image events
                                    String fileloc = data.optString("fileloc");
                                    String last_sync = data.optString("last_sync");
                                    String eventid = data.optString("eventid");
                                    String event_status = data.optString("event_status");
                                    long size = data.optLong("size");
                                    Log.d(atag, "timer: refresh: sync_image:" + fileloc + " last_sync:" + last_sync + " event_status:" + event_status + " size:" + size + " eventid:" + eventid);
                                    _mutex.lock();
                                    SQLiteDatabase db = mOpenHelper.getWritableDB();
                                    String category = data.optString("event_category");
                                    String start_date = data.optString("start_date");
                                    String end_date = data.optString("end_date");
                                    String file_type = data.optString("file_type");
                                    int start_active_day = data.optInt("start_active_day");
                                    if (start_active_day==0) start_active_day = 1;
                                    int end_active_day = data.optInt("end_active_day");
                                    String sync_date = data.optString("last_sync");
                                    String event_name = data.optString("event_name");
                                    String event_desc = data.optString("event_desc");
                                    String details = data.toString();
                                    try {
                                        new JSONObject(details).has("event_location");
                                    } catch (JSONException e) {
                                        Log.d(atag, "timer: refresh: json:" + e.getMessage() + " details:" + details);
                                    }
                                    ContentValues values = new ContentValues();
                                    values.put("venueid", venueid);
                                    values.put("eventid", eventid);
                                    values.put("category", category);
                                    values.put("event_status", event_status);
                                    values.put("file_type", file_type);
                                    values.put("start_active_day", start_active_day);
                                    values.put("end_active_day", end_active_day);
                                    values.put("start_date", start_date);
                                    values.put("end_date", end_date);
                                    values.put("sync_date", sync_date);
                                    values.put("event_name", event_name);
                                    values.put("event_desc", event_desc);
                                    values.put("fileloc", fileloc);
                                    values.put("details", details);
                                    String sql = "Select id from events where eventid=?";
                                    Log.d("sync_event", "eventid:" + eventid + " sql:" + sql);
                                    Cursor c = db.rawQuery(sql, new String[] { eventid });
                                    if (c != null) {
                                        if (c.getCount() == 0) {
                                            c.close();
                                            Log.d(atag, "timer: refresh: eventid:" + eventid + " insert values:" + values.toString());
                                            db.insert("events", null, values);
                                        } else {
                                            c.moveToFirst();
                                            int index = c.getColumnIndex("id");
                                            if (index >= 0) {
                                                sql = "id='" + c.getInt(index) + "'";
                                                Log.d(atag, "timer: refresh: eventid:" + eventid + " update values:" + values.toString() + " filter:" + sql);
                                                db.update("events", values, sql, null);
                                            }
                                            c.close();
                                        }
                                    }
                                    _mutex.unlock();
                                    // The status check only accepts "active" or "ACTIVE", and any
                                    // other spelling counts as inactive. Inactive items, or either
                                    // content flag being on, delete the local file. Otherwise a
                                    // missing file is fetched.
                                    if ((!event_status.equals("active") && !event_status.equals("ACTIVE")) || disable_content || disable_video_content) {
                                        File externalPath = BravivexApplication.get_external_path();
                                        File file = new File(externalPath, "uploads" + fileloc);
                                        Log.d(atag, "timer: sync_data: video_sync: delete: inactive file exist3:" + file.getAbsolutePath());
                                        if (isInsideUploads(externalPath, file) && file.exists()) {
                                            file.delete();
                                        }
                                    } else {
                                        File externalPath = BravivexApplication.get_external_path();
                                        File file = new File(externalPath, "uploads" + fileloc);
                                        if (isInsideUploads(externalPath, file) && !file.exists()) {
                                            plugginManager.fileAsync.do_svr_action("sync_image", eventid, SignageApplication.serverIpAddress, fileloc, venueid + "_local_image", "", true, 500, size);
                                        }
                                    }
                                    if (ref2.actifPluggin.line1_field.equals("last_sync") && data.has("last_sync")) {
                                        mOpenHelper.save_meta_data("last_sync", ref2.actifPluggin.keyid + "_sync_" + venueid, data.optString("last_sync"));
                                    }
                                    break;
                                }
                                default: {
                                    // download the plugin's attached file
                                    if (ref2.actifPluggin.file_field != null && ref2.actifPluggin.file_field.length() > 0 && data.has(ref2.actifPluggin.file_field)) {
                                        String file_value = data.optString(ref2.actifPluggin.file_field);
                                        // With subfolder set, the file goes under "/<keyid>" so
                                        // that plugins sharing a filename do not overwrite each
                                        // other.
                                        String file_loc = ref2.actifPluggin.subfolder ? "/" + ref2.actifPluggin.keyid + file_value : file_value;
                                        String local_link = "http://" + SignageApplication.serverIpAddress + "/actif" + file_loc;
                                        // An empty link_field, or data without that field, falls
                                        // back to the queue server's /actif path.
                                        String link = ref2.actifPluggin.link_field.length() > 0 && data.has(ref2.actifPluggin.link_field) ? data.optString(ref2.actifPluggin.link_field) : local_link;
                                        String attach_id = ref2.actifPluggin.attach_id.length() > 0 && data.has(ref2.actifPluggin.attach_id) ? ref2.actifPluggin.keyid + "_" + data.optString(ref2.actifPluggin.attach_id) : "";
                                        Log.d(atag, "timer: sync_data: stock image:" + file_loc + " key:" + ref2.actifPluggin.keyid + " link:" + link + " attach_id:" + attach_id);
                                        plugginManager.fileAsync.do_svr_action("stock_image", attach_id, link, file_loc, ref2.actifPluggin.keyid, "2017-01-01", false);
                                    }
                                    break;
                                }
                            }
                        }
                        break;
                    case 1: {
                        JSONArray list = (JSONArray) ref2.obj;
                        if (ref2.actifPluggin.cmdid != GET_DOCTOR) {
                            _mutex.lock();
                            // For GET_VENUE_PLUGGIN only the first item's MessageDesc is used, as
                            // scroll_text in the stored venue profile. A profile that was never
                            // stored is left alone. Other plugins store their whole list. Doctor
                            // lists are skipped because their items were already upserted one by
                            // one.
                            if (ref2.actifPluggin.cmdid == GET_VENUE_PLUGGIN) {
                                if (list.length()>0) {
                                    try {
                                        // use only the 1st entry
                                        JSONObject items = list.getJSONObject(0);
                                        String jsondata = mOpenHelper.get_meta_data("venue", "profile");
                                        if (jsondata.length()>0) {
                                            JSONObject venue_profile = new JSONObject(jsondata);
                                            venue_profile.put("scroll_text", items.optString("MessageDesc"));
                                            // save the profile in meta data
                                            mOpenHelper.save_meta_data("venue", "profile", venue_profile.toString());
                                        }
                                    } catch (JSONException e) {
                                    }
                                }
                            } else {
                                mOpenHelper.save_meta_data("pluggin", ref2.actifPluggin.keyid, list.toString());
                            }
                            _mutex.unlock();
                        }
                        break;
                    }
                    case 2:
                        int cmdid = ref2.actifPluggin.cmdid;
                        switch (cmdid) {
                            case GET_DOCTOR:
                                // The download-status check against the server runs only after
                                // specialists arrived and both loaders are idle with an empty
                                // queue. Otherwise processWhenDone defers it.
                                if (total_specialist > 0) {
                                    // wait until all pending download is completed
                                    if ((!plugginManager.fileAsync.bloading) && (!chkServer.bloading) && (plugginManager.fileAsync.v.size() == 0)) {
                                        total_specialist = 0;
                                        // ask the server what is downloaded
                                        ChkServer chkServer = new ChkServer(this, "https://www.signage-server.example/", "apps");
                                        chkServer.actifPluggin = ref2.actifPluggin;
                                        chkServer.thread_safe = true;
                                        chkServer.TAG = "sync_file";
                                        chkServer.mHandler = mUpdateHandler;
                                        chkServer.get_local_data("eventPlugin");
                                    } else plugginManager.processWhenDone(mUpdateHandler);
                                } else
                                    plugginManager.processWhenDone(mUpdateHandler);
                                break;
                            // At the end of a 400 or 500 round, query_done is set so the next
                            // GET_SOLAT_PARAM completion can start plugin sync again.
                            case 400:
                            case 500:
                                plugginManager.query_done = true;
                                break;
                            default:
                                plugginManager.processWhenDone(mUpdateHandler);
                                break;
                        }
                        break;
                }
                break;
        }
    }
}
