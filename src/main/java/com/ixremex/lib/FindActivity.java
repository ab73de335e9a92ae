package com.ixremex.lib;

import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.bravivex.lib.BravivexApplication;

import org.json.JSONObject;

/**
 * Search screen for venues (and, through the tabs, people, speakers, events and doctors) hosting
 * FinderProfile. A chosen venue opens its CafeActivity; a doctor's appointment button opens
 * MakeAppointmentActivity.
 */
public class FindActivity extends baseActivity {

	private FinderProfile myFinderProfile;
	private String nearby_svr = "";
	private String userid = "";
	private boolean search_venue = false;
	private boolean auto_search = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_activity);
		actionBar.setSubtitle("Find");
		activate_ads();

		nearby_svr = BravivexApplication.getHelper(this).get_nearby_svr();

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			userid = extras.getString("userid", "");
			search_venue = extras.getBoolean("search_venue", false);
		}
		if (userid == null) userid = "";

		myFinderProfile = new FinderProfile(this, findViewById(android.R.id.content), userid, nearby_svr);
		myFinderProfile.site = "apps";
		myFinderProfile.mHandler = mUpdateHandler;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		myFinderProfile.country_code = preferences.getString("countrycode", "MY");
		// A venue row is clickable only in search_venue mode; the click comes back as message 100.
		myFinderProfile.search_venue = search_venue;
		// 63 is the venue list, the same code the title tabs report as message 63.
		myFinderProfile.list_type = 63;
		myFinderProfile.firstLoad();
		// FinderProfile never passes firstload_cond, so its tab bar is put on top here; do_search
		// shows the progress bar of that title.
		if (myFinderProfile.TitleView == null) {
			myFinderProfile.TitleView = myFinderProfile.InsertTitle();
			myFinderProfile.rl.addView(myFinderProfile.TitleView, 0);
		}

		((EditText) findViewById(R.id.edit_search)).setHint("Search Venue");

		ImageButton imageButton = (ImageButton) findViewById(R.id.id_search);
		imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		// baseActivity may have delivered a stored location before the profile existed.
		if (mCurrentLocation != null)
			onLocationChanged(mCurrentLocation);
	}

	/**
	 * Runs the search for the current tab. Only the venue list (63) accepts an empty text.
	 */
	private void search() {
		// While a request is in flight a second search is ignored, not queued.
		if (myFinderProfile.bloading)
			return;
		EditText editText = (EditText) findViewById(R.id.edit_search);
		// Only the venue list may search with an empty text; for it that lists the nearby venues.
		if (editText.getText().toString().length() == 0 && myFinderProfile.list_type != 63) {
			myFinderProfile.showMsg("Please enter text!");
			return;
		}
		// The list requests send lat/lng, so nothing is asked before a location is known.
		if (myFinderProfile.mCurrentLocation == null) {
			myFinderProfile.showMsg("Waiting for location...");
			return;
		}
		myFinderProfile.searchtxt = editText.getText().toString();
		// Doctors (148) go through do_svr_action after Clear(), so the old rows are dropped first;
		// the other lists use do_search.
		if (myFinderProfile.list_type == 148) {
			// The doctor search reads searchtxt (encoded in getUrl) through command 148.
			myFinderProfile.Clear();
			myFinderProfile.do_svr_action(148, null, null, true);
		} else {
			myFinderProfile.do_search();
		}
	}

	@Override
	protected void activity_handleMessage(Message msg) {
		// An exception in any case, such as a null or wrong msg.obj, ends only that message;
		// nothing is shown.
		try {
			EditText editText = (EditText) findViewById(R.id.edit_search);
			switch (msg.what) {
				// The tabs of FinderProfile's title report the list they switched to.
				case 62:
					editText.setHint("Search People");
					break;
				case 63:
					editText.setHint("Search Venue");
					// Switching back to venues searches at once with the current text; search()
					// still waits for a location.
					search();
					break;
				case 65:
					editText.setHint("Search Event");
					break;
				case 117:
					editText.setHint("Search Speaker");
					break;
				case 148:
					editText.setHint("Search Doctor");
					break;

				case 100: {
					// A chosen venue row (its JSON) opens the venue profile.
					if (msg.obj instanceof JSONObject) {
						JSONObject jso = (JSONObject) msg.obj;
						// A row without a venueid opens nothing.
						if (jso.has("venueid")) {
							Intent intent = new Intent(this, CafeActivity.class);
							intent.putExtra("userid", userid);
							intent.putExtra("venueid", jso.optString("venueid"));
							startActivity(intent);
						}
					}
				}
				break;

				case 1000: {
					// The appointment button of a doctor row.
					JSONObject jso = (JSONObject) msg.obj;
					Intent intent = new Intent(this, MakeAppointmentActivity.class);
					intent.putExtra("userid", userid);
					// Here the venueid comes from the doctor row; FindDoctorActivity passes its
					// own venue instead.
					intent.putExtra("venueid", jso.optString("venueid"));
					intent.putExtra("jso", jso.toString());
					startActivity(intent);
				}
				break;

				default:
					break;
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		mCurrentLocation = location;
		// A fix that comes before onCreate builds the profile is only stored, and onCreate replays
		// it; updates stop after the first usable fix.
		if (mCurrentLocation != null && myFinderProfile != null) {
			stopLocationUpdates();
			myFinderProfile.LocationChanged(mCurrentLocation);
			// The first fix lists the nearby venues once, with an empty search text.
			if (!auto_search) {
				auto_search = true;
				myFinderProfile.searchtxt = "";
				myFinderProfile.do_search();
			}
		}
	}
}
