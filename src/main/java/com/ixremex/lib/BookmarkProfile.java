/*
 * Shows bookmarked venues as a scrolling list of cards, built on the generic scroller base. getUrl
 * turns each numbered command into a server URL and sets querystr. InsertLayer builds one card per
 * venue, and InsertItems and onPostAction handle the server replies. Each card keeps its venue
 * JSON as its view tag, and its admin-request button keeps the card as its tag, so the click
 * handlers and the dialog listener reach the venue data through that chain. After the first
 * command 56 reply, onPostAction can switch the list to command 57.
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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.bravivex.lib.GLClockDesign;
import com.bravivex.lib.MyScrollView;
import com.bravivex.lib.genericScroller;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookmarkProfile extends genericScroller {
    /**
     * Appended to the command 63 query without URL encoding.
     */
    public String country_code="";
	/**
	 * The admin-request dialog layout inflated most recently. dialogClickListener reads the
	 * contact field and the target card from this view, so it always works on the last dialog
	 * opened.
	 */
	private View lview = null;
	/**
	 * The last array passed to InsertItems for command 56 or 63. onPostAction tests it for null or
	 * empty to decide whether to fall back to command 57.
	 */
	private JSONArray json = null;
	/**
	 * The highlighted tab in the mode_style 1 title. On a switch, the old tab is reset to
	 * darkergreen and the new one is set to darkmidgreen.
	 */
	private LinearLayout ll_linear=null;
	/**
	 * Path segment placed between nearby_svr and sc_functions.php for commands 57 and 63.
	 */
	public String site="";
	/**
	 * Chooses what the start button does. When false it opens CafeActivity. When true it sends
	 * message 400, but only for cards whose member_status is 2.
	 */
	public boolean signage_app=false;
	/**
	 * With a value of 1 the title has two tabs and a tap on a whole card opens the venue. Any
	 * other value uses the base title.
	 */
	public int mode_style=0;
	/**
	 * Encoded as UTF-8 into the txt parameter of command 63.
	 */
	public String searchtxt="";
	private String tag="bookmarkProfile";
	
	/**
	 * insertPoint must contain both fragment_scroll_id and big_frame. init_cmd 56 is the
	 * bookmark-list command that getUrl sends to actif_functions.php.
	 */
	public BookmarkProfile(Context context, View insertPoint, String state, String title) {
		super(context, insertPoint, (MyScrollView)insertPoint.findViewById(R.id.fragment_scroll_id), 
			      (LinearLayout) insertPoint.findViewById(R.id.big_frame), state, title);
		this.init_cmd = 56;
	}
	
	/**
	 * Needs a known location, because getUrl reads latitude and longitude from mCurrentLocation
	 * for commands 56, 57 and 63.
	 */
	protected boolean firstload_cond() {
		return (!bfirst_loaded && !bloading && mCurrentLocation != null);
	}
	
	/**
	 * Returns the base URL and, as a side effect, fills querystr with the parameters. An unlisted
	 * command returns null and leaves querystr as it was.
	 */
	protected String getUrl(int cmd, View v) {
		String url=null;
		// Command 57 passes its number as function_id and id_2 as id. Example: site "abc" gives
		// nearby_svr + "abc/sc_functions.php".
		if (cmd == 57) {
			url = nearby_svr + site + "/sc_functions.php";
			querystr = "function_id=" + String.valueOf(cmd) + "&userid=" + userid + "&profile_id=" 
				+ userid + "&mode=" + String.valueOf(mode) + "&id=" +String.valueOf(id_2) + "&lat=" 
				+ String.valueOf(mCurrentLocation.getLatitude()) + "&lng=" + 
				String.valueOf(
					mCurrentLocation.getLongitude());
			// list_type records which list is shown, so the tab handlers and onPostAction can
			// compare against it.
			list_type=cmd;
		} else
		if (cmd == 56) {
			// Command 56 goes to actif_functions.php with its number under "id", so id_2 travels
			// as "idd" instead.
			url = nearby_svr + "actif_functions.php";
			querystr = "id=" + String.valueOf(cmd) + "&userid=" + userid + "&profile_id=" +
				  userid + "&mode=" + String.valueOf(mode) + "&idd="+String.valueOf(id_2) + 
				  "&lat=" +
				  String.valueOf(mCurrentLocation.getLatitude()) + "&lng=" + 
				  String.valueOf(mCurrentLocation.getLongitude());
			list_type=cmd;
		} else
		if (cmd == 63) {
            url = nearby_svr + site + "/sc_functions.php";
            try {
            	// If encoding fails, url is set but querystr keeps whatever it held before.
            	String newtxt = URLEncoder.encode(searchtxt, "UTF-8");
            	querystr = "function_id=" + String.valueOf(cmd) + "&userid=" +
            	           userid + "&txt="+ newtxt +
					"&mode=" + String.valueOf(mode) +"&id=" +String.valueOf(id_2) + "&lat=" + 
					String.valueOf(mCurrentLocation.getLatitude()) + "&lng=" + 
					String.valueOf(mCurrentLocation.getLongitude());
                querystr +="&country_code="+country_code;
            	// Search results are recorded as list type 56, the same as the bookmark list.
            	list_type=56;
            } catch (UnsupportedEncodingException ex1) {
            	
            }
		}
		else
		if (cmd == 36 || cmd== 37) {
			 // v must be a card whose tag is its venue JSON. venue_contact exists only after the
			 // contact dialog has stored it, and otherwise info is sent empty.
			 JSONObject jo = (JSONObject)v.getTag();
			 url = nearby_svr + "actif_functions.php";
			 querystr = "id=" + String.valueOf(cmd) +"&userid=" + userid +
				"&venueid=" + jo.optString("venueid");
			 if (jo.has("venue_contact")) {
				 try {
					 querystr +="&info="+URLEncoder.encode(jo.optString("venue_contact"), "UTF-8");
				 } catch (UnsupportedEncodingException ex2) {
					 querystr +="&info=";
				 }
			 }
			 else querystr +="&info=";
			 querystr +="&administered=" + jo.optString("administered");
		}
		Log.d(tag, url+"?"+querystr);
		return url;
	}
	
    public View InsertTitle() {
        View V=null;
        LayoutInflater vi = (LayoutInflater)context.getSystemService
        (Context.LAYOUT_INFLATER_SERVICE);
        // The bookmark_choice layout is inflated only for mode_style 1. It supplies the layoutday
        // row and the id_photo and id_timeline tabs used below.
        if (mode_style == 1)
            V = vi.inflate(R.layout.bookmark_choice, null);
        else
        	V = super.InsertTitle();
        if (mode_style == 1) {
            LinearLayout ll_layout=(LinearLayout) V.findViewById(R.id.layoutday);
            LayoutParams params = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            ll_layout.setLayoutParams(params);
            ll_linear = (LinearLayout)V.findViewById(R.id.id_photo);
            ll_linear.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Taps are ignored while loading. Clear and the reset of mode, id_2 and
                    // last_index make the new list start from its first page of requests.
                    if (!bloading) {
                        Clear();
                        list_type=56;
                        mode=0;id_2=0;last_index=-1;
                        if (ll_linear != null)
                            ll_linear.setBackgroundColor(context.getResources().
                                    getColor(com.bravivex.lib.R.color.darkergreen));
                        ll_linear = (LinearLayout)arg0;
                        ll_linear.setBackgroundColor(context.getResources().
                                getColor(com.bravivex.lib.R.color.darkmidgreen));
                        TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.VISIBLE);
                        // A false return from do_server_action means the request was not started,
                        // so the user sees "process busy!".
                        if (!do_server_action(list_type,null,null))
                            showMsg("process busy!");
                    }
                }
            });
            // The timeline tab does the same as the photo tab but loads command 57.
            LinearLayout llline=(LinearLayout)V.findViewById(R.id.id_timeline);
            llline.setOnClickListener(new OnClickListener() {
                public void onClick(View arg0) {
                    if (!bloading) {
                        Clear();
                        list_type=57;
                        mode=0;id_2=0;last_index=-1;
                        if (ll_linear != null)
                            ll_linear.setBackgroundColor(context.getResources().
                                    getColor(com.bravivex.lib.R.color.darkergreen));
                        ll_linear = (LinearLayout)arg0;
                        ll_linear.setBackgroundColor(context.getResources().
                                getColor(com.bravivex.lib.R.color.darkmidgreen));
                        TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.VISIBLE);
                        if (!do_server_action(list_type,null,null))
                            showMsg("process busy!");
                    }
                }
             });
        }
        return V;
    }
    
    /**
     * Resets the paging state the same way the tabs do, then sends the search command 63.
     * onPostAction hides the header progress when the reply is handled.
     */
    public void do_search() {
        Clear();
        mode=0;id_2=0;last_index=-1;
        TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.VISIBLE);
        do_server_action(63,null,null);		
	}
	
	/**
	 * For commands 36 and 37, the reply row at index carries the new member_status. The button
	 * text and background are updated, and the card's tag JSON is updated too, so the next tap on
	 * the button reads the new status.
	 */
	protected void InsertItems(int cmd, View V, JSONArray json, int index)
    {	
		if (cmd == 36 || cmd == 37) {
			try {
                AQuery aq = new AQuery(V);
                JSONObject jo = json.getJSONObject(index);
                int status = jo.getInt("member_status");
    		    Button btn_req = (Button)V.findViewById(R.id.admin_request);
    			// Example: member_status 1 with administered 3 gives "MEMBER CANCEL REQUEST".
    			// Status 0, 2 and 4 map to fixed texts, and any other value shows BLOCKED.
    			if (status == 1) {
    				btn_req.setBackgroundResource(R.drawable.button_bg_highlight);
    				JSONObject jo_post = (JSONObject)V.getTag();
    				jo_post.put("member_status", status);
    				if (jo_post.getInt("administered")>0)
    					btn_req.setText("MEMBER CANCEL REQUEST");
    				else
    				    btn_req.setText("ADMIN CANCEL REQUEST");
    			} else
                if (status == 0) {
                	btn_req.setBackgroundResource(com.bravivex.lib.R.drawable.button_bg_transparent);
                	JSONObject jo_post = (JSONObject)V.getTag();
                    jo_post.put("member_status", status);
                    btn_req.setText("ADMIN REQUEST");
                } else
                if (status == 2) {
                	JSONObject jo_post = (JSONObject)V.getTag();
                    jo_post.put("member_status", status);
                	btn_req.setBackgroundResource(R.drawable.button_bg_highlight);
                	btn_req.setText("ADMINISTERED");
                } else
                if (status == 4) {
                	JSONObject jo_post = (JSONObject)V.getTag();
                    jo_post.put("member_status", status);
                	btn_req.setBackgroundResource(R.drawable.button_bg_highlight);
                	btn_req.setText("MEMBER");                	
                } else {
                	JSONObject jo_post = (JSONObject)V.getTag();
                    jo_post.put("member_status", status);
                	btn_req.setBackgroundResource(R.drawable.button_bg_highlight);
                	btn_req.setText("BLOCKED");
                }
			} catch (JSONException ex) {
			}
		} else
		if (cmd == 56 || cmd == 63) {
			// Kept so onPostAction can see whether the bookmark list came back empty.
			this.json = json;
			super.InsertItems(cmd,V,json,index);			
		}
		else
			super.InsertItems(cmd,V,json,index);
    }
	
	/**
	 * Builds one venue card. The tag is set before any listener is attached, because every handler
	 * below reads the venue JSON back from a view tag.
	 */
	protected View InsertLayer(int index, JSONObject jo)
    {
		View V=null;
		LayoutInflater vi = (LayoutInflater)context.getSystemService
		        (Context.LAYOUT_INFLATER_SERVICE);
		V = vi.inflate(R.layout.bookmark_signage, null);
		V.setTag(jo);

        // In mode_style 1 the start button stays hidden and a tap on the card opens CafeActivity
        // for its venueid. Otherwise the button is shown only when member_status is 2.
        if (mode_style == 1) {
            V.findViewById(R.id.start_signage_button).setVisibility(View.GONE);
            V.setOnClickListener(new OnClickListener() {
                public void onClick(View v1) {
                    try {
                        JSONObject jo_scheduler=(JSONObject)v1.getTag();
                        Intent intent =new Intent(context, CafeActivity.class);
                        intent.putExtra("userid",userid);
                        intent.putExtra("venueid", jo_scheduler.getString("venueid"));
                        context.startActivity(intent);
                    } catch(JSONException ex) {
                    }		
                }
            });
        } else {
            V.findViewById(R.id.start_signage_button).setVisibility(View.GONE);
            if (jo.has("member_status") && jo.optInt("member_status") == 2) {
                V.findViewById(R.id.start_signage_button).setVisibility(View.VISIBLE);
            }
        }

		AQuery aq = new AQuery(V);
		try {
            // Loads the background image asynchronously, with no progress bar, and keeps the
            // aspect ratio.
            aq.id(R.id.backgnd_id).progress((ProgressBar)null).image(
            		 jo.optString("backgnd_url"), true, true, 200, 0,null,
            		 aq.FADE_IN,AQuery.RATIO_PRESERVE);
            
            BitmapAjaxCallback cb = new BitmapAjaxCallback() {
            	@Override
            	public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
            	  	// Both branches show the bitmap returned by getCirclularBitmap, since the else
            	  	// branch runs only when that bitmap is bm itself.
            	  	Bitmap out=GLClockDesign.getCirclularBitmap(bm);
            	  	if (out != bm || out == null)
            	  		iv.setImageBitmap(out);
            	  	else
            	  		iv.setImageBitmap(bm);
            	}
            };
            // getString throws if url_link is missing. The outer catch then skips the rest of the
            // card setup, and the card is still returned.
            String url_link = jo.getString("url_link");
            
            cb.url(url_link).animation(aq.FADE_IN).ratio(1);
            aq.id(R.id.profile_img).image(cb);
            
			aq.id(R.id.venue_name).text(jo.optString("name") );
			// Example: locality "Old Town" with city "Lisbon" gives "Old Town, Lisbon". An empty
			// locality gives "Lisbon" alone.
			String venue_locality="";
			String city = jo.optString("locality");
			if ( city.length() > 0 && 
				 jo.optString("city").length() > 0 )
				venue_locality = city +", "+jo.optString("city");
			else
			    venue_locality = jo.optString("city");
			
			// The three text slots fill from the top so no empty line shows. With a locality, the
			// description goes second and the distance third, or the distance goes second when
			// there is no description. Without a locality, the first slot gets the description or
			// the distance. "%6.02f km" turns 3.456 into "  3.46 km". getDouble throws if distance
			// is missing, which skips the rest of the card setup.
			if (venue_locality.length() > 0) {
				aq.id(R.id.venue_locality).text(venue_locality);
				if (jo.optString("venue_desc").length() == 0) {
					aq.id(R.id.venue_desc).text(
						String.format("%6.02f km", jo.getDouble("distance")));
                    ((TextView)V.findViewById(R.id.distance)).setVisibility(View.GONE);
				} else {
                    aq.id(R.id.venue_desc).text(jo.optString("venue_desc"));
                    aq.id(R.id.distance).text(
                            String.format("%6.02f km", jo.getDouble("distance")));
                }
			} else {
				if (jo.optString("venue_desc").length() == 0) {
				    aq.id(R.id.venue_locality).text(
					String.format("%6.02f km", jo.getDouble("distance")));
				    ((TextView)V.findViewById(R.id.venue_desc)).setVisibility(View.GONE);
                    ((TextView)V.findViewById(R.id.distance)).setVisibility(View.GONE);
				} else {
                    aq.id(R.id.venue_locality).text(jo.optString("venue_desc"));
                    aq.id(R.id.venue_desc).text(
                            String.format("%6.02f km", jo.getDouble("distance")));
                    ((TextView)V.findViewById(R.id.distance)).setVisibility(View.GONE);
				}
			}
            // The button carries the venue JSON itself, so its handler needs only one getTag.
            V.findViewById(R.id.start_signage_button).setTag(jo);
            V.findViewById(R.id.start_signage_button).setOnClickListener(
              new OnClickListener() {
                public void onClick(View v1) {
                 try {
                    JSONObject jo1=(JSONObject)v1.getTag();
                    if (!signage_app) {
                        Intent intent =new Intent(context, CafeActivity.class);
                        intent.putExtra("userid",userid);
                        intent.putExtra("venueid", jo1.getString("venueid"));
                        context.startActivity(intent);
                    } else
                    if (jo1.has("member_status") && jo1.optInt("member_status") == 2) {
                        // Message 400 carries the venue JSON, and it is sent only for cards where
                        // the user is admin, status 2.
                        send_message(400,null,jo1);
                        showMsg("Ok");
                    }
                  } catch(JSONException ex) {
                  }				
                }
            });

			Button btn_req = (Button)V.findViewById(R.id.admin_request);
			// Cards without member_status get no request handler. Status 0 with administered 0 and
			// a nonzero user_level keeps the layout's default button text.
			if (jo.has("member_status") ) {
				// member_status: 0 none, 1 request pending, 2 admin, 3 blocked, 4 member
				int status = jo.getInt("member_status");
				
				if (status == 4) {
				    btn_req.setText("MEMBER");
				    btn_req.setBackgroundResource(R.drawable.button_bg_highlight);
				} else
			    if (status == 3) {
				    btn_req.setText("BLOCKED");
				    btn_req.setBackgroundResource(R.drawable.button_bg_highlight);
			    }
				else
			    if (status == 2) {
					btn_req.setText("ADMIN");
					btn_req.setBackgroundResource(R.drawable.button_bg_highlight);
				}
				else
				if (status == 1) {
				    if (jo.getInt("administered")>0)
					    btn_req.setText("CANCEL MEMBER REQUEST"); else
					    btn_req.setText("CANCEL ADMIN REQUEST");	
					btn_req.setBackgroundResource(R.drawable.button_bg_highlight);
				} else
				if (status == 0) {
				    if (jo.getInt("administered")>0)
					    btn_req.setText("MEMBER REQUEST");
				    else
				        if(jo.getInt("user_level") == 0)
				    	    btn_req.setText("ADMIN REQUEST");
				    
                    btn_req.setBackgroundResource(com.bravivex.lib.R.drawable.button_bg_transparent);
				} 
				
				// The button's tag is the card, and the card's tag is the JSON. InsertItems and
				// the dialog listener follow the same chain.
				btn_req.setTag(V);
				btn_req.setOnClickListener(
						new OnClickListener() {
							public void onClick(View arg0) {
								// Taps are ignored while a request runs or before data has loaded.
								if (bloading || !data_loaded) return;
								final View V2 = (View)((View)arg0).getTag();
								try {
								   JSONObject jo2 = (JSONObject)V2.getTag();
								   int status = jo2.getInt("member_status");
								   if (status == 0) {
								     // A request is allowed only when the venue is administered or
								     // the user's level is nonzero. A missing key throws, and the
								     // tap then does nothing.
								     if (jo2.getInt("administered") != 0 || jo2.getInt("user_level") != 0) {
                                        // When require_contact is 1, a dialog collects contact
                                        // info before command 36 is sent. dialogClickListener
                                        // sends the command on "Yes".
                                        if (jo2.getInt("require_contact") == 1) {
								           AlertDialog.Builder builder = new AlertDialog.Builder(context);
								           LayoutInflater vi = (LayoutInflater) context.getSystemService
								        		   (Context.LAYOUT_INFLATER_SERVICE);
								           lview = (View) vi.inflate(R.layout.admin_request,null);
								           lview.setTag(V2);
								           TextView tv = (TextView)lview.findViewById(R.id.mosque_name);
                                           tv.setText(jo2.optString("name"));
								           builder.setView(lview);
								           builder.setMessage("Please provide info!")
								            .setPositiveButton("Yes", dialogClickListener)
								            .setNegativeButton("No", dialogClickListener).show();
								        }
									    else {
									       // The button turns green at once. InsertItems restyles
									       // it from member_status when the command 36 reply
									       // arrives.
									       arg0.setBackgroundColor(Color.rgb(0, 255, 0));
									       if (!do_server_action(36,V2,null))
											showMsg("process busy!");
								    	   else {
										      if (jo2.getInt("administered") > 0)
										        showMsg("Request to be member");
										      else
										        showMsg("Request to be administrator");
										   }
									    }
								     } else showMsg("You do not have the privilege to do the request!");
								   }
								   else
								   if (status == 1) {
								    	// Status 1 means a request is pending, so command 37
								    	// cancels it.
								    	arg0.setBackgroundColor(Color.rgb(0, 255, 0));
								    	if (!do_server_action(37,V2,null))
										    showMsg("process busy!");
								        else {
									      if (jo2.getInt("administered") > 0)
									        showMsg("Cancel Request to be member");
									      else
									        showMsg("Cancel Request to be administrator");
										 }
								   } else
								   if (jo2.getInt("member_status") == 2)
								     showMsg("Already administered");
								   else
								   if (jo2.getInt("member_status") == 4)
									 showMsg("Already member!");  
								   else
									showMsg("Blocked!");
								} catch (JSONException ex) {
								}						
							}
						});
		   }
		} catch (JSONException ex) {
		
		}
		return V;
    }
 
	/**
	 * "Yes" stores the typed contact in the card's JSON as venue_contact, so getUrl sends it as
	 * info, then sends command 36. "No" only closes the dialog.
	 */
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
	        switch (which){
	        case DialogInterface.BUTTON_POSITIVE:
	        	try {
	               EditText tf=(EditText)lview.findViewById(R.id.venue_contact);
	               View V2=(View)lview.getTag();
				   JSONObject jo2=(JSONObject)V2.getTag();
				   jo2.put("venue_contact", tf.getText().toString());
	    		   Button btn_req=(Button)V2.findViewById(R.id.admin_request);
	    	       btn_req.setBackgroundColor(Color.rgb(0, 255, 0));
	    	       if (!do_server_action(36,V2,null))
					   showMsg("process busy!");
				   else {
					showMsg("Request to be administrator");
				   }
	        	} catch (JSONException ex) {
	        		
	        	}
	            break;
	        case DialogInterface.BUTTON_NEGATIVE:
	            break;
	        }
	    }
	};
	
	/**
	 * When the reply has an id, it is stored in id_2, which getUrl sends on the next request. The
	 * method then returns true if mode is 0 or 1, and otherwise returns b unchanged. A reply
	 * without an id, or a failed read, also returns b.
	 */
	protected boolean onPreprocess(int cmd, View v, JSONObject jo, boolean b) {
		Log.d("SC", "onPreprocess cmd="+String.valueOf(cmd));
		try {
			if (jo.has("id")) {
			   id_2=jo.getInt("id");
			   if (mode == 0 && !b)
 				 b = true; else
  		       if (mode == 1 && !b)
			     b = true;
			}
		} catch (JSONException ex) {
			   
		}
		Log.d("SC", "onPreprocess done cmd="+String.valueOf(cmd));
		return b;
	}
	
	protected void onPostAction(int cmd,View v,boolean bexitloop) {
		switch (cmd) {
		    case 56:
		    	Log.d("SS", "cmd="+String.valueOf(cmd));  	
		    	// get_profile makes this fallback run only on the first command 56 reply.
		    	if (!get_profile) {
		    	  get_profile = true;
		    	  Log.d("SS", "1 cmd="+String.valueOf(cmd));
		    	  ll_linear = (LinearLayout)TitleView.findViewById(R.id.id_photo);	
		    	  if (json != null) {
		    		 Log.d("SS", "2. cmd="+String.valueOf(cmd));
		    		 // Example: the first bookmark reply is an empty array. The timeline tab is
		    		 // highlighted and command 57 is requested, so the user sees the timeline
		    		 // instead of an empty list.
		    		 if (json.length() == 0) {	      
		  		       this.list_type = 57;
		  		       Log.d("SS", "3. cmd="+String.valueOf(cmd));
		  		       if (ll_linear != null)
				           ll_linear.setBackgroundColor(context.getResources().
						   getColor(com.bravivex.lib.R.color.darkergreen));
		  		       ll_linear = (LinearLayout)TitleView.findViewById(R.id.id_timeline);
		  		       ll_linear.setBackgroundColor(context.getResources().
		  		      		getColor(com.bravivex.lib.R.color.darkmidgreen));
		  		       TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.VISIBLE);
			       	    this.do_server_action(57,null,null);
		    	     }
		    	  } else {
		    		this.list_type = 57;
		  		    Log.d("SS", "3. cmd="+String.valueOf(cmd));
		  		    if (ll_linear != null)
				       ll_linear.setBackgroundColor(context.getResources().
					   getColor(com.bravivex.lib.R.color.darkergreen));
		  		    ll_linear = (LinearLayout)TitleView.findViewById(R.id.id_timeline);
		  		    if (ll_linear != null) {
	   		           ll_linear.setBackgroundColor(context.getResources().
		  		       getColor(com.bravivex.lib.R.color.darkmidgreen));
		  		       TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.VISIBLE);
		  			   this.do_server_action(57,null,null);
		    	     }
		    	  }	    	
		        } 		    	
  		        break;
		    case 63:
		    	this.TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.GONE);
		    	break;
		}
		
		// Every handled command resets last_index and hides the header progress before the base
		// class finishes.
		last_index = -1;
		TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.GONE);
		super.onPostAction(cmd, v,bexitloop);
    }
	
 
}
