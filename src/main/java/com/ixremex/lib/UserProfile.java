/*
 * Drives a user profile screen: an OpenGL header shows the profile's name, motto, counters and a
 * follow label, and a scrolling list under it shows that user's posts, followers, followings,
 * menus, venues or events. Every server request is a numbered command. getUrl turns a command into
 * an endpoint and leaves its parameters in querystr, and the response comes back through the
 * onPreprocess, onPreAction, InsertItems, InsertLayer and onPostAction overrides, each switched on
 * the same number. Paging state (mode, id_2, list_type, last_index) and the flags bloading,
 * data_loaded, following and access_denied are shared by these hooks and by the click listeners.
 * The constructor makes 18, the profile fetch, the initial command, and when it completes
 * onPostAction starts the post list (command 2) once, unless the profile is closed to this viewer.
 */
package com.ixremex.lib;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.opengl.GLSurfaceView;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.GLClockDesign;
import com.bravivex.lib.GLSurf;
import com.bravivex.lib.LoadImageFileTask;
import com.bravivex.lib.MyScrollView;
import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.TextureObject;
import com.bravivex.lib.genericScroller;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile extends genericScroller {

	
	/**
	 * Static, so every UserProfile shares one renderer and one surface. Each call to
	 * create_open_gl_view replaces both, and the list loaders and InsertItems write counters,
	 * labels and progress modes into whichever renderer was created last.
	 */
	public static GLUserProfile mRenderer;
	public static GLSurf mGLView;
	/**
	 * The profile being viewed. It is compared with userid to tell whether the viewer owns it (the
	 * me flag in command 18), and it is sent as profile_id by the list commands.
	 */
	public String profile_id = "";
	/**
	 * Whether the viewer follows this profile. It is set from command 18's isfollowing and from
	 * command 19's result, and getUrl reads it to choose follow=1 or follow=0 when the header's
	 * own follow action runs (v == null).
	 */
	public boolean following = false;
	protected DatabaseHandler mOpenHelper;
	private Button ll_but = null;
	/**
	 * Default country sent with the menu, event and mention-search commands (25, 52, 62-65);
	 * nothing in this class changes it.
	 */
	public String country_code = "MY";
	private LinearLayout ll_linear = null;
	/**
	 * 0 lays command 2 results out as an image grid of up to three per row (insertLayerList1); any
	 * other value hands them to the scroller's own layout. It is also sent to the server as
	 * list_style. get_my_posting and the command 18 follow-up both set it to 1.
	 */
	private int list_style = 0;
	/**
	 * Viewer's level and the profile's level, both read from command 18. The level picker on
	 * follower rows is enabled only when both equal 10.
	 */
	private int my_user_level = 0;
	private int user_level = 0;
	/**
	 * Level picked in selectLevel (9, 5, 3 or 0) and read by getUrl case 58, so it is assigned
	 * before do_server_action(58) is called.
	 */
	private int new_user_level = 0;
	private AlertDialog levelDialog;

	/**
	 * Body of the most recently opened venue report dialog, tagged with its venue row.
	 * dialogClickListener reads both, so it always acts on the last dialog opened.
	 */
	private View venue_reporting;
	/**
	 * Follower row whose level picker was opened last; getUrl case 58 takes the target user_id
	 * from its tag.
	 */
	private View active_view = null;
	/**
	 * Set by command 18 when the profile's user_mode is 1, the viewer is not following and not in
	 * edit mode. It makes every list loader return early, skips the automatic post load and turns
	 * the follow label into +Request; nothing in this class clears it.
	 */
	public boolean access_denied = false;
	/**
	 * Pending follow request, from command 18 or 85. It selects the Requested label only when the
	 * viewer is not already following.
	 */
	private boolean requested = false;
	/**
	 * Result array of command 62, saved by onPreAction so onPostAction can pass it on with message
	 * 62. It stays null until the first such response.
	 */
	public JSONArray jarray = null;
	
	public String searchtxt = "";

	public String site = "apps";
	public String tag = "userProfile";

	/**
	 * Helper used for post rows (likes, headers); getUrl also reads its searchtxt for commands
	 * 62-65.
	 */
	public BravivexClass softnetclass;
	/**
	 * profile picture source chooser
	 */
	private String[] items;
	/**
	 * Picture-source dialog parts, built once in the constructor.
	 */
	private ArrayAdapter<String> adapter;
	private android.app.AlertDialog.Builder builder;
	private android.app.AlertDialog dialog1;

	/**
	 * The scroll view and the frame are looked up inside view, so view must contain
	 * fragment_scroll_id and big_frame. The profile id is also pushed to BravivexApplication as
	 * its user id.
	 */
	public UserProfile(Context context, View view,
			String profile_id, String page_key) {
		super(context, view, (MyScrollView) view.findViewById(R.id.fragment_scroll_id),
				(LinearLayout) view.findViewById(R.id.big_frame),
				 profile_id, page_key);

		softnetclass = new BravivexClass(context, false, this);

		// Command used for the initial load; 18 fetches the profile header (see getUrl and
		// InsertItems case 18).
		init_cmd = 18;

		mOpenHelper = BravivexApplication.getHelper(context);

		this.profile_id = profile_id;
		BravivexApplication.set_userid(profile_id);

		// Order matters: the click listener maps positions 0, 1 and 2 to these three entries.
		items = new String[] { "Camera", "Gallery", "Display name" };
		adapter = new ArrayAdapter<String>(context,
				android.R.layout.select_dialog_item, items);

		builder = new AlertDialog.Builder(context);

		builder.setTitle("Set a profile picture");

		// Position 0 posts message 600 and position 1 posts 601 through mHandler; position 2 goes
		// through send_message with code 602. The dialog is dismissed first in every case.
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				if (which == 0) {

					if (mHandler != null) {
						Message msg = new Message();
						msg.what = 600;
						// Inside the anonymous class this is the OnClickListener, not the
						// UserProfile, so the handler receives the listener as obj.
						msg.obj = this;
						mHandler.sendMessage(msg);
					}

				} else if (which == 1) {
					Message msg = new Message();
					msg.what = 601;
					msg.obj = this;
					mHandler.sendMessage(msg);
				} 
				else if(which==2)
				{
					send_message(602, null, null);
					
				}
			}
		});
		dialog1 = builder.create();

	}

	/**
	 * The first load waits for a location as well as a profile id: until LocationChanged supplies
	 * one, this stays false and nothing is requested.
	 */
	protected boolean firstload_cond() {

		if (!bfirst_loaded && !bloading && profile_id != null
				&& mCurrentLocation != null)
			return true;
		else
			return false;
	}

	public void LocationChanged(Location location) {

		mCurrentLocation = location;
		
		if (location_changed_loaded) {
			// only the first location triggers a reload
			return;
		}

		// Clearing bfirst_loaded and data_loaded lets firstload_cond pass again, so firstLoad can
		// send the profile request with the new location.
		location_changed_loaded = true;
		bfirst_loaded = false;
		data_loaded = false;

		firstLoad();

	}

	private boolean hasGLES20() {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// reqGlEsVersion holds the major version in its upper 16 bits, so this is true for OpenGL
		// ES 2.0 and newer.
		return am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
	}

	/**
	 * Builds the header: a continuously rendering GLSurf driven by a new GLUserProfile goes into
	 * the new_clock layout, which is added to time_line's event_list_buttons0 holder. Returns the
	 * time_line view with its progress bar hidden.
	 */
	protected View create_open_gl_view() {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.time_line, null);

		RelativeLayout.LayoutParams params;
		view.findViewById(R.id.pbHeaderProgress).setVisibility(View.GONE);
		mGLView = new GLSurf(context);
		mRenderer = new GLUserProfile(context);
		mGLView.mRenderer = mRenderer;
		mGLView.setRenderer(mRenderer);
		mGLView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

		// Gives the renderer this screen's handler so the renderer can send messages back to this
		// screen.
		mRenderer.mMsgHandler = mHandler;

		View new_clock_view = inflater.inflate(R.layout.new_clock, null);
		LinearLayout ll = (LinearLayout) new_clock_view
				.findViewById(R.id.opengl_clock_id);
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		ll.addView(mGLView, params);

		DisplayMetrics dm = context.getResources().getDisplayMetrics();

		int screen_width = dm.widthPixels;

		// Height is width / 1.77778 plus width / 8 (integer division). Example: width 1080 gives
		// 607.5 + 135 = 742.5, truncated to 742 pixels.
		ll.setLayoutParams(new RelativeLayout.LayoutParams(screen_width,
				(int) ((float) screen_width / 1.77778 + screen_width / 8)));

		LinearLayout holder_main = (LinearLayout) view
				.findViewById(R.id.event_list_buttons0);

		holder_main.addView(new_clock_view);

		view.findViewById(R.id.pbHeaderProgress).setVisibility(View.GONE);

		return view;

	}
	
	
	/**
	 * Wall-post box shown under the header while the viewer follows the profile; it is kept so
	 * command 19 can remove it on unfollow.
	 */
	View UserInput=null;
	
	/**
	 * Chooses the picture: if the database links a file to userid + "_profile" and that file
	 * exists under the external path, the local file is used; otherwise the profile_url preference
	 * is used. The key is built from userid, so this is the viewer's picture, not the profile's.
	 * The button posts message 345.
	 */
	public void InsertUserInput()
	{
		LinearLayout holder_main = (LinearLayout) TitleView
				.findViewById(R.id.event_list_buttons0);
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 UserInput = inflater.inflate(R.layout.share_personal_wall, null);
		
		// AQuery bound to the inflated box, so ids resolve inside it.
		AQuery aq=new AQuery(UserInput);
		
		
		
		DatabaseHandler mOpenHelper=BravivexApplication.getHelper(context);
		final SharedPreferences mPrefs=PreferenceManager.getDefaultSharedPreferences(context);
	
		String profile_url=mPrefs.getString("profile_url", "");
		String prof=mOpenHelper.get_link_file_by_id(userid+"_profile");
		File root=BravivexApplication.get_external_path();
		
		String path;
		
		if(prof.length()>0)
		{
			  File file=new File(root,prof);
			  if(file.exists())
			  path=file.getAbsolutePath();
			  
			  else
			  path=profile_url=mPrefs.getString("profile_url", "");
		}
		else
			path=profile_url=mPrefs.getString("profile_url", "");
		
		// With no local file and an empty preference, no image is requested and profile_img keeps
		// its layout default.
		if(path.length()>0)
		{
			
			BitmapAjaxCallback cb = new BitmapAjaxCallback() {

				@Override
				public void callback(String url, ImageView iv, Bitmap bm,
						AjaxStatus status) {

					// Only successful loads are drawn, cropped to a 240-pixel circle; a failed
					// load leaves the image view unchanged.
					if (bm != null)
						iv.setImageBitmap(GLClockDesign.getCirclularBitmap(bm,240));

				}
			};

			// Ratio 1.0 asks AQuery for a square bitmap before the callback crops it.
			cb.url(path).animation(AQuery.FADE_IN);
			
			cb.ratio(1.0f);
			
			aq.id(R.id.profile_img).image(cb);
		}
		
		Button btn=(Button)UserInput.findViewById(R.id.id_share_post);
		btn.setText("Write something to this wall");
		UserInput.findViewById(R.id.id_share_post).setOnClickListener(new View.OnClickListener(){
	
	@Override
	public void onClick(View v) {
		
		send_message(345, 0, null);
	}});
		
		
		
		// Each call adds another box; command 19 removes the old one before adding a new one.
		holder_main.addView(UserInput);
	}

	public View InsertTitle()
	{
		
		return create_open_gl_view();
	}
	
	
	
	/**
	 * Sends command 54 for row v, whose tag must hold menuid and post_ID. The message shown
	 * depends on whether the request was accepted or refused as busy.
	 */
	public void update_menu(View v)
	{
		if(!do_server_action(54, v, null)){
			
			showMsg("process busy!");

		}else
		{
			showMsg("Wait...");
		}
		
	}
	
	/**
	 * Same as update_menu but with command 34, which sends the row's venueid and post_ID.
	 */
	public void update_menu_by_venue(View v)
	{

		if(!do_server_action(34, v, null)){
			
			showMsg("process busy!");

		}else
		{
			showMsg("Wait...");
		}
	}
	

	/**
	 * Opens the report dialog for a venue row. The row is stored as the tag of venue_reporting so
	 * dialogClickListener can read its venueid when Yes is pressed.
	 */
	void reportVenue(View view)
	{
		JSONObject jso = (JSONObject) view.getTag();
		
		
		// A fresh builder for each report; it shadows the picture-chooser builder field.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Select item and explain...");
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		venue_reporting = inflater.inflate(R.layout.venue_reporting, null);
		venue_reporting.setTag(view);
		builder.setView(venue_reporting);
		
		builder.setPositiveButton("Yes", dialogClickListener)
    	.setNegativeButton("No", dialogClickListener).show();
	}
	
	/**
	 * Yes builds command 60's query string here, because getUrl case 60 only sets the URL.
	 * reportid is the checked button's position in the group, not its view id. With nothing
	 * checked, the id is -1, findViewById returns null and -1 is sent. An empty comment only shows
	 * a message, and the dialog still closes.
	 */
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
	        switch (which){
	        case DialogInterface.BUTTON_POSITIVE:
	            //Yes button clicked
	    		
	    		RadioGroup rg=(RadioGroup)venue_reporting.findViewById(R.id.radioReport);
	  	
	    		
	    		int id = rg.getCheckedRadioButtonId();
	    		
	    		View radioButton = rg.findViewById(id);
	    		int radioId = rg.indexOfChild(radioButton);
	            
	            EditText Eedit=(EditText)venue_reporting.findViewById(R.id.report_comment);
	            
	            if(Eedit.getText().toString().length()>0)
	            {
	            	View view=(View)venue_reporting.getTag();
	            	try {
						// Only the comment is URL-encoded; venueid is sent as it appears in the
						// row's JSON.
						String msg = URLEncoder.encode(Eedit.getText().toString(),"UTF-8");

						JSONObject jso = (JSONObject) view.getTag();
						
						querystr = "function_id=" + String.valueOf(60) + "&userid="
						+ userid + "&venueid="+jso.optString("venueid")+"&reportid="+String.valueOf(radioId)+"&comment="+msg;
						do_server_action(60, view, null);
						
						
					} catch (UnsupportedEncodingException e) {
						
					}
	            	
	            }
	            else
	            {
	            	showMsg("Please enter comment!");
	            }
	            	
	            break;

	        case DialogInterface.BUTTON_NEGATIVE:
	            //No button clicked
	            break;
	        }
	    }
	};
	

	/**
	 * Builds the request url and query string for a command.
	 */
	protected  String getUrl(int cmd, View v) {

		// Stays null for commands not listed and for row commands whose tag is missing. In those
		// cases querystr keeps its previous value, which is still logged at the end.
		String url = null;
		JSONObject jsonObj;
		boolean bfollow;
		int like;
		// A new Location reads latitude and longitude 0.0, so commands that send lat/lng before
		// any fix send 0.0 instead of failing.
		if(mCurrentLocation==null)
		{
			mCurrentLocation = new Location("here");
		}
		// List fetches also set list_type (and sometimes command_id) for the paging hooks. Single
		// actions read the row's JSONObject from v's tag.
		switch (cmd) {

		case 1:

			// The row's tag is the post JSON; a missing tag only logs and leaves url null.
			jsonObj = (JSONObject) v.getTag();

			if (jsonObj == null) {

				Log.d("SC", "jsonObj=null");

			} else {

				url = nearby_svr + "apps/sc_functions.php";

				querystr = "function_id=" + String.valueOf(1) + "&userid="
						+ userid + "&post_id="+jsonObj.optString("post_ID");

				// Toggle: a post already liked (islike true) sends like=0, otherwise like=1.
				like = jsonObj.optBoolean("islike") ? 0 : 1;
				
				if(like==1)
					querystr +="&like=1";
				else
					querystr +="&like=0";

			}

			break;

		case 4:

			command_id = 4;

			url = nearby_svr + "apps/sc_functions.php";

			// mode and id_2 carry paging; onPreprocess stores the id the server returns in id_2
			// for the next page.
			querystr = "function_id=" + String.valueOf(command_id) + "&userid="
					+ userid + "&profile_id=" + profile_id
					+ "&mode="+String.valueOf(mode)+"&id="+String.valueOf(id_2);

			this.list_type = cmd;

			break;

		case 5:

			command_id = 5;

			url = nearby_svr + "apps/sc_functions.php";

			querystr = "function_id=" + String.valueOf(command_id) + "&userid="
					+ userid + "&profile_id=" + profile_id
					+ "&mode="+String.valueOf(mode)+"&id="+String.valueOf(id_2);

			this.list_type = cmd;

			break;

		case 18:

			// The profile fetch goes to actif_functions.php and names the command id= rather than
			// function_id=.
			url = nearby_svr + "actif_functions.php";

			// 911 and 913 are the same codes InsertItems passes to the picture and background
			// image loaders for this command.
			send_message(911, 0, null);
			send_message(913, 0, null);

			querystr = "id=" + String.valueOf(18) + "&userid="
					+ userid + "&profile_id=" + profile_id;

			break;

		case 47:
			
			jsonObj = (JSONObject) v.getTag();

			if (jsonObj == null) {

				break;

			} else {

				
				url = nearby_svr + "apps/sc_functions.php";

				// The edit is taken from the row's *_temp keys. Name, description and sub-category
				// are URL-encoded; menu_type and price_unit are sent as they are.
				querystr = "function_id=" + String.valueOf(47) + "&userid="
						+ userid + "&menuid=" + jsonObj.optString("menuid");

				try {
					String menu_name = URLEncoder.encode(jsonObj.optString("menu_name_temp"),"UTF-8");

					querystr += "&menu_name="+menu_name;
					
					String menu_desc = URLEncoder.encode(jsonObj.optString("menu_desc_temp"),"UTF-8");

					querystr += "&menu_desc="+menu_desc;
					
					String sub_category = URLEncoder.encode(jsonObj.optString("sub_category_temp"),"UTF-8");

					querystr += "&sub_category="+sub_category;
					
					querystr += "&menu_type="+jsonObj.optString("menu_type_temp");
					querystr += "&price_unit="+jsonObj.optString("price_unit_temp");
					
				} catch (UnsupportedEncodingException e) {
				}
				
			}

			break;
			
			
		case 2:
			
			

			command_id = 2;

			url = nearby_svr + "actif_functions.php";

			// This command uses idd= for the paging cursor, where the other list commands use id=.
			querystr = "id=" + String.valueOf(command_id) + "&userid="
					+ userid + "&profile_id=" + profile_id+ "&mode="+String.valueOf(mode)+"&idd="+String.valueOf(id_2);
			
			
			querystr += "&lat="
				+ String.valueOf(mCurrentLocation.getLatitude()) + "&lng="
				+ String.valueOf(mCurrentLocation.getLongitude())+"&list_style="+String.valueOf(list_style);
			
			this.list_type = cmd;
			
			break;
			
			
		case 85:
			
			// v == null is the header's follow action, using profile_id and the following field.
			// Otherwise the row's user_id and isfollowing decide. In both cases, not following
			// sends follow=1.
			if (v == null) 
			{

				url = nearby_svr + "apps/sc_functions.php";

				querystr = "function_id=" + String.valueOf(85) + "&userid="
						+ userid + "&profile_id=" + profile_id;

				if (!following) {

					querystr += "&follow=1";

				} else {

					querystr += "&follow=0";
				}

			} else
			{
			
			
			url = nearby_svr + "apps/sc_functions.php";

			jsonObj = (JSONObject) v.getTag();

			bfollow = jsonObj.optBoolean("isfollowing");

			querystr = "function_id=" + String.valueOf(85) + "&userid="
					+ userid + "&profile_id=" + jsonObj.optString("user_id");

			if (!bfollow) {

				querystr += "&follow=1";

			} else {

				querystr += "&follow=0";
			}}
			break;

			
		case 58:
			
			// Relies on active_view, set when a follower row's level picker was opened.
			jsonObj = (JSONObject) active_view.getTag();
			
			url = nearby_svr + "apps/sc_functions.php";
			
			querystr = "function_id=58&userid=" + userid + "&profile_id="
			+ jsonObj.optString("user_id") + "&user_level="+new_user_level;
			
		break;

		 case 60:

         // the query string is prepared by the report dialog
         url = nearby_svr + "apps/sc_functions.php";

         break;
		 
		 case 52:
			 
			 url = nearby_svr + "apps/sc_functions.php";

				// Menu list: paging, current location and country_code.
				querystr = "function_id=" + String.valueOf(52)
						+ "&userid=" + userid + "&profile_id=" + profile_id
						+ "&mode=" + String.valueOf(mode) + "&id="
						+ String.valueOf(id_2) + "&lat="
						+ String.valueOf(mCurrentLocation.getLatitude()) + "&lng="
						+ String.valueOf(mCurrentLocation.getLongitude());

				querystr += "&country_code=" + country_code;

				this.list_type = cmd;
				
			 break;
			 
		case 54:
			
			jsonObj = (JSONObject) v.getTag();
			url = nearby_svr + "apps/sc_functions.php";
			querystr = "function_id=" + String.valueOf(54) + "&userid="
			+ userid + "&menuid=" + jsonObj.optString("menuid")+"&post_ID="+jsonObj.optString("post_ID");
			querystr += "&lat=" + String.valueOf(mCurrentLocation.getLatitude()) + "&lng="
			+ String.valueOf(mCurrentLocation.getLongitude());
			
			break;
			
			
			
		 case 69:

				url = nearby_svr + "apps/sc_functions.php";

				jsonObj = (JSONObject) v.getTag();

				querystr = "function_id=" + String.valueOf(69) + "&userid="
						+ userid + "&venueid=" + jsonObj.optString("venueid");

				break;

			case 70:

				url = nearby_svr + "apps/sc_functions.php";

				jsonObj = (JSONObject) v.getTag();

				querystr = "function_id=" + String.valueOf(70) + "&userid="
						+ userid + "&venueid=" + jsonObj.optString("venueid");

				break;
				
		case 23:

		case 24:

			command_id = cmd;

			url = nearby_svr + "apps/sc_functions.php";

			// 23 and 24 share this query; function_id tells them apart.
			querystr = "function_id=" + String.valueOf(cmd)
					+ "&userid=" + userid + "&profile_id=" + profile_id
					+ "&mode=" + String.valueOf(mode) + "&id="
					+ String.valueOf(id_2) + "&lat="
					+ String.valueOf(mCurrentLocation.getLatitude()) + "&lng="
					+ String.valueOf(mCurrentLocation.getLongitude());

			this.list_type = cmd;

			break;

		case 25:

			url = nearby_svr + "apps/sc_functions.php";

			querystr = "function_id=" + String.valueOf(25)
					+ "&userid=" + userid + "&profile_id=" + profile_id
					+ "&mode=" + String.valueOf(mode) + "&id="
					+ String.valueOf(id_2) + "&lat="
					+ String.valueOf(mCurrentLocation.getLatitude()) + "&lng="
					+ String.valueOf(mCurrentLocation.getLongitude());

			querystr += "&country_code=" + country_code;

			this.list_type = cmd;

			break;

		case 62:
		case 63:
		case 64:
		case 65:
			
			if(mCurrentLocation!=null)
			{
				// The search text is the one the post editor's mention search left in softnetclass,
				// URL-encoded because it is free text. mode and id are fixed at 0 for these searches.
				url = nearby_svr + site+ "/sc_functions.php";
				querystr = "function_id=" + String.valueOf(cmd) + "&userid="
						+ userid + "&txt=" + encodeValue(softnetclass.searchtxt) + "&mode="
						+ String.valueOf(0) + "&id="
						+ String.valueOf(0) + "&lat="
						+ String.valueOf(mCurrentLocation.getLatitude()) + "&lng="
						+ String.valueOf(mCurrentLocation.getLongitude());

				querystr += "&country_code=" + country_code;
			}
			
			
			break;

	
		case 101:

			jsonObj = (JSONObject) v.getTag();

			if (jsonObj == null) {

				Log.d("SC", "jsonObj=null");

			} else {

				// site is "apps" unless changed, so this resolves to the same
				// apps/sc_functions.php as the other post commands.
				url = nearby_svr + site + "/sc_functions.php";

				querystr = "function_id=" + String.valueOf(101) + "&userid="
						+ userid + "&post_id="+jsonObj.optString("post_ID");

			}

			break;
			
			

		case 8:

			jsonObj = (JSONObject) v.getTag();

			if (jsonObj == null) {

				Log.d("SC", "jsonObj=null");

			} else {

				url = nearby_svr + site + "/sc_functions.php";

				querystr = "function_id=" + String.valueOf(8) + "&userid="
						+ userid + "&post_id="+jsonObj.optString("post_ID");

			}

			break;

		case 9:

			jsonObj = (JSONObject) v.getTag();

			if (jsonObj == null) {

				Log.d("SC", "jsonObj=null");

			} else {

				try {
				url = nearby_svr + "apps/sc_functions.php";

				querystr = "function_id=" + String.valueOf(9) + "&userid="
						+ userid + "&post_id="+jsonObj.optString("post_ID");
				
					// Title and content are URL-encoded because they are free text; target_id is
					// sent as stored.
					String caption2 = URLEncoder.encode(jsonObj.optString("post_title"),"UTF-8");

					querystr += "&post_title="+caption2;
					
					caption2 = URLEncoder.encode(jsonObj.optString("post_content"),"UTF-8");

					querystr += "&post_content="+caption2;
					
					querystr += "&target_id="+jsonObj.optString("target_id");

				} catch (UnsupportedEncodingException e) {
				}

			}

			break;
			
	 case 34:
				 
				 jsonObj = (JSONObject) v.getTag();

					
					url = nearby_svr + "apps/sc_functions.php";
					
					
					// Sends the row's venueid and post_ID with the current location; v must carry
					// a JSON tag.
					querystr = "function_id="
						+ String.valueOf(34) +"&userid=" +userid
						+ "&venueid="+ jsonObj.optString("venueid")
						+ "&post_ID="+ jsonObj.optString("post_ID");
					
					querystr += "&lat="
						+ String.valueOf(mCurrentLocation.getLatitude()) + "&lng="
						+ String.valueOf(mCurrentLocation.getLongitude());
				 
					break;
					
	 case 10:

			jsonObj = (JSONObject) v.getTag();

			if (jsonObj == null) {

				Log.d("SC", "jsonObj=null");

			} else {

				url = nearby_svr + "apps/sc_functions.php";

				// set_rating is read from the row tag as a string, so it must be put there before
				// command 10 runs.
				querystr = "function_id=" + String.valueOf(10) + "&userid="
						+ userid + "&menuid=" + jsonObj.optString("menuid")+"&set_rating="+jsonObj.optString("set_rating");

			}

			break;
			
			

		case 19:

			url = nearby_svr + "apps/sc_functions.php";

			// Same follow toggle as case 85 but as command 19: v == null means the header,
			// otherwise the row tag's user_id.
			if (v == null) {

				querystr = "function_id=" + String.valueOf(19) + "&userid="
						+ userid + "&profile_id=" + profile_id;

				if (!following) {

					querystr += "&follow=1";

				} else {

					querystr += "&follow=0";
				}

			} else {

				jsonObj = (JSONObject) v.getTag();

				bfollow = jsonObj.optBoolean("isfollowing");

				querystr = "function_id=19&userid=" + userid + "&profile_id="
						+ jsonObj.optString("user_id");

				if (!bfollow) {

					querystr += "&follow=1";

				} else {

					querystr += "&follow=0";
				}

			}

			break;

			
		case 71:

			// command_id and list_type both become 71, the venue list.
			command_id = cmd;

			url = nearby_svr + "apps/sc_functions.php";

			querystr = "function_id=" + String.valueOf(command_id)
					+ "&userid=" + userid + "&profile_id=" + profile_id
					+ "&mode=" + String.valueOf(mode) + "&id="
					+ String.valueOf(id_2) + "&lat="
					+ String.valueOf(mCurrentLocation.getLatitude()) + "&lng="
					+ String.valueOf(mCurrentLocation.getLongitude());

			this.list_type = cmd;

			break;

		case 22:

			url = nearby_svr + "apps/sc_functions.php";

			jsonObj = (JSONObject) v.getTag();

			// isbookmark true sends bookmark=0, otherwise bookmark=1.
			bfollow = jsonObj.optBoolean("isbookmark");

			querystr = "function_id=22&userid=" + userid + "&venueid="
					+ jsonObj.optString("venueid");

			if (!bfollow) {

				querystr += "&bookmark=1";

			} else {

				querystr += "&bookmark=0";
			}

			break;

		

		case 35:

			jsonObj = (JSONObject) v.getTag();

			
			url = nearby_svr + "actif_functions.php";
			
			// Nickname and motto come from v's tag and are encoded with encodeValue.
			querystr = "id="
					+ String.valueOf(35) +"&userid=" +userid
					+ "&profile_id="+ profile_id
					+ "&nickname="+ encodeValue(jsonObj.optString("nickname"))+"&user_motto="+encodeValue(jsonObj.optString("user_motto"));
			
			break;
			
		
		}

		// Logged for every command, including those that left an earlier querystr in place.
		Log.d(this.tag, querystr);

		return url;
	}

	/**
	 * URL-encodes as UTF-8 and returns the raw text if that encoding is refused. The Java platform
	 * always supports UTF-8, so the fallback does not run in practice.
	 */
	private static String encodeValue(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	/**
	 * Places up to three thumbnails in one grid row, starting at index, and moves last_index to
	 * the last item placed, so later calls for indexes already shown do nothing. Example with 7
	 * items: index 0 makes a three-cell row (0-2, last_index 2), indexes 1 and 2 are skipped,
	 * index 3 covers 3-5, and index 6 gets a one-cell row. Callers reset last_index to -1 before a
	 * fresh list.
	 */
	void insertLayerList1(JSONArray jsonArray, int index)
	{

		if (index > last_index) {
			LayoutInflater layoutInflater;

			View holder;

			layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// The cell count follows the items remaining: a length above index+2 gives three,
			// above index+1 gives two, and otherwise one.
			if (jsonArray.length() > (index + 2)) {

				holder = layoutInflater
						.inflate(com.bravivex.lib.R.layout.horiz_grid3, null);

			} else if (jsonArray.length() > (index + 1)) {

				holder = layoutInflater.inflate(R.layout.horiz_grid2, null);

			} else {

				holder = layoutInflater.inflate(R.layout.horiz_grid1, null);

			}

			JSONObject jObj;
			try {

				jObj = jsonArray
						.getJSONObject(index);

				Log.d("SC", jObj.optString("url_link"));

				// Each cell's image view is tagged with its item so the click listener can read
				// post_ID from it.
				View v = getFirstView(holder);
				
				ImageView iv=(ImageView) v
						.findViewById(R.id.post_image);

	
				iv.setTag(jsonArray
						.getJSONObject(index));
				
				AQuery	aq=new AQuery(v);
				
				// Cached in memory and on file, target width 200; a ratio of Float.MAX_VALUE keeps
				// the bitmap's own aspect ratio in AQuery.
				aq.id(R.id.post_image).progress((ProgressBar)null).image(jsonArray
						.getJSONObject(index).optString("url_link"),true,true,200,0,null,AQuery.FADE_IN,Float.MAX_VALUE);

				last_index = index;

				iv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						JSONObject jsonObj = (JSONObject) arg0.getTag();

						Intent intent = new Intent(context,
								PostActivity.class);
						// optInt gives 0 when post_ID is missing or not a number, and PostActivity
						// then receives 0.
						intent.putExtra("post_ID", jsonObj.optInt("post_ID"));
						intent.putExtra("userid", userid);
						context.startActivity(intent);

					}

				});

				// The second and third cells are filled only when those items exist; last_index
				// follows the last one filled.
				if ((index + 1) < jsonArray.length()) {
					
					View v2 = getSecondView(holder);
					
					ImageView iv2=(ImageView) v2.findViewById(R.id.post_image);
					
					iv2.setTag(jsonArray
									.getJSONObject(index + 1));
					
					AQuery	aq2=new AQuery(v2);
					
					aq2.id(R.id.post_image).progress((ProgressBar)null).image(jsonArray
							.getJSONObject(index+1).optString("url_link"),true,true,200,0,null,AQuery.FADE_IN,Float.MAX_VALUE);

					last_index = index + 1;

					iv2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {

							JSONObject jsonObj = (JSONObject) arg0
									.getTag();

							Intent intent = new Intent(context,
									PostActivity.class);
							intent.putExtra("post_ID",
									jsonObj.optInt("post_ID"));
							intent.putExtra("userid", userid);
							context.startActivity(intent);

						}

					});

				}

				if ((index + 2) < jsonArray.length()) {


					View v3 = getThirdView(holder);
					
					ImageView iv3=(ImageView) v3.findViewById(R.id.post_image);
					
					iv3.setTag(jsonArray
							.getJSONObject(index + 2));
					
					AQuery	aq3=new AQuery(v3);
					
					aq3.id(R.id.post_image).progress((ProgressBar)null).image(jsonArray
							.getJSONObject(index+2).optString("url_link"),true,true,200,0,null,AQuery.FADE_IN,Float.MAX_VALUE);

					iv3.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {

							JSONObject jsonObj = (JSONObject) arg0
									.getTag();

							Intent intent = new Intent(context,
									PostActivity.class);
							intent.putExtra("post_ID",
									jsonObj.optInt("post_ID"));
							intent.putExtra("userid", userid);
							context.startActivity(intent);

						}

					});

					last_index = index + 2;

				}
			} catch (JSONException e) {
			}

			// In mode 2, once there are more than two children, a new row goes before the last
			// child; otherwise rows are appended. If a JSONException cut the filling short, the
			// partly filled holder is still added.
			if(mode==2)
			{
				if(rl.getChildCount()>2)
			rl.addView(holder, rl.getChildCount()-1);
				else
					rl.addView(holder, rl.getChildCount());
			}
			else
				rl.addView(holder, rl.getChildCount());
			
			
		}

	}

	
	/**
	 * Preselects the current level: 9 is Gold, 5 Silver, 3 Bronze, and anything else (10 included)
	 * Normal. Picking any entry sends command 58 at once with the matching level; there is no
	 * separate confirm step.
	 */
	void selectLevel(JSONObject jso)
	{
		final CharSequence[] i_level_lists = {
				" Gold ", " Silver ", " Bronze ", " Normal " };
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Upgrade Level?");
		
	
		
		builder.setSingleChoiceItems(i_level_lists,
				jso.optInt("user_level") == 9 ? 0
						: (jso.optInt("user_level") == 5 ? 1 :(jso.optInt("user_level") == 3 ? 2 : 3)),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int position) {

						switch (position) {
						case 0:
							new_user_level=9;
							
							do_server_action(58, active_view, null);
							
							break;
						

						case 1:

							new_user_level=5;
							do_server_action(58, active_view, null);
							break;

						case 2:

							new_user_level=3;
							do_server_action(58, active_view, null);
							break;
							
						case 3:

							new_user_level=0;
							do_server_action(58, active_view, null);
							break;

						default:

							break;

						}

						// Closes after any click, including positions outside the four cases.
						levelDialog.dismiss();
					}
				});

		levelDialog = builder.create();

		levelDialog.show();
	}
	
	/**
	 * Only command 62 is intercepted; its raw result is kept in jarray for onPostAction.
	 */
	@Override
	protected void  onPreAction(int cmd, View v, JSONArray jsonArray)
	{
		switch(cmd)
		{
		

		case 62:
			
			jarray=jsonArray;
			break;
		}
	}
	
	
	/**
	 * Loads the event list (command 25) from the first page. It is ignored while a request runs or
	 * while access is denied. Clear empties the list, and last_index, mode and id_2 are reset
	 * before the request so getUrl builds a first-page query. The event progress indicator is
	 * turned on only when the request was accepted, and onPostAction turns it off.
	 */
	public void get_event_list()
	  {
	     
		if(bloading || access_denied)
		{
			return;
			
		}
		Clear();
		
		list_type=25;
  		 mode=0;
		 id_2=0;
		  
		  last_index=-1;
		  
			if(!do_server_action(list_type, null, null)){
				
				showMsg("process busy!");

			}else
			{
				mRenderer.set_progress_mode("event",true);
			}	 

	  }
	
	/**
	 * Same pattern for menus (command 52). onPostAction has no case for 52, so its completion goes
	 * through the default branch.
	 */
	public void get_menu_list()
	  {
		  
	     if(bloading || access_denied)
		 {
			return;
			
		 }
	     
		 Clear();
		      
		  last_index=-1;
		  list_type=52;
  		 mode=0;
	   
		 id_2=0;
		  
		  
			if(!do_server_action(list_type, null, null)){
				
				showMsg("process busy!");

			}else
			{
				mRenderer.set_progress_mode("menu",true);
			}	 

	  }
	
	/**
	 * Posts (command 2) with list_style 1, so results use the scroller's layout instead of the
	 * image grid.
	 */
	public void get_my_posting()
	  {
	     
	     if(bloading || access_denied)
		 {
			return;
			
		 }
		      
		 Clear();   
		  
		  last_index=-1;
		  list_type=2;
		  list_style=1;
  		 mode=0;
		 id_2=0;
		  
			if(!do_server_action(list_type, null, null)){
				
				showMsg("process busy!");

			}else
			{
				mRenderer.set_progress_mode("post",true);
			}	 

	  }
	
	  /**
	   * Followings list (command 5) from the first page; onPostAction case 5 stops its progress
	   * indicator.
	   */
	  public void get_following()
	  {
	     
		  if(bloading || access_denied)
			 {
				return;
				
			 }
			      
			 Clear();  
		  
	    last_index=-1;
		  
  		 mode=0;
		 id_2=0;
	     list_type=5;
		 
		 if(!do_server_action(list_type, null, null)){
				
				showMsg("process busy!");

			}else
			{
				mRenderer.set_progress_mode("following",true);
			}	 
	  
	  }
	  
	  /**
	   * Followers list (command 4) from the first page; onPostAction case 4 stops its progress
	   * indicator.
	   */
	  public void get_follower()
	  {
	     
		  if(bloading || access_denied)  
		  {
				return;
				
			}
			      
			 Clear();  
		  
			  last_index=-1;
			  
	  		 mode=0;
			 id_2=0;
		     list_type=4;
	  
		     if(!do_server_action(list_type, null, null)){
					
					showMsg("process busy!");

				}else
				{
					mRenderer.set_progress_mode("follower",true);
				}	 
	  
	  }
	  
	  /**
	   * Handles one item of a response, switched on the command that produced it. v is the row
	   * that started the action, or null for the header. Commands not listed go to the scroller.
	   */
	  @Override
		protected void InsertItems(int cmd, View v, JSONArray jsonArray, int index) {
		  Log.d(tag, "over---here:"+String.valueOf(cmd));
		  JSONObject jso;
			switch(cmd)
			{
			case 1:
				try {
					softnetclass.setLike(v, jsonArray.getJSONObject(index));
				} catch (JSONException e1) {
				}
				break;
			case 2:
				if (list_style == 0)
					insertLayerList1(jsonArray, index);
				else
					super.InsertItems(cmd, v, jsonArray, index);
				break;
			case 4:
			case 5:
				try {
					// Each item is stamped with its list command before the scroller handles it;
					// InsertLayer's follower case later sets cmd to 3 on the item it renders.
					jsonArray.getJSONObject(index).put("cmd", cmd);
				} catch (JSONException e1) {
				}
				super.InsertItems(cmd, v, jsonArray, index);
				break;
			case 34:
			case 54:
				try {
					softnetclass.update_header(v, jsonArray.getJSONObject(index), 450);
				} catch (JSONException e1) {
				}
				break;
			case 35:
				
				
				 // Updates only the renderer's name and motto; the TitleView tag keeps the values
				 // from command 18.
				 try {
					 mRenderer.profile_name = jsonArray
							.getJSONObject(index).optString("nickname");
					 mRenderer.profile_motto=jsonArray
						.getJSONObject(index).optString("user_motto");
					  
					  } catch (JSONException e1) {
					  
					  }
				
				break;
			case 47:

				AQuery aq47 = new AQuery(v);

				try {
					jso = (JSONObject) v.getTag();

					// Saved values are copied into the row's tag so the next edit starts from
					// them, then the row text is redrawn. The price uses the tag's currency_format
					// with String.format; for example "%.2f" and 12.5 give "12.50", placed after
					// the currency.
					jso.put("name", jsonArray.getJSONObject(index).optString("name"));
					jso.put("menu_desc", jsonArray.getJSONObject(index).optString("menu_desc"));
					jso.put("menu_category", jsonArray.getJSONObject(index).optString("menu_category"));
					jso.put("sub_category", jsonArray.getJSONObject(index).optString("sub_category"));
					jso.put("price_unit", jsonArray.getJSONObject(index).optString("price_unit"));

					String currency=jso.getString("currency");
					
					aq47.id(R.id.price_unit).text(currency+" "+
							String.format(
									jso
											.getString("currency_format"),
											jso
													.getDouble("price_unit")));
					
					aq47.id(R.id.profile_name).text(
							jso.optString("name"));
					
					aq47.id(R.id.menu_desc).text(
							jso.optString("menu_desc"));
					
					aq47.id(R.id.menu_category_id).text(
							jso.optString("menu_category")+" - "+jso.optString("sub_category"));

				} catch (JSONException e1) {
				}

				break;
			case 58:

				try {
					jso = (JSONObject) v.getTag();

					jso.put("user_level", jsonArray.getJSONObject(index).optInt("user_level"));

					// Level labels: 10 Super User, 9 Gold, 5 Silver, 3 Bronze, 0 Normal. Any other
					// value leaves the button text unchanged.
					if (jso.getInt("user_level") == 10)
						((Button) v.findViewById(R.id.status_id)).setText("Super User");
					else if (jso.getInt("user_level") == 9)
						((Button) v.findViewById(R.id.status_id)).setText("Gold");
					else if (jso.getInt("user_level") == 5)
						((Button) v.findViewById(R.id.status_id)).setText("Silver");
					else if (jso.getInt("user_level") == 3)
						((Button) v.findViewById(R.id.status_id)).setText("Bronze");
					else if (jso.getInt("user_level") == 0)
						((Button) v.findViewById(R.id.status_id)).setText("Normal");

				} catch (JSONException e1) {
				}

				break;
			case 85:
				try {
					  // The requested field is overwritten even by a row's response. getBoolean
					  // throws if the key is missing, and the catch then skips every label update
					  // below.
					  requested = (jsonArray
							.getJSONObject(index).getBoolean("requested"));

				if(v==null)  
				{
					
					// Header case: the profile JSON saved as TitleView's tag by command 18 records
					// the new requested state.
					jso=(JSONObject) TitleView
					.getTag();
					
					jso.put("requested", requested);
					
					// Header label priority: Following, then Requested, then +Request when access
					// is denied, and otherwise +Follow.
					if(following)
			        	 mRenderer.tm.putText("follow_label", "Following");
			         else if(requested)
			        	mRenderer.tm.putText("follow_label", "Requested");
			         else if(access_denied)
			        	 mRenderer.tm.putText("follow_label", "+Request");
			         else
			        	 mRenderer.tm.putText("follow_label", "+Follow");
			         
				}
				else
				{	jso=(JSONObject) v.getTag();
				
				jso.put("requested", requested);
				
				boolean bfollow = jso.getBoolean("isfollowing");

				Button follow_button=((Button) v.findViewById(R.id.follow_id));
				
				// Row case: FOLLOWING when the tag says isfollowing. Otherwise REQUESTED when a
				// request is pending, +REQUEST for user_mode 1, and +FOLLOW for any other mode.
				if (bfollow) {
					follow_button.setBackgroundResource(R.drawable.button_bg_highlight);
					follow_button.setText("FOLLOWING");

					
				} else {

					follow_button.setBackgroundResource(com.bravivex.lib.R.drawable.button_bg_transparent);

					if(requested)
					{
						follow_button.setBackgroundResource(R.drawable.button_bg_highlight);
						follow_button.setText("REQUESTED");
						
						
					}else
					if (jso.getInt("user_mode") == 1)
						follow_button.setText("+REQUEST");
					else
						follow_button.setText("+FOLLOW");
				}
				
					
				}
				
				  }			 
				catch (JSONException e1) {
				}
				
				break;

			case 22:
				
				try {

					jso=(JSONObject) v.getTag();
					
					boolean bbookmark = (jsonArray
							.getJSONObject(index).getBoolean("isbookmark"));

					
					
					Button bookmark_button=((Button) v.findViewById(R.id.bookmark_id));
					
					if (bbookmark) {
						bookmark_button.setBackgroundResource(R.drawable.button_bg_highlight);
						
						// member_status 3 shows BLOCKED and 2 shows ADMIN instead of BOOKMARKED.
						// The tag's isbookmark is kept in step with the server so getUrl's next
						// toggle goes the other way.
						if(jso.getInt("member_status")==3)
							bookmark_button.setText("BLOCKED");
						else if(jso.getInt("member_status")==2)
							bookmark_button.setText("ADMIN");
						else
						bookmark_button.setText("BOOKMARKED");

						jso.put("isbookmark", true);
						
					} else {
						bookmark_button.setBackgroundResource(com.bravivex.lib.R.drawable.button_bg_transparent);
						bookmark_button.setText("+BOOKMARK");
						
						jso.put("isbookmark", false);

					}

				} catch (JSONException e1) {
				}
				
				break;
			case 69:

				try {
					// STATUS 1 means the venue became public. Owner actions are hidden, report and
					// bookmark are shown, and public_status is updated so later taps on the name
					// no longer pass edit_enabled.
					if (jsonArray.getJSONObject(index).optInt("STATUS") == 1) {
						((Button) v.findViewById(R.id.make_public_id)).setVisibility(View.GONE);
						((Button) v.findViewById(R.id.remove_id)).setVisibility(View.GONE);
						((Button) v.findViewById(R.id.report_id)).setVisibility(View.VISIBLE);
						((Button) v.findViewById(R.id.bookmark_id)).setVisibility(View.VISIBLE);

						((JSONObject) v.getTag()).put("public_status", "PUBLIC");
					} else
						showMsg("Not Allowed!");
				} catch (JSONException e1) {
				}

				break;
			case 70:

				try {
					// The row is removed only when the server reports STATUS 1.
					if (jsonArray.getJSONObject(index).optInt("STATUS") == 1)
						rl.removeView(v);
					else
						showMsg("Not Allowed!");
				} catch (JSONException e1) {
				}

				break;
			 case 8:
				 
				 // The deleted post's row is removed without checking the response.
				 rl.removeView(v);
				 break;
				 
			 case 9:
				 
				 try {
					// Redraws the edited post. The content section is shown only when content is
					// non-empty, and the target profile section only when target_id is "2". The
					// new values are then written back into the row tag. getString throws on any
					// missing key, which skips the rest.
					String caption=jsonArray
								.getJSONObject(index).getString("post_title");
					
					AQuery aq=new AQuery(v);
					
					aq.id(R.id.caption_id).text(caption);
					
					
					if(jsonArray
							.getJSONObject(index).getString("post_content").length()>0)
					{
						
						v.findViewById(R.id.content_id).setVisibility(View.VISIBLE);
						
						aq.id(R.id.content_txt).text(jsonArray
								.getJSONObject(index).getString("post_content"));
						
					}
					else
						v.findViewById(R.id.content_id).setVisibility(View.GONE);
					
					
					if(jsonArray
							.getJSONObject(index).optString("target_id").equals("2")) {
						
						v.findViewById(R.id.target_profile).setVisibility(View.VISIBLE);
						
						aq.id(R.id.target_profile_img).progress((ProgressBar)null).image(jsonArray
								.getJSONObject(index).getString("target_url"),true,true,200,0,null,AQuery.FADE_IN,Float.MAX_VALUE);
						
						aq.id(R.id.target_profile_name).text(jsonArray
								.getJSONObject(index).getString("target_nickname"));
						
						aq.id(R.id.target_user_login).text("@"+jsonArray
								.getJSONObject(index).getString("target_user_login"));
						
						
					}
					else
						v.findViewById(R.id.target_profile).setVisibility(View.GONE);
					
					
					jso=(JSONObject) v.getTag();
					jso.put("post_content", jsonArray
							.getJSONObject(index).getString("post_content"));
					 jso.put("post_title", jsonArray
								.getJSONObject(index).getString("post_title"));
					 
					 jso.put("target_id", jsonArray
								.getJSONObject(index).getString("target_id"));
					 jso.put("target_nickname", jsonArray
								.getJSONObject(index).getString("target_nickname"));
					 
					 jso.put("target_url", jsonArray
								.getJSONObject(index).getString("target_url"));
					 jso.put("target_user_login", jsonArray
								.getJSONObject(index).getString("target_user_login"));
					 
					 
				} catch (JSONException e) {
				}
				 break;
				 
			
			 case 18:
				 
				 try {

					 // Levels and follow state are read first; access_denied depends on them and
					 // is set before the follow label is chosen further down.
					 my_user_level = (jsonArray
								.getJSONObject(index).getInt("my_user_level"));
					 
					 user_level = (jsonArray
								.getJSONObject(index).getInt("user_level"));
					 
					 
					 following = (jsonArray
							.getJSONObject(index).getBoolean("isfollowing"));
					 
					 requested = (jsonArray
								.getJSONObject(index).getBoolean("requested"));
					 
					 
					 // Closed profile: not in edit mode, not following, and user_mode 1.
					 if(!edited && !following&&(jsonArray.getJSONObject(index).getInt("user_mode")==1))
						 access_denied=true;

					 jso=(JSONObject) jsonArray.getJSONObject(index);
					
					 // True when the viewer owns the profile. It is passed to the image loaders
					 // and gates the database cache below.
					 boolean me=userid.equals(profile_id);
					 
					 // The picture, and the background when the response has a non-empty URL, are
					 // fetched on new threads sized to the renderer's screen. They report through
					 // mHandler with codes 911 and 913. The background passes 1/0.65 (about 1.538)
					 // where the picture passes 1.0.
					 Thread thread = new Thread(new LoadImageFileTask(
								context, me, profile_id+"_profile", mHandler,
								jsonArray.getJSONObject(index).optString("profile_url"), 
								mRenderer.mScreenWidth, mRenderer.mScreenHeight,1.0f,911,null));
		 				
		 				thread.start();
					 
		 				if(jso.has("profile_backgnd_url")&&jsonArray.getJSONObject(index).optString("profile_backgnd_url").length()>0)
		 				{
		 					 Thread bg_thread = new Thread(new LoadImageFileTask(
										context, me, profile_id+"_backgnd_profile", mHandler,
										jsonArray.getJSONObject(index).optString("profile_backgnd_url"), 
										mRenderer.mScreenWidth, mRenderer.mScreenHeight,1.0f/0.65f,913,null));
					 				
					 				bg_thread.start();
		 					
		 				}
		 				
						 // Only the owner's own stats are saved to the local database, keyed by
						 // profile_id.
						 if(me)
						 {
							 
							 
							 mOpenHelper.save_meta_data("profile_name", profile_id, jso.getString("nickname")); 
							 mOpenHelper.save_meta_data("profile_login", profile_id, jso.getString("user_login")); 
							 mOpenHelper.save_meta_data("profile_reward_balance", profile_id, jso.getString("reward_balance")); 
							 mOpenHelper.save_meta_data("profile_follower", profile_id, jso.getString("follower")); 
							 mOpenHelper.save_meta_data("profile_following", profile_id, jso.getString("following")); 
							 mOpenHelper.save_meta_data("profile_post", profile_id, jso.getString("posts")); 
							 mOpenHelper.save_meta_data("profile_event", profile_id, jso.getString("events")); 
							 mOpenHelper.save_meta_data("profile_motto", profile_id, jso.getString("user_motto")); 
							
						 }
						 
						 
						 
					// Renderer counters come from the same response; reward_balance is narrowed to
					// float.
					mRenderer.reward_balance = (float)jso.getDouble("reward_balance");
					 
					mRenderer.follower = jso.getInt("follower");
					mRenderer.following = jso.getInt("following");
					mRenderer.post = jso.getInt("posts");
					mRenderer.event_shared = jso.getInt("events");
					
					// menus is optional. Every other key here is read with a throwing getter, so a
					// missing one stops the remaining updates, including the TitleView tag.
					if(jso.has("menus"))
						mRenderer.menu_shared =  jso.getInt("menus");
					
					

					 mRenderer.profile_name =jso.getString("nickname");
					 mRenderer.profile_login = jso.getString("user_login");
					 mRenderer.profile_motto = jso.getString("user_motto");
					 
					 // follow_visible is only set to true here, and only when not in edit mode.
					 if(!edited)
						 mRenderer.follow_visible=true;
					 
					 // Following also adds the wall-post box under the header.
					 if(following)
						 {mRenderer.tm.putText("follow_label", "Following");
						 InsertUserInput();
						 }
					 else if(requested)
			        	mRenderer.tm.putText("follow_label", "Requested");
			         else if(access_denied)
			        	 mRenderer.tm.putText("follow_label", "+Request");
			         else
			        	 mRenderer.tm.putText("follow_label", "+Follow");
			         
					 // If the renderer holds a reward texture, it is set not to mirror vertically.
					 TextureObject reward=mRenderer.sceneSprite.texture_list.get("reward");
					 
					 if(reward!=null)
						 reward.	vert_mirror=false;
					 
					 
					 
					 // The whole profile JSON becomes the header's tag; commands 85 and 19 read it
					 // back when v is null.
					 TitleView.setTag(jso);
					 
				} catch (JSONException e1) {
				}
				 
				 
				 break;
				 
			 case 19:
				 
				 try {

					 if(v==null){
							mRenderer.following = (jsonArray
										.getJSONObject(index).optInt("following"));

							mRenderer.follower = (jsonArray
										.getJSONObject(index).optInt("follower"));
							
			                	if(UserInput!=null)
			                		((LinearLayout) TitleView.findViewById(R.id.event_list_buttons0))
					.removeView(UserInput);
			                	
							boolean bfollow_1 = (jsonArray
									.getJSONObject(index).getBoolean("isfollowing"));
			                	
				                // Assigns following from the response and tests it in one step.
				                // The wall-post box, removed just above, is added again only when
				                // following, and the local following table is updated to match.
				                if(following=bfollow_1)
			                	{
			                		InsertUserInput();
			                		
			                	
			                	mRenderer.tm.putText("follow_label", "Following");
			        	
			                	mOpenHelper.add_following(jsonArray.getJSONObject(index));
			                	}	
				                else
				                {
				                	if (access_denied)
				                		mRenderer.tm.putText("follow_label", "+Request");
				                	else
										mRenderer.tm.putText("follow_label", "+Follow");
									mOpenHelper.delete_following(jsonArray.getJSONObject(index));
				                }
			                
					 }else
					 {
						
						 // Row case: the button, the tag's isfollowing and the local following
						 // table are all set from the response.
						 boolean bfollow_1 = (jsonArray
								 .getJSONObject(index).getBoolean("isfollowing"));
							
						 
							Button follow_button=((Button) v.findViewById(R.id.follow_id));
							
							if (bfollow_1) {
								follow_button.setBackgroundResource(R.drawable.button_bg_highlight);
								follow_button.setText("FOLLOWING");
						

								JSONObject jsonObj = (JSONObject) v
										.getTag();
								jsonObj.put("isfollowing", true);

								
								
								mOpenHelper.add_following(jsonObj);
								
								
							} else {

								follow_button.setBackgroundResource(com.bravivex.lib.R.drawable.button_bg_transparent);

								JSONObject jsonObj = (JSONObject) v
										.getTag();
								
								if (jsonObj.getInt("user_mode") == 1)
									follow_button.setText("+REQUEST");
								else
									follow_button.setText("+FOLLOW");

								
								
								jsonObj.put("isfollowing", false);
								
								
								mOpenHelper.delete_following(jsonObj);
								
							}
					 
					 }
			                
					} catch (JSONException e) {
					}
				 
				 break;
				default:
					super.InsertItems(cmd, v, jsonArray, index);
			}
			}
	  
	  

	/**
	 * Runs when a command finishes. Listed commands stop their renderer progress indicator or
	 * start a follow-up step. Only the default branch resets last_index, hides the header progress
	 * bar and calls the scroller's own handler.
	 */
	@Override
	protected void onPostAction(int cmd, View v, boolean success) {

		switch (cmd) {

		case 25:
			
			mRenderer.set_progress_mode("event",false);
			break;
			
		case 4:
			
			mRenderer.set_progress_mode("follower",false);
			break;

		case 5:
			
			mRenderer.set_progress_mode("following",false);
			break;
			
		case 62:

			// Message 62 is sent only after a command 62 response has filled jarray.
			if (jarray != null) {
				send_message(62, v,
						null);

			}

			break;

		case 101:

			showMsg("Saved!");
			break;

		case 2:

			mRenderer.set_progress_mode("post",false);
			break;

			
		case 18:

			// get_profile makes the chained post load run once; while access is denied it never
			// starts.
			if (get_profile || access_denied)
				{
				
				}else
				{	
				get_profile=true;
				
				// Resets paging for a fresh first page of posts in list_style 1, and swaps the
				// renderer's progress from reward to post before sending command 2.
				bfirst_loaded=false;
				
				list_type = 2;
				list_style = 1;

				mode = 0;

				id_2 = 0;

				last_index = -1;
				
				TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.GONE);

				
				mRenderer.set_progress_mode("reward",false);
        		mRenderer.set_progress_mode("post",true);
        		
				if (!do_server_action(list_type,
						null, null)) {

					showMsg("process busy!");

				}
				
				}	

			break;

			case 19:
			
			// After a successful follow toggle the header label is reset: Following, or else
			// +Request or +Follow by user_mode of the row's tag, or of the header tag when v is
			// null.
			if(success)
			{
				if(following)
					mRenderer.tm.putText("follow_label", "Following");
				else
				{
					 JSONObject jsonObj = (JSONObject) (v!=null?(JSONObject) v
												.getTag():(JSONObject) TitleView
										.getTag());
							if(jsonObj.optInt("user_mode")==1)
								 mRenderer.tm.putText("follow_label", "+Request");
							 else
								 mRenderer.tm.putText("follow_label", "+Follow");
				}
			}
			 
			 

			break;

		default:
			// Reset so the next grid starts placing cells from index 0.
			last_index = -1;
			
			TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.GONE);
			super.onPostAction(cmd, v, success);
			
			break;
		}

		// Cleared after every command, so the value set by a bookmark or follow click lasts until
		// its request finishes.
		command_type = 0;

	}

	
	/**
	 * For list commands, an id in the response becomes the next page cursor id_2, and bclear is
	 * forced true in mode 0 or 1. Example: mode 0, bclear false, response {"id":40} gives id_2 =
	 * 40 and returns true. Without an id, or for other commands, bclear is returned unchanged.
	 */
	@Override
	protected boolean onPreprocess(int cmd, View v, JSONObject jso, boolean bclear)
	{
		
		Log.d(tag, "onPreprocess cmd=" + String.valueOf(cmd)+" mode="+String.valueOf(mode));

		switch (cmd) {
		

		case 2:
		case 71:
		case 52:
		case 4:
		case 5:

		case 23:

		case 24:

		case 25:
			try {

				// Only responses that carry id move the cursor.
				if (jso.has("id")) {

					id_2 = jso.getInt("id");

					if (mode == 0 && !bclear)
						bclear = true;

					if (mode == 1 && !bclear)
						bclear = true;

				}

			} catch (JSONException e) {
			}

			break;
			
		}
		
		Log.d(tag, "onPreprocess done cmd=" + String.valueOf(cmd));
		
		return bclear;

	}
	
	
	
	/**
	 * Builds the view for one list item of the given command, or returns null for commands with no
	 * row layout here. Most rows are tagged with their JSONObject so click listeners and
	 * InsertItems can read it back.
	 */
	@Override
	protected View InsertLayer(int cmd, JSONObject jsonObject) {

		AQuery aq;
		View view = null;

			switch (cmd) {


			
			case 2:
				
				// Both steps swallow any exception; if inflation fails, view stays null and null
				// is returned.
				try {
				
				view = ((LayoutInflater) context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
			.inflate(R.layout.news_layout, null);

				}catch(Exception o){}
				
				try {
					
					view.findViewById(R.id.profile_menu).setVisibility(View.GONE);
					view.findViewById(R.id.profile_venue).setVisibility(View.GONE);
					view.findViewById(R.id.profile_event).setVisibility(View.GONE);
					softnetclass.update_header(view, jsonObject, 450);

				}catch(Exception o){
					
					
				}

				return view;

			// Menu row. Tapping the cafe name opens CafeActivity with the venue's position and
			// details and venue_type "restaurant"; tapping the menu name opens MenuActivity. A
			// missing key stops the filling at that point and leaves the rest as laid out.
			case 52:

				Log.d("SC", "5...here");

				view = ((LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.my_menu, null);

				// The tag lets the listeners below and later InsertItems calls find this item's
				// data.
				view.setTag(jsonObject);
				
				aq=new AQuery(view);

				try {

					if (jsonObject.has("url_link")) {
						aq.id(R.id.profile_img).progress((ProgressBar)null).image(jsonObject
								.getString("url_link"),true,true,200,0,null,AQuery.FADE_IN,Float.MAX_VALUE);
					}

					aq.id(R.id.tv_cafe_name).text(
							jsonObject.getString("cafe_name"));
					aq.id(R.id.tv_rating_value).text(String.format(
							"%.2f", jsonObject
									.getDouble("rating")));
					aq.id(R.id.tv_total_rating).text(
							jsonObject.optString("total_rating"));
					aq.id(R.id.tv_displayname).text(
							jsonObject.getString("name"));
					String currency=jsonObject.getString("currency");
					aq.id(R.id.price_unit).text(currency+" "+
							String.format(
									jsonObject
											.getString("currency_format"),
											jsonObject
													.getDouble("price_unit")));

					if (jsonObject.has("cafe_url_link")) {

						aq.id(R.id.user_profile_img).progress((ProgressBar)null).image(jsonObject
								.getString("cafe_url_link"),true,true,200,0,null,AQuery.FADE_IN,Float.MAX_VALUE);

					}

					((RatingBar) view.findViewById(R.id.ratingBar1)).setRating((float) jsonObject
							.getDouble("rating"));

					TextView tv = (TextView) view
							.findViewById(R.id.tv_cafe_name);

					tv.setTag(jsonObject);

					tv
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									try {

										JSONObject jsonObject = (JSONObject) v
												.getTag();

										Intent intent = new Intent(
												context,
												CafeActivity.class);

										intent.putExtra("lat",
												Double.valueOf(jsonObject.getString("lat")));
										intent.putExtra("lng",
												Double.valueOf(jsonObject.getString("lng")));

										intent.putExtra("name", jsonObject
												.getString("cafe_name"));

										intent.putExtra("url", jsonObject
												.getString("cafe_url_link"));

										intent.putExtra("locality", jsonObject
												.getString("locality"));
										intent.putExtra("city", jsonObject
												.getString("city"));
										intent.putExtra("venue_type",
												"restaurant");
										
										intent.putExtra("venue_status", jsonObject
												.getString("venue_status"));
										
										intent.putExtra("slat", 0.0);
										intent.putExtra(
												"slng", 0.0);
										intent
												.putExtra(
														"userid",
														userid);

										intent
												.putExtra(
														"venueid",
														jsonObject
																.getString("venueid"));

										context.startActivity(intent);

									} catch (JSONException e) {
									}

								}

							});

					tv = (TextView) view
							.findViewById(R.id.tv_displayname);

					tv.setTag(jsonObject);

					tv
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									try {

										JSONObject jsonObject = (JSONObject) v
												.getTag();

										Intent intent = new Intent(
												context,
												MenuActivity.class);

										intent
												.putExtra("menuid",
														jsonObject
																.getString("menuid"));
										intent
												.putExtra("userid",
														userid);

										intent
												.putExtra("venueid",
														jsonObject
																.getString("venueid"));
										context.startActivity(intent);

									} catch (JSONException e) {
									}

								}

							});
				} catch (JSONException e) {
				}

				return view;

			// Venue row. Bookmark and report are hidden for venues whose user_id is not the
			// viewer's. A non-public venue also hides them and, for its owner, shows remove
			// (command 70) and make public (command 69).
			case 71:

				Log.d("SC", "5...here");

				view = ((LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.ivenue_item, null);

				view.setTag(jsonObject);

				view.findViewById(R.id.remove_id).setVisibility(View.GONE);
				view.findViewById(R.id.make_public_id).setVisibility(View.GONE);

				aq = new AQuery(view);

				try {

					// Rows whose user_id differs from the viewer's lose the bookmark and report
					// buttons.
					if (!jsonObject.getString("user_id").equals(userid)) {
						view.findViewById(R.id.bookmark_id).setVisibility(View.GONE);
						view.findViewById(R.id.report_id).setVisibility(View.GONE);
					}

					aq.id(R.id.profile_img).progress((ProgressBar)null).image(jsonObject
							.getString("url_link"),true,true,200,0,null,AQuery.FADE_IN,Float.MAX_VALUE);

					aq.id(R.id.venue_name).text(jsonObject
							.getString("name"));

					if (jsonObject.getString("venue_desc").length() == 0)
						view.findViewById(R.id.venue_desc).setVisibility(View.GONE);
					else
						aq.id(R.id.venue_desc)
						.text(jsonObject.getString("venue_desc"));

					// Locality and city are joined with ", " when both are present; otherwise the
					// city alone is used, and the field is hidden when that is empty. Example: "A"
					// and "B" give "A, B"; "A" and "" hide the field.
					String BuilderStrName=jsonObject.optString("locality");
					
					if(BuilderStrName.length()>0&&jsonObject.optString("city").length()>0)
						BuilderStrName=BuilderStrName+", "+jsonObject.optString("city");
					else
						BuilderStrName=jsonObject.optString("city");
					
					if(BuilderStrName.length()>0)
					 aq.id(R.id.venue_locality)
									.text(BuilderStrName);
					else
						 		((TextView) view
								.findViewById(R.id.venue_locality)).setVisibility(View.GONE);

					aq.id(R.id.distance)
					.text(String.format(
							"%.2f km", jsonObject
									.getDouble("distance")));

					Button report_button = (Button) view.findViewById(R.id.report_id);

					report_button.setTag(view);

					report_button.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// The report dialog opens only once data has loaded and no request is
							// running.
							if (!bloading && data_loaded) {
								View v1 = (View) v.getTag();
								JSONObject jsonObj = (JSONObject) v1.getTag();
								reportVenue(v1);
							}

						}

					});

					TextView tv = (TextView) view
							.findViewById(R.id.venue_name);

					tv.setTag(jsonObject);

					tv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							try {

								JSONObject jsonObject = (JSONObject) v
										.getTag();

								Intent intent = new Intent(
										context,
										CafeActivity.class);

								intent.putExtra("userid", userid);

								intent.putExtra("venueid",
										jsonObject.getString("venueid"));

								if (!jsonObject.optString("public_status").equals("PUBLIC"))
									intent.putExtra("edit_enabled", true);

								context.startActivity(intent);

							} catch (JSONException e) {
							}

						}

					});

					Button b = (Button) view
							.findViewById(R.id.bookmark_id);

					if (!jsonObject.getString("public_status").equals("PUBLIC")) {

						b.setVisibility(View.GONE);
						view.findViewById(R.id.report_id).setVisibility(View.GONE);

						if (jsonObject.getString("user_id").equals(userid)) {

							view.findViewById(R.id.remove_id).setVisibility(View.VISIBLE);
							view.findViewById(R.id.remove_id).setTag(view);
							view.findViewById(R.id.remove_id).setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									// Clicks during a load show Busy instead. The button is
									// highlighted as soon as the request is sent.
									if (!bloading && data_loaded) {
										View v1 = (View) v.getTag();
										v.setBackgroundResource(R.drawable.button_bg_highlight);
										JSONObject jsonObj = (JSONObject) v1.getTag();
										do_server_action(70, v1, null);
										return;
									}

									showMsg("Busy!");

								}

							});

							view.findViewById(R.id.make_public_id).setVisibility(View.VISIBLE);
							view.findViewById(R.id.make_public_id).setTag(view);
							view.findViewById(R.id.make_public_id).setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									if (!bloading && data_loaded) {
										View v1 = (View) v.getTag();
										v.setBackgroundResource(R.drawable.button_bg_highlight);
										JSONObject jsonObj = (JSONObject) v1.getTag();
										do_server_action(69, v1, null);
										return;
									}

									showMsg("Busy!");

								}

							});

						}

					}

					if (jsonObject.getBoolean("isbookmark")) {
						b.setBackgroundResource(R.drawable.button_bg_highlight);
						b.setText("BOOKMARKED");
						
						if(jsonObject.getInt("member_status")==3)
							b.setText("BLOCKED");
						else if(jsonObject.getInt("member_status")==2)
							b.setText("ADMIN");

					} else {

						b.setBackgroundResource(com.bravivex.lib.R.drawable.button_bg_transparent);
						b.setText("+BOOKMARK");

					}

					b.setTag(view);

					b.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// Ignored while loading and for any non-zero member_status (labelled
							// BLOCKED for 3 and ADMIN for 2). command_type 22 marks the action,
							// and the button turns green until InsertItems redraws it.
							if(bloading || !data_loaded)
							{return;
								
							}
							
							
							try {
								
					View v1 = (View)v.getTag();
					
					JSONObject jsonObject = (JSONObject) v1
							.getTag();

					if(jsonObject.getInt("member_status")!=0)
					{
						return;
					}

					command_type = 22;

					v.setBackgroundColor(Color.rgb(0, 255,
							0));

					if (!do_server_action(22, v1, null)) {

						showMsg("process busy!");

					}
							} catch (JSONException e) {
							}

						}

					});

				} catch (JSONException e1) {
					Log.d(tag, e1.getMessage());
				}

				return view;

			// Follower row: picture, name, login and motto, the level label, and a follow button.
			case 4:

				view = ((LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.follower_item, null);

				view.setTag(jsonObject);

				aq = new AQuery(view);

				try {

					aq.id(R.id.profile_img).progress((ProgressBar)null).image(jsonObject
							.getString("profile_url"),true,true,200,0,null,AQuery.FADE_IN,Float.MAX_VALUE);

					aq.id(R.id.tv_displayname).text(jsonObject.getString("nickname"));
					aq.id(R.id.user_login).text("@" + jsonObject.getString("user_login"));
					aq.id(R.id.user_motto).text(jsonObject.getString("user_motto"));

					TextView tv = (TextView) view
							.findViewById(R.id.tv_displayname);

					tv.setTag(jsonObject);

					if (jsonObject.getInt("user_level") == 10)
						((Button) view.findViewById(R.id.status_id)).setText("Super User");
					else if (jsonObject.getInt("user_level") == 9)
						((Button) view.findViewById(R.id.status_id)).setText("Gold");
					else if (jsonObject.getInt("user_level") == 5)
						((Button) view.findViewById(R.id.status_id)).setText("Silver");
					else if (jsonObject.getInt("user_level") == 3)
						((Button) view.findViewById(R.id.status_id)).setText("Bronze");
					else if (jsonObject.getInt("user_level") == 0)
						((Button) view.findViewById(R.id.status_id)).setText("Normal");

					// Level editing is offered only when my_user_level and user_level are both 10.
					// The click stores the row in active_view before opening selectLevel, which
					// case 58 relies on.
					if (my_user_level == 10 && my_user_level == user_level) {

						view.findViewById(R.id.status_id).setTag(view);

						((Button) view.findViewById(R.id.status_id)).setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								View v1 = (View) v.getTag();
								JSONObject jsonObj = (JSONObject) v1.getTag();
								active_view = v1;
								selectLevel(jsonObj);

							}

						});

					}

					// Overwrites the cmd stamped by InsertItems with 3.
					jsonObject.put("cmd", 3);

					tv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							JSONObject jsonObj = (JSONObject) v.getTag();

							Intent intent = new Intent(context, UserProfileActivity.class);

							try {
								intent.putExtra("userid", userid);
								intent.putExtra("profile_id", jsonObj.getString("user_id"));

								// edit is true only when the tapped user is the viewer.
								if (jsonObj.getString("user_id").equals(userid))
									intent.putExtra("edit", true);
								else
									intent.putExtra("edit", false);

							} catch (JSONException e) {
								Log.d(tag, e.getMessage());
							}

							context.startActivity(intent);

						}

					});

					view.findViewById(R.id.profile_img).setTag(jsonObject);

					view.findViewById(R.id.profile_img).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							JSONObject jsonObj = (JSONObject) v.getTag();

							Intent intent = new Intent(context, UserProfileActivity.class);

							try {
								intent.putExtra("userid", userid);
								intent.putExtra("profile_id", jsonObj.getString("user_id"));

								if (jsonObj.getString("user_id").equals(userid))
									intent.putExtra("edit", true);
								else
									intent.putExtra("edit", false);

							} catch (JSONException e) {
								Log.d("SC", e.getMessage());
							}

							context.startActivity(intent);

						}

					});

					final Button but = (Button) view.findViewById(R.id.follow_id);

					// No follow button on the viewer's own row. Rows already followed are also
					// recorded in the local following table.
					if (userid.equals(jsonObject.getString("user_id")))
						but.setVisibility(View.GONE);

					if (jsonObject.getBoolean("isfollowing")) {
						but.setBackgroundResource(R.drawable.button_bg_highlight);
						but.setText("FOLLOWING");
						mOpenHelper.add_following(jsonObject);
					} else {

						but.setBackgroundResource(com.bravivex.lib.R.drawable.button_bg_transparent);

						if (jsonObject.getBoolean("requested")) {
							but.setBackgroundResource(R.drawable.button_bg_highlight);
							but.setText("REQUESTED");
						} else if (jsonObject.getInt("user_mode") == 1)
							but.setText("+REQUEST");
						else
							but.setText("+FOLLOW");
					}

					but.setTag(view);

					but.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							if (!bloading && data_loaded) {

								command_type = 19;

								but.setBackgroundColor(Color.rgb(0, 255, 0));

								View v1 = (View) v.getTag();
								JSONObject jsonObj = (JSONObject) v1.getTag();

								// For a user_mode 1 user not yet followed, the click labels the
								// button REQUESTING and sends request command 85 through
								// do_svr_action; otherwise it toggles with command 19. Both need
								// no request running and data loaded.
								if (jsonObj.optInt("user_mode") == 1 && !jsonObj.optBoolean("isfollowing")) {

									((Button) v).setText("REQUESTING");

									if (!do_svr_action(85, v1, null, true)) {
										showMsg("process busy!");
										return;
									}

								} else if (!do_server_action(19, v1, null)) {
									showMsg("process busy!");
								}

							}

						}

					});

				} catch (JSONException e1) {
				}

				return view;

			// Same as the follower row, but the other user's id is under follow_id and there is no
			// level editing.
			case 5:

				view = ((LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.liker_item, null);

				view.setTag(jsonObject);

				aq = new AQuery(view);

				try {

					aq.id(R.id.profile_img).progress((ProgressBar)null).image(jsonObject
							.getString("profile_url"),true,true,200,0,null,AQuery.FADE_IN,Float.MAX_VALUE);

					aq.id(R.id.tv_displayname).text(jsonObject.getString("nickname"));
					aq.id(R.id.user_login).text("@" + jsonObject.getString("user_login"));
					aq.id(R.id.user_motto).text(jsonObject.getString("user_motto"));

					TextView tv = (TextView) view
							.findViewById(R.id.tv_displayname);

					tv.setTag(jsonObject);

					tv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							JSONObject jsonObj = (JSONObject) v.getTag();

							if (jsonObj == null)
								showMsg("jso=null");

							Intent intent = new Intent(context, UserProfileActivity.class);

							try {
								intent.putExtra("userid", userid);
								intent.putExtra("profile_id", jsonObj.getString("follow_id"));

								if (jsonObj.getString("follow_id").equals(userid))
									intent.putExtra("edit", true);
								else
									intent.putExtra("edit", false);

							} catch (JSONException e) {
								Log.d(tag, e.getMessage());
							}

							context.startActivity(intent);

						}

					});

					view.findViewById(R.id.profile_img).setTag(jsonObject);

					view.findViewById(R.id.profile_img).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							JSONObject jsonObj = (JSONObject) v.getTag();

							if (jsonObj == null)
								showMsg("jso=null");

							Intent intent = new Intent(context, UserProfileActivity.class);

							try {
								intent.putExtra("userid", userid);
								intent.putExtra("profile_id", jsonObj.getString("follow_id"));

								if (jsonObj.getString("follow_id").equals(userid))
									intent.putExtra("edit", true);
								else
									intent.putExtra("edit", false);

							} catch (JSONException e) {
								Log.d(tag, e.getMessage());
							}

							context.startActivity(intent);

						}

					});

					final Button but = (Button) view.findViewById(R.id.follow_id);

					if (userid.equals(jsonObject.getString("follow_id")))
						but.setVisibility(View.GONE);

					if (jsonObject.getBoolean("isfollowing")) {
						but.setBackgroundResource(R.drawable.button_bg_highlight);
						but.setText("FOLLOWING");
						mOpenHelper.add_following(jsonObject);
					} else {

						but.setBackgroundResource(com.bravivex.lib.R.drawable.button_bg_transparent);

						if (jsonObject.getBoolean("requested")) {
							but.setBackgroundResource(R.drawable.button_bg_highlight);
							but.setText("REQUESTED");
						} else if (jsonObject.getInt("user_mode") == 1)
							but.setText("+REQUEST");
						else
							but.setText("+FOLLOW");
					}

					but.setTag(view);

					but.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							if (!bloading && data_loaded) {

								command_type = 19;

								but.setBackgroundColor(Color.rgb(0, 255, 0));

								View v1 = (View) v.getTag();
								JSONObject jsonObj = (JSONObject) v1.getTag();

								if (jsonObj.optInt("user_mode") == 1 && !jsonObj.optBoolean("isfollowing")) {

									((Button) v).setText("REQUESTING");

									if (!do_svr_action(85, v1, null, true)) {
										showMsg("process busy!");
										return;
									}

								} else if (!do_server_action(19, v1, null)) {
									showMsg("process busy!");
								}

							}

						}

					});

				} catch (JSONException e1) {
				}

				return view;

			// Bookmarked venue row, like the venue row but without owner actions; the name opens
			// CafeActivity with only userid and venueid.
			case 23:

				Log.d(tag, "5...here");

				view = ((LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.bookmark_item, null);

				view.setTag(jsonObject);

				aq = new AQuery(view);

				try {

					aq.id(R.id.profile_img).progress((ProgressBar)null).image(jsonObject
							.getString("url_link"),true,true,200,0,null,AQuery.FADE_IN,Float.MAX_VALUE);

					aq.id(R.id.venue_name).text(jsonObject
							.getString("name"));

					// Same description and location rules as the venue row.
					if (jsonObject.getString("venue_desc").length() == 0)
						view.findViewById(R.id.venue_desc).setVisibility(View.GONE);
					else
						aq.id(R.id.venue_desc)
						.text(jsonObject.getString("venue_desc"));

					String BuilderStrName=jsonObject.optString("locality");
					
					if(BuilderStrName.length()>0&&jsonObject.optString("city").length()>0)
						BuilderStrName=BuilderStrName+", "+jsonObject.optString("city");
					else
						BuilderStrName=jsonObject.optString("city");
					
					if(BuilderStrName.length()>0)
					 aq.id(R.id.venue_locality)
									.text(BuilderStrName);
					else
						 		((TextView) view
								.findViewById(R.id.venue_locality)).setVisibility(View.GONE);

					aq.id(R.id.distance)
					.text(String.format(
							"%.2f km", jsonObject
									.getDouble("distance")));

					TextView tv = (TextView) view
							.findViewById(R.id.venue_name);

					tv.setTag(jsonObject);

					tv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							try {

								JSONObject jsonObject = (JSONObject) v
										.getTag();

								Intent intent = new Intent(
										context,
										CafeActivity.class);

								intent.putExtra("userid", userid);

								intent.putExtra("venueid",
										jsonObject.getString("venueid"));

								context.startActivity(intent);

							} catch (JSONException e) {
							}

						}

					});

					Button b = (Button) view
							.findViewById(R.id.bookmark_id);
		
					if (jsonObject.getBoolean("isbookmark")) {
						b.setBackgroundResource(R.drawable.button_bg_highlight);
						b.setText("BOOKMARKED");
						
						if(jsonObject.getInt("member_status")==3)
							b.setText("BLOCKED");
						else if(jsonObject.getInt("member_status")==2)
							b.setText("ADMIN");

					} else {

						b.setBackgroundResource(com.bravivex.lib.R.drawable.button_bg_transparent);
						b.setText("+BOOKMARK");

					}

					b.setTag(view);

					b.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							if(bloading || !data_loaded)
							{return;
								
							}
							
							
							try {
								
					View v1 = (View)v.getTag();
					
					JSONObject jsonObject = (JSONObject) v1
							.getTag();

					if(jsonObject.getInt("member_status")!=0)
					{
						return;
					}

					command_type = 22;

					v.setBackgroundColor(Color.rgb(0, 255,
							0));

					if (!do_server_action(22, v1, null)) {

						showMsg("process busy!");

					}
							} catch (JSONException e) {
							}

						}

					});

				} catch (JSONException e) {
				}

				return view;

			// Menu row like command 52's but without the price line.
			case 24:

				Log.d("SC", "5...here");

				view = ((LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.my_menu, null);

				view.setTag(jsonObject);

				aq = new AQuery(view);

				try {

					if (jsonObject.has("url_link"))
						aq.id(R.id.profile_img).progress((ProgressBar)null).image(jsonObject
								.getString("url_link"),true,true,200,0,null,AQuery.FADE_IN,Float.MAX_VALUE);

					aq.id(R.id.tv_cafe_name).text(jsonObject.getString("cafe_name"));
					aq.id(R.id.tv_rating_value).text(String.format(
						"%.2f", jsonObject
								.getDouble("rating")));

					 if (jsonObject.has("cafe_url_link")) {
						 aq.id(R.id.user_profile_img).progress((ProgressBar)null).image(jsonObject
								.getString("cafe_url_link"),true,true,200,0,null,AQuery.FADE_IN,Float.MAX_VALUE);

					}

					aq.id(R.id.tv_displayname).text(jsonObject.getString("name"));
					 
					((RatingBar) view.findViewById(R.id.ratingBar1)).setRating((float) jsonObject
												.getDouble("rating"));	
					
					 TextView tv = (TextView) view
					 .findViewById(R.id.tv_cafe_name);
					
					 tv.setTag(jsonObject);
					
					 tv
					 .setOnClickListener(new View.OnClickListener() {
					
					 @Override
					 public void onClick(View v) {
					
					 try {
					
					 JSONObject jsonObject = (JSONObject) v
					 .getTag();
					
					 Intent intent = new Intent(
					 context,
					 CafeActivity.class);
					
					 intent.putExtra("lat",
					 Double.valueOf(jsonObject.getString("lat")));
					 intent.putExtra("lng",
												
				 Double.valueOf(jsonObject.getString("lng")));
					
					 intent.putExtra("name", jsonObject
					 .getString("cafe_name"));
					
					 intent.putExtra("url", jsonObject
					 .getString("cafe_url_link"));
					
					
					 intent.putExtra("locality", jsonObject
					 .getString("locality"));
					 intent.putExtra("city", jsonObject
					 .getString("city"));
					
					 intent.putExtra("venue_type",
					 "restaurant");
					 intent.putExtra("venue_status", jsonObject
								.getString("venue_status"));
					 intent.putExtra("slat", 0.0);
					 intent.putExtra(
					 "slng", 0.0);
					 intent
					 .putExtra(
					 "userid",
					 userid);
					
					 intent
					 .putExtra(
					 "venueid",
					 jsonObject
					 .getString("venueid"));
					
					 context.startActivity(intent);
					
					 } catch (JSONException e) {
					 }
					
					 }
					
					 });
					
					
					 tv = (TextView) view
					 .findViewById(R.id.tv_displayname);
					
					 tv.setTag(jsonObject);
					
					 tv
					 .setOnClickListener(new View.OnClickListener() {
					
					 @Override
					 public void onClick(View v) {
					
					 try {
					 JSONObject jsonObject=(JSONObject) v.getTag();
					
					 Intent intent = new Intent(
					 context,
					 MenuActivity.class);
					
					 intent
					 .putExtra("menuid",
					 jsonObject
					.getString("menuid"));
					 intent
					 .putExtra("userid",
					 userid);
					 
					 intent
					 .putExtra("venueid",
							 jsonObject
							 .getString("venueid"));
					 context.startActivity(intent);
					
					 } catch (JSONException e) {
					 }
					
					 }
					
					 });

				} catch (JSONException e) {
				}

				return view;

			// Event row: the venue name opens CafeActivity with venue_type "mosque", and the event
			// name opens EventActivity with the eventid.
			case 25:

				Log.d(tag, "5...here");

				view = ((LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.menu_item_grid, null);

				view.setTag(jsonObject);

				aq = new AQuery(view);

				try {

					// url_link and cafe_url_link are optional. The text fields use throwing
					// getters, so a missing one stops filling the row there.
					if (jsonObject.has("url_link"))
						aq.id(R.id.profile_img).progress((ProgressBar)null).image(jsonObject
								.getString("url_link"),true,true,200,0,null,AQuery.FADE_IN,Float.MAX_VALUE);

					aq.id(R.id.tv_cafe_name).text(jsonObject.getString("cafe_name"));
					aq.id(R.id.tv_displayname).text(jsonObject.getString("event_name"));
					aq.id(R.id.id_event_desc).text(jsonObject.getString("event_desc"));

					 if (jsonObject.has("cafe_url_link")) {
						 aq.id(R.id.user_profile_img).progress((ProgressBar)null).image(jsonObject
								.getString("cafe_url_link"),true,true,200,0,null,AQuery.FADE_IN,Float.MAX_VALUE);

					}
					 
					 TextView tv = (TextView) view
					 .findViewById(R.id.tv_cafe_name);
					
					 tv.setTag(jsonObject);
					
					 tv
					 .setOnClickListener(new View.OnClickListener() {
					
					 @Override
					 public void onClick(View v) {
					
					 try {
					
					 JSONObject jsonObject = (JSONObject) v
					 .getTag();
					
					 Intent intent = new Intent(
					 context,
					 CafeActivity.class);
					
					 intent.putExtra("lat",
					 Double.valueOf(jsonObject.getString("lat")));
					 intent.putExtra("lng",
												
								 Double.valueOf(jsonObject.getString("lng")));
					
					 intent.putExtra("name", jsonObject
					 .getString("cafe_name"));
					
					 intent.putExtra("url", jsonObject
					 .getString("cafe_url_link"));
					
					
					 intent.putExtra("locality", jsonObject
					 .getString("locality"));
					 intent.putExtra("city", jsonObject
					 .getString("city"));
					
					 intent.putExtra("venue_type",
					 "mosque");
					
					 intent.putExtra("venue_status", jsonObject
								.getString("venue_status"));
					 
					 intent.putExtra("slat", 0.0);
					 intent.putExtra(
					 "slng", 0.0);
					 intent
					 .putExtra(
					 "userid",
					 userid);
					
					 intent
					 .putExtra(
					 "venueid",
					 jsonObject
					 .getString("venueid"));
					
					 context.startActivity(intent);
					
					 } catch (JSONException e) {
					 }
					
					 }
					
					 });
					
					
					 tv = (TextView) view
					 .findViewById(R.id.tv_displayname);
					
					 tv.setTag(jsonObject);
					
					 tv
					 .setOnClickListener(new View.OnClickListener() {
					
					 @Override
					 public void onClick(View v) {
					
					 try {
					 JSONObject jsonObject=(JSONObject) v.getTag();
					
					 Intent intent = new Intent(
					 context,
					 EventActivity.class);
					
					 intent
					 .putExtra("eventid",
					 jsonObject
					.getString("eventid"));
					 intent
					 .putExtra("userid",
					 userid);
					 
					 intent
					 .putExtra("venueid",
							 jsonObject
							 .getString("venueid"));
					 context.startActivity(intent);
					
					 } catch (JSONException e) {
					 }
					
					 }
					
					 });

				} catch (JSONException e) {
				}

				return view;

				// Any other command has no row layout here.
				default:
					return null;
				}

	}

	

}
