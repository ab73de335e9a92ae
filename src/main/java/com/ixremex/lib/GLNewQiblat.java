/*
 * Renders a qibla compass screen on top of the shared GL renderer. init_texture first calls
 * gen_Location, which draws the glyphs the text manager knows into a 1024x1024 bitmap, stores each
 * glyph's rectangle in the text manager, saves the bitmap as location.png and queues it as the
 * hidden sprite "font_seed". It then registers the text objects and compass sprites. Draw waits
 * for "font_seed" to show up in the scene's texture list and then points the text manager at that
 * texture number. child_update adds up ticks, posts message 350 each time the total reaches 100,
 * and feeds the compass, which exists only between reset_param and onPause.
 */
package com.ixremex.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import com.bravivex.lib.BitmapTexture;
import com.bravivex.lib.FontChar;
import com.bravivex.lib.GLRenderer;
import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.TextManager;
import com.bravivex.lib.TextObject;
import com.bravivex.lib.TextureObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GLNewQiblat extends GLRenderer 
{
	/**
	 * Created by reset_param and cleared by onPause; while it is null, child_update and
	 * UpdateQiblat return without doing anything.
	 */
	public QiblatNewCompas qiblatcompass = null;	
	public GLNewQiblat(Context context) { 
		
		super(context);
		
	}
	 /**
	  * Ticks added up since the last handler message, held as a float so the long tick counts are
	  * converted on addition.
	  */
	 float  time_lapse=0; 

	/**
	 * Runs every frame from child_update and hands the compass the current screen size and the
	 * scene's texture list, so a resize or texture reload reaches it. It then fixes the scale and
	 * top margin before letting the compass update with the same text manager.
	 */
	void UpdateQiblat(TextManager tm, long lapsedTimeMillis)
	{
		if (qiblatcompass == null)
			return;

		qiblatcompass.mScreenHeight = mScreenHeight;
		qiblatcompass.mScreenWidth = mScreenWidth;
		qiblatcompass.texture_list = sceneSprite.texture_list;
				
		// x_pos below is a fraction of screen width. With scale 0.75, wpix 800 and a 1080 px
		// screen, the compass spans 600/1080 ≈ 0.556, which leaves (1 − 0.556)/2 ≈ 0.222 on each
		// side.
		qiblatcompass.overall_scale = 0.75f;
		qiblatcompass.top_margin = 0.38f;
		// Center the compass horizontally
		qiblatcompass.x_pos = (1.0f - (qiblatcompass.overall_scale * qiblatcompass.wpix / mScreenWidth))/2;		
		qiblatcompass.Update(tm, lapsedTimeMillis);
		
	}

	@Override
	public void onPause()
	{
		// With the compass gone, the update path does nothing until reset_param builds a new one.
		qiblatcompass = null;
	}
	
	@Override
	protected void reset_param()
	{
	
		qiblatcompass = new QiblatNewCompas();
	}	
	
	@Override
	protected void child_update(long elapsedMillis, long elapsedTicks)
	{
		if (qiblatcompass == null)
			return;
		
		time_lapse += elapsedTicks;

		// Notify the handler every 100 ms
		if (time_lapse >= 100)
		{	
			// The counter is set to 0 rather than reduced by 100, so any overshoot past 100 is
			// dropped and not carried into the next interval.
			time_lapse = 0;
			Message msg = new Message();
			msg.what = 350;
			mMsgHandler.sendMessage(msg);
		}
		
		// The compass updates on every frame, whether or not a message was posted.
		UpdateQiblat(tm,elapsedTicks);
	}

	/**
	 * Read only once, when init_texture builds the "location" text object; changing it later does
	 * not change that object here.
	 */
	public String locality="";
	
	/**
	 * Builds the glyph atlas. Glyphs are laid out left to right from (0,1), and each cell's
	 * rectangle is written back into the text manager's FontChar entry and into a JSON record.
	 * When fewer than 60 px remain before the 1024 px edge, the layout wraps to a new row.
	 */
	public void gen_Location()
	{		
		Typeface tf;
		
		Bitmap bitmap = Bitmap.createBitmap(1024,1024,Bitmap.Config.ARGB_8888);
		
		Canvas c = new Canvas(bitmap);

		tf = Typeface.createFromAsset(this.mContext.getResources().getAssets(), "Fonts/Montserrat-Bold.ttf");
		
		float h,x=0,y=1;
		float w;
		
		// tm is loaded from the raw verdana80 resource only when it is null. Both branches then
		// size it to the atlas, reset its texture number to 0 and raise texture_reinit, so Draw
		// rebinds it once the new texture has loaded. tm_created keeps the creation block from
		// running twice.
		if (!tm_created)
		{
			Context mcontext = mContext;
			if (tm == null)
			{											
				InputStream is = mcontext.getResources().openRawResource(com.bravivex.lib.R.raw.verdana80);
				tm = new TextManager(true,is);
			}

			tm.texture_w = bitmap.getWidth();
			tm.texture_h = bitmap.getHeight();
			tm.spacing_enabled = false;
			tm.texturenr = 0;
			texture_reinit = true;
			tm_created = true;
		}
		else
		{
			tm.texture_w = bitmap.getWidth();
			tm.texture_h = bitmap.getHeight();
			tm.spacing_enabled = false;
			tm.texturenr = 0;
			texture_reinit = true;
		}
		
		tm.mScreenWidth = mScreenWidth;			
		tm.mScreenHeight = mScreenHeight;	
		tm.setUniformscale(1f);
		
		JSONArray json_array = new JSONArray();
		TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		textPaint.setColor(0xFFFFFFFF);
		textPaint.setTextSize(56);				
		
		textPaint.setShadowLayer(5, 2, 2, Color.rgb(15,15,15)); 
		textPaint.setTypeface(tf);
		float x1 = 0;
		float y1 = 1;
		// Render every printable ASCII glyph into the atlas and record its position
		for ( int i=32; i<=126; i++ )
		{
			// CharFonts is keyed by the decimal code as a string, for example "65" for 'A'. A code
			// with no entry is skipped and takes no space in the atlas.
			FontChar fc = tm.CharFonts.get(String.valueOf(i));
			if (fc != null)
			{
				String letter = String.format("%c", i);
				StaticLayout sl = new StaticLayout(letter, textPaint, 200,Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
				
				c.save();
				c.translate(x1,y1);
				sl.draw(c);
				c.restore();

				h = sl.getHeight(); 
				w = sl.getLineWidth(0);
				
				fc.x = x1;
				fc.y = y1;
				// For space and apostrophe, the cell top moves down by 7 and 11 px and the height
				// shrinks by the same amount, so the cell's bottom edge stays where it was.
				if (letter.equals(" "))
				{
					fc.y += 7;
					h -= 7;
					
				}
				if (letter.equals("'"))
				{
					fc.y += 11;
					h -= 11;
					
				}
				
				// The stored width is padded 3 px past the measured line width. The 11 px advance
				// below leaves an 8 px gap after that padding.
				fc.width = (float)(w + 3);
				fc.height = h;
				fc.xoffset = 0;
				fc.yoffset = 0;					
				
				// A JSONException drops only this glyph's JSON record; the FontChar fields above
				// are already set.
				try
				{
					JSONObject  json_node = new JSONObject();
					
					json_node.put("x",fc.x);
					json_node.put("y",fc.y);
					json_node.put("h",fc.height);
					json_node.put("w",fc.width);
					json_node.put("xoffset",fc.xoffset);
					json_node.put("yoffset",fc.yoffset);
					json_node.put("char",String.valueOf(i));
					json_array.put(json_node);							
				}
				catch (JSONException ex)
				{
				}
		
				// Worked example: a glyph at x1 = 900 that is 40 px wide gives x = 951, and 1024 −
				// 951 = 73, so it stays on the row. At 60 px wide, x = 971 and 73 becomes 53,
				// which is below 60, so the layout wraps.
				x = x1 + sl.getLineWidth(0) + 11;
				
				// Wrap to the next row near the right edge
				if (1024 - x < 60)
				{
					// The new row starts at y1 plus this glyph's truncated height plus 3, with x =
					// 4. The row height therefore comes from the glyph that triggered the wrap,
					// after any space or apostrophe trim.
					y = y1 + (int)h + 3;
					x = 4;
		
				}
				
				x1 = x;
				y1 = y;
			}
		}

		tm.texture_w = bitmap.getWidth();
		tm.texture_h = bitmap.getHeight();
		
		Log.d("real_hh", "hh:0");
		
		// Save the glyph atlas to external storage
		FileOutputStream fOut = null;
		// The PNG goes to the application's external path. An IOException is ignored, and the
		// sprite below still names location.png either way.
		File file = new File(BravivexApplication.get_external_path(), "location.png");
		try
		{
			fOut = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.flush();
			fOut.close();
		}
		catch (IOException ex)
		{					
		}
		
		// Queues the saved atlas as a hidden sprite with reload and replace_texture set. Its
		// ServiceID "font_seed" is the key Draw looks up to find the GL texture number.
		BitmapTexture entity = new BitmapTexture(null, "");		
    	
        entity.s_x = 0;
        entity.s_y = 0;
        entity.s_w = bitmap.getWidth();
        entity.s_h = bitmap.getHeight();
	    
	    entity.color = new float[] {0.9f, 0.9f, 0.9f, 0.9f};
        entity.mode = 5;    
        entity.z_order = 2;
        entity.visible = false;
		entity.reload = true;
		entity.texture_index = 0;
		entity.resource_file = false;
		entity.replace_texture = true;
		entity.filename = "location.png";
		entity.ServiceID = "font_seed";		        
		entity.touch_filtered = false;

		bitmap_list.add(entity);
	}
	
	@Override
	public void Draw(float[] mMVPMatrix,long elapsedTimeMillis, long lapsedTimeTicks)
	{
		// Point the text manager at the loaded font atlas texture
		if (texture_reinit)
		{
			// Until the "font_seed" texture is present, texture_reinit stays true and this lookup
			// repeats on every frame. Once it is found, the flag clears and tm draws from that
			// texture.
			TextureObject entity = sceneSprite.texture_list.get("font_seed");		
			if (entity != null)
			{
				texture_reinit = false;
				int t1 = tm.texturenr;
				tm.texturenr = entity.texturenr;
				Log.d("actif", "tm_numeric:texturenr:" + tm.texturenr + " texturenr:" + t1);
			}
		}
		
	}
	
	/**
	 * gen_Location must run first, because it creates tm when tm is null and every addText call
	 * below uses it.
	 */
	@Override
	protected void init_texture()
	{
		gen_Location();

		TextObject to_day = new TextObject("0",new float [] {0.95f, 0.15f, 0f, 0.75f});
		to_day.z_order = 4;
		to_day.visible = true;      
		tm.addText("to_day",to_day);

		TextObject day_label = new TextObject("days",new float [] {0f,0f, 0f, 0.75f});
		day_label.z_order = 4;
		day_label.visible = true; 
		tm.addText("day_label",day_label);
		
		// Uses locality as it is at this moment. Unlike its neighbours, this object's visible flag
		// is left at the TextObject default.
		TextObject location = new TextObject(locality,new float [] {0.65f, 0.65f, 0.65f, 0.65f});
		location.z_order = 2;
		tm.addText("location", location); 		
		
		TextObject imp_date_desc = new TextObject("0",new float [] {0.75f, 0.25f, 0f, 0.75f});
		imp_date_desc.z_order = 4;
		imp_date_desc.visible = true; 
		tm.addText("imp_date_desc",imp_date_desc);

		// Reuses the variable for a second object, registered under "imp_date_date", with empty
		// text and black colour.
		imp_date_desc = new TextObject("",new float [] {0f,0f, 0f,0.75f});		
		imp_date_desc.z_order = 4;
		imp_date_desc.visible = true; 
		tm.addText("imp_date_date",imp_date_desc);

		TextObject lock_setting_label = new TextObject("",new float [] {0.15f,0.15f, 0.15f, 1.0f});
		lock_setting_label.z_order = 3;
		lock_setting_label.visible = true; 
		
		tm.addText("lock_setting_label",lock_setting_label);

		TextObject hour_format_label = new TextObject("12",new float [] {0.95f, 0.95f, 0.95f, 0.95f});
		hour_format_label.z_order = 3;
		hour_format_label.visible = true; 
		tm.addText("hour_format_label",hour_format_label);
		
		// s_x, s_y, s_w and s_h select the region of the source image for each sprite. ServiceID
		// is the key under which the sprite later appears in the scene's texture list.
		BitmapTexture entity = new BitmapTexture(null, "");
		
        entity.s_x = 0;
        entity.s_y = 0;
        entity.s_w = 400;
        entity.s_h = 400;

	    entity.color = new float[] { 1f,1f,1f,1f };;
        entity.mode = 5;
        entity.texture_index = 0;
        
        entity.z_order = 1;
        entity.visible = true;
		entity.filename = "compass";
		entity.ServiceID = "compass";
		entity.touch_filtered = false;
		
		bitmap_list.add(entity);		
		
		// "compass_direction" and "compass_direction_child" share one source region and z_order
		// and differ only in their green shade.
		entity = new BitmapTexture(null, "");
		entity.s_x = 508;
        entity.s_y = 296;
        entity.s_w = 91;
        entity.s_h = 300;
        
	    entity.color = new float[] { 0f,0.95f,0f,0.75f };;
        entity.mode = 3;
        
        entity.z_order = 2;
        entity.visible = true;
		entity.texture_index = 0;		
		entity.ServiceID = "compass_direction";
		
		bitmap_list.add(entity);
		
		entity = new BitmapTexture(null, "");
		entity.s_x = 508;
        entity.s_y = 296;
        entity.s_w = 91;
        entity.s_h = 300;
        
	    entity.color = new float[] { 0f,0.65f,0f,0.75f };;
        entity.mode = 3;
        
        entity.z_order = 2;
        entity.visible = true;
		entity.texture_index = 0;		
		entity.ServiceID = "compass_direction_child";
		
		bitmap_list.add(entity);
		
		// The next four sprites share the region 23,129,205,192. They differ in colour, z_order (3
		// for the degree sprites, 2 for the backs) and ServiceID.
		entity = new BitmapTexture(null, "");
		entity.s_x = 23;
        entity.s_y = 129;
        entity.s_w = 205;
        entity.s_h = 192;
        
	    entity.color = new float[] { 0f,0.0f,0f,1.0f };;
        entity.mode = 3;
        
        entity.z_order = 3;
        entity.visible = true;
		entity.texture_index = 0;
		
		entity.ServiceID = "degree";
		
		bitmap_list.add(entity);
		
		entity = new BitmapTexture(null, "");
		entity.s_x = 23;
        entity.s_y = 129;
        entity.s_w = 205;
        entity.s_h = 192;
        
	    entity.color = new float[] { 1f,1.0f,1f,1f };;
        entity.mode = 3;
        
        entity.z_order = 2;
        entity.visible = true;
		entity.texture_index = 0;
		
		entity.ServiceID = "distance_back";
		
		bitmap_list.add(entity);
		
		entity = new BitmapTexture(null, "");
		entity.s_x = 23;
        entity.s_y = 129;
        entity.s_w = 205;
        entity.s_h = 192;
        
	    entity.color = new float[] { 1f,1.0f,1f,1f };;
        entity.mode = 3;
        
        entity.z_order = 2;
        entity.visible = true;
		entity.texture_index = 0;
		
		entity.ServiceID = "direction_back";
		
		bitmap_list.add(entity);
		
		entity = new BitmapTexture(null, "");
		entity.s_x = 23;
        entity.s_y = 129;
        entity.s_w = 205;
        entity.s_h = 192;
        
	    entity.color = new float[] { 1f,1.0f,1f,1f };;
        entity.mode = 3;
        
        entity.z_order = 3;
        entity.visible = true;
		entity.texture_index = 0;
		
		entity.ServiceID = "degree2";
		
		bitmap_list.add(entity);
		
		entity = new BitmapTexture(null, "");
		entity.s_x = 650;
        entity.s_y = 400;
        entity.s_w = 55;
        entity.s_h = 160;        
	    entity.color = new float[] { 1f,1.0f,1f,1f };;
        entity.mode = 3;
        
        entity.z_order = 2;
        entity.visible = true;
		entity.texture_index = 0;
		
		entity.ServiceID = "compass_pointer";
		
		bitmap_list.add(entity);
	}
	
	/**
	 * Nothing to reload; the screen keeps the state built by init_texture.
	 */
	@Override
	protected void reloadsettings()
	{
	}
}
