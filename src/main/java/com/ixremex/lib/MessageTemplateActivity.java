/*
 * Lets the user pick an SMS template for a venue and returns the chosen text. onCreate asks
 * ChkServer for the venue's templates. Each template that arrives as a 7001 message with arg1 0
 * becomes a button in a horizontal strip, and tapping a button copies its template_text into the
 * message field. Send returns that text and the admin note field on the launching intent, and
 * refuses while the message field is empty.
 */
package com.ixremex.lib;

import com.bravivex.lib.BravivexApplication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravivex.lib.ChkServer;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageTemplateActivity extends baseActivity {

    ChkServer chkServer;
    String nearby_svr = "https://www.actif.my/";
    String nearby_svr2 = "https://www.actif.my/";
    JSONArray jarray = null;
    LinearLayout hrl;
    /**
     * Set from the admin_note extra. When it is false the admin note field is hidden, but its text
     * is still read and returned on send.
     */
    private boolean admin_note = false;
    private String  venueid = "" ;
    private String tag = "msgTemplate";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both servers are the one the settings name.
        nearby_svr = nearby_svr2 = BravivexApplication.getHelper(this).get_nearby_svr();

        setContentView(R.layout.sms_template_layout);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            admin_note = extras.getBoolean("admin_note", false);
            venueid = extras.getString("venueid", "");
        }

        chkServer = new ChkServer(this, nearby_svr, "apps");
        chkServer.mHandler = mUpdateHandler;
        chkServer.TAG = tag;

        chkServer.get_sms_template( venueid);

        LayoutInflater inflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // The reused horiz_view_venue layout has its label and both buttons hidden, leaving only
        // shapeLayout, held as hrl, as the container for template buttons.
        View I_View = inflater.inflate(R.layout.horiz_view_venue, null);
        TextView textView = (TextView) I_View.findViewById(R.id.id_nearby_tv);
        textView.setVisibility(View.GONE);

        View v = I_View.findViewById(R.id.new_button);
        v.setVisibility(View.GONE);
        v = I_View.findViewById(R.id.enable_auto_nearby);
        v.setVisibility(View.GONE);

        hrl = (LinearLayout) I_View.findViewById(R.id.shapeLayout);
        LinearLayout ll = (LinearLayout) findViewById(R.id.event_list_buttons1);
        ll.addView(I_View);

        if (!admin_note){
            v = (View)findViewById(R.id.admin_note_id);
            v.setVisibility(View.GONE);
        }

        Button button = (Button)findViewById(R.id.send_id);
        button.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                EditText admin_note_id = (EditText)findViewById(R.id.admin_note_id);
                EditText sms_text_id = (EditText)findViewById(R.id.sms_text_id);
                if ( sms_text_id.getText().toString().length() > 0) {
                    // The reply is the launching intent itself, so its original extras, such as
                    // venueid and admin_note, go back together with sms_text and admin_notes.
                    Intent reply = getIntent();
                    reply.putExtra("sms_text", sms_text_id.getText().toString());
                    reply.putExtra( "admin_notes", admin_note_id.getText().toString());
                    setResult(Activity.RESULT_OK, reply);
                    finish();
                }
                else
                    showMsg( "Please select template!");
            }
        }) ;

        disable_ads();
    }

    View add_sms_template (JSONObject jsonObject){
        Button button = new Button (this);
        // The template's JSON is stored on the button as its tag, so the click listener reads the
        // tag back instead of holding a reference to jsonObject.
        button.setTag(jsonObject);
        button.setText( jsonObject.optString("template_name"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject jobject = (JSONObject)v.getTag();
                EditText sms_text_id = (EditText)findViewById(R.id.sms_text_id);
                sms_text_id.setText( jobject.optString("template_text"));
            }
        });

        return button;
    }

    @Override
    protected void activity_handleMessage(Message msg) {
        try {
            switch (msg.what) {

                case 7001:
                    // Only messages with arg1 0 add a button. Each button is a third of the screen
                    // wide, for example 360 pixels on a 1080-pixel display. Other message codes,
                    // and any exception such as a payload that is not a JSONObject, are ignored.
                    if ( msg.arg1 == 0) {
                        JSONObject jobject = (JSONObject) msg.obj;
                        Log.d( tag, "item:" + jobject.toString());
                        View btn = add_sms_template( jobject);
                        if ( btn != null) {
                            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                            btn.setLayoutParams(new ViewGroup.LayoutParams(displayMetrics.widthPixels / 3, ViewGroup.LayoutParams.WRAP_CONTENT));
                            hrl.addView(btn);
                        }
                    }
                    break;
            }
        } catch (Exception ex) {
        }
    }

}
