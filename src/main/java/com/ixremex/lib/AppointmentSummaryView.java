/*
 * Loads and lists a doctor's appointments inside the scrolling container managed by
 * genericScroller. There are two list types: a list of days (169) and one day's patients (170).
 * There is also a send command (7000) for messages to patients. getUrl builds the URL and query
 * string for each type, InsertItems turns each returned JSON item into a row, and onPostAction
 * reports completion through send_message. Double-tapping a day row switches to that day's detail
 * via get_appointment_detail. Long-pressing a detail row toggles the select flag in the row's tag
 * JSON, which the activity reads to choose message recipients. The owning activity fills the
 * public fields before the first load.
 */
package com.ixremex.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.daasuu.bl.ArrowDirection;
import com.daasuu.bl.BubbleLayout;
import com.bravivex.lib.GLClockDesign;
import com.bravivex.lib.MyScrollView;
import com.bravivex.lib.genericScroller;

import de.ailis.pherialize.MixedArray;
import de.ailis.pherialize.Pherialize;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentSummaryView extends  genericScroller
{
    protected String nearby_svr;
    public String site = "";
    private String tag = "apptSummView";
    public String venueid = "";
    public String docid = "";
    /**
     * The day row touched last. The touch listener sets it and onDoubleTap reads it to know which
     * day was tapped.
     */
    protected View viewobj = null;
    /**
     * Running row counter. Day rows use its parity for striping and detail rows print it as "n) ".
     * It is reset to 0 before a detail load triggered by double-tap.
     */
    protected int item_index = 0;
    public boolean assigned = false;
    /**
     * Date sent with 170 requests. get_appointment_detail replaces it with the tapped row's date,
     * and the activity also reads it for the cancel check and command 2005.
     */
    public String appt_date = "";
    public String appt_status = "ACCEPTED";
    /**
     * When false, detail rows hide the whole phone block.
     */
    public boolean view_phone = true;
    /**
     * Field initializers run after the genericScroller constructor, so context here is whatever
     * that constructor stored.
     */
    final GestureDetector gd = new GestureDetector(context,new GestureDetector.SimpleOnGestureListener(){
        @Override
        public boolean onDown(MotionEvent event) {
            // Returning true on down keeps the detector receiving the rest of the gesture; with
            // false, double taps would never be seen.
            return true;
        }

        @Override
        public void  onLongPress (MotionEvent event)
        {
            super.onLongPress(event);
        }
        @Override
        public boolean onDoubleTapEvent(MotionEvent event)
        {
            return true;
        }
        @Override
        public boolean onDoubleTap(MotionEvent e)
        {
            // The tag is the day's JSON. Only rows carrying appt_date start a detail load.
            JSONObject jso = (JSONObject) viewobj.getTag();
            if (jso.has("appt_date"))
            {
                // Makes the first detail row read "1) ".
                item_index = 0;
                if(get_appointment_detail(jso) && TitleView != null)
                     TitleView.setVisibility(View.VISIBLE);
            }
            return true;
        }
    });

    public AppointmentSummaryView(Context context, View rootView, String userid, String nearby_svr, String venueid) {
        super(context,rootView,(MyScrollView)rootView.findViewById(R.id.fragment_scroll_id),
                (LinearLayout)rootView.findViewById(R.id.big_frame),
                userid,nearby_svr);
        // Stays 0 until the activity sets 169 or 170 before calling firstLoad.
        init_cmd = 0;
        this.nearby_svr = nearby_svr;
        this.venueid = venueid;

    }


    @Override
    protected boolean firstload_cond()
    {
        // True only when no first load has happened, none is running and userid is non-null.
        return(!bfirst_loaded && !bloading && (userid != null));
    }

    public void send_message_to_patient(MixedArray objarray)
    {
        try {
            // userid and venueid are added to every command map, whichever caller built it.
            objarray.put("userid",userid);
            objarray.put("venueid",venueid);
            // Pherialize writes the map in PHP serialize format, then it is URL-encoded so it can
            // travel as one form value. UTF-8 is always supported, so the catch never fires in
            // practice.
            String meta_data = URLEncoder.encode(Pherialize.serialize(objarray), "UTF-8");
            // querystr is set before do_svr_action because getUrl's 7000 case only sets the URL
            // and keeps this query.
            querystr = "function_id=" +String.valueOf(7000) +
                    "&meta_data=" + meta_data;
            do_svr_action(7000,null,null,true);

        } catch (UnsupportedEncodingException e) {

        }

    }

    @Override
    protected String getUrl(int list_type,View viewobj)
    {
        String url = null;
        switch (list_type)
        {
            case 170:
                url = nearby_svr + site + "/sc_functions.php";
                // The detail query sends the day in appt_date plus the paging values mode and
                // id_2, which get_appointment_detail resets to 0. list_type is stored so
                // InsertItems chooses the detail row builder.
                querystr = "function_id=" + String.valueOf(list_type) +
                        "&userid=" + userid + "&venueid=" + venueid + "&docid=" + docid + "&date=" + appt_date +
                        "&mode=" + String.valueOf(mode) +
                        "&id=" + String.valueOf(id_2)+"&appt_status="+appt_status;
                this.list_type = list_type;
                break;
            case 169:
                // the list starts five days before today
                Calendar calendar = Calendar.getInstance();
                // add rolls back the month and year as needed; on the 3rd of a month, for example,
                // the result falls near the end of the previous month.
                calendar.add(Calendar.DATE, -5);
                int year = calendar.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, hence the +1. Padding keeps yyyy-MM-dd, so month 7
                // and day 4 become "07" and "04".
                int month = calendar.get(Calendar.MONTH) + 1;
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                String month_s = String.valueOf(month);
                if (month_s.length() < 2)
                    month_s = "0" + month_s;
                String day_s = String.valueOf(day);
                if (day_s.length() < 2)
                    day_s = "0" + day_s;
                String current_date = String.valueOf(year) + "-" + month_s + "-" + day_s;

                url = nearby_svr + site + "/sc_functions.php";
                querystr = "function_id=" + String.valueOf(list_type) +
                        "&userid=" + userid + "&venueid=" + venueid + "&docid=" + docid + "&date=" + current_date +
                        "&mode=" + String.valueOf(mode) +
                        "&id=";
                this.list_type = list_type;
                break;
            case 7000:
                url = nearby_svr + site + "/sc_functions.php";
                break;
            default:
                break;
        }

        // For 7000, the logged query is the one send_message_to_patient built.
        Log.d(tag, url + "?" + querystr);
        return (url);

    }

    /**
     * Returns false without a message when a load is already running. It shows "process busy!"
     * only when do_server_action itself refuses.
     */
    public boolean get_appointment_detail(JSONObject jso)
    {
        if (!bloading) {
            // Empties the list and resets the paging counters so the detail starts on a fresh
            // page.
            Clear();
            list_type = 170;
            mode = 0;
            id_2 = 0;
            // A row without appt_date sets an empty date.
            appt_date = jso.optString("appt_date");
            last_index = -1;
            bot_scroll = false;
            if(TitleView != null)
                TitleView.setVisibility(View.VISIBLE);
            if (do_server_action(list_type, null, null)) {
                return (true);
            }
            showMsg("process busy!");
        }
        return (false);
    }

    /**
     * Same reset as get_appointment_detail but with list type 169. appt_date is left unchanged,
     * because getUrl computes the list's own start date.
     */
    public boolean get_appointment_list()
    {
        if (!bloading)
        {
            Clear();
            list_type = 169;
            mode = 0;
            id_2 = 0;
            last_index = -1;
            bot_scroll = false;
            if(TitleView != null)
                TitleView.setVisibility(View.VISIBLE);
            if(do_server_action(list_type,null,null))
            {
                return (true);
            }
            showMsg("process busy!");
        }
        return (false);
    }


    /**
     * Builds one patient row for a day's detail. It shows queue data and phones, and optionally a
     * collapsible conversation of messages.
     */
    void insertAppointmentDetailLayer(JSONObject jso)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewobj = inflater.inflate(R.layout.specialist_appointment_detail, null);

        // Incremented before use, so the first row is numbered 1.
        item_index++;

        viewobj.findViewById(R.id.color_layer).setBackgroundResource(R.color.colorPrimaryLight);

        AQuery aq = new AQuery(viewobj);
        TextView tv = (TextView) viewobj.findViewById(R.id.appointment_date);
        tv.setText(String.valueOf(item_index) + ") " + jso.optString("appt_date"));
        // Empty queue fields hide their views instead of showing blanks.
        if(jso.optString("queue_date").length()>0)
            ((TextView)viewobj.findViewById(R.id.queue_date)).setText(jso.optString("queue_date"));
        else
            viewobj.findViewById(R.id.queue_date).setVisibility(View.GONE);
        if(jso.optString("queueno").length()>0)
        {
            String queueno = jso.optString("queueno");
            String alias = jso.optString("alias");
            String alias_num = jso.optString("alias_num");
            if(alias.length()>0)
            {
                // The alias replaces the first alias_num.length() characters of the queue number.
                // For example, queueno "1005" with alias_num "10" and alias "B" shows "B05".
                queueno = alias + queueno.substring(alias_num.length());
            }
            ((TextView)viewobj.findViewById(R.id.queueno)).setText(queueno);
        }
        else
            viewobj.findViewById(R.id.queueno).setVisibility(View.GONE);


        if(jso.optString("queue_status").length()>0)
            ((TextView)viewobj.findViewById(R.id.queue_status)).setText(jso.optString("queue_status"));
        else
            viewobj.findViewById(R.id.queue_status).setVisibility(View.GONE);
        ((TextView)viewobj.findViewById(R.id.patient_name)).setText(jso.optString("patient_name"));
        if(!view_phone)
            viewobj.findViewById(R.id.phone_layer).setVisibility(View.GONE);
        else {
            ((TextView) viewobj.findViewById(R.id.phonenum1)).setText("Pri:" + jso.optString("patient_pri_phone"));
            TextView tv_phone = (TextView) viewobj.findViewById(R.id.phonenum2);
            // The secondary phone is written only when non-empty; otherwise phonenum2 keeps its
            // layout text.
            if (jso.optString("patient_sec_phone").length() > 0) {
                tv_phone.setText("Sec:" + jso.optString("patient_sec_phone"));
            }
        }
        viewobj.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view)
                {
                    // The tag is the row's JSON, set further down before the row is added. A
                    // missing or 0 select becomes 1 with a blue highlight, and 1 becomes 0 with
                    // the light background. The activity counts and resets this same flag.
                    JSONObject jso = (JSONObject) view.getTag();
                    try {
                        if (jso.has("select")) {
                            if (jso.optInt("select") == 1) {
                                jso.put("select", 0);
                                view.findViewById(R.id.color_layer).setBackgroundResource(R.color.colorPrimaryLight);
                            } else {
                                jso.put("select", 1);
                                view.findViewById(R.id.color_layer).setBackgroundResource(R.color.materialcolorpicker__blue);
                            }
                        } else {
                            jso.put("select", 1);
                            view.findViewById(R.id.color_layer).setBackgroundResource(R.color.materialcolorpicker__blue);
                        }
                    } catch (JSONException e) {

                    }
                    return (true);
                }
            });

        if(jso.has("cons"))
        {
            try {
                final LinearLayout ll_colorlayer = (LinearLayout) viewobj.findViewById(R.id.color_layer);
                final LinearLayout conversation_layer = (LinearLayout)inflater.inflate(R.layout.conversation_summary_layout,null);
                ll_colorlayer.addView(conversation_layer);
                // If cons is not an array, the JSONException skips the rest of the conversation
                // block, but the row is still added.
                JSONArray cons_list = jso.getJSONArray("cons");
                TextView tv_conversation_count = (TextView) viewobj.findViewById(R.id.conversation_count);
                // The badge shows the message count and gets the circle background when non-empty;
                // it turns green below if any message was received.
                tv_conversation_count.setText(String.valueOf(cons_list.length()));
                if(cons_list.length()>0)
                tv_conversation_count.setBackgroundResource(R.drawable.badge_circle);
                int index = 0;
                boolean bshow_received = false;
                while(index < cons_list.length()) {
                    LinearLayout cons_layer = (LinearLayout) inflater.inflate(R.layout.appointment_cons_layout,null);

                    int action_id = cons_list.getJSONObject(index).optInt("action_id");
                    BubbleLayout bubbleLayoutspeak = (BubbleLayout)cons_layer.findViewById(R.id.bubble_id);
                    String phone = "";
                    // received messages point left, sent ones right
                    if(action_id == 10||action_id == 11||action_id == 21||action_id == 26)
                    {
                        bubbleLayoutspeak.setArrowDirection(ArrowDirection.LEFT);
                        bubbleLayoutspeak.setBubbleColor(context.getResources().getColor(com.bravivex.lib.R.color.darkergreen));
                        // Received messages with action 11 or 26 show the secondary phone; 10 and
                        // 21 show the primary phone.
                        if(action_id == 11||action_id == 26)
                            phone = jso.optString("patient_sec_phone");
                        else
                            phone = jso.optString("patient_pri_phone");
                        bshow_received = true;
                    }
                    else {

                        bubbleLayoutspeak.setArrowDirection(ArrowDirection.RIGHT);
                        bubbleLayoutspeak.setBubbleColor(context.getResources().getColor(com.bravivex.lib.R.color.adarkgreen));
                        // Right alignment comes from setting gravity on the bubble's existing
                        // LinearLayout params.
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bubbleLayoutspeak.getLayoutParams();
                        layoutParams.gravity = Gravity.RIGHT;
                        bubbleLayoutspeak.setLayoutParams(layoutParams);
                        // Sent messages with action 2 show the secondary phone; all other sent
                        // actions show the primary phone.
                        if(action_id == 2)
                            phone = jso.optString("patient_sec_phone");
                        else
                            phone = jso.optString("patient_pri_phone");
                    }
                    tv = (TextView) bubbleLayoutspeak.findViewById(R.id.conversation_text_id);
                    tv.setText(phone+"\r\n"+cons_list.getJSONObject(index).optString("time") + ":\r\n" +cons_list.getJSONObject(index).optString("msg_txt"));
                    conversation_layer.addView(cons_layer);
                    index = index + 1;
                }
                if(bshow_received)
                    ((TextView) viewobj.findViewById(R.id.conversation_count)).setBackgroundResource(R.drawable.badge_circle_green);
                // The badge's tag holds the conversation layer, so its click listener can toggle
                // it without searching. The layer starts hidden.
                viewobj.findViewById(R.id.conversation_count).setTag(conversation_layer);
                conversation_layer.setVisibility(View.GONE);
                viewobj.findViewById(R.id.conversation_count).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v)
                    {
                        LinearLayout layer = (LinearLayout) v.getTag();
                        if (layer.getVisibility() == View.VISIBLE) {
                            layer.setVisibility(View.GONE);
                        }
                        else {
                            layer.setVisibility(View.VISIBLE);
                        }
                    }
                });


            }catch (JSONException e) {

            }
        }

        // The JSON becomes the row's tag, read by the long-press handler and by the activity's
        // selection scans.
        viewobj.setTag(jso);

        BitmapAjaxCallback cb = new BitmapAjaxCallback(){
            @Override
            public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                iv.setImageBitmap(GLClockDesign.getCirclularBitmap(bm));
            }
        };

        cb.url(jso.optString("profile_url")).animation(-1).ratio(1.0f);
        aq.id(R.id.profile_img).image(cb);

        if(mode == 2)
        {
            // In mode 2 with more than two children, the row is inserted before the last child so
            // that child stays at the end; with three children, for example, it goes to index 2.
            // Otherwise the row is appended.
            if(rl.getChildCount()>2)
                rl.addView(viewobj,rl.getChildCount()-1);
            else
                rl.addView(viewobj,rl.getChildCount());
        }
        else
            rl.addView(viewobj,rl.getChildCount());

    }

    /**
     * Builds one day row for the list: date, total and queue count. It has no long-press
     * selection; touches feed the gesture detector instead.
     */
    void insertAppointmentLayer(JSONObject jso)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        item_index++;
        View viewobj = inflater.inflate(R.layout.appointment_list, null);


        TextView tv = (TextView) viewobj.findViewById(R.id.appointment_date);
        tv.setText(jso.optString("appt_date"));
        // Odd counts (1st, 3rd, ...) get the light background, striping the list.
        if((item_index % 2) != 0)
            viewobj.findViewById(R.id.color_layer).setBackgroundResource(R.color.colorPrimaryLight);

        tv = (TextView) viewobj.findViewById(R.id.total_appoint);
        tv.setText(jso.optString("total"));
        viewobj.setTag(jso);

        // The queue count is hidden when the server sends no queue_count.
        if(jso.has("queue_count"))
            ((TextView) viewobj.findViewById(R.id.queue_count)).setText(jso.optString("queue_count"));
        else
            viewobj.findViewById(R.id.queue_count).setVisibility(View.GONE);
        Calendar calendar = Calendar.getInstance();
        viewobj.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                // Records which row was touched so onDoubleTap knows the day. The detector's
                // result decides whether the event is consumed.
                AppointmentSummaryView.this.viewobj = view;
                return gd.onTouchEvent(event);
            }
        });

        if(mode == 2)
        {
            if(rl.getChildCount()>2)
                rl.addView(viewobj,rl.getChildCount()-1);
            else
                rl.addView(viewobj,rl.getChildCount());
        }
        else {
            rl.addView(viewobj, rl.getChildCount());
        }

    }


    @Override
    protected void InsertItems(int list_type,View viewobj, JSONArray jarr, int index)
    {
        switch (list_type)
        {
            case 169:
                try {
                    insertAppointmentLayer(jarr.getJSONObject(index));
                } catch (JSONException e) {
                    Log.d(tag, e.getMessage());
                }
                break;
            case 170:
                try {
                    insertAppointmentDetailLayer(jarr.getJSONObject(index));
                } catch (JSONException e) {
                    Log.d(tag, e.getMessage());
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPostAction(int action,View viewobj,boolean mbnew_tag)
    {
        Log.d(tag, action + ":PostAction");
        switch (action)
        {
            case 169:
            case 170:
            case 7000:
                send_message(action,1,1,null);
                if(TitleView != null)
                    TitleView.setVisibility(View.GONE);
                break;

        }
    }


}
