/*
 * Lets the user pick or shoot a photo, crop and filter it, write a caption and body with @-mention
 * suggestions, optionally link a venue, menu or event, and queue the post for upload with
 * WorkManager. An image goes from the gallery, the camera or an image_path extra through
 * LoadImageUriTask, then message 911, which opens CropResizeActivity; the crop result is copied to
 * image_post.png and shown in the GPUImageView. Mention lookups run on a debounced Timer thread
 * and report back through checkin and message codes handled in activity_handleMessage. postImage
 * reads the fields filled in by onActivityResult, the dialogs and onLocationChanged, then finishes
 * the activity.
 */
package com.ixremex.lib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.UploadImageWorker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own seek-bar listener, so the bar drives the current filter's strength, and as the
 * click listener for every button, dispatching on view id.
 */
public class ActivityGallery extends baseActivity implements
		SeekBar.OnSeekBarChangeListener, View.OnClickListener {
	private GPUImageView mGPUImageView;
	private GPUImageFilter mFilter;
	private GPUImageFilterTools.FilterAdjuster mFilterAdjuster;
	/**
	 * Set once the cropped image has been copied to image_post.png, or when message 5000 delivers
	 * a saved file. postImage attaches the image file only when this is true, and the post button
	 * accepts an empty caption and content only when it is true.
	 */
	private boolean image_loaded=false;
	/**
	 * Built only inside onCreate when the intent carries extras; the mention watchers, the message
	 * handler and the location callback all read its json, bloading and querystr.
	 */
	private CheckIn checkin=null;
	/**
	 * Taken from the extras and passed on to the GetMenu pickers; the coordinates sent with a post
	 * come from mCurrentLocation instead.
	 */
	private double lat=0,lng=0;
	private String venueid="";
	private String venue_name="";
	private String menuid="";
	private String eventid="";
	private String userid = "";
	private String target_id="";
	
	/**
	 * Assigned from outside this class; message 100 is forwarded to it after the activity
	 * finishes.
	 */
	public Handler mHandler=null;
	private ProgressDialog mProgressDialog = null;
	/**
	 * Sent as the rate parameter; it stays 0 within this class.
	 */
	private int rating=0;
	private String comment_str = "";
    /**
     * commentid and post_ID are sent as query parameters and stay empty within this class.
     */
    private String commentid = "";
    private String post_ID = "";
    /**
     * Copied from the hidden address line by message 99 and URL-encoded into the post.
     */
    private String post_locality = "";
    private int user_level=0;
    /**
     * Lets onLocationChanged request nearby venues once, for the first fix that does not count as
     * a significant move.
     */
    private boolean first_time=true;
    /**
     * The last file reported by saveImage through message 5000; saveImage deletes it before saving
     * again.
     */
    private File file=null;
	private DatabaseHandler mOpenHelper=null;
    /**
     * Sent as the id parameter of the functions.php URL built in postImage.
     */
    private static final int SAVE_POSTING = 20003;
    /**
     * Debounces posting: sleep drops any pending what-0 message and posts a new one, so
     * handleMessage calls postImage only after the delay passes with no further call. Two presses
     * of post within 3 seconds therefore upload once, 3 seconds after the second press.
     */
    private SavingHandler mSavingHandler=new SavingHandler();
    /**
     * How long the mention watchers wait after the last keystroke before they search.
     */
    private final long DELAY = 1000; // milliseconds
    class SavingHandler extends Handler{
    	@Override
    	public void handleMessage(Message msg)
    	{
    		postImage(true);
    	}
    	public void sleep(long delayMillis)
    	  {
    	      this.removeMessages(0);
    	      sendMessageDelayed(obtainMessage(0), delayMillis);
    	  }
    };
    /**
     * Shared by both text watchers. Each keystroke cancels it, and afterTextChanged replaces it
     * with a new Timer because a cancelled java.util.Timer cannot schedule again.
     */
    private Timer timer= new Timer();
    private int start_index=0,count_change=0;
    venueAdapter array_adapter;
    private Dialog list_dialog;
    private boolean nocrop=false;
    optionAdapter option_adapter;
    /**
     * Request codes for onActivityResult; 150, 160 and 161 are written as literals for the venue,
     * menu and event pickers.
     */
    private static final int REQUEST_PICK_IMAGE = 1;
    private static final int REQUEST_PICK_CAMERA = 2;
    private static final int REQUEST_PICK_CROP_IMAGE = 3;
    /**
     * Comes from the image_path extra; when it is non-empty, onCreate loads the image on its own.
     */
    private String image_path="";
    private String tag="activityGallery";
    
    /**
     * Label and icon resource for one Direct Post entry; toString returns the label because
     * ArrayAdapter shows each item's toString.
     */
    public static class Item {
        public final String text;
        public final int icon;
        public Item(String text, Integer icon) {
            this.text = text;
            this.icon = icon;
        }
        @Override
        public String toString() {
            return text;
        }
    }
    /**
     * The venue list, link-option dialog and venue search open only when this is true; it starts
     * false.
     */
    private boolean allow_menu_event=false;
    private AlertDialog.Builder builder;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The database helper holds the cached followings for mention lookups and supplies the
        // server base URL used by postImage.
        mOpenHelper = BravivexApplication.getHelper(this);

         setContentView(R.layout.activity_gallery);
        SeekBar seekBar = findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(this);

        findViewById(R.id.id_filter).setOnClickListener(this);
        findViewById(R.id.id_post).setOnClickListener(this);
        findViewById(R.id.button_gallery).setOnClickListener(this);
        findViewById(R.id.button_camera).setOnClickListener(this);
        findViewById(R.id.search_btn).setOnClickListener(this);
        findViewById(R.id.menu_search_btn).setOnClickListener(this);
        findViewById(R.id.search_follower).setOnClickListener(this);
        // The address line stays hidden, but onLocationChanged still fills it and message 99 reads
        // it as post_locality.
        findViewById(R.id.address_id).setVisibility(View.GONE);
        findViewById(R.id.location_id).setOnClickListener(this);
        findViewById(R.id.link2checkbox).setOnClickListener(this);
        findViewById(R.id.sharetopublic).setOnClickListener(this);
      
        ((EditText)findViewById(R.id.comment_id)).addTextChangedListener(filterTextWatcher);
        ((EditText)findViewById(R.id.id_content)).addTextChangedListener(filterTextWatcher2);
        mGPUImageView =  findViewById(R.id.gpuimage);
        // Keeps the preview square until a crop result sets the real ratio.
        mGPUImageView.setRatio(1.0f);
        Bundle bd=this.getIntent().getExtras();
        // With extras, most linking controls are hidden and the share box is unchecked; the target
        // and venue extras then narrow the choices further.
        if(bd != null){
        	image_path=bd.getString("image_path","");
        	bd.getBoolean("camera", false);
        	
        	lat = bd.getDouble("lat",0);
        	lng = bd.getDouble("lng",0);
        	venueid = bd.getString("venueid","");
        	target_id = bd.getString("target_id","");
        	CheckBox sharetopublic_checkbox=findViewById(R.id.sharetopublic);
        	sharetopublic_checkbox.setChecked(false);
        	findViewById(R.id.link2checkbox).setVisibility(View.GONE);
        	findViewById(R.id.id_post_to).setVisibility(View.GONE);
        	findViewById(R.id.search_follower).setVisibility(View.GONE);
        	findViewById(R.id.search_btn).setVisibility(View.GONE);
        	findViewById(R.id.menu_id).setVisibility(View.GONE);
        	findViewById(R.id.comment_id).setVisibility(View.GONE);
        	TextView location_id=findViewById(R.id.location_id);
        	location_id.setVisibility(View.GONE);
        	// A direct target hides sharing and clears the link, so postImage sends the given
        	// target_id with an empty venueid.
        	if( target_id.length() > 0 ){
        		sharetopublic_checkbox.setVisibility(View.GONE);
        		sharetopublic_checkbox.setChecked(false);
        		CheckBox link2checkbox=findViewById(R.id.link2checkbox);
        		link2checkbox.setChecked(false);
        		
        	}
        	// A given venue keeps link2checkbox checked while it is hidden, so postImage still
        	// appends this venueid; the venue name is written to the hidden location label.
        	if(venueid.length() > 0){
        		sharetopublic_checkbox.setVisibility(View.GONE);
        		findViewById(R.id.link2checkbox).setVisibility(View.GONE);
        		findViewById(R.id.id_post_to).setVisibility(View.GONE);
            	findViewById(R.id.search_follower).setVisibility(View.GONE);
            	findViewById(R.id.search_btn).setVisibility(View.GONE);
            	findViewById(R.id.menu_id).setVisibility(View.GONE);
            	sharetopublic_checkbox.setChecked(false);
            	venue_name = bd.getString("venue_name","");
            	 
            	CheckBox link2checkbox=findViewById(R.id.link2checkbox);
            	link2checkbox.setChecked(true);
            	location_id.setText(venue_name);
            	
        		
        	}
        	
        	// Bundle.getString without a default gives null for a missing key, so the value is
        	// normalised to "" before CheckIn and the query strings use it.
        	userid = bd.getString("userid");
        	if( userid == null) userid="";
        	checkin = new CheckIn(this,true,userid);
        	SharedPreferences prefs = PreferenceManager
  			      .getDefaultSharedPreferences(this.getApplicationContext());
        	
        	// The saved country code goes to checkin, falling back to "MY" when none is stored.
        	checkin.country_code  = prefs.getString("countrycode", "MY");
        	// Server replies from checkin arrive on this activity's update handler.
        	checkin.mHandler=this.mUpdateHandler;
        }
        // Icon 0 leaves the second entry with no drawable.
        Item[] items = {
                new Item("Demo Team", R.drawable.ic_launcher3),
                new Item("...", 0),
        };

        ArrayAdapter<Item> adapter = new ArrayAdapter<Item>(
                this,
                android.R.layout.select_dialog_item,
                android.R.id.text1,
                items){
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = (TextView) view.findViewById(android.R.id.text1);
                textView.setCompoundDrawablesWithIntrinsicBounds(items[position].icon, 0, 0, 0);
                // Converts 5 dp to pixels with rounding, e.g. density 3.0 gives 5*3.0+0.5 = 15.5,
                // truncated to 15 px.
                int dp7 = (int) (5 * getResources().getDisplayMetrics().density + 0.5f);
                textView.setCompoundDrawablePadding(dp7);
                return view;
            }
        };
               builder= new AlertDialog.Builder(this);
        builder.setTitle("Direct Post");
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Only the first entry sets a recipient; any other choice clears the field, so
                // postImage falls back to target_id.
                if(item==0) ((TextView)findViewById(R.id.id_post_to)).setText("@sample_user");
                else ((TextView)findViewById(R.id.id_post_to)).setText("");
            }
        });
       
        // A 200 ms CountDownTimer defers the load until after onCreate has returned. onTick is
        // empty, and onFinish loads the file once the 200 ms pass.
        if(image_path.length() > 0 ){
                     CountDownTimer timer = new CountDownTimer(200, 1000) {
                    		public void onTick(long millisUntilFinished) {}
                			public void onFinish() {
                                File mFile = new File( image_path );
            					Uri mImageCaptureUri = Uri.fromFile(mFile);
                				handleImage(mImageCaptureUri,false);
                			}
                     };
                     timer.start();
        	}
        
     }
     /**
      * Mention helper for the caption field: onTextChanged records the edited range and cancels
      * any pending lookup, and afterTextChanged schedules a new lookup DELAY ms later, so only a
      * pause in typing triggers a search.
      */
     private TextWatcher filterTextWatcher = new TextWatcher() {
    	    public void afterTextChanged(final Editable s) {
    	    	// Only non-empty text schedules a lookup; clearing the field just cancels the
    	    	// pending one in onTextChanged.
    	    	if( s.length() >= 1 ){
    	        timer = new Timer();
    	        timer.schedule(
    	         new TimerTask()
    	      { 
    	         // Runs on the Timer's own thread; results reach the popup through checkin's
    	         // server actions or message 3000 on checkin.mHandler.
    	         public void run() 
    	         {
    	        	 // widen the range backwards until an "@" is found
    	        	 while ( true) {
    	        		 
    	        		 // Traced example: text "hi @bo" after typing "o" gives start 5, count 1;
    	        		 // "o" and "bo" hold no "@", so the range widens to start 3, count 3 and
    	        		 // the login "@bo" is found.
    	        		 String login=find_user_login( s.toString(),start_index,count_change);
    	        		 
    	        		if( login.length()== 0){
    	        			start_index--;
    	        			count_change++;
    	        			// The search gives up at the start of the text or after widening past
    	        			// 7 characters, so a mention is only completed when its "@" lies close
    	        			// to the cursor.
    	        			if( start_index < 0 || count_change > 7) break;
    	        		}else{
    	        			Log.d(tag,">>>"+login.substring(1));
    	        			boolean request_user_info=false;
    	        			// Skipped while checkin is still loading. s.length() is the whole
    	        			// field's length, not the login's: length 1 asks the local cache if
    	        			// fewer than 20 followings are stored, and any length of 2 or more
    	        			// goes to server search 62.
    	        			if( !checkin.bloading ){
    	        				int user_count=mOpenHelper.get_total_followings();
    	        				if( s.length() >= 1 && user_count < 20) request_user_info=true;
    	        				if( s.length() >= 2 && user_count < 50) request_user_info=true;
    	        				if( s.length() >= 3 && user_count < 100) request_user_info=true;

    	        				// With no followings cached, server action 5 downloads them;
    	        				// message 5 stores each one locally and then shows the popup.
    	        				if( user_count == 0 ) {
    	        					request_user_info=false;
    	        					checkin.do_server_action(5,findViewById(R.id.comment_id), null);
    	        				}
    	        				// From two characters on, the login after "@" becomes
    	        				// checkin.searchtxt for server search 62, whose reply message 62
    	        				// shows as a popup.
    	        				if( s.length() >= 2 ){
    	        					request_user_info=false;
    	        					checkin.searchtxt = login.substring(1);
    	        					checkin.do_server_action(62,findViewById(R.id.comment_id), null);
    	        				}
    	        			}
    	        			// Local path: the matching rows are stored in the EditText's tag and
    	        			// the view is sent as message 3000, which reads the tag back and shows
    	        			// the popup.
    	        			if( request_user_info){
    	        			JSONArray json = mOpenHelper.query_user_login(login.substring(1));
    	        			if( checkin.mHandler != null){
		            		   Message msg = new Message();
		            		   msg.what=3000;
		            		   ((EditText)findViewById(R.id.comment_id)).setTag(json);
		            		   msg.obj=(EditText)findViewById(R.id.comment_id);
		            		   checkin.mHandler.sendMessage(msg);
        					}
    	        			}
        	        		// Stops after the first "@" found, leaving start_index and
        	        		// count_change on that mention's range.
        	        		break;
        	        	}
    	        		 
    	        	 };
    	        	 Log.d(tag,s.toString());
    	         } 
    	        }, DELAY); 
    	    	}
    	    }

    	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    	    }

    	    // Records the changed range as the starting point for the backward search and cancels
    	    // the pending lookup.
    	    public void onTextChanged(CharSequence s, int start, int before, int count) {
    	    	 if(timer != null) timer.cancel(); 
    	    	 start_index=start; count_change=count;
    	    	 Log.d(tag,"start="+start+" before="+before+" count="+count);
    	    }
    };
    /**
     * The same mention helper for the content field. It shares timer, start_index and count_change
     * with the caption watcher, so typing in one field cancels a pending lookup started in the
     * other.
     */
    private TextWatcher filterTextWatcher2 = new TextWatcher() {
    	public void afterTextChanged(final Editable s) {
    	 if( s.length() >= 1 ){
    	 timer = new Timer();
    	 timer.schedule(
    	  new TimerTask()
    	    { 
    	  public void run() 
    	  {
    	     // widen the range backwards until an "@" is found
    	     while ( true) {
    	      
    	      // Widens the edited range backwards, one character per pass, as in the caption
    	      // watcher.
    	      String login=find_user_login( s.toString(),start_index,count_change);
    	      if( login.length()== 0){
    	       start_index--;
    	       count_change++;
    	       if( start_index < 0 || count_change > 7) break;
    	      }else{
    	       Log.d("ww",">>>"+login.substring(1));
    	       boolean request_user_info=false;
    	       if( !checkin.bloading ){
    	        int user_count=mOpenHelper.get_total_followings();
    	        if( s.length() >= 1 && user_count < 20) request_user_info=true;
    	        if( s.length() >= 2 && user_count < 50) request_user_info=true;
    	        if( s.length() >= 3 && user_count < 100) request_user_info=true;

    	        if( user_count == 0 ) {
    	         request_user_info=false;
    	         // Server replies for this field carry id_content, so the popup anchors to it and
    	         // edits it.
    	         checkin.do_server_action(5,findViewById(R.id.id_content), null);
    	        }
    	        if( s.length() >= 2 ){
    	         request_user_info=false;
    	         checkin.searchtxt = login.substring(1);
    	         checkin.do_server_action(62,findViewById(R.id.id_content), null);
    	        }
    	       }
    	       if( request_user_info){
    	       JSONArray json = mOpenHelper.query_user_login(login.substring(1));
    	        if( checkin.mHandler != null){
    	         Message msg = new Message();
    	         msg.what=3000;
    	         ((EditText)findViewById(R.id.id_content)).setTag(json);
    	         msg.obj=(EditText)findViewById(R.id.id_content);
    	         checkin.mHandler.sendMessage(msg);
    	       }
    	       }
    	           break;
    	         }
    	     };
    	     Log.d(tag,s.toString());
    	  } 
    	    }, DELAY); 
    	 }
    	}

    	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    	}

    	// Records the edited range and cancels any pending lookup, as the caption watcher does.
    	public void onTextChanged(CharSequence s, int start, int before, int count) {
    	 if(timer != null) timer.cancel(); 
    	 start_index=start; count_change=count;
    	 Log.d(tag,"start="+start+" before="+before+" count="+count);
    	}
    };
    String find_user_login( String str,int start,int change ){
    	String mstr=str.substring(start);
    	int index=mstr.indexOf("@");
    	if( index < 0 || index > change) return "";
    		return mstr.substring(index, change);
    }
    /**
     * Offers Event and Menu as link targets; each opens GetMenu for the current venue and returns
     * through request 161 or 160.
     */
    void linkOption(){
    	List<JSONObject> json=new ArrayList<JSONObject>();
    	JSONObject obj=new JSONObject();
    	try {
    		
			obj.put("type", "Event");
			json.add(obj);
			
		} catch (JSONException e) {
		}
		JSONObject obj2=new JSONObject();
		try {
			obj2.put("type", "Menu");
			json.add(obj2);
			
		} catch (JSONException e) {
		}
		
		option_adapter= new optionAdapter(ActivityGallery.this,R.layout.venue_component,json);
		list_dialog = new Dialog(ActivityGallery.this);
		list_dialog.setTitle("Link to");
		list_dialog.setContentView(R.layout.list_dialog);
		ListView component_list=(ListView) list_dialog.findViewById(R.id.component_list);
		component_list.setAdapter(option_adapter);
		component_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// Both branches send the same extras except new_menu and new_event; the request code
			// tells onActivityResult whether a menuid or an eventid comes back.
			if(option_adapter.getItem(position).getString("type").equals("Menu") ){
				Intent intent= new Intent(ActivityGallery.this, GetMenu.class);
	       	    
	       	    intent.putExtra("name", "");
	       	    intent.putExtra("lat", lat);
	       	    intent.putExtra("lng", lng);
	       	    intent.putExtra("user_level", user_level);
	       	    intent.putExtra("checkin", true);
	       	    intent.putExtra("moduleid", "ucafe"); 
	       	    intent.putExtra("venueid",venueid);
	       	    intent.putExtra("subcategory","VENUEITEM");
	       	    intent.putExtra("userid", userid);
	       	    intent.putExtra("click_done", true);
	       	    intent.putExtra("new_menu", true);
	       	    intent.putExtra("new_event",false);
	       	    
	       	    startActivityForResult(intent,160);	
			}else{
				Intent intent= new Intent(ActivityGallery.this, GetMenu.class);
	       	    
	       	    intent.putExtra("name", "");
	       	    intent.putExtra("lat", lat);
	       	    intent.putExtra("lng", lng);
	       	    intent.putExtra("user_level", user_level);
	       	    intent.putExtra("checkin", true);
	       	    intent.putExtra("moduleid", "ucafe"); 
	       	    intent.putExtra("venueid",venueid);
	       	    intent.putExtra("subcategory","VENUEITEM");
	       	    intent.putExtra("userid", userid);
	       	    intent.putExtra("click_done", true);
	       	    intent.putExtra("new_menu", false);
	       	    intent.putExtra("new_event",true);
	       	    
	       	    startActivityForResult(intent,161);
			}
			list_dialog.dismiss();
		} catch (JSONException e) {
		}
	 }
	});
	Button positive_button=(Button) list_dialog.findViewById(R.id.positive_button);
	positive_button.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			list_dialog.dismiss();
			
		}
	});
	if(allow_menu_event)list_dialog.show();
		
    }
    /**
     * Lists the venues from the last reply to server action 55. Entry 0 of checkin.json is the
     * user record, so more than two entries means at least two venues to choose from.
     */
    void showNearbyVenue(){
       	if( checkin.json != null )
       		if( checkin.json.length() > 2){
       			List<JSONObject> json=new ArrayList<JSONObject>();
       			// Starts at 1 to skip the user record, so list position p maps back to
       			// checkin.json index p+1.
       			for(int i=1;i < checkin.json.length();i++){
       			try {
					json.add(checkin.json.getJSONObject(i));
					
				} catch (JSONException e) {
				}}
       			array_adapter= new venueAdapter(ActivityGallery.this,R.layout.venue_component,json);
				list_dialog = new Dialog(ActivityGallery.this);
				list_dialog.setTitle("Link to Venue");
				list_dialog.setContentView(R.layout.list_dialog);
				ListView component_list=(ListView) list_dialog.findViewById(R.id.component_list);
				component_list.setAdapter(array_adapter);
				component_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				try {
					
					TextView location_id=(TextView)findViewById(R.id.location_id);
					// Picking a venue sets venueid, shows its name and distance, and checks the
					// link box so postImage includes it.
					venueid=checkin.json.getJSONObject(position+1).optString("venueid");
					location_id.setText(checkin.json.getJSONObject(position+1).optString("name")+" ["+String.format("%6.02f km away",checkin.json.getJSONObject(position+1).optDouble("distance"))+"]");
					CheckBox link2checkbox=(CheckBox)findViewById(R.id.link2checkbox);
					link2checkbox.setChecked(true);
					list_dialog.dismiss();
				} catch (JSONException e) {
				}
				 }
					});
				Button positive_button=(Button) list_dialog.findViewById(R.id.positive_button);
				positive_button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					list_dialog.dismiss();
						
				}
			});
				if(allow_menu_event)list_dialog.show();
	       		}
	
	}
 /**
  * Shows a popup of "nickname@user_login" entries anchored to the field being edited; each menu
  * item's id is its index in jarray, which the click handler uses to fetch the login.
  */
 void show_user_info(final JSONArray jarray,final EditText editFocus){
	    	PopupMenu popup = new PopupMenu(this, editFocus );
 		for(int i=0;i < jarray.length() ; i++){
 			try {
 				popup.getMenu().add(0,i,0,jarray.getJSONObject(i).getString("nickname")+"@"+jarray.getJSONObject(i).getString("user_login"));
				
			} catch (JSONException e) {
			}
 			 
 		}
 		 
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {                                  
                try {
                	String input_str=editFocus.getText().toString();
                	
                	// Splices the chosen login over the range found by the watcher. With text "hi
                	// @bo", start_index 3 and count_change 3, the pieces are "hi " + "@bob" + "",
                	// giving "hi @bob".
                	String start_str=input_str.substring(0,ActivityGallery.this.start_index);
                	String end_str=input_str.substring(ActivityGallery.this.start_index+ActivityGallery.this.count_change);
                	String search_str="@"+jarray.getJSONObject(item.getItemId()).getString("user_login");
                	String comment_str=start_str+search_str+end_str;
                	editFocus.setText(comment_str);
                	// setText fires the watcher, which schedules a new lookup on the fresh timer;
                	// cancelling after setText stops that lookup from reopening the popup for the
                	// inserted login.
                	timer.cancel();
                	// Puts the cursor at the end, since setText would otherwise move it to the
                	// start.
                	editFocus.setSelection( ((EditText)editFocus).getText().length());
                    
                } catch (JSONException e) {
                }
                return true; 
            }
        });
 			popup.show();
 		
 	}
    /**
     * Handles the message codes sent by checkin, the load task and saveImage. Any exception,
     * including a JSONException or a missing view, is logged with its code, and the rest of that
     * message is skipped.
     */
    protected void activity_handleMessage(Message msg) {
        try{
        
        switch (msg.what) {
        // Reply to the nearby-venue query: entry 0 carries the user's level and names, shown as
        // the action bar subtitle. While the link box is unchecked, the nearest venue at entry 1
        // is also preselected.
        case 55:
        	CheckBox link2checkbox=findViewById(R.id.link2checkbox);
        	if( !link2checkbox.isChecked() ){
        	if( checkin.json.length() > 0) {
        		user_level=checkin.json.getJSONObject(0).optInt("user_level");
            	actionBar.setSubtitle(checkin.json.getJSONObject(0).optString("nickname")+"@"+checkin.json.getJSONObject(0).optString("user_login"));
        		if( checkin.json.length() > 1){
        			TextView location_id=findViewById(R.id.location_id);
        			venueid=checkin.json.getJSONObject(1).optString("venueid");
        			location_id.setText(checkin.json.getJSONObject(1).optString("name")+" ["+String.format("%6.02f km away", checkin.json.getJSONObject(1).optDouble("distance"))+"]");
        			// Auto-links only an unambiguous venue within 0.05 km: distances 0.03 and 0.20
        			// check the box, while 0.03 and 0.04 leave it for the user to choose.
        			if( checkin.json.getJSONObject(1).optDouble("distance") <= 0.05 ){
	               		if( checkin.json.length() == 2 ){ link2checkbox.setChecked(true); }
	               		else{
	               			if( checkin.json.getJSONObject(2).optDouble("distance") > 0.05 ){ link2checkbox.setChecked(true); }
	               		}
	               		}
        		}
        		}                
        	}
        	else  if( checkin.json.length() > 0) {
        		user_level=checkin.json.getJSONObject(0).optInt("user_level");
            	actionBar.setSubtitle(checkin.json.getJSONObject(0).optString("nickname")+"@"+checkin.json.getJSONObject(0).optString("user_login"));
        		
                } 
        break;
        case 62:
        		// Server search results; the EditText that asked rides in msg.obj so the popup
        		// edits the right field.
        		if( checkin.json.length() > 0 && msg.obj != null){
        		
        			show_user_info( checkin.json,(EditText)msg.obj );
        		}
        	break;
        // The full following list from the server is cached row by row through add_following
        // before the popup is shown, so later short lookups can stay local.
        case 5:
     		if( checkin.json.length() > 0 ){
     			for(int i=0;i < checkin.json.length();i++) mOpenHelper.add_following(checkin.json.getJSONObject(i));
     			if( msg.obj != null) show_user_info( checkin.json,(EditText)msg.obj );
     		}
     		break; 
        // Local lookup result: the JSON rows were stored in the view's tag before the message was
        // sent.
        case 3000:
        	EditText edit_text=(EditText)msg.obj;
        	show_user_info( (JSONArray)edit_text.getTag(),edit_text );
        	break;
        // The downsampled bitmap from LoadImageTask is written as crop_img.png to the app's
        // external path and handed to CropResizeActivity. A null bitmap from a failed decode
        // throws into the outer catch, so no crop screen opens.
        case 911:
        	Bitmap bm=(Bitmap)msg.obj;
        	try{
            File mPath = BravivexApplication.get_external_path();
            if(mPath.exists()){
			if (!mPath.exists()  && !mPath.exists() ) {   mPath.mkdir(); }
				File file = new File(mPath, "crop_img.png");
			try {  	
	                   FileOutputStream out = new FileOutputStream(file);
	                   bm.compress(Bitmap.CompressFormat.PNG, 100, out);
	                   out.flush();
	                   out.close();
	                   
	                   // Asks for a square crop (aspect 1.0) whose width may shrink to half the
	                   // image; the result returns as REQUEST_PICK_CROP_IMAGE.
	                   Intent i = new Intent(ActivityGallery.this, CropResizeActivity.class);
	                   i.putExtra("file","crop_img.png"); 
	                  
	                   i.putExtra("width_ratio",1.0f);
	                   i.putExtra("aspect_ratio",1.0f);
	                   i.putExtra("min_width_ratio",0.5f); 
	                   startActivityForResult(i,REQUEST_PICK_CROP_IMAGE); 
	            } catch (IOException e) {
	            }}
			// The pixels are already in the file, so the bitmap's memory is freed here.
			bm.recycle(); 
        	}catch(Exception e){
        		e.printStackTrace();
        	}
        	break;
        // A failed upload re-enables the post button so the user can try again.
        case 5001:
    		findViewById(R.id.id_post).setEnabled(true);
    		showMsg("Failed! try again!");
    		break;
        // Posts only with a caption, then finishes; an empty caption shows a prompt and keeps the
        // screen open.
        case 99:
        	 	comment_str = ((EditText)findViewById(R.id.comment_id)).getText().toString();
        	 	post_locality=((TextView)findViewById(R.id.address_id)).getText().toString();
	        if(comment_str.length() > 0 ) {postImage(true); finish();}
	        else showMsg("Please enter comments!");
        	break;
        // Posts, closes the progress dialog, finishes, and forwards code 100 to any external
        // handler.
        case 100:
        	postImage(false);
        	
        	if( mProgressDialog != null && mProgressDialog.isShowing())
        		mProgressDialog.dismiss();
        	finish();
        	Message msg2 = new Message();
        	msg2.what=100;
     		if( mHandler != null) mHandler.sendMessage(msg2);
        	break;
        	
        // saveImage's callback: the saved file is recorded and counted as a loaded image before
        // the activity finishes.
        case 5000:
        	findViewById(R.id.id_post).setEnabled(true);
        	file=(File)msg.obj;
		    image_loaded=true;
		    finish();
        	break;
        
        }
        }catch(Exception ex){
        	Log.e(tag,"Message Handler="+msg.what+" err="+ex.getMessage());
        }
  
    }
    
    
    /**
     * Copies src to dst through a 1 KB buffer; the nested finally blocks close the output and then
     * the input even when a read or write fails.
     */
    public void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	Log.d(tag,"Activity Result="+requestCode+" result="+resultCode);
	
	switch( requestCode  ){
	// Menu picker result: stores menuid, clears eventid so only one link is sent, and locks the
	// link box checked.
	case 160:
		if( resultCode == RESULT_OK && intent != null){
			TextView location_id=(TextView)findViewById(R.id.menu_id);
			menuid=intent.getStringExtra("menuid");
			eventid="";
        	location_id.setText(intent.getStringExtra("name"));
        	CheckBox link2checkbox=(CheckBox)findViewById(R.id.link2checkbox);
        	link2checkbox.setChecked(true);
        	link2checkbox.setEnabled(false);
			
		}
		break;
	// Event picker result: the mirror of 160, storing eventid and clearing menuid.
	case 161:
		if( resultCode == RESULT_OK && intent != null){
			TextView location_id=(TextView)findViewById(R.id.menu_id);
			menuid="";
			eventid=intent.getStringExtra("eventid");
        	location_id.setText(intent.getStringExtra("event_name"));
        	CheckBox link2checkbox=(CheckBox)findViewById(R.id.link2checkbox);
        	link2checkbox.setChecked(true);
        	link2checkbox.setEnabled(false);
			
		}
		break;
	// Venue search result: stores venueid and checks the link box, which stays editable here.
	case 150:
		if( resultCode == RESULT_OK && intent != null){
			TextView location_id=(TextView)findViewById(R.id.location_id);
        	venueid=intent.getStringExtra("venueid");
        	location_id.setText(intent.getStringExtra("name"));
        	CheckBox link2checkbox=(CheckBox)findViewById(R.id.link2checkbox);
        	link2checkbox.setChecked(true);
        	
		}
		break;
    // Gallery pick: the returned content URI goes straight to the loader.
    case REQUEST_PICK_IMAGE:
    	if( resultCode == RESULT_OK )
   	     handleImage(intent.getData(), true);
    	 break;
    // The camera writes to the file made by createImageFile, so the image is read from
    // mCurrentPhotoPath rather than from the returned intent.
    case REQUEST_PICK_CAMERA:
        if( resultCode == RESULT_OK ){
        	File mFile = new File( mCurrentPhotoPath );
        	Uri mImageCaptureUri = Uri.fromFile(mFile);
        handleImage( mImageCaptureUri ,false);}
        break;

	// Crop result: arg 1 sets nocrop. The cropped file event_backgnd_crop.png is copied to
	// image_post.png, the file postImage uploads, and image_loaded is set only when that copy
	// succeeds.
	case REQUEST_PICK_CROP_IMAGE:
			if( resultCode == RESULT_OK ){
				float ratio = intent.getFloatExtra("ratio", 1.0f);
				int arg=intent.getIntExtra("arg", 0);
				if( arg==1) nocrop=true;
				Log.d(tag, "ratio:" + ratio); 
	            File src,dst;
	            try{
	            File mPath = BravivexApplication.get_external_path();
	            if(mPath.exists()){
				if (!mPath.exists()  && !mPath.exists() ) {   mPath.mkdir(); }
					dst = new File(mPath, "image_post.png");
					src = new File(mPath, "event_backgnd_crop.png");
						try{ copy(src, dst);
				image_loaded=true;
				mGPUImageView.setImage(dst);
				// The crop screen reports the chosen ratio, so the preview takes the cropped
				// image's shape, with 1.0 when none is given.
				mGPUImageView.setRatio(ratio);
						} catch (IOException e) { }
	            }
	            }catch(Exception e){
	            	e.printStackTrace();
	            }
	}
			break;
	default:
		super.onActivityResult(requestCode, resultCode, intent);
		break;
	}
	}
    String mCurrentPhotoPath;
    /**
     * Creates a uniquely named .jpg in the app's own Pictures directory and records its path for
     * the camera result.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String imageFileName = "tempFileName"; 
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
            imageFileName,  /* prefix */
           ".jpg",         /* suffix */
            storageDir      /* directory */
        );

        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The share-to-public choice is saved as "share2public" in the default preferences each
		// time it is toggled.
		if (id == R.id.sharetopublic) {
			CheckBox sharetopublic_checkbox=(CheckBox)findViewById(R.id.sharetopublic);
			boolean checked=sharetopublic_checkbox.isChecked();
			SharedPreferences prefs = PreferenceManager
	  			      .getDefaultSharedPreferences(this.getApplicationContext());
			SharedPreferences.Editor editor = prefs.edit();
       	    editor.putBoolean("share2public", checked);
       	    editor.commit();
		} else if (id == R.id.link2checkbox) {
			CheckBox m_checkbox=(CheckBox)findViewById(R.id.link2checkbox);
	        	// Checking the link box opens the nearby-venue list; unchecking it just stops
	        	// postImage from sending venueid.
	        	if( m_checkbox.isChecked())this.showNearbyVenue();
		} else if (id == R.id.location_id) {
            	this.showNearbyVenue();
		} else if (id == R.id.search_follower) {
			builder.show();
		} else if (id == R.id.search_btn) {
			if( allow_menu_event){
			Intent intent= new Intent(ActivityGallery.this, GetMenu.class);
			intent.putExtra("name", "");
			intent.putExtra("lat", lat);
        	intent.putExtra("lng", lng);
        	intent.putExtra("checkin", true);
        	intent.putExtra("user_level", user_level);
        	intent.putExtra("moduleid", "ucafe"); 
        	intent.putExtra("venueid","");
        	intent.putExtra("subcategory", "VENUE");
        	intent.putExtra("userid", userid);
        	intent.putExtra("click_done", true);
        	intent.putExtra("new_menu", true);
            startActivityForResult(intent,150);
			}
		} else if (id == R.id.menu_search_btn) {
				 // A menu or event can only be linked once a venue is chosen.
				 if( venueid.length() <= 0) { showMsg("Please select venue!"); return;}
			if( allow_menu_event) linkOption();
		} else if (id == R.id.id_post) {
        	comment_str = ((EditText)findViewById(R.id.comment_id)).getText().toString();
        	EditText content_tv=(EditText)findViewById(R.id.id_content);
        	// Refuses a post with no caption, no content and no image, e.g. both fields empty
        	// before any photo is picked.
        	if( comment_str.length() <= 0  && content_tv.getText().toString().length() <= 0 && !image_loaded){ showMsg("Please write a caption or a content!"); return;}
      	  // Disables the button so it cannot be pressed again, hides the keyboard and schedules
      	  // postImage 3 seconds later through mSavingHandler.
      	  findViewById(R.id.id_post).setEnabled(false);
    	  hideSoftKeyboard(content_tv);
    	   showMsg("Wait....!");
    	   mSavingHandler.sleep(3000);
		} else if (id == R.id.button_gallery) {
        	
        	 Intent i = new Intent(Intent.ACTION_PICK);
             i.setType("image/*");
             startActivityForResult(i, REQUEST_PICK_IMAGE);
		} else if (id == R.id.button_camera) {
        	File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The output goes through a FileProvider content URI, whose authority comes from
                // the file_provider string resource, with a URI permission flag for the camera
                // app.
                takePictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(this, getResources().getString(R.string.file_provider), photoFile));
                startActivityForResult(takePictureIntent, REQUEST_PICK_CAMERA);
            }
		} else if (id == R.id.id_filter) {
            GPUImageFilterTools.showDialog(this, new GPUImageFilterTools.OnGpuImageFilterChosenListener() {

                @Override
                public void onGpuImageFilterChosenListener(final GPUImageFilter filter) {
                    // Applies the chosen filter and re-renders so the preview updates at once.
                    switchFilterTo(filter);
                    mGPUImageView.requestRender();
                }

            });
        }
	}
	/**
	 * Also sets the field's input type to TYPE_NULL, so the field no longer brings up a keyboard
	 * after a post is started.
	 */
	protected void hideSoftKeyboard(EditText input) {
    input.setInputType(InputType.TYPE_NULL);
    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
}
/**
 * Builds the SAVE_POSTING query and enqueues an UploadImageWorker request, then finishes the
 * activity. Without a loaded image the request carries empty file fields; with one it points at
 * image_post.png and only runs if the external directory exists.
 */
