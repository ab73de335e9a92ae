package com.bravivex.lib;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import org.json.JSONObject;

/**
 * The lighter list base: the same server list as genericScroller, set up with the key field of
 * its rows (keyid, e.g. "id" or "post_ID") and the switches for top paging, bottom paging and the
 * title view instead of a server address; the subclass keeps its own server in nearby_svr.
 */
public class baseScroller extends genericScroller {

	public baseScroller(Context context, View rootView, MyScrollView scrollView, LinearLayout rl, String userid, String keyid,
						boolean top_scroll, boolean bot_scroll, boolean show_title) {
		// No server address goes to genericScroller; the subclass keeps its own in nearby_svr.
		super(context, rootView, scrollView, rl, userid, "");
		this.keyid = keyid;
		this.top_scroll = top_scroll;
		this.bot_scroll = bot_scroll;
		this.hide_title = !show_title;
		this.TAG = "baseScroller";
	}

	/** Called by the host screen when it resumes. */
	public void onResume() {
	}

	/**
	 * Refreshes an existing row view i with new data; returns whether it was handled.
	 */
	protected boolean update_layer(int i, View v, JSONObject json_data) {
		// The default handles nothing; subclasses that refresh rows in place override this.
		return false;
	}

	/** A string resource of the app. */
	public String getRStr(int resId) {
		return context.getString(resId);
	}
}
