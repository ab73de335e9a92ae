/*
 * Sends numbered requests to several server endpoints and handles their JSON replies on top of
 * coreAsync. Each public sender writes the shared querystr field, or passes a finished query,
 * together with a numeric id to do_server_action or do_svr_action. The overridden getUrl,
 * onPreAction, InsertItems and onPostAction all switch on that same id, so one id fixes a
 * request's endpoint, its whole-array handling, its per-row handling and its closing message.
 * Results leave through send_message, DatabaseHandler meta data, default preferences, a
 * package-limited broadcast, or deletion of files under the uploads folder. The calendar fields
 * are fixed when the instance is built, so every request made later by the same instance carries
 * its creation day.
 */
package com.bravivex.lib;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import de.ailis.pherialize.MixedArray;
import de.ailis.pherialize.Pherialize;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the query string for each server call, sends it through the base class, and handles the
 * rows that come back. Each request id picks its own URL in getUrl, its per-row handling in
 * InsertItems, and its after-request message in onPostAction. These ids must stay distinct across
 * all three switches. Callers may be on several threads: the helpers that set querystr and send
 * hold the instance's lock, which the request thread holds while it reads querystr.
 */
public class ChkServer extends coreAsync {
    /**
     * Prefix of most endpoints: getUrl appends either "actif_functions.php" straight after it or
     * site plus "/sc_functions.php", so the value must end where a path can be joined on.
     */
    protected String nearby_svr=null;
    public static final int GET_AREA_CODE=82;
    public static final int GET_SOLAT_DATA=83;

    public static final int CREATE_NEW_EVENT=104;
    public static final int CREATE_NEW_TEMPLATE=119;
    public static final int CREATE_NEW_SPEAKER=120;
    public static final int GET_SPECIFIC_SOLAT_PARAM=133;
    public static final int UPDATE_VENUE_SIGNAGE_THEME=164;
    public static final int MAKE_APPOINMENT=165;
    public static final int SYNC_SPECIALIST=167;
    /**
     * Used by update_token; getUrl sends it to the site's sc_functions.php, onPreAction marks the
     * token as saved and onPostAction sends a closing message.
     */
    public static final int SAVE_FCM_TOKEN = 162;
    /**
     * Used by set_notify_topic; its onPostAction branch only lowers the application's thread
     * counter.
     */
    public static final int FCM_NOTIFY_TOPIC = 10000;
    /**
     * getUrl reads areacode and avenueid for GET_SOLAT_DATA, and InsertItems reads areacode again
     * when it stores rows. Callers set them before that request and leave them alone until it
     * finishes.
     */
    public String areacode="";
    public String avenueid="";
    DatabaseHandler mOpenHelper=null;
    private int appVersion;
    private String deviceid="";
    /**
     * Taken once in the constructor, with amonth 1-based. InsertItems stamps stored prayer-time
     * rows with these, and adate goes into sync_server and the GET_SOLAT_DATA query.
     */
    private int ayear, amonth, aday;
    private String adate;
    boolean autoloc;
    private String locality;
    private SharedPreferences settings;
    /**
     * Set by save_signage_clock_theme and handed back by onPostAction with the
     * UPDATE_VENUE_SIGNAGE_THEME message. A second call made before the first request ends
     * overwrites it.
     */
    private int cmd_id=0;
    public static final String APP_ID="";
    public static final int GET_SIGNAGE_ACTIVATION_KEY=20001;
    public static final int SAVE_YEARLY_INAPP_PURCHASE=20002;
    private String site;

    /**
     * Must be assigned before get_local_data, which dereferences it without a null check. getUrl,
     * InsertItems, onPreAction and onPostAction also read it for GET_LOCAL_DATA_REQUEST.
     */
    public ActifPluggin actifPluggin=null;

    /**
     * Reads the version code, today's date parts and the stored device and user ids once. If the
     * package lookup in getAppVersion fails it throws, so the constructor fails instead of leaving
     * appVersion unset.
     */
    public ChkServer(Context ctx, String nearby_svr,String site) {
        super(ctx,true);
        this.nearby_svr=nearby_svr;
        this.site = site;
        thread_safe=true;
        appVersion = getAppVersion();
        Calendar now = Calendar.getInstance();
        ayear = now.get(Calendar.YEAR);
        amonth = now.get(Calendar.MONTH);
        // Calendar months count from 0, so one is added: index 2 becomes 3, which the padding
        // below turns into "03". Day 5 likewise becomes "05".
        amonth = amonth+1;
        aday = now.get(Calendar.DATE);
        String mm = String.valueOf(amonth);
        if (mm.length() < 2)
            mm = "0" + mm;
        String dt = String.valueOf(aday);
        if (dt.length() < 2)
            dt = "0" + dt;
        // adate ends up in yyyy-mm-dd form, with month and day each padded to two digits.
        adate = String.valueOf(ayear) + "-" + mm;
        adate = adate + "-" + dt;
        settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        settings.getBoolean("AUTOLOCATION", true);
        mOpenHelper = BravivexApplication.getHelper(ctx);
        // This is the stored meta value. Most senders use BravivexApplication.getDeviceID()
        // instead, but add_reward, get_sms_template and get_service_list send this field.
        deviceid = mOpenHelper.get_meta_data("device", "id");
        userid = mOpenHelper.get_meta_data("profile", "user_id");
        // TAG is the base-class log tag. get_local_data and sync_server replace it later, so log
        // lines after those calls carry the new tag.
        TAG="chkServer";
    }


    /**
     * Sends meta_value as UTF-8 bytes encoded by OBase64 and remembers cmd_id for onPostAction. A
     * false return from do_server_action shows "process busy!"; otherwise "Wait..." is shown.
     */
    public synchronized void save_signage_clock_theme(String venueid,int cmd_id, String meta_value){
        try {
            this.cmd_id=cmd_id;
            byte[] custombyte = OBase64.encode(meta_value.getBytes("UTF-8"), 0);
            querystr="function_id="+String.valueOf(UPDATE_VENUE_SIGNAGE_THEME)+"&userid="+userid+"&cmd_id="+cmd_id+"&venueid="+venueid;
            String s = new String(custombyte, "UTF-8");
            querystr+="&meta_value=" + s;

            // The catch is left empty because UTF-8 is a charset Java always supports, so the
            // exception is not expected here.
            if (!do_server_action(UPDATE_VENUE_SIGNAGE_THEME, null,  null))
                showMsg("process busy!");
            else
                showMsg("Wait...");
        } catch (UnsupportedEncodingException e) {
        }

    }


    /**
     * Request 77 carries the service charge, tax and currency. Floats are written with
     * String.valueOf, so 6 becomes "6.0". no_decimal_pre=1 is added only when roundup is true;
     * otherwise the flag is left out. onPreAction forwards the first returned row.
     */
    public synchronized void update_setting(String profileid, String venueid, String orderid, float service_charge, float govt_tax, String currency_code, boolean roundup) {
        querystr = "function_id=" + String.valueOf(77) + "&userid=" + userid + "&profile_id=" + profileid + "&venueid=" + venueid +"&orderid="+orderid;
        querystr += "&service_charge="+String.valueOf(service_charge)+"&govt_tax="+String.valueOf(govt_tax)+"&currency="+currency_code;
        if (roundup)
            querystr+="&no_decimal_pre=1";
        if (!do_server_action(77, null,  null))
            showMsg("process busy!");
        else
            showMsg("Wait...");
    }

