package com.bravivex.lib;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A server-fed list shown in a LinearLayout (rl) inside a MyScrollView. firstLoad puts the title
 * view (InsertTitle) at the top and sends init_cmd; each row of the reply becomes a view through
 * InsertLayer and is added by InsertItems. Scrolling to the bottom (bot_scroll) or to the top
 * (top_scroll) asks for the next page with command list_type: onReachBottom sets mode 2 (older
 * rows, added at the end above BottomView), onReachTop mode 1 (newer rows, added right below the
 * title); mode 0 is a fresh load. The subclass keeps its paging cursor (id_2) in onPreprocess and
 * sends mode and id_2 from getUrl. Host screens set mHandler to receive send_message messages.
 */
public class genericScroller extends coreAsync {
	public View rootView = null;
	public MyScrollView myScrollView = null;
	public LinearLayout rl = null;
	public View TitleView = null;
	public View BottomView = null;
	public String nearby_svr = "";
	public Location mCurrentLocation = null;

	public int init_cmd = 0;
	public int list_type = 0;
	public int mode = 0;
	public int command_type = 0;
	public int command_id = 0;
	public int last_index = -1;
	public int id_2 = 0;

	public boolean bfirst_loaded = false;
	public boolean top_scroll = true;
	public boolean bot_scroll = true;
	/** When set, the title view is hidden once a request has ended. */
	public boolean hide_title = false;
	public boolean edited = false;
	public boolean location_changed_loaded = false;
	public boolean get_profile = false;

	/** Bottom-reach events needed before the next page is requested; tcount_scroll counts them. */
	public int limit_bot_count = 1;
	public int tcount_scroll = 0;

	/** Rows of the current reply already put at the top (mode 1), to keep their order. */
	private int top_index = 0;

	public genericScroller(Context context, View rootView, MyScrollView scrollView, LinearLayout rl, String userid, String nearby_svr) {
		super(context, true);
		this.rootView = rootView;
		this.myScrollView = scrollView;
		this.rl = rl;
		this.userid = (userid != null) ? userid : "";
		this.nearby_svr = nearby_svr;
		this.TAG = "genericScroller";
		if (myScrollView != null) {
			myScrollView.setOnScrollViewListener(new MyScrollView.OnScrollViewListener() {
				@Override
				public void onScrollChanged(MyScrollView v, int l, int t, int oldl, int oldt) {
					on_scroll(v, l, t, oldl, oldt);
				}
			});
		}
	}

	public genericScroller(Context context, View rootView, MyScrollView scrollView, LinearLayout rl, String userid, String nearby_svr, Handler handler) {
		this(context, rootView, scrollView, rl, userid, nearby_svr);
		this.mHandler = handler;
	}

	/**
	 * Pages when the scroll view reaches the bottom (last child's bottom at the visible bottom)
	 * or comes back to the top.
	 */
	private void on_scroll(MyScrollView v, int l, int t, int oldl, int oldt) {
		// With no child there is no content to measure and no paging to do.
		if (v.getChildCount() == 0)
			return;
		View last = v.getChildAt(v.getChildCount() - 1);
		// How far the content can scroll. E.g. last child bottom 3000 and view height 1000 give
		// 2000, so t = 500 gives py 0.25.
		int range = last.getBottom() - v.getHeight();
		float px = (v.getWidth() > 0) ? (float) l / (float) v.getWidth() : 0;
		// Content no taller than the view gives range <= 0; py is then 0 rather than a division by
		// zero or a negative fraction.
		float py = (range > 0) ? (float) t / (float) range : 0;
		doObservableDisplay(px, py, l, t, v.getWidth(), v.getHeight());

		// diff <= 0 means the last child's bottom is at or above the visible bottom.
		int diff = last.getBottom() - (v.getHeight() + v.getScrollY());
		// t > oldt limits this to downward movement, so settling back at the bottom does not ask
		// for another page.
		if (diff <= 0 && t > oldt) {
			// bloading keeps a second page from being asked for while a request is running.
			if (bot_scroll && !bloading) {
				tcount_scroll++;
				// With limit_bot_count 3, only every third bottom reach pages. The count restarts
				// after each page and in firstLoad.
				if (tcount_scroll >= limit_bot_count) {
					tcount_scroll = 0;
					// Runs before the request, so the subclass's getUrl already sees mode 2.
					onReachBottom(list_type);
					// list_type is 0 until firstLoad sets it from init_cmd; nothing is sent before
					// that.
					if (list_type > 0) {
						// The bottom bar is made once and reused. Clear sets it to null after
						// removing it, so the next reach adds a fresh one.
						if (BottomView == null)
							BottomView = InsertBottomLayer();
						if (BottomView != null)
							BottomView.setVisibility(View.VISIBLE);
						do_server_action(list_type, null, null);
					}
				}
			}
		} else if (t == 0 && oldt > 0) {
			// Top paging starts only after firstLoad has run.
			if (top_scroll && bfirst_loaded && !bloading)
				LoadTop();
		}
	}

	/** Sets the paging mode before the next page is requested from the bottom. */
	protected void onReachBottom(int list_type) {
		mode = 2;
	}

	/** Sets the paging mode before newer rows are requested from the top. */
	protected void onReachTop(int list_type) {
		mode = 1;
	}

	/**
	 * Asks for the rows newer than the ones shown (top paging) with command list_type.
	 */
	public void LoadTop() {
		if (bloading)
			return;
		onReachTop(list_type);
		show_progress(true);
		if (list_type > 0)
			do_server_action(list_type, null, null);
	}

