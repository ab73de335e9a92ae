/*
 * Shows nearby posts for a profile through a NearbyPost built on the root content view, using the
 * fixed server address in nearby_svr. Unlike the detail screens, this one needs no user id before
 * the first location fix stops updates and is forwarded.
 */
package com.ixremex.lib;

import android.location.Location;
import android.os.Bundle;

public class NearbyActivity extends baseActivity {
    
	private String userid, profile_id;
	private NearbyPost nearbypost;
	private String nearby_svr = "https://www.appserver.example/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.like_activity);

		Bundle extras = getIntent().getExtras();
		
		actionBar.setSubtitle("Nearby");
		activate_ads ();

		if (extras != null) {
			userid = extras.getString("userid");
			profile_id = extras.getString("profile_id");
			
			nearbypost = new NearbyPost (this, findViewById(android.R.id.content), profile_id, nearby_svr);
			// userid is set after construction but before firstLoad.
			nearbypost.userid = userid;
			nearbypost.firstLoad();
		}
	}
	
	@Override
	public void onLocationChanged(Location location) {
		mCurrentLocation = location;
	    if(mCurrentLocation != null) {
	    	stopLocationUpdates();

	    	if(nearbypost != null)
	    		nearbypost.LocationChanged(mCurrentLocation);
	    }
	}

}
