package com.ixremex.lib;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;

import org.json.JSONObject;

/**
 * Picker screen for a venue, a menu item or an event, hosting MyMenuList. The caller's extras
 * (userid, venueid, lat, lng, subcategory, checkin, click_done, new_menu, new_event, ...) are the
 * fragment's arguments; the fragment itself puts the chosen venueid/name, menuid/name or
 * eventid/event_name on this screen's intent and returns it with RESULT_OK. An empty venueid with
 * subcategory VENUE lists the venues near lat/lng.
 */
public class GetMenu extends baseActivity {

	private static final int NEW_VENUE = 2001;
	private static final int NEW_MENU = 2002;
	private static final int EDIT_MENU = 2003;

	private MyMenuList myMenuList;
	private String userid = "";
	private String venueid = "";
	private double lat = 0.0;
	private double lng = 0.0;
	private String tag = "getMenu";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.getmenu);
		disable_ads();

		Bundle extras = getIntent().getExtras();
		Bundle args = new Bundle();
		if (extras != null) {
			// Every extra is handed to the fragment unchanged; only the keys below get defaults.
			args.putAll(extras);
			userid = extras.getString("userid", "");
			venueid = extras.getString("venueid", "");
			lat = extras.getDouble("lat", 0.0);
			lng = extras.getDouble("lng", 0.0);
			if (extras.getBoolean("new_event", false))
				actionBar.setSubtitle("Select Event");
			else if (venueid.length() > 0)
				actionBar.setSubtitle("Select Menu");
			else
				actionBar.setSubtitle("Select Venue");
		}
		// The list is loaded as soon as the fragment's view exists.
		args.putBoolean("loadnow", true);
		// Defaults make sure the fragment always finds venueid, subcategory and userid. An empty
		// venueid with VENUE lists the venues near lat/lng.
		if (!args.containsKey("venueid"))
			args.putString("venueid", "");
		if (!args.containsKey("subcategory"))
			args.putString("subcategory", "VENUE");
		if (!args.containsKey("userid"))
			args.putString("userid", "");

		myMenuList = new MyMenuList();
		myMenuList.setArguments(args);
		// The handler is set before the commit, so the list's messages (500, 601, 700) reach
		// activity_handleMessage.
		myMenuList.mHandler = mUpdateHandler;
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.frame_container, myMenuList)
				.commit();
	}

	@Override
	protected void activity_handleMessage(Message msg) {
		try {
			Log.d(tag, "activity_handleMessage:" + msg.what);
			switch (msg.what) {
				case 500: {
					// "New Venue" of the list.
					Intent intent = new Intent(this, VenueDetailActivity.class);
					intent.putExtra("venueid", "");
					intent.putExtra("userid", userid);
					intent.putExtra("finish_on_done", true);
					// The new venue is opened with an empty venueid, and finish_on_done is set, so
					// the result arrives here as NEW_VENUE.
					startActivityForResult(intent, NEW_VENUE);
				}
				break;

				case 601: {
					// "New Menu" for the venue the list shows.
					Intent intent = new Intent(this, CreateMenuActivity.class);
					intent.putExtra("camera", false);
					intent.putExtra("lat", lat);
					intent.putExtra("lng", lng);
					intent.putExtra("userid", userid);
					// The venue is read from the list, not from the extras, so it follows the
					// venue the list shows.
					intent.putExtra("venueid", myMenuList.venueid);
					startActivityForResult(intent, NEW_MENU);
				}
				break;

				case 700: {
					// Long press on the user's own menu item: its profile, where it is edited.
					View row = (View) msg.obj;
					// The row view carries its item JSON as its tag.
					JSONObject json = (JSONObject) row.getTag();
					Intent intent = new Intent(this, MenuActivity.class);
					intent.putExtra("userid", userid);
					intent.putExtra("menuid", json.optString("menuid"));
					intent.putExtra("venueid", json.optString("venueid"));
					startActivityForResult(intent, EDIT_MENU);
				}
				break;

				default:
					break;
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is not checked, so a cancelled screen also reloads the list.
		super.onActivityResult(requestCode, resultCode, data);
		// After a new venue or a menu change the list is read again.
		if (requestCode == NEW_VENUE || requestCode == NEW_MENU || requestCode == EDIT_MENU) {
			// A load that is already running is left alone. bfirst_loaded is cleared before
			// LoadNow, so the list counts as not yet loaded.
			if (myMenuList != null && !myMenuList.bloading) {
				myMenuList.bfirst_loaded = false;
				myMenuList.LoadNow();
			}
		}
	}
}
