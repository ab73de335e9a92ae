/*
 * Shows a notifications screen on top of the shared base activity. When the launch intent has
 * extras, onCreate reads the user and app ids and builds a NotificationProfile over the root
 * content view, wired to the activity's update handler. The profile posts coded messages back, and
 * activity_handleMessage turns them into launches of the ticket-selection, appointment-change or
 * notification-detail screens. When the appointment screen returns OK under request 3000, the
 * profile's viewobj is removed from its layout. Location fixes are passed on to the profile once a
 * user id is known.
 */
package com.ixremex.lib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import de.ailis.pherialize.MixedArray;

import java.security.SecureRandom;
import java.util.Random;

import org.json.JSONObject;

public class NotificationActivity extends baseActivity 
{
	private NotificationProfile myNotificationProfile;
	/**
	 * userid and appid start empty in onCreate and are only overwritten when the launch intent
	 * carries extras.
	 */
	private String userid,appid,tag="notificationActivity";
	private View qrcodeview;
	private final static String ALLOWED_CHARACTERS = "0123456789qwertyuiopasdfghjklzxcvbnm";	
	/**
	 * This default server base is replaced in onCreate by the helper's value when extras exist;
	 * ticket links append "iq/ticket" straight onto it, so it has to end with a slash.
	 */
	private String nearby_svr="https://www.service.example/";
	private AlertDialog.Builder builder=null;
	private Dialog dialog=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
    	userid="";
    	appid="";
    	setContentView(R.layout.like_activity);
		
        // Hides the system bars so the screen fills the whole display.
        final Window window = getWindow();
        final WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(window, window.getDecorView());
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());
		
		
		actionBar.setSubtitle("Notification");
		activate_ads();
		Bundle extras = getIntent().getExtras();
        // Without extras no profile is built and myNotificationProfile stays null, which
        // onLocationChanged checks for.
        if (extras != null) 
        {
        	userid = extras.getString("userid");
        	// appid falls back to empty text, while userid is read without a default and can be
        	// null.
        	appid = extras.getString("appid","");
			nearby_svr = com.bravivex.lib.BravivexApplication.getHelper(this).get_nearby_svr();
			myNotificationProfile = new NotificationProfile(this,findViewById(android.R.id.content),userid,nearby_svr,38,0,0);
			// The profile posts its events through this handler, and they arrive in
			// activity_handleMessage.
			myNotificationProfile.mHandler = mUpdateHandler;	
			myNotificationProfile.site="apps";
			myNotificationProfile.appid=appid;
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			// The country code falls back to "MY" when the preference was never stored.
			myNotificationProfile.country_code=preferences.getString("countrycode","MY");
			// firstLoad runs last, so the first load already sees the handler, site, appid and
			// country code set above.
			myNotificationProfile.firstLoad();    	
        }
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request 3000 is the appointment-change screen started from activity_handleMessage; on OK
		// the profile's viewobj is taken out of rl and cleared, so it cannot be removed twice.
		if(requestCode==3000)
		{
			if(resultCode==RESULT_OK)
			{
				if(myNotificationProfile.viewobj!=null)
				{
					myNotificationProfile.rl.removeView(myNotificationProfile.viewobj);
					myNotificationProfile.viewobj=null;
				}
			}
		}
		
	}
	/**
	 * Draws each character uniformly from the 36 allowed characters using SecureRandom, so 24
	 * yields a 24-character string and 0 yields an empty one.
	 */
	private static String getRandomString(int sizeOfRandomString)
    {
        Random random = new SecureRandom();
        StringBuilder sb = new StringBuilder(sizeOfRandomString);
        for (int i=0; i<sizeOfRandomString; ++i)
            sb.append(ALLOWED_CHARACTERS.charAt(random.nextInt(ALLOWED_CHARACTERS.length()))); 
        return sb.toString();
    }
	@Override
    protected void activity_handleMessage(Message msg) 
    {
    	try
    	{
    		Log.d(tag,"activity_handleMessage:"+msg.what);
    		// Code 200 carries a JSON object, and the ticket page opens only when it holds a
    		// sessionid.
    		if(msg.what==200)
    		{
    			JSONObject jso=(JSONObject) msg.obj;
    			Log.d(tag,"activity_handleMessage:"+jso.toString());
    			if(jso.has("sessionid"))
    			{
    				String sessionid=jso.optString("sessionid");
    				Log.d(tag,"activity_handleMessage:"+sessionid);        			
    				String link=nearby_svr+"iq/ticket?sessionid="+sessionid+"&user_id="+userid+"&mode=app";;
    				Log.d(tag,"activity_handleMessage: link:"+link);
    				Intent intent = new Intent(NotificationActivity.this,IQTicketSelect.class);
    				intent.putExtra("url",link);
    				ticketSelectActivityResultLauncher.launch(intent);
    			}
    		}else if(msg.what==201)
    		{
    			// Code 201 carries venueid and syncid but no session, so a fresh random
    			// 24-character session id is made for the link.
    			MixedArray cmd0 = (MixedArray) msg.obj;
    			String sessionid=getRandomString(24);
    			String link=nearby_svr+"iq/ticket?sessionid="+sessionid+"&user_id="+userid+"&mode=app&id="+cmd0.getString("venueid")+"&syncid="+cmd0.getString("syncid");
    			Log.d(tag,"activity_handleMessage: link:"+link);
    			Intent intent = new Intent(NotificationActivity.this,IQTicketSelect.class);
				intent.putExtra("url",link);
				ticketSelectActivityResultLauncher.launch(intent);
    		}else if(msg.what==3000)
    		{
				Intent intent = new Intent(NotificationActivity.this,MakeAppointmentActivity.class);
    			intent.putExtra("userid", ((JSONObject)msg.obj).optString("request_id"));
    			intent.putExtra("jso", ((JSONObject)msg.obj).toString());
    			intent.putExtra("notify_id", ((JSONObject)msg.obj).optInt("notify_id"));
    			intent.putExtra("change", true);
    			intent.putExtra("venueid", ((JSONObject)msg.obj).optString("venueid"));
    			
    			startActivityForResult(intent, 3000);
    		}else if(msg.what==4000)
    		{
    			// Code 4000 opens the detail screen from the JSON's idd and notify_type;
    			// onActivityResult only reacts to request 3000.
    			JSONObject jso=((JSONObject)msg.obj);
    			Intent intent = new Intent(NotificationActivity.this,MoreDetailNotificationActivity.class);
    			intent.putExtra("userid", userid);
    			intent.putExtra("id", jso.optInt("idd"));
    			intent.putExtra("notify_type", jso.optInt("notify_type"));
    			startActivityForResult(intent, 4000);
    			
    		}
    	}catch(Exception e)
    	{
    	}        	
    }
    /**
     * Registered as a field initializer so the launcher exists before the activity is started, as
     * the result API requires.
     */
    ActivityResultLauncher<Intent> ticketSelectActivityResultLauncher = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),
			new ActivityResultCallback<ActivityResult>() {
				@Override
				public void onActivityResult(ActivityResult result) {
					result.getResultCode();
				}
			}
	);
	@Override
	public void onLocationChanged(Location location) 
	{
		// The fix is always stored, but updates stop and the profile is told only when the user id
		// is non-null and non-empty.
		mCurrentLocation = location;
		if(userid!=null && mCurrentLocation!=null)
			if(userid.length()>0)
			{
				stopLocationUpdates();
				if(myNotificationProfile!=null)
					myNotificationProfile.LocationChanged(mCurrentLocation);
			}
	}
}
