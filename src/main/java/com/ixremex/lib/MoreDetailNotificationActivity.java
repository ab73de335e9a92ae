/*
 * Shows the details of one notification, with ads off and a fixed subtitle. onCreate takes the
 * user id, notification id and notification type from the intent and gets the server address from
 * the application helper. It then builds a NotificationProfile on the root view with command 166
 * and sets its handler, site and country code before the first load. Location fixes reach the
 * profile only once a user id is known, and updates are stopped at that point.
 */
package com.ixremex.lib;

import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;

public class MoreDetailNotificationActivity extends baseActivity {

    private NotificationProfile myNotificationProfile;
	private String userid = "";
	/**
	 * When extras are present, onCreate replaces this default with the helper's address.
	 */
	private String nearby_svr = "https://www.appserver.example/";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.like_activity);

		actionBar.setSubtitle("Notification Details");
		
		disable_ads ();

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			userid = extras.getString("userid");
			// Both the notification id and its type default to 0 when they are missing from the
			// intent.
			int id = extras.getInt("id",0);
			int nType = extras.getInt("notify_type",0);

			nearby_svr = com.bravivex.lib.BravivexApplication.getHelper(this).get_nearby_svr();
			// 166: notification profile command
			myNotificationProfile = new NotificationProfile (this, findViewById(android.R.id.content), userid, nearby_svr, 166, id, nType);
			myNotificationProfile.mHandler = mUpdateHandler;
			myNotificationProfile.site = "apps";
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			myNotificationProfile.country_code = settings.getString("countrycode", "MY");
			myNotificationProfile.firstLoad();
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		mCurrentLocation = location;
	    if(mCurrentLocation != null) {
	    	if(!(userid.length() > 0)) return;
	    	
	    	stopLocationUpdates();

	    	if(myNotificationProfile != null)
	    		myNotificationProfile.LocationChanged(mCurrentLocation);
	    }
	}	

}
