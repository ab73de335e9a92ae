/*
 * Draws an analog clock. init_texture queues a randomly tinted face ("clock_label"), a translucent
 * backing in the same tint ("clock_color"), hour, minute and second hand sprites, and a
 * "clock_frame". On every child_update, the face is laid out at fixed screen fractions on the
 * first pass and animated afterwards. The backing and frame are sized slightly larger around the
 * same centre, and each hand's angle and position come from the current Calendar time, pivoting on
 * the face centre. Nothing is drawn until "clock_label" is present in the scene's texture list.
 */
package com.ixremex.lib;

import android.content.Context;

import com.bravivex.lib.BitmapTexture;
import com.bravivex.lib.GLRenderer;
import com.bravivex.lib.TextureObject;

import java.util.Calendar;
import java.util.Random;

public class GLNewWaktuSolat extends GLRenderer
{
	public GLNewWaktuSolat(Context context) 
    { 		
		super(context);
    }
	/**
	 * Face top-left corner as screen fractions: 0 until the first layout, then 0.08 and 0.025.
	 */
	float x=0;
    float y=0;

	@Override
	protected void child_update(long elapsedMillis, long elapsedTicks)
	{
		TextureObject label = sceneSprite.texture_list.get("clock_label");
		if (label != null)
		{
			// The face's height as a fraction of screen height, chosen so its pixel height equals
			// 0.25 of the width and the face stays square. On a 1080x1920 screen, ratio = 270/1920
			// = 0.140625, so the face is 270x270 px.
			float ratio = mScreenWidth * 0.25f/ mScreenHeight;
				
			// Lay out the clock face once, afterwards only animate it
			if (label.x != x * mScreenWidth)
			{				
				x = 0.08f;
				y = 0.025f;
				// The origin is the face centre: x + 0.125 is half the 0.25 width, and y + ratio/2
				// is half its height.
				label.o_x = x + 0.125f;
				label.o_y = y  + ratio/2;
				label.convertTextToTriangleInfo(x * mScreenWidth,y * mScreenHeight, 0.25f * mScreenWidth, ratio * mScreenHeight, label.s_x,label.s_y,label.s_w,label.s_h,label.color);
			}
			else
			{
				// Ticks are divided by 1000 before they are passed as the second argument.
				label.update(elapsedMillis,elapsedTicks/1000f);
			}
				
			TextureObject t = sceneSprite.texture_list.get("clock_color");
			if (t != null)
			{
				// The backing is 0.2625 of the width and square. It shifts left by half its extra
				// width, so xt = 0.08 − 0.00625 = 0.07375 and it shares the face centre.
				float fh = mScreenWidth * 0.2625f/ mScreenHeight;
				float fw = 0.2625f;
				float xt = x - (0.2625f - 0.25f)/2.0f;
				float yt = y - (fh - ratio)/2;
				t.convertTextToTriangleInfo(xt * mScreenWidth,yt * mScreenHeight, fw * mScreenWidth, fh * mScreenHeight, t.s_x,t.s_y,t.s_w,t.s_h,t.color);
			}
			TextureObject frame = sceneSprite.texture_list.get("clock_frame");
			if (frame != null)
			{
				// The frame is 0.2875 of the width, so xt = 0.08 − 0.01875 = 0.06125, centred the
				// same way.
				float fh = mScreenWidth * 0.2875f/ mScreenHeight;
				float fw = 0.2875f;
				float xt = x - (0.2875f - 0.25f)/2.0f;
				float yt = y - (fh - ratio)/2;
				frame.o_x = x + 0.125f;
				frame.o_y = y  + ratio/2;
				frame.convertTextToTriangleInfo(xt * mScreenWidth,yt * mScreenHeight, fw * mScreenWidth, fh * mScreenHeight, frame.s_x,frame.s_y,frame.s_w,frame.s_h,frame.color);
			}

			// Reads the time on every frame, using the device's default time zone.
			Calendar calendar = Calendar.getInstance();
			float hour = calendar.get(Calendar.HOUR_OF_DAY);
			float minute = calendar.get(Calendar.MINUTE);
			float seconds = calendar.get(Calendar.SECOND);
			float ms = calendar.get(Calendar.MILLISECOND);
	    	
	    	t = sceneSprite.texture_list.get("hour");
	    	if (t != null)
	    	{
	    		float hh = 0.65f * ratio/2f;
	    		// Hand width follows the sprite's s_ww/s_hh aspect at height hh, and tx centres
	    		// the hand horizontally on the face centre.
	    		float w = t.s_ww/t.s_hh*hh;
	    		float tx = x + 0.125f - w/2;
	    		// Pivot offset of the hand inside its sprite
	    		float ddd = 84;
	    		float ty = y  + ratio/2 - ddd/t.s_hh*hh;
	    	
	    		t.o_x = x + 0.125f;
	    		t.o_y = y  + ratio/2;
	    		
	    		// Fractional hours are folded into 12. At 13:30, hours = 13.5 becomes 1.5, and
	    		// 1.5·π·30/180 = π/4, so the angle is −π/4 (45°).
	    		float hours = hour + minute/60.0f + seconds/3600.0f;
				t.angle = -(float)((hours >= 12.0f ? hours - 12.0f : hours)*Math.PI * 360.0/12.0)/180.0f;
	    		t.convertTextToTriangleInfo(tx * mScreenWidth,ty * mScreenHeight, w * mScreenWidth, hh * mScreenHeight, t.s_x,t.s_y,t.s_w,t.s_h,t.color);
	    	}
	    	
		    t = sceneSprite.texture_list.get("minute");
		    if (t != null)
	    	{
		    	float hh = 0.9f * ratio/2f;
	    		float w = t.s_ww/t.s_hh*hh;
	    		float tx = x + 0.125f - w/2;
	    		float ddd = 150;
	    		float ty = y  + ratio/2 - ddd/t.s_hh*hh;
		    	
	    		t.o_x = x + 0.125f;
	    		t.o_y = y  + ratio/2;
	    		
	    		// At 15 minutes, 15·π·6/180 = π/2, so the angle is −π/2; the seconds add a smooth
	    		// fraction of a minute.
	    		t.angle = -(float)((minute + seconds/60.0f)*Math.PI * 360.0/60.0)/180.0f;
	    		t.convertTextToTriangleInfo(tx * mScreenWidth,ty * mScreenHeight, w * mScreenWidth, hh * mScreenHeight, t.s_x,t.s_y,t.s_w,t.s_h,t.color);
	    	}
		    
		    t = sceneSprite.texture_list.get("second");
		    if (t != null)
	    	{
		    	float hh = 1.0f * ratio/2f;
	    		float w = t.s_ww/t.s_hh*hh;
	    		float tx = x + 0.125f - w/2;
	    		float ddd = 55;
	    		float ty = y  + ratio/2 - ddd/t.s_hh*hh;
		    	
	    		t.o_x = x + 0.125f;
	    		t.o_y = y  + ratio/2;
	    		
	    		t.enabled_animate_angle = false;
	    		// Only whole seconds are used, so the hand steps once a second. The label and
	    		// frame below add milliseconds and turn continuously, in opposite directions.
	    		t.angle = -((float)(seconds)*(float)Math.PI * 360.0f/60.0f)/180.0f;
	    		// The clock label and frame turn with the seconds
	    		if (label != null)
	    		{	
	    			label.angle = -((ms/1000.0f + seconds)*(float)Math.PI * 360.0f/60.0f)/180.0f;
	    			// Angle animation is switched off only while go_inanimate is false.
	    			if (!label.go_inanimate)
	    				label.enabled_animate_angle = false;
	    		}
	    		if (frame != null)
    			{	
	    			frame.angle = (seconds + ms/1000.0f)*(float)Math.PI * 360.0f/60.0f/180.0f;
	    			if (!frame.go_inanimate)
	    				frame.enabled_animate_angle = false;
				}
	    		t.convertTextToTriangleInfo(tx * mScreenWidth,ty * mScreenHeight, w * mScreenWidth, hh * mScreenHeight, t.s_x,t.s_y,t.s_w,t.s_h,t.color);
	    	}
		}

	}  

