/*
 * Drives a scrolling profile screen: a header showing one profile's counts, level and follow
 * state, and a row of tab buttons that swap the list below among posts, photos, followers,
 * following, bookmarks, ratings, events, venues and menus. Every action is a numeric command
 * passed to the inherited do_server_action or do_svr_action. getUrl turns that command and the
 * shared paging state (list_type, mode, id_2, list_style, mCurrentLocation) into an endpoint and
 * querystr. Each response item then goes through onPreprocess, InsertItems and InsertLayer, and
 * finally onPostAction. Rows keep their JSON record as the view tag and buttons keep their row
 * view as tag, which is how click handlers and getUrl find the record again.
 */
package com.ixremex.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.MyScrollView;
import com.bravivex.lib.genericScroller;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclass of the shared scroller. It supplies this screen's commands, row layouts and header
 * through the overridden hooks, and relies on the base class for loading, paging and the busy
 * state (bloading).
 */
public class SavedProfile extends genericScroller{
    /**
     * Helper built in the constructor with a reference back to this screen. It draws post headers
     * (update_header) for commands 34, 54 and 102 and applies like results for command 1.
     */
    public BravivexClass softnetclass;
    /**
     * Whether the viewer follows the profile in the header. It is set from the command 18 and
     * header-level 19 responses. getUrl reads it for 19 and 85 with no view to choose follow=1 or
     * follow=0, and the header button label is built from it.
     */
    private boolean following=false;
    /**
     * The tab button that is currently highlighted. Each tab handler resets this one to the
     * transparent background before highlighting the tapped button, so the previous tab does not
     * stay lit.
     */
    private Button ll_but=null;
    /**
     * Country code appended to the menu (52), event (25) and search (62–65) queries. It is public
     * so the owner can replace the default shown here.
     */
    public String country_code="MY";
    /**
     * The highlighted view-style selector (photo or timeline). It is first assigned the photo
     * selector when the header is built, so the first style change has something to unhighlight.
     */
    private LinearLayout ll_linear=null;
    /**
     * Selects how list_type 102 is drawn: 0 uses the three-across photo grid in insertLayerList1,
     * 1 uses the base class list. The value is also sent to the server as list_style.
     */
    private int list_style=1;
    /**
     * The viewer's own level, taken from the command 18 response. A value of 10 is required before
     * follower rows get a level-change handler.
     */
    private int my_user_level=0;
    /**
     * The shown profile's level from command 18. Follower rows become level-editable only when it
     * equals my_user_level and both are 10.
     */
    private int user_level=0;
    /**
     * The level picked in selectLevel. getUrl sends it with command 58, so it must be set before
     * that command runs.
     */
    private int new_user_level=0;
    /**
     * The follower row whose level button was tapped. getUrl case 58 reads user_id from this row's
     * tag, so it must be assigned before selectLevel sends the request.
     */
    private View active_view=null;
    private AlertDialog levelDialog;
    /**
     * Set when the command 18 response shows a profile with user_mode 1 that the viewer neither
     * owns nor follows. While it is true, the post, follower, following, photo and timeline tabs
     * do nothing, the automatic posts load is skipped, and the follow button sends request command
     * 85 instead of 19.
     */
    private boolean access_denied=false;
    /**
     * Whether a follow request to the header profile is pending. It is filled from the 18 and 85
     * responses and shows the REQUESTED label when the viewer is not following.
     */
    private boolean requested=false;
    /**
     * Keeps the array passed to onPreAction for command 62, so onPostAction can forward the search
     * results only when some arrived.
     */
    public JSONArray jarray=null;
    /**
     * Search text placed into the txt parameter of commands 62 to 65.
     */
    public String searchtxt="";
    /**
     * Path segment used to build the endpoint for search (62–65), unsave (103) and delete (8). The
     * other commands use the fixed apps/ path.
     */
    public String site="apps";
    /**
     * The report dialog body. Its tag holds the venue row being reported, which the positive
     * button needs in order to read venueid.
     */
    private View venue_reporting;
    /**
     * One listener serves both dialog buttons. Only BUTTON_POSITIVE is handled, so No just closes
     * the dialog.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {

            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    //Yes button clicked
                    RadioGroup radio = (RadioGroup) venue_reporting.findViewById(R.id.radioReport);
                    int selectedId = radio.getCheckedRadioButtonId();
                    // The reason is sent as the checked button's position among the group's
                    // children, not its resource id. For example, checking the third radio button
                    // gives reportid=2.
                    int reportStatus = radio.indexOfChild(radio.findViewById(selectedId));
                    EditText report_comment=(EditText)venue_reporting.findViewById(R.id.report_comment);
                    // An empty comment only shows a message. Nothing is sent, and the user must
                    // open the report dialog again.
                    if(report_comment.getText().toString().length()>0) {
                        View item_view = (View) venue_reporting.getTag();
                        try {
                            // UTF-8 is always available in Java, so the empty catch is not reached
                            // in practice. Encoding keeps spaces and ampersands in the comment
                            // from breaking the query string.
                            String reportcomment = URLEncoder.encode(report_comment.getText().toString(), "UTF-8");
                            JSONObject jsonObj=(JSONObject)item_view.getTag();
                            // querystr has to be assigned before do_server_action(60) runs,
                            // because getUrl case 60 sets only the URL and reuses whatever
                            // querystr holds.
                            querystr = "function_id=" + String.valueOf(60) + "&userid=" + userid + "&venueid=" + jsonObj.optString("venueid") + "&reportid=" + reportStatus + "&comment=" + reportcomment;
                            do_server_action(60, item_view, null);
                        } catch (UnsupportedEncodingException e) {

                        }
                    }
                    else {
                        showMsg("Please enter comment!");
                    }
                    break;

            }
        }
    };
    /**
     * Opens the report dialog for one venue row. The row's tag must be the venue JSON with a
     * venueid. Each call inflates a new body and replaces venue_reporting, so only the latest
     * dialog's inputs are read.
     */
    void reportVenue(View view){
        JSONObject jsonObj=(JSONObject)view.getTag();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Select item and explain...");
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        venue_reporting =inflater.inflate(R.layout.venue_reporting, null);
        // The row is stored on the dialog body so the shared dialogClickListener can find which
        // venue is being reported.
        venue_reporting.setTag(view);
        builder.setView(venue_reporting);
        builder.setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show();
    }

    /**
     * The profile this screen shows. It is sent as profile_id by most list and header queries, and
     * firstload_cond keeps the first load back until it is non-null.
     */
    public String profile_id;
    /**
     * Local database helper. Follow results add or remove the affected user's record here, and
     * drawing a row that is already followed also adds its record.
     */
    private DatabaseHandler mOpenHelper;
    /**
     * Builder, adapter, labels and dialog for the profile-picture chooser. They are created once
     * in the constructor and shown again each time the header image is tapped while editing.
     */
    private AlertDialog.Builder builder;
    private ArrayAdapter<String> adapter;
    private String[] items;
    private AlertDialog dialog1;
    /**
     * Passes the scroll view and the big_frame layout found inside view to the base class, then
     * sets init_cmd to 102, the posts list. The picture chooser is built here so it is ready
     * before the header exists.
     */
    public SavedProfile(Context ctx,View view,String profile_id,String siteName){
        super(ctx,view,(MyScrollView)view.findViewById(R.id.fragment_scroll_id),(LinearLayout) view.findViewById(R.id.big_frame),profile_id,siteName);
        softnetclass = new BravivexClass(context, true, this);
        init_cmd=102;
        mOpenHelper = SignageApplication.getHelper(context);
        this.profile_id=profile_id;
        // The order of these labels fixes the which indices handled below: 0 camera, 1 gallery, 2
        // display name.
        items = new String[] {"Camera", "Gallery", "Display name"};

        adapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_item,items);
        builder = new AlertDialog.Builder(context);

        builder.setTitle("Set a profile picture");

