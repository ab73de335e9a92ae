package com.ixremex.lib;
import android.os.Message;
import com.bravivex.lib.DSolatCalc;
import com.bravivex.lib.GLRenderer;
import com.bravivex.lib.TextObject;
import com.bravivex.lib.TextureObject;
import java.util.Calendar;
import org.json.JSONException;

public class GLSignageCore extends GLRenderer {
    float time_accumulated;
    public String CountUpDownTime;
    public String ActiveAzanTime;
	public String ActiveAzanStr;
	
	public boolean hide_items;
	
	float waktu_yy;
	
	float waktu2_yy;
	
	public boolean count_down_enable;
	public boolean solat_time_list_toggle;
	
	public float [] solat_time_color;
	public float [] count_down_color;
	
	public boolean horiz_scroll;
	
	public boolean dhuha_enabled;
	public boolean ImsakEnabled;
	
	public int scroll_type;
	
	public String day_string;
	public String days_string;
	
	public DSolatCalc solatcalc;
	
	public boolean disable_content;
	
	public int imp_date_index;
	
	public boolean right_align;
	public boolean top_align;
	public boolean horizontal_align;
	public boolean display_content;
	public boolean reduced_mode;
	public boolean small_analog_clock;
	public boolean count_down_square_backgnd;
	public boolean float_enabled;
	public float content_y = 0.09f;
	public float content_w = 0.749f;
	public float content_h = 0.8f;
	float square_size = 0.105f;
	public boolean right_mode;
	public int quadrant;
	public boolean square_mode;
	public boolean square_horiz_scroll;

	float start_x;
	float bottom_h = 0.1f;
	public boolean doctor_list_enabled;
	public boolean imp_texture_generated = false;
	public boolean content_reduced_flag;
	public boolean play_quran_mode;
	public boolean queue_display_mode; 
	float left_x = 0.0f;

	public boolean disable_countdown_rotate;
	public boolean square_horiz_scroll_mode;
	private float bitmap_height;
	public boolean enlarge_count_down;
	public float content_x = 0.249f;
	float left_w = 0.249f;
	float bottom_y = 0.90f;
	boolean forced_mode;
	float forced_blink_duration;
	public int forced_type;
	boolean azan_mode;
	public boolean forced_solat;
	public boolean [][] auto_play_quran_day;
	
