package com.ixremex.lib;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.bravivex.lib.BaseService;
import com.bravivex.lib.ChkServer;

import de.ailis.pherialize.MixedArray;
import de.ailis.pherialize.Pherialize;
import de.ailis.pherialize.exceptions.UnserializeException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background service that loads cached terminal and venue settings from meta_data, opens the
 * server checker, and dispatches handler messages that switch plugins, QOS mode and content
 * queries.
 */
public class OnceServiceCore extends BaseService {
    private NotificationManager nm;
    private final int MOOD_NOTIFICATIONS1 = 1337;
    private int iCount = 0;
    private String atag = "onceServiceCore";

    private String userid;
    private int counter = 0,incrementby = 1;
    private boolean full_screen_toggle = true,same_department = false;
    private String Department = "";
    int mValue = 0;
    public int hadith_index = 0;
    private boolean disable_content = true,effective_disable_content=false,video_as_live=false;
    private double prevtime = 0;
    private String venueid = "";
    private boolean bCheckServer = false;

    protected ChkServer chkServer = null;
    private boolean print_ticket_http = false;
    static final int SET_START_CONNECT = 100 + 1;
    public static final int SET_CONNECT_DONE = 100 +2;
    public static final int SET_CONNECT_FAILED = 100 + 4;
    static final int SET_DISCONNECT = 100 + 6;
    static final int SET_READ_BLOCK_FAILED = 100 + 39;
    public static final int SET_DONE_REGISTER_TERM = 100 + 7;

    private static final int SET_GENQUEUE = 500;
     public static final int  SET_LISTEN_CLIENT = 100+ 46;

    protected int total_event = 0,total_specialist = 0;
    protected long mLastTime=0,mLastTime2 = 0;
    private long last_time_invoked=0;
    private boolean reconnect = false;
    private long time_to_check = 300000,wait_check = 10000;
    private long refresh_hadith_freq = 0;
    private boolean resync_event = false;
    public ArrayList<MixedArray> call_list = new ArrayList<>();
    public ArrayList<String> play_list = new ArrayList<>();

    private long refresh_image_query = 0;
    private int tag = 1;
    private int play_file_index=0;
    /**
     * Fair lock, so threads waiting on it acquire it in arrival order.
     */
    public final Lock _mutex = new ReentrantLock(true);
    static boolean skip_flag = false,double_skip_false = false;

    public static final int LOGIN_START = 100+24;
    public static final int MSG_REGISTER_TERM = 6;
    public static final int MSG_CONTINUE_LOGIN = 7;
    public static final int MSG_QUERY_VIDEO = 100+ 25;
    public static final int MSG_QUERY_IMAGE = 100+ 26;
    public static final int MSG_RESET_VENUE_PROFILE = 100+ 27;

    public static final int MSG_ASSIGN_VIDEO_CONTENT = 100+ 45;
    public static final int MSG_QUERY_SPECIALIST = 100+ 44;
    public static final int MSG_QUERY_COMMITTEE = 100+ 43;
    public static final int MSG_QUERY_BED_INFO = 100+ 42;
    public static final int MSG_SET_QOS_MODE = 100+ 41;

    public static final int MSG_SET_DOCTOR_LIST = 100+ 40;
    public static final int MSG_SET_LOCAL_SVR_TIME = 100+ 39;
    public static final int MSG_SET_PLUGGIN= 100+ 38;
    public static final int MSG_QUERY_PLUGGIN= 100+ 36;


    static final int MSG_RECONNECT= 8;
    static final int MSG_STOP_THREAD = 9;
    public static final int REGISTER_DISPLAY_TERMINAL = 100+ 35;
    private static final int CHECK_ALIVE = 100+ 34;
    public static final int AFTER_TERMINAL_REGISTER = 998;

    static PlugginManager plugginManager;
    private boolean first_connect = false,queue_display_mode = false,doctor_listing = false;
    private String sync_field = "upload_sync";
    private boolean mute_voice = false;
    private boolean printer_display_mode = false;
    private boolean querying_image = false;

