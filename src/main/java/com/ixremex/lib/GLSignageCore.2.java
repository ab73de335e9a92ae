package com.ixremex.lib;
import android.os.Message;
import com.bravivex.lib.DSolatCalc;
import com.bravivex.lib.GLRenderer;
import com.bravivex.lib.TextureObject;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GLSignageCore extends GLRenderer {

	public boolean init_done = false;



	public int quadrant;

	public int imp_date_index;
	public boolean imp_texture_generated;

	float prior_to_azan;
	float time_to_iqomah;
	float solat_time;

	boolean setting_back_in_progress;



	public JSONArray jsonArray;
	public JSONObject jso;

	public DSolatCalc solatcalc;

	public boolean[][] auto_play_quran_day;

	public String ActiveAzanStr;
	public boolean back_posted;


	public boolean solat_time_listing;
	public boolean solat_time_list_toggle;

	protected int prev_position_mode;


	/**
	 * Each JSON lookup is wrapped in its own try so that a bad entry leaves earlier values in
	 * place instead of aborting the label update.
	 */
	void setup_source_coor(String solat){

		if(solat.equals("Isyak")){
			if(jsonArray.length()>=5){
				try {
					JSONObject json_obj = jsonArray.getJSONObject(4);
					prior_to_azan = json_obj.optInt("prior_azan_int");
					time_to_iqomah = json_obj.optInt("iqamah_int");
					solat_time = json_obj.optInt("solat_int");
				} catch (JSONException e) {
				}					
			}
			// While the lapse is still Maghrib, the iqamah and solat durations come from Maghrib's
			// entry, overwriting Isyak's, while prior_to_azan stays Isyak's.
			if(solatcalc.LapseStr.equals("Maghrib")){
				if(jsonArray.length()>=4){
					try {
						JSONObject json_obj = jsonArray.getJSONObject(3);
						time_to_iqomah = json_obj.optInt("iqamah_int");
						solat_time = json_obj.optInt("solat_int");
					} catch (JSONException e) {
					}					
				}
			}
		}

		String key;

		if(solat.equals("Tahajjud")){
			key = "tahajud";
		}else if(solat.equals("Sahur")){
			key = "sahur";
		}else if(solat.equals("Imsak")){
			key = "imsak";
			if(jsonArray.length()>=5){
				try {
					// Imsak takes the Subuh timings only right after Isyak; otherwise the previous
					// values are left unchanged.
					if(solatcalc.LapseStr.equals("Isyak")){
						JSONObject json_obj = jsonArray.getJSONObject(0);
						prior_to_azan = json_obj.optInt("prior_azan_int");
						time_to_iqomah = json_obj.optInt("iqamah_int");
						solat_time = json_obj.optInt("solat_int");
					}
				} catch (JSONException e) {
				}					
			}
		}else if(solat.equals("Subuh")){
			key = "fajr";
			if(jsonArray.length()>=1){
				try {
					JSONObject json_obj = jsonArray.getJSONObject(0);
					prior_to_azan = json_obj.optInt("prior_azan_int");
					time_to_iqomah = json_obj.optInt("iqamah_int");
					solat_time = json_obj.optInt("solat_int");
				} catch (JSONException e) {
				}					
			}
		}else if(solat.equals("Syuruk")){
			key = "syuruk";
			if((solatcalc.LapseStr.equals("Subuh"))&&(jsonArray.length()>=1)){
				try {
					JSONObject json_obj = jsonArray.getJSONObject(0);
					time_to_iqomah = json_obj.optInt("iqamah_int");
					solat_time = json_obj.optInt("solat_int");
				} catch (JSONException e) {
				}					
			}
		}else if(solat.equals("Dhuha")){    
			key = "dhuha";
		}else if(solat.equals("Zohor")){
			key = "zohor";
			if(jsonArray.length()>=2){
				try {
					JSONObject json_obj = jsonArray.getJSONObject(1);
					// Friday (Calendar.DAY_OF_WEEK 6), the simulate flag, or day_index 5 with its
					// column-1 flag set swaps Zohor for the jumaat entry at index 5 and its key;
					// without index 5 the Zohor timings stay but the jumaat key is still used.
					if(6==Calendar.getInstance().get(Calendar.DAY_OF_WEEK)||(solatcalc.simulate_jummaat)||((auto_play_quran_day[solatcalc.day_index][1])&&(solatcalc.day_index==5))){
						if(jsonArray.length()>=6){
							json_obj = jsonArray.getJSONObject(5);
						}
						key = "jumaat";
					}
					prior_to_azan = json_obj.optInt("prior_azan_int");
					time_to_iqomah = json_obj.optInt("iqamah_int");
					solat_time = json_obj.optInt("solat_int");
				} catch (JSONException e) {
				}					
			}
		}else if(solat.equals("Asar")){
			key = "asar";
			if(jsonArray.length()>=3){
				try {
					JSONObject json_obj = jsonArray.getJSONObject(2);
					prior_to_azan = json_obj.optInt("prior_azan_int");
					time_to_iqomah = json_obj.optInt("iqamah_int");
					solat_time = json_obj.optInt("solat_int");
				} catch (JSONException e) {
				}					
			}
			// While Zohor (or Friday's jumaat) is still in lapse, its iqamah and solat durations
			// replace Asar's; the day_index rule used for Zohor is not applied here.
			if(solatcalc.LapseStr.equals("Zohor")){
				if(jsonArray.length()>=2){
					try {
						JSONObject json_obj = jsonArray.getJSONObject(1);
						if(6==Calendar.getInstance().get(Calendar.DAY_OF_WEEK)||(solatcalc.simulate_jummaat)){
							if(jsonArray.length()>=6){
								json_obj = jsonArray.getJSONObject(5);
							}
						}
						time_to_iqomah = json_obj.optInt("iqamah_int");
						solat_time = json_obj.optInt("solat_int");
					} catch (JSONException e) {
					}					
				}
			}
		}else if(solat.equals("Maghrib")){
			key = "maghrib";
			if(jsonArray.length()>=4){
				try {
					JSONObject json_obj = jsonArray.getJSONObject(3);
					prior_to_azan = json_obj.optInt("prior_azan_int");
					time_to_iqomah = json_obj.optInt("iqamah_int");
					solat_time = json_obj.optInt("solat_int");
				} catch (JSONException e) {
				}					
			}
			if(solatcalc.LapseStr.equals("Asar")){
				if(jsonArray.length()>=3){
					try {
						JSONObject json_obj = jsonArray.getJSONObject(2);
						time_to_iqomah = json_obj.optInt("iqamah_int");
						solat_time = json_obj.optInt("solat_int");
					} catch (JSONException e) {
					}					
				}
			}
		}else{
			key = "isyak";
		}
		try {	
			JSONObject json_obj = jso.getJSONObject(key);
			// The texture box is stored as fractions of the texture size: s_x = x / s_width and
			// s_w = (x + w) / s_width, so s_w is the right edge, not a width.
			if(json_obj != null){
				TextureObject	texture = sceneSprite.texture_list.get("solat_type");
				if(texture != null){
					texture.s_x = json_obj.optInt("x") / texture.s_width;
					texture.s_y = json_obj.optInt("y") / texture.s_height;	
					texture.s_w = (json_obj.optInt("x") + json_obj.optInt("w")) / texture.s_width;
					texture.s_h = (json_obj.optInt("h") + json_obj.optInt("y")) / texture.s_height;

					texture = sceneSprite.texture_list.get("zohor_label");
					if(texture != null){
						if(6==Calendar.getInstance().get(Calendar.DAY_OF_WEEK)||(solatcalc.simulate_jummaat)||((auto_play_quran_day[solatcalc.day_index][1])&&(solatcalc.day_index==5))){
							key = "jumaat";
						}else{
							key = "zohor";
						}
						json_obj = jso.getJSONObject(key);
						if(json_obj != null){
							texture.s_x = json_obj.optInt("x") / texture.s_width;
							texture.s_y = json_obj.optInt("y") / texture.s_height;	
							texture.s_w = (json_obj.optInt("x") + json_obj.optInt("w")) / texture.s_width;
							texture.s_h = (json_obj.optInt("h") + json_obj.optInt("y")) / texture.s_height;
						}
					}

					// Message 306 is posted only once per azan while back_posted stays true;
					// whoever clears back_posted re-arms it.
					if (ActiveAzanStr.length() > 0) {
						if (!back_posted) {
							back_posted = true;
							Message msg = new Message();
							msg.what = 306;
							mMsgHandler.sendMessage(msg);
						}
					}
				}
			}
		} catch (JSONException e) {
		}
	}

	// Days from the current Hijri date to the given Hijri day and month, with months alternating 30 and 29 days
	int calc2day(int day, int month){
		int days =0;
		int total_day=0;
		// Month after the current Hijri month: subtract today's day, add each month from h_m up to
		// the target (odd months 30 days, even 29), then add the target day. E.g. h_m=1, h_d=10,
		// month=3, day=5 gives -10+30+29+5=54.
		if(month>solatcalc.h_m){
			days = -solatcalc.h_d;
			for (int x = solatcalc.h_m; x < month; x++) {
				if (x%2==1) {
					days = days +30;
				} else {
					days = days + 29;
				}
			}
			total_day = days + day ;
		}else if(month==solatcalc.h_m){
			// A day earlier in the current month, or today itself, gives 0 rather than a negative
			// count or a full year ahead.
			if(day>solatcalc.h_d){
				total_day = day - solatcalc.h_d;
			}else{
				total_day = 0;
			}
		}else{
			// Target month already passed this year: count to the end of month 12, wrap to month
			// 1, then run up to the target, so the result always lands in the next year.
			days = -solatcalc.h_d;
			for (int x = solatcalc.h_m; x <= 12; x++) {
				if (x%2==1) {
					days = days +30;
				} else {
					days = days + 29;
				}
			}
			for (int x = 1; x < month; x++) {
				if (x%2==1) {
					days = days +30;
				} else {
					days = days + 29;
				}
			}
			total_day = days+day;
		}
		return(total_day);
	}

	public int get_img;
	/**
	 * Ignored before init_done, when the value is unchanged, or while setting back is in progress;
	 * otherwise it repositions the scene and reports the new image through message 410.
	 */
	void set_img(int value){

		if((init_done)&&(value != get_img)){
			if(!setting_back_in_progress){
				get_img = value;
				position_change(prev_position_mode);

				Message msg = new Message();
				msg.what = 410;							
				msg.arg1 = get_img;
				mMsgHandler.sendMessage(msg);

			}
		}

	}

	void set_mode(int new_mode){
		if(new_mode != display_mode){
			display_mode = new_mode;
			if (display_mode > 0) {
				if (solatcalc.imp_dates_array != null){
					// Advances to the next important date on each switch into a positive mode,
					// wrapping to 0 at the end of the array.
					if(imp_date_index < solatcalc.imp_dates_array.length()){
						imp_date_index++;
					}
					if(imp_date_index >= solatcalc.imp_dates_array.length()){
						imp_date_index = 0;
					}

					try{
						// The first time, message 4000 is sent to build the texture for the
						// current entry; later switches only read its quadrant, defaulting to 0
						// when the key is absent.
						if(!imp_texture_generated){
							imp_texture_generated = true;
							Message msg = new Message();
							msg.what = 4000;		
							msg.obj = solatcalc.imp_dates_array.getJSONObject(imp_date_index);	
							mMsgHandler.sendMessage(msg);
						}else{
							if (solatcalc.imp_dates_array.getJSONObject(imp_date_index).has("quadrant")) {
								quadrant = solatcalc.imp_dates_array.getJSONObject(imp_date_index).optInt("quadrant");
							} else {
								quadrant = 0;
							}
						}
					}catch(JSONException e){

					}
				}
			} else {
				// In mode 0 the list view alternates on each entry when listing is on, and is
				// forced off otherwise.
				if (solat_time_listing){
					solat_time_list_toggle = !(solat_time_list_toggle);
				} else {
					solat_time_list_toggle = false;
				}
			}
		}   			
	}

}
