package com.ixremex.lib;
import com.bravivex.lib.GLRenderer;
import com.bravivex.lib.TextureObject;

import de.ailis.pherialize.MixedArray;
import java.util.ArrayList;
import java.util.Random;

public class GLSignageCore extends GLRenderer
{
	float bottom_h=(float)0.1f;
	float bottom_x=(float)0.249f;
	float bottom_w=(float)0.749f;
	float bottom_y=(float)0.9f;
	
	float left_w=(float)0.249f;
	float left_x=(float)0;
	float left_y=(float)0.08f;
	float left_h=(float)0.92f;
	
	public float content_x=(float)0.249f;
	public float content_y=(float)0.09f;
	public float content_w=(float)0.749f;
	public float content_h=(float)0.80f;
	
	public boolean display_content=false;
	public boolean reduced_mode=false;
	
	//Scrolling doctor queue list
	public long queue_scroll_lapse=0;
	public ArrayList<MixedArray> queue_list=null;
	public boolean horizontal_align;
	public boolean top_align;
	public boolean doctor_list_enabled=false;
	public boolean second_visible=false;
	public float doctor_list_backgnd_color[];
	public boolean printer_display_mode=false;
	public boolean single_mode=false;
	public boolean committee_display_toggle;
	
	public boolean square_mode=false;
	/**
	 * Lays out the two doctor panels and their backgrounds. A panel is rebuilt, with a new random
	 * fly-in start, only when its target x differs from its current x. The background is rebuilt
	 * only inside its panel's rebuild, so the two always move together. Visibility is refreshed on
	 * every call. Layout overrides run in a fixed order: square_mode beats full-screen content
	 * (display_content without reduced_mode), which beats the default content area.
	 */
	void update_doctor_list(boolean left_aligned,long time,long elapsed_time) 
	{
		TextureObject obj = sceneSprite.texture_list.get("specialist1");
		
		if(obj!=null)
		{
			// Both panels show either as a plain doctor list while no content is shown, or as a
			// confer panel when the committee toggle is on and content or square mode is active.
			if(doctor_list_enabled==true && display_content==false)
			{
				//Not confer panel
				obj.visible=true;
			}
			else if((this.committee_display_toggle==true) && (this.display_content || this.square_mode))
			{				
				//Confer panel
				obj.visible=true;				
			}
			else
				obj.visible=false;
			
			float newx=content_x+((float)0.01f);
			if(display_content && !reduced_mode)
				newx=(float)0.01f;
			if(square_mode)
				newx=left_x;
			
			// Comparing pixel x stops the panel from being re-randomised on every frame. It is
			// relaid only after the mode or area changes.
			if(obj.x!=mScreenWidth*newx)
			{			
				// Fractions here count up from the bottom, the flip of the top-based content_y.
				// With defaults, 1-(0.80+0.09)+0.40 gives 0.51.
				float newy=bottom_h+(content_h/2);										
				// maxhalf is half the area height less 2% margin: 0.80*0.98/2 gives 0.392.
				float maxhalf=(float)(content_h*0.98f/2);
				if(display_content && !reduced_mode)
					maxhalf=(float)(0.49f);							
				if(square_mode)
					maxhalf=(float)((left_h*0.98f)/2);
								
				// The gap of 1% of the screen height is turned into a width fraction so it is the
				// same in pixels on both axes. At 1920x1080 this is 10.8/1920, about 0.0056.
				float neww=(content_w)-((float)(mScreenHeight*0.01f)/(float)mScreenWidth);
				if(display_content && !reduced_mode)
					neww=(float)(1-((float)(mScreenHeight*0.01f)/(float)mScreenWidth));
				if(square_mode)
					neww=left_w-((float)(mScreenHeight*0.01f)/(float)mScreenWidth);
				
				if(top_align==false && horizontal_align==true)
				{
					newy=(float)(1-(content_h+content_y))+(content_h/2);
					// With only one panel shown, it is centred in the upper half instead of the
					// whole area.
					if(single_mode==true || second_visible==false)
						newy=(float)(1-(content_h+content_y))+(maxhalf/2);
				}
				else if(single_mode==true || second_visible==false)
				{
					if(top_align==false)
						newy=bottom_h+(maxhalf*2/3);
					else
						newy=bottom_h+(maxhalf/3);
				}
				
				if(display_content && !reduced_mode)
				{
					// In full-screen content one panel sits at a third of the height, two share
					// the middle.
					newy=(single_mode==true || second_visible==false)?(float)(0.33333334f):(float)(0.50f);
				}
				
				if(square_mode)
				{
					newy=(float)(1-(left_h+left_y))+(left_h/2);
					if(single_mode==true || second_visible==false)
						newy=(float)(1-(left_h+left_y))+(maxhalf/2);
				}
				
				obj.convertTextToTriangleInfo(mScreenWidth*newx,
						(mScreenHeight)*newy,
						(mScreenWidth)*neww,
						(float)maxhalf*(float)mScreenHeight,
						obj.s_x,obj.s_y,obj.s_w,obj.s_h,obj.color);
				
				// nextInt(16)-5 spans -5..10, so the start x runs from -0.5 to 1.0 screen widths.
				obj.xx=(float)(new Random().nextInt(16)-5)*(mScreenWidth)/10.0f;
				
				// The start y is the bottom, the middle or the top edge of the screen.
				switch(new Random().nextInt(3))
				{
				case 0:	
					obj.yy=(float)mScreenHeight*(float)0; break;
				case 1:
					obj.yy=(float)mScreenHeight*(float)0.5f; break;
				case 2:
					obj.yy=(float)mScreenHeight*(float)1; break;
				}			
				
				// random starting rotation
				int default_r_count=(int)60;
				float rx=default_r_count;
				switch(new Random().nextInt(6))
				{
				case 0:
					rx=-30;
					break;
				case 1:
					rx=-45;
					break;
				case 2:
					rx=-15; break;
				case 3:
					rx=30; break;
				case 4:	rx=45; break;
				}
				
				obj.xx=(float)(new Random().nextInt(16)-5)*(mScreenWidth)/10.0f;
				obj.angle=0f;
				obj.animated_angle=(float)rx*3.1415927f*360/default_r_count/180;
				obj.hh=0;
				obj.ww=0;
				
				// Restarting move_lapse replays the fly-in from xx/yy over 0.85.
				obj.move_lapse=0;
				obj.max_move_lapse=(float)0.85f;
				
				// The background reuses the panel's geometry, but starts at content_x without the
				// 0.01 inset, so it frames the text.
				obj = sceneSprite.texture_list.get("specialist1_back");
				if(obj!=null)
				{
					if(doctor_list_enabled==true && display_content==false)
					{
						//Not confer panel
						obj.visible=true;
					}
					else if((this.committee_display_toggle==true) && (this.display_content || this.square_mode))
					{
						//Confer panel
						obj.visible=true;
					}
					else
						obj.visible=false;
					
					obj.color=this.doctor_list_backgnd_color;
					
					newx=(float)(content_x);
					if(display_content && !reduced_mode)
						newx=(float)0;
					if(square_mode)
						newx=left_x;
						
					newy=bottom_h+(content_h/2.0f);
					maxhalf=(float)(content_h*0.98f/2);
					if(display_content && !reduced_mode)
						maxhalf=(float)(0.49f);							
					if(square_mode)
						maxhalf=(float)((left_h*0.98f)/2);
					
					neww=(content_w)-((float)(mScreenHeight*0.01f)/(float)mScreenWidth);
					if(display_content && !reduced_mode)
						neww=(float)(1-(mScreenHeight*0.01f)/(float)mScreenWidth);
					if(square_mode)
						neww=left_w-((float)(mScreenHeight*0.01f)/(float)mScreenWidth);
						
					if(top_align==false && horizontal_align==true)
					{
						newy=(float)(1-(content_h+content_y))+(content_h/2);
						if(single_mode==true || second_visible==false)
							newy=(float)(1-(content_h+content_y))+(maxhalf/2);
					}
					else if(single_mode==true || second_visible==false)
					{
						if(top_align==false)
							newy=bottom_h+(maxhalf*2/3);
						else
							newy=bottom_h+(maxhalf/3);
					}
					
					if(display_content && !reduced_mode)
					{
						newy=(single_mode==true || second_visible==false)?(float)(0.33333334f):0.50f;
					}
					
					if(square_mode)
					{
						newy=(float)(1-(left_h+left_y))+(left_h/2);
						if(single_mode==true || second_visible==false)
							newy=(float)(1-(left_h+left_y))+(maxhalf/2);
					}
					
					obj.convertTextToTriangleInfo(mScreenWidth*newx,
							(mScreenHeight)*newy,
							(mScreenWidth)*neww,
							(float)maxhalf*(float)mScreenHeight,
							obj.s_x,obj.s_y,obj.s_w,obj.s_h,obj.color);
					
					obj.xx=(float)(new Random().nextInt(16)-5)*(mScreenWidth)/10.0f;
										
					switch(new Random().nextInt(3))
					{
					case 0:	
						obj.yy=(float)mScreenHeight*(float)0; break;
					case 1:
						obj.yy=(float)mScreenHeight*(float)0.5f; break;
					case 2:
						obj.yy=(float)mScreenHeight*(float)1; break;
					}
					
					default_r_count=60;
					rx=default_r_count;
					switch(new Random().nextInt(6))
					{
					case 0:
						rx=-30;
						break;
					case 1:
						rx=-45;
						break;
					case 2:
						rx=-15; break;
					case 3:
						rx=30; break;
					case 4:	rx=45; break;
					}
					
					obj.xx=(float)(new Random().nextInt(16)-5)*(mScreenWidth)/10.0f;
					obj.angle=0f;
					obj.animated_angle=(float)rx*3.1415927f*360/default_r_count/180;
					obj.hh=0;
					obj.ww=0;
					
					obj.move_lapse=0;
					obj.max_move_lapse=(float)0.85f;
				}
			}			
		}
		
		// Checked outside the rebuild so the background follows the flags even when nothing moved.
		obj = sceneSprite.texture_list.get("specialist1_back");
		if(obj!=null)
		{
			if(doctor_list_enabled==true && display_content==false)
			{
				//Not confer panel
				obj.visible=true;
			}
			else if((this.committee_display_toggle==true) && (this.display_content || this.square_mode))
			{
				//Confer panel
				obj.visible=true;				
			}
			else
				obj.visible=false;
		}
		
		obj = sceneSprite.texture_list.get("specialist2");
		if(obj!=null)
		{
			float newx=content_x+((float)0.01f);
			if(display_content && !reduced_mode)
				newx=(float)0.01f;
			if(square_mode)
				newx=left_x;
			
			// The second panel follows the same rules but shows only when second_visible is set.
			if(doctor_list_enabled==true && display_content==false)
			{
				//Not confer panel
				obj.visible=second_visible;
			}
			else if((this.committee_display_toggle==true) && (this.display_content || this.square_mode))
			{
				//Confer panel
				obj.visible=second_visible;
			}
			else
				obj.visible=false;
			
			

			if(obj.x!=mScreenWidth*newx)
			{
				// The second panel occupies the lower half, starting at bottom_h, under
				// specialist1.
				float newy=bottom_h;
				float neww=content_h*0.98f/2;
				float maxhalf=(float)(neww);
				
				if(display_content && !reduced_mode)
					maxhalf=(float)(0.49f);
				
				if(square_mode)
					maxhalf=(float)((left_h*0.98f)/2);
				
				float ww=mScreenHeight;
				float hh=mScreenWidth;
				
				newy=bottom_h;
				if(top_align==false && horizontal_align==true)
				{
					newy=(float)(1-(content_h+content_y));					
				}
				
				neww=(content_w)-((float)(mScreenHeight*0.01f)/(float)mScreenWidth);
				if(display_content && !reduced_mode)
					neww=(float)(1-(mScreenHeight*0.01f)/(float)mScreenWidth);
				if(square_mode)
					neww=left_w-((float)(mScreenHeight*0.01f)/(float)mScreenWidth);
				
				if(display_content && !reduced_mode)
					newy=(float)0;
				if(square_mode)
					newy=bottom_h;
				
				obj.convertTextToTriangleInfo(mScreenWidth*newx,
						(mScreenHeight)*newy,
						(mScreenWidth)*neww,
						(float)maxhalf*(float)mScreenHeight,
						obj.s_x,obj.s_y,obj.s_w,obj.s_h,obj.color);
				
				obj.xx=(float)(new Random().nextInt(16)-5)*(mScreenWidth)/10.0f;
				
				switch(new Random().nextInt(3))
				{
				case 0:	
					obj.yy=(float)mScreenHeight*(float)0; break;
				case 1:
					obj.yy=(float)mScreenHeight*(float)0.5f; break;
				case 2:
					obj.yy=(float)mScreenHeight*(float)1; break;
				}				
				
				int default_r_count=(int)60;
				float rx=default_r_count;
				switch(new Random().nextInt(6))
				{
				case 0:
					rx=-30;
					break;
				case 1:
					rx=-45;
					break;
				case 2:
					rx=-15; break;
				case 3:
					rx=30; break;
				case 4:	rx=45; break;
				}
				
				obj.xx=(float)(new Random().nextInt(16)-5)*(mScreenWidth)/10.0f;
				obj.angle=0f;
				obj.animated_angle=(float)rx*3.1415927f*360/default_r_count/180;
				obj.hh=0;
				obj.ww=0;
				
				obj.move_lapse=0;
				obj.max_move_lapse=(float)0.85f;
	
				obj = sceneSprite.texture_list.get("specialist2_back");
				if(obj!=null)
				{
					if(doctor_list_enabled==true && display_content==false)
					{
						//Not confer panel
						obj.visible=second_visible;
					}
					else if((this.committee_display_toggle==true) && (this.display_content || this.square_mode))
					{
						//Confer panel
						obj.visible=second_visible;
					}
					else
						obj.visible=false;
					
					obj.color=this.doctor_list_backgnd_color;
					
					newx=(float)(content_x);
					if(display_content && !reduced_mode)
						newx=(float)0;
					if(square_mode)
						newx=left_x;
						
					newy=bottom_h;
					maxhalf=(float)(content_h*0.98f/2);
					if(display_content && !reduced_mode)
						maxhalf=(float)(0.49f);						
					if(square_mode)
						maxhalf=(float)((left_h*0.98f)/2);
					
					neww=(content_w)-((float)(mScreenHeight*0.01f)/(float)mScreenWidth);
					if(display_content && !reduced_mode)
						neww=(float)(1-(mScreenHeight*0.01f)/(float)mScreenWidth);
					if(square_mode)
						neww=left_w-((float)(mScreenHeight*0.01f)/(float)mScreenWidth);
					
					if(top_align==false && horizontal_align==true)
					{
						newy=(float)(1-(content_h+content_y));					
					}
					
					if(display_content && !reduced_mode)
						newy=(float)0;
					if(square_mode)
						newy=bottom_h;
					
					obj.convertTextToTriangleInfo(mScreenWidth*newx,
							(mScreenHeight)*newy,
							(mScreenWidth)*neww,
							(float)maxhalf*(float)mScreenHeight,
							obj.s_x,obj.s_y,obj.s_w,obj.s_h,obj.color);
					
					obj.xx=(float)(new Random().nextInt(16)-5)*(mScreenWidth)/10.0f;
					
					
					switch(new Random().nextInt(3))
					{
					case 0:	
						obj.yy=(float)mScreenHeight*(float)0; break;
					case 1:
						obj.yy=(float)mScreenHeight*(float)0.5f; break;
					case 2:
						obj.yy=(float)mScreenHeight*(float)1; break;
					}
					
					default_r_count=60;
					rx=default_r_count;
					switch(new Random().nextInt(6))
					{
					case 0:
						rx=-30;
						break;
					case 1:
						rx=-45;
						break;
					case 2:
						rx=-15; break;
					case 3:
						rx=30; break;
					case 4:	rx=45; break;
					}
					
					obj.xx=(float)(new Random().nextInt(16)-5)*(mScreenWidth)/10.0f;
					obj.angle=0f;
					obj.animated_angle=(float)rx*3.1415927f*360/default_r_count/180;
					obj.hh=0;
					obj.ww=0;
					
					obj.move_lapse=0;
					obj.max_move_lapse=(float)0.85f;
				}
			}			
		}

		// Kept in step with the flags on every call, as for specialist1_back.
		obj = sceneSprite.texture_list.get("specialist2_back");
		if(obj!=null)
		{
			if(doctor_list_enabled==true && display_content==false)
			{
				//Not confer panel
				obj.visible=second_visible;
			}
			else if((this.committee_display_toggle==true) && (this.display_content || this.square_mode))
			{
				//Confer panel
				obj.visible=second_visible;
			}
			else
				obj.visible=false;
		}
	}
	
