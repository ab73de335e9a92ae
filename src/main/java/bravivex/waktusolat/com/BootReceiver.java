/*
 * On any broadcast it receives, it starts the notification and location helpers according to OS
 * version and permission, broadcasts "WAKTUSOLAT", then opens MainActivity only when the app is
 * activated and auto-boot is enabled.
 */
package bravivex.waktusolat.com;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

public class BootReceiver extends BroadcastReceiver
{
    private static int ALARM_RECEIVER_ID = 2000;
    private static int LOCATION_RECEIVER_ID = 2001;
    
    @Override
    public void onReceive(Context mContext, android.content.Intent intent)
    {
    	SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
    	
    	// The custom action and the boot-receiver extra are handed to the notification helper
    	// below.
    	Intent start = new Intent("bravivex.waktusolat.com.ACTION_ONE");
    	start.putExtra("boot-receiver", true);
    	// API 26 up to below 35 uses ActifNotification, below 26 uses ActifNotificationLollipop,
    	// and API 35 (VANILLA_ICE_CREAM) and above starts neither.
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                new ActifNotification(mContext, start, false, false, "bootReceiver");
            }
        }else{
            new ActifNotificationLollipop(mContext, start, false, false, "bootReceive");
        }
    	
    	Intent intentAlarm = new Intent(mContext, LocationReceiver.class);
		intentAlarm.putExtra("force_update", true);
		
		// The location helper is created only with fine location granted and below API 35; an
		// IllegalStateException from it is swallowed so the broadcast and auto-start below still
		// run.
		if(mContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
			try{
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    new ActifLocation(mContext, intentAlarm, false, "bootReceiver");
                }
			}catch(IllegalStateException er){
			}
		}
		
		mContext.sendBroadcast(new Intent("WAKTUSOLAT"));
		
		// NOTACTIVATE defaults to true and prefAutoBoot to false, so with nothing stored
		// MainActivity is never launched.
		if(myPrefs.getBoolean("NOTACTIVATE", true) == true){
			//not activate
		}else{
			//autoboot check
			if(myPrefs.getBoolean("prefAutoBoot", false) == true){
				Intent mainActivity = new Intent(mContext, MainActivity.class);
				// A receiver has no activity task, so starting an activity from its context
				// requires FLAG_ACTIVITY_NEW_TASK.
				mainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(mainActivity);
			}
		}
    }
}
