/*
 * Fragment that inflates the visit grid and builds a DailyProfile over it from the userid
 * argument, the helper's server address and the handler held in mHandler. The profile loads at
 * once with server action 81 only when the "month" argument is true; otherwise nothing is fetched
 * here. Message 100 on the inner handler clears the profile and runs action 81 again.
 */
package com.ixremex.lib;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bravivex.lib.BravivexApplication;

public class DailyReport extends Fragment {
    public View rootView;
    public DailyProfile dailyprofile;
    public String userid = "";
    static SharedPreferences settings;
    public MenuItemFragment df = null;
    private String nearby_svr = "https://www.nearby-server.example/";
    private UpdateHandler mUpdateHandler = new UpdateHandler();
    public Handler mHandler = null;

    class UpdateHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 100:
                        // Reload the report from the server
                        dailyprofile.Clear();
                        dailyprofile.do_server_action(81,null,null);
                    break;
                }
            } catch (Exception e) {
                // Errors are logged with the message code instead of being thrown, so a failed
                // reload does not escape handleMessage.
                Log.e("CBACT","Message Handler="+msg.what+" err="+e.getMessage());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.visit_grid, container, false);
        userid = getArguments().getString("userid");
        // getString returns null when the key is absent, so userid falls back to an empty string.
        if (userid == null) userid="";
        nearby_svr = BravivexApplication.getHelper(getActivity().getApplicationContext()).get_nearby_svr();
        dailyprofile = new DailyProfile(this.getActivity(),this.rootView,userid,nearby_svr);
        // mHandler is copied as a reference here, so a host must set it before onCreateView runs;
        // assigning it afterwards does not reach the profile.
        dailyprofile.mHandler = mHandler;
        dailyprofile.bmonth = getArguments().getBoolean("month",false);
        if (dailyprofile.bmonth) {
            dailyprofile.do_server_action(81,null,null);
        }
        return rootView;
    }

}
