/*
 * Registers text labels with the renderer's text manager in init, then from update, about once per
 * second, recomputes their content, position and size from the renderer's screen size, top offset
 * and its sync and gps_always_on flags. Positions and sizes are kept as fractions of screen width
 * and height. update touches only objects that getObject or the texture list return, so before
 * init runs it lays out nothing.
 */
package bravivex.waktusolat.com;

import android.graphics.PointF;

import com.bravivex.lib.CorePlugin;
import com.bravivex.lib.TextObject;
import com.bravivex.lib.TextureObject;

public class ClockPlugin extends CorePlugin{
	private String tag = "clockPlugin";
	GLQiblaDirection mRenderer;
	
	/**
	 * Accumulates the intervals passed to update until the one-second threshold is crossed.
	 */
	float time_interval = 0;
	public String active_key = "";
	public String confirmation_key = "";
	
	
	public ClockPlugin(GLQiblaDirection mRenderer){
		this.mRenderer = mRenderer;
	}
	/**
	 * Adds seven labels under fixed keys that update looks up by name. The location label takes
	 * the renderer's locality only here; update never refreshes it.
	 */
	void init() {
		TextObject text = new TextObject("actif qibla", new float[]{1,1,1,1});
		text.z_order = 4;
		mRenderer.tm.addText("app_title", text);
		
		text = new TextObject("0", new float[]{1,1,0,1});
		text.z_order = 4;
		text.visible = true;
		mRenderer.tm.addText("sensor_mode", text);
		
		text = new TextObject("", new float[]{1,0,0,1});
		text.z_order = 4;
		mRenderer.tm.addText("sensor_desc", text);
		
		text = new TextObject(mRenderer.locality, new float[]{0.65f,0.65f,0.65f,1});
		text.z_order = 2;
		mRenderer.tm.addText("location", text);
		
		text = new TextObject("", new float[]{0.15f,0.15f,0.15f,1});
		text.z_order = 3;
		text.visible = true;
		mRenderer.tm.addText("lock_setting_label", text);

		text = new TextObject("12", new float[]{0.95f,0.95f,0.95f,1});
		text.z_order = 3;
		text.visible = true;
		mRenderer.tm.addText("hour_format_label", text);
		
		text = new TextObject("", new float[]{0.95f,0.95f,0.95f,1});
		text.z_order = 3;
		text.visible = true;
		mRenderer.tm.addText("lat_lng", text);	
	}
	
