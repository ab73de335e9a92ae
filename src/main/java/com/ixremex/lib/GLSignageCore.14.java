package com.ixremex.lib;
import com.bravivex.lib.DSolatCalc;
import com.bravivex.lib.GLRenderer;
import com.bravivex.lib.TextManager;
import com.bravivex.lib.TextObject;
import com.bravivex.lib.TextureObject;
import java.util.Calendar;

public class GLSignageCore extends GLRenderer {

	float top_h = 0.09f;
	float top_x = 0.0f;
	float top_y  = 0;
	float left_w = 0.249f;
	float left_x = 0.0f;
	float left_y = 0.08f;
	float square_size = 0.105f;
	public float content_x = left_w;
	public float content_y = top_h;
	public float content_w = 0.749f;
	public float content_h = 0.8f;
	public boolean reduced_mode;
	public boolean printer_display_mode = false;
	private boolean inner_label_ontop = false;
	boolean clock_theme_enabled = false;
	float second_pixel = 0.0f;
	float minute_pixel = 0.0f;
	float hour_pixel = 0.0f;
	public float[] backgnd_color ;
	public float[] backgnd_color2 ;
	public float[] hour_color;
	public float[] minute_color;
	public float[] second_color;
	public boolean display_content = false;
	public boolean hide_items = false;
	public boolean hide_rotating_name_calendar = false; 
	public float[] fore_color;
	public float[] solat_type_color;
	
	public DSolatCalc solatcalc;
	boolean forced_mode = false;
	public boolean forced_solat = false;
	public boolean enlarge_count_down = false;
	float waktu_yy = 0;
	public boolean play_quran_mode = false;
	public boolean right_mode = false;
	public boolean queue_display_mode = false;
	public boolean count_down_enable = false;
	public boolean disable_content = false;
	public boolean right_align = false;
	public boolean horizontal_align = false;
	public boolean float_enabled = false;
	public boolean small_analog_clock= false;
	public boolean content_reduced_flag = false;
	public boolean doctor_list_enabled = false;
	public  float[] rotate_text_color ;
	public boolean potrait_mode=false;
	public boolean digital_mode = false;
	public boolean clock_square_backgnd = false;
	public boolean tawaf_direction=false;
	private boolean isClock_theme_enabled=false;
	public boolean solat_time_square_backgnd = false;
	public boolean disable_clock_rotate= false;
	public boolean square_mode= false;
	
