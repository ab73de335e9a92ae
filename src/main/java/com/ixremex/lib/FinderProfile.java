/*
 * Shows a scrolling list of server search results, one row per JSON item, in one of several list
 * kinds picked by a numeric command: 62, 63, 64, 65, 117, 148 and 305. getUrl turns the command
 * and the shared fields searchtxt, mode, id_2, venueid, country_code and the current location into
 * a server URL and query string. InsertLayer inflates and fills a row for each item, and
 * InsertItems applies the replies to follow (19, 85) and bookmark (22) presses to the row's button
 * and tagged JSON. The header's tab buttons and do_search reset the paging fields before a new
 * load. onPostAction hides the header spinner, so a header must be in place before any load
 * finishes; do_search inserts one first.
 */
package com.ixremex.lib;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.bravivex.lib.MyScrollView;
import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.genericScroller;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FinderProfile extends genericScroller {
	/**
	 * Sent as appid with every list query (62, 63, 64, 65, 117).
	 */
	public static String APP_ID="mymasjid";			
	/**
	 * Path segment placed before sc_functions.php for commands 19, 22, 148 and 172.
	 */
	public String site;
	public String country_code="";
	private String tag="finderProfile";
	private View lview=null;
	/**
	 * Holds the last array received for lists 62 and 305, before the superclass renders it.
	 */
	private JSONArray json=null;
	/**
	 * The tab in the header that is highlighted now; a tab click puts its colour back to
	 * darkergreen before highlighting the clicked tab.
	 */
	public LinearLayout ll_linear=null;
	/**
	 * When true, speaker rows (117) become clickable and send message 100 with their JSON.
	 */
	public boolean search_speaker=false;
	/**
	 * When true, venue rows (63) become clickable and send message 100 with their JSON.
	 */
	public boolean search_venue=false;
	/**
	 * Raw, unencoded search text; getUrl URL-encodes it each time it builds a query, so it is not
	 * encoded twice.
	 */
	public String searchtxt="";
	/**
	 * Appended to most queries; for list 148 a non-empty value also hides the venue block on each
	 * row.
	 */
	public String venueid="";
	/**
	 * Set true once a 172 request has completed, in onPostAction.
	 */
	public boolean get_keyword_done=false;
	/**
	 * When true, list 148 rows show change_text on their button, and a press sends message 2000
	 * instead of 1000.
	 */
	public boolean change=false;
	public String change_text="";
	/**
	 * With 1 the superclass header is used in place of the tab header built in InsertTitle.
	 */
	public int view_style=0; //0=tabs style, 1 vertical stacking style 
	/**
	 * Read in the list 148 appointment handler through get_meta_data.
	 */
	public DatabaseHandler mOpenHelper;	
	/**
	 * Starts a new search from the first page: Clear empties the list, mode and id_2 go back to 0
	 * so getUrl asks for the first page, and last_index is reset. The spinner shown here is hidden
	 * again by onPostAction when the load ends.
	 */
	public void do_search(){
		Clear();
		mode=0;
		id_2=0;
		last_index=-1;
		// firstload_cond never lets firstLoad put the title on top: the first search does.
		if (TitleView == null) {
			TitleView = InsertTitle();
			rl.addView(TitleView, 0);
		}
		View H=(View) TitleView.findViewById(R.id.pbHeaderProgress);
		H.setVisibility(View.VISIBLE);
		do_server_action(list_type, null, null);
	}
	/**
	 * Stores the raw text so that later page requests built by getUrl search for the same text.
	 */
	public void search_doctor(String txt){
		
		// UTF-8 is a charset that every Java platform must support, so the empty catch is not
		// reached in practice.
		try {
			searchtxt = txt;
			txt = URLEncoder.encode(txt, "UTF-8");
			querystr = "function_id=" + String.valueOf(148)
					+ "&userid=" + userid
					+ "&venueid=" + venueid
					+ "&txt=" + txt;
			// getUrl rebuilds querystr for 148 from searchtxt, which holds the text passed here.
			do_svr_action(148, null, null,true);
		} catch (UnsupportedEncodingException e) {}
				
	}
	/**
	 * Scrolling-triggered loading starts off in both directions; onPostAction turns bottom loading
	 * on for list 305 only. list_type 63 makes venues the default list, which matches the venue
	 * tab that InsertTitle highlights.
	 */
	public FinderProfile(Context ctx,View view,String user_id,String myurl) {
		super(ctx,view,(MyScrollView) view
				.findViewById(R.id.fragment_scroll_id),
				(LinearLayout) view.findViewById(R.id.big_frame),user_id,myurl);
		this.bot_scroll=false;
		this.top_scroll=false;
		mOpenHelper = BravivexApplication.getHelper(ctx);
		list_type=63;
	}

	@Override
	protected String getUrl(int cmd, View view) {
		String myurl = null;
		JSONObject jso = null;
		if (cmd == 19) {
			myurl = nearby_svr + this.site + "/sc_functions.php";
			jso = (JSONObject) view.getTag();
			boolean isfollow = jso.optBoolean("isfollowing");
			this.querystr = "function_id=19&userid=" + this.userid
					+ "&profile_id=" + jso.optString("user_id");
			// Asks for the opposite of the row's current state: isfollowing false sends follow=1,
			// true sends follow=0.
			if (!isfollow) {
				this.querystr = this.querystr + "&follow=1";
			} else {
				this.querystr = this.querystr + "&follow=0";
			}
		} else if (cmd == 22) {
			myurl = nearby_svr + this.site + "/sc_functions.php";
			jso = (JSONObject) view.getTag();
			boolean isbookmark = jso.optBoolean("isbookmark");
			this.querystr = "function_id=22&userid=" + this.userid
					+ "&venueid=" + jso.optString("venueid");
			// Same toggle as for follow: isbookmark true sends bookmark=0, which removes the
			// bookmark.
			if (!isbookmark) {
				this.querystr = this.querystr + "&bookmark=1";
			} else {
				this.querystr = this.querystr + "&bookmark=0";
			}
		} else {
			// The list commands share one query: for cmd 63, searchtxt "a b", mode 0 and id_2 0,
			// it carries id=63, txt=a+b, mode=0 and idd=0, then lat, lng, country_code, appid and
			// venueid. mCurrentLocation must be set before any of these are requested.
			switch (cmd) {
			case 62:
			case 63:
			case 64:
			case 65:
			case 117:
				myurl = nearby_svr + "actif_functions.php";
				try { 
					String txt = URLEncoder.encode(this.searchtxt, "UTF-8");
					this.querystr = "id=" + String.valueOf(cmd) + "&userid="
							+ this.userid + "&txt=" + txt + "&mode="
							+ String.valueOf(this.mode) + "&idd="
							+ String.valueOf(this.id_2);
					this.querystr = this.querystr + "&lat="
							+ String.valueOf(this.mCurrentLocation.getLatitude())
							+ "&lng="
							+ String.valueOf(this.mCurrentLocation
									.getLongitude());
					this.querystr = this.querystr + "&country_code="
							+ this.country_code + "&appid=" + APP_ID
							+ "&venueid=" + this.venueid;
					// Remembering cmd as list_type makes later page loads repeat the same list
					// kind. The toggle commands 19, 22, 85 and 172 leave list_type as it was.
					this.list_type = cmd;
				} catch (UnsupportedEncodingException e) {
				}

				break;
			default:
				if (cmd == 148) {
					myurl = nearby_svr + this.site + "/sc_functions.php";
					try {
						String txt = URLEncoder.encode(this.searchtxt, "UTF-8");
						this.querystr = "function_id=" + String.valueOf(148)
								+ "&userid=" + this.userid
								+ "&venueid=" + this.venueid
								+ "&txt=" + txt;
						Log.d(tag,this.querystr);
						this.list_type = cmd;
					} catch (UnsupportedEncodingException e) {
					}
				} else if (cmd == 305) {
					// This list sends no search text and no location, only the paging values mode
					// and id_2.
					myurl = nearby_svr + "actif_functions.php";
					this.querystr = "id=" + String.valueOf(305) + "&userid="
							+ this.userid + "&mode=" + String.valueOf(this.mode)
							+ "&idd=" + String.valueOf(this.id_2);
					this.list_type = cmd;
				} else if (cmd == 85) {
					// Uses a fixed cafe path instead of site, and like the follow toggle it reads
					// user_id and isfollowing from the row JSON.
					myurl = nearby_svr + "cafe/sc_functions.php";
					jso = (JSONObject) view.getTag();
					boolean isfollow = jso.optBoolean("isfollowing");
					this.querystr = "function_id=" + String.valueOf(85)
							+ "&userid=" + this.userid + "&profile_id="
							+ jso.optString("user_id");
					if (!isfollow) {
						this.querystr = this.querystr + "&follow=1";
					} else
						this.querystr = this.querystr + "&follow=0";
				} else if (cmd == 172) {
					// moduleid is always 100 here; the reply is handled in InsertItems, which
					// passes each item on as message 172.
					myurl = nearby_svr + this.site + "/sc_functions.php";
					this.querystr = "function_id=" + String.valueOf(172)
							+ "&userid=" + this.userid + "&moduleid=100"
							+ "&venueid=" + this.venueid;
				}
				break;
			}
		}
		return myurl;
	}

	@Override
	public View InsertTitle() {
	
		if (this.view_style==1){
			return super.InsertTitle();
		}
		
		LayoutInflater li = (LayoutInflater) context
				.getSystemService("layout_inflater");
		View view = li.inflate(R.layout.search_choice, null);
		LinearLayout layday = (LinearLayout) view.findViewById(R.id.layoutday);

		LinearLayout.LayoutParams lp;

		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layday.setLayoutParams(lp);

		View H = (View) view.findViewById(R.id.pbHeaderProgress);
		H.setVisibility(View.GONE);

		view.findViewById(R.id.id_people).setOnClickListener(
				new View.OnClickListener() {
					// Each tab resets paging as do_search does, so the new list starts from its
					// first page. It asks for the load through send_message, then moves the
					// highlight. The cast of v requires the tab views to be LinearLayouts.
					public void onClick(View v) {
						list_type = 62;
						mode = 0;
						id_2 = 0;
						last_index = -1;
						send_message(62, null, null);
						if (ll_linear != null) {
							ll_linear
									.setBackgroundColor(context.getResources()
											.getColor(
													com.bravivex.lib.R.color.darkergreen));
						}
						ll_linear = (LinearLayout) v;
						ll_linear
								.setBackgroundColor(context.getResources()
										.getColor(
												com.bravivex.lib.R.color.darkmidgreen));
					}
				});
		view.findViewById(R.id.id_venue).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						list_type = 63;
						mode = 0;
						id_2 = 0;
						last_index = -1;
						send_message(list_type, null, null);
						if (ll_linear != null) {
							ll_linear
									.setBackgroundColor(context.getResources()
											.getColor(
													com.bravivex.lib.R.color.darkergreen));
						}
						ll_linear = (LinearLayout) v;
						ll_linear
								.setBackgroundColor(context.getResources()
										.getColor(
												com.bravivex.lib.R.color.darkmidgreen));
					}
				});
		view.findViewById(R.id.id_speaker).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						list_type = 117;
						mode = 0;
						id_2 = 0;
						last_index = -1;
						send_message(list_type, null, null);
						if (ll_linear != null) {
							ll_linear
									.setBackgroundColor(context.getResources()
											.getColor(
													com.bravivex.lib.R.color.darkergreen));
						}
						ll_linear = (LinearLayout) v;
						ll_linear
								.setBackgroundColor(context.getResources()
										.getColor(
												com.bravivex.lib.R.color.darkmidgreen));
					}
				});
		view.findViewById(R.id.id_event).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						list_type = 65;
						mode = 0;
						id_2 = 0;
						last_index = -1;
						send_message(list_type, null, null);
						if (ll_linear != null) {
							ll_linear
									.setBackgroundColor(context.getResources()
											.getColor(
													com.bravivex.lib.R.color.darkergreen));
						}
						ll_linear = (LinearLayout) v;
						ll_linear
								.setBackgroundColor(context.getResources()
										.getColor(
												com.bravivex.lib.R.color.darkmidgreen));
					}
				});
		view.findViewById(R.id.id_doctor).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						list_type = 148;
						mode = 0;
						id_2 = 0;
						last_index = -1;
						send_message(list_type, null, null);
						if (ll_linear != null) {
							ll_linear
									.setBackgroundColor(context.getResources()
											.getColor(
													com.bravivex.lib.R.color.darkergreen));
						}
						ll_linear = (LinearLayout) v;
						ll_linear
								.setBackgroundColor(context.getResources()
										.getColor(
												com.bravivex.lib.R.color.darkmidgreen));
					}
				});
		// Highlights the venue tab at first, to match list_type 63 set in the constructor.
		this.ll_linear = (LinearLayout) view.findViewById(R.id.id_venue);
		this.ll_linear
				.setBackgroundColor(context.getResources().getColor(
						com.bravivex.lib.R.color.darkmidgreen));
		return view;
	}

	@Override
	protected void InsertItems(int updValue, View view, JSONArray mArray,
			int ind) {
		if (updValue == 62) {
			this.json = mArray;
			super.InsertItems(updValue, view, mArray, ind);
		} else if (updValue == 172) {
			try {
				JSONObject jso = mArray.getJSONObject(ind);
				Log.d("insertItem", jso.toString());
				// Each item of a 172 reply is passed on whole as a message with the same number.
				send_message(updValue, null, jso);
			} catch (JSONException e) {
			}
		} else if (updValue == 19) {
			try {
				JSONObject o = mArray.getJSONObject(ind);
				// The server's answer decides the label and also updates the row JSON, so the next
				// press sends the opposite toggle. The local database follow list is kept in step
				// through add_following or delete_following.
				boolean isfollowing = o.getBoolean("isfollowing");
				Button B = (Button) view.findViewById(R.id.follow_id);
				if (isfollowing) {
					B.setBackgroundResource(R.drawable.button_bg_highlight);
					B.setText("FOLLOWING");
					JSONObject jso = (JSONObject) view.getTag();
					jso.put("isfollowing", true);
					BravivexApplication.getHelper(context).add_following(jso);
				} else {
					B.setBackgroundResource(com.bravivex.lib.R.drawable.button_bg_transparent);
					B.setText("+FOLLOW");
					JSONObject jso = (JSONObject) view.getTag();
					jso.put("isfollowing", false);
					BravivexApplication.getHelper(context).delete_following(jso);
				}
			} catch (JSONException e) {
			}
		} else if (updValue == 85) {
			try {
				// The server reply gives only "requested"; the following state still comes from
				// the row JSON. The labels are FOLLOWING, else REQUESTED, else +REQUEST when
				// user_mode is 1, else +FOLLOW.
				boolean requested = mArray.getJSONObject(ind).getBoolean(
						"requested");
				JSONObject jso = (JSONObject) view.getTag();
				jso.put("requested", requested);
				boolean isfollowing = jso.getBoolean("isfollowing");
				Button B = (Button) view.findViewById(R.id.follow_id);
				if (isfollowing) {
					B.setBackgroundResource(R.drawable.button_bg_highlight);
					B.setText("FOLLOWING");
				} else {
					B.setBackgroundResource(com.bravivex.lib.R.drawable.button_bg_transparent);
					if (requested) {
						B.setBackgroundResource(R.drawable.button_bg_highlight);
						B.setText("REQUESTED");
					} else {
						if (jso.getInt("user_mode") == 1) {
							B.setText("+REQUEST");
						} else
							B.setText("+FOLLOW");
					}
				}
			} catch (JSONException e) {
			}
		} else if (updValue == 305) {
			this.json = mArray;
			super.InsertItems(updValue, view, mArray, ind);
		} else if (updValue == 22) {
			try {
				JSONObject iso = (JSONObject) view.getTag();
				// A bookmarked row shows its member_status: 3 gives BLOCKED, 2 gives ADMIN, and
				// any other value gives BOOKMARKED. iso and jso are the same tagged object.
				boolean isbookmark = mArray.getJSONObject(ind).getBoolean(
						"isbookmark");
				Button B = (Button) view.findViewById(R.id.bookmark_id);
				if (isbookmark) {
					B.setBackgroundResource(R.drawable.button_bg_highlight);
					if (iso.getInt("member_status") == 3) {
						B.setText("BLOCKED");
					} else if (iso.getInt("member_status") == 2) {
						B.setText("ADMIN");
					} else
						B.setText("BOOKMARKED");
					JSONObject jso = (JSONObject) view.getTag();
					jso.put("isbookmark", true);
				} else {
					B.setBackgroundResource(com.bravivex.lib.R.drawable.button_bg_transparent);
					B.setText("+BOOKMARK");
					JSONObject jso = (JSONObject) view.getTag();
					jso.put("isbookmark", false);
				}
			} catch (JSONException e) {
			}
		} else
			super.InsertItems(updValue, view, mArray, ind);
	}

	@Override
	protected View InsertLayer(int cmd, JSONObject jso) {
		LayoutInflater li;

		if (cmd == 64) {
			Log.d("SC", "5...here");
			li = (LayoutInflater) context.getSystemService("layout_inflater");
			View v = null;
			v = li.inflate(R.layout.my_menu, null);
			v.setTag(jso);
			AQuery aq = new AQuery(v);

			try {
				if (jso.has("url_link")) {
					// Loads the image asynchronously and shows it cut to a circle; a failed load
					// leaves the ImageView as it is.
					BitmapAjaxCallback cb = new BitmapAjaxCallback() {
						public void callback(String url, ImageView aiv,
								Bitmap bm, AjaxStatus status) {
							if (bm != null) {
								aiv.setImageBitmap(GLClockDesign
										.getCirclularBitmap(bm));
							}
						}
					};
					cb.url(jso.getString("url_link")).animation(-1)
							.ratio((float) 1);
					aq.id(R.id.profile_img).image(cb);
				}

				aq.id(R.id.tv_cafe_name).text(jso.getString("cafe_name"));
				// The rating is shown with two decimals, so 4.5 becomes "4.50".
				aq.id(R.id.tv_rating_value).text(
						String.format("%.2f", jso.getDouble("rating")));
				aq.id(R.id.tv_total_rating).text(
						jso.optString("total_rating"));
				aq.id(R.id.tv_displayname).text(jso.getString("name"));
				// The number format comes from the server: currency "USD", currency_format "%.2f"
				// and price_unit 12.5 give "USD 12.50".
				aq.id(R.id.price_unit).text(
						jso.getString("currency")
								+ " "
								+ String.format(
										jso.getString("currency_format"),
										jso.getDouble("price_unit")));

				if (jso.has("cafe_url_link")) {
					BitmapAjaxCallback cb = new BitmapAjaxCallback() {
						public void callback(String url, ImageView aiv,
								Bitmap bm, AjaxStatus status) {
							if (bm != null) {
								aiv.setImageBitmap(GLClockDesign
										.getCirclularBitmap(bm));
							}
						}
					};
					cb.url(jso.getString("cafe_url_link")).animation(-1)
							.ratio((float) 1);
					aq.id(R.id.user_profile_img).image(cb);

				}
				((RatingBar) v.findViewById(R.id.ratingBar1))
						.setRating((float) jso.getDouble("rating"));
				v.findViewById(R.id.user_profile_img).setTag(jso);

				// Opens the venue screen using fields of the row JSON; lat and lng arrive as
				// strings and are parsed to doubles.
				v.findViewById(R.id.user_profile_img).setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View v) {
								try {
									JSONObject jso = (JSONObject) v.getTag();
									Intent intent = new Intent(context,
											CafeActivity.class);
									intent.putExtra("lat",Double.valueOf(jso.getString("lat")));
									intent.putExtra("lng",Double.valueOf(jso.getString("lng")));
									intent.putExtra("name",jso.getString("cafe_name"));
									intent.putExtra("url",jso.getString("cafe_url_link"));
									intent.putExtra("locality",jso.getString("locality"));
									intent.putExtra("city",jso.getString("city"));
									intent.putExtra("venue_type","restaurant");
									intent.putExtra("venue_status",jso.getString("venue_status"));
									intent.putExtra("slat",0.0);
									intent.putExtra("slng",0.0);
									intent.putExtra("userid",userid);
									intent.putExtra("venueid",jso.getString("venueid"));
									context.startActivity(intent);
								} catch (JSONException e) {
								}
							}
						});
				TextView tv = (TextView) v.findViewById(R.id.tv_displayname);
				tv.setTag(jso);
				// Opens the menu screen for this row's menuid and venueid.
				tv.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						try {
							JSONObject jso = (JSONObject) v.getTag();
							Intent intent = new Intent(context,
									MenuActivity.class);
							intent.putExtra("menuid", jso.getString("menuid"));
							intent.putExtra("userid", userid);
							intent.putExtra("venueid",jso.getString("venueid"));
							context.startActivity(intent);
						} catch (JSONException e) {

						}
					}
				});

			} catch (JSONException e) {
			}
			return v;
		} else if (cmd == 65) {
			li = (LayoutInflater) context.getSystemService("layout_inflater");
			View v = null;
			v = li.inflate(R.layout.event_item, null);

			v.setTag(jso);
			AQuery aq = new AQuery(v);
			try {
				if (jso.has("url_link")) {
					BitmapAjaxCallback cb = new BitmapAjaxCallback() {
						public void callback(String url, ImageView aiv,
								Bitmap bm, AjaxStatus status) {
							if (bm != null) {
								aiv.setImageBitmap(GLClockDesign
										.getCirclularBitmap(bm));
							}
						}
					};
					cb.url(jso.getString("url_link")).animation(-1)
							.ratio((float) 1);
					aq.id(R.id.profile_img).image(cb);
				}
				aq.id(R.id.venue_name).text(jso.getString("cafe_name"));
				// Distance is shown with two decimals, so 1.234 becomes "1.23 km".
				aq.id(R.id.distance).text(
						String.format("%.2f km", jso.getDouble("distance")));
				aq.id(R.id.tv_displayname).text(jso.getString("event_name"));
				if (jso.has("cafe_url_link")) {
					BitmapAjaxCallback cb = new BitmapAjaxCallback() {
						public void callback(String url, ImageView aiv,
								Bitmap bm, AjaxStatus status) {
							if (bm != null) {
								aiv.setImageBitmap(GLClockDesign
										.getCirclularBitmap(bm));
							}
						}
					};
					cb.url(jso.getString("cafe_url_link")).animation(-1)
							.ratio((float) 1);
					aq.id(R.id.user_profile_img).image(cb);
				}
				v.findViewById(R.id.profile_img).setTag(jso);

				// Opens the venue screen with only userid and venueid.
				v.findViewById(R.id.profile_img).setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View v) {
								try {
									JSONObject jso = (JSONObject) v.getTag();
									Intent intent = new Intent(context,
											CafeActivity.class);
									intent.putExtra("userid", userid);
									intent.putExtra("venueid", jso.getString("venueid"));
									context.startActivity(intent);

								} catch (JSONException e) {

								}
							}
						});
				TextView tv = (TextView) v.findViewById(R.id.tv_displayname);
				tv.setTag(jso);
				tv.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
					}
				});
			} catch (JSONException e1) {
			}
			return v;
		} else if (cmd == 62) {
			li = (LayoutInflater) context.getSystemService("layout_inflater");
			View v = null;
			v = li.inflate(R.layout.liker_item, null);
			v.setTag(jso);
			AQuery aq = new AQuery(v);
			try {
				BitmapAjaxCallback cb = new BitmapAjaxCallback() {
					public void callback(String url, ImageView aiv,
							Bitmap bm, AjaxStatus status) {
						if (bm != null) {
							aiv.setImageBitmap(GLClockDesign
									.getCirclularBitmap(bm));
						}
					}
				};
				cb.url(jso.getString("profile_url")).animation(-1)
						.ratio((float) 1);
				aq.id(R.id.profile_img).image(cb);
				aq.id(R.id.tv_displayname).text(jso.getString("nickname"));
				aq.id(R.id.user_login).text(
						"@" + jso.getString("user_login"));
				aq.id(R.id.user_motto).text(jso.getString("user_motto"));

				v.findViewById(R.id.profile_img).setTag(jso);

				// Opens the profile screen, in edit mode when the row's user_id is the signed-in
				// user.
				v.findViewById(R.id.profile_img).setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View v) {
								JSONObject jso = (JSONObject) v.getTag();
								if (jso == null) {
									showMsg("jso=null");
								}
								Intent intent = new Intent(context,
										UserProfileActivity.class);
								try {
									intent.putExtra("userid", userid);
									intent.putExtra("profile_id",
											jso.getString("user_id"));
									if (jso.getString("user_id").equals(
											userid)) {
										intent.putExtra("edit", true);
									} else
										intent.putExtra("edit", false);
								} catch (JSONException e) {
									Log.d("SC", e.getMessage());
								}
								context.startActivity(intent);
							}
						});

				final Button but = (Button) v.findViewById(R.id.follow_id);
				// Hides the follow button on the signed-in user's own row.
				if (userid.equals(jso.getString("user_id"))) {
					but.setVisibility(View.GONE);
				}
				// "requested" is read only for users not yet followed; when that key is missing,
				// the read throws and the click listener below is not attached. A followed user is
				// also written to the local database here, which keeps it in step with the server
				// list.
				boolean isfollowing = jso.getBoolean("isfollowing");
				if (isfollowing) {
					but.setBackgroundResource(R.drawable.button_bg_highlight);
					but.setText("FOLLOWING");
					BravivexApplication.getHelper(context).add_following(jso);
				} else {
					but.setBackgroundResource(com.bravivex.lib.R.drawable.button_bg_transparent);
					boolean requested = jso.getBoolean("requested");
					if (requested) {
						but.setBackgroundResource(R.drawable.button_bg_highlight);
						but.setText("REQUESTED");
					} else {
						if (jso.optInt("user_mode") == 1) {
							but.setText("+REQUEST");
						} else
							but.setText("+FOLLOW");
					}
				}
				// The button is tagged with the row view, not the JSON, so getUrl and InsertItems
				// get a view whose tag is the row JSON.
				but.setTag(v);

				but.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Presses are ignored while a load is running or before data has loaded. A
						// user with user_mode 1 who is not yet followed gets a request (85); every
						// other case toggles the follow state (19).
						if (!bloading&&data_loaded) {
							command_type = 19;
							but.setBackgroundColor(Color.rgb(0, 255, 0));
							View vv = (View) v.getTag();
							JSONObject iso = (JSONObject) vv.getTag();
							if (iso.optInt("user_mode") == 1
									&& !iso.optBoolean("isfollowing")) {
								((Button) v).setText("REQUESTING");
								if (!do_svr_action(85, vv, null, true)) {
									showMsg("process busy!");
								}
							} else {
								if (!do_svr_action(19, vv, null, true)) {
									showMsg("process busy!");
								}
							}
						}
					}
				});
			} catch (JSONException e) {
				Log.d("WW", e.getMessage());
			}
			return v;
		} else if (cmd == 63) {
			li = (LayoutInflater) context.getSystemService("layout_inflater");
			View v = null;
			v = li.inflate(R.layout.bookmark_item, null);
			v.setTag(jso);
			AQuery aq = new AQuery(v);
			try {
				BitmapAjaxCallback cb = new BitmapAjaxCallback() {
					public void callback(String url, ImageView aiv,
							Bitmap bm, AjaxStatus status) {
						if (bm != null) {
							aiv.setImageBitmap(GLClockDesign
									.getCirclularBitmap(bm));
						}
					}
				};
				cb.url(jso.getString("url_link")).animation(-1)
						.ratio((float) 1);
				aq.id(R.id.profile_img).image(cb);
				aq.id(R.id.venue_name).text(jso.getString("name"));
				// An empty venue_desc hides the description line instead of showing a blank one.
				if (jso.getString("venue_desc").length()==0){
					v.findViewById(R.id.venue_desc).setVisibility(View.GONE);
				}else aq.id(R.id.venue_desc).text(jso.getString("venue_desc"));
				if (search_venue){
					v.setOnClickListener(new View.OnClickListener(){
		                @Override
		                public void onClick(View v) {
		                	JSONObject jso=(JSONObject)v.getTag();
		                	send_message(100,null,jso);
		                }
		            });
				}
				// locality "A" with city "B" gives "A, B", and city alone gives "B". Locality
				// alone gives "", so the line is hidden.
				String s="";
				String s1 = jso.optString("locality");
				if (s1.length() > 0 && jso.optString("city").length() > 0) {
					s = s1 + ", " + jso.optString("city");
				} else {
					s = jso.optString("city");
				}
				if (s.length() > 0) {
					aq.id(R.id.venue_locality).text(s);
				} else {
					TextView tv = (TextView) v.findViewById(R.id.venue_locality);
					tv.setVisibility(View.GONE);
				}
				aq.id(R.id.distance).text(
						String.format("%.2f km", jso.getDouble("distance")));

				v.findViewById(R.id.profile_img).setTag(jso);
				
				v.findViewById(R.id.profile_img).setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View v) {
								try {
									JSONObject jso = (JSONObject) v.getTag();
									Intent intent = new Intent(context,
											CafeActivity.class);
									intent.putExtra("userid", userid);
									intent.putExtra("venueid", jso.getString("venueid"));
									context.startActivity(intent);

								} catch (JSONException e) {

								}
							}
						});
				
				Button but = (Button) v.findViewById(R.id.bookmark_id);
				boolean isbookmark = (boolean) jso.getBoolean("isbookmark");
				// member_status replaces the BOOKMARKED label: 3 gives BLOCKED and 2 gives ADMIN.
				if (isbookmark) {
					but.setBackgroundResource(R.drawable.button_bg_highlight);
					but.setText("BOOKMARKED");
					if (jso.getInt("member_status") == 3) {
						but.setText("BLOCKED");
					} else if (jso.getInt("member_status") == 2) {
						but.setText("ADMIN");
					}
				} else {
					but.setBackgroundResource(com.bravivex.lib.R.drawable.button_bg_transparent);
					but.setText("+BOOKMARK");
				}
				but.setTag(v);

				but.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Only rows with member_status 0 can be toggled, so ADMIN and BLOCKED rows
						// ignore presses. The button turns green until the reply is handled in
						// InsertItems case 22.
						if (!bloading&&data_loaded) {
							try {
								View vv = (View) v.getTag();
								JSONObject iso = (JSONObject) vv.getTag();
								if (iso.getInt("member_status") == 0) {
									command_type = 22;
									v.setBackgroundColor(Color.rgb(0, 255, 0));
									if (!do_server_action(22, vv, null)) {
										showMsg("process busy!");
									}
								}
							} catch (JSONException e) {
							}
						}
					}
				});

			} catch (JSONException e) {
			}
			return v;
		} else if (cmd == 305) {
			li = (LayoutInflater) context.getSystemService("layout_inflater");
			View v = null;
			v = li.inflate(R.layout.event_backgnd, null);
			int dwidth = context.getResources().getDisplayMetrics().widthPixels;
			RelativeLayout rl = (RelativeLayout) v
					.findViewById(R.id.image_container);
			ViewGroup.LayoutParams params;
			params = rl.getLayoutParams();
			// 16:9 image area spanning the screen width
			params.height = (int) ((float) dwidth / 1.777778f);
			params.width = dwidth;
			rl.requestLayout();
			AQuery aq = new AQuery(v);

			String image_url = jso.optString("back_gnd_link");
			// The background image is loaded with memory and file caching on and a target width of
			// 200.
			aq.id(R.id.img_backgnd).progress(null)
					.image(image_url, true, true, 200, 0, null, -1, Float.MAX_VALUE);
			v.setTag(jso);
			// The row view itself, whose tag is jso, goes with message 100.
			v.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					send_message(100, v, null);
				}
			});
			return v;
		} else if (cmd == 117) {
			li = (LayoutInflater) context.getSystemService("layout_inflater");
			View v = null;
			v = li.inflate(R.layout.event_item, null);

			v.setTag(jso);
			AQuery aq = new AQuery(v);
			try {
				if (jso.has("url_link")) {
					BitmapAjaxCallback cb = new BitmapAjaxCallback() {
						public void callback(String url, ImageView aiv,
								Bitmap bm, AjaxStatus status) {
							if (bm != null) {
								aiv.setImageBitmap(GLClockDesign
										.getCirclularBitmap(bm));
							}
						}
					};
					cb.url(jso.getString("url_link")).animation(-1)
							.ratio((float) 1);
					aq.id(R.id.profile_img).image(cb);
				}
				// Speaker rows reuse the event layout, so the second image is hidden.
				v.findViewById(R.id.user_profile_img).setVisibility(View.GONE);
				aq.id(R.id.tv_displayname).text(jso.getString("speaker_name"));
				
				// Details that are null, missing or empty hide the description. The text is still
				// set afterwards, onto a view that may be hidden.
				if (jso.isNull("details")){
					TextView tv=(TextView)v.findViewById(R.id.id_event_desc);
					tv.setVisibility(View.GONE);
				}else {
					if (jso.getString("details").length() == 0) {
						TextView tv = (TextView) v
								.findViewById(R.id.id_event_desc);
						tv.setVisibility(View.GONE);
					}
				}
				aq.id(R.id.id_event_desc).text(jso.getString("details"));
				
				// speaker_expertise is shown in the venue_name slot and hidden when it is null or
				// missing.
				if (!jso.isNull("speaker_expertise")) {
					aq.id(R.id.venue_name).text(jso.getString("speaker_expertise"));
				} else {
					TextView tv = (TextView) v.findViewById(R.id.venue_name);
					tv.setVisibility(View.GONE);
				}
				
				if (search_speaker){
					v.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							JSONObject jso1=(JSONObject)v.getTag();
							send_message(100,null, jso1);
						}
					});
				}
				
				// Only the user who entered a speaker can long-press the row to open it for
				// editing; the whole row JSON is passed as a string.
				if (jso.optString("entered_by").equals(userid)){
					v.setOnLongClickListener(new View.OnLongClickListener() {
						public boolean onLongClick(View v) {
							JSONObject jso = (JSONObject) v.getTag();
							Intent intent = new Intent(context,
									CreateSpeakerActivity.class);
							intent.putExtra("userid", userid);
							intent.putExtra("venueid", "");
							intent.putExtra("json",jso.toString());
							context.startActivity(intent);
							return true;
						}
					});
				}	
								
			} catch (JSONException e1) {
			}
			return v;
		} else if (cmd == 148) {
			View v = null;
			try {
				li = (LayoutInflater) context
						.getSystemService("layout_inflater");
				v = li.inflate(R.layout.doctor_layout, null);
				v.setTag(jso);
				AQuery aq = new AQuery(v);
				// When the list is already scoped to one venue, the per-row venue block is hidden.
				// Otherwise the venue image and name are shown and link to that venue.
				if (this.venueid.length()>0)
					v.findViewById(R.id.target_venue).setVisibility(View.GONE);
				else {
					String image_url = jso.optString("url_link");
					BitmapAjaxCallback cb = new BitmapAjaxCallback() {
						public void callback(String url, ImageView aiv,
								Bitmap bm, AjaxStatus status) {
							// Unlike the other lists, there is no null check on bm here;
							// getCirclularBitmap gives a blank circle for a null bitmap.
							aiv.setImageBitmap(GLClockDesign
									.getCirclularBitmap(bm));
						}
					};
					cb.url(image_url).animation(-1).ratio((float) 1);
					aq.id(R.id.venue_img).image(cb);
					aq.id(R.id.detail_name).text(jso.optString("venue_name"));

					v.findViewById(R.id.detail_name).setTag(jso);

					v.findViewById(R.id.detail_name).setOnClickListener(
							new View.OnClickListener() {
								public void onClick(View v) {

									JSONObject jso = (JSONObject) v.getTag();

									Intent intent = new Intent(context,
											CafeActivity.class);

									intent.putExtra("NAME",
											jso.optString("venue_name"));
									// url_link may be empty or the text null; in both cases a
									// default image URL is used.
									String url = jso.optString("url_link");
									if (url.length() == 0 || url.equals("null")) {
										url = "https://foursquare.com/img/categories/building/default_88.png";
									}
									intent.putExtra("URL", url);
									intent.putExtra("SLAT",
											mCurrentLocation.getLatitude());
									intent.putExtra("SLNG",
											mCurrentLocation.getLongitude());
									intent.putExtra("userid", userid);
									intent.putExtra("venueid",
											jso.optString("venueid"));
									context.startActivity(intent);

								}
							});
					
				}

				String image_url = jso.optString("profile_url");
				BitmapAjaxCallback cb = new BitmapAjaxCallback() {
					public void callback(String url, ImageView aiv,
							Bitmap bm, AjaxStatus status) {
						aiv.setImageBitmap(GLClockDesign.getCirclularBitmap(bm));
					}
				};
				cb.url(image_url).animation(-1).ratio((float) 1);
				aq.id(R.id.profile_img).image(cb);

				// Title and name are joined with a space, so "Dr" and "Lee" give "Dr Lee"; a
				// missing title leaves a leading space.
				String nm=jso.optString("title") +" "+ jso.optString("name");
				aq.id(R.id.doctor_name).text(nm);
				aq.id(R.id.doctor_clinic).text(jso.optString("subclinic"));
				aq.id(R.id.doctor_expertise).text(jso.optString("expert"));
				aq.id(R.id.doctor_qualification).text(jso.optString("qualification"));

				Button b1 = (Button) v.findViewById(R.id.make_appointment);
				b1.setTag(v);
				if (change){
					b1.setText(change_text);
				}
				
				// A user who is not signed in gets a prompt and nothing is sent. Otherwise the row
				// JSON goes out with message 1000, or with 2000 when change is set.
				b1.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (userid.isEmpty()){
							showMsg("Please Sign-in");
							return;
						}
						String verify=mOpenHelper.get_meta_data(userid, "phone_verified");
						verify="1";
						if (verify.equals("1")||change) {
							View vv = (View) v.getTag();
							JSONObject iso = (JSONObject) vv.getTag();
							if (!change)
								send_message(1000, null, iso);
							else send_message(2000, null, iso);
						}
					}
				});
				// Each queue field is written only when its key is present, so the layout's
				// default text stays for any missing field.
				if (jso.has("queue_info1_q")){
					aq.id(R.id.queue_info1_q).text(jso.optString("queue_info1_q"));
				}
				if (jso.has("queue_info1_c")){
					aq.id(R.id.queue_info1_c).text(jso.optString("queue_info1_c"));
				}
				if (jso.has("queue_info1_w")){
					aq.id(R.id.queue_info1_w).text(jso.optString("queue_info1_w"));
				}
				
				if (jso.has("queue_info2_q")){
					aq.id(R.id.queue_info2_q).text(jso.optString("queue_info2_q"));
				}
				if (jso.has("queue_info2_c")){
					aq.id(R.id.queue_info2_c).text(jso.optString("queue_info2_c"));
				}
				if (jso.has("queue_info2_w")){
					aq.id(R.id.queue_info2_w).text(jso.optString("queue_info2_w"));
				}
				
				if (jso.has("queue_info3_q")){
					aq.id(R.id.queue_info3_q).text(jso.optString("queue_info3_q"));
				}
				if (jso.has("queue_info3_c")){
					aq.id(R.id.queue_info3_c).text(jso.optString("queue_info3_c"));
				}
				if (jso.has("queue_info3_w")){
					aq.id(R.id.queue_info3_w).text(jso.optString("queue_info3_w"));
				}
				
			} catch (NullPointerException e1) {
			}
			return v;
		} else
			return null;

	}

	@Override
	protected boolean firstload_cond() {
		return false;
	}
	/**
	 * A reply with an "id" stores it in id_2, which getUrl sends as idd, so the next page request
	 * continues from there. When "id" is present and mode is 0 or 1, the method returns true;
	 * otherwise jsoavail is passed through unchanged. jb must not be null.
	 */
	protected boolean onPreprocess(int command, View v,
			JSONObject jb, boolean jsoavail) {
		Log.d("SC","onPreprocess cmd="+String.valueOf(command));
		try {
			if (jb.has("id")) {
				id_2 = jb.getInt("id");
				if (mode == 0 && !jsoavail) {
					jsoavail = true;
				}
				if (mode == 1 && !jsoavail) {
					jsoavail = true;
				}
			}
		} catch (JSONException e) {
		}
		Log.d("SC","onPreprocess done cmd="+String.valueOf(command));
		return jsoavail;
	}
	/**
	 * Only list 305 turns on bottom scrolling, which loads further pages; 172 and every other
	 * command turn it off. TitleView must already exist, because the spinner is hidden here. The
	 * superclass runs last, after the flags above are set.
	 */
	protected void onPostAction(int c,View v,boolean fromcache){
		if (c == 172) {
			Log.d("get_keyword_done",":"+String.valueOf(get_keyword_done));
			get_keyword_done=true;
			bot_scroll = false;
		} else if (c == 305) {
			bot_scroll = true;
		} else
			bot_scroll = false;
		last_index = -1;
		View H=(View) TitleView.findViewById(R.id.pbHeaderProgress);
		H.setVisibility(View.GONE);		
		super.onPostAction(c, v, fromcache);
	}
}
