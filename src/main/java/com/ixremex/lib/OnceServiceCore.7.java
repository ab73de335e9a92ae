package com.ixremex.lib;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.bravivex.lib.BaseService;
import com.bravivex.lib.BravivexApplication;

import de.ailis.pherialize.MixedArray;
import de.ailis.pherialize.Pherialize;
import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnceServiceCore extends BaseService {

    static PlugginManager plugginManager;
    private String atag;
    private boolean disable_content;
    private String venueid;
    public boolean disable_video_content;
    private int alternate_video;
    private boolean banner_image_alternate;
    private int alernate_image_max;

    // Reads the video events from the local database, builds the video and background
    // playlists, removes files of inactive events and broadcasts the result.
    public class QueryEventDB implements Runnable
    {
        void query_video()
        {
            String sql_string;
            SQLiteDatabase db               = mOpenHelper.getReadableDB();
            // start_second, end_second and sekarang are all expressed in minutes
            sql_string="select *,(strftime('%s',start_date)/60 - start_active_day*24*60) as start_second,(strftime('%s',end_date)/60 + 0*24*60) as end_second,strftime('%s','now')/60 as sekarang from events where venueid=? and (file_type='video' or file_type='local_video') and ((category='permanent' ) or (( sekarang > (start_second)) and ( end_second >= sekarang )))";
            // When the offset is enabled, offset_second is added to the current epoch seconds
            // before the division by 60. An offset of 3600 moves "now" forward by 60 minutes, so
            // events start and end sooner relative to the device clock.
            if ( plugginManager.offset_enabled)
            {
                sql_string="select *,(strftime('%s',start_date)/60 - start_active_day*24*60) as start_second,(strftime('%s',end_date)/60 + 0*24*60) as end_second,("+ plugginManager.offset_second+" + strftime('%s','now'))/60 as sekarang from events where venueid=? and (file_type='video' or file_type='local_video') and ((category='permanent' ) or (( sekarang > (start_second)) and ( end_second >= sekarang )))";
            }
            File extStore                   = BravivexApplication.get_external_path();
            JSONObject my_json;
            JSONArray jarray                = new JSONArray();
            JSONArray jarray_b              = new JSONArray();
            // venueid is passed as a bound argument, not concatenated, so its value cannot change
            // the SQL text.
            Cursor c=db.rawQuery(sql_string,new String[]{String.valueOf(venueid)});
            int total_video_len = 0;
            if(c!=null)
            {
                if(c.moveToFirst())
                {
                    do
                    {
                        int idx;
                        int id;
                        String file_type;
                        String fileloc;
                        int start_active_day;
                        int end_active_day;
                        // This is the duration used when the details carry no event_location or no
                        // event_duration key.
                        int duration=8;
                        String start_date;
                        String end_date;
                        String category;
                        String file = "";
                        boolean exist;
                        boolean inner_banner_pause=false;
                        boolean signage_display=true;
                        boolean backgnd=false;
                        long fsize;
                        fsize=0;
                        idx= c.getColumnIndex("id");
                        if ( idx >= 0)
                            id=c.getInt(idx);
                        else
                            id=0;
                        String event_status="";
                        idx= c.getColumnIndex("event_status");
                        if ( idx >= 0)
                            event_status=c.getString(idx);
                        String eventid="";
                        idx= c.getColumnIndex("eventid");
                        if ( idx >= 0)
                            eventid=c.getString(idx);
                        idx = c.getColumnIndex("sync_date");
                        if ( idx >= 0) {
                            c.getString(idx);
                        }
                        file_type="";
                        idx = c.getColumnIndex("file_type");
                        if ( idx >= 0) {
                            file_type=c.getString(idx);
                        }
                        String event_name="";
                        idx = c.getColumnIndex("event_name");
                        if ( idx >= 0) {
                            event_name=c.getString(idx);
                        }
                        start_date="";
                        idx = c.getColumnIndex("start_date");
                        if ( idx >= 0) {
                            start_date=c.getString(idx);
                        }
                        end_date="";
                        idx = c.getColumnIndex("end_date");
                        if ( idx >= 0) {
                            end_date=c.getString(idx);
                        }
                        end_active_day=0;
                        idx = c.getColumnIndex("end_active_day");
                        if ( idx >= 0) {
                            end_active_day=c.getInt(idx);
                        }
                        start_active_day=0;
                        idx = c.getColumnIndex("start_active_day");
                        if ( idx >= 0) {
                            start_active_day=c.getInt(idx);
                        }
                        fileloc="";
                        idx = c.getColumnIndex("fileloc");
                        if ( idx >= 0) {
                            fileloc=c.getString(idx);
                        }
                        category="";
                        idx = c.getColumnIndex("category");
                        if ( idx >= 0) {
                            category=c.getString(idx);
                        }
                        Log.d(atag,"query_video: id:"+id+" event_name:"+event_name);
                        float volume                = 0.0f;
                        // Every value from details is optional. A missing, empty or unparsable
                        // details string leaves the defaults set above: size 0, no background, no
                        // pause, volume 0, duration 8 and signage display on.
                        idx= c.getColumnIndex("details");
                        if ( idx >= 0)
                        {
                            String jstr=c.getString(idx);
                            if ( jstr!=null && jstr.length() > 0) {
                                try {
                                    my_json = new JSONObject(jstr);
                                    if (my_json.has("size"))
                                        fsize=my_json.optLong("size");
                                    if (my_json.has("backgnd"))
                                        if ( my_json.optInt("backgnd") == 1)
                                            backgnd=true;
                                    // inner_banner_pause is set only when float_enabled is present
                                    // and not exactly "1". A missing key leaves it false.
                                    if ( my_json.has("float_enabled"))
                                        if ( ! my_json.optString("float_enabled").equals("1"))
                                            inner_banner_pause=true;
                                    Log.d(atag, "id:" + id + " details:" + my_json.toString());
                                    if ( my_json.has("audiomuted"))
                                    {
                                        // The volume comes from the audiomuted key as given. It is
                                        // not inverted or range-checked here.
                                        volume= (float) my_json.optDouble("audiomuted");
                                        Log.d(atag, "volume:" + volume );
                                    }
                                    if ( my_json.has("file"))
                                        file= my_json.optString("file");
                                    if ( my_json.has("event_location")) {
                                        // event_location holds a PHP-serialized array, so it is
                                        // read through Pherialize and not as JSON.
                                        MixedArray detail_array = Pherialize.unserialize(my_json.optString("event_location")).toArray();
                                        if ( detail_array != null) {
                                            if ( detail_array.containsKey("event_duration")) {
                                                duration = detail_array.getInt("event_duration");
                                                Log.d(atag, "query_video: event_duration:" + duration);
                                            }

                                            if ( detail_array.containsKey("signage_display")) {
                                                // Only the value 1 keeps the entry on the signage.
                                                // Any other number hides it from the video list and
                                                // stops it from being fetched.
                                                signage_display = detail_array.getInt("signage_display") == 1;
                                                Log.d(atag, "query_video: signage_display:" + detail_array.getInt("signage_display"));
                                            }
                                            Log.d(atag, "query_video: signage_display:" + signage_display );
                                        }
                                        else {
                                            Log.d(atag, "query_video: detail_array: null"+ signage_display );
                                        }
                                    }
                                    else
                                    {
                                        Log.d(atag, "query_video: event_location: not found" + signage_display );
                                    }
                                }
                                catch (JSONException e) {
                                    Log.d(atag, "query_video: json:" + e.getMessage()+" details:"+jstr);
                                }
                            }
                        }
                        Log.d(atag, "query_video: event_status:" + event_status + " disable_video_content:" + disable_video_content + " signage_display: volume:" + volume + " backgnd:" + backgnd + " 0. id:" + id +" eventid:"+eventid+" category:"+category+" event_name:"+event_name+" start_date:"+start_date+" end_date:"+end_date +" start_active_day:"+start_active_day + " end_active_day:"+end_active_day+" fileloc:"+fileloc);
                        // fileloc is appended straight after "uploads" with no separator added.
                        // The same string is later used as the list path and as the download
                        // target, so all three must agree.
                        File file_exist = new File(extStore,"uploads"+fileloc);
                        exist = file_exist.exists();
                        if (exist && file_exist.isFile()) {

                            Log.d(atag, "timer: exist:" + file_exist.getAbsolutePath());
                            // Only the exact spellings "ACTIVE" and "active" count as active. Any
                            // other status, including an empty one, deletes a file that is present
                            // on disk.
                            if (!event_status.equals("ACTIVE") && !event_status.equals("active")) {
                                Log.d(atag, "timer:sync_data: video_sync: delete:  inactive: exist1:" + file_exist.getAbsolutePath() + " deleted disable_video_content:" + disable_video_content + " event_status:" + event_status);
                                file_exist.delete();
                            }
                            else if (backgnd == true) {
                                // background entry: file, fileloc, duration, volume, id, inner_banner_pause
                                JSONObject neb=new JSONObject();
                                try {
                                    neb.put("file", "uploads"+fileloc);
                                    neb.put("fileloc",fileloc);
                                    neb.put("duration",duration);
                                    neb.put("volume",volume);
                                    neb.put("id",id);
                                    neb.put("inner_banner_pause", inner_banner_pause);
                                    jarray_b.put(neb);
                                }
                                catch ( JSONException e)
                                {
                                    // A failed put skips this row, so the entry is dropped from
                                    // the background list.
                                    continue;
                                }
                            }
                            else {
                                // video entry: file, fileloc, duration, volume, inner_banner_pause
                                JSONObject neb=new JSONObject();
                                try {
                                    neb.put("file", "uploads"+fileloc);
                                    neb.put("fileloc",fileloc);
                                    neb.put("duration",duration);
                                    neb.put("volume",volume);
                                    neb.put("inner_banner_pause", inner_banner_pause);
                                    // The entry is still built when signage display is off; it is
                                    // just not added to the list.
                                    if ( signage_display )
                                        jarray.put(neb);
                                }
                                catch ( JSONException e)
                                {
                                    continue;
                                }
                            }
                            Log.d(atag, "timer: 1. id:" + id +" eventid:"+eventid+" category:"+category+" event_name:"+event_name+" start_date:"+start_date+" end_date:"+end_date +" start_active_day:"+start_active_day + " end_active_day:"+end_active_day+" fileloc:"+fileloc);
                            // Rows whose file is already present stop here. Only missing or
                            // non-regular files go on to the download step below.
                            continue;
                        }

                        // Downloads happen only when content is enabled overall and video content
                        // is enabled. Otherwise missing files are simply left out of the lists.
                        if ( ! disable_content && ! disable_video_content ) {
                            if (event_status.equals("ACTIVE") || event_status.equals("active")) {
                                Log.d(atag, "timer: 1. id:" + id +" eventid:"+eventid+" category:"+category+" event_name:"+event_name+" start_date:"+start_date+" end_date:"+end_date +" start_active_day:"+start_active_day + " end_active_day:"+end_active_day+" fileloc:"+fileloc);
                                if (!exist) {
                                    if ( signage_display) {
                                        Log.d(atag, "timer: query_video: file not found:" + file_exist.getAbsolutePath() + " file_type:" + file_type + " fileloc:" + fileloc);
                                        // local_video files are fetched from the local server
                                        // address with the size from details. Other types are
                                        // fetched from the details "file" value, and only when
                                        // that value is not empty.
                                        if (file_type.equals("local_video")) {
                                            String local_path = "http://" + SignageApplication.serverIpAddress + fileloc;
                                            Log.d(atag, "query_video:local_path:" + local_path);
                                            Log.d(atag, "query_video: fileAsync.loading:" + plugginManager.fileAsync.bloading + " local_path:" + local_path);

                                            plugginManager.fileAsync.do_svr_action("query_video", eventid, SignageApplication.serverIpAddress, fileloc, venueid + "_venue", "", true, 500, fsize);
                                        } else {
                                            if (file.length() > 0)
                                                plugginManager.fileAsync.do_svr_action("query_video", eventid, file, fileloc, venueid + "_venue", "", false);
                                        }
                                    }
                                }
                            }
                        } // if ( ! disable_content && ! disable_video_content )
                    } while (c.moveToNext());
                }
                c.close();
                // The background list is broadcast as update type 33 whenever it has entries,
                // regardless of the disable flags or the alternation counter.
                int total_backgnd_len = jarray_b.length();
                if ( total_backgnd_len > 0) {
                    Intent updateUIIntent;
                    updateUIIntent = new Intent("SERVICE_UPDATE");
                    updateUIIntent.putExtra("update_type",33);
                    updateUIIntent.putExtra("jarray",jarray_b.toString());
                    updateUIIntent.setPackage(getPackageName());
                    sendBroadcast(updateUIIntent);
                }
                total_video_len = jarray.length();
                Log.d(atag,"debug_msg: query_video: total_backgnd:"+total_backgnd_len+" total_video:"+jarray.length()+" alternate_video:"+ alternate_video +" disable_content:"+ disable_content +" disable_video_content:"+ disable_video_content);
                // The video list is sent as type 3 only when alternate_video is 0. A nonzero
                // counter means this round is given to images instead.
                if ( jarray.length() > 0 &&  ! disable_content && ! disable_video_content && alternate_video == 0) {
                    Intent updateUIIntent;
                    updateUIIntent = new Intent("SERVICE_UPDATE");
                    updateUIIntent.putExtra("update_type",3);

                    updateUIIntent.putExtra("jarray",jarray.toString());
                    updateUIIntent.setPackage(getPackageName());
                    sendBroadcast(updateUIIntent);
                    Log.d(atag,"debug_msg: query_video: service_update:3 total_video:"+total_video_len);
                    // The counter starts a skip cycle only when alternation is on. A maximum of 0
                    // resets it at once, so videos play every round.
                    if ( banner_image_alternate )
                        alternate_video++;
                    if ( alernate_image_max==0)
                        alternate_video=0;
                } else {
                    // Type 333 is sent unless the only entries found were background ones. In that
                    // case the type 33 broadcast above stands alone.
                    if (total_backgnd_len <= 0 || total_video_len != 0) {
                        Intent updateUIIntent;
                        updateUIIntent = new Intent("SERVICE_UPDATE");
                        updateUIIntent.putExtra("update_type", 333);
                        updateUIIntent.setPackage(getPackageName());
                        sendBroadcast(updateUIIntent);
                    }
                    // The counter is stepped through the skip rounds and wraps to 0 once it passes
                    // the maximum. For example, with a maximum of 2 the sequence is: play (counter
                    // set to 1), skip (counter 2), skip (counter 3, which wraps to 0), play.
                    if ( alternate_video > 0 ) {
                        if ( banner_image_alternate )
                            alternate_video++;
                        if (alternate_video > alernate_image_max)
                            alternate_video = 0;
                    }
                }
            }
            Log.d(atag,"debug_msg: SERVICE_UPDATE: alternate_video:"+ alternate_video +"/"+ alernate_image_max);
            // total_video_len counts the built video list, not the broadcast. So images are
            // queried only when no video entry qualified, or when the cursor was null. Rounds that
            // skip videos through the counter or the disable flags do not query images here.
            if ( total_video_len == 0 ) {
                Log.d(atag,"debug_msg: query_image: 3. once_start query image...");
                query_image();
            }
            // Text is queried on every pass, whatever the video outcome.
            query_text();
        }

    }

}
