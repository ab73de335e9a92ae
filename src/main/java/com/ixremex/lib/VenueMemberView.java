/*
 * Shows a scrolling list of a venue's members (function 41) or likers (function 40) on top of
 * baseScroller. It fills in that base class's hooks: getUrl builds the request for each function
 * id, InsertLayer inflates one row per JSON item, InsertItems applies server replies to an
 * existing row, and onPreprocess captures a paging id. Each row view keeps its JSON item as its
 * tag, and the row's buttons keep the row view as their tag, so any click handler can reach the
 * item. Follow clicks send function 19 or 85. Status clicks open a dialog that writes
 * "new_member_status" into the item before sending function 59. The reply then updates the button
 * labels and the item's fields.
 */
package com.ixremex.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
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

public class VenueMemberView extends baseScroller {

	/**
	 * Path segment used by getUrl for functions 40 and 41, so their requests go to nearby_svr +
	 * "apps/sc_functions.php".
	 */
	static final String site = "apps";
	final static String TAG = "MYMASJID";
	/**
	 * Paging cursor read from a function 3 reply in onPreprocess and sent as "&id=". While it is
	 * still 0, onReachBottom keeps mode at 0; once it is set, mode becomes 2.
	 */
	private int id_2 = 0;
	/**
	 * Must be set before the first load. firstload_cond only rejects null, so the empty default
	 * still lets a load start.
	 */
	public String venueid = "";
	protected String nearby_svr;
	/**
	 * my_user_member_status 2 or my_user_level 10 makes every row's status button open the change
	 * dialog. venue_type_id picks which dialog opens: 2 gives the restaurant list, 1 or 7 gives
	 * the masjid list, and any other value, including the default 0, gives the generic list.
	 */
	public int my_user_member_status = 0,my_user_level = 0, venue_type_id = 0;


	/**
	 * Set to 19 by the follow click handlers. Nothing in this class reads it back.
	 */
	private int command_type = 0;
    /**
     * Shared by the three status dialogs. Each dialog's click listener dismisses whatever this
     * field holds at click time, so it must be assigned before the dialog is shown.
     */
    private AlertDialog statusDialog;
	public VenueMemberView(Context _context, View root, String _userid,String _nearby_svr) {
		// The scroll view and the content frame are looked up in the given root, so root must
		// contain fragment_scroll_id and big_frame.
		super(_context, root, (MyScrollView)root
				.findViewById(R.id.fragment_scroll_id),(LinearLayout)
								root.findViewById(R.id.big_frame), _userid, "id",true, true,true);
		top_scroll=false;
		// Makes function 41, the member list, the command used for the initial load.
		init_cmd=41;
		nearby_svr=_nearby_svr;
		
	}

	/**
	 * Picks the paging mode that getUrl sends with the next 40/41 request: 0 while no cursor has
	 * arrived, 2 after one has.
	 */
	@Override
	protected void onReachBottom(int num_items) {
		if (id_2 == 0) {
			mode = 0;
		} else {
			mode = 2;
		}
	}

	/**
	 * A first load may start only when nothing has loaded yet, no request is running, and both
	 * venueid and userid are non-null.
	 */
	protected boolean firstload_cond()
	{
		return !bfirst_loaded && !bloading && venueid != null && userid != null;
	}