    private long start_interval = 10000,last_fcm_check = 0;
    long last_sync_event = 0;
    private boolean refresh_pluggin_now = false;
    public boolean disable_video_content = false;
    private int alternate_image = 0,alternate_video=0;
    private boolean banner_image_alternate  = false;
    private int alernate_image_max = 4;
    private boolean disable_banner = false,always_full_screen=false;
    private String refresh_keyid = "";
    /**
     * Wrapped in a synchronized map so single get and put calls from worker threads and the
     * handler do not interleave; iterating over it still needs a lock on the map itself.
     */
    public Map file_list = Collections.synchronizedMap(new HashMap());
    static long last_query_specialist = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before the venue block below, because plugins are loaded from it once a venue id
        // is known.
        plugginManager = new PlugginManager(this,this, mUpdateHandler);

        Log.d(atag, "Service Created!");
        this.last_time_invoked = System.currentTimeMillis();
        userid = mOpenHelper.get_meta_data("profile", "user_id");
        SignageApplication.QOSUserID = mOpenHelper.get_meta_data("client", "qos_userid");
        SignageApplication.TerminalID = mOpenHelper.get_meta_data("client", "terminalid", "display");
        SignageApplication.UserID = mOpenHelper.get_meta_data("client", "userid", "display");
        SignageApplication.DisplayID = SignageApplication.UserID;
        SignageApplication.serverIpAddress = mOpenHelper.get_meta_data("client", "ipaddress", "127.0.0.1");
        venueid = mOpenHelper.get_meta_data("signage", "venueid");