	/** Starting condition of firstLoad. */
	protected boolean firstload_cond() {
		return (!bfirst_loaded) && (!bloading);
	}

	/**
	 * First load: when firstload_cond holds, puts the title view at the top and sends init_cmd
	 * with mode 0.
	 */
	public void firstLoad() {
		if (!firstload_cond())
			return;
		// Set before the request so a second call fails firstload_cond. It is reset when the
		// request cannot be sent, so a later call can retry.
		bfirst_loaded = true;
		if (TitleView == null) {
			TitleView = InsertTitle();
			// A view that already has a parent cannot be added again; addView would throw.
			if (TitleView != null && rl != null && TitleView.getParent() == null)
				rl.addView(TitleView, 0);
		}
		if (TitleView != null)
			TitleView.setVisibility(View.VISIBLE);
		show_progress(true);
		mode = 0;
		tcount_scroll = 0;
		if (init_cmd > 0) {
			list_type = init_cmd;
			if (!do_server_action(init_cmd, null, null))
				bfirst_loaded = false;
		}
	}

	/** A new position fix; the first one also runs firstLoad. */
	public void LocationChanged(Location location) {
		mCurrentLocation = location;
		// Only the first fix loads the list; later fixes only update mCurrentLocation.
		if (!location_changed_loaded) {
			location_changed_loaded = true;
			firstLoad();
		}
	}

	/** Removes every row, keeping the title view, and goes back to mode 0. */
	public void Clear() {
		if (rl != null) {
			// Walks backwards so each removal does not shift the indexes still to visit.
			for (int i = rl.getChildCount() - 1; i >= 0; i--) {
				if (rl.getChildAt(i) != TitleView)
					rl.removeViewAt(i);
			}
		}
		onClear();
		mode = 0;
		last_index = -1;
		// The bottom bar went with the rows; null makes the next bottom reach add a new one.
		BottomView = null;
	}

	/** Called by Clear once the rows are gone. */
	protected void onClear() {
	}

	/** The default title: the loading bar (layout loading, progress pbHeaderProgress). */
	public View InsertTitle() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(R.layout.loading, null);
	}

	/** Adds the loading bar at the end of the list and returns it. */
	public View InsertBottomLayer() {
		if (rl == null)
			return null;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.loading, null);
		// Placed last, so mode 2 rows go in above it.
		rl.addView(view, rl.getChildCount());
		return view;
	}

	/** Builds the view of one row; null adds nothing. */
	protected View InsertLayer(int id, JSONObject row) {
		return null;
	}

	/**
	 * Adds the view InsertLayer builds for row i: below the title in mode 1, otherwise at the end
	 * (above BottomView).
	 */
	@Override
	protected void InsertItems(int id, View v, JSONArray rows, int i) {
		// Row 0 starts a reply. top_index restarts so the new rows keep reply order: A, B, C go to
		// pos, pos+1 and pos+2.
		if (i == 0)
			top_index = 0;
		try {
			View layer = InsertLayer(id, rows.getJSONObject(i));
			if (layer != null && rl != null) {
				if (mode == 1) {
					// With no title in rl, indexOfChild gives -1 and pos becomes 0, the top of the
					// list.
					int pos = (TitleView != null) ? rl.indexOfChild(TitleView) + 1 : 0;
					// Math.min keeps the index within 0..getChildCount, the range addView accepts.
					rl.addView(layer, Math.min(pos + top_index, rl.getChildCount()));
					top_index++;
				} else {
					int pos = rl.getChildCount();
					// indexOfChild gives -1 once BottomView has been removed; the row then goes at
					// the end.
					if (BottomView != null && rl.indexOfChild(BottomView) >= 0)
						pos = rl.indexOfChild(BottomView);
					rl.addView(layer, pos);
				}
			}
		} catch (JSONException e) {
		}
	}

	@Override
	protected void onPostAction(int id, View v, boolean ok) {
		// Ends a request: hides the bottom bar and the title's progress bar.
		if (BottomView != null)
			BottomView.setVisibility(View.GONE);
		show_progress(false);
		if (hide_title && TitleView != null)
			TitleView.setVisibility(View.GONE);
	}

	/** Shows or hides the progress bar of the title view, when it has one. */
	protected void show_progress(boolean show) {
		if (TitleView != null) {
			View pb = TitleView.findViewById(R.id.pbHeaderProgress);
			if (pb != null)
				pb.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Adds a picture cell (layout img_grid, with post_image) to the first column
	 * (menu_arrange1) of a row such as horiz_grid3 and returns it.
	 */
	protected View getFirstView(View row) {
		return add_cell(row, R.id.menu_arrange1);
	}

	protected View getSecondView(View row) {
		return add_cell(row, R.id.menu_arrange2);
	}

	protected View getThirdView(View row) {
		return add_cell(row, R.id.menu_arrange3);
	}

	private View add_cell(View row, int column_id) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View cell = inflater.inflate(R.layout.img_grid, null);
		// If the row has no such column, the cell is still returned but is not attached.
		LinearLayout column = (LinearLayout) row.findViewById(column_id);
		if (column != null)
			column.addView(cell);
		return cell;
	}

	/**
	 * Called at each scroll change with the scroll position as a fraction of the scroll range,
	 * the scroll offsets and the size of the scroll view.
	 */
	protected void doObservableDisplay(float scrollPercentX, float scrollPercentY, int x, int y, int width, int height) {
	}
}
