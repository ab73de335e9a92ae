/*
 * Shows a detail list whose content is picked by the integer cmd from the launching intent, with
 * the loading and display handed to a MoreDetailProfile built on the root content view. onCreate
 * reads the extras, wires the profile to the inherited update handler and the stored country code,
 * then starts its first load. Location fixes later go to the same profile. For cmd 151 or 71 the
 * options menu adds a create action that opens SpeakerListActivity or VenueDetailActivity.
 */
package com.ixremex.lib;

import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

public class MoreDetailActivity extends baseActivity {
    private MoreDetailProfile myMoreDetailProfile;
	private String userid = "";
	private String nearby_svr = "https://www.appserver.example/";
	/**
	 * Stays 0 when the intent has no cmd extra, so no create action appears in the menu.
	 */
	private int cmd = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.like_activity);

		activate_ads ();

		// Without extras the profile stays null and userid stays empty, so onLocationChanged
		// returns before touching the profile.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			userid = extras.getString("userid");
			cmd  = extras.getInt("cmd", 0);
			actionBar.setSubtitle(extras.getString("desc" ,""));
			myMoreDetailProfile = new MoreDetailProfile (this, findViewById(android.R.id.content), userid, nearby_svr, cmd);
			myMoreDetailProfile.mHandler = mUpdateHandler;
			
			myMoreDetailProfile.profile_id = userid;
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			// Falls back to "MY" when no country code has been stored.
			myMoreDetailProfile.country_code = settings.getString("countrycode", "MY");
			// The handler, profile id and country code are all assigned before firstLoad is
			// called.
			myMoreDetailProfile.firstLoad();
		}
	}

    @Override
    protected void activity_handleMessage(Message msg) {
        try {
            switch (msg.what) {

            }
        } catch (Exception e) {}
    }	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Only the speaker list (151) and venue list (71) offer a create action
		if( (cmd == 151) || (cmd == 71) ) {
			getMenuInflater().inflate(R.menu.find_menu, menu);
		}
        return super.onCreateOptionsMenu(menu);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemId = item.getItemId();

    	// The create action sends id 0 to SpeakerListActivity or an empty venueid to
    	// VenueDetailActivity, along with the user id. Any other item, or any other cmd, only
    	// reaches the superclass.
    	if (itemId == R.id.create_id) {
			if(cmd == 151) {
				Intent intent1 = new Intent(this, SpeakerListActivity.class);
				intent1.putExtra("id", 0);
				intent1.putExtra("userid", userid);
				startActivity(intent1);				
			} else if(cmd == 71) {
				Intent intent1 = new Intent(this, VenueDetailActivity.class);
				intent1.putExtra("venueid", "");
				intent1.putExtra("userid", userid);
				startActivity(intent1);				
			} 

		}
        return super.onOptionsItemSelected(item);
	}

	@Override
	public void onLocationChanged(Location location) {
		mCurrentLocation = location;
	    if(mCurrentLocation != null) {
	    	// A fix that arrives while userid is empty is stored but does not stop updates. The
	    	// first fix that comes with a user id stops updates and goes to the profile.
	    	if(!(userid.length() > 0)) return;
	    	
	    	stopLocationUpdates();

	    	if(myMoreDetailProfile != null)
	    		myMoreDetailProfile.LocationChanged(mCurrentLocation);
	    }
	}	

}
