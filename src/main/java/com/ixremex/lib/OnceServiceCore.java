/*
 * Runs the signage device's background service. It loads the stored venue settings, polls a web
 * service for the venue profile, events, prayer parameters and plugin data, stores the rows in the
 * local database and broadcasts SERVICE_UPDATE intents that the screens read. TimerTick drives the
 * periodic work, while service_handleMessage receives each ChkServer or plugin result and chains
 * the next request. A second path, ListenClientThread, speaks a line-based TCP protocol with the
 * queue server: it logs in, keeps one listen socket open, checks it with /alive probes and hands
 * each received Chattext to sendAMessage. Shared state lives in static SignageApplication fields
 * and in _mutex, which guards database writes and the call queue across the worker threads.
 */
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
import com.bravivex.lib.CalcParam;
import com.bravivex.lib.BravivexApplication;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import com.bravivex.lib.ActifPluggin;
import com.bravivex.lib.ActifReferenceObject;
import java.io.File;
import java.util.Calendar;
import org.json.JSONArray;
import android.os.Bundle;
import android.os.RemoteException;
import com.bravivex.lib.Chattext;
import com.bravivex.lib.UserStatus;
import de.ailis.pherialize.Mixed;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimeZone;
import android.app.ForegroundServiceStartNotAllowedException;
import android.os.Build;
import android.os.AsyncTask;
import android.widget.ProgressBar;
import com.bravivex.lib.DSolatCalc;
import com.bravivex.lib.JSONfunctions;
import com.bravivex.lib.OBase64;
import java.io.UnsupportedEncodingException;
import android.graphics.BitmapFactory;
import java.nio.ByteBuffer;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.charset.CharsetDecoder;
import com.bravivex.lib.Base64;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.nio.Buffer;
import java.nio.channels.SelectionKey;
import java.util.Iterator;
import java.util.Set;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;

public class OnceServiceCore extends BaseService {
    private NotificationManager nm;
    private final int MOOD_NOTIFICATIONS1 = 1337;
    private int iCount = 0;
    private String atag = "onceServiceCore";

    private String userid;
    /**
     * counter is only set back to 0 in onDestroy. incrementby takes arg1 of a message whose what
     * is 3 in handleMainMessage.
     */
    private int counter = 0,incrementby = 1;
    /**
     * full_screen_toggle flips each time query_image sends its wide list, so successive sends
     * alternate between the wide-only list and the list of every displayable image.
     * same_department comes from option_setting and is copied into the plugin manager by
     * query_pluggin.
     */
    private boolean full_screen_toggle = true,same_department = false;
    /**
     * Department holds the name received in a /server_time message. It is reloaded from meta data
     * department/name before each plugin query.
     */
    private String Department = "";
    int mValue = 0;
    /**
     * hadith_index is the position of the cached hadith row that refreshHadith shows next when the
     * download fails. It wraps to 0 once it passes the last row.
     */
    public int hadith_index = 0;
    /**
     * When service_restart is true, onDestroy broadcasts update_type 1080 before disconnecting.
     */
    public boolean service_restart = false;
    /**
     * disable_content mirrors the venue profile's disable_content flag. effective_disable_content
     * is the value TimerTick last latched after deciding whether to ask the server for the
     * profile, and it gates the later profile and sync requests there. video_as_live is only
     * written by set_option_setting.
     */
    private boolean disable_content = true,effective_disable_content=false,video_as_live=false;
    /**
     * prevtime is the double that CheckAlive splits into an integer part, a scaled fraction and
     * byte-reversed hex for the /alive probe.
     */
    private double prevtime = 0;
    private String venueid = "";
    /**
     * bCheckServer stays false until TimerTick's first profile pass has run. A null venue profile
     * reply sets it back to false, so the pass repeats once start_interval has elapsed.
     */
    private boolean bCheckServer = false;

    /**
     * Web-service client shared by the service. It is given mUpdateHandler, and its replies are
     * handled in service_handleMessage by msg.what.
     */
    protected ChkServer chkServer = null;
    private boolean print_ticket_http = false;
    /**
     * Connection-state codes. The socket code sends the same values as literals: 101 when a listen
     * thread starts, 102 when a connection is done, 104 on a failed connect, 106 on a disconnect,
     * 107 after a register batch, and 139 from the listen path's connect outcome.
     */
    static final int SET_START_CONNECT = 100 + 1;
    public static final int SET_CONNECT_DONE = 100 +2;
    public static final int SET_CONNECT_FAILED = 100 + 4;
    static final int SET_DISCONNECT = 100 + 6;
    static final int SET_READ_BLOCK_FAILED = 100 + 39;
    public static final int SET_DONE_REGISTER_TERM = 100 + 7;

    /**
     * SET_LISTEN_CLIENT equals 146, the what value the listen thread sends to each client the
     * first time a batch ends on its socket, and also the process_id that ContinueLogin gives the
     * listen thread.
     */
    private static final int SET_GENQUEUE = 500;
     public static final int  SET_LISTEN_CLIENT = 100+ 46;

    /**
     * total_event counts the event records in the current sync page and total_specialist counts
     * the specialist records. A non-zero count at the end of a batch makes the handlers ask the
     * server again once downloads are idle.
     */
    protected int total_event = 0,total_specialist = 0;
    /**
     * mLastTime is reset by many sync paths, which postpones TimerTick's 30-minute resync and
     * shifts its first-pass delay. mLastTime2 gates the 15-second plugin check.
     */
    protected long mLastTime=0,mLastTime2 = 0;
    /**
     * last_time_invoked is the time of the last socket activity or connection attempt. TimerTick
     * measures its alive-probe and reconnect timeouts from it, and the EOF handlers move it back
     * so a reconnect happens soon.
     */
    private long last_time_invoked=0;
    /**
     * When reconnect is true, the listen thread skips its 101 and 102 notifications, and TimerTick
     * answers a probe timeout by re-registering instead of calling Login. Each ListenClientThread
     * constructor sets it back to false.
     */
    private boolean reconnect = false;
    /**
     * time_to_check is 300000 ms, the silence allowed before an /alive probe is sent. wait_check
     * is a further 10000 ms to wait for its reply before reconnecting, so a timeout fires after
     * 310000 ms.
     */
    private long time_to_check = 300000,wait_check = 10000;
    /**
     * Time the last refreshHadith task was created. Both the events handler and start command 3010
     * allow a new one only after 7200000 ms (two hours).
     */
    private long refresh_hadith_freq = 0;
    /**
     * resync_event is set by start command 3020 and forces TimerTick's resync block on the next
     * tick.
     */
    private boolean resync_event = false;
    /**
     * call_list holds the queued call entries appended by "/call" messages. TimerTick plays them
     * from the head, and every access holds _mutex.
     */
    public ArrayList<MixedArray> call_list = new ArrayList<>();
    public ArrayList<String> play_list = new ArrayList<>();

    /**
     * Time of the last image query started after an events batch, used for a 120000 ms
     * (two-minute) gate.
     */
    private long refresh_image_query = 0;
    /**
     * tag is the prayer whose parameters are being fetched: 1 to 6 stand for Subuh, Zohor, Asar,
     * Maghrib, Isyak and Jumaat, and 7 ends the chain. TimerTick's resync sets it back to 1.
     */
    private int tag = 1;
    private int play_file_index=0;
    /**
     * Fair lock shared by the main thread and the worker threads. It guards the events and
     * specialist upserts, file_list entries, call_list and the UserStatus updates.
     */
    public final Lock _mutex = new ReentrantLock(true);
    static boolean skip_flag = false,double_skip_false = false;

    /**
     * Codes received by handleMainMessage. The query codes start a QueryEventDB worker, and the
     * MSG_SET_* codes switch plugin manager modes according to arg1.
     */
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


    /**
     * AFTER_TERMINAL_REGISTER (998) is the what value the socket code passes to sendAMessage once
     * a registration reply carries status 1.
     */
    static final int MSG_RECONNECT= 8;
    static final int MSG_STOP_THREAD = 9;
    public static final int REGISTER_DISPLAY_TERMINAL = 100+ 35;
    private static final int CHECK_ALIVE = 100+ 34;
    public static final int AFTER_TERMINAL_REGISTER = 998;

    /**
     * Created in onCreate and read by the QueryEventDB threads, the AsyncTasks and the socket
     * threads.
     */
    static PlugginManager plugginManager;
    /**
     * first_connect stays false until TimerTick's first disconnected-state login attempt; that
     * attempt always uses Login. queue_display_mode enables call playback and the /call and
     * /service_button handling.
     */
    private boolean first_connect = false,queue_display_mode = false,doctor_listing = false;
    /**
     * Field of a specialist record used as its sync stamp. It starts as "upload_sync" and switches
     * to "update_sync" after the first empty doctor batch.
     */
    private String sync_field = "upload_sync";
    /**
     * mute_voice and printer_display_mode follow the venue profile flags and start commands 3052
     * and 3051. printer_display_mode together with queue_display_mode enables /service_button
     * handling.
     */
    private boolean mute_voice = false;
    private boolean printer_display_mode = false;
    /**
     * True while a QueryEventDB worker runs. Whoever starts a worker sets it first, and the worker
     * clears it when its run ends.
     */
    private boolean querying_image = false;

    /**
     * start_interval is the delay before TimerTick's first profile pass: 10000 ms at start,
     * 2400000 ms (40 minutes) once a stored profile is found, and 10000 ms again when a resync
     * finds the first pass not yet done.
     */
    private long start_interval = 10000,last_fcm_check = 0;
    /**
     * Time of the last events sync started by a GET_SOLAT_DATA reply, used for a 300000 ms gate.
     */
    long last_sync_event = 0;
    /**
     * Set when a plugin is added or when "/extrainfo refresh_pluggin_now" arrives. It makes
     * TimerTick run its plugin block on the next tick and is cleared once a plugin sync actually
     * starts.
     */
    private boolean refresh_pluggin_now = false;
    /**
     * Set from option_setting. Like disable_content, it blocks event downloads and the video
     * broadcasts.
     */
    public boolean disable_video_content = false;
    /**
     * These counters gate how often images and videos are sent. 0 lets the next query send; while
     * banner_image_alternate is on, a send moves the counter to 1, and later queries count it up
     * until it passes alernate_image_max and wraps to 0.
     */
    private int alternate_image = 0,alternate_video=0;
    private boolean banner_image_alternate  = false;
    /**
     * Limit for the alternation counters: 4 unless option_setting sets alernate_image_max. A value
     * of 0 makes the counters return to 0 right after each send.
     */
    private int alernate_image_max = 4;
    /**
     * disable_banner makes query_image send update_type 8 instead of image lists.
     * always_full_screen stops query_image from sending the wide-only list.
     */
    private boolean disable_banner = false,always_full_screen=false;
    /**
     * keyid of a single plugin to sync, taken from an "/extrainfo refresh_pluggin_now" message and
     * cleared once that sync starts.
     */
    private String refresh_keyid = "";
    /**
     * CalcParam per solat_calc id. The map is synchronized, and do_load_calc_notify also holds
     * _mutex around each write.
     */
    public Map file_list = Collections.synchronizedMap(new HashMap());
    /**
     * Static time of the last full plugin query. query_specialist only rebroadcasts the current
     * plugin index within 120000 ms of it.
     */
    static long last_query_specialist = 0;

