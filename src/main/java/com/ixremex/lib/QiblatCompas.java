/*
 * Lays out a compass screen on each frame, on top of CoreRender. It draws a full-screen
 * background, two top-corner badges showing a distance in km and a value in degrees, mode
 * captions, and a square dial. On the dial sit a direction sprite, an inner child sprite and a
 * pointer, all sharing the dial's centre. Update derives the dial size from overall_scale and the
 * screen height, then places each sprite in pixels through convertTextToTriangleInfo and each
 * TextObject in screen fractions, pushing its text through the TextManager. A cached element that
 * is still null is only looked up by key on that frame, so it is first drawn on a later frame;
 * sync and gps_always_on choose the captions.
 */
package com.ixremex.lib;

import android.util.Log;

import com.bravivex.lib.CoreRender;
import com.bravivex.lib.TextManager;
import com.bravivex.lib.TextObject;
import com.bravivex.lib.TextureObject;

/**
 * The TextObject and TextureObject fields start null and are filled lazily inside Update from the
 * TextManager or texture_list.
 */
public class QiblatCompas extends CoreRender
{
    /**
     * False selects map mode and true selects sensor mode; it chooses the to_day caption and the
     * imp_date_desc message.
     */
    public boolean sync = true;
    public TextObject day_label = null;
    TextureObject next_item = null;
    TextureObject previous_item = null;
    public TextObject location = null;
    public TextureObject compass = null;
    public TextureObject compass_direction = null;
    TextureObject compass_direction_child = null;
    TextureObject compass_pointer = null;
    
    public TextObject lock_setting_label = null;    
    public TextObject hour_format_label = null;
    
    TextureObject degree = null;    
    TextureObject degree2 = null;    
    TextureObject backgnd_img_1 = null;
    /**
     * When true, imp_date_desc shows the on-the-move accuracy message in both modes, and day_label
     * switches to its Accuracy text; in sensor mode the caption reads GPS bearing.
     */
    public boolean gps_always_on = false;
    
