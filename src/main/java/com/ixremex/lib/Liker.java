/*
 * Fills a scrolling list of users who liked a post and lets the viewer follow any of them from
 * their row. These overrides of baseScroller hooks split the work: getUrl builds the endpoint and
 * query for a function id, onPreprocess and InsertItems handle the response, and InsertLayer
 * builds each row. Function 3 pages the list using mode and the last id returned. Functions 19 and
 * 85 toggle following, and 85 sends a request for accounts with user_mode 1. Each row view carries
 * its item JSONObject as its tag, and its follow button carries the row, so a follow call reads
 * and updates that same object.
 */
package com.ixremex.lib;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.bravivex.lib.GLClockDesign;
import com.bravivex.lib.MyScrollView;
import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.baseScroller;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Liker extends baseScroller {
    static final String TAG="MYMASJID";
    static final String site="apps";
    /**
     * Last id returned by a function 3 response. It is 0 until a page arrives and is sent back as
     * id to fetch the next page.
     */
    private int     id_2=0;
    public int     post_ID=0;
    /**
     * Set to 19 by a follow click and reset to 0 in onPostAction. The direct-follow path passes it
     * as the function id.
     */
    private int     command_type=0;

    protected String     nearby_svr;

    public Liker(Context context,View parent_view,String userid,String nearby_svr) {
        super(context,parent_view,(MyScrollView)parent_view.findViewById(R.id.fragment_scroll_id),
                (LinearLayout)parent_view.findViewById(R.id.big_frame),userid,"id",true,true,true);
        this.top_scroll=false;
        // Initial command 3 matches the likers-list case in getUrl.
        this.init_cmd=3;
        this.nearby_svr=nearby_svr;
    }
    @Override
    protected void onReachBottom(int page){
        if(id_2==0)
            this.mode=0;
        else
            this.mode=2;
    }
    @Override
    protected boolean firstload_cond(){
        // The first load needs a positive post_ID and a userid. It runs once, and not while
        // another request is loading.
        return !this.bfirst_loaded && !bloading && post_ID>0 && this.userid!=null;
    }

    @Override
    protected String getUrl(int function_id,View view){
        String url;

        switch(function_id){
            case 19:{
                JSONObject profile_data= (JSONObject)view.getTag();
                // The follow flag is the opposite of the current state: a row with isfollowing
                // false sends follow=1, and true sends follow=0.
                boolean   bfollow= profile_data.optBoolean("isfollowing");
                url= nearby_svr+ this.site + "/sc_functions.php";
                this.querystr = "function_id="+String.valueOf(19)+"&userid="+ this.userid +
                        "&profile_id="+profile_data.optString("user_id");
                if(!bfollow)
                    this.querystr+="&follow=1";
                else
                    this.querystr+="&follow=0";
                return url;
            }
            case 85: {
                JSONObject profile_data= (JSONObject)view.getTag();
                boolean   bfollow= profile_data.optBoolean("isfollowing");
                // Same toggle as function 19, but against the cafe path with function 85. The
                // click handler uses it for user_mode 1 accounts.
                url=nearby_svr+ "cafe" + "/sc_functions.php";
                this.querystr = "function_id="+String.valueOf(85)+"&userid="+ this.userid;
                this.querystr += "&profile_id="+profile_data.optString("user_id");
                if(!bfollow)
                    this.querystr+="&follow=1";
                else
                    this.querystr+="&follow=0";
                return url;
            }
            // Requests the likers of post_ID. The id comes from the last response, so the first
            // call sends id=0.
            case 3:{
                url= nearby_svr+ this.site + "/sc_functions.php";
                this.querystr = "function_id="+String.valueOf(3)+"&userid="+ this.userid +
                        "&post_ID="+ String.valueOf(this.post_ID)+"&mode="+String.valueOf(this.mode)+
                        "&id="+String.valueOf(this.id_2);
                this.list_type=3;
                return url;
            }
        }
        // Any other function id yields no URL.
        return null;
    }
    @Override
    protected void InsertItems(int function_id,View view,final JSONArray data_array,int index){
        switch(function_id) {
            // Follow toggle response. The server's isfollowing sets the button, the row's tag
            // object and the helper's following list. A missing key skips the rest and leaves the
            // button as the click left it.
            case 19: {
                try {
                    AQuery aq2 = new AQuery(view);
                    JSONObject data = data_array.getJSONObject(index);
                    boolean bfollowing = data.getBoolean("isfollowing");

                    Button button6 = (Button) view.findViewById(R.id.follow_id);
                    if (bfollowing) {
                        button6.setBackgroundResource(R.drawable.button_bg_highlight);
                        button6.setText("FOLLOWING");
                        JSONObject profile_data=(JSONObject) view.getTag();
                        profile_data.put("isfollowing",true);
                        (BravivexApplication.getHelper(context)).add_following(profile_data);
                    } else {
                        button6.setBackgroundResource(com.bravivex.lib.R.drawable.button_bg_transparent);
                        JSONObject profile_data=(JSONObject) view.getTag();
                        int user_mode=profile_data.getInt("user_mode");
                        if(user_mode==1) {
                            button6.setText("+REQUEST");
                        }
                        else {
                            button6.setText("+FOLLOW");
                        }
                        profile_data.put("isfollowing",false);
                        (BravivexApplication.getHelper(context)).delete_following(profile_data);
                    }
                } catch (JSONException e) {
                }
                break;
            }
            // Follow request response. The returned requested flag is stored on the row's object,
            // while isfollowing is read from that object, not from the response.
            case 85: {
                try {
                    JSONObject data = data_array.getJSONObject(index);
                    boolean brequested = data.getBoolean("requested");
                    JSONObject profile_data=(JSONObject) view.getTag();
                    profile_data.put("requested",brequested);
                    boolean bfollowing=profile_data.getBoolean("isfollowing");
                    Button button6 = (Button) view.findViewById(R.id.follow_id);
                    if (bfollowing) {
                        button6.setBackgroundResource(R.drawable.button_bg_highlight);
                        button6.setText("FOLLOWING");
                    } else {
                        button6.setBackgroundResource(com.bravivex.lib.R.drawable.button_bg_transparent);
                        // When not following, a pending request shows REQUESTED. Otherwise
                        // user_mode 1 gives +REQUEST and any other mode gives +FOLLOW.
                        if(brequested) {
                            button6.setText("REQUESTED");
                        }
                        else {
                            int user_mode=profile_data.getInt("user_mode");
                            if(user_mode==1) {
                                button6.setText("+REQUEST");
                            }
                            else {
                                button6.setText("+FOLLOW");
                            }
                        }
                    }
                } catch (JSONException e) {
                }
                break;
            }
            // Other ids, including the list load, go to the base class.
            default: super.InsertItems(function_id,view,data_array,index); break;
        }
    }

    /**
     * For function 3 the id is saved before bsuccess is checked, so the page cursor moves even
     * when the response is unsuccessful, and that case returns true. A missing id leaves id_2
     * unchanged and returns bsuccess.
     */
    @Override
    protected boolean onPreprocess(int function_id,View view,JSONObject data,boolean bsuccess){
            switch(function_id){
                case 3:{
                    try {
                        // keep the last id for loading the next page
                        this.id_2 = data.getInt("id");
                        if(!bsuccess)
                            return true;
                    }
                    catch (JSONException e) {
                    }
                    break;
                }
                default:break;
            }
        return bsuccess;
    }


    @Override
    protected void onPostAction(int function_id,View view,boolean action){
        // Clears the pending follow command before the base handling runs.
        this.command_type=0;
        super.onPostAction(function_id,view,action);
    }

    /**
     * Builds one like row from item_data: avatar, names, motto, elapsed time and a follow button.
     * The row, the display name and the avatar each carry item_data as their tag. A JSONException
     * from any missing key stops filling the remaining fields, but the partly filled row is still
     * returned.
     */
    @Override
    protected  View InsertLayer(int layer_id,final JSONObject item_data){
        LayoutInflater vi2 = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view2;
        view2 = vi2.inflate(R.layout.like_items, null);
        view2.setTag(item_data);
        AQuery aq2=new AQuery(view2);
        try {
            // Crops the downloaded avatar to a circle. A null bitmap leaves the image view
            // unchanged.
            BitmapAjaxCallback bitmap_callback = new BitmapAjaxCallback() {
                @Override
                public void callback(String url, ImageView iv, Bitmap b, AjaxStatus status){
                    if(b!=null) {
                        iv.setImageBitmap(GLClockDesign.getCirclularBitmap(b));
                    }
                }
            };            bitmap_callback.url(item_data.getString("profile_url")).animation(-1).ratio(1.0f);
            aq2.id(R.id.profile_img).image(bitmap_callback);
            aq2.id(R.id.tv_displayname).text(item_data.getString("nickname"));
            aq2.id(R.id.user_login).text("@"+item_data.getString("user_login"));

            aq2.id(R.id.user_motto).text(item_data.getString("user_motto"));

            TextView tv_display_name=(TextView) view2.findViewById(R.id.tv_displayname);
            tv_display_name.setTag(item_data);
            String latest="";

            // lapse is in seconds and is rounded up to minutes, then hours, then days, each step
            // only when the value exceeds that unit's limit. Example: 3700 becomes ceil(61.7)=62m,
            // then ceil(1.03)=2, shown as 2h. A value of 45 stays "45 seconds".
            double secs=  Double.valueOf(item_data.getString("lapse"));
            String units=" seconds";
            if(secs>60.0){
                secs=Math.ceil(secs/60.0);
                units="m";
                if(secs>60.0){
                    secs=Math.ceil(secs/60.0);
                    units="h";
                    if(secs>24.0){
                        secs=Math.ceil(secs/24.0);
                        units="d";
                    }
                }
            }
            latest+=String.valueOf((int)Math.floor(secs))+units;
            aq2.id(R.id.lapse_id).text(latest);

            // Both the name and the avatar open UserProfileActivity for the row's user_id, with
            // edit true only for the viewer's own profile. If user_id is missing, the activity
            // still starts, without profile_id.
            tv_display_name.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    JSONObject j= (JSONObject)v.getTag();
                    Intent intent = new Intent(Liker.this.context, com.ixremex.lib.UserProfileActivity.class);
                    try {
                        String profile_id = j.getString("user_id");
                        intent.putExtra("userid", userid);
                        intent.putExtra("profile_id",profile_id);
                        if(profile_id.equals(userid))
                            intent.putExtra("edit",true);
                        else
                            intent.putExtra("edit",false);
                    }
                    catch(JSONException exc){
                        android.util.Log.d(TAG,exc.getMessage());
                    }
                    context.startActivity(intent);
                }
            });
            view2.findViewById(R.id.profile_img).setTag(item_data);
            view2.findViewById(R.id.profile_img).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    JSONObject j= (JSONObject)v.getTag();
                    Intent intent = new Intent(Liker.this.context, com.ixremex.lib.UserProfileActivity.class);
                    try {
                        String profile_id = j.getString("user_id");
                        intent.putExtra("userid", userid);
                        intent.putExtra("profile_id",profile_id);
                        if(profile_id.equals(userid))
                            intent.putExtra("edit",true);
                        else
                            intent.putExtra("edit",false);
                    }
                    catch(JSONException exc){
                        android.util.Log.d(TAG,exc.getMessage());
                    }

                    context.startActivity(intent);
                }
            });


            Button button3=(Button)view2.findViewById(R.id.follow_id);

            // The button is hidden on the viewer's own row, but its state is still set below.
            if(this.userid.equals(item_data.getString("user_id"))) {
                button3.setVisibility(View.GONE);
            }

            // The initial button state mirrors the row data, and a followed user is also added to
            // the helper's following list.
            if(item_data.getBoolean("isfollowing")){
                button3.setBackgroundResource(R.drawable.button_bg_highlight);
                button3.setText("FOLLOWING");
                (BravivexApplication.getHelper(this.context)).add_following(item_data);
            }
            else {
                button3.setBackgroundResource(com.bravivex.lib.R.drawable.button_bg_transparent);
                if(item_data.getBoolean("requested")) {
                    button3.setText("REQUESTED");
                }
                else {
                    int user_mode = item_data.getInt("user_mode");
                    if(user_mode == 1) {
                        button3.setText("+REQUEST");
                    }
                    else {
                        button3.setText("+FOLLOW");
                    }
                }
            }
            // The button's tag is the row, whose tag is item_data. The click passes that row to
            // the server call, and getUrl and InsertItems read the profile from the view's tag.
            button3.setTag(view2);
            button3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Clicks are ignored while a request is loading or before data has loaded. The
                    // button turns green straight away.
                    if( (!bloading) && data_loaded) {
                        command_type=19;
                        button3.setBackgroundColor(Color.rgb(0,255,0));
                        View view2=(View)v.getTag();
                        JSONObject profile_data=(JSONObject) view2.getTag();
                        int user_mode=profile_data.optInt("user_mode");
                        // user_mode 1 needs a follow request instead of a direct follow
                        if(user_mode ==1) {
                            ((Button)v).setText("REQUESTING");
                            // user_mode 1 goes through function 85. A false return shows the busy
                            // message.
                            if (!do_svr_action(85, view2, null,true))
                                showMsg("process busy!");
                        }
                        else {
                            if (!Liker.this.do_server_action(command_type, view2, null))
                                showMsg("process busy!");
                        }
                    }
                }
            });
        }
        catch(JSONException exc){

        }

        return view2;
    }


}
