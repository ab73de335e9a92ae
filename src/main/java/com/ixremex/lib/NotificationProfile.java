/*
 * Renders a scrolling list of notification rows and runs the server actions behind their buttons,
 * building on genericScroller, which provides the inherited state used here (querystr, userid,
 * mode, id_2, init_cmd, mCurrentLocation) and helpers such as do_svr_action, send_message and
 * showMsg. getUrl turns a command number into an endpoint and fills querystr, either from that
 * state or from the JSON tagged on a row view. InsertLayer inflates one row per notification JSON,
 * picks the layout branch by notify_type, tags the row with that JSON and wires its buttons. A
 * button writes a new action_id into the tag and calls do_svr_action with 39 or 86, and getUrl's
 * cases for those numbers read the same tag. InsertItems applies each server reply back onto the
 * row, while the viewobj field passes the current row or dialog between touch, dialog and
 * double-tap handlers.
 */
package com.ixremex.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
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

/**
 * Overrides genericScroller's hooks. The numbers passed between them (38, 39, 86, 166, 7000) are
 * command ids, and the same values appear in both getUrl's switch and InsertItems' switch.
 */
public class NotificationProfile extends genericScroller {
    public String country_code = "";
    /**
     * Path segment placed before /sc_functions.php in getUrl's 86 and 39 cases. Changing it moves
     * only those two commands; 38, 166 and 7000 go to actif_functions.php directly under
     * nearby_svr.
     */
    public String site = "apps";
    private String tag = "notificationProfile";
    /**
     * When this is above zero, InsertLayer uses it in place of each row's own notify_type, so
     * every row in the list takes that one layout branch. The row JSON must still carry a numeric
     * notify_type, because it is read with getInt before the override is applied.
     */
    protected int parent_notify_type = 0;
    public String appid = "";
    /**
     * Chooses how a Get Queue press is finished in the 5000 and 5001 rows. When true, the built
     * meta_data goes to send_message with 201. When false, the request goes straight out through
     * do_svr_action with 7000, using the querystr the handler has just set.
     */
    public boolean qrscan = true; //need QRCode scanning
    /**
     * Passes the fragment_scroll_id scroll view and the big_frame container found inside v to the
     * base class, so v must be a layout that holds both ids. top_scroll is cleared for every list,
     * and init_cmd is stored so InsertLayer can test it later.
     */
    public NotificationProfile(Context context, View v, String token,
                               String formhost, int init_cmd,int id_2,int parent_notify_type) {
        super(context, v, (MyScrollView) v.findViewById(
                R.id.fragment_scroll_id),
                (LinearLayout) v.findViewById(R.id.big_frame), token, formhost);
        top_scroll = false;
        // Lists built with command 166 get neither top_scroll nor bot_scroll. In the rest of this
        // class, 166 also turns off the gotchild tint and double tap, the doc_queue panel, and the
        // cancel, accept, reject and Change actions of appointment rows.
        if (init_cmd == 166) {
            top_scroll = false;
            bot_scroll = false;
        }
        // getUrl sends id_2 as idd in its 38 and 166 requests. onPreprocess can replace it with
        // the id from a 38 reply, so later requests carry the new value.
        this.id_2 = id_2;
        limit_bot_count = 1;
        this.parent_notify_type = parent_notify_type;
        // Assigned after the super call. genericScroller's constructor is never given init_cmd, so
        // it cannot see this value.
        this.init_cmd = init_cmd;

    }



