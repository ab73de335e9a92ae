/*
 * Builds and runs a venue profile screen on top of VenueOption. It adds an OpenGL clock header, a
 * panel of venue function buttons, a month bar for events, a box for sharing posts, and rows for
 * menu, event and rating lists. Button handlers set shared fields such as command_type, list_type,
 * init_cmd, mode, month, year, day and id_2, then call do_server_action with a numeric command.
 * The overridden getUrl turns that command and the tag JSON of the given view into a URL and fills
 * querystr. InsertItems, InsertLayer and onPreprocess shape the reply, and onPostAction marks the
 * button of the list that just loaded. Views carry their data in tags: TitleView holds the venue
 * JSON, the admin request button holds TitleView, and list rows hold their item JSON.
 */
package com.ixremex.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.GLClockDesign;
import com.bravivex.lib.GLSurf;
import com.bravivex.lib.BravivexApplication;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CafeProfile extends VenueOption {
	public int test_id=0;
	/**
	 * Path segment joined to nearby_svr for commands 51 and 26, as nearby_svr + site +
	 * "/sc_functions.php"; it is also passed to the superclass constructor.
	 */
	static final String site="apps";
	/**
	 * Venue function panel. It stays null until InsertItem_Spesific inflates it in OpenGL mode,
	 * and several methods check it for null before they touch its buttons.
	 */
	public View FunctionView=null;
	/**
	 * Month navigator for the event list. It is created when command 300 finishes, and it is
	 * removed and set back to null whenever another list button is pressed, so the next event load
	 * builds it again.
	 */
	public View NavigateEvent=null;
	/**
	 * The function button painted red for the list now shown. onPostAction repaints it with the
	 * normal highlight before marking the next one.
	 */
	public View active_view=null;
	/**
	 * Static, so each new profile's surface replaces the one stored by any earlier instance.
	 */
	public static GLSurf mGLView;
	/**
	 * Content of the admin request dialog. Its tag is the TitleView whose venue JSON receives the
	 * typed notes when Yes is pressed.
	 */
	private View lview=null;

	// confirms the admin request dialog and sends the entered notes with the request
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// Yes and No share this listener; only the positive button sends anything, and No just
			// closes the dialog.
			if (which == DialogInterface.BUTTON_POSITIVE) {
				try {
					EditText venue_contact=(EditText)lview.findViewById(R.id.venue_contact);
					// lview's tag is TitleView, whose own tag is the venue JSON. Storing
					// venue_contact there lets getUrl append it as the info parameter for command
					// 36.
					View LinearView=(View)lview.getTag();
					((JSONObject)LinearView.getTag()).put("venue_contact",venue_contact.getText().toString());
					((Button)LinearView.findViewById(R.id.admin_request)).setBackgroundColor(Color.rgb(0, 255, 0));
					// Command 36 sends the request. A false return is reported as busy; otherwise
					// the button stays green and a confirmation is shown.
					if (!do_server_action(36,LinearView,null)) {
						showMsg("process busy!");
					} else {
						showMsg("Request to be administrator");
					}
				} catch (JSONException e) {
				}
			}
		}
	};
	
    /**
     * Passes the fixed site path, the user and venue ids and the UI callback handler on to
     * VenueOption.
     */
    public CafeProfile(Context context, View view, String userid,String venueid,Handler uiCallback) {
        super(context, view, userid, venueid, site, uiCallback);
    }
    /**
     * Sends command 54 for a menu row. getUrl reads menuid and post_ID from the row's tag JSON and
     * adds the current location, and InsertItems passes the reply to softnetclass.update_header.
     */
    public void update_menu(View view) {
    	if (!do_server_action(54,view,null)) {
            showMsg("process busy!");
    	} else {
            showMsg("Wait...");
    		
    	}
    }
	@Override
	protected View create_open_gl_view() {
    	// Builds the header used in OpenGL mode: a time_line layout with its progress bar hidden,
    	// holding a square container into which a continuously rendering GLSurf with a GLVenue
    	// renderer is added.
    	LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);    	    			
      	View ll_bg=null;
    	ll_bg=li.inflate(R.layout.time_line,null);
    	
    	ll_bg.findViewById(R.id.pbHeaderProgress).setVisibility(View.GONE);
		
		// The renderer is stored both in the surface's mRenderer field and as its GL renderer, and
		// it gets mHandler so it can post messages back through this screen's handler.
		mGLView = new GLSurf(context);
		mRenderer = new GLVenue(context);
		mGLView.mRenderer = mRenderer;
		mGLView.setRenderer(mRenderer);
		
		// Render continuously
		mGLView.setRenderMode(GLSurf.RENDERMODE_CONTINUOUSLY);
		mRenderer.mMsgHandler=mHandler;
		li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View vg4 =li.inflate(R.layout.new_clock,null);
		LinearLayout opengl_clock=(LinearLayout)vg4.findViewById(R.id.opengl_clock_id);
		   RelativeLayout.LayoutParams  params1;
			
			params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					                                  RelativeLayout.LayoutParams.MATCH_PARENT);
		 opengl_clock.addView(mGLView, params1);
		 // Width and height are both the display width in pixels, so on a 1080-pixel-wide screen
		 // the clock container is 1080 by 1080.
		 int viewWidth = context.getResources().getDisplayMetrics().widthPixels;

 		RelativeLayout.LayoutParams  params;
 		
 		params = new RelativeLayout.LayoutParams(viewWidth, (int)viewWidth);
 			
 			opengl_clock.setLayoutParams(params);
    	LinearLayout item_controller1 = (LinearLayout) ll_bg.findViewById(R.id.event_list_buttons0);
    	item_controller1.addView(vg4);
    	return ll_bg;		
	}
    
    @Override
    public void InitNavigateEvent() {
    	// Adds the previous and next month bar under the title. Each arrow shifts month and year,
    	// resets day to 1 and reloads the event list with command 300; onPostAction for 300 then
    	// writes the month label.
    	LinearLayout item_controller = (LinearLayout) TitleView.findViewById(R.id.event_list_buttons0);
	  	LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);    	    			
    	NavigateEvent = li.inflate(R.layout.navigate_event,null);
    			

    	RelativeLayout ll_prev = (RelativeLayout) NavigateEvent.findViewById(R.id.prev);
    	RelativeLayout ll_next = (RelativeLayout) NavigateEvent.findViewById(R.id.next);
    	ll_next.setOnClickListener(new OnClickListener() {
    			public void onClick(View view) {
    				month++;
    				// Wraps forward, so month 12 plus one becomes month 1 of the following year.
    				if (month>12) {
    					year++;
    					month = 1;
    				}
    				// Each month change starts from the first day.
    				day=1;
      			    		

    		        if (!bloading && data_loaded) {
    		        	// command_type is set before the request so later handling knows the event
    		        	// list is the one loading.
    		        	command_type = 300;
    		        	mode=0;
    		        	FunctionView.findViewById(R.id.id_event).setBackgroundColor(Color.rgb(0, 255, 0));
    		        	if (!do_server_action(300,TitleView,null)) {
    		        		showMsg("process busy!");
    		        	}
    		        } else {
    		        	showMsg("process busy!");
    		        }
    			}
    	});
    	ll_prev.setOnClickListener(new OnClickListener() {
    			public void onClick(View view) {
    			
    				month--;
    				// Wraps backward, so month 1 minus one becomes month 12 of the previous year.
    				if (month<=0) {
    					year--;
    					month = 12;
    				}
    				day=1;
    		        if (!bloading && data_loaded) {
    		        	command_type = 300;
    		        	FunctionView.findViewById(R.id.id_event).setBackgroundColor(Color.rgb(0, 255, 0));
    		        	if (!do_server_action(300,TitleView,null)) {
    		        		showMsg("process busy!");
    		        	}
    		        } else {
    		        	showMsg("process busy!");
    		        }
    			}
    	});
		item_controller.addView(NavigateEvent);
    }
	@Override
	public void InsertUserInput(JSONObject jsonObj) {
		// Only a signed-in user gets the share box. For a restaurant (venue_type_id 2) it inflates
		// the restaurant layout; otherwise it inflates the generic one.
		if (login_ok) {
	    	LinearLayout item_controller = (LinearLayout) TitleView.findViewById(R.id.event_list_buttons0);
		  	LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);    	    			
	    	
	    	// Also stores the venue type in the shared field, which setMemberStatus and
	    	// update_venue_info read later.
	    	venue_type_id=jsonObj.optInt("venue_type_id");
	    	if (venue_type_id==2) {
		    	UserInput = li.inflate(R.layout.share_venue_restaurant,null);
	    	} else {
	    	    UserInput = li.inflate(R.layout.share_something,null);
	    	}
	    	AQuery aq4 = new AQuery(UserInput);
	    	DatabaseHandler db = BravivexApplication.getHelper(context);
	    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			// The profile picture comes first from a local file recorded in the database under
			// userid + "_profile". If there is no entry or the file is gone, the profile_url
			// preference is used, which defaults to an empty string.
			File f=BravivexApplication.get_external_path();
			String profile_url="";
			String link_file=db.get_link_file_by_id(userid + "_profile");
			if (link_file.length()>0) {
				File img = new File(f, link_file);
				if (img.exists()) {
					profile_url=img.getAbsolutePath();
				} else {
					profile_url=pref.getString("profile_url", "");
				}
			} else {
				profile_url=pref.getString("profile_url", "");
			}
	        BitmapAjaxCallback cb = new BitmapAjaxCallback() {
					@Override				
	   			public void callback(String url,ImageView iv,Bitmap bm,AjaxStatus status)
				{
	   				Bitmap btmp;
	   				
	   				// Square bitmaps are rounded with a radius of half their width, so a 200 by
	   				// 200 image gets radius 100 and shows as a circle. Non-square and null bitmaps
	   				// are set as they are.
	   				if (bm!=null && bm.getHeight()==bm.getWidth()) {
	   					btmp=GLClockDesign.getRoundedCornerBitmap(bm,bm.getWidth()/2);
	   					iv.setImageBitmap(btmp);
	   				} else {
	   					iv.setImageBitmap(bm);
	   				}
		        }
	        };
			// Fades the image in and asks AQuery for a 1:1 display ratio.
			cb.url(profile_url).animation(AQuery.FADE_IN).ratio(1);
			aq4.id(R.id.profile_img).image(cb);

	    	 
	    		 UserInput.findViewById(R.id.id_share_post).setOnClickListener(new OnClickListener() {
	    			 public void onClick(View view) {
	    				 // Sign-in is checked again at click time, because login_ok can change
	    				 // after the box is built.
	    				 if (login_ok) {
	    					 // Sharing a post and sharing an event go through send_message with
	    					 // codes 345 and 346; the restaurant menu button below uses 347.
	    					 send_message(345,0,null);
	    				 } else {
	    					 showMsg("Please Sign-in");
	    				 }
	    			 }
	    		 });
	    		 UserInput.findViewById(R.id.id_share_event).setOnClickListener(new OnClickListener() {
	    			 public void onClick(View view) {
	    				 if (login_ok) {
	    					 send_message(346,0,null);
	    				 } else {
	    					 showMsg("Please Sign-in");
	    				 }
	    			 }
	    		 });
	    		 // The menu share button exists only in the restaurant layout, so its listener is
	    		 // attached only when venue_type_id is 2.
	    		 if (venue_type_id==2) {
		    		 UserInput.findViewById(R.id.id_share_menu).setOnClickListener(new OnClickListener() {
		    			 public void onClick(View view) {
		    				 send_message(347,0,null);
		    			 }
		    		 });
		        }
	    	 item_controller.addView(UserInput);
		}
	}	
	@Override
	protected String getUrl(int command_id,View view) {
        // Maps a command id to its endpoint URL. As a side effect it fills the shared querystr
        // field with that command's parameters, because the return value holds only the URL. Ids
        // not listed here go to VenueOption.getUrl. Commands 47, 32 and 10 return null when the
        // view has no tag JSON.
        JSONObject jsonObj;
        String urlSource;
        // Command 54 reads menuid and post_ID from the row's tag JSON and needs mCurrentLocation
        // to be set for the lat and lng values.
        if (command_id == 54) {
        	jsonObj = (JSONObject) view.getTag();
			urlSource = nearby_svr+"apps/sc_functions.php";
	        querystr = "function_id="+String.valueOf(command_id)+"&userid="+userid+"&menuid="+jsonObj.optString("menuid") + "&post_ID="+jsonObj.optString("post_ID");
            querystr += "&lat="+String.valueOf(mCurrentLocation.getLatitude()) + "&lng="+String.valueOf(mCurrentLocation.getLongitude());
         } else if (command_id == 47) {		        	
         	jsonObj = (JSONObject) view.getTag();
     		if (jsonObj != null) {
     			urlSource = nearby_svr+"apps/sc_functions.php";
     	        querystr = "function_id="+String.valueOf(47)+"&userid="+userid+"&menuid="+jsonObj.optString("menuid");
     	        
     	       try {
     	    	   querystr+="&menu_name="+URLEncoder.encode(jsonObj.optString("menu_name_temp"), "UTF-8");
     	    	   querystr+="&menu_desc="+URLEncoder.encode(jsonObj.optString("menu_desc_temp"), "UTF-8");
     	    	   querystr+="&sub_category="+URLEncoder.encode(jsonObj.optString("sub_category_temp"), "UTF-8");     	    	           	    	     	    	   
     	    	   querystr+="&menu_type="+jsonObj.optString("menu_type_temp");
     	    	   querystr+="&price_unit="+jsonObj.optString("price_unit_temp");
				} catch (UnsupportedEncodingException e) {
				} 
     		} else {
         		urlSource = null;
     		}
         } else if (command_id == 32) {
         	jsonObj = (JSONObject) view.getTag();
     		if (jsonObj != null) {
     			urlSource = nearby_svr+"apps/sc_functions.php";
     	        querystr = "function_id="+String.valueOf(32)+"&userid="+userid+"&eventid="+jsonObj.optString("menuid");
     	       try {
     	    	   URLEncoder.encode(userid, "UTF-8");
     	    	   String event_query="function_id=32" +"&userid="+userid;
     	    	   event_query+="&event_name="+URLEncoder.encode(jsonObj.optString("event_name"), "UTF-8");
     	    	   event_query+="&event_desc="+URLEncoder.encode(jsonObj.optString("event_desc"), "UTF-8");
     	    	   event_query+="&speakers="+URLEncoder.encode(jsonObj.optString("speakers"), "UTF-8");
     	    	   event_query+="&duration="+jsonObj.optString("duration");
     	    	   event_query+="&start_date="+URLEncoder.encode(jsonObj.optString("start_date"), "UTF-8");
     	    	   event_query+="&venueid="+venue_id;
     	    	   event_query+="&eventid="+jsonObj.optString("eventid");
     	    	   // querystr is overwritten here, so none of the menuid-based string built above
     	    	   // is kept.
     	    	   querystr=event_query;
				} catch (UnsupportedEncodingException e) {
				}
     		} else {
         		urlSource = null;
     		}
          } else if (command_id == 51) {
          	urlSource = nearby_svr+site+ "/sc_functions.php";
          	this.command_id = 51;
          	list_type = command_id;
          	querystr = "function_id="+String.valueOf(command_id)+"&userid="+userid + "&venueid="+venue_id+"&mode="+String.valueOf(mode)+"&id="+String.valueOf(id_2) + "&lat="+String.valueOf(mCurrentLocation.getLatitude()) + "&lng="+String.valueOf(mCurrentLocation.getLongitude());        	
           }else if (command_id == 53) {
              	urlSource = nearby_svr+"actif_functions.php";
              	querystr = "id="+String.valueOf(53)+"&userid="+userid + "&venueid="+venue_id+"&mode="+String.valueOf(mode)+"&idd"+"="+String.valueOf(id_2) + "&lat="+String.valueOf(mCurrentLocation.getLatitude()) + "&lng="+String.valueOf(mCurrentLocation.getLongitude());        	
              	querystr+="&country_code="+country_code;
              	this.list_type=53;
           } else if (command_id == 33) {
            	jsonObj = (JSONObject) view.getTag();
    			urlSource = nearby_svr+"apps/sc_functions.php";
    	        querystr = "function_id="+String.valueOf(command_id)+"&userid="+userid+"&eventid="+jsonObj.optString("eventid") + "&post_ID="+jsonObj.optString("post_ID");
                querystr += "&lat="+String.valueOf(mCurrentLocation.getLatitude()) + "&lng="+String.valueOf(mCurrentLocation.getLongitude());
       	 } else if (command_id == 26) {
          	urlSource = nearby_svr+site+ "/sc_functions.php";
          	querystr = "function_id="+String.valueOf(command_id)+"&userid="+userid + "&venueid="+venue_id+"&mode="+String.valueOf(mode)+"&id="+String.valueOf(id_2) + "&lat="+String.valueOf(mCurrentLocation.getLatitude()) + "&lng="+String.valueOf(mCurrentLocation.getLongitude());        	
          	querystr+="&country_code="+country_code;
         } else if (command_id==36 || command_id == 37) {
      		jsonObj = (JSONObject) view.getTag();
			urlSource = nearby_svr+"actif_functions.php";
	        querystr = "id="+String.valueOf(command_id)+"&userid="+userid + "&venueid="+jsonObj.optString("venueid");
	        if (jsonObj.has("venue_contact")) {
	          try {
	            querystr+="&info="+URLEncoder.encode(jsonObj.optString("venue_contact"), "UTF-8");
	          } catch (UnsupportedEncodingException e) {
	          }
	        } else {
	          querystr+="&info=";
	        }
	        querystr+="&administered="+jsonObj.optString("administered");
         } else if (command_id == 10) {
        	jsonObj = (JSONObject) view.getTag();
    		if (jsonObj != null) {
    			urlSource = nearby_svr+"apps/sc_functions.php";
    	        querystr = "function_id="+String.valueOf(10)+"&userid="+userid+"&menuid="+jsonObj.optString("menuid") + "&set_rating="+jsonObj.optString("set_rating");
    		} else {
    			Log.d(tag,"jsonObj=null");
        		urlSource = null;
    		}
         } else {
      		return super.getUrl(command_id, view);	
         }
        Log.d(tag,"getUrl:"+urlSource+"?"+querystr);
		return urlSource;
	}
	@Override
	protected void setMemberStatus(View view) {
		// Chooses the role dialog by venue type: type 2 gets the restaurant roles, types 1 and 7
		// get the mosque roles, and any other type gets the general set.
		JSONObject jsonObj=(JSONObject)view.getTag();
		if (venue_type_id==2) {
			setRestaurantMemberRestaurant(view);
		} else if (venue_type_id==1 ||venue_type_id==7 ) 
		{
			setMasjidMemberStatus(view);
		} else {
			setOtherMemberStatus(view);
		}		
	}
	
	/**
	 * Shows a single-choice role dialog for the member in the view's tag JSON, with the current
	 * role preselected. A pick stores the matching code as new_member_status and sends command 59.
	 */
	protected void setRestaurantMemberRestaurant(View view) {
		// List positions map to status codes Admin 2, Member 4, Non-Member 0, Sub-Admin 5, Waiter
		// 7, Cashier 8 and Owner 9. Both switches below must stay in the same order as this list.
		final String[] member_status=new String[]{" Admin "," Member "," Non-Member "," Sub-Admin "," Waiter "," Cashier "," Owner "};
		final JSONObject jso=(JSONObject)view.getTag();
			AlertDialog.Builder status_selection_dialog = new AlertDialog.Builder(this.context);
			status_selection_dialog.setTitle("Change Member Status?");
			                                 
			int new_member_status_id;
			new_member_status_id=jso.optInt("member_status");
			int selected = 0;
			// Any status not listed, 9 included, preselects the last entry; for example status 3
			// opens with Owner checked.
			switch (new_member_status_id) {
			  case 2 : //admin
				  selected=0;
	                 break;	
			  case 4 : //member
				  selected=1;
	                 break;	
			  case 0: //non-member
				  selected=2;
	                 break;	
			  case 5: //sub-admin
				  selected=3;
	          		break;
		      case 7: //Waiter
		    	  selected=4;		    		  
		                 break;	
		      case 8: //Cashier
		    	  selected=5;
		                 break;	    		  
		
			  default : //Owner
				  selected=6;
				  break;
			}
			
			status_selection_dialog.setSingleChoiceItems(member_status, selected,
		                                               new DialogInterface.OnClickListener() {
		                 public void onClick(DialogInterface dialog, int item) {
		                	 switch (item) {
		                	 case 0: //Admin
		                			 try {
										jso.put("new_member_status",2);						     
										do_server_action(59,view,null);
									} catch (JSONException e) {
									}
		                			 break;
		                	 case 1:  //Member
		                			 try {
										jso.put("new_member_status",4);
										do_server_action(59,view,null);									     
									} catch (JSONException e) {
									}
		                			 break;
		                	 case 2:  //non-Member
		   	                	try {
										jso.put("new_member_status",0);						     
										do_server_action(59,view,null);
									} catch (JSONException e) {
									}
		                			 break;
		                	 case 3:  //Sub-Admin
	                			 try {
										jso.put("new_member_status",5);
										do_server_action(59,view,null);									     
									} catch (JSONException e) {
									}
	                			 break;
		                	 case 4:  //Waiter
	                			 try {
										jso.put("new_member_status",7);
										do_server_action(59,view,null);									     
									} catch (JSONException e) {
									}
	                			 break;
		                	 case 5:  //Cashier
	                			 try {
										jso.put("new_member_status",8);
										do_server_action(59,view,null);									     
									} catch (JSONException e) {
									}
	                			 break;
		                	 case 6:  //Owner
	                			 try {
										jso.put("new_member_status",9);
										do_server_action(59,view,null);									     
									} catch (JSONException e) {
									}
	                			 break;
		                			 
		                	 }
		                	 // The dialog closes right after the pick, without waiting for command
		                	 // 59 to finish.
		                	 statusDialog.dismiss();
		             }
		          });
		          statusDialog = status_selection_dialog.create();
		          statusDialog.show();		
	}

	/**
	 * Shared by the three role dialogs. Each one stores its dialog here so its item listener can
	 * dismiss it.
	 */
	private AlertDialog statusDialog;
	/**
	 * Same flow as the restaurant dialog, but positions 4 to 6 map to Imam 10, Committee 11 and
	 * Bilal 12. Unknown statuses preselect Bilal.
	 */
	protected void setMasjidMemberStatus(View view) {
		final String[] member_status=new String[]{" Admin "," Member "," Non-Member "," Sub-Admin "," Imam "," Comittee "," Bilal "};
		final JSONObject jso=(JSONObject)view.getTag();
			AlertDialog.Builder status_selection_dialog = new AlertDialog.Builder(this.context);
			status_selection_dialog.setTitle("Change Member Status?");
			                                 
			int new_member_status_id;
			new_member_status_id=jso.optInt("member_status");
			int selected = 0;
			switch (new_member_status_id) {
			  case 2 : //admin
				  selected=0;
	                 break;	
			  case 4 : //member
				  selected=1;
	                 break;	
			  case 0: //non-member
				  selected=2;
	                 break;	
			  case 5: //sub-admin
				  selected=3;
	          		break;
		      case 10: //imam
		    	  selected=4;		    		  
		                 break;	
		      case 11: //comitee
		    	  selected=5;
		                 break;	    		  
		
			  default : //bilal
				  selected=6;
				  break;
			}
			
			status_selection_dialog.setSingleChoiceItems(member_status, selected,
		                                               new DialogInterface.OnClickListener() {
		                 public void onClick(DialogInterface dialog, int item) {
		                	 switch (item) {
		                	 case 0: //Admin
		                			 try {
										jso.put("new_member_status",2);						     
										do_server_action(59,view,null);
									} catch (JSONException e) {
									}
		                			 break;
		                	 case 1:  //Member
		                			 try {
										jso.put("new_member_status",4);
										do_server_action(59,view,null);									     
									} catch (JSONException e) {
									}
		                			 break;
		                	 case 2:  //non-Member
		   	                	try {
										jso.put("new_member_status",0);						     
										do_server_action(59,view,null);
									} catch (JSONException e) {
									}
		                			 break;
		                	 case 3:  //Sub-Admin
	                			 try {
										jso.put("new_member_status",5);
										do_server_action(59,view,null);									     
									} catch (JSONException e) {
									}
	                			 break;
		                	 case 4:  //Imam
	                			 try {
										jso.put("new_member_status",10);
										do_server_action(59,view,null);									     
									} catch (JSONException e) {
									}
	                			 break;
		                	 case 5:  //comitee
	                			 try {
										jso.put("new_member_status",11);
										do_server_action(59,view,null);									     
									} catch (JSONException e) {
									}
	                			 break;
		                	 case 6:  //bilal
	                			 try {
										jso.put("new_member_status",12);
										do_server_action(59,view,null);									     
									} catch (JSONException e) {
									}
	                			 break;
		                			 
		                	 }
		                	 statusDialog.dismiss();
		             }
		          });
		          statusDialog = status_selection_dialog.create();
		          statusDialog.show();		
	}
	/**
	 * Same flow again for other venue types. Positions 4 to 6 map to Committee 11, Cashier 8 and
	 * Owner 9, and unknown statuses preselect Owner.
	 */
	protected void setOtherMemberStatus(View view) {
		final String[] member_status=new String[]{" Admin "," Member "," Non-Member "," Sub-Admin "," Comittee "," Cashier "," Owner "};
		final JSONObject jso=(JSONObject)view.getTag();
			AlertDialog.Builder status_selection_dialog = new AlertDialog.Builder(this.context);
			status_selection_dialog.setTitle("Change Member Status?");
			                                 
			int new_member_status_id;
			new_member_status_id=jso.optInt("member_status");
			int selected = 0;
			switch (new_member_status_id) {
			  case 2 : //admin
				  selected=0;
	                 break;	
			  case 4 : //member
				  selected=1;
	                 break;	
			  case 0: //non-member
				  selected=2;
	                 break;	
			  case 5: //sub-admin
				  selected=3;
	          		break;
		      case 11: //Comittee
		    	  selected=4;		    		  
		                 break;	
		      case 8: //Cashier
		    	  selected=5;
		                 break;	    		  
		
			  default : //Owner
				  selected=6;
				  break;
			}
			
			status_selection_dialog.setSingleChoiceItems(member_status, selected,
		                                               new DialogInterface.OnClickListener() {
		                 public void onClick(DialogInterface dialog, int item) {
		                	 switch (item) {
		                	 case 0: //Admin
		                			 try {
										jso.put("new_member_status",2);						     
										do_server_action(59,view,null);
									} catch (JSONException e) {
									}
		                			 break;
		                	 case 1:  //Member
		                			 try {
										jso.put("new_member_status",4);
										do_server_action(59,view,null);									     
									} catch (JSONException e) {
									}
		                			 break;
		                	 case 2:  //non-Member
		   	                	try {
										jso.put("new_member_status",0);						     
										do_server_action(59,view,null);
									} catch (JSONException e) {
									}
		                			 break;
		                	 case 3:  //Sub-Admin
	                			 try {
										jso.put("new_member_status",5);
										do_server_action(59,view,null);									     
									} catch (JSONException e) {
									}
	                			 break;
		                	 case 4:  //comitee
	                			 try {
										jso.put("new_member_status",11);
										do_server_action(59,view,null);									     
									} catch (JSONException e) {
									}
	                			 break;
		                	 case 5:  //Cashier
	                			 try {
										jso.put("new_member_status",8);
										do_server_action(59,view,null);									     
									} catch (JSONException e) {
									}
	                			 break;
		                	 case 6:  //Owner
	                			 try {
										jso.put("new_member_status",9);
										do_server_action(59,view,null);									     
									} catch (JSONException e) {
									}
	                			 break;
		                			 
		                	 }
		                	 statusDialog.dismiss();
		             }
		          });
		          statusDialog = status_selection_dialog.create();
		          statusDialog.show();		
	}
	@Override
	protected View InsertLayer(int list_type, JSONObject jsonObj) {
		// Builds one list row: a menu card for type 53, an event card for 26 and a rating row for
		// 51; VenueOption builds all other types. Each row is tagged with its JSON. If a required
		// key is missing, filling stops at that point, but the partly filled row is still
		// returned.
		LayoutInflater li;
		AQuery aq4;
		View vg4=null;
		
		switch(list_type) {
		case 53:
			Log.d(tag,"5...here");
			li=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vg4=li.inflate(R.layout.new_venue_menu,null);
			vg4.setTag(jsonObj);
	    	aq4 = new AQuery(vg4);
	    	try {
				if (jsonObj.has("url_link"))  {
					// The AQuery arguments cache the image in memory and on file, scale it to a
					// target width of 200 pixels, and keep its own aspect ratio through
					// Float.MAX_VALUE.
					aq4.id(R.id.profile_img).progress(null).image(jsonObj.getString("url_link"), true, true,200,0,null,-1,Float.MAX_VALUE);  
				} 
		    	 aq4.id(R.id.nickname).text(jsonObj.getString("nickname"));
		    	 aq4.id(R.id.user_login).text("@"+ jsonObj.getString("user_login"));
		    	 aq4.id(R.id.user_motto).text(jsonObj.getString("user_motto"));
		    	 aq4.id(R.id.tv_rating_value).text(String.format("%.2f", jsonObj.getDouble("rating")));
		    	 aq4.id(R.id.tv_total_rating).text(jsonObj.optString("total_rating"));
		    	 aq4.id(R.id.tv_displayname).text(jsonObj.getString("name"));
		    	 // currency_format is used as a format string for price_unit. For example, "%.2f"
		    	 // with 3.5 gives "3.50", which follows the currency and a space.
		    	 aq4.id(R.id.price_unit).text(jsonObj.getString("currency")+" "+String.format(jsonObj.getString("currency_format"),jsonObj.getDouble("price_unit")));
				if (jsonObj.has("profile_url"))  {
		           aq4.id(R.id.user_profile_img).progress(null).image(jsonObj.getString("profile_url"), true, true,200,0,null,-1,Float.MAX_VALUE);  
				} 
				((RatingBar)vg4.findViewById(R.id.ratingBar1)).setRating((float)jsonObj.getDouble("rating"));			           
				TextView nickname=(TextView)vg4.findViewById(R.id.nickname);
				nickname.setTag(jsonObj);
				nickname.setOnClickListener(new OnClickListener() {
					public void onClick(View view) {
						try {
							JSONObject jsonObj2=(JSONObject)view.getTag();
							Intent intent = null;
							intent = new Intent(context,UserProfileActivity.class);
					        intent.putExtra("userid",userid);
					        intent.putExtra("profile_id",jsonObj2.getString("userid"));	       					       
							// The profile opens in edit mode only when the row's userid matches
							// the signed-in user.
							if (jsonObj2.getString("userid").equals(userid)) {
								intent.putExtra("edit",true);
							} else {
								intent.putExtra("edit",false);
							}
							context.startActivity(intent);
						} catch (JSONException e) {
						}
					}
				});
				TextView user_name=(TextView)vg4.findViewById(R.id.tv_displayname);
				user_name.setTag(jsonObj);
				user_name.setOnClickListener(new OnClickListener() {
					public void onClick(View view) {
						try {
							JSONObject jsonObj2=(JSONObject)view.getTag();
							// Tapping the menu name opens that menu's page, using the menuid and
							// venueid from the row JSON.
							Intent intent = new Intent(context,MenuActivity.class);
							intent.putExtra("menuid",jsonObj2.getString("menuid"));
					        intent.putExtra("userid",userid);		        
					        intent.putExtra("venueid",jsonObj2.getString("venueid"));
				            context.startActivity(intent);
						} catch (JSONException e) {
						}
				   } 
			    });
			} catch (JSONException e2) {
			}	    	
	    	break;	
		case 26:
			Log.d(tag,"5...here");
			li=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vg4=li.inflate(R.layout.menu_item_grid,null);
			vg4.setTag(jsonObj);
	    	aq4 = new AQuery(vg4);
	    	try {
				if (jsonObj.has("url_link"))  {
					aq4.id(R.id.profile_img).progress(null).image(jsonObj.getString("url_link"), true, true,200,0,null,-1,Float.MAX_VALUE);  
					 
				} 
		    	 aq4.id(R.id.tv_cafe_name).text(jsonObj.getString("nickname"));
		    	 aq4.id(R.id.tv_displayname).text(jsonObj.getString("event_name"));
		    	 aq4.id(R.id.id_event_desc).text(jsonObj.getString("event_desc"));
		           // Unlike the other row types, profile_url is required here. Without it
		           // getString throws, and the two click handlers below are not attached.
		           aq4.id(R.id.user_profile_img).progress(null).image(jsonObj.getString("profile_url"), true, true,200,0,null,-1,Float.MAX_VALUE);  
				TextView nickname=(TextView)vg4.findViewById(R.id.tv_cafe_name);
				nickname.setTag(jsonObj);
				nickname.setOnClickListener(new OnClickListener() {
					public void onClick(View view) {
						try {
							JSONObject jsonObj2=(JSONObject)view.getTag();
							Intent intent = null;
							intent = new Intent(context,UserProfileActivity.class);
					        intent.putExtra("userid",userid);
					        intent.putExtra("profile_id",jsonObj2.getString("userid"));	       					       
							if (jsonObj2.getString("userid").equals(userid)) {
								intent.putExtra("edit",true);
							} else {
								intent.putExtra("edit",false);
							}
							context.startActivity(intent);
						} catch (JSONException e) {
						}
					}
				});
				TextView user_name=(TextView)vg4.findViewById(R.id.tv_displayname);
				user_name.setTag(jsonObj);
				user_name.setOnClickListener(new OnClickListener() {
					public void onClick(View view) {
						// Opening an event needs a signed-in user; an empty userid only shows a
						// prompt.
						if (userid.length()==0) {
							showMsg("Please sign-in");
						} else {
							try {
								JSONObject jsonObj=(JSONObject)view.getTag();
								Intent intent = new Intent(context,EventActivity.class);
								intent.putExtra("eventid",jsonObj.getString("eventid"));
								intent.putExtra("userid",userid);		        
								intent.putExtra("venueid",jsonObj.getString("venueid"));
								context.startActivity(intent);
							} catch (JSONException e) {
							}
						}
					}
				});
			} catch (JSONException e2) {
			}
	    	
	    	break;	
		case 51:
			li=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vg4=li.inflate(R.layout.my_menu_by_user,null);
			vg4.setTag(jsonObj);
	    	aq4 = new AQuery(vg4);
	    	try {
				if (jsonObj.has("url_link"))  {
		           aq4.id(R.id.menu_img).progress(null).image(jsonObj.getString("url_link"), true, true,200,0,null,-1,Float.MAX_VALUE);  
				} 
		    	 // Rating rows show the reviewer's name, login, the two-decimal rating and stars
		    	 // taken from the same rating value.
		    	 aq4.id(R.id.user_name).text(jsonObj.getString("nickname"));
		    	 aq4.id(R.id.user_login).text("@"+jsonObj.getString("user_login"));
		    	 aq4.id(R.id.tv_rating_value).text(String.format("%.2f", jsonObj.getDouble("rating")));
				if (jsonObj.has("profile_url"))  {
		           aq4.id(R.id.user_img).progress(null).image(jsonObj.getString("profile_url"), true, true,200,0,null,-1,Float.MAX_VALUE);  
				} 
				aq4.id(R.id.menu_name).text(jsonObj.getString("name"));
				((RatingBar)vg4.findViewById(R.id.ratingBar1)).setRating((float)jsonObj.getDouble("rating"));			           
 				TextView item_name=(TextView)vg4.findViewById(R.id.menu_name);
 			   	item_name.setTag(jsonObj);
 			   	item_name.setOnClickListener(new OnClickListener() {
 			   		public void onClick(View view) {
 			   			try {
							JSONObject jsonObj=(JSONObject)view.getTag();
							Intent intent = new Intent(context,MenuActivity.class);
							intent.putExtra("menuid",jsonObj.getString("menuid"));
							intent.putExtra("userid",userid);		        
							intent.putExtra("venueid",jsonObj.getString("venueid"));
				            context.startActivity(intent);
						} catch (JSONException e) {
						}
 			   		}
 			   	});
			} catch (JSONException e2) {
			}
	    	break;	
           default:
        	vg4= super.InsertLayer(list_type,jsonObj);
	    	break;
		}
		return vg4;
	}
	
	@Override
	protected void setCustomView(AQuery aq,JSONObject jsonObj) {	
		// In OpenGL mode the function panel covers this, so nothing is changed. Otherwise the
		// rating button becomes an EVENTS button that shows the event count and opens the event
		// list.
		if (opengl_enabled) {
			return;
		}
		aq.id(R.id.id_ratings).text(jsonObj.optString("events"));
		aq.id(R.id.id_rating).text("EVENTS");
		Button profile_button=(Button)TitleView.findViewById(R.id.id_rating);
		profile_button.setTag(jsonObj);
		profile_button.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				if (userid.length()==0) {
					showMsg("Please sign-in");
				} else {
					if (!bloading) {
				      JSONObject jsonObj;						             
					  try {
						  jsonObj=(JSONObject)view.getTag();					        	  
				          Intent intent = new Intent(context,EventListActivity.class);
				          boolean isbookmark;
				          int role;
				          isbookmark=jsonObj.getBoolean("isbookmark");
				          role=jsonObj.getInt("member_status");
                           intent.putExtra("camera",false);
				          
				          // The list opens writable only when isbookmark is true and member_status
				          // is 2; every other combination opens read-only.
				          if (isbookmark && (role==2)) {
				        	  intent.putExtra("readonly",false);						        	  
				          } else {
				        	  intent.putExtra("readonly",true);
				          }
  			    		  intent.putExtra("lat",mCurrentLocation.getLatitude());
  			    		  intent.putExtra("lng",mCurrentLocation.getLongitude());
  			    		  intent.putExtra("userid",userid);
  			    		  intent.putExtra("venueid",jsonObj.getString("venueid"));
  			    		  intent.putExtra("venue_name",jsonObj.getString("name"));
				          context.startActivity(intent);	
				      } catch (JSONException e) {
					}
				 }
			 }
			}
		});
	}
	
	@Override
	protected void InsertItem_Spesific(int resId,AQuery aq4, JSONArray jsonArray, int layer) {
		// In OpenGL mode, builds the function panel once from the venue at jsonArray[layer].
		// FunctionView stays set afterwards, so later calls do nothing. In the other mode it
		// rewires the menu button to load menus (53) for restaurants or ratings (51) for other
		// venues.
		if (opengl_enabled) {
			if (FunctionView==null) {
				
				
				LinearLayout item_controller = (LinearLayout) TitleView.findViewById(R.id.event_list_buttons0);
				LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);    	    			 
				try {
		         	FunctionView = (View) li.inflate(R.layout.venue_info, null);
			    	
		         	int widthPixels = context.getResources().getDisplayMetrics().widthPixels;

			 		RelativeLayout.LayoutParams  params;
			 		
			 		// The map container is the screen width by a third of it, for example 1080 by
			 		// 360, with 10-pixel margins. It is hidden right after it is sized.
			 		params = new RelativeLayout.LayoutParams(widthPixels, (int)(widthPixels/3));
			 		params.topMargin=10;
			 		params.leftMargin=10;
			 		params.rightMargin=10;
			 		params.bottomMargin=10;
			   	    // Manage and SMS buttons are shown only to venue admins (status 2) or to users
			   	    // at level 10.
			   	    if ((my_user_member_status!=2) && (my_user_level!=10)) {
			   	    	FunctionView.findViewById(R.id.id_manage).setVisibility(View.GONE);
			   	    	FunctionView.findViewById(R.id.id_sms_setting).setVisibility(View.GONE);
			   	    } else {
			   		 FunctionView.findViewById(R.id.id_manage).setOnClickListener(new OnClickListener() {
				   			 public void onClick(View btn_view) {
					    		 Intent intent = new Intent(context,ManageUserActivity.class);
					        	 intent.putExtra("userid",userid);
					        	 intent.putExtra("venueid",venue_id);		      		        	 
					        	 context.startActivity(intent);		
						   	 }							   		 
						  });
		                 FunctionView.findViewById(R.id.id_sms_setting).setOnClickListener( new OnClickListener() {
	    		    	 public void onClick(View btn_view) {
		    		    		 Intent intent = new Intent(context,SMSNotifyListActivity.class);
		    		        	 intent.putExtra("userid",userid);
		    		        	 intent.putExtra("venueid",venue_id);		      		        	 
		    		        	 context.startActivity(intent);		
		    			   	 }							   		 
		    			  });
		   	    }
			   	 
			   	 // When doc_stat_enabled is 0 the appointment button is hidden; otherwise it opens
			   	 // the doctor search for this venue.
			   	 if (doc_stat_enabled==0) {
			   		 FunctionView.findViewById(R.id.id_appointment).setVisibility(View.GONE);
			   	 } else {
			   		FunctionView.findViewById(R.id.id_appointment).setOnClickListener(new OnClickListener() {
			   			 public void onClick(View btn_view) {
			   		    	 Intent intent = new Intent(context,FindDoctorActivity.class);
			   		    	intent.putExtra("userid",userid);
			   		    	intent.putExtra("venueid",venue_id);		      		        	 
			   		    	intent.putExtra("APP_ID","actif");
			   		    	context.startActivity(intent);		
			   			 }
			   		});
			   	 }
		   		FunctionView.findViewById(R.id.map_container).setLayoutParams(params);
		   		FunctionView.findViewById(R.id.map_container).setVisibility(View.GONE);
				AQuery aq5=new AQuery(FunctionView);
                BravivexApplication.getHelper(this.context);            
	             try {
	            	 // Counts are read with optString, so a missing count shows as empty text. If
	            	 // jsonArray has no object at layer, the exception is caught further down and
	            	 // none of the handlers below are attached, but the panel is still added.
	            	 aq5.id(R.id.id_venue_marker).text(jsonArray.getJSONObject(layer).optString("bookmarks"));
	                 aq5.id(R.id.id_venue_follower).text(jsonArray.getJSONObject(layer).optString("followers"));
	                 aq5.id(R.id.id_venue_member).text(jsonArray.getJSONObject(layer).optString("members"));

	    		 FunctionView.findViewById(R.id.id_bookmark).setOnClickListener(new OnClickListener() {
	    			 public void onClick(View view) {
	    				 if (login_ok) {
					   			 if (!bloading && data_loaded ) {
							        	 try {
							        		 // Role comes from TitleView's JSON at click time.
							        		 // Only role 0 sends the bookmark command 22; role 1
							        		 // is told to cancel its request, 4 that it is a
							        		 // member, and any other role that it is admin.
							        		 JSONObject jsonObj=(JSONObject)TitleView.getTag();
							        		 int role=jsonObj.getInt("member_status");
							        		 if (role==0) {
							        			 command_type = 22;
							        			 Log.d(tag,"res:"+jsonObj.toString());
							        		     FunctionView.findViewById(R.id.id_bookmark).setBackgroundColor(Color.rgb(0, 255, 0));
									        	 if (!do_server_action(22,TitleView,null)) {			    	
									        		 showMsg("process busy!");
									        	 }
							        		 } else if (role==1) {
							        			 showMsg("Please cancel admin request!");
							        		 } else if (role==4) {
							        			 showMsg("Your are member!");
							        		 } else {
							        			 showMsg("Your are admin!");
							        		 }
							        	 } catch (JSONException e) {
							        		 Log.d(tag,"err:"+e.getMessage());
							        	 }								        	
							      } else {
							        	showMsg("process busy!");
							      }
						   } else {
						   		mRenderer.showMsg("Please Sign-in!");
						   }
						   	 }							   		 
						  });							    		 
	    		 
	    		 
	    		   
	    		  FunctionView.findViewById(R.id.id_follow).setOnClickListener(new OnClickListener() {
	    			  public void onClick(View view) {
						    		   if (login_ok) {
								   			 if (!bloading && data_loaded ) {
								   				 // Following, like the banner, home and list buttons
								   				 // below, removes the month bar and sets
								   				 // NavigateEvent to null, so only the event button
								   				 // keeps it.
								   				 command_type = 150;		
								   			     mode=0;
								   			     if (NavigateEvent!=null) {
											          LinearLayout item_controller = (LinearLayout) TitleView.findViewById(R.id.event_list_buttons0);
											          item_controller.removeView(NavigateEvent);
										         }		               
										         NavigateEvent=null;
										         
								   			     list_type=command_type;
								   			     FunctionView.findViewById(R.id.id_follow).setBackgroundColor(Color.rgb(0, 255, 0));
								   			     if (!do_server_action(150,TitleView,null)) {
								   			    	showMsg("process busy!");
								   			     }
								   			 } else {
								   				showMsg("process busy!");
								   			 }
							   		   } else {
							   			  showMsg("Please sign-in!");
							   		   }
							   	 }							   		 
					    	});	    		
	  		
	    		 FunctionView.findViewById(R.id.id_direction).setOnClickListener(new OnClickListener() {
		    			 public void onClick(View view) {
		    		    	 // The venue's lat and lng are read with optDouble, which yields NaN
		    		    	 // when a key is missing.
		    		    	 JSONObject jsonObj=(JSONObject)TitleView.getTag();
		    		    	 NavigateRoute(jsonObj.optDouble("lat"),jsonObj.optDouble("lng"));
		    			 }
		    	 });
	    		 
	    		 
	    		FunctionView.findViewById(R.id.id_venue_order).setOnClickListener(new OnClickListener() {
		    			 public void onClick(View view) {
		    				 // Ordering opens the order screen only for a signed-in user.
		    				 if (login_ok) {
		                		Intent intent = new Intent(context,OrderActivity.class);
			        		    intent.putExtra("venueid",venue_id);
			        		    intent.putExtra("userid",userid);
			        			context.startActivity(intent);
		                     } else {
		                    	showMsg("Please Sign-in!"); 
		                     }
		    		    	
		    			 }
	    			});	
	    		 
	    		FunctionView.findViewById(R.id.id_event).setOnClickListener(new OnClickListener() {
		    			 public void onClick(View view) {
								   			 if (!bloading && data_loaded ) {
								   				 // The event button leaves NavigateEvent in place, so
								   				 // the month bar survives while moving between event
								   				 // loads.
								   				 command_type = 300;		
								   			     mode=0;
										         list_type=command_type;
								   			     FunctionView.findViewById(R.id.id_event).setBackgroundColor(Color.rgb(0, 255, 0));
								   			     if (!do_server_action(300,TitleView,null)) {
								   			    	showMsg("process busy!");
								   			     }
								   			 } else {
								   				showMsg("process busy!");
								   			 }
							   	 }							   		 
							  });	
	    		 
		    	FunctionView.findViewById(R.id.id_banner).setOnClickListener(new OnClickListener() {
		    			  public void onClick(View view) {
									   			 if (!bloading && data_loaded ) {
									   				 command_type = 304;		
									   			     mode=0;
									   			  if (NavigateEvent!=null) {
												          LinearLayout item_controller = (LinearLayout) TitleView.findViewById(R.id.event_list_buttons0);
												          item_controller.removeView(NavigateEvent);
											         }		               
											         NavigateEvent=null;
									   			     list_type=command_type;
									   			     FunctionView.findViewById(R.id.id_banner).setBackgroundColor(Color.rgb(0, 255, 0));
									   			     if (!do_server_action(304,TitleView,null)) {
									   			    	showMsg("process busy!");
									   			     }
									   			 } else {
									   				showMsg("process busy!");
									   			 }
							   	 }							   		 
						  });				    		 
	    		

	    		FunctionView.findViewById(R.id.id_home).setOnClickListener(new OnClickListener() {
		    			 public void onClick(View view) {
				   				if (!bloading && data_loaded ) {
						   			 command_type = 11;
						   			 list_type=command_type;
						   			 if (NavigateEvent!=null) {
							          LinearLayout item_controller = (LinearLayout) TitleView.findViewById(R.id.event_list_buttons0);
							          item_controller.removeView(NavigateEvent);
							         }		               
							         NavigateEvent=null;
						   			 mode=0;
						   			 // Clear empties the current list before the home list (11) is
						   			 // requested.
						   			 Clear();
						   			 FunctionView.findViewById(R.id.id_home).setBackgroundColor(Color.rgb(0, 255, 0));
						   			 if (!do_server_action(command_type,TitleView,null)) {
						   			    showMsg("process busy!");
						   			 }
						   		} else {
						   				showMsg("process busy!");
						   		}
							}							   		 
						  });
	    		FunctionView.findViewById(R.id.id_committee).setOnClickListener(new OnClickListener() {
		    			 public void onClick(View view) {
				   				if (!bloading && data_loaded ) {
						   			 command_type = 301;
						   			 list_type=command_type;
						   			 mode=0;
						   			 if (NavigateEvent!=null) {
								          LinearLayout item_controller = (LinearLayout) TitleView.findViewById(R.id.event_list_buttons0);
								          item_controller.removeView(NavigateEvent);
								     }		               
								     NavigateEvent=null;
						   			 FunctionView.findViewById(R.id.id_committee).setBackgroundColor(Color.rgb(0, 255, 0));
						   			 if (!do_server_action(command_type,TitleView,null)) {
						   			    showMsg("process busy!");
						   			 }
						   		} else {
						   				showMsg("process busy!");
						   		}
							}							   		 
						  });
	       	FunctionView.findViewById(R.id.id_venue_member_control).setOnClickListener(new OnClickListener() {
		    			 public void onClick(View view) {
				   				if (!bloading && data_loaded ) {
						   			 // The member (41), bookmark (40), follower (302) and menu
						   			 // (53) buttons also set init_cmd to their command and clear
						   			 // the list before sending it.
						   			 command_type = 41;
						   			 init_cmd=command_type;
		    			    	     list_type=command_type;
						   			 if (NavigateEvent!=null) {
							          LinearLayout item_controller = (LinearLayout) TitleView.findViewById(R.id.event_list_buttons0);
							          item_controller.removeView(NavigateEvent);
							         }		                
							         NavigateEvent=null;
						   			 mode=0;
						   			 Log.d(tag,"venue:clear list");
						   			 Clear();
						   			 FunctionView.findViewById(R.id.id_venue_member_control).setBackgroundColor(Color.rgb(0, 255, 0));
						   			 if (!do_server_action(command_type,TitleView,null)) {
						   			    showMsg("process busy!");
						   			 }
						   		} else {
						   				showMsg("process busy!");
						   		}
							}							   		 
						  });
	    		 FunctionView.findViewById(R.id.id_venue_marker_control).setOnClickListener(new OnClickListener() {
		    			 public void onClick(View view) {
				   				if (!bloading && data_loaded ) {
						   			 command_type = 40;
						   			 init_cmd=command_type;
		    			    	     list_type=command_type;
						   			 if (NavigateEvent!=null) {
							          LinearLayout item_controller = (LinearLayout) TitleView.findViewById(R.id.event_list_buttons0);
							          item_controller.removeView(NavigateEvent);
							         }		               
							         NavigateEvent=null;
						   			 mode=0;
						   			 Log.d(tag,"venue:clear list");
						   			 Clear();
						   			 FunctionView.findViewById(R.id.id_venue_marker_control).setBackgroundColor(Color.rgb(0, 255, 0));
						   			 if (!do_server_action(command_type,TitleView,null)) {
						   			    showMsg("process busy!");
						   			 }
						   		} else {
						   				showMsg("process busy!");
						   		}
							}							   		 
						  });
	    		 FunctionView.findViewById(R.id.id_venue_follower_control).setOnClickListener(new OnClickListener() {
		    			 public void onClick(View view) {
				   				if (!bloading && data_loaded ) {
						   			 command_type = 302;
						   			 init_cmd=command_type;
		    			    	     list_type=command_type;
						   			 if (NavigateEvent!=null) {
							          LinearLayout item_controller = (LinearLayout) TitleView.findViewById(R.id.event_list_buttons0);
							          item_controller.removeView(NavigateEvent);
							         }		            
							         NavigateEvent=null;
						   			 mode=0;
						   			 Log.d(tag,"venue:clear list");
						   			 Clear();
						   			 FunctionView.findViewById(R.id.id_venue_follower_control).setBackgroundColor(Color.rgb(0, 255, 0));
						   			 if (!do_server_action(command_type,TitleView,null)) {
						   			    showMsg("process busy!");
						   			 }
						   		} else {
						   				showMsg("process busy!");
						   		}
							}							   		 
						  });	    		
	    		 FunctionView.findViewById(R.id.id_menu).setOnClickListener(new OnClickListener() {
		    			 public void onClick(View view) {
		    				 if (!bloading && data_loaded ) {
				   			 command_type = 53;
				   			 init_cmd=command_type;
    			    	     list_type=command_type;
				   			 if (NavigateEvent!=null) {
					          LinearLayout item_controller = (LinearLayout) TitleView.findViewById(R.id.event_list_buttons0);
					          item_controller.removeView(NavigateEvent);
					         }		               
					         NavigateEvent=null;
				   			 mode=0;
				   			 Log.d(tag,"venue:clear list");
				   			 Clear();
				   			 FunctionView.findViewById(R.id.id_menu).setBackgroundColor(Color.rgb(0, 255, 0));
				   			 if (!do_server_action(command_type,TitleView,null)) {
				   			    showMsg("process busy!");
				   			 }
				   		} else {
				   				showMsg("process busy!");
				   		}
		    				 
		    			 }
	    		 });
	    		 // The button's tag is TitleView rather than the JSON itself. The click handler
	    		 // and InsertItems reach the venue JSON through TitleView.getTag(), so they always
	    		 // see its latest values.
	    		 Button admin_request=(Button)FunctionView.findViewById(R.id.admin_request);
	    		 admin_request.setTag(TitleView);
		    	 TextView suggest_info=(TextView)FunctionView.findViewById(R.id.id_suggest_info);
	    		 JSONObject jsonObj=(JSONObject) TitleView.getTag();
	    		// A non-member sees the suggest-admin hint only for a bookmarked venue; otherwise
	    		// the request button is hidden.
	    		if (my_user_member_status==0) {
	    			if (jsonObj.optBoolean("isbookmark")) {
	    				suggest_info.setText(context.getResources().getString(R.string.suggest_admin));	    				
	    			} else {
	    				FunctionView.findViewById(R.id.admin_request).setVisibility(View.GONE);
	    			}
	    		} 
	    		if (my_user_member_status==4) {
			   		   admin_request.setText("MEMBER");
			   		   admin_request.setBackgroundResource(R.drawable.button_bg_highlight);
			   		   FunctionView.findViewById(R.id.request_info).setVisibility(View.GONE);
			    } else if (my_user_member_status==3)  {
			   		 admin_request.setText("BLOCKED");
			   		 admin_request.setBackgroundResource(R.drawable.button_bg_highlight);
			   		 FunctionView.findViewById(R.id.request_info).setVisibility(View.GONE);
			    } else if (my_user_member_status==2)  {
			   		 admin_request.setText("ADMIN");
			   		 admin_request.setBackgroundResource(R.drawable.button_bg_highlight);
			   		 FunctionView.findViewById(R.id.request_info).setVisibility(View.GONE);
			    } else if (my_user_member_status==1) {
			   		 // Status 1 is a pending request. administered greater than 0 labels it as a
			   		 // member request; otherwise it is labelled as an admin request.
			   		 if (jsonObj.optInt("administered")>0) {
			   			admin_request.setText("CANCEL MEMBER REQUEST");
			   		 } else {
			   			admin_request.setText("CANCEL ADMIN REQUEST");
			   		 }
			   		 admin_request.setBackgroundResource(R.drawable.button_bg_highlight);
	    		} else if (my_user_member_status==0) {
			   		 if (jsonObj.optInt("administered")>0) {
			   			admin_request.setText("MEMBER REQUEST");
			   		 } else if (jsonObj.optInt("user_level")==0) {
			   			admin_request.setText("ADMIN REQUEST");
			   		 }
			   		 admin_request.setBackgroundResource(R.drawable.button_bg_highlight);
	    		}
	    		
	    		 
	    		 admin_request.setOnClickListener(new OnClickListener() {
	    			 // Decides at click time from the venue JSON. Status 0 may request only if the
	    			 // venue has administered set or my_user_level is nonzero. If require_contact
	    			 // is 1, a notes dialog collects venue_contact first; otherwise command 36 is
	    			 // sent at once. Status 1 cancels with 37, and statuses 2, 4 and others only
	    			 // show a message.
	    			 public void onClick(View view) {
	    				 Log.d(tag,"venue:clicked!");
	    				 View LinearView;
	    				 if (!bloading && data_loaded) {
	    					 JSONObject jsonObj;            
	    					 LinearView=(View)view.getTag();
		  					 try {
		    					 jsonObj=(JSONObject)LinearView.getTag();
									if (jsonObj.getInt("member_status")==0) {
									    // getInt throws if administered, my_user_level or
									    // require_contact is missing; the catch below only logs
									    // it, so nothing is sent.
									    if (jsonObj.getInt("administered")!=0 || jsonObj.getInt("my_user_level")!=0) {
									    	if (jsonObj.getInt("require_contact")==1) {
				    							AlertDialog.Builder builder = new AlertDialog.Builder(context);
				    							LayoutInflater li2;
	    						   	    		li2 = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    						   	    		lview = (View) li2.inflate(R.layout.admin_request,null);
	    						   	    		lview.setTag(LinearView);
					    						((TextView)lview.findViewById(R.id.mosque_name)).setText(jsonObj.optString("name"));
				    							builder.setView(lview);
				    							builder.setMessage("Please provide notes!")
					    						       .setPositiveButton("Yes", dialogClickListener)
					    						       .setNegativeButton("No", dialogClickListener)
					    						       .show();
				    						} else {
				    							view.setBackgroundColor(Color.rgb(0, 255, 0));
				    							if (!do_server_action(36,LinearView,null)) {
		    							    	      showMsg("process busy!");
				    							    } else {
				    							    	  if (jsonObj.getInt("administered")>0) {
				    							    		  showMsg("Request to be member");
				    							    	  } else {
				    							    		  showMsg("Request to be administrator");
				    							    	  }  
		    							    	 }
				    						}
				    						
			    						} else {
			    							showMsg("You do not have the privilege to do the request!");
			    						}
		    						} else  if (jsonObj.getInt("member_status")==1) {
		    							view.setBackgroundColor(Color.rgb(0, 255, 0));
		    							if (!do_server_action(37,LinearView,null)) {
		    							    	      showMsg("process busy!");
		    							    } else {
		    							    	  if (jsonObj.getInt("administered")>0) {
		    							    		  showMsg("Cancel Request to be member");
		    							    	  } else {
		    							    		  showMsg("Cancel Request to be administrator");
		    							    	  }     							    	 
		    							 }
			    						
		    						} else if (jsonObj.getInt("member_status")==2) {
		    							showMsg("Already administered");
		    						} else if (jsonObj.getInt("member_status")==4) {
		    							showMsg("Already member!");
		    						} else {
		    							showMsg("Blocked!");
		    						}
								} catch (JSONException e) {
									Log.d(tag,"venue:"+e.getMessage());
								}						        
			    		}
	    		}});
	             } catch (JSONException e) {
	            	 Log.d(tag,"venue:"+e.getMessage());
	             }			    
            // The panel is added only after its handlers are wired. If inflating it throws
            // InflateException, FunctionView stays null and the next call tries again.
            item_controller.addView(FunctionView);
	      } catch (InflateException e2) {
		}		    		
			}
	    	 
		} else {			
			 try {
				// Non-OpenGL mode compares the venue_type string itself, not venue_type_id, to
				// pick menus or ratings.
				if (jsonArray.getJSONObject(layer).getString("venue_type").equals("restaurant")) {
					aq4.id(R.id.id_menus).text(jsonArray.getJSONObject(layer).optString("menus"));
					Button button=(Button)TitleView.findViewById(R.id.menu_id);
					button.setOnClickListener(new OnClickListener() {
			    			 public void onClick(View view) {
			    				 if (!bloading) {
				   					// Clears the list and resets last_index to -1, mode to 0 and
				   					// id_2 to 0. The list then starts from scratch, and
				   					// insertLayerList1 accepts layer 0 again.
				   					Clear();
				   					list_type=53;
				   					last_index=-1;
				   					mode=0;
				   					id_2=0;
			                        if (ll_but!=null) {
			                           ll_but.setBackgroundResource(R.drawable.button_bg_highlight);    		
			 		                }
			                        ll_but=(Button)view;
			              	        ll_but.setBackgroundResource(R.drawable.button_bg_highlight);    		
				                    TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.VISIBLE);							        	
						        	// A null view is fine here because getUrl for 53 and 51 never
						        	// reads the view.
						        	if (!do_server_action(list_type,null,null)) {
						        		showMsg("process busy!");
						        	}
			 		            }
			    			 }
			    	});
				} else {
					// Non-restaurants reuse the same button, relabelled RATING, to show the
					// ratings count and load the rating list (51).
					aq4.id(R.id.menu_id).text("RATING");
					aq4.id(R.id.id_menus).text(jsonArray.getJSONObject(layer).optString("ratings"));
					
					Button button=(Button)TitleView.findViewById(R.id.menu_id);
					button.setOnClickListener(new OnClickListener() {
			    			 public void onClick(View view) {
			    				 if (!bloading) {
				   					Clear();
				   					list_type=51;
				   					last_index=-1;
				   					mode=0;
				   					id_2=0;
			                        if (ll_but!=null) {
			                           ll_but.setBackgroundResource(R.drawable.button_bg_highlight);    		
			 		                }
			                        ll_but=(Button)view;
			              	        ll_but.setBackgroundResource(R.drawable.button_bg_highlight);    		
				                    TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.VISIBLE);							        	
						        	if (!do_server_action(list_type,null,null)) {
						        		showMsg("process busy!");
						        	}
			 		            }
			    			 }
			    	});
				}
			} catch (JSONException e) {
			}
			
		}
	}
	@Override
	protected void onPostAction(int command_id,View view,boolean status) {
		// After VenueOption handles the result, paints the finished command's button red and
		// restores the button marked before. For 300 it also makes sure the month bar exists and
		// labels it. The status flag is passed up but not used in the switch.
		super.onPostAction(command_id,view,status);
		 switch (command_id) {
		     case 11:
		    	if (active_view!=null) {
		          active_view.setBackgroundResource(R.drawable.button_bg_highlight);
		    	}
		        if (FunctionView!=null) {
		          active_view=FunctionView.findViewById(R.id.id_home);
		          active_view.setBackgroundResource(R.drawable.button_bg_red);
		        }
		       break;
		     case 40:
		       	if (active_view!=null) {
			          active_view.setBackgroundResource(R.drawable.button_bg_highlight);
			    }
			    if (FunctionView!=null) {
			          active_view=FunctionView.findViewById(R.id.id_venue_marker_control);
			          active_view.setBackgroundResource(R.drawable.button_bg_red);
			    }
		        break;
		     case 41:
		       	if (active_view!=null) {
			          active_view.setBackgroundResource(R.drawable.button_bg_highlight);
			    }
			    if (FunctionView!=null) {
			          active_view=FunctionView.findViewById(R.id.id_venue_member_control);
			          active_view.setBackgroundResource(R.drawable.button_bg_red);
			    }
		        break;
		    case 302: //follower list
   		    	if (active_view!=null) {
			          active_view.setBackgroundResource(R.drawable.button_bg_highlight);
			    }
			    
			   		active_view=FunctionView.findViewById(R.id.id_venue_follower_control);
			   		active_view.setBackgroundResource(R.drawable.button_bg_red);
	       	    break;
		     case 53:
			    if (active_view!=null) {
			          active_view.setBackgroundResource(R.drawable.button_bg_highlight);
			    }
			    if (FunctionView==null) {
			          break;
			    }
			    active_view=FunctionView.findViewById(R.id.id_menu);
			    active_view.setBackgroundResource(R.drawable.button_bg_red);			          
		        break;	       	    
		     case 300: //event
		       	if (NavigateEvent==null) {
		        	InitNavigateEvent();
		        }		        		    				
		       	Calendar calendar = Calendar.getInstance();       
		       	// Calendar months start at zero, so month 1 is set as Calendar.JANUARY (0). The
		       	// label shows the full month name and the year, e.g. month 3 shows the third month
		       	// of the stored year.
		       	calendar.set(year, month - 1, day);
		       	SimpleDateFormat sdf = new SimpleDateFormat("MMMM, yyyy");
		       	String strDate=sdf.format(calendar.getTime());
		       	TextView tv_month=(TextView)NavigateEvent.findViewById(R.id.id_month);
		       	tv_month.setText(strDate);
		       	if (active_view!=null) {
			          active_view.setBackgroundResource(R.drawable.button_bg_highlight);
			    }

			    if (FunctionView!=null) {
			          active_view=FunctionView.findViewById(R.id.id_event);
			          active_view.setBackgroundResource(R.drawable.button_bg_red);
			    }
		        break;
		     case 301: //committee
		       	if (active_view!=null) {
			          active_view.setBackgroundResource(R.drawable.button_bg_highlight);
			    }
			    if (FunctionView!=null) {
			          active_view=FunctionView.findViewById(R.id.id_committee);
			          active_view.setBackgroundResource(R.drawable.button_bg_red);
			    }
		        break;
		     case 304: //banner
			       	if (active_view!=null) {
				          active_view.setBackgroundResource(R.drawable.button_bg_highlight);
		    	    }
			       	if (FunctionView!=null) {
			    	    active_view=FunctionView.findViewById(R.id.id_banner);
		    	        active_view.setBackgroundResource(R.drawable.button_bg_red);
			       	}
		        break;
		     default:
		        break;
		 }
	}
	@Override
	void update_venue_info(JSONObject jsonObj) {
		 // Needs FunctionView to exist. Committee, menu and order buttons are hidden first and
		 // shown again by venue type: committee for 1 and 7, menu and order for 2. Types 0, 2 to 6
		 // and 10 also set next_cmd to 11; unlisted types keep the previous type label.
		 Log.d(tag,"venue: member_status:"+my_user_member_status);
    	 FunctionView.findViewById(R.id.id_committee).setVisibility(View.GONE);
    	 FunctionView.findViewById(R.id.id_menu).setVisibility(View.GONE);
    	 FunctionView.findViewById(R.id.id_venue_order).setVisibility(View.GONE);
	    switch (venue_type_id) {
	                case 0: //undetermined
	                	((TextView)FunctionView.findViewById(R.id.venue_type)).setText("");
	                	 next_cmd = 11; //update textview
	                   break;
	                case 1:  //mosque
	                	((TextView)FunctionView.findViewById(R.id.venue_type)).setText("Mosque");
	                	FunctionView.findViewById(R.id.id_committee).setVisibility(View.VISIBLE);
	                   break;
	                case 2: //restaurant
		                	((TextView)FunctionView.findViewById(R.id.venue_type)).setText("Restaurant");
		                	FunctionView.findViewById(R.id.id_menu).setVisibility(View.VISIBLE);
		                	FunctionView.findViewById(R.id.id_venue_order).setVisibility(View.VISIBLE);
		                	next_cmd = 11; //update textview
		                   break;
	                case 3: //restaurant
           	                 ((TextView)FunctionView.findViewById(R.id.venue_type)).setText("Restaurant");
           	                 next_cmd = 11; //update textview
               		         break;
	                case 4: //supermarket
                              ((TextView)FunctionView.findViewById(R.id.venue_type)).setText("Supermarket");
                              next_cmd = 11; //update textview
                             break;
	                case 5: //government
                        ((TextView)FunctionView.findViewById(R.id.venue_type)).setText("Government");
                        next_cmd = 11; //update textview
                       break;
	                case 6: //hospital
                          ((TextView)FunctionView.findViewById(R.id.venue_type)).setText("Hospital");
                          next_cmd = 11; //update textview
                         break;
	                case 7: //Surau
	                	((TextView)FunctionView.findViewById(R.id.venue_type)).setText("Surau");
	                	FunctionView.findViewById(R.id.id_committee).setVisibility(View.VISIBLE);
	                   break;	             		    
	                case 10: //other
	                	((TextView)FunctionView.findViewById(R.id.venue_type)).setText("Other");
	                	next_cmd = 11; //update textview
	                   break;

	             };
	             // Followers get the share box, built only when UserInput is null so it is added
	             // once. Non-followers have it removed and UserInput cleared, so following again
	             // builds it anew.
	             if (jsonObj.has("isfollowing")) {
	            	 boolean bfollow=jsonObj.optBoolean("isfollowing");
	            	 if (bfollow) {
			    		    FunctionView.findViewById(R.id.id_follow).setBackgroundResource(R.drawable.button_bg_highlight);
                            if (UserInput==null) {
                            	InsertUserInput(jsonObj);
                            }
			    		    Log.d(tag,"vprofile: bfollow:5");
	            	 } else {
			    		    FunctionView.findViewById(R.id.id_follow).setBackgroundResource(R.drawable.button_bg_highlight);
			    		    
			    		    if (UserInput!=null) {
			    		      LinearLayout item_controller = (LinearLayout)TitleView.findViewById(R.id.event_list_buttons0);
		                      item_controller.removeView(UserInput);
			    		    }
			    		    UserInput=null;
			    		    
	            	 }
	            	 Log.d(tag,"vprofile:bfollow:"+bfollow);
	             } else {
	            	 Log.d(tag,"vprofile:isfollowing:false");
	             }
	             // For a bookmarked venue the caption shows the user's role. Statuses with no name
	             // here, such as 0, 1 and 6, show Bookmark, and status 0 also reveals the request
	             // button with the suggest-admin hint.
	             if (jsonObj.has("isbookmark")) { /*bookmarked venue*/
	            	 if (jsonObj.optBoolean("isbookmark")==true) {
	            		 if (my_user_member_status==4) {
	    		    	   ((TextView)FunctionView.findViewById(R.id.id_bookmark_text)).setText("Member");
	    		    	 } else if (my_user_member_status==8) {
	    		    	   ((TextView)FunctionView.findViewById(R.id.id_bookmark_text)).setText("Cashier");
	    		    	 } else if (my_user_member_status==10) {
	    		    	   ((TextView)FunctionView.findViewById(R.id.id_bookmark_text)).setText("Imam");
	    		    	 } else if (my_user_member_status==11) {
	    		    	   ((TextView)FunctionView.findViewById(R.id.id_bookmark_text)).setText("Committee");
	    		    	 } else if (my_user_member_status==12) {
	    		    	   ((TextView)FunctionView.findViewById(R.id.id_bookmark_text)).setText("Bilal");
	    		    	 }    	else if (my_user_member_status==7) {
	    		    	   ((TextView)FunctionView.findViewById(R.id.id_bookmark_text)).setText("Waiter");
	    		    	} else if (my_user_member_status==3) {
		   			      ((TextView)FunctionView.findViewById(R.id.id_bookmark_text)).setText("Blocked");
	    		    	} else if (my_user_member_status==2) {
		   			      ((TextView)FunctionView.findViewById(R.id.id_bookmark_text)).setText("Admin");
	    		    	} else if (my_user_member_status==5) {
		   			      ((TextView)FunctionView.findViewById(R.id.id_bookmark_text)).setText("Sub-Admin");
	    		    	} else if (my_user_member_status==9) {
		   			      ((TextView)FunctionView.findViewById(R.id.id_bookmark_text)).setText("Owner");
	    		    	} 
	    		    	 else {
	    		    	   ((TextView)FunctionView.findViewById(R.id.id_bookmark_text)).setText("Bookmark");
	    		    	   if (my_user_member_status==0) {
	    		    		   FunctionView.findViewById(R.id.admin_request).setVisibility(View.VISIBLE);
	    		    		   ((TextView)FunctionView.findViewById(R.id.id_suggest_info)).setText(context.getResources().getString(R.string.suggest_admin));
	    		    	   }		    		    	   
	    		    	 }
	    		    	 FunctionView.findViewById(R.id.id_bookmark).setBackgroundResource(R.drawable.button_bg_highlight);
	            	 } else {
	            		 FunctionView.findViewById(R.id.id_bookmark).setBackgroundResource(R.drawable.button_bg_highlight);
	            		 // On a venue that is not bookmarked, a non-member sees the bookmark hint
	            		 // instead, and the request button is hidden.
	            		 if (my_user_member_status==0) {
	    		    		 ((TextView)FunctionView.findViewById(R.id.id_suggest_info)).setText(context.getResources().getString(R.string.suggest_bookmark));
	    		    		 FunctionView.findViewById(R.id.admin_request).setVisibility(View.GONE);
	    		    	 }
	            	 }    	 
	             } else {
	            	 FunctionView.findViewById(R.id.id_bookmark).setBackgroundResource(R.drawable.button_bg_highlight);			    		    	 
	    		     
	             }
	}

	@Override
	protected void InsertItems(int list_type,View view,JSONArray jsonArray,int layer) {
		 AQuery aq=null;
		 JSONObject jsonObj;	
		switch (list_type) {
				   // A 36 or 37 reply carries the new member_status. It goes into
				   // my_user_member_status and into the view's tag JSON, so the next button click
				   // branches on it. The button text follows: 1 pending, 0 ADMIN REQUEST, 2
				   // ADMINISTERED, 4 MEMBER, anything else BLOCKED.
				   case 36:
				case 37:
					 try {
						Button button=(Button)view.findViewById(R.id.admin_request);
						 my_user_member_status=jsonArray.getJSONObject(layer).getInt("member_status");
				         if (my_user_member_status==1){  /*admin request*/
				        	 button.setBackgroundResource(R.drawable.button_bg_highlight);	
	    		    		 jsonObj=(JSONObject)view.getTag();
	    		    		 jsonObj.put("member_status",my_user_member_status); 	    		    		 
	    		    		 if (jsonObj.getInt("administered")>0) {
	    		    		    button.setText("MEMBER CANCEL REQUEST");
	    		    		 } else {
	    		    			button.setText("ADMIN CANCEL REQUEST");
	    		    		 }	    		    		 
	    		  		 } else if (my_user_member_status==0){  /*request cancelled*/
	    		  			  button.setBackgroundResource(R.drawable.button_bg_highlight);
	    		  			  jsonObj=(JSONObject)view.getTag();
	    		  			  jsonObj.put("member_status",my_user_member_status);
	    		  			  button.setText("ADMIN REQUEST");
	    		  		 } else if (my_user_member_status==2){  /*admin request complete*/
	    		  			  jsonObj=(JSONObject)view.getTag();
       		    		      jsonObj.put("member_status",my_user_member_status);
	    		    		  button.setBackgroundResource(R.drawable.button_bg_highlight);
	    		  			  button.setText("ADMINISTERED");
	    		  		 } else  if (my_user_member_status==4) {
	    		  			  jsonObj=(JSONObject)view.getTag();
    		    		      jsonObj.put("member_status",my_user_member_status);
	    		    		  button.setBackgroundResource(R.drawable.button_bg_highlight);
	    		  			  button.setText("MEMBER");
	    		  			 
		    		     } else  {
		    		    	  jsonObj=(JSONObject)view.getTag();
		    		    	  jsonObj.put("member_status",my_user_member_status);
		    		    	  button.setBackgroundResource(R.drawable.button_bg_highlight);
		  		    	      button.setText("BLOCKED");
		  		    	 } 
				         
				         break;
				        
					 } catch (JSONException e) {
					 }
					 break;
				case 54:
					try {
					    // Command 54's reply is handed whole to softnetclass.update_header
					    // together with the row view.
					    softnetclass.update_header(view,jsonArray.getJSONObject(layer),450);					
					} catch (JSONException e) {
					}
					break;
				// Copies the saved menu fields into the row's tag JSON, so later edits start from
				// the server's values, then redraws price, name, description and category.
				case 47:
					aq=new AQuery(view);
				    try {
				    	jsonObj=(JSONObject) view.getTag();
				    	jsonObj.put("name",jsonArray.getJSONObject(layer).optString("name"));
				    	jsonObj.put("menu_desc",jsonArray.getJSONObject(layer).optString("menu_desc"));
				    	jsonObj.put("menu_category",jsonArray.getJSONObject(layer).optString("menu_category"));
				    	jsonObj.put("sub_category",jsonArray.getJSONObject(layer).optString("sub_category"));
				    	jsonObj.put("price_unit",jsonArray.getJSONObject(layer).optString("price_unit"));
						
				    	// getDouble accepts the price_unit string stored just above, because
				    	// org.json parses numeric strings. A missing currency or currency_format
				    	// throws and leaves the other labels unchanged.
				    	aq.id(R.id.price_unit).text(jsonObj.getString("currency")+" "+String.format(jsonObj.getString("currency_format"),jsonObj.getDouble("price_unit")));
				    	
						aq.id(R.id.profile_name).text(jsonObj.optString("name"));
		    		    aq.id(R.id.menu_desc).text(jsonObj.optString("menu_desc"));
		    		    aq.id(R.id.menu_category_id).text(jsonObj.optString("menu_category")+" - "+jsonObj.optString("sub_category"));
						
					} catch (JSONException e2) {
					}
					break;
				case 53:
				case 51:
					super.InsertItems(list_type, view, jsonArray, layer);
					break;
				// Updates myrating, rating and total_rating in the row JSON and redraws the count,
				// the average and the stars. For example, rating 4.333 shows as "4.33".
				case 10:	
					aq=new AQuery(view);
					jsonObj=(JSONObject) view.getTag();
				    try {
						jsonObj.put("myrating",jsonArray.getJSONObject(layer).getDouble("myrating"));
						jsonObj.put("rating",jsonArray.getJSONObject(layer).getDouble("rating"));
						jsonObj.put("total_rating",jsonArray.getJSONObject(layer).getInt("total_rating"));
						aq.id(R.id.tv_total_rating).text(jsonObj.getString("total_rating"));
   			   		    aq.id(R.id.tv_rating_value).text(String.format("%.2f", jsonObj.getDouble("rating")));
			    	    ((RatingBar)view.findViewById(R.id.ratingBar1)).setRating((float)jsonObj.getDouble("rating"));						
					} catch (JSONException e) {
					}
					break;
					
					default:
					super.InsertItems(list_type, view, jsonArray, layer);	
					break;
			        
		}
	}
	@Override
	protected boolean onPreprocess(int list_type, View view, JSONObject jtable,boolean show) {
		// For lists 53 and 51, stores the reply's id in id_2 for the next request. In mode 0 or 1
		// the result is always true, whether show was set or not; in other modes show is returned
		// unchanged. If id is missing, id_2 keeps its old value and show is returned as given.
		switch(list_type) {
		    case 53:
		    case 51:
        	try {
           		id_2=jtable.getInt("id");
           		if (mode==0 && !show) {
           			show=true;
           		}
           		if (mode==1 && !show) {
           			return true;
           		}
           		} catch (JSONException e) {
           		}
        	break;
        	default:
        		return super.onPreprocess(list_type, view, jtable,show);
        }
		return show;
	}

	@Override
	protected void insertLayerList1(JSONArray jarray,int layer) {
  	    // Lays out post thumbnails three to a row, starting at layer. Layers at or below
  	    // last_index are skipped, and last_index moves to the last post placed. With 5 posts,
  	    // layer 0 fills a three-cell row (last_index 2), calls for 1 and 2 do nothing, and layer 3
  	    // gets a two-cell row because 5 > 4.
  	    if (layer>last_index) {
	    	LayoutInflater li=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	    	View v_vertical = null;
	    	View v_horizontal0 = null,v_horizontal1 = null,v_horizontal2=null;
	    	// The grid size depends on how many posts remain: three cells when two more follow
	    	// layer, two when one follows, and one otherwise.
	    	if (jarray.length()>layer+2) {
	    		v_vertical = (View) li.inflate(com.bravivex.lib.R.layout.horiz_grid3,null);
	    	} else  
		    if (jarray.length()>layer+1) {
		   		v_vertical = (View) li.inflate(R.layout.horiz_grid2,null);
		   	} else {	    		
		   		v_vertical = (View) li.inflate(R.layout.horiz_grid1,null);
		  	}    	    
		  	try {
		   		Log.d(tag,"SC:"+jarray.getJSONObject(layer).optString("url_link"));
		    	v_horizontal0=getFirstView(v_vertical);
		    	ImageView post_image0=(ImageView)v_horizontal0.findViewById(R.id.post_image);
		    	post_image0.setTag(jarray.getJSONObject(layer));
		    	
		    	AQuery aq5 = new AQuery(v_horizontal0);
		    	// Thumbnails are requested at a 200-pixel target width with memory and file
		    	// caching.
		    	int width = 200;
		        aq5.id(post_image0).progress(null).image(jarray.getJSONObject(layer).optString("url_link"), true, true,width,0,null,-1,Float.MAX_VALUE);  
		        post_image0.setOnClickListener(new OnClickListener() {
		        	public void onClick(View view) {
		        		JSONObject jsonObj=(JSONObject)view.getTag();
		        		Intent intent = new Intent(context,PostActivity.class);
		        		// Each thumbnail opens its post through the post_ID in its tag; optInt
		        		// gives 0 when the key is missing.
		        		intent.putExtra("post_ID",jsonObj.optInt("post_ID"));
		        		intent.putExtra("userid",userid);
		        		context.startActivity(intent);
		        	}
		        });
		        // last_index is advanced after each cell, so an exception on a later cell still
		        // leaves the earlier cells counted.
		        last_index=layer;
		    	if (jarray.length()>layer+1) {
	    		   v_horizontal1=getSecondView(v_vertical);
		    	   ImageView post_image1=(ImageView)v_horizontal1.findViewById(R.id.post_image);
	    		   post_image1.setTag(jarray.getJSONObject(layer+1));
	    		    aq5.id(post_image1).progress(null).image(jarray.getJSONObject(layer+1).optString("url_link"), true, true,width,0,null,-1,Float.MAX_VALUE);  
		    	    
		    	    last_index=layer+1;
   	  		   	 post_image1.setOnClickListener(new OnClickListener() {
			    		 public void onClick(View view) {
			    			 JSONObject jsonObj=(JSONObject)view.getTag();
		    	    		 Intent intent = new Intent(context,PostActivity.class);
		    	    		 intent.putExtra("post_ID",jsonObj.optInt("post_ID"));		    	        	 
		    	    		 intent.putExtra("userid",userid);
                             context.startActivity(intent); 
			    		  }
	    	  		  });		    	    
	    	}
		    if (jarray.length()>layer+2) {
		    		v_horizontal2=getThirdView(v_vertical);
		    		ImageView post_image2=(ImageView)v_horizontal2.findViewById(R.id.post_image);
    		    	post_image2.setTag(jarray.getJSONObject(layer+2));
		    		aq5=new AQuery(v_horizontal2);
		    		aq5.id(post_image2).progress(null).image(jarray.getJSONObject(layer+2).optString("url_link"),true,true,200,0,null,-1,Float.MAX_VALUE);  
	    		    
	    		    last_index=layer+2;
	    		    post_image2.setOnClickListener(new OnClickListener() {
	    		    		 public void onClick(View view) {
	    		    			JSONObject jsonObj=(JSONObject)view.getTag();
	    		    			 Intent intent = new Intent(context,PostActivity.class);
			    	    		 intent.putExtra("post_ID",jsonObj.optInt("post_ID"));		    	        	 
			    	    		 intent.putExtra("userid",userid);
	                             context.startActivity(intent); 
	    		    		  }
	    	  		  });		    	    
	    		  
		    }
		  } catch (JSONException e1) {
		  }	  	    
		  // In mode 2, when the list holds more than two children, the row goes in before the last
		  // child; otherwise it is added at the end.
		  if (mode==2) {
			  if (rl.getChildCount()>2) {
				  rl.addView(v_vertical,rl.getChildCount() - 1);
			  } else {
			      rl.addView(v_vertical,rl.getChildCount());
			  }
		  } else {
		      rl.addView(v_vertical,rl.getChildCount());
		  }
	  }
	}
}
