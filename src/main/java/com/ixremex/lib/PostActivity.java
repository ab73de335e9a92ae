/*
 * Activity that shows one post's detail, with PostDetail building the view, and lets the user add
 * a comment to it. Typing in the comment field is debounced: each change cancels the pending
 * timer, and one second after the last change a timer thread searches backwards from the edit for
 * a user tag. It then either asks the server (action 62) or queries the local database and posts
 * message 3000. activity_handleMessage shows the matching users, or for message 404 saves a
 * snapshot of a view as a PNG and opens it in ViewImageFull. Ads are loaded or removed depending
 * on login and activation state.
 */
package com.ixremex.lib;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.BravivexApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

public class PostActivity extends baseActivity {
	private PostDetail postdetail;
	private int post_ID;
	private String userid;
	private DatabaseHandler mOpenHelper;
	private boolean isOpened = false;
	/**
	 * Default only; onCreate replaces it with the helper's server address before PostDetail is
	 * built.
	 */
	private String nearby_svr = "https://www.nearby-server.example/";

	private Timer timer = new Timer();
	/**
	 * Debounce delay in milliseconds between the last text change and the user-tag search.
	 */
	private final long DELAY = 1000; // 1 second
	private TextWatcher filterTextWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cancelling here means only the timer scheduled after the last change within one
                // second gets to run.
                if (timer != null)
                        timer.cancel();
                // Stored so the timer task can start its search from the edited range and widen
                // it.
                postdetail.softnetclass.start_index = start;
                postdetail.softnetclass.count_change = count;
                Log.d("WW", "start="+start+" before="+before+" count="+count);
        }
       
        public void afterTextChanged(final Editable s) {
                // An empty field schedules nothing, so clearing the text just cancels any pending
                // search.
                if (s.length() >= 1) {
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                	String p=null;
                                		// widen the searched range backwards until a user tag is found
                                		do {
	                                		p = postdetail.softnetclass.find_user_login(s.toString(), postdetail.softnetclass.start_index,
	                                						postdetail.softnetclass.count_change);
	                                		if (p.length() != 0) {
	                                			Log.d("ww", ">>>"+p.substring(1));
	                                	        // With two or more characters the server is queried;
	                                	        // with a single character the local database is used
	                                	        // instead.
	                                	        if(s.length()>=2) {
	                                	        	postdetail.softnetclass.searchtxt = p.substring(1);
	                                	    		postdetail.softnetclass.bScroller
	                                				.do_server_action(62, findViewById(R.id.edit_post),null);
	                                	        }
	                                	        else {
	                                	        	 // The result travels as the EditText's tag inside
	                                	        	 // message 3000 and is read back in
	                                	        	 // activity_handleMessage.
	                                	        	 JSONArray resultx = mOpenHelper.query_user_login(p.substring(1));
	                                	             if(postdetail.softnetclass.bScroller.mHandler!=null)
	                                	             {
	                                	                 Message msg = new Message();
	                                	                 msg.what=3000;
	                                	                 EditText edittext = (EditText)findViewById(R.id.edit_post);
	                                	                 edittext.setTag(resultx);
	                                	                 msg.obj=edittext;
	                                	                 postdetail.softnetclass.bScroller.mHandler.sendMessage(msg);
	                                	             }
	                                	        }
	                                	    	break;
	                                		} else {
	                                			postdetail.softnetclass.start_index--;
	                                			postdetail.softnetclass.count_change++;
	                                		}
                                		} while (postdetail.softnetclass.start_index>=0 && postdetail.softnetclass.count_change<=7);
                                        Log.d("WW", s.toString());
                                }
                        }, DELAY);
                }
        }
       
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
	};	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_detail);
		nearby_svr = BravivexApplication.getHelper(this).get_nearby_svr();
        actionBar.setSubtitle("Post detail");
        mOpenHelper = BravivexApplication.getHelper(this);
        enable_ads();
		Bundle bundle = getIntent().getExtras();
		// Without extras postdetail stays null, so the text watcher, the post button and location
		// forwarding are never set up.
		if (bundle != null) {
			post_ID = bundle.getInt("post_ID");
			userid = bundle.getString("userid");
			postdetail = new PostDetail(this, findViewById(android.R.id.content),
								userid, nearby_svr);
			postdetail.post_ID = post_ID;
			// The handler is set before firstLoad so messages from the first load reach this
			// activity.
			postdetail.mHandler = mUpdateHandler;
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			postdetail.country_code = prefs.getString("countrycode", "MY");
			EditText edit = (EditText) findViewById(R.id.edit_post);
	        edit.addTextChangedListener(filterTextWatcher);
			postdetail.firstLoad();
			ImageButton post_button = (ImageButton)findViewById(R.id.id_post);
			post_button.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View v) {
			        EditText edit = (EditText) findViewById(R.id.edit_post);
			        if(edit.getText().toString().length()==0)
			        {
			        	postdetail.showMsg("Please enter text!");
			        	return;
			        }
			        // Builds function_id=15&userid=...&post_ID=...&comment=..., with the comment
			        // URL-encoded, so "hi there" is sent as comment=hi+there.
			        postdetail.querystr = "function_id="+String.valueOf(15)
			        					+"&userid="+userid + "&post_ID=" + String.valueOf(post_ID);
					try {
						String encodedmsg = "comment="+ URLEncoder.encode(edit.getText().toString(), "UTF-8");
						postdetail.querystr += "&"+encodedmsg;
					} catch (UnsupportedEncodingException e) {}
					// The field is cleared only when do_server_action reports success, so the text
					// is kept for retry otherwise.
					if(postdetail.do_server_action(15, null, null))
						edit.setText("");
			    }
			 });			
		}
	}
	
	public void enable_ads() {
		// Ads default to on; only a logged-in user with a non-empty user id takes the isActivate
		// value instead.
		boolean enable_ads = true;
		boolean enable_ads1 = BravivexApplication.getHelper(this).isActivate();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.getFloat(prefs.getString("point_value_section", "point_val"),0);
		// The user id is stored under a key that is itself read from "user_id_section", defaulting
		// to "user_id".
		String xuserid = prefs.getString(prefs.getString("user_id_section", "user_id"), "");
		boolean isLogin =  prefs.getBoolean("LOGIN_OK", false);
		// Example: logged in with user id "abc" and isActivate false gives enable_ads false and
		// the ad view is removed; when not logged in ads always load.
		if((isLogin ? xuserid : "").length()==0) {enable_ads1=true;isLogin=false;}
		Random r = new Random();
		int max = 14; //setAdsConstant
		r.nextInt(max);
		Log.d("max","ads:"+String.valueOf(max));
		if(isLogin)
			enable_ads = enable_ads1;
		
		LinearLayout ll = (LinearLayout) findViewById(R.id.event_list_buttons3);
		if(ll!=null) {
			// Nothing is done to the ad view when event_list_buttons3 is not in the layout.
			if(enable_ads) {
				BravivexApplication.get_ads_network();
				AdView myAdView = (AdView) findViewById(R.id.adView1);
				if (myAdView != null) {
					myAdView.setAdListener(new ToastAdListener(this));
					AdRequest adRequest = new AdRequest.Builder().build();
					myAdView.loadAd(adRequest);
				}
			} else {
				AdView myAdView = (AdView) findViewById(R.id.adView1);
				if (myAdView != null) {
					myAdView.setEnabled(false);
					myAdView.setVisibility(View.GONE);
					View vi = (View) findViewById(R.id.adView1);
					if(ll!=null)
						ll.removeView(vi);
				}			
			}
		}
	}
	
	public void setListenerToRootView() {
		final View activityRootView = getWindow().getDecorView().findViewById(android.R.id.content);
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// A root-to-content height gap over 100 pixels is taken as the soft
						// keyboard being open; each layout pass while open scrolls the post
						// detail.
						int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
						if (heightDiff > 100) {
							postdetail.doscroll();
							isOpened = true;
						} else if (isOpened == true) {
							isOpened = false;
						}
					}
				});
	}

	protected void hideSoftKeyboard(EditText input) {
		// TYPE_NULL stops the field from bringing the keyboard back up before it is hidden.
		input.setInputType(InputType.TYPE_NULL);
		((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(input.getWindowToken(), 0);
	}
	
	@Override
	protected void activity_handleMessage(Message msg) {
		try {
                switch (msg.what) {
               		// Shows server search results from softnetclass.jarray when it is non-empty
               		// and the message carries the EditText.
               		case 62:
               	    	 if(postdetail.softnetclass.jarray.length()>0)
               	         {
               	        	 if(msg.obj!=null)
	               	        	 postdetail.softnetclass.show_user_info(postdetail.softnetclass.jarray, (EditText) msg.obj);
               	         }
               	    	 break;
                	case 3000:
                		EditText editTxt = (EditText) msg.obj;
                		JSONArray jarray = (JSONArray) editTxt.getTag();
                		postdetail.softnetclass.show_user_info(jarray, editTxt);
	                 	break;
                	// Renders the view in msg.obj to a bitmap and writes it to timeline_share.png,
                	// replacing any earlier file.
                	case 404:
                	{
						Bitmap b = getViewBitmap((View)msg.obj);
						if(b!=null)
						{
							File f = BravivexApplication.get_external_path();
							File share = new File(f, "timeline_share.png");
							if(share.exists()) share.delete();
							try {
								FileOutputStream out = new FileOutputStream(share);
				                b.compress(Bitmap.CompressFormat.PNG, 100, out);
				                out.flush();
				                out.close();
				                Log.d("save", share.getAbsolutePath());
								Intent intent = new Intent(this, ViewImageFull.class);
								intent.putExtra("url_link", share.getAbsolutePath());
								// The viewer is opened with the saved path and the whatsapp_only
								// flag set.
								intent.putExtra("whatsapp_only", true);
								intent.putExtra("userid", userid);
								startActivity(intent);	
							} catch(IOException e) {}
			                // The bitmap is recycled after the save attempt, whether or not the
			                // write succeeded.
			                b.recycle();
						}
                	}
		           		break;	                		
                	}
		} catch (Exception e) {}
	}
	
	public Bitmap getViewBitmap(View v) {
	    v.clearFocus();
	    v.setPressed(false);

	    // The view's caching flag and cache background colour are saved here and restored after
	    // the snapshot.
	    boolean willNotCache = v.willNotCacheDrawing();
	    v.setWillNotCacheDrawing(false);
	    int color = v.getDrawingCacheBackgroundColor();
	    v.setDrawingCacheBackgroundColor(0);

	    // A cache built with a non-zero background colour is dropped so the rebuilt cache uses the
	    // transparent background.
	    if (color != 0) {
	        v.destroyDrawingCache();
	    }
	    v.buildDrawingCache();
	    Bitmap cacheBitmap = v.getDrawingCache();
	    if (cacheBitmap == null) {
	        Log.e("quran", "failed getViewBitmap(" + v + ")", new RuntimeException());
	        return null;
	    }

	    // The cache bitmap is copied because destroyDrawingCache below frees the original.
	    Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);
	    
	    // Restore the view
	    v.destroyDrawingCache();
	    v.setWillNotCacheDrawing(willNotCache);
	    v.setDrawingCacheBackgroundColor(color);
	    return bitmap;
	}
	
	@Override
	public void onLocationChanged(Location location) {
		mCurrentLocation =  location;
		if(mCurrentLocation!=null) {
			// Updates stop after the first non-null fix, which is passed to PostDetail only if it
			// was created.
			stopLocationUpdates();
			if(postdetail!=null)
				postdetail.LocationChanged(mCurrentLocation);
		}
	}	
}
