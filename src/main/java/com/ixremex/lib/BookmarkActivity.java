/*
 * Shows the user's bookmarks in a BookmarkProfile list, with ads on. onCreate needs extras for
 * userid and the "mode" style. It reads the country code from default preferences, using "MY" when
 * none is stored. The first non-null location, once userid is set, stops location updates and is
 * passed to the list.
 */
package com.ixremex.lib;

import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.bravivex.lib.BravivexApplication;

public class BookmarkActivity extends baseActivity {
	
	private BookmarkProfile myBookmarkProfile;
	private String userid = "";
	private String nearby_svr="https://www.service-host.example/";
	
	@Override  
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.like_activity);
		
		actionBar.setSubtitle("Bookmarks");
		activate_ads();
		Bundle extras = getIntent().getExtras();
		if(extras!=null){
			// userid is set only from extras; without them it stays "", and onLocationChanged
			// ignores every fix.
			userid = extras.getString("userid");
			nearby_svr = BravivexApplication.getHelper(this).get_nearby_svr();
			myBookmarkProfile = new BookmarkProfile(this,findViewById(android.R.id.content),userid,nearby_svr);
			myBookmarkProfile.mode_style = extras.getInt("mode",0);
			myBookmarkProfile.mHandler = mUpdateHandler;
			myBookmarkProfile.site = "apps"; 
			SharedPreferences updateprefs=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			myBookmarkProfile.country_code = updateprefs.getString("countrycode","MY");  
			myBookmarkProfile.firstLoad();	
		}
	}
	
	@Override
	public void onLocationChanged(Location location) {
		// New location has now been determined
		mCurrentLocation = location;
		if(mCurrentLocation != null && userid.length()>0)
		{
			// Updates stop at the first usable fix, so the list gets only that one location.
			stopLocationUpdates();
			if(myBookmarkProfile!=null) myBookmarkProfile.LocationChanged(mCurrentLocation);
		}
	}
}