	void update_clock(long tick_diff_ms){
		// Hides the analog clock when full content is shown outside reduced mode; later branches
		// may show it again.
		boolean hide_clock3 = false;
		if((!this.reduced_mode && this.display_content)){
			hide_clock3 = true;
		}
		Calendar mCalendar = Calendar.getInstance();
		float hour = mCalendar.get(Calendar.HOUR_OF_DAY);
		float minute = mCalendar.get(Calendar.MINUTE);
		float second = mCalendar.get(Calendar.SECOND);
		float millisecond = mCalendar.get(Calendar.MILLISECOND);

		TextureObject to = sceneSprite.texture_list.get("clock_label");
		if(to != null){
			to.visible = !hide_clock3;
			if(this.display_content && this.reduced_mode && !this.horizontal_align && this.queue_display_mode){
				to.visible = false;
				hide_clock3 = true;
			}
			// In queue or small-clock layouts the clock can be shown despite the earlier hide,
			// unless floating content is on screen.
			if(hide_clock3 && (!this.float_enabled || !this.display_content) && (this.queue_display_mode || this.small_analog_clock)){
				if(!this.display_content && !this.disable_content && !this.small_analog_clock 
						&& !this.doctor_list_enabled ){
					if(this.enlarge_count_down && this.count_down_enable){
						to.visible =true;
						hide_clock3 = false;
					}
				}else{
						to.visible =true;
						hide_clock3 = false;
				}
			}
			if(this.digital_mode){
				to.visible =false;
			}
			float pxx = get_pixel(0.03f);
			float mScreenWidth2 = mScreenWidth;
			float mScreenWidth3 = mScreenWidth;
			float mScreenHeight2 = mScreenHeight;
			float mScreenHeight3 = mScreenHeight;

			float __x = 0.0f;
			float __y = 0.0f;
			float __w = 0.0f;
			float __h = 0.0f;

			if((!this.display_content && !this.disable_content) || (this.small_analog_clock && this.queue_display_mode)){

				if(((this.reduced_mode && !this.display_content) || this.small_analog_clock) && this.queue_display_mode){
					float clock_px;
					if((this.enlarge_count_down && this.count_down_enable) 
							|| this.small_analog_clock || this.doctor_list_enabled){
						float bar_h = this.top_h*0.9f;
						// Shrinks the 0.9 bar height by half the 25% frame margin so the clock
						// plus its frame fits inside the top bar.
						clock_px = (bar_h - (bar_h*1.25f-bar_h)/2)*mScreenHeight2;
					}else{
						clock_px = this.content_h*0.65f*mScreenHeight2;
					}
					__w = clock_px/mScreenWidth2;
				}else{
					__w = 0.275f;
				}
				// Height is derived from width through the screen aspect ratio so the dial stays
				// square in pixels; with 1920x1080 and width 0.275, height is about 0.489.
				__h = (mScreenWidth2 * __w)/mScreenHeight2;
				
				// height of the clock including its surrounding frame
				float frame_h = __h + (__h*1.25f-__h)/2;

				// The y axis is flipped here (1 - ...), so the clock is placed from the bottom
				// edge, leaving room for the frame and a band 8% of screen width tall.
				__y = 1- (frame_h +(mScreenWidth3*0.08f/mScreenHeight2));
				__y += this.waktu_yy + 0.008f;
				
				if(this.content_reduced_flag){
					__y = 1- (frame_h +(mScreenWidth3*0.08f/mScreenHeight2));
					__y += this.waktu_yy + 0.008f;
				}
				
				__x = 0.105f;
				if(((this.reduced_mode && !this.display_content) 
						|| (this.small_analog_clock && !this.display_content)) && this.queue_display_mode){
					if((this.enlarge_count_down && this.count_down_enable) 
									|| this.small_analog_clock || this.doctor_list_enabled){
						__x = this.top_x + 0.02f*mScreenHeight2/mScreenWidth2;
						// Aligns the clock with the top bar, lowered by half the frame margin so
						// the frame's top edge meets the bar.
						__y = 1- (this.top_y+this.top_h) + (this.top_h*0.9f*1.25f-this.top_h*0.9f)/2;
		
					}else{
						__x = this.content_x + this.content_w/2 - (__w)/2;
						if(this.float_enabled){
							if(!this.right_align){
								__x += __w/4;
							}else{
								__x -= __w/4;
							}
						}
						__y = 1- (this.content_y+this.content_h) +this.content_h/2 - (__h)/2;
					}
				}
				
				if(!this.display_content && !this.reduced_mode && !this.disable_content && this.square_mode){
					__w = this.square_size; 
					__h = (mScreenWidth3 * __w)/mScreenHeight3;
					__x = 0.13f*__w;
					__y = 0.15f*__h;
				}
			}else{
				__h = mScreenHeight2 * 0.25f;
				if(this.reduced_mode){
					__h = this.left_w * 0.78f * mScreenWidth2;
					if(this.queue_display_mode && !this.float_enabled){
						__h = this.top_h * 0.9f;
						__h = (__h - (__h*1.25f-__h)/2) * mScreenHeight2;
					}
				}
				__w = __h/mScreenWidth2;
				// In reduced mode the pixel height is turned back into a screen fraction;
				// otherwise the fixed 0.25 is used as the height.
				__h = this.reduced_mode ? __h/mScreenHeight2 : 0.25f;
				__y = 1-(__h + 0.033f);
				__x = 1-(__w +(mScreenHeight2*0.033f/mScreenWidth2));
				
				if(!this.small_analog_clock && !this.reduced_mode){
					if(this.right_align){
						__x = this.left_x+(this.left_w-__w)/2;
					}else{
						__x = this.left_x+(this.left_w-__w)/2;
					}
				}

				if(this.reduced_mode){
					__x = this.left_x + (this.left_w-__w)/2;
					__y = 1- (this.content_y + (__h + (__h*1.25f-__h)/2));
					
					if(this.queue_display_mode && this.horizontal_align && this.float_enabled){
						__y = 1- (this.left_y + 1.65f* __h + (mScreenWidth2*0.05f/(mScreenHeight2*2)));
					}
					
					if(this.queue_display_mode && !this.float_enabled){
						__x = this.top_x + 0.02f*mScreenHeight2/mScreenWidth2;
						__y = 1- (this.top_y+this.top_h) + (this.top_h*0.9f*1.25f-this.top_h*0.9f)/2;
					}
				}
			}
			if(this.forced_mode || this.forced_solat){
				// Forced layouts use a fixed width of 0.165 of the screen, with height scaled to
				// keep the dial square.
				__h =(mScreenWidth2*0.16499999f/mScreenHeight2);
				__x = right_mode ? 0.755f : 0.08f;
				__y = 1- (__h + this.top_y + this.top_h + 0.1f*__h);
				__w =0.16499999f;
			}
			if(this.queue_display_mode && this.printer_display_mode){
				__y = 1- (0.003f + __h);
				if(!this.potrait_mode){
					__x = 0.0075f;
				}else{
					__x = 0.006f;
				}
			}
			// Applied last so the play-Quran position overrides every earlier layout choice.
			if(this.play_quran_mode){
				__w = 0.085f;
				__h = __w*mScreenWidth2/mScreenHeight2;
				__x = 0.011f;
				__y = 0.02f;
			}
			TextureObject to7 = sceneSprite.texture_list.get("venue_name");
			if(to7 != null){
				to7.mScreenWidth = mScreenWidth;
				to7.mScreenHeight = mScreenHeight;
				to7.visible = true;
				// rotating name ring is 22% wider than the clock face
				float def22 = 0.22f*__w;
				
				if(this.display_content && !this.reduced_mode){
					to7.visible = false;
				}
				if(hide_clock3){
					to7.visible = false;
				}
				to7.color = this.rotate_text_color;
				if(this.queue_display_mode){
					if(this.small_analog_clock && this.float_enabled){
						to7.visible = false;
					}
					if(this.display_content || this.disable_content){
						to7.visible = false;
					}else if(this.enlarge_count_down && this.count_down_enable){
						to7.visible = false;
					}
				}
				if(this.queue_display_mode && this.doctor_list_enabled){
					to7.visible = false;
				}
				if(to7.visible && this.hide_rotating_name_calendar){
					to7.visible = false;
				}
				// The ring is grown by def22 in width and by the same pixel amount in height, then
				// shifted by half so it stays centred on the clock.
				float defW = __w + def22;
				float defH = mScreenWidth3*def22/mScreenHeight3 + __h;
				float defX = __x - def22/2;
				float defY = __y - def22*mScreenWidth3/mScreenHeight3/2;
				// Rotation origin is the clock centre so the ring spins about the dial.
				to7.o_x = __x+__w/2;
				to7.o_y = __y+__h/2;
				// Seconds plus the millisecond fraction, so the ring makes one full turn per
				// minute; 15.5 s gives 93 degrees.
				float angle = millisecond / 1000.0f + second;
				to7.enabled_animate_angle = false;
				if(this.disable_clock_rotate){
					to7.angle = -3.1415925f;
				}else{
					to7.angle = -(angle*3.1415927f*360.0f/60.0f)/180;
				}
				if(this.forced_solat){
					to7.angle = -3.1415925f;
				}
				to7.convertTextToTriangleInfo(defX*mScreenWidth, defY*mScreenHeight, defW*mScreenWidth, defH*mScreenHeight, to7.s_x, to7.s_y, to7.s_w, to7.s_h, to7.color);
			}
			// digital clock readout at the same position
			this.update_digital_clock(tick_diff_ms,__x, __y, __w, __h);
				
			to.convertTextToTriangleInfo(mScreenWidth * __x, __y * mScreenHeight, __w * mScreenWidth, __h * mScreenHeight, to.s_x, to.s_y, to.s_w, to.s_h, to.color);
			TextureObject to2 = sceneSprite.texture_list.get("clock_frame");
			if(to2!= null){
				if(!this.clock_theme_enabled){
					to2.visible = true;
				}else{
					to2.visible =false;
				}
				if(this.inner_label_ontop){
					to2.visible =true;
				}
				if(hide_clock3){
					to2.visible = false;
				}
				if(digital_mode){
				if(isClock_theme_enabled){
					if(to2.visible){
						to2.visible = true;
					}
				}else{
				to2.visible =false;
				}
				}
				// The frame is drawn 25% larger than the face and shifted by half the growth so
				// both share one centre.
				float scale = 1.25f;
				float new_w = __w*scale;
				float new_h = (mScreenWidth*new_w)/mScreenHeight;
				to2.mScreenWidth = mScreenWidth;
				to2.mScreenHeight = mScreenHeight;
				to2.convertTextToTriangleInfo(mScreenWidth *(__x - (new_w - __w)/2), mScreenHeight * (__y - (new_h - __h)/2), new_w * mScreenWidth, new_h * mScreenHeight, to2.s_x, to2.s_y, to2.s_w, to2.s_h, to2.color);
			}
			TextureObject to3 = sceneSprite.texture_list.get("clock_color");
			if(to3!= null){
				
					// Picks a source rectangle inside the texture atlas, normalised to 0..1 by the
					// texture's size in pixels.
					if(this.clock_square_backgnd){
						to3.s_x = 50.0f/to3.s_width;
						to3.s_y = 156.0f/to3.s_height;
						to3.s_w = to3.s_x + 153.0f/to3.s_width;
						to3.s_h= to3.s_y + 140.0f/to3.s_height;
					}else{
						to3.s_x = 23.0f/to3.s_width;
						to3.s_y = 129.0f/to3.s_height;
						to3.s_w = to3.s_x + 207.0f/to3.s_width;
						to3.s_h= to3.s_y + 194.0f/to3.s_height;
					}
					if(!this.clock_theme_enabled){
						to3.visible = true;
					}else{
						to3.visible = false;
					}
				to3.visible = true;
				if(hide_clock3){
					to3.visible = false;
				}
				float scale = 1.225f;
				float new_w = __w*scale;
				float new_h = (mScreenWidth*new_w)/mScreenHeight;
				float new_x = __x - (new_w - __w)/2;
				float new_y = __y - (new_h - __h)/2;
				// The colour backdrop is enlarged to 1.225x only when the inner label is on top;
				// otherwise it matches the clock face exactly.
				if(!this.inner_label_ontop){
					new_x =__x;
					new_y =__y;
					new_w =__w;
					new_h = __h;
				}
				to3.mScreenWidth = mScreenWidth;
				to3.mScreenHeight = mScreenHeight;
				to3.color = this.backgnd_color;
				to3.color2 = this.backgnd_color2;
				to3.convertTextToTriangleInfo(mScreenWidth * new_x, mScreenHeight * new_y, new_w * mScreenWidth, new_h * mScreenHeight, to3.s_x, to3.s_y, to3.s_w, to3.s_h, to3.color);
			}
			TextureObject to4= sceneSprite.texture_list.get("hour");
			if(to4!= null){
				to4.visible = true;
				if(hide_clock3){
					to4.visible = false;
				}
				if(this.digital_mode){
					to4.visible =false;
				}
				
				// Hand lengths differ by scale: hour 0.65, minute 0.9 and second 1.0 of the dial
				// radius.
				float scale2 = 0.65f;
				
				float new_h2 = scale2*__h/2;
				float new_w2 = (to4.s_ww/to4.s_hh)*new_h2;
				float world_x = ((__x + __w/2)-new_w2/2);
				// The hand's pivot, hour_pixel in texture pixels, is scaled to the drawn hand
				// height so the pivot sits on the dial centre.
				float world_y = ((__y + __h/2)-hour_pixel/to4.s_hh*new_h2);

				to4.o_x = __x+__w/2;
				to4.o_y = __y+__h/2;
				// Adds minute and second fractions so the hour hand creeps between marks instead
				// of jumping once an hour.
				float angl = (hour+(minute/60)+(second/3600));
				// Folds the 24-hour value onto the 12-hour dial so 15:30 points like 3:30; a value
				// of exactly 12 becomes 0.
				if(angl >= 12){
					angl -= 12;
				}
				// Each hour is 30 degrees and the result is in radians, since degrees*PI/180; e.g.
				// 3.5 hours gives 105 degrees, about 1.83 rad, negated to turn the hand clockwise.
				double angl2 = angl * Math.PI * 360.0 / 12.0;
				to4.angle = -(float)angl2/(180);
				// Reverses the hand direction so the clock runs anticlockwise; the minute and
				// second hands get the same flip.
				if(tawaf_direction){
					to4.angle *= -1;
				}
				
				to4.mScreenWidth = mScreenWidth;
				to4.mScreenHeight = mScreenHeight;
				// Falls back to a fixed RGBA colour when no hour colour is set; the minute and
				// second hands follow the same rule.
				if(hour_color != null){
					to4.color = hour_color;
				}else{
					to4.color = new float[]{1.0f,0.75f,0.0f,0.75f};
				}
				to4.convertTextToTriangleInfo(mScreenWidth*world_x, mScreenHeight*world_y, new_w2*mScreenWidth, new_h2*mScreenHeight, to4.s_x, to4.s_y, to4.s_w, to4.s_h, to4.color);
			}
			TextureObject to5= sceneSprite.texture_list.get("minute");
			if(to5!= null){
				to5.visible = true;
				if(this.digital_mode){
					to5.visible =false;
				}
				if(hide_clock3){
					to5.visible = false;
				}
				
				float scale2 = 0.9f;
				
				float new_h3 = scale2*__h/2;
				float new_w3 = (to5.s_ww/to5.s_hh)*new_h3;
				float world_x = ((__x + __w/2)-new_w3/2);
				float world_y = ((__y + __h/2)-minute_pixel/to5.s_hh*new_h3);

				to5.o_x = __x+__w/2;
				to5.o_y = __y+__h/2;
				// Adding the second fraction makes the minute hand move smoothly; 10 minutes 30
				// seconds gives 10.5, i.e. 63 degrees.
				float angl = (minute+(second/60));
				double angl2 = angl * Math.PI * 360.0 / 60.0;
				to5.angle = -(float)angl2/(180);
				if(tawaf_direction){
					to5.angle *= -1;
				}
				
				to5.mScreenWidth = mScreenWidth;
				to5.mScreenHeight = mScreenHeight;
				if(minute_color != null){
					to5.color = minute_color;
				}else{
					to5.color = new float[]{1.0f,0.85f,0.0f,0.75f};
				}
				to5.convertTextToTriangleInfo(mScreenWidth*world_x, mScreenHeight*world_y, new_w3*mScreenWidth, new_h3*mScreenHeight, to5.s_x, to5.s_y, to5.s_w, to5.s_h, to5.color);
			}
			TextureObject to6= sceneSprite.texture_list.get("second");
			if(to6!= null){
				to6.visible = true;
				if(this.digital_mode){
					to6.visible =false;
				}
				if(hide_clock3){
					to6.visible = false;
				}
				
				float scale2 = 1f;
				
				float new_h4 = scale2*__h/2;
				float new_w4 = (to6.s_ww/to6.s_hh)*new_h4;
				float world_x = ((__x + __w/2)-new_w4/2);
				float world_y = ((__y + __h/2)-second_pixel/to6.s_hh*new_h4);
				to6.o_x = __x+__w/2;
				to6.o_y = __y+__h/2;
				to6.enabled_animate_angle = false;
				to6.mScreenWidth = mScreenWidth;
				to6.mScreenHeight = mScreenHeight;
				// Uses whole seconds only, so this hand steps once per second, while the rotating
				// name ring also uses milliseconds and turns smoothly.
				to6.angle = -(second*3.1415927f*360.0f/60.0f)/180;
				if(tawaf_direction){
					to6.angle *= -1;
				}
				
				if(second_color != null){
					to6.color = second_color;
				}else{
					to6.color = new float[]{1.0f,0.5f,0.0f,0.5f};
				}
				to6.convertTextToTriangleInfo(mScreenWidth*world_x, mScreenHeight*world_y, new_w4*mScreenWidth, new_h4*mScreenHeight, to6.s_x, to6.s_y, to6.s_w, to6.s_h, to6.color);
			}
		}
	}
	