    /**
     * The float argument goes out as reward and the comment as reward_desc. For id 149,
     * onPreAction forwards the first returned row and adds its reward_balance to a float
     * preference.
     */
    public synchronized void add_reward(String reward_code, float reward_desc, String reward_comment) {
        querystr="function_id="+String.valueOf(149)+"&userid="+userid+"&appid="+APP_ID;
        querystr+="&deviceid="+deviceid;
        querystr+="&reward_code="+reward_code+"&reward="+String.valueOf(reward_desc)+"&reward_desc="+reward_comment;
        if (!do_server_action(149, null,  null))
            showMsg("process busy!");
        else
            showMsg("Wait...");

    }

    private static final int  FUNC_ID_UPDATE_VENUE_PROFILE=43;

    private static final int  FUNC_ID_SAVE_TOKEN=1000;

    private static final int  GET_SPECIFIC_SVR_PARAM=6;
    private static final int  FUNC_ID_SAVE_VENUE_PROFILE=67;
    private static final int  GET_SMS_TEMPLATE=7001;

    private static final int  GET_SERVICE_LIST=173;

    private static final int CREATE_NEW_EVENT_IMAGE=111;
    private static final int ERROR_REPORT = 4001;
    private static final int GET_LOCAL_DATA_REQUEST = 4000;
    /**
     * Missing JSON keys become empty strings through optString, so they are still sent. Name,
     * description, city and locality are OBase64-encoded and marked by encode64=1; coordinates,
     * venue_type and venue_status go as plain strings. public_status is always PRIVATE here, while
     * update_venue_profile sends no status and names its coordinates lat1/lng1.
     */
    public synchronized void save_venue_profile(JSONObject js){
        querystr="function_id="+String.valueOf(FUNC_ID_SAVE_VENUE_PROFILE)+"&userid="+userid;
        querystr+="&venue_id="+js.optString("venueid");
        querystr+="&lat="+js.optString("lat")+"&lng="+js.optString("lng");

        try {

            byte[] custombyte = OBase64.encode(js.optString("name").getBytes("UTF-8"), 0);
            String s = new String(custombyte, "UTF-8");
            querystr+="&venue_name=" + s ;

            custombyte = OBase64.encode(js.optString("venue_desc").getBytes("UTF-8"), 0);
            s = new String(custombyte, "UTF-8");
            querystr+="&venue_desc=" + s;

            querystr+="&venue_type="+js.optString("venue_type");

            custombyte = OBase64.encode(js.optString("city").getBytes("UTF-8"), 0);
            s = new String(custombyte, "UTF-8");
            querystr+="&city=" + s ;

            custombyte = OBase64.encode(js.optString("locality").getBytes("UTF-8"), 0);
            s = new String(custombyte, "UTF-8");
            querystr+="&locality=" + s ;

            querystr+="&venue_status="+js.optString("venue_status");
            querystr+="&public_status=PRIVATE";

            querystr+="&encode64=1";

            // The boolean result is not checked, so no busy or wait message is shown. onPreAction
            // forwards the first returned row.
            do_server_action(FUNC_ID_SAVE_VENUE_PROFILE, null, null);
        } catch (UnsupportedEncodingException e) {
        }

    }

    /**
     * Uses the id= form instead of function_id= and appends the stored in-app purchase JSON text
     * as it is. InsertItems stores the reply's saved value under inapp/uploaded.
     */
    public void save_yearly_inapp_purchase(){
        querystr="id="+String.valueOf(SAVE_YEARLY_INAPP_PURCHASE)+"&user_id="+userid;
        querystr+="&json="+mOpenHelper.get_meta_data("inapp","json");
        do_svr_action(SAVE_YEARLY_INAPP_PURCHASE, null, null, querystr);
    }

    private static final int UPDATE_HIJRI_MAX = 26000;

    /**
     * Each call raises the application's thread counter before sending, and onPostAction for
     * FCM_NOTIFY_TOPIC lowers it again. The topic argument goes out as waktu, while the topic
     * field comes from calcParam.
     */
    public synchronized void set_notify_topic(CalcParam calcParam, String topic,String type,String zone,String now,String time2solat) {
        querystr="id="+String.valueOf(FCM_NOTIFY_TOPIC)+"&topic="+calcParam.topic+"&waktu="+topic+"&type="+type+"&zone="+zone+"&solat_time="+now+"&deviceid="+BravivexApplication.getDeviceID()+"&count_down="+time2solat;
        querystr+="&countrycode="+calcParam.countrycode+"&local_time="+calcParam.local_time+"&time2solat="+calcParam.time2solat+"&lapse_time="+calcParam.lapse_time+"&area_desc="+calcParam.area_desc;
        BravivexApplication.set_thread_increment();
        do_svr_action(FCM_NOTIFY_TOPIC, null, null, querystr);
    }

    /**
     * The query is built without an id: getUrl prefixes id=UPDATE_HIJRI_MAX to querystr for this
     * request. The country code is fixed to MY, and InsertItems only logs the returned rows.
     */
    public synchronized void update_hijri_max(int h_y, int h_m, String offset_symbol) {
        querystr="h_y="+h_y+"&h_m="+h_m+"&offset_symbol="+offset_symbol+"&country_code="+"MY";
        do_svr_action(UPDATE_HIJRI_MAX, null, null, querystr);
    }

    /**
     * Starts from actifPluggin.sync_link, or from an empty string when there is none. For cmdid
     * 400 or 500 it appends venue, device, user, the last sync time stored under
     * "<keyid>_sync_<venueid>" and the usable external storage in bytes. For cmdid 2000 the plugin
     * keeps its existing querystr and the string built here is dropped.
     */
    public synchronized void get_local_data(String tag) {
        if (actifPluggin.sync_link!=null)
            querystr =actifPluggin.sync_link;
        else
            querystr ="";
        if (actifPluggin.cmdid==400 || actifPluggin.cmdid==500) {
            long avail = Environment.getExternalStorageDirectory().getUsableSpace();
            querystr += "&venueid=" + BravivexApplication.get_venueid() + "&deviceid=" + BravivexApplication.getDeviceID() + "&user_id=" + BravivexApplication.UserID + "&last_sync=" + mOpenHelper.get_meta_data("last_sync", actifPluggin.keyid + "_sync_" + BravivexApplication.get_venueid(), "2020-01-01 00::0000") + "&avail=" + avail;
        }

        if (actifPluggin.cmdid!=2000)
            actifPluggin.querystr=querystr;
        // Cleared because this request is driven by actifPluggin.querystr, which is passed to
        // do_svr_action and which getUrl copies back into querystr for this id.
        querystr ="";

        Log.d(TAG,tag+": cmdid:"+actifPluggin.cmdid+": plugin_sync: keyid:"+actifPluggin.keyid+" querystr:"+actifPluggin.querystr+" line1_field:"+actifPluggin.line1_field);
        // The caller's tag becomes TAG. InsertItems copies it into each ActifReferenceObject it
        // forwards, and later log lines use it.
        TAG=tag;
        do_svr_action(GET_LOCAL_DATA_REQUEST, null, null, actifPluggin.querystr);
    }

