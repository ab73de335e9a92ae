/*
 * Fills a speaker form, optionally prefilled from a JSON row, and sends it in one
 * create_new_speaker call. In edit mode, onCreate takes the speaker id, status, text fields and
 * picture from the JSON. The save handler checks the name and the userid, then sends the call.
 * activity_handleMessage finishes the screen on the server's CREATE_NEW_SPEAKER reply.
 */
package com.ixremex.lib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.ChkServer;
import com.bravivex.lib.GLClockDesign;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form for a speaker: name, details and category. With the "json" extra (a speaker row the user
 * entered) the speaker is edited, otherwise a new one is made. Save sends ChkServer's
 * create_new_speaker (function 120); when the server has answered the screen closes with
 * RESULT_OK.
 */
public class CreateSpeakerActivity extends baseActivity {

	private ChkServer chkServer = null;
	private String nearby_svr = "";
	private String userid = "";
	private String venueid = "";
	/**
	 * Stays empty for a new speaker and holds the JSON's speaker_id when editing; it is sent as-is
	 * with the save.
	 */
	private String speakerid = "";
	/**
	 * Kept as "ACTIVE" unless the edited speaker's JSON carries its own status.
	 */
	private String speaker_status = "ACTIVE";
	private String tag = "createSpeakerActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_speaker);
		disable_ads();

		nearby_svr = BravivexApplication.getHelper(this).get_nearby_svr();
		chkServer = new ChkServer(this, nearby_svr, "apps");
		chkServer.mHandler = mUpdateHandler;

		actionBar.setSubtitle("New Speaker");

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			userid = extras.getString("userid", "");
			venueid = extras.getString("venueid", "");
			String json = extras.getString("json");
			// Without "json" the form stays blank, in "New Speaker" mode; invalid JSON is ignored
			// and also leaves it blank.
			if (json != null) {
				try {
					JSONObject jso = new JSONObject(json);
					actionBar.setSubtitle("Edit Speaker");
					speakerid = jso.optString("speaker_id");
					speaker_status = jso.optString("speaker_status", speaker_status);
					((EditText) findViewById(R.id.speaker_name_d)).setText(jso.optString("speaker_name"));
					((EditText) findViewById(R.id.speaker_desc_d)).setText(jso.optString("details"));
					((EditText) findViewById(R.id.speaker_category_d)).setText(jso.optString("category", jso.optString("speaker_expertise")));

					String link = jso.optString("url_link");
					if (link.length() > 0) {
						// The downloaded picture is shown cropped to a circle; a failed download
						// (null bitmap) leaves the image view unchanged.
						BitmapAjaxCallback cb = new BitmapAjaxCallback() {
							@Override
							public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
								if (bm != null)
									iv.setImageBitmap(GLClockDesign.getCirclularBitmap(bm));
							}
						};
						cb.url(link).animation(-1).ratio(1.0f);
						// this is the activity here, so AQuery finds profile_img in the activity's
						// layout.
						new AQuery(this).id(R.id.profile_img).image(cb);
					}
				} catch (JSONException e) {
				}
			}
		}

		final Button save = (Button) findViewById(R.id.btn_save);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = ((EditText) findViewById(R.id.speaker_name_d)).getText().toString();
				String desc = ((EditText) findViewById(R.id.speaker_desc_d)).getText().toString();
				String category = ((EditText) findViewById(R.id.speaker_category_d)).getText().toString();
				// The name is required; details and category may be empty.
				if (name.length() == 0) {
					showMsg("Please enter speaker name!");
					return;
				}
				if (userid.length() == 0) {
					showMsg("Please sign-in");
					return;
				}
				// Disabled until the server answers (message 120), so a second tap sends nothing.
				save.setEnabled(false);
				// The final false and the speakerid choose nothing locally; the server tells a new
				// speaker from an edit by the id, which is empty for a new one.
				chkServer.create_new_speaker(venueid, userid, name, desc, category, speaker_status, speakerid, false);
			}
		});
	}

	@Override
	protected void activity_handleMessage(Message msg) {
		try {
			Log.d(tag, "activity_handleMessage:" + msg.what);
			if (msg.what == ChkServer.CREATE_NEW_SPEAKER) {
				showMsg("Speaker saved");
				// Returns the starting intent, so the caller gets its own extras back.
				setResult(Activity.RESULT_OK, getIntent());
				finish();
			}
		} catch (Exception e) {
		}
	}
}