        // The selection is passed on instead of handled here: camera sends message 600 and gallery
        // sends 601 to mHandler, and display name sends 602 through send_message.
        builder.setAdapter(adapter, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                if(which==0){
                    if (mHandler != null) {
                        Message msg=new Message();
                        msg.what=600;
                        // Inside the anonymous listener, this is the listener object and not the
                        // SavedProfile instance, so the handler receives the listener as msg.obj.
                        msg.obj=this;
                        mHandler.sendMessage(msg);
                    }
                }
                else
                    if(which==1){
                        Message msg=new Message();
                        msg.what=601;
                        msg.obj=this;
                        mHandler.sendMessage(msg);

                    }
                    else
                  if(which==2){
                      send_message(602,null,null);
                  }
            }
        });
        dialog1 = builder.create();
    }
    /**
     * All four conditions must hold. For example, when profile_id is set but no location has
     * arrived yet, this returns false and the load waits for LocationChanged, because most list
     * queries need mCurrentLocation.
     */
    @Override
    protected boolean firstload_cond(){
        return !bfirst_loaded && !bloading && profile_id !=null && mCurrentLocation!=null;
    }
    @Override
    public void LocationChanged(Location loc){
        this.mCurrentLocation=loc;
        // Only the first fix resets the loaded flags and starts firstLoad. Later fixes update the
        // position without reloading.
        if(!location_changed_loaded){
            location_changed_loaded=true;
            bfirst_loaded=false;
            data_loaded=false;
            firstLoad();
        }
    }
    /**
     * Only search command 62 keeps its raw array, for onPostAction to forward. Other commands
     * ignore this hook.
     */
    @Override
    protected void onPreAction(int cmd, View view, JSONArray jarray){
         switch(cmd){
            case 62:
                this.jarray=jarray;
                break;
            default:
                break;
        }
    }
    @Override
    protected void onPostAction(int cmd, View view, boolean ok){
        switch(cmd){
            // For a successful follow, the header button is redrawn from the following field,
            // which InsertItems case 19 has already updated. When the viewer is not following, the
            // label comes from user_mode of the row tag or, when there is no view, of the header
            // tag.
            case 19:
                if(ok){
                    Button button = (Button) TitleView.findViewById(R.id.follow_id);
                    if(following) {
                        button.setBackgroundResource(R.drawable.button_bg_highlight);
                        button.setText("FOLLOWING");
                    }
                    else{
                        button.setBackgroundResource(com.bravivex.lib.R.drawable.button_bg_transparent);
                        JSONObject jsonObj;
                        // A row follow passes its row view, and the header follow passes null, so
                        // the record comes from the matching tag.
                        if(view!=null)
                            jsonObj= (JSONObject) view.getTag();
                        else
                            jsonObj=(JSONObject) TitleView.getTag();
                        if (jsonObj.optInt("user_mode") == 1)
                            button.setText("+REQUEST");
                        else
                            button.setText("+FOLLOW");
                    }
                }
                break;
            // After the profile header (18) arrives, the posts tab (list_type 102) is loaded once,
            // unless access is denied. get_profile stops this from repeating on later 18
            // responses.
            case 18:
                if (!get_profile) {
                    if (access_denied == false) {
                        get_profile = true;
                        // Paging state is reset so the posts request starts from the first page:
                        // mode 0, id_2 0 and last_index -1, which also lets insertLayerList1
                        // accept index 0.
                        bfirst_loaded = false;

                        list_type = 102;
                        last_index = -1;
                        mode = 0;
                        id_2 = 0;

                        // Moves the tab highlight to the posts button, as a tap on it would, so
                        // the header shows which list is loading.
                        if (ll_but != null)
                            ll_but.setBackgroundResource(com.bravivex.lib.R.drawable.button_bg_transparent);
                        ll_but = (Button) TitleView.findViewById(R.id.post_button);
                        ll_but.setBackgroundResource(R.drawable.button_bg_highlight);
                        View v_progress = TitleView.findViewById(R.id.pbHeaderProgress);
                        v_progress.setVisibility(View.VISIBLE);
                        // do_server_action returns false when the base class refuses to start,
                        // which is reported as busy.
                        if (!do_server_action(list_type, null, null)) {
                            showMsg("process busy!");
                        }
                    }
                }
                break;
            // The search array is forwarded to the handler as message 62 only when onPreAction
            // stored a non-null one.
            case 62:

                if(jarray!=null) {
                    send_message(62, view, null);
                }
                break;

            // List loads and other commands end here. last_index is reset and the header spinner
            // hidden before the base class finishes, so the next grid page can start at index 0.
            default:
                last_index=-1;
                TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.GONE);
                super.onPostAction(cmd,view,ok);
                break;
        }
        // Cleared after every command, including the follow (19) and bookmark (22) ones that set
        // it when clicked.
        command_type=0;
    }

    /**
     * Re-fetches a menu post (command 54) for the given row. The response redraws the row through
     * update_header in InsertItems. The Wait message appears only when the request actually
     * started.
     */
    public void update_menu(View view){
        if(!do_server_action(54, view, null))
            showMsg("process busy!");
        else
            showMsg("Wait...");
    }
    /**
     * The same as update_menu, but keyed by venueid through command 34.
     */
    public void update_menu_by_venue(View view){
        if(!do_server_action(34, view, null))
            showMsg("process busy!");
        else
            showMsg("Wait...");
    }

    /**
     * Runs for every response item before it is inserted and returns whether an item was found.
     * Only the list commands listed below are examined.
     */
    @Override
    protected boolean onPreprocess(int cmd,View view,JSONObject item,boolean bfound){
        Log.d("SC", "onPreprocess cmd=" + String.valueOf(cmd) + " mode=" + String.valueOf(mode));
        switch(cmd){
            case 4:
            case 5:
            case 23:
            case 24:
            case 25:
            case 52:
            case 71:
            case 102:
                // Remember the last item id for paging through the list
                try{
                    // Every item that has an id overwrites id_2, so after a page id_2 holds the
                    // last item's id. getUrl sends it as &id to ask for the next page.
                    if(item.has("id")) {
                        id_2 = item.getInt("id");
                        // In mode 0 or 1, an item with an id marks the page as found. For other
                        // modes, bfound is returned unchanged.
                        if (mode == 0) {
                            if (!bfound)
                                bfound = true;
                        }
                        if (mode == 1) {
                            if (!bfound)
                                bfound = true;
                        }
                    }

                }catch(JSONException ex){

                }
                break;
            default:
                break;
        }
        Log.d("SC","onPreprocess done cmd="+String.valueOf(cmd));
        return bfound;
    }
    /**
     * Handles one response item at position index for command cmd. Action commands update an
     * existing row or the header in place, and list commands go to the base class, which builds
     * rows through InsertLayer.
     */
    @Override
    protected void InsertItems(int cmd, View view, JSONArray jarray, int index) {
        Log.d("SC", "over---here:" + String.valueOf(cmd));
        JSONObject jsonObj = null;
        switch (cmd) {
            // A venue-keyed refresh redraws the row's post header from the returned record.
            case 34:
                try {
                    softnetclass.update_header(view, jarray.getJSONObject(index), 450);
                } catch (JSONException ex) {

                }
                break;
            // After a menu edit is saved, the returned fields are copied into the row's tag so the
            // row and later edits see the saved values, and then the row is redrawn.
            case 47: {

                AQuery aq = new AQuery(view);
                try {
                    jsonObj = (JSONObject) view.getTag();
                    jsonObj.put("name", jarray.getJSONObject(index).optString("name"));
                    jsonObj.put("menu_desc", jarray.getJSONObject(index).optString("menu_desc"));
                    jsonObj.put("menu_category", jarray.getJSONObject(index).optString("menu_category"));
                    jsonObj.put("sub_category", jarray.getJSONObject(index).optString("sub_category"));
                    jsonObj.put("price_unit", jarray.getJSONObject(index).optString("price_unit"));
                    // The price uses the row's own format string. For example, currency USD,
                    // currency_format %.2f and price_unit 3.5 give "USD 3.50".
                    aq.id(R.id.price_unit).text(jsonObj.getString("currency") + " " + String.format(jsonObj.getString("currency_format"), jsonObj.getDouble("price_unit")));
                    aq.id(R.id.profile_name).text(jsonObj.optString("name"));
                    aq.id(R.id.menu_desc).text(jsonObj.optString("menu_desc"));
                    aq.id(R.id.menu_category_id).text(jsonObj.optString("menu_category") + " - " + jsonObj.optString("sub_category"));
                } catch (JSONException ex) {
                }
                break;
            }
            case 54:
                try {
                    softnetclass.update_header(view, jarray.getJSONObject(index), 450);
                } catch (JSONException ex) {

                }
                break;
            // Applies a saved post edit to its row. The content block is hidden when post_content
            // is empty, and the target-profile block is shown only when target_id is the string
            // "2".
            case 9:
                String post_title;
                try {
                    post_title = jarray.getJSONObject(index).getString("post_title");
                    AQuery aq2 = new AQuery(view);
                    aq2.id(R.id.caption_id).text(post_title);
                    if (jarray.getJSONObject(index).getString("post_content").length() > 0) {
                        view.findViewById(R.id.content_id).setVisibility(View.VISIBLE);
                        aq2.id(R.id.content_txt).text(jarray.getJSONObject(index).getString("post_content"));
                    } else {
                        view.findViewById(R.id.content_id).setVisibility(View.GONE);
                    }
                    // The target block reads target_url, target_nickname and target_user_login. A
                    // missing key throws and skips the rest of this case, including the tag
                    // update.
                    if (jarray.getJSONObject(index).optString("target_id").equals("2")) {
                        view.findViewById(R.id.target_profile).setVisibility(View.VISIBLE);
                        aq2.id(R.id.target_profile_img).progress(null).image(jarray.getJSONObject(index).getString("target_url"), true, true, 200, 0, null, -1, Float.MAX_VALUE);
                        aq2.id(R.id.target_profile_name).text(jarray.getJSONObject(index).getString("target_nickname"));
                        aq2.id(R.id.target_user_login).text("@" + jarray.getJSONObject(index).getString("target_user_login"));
                    } else {
                        view.findViewById(R.id.target_profile).setVisibility(View.GONE);

                    }
                    // The returned values are written into the row tag so a later edit of this
                    // post starts from, and sends, the current text.
                    jsonObj = (JSONObject) view.getTag();
                    jsonObj.put("post_content", jarray.getJSONObject(index).getString("post_content"));
                    jsonObj.put("post_title", jarray.getJSONObject(index).getString("post_title"));
                    jsonObj.put("target_id", jarray.getJSONObject(index).getString("target_id"));
                    jsonObj.put("target_nickname", jarray.getJSONObject(index).getString("target_nickname"));
                    jsonObj.put("target_url", jarray.getJSONObject(index).getString("target_url"));
                    jsonObj.put("target_user_login", jarray.getJSONObject(index).getString("target_user_login"));
                } catch (JSONException ex) {
                }
                break;

            // Stores the new level in the follower row's tag and relabels its status button. Only
            // levels 10, 9, 5, 3 and 0 have labels, and any other value leaves the old label.
            case 58:
                try {
                    jsonObj = (JSONObject) view.getTag();
                    jsonObj.put("user_level", jarray.getJSONObject(index).optInt("user_level"));
                    if (jsonObj.getInt("user_level") == 10)
                        ((Button) view.findViewById(R.id.status_id)).setText("Super User");
                    else if (jsonObj.getInt("user_level") == 9)
                        ((Button) view.findViewById(R.id.status_id)).setText("Gold");
                    else if (jsonObj.getInt("user_level") == 5)
                        ((Button) view.findViewById(R.id.status_id)).setText("Silver");
                    else if (jsonObj.getInt("user_level") == 3)
                        ((Button) view.findViewById(R.id.status_id)).setText("Bronze");
                    else if (jsonObj.getInt("user_level") == 0)
                        ((Button) view.findViewById(R.id.status_id)).setText("Normal");
                } catch (JSONException ex) {
                }
                break;
            // Stamps each follower or following record with its list command before the base class
            // builds the row. getUrl later uses a cmd of 5 to address the row by follow_id instead
            // of user_id.
            case 4:
            case 5:
                try {
                    jarray.getJSONObject(index).put("cmd", cmd);
                } catch (JSONException ex) {
                }
                super.InsertItems(cmd, view, jarray, index);
                break;

            // Builds the header from the profile record. It records both levels and the follow and
            // request flags, fills the counts and images, and wires all tab and follow buttons.
            // The later click handlers read the fields set here.
            case 18: {
                AQuery aq = new AQuery(TitleView);
                try {
                    my_user_level = jarray.getJSONObject(index).getInt("my_user_level");
                    user_level = jarray.getJSONObject(index).getInt("user_level");
                    following = jarray.getJSONObject(index).getBoolean("isfollowing");
                    requested = jarray.getJSONObject(index).getBoolean("requested");
                    // Only another user's private profile (user_mode 1) that is not followed is
                    // denied. The owner (edited) or a follower still sees the tabs.
                    if (!edited && !following && jarray.getJSONObject(index).getInt("user_mode")==1) {
                        access_denied = true;
                    }
                    // Unlike the row labels in case 58, any level other than 10, 9, 5 or 3 shows
                    // Normal here.
                    if (user_level == 10) {
                        aq.id(R.id.user_level).text("Super User");
                    } else if (user_level == 9) {
                        aq.id(R.id.user_level).text("Gold");
                    } else if (user_level == 5) {
                        aq.id(R.id.user_level).text("Silver");
                    } else if (user_level == 3) {
                        aq.id(R.id.user_level).text("Bronze");
                    } else {
                        aq.id(R.id.user_level).text("Normal");
                    }
                    if (access_denied) {
                        TitleView.findViewById(R.id.private_button).setVisibility(View.VISIBLE);
                    }

                    // The header record becomes TitleView's tag. onPostAction 19 and InsertItems
                    // 85 read and update it when no row view is involved.
                    TitleView.setTag(jarray.getJSONObject(index));
                    // The follow button is hidden when the owner edits their own profile.
                    if (edited)
                        TitleView.findViewById(R.id.follow_id).setVisibility(View.GONE);
                    else
                        TitleView.findViewById(R.id.follow_id).setVisibility(View.VISIBLE);
                    // The filter image view is hidden, but both image views still open the picture
                    // chooser, and only while editing.
                    TitleView.findViewById(R.id.gpuimage).setVisibility(View.GONE);
                    aq.id(R.id.profile_img).progress(R.id.pbHeaderProgress1).image(jarray.getJSONObject(index).optString("profile_url"), true, true, 200, 0, null, -1, Float.MAX_VALUE);
                    aq.id(R.id.profilename).text(jarray.getJSONObject(index).optString("nickname"));
                    aq.id(R.id.user_login).text("@" + jarray.getJSONObject(index).optString("user_login"));
                    aq.id(R.id.user_motto).text(jarray.getJSONObject(index).optString("user_motto"));
                    aq.id(R.id.id_following).text(jarray.getJSONObject(index).optString("following"));
                    aq.id(R.id.id_follower).text(jarray.getJSONObject(index).optString("follower"));
                    aq.id(R.id.id_posts).text(jarray.getJSONObject(index).optString("posts"));
                    aq.id(R.id.id_bookmarks).text(jarray.getJSONObject(index).optString("bookmarks"));
                    aq.id(R.id.id_ratings).text(jarray.getJSONObject(index).optString("ratings"));
                    aq.id(R.id.id_events).text(jarray.getJSONObject(index).optString("events"));
                    aq.id(R.id.id_venues).text(jarray.getJSONObject(index).optString("venues"));
                    aq.id(R.id.id_menus).text(jarray.getJSONObject(index).optString("menus"));
                    ImageView target_im = (ImageView) TitleView.findViewById(R.id.profile_img);
                    target_im.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (edited) {
                                dialog1.show();
                            }
                        }
                    });
                    GPUImageView target_im2 = (GPUImageView) TitleView.findViewById(R.id.gpuimage);
                    target_im2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (edited) {
                                dialog1.show();
                            }
                        }
                    });

                } catch (JSONException ex) {
                }
                // Each tab handler follows the same steps: ignore the tap while loading, clear the
                // list, set list_type, reset mode, id_2 and last_index, move the highlight, show
                // the spinner and request the first page. The posts, followers and following tabs
                // also refuse while access_denied is set.
                Button post_button = (Button) TitleView.findViewById(R.id.post_button);
                post_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (bloading || access_denied)
                            return;
                        Clear();
                        list_type = 102;
                        // The posts tab always switches back to the list style, even when the
                        // photo grid was selected.
                        list_style = 1;
                        mode = 0;
                        id_2 = 0;
                        last_index = -1;
                        if (ll_but != null)
                            ll_but.setBackgroundResource(com.bravivex.lib.R.drawable.button_bg_transparent);
                        ll_but = (Button) v;
                        ll_but.setBackgroundResource(R.drawable.button_bg_highlight);
                        View v_progress = TitleView.findViewById(R.id.pbHeaderProgress);
                        v_progress.setVisibility(View.VISIBLE);
                        if (!do_server_action(list_type, null, null))
                            showMsg("process busy!");
                    }
                });
                // The events tab (list_type 25) ignores access_denied, like the bookmark, venue,
                // rating and menu tabs.
                Button event_button = (Button) TitleView.findViewById(R.id.event_id);
                event_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (bloading)
                            return;
                        Clear();
                        list_type = 25;
                        mode = 0;
                        id_2 = 0;
                        last_index = -1;
                        if (ll_but != null)
                            ll_but.setBackgroundResource(com.bravivex.lib.R.drawable.button_bg_transparent);
                        ll_but = (Button) v;
                        ll_but.setBackgroundResource(R.drawable.button_bg_highlight);
                        View v_progress = TitleView.findViewById(R.id.pbHeaderProgress);
                        v_progress.setVisibility(View.VISIBLE);
                        if (!do_server_action(list_type, null, null))
                            showMsg("process busy!");
                    }
                });
                // Followers list, list_type 4. Its rows are built in InsertLayer case 4.
                Button follower_button = (Button) TitleView.findViewById(R.id.follower_button);
                follower_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (bloading || access_denied)
                            return;
                        Clear();
                        list_type = 4;
                        mode = 0;
                        id_2 = 0;
                        last_index = -1;
                        if (ll_but != null)
                            ll_but.setBackgroundResource(com.bravivex.lib.R.drawable.button_bg_transparent);
                        ll_but = (Button) v;
                        ll_but.setBackgroundResource(R.drawable.button_bg_highlight);
                        View v_progress = TitleView.findViewById(R.id.pbHeaderProgress);
                        v_progress.setVisibility(View.VISIBLE);
                        if (!do_server_action(list_type, null, null))
                            showMsg("process busy!");
                    }
                });
                // Following list, list_type 5. Its rows are built in InsertLayer case 5 and keyed
                // by follow_id.
                Button following_button = (Button) TitleView.findViewById(R.id.following_button);
                following_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (bloading || access_denied)
                            return;
                        Clear();
                        list_type = 5;
                        mode = 0;
                        id_2 = 0;
                        last_index = -1;
                        if (ll_but != null)
                            ll_but.setBackgroundResource(com.bravivex.lib.R.drawable.button_bg_transparent);
                        ll_but = (Button) v;
                        ll_but.setBackgroundResource(R.drawable.button_bg_highlight);
                        View v_progress = TitleView.findViewById(R.id.pbHeaderProgress);
                        v_progress.setVisibility(View.VISIBLE);
                        if (!do_server_action(list_type, null, null))
                            showMsg("process busy!");
                    }
                });
                // Bookmarked venues, list_type 23.
                Button bookmarking_id = (Button) TitleView.findViewById(R.id.bookmarking_id);
                bookmarking_id.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (bloading)
                            return;
                        Clear();
                        list_type = 23;
                        mode = 0;
                        id_2 = 0;
                        last_index = -1;
                        if (ll_but != null)
                            ll_but.setBackgroundResource(com.bravivex.lib.R.drawable.button_bg_transparent);
                        ll_but = (Button) v;
                        ll_but.setBackgroundResource(R.drawable.button_bg_highlight);
                        View v_progress = TitleView.findViewById(R.id.pbHeaderProgress);
                        v_progress.setVisibility(View.VISIBLE);
                        if (!do_server_action(list_type, null, null))
                            showMsg("process busy!");
                    }
                });
                // Venues list, list_type 71. Its rows offer remove and make-public to the owner.
                Button venue_button = (Button) TitleView.findViewById(R.id.venue_button);
                venue_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (bloading)
                            return;
                        Clear();
                        list_type = 71;
                        mode = 0;
                        id_2 = 0;
                        last_index = -1;
                        if (ll_but != null)
                            ll_but.setBackgroundResource(com.bravivex.lib.R.drawable.button_bg_transparent);
                        ll_but = (Button) v;
                        ll_but.setBackgroundResource(R.drawable.button_bg_highlight);
                        View v_progress = TitleView.findViewById(R.id.pbHeaderProgress);
                        v_progress.setVisibility(View.VISIBLE);
                        if (!do_server_action(list_type, null, null))
                            showMsg("process busy!");
                    }
                });
                // Ratings list, list_type 24. Its rows are built from the my_menu layout with a
                // rating bar.
                Button rating_button = (Button) TitleView.findViewById(R.id.rating_id);
                rating_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (bloading)
                            return;
                        Clear();
                        list_type = 24;
                        mode = 0;
                        id_2 = 0;
                        last_index = -1;
                        if (ll_but != null)
                            ll_but.setBackgroundResource(com.bravivex.lib.R.drawable.button_bg_transparent);
                        ll_but = (Button) v;
                        ll_but.setBackgroundResource(R.drawable.button_bg_highlight);
                        View v_progress = TitleView.findViewById(R.id.pbHeaderProgress);
                        v_progress.setVisibility(View.VISIBLE);
                        if (!do_server_action(list_type, null, null))
                            showMsg("process busy!");
                    }
                });
                // Menus list, list_type 52. Its rows show a formatted price.
                Button menu_button = (Button) TitleView.findViewById(R.id.menu_id);
                menu_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (bloading)
                            return;
                        Clear();
                        list_type = 52;
                        mode = 0;
                        id_2 = 0;
                        last_index = -1;
                        if (ll_but != null)
                            ll_but.setBackgroundResource(com.bravivex.lib.R.drawable.button_bg_transparent);
                        ll_but = (Button) v;
                        ll_but.setBackgroundResource(R.drawable.button_bg_highlight);
                        View v_progress = TitleView.findViewById(R.id.pbHeaderProgress);
                        v_progress.setVisibility(View.VISIBLE);
                        if (!do_server_action(list_type, null, null))
                            showMsg("process busy!");
                    }
                });
                // The initial label is chosen in priority order: FOLLOWING, then REQUESTED, then
                // +REQUEST when access is denied, otherwise +FOLLOW.
                Button follow_button = (Button) TitleView.findViewById(R.id.follow_id);
                if (following) {
                    follow_button.setBackgroundResource(R.drawable.button_bg_highlight);
                    follow_button.setText("FOLLOWING");
                } else {
                    follow_button.setBackgroundResource(com.bravivex.lib.R.drawable.button_bg_transparent);
                    if (requested) {
                        follow_button.setText("REQUESTED");
                    }
                    else if(access_denied)
                        follow_button.setText("+REQUEST");
                    else
                        follow_button.setText("+FOLLOW");
                }
                // Ignored for the owner, while loading, or before data has loaded. Otherwise it
                // marks command_type 19 and turns the button green until the response redraws it.
                follow_button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (edited || bloading || !data_loaded)
                            return;
                        command_type = 19;
                        v.setBackgroundColor(Color.rgb(0, 255, 0));

                        // A denied profile that is not followed gets a follow request (85). Every
                        // other case toggles the follow state with 19, and getUrl picks follow=1
                        // or 0 from the following field.
                        if (access_denied && !following) {
                            View btn = ((View) v);
                            Button button = (Button) btn;
                            button.setText("REQUESTING");
                            if (!do_svr_action(85, null, null, true)) {
                                showMsg("process busy!");
                            }
                        } else {
                            if (!do_svr_action(19, null, null, true)) {
                                showMsg("process busy!");
                            }
                        }
                    }
                });
                // The photo selector is the starting highlighted style, so it is stored before its
                // own click handler can replace it.
                ll_linear = (LinearLayout) TitleView.findViewById(R.id.id_photo);
                ll_linear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (bloading || access_denied) {
                            return;
                        }

                        // Photo loads list_type 102 as a grid (list_style 0), timeline as a list
                        // (list_style 1); both reveal the secondary style bar.
                        TitleView.findViewById(R.id.secondary_style).setVisibility(View.VISIBLE);
                        Clear();
                        list_type = 102;
                        list_style = 0;
                        mode = 0;
                        id_2 = 0;
                        last_index = -1;
                        if (ll_linear != null)
                            ll_linear.setBackgroundColor(context.getResources().getColor(com.bravivex.lib.R.color.darkergreen));
                        ll_linear = (LinearLayout) v;
                        ll_linear.setBackgroundColor(context.getResources().getColor(com.bravivex.lib.R.color.darkmidgreen));
                        View v_progress = TitleView.findViewById(R.id.pbHeaderProgress);
                        v_progress.setVisibility(View.VISIBLE);
                        if (!do_server_action(list_type, null, null))
                            showMsg("process busy!");
                    }
                });
                ((LinearLayout) TitleView.findViewById(R.id.id_timeline)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (bloading || access_denied)
                            return;
                        // Timeline loads the same posts command as photo but with list_style 1. It
                        // shares ll_linear with photo, so the two highlights swap.
                        TitleView.findViewById(R.id.secondary_style).setVisibility(View.VISIBLE);
                        Clear();
                        list_type = 102;
                        list_style = 1;
                        mode = 0;
                        id_2 = 0;
                        last_index = -1;
                        if (ll_linear != null)
                            ll_linear.setBackgroundColor(context.getResources().getColor(com.bravivex.lib.R.color.darkergreen));
                        ll_linear = (LinearLayout) v;
                        ll_linear.setBackgroundColor(context.getResources().getColor(com.bravivex.lib.R.color.darkmidgreen));
                        View v_progress = TitleView.findViewById(R.id.pbHeaderProgress);
                        v_progress.setVisibility(View.VISIBLE);
                        if (!do_server_action(list_type, null, null))
                            showMsg("process busy!");
                    }
                });
                // The header spinner is hidden once the header is built, even if a JSON error cut
                // the case short above.
                TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.GONE);
                break;
            }
                // Menu items go straight to the base class, which builds rows through InsertLayer
                // case 52.
                case 52:
                    super.InsertItems(cmd, view, jarray, index);
                    break;
                // Applies a follow-request result. With no view it updates the header record and
                // button, and with a view it updates that row's record and button. In both cases
                // REQUESTED also gets the highlighted background.
                case 85:
                    try {
                        requested = jarray.getJSONObject(index).getBoolean("requested");
                        // The header path ends with the break below, which leaves the switch and
                        // skips the row code.
                        if (view == null) {
                            JSONObject jsonObj2 = (JSONObject) TitleView.getTag();
                            jsonObj2.put("requested", requested);
                            AQuery aq2 = new AQuery(TitleView);
                            Button follow_button2 = (Button) TitleView.findViewById(R.id.follow_id);
                            if (following) {
                                follow_button2.setBackgroundResource(R.drawable.button_bg_highlight);
                                follow_button2.setText("FOLLOWING");
                            } else {
                                follow_button2.setBackgroundResource(com.bravivex.lib.R.drawable.button_bg_transparent);
                                if (requested) {
                                    follow_button2.setBackgroundResource(R.drawable.button_bg_highlight);
                                    follow_button2.setText("REQUESTED");
                                }
                                else if (access_denied)
                                    follow_button2.setText("+REQUEST");
                                else
                                    follow_button2.setText("+FOLLOW");
                            }
                            break;
                        }
                        jsonObj = (JSONObject) view.getTag();
                        jsonObj.put("requested", requested);

                        // This local value shadows the field, so a row's result reads the row's
                        // own isfollowing and leaves the header's following unchanged.
                        boolean following = jsonObj.getBoolean("isfollowing");
                        Button follow_button = (Button) view.findViewById(R.id.follow_id);
                        if (following) {
                            follow_button.setBackgroundResource(R.drawable.button_bg_highlight);
                            follow_button.setText("FOLLOWING");
                        } else {
                            follow_button.setBackgroundResource(com.bravivex.lib.R.drawable.button_bg_transparent);

                            if (requested) {
                                follow_button.setBackgroundResource(R.drawable.button_bg_highlight);
                                follow_button.setText("REQUESTED");
                            }
                            else {
                                if (jsonObj.getInt("user_mode") == 1)
                                    follow_button.setText("+REQUEST");
                                else
                                    follow_button.setText("+FOLLOW");
                            }
                        }
                    } catch (JSONException ex) {
                    }
                    break;
                // Applies a follow toggle result. The header path also refreshes the following and
                // follower counts and the following field. Both paths add the user to the local
                // database on follow and delete it on unfollow.
                case 19:
                try {
                    // A null view means the toggle came from the header button, and a non-null
                    // view is the row whose button was tapped.
                    if (view == null) {
                        AQuery aq2 = new AQuery(TitleView);
                        aq2.id(R.id.id_following).text(jarray.getJSONObject(index).optString("following"));
                        aq2.id(R.id.id_follower).text(jarray.getJSONObject(index).optString("follower"));
                        following = jarray.getJSONObject(index).getBoolean("isfollowing");
                        Button follow_button2 = (Button) TitleView.findViewById(R.id.follow_id);
                        if (following) {
                            follow_button2.setBackgroundResource(R.drawable.button_bg_highlight);
                            follow_button2.setText("FOLLOWING");
                            // The header stores the response record, while the row path stores the
                            // row's tag record with isfollowing updated.
                            mOpenHelper.add_following(jarray.getJSONObject(index));
                        } else {
                            follow_button2.setBackgroundResource(com.bravivex.lib.R.drawable.button_bg_transparent);
                            if (access_denied)
                                follow_button2.setText("+REQUEST");
                            else
                                follow_button2.setText("+FOLLOW");
                            mOpenHelper.delete_following(jarray.getJSONObject(index));
                        }
                    } else {
                        // This local value shadows the following field, so a row toggle never
                        // changes the header state.
                        boolean following = jarray.getJSONObject(index).getBoolean("isfollowing");
                        Button follow_button = (Button) view.findViewById(R.id.follow_id);
                        if (following) {
                            follow_button.setBackgroundResource(R.drawable.button_bg_highlight);
                            follow_button.setText("FOLLOWING");
                            jsonObj = (JSONObject) view.getTag();
                            jsonObj.put("isfollowing", true);
                            mOpenHelper.add_following(jsonObj);
                        } else {
                            follow_button.setBackgroundResource(com.bravivex.lib.R.drawable.button_bg_transparent);
                            jsonObj = (JSONObject) view.getTag();
                            if (jsonObj.getInt("user_mode") == 1)
                                follow_button.setText("+REQUEST");
                            else
                                follow_button.setText("+FOLLOW");
                            jsonObj.put("isfollowing", false);
                            mOpenHelper.delete_following(jsonObj);
                        }
                    }
                } catch (JSONException ex) {
                }
                break;
            // Applies a bookmark toggle to the row. The label depends on the row's member_status
            // as well as on the returned isbookmark, and the row tag is updated so the next tap
            // sends the opposite value.
            case 22:
                jsonObj = (JSONObject) view.getTag();
                try {
                    boolean isbookmark = jarray.getJSONObject(index).getBoolean("isbookmark");
                    Button bookmark_button = (Button) view.findViewById(R.id.bookmark_id);
                    if (isbookmark) {
                        bookmark_button.setBackgroundResource(R.drawable.button_bg_highlight);
                        // For a bookmarked venue, member_status 3 shows BLOCKED, 2 shows ADMIN,
                        // and anything else shows BOOKMARKED.
                        if (jsonObj.getInt("member_status") == 3)
                            bookmark_button.setText("BLOCKED");
                        else if (jsonObj.getInt("member_status") == 2)
                            bookmark_button.setText("ADMIN");
                        else
                            bookmark_button.setText("BOOKMARKED");
                        jsonObj.put("isbookmark", true);
                    } else {
                        bookmark_button.setBackgroundResource(com.bravivex.lib.R.drawable.button_bg_transparent);
                        bookmark_button.setText("+BOOKMARK");
                        jsonObj.put("isbookmark", false);
                    }
                } catch (JSONException ex) {
                }
                break;
            // Bookmark, rating and event items go to the base class, which builds rows through
            // InsertLayer.
            case 23:
            case 24:
            case 25:
                super.InsertItems(cmd, view, jarray, index);

                break;
            // The venue row is removed only when the server returns STATUS 1. Any other value
            // keeps it and shows Not Allowed.
            case 70:
                try {
                    if (jarray.getJSONObject(index).optInt("STATUS") == 1) {
                        rl.removeView(view);
                    } else {
                        showMsg("Not Allowed!");
                    }
                } catch (JSONException ex) {
                }
                break;
            // When a venue is made public, the owner-only buttons are swapped for report and
            // bookmark, matching how a public venue row is first drawn.
            case 69:
                try {
                    if (jarray.getJSONObject(index).optInt("STATUS") == 1) {
                        Button make_public_id = (Button) view.findViewById(R.id.make_public_id);
                        make_public_id.setVisibility(View.GONE);
                        Button remove_id = (Button) view.findViewById(R.id.remove_id);
                        remove_id.setVisibility(View.GONE);
                        Button report_id = (Button) view.findViewById(R.id.report_id);
                        report_id.setVisibility(View.VISIBLE);
                        Button bookmark_id = (Button) view.findViewById(R.id.bookmark_id);
                        bookmark_id.setVisibility(View.VISIBLE);
                        jsonObj = (JSONObject) view.getTag();
                        // With public_status set to PUBLIC in the tag, a later tap on the venue
                        // name no longer passes edit_enabled.
                        jsonObj.put("public_status", "PUBLIC");
                    } else {
                        showMsg("Not Allowed!");
                    }
                } catch (JSONException ex) {
                }
                break;
            // Shows the saved nickname and motto returned after command 35.
            case 35:
                AQuery aq2 = new AQuery(view);
                try {
                    jsonObj = (JSONObject) view.getTag();
                    aq2.id(R.id.profilename).text(jarray.getJSONObject(index).optString("nickname"));
                    aq2.id(R.id.user_motto).text(jarray.getJSONObject(index).optString("user_motto"));

                } catch (JSONException ex) {
                }
                break;
            // The like result is applied to the row by the helper class.
            case 1:
                try {
                    softnetclass.setLike(view, jarray.getJSONObject(index));
                } catch (JSONException ex) {
                }
                break;
            // Posts are drawn as a grid only when list_style is 0, that is, when the photo
            // selector was chosen.
            case 102:
                if (list_style == 0) {
                    insertLayerList1(jarray, index);
                }
                else {
                    super.InsertItems(cmd, view, jarray, index);
                }
                break;
            // Unsaving (103) or deleting (8) a post removes the row without checking the response.
            case 103:
            case 8:
                rl.removeView(view);
                break;
            default:

                super.InsertItems(cmd, view, jarray, index);
                break;
        }
    }
    /**
     * Builds one row view for a list record. The record becomes the row's tag, and each clickable
     * child's tag points back to the record or to the row. Unknown commands return null.
     */
    @Override
    protected View InsertLayer(int cmd, JSONObject jsonObj) {
         View item_view=null;
        LayoutInflater inflater;
        switch (cmd) {
            // Following row (list_type 5). The user it refers to is in follow_id, which both the
            // name and image clicks open.
            case 5:
                try{
                inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                item_view=inflater.inflate(R.layout.liker_item, null);
                item_view.setTag(jsonObj);
                AQuery aq = new AQuery(item_view);
                aq.id(R.id.profile_img).progress(null).image(jsonObj.getString("profile_url"),true,true,200,0,null,-1,Float.MAX_VALUE);
                aq.id(R.id.tv_displayname).text(jsonObj.getString("nickname"));
                aq.id(R.id.user_login).text("@" + jsonObj.getString("user_login"));
                aq.id(R.id.user_motto).text(jsonObj.getString("user_motto"));
                TextView profile_name=(TextView) item_view.findViewById(R.id.tv_displayname);
                    profile_name.setTag(jsonObj);
                    profile_name.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            JSONObject jsonObj=null;

                            jsonObj=(JSONObject)v.getTag();

                            if(jsonObj==null){
                                showMsg("jso=null");
                            }
                            // The profile screen opens in edit mode only when follow_id equals the
                            // viewer's own userid.
                            Intent myIntent = new Intent(context, UserProfileActivity.class);
                            try {
                                myIntent.putExtra("userid",userid);
                                myIntent.putExtra("profile_id",jsonObj.getString("follow_id"));
                                if(jsonObj.getString("follow_id").equals(userid))
                                    myIntent.putExtra("edit",true);
                                else
                                    myIntent.putExtra("edit",false);
                            }catch (JSONException ex){
                                Log.d("SC",ex.getMessage());
                            }
                            context.startActivity(myIntent);
                        }
                    });
                    item_view.findViewById(R.id.profile_img).setTag(jsonObj);
                    item_view.findViewById(R.id.profile_img).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            JSONObject jsonObj=null;

                            jsonObj=(JSONObject)v.getTag();

                            if(jsonObj==null){
                                showMsg("jso=null");
                            }
                            Intent myIntent = new Intent(context, UserProfileActivity.class);
                            try {
                                myIntent.putExtra("userid",userid);
                                myIntent.putExtra("profile_id",jsonObj.getString("follow_id"));
                                if(jsonObj.getString("follow_id").equals(userid))
                                    myIntent.putExtra("edit",true);
                                else
                                    myIntent.putExtra("edit",false);
                            }catch (JSONException ex){
                                Log.d("SC",ex.getMessage());
                            }
                            context.startActivity(myIntent);
                        }
                    });
                // The follow button is hidden on the viewer's own row. A row already marked as
                // followed is also recorded in the local database while it is drawn.
                final Button follow_button=(Button)item_view.findViewById(R.id.follow_id);
                if(this.userid.equals(jsonObj.getString("follow_id")))
                    follow_button.setVisibility(View.GONE);
                // The label order matches the header: FOLLOWING, then REQUESTED (highlighted),
                // then +REQUEST for user_mode 1, otherwise +FOLLOW.
                if(jsonObj.getBoolean("isfollowing")) {
                    follow_button.setBackgroundResource(R.drawable.button_bg_highlight);
                    follow_button.setText("FOLLOWING");
                    this.mOpenHelper.add_following(jsonObj);
                }
                else {
                    follow_button.setBackgroundResource(com.bravivex.lib.R.drawable.button_bg_transparent);
                    if (jsonObj.getBoolean("requested")) {
                        follow_button.setBackgroundResource(R.drawable.button_bg_highlight);
                        follow_button.setText("REQUESTED");
                    }
                    else if (jsonObj.getInt("user_mode") == 1)
                        follow_button.setText("+REQUEST");
                    else
                        follow_button.setText("+FOLLOW");
                }
                    // The button keeps its row so the click can reach the row's record, and getUrl
                    // receives the row as the view.
                    follow_button.setTag(item_view);
                follow_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (bloading || !data_loaded)
                            return;
                        command_type = 19;
                        follow_button.setBackgroundColor(Color.rgb(0, 255, 0));

                        View btn = ((View) v.getTag());
                        JSONObject jsonObj = (JSONObject) btn.getTag();
                        // A private user who is not followed gets a request (85) for this row's
                        // user.
                        if (jsonObj.optInt("user_mode") == 1&&!jsonObj.optBoolean("isfollowing")) {
                            ((Button)v).setText("REQUESTING");
                            if (!do_svr_action(85, btn, null, true)) {
                                showMsg("process busy!");
                            }
                        } else {
                            // Otherwise the follow state is toggled with 19. getUrl sends follow=1
                            // or follow=0 from the row's isfollowing.
                            if (!do_server_action(19, btn, null)) {
                                showMsg("process busy!");
                            }
                        }
                    }
                });
                }catch (JSONException ex){

                }
                break;
            // Follower row (list_type 4). These records identify the user by user_id, and a
            // matching status button shows the user's level.
            case 4:
                inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                item_view=inflater.inflate(R.layout.follower_item, null);
                item_view.setTag(jsonObj);
                AQuery aq5 = new AQuery(item_view);
                try{
                    aq5.id(R.id.profile_img).progress(null).image(jsonObj.getString("profile_url"),true,true,200,0,null,-1,Float.MAX_VALUE);
                    aq5.id(R.id.tv_displayname).text(jsonObj.getString("nickname"));
                    aq5.id(R.id.user_login).text("@" + jsonObj.getString("user_login"));
                    aq5.id(R.id.user_motto).text(jsonObj.getString("user_motto"));
                    TextView profile_name=(TextView) item_view.findViewById(R.id.tv_displayname);
                    profile_name.setTag(jsonObj);
                    // Levels 10, 9, 5, 3 and 0 get labels. Any other value leaves the layout's
                    // default text.
                    if(jsonObj.getInt("user_level")==10)
                        ((Button)item_view.findViewById(R.id.status_id)).setText("Super User");
                    else if(jsonObj.getInt("user_level")==9)
                        ((Button)item_view.findViewById(R.id.status_id)).setText("Gold");
                    else if(jsonObj.getInt("user_level")==5)
                        ((Button)item_view.findViewById(R.id.status_id)).setText("Silver");
                    else if(jsonObj.getInt("user_level")==3)
                        ((Button)item_view.findViewById(R.id.status_id)).setText("Bronze");
                    else if(jsonObj.getInt("user_level")==0)
                        ((Button)item_view.findViewById(R.id.status_id)).setText("Normal");

                   // Only a super user viewing their own profile may change member levels
                   if(my_user_level==10){
                       if(my_user_level==user_level) {
                           // The status button keeps its row so the handler can set active_view
                           // before opening selectLevel.
                           item_view.findViewById(R.id.status_id).setTag(item_view);
                           ((Button) item_view.findViewById(R.id.status_id)).setOnClickListener(new View.OnClickListener() {
                               @Override
                               public void onClick(View v) {
                                   View btn = ((View) v.getTag());
                                   JSONObject jsonObj = (JSONObject) btn.getTag();
                                   active_view = btn;
                                   selectLevel(jsonObj);
                               }
                           });
                       }
                   }


                    // Marks the record with cmd 3. getUrl uses follow_id only when cmd is 5, so
                    // follower rows are addressed by user_id.
                    jsonObj.put("cmd",3);
                    profile_name.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            JSONObject jsonObj=null;

                            jsonObj=(JSONObject)v.getTag();


                            Intent myIntent = new Intent(context, UserProfileActivity.class);
                            try {
                                myIntent.putExtra("userid",userid);
                                myIntent.putExtra("profile_id",jsonObj.getString("user_id"));
                                if(jsonObj.getString("user_id").equals(userid))
                                    myIntent.putExtra("edit",true);
                                else
                                    myIntent.putExtra("edit",false);
                            }catch (JSONException ex){
                                Log.d("SC",ex.getMessage());
                            }
                            context.startActivity(myIntent);
                        }
                    });
                    item_view.findViewById(R.id.profile_img).setTag(jsonObj);
                    item_view.findViewById(R.id.profile_img).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            JSONObject jsonObj=null;

                            jsonObj=(JSONObject)v.getTag();

                            Intent myIntent = new Intent(context, UserProfileActivity.class);
                            try {
                                myIntent.putExtra("userid",userid);
                                myIntent.putExtra("profile_id",jsonObj.getString("user_id"));
                                if(jsonObj.getString("user_id").equals(userid))
                                    myIntent.putExtra("edit",true);
                                else
                                    myIntent.putExtra("edit",false);
                            }catch (JSONException ex){
                                Log.d("SC",ex.getMessage());
                            }
                            context.startActivity(myIntent);
                        }
                    });
                    // This works like the following row, but the self check and the links use
                    // user_id instead of follow_id.
                    final Button follow_button=(Button)item_view.findViewById(R.id.follow_id);
                    if(this.userid.equals(jsonObj.getString("user_id")))
                        follow_button.setVisibility(View.GONE);
                    if(jsonObj.getBoolean("isfollowing")) {
                        follow_button.setBackgroundResource(R.drawable.button_bg_highlight);
                        follow_button.setText("FOLLOWING");
                        this.mOpenHelper.add_following(jsonObj);
                    }
                    else {
                        follow_button.setBackgroundResource(com.bravivex.lib.R.drawable.button_bg_transparent);
                        if (jsonObj.getBoolean("requested")) {
                            follow_button.setBackgroundResource(R.drawable.button_bg_highlight);
                            follow_button.setText("REQUESTED");
                        } else if (jsonObj.getInt("user_mode") == 1)
                            follow_button.setText("+REQUEST");
                        else
                            follow_button.setText("+FOLLOW");

                    }
                    follow_button.setTag(item_view);
                    // As in the following row, a private user who is not followed gets a request
                    // (85), and everyone else gets a follow toggle (19) for this row.
                    follow_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (bloading || !data_loaded)
                                return;
                            command_type = 19;
                            follow_button.setBackgroundColor(Color.rgb(0,255,0));
                            View btn = ((View) v.getTag());
                            JSONObject jsonObj = (JSONObject) btn.getTag();
                            if (jsonObj.optInt("user_mode") == 1&&!jsonObj.optBoolean("isfollowing")) {
                                ((Button)v).setText("REQUESTING");
                                if (!do_svr_action(85, btn, null, true)) {
                                    showMsg("process busy!");
                                }
                            } else {
                                if (!do_server_action(19, btn, null)) {
                                    showMsg("process busy!");
                                }
                            }
                        }
                    });
                }catch (JSONException ex){

                }
                break;
            // Bookmarked venue row (list_type 23). It shows image, name, optional description,
            // address, distance and a bookmark toggle.
            case 23:
                try {
                    Log.d("SC", "5...here");
                    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    item_view = inflater.inflate(R.layout.bookmark_item, null);
                    item_view.setTag(jsonObj);
                    AQuery aq = new AQuery(item_view);
                    aq.id(R.id.profile_img).progress(null).image(jsonObj.getString("url_link"), true, true, 200, 0, null, -1, Float.MAX_VALUE);
                    aq.id(R.id.venue_name).text(jsonObj.getString("name"));
                    // An empty description hides its view instead of showing a blank line.
                    if (jsonObj.getString("venue_desc").length() == 0) {
                        item_view.findViewById(R.id.venue_desc).setVisibility(View.GONE);
                    } else
                        aq.id(R.id.venue_desc).text(jsonObj.getString("venue_desc"));
                    // The address joins locality and city. For example, "Old Town" and
                    // "Springfield" give "Old Town, Springfield", and an empty locality with a
                    // city shows the city alone. An empty result hides the locality view.
                    String address = jsonObj.optString("locality");
                    if (address.length() > 0 && jsonObj.optString("city").length() > 0)
                        address += ", " + jsonObj.optString("city");
                    else
                        address = jsonObj.optString("city");
                    if (address.length() > 0)
                        aq.id(R.id.venue_locality).text(address);
                    else
                        (item_view.findViewById(R.id.venue_locality)).setVisibility(View.GONE);
                    // The distance is shown with two decimals. For example, 1.234 becomes "1.23
                    // km".
                    aq.id(R.id.distance).text(String.format("%.2f km", jsonObj.getDouble("distance")));
                    TextView venue_name = (TextView) item_view.findViewById(R.id.venue_name);
                    venue_name.setTag(jsonObj);
                    venue_name.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            JSONObject jsonObj;
                            try {
                                jsonObj = (JSONObject) v.getTag();
                                Intent myIntent = new Intent(context, CafeActivity.class);
                                myIntent.putExtra("userid", userid);
                                myIntent.putExtra("venueid", jsonObj.getString("venueid"));
                                context.startActivity(myIntent);
                            } catch (JSONException ex) {

                            }

                        }
                    });
                    Button bookmark_button = (Button) item_view.findViewById(R.id.bookmark_id);

                    // BOOKMARKED is set first and then replaced by BLOCKED for member_status 3 or
                    // ADMIN for member_status 2.
                    if (jsonObj.getBoolean("isbookmark")) {
                        bookmark_button.setBackgroundResource(R.drawable.button_bg_highlight);
                        bookmark_button.setText("BOOKMARKED");
                        if (jsonObj.getInt("member_status") == 3) {
                            bookmark_button.setText("BLOCKED");
                        }
                        else if (jsonObj.getInt("member_status") == 2) {
                            bookmark_button.setText("ADMIN");
                        }

                    } else {
                        bookmark_button.setBackgroundResource(com.bravivex.lib.R.drawable.button_bg_transparent);
                        bookmark_button.setText("+BOOKMARK");
                    }


                    bookmark_button.setTag(item_view);
                    bookmark_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (bloading || !data_loaded)
                                return;
                            try {
                                View btn = (View) v.getTag();
                                JSONObject jsObj = (JSONObject) btn.getTag();
                                // Only rows with member_status 0 can toggle their bookmark. For
                                // blocked or admin rows, the tap does nothing.
                                if (jsObj.getInt("member_status") == 0) {
                                    command_type = 22;
                                    v.setBackgroundColor(Color.rgb(0, 255, 0));
                                    if (!do_server_action(22, btn, null))
                                        showMsg("process busy!");
                                }
                            }
                            catch (JSONException ex) {
                            }
                        }
                    });
                }catch (JSONException ex){

                }
                break;
            // Rating row (list_type 24). The venue name opens the venue screen with its location
            // and details, and the item name opens the menu screen.
            case 24:

                Log.d("SC", "5...here");
                inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                item_view=inflater.inflate(R.layout.my_menu, null);
                item_view.setTag(jsonObj);
                AQuery aq1 = new AQuery(item_view);
                try {
                    if(jsonObj.has("url_link") ) {
                        aq1.id(R.id.profile_img).progress(null).image(jsonObj.getString("url_link"), true, true, 200, 0, null, -1, Float.MAX_VALUE);
                    }
                    aq1.id(R.id.tv_cafe_name).text(jsonObj.getString("cafe_name"));
                    aq1.id(R.id.tv_rating_value).text(String.format("%.2f",jsonObj.getDouble("rating")));
                    if(jsonObj.has("cafe_url_link") )
                        aq1.id(R.id.user_profile_img).progress(null).image(jsonObj.getString("cafe_url_link"), true, true, 200, 0, null, -1, Float.MAX_VALUE);
                    aq1.id(R.id.tv_displayname).text(jsonObj.getString("name"));
                    ((RatingBar) item_view.findViewById(R.id.ratingBar1)).setRating((float)jsonObj.getDouble("rating"));
                    TextView cafe_name = (TextView) item_view.findViewById(R.id.tv_cafe_name);
                    cafe_name.setTag(jsonObj);
                    cafe_name.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            JSONObject jsonObj;
                            try {
                                jsonObj = (JSONObject) v.getTag();
                                Intent myIntent = new Intent(context, CafeActivity.class);
                                // lat and lng are stored as strings in the record and parsed to
                                // doubles for the extras.
                                myIntent.putExtra("lat", Double.valueOf(jsonObj.getString("lat")));
                                myIntent.putExtra("lng", Double.valueOf(jsonObj.getString("lng")));
                                myIntent.putExtra("name",jsonObj.getString("cafe_name"));
                                myIntent.putExtra("url",jsonObj.getString("cafe_url_link"));
                                myIntent.putExtra("locality", jsonObj.getString("locality"));
                                myIntent.putExtra("city",  jsonObj.getString("city"));
                                myIntent.putExtra("venue_type","restaurant");
                                myIntent.putExtra("venue_status", jsonObj.getString("venue_status"));
                                myIntent.putExtra("slat",0.00);
                                myIntent.putExtra("slng",0.00);
                                myIntent.putExtra("userid",userid);
                                myIntent.putExtra("venueid", jsonObj.getString("venueid"));
                                context.startActivity(myIntent);
                            } catch (JSONException ex) {

                            }

                        }
                    });
                    TextView menu_name = (TextView) item_view.findViewById(R.id.tv_displayname);
                    menu_name.setTag(jsonObj);
                    menu_name.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            JSONObject jsonObj;
                            try {
                                jsonObj = (JSONObject) v.getTag();
                                Intent myIntent = new Intent(context, MenuActivity.class);
                                myIntent.putExtra("menuid", jsonObj.getString("menuid"));
                                myIntent.putExtra("userid", userid);
                                myIntent.putExtra("venueid", jsonObj.getString("venueid"));
                                context.startActivity(myIntent);
                            } catch (JSONException ex) {

                            }

                        }
                    });
                } catch (JSONException ex) {

                }
                break;
            // Event row (list_type 25). The venue name opens the venue screen, and the event name
            // opens the event screen with eventid.
            case 25:

                Log.d("SC", "5...here");
                inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                item_view=inflater.inflate(R.layout.menu_item_grid, null);
                item_view.setTag(jsonObj);
                AQuery aq3 = new AQuery(item_view);
                try {
                    if(jsonObj.has("url_link") ) {
                        aq3.id(R.id.profile_img).progress(null).image(jsonObj.getString("url_link"), true, true, 200, 0, null, -1, Float.MAX_VALUE);
                    }
                    aq3.id(R.id.tv_cafe_name).text(jsonObj.getString("cafe_name"));
                    aq3.id(R.id.tv_displayname).text(jsonObj.getString("event_name"));
                    aq3.id(R.id.id_event_desc).text(jsonObj.getString("event_desc"));
                    if(jsonObj.has("cafe_url_link") )
                        aq3.id(R.id.user_profile_img).progress(null).image(jsonObj.getString("cafe_url_link"), true, true, 200, 0, null, -1, Float.MAX_VALUE);
                    TextView cafe_name = (TextView) item_view.findViewById(R.id.tv_cafe_name);
                    cafe_name.setTag(jsonObj);
                    cafe_name.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            JSONObject jsonObj;
                            try {
                                jsonObj = (JSONObject) v.getTag();
                                Intent myIntent = new Intent(context, CafeActivity.class);
                                myIntent.putExtra("lat", Double.valueOf(jsonObj.getString("lat")));
                                myIntent.putExtra("lng", Double.valueOf(jsonObj.getString("lng")));
                                myIntent.putExtra("name",jsonObj.getString("cafe_name"));
                                myIntent.putExtra("url",jsonObj.getString("cafe_url_link"));
                                myIntent.putExtra("locality", jsonObj.getString("locality"));
                                myIntent.putExtra("city",  jsonObj.getString("city"));
                                myIntent.putExtra("venue_type","mosque");
                                myIntent.putExtra("userid", userid);
                                myIntent.putExtra("venue_status", jsonObj.getString("venue_status"));
                                myIntent.putExtra("slat",0.00);
                                myIntent.putExtra("slng",0.00);
                                myIntent.putExtra("venueid", jsonObj.getString("venueid"));
                                context.startActivity(myIntent);
                            } catch (JSONException ex) {

                            }

                        }
                    });
                    TextView event_name = (TextView) item_view.findViewById(R.id.tv_displayname);
                    event_name.setTag(jsonObj);
                    event_name.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            JSONObject jsonObj;
                            try {
                                jsonObj = (JSONObject) v.getTag();
                                Intent myIntent = new Intent(context, EventActivity.class);
                                myIntent.putExtra("eventid", jsonObj.getString("eventid"));
                                myIntent.putExtra("userid", userid);
                                myIntent.putExtra("venueid", jsonObj.getString("venueid"));
                                context.startActivity(myIntent);
                            } catch (JSONException ex) {

                            }

                        }
                    });
                } catch (JSONException ex) {

                }
                break;
            // Venue row (list_type 71). Remove and make-public start hidden and are shown below
            // only for the owner's non-public venues.
            case 71:
                Log.d("SC", "5...here");
                inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                item_view=inflater.inflate(R.layout.ivenue_item, null);
                item_view.setTag(jsonObj);
                item_view.findViewById(R.id.remove_id).setVisibility(View.GONE);
                item_view.findViewById(R.id.make_public_id).setVisibility(View.GONE);
                AQuery aq2 = new AQuery(item_view);
                try {
                    // Venues owned by someone else lose bookmark and report here. Public or not,
                    // those two stay visible only on the owner's rows.
                    if(!jsonObj.getString("user_id").equals(userid)) {
                        item_view.findViewById(R.id.bookmark_id).setVisibility(View.GONE);
                        item_view.findViewById(R.id.report_id).setVisibility(View.GONE);
                    }
                    aq2.id(R.id.profile_img).progress(null).image(jsonObj.getString("url_link"), true, true, 200, 0, null, -1, Float.MAX_VALUE);
                    aq2.id(R.id.venue_name).text(jsonObj.getString("name"));
                    if (jsonObj.getString("venue_desc").length() == 0) {
                        item_view.findViewById(R.id.venue_desc).setVisibility(View.GONE);
                    } else
                        aq2.id(R.id.venue_desc).text(jsonObj.getString("venue_desc"));
                    String address = jsonObj.optString("locality");
                    if (address.length() > 0 && jsonObj.optString("city").length() > 0)
                        address += ", " + jsonObj.optString("city");
                    else
                        address = jsonObj.optString("city");
                    if (address.length() > 0)
                        aq2.id(R.id.venue_locality).text(address);
                    else
                        (item_view.findViewById(R.id.venue_locality)).setVisibility(View.GONE);
                    aq2.id(R.id.distance).text(String.format("%.2f km", jsonObj.getDouble("distance")));
                    Button report_button = (Button) item_view.findViewById(R.id.report_id);
                    report_button.setTag(item_view);
                    // Report opens the report dialog for this row. Its positive button then sends
                    // command 60.
                    report_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (bloading || !data_loaded)
                                return;

                            View btn = (View)v.getTag();
                            JSONObject jsonObj=(JSONObject)btn.getTag();
                            reportVenue(btn);
                        }
                    });
                    TextView venue_name = (TextView) item_view.findViewById(R.id.venue_name);
                    venue_name.setTag(jsonObj);
                    venue_name.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            JSONObject jsonObj;
                            try {
                                jsonObj = (JSONObject) v.getTag();
                                Intent myIntent = new Intent(context, CafeActivity.class);
                                myIntent.putExtra("userid",userid);
                                myIntent.putExtra("venueid", jsonObj.getString("venueid"));
                                // Non-public venues open the venue screen with edit_enabled.
                                // Public ones omit the extra.
                                if(!jsonObj.optString("public_status").equals("PUBLIC"))
                                    myIntent.putExtra("edit_enabled", true);
                                context.startActivity(myIntent);
                            } catch (JSONException ex) {

                            }

                        }
                    });
                    Button bookmark_button = (Button) item_view.findViewById(R.id.bookmark_id);
                    // A non-public venue hides bookmark and report. Only its owner also gets
                    // remove (70) and make-public (69), each sending the row as the view.
                    if (!jsonObj.getString("public_status").equals("PUBLIC")) {
                        bookmark_button.setVisibility(View.GONE);
                        item_view.findViewById(R.id.report_id).setVisibility(View.GONE);
                        if (jsonObj.getString("user_id").equals(userid)) {
                            item_view.findViewById(R.id.remove_id).setVisibility(View.VISIBLE);
                            item_view.findViewById(R.id.remove_id).setTag(item_view);
                            item_view.findViewById(R.id.remove_id).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (bloading || !data_loaded) {
                                        showMsg("Busy!");
                                        return;
                                    }
                                    View item_view = (View) v.getTag();
                                    v.setBackgroundResource(R.drawable.button_bg_highlight);
                                    JSONObject jsonObj=(JSONObject)item_view.getTag();
                                    // Deletes the venue. InsertItems case 70 removes the row only
                                    // when the server returns STATUS 1.
                                    do_server_action(70,item_view,null);
                                }
                            });
                            item_view.findViewById(R.id.make_public_id).setVisibility(View.VISIBLE);
                            item_view.findViewById(R.id.make_public_id).setTag(item_view);
                            item_view.findViewById(R.id.make_public_id).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (bloading || !data_loaded) {
                                        showMsg("Busy!");
                                        return;
                                    }
                                    View item_view = (View) v.getTag();
                                    v.setBackgroundResource(R.drawable.button_bg_highlight);
                                    JSONObject jsonObj=(JSONObject)item_view.getTag();
                                    // Publishes the venue. InsertItems case 69 then swaps the
                                    // buttons and marks the tag PUBLIC.
                                    do_server_action(69,item_view,null);
                                }
                            });
                        }
                    }
                    // The bookmark label rules are the same as on the bookmarked-venue row.
                    if (jsonObj.getBoolean("isbookmark")) {
                        bookmark_button.setBackgroundResource(R.drawable.button_bg_highlight);
                        bookmark_button.setText("BOOKMARKED");
                        if (jsonObj.getInt("member_status") == 3) {
                            bookmark_button.setText("BLOCKED");
                        }
                        else if (jsonObj.getInt("member_status") == 2) {
                            bookmark_button.setText("ADMIN");
                        }

                    } else {
                        bookmark_button.setBackgroundResource(com.bravivex.lib.R.drawable.button_bg_transparent);
                        bookmark_button.setText("+BOOKMARK");
                    }


                    bookmark_button.setTag(item_view);
                    bookmark_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (bloading || !data_loaded)
                                return;
                            try {
                                View btn = (View) v.getTag();
                                JSONObject jsObj = (JSONObject) btn.getTag();
                                if (jsObj.getInt("member_status") == 0) {
                                    command_type = 22;
                                    v.setBackgroundColor(Color.rgb(0, 255, 0));
                                    if (!do_server_action(22, btn, null))
                                        showMsg("process busy!");
                                }
                            }
                            catch (JSONException ex) {
                            }
                        }
                    });
                }catch (JSONException ex){
                    Log.d("WW",ex.getMessage());
                }
                break;
            // Menu row (list_type 52). It shows venue, rating, total ratings, item name and a
            // price formatted with the record's own currency_format.
            case 52:
                item_view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.my_menu, null);
                item_view.setTag(jsonObj);
                AQuery aq = new AQuery(item_view);
                try {
                    if (jsonObj.has("url_link")) {
                        aq.id(R.id.profile_img).progress(null).image(jsonObj.getString("url_link"), true, true, 200, 0, null, -1, Float.MAX_VALUE);
                    }
                    aq.id(R.id.tv_cafe_name).text(jsonObj.getString("cafe_name"));
                    aq.id(R.id.tv_rating_value).text(String.format("%.2f", jsonObj.getDouble("rating")));
                    aq.id(R.id.tv_total_rating).text(jsonObj.optString("total_rating"));
                    aq.id(R.id.tv_displayname).text(jsonObj.getString("name"));
                    // For example, currency USD, currency_format %.2f and price_unit 12 give "USD
                    // 12.00".
                    aq.id(R.id.price_unit).text(jsonObj.getString("currency") + " " + String.format(jsonObj.getString("currency_format"), jsonObj.getDouble("price_unit")));

                    if (jsonObj.has("cafe_url_link"))
                        aq.id(R.id.user_profile_img).progress(null).image(jsonObj.getString("cafe_url_link"), true, true, 200, 0, null, -1, Float.MAX_VALUE);
                    ((RatingBar) item_view.findViewById(R.id.ratingBar1)).setRating((float) jsonObj.getDouble("rating"));
                    TextView cafe_name = (TextView) item_view.findViewById(R.id.tv_cafe_name);
                    cafe_name.setTag(jsonObj);
                    cafe_name.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    JSONObject jsonObj;
                                    try {
                                        jsonObj = (JSONObject) v.getTag();
                                        Intent myIntent = new Intent(context, CafeActivity.class);
                                        myIntent.putExtra("lat", Double.valueOf(jsonObj.getString("lat")));
                                        myIntent.putExtra("lng", Double.valueOf(jsonObj.getString("lng")));
                                        myIntent.putExtra("name", jsonObj.getString("cafe_name"));
                                        myIntent.putExtra("url", jsonObj.getString("cafe_url_link"));
                                        myIntent.putExtra("locality", jsonObj.getString("locality"));
                                        myIntent.putExtra("city", jsonObj.getString("city"));
                                        myIntent.putExtra("venue_type", "restaurant");
                                        myIntent.putExtra("venue_status", jsonObj.getString("venue_status"));
                                        myIntent.putExtra("slat", 0.00);
                                        myIntent.putExtra("slng", 0.00);
                                        myIntent.putExtra("userid", userid);
                                        myIntent.putExtra("venueid", jsonObj.getString("venueid"));
                                        context.startActivity(myIntent);
                                    } catch (JSONException ex) {

                                    }

                                }
                            }
                    );
                    TextView menu_name = (TextView) item_view.findViewById(R.id.tv_displayname);
                    menu_name.setTag(jsonObj);
                    menu_name.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            JSONObject jsonObj;
                            try {
                                jsonObj = (JSONObject) v.getTag();
                                Intent myIntent = new Intent(context, MenuActivity.class);
                                myIntent.putExtra("menuid", jsonObj.getString("menuid"));
                                myIntent.putExtra("userid", userid);
                                myIntent.putExtra("venueid", jsonObj.getString("venueid"));
                                context.startActivity(myIntent);
                            } catch (JSONException ex) {

                            }

                        }
                    });

                } catch (JSONException ex) {

                }
                break;
            // Post row (list_type 102, list style). The menu, venue and event sections of the news
            // layout are hidden, and the helper fills the rest.
            case 102:
                try {

                    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    item_view = inflater.inflate(R.layout.news_layout, null);
                    item_view.findViewById(R.id.profile_menu).setVisibility(View.GONE);
                    item_view.findViewById(R.id.profile_venue).setVisibility(View.GONE);
                    item_view.findViewById(R.id.profile_event).setVisibility(View.GONE);
                    // Any exception is swallowed here. If inflation failed, item_view stays null
                    // and that is what the method returns.
                    softnetclass.update_header(item_view, jsonObj, 450);
                } catch (Exception ex) {
                }
                break;
            default:
                item_view=null;
                break;
        }
    return item_view;
    }
    /**
     * Returns the endpoint for a command and, as a side effect, sets querystr. It returns null for
     * unknown commands or when a required row tag is missing. List commands also copy their number
     * into this.list_type.
     */
    @Override
    protected String getUrl(int list_type, View view) {

        JSONObject jsobj;
        String nearby_svr_url = null;
        switch (list_type) {
            case 1:
                // The like toggle sends the opposite of the row's islike. For example, islike
                // false gives like=1.
                jsobj = (JSONObject) view.getTag();
                if (jsobj == null) {
                    Log.d("SC", "jsonObj=null");
                    return null;
                }
                nearby_svr_url = nearby_svr + "apps/sc_functions.php";
                querystr = "function_id=" + String.valueOf(1) + "&userid=" + userid + "&post_id=" + jsobj.optString("post_ID");
                boolean liked = jsobj.optBoolean("islike");
                if (!liked) {
                    querystr += "&like=1";
                } else {
                    querystr += "&like=0";
                }
                break;
            // The edit values are read from the *_temp keys of the row tag, so they must be staged
            // there before 47 is sent. InsertItems case 47 later copies the saved values into the
            // plain keys.
            case 47:
                jsobj = (JSONObject) view.getTag();
                if (jsobj == null)
                    return null;
                try {
                    nearby_svr_url = nearby_svr + "apps/sc_functions.php";
                    querystr = "function_id=" + String.valueOf(47) + "&userid=" + userid + "&menuid=" + jsobj.optString("menuid");
                    String post_title = URLEncoder.encode(jsobj.optString("menu_name_temp"), "UTF-8");
                    querystr += "&menu_name=" + post_title;
                    String post_content = URLEncoder.encode(jsobj.optString("menu_desc_temp"), "UTF-8");
                    querystr += "&menu_desc=" + post_content;
                    String sub_category = URLEncoder.encode(jsobj.optString("sub_category_temp"), "UTF-8");
                    querystr += "&sub_category=" + sub_category;

                    // menu_type and price_unit are sent without URL encoding, unlike the three
                    // text fields above.
                    querystr += "&menu_type=" + jsobj.optString("menu_type_temp");
                    querystr += "&price_unit=" + jsobj.optString("price_unit_temp");

                } catch (UnsupportedEncodingException ex) {

                }
                break;
            // The paged list queries send mode and id_2 for paging and need mCurrentLocation for
            // lat and lng.
            case 52:
                nearby_svr_url = nearby_svr + "apps/sc_functions.php";
                // For example, mode 0 with id 0 asks for the first page, and later pages send the
                // last item id that onPreprocess stored.
                querystr = "function_id=" + String.valueOf(52) + "&userid=" + userid + "&profile_id=" + this.profile_id + "&mode=" + String.valueOf(mode) + "&id=" + String.valueOf(id_2) + "&lat=" + String.valueOf(mCurrentLocation.getLatitude()) + "&lng=" + String.valueOf(mCurrentLocation.getLongitude());
                querystr += "&country_code=" + country_code;
                this.list_type = list_type;
                break;

            case 23:
                command_id = 23;
                nearby_svr_url = nearby_svr + "apps/sc_functions.php";
                querystr = "function_id=" + String.valueOf(23) + "&userid=" + userid + "&profile_id=" + this.profile_id + "&mode=" + String.valueOf(mode) + "&id=" + String.valueOf(id_2) + "&lat=" + String.valueOf(mCurrentLocation.getLatitude()) + "&lng=" + String.valueOf(mCurrentLocation.getLongitude());
                this.list_type = list_type;
                break;
            case 102:
                command_id = 102;
                nearby_svr_url = nearby_svr + "apps/sc_functions.php";
                // Posts also send list_style, so the server knows whether the grid or the list was
                // requested.
                querystr = "function_id=" + String.valueOf(command_id) + "&userid=" + userid + "&profile_id=" + this.profile_id + "&mode=" + String.valueOf(mode) + "&id=" + String.valueOf(id_2);
                querystr += "&lat=" + String.valueOf(mCurrentLocation.getLatitude()) + "&lng=" + String.valueOf(mCurrentLocation.getLongitude()) + "&list_style=" + String.valueOf(list_style);
                this.list_type = list_type;
                break;
            case 24:
                command_id = 24;
                nearby_svr_url = nearby_svr + "apps/sc_functions.php";
                querystr = "function_id=" + String.valueOf(command_id) + "&userid=" + userid + "&profile_id=" + this.profile_id + "&mode=" + String.valueOf(mode) + "&id=" + String.valueOf(id_2) + "&lat=" + String.valueOf(mCurrentLocation.getLatitude()) + "&lng=" + String.valueOf(mCurrentLocation.getLongitude());
                this.list_type = list_type;
                break;
            case 25:
                nearby_svr_url = nearby_svr + "apps/sc_functions.php";
                querystr = "function_id=" + String.valueOf(25) + "&userid=" + userid + "&profile_id=" + this.profile_id + "&mode=" + String.valueOf(mode) + "&id=" + String.valueOf(id_2) + "&lat=" + String.valueOf(mCurrentLocation.getLatitude()) + "&lng=" + String.valueOf(mCurrentLocation.getLongitude());
                querystr += "&country_code=" + country_code;
                this.list_type = list_type;
                break;
            case 71:
                command_id = 71;
                nearby_svr_url = nearby_svr + "apps/sc_functions.php";
                querystr = "function_id=" + String.valueOf(command_id) + "&userid=" + userid + "&profile_id=" + this.profile_id + "&mode=" + String.valueOf(mode) + "&id=" + String.valueOf(id_2) + "&lat=" + String.valueOf(mCurrentLocation.getLatitude()) + "&lng=" + String.valueOf(mCurrentLocation.getLongitude());
                this.list_type = list_type;
                break;
            case 34:
                jsobj = (JSONObject) view.getTag();
                nearby_svr_url = nearby_svr + "apps/sc_functions.php";
                querystr = "function_id=" + String.valueOf(34) + "&userid=" + userid + "&venueid=" + jsobj.optString("venueid") + "&post_ID=" + jsobj.optString("post_ID");
                querystr += "&lat=" + String.valueOf(mCurrentLocation.getLatitude()) + "&lng=" + String.valueOf(mCurrentLocation.getLongitude());
                break;
            case 54:
                jsobj = (JSONObject) view.getTag();
                nearby_svr_url = nearby_svr + "apps/sc_functions.php";
                querystr = "function_id=" + String.valueOf(54) + "&userid=" + userid + "&menuid=" + jsobj.optString("menuid") + "&post_ID=" + jsobj.optString("post_ID");
                querystr += "&lat=" + String.valueOf(mCurrentLocation.getLatitude()) + "&lng=" + String.valueOf(mCurrentLocation.getLongitude());

                break;
            // The bookmark toggle sends the opposite of the row's isbookmark. For example, false
            // gives bookmark=1.
            case 22:
                jsobj = (JSONObject) view.getTag();
                boolean isbookmark = jsobj.optBoolean("isbookmark");
                nearby_svr_url = nearby_svr + "apps/sc_functions.php";
                querystr = "function_id=" + String.valueOf(22) + "&userid=" + userid + "&venueid=" + jsobj.optString("venueid");
                if (!isbookmark) {
                    querystr += "&bookmark=1";
                } else {
                    querystr += "&bookmark=0";
                }
                break;
            // Post edit. Title and content are URL-encoded from the row tag, and target_id is sent
            // as stored.
            case 9:
                jsobj = (JSONObject) view.getTag();
                if (jsobj == null) {
                    Log.d("SC", "jsonObj=null");
                    return null;
                }
                try {

                    nearby_svr_url = nearby_svr + "apps/sc_functions.php";
                    querystr = "function_id=" + String.valueOf(9) + "&userid=" + userid + "&post_id=" + jsobj.optString("post_ID");
                    String post_title = URLEncoder.encode(jsobj.optString("post_title"), "UTF-8");
                    querystr += "&post_title=" + post_title;
                    String post_content = URLEncoder.encode(jsobj.optString("post_content"), "UTF-8");
                    querystr += "&post_content=" + post_content;
                    querystr += "&target_id=" + jsobj.optString("target_id");
                } catch (UnsupportedEncodingException ex) {

                }
                break;
            // Menu rating. It sends the row tag's menuid and set_rating.
            case 10:
                jsobj = (JSONObject) view.getTag();
                if (jsobj == null) {
                    Log.d("SC", "jsonObj=null");
                    return null;
                }
                nearby_svr_url = nearby_svr + "apps/sc_functions.php";
                querystr = "function_id=" + String.valueOf(10) + "&userid=" + userid + "&menuid=" + jsobj.optString("menuid") + "&set_rating=" + jsobj.optString("set_rating");

                break;
            // Venue delete (70) and make-public (69) send only the venueid from the row tag.
            case 70:
                jsobj = (JSONObject) view.getTag();
                nearby_svr_url = nearby_svr + "apps/sc_functions.php";
                querystr = "function_id=" + String.valueOf(70) + "&userid=" + userid + "&venueid=" + jsobj.optString("venueid");
                break;
            case 69:
                jsobj = (JSONObject) view.getTag();
                nearby_svr_url = nearby_svr + "apps/sc_functions.php";
                querystr = "function_id=" + String.valueOf(69) + "&userid=" + userid + "&venueid=" + jsobj.optString("venueid");
                break;
            // Search commands 62 to 65 use this.site for the path and fixed mode 0 and id 0.
            // Without a location they break with the URL still null, so getUrl returns null.
            case 62:
            case 63:
            case 64:
            case 65:
                if (mCurrentLocation == null)
                    break;
                nearby_svr_url = nearby_svr + this.site + "/sc_functions.php";
                // function_id carries the search command itself. For example, a call with 63 sends
                // function_id=63.
                querystr = "function_id=" + String.valueOf(list_type) + "&userid=" + userid + "&txt=" + this.searchtxt + "&mode=" + String.valueOf(0) + "&id=" + String.valueOf(0) + "&lat=" + String.valueOf(mCurrentLocation.getLatitude()) + "&lng=" + String.valueOf(mCurrentLocation.getLongitude());
                querystr += "&country_code=" + country_code;
                break;
            // Unsaving (103) and deleting (8) a post send the row's post_ID to the site path.
            case 103:
                jsobj = (JSONObject) view.getTag();
                if (jsobj == null) {
                    Log.d("SC", "jsonObj=null");
                    return null;
                }
                nearby_svr_url = nearby_svr + this.site + "/sc_functions.php";
                querystr = "function_id=" + String.valueOf(103) + "&userid=" + userid + "&post_id=" + jsobj.optString("post_ID");
                break;
            case 8:
                jsobj = (JSONObject) view.getTag();
                if (jsobj == null) {
                    Log.d("SC", "jsonObj=null");
                    return null;
                }
                nearby_svr_url = nearby_svr + this.site + "/sc_functions.php";
                querystr = "function_id=" + String.valueOf(8) + "&userid=" + userid + "&post_id=" + jsobj.optString("post_ID");
                break;
            // The profile text update goes to a different script and names the command parameter
            // id, not function_id.
            case 35:
                jsobj = (JSONObject) view.getTag();
                nearby_svr_url = nearby_svr + "actif_functions.php";
                try {
                    querystr = "id=" + String.valueOf(35) + "&userid=" + userid + "&profile_id=" + this.profile_id + "&nickname=" + URLEncoder.encode(jsobj.optString("nickname"), "UTF-8") + "&user_motto=" + URLEncoder.encode(jsobj.optString("user_motto"), "UTF-8");
                } catch (UnsupportedEncodingException ex) {

                }
                break;
            // The header query needs only the viewer and the profile id, with no location or
            // paging.
            case 18:
                nearby_svr_url = nearby_svr + "apps/sc_functions.php";
                querystr = "function_id=" + String.valueOf(18) + "&userid=" + userid + "&profile_id=" + this.profile_id;
                break;
            // Level change. It reads the target user from active_view's tag and the new level from
            // new_user_level, both set on the way through selectLevel.
            case 58:
                jsobj = (JSONObject) active_view.getTag();
                nearby_svr_url = nearby_svr + "apps/sc_functions.php";
                querystr = "function_id=" + String.valueOf(58) + "&userid=" + userid + "&profile_id=" + jsobj.optString("user_id") + "&user_level=" + new_user_level;
                break;
            case 60:
                // Query string was already built by the report dialog
                nearby_svr_url = nearby_svr + "apps/sc_functions.php";
                break;
            case 19:
                // With no view this acts on the header profile and uses the following field; with
                // a view it acts on that row's user (follow_id for liker rows, else user_id) and
                // its isfollowing tag.
                if (view == null) {
                    nearby_svr_url = nearby_svr + "apps/sc_functions.php";
                    querystr = "function_id=" + String.valueOf(19) + "&userid=" + userid + "&profile_id=" + this.profile_id;
                    if (!following)
                        querystr += "&follow=1";
                    else
                        querystr += "&follow=0";
                } else {
                    nearby_svr_url = nearby_svr + "apps/sc_functions.php";
                    jsobj = (JSONObject) view.getTag();
                    boolean following = jsobj.optBoolean("isfollowing");
                    // For example, a row tagged cmd 5 with follow_id 42 and isfollowing false
                    // gives profile_id=42&follow=1.
                    querystr = "function_id=19&userid=" + userid + "&profile_id=" + (jsobj.optInt("cmd") == 5 ? jsobj.optString("follow_id") : jsobj.optString("user_id"));
                    if (!following)
                        querystr += "&follow=1";
                    else
                        querystr += "&follow=0";
                }
                break;
            // The follow request has the same shape as the follow toggle, with the header or row
            // chosen by whether a view was passed, but it is sent as function 85.
            case 85:
                if (view == null) {
                    nearby_svr_url = nearby_svr + "apps/sc_functions.php";
                    querystr = "function_id=" + String.valueOf(85) + "&userid=" + userid + "&profile_id=" + this.profile_id;
                    if (!following)
                        querystr += "&follow=1";
                    else
                        querystr += "&follow=0";
                } else {
                    nearby_svr_url = nearby_svr + "apps/sc_functions.php";
                    jsobj = (JSONObject) view.getTag();
                    boolean following = jsobj.optBoolean("isfollowing");
                    querystr = "function_id=" + String.valueOf(85) + "&userid=" + userid + "&profile_id=" + (jsobj.optInt("cmd") == 5 ? jsobj.optString("follow_id") : jsobj.optString("user_id"));
                    if (!following)
                        querystr += "&follow=1";
                    else
                        querystr += "&follow=0";
                }
                break;
            // Following (5) and followers (4) are paged by mode and id_2 and need no location.
            case 5:
                command_id = 5;
                nearby_svr_url = nearby_svr + "apps/sc_functions.php";
                querystr = "function_id=" + String.valueOf(command_id) + "&userid=" + userid + "&profile_id=" + this.profile_id + "&mode=" + String.valueOf(mode) + "&id=" + String.valueOf(id_2);
                this.list_type = list_type;
                break;
            case 4:
                command_id = 4;
                nearby_svr_url = nearby_svr + "apps/sc_functions.php";
                querystr = "function_id=" + String.valueOf(command_id) + "&userid=" + userid + "&profile_id=" + this.profile_id + "&mode=" + String.valueOf(mode) + "&id=" + String.valueOf(id_2);
                this.list_type = list_type;
                break;
            default:
                return null;
        }
        return nearby_svr_url;
    }
    // Lays out up to three posts per row as a photo grid
    void insertLayerList1(JSONArray jarray,int index){
        // Each call places up to three items and moves last_index to the last one placed, so later
        // calls for those indices are skipped. For example, with 7 items, index 0 fills a row with
        // 0–2, index 3 fills 3–5, index 6 gets a one-cell row, and indices 1, 2, 4 and 5 add
        // nothing.
        if(index>last_index){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View llayout=null;
            // The cell count is chosen from how many items remain from index: three or more uses
            // horiz_grid3, two uses horiz_grid2, one uses horiz_grid1.
            if(jarray.length()>(index+2)) {
                llayout = inflater.inflate(com.bravivex.lib.R.layout.horiz_grid3, null);
            }
            else
            if(jarray.length()>(index+1)){
                llayout = inflater.inflate(R.layout.horiz_grid2, null);
            }
            else{
                llayout = inflater.inflate(R.layout.horiz_grid1, null);
            }
            try {
                Log.d("SC",jarray.getJSONObject(index).optString("url_link"));
                // Each cell's image is tagged with its post record, and tapping it opens the post
                // screen with that post_ID.
                View iv=getFirstView(llayout);
                ImageView post_image = (ImageView) iv.findViewById(R.id.post_image);
                post_image.setTag(jarray.getJSONObject(index));
                new AQuery(iv).id(R.id.post_image).progress(null).image(jarray.getJSONObject(index).optString("url_link"), true, true, 200, 0, null, -1, Float.MAX_VALUE);
                last_index=index;
                post_image.setOnClickListener(new View.OnClickListener() {
                                                  @Override
                                                  public void onClick(View v) {
                                                      JSONObject jsonObj = (JSONObject) v.getTag();
                                                      Intent myIntent = new Intent(context, PostActivity.class);
                                                      myIntent.putExtra("post_ID", jsonObj.optInt("post_ID"));
                                                      myIntent.putExtra("userid", userid);
                                                      context.startActivity(myIntent);
                                                  }
                                              }
                );
                // The second and third cells are filled only when those items exist, which matches
                // the layout chosen above.
                if(index + 1< jarray.length()) {
                    View iv1=getSecondView(llayout);
                    post_image = (ImageView) iv1.findViewById(R.id.post_image);
                    post_image.setTag(jarray.getJSONObject(index + 1));
                    new AQuery(iv1).id(R.id.post_image).progress(null).image(jarray.getJSONObject(index + 1).optString("url_link"), true, true, 200, 0, null, -1, Float.MAX_VALUE);
                    last_index = index+1;
                    post_image.setOnClickListener(new View.OnClickListener() {
                                                      @Override
                                                      public void onClick(View v) {
                                                          JSONObject jsonObj = (JSONObject) v.getTag();
                                                          Intent myIntent = new Intent(context, PostActivity.class);
                                                          myIntent.putExtra("post_ID", jsonObj.optInt("post_ID"));
                                                          myIntent.putExtra("userid", userid);
                                                          context.startActivity(myIntent);
                                                      }
                                                  }
                    );
                }

                if(index + 2< jarray.length()) {
                    View iv2=getThirdView(llayout);
                    post_image = (ImageView) iv2.findViewById(R.id.post_image);
                    post_image.setTag(jarray.getJSONObject(index + 2));
                    new AQuery(iv2).id(R.id.post_image).progress(null).image(jarray.getJSONObject(index + 2).optString("url_link"), true, true, 200, 0, null, -1, Float.MAX_VALUE);
                    post_image.setOnClickListener(new View.OnClickListener() {
                                                      @Override
                                                      public void onClick(View v) {
                                                          JSONObject jsonObj = (JSONObject) v.getTag();
                                                          Intent myIntent = new Intent(context, PostActivity.class);
                                                          myIntent.putExtra("post_ID", jsonObj.optInt("post_ID"));
                                                          myIntent.putExtra("userid", userid);
                                                          context.startActivity(myIntent);
                                                      }
                                                  }
                    );
                    last_index = index+2;
                }

            } catch (JSONException ex) {

            }

            // In mode 2, when the list already has more than two children, the row goes in before
            // the last child. Otherwise it is appended.
            if(mode==2) {
                if(rl.getChildCount()>2)
                    rl.addView(llayout,rl.getChildCount() - 1);
                else
                    rl.addView(llayout,rl.getChildCount());
            }else
                rl.addView(llayout, rl.getChildCount());

        }
    }
    /**
     * Opens a single-choice level picker for a follower row. Choosing an option sends the level
     * change (58) at once and closes the dialog.
     */
    void selectLevel(JSONObject jsonObj){
        CharSequence[] items={" Gold "," Silver "," Bronze "," Normal "};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Upgrade Level?");
        // The current level is preselected. 9, 5 and 3 map to rows 0, 1 and 2, and any other
        // value, including 10, selects Normal.
        int checkedItem=0;
        if(jsonObj.optInt("user_level")==9)
            checkedItem=0;
        else
        if(jsonObj.optInt("user_level")==5)
            checkedItem=1;
        else
        if(jsonObj.optInt("user_level")==3)
            checkedItem=2;
        else
        {
            checkedItem=3;
        }
        // The picked rows map back to levels: 0 gives 9, 1 gives 5, 2 gives 3, 3 gives 0. Each
        // stores new_user_level before sending 58 for active_view.
        builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                switch(item)
                {
                    case 0:
                        new_user_level=9;
                        do_server_action(58,active_view,null);

                        break;
                    case 1:
                        new_user_level=5;
                        do_server_action(58,active_view,null);

                        break;
                    case 2:
                        new_user_level=3;
                        do_server_action(58,active_view,null);

                        break;
                    case 3:
                        new_user_level=0;
                        do_server_action(58,active_view,null);
                        break;
                }
                // The dialog closes right after the choice, so picking an option both confirms and
                // sends it.
                levelDialog.dismiss();
            }
        });
        levelDialog = builder.create();
        levelDialog.show();

    }
}