	/**
	 * Scrolls queue entries right to left along the bottom bar. queue_list must be non-null. The
	 * first four entries are skipped unless printer_display_mode is set.
	 */
	void update_queue_scroll(boolean completely_created,long time,long elapsed_time) 
	{
		int i=4;
		if(printer_display_mode)
		{
			i=0;
		}
			
		// Scrolling needs at least one entry past the skipped ones: 5 entries normally, 1 in
		// printer mode.
		int tick_max=(i+1);
		
		if(queue_list.size()>=tick_max)
		{
			queue_scroll_lapse+=elapsed_time;
			
			// 15000 ms of accumulated time moves the strip half a screen width, so 30000 ms moves
			// it one full width.
			float lapsed=(float)((float)queue_scroll_lapse/(float)15000.0f)*0.5f;
			float item_height=(float)(bottom_h*0.96f);
			
			// The strip starts at the right edge of the bar and moves left as lapsed grows.
			float start_x=bottom_x+bottom_w-(float)lapsed;
			// This centres the item vertically in the bar, using bottom-based fractions. With
			// defaults, 1-(0.9+0.1)+0.05-0.048 gives 0.002.
			float start_y=1-(bottom_y+bottom_h)+(bottom_h/2)-(item_height/(float)2);
			
			// The width is converted so each unit is square in pixels. At 1920x1080 with
			// item_height 0.096, this gives 0.096*1080*2/1920, which is 0.108.
			float width=(float)mScreenHeight*(float)item_height*2/(float)mScreenWidth;
			float y=start_y;
			for(i=(printer_display_mode)?0:4;i<queue_list.size();i++)
			{
				DrawQueueUnit(completely_created,elapsed_time,i,start_x,y,width,item_height);			
				start_x+=width*1.05f;
			}
	
			float total_unit=(float)((float)i-(float)((printer_display_mode)?0:4));
			// Once the whole strip has passed the bar's width, the scroll restarts from the right.
			if(lapsed>(bottom_w+((float)total_unit*width)))
			{
				queue_scroll_lapse=0;
			}
		}
		
		// hide the remaining unused queue slots
		for(;i<=18;i++)
		{
			DrawQueueUnit(false,elapsed_time,i,0,0,0,0);			
		}
	}
}