	/**
	 * No per-session state to reset.
	 */
	@Override
	public void reset_param()
	{

	}
	/**
	 * Nothing to release on pause.
	 */
	@Override
	public void onPause()
	{
		
	}
	
	@Override
	protected void init_texture()
	{
		BitmapTexture t;
		// The backing is built first, but its colour is replaced once the face tint is chosen, and
		// it is added to the list after the face.
		BitmapTexture t_ = new BitmapTexture(null,"");
		t_.s_x = 23;
        t_.s_y = 129;
        t_.s_w = 205;
        t_.s_h = 192;

	    t_.color = new float[] { 0.75f,0.75f,0.75f,0.5f };
        t_.mode = 3;
        t_.texture_index = 0;
        
        t_.z_order = 1;
        t_.visible = true;
		t_.ServiceID = "clock_color";	
        t_.touch_filtered = false;

        t = new BitmapTexture(null,"");
        t.x = 0.05f;
        t.w = 0.3f;
        t.y = 0.05f;
        t.h = 0.15f;

        t.s_x = 0;
        t.s_y = 0;
        t.s_w = 400;
        t.s_h = 400;
        
        // Pick a random clock color
    	switch ( new Random().nextInt(8))
		{
			case 0:
				t.color = new float[] { 1f,0f,0f,1f };;
				break;
			case 1:
				t.color = new float[] { 0f,1f,0f,1f };;
				break;
			case 2:
				t.color = new float[] { 0f,0f,1f,1f };;
				break;
			case 3:
				t.color = new float[] { 0f,0.5f,1f,1f };;
				break;
			case 4:
				t.color = new float[] { 1f,1f,0f,1f };;
				break;
			case 5:
				t.color = new float[] { 1f,0f,1f,1f };;
				break;
			case 6:
				t.color = new float[] { 0f,1f,1f,1f };;
				break;
			default:
				t.color = new float[] { 1f,1f,1f,1f };;
				break;
		}
    	
	    // The backing copies the face's RGB at alpha 0.23, replacing the grey set above.
	    t_.color = new float[] { t.color[0], t.color[1], t.color[2], 0.23f};
        t.mode = 5;
        t.texture_index = 0;
		t.resource_file = false;
		t.filename = "imp_images.png";

		t.ServiceID = "clock_label";
        t.z_order = 2;
        t.visible = true;

        // The face is added before its backing; z_order 2 against 1 orders them by depth.
        bitmap_list.add(t);
		bitmap_list.add(t_);

		t = new BitmapTexture(null, "");

		t.s_x = 329;
        t.s_y = 3;
        t.s_w = 154;
        t.s_h = 362;
	    t.color = new float[] { 1f,0.75f,0f,0.75f };;
        t.mode = 3;
        t.texture_index = 0;
        t.z_order = 2;
        t.ServiceID = "hour";
        t.visible = true;

        bitmap_list.add(t);	
    	
        t = new BitmapTexture(null, "");

		t.s_x = 728;
        t.s_y = 83;
        t.s_w = 68;
        t.s_h = 515;
	    t.color = new float[] { 1f,0.85f,0f,0.75f };;
        t.mode = 3;
        t.texture_index = 0;
        t.z_order = 3;
        t.ServiceID = "minute";
        t.visible = true;

        bitmap_list.add(t);	
        
        t = new BitmapTexture(null, "");

		t.s_x = 618;
        t.s_y = 399;
        t.s_w = 23;
        t.s_h = 193;
	    t.color = new float[] { 1f,0f,0f,1f };;
        t.mode = 3;
        t.texture_index = 0;
        t.z_order = 4;
        t.ServiceID = "second";
        t.visible = true;
		
        bitmap_list.add(t);	
	
		t = new BitmapTexture(null, "");

		t.s_x = 0;
        t.s_y = 400;
        t.s_w = 400;
        t.s_h = 400;
        
	    t.color = new float[] { 0.75f,0.75f,0.75f,0.75f };;
	    t.color2 = new float[] { 0.95f,0.95f,0.0f,0.45f };
	    
        t.mode = 5;
		t.z_order = 3;
        t.visible = true;
		t.texture_index = 0;
		t.resource_file = false;
		t.filename = "imp_images.png";
		t.ServiceID = "clock_frame";
		t.angle = 0.0f;

		bitmap_list.add(t);
	}

	/**
	 * No settings are read, so there is nothing to reload.
	 */
	@Override
	public void reloadsettings()
	{
	}
}