    private static final int UPDATE_CLOUD_DEVICE_ID = 25000;
    /**
     * The caller's queries string is appended after a literal & without encoding, as a fragment
     * such as a=1&b=2. InsertItems stores notification times from the rows, and row 0 may carry a
     * new cloud device id.
     */
    public synchronized void set_cloud_notification(String queries) {
        String old_id=mOpenHelper.get_meta_data("device","oldid");
        querystr="id="+UPDATE_CLOUD_DEVICE_ID+"&is_cloud_id="+BravivexApplication.isCloudId()+"&deviceid="+BravivexApplication.getDeviceID()+"&oldid="+old_id+"&"+queries;
        Log.d(TAG,atag+": querstr:"+querystr);
        do_svr_action(UPDATE_CLOUD_DEVICE_ID, null, null, querystr);
    }

    /**
     * Sets atag so the log lines of this sync carry the caller's label, then runs the normal sync.
     */
    public void sync_server(String venueid, String s) {
        Log.d(TAG,s);
        atag=s;
        sync_server(venueid);
    }

    /**
     * Request 161 reports device state and asks for changes since the venue's stored sync_date, or
     * since a fixed default when none is stored. InsertItems forwards each reply row, onPreAction
     * sets token/update to ok only if it is still empty, and onPostAction sends a closing message
     * with arg 1.
     */
    public synchronized void sync_server(String venueid) {
        String versionName ="";
        String packageName="";

        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pinfo.versionName;
            packageName=pinfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        TimeZone tz =TimeZone.getDefault();
        // Takes the offset in milliseconds at the current instant, so daylight saving is included,
        // and divides it into hours: 28800000 gives 8.0 and 19800000 gives 5.5.
        float time_zone = (tz.getOffset(new Date().getTime())/(60*60*1000.0f));
        String model = getDeviceName();
        String gcm_id = mOpenHelper.get_meta_data("token", "update");
        String sync_date = mOpenHelper.get_meta_data("sync_date",venueid, "2017-01-01");
        Log.d(TAG,atag+": sync_date:"+sync_date+" venueid:"+venueid);
        querystr="id="+String.valueOf(161)+"&userid="+userid+"&deviceid="+BravivexApplication.getDeviceID()+"&venueid="+venueid+"&sync_date="+sync_date+"&model="+model;

        ActivityManager actManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
        // totalMem is the device's total RAM in bytes, as reported by ActivityManager.MemoryInfo.
        long totalMemory = memInfo.totalMem;

        // Usable bytes on primary external storage. get_local_data sends the same measure for
        // plugin syncs.
        long avail = Environment.getExternalStorageDirectory().getUsableSpace();

        String token = mOpenHelper.get_meta_data("token","value","");

        querystr+="&token="+token+"&app_version="+getAppVersionName()+"&build="+getAppBuild()+"&avail="+avail+"&totalmem="+totalMemory+"&devicedate="+adate+"&gmt="+time_zone+"&package="+packageName;
        TAG="do-sync-event";
        Log.d(TAG,atag+": "+querystr);
        do_svr_action(161, null, null, querystr);
    }

    /**
     * Sets atag for logging, then runs the normal request.
     */
    public void get_solat_param(String PRAY_URL, String keyid, int tag,String action) {
        atag=action;
        get_solat_param(PRAY_URL,keyid,tag);
    }

    /**
     * PRAY_URL is sent as venue_id and keyid as solat_type, and size is always full. InsertItems
     * forwards each row, and onPostAction sends a closing message with arg 1.
     */
    public synchronized void get_solat_param(String PRAY_URL, String keyid, int tag) {
        String versionName ="";
        String packageName ="";

        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pinfo.versionName;
            packageName = pinfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        querystr="id="+String.valueOf(GET_SPECIFIC_SOLAT_PARAM)+"&userid="+userid+"&deviceid="+BravivexApplication.getDeviceID()+"&venue_id="+PRAY_URL +"&solat_type="+keyid+"&tag="+tag+"&size=full&package="+packageName;

        Log.d(TAG,atag+": "+querystr);
        do_svr_action(GET_SPECIFIC_SOLAT_PARAM, null, null, querystr);
    }


    /**
     * Sends the token stored under token/venueid together with the signage venue id. When the
     * reply has rows, onPreAction marks token/update as ok.
     */
    public synchronized void update_token() {
        String token = mOpenHelper.get_meta_data("token", "venueid");
        String venueid = mOpenHelper.get_meta_data("signage", "venueid");
        String deviceid = BravivexApplication.getDeviceID();
        querystr = "function_id=" + String.valueOf(SAVE_FCM_TOKEN) + "&userid=" + userid + "&deviceid=" + BravivexApplication.getDeviceID() + "&venueid=" + venueid+"&token="+token;
        do_svr_action(SAVE_FCM_TOKEN, null, null,true);
    }