	/**
	 * Lays out one frame of the prayer-time tiles and the countdown box. delt is the elapsed time
	 * in ms since the last frame, and it only drives the 350 ms blink. Every visible flag is
	 * rewritten on each call, so state set elsewhere is overwritten here.
	 */
	void update_solat_times (long delt) {
		
		float w_ratio;
		
	// hide_items is only set here, never cleared in this branch, so a value left from an earlier
	// frame stays when display_content is true.
	if (forced_mode || forced_solat) {
			hide_items = true;
		}
	else {
		if (display_content == false) {
			hide_items = false;
		}
	}
	if (reduced_mode) {
		hide_items = true;
	}
	// number of optional tiles (dhuha, imsak) that are switched off
	int unit_cut = 0;
	
	if (!dhuha_enabled)
		{
		unit_cut++;
		}
	
	if (!ImsakEnabled)
		unit_cut++;

	float gap_solat_unit = 0.001f;
	
	if (unit_cut == 1)
		gap_solat_unit = 0.018428572f;
	
	if (unit_cut == 2)
		gap_solat_unit = 0.041666664f;
	
	waktu_yy = 0.02f;
	waktu2_yy = 0.02f;

 	
	if (horiz_scroll) {
 		
		if (!forced_mode && !forced_solat) {
			waktu_yy = 1.0f - bottom_y;
		}
		
		waktu2_yy = 0.135f;
	}	
	
	float sp_width = 0.122f;
	float m_waktu2_x = 0.01f;
	// Starts at -1 when imsak is off, so the increment before fajr brings fajr to slot 0.
	int sp_index = ImsakEnabled ? 0 : -1; 
	// Enlarged list mode: the tiles span the content width instead of using the fixed 0.122 width.
	if (hide_items && solat_time_list_toggle && enlarge_count_down && !display_content && display_mode == 0) {
		if (!forced_mode) {
			hide_items = false;
		}
		sp_width = content_w;
		sp_width = (float_enabled && horizontal_align) ? 1f : sp_width;
		sp_width *= 0.98f;
		float sp_total = sp_width;
		// Divides the width by the number of visible tiles: 7 by default, 8 with one of imsak or
		// dhuha, and 9 with both. For example, content_w 0.749 × 0.98 = 0.734, and 0.734 / 7 ≈
		// 0.105 per tile.
		sp_width /= 7.f;
		
		if (ImsakEnabled) {
			sp_width = sp_total / 8.0f;
			if (dhuha_enabled) 
				sp_width = sp_total / 9.f; 
		}
		else
			if (dhuha_enabled)
				sp_width = sp_total / 8.f; 
			
		
		// Tiles are square in pixels, so their height in screen units is sp_width × width /
		// height. This centres that height vertically inside the content area.
		waktu2_yy = bottom_h + content_h - (content_h + sp_width * mScreenWidth / mScreenHeight) / 2.f;
		
		m_waktu2_x = content_x;
		m_waktu2_x =  (float_enabled && horizontal_align) ? 0.01f : m_waktu2_x;
		
		gap_solat_unit = 0.001f;
		
		// One missing tile gives its width to 7 gaps, and two missing tiles give theirs to 6 gaps.
		if (unit_cut == 1)
			gap_solat_unit = sp_width / 7.f + 0.001f;
		
		if (unit_cut == 2)
			gap_solat_unit = (sp_width + sp_width) / 6.f + 0.001f;
		
		
	}
	
	// Square mode: the tiles fill the width left beside the square box. With square_size 0.105
	// that is ((0.105 × 1.24 + 0.0125) + 0.105 + 0.0125) = 0.2602. Then 1 − 0.2602 = 0.7398, ×
	// 0.925 = 0.684, / 8 ≈ 0.0855 per tile when unit_cut is 0.
	if (!display_content && !reduced_mode  && !disable_content && square_mode) {
		sp_width = square_size;
		sp_width *= 1.24f;
		sp_width += 0.0125f;
		sp_width *= 1.f;
		w_ratio = 1.f;
		sp_width += square_size + 0.0125f;
		sp_width *= w_ratio;
		
		float unit_fraction = 1.0f;
		sp_width = unit_fraction - sp_width;
		sp_width *= unit_fraction;
		sp_width *= 0.925f;
		sp_width /= (8.0f - unit_cut);

		m_waktu2_x = square_size;
		m_waktu2_x += 0.03125f;
		
		// Once 40000 has accumulated, square mode switches to scrolling. Message 412 is sent only
		// on the first such frame, because square_horiz_scroll is set right after.
		if (time_accumulated >= 40000 && !forced_mode) {
			if (square_horiz_scroll_mode) {
				// An x of −1 places the tiles off screen while the scroll mode runs.
				m_waktu2_x = -1.f;
			}
			
			if (!square_horiz_scroll) {
				square_horiz_scroll = true;
				square_horiz_scroll_mode = true;
				scroll_type = 1;	
			 	Message m = new Message();	
			 	m.what = 412;
		        mMsgHandler.sendMessage(m);
			}
		}
		
		gap_solat_unit = 0.043749988f / (8.0f - unit_cut);

		// Centres the tile height within a 0.1-wide band, converted to height units by the aspect
		// ratio.
		waktu2_yy = (mScreenWidth * 0.1f / mScreenHeight - (mScreenWidth * sp_width / mScreenHeight)) / 2.f;
		waktu2_yy += 0.01f;
	}
	
		TextureObject t = sceneSprite.texture_list.get("imsak");
		// tile slot index; the fajr tile takes slot 0 when imsak is switched off
		int w_unit = sp_index;
		
		if (t != null) {
			float h = sp_width * mScreenWidth;
			 
			t.visible = (!hide_items && ImsakEnabled);
			
			TextObject to = tm.getObject("imsak_value");
			
			// ActiveAzanStr must not be null here, since equals is called on it. The active prayer
			// is tinted orange-red and its time text red.
			if (ActiveAzanStr.equals("Imsak")) {
            	t.color = new float[] {1f, 0.25f, 0f, 1};
            	
            	if (to != null ) {
            		to.color = new float[] {0.95f, 0, 0, 0.95f};
            	}
            }
            else {
            	t.color = new float[] {1f, 1f, 1f, 1};
            	if (to != null ) {
            		to.color = solat_time_color;
            	}
            	
            }
            
            // Imsak is always drawn at m_waktu2_x with no slot offset.
            draw_solat_small_unit (tm, "imsak", t, m_waktu2_x, 
            		waktu2_yy, sp_width, h / mScreenHeight);
		}
 
		w_unit++;
		
		t = sceneSprite.texture_list.get("fajr");
		
		if (t != null) {
			float h = sp_width * mScreenWidth;
			
			if (hide_items) {
				t.visible = false;
			}
			else {
				t.visible = true;
			}
			
			
			TextObject to = tm.getObject("fajr_value");
			
			if (ActiveAzanStr.equals("Subuh")) {
            	t.color = new float[] {1f, 0.25f, 0f, 1};
            	
            	if (to != null ) {
            		to.color = new float[] {0.95f, 0, 0, 0.95f};
            	}
            	
            }
            else {
            	t.color = new float[] {1f, 1f, 1f, 1};
            	if (to != null ) {
            		to.color = solat_time_color;
            	}
            	
            	
            }
			
            // The slot offset is (tile width + gap) × slot index, so each tile sits one pitch to
            // the right of the previous one.
            draw_solat_small_unit (tm, "fajr", t, m_waktu2_x + (sp_width + gap_solat_unit) * w_unit, waktu2_yy, sp_width, h / mScreenHeight);
		}
		
		
 
		w_unit++;

		t = sceneSprite.texture_list.get("syuruk");
		
		if (t!= null) {
			float h = sp_width * mScreenWidth;
	
			 
			if (hide_items) {
				t.visible = false;
			}
			else {
				t.visible = true;
			}
			
			TextObject to = tm.getObject("syuruk_value");
			
			if (ActiveAzanStr.equals("Syuruk")) {
            	t.color = new float[] {1f, 0.25f, 0f, 1};
            	
            	if (to != null ) {
            		to.color = new float[] {0.95f, 0, 0, 0.95f};
            	}
            	
            }
            else {
            	t.color = new float[] {1f, 1f, 1f, 1};
            	
            	if (to != null ) {
            		to.color = solat_time_color;
            	}
            	
            }
			draw_solat_small_unit (tm,"syuruk", t, m_waktu2_x + (sp_width + gap_solat_unit) * w_unit, waktu2_yy, sp_width, h / mScreenHeight);
		}
 
// The slot advances for dhuha only when it is enabled. When dhuha is disabled it is drawn hidden
// on syuruk's slot, and zohor then follows syuruk directly.
if (dhuha_enabled) w_unit++;
		
		t = sceneSprite.texture_list.get("dhuha");
		
		if (t!= null) {
			float h = sp_width * mScreenWidth;
	
			if (!hide_items && dhuha_enabled) {
				t.visible = true;
			}
			else {
				t.visible = false;
			}
			
			TextObject to = tm.getObject("dhuha_value");
			if (ActiveAzanStr.equals("Dhuha")) {
				
            	t.color = new float[] {1f, 0.25f, 0f, 1};
            	if (to != null ) {
            		to.color = new float[] {0.95f, 0, 0, 0.95f};
            	}
            }
            else {
            	t.color = new float[] {1f, 1f, 1f, 1};
            	
            	if (to != null ) {
            		to.color = solat_time_color;
            	}
            	
            }
			
            draw_solat_small_unit (tm,"dhuha", t, m_waktu2_x + (sp_width + gap_solat_unit) * w_unit, waktu2_yy, sp_width, h / mScreenHeight);
		}

		w_unit++;
		
		
		t = sceneSprite.texture_list.get("zohor");
		if (t!= null) {
			float h = sp_width * mScreenWidth;
			
			if (hide_items) {
				t.visible = false;
			}
			else {
				t.visible = true;
			}
			
			TextObject to = tm.getObject("zohor_value");
            if (ActiveAzanStr.equals("Zohor")) {
            	t.color = new float[] {1f, 0.25f, 0f, 1};
            	
            	if (to != null ) {
            		to.color = new float[] {0.95f, 0, 0, 0.95f};
            	}
            	
            }
            else {
            	t.color = new float[] {1f, 1f, 1f, 1};
            	
            	if (to != null ) {
            		to.color = solat_time_color;
            	}
            	
            }
			
            draw_solat_small_unit (tm, "zohor", t, m_waktu2_x + (sp_width + gap_solat_unit) * w_unit, waktu2_yy, sp_width, h / mScreenHeight);
		}

		w_unit++;
		
		t = sceneSprite.texture_list.get("asar");
		if (t != null) {
			float h = sp_width * mScreenWidth;
			
			 
			if (hide_items) {
				t.visible = false;
			}
			else {
				t.visible = true;
			}
		 
			TextObject to = tm.getObject("asar_value");
            if (ActiveAzanStr.equals("Asar")) {
            	t.color = new float[] {1f, 0.25f, 0f, 1};
            	
            	if (to != null ) {
            		to.color = new float[] {0.95f, 0, 0, 0.95f};
            	}
            	
            }
            else {
            	t.color = new float[] {1f, 1f, 1f, 1};
            	
            	if (to != null ) {
            		to.color = solat_time_color;
            	}
            	
            }
			
            draw_solat_small_unit (tm, "asar", t, m_waktu2_x + (sp_width + gap_solat_unit) * w_unit, waktu2_yy, sp_width, h / mScreenHeight);
		}

		w_unit++;
		
		t = sceneSprite.texture_list.get("maghrib");
		if (t != null) {
			float h = sp_width * mScreenWidth;
			 
			 
			if (hide_items) {
				t.visible = false;
			}
			else {
				t.visible = true;
			}
			
			TextObject to = tm.getObject("maghrib_value");
            if (ActiveAzanStr.equals("Maghrib")) {
            	t.color = new float[] {1f, 0.25f, 0f, 1};
            	
            	if (to != null ) {
            		to.color = new float[] {0.95f, 0, 0, 0.95f};
            	}
            	
            }
            else {
            	t.color = new float[] {1f, 1f, 1f, 1};
            	
            	if (to != null ) {
            		to.color = solat_time_color;
            	}
            	
            }
			
            draw_solat_small_unit (tm, "maghrib", t, m_waktu2_x + (sp_width + gap_solat_unit) * w_unit, waktu2_yy, sp_width, h / mScreenHeight);
		}

		w_unit++;
	
		t = sceneSprite.texture_list.get("isyak");
		if (t != null) {
			float h = sp_width * mScreenWidth;
			 
			 
			if (hide_items) {
				t.visible = false;
			}
			else {
				t.visible = true;
			}
			
			TextObject to = tm.getObject("isyak_value");
            if (ActiveAzanStr.equals("Isyak")) {
            	t.color = new float[] {1f, 0.25f, 0f, 1};
            	
            	if (to != null ) {
            		to.color = new float[] {0.95f, 0, 0, 0.95f};
            	}
            	
            }
            else {
            	t.color = new float[] {1f, 1f, 1f, 1};
            	
            	if (to != null ) {
            		to.color = solat_time_color;
            	}
            	
            }
            
            draw_solat_small_unit (tm, "isyak", t, m_waktu2_x + (sp_width + gap_solat_unit) * w_unit, waktu2_yy, sp_width, (h / mScreenHeight));
		}

	
		float w,h;

		Calendar c = Calendar.getInstance();
		float sec = (float) c.get(Calendar.SECOND);
        float ms = (float) c.get(Calendar.MILLISECOND);
        float seconds = sec + ms / 1000.f;
        
			float x,y;
			w = h = 0.0f;
			x = y = 0.0f;
			t = sceneSprite.texture_list.get("imp_date");
			
			if (t != null) {
				
				// Selects which region of the atlas texture to show: the countdown face for index
				// 0–1, an ungenerated texture, mode 0 or forced display. Otherwise it shows an
				// important-date image.
				if (imp_date_index < 2 || !imp_texture_generated || display_mode <= 0 || forced_solat || forced_mode) {
					
				t.s_x =  (0) / 1080.f;
				t.s_w = t.s_x + (400/1080.0f);
				t.s_y = (1400) / bitmap_height;
				// The source rectangle is stored as start and end coordinates, not start and size:
				// s_w = s_x + width.
				t.s_h = (t.s_y + (400.0f/bitmap_height));
				
				t.color = new float[] {0.2f, 0.2f, 0.2f, 0.75f};
				
				
				if (count_down_square_backgnd) {
					// These overwrite the values just set above, using the texture's own pixel
					// size instead of 1080 and bitmap_height.
					t.s_x = (55) / t.s_width;
					t.s_y = 1455 / t.s_height;
					t.s_w = t.s_x + (290) / t.s_width;
					t.s_h = t.s_y + (290) / t.s_height;
				}
				else {
					t.s_x = (0) / t.s_width;
					t.s_y = (1400) / t.s_height;
					t.s_w = t.s_x + (400 ) / t.s_width;
					t.s_h = t.s_y + (400) / t.s_height;
				}
				 t.color2 = count_down_color;
				}
				else {
					 
					if (imp_date_index == 2) {
						t.s_x =  (0) / 1080.f;
						t.s_w = t.s_x + (396/1080.0f);
						t.s_y = (Float.valueOf(402)) / bitmap_height;
						t.s_h = (t.s_y + (396.0f/bitmap_height));
					}
					else {
						
						// Index 3 and up pick 360-pixel cells in a row. Index 3 gives x 0, index 4
						// gives 360/1080, and index 5 gives 720/1080.
						t.s_x =  (360.f * (imp_date_index - 3)) / 1080.f;
						t.s_w = t.s_x + (360.f/1080.0f);
						t.s_y = (1814) / bitmap_height;
						t.s_h = t.s_y + (360.0f/bitmap_height);
					}
					
					
					
					t.color = new float[] {0.7f, 0.7f, 0.7f, 0.9f};
					t.color2 = new float[] {25/255.f, 32/255f, 255/255F, 0.8f};
					
				}
				
				boolean hide_cup_text = hide_items;
				
				// The box is square in pixels: a width of 0.34375 gives a height of 0.34375 ×
				// width / height.
				h = 0.34375f * mScreenWidth / mScreenHeight;
				// Places the box at the bottom, above a gap of 0.08 screen widths, offset by the
				// tile row height.
				y = 1f - ((mScreenWidth * 0.08f / mScreenHeight) + h);
				y += (waktu_yy + 0.008f);
				
				if (!forced_mode && !forced_solat) {
					w = 0.34375f;
					
					if ((!reduced_mode || (!display_content && !disable_content)) && !(float_enabled && doctor_list_enabled)) {

						x = 1f - (w + 0.08f) ;
						
						if (reduced_mode && (!display_content || float_enabled)) {
							float h_image;
							if (!right_align) {
								 
								h_image = (left_w - 0.01f);
	  
								h_image *= mScreenWidth;
								h = h_image / mScreenHeight;
								w = h_image / mScreenWidth;
								x = content_x + content_w - (w + 0.08f) ;
								y = 1f - ((mScreenWidth * 0.08f / mScreenHeight) + h);
								y += (waktu_yy + 0.008f);
							}
							else {
								h_image = 0.34375f;
	 
								h = h_image * mScreenWidth / mScreenHeight;
								y = 1f - ((mScreenWidth * 0.08f / mScreenHeight) + h);
								y += (waktu_yy + 0.008f);
								w = h_image;
							}
							
							
							if (float_enabled && queue_display_mode) { 
								h_image = (left_w - 0.01f);
								h_image *= mScreenWidth;
								h = h_image / mScreenHeight;
								w = h_image / mScreenWidth;
								
								x = left_x + 0.005f;
								y = 1f - ((mScreenWidth * 0.08f / mScreenHeight) + h);
								y = 1.f - (content_y + content_h);
								y += content_h / 2.f - h / 2.f;
							}
							
							hide_cup_text = false;
							
							if (queue_display_mode) {
								if (enlarge_count_down || small_analog_clock) {
									w = content_h * mScreenHeight / mScreenWidth;
									h = w * mScreenWidth / mScreenHeight;
									x = content_x + content_w / 2.f - w / 2.f;
									y = 1.f - (content_y + content_h);
									y += content_h / 2.f - h / 2.f;

									if (float_enabled && horizontal_align) {
										w = content_h * 0.7f * mScreenHeight / mScreenWidth;
										h = w * mScreenWidth / mScreenHeight;
										// shift left until the box fits on screen
										x = start_x;
										// Steps left in 0.01 increments until the right edge is
										// within 1. If w exceeds 1, this loop never ends.
										while ((x + w) > 1f) {
											x -= 0.01f;
										}
										
										y = 1.f - (content_y + content_h);
										y += content_h / 2.f - h / 2.f;
									}
								}
								else 

								if (!float_enabled) { 
									hide_cup_text = true;
								}
										
							}
						}
					}
					else {
						
						w = 0.78f * left_w * mScreenWidth;
						if (float_enabled && horizontal_align && queue_display_mode) {
							w = left_w * 0.8f * mScreenWidth;
						}
						
						h = w / mScreenHeight;
						w /= mScreenWidth;
						x = left_x + (left_w - w) / 2.f;
 
						if (horizontal_align) {
							// Horizontal layouts widen the box: by 24% when top-aligned, otherwise
							// by 16.8%. x is shifted by half the growth so the box stays centred.
							float wdelta = (top_align ? 1.24f : 1.168f) * w;
							x -= (wdelta - w) / 2.f;
							w = wdelta;
							h = w * mScreenWidth / mScreenHeight;
						}
						
						
						y = 1f - (content_y + content_h);
						if (float_enabled && horizontal_align && queue_display_mode) {
							y = 1.f - bottom_y;
						}
						
						hide_cup_text = !float_enabled;
						// In queue mode the text is hidden when floating is off, or when the
						// content is reduced and not horizontally aligned. Outside queue mode it
						// is always shown.
						hide_cup_text = queue_display_mode && (hide_cup_text || (content_reduced_flag && !horizontal_align));
					}
					
				}
				else {
					w = 0.26125002f;
					h = w * mScreenWidth / mScreenHeight;
					if (right_mode) {
						x = 0.70375f;
					}
					else {
						x = 0.070f / 2f;
					}
					
					y = 0.08f;
					hide_cup_text = false;
				}

 				
					// Square mode overrides all earlier placement, pinning the box to the
					// top-right corner.
					if (!display_content && !reduced_mode && !disable_content && square_mode) {
						w = h = square_size;
						w *= 1.279f;
						h = w * mScreenWidth / mScreenHeight;
						x = 1f - (w + 0.001f) ;
						y = 0.001f;
					}
					
				
					
					if (!count_down_enable) {
						hide_cup_text = true;
					}
					
					// Quran play mode overrides again with a small fixed icon in the top-right
					// corner.
					if (play_quran_mode) {
						 
						w = 0.085f;
						h = w * mScreenWidth / mScreenHeight;
						x = 0.908625f;
						y = 0.005f;
					
					}
					
					if (queue_display_mode) {
						if (doctor_list_enabled) {
							hide_cup_text = true;
						}
						
						if (doctor_list_enabled) {
							
						if (float_enabled && horizontal_align) {
							hide_cup_text = false;
						}
						}
						
						if (enlarge_count_down) {
							if (!display_content) {
								if (solat_time_list_toggle && display_mode == 0) {
									if (!hide_cup_text)
										hide_cup_text = true; 
								}
							}
							
						}
						
						if (display_content) {
							if (reduced_mode) {
								if (!horizontal_align){
									hide_cup_text = true;
								}
							}
							
						}
						 
					}
					
					if (hide_cup_text) {
						t.visible = false;
					}
					else {
						t.visible = true;
						
					}
					// Draws the box before the quadrant step, so only the texts below are shrunk
					// to a quarter.
					t.convertTextToTriangleInfo(x * mScreenWidth, y * mScreenHeight, 
							 w * mScreenWidth, h * mScreenHeight
							,t.s_x,  t.s_y,  t.s_w, t.s_h, t.color); 
					
					if (display_mode != 0 && !forced_solat) {

						// the texts below are laid out inside one quarter of the box
						if (quadrant > 0) {
							w /= 2.f;
							h /= 2.f;
							switch (quadrant) {
							// Quadrants 1 and 2 raise the texts by half a height, and quadrants 2
							// and 3 shift them right by half a width. Any other positive value
							// centres them.
							case 2:
								y += h;
								x += w;
								break;
							case 1:
								y += h;
								break;
							case 4:
								break;
								
							case 3:
								x += w;
								break;
							default:
								x += w / 2.f;
								y += h / 2.f;
								break;
							}
						}
						
					}
					
					TextureObject imp_texture = t;
					t = sceneSprite.texture_list.get("to_date_label");
					
					if (t != null) {
						// The rotating dial follows the box's visibility.
						t.visible = imp_texture.visible;
						t.mScreenWidth = mScreenWidth;
						t.mScreenHeight = mScreenHeight;
						
						float sw = 0.9f * w;
						float h1 = (sw * mScreenWidth / mScreenHeight);
						float x1 = x + (w - sw) / 2.f; 
						float y1 = y + (h - h1) / 2.f; 
						 
						// The rotation origin is the box centre, so the dial turns in place.
						t.o_x = x + w / 2.f;
						t.o_y = y + h / 2.f; 
						
						t.enabled_animate_angle = false;
						// one full turn per minute
						if (disable_countdown_rotate) {
							t.angle = 0;
						}
						else
							t.angle = seconds * (float)Math.PI * 360.f / 60.f / 180f;
						// This is checked after the rotation is computed, so forced prayer display
						// always holds the dial still. The angle is seconds × 2π / 60; for
						// example, 15 s gives π/2.
						if (forced_solat)
							t.angle = 0.f;
						
						t.convertTextToTriangleInfo(x1 * mScreenWidth, y1 * mScreenHeight, 
								sw * mScreenWidth, h1 * mScreenHeight
								, t.s_x,  t.s_y,  t.s_w, t.s_h, t.color); 
					}
					
				// the day counter below is placed against the whole box
				float y_cup = y;
				float h_cup = h;
				
				// The text band is the middle 30% of the box, starting 20% up from its bottom.
				y += 0.2f * h;
				h *= (0.30f);
	
				t = sceneSprite.texture_list.get("solat_type");

				TextObject to = tm.getObject("imp_date_desc");														
										
													 
				if (to != null && t != null) {
					to.visible = !hide_cup_text;
					w_ratio = 0.14f;
					to.x = x + w * w_ratio / 2.f; 
	 
					to.y = y + h * (0.45f);
	 
					to.w = w;
					to.w *= (1f - w_ratio);
					
					// Modes 0 and 2 and forced display use a taller text band (1.65×) that sits
					// lower.
					if (display_mode == 0 || display_mode == 2 || forced_solat) {
					to.h = (h - h * (0.45f)) * 1.65f;
					
					to.y = y + h * (0.325f);
					}
					else {
					to.h = h - h * (0.45f);
					}
					
					if (display_mode != 0 && !forced_solat) {
						String date_text = "";

						try {
							// A null array or a failed index lookup leaves the description empty
							// rather than stopping the frame.
							if (solatcalc.imp_dates_array != null)
							date_text = solatcalc.imp_dates_array.getJSONObject(imp_date_index).optString("day_desc");
						}
						catch (JSONException ex) { }
						
						tm.putText("imp_date_desc", date_text);

            			if (t != null) {
            				t.visible = false;
            			}
					}
					else {
						tm.putText("imp_date_desc", "");
						
        				if (hide_cup_text) {
            				t.visible = false;
        				}
        				else
        					t.visible = true;

        				// Scales the label to its texture width against 270 pixels, clamped to 1.
        				// A texture 270 pixels wide or wider fills 80% of the text width.
        				w_ratio = (float) (t.s_width / 270.f);
        				w_ratio = (float) ((w_ratio > 1f) ? 1f : (w_ratio));
       				
        				float wx = to.w * w_ratio * 0.80f;
        				float xx =  to.x + (to.w - wx) / 2.f;
						
            			if (forced_mode && forced_type == 4) {

							// blink the label red and white every 350 ms
							forced_blink_duration += delt;
							// touch_filtered is used here as the blink phase. The label is redrawn
							// only when the phase flips, so between flips the last colour stays.
							if (forced_blink_duration >= 350.f) {
									forced_blink_duration = 0.f;
									t.touch_filtered = !t.touch_filtered;
									
									if (t.touch_filtered) {
            				t.convertTextToTriangleInfo(xx * mScreenWidth, to.y * mScreenHeight,
        						 wx * mScreenWidth,  to.h * 1.f * mScreenHeight,
        						t.s_x,  t.s_y,  t.s_w, t.s_h, 
        						 new float[] {1f, 0f, 0f, 1f}); 
									}
            			
            			else {
    	            		t.convertTextToTriangleInfo(xx * mScreenWidth, to.y * mScreenHeight,
            						 wx * mScreenWidth,  to.h * 1.f * mScreenHeight,
            						t.s_x,  t.s_y,  t.s_w, t.s_h, 
            						 new float[] {1f, 1f, 1f, 1f}); 	
    	            		}
								
            	     }
            		}
            			else {
	            		 // Clears the blink phase so the next forced blink starts from red.
	            		 t.touch_filtered = false;
	            		 
	            		 t.convertTextToTriangleInfo(xx * mScreenWidth, to.y * mScreenHeight,
	            						 wx * mScreenWidth,  to.h * 1.f * mScreenHeight,
	            						t.s_x,  t.s_y,  t.s_w, t.s_h, 
	            						 new float[] {1f, 0.5f, 0f, 0.95f}); 
            			}
					}
				}
					
				to = tm.getObject("imp_date_date");
				if (to != null) {
					to.visible = !hide_cup_text;
						
					float xratio = 0.15f;
					to.x = x + w * xratio / 2.f;
	 
					to.y = y + h * (0.105f); 
					to.w = w;
					to.w *= (1f - xratio);
						
					to.h = h * (1 - (0.46f)) ;
						
					to.y = y - h * (0.09f);
						
					// In mode 0 and forced display the date text sits at the band's base,
					// otherwise slightly below it.
					if (display_mode == 0 || forced_solat) {
						to.y = y + h * (0.0f);
						} 

					String str = "";
					if (display_mode > 0) {
						try {
							if (solatcalc.imp_dates_array != null)
								str = solatcalc.imp_dates_array.getJSONObject(imp_date_index).optString("date");
						}
						catch (JSONException ex) {	}
					} 
					if (display_mode == 0) {
						xratio = 0.50f;
						to.x = x + w * xratio / 2.f;
						to.w = w;
						to.w *= (1f - xratio);
							
						to.h = h * (1 - (0.44f)) ;
							
						to.y = y - h * (0.24f);
						
						// Mode 0 shows the active prayer time in place of a date.
						tm.putText("imp_date_date", ActiveAzanTime);
					}
					else {							
						tm.putText("imp_date_date", str);
						if (forced_solat) {
							xratio = 0.50f;
							to.x = x + w * xratio / 2.f;
							to.w = w;
							to.w *= (1f - xratio);
								
							to.h = h * (1 - (0.44f)) ;
								
							to.y = y - h * (0.24f);

							tm.putText("imp_date_date", ActiveAzanTime);
						}
					} 
				} 
					
				// The day counter is placed against the whole box saved before the band was
				// narrowed.
				y = y_cup + 0.54f * h_cup; 
	 
				to = tm.getObject("to_day");	

				if (to != null) {
					to.visible = !hide_cup_text;

	            	to.color = new float[] {1, 1, 1, 1};
	            	
					to.w = w;
					to.w -= w * (0.35f);
	 
					to.h = h * (0.55f);
					to.y = y + h * (0.45f);
					to.h = h - h * (float).45;
					
					if (display_mode == 0) {
						// width follows the length of the count text
						if (CountUpDownTime.length() == 1) {
						 
							to.w = w - w * 0.80f;
						}
						else if (CountUpDownTime.length() == 2) {
							// The first width assignment is overwritten by the second; only w ×
							// 0.65 takes effect for a two-character count.
							to.w = w - w * 0.75f;
							to.w = w - w * 0.35f;
							to.h = h + h * 0.45f;
							to.y = y - h * 0.3f;
							to.y += (float) 0.275f * h;
						}
						else if (CountUpDownTime.length() == 3) {
							to.w = w - w * 0.70f;
							to.y = y + (float) 0.275f * h;
						}
						else if (CountUpDownTime.length() == 4) {
							to.w = w - w * 0.65f;
							to.y = y + (float) 0.275f * h;
						}
						else if (CountUpDownTime.length() == 5) {
							to.w = w - w * 0.60f;
							to.y = y + (float) 0.275f * h;
						}
						else if (CountUpDownTime.length() == 6) {
							to.w = w - w * 0.55f;
							to.y = y + (float) 0.275f * h;
						}
						else if (CountUpDownTime.length() == 7) {
							to.w = w - w * 0.50f;
							to.y = y + (float) 0.275f * h;
						}
						else if (CountUpDownTime.length() == 8) {
							to.w = w - w * 0.45f;
							to.y = y + (float) 0.275f * h;
						}
						
						
						// Centres the text horizontally within the box for whatever width was
						// chosen.
						to.x = x + w / 2.f - to.w / 2.f;
						
						tm.putText("to_day", CountUpDownTime);
					}
					else {
						
						int day = 0;
						 try {
							 if (solatcalc.imp_dates_array != null)
							 day = solatcalc.imp_dates_array.getJSONObject(imp_date_index).optInt("to_day");
						 }
						 catch (JSONException ex) {
							 
						 }
						 // Width grows with digit count: 20% of w below 10, 30% below 100, and 40%
						 // otherwise.
						 to.w = w - w * 0.60f;
						 if (day < 10)
							 to.w = w - w * 0.80f;
						 else
							 if (day < 100)
								 to.w = w - w * 0.70f;
						 
						 to.h = h;
						 to.x = x + w / 2.f - to.w / 2.f;
						 tm.putText("to_day", String.valueOf(day));
						
						// Forced display replaces the day count with the countdown text, sized by
						// its length as in mode 0.
						if (forced_solat) {
							
							if (CountUpDownTime.length() == 1) {
								 
								to.w = w - w * 0.80f;
								to.h = h * (1.f - 0.46f); 
							}
							else if (CountUpDownTime.length() == 2) {
								to.w = w - w * 0.75f;
								to.w = w - w * 0.55f;
								to.h = h * (1.f - 0.10f);
							}
							else if (CountUpDownTime.length() == 3) {
								to.w = w - w * 0.70f;
								to.h = h * (1.f - 0.46f); 
							}
							else if (CountUpDownTime.length() == 4) {
								to.w = w - w * 0.65f;
								to.h = h * (1.f - 0.46f); 
							}
							else if (CountUpDownTime.length() == 5) {
								to.w = w - w * 0.60f;
								to.h = h * (1.f - 0.46f); 
							}
							else if (CountUpDownTime.length() == 6) {
								to.w = w - w * 0.55f;
								to.h = h * (1.f - 0.46f); 
							}
							else if (CountUpDownTime.length() == 7) {
								to.w = w - w * 0.50f;
								to.h = h * (1.f - 0.46f); 
							}
							else if (CountUpDownTime.length() == 8) {
								to.w = w - w * 0.45f;
								to.h = h * (1.f - 0.46f); 
							}
							
							to.x = x + w / 2.f - to.w / 2.f;
							tm.putText("to_day", CountUpDownTime);
							
						}
					}
				} 
				
				to = tm.getObject("day_label");
				if (to != null) {
					to.x = w * 0.45f / 2.f;
					to.x = x + to.x;
					
					to.y = y - 0.12f * h; 
					to.w = w;
					to.w -= w * 0.45f;
					
					to.h = h * (1 - (0.4f)) ;
					
					if (!forced_solat) {
						to.h = h - h * (0.38f);
						to.y = y + h * (0.02f);
					}
					String days = days_string;

					if (display_mode > 0) {
						 // The default is solatcalc.day1. It is replaced by the entry's to_day
						 // when the array is present, and a count of 1 uses the singular
						 // day_string.
						 int day = solatcalc.day1;
						 
						 try {
							 if (solatcalc.imp_dates_array != null)
							 day = solatcalc.imp_dates_array.getJSONObject(imp_date_index).optInt("to_day");
						 }
						 catch (JSONException ex) {
							 
						 }
						 if (day == 1) {
							 days = day_string;
						 }
					}
					
					if (forced_solat) {
						
						
						if (display_mode == 1) {
						 
							 days = "Iqamah";
							 
							 // Friday noon prayer shows the sermon notice instead
							 if (6 == Calendar.getInstance ().get(Calendar.DAY_OF_WEEK) || solatcalc.simulate_jummaat || (auto_play_quran_day[solatcalc.day_index][1] && solatcalc.day_index == 5)) {
								 if (!azan_mode && ActiveAzanStr.equals("Zohor")) {	
									tm.putText("to_day", "KHUTBAH");
									days = "DIAM & DENGAR";
								 }
							 
								}
							 
							 // While azan_mode is on, "Azan" replaces any label set above.
							 if (azan_mode) {
								 	days = "Azan"; 
							 } 
						}
						 if (display_mode == 3) {
							 days = "Solat";
						 }
						
					}
					
					

					to.w = w;
					to.w -= w * (0.50f);
					
// Shorter labels get narrower boxes so the glyphs keep a similar size. Lengths of 7 or more keep
// half the box width.
if (days.length() == 2) {
	to.w -= 0.25f * w;
}
else if (days.length() == 3) {
	to.w -= 0.30f * w;
}
else
if (days.length() == 4) {
	to.w -= 0.35f * w;
}
else if (days.length() == 5) {
	to.w -= 0.40f * w;
}
else if (days.length() == 6) {
	to.w -= 0.45f * w;
}
									
				
					to.x = x + w / 2.f - to.w / 2.f;
					tm.putText("day_label", days);
					
					 // The day label is never shown in mode 0, and hide_cup_text hides it in every
					 // mode.
					 if (display_mode == 0)
						to.visible = false; 
					 else
						 to.visible = true;
					 
					 if (hide_cup_text)
						 to.visible = false; 
					 
				} 
				
    		}
    	}
}
