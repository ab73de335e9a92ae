/*
 * Collects an event form and sends it to the server as one create_new_event call. Date and time
 * pickers write the e* fields, and show_date echoes them. Speaker rows come back from
 * ManageUserActivity through onActivityResult and are tagged with their JSON. The save handler
 * checks the input, derives start and end from the e* fields, joins the speaker names and sends
 * the call. activity_handleMessage closes the screen when the server's CREATE_NEW_EVENT reply
 * arrives.
 */
package com.ixremex.lib;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.ChkServer;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form for a new event of a venue: name, details, location, start date and time, duration and
 * speakers (picked through ManageUserActivity's speaker search). Save sends ChkServer's
 * create_new_event (function 104); when the server has answered the screen closes with RESULT_OK.
 */
public class CreateEventActivity extends baseActivity {

	/**
	 * Request code of the speaker search; onActivityResult reacts to results carrying only this
	 * code.
	 */
	private static final int PICK_SPEAKER = 117;

	private ChkServer chkServer = null;
	private String nearby_svr = "";
	private String userid = "";
	private String venueid = "";
	/**
	 * Month is 0-based, as both Calendar and DatePickerDialog use it. The time defaults to 20:00
	 * until the time picker sets it.
	 */
	private int eYear, eMonth, eDay, eHour = 20, eMinute = 0;
	/**
	 * The date fields start as today, but saving still needs an explicit pick, which sets this
	 * flag.
	 */
	private boolean date_selected = false;
	private LinearLayout speaker_layout;
	private String tag = "createEventActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_new_event);
		actionBar.setSubtitle("New Event");
		disable_ads();

		nearby_svr = BravivexApplication.getHelper(this).get_nearby_svr();
		chkServer = new ChkServer(this, nearby_svr, "apps");
		// Routes ChkServer's replies to this activity's handler, so the CREATE_NEW_EVENT answer
		// can reach activity_handleMessage.
		chkServer.mHandler = mUpdateHandler;

		Bundle extras = getIntent().getExtras();
		// Without extras userid stays empty, and saving then stops at "Please sign-in".
		if (extras != null) {
			userid = extras.getString("userid", "");
			venueid = extras.getString("venueid", "");
		}

		// Seeds the date with today so the date picker opens on it.
		Calendar c = Calendar.getInstance();
		eYear = c.get(Calendar.YEAR);
		eMonth = c.get(Calendar.MONTH);
		eDay = c.get(Calendar.DAY_OF_MONTH);

		speaker_layout = (LinearLayout) findViewById(R.id.speaker_layer);

		// Each pick overwrites the date fields, marks the date as chosen and refreshes both
		// display fields.
		findViewById(R.id.id_pick_start_date).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DatePickerDialog(CreateEventActivity.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						date_selected = true;
						eYear = year;
						eMonth = monthOfYear;
						eDay = dayOfMonth;
						show_date();
					}
				}, eYear, eMonth, eDay).show();
			}
		});

		findViewById(R.id.id_pick_start_time).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new TimePickerDialog(CreateEventActivity.this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						eHour = hourOfDay;
						eMinute = minute;
						show_date();
					}
				}, eHour, eMinute, false).show();
			}
		});

		// Adding a speaker: ManageUserActivity in speaker mode returns the chosen row as "obj".
		findViewById(R.id.speaker_id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CreateEventActivity.this, ManageUserActivity.class);
				intent.putExtra("userid", userid);
				intent.putExtra("venueid", venueid);
				intent.putExtra("search_speaker", true);
				startActivityForResult(intent, PICK_SPEAKER);
			}
		});

		final Button save = (Button) findViewById(R.id.btn_save);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String event_name = ((EditText) findViewById(R.id.id_event_name)).getText().toString();
				String event_desc = ((EditText) findViewById(R.id.id_event_desc)).getText().toString();
				String event_location = ((EditText) findViewById(R.id.event_location)).getText().toString();
				String duration = ((EditText) findViewById(R.id.id_duration)).getText().toString();
				// Checks run in a fixed order (name, then date, then sign-in), and only the first
				// failure is shown.
				if (event_name.length() == 0) {
					showMsg("Please enter event name!");
					return;
				}
				if (!date_selected) {
					showMsg("Please select date!");
					return;
				}
				if (userid.length() == 0) {
					showMsg("Please sign-in");
					return;
				}
				// An empty or non-numeric duration keeps the default 60 minutes.
				int minutes = 60;
				try {
					if (duration.length() > 0)
						minutes = Integer.parseInt(duration);
				} catch (NumberFormatException e) {
				}
				Calendar start = Calendar.getInstance();
				// Seconds are zeroed here, but format_date writes ":00" regardless.
				start.set(eYear, eMonth, eDay, eHour, eMinute, 0);
				// Clones start so adding the duration leaves start unchanged. For example, 19:30
				// plus "90" gives 21:00, and 23:30 plus 60 rolls over to 00:30 on the next day.
				Calendar end = (Calendar) start.clone();
				end.add(Calendar.MINUTE, minutes);

				// The speaker names go as one text; their ids go one by one from the rows' tags.
				StringBuilder speakers = new StringBuilder();
				for (int i = 0; i < speaker_layout.getChildCount(); i++) {
					// Rows added by add_speaker carry their speaker JSON as the tag; a row with no
					// tag is skipped. Two speakers give "A, B".
					JSONObject js = (JSONObject) speaker_layout.getChildAt(i).getTag();
					if (js != null) {
						if (speakers.length() > 0)
							speakers.append(", ");
						speakers.append(js.optString("speaker_name"));
					}
				}

				// Disabled until the server answers (message 104), so a second tap sends nothing.
				save.setEnabled(false);
				chkServer.create_new_event(venueid, userid, "", event_name, event_desc, speakers.toString(),
						format_date(start), format_date(end), 0, 0, venueid, event_location, 0, "ACTIVE", "",
						"", false, speaker_layout);
			}
		});
	}

	/** Date as the server keeps it: yyyy-MM-dd HH:mm:ss. */
	private String format_date(Calendar c) {
		// Calendar.MONTH is 0-based, hence the +1: month index 2 prints as 03. Locale.ENGLISH
		// keeps the digits ASCII whatever the device locale.
		return String.format(Locale.ENGLISH, "%04d-%02d-%02d %02d:%02d:00", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
				c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
	}

	private void show_date() {
		((TextView) findViewById(R.id.id_start_date)).setText(String.format(Locale.ENGLISH, "%02d/%02d/%04d", eDay, eMonth + 1, eYear));
		((TextView) findViewById(R.id.id_start_time)).setText(eHour > 12 ? String.format(Locale.ENGLISH, "%d:%02d PM", eHour - 12, eMinute)
				: eHour == 12 ? String.format(Locale.ENGLISH, "%d:%02d PM", eHour, eMinute) : String.format(Locale.ENGLISH, "%d:%02d AM", eHour, eMinute));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or a result without data, adds nothing.
		if (requestCode == PICK_SPEAKER && resultCode == Activity.RESULT_OK && data != null) {
			String obj = data.getStringExtra("obj");
			// ManageUserActivity returns an empty "obj" when nothing was chosen.
			if (obj == null || obj.length() == 0)
				return;
			// An "obj" that is not valid JSON is dropped silently, and no row is added.
			try {
				JSONObject speaker = new JSONObject(obj);
				add_speaker(speaker);
			} catch (JSONException e) {
			}
		}
	}

	/**
	 * Adds a speaker row (layout speaker_item_list) tagged with the speaker JSON; a tap removes it.
	 */
	private void add_speaker(JSONObject speaker) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row = inflater.inflate(R.layout.speaker_item_list, null);
		// The tag is what the save handler reads back to build the speaker list.
		row.setTag(speaker);
		TextView name = (TextView) row.findViewById(R.id.speaker_name);
		if (name != null)
			name.setText(speaker.optString("speaker_name"));
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removing the row also removes that speaker from the next save, since the list is
				// rebuilt from the layout's children.
				speaker_layout.removeView(v);
			}
		});
		speaker_layout.addView(row);
	}

	@Override
	protected void activity_handleMessage(Message msg) {
		try {
			Log.d(tag, "activity_handleMessage:" + msg.what);
			if (msg.what == ChkServer.CREATE_NEW_EVENT) {
				showMsg("Event saved");
				// Returns the starting intent, so the caller gets its own extras back with
				// RESULT_OK.
				setResult(Activity.RESULT_OK, getIntent());
				finish();
			}
		} catch (Exception e) {
		}
	}
}
