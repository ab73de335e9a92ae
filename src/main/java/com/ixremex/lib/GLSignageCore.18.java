package com.ixremex.lib;
import android.graphics.Color;
import android.util.Log;

import com.bravivex.lib.BitmapTexture;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.GLRenderer;
import com.bravivex.lib.TextObject;

import de.ailis.pherialize.MixedArray;
import de.ailis.pherialize.Pherialize;
import org.json.JSONObject;

/**
 * Extends GLRenderer with signage widgets; the methods only append BitmapTexture and TextObject
 * entries to bitmap_list and tm, and each is found again later by its ServiceID or text name.
 */
public class GLSignageCore extends GLRenderer
{
	protected String venueid;
	public int total_queue_unit;
	
	
	public boolean digital_mode = false;
	
	public boolean tawaf_direction = false;
	
	public boolean clock_square_backgnd = false;
	public float[] digital_clock_color = null;
	public float[] backgnd_color = null;
	public float[] backgnd_color2 = null;
	public float[] rotate_text_color = null;
	
	public boolean disable_clock_rotate = false;
	
	/**
	 * Builds one service button from the JSON: a visible base panel and title, plus hidden cap,
	 * "NEXT", "CALLING" and "IN QUEUE" overlays, all keyed by the "Service" value.
	 */
	public void gen_service_button(JSONObject data)
	{
		Log.d("jss",data.toString());
		BitmapTexture b = new BitmapTexture(null,"");
		b.s_x=405;
		b.s_y=1400;
		b.s_w=600f;
		b.s_h=400f;
		
		b.color = new float[]{0.0f,0.0f,1.0f,0.85f};
		b.color2 = new float[]{0.0f,1.0f,1.0f,0.85f};
		b.resource_file = false; 
		b.filename = "venue_location.png";
		b.ServiceID = "button_"+data.optString("Service");
		b.touch_filtered = false;
		b.mode = 5;
		b.visible=true;
		b.texture_index = 0;
		b.z_order = 3;
		bitmap_list.add(b);
		
		String title = data.optString("Title");
		// Falls back to the service name when Title is missing or empty.
		if (title.length()==0)
			title = data.optString("Service");
		
		TextObject t = new TextObject(title,new float[]{1.0f,1.0f,1.0f,1.0f});
		t.z_order = 4;
		t.visible=true;
		
		String tobjname = "button_title_"+data.optString("Service");
		Log.d("st",tobjname);
		tm.addText(tobjname,t);
		
		
		b = new BitmapTexture(null,"");
		b.s_x=23f;
		b.s_y=129f;
		b.s_w=205f;
		b.s_h=192f;
		
		b.color = new float[]{1.0f,1.0f,1.0f,1.0f};
		b.color2 = new float[]{1.0f,1.0f,1.0f,1.0f};
		
		b.mode = 3;
		b.z_order = 4;
		b.texture_index = 0;
		b.touch_filtered = false;
		b.visible = false;
		
		b.ServiceID = "button_cap_"+data.optString("Service");
		bitmap_list.add(b);
		
       
		// Needs a non-empty title: if both Title and Service are empty, charAt(0) throws
		// StringIndexOutOfBoundsException after the first panel and text are already added.
		String letter = String.format("%c", title.charAt(0)).toUpperCase();
		t = new TextObject(letter,new float[]{1.0f,0.0f,0.0f,1.0f});
		t.z_order = 5;
		t.visible=true;
		tm.addText("cap_title_"+data.optString("Service"),t);
		
		
		b = new BitmapTexture(null,"");
		b.s_x=405;
		b.s_y=1400;
		b.s_w=600f;
		b.s_h=400f;
		
		b.color = new float[]{1.0f,1.0f,1.0f,0.6f};
		b.color2 = new float[]{1.0f,1.0f,1.0f,0.6f};
		b.mode = 5;
		b.z_order = 4;
		b.resource_file = false; 
		b.filename = "venue_location.png";
		b.texture_index = 0;
		b.touch_filtered = false;
		b.visible = false;
		b.ServiceID = "nextnum_"+data.optString("Service");
		bitmap_list.add(b);
		
		
		t = new TextObject(letter,new float[]{1.0f,0.5f,0.0f,0.8f});
		t.z_order = 5;
		t.visible=true;
		tm.addText("nqueue_"+data.optString("Service"),t);
		
		t = new TextObject("NEXT",new float[]{0.0f,0.0f,0.0f,0.5f});
		t.z_order = 5;
		t.visible=true;
		tm.addText("nqueue_title_"+data.optString("Service"),t);
		
	
		b = new BitmapTexture(null,"");
		b.s_x=405;
		b.s_y=1400;
		b.s_w=600f;
		b.s_h=400f;
		
		b.color = new float[]{1.0f,1.0f,1.0f,0.6f};
		b.color2 = new float[]{1.0f,1.0f,1.0f,0.6f};
		b.mode = 5;
		b.z_order = 4;
		b.resource_file = false; 
		b.filename = "venue_location.png";
		b.texture_index = 0;
		b.touch_filtered = false;
		b.visible = false;
		b.ServiceID = "calling_"+data.optString("Service");
		bitmap_list.add(b);
		
		
		t = new TextObject(letter,new float[]{1.0f,0.5f,0.0f,0.8f});
		t.z_order = 5;
		t.visible=true;
		tm.addText("ccall_"+data.optString("Service"),t);
		
		t = new TextObject("CALLING",new float[]{0.0f,0.0f,0.0f,0.5f});
		t.z_order = 5;
		t.visible=true;
		tm.addText("ccall_title_"+data.optString("Service"),t);
		
		
		b = new BitmapTexture(null,"");
		b.s_x=405;
		b.s_y=1400;
		b.s_w=600f;
		b.s_h=400f;
		
		b.color = new float[]{1.0f,1.0f,1.0f,0.6f};
		b.color2 = new float[]{1.0f,1.0f,1.0f,0.6f};
		b.mode = 5;
		b.z_order = 4;
		b.resource_file = false; 
		b.filename = "venue_location.png";
		b.texture_index = 0;
		b.touch_filtered = false;
		b.visible = false;
		b.ServiceID = "inqueue_"+data.optString("Service");
		bitmap_list.add(b);
		
		
		t = new TextObject(letter,new float[]{1.0f,0.5f,0.0f,0.8f});
		t.z_order = 5;
		t.visible=true;
		tm.addText("inqueue_"+data.optString("Service"),t);
		
		t = new TextObject("IN QUEUE",new float[]{0.0f,0.0f,0.0f,0.5f});
		t.z_order = 5;
		t.visible=true;
		tm.addText("inqueue_title_"+data.optString("Service"),t);
		
	}
	
	
	
