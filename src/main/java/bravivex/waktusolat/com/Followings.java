/*
 * Fragment that lists a venue's followers page by page in a scrolling column, fetching JSON from
 * getfollower.php with the AsyncTask getNews. The arguments supply the venue, user and server
 * base, and a loadnow flag makes onCreateView start the first fetch; later fetches start when the
 * scroll reaches the bottom. bloading stops requests from overlapping, idno holds the last
 * received id as the paging cursor, fidno holds the first id, and card_index is the slot for the
 * next card in the frame. DayArrays keeps the inserted cards so onConfigurationChanged can resize
 * them. getApprove sends a status for one member and updates that member's card.
 */
package bravivex.waktusolat.com;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.bravivex.lib.JSONfunctions;
import com.bravivex.lib.MyScrollView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Followings extends Fragment {

	/**
	 * Every card added, meaning the title, each follower row and the bottom loader, is kept here
	 * for resizing on rotation.
	 */
	private ArrayList<View> DayArrays;
	private boolean bloading = false;
	public boolean bfirst_loaded = false;
	private boolean loadnow = false;
	int horiz_index = 0;
	int card_index = 0;
	/**
	 * xwidth is the screen width in pixels; rows use xwidth minus 8 to leave 4 pixels at each
	 * side.
	 */
	int xwidth, yheight;
	private String venueid, userid, nearby_svr;
	private LinearLayout rl;
	public View TitleView;
	/**
	 * idno is the last received id and the cursor for mode 2; fidno is the first id of a mode 0 or
	 * mode 1 page; mode picks the server query and where rows are inserted.
	 */
	private int idno = 0, fidno = 0, mode = 0;
	public boolean badmin = false, edit_enabled = false;
	
	public Followings() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
        //initialization
        idno = 0;
        // All fields are reset here because a fragment can recreate its view, and old cursors or
        // flags would otherwise carry over.
        fidno = 0;
        mode = 0;
        card_index = 0;
        bloading = false;
        bfirst_loaded = false;
        loadnow = false;
        
        // Arguments must be set by whoever creates the fragment; without them getArguments() is
        // null and this line throws.
        venueid = getArguments().getString("venueid");
        userid = getArguments().getString("userid");
        nearby_svr = getArguments().getString("solat_svr");
        
		DayArrays = new ArrayList<View>();
		View fv = null;
		View rootView = inflater.inflate(R.layout.fasting_calendar, container, false);
		MyScrollView scrollView = (MyScrollView) rootView.findViewById(R.id.fragment_scroll_id);

		scrollView.setOnScrollViewListener(new MyScrollView.OnScrollViewListener() {
			public void onScrollChanged(MyScrollView v, int l, int t, int oldl, int oldt) {
				// The last child is the content. The view is at its end when the content's bottom
				// minus (height + scrollY + top) is 0. For example, bottom 2000, top 0, height 800
				// and scrollY 1200 give 0.
				View view = (View) v.getChildAt(v.getChildCount() - 1);
				// Calculate the scrolldiff
				int diff = (view.getBottom() - (v.getHeight() + v.getScrollY() + view.getTop()));
				// if diff is zero, then the bottom has been reached
				if (diff == 0) {
					Log.d("WS", "MyScrollView: Bottom has been reached");
					// Only one page request runs at a time; onPostExecute clears bloading.
					if (!bloading) {
						bloading = true;
						// BottomView stays null until the first response has been handled, hence
						// the check.
						if(BottomView!=null)
							BottomView.setVisibility(View.VISIBLE);
						// With no item received yet, idno is 0 and the mode 0 first fetch is
						// repeated; otherwise mode 2 sends idno as the cursor.
						if(idno==0)
						  mode = 0;
						else
						  mode = 2;
					    new getNews().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					      new Context[] {  getActivity() } );
					}
				}

				if (v.getScrollY() == 0)
					Log.d("WS", "MyScrollView: top has been reached");
			}
		});

		rl = (LinearLayout) rootView.findViewById(R.id.big_frame);
		fv = inflater.inflate(R.layout.layerui, null);
		xwidth = getWidth(getActivity());
		yheight = 530;
		TitleView = InsertTitle(fv);
		DayArrays.add(TitleView);
		// The header wrapper takes slot 0 and is counted in card_index, so follower rows start at
		// slot 1.
		rl.addView(fv, card_index);
		card_index++;
		yheight = 330;
	    // When loadnow is false, the host must call firstLoad itself.
	    loadnow = getArguments().getBoolean("loadnow", false);
	    if(loadnow)
	      firstLoad();
		return rootView;
	}

	public void firstLoad()
	{
	   // bfirst_loaded makes repeated calls do nothing, and setting bloading stops a bottom scroll
	   // during the first fetch from starting a second one.
	   if(!bfirst_loaded)
	   {
		  bfirst_loaded = true;
		  bloading = true;
	      new getNews().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
	      new Context[] {  getActivity() } );
	   }		
	}
	
    public View BottomView = null;
	void InsertNewsLayer(JSONObject json) {
		String profile_url = null;
		try {
			// getString throws if profile_url, displayname, userid or admin_status is missing, and
			// getInt throws on a missing or non-numeric id; any of these drops the whole card.
			profile_url = json.getString("profile_url");
			json.getInt("id");
			LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View ll = (View) li.inflate(R.layout.following, null);
			LinearLayout lp = (LinearLayout) ll.findViewById(R.id.layoutday);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(xwidth - 8, 130);
			params.setMargins(4, 1, 4, 1);
			lp.setLayoutParams(params);
			DayArrays.add(ll);
			TextView tv = (TextView) ll.findViewById(R.id.tv_displayname);
			String displayname = json.getString("displayname");
			// A JSON null read with getString comes back as the text "null", so it is compared as
			// a string and the userid is shown instead.
			if(displayname.equals("null"))
			  displayname = json.getString("userid");
			tv.setText(displayname);
			TextView tv2 = (TextView) ll.findViewById(R.id.tv_venue);
			String admin =  json.getString("admin_status");
			if(admin.equals("null") || admin.equals("FOLLOW"))
			  tv2.setText("Following");
			else
			  tv2.setText(json.getString("admin_status"));
			Button fbutton = (Button) ll.findViewById(R.id.id_action_member);
			// The row's JSON is stored in the button tag so getApprove can update admin_status
			// later; the button itself stays hidden.
			fbutton.setTag(json);
			fbutton.setVisibility(View.GONE);
			AQuery aq = new AQuery(ll);
			ImageOptions options = new ImageOptions();
			options.round = 2;
			aq.id(R.id.profile_image).image(profile_url, options);
            // Mode 2 inserts at card_index-1, the loader's slot, so new rows land above it. After
            // a 3-row first page (slots 1 to 3) and the loader at 4, card_index is 5, so the row
            // goes in at 4. Mode 1 places the row just under the header, and mode 0 appends it.
            if(mode==2) {
            	if(card_index>2)
            	  rl.addView(ll, card_index-1);
            }
            else if(mode==1)
  			  rl.addView(ll, 1);
            else
  			  rl.addView(ll, card_index);
			card_index++;
		} catch (JSONException e) {
		}
	}
	
	/**
	 * Builds the top loading row inside the layerui wrapper and returns the inner row, so hiding
	 * TitleView hides only that row while the caller adds the wrapper.
	 */
	View InsertTitle(View fv) {
		horiz_index = 0;
		LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View ll = (View) li.inflate(com.bravivex.lib.R.layout.loading, null);
		LinearLayout mainLinear = (LinearLayout) fv.findViewById(R.id.layer_id);
		mainLinear.addView(ll, horiz_index);
		LinearLayout tp = (LinearLayout) ll.findViewById(R.id.layoutday);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(xwidth, 70);
		tp.setLayoutParams(lp);
		horiz_index++;
		return ll;
	}

	/**
	 * Adds the foot loading row at the current end; onPostExecute calls this only once, after the
	 * first response.
	 */
	View InsertBottomLayer() {
		LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View ll = (View) li.inflate(com.bravivex.lib.R.layout.loading, null);
		DayArrays.add(ll);
		LinearLayout tp = (LinearLayout) ll.findViewById(R.id.layoutday);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(xwidth, 70);
		tp.setLayoutParams(lp);
		rl.addView(ll, card_index);
		card_index++;
		return ll;
	}
	
	public int getScreenOrientation() {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			return Configuration.ORIENTATION_PORTRAIT;
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return Configuration.ORIENTATION_LANDSCAPE;
		}
		return Configuration.ORIENTATION_UNDEFINED;
	}

    public static int getWidth(Context context) {
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
      Display display = wm.getDefaultDisplay();

      Point size = new Point();
    	display.getSize(size);
      return size.x;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;

        // Every stored card, including the title and loader rows that were first 70 pixels high,
        // is given the 130-pixel row size at the new width.
        for(int i=0;i<DayArrays.size();i++)
        {
          View item = DayArrays.get(i);
          xwidth = getWidth(getActivity());
          LinearLayout lp = (LinearLayout) item.findViewById(R.id.layoutday);
          LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(xwidth - 8, 130);
          params.setMargins(4, 1, 4, 1);
          lp.setLayoutParams(params);
        }
    }
	
	public class getNews extends AsyncTask<Context, Void, JSONArray> {

		@Override
		protected JSONArray doInBackground(Context... params) {
			String url = nearby_svr + "bravivex/getfollower.php?userid=" + userid + "&venueid=" + venueid + "&mode=" + String.valueOf(mode) + "&id=" + String.valueOf(idno);
			
			// Mode 1 sends fidno as id; the other modes send idno.
			if(mode==1)
			    url = nearby_svr + "bravivex/getfollower.php?userid=" + userid + "&venueid=" + venueid + "&mode=" + String.valueOf(mode) + "&id=" + String.valueOf(fidno);
			Log.d("WS", url);
			Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
			return JSONfunctions.getJSONfromURL(url);
		}

		@Override
		protected void onPostExecute(JSONArray items) {
			// Once the fragment is detached, the result is ignored, because inflating rows needs
			// getActivity().
			if (getActivity() == null)
				return;
			if (items != null) {
				for (int i = 0; i < items.length(); i++) {
					try {
						// After the loop, idno holds the last item's id, the next mode 2 cursor;
						// in modes 0 and 1, fidno takes the first item's id.
						idno = items.getJSONObject(i).getInt("id");
						if(mode==0)
						  if(i==0) 
						    fidno = idno;
						if(mode==1)
						  if(i==0) 
						    fidno = idno;
						InsertNewsLayer(items.getJSONObject(i));
					} catch (JSONException e) {
					}
				}
			}
			// A null result from a failed fetch still clears bloading, so the next bottom scroll
			// tries again.
			bloading = false;
			if(BottomView==null)
    	      BottomView = InsertBottomLayer();
			// Both loaders are hidden once any response has been handled.
			TitleView.setVisibility(View.GONE);
			BottomView.setVisibility(View.GONE);
		}
	}

	public class getApprove extends AsyncTask<Context, Void, JSONArray> {
		/**
		 * These fields shadow the fragment's venueid and mode, so the request uses the values
		 * passed to the constructor.
		 */
		String venueid, app_userid, mode;
		View ll;
		
		getApprove(String _venueid, String _userid, String _mode, View _ll)
		{
		  venueid = _venueid;
		  app_userid = _userid;
		  ll = _ll;
		  mode = _mode;
		}

		@Override
		protected JSONArray doInBackground(Context... params) {
			String url = nearby_svr + "bravivex/approverequester.php?userid=" + app_userid + "&venueid=" + venueid + "&mode=" + mode;
			
			Log.d("WS", url);
			Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
			return JSONfunctions.getJSONfromURL(url);
		}

		@Override
		protected void onPostExecute(JSONArray items) {
			if (items != null) {
				TextView tv = (TextView) ll.findViewById(R.id.tv_venue);
				// Any mode other than FOLLOW is shown as MEMBER.
				if(mode.equals("FOLLOW"))
				  tv.setText("Following"); 
				else
				  tv.setText("MEMBER"); 
				Button fb = (Button) ll.findViewById(R.id.id_action_member);
				JSONObject fb_tag = (JSONObject) fb.getTag(); 
				try {
					// Writing the status into the tag keeps the card's JSON in line with its
					// label.
					fb_tag.put("admin_status", mode);
				} catch (JSONException e) {					
				}
			}
		}
	}	
	
}
