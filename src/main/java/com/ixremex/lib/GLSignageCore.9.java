package com.ixremex.lib;
import com.bravivex.lib.GLRenderer;
import com.bravivex.lib.TextObject;
import com.bravivex.lib.TextureObject;

import de.ailis.pherialize.MixedArray;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GLSignageCore extends GLRenderer {
	float section_h = 0.0F;
	float section_w = 0.0F;
	public JSONArray sectionArray;
	public int total_blink;
	public int max_total_blink;
	public long blink_lapse;
	public boolean display_time_lapse;
	public ArrayList<MixedArray> queue_list;
	public boolean section_enabled;
	public JSONArray sp_array;
	public float[] top_backgnd_color;
	public float[] theme_color_qunit;
	public float[] theme_color_subqunit;
	public float[] qtime_lapse_backgnd_color;
	public float[] section_backgnd_color;
	public float[] counter_color;
	public float[] qtime_lapse_text_color;
	public float[] number_text_color;
	public float[] number_blink_color;
	public boolean printer_display_mode;
	public boolean section_rotate;
	public boolean display_docid;

	/**
	 * Lays out one queue unit (background, counter label, section icon,
	 * queue number and waiting time) at the given position and size.
	 */
	void DrawQueueUnit(boolean flg, float lapse, int j, float logo_posx, float logo_posy, float logo_width, float logo_height ) {

		TextureObject cuTobj = null;
		TextureObject sub_cuTobj = null;
		TextureObject section_cuTobj = null;
		TextureObject lTobj = null;
		String tmp_str = null;
		TextObject txtObj = null;

		int idx = j + 1;
		cuTobj = sceneSprite.texture_list.get("qunit_" + String.valueOf(idx));
		if (cuTobj != null) {
			cuTobj.visible = flg;
			
			// Units from the fifth on, and every unit in printer display mode, are placed directly
			// with no move animation.
			if (j >= 4)
				cuTobj.max_move_lapse = 0;
			if(printer_display_mode && j >=0)
				cuTobj.max_move_lapse = 0;

			sub_cuTobj = sceneSprite.texture_list.get("qunit_sub_" + String.valueOf(idx));
			if (sub_cuTobj != null) {
				sub_cuTobj.visible = flg;
				
				if (j >= 4)
					sub_cuTobj.max_move_lapse = 0;
				float sub_w = logo_width * 0.96f;
				float sub_h = logo_height * 0.475f;
				float sub_x = logo_posx + (logo_width - sub_w) / 2.0f;
				float sub_y = logo_posy + 0.05f * logo_height;

				float number_x = sub_x;
				
				float counter_x = sub_x;
				float counter_w = sub_w;
				
				txtObj = tm.getObject("qunit_counter_" + String.valueOf(idx));
				if (txtObj != null) {

					txtObj.visible = flg;
					txtObj.color = counter_color;
					if (j >= 4)
						txtObj.max_move_lapse = 0;


					float tmp_width = sub_w * (0.98f);
					txtObj.w = tmp_width * 4.0f / 5.0f;
					txtObj.x = (sub_w - txtObj.w) / 2.0f + sub_x;

					if (section_enabled) {
						float s_ratio = sub_h * (0.98f)
								* mScreenHeight / mScreenWidth;

						txtObj.w = (sub_w - s_ratio) * (0.985f);
						txtObj.x = sub_x + (mScreenHeight * sub_h / mScreenWidth)
								+ (sub_w - mScreenHeight * sub_h / mScreenWidth - txtObj.w) / 2.0f;

						// The label background is widened by 0.98% of the text width, half on each
						// side, so the text does not touch its edges.
						counter_x = txtObj.x - txtObj.w * 0.0098f / 2.0f;
						counter_w = txtObj.w + txtObj.w * 0.0098f;
					}

					section_cuTobj = sceneSprite.texture_list.get("qunit_section_"+String.valueOf(idx));
					if (section_cuTobj != null) {
						section_cuTobj.mScreenWidth = mScreenWidth;
						section_cuTobj.mScreenHeight = mScreenHeight;
						section_cuTobj.s_width = section_w;
						section_cuTobj.s_height = section_h;

						if (section_enabled) {
							section_cuTobj.visible = flg;
							section_cuTobj.color = section_backgnd_color;
							
							if (j >= 4)
								section_cuTobj.max_move_lapse = 0;
							if(printer_display_mode && j >=0)
								section_cuTobj.max_move_lapse = 0;
							
							float tins_h = sub_h * (0.98f);
							float tins_x = sub_x + (sub_w / 4.0f - tmp_width / 4.0f) / 2.0f;
							float tins_y = sub_y + (sub_h - tins_h) / 2.0f - 0.058f * sub_h;
							// The icon width is its height scaled by the screen aspect so the icon
							// draws square on a non-square screen; the height 0.98*sub_h fills
							// nearly the whole label strip.
							float tins_w = mScreenHeight * tins_h / mScreenWidth;
							
							// With a section icon the counter label shrinks to the width left
							// beside the icon and is centred in that remaining space.
							txtObj.w = (sub_w - tins_w) * (0.985f);
							txtObj.x = sub_x + (mScreenHeight * sub_h / mScreenWidth) + (sub_w - mScreenHeight * sub_h / mScreenWidth - txtObj.w) / 2.0f;
							counter_x = txtObj.x - txtObj.w * 0.0098f / 2.0f;
							counter_w = txtObj.w + txtObj.w * 0.0098f;

							if ( j < queue_list.size() ) {
								MixedArray arrObj = queue_list.get(j);

								tmp_str = arrObj.getArray(0).getString("section");
								if ( tmp_str.length() > 0 ) {
									JSONObject tmp_jobj = null;
									int chk = 0;
									for (int k = 0; k < sectionArray.length(); k++) {
										try {
											tmp_jobj = sectionArray.getJSONObject(k);
											
											if ( tmp_str.equals(tmp_jobj.optString("section"))) {
												
												chk = tmp_jobj.optInt("x");
												// Atlas pixel rectangles are turned into texture
												// coordinates by dividing by the sheet size; s_w and
												// s_h hold the right and bottom edges (x+w, y+h),
												// not a width and height, so x=64, w=64 on a 256
												// sheet gives 0.25 to 0.5.
												section_cuTobj.s_x = chk / section_cuTobj.s_width;
												chk = tmp_jobj.optInt("y");
												section_cuTobj.s_y = chk / section_cuTobj.s_height;
												chk = tmp_jobj.optInt("x") + tmp_jobj.optInt("w");
												section_cuTobj.s_w = chk / section_cuTobj.s_width;
												chk = tmp_jobj.optInt("h") + tmp_jobj.optInt("y");
												section_cuTobj.s_h = chk / section_cuTobj.s_height;
												// The rotation origin is the centre of the icon
												// square so that turning keeps the icon in place.
												section_cuTobj.o_x = tins_x + tins_w/2;
												section_cuTobj.o_y = tins_y + tins_h/2;
												if ( section_rotate ) {
													// one full turn per minute, following the clock's seconds
													Calendar cl = Calendar.getInstance();
													float lms;
													float rotate_lapse = 1.0f * 360.0f;
													lms = 3.14159265f;
													// Seconds plus milliseconds scaled by 360/60 gives
													// degrees of a full turn per minute, negated for the
													// turn direction; multiplying by pi here and
													// dividing by 180 below converts to radians, so at
													// 15.5 s the angle is -93 degrees, about -1.62 rad.
													lms = - (cl.get(Calendar.SECOND) + cl.get(Calendar.MILLISECOND) / 1000.0f ) * lms * rotate_lapse / 60;
													
													// The angle comes from the wall clock each frame, so
													// the sprite's own angle animation is turned off to
													// keep it from adding to it.
													section_cuTobj.enabled_animate_angle = false;
													section_cuTobj.angle = lms / 180.0f;
												} else {
													section_cuTobj.angle = 0;
												}
												section_cuTobj.convertTextToTriangleInfo( tins_x * mScreenWidth, tins_y * mScreenHeight, 
														tins_w * mScreenWidth, tins_h * mScreenHeight, 
														section_cuTobj.s_x, section_cuTobj.s_y, 
														section_cuTobj.s_w, section_cuTobj.s_h, 
														section_cuTobj.color);

												break;
											}
										} catch (JSONException e) {
											continue;
										}
									}
								} else {
									// A queue entry with an empty section hides the icon; a
									// non-empty section with no match in sectionArray leaves the
									// icon visible with its previous texture rectangle.
									section_cuTobj.visible = false;
								}
								
								// The docid entry only applies in display modes 1 and 3 when
								// enabled; it runs after the section lookup and so overrides the
								// section icon's texture rectangle when a match is found.
								if((display_mode == 1 || display_mode == 3) && display_docid == true) {
								tmp_str = arrObj.getArray(0).getString("docid");
								if ( tmp_str.length() > 0 ) {
									if ( sp_array != null )	{
										JSONObject tmp_jobj = null;
										boolean ret_flg = false;
										String tmp_docid = null;
										for (int k = 0; k < sp_array.length(); k++) {
											try {
												tmp_jobj = sp_array.getJSONObject(k);
												tmp_docid = tmp_jobj.optString("docid1");
												// Each sp_array entry is matched against docid1
												// first and then docid2; the first entry that
												// matches either ends the search, and entries
												// matching neither are skipped.
												ret_flg = tmp_docid.equals(tmp_str);
											} catch (JSONException e) {
												continue;
											}
											try {
												if ( ret_flg ) {
													section_cuTobj.s_x = tmp_jobj.optInt("docid1_x") / section_cuTobj.s_width; 
													section_cuTobj.s_y = tmp_jobj.optInt("docid1_y") / section_cuTobj.s_height; 
													section_cuTobj.s_w = (tmp_jobj.optInt("docid1_x") + tmp_jobj.optInt("docid1_w")) / section_cuTobj.s_width;  
													section_cuTobj.s_h = (tmp_jobj.optInt("docid1_h") + tmp_jobj.optInt("docid1_y")) / section_cuTobj.s_height;  
													section_cuTobj.o_x = tins_x + tins_w/2;
													section_cuTobj.o_y = tins_y + tins_h/2;
													section_cuTobj.angle = 0;
													section_cuTobj.convertTextToTriangleInfo( tins_x * mScreenWidth, tins_y * mScreenHeight, 
															tins_w * mScreenWidth, tins_h * mScreenHeight, 
															section_cuTobj.s_x, section_cuTobj.s_y, 
															section_cuTobj.s_w, section_cuTobj.s_h, 
															section_cuTobj.color);

													break;
												} else {
													if ( tmp_jobj.optString("docid2").equals(tmp_str) ) {
													} else {
														continue;
													}
													section_cuTobj.s_x = tmp_jobj.optInt("docid2_x") / section_cuTobj.s_width; 
													section_cuTobj.s_y = tmp_jobj.optInt("docid2_y") / section_cuTobj.s_height; 
													section_cuTobj.s_w = (tmp_jobj.optInt("docid2_x") + tmp_jobj.optInt("docid2_w")) / section_cuTobj.s_width;  
													section_cuTobj.s_h = (tmp_jobj.optInt("docid2_h") + tmp_jobj.optInt("docid2_y")) / section_cuTobj.s_height; 
													section_cuTobj.o_x = tins_x + tins_w/2;
													section_cuTobj.o_y = tins_y + tins_h/2;
													section_cuTobj.angle = 0;

													section_cuTobj.convertTextToTriangleInfo( tins_x * mScreenWidth, tins_y * mScreenHeight, 
															tins_w * mScreenWidth, tins_h * mScreenHeight, 
															section_cuTobj.s_x, section_cuTobj.s_y, 
															section_cuTobj.s_w, section_cuTobj.s_h, 
															section_cuTobj.color);

													break;
												}
											} catch (JSONException e) {
												continue;
											}
										}
									}
									
								}
								}
								
							} else {
								section_cuTobj.visible = false;
							}
							
						} else {
							section_cuTobj.visible = false;
						}
					}
					txtObj.h = sub_h * 0.85f;
					txtObj.y = sub_y;

					if ( j < queue_list.size() ) {
						MixedArray arrObj = queue_list.get(j);

						tmp_str = arrObj.getArray(0).getString("terminal_label");
						tm.putText("qunit_counter_" + String.valueOf(idx),
								tmp_str);
						
					} else {
						tmp_str = "";
						tm.putText("qunit_counter_" + String.valueOf(idx),
								tmp_str);
					}
				} 

				txtObj = tm.getObject("qunit_number_" + String.valueOf(idx));
				if (txtObj != null) {
					txtObj.visible = flg;
					int s_idx = 0;
					if ( display_time_lapse == false )
						s_idx = 0;
					else
						s_idx = 1;

					if (j >= 4)
						txtObj.max_move_lapse = 0;
					if(printer_display_mode && j >=0)
						txtObj.max_move_lapse = 0;

					// The first fifth of the unit is given up to the time-lapse box when it is
					// shown, so the number fits the remaining four fifths; longer numbers get a
					// wider box, from 65% at one character to 90% at six, and seven or more keep
					// 95%.
					txtObj.w = sub_w * 0.95f * (float) (5 - s_idx) / 5.0f;
					if (txtObj.text.length() == 1) {
						txtObj.w = sub_w * 0.65f * (float) (5 - s_idx) / 5.0f;
					} else if (txtObj.text.length() == 2) {
						txtObj.w = sub_w * 0.7f * (float) (5 - s_idx) / 5.0f;
					} else if (txtObj.text.length() == 3) {
						txtObj.w = sub_w * 0.75f * (float) (5 - s_idx) / 5.0f;
					} else if (txtObj.text.length() == 4) {
						txtObj.w = sub_w * 0.80f * (float) (5 - s_idx) / 5.0f;
					} else if (txtObj.text.length() == 5) {
						txtObj.w = sub_w * 0.85f * (float) (5 - s_idx) / 5.0f;
					} else if (txtObj.text.length() == 6) {
						txtObj.w = sub_w * 0.90f * (float) (5 - s_idx) / 5.0f;
					}
					
					// The number is centred within the space left after the time-lapse box.
					txtObj.x = number_x + s_idx * sub_w / 5.0f + sub_w * (float) (5 - s_idx) / 5.0f / 2.0f - txtObj.w / 2.0f;
					txtObj.h = logo_height - sub_h + 2.1000001f / mScreenHeight;

					txtObj.y = sub_y + sub_h * 0.9f - 2.1000001f / mScreenHeight;

					if ( j < queue_list.size() ) {
						MixedArray arrObj = queue_list.get(j);

						tmp_str = arrObj.getArray(0).getString("queue_num");
						tm.putText("qunit_number_" + String.valueOf(idx),
								tmp_str);

						// Only the first unit blinks: every 350 ms of accumulated lapse it swaps
						// between the normal and blink colours, until max_total_blink swaps have
						// been made; after that, and for all other units, the normal colour is
						// set.
						if ( j == 0 ) {
							if (total_blink < max_total_blink) {
								blink_lapse += lapse;
								if ( blink_lapse > 350 ) {
									blink_lapse = 0;
									// The colour is compared by reference, so number_text_color
									// must be the same array instance that was assigned, not an
									// equal copy.
									if ( txtObj.color == number_text_color )
										txtObj.color = number_blink_color;
									else
										txtObj.color = number_text_color;
									total_blink++;
								}
							} else {
								txtObj.color = number_text_color;
							}
						} else {
							txtObj.color = number_text_color;
						}
					} else {
						tmp_str = "";
						tm.putText("qunit_number_" + String.valueOf(idx),
								tmp_str);
					}
					
				} 



				lTobj = sceneSprite.texture_list.get("lapse_backgnd_" + String.valueOf(idx));
				if (lTobj != null) {
					lTobj.visible = flg;
					// When the unit is shown, the lapse background (and its text, which copies
					// this flag) appears only if display_time_lapse is on.
					if ( flg )
						lTobj.visible = display_time_lapse;
					
					if (j >= 4)
						lTobj.max_move_lapse = 0;
					if(printer_display_mode && j >=0)
						lTobj.max_move_lapse = 0;

					float lapse_x = logo_posx + 0.01f * logo_width;
					// The box side is 40% of the unit height in pixels, divided by each screen
					// dimension so the lapse background is square on screen.
					float lapse_size = logo_height * 0.8f/2.0f * mScreenHeight;
					float lapse_width = lapse_size / mScreenWidth;
					float lapse_height = lapse_size / mScreenHeight;
					float lapse_y = logo_posy + 0.5f * logo_height + (0.5f* logo_height - lapse_height) / 2.0f;
					

					txtObj = tm.getObject("lapse_time_" + String.valueOf(idx));
					if (txtObj != null) {
						txtObj.visible = lTobj.visible;
						
						txtObj.color = qtime_lapse_text_color;
						if (j >= 4)
							txtObj.max_move_lapse = 0;
						float tmp_h = 0.6f * lapse_width;

						txtObj.w = 0.6f * lapse_width;
						if (txtObj.text.length() == 1) {
							txtObj.w = tmp_h;
						} else if (txtObj.text.length() == 2) {
							txtObj.w = lapse_width*0.65f;
						} else if (txtObj.text.length() == 3) {
							txtObj.w = lapse_width*0.70f;
						} else if (txtObj.text.length() == 4) {
							txtObj.w = lapse_width*0.75f;
						} else {
							txtObj.w = lapse_width*0.8f;
						}

						txtObj.x = lapse_x + (lapse_width - txtObj.w) / 2.0f;

						txtObj.h = lapse_height*0.80f;

						if (txtObj.text.length() >= 0)
							txtObj.h = lapse_height*0.65f;
						
						txtObj.y = lapse_y + (lapse_height - txtObj.h) / 2.0f - 2.5f*lapse_height*(2.1000001f / mScreenHeight);

						
						// When display_time_lapse is off the lapse text is not updated and keeps
						// whatever it last held.
						if ( display_time_lapse ) {
							if ( j < queue_list.size() ) {
								MixedArray arrObj = queue_list.get(j);
								long time_start = arrObj.getLong("time_start");
								long time_now = System.currentTimeMillis();
								time_now = time_now - time_start;
								// The cast binds before the division, so the elapsed milliseconds
								// are narrowed to int before being turned into seconds; an elapsed
								// span beyond the int range wraps and gives a wrong or negative
								// count.
								time_now = (int)time_now / 1000;

								int hh = (int)(time_now / 3600);
								int mm = (int)(time_now / 60) - hh*60;
								// ss is the seconds left over after whole hours and minutes; for
								// 3725 s elapsed this gives hh=1, mm=2, ss=5.
								int ss = (int)(time_now - mm*60) - hh*3600;

								// At an hour or more only hours and minutes are shown, e.g. 3725 s
								// gives "01:02"; under an hour but at least a minute gives
								// "mm:ss"; under a minute gives just the seconds, e.g. "5".
								if (hh > 0) {
									tmp_str = String.format("%02d:%02d", hh, mm);
								} else {
									if (mm > 0)
										tmp_str = String.format("%02d:%02d", mm, ss);
									else
										tmp_str = String.format("%d", ss);
								}

								tm.putText("lapse_time_" + String.valueOf(idx),
										tmp_str);
							} else {
								tmp_str = "";
								tm.putText("lapse_time_" + String.valueOf(idx),
										tmp_str);
							}
						}
					} 
					lTobj.color = qtime_lapse_backgnd_color;
					lTobj.color2 = top_backgnd_color;
					lTobj.convertTextToTriangleInfo( lapse_x * mScreenWidth, lapse_y * mScreenHeight, 
										lapse_width * mScreenWidth, lapse_height * mScreenHeight, 
										lTobj.s_x, lTobj.s_y, 
										lTobj.s_w, lTobj.s_h, 
										lTobj.color);

				}

				// The sub-unit background is drawn with counter_x and counter_w, which match the
				// label width when the section icon is shown, and the full sub width otherwise.
				sub_cuTobj.color = theme_color_subqunit;
				sub_cuTobj.convertTextToTriangleInfo( counter_x * mScreenWidth, sub_y * mScreenHeight, 
						counter_w * mScreenWidth, sub_h * mScreenHeight, 
						sub_cuTobj.s_x, sub_cuTobj.s_y, 
						sub_cuTobj.s_w, sub_cuTobj.s_h, 
						sub_cuTobj.color);
			}
			
			// The outer unit background is drawn last, after all inner elements have been sized
			// and positioned.
			cuTobj.color2 = top_backgnd_color;
			cuTobj.color = theme_color_qunit;
			cuTobj.convertTextToTriangleInfo( logo_posx * mScreenWidth, logo_posy * mScreenHeight, 
								logo_width * mScreenWidth, logo_height * mScreenHeight, 
								cuTobj.s_x, cuTobj.s_y, 
								cuTobj.s_w, cuTobj.s_h, 
								cuTobj.color);

		}
	}

}