    @Override
    public void Update(TextManager tm, long time_lapse)
    {
    	// In landscape this zeroes x_pos, but the wpix and y_pos values set here are replaced just
    	// below.
    	if(mScreenHeight < mScreenWidth)
    	{
    		wpix = mScreenWidth;
    		
    		y_pos = (1.0f - wpix/mScreenHeight)/2;
    		x_pos = 0.0f;    		
    	}
    	// From here on, the layout unit wpix is the screen height and the top offset is
    	// top_margin, whatever the orientation.
    	wpix = mScreenHeight;
    
    	y_pos = this.top_margin;
    	offset_xscale = 0.06f;
		// Elapsed time builds up across frames but is clamped at move_max_time.
		move_time += time_lapse;
		if(move_time>move_max_time)move_time = move_max_time;
    		
	    x_offset = x_pos;
	    y_offset = y_pos;
	    // The dial area is overall_scale shrunk by offset_xscale; with overall_scale 0.8 it is
	    // 0.74 of wpix.
	    clock_scale = overall_scale - offset_xscale;
    	//backgnd_img_1
    	xxoffset = x_offset + (offset_xscale*wpix/(2 * this.mScreenWidth));
    	yyoffset = y_offset + (offset_xscale*wpix/(2 * this.mScreenHeight));
    	
    	
    	// Each texture is drawn once it is cached; otherwise this frame only looks it up by key.
    	if(this.backgnd_img_1 != null)
    	{
    		// The background stretches over the whole screen; the first four arguments are a pixel
    		// position and size, followed by the texture's own s_x, s_y, s_w, s_h and color.
    		this.backgnd_img_1.convertTextToTriangleInfo(mScreenWidth*0.000f, 0.000f*mScreenHeight, 1.0f*mScreenWidth, 1.0f*mScreenHeight, backgnd_img_1.s_x,   backgnd_img_1.s_y,   backgnd_img_1.s_w,   backgnd_img_1.s_h,backgnd_img_1.color);
    	}
    	else 
    	{
    		backgnd_img_1 = texture_list.get("backgnd_img_1");
		}	    	
    	
    	if(next_item != null)
    	{
    		float s_w = 0.12f*mScreenWidth;
    		float s_h = 0.065f*mScreenHeight;
    		
    		// The button is laid out at the top left but ends up hidden in every case, since all
    		// three assignments set false.
    		this.next_item.visible = false;
    		if(!this.sync)this.next_item.visible = false;
    		if(gps_always_on)this.next_item.visible = false;
    		float top = 0.01f;
    		this.next_item.convertTextToTriangleInfo(0.21f*mScreenWidth, top*mScreenHeight, s_w, s_h, next_item.s_x,   next_item.s_y,   next_item.s_w,   next_item.s_h,next_item.color);

    	}
    	else 
    	{
    		next_item = texture_list.get("next_item");
		}
	    	
		if(previous_item != null)
	    	{
	    		float s_w = 0.12f*mScreenWidth;
	    		float s_h = 0.065f*mScreenHeight;
	    		
	    		// The same layout as next_item, placed further left, and it is likewise always
	    		// hidden.
	    		this.previous_item.visible = false;
	    		if(!this.sync)this.previous_item.visible = false;
	    		if(gps_always_on)this.previous_item.visible = false;
	    		float top = 0.01f;
	    		this.previous_item.convertTextToTriangleInfo(0.01f*mScreenWidth, top*mScreenHeight,s_w, s_h, previous_item.s_x,   previous_item.s_y,   previous_item.s_w,   previous_item.s_h,previous_item.color);

	    	}
    	else 
    	{
    		previous_item = texture_list.get("previous_item");
		}
	    	
	    	
    	// This is the top of the dial area as a fraction of screen height, measured down from 1
    	// after subtracting the margin and the dial height.
    	float yy = (1.0f - this.yyoffset) - this.clock_scale*this.wpix/mScreenHeight;

    	
    	// These give the dial size in screen fractions per axis; the same wpix over different axes
    	// keeps the dial square in pixels.
    	float float_s_w = this.clock_scale*this.wpix/mScreenWidth;
    	float float_s_h = this.clock_scale*this.wpix/mScreenHeight;
    	
    	
    	
    	if(this.location != null)
    	{
    		this.location.visible = true;
        	this.location.h = float_s_h* 0.10f;
        	this.location.w = float_s_w*0.25f;
        	
        	// The text box is centred horizontally, and its top sits at 0.14 plus half the compass
        	// height, which is the compass centre on the y axis.
        	this.location.x = 0.500f-this.location.w/2.0f;
        	this.location.y = 0.14f + ((overall_scale+0.095f)*wpix/mScreenHeight)/2;
        	this.location.color = new float[] {1.0f,1.0f,1.0f,1.0f};
    		tm.putText("location",String.format("%.2f", this.location.val));
        	
        	if(degree2 != null)
        	{
        		float yyy = this.location.y + this.location.h*0.55f;
        		float xxx = this.location.x + this.location.w;
        		// Dividing by H and later multiplying by H makes the degree mark 0.015*W pixels
        		// tall, so it is square in pixels.
        		float h = (0.015f)*mScreenWidth/mScreenHeight;
        		degree2.convertTextToTriangleInfo(xxx*mScreenWidth, yyy*mScreenHeight, (0.015f)*mScreenWidth, h*mScreenHeight, degree2.s_x,   degree2.s_y,   degree2.s_w,   degree2.s_h,degree2.color);
            	
        	}
        	else
        	{
    	    	degree2 = texture_list.get("degree2");	
        	}
    	}
    	else
    	{
    		this.location = tm.getObject("location");
    	}
    	
    	TextObject tday = tm.getObject("to_day");
    	if(tday != null)
    	{
    		tday.visible = true;
    		String msg;
    		tday.x = 0.350f;
    		tday.y = 0.045f;
    		tday.w = 0.30f;
    		tday.h = 0.060f;
    		
			// The caption reads Map bearing when not synced, GPS bearing when synced with GPS, and
			// Sensor bearing otherwise.
			if(!sync)msg = "Map bearing";
			else
			{
	    		msg = "Sensor bearing";
				if(this.gps_always_on)
					msg = "GPS bearing";
			}	
    		
    		tm.putText("to_day", msg);
    	}
    	
        float s_ww;
        float s_hh;

    	// Badge textures are looked up on every frame rather than cached.
    	TextureObject backgnd_direction = texture_list.get("distance_back");
    	if(backgnd_direction != null)
    	{
            s_ww = (0.125f)*mScreenWidth;
            // s_hh is a height fraction that makes the badge square: with W=1080 and H=1920 it is
            // 0.0703, i.e. 135 pixels, matching s_ww.
            s_hh = (0.125f)*mScreenWidth/mScreenHeight;
            
            backgnd_direction.mScreenWidth = mScreenWidth;
            backgnd_direction.mScreenHeight = mScreenHeight;
    		backgnd_direction.convertTextToTriangleInfo((0.015f)*mScreenWidth, (0.010f)*mScreenHeight, s_ww, s_hh*mScreenHeight, backgnd_direction.s_x,   backgnd_direction.s_y,   backgnd_direction.s_w,   backgnd_direction.s_h,backgnd_direction.color);
    		if(hour_format_label != null)
        	{
        		// The label is centred vertically in the badge at 35% of its height; with s_hh
        		// 0.0703, the centre is 0.0452, h is 0.0246 and y is 0.0329.
        		float yyy = s_hh/2.0f + 0.010f;
        		float h = s_hh*0.35f;
        		hour_format_label.visible= true;
            	hour_format_label.x = 0.02250f;
            	hour_format_label.y = yyy - h/2.0f;
            	hour_format_label.w = 0.110f;
            	hour_format_label.h = h;
            	hour_format_label.color = new float[] {0.0f,0.0f,0.0f,1.0f};
            	tm.putText("hour_format_label",String.format("%.3f", this.hour_format_label.val)+"km");
        	}
    		else
    		{
        		// The distance label is only fetched while the distance_back texture exists.
        		hour_format_label = tm.getObject("hour_format_label");
    		}
    	}
    	// The same variable is reused for the right-hand badge at 0.86 of the screen width.
    	backgnd_direction = texture_list.get("direction_back");
    	if(backgnd_direction != null)
    	{
            s_ww = (0.125f)*mScreenWidth;
            s_hh = (0.125f)*mScreenWidth/mScreenHeight;
            
            backgnd_direction.mScreenWidth = mScreenWidth;
            backgnd_direction.mScreenHeight = mScreenHeight;
    		backgnd_direction.convertTextToTriangleInfo((0.860f)*mScreenWidth, (0.010f)*mScreenHeight, s_ww, s_hh*mScreenHeight, backgnd_direction.s_x,   backgnd_direction.s_y,   backgnd_direction.s_w,   backgnd_direction.s_h,backgnd_direction.color);
    		
    		if(lock_setting_label != null)
        	{
    			String txt = String.format("%.2f", lock_setting_label.val);
        		float yyy = s_hh/2.0f + 0.010f;
        		float h = s_hh*0.35f;
        		
        		lock_setting_label.visible= true;
        		lock_setting_label.x = 0.87250f;
            	lock_setting_label.y = yyy - h/2.0f;
            	lock_setting_label.w = 0.100f;
            	lock_setting_label.h = h;
            	lock_setting_label.color = new float[] {0.0f,0.0f,0.0f,1.0f};
            	tm.putText("lock_setting_label",txt);
            	
            	if(degree != null)
            	{
            		// The degree mark sits just right of the label, slightly below its vertical
            		// middle.
            		float yyy1 = lock_setting_label.y + lock_setting_label.h*0.55f;
            		float xxx = lock_setting_label.x + lock_setting_label.w;
            		float h1 = (0.010f)*mScreenWidth/mScreenHeight;
            		degree.convertTextToTriangleInfo(xxx*mScreenWidth, yyy1*mScreenHeight, (0.010f)*mScreenWidth, h1*mScreenHeight, degree.s_x,   degree.s_y,   degree.s_w,   degree.s_h,degree.color);
                	
            	}
            	else
            	{
        	    	degree = texture_list.get("degree");	
            	}
        	}
    		else
    		{
        		lock_setting_label = tm.getObject("lock_setting_label");
    		}
    	}
    	
    	
    	
    	TextObject tv = tm.getObject("imp_date_desc");
    	if(tv != null)
    	{

       		// This computed layout under the dial is overwritten by the fixed placement further
       		// down, so only the message choice depends on it.
       		float ww = ((clock_scale-offset_xscale*0.0f)*wpix/mScreenWidth);
        	float hh = (float)(clock_scale*wpix/mScreenHeight);            	
        	float xp = 0.14f * ww;
        	float yp = 0.45f * hh;            		        	
        	tv.x = xxoffset + xp/2.0f;
        	tv.y = yy + yp;
        	tv.w = ww-xp;
        	tv.h = hh-yp;
        	tv.visible = true;
    		// This default shows only when not synced and GPS is off; GPS gives the accuracy
    		// message in either mode, and synced without GPS gives an empty string.
    		String msg = "Please rotate the map to match your surrounding.";
			if(!sync)
			{
				if(this.gps_always_on)
					msg = "Accuracy increase when you are on the move.";
			}
			else
			{
				if(this.gps_always_on)
				{
		    		tv.visible = true;
					msg = "Accuracy increase when you are on the move.";
				}
				else msg = "";
			}
			
    		tv.x = 0.15f;
    		tv.y = 0.005f;
    		tv.w = 0.7f;
    		tv.h = 0.040f;
    		tm.putText("imp_date_desc", msg);
    	}
    	tv = tm.getObject("imp_date_date");
    	if(tv != null)
    	{
    		// The sensor-offset caption stays hidden in every branch, though its text is still
    		// pushed each frame.
    		tv.visible = false;
    		String msg = "Sensor bearing offset";
			if(!sync)tv.visible = false;
			if(gps_always_on)tv.visible = false;
			
    		tv.x = 0.01f;
    		tv.y = 0.130f;
    		tv.w = 0.30f;
    		tv.h = 0.060f;
    		tv.color = new float[] {1.0f,1.0f,1.0f,1.0f};
    		
    		tm.putText("imp_date_date", msg);
    	}
    	

    	if(this.day_label != null)
	    {
	    	this.day_label.x = 0.11f;
        	this.day_label.y = 0.013f;
        	this.day_label.w = 0.085f;
        	this.day_label.h = 0.08f;
        	// day_label is hidden in all cases; GPS mode only changes its box and text format.
        	this.day_label.visible = false;
        	this.day_label.color = new float[] {1.0f,1.0f,1.0f,1.0f};
            	
        	if(!sync)this.day_label.visible = false;
        	if(gps_always_on)
        	{
        		this.day_label.visible = false;
            	this.day_label.x = 0.01f;
            	this.day_label.y = 0.0560f;
            	this.day_label.w = 0.20f;
            	this.day_label.h = 0.045f;
            	
            	// In GPS mode the value is shown in metres to one decimal with an Accuracy prefix.
            	tm.putText("day_label",
    	    			"Accuracy: "+String.format("%.1f", this.day_label.val) + "m");
        	}
   			else
   			{
   				tm.putText("day_label",
    	    			String.format("%.1f", this.day_label.val));
   			}
    		
    	}
    	else 
    	{
    		this.day_label = tm.getObject("day_label");
		}

		if(this.compass != null)
	    {
			this.compass.mScreenWidth = mScreenWidth;
			this.compass.mScreenHeight = mScreenHeight;
			// The dial is (overall_scale+0.095)*wpix pixels on both axes, which is 0.895*wpix for
			// overall_scale 0.8, placed with its top at 0.14 of the screen height.
			float h = (overall_scale+0.095f)*this.wpix/mScreenHeight;

			float w = (overall_scale+0.095f)*this.wpix/mScreenWidth;
			float xx = 0.500f-w/2.0f;
	    	this.compass.max_move_lapse = 1.0f;
			// The compass centre in screen fractions is copied to the direction sprite, the child
			// and the pointer, so all three share it.
			this.compass.o_x = xx+w/2.0f;
			this.compass.o_y = 0.14f + h/2.0f;
        	// When the compass's logged flag is set, the computed geometry is written to the debug
        	// log on every frame.
        	if(compass.logged)
        	{
        		Log.d("p.xw", "x:"+String.valueOf(xx)+" w:"+String.valueOf(w));
        		Log.d("p.yh", "y:"+String.valueOf(0.14f)+" h:"+String.valueOf(h));
        		Log.d("p.WH", "W:"+String.valueOf(mScreenWidth)+" H:"+String.valueOf(mScreenHeight));
        		Log.d("p.oxy", "o_x:"+String.valueOf(this.compass.o_x)+" o_y:"+String.valueOf(this.compass.o_y));
        	}
    		this.compass.convertTextToTriangleInfo(xx*mScreenWidth, 0.14f*mScreenHeight, w*mScreenWidth, h*mScreenHeight, this.compass.s_x,   this.compass.s_y,   this.compass.s_w,   this.compass.s_h,compass.color);
    		
    		TextureObject comp_dir = compass_direction;
    		if(comp_dir != null)
        	{
    			comp_dir.mScreenWidth = mScreenWidth;
    			comp_dir.mScreenHeight = mScreenHeight;
    			// The direction height is three quarters of half the clock size: for clock_scale
    			// 0.74 that is 0.2775 of wpix, with the width scaled by the texture's s_ww/s_hh
    			// ratio.
    			float margin = (this.clock_scale/2.0f-(this.clock_scale/2.0f)*0.25f);
    			h = margin*this.wpix/mScreenHeight;
    			w = (this.compass_direction.s_ww/this.compass_direction.s_hh) * margin*this.wpix/mScreenWidth;
    			// The top is 0.06 plus half the dial height, placing the sprite just above the
    			// dial centre.
    			yy = 0.06f + (overall_scale+0.095f)*this.wpix/mScreenHeight/2;
    			
    			comp_dir.o_x = this.compass.o_x;
    	    	comp_dir.max_move_lapse = 0.75f;
    			comp_dir.o_y = this.compass.o_y;
    			comp_dir.convertTextToTriangleInfo((0.5f-w/2.0f)*mScreenWidth, yy*mScreenHeight, w*mScreenWidth, h*mScreenHeight, comp_dir.s_x,   comp_dir.s_y,   comp_dir.s_w,   comp_dir.s_h,comp_dir.color);
        	}
    		else
    		{
        		// Returning here delays the child and pointer lookups until a later frame, so they
        		// are fetched in order, one per frame at most.
        		compass_direction = texture_list.get("compass_direction");
        		// the child and the pointer depend on the direction texture
        		return;
    		}
       		comp_dir = compass_direction_child;
    		if(comp_dir != null)
        	{
    			comp_dir.mScreenWidth = mScreenWidth;
    			comp_dir.mScreenHeight = mScreenHeight;
    			// The child is 55% of half the clock size wide and 62.5% tall, and its width ratio
    			// divides by the direction texture's s_hh.
    			float margin = (this.clock_scale/2.0f- (this.clock_scale/2.0f)*0.45f);
    			h = (this.clock_scale/2.0f - (this.clock_scale/2.0f)*0.375f)*this.wpix/mScreenHeight;
    			w = (this.compass_direction_child.s_ww/this.compass_direction.s_hh) * margin*this.wpix/mScreenWidth;
    			yy = 0.042f + ((overall_scale+0.095f)*this.wpix/mScreenHeight)/2;
    			comp_dir.o_x = this.compass.o_x;
    	    	// The child copies the direction sprite's angle, so the direction sprite must be
    	    	// handled earlier in the same frame.
    	    	comp_dir.angle = compass_direction.angle;
    			comp_dir.o_y = this.compass.o_y;
    			comp_dir.convertTextToTriangleInfo((0.5f-w/2.0f)*mScreenWidth, yy*mScreenHeight, w*mScreenWidth, h*mScreenHeight, comp_dir.s_x,   comp_dir.s_y,   comp_dir.s_w,   comp_dir.s_h,comp_dir.color);
    		}
    		else
    		{
        		compass_direction_child = texture_list.get("compass_direction_child");
        		return;
    		}
    		comp_dir = compass_pointer;
    		if(comp_dir != null)
        	{
    	    	comp_dir.mScreenWidth = mScreenWidth;
    	    	comp_dir.mScreenHeight = mScreenHeight;
    			// The pointer spans about 95% of half the clock size, and its top is at the
    			// compass centre, so it extends downward from there.
    			float margin = (this.clock_scale/2.0f-(this.clock_scale/2.0f)*0.05f);
    			h = (this.clock_scale/2.0f - (this.clock_scale/2.0f)*0.055f)*this.wpix/mScreenHeight;
    			w = (this.compass_pointer.s_ww/this.compass_pointer.s_hh)* margin*this.wpix/mScreenWidth;
    			yy = 0.140f + (overall_scale+0.095f)*this.wpix/mScreenHeight/2;
    			// The pointer also follows the direction sprite's angle.
    			comp_dir.angle = compass_direction.angle;
    			comp_dir.o_x = this.compass.o_x;
    			comp_dir.o_y = this.compass.o_y;
    			comp_dir.convertTextToTriangleInfo((0.5f-w/2.0f)*mScreenWidth, yy*mScreenHeight, w*mScreenWidth, h*mScreenHeight, comp_dir.s_x,   comp_dir.s_y,   comp_dir.s_w,   comp_dir.s_h,comp_dir.color);
        	}
    		else
    		{
        		compass_pointer = texture_list.get("compass_pointer");
    		}
    	}
		else
		{
    		// Until the compass is cached, none of the three dial sprites is handled.
    		compass = texture_list.get("compass");
		}    	
    }
    
    

}
