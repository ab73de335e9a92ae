package com.ixremex.lib;
import android.os.Message;
import android.util.Log;
import com.bravivex.lib.GLRenderer;
import com.bravivex.lib.TextObject;
import com.bravivex.lib.TextureObject;
import java.util.Random;

import org.json.JSONArray;

public class GLSignageCore extends GLRenderer {
	float top_h = (float)0.09;
	float top_x = (float)0.0;
	float top_w = (float)1.0;
	float top_y = (float)0.0;

	float bottom_h = (float)0.1;
	float bottom_x = (float)0.249;
	float bottom_w = (float)0.749f;
	float left_x = (float)0;

	public boolean always_reduced_mode;
	public boolean display_content;
	public boolean i_first;
	public boolean pref24hrFormat;
	public boolean horizontal_align;
	public boolean right_align;
	public boolean top_align;
	public boolean float_enabled;
	public float txt_h;
	public boolean digital_mode;
	public boolean enable_committee_display;
	public float committe_display_max_time;
	public boolean display_hijri_date;
	public int start_i;
	public boolean started;
	public boolean init_done;

	public boolean scroll_enabled;
	public int scroll_type;
	public boolean bscroll_started;
	public boolean horiz_scroll;
	private boolean global_scroll;

	public boolean potrait_mode;
	public boolean printer_display_mode;
	public boolean queue_display_mode;

	public float[] calendar_color;
	public float[] top_backgnd_color;
	public float[] title_color;
	public boolean small_analog_clock;
	public int square_rotation;

	public boolean count_down_enable; //display only when count down is enable
	public boolean enlarge_count_down;
	public boolean content_reduced_flag;
	public boolean doctor_listing;
	public boolean doctor_list_enabled;
	float doclist_lapse;
	boolean forced_mode;
	public int forced_type;
	public boolean forced_solat;
	public boolean change_enabled;

	public boolean square_mode;
	public boolean disable_content;
	public boolean mode_set;
	public boolean square_horiz_scroll;
	public boolean square_horiz_scroll_mode;
	protected int prev_position_mode;
	private boolean x_shifted;

	public boolean backgnd_video_toggle;
	public boolean allow_backgnd_video;

	private boolean change_enabled_toggle;
	public boolean banner_video_enabled; //play video in banner section
	public boolean show_banner_when_play_quran;
	public boolean play_quran_mode;

	float time_accumulated;
	public int banner_index;

	public JSONArray jarray;
	public JSONArray all_banner;
	public JSONArray sp_array;
	public JSONArray img_array;

	public boolean query_request_issued;
	private boolean last_forced_mode;

