/*
 * Shows an appointment summary screen. It reads the caller's extras, fills a doctor header from a
 * JSON string and hands the loading and listing of appointments to an AppointmentSummaryView built
 * over the activity's content view. The first load is either a list of days (169) or one day's
 * detail (170), depending on whether an appt_date extra was passed. The completion codes 169, 170
 * and 7000 are matched in activity_handleMessage, which decides which of the back, cancel and SMS
 * buttons to show. The SMS and cancel buttons open MessageTemplateActivity, and onActivityResult
 * turns the returned text into a command map that the view posts as function 7000.
 */
package com.ixremex.lib;

import com.bravivex.lib.BravivexApplication;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.bravivex.lib.GLClockDesign;

import de.ailis.pherialize.MixedArray;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentSummaryActivity extends baseActivity {

    AppointmentSummaryView appointmentSummaryView;
    /**
     * Read from the extras in onCreate and passed to the view, which puts them in every query
     * string it builds.
     */
    protected String userid = "";
    protected String venueid = "";
    protected String docid = "";
    private String tag = "appointmentSummmaryAct";
    /**
     * Set when the jso extra contains an "assigned" key, whatever its value. Together with the
     * date check in activity_handleMessage, it decides whether the cancel button appears.
     */
    protected boolean assigned = false;
    /**
     * Copied onto the view's view_phone, which hides or shows phone numbers in detail rows.
     */
    protected boolean view_phone = false;
    /**
     * Replaced in onCreate by the helper's server address; the literal only holds until then.
     */
    private String nearby_svr = "https://www.queue-service.example/" ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the view is constructed, because the constructor takes nearby_svr.
        nearby_svr = BravivexApplication.getHelper(this).get_nearby_svr();
        setContentView(R.layout.appointment_summary_layout);

        actionBar.setSubtitle("Appointment Summary");
        disable_ads();
        Bundle extras = this.getIntent().getExtras();
        // With no extras, nothing is loaded and appointmentSummaryView stays null.
        if (extras != null) {
            Log.d("clinicapp", "user_profile:5");

            userid = extras.getString("userid", "");
            Log.d("clinicapp", "user_profile:6" + userid);
            docid = extras.getString("docid", "");
            venueid = extras.getString("venueid", "");
            view_phone = extras.getBoolean("view_phone", false);
            try {
                // An empty or malformed jso throws JSONException. That skips the header and all
                // three click listeners, but the view is still created and loaded after the catch.
                JSONObject jso = new JSONObject(extras.getString("jso", ""));
                if (jso.has("assigned"))
                    assigned = true;
                AQuery aq = new AQuery(this);
                String profile_url = jso.optString("profile_url");
                // Crops the downloaded profile picture to a circle before it is shown.
                BitmapAjaxCallback cb = new BitmapAjaxCallback() {
                    @Override
                    public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                        iv.setImageBitmap(GLClockDesign.getCirclularBitmap(bm));
                    }
                };
                cb.url(profile_url).animation(-1).ratio(1.0f);
                aq.id(R.id.profile_img).image(cb);
                String doctor_name = jso.optString("title") + " " + jso.optString("name");
                // The name is written only when "name" is present.
                if (jso.has("name"))
                    aq.id(R.id.doctor_name).text(doctor_name);
                if (jso.has("subclinic"))
                    aq.id(R.id.doctor_clinic).text(jso.optString("subclinic"));
                // The expert and qualification values are not displayed; when present, their text
                // views are only cleared.
                if (jso.has("expert"))
                    aq.id(R.id.doctor_expertise).text("");
                if (jso.has("qualification"))
                    aq.id(R.id.doctor_qualification).text("");

                // All three buttons start hidden; activity_handleMessage reveals them once a 169
                // or 170 load reports back.
                findViewById(R.id.back_id).setVisibility(View.GONE);
                findViewById(R.id.cancel_id).setVisibility(View.GONE);
                findViewById(R.id.sms_id).setVisibility(View.GONE);

                findViewById(R.id.back_id).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Reloads the day list only for ACCEPTED appointments.
                        // appointmentSummaryView is assigned later in onCreate, which works
                        // because the listener only runs on a click.
                        if(appointmentSummaryView.appt_status.equals("ACCEPTED"))
                        appointmentSummaryView.get_appointment_list();
                    }
                });
                findViewById(R.id.cancel_id).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // admin_note true asks the template screen for notes too; result 1081
                        // reads both sms_text and admin_notes.
                        Intent intent = new Intent(AppointmentSummaryActivity.this, MessageTemplateActivity.class);
                        intent.putExtra("admin_note", true);
                        intent.putExtra("venueid", venueid);
                        startActivityForResult(intent, 1081);

                    }
                });
                findViewById(R.id.sms_id).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        JSONObject jso;
                        int selected_count = 0;
                        // Counts rows in the view's list container whose tag JSON has select equal
                        // to 1; long-pressing a detail row toggles that flag. For example, rows
                        // with select 1, 0 and no key give a count of 1, so the template screen
                        // opens; a count of 0 shows the prompt instead.
                        for(int index = 0;index<appointmentSummaryView.rl.getChildCount();index++)
                        {
                            View viewobj = appointmentSummaryView.rl.getChildAt(index);
                            jso = (JSONObject) viewobj.getTag();
                            if (jso != null)
                            {
                                if (jso.has("select"))
                                {
                                    if(jso.optInt("select") == 1)
                                    {
                                        selected_count++;
                                    }
                                }
                            }
                        }
                        if(selected_count>0)
                        {
                            Intent intent = new Intent(AppointmentSummaryActivity.this, MessageTemplateActivity.class);
                            intent.putExtra("admin_note", false);
                            intent.putExtra("venueid", venueid);
                            startActivityForResult(intent, 1080);
                        }
                        else
                            showMsg("Please select patient!");

                    }
                });
            } catch (JSONException e) {
            }

            // Fields are set before firstLoad because getUrl reads docid, appt_date, appt_status
            // and site when it builds the request.
            appointmentSummaryView = new AppointmentSummaryView(this, findViewById(android.R.id.content), userid, nearby_svr, venueid);
            appointmentSummaryView.view_phone = view_phone;
            // Cleared so that the view's firstload_cond (not loaded, not loading, userid non-null)
            // allows the first load.
            appointmentSummaryView.bfirst_loaded = false;
            appointmentSummaryView.mHandler = mUpdateHandler;
            appointmentSummaryView.docid = docid;
            appointmentSummaryView.assigned = assigned;
            appointmentSummaryView.site = "apps";
            appointmentSummaryView.appt_date = extras.getString("appt_date", "");
            // ACCEPTED is the default when no status extra was passed; the back button and back
            // reload depend on it.
            appointmentSummaryView.appt_status = extras.getString("appt_status", "ACCEPTED");
            Log.d(tag, "appointsumm:" + venueid+" appt_status:"+appointmentSummaryView.appt_status);
            if(appointmentSummaryView.appt_status.equals("RESCHEDULED")) {
                actionBar.setSubtitle("Appointment Rescheduled");
            }

            // A non-empty appt_date opens that day's detail (170) directly; an empty one loads the
            // day list (169).
            if (appointmentSummaryView.appt_date.length() > 0) {
                findViewById(R.id.back_id).setVisibility(View.GONE);
                appointmentSummaryView.init_cmd = 170;
            }
            else {
                appointmentSummaryView.init_cmd = 169;
            }
            appointmentSummaryView.firstLoad();
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1080:
                if (resultCode == RESULT_OK) {
                    List<Integer> selected_sync_patient = new ArrayList<>();
                    JSONObject jso;
                    // Collects the syncid of each selected row and clears its flag and highlight,
                    // so the next send starts with nothing selected. For example, if a row with
                    // syncid 41 is selected and one with 42 is not, users becomes [41].
                    for(int index = 0;index<appointmentSummaryView.rl.getChildCount();index++)
                    {
                        View viewobj = appointmentSummaryView.rl.getChildAt(index);
                        jso = (JSONObject) viewobj.getTag();
                        if (jso != null)
                        {
                            if (jso.has("select"))
                            {
                                try {
                                    if(jso.optInt("select") == 1)
                                    {
                                        jso.put("select",0);
                                        viewobj.findViewById(R.id.color_layer).setBackgroundResource(R.color.colorPrimaryLight);
                                        selected_sync_patient.add(jso.optInt("syncid"));
                                    }
                                } catch (JSONException e) {

                                }
                            }
                        }
                    }
                    String sms_txt = data.getStringExtra("sms_text");
                    MixedArray objarray = new MixedArray();
                    objarray.put("cmd", 2004);
                    objarray.put("message", sms_txt);
                    objarray.put("users", selected_sync_patient);
                    objarray.put("cancel", 0);

                    // send_message_to_patient adds userid and venueid, serializes the map and
                    // posts it as function 7000.
                    appointmentSummaryView.send_message_to_patient(objarray);
                }
                break;
            case 1081:
                if (resultCode == RESULT_OK) {
                    String sms_txt = data.getStringExtra("sms_text");
                    String admin_notes = data.getStringExtra("admin_notes");
                    MixedArray objarray = new MixedArray();
                    // appt_date here is the view's current value, which changes to the tapped day
                    // whenever a list row is double-tapped.
                    objarray.put("cmd", 2005);
                    objarray.put("message", sms_txt);
                    objarray.put("admin_notes", admin_notes);
                    objarray.put("docid", appointmentSummaryView.docid);
                    objarray.put("appt_date", appointmentSummaryView.appt_date);
                    appointmentSummaryView.send_message_to_patient(objarray);
                }
                break;
        }
    }

    /**
     * Registered in a field initializer, so registration happens before the activity starts, as
     * the Activity Result API requires. Its callback repeats the 1080 handling: it collects and
     * clears the selected rows, then sends command 2004.
     */
    ActivityResultLauncher<Intent> startActivityForResult =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == RESULT_OK) {
                    Intent data = result.getData();

                    List<Integer> selected_sync_patient = new ArrayList<>();
                    JSONObject jso;
                    for (int index = 0; index < appointmentSummaryView.rl.getChildCount(); index++) {
                        View viewobj = appointmentSummaryView.rl.getChildAt(index);
                        jso = (JSONObject) viewobj.getTag();
                        if (jso != null) {
                            if (jso.has("select")) {
                                try {
                                    if (jso.optInt("select") == 1) {
                                        jso.put("select", 0);
                                        viewobj.findViewById(R.id.color_layer).setBackgroundResource(R.color.colorPrimaryLight);
                                        selected_sync_patient.add(jso.optInt("syncid"));
                                    }
                                } catch (JSONException e) {

                                }
                            }
                        }
                    }

                    String sms_txt = data.getStringExtra("sms_text");
                    MixedArray objarray = new MixedArray();
                    objarray.put("cmd", 2004);
                    objarray.put("message", sms_txt);
                    objarray.put("users", selected_sync_patient);
                    objarray.put("cancel", 0);

                    appointmentSummaryView.send_message_to_patient(objarray);
                }
            });



    @Override
    protected void activity_handleMessage(Message msg) {
        // Any exception raised while switching buttons is swallowed, leaving the visibility as it
        // was.
        try {
            switch (msg.what) {
                // On the day list, cancel and SMS are hidden: only detail rows carry the select
                // flag that SMS needs.
                case 169:
                    findViewById(R.id.back_id).setVisibility(View.GONE);
                    findViewById(R.id.cancel_id).setVisibility(View.GONE);
                    findViewById(R.id.sms_id).setVisibility(View.GONE);
                    if(appointmentSummaryView.appt_status.equals("ACCEPTED")) {
                        findViewById(R.id.back_id).setVisibility(View.VISIBLE);
                    }
                    break;
                case 170:
                    if(appointmentSummaryView.appt_status.equals("ACCEPTED")) {
                        findViewById(R.id.back_id).setVisibility(View.VISIBLE);
                    }
                    Calendar calendar = Calendar.getInstance();
                    // Zero padding to yyyy-MM-dd makes plain string comparison follow calendar
                    // order. Month 3 becomes "03", which sorts before "11"; an unpadded "3" would
                    // sort after it.
                    String today = String.format("%04d-%02d-%02d",calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH)+1,calendar.get(Calendar.DAY_OF_MONTH),calendar.get(Calendar.HOUR_OF_DAY));
                    String appt_date = appointmentSummaryView.appt_date;
                    Log.d("notify:",today+":"+appt_date+" "+today.compareTo(appt_date)+" "+appt_date.compareTo(today));
                    // cancelling is only offered for today or later appointments
                    if((today.compareTo(appt_date)<=0) && assigned)
                        findViewById(R.id.cancel_id).setVisibility(View.VISIBLE);
                    // SMS is offered for every detail view, whatever its date.
                    findViewById(R.id.sms_id).setVisibility(View.VISIBLE);
                    break;
                case 7000:
                    // arg1 of 1 closes the screen, returning RESULT_OK with the intent that
                    // launched it.
                    if (msg.arg1 == 1) {
                        setResult(RESULT_OK, getIntent());
                        finish();
                    }
                    break;

            }
        } catch (Exception e) {

        }

    }


}
