package com.ixremex.lib;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import com.bravivex.lib.BaseService;
import com.bravivex.lib.CalcParam;
import com.bravivex.lib.ChkServer;
import com.bravivex.lib.BravivexApplication;

import de.ailis.pherialize.MixedArray;
import de.ailis.pherialize.Pherialize;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import org.json.JSONException;
import org.json.JSONObject;

public class OnceServiceCore extends BaseService {
    static PlugginManager plugginManager;
    private boolean bCheckServer;
    private boolean disable_content;
    private boolean effective_disable_content;
    protected ChkServer chkServer;
    private boolean resync_event;
    protected int total_event;
    private String atag;
    protected long mLastTime,mLastTime2;
    private int tag;
    private long wait_check,time_to_check,last_time_invoked;
    private boolean reconnect;
    private boolean queue_display_mode;
    private boolean doctor_listing;
    private boolean mute_voice;
    private String venueid;
    private String refresh_keyid;
    private boolean refresh_pluggin_now;
    private boolean first_connect;
    private boolean printer_display_mode;
    private long start_interval;

    public Map file_list;
    public final Lock _mutex;

    public ArrayList<MixedArray> call_list;

    /*
 * 加载计算通知
 */
    void do_load_calc_notify() {
        CalcParam file;
        String id="",key="",val="";

        String calc_param_sql;
        calc_param_sql="Select id,meta_value,meta_key from meta_data where meta_id='solat_calc'";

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

                    // id, key and val keep their values from the previous row when a column is
                    // missing. An empty val skips the row.
                    if(val.length()>0) {
                        MixedArray row= Pherialize.unserialize(val).toArray();
                        if(row!=null)
                        {
                            if(row.containsKey("id"))
                            {
                                // The row is saved again under its serialized id before the
                                // file_list check, so it is persisted even when a CalcParam
                                // already exists or is later rejected.
                                mOpenHelper.save_meta_data("solat_calc",row.getString("id"),val);
                                file=(CalcParam) file_list.get(row.getString("id"));
                                // A CalcParam is built only when none exists yet for this id, so a
                                // repeated load never replaces an entry already in file_list.
                                if(file==null && row.containsKey("areacode"))
                                {
                                    String areazone=row.getString("areacode");
                                    // 只处理非MY0区域
                                    if(areazone!=null && !areazone.substring(0, 3).equals("MY0"))
                                    {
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

                                        file.countrycode=row.getString("countrycode");
                                        if(file.countrycode==null)
                                            file.countrycode="MY";//默认是MY

                                        // bo stays true only for countrycode MY, SG or BN; a
                                        // missing countrycode was already turned into MY, so it is
                                        // accepted.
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

                                        // file_list is also read under _mutex elsewhere, so both
                                        // the put and the delete run under the lock.
                                        _mutex.lock();
                                        // Only MY, SG and BN parameter sets are kept in file_list;
                                        // any other country has its meta_data row deleted by the
                                        // cursor's own id column, which can differ from the
                                        // serialized id that keys file_list.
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

    @Override
    public void TimerTick() {
        // This block runs once per service start, because bCheckServer is set true at the end of
        // it. start_interval is the first delay; the resync branch below lowers it to 10 s while
        // bCheckServer is still false.
        if(!bCheckServer&&(System.currentTimeMillis() - mLastTime > start_interval)&& venueid.length()>0) {
            Log.d(atag, "init: refresh: Time bCheckErver");

            mLastTime = System.currentTimeMillis();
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
                    // doctor_list is added or removed on every pass, so a profile change turns the
                    // plugin off as well as on.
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

                // update_type 1 carries the raw profile JSON to receivers inside this package
                // only.
                Intent autoStart = new Intent("SERVICE_UPDATE");
                autoStart.putExtra("update_type",1);
                autoStart.putExtra("json",str);
                autoStart.setPackage(this.getPackageName());
                this.sendBroadcast(autoStart);

                // get_venue_profile is called only while effective_disable_content is false.
                // effective_disable_content is then set to the disable_content just parsed, so
                // once a profile has disabled content, the fetch stops on later passes.
                if(effective_disable_content==false) {
                    chkServer.get_venue_profile(venueid);
                    effective_disable_content=disable_content;
                }
                // After a cached profile has been applied, the next check waits 40 minutes
                // (1000*60*40 = 2,400,000 ms).
                start_interval=1000*60*40;//每40分钟与信道通信一次
            }
            else
            {
                Log.d(atag, "init: effective_disable_content:"+effective_disable_content);
                if(effective_disable_content==false) {
                    Log.d(atag, "init: get_venue_profile");
                    chkServer.get_venue_profile(venueid);
                }
                effective_disable_content=disable_content;
            }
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

        // Only one queued call is announced per tick, and only when no sound is playing. The
        // sound_playing flag is set before play_sound, so the next tick does not start a second
        // call.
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
                play_sound(call.getArray(0).getString("terminal_label"), call.getArray(0).getString("kaunter_name"), call.getArray(0).getString("queue_num"), call.getArray(0).getString("kaunter_id"), call);
                call_list.remove(0);//删除播放过的
            }
            _mutex.unlock();
        }
        // Resync runs every 30 minutes (60*30*1000 ms) or when resync_event is set. mLastTime is
        // reset even when a download is busy, so a skipped resync waits another full 30 minutes.
        if((System.currentTimeMillis() - mLastTime > (60l*30l*1000l))||resync_event)
        {
            //重新同步
            resync_event=false;
            // A venue profile fetch is never started while a file download, a server request or a
            // queued file is still pending.
            if(!(plugginManager.fileAsync.bloading||chkServer.bloading||(plugginManager.fileAsync.v.size()>0))) {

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

        // elapsed_time is taken once per tick, so all the timeout checks below compare against the
        // same moment.
        long elapsed_time=System.currentTimeMillis() - last_time_invoked;
        // Plugin sync is checked every 15 s, or at once when refresh_pluggin_now is set.
        // syncElapsed is in seconds.
        if((System.currentTimeMillis() - mLastTime2 > (1000*15))||refresh_pluggin_now)//15秒检查一次插件
        {
            //强制同步
            long syncElapsed;
            syncElapsed=(System.currentTimeMillis() - plugginManager.last_sync)/1000;

            // reconnect becomes true after the first successful connection and is never cleared
            // here. Before that, a check_alive timeout falls back to a full Login.
            if((SignageApplication.connected==true)&&(!reconnect))//显示需要重新链接
                reconnect=true;

            // Pending events are flushed with a single sync_server once downloads are idle. Moving
            // mLastTime forward also postpones the 30-minute resync.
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
                    // A single-plugin refresh for refresh_keyid runs only after the previous query
                    // has finished (query_done). Until then refresh_pluggin_now stays true and the
                    // request is retried on the next tick.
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

                    // With content enabled, all plugins are fully resynced every 600 s (10 min).
                    // last_sync is reset even when the query is still running, so the 10-minute
                    // wait starts again.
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
                    // With content disabled the interval is 900 s (15 min) and local_sync_only is
                    // true, so the resync uses local data only.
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
        if(SignageApplication.auto_login&&((SignageApplication.get_enable_local_login())||queue_display_mode))
        {

            //检查是否断线
            if(SignageApplication.connected==false) {
                // Reconnect attempts are at least 15 s apart, measured from last_time_invoked.
                if(elapsed_time>(15*1000))//15秒超时，可以连接远程服务器
                {
                    Log.d(atag, "timer:check_alive: listen socket invoked!:"+(elapsed_time/1000)+"s total_event:"+total_event+" first_connect:"+first_connect+" fileAsync:" + plugginManager.fileAsync.bloading + " chkServer:" + chkServer.bloading + " v.Size:" + plugginManager.fileAsync.v.size() + " connect:" + SignageApplication.connected + " check_alive:" + SignageApplication.check_alive);

                    // The first attempt always does a full Login. Later attempts reuse the
                    // existing ListenThread and only re-register or continue the login.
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
                if(elapsed_time>(15*1000))
                {
                    last_time_invoked = System.currentTimeMillis();
                    SignageApplication.check_alive = false;
                    Login();
                }
            }

            if(SignageApplication.ListenThread!=null) {

                // A keep-alive probe is sent after time_to_check ms of quiet, and only one probe
                // is outstanding at a time.
                if((elapsed_time>time_to_check)&&(SignageApplication.check_alive==false))
                {
                    Log.d(atag, "timer: check_alive: listen socket invoked!:"+(elapsed_time/1000)+"s total_event:"+total_event+" fileAsync:" + plugginManager.fileAsync.bloading + " chkServer:" + chkServer.bloading + " v.Size:" + plugginManager.fileAsync.v.size() + " connect:" + SignageApplication.connected + " check_alive:" + SignageApplication.check_alive+" count:"+SignageApplication.ListenThread.iCount+"/"+SignageApplication.checkAliveInterval);
                    CheckAlive();
                }

                if(SignageApplication.check_alive==true) {//已发出检查，等待回应超时

                    // No reply within time_to_check + wait_check ms counts as a lost link. The
                    // timer restarts before reconnecting, so the next attempt waits again.
                    if (elapsed_time > (time_to_check + wait_check)) {
                        //需要重新连接
                        last_time_invoked=System.currentTimeMillis();
                        SignageApplication.check_alive=false;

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
     * Runs once per install. The doc/reset flag, once set to 1, blocks later runs. The sync date
     * is moved back to 2016-01-01 and the venue's specialists are deleted, so the next sync
     * fetches them all again.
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
}