	/**
	 * Adds one counter unit: two panels, a section image, a lapse-time backdrop and four texts,
	 * all named with the 1-based number index2, so index 0 yields "qunit_1" and "KAUNTER 1".
	 */
	public void create_queue_unit(boolean vis,int index)
	{			
		int index2 = index;
		
		index2++;
		
		
		BitmapTexture b = new BitmapTexture(null,"");
		b.s_x=405;
		b.s_y=1400;
		b.s_w=600f;
		b.s_h=400f;
		
		b.color = new float[]{0.0f,0.0f,1.0f,0.75f};
		b.color2 = new float[]{0.0f,1.0f,1.0f,0.75f};
		b.resource_file = false; 
		b.filename = "venue_location.png";
		b.ServiceID = "qunit_"+String.valueOf(index2);
		b.touch_filtered = false;
		b.mode = 5;
		b.visible=vis;
		b.texture_index = 0;
		b.z_order = 5;
		
		// units after the fourth are placed on lower layers
		if (index>=4)
			b.z_order=-1;
		
		// Adds to bitmap_list are done under _mutex here, unlike gen_service_button and parts of
		// create_progress.
		_mutex.lock();
		bitmap_list.add(b);
		_mutex.unlock();
		
		b = new BitmapTexture(null,"");
		b.s_x=430;
		b.s_y=1425;
		b.s_w=550f;
		b.s_h=350f;
		
		b.color = new float[]{1.0f,0.5f,0.0f,0.4f};
		b.resource_file = false; 
		b.filename = "venue_location.png";
		b.ServiceID = "qunit_sub_"+String.valueOf(index2);
		b.touch_filtered = false;
		b.mode = 5;
		b.visible=vis;
		b.texture_index = 0;
		b.z_order = 6;
		
		if (index>=4)
			b.z_order=0;
		
		_mutex.lock();
		bitmap_list.add(b);
		_mutex.unlock();
		

		
		TextObject t = new TextObject("KAUNTER "+String.valueOf(index2),new float[]{1.0f,1.0f,1.0f,1.0f});
		t.z_order = 7;
		
		if (index>=4)
			t.z_order=1;
		
		t.visible=vis;
		
		String tobjname = "qunit_counter_"+String.valueOf(index2);
		tm.addText(tobjname,t);
		
		
			b = new BitmapTexture(null,"");
			
			b.color = new float[]{1.0f,1.0f,1.0f,1.0f};
			b.resource_file = false; 
			b.filename = "venue_location.png";
			b.filename = "section.png";
			b.ServiceID = "qunit_section_"+String.valueOf(index2);
			b.touch_filtered = false;
			b.mode = 5;
			b.visible=vis;
			b.texture_index = 0;
			b.z_order = 7;
			
			if (index>=4)
				b.z_order=1;
			
			_mutex.lock();
			bitmap_list.add(b);
			_mutex.unlock();
			
			 // Starting number text is "000" plus the unit number, so unit 12 gives "00012" rather
			 // than a fixed width.
			 t = new TextObject("000"+String.valueOf(index2),new float[]{1.0f,1.0f,1.0f,1.0f});
			t.z_order=6;
			
			if (index>=4)
				t.z_order=0;
			
			t.visible=vis;
			tobjname = "qunit_number_"+String.valueOf(index2);
			tm.addText(tobjname,t);
			
					b = new BitmapTexture(null,"");
					b.s_x=23f;
					b.s_y=129f;
					b.s_w=205f;
					b.s_h=192f;
					b.color = new float[]{0.25f,0.25f,0.25f,0.68f};
					b.color2 = new float[]{0.0f,0.95f,0.15f,0.88f};
					
					b.mode = 3;
					b.z_order=6;
					if (index>=4)
						b.z_order=0;
					
					b.texture_index = 0;
					b.visible= vis ;
					b.ServiceID = "lapse_backgnd_"+String.valueOf(index2);
					_mutex.lock();
					bitmap_list.add(b);
					_mutex.unlock();
					
					t = new TextObject("00:00",new float[]{1.0f,1.0f,1.0f,1.0f});
					t.z_order=7;
					if (index>=4)
						t.z_order=1;
					t.visible=vis;
					tm.addText("lapse_time_"+String.valueOf(index2),t);

	}
	