	/**
	 * Returns an empty string when day or month is 0; otherwise month 1..12 picks
	 * hijri_months[mm1-1], and values outside that range throw.
	 */
	public String to_hijri(int dd1,int mm1){
		 if(dd1 ==0){
			 return "";
		 }
		 if(mm1 ==0){
			 return "";
		 }
		 return dd1+" "+ solatcalc.hijri_months[mm1-1];
	}

	// Lays out one prayer-time tile: background, icon, label and value text.
	void draw_solat_small_unit(TextManager tm, String region,TextureObject tmp2, float solat_x,
			float solat_y, float solat_w, float solat_h) {
			float new_x,new_y,new_w,new_h;
			String my_img = region+"_color";
			TextureObject to= sceneSprite.texture_list.get(my_img);
			if(to != null){
				// Each tile part copies the visibility of tmp2, so the tile shows or hides as one
				// unit.
				to.visible = tmp2.visible;
				to.color2 = solat_type_color;
				if(this.solat_time_square_backgnd){
					to.s_x = 50.0f/to.s_width;
					to.s_y = 156.0f/to.s_height;
					to.s_w = to.s_x + 153.0f/to.s_width;
					to.s_h= to.s_y + 140.0f/to.s_height;
				}else{
					to.s_x = 23.0f/to.s_width;
					to.s_y = 129.0f/to.s_height;
					to.s_w = to.s_x + 207.0f/to.s_width;
					to.s_h= to.s_y + 194.0f/to.s_height;
				}
				to.convertTextToTriangleInfo(solat_x*mScreenWidth, solat_y*mScreenHeight, solat_w*mScreenWidth, solat_h*mScreenHeight, to.s_x, to.s_y, to.s_w, to.s_h, to.color);
			}
			new_x = solat_x + 0.005f;
			// The vertical inset is scaled by the aspect ratio so the 0.005 margin is the same in
			// pixels on both axes.
			new_y = solat_y + 0.005f*mScreenWidth/mScreenHeight;
			new_w = solat_w -0.01f;
			// The icon height follows its width so the icon stays square on screen.
			new_h = (new_w*mScreenWidth)/mScreenHeight;
			tmp2.convertTextToTriangleInfo(new_x*mScreenWidth, new_y*mScreenHeight, new_w*mScreenWidth, new_h*mScreenHeight, tmp2.s_x, tmp2.s_y, tmp2.s_w, tmp2.s_h, tmp2.color);	
			my_img = region+"_label";
			to= sceneSprite.texture_list.get(my_img);
			if(to != null){
				if(this.hide_items){
					to.visible=false;
				}else{
					to.visible=true;
				}
				// This overrides the hide_items result above, so only tmp2.visible decides here;
				// the same holds for the value text.
				to.visible = tmp2.visible;
				float scale = 0.2f;
				float scaleX = 0.4f*solat_w;
				float new_scale = 0.4f;
				new_h = ((solat_h/4) - (solat_h/4)*scale)*1.3f;
				new_w = solat_w - scaleX;
				new_x = solat_x + solat_w*0.2f;
				new_y = solat_y + (solat_h/2)*new_scale;
				if(fore_color != null){  
					to.color = fore_color;
				}else{
					to.color = new float[]{219/255.f,1.0f,219/255.f,1.0f};
				}
				to.convertTextToTriangleInfo(new_x*mScreenWidth, new_y*mScreenHeight, new_w*mScreenWidth, new_h*mScreenHeight, to.s_x, to.s_y, to.s_w, to.s_h, to.color);
			}
			
			TextObject to1= tm.getObject(region+"_value");
			if(to1 != null){
				if(this.hide_items){
					to1.visible=false;
				}else{
					to1.visible=true;
				}
				to1.visible = tmp2.visible;
				float scale = 0.35f;
				float w = scale* solat_w;
				new_x = solat_x + w/2;
				new_y = solat_y + solat_h/2*0.8f;
				new_w = solat_w - w;
				new_h = solat_h/2 - (0.2f*solat_h/2);
				to1.x=new_x;
				to1.y=new_y;
				to1.h=new_h;
				to1.w=new_w;
			}
	}

	/**
	 * Converts a fraction into pixels using the shorter screen side, so sizes stay consistent in
	 * portrait and landscape.
	 */
	public float get_pixel(float f) {
		float base = mScreenWidth;
		if(base > mScreenHeight)
			base = mScreenHeight;
		return base * f;
	}
	
}