	/**
	 * The accumulator is reset to 0 rather than reduced by 1000, so the excess is dropped; with
	 * calls of 16 each, the 63rd call (1008) triggers a relayout.
	 */
	void update(long interval)
	{
		//to be executed once a second
		time_interval += interval;
		if(time_interval > 1000)
		{
			time_interval = 0;
			TextObject text = null;
			PointF size;
			
			text = mRenderer.tm.getObject("app_title");
			if(text != null){
				size = mRenderer.tm.MeasureString(text);
				// Height is half the top offset as a fraction of screen height, and width keeps
				// the measured aspect ratio. Example: text measuring 200x50 px on a 1000x2000
				// screen with topOffset 200 gives div 0.025, ratio 8, h 0.05 and w 0.4.
				float proposed_height = (0.5f * mRenderer.topOffset)/mRenderer.mScreenHeight;
				float div = size.y /(float)mRenderer.mScreenHeight;
				text.x = 8.0f /(float)(mRenderer.mScreenWidth);
				text.w = ((size.x/(float)mRenderer.mScreenWidth)/div) * proposed_height;			
				text.h = proposed_height;
				text.visible = false;
				// The title is still laid out while hidden, with one pixel of margin above it.
				text.y = 1.0f - (text.h+1.0f/mRenderer.mScreenHeight);
			}//end if text
			
			text = mRenderer.tm.getObject("sensor_mode");
			if(text != null){
				text.visible = true;
				text.y = 1.0f - ((0.5f * mRenderer.topOffset)/mRenderer.mScreenHeight) -  ((mRenderer.topOffset/mRenderer.mScreenHeight)*0.325f);
				text.h = 0.025f;
				
				// gps_always_on always shows "GPS"; otherwise the label is "MAP" when not synced
				// and empty when synced.
				if(mRenderer.sync == false){
					if(mRenderer.gps_always_on){
						mRenderer.tm.putText("sensor_mode", "GPS");
					}else{
						mRenderer.tm.putText("sensor_mode", "MAP");
					}
				}else{
					if(mRenderer.gps_always_on){
						mRenderer.tm.putText("sensor_mode", "GPS");
					}else{
						mRenderer.tm.putText("sensor_mode", "");
					}
				}
				
				// Measured after putText so the width fits the new string; width is the fixed
				// 0.025 height times the aspect ratio.
				size = mRenderer.tm.MeasureString(text);
				float div = size.y / (float)mRenderer.mScreenHeight;
				text.w = (size.x/(float)mRenderer.mScreenWidth)/div;			
				text.w = text.h * text.w;
				
				text.x = 1.0f - (10.0f / mRenderer.mScreenWidth + text.w);
				text.y = 1.0f - (text.h + 0.12f);
				// Right edge ends 0.025 of the screen width from the right side, 0.12 below the
				// top.
				text.x = 1.0f - (text.w + 0.025f);
				
			}//end if text
			
			text = mRenderer.tm.getObject("sensor_desc");
			if(text != null){
				text.visible = false;
				// Height is a quarter of the top offset fraction, and the message follows the same
				// two flags as sensor_mode.
				text.h = (mRenderer.topOffset/mRenderer.mScreenHeight)*0.25f;
				text.y = 1.0f - text.h;
				text.color = new float[]{0.20392157f,0.57647059f,1f,1};
				
				if(mRenderer.sync == false){
					if(mRenderer.gps_always_on){
						mRenderer.tm.putText("sensor_desc", "Accuracy increase when you are on the move");
					}else{
						mRenderer.tm.putText("sensor_desc", "Please rotate the map to match your surrounding");
					}
				}else{
					if(mRenderer.gps_always_on){
						mRenderer.tm.putText("sensor_desc", "Accuracy increase when you are on the move");
					}else{
						mRenderer.tm.putText("sensor_desc", "The white straight line to the Kaaba is not qibla direction");
					}
				}
				
				
				size = mRenderer.tm.MeasureString(text);
				float div = size.y /(float)mRenderer.mScreenHeight;
				text.w = (size.x/(float)mRenderer.mScreenWidth)/div;			
				text.w = text.h * text.w;
				float proposed_width = text.w;
				
				// Caps the width at 0.98 and shrinks the height by the same ratio. Example: ratio
				// 50 at height 0.025 gives width 1.25, so width becomes 0.98 and height 0.0196.
				float maxWidth = 0.98f;
				if(proposed_width > maxWidth){
					proposed_width = maxWidth;
					text.w = proposed_width;
					text.h = proposed_width / ((size.x/(float)mRenderer.mScreenWidth)/div);
				}
				
				// Five-pixel left margin.
				text.x = 5.0f / (float)mRenderer.mScreenWidth;
				
			}//end if text
			
			// Picks a 150-texel square source rectangle at x 501 in the texture, with y 501 for
			// GPS, 351 for MAP and 194 when synced without GPS. s_w and s_h are end coordinates,
			// not sizes.
			TextureObject item = mRenderer.sceneSprite.texture_list.get("top_icon");
			if(item != null){
				item.visible = true;
				if(mRenderer.sync == false){
					if(mRenderer.gps_always_on){
						item.s_x = ((float)501f + 0f)/(float)item.s_width;
						item.s_y = ((float)501f + 0f)/(float)item.s_height;
						item.s_w = item.s_x + (((float)150f)/(float)item.s_width);
						item.s_h = item.s_y + (((float)150f)/(float)item.s_height);
					}else{
						item.s_x = ((float)501f + 0f)/(float)item.s_width;
						item.s_y = ((float)351f + 0f)/(float)item.s_height;
						item.s_w = item.s_x + (((float)150f)/(float)item.s_width);
						item.s_h = item.s_y + (((float)150f)/(float)item.s_height);
					}
				}else{
					if(mRenderer.gps_always_on){
						item.s_x = ((float)501f + 0f)/(float)item.s_width;
						item.s_y = ((float)501f + 0f)/(float)item.s_height;
						item.s_w = item.s_x + (((float)150f)/(float)item.s_width);
						item.s_h = item.s_y + (((float)150f)/(float)item.s_height);
					}else{
						item.s_x = ((float)501f + 0f)/(float)item.s_width;
						item.s_y = ((float)194f + 0f)/(float)item.s_height;
						item.s_w = item.s_x + (((float)150f)/(float)item.s_width);
						item.s_h = item.s_y + (((float)150f)/(float)item.s_height);
					}
				}
				
				// The width fraction works out to exactly 0.09, so the icon is 0.09 of screen
				// width on both sides and square in pixels, with a 24-pixel right margin.
				float proposed_height = 0.09f*mRenderer.mScreenWidth/(float)mRenderer.mScreenHeight;
				
				float proposed_width = proposed_height * mRenderer.mScreenHeight / (float)mRenderer.mScreenWidth;
				
				float proposed_x = 1.0f - (proposed_width + 24.0f/(float)mRenderer.mScreenWidth);
				float proposed_y = 1.0f - ((proposed_height*1.2f)+0.09f + (((float)mRenderer.topOffset)/(float)mRenderer.mScreenHeight));
				float[] color = new float[]{0.20392157f,0.57647059f,1f,1f};
				item.color = color;
				
				// The layout is computed in fractions but passed here in pixels, so each value is
				// multiplied back by the screen size.
				item.convertTextToTriangleInfo(proposed_x*(float)mRenderer.mScreenWidth,
												proposed_y*(float)mRenderer.mScreenHeight, 
												proposed_width*(float)mRenderer.mScreenWidth,
												proposed_height*(float)mRenderer.mScreenHeight, 
												item.s_x, item.s_y, 
												item.s_w, item.s_h, 
												item.color);
				
				// When top_icon exists, sensor_mode is laid out again relative to the icon,
				// replacing the earlier placement.
				text = mRenderer.tm.getObject("sensor_mode");
				if(text != null){
					text.visible = true;
					text.y = 1.0f - ((0.5f * mRenderer.topOffset)/mRenderer.mScreenHeight) -  ((mRenderer.topOffset/mRenderer.mScreenHeight)*0.325f);
					text.h = 0.025f;
					
					if(mRenderer.sync == false){
						if(mRenderer.gps_always_on){
							mRenderer.tm.putText("sensor_mode", "GPS");
						}else{
							mRenderer.tm.putText("sensor_mode", "MAP");
						}
					}else{
						if(mRenderer.gps_always_on){
							mRenderer.tm.putText("sensor_mode", "GPS");
						}else{
							mRenderer.tm.putText("sensor_mode", "");
						}
					}
					
					size = mRenderer.tm.MeasureString(text);
					float div = size.y / (float)mRenderer.mScreenHeight;
					text.w = (size.x/(float)mRenderer.mScreenWidth)/div;			
					text.w = text.h * text.w;
					
					text.x = 1.0f - (10.0f / mRenderer.mScreenWidth + text.w);
					// place the label just above the icon, centred horizontally
					text.y = proposed_y + proposed_height*0.001f - text.h;
					// Example: icon x 0.88 and width 0.09 give centre 0.925, so a label of width
					// 0.05 starts at 0.9.
					text.x = proposed_x + proposed_width/2.0f - text.w/2.0f;
					
				}//end if text
				
				
			}//end if item
			
		}//end if interval
	}
	
}
