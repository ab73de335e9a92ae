/*
 * Lets the user pick a venue for a new event and returns it to the calling activity. onCreate
 * builds a ChooseVenue finder on the content view with list type 63 and wires up the search
 * button. The first non-null location stops location updates and runs one automatic search with
 * empty text. When message 100 arrives through the finder's handler, the venue JSON is returned as
 * the "obj" extra with RESULT_OK and the activity finishes.
 */
package com.ixremex.lib;

import com.bravivex.lib.BravivexApplication;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class NewEventActivity extends baseActivity {
	private ChooseVenue myFinderProfile ;
	/**
	 * Replaced in onCreate by the address from the database helper.
	 */
	private String nearby_svr = "https://www.venue-app.example/";
	private String userid="";
	/**
	 * Makes the location-triggered search run only once.
	 */
	private boolean auto_search = false;
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.new_event_activity);
	nearby_svr = BravivexApplication.getHelper(this).get_nearby_svr();
	actionBar.setSubtitle("Venue Event");
	activate_ads();
	Bundle extras = getIntent().getExtras();
	// Without extras no finder or search button is set up, so a location update skips the
	// automatic search.
	if (extras != null) {
		userid = extras.getString("userid", "");
		myFinderProfile = new ChooseVenue(this,findViewById(android.R.id.content),userid,nearby_svr);
		myFinderProfile.site = "apps";
		ChooseVenue.APP_ID = extras.getString("APP_ID", "mymasjid");
		myFinderProfile.mHandler = mUpdateHandler;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		myFinderProfile.country_code = (preferences.getString("countrycode", "MY"));
		myFinderProfile.search_venue = true;
		myFinderProfile.list_type = 63;
		myFinderProfile.firstLoad();

		((EditText)findViewById(R.id.edit_search)).setHint("Select Venue");
			final ImageButton myImageButton = (ImageButton) findViewById(R.id.id_search);
			myImageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps are ignored while the finder is loading.
					if(myFinderProfile.bloading)
						return;
					EditText ed_mob = (EditText) findViewById(R.id.edit_search);
					// Empty text is accepted while the list type is 63, which onCreate sets, so an
					// empty search still runs in that mode.
					if(ed_mob.getText().toString().length() == 0 && myFinderProfile.list_type != 63)
					{
						myFinderProfile.showMsg("Please enter text!");
						return;
					}
					try {
						// The text is stored URL-encoded as UTF-8; if encoding fails, no search is
						// run.
						String txt = URLEncoder.encode(ed_mob.getText().toString(), "UTF-8");
						myFinderProfile.searchtxt = txt;
				    myFinderProfile.do_search();
					}
					catch(UnsupportedEncodingException ue)
					{
						
					}
				     } 
				});    
		
		
		
	}
}

@Override
protected void activity_handleMessage(Message msg) 
{
	try {
	// Message 100 carries the chosen venue; other messages are ignored, and any exception, such as
	// obj not being a JSONObject, is swallowed without finishing.
	if(msg.what==100)
	{
		JSONObject new_venue;
		new_venue = (JSONObject) msg.obj;
		Intent in = new Intent();
		in.putExtra("obj", new_venue.toString());
		setResult(RESULT_OK, in);
    	finish();
	}
	}
	catch(Exception pe)
	{
		
	}
}
@Override
public void onLocationChanged(
		Location paramLocation) {
	mCurrentLocation = paramLocation;
	// A null location is ignored, and location updates keep running.
	if(mCurrentLocation != null)
	{
		stopLocationUpdates();
		// Without extras myFinderProfile is null, so no automatic search runs.
		if(!auto_search && myFinderProfile != null)
		{
			auto_search = true;
		myFinderProfile.LocationChanged(mCurrentLocation);
		myFinderProfile.searchtxt = "";
	    myFinderProfile.do_search();
		}
	}
	
}
}