    /**
     * Throws a RuntimeException instead of returning a default when the package lookup fails, so
     * callers, the constructor among them, stop there.
     */
    private int getAppVersion() {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    private String getAppVersionName() {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Returns versionCode, the same value as getAppVersion. sync_server, get_venue_profile and
     * get_activation_key send it as build.
     */
    private int getAppBuild() {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The separator is added so
     * that a sibling such as uploads2 does not count as inside uploads. Any IOException counts as
     * outside, so nothing is deleted.
     */
    private static boolean isInside(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Upper-cases only the first character: "vendor" becomes "Vendor" and "Vendor" is returned
     * unchanged. Null or empty input gives "".
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Avoids repeating the maker when the model already starts with it. With maker "vendor" and
     * model "vendor Z1" the result is "Vendor Z1"; with model "Z1" it is also "Vendor Z1".
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Reads the same stored meta value the constructor puts into deviceid.
     */
    public String getUniqueID() {
        return mOpenHelper.get_meta_data("device", "id");
    }



    /**
     * Builds the FUNC_ID_SAVE_TOKEN query in querystr from the stored token, the signage venue,
     * the OS release, the version code read at construction and the app id from resources.
     */
    public void save_token() {
        try {
            String regId = mOpenHelper.get_meta_data("token", "venueid");
            String deviceid = BravivexApplication.getDeviceID();
            String venueid = mOpenHelper.get_meta_data("signage", "venueid");
            querystr = "function_id=" + String.valueOf(FUNC_ID_SAVE_TOKEN) + "&regId=" + regId + "&deviceid=" + deviceid + "&app=" + 2 + "&userid=" + userid + "&version=" + appVersion + "&os=" + Build.VERSION.RELEASE+"&fcm=1"+"&appid="+context.getResources().getString(R.string.appid)+"&venueid="+venueid;
            String dev_model = getDeviceName();
            if (dev_model.length() > 0) {
                // Only the device model and the screen values are URL-encoded here. URLEncoder
                // turns a space into "+".
                dev_model = URLEncoder.encode(dev_model, "UTF-8");
                querystr += "&dev_model=" + dev_model;
            }
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            int width = display.getWidth();
            int height = display.getHeight();
            // The screen size goes out as width,height with the comma encoded, so 1920 by 1080 is
            // sent as 1920%2C1080.
            String screen = String.valueOf(width) + "," + String.valueOf(height);
            if (screen.length() > 0) {
                screen = URLEncoder.encode(screen, "UTF-8");
                querystr += "&screen=" + screen;
            }
            querystr+="&display_style=0";
        } catch (IOException e) {
            Log.i(TAG, e.getMessage());
        }
    }

    private static final int SAVE_FCM_VALUES = 7000;

    /**
     * Adds userid and venueid to the caller's MixedArray, which changes it in place. It then
     * serialises the array with Pherialize into PHP serialised text and URL-encodes that as
     * meta_data. The reply comes back three ways: onPreAction sends the whole array with arg 1,
     * InsertItems sends each row, and onPostAction sends a closing message with arg 2.
     */
    public synchronized void svr_action(MixedArray mixed, String venueid) {
        try {
            String data_in;
            mixed.put("userid", userid);
            mixed.put("venueid", venueid);
            data_in = Pherialize.serialize(mixed);
            data_in = URLEncoder.encode(data_in, "UTF-8");
            querystr = "function_id=" + String.valueOf(SAVE_FCM_VALUES) + "&meta_data=" + data_in;
            do_svr_action(SAVE_FCM_VALUES, null, null,true);
        } catch (UnsupportedEncodingException e) {
        }
    }

    /**
     * Sends the deviceid field read at construction. As with SAVE_FCM_VALUES, onPreAction sends
     * the whole reply with arg 1 and InsertItems forwards each row.
     */
    public synchronized void get_sms_template(String venueid) {
        querystr="function_id="+String.valueOf(GET_SMS_TEMPLATE)+"&userid="+userid+"&venueid="+venueid+"&deviceid="+deviceid;
        do_svr_action(GET_SMS_TEMPLATE, null, null,true);
    }

    /**
     * onPreAction saves the whole reply as text under terminal/service when it has rows.
     * InsertItems also forwards each row, and onPostAction sends a closing message with arg 1.
     */
    public synchronized void get_service_list(String venueid, String terminalid) {
        querystr="function_id="+String.valueOf(GET_SERVICE_LIST)+"&userid="+userid+"&venue_id="+venueid+"&deviceid="+deviceid+"&terminalid="+terminalid;
        do_svr_action(GET_SERVICE_LIST, null, null,true);
    }

    /**
     * Sends today's local date, the app version and the package name, with coordinates fixed at 0.
     * onPreAction forwards the first row. onPostAction handles id 6, the value of
     * GET_SPECIFIC_SVR_PARAM, and sends a message only when the request succeeded.
     */
    public synchronized void get_venue_profile(String keyid) {
        String deviceid= BravivexApplication.getDeviceID();
        String versionName ="";
        String packageName ="";
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pinfo.versionName;
            packageName = pinfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {

        }

        Calendar cal= Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        // Calendar months start at 0, so one is added, and %02d pads month and day: month index 0
        // and day 7 end the string with -01-07.
        String str=String.format("%04d-%02d-%02d",year,month+1,day);
        querystr="id="+String.valueOf(GET_SPECIFIC_SVR_PARAM)+"&userid="+userid+"&venue_id="+keyid+"&deviceid="+deviceid+
                "&local_date="+str+"&version="+versionName+"&package="+packageName;

        querystr+="&lat=0&lng=0"+"&app_version="+getAppVersionName()+"&build="+getAppBuild();
        Log.d(TAG,"GET_VENUE_PROFILE:"+  querystr);
        do_svr_action(GET_SPECIFIC_SVR_PARAM, null, null,true);
    }

    /**
     * Same encoding as save_venue_profile, but the coordinates are named lat1/lng1 and there is no
     * public_status. onPostAction sends a FUNC_ID_UPDATE_VENUE_PROFILE message.
     */
    public synchronized void update_venue_profile(JSONObject js){
        querystr="function_id="+String.valueOf(FUNC_ID_UPDATE_VENUE_PROFILE)+"&userid="+userid;
        querystr+="&venue_id="+js.optString("venueid");
        querystr+="&lat1="+js.optString("lat")+"&lng1="+js.optString("lng");


        try {
            byte[] custombyte = OBase64.encode(js.optString("name").getBytes("UTF-8"), 0);
            String s = new String(custombyte, "UTF-8");
            querystr+="&venue_name=" + s ;

            custombyte = OBase64.encode(js.optString("venue_desc").getBytes("UTF-8"), 0);
            s = new String(custombyte, "UTF-8");
            querystr+="&venue_desc=" + s;

            querystr+="&venue_type="+js.optString("venue_type");

            custombyte = OBase64.encode(js.optString("city").getBytes("UTF-8"), 0);
            s = new String(custombyte, "UTF-8");
            querystr+="&city=" + s ;

            custombyte = OBase64.encode(js.optString("locality").getBytes("UTF-8"), 0);
            s = new String(custombyte, "UTF-8");
            querystr+="&locality=" + s ;

            querystr+="&venue_status="+js.optString("venue_status");

            querystr+="&encode64=1";

            do_server_action(FUNC_ID_UPDATE_VENUE_PROFILE, null, null);
        } catch (UnsupportedEncodingException e) {
        }
    }

    /**
     * cnt_id is sent as userid and name as id. Only wording is URL-encoded; the other values are
     * appended as given. onPostAction sends a MAKE_APPOINMENT message.
     */
    public synchronized void make_appointment(String venue_id, String cnt_id, String name, String doctor_id,String appDate, String wording, int notify_id) {
        querystr="function_id="+String.valueOf(MAKE_APPOINMENT)+"&venueid="+venue_id+"&userid="+cnt_id+"&id="+name+"&docid="+doctor_id+"&appdate="+appDate+"&notify_id="+notify_id+"&fcm=1"+"&appid="+context.getResources().getString(R.string.appid);
        try {
            wording=URLEncoder.encode(wording, "UTF-8");
            querystr+="&apptext=" + wording;
            do_server_action(MAKE_APPOINMENT, null, null);
        } catch (UnsupportedEncodingException e) {
        }

    }

    /**
     * The venueid argument is sent as userid. With test true the query is built in querystr but
     * not sent.
     */
    public synchronized void save_event_image(String venueid, String eventid, String caption,String status,boolean test){
        querystr="function_id="+String.valueOf(CREATE_NEW_EVENT_IMAGE)+"&userid="+venueid+"&image_status="+status;
        try {
            eventid= URLEncoder.encode(eventid, "UTF-8");
            querystr+="&eventid=" + eventid;
            caption=URLEncoder.encode(caption, "UTF-8");
            querystr+="&caption="+caption;
            if (!test)
                do_server_action(CREATE_NEW_EVENT_IMAGE, null, null);
        } catch (UnsupportedEncodingException e) {
        }
    }

    /**
     * The numbers are remapped: sort_order is sent as align, align as start_active_day and status
     * as end_active_day. The text fields are URL-encoded one by one, and each speaker view adds
     * its speaker_id. With test true nothing is sent.
     */
    public synchronized void create_new_event(String venueid, String userid, String eventid, String event_name, String event_desc, String speakerlist, String start_date, String end_date, int align, int status, String event_venueid, String event_location, int sort_order,String event_status, String category, String fileloc, boolean test, LinearLayout speaker_layout) {
        querystr="function_id="+String.valueOf(CREATE_NEW_EVENT)+"&userid="+userid+"&venueid="+venueid+"&align="+String.valueOf(sort_order)+"&event_status="+event_status+"&start_active_day="+String.valueOf(align)+"&end_active_day="+String.valueOf(status)+"&fileloc="+fileloc;
        try {
            eventid= URLEncoder.encode(eventid, "UTF-8");
            querystr+="&eventid=" + eventid ;
            event_name= URLEncoder.encode(event_name, "UTF-8");
            querystr+="&event_name=" + event_name ;
            event_desc= URLEncoder.encode(event_desc, "UTF-8");
            querystr+="&event_detail=" + event_desc ;
            speakerlist= URLEncoder.encode(speakerlist, "UTF-8");
            querystr+="&speakers=" + speakerlist ;
            event_location= URLEncoder.encode(event_location, "UTF-8");
            querystr+="&event_location=" + event_location ;
            event_venueid= URLEncoder.encode(event_venueid, "UTF-8");
            querystr+="&event_venueid=" + event_venueid ;
            start_date= URLEncoder.encode(start_date, "UTF-8");
            querystr+="&start_date=" + start_date ;
            end_date= URLEncoder.encode(end_date, "UTF-8");
            querystr+="&end_date=" + end_date ;
            category= URLEncoder.encode(category, "UTF-8");
            querystr+="&category=" + category ;

            JSONObject js;
            // count is the number of child views, not the number of speakers found. With three
            // children whose middle one has no tag, count=3 and only speaker0 and speaker2 are
            // sent.
            int count=speaker_layout.getChildCount();
            querystr+="&count="+String.valueOf(count);

            for(int i=0;i<count;++i){
                View ll=speaker_layout.getChildAt(i);
                // Each child's tag must be a JSONObject or null; any other tag type throws a
                // ClassCastException.
                js=(JSONObject)ll.getTag();
                if (js!=null)
                    querystr+="&speaker"+String.valueOf(i)+"="+js.optString("speaker_id");
            }

            if (!test)
                do_server_action(CREATE_NEW_EVENT, null, null);

        } catch (UnsupportedEncodingException e) {
        }
    }

    /**
     * venueid and the text fields are URL-encoded, templateid goes out as id, and test true builds
     * the query without sending it.
     */
    public synchronized void create_new_template(String venueid, String userid, String template_name, String template_desc, String category,String templateid,boolean test) {
        querystr="function_id="+String.valueOf(CREATE_NEW_TEMPLATE)+"&userid="+userid+"&id="+templateid;
        try {
            venueid= URLEncoder.encode(venueid, "UTF-8");
            querystr+="&venueid=" + venueid ;

            template_name= URLEncoder.encode(template_name, "UTF-8");
            querystr+="&template_name=" + template_name ;
            template_desc= URLEncoder.encode(template_desc, "UTF-8");
            querystr+="&template_detail=" + template_desc ;
            category= URLEncoder.encode(category, "UTF-8");
            querystr+="&category=" + category ;
            if (!test)
                do_server_action(CREATE_NEW_TEMPLATE, null, null);
        } catch (UnsupportedEncodingException e) {
        }
    }

    /**
     * Same pattern as create_new_template, plus speaker_status, with speakerid sent as id.
     */
    public synchronized void create_new_speaker(String venueid, String userid, String speaker_name, String speaker_desc, String category, String speaker_status, String speakerid,boolean test) {
        querystr="function_id="+String.valueOf(CREATE_NEW_SPEAKER)+"&userid="+userid+"&id="+speakerid+"&speaker_status="+speaker_status;
        try {
            venueid= URLEncoder.encode(venueid, "UTF-8");
            querystr+="&venueid=" + venueid ;

            speaker_name= URLEncoder.encode(speaker_name, "UTF-8");
            querystr+="&speaker_name=" + speaker_name ;
            speaker_desc= URLEncoder.encode(speaker_desc, "UTF-8");
            querystr+="&speaker_detail=" + speaker_desc ;
            category= URLEncoder.encode(category, "UTF-8");
            querystr+="&category=" + category ;
            if (!test)
                do_server_action(CREATE_NEW_SPEAKER, null, null);
        } catch (UnsupportedEncodingException e) {
        }
    }

    /**
     * Asks for a non-personal key.
     */
    public void get_activation_key(String token){
        get_activation_key(token,false);
    }
    /**
     * Uses the id= form and adds personal=1 only when asked. InsertItems does not store the reply
     * rows; it rebroadcasts each one as a SERVICE_UPDATE intent limited to this package.
     */
    public void get_activation_key(String token, boolean personal){
        String versionName ="";
        String packageName ="";
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pinfo.versionName;
            packageName=pinfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        querystr="id="+String.valueOf(GET_SIGNAGE_ACTIVATION_KEY)+"&deviceid=" + BravivexApplication.getDeviceID()+"&token="+token+"&app_version="+getAppVersionName()+"&build="+getAppBuild();
        if (personal)
            querystr+="&personal=1";
        querystr+="&package="+packageName;
        Log.d(TAG,querystr);
        do_svr_action(GET_SIGNAGE_ACTIVATION_KEY, null, null, querystr);
    }

    /**
     * Error and status reports share ERROR_REPORT and differ only by subid: 20 here and 30 in
     * report_status. Nothing is sent when the server address is the loopback value. InsertItems
     * acts on the replies and may delete files under uploads.
     */
    public synchronized void report_error(String msg, String status, String fileloc) {
        querystr="id="+String.valueOf(ERROR_REPORT)+"&subid=20&error_msg="+msg+"&error_param="+status+"&fileloc="+fileloc+ "&deviceid="+ BravivexApplication.getDeviceID()+"&user_id="+BravivexApplication.UserID;
        Log.d(TAG,querystr);
        if (!BravivexApplication.serverIpAddress.equals("127.0.0.1"))
            do_svr_action(ERROR_REPORT, null,null, querystr);
    }

    /**
     * start and path go out as param1 and param2. InsertItems picks its branch by each reply row's
     * param1: start and start_back lead to the notexist/inactive handling, and file_error leads to
     * a plain delete.
     */
    public synchronized void report_status(String start, String path, String fileloc) {
        querystr="id="+String.valueOf(ERROR_REPORT)+"&subid=30&param1="+start+"&param2="+path+"&fileloc="+fileloc+ "&deviceid="+ BravivexApplication.getDeviceID()+"&user_id="+BravivexApplication.UserID;
        Log.d(TAG,querystr);
        if (!BravivexApplication.serverIpAddress.equals("127.0.0.1"))
            do_svr_action(ERROR_REPORT, null,null, querystr);
    }
    private static final int GET_SERVICE_BUTTONS=5000;
    /**
     * Skipped for the loopback address. InsertItems forwards each row with its index as the second
     * number.
     */
    public synchronized void get_service_button_images() {
            querystr="id="+String.valueOf(GET_SERVICE_BUTTONS)+"&terminalid="+BravivexApplication.TerminalID;
            Log.d(TAG,querystr);
            if (!BravivexApplication.serverIpAddress.equals("127.0.0.1"))
                do_svr_action(GET_SERVICE_BUTTONS, null,null, querystr);
    }

    private static final int ACT_GET_NEW_QUEUE_COMMAND = 4002;

    /**
     * Escapes only space, "+" and "#". Spaces are replaced first, so the "%20" they become is not
     * touched again: "Counter A#1" becomes "Counter%20A%231". Other reserved characters such as
     * "&" pass through unchanged. The terminal_id field carries BravivexApplication.UserID.
     */
    public synchronized void gen_new_qticket( String service_name, String phoneno) {
        querystr ="mode=NEW_QUEUE&deviceid="+BravivexApplication.getDeviceID()+"&terminal_id="+BravivexApplication.UserID+"&service="+service_name+"&phoneno="+phoneno;
        querystr=querystr.replace(" ","%20");
        querystr=querystr.replace("+","%2B");
        querystr=querystr.replace("#","%23");
        Log.d(TAG, querystr);
        do_svr_action(ACT_GET_NEW_QUEUE_COMMAND, null, null, querystr);
    }
    /**
     * Maps each id to its endpoint. For GET_LOCAL_DATA_REQUEST, UPDATE_HIJRI_MAX, GET_AREA_CODE,
     * 36, 37 and GET_SOLAT_DATA it also rewrites the shared querystr, so what a sender set can be
     * replaced here. GET_AREA_CODE and any id without a case return null.
     */
    @Override
    protected String getUrl(int id, View v){
        String url = "https://www.service.example/functions.php";
        switch (id){
            case GET_LOCAL_DATA_REQUEST:
                // Local endpoint built from the application's server address and site id. It is
                // used unless cmdid is 2000, and nearby_svr replaces it for the specialist sync.
                String svr = "http://" + BravivexApplication.serverIpAddress + BravivexApplication.siteid + "/actif_functions.php";
                querystr = actifPluggin.querystr;
                if (actifPluggin.cmdid==2000){
                    // keeps the plugin's own query and the default server
                    querystr = actifPluggin.querystr;
                } else {
                    // The specialist sync drops the plugin's query and builds a new one from the
                    // venue's stored specialist sync date, or a fixed default when none is stored.
                    if (actifPluggin.cmdid==SYNC_SPECIALIST){
                        String sync_date = mOpenHelper.get_meta_data("sync_date", actifPluggin.venueid+"_specialist","2016-01-01");
                        querystr="id="+String.valueOf(SYNC_SPECIALIST)+"&userid="+userid+"&deviceid="+BravivexApplication.getDeviceID()+"&venueid="+actifPluggin.venueid+"&sync_date="+sync_date+"&sync_field="+actifPluggin.sync_field;
                        svr = nearby_svr + "actif_functions.php";
                    }
                    url = svr;
                }
                // last_sync is stamped here in getUrl, not in any of the reply handlers.
                actifPluggin.last_sync=System.currentTimeMillis();
                Log.d(TAG,"refresh:"+url+"?"+querystr);
                break;
            case UPDATE_CLOUD_DEVICE_ID:
                url = nearby_svr + "actif_functions.php";
                break;
            case UPDATE_HIJRI_MAX:
                // Adds the id that update_hijri_max leaves out of its query.
                querystr="id="+UPDATE_HIJRI_MAX+"&"+querystr;
                url = "https://www.service.example/functions.php";
                Log.d(TAG,url+":"+querystr);
                break;
            case ACT_GET_NEW_QUEUE_COMMAND:
                url = "http://" + BravivexApplication.serverIpAddress + BravivexApplication.siteid + "/actif_queue.php";
                Log.d(TAG, "sync_data:" + url + " query:" + querystr);
                break;
            case ERROR_REPORT:
                url = "http://" + BravivexApplication.serverIpAddress + BravivexApplication.siteid + "/actif_functions.php";
                Log.d(TAG, "sync_data:" + url + " query:" + querystr);
                break;
            case GET_SIGNAGE_ACTIVATION_KEY:
                url = nearby_svr + "actif_functions.php";
            break;
            case GET_SERVICE_BUTTONS:
                url = "http://" + BravivexApplication.serverIpAddress + BravivexApplication.siteid + "/actif_functions.php";
                Log.d(TAG, "sync_data:" + url + " query:" + querystr);
                break;
            case SAVE_FCM_TOKEN:
                url = nearby_svr + site + "/sc_functions.php";
                break;
            case SYNC_SPECIALIST:
                url = nearby_svr + site + "/sc_functions.php";
                break;
            case UPDATE_VENUE_SIGNAGE_THEME:
                url = nearby_svr + site + "/sc_functions.php";
                break;
            case SAVE_YEARLY_INAPP_PURCHASE:
                    url = nearby_svr + "actif_functions.php";
                break;
            case FUNC_ID_SAVE_VENUE_PROFILE:
                url = nearby_svr + site + "/sc_functions.php";
                break;
            case MAKE_APPOINMENT:
                url = nearby_svr + site + "/sc_functions.php";
                break;
            case FCM_NOTIFY_TOPIC:
                svr="http://"+BravivexApplication.serverIpAddress+BravivexApplication.siteid+"/actif_functions.php";
                url=svr;
                break;
            case 161:
            case GET_SPECIFIC_SVR_PARAM:
                url = nearby_svr + "actif_functions.php";
                break;

            case CREATE_NEW_EVENT_IMAGE:
                url = nearby_svr + site + "/sc_functions.php";
                break;
            case FUNC_ID_UPDATE_VENUE_PROFILE:
                url = nearby_svr + site + "/sc_functions.php";
                break;
            case FUNC_ID_SAVE_TOKEN:
                url = nearby_svr + site + "/sc_functions.php";
                break;
            case GET_SMS_TEMPLATE:
                url = nearby_svr + site + "/sc_functions.php";
                break;
            case GET_SERVICE_LIST:
                url = nearby_svr + site + "/sc_functions.php";
                break;
            case SAVE_FCM_VALUES:
                url = nearby_svr + site + "/sc_functions.php";
                break;
            case 77:
            case 149:
                url = nearby_svr + site + "/sc_functions.php";
                break;
            case GET_AREA_CODE:
                // Builds only a URL-encoded locality query from the CITY preference and returns a
                // null URL. An empty city leaves querystr empty.
                querystr="";
                try{
                    locality = settings.getString("CITY", "");
                    if (locality==null) locality="";
                    if (locality.length()>0)
                    querystr="locality="+ URLEncoder.encode(locality, "UTF-8");
                }catch (UnsupportedEncodingException e){}
                url=null;
                break;
            case GET_SPECIFIC_SOLAT_PARAM:
                url = nearby_svr + "actif_functions.php";
                break;
            case CREATE_NEW_SPEAKER:
                url = nearby_svr + site + "/sc_functions.php";
                break;
            case CREATE_NEW_TEMPLATE:
                url = nearby_svr + site + "/sc_functions.php";
                break;
            case CREATE_NEW_EVENT:
                url = nearby_svr + site + "/sc_functions.php";
                break;
            case 36:
            case 37:
                // 36 and 37 take their venue from the JSONObject tag of the passed view, so v must
                // be non-null and tagged. A missing venue_contact still sends an empty info field.
                JSONObject js=(JSONObject)v.getTag();
                url = nearby_svr + site + "/sc_functions.php";
                querystr="function_id="+String.valueOf(id)+"&userid="+userid+"&venueid="+js.optString("venueid");
                if (js.has("venue_contact"))
                    querystr+="&info="+js.optString("venue_contact");
                else
                    querystr+="&info=";
                querystr+="&administered="+js.optString("administered");
                break;
            case GET_SOLAT_DATA:
                url=nearby_svr+site+"/sc_functions.php";
                // Built from the public avenueid and areacode fields and the construction-day
                // adate, which is URL-encoded as tarikh.
                querystr="function_id="+String.valueOf(GET_SOLAT_DATA)+"&userid="+userid+"&limit="+65+"&venueid="+avenueid;
                querystr+="&areacode="+areacode;
                try{
                    String tarikh=URLEncoder.encode(adate, "UTF-8");
                    querystr+="&tarikh="+tarikh;
                }catch(UnsupportedEncodingException e){}
                break;
            default:
                url=null;
                break;

        }
        Log.d(TAG,url+"?"+querystr);
        return url;
    }

    @Override
    protected void InsertItems(int id, View v, JSONArray js, int i) {
        if (id == GET_SOLAT_DATA) {
            try {

                // getString throws if any of the seven times or tarikh is missing, so a partial
                // row is never stored.
                String imsak = js.getJSONObject(i).getString("Imsak");
                String subuh = js.getJSONObject(i).getString("Subuh");
                String syuruk = js.getJSONObject(i).getString("Syuruk");
                String zohor = js.getJSONObject(i).getString("Zohor");
                String asar = js.getJSONObject(i).getString("Asar");
                String maghrib = js.getJSONObject(i).getString("Maghrib");
                String isyak = js.getJSONObject(i).getString("Isyak");
                String td=js.getJSONObject(i).getString("tarikh");

                SQLiteDatabase db=mOpenHelper.getReadableDatabase();
                // Rows are looked up by areacode and the row's own tarikh. A tarikh already
                // present goes to updateWaktuSolat and a new one to addWaktuSolat. A null cursor
                // writes nothing.
                Cursor cursor = mOpenHelper.CheckIsDataExist(db, areacode, td);
                //The condion is checking the empty set and cursor have a data or not
                if (cursor != null) {

                    if(cursor.moveToFirst()){

                        int idx=cursor.getColumnIndex("tarikh");
                        if (idx>=0)
                            Log.d("WS",cursor.getString(idx) );
                        idx=cursor.getColumnIndex("ws_imsak");
                        if (idx>=0)
                            Log.d("WS",cursor.getString(idx) );
                        // Closed before the write so the read cursor is not left open while the
                        // helper updates the same database.
                        cursor.close();

                        // The Contact carries the construction-day date parts, not the row's date;
                        // the row date is passed separately as td.
                        Contact contact = new Contact(0, areacode, aday, amonth, ayear, imsak,
                                subuh, syuruk, zohor, asar, maghrib, isyak);
                        mOpenHelper.updateWaktuSolat(contact, td);
                        Log.d("WS","Data exist replace:"+td );

                    }else{

                        cursor.close();
                        // The count is only logged.
                        int count=mOpenHelper.getContactsCount(areacode);
                        Log.d("WS","Total="+count );
	                /*Inserting Contacts*/
                        Contact contact = new Contact(0, areacode, aday, amonth, ayear, imsak,
                                subuh, syuruk, zohor, asar, maghrib, isyak);

                        mOpenHelper.addWaktuSolat(contact, td);
                        Log.d("WS","Data not exist:"+td );
                    }
                }

            } catch (JSONException e) {
            }
        } else if (id == 36 || id == 37 || id == GET_SPECIFIC_SOLAT_PARAM || id==161 || id==SYNC_SPECIALIST || id==GET_SERVICE_LIST || id==SAVE_FCM_VALUES || id==GET_SMS_TEMPLATE){
            try{
                JSONObject tmp=js.getJSONObject(i);
                send_message(id,0,0,tmp);
            } catch (JSONException e) {
            }

        } else if (id==GET_SERVICE_BUTTONS){
            try {
                JSONObject obj=js.getJSONObject(i);
                send_message(id,0, i,obj);
                Log.d(TAG, "json:" + obj.toString());
            } catch (JSONException e) {
            }

        } else if (id==UPDATE_HIJRI_MAX){
            try {
                JSONObject obj=js.getJSONObject(i);
                Log.d("hijri.calendar",obj.toString());

            } catch (JSONException e) {
            }

        } else if (id==UPDATE_CLOUD_DEVICE_ID){
            try{
                JSONObject tmp=js.getJSONObject(i);
                Log.d(TAG,atag+":1 "+i+":"+tmp.toString());
                // Only rows that have both idd and saved store a notification time under
                // notify/<idd>. Such rows also reset notify/local_date to today. A missing
                // local_time throws and skips the rest of the row, including the row-0 block.
                if (tmp.has("idd") && tmp.has("saved")){
                    mOpenHelper.save_meta_data("notify",tmp.getString("idd"),tmp.getString("local_time"));
                    Calendar cal= Calendar.getInstance();
                    int year = cal.get(Calendar.YEAR);
                    int month = cal.get(Calendar.MONTH);
                    int day = cal.get(Calendar.DAY_OF_MONTH);
                    String locdat=String.format("%04d-%02d-%02d",year,month+1,day);
                    Log.d(TAG,atag+":2 "+i+":"+tmp.toString()+" local_date:"+locdat);
                    mOpenHelper.save_meta_data("notify","local_date",locdat);
                }
                // Row 0 alone may carry the new cloud device id, the ads network and the firebase
                // link.
                if (i==0) {
                    if (tmp.has("new_device_id"))
                        BravivexApplication.setCloudDeviceId(context, tmp.getString("new_device_id"));
                    if (tmp.has("ads_network"))
                        mOpenHelper.save_meta_data("ads", "network", tmp.getString("ads_network"));
                    if (tmp.has("http_link"))
                        mOpenHelper.save_meta_data("firebase", "http_link", tmp.getString("http_link"));
                }
            } catch (JSONException e) {
                Log.e(TAG,e.getMessage());
            }

        } else if (id==GET_LOCAL_DATA_REQUEST){
            try {
                JSONObject obj=js.getJSONObject(i);
                // Each plugin row is wrapped with the plugin and the TAG set by get_local_data,
                // and sent with its index.
                ActifReferenceObject referenceObject=new ActifReferenceObject();
                referenceObject.obj=obj;
                referenceObject.actifPluggin=actifPluggin;
                referenceObject.tag=TAG;
                send_message(id,0,i,referenceObject);
                Log.d(TAG,"refresh: plugin_sync:"+obj.toString());
            } catch (JSONException e) {
            }

        } else if (id==ERROR_REPORT){
            try {
                JSONObject obj=js.getJSONObject(i);
                Log.d(atag,"sync_data: plugin_sync: report_status:"+obj.toString());
                // Rows whose param1 is neither start nor start_back are acted on only for
                // file_error. Other values are only logged.
                if (!obj.optString("param1").equals("start") && !obj.optString("param1").equals("start_back")) {
                    if (obj.optString("param1").equals("file_error")) {
                        String fileloc=obj.optString("fileloc");
                        File dir=BravivexApplication.get_external_path();
                        // fileloc is appended straight to "uploads", so "/a.mp4" gives
                        // uploads/a.mp4. "a.mp4" would give uploadsa.mp4, which isInside rejects,
                        // so that file is kept.
                        File file=new File(dir,"uploads"+fileloc);
                        if (file.exists() && isInside(new File(dir,"uploads"), file))
                            file.delete();
                        Log.d(atag,"file-delete:"+file.getAbsolutePath());
                    }
                } else {
                    // file no longer known to the server: remove the local copy
                    if (obj.has("result") && obj.optString("result").equals("notexist")) {
                        String fileloc=obj.optString("fileloc");
                        File dir=BravivexApplication.get_external_path();
                        File file=new File(dir,"uploads"+fileloc);
                        if (file.exists() && isInside(new File(dir,"uploads"), file))
                            file.delete();
                        Log.d(atag,"file-delete:"+file.getAbsolutePath());
                        // param2 is used as a meta-data row id and deleted only when it is
                        // non-empty.
                        if (obj.has("param2") && obj.optString("param2").length()>0)
                            mOpenHelper.delete_meta_data_by_id(obj.optString("param2"));
                    }
                    // content deactivated: remove the file and mark its entry inactive
                    if (obj.optString("result").equals("inactive")) {
                        String fileloc=obj.optString("fileloc");
                        File dir=BravivexApplication.get_external_path();
                        File file=new File(dir,"uploads"+fileloc);
                        if (file.exists() && isInside(new File(dir,"uploads"), file))
                            file.delete();
                        if (obj.has("id")) {
                            String key="local_video_content_"+BravivexApplication.get_venueid();
                            // Throws a JSONException if the stored value is not JSON text, which
                            // ends the handling of this row after the file is already deleted.
                            JSONObject content=new JSONObject(mOpenHelper.get_meta_data(key,fileloc));
                            content.put("astatus","inactive");
                            mOpenHelper.save_meta_data(key,fileloc,content.toString());
                        }
                    }
                }
            } catch (JSONException e) {
            }

        } else if (id==GET_SIGNAGE_ACTIVATION_KEY){
            try {
                JSONObject obj=js.getJSONObject(i);
                // The row is passed on as JSON text in a SERVICE_UPDATE broadcast, and setPackage
                // limits delivery to this app.
                Intent broadCastIntent = new Intent("SERVICE_UPDATE");
                broadCastIntent.putExtra("update_type", GET_SIGNAGE_ACTIVATION_KEY);
                broadCastIntent.putExtra("json", obj.toString());
                broadCastIntent.setPackage(context.getPackageName());
                context.sendBroadcast(broadCastIntent);
            } catch (JSONException e) {
            }

        } else if (id==SAVE_YEARLY_INAPP_PURCHASE){
            try {
                JSONObject obj=js.getJSONObject(i);
                Log.d(TAG,"insertitem: js:"+js.getJSONObject(i)+" index:"+i);
                // Only the saved value is kept; other fields of the row are only logged.
                if (obj.has("saved"))
                    mOpenHelper.save_meta_data("inapp","uploaded",obj.optString("saved"));
            } catch (JSONException e) {
            }
        }
    }

    @Override
    protected void onPreAction(int id, View v, JSONArray js) {
        if (id==FUNC_ID_SAVE_TOKEN || id==SAVE_FCM_TOKEN){
            if (js.length()>0){
                // Any non-empty reply to either token request counts as saved.
                mOpenHelper.save_meta_data("token", "update", "ok");
                Log.d("actif","token save ok");
            }
        }else if (id==FUNC_ID_SAVE_VENUE_PROFILE){
            if (js.length()>0){
                try {
                    send_message(id,null,js.getJSONObject(0));
                }catch(JSONException e){
                }
            }
        } else if (id==GET_SPECIFIC_SVR_PARAM){
            if (js.length()>0){
                try {
                    send_message(id,null,js.getJSONObject(0));
                }catch(JSONException e){
                    Log.d(TAG, e.getMessage());
                }
            }
        } else if (id==161){
            if (js.length()>0){
                String s = mOpenHelper.get_meta_data("token","update");
                // Written only when token/update is still empty, so a value already there is kept.
                if (s.length()==0)
                    mOpenHelper.save_meta_data("token", "update", "ok");

            }
        } else if (id==SAVE_FCM_VALUES || id==GET_SMS_TEMPLATE){
            send_message(id,1,js);
        } else if (id==GET_SERVICE_LIST){
            if (js.length()>0) {
                mOpenHelper.save_meta_data("terminal","service",js.toString());
                Log.d("actif","terminal service save ok");
            }
        } else if (id==UPDATE_CLOUD_DEVICE_ID){
            Log.d(TAG,js.toString());
        } else if (id==149){
            if (js.length()>0){
                try {
                    send_message(149, null, js.getJSONObject(0));
                    // The key name is itself read from the point_value_section preference, with
                    // point_val as default. A stored 10.0 plus a reward_balance of 2.5 saves 12.5.
                    // send_message runs first, so a missing reward_balance still sends the message
                    // but leaves the balance unchanged.
                    SharedPreferences settings=PreferenceManager.getDefaultSharedPreferences(context);
                    String pno = settings.getString("point_value_section", "point_val");
                    float value = settings.getFloat(pno, 0);
                    value += (float) js.getJSONObject(0).getDouble("reward_balance");
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putFloat(pno, value);
                    editor.commit();
                }catch(JSONException e){
                }
            }
        } else if (id==77){
            if (js.length()>0){

                try {
                    send_message(77, null, js.getJSONObject(0));
                }catch(JSONException e){

                }
            }
            Log.d(TAG,js.toString());
        } else if (id==GET_LOCAL_DATA_REQUEST){
                // The whole plugin array is wrapped with the plugin and sent with arg 1.
                // InsertItems sends the individual rows, and onPostAction sends the closing
                // message with arg 2.
                ActifReferenceObject referenceObject=new ActifReferenceObject();
                referenceObject.actifPluggin=actifPluggin;
                referenceObject.obj=js;
                send_message(id,1,referenceObject);
        }
    }

    @Override
    protected void onPostAction(int id,View v, boolean result){
        if (id==GET_SOLAT_DATA){
            send_message(GET_SOLAT_DATA, null, null);
        } else if (id==MAKE_APPOINMENT){
            send_message(MAKE_APPOINMENT, null, null);
        } else if (id==UPDATE_VENUE_SIGNAGE_THEME){
            // Returns the cmd_id stored by save_signage_clock_theme as the second number.
            send_message(UPDATE_VENUE_SIGNAGE_THEME, 1, cmd_id, null);
        } else if (id==SYNC_SPECIALIST || id==161 || id==SAVE_FCM_TOKEN || id==GET_SERVICE_LIST) {
            send_message(id, 1, 0, null);
        } else if (id==GET_LOCAL_DATA_REQUEST) {
            ActifReferenceObject referenceObject=new ActifReferenceObject();
            referenceObject.actifPluggin=actifPluggin;
            send_message(id, 2, 0, referenceObject);
         } else if (id==GET_SPECIFIC_SOLAT_PARAM || id==FUNC_ID_SAVE_TOKEN){
            send_message(id,1,0,null);
        } else if (id==6){
            if (result)
            send_message(6,null,null);
        } else if (id==CREATE_NEW_EVENT){
            send_message(CREATE_NEW_EVENT,null,null);
        } else if (id==CREATE_NEW_TEMPLATE){
            send_message(CREATE_NEW_TEMPLATE,null,null);
        } else if (id==CREATE_NEW_SPEAKER){
            send_message(CREATE_NEW_SPEAKER,null,null);
        } else if (id==FUNC_ID_UPDATE_VENUE_PROFILE){
            send_message(FUNC_ID_UPDATE_VENUE_PROFILE,null,null);
        } else if (id==SAVE_FCM_VALUES) {
            send_message(id,2,0,null);
        } else if (id==FCM_NOTIFY_TOPIC){
            // Pairs with the increment in set_notify_topic, so the application's count falls back
            // once the request ends.
            BravivexApplication.set_thread_decrement();
        }
    }
}
