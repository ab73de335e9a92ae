/*
 * Runs a scrolling venue screen on top of genericScroller. It turns numeric command ids into
 * server request URLs, turns the returned JSON items into views, and starts follow-up requests
 * when one finishes. init_cmd is the venue profile command; when the profile completes,
 * onPostAction starts either the doctor list (command 100) or next_cmd, which defaults to the
 * dated event list 300. Shared fields such as venue_id, mCurrentLocation, mode, id_2 and the
 * TitleView tag carry state between getUrl, InsertItems, InsertLayer and onPostAction. Event,
 * banner and committee cards get their bitmaps through EventDownload, a lock-guarded queue that
 * runs one GetRecurringEvent task at a time.
 */
package com.ixremex.lib;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.net.http.HttpResponseCache;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.bravivex.lib.ActifQueue;
import com.bravivex.lib.GLClockDesign;
import com.bravivex.lib.JSONfunctions;
import com.bravivex.lib.MyScrollView;
import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.TextManager;
import com.bravivex.lib.genericScroller;

import de.ailis.pherialize.MixedArray;
import de.ailis.pherialize.Pherialize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Venue screen controller. It overrides the scroller hooks getUrl, InsertItems, InsertLayer,
 * onInitAction, onPreAction, onPostAction and onPreprocess, and switches on the same command ids
 * in each, so a new command needs a case in every hook that should handle it.
 */
public class VenueOption extends genericScroller {

	/**
	 * Venue category codes. The values jump from 7 to 10, so 8 and 9 have no named constant here.
	 */
	public final static int VENUE_TYPE_UNDEFINE=0;
	public final static int VENUE_TYPE_MOSQUE=1;
	public final static int VENUE_TYPE_RESTAURANT=2;
	public final static int VENUE_TYPE_HOTEL=3;
	public final static int VENUE_TYPE_SUPERMARKET=4;
	public final static int VENUE_TYPE_GOVT_OFFICE=5;
	public final static int VENUE_TYPE_HOSPITAL=6;
	public final static int VENUE_TYPE_SURAU=7;
	public final static int VENUE_TYPE_OTHER=10;
	
	/**
	 * Command ids. Each one is passed to do_server_action and dispatched by the hooks below. Most
	 * are also written into the query string as function_id or id, so their values must match the
	 * server's numbering and must not be renumbered locally.
	 */
	public final static int GET_VENUE_PROFILE=6;
	public final static int QUERY_BY_EVENT=33;
	public final static int QUERY_BY_VENUE=34;
	public final static int BOOK_MARK_ACTION=22;
	public final static int REQUEST_TOBE_ADMIN=36;
	public final static int CANCEL_REQUEST_TOBE_ADMIN=37;
	public final static int GET_VENUE_MEMBERS=41;
	public final static int GET_VENUE_BOOKMARKS=40;
	public final static int GET_VENUE_BACKGND_IMG=132;
	public final static int UPDATE_VENUE_PROFILE=43;
	public final static int VENUE_POST_LIST=11;
	public final static int CREATE_NEW_EVENT=104;
	public final static int VENUE_EVENT_LIST=26;
	public final static int VENUE_MENU_LIST=53;
	public final static int QUERY_BY_MENU=54;
	public final static int GET_VENUE_RATING_LIST=51;
	public final static int SAVE_VENUE=67;
	public static final int GET_VENUE_BANNER = 304;
	public static final int GET_VENUE_COMMITTEE = 301;
	public static final int GET_VENUE_FOLLOWING = 302;
	public static final int GET_EVENT_SYNC = 161;
	public static final int UPDATE_MENU_IMAGE = 303;
	public static final int SET_VENUE_FOLLOW = 150;

	/**
	 * Static, so every VenueOption instance shares the same renderer reference.
	 */
	public static GLVenue mRenderer=null;
	public GoogleMap googleMap;
	public String venue_id=null;
	private View lview=null;
	public String tag="venueOption";
	/**
	 * When this is 0, VENUE_POST_LIST items go to insertLayerList1 instead of the base class. The
	 * value is also sent as list_style with post and venue queries.
	 */
	protected int list_style=1;
	/**
	 * Sent as country_code with the member, bookmark, following, search and profile-update
	 * requests.
	 */
	public String country_code="MY";

	protected Button ll_but=null;
	protected LinearLayout ll_linear=null;
	
	/**
	 * Copied from the profile response. A member status of 2 or a user level of 10 makes the
	 * status button on member rows clickable.
	 */
	protected int my_user_member_status=0;
	protected int my_user_level=0;
	/**
	 * Copied from the profile response when the key is present. Nothing else in this class reads
	 * it.
	 */
	protected int venue_type_id=0;
	/**
	 * When this is 1, the profile completion hides the header progress and may load the doctor
	 * list before next_cmd.
	 */
	public int doc_stat_enabled=0;
	private View nearby_view2=null;
	/**
	 * Horizontal row that command 100 fills with doctor cards. It is created by InsertNearby2, so
	 * it stays null until onInitAction has handled command 100.
	 */
	public LinearLayout hrl2=null;
	private HorizontalScrollView horizontalScrollView2 = null;
	/**
	 * The doctor card touched last. The touch listener sets it before handing the event to the
	 * gesture detector, so onDoubleTap reads the tag of the card that was tapped.
	 */
	public View viewobj=null;
    /**
     * Set together with assigned when a doctor item carries an assigned key and has id equal to 1.
     */
    public String docid="";
    public boolean assigned=false;
    public Bundle savedInstanceState=null;
    /**
     * One third of the screen width after the constructor runs. Cards and event images are laid
     * out in multiples of it.
     */
    public int viewWidth=400;
    public boolean edit_enabled=false;
    /**
     * Cleared when the device lacks OpenGL ES 2.0. Profile items are only processed while it is
     * true.
     */
    public  boolean opengl_enabled=true;
    public boolean login_ok=false;
    /**
     * Removed from the title's button row when a follow change comes back.
     */
    View UserInput=null;
    public JSONObject profile_json=null;
	protected EventDownload eventDownload=null;
	/**
	 * Picks between the doctor list and next_cmd once the profile has loaded. Nothing in this
	 * class sets it to true.
	 */
	private boolean get_doc_list=false;
	/**
	 * Replaced in the constructor by the current date, with month counted from 1. Command 300
	 * sends all three values.
	 */
	int year=2019;
	int month=4;
	int day=7;

	// a double tap on a doctor card opens the appointment summary
	final GestureDetector gd=new GestureDetector(this.context,new GestureDetector.SimpleOnGestureListener(){
		@Override
		public boolean onDoubleTap(MotionEvent event){
			// The tag is the doctor JSON that add_doctor_layer stored on the card.
			JSONObject jso=(JSONObject)viewobj.getTag();
			Intent intent=new Intent(context,AppointmentSummaryActivity.class);
			intent.putExtra("userid",userid);
			intent.putExtra("venueid",venue_id);
			intent.putExtra("docid",jso.optString("userid"));
			intent.putExtra("jso",jso.toString());
			// An appointment date of today is added only when the doctor has at least one
			// appointment. Calendar.MONTH is zero-based, so it is shifted by one, and March (2)
			// becomes "03".
			if(jso.has("appt_count") && jso.optInt("appt_count")>0){
				Calendar cal=Calendar.getInstance();
				intent.putExtra("appt_date",String.format("%04d-%02d-%02d",
						cal.get(Calendar.YEAR),cal.get(Calendar.MONTH)+1,cal.get(Calendar.DAY_OF_MONTH)));
			}
			context.startActivity(intent);
			return true;
		}

		@Override
		public void onLongPress(MotionEvent event){
			super.onLongPress(event);
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent event){
			return true;
		}

		@Override
		public boolean onDown(MotionEvent event){
			return true;
		}
	});

	private String site;
	/**
	 * The command started after the profile or doctor list finishes. The constructor sets it to
	 * 300, the dated event list.
	 */
	public int next_cmd;
	public BravivexClass softnetclass;
	/**
	 * Menu entries for dialog1. Only the first two entries trigger an action in the click handler.
	 */
	private String[] items={"Settings", "Change Background","Options"};
	private ArrayAdapter<String> adapter;
    private AlertDialog.Builder builder;
    public AlertDialog dialog1;
	
