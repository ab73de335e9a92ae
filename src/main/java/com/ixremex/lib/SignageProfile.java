/*
 * Shows a scrolling, location-based list of venues and renders each as a card with membership
 * controls. getUrl builds server requests: commands 56 and 57 page through two lists using mode,
 * id_2 and the device position, and 36 and 37 send or cancel a membership request for the venue
 * whose JSON is tagged on a card view. InsertTitle builds two tabs that clear and reload either
 * list. InsertLayer tags each card with its JSON, and later handlers and InsertItems read
 * member_status from that tag and write it back. onPostAction switches to list 57 once if the
 * first list 56 comes back empty.
 */
package com.ixremex.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.bravivex.lib.GLClockDesign;
import com.bravivex.lib.MyScrollView;
import com.bravivex.lib.genericScroller;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;

public class SignageProfile extends genericScroller {

    /**
     * Stays empty in this class.
     */
    public String country_code = "";
    /**
     * Holds the contact dialog's view, whose tag is the card being requested, so
     * dialogClickListener can reach both after the dialog closes.
     */
    private View lview = null;
    /**
     * Holds the last array received for command 56; onPostAction checks it to decide whether to
     * fall back to list 57.
     */
    private JSONArray json = null;
    /**
     * Holds the tab currently highlighted; it is reset to the darker colour when another tab is
     * chosen.
     */
    private LinearLayout ll_linear = null;

    /**
     * Inserted between nearby_svr and the script name to form every request URL.
     */
    public String site="";
    /**
     * When false, tapping a card opens CafeActivity for that venue.
     */
    public boolean signage_app = false;

    public SignageProfile(Context c, View view, String menuID, String offset){
        super(c, view,
        (MyScrollView) view.findViewById(R.id.fragment_scroll_id),
        (LinearLayout)view.findViewById(R.id.big_frame),
        menuID,
        offset);

        // Makes the signage list (56) the first command, matching the photo tab that InsertTitle
        // highlights first.
        init_cmd=56;
    }

    @Override
    protected boolean firstload_cond(){
        // Only true when nothing has loaded yet, no load is running and a location exists, because
        // getUrl reads mCurrentLocation for commands 56 and 57.
        if ((bfirst_loaded == false && bloading == false) && mCurrentLocation!=null) return true;
        return false;
    }

    @Override
    protected String getUrl(int cmd, View v){

        String url = null;
        // Commands 36 and 37 need v to carry the card's venue JSON as its tag; for example userid
        // u1 and venueid 9 give "function_id=36&userid=u1&venueid=9&info=...&administered=1".
        if ((cmd==36)||(cmd==37)){

            JSONObject jobject = (JSONObject)v.getTag();
            url= nearby_svr+site+"/sc_functions.php";
            querystr = "function_id="+String.valueOf(cmd)+"&userid="+userid+"&venueid="+jobject.optString("venueid");
            try{
                // The contact text comes from a free-text field, so it is URL-encoded as UTF-8; if
                // encoding throws, the info parameter is left out entirely.
                if (jobject.has("venue_contact")) querystr += "&info="+URLEncoder.encode(jobject.optString("venue_contact"), "UTF-8");
                else querystr += "&info=";

            }
            catch (Exception e){
            }
            querystr += "&administered="+jobject.optString("administered");

        }
        else if (cmd==56) {
            url = nearby_svr+site+"/sc_functions.php";
            // The same user id is sent as both userid and profile_id; mode and id_2 carry the
            // paging position that onPreprocess advances from each response.
            querystr = "function_id="+String.valueOf(56)+"&userid="+userid+"&profile_id="+userid+"&mode="+String.valueOf(mode)+"&id="+String.valueOf(id_2)+
                    "&lat="+String.valueOf(mCurrentLocation.getLatitude())+"&lng="+String.valueOf(mCurrentLocation.getLongitude());

            // Records which list is showing so the tab handlers and onPostAction agree on the
            // current list.
            list_type = cmd;
        }
        else if (cmd==57) {
            url = nearby_svr+site+"/sc_functions.php";
            querystr = "function_id="+String.valueOf(57)+"&userid="+userid+"&profile_id="+userid+"&mode="+String.valueOf(mode)+"&id="+String.valueOf(id_2)+
                    "&lat="+String.valueOf(mCurrentLocation.getLatitude())+"&lng="+String.valueOf(mCurrentLocation.getLongitude());

            list_type = cmd;
        }
        // Any other command yields null.
        return url;
    }