    /**
     * Restores the service state from stored meta data. It copies the client identity into
     * SignageApplication, applies the option and profile flags, creates the plugin manager and the
     * web-service client, and fetches an FCM token when none is stored. Network work is left to
     * TimerTick, which uses the timers set here.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // The plugin manager is handed mUpdateHandler, the same handler chkServer reports to.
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
        // Only a device with a stored venue id runs the one-time video reset, the specialist reset
        // and the plugin load. Otherwise TimerTick keeps reloading the id each tick.
        if(venueid.length() > 0) {
            SignageApplication.set_venueid(venueid);
            // one-time reset of the locally cached video content of this venue
            String version = mOpenHelper.get_meta_data("local_video_file_"+venueid, "version", "0");
            // Writing version "1" makes this block run once per venue. The last_sync stamp is
            // reset, and every meta_data row whose meta_id is local_video_content_<venueid> is
            // deleted by its id.
            if(version.equals("0")){
                mOpenHelper.save_meta_data("last_sync", "local_video_sync_"+venueid, "2020-01-01 00:00:00");
                mOpenHelper.save_meta_data("local_video_file_"+venueid, "version", "1");
                String meta_id = "local_video_content_"+venueid;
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
            // Clears the venue's specialist rows once per install, guarded by the doc/reset flag.
            reset_speacialist();
            plugginManager.loadPluggin(venueid);
        }

        // The venue-scoped option_setting wins. Only when it is null is the unscoped copy applied
        // and saved under the venue; an empty but non-null venue value applies nothing.
        String option_setting = mOpenHelper.get_meta_data(venueid,"option_setting");
        if(option_setting != null){
            if(option_setting.length() > 0){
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


        // With a stored profile, a missing disable_content key turns content off here. A JSON
        // error keeps the field's current value, which starts as true.
        String profile = mOpenHelper.get_meta_data("venue","profile");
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
        // Sets the IPv4 preference before any socket is opened by the listen threads.
        System.setProperty("java.net.preferIPv4Stack" , "true");

        Random ran = new Random();
        int val = ran.nextInt(2);
        String url = "https://www.service-host.example/";

        // Replies from this client come back as handler messages, because mHandler is
        // mUpdateHandler.
        chkServer = new ChkServer(this,url, "apps");
        chkServer.thread_safe = true;
        chkServer.mHandler = mUpdateHandler;
        // Both timers start now, so TimerTick's first profile pass waits start_interval (10 s) and
        // the plugin check waits 15 s.
        mLastTime= System.currentTimeMillis();
        mLastTime2= System.currentTimeMillis();
        String fcm_venueid = mOpenHelper.get_meta_data("token","venueid");

        // A token is fetched only when none is stored under token/venueid. The request is
        // asynchronous, and a failure is only logged, so the next onCreate tries again.
        if(fcm_venueid.length() == 0) {
            Log.d(atag, "FirebaseApp.initializeApp");
            Log.d(atag, "FirebaseApp.initializeApp..done");
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            if (!task.isSuccessful()) {
                                Log.w(atag, "Fetching FCM registration token failed", task.getException());
                                return;
                            }
                            // Get new FCM registration token
                            String token = task.getResult();
                            Log.d(atag, "new method service: token received");
                            // Stored under the same key that gates the fetch above, so later
                            // starts skip the request.
                            mOpenHelper.save_meta_data("token", "venueid", token);
                        }
                    });
        }
        Log.d(atag,"fcm token:"+(fcm_venueid.length() > 0 ? "set" : "empty"));
    }
    /**
     * Dispatches main-thread messages: login and registration steps, reconnects, service stop,
     * database query workers and plugin or mode switches. Message 5 starts Login directly.
     */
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
            // Stops the listen thread, leaves the foreground and stops the service; onDestroy then
            // disconnects and closes the listen socket.
            case MSG_STOP_THREAD:
                stopThread(SignageApplication.ListenThread);
                stopForeground(true);
                stopSelf();
                break;
            // Replaces incrementby with arg1.
            case 3:
                incrementby = msg.arg1;
                break;
            // Bed info is refreshed only while both the QOS mode and ward info flags are on.
            case MSG_QUERY_BED_INFO:
                if(plugginManager.qos_mode == true && plugginManager.ward_info == true){
                    refreshQOS refresh = new refreshQOS();
                    refresh.execute(new Context[0]);
                }
                break;
            // Each query case starts a worker only when none is running; a request that arrives
            // while one runs is dropped. Mode 1 queries videos, mode 0 images and mode 2 plugins.
            case MSG_QUERY_VIDEO:
                if(querying_image == false) {
                    querying_image = true;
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
            // Mode 2 runs query_specialist, which within two minutes of the last full query only
            // rebroadcasts the current plugin index.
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
            // Message 137 switches the committee display: arg1 1 turns it on and other values
            // remove the "committee_list" plugin.
            case 137:
                if(msg.arg1 == 1) {
                    plugginManager.enable_committee_display = true;
                    String committee_display = mOpenHelper.get_meta_data(venueid, "committee_display");
                    if(committee_display != null) {
                        Log.d("contentPlugin", "meta_value:" + committee_display);
                        if(committee_display.length() > 0) {
                            // committe_display_max_time is in seconds and is converted to ms, so 7
                            // becomes 7000.0. A missing key gives 5000 ms, and the plugin is only
                            // added when the stored setting is non-empty.
                            MixedArray data = Pherialize.unserialize(committee_display).toArray();
                            float max_time;
                            if(data.containsKey("committe_display_max_time"))
                                max_time = data.getFloat("committe_display_max_time") * 1000.0F;
                            else
                                max_time = 5000.0F;
                            Log.d("contentPlugin", "committe_display_max_time:" + max_time);
                            plugginManager.addCommitteePluggin(max_time);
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
            // arg1 1 adds the doctor list plugin for the current venue and requests a plugin
            // refresh. Other values remove the plugin keyed "doctor_list".
            case MSG_SET_DOCTOR_LIST:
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

            // arg1 1 turns QOS mode on, takes ward_info from arg2 and refreshes at once. Turning
            // it off only clears the flag; nothing is refreshed.
            case MSG_SET_QOS_MODE:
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
            // When offset_enabled is on, query_video and query_image add offset_second to the
            // current time before matching the event windows.
            case MSG_SET_LOCAL_SVR_TIME:
                if(msg.arg1 == 1)
                    plugginManager.offset_enabled = true;
                else {
                    plugginManager.offset_enabled = false;
                }
                break;
            // msg.obj is the serialized plugin definition. arg1 1 adds it and requests a refresh,
            // and other values remove it.
            case MSG_SET_PLUGGIN:
                MixedArray obj = (MixedArray) msg.obj;
                if(obj.containsKey("line1_field")) {
                    Log.d("pluggin_setting", "3. line1_field:" + obj.getString("line1_field"));
                }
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
     * Applies a serialized option_setting map. Keys that are absent keep their current value for
     * disable_video_content, video_as_live, disable_banner, banner_image_alternate and
     * always_full_screen. Absent keys reset alernate_image_max to 4 and same_department,
     * enable_local_login and print_ticket_http to false. Only "1" turns a flag on. An unserialize
     * failure is logged and changes nothing; bRefresh is not read.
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

            // enable_local_login is stored in SignageApplication, where TimerTick and sendAMessage
            // read it to decide whether local socket handling runs.
            if(data.containsKey("enable_local_login")) {
                String enable_local_login = data.getString("enable_local_login");
                if (enable_local_login.equals("1"))
                    SignageApplication.set_enable_local_login(true);
                else
                    SignageApplication.set_enable_local_login(false);
            }else
                SignageApplication.set_enable_local_login(false);

            // print_ticket_http selects how start command 6000 issues a ticket: through a
            // web-service client when true, or through ExecuteQuery on the queue server otherwise.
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
     * Announces one queued call to the screens as update_type 10, carrying the queue number passed
     * as key and the whole serialized call entry. UpdateType, meta_id and value do not reach the
     * intent.
     */
    private void play_sound(String UpdateType,String meta_id,String key,String value, MixedArray data ) {
             Intent broadcast = new Intent("SERVICE_UPDATE");
             broadcast.putExtra("update_type", 10);
             broadcast.putExtra("queue_num", key);
             broadcast.putExtra("serialize",Pherialize.serialize(data));
            broadcast.setPackage(getPackageName());

            sendBroadcast(broadcast);

    }


    /**
     * Copies in to out in 1024-byte blocks until read returns 0 or less. out is closed first, and
     * the nested finally closes in even when closing out throws.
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

    /*
 * 加载计算通知
 */
    void do_load_calc_notify() {
        // Builds a CalcParam for each stored solat_calc row that is not cached yet. It re-saves
        // the row under its own id and keeps only rows whose country is MY, SG or BN; any other
        // row is deleted from meta_data. It is run off the main thread by loadCalcSolat.
        CalcParam file;
        String id="",key="",val="";

        String calc_param_sql;
        calc_param_sql="Select id,meta_value,meta_key from meta_data where meta_id='solat_calc'";

        // A cursor with no rows skips the loop, but the cursor is still closed below.
        Cursor cursor=mOpenHelper.getReadableDB().rawQuery(calc_param_sql,null);
        if(cursor!=null) {
            if(cursor.getCount()>0) {
                cursor.moveToFirst();

                do {
                    int index = cursor.getColumnIndex("meta_value");
                    if(index>=0) {
                        val = cursor.getString(index);
                    }
                    index = cursor.getColumnIndex("id");
                    if(index>=0) {
                        id = cursor.getString(index);
                    }
                    index = cursor.getColumnIndex("meta_key");
                    if(index>=0) {
                        key = cursor.getString(index);
                    }
                    Log.d("solat_calc", "id:"+ id +" key:"+key+" val:"+val);

                    // An empty meta_value skips the row. id, key and val keep their values from
                    // the previous row when a column is missing.
                    if(val.length()>0) {
                        MixedArray row= Pherialize.unserialize(val).toArray();
                        if(row!=null)
                        {
                            if(row.containsKey("id"))
                            {
                                // Saved under meta_id solat_calc with the row's id as key, so
                                // later reads find it by that id.
                                mOpenHelper.save_meta_data("solat_calc",row.getString("id"),val);
                                file=(CalcParam) file_list.get(row.getString("id"));
                                // Rows already in file_list, or without an areacode, are left
                                // alone.
                                if(file==null && row.containsKey("areacode"))
                                {
                                    String areazone=row.getString("areacode");
                                    // 只处理非MY0区域
                                    if(areazone!=null && !areazone.substring(0, 3).equals("MY0"))
                                    {
                                        // Area codes starting with MY0 are skipped. A new
                                        // CalcParam restores the five Active*WaktuStr strings that
                                        // were saved under its id.
                                        file=new CalcParam();
                                        file.id=row.getString("id");
                                        //持久化
                                        file.ActiveWaktuStr= mOpenHelper.get_meta_data(file.id,"ActiveWaktuStr");
                                        file.ActivePreQuranWaktuStr=mOpenHelper.get_meta_data(file.id, "ActivePreQuranWaktuStr");
                                        file.ActivePreWaktuStr=mOpenHelper.get_meta_data(file.id, "ActivePreWaktuStr");
                                        file.ActiveLapseWaktuStr=mOpenHelper.get_meta_data(file.id,"ActiveLapseWaktuStr");
                                        file.ActiveSilenceLapseWaktuStr=mOpenHelper.get_meta_data(file.id,"ActiveSilenceLapseWaktuStr");

                                        file.areazone=areazone;
                                        file.lat=row.getDouble("lat");
                                        file.lng=row.getDouble("lng");

                                        // A null countrycode defaults to MY. bo stays true only
                                        // for MY, SG and BN.
                                        file.countrycode=row.getString("countrycode");
                                        if(file.countrycode==null)
                                            file.countrycode="MY";//默认是MY

                                        boolean bo=true;
                                        if(!file.countrycode.equals("MY"))//只接受MY,SG,BN
                                        {
                                            if(!file.countrycode.equals("SG"))
                                            {
                                                if(!file.countrycode.equals("BN")) {
                                                    bo = false;
                                                }
                                            }
                                        }

                                        // calc_method defaults to 0. Each prayer offset and
                                        // juristic value is set only when its key is present, so
                                        // absent ones keep CalcParam's defaults.
                                        file.gmt_offset=row.getDouble("gmt_offset");
                                        if(row.containsKey("calc_method"))
                                        {
                                            file.calc_method=row.getInt("calc_method");
                                        }
                                        else
                                        {
                                            file.calc_method=0;//默认
                                        }

                                        if(row.containsKey("subuh_offset")) {
                                            file.subuh_offset = row.getInt("subuh_offset");
                                        }
                                        if(row.containsKey("syuruk_offset")) {
                                            file.syuruk_offset=row.getInt("syuruk_offset");
                                        }
                                        if(row.containsKey("dhuha_offset")) {
                                            file.dhuha_offset=row.getInt("dhuha_offset");
                                        }
                                        if(row.containsKey("zohor_offset")) {
                                            file.zohor_offset=row.getInt("zohor_offset");
                                        }
                                        if(row.containsKey("asar_offset")) {
                                            file.asar_offset=row.getInt("asar_offset");
                                        }
                                        if(row.containsKey("maghrib_offset")) {
                                            file.maghrib_offset=row.getInt("maghrib_offset");
                                        }
                                        if(row.containsKey("isyak_offset")) {
                                            file.isyak_offset=row.getInt("isyak_offset");
                                        }
                                        if(row.containsKey("juristic")) {
                                            file.juristic=row.getDouble("juristic");
                                        }

                                        if(row.containsKey("area_desc")) {
                                            file.area_desc=row.getString("area_desc");
                                        }

                                        if(row.containsKey("beta_topic")) {
                                            file.topic=row.getString("beta_topic");
                                        }

                                        // Rows that pass are cached in file_list. Rows from other
                                        // countries have their source meta_data row deleted by row
                                        // id, so the next load does not read them again.
                                        _mutex.lock();
                                        if(bo)
                                            file_list.put(row.getString("id"),file);
                                        else {
                                            mOpenHelper.getWritableDB().execSQL("Delete from meta_data where id =?", new Object[]{id});
                                        }
                                        _mutex.unlock();
                                    }
                                }

                            }
                        }
                    }
                } while(cursor.moveToNext());
            }
            cursor.close();
        }
    }

    /**
     * Called periodically by the base service. It runs the first venue profile pass, plays queued
     * calls, schedules the 30-minute resync and the 15-second plugin check, and supervises the
     * listen connection. The connection work only runs when auto_login is set and either local
     * login or queue display mode is on.
     */
    @Override
    public void TimerTick() {
        // Runs once, when start_interval has passed since mLastTime and a venue id exists. Until a
        // venue id is stored, the else branch below reloads it on every tick.
        if(!bCheckServer&&(System.currentTimeMillis() - mLastTime > start_interval)&& venueid.length()>0) {
            Log.d(atag, "init: refresh: Time bCheckErver");

            mLastTime = System.currentTimeMillis();
            // With a stored profile, the doctor, printer, mute, queue and content flags are
            // re-read from it. Each missing key clears its flag, except disable_content, which
            // defaults to true.
            String str = mOpenHelper.get_meta_data("venue","profile");
            if(str.length()>0) {
                try {
                    JSONObject jo = new JSONObject(str);
                    if (jo.has("doctor_listing")) {
                        int i = jo.optInt("doctor_listing");
                        if (i == 1)
                            doctor_listing = true;
                        else
                            doctor_listing = false;
                    }
                    else
                        doctor_listing=false;
                    // Keeps the doctor list plugin in step with the profile on every pass.
                    if(doctor_listing)
                        plugginManager.addDoctorListPluggin(venueid);
                    else
                        plugginManager.removePluggin("doctor_list");//通过keyid删除插件

                    if (jo.has("printer_display_mode")) {
                        int i = jo.optInt("printer_display_mode");
                        if (i == 1)
                            printer_display_mode = true;
                        else
                            printer_display_mode = false;
                    }
                    else
                        printer_display_mode=false;

                    if(jo.has("mute_voice")) {
                        int i = jo.optInt("mute_voice");
                        if (i == 1)
                            mute_voice = true;
                        else
                            mute_voice = false;
                    }
                    else
                        mute_voice=false;

                    if(jo.has("queue_display_mode")) {
                        int i = jo.optInt("queue_display_mode");//启用排队系统
                        if (i == 1)
                            queue_display_mode = true;
                        else
                            queue_display_mode = false;
                    }
                    else
                        queue_display_mode=false;

                    if(jo.has("disable_content")) {
                        int i = jo.optInt("disable_content");
                        if (i == 1)
                            disable_content = true;
                        else
                            disable_content = false;
                    }
                    else
                        disable_content=true;

                    // Profile values override the stored connection target and identity used by
                    // the next socket threads.
                    if(jo.has("queue_svr_ip")) {
                        SignageApplication.serverIpAddress= jo.optString("queue_svr_ip");
                    }

                    if(jo.has("login_id")) {
                        SignageApplication.TerminalID=jo.optString("login_id");
                        SignageApplication.UserID=jo.optString("login_id");
                        SignageApplication.DisplayID=jo.optString("login_id");
                    }
                } catch (JSONException eA) {
                }

                // Rebroadcasts the stored profile as update_type 1 so the screens apply it without
                // waiting for the server.
                Intent autoStart = new Intent("SERVICE_UPDATE");
                autoStart.putExtra("update_type",1);
                autoStart.putExtra("json",str);
                autoStart.setPackage(this.getPackageName());
                this.sendBroadcast(autoStart);

                // The profile is requested only while the latched value is false, and then the
                // current disable_content is latched. For example, with content disabled the first
                // pass still asks once, latches true, and later passes stop asking.
                if(effective_disable_content==false) {
                    chkServer.get_venue_profile(venueid);
                    effective_disable_content=disable_content;
                }
                // 40 minutes; this only matters while bCheckServer is false again.
                start_interval=1000*60*40;//每40分钟与信道通信一次
            }
            else
            {
                // With no stored profile, the server is asked for one, unless content was latched
                // off, and the reply handled as message 6 fills it in.
                Log.d(atag, "init: effective_disable_content:"+effective_disable_content);
                if(effective_disable_content==false) {
                    Log.d(atag, "init: get_venue_profile");
                    chkServer.get_venue_profile(venueid);
                }
                effective_disable_content=disable_content;
            }
            // Ends the first-pass block until a null profile reply clears the flag.
            bCheckServer=true;
        }
        else
        if(venueid.length()==0)
        {
            //检查venueid配置是否存在
            Log.d(atag, "init: load venueid:");
            venueid= mOpenHelper.get_meta_data("signage", "venueid");
            if(venueid.length()>0)
                SignageApplication.set_venueid(venueid);
        }

        // In queue display mode, one call is played per tick while no sound is playing. The head
        // entry is taken under _mutex, and sound_playing is set before the broadcast so the next
        // tick waits.
        if((call_list.size()>0)&&(!BravivexApplication.get_sound_playing())&&queue_display_mode)
        {

            //队列显示模式
            //播放第一个
            _mutex.lock();
            //取回第一个
            MixedArray call=call_list.get(0);
            if(call!=null) {

                Log.d(atag, "timer: queue_num:" + call.getArray(0).getInt("queue_num"));

                //播放
                BravivexApplication.set_sound_playing(true);
                // Arguments come from the first element of the call entry; only queue_num and the
                // whole entry reach the broadcast.
                play_sound(call.getArray(0).getString("terminal_label"), call.getArray(0).getString("kaunter_name"), call.getArray(0).getString("queue_num"), call.getArray(0).getString("kaunter_id"), call);
                call_list.remove(0);//删除播放过的
            }
            _mutex.unlock();
        }
        // Runs every 1800000 ms (30 minutes) since mLastTime, or at once after start command 3020.
        // It is skipped while downloads or a web request are busy, but mLastTime is still reset,
        // so the next try waits another 30 minutes.
        if((System.currentTimeMillis() - mLastTime > (60l*30l*1000l))||resync_event)
        {
            //重新同步
            resync_event=false;
            if(!(plugginManager.fileAsync.bloading||chkServer.bloading||(plugginManager.fileAsync.v.size()>0))) {

                // tag 1 makes the next end-of-events reply restart the prayer parameter chain from
                // Subuh.
                tag=1;
                if(bCheckServer)
                {
                    Log.d(atag, "timer: refresh: start get venue profile...");
                    if(effective_disable_content==false)
                        chkServer.get_venue_profile(venueid);
                }
                else
                    start_interval=1000*10;//10秒钟后启动
            }
            mLastTime=System.currentTimeMillis();
        }

        // Time since the last socket activity or connection attempt, used below for login retries
        // and alive probes.
        long elapsed_time=System.currentTimeMillis() - last_time_invoked;
        // Runs every 15000 ms, or on the next tick when a plugin refresh was requested.
        if((System.currentTimeMillis() - mLastTime2 > (1000*15))||refresh_pluggin_now)//15秒检查一次插件
        {
            //强制同步
            long syncElapsed;
            // Seconds since the plugin manager's last sync, e.g. 660 after eleven minutes.
            syncElapsed=(System.currentTimeMillis() - plugginManager.last_sync)/1000;

            // Once connected, reconnect latches true, so later probe timeouts re-register instead
            // of calling Login.
            if((SignageApplication.connected==true)&&(!reconnect))//显示需要重新链接
                reconnect=true;

            // A pending event count means the last events page returned data. The sync is asked
            // for again once the queues are idle, and mLastTime is reset so the 30-minute resync
            // waits.
            if(total_event>0)//有数据同步中
            {
                if(!(plugginManager.fileAsync.bloading||chkServer.bloading||(plugginManager.fileAsync.v.size()>0))) {
                    total_event=0;
                    if(effective_disable_content==false) {
                        chkServer.sync_server(venueid);
                    }
                }
                mLastTime=System.currentTimeMillis();
            }
            else {
                if(effective_disable_content==false) {
                    // A single-plugin refresh starts only when the plugin manager reports its
                    // previous query done. Otherwise refresh_pluggin_now stays true and the next
                    // tick tries again.
                    if ((refresh_keyid.length() > 0) && (refresh_pluggin_now)) {

                        plugginManager.last_sync = System.currentTimeMillis();

                        if (plugginManager.query_done == true) {
                            refresh_pluggin_now = false;
                            plugginManager.query_done = false;
                            plugginManager.local_sync_only = false;
                            plugginManager.firstSyncData(refresh_keyid, mUpdateHandler);

                            refresh_keyid = "";
                        }
                    }

                    // With content enabled, every plugin is fully synced after 600 s (10 minutes)
                    // or on request.
                    if ((syncElapsed > 600) || refresh_pluggin_now) {//10分钟更新一次
                        plugginManager.last_sync = System.currentTimeMillis();

                        if (plugginManager.query_done == true) {
                            refresh_pluggin_now = false;
                            plugginManager.query_done = false;
                            plugginManager.local_sync_only = false;
                            plugginManager.firstSyncData(mUpdateHandler);//更新所有插件
                        }
                    }
                }
                else
                {
                    // With content latched off, the single-plugin refresh works as above, but the
                    // full sync waits 900 s and sets local_sync_only.
                    if ((refresh_keyid.length() > 0)&&(refresh_pluggin_now)) {

                        plugginManager.last_sync = System.currentTimeMillis();
                        if (plugginManager.query_done == true) {
                            refresh_pluggin_now = false;
                            plugginManager.query_done = false;
                            plugginManager.local_sync_only = false;
                            plugginManager.firstSyncData(refresh_keyid,mUpdateHandler);

                            refresh_keyid="";
                        }
                    }
                    if ((syncElapsed > 900)||refresh_pluggin_now) {
                        plugginManager.last_sync=System.currentTimeMillis();

                        Log.d(atag, "timer:refresh: plugin_sync: second: query_done:"+plugginManager.query_done);
                        if(plugginManager.query_done==true)//处理完
                        {
                            refresh_pluggin_now=false;
                            plugginManager.query_done=false;
                            plugginManager.local_sync_only=true;
                            plugginManager.firstSyncData(mUpdateHandler);
                        }
                    }
                }
            }

            mLastTime2=System.currentTimeMillis();
        }
        // Connection supervision runs only when auto_login is set and the device uses local login
        // or queue display mode.
        if(SignageApplication.auto_login&&((SignageApplication.get_enable_local_login())||queue_display_mode))
        {

            //检查是否断线
            if(SignageApplication.connected==false) {
                // While disconnected, a new attempt is made only after 15 s without activity, and
                // last_time_invoked is reset to start the next 15-second wait.
                if(elapsed_time>(15*1000))//15秒超时，可以连接远程服务器
                {
                    Log.d(atag, "timer:check_alive: listen socket invoked!:"+(elapsed_time/1000)+"s total_event:"+total_event+" first_connect:"+first_connect+" fileAsync:" + plugginManager.fileAsync.bloading + " chkServer:" + chkServer.bloading + " v.Size:" + plugginManager.fileAsync.v.size() + " connect:" + SignageApplication.connected + " check_alive:" + SignageApplication.check_alive);

                    // The first attempt always logs in. Later attempts log in again when no listen
                    // thread exists, or otherwise re-register the display or continue the login on
                    // the existing credentials.
                    if(first_connect==false) {
                        first_connect=true;
                        last_time_invoked = System.currentTimeMillis();
                        SignageApplication.check_alive = false;
                        Login();
                    } else {
                        if(SignageApplication.ListenThread == null) {
                            last_time_invoked = System.currentTimeMillis();
                            SignageApplication.check_alive = false;
                            Login();
                        } else {
                            last_time_invoked = System.currentTimeMillis();
                            SignageApplication.check_alive = false;

                            if(queue_display_mode)
                                RegisterDisplayTerminal();
                            else
                                ContinueLogin();
                        }
                    }
                }

            }
            else if(SignageApplication.ListenThread==null) {
                // Connected but without a listen thread: after 15 s the device logs in again.
                if(elapsed_time>(15*1000))
                {
                    last_time_invoked = System.currentTimeMillis();
                    SignageApplication.check_alive = false;
                    Login();
                }
            }

            // Alive probing only applies while a listen thread exists.
            if(SignageApplication.ListenThread!=null) {

                // After 300 s with no socket activity and no probe pending, an /alive probe is
                // sent. CheckAlive sets check_alive, which stops a second probe.
                if((elapsed_time>time_to_check)&&(SignageApplication.check_alive==false))
                {
                    Log.d(atag, "timer: check_alive: listen socket invoked!:"+(elapsed_time/1000)+"s total_event:"+total_event+" fileAsync:" + plugginManager.fileAsync.bloading + " chkServer:" + chkServer.bloading + " v.Size:" + plugginManager.fileAsync.v.size() + " connect:" + SignageApplication.connected + " check_alive:" + SignageApplication.check_alive+" count:"+SignageApplication.ListenThread.iCount+"/"+SignageApplication.checkAliveInterval);
                    CheckAlive();
                }

                // With a probe pending, a reconnect is forced once 310 s have passed without
                // activity. Socket activity resets check_alive and last_time_invoked, which
                // cancels this.
                if(SignageApplication.check_alive==true) {//已发出检查，等待回应超时

                    if (elapsed_time > (time_to_check + wait_check)) {
                        //需要重新连接
                        last_time_invoked=System.currentTimeMillis();
                        SignageApplication.check_alive=false;

                        // After a successful connection, reconnect is true and the existing
                        // identity is re-registered. Otherwise a full Login is started.
                        if(reconnect) {

                            Log.d(atag, "timer: check_alive: Reconnecting...!");
                            SignageApplication.setDisconnection();
                            if(queue_display_mode)
                                RegisterDisplayTerminal();
                            else
                                ContinueLogin();
                        }
                        else
                            Login();
                    }
                }
            }

        }
    }
    /**
     * Clears the venue's specialist rows and resets their sync date only once. After that the
     * doc/reset flag "1" skips the block.
     */
    void reset_speacialist()
    {
        String reset;
        reset = mOpenHelper.get_meta_data("doc", "reset");
        if (!reset.equals("1")) {
            mOpenHelper.save_meta_data("sync_date",venueid+"_specialist", "2016-01-01");
            mOpenHelper.getWritableDB().execSQL("Delete from specialist where venueid=?", new Object[]{venueid});
            mOpenHelper.save_meta_data("doc","reset","1");
        }
    }

    /**
     * Codes carried in msg.what or arg1 of the web-service and plugin replies handled by
     * service_handleMessage. GET_AUTOLOGIN (4000) carries plugin records with their plugin
     * definition.
     */
    private final int DOWNLOAD_CHILD = 100;
    private final int GET_SOLAT_DATA = 83;
    private final int GET_SOLAT_PARAM = 133;
    private final int GET_TAKIM_TIME = 799;
    private final int GET_VENUE_EVENTS = 161;
    private final int GET_DOCTOR = 167;
    private final int GET_VENUE_PLUGGIN = 350;
    private final int FILESERVICE_UPDATE = 2600;
    private final int GET_AUTOLOGIN = 4000;

    /**
     * Accepts a file only when its canonical path lies strictly below externalPath/uploads.
     * Appending the separator rejects "uploads" itself and sibling folders such as "uploadsX";
     * "/../x" resolves outside and returns false, and so does any IOException.
     */
    private static boolean isInsideUploads(File externalPath, File file) {
        try {
            String base = new File(externalPath, "uploads").getCanonicalPath();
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
        // msg.what selects the reply type. For most types arg1 0 carries one record and arg1 1
        // marks the end of a batch; GET_AUTOLOGIN adds arg1 2 for a finished plugin query.
        switch (msg.what) {
            // Reply to get_venue_profile. A non-null profile refreshes the stored connection
            // identity, display flags, language and profile copy and is rebroadcast as update_type
            // 1. The prayer-time setting then either fetches prayer data first or goes straight to
            // the events sync.
            case 6: { // venue profile
                JSONObject venue_profile = (JSONObject) msg.obj;
                String solat_zone = "";
                boolean useJakimTime = false;
                if (venue_profile != null) {
                    Log.d(atag, "init: GET_VENUE_PROFILE:"+venue_profile.toString());

                    try {
                        // Each imp_dates entry with logo_link and a non-empty file location is
                        // recorded under imp_date_logo/logo_<id> and queued for download. A
                        // missing imp_dates array falls into the empty catch, so only the logos
                        // are skipped.
                        JSONArray news = venue_profile.getJSONArray("imp_dates");
                        for (int i = 0; i < news.length(); i++) {
                            JSONObject doc = news.getJSONObject(i);
                            if (doc.has("logo_link")) {
                                String logo_loc = doc.optString("logo_link_fileloc");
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
                        // The login id becomes the terminal, user and display id at once and is
                        // saved for the next onCreate.
                        SignageApplication.TerminalID = venue_profile.optString("login_id");
                        SignageApplication.UserID = venue_profile.optString("login_id");
                        SignageApplication.DisplayID = venue_profile.optString("login_id");
                        mOpenHelper.save_meta_data("client", "terminalid", venue_profile.optString("login_id"));
                        mOpenHelper.save_meta_data("client", "userid", venue_profile.optString("login_id"));
                    }
                    if (venue_profile.has("enable_auto_start")) {
                        mOpenHelper.save_meta_data("signage", "enable_auto_start", venue_profile.optString("enable_auto_start"));
                    }
                    // In this reply every flag whose key is missing is cleared, disable_content
                    // included. The doctor list plugin is then added or removed to match
                    // doctor_listing.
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
                    // This saved copy is what TimerTick parses on its first pass and what the
                    // start commands edit key by key.
                    mOpenHelper.save_meta_data("venue", "profile", venue_profile.toString());
                    if (venue_profile.has("solat_zone")) {
                        solat_zone = venue_profile.optString("solat_zone");
                    }
                    Log.d(atag, "init: check:1");
                    if (venue_profile.has("language")) {
                        Log.d(atag, "init: check:2");
                        try {
                            // language and lang_support are stored together through set_language.
                            // A missing lang_support array falls into the empty catch, and nothing
                            // is stored.
                            JSONObject mlang = venue_profile.getJSONObject("language");
                            if (mlang != null) {
                                Log.d(atag, "sync_event: check:3");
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
                    // A null reply clears bCheckServer, so TimerTick's first-pass block runs again
                    // after start_interval. useJakimTime stays false, so the code below still
                    // starts the events sync.
                    bCheckServer = false;
                    Log.d(atag, "init: bCheckServer:"+ bCheckServer);
                }
                Log.d(atag, "init: 1. zone="+solat_zone);
                // With useJakimTime on and a zone, the zone goes into default shared preferences
                // with jakimtime true. With an empty zone, jakimtime is turned off and LOC_CODE
                // cleared.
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
                        // Calendar months count from 0, hence the +1. Month 3 and day 7 become
                        // "03" and "07", joined with the year by dashes to match the stored prayer
                        // rows.
                        Calendar cal = Calendar.getInstance();
                        int year = cal.get(Calendar.YEAR);
                        int month = cal.get(Calendar.MONTH) + 1;
                        int day = cal.get(Calendar.DAY_OF_MONTH);

                        String new_month = String.valueOf(month);
                        if (new_month.length()<2) new_month = "0"+new_month;
                        String new_day = String.valueOf(day);
                        if (new_day.length()<2) new_day = "0"+new_day;
                        String date_str = String.valueOf(year) + "-" + new_month + "-" + new_day;

                        // The number of stored prayer rows for this zone starting from today is
                        // broadcast as update_type 799 with the count.
                        int record_count = mOpenHelper.getSolatTimeCount(solat_zone, date_str);
                        Intent intentt=new Intent("SERVICE_UPDATE");
                        intentt.putExtra("update_type", GET_TAKIM_TIME);
                        intentt.putExtra("count", record_count);
                        sendBroadcast(intentt);

                        Log.d(atag, "init: mWaktuSolatList.solatcalc.use_jakim_time=true, count="+String.valueOf(record_count)+ " areazone:"+solat_zone);
                        // An empty or "0" reload flag forces a fetch even when enough rows exist.
                        String reload = mOpenHelper.get_meta_data("reload", "solat");
                        int reload_code = 0;
                        if (reload.length()==0) reload_code = 1;
                        if (reload.equals("0")) reload_code = 1;
                        // With 30 rows or fewer, or a forced reload, prayer data is fetched and
                        // the break skips the events sync. The GET_SOLAT_DATA reply starts that
                        // sync later.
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
                // The page counter restarts before the events sync. Each record in the reply adds
                // to it, and the end-of-batch handler uses it to decide whether to fetch more.
                total_event = 0;
                Log.d(atag, "init: starting...");
                Log.d(atag, "init: ...4");
                chkServer.sync_server(venueid);
                mLastTime = System.currentTimeMillis();
                break;
            }
            // Prayer data has arrived: the screens are told, and the events sync starts unless one
            // was started by this path within the last 300000 ms.
            case GET_SOLAT_DATA: {
                Intent intent=new Intent("SERVICE_UPDATE");
                intent.putExtra("update_type", GET_SOLAT_DATA);
                sendBroadcast(intent);

                // sync the events again at most every 5 minutes
                total_event = 0;
                if (System.currentTimeMillis() - last_sync_event > 300000L) {
                    Log.d(atag, "sync_event: GET_SOLAT_DATA:...3");
                    chkServer.sync_server(venueid);
                    last_sync_event = System.currentTimeMillis();
                    mLastTime = last_sync_event;
                }
                break;
            }
            // Prayer parameter chain. Each request is answered by records (arg1 0) followed by an
            // end marker (arg1 1), which moves tag to the next prayer.
            case GET_SOLAT_PARAM:
                switch (msg.arg1) {
                    case 0: {
                        JSONObject j = (JSONObject) msg.obj;
                        Log.d(atag, "sync_event: GET_SPECIFIC_SOLAT_PARAM: tag:" + tag + " param:" + j.toString());
                        // 1=Subuh, 2=Zohor, 3=Asar, 4=Maghrib, 5=Isyak, 6=Jumaat
                        _mutex.lock();
                        // The prayer name is passed as get_solat_files' second argument, so the
                        // prefixed keys look like "Subuh_backgnd". The raw JSON is also kept under
                        // solat_param/<prayer>. This runs under _mutex.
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
                    case 1:
                        // tag 2 to 6 request Zohor, Asar, Maghrib, Isyak and Jumaat in turn. tag 7
                        // announces the finished chain and starts a full plugin sync if the plugin
                        // manager is idle.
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
                                // When the plugin manager is still busy, the chain ends without a
                                // plugin sync, and TimerTick's 15-second check starts it later.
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
            // Event records from sync_server. arg1 0 is one event to upsert into the events table,
            // and arg1 1 ends a page.
            case GET_VENUE_EVENTS:
                switch (msg.arg1) {
                    case 0: {
                        mLastTime=System.currentTimeMillis();
                        JSONObject event = (JSONObject) msg.obj;
                        if (event != null) {
                            // A record with a count field is counted only when the count is above
                            // 0. A record without one always counts.
                            if (event.has("count")) {
                                if (event.optInt("count")>0) {
                                    total_event++; // add only success count
                                }
                            } else total_event++;
                            // The upsert below and the downloads it queues happen while holding
                            // _mutex, which the workers reading the events table also take.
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
                            // A start_active_day of 0 becomes 1, so a dated event appears at least
                            // 1440 minutes before its start_date in the query windows.
                            int start_active_day = event.optInt("start_active_day");
                            if (start_active_day==0) start_active_day = 1;
                            int end_active_day = event.optInt("end_active_day");
                            String last_sync = event.optString("last_sync");
                            // Each record overwrites the venue's sync date, so the last record of
                            // the page leaves its last_sync as the stamp for the next request.
                            mOpenHelper.save_meta_data("sync_date", venueid, last_sync);
                            String event_name = event.optString("event_name");
                            String event_desc = event.optString("event_desc");
                            String packagename = event.optString("package");
                            String promote = event.optString("promote");
                            String fileloc = event.optString("fileloc");
                            boolean showonsignage = true;
                            String details = event.toString();
                            try {
                                // Non-text events may carry a serialized event_location. A
                                // signage_display other than 1 hides the event; with overlay "1"
                                // the first speaker's image is downloaded, and every "image" item
                                // is downloaded as a stock image.
                                event = new JSONObject(details);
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
                            } catch (UnserializeException e) {
                                Log.d(atag, "sync_event: location:"+e.getMessage()+" details:"+details);
                            }
                            Log.d(atag, "timer: sync_data: sync_event: eventid:"+eventid+" details:"+event.optString("event_location")+" event_status:"+event_status);
                            // Files are only fetched for events shown on signage while neither
                            // content flag is set. local_video files come from the queue server
                            // address with the local flag, and other non-text files are fetched
                            // only when missing under uploads.
                            if ((showonsignage) && (!disable_content) && (!disable_video_content)) {
                                if (file_type.equals("local_video")) {
                                    // download the file also, with eventid
                                    String local_path = SignageApplication.serverIpAddress;
                                    Log.d(atag, "timer: sync_data: sync_event: local_path:" + local_path);
                                    Log.d(atag, "timer: sync_data: sync_event: fileAsync.loading:" + String.valueOf(plugginManager.fileAsync.bloading) + " local_path" + local_path);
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
                            // The full record is kept in details, so the query workers can read
                            // size, duration and event_location later.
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

                            // Upsert by eventid: a new id is inserted, and an existing one updates
                            // the row found by its numeric id.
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
                    // End of an events page. Records in the page make the sync run again for the
                    // next page once downloads are idle; otherwise the follow-up work runs.
                    case 1: {
                        Intent intentf = new Intent("SERVICE_UPDATE");
                        intentf.putExtra("update_type", GET_VENUE_EVENTS);
                        sendBroadcast(intentf);

                        if ((total_event > 0) && (!plugginManager.fileAsync.bloading)) {
                            Log.d(atag, "sync_event:...2:total_event:" + total_event);
                            total_event = 0;
                            chkServer.sync_server(this.venueid);
                        } else {
                            // Follow-up work: a hadith refresh every two hours, the prayer
                            // parameter chain when tag is 1, and an image query at most every
                            // 120000 ms when no worker is running.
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
            // Specialist records from the doctor sync. arg1 0 upserts one record, and arg1 1 ends
            // the batch.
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
                            // sync_field picks which stamp is stored as sync_date ("upload_sync"
                            // until the first empty batch switches it).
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

                            // The profile image is queued into "/docprofile/<docprofile>" under
                            // the group <venueid>_specialist, with the record's sync stamp.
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

                            // Upsert by specialistid, the same way events are upserted by eventid.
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
                        // With records received and no download running, the batch is finished,
                        // and the doctor_list plugin's last_sync is stamped so it is not queried
                        // again at once.
                        if ((total_specialist>0) && (!plugginManager.fileAsync.bloading)) {
                            // no more filesync element
                            total_specialist = 0;
                            ActifPluggin pluggin = (ActifPluggin) plugginManager.pluggin_sync_list.get("doctor_list");
                            if (pluggin != null) {
                                pluggin.last_sync = System.currentTimeMillis();
                            }
                        } else {
                            // The first empty batch switches to "update_sync" and sets the count
                            // to 1. Later empty batches leave it at 0.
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
            // File service notice. For a finished child download, the stored qos_mode entry with
            // the same id is looked up, and its image is shown once the file exists under uploads.
            case FILESERVICE_UPDATE:
                switch (msg.arg1) {
                    case DOWNLOAD_CHILD:
                        JSONObject qspec = (JSONObject) msg.obj;
                        String key = qspec.optString("id");
                        JSONObject dbqspec;
                        String queue_qos = mOpenHelper.get_meta_data("qos_mode", key);
                        try {
                            dbqspec = new JSONObject(queue_qos);
                            // check file
                            String fileloc = "/" + dbqspec.optString("fileloc");
                            File externalPath = SignageApplication.get_external_path();
                            File file = new File(externalPath, "uploads" + fileloc);
                            // A missing file means the download is still running, so nothing is
                            // shown yet.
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
            // Plugin sync results. msg.obj pairs the plugin definition with the data; arg1 0 is
            // one record, 1 the whole list and 2 the end of the query.
            case GET_AUTOLOGIN:
                ActifReferenceObject ref2 = (ActifReferenceObject) msg.obj;
                switch (msg.arg1) {
                    case 0:
                        if (ref2 != null) {
                            JSONObject data = (JSONObject) ref2.obj;
                            Log.d(atag, "timer: refresh: plugin_sync: arg:" + msg.arg2 + " " + ref2.actifPluggin.keyid + ":" + data.toString() + " cmdid:" + ref2.actifPluggin.cmdid + " " + ref2.actifPluggin.line1_field);
                            // The plugin's cmdid selects the handling: GET_DOCTOR upserts
                            // specialists, 400 handles local video files, 500 local image events,
                            // and any other id downloads an attached file.
                            switch (ref2.actifPluggin.cmdid) {
                                case GET_DOCTOR: {
                                    mLastTime=System.currentTimeMillis();
                                    if (data != null) {
                                        Log.d("timer",data.toString());
                                        total_specialist++;
                                        _mutex.lock();
                                        SQLiteDatabase db = mOpenHelper.getWritableDB();
                                        // The plugin's own sync_field names the stamp. It is saved
                                        // as the venue's specialist sync date, so each record
                                        // moves the stamp forward.
                                        String update_sync = data.optString(ref2.actifPluggin.sync_field);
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
                                case 400: {
                                    // local video content
                                    String meta_key = "local_video_content_" + venueid;
                                    // Every local video record is stored under
                                    // local_video_content_<venueid> keyed by filename, whatever
                                    // its status. These are the rows onCreate deletes on its
                                    // one-time reset.
                                    String filename = data.optString("filename");
                                    mOpenHelper.save_meta_data(meta_key, filename, data.toString());
                                    // For an active file, file_error 1 deletes the local copy
                                    // first, so the check below downloads it again from the queue
                                    // server with its expected size. Paths outside uploads are
                                    // neither deleted nor fetched.
                                    if (data.optString("astatus").equals("active")) {
                                        long size = data.optLong("size");
                                        File externalPath = BravivexApplication.get_external_path();
                                        File file = new File(externalPath, "uploads" + filename);
                                        boolean in_uploads = isInsideUploads(externalPath, file);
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
                                            plugginManager.fileAsync.do_svr_action("video_sync", filename, SignageApplication.serverIpAddress, filename, venueid, "", true, 400, size);
                                        } else if (in_uploads) {
                                            Log.d(atag, "timer: sync_data: video_sync: active file exist:" + file.getAbsolutePath() + " size:" + size);
                                        }
                                    } else {
                                        // An inactive record has its local file removed when it
                                        // lies inside uploads.
                                        File externalPath = BravivexApplication.get_external_path();
                                        File file = new File(externalPath, "uploads" + filename);
                                        Log.d(atag, "timer: sync_data: video_sync: delete: inactive file exist4:" + file.getAbsolutePath());
                                        if (isInsideUploads(externalPath, file) && file.exists()) {
                                            file.delete();
                                        }
                                    }
                                    // With line1_field "update_time", the record's last_sync
                                    // becomes the plugin's stored sync stamp for this venue.
                                    if (ref2.actifPluggin.line1_field.equals("update_time") && data.has("last_sync")) {
                                        mOpenHelper.save_meta_data("last_sync", ref2.actifPluggin.keyid + "_sync_" + venueid, data.optString("last_sync"));
                                    }
                                    break;
                                }
                                case 500: {
                                    // local image events
                                    String fileloc = data.optString("fileloc");
                                    // Local image events are upserted into the events table like
                                    // synced events, with the venue id of this device rather than
                                    // the record's.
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
                                    // This only checks that details parses. A parse failure is
                                    // logged, and the row is still stored.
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
                                    // Inactive rows, or any row while content is disabled, lose
                                    // their local file. Active rows have a missing file fetched
                                    // from the queue server with its size.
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
                                    // Same stamp rule as for video records, keyed on line1_field
                                    // "last_sync".
                                    if (ref2.actifPluggin.line1_field.equals("last_sync") && data.has("last_sync")) {
                                        mOpenHelper.save_meta_data("last_sync", ref2.actifPluggin.keyid + "_sync_" + venueid, data.optString("last_sync"));
                                    }
                                    break;
                                }
                                default: {
                                    // download the plugin's attached file
                                    if (ref2.actifPluggin.file_field != null && ref2.actifPluggin.file_field.length() > 0 && data.has(ref2.actifPluggin.file_field)) {
                                        // Only plugins with a file_field whose value is present in
                                        // the record download anything.
                                        String file_value = data.optString(ref2.actifPluggin.file_field);
                                        // With subfolder on, keyid "menu" and file "/a.png",
                                        // file_loc is "/menu/a.png". The fallback link joins the
                                        // queue server address, "/actif" and file_loc, and a
                                        // link_field present in the record replaces it.
                                        String file_loc = ref2.actifPluggin.subfolder ? "/" + ref2.actifPluggin.keyid + file_value : file_value;
                                        String local_link = "http://" + SignageApplication.serverIpAddress + "/actif" + file_loc;
                                        String link = ref2.actifPluggin.link_field.length() > 0 && data.has(ref2.actifPluggin.link_field) ? data.optString(ref2.actifPluggin.link_field) : local_link;
                                        // attach_id is "<keyid>_<value>" when the plugin names an
                                        // attach_id field present in the record; otherwise it is
                                        // empty.
                                        String attach_id = ref2.actifPluggin.attach_id.length() > 0 && data.has(ref2.actifPluggin.attach_id) ? ref2.actifPluggin.keyid + "_" + data.optString(ref2.actifPluggin.attach_id) : "";
                                        Log.d(atag, "timer: sync_data: stock image:" + file_loc + " key:" + ref2.actifPluggin.keyid + " link:" + link + " attach_id:" + attach_id);
                                        plugginManager.fileAsync.do_svr_action("stock_image", attach_id, link, file_loc, ref2.actifPluggin.keyid, "2017-01-01", false);
                                    }
                                    break;
                                }
                            }
                        }
                        break;
                    // Whole result list. GET_DOCTOR lists are skipped here because their records
                    // were stored one by one.
                    case 1: {
                        JSONArray list = (JSONArray) ref2.obj;
                        if (ref2.actifPluggin.cmdid != GET_DOCTOR) {
                            _mutex.lock();
                            if (ref2.actifPluggin.cmdid == GET_VENUE_PLUGGIN) {
                                if (list.length()>0) {
                                    try {
                                        // use only the 1st entry
                                        JSONObject items = list.getJSONObject(0);
                                        // For the venue plugin command, only the first item's
                                        // MessageDesc is used, as the profile's scroll_text.
                                        // Without a stored profile nothing is saved.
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
                                // Any other plugin's list is stored as JSON text under
                                // pluggin/<keyid>.
                                mOpenHelper.save_meta_data("pluggin", ref2.actifPluggin.keyid, list.toString());
                            }
                            _mutex.unlock();
                        }
                        break;
                    }
                    // End of a plugin query. Local video and image plugins only mark the plugin
                    // manager done. Other plugins go through processWhenDone.
                    case 2:
                        int cmdid = ref2.actifPluggin.cmdid;
                        switch (cmdid) {
                            case GET_DOCTOR:
                                // After a doctor query with records, and once every queue is idle,
                                // a separate web-service client bound to this plugin asks for
                                // local data. While anything is busy, or when no records came,
                                // processWhenDone is called instead.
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

    /**
     * Stores one prayer screen's file settings and queues its downloads. The key is
     * "<venueid>_<key1>", or key1 alone when venueid is empty. The venueid parameter hides the
     * field, so the download groups use this.venueid.
     */
    void get_solat_file(JSONObject solat_data,String key1,String venueid) {

        // For example ("backgnd", "Zohor") gives "Zohor_backgnd". Its parameters are read from
        // "Zohor_backgnd_params", its file from "Zohor_backgnd_fileloc" and its right mode from
        // "right_mode_Zohor_backgnd".
        String key = venueid + "_" + key1;
        if (venueid.isEmpty()) {
            key = key1;
        }

        String key2 = key + "_" + "params";
        if (solat_data.has(key2)) {
            String cheque_items = solat_data.optString(key2);
            Log.d(atag, "backgnd_params:" + key2 + ":" + cheque_items);
            // The parameter list is serialized. Each entry whose type is "image" is queued for
            // download under <venueid>_backgnd.
            if (!cheque_items.isEmpty()) {
                Mixed ph = Pherialize.unserialize(cheque_items);
                MixedArray qa = ph.toArray();
                Log.d(atag, "backgnd_params: size:" + qa.size());
                for (int idx = 0; idx < qa.size(); idx++) {
                    Log.d(atag, "backgnd_params:" + idx + ":" + qa.getArray(idx).toString());
                    if (qa.getArray(idx).containsKey("type")) {
                        String type = qa.getArray(idx).getString("type");
                        Log.d(atag, "backgnd_params" + idx + ": type:" + type);
                        if (type.equals("image")) {
                            String filen = qa.getArray(idx).getString("fileloc");
                            String filelink = qa.getArray(idx).getString("file");
                            String file_id = qa.getArray(idx).getString("attach_id");
                            Log.d(atag, "backgnd_params: sync_data: solat_param: image file:" + qa.getArray(idx).getString("fileloc") + " link:" + qa.getArray(idx).getString("file"));
                            plugginManager.fileAsync.do_svr_action("backgnd_params", file_id, filelink, filen, this.venueid + "_" + "backgnd", "2017-01-01",false);
                        }
                    } else {
                        Log.d(atag, "backgnd_params: type:notexist");

                    }
                }
            }
            // The raw parameter string is saved even when empty, and a missing key stores "", so
            // old parameters do not linger.
            mOpenHelper.save_meta_data("solat_params", key2, cheque_items);
        } else {
            mOpenHelper.save_meta_data("solat_params", key2, "");
        }
        String solat_file = solat_data.optString(key + "_" + "fileloc");
        mOpenHelper.save_meta_data("solat_file",key,solat_file);
        Log.d(atag, "init: solat_file key:" + key + " file:" + solat_file);
        // A missing right mode is stored as "0".
        String key4 = "right_mode_" + key;
        if (solat_data.has(key4)) {
            Log.d(atag, "rmode: save:right_mode:" + key + ":" + solat_data.optString(key4));
            mOpenHelper.save_meta_data("right_mode", key, solat_data.optString(key4));
        } else {
            mOpenHelper.save_meta_data("right_mode", key, "0");
        }
        // The main file is fetched from the link stored under the key itself into the stored file
        // location, grouped under <venueid>_solat.
        plugginManager.fileAsync.do_svr_action("solat_param",key,solat_data.optString(key),solat_file,this.venueid+"_"+"solat","2017-01-01",false);


    }

    /**
     * Looks up each screen key twice: unprefixed, and prefixed with the second argument (the
     * prayer name when called from the parameter chain). "isolat" is only read in prefixed form.
     */
    void get_solat_files(JSONObject jobj,String venueid) {
        // keys without a venue prefix

        if (jobj.has("backgnd")) {
            get_solat_file(jobj,"backgnd","");
        }
        if (jobj.has("prior_solat")) {
            get_solat_file(jobj,"prior_solat","");
        }
        if (jobj.has("during_azan")) {
            get_solat_file(jobj,"during_azan","");
        }
        if (jobj.has("iqamah")) {
            get_solat_file(jobj,"iqamah","");
        }
        if (jobj.has("solat")) {
            get_solat_file(jobj,"solat","");
        }

        // keys with a venue prefix
        if (jobj.has(venueid + "_" + "backgnd")) {
            get_solat_file(jobj,"backgnd",venueid);
        }
        if (jobj.has(venueid + "_" + "prior_solat")) {
            get_solat_file(jobj,"prior_solat",venueid);
        }
        if (jobj.has(venueid + "_" + "during_azan")) {
            get_solat_file(jobj,"during_azan",venueid);
        }
        if (jobj.has(venueid + "_" + "iqamah")) {
            get_solat_file(jobj,"iqamah",venueid);
        }
        if (jobj.has(venueid + "_" + "solat")) {
            get_solat_file(jobj,"solat",venueid);
        }
        if (jobj.has(venueid + "_" + "isolat")) {
            get_solat_file(jobj,"isolat",venueid);
        }

    }

    /**
     * Each client gets what 3 with the value in arg1, then what 4 with a bundle string wrapping
     * it, e.g. 5 gives "ab5cd". Walking from the end lets dead clients be removed during the loop.
     */
    private void sendMessageToUI(int intvaluetosend) {
        for (int i = mClients.size() - 1; i >= 0; i--) {
            try {
                mClients.get(i).send(Message.obtain(null, 3, intvaluetosend, 0));
                Bundle b = new Bundle();
                b.putString("str1", "ab" + intvaluetosend + "cd");
                Message msg = Message.obtain(null, 4);
                msg.setData(b);
                mClients.get(i).send(msg);
            } catch (RemoteException e) {
                // The client is dead. Remove it from the list; we are going
                // through the list from back to front so this is safe to do
                // inside the loop.
                mClients.remove(i);
            }
        }
    }

    /**
     * Sends a bare message with this what to each registered client, dropping clients that throw
     * RemoteException.
     */
    @Override
    public void sendEmptyMessage(int what) {
        for (int i = mClients.size() - 1; i >= 0; i--) {
            try {
                Message msg = new Message();
                msg.what = what;
                mClients.get(i).send(msg);
            } catch (RemoteException e) {
                mClients.remove(i);
            }
        }
    }


	/**
	 * Entry point for every Chattext from the socket threads. Command texts are matched by prefix
	 * to update service state, and a /call is queued and consumed here. Everything else, command
	 * texts included, is then copied to each registered client with what as the message code. The
	 * return value is true on every path.
	 */
	@Override
    public boolean sendAMessage(Chattext cht, int what) {
        // Any traffic resets the listen thread's idle counter.
        setCounter(0);

        // "/extrainfo" commands need local login or queue display mode. Room names the
        // sub-command, and the payload starts at index 11, after "/extrainfo ".
        if (cht.Text.length() >= 12 && (queue_display_mode || SignageApplication.get_enable_local_login())) {
            if (cht.Text.substring(0, 10).equals("/extrainfo")) {
                // Requests a refresh of the plugin whose keyid follows the command; TimerTick
                // starts it once the plugin manager is idle.
                if (cht.Room.equals("refresh_pluggin_now")) {
                    refresh_pluggin_now = true;
                    refresh_keyid = cht.Text.substring(11);
                    Log.d(atag, "timer: refresh: refresh_pluggin_now:" + refresh_pluggin_now);
                }
                if (cht.Room.equals("memo")) {
                    // memo stores the sender's availability and updates or creates its UserStatus.
                    // last_time_changed moves only when the value really changes.
                    _mutex.lock();
                    UserStatus us = SignageApplication.get_user_status(cht.Fromid);
                    String meta_value = cht.Text.substring(11);
                    mOpenHelper.save_meta_data(cht.Fromid, "availability", meta_value);
                    if (us != null) {
                        if (!meta_value.equals(us.availability)) {
                            us.availability = meta_value;
                            us.last_time_changed = System.currentTimeMillis();
                        }
                    } else {
                        UserStatus us2 = new UserStatus();
                        us2.user_id = cht.Fromid;
                        us2.availability = meta_value;
                        us2.last_time_changed = System.currentTimeMillis();
                        SignageApplication.set_user_status(us2);
                    }
                    Log.d(atag, "local_msg: first: avail:" + meta_value + " userid:" + cht.Fromid);
                    us = SignageApplication.get_user_status(cht.Fromid);
                    if (us != null) {
                        Log.d(atag, "local_msg: first: avail2:" + us.availability + " userid:" + cht.Fromid);
                    }

                    _mutex.unlock();
                } else if (cht.Room.equals("terminal_label")) {
                    // terminal_label stores the sender's label and updates an existing UserStatus.
                    // No UserStatus is created here.
                    _mutex.lock();
                    UserStatus us = SignageApplication.get_user_status(cht.Fromid);
                    String meta_value = cht.Text.substring(11);
                    mOpenHelper.save_meta_data(cht.Fromid, "terminal_label", meta_value);
                    if (us != null) {
                        if (!meta_value.equals(us.terminal_label)) {
                            us.terminal_label = meta_value;
                        }
                    }
                    _mutex.unlock();
                }

            }
        }
        if (cht.Text.length() >= 9)
        {
            // Ticket and print commands only read their payload here. Any Throwable from it is
            // logged, and the message is still forwarded below.
            if (cht.Size > 0 && cht.Text.substring(0,9).equals("/QPTICKET"))
            {
                try {
                    cht.ByteArray.toByteArray();
                }
                catch (Throwable e) {
                    e.printStackTrace();
                    Log.e("print", e.getMessage());
                }
            }
        }

        if (cht.Text.length() >= 14)
        {
            if (cht.Size > 0 && cht.Text.substring(0,14).equals("/ANDROID_PRINT"))
            {
                try {
                    cht.ByteArray.toByteArray();
                }
                catch (Throwable e) {
                    e.printStackTrace();
                    Log.e(atag, "print:" + e.getMessage());
                }
            }
        }

        // Room carries the server time offset in seconds and To the department name. The offset is
        // handed to the plugin manager and broadcast as update_type 124; a non-numeric Room throws
        // NumberFormatException out of this method.
        if (cht.Text.length() >= 12 && cht.Text.substring(0,12).equals("/server_time"))
        {
        	plugginManager.offset_second = Integer.valueOf(cht.Room);
        	Department = cht.To;
			mOpenHelper.save_meta_data("department","name",Department);

			Intent intent = new Intent("SERVICE_UPDATE");
			intent.putExtra("update_type", 124);
			intent.putExtra("offset_second",cht.Room);
			sendBroadcast(intent);
        }

        // The payload is a JSON command. getService returns null in this class, so only a subclass
        // that returns an Intent receives id, json and meta_value through startService.
        if (cht.Text.length() >= 11 && cht.Text.substring(0,11).equals("/device_cmd"))
        {
            Log.d(atag,"timer: refresh: sendAMessage:7: what:"+what+" txt:" + cht.Text + " Size:" + cht.Size + " From:" + cht.Fromid + " To:"+ cht.To + " rm:" + cht.Room
                    + " mode:" + cht.Mode + " status:" + cht.Status);
            byte[] b;
            b = cht.ByteArray.toByteArray();
            String st = new String(b);
            Log.d("device_cmd",st);
            try {
                JSONObject jobj = new JSONObject(st);
                Intent i = getService();
                if (i != null)
                {
                    i.putExtra("id",jobj.optInt("id"));
                    i.putExtra("json",jobj.toString());
                    i.putExtra("meta_value",jobj.optString("meta_value"));
                    startService(i);
                }
				if (jobj.has("restart_device")) {
					String choiceType = jobj.optString("restart_device");
					Log.d(atag, "device_cmd: restart_device:"+choiceType);
				}
            }
            catch (JSONException e)
            {
                Log.d("device_cmd",e.getMessage());
            }


        }

        // A ward info notice refreshes only when QOS mode and ward info are both on.
        if (cht.Text.length() >= 10 && cht.Text.substring(0,10).equals("/ward_info"))
        {
            if (plugginManager.qos_mode && plugginManager.ward_info)
            {
                refreshQOS r = new refreshQOS();
                r.execute();
            }
        }

        // Fromid, Room and To become the QOS id, display group and service id, and QOS mode
        // refreshes with them.
        if (cht.Text.length() >= 6 && cht.Text.substring(0,6).equals("/qosid"))
        {
        	plugginManager.qosid = cht.Fromid;
        	plugginManager.DisplayGroup = cht.Room;
        	plugginManager.QOSServiceID = cht.To;
            if (plugginManager.qos_mode)
            {
                refreshQOS r = new refreshQOS();
                r.execute();
            }
        }

        // A display group message only applies when Room matches this device's group, in which
        // case it replaces the QOS id.
        if (cht.Text.length() >= 14  && cht.Text.substring(0,14).equals("/display_group") && plugginManager.DisplayGroup.equals(cht.Room))
        {
            plugginManager.qosid = cht.Fromid;
            if (plugginManager.qos_mode)
            {
                refreshQOS r = new refreshQOS();
                r.execute();
            }
        }
        // In printer and queue display mode, a service button becomes a one-item JSON array
        // broadcast as update_type 125.
        if (cht.Text.length() >= 15 && printer_display_mode && queue_display_mode) {
            if (cht.Text.substring(0, 15).equals("/service_button")) {
                JSONArray jarray = new JSONArray();
                JSONObject json = new JSONObject();

                try {
                    json.put("Service", cht.Room);
                    json.put("Title", cht.To);
                    json.put("Mode", cht.Fromid);

                    String Alias = "";
                    String Alias_Num = "";
                    if (cht.Status == 1) {
                        String str2 = cht.Text;

                        // With Status 1, the second and third words of the text become the alias
                        // and its number. "/service_button A 12" gives Alias "A" and Alias_Num
                        // "12"; missing words stay empty.
                        StringTokenizer st = new StringTokenizer(str2);
                        if (st.hasMoreElements()) {
                            st.nextElement();
                            if (st.hasMoreElements()) {
                                Alias = (String) st.nextElement();
                                if (st.hasMoreElements()) {
                                    Alias_Num = (String) st.nextElement();
                                }
                            }
                        }
                    }
                    json.put("Alias", Alias);
                    json.put("Alias_Num", Alias_Num);
                    jarray.put(json);

                    Log.d("Alias",json.toString());

                    Intent intent = new Intent("SERVICE_UPDATE");
                    intent.putExtra("update_type", 125);
                    intent.putExtra("jarray", jarray.toString());
                    sendBroadcast(intent);
                } catch (JSONException e) {

                }
            }
        }

        // In queue display mode, a /call with a payload is decoded as UTF-8. Mode 1 payloads are
        // unserialized, stamped with time_start and appended to call_list for TimerTick.
        if (cht.Text.length() >= 5 && queue_display_mode)
        {
            if (cht.Text.substring(0,5).equals("/call") && cht.Size > 0) {
                byte[] b;
                b = cht.ByteArray.toByteArray();
                try {
                    String st = new String(b,"UTF-8");
                    Log.d(atag,"playsound:"+st);
                    if (cht.Mode == 1) {
                        Mixed ph = Pherialize.unserialize(st);

                        MixedArray qa = ph.toArray();
                        if (qa != null) {
                            _mutex.lock();

                            qa.put("time_start",System.currentTimeMillis());
                            call_list.add(qa);
                            Log.d(atag,"playsound: queue_num:"+qa.getArray(0).getInt("queue_num"));

                            _mutex.unlock();
                        }


                    }
                    // A /call returns here, whatever its mode, so clients never receive it.
                    return true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        // Each client gets its own copy of the message, payload bytes included, because one object
        // cannot be sent to several clients. Dead clients are removed while walking from the end.
        for (int i = mClients.size() - 1; i >= 0; i--) {
            try {
                Chattext cht1 = new Chattext("");
                cht1.command_id = cht.command_id;
                cht1.Fromid = cht.Fromid;
                cht1.Mode = cht.Mode;
                cht1.Room = cht.Room;
                cht1.Size = cht.Size;
                cht1.Status = cht.Status;
                cht1.Text = cht.Text;
                cht1.To = cht.To;

                if (cht1.Size > 0) {
                    byte[] b;
                    b = cht.ByteArray.toByteArray();
                    try {
                        cht1.ByteArray.write(b);
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                Message my_msg = new Message();
                my_msg.what = what;
                my_msg.obj = cht1;

                mClients.get(i).send(my_msg);
            } catch (RemoteException e) {
                // The client is dead. Remove it from the list; we are going
                // through the list from back to front so this is safe to do
                // inside the loop.
                mClients.remove(i);
            }
        }
        return true;
    }


	/**
	 * Asks a listen thread to end. Only a thread started through startThread has cThread set.
	 * wakeup makes a blocked readSelector.select() return, so readIncomingMessages reaches its
	 * exit_thread check, and clearing cThread lets startThread run the object again.
	 */
	public static synchronized void stopThread(ListenClientThread lct) {
        if ((lct != null) && (lct.cThread != null)) {
            lct.exit_thread = true;
            if (lct.readSelector != null) {
                Thread moribund = lct.cThread;
                lct.readSelector.wakeup();
                lct.cThread = null;
                moribund.interrupt();
            }
        }

    }

    /**
     * Registers the queue terminal over a one-shot connection (command 450). The QOS user id is
     * appended when one is stored.
     */
    public void RegisterQueueTerminal() {
        ListenClientThread lct = new ListenClientThread();
        lct.LocalCht.command_id = 450;
        if (SignageApplication.QOSUserID.length() > 0) {
            lct.LocalCht.Text = "/*registerm " + SignageApplication.TerminalID + " " + SignageApplication.QOSUserID;
        } else {
            lct.LocalCht.Text = "/*registerm " + SignageApplication.TerminalID;
        }
        lct.LocalCht.Fromid = SignageApplication.UserID;
        lct.LocalCht.To = "COUNTER";
        lct.LocalCht.Room = "COUNTER";
        lct.IPAddress = SignageApplication.serverIpAddress;
        // init makes the reply handling apply the registration result: status 1 sets DisplayID,
        // TerminalID and the FIFO and access rights.
        lct.init = true;

        Thread myThread = new Thread(lct);
        lct.ThreadID = myThread.getId();
        myThread.start();
    }


    /**
     * Replaces the listen thread with a new one that announces the app version (command 101,
     * process 146). The old thread must be stopped first, because only one listen socket is kept
     * in SignageApplication.
     */
    public void ContinueLogin() {
        last_time_invoked = System.currentTimeMillis();

        stopThread(SignageApplication.ListenThread);
        SignageApplication.ListenThread = new ListenClientThread();
        SignageApplication.ListenThread.LocalCht.command_id = 101;
        SignageApplication.ListenThread.LocalCht.Mode = 0;
        SignageApplication.ListenThread.LocalCht.Text = "/version " + getAppVersionName();
        SignageApplication.ListenThread.LocalCht.Fromid = SignageApplication.UserID;
        SignageApplication.ListenThread.listen_thread = true;
        SignageApplication.ListenThread.process_id = 146;
        SignageApplication.ListenThread.listen_block = SignageApplication.listen_block;
        SignageApplication.ListenThread.IPAddress = SignageApplication.serverIpAddress;
        // startThread records cThread, which stopThread needs to stop this thread later.
        startThread(SignageApplication.ListenThread);

    }


    /**
     * Registers the display over a one-shot connection after stopping any listen thread. To
     * carries the device id and Room the local time in seconds.
     */
    public void RegisterDisplayTerminal() {
        last_time_invoked = System.currentTimeMillis();

        if (SignageApplication.ListenThread != null) {
            stopThread(SignageApplication.ListenThread);
        }
        Log.d(atag, "server_time: register display term...:" + String.format("%d", System.currentTimeMillis()) + " deviceid:" + SignageApplication.getDeviceId(this));
        ListenClientThread lct = new ListenClientThread();
        lct.LocalCht.command_id = 450;
        lct.LocalCht.Text = "/!registerm " + SignageApplication.UserID;
        lct.LocalCht.Fromid = SignageApplication.UserID;

        lct.LocalCht.To = SignageApplication.getDeviceId(this);
        Calendar.getInstance();
        TimeZone tz = TimeZone.getDefault();
        Date now = new Date();
        // The zone offset is in ms and is added as seconds. At UTC+8, 28800000 ms adds 28800 to
        // the epoch seconds.
        int offsetFromUtc = tz.getOffset(now.getTime());

        // local time in seconds
        lct.LocalCht.Room = String.format("%d", (System.currentTimeMillis() / 1000) + offsetFromUtc / 1000);

        lct.init = true;

        lct.IPAddress = SignageApplication.serverIpAddress;
        lct.process_id = 135;
        Thread myThread = new Thread(lct);
        lct.ThreadID = myThread.getId();
        myThread.start();
    }

    /**
     * Synchronized so two callers cannot both start a thread for the same object. A thread is
     * created only while cThread is null.
     */
    public synchronized void startThread(ListenClientThread lct) {

        if (lct.cThread == null) {
            lct.cThread = new Thread(lct);
            lct.ThreadID = lct.cThread.getId();
            lct.cThread.start();
        }
    }

    /**
     * Starts a fresh listen thread with command 102. reconnect must be set after constructing the
     * thread, because the constructor clears it, and it makes the thread skip the 101 and 102
     * notices.
     */
    private void Reconnect() {
        last_time_invoked = System.currentTimeMillis();
        //we cancel the currently active thread
        if (SignageApplication.ListenThread != null) {
            stopThread(SignageApplication.ListenThread);
        }
        SignageApplication.ListenThread = new ListenClientThread();
        SignageApplication.ListenThread.LocalCht.command_id = 102;
        SignageApplication.ListenThread.LocalCht.Text = "/version 1.0.0.0";
        SignageApplication.ListenThread.LocalCht.Fromid = SignageApplication.UserID;

        SignageApplication.ListenThread.listen_thread = true;
        reconnect = true;

        // listen_block is false here, while ContinueLogin copies it from SignageApplication.
        SignageApplication.ListenThread.listen_block = false;
        SignageApplication.ListenThread.IPAddress = SignageApplication.serverIpAddress;

        startThread(SignageApplication.ListenThread);
    }

    /**
     * Reverses a hex string by byte pairs, e.g. "a1b2c3" gives "c3b2a1". It expects an even
     * length.
     */
    public static String reverseHex(String s)
    {
        int len = s.length();
        String str = "";
        while (len > 0) {
            int i = len - 2;
            str += s.substring(i, len);
            len = i;
        }
        return str;
    }

    /**
     * Raw IEEE-754 bits as hex without leading zeros, e.g. 1.0 gives "3ff0000000000000" and 0.0
     * gives "0".
     */
    private String getDoubleAsHexString(double d) {
        final long longBits = Double.doubleToRawLongBits(d);
        return Long.toHexString(longBits);
    }

    // Check if the connection between client and server is still alive
    private void CheckAlive() {
        // Sends an /alive probe over a one-shot connection. The probe carries prevtime as
        // byte-reversed hex in the text, its integer part in To and its fraction times 10^12 in
        // Room.
        if (SignageApplication.ListenThread != null) {
            Calendar c1 = Calendar.getInstance(); // today
            int yearNow = c1.get(Calendar.YEAR);
            int monthNow = c1.get(Calendar.MONTH);
            int getCurrentDay = c1.get(Calendar.DAY_OF_MONTH);

            // For prevtime 12.5, s is 12 and l is 500000000000. The hex "4029000000000000"
            // reverses to "0000000000002940".
            double val = prevtime;
            long s = (long)val;
            double val2 = (val - ((double) s)) * 1000000000000.0d;
            long l = (long) val2;

            String s2 = getDoubleAsHexString(prevtime);
            // A 15-digit result gets one "0" appended, and "" or "0" becomes sixteen zeros, so the
            // reversed text is always 16 digits long.
            if (s2.length() == 15)
            {
                s2 += "0";
            }
            if (s2.length() == 0)
            {
                s2 = "0000000000000000";
            }
            if (s2.equals("0"))
            {
                s2 = "0000000000000000";
            }
            String s3 = reverseHex(s2);

            Log.d(atag, "check_alive: alive prevtime:" + prevtime + "val2:" + l + " hex:" + s2 + " s3:" + s3);

            ListenClientThread lct = new ListenClientThread();
            lct.TAG = "check_alive";
            lct.LocalCht.command_id = 450;
            lct.LocalCht.Text = "/alive " + s3;
            lct.LocalCht.Fromid = SignageApplication.UserID;

            lct.LocalCht.To = Long.toString(s);

            lct.LocalCht.Room = Long.toString(l);

            lct.bcommand = true;
            lct.encode_fromid = true;

            // check_alive is set after the thread is built, because the ListenClientThread
            // constructor clears it. TimerTick then waits wait_check for socket activity before
            // reconnecting.
            SignageApplication.check_alive = true;
            SignageApplication.ListenThread.iAlive = 0;

            lct.IPAddress = SignageApplication.serverIpAddress;
            lct.process_id = 134;
            Thread myThread = new Thread(lct);
            lct.ThreadID = myThread.getId();
            myThread.start();
        }
    }

    /**
     * Hex MD5 of the input's default-charset bytes. The digest is read as a positive BigInteger,
     * which drops leading zeros, so the loop pads to 32 digits; a 30-digit result gets two leading
     * zeros. It returns null only when MD5 is unavailable.
     */
    public static String getMd5Hash(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] messageDigest = md.digest(input.getBytes());
            BigInteger number = new BigInteger(1, messageDigest);
            String md5 = number.toString(16);

            while (md5.length() < 32)
                md5 = "0" + md5;

            return md5;
        } catch (NoSuchAlgorithmException e) {
            Log.e("error", "MD5:" + e.getMessage());
            return null;
        }

    }

    // Login to the server
    public void Login() {
        // Sends the login over a one-shot connection (command 5). The reply handling sets loginok
        // when the reply text is non-empty.
        last_time_invoked = System.currentTimeMillis();
        ListenClientThread lct = new ListenClientThread();
        lct.LocalCht.command_id = 5;

        {
            // The password is sent as its MD5 hex, not in clear.
            lct.LocalCht.Text = getMd5Hash(SignageApplication.Password);
        }

        lct.LocalCht.Fromid = SignageApplication.UserID;
        lct.bcommand = true;
        lct.IPAddress = SignageApplication.serverIpAddress;
        // process_id 124 is the code the reply handling checks to set loginok and the what value
        // used to deliver the reply.
        lct.process_id = 124;
        Thread myThread = new Thread(lct);
        lct.ThreadID = myThread.getId();
        myThread.start();
    }
    /**
     * Handles commands delivered as intent extras: id selects the command, and meta_value,
     * meta_key and json carry its data. Nothing happens unless json is present, and a JSON error
     * is only logged. START_STICKY asks the platform to restart the service after it is killed.
     */
    @Override
    public int defaultStartCommand(Intent intent, int flags, int startId) {
        int qid=intent.getIntExtra("id",0);

        String meta_value=intent.getStringExtra("meta_value"),meta_key=intent.getStringExtra("meta_key");

        if(meta_value!=null)Log.i("meta_value",meta_value);
        if(meta_key!=null) Log.i("meta_key",meta_key);
        String json=intent.getStringExtra("json");
        if(json!=null){

            JSONObject json_data=null;
            try {
                json_data = new JSONObject(json);

                // A meta_key missing from the extras is taken from the json.
                if(meta_key==null) {
                    if (json_data.has("meta_key")) meta_key = json_data.optString("meta_key");
                }


                String n_msg="";
                if(json_data.has("message"))n_msg=json_data.optString("message");
                Log.i("vendor",json_data.toString());
                switch (qid){
                    // 3051 and 3052 set printer display mode and voice muting directly from
                    // meta_value "1", and forward the value to the screens.
                    case 3051:
                        Intent i1 = new Intent("SERVICE_UPDATE");
                        i1.putExtra("update_type", qid);
                        i1.putExtra("meta_value", meta_value);
                        sendBroadcast(i1);
                        printer_display_mode = meta_value.equals("1");
                        break;
                    case 3052:
                        Intent i2 = new Intent("SERVICE_UPDATE");
                        i2.putExtra("update_type", qid);
                        i2.putExtra("meta_value", meta_value);
                        sendBroadcast(i2);
                        mute_voice = meta_value.equals("1");
                        break;
                    // This group is forwarded to the screens with key, value and message. Most ids
                    // then write meta_key into the stored profile. 3085 instead refreshes the
                    // hijri data or applies option_setting, 3031 and 3042 set the content and
                    // doctor flags, and 3070 stores potrait_mode as a boolean.
                    case 3029: case 3030: case 3031: case 3032: case 3033: case 3034: case 3035:
                    case 3036: case 3037: case 3038: case 3039: case 3040: case 3041: case 3042:
                    case 3043: case 3044: case 3045: case 3046: case 3047: case 3048: case 3049:
                    case 3050:
                    case 3053: case 3054: case 3055: case 3056: case 3057: case 3058: case 3059:
                    case 3060: case 3061:
                    case 3070: case 3071: case 3072: case 3073: case 3074: case 3075: case 3076:
                    case 3077: case 3078: case 3079: case 3080:
                    case 3085:
                        Intent i0 = new Intent("SERVICE_UPDATE");
                        i0.putExtra("update_type", qid);
                        i0.putExtra("meta_value", meta_value);
                        i0.putExtra("meta_key", meta_key);
                        i0.putExtra("message", n_msg);
                        sendBroadcast(i0);
                        if(qid==3085){
                            if(meta_key.equals("refresh_hijri")){
                                new refreshHijriCalendar().execute();
                            }else if(meta_key.equals("option_setting") && meta_value.length()>0){
                                set_option_setting(meta_value,false);
                            }
                        }else if(qid==3031){
                            if(meta_value.equals("1"))disable_content=true;
                            else disable_content=false;
                        }else if(qid==3042){
                            if(meta_value.equals("1"))doctor_listing=true;
                            else doctor_listing=false;
                        }else if(qid==3070){
                            //always portrait or landscape
                            String vprofile = mOpenHelper.get_meta_data("venue", "profile");
                            if (vprofile.length() > 0) {
                                try {
                                    //store as string
                                    JSONObject json_merchant = new JSONObject(vprofile);
                                    json_merchant.put("potrait_mode", meta_value.equals("1"));
                                    mOpenHelper.save_meta_data("venue", "profile", json_merchant.toString());

                                } catch (JSONException e) {
                                }
                            }
                        }else{
                            // The stored profile is only edited when one exists. A parse error
                            // leaves it unchanged.
                            String vprofile = mOpenHelper.get_meta_data("venue", "profile");

                            if (vprofile.length() > 0) {
                                try {
                                    //store as string
                                    JSONObject json_merchant = new JSONObject(vprofile);
                                    json_merchant.put(meta_key, meta_value);
                                    mOpenHelper.save_meta_data("venue", "profile", json_merchant.toString());
                                } catch (JSONException e) {
                                }
                            }
                        }

                        break;
                    // Stores the voice_init value and forwards it to the screens.
                    case 3086:
                        mOpenHelper.save_meta_data("voice_init", "voice_init",meta_value);

                        Intent i4 = new Intent("SERVICE_UPDATE");
                        i4.putExtra("update_type", qid);
                        i4.putExtra("meta_value", meta_value);
                        sendBroadcast(i4);

                        break;
                    // 3024 sets queue display mode from "1", 3020 forces TimerTick's resync, and
                    // 5000 registers an appointment.
                    case 3024:
                        //queue_display_mode
                            if (meta_value.equals("1"))queue_display_mode=true;
                            else queue_display_mode=false;
                        Intent i = new Intent("SERVICE_UPDATE");
                        i.putExtra("update_type", qid);
                        i.putExtra("meta_value", meta_value);
                        sendBroadcast(i);
                        break;
                    case 3020:
                        //resync
                            resync_event=true;
                        break;
                    case 5000:
                        registerPatientAppoinment(json_data.optString("meta_value"));
                        break;
                    default:
                        switch (qid){
                            case 3021:
                            case 3022:
                            case 3023:
                                Intent i5 = new Intent("SERVICE_UPDATE");
                                i5.putExtra("update_type", qid);
                                i5.putExtra("meta_value", meta_value);
                                sendBroadcast(i5);
                                break;
                            // A leading '/' is dropped from the address used at runtime, but the
                            // value is stored as received. Each socket thread strips the slash
                            // again when it connects.
                            case 3025:
                                if(meta_value.charAt(0)=='/') {
                                    SignageApplication.serverIpAddress = meta_value.substring(1);
                                }
                                else SignageApplication.serverIpAddress=meta_value;
                                mOpenHelper.save_meta_data("client", "ipaddress",meta_value);
                                String vprofile1 = mOpenHelper.get_meta_data("venue", "profile");
                                //store only if data exist
                                if (vprofile1.length() > 0) {
                                    try {
                                        //store as string
                                        JSONObject json_merchant = new JSONObject(vprofile1);
                                        json_merchant.put(meta_key, meta_value);
                                        mOpenHelper.save_meta_data("venue", "profile", json_merchant.toString());

                                    } catch (JSONException e) {
                                    }
                                }
                                break;
                            // A new login id becomes the terminal, user and display id, is saved,
                            // and is also written into the profile under meta_key.
                            case 3027:
                                SignageApplication.TerminalID = meta_value;
                                SignageApplication.UserID = meta_value;
                                SignageApplication.DisplayID = meta_value;
                                mOpenHelper.save_meta_data("client", "terminalid",meta_value);
                                mOpenHelper.save_meta_data("client", "userid",meta_value);

                                String vprofile = mOpenHelper.get_meta_data("venue", "profile");
                                //store only if data exist
                                if (vprofile.length() > 0) {
                                    try {
                                        //store as string
                                        JSONObject json_merchant = new JSONObject(vprofile);
                                        json_merchant.put(meta_key, meta_value);
                                        mOpenHelper.save_meta_data("venue", "profile", json_merchant.toString());

                                    } catch (JSONException e) {
                                    }
                                }

                                break;

                            case 3026:
                                //update auto start flag
                                mOpenHelper.save_meta_data("signage", "enable_auto_start",meta_value);
                                String vprofile2 = mOpenHelper.get_meta_data("venue", "profile");

                                if (vprofile2.length() > 0) {
                                    try {
                                        //store as string
                                        JSONObject json_merchant = new JSONObject(vprofile2);
                                        json_merchant.put(meta_key, meta_value);
                                         mOpenHelper.save_meta_data("venue", "profile", json_merchant.toString());

                                    } catch (JSONException e) {
                                    }
                                }
                                break;
                            case 3081:
                                Intent i3 = new Intent("SERVICE_UPDATE");
                                i3.putExtra("update_type", qid);
                                i3.putExtra("meta_value", meta_value);
                                sendBroadcast(i3);

                                vprofile = mOpenHelper.get_meta_data("venue", "profile");

                                if (vprofile.length() > 0) {
                                    try {
                                        //store as string
                                        JSONObject json_merchant = new JSONObject(vprofile);
                                        json_merchant.put(meta_key, meta_value);
                                        mOpenHelper.save_meta_data("venue", "profile", json_merchant.toString());

                                    } catch (JSONException e) {
                                    }
                                }

                                break;
                            case 3082:
                            case 3083:
                            case 3084:
                                i3 = new Intent("SERVICE_UPDATE");
                                i3.putExtra("update_type", qid);
                                i3.putExtra("meta_value", meta_value);
                                sendBroadcast(i3);
                                vprofile = mOpenHelper.get_meta_data("venue", "profile");

                                if (vprofile.length() > 0) {
                                    try {
                                        //store as string
                                        JSONObject json_merchant = new JSONObject(vprofile);
                                        json_merchant.put(meta_key, meta_value);

                                        mOpenHelper.save_meta_data("venue", "profile", json_merchant.toString());
                                    } catch (JSONException e) {
                                    }
                                }
                                break;
                            // 4000 and 4001 forward phone verification requests to the queue
                            // server on the sync port.
                            case 4000:
                                verifyPhone(json_data.optString("meta_value"),json_data.optString("meta_data"));
                                Log.d(atag,"verifyphone:"+json_data.toString());
                                break;
                            case 4001:
                                verifiedPhone(json_data.optString("meta_value"),json_data.optString("meta_data"),
                                        json_data.optString("meta_msg"),json_data.optString("meta_userid"));
                                Log.d(atag,"verifyphone:"+json_data.toString());
                                break;
                            // 3000 and 3001 store the imsak and dhuha switches and broadcast them
                            // as a boolean "enable".
                            case 3000:

                                mOpenHelper.save_meta_data("venueid", "imsak_enable",meta_value);
                                i0 = new Intent("SERVICE_UPDATE");
                                i0.putExtra("update_type", qid);
                                if(meta_value.equals("1"))i0.putExtra("enable", true);
                                else i0.putExtra("enable", false);
                                sendBroadcast(i0);
                                break;
                            case 3001:

                                mOpenHelper.save_meta_data("venueid", "dhuha_enable",meta_value);
                                i0 = new Intent("SERVICE_UPDATE");
                                i0.putExtra("update_type", qid);
                                if(meta_value.equals("1"))i0.putExtra("enable", true);
                                else i0.putExtra("enable", false);
                                sendBroadcast(i0);
                                break;
                            case 3003:
                                Intent i3a = new Intent("SERVICE_UPDATE");
                                i3a.putExtra("update_type", qid);
                                i3a.putExtra("language", meta_value);
                                sendBroadcast(i3a);
                                break;
                            case 3004:
                                Intent i3b = new Intent("SERVICE_UPDATE");
                                i3b.putExtra("update_type", qid);
                                i3b.putExtra("meta_value", meta_value);
                                sendBroadcast(i3b);
                                break;
                            case 3005:
                                Intent i3c = new Intent("SERVICE_UPDATE");
                                i3c.putExtra("update_type", qid);
                                i3c.putExtra("meta_value", meta_value);
                                sendBroadcast(i3c);
                                break;
                            case 3010:
                                 // A hadith refresh requested here is also limited to one per two
                                 // hours.
                                 if((System.currentTimeMillis()-refresh_hadith_freq)>7200000)  {new refreshHadith().execute();}//2hour=7200000
                                break;
                            case 6000:
                                //issue queue ticket
                               String phone=json_data.optString("phone");
                                // A ticket is issued through a web-service client when
                                // print_ticket_http is on. Otherwise it goes to the queue server
                                // as "/queuemgnt", with the phone appended when one is given.
                                if(print_ticket_http){
                                    //allow pulling ticket from webservice
                                    ChkServer qserver2=new ChkServer(this,"https://www.vendor.example/","apps");
                                    qserver2.thread_safe=true;
                                    qserver2.TAG="sync_data";
                                    qserver2.gen_new_qticket(json_data.optString("meta_value"),phone);
                                }else{
                                    //pull from local
                                    if(phone.length()>0){
                                        ExecuteQuery(500,"/queuemgnt "+phone, SignageApplication.QOSUserID,SignageApplication.UserID,json_data.optString("meta_value"),57,105);

                                    }else ExecuteQuery(500,"/queuemgnt",SignageApplication.QOSUserID,SignageApplication.UserID,json_data.optString("meta_value"),57,105);

                                }

                                break;
                            case 6001:
                                //update rate data
                                String active_q_no=json_data.optString("active_queue_num");
                                // The real queue number wins when present. rate1 to rate5 map to 5
                                // down to 1, and an unknown key gives 0. "rate2" with total_rate
                                // 10 and queue "A012" sends "/queuemgnt *4.0/10.0 A012".
                                String active_q_number=json_data.optString("active_real_queue_num");
                                if(active_q_number.length()!=0)active_q_no=active_q_number;
                                double total_rate=json_data.optDouble("total_rate");
                                String rate_metakey=json_data.optString("meta_value");
                                double val=0;
                                if(rate_metakey.equals("rate1"))val=5;
                                if(rate_metakey.equals("rate2"))val=4;
                                if(rate_metakey.equals("rate3"))val=3;
                                if(rate_metakey.equals("rate4"))val=2;
                                if(rate_metakey.equals("rate5"))val=1;
                              Log.d(atag,"val:"+val+"/"+total_rate+" active_queue_num:"+active_q_no+" QOSServiceID:"+plugginManager.QOSServiceID);
                                ExecuteQuery(500,"/queuemgnt *"+val+"/"+total_rate+" "+active_q_no,plugginManager.qosid,plugginManager.qosid,plugginManager.QOSServiceID,57,105);
                                break;
                            case 7000:
                                registerSMSCommand(json_data.optString("meta_value"));
                                break;
                            // Starts the download service for download type 11, choosing the class
                            // by SDK level. A serialized "id" selects a specific item and blanks
                            // the venue, and a language in the data is saved to preferences.
                            case 101:
                                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                                    intent = new Intent(this, DownloadQuran.class);
                                }else intent = new Intent(this, DownloadQuranLollipop.class);

                                intent.putExtra("download_type", 11);
                                intent.putExtra("userid",userid);
                                intent.putExtra("id",0);
                                Log.i("meta_value", json_data.optString("meta_value"));
                                MixedArray mixed = Pherialize.unserialize(json_data.optString("meta_value")).toArray();
                                if(mixed.containsKey("language")){
                                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                                    editor.putString("language", mixed.getString("language"));
                                    editor.commit();
                                }
                                if(mixed.containsKey("id")){
                                    intent.putExtra("id", mixed.getInt("id"));
                                    intent.putExtra("venueid","");
                                }else intent.putExtra("venueid",venueid);
                                intent.putExtra("filename", mixed.getString("filename"));
                                intent.putExtra("meta_value",meta_value);
                                intent.putExtra("url_link", mixed.getString("url"));

                                // From SDK 26 the download service is started in the foreground.
                                // On 31 and above a ForegroundServiceStartNotAllowedException is
                                // caught, and the download is not started.
                                if (Build.VERSION.SDK_INT >= 26) {

                                    if (Build.VERSION.SDK_INT >= 31) {
                                        try {
                                            startForegroundService(intent);
                                        }catch (ForegroundServiceStartNotAllowedException fgException){
                                        }
                                    }
                                    else {
                                        startForegroundService(intent);
                                    }
                                } else {
                                    startService(intent);
                                }
                                break;
                            // Download type 2 always uses this device's venue id.
                            case 102:
                                 if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                                     intent = new Intent(this, DownloadQuran.class);
                                }else intent = new Intent(this, DownloadQuranLollipop.class);
                                intent.putExtra("download_type", 2);
                                intent.putExtra("userid",userid);
                                intent.putExtra("id",0);
                                intent.putExtra("meta_value",meta_value);
                                Log.d("service", json_data.optString("meta_value"));

                                intent.putExtra("venueid",venueid);//overide venueid

                                if (Build.VERSION.SDK_INT >= 26) {

                                    if (Build.VERSION.SDK_INT >= 31) {
                                        try {
                                            startForegroundService(intent);
                                        }catch (ForegroundServiceStartNotAllowedException fgException){
                                        }
                                    }
                                    else {
                                        startForegroundService(intent);
                                    }
                                } else {
                                    startService(intent);

                                }
                                break;
                            // Any other id is broadcast with "enable" true only for meta_value
                            // "1".
                            default:
                                Intent i6 = new Intent("SERVICE_UPDATE");
                                i6.putExtra("update_type", qid);
                                if(meta_value.equals("1"))i6.putExtra("enable", true);
                                else i6.putExtra("enable", false);
                                sendBroadcast(i6);
                                break;
                        }

                        break;
                }

            } catch (JSONException e1) {
                Log.e("json",e1.getMessage());
            }
        }

        Log.i(atag,"here...id:"+qid);
        return START_STICKY;
    }
	
	/**
	 * Hook for device commands; null means /device_cmd starts no service.
	 */
	public Intent getService() {
		return null;
	}
	
	/**
	 * Same containment test as isInsideUploads for any base folder. A separator is appended only
	 * when the base does not already end with one.
	 */
	private static boolean isInsideFolder(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Sends one command over a one-shot connection on the default port. command_id becomes the
	 * header's mode, status its status, roomIP_param its To and guest_param its Room, and seq_id
	 * is the what value used to deliver the reply.
	 */
	public void ExecuteQuery(int seq_id,String command,String roomIP_param,String fromid_param, String guest_param,int command_id,int status) {
		ListenClientThread cThread = new ListenClientThread();
		cThread.LocalCht.command_id=450;
		cThread.LocalCht.Text=command;
		cThread.LocalCht.Status=status;
		cThread.LocalCht.Mode=command_id;
		cThread.encode_fromid=true;
		cThread.LocalCht.Fromid=fromid_param;
		cThread.LocalCht.To=roomIP_param;
		cThread.LocalCht.Room=guest_param;
		cThread.IPAddress=SignageApplication.serverIpAddress;
		cThread.bcommand=true;
		cThread.process_id=seq_id;
		Thread t = new Thread(cThread);
		cThread.ThreadID = t.getId();
		t.start();
	}	
	
	/**
	 * 0 resets the listen thread's idle counter, and any other value adds to it. With no listen
	 * thread nothing happens.
	 */
	public synchronized void setCounter(int add){
		if (SignageApplication.ListenThread != null) {
			if (add==0) {
			SignageApplication.ListenThread.iCount=add;
			} else {
			SignageApplication.ListenThread.iCount+=add;
			}
		}
	}
	
	
	/**
	 * Registers an SMS command with the queue server. The reference goes in the byte payload,
	 * which ProcessInitialization or run sends as SZ and BF lines.
	 */
	private void registerSMSCommand(String refnoid) {
		ListenClientThread cThread = new ListenClientThread();
		cThread.LocalCht.command_id=450;
		cThread.LocalCht.Text="/register_command";
	
		cThread.LocalCht.Fromid=SignageApplication.UserID;
		cThread.bcommand=true;
		cThread.encode_fromid=true;
		cThread.IPAddress=SignageApplication.serverIpAddress;

		// SMS and appointment commands go to SyncTcpPort (4086 unless set), while ExecuteQuery keeps the thread's
		// default port.
		cThread.TcpPort = SignageApplication.SyncTcpPort;
		cThread.LocalCht.qnumber= refnoid.getBytes();
		Thread t = new Thread(cThread);
		cThread.ThreadID = t.getId();
		t.start();
	}
	
	/**
	 * Asks the queue server to verify a phone: To carries the reference and Room the SMS number.
	 */
	private void verifyPhone(String refnoid,String sms_number) {
		ListenClientThread cThread = new ListenClientThread();
		cThread.LocalCht.command_id=450;
		cThread.LocalCht.Text="/verifyphone";
		cThread.LocalCht.Fromid=SignageApplication.UserID;
		cThread.LocalCht.To=refnoid;
		cThread.LocalCht.Room=sms_number;
		cThread.bcommand=true;
		cThread.encode_fromid=true;
		cThread.IPAddress=SignageApplication.serverIpAddress;

		cThread.TcpPort = SignageApplication.SyncTcpPort;
		Thread t = new Thread(cThread);
		cThread.ThreadID = t.getId();
		t.start();
	}
	
	/**
	 * Reports a verified phone. The verification value follows the command text, and formid is
	 * sent as the sender.
	 */
	private void verifiedPhone(String refnoid,String mobile_verified,String sms_number,String formid) {
		ListenClientThread cThread = new ListenClientThread();
		cThread.LocalCht.command_id=450;
		cThread.LocalCht.Text="/verifiedphone "+mobile_verified;
		cThread.LocalCht.Fromid=formid;
		cThread.LocalCht.To=refnoid;
		cThread.LocalCht.Room=sms_number;
		cThread.bcommand=true;
		cThread.encode_fromid=true;
		cThread.IPAddress=SignageApplication.serverIpAddress;

		cThread.TcpPort = SignageApplication.SyncTcpPort;
		Thread t = new Thread(cThread);
		cThread.ThreadID = t.getId();
		t.start();
	}
	
	/**
	 * Registers an appointment with the reference in the byte payload, sent on the sync port like
	 * the SMS command.
	 */
	private void registerPatientAppoinment(String refnoid) {
		ListenClientThread cThread = new ListenClientThread();
		cThread.LocalCht.command_id=450;
		cThread.LocalCht.Text="/registerappt";
	
		cThread.LocalCht.Fromid=SignageApplication.UserID;
		cThread.bcommand=true;
		cThread.encode_fromid=true;
		cThread.IPAddress=SignageApplication.serverIpAddress;

		cThread.TcpPort = SignageApplication.SyncTcpPort;
		cThread.LocalCht.qnumber= refnoid.getBytes();
		Thread t = new Thread(cThread);
		cThread.ThreadID = t.getId();
		t.start();
	}
	
	/**
	 * Tears down the service's network state. It optionally broadcasts 1080 for a restart, then
	 * marks the app disconnected, stops the listen thread and closes its socket.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		counter=0;
		if (service_restart) {
			Log.i(atag,"broadcast 1080");
			Intent x = new Intent("SERVICE_UPDATE");			
			x.putExtra("update_type", 1080);			
			sendBroadcast(x);
		}
		
		Log.i(atag,"Service Stopped.");
		
		SignageApplication.setDisconnection();
		if (SignageApplication.ListenThread != null) {
			OnceServiceCore.stopThread(SignageApplication.ListenThread);
			SignageApplication.ListenThread = null;	
			try {					
				if (SignageApplication.listenSocket!=null) {
					SignageApplication.listenSocket.close();
				}
				SignageApplication.listenSocket=null;
			} catch (IOException e) {
			}				
		}
	}
	
	/**
	 * Downloads the next hadith text and broadcasts it decoded. When the download fails, it
	 * rotates through the hadith rows cached in meta_data. It then always starts a hijri calendar
	 * refresh, unless a JSON error interrupts it.
	 */
	class refreshHadith extends AsyncTask<Context, ProgressBar, JSONArray> {
		protected boolean prefEnglish = true;
		protected String download_svr = null;
		protected boolean forced_quran = false;
		protected int lang_use = 58;
		protected String countrycode = "MY";
		Boolean cancelTask = true;
		
		/**
		 * Runs on the creating thread. Taking refresh_hadith_freq here makes the two-hour gate
		 * count from the request, not from the result.
		 */
		refreshHadith() {
			mOpenHelper.get_download_svr();
			download_svr = "https://www.download-server.example/";
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			
			prefEnglish = false;
			countrycode  = prefs.getString("countrycode", "MY");
			
			// A stored quranic lang_use replaces the default 58 and must be numeric.
			String quranic = mOpenHelper.get_meta_data("quranic", "lang_use");
			if (quranic.length() > 0) {
				lang_use = Integer.valueOf(quranic);
			}			
			
			refresh_hadith_freq = System.currentTimeMillis();
		}
		
		@Override
		protected JSONArray doInBackground(Context... ctx) {
			String wap_url = "";
			
			// prefEnglish is false, so the request asks for "&lang=bm".
			wap_url = download_svr + "apps/getnew_hadith.php?quran=0&translation=" + String.valueOf(lang_use) + "&mix=1&countrycode=" + countrycode;
			
			if (prefEnglish) {
				wap_url += "&lang=eng";
			} else {
				wap_url += "&lang=bm";
			}
			if (forced_quran) wap_url += "&forced_quran=1";
			
			Log.d(atag,"WS:" + wap_url);
			JSONArray list = JSONfunctions.getJSONfromURL(wap_url);
			// With no download, row number hadith_index of the cached rows is returned and the
			// index moves on. Past the last row the index returns to 0, and this run returns null.
			if (list==null) {
				// Offline: rotate through the locally cached hadith entries
				SQLiteDatabase db = mOpenHelper.getReadableDB();
				
				boolean results = false;				
				Cursor cursor = db.rawQuery("Select id,meta_value,meta_key from meta_data where meta_id='mutiara_hadith'",null);
				if (cursor !=null) {
					
					if (cursor.moveToFirst()) {
						int count=0;
						do {
							if (count == hadith_index) {
								int column2 = cursor.getColumnIndex("meta_value");
								if (column2>=0) {
									try {
										list = new JSONArray();
										JSONObject oneObject=new JSONObject();
										oneObject.put("mutiara", cursor.getString(column2));
										list.put(oneObject);
									} catch (JSONException e) {
									}				
								}
								results = true;
								break;
							}
							count++;
						} while (cursor.moveToNext());						
					}
					
					if (results == false) {
						hadith_index = 0;
					} else {
						hadith_index++;
					}
					cursor.close();
				}
			}
			
			return list;
		}
		
		/**
		 * The first object's mutiara text becomes the current hadith. It is also cached under its
		 * id when the server sends one; the offline fallback has no id, so it is not cached again.
		 */
		@Override
		protected void onPostExecute(JSONArray jarray) {
			
			try {
				if (jarray!=null) {
					if (jarray.length()>0) {
						if (jarray.getJSONObject(0).has("mutiara")) {
							
							mOpenHelper.save_meta_data("mutiara", "hadith", jarray.getJSONObject(0).getString("mutiara"));

							if (jarray.getJSONObject(0).has("id")) {
								String id1 = jarray.getJSONObject(0).getString("id");
								
								mOpenHelper.save_meta_data("mutiara_hadith", id1, jarray.getJSONObject(0).getString("mutiara"));
								
								
							}
							
							String hadith = mOpenHelper.get_meta_data("mutiara", "hadith");
							try {						
								// The stored text is Base64 of UTF-8 bytes and is broadcast
								// decoded as update_type 3010.
								byte[] data = OBase64.decode(hadith, android.util.Base64.DEFAULT);
								String text = new String(data, "UTF-8");
								Intent x = new Intent("SERVICE_UPDATE");
								x.putExtra("update_type", 3010);
								x.putExtra("meta_value", text);
								sendBroadcast(x);								
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
					}
				}
				
				new refreshHijriCalendar().execute(new Context[] {});
			} catch (JSONException e1) {				
			
			}	
			
		}
		
		protected void stopIt() {
			cancelTask = false;
		}		
	}
	
	
	/**
	 * Works out the current hijri year and month with DSolatCalc, fetches the month length table
	 * for that month and country, and stores each entry as hijri/<year>_<month>_maxday.
	 */
	class refreshHijriCalendar extends AsyncTask<Context, ProgressBar, JSONArray> {
		protected String download_svr = null;
		protected String countrycode = "MY"; 
		Boolean cancelTask = true;
		
		refreshHijriCalendar() {
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			
			countrycode  = prefs.getString("countrycode", "MY");
			download_svr = "https://www.download-server.example/";
			
			
		}
		
		@Override
		protected JSONArray doInBackground(Context... ctx) {
			String wap_url = "";
			// The calculator uses fixed calc_GLT, calc_GBT and GMT values with a zero offset, and
			// is asked only for the hijri date, which fills h_y and h_m.
			DSolatCalc dd = new DSolatCalc(mOpenHelper.mContext);
			dd.reloadOffset();						
			
			dd.hijri_date = "";
			dd.JakimIsyak = "";
			dd.cal = Calendar.getInstance();	
			
			dd.calc_GLT  = 13.75;
			dd.calc_GBT  = 100.5167;
			dd.GMT = 8;
			dd.ignored_timed = true;
			dd.do_hijri_calc = true;			
			dd.Format24hr=true;
			dd.TAG = "hijri.calc";
			
			dd.offset_second = 0;

			Calendar ff = Calendar.getInstance();

			int yeartoday = ff.get(Calendar.YEAR);
			int monthtoday = ff.get(Calendar.MONTH) + 1;
			int datetoday = ff.get(Calendar.DATE);
			
			dd.CalcSolatTime(true, mOpenHelper.mContext,yeartoday, monthtoday, datetoday,"hijri.calc",true);
			
			wap_url = download_svr + "actif_functions.php?id=2002&country_code=" + countrycode + "&year=" + dd.h_y + "&month=" + dd.h_m;			
			
			JSONArray list = JSONfunctions.getJSONfromURL(wap_url);
			Log.d(atag,"hijri.calendar: link:" + wap_url);
			return list;
		}
		
		@Override
		protected void onPostExecute(JSONArray jarray) {
			// A null result does nothing. Otherwise every entry's offset_symbol is stored and
			// update_type 200 is broadcast, even when the list is empty.
			if (jarray !=null) {
			try {
				if (jarray.length()>0) {
					for (int i = 0; i < jarray.length(); i++) {
						JSONObject theObject = jarray.getJSONObject(i);
						Log.d("hijri.calendar", theObject.toString());

						String value = theObject.optString("offset_symbol");
						String year = theObject.optString("year");
						String month = theObject.optString("month");

						mOpenHelper.save_meta_data("hijri", year+"_"+month+"_maxday", value);
					}
				}
				
				Intent x = new Intent("SERVICE_UPDATE");
				x.putExtra("update_type", 200);
				sendBroadcast(x);
			} catch (JSONException e1) {
				Log.d(atag,"main_calc:"+e1.getMessage());
			}
			}
		}
		
		protected void stopIt() {
			cancelTask = false;
		}
	};	
	/**
	 * Runs do_load_calc_notify on the AsyncTask background thread and returns nothing to post.
	 */
	class loadCalcSolat extends AsyncTask<Context, ProgressBar, JSONArray> {
		@Override
		protected JSONArray doInBackground(Context... ctx) {
			do_load_calc_notify();
			
			return null;
		}
		
		@Override
		protected void onPostExecute(JSONArray jarray) {					
		}
	}
	
	/**
	 * Fetches QOS data from the queue server. In ward info mode it fetches the bed info images for
	 * this display; otherwise it fetches the display profile of the current QOS id.
	 */
	class refreshQOS  extends AsyncTask<Context, ProgressBar, JSONArray> {
		Boolean cancelTask = true;
	
		@Override
		protected JSONArray doInBackground(Context... ctx) {
			String actif_link = "";
			if (plugginManager.ward_info) {
				actif_link = "http://"+SignageApplication.serverIpAddress+BravivexApplication.siteid+"/actif_functions.php?id=2601&displayid=" + SignageApplication.UserID;
				Log.d(atag, "bed_info:"+actif_link);
			} else {
				actif_link = "http://"+SignageApplication.serverIpAddress+BravivexApplication.siteid+"/actif_functions.php?id=2600&userid="+plugginManager.qosid+"&ward_info="+plugginManager.ward_info+"&displayid="+SignageApplication.get_userid();
				Log.d(atag, "qos_mode:"+actif_link);
			}
			
			JSONArray jarray;
			jarray = JSONfunctions.getJSONfromURL(actif_link);
			return jarray;
		}
		
		/**
		 * A null or empty result does nothing.
		 */
		@Override
		protected void onPostExecute(JSONArray jarray) {
			try {
				if (jarray!=null) {
					if (jarray.length()>0) {
						JSONObject aq_displays = jarray.getJSONObject(0);
						
						// Each bed entry's missing image is queued with its size. An entry outside
						// uploads is skipped, and a missing fsize ends the loop through the catch
						// without broadcasting.
						if (plugginManager.ward_info) {
							for (int i=0; i < jarray.length(); i++) {
								JSONObject internal = jarray.getJSONObject(i);
								long fsize = internal.getLong("fsize");
								String key_doc = "bed_info_"+internal.optString("doc_code");
								
								
								
								String link = internal.optString("fileloc");
								File sdCard = SignageApplication.get_external_path();
								File imageFile = new File(sdCard, "uploads"+link);
								if (!isInsideFolder(new File(sdCard, "uploads"), imageFile)) {
									Log.d(atag, "bed_info: fileloc outside uploads:"+link);
									continue;
								}
								if (imageFile.exists()==false) {	
									String url = "http://"+SignageApplication.serverIpAddress+link;
									plugginManager.fileAsync.do_svr_action("bed_info", key_doc, url, link,"ward_info","2017-01-01",false,2601,fsize);
									
									
									
								}
							}
							
							// The whole list is broadcast as update_type 321 once the loop
							// finishes, whether or not its images exist yet.
							Intent x = new Intent("SERVICE_UPDATE");
							x.putExtra("update_type", 321);
							x.putExtra("ward_info",plugginManager.ward_info);
							x.putExtra("jarray",jarray.toString());
							x.putExtra("file","");
							sendBroadcast(x);
						} else {	
							// Only the first object is used. It is stored as qos_<userid>, shown
							// at once when its image exists, or queued for download otherwise.
							if (aq_displays.has("userid")) {
								String userid = aq_displays.optString("userid");
								String key_doc = "qos_"+userid;
								
								mOpenHelper.save_meta_data("qos_mode", key_doc, aq_displays.toString());
								
								String link = "/"+aq_displays.optString("fileloc");
								Log.d(atag, "qos_mode: fileloc:"+link);
								
								File sdCard = SignageApplication.get_external_path();
								File imageFile = new File(sdCard, "uploads"+link);
								if (!isInsideFolder(new File(sdCard, "uploads"), imageFile)) {
									Log.d(atag, "qos_mode: fileloc outside uploads:"+link);
								} else if (imageFile.exists()) {									
									
									plugginManager.get_qos_image(imageFile,aq_displays);
								} else {
									String url = "http://"+SignageApplication.serverIpAddress+"/"+aq_displays.optString("link");
									plugginManager.fileAsync.do_svr_action("qos_sync", key_doc, url, link,"qos_profile","2017-01-01",false,2600);
								}
								
								
								
								Log.d(atag, "qos_mode:"+aq_displays.toString());
							}
						}
					}
				} 
			} catch (JSONException e1) {
			}
		}
		protected void stopIt() {
			cancelTask = false;
		}
	}

	/**
	 * Database worker started with a mode: 0 queries images, 2 plugins, and any other value
	 * videos. It runs on its own thread and clears querying_image when done.
	 */
	public class QueryEventDB implements Runnable {
		private int mode;
		
		public QueryEventDB(int qmode) {
			mode = qmode;
		}

		public void run() {
			if (mode==0) {
				query_image();
			} else if (mode==2) {
				query_specialist();
			} else {							
				query_video();
			}
			
			// Cleared only after the whole chain, so a new query is refused until the follow-on
			// queries have finished.
			querying_image = false;
		}
		
		/**
		 * Collects scroll_text from the active text events and broadcasts the list as update_type
		 * 331, even when it is empty.
		 */
		void query_text() {
			SQLiteDatabase db = mOpenHelper.getReadableDB();
			JSONArray arr = new JSONArray();
			Cursor cursor;		
			
						
			// Only event_status 'ACTIVE' in upper case matches here. The time window is computed
			// in minutes as in query_video, without the server offset.
			cursor = db.rawQuery("select *,(strftime('%s',start_date)/60 - start_active_day*24*60) as start_second,(strftime('%s',end_date)/60 + 0*24*60) as end_second,strftime('%s','now')/60 as sekarang from events where venueid=? and (file_type='text') and event_status='ACTIVE' and ((category='permanent' ) or (( sekarang > (start_second)) and ( end_second >= sekarang )))", new String[] {String.valueOf(venueid)});
			if (cursor!=null) {
				if (cursor.moveToFirst()) {
					do {
						int param = cursor.getColumnIndex("details");
						if (param >= 0) {
							String sql = cursor.getString(param);
							if (sql!=null) {
								if (sql.length()>0) {
									try {
										JSONObject aq_displays = new JSONObject(sql);
										Log.d(atag, "timer: query_text: "+aq_displays.toString());
										if (aq_displays.has("scroll_text")) {
											JSONObject internal = new JSONObject();
											internal.put("scroll_text", aq_displays.optString("scroll_text"));
											arr.put(internal);		
											Log.d(atag, "scroll_text: gen_scroll: 0.2 added:"+arr.length());
											
										}	
									} catch (JSONException e) {
										
									}									
								}
							}
						}
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
			
			Log.d(atag, "scroll_text: gen_scroll: 0.1 length:"+arr.length());
			Intent x = new Intent("SERVICE_UPDATE");
			x.putExtra("update_type", 331);
			x.putExtra("jarray",arr.toString());
			x.setPackage(getPackageName());
			sendBroadcast(x);
			Log.d(atag, "scroll_text: gen_scroll: 0.15 length:"+arr.length());
		}	

    // Reads the video events from the local database, builds the video and background
    // playlists, removes files of inactive events and broadcasts the result.
        void query_video()
        {
            // Reads the venue's video rows, removes files of inactive events, builds the video and
            // background playlists, and queues missing files. It then broadcasts the results and
            // runs query_image when no video was listed, followed by query_text.
            String sql_string;
            SQLiteDatabase db               = mOpenHelper.getReadableDB();
            // start_second, end_second and sekarang are all expressed in minutes
            sql_string="select *,(strftime('%s',start_date)/60 - start_active_day*24*60) as start_second,(strftime('%s',end_date)/60 + 0*24*60) as end_second,strftime('%s','now')/60 as sekarang from events where venueid=? and (file_type='video' or file_type='local_video') and ((category='permanent' ) or (( sekarang > (start_second)) and ( end_second >= sekarang )))";
            // With the server offset enabled, offset_second is added to the current epoch seconds
            // before dividing by 60. An offset of 120 moves "now" forward by two minutes.
            if ( plugginManager.offset_enabled)
            {
                sql_string="select *,(strftime('%s',start_date)/60 - start_active_day*24*60) as start_second,(strftime('%s',end_date)/60 + 0*24*60) as end_second,("+ plugginManager.offset_second+" + strftime('%s','now'))/60 as sekarang from events where venueid=? and (file_type='video' or file_type='local_video') and ((category='permanent' ) or (( sekarang > (start_second)) and ( end_second >= sekarang )))";
            }
            File extStore                   = BravivexApplication.get_external_path();
            JSONObject my_json;
            JSONArray jarray                = new JSONArray();
            JSONArray jarray_b              = new JSONArray();
            // start_active_day 2 makes a dated event eligible from 2880 minutes before its
            // start_date until its end_date, and 'permanent' rows ignore the window. There is no
            // status filter, so inactive rows reach the loop.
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
                        // Defaults for one row: 8 seconds of display, visible on signage, not a
                        // background and muted at 0.0 unless details say otherwise.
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
                        idx= c.getColumnIndex("details");
                        if ( idx >= 0)
                        {
                            String jstr=c.getString(idx);
                            if ( jstr!=null && jstr.length() > 0) {
                                try {
                                    my_json = new JSONObject(jstr);
                                    // details supplies the size for downloads, the background
                                    // flag, the banner pause (set when float_enabled is anything
                                    // but "1"), the volume and the remote file link.
                                    if (my_json.has("size"))
                                        fsize=my_json.optLong("size");
                                    if (my_json.has("backgnd"))
                                        if ( my_json.optInt("backgnd") == 1)
                                            backgnd=true;
                                    if ( my_json.has("float_enabled"))
                                        if ( ! my_json.optString("float_enabled").equals("1"))
                                            inner_banner_pause=true;
                                    Log.d(atag, "id:" + id + " details:" + my_json.toString());
                                    if ( my_json.has("audiomuted"))
                                    {
                                        volume= (float) my_json.optDouble("audiomuted");
                                        Log.d(atag, "volume:" + volume );
                                    }
                                    if ( my_json.has("file"))
                                        file= my_json.optString("file");
                                    if ( my_json.has("event_location")) {
                                        // The serialized event_location can override the duration
                                        // and hide the video with a signage_display other than 1.
                                        // A parse error leaves the defaults.
                                        MixedArray detail_array = Pherialize.unserialize(my_json.optString("event_location")).toArray();
                                        if ( detail_array != null) {
                                            if ( detail_array.containsKey("event_duration")) {
                                                duration = detail_array.getInt("event_duration");
                                                Log.d(atag, "query_video: event_duration:" + duration);
                                            }

                                            if ( detail_array.containsKey("signage_display")) {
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
                                catch (JSONException | UnserializeException e) {
                                    Log.d(atag, "query_video: json:" + e.getMessage()+" details:"+jstr);
                                }
                            }
                        }
                        Log.d(atag, "query_video: event_status:" + event_status + " disable_video_content:" + disable_video_content + " signage_display: volume:" + volume + " backgnd:" + backgnd + " 0. id:" + id +" eventid:"+eventid+" category:"+category+" event_name:"+event_name+" start_date:"+start_date+" end_date:"+end_date +" start_active_day:"+start_active_day + " end_active_day:"+end_active_day+" fileloc:"+fileloc);
                        File file_exist = new File(extStore,"uploads"+fileloc);
                        exist = file_exist.exists();
                        // An existing file is never downloaded again. An inactive row deletes it,
                        // a background row adds it to the background list, and other rows add it
                        // to the video list when shown on signage.
                        if (exist && file_exist.isFile()) {

                            Log.d(atag, "timer: exist:" + file_exist.getAbsolutePath());
                            if (!event_status.equals("ACTIVE") && !event_status.equals("active")) {
                                Log.d(atag, "timer:sync_data: video_sync: delete:  inactive: exist1:" + file_exist.getAbsolutePath() + " deleted disable_video_content:" + disable_video_content + " event_status:" + event_status);
                                if (isInsideUploads(extStore, file_exist))
                                    file_exist.delete();
                            }
                            else if (backgnd == true) {
                                // background entry: file, fileloc, duration, volume, id, inner_banner_pause
                                JSONObject neb=new JSONObject();
                                // Background entries carry the row id, which video entries do not.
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
                                    if ( signage_display )
                                        jarray.put(neb);
                                }
                                catch ( JSONException e)
                                {
                                    continue;
                                }
                            }
                            Log.d(atag, "timer: 1. id:" + id +" eventid:"+eventid+" category:"+category+" event_name:"+event_name+" start_date:"+start_date+" end_date:"+end_date +" start_active_day:"+start_active_day + " end_active_day:"+end_active_day+" fileloc:"+fileloc);
                            continue;
                        }

                        // Only missing files of active, visible rows are fetched, and only while
                        // content is enabled. local_video comes from the queue server with size
                        // and limit 500; other types need a remote file link.
                        if ( ! disable_content && ! disable_video_content ) {
                            if (event_status.equals("ACTIVE") || event_status.equals("active")) {
                                Log.d(atag, "timer: 1. id:" + id +" eventid:"+eventid+" category:"+category+" event_name:"+event_name+" start_date:"+start_date+" end_date:"+end_date +" start_active_day:"+start_active_day + " end_active_day:"+end_active_day+" fileloc:"+fileloc);
                                if (!exist) {
                                    if ( signage_display) {
                                        Log.d(atag, "timer: query_video: file not found:" + file_exist.getAbsolutePath() + " file_type:" + file_type + " fileloc:" + fileloc);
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
                // Backgrounds are broadcast as update_type 33 whenever any exist.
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
                // Videos are sent as update_type 3 only when the alternation counter is 0. With
                // max 4 and alternation on, the counter runs 1, 2, 3, 4, 5 then wraps to 0, so one
                // query in five sends.
                if ( jarray.length() > 0 &&  ! disable_content && ! disable_video_content && alternate_video == 0) {
                    Intent updateUIIntent;
                    updateUIIntent = new Intent("SERVICE_UPDATE");
                    updateUIIntent.putExtra("update_type",3);

                    updateUIIntent.putExtra("jarray",jarray.toString());
                    updateUIIntent.setPackage(getPackageName());
                    sendBroadcast(updateUIIntent);
                    Log.d(atag,"debug_msg: query_video: service_update:3 total_video:"+total_video_len);
                    if ( banner_image_alternate )
                        alternate_video++;
                    if ( alernate_image_max==0)
                        alternate_video=0;
                } else {
                    // update_type 333 is sent unless only backgrounds exist.
                    if (total_backgnd_len <= 0 || total_video_len != 0) {
                        Intent updateUIIntent;
                        updateUIIntent = new Intent("SERVICE_UPDATE");
                        updateUIIntent.putExtra("update_type", 333);
                        updateUIIntent.setPackage(getPackageName());
                        sendBroadcast(updateUIIntent);
                    }
                    if ( alternate_video > 0 ) {
                        if ( banner_image_alternate )
                            alternate_video++;
                        if (alternate_video > alernate_image_max)
                            alternate_video = 0;
                    }
                }
            }
            Log.d(atag,"debug_msg: SERVICE_UPDATE: alternate_video:"+ alternate_video +"/"+ alernate_image_max);
            // With no video listed, the image query runs in this same thread.
            if ( total_video_len == 0 ) {
                Log.d(atag,"debug_msg: query_image: 3. once_start query image...");
                query_image();
            }
            query_text();
        }

        /**
         * Within 120000 ms of the last full query, only the current plugin index is rebroadcast as
         * update_type 27. Otherwise a full plugin query runs and restarts the window.
         */
        void query_specialist() {
            if(System.currentTimeMillis() - last_query_specialist < 1000*60*2) {
                Intent intent = new Intent("SERVICE_UPDATE");
                intent.putExtra("update_type", 27);
                intent.putExtra("pluggin_index", plugginManager.pluggin_index);
                intent.setPackage(getPackageName());
                sendBroadcast(intent);

                plugginManager.listAllpluggin();
            } else {
                last_query_specialist = System.currentTimeMillis();
                query_pluggin();
            }
        }
        /**
         * Passes the stored department and the same_department option to the plugin manager before
         * querying the venue's plugins.
         */
        void query_pluggin() {
            Department = mOpenHelper.get_meta_data("department", "name");
            plugginManager.same_department = same_department;
            plugginManager.Department = Department;
            plugginManager.query_pluggin(venueid);
        }

        /**
         * Reads the venue's active image rows inside their window, queues missing files, and sorts
         * the images by aspect ratio into wide, other and combined lists. It broadcasts them under
         * the banner and alternation rules and finishes with query_specialist.
         */
        void query_image() {
            // Limit passed with local image downloads.
            int max_load_size = 500;
            SQLiteDatabase db = mOpenHelper.getReadableDB();
            String Query = "select *," +
                    "(strftime('%s',start_date)/60 - start_active_day*24*60) as start_second," +
                    "(strftime('%s',end_date)/60 + 0*24*60) as end_second," +
                    "strftime('%s','now')/60 as sekarang " +
                    "from events where venueid=? and ((file_type='image') or (file_type='local_image')) and (event_status='ACTIVE' or event_status='active') and ((category='permanent' ) or (( sekarang > (start_second)) and ( end_second >= sekarang ))) order by start_date";

            if(plugginManager.offset_enabled) {
                Query = "select *," +
                        "(strftime('%s',start_date)/60 - start_active_day*24*60) as start_second," +
                        "(strftime('%s',end_date)/60 + 0*24*60) as end_second," +
                        "(" + plugginManager.offset_second + " + strftime('%s','now'))/60 as sekarang " +
                        "from events where venueid=? and ((file_type='image') or (file_type='local_image')) and (event_status='ACTIVE' or event_status='active') and ((category='permanent' ) or (( sekarang > (start_second)) and ( end_second >= sekarang ))) order by start_date";
            }

            Cursor c = db.rawQuery(Query, new String[]{String.valueOf(venueid)});
            if(c != null) {
                // With no matching rows, nothing is broadcast, and the worker goes straight to
                // query_specialist.
                if (c.moveToFirst()) {
                    JSONArray jarray = new JSONArray();
                    JSONArray jarray2 = new JSONArray();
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
                        int duration = 8;
                        int signage_display = 1;
                        // local_image rows take size and duration straight from details; a missing
                        // duration becomes 0 through optInt. The file is fetched while active and
                        // content is enabled, and deleted otherwise.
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

                            if(((event_status.equals("active") || event_status.equals("ACTIVE")) && !disable_content && !disable_video_content)) {
                                File file = new File(storagePath, "uploads" + fileloc);
                                if (!file.exists())
                                    plugginManager.fileAsync.do_svr_action("sync_image", eventid, SignageApplication.serverIpAddress, fileloc, venueid + "_local_image", "", true, max_load_size, file_size);
                            } else {
                                File file = new File(storagePath, "uploads" + fileloc);
                                Log.d(atag, "timer: sync_data: video_sync: delete: " + "inactive file exist2" + ":" + file.getAbsolutePath());
                                if (isInsideUploads(storagePath, file) && file.exists()) {
                                    file.delete();
                                }
                            }
                        } else {
                            // Other images read the remote link and the event_location overrides.
                            // A parsed event_location marks the row as an overlay, and its details
                            // are passed along.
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
                                                    bPluggin = true;
                                                }
                                            }
                                        } catch (JSONException | UnserializeException e) {
                                            Log.d(atag, "timer: json:" + e.getMessage() + " details:" + details);
                                        }
                                    }
                                }
                            }
                        }
                        // An existing file is listed only when shown on signage. A missing file is
                        // queued for download from the overlay link, and JSON or out-of-memory
                        // errors skip just this row.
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
                                    // Only the bounds are decoded, so the image is not loaded into
                                    // memory.
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inJustDecodeBounds = true;
                                    BitmapFactory.decodeFile(tstFile.getAbsolutePath(), options);
                                    // 1920x1080 gives 1.778, nearest 16:9, and goes to the wide
                                    // list. 1024x768 gives 1.333 and goes to the other list with
                                    // rect false. 1000x1000 gives 1.0 and gets rect true. Queue
                                    // display mode puts every image in the wide list.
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
                                plugginManager.fileAsync.do_svr_action("query_image", eventid, overlayfile, fileloc, venueid+"_venue" ,"", false);
                            }
                        } catch(JSONException | OutOfMemoryError e) {

                        }
                    } while (c.moveToNext());
                    // With disable_banner on, update_type 8 is sent and no image lists are
                    // broadcast.
                    if (disable_banner) {
                        Intent intent = new Intent("SERVICE_UPDATE");
                        intent.putExtra("update_type", 8);
                        intent.setPackage(getPackageName());
                        sendBroadcast(intent);
                    } else {
                        // With counter 0, the wide list and the combined list are sent in turn
                        // through full_screen_toggle, or always the combined list with
                        // always_full_screen. The combined list is also sent as update_type 7.
                        if (jarray.length() > 0 && !disable_content && alternate_image == 0) {
                            Intent intent = new Intent("SERVICE_UPDATE");
                            intent.putExtra("update_type", 2);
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
                            // Without wide images, the combined list is sent when the counter
                            // allows it.
                            Intent intent = new Intent("SERVICE_UPDATE");
                            intent.putExtra("update_type", 2);
                            intent.putExtra("jarray", jarray3.toString());
                            sendBroadcast(intent);
                            if (banner_image_alternate)
                                alternate_image++;
                            if (alernate_image_max == 0)
                                alternate_image = 0;
                        } else {
                            // Nothing is sent, so update_type 8 clears the banner, and the counter
                            // advances and wraps as for videos.
                            Intent intent = new Intent("SERVICE_UPDATE");
                            intent.putExtra("update_type", 8);
                            sendBroadcast(intent);
                            if (alternate_image > 0) {
                                if (banner_image_alternate)
                                    alternate_image++;
                                if (alternate_image > alernate_image_max)
                                    alternate_image = 0;
                            } else if(!banner_image_alternate)
                                alternate_image = 0;

                        }

                        // The non-wide list goes out as update_type 5 independently of the
                        // counters.
                        if (jarray2.length() > 0 && !disable_content) {
                            Intent intent = new Intent("SERVICE_UPDATE");
                            intent.putExtra("update_type", 5);
                            intent.putExtra("jarray", jarray2.toString());
                            sendBroadcast(intent);
                        }
                    }
                }
                c.close();
            }
            // Every image query ends with the plugin query, which is why mode 0 also refreshes
            // plugins.
            query_specialist();
        }
			
	};

    /**
     * One connection to the queue server. A listen thread (listen_thread true) keeps a
     * non-blocking socket open and dispatches incoming batches. A one-shot thread sends one
     * command, reads its reply batch and closes. Both frame a message with "\r\n.\r\n" and end a
     * batch with "\r\n..\r\n".
     */
    public class ListenClientThread implements Runnable {
        private static final int BUFFER_SIZE = 4096;
        private static final long CHANNEL_WRITE_SLEEP = 10;

        /**
         * Id of the Java thread running this object, used in log lines.
         */
        public long ThreadID;
        /**
         * Selectors for the listen socket: connectSelector waits for the connect to finish, then
         * readSelector waits for data.
         */
        public Selector readSelector=null;
        public Selector connectSelector=null;
        /**
         * Set only by startThread; stopThread needs it to stop the thread.
         */
        Thread cThread = null;
        private SocketChannel sChannel;
        /**
         * Port from SignageApplication.TcpPort unless a caller sets the sync port.
         */
        public int TcpPort = 0;

        /**
         * listen_init makes the 146 notice go out only for the first completed batch.
         */
        private boolean listen_init = false;
        /**
         * iCount is reset by incoming data and by setCounter(0). iAlive is reset by CheckAlive.
         */
        public int iCount = 0;
        public int iAlive = 0;
        public String TAG ="CALLBUTTON";
        /**
         * Whether the app was connected when run began. It restores the connected flag during the
         * first connect wait.
         */
        boolean original_connected = false;
        /**
         * encode_fromid prefixes the FR line with Base64 of the user id. In one-shot replies it
         * also keeps reading across batches while the status is non-zero.
         */
        boolean encode_fromid =false;
        /**
         * Becomes true once the reply has been delivered through sendAMessage, so the end of run
         * delivers it only when nothing was sent.
         */
        boolean ret_process_id = false;
        int CountChatItem = 0;
        public boolean listen_thread = false;
        /**
         * init marks a registration: a reply with status 1 sets proceed, and queued messages are
         * then drained.
         */
        public boolean init;
        private boolean proceed;
        /**
         * bcommand delivers each reply to sendAMessage with process_id as the code.
         */
        public boolean bcommand;
        public boolean listen_block;
        /**
         * Header of the command this thread sends.
         */
        public Chattext LocalCht;
        private ByteBuffer readBuffer;
        // Listen-socket text read so far whose batch has not ended yet.
        private final StringBuffer text = new StringBuffer();
        /**
         * Write buffer of 4096 bytes; every message must fit in it.
         */
        private ByteBuffer writeBuffer;
        public String IPAddress;

        /**
         * what value used when delivering replies. 124 also marks a login reply.
         */
        public int process_id;
        /**
         * sameidconnected ends the listen loop and turns off auto login in run.
         */
        public boolean sameidconnected;
        public boolean error_read;
        private CharsetDecoder asciiDecoder;

        /**
         * Set by stopThread; the listen loop exits when it sees it.
         */
        public boolean exit_thread;
        /**
         * Counts consecutive reads that hit end of stream.
         */
        private int iCountEOF;

		/**
		 * Runs on the caller's thread. It also clears the service's reconnect flag and the app's
		 * check_alive, so callers that need them set them after construction.
		 */
		public ListenClientThread() {
			TcpPort = SignageApplication.TcpPort;
			iCount = 0;
			iAlive = 0;
			init = false;
			proceed = false;
			bcommand = false;
			listen_block = false;
			reconnect = false;
			LocalCht = new Chattext("");
			IPAddress = "";
			process_id = 0;
			SignageApplication.check_alive = false;
			sameidconnected = false;
			error_read = false;
			iCountEOF = 0;
			exit_thread = false;
		}

		/**
		 * Java-serialized bytes to an object. Null on a missing class or an IO error.
		 */
		public Object deserializeObject(byte[] b) {
			try {
				ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(b));
				Object object = in.readObject();
				in.close();

				return object;
			}

			catch (ClassNotFoundException cnfe) {
				Log.e(TAG, "class not found error", cnfe);

				return null;
			}

			catch (IOException ioe) {
				Log.e(TAG, "io error", ioe);

				return null;
			}
		}

		/**
		 * An object to Java-serialized bytes; null on IO error.
		 */
		public byte[] serializeObject(Object o) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try {
				ObjectOutput out = new ObjectOutputStream(bos);
				out.writeObject(o);
				out.close();

				// Get the bytes of the serialized object
				byte[] buf = bos.toByteArray();

				return buf;
			} catch (IOException ioe) {
				Log.e(TAG, "error", ioe);

				return null;
			}
		}

		/**
		 * Delivers a message with its own command id as the code. bsteal false also resets the
		 * idle counter.
		 */
		public void FilterCommand(Chattext cht, boolean bsteal) {
			if (bsteal == false)
				iCount = 0;

			sendAMessage(cht, cht.command_id);
		}

		/**
		 * Sends one complete string through the shared write buffer.
		 */
		private void sendMessage(SocketChannel sChannel, String message) {
			// copy the message into the write buffer
			prepWriteBuffer(message);

			// channelWrite is a blocking function
			channelWrite(sChannel, writeBuffer);
		}

		/**
		 * Loops until every byte is written, sleeping 10 ms between writes. An exception ends the
		 * loop early, and the buffer is rewound so it can be sent again.
		 */
		private void channelWrite(SocketChannel sChannel, ByteBuffer writeBuffer) {
			long nbytes = 0;
			long toWrite = writeBuffer.remaining();

			// loop on the channel.write() call since it will not necessarily
			// write all bytes in one shot
			while (nbytes != toWrite) {
				try {
					nbytes += sChannel.write(writeBuffer);
				} catch (Exception e) {
					break;
				}

				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					
				}
			}

			// get ready for another write if needed
			writeBuffer.rewind();
		}

		/**
		 * Bytes use the platform default charset, while replies are decoded as ISO-8859-1.
		 */
		private void prepWriteBuffer(String message) {
			writeBuffer.clear();
			writeBuffer.put(message.getBytes());
			writeBuffer.flip();
		}

		/**
		 * Handles one ready key. Returns 0 when the connection failed or ended and 1 otherwise;
		 * readIncomingMessages stops on 0.
		 */
		public int processSelectionKey(SelectionKey selKey) throws IOException {
			if (selKey.isValid() && selKey.isConnectable()) {
				// Get channel with connection request
				SocketChannel sChannel = (SocketChannel) selKey.channel();
				// A failed connect cancels the key and notifies the clients with 104. A successful
				// one cancels the connect key and sends the command header.
				boolean success = sChannel.finishConnect();
				if (!success) {
					// An error occurred; handle it
					// Unregister the channel with this selector
					selKey.cancel();

					connecting = false;
	
					Log.d(TAG, "CONNECTION FAILED!");
					// Notify all connected client's connecting is failed
					for (int i = mClients.size() - 1; i >= 0; i--) {
						try {
							Message msg = new Message();
							msg.what = 104;
							mClients.get(i).send(msg);
						} catch (RemoteException e) {
							// The client is dead. Remove it from the list;
							// we are going through the list from back to front
							// so this is safe to do inside the loop.
							mClients.remove(i);
						}
					}

					return 0;
				}
				
				// Unregister the channel with this selector
				selKey.cancel();

				Log.d(TAG, "CONNECTED!");
				ProcessInitialization(sChannel);

				return 1;

			}
			
			// Reads all available data and dispatches every complete message.
			if (selKey.isValid() && selKey.isReadable()) {
				// Get channel that's ready for more bytes
				SocketChannel sChannel = (SocketChannel) selKey.channel();

				// OP_READ is turned off while reading and turned back on only when the connection
				// is still usable. Data on the listen socket counts as activity and clears a
				// pending alive probe.
				if (listen_thread) {
					Log.d(TAG, "deregister SelectionKey.OP_READ");
					selKey.interestOps(selKey.interestOps() & ~SelectionKey.OP_READ);
					if (sChannel == SignageApplication.listenSocket) {
						last_time_invoked = System.currentTimeMillis();
						SignageApplication.check_alive = false;
						Log.d(TAG, "listen socket invoked!:" + this);
					}
				}

				// One Chattext is reused for every message of this read.
				readBuffer.clear();

				Chattext cht = new Chattext("");
				while (true) {
					int nRead = sChannel.read(readBuffer);
					// End of stream drops any partial text and is counted, so the checks below
					// treat the socket as closed.
					if (nRead == -1) {
						iCountEOF++;
						text.setLength(0);
						break;
					}
					if (nRead == 0)
						break;
					iCountEOF = 0;

					iCount = 0;
					readBuffer.flip();

					// ISO-8859-1 maps each byte to one char, so a partial read never splits a
					// character.
					text.append(asciiDecoder.decode(readBuffer).toString());

					int k;
					String sin = text.toString();
					while (true) {
						// Each complete message is parsed, and every entry it yields goes to
						// FilterCommand.
						k = sin.indexOf("\r\n.\r\n");
						if (k < 0)
							break;
						String s7 = sin.substring(0, k + 5);
						cht.Init(s7);

						while (cht.FillNext() == 1) {
							// callback
							FilterCommand(cht, false);
						}

						// Only "body\r\n." is removed, so the message's final CRLF can open a
						// batch end. "CD 5\r\n.\r\n..\r\n" leaves "\r\n..\r\n".
						k = k + 3;
						text.delete(0, k);
						sin = text.toString();
					}

					// Without a batch end, reading goes on. With one, the device answers
					// ".\r\n..\r\n", drops the leftover text and notifies 146 the first time.
					k = sin.indexOf("\r\n..\r\n");
					if (k == -1)
						readBuffer.clear();
					else {
						Log.d(TAG, "!FOUND double dots listen! cmdid=" + String.valueOf(cht.command_id));

						sendMessage(sChannel, ".\r\n..\r\n");
						text.setLength(0);

						if (listen_init == false) {
							listen_init = true;

							// Notify all connected client's connected
							for (int i = mClients.size() - 1; i >= 0; i--) {
								try {
									Message msg = new Message();
									msg.what = 146;
									mClients.get(i).send(msg);
								} catch (RemoteException e) {
									// The client is dead. Remove it from the
									// list;
									// we are going through the list from back to
									// front
									// so this is safe to do inside the loop.
									mClients.remove(i);
								}
							}
						}
						break;
					}
				} // end while

				// Some data was read from the socket
				if (text.length() > 0) {
					// Leftover partial text means more is expected, so OP_READ stays on.
					if (listen_thread) {
						Log.d(TAG, "re-register SelectionKey.OP_READ:" + text.length());
						selKey.interestOps(selKey.interestOps() | SelectionKey.OP_READ);
					}

					return 1;
				}

				// After end of stream the listen socket is marked disconnected. last_time_invoked
				// is moved back 307500 ms, so TimerTick's 310000 ms timeout fires about 2.5 s
				// later and reconnects.
				if (sChannel.isConnected()) {
					if (iCountEOF >= 1) {
						Log.d(TAG, "detect -1>=1");
						// Unregister the channel with this selector
						selKey.cancel();
						if (sChannel == SignageApplication.listenSocket) {
							last_time_invoked = System.currentTimeMillis() - (time_to_check + wait_check - 2500);
							SignageApplication.check_alive = true;
							SignageApplication.connected = false;
							disconnected = false;
							reconnect = true;
						}
						
						return 0;
					}

					// The (quiet) channel is still open; return normally
					Log.d(TAG, "still connected ret=1");
					// A quiet but open channel keeps listening.
					if (listen_thread) {
						Log.d(TAG, "re-register SelectionKey.OP_READ:0");
						selKey.interestOps(selKey.interestOps() | SelectionKey.OP_READ);
					}
					
					return 1;
				}

				// returned -1; we assume it was closed due to the other peer
				// closing the connection.
				Log.d(TAG, "ret=0");
				// Unregister the channel with this selector
				selKey.cancel();
				// A closed channel gets the same fast-reconnect setup as end of stream.
				if (sChannel == SignageApplication.listenSocket) {
					last_time_invoked = System.currentTimeMillis() - (time_to_check + wait_check - 2500);
					SignageApplication.check_alive = true;
					SignageApplication.connected = false;
					reconnect = true;
				}
				
				return 0;
			} // end isReadable
			
			return 1;
			
		}
		
		/**
		 * Main loop of a listen thread. It waits on connectSelector until the connect completes,
		 * then on readSelector for data. It stops on exit_thread, a disconnect, a read error, a
		 * result of 0 or a same-id login.
		 */
		private void readIncomingMessages() {
			int retval = 1;
			boolean select_event = false;
			
			try {
				while (true) {
					//block here,wait for server replies
					if (!SignageApplication.connected) {
						try {
							// On the first wait, an app that was connected before this thread
							// started is marked connected again.
							if (!select_event) {
								if (original_connected)
									SignageApplication.connected = true;
								select_event = true;
							}
							
							SignageApplication.total_event = connectSelector.select();
					
						} catch (IOException e) {
							Log.d(TAG, "wait for event error");
							error_read = true;
							break;
						}
						
						if (SignageApplication.total_event > 0) {
							// Get set of ready objects
							Set<SelectionKey> readyKeys = connectSelector.selectedKeys();
							Iterator<SelectionKey> readyItor = readyKeys.iterator();

							// Walk through set
							while (readyItor.hasNext()) {
								// Get key from set
								SelectionKey selKey = (SelectionKey) readyItor.next();
								// Remove current entry
								readyItor.remove();
								
								try {
									retval = processSelectionKey(selKey);
									if (retval == 0) {
										Log.d(TAG, "cancel selKey.cancel");
										selKey.cancel();
									}
								} catch (IOException e) {
									// Close channel and unregister selKey
									Log.d(TAG, "error:" + e.getMessage());
									selKey.cancel();
								}
								
							} // end while
							
							Log.d(TAG, "while loop done");
							// A disconnect noticed while connecting ends the loop.
							if (disconnected) {
								Log.d(TAG, "DISCONNECTED0!");
								break;
							}
							
						} // end select

						// Loops back so the next wait uses readSelector once connected.
						continue;
					} else {
						try {
							SignageApplication.total_event = readSelector.select();
						} catch (IOException e) {
							Log.d(TAG, "wait for event error");
							error_read = true;
							break;
						}
					}

					// A wakeup from stopThread returns here with exit_thread set.
					if (exit_thread) {
						Log.d(TAG, "exit_thread!");
						break;
					}

					if (disconnected) {
						Log.d(TAG, "DISCONNECTED1!");
						break;
					}

					if (error_read) {
						break;
					}

					// Get set of ready objects
					Set<SelectionKey> readyKeys = readSelector.selectedKeys();
					Iterator<SelectionKey> readyItor = readyKeys.iterator();

					// Walk through set
					while (readyItor.hasNext()) {
						SelectionKey selKey = (SelectionKey) readyItor.next();
						readyItor.remove();

						// Get key from set
						try {
							retval = processSelectionKey(selKey);
						} catch (IOException e) {
							// Close channel and unregister selKey
							Log.d(TAG, "read:" + e.getMessage());
							selKey.cancel();
						}

					} // end while loop for select

					// A processed key returning 0 ends the loop as a read error.
					if (retval == 0) {
						Log.d(TAG, "RET=0");
						error_read = true;
						break;
					} else if (retval < 0) {
						Log.d(TAG, "RET=" + String.valueOf(retval));
						error_read = true;
						break;
					}

					if (disconnected) {
						Log.d(TAG, "DISCONNECTED!");
						// A disconnect moves last_time_invoked back for a reconnect about 2.5 s
						// later.
						last_time_invoked = System.currentTimeMillis() - (time_to_check + wait_check - 2500);
						SignageApplication.connected = false;
						break;
					}

					if (sameidconnected || error_read)
						break;
				}
			} catch (Exception e) {
				// Any other exception ends the loop with the same fast-reconnect setup.
				Log.d(TAG, e.getMessage() + " LOOP BREAK!");
				last_time_invoked = System.currentTimeMillis() - (time_to_check + wait_check - 2500);
				error_read = true;
			}
		}

		/**
		 * Sends the command header once the socket connects. A listen thread returns at once and
		 * leaves reading to readIncomingMessages. Any other thread reads its reply here, drains
		 * queued messages after a successful registration, and closes the socket.
		 */
		public boolean ProcessInitialization(SocketChannel channel) throws IOException {
			// Send messages to server
			Log.d(TAG, "C: Connected:" + IPAddress);

			if (init)
				initializing = true;
			
			disconnected = false;
			String initialize_string = "";
			// Header lines: TX text, CD command id, FR sender, TO, ST status, MD mode, RM room,
			// then SZ and BF for a payload. Empty or zero fields are left out, and ".\r\n..\r\n"
			// ends the request.
			if (LocalCht.Text.length() > 0)
				initialize_string += "TX " + LocalCht.Text + "\r\n";

			initialize_string += "CD " + String.valueOf(LocalCht.command_id) + "\r\n";

			if (LocalCht.Fromid.length() > 0) {
				// With encode_fromid, FR is the Base64 user id, a space, then the sender (possibly
				// empty).
				if (encode_fromid)
					initialize_string += "FR " + Base64.encodeBytes(SignageApplication.UserID.getBytes(), 0, SignageApplication.UserID.length()) + " " + LocalCht.Fromid
							+ "\r\n";
				else
					initialize_string += "FR " + LocalCht.Fromid + "\r\n";
			} else {
				if (encode_fromid)
					initialize_string += "FR " + Base64.encodeBytes(SignageApplication.UserID.getBytes(), 0, SignageApplication.UserID.length()) + " " + "\r\n";
			}

			if (LocalCht.To.length() > 0)
				initialize_string += "TO " + LocalCht.To + "\r\n";

			if (LocalCht.Status > 0)
				initialize_string += "ST " + String.valueOf(LocalCht.Status) + "\r\n";

			if (LocalCht.Mode > 0)
				initialize_string += "MD " + String.valueOf(LocalCht.Mode) + "\r\n";

			if (LocalCht.Room.length() > 0)
				initialize_string += "RM " + LocalCht.Room + "\r\n";
			
			// The payload goes out in Base64 chunks of up to 60 bytes. 130 bytes give BF lines of
			// 60, 60 and 10 bytes. The payload is cleared after use, so a resend does not repeat
			// it.
			if (LocalCht.qnumber != null) {
				initialize_string += "SZ " + String.valueOf(LocalCht.qnumber.length) + "\r\n";
				int nSize = LocalCht.qnumber.length;
				int nRead = 0;
				int nChunk;
				do {
					nChunk = Math.min(60, nSize - nRead);
					initialize_string += "BF " + Base64.encodeBytes(LocalCht.qnumber, nRead, nChunk) + "\r\n";
					nRead += nChunk;
				} while (nRead < nSize);

				LocalCht.qnumber = null;
			}

			initialize_string += ".\r\n..\r\n";

			Log.d(TAG, "SendMessage");

			sendMessage(channel, initialize_string);

			// Marks the app connected. The 102 notice is skipped on a reconnect.
			if (listen_thread) {
				SignageApplication.connected = true;
				Log.d(TAG, "Listen to incoming...listen thread");
				if (!reconnect)
					sendEmptyMessage(102);
				return true;
			}

			readBuffer.clear();

			StringBuffer text = new StringBuffer();
			// set once the first reply after START has ended the inner scan
			boolean cmd_ok = false;
			while (channel.read(readBuffer) != -1) {
				readBuffer.flip();
				text.append(asciiDecoder.decode(readBuffer).toString());

				int k;
				String sin = text.toString();
				while (true) {
					// A reply may begin with a bare "..\r\n" or ".\r\n", which is dropped before
					// parsing.
					k = sin.indexOf("..\r\n");
					if (k == 0) {
						k = k + 4;
						text.delete(0, k);
						break;
					}

					k = sin.indexOf(".\r\n");
					if (k == 0) {
						k = k + 3;
						text.delete(0, k);
						break;
					}

					k = sin.indexOf("\r\n.\r\n");
					if (k < 0) {
						break;
					}

					String s7 = sin.substring(0, k + 5);
					Chattext cht = new Chattext(s7);
					if (cht.FillNext() == 1) {
						// Each complete reply is delivered with process_id when bcommand is set.
						if (bcommand) {
							sendAMessage(cht, process_id);
						}

						// A registration reply with status 1 sets proceed, takes DisplayID from To
						// and TerminalID from a non-empty Text, and reads Fromid's words. For
						// Fromid "X 1 7", the second word enables FIFO and the third sets
						// access_right 7. It is then delivered as 998.
						if (init && proceed == false) {
							Log.d(TAG, "init=true " + s7);
							if (cht.Status == 1) {
								proceed = true;
								SignageApplication.DisplayID = cht.To;
								if (cht.Text.length() > 0)
									SignageApplication.TerminalID = cht.Text;

								Log.d(TAG, "fromid=" + cht.Fromid);
								StringTokenizer st = new StringTokenizer(cht.Fromid);
								int token_counter = 0;
								while (st.hasMoreElements()) {
									String sz = (String) st.nextElement();
									token_counter++;
									Log.d(TAG, "Token=" + String.valueOf(token_counter) + " " + sz);
									if (token_counter == 2) {
										if (Integer.parseInt(sz) > 0) {
											SignageApplication.enabled_next = true;
										} else {
											SignageApplication.enabled_next = false;
										}
									}

									if (token_counter == 3) {
										SignageApplication.access_right = Integer.parseInt(sz);
									}

								} // end while

								if (SignageApplication.enabled_next) {
									Log.d("CB", "FIFO Enabled!");
								} else {
									Log.d(TAG, "FIFO disabled!");
								}

								sendAMessage(cht, 998);
							} // end status=1
						} // end if init

					}

					// As in processSelectionKey, removing up to "\r\n." leaves the CRLF that can
					// begin a batch end.
					k = k + 3;
					text.delete(0, k);
					sin = text.toString();

					// After proceed, the scan stops once so the batch end can be checked.
					if (proceed && !cmd_ok) {
						cmd_ok = true;
						break;
					}
				} // end while infinite loop

				k = sin.indexOf("\r\n..\r\n");
				if (k >= 0) {
					k = k + 6;
					text.delete(0, k);
					break;
				} else {
					readBuffer.clear();
				}

			}

			/* read more stuff until the end of the response has been found */
			if (proceed) {
				// Drains queued messages until a batch end, confirms with ".\r\n..\r\n", and sends
				// 107 for a registration.
				readBuffer.clear();
				while (channel.read(readBuffer) != -1) {
					readBuffer.flip();
					text.append(asciiDecoder.decode(readBuffer).toString());

					int k;
					String sin = text.toString();
					while (true) {
						k = sin.indexOf("\r\n.\r\n");
						if (k < 0)
							break;
						String s7 = sin.substring(0, k + 5);
						Chattext cht = new Chattext(s7);
						while (cht.FillNext() == 1) {
							FilterCommand(cht, true);
						}

						k = k + 3;
						text.delete(0, k);
						sin = text.toString();
					}

					k = sin.indexOf("\r\n..\r\n");
					if (k == -1)
						readBuffer.clear();
					else
						break;

				}

				/* send termination string to device */
				sendMessage(channel, ".\r\n..\r\n");

				if (init)
					sendEmptyMessage(107);
			}

			// A listen thread that reached this point confirms the batch and reports 139.
			if (listen_thread) {
				SignageApplication.connected = true;

				sendMessage(channel, ".\r\n..\r\n");

				Log.d(TAG, "Listen to incoming...listen thread");
				SignageApplication.ErrorString = "Connected!";
				sendEmptyMessage(139);
			} else {
				// A one-shot registration reports 102 before its socket closes.
				if (init)
					sendEmptyMessage(102);

				this.sChannel.close(); // close the socket connection with the
									// server
				Log.d(TAG, "SOCKET CLOSE id=" + String.valueOf(process_id));
			}

			return true; /* success */
		}
	
		/**
		 * Thread body. A listen thread reopens its selectors, connects without blocking and runs
		 * readIncomingMessages. Any other thread connects with a 5000 ms timeout, sends its
		 * header, reads the reply batches, optionally drains queued messages, then delivers the
		 * result and closes.
		 */
		public void run() {  
			try { 
				if (this.listen_thread){
					if (this.readSelector != null)
					{
						// A restarted listen object closes its old selector and the app's listen
						// socket before opening new ones.
						this.readSelector.close();
						this.readSelector = null;	
						SignageApplication.listenSocket.close();
						
					}
					
					if (this.readSelector == null)
						this.readSelector = Selector.open();
					
					if (this.connectSelector != null)
					{
						this.connectSelector.close();
						this.connectSelector = null;
					}
					
					if (this.connectSelector == null)
						this.connectSelector = Selector.open();
					
				
					// Reports 101 for a fresh start; a reconnect stays quiet.
					if (!reconnect) {
						sendEmptyMessage(101);
					}
					disconnected = false;
				}
				
				original_connected = SignageApplication.connected;
				
				// connect now

				writeBuffer = ByteBuffer.allocateDirect(4096);
				// Each run allocates fresh 4096-byte buffers.
				readBuffer = ByteBuffer.allocateDirect(4096);

			    asciiDecoder = Charset.forName("ISO-8859-1").newDecoder();
				try { 
				    // A leading '/' is stripped, so "/host" connects to "host".
				    if ((IPAddress.length()>1) && (IPAddress.charAt(0) == '/'))
				    	IPAddress = IPAddress.substring(1);
				   
					Log.d(TAG, "Connecting..." + IPAddress + " Thread=" + String.valueOf(ThreadID));
					InetSocketAddress sockAddr = new InetSocketAddress(IPAddress, TcpPort);
										
					sChannel = SocketChannel.open();
					
					// The listen socket is published in SignageApplication with keep-alive on, and
					// the app is marked disconnected until the connect completes.
					if (this.listen_thread){
						SignageApplication.connected = false;
						SignageApplication.listenSocket = sChannel;
						sChannel.socket().setKeepAlive(true);
					}
										
					if (this.listen_thread)
					{
						sChannel.configureBlocking(false);
						sChannel.register(connectSelector, SelectionKey.OP_CONNECT);
						sChannel.register(readSelector, SelectionKey.OP_READ);					
					}
					else
						sChannel.configureBlocking(true);
					
					BaseService.connecting = true;
					SignageApplication.iConnecting = 0;
					
					if (this.listen_thread)
					{
						try {
							// Non-blocking connect; completion arrives through connectSelector. A
							// failure is reported as 139 and the thread ends.
							sChannel.connect(sockAddr);
						} catch (Exception e) {
							SignageApplication.ErrorString = e.getMessage();
							Log.d(TAG, String.valueOf(SignageApplication.ErrorString));
							sChannel.close();
							sendEmptyMessage(139);
							SignageApplication.connected = false;
							return;
						}
					}
					else
					{						
						// Throws when the connect fails or takes over 5000 ms, which ends in the
						// catch below.
						sChannel.socket().connect(sockAddr,5000);
						
						if (!sChannel.isConnected() && (!this.listen_thread ||  this.listen_block))
						{
							sChannel.close();
							Log.d(TAG, "C: Connecting...failed!");
							
							if ((this.listen_thread==true) && (original_connected == true))
								SignageApplication.connected  = true;
							
							return;
						}
					}	
					
					BaseService.connecting = false;
					SignageApplication.iConnecting = 0;
					
					if (this.listen_thread){
						Log.d(TAG,"readIncomingMessages()");
						BaseService.disconnected = false;
						// Blocks until the listen loop ends, then closes the socket. A disconnect
						// is reported as 106, and a same-id login turns off auto login and the app
						// timer.
						readIncomingMessages();
						Log.d(TAG,"readIncomingMessages() Done! Thread=" + String.valueOf(this.ThreadID));
						sChannel.close();
						
						if (BaseService.disconnected)
					    	sendEmptyMessage(106);
					    
					    if (BaseService.disconnected)
							SignageApplication.connected = false;
					    	
					    if (sameidconnected){
					    	SignageApplication.connected = false;
					    	SignageApplication.auto_login = false;
					    	SignageApplication.app_timer_on = false;
					    	
					    }
					    
						// The flags are left so that a still-connected app is marked disconnected
						// for the next check.
						disconnected = false;
						connecting = false;
						if (SignageApplication.connected)
							disconnected = true;
						
						return;
					}
				
				} catch (IOException e) {
					// A failed connect closes the channel. A listen thread also reports 104.
					Log.d(TAG, "C: Connecting...failed:Exception: " + e.getMessage());
					if (sChannel != null) {
						try {
							sChannel.close();
						} catch (IOException ce) {
						}
					}
					if (this.listen_thread){
						BaseService.connecting = false;
						sendEmptyMessage(104);
					}
					return;
				}

				Log.d(TAG, "Connected to:" + IPAddress);
				
				if (this.init) 
					BaseService.initializing = true;
				
				BaseService.disconnected = false;
				String dd = ""; 
				String txt;
				txt = "";
				
				// Same header as ProcessInitialization, built for this one-shot connection.
				if (LocalCht.Text.length()>0)
				  txt = "TX " + LocalCht.Text +"\r\n";
		    
				txt += "CD " + String.valueOf(LocalCht.command_id) + "\r\n";
				 
			     if (LocalCht.Fromid.length()>0){
			    	 if (encode_fromid)
			    		 txt += "FR " + Base64.encodeBytes(SignageApplication.UserID.getBytes(), 0, SignageApplication.UserID.length()) + " " +  LocalCht.Fromid +"\r\n"; 
			    	 else
			    		 txt += "FR " + LocalCht.Fromid +"\r\n"; 
			     }
			     else
			     {
			    	 if (encode_fromid)
			    		 txt += "FR " + Base64.encodeBytes(SignageApplication.UserID.getBytes(), 0, SignageApplication.UserID.length()) + " " +"\r\n";
			     }
			     if (LocalCht.To.length()>0)
			    	  txt += "TO " + LocalCht.To + "\r\n";
			     
			     if (LocalCht.Status > 0)
			    	  txt += "ST " + String.valueOf(LocalCht.Status) + "\r\n";
			     
			     if (LocalCht.Mode > 0)
			    	  txt += "MD " + String.valueOf(LocalCht.Mode) + "\r\n";
			     
			     if  (LocalCht.Room.length() > 0)
			       txt += "RM " + LocalCht.Room + "\r\n"; 
			    			    
			     if (LocalCht.qnumber != null) {
			    	txt += "SZ " + String.valueOf(LocalCht.qnumber.length) + "\r\n";
		 			int i = 0;
		 			int cx = 60;
		 			byte [] buf = LocalCht.qnumber;
		 			
		 			do {
		 				int ncopy = Math.min (cx, buf.length-i);
		 				
		 				txt += "BF " + Base64.encodeBytes(buf, i, ncopy) + "\r\n";
		 				i += ncopy;
		 			} while (i < buf.length);
		 			
		 			LocalCht.qnumber = null;
			     }
				
		    	txt += ".\r\n..\r\n";
		    				
				// Sends the request and parses replies into bal until a batch end or end of
				// stream.
				sendMessage(sChannel,txt);
				readBuffer.clear();
				StringBuffer bal = new StringBuffer();
				Chattext Cht = new Chattext("");
				int  doubleDots = 0;
				// set once the first message after proceed has been handled
				int proceedHandled = 0;
				
				// Reads until the server closes or a batch end ends the reply. With encode_fromid,
				// batches with a non-zero status are skipped so reading continues.
				readLoop:
				while (true) {
					// read data until no more data exists in the socket
					if (sChannel.read(readBuffer) == -1) {
						Log.d(TAG,"no more data break, balance len=" + String.valueOf(bal.length()));
						break;
					}
					
					readBuffer.flip();
				    dd = asciiDecoder.decode(readBuffer).toString();
					 
					bal.append(dd);
				    dd = bal.toString();
				    
					while (true)
					{
						int ii;
						int iend;
						scan: {
						    // A leading batch end delivers an empty reply once through
						    // ret_process_id, so the caller gets a result even when nothing came.
						    if (( ii = dd.indexOf("..\r\n")) == 0 ) {
						    	if (!ret_process_id){
						    		SignageApplication.on_receiving_data=false;
						    		sendAMessage(Cht,process_id);
						    		ret_process_id=true;
						    	}
						    	//1. Double dots,break	    	
						    	iend = ii;
						    	bal.delete(0, iend+4);
						    	Log.d("CB","found dot dot \r\n, break balance len=" + String.valueOf(bal.length()));
						    	bal.length();
						    	dd = bal.toString();  	
						    	break scan;
						    }  
						    else if ((ii = dd.indexOf("\r\n..\r\n")) == 0)
						    {
						    	if (!ret_process_id){
						    		SignageApplication.on_receiving_data=false;
						    		sendAMessage(Cht,process_id);
						    		ret_process_id=true;
						    	}
						    	
						    	//1. Double dots,break
						    	iend = ii;
						    	bal.delete(0, iend+4);
						    	dd = bal.toString();  	
						    	
						    	Log.d(TAG,"!FOUND double dots! before proceed=" + String.valueOf(bal.length()));
						    				    										    		
						    	// When only the CRLF is left, doubleDots makes the batch-end check
						    	// below fire.
						    	if (bal.length()<=2) {
						    		doubleDots = 1;			    	
								    break scan;
						    	}
						    }
						    
						    if (( ii = dd.indexOf(".\r\n")) == 0 ) {
						    	//2. Single dot,break
						    	iend = ii;
						    	bal.delete(0, iend+3);
						    	dd = bal.toString();  
						    	if (bal.length()==0)
						    		break scan;
						    	
						    	Log.d(TAG,"found dot \r\n, break balance len=" + String.valueOf(bal.length()));
						    }
						    
						    
						    // One complete message is parsed from the front of bal.
						    iend = dd.indexOf("\r\n.\r\n");
						   
					        if (iend >= 0 ) 
							{
							   String msg = dd.substring(0, iend + 5); 
							   if (process_id == 134) Log.d(TAG, String.valueOf(this.CountChatItem));
							   Cht.Init(msg);							   
							   int ret = Cht.FillNext();
							  							  							   								   
								if (ret == 1) {
									CountChatItem++;
										
									if (bcommand) {
										// For a login, a non-empty reply text sets loginok.
										if (process_id == 124){
											if (Cht.Text.length()>0)
												SignageApplication.loginok=true;
											else
												SignageApplication.loginok=false;
										}
										
										ret_process_id = true;
										// The reply is copied into the shared Chattext for readers
										// outside this thread.
										SignageApplication.SharedChattext.Fromid=Cht.Fromid;
										SignageApplication.SharedChattext.Room=Cht.Room;
										SignageApplication.SharedChattext.Status=Cht.Status;
										SignageApplication.SharedChattext.Mode=Cht.Mode;
										SignageApplication.SharedChattext.To=Cht.To;
										SignageApplication.SharedChattext.Text=Cht.Text;
										SignageApplication.SharedChattext.command_id=Cht.command_id;
									
										
										Log.d(TAG,"count=" + String.valueOf(CountChatItem) + " process_id=" + String.valueOf(process_id) + " size=" + String.valueOf(Cht.Size) + " status=" + String.valueOf(Cht.Status) + " id=" + String.valueOf(Cht.command_id));
										
										// A non-zero status with encode_fromid marks more data to
										// come, and the message goes to FilterCommand. Otherwise
										// it is delivered with process_id.
										if (Cht.Status > 0)
											if (encode_fromid)
												SignageApplication.on_receiving_data=true;
											else
												SignageApplication.on_receiving_data=false;
											
										else
											SignageApplication.on_receiving_data=false;
										    		
										if (!SignageApplication.on_receiving_data)
											sendAMessage(Cht,process_id);
										else
											FilterCommand(Cht, true);
									
									}

									// Registration rule as in ProcessInitialization: status 1 sets
									// proceed, the ids and the FIFO and access flags, and is
									// delivered as 998.
									if (init && !proceed) {
										Log.d(TAG,"init=true " + msg);
										if (Cht.Status == 1) {
											proceed = true;
											SignageApplication.DisplayID = Cht.To;
											
											if (Cht.Text.length()>0)
												SignageApplication.TerminalID = Cht.Text;

											Log.d(TAG,"fromid=" + Cht.Fromid);
											
											
											 StringTokenizer st = new StringTokenizer(Cht.Fromid);
								             int token =0;
								             while(st.hasMoreElements())
								             {
								                 String str = (String) st.nextElement();
								                 token++;
								                 Log.d(TAG,"Token=" + String.valueOf(token) + " "+ str);
								                 
								                 if (token ==2){
								                	 if (Integer.parseInt(str)> 0)
								                		 SignageApplication.enabled_next=true;
								                	 else
								                		 SignageApplication.enabled_next=false;
								                 }
								                 
								                 if (token ==3){
								                	 SignageApplication.access_right = Integer.parseInt(str);
								                 	}
								             }
											
										
											Log.d(TAG,"message handler0.2!");
											sendAMessage(Cht,998);
										}
									}
								}
								else
									Log.d(TAG, "ret=0");
								// Removes the message up to "\r\n.", keeping its final CRLF for
								// the batch-end check.
								iend +=  3;
								bal.delete(0, iend);
								dd = bal.toString();
								
							    if (process_id == 134) Log.d(TAG, "3.134=" + dd);
							    
							    // Scanning continues until no message is left, except that the
							    // first message after proceed stops the scan so the batch end is
							    // checked.
							    if (!proceed || proceedHandled != 0) {
							    	doubleDots = 0;
							    	continue;
							    }
							    proceedHandled = 1;
							}
							doubleDots = 0;
						}
					    
						iend = dd.indexOf("\r\n..\r\n");
						
						// Without encode_fromid, a batch end ends reading. With it, a status of 0
						// ends reading, and any other status drops the marker and keeps reading.
						if ((iend >= 0) || (doubleDots==1)) {
							Log.d(TAG,"!FOUND double dots!");
							//1. Double dots,break	
							if (!encode_fromid){
								iend += 6;
						    	bal.delete(0, iend);
						    	Log.d(TAG,"1.Double dots, break");
						    	break readLoop;
							} 
							
							
							if (Cht.Status == 0) {
						    	iend += 6;
						    	bal.delete(0, iend);
						    	Log.d(TAG,"Status=0, break");
							    break readLoop;
							}else{
						    	iend += 6;
						    	bal.delete(0, iend);
							}
				    	

						}
						
						break;
					}
					
					readBuffer.clear();
					doubleDots = 0;
				}

				// After a successful registration, queued messages are drained until the next
				// batch end and passed to FilterCommand.
				if (proceed) {
					readBuffer.clear();
					// drain any queued up messages from the server

					drainLoop:
					while (true) {
						// read data until no more data exists in the socket
						if (sChannel.read(readBuffer) != -1) {
							readBuffer.flip();
							String s = asciiDecoder.decode(readBuffer).toString();
							bal.append(s);
							s = bal.toString();


							while (true)
							{

								int iend = s.indexOf("\r\n.\r\n");

								if (iend < 0) {

									// A batch end with no message left ends the drain. Otherwise
									// more data is read.
									if (s.indexOf("\r\n..\r\n") != -1)
										break;

									readBuffer.clear();
									continue drainLoop;
								}

								Cht.Init(s.substring(0,iend+5));

								int ret = Cht.FillNext();

								while (ret == 1)
								{
									// each iteration processes 1 message
									FilterCommand(Cht, true);
									ret = Cht.FillNext();
								} // while

								//skim off this message from the balance
								iend +=  3;
								bal.delete(0, iend);
								s = bal.toString();

							} // while
						}

						// terminate this batch
						sendMessage(sChannel,".\r\n..\r\n");
						// Confirms the batch to the server and reports 107 for a registration.
						if (init) sendAMessage(Cht, 107);
						break;
					} // while(true)
				}

				// A registration reports 102. A command whose reply was never delivered gets one
				// delivery now.
				if (init) sendAMessage(Cht, 102);
				if (!ret_process_id && bcommand) {
					sendAMessage(Cht, process_id);
					ret_process_id = true;
				}

				// Every one-shot connection closes here.
				sChannel.close();
				
				Log.d(TAG, "SOCKET CLOSE id=" + String.valueOf(process_id));
			} catch (IOException e) {
				
				// IO failures are only logged. Other exceptions also mark the app disconnected.
				Log.d(TAG, e.getMessage() + " id=" + String.valueOf(process_id));
				
			} catch (Exception e) {
				Log.e(TAG, "Error",e);
				SignageApplication.connected = false;
				return;
			}
		} 
    }


}
