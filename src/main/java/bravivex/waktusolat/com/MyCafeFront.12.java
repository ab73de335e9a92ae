package bravivex.waktusolat.com;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.baseScroller;
import com.ixremex.lib.PlayQuranActivity;
import com.ixremex.lib.SignageApplication;
import com.ixremex.lib.BravivexClass;
import com.ixremex.lib.WaktuSolatClock;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCafeFront extends baseScroller {
	private String regid = null;
	private int row_index = 0;
	private JSONArray msgArray = null;
	private String newversion="";
	public int list_style =0;
	public LinearLayout hrl2 = null;
	public View hadithoftheday = null;
	private View search_ayah = null;
	public View remove_ads =null;
	public View date_setting = null;
	public int viewWidth =100;
	public WaktuSolatClock mWaktuSolatClock =null;
	public View ClockView = null;
	private RefreshHandler mRedrawHandler = new RefreshHandler();

	public boolean solat_time_enabled=false;
	public boolean login_ok = false;
	public boolean opengl=true;
	public GLActifSolat mRenderer = null;
	public BravivexClass softnetclass;
	private DatabaseHandler mOpenHelper;
	private AlertDialog.Builder builder;

	@Override
	protected void InsertItems(int cmd, View layout , JSONArray items_array ,int n){

		Log.d("SC", "over---cmd:"+cmd);
		switch (cmd){
		case 1:
			try {
				JSONObject json_items = items_array.getJSONObject(n);
				softnetclass.setLike(layout, json_items);
				return;
			}
			catch (JSONException e)
			{
				Log.d("myCafeFront", "BravivexClass.POST_LIKE="+e.getMessage());
			}
			break;

		case 8:
		{
			if(this.list_style ==0){
				JSONObject json_items = (JSONObject) layout.getTag();
				this.mOpenHelper.delete_post(json_items);
			}
			rl.removeView(layout);
		}
		return;

		case 9:{
			try{
				AQuery aq = new AQuery(layout);
				String msgn = items_array.getJSONObject(n).getString("post_title");
				aq.id(R.id.caption_id).text(msgn);

				if (msgn.length() > 0){
					SpannableString mSpannableString = new SpannableString(msgn);
					int last_index =0;
					do {
						last_index = softnetclass.set_span_string(msgn, mSpannableString,last_index);
					} while (last_index!=0);
					((TextView)layout.findViewById(R.id.caption_id)).setText(mSpannableString);
				}

				if (items_array.getJSONObject(n).getString("post_content").length()>0){
					layout.findViewById(R.id.content_id).setVisibility(View.VISIBLE);
					aq.id(R.id.content_txt).text(items_array.getJSONObject(n).getString("post_content"));

					msgn = items_array.getJSONObject(n).getString("post_content");
					SpannableString mSpannableString = new SpannableString(msgn);
					int last_index =0;
					do {
						last_index = softnetclass.set_span_string(msgn, mSpannableString,last_index);
					} while (last_index!=0);
					((TextView)layout.findViewById(R.id.content_txt)).setText(mSpannableString);

				} else layout.findViewById(R.id.content_id).setVisibility(View.GONE);

				if (items_array.getJSONObject(n).optString("target_id").equals("2")){
					layout.findViewById(R.id.target_profile).setVisibility(View.VISIBLE);
					aq.id(R.id.target_profile_img).progress(null).image(items_array.getJSONObject(n).getString("target_url"), true, true,200,0,null,-1,Float.MAX_VALUE);
					aq.id(R.id.target_profile_name).text(items_array.getJSONObject(n).getString("target_nickname"));
					aq.id(R.id.target_user_login).text("@"+items_array.getJSONObject(n).getString("target_user_login"));
				} else layout.findViewById(R.id.target_profile).setVisibility(View.GONE);

				JSONObject json_item = (JSONObject) layout.getTag();
				json_item.put("post_content", items_array.getJSONObject(n).getString("post_content"));
				json_item.put("post_title", items_array.getJSONObject(n).getString("post_title"));
				json_item.put("target_id", items_array.getJSONObject(n).getString("target_id"));
				json_item.put("target_nickname", items_array.getJSONObject(n).getString("target_nickname"));
				json_item.put("target_url", items_array.getJSONObject(n).getString("target_url"));
				json_item.put("target_user_login", items_array.getJSONObject(n).getString("target_user_login"));
				if (json_item != null)
					this.mOpenHelper.update_content(json_item);
			}
			catch (JSONException e){}
		}
		return;

		case 10:{
			AQuery aq = new AQuery(layout);

			JSONObject json_this = (JSONObject) layout.getTag();
			try {
				json_this.put("myrating", items_array.getJSONObject(n).getDouble("myrating"));
				json_this.put("rating", items_array.getJSONObject(n).getDouble("rating"));
				json_this.put("total_rating", items_array.getJSONObject(n).getInt("total_rating"));
				aq.id(R.id.tv_total_rating).text(json_this.getString("total_rating"));
				aq.id(R.id.tv_rating_value).text(String.format("%.2f",json_this.getDouble("rating")));
				RatingBar rb = ((RatingBar)layout.findViewById(R.id.ratingBar1));
				rb.setRating((float) json_this.getDouble("rating"));
			} catch (JSONException e) {
			}
			break;
		}

		case 16:
			if ((mode ==0|| mode ==2) && n==1 && ClockView == null && this.solat_time_enabled){
				ClockView = InsertClockView();
				if (ClockView !=null){
					((LinearLayout) TitleView.findViewById(R.id.event_list_buttons0)).addView(ClockView);
					if (!this.opengl) {
						set_display_stype();
						mWaktuSolatClock.LastMinute = -1.0;
						mRedrawHandler.sleep(500L);
					}
				}
			}
			super.InsertItems(cmd, layout, items_array, n);
			return;

		case 19:
		{
			AQuery aq = new AQuery(layout);
			try {
				boolean bookmarkV = items_array.getJSONObject(n).getBoolean("isfollowing");
				Button btb = (Button) layout.findViewById(R.id.follow_id);
				if (bookmarkV)
				{
					btb.setBackgroundResource(R.drawable.button_bg_highlight);
					btb.setText("FOLLOWING");
					((JSONObject) layout.getTag()).put("isfollowing", true);

				} else
				{
					btb.setBackgroundResource(com.bravivex.lib.R.drawable.button_bg_transparent);
					btb.setText("+FOLLOW");
					((JSONObject) layout.getTag()).put("isfollowing", false);
				}
			}
			catch (JSONException e) { 	}
		}
		return;

		case 20:
			try {
				JSONObject post = items_array.getJSONObject(n);
				Log.d("myCafeFront", "nearby_post:"+post.toString());

				// server push command carried in the item
				switch (post.optInt("cmd"))
				{
				case 200:
					insertEvent(post);
					Log.d("myCafeFront", "post:"+post.toString());
					break;

				case 250:
					insertQuranAyah(post);
					insert_ads();
					Log.d("myCafeFront", "quran:"+post.toString());
					break;

				case 300:{
					LinearLayout ll_event_list = (LinearLayout) TitleView.findViewById(R.id.event_list_buttons0);

					if (remove_ads != null) {
						ll_event_list.removeView(remove_ads);
						remove_ads = null;
					}
					if (date_setting != null) {
						ll_event_list.removeView(date_setting);
						date_setting = null;
					}

					LayoutInflater vi = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

					remove_ads = vi.inflate(R.layout.remove_ads, null);
					if (this.login_ok) ((Button)remove_ads.findViewById(R.id.remove_ads)).setText(context.getResources().getString(R.string.remove_ads));
					remove_ads.findViewById(R.id.remove_ads).setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {
							try {
								if (!login_ok){
									send_message(111,0, null);
								}else {
									send_message(112,0, null);
								}
							} catch (Exception e) { 	}
						}});

					ViewGroup.LayoutParams rlp = new  ViewGroup.LayoutParams(viewWidth*3,ViewGroup.LayoutParams.WRAP_CONTENT);
					remove_ads.setLayoutParams(rlp);
					if (row_index < ll_event_list.getChildCount()) row_index = row_index+1;
					else row_index = ll_event_list.getChildCount();

					ll_event_list.addView(remove_ads,row_index);

					date_setting = vi.inflate(R.layout.date_time_settings, null);

					float mTimeZone = (float) TimeZone.getDefault().getOffset(new Date().getTime())/3600000;
					TextView tv = (TextView) date_setting.findViewById(R.id.id_gmt_offset_value);

					if (mTimeZone >0)  tv.setText(String.format("+%.02f", mTimeZone));
					else tv.setText(String.format("%.02f", mTimeZone));

					date_setting.findViewById(R.id.date_time_setting).setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {
							try {
								context.startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
							} catch (Exception e) { 	}
						}});
					date_setting.findViewById(R.id.update_app).setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {
							Intent marketIntent = new Intent(Intent.ACTION_VIEW);
							try {
								marketIntent.setData(Uri.parse("market://details?id=bravivex.waktusolat.com"));
								context.startActivity(marketIntent);
							} catch (Exception e) { 	}
						}});

					date_setting.findViewById(R.id.auto_play_quran_setting).setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {
							try {
								PlayQuranActivity.QuickSetting(context);
							} catch (Exception e) {}
						}});

					ViewGroup.LayoutParams dlp = new ViewGroup.LayoutParams(viewWidth*3,ViewGroup.LayoutParams.WRAP_CONTENT);
					date_setting.setLayoutParams(dlp);

					if (newversion.equals(getAppVersionName())) {
						if (date_setting != null) date_setting.findViewById(R.id.update_app).setVisibility(View.GONE);
					} else
					{
						if (date_setting != null) ((TextView)date_setting.findViewById(R.id.id_app_version)).setText("A newer version of actif solat is available.");
					}

					final String str_sura =  mOpenHelper.get_meta_data("read_whole_chapter", "sura");
					int sura_index = 1, ayah_index=0;
					if (str_sura.length() > 0) sura_index =Integer.valueOf(str_sura);

					String str_verse =  mOpenHelper.get_meta_data("read_whole_chapter", "verse");
					if (str_verse.length() > 0) ayah_index =Integer.valueOf(str_verse);

					tv=(TextView)date_setting.findViewById(R.id.auto_verse_sura);
					tv.setText("Current Sura:"+sura_index+" Verse:"+ayah_index);

					date_setting.findViewById(R.id.reset_auto_play_sura_ayah).setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {
							try {
								final String str_sura =  mOpenHelper.get_meta_data("read_whole_chapter", "sura");
								int sura_index = 1, ayah_index=0;
								if (str_sura.length() > 0) sura_index =Integer.valueOf(str_sura);

								String str_verse =  mOpenHelper.get_meta_data("read_whole_chapter", "verse");
								if (str_verse.length() > 0) ayah_index =Integer.valueOf(str_verse);

								AlertDialog.Builder builder = new AlertDialog.Builder(context);
								LayoutInflater vi_s = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

								search_ayah = vi_s.inflate(R.layout.search_ayah, null);

								((EditText)search_ayah.findViewById(R.id.sura_id)).setText(String.valueOf(sura_index));
								((EditText)search_ayah.findViewById(R.id.ayah_id)).setText(String.valueOf(ayah_index));

								builder.setView(search_ayah);
								builder.setTitle("Reset Position?").setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener(){
									public void onClick(DialogInterface dialog, int which) {
										EditText e = (EditText) search_ayah.findViewById(R.id.sura_id);
										try{

											int sura_index = Integer.valueOf(e.getText().toString());

											{
												String xml = SignageApplication.getQuranDB(context).get_meta_data("quranic", "sura_list");
												if (xml.length() > 0) {
													JSONArray sura_list = null;

													try {
														sura_list = new JSONArray(xml);

														for (int i = 0; i < sura_list.length(); i++) {
															JSONObject sura = sura_list.getJSONObject(i);
															if (sura.optInt("suraID")==sura_index){
																e = (EditText) search_ayah.findViewById(R.id.ayah_id);
																String verse_index = e.getText().toString();
																mOpenHelper.save_meta_data("read_whole_chapter", "sura",String.valueOf(sura_index));
																mOpenHelper.save_meta_data("read_whole_chapter", "verse", verse_index);

																int saved_sura =1, saved_ayah=0;
																String str_sura =  mOpenHelper.get_meta_data("read_whole_chapter", "sura");
																if (str_sura.length() > 0) saved_sura =Integer.valueOf(str_sura);

																String str_verse =  mOpenHelper.get_meta_data("read_whole_chapter", "verse");
																if (str_verse.length() > 0) saved_ayah =Integer.valueOf(str_verse);

																TextView tv = (TextView) date_setting.findViewById(R.id.auto_verse_sura);
																tv.setText("Current Sura:"+saved_sura+" Verse:"+saved_ayah);
																break;
															}
														}
													} catch (JSONException ee) {
													}

												}
											}

										} catch(NumberFormatException nfe) {
										}
									}
								}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener(){
									public void onClick(DialogInterface dialog, int which) { }
								}).setIcon(R.drawable.ic_action_timeline_list_grid_list_icon).show();
							} catch (Exception e) { 	
								Log.d("myCafeFront", "error:"+e.getMessage());
							}
						}});
					if (row_index < ll_event_list.getChildCount()) row_index = row_index+1;
					else row_index = ll_event_list.getChildCount();

					ll_event_list.addView(date_setting,row_index);

					if (msgArray != null){
						for (int i = 0; i < msgArray.length(); i++) {
							try {
								insertMessage(msgArray.getJSONObject(i));
							} catch (JSONException e) {}
						}
					}
				}
				break;

				case 900:
					insertHadith(post);
					Log.d("myCafeFront", "hadith:"+post.toString());
					break;

				case 1050:
					if (post.has("hijri")){
						JSONArray hijri_follow= post.getJSONArray("hijri");

						Log.d("myCafeFront", "hijri_follow:"+hijri_follow.toString());
						for (int i =0; i < hijri_follow.length(); i ++){
							JSONObject hijri = hijri_follow.getJSONObject(i);
							Log.d("myCafeFront", "hijri.calendar:"+post.toString());
							String maxDay = hijri.optString("offset_symbol");
							String month = hijri.optString("year")+"_"+hijri.optString("month")+"_maxday";
							mOpenHelper.save_meta_data("hijri", month, maxDay);
							Log.d("myCafeFront", "hijri_key: svr: "+month+":"+maxDay);
						}
					}
					break;

				case 1150:
					if (post.has("notify_status"))
					{
						mRenderer.next_notification_status = new float[] {0.45f, 0.45f, 0.45f,0.45f};
						if (post.optString("notify_status").equals("active")){
							mRenderer.next_notification_status = new float[] {0.45f, 0.45f, 0.85f,0.65f};
						}
						else if (post.optString("notify_status").equals("inactive")){
							mRenderer.next_notification_status = new float[] {0.35f, 0.65f, 0.85f,0.85f};
						}
					}
					break;

				case 910:
					newversion=post.optString("version");
					Log.d("myCafeFront" ,"version: "+"ver:"+newversion+" ver:"+getAppVersionName());
					if (newversion.equals(getAppVersionName())) {
						if (date_setting != null) date_setting.findViewById(R.id.update_app).setVisibility(View.GONE);
					} else
					{
						if (date_setting != null) ((TextView)date_setting.findViewById(R.id.id_app_version)).setText("A newer version of actif solat is available.");
					}
					break;

				case 911:
					if (post.optInt("idd")==0)
					{
						msgArray = new JSONArray();
					}

					if ((msgArray != null)) msgArray.put(post);
					break;

				case 1000:
					Log.d("myCafeFront","activation:"+post.toString());
					if (post.has("activate"))
					{
						int activate = post.optInt("activate");
						if (activate == 1){
							mOpenHelper.save_meta_data("inapp", "purchased", post.getString("inappid"));
							SharedPreferences settings =  PreferenceManager.getDefaultSharedPreferences(context);
							SharedPreferences.Editor mEditor = settings.edit();

							mEditor.putInt("activate", activate);
							mEditor.putFloat(settings.getString("point_value_section", "point_val"), 501.0f);
							mOpenHelper.updateActivateOk("YES");
							mEditor.commit();
						}
						else{
							SharedPreferences settings =  PreferenceManager.getDefaultSharedPreferences(context);
							SharedPreferences.Editor mEditor = settings.edit();

							mEditor.putInt("activate", activate);
							mOpenHelper.save_meta_data("inapp", "purchased", "");
							mEditor.putFloat(settings.getString("point_value_section", "point_val"), 0);
							mOpenHelper.updateActivateOk("NO");
							mEditor.commit();
						}
					}
					break;

				case 1001:
					if (post.has("inappid")){
						Log.d("myCafeFront","nearbypost:"+post.toString());
						mOpenHelper.save_meta_data("inapp", "inappid", post.getString("inappid"));
					}
					break;
				}
			} catch (JSONException e) {
			}
			break;

		case 22:

			try {
				JSONObject json_items = items_array.getJSONObject(n);
				Button bookmarkB = (Button) layout.findViewById(R.id.bookmark_id);
				if (json_items.getBoolean("isbookmark"))
				{
					bookmarkB.setBackgroundResource(R.drawable.button_bg_highlight);
					JSONObject json_this = (JSONObject) layout.getTag();
					if (json_this.getInt("member_status")==3) bookmarkB.setText("BLOCKED");
					else if (json_this.getInt("member_status")==2) bookmarkB.setText("ADMIN");
					else bookmarkB.setText("BOOKMARKED");
					json_this.put("isbookmark", true);
				} else
				{
					bookmarkB.setBackgroundResource(R.drawable.button_bg_transparent_grey);
					bookmarkB.setText("+BOOKMARK");
					((JSONObject) layout.getTag()).put("isbookmark", false);
				}

			} catch (JSONException e) {
			}
			break;

		case 31:
			try {
				JSONObject json_items = items_array.getJSONObject(n);

				View hnr = add_nearby(json_items);
				if (hnr != null) {
					mOpenHelper.add_venue(json_items, "nearby");
					hnr.setLayoutParams(new ViewGroup.LayoutParams(viewWidth*3,viewWidth));// Width,Height

					hrl2.addView(hnr);
				}
			} catch (JSONException e) {
			}
			return;

		case 34:
		case 54:
			try{
				update_layer(cmd, layout, items_array.getJSONObject(n));
			} catch (JSONException e){
			}
			return;

		case 43:
			update_nearby(layout);
			return;

		case 47:
		{
			AQuery aq = new AQuery(layout);
			try {
				JSONObject json_this = (JSONObject) layout.getTag();
				json_this.put("name", items_array.getJSONObject(n).optString("name"));
				json_this.put("menu_desc", items_array.getJSONObject(n).optString("menu_desc"));
				json_this.put("menu_category", items_array.getJSONObject(n).optString("menu_category"));
				json_this.put("sub_category", items_array.getJSONObject(n).optString("sub_category"));
				json_this.put("price_unit", items_array.getJSONObject(n).optString("price_unit"));
				aq.id(R.id.price_unit).text(json_this.getString("currency")+" "+String.format(json_this.getString("currency_format"), json_this.getDouble("price_unit")));
				aq.id(R.id.profile_name).text(json_this.optString("name"));
				aq.id(R.id.menu_desc).text(json_this.optString("menu_desc"));
			}
			catch (JSONException e){
			}
		}
		break;

		case 61:
			try {
				send_message(61, null, items_array.getJSONObject(n));
			}
			catch (JSONException e) { }
			return;

		case 69:

			try {
				JSONObject json_items = items_array.getJSONObject(n);

				if (json_items.optInt("STATUS")==1)
				{
					((Button) layout.findViewById(R.id.make_public_id)).setVisibility(View.GONE);
					((Button) layout.findViewById(R.id.remove_id)).setVisibility(View.GONE);
					((Button) layout.findViewById(R.id.edit_id)).setVisibility(View.GONE);
					((Button) layout.findViewById(R.id.report_id)).setVisibility(View.VISIBLE);
					((Button) layout.findViewById(R.id.bookmark_id)).setVisibility(View.VISIBLE);
					((Button) layout.findViewById(R.id.post_id)).setVisibility(View.GONE);
					((Button) layout.findViewById(R.id.order_id)).setVisibility(View.GONE);

					((JSONObject) layout.getTag()).put("public_status", "PUBLIC");
					((JSONObject) layout.getTag()).put("public_status", "PUBLIC");

				}
				else
				{
					showMsg("Not Allowed!");
				}

			} catch (JSONException e) {
			}
			break;

		case 70:

			try {
				JSONObject json_items = items_array.getJSONObject(n);

				if (json_items.optInt("STATUS")==1)
				{
					hrl2.removeView(layout);
				}
				else
				{
					showMsg("Not Allowed!");
				}

			} catch (JSONException e) {
			}
			break;

		case 306:{
			try {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("https://www.prayer-portal.example/index.php?force=1&side_id=id_subscribe&login_session="+items_array.getJSONObject(n).optString("login_session")));
				context.startActivity(i);
			} catch (JSONException e) {
			}
			break;
		}

		case 1000:
		{
			try {
				if (items_array.length()> 0){
					JSONObject json_items = items_array.getJSONObject(0);
					if (json_items.getString("STATUS").equals("OK")) {

						Log.d("myCafeFront", ""+json_items.toString(4));
						storeRegistrationId(this.regid, items_array.getJSONObject(0));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.d("myCafeFront", e.getMessage());
			}
		}
		return;

		case 1050:{
			try {
				JSONObject items = items_array.getJSONObject(n);
				View HotD  = InsertHadith(items);
				LinearLayout hrlac  = (LinearLayout) this.hadithoftheday.findViewById(R.id.content_id);
				hrlac.removeAllViews();

				this.hadithoftheday.setTag(items);
				hrlac.addView(HotD);

				((Button) this.hadithoftheday.findViewById(R.id.id_venue_more)).setEnabled(true);

			} catch (JSONException e){
			}
		}
		return;

		default:
			break;
		}
	}
}
