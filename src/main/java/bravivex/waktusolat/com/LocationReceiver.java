/*
 * Handles a broadcast by logging its action with the "subtag" extra, then passes the context,
 * intent and subtag to a new ActifLocation without keeping the instance.
 */
package bravivex.waktusolat.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class LocationReceiver extends BroadcastReceiver
{
    private String tag="locationReceiver";
    private String subtag="";
    @Override
    public void onReceive(Context context, Intent intent)
    {
        subtag=intent.getStringExtra("subtag");
        String action=intent.getAction();
        Log.d(tag, subtag+": Action:"+action+": LocationReceiver on Receive");
        ActifLocation LM=new ActifLocation(context,intent,false,subtag);
    }
}