private void postImage(boolean nofile){
	try{
		 boolean checked = ((CheckBox)findViewById(R.id.link2checkbox)).isChecked();
		 // venueid is filled only while the link box is checked, otherwise it is sent empty.
		 String querystr="venueid=";
         if(checked) querystr +=venueid;
         TextView target_view=(TextView)findViewById(R.id.id_post_to);
         checked = ((CheckBox)findViewById(R.id.sharetopublic)).isChecked();
            // Share-to-public wins with target_id=2, then the "@sample_user" direct post with 1;
            // otherwise the target_id extra is sent, which may be empty.
            if(checked) querystr +="&target_id=2";
            else  if( target_view.getText().equals("@sample_user") ) querystr +="&target_id=1";
            else querystr +="&target_id="+target_id;
        querystr +="&userid="+userid;
        String webservice_url=mOpenHelper.get_nearby_svr()+"functions.php?id="+SAVE_POSTING+"&";
        String filename="",filepath="";
        querystr += "&commentid=" + commentid;
        querystr += "&post_ID=" + post_ID;
        // Caption, locality and content are URL-encoded with UTF-8; the id values are appended
        // unencoded as they are.
        querystr += "&comment=" + URLEncoder.encode(comment_str,"UTF-8");
        querystr += "&rate=" + rating;
        querystr += "&menuid=" + menuid;
        querystr += "&eventid=" + eventid;
        querystr += "&post_locality=" + URLEncoder.encode(post_locality,"UTF-8");
        
    	EditText content_tv=(EditText)findViewById(R.id.id_content);
        // post_content is appended only when the content field has text.
        if(content_tv.getText().length() > 0) querystr += "&post_content=" + URLEncoder.encode(content_tv.getText().toString(),"UTF-8");
        // Coordinates come from the latest location fix and are left out when none has arrived.
        if( mCurrentLocation != null){
        querystr += "&lat=" + mCurrentLocation.getLatitude();
        querystr += "&lng=" + mCurrentLocation.getLongitude();
        }
        // Text-only post: filename and filepath are sent empty and the worker gets no delete flag.
        if( !image_loaded ){
        	Data data = new Data.Builder()
		    		
		    				.putString("querystr" ,querystr)
		    				.putString("svr_url" ,webservice_url)
		    				.putString("title" , comment_str)
		    				.putString("filename",filename)
		    				.putString("filepath",filepath)
		    				.putString("tag",tag)
		    				.build();

		    		OneTimeWorkRequest uploadWorkRequest = new OneTimeWorkRequest.Builder(UploadImageWorker.class)
		    				.setInputData(data)
		    				.build();
		    		 
			Log.d(tag,webservice_url+querystr);
		    WorkManager workManager = WorkManager.getInstance(this);
		    workManager.enqueue(uploadWorkRequest);	
		    finish();
		    
		    return ;
        }
        File mPath = BravivexApplication.get_external_path();
        if(mPath.exists()){
		if (!mPath.exists()  && !mPath.exists() ) {   mPath.mkdir(); }
		File file   = new File(mPath, "image_post.png");
        Data data = new Data.Builder()
	    		
	    				.putString("querystr" ,querystr)
	    				.putString("svr_url" ,webservice_url)
	    				.putBoolean("delete",true)
	    				.putString("title" , comment_str)
	    				.putString("filename","image_post.png")
	    				.putString("filepath",file.getAbsolutePath())
	    				.putString("tag",tag)
	    				.build();

	    		OneTimeWorkRequest uploadWorkRequest = new OneTimeWorkRequest.Builder(UploadImageWorker.class)
	    				.setInputData(data)
	    				.build();
	    		 
		Log.d(tag,webservice_url+querystr);
	    WorkManager workManager = WorkManager.getInstance(this);
	    workManager.enqueue(uploadWorkRequest);	
	    finish();
        }
        return;
       
    	}catch(UnsupportedEncodingException e){
		Log.d(tag, e.getMessage());
	}
		
	}
    /**
     * Replaces the filter only when none is set or the new one is of a different class; choosing
     * the same filter type again keeps the current adjuster and its setting.
     */
    private void switchFilterTo(final GPUImageFilter filter) {
        if (mFilter == null || (filter != null && !mFilter.getClass().equals(filter.getClass()))) {
            mFilter = filter;
            mGPUImageView.setFilter(mFilter);
            mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(mFilter);
        }
    }
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The seek position is passed to the adjuster for the current filter, if one is chosen,
        // and the preview is redrawn either way.
        if (mFilterAdjuster != null) {
            mFilterAdjuster.adjust(progress);
        }
        mGPUImageView.requestRender();
		
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
		
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
		
	}
	/**
	 * Reverse-geocodes and refreshes the nearby venues only after a significant move; otherwise it
	 * shows the cached address. Each fix is also passed to checkin for later queries.
	 */
	@Override
	public void onLocationChanged(Location location) {
		if( location != null ){
			mCurrentLocation=location;
			checkin.mCurrentLocation=mCurrentLocation;
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());	
		   	// With nothing stored, the last position defaults to 0,0 and the last time to 0, so
		   	// the first fix normally counts as a move.
		   	double last_locationLat = prefs.getFloat("LAST_LAT4", 0);
			double last_locationLng = prefs.getFloat("LAST_LNG4", 0);
			long last_time = prefs.getLong("LAST_TIME4", 0);
			Location last_location= new Location("A");
			last_location.setLatitude(last_locationLat);
			last_location.setLongitude(last_locationLng);
			double distance=mCurrentLocation.distanceTo(last_location);
			Log.d(tag,"distance="+distance);
			long current_time=System.currentTimeMillis();
			// Needs both more than 150 m from the stored point and more than 90 s since the last
			// refresh, e.g. 200 m after 2 minutes refreshes but 200 m after 60 seconds does not.
			if( distance > 150f && (current_time-last_time) > 90000){
				SharedPreferences.Editor editor = prefs.edit();
	            editor.putFloat("LAST_LAT4", (float)mCurrentLocation.getLatitude());
	            editor.putFloat("LAST_LNG4", (float)mCurrentLocation.getLongitude());
	            editor.putLong("LAST_TIME4",current_time);
	            editor.commit();
			
			List<Address> addresses = null;
			try{
				Geocoder geocoder= new Geocoder(this, Locale.getDefault());
				// Asks for a single address; I/O or argument errors leave addresses null and skip
				// the address update.
				addresses = geocoder.getFromLocation(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude(),1);
				}
			catch (IOException | IllegalArgumentException ex)
			{
			}

			if( addresses != null && addresses.size() != 0 ){
				Address fetchedAddress = addresses.get(0);
				
				List<String> s = new ArrayList<String>();
				String v="";
				// Only the first two address lines are joined, e.g. "Line A, Line B";
				// getMaxAddressLineIndex is an index, so the loop bound includes it and a single
				// line is still read.
				for(int ix=0;ix <= fetchedAddress.getMaxAddressLineIndex() ;ix++){
				s.add(fetchedAddress.getAddressLine(ix));
				if( ix == 1 ){ v += ", "+fetchedAddress.getAddressLine(ix); break;}
				else{v= fetchedAddress.getAddressLine(ix); Log.d("SC", fetchedAddress.getAddressLine(ix));}
				}
				SharedPreferences.Editor editor2 = prefs.edit();
	            // The address is cached as CUR_LOC so later fixes without a significant move can
	            // show it without geocoding.
	            editor2.putString("CUR_LOC",v);
	            editor2.commit();
			
	            TextView location_id=findViewById(R.id.address_id);
	            location_id.setText( v);
	      // Asks the server for venues within 0.3 of this point, reply code 55, only while no
	      // venue is chosen.
	      if( venueid.length() == 0)if( checkin != null){
        	checkin.querystr = "function_id="+55+"&userid="+userid+"&distance=0.3";
        	checkin.querystr += "&lat="+String.valueOf(mCurrentLocation.getLatitude())+"&lng="+String.valueOf(mCurrentLocation.getLongitude());
        	checkin.do_server_action(55,null,null);
        }
			}
			}else{
				// Without a significant move, the first fix still requests nearby venues if no
				// reply has arrived yet, then the cached CUR_LOC is shown.
				if (first_time){
            		first_time=false;
            		if( checkin.json==null){
            		checkin.querystr = "function_id="+55+"&userid="+userid+"&distance=0.3";
                	checkin.querystr += "&lat="+String.valueOf(mCurrentLocation.getLatitude())+"&lng="+String.valueOf(mCurrentLocation.getLongitude());
                	checkin.do_server_action(55,null,null);
            		}
            	}

				TextView location_id=(TextView)findViewById(R.id.address_id);
	           
				String CUR_LOC = prefs.getString("CUR_LOC", "");
				Log.d(tag,"CUR_LOC="+CUR_LOC);
				location_id.setText(CUR_LOC);
			}
			}
		
	}
	
	/**
	 * Saves the filtered preview to public storage under a time-based name; the callback posts
	 * message 5000 carrying the saved file's path.
	 */
	private void saveImage() {
        if (file != null) {
            if (file.exists()) {
                file.delete();
            }
            file = null;
        }

        // The current time in milliseconds gives each save a distinct name, e.g.
        // 1700000000000.png.
        final String fileName = System.currentTimeMillis() + ".png"; 
        showMsg("Saving...");
        // GPUImage 1.4.0 saves under Pictures/<folder>; the saved file comes back as message 5000.
        final File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "GPUImage/" + fileName);
        mGPUImageView.saveToPictures("GPUImage", fileName, uri -> mUpdateHandler.obtainMessage(5000, saved).sendToTarget());
    }

    /**
     * Gallery, camera and the image_path extra all end here; the result comes back as message 911
     * on mUpdateHandler.
     */
    private void handleImage(final Uri selectedImage, boolean br) {
    	Log.d(tag,"handleImage");
        new LoadImageUriTask( selectedImage, mUpdateHandler ).execute();
    }
    /**
     * Decodes an image off the main thread at about screen width, fixes its rotation and posts the
     * bitmap as message 911. Subclasses supply the byte source and the orientation.
     */
    private abstract class LoadImageTask extends AsyncTask<Void, Void, Bitmap> {
        private int mOutputWidth;
        private int mOutputHeight;
        /**
         * With mScaleType 1 and CENTER_CROP 0, fit mode applies: the whole image is kept and
         * scaled to fit the target box.
         */
        private int mScaleType = 1;
        private int CENTER_CROP = 0;
        private Handler mHandler;

        public LoadImageTask( Handler handler) {
            mHandler=handler;
            
        }

        protected abstract int getImageOrientation() throws IOException;

        protected abstract Bitmap decode(BitmapFactory.Options options);

        @Override
        protected Bitmap doInBackground(Void... params) {
            // Both sides start at the screen width; loadResizedImage then replaces the height from
            // the image's aspect ratio.
            mOutputWidth =
            mOutputHeight =
                            getResources().getDisplayMetrics().widthPixels;

            return loadResizedImage();
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            
            Message msg = new Message();
            msg.what=911;
            msg.obj=result;
            mHandler.sendMessage(msg);
        }

        /**
         * Worked example: a 3000x4000 photo (hwRatio 1.333) on a 1080 px wide screen gets a
         * 1080x1440 target. The scale loop stops at 3, which is stepped back to 2, so the bitmap
         * is decoded at 1500x2000 and scaled to 1080x1440.
         */
        private Bitmap loadResizedImage() {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // A bounds-only pass: with inJustDecodeBounds the decoder reports the size without
            // allocating pixels.
            decode(options);
            float hwRatio =  options.outHeight / (float) options.outWidth ;
                int outWidth = options.outWidth;
                int outHeight = options.outHeight;

            try {
                int orientation = getImageOrientation();
                // For a 90 or 270 degree image the stored width and height swap after rotation, so
                // the target height uses the inverse ratio.
                if (orientation == 90 || orientation == 270) {
                	mOutputHeight = (int)(mOutputWidth / hwRatio);
                    
                }else
               
            	mOutputHeight = (int)(hwRatio * mOutputWidth );
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Finds the first sample size at which the image no longer exceeds the target, then
            // steps back one so the decoded bitmap is still at least as large as the target in one
            // dimension.
            int scale = 1;
            while (checkSize(outWidth / scale > mOutputWidth,
                    outHeight / scale > mOutputHeight)) {
                ++scale;
            }
            if (--scale < 1) {
                scale = 1;
            }
            BitmapFactory.Options optionsActual = new BitmapFactory.Options();
            optionsActual.inSampleSize = scale;
            // RGB_565 uses 2 bytes per pixel instead of 4, halving memory at the cost of alpha and
            // colour depth.
            optionsActual.inPreferredConfig = Bitmap.Config.RGB_565;
            optionsActual.inPurgeable=true;
            optionsActual.inTempStorage=new byte[32 * 1024];
            Bitmap bitmap = decode(optionsActual);
            if (bitmap == null) {
                return null;
            }

            // Rotation comes before scaling so getScaleSize works on the final orientation.
            bitmap = rotateImage(bitmap);
            bitmap = scaleBitmap(bitmap);
            return bitmap;
        }
        /**
         * Scales the decoded bitmap to the target box, then trims it in center-crop mode. Each
         * intermediate bitmap is recycled once replaced.
         */
        private Bitmap scaleBitmap(Bitmap src) {
            int[] scaleSize = getScaleSize(src.getWidth(), src.getHeight());
            Bitmap output = Bitmap.createScaledBitmap(
                    src, scaleSize[0], scaleSize[1], true);
            // createScaledBitmap can return the same instance when the size already matches, and
            // recycling it then would destroy the result.
            if (output != src) {
                src.recycle();
                src = output;
            }
            System.gc();

            // Center-crop mode cuts the overflow equally from both sides, e.g. a 1200-wide image
            // for a 1080 target loses 60 px on each side.
            if (mScaleType == CENTER_CROP) {
                int diffX = scaleSize[0] - mOutputWidth;
                int diffY = scaleSize[1] - mOutputHeight;
                output = Bitmap.createBitmap(src,
                        diffX / 2,
                        diffY / 2, 
                        scaleSize[0] - diffX,
                        scaleSize[1] - diffY);
                if (output != src) {
                    src.recycle();
                    src = output;
                }
            }
            return src;
        }

        /**
         * Picks the side that fills the target. In fit mode, widthRatio 1.389 and heightRatio
         * 1.389 are equal, so the width rule applies: 1500x2000 becomes 1080 wide and
         * 1080/1500*2000 = 1440 high.
         */
        private int[] getScaleSize(int width, int height) {
            float scaledWidth;
            float scaledHeight;
            float widthRatio = width / (float) mOutputWidth;
            float heightRatio = height / (float) mOutputHeight;
            boolean isScaledWidthBased = (mScaleType == CENTER_CROP) ?
                    (widthRatio > heightRatio) : (widthRatio < heightRatio);

            if (isScaledWidthBased) {
                scaledHeight = mOutputHeight;
                scaledWidth = scaledHeight / height * width;
            } else {
                scaledWidth = mOutputWidth;
                scaledHeight = scaledWidth / width * height;
            }

            return new int[] { Math.round(scaledWidth), Math.round(scaledHeight) };
        }

        /**
         * Fit mode keeps downsampling while either side is too large; center crop keeps going only
         * while both are.
         */
        private boolean checkSize(boolean widthOver, boolean heightOver) {
            if (mScaleType == CENTER_CROP) {
                return widthOver && heightOver;
            }
            return widthOver || heightOver;
        }

        /**
         * Rotates the bitmap by the orientation in degrees and recycles the unrotated copy; a null
         * bitmap, orientation 0 or an orientation read error returns the input unchanged.
         */
        private Bitmap rotateImage(Bitmap bitmap) {
            
            if (bitmap == null) {
                return null;
            }
            try {
                int orientation = getImageOrientation();
                Log.d(tag, "orientation:"+orientation);
                if (orientation == 0) {
                    return bitmap;
                }

                Matrix matrix = new Matrix();
                matrix.postRotate(orientation);
                Bitmap tempbmp= bitmap;
                bitmap = Bitmap.createBitmap(bitmap , 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                tempbmp.recycle();tempbmp=null;
            } catch (IOException e) {
                    e.printStackTrace();
            }
           
            return bitmap;
        }
    }

    /**
     * Reads the image from a URI: http and https by opening a URL stream, anything else through
     * the ContentResolver.
     */
    private class LoadImageUriTask extends LoadImageTask {
        private final Uri mUri;

        public LoadImageUriTask( Uri uri, Handler handler) {
            super(handler);
            mUri = uri;
           
        }

        /**
         * Called twice per load, once for bounds and once for pixels, so the stream is opened anew
         * each time; any exception yields null.
         */
        @Override
        protected Bitmap decode(BitmapFactory.Options opts) {
            try {
                InputStream is;
                if (mUri.getScheme().startsWith("http")
                        || mUri.getScheme().startsWith("https")) {
                    is = new URL(mUri.toString()).openStream();
                } else {
                    is = getContentResolver().openInputStream(mUri);
                }

               
                Bitmap decodeStream = BitmapFactory.decodeStream(is, null, opts);

                return decodeStream;
            } catch (Exception e) {
                    e.printStackTrace();
                return null;
            }
        }

    	/**
    	 * Prefers the MediaStore orientation column, which is already in degrees; when the query
    	 * does not return exactly one row, it reads the EXIF tag from the URI's path and maps it
    	 * to 90, 180, 270 or 0.
    	 */
    	@Override
    	protected int getImageOrientation() throws IOException { 
    		Log.d(tag, "Get Image Orientation"); 
            Cursor cursor = getContentResolver().query(mUri,
				            new String[] { MediaStore.Images.ImageColumns.ORIENTATION },
				            null, null, null);

    		// Exactly one row means the URI resolved to a single media entry.
    		if (cursor != null && cursor.getCount() == 1) { 
    			cursor.moveToFirst(); 
    			return cursor.getInt(0); 
    		}
    		
    		Log.d(tag, "not found in MediaStore:" + mUri.getPath());
    		// The EXIF fallback reads the file named by the URI path, which suits file URIs such
    		// as the camera's; a missing file surfaces as an IOException to the caller.
    		ExifInterface exif = new ExifInterface(mUri.getPath());
    		int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
    				ExifInterface.ORIENTATION_NORMAL); 
    		switch (orientation) {
    			case ExifInterface.ORIENTATION_ROTATE_90:
    				return 90;
    			case ExifInterface.ORIENTATION_ROTATE_180:
    				return 180;
    			case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
    		}

    	return 0;
    }
    	
    
    }
    
}
