package com.ixremex.lib;

import android.app.ForegroundServiceStartNotAllowedException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import com.bravivex.lib.BaseService;
import com.bravivex.lib.ChkServer;

import de.ailis.pherialize.MixedArray;
import de.ailis.pherialize.Pherialize;
import org.json.JSONException;
import org.json.JSONObject;

public class OnceServiceCore extends BaseService{
    private String atag;
    private long refresh_hadith_freq;
    static PlugginManager plugginManager;
    private String userid,venueid;
    private boolean resync_event,mute_voice,print_ticket_http,queue_display_mode,disable_content,doctor_listing,printer_display_mode;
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

                if(meta_key==null) {
                    if (json_data.has("meta_key")) meta_key = json_data.optString("meta_key");
                }


                String n_msg="";
                if(json_data.has("message"))n_msg=json_data.optString("message");
                Log.i("vendor",json_data.toString());
                switch (qid){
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
                    case 3086:
                        mOpenHelper.save_meta_data("voice_init", "voice_init",meta_value);

                        Intent i4 = new Intent("SERVICE_UPDATE");
                        i4.putExtra("update_type", qid);
                        i4.putExtra("meta_value", meta_value);
                        sendBroadcast(i4);

                        break;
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
                            case 4000:
                                verifyPhone(json_data.optString("meta_value"),json_data.optString("meta_data"));
                                Log.d(atag,"verifyphone:"+json_data.toString());
                                break;
                            case 4001:
                                verifiedPhone(json_data.optString("meta_value"),json_data.optString("meta_data"),
                                        json_data.optString("meta_msg"),json_data.optString("meta_userid"));
                                Log.d(atag,"verifyphone:"+json_data.toString());
                                break;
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
                                 if((System.currentTimeMillis()-refresh_hadith_freq)>7200000)  {new refreshHadith().execute();}//2hour=7200000
                                break;
                            case 6000:
                                //issue queue ticket
                               String phone=json_data.optString("phone");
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

                                if (Build.VERSION.SDK_INT >= 26) {

                                    if (Build.VERSION.SDK_INT >= 33) {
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

                                    if (Build.VERSION.SDK_INT >= 33) {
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



}