	/**
	 * Builds the request in two parts: the return value is the endpoint, and the POST-style
	 * parameters are written into the inherited querystr field as a side effect. Unknown ids
	 * return null and leave querystr untouched.
	 */
	protected String getUrl(int function_id, View view) {
		String suff = null;
		switch (function_id) {
            // Follow request for users with user_mode 1. It targets the "cafe/" path rather than
            // site, and asks for the opposite of the item's current isfollowing (follow=1 when
            // false).
            case 85:{
		    		String url =  nearby_svr + "cafe/sc_functions.php";
                    // view must be a row view whose tag is its JSONObject item; the follow
                    // handlers pass the row, not the button.
                    JSONObject item = (JSONObject) view.getTag();
                    boolean bfollowing = item.optBoolean("isfollowing");
		    		querystr = "function_id=" + String.valueOf(85) + "&userid=" + userid + "&profile_id=" +  item.optString("user_id"); 
		    		if (!bfollowing)
		    			querystr+= "&follow=1";
                    else
		    			querystr+= "&follow=0";    
		    		return url;    			
    			}

			// Member status change. new_member_status must already have been put into the item by
			// one of the status dialogs; a missing key makes optString send an empty value.
			case 59:{
				String url =  nearby_svr + "apps/sc_functions.php";
	    		JSONObject item = (JSONObject) view.getTag();
	    		querystr = "function_id=" + String.valueOf(59) + "&userid=" + userid + "&profile_id=" +  item.optString("user_id"); 
	    		querystr += "&member_status=" + item.optString("new_member_status");
	    		querystr += "&venueid=" + venueid;
	    		return url;
			}
			// Plain follow toggle, same parameters as 85 but on the apps path.
			case 19:{
				JSONObject item = (JSONObject) view.getTag();
				boolean bfollowing = item.optBoolean("isfollowing");
				String url =  nearby_svr + "apps/sc_functions.php";
	    		querystr = "function_id=" + String.valueOf(19) + "&userid=" + userid + "&profile_id=" + item.optString("user_id"); 
	    		if (!bfollowing)
	    			querystr+= "&follow=1";
	    		else
	    			querystr+="&follow=0";
				return url;
	    	}

	    	// Both list functions share one query. For example, with mode 0 and id_2 0 the query
	    	// ends in "&mode=0&id=0", which is the first page before any cursor is known.
	    	case 41:
	    	case 40:
	    		suff = "sc_functions.php";
	    		String url =  nearby_svr + site + "/" + suff;
	    		querystr = "function_id=" + String.valueOf(function_id) + 
	    					"&userid=" + userid + "&venueid=" + venueid + "&mode=" + String.valueOf(mode) + "&id=" + String.valueOf(id_2);
	    		return url;
	    	}	    	
	    	return null;
	}
	
	
	/**
	 * Applies the server reply at index j of json to the already inserted row _view for functions
	 * 85, 59 and 19, then returns. Every other id falls through to the base class.
	 */
	protected void InsertItems(int function_id, View _view, JSONArray json, int j)
	{
		boolean b1;
                		
    	switch (function_id) {	
            case 85:
                try{
                    // Stores the reply's "requested" flag in the item, so later redraws and the
                    // click handler's checks see the new state.
                    b1 = json.getJSONObject(j).getBoolean("requested");
                    JSONObject item = (JSONObject) _view.getTag();
                    item.put("requested",b1);

                    // isfollowing comes from the item here, not from the reply, so a request reply
                    // never flips a row to FOLLOWING.
                    b1 = item.getBoolean("isfollowing");

                    Button follow_btn = (Button) _view.findViewById(R.id.follow_id);

                    if (b1)
                    {
                        follow_btn.setBackgroundResource(R.drawable.button_bg_highlight);
                        follow_btn.setText("FOLLOWING");
                    } else {
                        follow_btn.setBackgroundResource(com.bravivex.lib.R.drawable.button_bg_transparent);
                        // The assignment in the condition puts the requested flag into b1.
                        // REQUESTED takes priority; otherwise user_mode 1 shows +REQUEST and
                        // anything else shows +FOLLOW.
                        if (b1 = item.getBoolean("requested"))
                            follow_btn.setText("REQUESTED");
                        else if (item.getInt("user_mode") == 1) {
                            follow_btn.setText("+REQUEST");
                        } else {
                            follow_btn.setText("+FOLLOW");
                        }
                    }
                }catch (JSONException e)
                {

                }
                return;
            case 59:
            	try{
            		JSONObject item = (JSONObject) _view.getTag();
            		// The reply's status is written back into the item, so the next dialog
            		// preselects the new value.
            		int n = json.getJSONObject(j).getInt("member_status");
                	item.put("member_status",n);
        			
        			// Maps status codes to labels: 1 Requesting, 2 Admin, 4 Member, 5 Sub-Admin, 7
        			// Waiter, 8 Cashier, 9 Owner, 10 Imam, 11 Comittee, 12 Bilal. Any other code,
        			// including 0, shows Normal; for example, a reply of 3 shows Normal.
        			if (n == 2) {
        				((Button) _view.findViewById(R.id.status_id))
        				.setText("Admin");
        			} else if (n == 4) {
        				((Button) _view.findViewById(R.id.status_id))
        				.setText("Member");
        			} else if (n == 1) {
        				((Button) _view.findViewById(R.id.status_id))
        				.setText("Requesting");
        			}
        			else if (n == 5) { 
        				((Button) _view.findViewById(R.id.status_id)).setText("Sub-Admin");
        			}
        			else if (n == 9) { 
        				((Button) _view.findViewById(R.id.status_id)).setText("Owner");
        			}
        			else if (n == 8) { 
        				((Button) _view.findViewById(R.id.status_id)).setText("Cashier");
        			}
        			else if (n == 7) { 
        				((Button) _view.findViewById(R.id.status_id)).setText("Waiter");
        			}
        			else if (n == 10) { 
        				((Button) _view.findViewById(R.id.status_id)).setText("Imam");
        			}
        			else if (n == 12) { 
        				((Button) _view.findViewById(R.id.status_id)).setText("Bilal");
        			}
        			else if (n == 11) { 
        				((Button) _view.findViewById(R.id.status_id)).setText("Comittee");
        			}

        			else {
        				((Button) _view.findViewById(R.id.status_id))
        				.setText("Normal");
        			}
                } catch (JSONException e)
            	{
            		
            	}


            	return;
            case 19:     	
            	try{
            		AQuery aq = new AQuery(_view);
                	// For the follow toggle, the reply's isfollowing decides the label. It is
                	// mirrored into the item and into the app helper's following list, added when
                	// true and deleted when false.
                	b1 = json.getJSONObject(j).getBoolean("isfollowing");                	
                	
                	Button follow_btn = (Button) _view.findViewById(R.id.follow_id);
                	
                	if (b1)
                	{
                		follow_btn.setBackgroundResource(R.drawable.button_bg_highlight);
	        			follow_btn.setText("FOLLOWING");
	        			JSONObject item = (JSONObject) _view.getTag();
	        			item.put("isfollowing",true);
	        			BravivexApplication.getHelper(context).add_following(item);;
                	}
                	else 
                	{
                		follow_btn.setBackgroundResource(com.bravivex.lib.R.drawable.button_bg_transparent);
                		JSONObject item = (JSONObject) _view.getTag();
                		// user_mode 1 rows offer +REQUEST, so the next click goes through function
                		// 85 instead of 19.
                		if (item.getInt("user_mode") == 1) {
                			follow_btn.setText("+REQUEST");
                		} else {
                			follow_btn.setText("+FOLLOW");
                		}
                		item.put("isfollowing",false);
                		BravivexApplication.getHelper(context).delete_following(item);
                	}
                 } catch (JSONException e)
                 {
                 
                 }
            	 return;
        }
    	// Lets baseScroller handle replies for the list functions and any other ids.
    	super.InsertItems(function_id,_view, json, j);
	}
	