        Log.d(atag,"previousVersion:"+mOpenHelper.previousVersion+ " venueid:"+venueid);
        // An empty venue id means the terminal has no venue yet, so the video reset, specialist
        // reset and plugin loading are skipped.
        if(venueid.length() > 0) {
            SignageApplication.set_venueid(venueid);
            // one-time reset of the locally cached video content of this venue
            String version = mOpenHelper.get_meta_data("local_video_file_"+venueid, "version", "0");
            // The version flag makes this reset run once per venue: the sync time is rewound so
            // the next sync fetches everything again, then the version is set to "1" so later
            // starts skip it.
            if(version.equals("0")){
                mOpenHelper.save_meta_data("last_sync", "local_video_sync_"+venueid, "2020-01-01 00:00:00");
                mOpenHelper.save_meta_data("local_video_file_"+venueid, "version", "1");
                String meta_id = "local_video_content_"+venueid;
                // Every cached video row of this venue is deleted by id; rows with a missing
                // column or an empty id are left as they are.
                String Query = "Select id,meta_value,meta_key from meta_data where meta_id=?";
                Cursor cursor = mOpenHelper.getReadableDB().rawQuery(Query, new String[]{meta_id});
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        String id = "";
                        int _id = cursor.getColumnIndex("id");
                        if (_id >= 0) {
                            id = cursor.getString(cursor.getColumnIndex("id"));
                            if (id.length() > 0) {
                                mOpenHelper.delete_meta_data_by_id(id);

                            }
                        }
                    } while (cursor.moveToNext());
                }
            }
            reset_speacialist();
            plugginManager.loadPluggin(venueid);
        }

        // Per-venue option settings are used first. Only when none exist under the venue key are
        // the settings under the empty key applied and copied to the venue key, so later starts
        // read them from there.
        String option_setting = mOpenHelper.get_meta_data(venueid,"option_setting");
        if(option_setting != null){
            if(option_setting.length() > 0){
                // false is passed because at creation there is nothing on screen to refresh yet.
                set_option_setting(option_setting,false);
            }
        }else{
            option_setting = mOpenHelper.get_meta_data("","option_setting");
            if( option_setting != null){
                if(option_setting.length() > 0) {
                    set_option_setting(option_setting, false);
                    mOpenHelper.save_meta_data(venueid, "option_setting", option_setting);
                }
            }
        }


        String profile = mOpenHelper.get_meta_data("venue","profile");
        // Content stays disabled unless the stored profile has disable_content set to something
        // other than 1; a profile that fails to parse leaves the default of true.
        if(profile.length() > 0){
            try {
                JSONObject obj = new JSONObject(profile);
                if(obj.has("disable_content")){
                    if(obj.optInt("disable_content") == 1)
                        disable_content = true;
                    else
                        disable_content = false;
                } else{
                    disable_content = true;
                }
            } catch (JSONException e) {

            }
        }
        Log.i(atag, "Service Started.");
        // Set before the server checker is created, so Java networking opened after this prefers
        // IPv4 addresses.
        System.setProperty("java.net.preferIPv4Stack" , "true");

        Random ran = new Random();
        int val = ran.nextInt(2);
        String url = "https://www.service-host.example/";

        chkServer = new ChkServer(this,url, "apps");
        // The checker reports its results as messages to mUpdateHandler, which ends up in
        // handleMainMessage.
        chkServer.thread_safe = true;
        chkServer.mHandler = mUpdateHandler;
        mLastTime= System.currentTimeMillis();
        mLastTime2= System.currentTimeMillis();
        String fcm_venueid = mOpenHelper.get_meta_data("token","venueid");

        // A token is requested only when none is stored under token/venueid; once saved, later
        // starts skip the request.
        if(fcm_venueid.length() == 0) {
            Log.d(atag, "FirebaseApp.initializeApp");
            Log.d(atag, "FirebaseApp.initializeApp..done");
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            // On failure nothing is saved, so the request is tried again on the
                            // next service creation.
                            if (!task.isSuccessful()) {
                                Log.w(atag, "Fetching FCM registration token failed", task.getException());
                                return;
                            }
                            // Get new FCM registration token
                            String token = task.getResult();
                            Log.d(atag, "new method service: token received");
                            mOpenHelper.save_meta_data("token", "venueid", token);
                        }
                    });
        }
        // Only whether a token exists is logged, never the token itself.
        Log.d(atag,"fcm token:"+(fcm_venueid.length() > 0 ? "set" : "empty"));
    }
    @Override
    public void handleMainMessage(Message msg){
        QueryEventDB runnable;
        switch (msg.what) {
            case MSG_CONTINUE_LOGIN:
                Log.d(atag,"ContinueLogin()");
                 ContinueLogin();
                  break;
            case 5:
                Log.d(atag,"StartLogin()");
                Login();
                break;
            case MSG_REGISTER_TERM:
                RegisterQueueTerminal();
                break;
            case REGISTER_DISPLAY_TERMINAL:
                RegisterDisplayTerminal();
                break;
            case MSG_RECONNECT:
                Reconnect();
                break;
            case MSG_STOP_THREAD:
                // Stops the listen thread first, then drops foreground state and ends the service.
                stopThread(SignageApplication.ListenThread);
                stopForeground(true);
                stopSelf();
                break;
            case 3:
                // Sets the counter step from arg1.
                incrementby = msg.arg1;
                break;
            case MSG_QUERY_BED_INFO:
                // Ward data is refreshed only while both QOS mode and ward info are on.
                if(plugginManager.qos_mode == true && plugginManager.ward_info == true){
                    refreshQOS refresh = new refreshQOS();
                    refresh.execute(new Context[0]);
                }
                break;
            case MSG_QUERY_VIDEO:
                // One flag guards the video, image and plugin queries, so while any query thread
                // runs, further query requests of all three kinds are dropped rather than queued.
                if(querying_image == false) {
                    querying_image = true;
                    // Query kinds: 1 is video, 0 is image, 2 is plugin or specialist data.
                    runnable = new QueryEventDB(1);
                    Thread thread = new Thread(runnable);
                    thread.start();
                }
                break;
            case MSG_QUERY_IMAGE:
                if(querying_image == false) {
                    querying_image = true;
                    Log.d("debug_msg", "query image: ...");
                    runnable = new QueryEventDB(0);
                    Thread thread = new Thread(runnable);
                    thread.start();
                }
                break;
            case MSG_QUERY_PLUGGIN:
                if(querying_image == false){
                    querying_image = true;
                    Log.d("timer", "refresh: query specialist: start");
                    runnable = new QueryEventDB(2);
                    Thread thread = new Thread(runnable);
                    thread.start();
                }else{
                    Log.d("timer", "refresh: query specialist: on going:");
                }
                break;
            case 137:
                // arg1 of 1 turns on the committee display, any other value turns it off and
                // removes the committee_list plugin.
                if(msg.arg1 == 1) {
                    plugginManager.enable_committee_display = true;
                    String committee_display = mOpenHelper.get_meta_data(venueid, "committee_display");
                    // The plugin is added only when stored committee settings exist and are not
                    // empty.
                    if(committee_display != null) {
                        Log.d("contentPlugin", "meta_value:" + committee_display);
                        if(committee_display.length() > 0) {
                            MixedArray data = Pherialize.unserialize(committee_display).toArray();
                            float max_time;
                            // The stored maximum time is in seconds and is turned into
                            // milliseconds, for example 2.5 gives 2500; without it the default is
                            // 5000 ms. The key spelling must match the stored data.
                            if(data.containsKey("committe_display_max_time"))
                                max_time = data.getFloat("committe_display_max_time") * 1000.0F;
                            else
                                max_time = 5000.0F;
                            Log.d("contentPlugin", "committe_display_max_time:" + max_time);
                            plugginManager.addCommitteePluggin(max_time);
                            // Asks for the plugin display to refresh right away instead of waiting
                            // for the next cycle.
                            refresh_pluggin_now = true;
                        }
                    }
                }
                else {
                    plugginManager.enable_committee_display = false;
                    plugginManager.removePluggin("committee_list");
                }
                plugginManager.listAllpluggin();
                break;
            case MSG_SET_DOCTOR_LIST:
                // arg1 of 1 adds the doctor list plugin for the current venue, any other value
                // removes it.
                if(msg.arg1 == 1) {
                    doctor_listing = true;
                    plugginManager.addDoctorListPluggin(venueid);
                    refresh_pluggin_now = true;
                }
                else {
                    doctor_listing = false;
                    plugginManager.removePluggin("doctor_list");
                }
                plugginManager.listAllpluggin();
                break;

            case MSG_SET_QOS_MODE:
                // arg1 switches QOS mode, arg2 switches ward info; switching QOS on starts a
                // refresh immediately, switching it off does not change ward_info.
                if(msg.arg1 == 1) {
                    plugginManager.qos_mode = true;
                    if(msg.arg2 == 1) {
                        plugginManager.ward_info = true;
                    }
                    else {
                        plugginManager.ward_info = false;
                    }
                    Log.d("qos_mode","qosid:"+ plugginManager.qosid+" DISPLAYGROUP:"+ plugginManager.DisplayGroup+" arg2:"+msg.arg2);
                    refreshQOS refresh = new refreshQOS();
                    refresh.execute(new Context[0]);
                }
                else {
                    plugginManager.qos_mode = false;
                }
                Log.d("qos_mode","qosid:"+ plugginManager.qosid+" DISPLAYGROUP:"+ plugginManager.DisplayGroup);

                break;
            case MSG_SET_LOCAL_SVR_TIME:
                if(msg.arg1 == 1)
                    plugginManager.offset_enabled = true;
                else {
                    plugginManager.offset_enabled = false;
                    plugginManager.offset_enabled = true;
                }
                break;
            case MSG_SET_PLUGGIN:
                // msg.obj must be a MixedArray for this message, or the cast throws.
                MixedArray obj = (MixedArray) msg.obj;
                if(obj.containsKey("line1_field")) {
                    Log.d("pluggin_setting", "3. line1_field:" + obj.getString("line1_field"));
                }
               // arg1 of 1 adds the plugin described by obj, any other value removes it.
               if(msg.arg1 == 1) {
                    plugginManager.addPluggin(obj);
                    refresh_pluggin_now = true;
                }
                else {
                    plugginManager.removePluggin(obj);
                }
                plugginManager.listAllpluggin();

                break;
           default:

                break;
        }
    }
    /**
     * Applies serialized option settings. Only the exact string "1" turns an option on. Some
     * options keep their current value when missing (video, live, banner, alternate, full screen),
     * others fall back to a default (alternate maximum 4, same department off, local login off,
     * HTTP ticket printing off). bRefresh is not read here.
     */
    void set_option_setting(String option_setting,boolean bRefresh){
        Log.d("option_set",option_setting);
        try {
            MixedArray data = Pherialize.unserialize(option_setting).toArray();
            if(data.containsKey("disable_video_content")) {
                String disable_video = data.getString("disable_video_content");
                if (disable_video.equals("1"))
                    disable_video_content = true;
                else
                    disable_video_content = false;
            }
            if(data.containsKey("video_as_live")) {
                String video_as_live = data.getString("video_as_live");
                if (video_as_live.equals("1"))
                    this.video_as_live = true;
                else
                    this.video_as_live = false;
            }
            if(data.containsKey("disable_banner")) {
                String disable_banner_facility = data.getString("disable_banner");
                if (disable_banner_facility.equals("1"))
                    disable_banner = true;
                else
                    disable_banner = false;
            }
            if(data.containsKey("banner_image_alternate")) {
                String image_alternate = data.getString("banner_image_alternate");
                if (image_alternate.equals("1"))
                    banner_image_alternate = true;
                else
                    banner_image_alternate = false;
            }
            // Missing key resets the maximum to 4 instead of keeping the previous value.
            if(data.containsKey("alernate_image_max")) {
                alernate_image_max = data.getInt("alernate_image_max");
            }else
                alernate_image_max = 4;

            if(data.containsKey("same_department")) {
                String mode = data.getString("same_department");
                if (mode.equals("1"))
                    same_department = true;
                else
                    same_department = false;
            }else
                same_department = false;

            if(data.containsKey("enable_local_login")) {
                String enable_local_login = data.getString("enable_local_login");
                if (enable_local_login.equals("1"))
                    SignageApplication.set_enable_local_login(true);
                else
                    SignageApplication.set_enable_local_login(false);
            }else
                SignageApplication.set_enable_local_login(false);

            if(data.containsKey("print_ticket_http")) {
                String printer_mode = data.getString("print_ticket_http");
                if (printer_mode.equals("1"))
                    print_ticket_http = true;
                else
                    print_ticket_http = false;
            }else
                print_ticket_http = false;

            Log.d("same_department","same_department:"+same_department);
            if(data.containsKey("always_full_screen")) {
                String mode = data.getString("always_full_screen");
                if (mode.equals("1"))
                    always_full_screen = true;
                else
                    always_full_screen = false;
            }
        } catch (UnserializeException e) {
            Log.e("set_option",e.getMessage());
        }
    }

    /**
     * Broadcasts a type 10 update carrying the queue number and the serialized data; UpdateType,
     * meta_id and value are not used.
     */
    private void play_sound(String UpdateType,String meta_id,String key,String value, MixedArray data ) {
             Intent broadcast = new Intent("SERVICE_UPDATE");
             broadcast.putExtra("update_type", 10);
             broadcast.putExtra("queue_num", key);
             broadcast.putExtra("serialize",Pherialize.serialize(data));
            // Limiting the broadcast to this package keeps other apps from receiving it.
            broadcast.setPackage(getPackageName());

            sendBroadcast(broadcast);

    }


    /**
     * Copies in 1 KB blocks until the stream ends, then always closes both streams; the nested
     * finally closes the input even if closing the output throws.
     */
    public void  copy(InputStream in, FileOutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } finally {
            try {
                out.close();
            } finally {
                in.close();
            }
        }
    }

}
