/*
 * Holds process-wide static state for the app as an Application subclass. onCreate stores the
 * application context and this package's info, then loads the client identifiers from database
 * metadata. Other code reads them through static fields and accessors, so getContext returns null
 * until onCreate has run. Per-user presence lives in a shared map that set_user_status merges into
 * in place.
 */
package com.ixremex.lib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.widget.Toast;

import com.bravivex.lib.Chattext;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.UserStatus;

import java.nio.channels.SocketChannel;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SignageApplication extends BravivexApplication {

    public static boolean app_timer_on = true;
    public static SocketChannel listenSocket;
    public static boolean listen_block = false;
    public static boolean on_receiving_data = false;

    public static Chattext SharedChattext = new Chattext("");
    private static Context mContext;
    private static PackageInfo pInfo;
    public static String QOSUserID = "";
    public static String TerminalID = "";
    public static String DisplayID = "";
    private static String profile_id = "";
    private static DatabaseHandler instance;
    private static boolean enable_local_login = false;
    public static int total_event = 0;
    public static boolean network_connected = false;
    /**
     * Maps a user id string to its UserStatus; the map is synchronized and its accessors also lock
     * on the class.
     */
    static private Map user_status = Collections.synchronizedMap(new HashMap());
    public static int checkAliveInterval = 300;
    public static OnceServiceCore.ListenClientThread ListenThread = null;

    public static synchronized boolean get_network_connection(){
        return network_connected;
    }

    public static synchronized boolean get_enable_local_login(){
        return enable_local_login;
    }

    public static synchronized void set_enable_local_login(boolean bEnable){
        enable_local_login = bEnable;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            // Must be assigned before the next line, which reads it back through getContext();
            // reversing the two would dereference null.
            mContext = this;
            // If the lookup throws, the exception is swallowed and pInfo keeps its earlier value,
            // which is null on first start.
            pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);

        } catch (PackageManager.NameNotFoundException e) {
        }

        DatabaseHandler helper = getHelper(this);
        QOSUserID = helper.get_meta_data("client", "qos_userid");
        TerminalID = helper.get_meta_data("client", "terminalid", "display");
        UserID = helper.get_meta_data("client", "userid", "display");
        // DisplayID takes the same value as the UserID just loaded.
        DisplayID = UserID;
   }

    public static Context getContext() {
        return mContext;
    }

    public static boolean getConnectionStatus(){
        return connected;
    }

    public static void setDisconnection(){
        connected = false;
    }

    /**
     * The parameter shadows the inherited connected flag, so only network_connected changes here,
     * not the value getConnectionStatus reports.
     */
    public static synchronized void setNetworkConnection(boolean connected){
        network_connected = connected;
    }

    public static synchronized UserStatus get_user_status(String buddy_id){
        return (UserStatus) user_status.get(buddy_id);
    }

    /**
     * A new user id stores the given object itself; an existing entry is updated in place, so
     * references returned earlier by get_user_status see the change. Other fields of status are
     * dropped in that case.
     */
    public static synchronized void set_user_status(UserStatus status){
        // set/update user status
        UserStatus us = (UserStatus) user_status.get(status.user_id);
        if (us == null) user_status.put(status.user_id, status);
        else {
            us.availability = status.availability;
            us.terminal_label = status.terminal_label;
            us.last_time_changed = status.last_time_changed;
        }
    }

    public static synchronized void set_userid(String userid){
        profile_id = userid;
    }

    public static synchronized String get_userid(){
        return profile_id;
    }

    public void showMsg(String msg){

        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);

        // Halves the toast's default offsets so it sits near the screen centre.
        toast.setGravity(Gravity.CENTER,
                toast.getXOffset() / 2, toast.getYOffset() / 2);
        toast.show();

    }

}
