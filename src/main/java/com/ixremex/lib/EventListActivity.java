package com.ixremex.lib;

import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.bravivex.lib.BravivexApplication;

/**
 * Event list of one venue (EventList). The venue and the position it was opened from come in the
 * extras, so the list loads at once; "readonly" is passed on to the list.
 */
public class EventListActivity extends baseActivity {

	private EventList eventList;
	private String nearby_svr = "";
	private String userid = "";
	private String venueid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.like_activity);
		activate_ads();

		nearby_svr = BravivexApplication.getHelper(this).get_nearby_svr();

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			userid = extras.getString("userid", "");
			venueid = extras.getString("venueid", "");
			actionBar.setSubtitle(extras.getString("venue_name", "Events"));

			// Without extras no list is built; eventList then stays null and onLocationChanged
			// skips it.
			eventList = new EventList(this, findViewById(android.R.id.content), userid, nearby_svr);
			eventList.site = "apps";
			eventList.venueid = venueid;
			eventList.readony = extras.getBoolean("readonly", true);
			eventList.mHandler = mUpdateHandler;
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			eventList.country_code = preferences.getString("countrycode", "MY");

			// The list requests send lat/lng; the caller's position is used until a fix comes.
			Location loc = new Location("A");
			// A missing lat or lng is sent as 0.0; the list is not held back for it.
			loc.setLatitude(extras.getDouble("lat", 0.0));
			loc.setLongitude(extras.getDouble("lng", 0.0));
			eventList.LocationChanged(loc);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		mCurrentLocation = location;
		if (mCurrentLocation != null) {
			// Updates stop after the first non-null fix, which then replaces the caller's position
			// in the list.
			stopLocationUpdates();
			if (eventList != null)
				eventList.LocationChanged(mCurrentLocation);
		}
	}
}
