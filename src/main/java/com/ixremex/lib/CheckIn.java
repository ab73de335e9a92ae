/*
 * Sends check-in and reward requests to the server and handles their replies, as a subclass of
 * coreAsync. add_reward fills querystr with the user, position, device and reward fields and
 * starts action 149. getUrl maps an action id to an endpoint and, for some ids, builds querystr
 * itself. onPreAction keeps the returned JSON and, for 149, adds the returned reward balance to
 * the points stored in preferences. onPostAction forwards actions 62, 55 and 5 only when JSON was
 * received. Callers set mCurrentLocation, searchtxt, country_code and site before starting an
 * action, because the query is built from them.
 */
package com.ixremex.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.coreAsync;

import org.json.JSONArray;
import org.json.JSONException;

public class CheckIn extends coreAsync {
    /**
     * Base URL; each endpoint appends either site or the fixed "apps" segment plus
     * "/sc_functions.php".
     */
    private String nearby_svr="https://www.server.example/";
    public JSONArray json=null;
    /**
     * Path segment used only by actions 62–65 and 149; actions 5 and 55 always use "apps".
     */
    public String site = "apps";
    public String searchtxt = "";
    /**
     * When null, add_reward sends coordinates 0.0 and getUrl returns null for actions 62–65.
     */
    public Location mCurrentLocation = null;
    public String country_code = "";
    public boolean login_ok = false;
    private DatabaseHandler mOpenHelper;
    String deviceid = "";

    /**
     * Reads the device id from the database meta data and the LOGIN_OK flag from default
     * preferences, once, at construction.
     */
    public CheckIn(Context context, boolean bSameActivity, String userid) {
        super(context, bSameActivity);

        this.userid = userid;
        mOpenHelper = BravivexApplication.getHelper(context);
        this.deviceid = mOpenHelper.get_meta_data("device", "id");

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        this.login_ok = settings.getBoolean("LOGIN_OK", false);
    }

    public void add_reward(
            String reward_code,
            float reward,
            String reward_desc
    ) {

        // Both branches build the same fields, so a missing location still sends a request, with
        // lat and lng both "0.0".
        if ( mCurrentLocation != null ) {
            this.querystr = "function_id=" + String.valueOf(149) +
                    "&userid=" + this.userid +
                    "&lat=" + String.valueOf(mCurrentLocation.getLatitude()) +
                    "&lng=" + String.valueOf(mCurrentLocation.getLongitude()) +
                    "&deviceid=" + this.deviceid;
        } else {
            this.querystr = "function_id=" + String.valueOf(149) +
                    "&userid=" + this.userid +
                    "&lat=" + String.valueOf(0.0) +
                    "&lng=" + String.valueOf(0.0)+
                    "&deviceid=" + this.deviceid;
        }

        // The float is formatted by String.valueOf, so a reward of 5 is sent as "&reward=5.0".
        this.querystr += "&reward_code=" + reward_code +
                "&reward=" + String.valueOf(reward) +
                "&reward_desc=" + reward_desc;


        // A false return from do_server_action is reported to the user as busy; no retry is made.
        if (!do_server_action(149, null, null))
            showMsg("process busy!");
        else {
            showMsg("Wait...");
        }

    }


    @Override
    protected String getUrl(int action_id, View v)
    {
        switch(action_id) {
            case 62:
            case 63:
            case 64:
            case 65:

                // Without a location the switch breaks and the method returns null, and querystr
                // keeps its previous value.
                if( mCurrentLocation != null) {
                    String geocode_url = this.nearby_svr + site + "/sc_functions.php";
                    this.querystr = "function_id=" + String.valueOf(action_id) +
                            "&userid=" + this.userid +
                            "&txt=" + Uri.encode(this.searchtxt) +
                            "&mode=" + String.valueOf(0) +
                            "&id=" + String.valueOf(0) +
                            "&lat=" + String.valueOf(mCurrentLocation.getLatitude()) +
                            "&lng=" + String.valueOf(mCurrentLocation.getLongitude());

                    this.querystr += "&country_code=" + this.country_code;

                    return geocode_url;
                }
                break;
            // Returns only the URL, so action 55 sends whatever querystr already holds.
            case 55:
                return this.nearby_svr + "apps/sc_functions.php";
            case 5:
                String profile_url = this.nearby_svr + "apps/sc_functions.php";
                // Uses the user's own id as profile_id, so this requests the current user's
                // profile with all=1.
                this.querystr = "function_id=" + String.valueOf(action_id) + "&userid=" + this.userid +
                "&profile_id=" + this.userid + "&mode=" + String.valueOf(0) + "&id=" + String.valueOf(0) + "&all=1";
                return profile_url;

            // querystr is not rebuilt here; it is the one add_reward prepared.
            case 149:
                return this.nearby_svr + site + "/sc_functions.php";


            default:
                return null;
        }

        return null;
    }

    @Override
    protected void   onPreAction(int action_id, View v, JSONArray json)
    {
        // Stored even when it is null, because onPostAction checks this field to decide whether to
        // forward a message.
        this.json = json;

        switch(action_id) {
            case 149:
                // Only the first object of the reply is used, both to forward and to read
                // reward_balance.
                if ( json.length() > 0 ) {
                    try {

                        Log.d("add_reward", "send_message");
                        send_message(149, null, json.getJSONObject(0));

                        SharedPreferences settings = PreferenceManager
                                .getDefaultSharedPreferences(this.context);
                        // The preference key for points is itself read from preferences and
                        // defaults to "point_val", so this stays in step with activate_ads in
                        // ClockThemeActivity.
                        String point_key = settings.getString("point_value_section", "point_val");
                        float old_point = settings.getFloat(point_key, 0);

                        // Example: stored 120.0 and a reward_balance of 5 give 125.0, which
                        // commit() writes synchronously.
                        old_point += (float) json.getJSONObject(0).getDouble("reward_balance");
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putFloat(point_key, old_point);
                        editor.commit();


                    } catch (JSONException ex) {

                    }
                }

                break;
            default:
                break;
        }

    }

    @Override
    protected void 	onPostAction(int action_id, View v, boolean bresult) {

        // Only 62, 55 and 5 are forwarded, and only when a JSON reply was stored; 62 and 5 pass
        // the view, 55 passes null.
        switch(action_id) {
            case 62:
                if ( this.json != null ) {
                    send_message(62, v, null);
                }
                break;
            case 55:
                if ( this.json != null ) {
                    send_message(55, null, null);
                }
                break;
            case 5:
                if ( this.json != null ) {
                    send_message(5, v, null);
                }
                break;
        }

    }
}
