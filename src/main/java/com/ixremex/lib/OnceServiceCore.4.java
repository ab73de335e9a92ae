package com.ixremex.lib;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import com.bravivex.lib.BaseService;
import com.bravivex.lib.Chattext;
import com.bravivex.lib.UserStatus;

import de.ailis.pherialize.Mixed;
import de.ailis.pherialize.MixedArray;
import de.ailis.pherialize.Pherialize;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.concurrent.locks.Lock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnceServiceCore extends BaseService {

    private String Department;
    private boolean refresh_pluggin_now;
    private String refresh_keyid;

    public final Lock _mutex;
    public ArrayList<MixedArray> call_list;

	static PlugginManager plugginManager;
    private String venueid;
    private String atag;

    private double prevtime;
    private long last_time_invoked;
    private boolean reconnect;
    private boolean queue_display_mode;
    private boolean printer_display_mode;

    void get_solat_file(JSONObject solat_data,String key1,String venueid) {

        String key = venueid + "_" + key1;
        if (venueid.isEmpty()) {
            key = key1;
        }

        String key2 = key + "_" + "params";
        if (solat_data.has(key2)) {
            String cheque_items = solat_data.optString(key2);
            Log.d(atag, "backgnd_params:" + key2 + ":" + cheque_items);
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
            mOpenHelper.save_meta_data("solat_params", key2, cheque_items);
        } else {
            mOpenHelper.save_meta_data("solat_params", key2, "");
        }
        String solat_file = solat_data.optString(key + "_" + "fileloc");
        mOpenHelper.save_meta_data("solat_file",key,solat_file);
        Log.d(atag, "init: solat_file key:" + key + " file:" + solat_file);
        String key4 = "right_mode_" + key;
        if (solat_data.has(key4)) {
            Log.d(atag, "rmode: save:right_mode:" + key + ":" + solat_data.optString(key4));
            mOpenHelper.save_meta_data("right_mode", key, solat_data.optString(key4));
        } else {
            mOpenHelper.save_meta_data("right_mode", key, "0");
        }
        plugginManager.fileAsync.do_svr_action("solat_param",key,solat_data.optString(key),solat_file,this.venueid+"_"+"solat","2017-01-01",false);


    }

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


	@Override
    public boolean sendAMessage(Chattext cht, int what) {
        setCounter(0);

        if (cht.Text.length() >= 12 && (queue_display_mode || SignageApplication.get_enable_local_login())) {
            if (cht.Text.substring(0, 10).equals("/extrainfo")) {
                if (cht.Room.equals("refresh_pluggin_now")) {
                    refresh_pluggin_now = true;
                    refresh_keyid = cht.Text.substring(11);
                    Log.d(atag, "timer: refresh: refresh_pluggin_now:" + refresh_pluggin_now);
                }
                if (cht.Room.equals("memo")) {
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

        if (cht.Text.length() >= 10 && cht.Text.substring(0,10).equals("/ward_info"))
        {
            if (plugginManager.qos_mode && plugginManager.ward_info)
            {
                refreshQOS r = new refreshQOS();
                r.execute();
            }
        }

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

        if (cht.Text.length() >= 14  && cht.Text.substring(0,14).equals("/display_group") && plugginManager.DisplayGroup.equals(cht.Room))
        {
            plugginManager.qosid = cht.Fromid;
            if (plugginManager.qos_mode)
            {
                refreshQOS r = new refreshQOS();
                r.execute();
            }
        }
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
                    return true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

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
        lct.init = true;

        Thread myThread = new Thread(lct);
        lct.ThreadID = myThread.getId();
        myThread.start();
    }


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
        startThread(SignageApplication.ListenThread);

    }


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

    public synchronized void startThread(ListenClientThread lct) {

        if (lct.cThread == null) {
            lct.cThread = new Thread(lct);
            lct.ThreadID = lct.cThread.getId();
            lct.cThread.start();
        }
    }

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

        SignageApplication.ListenThread.listen_block = false;
        SignageApplication.ListenThread.IPAddress = SignageApplication.serverIpAddress;

        startThread(SignageApplication.ListenThread);
    }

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

    private String getDoubleAsHexString(double d) {
        final long longBits = Double.doubleToRawLongBits(d);
        return Long.toHexString(longBits);
    }

    // Check if the connection between client and server is still alive
    private void CheckAlive() {
        if (SignageApplication.ListenThread != null) {
            Calendar c1 = Calendar.getInstance(); // today
            int yearNow = c1.get(Calendar.YEAR);
            int monthNow = c1.get(Calendar.MONTH);
            int getCurrentDay = c1.get(Calendar.DAY_OF_MONTH);

            double val = prevtime;
            long s = (long)val;
            double val2 = (val - ((double) s)) * 1000000000000.0d;
            long l = (long) val2;

            String s2 = getDoubleAsHexString(prevtime);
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

            SignageApplication.check_alive = true;
            SignageApplication.ListenThread.iAlive = 0;

            lct.IPAddress = SignageApplication.serverIpAddress;
            lct.process_id = 134;
            Thread myThread = new Thread(lct);
            lct.ThreadID = myThread.getId();
            myThread.start();
        }
    }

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
        last_time_invoked = System.currentTimeMillis();
        ListenClientThread lct = new ListenClientThread();
        lct.LocalCht.command_id = 5;

        {
            lct.LocalCht.Text = getMd5Hash(SignageApplication.Password);
        }

        lct.LocalCht.Fromid = SignageApplication.UserID;
        lct.bcommand = true;
        lct.IPAddress = SignageApplication.serverIpAddress;
        lct.process_id = 124;
        Thread myThread = new Thread(lct);
        lct.ThreadID = myThread.getId();
        myThread.start();
    }
}