	public boolean reduced_mode;
	public boolean last_reduced_mode;
	float mode_time_lapse;
	@Override
	protected void child_update(long time, long delta) {
		float mode_frame_rate = 15000; //15secs

		mode_time_lapse = mode_time_lapse + delta;
		// mode_time_lapse cycles through four 15 s slots: 15-30 s gives mode 1, 30-45 s mode 2,
		// 45-60 s mode 3, and past 60 s it resets to 0 and picks mode 0. Under 15 s no set_mode
		// call is made, so the previous mode stays.
		if (mode_time_lapse > mode_frame_rate*4){
			mode_time_lapse = 0;
			set_mode(0);
		}else
		if (mode_time_lapse > mode_frame_rate*3){
			set_mode(3);
		}else
		if (mode_time_lapse > mode_frame_rate*2){
			set_mode(2);
		}else
		if (mode_time_lapse > mode_frame_rate){
			set_mode(1);
		}

		if (doctor_list_enabled && !display_content){
			doclist_lapse = doclist_lapse + delta;
			if (float_enabled && horizontal_align) {
				if (doclist_lapse >= committe_display_max_time){
					doclist_lapse = 0;
					gen_doc_img();
				}
			}else{
				if (doclist_lapse >= committe_display_max_time){
					doclist_lapse = 0;
					gen_doc_img();
				}
			}
		}

		// This runs after the timed cycle, so a forced state overrides whatever mode the cycle
		// chose this frame. forced_type 5 keeps the timed mode instead of mode 0.
		if (forced_mode){
			if (forced_type!=5)
			set_mode(0); //always show adverts background
		}

		// forced_solat is applied last, so its forced_type wins over both the timed cycle and the
		// forced_mode reset.
		if (forced_solat==true){
			set_mode(forced_type);
		}

		if (display_content){
			// Content is dropped as soon as a forced state begins. Message 406 is sent once,
			// because display_content is cleared here and this branch will not run again.
			if (forced_mode || forced_solat){
				display_content = false;
				Message msg = new Message();
				msg.what = 406;
				mMsgHandler.sendMessage(msg);
				if (!square_mode)
					query_request_issued = true;
			}else {
				if (jarray!=null) {
					if (!disable_content){
						get_content(delta);
					}
				}
			}
		}else{
			if ((forced_mode || forced_solat) && !(show_banner_when_play_quran && play_quran_mode)){
				last_forced_mode = true;
			}else{ //display adverts n quran both!
				// This runs only on the first frame after a forced state ends. It restarts
				// time_accumulated from 0 and sends 402 once. last_forced_mode is cleared so the
				// message does not repeat.
				if (last_forced_mode){
					if (!queue_display_mode){
						last_reduced_mode = reduced_mode;
						reduced_mode = false;
					}
					last_forced_mode = false;
					time_accumulated = 0;
					if (!square_mode) {
						Message msg = new Message();
						msg.what = 402;
						mMsgHandler.sendMessage(msg);
						query_request_issued = true;
					}
				}

				time_accumulated = time_accumulated + delta;
				JSONArray sjarray = (play_quran_mode)?all_banner : img_array;
				// Banners are considered only after 10 s of accumulation and only when there is an
				// array to show. While the bottom scroll runs, this happens only in square mode.
				if (time_accumulated > 10000f && sjarray!=null && (!bscroll_started || square_mode)){
					if (square_mode || reduced_mode || play_quran_mode){
						if (square_mode){
							if (get_square_content(delta) && !disable_content){
								// Clamping to 40000 while more banners remain keeps the 60 s
								// rotation below from firing before the remaining banners are
								// shown.
								if (time_accumulated > 40000f && sjarray.length() > (banner_index + 1)) {
									time_accumulated = 40000f;
								}
							}else{
								if (  (forced_type==8 || forced_type==6)
										&& show_banner_when_play_quran && play_quran_mode){
									// At 40000 the 60 s rotation fires 20 s later, so the banner
									// gets a fixed slot during quran playback.
									time_accumulated = 40000f;//enable banner display while quran playing
									square_rotation = 0;
								}
							}
						}
					}else {
						// Switching into square mode restarts the clock at 11000 rather than 0.
						// That keeps the 10 s gate passed, so square content is fetched on the
						// next frame.
						position_change(4); //expand square
						square_mode = true;
						square_horiz_scroll=false;
						square_horiz_scroll_mode = false;
						scroll_type = 0;
						square_rotation = 0;
						time_accumulated = 11000f;

						Message msg = new Message();
						msg.what = 399;
						mMsgHandler.sendMessage(msg);
					}
				}else if (time_accumulated > 10000f && bscroll_started && horiz_scroll){
					// The clock is pinned at 11 s while a horizontal scroll runs. The 60 s
					// rotation therefore waits until the scroll ends.
					time_accumulated = 11000f;
				}
			}
			if (forced_mode || forced_solat){
				last_reduced_mode = reduced_mode;
				reduced_mode = true;
			}
		}

		// This is the rotation point. It runs every 60 s of accumulated time, or immediately when
		// change_enabled is set by the admin side. change_enabled is cleared at the end, so it
		// acts once.
		if (time_accumulated >= 60000f  || change_enabled){
			if (square_mode){
				square_mode = false;
				square_horiz_scroll_mode = false;
				position_change(0);
				prev_position_mode = 0;
				mode_set = false;
			}
			if (enable_committee_display && !queue_display_mode && sp_array ==null){
				gen_doc_img();
			}
			time_accumulated = 0;
			Random rand = new Random();
			// position 0 toggles reduced mode and 1 keeps the layout. The random pick is
			// overridden by always_reduced_mode, by an admin change, or by horizontal float
			// layout.
			int position = rand.nextInt(2); //d-0,c-1
			boolean enforce = (always_reduced_mode)?true:false;
			if (enforce)
				position = 0;
			if (change_enabled || change_enabled_toggle){
				position=0;
			}else if (float_enabled && horizontal_align){
				position=1;
			}
			if (position==0){
				last_reduced_mode = reduced_mode;
				// reduced_mode flips on every position-0 rotation unless it is enforced, so
				// layouts alternate between full and reduced.
				reduced_mode = (last_reduced_mode)?false:true;
				if (enforce)
					reduced_mode = true;
				if ((reduced_mode && !enforce) || change_enabled || change_enabled_toggle) {
					rand = new Random();
					position = rand.nextInt(2);
					//forced from admin side! (not for queue display)
					if (change_enabled || change_enabled_toggle) {
						// An admin change maps right_align to layout 1 and otherwise to 0.
						// Non-floating horizontal layouts are remapped 1->2 and 0->3, the
						// full-screen variants.
						position = (right_align)?1:0; //forced from admin panel
						change_enabled_toggle = false;

						if (horizontal_align && !float_enabled)
							position = (position != 0) ? 2 : 3; //-->fit whole screen

					}
					position_change(position);
				}
			}

			//when position is 1, we can enable spliting between venue and theme
			if (position==1){
				if (global_scroll && queue_display_mode) {
					if (scroll_type == 0)
						scroll_type = 1;
					else
						scroll_type = 0;
				}
			}else{
				if (global_scroll && queue_display_mode) {
					if (scroll_type == 0)
						scroll_type = 1;
					else
						scroll_type = 0;
				}
			}

			if (allow_backgnd_video){
				backgnd_video_toggle = !backgnd_video_toggle;
			}else{
				backgnd_video_toggle = false;
			}

			//must be before enable_count_down check
			boolean prev_enlarge_count_down = enlarge_count_down;
			// enlarge_count_down alternates each rotation. The doctor list can turn on only in a
			// rotation where the countdown was enlarged before, and only in queue mode with
			// doctor_listing set. Otherwise it is forced off.
			enlarge_count_down = (enlarge_count_down)?false:true;
			if (prev_enlarge_count_down){
				if (queue_display_mode){
					if (doctor_listing){
						doctor_list_enabled = (doctor_list_enabled)?false:true;
					}else{
						doctor_list_enabled = false;
					}
				}else{
					doctor_list_enabled = false;
				}

			}else{
				doctor_list_enabled = false;
			}

			// With banner video the message depends on the trigger. An admin change sends 402 for
			// position 0 and 403 otherwise. A timed rotation restores the previous layout and
			// sends 404.
			if ( banner_video_enabled && jarray!=null ){
				if (change_enabled) {
					Message msg = new Message();
					if (position == 0) {
						msg.what = 402;
					} else {
						msg.what = 403;
					}
					mMsgHandler.sendMessage(msg);
				}else{
					if (!queue_display_mode) {
						position_change(prev_position_mode);
					}
					Message msg = new Message();
					msg.what = 404;
					mMsgHandler.sendMessage(msg);
				}
			}else{
				// Without banner video, non-queue displays leave reduced mode and drop content
				// before 402/403 asks for the next layout.
				if (!queue_display_mode) {
					last_reduced_mode = reduced_mode;
					reduced_mode = false;
					display_content = false;
				}

				Message msg = new Message();
				if (position == 0) {
					msg.what = 402;
				} else {
					msg.what = 403;
				}
				mMsgHandler.sendMessage(msg);
			}

			String logging = "scroll_type:" + scroll_type +
					" content_reduced_flag:" + content_reduced_flag +
					" left_x:" + left_x +
					" display_content:" + display_content +
					" disable_content:" + disable_content +
					" right_align:" +right_align;
			Log.d("debug_mesg","change_enabled:"+change_enabled +" "+logging);

			change_enabled = false;
		}

		// Reduced mode with content forces the horizontal ticker outside queue display.
		if (reduced_mode && (display_content || disable_content) && !queue_display_mode){
			scroll_type = 1;
		}

		if (scroll_type == 1){
			horiz_scroll = true;
			scroll_enabled = true;
			// Scrolling stays off until the first start (started, start_i, i_first) and during
			// solat. Even when allowed, it only runs once bscroll_started is set.
			if (!started && start_i==0 && !i_first)
				scroll_enabled = false;
			if (forced_solat)
				scroll_enabled = false;
			if (!scroll_enabled)
				horiz_scroll = false;

			if (reduced_mode && (display_content || disable_content) ){
				horiz_scroll = true;
			}
			if (horiz_scroll){
				horiz_scroll = bscroll_started;
			}

		}else{
			horiz_scroll = false;
			scroll_enabled = true;
			if (!started && start_i==0 && !i_first)
				scroll_enabled = false;
			if (forced_solat)
				scroll_enabled = false;
			if (scroll_enabled){
				scroll_enabled = bscroll_started;
			}
		}

		if (scroll_type == 1){
			// A taller text band is used for the horizontal ticker (0.09) than for the other
			// scroll types (0.06).
			txt_h = (float)(0.09);
		}else{
			txt_h = (float)0.06;
		}

		// Everything below needs textures and text objects, so nothing is laid out until
		// init_done.
		if (!init_done) return;
		TextureObject tobj = sceneSprite.texture_list.get("venue_name_horiz");
		if (tobj!=null) {
			x_shifted = false;
			if (forced_mode){
				square_horiz_scroll_mode = false;
			}
			if ((reduced_mode && (display_content || disable_content)) || queue_display_mode || small_analog_clock || (play_quran_mode) || square_horiz_scroll_mode){ //show content only and also for square splitscreen
				tobj.visible = true;
			} else {
				tobj.visible = false;
			}

			if (play_quran_mode){
				tobj.visible = false;
			}

			if (queue_display_mode && display_content){
				if (float_enabled) {
					if ((!content_reduced_flag && horizontal_align && !top_align)) {
						tobj.visible = false;
					}
					if (horizontal_align && top_align){
						tobj.visible = false;
					}
				}
			}

			float sub_top_x = top_x;
			//calc the position to display text
			if ((float_enabled && display_content) || (!queue_display_mode && !small_analog_clock)){

			}
			else{
				if (display_content || disable_content || small_analog_clock || doctor_list_enabled){
					// The title is shifted right by the width of a square of height top_h,
					// converted to width units by height/width, plus a 0.01 gap. For example,
					// top_h 0.09 on a 1080x1920 screen gives 0.09*1080/1920+0.01 ≈ 0.0606.
					sub_top_x = sub_top_x + (top_h * mScreenHeight / mScreenWidth) + (float)0.01;
					x_shifted = true;
				}else
				if (enlarge_count_down && count_down_enable){
					sub_top_x = sub_top_x + (top_h * mScreenHeight / mScreenWidth) + (float)0.01;
					x_shifted = true;
				}
			}

			//gen aspect ratio
			float h_sz = (float)(top_h * (float)0.75 * (tobj.s_w - tobj.s_x) * tobj.s_width / (tobj.s_height *  (tobj.s_h - tobj.s_y)));
			if (h_sz > (top_w * ((float)0.75 - (top_h * mScreenHeight / mScreenWidth +(float)0.01)))){
				h_sz = (top_w * ((float)0.75 - (top_h * mScreenHeight / mScreenWidth + (float)0.01)));
			}
			//set the position of venue, drop by half
			float t_h = top_h ;
			// This is a top-left y in normalised units. With top_y 0 and top_h 0.09 it gives
			// 1-0.0855 = 0.9145. The two t_h/2 terms cancel while t_h equals top_h.
			float t_y = (float)1.0 - ((top_y + top_h) * (float)(0.95)) + (float)(t_h/2.0) - (float)(top_h/2.0);// drop from 0.95 to 1.0 to ensure on screen
			//mod for square_horiz_scroll mode
			if (square_horiz_scroll_mode){
				float view_h = (bottom_h * mScreenHeight/mScreenWidth);
				float view_w = (float)1.0 - (view_h*2);
				t_y = bottom_h - (float)0.0935; //below bottom with preset ratio
				h_sz = (float)0.06375 * (tobj.s_w - tobj.s_x) * tobj.s_width / (tobj.s_height *  (tobj.s_h - tobj.s_y));
				if (h_sz > (((float)0.75 - ((float)0.085 * mScreenHeight / mScreenWidth + (float)0.01)) * view_w)){
					h_sz = (((float)0.75 - ((float)0.085 * mScreenHeight / mScreenWidth + (float)0.01)) * view_w);
				}
				// The title is centred in the bottom band between two square side views of width
				// view_h each.
				sub_top_x =  view_h + (view_w/(float)2.0) - (h_sz/(float)2.0);
				tobj.z_order = 2;
				t_h = (float)0.085;
			}
			tobj.color = title_color;
			tobj.convertTextToTriangleInfo( (sub_top_x * mScreenWidth), t_y*mScreenHeight, //position_x , position_y
					h_sz * mScreenWidth, t_h * mScreenHeight,
					tobj.s_x, tobj.s_y, tobj.s_w, tobj.s_h,
					tobj.color);

			boolean venue_visible = tobj.visible;
			tobj = sceneSprite.texture_list.get("top_backgnd");
			if (tobj!=null) {
				tobj.visible = venue_visible;
				if (play_quran_mode){
					tobj.visible = true;
					if (show_banner_when_play_quran){ //show adverts when quran playing, so background off
						tobj.visible = false;
					}
				}
				float t_b_x = 0;
				float t_b_w = 1;
				float t_h_y = top_h;
				float t_h_xV2 = top_x;
				float t_h_wV2 = top_w;
				float t_b_y = (float)1.0 - (top_y + t_h_y) + (float) (t_h_y / 2.0) - (float) (t_h_y / 2.0);
				if (square_horiz_scroll_mode){
					t_h_wV2 = bottom_w;
					t_h_xV2 = bottom_x;
					tobj.color = new float[]{(float) 0.15, (float) 0.15, (float) 0.15, (float) 0.78};
					t_b_y = bottom_h / (float)2.0;
					t_h_y = (float)0.94 * bottom_h / (float)2.0;
				}
				// This overwrites the grey colour set for square scroll mode, so only the quran
				// branch keeps the grey overlay.
				tobj.color = top_backgnd_color;
				if (play_quran_mode){
					tobj.color = new float[]{(float) 0.15, (float) 0.15, (float) 0.15, (float) 0.78};
					tobj.z_order = 1;
					// In quran mode the background covers the whole screen height above other
					// layers (z_order 1), dimming it.
					t_b_y = 0;
					t_h_y = 1;
				}else {
					tobj.z_order = -2;
					if (square_horiz_scroll_mode) {
						tobj.z_order = -1;
					}
					t_b_x = t_h_xV2;
					t_b_w = t_h_wV2;
				}

				tobj.convertTextToTriangleInfo((t_b_x * mScreenWidth), t_b_y * mScreenHeight, //position_x , position_y
						t_b_w * mScreenWidth, t_h_y * mScreenHeight,
						tobj.s_x, tobj.s_y, tobj.s_w, tobj.s_h,
						tobj.color);
			}



		}

		if (!digital_mode)
		update_digital_clock(delta,0,0,0,0);

		///update the timer countdown text
		if (init_done) {
        	update_next_solat_time(time,delta);
			update_solat_times(delta);
			update_clock(delta);
			update_banner(delta);
			update_progress(delta);
			update_play_quran(delta);

			if (queue_display_mode){
				if (scroll_type == 1)
					 update_scroll_text(time, delta);
				if (scroll_type == 1) {
					update_queue_scroll(false, time, delta);
				}else
					update_queue_scroll(printer_display_mode?false:true, time, delta);

				if (!printer_display_mode) {
					update_queue_unit(time, delta);
					update_service_button(false, time, delta);
				}else{
					update_service_button(true, time, delta);
				}
				update_doctor_list(true, time, delta);
			}else{
				update_queue_unit(time, delta);
				update_scroll_text(time, delta);
				update_scroll_page(time, delta);
				update_queue_scroll(false, time, delta);
				update_doctor_list(true, time, delta);
			}
		}


	}

