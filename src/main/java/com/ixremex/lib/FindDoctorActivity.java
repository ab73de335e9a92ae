package com.ixremex.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.bravivex.lib.BravivexApplication;

import org.json.JSONObject;

/**
 * Lists the doctors of a venue (FindDoctorView) and searches them by text. In change mode
 * ("change" extra) the chosen doctor goes back to the caller as the "jso" extra with RESULT_OK;
 * otherwise the appointment button opens MakeAppointmentActivity for that doctor.
 */
public class FindDoctorActivity extends baseActivity {

	private FindDoctorView findDoctorView;
	private String nearby_svr = "";
	private String userid = "";
	private String venueid = "";
	private String tag = "findDoctorActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_doc_activity);
		actionBar.setSubtitle("Find Doctor");
		disable_ads();

		nearby_svr = BravivexApplication.getHelper(this).get_nearby_svr();

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			userid = extras.getString("userid", "");
			venueid = extras.getString("venueid", "");
			findDoctorView = new FindDoctorView(this, findViewById(android.R.id.content), userid, nearby_svr, venueid);
			findDoctorView.mHandler = mUpdateHandler;
			// In change mode a chosen row comes back as message 2000 and ends the screen with that
			// doctor; otherwise it sends 1000 to book.
			findDoctorView.change = extras.getBoolean("change", false);
			findDoctorView.change_text = extras.getString("change_text", "Change");
			// Command 172 (init_cmd) is the first request; it waits for a non-null userid.
			findDoctorView.firstLoad();
		}

		findViewById(R.id.dosearchDoctor).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without extras there is no view, so the button does nothing; a tap while a
				// request runs is dropped.
				if (findDoctorView == null || findDoctorView.bloading)
					return;
				EditText editText = (EditText) findViewById(R.id.searchDoctor);
				// search_doctor URL-encodes the text itself; an empty text lists every doctor.
				findDoctorView.search_doctor(editText.getText().toString());
			}
		});
	}

	@Override
	protected void activity_handleMessage(Message msg) {
		// Any exception in a case, such as a null msg.obj, ends only that message.
		try {
			Log.d(tag, "activity_handleMessage:" + msg.what);
			switch (msg.what) {
				case 1000: {
					// Book an appointment with the doctor of the tapped row.
					JSONObject jso = (JSONObject) msg.obj;
					Intent intent = new Intent(this, MakeAppointmentActivity.class);
					intent.putExtra("userid", userid);
					// The booking uses the venue this screen was opened for, not a field of the
					// row.
					intent.putExtra("venueid", venueid);
					intent.putExtra("jso", jso.toString());
					startActivity(intent);
				}
				break;

				case 2000: {
					// Change mode: the chosen doctor goes back to the caller (request 1000).
					JSONObject jso = (JSONObject) msg.obj;
					Intent reply = new Intent();
					reply.putExtra("jso", jso.toString());
					// The result is set before finish() so the caller's onActivityResult receives
					// the chosen doctor.
					setResult(Activity.RESULT_OK, reply);
					finish();
				}
				break;

				case 172:
					// Rows of the first request are only logged; the list comes from a search.
					Log.d(tag, "172:" + msg.obj);
					break;

				default:
					break;
			}
		} catch (Exception e) {
		}
	}
}
