package com.ixremex.lib;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.bravivex.lib.GLClockDesign;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * Details of one venue (the "json" extra) with an edit button, or, with no json and an empty
 * venueid, a new venue. Editing and creating go through CheckinFragment, which saves the venue on
 * the server; the saved venue then goes back to the caller as the "json" extra with RESULT_OK,
 * and with finish_on_done the screen closes at once.
 */
public class VenueDetailActivity extends baseActivity {

	private static final int SAVE_VENUE = 601;

	private JSONObject venue = null;
	private String userid = "";
	private String venueid = "";
	private boolean finish_on_done = false;
	private String tag = "venueDetailActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.venue_detail);
		disable_ads();

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			userid = extras.getString("userid", "");
			venueid = extras.getString("venueid", "");
			finish_on_done = extras.getBoolean("finish_on_done", false);
			String json = extras.getString("json");
			if (json != null) {
				// Malformed json is dropped, so venue stays null and the screen opens as a new
				// venue.
				try {
					venue = new JSONObject(json);
					// A venueid inside the JSON wins over the extra. JSON without one keeps the
					// extra's value.
					venueid = venue.optString("venueid", venueid);
				} catch (JSONException e) {
				}
			}
		}

		findViewById(R.id.id_venue_edit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edit_venue();
			}
		});

		if (venue != null) {
			actionBar.setSubtitle("Venue");
			show_venue();
		} else {
			// A new venue: the form opens right away.
			actionBar.setSubtitle("New venue");
			// Hidden until a saved venue reaches show_venue, which makes the layer visible again.
			findViewById(R.id.venue_detail_layer).setVisibility(View.GONE);
			edit_venue();
		}
	}

	/** Fills the detail views from the venue JSON. */
	private void show_venue() {
		findViewById(R.id.venue_detail_layer).setVisibility(View.VISIBLE);
		AQuery aq = new AQuery(this);
		aq.id(R.id.id_venue_name).text(venue.optString("name"));
		aq.id(R.id.id_venue_desc).text(venue.optString("venue_desc"));
		aq.id(R.id.id_venue_type).text(venue.optString("venue_type"));
		aq.id(R.id.id_venue_locality).text(venue.optString("locality"));
		aq.id(R.id.id_venue_city).text(venue.optString("city"));
		// Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale. For
		// example, 3.139 shows as "3.139000".
		aq.id(R.id.id_venue_lat).text(String.format(Locale.ENGLISH, "%.6f", venue.optDouble("lat", 0.0)));
		aq.id(R.id.id_venue_lng).text(String.format(Locale.ENGLISH, "%.6f", venue.optDouble("lng", 0.0)));

		String link = venue.optString("url_link");
		if (link.length() > 0) {
			BitmapAjaxCallback cb = new BitmapAjaxCallback() {
				@Override
				public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
					if (bm != null)
						iv.setImageBitmap(GLClockDesign.getCirclularBitmap(bm));
				}
			};
			// A ratio of 1.0 keeps the image view as tall as it is wide, so the circular bitmap is
			// not stretched.
			cb.url(link).animation(-1).ratio(1.0f);
			aq.id(R.id.venue_img).image(cb);
		}
	}

	/**
	 * Opens the venue form filled with the venue, or empty at the current position for a new
	 * one. Saving reports back as message SAVE_VENUE.
	 */
	private void edit_venue() {
		// One form at a time.
		if (getSupportFragmentManager().findFragmentByTag("MyDF") != null)
			return;
		CheckinFragment newFragment = new CheckinFragment();
		// The form is set up through its fields before show(). mHandler reaches
		// activity_handleMessage with what == save_id.
		newFragment.mContext = getApplicationContext();
		newFragment.mHandler = mUpdateHandler;
		newFragment.save_id = SAVE_VENUE;
		newFragment.userid = userid;
		newFragment.bsave = true;
		if (venue != null) {
			newFragment.venueid = venueid;
			newFragment.Venuename = venue.optString("name");
			newFragment.venue_desc = venue.optString("venue_desc");
			newFragment.City = venue.optString("city");
			newFragment.Locality = venue.optString("locality");
			newFragment.venue_type = venue.optString("venue_type");
			newFragment.venue_status = venue.optString("venue_status");
			newFragment.public_status = venue.optString("public_status", "PUBLIC");
			newFragment.Latitude = venue.optDouble("lat", 0.0);
			newFragment.Longitude = venue.optDouble("lng", 0.0);
		} else {
			newFragment.venueid = "";
			Location loc = mCurrentLocation;
			if (loc != null) {
				newFragment.Latitude = loc.getLatitude();
				newFragment.Longitude = loc.getLongitude();
			} else {
				// No fix yet: the last stored position, as baseActivity keeps it.
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				// These are floats with a default of 0f. With nothing stored, the form starts at
				// 0, 0.
				newFragment.Latitude = preferences.getFloat("LAST_LAT3", 0f);
				newFragment.Longitude = preferences.getFloat("LAST_LNG3", 0f);
			}
		}
		newFragment.show(getSupportFragmentManager(), "MyDF");
	}

	@Override
	protected void activity_handleMessage(Message msg) {
		try {
			Log.d(tag, "activity_handleMessage:" + msg.what);
			if (msg.what == SAVE_VENUE) {
				Bundle b = msg.getData();
				// Without the form fields the venue was deleted or deactivated: nothing to return.
				if (!b.containsKey("lat")) {
					setResult(Activity.RESULT_CANCELED);
					finish();
					return;
				}
				// Defaults are made only for a new venue. An existing venue keeps isbookmark,
				// distance, public_status and url_link from its original JSON, because the form
				// reply does not carry them.
				if (venue == null) {
					venue = new JSONObject();
					venue.put("isbookmark", false);
					venue.put("distance", 0.0);
					venue.put("public_status", "PRIVATE");
					venue.put("url_link", "");
				}
				// For a new venue this is the id the save returned. Keeping it means a second edit
				// on this screen updates the same venue.
				venueid = b.getString("venueid", "");
				venue.put("venueid", venueid);
				venue.put("name", b.getString("name", ""));
				venue.put("venue_desc", b.getString("venue_desc", ""));
				venue.put("venue_type", b.getString("venue_type", ""));
				venue.put("venue_status", b.getString("venue_status", ""));
				venue.put("city", b.getString("city", ""));
				venue.put("locality", b.getString("locality", ""));
				// lat is known to be present from the check above. lng and venue_type_id fall back
				// to 0 when missing.
				venue.put("lat", b.getDouble("lat"));
				venue.put("lng", b.getDouble("lng"));
				venue.put("venue_type_id", b.getInt("venue_type_id"));

				Intent reply = new Intent();
				reply.putExtra("json", venue.toString());
				reply.putExtra("venueid", venueid);
				reply.putExtra("name", venue.optString("name"));
				// The result is set before deciding whether to stay. If the screen stays open,
				// going back still returns the latest save.
				setResult(Activity.RESULT_OK, reply);
				if (finish_on_done) {
					finish();
				} else {
					actionBar.setSubtitle("Venue");
					show_venue();
				}
			}
		} catch (Exception e) {
			Log.e(tag, "" + e.getMessage());
		}
	}
}
