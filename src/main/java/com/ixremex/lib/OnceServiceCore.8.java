package com.ixremex.lib;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.util.Log;
import com.bravivex.lib.BaseService;
import com.bravivex.lib.Chattext;
import com.bravivex.lib.BravivexApplication;

import de.ailis.pherialize.MixedArray;
import de.ailis.pherialize.Pherialize;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.charset.CharsetDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnceServiceCore extends BaseService {
    private String atag;
    static long last_query_specialist;

    private String venueid;
    private String Department;
    private boolean same_department;
    static PlugginManager plugginManager;
    private boolean disable_banner;
    private boolean disable_content;
    public boolean disable_video_content;

    private boolean queue_display_mode;
    private int alternate_image;
    private boolean always_full_screen;
    private boolean full_screen_toggle;

    private int alernate_image_max;
    private boolean banner_image_alternate;

    public class QueryEventDB implements Runnable {

        void query_specialist() {
            // Within two minutes (1000*60*2 = 120000 ms) of the last plug-in query, the cached
            // plug-in index is re-broadcast instead of querying again.
            if(System.currentTimeMillis() - last_query_specialist < 1000*60*2) {
                Intent intent = new Intent("SERVICE_UPDATE");
                intent.putExtra("update_type", 27);
                intent.putExtra("pluggin_index", plugginManager.pluggin_index);
                intent.setPackage(getPackageName());
                sendBroadcast(intent);

                plugginManager.listAllpluggin();
            } else {
                // The time is stamped before the query starts, so repeated calls during the query
                // fall into the cached branch.
                last_query_specialist = System.currentTimeMillis();
                query_pluggin();
            }
        }
        void query_pluggin() {
            // The department is re-read from the meta data on every query and copied into the
            // manager, so its department filter follows the stored value.
            Department = mOpenHelper.get_meta_data("department", "name");
            plugginManager.same_department = same_department;
            plugginManager.Department = Department;
            plugginManager.query_pluggin(venueid);
        }

        void query_image() {
            int max_load_size = 500;
            SQLiteDatabase db = mOpenHelper.getReadableDB();
            // All times are in minutes since the epoch. start_second is moved earlier by
            // start_active_day whole days: start_active_day = 2 opens the window 2*24*60 = 2880
            // minutes before start_date. Rows with category 'permanent' skip the time window
            // entirely.
            String Query = "select *," +
                    "(strftime('%s',start_date)/60 - start_active_day*24*60) as start_second," +
                    "(strftime('%s',end_date)/60 + 0*24*60) as end_second," +
                    "strftime('%s','now')/60 as sekarang " +
                    "from events where venueid=? and ((file_type='image') or (file_type='local_image')) and (event_status='ACTIVE' or event_status='active') and ((category='permanent' ) or (( sekarang > (start_second)) and ( end_second >= sekarang ))) order by start_date";

            if(plugginManager.offset_enabled) {
                // Same query, but offset_second is added to the current time before it is divided
                // into minutes, so the display can run ahead of or behind the device clock.
                Query = "select *," +
                        "(strftime('%s',start_date)/60 - start_active_day*24*60) as start_second," +
                        "(strftime('%s',end_date)/60 + 0*24*60) as end_second," +
                        "(" + plugginManager.offset_second + " + strftime('%s','now'))/60 as sekarang " +
                        "from events where venueid=? and ((file_type='image') or (file_type='local_image')) and (event_status='ACTIVE' or event_status='active') and ((category='permanent' ) or (( sekarang > (start_second)) and ( end_second >= sekarang ))) order by start_date";
            }

            Cursor c = db.rawQuery(Query, new String[]{String.valueOf(venueid)});
            if(c != null) {
                if (c.moveToFirst()) {
                    JSONArray jarray = new JSONArray();
                    JSONArray jarray2 = new JSONArray();
                    // jarray holds only images close to 16:9 (or every image in queue display
                    // mode), jarray2 holds the 1.3:1 and square images, and jarray3 holds every
                    // image that was sorted.
                    JSONArray jarray3 = new JSONArray();

                    File storagePath = BravivexApplication.get_external_path();
                    do {
                        int iCol = c.getColumnIndex("id");
                        int ID = iCol >=0 ? c.getInt(iCol):0;

                        iCol = c.getColumnIndex("event_status");
                        String event_status = iCol >=0 ? c.getString(iCol):"";

                        iCol = c.getColumnIndex("eventid");
                        String eventid = iCol >=0 ? c.getString(iCol):"";

                        iCol = c.getColumnIndex("event_name");
                        String event_name = iCol >=0 ? c.getString(iCol):"";

                        iCol = c.getColumnIndex("file_type");
                        String file_type = iCol >=0 ? c.getString(iCol) : "";

                        iCol = c.getColumnIndex("start_date");
                        String start_date = iCol >=0 ? c.getString(iCol):"";

                        iCol = c.getColumnIndex("end_date");
                        String end_date = iCol >=0 ? c.getString(iCol):"";

                        iCol = c.getColumnIndex("end_active_day");
                        int end_active_day = iCol >=0 ? c.getInt(iCol):0;

                        iCol = c.getColumnIndex("start_active_day");
                        int start_active_day = iCol >=0 ? c.getInt(iCol):0;

                        iCol = c.getColumnIndex("fileloc");
                        String fileloc = iCol >=0 ? c.getString(iCol):"";

                        iCol = c.getColumnIndex("category");
                        String category = iCol >=0 ? c.getString(iCol):"";

                        iCol = c.getColumnIndex("details");

                        boolean bPluggin = false;
                        String overlayfile = "";
                        JSONObject json = null;
                        long file_size = 0;
                        // Used when no duration comes from the details.
                        int duration = 8;
                        int signage_display = 1;
                        // A local_image takes its size and duration from a plain JSON details
                        // field. Every other image type reads a serialized event_location inside
                        // the details.
                        if (file_type.equals("local_image")) {
                            if (iCol >= 0) {
                                String details = c.getString(iCol);
                                try {
                                    json = new JSONObject(details);
                                    file_size = json.optLong("size");
                                    duration = json.optInt("duration");
                                } catch (JSONException e) {
                                }
                            }

                            // An active local image is downloaded if it is not on disk, with a
                            // load size of 500 and the expected size from the details. When the
                            // row is inactive or content is disabled, the local copy is deleted.
                            if(((event_status.equals("active") || event_status.equals("ACTIVE")) && !disable_content && !disable_video_content)) {
                                File file = new File(storagePath, "uploads" + fileloc);
                                if (!file.exists())
                                    plugginManager.fileAsync.do_svr_action("sync_image", eventid, SignageApplication.serverIpAddress, fileloc, venueid + "_local_image", "", true, max_load_size, file_size);
                            } else {
                                File file = new File(storagePath, "uploads" + fileloc);
                                Log.d(atag, "timer: sync_data: video_sync: delete: " + "inactive file exist2" + ":" + file.getAbsolutePath());
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                        } else {
                            if (iCol >= 0) {
                                String details = c.getString(iCol);
                                if (details != null) {
                                    Log.d(atag, "timer: query_image:  details:" + details);
                                    if (details.length() > 0) {
                                        try {
                                            json = new JSONObject(details);
                                            if(json.has("file")){
                                                overlayfile = json.optString("file");
                                            }
                                            if(json.has("event_location")) {
                                                // event_location is a PHP-serialized array inside
                                                // the JSON. Its "file" entry replaces the JSON
                                                // "file" entry.
                                                MixedArray location = Pherialize.unserialize(json.optString("event_location")).toArray();
                                                if(location != null) {
                                                    if (location.containsKey("event_duration")) {
                                                        duration = location.getInt("event_duration");
                                                        Log.d(atag, "timer: query_image:  event_duration:" + location.getString("event_duration"));
                                                    }
                                                    if (location.containsKey("file")) {
                                                        overlayfile = location.getString("file");
                                                    }
                                                    if (location.containsKey("signage_display")) {
                                                        int signage = location.getInt("signage_display");
                                                        // Any signage_display value other than 1 turns
                                                        // display off. The image is then left out of every
                                                        // array, but its download is still triggered if it
                                                        // is missing.
                                                        if(signage != 1)
                                                            signage_display = 0;
                                                    }
                                                    Log.d(atag, "timer: query_image:  signage_display:" + (signage_display != 0));
                                                    if (location.containsKey("overlay")) {
                                                        String overlay = location.getString("overlay");
                                                        if (overlay.equals("1") ) {
                                                            if (location.containsKey("speakers")) {
                                                                MixedArray speakers = location.getArray("speakers");
                                                                if(speakers.size() > 0) {
                                                                    MixedArray speaker = speakers.getArray(0);
                                                                    if(speaker.containsKey("fileloc")) {
                                                                        String fileloc_transparent = speaker.getString("fileloc");
                                                                        File tstFile = new File(storagePath, "uploads"+fileloc_transparent);
                                                                        tstFile.exists();
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                    // Overlay details are attached later only when
                                                    // event_location was parsed into a non-null array.
                                                    bPluggin = true;
                                                }
                                            }
                                        } catch (JSONException e) {
                                            Log.d(atag, "timer: json:" + e.getMessage() + " details:" + details);
                                        }
                                    }
                                }
                            }
                        }
                        // An error on one row, including running out of memory while reading the
                        // bitmap, skips only that row. The loop goes on to the next one.
                        try {
                            File tstFile = new File(storagePath, "uploads" + fileloc);
                            if (tstFile.exists()) {
                                JSONObject tstJson = new JSONObject();
                                tstJson.put("overlay_enabled", false);
                                if (bPluggin){
                                    tstJson.put("overlay_enabled", true);
                                    tstJson.put("details", json.toString());
                                }
                                tstJson.put("file", "uploads" + fileloc);
                                tstJson.put("duration", duration);

                                if (signage_display != 0) {
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    // Only the image bounds are decoded, so no pixel memory is
                                    // allocated to measure the ratio.
                                    options.inJustDecodeBounds = true;
                                    BitmapFactory.decodeFile(tstFile.getAbsolutePath(), options);
                                    // For example, 1920x1080 gives 1.778 and goes to jarray.
                                    // 1024x768 gives 1.333, which is 0.033 from 1.3 and 0.333 from
                                    // 1.0, so it goes to jarray2 with rect false. 800x800 gives
                                    // 1.0 and goes to jarray2 with rect true.
                                    float aspect_ratio = ((float) options.outWidth / (float) options.outHeight);
                                    float distance1 = Math.abs((float) 1.777778 - aspect_ratio);
                                    float distance2 = Math.abs((float) 1.3 - aspect_ratio);
                                    float distance3 = Math.abs((float) 1.0 - aspect_ratio);

                                    // Sort the image by the nearest of the 16:9, 1.3:1 and square ratios
                                    if (distance1 < distance2 || queue_display_mode) {
                                        tstJson.put("aspect_ratio", aspect_ratio);
                                        jarray.put(tstJson);
                                        jarray3.put(tstJson);
                                    } else if (distance2 < distance3) {
                                        tstJson.put("rect", false);
                                        tstJson.put("aspect_ratio", aspect_ratio);
                                        jarray2.put(tstJson);
                                        jarray3.put(tstJson);
                                    } else {
                                        tstJson.put("rect", true);
                                        tstJson.put("aspect_ratio", aspect_ratio);
                                        jarray2.put(tstJson);
                                        jarray3.put(tstJson);
                                    }

                                    Log.d(atag, "timer: query_image: aspect_ratio:" + aspect_ratio + " distance1:" + distance1 + " distance2:" + distance2 + " distance3:" + distance3 + " id:" + ID + " eventid:" + eventid + " category:" + category + " event_name:" + event_name + " start_date:" + start_date + " end_date:" + end_date + " start_active_day:" + start_active_day + " end_active_day:" + end_active_day + " found_fileloc:" + fileloc + " overlayfile:");
                                }
                            } else {
                                Log.d(atag, "timer: query_image: file not found:"+tstFile.getAbsolutePath()+" link:"+overlayfile+" eventid:"+eventid+" fileloc:"+fileloc);
                                // A missing non-local file is requested from the server using the
                                // overlay link, with the venue-specific key.
                                plugginManager.fileAsync.do_svr_action("query_image", eventid, overlayfile, fileloc, venueid+"_venue" ,"", false);
                            }
                        } catch(JSONException | OutOfMemoryError e) {

                        }
                    } while (c.moveToNext());
                    // With the banner disabled, only update_type 8 is sent, and the alternation
                    // counter is left as it is.
                    if (disable_banner) {
                        Intent intent = new Intent("SERVICE_UPDATE");
                        intent.putExtra("update_type", 8);
                        intent.setPackage(getPackageName());
                        sendBroadcast(intent);
                    } else {
                        // A 16:9 set is shown only at count 0 of the alternation cycle.
                        if (jarray.length() > 0 && !disable_content && alternate_image == 0) {
                            Intent intent = new Intent("SERVICE_UPDATE");
                            intent.putExtra("update_type", 2);
                            // Unless always_full_screen is set, each call alternates between
                            // sending the 16:9-only list and the full list.
                            if (full_screen_toggle && !always_full_screen){
                                intent.putExtra("jarray", jarray.toString());
                                full_screen_toggle = false;
                            } else {
                                if (jarray3.length() > 0)
                                    intent.putExtra("jarray", jarray3.toString());
                                else
                                    intent.putExtra("jarray", jarray.toString());
                                full_screen_toggle = true;
                            }
                            sendBroadcast(intent);
                            if (jarray3.length() > 0) {
                                intent = new Intent("SERVICE_UPDATE");
                                intent.putExtra("update_type", 7);
                                intent.putExtra("jarray", jarray3.toString());
                                intent.setPackage(getPackageName());
                                sendBroadcast(intent);
                            }
                            if (banner_image_alternate)
                                alternate_image++;
                        } else if (jarray3.length() > 0 && !disable_content && (alternate_image == 0 || alernate_image_max == 0)) {
                            Intent intent = new Intent("SERVICE_UPDATE");
                            intent.putExtra("update_type", 2);
                            intent.putExtra("jarray", jarray3.toString());
                            sendBroadcast(intent);
                            if (banner_image_alternate)
                                alternate_image++;
                            // Keeps the counter at 0 when no alternation is configured.
                            if (alernate_image_max == 0)
                                alternate_image = 0;
                        } else {
                            Intent intent = new Intent("SERVICE_UPDATE");
                            intent.putExtra("update_type", 8);
                            sendBroadcast(intent);
                            // This branch advances the alternation cycle. With max 3 the counter
                            // runs 1, 2, 3, 4 and then resets to 0, giving the image branch on the
                            // next call.
                            if (alternate_image > 0) {
                                if (banner_image_alternate)
                                    alternate_image++;
                                if (alternate_image > alernate_image_max)
                                    alternate_image = 0;
                            } else if(!banner_image_alternate)
                                alternate_image = 0;

                        }

                        // The 1.3:1 and square images are sent in their own update, independent of
                        // the alternation cycle.
                        if (jarray2.length() > 0 && !disable_content) {
                            Intent intent = new Intent("SERVICE_UPDATE");
                            intent.putExtra("update_type", 5);
                            intent.putExtra("jarray", jarray2.toString());
                            sendBroadcast(intent);
                        }
                    }
                }
                // The cursor is closed only after all rows are read. An empty result sends no
                // image updates at all.
                c.close();
            }
            // The plug-in refresh runs after every image pass, even when no rows matched, and is
            // limited by its own two-minute throttle.
            query_specialist();
        }
    }

    public class ListenClientThread implements Runnable {
        /**
         * Size in bytes of the socket read and write buffers.
         */
        private static final int BUFFER_SIZE = 4096;
        /**
         * Pause, in milliseconds, between channel write attempts.
         */
        private static final long CHANNEL_WRITE_SLEEP = 10;

        public long ThreadID;
        public Selector readSelector=null;
        public Selector connectSelector=null;
        Thread cThread = null;
        private SocketChannel sChannel;
        public int TcpPort = 0;

        private boolean listen_init = false;
        public int iCount = 0;
        public int iAlive = 0;
        public String TAG ="CALLBUTTON";
        boolean original_connected = false;
        boolean encode_fromid =false;
        boolean ret_process_id = false;
        int CountChatItem = 0;
        public boolean listen_thread = false;
        public boolean init;
        private boolean proceed;
        public boolean bcommand;
        public boolean listen_block;
        public Chattext LocalCht;
        private ByteBuffer readBuffer;
        private ByteBuffer writeBuffer;
        public String IPAddress;

        public int process_id;
        public boolean sameidconnected;
        public boolean error_read;
        private CharsetDecoder asciiDecoder;

        public boolean exit_thread;
        private int iCountEOF;
    }
}
