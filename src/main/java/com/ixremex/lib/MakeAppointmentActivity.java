/*
 * Screen for booking an appointment with a doctor, or for changing an existing request when the
 * "change" extra is true. onCreate reads the doctor or request JSON from the intent extra "jso",
 * fills the doctor card, and in change mode also shows the original request and parses its date
 * and time into the e* fields. The date and time pickers update those same fields and the
 * appointDate text. The submit button sends appointDate's text to ChkServer.make_appointment.
 * Message 165 from the handler ends the activity with RESULT_OK, and picking another doctor
 * returns through onActivityResult with request code 1000.
 */
package com.ixremex.lib;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.Toolbar;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.bravivex.lib.ChkServer;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.GLClockDesign;
import com.bravivex.lib.BravivexApplication;

import java.util.Calendar;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MakeAppointmentActivity extends baseActivity
{
	private String nearby_svr = "https://www.clinic-portal.example/", nearby_svr2 = "https://www.clinic-portal.example/";

	/**
	 * Pending appointment date and time: eMonth is zero-based like Calendar and DatePickerDialog,
	 * and eHour uses the 24-hour clock.
	 */
	private int eYear = 2018, eMonth = 1, eDay = 1, eHour = 12, eMinute = 0, eSecond = 0;
	/**
	 * Submission is refused until a picker has been used or a change-mode request has prefilled
	 * the date.
	 */
	private boolean date_selected = false;
	protected ChkServer chkServer = null;
	protected String icnum;
	protected String venueid = "";
	protected String user_id = "";
	protected String docid = "";
	private TextView appointDate;
	/**
	 * Taken from the "idno" field of jsonObj and sent as the doctor identifier argument of
	 * make_appointment.
	 */
	protected String id_2 = "";
	protected int notify_id = 0;
	protected JSONObject jsonObj = null;
	protected boolean change = false;
	protected DatabaseHandler mOpenHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appointment_activity);
		disable_ads();

		mOpenHelper = BravivexApplication.getHelper(this);
		// Both server fields are replaced by the address stored in the database, overriding the
		// literals above.
		nearby_svr = nearby_svr2 = mOpenHelper.get_nearby_svr();

		Calendar c = Calendar.getInstance();
		// The default date is tomorrow; the hour stays 12 and the minute 0, so they show as "12:00
		// PM".
		c.add(Calendar.DAY_OF_MONTH, 1);
		eMonth = c.get(Calendar.MONTH);
		eDay = c.get(Calendar.DAY_OF_MONTH);
		eYear = c.get(Calendar.YEAR);

		chkServer = new ChkServer(this, nearby_svr2, "apps");
		// ChkServer posts its replies to mUpdateHandler.
		chkServer.mHandler = mUpdateHandler;

		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null)
		{
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}
		toolbar.setSubtitle("Appointment");

		Bundle extras = getIntent().getExtras();
		// With no extras, none of the button listeners below are attached, so the buttons do
		// nothing.
		if (extras != null)
		{
			user_id = extras.getString("userid", "");
			// The user's identification number is read here; if it is empty, a new booking is
			// refused at submit time.
			icnum = mOpenHelper.get_meta_data("profile_ic", user_id);
			venueid = extras.getString("venueid", "");
			notify_id = extras.getInt("notify_id", 0);
			change = extras.getBoolean("change", false);
			appointDate = (TextView) findViewById(R.id.appointment_date);
			try
			{
				jsonObj = new JSONObject(extras.getString("jso", ""));
				id_2 = jsonObj.optString("idno");
				docid = jsonObj.optString("docid");
				if (!change)
				{
					findViewById(R.id.message).setVisibility(View.GONE);
					findViewById(R.id.appt_note).setVisibility(View.GONE);
				}
				// and inflate (instantiate) in code
				if (change)
				{
					// In change mode, the original request is inflated as a read-only card at the
					// top of the profile area.
					LinearLayout headerParent = (LinearLayout) findViewById(R.id.request_id_profile);
					View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.notify_item, null);

					// Add the view to a header view group at index 0
					headerParent.addView(view, 0);
					view.findViewById(R.id.action_type).setVisibility(View.GONE);
					view.findViewById(R.id.item_count).setVisibility(View.GONE);
					AQuery fquery = new AQuery(view);
					BitmapAjaxCallback cb1 = new BitmapAjaxCallback()
					{
						@Override
						public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status)
						{
							if (bm != null)
							{
								iv.setImageBitmap(GLClockDesign.getCirclularBitmap(bm));
							}
						}
					};
					cb1.url(jsonObj.getString("profile_url")).animation(-1).ratio(1);
					((fquery.id(R.id.action_img))).image(cb1);
					(fquery.id(R.id.action_name)).text(jsonObj.getString("nickname"));
					(fquery.id(R.id.action_desc)).text("IC: " + jsonObj.getString("icnum") + "\r\n requested an appointment with:");
					// Notes are shown only when "action" is present and non-empty; escaped quotes
					// \' are turned back into '.
					if (!jsonObj.has("action"))
					{
						(fquery.id(R.id.info)).text("On: " + jsonObj.getString("action_text"));
					}
					else if (jsonObj.optString("action").length() > 0)
					{
						String detail = jsonObj.getString("action").replace("\\'", "'");
						(fquery.id(R.id.info)).text("On: " + jsonObj.getString("action_text") + "\r\nNotes: " + detail);
					}
					else
					{
						(fquery.id(R.id.info)).text("On: " + jsonObj.getString("action_text"));
					}

					// action_text is read by character position as dd/MM/yyyy followed by the
					// time. For a month field of "03", eMonth becomes 2.
					eYear = Integer.valueOf(jsonObj.optString("action_text").substring(6, 10));
					eDay = Integer.valueOf(jsonObj.optString("action_text").substring(0, 2));
					eMonth = Integer.valueOf(jsonObj.optString("action_text").substring(3, 5)) - 1;
					// A colon at index 13 means a two-digit hour. For "10:30 PM" at index 11 this
					// gives eHour 10 and eMinute 30, and PM makes eHour 22. The else branch
					// handles a one-digit hour such as "9:05 AM", which starts at index 11 with
					// the colon at 12.
					if (jsonObj.optString("action_text").charAt(13) == ':')
					{
						eHour = Integer.valueOf(jsonObj.optString("action_text").substring(11, 13));
						eMinute = Integer.valueOf(jsonObj.optString("action_text").substring(14, 16));
						if (jsonObj.optString("action_text").substring(17, 19).equals("PM") && eHour < 12)
							eHour += 12;
					}
					else
					{
						eHour = Integer.valueOf(jsonObj.optString("action_text").substring(11, 12));
						eMinute = Integer.valueOf(jsonObj.optString("action_text").substring(13, 15));
						if (jsonObj.optString("action_text").substring(16, 18).equals("PM") && eHour < 12)
							eHour += 12;
					}
					// Converts the 24-hour fields to 12-hour text: 22 shows as "10:30 PM", 12 as
					// "12:… PM", and hour 0 as "0:… AM".
					appointDate.setText(String.format("%02d/%02d/%04d %s", eDay, eMonth + 1, eYear, (eHour > 12 ? String.format("%d:%02d PM", eHour - 12, eMinute)
						: eHour == 12 ? String.format("%d:%02d PM", eHour, eMinute) : String.format("%d:%02d AM", eHour, eMinute))));

					// A prefilled date and time count as selected, so the request can be saved
					// without opening the pickers.
					date_selected = true;
					// Elapsed time arrives in seconds and moves up a unit while it exceeds the
					// unit's limit, rounding up at each step. For example, 7200 becomes 120 m,
					// then 2, shown as "2h"; 90 becomes 2, shown as "2m".
					double lapse1 = Double.valueOf(jsonObj.getString("lapse"));
					String hor = " seconds";
					if (lapse1 > 60)
					{
						lapse1 = Math.ceil(lapse1 / 60);
						hor = "m";
						if (lapse1 > 60)
						{
							lapse1 = Math.ceil(lapse1 / 60);
							hor = "h";
							if (lapse1 > 24)
							{
								lapse1 = Math.ceil(lapse1 / 24);
								hor = "d";
							}
						}
					}
					(fquery.id(R.id.lapse_id)).text(String.valueOf((int) Math.floor(lapse1)) + hor);
					(fquery.id(R.id.target_name)).text(jsonObj.getString("docname"));
					BitmapAjaxCallback cb2 = new BitmapAjaxCallback()
					{
						@Override
						public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status)
						{
							if (bm != null)
							{
								iv.setImageBitmap(GLClockDesign.getCirclularBitmap(bm));
							}
						}
					};
					cb2.url(jsonObj.getString("doclink")).animation(-1).ratio(1);
					((fquery.id(R.id.target_img))).image(cb2);
					// Accept, reject and block actions are hidden because the card here is
					// display-only.
					view.findViewById(R.id.accept_button).setVisibility(View.GONE);
					view.findViewById(R.id.reject_button).setVisibility(View.GONE);
					view.findViewById(R.id.block_button).setVisibility(View.GONE);
					((Button) findViewById(R.id.make_appointment)).setText("Save");
					((Button) findViewById(R.id.change_specialist)).setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							Intent nextScreen = new Intent(MakeAppointmentActivity.this, FindDoctorActivity.class);
							nextScreen.putExtra("userid", user_id);
							nextScreen.putExtra("APP_ID", "actif");
							nextScreen.putExtra("change", true);
							nextScreen.putExtra("venueid", venueid);
							// Request code 1000 is matched in onActivityResult, which swaps in the
							// chosen doctor.
							startActivityForResult(nextScreen, 1000);
						}
					});
					// Copies the doctor's image link into profile_url, so the profile image below
					// shows the doctor rather than the requester.
					jsonObj.put("profile_url", jsonObj.optString("doclink"));
				}
				else
				{
					// Changing the doctor is only offered when editing an existing request.
					findViewById(R.id.change_specialist).setVisibility(View.GONE);;
				}
			}
			catch (JSONException e)
			{
			}

			Random r = new Random();
			if (r.nextInt(2) == 1)
			{
				nearby_svr = nearby_svr2;
			}

			AQuery aq = new AQuery(this);
			// Fills the doctor card from jsonObj; in change mode this is the request object with
			// the doctor link copied in above.
			String profile_url = jsonObj.optString("profile_url");
			BitmapAjaxCallback cb1 = new BitmapAjaxCallback()
			{
				@Override
				public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status)
				{
					iv.setImageBitmap(GLClockDesign.getCirclularBitmap(bm));
				}
			};
			cb1.url(profile_url).animation(-1).ratio(1);
			((aq.id(R.id.profile_img))).image(cb1);

			String s = jsonObj.optString("title");
			String fullname = s + " " + jsonObj.optString("name");
			// The name is shown only when a "qualification" key exists, the same condition used
			// for the qualification text.
			if (jsonObj.has("qualification"))
				(aq.id(R.id.doctor_name)).text(fullname);
			if (jsonObj.has("subclinic"))
			{
				(aq.id(R.id.doctor_clinic)).text(jsonObj.optString("subclinic"));
			}
			if (jsonObj.has("expert"))
			{
				(aq.id(R.id.doctor_expertise)).text(jsonObj.optString("expert"));
			}
			if (jsonObj.has("qualification"))
				(aq.id(R.id.doctor_qualification)).text(jsonObj.optString("qualification"));

			((Button) findViewById(R.id.select_date)).setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// The picker opens on the current pending date and writes back the zero-based
					// month it returns.
					new DatePickerDialog(MakeAppointmentActivity.this, new DatePickerDialog.OnDateSetListener()
					{
						public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
						{
							date_selected = true;
							eYear = year;
							eMonth = monthOfYear;
							eDay = dayOfMonth;
							appointDate.setText(String.format("%02d/%02d/%04d %s", eDay, eMonth + 1, eYear, (eHour > 12 ? String.format("%d:%02d PM", eHour - 12, eMinute)
								: eHour == 12 ? String.format("%d:%02d PM", eHour, eMinute) : String.format("%d:%02d AM", eHour, eMinute))));
						}
					}, eYear, eMonth, eDay).show();
				}
			});

			((Button) findViewById(R.id.select_time)).setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// false asks for a 12-hour picker; hourOfDay still comes back in 24-hour form.
					new TimePickerDialog(MakeAppointmentActivity.this, new TimePickerDialog.OnTimeSetListener()
					{
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute)
						{
							date_selected = true;
							eHour = hourOfDay;
							eMinute = minute;
							// Uses the same 12-hour conversion as the date listener, but reads the
							// picked values directly.
							appointDate.setText(String.format("%02d/%02d/%04d %s", eDay, eMonth + 1, eYear, (hourOfDay > 12 ? String.format("%d:%02d PM", hourOfDay - 12,
								minute) : hourOfDay == 12 ? String.format("%d:%02d PM", hourOfDay, minute) : String.format("%d:%02d AM", hourOfDay, minute))));
						}
					}, eHour, eMinute, false).show();
				}
			});

			final Button make_app = (Button) findViewById(R.id.make_appointment);
			make_app.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// Checks run in order: a date must be chosen first; the identification number
					// is required only for a new booking, not for a change.
					if (!date_selected)
						chkServer.showMsg("Please select date!");
					else if (!change && icnum.length() == 0)
					{
						chkServer.showMsg("Please update your identification number!");
					}
					else
					{
						EditText editText = (EditText) findViewById(R.id.message);
						// The button is disabled so that repeated taps cannot send the request
						// twice. The displayed date text, not the numeric fields, is what gets
						// sent.
						make_app.setEnabled(false);
						chkServer.make_appointment(venueid, user_id, id_2, docid, appointDate.getText().toString(), editText.getText().toString(), notify_id);
					}
				}
			});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
			case 1000 :
				if (resultCode == RESULT_OK)
				{
					try
					{
						// Replaces the doctor data with the pick from FindDoctorActivity and
						// refreshes the card; a JSON error leaves the previous doctor shown.
						jsonObj = new JSONObject(data.getStringExtra("jso"));
						id_2 = jsonObj.optString("idno");
						AQuery aq = new AQuery(this);

						String profile_url = jsonObj.optString("profile_url");
						BitmapAjaxCallback cb = new BitmapAjaxCallback()
						{
							@Override
							public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status)
							{
								iv.setImageBitmap(GLClockDesign.getCirclularBitmap(bm));
							}
						};
						cb.url(profile_url).animation(-1).ratio(1);
						((aq.id(R.id.profile_img))).image(cb);
						String s = jsonObj.optString("title");
						String fullname = s + " " + jsonObj.optString("name");
						if (jsonObj.has("qualification"))
							(aq.id(R.id.doctor_name)).text(fullname);
						if (jsonObj.has("subclinic"))
						{
							(aq.id(R.id.doctor_clinic)).text(jsonObj.optString("subclinic"));
						}
						if (jsonObj.has("expert"))
						{
							(aq.id(R.id.doctor_expertise)).text(jsonObj.optString("expert"));
						}
						if (jsonObj.has("qualification"))
							(aq.id(R.id.doctor_qualification)).text(jsonObj.optString("qualification"));
					}
					catch (JSONException e)
					{
					}
				}
		}
	}

	@Override
	protected void activity_handleMessage(Message msg)
	{
		try
		{
			Log.d("actif", "activity_handleMessage:" + msg.what);
			switch (msg.what)
			{
				// 165 returns RESULT_OK with the launching intent and closes the screen; other
				// message codes are only logged.
				case 165 :
					setResult(RESULT_OK, getIntent());
					finish();
			}
		}
		catch (Exception e)
		{
		}
	}
}
