/*
 * Runs a scrolling list screen that searches a server and draws one row per result, with follow,
 * bookmark and navigation actions on each row. do_search resets the search cursor and calls
 * do_server_action with the current list_type. getUrl then builds the request URL and leaves the
 * parameters in the inherited querystr field, onPreprocess records the returned id, and
 * InsertLayer builds a row view for commands 62, 63, 64, 65 and 117. Row buttons issue commands
 * 19, 85 and 22, and InsertItems applies their responses to the button and tagged JSONObject of
 * the view passed in. Each row view carries its JSONObject as its tag, and click handlers and
 * getUrl read the row's data back through that tag.
 */
package com.ixremex.lib;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.bravivex.lib.GLClockDesign;
import com.bravivex.lib.MyScrollView;
import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.genericScroller;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageUserView extends genericScroller {
	/**
	 * Path segment placed between nearby_svr and /sc_functions.php for every request except follow
	 * requests (85).
	 */
	public String site;
	/**
	 * Sent as appid in every search query; being static, it is shared by all instances.
	 */
	public static String APP_ID="mymasjid";

	/**
	 * Appended to search queries without URL encoding, so it must hold only URL-safe characters.
	 */
	public String country_code="";

	private View lview=null;
	/**
	 * Holds the most recent response array for command 62, stored by InsertItems before the base
	 * class builds the rows.
	 */
	private JSONArray json=null;
	/**
	 * When true, speaker rows (117) get a click handler that passes the row's JSON to send_message
	 * with code 100; search_venue does the same for bookmark rows (63).
	 */
	public boolean search_speaker=false;
	public boolean search_venue=false;
	/**
	 * Raw search text; it is URL-encoded as UTF-8 each time a search query is built.
	 */
	public String searchtxt="";
	/**
	 * Sent as venueid in every search query and forwarded to AssignListActivity from user rows.
	 */
	public String venueid="";


	/**
	 * _fragment_view must contain the fragment_scroll_id scroll view and the big_frame layout,
	 * which are cast and handed to the base class. Scrolling at both ends is switched off and the
	 * list starts as type 62, so the first do_search sends the user search query.
	 */
	public ManageUserView(Context _context, View _fragment_view,
						  String _userid, String _profile_id) {
		super(_context, _fragment_view,
				(MyScrollView) _fragment_view
						.findViewById(R.id.fragment_scroll_id),
				(LinearLayout) _fragment_view.findViewById(R.id.big_frame),
				_userid, _profile_id);
		this.bot_scroll=false;
		this.top_scroll=false;
		this.list_type=62;

	}

	/**
	 * Starts a fresh search of the current list_type: it clears the rows, resets mode and the
	 * cursor id_2 to 0 so the request carries id=0, and shows the header spinner that onPostAction
	 * hides again.
	 */
	public void do_search(){
		this.Clear();
		this.mode=0;
		this.id_2=0;
		this.last_index=-1;
		TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.VISIBLE);
		do_server_action(this.list_type,null,null);
	}


	/**
	 * Returns the request URL and, as a side effect, writes the parameters to querystr; a command
	 * with no case returns null. The search commands also store cmd in list_type, so a later
	 * do_search repeats whichever search was built last.
	 */
	@Override
	protected String getUrl(int cmd, View view) {
		String u = null;

		JSONObject jso = null;

		switch (cmd) {
			case 117:
				u = this.nearby_svr +site+"/sc_functions.php";
				try {
					// URLEncoder makes spaces and symbols in the search text fit the query, e.g.
					// "ab c" becomes "ab+c".
					String enctext=URLEncoder.encode(this.searchtxt, "UTF-8");
					// mCurrentLocation is read without a check, so a location must be set before
					// any search command is built.
					querystr = "function_id=" + String.valueOf(cmd)
							+ "&userid=" + this.userid+"&txt="+enctext+"&mode="+String.valueOf(mode)+
							"&id="+String.valueOf(id_2)+"&lat="+String.valueOf(this.mCurrentLocation.getLatitude())+
							"&lng="+String.valueOf(this.mCurrentLocation.getLongitude())
							;
					querystr+="&country_code="+country_code+"&appid="+ this.APP_ID;
					querystr+="&venueid="+this.venueid;
					this.list_type = cmd;
				} catch (UnsupportedEncodingException e) {

				}
				return u;

			case 22:
				u = this.nearby_svr + site + "/sc_functions.php";

				// view must be the row view whose tag is its JSONObject; the bookmark button
				// passes its parent row here, not itself.
				jso = (JSONObject) view.getTag();

				boolean isbookmark = jso.optBoolean("isbookmark");
				querystr = "function_id=" + String.valueOf(cmd) + "&userid="
						+ this.userid + "&venueid="
						+ jso.optString("venueid");
				// The request asks for the opposite of the current state: a row with isbookmark
				// false sends bookmark=1, and a bookmarked row sends bookmark=0.
				if (!isbookmark) {
					querystr += "&bookmark=" + String.valueOf(1);
				} else {
					querystr += "&bookmark=" + String.valueOf(0);
				}
				return u;

			// Built like command 19 but with a fixed site segment instead of site; the row's
			// user_id is sent as profile_id.
			case 85:
				// follow requests always go to the cafe site
				u = this.nearby_svr + "cafe" + "/sc_functions.php";

				jso = (JSONObject) view.getTag();

				boolean isfollowing = jso.optBoolean("isfollowing");
				querystr = "function_id=" + String.valueOf(cmd) + "&userid="
						+ this.userid + "&profile_id="
						+ jso.optString("user_id");
				if (!isfollowing) {
					querystr += "&follow=" + String.valueOf(1);
				} else {
					querystr += "&follow=" + String.valueOf(0);
				}
				return u;


			case 19:

				u = this.nearby_svr + site + "/sc_functions.php";

				jso = (JSONObject) view.getTag();

				isfollowing = jso.optBoolean("isfollowing");
				querystr = "function_id=" + String.valueOf(cmd) + "&userid="
						+ this.userid + "&profile_id="
						+ jso.optString("user_id");
				// Same inversion as bookmarks: a row with isfollowing true sends follow=0, and
				// otherwise follow=1.
				if (!isfollowing) {
					querystr += "&follow=" + String.valueOf(1);
				} else {
					querystr += "&follow=" + String.valueOf(0);
				}
				return u;

			// Commands 62, 63, 64, 65 and 117 build the same search query; they differ only in
			// function_id and in the row layout InsertLayer uses for their results.
			case 62:
				u = this.nearby_svr + site + "/sc_functions.php";

				try {
					String enctext=URLEncoder.encode(this.searchtxt, "UTF-8");

					querystr = "function_id=" + String.valueOf(cmd)
							+ "&userid=" + this.userid+"&txt="+enctext+"&mode="+String.valueOf(mode)+
							"&id="+String.valueOf(id_2)+"&lat="+String.valueOf(this.mCurrentLocation.getLatitude())+
							"&lng="+String.valueOf(this.mCurrentLocation.getLongitude())
							;
					querystr+="&country_code="+country_code+"&appid="+ this.APP_ID;
					querystr+="&venueid="+this.venueid;
					this.list_type = cmd;
				} catch (UnsupportedEncodingException e) {

				}
				return u;
			case 63:
				u = this.nearby_svr + site + "/sc_functions.php";

				try {
					String enctext=URLEncoder.encode(this.searchtxt, "UTF-8");

					querystr = "function_id=" + String.valueOf(cmd)
							+ "&userid=" + this.userid+"&txt="+enctext+"&mode="+String.valueOf(mode)+
							"&id="+String.valueOf(id_2)+"&lat="+String.valueOf(this.mCurrentLocation.getLatitude())+
							"&lng="+String.valueOf(this.mCurrentLocation.getLongitude())
							;
					querystr+="&country_code="+country_code+"&appid="+ this.APP_ID;
					querystr+="&venueid="+this.venueid;
					this.list_type = cmd;
				} catch (UnsupportedEncodingException e) {

				}
				return u;
			case 64:
				u = this.nearby_svr + site + "/sc_functions.php";

				try {
					String enctext=URLEncoder.encode(this.searchtxt, "UTF-8");

					querystr = "function_id=" + String.valueOf(cmd)
							+ "&userid=" + this.userid+"&txt="+enctext+"&mode="+String.valueOf(mode)+
							"&id="+String.valueOf(id_2)+"&lat="+String.valueOf(this.mCurrentLocation.getLatitude())+
							"&lng="+String.valueOf(this.mCurrentLocation.getLongitude())
							;
					querystr+="&country_code="+country_code+"&appid="+ this.APP_ID;
					querystr+="&venueid="+this.venueid;
					this.list_type = cmd;
				} catch (UnsupportedEncodingException e) {

				}
				return u;
			case 65:
				u = this.nearby_svr + site + "/sc_functions.php";

				try {
					String enctext=URLEncoder.encode(this.searchtxt, "UTF-8");

					querystr = "function_id=" + String.valueOf(cmd)
							+ "&userid=" + this.userid+"&txt="+enctext+"&mode="+String.valueOf(mode)+
							"&id="+String.valueOf(id_2)+"&lat="+String.valueOf(this.mCurrentLocation.getLatitude())+
							"&lng="+String.valueOf(this.mCurrentLocation.getLongitude())
							;
					querystr+="&country_code="+country_code+"&appid="+ this.APP_ID;
					querystr+="&venueid="+this.venueid;
					this.list_type = cmd;
				} catch (UnsupportedEncodingException e) {

				}
				return u;


			default:
				break;
		}
		return null;
	}

	/**
	 * Inflates the header bar, stretches its layoutday child to full width and starts with
	 * pbHeaderProgress hidden; do_search and onPostAction later toggle a spinner with the same id
	 * through TitleView.
	 */
	@Override
	public View InsertTitle() {
		LayoutInflater vi = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View v = vi.inflate(R.layout.manage_user_bar, null);

		LinearLayout ll = (LinearLayout) v.findViewById(R.id.layoutday);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		ll.setLayoutParams(lp);
		v.findViewById(R.id.pbHeaderProgress).setVisibility(View.GONE);

		return v;
	}

	/**
	 * Applies the server's answer found at index i of jsarray. For the action commands 19, 85 and
	 * 22, view is the row passed to the action, and its button and tagged JSON are updated in
	 * place. A JSONException ends the update at that point without any message.
	 */
	@Override
	protected void InsertItems(int cmd, View view, JSONArray jsarray, int i) {
		JSONObject jso = null;
		Button button = null;
		switch (cmd) {
			case 62:
				this.json=jsarray;
				super.InsertItems(cmd, view, jsarray, i);
				break;

			case 19:
				try {

					JSONObject data = jsarray.getJSONObject(i);
					// The follow state comes from the response, and the application helper's
					// following list is kept in step with it: the row is added when following and
					// deleted when not.
					boolean b = data.getBoolean("isfollowing");
					button = (Button) view.findViewById(R.id.follow_id);


					if (b) {
						button.setBackgroundResource(R.drawable.button_bg_highlight);
						button.setText("FOLLOWING");

						jso = (JSONObject) view.getTag();
						jso.put("isfollowing", true);
						BravivexApplication.getHelper(context).add_following(jso);
					} else {
						button.setBackgroundResource(com.bravivex.lib.R.drawable.button_bg_transparent);
						button.setText("+FOLLOW");
						jso = (JSONObject) view.getTag();
						jso.put("isfollowing", false);
						BravivexApplication.getHelper(context).delete_following(jso);

					}
				} catch (JSONException e) {
				}
				break;

			case 85:
				try {

					JSONObject data = jsarray.getJSONObject(i);
					// Only requested comes from the response, and the label is chosen from the
					// row's stored isfollowing. A pending request shows REQUESTED, and a row with
					// user_mode 1 and no request shows +REQUEST.
					boolean requested = data.getBoolean("requested");

					jso = (JSONObject) view.getTag();
					jso.put("requested", requested);

					boolean b = jso.getBoolean("isfollowing");
					button = (Button) view.findViewById(R.id.follow_id);

					if (b) {
						button.setBackgroundResource(R.drawable.button_bg_highlight);
						button.setText("FOLLOWING");
					} else {
						button.setBackgroundResource(com.bravivex.lib.R.drawable.button_bg_transparent);

						if (requested) {
							button.setBackgroundResource(R.drawable.button_bg_highlight);
							button.setText("REQUESTED");
						} else {
							if (jso.getInt("user_mode") == 1) {
								button.setText("+REQUEST");
							} else {
								button.setText("+FOLLOW");
							}
						}
					}
				} catch (JSONException e) {
				}

				break;
			case 22:
				try {
					jso = (JSONObject) view.getTag();

					JSONObject data = jsarray.getJSONObject(i);
					boolean b = data.getBoolean("isbookmark");
					button = (Button) view.findViewById(R.id.bookmark_id);

					if (b) {
						button.setBackgroundResource(R.drawable.button_bg_highlight);

						// For a bookmarked row, member_status picks the label: 3 shows BLOCKED, 2
						// shows ADMIN and any other value shows BOOKMARKED.
						if (jso.getInt("member_status") == 3) {
							button.setText("BLOCKED");
						} else if (jso.getInt("member_status") == 2) {
							button.setText("ADMIN");
						} else {
							button.setText("BOOKMARKED");
						}
						jso.put("isbookmark", true);

					} else {
						button.setBackgroundResource(com.bravivex.lib.R.drawable.button_bg_transparent);

						button.setText("+BOOKMARK");
						jso.put("isbookmark", false);
					}
				} catch (JSONException e) {
				}
				break;

			default:
				super.InsertItems(cmd, view, jsarray, i);
				break;
		}

	}

	/**
	 * Builds one row view for a result object, choosing the layout by cmd; an unknown cmd returns
	 * null. Most field reads throw JSONException when a key is missing, and the catch then skips
	 * the rest of that row's setup but still returns the partly filled view.
	 */
	@Override
	protected View InsertLayer(int cmd, final JSONObject jso) {
		LayoutInflater vi;
		AQuery aq;
		View vx;

		switch (cmd) {
			case 65:
				vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Event rows (65) show the event name and the venue, each with an optional image.
				vx = vi.inflate(R.layout.event_item, null);
				vx.setTag(jso);

				aq = new AQuery(vx);
				try {
					if (jso.has("url_link")) {
						// Loaded bitmaps go through GLClockDesign.getCirclularBitmap before
						// display; when loading yields no bitmap, the image view keeps what the
						// layout inflated.
						BitmapAjaxCallback cb=new BitmapAjaxCallback() {
							@Override
							public void callback(String url, ImageView iv,
												 Bitmap bm, AjaxStatus status) {
								if(bm!=null){
									iv.setImageBitmap(GLClockDesign.getCirclularBitmap(bm));
								}

							}

						};
						cb.url(jso.getString("url_link")).animation(-1).ratio(1);
						aq.id(R.id.profile_img).image(cb);

					}
					aq.id(R.id.venue_name).text(jso.getString("cafe_name"));
					// The distance is shown with two decimals in the default locale, e.g. 3.456
					// becomes "3.46 km".
					aq.id(R.id.distance).text(
							String.format("%.2f km", jso.getDouble("distance")));
					aq.id(R.id.tv_displayname).text(jso.getString("event_name"));

					if(jso.has("cafe_url_link")){

						BitmapAjaxCallback cb1=new BitmapAjaxCallback() {
							@Override
							public void callback(String url, ImageView iv,
												 Bitmap bm, AjaxStatus status) {
								if(bm!=null){
									iv.setImageBitmap(GLClockDesign.getCirclularBitmap(bm));
								}

							}

						};
						cb1.url(jso.getString("cafe_url_link")).animation(-1).ratio(1);
						aq.id(R.id.user_profile_img).image(cb1);

					}

					vx.findViewById(R.id.profile_img).setTag(jso);
					vx.findViewById(R.id.profile_img).setOnClickListener(
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									try {


										JSONObject jso03 = (JSONObject) v.getTag();
										Intent i02 = new Intent(context,
												CafeActivity.class);

										i02.putExtra("userid", userid);
										i02.putExtra("venueid", jso03.getString("venueid"));
										context.startActivity(i02);

									} catch (JSONException e) {
									}
								}

							});

					TextView tv=(TextView) vx.findViewById(R.id.tv_displayname);
					tv.setTag(jso);
					tv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}



					});

				} catch (JSONException e1) {
				}
				break;

			case 64:
				Log.d("SC", "5...here");
				vi = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				vx = vi.inflate(R.layout.my_menu, null);
				vx.setTag(jso);

				aq = new AQuery(vx);
				try {
					if (jso.has("url_link")) {
						BitmapAjaxCallback cb=new BitmapAjaxCallback() {
							@Override
							public void callback(String url, ImageView iv,
												 Bitmap bm, AjaxStatus status) {
								if(bm!=null){
									iv.setImageBitmap(GLClockDesign.getCirclularBitmap(bm));
								}

							}

						};
						cb.url(jso.getString("url_link")).animation(-1).ratio(1);
						aq.id(R.id.profile_img).image(cb);

					}
					aq.id(R.id.tv_cafe_name).text(jso.getString("cafe_name"));
					aq.id(R.id.tv_rating_value).text(String.format("%.2f", jso.getDouble("rating")));
					aq.id(R.id.tv_total_rating).text(jso.optString("total_rating"));
					aq.id(R.id.tv_displayname).text(jso.getString("name"));

					// currency_format comes from the server and is used as the format string for
					// price_unit, e.g. currency "USD", format "%.2f" and 4.5 give "USD 4.50".
					aq.id(R.id.price_unit).text(jso.getString("currency")+" "+
							String.format(jso.getString("currency_format"),jso.getDouble("price_unit")));


					if(jso.has("cafe_url_link")){

						BitmapAjaxCallback cb=new BitmapAjaxCallback() {
							@Override
							public void callback(String url, ImageView iv,
												 Bitmap bm, AjaxStatus status) {
								if(bm!=null){
									iv.setImageBitmap(GLClockDesign.getCirclularBitmap(bm));
								}

							}

						};
						cb.url(jso.getString("cafe_url_link")).animation(-1).ratio(1);
						aq.id(R.id.user_profile_img).image(cb);


					}

					((RatingBar) vx.findViewById(R.id.ratingBar1)).setRating((float) jso
							.getDouble("rating"));



					vx.findViewById(R.id.user_profile_img).setTag(jso);
					vx.findViewById(R.id.user_profile_img).setOnClickListener(
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									try {


										JSONObject jso02 = (JSONObject) v.getTag();
										Intent i02 = new Intent(context,
												CafeActivity.class);

										// lat and lng arrive as strings and are parsed to doubles
										// for CafeActivity; slat and slng are sent as 0.0, and
										// venue_type is fixed.
										i02.putExtra("lat", Double.valueOf(jso02.getString("lat")));
										i02.putExtra("lng", Double.valueOf(jso02.getString("lng")));

										i02.putExtra("name", jso02.getString("cafe_name"));
										i02.putExtra("url", jso02.getString("cafe_url_link"));
										i02.putExtra("locality", jso02.getString("locality"));
										i02.putExtra("city", jso02.getString("city"));
										i02.putExtra("venue_type", "restaurant");
										i02.putExtra("venue_status", jso02.getString("venue_status"));
										i02.putExtra("slat", 0.0d);
										i02.putExtra("slng", 0.0d);
										i02.putExtra("userid", userid);
										i02.putExtra("venueid", jso02.getString("venueid"));
										context.startActivity(i02);

									} catch (JSONException e) {
									}
								}

							});

					// Tapping the item name opens MenuActivity for that row's menuid and venueid.
					TextView tv=(TextView) vx.findViewById(R.id.tv_displayname);
					tv.setTag(jso);
					tv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {


								JSONObject jso01 = (JSONObject) v.getTag();
								Intent i02 = new Intent(context,
										MenuActivity.class);

								i02.putExtra("menuid", jso01.getString("menuid"));
								i02.putExtra("userid", userid);
								i02.putExtra("venueid", jso01.getString("venueid"));
								context.startActivity(i02);

							} catch (JSONException e2) {
							}
						}



					});

				} catch (JSONException e1) {
				}
				break;

			case 63:
				vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Venue rows (63) show the bookmark state and, when search_venue is set, can be
				// picked by a click.
				vx = vi.inflate(R.layout.bookmark_item, null);
				vx.setTag(jso);

				aq = new AQuery(vx);
				try {
					BitmapAjaxCallback cb=new BitmapAjaxCallback() {
						@Override
						public void callback(String url, ImageView iv,
											 Bitmap bm, AjaxStatus status) {
							if(bm!=null){
								iv.setImageBitmap(GLClockDesign.getCirclularBitmap(bm));
							}

						}

					};
					cb.url(jso.getString("url_link")).animation(-1).ratio(1);
					aq.id(R.id.profile_img).image(cb);

					aq.id(R.id.venue_name).text(jso.getString("name"));
					// venue_desc must be present, and an empty value hides the description field.
					if(jso.getString("venue_desc").length()==0){
						vx.findViewById(R.id.venue_desc).setVisibility(View.GONE);
					}
					else {
						aq.id(R.id.venue_desc).text(jso.getString("venue_desc"));
					}
					if(this.search_venue){
						vx.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								JSONObject jso = (JSONObject) v.getTag();
								send_message(100, null,jso);
							}

						});

					}

					// Location text joins locality and city, e.g. "Old Town" and "Springfield"
					// give "Old Town, Springfield". In every other case only the city is used, and
					// an empty result hides the field.
					String str="";
					str=jso.optString("locality");
					if(str.length()>0 && jso.optString("city").length()>0){
						str+=", "+jso.optString("city");
					}
					else{
						str=jso.optString("city");
					}

					if(str.length()>0) {
						aq.id(R.id.venue_locality).text(str);
					}
					else{
						((TextView) vx.findViewById(R.id.venue_locality)).setVisibility(View.GONE);
					}


					aq.id(R.id.distance).text(String.format("%.2f km",jso.getDouble("distance")));


					vx.findViewById(R.id.profile_img).setTag(jso);
					vx.findViewById(R.id.profile_img).setOnClickListener(
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									try {


										JSONObject jso01 = (JSONObject) v.getTag();
										Intent i02 = new Intent(context,
												CafeActivity.class);

										i02.putExtra("userid", userid);
										i02.putExtra("venueid", jso01.getString("venueid"));
										context.startActivity(i02);

									} catch (JSONException e) {
									}
								}

							});


					// The button's tag is the row view rather than the JSON, because the row must
					// reach getUrl and InsertItems for command 22.
					Button button = (Button) vx.findViewById(R.id.bookmark_id);
					boolean b = jso.getBoolean("isbookmark");

					if (b) {
						button.setBackgroundResource(R.drawable.button_bg_highlight);
						button.setText("BOOKMARKED");

						if (jso.getInt("member_status") == 3) {
							button.setText("BLOCKED");
						} else if (jso.getInt("member_status") == 2) {
							button.setText("ADMIN");
						}
					} else {
						button.setBackgroundResource(com.bravivex.lib.R.drawable.button_bg_transparent);

						button.setText("+BOOKMARK");
					}

					button.setTag(vx);
					button.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v1) {
							// Clicks are ignored while bloading is set or before data_loaded.
							// command_type is set before the call, and the green background stays
							// until InsertItems sets a new one.
							if (bloading || !data_loaded)
								return;
							try {


								View v11 = (View) v1.getTag();

								JSONObject jso1 = (JSONObject) v11.getTag();

								// only plain members can toggle the bookmark
								if(jso1.getInt("member_status")==0) {



									command_type = 22;

									v1.setBackgroundColor(Color.rgb(0, 255, 0));

									if (!do_server_action(22, v11, null)) {
										showMsg("process busy!");
									}
								}

							} catch (JSONException e1) {

							}

						}
					});

				} catch (JSONException e1) {


				}

				break;

			case 62:
				vi = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// User rows (62) show the profile and carry assign and follow buttons.
				vx = vi.inflate(R.layout.manage_user_item, null);
				vx.setTag(jso);

				aq = new AQuery(vx);
				try {
					BitmapAjaxCallback cb=new BitmapAjaxCallback() {
						@Override
						public void callback(String url, ImageView iv,
											 Bitmap bm, AjaxStatus status) {
							if(bm!=null){
								iv.setImageBitmap(GLClockDesign.getCirclularBitmap(bm));
							}

						}

					};
					cb.url(jso.getString("profile_url")).animation(-1).ratio(1);
					aq.id(R.id.profile_img).image(cb);

					aq.id(R.id.tv_displayname).text(jso.getString("nickname"));
					aq.id(R.id.user_login).text("@"+jso.getString("user_login"));
					aq.id(R.id.user_motto).text(jso.getString("user_motto"));

					// The assign screen gets this row's user_id as profile_id and this list's
					// venueid, not a venue taken from the row.
					Button button=(Button) vx.findViewById(R.id.assign_id);
					button.setTag(jso);
					button.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							JSONObject jso=(JSONObject) view.getTag();

							Intent i=new Intent(context,
									AssignListActivity.class);
							i.putExtra("userid", userid);
							i.putExtra("profile_id", jso.optString("user_id"));
							i.putExtra("venueid", venueid);
							context.startActivity(i);
						}
					});

					vx.findViewById(R.id.profile_img).setTag(jso);
					vx.findViewById(R.id.profile_img).setOnClickListener(
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									JSONObject jso = (JSONObject) v.getTag();
									if(jso==null){
										showMsg("jso=null");
									}
									// The profile screen opens with edit set to true only when the
									// row's user_id equals this view's userid.
									Intent i = new Intent(context,
											UserProfileActivity.class);
									try {
										i.putExtra("userid", userid);
										i.putExtra("profile_id", jso.getString("user_id"));
										if (jso.getString("user_id").equals(
												userid))
											i.putExtra("edit", true);
										else
											i.putExtra("edit", false);
									} catch (JSONException e) {
										Log.d("SC", e.getMessage());
									}
									context.startActivity(i);
								}

							});

					button = (Button) vx.findViewById(R.id.follow_id);

					// A user's own row has no follow button.
					if (userid.equals(jso.getString("user_id")))
						button.setVisibility(View.GONE);

					// Rows already followed are added to the helper's following list as they are
					// drawn.
					boolean b = jso.getBoolean("isfollowing");

					if (b) {
						button.setBackgroundResource(R.drawable.button_bg_highlight);
						button.setText("FOLLOWING");

						BravivexApplication.getHelper(context).add_following(jso);
					} else {
						button.setBackgroundResource(com.bravivex.lib.R.drawable.button_bg_transparent);

						if (jso.getBoolean("requested")) {
							button.setBackgroundResource(R.drawable.button_bg_highlight);
							button.setText("REQUESTED");
						} else {
							if (jso.optInt("user_mode") == 1) {
								button.setText("+REQUEST");
							} else {
								button.setText("+FOLLOW");
							}
						}
					}
					button.setTag(vx);
					button.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v1) {
							if (!bloading && data_loaded) {

								// A user_mode 1 profile that is not yet followed gets a follow
								// request (85) labelled REQUESTING. Every other case, including
								// unfollowing, toggles through 19. Both calls pass the row view,
								// and a false result shows "process busy!".
								command_type = 19;
								Button but = (Button) v1;
								but.setBackgroundColor(Color.rgb(0, 255, 0));
								View v = (View) v1.getTag();
								JSONObject jso = (JSONObject) v.getTag();

								// user_mode 1 requires a follow request instead of a direct follow
								if (jso.optInt("user_mode") == 1
										&& !jso.optBoolean("isfollowing")) {
									but.setText("REQUESTING");
									if (!do_svr_action(85, v, null, true)) {
										showMsg("process busy!");
									}
								} else {
									if (!do_svr_action(19, v, null, true)) {
										showMsg("process busy!");
									}

								}
							}

						}
					});

				} catch (JSONException e1) {
					Log.d("WW", e1.getMessage());
				}
				break;

			case 117:

				vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				vx = vi.inflate(R.layout.event_item, null);
				vx.setTag(jso);

				aq = new AQuery(vx);
				try {
					if (jso.has("url_link")) {
						BitmapAjaxCallback cb=new BitmapAjaxCallback() {
							@Override
							public void callback(String url, ImageView iv,
												 Bitmap bm, AjaxStatus status) {
								if(bm!=null){
									iv.setImageBitmap(GLClockDesign.getCirclularBitmap(bm));
								}

							}

						};
						cb.url(jso.getString("url_link")).animation(-1).ratio(1);
						aq.id(R.id.profile_img).image(cb);

					}

					// Speaker rows reuse the event layout with the second image hidden.
					vx.findViewById(R.id.user_profile_img).setVisibility(View.GONE);

					aq.id(R.id.tv_displayname).text(jso.getString("speaker_name"));

					// A null or empty details field hides the description; otherwise the text is
					// set.
					if(jso.isNull("details")){
						vx.findViewById(R.id.id_event_desc).setVisibility(View.GONE);
					}
					else if(jso.getString("details").length()==0){
						vx.findViewById(R.id.id_event_desc).setVisibility(View.GONE);
					}
					else {
						aq.id(R.id.id_event_desc).text(jso.getString("details"));
					}



					// speaker_expertise fills the venue_name field, and a null value hides it.
					if(!jso.isNull("speaker_expertise")){
						aq.id(R.id.venue_name).text(jso.getString("speaker_expertise"));
					}
					else{
						vx.findViewById(R.id.venue_name).setVisibility(View.GONE);
					}

					if(this.search_speaker){
						vx.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								JSONObject jso = (JSONObject) v.getTag();
								send_message(100, null,jso);
							}

						});

					}

					// the speaker's creator may edit it with a long click
					if(jso.optString("entered_by").equals(this.userid)){

						// The long click opens CreateSpeakerActivity with the full row JSON and an
						// empty venueid. Returning true consumes the long press, so no click
						// follows it.
						vx.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {

								JSONObject jso=(JSONObject) v.getTag();
								Intent i=new Intent(context, CreateSpeakerActivity.class);

								i.putExtra("userid",userid);
								i.putExtra("venueid","");
								i.putExtra("json",jso.toString());

								context.startActivity(i);

								return true;
							}
						});

					}

				} catch (JSONException e1) {


				}

				break;



			default:
				return null;
		}
		return vx;
	}

	/**
	 * Runs on a response object. When it has an id, that value becomes id_2, which the next search
	 * query sends as id. In mode 0 or 1 the result is forced to true; in other modes the incoming
	 * ret passes through. Example: mode 0, ret false and id 42 set id_2 to 42 and return true. An
	 * id that cannot be read as an int leaves id_2 unchanged and returns ret.
	 */
	@Override
	protected boolean onPreprocess(int cmd, View view, JSONObject jso,
								   boolean ret) {
		Log.d("SC","onPreprocess cmd="+String.valueOf(cmd));
		try{
			if(jso.has("id")){
				this.id_2=jso.getInt("id");
				if(this.mode==0 && !ret)
					ret=true;

				if(this.mode==1 && !ret)
					ret=true;
			}
		}catch(JSONException e){

		}
		Log.d("SC","onPreprocess done cmd="+String.valueOf(cmd));
		return ret;
	}

	/**
	 * Sets last_index back to -1, the same value do_search uses, and hides the header spinner
	 * before the base class finishes the action.
	 */
	@Override
	protected void onPostAction(int cmd, View view, boolean ret) {
		this.last_index=-1;
		TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.GONE);
		super.onPostAction(cmd, view, ret);


	}

	/**
	 * Always answers false to the base class's first-load check.
	 */
	@Override
	protected boolean firstload_cond() {
		return false;
	}

}