	/**
	 * Creates units 0 to total_queue_unit-1; zero or a negative count creates none, and repeated
	 * calls add duplicates under the same names.
	 */
	public void create_q_display_unit(boolean vis)
	{
		for (int i=0;i<total_queue_unit;i++)
		{
			create_queue_unit(vis,i);
		}
	}
	
	/**
	 * Builds the progress widget, the hidden "end" panel, the two border images and the delay info
	 * panel.
	 */
	public void create_progress(boolean vis)
	{
		BitmapTexture b = new BitmapTexture(null,"");
		
		b.s_x=23f;
		b.s_y=129f;
		b.s_w=205f;
		b.s_h=192f;
		b.color = new float[]{1.0f,1.0f,1.0f,0.68f};
		b.color2 = new float[]{0.0f,0.95f,0.15f,0.88f};
		
		b.mode = 3;
		b.z_order=3;
		b.texture_index = 0;
		b.visible= vis;
		b.ServiceID = "progress_backgnd";
		_mutex.lock();
		bitmap_list.add(b);
		_mutex.unlock();
		
		
		TextObject t = new TextObject("100",new float[]{1.0f,1.0f,1.0f,1.0f});
		t.z_order=4;
		t.visible=vis;
		tm.addText("progress_text",t);
		
		b = new BitmapTexture(null,"");
		
		b.s_x=23f;
		b.s_y=129f;
		b.s_w=205f;
		b.s_h=192f;
		b.color = new float[]{0.35f,0.35f,0.35f,0.65f};
		b.color2 = new float[]{0.15f,0.15f,0.15f,0.75f};
		
		b.mode = 3;
		b.texture_index = 0;
		b.z_order = 1;
		b.visible = true;
		b.visible = false;
		b.ServiceID = "end";
		b.touch_filtered = false;
		bitmap_list.add(b);
		
		
		b = new BitmapTexture(null,"");
		
		b.s_x=656f;
		b.s_y=183f;
		b.s_w=67f;
		b.s_h=123f;
		
		b.x = 0.14f;
		b.w = 0.10f;
		b.h = 0.12f;
		// Anchors the border 0.01 below the top edge in normalized units: with h 0.12, y is 1.0 -
		// 0.13 = 0.87.
		b.y = 1.0f-(b.h+0.01f);
		
		b.color = new float[]{1.0f,1.0f,1.0f,1.0f};
		
		b.mode = 3;
		b.texture_index = 0;
		b.z_order = 1;
		b.visible = true;
		b.ServiceID = "border_left";
		b.touch_filtered = false;
		bitmap_list.add(b);
		
		
		b = new BitmapTexture(null,"");
		
		b.s_x=656f;
		b.s_y=183f;
		b.s_w=67f;
		b.s_h=123f;
		
		b.x = 0.76f;
		b.w = 0.10f;
		b.h = 0.12f;
		b.y = 1.0f-(b.h+0.01f);
		
		b.color = new float[]{1.0f,1.0f,1.0f,1.0f};
		
		b.mode = 3;
		b.texture_index = 0;
		b.z_order = 1;
		b.visible = true;
		b.ServiceID = "border_right";
		// The right border reuses the left border's source rectangle, mirrored.
		b.vert_mirror = true;
		b.touch_filtered = false;
		bitmap_list.add(b);

		b = new BitmapTexture(null,"");
		
		b.s_x=23f;
		b.s_y=129f;
		b.s_w=205f;
		b.s_h=192f;
		b.color = new float[]{0.75f,0.75f,0.75f,0.55f};
		
		
		b.mode = 3;
		b.texture_index = 0;
		b.z_order = 3;
		b.visible = true;
		b.ServiceID = "delay_info";
		b.touch_filtered = true;
		bitmap_list.add(b);
		
		// The delay label text is added only when tm_created is set; the "delay_info" panel is
		// added either way.
		if (tm_created)
		{
			t = new TextObject("",new float[]{0.0f,0.0f,0.0f,0.65f});
			t.z_order=4;
			t.visible=true;
			tm.addText("delay_info_label",t);
		}
		
	}
	
