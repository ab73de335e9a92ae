package bravivex.waktusolat.com;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.baseScroller;
import com.ixremex.lib.PlayQuran;
import com.ixremex.lib.PostActivity;
import com.ixremex.lib.QuranicSuraListActivity;
import com.ixremex.lib.ViewImageFull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCafeFront extends baseScroller{
	
	private int row_index = 0;
	private LinearLayout hrl = null;
	public View ayahoftheday = null;
	public View app_message = null;
	public int viewWidth = 100;
	public String UniqueID = "";
	public View selectedview = null;
	public String reciter="";
	private int lang_use=0;
	private DatabaseHandler mOpenHelper;
	private int appVersion;

	/**
	 * Adds one venue tile for element i to the horizontal row; when hrl is null the tile is built
	 * but never shown.
	 */
	void insertLayerList1(JSONArray jsArr, int i) {
		LayoutInflater layoutinflater = (LayoutInflater) context.getSystemService("layout_inflater");
		View itemView = layoutinflater.inflate(R.layout.horizw_grid1, null);
		itemView.setLayoutParams(new ViewGroup.LayoutParams(viewWidth, viewWidth));
		try {
			Log.d("myCafeFront",jsArr.getJSONObject(i).optString("url_link"));
			View firstView = getFirstView(itemView);
			ImageView imageView = ((ImageView)firstView.findViewById(R.id.post_image));
			// The JSON record is kept on the image so the click handler can read it back without
			// capturing i.
			imageView.setTag(jsArr.getJSONObject(i));
			AQuery aQuery = new AQuery(firstView);
			aQuery.id(R.id.post_image).progress(null).image(jsArr.getJSONObject(i).optString("url_link"), true, true, 200, 0, null, -1, Float.MAX_VALUE);
			// distance, menu and rating are read with strict getters; if any is missing, the
			// JSONException skips the rest, including the click handler.
			aQuery.id(R.id.id_away).text(String.format("%.2fkm", jsArr.getJSONObject(i).getDouble("distance")));
			if(jsArr.getJSONObject(i).getInt("menu") == 1){
				aQuery.id(R.id.tv_total_rating).text(jsArr.getJSONObject(i).getString("total_rating"));
				aQuery.id(R.id.tv_rating_value).text(String.format("%.2f", jsArr.getJSONObject(i).getDouble("rating")));
				((RatingBar)firstView.findViewById(R.id.ratingBar1)).setRating((float)jsArr.getJSONObject(i).getDouble("rating"));
			}
			else{
				firstView.findViewById(R.id.id_second_layer).setVisibility(View.GONE);
			}
			imageView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view)
				{
					final JSONObject post_event = (JSONObject) view.getTag();
					
					// A positive post_ID opens the post; otherwise the record is treated as a
					// venue and opened in its profile.
					if(post_event.optInt("post_ID")>0){
						Intent intent = new Intent(context, PostActivity
								.class);
						intent.putExtra("post_ID",post_event.optInt("post_ID"));
						intent.putExtra("userid", userid);
						context.startActivity(intent);
						
					}
					else{

						Intent intent = get_venue_profile_intent(context);
						// Double.valueOf throws when lat or lng is missing, since optString then
						// returns an empty string.
						intent.putExtra("lat",Double.valueOf(post_event.optString("lat")));
						intent.putExtra("lng",Double.valueOf(post_event.optString("lng")));
						intent.putExtra("name",post_event.optString("name"));
						intent.putExtra("url",post_event.optString("url_link"));
						intent.putExtra("locality",post_event.optString("locality"));
						intent.putExtra("city",post_event.optString("city"));
						intent.putExtra("venue_type","restaurant");
						intent.putExtra("venue_type_id",post_event.optInt("venue_type_id"));
						intent.putExtra("venue_status",post_event.optString("venue_status"));
						// Source coordinates are sent as zero.
						intent.putExtra("slat",0.0);
						intent.putExtra("slng",0.0);
						

						intent.putExtra("userid", userid);
						intent.putExtra("venueid",post_event.optString("venueid"));
						context.startActivity(intent);

					}
				
				}
			});
		} catch (JSONException e) {
		}

		if  (hrl != null) hrl.addView(itemView);
    		
	}

	/**
	 * Saves the registration and the profile fields to preferences, copies three profile fields to
	 * the database, then sends message 1000.
	 */
	private void storeRegistrationId(String regId,JSONObject sarr) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Log.i("myCafeFront", "Saving regId on app version and userid " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("registration_id_1",regId);
		editor.putString("reg_userid",userid);
		editor.putString("device_id",this.UniqueID);
		editor.putString("user_url", sarr.optString("user_url"));
		editor.putString("user_email", sarr.optString("user_email"));
		editor.putString("nickname", sarr.optString("nickname"));
		editor.putString("profile_url", sarr.optString("profile_url"));
		editor.putString("user_motto", sarr.optString("user_motto"));
		editor.putInt("user_mode", sarr.optInt("user_mode"));
		editor.putInt("user_level", sarr.optInt("user_level"));
		editor.putInt("activate", sarr.optInt("activate"));
		editor.putInt("appVersion_1", appVersion);
		// apply writes asynchronously, so readers in the same process see the new values right
		// away but the disk write may still be pending.
		editor.apply();
		mOpenHelper.save_meta_data("user_profile", "profile_url", sarr.optString("profile_url"));
		mOpenHelper.save_meta_data("user_profile", "nickname", sarr.optString("nickname"));
		mOpenHelper.save_meta_data("user_profile", "user_motto", sarr.optString("user_motto"));
		send_message(1000,null,null);
	}

	public View InsertHadith(JSONObject object){
		LayoutInflater layoutinflater = (LayoutInflater) context.getSystemService("layout_inflater");
		View firstView = layoutinflater.inflate(R.layout.hadith_of_the_day, null);
		AQuery aQ = new AQuery(firstView);
		// The Uthmanic font is applied to the translation view even though that view is hidden.
		Typeface font = Typeface.createFromAsset(context.getResources().getAssets(), "Fonts/UthmanicHafs1.otf");
		TextView translation_text_view = (TextView)firstView.findViewById(R.id.translation_text);
		translation_text_view.setTypeface(font);
		translation_text_view.setVisibility(View.GONE);
		aQ.id(R.id.arabic_text_numeric).text(object.optString("hadith_number"));
		aQ.id(R.id.arabic_text).text(object.optString("hadith"));
		return firstView;
	}

	public View InsertAyah(JSONObject object){
		LayoutInflater layoutinflater = (LayoutInflater) context.getSystemService("layout_inflater");
		View firstView;
		AQuery aQ;
		int verse_number = object.optInt("VerseID");
		int sura_number  = object.optInt("SuraID");
		
		reciter = mOpenHelper.get_meta_data("quranic","def_voice");
		// Falls back to a default reciter when none is saved, so the archive path always has a
		// reciter folder.
		if(reciter.isEmpty())
			reciter = "alafasy";
		
			String translationID = mOpenHelper.get_meta_data("quranic","lang_use");
			// lang_use keeps its previous value when no language is saved; parseInt throws if the
			// stored value is not numeric.
			if(!translationID.isEmpty())
				lang_use = Integer.parseInt(translationID);
		
		
		// Opening verses use the layout with a sura header, except sura 9, which has no bismillah
		// header.
		if(verse_number == 1 && sura_number != 9)
			firstView = layoutinflater.inflate(com.ixremex.lib.R.layout.verse_item_1, null);
		else
			firstView = layoutinflater.inflate(R.layout.verse_item, null);
		aQ = new AQuery(firstView);
		Typeface font = Typeface.createFromAsset(context.getResources().getAssets(), "Fonts/UthmanicHafs1.otf");
		TextView tv_ayat_text_view = (TextView)firstView.findViewById(com.ixremex.lib.R.id.arabic_text);
		tv_ayat_text_view.setTypeface(font);
		aQ.id(R.id.ayah_sura).text(String.valueOf(sura_number)+". "+object.optString("sura_eng"));
		TextView translation_text_view = (TextView)firstView.findViewById(com.ixremex.lib.R.id.translation_text);
		Typeface translation_font =  Typeface.createFromAsset(context.getResources().getAssets(), "Fonts/Inter_18pt-Regular.ttf");
		translation_text_view.setTypeface(translation_font);
		File sdCard = BravivexApplication.get_external_path();
		// The play button is shown only when the recitation archive for this sura exists, named by
		// the sura number padded to three digits, e.g. sura 2 gives "adzans/<reciter>/002.zip".
		File file_sk2 = new File(sdCard,"adzans/"+reciter+"/"+String.format("%03d.zip", sura_number));
		if(!file_sk2.exists())	{
			firstView.findViewById(com.ixremex.lib.R.id.play_button).setVisibility(View.GONE);
			firstView.findViewById(com.ixremex.lib.R.id.play_all).setVisibility(View.GONE);
		}
		else{
			ImageView imageView = ((ImageView)firstView.findViewById(com.ixremex.lib.R.id.play_button));
			imageView.setTag(firstView);
			imageView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view)
				{
					View sib = selectedview;
					selectedview = (View)view.getTag();
					send_message(804,selectedview,null);
					
				}
			});
		}
		// The verse badge turns green only when the translation audio archive for this sura is
		// present.
		File file_sahih = new File(sdCard,"adzans/en_sahih/"+String.format("%03d.zip", sura_number));
		if(file_sahih.exists())	{
	        firstView.findViewById(com.ixremex.lib.R.id.arabic_text_numeric).setBackgroundResource(com.ixremex.lib.R.drawable.light_green);
		}
		else{
	        firstView.findViewById(com.ixremex.lib.R.id.arabic_text_numeric).setBackgroundResource(com.ixremex.lib.R.drawable.badge_circle_dark);
		}
		
		firstView.findViewById(com.ixremex.lib.R.id.play_all).setTag(firstView);
		firstView.findViewById(com.ixremex.lib.R.id.play_all).setVisibility(View.GONE);
		firstView.findViewById(com.ixremex.lib.R.id.play_all).setOnClickListener(new View.OnClickListener() {

			public void onClick(View view)
			{
				
				View sib = (View)view.getTag();
	        	// Reads the JSON tag set on the verse view near the end of this method, so the tag
	        	// must be in place before any click.
	        	JSONObject aoTheDay = (JSONObject)sib.getTag();
	        	// Playback starts only once the translation database holds this sura for the
	        	// chosen language; otherwise the user is asked to finish the download.
	        	if(BravivexApplication.getQuranDB(context).is_exist(lang_use, sura_number)>0){
	        		Intent i = new Intent(context, PlayQuran.class);
		            i.putExtra("suraID", sura_number);
		            i.putExtra("VerseID", aoTheDay.optInt("VerseID"));
		            i.putExtra("TranslationID", lang_use);
		            i.putExtra("reciter", reciter);
		            context.startService(i);
	        	}
	        	else showMsg("Please complete the download!");

			}
		});
		String verse_number_in_arabic = String.valueOf(verse_number);
		char myChar;
		char[] arabic = {0x660,0x661,0x662,0x663,0x664,0x665,0x666,0x667,0x668,0x669};
		String te = object.optString("AyahText");
		// Only suras after the first get a bismillah split off; sura 1 keeps its opening verse
		// intact. When the text starts with the bismillah it is shown as its own row and the verse
		// continues in a fresh view; otherwise the displayed number is shifted down by one.
		if(verse_number==1 &&  sura_number>1){
			String bismillah = context.getResources().getString(com.ixremex.lib.R.string.bismillah);
			if(te.length()>bismillah.length()){
				if(bismillah.equals(te.substring(0, bismillah.length()))){
					// show the bismillah as its own row, then continue with a fresh verse view
					te=te.substring(bismillah.length()+1);
					aQ.id(com.ixremex.lib.R.id.arabic_text).text(bismillah);
					aQ.id(com.ixremex.lib.R.id.translation_text).text(object.optString("Bismillah"));
					firstView.findViewById(com.ixremex.lib.R.id.bookmark_green).setVisibility(View.GONE);
					((View)firstView.findViewById(com.ixremex.lib.R.id.bookmark_yellow)).setVisibility(View.GONE);
					try{
						JSONObject tag = new JSONObject();
						tag.put("SuraID", sura_number);
						// VerseID 0 marks this row as the bismillah rather than a numbered verse,
						// for handlers that read the view tag.
						tag.put("VerseID", 0);
						firstView.setTag(tag);
						firstView.findViewById(com.ixremex.lib.R.id.arabic_text_numeric).setTag(firstView);
						firstView.findViewById(com.ixremex.lib.R.id.arabic_text_numeric).setOnClickListener(new View.OnClickListener() {

							public void onClick(View view)
							{
								// tapping the verse number does nothing
							}
						});

					}
					catch(JSONException z){}
					aQ.id(com.ixremex.lib.R.id.arabic_text_numeric).text("");
					// Inserts the bismillah row just before the last child of rl, so rl must
					// already hold at least one child or the index becomes -1.
					rl.addView(firstView,rl.getChildCount()-1);
					// From here firstView is the view for the verse itself; everything below,
					// including the returned view, refers to this second inflation.
					firstView = layoutinflater.inflate(R.layout.verse_item, null);
					aQ = new AQuery(firstView);
					font = Typeface.createFromAsset(context.getResources().getAssets(), "Fonts/UthmanicHafs1.otf");
					tv_ayat_text_view = (TextView)firstView.findViewById(com.ixremex.lib.R.id.arabic_text);
					tv_ayat_text_view.setTypeface(font);
					translation_text_view = (TextView)firstView.findViewById(com.ixremex.lib.R.id.translation_text);
					if(!file_sk2.exists())	{
						firstView.findViewById(com.ixremex.lib.R.id.play_button).setVisibility(View.GONE);
						firstView.findViewById(com.ixremex.lib.R.id.play_all).setVisibility(View.GONE);
					}
					else{
						ImageView imageView = ((ImageView)firstView.findViewById(com.ixremex.lib.R.id.play_button));
						imageView.setTag(firstView);
						imageView.setOnClickListener(new View.OnClickListener() {

							public void onClick(View view)
							{
								View sib = selectedview;
								selectedview = (View)view.getTag();
								send_message(804,selectedview,null);
								
							}
						});
					}
					file_sahih = new File(sdCard,"adzans/en_sahih/"+String.format("%03d.zip", sura_number));
					if(file_sahih.exists())	{
				        firstView.findViewById(com.ixremex.lib.R.id.arabic_text_numeric).setBackgroundResource(com.ixremex.lib.R.drawable.light_green);
					}
					else{
				        firstView.findViewById(com.ixremex.lib.R.id.arabic_text_numeric).setBackgroundResource(com.ixremex.lib.R.drawable.badge_circle_dark);
					}
					
					firstView.findViewById(com.ixremex.lib.R.id.play_all).setTag(firstView);
					firstView.findViewById(com.ixremex.lib.R.id.play_all).setVisibility(View.GONE);
					firstView.findViewById(com.ixremex.lib.R.id.play_all).setOnClickListener(new View.OnClickListener() {

						public void onClick(View view)
						{
							
							View sib = (View)view.getTag();
				        	JSONObject aoTheDay = (JSONObject)sib.getTag();
				        	if(BravivexApplication.getQuranDB(context).is_exist(lang_use, sura_number)>0){
				        		Intent i = new Intent(context, PlayQuran.class);
					            i.putExtra("suraID", sura_number);
					            i.putExtra("VerseID", aoTheDay.optInt("VerseID"));
					            i.putExtra("TranslationID", lang_use);
					            i.putExtra("reciter", reciter);
					            context.startService(i);
				        	}
				        	else showMsg("Please complete the download!");

						}
					});
				}
			}
			else{
				verse_number_in_arabic = String.valueOf(verse_number-1);
			}
		}
		else{
			verse_number_in_arabic = String.valueOf(verse_number);
		}
		
		// map ASCII digits to Arabic-Indic digits
		StringBuilder mStringBuilder = new StringBuilder();
		for(int i=0;i<verse_number_in_arabic.length(); i++){
			if(Character.isDigit (verse_number_in_arabic.charAt(i))){
				// Maps an ASCII digit to its Arabic-Indic form by offset from '0' (0x30), e.g.
				// "12" becomes U+0661 U+0662. Character.isDigit also accepts non-ASCII digits,
				// which would index outside the ten-entry table, so only ASCII digits are expected
				// here.
				myChar = (char) (arabic[verse_number_in_arabic.charAt(i)-0x30]);
				mStringBuilder.append(myChar); 
			}
			else
				mStringBuilder.append((char)(verse_number_in_arabic.charAt(i))); 
		}
		firstView.setTag(object);
		firstView.findViewById(com.ixremex.lib.R.id.bookmark_green).setVisibility(View.GONE);
		ImageView mImageView = ((ImageView)firstView.findViewById(com.ixremex.lib.R.id.bookmark_yellow));
		if(mImageView!=null)
			mImageView.setVisibility(View.GONE);
		// A stored value of "1" keyed by sura and verse marks the verse as bookmarked.
		if(mOpenHelper.get_meta_data(object.optString("SuraID"),object.optString("VerseID")).equals("1"))
			firstView.findViewById(com.ixremex.lib.R.id.bookmark_green).setVisibility(View.VISIBLE);
		String voice_profile = mOpenHelper.get_meta_data("voice_profile_1",object.optString("SuraID"));
		// The yellow bookmark marks the verse saved for this sura under voice_profile_1; parseInt
		// throws on a non-numeric stored value.
		if(voice_profile.length()>0 && Integer.parseInt(voice_profile) == verse_number){
			firstView.findViewById(com.ixremex.lib.R.id.bookmark_yellow).setVisibility(View.VISIBLE);
		}
		aQ.id(com.ixremex.lib.R.id.arabic_text_numeric).text(mStringBuilder.toString());
		firstView.findViewById(com.ixremex.lib.R.id.arabic_text_numeric).setTag(firstView);
		firstView.findViewById(com.ixremex.lib.R.id.arabic_text_numeric).setOnClickListener(new View.OnClickListener() {

			public void onClick(View view)
			{
				// tapping the verse number does nothing
			}
		});
		aQ.id(com.ixremex.lib.R.id.arabic_text).text(te);
		// The first verse of sura 1 shows its translation without a number prefix.
		if(sura_number==1 && verse_number==1)
			aQ.id(com.ixremex.lib.R.id.translation_text).text(object.optString("Translation"));
		else 
			aQ.id(com.ixremex.lib.R.id.translation_text).text(verse_number_in_arabic+". "+object.optString("Translation"));
		
		
		
		return firstView;
	}
	
	void insertQuranAyah(JSONObject object){
		
		LinearLayout tgw = (LinearLayout)TitleView.findViewById(R.id.event_list_buttons0);
		
		// Drops the previous ayah card so only one is shown at a time.
		if(ayahoftheday != null){
			tgw.removeView(ayahoftheday);
		}
		LayoutInflater layoutinflater = (LayoutInflater) context.getSystemService("layout_inflater");
		ayahoftheday = layoutinflater.inflate(R.layout.recurring_event, null);
		// The card spans three grid cells in width.
		ViewGroup.LayoutParams mLayoutParams = new ViewGroup.LayoutParams(viewWidth*3, ViewGroup.LayoutParams.WRAP_CONTENT);
		ayahoftheday.setLayoutParams(mLayoutParams);
		
		((TextView)ayahoftheday.findViewById(R.id.venue_name)).setText(object.optString("title"));
		// row_index moves one slot further down each time a card is inserted, but is capped at the
		// child count so addView never gets an index past the end.
		if(row_index < tgw.getChildCount()) row_index++;
		else row_index = tgw.getChildCount();
		tgw.addView(ayahoftheday,row_index);

		View holder = InsertAyah(object);
		LinearLayout event_content_linear_layout = (LinearLayout)ayahoftheday.findViewById(R.id.content_id);
		ayahoftheday.setTag(object);
		event_content_linear_layout.addView(holder);
		
		Button view_event = (Button)ayahoftheday.findViewById(R.id.id_share_event);
		
		 			
        view_event.setTag(ayahoftheday);
		view_event.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view)
			{
				
				View sib = (View)view.getTag();
				View v1 = sib.findViewById(R.id.event_frame);
				 
				
				// The shared image is a bitmap of the card frame only, saved to one fixed file
				// that is replaced on every share.
				Bitmap toshare = getViewBitmap(v1);
		        if(toshare != null){
			        
					File sdCard = BravivexApplication.get_external_path();
					File savedpath = new File(sdCard,"quran_share.png");
					
					if(savedpath.exists()) savedpath.delete();
					try {
					    FileOutputStream out = new FileOutputStream(savedpath);
					    toshare.compress(Bitmap.CompressFormat.PNG, 100, out);
					    out.flush();
					    out.close();
					    Log.d("myCafeFront","save:"+savedpath.getAbsolutePath());
					    Intent intent = new Intent(context, ViewImageFull.class);
						intent.putExtra("url_link", savedpath.getAbsolutePath());
						intent.putExtra("whatsapp_only", true);
						intent.putExtra("userid", userid);
						context.startActivity(intent);
					} catch (IOException e) {
					}
					// The bitmap is recycled after writing, even if writing failed, so it must not
					// be used again.
					toshare.recycle();
		        }
			}
		});
		ayahoftheday.setTag(object);
		Button view_event_details = ((Button)ayahoftheday.findViewById(R.id.id_venue_more));
		
		view_event_details.setTag(ayahoftheday);
		view_event_details.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view)
			{
				
				View sib = (View)view.getTag();
				final JSONObject post_event = (JSONObject) sib.getTag();
				

				Intent intent = new Intent(context, QuranicSuraListActivity
									.class);
				intent.putExtra("userid", userid);
				intent.putExtra("search", true);
				intent.putExtra("jso", post_event.toString());
				context.startActivity(intent);
			}
		});
		
	}
	
	void insertMessage(JSONObject object){
		
		LinearLayout tgw = (LinearLayout)TitleView.findViewById(R.id.event_list_buttons0);
		
		if(app_message != null){
			// An idd of 0 clears the existing message card and starts a new one; any other value
			// appends to the current card.
			if(object.optInt("idd") == 0){
				tgw.removeView(app_message);
				app_message = null;
			}
		}
		LayoutInflater layoutinflater = (LayoutInflater) context.getSystemService("layout_inflater");
		if(app_message == null){
			app_message = layoutinflater.inflate(R.layout.message_layout, null);
			ViewGroup.LayoutParams mLayoutParams = new ViewGroup.LayoutParams(viewWidth*3, ViewGroup.LayoutParams.WRAP_CONTENT);
			app_message.setLayoutParams(mLayoutParams);
			if(row_index < tgw.getChildCount()) row_index++;
			else row_index = tgw.getChildCount();
			tgw.addView(app_message,row_index);
		}
		TextView mTextView;
		if(app_message != null){
			View holder = layoutinflater.inflate(R.layout.message_item, null);
			LinearLayout event_content_linear_layout = (LinearLayout)app_message.findViewById(R.id.message_layer);
			mTextView = ((TextView)holder.findViewById(R.id.id_the_message));
			mTextView.setText(object.optString("message"));
			event_content_linear_layout.addView(holder);
			mTextView = ((TextView)holder.findViewById(R.id.id_the_title));
			// The title row is hidden when the title is absent or empty.
			if(object.has("title")){
				if(object.optString("title").length()>0)
					mTextView.setText(object.optString("title"));
				else
					mTextView.setVisibility(View.GONE);
			}
			else
				       mTextView.setVisibility(View.GONE);
		}
	}
	
}