    /**
     * Created in a field initializer, which Java runs after the genericScroller constructor
     * returns, so this.context already holds whatever that constructor assigned. The detector gets
     * events only from the touch listeners InsertLayer attaches to rows whose gotchild is 1. Those
     * listeners store the touched row in viewobj before passing the event on, and onDoubleTap
     * reads that row.
     */
    final GestureDetector gd = new GestureDetector(this.context,
            new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    Log.d("OnDoubleTapListener", "onDoubleTap");
                    JSONObject jso = (JSONObject) viewobj.getTag();
                    // Sends message 4000 with a null second argument and the JSON tagged on the
                    // row touched last. For tinted rows that JSON also carries idd, copied from id
                    // or identity when the row was built.
                    send_message(4000, null, jso);
                    return true;
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onDown(MotionEvent e) {
                    // Returning true from onDown (and for the double-tap event sequence) makes the
                    // row's touch listener return true for ACTION_DOWN. Android then keeps
                    // delivering the rest of the gesture to the row. A false result at the down
                    // event would stop the second tap from ever reaching the detector.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    super.onLongPress(e);
                }

            });
    /**
     * Shared hand-off slot for the view of the current interaction. A touch on a tinted row stores
     * the row, a notes dialog stores its inflated content (tagged with the pressed button), and
     * the Change button stores its row. onDoubleTap and each dialog's Yes handler read whatever
     * was stored last, so a touch or another dialog in between replaces the view they act on.
     */
    public View viewobj;

    @Override
    protected boolean firstload_cond() {
        // A first load is allowed only when nothing has loaded yet, nothing is loading and a
        // location is known. The location matters because getUrl's 38 and 166 cases read
        // mCurrentLocation's latitude and longitude with no null check.
        if (bfirst_loaded == false && bloading == false && mCurrentLocation != null)
            return true;
        else
            return false;
    }

    @Override
    protected String getUrl(int parent_id, View viewobj) {
        // Returns the endpoint and, as a side effect, rewrites the inherited querystr. An
        // unhandled parent_id returns null and leaves querystr as it was. The viewobj parameter
        // hides the field of the same name, so the 86 and 39 cases read the view passed in, not
        // the shared slot.
        String url = null;
        // Each case assigns url. The 38, 166, 86 and 39 cases start querystr with plain
        // assignment, so nothing from an earlier request carries into them; 7000 keeps the
        // querystr that was already set.
        switch (parent_id) {
            case 38:
                url = nearby_svr + "actif_functions.php";
                // Commands 38 and 166 differ only in the id value, and both send userid as
                // profile_id. Example: for userid 7, mode 0 and id_2 12, the query begins
                // id=38&userid=7&profile_id=7&mode=0&idd=12, followed by appid, lat, lng and
                // fcm=1.
                querystr = "id=" + String.valueOf(38) + "&userid=" + userid
                        + "&profile_id=" + userid + "&mode="
                        + String.valueOf(mode) + "&idd="
                        + String.valueOf(id_2) + "&appid="
                        + context.getResources().getString(R.string.appid) + "&lat="
                        + String.valueOf(mCurrentLocation.getLatitude()) + "&lng="
                        + String.valueOf(mCurrentLocation.getLongitude())+"&fcm=1";
                break;
            case 166:
                url = nearby_svr + "actif_functions.php";
                querystr = "id=" + String.valueOf(166) + "&userid=" + userid
                        + "&profile_id=" + userid + "&mode="
                        + String.valueOf(mode) + "&idd="
                        + String.valueOf(id_2) + "&appid="
                        + context.getResources().getString(R.string.appid) + "&lat="
                        + String.valueOf(mCurrentLocation.getLatitude()) + "&lng="
                        + String.valueOf(mCurrentLocation.getLongitude())+"&fcm=1";
                break;
            case 86:
                // The view's tag must be the row JSON, and its identity becomes profile_id.
                // optString turns a missing key into an empty string, so a row without notify_id
                // still sends notify_id= with nothing after the equals sign.
                JSONObject jso = (JSONObject) viewobj.getTag();
                // Both 86 and 39 build the URL from nearby_svr plus site, so with the default site
                // the path ends in apps/sc_functions.php.
                url = nearby_svr + site + "/sc_functions.php";
                querystr = "function_id=" + String.valueOf(86) + "&userid="
                        + userid + "&profile_id=" + jso.optString("identity")
                        + "&fcm=1&appid="+context.getResources().getString(R.string.appid);

                // action_id here is the value a button handler wrote into the JSON just before
                // calling do_svr_action, not the value the row was built with.
                querystr += "&action_id=" + jso.optString("action_id");
                querystr += "&notify_type="+jso.optString("notify_type");
                querystr += "&notify_id="+jso.optString("notify_id");
                break;
            case 39:
                jso = (JSONObject) viewobj.getTag();
                // Command 39 is the action call used by most button rows in InsertLayer. It can
                // also carry venueid, linkid and notes; the 5000 cancel dialog and the 5001 accept
                // and reject dialogs write notes into the tag just before sending.
                url = nearby_svr + site + "/sc_functions.php";
                querystr = "function_id=" + String.valueOf(39) + "&userid="
                        + userid + "&profile_id=" + jso.optString("identity")
                        + "&fcm=1&appid="+context.getResources().getString(R.string.appid);
                // Optional fields are added only when present. The notes value is URL-encoded
                // before it is concatenated.
                if (jso.has("venueid"))
                    querystr += "&venueid=" + jso.optString("venueid");
                if (jso.has("linkid"))
                    querystr += "&linkid=" + jso.optString("linkid");
                if (jso.has("notes")) {
                    try {
                        // URLEncoder turns spaces into plus signs and commas into %2C, so the note
                        // Cancel Notes, late is sent as Cancel+Notes%2C+late, and line breaks
                        // between notes are percent-encoded too. The catch could only be reached
                        // if UTF-8 were unsupported, and Java requires every runtime to support
                        // it.
                        querystr += "&notes=" + URLEncoder.encode(jso.optString("notes"), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                    }
                }
                querystr += "&action_id=" + jso.optString("action_id");
                querystr += "&notify_type="+jso.optString("notify_type");
                querystr += "&notify_id="+jso.optString("notify_id");

                break;
            case 7000:
                // Case 7000 only picks the URL. querystr keeps the id=7000&meta_data=... string
                // that a Get Queue click handler assigned just before calling do_svr_action with
                // 7000.
                url = nearby_svr + "actif_functions.php";
                break;

        }
        // Logs whatever querystr holds, including an earlier request's value when parent_id was
        // not one of the handled cases.
        Log.d(tag, querystr);
        return url;
    }

    @Override
    protected void InsertItems(int cmd, View cv, JSONArray jarray, int obj_count) {
        JSONObject jso2;
        try {
            switch (cmd) {
                case 39:
                    AQuery aq_obj = new AQuery(cv);
                    jso2 = jarray.getJSONObject(obj_count);
                    // notify_type defaults to 0 when the reply omits it, so the 5000-only Canceled
                    // label is skipped for such replies.
                    int notify_type = 0;
                    if (jso2.has("notify_type"))
                        notify_type  = jso2.getInt("notify_type");
                    // The reply's action_id picks which button gets the highlight and is copied
                    // into the row JSON, so later clicks see a non-zero value and get Already
                    // committed. The pairs match the buttons InsertLayer wires: 1 accept, 2 reject
                    // and 3 block for the 600, 1000, 100/104 rows and the 5000 cancel; 4 accept, 5
                    // block and 6 reject for the 200 to 204 Make Private, Done and Make Admin
                    // buttons.
                    int action_id = jso2.getInt("action_id");
                    if (action_id == 1) {
                        aq_obj.id(R.id.accept_button).getButton().setBackgroundResource(R.drawable.button_bg_highlight);
                        JSONObject jso = (JSONObject) cv.getTag();
                        jso.put("action_id", action_id);
                    } else if (action_id == 2) {
                        aq_obj.id(R.id.reject_button).getButton().setBackgroundResource(R.drawable.button_bg_highlight);
                        JSONObject jso = (JSONObject) cv.getTag();
                        jso.put("action_id", action_id);
                    } else if (action_id == 3) {
                        aq_obj.id(R.id.block_button).getButton().setBackgroundResource(R.drawable.button_bg_highlight);
                        JSONObject jso = (JSONObject) cv.getTag();
                        jso.put("action_id", action_id);
                        // A 5000 cancel goes out with action_id 3 from the block button. Its reply
                        // therefore also relabels the accept button Canceled, matching what
                        // InsertLayer shows for a 5000 row already at 3.
                        if (notify_type== 5000){
                            aq_obj.id(R.id.accept_button).getButton().setBackgroundResource(R.drawable.button_bg_highlight);
                            aq_obj.id(R.id.accept_button).getButton().setText("Canceled");
                        }
                    } else if (action_id == 4) {
                        aq_obj.id(R.id.accept_button).getButton().setBackgroundResource(R.drawable.button_bg_highlight);
                        JSONObject jso = (JSONObject) cv.getTag();
                        jso.put("action_id", action_id);
                    } else if (action_id == 5) {
                        aq_obj.id(R.id.block_button).getButton().setBackgroundResource(R.drawable.button_bg_highlight);
                        JSONObject jso = (JSONObject) cv.getTag();
                        jso.put("action_id", action_id);
                    } else if (action_id == 6) {
                        aq_obj.id(R.id.reject_button).getButton().setBackgroundResource(R.drawable.button_bg_highlight);
                        JSONObject jso = (JSONObject) cv.getTag();
                        jso.put("action_id", action_id);
                    }
                    break;
                case 86:
                    AQuery aq = new AQuery(cv);
                    jso2 = jarray.getJSONObject(obj_count);
                    // Handles replies for the 400 and 401 request rows, which send 86. The accept
                    // button carries the outcome for all three values, using the labels
                    // InsertLayer gives those rows: 1 CANCELED, 2 ACCEPTED, 3 REJECTED.
                    action_id = jso2.getInt("action_id");
                    if (action_id==1){
                        aq.id(R.id.accept_button).getButton().setText("CANCELED");
                        aq.id(R.id.accept_button).getButton().setBackgroundResource(R.drawable.button_bg_highlight);
                        JSONObject jso = (JSONObject) cv.getTag();
                        jso.put("action_id", action_id);
                    }else if (action_id==2){
                        aq.id(R.id.accept_button).getButton().setBackgroundResource(R.drawable.button_bg_highlight);
                        aq.id(R.id.accept_button).getButton().setText("ACCEPTED");
                        JSONObject jso = (JSONObject) cv.getTag();
                        jso.put("action_id", action_id);
                    }else if (action_id==3){
                        aq.id(R.id.accept_button).getButton().setText("REJECTED");
                        aq.id(R.id.accept_button).getButton().setBackgroundResource(R.drawable.button_bg_highlight);
                        JSONObject jso = (JSONObject) cv.getTag();
                        jso.put("action_id", action_id);
                    }
                // Case 86 has no break, so control falls through to this label. The cmd==7000 test
                // keeps the queue handling from running for 86, and the break after it ends both
                // cases.
                case 7000:
                    if ((cmd==7000)){
                        jso2 = jarray.getJSONObject(obj_count);
                        Log.d(tag,"7000("+obj_count+"):"+jso2.toString());
                        // The raw reply item is forwarded with message 200 before any view change,
                        // whether or not the folder is ready.
                        send_message(200,0, jso2);
                        // cv is the Get Queue button itself. findViewById on a view returns that
                        // same view when its own id matches, so b is cv, and its green pressed
                        // colour is replaced by the transparent background.
                        Button b = (Button) cv.findViewById(R.id.reject_button);
                        b.setBackgroundResource(com.bravivex.lib.R.drawable.button_bg_transparent);
                        if (jso2.has("folder_ready")){
                            // folder_ready is read with getInt, so a non-numeric value throws and
                            // leaves queue_done and the label unchanged.
                            if (jso2.getInt("folder_ready")==1){
                                // The button's tag is the row view, and the row's tag is its JSON.
                                // Setting queue_done to 1 makes both Get Queue handlers refuse a
                                // second request until InsertLayer rebuilds the row and seeds it
                                // with 0 again.
                                View v = (View) cv.getTag();
                                JSONObject return_jso = (JSONObject) v.getTag();
                                return_jso.put("queue_done",1);
                                if (jso2.has("queueno")) {
                                    String queue_no = jso2.optString("queueno");
                                    String alias = jso2.getString("alias");
                                    String alias_num = jso2.getString("alias_num");
                                    if (alias.length() > 0) {
                                        // alias replaces the leading alias_num characters of the
                                        // number. For example, queueno 1023 with alias A and
                                        // alias_num 10 becomes A23. An empty alias keeps the raw
                                        // number, and alias_num must be no longer than queueno, or
                                        // substring throws.
                                        queue_no = alias + queue_no.substring(alias_num.length());
                                    }
                                    b.setText(queue_no);
                                }
                                // The block button belongs to the row, not to cv, so it is found
                                // through v; once a number is issued it is hidden.
                                v.findViewById(R.id.block_button).setVisibility(View.GONE);
                            }else{
                                // Any folder_ready value other than 1 leaves queue_done at 0, so
                                // the button can be pressed again.
                                showMsg("Folder not Ready!");
                            }
                        }
                    }
                    break;
                default:
                    // Any cmd other than 39, 86 and 7000, 38 or 166 included, is handled by
                    // genericScroller's InsertItems.
                    super.InsertItems(cmd, cv, jarray, obj_count);
                    break;
            }
        } catch (JSONException e) {
        }
    }

    //Function To Insert Item...
    @Override
    protected View InsertLayer(int id_2,JSONObject jso){

        // Builds one notify_item row for jso and returns it even when a required key is missing. A
        // JSONException stops the switch at the point of the throw, is logged, and the half-filled
        // row is still returned. The row's tag is jso itself, so every handler that later writes
        // action_id, notes, queue_done or idd changes the object that getUrl reads and InsertItems
        // updates.
        LayoutInflater layout_inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = layout_inflater.inflate(R.layout.notify_item, null);
        v.setTag(jso);

        // These three parts start hidden. action_type is turned back on by 2005/2006, 5000, 6000
        // and 6001, item_count by 2005/2006, and target_venue by 5001.
        v.findViewById(R.id.action_type).setVisibility(View.GONE);
        v.findViewById(R.id.item_count).setVisibility(View.GONE);
        v.findViewById(R.id.target_venue).setVisibility(View.GONE);
        final AQuery aq = new AQuery(v);
        BitmapAjaxCallback img_oo;
        double elapsed;
        String dd;
        int action_id;
        Button b;
        TextView t;
        String notes;
        int nday,nmonth,nyear,nhour,nminute;
        String sz1, sz2;
        Calendar calendar;
        try {
            // notify_type must exist and be numeric even when parent_notify_type will override it,
            // because getInt throws first. Types not listed below fall to default and return a row
            // with only the initial hiding applied.
            int notify_type = jso.getInt("notify_type");
            if (parent_notify_type>0)
                notify_type = parent_notify_type;
            Log.d(tag,"notify_type:"+notify_type+" jso:"+jso.toString());
            switch (notify_type){
                case 50:
                case 51:
                    // Each image load gets its own callback. A failed load leaves bmp null and the
                    // ImageView untouched; otherwise the bitmap goes through
                    // GLClockDesign.getCirclularBitmap before it is shown. ratio(1) sizes the view
                    // with equal height and width.
                    img_oo = new BitmapAjaxCallback() {
                        protected void callback(final String url,
                                                final ImageView imageview, final Bitmap bmp,
                                                final AjaxStatus status) {
                            if (bmp != null) {
                                imageview.setImageBitmap(
                                        GLClockDesign.getCirclularBitmap(bmp));
                            }
                        }
                    };
                    // profile_url, nickname, action and info are required for 50 and 51. If any of
                    // them is missing, the row ends before the lapse label and both links are set.
                    img_oo.url(jso.getString("profile_url")).animation(-1).ratio(1);
                    aq.id(R.id.action_img).image(img_oo);
                    aq.id(R.id.action_name).text(jso.getString("nickname"));
                    aq.id(R.id.action_desc).text(jso.getString("action"));
                    aq.id(R.id.info).text(jso.getString("info"));
                    // Without cafe_name, the target slot falls back to linkid as text with no
                    // image, and is hidden when linkid is missing too. With cafe_name, the branch
                    // also needs cafe_url_link, and its click needs venueid.
                    if (!jso.has("cafe_name")) {
                        v.findViewById(R.id.target_img).setVisibility(View.GONE);
                        if (jso.has("linkid"))
                            aq.id(R.id.target_name).text(jso.getString("linkid"));
                        else
                            v.findViewById(R.id.target_name).setVisibility(View.GONE);
                    } else {
                        aq.id(R.id.target_name).text(jso.getString("cafe_name"));
                        img_oo = new BitmapAjaxCallback() {
                            protected void callback(final String url,
                                                    final ImageView imageview, final Bitmap bmp,
                                                    final AjaxStatus status) {
                                if (bmp != null) {
                                    imageview.setImageBitmap(
                                            GLClockDesign.getCirclularBitmap(bmp));
                                }
                            }
                        };
                        img_oo.url(jso.getString("cafe_url_link")).animation(-1).ratio(1);
                        aq.id(R.id.target_img).image(img_oo);
                        t = (TextView) v.findViewById(R.id.target_name);
                        t.setTag(jso);
                        // The click reads venueid from the tag at click time. A row without it
                        // logs the JSONException and opens nothing.
                        t.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    JSONObject jso = (JSONObject) view
                                            .getTag();
                                    Intent i = new Intent(context, CafeActivity.class);
                                    i.putExtra("userid", userid);
                                    i.putExtra("venueid", jso.getString("venueid"));
                                    context.startActivity(i);
                                } catch (JSONException e) {
                                    Log.d("MM", e.getMessage());
                                }
                            }
                        });
                    }
                    // info must exist even when empty, since getString throws on a missing key. An
                    // empty string hides the line.
                    if (jso.getString("info").length()==0)
                        v.findViewById(R.id.info).setVisibility(View.GONE);
                    v.findViewById(R.id.id_menu_detail).setVisibility(View.GONE);
                    // lapse is a string number that stays labelled seconds up to 60, and each unit
                    // step divides and rounds up. Example: 7300 becomes ceil(121.7) = 122 minutes,
                    // which is over 60, so ceil(2.03) = 3 and the label reads 3h. A value of 45
                    // stays 45 seconds.
                    elapsed = Double.valueOf(jso.getString("lapse"));

                    dd = " seconds";
                    if (elapsed>60){
                        elapsed = Math.ceil(elapsed/60);
                        dd = "m";
                        if (elapsed > 60) {
                            elapsed = Math.ceil(elapsed/60);
                            dd = "h";
                            if (elapsed > 24) {
                                elapsed = Math.ceil(elapsed/24);		//days
                                dd = "d";
                            }
                        }
                    }

                    // floor only trims a fractional value left in the seconds unit, since the
                    // minute, hour and day values are already whole after ceil. A lapse of 12.8
                    // shows 12 seconds.
                    aq.id(R.id.lapse_id).text(String.valueOf((int)Math.floor(elapsed))+dd);
                    t = (TextView) v.findViewById(R.id.action_name);
                    t.setTag(jso);
                    // Opens the sender's profile, with edit set to true only when the row's
                    // identity equals the current userid. If identity is missing, the exception is
                    // logged and the activity still starts with userid alone, without profile_id
                    // or edit.
                    t.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent i = new Intent(context,UserProfileActivity.class);
                            try {
                                JSONObject  jso = (JSONObject) view.getTag();
                                i.putExtra("userid", userid);
                                i.putExtra("profile_id", jso.getString("identity"));
                                if (jso.getString("identity").equals(
                                        userid))
                                    i.putExtra("edit", true);
                                else
                                    i.putExtra("edit", false);
                            } catch (JSONException e) {
                                Log.d("SC", e.getMessage());
                            }

                            context.startActivity(i);
                        }
                    });
                    break;
                // Request row answered through command 86. With action_id 0 it shows ACCEPT and
                // the reject button; any recorded answer shows its word on the highlighted accept
                // button.
                case 400:
                    img_oo = new BitmapAjaxCallback() {
                        protected void callback(final String url,
                                                final ImageView imageview, final Bitmap bmp,
                                                final AjaxStatus status) {
                            if (bmp != null) {
                                imageview.setImageBitmap(
                                        GLClockDesign.getCirclularBitmap(bmp));
                            }
                        }
                    };
                    img_oo.url(jso.getString("profile_url")).animation(-1).ratio(1);
                    aq.id(R.id.action_img).image(img_oo);
                    aq.id(R.id.action_name).text(jso.getString("nickname"));
                    aq.id(R.id.action_desc).text(jso.getString("action"));
                    v.findViewById(R.id.target_layer).setVisibility(View.GONE);
                    aq.id(R.id.info).text(jso.getString("info"));
                    if (jso.getString("info").length()==0)
                        v.findViewById(R.id.info).setVisibility(View.GONE);

                    elapsed = Double.valueOf(jso.getString("lapse"));

                    dd = " seconds";
                    // Because each step rounds up, 61 shows 2m and 3601 (61 minutes) shows 2h.
                    // Exactly 60 stays in the lower unit and reads 60 seconds.
                    if (elapsed>60){
                        elapsed = Math.ceil(elapsed/60);
                        dd = "m";
                        if (elapsed > 60) {
                            elapsed = Math.ceil(elapsed/60);
                            dd = "h";
                            if (elapsed > 24) {
                                elapsed = Math.ceil(elapsed/24);		//days
                                dd = "d";
                            }
                        }
                    }

                    aq.id(R.id.lapse_id).text(String.valueOf((int)Math.floor(elapsed))+dd);
                    // action_id is required for every row with buttons. The value read while
                    // building only sets labels and highlights; the click handlers read the tag
                    // again when pressed.
                    action_id = jso.getInt("action_id");
                    b = (Button)v.findViewById(R.id.accept_button);
                    if (action_id==3)
                        b.setText("REJECTED");
                    else if (action_id==2)
                        b.setText("ACCEPTED");
                    else if (action_id==1)
                        b.setText("CANCELED");
                    else
                        b.setText("ACCEPT");
                    // Any recorded answer hides reject, leaving only the highlighted accept button
                    // with the answer text.
                    if (action_id>0) {
                        b.setBackgroundResource(R.drawable.button_bg_highlight);
                        v.findViewById(R.id.reject_button).setVisibility(View.GONE);
                    }
                    // Each button's tag is the row view, which the click uses to reach the JSON;
                    // the clicked view itself is only coloured.
                    b.setTag(v);
                    // Accept writes 2 and reject writes 3 into the tag before calling
                    // do_svr_action with 86, so getUrl's 86 case sends that action_id. A non-zero
                    // action_id, whether from the server or an earlier click, blocks any further
                    // press with Already committed!.
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View viewobj) {
                            View v = (View) viewobj.getTag();
                            try {
                                JSONObject jso = (JSONObject) v.getTag();
                                int action_id = jso.getInt("action_id");
                                if (action_id == 0) {
                                    viewobj.setBackgroundColor(Color.rgb(0, 255, 0));
                                    jso.put("action_id", 2);
                                    if (!do_svr_action(86, v, null, true))
                                        showMsg("process busy!");
                                } else {
                                    showMsg("Already committed!");
                                }
                            } catch (JSONException e) {
                                Log.d("MM", e.getMessage());
                            }
                        }
                    });

                    b = (Button)v.findViewById(R.id.reject_button);
                    b.setTag(v);
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View viewobj) {
                            View v = (View) viewobj.getTag();
                            try {
                                JSONObject jso = (JSONObject) v.getTag();
                                int action_id = jso.getInt("action_id");
                                if (action_id == 0) {
                                    viewobj.setBackgroundColor(Color.rgb(0, 255, 0));
                                    jso.put("action_id", 3);
                                    if (!do_svr_action(86, v, null, true))
                                        showMsg("process busy!");
                                } else {
                                    showMsg("Already committed!");
                                }
                            } catch (JSONException e) {
                                Log.d("MM", e.getMessage());
                            }
                        }
                    });
                    v.findViewById(R.id.block_button).setVisibility(View.GONE);
                    t = (TextView) v.findViewById(R.id.action_name);
                    t.setTag(jso);
                    t.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent i = new Intent(context,UserProfileActivity.class);
                            try {
                                JSONObject  jso = (JSONObject) view.getTag();
                                i.putExtra("userid", userid);
                                i.putExtra("profile_id", jso.getString("identity"));
                                if (jso.getString("identity").equals(
                                        userid))
                                    i.putExtra("edit", true);
                                else
                                    i.putExtra("edit", false);
                            } catch (JSONException e) {
                                Log.d("SC", e.getMessage());
                            }

                            context.startActivity(i);
                        }
                    });
                    break;
                // Sent request that can be withdrawn. The only live button is accept, labelled
                // CANCEL REQUEST, and pressing it writes 1, which the 86 reply turns into
                // CANCELED.
                case 401:
                    img_oo = new BitmapAjaxCallback() {
                        protected void callback(final String url,
                                                final ImageView imageview, final Bitmap bmp,
                                                final AjaxStatus status) {
                            if (bmp != null) {
                                imageview.setImageBitmap(
                                        GLClockDesign.getCirclularBitmap(bmp));
                            }
                        }
                    };
                    img_oo.url(jso.getString("profile_url")).animation(-1).ratio(1);
                    aq.id(R.id.action_img).image(img_oo);
                    aq.id(R.id.action_name).text(jso.getString("nickname"));
                    aq.id(R.id.action_desc).text(jso.getString("action"));
                    v.findViewById(R.id.target_layer).setVisibility(View.GONE);
                    aq.id(R.id.info).text(jso.getString("info"));
                    if (jso.getString("info").length()==0)
                        v.findViewById(R.id.info).setVisibility(View.GONE);

                    elapsed = Double.valueOf(jso.getString("lapse"));

                    dd = " seconds";
                    if (elapsed>60){
                        elapsed = Math.ceil(elapsed/60);
                        dd = "m";
                        if (elapsed > 60) {
                            elapsed = Math.ceil(elapsed/60);
                            dd = "h";
                            if (elapsed > 24) {
                                elapsed = Math.ceil(elapsed/24);		//days
                                dd = "d";
                            }
                        }
                    }

                    aq.id(R.id.lapse_id).text(String.valueOf((int)Math.floor(elapsed))+dd);
                    action_id = jso.getInt("action_id");
                    b = (Button)v.findViewById(R.id.accept_button);
                    if (action_id==3)
                        b.setText("REJECTED");
                    else if (action_id==2)
                        b.setText("ACCEPTED");
                    else if (action_id==1)
                        b.setText("CANCELED");
                    else
                        b.setText("CANCEL REQUEST");
                    // Unlike 400, the reject button is hidden below for every action_id, so only
                    // the accept button ever shows.
                    if (action_id>0)
                        b.setBackgroundResource(R.drawable.button_bg_highlight);
                    // Pressing writes 1 and sends 86. The same value shows as CANCELED when the
                    // reply arrives or the row is rebuilt.
                    b.setTag(v);
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View viewobj) {
                            View v = (View) viewobj.getTag();
                            try {
                                JSONObject jso = (JSONObject) v.getTag();
                                int action_id = jso.getInt("action_id");
                                if (action_id == 0) {
                                    viewobj.setBackgroundColor(Color.rgb(0, 255, 0));
                                    jso.put("action_id", 1);
                                    if (!do_svr_action(86, v, null, true))
                                        showMsg("process busy!");
                                } else {
                                    showMsg("Already committed!");
                                }
                            } catch (JSONException e) {
                                Log.d("MM", e.getMessage());
                            }
                        }
                    });

                    v.findViewById(R.id.reject_button).setVisibility(View.GONE);
                    v.findViewById(R.id.block_button).setVisibility(View.GONE);
                    t = (TextView) v.findViewById(R.id.action_name);
                    t.setTag(jso);
                    t.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent i = new Intent(context,UserProfileActivity.class);
                            try {
                                JSONObject  jso = (JSONObject) view.getTag();
                                i.putExtra("userid", userid);
                                i.putExtra("profile_id", jso.getString("identity"));
                                if (jso.getString("identity").equals(
                                        userid))
                                    i.putExtra("edit", true);
                                else
                                    i.putExtra("edit", false);
                            } catch (JSONException e) {
                                Log.d("SC", e.getMessage());
                            }

                            context.startActivity(i);
                        }
                    });
                    break;
                // Two-choice row on command 39: accept writes 1 and reject writes 2. Each button
                // shows its past-tense label and highlight only for its own value.
                case 600:
                    img_oo = new BitmapAjaxCallback() {
                        protected void callback(final String url,
                                                final ImageView imageview, final Bitmap bmp,
                                                final AjaxStatus status) {
                            if (bmp != null) {
                                imageview.setImageBitmap(
                                        GLClockDesign.getCirclularBitmap(bmp));
                            }
                        }
                    };
                    img_oo.url(jso.getString("profile_url")).animation(-1).ratio(1);
                    aq.id(R.id.action_img).image(img_oo);
                    aq.id(R.id.action_name).text(jso.getString("nickname"));
                    aq.id(R.id.action_desc).text(jso.getString("action"));
                    v.findViewById(R.id.target_layer).setVisibility(View.GONE);
                    aq.id(R.id.info).text(jso.getString("info"));
                    if (jso.getString("info").length()==0)
                        v.findViewById(R.id.info).setVisibility(View.GONE);

                    elapsed = Double.valueOf(jso.getString("lapse"));

                    dd = " seconds";
                    if (elapsed>60){
                        elapsed = Math.ceil(elapsed/60);
                        dd = "m";
                        if (elapsed > 60) {
                            elapsed = Math.ceil(elapsed/60);
                            dd = "h";
                            if (elapsed > 24) {
                                elapsed = Math.ceil(elapsed/24);		//days
                                dd = "d";
                            }
                        }
                    }
                    aq.id(R.id.lapse_id).text(String.valueOf((int)Math.floor(elapsed))+dd);
                    action_id = jso.getInt("action_id");
                    b = (Button) v.findViewById(R.id.accept_button);
                    if (action_id == 1) {
                        b.setText("ACCEPTED");
                        b.setBackgroundResource(R.drawable.button_bg_highlight);
                    }
                    b.setTag(v);
                    // Both buttons refuse once any answer exists, so an accepted row cannot later
                    // be rejected from here.
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View viewobj) {
                            View v = (View) viewobj.getTag();
                            try {
                                JSONObject jso = (JSONObject) v.getTag();
                                int action_id = jso.getInt("action_id");
                                if (action_id == 0) {
                                    viewobj.setBackgroundColor(Color.rgb(0, 255, 0));
                                    jso.put("action_id", 1);
                                    if (!do_svr_action(39, v, null, true))
                                        showMsg("process busy!");
                                } else {
                                    showMsg("Already committed!");
                                }
                            } catch (JSONException e) {
                                Log.d("MM", e.getMessage());
                            }
                        }
                    });
                    b = (Button)v.findViewById(R.id.reject_button);
                    // action_id is still the build-time value read above, so the reject label
                    // changes only for a row that arrived already at 2.
                    if (action_id == 2) {
                        b.setText("REJECTED");
                        b.setBackgroundResource(R.drawable.button_bg_highlight);
                    }
                    b.setTag(v);
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View viewobj) {
                            View v = (View) viewobj.getTag();
                            try {
                                JSONObject jso = (JSONObject) v.getTag();
                                int action_id = jso.getInt("action_id");
                                if (action_id == 0) {
                                    viewobj.setBackgroundColor(Color.rgb(0, 255, 0));
                                    jso.put("action_id", 2);
                                    if (!do_svr_action(39, v, null, true))
                                        showMsg("process busy!");
                                } else {
                                    showMsg("Already committed!");
                                }
                            } catch (JSONException e) {
                                Log.d("MM", e.getMessage());
                            }
                        }
                    });
                    v.findViewById(R.id.block_button).setVisibility(View.GONE);
                    t = (TextView) v.findViewById(R.id.action_name);
                    t.setTag(jso);
                    t.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent i = new Intent(context,UserProfileActivity.class);
                            try {
                                JSONObject  jso = (JSONObject) view.getTag();
                                i.putExtra("userid", userid);
                                i.putExtra("profile_id", jso.getString("identity"));
                                if (jso.getString("identity").equals(
                                        userid))
                                    i.putExtra("edit", true);
                                else
                                    i.putExtra("edit", false);
                            } catch (JSONException e) {
                                Log.d("SC", e.getMessage());
                            }

                            context.startActivity(i);
                        }
                    });
                    break;
                // Verification row with three outcomes, all sent through 39: the accept button
                // gives 1 as Approve (Verified), the reject button gives 2 as Approve
                // (Unverified), and the block button gives 3 as REJECT.
                case 1000:
                    img_oo = new BitmapAjaxCallback() {
                        protected void callback(final String url,
                                                final ImageView imageview, final Bitmap bmp,
                                                final AjaxStatus status) {
                            if (bmp != null) {
                                imageview.setImageBitmap(
                                        GLClockDesign.getCirclularBitmap(bmp));
                            }
                        }
                    };
                    img_oo.url(jso.getString("profile_url")).animation(-1).ratio(1);
                    aq.id(R.id.action_img).image(img_oo);
                    aq.id(R.id.action_name).text(jso.getString("nickname"));
                    aq.id(R.id.action_desc).text(jso.getString("action"));
                    if (jso.has("cafe_name"))
                        aq.id(R.id.target_name).text(jso.getString("cafe_name"));
                    aq.id(R.id.info).text("");

                    // This target image uses AQuery's multi-argument image call with no callback,
                    // so unlike the other images here it is shown without the GLClockDesign step.
                    if (jso.has("cafe_url_link")){
                        aq.id(R.id.target_img).progress(null)
                                .image(jso.getString("cafe_url_link"),true,true,200,0,null,-1,Float.MAX_VALUE);
                    }
                    aq.id(R.id.info).text(jso.getString("info"));
                    if (jso.getString("info").length()==0)
                        v.findViewById(R.id.info).setVisibility(View.GONE);

                    elapsed = Double.valueOf(jso.getString("lapse"));

                    dd = " seconds";
                    if (elapsed>60){
                        elapsed = Math.ceil(elapsed/60);
                        dd = "m";
                        if (elapsed > 60) {
                            elapsed = Math.ceil(elapsed/60);
                            dd = "h";
                            if (elapsed > 24) {
                                elapsed = Math.ceil(elapsed/24);		//days
                                dd = "d";
                            }
                        }
                    }
                    aq.id(R.id.lapse_id).text(String.valueOf((int)Math.floor(elapsed))+dd);

                    action_id = jso.getInt("action_id");
                    b = (Button)v.findViewById(R.id.accept_button);
                    if (action_id==1){
                        b.setText("ACCEPTED");
                        b.setBackgroundResource(R.drawable.button_bg_highlight);
                    }else{
                        b.setText("Approve (Verified)");
                    }
                    b.setTag(v);
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View viewobj) {
                            View v = (View) viewobj.getTag();
                            try {
                                JSONObject jso = (JSONObject) v.getTag();
                                int action_id = jso.getInt("action_id");
                                if (action_id == 0) {
                                    viewobj.setBackgroundColor(Color.rgb(0, 255, 0));
                                    jso.put("action_id", 1);
                                    if (!do_svr_action(39, v, null, true))
                                        showMsg("process busy!");
                                } else {
                                    showMsg("Already committed!");
                                }
                            } catch (JSONException e) {
                                Log.d("MM", e.getMessage());
                            }
                        }
                    });

                    b = (Button)v.findViewById(R.id.reject_button);
                    // Both branches set the same label; action_id 2 only adds the highlight.
                    if (action_id==2) {
                        b.setText("Approve (Unverified)");
                        b.setBackgroundResource(R.drawable.button_bg_highlight);
                    } else
                        b.setText("Approve (Unverified)");
                    b.setTag(v);
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View viewobj) {
                            View v = (View) viewobj.getTag();
                            try {
                                JSONObject jso = (JSONObject) v.getTag();
                                int action_id = jso.getInt("action_id");
                                if (action_id == 0) {
                                    viewobj.setBackgroundColor(Color.rgb(0, 255, 0));
                                    jso.put("action_id", 2);
                                    if (!do_svr_action(39, v, null, true))
                                        showMsg("process busy!");
                                } else {
                                    showMsg("Already committed!");
                                }
                            } catch (JSONException e) {
                                Log.d("MM", e.getMessage());
                            }
                        }
                    });

                    // REJECT sits on the block button and writes 3. Its label is set for every
                    // action_id, while the highlight follows the build-time value.
                    b = (Button)v.findViewById(R.id.block_button);
                    b.setText("REJECT");
                    if (action_id==3){
                        b.setBackgroundResource(R.drawable.button_bg_highlight);
                    }
                    b.setTag(v);
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View viewobj) {
                            View v = (View) viewobj.getTag();
                            try {
                                JSONObject jso = (JSONObject) v.getTag();
                                int action_id = jso.getInt("action_id");
                                if (action_id == 0) {
                                    viewobj.setBackgroundColor(Color.rgb(0, 255, 0));
                                    jso.put("action_id", 3);   //REJECTED
                                    if (!do_svr_action(39, v, null, true))
                                        showMsg("process busy!");
                                } else {
                                    showMsg("Already committed!");
                                }
                            } catch (JSONException e) {
                                Log.d("MM", e.getMessage());
                            }
                        }
                    });
                    t = (TextView) v.findViewById(R.id.action_name);
                    t.setTag(jso);
                    t.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent i = new Intent(context,UserProfileActivity.class);
                            try {
                                JSONObject  jso = (JSONObject) view.getTag();
                                i.putExtra("userid", userid);
                                i.putExtra("profile_id", jso.getString("identity"));
                                if (jso.getString("identity").equals(
                                        userid))
                                    i.putExtra("edit", true);
                                else
                                    i.putExtra("edit", false);
                            } catch (JSONException e) {
                                Log.d("SC", e.getMessage());
                            }

                            context.startActivity(i);
                        }
                    });
                    break;
                // Rescheduled appointment rows: the doctor's name and image on top, the new time
                // in action_name, and a count badge that opens the appointment summary. 2006 only
                // shows an earlier answer; 2005 also lets the accept button commit 1 through 39.
                case 2005:
                case 2006:

                    // action_type shows docname here, and the doclink image fills the action image
                    // slot that other rows use for the sender's profile.
                    v.findViewById(R.id.action_type).setVisibility(View.VISIBLE);
                    img_oo = new BitmapAjaxCallback() {
                        protected void callback(final String url,
                                                final ImageView imageview, final Bitmap bmp,
                                                final AjaxStatus status) {
                            if (bmp != null) {
                                imageview.setImageBitmap(
                                        GLClockDesign.getCirclularBitmap(bmp));
                            }
                        }
                    };
                    img_oo.url(jso.getString("doclink")).animation(-1).ratio(1);
                    aq.id(R.id.action_img).image(img_oo);
                    aq.id(R.id.action_type).text(jso.getString("docname"));
                    aq.id(R.id.action_name).text("has rescheduled appointment on "+jso.getString("action_text")+":");
                    if (!jso.has("action"))
                        aq.id(R.id.info).text("");
                    else if (jso.optString("action").length()>0){
                        notes = jso.getString("action");
                        // The stored text has a backslash before each apostrophe, and replacing
                        // that two-character sequence turns It\'s into It's. With no action key or
                        // an empty action, info is cleared instead.
                        notes = notes.replace("\\'" , "'");
                        aq.id(R.id.info).text("Message: "+notes);
                    }else
                        aq.id(R.id.info).text("");

                    elapsed = Double.valueOf(jso.getString("lapse"));

                    dd = " seconds";
                    if (elapsed>60){
                        elapsed = Math.ceil(elapsed/60);
                        dd = "m";
                        if (elapsed > 60) {
                            elapsed = Math.ceil(elapsed/60);
                            dd = "h";
                            if (elapsed > 24) {
                                elapsed = Math.ceil(elapsed/24);		//days
                                dd = "d";
                            }
                        }
                    }
                    // The count badge is shown only for 2005/2006. Its text comes from count
                    // through optString, so a missing count shows empty instead of failing.
                    v.findViewById(R.id.item_count).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.item_count).setTag(jso);
                    // The summary gets a fresh JSONObject holding only the doctor fields. Each
                    // comes through optString, so a missing field becomes an empty string instead
                    // of stopping the launch.
                    v.findViewById(R.id.item_count).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                JSONObject doc = (JSONObject) view.getTag();
                                Intent i_ = new Intent(context,AppointmentSummaryActivity.class);
                                i_.putExtra("userid", userid);
                                i_.putExtra("appt_status", "RESCHEDULED");

                                i_.putExtra("venueid",doc.optString("linkid"));
                                i_.putExtra("docid",doc.optString("docid"));
                                JSONObject new_jso = new JSONObject();
                                new_jso.put("profile_url",doc.optString("doclink"));
                                new_jso.put("name",doc.optString("name"));
                                new_jso.put("title",doc.optString("title"));
                                new_jso.put("subclinic",doc.optString("subclinic"));
                                new_jso.put("expert",doc.optString("expert"));
                                new_jso.put("qualification",doc.optString("qualification"));
                                i_.putExtra("appt_date",doc.optString("appt_date"));

                                i_.putExtra("jso",new_jso.toString());
                                context.startActivity(i_);
                            } catch (JSONException e) {
                            }
                        }
                    });

                    ((TextView)v.findViewById(R.id.item_count)).setText(jso.optString("count"));
                    // admin_notes is required. A row without it throws here, before the lapse
                    // label and the 2005/2006 button setup run.
                    aq.id(R.id.target_name).text("Notes to admin:"+jso.getString("admin_notes"));
                    aq.id(R.id.lapse_id).text(String.valueOf((int)Math.floor(elapsed))+dd);
                    // 2006 only reflects an earlier answer through the highlight, and gets no
                    // click listener.
                    if (notify_type==2006) {
                        action_id = jso.getInt("action_id");
                        b = (Button) v.findViewById(R.id.accept_button);
                        if (action_id == 1) {
                            b.setBackgroundResource(R.drawable.button_bg_highlight);
                        }
                        v.findViewById(R.id.reject_button).setVisibility(View.GONE);
                        v.findViewById(R.id.block_button).setVisibility(View.GONE);
                    }else {
                        v.findViewById(R.id.reject_button).setVisibility(View.GONE);
                        v.findViewById(R.id.block_button).setVisibility(View.GONE);
                        action_id = jso.getInt("action_id");
                        b = (Button) v.findViewById(R.id.accept_button);
                        if (action_id == 1) {
                            b.setBackgroundResource(R.drawable.button_bg_highlight);
                        }
                        b.setTag(v);
                        b.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View viewobj) {
                                View v = (View) viewobj.getTag();
                                try {
                                    JSONObject jso = (JSONObject) v.getTag();
                                    int action_id = jso.getInt("action_id");
                                    if (action_id == 0) {
                                        viewobj.setBackgroundColor(Color.rgb(0, 255, 0));
                                        jso.put("action_id", 1);
                                        if (!do_svr_action(39, v, null, true))
                                            showMsg("process busy!");
                                    } else {
                                        showMsg("Already committed!");
                                    }
                                } catch (JSONException e) {
                                    Log.d("MM", e.getMessage());
                                }
                            }
                        });
                    }
                    break;
                // Appointment row. Outside mode 166, a gotchild row is tinted, copies id into idd
                // and sends its touches to gd, so a double tap sends message 4000. The three
                // buttons depend on action_id, on whether the appointment time plus six hours is
                // still ahead, and on whether with_appt holds queue data.
                case 5000:
                    if (init_cmd!=166) {
                        if (jso.has("gotchild")) {
                            if (jso.optInt("gotchild") == 1) {
                                RelativeLayout r1 = (RelativeLayout) v.findViewById(R.id.event_list_buttons10);
                                r1.setBackgroundColor(0x7FF8ECC2);
                                jso.put("idd", jso.optInt("id"));
                                v.setOnTouchListener(new View.OnTouchListener() {
                                    public boolean onTouch(View viewobj, MotionEvent event) {
                                        NotificationProfile.this.viewobj = viewobj;
                                        return gd.onTouchEvent(event);
                                    }
                                });

                            }
                        }
                    }
                    v.findViewById(R.id.action_type).setVisibility(View.VISIBLE);
                    img_oo = new BitmapAjaxCallback() {
                        protected void callback(final String url,
                                                final ImageView imageview, final Bitmap bmp,
                                                final AjaxStatus status) {
                            if (bmp != null) {
                                imageview.setImageBitmap(
                                        GLClockDesign.getCirclularBitmap(bmp));
                            }
                        }
                    };
                    // Seeded on every build because the Get Queue handler reads it with getInt,
                    // which throws on a missing key. The 7000 reply later sets it to 1.
                    jso.put("queue_done",0);
                    img_oo.url(jso.getString("doclink")).animation(-1).ratio(1);
                    aq.id(R.id.action_img).image(img_oo);
                    // A gotchild of 1 gives the heading An appointment with:. Any other value, or
                    // a missing key, gives the You requested wording.
                    if (jso.has("gotchild")) {
                        if (jso.optInt("gotchild") == 1) {
                            aq.id(R.id.action_type).text("An appointment with:");
                        } else {
                            aq.id(R.id.action_type).text("You requested an appointment with:");
                        }
                    }else
                        aq.id(R.id.action_type).text("You requested an appointment with:");
                    aq.id(R.id.action_name).text(jso.getString("docname"));

                    // action_text is parsed at fixed offsets: day at 0-1, month at 3-4, year at
                    // 6-9, time from 11. A colon at 13 means a two-digit hour (hour 11-12, minute
                    // 14-15, AM/PM 17-18). Otherwise the hour has one digit and every later field
                    // moves one place left. The text must reach these offsets, or substring
                    // throws.
                    nyear = Integer.parseInt(jso.optString("action_text").substring(6,10));
                    nday = Integer.parseInt(jso.optString("action_text").substring(0,2));
                    nmonth = Integer.parseInt(jso.optString("action_text").substring(3,5));
                    if (jso.optString("action_text").charAt(13)==':') {
                        nhour = Integer.parseInt(jso.optString("action_text").substring(11,13));
                        nminute = Integer.parseInt(jso.optString("action_text").substring(14,16));
                        String pm = jso.optString("action_text").substring(17,19);
                        // PM adds 12 to hours below 12, so 9:30 PM becomes 21:30 and 12:15 PM
                        // stays 12:15. AM leaves the hour as written, so 12 AM stays 12.
                        if (pm.equals("PM")) {       //PM
                            if (nhour<12)
                                nhour += 12;
                        }
                    }else{
                        nhour = Integer.parseInt(jso.optString("action_text").substring(11,12));
                        nminute = Integer.parseInt(jso.optString("action_text").substring(13,15));
                        String pm = jso.optString("action_text").substring(16,18);
                        if (pm.equals("PM")) {       //PM
                            if (nhour<12)
                                nhour += 12;
                        }
                    }
                    // The displayed time is the original action_text; the parsed numbers are used
                    // only for the time window below.
                    aq.id(R.id.action_desc).text("On: "+jso.getString("action_text")+"\r\n At:");
                    if (jso.has("action")) {
                        if (!jso.optString("action").isEmpty()) {
                            notes = jso.getString("action");
                            notes = notes.replace("\\'" , "'");
                            aq.id(R.id.info).text("Notes: "+notes);
                        }
                        else
                            v.findViewById(R.id.info).setVisibility(View.GONE);
                    }else
                        v.findViewById(R.id.info).setVisibility(View.GONE);

                    elapsed = Double.valueOf(jso.getString("lapse"));

                    dd = " seconds";
                    if (elapsed>60){
                        elapsed = Math.ceil(elapsed/60);
                        dd = "m";
                        if (elapsed > 60) {
                            elapsed = Math.ceil(elapsed/60);
                            dd = "h";
                            if (elapsed > 24) {
                                elapsed = Math.ceil(elapsed/24);		//days
                                dd = "d";
                            }
                        }
                    }
                    aq.id(R.id.lapse_id).text(String.valueOf((int)Math.floor(elapsed))+dd);
                    // A 5000 row has no fallback for a missing cafe_name or cafe_url_link, unlike
                    // 50/51. The exception would end the build before any button is set up.
                    aq.id(R.id.target_name).text(jso.getString("cafe_name"));
                    img_oo = new BitmapAjaxCallback() {
                        protected void callback(final String url,
                                                final ImageView imageview, final Bitmap bmp,
                                                final AjaxStatus status) {
                            if (bmp != null) {
                                imageview.setImageBitmap(
                                        GLClockDesign.getCirclularBitmap(bmp));
                            }
                        }
                    };
                    img_oo.url(jso.getString("cafe_url_link")).animation(-1).ratio(1);
                    aq.id(R.id.target_img).image(img_oo);
                    action_id = jso.getInt("action_id");

                    b = (Button)v.findViewById(R.id.accept_button);
                    // ref_btn decides whether the reject slot becomes a Get Queue button. Only an
                    // Accepted appointment (1) whose JSON has with_appt qualifies; Rejected (2),
                    // Canceled (3), Changed (4) and unanswered (0) never do.
                    boolean ref_btn;
                    if (action_id==3) {
                        b.setBackgroundResource(R.drawable.button_bg_highlight);
                        b.setText("Canceled");
                        ref_btn = false;
                    }else if (action_id==4) {
                        b.setBackgroundResource(R.drawable.button_bg_highlight);
                        b.setText("Changed");
                        ref_btn = false;
                    }else if (action_id==1) {
                        b.setBackgroundResource(R.drawable.button_bg_highlight);
                        b.setText("Accepted");
                        if (jso.has("with_appt"))
                            ref_btn = true;
                        else
                            ref_btn = false;
                    }else {
                        if (action_id==2) {
                            b.setBackgroundResource(R.drawable.button_bg_highlight);
                            b.setText("Rejected");
                        }
                        ref_btn = false;
                    }

                    calendar = Calendar.getInstance();
                    // sz1 is now and sz2 is the cutoff, both as zero-padded yyyy-MM-dd HH:mm, so
                    // comparing the strings orders them the same way as the times. Example: a
                    // 21:30 appointment gives a cutoff of 03:30 on the next day, because
                    // Calendar.add moves the date forward.
                    sz1 = String.format("%04d-%02d-%02d %02d:%02d", calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE),
                            calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
                    // the appointment stays actionable until 6 hours after its time
                    Calendar calendar2 = Calendar.getInstance();
                    // Calendar months start at 0, hence nmonth - 1 here and + 1 when formatting.
                    // set leaves getInstance's milliseconds in place, which the minute-level
                    // strings ignore.
                    calendar2.set(nyear, nmonth - 1, nday, nhour, nminute, 0);
                    calendar2.add(Calendar.MINUTE, 360);
                    sz2 = String.format("%04d-%02d-%02d %02d:%02d", calendar2.get(Calendar.YEAR),
                            calendar2.get(Calendar.MONTH) + 1, calendar2.get(Calendar.DATE),
                            calendar2.get(Calendar.HOUR_OF_DAY), calendar2.get(Calendar.MINUTE));
                    Log.d("notify:","reject_button_visible:"+ref_btn+"  "+sz1+":"+sz2+" "+sz1.compareTo(sz2)+" "+sz2.compareTo(sz1));
                    // Inside the window: with action_id 0, accept and reject are hidden and only
                    // Cancel remains. With 1, Cancel stays and the reject slot shows only when
                    // ref_btn is set. With 2 or more, Cancel is hidden too.
                    if (sz1.compareTo(sz2)<0) {
                        Log.d("notify:","action_id:"+action_id+"  "+sz1+":"+sz2+" "+sz1.compareTo(sz2)+" "+sz2.compareTo(sz1));
                        if (action_id==0) {
                            v.findViewById(R.id.accept_button).setVisibility(View.GONE);
                            v.findViewById(R.id.reject_button).setVisibility(View.GONE);
                        }
                        b = (Button)v.findViewById(R.id.block_button);
                        if (action_id!=3)
                            b.setText("Cancel");
                        if (action_id!=0){
                            if (!ref_btn)
                                v.findViewById(R.id.reject_button).setVisibility(View.GONE);
                            else
                                v.findViewById(R.id.reject_button).setVisibility(View.VISIBLE);

                            Log.d("notify:22:","reject_button_visible:"+ref_btn+"  "+sz1+":"+sz2+" "+sz1.compareTo(sz2)+" "+sz2.compareTo(sz1));
                        }
                        if (action_id>1)
                            b.setVisibility(View.GONE);
                        b.setTag(v);
                        b.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View viewobj) {
                                View v = (View) viewobj.getTag();
                                try {
                                    JSONObject jso = (JSONObject) v.getTag();
                                    int action_id = jso.getInt("action_id");
                                    // Presses are refused once the appointment is cancelled, and
                                    // in mode 166. Any other action_id, an accepted one included,
                                    // can still be cancelled.
                                    if (action_id != 3 && init_cmd!=166) {
                                        AlertDialog.Builder alert = new AlertDialog.Builder(context);
                                        LayoutInflater layout_inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                        // The dialog content goes into the shared viewobj, with
                                        // the pressed button as its tag. The Yes handler walks
                                        // from content to button to row view to JSON, so it
                                        // depends on viewobj still holding this content when Yes
                                        // is pressed.
                                        NotificationProfile.this.viewobj = layout_inflater.inflate(R.layout.notification_notes, null);
                                        alert.setView(NotificationProfile.this.viewobj);
                                        NotificationProfile.this.viewobj.setTag(viewobj);
                                        alert.setTitle("Cancel Notes:")
                                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        View btn = (View) NotificationProfile.this.viewobj.getTag();
                                                        View viewobj_1 = (View) btn.getTag();
                                                        JSONObject v = (JSONObject) viewobj_1.getTag();
                                                        // The green colour is applied only on Yes, not when
                                                        // the dialog opens, so backing out leaves the Cancel
                                                        // button unchanged.
                                                        btn.setBackgroundColor(Color.rgb(0, 255, 0));
                                                        try {
                                                            EditText e = (EditText) NotificationProfile.this.viewobj.findViewById(R.id.notes_id);
                                                            // The note is added after any existing action text.
                                                            // With action Fever and typed text late, notes
                                                            // becomes Fever, a line break, then Cancel Notes,
                                                            // late. With no action, it is just Cancel Notes,
                                                            // late. action_id 3 is then sent through 39.
                                                            String str = "";
                                                            if (v.has("action"))
                                                                str = v.optString("action");
                                                            if (!str.isEmpty())
                                                                str += "\r\nCancel Notes, ";
                                                            else
                                                                str = "Cancel Notes, ";
                                                            str += e.getText().toString();
                                                            v.put("notes", str);
                                                            v.put("action_id", 3);
                                                            // viewobj_1 is the row view, the shape getUrl's 39
                                                            // case expects when it reads the JSON from the tag.
                                                            if (!do_svr_action(39, viewobj_1, null, true))
                                                                showMsg("process busy!");
                                                        } catch (JSONException e) {
                                                        }
                                                    }
                                                })
                                                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                                    // No does nothing: the button was not coloured and
                                                    // action_id was not changed, so the appointment can
                                                    // still be cancelled later.
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        // do nothing
                                                    }
                                                }).setIcon(R.drawable.ic_action_timeline_list_grid_list_icon).show();
                                    } else {
                                        showMsg("Already committed!");
                                    }
                                } catch (JSONException e) {
                                    Log.d("MM", e.getMessage());
                                }
                            }
                        });
                        // The reject slot shares the row tag. When ref_btn is set it is relabelled
                        // Get Queue, or shows the issued number when with_appt already holds one.
                        b = (Button)v.findViewById(R.id.reject_button);
                        b.setTag(v);
                        if (ref_btn) {
                            b.setText("Get Queue");
                            if (jso.has("with_appt")) {
                                String get_queue = jso.optString("with_appt");
                                Log.d("with_appt_detail","with_appt:"+get_queue);
                                // with_appt is a PHP-serialized array read with Pherialize. A
                                // queueno above 0 means a number was issued, so it is shown with
                                // the alias substitution used in InsertItems, and Cancel is
                                // hidden. A queueno of 0 or a non-numeric one leaves the Get Queue
                                // label.
                                MixedArray doc_queue = Pherialize.unserialize(get_queue).toArray();
                                String q_no = doc_queue.getString("queueno");
                                try {
                                    if (Integer.parseInt(q_no) > 0) {
                                        String alias = doc_queue.getString("alias");
                                        String alias_num = doc_queue.getString("alias_num");
                                        b.setText(!alias.isEmpty()
                                                ? alias + q_no.substring(alias_num.length())
                                                : q_no);
                                        v.findViewById(R.id.block_button).setVisibility(View.GONE);
                                    }
                                } catch (NumberFormatException e) {}
                            }
                        }
                        // The listener is attached whether or not ref_btn is set. A click passes
                        // the checks only for an accepted row whose queue_done is 0; otherwise it
                        // reports Already committed!.
                        b.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View viewobj) {
                                View v = (View) viewobj.getTag();
                                try {
                                    JSONObject jso = (JSONObject) v.getTag();
                                    int action_id = jso.getInt("action_id");
                                    int queue_done = jso.getInt("queue_done");
                                    Log.d(tag, jso.toString());
                                    // A request also needs docid inside with_appt. Without it, or
                                    // without with_appt, the press does nothing at all, not even a
                                    // message.
                                    if (action_id == 1 && queue_done == 0) {      //get queue
                                        if (jso.has("with_appt")) {
                                            String get_queue = jso.optString("with_appt");
                                            Log.d("with_appt_detail","with_appt:"+get_queue);
                                            MixedArray doc_queue = Pherialize.unserialize(get_queue).toArray();
                                            if (doc_queue.containsKey("docid")) {
                                                Log.d("with_appt_detail","docid:"+ doc_queue.getString("docid")+" queueno:"+doc_queue.getString("queueno")+" qrscan:"+qrscan);
                                                // meta_data carries cmd 200, the venue, user,
                                                // doctor, queue number, syncid, sessionid and a
                                                // fixed printer id. It is PHP-serialized and
                                                // URL-encoded into querystr for getUrl's 7000 case,
                                                // then either handed to send_message with 201 or
                                                // sent directly, depending on qrscan.
                                                MixedArray meta_data = new MixedArray();
                                                meta_data.put("cmd", 200);
                                                meta_data.put("venueid", jso.optString("venueid"));
                                                meta_data.put("userid", userid);
                                                meta_data.put("docid", doc_queue.getString("docid"));
                                                meta_data.put("queueno", doc_queue.getString("queueno"));
                                                meta_data.put("syncid", doc_queue.getString("syncid"));
                                                meta_data.put("sessionid", doc_queue.getString("sessionid"));
                                                meta_data.put("printerid", "printer1");
                                                String meta_str = Pherialize.serialize(meta_data);
                                                try {
                                                    meta_str = URLEncoder.encode(meta_str, "UTF-8");
                                                } catch (UnsupportedEncodingException e) {
                                                }

                                                querystr = "id="+String.valueOf(7000)+"&meta_data="+meta_str;
                                                Log.d(tag,querystr);

                                                // The button turns green before either path runs.
                                                // InsertItems' 7000 branch sets it to the
                                                // transparent background.
                                                viewobj.setBackgroundColor(Color.rgb(0, 255, 0));

                                                if (qrscan){
                                                    send_message(201, 0, meta_data);
                                                }else {
                                                    do_svr_action(7000, viewobj, null, true);
                                                }
                                            }
                                        }
                                    } else {
                                        showMsg("Already committed!");
                                    }
                                } catch (JSONException e) {
                                }
                            }
                        });
                        // A cancelled appointment loses both the reject slot and Cancel, even
                        // inside the window.
                        if (action_id==3){
                            b.setVisibility(View.GONE);
                            v.findViewById(R.id.block_button).setVisibility(View.GONE);
                        }
                    }else {
                        // Past the window only the accept button remains, and an appointment never
                        // answered is labelled No Action instead of keeping the layout's text.
                        v.findViewById(R.id.reject_button).setVisibility(View.GONE);
                        if (action_id==0)
                            ((Button)v.findViewById(R.id.accept_button)).setText("No Action");
                        v.findViewById(R.id.block_button).setVisibility(View.GONE);
                    }
                    break;
                // Appointment request row. Accept and reject open notes dialogs with spinner
                // choices and send 1 or 2 through 39. An accepted request with with_appt turns
                // reject into Get Queue. The block button becomes Change until the appointment
                // time itself is reached.
                case 5001:
                    jso.put("queue_done",0);
                    img_oo = new BitmapAjaxCallback() {
                        protected void callback(final String url,
                                                final ImageView imageview, final Bitmap bmp,
                                                final AjaxStatus status) {
                            if (bmp != null) {
                                imageview.setImageBitmap(
                                        GLClockDesign.getCirclularBitmap(bmp));
                            }
                        }
                    };
                    img_oo.url(jso.getString("profile_url")).animation(-1).ratio(1);
                    aq.id(R.id.action_img).image(img_oo);
                    aq.id(R.id.action_name).text(jso.getString("nickname"));
                    aq.id(R.id.action_desc).text("IC: "+jso.getString("icnum")+"\r\n requested an appointment with:");
                    if (init_cmd!=166) {
                        if (jso.has("gotchild")) {
                            if (jso.optInt("gotchild") == 1) {
                                RelativeLayout r1 = (RelativeLayout) v.findViewById(R.id.event_list_buttons10);
                                r1.setBackgroundColor(0x7FF8ECC2);
                                // Here idd is copied from identity, not from id as in the 5000,
                                // 6000 and 6001 rows, so the 4000 message for these rows carries
                                // identity.
                                jso.put("idd", jso.optInt("identity"));
                                v.setOnTouchListener(new View.OnTouchListener() {
                                    public boolean onTouch(View viewobj, MotionEvent event) {
                                        NotificationProfile.this.viewobj = viewobj;
                                        return gd.onTouchEvent(event);
                                    }
                                });

                            }
                        }
                    }
                    // The appointment time always leads the info line. Non-empty action text
                    // follows it as notes, with apostrophes unescaped.
                    if (!jso.has("action"))
                        aq.id(R.id.info).text("On: "+jso.getString("action_text"));
                    else if (jso.optString("action").length()>0){
                        notes = jso.getString("action");
                        notes = notes.replace("\\'" , "'");
                        aq.id(R.id.info).text("On: "+jso.getString("action_text") + "\r\nNotes: "+notes);
                    }else
                        aq.id(R.id.info).text("On: "+jso.getString("action_text"));
                    nyear = Integer.parseInt(jso.optString("action_text").substring(6,10));
                    nday = Integer.parseInt(jso.optString("action_text").substring(0,2));
                    nmonth = Integer.parseInt(jso.optString("action_text").substring(3,5));
                    if (jso.optString("action_text").charAt(13)==':') {
                        nhour = Integer.parseInt(jso.optString("action_text").substring(11,13));
                        nminute = Integer.parseInt(jso.optString("action_text").substring(14,16));
                        String pm = jso.optString("action_text").substring(17,19);
                        if (pm.equals("PM")) {       //PM
                            if (nhour<12)
                                nhour += 12;
                        }
                    }else{
                        nhour = Integer.parseInt(jso.optString("action_text").substring(11,12));
                        nminute = Integer.parseInt(jso.optString("action_text").substring(13,15));
                        String pm = jso.optString("action_text").substring(16,18);
                        if (pm.equals("PM")) {       //PM
                            if (nhour<12)
                                nhour += 12;
                        }
                    }

                    // Example of the day step: 90000 becomes 1500 minutes, then 25 hours, which is
                    // over 24, so ceil(25/24) = 2 and the label reads 2d.
                    elapsed = Double.parseDouble(jso.getString("lapse"));
                    dd = " seconds";
                    if (elapsed>60){
                        elapsed = Math.ceil(elapsed/60);
                        dd = "m";
                        if (elapsed > 60) {
                            elapsed = Math.ceil(elapsed/60);
                            dd = "h";
                            if (elapsed > 24) {
                                elapsed = Math.ceil(elapsed/24);		//days
                                dd = "d";
                            }
                        }
                    }
                    aq.id(R.id.lapse_id).text(String.valueOf((int)Math.floor(elapsed))+dd);
                    aq.id(R.id.target_name).text(jso.getString("docname"));
                    // A venue is optional for 5001. With cafe_name, the target_venue block hidden
                    // at the start is shown again with the venue name and image, and cafe_url_link
                    // is then required.
                    if (jso.has("cafe_name")) {
                        v.findViewById(R.id.target_venue).setVisibility(View.VISIBLE);
                        aq.id(R.id.detail_name).text(jso.getString("cafe_name"));
                        img_oo = new BitmapAjaxCallback() {
                            protected void callback(final String url,
                                                    final ImageView imageview, final Bitmap bmp,
                                                    final AjaxStatus status) {
                                if (bmp != null) {
                                    imageview.setImageBitmap(
                                            GLClockDesign.getCirclularBitmap(bmp));
                                }
                            }
                        };
                        img_oo.url(jso.getString("cafe_url_link")).animation(-1).ratio(1);
                        aq.id(R.id.venue_img).image(img_oo);
                    }

                    img_oo = new BitmapAjaxCallback() {
                        protected void callback(final String url,
                                                final ImageView imageview, final Bitmap bmp,
                                                final AjaxStatus status) {
                            if (bmp != null) {
                                imageview.setImageBitmap(
                                        GLClockDesign.getCirclularBitmap(bmp));
                            }
                        }
                    };
                    img_oo.url(jso.getString("doclink")).animation(-1).ratio(1);
                    aq.id(R.id.target_img).image(img_oo);
                    Log.d("notify","...1");
                    action_id = jso.getInt("action_id");
                    b = (Button)v.findViewById(R.id.accept_button);
                    // Each recorded answer relabels and highlights accept; 0 leaves the layout's
                    // own text.
                    if (action_id==3){
                        b.setBackgroundResource(R.drawable.button_bg_highlight);
                        b.setText("Canceled");

                    }
                    else if (action_id==4){
                        b.setBackgroundResource(R.drawable.button_bg_highlight);
                        b.setText("Changed");
                    }
                    else if (action_id==1){
                        b.setBackgroundResource(R.drawable.button_bg_highlight);
                        b.setText("Accepted");
                    }else if (action_id==2){
                        b.setBackgroundResource(R.drawable.button_bg_highlight);
                        b.setText("Rejected");
                    }

                    // accept's click reads action_id from the tag again, so a reply that has
                    // already set it blocks the dialog.
                    b.setTag(v);
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View viewobj) {
                            View v = (View) viewobj.getTag();
                            try {
                                JSONObject jso = (JSONObject) v.getTag();
                                int action_id = jso.getInt("action_id");
                                // The accept dialog opens only for an unanswered request outside
                                // mode 166. The Spinner in accept_appointment_layout supplies the
                                // note instead of free text.
                                if (action_id == 0 && init_cmd!=166) {
                                    AlertDialog.Builder alert = new AlertDialog.Builder(context);
                                    LayoutInflater layout_inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                    NotificationProfile.this.viewobj = layout_inflater.inflate(R.layout.accept_appointment_layout, null);
                                    alert.setView(NotificationProfile.this.viewobj);
                                    NotificationProfile.this.viewobj.setTag(viewobj);
                                    alert.setTitle("Accept Notes:")
                                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    View btn = (View) NotificationProfile.this.viewobj.getTag();
                                                    View viewobj_1 = (View) btn.getTag();
                                                    JSONObject v = (JSONObject) viewobj_1.getTag();
                                                    btn.setBackgroundColor(Color.rgb(0, 255, 0));
                                                    try {
                                                        Spinner s = (Spinner) NotificationProfile.this.viewobj.findViewById(R.id.notes_id);

                                                        // A first accept note uses a colon, while notes
                                                        // after existing action text use a comma. So an
                                                        // empty action gives Accept Notes: plus the choice,
                                                        // and action Fever gives Fever, a line break, then
                                                        // Accept Notes, plus the choice. action_id 1 is then
                                                        // sent through 39.
                                                        String str = "";
                                                        if (v.has("action"))
                                                            str = v.optString("action");
                                                        if (!str.isEmpty())
                                                            str += "\r\nAccept Notes, ";
                                                        else
                                                            str = "Accept Notes: ";
                                                        str += s.getSelectedItem();
                                                        v.put("notes", str);
                                                        v.put("action_id", 1);
                                                        if (!do_svr_action(39, viewobj_1, null, true))
                                                            showMsg("process busy!");
                                                    } catch (JSONException e) {
                                                    }
                                                }
                                            })
                                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    // do nothing
                                                }
                                            })
                                            .setIcon(R.drawable.ic_action_timeline_list_grid_list_icon)
                                            .show();

                                } else {
                                    showMsg("Already committed!");
                                }
                            } catch (JSONException e) {
                                Log.d("MM", e.getMessage());
                            }
                        }
                    });
                    Log.d("notify", "...4 action_id:"+action_id);
                    b = (Button)v.findViewById(R.id.reject_button);
                    b.setTag(v);
                    Log.d("notify", "...5 action_id:"+action_id);
                    // Set to 1 only when the reject slot becomes Get Queue, so the past-time
                    // branch below knows not to hide it.
                    int show_queue_appt = 0;
                    // Reject stays a reject while action_id is 0. After an answer it survives only
                    // as Get Queue, for an accepted request with with_appt.
                    if (action_id!=0) {
                        if (action_id==1) {
                            Log.d("notify", "...5.1");
                            if (jso.has("with_appt")){
                                Log.d("notify", "...5.2");
                                b.setText("Get Queue");
                                show_queue_appt = 1;
                            }else
                                b.setVisibility(View.GONE);
                        } else
                            b.setVisibility(View.GONE);
                    }
                    Log.d("notify", "...6");
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View viewobj) {
                            View v = (View) viewobj.getTag();
                            try {
                                JSONObject jso = (JSONObject) v.getTag();
                                int action_id = jso.getInt("action_id");
                                // The same button serves two roles, decided at click time from the
                                // tag. With 0 it opens the reject dialog (outside mode 166), with
                                // 1 it requests a queue number, and any other value gives Already
                                // committed!.
                                if (action_id == 0 && init_cmd!=166) {
                                    AlertDialog.Builder alert = new AlertDialog.Builder(context);
                                    LayoutInflater layout_inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                    NotificationProfile.this.viewobj = layout_inflater.inflate(R.layout.reject_appointment_layout, null);
                                    alert.setView(NotificationProfile.this.viewobj);
                                    NotificationProfile.this.viewobj.setTag(viewobj);
                                    alert.setTitle("Reject Notes:")
                                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    // Follows the same chain from the shared viewobj to
                                                    // the row JSON as the accept dialog, but always puts
                                                    // a comma after Reject Notes and sends action_id 2.
                                                    View btn = (View) NotificationProfile.this.viewobj.getTag();
                                                    View viewobj_1 = (View) btn.getTag();
                                                    JSONObject v = (JSONObject) viewobj_1.getTag();
                                                    btn.setBackgroundColor(Color.rgb(0, 255, 0));
                                                    try {
                                                        Spinner s = (Spinner) NotificationProfile.this.viewobj.findViewById(R.id.notes_id);
                                                        String str = "";
                                                        if (v.has("action"))
                                                            str = v.optString("action");
                                                        if (str.length()>0)
                                                            str += "\r\nReject Notes, ";
                                                        else
                                                            str = "Reject Notes, ";
                                                        str += s.getSelectedItem();
                                                        v.put("notes", str);
                                                        v.put("action_id", 2);
                                                        if (!do_svr_action(39, viewobj_1, null, true))
                                                            showMsg("process busy!");
                                                    } catch (JSONException e) {
                                                    }
                                                }
                                            })
                                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    // do nothing
                                                }
                                            }).setIcon(R.drawable.ic_action_timeline_list_grid_list_icon).show();

                                }else if (action_id==1){      //get queue
                                    // Unlike the 5000 handler, this meta_data has no sessionid or
                                    // printerid. A queue_done of 1 or a missing with_appt makes
                                    // the press do nothing, with no message.
                                    int queue_done = jso.getInt("queue_done");
                                    if ((jso.has("with_appt")) && (queue_done==0)) {
                                        jso.put("queue_done",0);
                                        String get_queue = jso.optString("with_appt");
                                        Log.d("with_appt_detail","with_appt:"+get_queue);
                                        MixedArray doc_queue = Pherialize.unserialize(get_queue).toArray();
                                        if (doc_queue.containsKey("docid")) {
                                            Log.d("with_appt_detail","qrscan:"+qrscan+" docid:"+ doc_queue.getString("docid")+" queueno:"+doc_queue.getString("queueno"));
                                            MixedArray meta_data = new MixedArray();
                                            meta_data.put("cmd", 200);
                                            meta_data.put("venueid", jso.optString("venueid"));
                                            meta_data.put("userid", userid);
                                            meta_data.put("docid", doc_queue.getString("docid"));
                                            meta_data.put("queueno", doc_queue.getString("queueno"));
                                            meta_data.put("syncid", doc_queue.getString("syncid"));
                                            String meta_str = Pherialize.serialize(meta_data);
                                            try {
                                                meta_str = URLEncoder.encode(meta_str, "UTF-8");
                                            } catch (UnsupportedEncodingException e) {
                                            }

                                            querystr = "id="+String.valueOf(7000)+"&meta_data="+meta_str;     //appt ID
                                            Log.d(tag,querystr);

                                            viewobj.setBackgroundColor(Color.rgb(0, 255, 0));

                                            if (qrscan){
                                                send_message(201, 0, meta_data);
                                            }else {
                                                do_svr_action(7000, viewobj, null, true);
                                            }
                                        }
                                    }
                                } else {
                                    showMsg("Already committed!");
                                }
                            } catch (JSONException e) {
                                Log.d("MM", e.getMessage());
                            }
                        }
                    });

                    calendar = Calendar.getInstance();

                    b = (Button)v.findViewById(R.id.block_button);
                    if (action_id!=0)
                        b.setVisibility(View.GONE);
                    sz1 = String.format("%04d-%02d-%02d %02d:%02d", calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE),
                            calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
                    // Here sz2 is the appointment time itself, with no six-hour extension. It is
                    // formatted straight from the parsed numbers, so no Calendar roll-over is
                    // involved.
                    sz2 = String.format("%04d-%02d-%02d %02d:%02d", nyear,
                            nmonth , nday,
                            nhour, nminute);
                    Log.d("notify:",sz1+":"+sz2+" "+sz1.compareTo(sz2)+" "+sz2.compareTo(sz1));
                    // Before the appointment the block button becomes Change, but it is already
                    // hidden unless action_id is 0.
                    if (sz1.compareTo(sz2)<0) {
                        b.setText("Change");

                        b.setTag(v);
                        b.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View viewobj) {
                                View v = (View) viewobj.getTag();
                                NotificationProfile.this.viewobj = v;
                                JSONObject jso = (JSONObject) v.getTag();
                                try {
                                    int action_id = jso.getInt("action_id");
                                    if (action_id == 0 && init_cmd!=166) {
                                        // The message gets a copy made by serialising and parsing
                                        // the JSON again, so whatever receives message 3000 cannot
                                        // change the row's tag. viewobj keeps the row itself.
                                        JSONObject jso2 = new JSONObject(jso.toString());
                                        send_message(3000, null, jso2);
                                    } else {
                                        showMsg("Already committed!");
                                    }
                                } catch (JSONException e) {
                                }
                            }
                        });
                    }else {
                        // After the appointment time the block button is hidden. An answered
                        // request also loses reject unless it is a Get Queue, and an unanswered
                        // one loses accept but keeps reject.
                        b.setVisibility(View.GONE);
                        if (action_id!=0 && show_queue_appt==0){
                            b = (Button)v.findViewById(R.id.reject_button);
                            b.setVisibility(View.GONE);
                        }
                        if (action_id==0){
                            b = (Button)v.findViewById(R.id.accept_button);
                            b.setVisibility(View.GONE);
                        }
                    }
                    break;
                // Queue ticket row: no action buttons, the queue number in 42dip type,
                // queue_status as the title, and a description built from time, department,
                // service and counter fields. Outside mode 166 the queue_info panel is added as
                // well.
                case 6000:
                    // Hiding the buttons before any JSON read means a row that fails partway still
                    // shows none; they are hidden again after the lapse label.
                    v.findViewById(R.id.accept_button).setVisibility(View.GONE);
                    v.findViewById(R.id.reject_button).setVisibility(View.GONE);
                    v.findViewById(R.id.block_button).setVisibility(View.GONE);
                    if (init_cmd!=166) {
                        if (jso.has("gotchild")) {
                            if (jso.optInt("gotchild") == 1) {
                                RelativeLayout r1 = (RelativeLayout) v.findViewById(R.id.event_list_buttons10);
                                r1.setBackgroundColor(0x7FF8ECC2);
                                jso.put("idd", jso.optInt("id"));
                                v.setOnTouchListener(new View.OnTouchListener() {
                                    public boolean onTouch(View viewobj, MotionEvent event) {
                                        NotificationProfile.this.viewobj = viewobj;
                                        return gd.onTouchEvent(event);
                                    }
                                });

                            }
                        }
                    }
                    img_oo = new BitmapAjaxCallback() {
                        protected void callback(final String url,
                                                final ImageView imageview, final Bitmap bmp,
                                                final AjaxStatus status) {
                            if (bmp != null) {
                                imageview.setImageBitmap(
                                        GLClockDesign.getCirclularBitmap(bmp));
                            }
                        }
                    };
                    img_oo.url(jso.getString("cafe_url_link")).animation(-1).ratio(1);
                    aq.id(R.id.action_img).image(img_oo);
                    v.findViewById(R.id.action_type).setVisibility(View.VISIBLE);
                    // queueno, alias and alias_num are all required here, unlike the 6001 row,
                    // where alias is optional.
                    String queue_no = jso.getString("queueno");
                    String q_alias = jso.getString("alias");
                    String q_alias_num = jso.getString("alias_num");
                    String queue_text = q_alias.length() > 0
                            ? q_alias + queue_no.substring(q_alias_num.length()) : queue_no;
                    aq.id(R.id.action_type).text(queue_text);
                    ((TextView)v.findViewById(R.id.action_type)).setTextSize(TypedValue.COMPLEX_UNIT_DIP,42);
                    aq.id(R.id.action_name).text(jso.getString("queue_status"));
                    action_id = jso.getInt("action_id");
                    String desc_text;
                    // In mode 166, and in any mode for a long enough duration, the description
                    // includes lapse_time, and service_desc appears only while action_id is 0.
                    // Only the non-166, short-duration, unanswered branch adds serving-queue and
                    // waiting-time lines from meta_data and makes counter_label optional.
                    if (init_cmd==166) {
                        // duration is multiplied by 86400 and compared with 0.5, so any value
                        // above about 0.0000058 counts as long. optDouble returns NaN for a
                        // missing or non-numeric duration, and NaN compares false, so such rows
                        // use the shorter text.
                        if (jso.optDouble("duration")*24.0*60.0*60.0 > 0.5) {
                            if (action_id==0)
                                desc_text = "Time:"+jso.getString("time")+"\r\nLapse Time:"
                                        +jso.getString("lapse_time")+"\r\n"
                                        +jso.getString("department")+"\r\n"
                                        +jso.getString("service_desc")+"\r\n"
                                        +jso.getString("counter_label");
                            else
                                desc_text = "Time:"+jso.getString("time")+"\r\nLapse Time:"
                                        +jso.getString("lapse_time")+"\r\n"
                                        +jso.getString("department")+"\r\n"
                                        +jso.getString("counter_label");
                        } else if (action_id==0) {
                            desc_text = "Time:"+jso.getString("time")+"\r\n"
                                    +jso.getString("department")+"\r\n"
                                    +jso.getString("service_desc")+"\r\n"
                                    +jso.getString("counter_label");
                        } else {
                            desc_text = "Time:"+jso.getString("time")+"\r\n"
                                    +jso.getString("department")+"\r\n"
                                    +jso.getString("counter_label");
                        }
                    } else if (jso.optDouble("duration")*24.0*60.0*60.0 > 0.5) {
                        if (action_id==0)
                            desc_text = "Time:"+jso.getString("time")+"\r\nLapse Time:"
                                    +jso.getString("lapse_time")+"\r\n"
                                    +jso.getString("department")+"\r\n"
                                    +jso.getString("service_desc")+"\r\n"
                                    +jso.getString("counter_label");
                        else
                            desc_text = "Time:"+jso.getString("time")+"\r\nLapse Time:"
                                    +jso.getString("lapse_time")+"\r\n"
                                    +jso.getString("department")+"\r\n"
                                    +jso.getString("counter_label");
                    } else if (action_id==0) {
                        desc_text = "Time:"+jso.getString("time")+"\r\n"
                                +jso.getString("department")+"\r\n"
                                +jso.getString("service_desc");
                        if (jso.optString("counter_label").length()>0)
                            desc_text += "\r\n"+jso.getString("counter_label");
                        if (jso.has("meta_data")) {
                            String meta_data = jso.optString("meta_data");
                            Log.d("meta_data",meta_data);
                            // Strings of five characters or fewer are skipped before
                            // unserialising. Only the first element of the unserialised array is
                            // read, and it must hold serving_queue for any waiting-time line to be
                            // added.
                            if (meta_data != null && meta_data.length()>5) {
                                MixedArray doc_queue = Pherialize.unserialize(meta_data).toArray();
                                if (doc_queue != null && doc_queue.size()>0) {
                                    MixedArray doc_queue2 = doc_queue.getArray(0);
                                    if (doc_queue2.containsKey("serving_queue")) {
                                        Log.d("meta_data",doc_queue2.getString("serving_queue"));
                                        desc_text += "\r\nWE ARE CURRENTLY SERVING NO:"+doc_queue2.getString("serving_queue");
                                        if (doc_queue2.containsKey("avg_wt"))
                                            desc_text += "\r\nAVERAGE WAITING TIME: " + doc_queue2.getString("avg_wt");
                                        if (doc_queue2.containsKey("max_wt"))
                                            desc_text += "\r\nMAX WAITING TIME: " + doc_queue2.getString("max_wt");
                                        if (doc_queue2.containsKey("min_wt"))
                                            desc_text += "\r\nMIN WAITING TIME: " + doc_queue2.getString("min_wt");
                                    }else
                                        Log.d("meta_data","serving_queue:not exist!");
                                }
                            }
                        }
                    } else {
                        desc_text = "Time:"+jso.getString("time")+"\r\n"
                                +jso.getString("department")+"\r\n"
                                +jso.getString("counter_label");
                    }
                    aq.id(R.id.action_desc).text(desc_text);
                    // doclink decides whether the doctor target shows, and when it is present
                    // docname is required too.
                    if (jso.has("doclink")){
                        aq.id(R.id.target_name).text(jso.getString("docname"));
                        img_oo = new BitmapAjaxCallback() {
                            protected void callback(final String url,
                                                    final ImageView imageview, final Bitmap bmp,
                                                    final AjaxStatus status) {
                                if (bmp != null) {
                                    imageview.setImageBitmap(
                                            GLClockDesign.getCirclularBitmap(bmp));
                                }
                            }
                        };
                        img_oo.url(jso.getString("doclink")).animation(-1).ratio(1);
                        aq.id(R.id.target_img).image(img_oo);
                    }else{
                        v.findViewById(R.id.target_img).setVisibility(View.GONE);
                        v.findViewById(R.id.target_name).setVisibility(View.GONE);
                    }
                    elapsed = Double.valueOf(jso.getString("lapse"));

                    dd = " seconds";
                    if (elapsed>60){
                        elapsed = Math.ceil(elapsed/60);
                        dd = "m";
                        if (elapsed > 60) {
                            elapsed = Math.ceil(elapsed/60);
                            dd = "h";
                            if (elapsed > 24) {
                                elapsed = Math.ceil(elapsed/24);		//days
                                dd = "d";
                            }
                        }
                    }

                    aq.id(R.id.lapse_id).text(String.valueOf((int)Math.floor(elapsed))+dd);
                    v.findViewById(R.id.accept_button).setVisibility(View.GONE);
                    v.findViewById(R.id.reject_button).setVisibility(View.GONE);
                    v.findViewById(R.id.block_button).setVisibility(View.GONE);

                    // The doc_queue panel is inflated into layoutday only when queue_info1_q
                    // exists. Each of the nine labels is filled only if its own key is present,
                    // leaving the layout's text otherwise.
                    if (init_cmd!=166) {
                        if (jso.has("queue_info1_q")) {
                            //inflate multiple directly into a view
                            View convertView = layout_inflater.inflate(R.layout.doc_queue, null);
                            // layoutday must exist in notify_item. Each row is freshly inflated,
                            // so it holds at most this one panel.
                            LinearLayout layoutday = (LinearLayout) v.findViewById(R.id.layoutday);
                            layoutday.addView(convertView);
                            AQuery aq_2 = new AQuery(convertView);
                            if (jso.has("queue_info1_q"))
                                aq_2.id(R.id.queue_info1_q).text(jso.optString("queue_info1_q"));
                            if (jso.has("queue_info1_c"))
                                aq_2.id(R.id.queue_info1_c).text(jso.optString("queue_info1_c"));
                            if (jso.has("queue_info1_w"))
                                aq_2.id(R.id.queue_info1_w).text(jso.optString("queue_info1_w"));
                            if (jso.has("queue_info2_q"))
                                aq_2.id(R.id.queue_info2_q).text(jso.optString("queue_info2_q"));
                            if (jso.has("queue_info2_c"))
                                aq_2.id(R.id.queue_info2_c).text(jso.optString("queue_info2_c"));
                            if (jso.has("queue_info2_w"))
                                aq_2.id(R.id.queue_info2_w).text(jso.optString("queue_info2_w"));
                            if (jso.has("queue_info3_q"))
                                aq_2.id(R.id.queue_info3_q).text(jso.optString("queue_info3_q"));
                            if (jso.has("queue_info3_c"))
                                aq_2.id(R.id.queue_info3_c).text(jso.optString("queue_info3_c"));
                            if (jso.has("queue_info3_w"))
                                aq_2.id(R.id.queue_info3_w).text(jso.optString("queue_info3_w"));
                        }
                    }
                    break;
                // Live queue status row: NOW plus action_status as the title, and the ticket
                // number from notes after alias substitution. The caption is built from
                // action_text plus optional department and service fields. The first meta_data
                // element can replace the status and number and add the user's own number and
                // waiting times.
                case 6001:
                    v.findViewById(R.id.accept_button).setVisibility(View.GONE);
                    v.findViewById(R.id.reject_button).setVisibility(View.GONE);
                    v.findViewById(R.id.block_button).setVisibility(View.GONE);
                    if (init_cmd!=166) {
                        if (jso.has("gotchild")) {
                            if (jso.optInt("gotchild") == 1) {
                                RelativeLayout r1 = (RelativeLayout) v.findViewById(R.id.event_list_buttons10);
                                r1.setBackgroundColor(0x7FF8ECC2);
                                jso.put("idd", jso.optInt("id"));
                                v.setOnTouchListener(new View.OnTouchListener() {
                                    public boolean onTouch(View viewobj, MotionEvent event) {
                                        NotificationProfile.this.viewobj = viewobj;
                                        return gd.onTouchEvent(event);
                                    }
                                });

                            }
                        }
                    }
                    img_oo = new BitmapAjaxCallback() {
                        protected void callback(final String url,
                                                final ImageView imageview, final Bitmap bmp,
                                                final AjaxStatus status) {
                            if (bmp != null) {
                                imageview.setImageBitmap(
                                        GLClockDesign.getCirclularBitmap(bmp));
                            }
                        }
                    };
                    img_oo.url(jso.getString("cafe_url_link")).animation(-1).ratio(1);
                    aq.id(R.id.action_img).image(img_oo);
                    v.findViewById(R.id.action_type).setVisibility(View.VISIBLE);
                    // action_status comes through optString, so a missing status shows NOW with
                    // nothing after it. A queue_status in meta_data below replaces it.
                    aq.id(R.id.action_type).text("NOW "+jso.optString("action_status"));

                    ((TextView)v.findViewById(R.id.action_type)).setTextSize(TypedValue.COMPLEX_UNIT_DIP,26);

                    // notes is required and holds the number. Alias substitution applies only when
                    // the JSON has alias, and alias_num is then required as well.
                    notes = jso.getString("notes");
                    if (jso.has("alias")) {
                        String alias = jso.getString("alias");
                        String alias_num = jso.getString("alias_num");
                        if (alias.length()>0) {
                            notes = alias + notes.substring(alias_num.length());
                        }
                    }
                    aq.id(R.id.action_name).text(notes);

                    t = (TextView) v.findViewById(R.id.action_name);
                    if (jso.has("action_text")) {
                        String caption_text = "Time:"+jso.optString("action_text");
                        if (jso.has("department"))
                            caption_text += "\r\n"+jso.getString("department");
                        if (jso.has("service_desc"))
                            caption_text += "\r\n"+jso.getString("service_desc");
                        if (jso.has("meta_data")) {
                            String meta_data = jso.optString("meta_data");
                            // meta_data must be longer than six characters here, one more than the
                            // 6000 row requires.
                            if (meta_data.length()>6) {
                                Log.d("meta_data",meta_data);
                                MixedArray doc_queue = Pherialize.unserialize(meta_data).toArray();
                                if ((doc_queue != null) && (!doc_queue.isEmpty())) {
                                    MixedArray doc_queue2 = doc_queue.getArray(0);
                                    // queue_status and queue_no in the first meta_data element
                                    // override the title and number set from action_status and
                                    // notes.
                                    if (doc_queue2.containsKey("queue_status")) {
                                        aq.id(R.id.action_type).text("NOW "+doc_queue2.getString("queue_status"));
                                    }
                                    if (doc_queue2.containsKey("queue_no")) {
                                        aq.id(R.id.action_name).text(doc_queue2.getString("queue_no"));
                                    }
                                    if (doc_queue2.containsKey("department"))
                                        caption_text += "\r\n"+doc_queue2.getString("department");
                                    if (doc_queue2.containsKey("your_queue")) {
                                        Log.d("meta_data",doc_queue2.getString("your_queue"));
                                        // kaunter_label is read without a containsKey check, so it
                                        // is expected whenever your_queue is present.
                                        if (!(doc_queue2.getString("kaunter_label").isEmpty()))
                                            caption_text += "\r\n" + doc_queue2.getString("kaunter_label");
                                        caption_text += "\r\nYOUR NO:"+doc_queue2.getString("your_queue");
                                        if (doc_queue2.containsKey("avg_wt"))
                                            caption_text += "\r\nAVERAGE WAITING TIME: " + doc_queue2.getString("avg_wt");
                                        if (doc_queue2.containsKey("max_wt"))
                                            caption_text += "\r\nMAX WAITING TIME: " + doc_queue2.getString("max_wt");
                                        if (doc_queue2.containsKey("min_wt"))
                                            caption_text += "\r\nMIN WAITING TIME: " + doc_queue2.getString("min_wt");
                                    }else
                                        Log.d("meta_data","serving_queue:not exist!");
                                }
                            }
                        }
                        if (!caption_text.isEmpty())
                            aq.id(R.id.action_desc).text(caption_text);
                    }
                    // action_name is set to 22dip whether or not action_text exists.
                    t.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
                    if (jso.has("doclink")){
                        aq.id(R.id.target_name).text(jso.getString("docname"));
                        img_oo = new BitmapAjaxCallback() {
                            protected void callback(final String url,
                                                    final ImageView imageview, final Bitmap bmp,
                                                    final AjaxStatus status) {
                                if (bmp != null) {
                                    imageview.setImageBitmap(
                                            GLClockDesign.getCirclularBitmap(bmp));
                                }
                            }
                        };
                        img_oo.url(jso.getString("doclink")).animation(-1).ratio(1);
                        aq.id(R.id.target_img).image(img_oo);
                    }else{
                        v.findViewById(R.id.target_img).setVisibility(View.GONE);
                        v.findViewById(R.id.target_name).setVisibility(View.GONE);
                    }
                    elapsed = Double.valueOf(jso.getString("lapse"));

                    dd = " seconds";
                    if (elapsed>60){
                        elapsed = Math.ceil(elapsed/60);
                        dd = "m";
                        if (elapsed > 60) {
                            elapsed = Math.ceil(elapsed/60);
                            dd = "h";
                            if (elapsed > 24) {
                                elapsed = Math.ceil(elapsed/24);		//days
                                dd = "d";
                            }
                        }
                    }

                    aq.id(R.id.lapse_id).text(String.valueOf((int)Math.floor(elapsed))+dd);
                    v.findViewById(R.id.accept_button).setVisibility(View.GONE);
                    v.findViewById(R.id.reject_button).setVisibility(View.GONE);
                    v.findViewById(R.id.block_button).setVisibility(View.GONE);
                    break;
                // Role request rows. 100 and 104 share one layout, and accept, reject and block
                // write 1, 2 and 3 through 39. After a successful do_svr_action, the message names
                // an administrator request when the row JSON's own notify_type is 100, and a
                // member request otherwise; parent_notify_type plays no part in that message.
                case 100:
                case 104:
                    img_oo = new BitmapAjaxCallback() {
                        protected void callback(final String url,
                                                final ImageView imageview, final Bitmap bmp,
                                                final AjaxStatus status) {
                            if (bmp != null) {
                                imageview.setImageBitmap(
                                        GLClockDesign.getCirclularBitmap(bmp));
                            }
                        }
                    };
                    img_oo.url(jso.getString("profile_url")).animation(-1).ratio(1);
                    aq.id(R.id.action_img).image(img_oo);
                    aq.id(R.id.action_name).text(jso.getString("nickname"));
                    aq.id(R.id.action_desc).text(jso.getString("action"));
                    if (jso.has("cafe_name"))
                        aq.id(R.id.target_name).text(jso.getString("cafe_name"));
                    aq.id(R.id.info).text(jso.getString("info"));
                    if (jso.has("cafe_url_link")){
                        img_oo = new BitmapAjaxCallback() {
                            protected void callback(final String url,
                                                    final ImageView imageview, final Bitmap bmp,
                                                    final AjaxStatus status) {
                                if (bmp != null) {
                                    imageview.setImageBitmap(
                                            GLClockDesign.getCirclularBitmap(bmp));
                                }
                            }
                        };
                        img_oo.url(jso.getString("cafe_url_link")).animation(-1).ratio(1);
                        aq.id(R.id.target_img).image(img_oo);
                    }
                    elapsed = Double.valueOf(jso.getString("lapse"));

                    dd = " seconds";
                    if (elapsed>60){
                        elapsed = Math.ceil(elapsed/60);
                        dd = "m";
                        if (elapsed > 60) {
                            elapsed = Math.ceil(elapsed/60);
                            dd = "h";
                            if (elapsed > 24) {
                                elapsed = Math.ceil(elapsed/24);		//days
                                dd = "d";
                            }
                        }
                    }
                    aq.id(R.id.lapse_id).text(String.valueOf((int)Math.floor(elapsed))+dd);
                    action_id = jso.getInt("action_id");
                    b = (Button)v.findViewById(R.id.accept_button);
                    if (action_id==1)
                        b.setBackgroundResource(R.drawable.button_bg_highlight);
                    b.setTag(v);
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View viewobj) {
                            View v = (View) viewobj.getTag();
                            try {
                                JSONObject jso = (JSONObject) v.getTag();
                                int action_id = jso.getInt("action_id");
                                if (action_id == 0) {
                                    viewobj.setBackgroundColor(Color.rgb(0, 255, 0));
                                    jso.put("action_id", 1);
                                    if (!do_svr_action(39, v, null, true))
                                        showMsg("process busy!");
                                    else{
                                        int notify_type = jso.getInt("notify_type");
                                        if (notify_type == 100)
                                            showMsg("Request to be administrator accepted!");
                                        else
                                            showMsg("Request to be member accepted!");
                                    }
                                } else {
                                    showMsg("Already committed!");
                                }
                            } catch (JSONException e) {
                                Log.d("MM", e.getMessage());
                            }
                        }
                    });
                    b = (Button)v.findViewById(R.id.reject_button);
                    if (action_id==2)
                        b.setBackgroundResource(R.drawable.button_bg_highlight);
                    b.setTag(v);
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View viewobj) {
                            View v = (View) viewobj.getTag();
                            try {
                                JSONObject jso = (JSONObject) v.getTag();
                                int action_id = jso.getInt("action_id");
                                if (action_id == 0) {
                                    viewobj.setBackgroundColor(Color.rgb(0, 255, 0));
                                    jso.put("action_id", 2);
                                    if (!do_svr_action(39, v, null, true))
                                        showMsg("process busy!");
                                    else{
                                        int notify_type = jso.getInt("notify_type");
                                        if (notify_type == 100)
                                            showMsg("Request to be administrator rejected!");
                                        else
                                            showMsg("Request to be member rejected!");
                                    }
                                } else {
                                    showMsg("Already committed!");
                                }
                            } catch (JSONException e) {
                                Log.d("MM", e.getMessage());
                            }
                        }
                    });
                    // Block writes 3. All three buttons here follow the same rule: only an
                    // unanswered row can be changed.
                    b = (Button)v.findViewById(R.id.block_button);
                    if (action_id==3)
                        b.setBackgroundResource(R.drawable.button_bg_highlight);
                    b.setTag(v);
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View viewobj) {
                            View v = (View) viewobj.getTag();
                            try {
                                JSONObject jso = (JSONObject) v.getTag();
                                int action_id = jso.getInt("action_id");
                                if (action_id == 0) {
                                    viewobj.setBackgroundColor(Color.rgb(0, 255, 0));
                                    jso.put("action_id", 3);
                                    if (!do_svr_action(39, v, null, true))
                                        showMsg("process busy!");
                                    else{
                                        int notify_type = jso.getInt("notify_type");
                                        if (notify_type == 100)
                                            showMsg("Request to be administrator blocked!");
                                        else
                                            showMsg("Request to be member blocked!");
                                    }
                                } else {
                                    showMsg("Already committed!");
                                }
                            } catch (JSONException e) {
                                Log.d("MM", e.getMessage());
                            }
                        }
                    });
                    // The venue link opens CafeActivity with venueid from the row; a missing
                    // venueid is logged and nothing opens.
                    t = (TextView) v.findViewById(R.id.target_name);
                    t.setTag(jso);
                    t.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                JSONObject jso = (JSONObject) view
                                        .getTag();
                                Intent i = new Intent(context, CafeActivity.class);
                                i.putExtra("userid", userid);
                                i.putExtra("venueid", jso.getString("venueid"));
                                context.startActivity(i);
                            } catch (JSONException e) {
                                Log.d("MM", e.getMessage());
                            }
                        }
                    });
                    t = (TextView) v.findViewById(R.id.action_name);
                    t.setTag(jso);
                    t.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent i = new Intent(context,UserProfileActivity.class);
                            try {
                                JSONObject  jso = (JSONObject) view.getTag();
                                i.putExtra("userid", userid);
                                i.putExtra("profile_id", jso.getString("identity"));
                                if (jso.getString("identity").equals(
                                        userid))
                                    i.putExtra("edit", true);
                                else
                                    i.putExtra("edit", false);
                            } catch (JSONException e) {
                                Log.d("SC", e.getMessage());
                            }

                            context.startActivity(i);
                        }
                    });
                    break;
                // Display-only rows: no button gets text or a listener, info and id_menu_detail
                // are hidden, and only the venue and profile links respond.
                case 101:
                case 102:
                case 103:
                    img_oo = new BitmapAjaxCallback() {
                        protected void callback(final String url,
                                                final ImageView imageview, final Bitmap bmp,
                                                final AjaxStatus status) {
                            if (bmp != null) {
                                imageview.setImageBitmap(
                                        GLClockDesign.getCirclularBitmap(bmp));
                            }
                        }
                    };
                    // profile_url, nickname and action are required. cafe_name and cafe_url_link
                    // are optional, and the target is left empty when they are absent.
                    img_oo.url(jso.getString("profile_url")).animation(-1).ratio(1);
                    aq.id(R.id.action_img).image(img_oo);
                    aq.id(R.id.action_name).text(jso.getString("nickname"));
                    aq.id(R.id.action_desc).text(jso.getString("action"));
                    if (jso.has("cafe_name"))
                        aq.id(R.id.target_name).text(jso.getString("cafe_name"));
                    aq.id(R.id.info).text("");
                    if (jso.has("cafe_url_link")){
                        img_oo = new BitmapAjaxCallback() {
                            protected void callback(final String url,
                                                    final ImageView imageview, final Bitmap bmp,
                                                    final AjaxStatus status) {
                                if (bmp != null) {
                                    imageview.setImageBitmap(
                                            GLClockDesign.getCirclularBitmap(bmp));
                                }
                            }
                        };
                        img_oo.url(jso.getString("cafe_url_link")).animation(-1).ratio(1);
                        aq.id(R.id.target_img).image(img_oo);
                    }
                    v.findViewById(R.id.info).setVisibility(View.GONE);
                    elapsed = Double.valueOf(jso.getString("lapse"));

                    dd = " seconds";
                    if (elapsed>60){
                        elapsed = Math.ceil(elapsed/60);
                        dd = "m";
                        if (elapsed > 60) {
                            elapsed = Math.ceil(elapsed/60);
                            dd = "h";
                            if (elapsed > 24) {
                                elapsed = Math.ceil(elapsed/24);		//days
                                dd = "d";
                            }
                        }
                    }
                    aq.id(R.id.lapse_id).text(String.valueOf((int)Math.floor(elapsed))+dd);
                    v.findViewById(R.id.id_menu_detail).setVisibility(View.GONE);
                    t = (TextView) v.findViewById(R.id.target_name);
                    t.setTag(jso);
                    t.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                JSONObject jso = (JSONObject) view
                                        .getTag();
                                Intent i = new Intent(context, CafeActivity.class);
                                i.putExtra("userid", userid);
                                i.putExtra("venueid", jso.getString("venueid"));
                                context.startActivity(i);
                            } catch (JSONException e) {
                                Log.d("MM", e.getMessage());
                            }
                        }
                    });
                    t = (TextView) v.findViewById(R.id.action_name);
                    t.setTag(jso);
                    t.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent i = new Intent(context,UserProfileActivity.class);
                            try {
                                JSONObject  jso = (JSONObject) view.getTag();
                                i.putExtra("userid", userid);
                                i.putExtra("profile_id", jso.getString("identity"));
                                if (jso.getString("identity").equals(
                                        userid))
                                    i.putExtra("edit", true);
                                else
                                    i.putExtra("edit", false);
                            } catch (JSONException e) {
                                Log.d("SC", e.getMessage());
                            }

                            context.startActivity(i);
                        }
                    });
                    break;
                // Venue management rows for 200 to 204. Accept becomes Make Private (4), block
                // becomes Done (5) and reject becomes Make Admin (6), each sent once through 39.
                // The labels are set for every row, and only the matching action_id adds the
                // highlight.
                case 200:
                case 201:
                case 202:
                case 203:
                case 204:
                    img_oo = new BitmapAjaxCallback() {
                        protected void callback(final String url,
                                                final ImageView imageview, final Bitmap bmp,
                                                final AjaxStatus status) {
                            if (bmp != null) {
                                imageview.setImageBitmap(
                                        GLClockDesign.getCirclularBitmap(bmp));
                            }
                        }
                    };
                    img_oo.url(jso.getString("profile_url")).animation(-1).ratio(1);
                    aq.id(R.id.action_img).image(img_oo);
                    aq.id(R.id.action_name).text(jso.getString("nickname"));
                    aq.id(R.id.action_desc).text(jso.getString("action"));
                    if (jso.has("cafe_name"))
                        aq.id(R.id.target_name).text(jso.getString("cafe_name"));
                    aq.id(R.id.info).text("");
                    if (jso.has("cafe_url_link")){
                        img_oo = new BitmapAjaxCallback() {
                            protected void callback(final String url,
                                                    final ImageView imageview, final Bitmap bmp,
                                                    final AjaxStatus status) {
                                if (bmp != null) {
                                    imageview.setImageBitmap(
                                            GLClockDesign.getCirclularBitmap(bmp));
                                }
                            }
                        };
                        img_oo.url(jso.getString("cafe_url_link")).animation(-1).ratio(1);
                        aq.id(R.id.target_img).image(img_oo);
                    }
                    v.findViewById(R.id.info).setVisibility(View.GONE);
                    elapsed = Double.valueOf(jso.getString("lapse"));

                    dd = " seconds";
                    if (elapsed>60){
                        elapsed = Math.ceil(elapsed/60);
                        dd = "m";
                        if (elapsed > 60) {
                            elapsed = Math.ceil(elapsed/60);
                            dd = "h";
                            if (elapsed > 24) {
                                elapsed = Math.ceil(elapsed/24);		//days
                                dd = "d";
                            }
                        }
                    }
                    aq.id(R.id.lapse_id).text(String.valueOf((int)Math.floor(elapsed))+dd);

                    action_id = jso.getInt("action_id");
                    b = (Button)v.findViewById(R.id.accept_button);
                    if (action_id==4)
                        b.setBackgroundResource(R.drawable.button_bg_highlight);
                    b.setText("Make Private");
                    b.setTag(v);
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View viewobj) {
                            View v = (View) viewobj.getTag();
                            try {
                                JSONObject jso = (JSONObject) v.getTag();
                                int action_id = jso.getInt("action_id");
                                if (action_id == 0) {
                                    viewobj.setBackgroundColor(Color.rgb(0, 255, 0));
                                    jso.put("action_id", 4);
                                    if (!do_svr_action(39, v, null, true))
                                        showMsg("process busy!");
                                } else {
                                    showMsg("Already committed!");
                                }
                            } catch (JSONException e) {
                                Log.d("MM", e.getMessage());
                            }
                        }
                    });

                    b = (Button)v.findViewById(R.id.block_button);
                    if (action_id==5)
                        b.setBackgroundResource(R.drawable.button_bg_highlight);
                    b.setText("Done");
                    b.setTag(v);
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View viewobj) {
                            View v = (View) viewobj.getTag();
                            try {
                                JSONObject jso = (JSONObject) v.getTag();
                                int action_id = jso.getInt("action_id");
                                if (action_id == 0) {
                                    viewobj.setBackgroundColor(Color.rgb(0, 255, 0));
                                    jso.put("action_id", 5);
                                    if (!do_svr_action(39, v, null, true))
                                        showMsg("process busy!");
                                } else {
                                    showMsg("Already committed!");
                                }
                            } catch (JSONException e) {
                                Log.d("MM", e.getMessage());
                            }
                        }
                    });

                    b = (Button)v.findViewById(R.id.reject_button);
                    if (action_id==6)
                        b.setBackgroundResource(R.drawable.button_bg_highlight);
                    b.setText("Make Admin");
                    b.setTag(v);
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View viewobj) {
                            View v = (View) viewobj.getTag();
                            try {
                                JSONObject jso = (JSONObject) v.getTag();
                                int action_id = jso.getInt("action_id");
                                if (action_id == 0) {
                                    viewobj.setBackgroundColor(Color.rgb(0, 255, 0));
                                    jso.put("action_id", 6);
                                    if (!do_svr_action(39, v, null, true))
                                        showMsg("process busy!");
                                } else {
                                    showMsg("Already committed!");
                                }
                            } catch (JSONException e) {
                                Log.d("MM", e.getMessage());
                            }
                        }
                    });
                    t = (TextView) v.findViewById(R.id.target_name);
                    t.setTag(jso);
                    t.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                JSONObject jso = (JSONObject) view
                                        .getTag();
                                Intent i = new Intent(context, CafeActivity.class);
                                i.putExtra("userid", userid);
                                // edit_enabled is decided at click time from the tag, so once any
                                // of the three buttons has set action_id the venue opens without
                                // it.
                                if (jso.getInt("action_id") == 0)
                                    i.putExtra("edit_enabled", true);
                                i.putExtra("venueid", jso.getString("venueid"));
                                context.startActivity(i);
                            } catch (JSONException e) {
                                Log.d("MM", e.getMessage());
                            }
                        }
                    });
                    t = (TextView) v.findViewById(R.id.action_name);
                    t.setTag(jso);
                    t.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent i = new Intent(context,UserProfileActivity.class);
                            try {
                                JSONObject  jso = (JSONObject) view.getTag();
                                i.putExtra("userid", userid);
                                i.putExtra("profile_id", jso.getString("identity"));
                                if (jso.getString("identity").equals(
                                        userid))
                                    i.putExtra("edit", true);
                                else
                                    i.putExtra("edit", false);
                            } catch (JSONException e) {
                                Log.d("SC", e.getMessage());
                            }

                            context.startActivity(i);
                        }
                    });
                    break;
                default:
                    break;
            }

        } catch (JSONException e) {
            Log.d("SS",e.getMessage());
        }
        return v;
    }

    @Override
    protected boolean onPreprocess(int parent_id, View v, JSONObject jo,
                         boolean block_obj) {
        // Returns block_obj, possibly changed. For a command 38 reply object jo with an id, id_2
        // takes that id, and getUrl sends it as idd on the next 38 or 166 request. block_obj is
        // also forced to true when mode is 0 or 1, while other modes keep the flag passed in.
        Log.d("SC", "onPreprocess cmd="+String.valueOf(parent_id));
        switch (parent_id) {
            case 38:
                try {
                    if (jo.has("id")) {
                        // getInt throws for a non-numeric id. The empty catch then keeps both id_2
                        // and block_obj unchanged.
                        id_2 = jo.getInt("id");
                        Log.d("cafe", "id=" + id_2);
                        if (mode == 0) {
                            if (block_obj == false)
                                block_obj = true;
                        }
                        if (mode == 1) {
                            if (block_obj == false)
                                block_obj = true;
                        }
                    }
                } catch (JSONException e) {
                }
                break;
        }
        Log.d("SC", "onPreprocess done cmd="+String.valueOf(parent_id));
        return block_obj;
    }

    @Override
    protected void onPostAction(int parent_id, View v, boolean block_obj) {
        // Resets last_index to -1 and hides pbHeaderProgress in TitleView before the base class
        // runs its own post-action step, so TitleView must contain that id.
        last_index = -1;
        TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.GONE);
        super.onPostAction(parent_id, v, block_obj);
    }
}