	DatabaseHandler mOpenHelper;
	
	/**
	 * Parses a PHP-serialized settings map, applies the known keys to the clock fields, and
	 * optionally stores the raw string under venueid as "clock_setting".
	 */
	void set_clock_setting(String str,boolean save)
	{
		// An empty string changes nothing and is never saved; a null str throws here, outside the
		// NullPointerException catch.
		int c = str.length();
		if (c>0)
		{
			try
			{
				Log.d("debug_mesg",str);
				MixedArray map = null;
				Pherialize p = Pherialize.unserialize(str);
				map = p.toArray();
				if (map != null)
				{
					
					if (map.containsKey("digital_mode"))
					{
						int t = map.getInt("digital_mode");
						if (t==1)
							digital_mode = true;
						else
							digital_mode = false;
						
						Log.d("debug_mesg","digital_mode:"+digital_mode);
					}
					
					// Unlike the other flags, tawaf_direction is reset to false when its key is
					// absent, so every call re-decides it; the other fields keep their last value.
					if (map.containsKey("tawaf_direction"))
					{
						int t = map.getInt("tawaf_direction");
						if (t==1)
							tawaf_direction = true;
						else
							tawaf_direction = false;
						
						Log.d("debug_mesg","tawaf_direction:"+tawaf_direction);
					}
					else
						tawaf_direction = false;
					
					if (map.containsKey("clock_square_backgnd"))
					{
						int t = map.getInt("clock_square_backgnd");
						if (t==1)
							clock_square_backgnd = true;
						else
							clock_square_backgnd = false;
						
						Log.d("debug_mesg","clock_square_backgnd:"+clock_square_backgnd);
					}
					
					// Color.parseColor accepts forms like "#RRGGBB" or "#AARRGGBB"; an unparsable
					// value is swallowed and the previous array is kept. Example: "#80FF0000"
					// gives {1.0, 0.0, 0.0, 0.502}.
					if (map.containsKey("digital_clock_color"))
					{
						String str2 = map.getString("digital_clock_color");
						int color = 0;
						try
						{
							color = Color.parseColor(str2);
							digital_clock_color = new float[]{(float) Color.red(color) / 255, (float) Color.green(color) / 255, (float) Color.blue(color) / 255, (float) Color.alpha(color) / 255};
						}
						catch (Exception e)
						{
							
						}
					}
					
					if (map.containsKey("backgnd_color"))
					{
						String str2 = map.getString("backgnd_color");
						int color = 0;
						try
						{
							color = Color.parseColor(str2);
							backgnd_color = new float[]{(float) Color.red(color) / 255, (float) Color.green(color) / 255, (float) Color.blue(color) / 255, (float) Color.alpha(color) / 255};
						}
						catch (Exception e)
						{
							
						}
					}
					
					if (map.containsKey("backgnd_color2"))
					{
						String str2 = map.getString("backgnd_color2");
						int color = 0;
						try
						{
							color = Color.parseColor(str2);
							backgnd_color2 = new float[]{(float) Color.red(color) / 255, (float) Color.green(color) / 255, (float) Color.blue(color) / 255, (float) Color.alpha(color) / 255};
						}
						catch (Exception e)
						{
							
						}
					}
					
					if (map.containsKey("rotate_text_color"))
					{
						String str2 = map.getString("rotate_text_color");
						int color = 0;
						try
						{
							color = Color.parseColor(str2);
							rotate_text_color = new float[]{(float) Color.red(color) / 255, (float) Color.green(color) / 255, (float) Color.blue(color) / 255, (float) Color.alpha(color) / 255};
						}
						catch (Exception e)
						{
							
						}
					}
					
					
					if (map.containsKey("disable_clock_rotate"))
					{
						int t = map.getInt("disable_clock_rotate");
						if (t==1)
							disable_clock_rotate = true;
						else
							disable_clock_rotate = false;
						
						Log.d("debug_mesg","disable_clock_rotate:"+disable_clock_rotate);
					}
					
					// Saving happens only after every key was applied without a
					// NullPointerException, so a map that fails part way is applied in part but
					// not stored.
					if (save)
						mOpenHelper.save_meta_data(venueid,"clock_setting",str);
				}
			}
			catch (NullPointerException npe) { }
		}
	}

}