	/**
	 * The first parameter is passed a frame delta from child_update although it is named time. The
	 * layout from pos_* is used only in digital mode; child_update passes zeros. The local top_h
	 * shadows the field, which is used only for portrait printer queue displays.
	 */
	void update_digital_clock(long time,float pos_x,float pos_y,float pos_w,float pos_h){
		float top_h = (float)0.085;
		if (queue_display_mode && potrait_mode && printer_display_mode) {
			top_h = this.top_h;
		}

		boolean digital_clock = digital_mode;
		boolean clock_visible = true;

		if (digital_clock) {
			// A shifted title occupies the clock area, so the top-bar clock layout below is used
			// instead.
			if (x_shifted) digital_clock = false;
			TextureObject tobj = sceneSprite.texture_list.get("clock_color");
			if (tobj!=null) {
				clock_visible = tobj.visible;

				float rw = pos_w * 0.85f;
				float rh = pos_h * 0.35f;
				float ry = pos_y + pos_h/2f - (1.1f * rh/2f);
				float tw = rw;
				TextObject txt = tm.getObject("time");
				if (txt != null) {
					txt.visible = tobj.visible;
					txt.x = pos_x + pos_w/2f - rw/2f;
					txt.y = ry;
					txt.w = 0.75f * rw;
					txt.h = rh;
					tw = txt.w; //can be used for am,pm
				}

				txt = tm.getObject("second");
				if (txt != null) {
					txt.visible = tobj.visible;
					float py = rh * 0.9f/2f;
					ry = ry + (0.42f * py);
					txt.x = pos_x + tw + (tw * 0.175f);
					txt.y = ry;
					txt.w = (rw - tw) * 0.55f;
					txt.h = (py * 0.9f);
				}

				txt = tm.getObject("am_pm");
				if (txt != null) {
					txt.visible = tobj.visible;
					float py = rh * 0.8f/2f;
					txt.x = pos_x + tw + (tw * 0.175f);
					txt.y = (py * 0.8f) + ry;
					txt.w = (rw - tw) * 0.55f;
					txt.h = (py);
				}


				//year
				float yw = pos_w * 0.65f;
				float yh = 0.2f * pos_h;
				txt = tm.getObject("year");
				if (txt != null) {
					txt.visible = tobj.visible;
					txt.x = pos_x + pos_w/2f - yw/2f;
					txt.y = ry - (yh * 0.85f);
					txt.w = yw;
					txt.h = yh;
				}

				//date
				float dw = pos_w * 0.55f;
				txt = tm.getObject("date");
				if (txt != null) {
					txt.visible = tobj.visible;
					txt.x = pos_x + pos_w/2f - dw/2f;
					txt.y = ry + (rh * 0.65f);
					txt.w = dw;
					txt.h = yh;
				}

			}
		}

		if (!digital_clock || (!clock_visible && !reduced_mode)) {
			TextObject tobj_txt = null;
			tobj_txt = tm.getObject("time");
			if (tobj_txt != null) {
				float y = (float) 1.0 - (top_y + (top_h));
				if (reduced_mode && (display_content || disable_content))
					tobj_txt.setVisible();
				else
					tobj_txt.setInvisible();

				// This overrides the visibility chosen just above. Whatever setVisible or
				// setInvisible do beyond the flag still applies.
				tobj_txt.visible = true; //force always visible
				tobj_txt.x = top_x + top_w - (float) 0.15;
				tobj_txt.y = y;
				// The narrower 0.11 width leaves room for the seconds and am/pm columns beside the
				// time.
				tobj_txt.w = (!pref24hrFormat || digital_mode) ? (float) 0.11 : (float) 0.15;
				tobj_txt.h = top_h;

				if (!pref24hrFormat || digital_mode) {
					tobj_txt = tm.getObject("second");
					if (tobj_txt != null) {
						tobj_txt.visible = true;
						tobj_txt.w = (float) 0.0275;
						tobj_txt.x = top_x + top_w - (tobj_txt.w * (float) 1.15);
						tobj_txt.y = y + (top_h - (top_h * (float) 0.80));
						tobj_txt.h = top_h * (float) 0.80/(float)2;
					}

					tobj_txt = tm.getObject("am_pm");
					if (tobj_txt != null) {
						tobj_txt.visible = true;
						tobj_txt.w = (float) 0.0275;
						tobj_txt.x = top_x + top_w - (tobj_txt.w * (float) 1.15);
						// h is assigned inside the expression, so am_pm sits half of 0.92*top_h
						// below the time's top.
						tobj_txt.y = y + (tobj_txt.h = top_h * (float) 0.92 / (float)2);
					}
				}
			}

			//update date
			tobj_txt = tm.getObject("date");
			if (tobj_txt != null) {
				if (display_content){ //don't display timer if the countdown is displayed
					if ((float_enabled && horizontal_align && !top_align && content_reduced_flag) || (!horizontal_align && float_enabled)){ //display caledar despite of display at left or right
						tobj_txt.visible = true;
					}else{
						tobj_txt.visible = false;
					}
				}else{
					tobj_txt.visible = true;
				}
				tobj_txt.color = calendar_color;
				if (play_quran_mode){
					tobj_txt.visible = false;
				}
				if (display_hijri_date){
					tobj_txt.x = top_x + top_w - (float)0.24000001;
					tobj_txt.y = (float)1.0 - (top_y + (top_h/2.0f) ) ;
					tobj_txt.w = (float)0.080000006;
					tobj_txt.h = top_h/2.5f;
				}else{
					tobj_txt.x = top_x + top_w - (float)0.24000001;
					tobj_txt.y = (float)1.0 - (top_y + (top_h/2.0f)) ;
					tobj_txt.w = (float)0.080000006;
					tobj_txt.h = top_h/2.5f;
				}
			}
			//update year
			tobj_txt = tm.getObject("year");
			if (tobj_txt != null) {
				if (display_content){ //don't display timer if the countdown is displayed
					if ((float_enabled && horizontal_align && !top_align && content_reduced_flag) || (!horizontal_align && float_enabled)){ //display caledar despite of display at left or right
						tobj_txt.visible = true;
					}else{
						tobj_txt.visible = false;
					}
				}else{
					tobj_txt.visible = true;
				}
				if (play_quran_mode){
					tobj_txt.visible = false;
				}
				tobj_txt.color = calendar_color;
				if (display_hijri_date){
					tobj_txt.x = top_x + top_w - (float)0.24000001;
					tobj_txt.y = (float)1.0 - (top_y + (top_h/2.0f) +  (top_h/3.35f));
					tobj_txt.w = (float)0.080000006;
					tobj_txt.h = top_h/2.5f;
				}else{
					tobj_txt.x = top_x + top_w - (float)0.24000001;
					tobj_txt.y = (float)1.0 - (top_y + (top_h/2.0f) +  (top_h/3.35f));
					tobj_txt.w = (float)0.080000006;
					tobj_txt.h = top_h/2.5f;
				}
			}
		}
	}
}