	public VenueOption(Context context, View lview,
										String initUserid,
                                        String serverUrl,
                                        String site,
                                        Handler headlerfu){

        // The inflated layout must contain fragment_scroll_id and big_frame, because both are
        // looked up and cast before the base class receives them.
        super(context, lview,(MyScrollView)lview.findViewById(R.id.fragment_scroll_id), (LinearLayout)lview.findViewById(R.id.big_frame), initUserid,serverUrl,headlerfu);
        this.site=site;
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// For example, a screen 1080 pixels wide gives viewWidth 360. Full-width cards later use
		// viewWidth*3, which is 1080.
		viewWidth=metrics.widthPixels/3;
		init_cmd=GET_VENUE_PROFILE;
		// Command 300 is the event list for the date stored below.
		next_cmd=300;
		Calendar cal;
		cal = Calendar.getInstance();
		year= cal.get(Calendar.YEAR);
		month = cal.get(Calendar.MONTH)+1;
		day = cal.get(Calendar.DAY_OF_MONTH);
		
		softnetclass=new BravivexClass(context,false,this);
		adapter = new ArrayAdapter<String>(context,android.R.layout.select_dialog_item, items);

        builder = new AlertDialog.Builder(context);

		builder.setTitle("Venue Settings");
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

                if (which == 0) {
                    send_message(600, VenueOption.this.lview, null);
                    return;
                }
                if (which == 1) {
                    send_message(500, VenueOption.this.lview, null);
                }
            }

        });
		
		dialog1 = builder.create();
		// Installs the HTTP response cache and creates the event render queue, so the queue exists
		// before any event layer calls insertEvent.
		enableHttpCaching();
		eventDownload=new EventDownload(context);

	}
	
	   /**
	    * Installs a process-wide HttpResponseCache in the app cache directory. If the install
	    * fails, the failure is only logged and requests run uncached.
	    */
	   private void enableHttpCaching() {
	        try {
	            File httpCacheDir = new File(context.getCacheDir(), "http");
	            // 10 * 1024 * 1024 = 10485760 bytes.
	            long httpCacheSize = 10 * 1024 * 1024; // 10 MiB
	            HttpResponseCache.install(httpCacheDir, httpCacheSize);
	        } catch (IOException e) {
	            Log.i("FAILED", "OVER ICS: HTTP response cache failed:" + e);
	        }
	    }

	    @Override
		protected boolean firstload_cond() {
	    	 Log.d(tag,"firstload_cond.3");

		    if(!bfirst_loaded && !bloading && venue_id!=null && mCurrentLocation!=null){  
		    	return true;
		    }
		    else{
		    	if(bloading){
		    		  Log.d(tag,"bloading=true");
		    	}
		    	if(bfirst_loaded)
		    	{
		    		  Log.d(tag,"bfirst_loaded=true");
		    	}
		    	if(venue_id==null){
		    		  Log.d(tag,"venue_id=null;");
		    	}
		    	if(mCurrentLocation==null){
		    		  Log.d(tag,"mCurrentLocation=null;");
		    	}
		    	Log.d(tag,"firstload_cond.4");
		    	return false;
		    }

		}
	
	private boolean hasGLES20() {
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		// reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 means OpenGL ES
		// 2.0; for example, 0x30000 (3.0) also passes.
		return info.reqGlEsVersion >= 0x20000;
	}

	@Override
	public View InsertTitle(){
		
		View lview;
		if(hasGLES20()){
			Log.d(tag,"init:InsertTitle");
		    return create_open_gl_view();
		}
		else{
			
			opengl_enabled=false;
			LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			lview = inflater.inflate(R.layout.cafe_profile_top, null);
	
	        lview.findViewById(R.id.gpuimage).setVisibility(View.GONE);
	        lview.findViewById(R.id.admin_menu).setVisibility(View.GONE);

			return lview;
		}
	}
	
	/**
	 * The view must carry a JSON tag with venueid and post_ID, because getUrl reads both for
	 * QUERY_BY_VENUE. A false result from do_server_action is shown as busy.
	 */
	public void update_by_venue(View v){
		
		if(do_server_action(QUERY_BY_VENUE,v,null)== false){
			showMsg("process busy!");
		}
		else{
			showMsg("Wait...");
		}
	}
	
	/**
	 * Sends the venue fields stored in the TitleView tag. getUrl reads the tag again when it
	 * builds the request.
	 */
	public void update_venue(){
		
		if(do_server_action(UPDATE_VENUE_PROFILE,TitleView,null)== false){
			showMsg("process busy!");
		}
		else{
			showMsg("Wait...");
		}
	}

	@Override
	protected String getUrl(int id,View view){
		String filepath=null;
		JSONObject jso;
		String tmp;
		boolean bfollow;
		
		switch(id){
			case 1:
				jso=(JSONObject)view.getTag();
				if(jso==null){
					Log.d("SC","jsonObj=null");
					break;
				}
				filepath=nearby_svr+site+"/sc_functions.php";
				querystr = "function_id="+String.valueOf(1)
						+"&userid="+userid
						+"&post_id="+jso.optString("post_ID");
				// The flag sent is the opposite of the current like state: islike false sends
				// like=1.
				if(!jso.optBoolean("islike")){
					querystr=querystr+"&like=1";
				}
				else{
					querystr=querystr+"&like=0";
				}
				break;

			case  GET_VENUE_PROFILE:
				// Before the request is built, messages 911 and 914 are posted, then progress
				// stage 99 for the profile. The location parameters need a non-null
				// mCurrentLocation.
				send_message(911,0,null);
				send_message(914,0,null);
				send_message(GET_VENUE_PROFILE,99,null);
				command_id=GET_VENUE_PROFILE;
				filepath=nearby_svr+"actif_functions.php";
				querystr="id="+String.valueOf(command_id)
						+"&userid="+userid
						+"&venue_id="+venue_id
						+"&type=1";
				querystr=querystr+"&lat="+String.valueOf(mCurrentLocation.getLatitude())
						+"&lng="+String.valueOf(mCurrentLocation.getLongitude());
				break;

			case 8:
				jso=(JSONObject)view.getTag();
				if(jso==null){
					Log.d("SC","jsonObj=null");
					break;
				}
				filepath=nearby_svr+site+"/sc_functions.php";
				querystr = "function_id="+String.valueOf(8)
						+"&userid="+userid
						+"&post_id="+jso.optString("post_ID");
				break;

			case 9:
				jso=(JSONObject)view.getTag();
				if(jso==null){
					Log.d("SC","jsonObj=null");
					break;
				}
				try {
					filepath=nearby_svr+site+"/sc_functions.php";
					querystr = "function_id="+String.valueOf(9)
							+"&userid="+userid
							+"&post_id="+jso.optString("post_ID");
					// Title and content are free text, so they are URL-encoded; post and target
					// ids are appended raw.
					tmp=URLEncoder.encode(jso.optString("post_title"),"UTF-8");
					querystr=querystr+"&post_title="+tmp;
					tmp=URLEncoder.encode(jso.optString("post_content"),"UTF-8");
					querystr=querystr+"&post_content="+tmp;
					querystr=querystr+"&target_id="+jso.optString("target_id");
				}
				catch(UnsupportedEncodingException ex)
				{
				}
				break;

       case  VENUE_POST_LIST:
    	   // Progress stage 99 is posted for the post list. list_type records which list the next
    	   // items belong to.
    	   send_message(VENUE_POST_LIST,99,null);
    	   filepath=nearby_svr+site+"/sc_functions.php";
    		querystr = "function_id="+String.valueOf(id)
	        		+"&userid="+userid
	        		+"&venue_id="+venue_id
	        		+"&mode="+String.valueOf(mode);
			querystr=querystr+"&lat="+String.valueOf(mCurrentLocation.getLatitude())
	        			+"&lng="+String.valueOf(mCurrentLocation.getLongitude());
			querystr=querystr+"&list_style="+String.valueOf(list_style);
	       this.list_type=id;
	        break;

			case 19:
				filepath=nearby_svr+site+"/sc_functions.php";
				jso=(JSONObject)view.getTag();
				bfollow=jso.optBoolean("isfollowing");
				querystr = "function_id="+String.valueOf(19)
						+"&userid="+userid
						+"&profile_id="+jso.optString("follow_id");
				// follow=1 is sent when not yet following and follow=0 when already following, so
				// the request toggles the state.
				if(!bfollow){
					querystr=querystr+"&follow=1";
				}
				else{
					querystr=querystr+"&follow=0";
				}
				break;
            
        case BOOK_MARK_ACTION:
        	filepath=nearby_svr+site+"/sc_functions.php";
        	jso=(JSONObject)view.getTag();
        	
        	// Same toggle scheme as follow, driven by the isbookmark flag of the title JSON.
        	bfollow=jso.optBoolean("isbookmark");
        	querystr = "function_id="+String.valueOf(BOOK_MARK_ACTION)
	        		+"&userid="+userid
	        		+"&venueid="+jso.optString("venueid");
	        
        	if(!bfollow){
        		querystr=querystr+"&bookmark=1";
        	}
        	else{
        		querystr=querystr+"&bookmark=0";
        	}
        	break;

        case QUERY_BY_VENUE:
        	jso=(JSONObject)view.getTag();
            filepath=nearby_svr+site+"/sc_functions.php";
            // The literal 34 is the value of QUERY_BY_VENUE. This request also needs a location
            // fix.
            querystr = "function_id="+String.valueOf(34)
	        		+"&userid="+userid
	        		+"&venueid="+jso.optString("venueid")
	        		+"&post_ID="+jso.optString("post_ID");
            querystr=querystr+"&lat="+String.valueOf(mCurrentLocation.getLatitude())
	        			+"&lng="+String.valueOf(mCurrentLocation.getLongitude());
            querystr=querystr+"&list_style="+String.valueOf(list_style);
        	break;

        case  GET_VENUE_BOOKMARKS:
        case  GET_VENUE_MEMBERS:
            filepath=nearby_svr+site+"/sc_functions.php";
    		// mode and id_2 page through the list; onPreprocess sets id_2 from the last item's id.
    		// list_type is set so the items are attached to the right list.
    		querystr = "function_id="+String.valueOf(id)
	        		+"&userid="+userid
        			+"&venueid="+venue_id
        			+"&mode="+String.valueOf(mode)
        			+"&id="+String.valueOf(id_2)
        			+"&lat="+String.valueOf(mCurrentLocation.getLatitude())
        			+"&lng="+String.valueOf(mCurrentLocation.getLongitude());	
    		querystr=querystr+"&country_code="+country_code;
	        this.list_type=id;
        	break;
        	
        case  UPDATE_VENUE_PROFILE:
			// Reads the edited venue from the TitleView tag. Free-text fields are URL-encoded,
			// while type, status and coordinates are sent as stored.
			JSONObject j = (JSONObject)TitleView.getTag();
            filepath=nearby_svr+site+"/sc_functions.php";
    		querystr = "function_id="+String.valueOf(id)
	        		+"&userid="+userid
	        		+"&venue_id="+venue_id
	        		+"&lat1="+j.optString("lat")
	        		+"&lng1="+j.optString("lng");
		 	try {
			 		tmp=URLEncoder.encode (j.optString("name"),"UTF-8");	
			 		querystr=querystr+"&venue_name="+tmp;
			 		
			 		tmp=URLEncoder.encode (j.optString("venue_desc"),"UTF-8");	
			 		querystr=querystr+"&venue_desc="+tmp;
			 		querystr=querystr+"&venue_type="+j.optString("venue_type");
			 		
			 		tmp=URLEncoder.encode (j.optString("city"),"UTF-8");	
			 		querystr=querystr+"&city="+tmp;

			 		tmp=URLEncoder.encode(j.optString("locality"),"UTF-8");	
			 		querystr=querystr+"&locality="+tmp;
			 		
			 		querystr=querystr+"&venue_status="+j.optString("venue_status");
		 			querystr=querystr+"&country_code="+country_code;
		    		querystr=querystr+"&lat="+String.valueOf(mCurrentLocation.getLatitude())
			        	+"&lng="+String.valueOf(mCurrentLocation.getLongitude());
			}
			catch(UnsupportedEncodingException ex)
			{
			}
        	break;

			case 59:
				filepath=nearby_svr+site+"/sc_functions.php";
				jso=(JSONObject)view.getTag();
				querystr = "function_id="+String.valueOf(59)
						+"&userid="+userid
						+"&profile_id="+jso.optString("user_id");
				querystr=querystr+"&member_status="+jso.optString("new_member_status");
				querystr=querystr+"&venueid="+venue_id;
				break;

			case 62:
			case 63:
			case 64:
			case 65:
				// Without a location fix the search builds no URL and returns null. searchtxt is
				// URL-encoded because it is free text.
				if(mCurrentLocation!=null){
					try {
						tmp=URLEncoder.encode(String.valueOf(softnetclass.searchtxt),"UTF-8");
					}
					catch(UnsupportedEncodingException ex)
					{
						tmp=softnetclass.searchtxt;
					}
					filepath=nearby_svr+site+"/sc_functions.php";
					querystr = "function_id="+String.valueOf(id)
							+"&userid="+userid
							+"&txt="+tmp
							+"&mode="+String.valueOf(0)
							+"&id="+String.valueOf(0)
							+"&lat="+String.valueOf(mCurrentLocation.getLatitude())
							+"&lng="+String.valueOf(mCurrentLocation.getLongitude());
					querystr=querystr+"&country_code="+country_code;
				}
				break;

			case 85:
				// The script path here is a fixed "cafe" folder, not the site passed to the
				// constructor.
				filepath=nearby_svr+"cafe/sc_functions.php";
				jso=(JSONObject)view.getTag();
				bfollow=jso.optBoolean("isfollowing");
				querystr = "function_id="+String.valueOf(85)
						+"&userid="+userid
						+"&profile_id="+jso.optString("user_id");
				if(!bfollow){
					querystr=querystr+"&follow=1";
				}
				else{
					querystr=querystr+"&follow=0";
				}
				break;

			case 100:
				// The doctor list is asked for the device's local date, so day boundaries follow
				// the phone's clock.
				Calendar cal = Calendar.getInstance();
				String local_date=String.format("%04d-%02d-%02d",
						cal.get(Calendar.YEAR),cal.get(Calendar.MONTH)+1,cal.get(Calendar.DAY_OF_MONTH));
				filepath=nearby_svr+site+"/sc_functions.php";
				querystr = "function_id="+String.valueOf(100)
						+"&userid="+userid
						+"&venueid="+venue_id
						+"&mode="+String.valueOf(mode)
						+"&id="+String.valueOf(id_2)
						+"&local_date="+local_date;
				this.list_type=100;
				break;

			case 101:
				jso=(JSONObject)view.getTag();
				if(jso==null){
					Log.d(tag,"SC:jsonObj=null");
					break;
				}
				filepath=nearby_svr+site+"/sc_functions.php";
				querystr = "function_id="+String.valueOf(101)
						+"&userid="+userid
						+"&post_id="+jso.optString("post_ID");
				break;

            case  SET_VENUE_FOLLOW:
                // This request goes to actif_functions.php, which takes the command as id rather
                // than function_id.
                filepath=nearby_svr+"actif_functions.php";
                jso=(JSONObject)view.getTag();

                bfollow=jso.optBoolean("isfollowing");

                querystr = "id="+String.valueOf(SET_VENUE_FOLLOW)
                        +"&userid="+userid
                        +"&venueid="+jso.optString("venueid");

                if(!bfollow){
                    querystr=querystr+"&follow=1";
                }
                else{
                    querystr=querystr+"&follow=0";
                }
                break;

			case 300:
				command_id=300;
				filepath=nearby_svr+"actif_functions.php";
				// The date is the one captured when the screen was built, not re-read per request.
				querystr="id="+String.valueOf(command_id)
						+"&userid="+userid
						+"&venueid="+venue_id
						+"&year="+year
						+"&month="+month
						+"&day="+day;
				break;
        
        case GET_VENUE_COMMITTEE:
       	  command_id=GET_VENUE_COMMITTEE;
         	 filepath=nearby_svr+"actif_functions.php";
      	  		 querystr="id="+String.valueOf(command_id)+
  					 "&userid="+userid+
  					 "&venueid="+venue_id;
        	break;

        case  GET_VENUE_FOLLOWING:
           filepath=nearby_svr+"actif_functions.php";
    		// Same paging as the member list, but id_2 travels as "idd" for this script.
    		querystr = "id="+String.valueOf(id)
	        		+"&userid="+userid
        			+"&venueid="+venue_id
        			+"&mode="+String.valueOf(mode)
        			+"&idd="+String.valueOf(id_2)
        			+"&lat="+String.valueOf(mCurrentLocation.getLatitude())
        			+"&lng="+String.valueOf(mCurrentLocation.getLongitude());
    		
    		querystr=querystr+"&country_code="+country_code;
	        this.list_type=id;
        	break;

        	case  GET_VENUE_BANNER:
        		command_id=GET_VENUE_BANNER;
				filepath=nearby_svr+"actif_functions.php";
	        	querystr="id="+String.valueOf(command_id)
	        			+"&userid="+userid
	        			+"&venueid="+venue_id;
				break;

		default:
            break;
		}	
		Log.d(tag,"getUrl:"+filepath+"?"+querystr);
		return filepath;
	}
	
	/**
	 * Runs only when idle and after data has loaded. Member status 0 sends the bookmark toggle,
	 * status 1 asks to cancel the admin request first, and other statuses do nothing.
	 */
	public void book_mark_action(){
		
		if(bloading==true || data_loaded==false)
		{
			showMsg("process busy!");
			return;
		}
		try{
			
			JSONObject jso = (JSONObject)TitleView.getTag();
			// getInt throws when member_status is missing; the exception is logged and nothing is
			// sent.
			if(jso.getInt("member_status")==0){
				command_type=BOOK_MARK_ACTION;
				Log.d(tag,"res:"+jso.toString());
				if(do_server_action(command_type,TitleView,null)== false){
					showMsg("process busy!");
					return;
				}
			}
			else if (jso.getInt("member_status")==1){
				showMsg("Please cancel admin request!");
			}

		}catch(JSONException e){
			Log.d(tag,"MM:"+e.getMessage());
			return;
		}
	}

	/**
	 * Sends the follow toggle for the venue in TitleView, but only when no load is in progress and
	 * data has loaded.
	 */
	public void set_follow_action(){
		
		if(bloading==true || data_loaded==false)
		{
			showMsg("process busy!");
			return;
		}
		command_type=SET_VENUE_FOLLOW;
		if(do_server_action(command_type,TitleView,null)== false){
			showMsg("process busy!");
		}
	}

	/**
	 * Builds one doctor card from a doctor JSON. If a required key such as profile_url, title or
	 * availability is missing, the JSONException stops filling and the partly filled card is still
	 * returned.
	 */
	protected View add_doctor_layer(JSONObject jso){
		View view=((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.doc_items_layout,null);
		view.setTag(jso);
		AQuery aq=new AQuery(view);
		try {
			String url=jso.getString("profile_url");
			BitmapAjaxCallback bitmapAjaxCallback=new BitmapAjaxCallback() {
				@Override
				public void callback(String url, ImageView imageView, Bitmap bitmap, AjaxStatus status) {
					if(bitmap!=null){
						imageView.setImageBitmap(GLClockDesign.getCirclularBitmap(bitmap));
					}
				}
			};
			RelativeLayout image_layout=(RelativeLayout)view.findViewById(R.id.image_profile);
			// The round photo box is four fifths of viewWidth; with viewWidth 360 it is 288 by 288
			// pixels.
			image_layout.getLayoutParams().height=(int)(this.viewWidth*4.0F/5.0F);
			image_layout.getLayoutParams().width=(int)(this.viewWidth*4.0F/5.0F);
			image_layout.requestLayout();
			bitmapAjaxCallback.url(url).animation(-1).ratio(1.0F);
			aq.id(R.id.profile_img).image(bitmapAjaxCallback);

			// Only cards with appt_count get the count badge and the double-tap listener. A count
			// of 0 switches the badge to green.
			if(jso.has("appt_count")){
				((TextView)view.findViewById(R.id.appointment_count)).setText(jso.optString("appt_count"));
				if(jso.optInt("appt_count")==0){
					view.findViewById(R.id.appointment_count).setBackgroundResource(R.drawable.badge_circle_green);
				}
				view.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						viewobj=v;
						return gd.onTouchEvent(event);
					}
				});
				// The doctor with id 1 among the assigned ones is kept in docid and assigned;
				// every assigned card gets the light background.
				if(jso.has("assigned")){
					if(jso.has("id") && jso.optInt("id")==1){
						docid=jso.optString("userid");
						assigned=true;
					}
					view.findViewById(R.id.layoutday).setBackgroundResource(R.color.colorPrimaryLight);
				}
			}
			else{
				view.findViewById(R.id.appointment_count).setVisibility(View.GONE);
			}

			if(jso.has("queue_count")){
				((TextView)view.findViewById(R.id.queue_count)).setText(jso.optString("queue_count"));
			}
			else{
				view.findViewById(R.id.queue_count).setVisibility(View.GONE);
			}

			aq.id(R.id.tv_displayname).text(jso.getString("title")+" "+jso.getString("name"));
			aq.id(R.id.subclinic).text(jso.getString("subclinic"));
			aq.id(R.id.expertise).text(jso.getString("expertise"));

			if(jso.has("room_label")){
				// An empty or literal "null" label hides the view, but the text is still set
				// afterwards.
				if(jso.optString("room_label").length()==0){
					view.findViewById(R.id.room_label).setVisibility(View.GONE);
				}
				if(jso.optString("room_label").equals("null")){
					view.findViewById(R.id.room_label).setVisibility(View.GONE);
				}
				aq.id(R.id.room_label).text(jso.getString("room_label"));
			}
			else{
				view.findViewById(R.id.room_label).setVisibility(View.GONE);
			}

			LinearLayout buttons=(LinearLayout)view.findViewById(R.id.event_list_buttons11);
			ViewGroup.LayoutParams layoutParams=buttons.getLayoutParams();
			// The button row spans three viewWidths and is viewWidth plus a tenth high; with
			// viewWidth 360 that is 1080 by 396 pixels.
			layoutParams.width=this.viewWidth*3;
			layoutParams.height=this.viewWidth+this.viewWidth/10;
			buttons.setLayoutParams(layoutParams);

			if(jso.has("qualification")){
				if(jso.getString("qualification").length()==0){
					view.findViewById(R.id.qualification).setVisibility(View.GONE);
				}
				else{
					aq.id(R.id.qualification).text(jso.getString("qualification"));
				}
			}
			else{
				view.findViewById(R.id.qualification).setVisibility(View.GONE);
			}

			// Each of the three queue rows and its three fields is optional. A missing key leaves
			// the layout's default text.
			if(jso.has("queue_info1_q")){
				aq.id(R.id.queue_info1_q).text(jso.getString("queue_info1_q"));
			}
			if(jso.has("queue_info1_c")){
				aq.id(R.id.queue_info1_c).text(jso.getString("queue_info1_c"));
			}
			if(jso.has("queue_info1_w")){
				aq.id(R.id.queue_info1_w).text(jso.getString("queue_info1_w"));
			}
			if(jso.has("queue_info2_q")){
				aq.id(R.id.queue_info2_q).text(jso.getString("queue_info2_q"));
			}
			if(jso.has("queue_info2_c")){
				aq.id(R.id.queue_info2_c).text(jso.getString("queue_info2_c"));
			}
			if(jso.has("queue_info2_w")){
				aq.id(R.id.queue_info2_w).text(jso.getString("queue_info2_w"));
			}
			if(jso.has("queue_info3_q")){
				aq.id(R.id.queue_info3_q).text(jso.getString("queue_info3_q"));
			}
			if(jso.has("queue_info3_c")){
				aq.id(R.id.queue_info3_c).text(jso.getString("queue_info3_c"));
			}
			if(jso.has("queue_info3_w")){
				aq.id(R.id.queue_info3_w).text(jso.getString("queue_info3_w"));
			}

			aq.id(R.id.availability).text(jso.getString("availability"));
			aq.id(R.id.online).text(jso.getString("online")+" - "+jso.getString("onlineStatus"));
			((TextView)view.findViewById(R.id.tv_displayname)).setTag(jso);
			view.findViewById(R.id.profile_img).setTag(jso);
		} catch (JSONException e) {
		}
		return view;
	}
	
	@Override
	protected void InsertItems(int id, View view, JSONArray array,int i){

		JSONObject jso;
		Button button;
		
		switch(id){
			case 1:
				try {
					softnetclass.setLike(view,array.getJSONObject(i));
				} catch (JSONException e) {
				}
				break;

	        case GET_VENUE_PROFILE:
	        case UPDATE_VENUE_PROFILE:
	        	Log.d(tag,"vprofile:bfollow:1");
	        	if(opengl_enabled){
	            	try {
	                	// Each profile flag is copied only when its key is present, so a missing
	                	// key keeps the previous value.
	                	if (array.getJSONObject(i).has("member_status")){
	            			my_user_member_status=	array.getJSONObject(i).getInt("member_status");
	                	}
	                	if(array.getJSONObject(i).has("my_user_level")){
	            			my_user_level=	array.getJSONObject(i).getInt("my_user_level");
	                	}
	                	if(array.getJSONObject(i).has("venue_type_id")){
	            			venue_type_id =	array.getJSONObject(i).getInt("venue_type_id");
     		            }
	                	if(array.getJSONObject(i).has("doc_stat_enabled")){
	                		doc_stat_enabled =	array.getJSONObject(i).getInt("doc_stat_enabled");
     		 			}
	             		Log.d(tag,"vprofile: bfollow:5");
	                	// The profile JSON becomes the TitleView tag. update_venue,
	                	// book_mark_action, set_follow_action and the profile-update request all
	                	// read it from there.
	                	TitleView.setTag(array.getJSONObject(i));
	                	Log.d(tag,"vprofile:bfollow:2");
	                	InsertItem_Spesific(id, null,array,i);
		 	 			Log.d(tag,"vprofile:bfollow:3");
			   	 		// Progress stage 100 carries the profile object to the message handler.
			   	 		send_message(GET_VENUE_PROFILE,100,array.getJSONObject(i));	
			   	 		Log.d(tag,"vprofile:bfollow:4");
	                	Log.d(tag,"vprofile: bfollow:6");
	                	try {
	                		update_venue_info(array.getJSONObject(i));
	                	} catch (NullPointerException e) {
	                	}
	                	if (array.getJSONObject(i).getBoolean("isbookmark")){
	                		TextManager tm = mRenderer.tm;
	                	}
	            	} catch (JSONException e) {
	            	}
	        	}
	        	break;

			case 8:
				// Removes the view from the scroller layout and returns at once.
				rl.removeView(view);
				return;

			case 9:
				try {
					AQuery aq=new AQuery(view);
					aq.id(R.id.caption_id).text(array.getJSONObject(i).getString("post_title"));
					if(array.getJSONObject(i).getString("post_content").length()>0){
						view.findViewById(R.id.content_id).setVisibility(View.VISIBLE);
						aq.id(R.id.content_txt).text(array.getJSONObject(i).getString("post_content"));
					}
					else{
						view.findViewById(R.id.content_id).setVisibility(View.GONE);
					}
					if(array.getJSONObject(i).optString("target_id").equals("2")){
						view.findViewById(R.id.target_profile).setVisibility(View.VISIBLE);
						BitmapAjaxCallback bitmapAjaxCallback=new BitmapAjaxCallback() {
							@Override
							public void callback(String url, ImageView imageView, Bitmap bitmap, AjaxStatus status) {
								if(bitmap!=null){
									imageView.setImageBitmap(GLClockDesign.getCirclularBitmap(bitmap));
								}
							}
						};
						bitmapAjaxCallback.url(array.getJSONObject(i).getString("target_url")).animation(-1).ratio(1.0F);
						aq.id(R.id.target_profile_img).image(bitmapAjaxCallback);
						aq.id(R.id.target_profile_name).text(array.getJSONObject(i).getString("target_nickname"));
						aq.id(R.id.target_user_login).text("@"+array.getJSONObject(i).getString("target_user_login"));
					}
					else{
						view.findViewById(R.id.target_profile).setVisibility(View.GONE);
					}
					// Copies the saved fields back into the view's tag, so a later edit of the
					// same post starts from the server's values.
					jso=(JSONObject)view.getTag();
					jso.put("post_content",array.getJSONObject(i).getString("post_content"));
					jso.put("post_title",array.getJSONObject(i).getString("post_title"));
					jso.put("target_id",array.getJSONObject(i).getString("target_id"));
					jso.put("target_nickname",array.getJSONObject(i).getString("target_nickname"));
					jso.put("target_url",array.getJSONObject(i).getString("target_url"));
					jso.put("target_user_login",array.getJSONObject(i).getString("target_user_login"));
				} catch (JSONException e) {
				}
				break;

			case VENUE_POST_LIST:
				// Style 0 hands the item to insertLayerList1 and skips the base class.
				if(list_style==0){
					insertLayerList1(array,i);
					return;
				}
				super.InsertItems(id, view, array, i);
				break;

			case 19:
				try {
					new AQuery(view);
					// The server's isfollowing result is mirrored into the button, the tag and the
					// app helper's following store. Accounts with user_mode 1 show +REQUEST
					// instead of +FOLLOW.
					boolean isfollowing=array.getJSONObject(i).getBoolean("isfollowing");
					button=(Button)view.findViewById(R.id.follow_id);
					if(isfollowing){
						button.setBackgroundResource(R.drawable.button_bg_highlight);
						button.setText("FOLLOWING");
						jso=(JSONObject)view.getTag();
						jso.put("isfollowing",true);
						BravivexApplication.getHelper(context).add_following(jso);
						return;
					}
					button.setBackgroundResource(R.drawable.button_bg_highlight);
					button.setText("+FOLLOW");
					jso=(JSONObject)view.getTag();
					if(jso.getInt("user_mode")==1){
						button.setText("+REQUEST");
					}
					else{
						button.setText("+FOLLOW");
					}
					jso.put("isfollowing",false);
					BravivexApplication.getHelper(context).delete_following(jso);
				} catch (JSONException e) {
				}
				break;

			case BOOK_MARK_ACTION:
				try {
					boolean bookmark=array.getJSONObject(i).getBoolean("isbookmark");
					// Only bookmark results for the title view are applied. isfollowing is reset
					// to false unless the response carries it, then stage 300 passes the updated
					// JSON on.
					if(view==TitleView){
						jso=(JSONObject)view.getTag();
						jso.put("isfollowing",false);
						if(array.getJSONObject(i).has("isfollowing")){
							jso.put("isfollowing",array.getJSONObject(i).getBoolean("isfollowing"));
						}
						if(bookmark){
							jso.put("isbookmark",true);
							jso.put("bookmarks",array.getJSONObject(i).optInt("bookmarks"));
							send_message(BOOK_MARK_ACTION,300,0,jso);
							Log.d(tag,"res:"+jso.toString());
						}
						else{
							jso.put("isbookmark",false);
							jso.put("bookmarks",array.getJSONObject(i).optInt("bookmarks"));
							send_message(BOOK_MARK_ACTION,300,0,jso);
						}
						update_venue_info(jso);
					}
				} catch (JSONException e) {
				}
				break;

			case QUERY_BY_VENUE:
				try {
					softnetclass.update_header(view,array.getJSONObject(i),450);
				} catch (JSONException e) {
				}
				break;

			case GET_VENUE_BOOKMARKS:
			case GET_VENUE_MEMBERS:
			case 300:
			case GET_VENUE_FOLLOWING:
				super.InsertItems(id, view, array, i);
				break;

			case 59:
				try {
					jso=(JSONObject)view.getTag();
					// Member status codes map to labels in the same way as in InsertLayer. Any
					// unlisted code, for example 3 or 6, shows "Normal".
					int memberstatus=array.getJSONObject(i).getInt("member_status");
					jso.put("member_status",memberstatus);
					button=(Button)view.findViewById(R.id.status_id);
					if(memberstatus==2){
						button.setText("Admin");
					}
					else if(memberstatus==4){
						button.setText("Member");
					}
					else if(memberstatus==1){
						button.setText("Requesting");
					}
					else if(memberstatus==5){
						button.setText("Sub-Admin");
					}
					else if(memberstatus==9){
						button.setText("Owner");
					}
					else if(memberstatus==8){
						button.setText("Cashier");
					}
					else if(memberstatus==7){
						button.setText("Waiter");
					}
					else if(memberstatus==10){
						button.setText("Imam");
					}
					else if(memberstatus==12){
						button.setText("Bilal");
					}
					else if(memberstatus==11){
						button.setText("Comittee");
					}
					else{
						button.setText("Normal");
					}
				} catch (JSONException e) {
				}
				break;

			case 85:
				try {
					// The button is chosen by priority: an existing follow shows FOLLOWING, a
					// pending request shows REQUESTED, user_mode 1 shows +REQUEST, and otherwise
					// +FOLLOW.
					boolean requested=array.getJSONObject(i).getBoolean("requested");
					jso=(JSONObject)view.getTag();
					jso.put("requested",requested);
					boolean isfollowing=jso.getBoolean("isfollowing");
					button=(Button)view.findViewById(R.id.follow_id);
					if(isfollowing){
						button.setBackgroundResource(R.drawable.button_bg_highlight);
						button.setText("FOLLOWING");
						return;
					}
					button.setBackgroundResource(R.drawable.button_bg_highlight);
					if(requested){
						button.setBackgroundResource(R.drawable.button_bg_highlight);
						button.setText("REQUESTED");
						return;
					}
					if(jso.getInt("user_mode")==1){
						button.setText("+REQUEST");
						return;
					}
					button.setText("+FOLLOW");
				} catch (JSONException e) {
				}
				break;

			case 100:
				try {
					// Doctor cards go into hrl2, so the strip from InsertNearby2 must exist before
					// items for command 100 arrive.
					View doc_view=add_doctor_layer(array.getJSONObject(i));
					if(doc_view!=null){
						doc_view.setLayoutParams(new ViewGroup.LayoutParams(viewWidth*3,ViewGroup.LayoutParams.WRAP_CONTENT));
						hrl2.addView(doc_view);
					}
				} catch (JSONException e) {
				}
				break;
			
			case SET_VENUE_FOLLOW:
				try{
                    // Only results for the title view are applied. The input view is removed, the
                    // new follow state is stored in the tag and passed on through stage 300.
                    if (view == TitleView) {

                        if(UserInput!=null){
                            ((LinearLayout)TitleView.findViewById(R.id.event_list_buttons0)).removeView(UserInput);
                        }

                        jso = (JSONObject)view.getTag();

                        jso.put("isfollowing", array.getJSONObject(i).getBoolean("isfollowing"));

                        update_venue_info(jso);
                        send_message(id,300,0,jso);
                    }
				}catch(JSONException ee){
				
				}
				break;

        	default:
        		super.InsertItems(id, view, array,i);
        		break;
		}
	}
	
	/**
	 * Scales only when the size differs. For example, 712x204 to 1068x306 gives factors 1.5 and
	 * 1.5.
	 */
	public Bitmap getResizedBitmap2(Bitmap bm, int newWidth, int newHeight) {
		int width = bm.getWidth();
		int height = bm.getHeight();

		if (newWidth != width || newHeight != height){
			
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		// RESIZE THE BIT MAP
		matrix.postScale(scaleWidth, scaleHeight);
		 
		// "RECREATE" THE NEW BITMAP
		Bitmap resizedBitmap1 = Bitmap.createBitmap(
		bm, 0, 0, width, height, matrix, true); 
		
		// createBitmap may return the source unchanged. The source is recycled only when a new
		// bitmap was made, so the returned bitmap is never a recycled one.
		if(resizedBitmap1!=bm){
			bm.recycle();
		}
		return(resizedBitmap1);
		}
		return(bm);
	}
	
	/**
	 * Queues a card for background rendering. Committee cards (150) go straight in; events (100)
	 * and banners (200) go in only if their event_location can be unserialized and contains
	 * back_gnd_link. Any other command is ignored.
	 */
	void insertEvent(JSONObject j,View v,int cmd){
		if(cmd==150){
			eventDownload.insert_get(v, j, cmd);
			return;
		}
		if(cmd==100 || cmd==200){

				if(j.has("event_location")){
					Log.d(tag,"recurring: event_location:1");
    	 			// event_location holds a PHP-serialized array, which Pherialize turns into a
    	 			// MixedArray; back_gnd_link is copied into the JSON for GetRecurringEvent.
    	 			MixedArray array = Pherialize.unserialize(j.optString("event_location")).toArray();
    	 			if(array!=null){
						Log.d(tag,"recurring:event_location:2");
    	 				if(array.containsKey("back_gnd_link")){
							Log.d(tag,"recurring:event_location:3");
    	 					String tmp=array.getString("back_gnd_link");
							Log.d(tag,"recurring:back_gnd_link:"+tmp);
    	 					try {
								Log.d(tag,"recurring:event_location:4");
    	 						j.put("back_gnd_link", tmp);
    	 						eventDownload.insert_get(v, j, cmd);
   	 						} catch (JSONException e) {
    	 						
    	 					}
    	 				}
    	 			}
    	    	}
		}
	}

	@Override
	protected View InsertLayer(int id,JSONObject jso){
		
		View v;
		switch(id){
		case VENUE_POST_LIST:
			v=((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.news_layout,null);
			v.findViewById(R.id.profile_menu).setVisibility(View.GONE);
			v.findViewById(R.id.profile_venue).setVisibility(View.GONE);
			v.findViewById(R.id.profile_event).setVisibility(View.GONE);
			softnetclass.update_header(v,jso,450);
			return v;

		case GET_VENUE_BANNER:
			Log.d(tag,"banner:"+jso.toString());
			v=((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.recurring_event,null);
			// The full screen width (viewWidth*3) matches the width GetRecurringEvent scales the
			// bitmap to, minus its 12-pixel margin.
			v.setLayoutParams(new ViewGroup.LayoutParams(viewWidth*3,ViewGroup.LayoutParams.WRAP_CONTENT));
			insertEvent(jso,v,200);
			return v;

		case 300:
			Log.d(tag,"event:"+jso.toString());
			v=((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.recurring_event,null);
			v.setLayoutParams(new ViewGroup.LayoutParams(viewWidth*3,ViewGroup.LayoutParams.WRAP_CONTENT));
			insertEvent(jso,v,100);
			return v;

		case GET_VENUE_COMMITTEE:
			Log.d(tag,"committee:"+jso.toString());
			v=((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.recurring_event,null);
			v.setLayoutParams(new ViewGroup.LayoutParams(viewWidth*3,ViewGroup.LayoutParams.WRAP_CONTENT));
			insertEvent(jso,v,150);
			return v;

		case GET_VENUE_MEMBERS:
			v=((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.venue_member_item,null);
			v.setTag(jso);
			AQuery aq=new AQuery(v);
			try {
				int memberstatus=jso.getInt("member_status");
				BitmapAjaxCallback bitmapAjaxCallback=new BitmapAjaxCallback() {
					@Override
					public void callback(String url, ImageView imageView, Bitmap bitmap, AjaxStatus status) {
						if(bitmap!=null){
							imageView.setImageBitmap(GLClockDesign.getCirclularBitmap(bitmap));
						}
					}
				};
				bitmapAjaxCallback.url(jso.getString("profile_url")).animation(-1).ratio(1.0F);
				aq.id(R.id.profile_img).image(bitmapAjaxCallback);
				aq.id(R.id.tv_displayname).text(jso.getString("nickname"));
				aq.id(R.id.user_login).text("@"+jso.getString("user_login"));
				aq.id(R.id.user_motto).text(jso.getString("user_motto"));

				Button status_button=(Button)v.findViewById(R.id.status_id);
				if(memberstatus==2){
					status_button.setText("Admin");
				}
				else if(memberstatus==4){
					status_button.setText("Member");
				}
				else if(memberstatus==1){
					status_button.setText("Requesting");
				}
				else if(memberstatus==5){
					status_button.setText("Sub-Admin");
				}
				else if(memberstatus==9){
					status_button.setText("Owner");
				}
				else if(memberstatus==8){
					status_button.setText("Cashier");
				}
				else if(memberstatus==7){
					status_button.setText("Waiter");
				}
				else if(memberstatus==10){
					status_button.setText("Imam");
				}
				else if(memberstatus==12){
					status_button.setText("Bilal");
				}
				else if(memberstatus==11){
					status_button.setText("Comittee");
				}
				else{
					status_button.setText("Normal");
				}

				// Only a member with status 2 or a user level of 10 can open setMemberStatus from
				// the status button.
				if(my_user_member_status==2 || my_user_level==10){
					status_button.setTag(v);
					status_button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View b) {
							View parent=(View)b.getTag();
							setMemberStatus(parent);
						}
					});
				}

				TextView tv=(TextView)v.findViewById(R.id.tv_displayname);
				tv.setTag(jso);
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View b) {
						JSONObject jso=(JSONObject)b.getTag();
						Intent intent=new Intent(context,UserProfileActivity.class);
						try {
							intent.putExtra("userid",userid);
							intent.putExtra("profile_id",jso.getString("user_id"));
							// The edit flag is true only when the profile opened is the signed-in
							// user's own.
							if(jso.getString("user_id").equals(userid)){
								intent.putExtra("edit",true);
							}
							else{
								intent.putExtra("edit",false);
							}
						} catch (JSONException e) {
							Log.d(tag,"SC:"+e.getMessage());
						}
						context.startActivity(intent);
					}
				});

				v.findViewById(R.id.profile_img).setTag(jso);
				v.findViewById(R.id.profile_img).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View b) {
						JSONObject jso=(JSONObject)b.getTag();
						Intent intent=new Intent(context,UserProfileActivity.class);
						try {
							intent.putExtra("userid",userid);
							intent.putExtra("profile_id",jso.getString("user_id"));
							if(jso.getString("user_id").equals(userid)){
								intent.putExtra("edit",true);
							}
							else{
								intent.putExtra("edit",false);
							}
						} catch (JSONException e) {
							Log.d(tag,"SC:"+e.getMessage());
						}
						context.startActivity(intent);
					}
				});

				final Button but=(Button)v.findViewById(R.id.follow_id);
				// Your own row hides its follow button. The button state is still set below, even
				// though it is hidden.
				if(userid.equals(jso.getString("user_id"))){
					but.setVisibility(View.GONE);
				}
				if(jso.getBoolean("isfollowing")){
					but.setBackgroundResource(R.drawable.button_bg_highlight);
					but.setText("FOLLOWING");
					BravivexApplication.getHelper(context).add_following(jso);
				}
				else{
					but.setBackgroundResource(R.drawable.button_bg_highlight);
					if(jso.getBoolean("requested")){
						but.setBackgroundResource(R.drawable.button_bg_highlight);
						but.setText("REQUESTED");
					}
					else if(jso.getInt("user_mode")==1){
						but.setText("+REQUEST");
					}
					else{
						but.setText("+FOLLOW");
					}
				}
				but.setTag(v);
				but.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View b) {
						// Needs a signed-in user and an idle scroller. A private account
						// (user_mode 1) that is not yet followed gets a request through command
						// 85; any other case toggles the follow state through command 19.
						if(userid.length()==0){
							showMsg("Please sign-in");
							return;
						}
						if(bloading==false && data_loaded==true){
							View parent=(View)b.getTag();
							JSONObject jso=(JSONObject)parent.getTag();
							command_type=19;
							but.setBackgroundColor(Color.rgb(0, 255, 0));
							if(jso.optInt("user_mode")==1 && !jso.optBoolean("isfollowing")){
								((Button)b).setText("REQUESTING");
								if(!do_svr_action(85,parent,null,true)){
									showMsg("process busy!");
									return;
								}
							}
							else if(!do_server_action(19,parent,null)){
								showMsg("process busy!");
							}
						}
					}
				});
			} catch (JSONException e) {
			}
			return v;

		case GET_VENUE_BOOKMARKS:
		case GET_VENUE_FOLLOWING:
			// Bookmark and following rows share one layout and behave like member rows, except
			// they have no status button.
			v=((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.liker_item,null);
			v.setTag(jso);
			AQuery aql=new AQuery(v);
			try {
				BitmapAjaxCallback bitmapAjaxCallback=new BitmapAjaxCallback() {
					@Override
					public void callback(String url, ImageView imageView, Bitmap bitmap, AjaxStatus status) {
						if(bitmap!=null){
							imageView.setImageBitmap(GLClockDesign.getCirclularBitmap(bitmap));
						}
					}
				};
				bitmapAjaxCallback.url(jso.getString("profile_url")).animation(-1).ratio(1.0F);
				aql.id(R.id.profile_img).image(bitmapAjaxCallback);
				aql.id(R.id.tv_displayname).text(jso.getString("nickname"));
				aql.id(R.id.user_login).text("@"+jso.getString("user_login"));
				aql.id(R.id.user_motto).text(jso.getString("user_motto"));

				TextView tv=(TextView)v.findViewById(R.id.tv_displayname);
				tv.setTag(jso);
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View b) {
						JSONObject jso=(JSONObject)b.getTag();
						Intent intent=new Intent(context,UserProfileActivity.class);
						try {
							intent.putExtra("userid",userid);
							intent.putExtra("profile_id",jso.getString("user_id"));
							if(jso.getString("user_id").equals(userid)){
								intent.putExtra("edit",true);
							}
							else{
								intent.putExtra("edit",false);
							}
						} catch (JSONException e) {
							Log.d(tag,"SC:"+e.getMessage());
						}
						context.startActivity(intent);
					}
				});

				v.findViewById(R.id.profile_img).setTag(jso);
				v.findViewById(R.id.profile_img).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View b) {
						JSONObject jso=(JSONObject)b.getTag();
						Intent intent=new Intent(context,UserProfileActivity.class);
						try {
							intent.putExtra("userid",userid);
							intent.putExtra("profile_id",jso.getString("user_id"));
							if(jso.getString("user_id").equals(userid)){
								intent.putExtra("edit",true);
							}
							else{
								intent.putExtra("edit",false);
							}
						} catch (JSONException e) {
							Log.d(tag,"SC:"+e.getMessage());
						}
						context.startActivity(intent);
					}
				});

				final Button but=(Button)v.findViewById(R.id.follow_id);
				if(userid.equals(jso.getString("user_id"))){
					but.setVisibility(View.GONE);
				}
				if(jso.getBoolean("isfollowing")){
					but.setBackgroundResource(R.drawable.button_bg_highlight);
					but.setText("FOLLOWING");
					BravivexApplication.getHelper(context).add_following(jso);
				}
				else{
					but.setBackgroundResource(R.drawable.button_bg_highlight);
					if(jso.getBoolean("requested")){
						but.setBackgroundResource(R.drawable.button_bg_highlight);
						but.setText("REQUESTED");
					}
					else if(jso.getInt("user_mode")==1){
						but.setText("+REQUEST");
					}
					else{
						but.setText("+FOLLOW");
					}
				}
				but.setTag(v);
				but.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View b) {
						if(userid.length()==0){
							showMsg("Please sign-in");
							return;
						}
						if(bloading==false && data_loaded==true){
							View parent=(View)b.getTag();
							JSONObject jso=(JSONObject)parent.getTag();
							command_type=19;
							but.setBackgroundColor(Color.rgb(0, 255, 0));
							if(jso.optInt("user_mode")==1 && !jso.optBoolean("isfollowing")){
								((Button)b).setText("REQUESTING");
								if(!do_svr_action(85,parent,null,true)){
									showMsg("process busy!");
									return;
								}
							}
							else if(!do_server_action(19,parent,null)){
								showMsg("process busy!");
							}
						}
					}
				});
			} catch (JSONException e) {
			}
			return v;

        default:
        	return null;
        }
	}

    @Override
	protected void onPreAction(int id,View view,JSONArray array){
		if(id!=62){
			return;
		}
		softnetclass.jarray=array;
	}

	@Override
	protected void onInitAction(int id,View view,View remove){
		
		switch(id){
			case VENUE_POST_LIST:
			case VENUE_MENU_LIST:
			case GET_VENUE_BOOKMARKS:
			case GET_VENUE_MEMBERS:
			case GET_VENUE_FOLLOWING:
				TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.VISIBLE);
				if(BottomView!=null){
					BottomView.setVisibility(View.VISIBLE);
				}
				break;

			case GET_VENUE_BANNER:
			case 300:
			case GET_VENUE_COMMITTEE:
				Clear();
				TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.VISIBLE);
				if(BottomView!=null){
					BottomView.setVisibility(View.VISIBLE);
				}
				break;

			case 100:
				// The strip is built only once. Signed-in users get it in the title's button row;
				// otherwise it goes into the scroller layout at index 2, or at the end when the
				// layout has at most one child.
				if(nearby_view2==null){
					nearby_view2=InsertNearby2();
					if(login_ok){
						((LinearLayout)TitleView.findViewById(R.id.event_list_buttons0)).addView(nearby_view2);
					}
					else if(nearby_view2!=null){
						if(rl.getChildCount()>1){
							rl.addView(nearby_view2,2);
						}
						else{
							rl.addView(nearby_view2,rl.getChildCount());
						}
					}
				}
				break;
		}
	}
	
	/**
	 * Inflates the horizontal doctor strip and keeps its inner row in hrl2. The new button's
	 * handler posts message 2000 only for a signed-in user with GPS or network location enabled.
	 */
	protected View InsertNearby2(){
		Log.d(tag,"actif:InsertNearby2");
		LayoutInflater inflater = ( LayoutInflater ) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		View lview = inflater.inflate( R.layout.horiz_view_venue, null );
		
        hrl2=(LinearLayout)lview.findViewById(R.id.shapeLayout);
        horizontalScrollView2 = (HorizontalScrollView)lview.findViewById(R.id.horizontalScrollView1);
        TextView iv_nearby = (TextView)lview.findViewById(R.id.id_nearby_tv);

        lview.findViewById(R.id.new_button).setVisibility(View.GONE);
        lview.findViewById(R.id.enable_auto_nearby).setVisibility(View.GONE);

        lview.findViewById(R.id.new_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (login_ok) {

                    LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                    boolean gps_enabled = false;
                    boolean network_enabled = false;
                    // isProviderEnabled can throw on some devices, so each check falls back to
                    // false on its own.
                    try {
                        gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    } catch (Exception ex) {
                    }
                    try {
                        network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                    } catch (Exception ex) {
                    }
                    if (!gps_enabled && !network_enabled) {
                        showMsg("Please enable location services");
                    } else {
                        send_message(2000, null, null);
                    }
                }
                else{
                    showMsg("Please Register!");
                }
            }
        });

        iv_nearby.setText("Specialist Listing:");

        return(lview);
	}

	@Override
	protected void onPostAction(int id,View view,boolean error){
		switch(id){
			case 1:
				break;

			case GET_VENUE_PROFILE:
				Log.d(tag," GET_VENUE_PROFILE: Done");
				// get_profile makes the follow-up chain start once, even if the profile completes
				// again.
				if(opengl_enabled && !get_profile){
					get_profile=true;
					if(doc_stat_enabled==1){
						TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.GONE);
						if(get_doc_list){
							Log.d(tag," GET_DOC_LIST: start....");
							if(!do_server_action(100,null,null)){
								showMsg("process busy!");
							}
						}
						else{
							// The list state is reset before next_cmd runs, so its items start a
							// fresh list instead of being appended to the profile load.
							bfirst_loaded=false;
							list_type=next_cmd;
							last_index=-1;
							TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.VISIBLE);
							if(!do_server_action(next_cmd,null,null)){
								showMsg("process busy!");
							}
						}
					}
					else{
						bfirst_loaded=false;
						list_type=next_cmd;
						last_index=-1;
						TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.VISIBLE);
						if(!do_server_action(next_cmd,null,null)){
							showMsg("process busy!");
						}
					}
				}
				break;

			case VENUE_POST_LIST:
				send_message(VENUE_POST_LIST,101,null);
				TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.GONE);
				if(BottomView!=null){
					BottomView.setVisibility(View.GONE);
				}
				// Paged lists set bot_scroll and event lists clear it, so only the paged lists
				// load more on scrolling to the bottom.
				bot_scroll=true;
				break;

			case VENUE_MENU_LIST:
			case GET_VENUE_BOOKMARKS:
			case GET_VENUE_MEMBERS:
			case GET_VENUE_FOLLOWING:
				TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.GONE);
				if(BottomView!=null){
					BottomView.setVisibility(View.GONE);
				}
				bot_scroll=true;
				break;

			case 62:
				if(softnetclass.jarray!=null){
					send_message(62,view,null);
				}
				break;

			case GET_VENUE_BANNER:
			case GET_VENUE_COMMITTEE:
			case 300:
				TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.GONE);
				if(BottomView!=null){
					BottomView.setVisibility(View.GONE);
				}
				bot_scroll=false;
				break;

			case 100:
				// The doctor list finishing starts next_cmd with fresh list state, in the same way
				// as the branch without doctors.
				bfirst_loaded=false;
				list_type=next_cmd;
				last_index=-1;
				TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.GONE);
				if(!do_server_action(next_cmd,null,null)){
					showMsg("process busy!");
				}
				break;

			case 101:
				showMsg("Saved!");
				break;

			default:
				last_index=-1;
				TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.GONE);
				super.onPostAction(id,view,error);
				break;
		}
		command_type=0;
	}

	@Override
	public void LocationChanged(Location location){
		this.mCurrentLocation=location;
		Log.d(tag,"ws:LocationChanged");
		if(!location_changed_loaded){
			location_changed_loaded=true;
			bfirst_loaded=false;
			data_loaded=false;
			Log.d(tag,"ws:LocationChanged.1");
			firstLoad();
			Log.d(tag,"ws:LocationChanged.2");
		}
	}

	public void NavigateRoute(double lat,double lng){
		// Locale.ENGLISH keeps a dot as the decimal separator, so a comma locale cannot break the
		// coordinates. The place label is left empty.
		String uri=String.format(Locale.ENGLISH,"http://maps.google.com/maps?&daddr=%f,%f (%s)",lat,lng,"");
		Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse(uri));
		// The maps app is targeted by class name first. If it is absent, any ACTION_VIEW handler
		// is tried, and only then the install message is shown.
		intent.setClassName("com.google.android.apps.maps","com.google.android.maps.MapsActivity");
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			try {
				Intent unrestrictedIntent=new Intent(Intent.ACTION_VIEW,Uri.parse(uri));
				context.startActivity(unrestrictedIntent);
			} catch (ActivityNotFoundException innerEx) {
				Toast.makeText(context,"Please install a maps application",Toast.LENGTH_LONG).show();
			}
		}
	}

	public void drawPath(JSONObject result){
		// Draws the first route's overview polyline as separate two-point segments: n points give
		// n-1 segments, and 0 or 1 points draw nothing. A missing key stops drawing with no error
		// shown.
		try {
			List<LatLng> list=decodePoly(result.getJSONArray("routes").getJSONObject(0)
					.getJSONObject("overview_polyline").getString("points"));
			for(int z=0;z<list.size()-1;z++){
				LatLng src=list.get(z);
				LatLng dest=list.get(z+1);
				googleMap.addPolyline(new PolylineOptions()
						.add(new LatLng(src.latitude,src.longitude),new LatLng(dest.latitude,dest.longitude))
						.width(2.0F).color(Color.BLUE).geodesic(true));
			}
		} catch (JSONException e) {
		}
	}

	// decodes a Google encoded polyline string into points
	private List<LatLng> decodePoly(String encoded){
		// Decodes the encoded polyline format. Each coordinate is a zigzag-encoded delta written
		// in 5-bit chunks, and the deltas add up to coordinates in units of 1e-5 degrees.
		List<LatLng> poly=new ArrayList<LatLng>();
		int index=0;
		int len=encoded.length();
		int lat=0;
		int lng=0;
		while(index<len){
			int b;
			int shift=0;
			int result=0;
			do {
				// Subtracting 63 gives the chunk; bit 0x20 means another chunk follows. For
				// example, 'A' (65) gives 2, which ends the value with result 2.
				b=encoded.charAt(index++)-63;
				result|=(b & 0x1f)<<shift;
				shift+=5;
			} while(b>=0x20);
			// Zigzag decode: an even result halves to a positive delta (2 becomes 1), and an odd
			// result becomes a negative delta ('@' gives 1, and ~0 is -1).
			int dlat=((result & 1)!=0 ? ~(result>>1) : (result>>1));
			lat+=dlat;

			shift=0;
			result=0;
			do {
				b=encoded.charAt(index++)-63;
				result|=(b & 0x1f)<<shift;
				shift+=5;
			} while(b>=0x20);
			int dlng=((result & 1)!=0 ? ~(result>>1) : (result>>1));
			lng+=dlng;

			// Dividing by 100000 gives degrees; an accumulated 1 is 0.00001.
			poly.add(new LatLng(lat/100000.0,lng/100000.0));
		}
		return poly;
	}

	public String makeURL(double sourcelat,double sourcelog,double destlat,double destlog){
		// Builds a driving Directions request with alternatives; drawPath uses only the first
		// route.
		return "https://maps.googleapis.com/maps/api/directions/json?origin="+Double.toString(sourcelat)+","
				+Double.toString(sourcelog)+"&destination="+Double.toString(destlat)+","+Double.toString(destlog)
				+"&sensor=false&mode=driving&alternatives=true";
	}

	@Override
	protected boolean onPreprocess(int cmd,View view,JSONObject jsobj,boolean done){
		if(cmd!=VENUE_POST_LIST && cmd!=VENUE_MENU_LIST && cmd!=GET_VENUE_FOLLOWING
				&& cmd!=GET_VENUE_BOOKMARKS && cmd!=GET_VENUE_MEMBERS){
			return done;
		}
		try {
			id_2=jsobj.getInt("id");
			if(mode==0 && !done){
				done=true;
			}
			if(mode==1 && !done){
				return true;
			}
		} catch (JSONException e) {
		}
		return done;
	}

	private boolean checkSize(boolean width_ok,boolean height_ok){
		// True only when both the width and the height check pass.
		return width_ok && height_ok;
	}

	public void InitNavigateEvent(){
	}

	/**
	 * Empty here. It is called for each profile item after the TitleView tag has been set.
	 */
	protected void InsertItem_Spesific(int id, AQuery aq, JSONArray array, int i) {
	}

	View InsertMapLayer(){
		return null;
	}

	public void InsertUserInput(JSONObject jso){
	}

    /**
     * Returns null here, so InsertTitle returns null on devices with OpenGL ES 2.0.
     */
    protected View create_open_gl_view(){
    	return null;
    }

	protected void insertLayerList1(JSONArray array,int i){
	}

    protected void setCustomView(AQuery aq,JSONObject jso){
    }

    /**
     * Empty here. It is the action of the member status button that admins can click.
     */
    protected void setMemberStatus(View view) {
    }

	/**
	 * Empty here. It is called after profile, bookmark and follow results change the venue JSON.
	 */
	void update_venue_info(JSONObject jsobj){
	}

	/**
	 * Fetches a Directions route in the background and draws it on googleMap on the UI thread. A
	 * null result draws nothing.
	 */
	public class getRoute extends AsyncTask<Context, Void, JSONObject> {
		double sourcelat;
		double sourcelog;
		double destlat;
		double destlog;

		getRoute(double sourcelat,double sourcelog,double destlat,double destlog){
			this.sourcelat=sourcelat;
			this.sourcelog=sourcelog;
			this.destlat=destlat;
			this.destlog=destlog;
		}

		@Override
		protected JSONObject doInBackground(Context... params) {
			String url=makeURL(sourcelat,sourcelog,destlat,destlog);
			Log.d(tag,"WS:"+url);
			Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
			return JSONfunctions.getJSONObjectfromURL(url);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			if(result!=null){
				drawPath(result);
			}
		}
	}
	
	/**
	 * Renders one queued card bitmap in the background, fills the card on the UI thread, then
	 * hands the queue on to the next item.
	 */
	public class GetRecurringEvent extends AsyncTask<Void, Void, Bitmap> {

		boolean same_venue=true;
		Context context;
		JSONObject jso;
		int cmd;
		DrawEvent drawEvent;
		View ll;

		public  GetRecurringEvent(Context con,View ll,JSONObject jso,int cmd){
			context=con;
			this.jso=jso;
			this.cmd=cmd;
			drawEvent = new DrawEvent(context, jso,cmd);
			// Event and banner cards load their background from back_gnd_link; committee cards do
			// not use a link.
			if(cmd==100 || cmd==200){
				drawEvent.mUri=jso.optString("back_gnd_link");
				Log.d(tag,"recurring:"+drawEvent.mUri);
			}
			this.ll=ll;
		}

		@Override
		protected  Bitmap doInBackground(Void... params) {
			
			Bitmap tb=null;

			Log.d(tag,"committee:cmd:"+cmd);
	        switch(cmd){
				case 100:
				case 200:
	        		tb = drawEvent.getbitmap();
	        		break;
	        	case 150:
	        		// Committee cards are drawn on a blank 712x204 bitmap.
	        		Bitmap bitmap = Bitmap.createBitmap(712, 204, Bitmap.Config.ARGB_8888);
	        		tb = drawEvent.drawCommitte(bitmap);
	        		break;
	        }
	        
	        if(tb!=null){
	        	double ratio_w_h=(double)tb.getWidth()/tb.getHeight();
	        	// The bitmap is scaled to the full-width card minus 12 pixels, keeping its aspect
	        	// ratio. With viewWidth 360, a 712x204 bitmap becomes 1068x306.
	        	double target_w=(viewWidth*3)-12;
	        	Bitmap resized=getResizedBitmap2(tb,(int)target_w,(int)(target_w/ratio_w_h));
	        	if(resized!=tb){
	        		tb.recycle();
	        	}
	        	
	        	if(cmd==100 || cmd==200){
	        		// The event text is drawn after the resize, so it is laid out on the final
	        		// size.
	        		resized = drawEvent.drawEvent(resized,jso);
	        	}
	        	Log.d(tag,"recurring: ok:"+drawEvent.mUri);
	        	return resized;
	        }
	        Log.d(tag,"recurring: failed:"+drawEvent.mUri);
	        return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {

			super.onPostExecute(result);
			if(result!=null){
				TextView tv;
		    	  switch(cmd){
		      		case 100:
		      		case 200:
		      			((ImageView)ll.findViewById(R.id.back_img)).setImageBitmap(result);
		      			tv = ((TextView)ll.findViewById(R.id.venue_name));
		      			tv.setText(jso.optString("venue_name"));
		      			tv  = ((TextView)ll.findViewById(R.id.venue_distance));
		      			Double distance=jso.optDouble("distance");
		      			// optDouble gives NaN when distance is missing. A value of 3.456 prints as
		      			// "3.46km".
		      			tv.setText(String.format("%.2fkm", distance));
		      			ll.setTag(jso);
		      			// While same_venue is true, the distance and the more button are hidden.
		      			if(same_venue){
		      				tv.setVisibility(View.GONE);
		      			}

		      			Button btn=((Button)ll.findViewById(R.id.id_venue_more));
		      			if(same_venue){
		      				btn.setVisibility(View.GONE);
		      			}
		      			btn.setTag(ll);
		      			btn.setOnClickListener(new View.OnClickListener() {
		      	 			public void onClick(View v) {
		      	 				JSONObject jso = (JSONObject)((View)v.getTag()).getTag();

	  	 	    	 			Intent intent = new Intent(context, CafeActivity.class);
	  	 	    	 			intent.putExtra("userid", userid);
	  	 	    	 			intent.putExtra("venue_type_id", jso.optInt("venue_type_id"));
	  	 	    	 			// Any venue not marked PUBLIC opens with editing enabled.
	  	 	    	 			if(!jso.optString("public_status").equals("PUBLIC")){
	  	 	    	 				intent.putExtra("edit_enabled", true);
	  	 	    	 			}
	  	 	    	 			intent.putExtra("venueid", jso.optString("venueid"));
	  	 	        	 	    context.startActivity(intent);
		                    }
		      	 		});
		      			
		      			btn=((Button)ll.findViewById(R.id.id_share_event));
		      			btn.setTag(ll);
		      			btn.setOnClickListener(new View.OnClickListener() {
		      	 			public void onClick(View view) {

	      	 				   // The card's event_frame is rendered to a bitmap, written as a PNG
	      	 				   // to a fixed file name in the external folder, replacing the old
	      	 				   // one, and opened in ViewImageFull.
	      	 				   View viewx=((View)view.getTag()).findViewById(R.id.event_frame);

		                        Bitmap bitmap = getViewBitmap(viewx);
		                        if(bitmap!=null){
		                        	File file = BravivexApplication.get_external_path();
		                        	file=new File(file,"quran_share.png");
		                        	
		                        	if(file.exists())
		                        	{
		                        		file.delete();
		                        	}
		                        	Log.d(tag, "file-delete:"+file.getAbsolutePath());
		                        	
		                        	FileOutputStream fout;
									try {
										fout = new FileOutputStream(file);
										bitmap.compress(Bitmap.CompressFormat.PNG,  100, fout);
									    fout.flush();
									    fout.close();
									    
									    Log.d(tag, "save:"+file.getAbsolutePath());
									    
									    Intent intent = new Intent(context,ViewImageFull.class);
		                       			intent.putExtra("url_link", file.getAbsolutePath());
		                       			intent.putExtra("whatsapp_only", true);
		                       			intent.putExtra("userid", userid);
		                       			context.startActivity(intent);

									} catch (IOException e) {
										
									}
	                        
									bitmap.recycle();
		                        }
			               }
		      	 		});
		      			break;

		      		case 150:
						((ImageView)ll.findViewById(R.id.back_img)).setImageBitmap(result);
						tv  = ((TextView)ll.findViewById(R.id.venue_distance));
						if(same_venue){
							tv.setVisibility(View.GONE);
						}
						tv = ((TextView)ll.findViewById(R.id.venue_name));
						tv.setVisibility(View.GONE);
						((Button)ll.findViewById(R.id.id_venue_more)).setVisibility(View.GONE);
						((Button)ll.findViewById(R.id.id_share_event)).setVisibility(View.GONE);
						Log.d(tag, "committee: done here...");
		      			break;
		      	}
			}
	    	 // The finished head of the queue is removed even when rendering failed, so a bad item
	    	 // does not stall the queue. The next item starts, or bloading is cleared when none
	    	 // remain.
	    	 eventDownload._mutex.lock();
	    	 eventDownload.v.remove(0);
	    	 eventDownload._mutex.unlock();
	    	 
	    	 if(eventDownload.v.size()>0){
	    		 eventDownload.run();
	    	 }
	    	 else{
	    		 eventDownload._mutex.lock();
	    		 eventDownload.bloading=false;
	    		 eventDownload._mutex.unlock();
	    	 }
		}
	     
	    /**
	     * Re-measures and lays out the view at its current size, then draws it into a new ARGB
	     * bitmap. The view must already have a non-zero size, since createBitmap rejects zero
	     * width or height.
	     */
	    public Bitmap getViewBitmap(View v) {
	        Bitmap returnedBitmap = null;
	        int w = v.getWidth();
	        int h = v.getHeight();
	        int measuredWidth = View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY);  
	        int measuredHeight = View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY);
	        v.measure(measuredWidth, measuredHeight);  
	        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
	        returnedBitmap = Bitmap.createBitmap(w, h,
	                            Bitmap.Config.ARGB_8888);
	        Canvas c = new Canvas(returnedBitmap);
	        v.draw(c);
	        return returnedBitmap;
	    }
	}
	
	/**
	 * FIFO of cards waiting to render, processed one at a time. The item at index 0 is the one
	 * whose task is running, and GetRecurringEvent removes it when done.
	 */
	class EventDownload {
		
		public boolean bloading=false;
		public Vector<ActifQueue> v= new Vector<ActifQueue>();
		/**
		 * A fair lock, so waiting threads take it in arrival order.
		 */
		public final Lock _mutex = new ReentrantLock(true);
		protected Context context;
		
		EventDownload(Context con){
			context=con;
		}
		
		/**
		 * Starts a task for the head item and sets bloading; the item stays queued until its task
		 * finishes.
		 */
		void run(){
			_mutex.lock();
			if(v.size()>0){
				ActifQueue aq = v.elementAt(0);
				bloading=true;
				new GetRecurringEvent(context,aq.view,(JSONObject)aq.obj,aq.cmd).execute();
			}
			_mutex.unlock();
		}
		
		/**
		 * When idle, the item is queued and its task started at once. When busy, it is only queued
		 * and runs after the earlier items.
		 */
		void insert_get(View view,JSONObject j,int cmd){
		
			if(bloading==false){
				ActifQueue aq = new ActifQueue(cmd, j,view);
				_mutex.lock();
				bloading=true;
				v.add(aq);
				_mutex.unlock();
				new GetRecurringEvent(context,view,j,cmd).execute();
			}
			else{
				ActifQueue aq = new ActifQueue(cmd, j,view);
				_mutex.lock();
				v.add(aq);
				_mutex.unlock();
			}
		}
	}
}