	/**
	 * For function 3 it stores the reply's "id" as the paging cursor and reports success even when
	 * res was false. If "id" is missing, or for any other function, res passes through unchanged.
	 */
	protected boolean onPreprocess(int function_id, View _view, JSONObject json, boolean res)
	{
			if (function_id == 3)
			{
				try {
					id_2 = json.getInt("id");
					if (!res) return true;
			} catch (JSONException e) {
			}		 
			}
			
			return res;
	}
	
	protected void onPostAction(int function_id,View _view, boolean res_action)
	{
			super.onPostAction(function_id,_view, res_action);
	}
	
	/**
	 * Restaurant status dialog. Choices 0 to 6 set statuses 2, 4, 0, 5, 7, 8 and 9. The current
	 * status preselects its matching choice, and any status not listed, such as 1 (Requesting),
	 * preselects choice 6 (Owner).
	 */
	protected void setRestaurantMemberRestaurant(final View _view) {
		final JSONObject item = (JSONObject) _view.getTag();
		
		final CharSequence[] items = { " Admin ", " Member ", 
				" Non-Member ", " Sub-Admin ", " Waiter ", " Cashier ", " Owner " };

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Change Member Status?");
		// A missing member_status reads as 0, which preselects Non-Member.
		int cur_member_status = item.optInt("member_status");
		int check_item = 0;	
		
		if (cur_member_status == 2)
			check_item = 0;
		else if (cur_member_status == 4)
			check_item = 1;
		else if (cur_member_status == 0)
			check_item = 2;
		else if (cur_member_status == 5)
			check_item = 3;
		else if (cur_member_status == 7)
			check_item = 4;
		else if (cur_member_status == 8)
			check_item = 5;
		else 
			check_item = 6;
		
		// Picking a choice immediately stores the matching code in "new_member_status" and sends
		// function 59, with no separate confirm step. For example, choice 4 stores 7 (Waiter).
		builder.setSingleChoiceItems(items, check_item,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,	int item1) {
						switch (item1) {
							case 0:try {item.put("new_member_status", 2);
											  do_server_action(59, _view, null);
									   } catch (JSONException e) {	}
									   break;
							case 1:try {item.put("new_member_status", 4); 
											do_server_action(59, _view, null);
										} catch (JSONException e) {}
									   break;
							case 2:try {item.put("new_member_status", 0);
											do_server_action(59, _view, null);
										} catch (JSONException e) {}
									   break;
							case 3:try {item.put("new_member_status", 5); 
											do_server_action(59, _view, null);
										} catch (JSONException e) {}	 
									   break;
							case 4:try {item.put("new_member_status", 7); 
											do_server_action(59, _view, null);
										} catch (JSONException e) {	}
									   break;
							case 5:try {item.put("new_member_status", 8); 
											do_server_action(59, _view, null);
										} catch (JSONException e) {	}									   								   								   								   
									   break;
							case 6:try {item.put("new_member_status", 9); 
											do_server_action(59, _view, null);
										} catch (JSONException e) {	}									   								   								   								   
								   break;
						   
						}
						// Closes the dialog after any pick, including re-picking the current
						// status, which still sends a request.
						statusDialog.dismiss();
					}
				});
		
		// Assigned before show so the listener's dismiss call finds this dialog.
		statusDialog = builder.create();
		statusDialog.show();	    		
		
	}

	/**
	 * Routes to one of three dialogs by venue_type_id. They differ only in the labels and codes
	 * for choices 4 to 6.
	 */
	protected void setMemberStatus(final View _view) 
	{
		final JSONObject item = (JSONObject) _view.getTag();	
		if (venue_type_id == 2) {
			setRestaurantMemberRestaurant(_view);
		}
		else if (venue_type_id == 1 || venue_type_id == 7) {
			setMasjidMemberStatus(_view);
		}
		else {
			setOtherMemberStatus(_view);
		}
	}
	/**
	 * Generic status dialog. Choices 0 to 6 set 2, 4, 0, 5, 11, 8 and 9; unlisted statuses
	 * preselect Owner. For example, current status 11 preselects choice 4 (Comittee).
	 */
	protected void setOtherMemberStatus(final View _view) {
		final JSONObject item = (JSONObject) _view.getTag();
		
		final CharSequence[] items = { " Admin ", " Member ", 
				" Non-Member ", " Sub-Admin ", " Comittee ", " Cashier ", " Owner " };

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Change Member Status?");
		int cur_member_status = item.optInt("member_status");
		int check_item = 0;	
		
		if (cur_member_status == 2)
			check_item = 0;
		else if (cur_member_status == 4)
			check_item = 1;
		else if (cur_member_status == 0)
			check_item = 2;
		else if (cur_member_status == 5)
			check_item = 3;
		else if (cur_member_status == 11)
			check_item = 4;
		else if (cur_member_status == 8)
			check_item = 5;
		else 
			check_item = 6;
		
		builder.setSingleChoiceItems(items, check_item,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,	int item1) {
						switch (item1) {
							case 0:try {item.put("new_member_status", 2);
											  do_server_action(59, _view, null);
									   } catch (JSONException e) {	}
									   break;
							case 1:try {item.put("new_member_status", 4); 
											do_server_action(59, _view, null);
										} catch (JSONException e) {}
									   break;
							case 2:try {item.put("new_member_status", 0);
											do_server_action(59, _view, null);
										} catch (JSONException e) {}
									   break;
							case 3:try {item.put("new_member_status", 5); 
											do_server_action(59, _view, null);
										} catch (JSONException e) {}	 
									   break;
							case 4:try {item.put("new_member_status", 11); 
											do_server_action(59, _view, null);
										} catch (JSONException e) {	}
									   break;
							case 5:try {item.put("new_member_status", 8); 
											do_server_action(59, _view, null);
										} catch (JSONException e) {	}									   								   								   								   
								   break;
							case 6:try {item.put("new_member_status", 9); 
											do_server_action(59, _view, null);
										} catch (JSONException e) {	}									   								   								   								   
								   break;

						}
						statusDialog.dismiss();
					}
				});
		
		statusDialog = builder.create();
		statusDialog.show();	    		
		
	}
	/**
	 * Masjid status dialog. Choices 0 to 6 set 2, 4, 0, 5, 10, 11 and 12, so the last choice is
	 * Bilal, and unlisted statuses such as 9 preselect Bilal.
	 */
	protected void setMasjidMemberStatus(final View _view) {
		final JSONObject item = (JSONObject) _view.getTag();
		
		final CharSequence[] items = { " Admin ", " Member ", 
				" Non-Member ", " Sub-Admin ", " Imam ", " Comittee ", " Bilal " };

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Change Member Status?");
		int cur_member_status = item.optInt("member_status");
		int check_item = 0;	
		
		if (cur_member_status == 2)
			check_item = 0;
		else if (cur_member_status == 4)
			check_item = 1;
		else if (cur_member_status == 0)
			check_item = 2;
		else if (cur_member_status == 5)
			check_item = 3;
		else if (cur_member_status == 10)
			check_item = 4;
		else if (cur_member_status == 11)
			check_item = 5;
		else 
			check_item = 6;
		
		builder.setSingleChoiceItems(items, check_item,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,	int item1) {
						switch (item1) {
							case 0:try {item.put("new_member_status", 2);
											  do_server_action(59, _view, null);
									   } catch (JSONException e) {	}
									   break;
							case 1:try {item.put("new_member_status", 4); 
											do_server_action(59, _view, null);
										} catch (JSONException e) {}
									   break;
							case 2:try {item.put("new_member_status", 0);
											do_server_action(59, _view, null);
										} catch (JSONException e) {}
									   break;
							case 3:try {item.put("new_member_status", 5); 
											do_server_action(59, _view, null);
										} catch (JSONException e) {}	 
									   break;
							case 4:try {item.put("new_member_status", 10); 
											do_server_action(59, _view, null);
										} catch (JSONException e) {	}
									   break;
							case 5:try {item.put("new_member_status", 11); 
											do_server_action(59, _view, null);
										} catch (JSONException e) {	}									   								   								   								   
								   break;
							case 6:try {item.put("new_member_status", 12); 
											do_server_action(59, _view, null);
										} catch (JSONException e) {	}									   								   								   								   
							   break;

						}
						statusDialog.dismiss();
					}
				});
		
		statusDialog = builder.create();
		statusDialog.show();	    		
		
	}
	/**
	 * Builds one row view for an item. Function 41 inflates venue_member_item with a status
	 * button; function 40 inflates liker_item with a rounded-avatar callback. Any other id returns
	 * null.
	 */
	protected View InsertLayer(int function_id,JSONObject item) {
		LayoutInflater inflater;
		View _view = null;
		int n;
		switch (function_id) {
		case 41:
			
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			_view = inflater.inflate(R.layout.venue_member_item, null);
			// The item is attached as the row's tag. getUrl and InsertItems later read it back
			// from this view.
			_view.setTag(item);
			
			AQuery aq = new AQuery(_view); 
			
			try {
				// member_status, profile_url, nickname, user_login, user_motto, user_id,
				// isfollowing and requested are read with strict getters. The first missing one
				// jumps to the catch, and the partly wired row is still returned.
				n = item.getInt("member_status");

				aq.id(R.id.profile_img).progress(null)
				.image(item.getString("profile_url"), true, true, 200, 0, null, -1, Float.MAX_VALUE);				
				aq.id(R.id.tv_displayname).text(item.getString("nickname"));
				aq.id(R.id.user_login).text("@"+item.getString("user_login"));
				aq.id(R.id.user_motto).text(item.getString("user_motto"));
			
			if (n == 2) { 
				((Button) _view.findViewById(R.id.status_id)).setText("Admin");
			}
			else if (n == 4) {
				((Button) _view.findViewById(R.id.status_id))
				.setText("Member");
			} 
			else if (n == 1) {
				((Button) _view.findViewById(R.id.status_id))
				.setText("Requesting");
			}
			else if (n == 5) { 
				((Button) _view.findViewById(R.id.status_id)).setText("Sub-Admin");
			}
			else if (n == 9) { 
				((Button) _view.findViewById(R.id.status_id)).setText("Owner");
			}
			else if (n == 8) { 
				((Button) _view.findViewById(R.id.status_id)).setText("Cashier");
			}
			else if (n == 7) { 
				((Button) _view.findViewById(R.id.status_id)).setText("Waiter");
			}
			else if (n == 10) { 
				((Button) _view.findViewById(R.id.status_id)).setText("Imam");
			}
			else if (n == 12) { 
				((Button) _view.findViewById(R.id.status_id)).setText("Bilal");
			}
			else if (n == 11) { 
				((Button) _view.findViewById(R.id.status_id)).setText("Comittee");
			}
			else {
				((Button) _view.findViewById(R.id.status_id))
				.setText("Normal");
			}
			// Only a viewer with member status 2 or user level 10 gets a clickable status button.
			// The button's tag is the row view, so the listener can hand the row to
			// setMemberStatus.
			if (my_user_member_status == 2 || my_user_level == 10) {			
				((Button) _view.findViewById(R.id.status_id)).setTag(_view);
				((Button) _view.findViewById(R.id.status_id))
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View view) {
								View _view = (View) view.getTag();
								setMemberStatus(_view);
							}
						});
			}
		
			// Tapping the name or the avatar opens UserProfileActivity for that row's user. "edit"
			// is true only when the row's user_id equals the signed-in userid.
			TextView tv  = (TextView)_view.findViewById(R.id.tv_displayname);
			tv.setTag(item);
			tv.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View arg0) {
			    	JSONObject item = (JSONObject) arg0.getTag();
			    	Intent myIntent = new Intent(context,UserProfileActivity.class);
					try {
						myIntent.putExtra("userid",userid);
						myIntent.putExtra("profile_id",item.getString("user_id"));
						
						if (item.getString("user_id").equals(userid)) {
							myIntent.putExtra("edit",true);
						} else {
							myIntent.putExtra("edit",false);
						}
					} catch (JSONException e) {
						Log.d("SC", e.getMessage());
					}
					// Starts the activity even if reading user_id failed, in which case profile_id
					// and edit are not set.
					context.startActivity(myIntent);
			    }
			});
			
			_view.findViewById(R.id.profile_img).setTag(item);
			_view.findViewById(R.id.profile_img).setOnClickListener(new View.OnClickListener() {
			    public void onClick(View arg0) {
			    	JSONObject item = (JSONObject) arg0.getTag();
			    	Intent myIntent = new Intent(context,UserProfileActivity.class);
					try {
						myIntent.putExtra("userid",userid);
						myIntent.putExtra("profile_id",item.getString("user_id"));
						
						if (item.getString("user_id").equals(userid)) {
							myIntent.putExtra("edit",true);
						} else {
							myIntent.putExtra("edit",false);
						}				
					} catch (JSONException e) {
						Log.d("SC", e.getMessage());
					}
					context.startActivity(myIntent);					
				}
			});
				    	
			// The follow button is hidden on the viewer's own row but is still wired below.
			final Button follow_btn = ((Button) _view.findViewById(R.id.follow_id));    	
					
			if (userid.equals(item.getString("user_id"))) { 
				follow_btn.setVisibility(View.GONE);
			}
			// Rows already followed are also registered with the app helper's following list as
			// they are drawn.
			boolean b = item.getBoolean("isfollowing");

			if (b) 
			{

				follow_btn.setBackgroundResource(R.drawable.button_bg_highlight);
				follow_btn.setText("FOLLOWING");
;			
				BravivexApplication.getHelper(context).add_following(item);
			} 
			else 
			{
				follow_btn.setBackgroundResource(com.bravivex.lib.R.drawable.button_bg_transparent);

					// A pending request keeps the highlight background with the label REQUESTED;
					// otherwise the label depends on user_mode as in InsertItems.
					if (item.getBoolean("requested")) {

							follow_btn.setBackgroundResource(R.drawable.button_bg_highlight);
						follow_btn.setText("REQUESTED");
					} else {
						if (item.getInt("user_mode") == 1) {
							follow_btn.setText("+REQUEST");
				} else {
					follow_btn.setText("+FOLLOW");
				}					
			}
		}
			
			// Tagging the button with the row view lets the listener recover the item through two
			// getTag calls.
			follow_btn.setTag(_view);
			follow_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// An empty userid means nobody is signed in, so the click only shows a prompt.
					if (userid.length() == 0)
					{
						showMsg("Please sign-in");
						return;
					}
					// Clicks are ignored while a load is running or before the first data has
					// arrived, so follow requests never overlap a list load.
					if (!bloading && data_loaded) {
						View _view = (View) v.getTag();
						JSONObject item = (JSONObject) _view.getTag();
						command_type = 19;
						// Turns the button green as immediate feedback. The reply handler in
						// InsertItems later resets the background and label.
						follow_btn.setBackgroundColor(Color.rgb(0, 255, 0));
						// A user_mode 1 row that is not yet followed sends a request (function 85)
						// through do_svr_action. Every other case toggles following with function
						// 19.
						if (item.optInt("user_mode") == 1 && !item.optBoolean("isfollowing")) 
						{
							((Button)v).setText("REQUESTING");
							// A false return means the action was not started, and the user is
							// told the process is busy.
							if (!do_svr_action(85, _view, null, true)) {
								showMsg("process busy!");
							}
						} else {
							if (!do_server_action(19, _view, null)) 
							{
								showMsg("process busy!");
							}
						}
					}
				}
			});

			} catch (JSONException e) {

			}
			break;
			case 40:
				inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				_view = inflater.inflate(R.layout.liker_item, null);
				_view.setTag(item);
				
				aq = new AQuery(_view); 
				
				try {
					// Loads the avatar through a custom callback. A square bitmap gets a corner
					// radius of half its width, which makes it a circle; other shapes are shown
					// unchanged.
					final BitmapAjaxCallback cb = new BitmapAjaxCallback() {

				        

				        @Override

				        public void callback(String url, ImageView imageView, Bitmap bm, AjaxStatus status) {

				             

				        	// square images are shown as circles
				        	if (bm != null && bm.getHeight() == bm.getWidth())       	
				        		bm = GLClockDesign.getRoundedCornerBitmap(bm, (int)bm.getWidth()/2);
				            imageView.setImageBitmap(bm);

				        }

				    };


				    // animation(-1) and ratio(1) are passed to AQuery with the item's profile_url.
				    cb.url(item.getString("profile_url")).animation(-1).ratio(1);

				    aq.id(R.id.profile_img).image(cb);
				
					
					aq.id(R.id.tv_displayname).text(item.getString("nickname"));
					aq.id(R.id.user_login).text("@"+item.getString("user_login"));
					aq.id(R.id.user_motto).text(item.getString("user_motto"));

				TextView tv  = (TextView)_view.findViewById(R.id.tv_displayname);
				tv.setTag(item);
				tv.setOnClickListener(new View.OnClickListener() {
				    public void onClick(View arg0) {
				    	JSONObject item = (JSONObject) arg0.getTag();
				    	Intent myIntent = new Intent(context,UserProfileActivity.class);
						try {
							myIntent.putExtra("userid",userid);
							myIntent.putExtra("profile_id",item.getString("user_id"));
							
							if (item.getString("user_id").equals(userid)) {
								myIntent.putExtra("edit",true);
							} else {
								myIntent.putExtra("edit",false);
							}
						} catch (JSONException e) {
							Log.d("SC", e.getMessage());
						}
						context.startActivity(myIntent);
				    }
				});
				
				_view.findViewById(R.id.profile_img).setTag(item);
				_view.findViewById(R.id.profile_img).setOnClickListener(new View.OnClickListener() {
				    public void onClick(View arg0) {
				    	JSONObject item = (JSONObject) arg0.getTag();
				    	Intent myIntent = new Intent(context,UserProfileActivity.class);
						try {
							myIntent.putExtra("userid",userid);
							myIntent.putExtra("profile_id",item.getString("user_id"));
							
							if (item.getString("user_id").equals(userid)) {
								myIntent.putExtra("edit",true);
							} else {
								myIntent.putExtra("edit",false);
							}				
						} catch (JSONException e) {
							Log.d("SC", e.getMessage());
						}
						context.startActivity(myIntent);					
					}
				});
				    	
				// The follow button setup below matches function 41: hidden on the viewer's own
				// row, labeled from isfollowing, requested and user_mode, and sending 85 or 19 on
				// click.
				final Button follow_btn = ((Button) _view.findViewById(R.id.follow_id));    	
						
				if (userid.equals(item.getString("user_id"))) { 
					follow_btn.setVisibility(View.GONE);
				}
				boolean b = item.getBoolean("isfollowing");

				if (b) 
				{

					follow_btn.setBackgroundResource(R.drawable.button_bg_highlight);
					follow_btn.setText("FOLLOWING");
	;			
					BravivexApplication.getHelper(context).add_following(item);
				} 
				else 
				{
					follow_btn.setBackgroundResource(com.bravivex.lib.R.drawable.button_bg_transparent);

						if (item.getBoolean("requested")) {

								follow_btn.setBackgroundResource(R.drawable.button_bg_highlight);
							follow_btn.setText("REQUESTED");
						} else {
							if (item.getInt("user_mode") == 1) {
								follow_btn.setText("+REQUEST");
					} else {
						follow_btn.setText("+FOLLOW");
					}					
				}
			}
				
				follow_btn.setTag(_view);
				follow_btn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (userid.length() == 0)
						{
							showMsg("Please sign-in");
							return;
						}
						if (!bloading && data_loaded) {
							View _view = (View) v.getTag();
							JSONObject item = (JSONObject) _view.getTag();
							command_type = 19;
							follow_btn.setBackgroundColor(Color.rgb(0, 255, 0));
							if (item.optInt("user_mode") == 1 && !item.optBoolean("isfollowing")) 
							{
								((Button)v).setText("REQUESTING");
								if (!do_svr_action(85, _view, null, true)) {
									showMsg("process busy!");
								}
							} else {
								if (!do_server_action(19, _view, null)) 
								{
									showMsg("process busy!");
								}
							}
						}
					}
				});

				} catch (JSONException e) {

				}
				break;
		}
		return _view;
	}
	
    /**
     * Always stores the newest location. Only the first call resets bfirst_loaded and data_loaded
     * and calls firstLoad; later calls do not reload.
     */
    public void LocationChanged(Location mCurrentLocation)
    {
    	this.mCurrentLocation = mCurrentLocation;
    	Log.d("ws","LocationChanged");
        if (!location_changed_loaded)
        {
        	location_changed_loaded = true;
        	bfirst_loaded = false;
        	data_loaded = false;
        	Log.d("ws","LocationChanged.1");
        	firstLoad();
        	Log.d("ws","LocationChanged.2");
        }
    }
	
}