    public View InsertTitle(){

        // Builds the header with two tabs: the photo tab loads list 56 and the timeline tab loads
        // list 57.
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View lview = inflater.inflate(R.layout.bookmark_choice, null);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout layoutDay = (LinearLayout)lview.findViewById(R.id.layoutday);
        layoutDay.setLayoutParams(lparams);

        // The photo tab starts as the highlighted tab.
        ll_linear = (LinearLayout) lview.findViewById(R.id.id_photo);

        ll_linear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tab clicks are ignored while a request is in flight, so the list is not cleared
                // under a running load, and before a location is known.
                if (bloading || mCurrentLocation == null) return;
                // Clearing and resetting mode, id_2 and last_index makes the next request start
                // the chosen list from its first page.
                Clear();
                list_type = 56;
                mode = 0;
                id_2 = 0;
                last_index = -1;
                // The previous tab returns to the darker colour and the clicked one takes the
                // highlight.
                if (ll_linear != null) ll_linear.setBackgroundColor(context.getResources().getColor(com.bravivex.lib.R.color.darkergreen));

                ll_linear = (LinearLayout) v;
                ll_linear.setBackgroundColor(context.getResources().getColor(com.bravivex.lib.R.color.darkmidgreen));
                // The header spinner shows while loading; onPostAction hides it again.
                TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.VISIBLE);
                // A false return means the request was not started, which is reported as busy.
                if (!do_server_action(list_type, null, null))
                    showMsg("process busy!");
            }
        });

        LinearLayout ll_linear_1 = (LinearLayout) lview.findViewById(R.id.id_timeline);

        ll_linear_1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Applies the same guard as the photo tab before clearing and loading the timeline
                // list.
                if (bloading || mCurrentLocation == null) return;

                Clear();
                list_type = 57;
                mode = 0;
                id_2 = 0;
                last_index = -1;

                if (ll_linear != null) ll_linear.setBackgroundColor(context.getResources().getColor(com.bravivex.lib.R.color.darkergreen));

                ll_linear = (LinearLayout) v;
                ll_linear.setBackgroundColor(context.getResources().getColor(com.bravivex.lib.R.color.darkmidgreen));
                TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.VISIBLE);
                if (!do_server_action(list_type, null, null))
                    showMsg("process busy!");
            }
        });

        return lview;
    }

    /**
     * For 36 and 37 the response element carries the venue's new member_status. It is written back
     * into the card's tag JSON so the next button press acts on the new state, and the button is
     * relabelled. Command 56 keeps the array for onPostAction; every other command goes straight
     * to the base class.
     */
    protected void InsertItems(int cmd, View view, JSONArray json_, int index) {

        if ((cmd==36)||(cmd==37)){
            try {
                AQuery aq = new AQuery(view);
                JSONObject jsonobject = json_.getJSONObject(index);

                int member_status = jsonobject.getInt("member_status");
                Button btnMember = (Button) view.findViewById(R.id.admin_request);

                // Status 1 is a pending request; its cancel label depends on whether the venue's
                // administered count is above zero.
                if (member_status==1) {
                    btnMember.setBackgroundResource(R.drawable.button_bg_highlight);
                    JSONObject jobject = (JSONObject)view.getTag();
                    jobject.put("member_status", member_status);

                    if (jobject.getInt("administered")>0) btnMember.setText("MEMBER CANCEL REQUEST");
                    else btnMember.setText("ADMIN CANCEL REQUEST");
                }
                else if (member_status==0)   {
                    btnMember.setBackgroundResource(com.bravivex.lib.R.drawable.button_bg_transparent);
                    JSONObject jobject = (JSONObject) view.getTag();
                    jobject.put("member_status", member_status);
                    btnMember.setText("ADMIN REQUEST");
                }
                else if (member_status==2)   {
                    JSONObject jobject = (JSONObject) view.getTag();
                    jobject.put("member_status", member_status);
                    btnMember.setBackgroundResource(R.drawable.button_bg_highlight);
                    btnMember.setText("ADMINISTERED");
                }
                else if (member_status==4) {
                    JSONObject jobject = (JSONObject) view.getTag();
                    jobject.put("member_status", member_status);
                    btnMember.setBackgroundResource(R.drawable.button_bg_highlight);
                    btnMember.setText("MEMBER");
                }
                else {
                    JSONObject jobject = (JSONObject) view.getTag();
                    jobject.put("member_status", member_status);
                    btnMember.setBackgroundResource(R.drawable.button_bg_highlight);
                    btnMember.setText("BLOCKED");
                }
            }
            catch (JSONException e) {
            }

        }
        else if (cmd==56) {
            json = (JSONArray)json_;
            // The base class still renders the items after the array reference has been stored.
            super.InsertItems(cmd, view, json_, index);
        }
        else super.InsertItems(cmd, view, json_, index);

    }

    /**
     * Inflates one venue card and tags it with jsonobject. Every handler here reaches the venue
     * data through that tag, either directly or through a button whose tag is the card.
     */
    protected View InsertLayer(int type, JSONObject jsonobject){

        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View item = inflater.inflate(R.layout.bookmark_signage, null);
        item.setTag(jsonobject);
        AQuery aq = new AQuery(item);

        try{
            aq.id(R.id.backgnd_id).progress(null).image(jsonobject.optString("backgnd_url"), true, true, 200, 0, null, -1, Float.MAX_VALUE);
            // A missing url_link throws here, and the card is returned with only the background
            // request set up.
            String tag = jsonobject.getString("url_link");
            BitmapAjaxCallback cb = new BitmapAjaxCallback(){
                @Override
                public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                    // Each downloaded profile image is cropped to a circle before display.
                    iv.setImageBitmap(GLClockDesign.getCirclularBitmap(bm));
                }
            };

            cb.url(tag).animation(-1).ratio(1.0f);
            aq.id(R.id.profile_img).image(cb);

            aq.id(R.id.venue_name).text(jsonobject.optString("name"));

            // Builds the place line: locality "A" with city "B" gives "A, B", and no locality
            // gives just the city.
            String text_f = jsonobject.optString("locality");
            String desc = "";
            if (text_f.length()>0){
                if (jsonobject.optString("city").length()>0) desc = text_f+", "+jsonobject.optString("city");
            }
            else desc = jsonobject.optString("city");
            // Three text slots show locality, description and distance. When a value is missing,
            // the later values move up a slot and unused views are hidden. For example, place "A,
            // B" with no venue_desc and distance 1.5 shows "A, B" then "  1.50 km", because %6.02f
            // pads to six characters.
            if (desc.length()>0){
                aq.id(R.id.venue_locality).text(desc);
                if (jsonobject.optString("venue_desc").length()==0) {
                    aq.id(R.id.venue_desc).text(String.format("%6.02f km", jsonobject.getDouble("distance")));
                    TextView tvdistance = (TextView)item.findViewById(R.id.distance);
                    tvdistance.setVisibility(View.GONE);
                }
                else {
                    aq.id(R.id.venue_desc).text(jsonobject.optString("venue_desc"));
                    aq.id(R.id.distance).text(String.format("%6.02f km", jsonobject.getDouble("distance")));
                }
            }
            else {
                if (jsonobject.optString("venue_desc").length()==0) {
                    aq.id(R.id.venue_locality).text(String.format("%6.02f km", jsonobject.getDouble("distance")));
                    TextView tvdesc = (TextView)item.findViewById(R.id.venue_desc);
                    tvdesc.setVisibility(View.GONE);
                    TextView tvdistance = (TextView)item.findViewById(R.id.distance);
                    tvdistance.setVisibility(View.GONE);
                }
                else {
                    aq.id(R.id.venue_locality).text(jsonobject.optString("venue_desc"));
                    aq.id(R.id.venue_desc).text(String.format("%6.02f km", jsonobject.getDouble("distance")));
                    TextView tvdistance = (TextView)item.findViewById(R.id.distance);
                    tvdistance.setVisibility(View.GONE);
                }
            }

            // The handler reads the venue from the clicked view's tag rather than from jsonobject.
            item.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    try {
                        JSONObject jobject = (JSONObject) view.getTag();
                        if (signage_app==false){
                            // When signage_app is false, opens CafeActivity with the current
                            // userid and this venue's venueid.
                            Intent intent = new Intent(context, CafeActivity.class);
                            intent.putExtra("userid",userid);
                            intent.putExtra("venueid",jobject.getString("venueid"));
                            context.startActivity(intent);
                        }
                        else {
                            int member_status;
                            if (jobject.has("member_status")) {
                                member_status = jobject.optInt("member_status");
                            }
                        }
                    }
                    catch (JSONException e) {
                    }
                }
            });

            // optInt returns 0 for a missing key, so the start button is hidden unless
            // member_status is exactly 2.
            if (jsonobject.optInt("member_status")!=2) item.findViewById(R.id.start_signage_button).setVisibility(View.GONE);
            Button btnStart = (Button)item.findViewById(R.id.start_signage_button);
            // The button's tag is the card, and the card's tag is the venue JSON, so the handler
            // looks it up in two steps.
            btnStart.setTag(item);
            btnStart.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    // Presses are ignored while a load runs or before data has loaded.
                    if (bloading||data_loaded==false) return;

                    JSONObject jobject;
                    View item = (View)view.getTag();
                    jobject = (JSONObject)item.getTag();
                    if (jobject.has("member_status")) {
                        int member_status = jobject.optInt("member_status");
                        if (member_status==2){
                            // Sends message 400 with the venue JSON only while member_status is
                            // still 2 at the time of the press.
                            send_message(400,null,jobject);
                            showMsg("Ok");
                        }
                    }
                }
            });

            Button btnMember = (Button)item.findViewById(R.id.admin_request);

            // Without member_status the button keeps its layout label and gets no click handler.
            if (jsonobject.has("member_status"))
            {
                int member_status = jsonobject.getInt("member_status");
                if (member_status==4)   {
                    btnMember.setText("MEMBER");
                    btnMember.setBackgroundResource(R.drawable.button_bg_highlight);
                }
                else if (member_status==3) {
                    btnMember.setText("BLOCKED");
                    btnMember.setBackgroundResource(R.drawable.button_bg_highlight);
                }
                else if (member_status==2) {
                    btnMember.setText("ADMIN");
                    btnMember.setBackgroundResource(R.drawable.button_bg_highlight);
                }
                else if (member_status==1) {
                    if (jsonobject.getInt("administered")>0) btnMember.setText("CANCEL MEMBER REQUEST");
                    else btnMember.setText("CANCEL ADMIN REQUEST");
                    btnMember.setBackgroundResource(R.drawable.button_bg_highlight);
                }
                else if (member_status==0) {
                    if (jsonobject.getInt("administered")>0) btnMember.setText("MEMBER REQUEST");
                    else {
                        // When administered is 0 and user_level is not 0, the label is left as the
                        // layout sets it.
                        if (jsonobject.getInt("user_level") == 0) btnMember.setText("ADMIN REQUEST");
                    }
                    btnMember.setBackgroundResource(com.bravivex.lib.R.drawable.button_bg_transparent);
                }

                btnMember.setTag(item);
                // Acts on the card's current member_status, which InsertItems updates after each
                // request. Status 0 sends request 36, through the contact dialog when
                // require_contact is 1. Status 1 sends cancel 37. Other statuses only show a
                // message.
                btnMember.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        if (bloading||data_loaded==false) return;
                        View item = (View)view.getTag();
                        try {
                            JSONObject jobject = (JSONObject) item.getTag();
                            if (jobject.getInt("member_status")==0) {
                                // Refuses the request when both administered and user_level are 0.
                                if ((jobject.getInt("administered")==0)&&jobject.getInt("user_level")==0){
                                    showMsg("You do not have the privilege to do the request!");
                                    return;
                                }
                                if (jobject.getInt("require_contact")==1){
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
                                    // Stored in the field and tagged with the card so
                                    // dialogClickListener can read the entered contact and find
                                    // the venue.
                                    lview = inflater.inflate(R.layout.admin_request, null);

                                    lview.setTag(item);

                                    TextView t = (TextView)lview.findViewById(R.id.mosque_name);
                                    t.setText(jobject.optString("name"));

                                    builder.setView(lview);

                                    builder.setMessage("Please provide info!");
                                    builder.setPositiveButton("Yes", dialogClickListener)
                                            .setNegativeButton("No", dialogClickListener).show();
                                }
                                else {
                                    // Turns the button green as immediate feedback; InsertItems
                                    // resets its look when the response arrives.
                                    view.setBackgroundColor(Color.rgb(0, 255, 0));
                                    if (!do_server_action(36,item,null))
                                        showMsg("process busy!");
                                    else {
                                        if (jobject.getInt("administered")>0) showMsg("Request to be member");
                                        else showMsg("Request to be administrator");
                                    }
                                }
                            }
                            else if (jobject.getInt("member_status")==1) {
                                view.setBackgroundColor(Color.rgb(0, 255, 0));
                                if (!do_server_action(37,item,null))
                                    showMsg("process busy!");
                                else {
                                    if (jobject.getInt("administered")>0) showMsg("Cancel Request to be member");
                                    else showMsg("Cancel Request to be administrator");
                                }
                            }
                            else if (jobject.getInt("member_status")==2) {
                                showMsg("Already administered");
                            }
                            else if (jobject.getInt("member_status")==4) {
                                showMsg("Already member!");
                            }
                            else {
                                showMsg("Blocked!");
                            }

                        } catch (JSONException e) {
                        }
                    }
                });
            }
        }
        catch (JSONException e) {
        }
        return item;
    }

    /**
     * When a response has an id, it becomes id_2, which getUrl sends on the next page request.
     * processed is forced true only for mode 0 or 1; for example {"id":42} with mode 0 sets id_2
     * to 42 and returns true.
     */
    protected boolean onPreprocess(int cmd, View view, JSONObject jobject, boolean processed){

        Log.d("SC", "onPreprocess cmd="+String.valueOf(cmd));
        try {
            if (jobject.has("id")){
                id_2 = jobject.getInt("id");
                if (mode==0&&processed==false) processed = true;
                if (mode==1&&processed==false) processed = true;
            }
        }
        catch (JSONException e) {
        }

        Log.d("SC", "onPreprocess done cmd="+String.valueOf(cmd));
        return (processed);
    }

    /**
     * Yes stores the typed contact in the card JSON as venue_contact, which getUrl encodes into
     * the info parameter, then sends request 36. No does nothing.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    try {
                        EditText e = (EditText)lview.findViewById(R.id.venue_contact);
                        View v = (View)lview.getTag();
                        JSONObject jobject = (JSONObject)v.getTag();
                        jobject.put("venue_contact", e.getText().toString());
                        Button btnMember = (Button)v.findViewById(R.id.admin_request);
                        btnMember.setBackgroundColor(Color.rgb(0, 255, 0));
                        if (!do_server_action(36,v,null))
                            showMsg("process busy!");
                        else showMsg("Request to be administrator");
                    }
                    catch (JSONException ee){
                    }
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        }
    };

    /**
     * After list 56 completes for the first time, a null or empty result moves the highlight to
     * the timeline tab and requests list 57. Every command then resets last_index, hides the
     * header spinner and passes on to the base class.
     */
    @Override
    protected void onPostAction(int cmd, View aview, boolean error_flag){
        if (cmd==56) {
            Log.d("SS", "cmd="+String.valueOf(cmd));

            // get_profile makes this fallback run only once, so later empty pages of list 56 do
            // not switch tabs.
            if (get_profile==false) {
                get_profile = true;
                Log.d("SS", "1 cmd="+String.valueOf(cmd));

                ll_linear = (LinearLayout) TitleView.findViewById(R.id.id_photo);
                if (json!=null) {
                    Log.d("SS", "2. cmd="+String.valueOf(cmd));
                    // nothing in the signage list: switch to the timeline
                    if (json.length()==0){
                        list_type = 57;
                        Log.d("SS", "3. cmd="+String.valueOf(cmd));

                        if (ll_linear != null) ll_linear.setBackgroundColor(context.getResources().getColor(com.bravivex.lib.R.color.darkergreen));
                        ll_linear = (LinearLayout) TitleView.findViewById(R.id.id_timeline);
                        ll_linear.setBackgroundColor(context.getResources().getColor(com.bravivex.lib.R.color.darkmidgreen));
                        TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.VISIBLE);
                        do_server_action(57, null, null);
                    }
                }
                else {
                    list_type = 57;
                    Log.d("SS", "3. cmd="+String.valueOf(cmd));
                    if (ll_linear != null) ll_linear.setBackgroundColor(context.getResources().getColor(com.bravivex.lib.R.color.darkergreen));
                    ll_linear = (LinearLayout) TitleView.findViewById(R.id.id_timeline);
                    ll_linear.setBackgroundColor(context.getResources().getColor(com.bravivex.lib.R.color.darkmidgreen));
                    TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.VISIBLE);
                    do_server_action(57, null, null);
                }
            }
        }
        // Resets last_index for every command, including ones that failed.
        last_index = -1;
        TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.GONE);
        super.onPostAction(cmd, aview, error_flag);
    }
}
