/*
 * Renders a qibla compass screen on top of the GLRenderer base, by filling its sprite list
 * (bitmap_list) and its TextManager. reset_param creates a fresh QiblatCompas and picks a
 * background. init_texture registers the text labels and the compass sprite regions. gen_Location
 * draws printable ASCII glyphs into a 1024x1024 atlas, saves it as location.png and queues it
 * under ServiceID "font_seed"; Draw later points the TextManager at that texture once it is
 * loaded. On each frame, child_update posts a handler message about every 100 ms and pushes screen
 * size, textures and layout into the compass before calling its Update.
 */
package com.ixremex.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Message;
import android.preference.PreferenceManager;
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

public class GLQiblat extends GLRenderer {
	/**
	 * Stays null until reset_param runs and is set back to null by onPause; child_update and
	 * UpdateQiblat both return early while it is null.
	 */
	public QiblatCompas qiblatcompass=null;
	/**
	 * Milliseconds counted since the last handler message was posted.
	 */
	float time_lapse=0;
	/**
	 * Read only when init_texture builds the "location" TextObject, so it must be set before that
	 * call for the label to show it.
	 */
	public String locality="";
	public GLQiblat(Context pContext) {
		super(pContext);
	}

	/**
	 * Copies screen size, the scene's texture list and a fixed layout into the compass on every
	 * call, so a change in screen size is picked up on the next frame. With a scale of 0.75, a
	 * wpix of 400 and a width of 1080, x_pos = (1 - 0.75*400/1080)/2 ≈ 0.361, which centres the
	 * scaled compass horizontally.
	 */
	void UpdateQiblat(TextManager tm,long elapseTime){
		if(qiblatcompass==null)
				return;
		qiblatcompass.mScreenHeight=mScreenHeight;
		qiblatcompass.mScreenWidth=mScreenWidth;
		qiblatcompass.texture_list=sceneSprite.texture_list;
		qiblatcompass.overall_scale=0.75f;
		qiblatcompass.top_margin=0.38f;
		qiblatcompass.x_pos=(1-qiblatcompass.overall_scale*qiblatcompass.wpix/mScreenWidth)/2;
		qiblatcompass.Update(tm, elapseTime);
	}
	@Override
	public void onPause() {
		// Only the compass is dropped; updates stay off until reset_param creates a new one.
		qiblatcompass=null;
	}
	@Override
	protected void child_update(long gameTime, long elapseTime) {
		if(qiblatcompass==null)
			return;
		// notify the handler roughly every 100 ms
		time_lapse+=elapseTime;
		// The counter is reset to 0 rather than reduced by 100. At 16 ms frames it reaches 112 on
		// the seventh frame, fires, and the extra 12 ms is discarded.
		if(time_lapse>=100){
			time_lapse=0;
			// The handler receives only the code 350; what it does with it is up to mMsgHandler.
			Message msg=new Message();
			msg.what=350;
			mMsgHandler.sendMessage(msg);
		}
		
		UpdateQiblat(tm, elapseTime);
	}
	/**
	 * Builds a bitmap font atlas and records each glyph's rectangle in tm.CharFonts, so text drawn
	 * by tm samples the right place in the new texture.
	 */
	public void gen_Location(){
		Bitmap imageBMP = Bitmap.createBitmap (1024, 1024, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(imageBMP);	// Using canvas we can write Text in Bitmap
		//Typeface
		Typeface tf = Typeface.createFromAsset(mContext.getResources().getAssets(),"Fonts/Montserrat-Bold.ttf");
		float x = 0;
		float y = 1;

		// tm_created keeps the raw verdana80 resource from being loaded more than once. Both
		// branches reset texture size, spacing and texture number and raise texture_reinit, so
		// Draw swaps in the new texture number once it exists.
		if(tm_created==false){
			if(tm==null){ 
				InputStream verdana_fstream = mContext.getResources().openRawResource(com.bravivex.lib.R.raw.verdana80);
				tm = new TextManager(true,verdana_fstream);
			}
			tm.texture_w = imageBMP.getWidth();
			tm.texture_h = imageBMP.getHeight();
			tm.spacing_enabled = false;
			tm.texturenr = 0;
			texture_reinit = true;
			tm_created = true;
		}
		else{
			tm.texture_w = imageBMP.getWidth();
			tm.texture_h = imageBMP.getHeight();
			tm.spacing_enabled = false;
			tm.texturenr = 0;
			texture_reinit = true;
		}
		tm.mScreenWidth=mScreenWidth;
		tm.mScreenHeight=mScreenHeight;
		tm.setUniformscale(1);

		JSONArray json_Array=new JSONArray();
		TextPaint textPaint=new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(56);
		textPaint.setShadowLayer(5, 2, 2, Color.rgb(15, 15, 15)); 
		textPaint.setTypeface(tf);

		// draw the printable ASCII glyphs into the font atlas
		for(int i = 32;i<127;i++){
			FontChar fc = tm.CharFonts.get(String.valueOf(i));

			if(fc==null)
				continue;
			String c = String.format("%c",i);
			// A 200 px layout width keeps each single glyph on one line, so getLineWidth(0) is its
			// drawn width.
			StaticLayout staticLayout=new StaticLayout(c,textPaint, 200, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

			// save/translate/restore places each glyph at (x, y) without the translations adding
			// up.
			canvas.save();
			canvas.translate(x, y);
			staticLayout.draw(canvas);
			canvas.restore();

			float h = staticLayout.getHeight();
			float w = staticLayout.getLineWidth(0);

			fc.x = x;
			fc.y = y;

			//special mapping: from h to y

			if(c.equals(" ")){
				fc.y=fc.y+7;
				h=h-7;
			}

			if(c.equals("'")){
				fc.y=fc.y+11;
				h=h-11;
			}
			// Adds 3 px of width to each glyph rectangle and zeroes both offsets, so glyphs are
			// placed from x and y alone.
			fc.width = w+3;
			fc.height = h;
			fc.xoffset=0;
			fc.yoffset=0;
			try {
				JSONObject ch = new JSONObject();
				ch.put("x", fc.x);ch.put("y", fc.y);
				ch.put("h", fc.height);ch.put("w", fc.width);
				ch.put("xoffset", fc.xoffset);ch.put("yoffset", fc.yoffset);
				ch.put("char", String.valueOf(i));

				json_Array.put(ch);			
			} catch (JSONException e) {
			}
			// The pen advances by the glyph width plus an 11 px gap. When fewer than 60 px remain
			// (e.g. x = 970 leaves 54), a new row starts 3 px below the last glyph's height at x =
			// 4, while the first row starts at (0, 1).
			x = x + staticLayout.getLineWidth(0)+11;

			if((1024-x) < 60){
				y = y + (int)h + 3;
				x = 4;
			}
		}

		tm.texture_w = imageBMP.getWidth();
		tm.texture_h = imageBMP.getHeight();
		Log.d("real_hh", "hh:"+0);

		// The PNG is written to the external path as location.png, and the BitmapTexture below
		// refers to it by that name with resource_file false. A write failure is caught and
		// ignored.
		File mImagePath = BravivexApplication.get_external_path();
		File debugFile = new File(mImagePath, "location.png");
		try {
			FileOutputStream fOut = new FileOutputStream(debugFile);
			imageBMP.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.flush();
			fOut.close();
		} catch (IOException e1) {
		}

		// Hidden entry that replaces and reloads texture slot 0. Its ServiceID "font_seed" is the
		// key Draw looks up in sceneSprite.texture_list.
		BitmapTexture newbitmap = new BitmapTexture(null,"");
		newbitmap.s_x = 0;
		newbitmap.s_y = 0;
		newbitmap.s_w = 1024;
		newbitmap.s_h = 1024;
		newbitmap.color = new float[] {.9f,.90f,.9f,.9f};
		newbitmap.mode = 5;
		newbitmap.z_order=2;
		newbitmap.visible=false;
		newbitmap.reload = true;
		newbitmap.texture_index = 0;
		newbitmap.resource_file = false;
		newbitmap.replace_texture = true;
		newbitmap.filename = "location.png";
		newbitmap.ServiceID = "font_seed";
		newbitmap.touch_filtered=false;

		bitmap_list.add(newbitmap);
	}

	@Override
	protected void reloadsettings() {
		
	}

	@Override
	public void Draw(float[] mMVPMatrix,long gameTime, long elapseTime) {
		// texture_reinit is cleared only once the "font_seed" texture is found. Until then the
		// lookup repeats on every frame, and tm keeps its old texture number.
		if(texture_reinit){
			TextureObject texObj= this.sceneSprite.texture_list.get("font_seed");
			if(texObj!=null){
				texture_reinit = false;
				int tnr = tm.texturenr;
				tm.texturenr = texObj.texturenr;
				Log.d("actif","tm_numeric:texturenr:"+tm.texturenr+" texturenr:"+tnr);				
			}
		}
	}	

	
	@Override
	protected void init_texture(){
		// The labels are added only after gen_Location has created tm; without that, just the
		// sprites below are registered.
		if(tm_created){
			tm.xoffset=0;

			TextObject frequency = new TextObject("0", new float[] {0.95f,0.15f, 0f, 0.75f});
			frequency.z_order=4;
			frequency.visible=true;
			tm.addText("to_day",frequency);			

			frequency = new TextObject("days", new float[] {0f, 0f, 0f, 0.75f});
			frequency.z_order=4;
			frequency.visible=true;
			tm.addText("day_label",frequency);			
			
			frequency = new TextObject(locality, new float[] {.65f, .65f, .65f, .65f});
			frequency.z_order=2;
			tm.addText("location",frequency);	
			
			frequency = new TextObject("0", new float[] {0.75f,0.25f, 0f, 0.75f});
			frequency.z_order=4;
			frequency.visible=true;
			tm.addText("imp_date_desc",frequency);		

			frequency = new TextObject("", new float[] {0f,0f, 0f, 0.75f});
			frequency.z_order=4;
			frequency.visible=true;
			tm.addText("imp_date_date",frequency);

			frequency = new TextObject("", new float[] {0f,0f, 0f, 1f});
			frequency.z_order=4;
			frequency.visible=true;
			tm.addText("lock_setting_label",frequency);
			
			frequency = new TextObject("12", new float[] {0f,0f, 0f, 1f});
			frequency.z_order=4;
			frequency.visible=true;
			tm.addText("hour_format_label",frequency);			
			
			}

		// s_x, s_y, s_w and s_h select a source rectangle in pixels; this one takes the 400x400
		// "compass" image.
		BitmapTexture newbitmap = new BitmapTexture(null,"");
		newbitmap.s_x = 0;
		newbitmap.s_y = 0;
		newbitmap.s_w = 400;
		newbitmap.s_h = 400;
		newbitmap.color = new float[] {1.0f,1f,1f,1f};
		newbitmap.mode = 5;
		newbitmap.texture_index = 0;
		newbitmap.z_order=1;
		newbitmap.visible=true;
		newbitmap.filename = "compass";
		newbitmap.ServiceID = "compass";
		newbitmap.touch_filtered=false;
		bitmap_list.add(newbitmap);		

		// This entry and "compass_direction_child" share one rectangle and differ only in their
		// green tint.
		newbitmap = new BitmapTexture(null,"");
		newbitmap.s_x = 508;
		newbitmap.s_y = 296;
		newbitmap.s_w = 91;
		newbitmap.s_h = 300;
		newbitmap.color = new float[] {0.f,.95f,0f,.75f};
		newbitmap.mode = 3;
		newbitmap.texture_index = 0;
		newbitmap.z_order=2;
		newbitmap.visible=true;
		newbitmap.ServiceID = "compass_direction";
		bitmap_list.add(newbitmap);		

		newbitmap = new BitmapTexture(null,"");
		newbitmap.s_x = 508;
		newbitmap.s_y = 296;
		newbitmap.s_w = 91;
		newbitmap.s_h = 300;
		newbitmap.color = new float[] {0.f,.65f,0f,.75f};
		newbitmap.mode = 3;
		newbitmap.texture_index = 0;
		newbitmap.z_order=2;
		newbitmap.visible=true;
		newbitmap.ServiceID = "compass_direction_child";
		bitmap_list.add(newbitmap);		
		
		// "degree", "degree2", "distance_back" and "direction_back" all use the same rectangle,
		// with different colours and z_order.
		newbitmap = new BitmapTexture(null,"");
		newbitmap.s_x = 23;
		newbitmap.s_y = 129;
		newbitmap.s_w = 205;
		newbitmap.s_h = 192;
		newbitmap.color = new float[] {0.f,0f,0f,1f};
		newbitmap.mode = 3;
		newbitmap.texture_index = 0;
		newbitmap.z_order=3;
		newbitmap.visible=true;
		newbitmap.ServiceID = "degree";		
		bitmap_list.add(newbitmap);		
		
		newbitmap = new BitmapTexture(null,"");
		newbitmap.s_x = 23;
		newbitmap.s_y = 129;
		newbitmap.s_w = 205;
		newbitmap.s_h = 192;
		newbitmap.color = new float[] {1.f,1.f,1f,1f};
		newbitmap.mode = 3;
		newbitmap.texture_index = 0;
		newbitmap.z_order=3;
		newbitmap.visible=true;
		newbitmap.ServiceID = "degree2";		
		bitmap_list.add(newbitmap);
		
		newbitmap = new BitmapTexture(null,"");
		newbitmap.s_x = 23;
		newbitmap.s_y = 129;
		newbitmap.s_w = 205;
		newbitmap.s_h = 192;
		newbitmap.color = new float[] {1f,1f,1.f,1f};
		newbitmap.mode = 3;
		newbitmap.texture_index = 0;
		newbitmap.z_order=3;
		newbitmap.visible=true;
		newbitmap.ServiceID = "distance_back";		
		bitmap_list.add(newbitmap);		
		
		newbitmap = new BitmapTexture(null,"");
		newbitmap.s_x = 23;
		newbitmap.s_y = 129;
		newbitmap.s_w = 205;
		newbitmap.s_h = 192;
		newbitmap.color = new float[] {1f,1f,1f,1f};
		newbitmap.mode = 3;
		newbitmap.texture_index = 0;
		newbitmap.z_order=2;
		newbitmap.visible=true;
		newbitmap.ServiceID = "direction_back";		
		bitmap_list.add(newbitmap);		
		
		newbitmap = new BitmapTexture(null,"");
		newbitmap.s_x = 650;
		newbitmap.s_y = 400;
		newbitmap.s_w = 55;
		newbitmap.s_h = 160;
		newbitmap.color = new float[] {1f,1f,1f,1f};
		newbitmap.mode = 3;
		newbitmap.texture_index = 0;
		newbitmap.z_order=2;
		newbitmap.visible=true;		
		newbitmap.ServiceID = "compass_pointer";		
		bitmap_list.add(newbitmap);		
		
		// The next and previous buttons share one rectangle; the previous one is mirrored
		// vertically. Both start hidden with touch_filtered set.
		newbitmap = new BitmapTexture(null,"");
		newbitmap.s_x = 556;
		newbitmap.s_y = 200;
		newbitmap.s_w = 98;
		newbitmap.s_h = 90;
		newbitmap.color = new float[] {0.75f,.75f,.75f,.75f};
		newbitmap.mode = 3;
		newbitmap.texture_index = 0;
		newbitmap.z_order=2;
		newbitmap.visible=false;
		newbitmap.ServiceID = "next_item";		
		newbitmap.touch_filtered = true;
		newbitmap.vert_mirror = false;
		bitmap_list.add(newbitmap);	
		
		newbitmap = new BitmapTexture(null,"");
		newbitmap.s_x = 556;
		newbitmap.s_y = 200;
		newbitmap.s_w = 98;
		newbitmap.s_h = 90;
		newbitmap.color = new float[] {0.75f,.75f,.75f,.75f};
		newbitmap.mode = 3;
		newbitmap.texture_index = 0;
		newbitmap.z_order=2;
		newbitmap.visible=false;
		newbitmap.ServiceID = "previous_item";		
		newbitmap.touch_filtered = true;
		newbitmap.vert_mirror = true;
		bitmap_list.add(newbitmap);			
		
		// user-chosen background image, if one is stored
		String backgnd_img_1=PreferenceManager.getDefaultSharedPreferences(mContext).getString("backgnd_img_1", "");
		// A stored background filename is used only if the external path and that file both exist.
		// It is then stretched to w = h = 1 at z_order -1, and the early return skips the default
		// background.
		if(backgnd_img_1.length()>0){
			File mImagePath = BravivexApplication.get_external_path();
			if(mImagePath.exists()){
				if(!(mImagePath.exists()) && !(mImagePath.exists()))
					mImagePath.mkdir();
				Log.d("packagename",mImagePath.getAbsolutePath());
				final File debugFile = new File(mImagePath,  backgnd_img_1);
				if(debugFile.exists()){
					 Bitmap background = BitmapFactory.decodeFile(debugFile.getAbsolutePath());
					 newbitmap = new BitmapTexture(background,backgnd_img_1);
					 newbitmap.y = 0.f;
					 newbitmap.x = 0;				
					 newbitmap.w = 1;
					 newbitmap.h = 1;
					 newbitmap.mode = 1;
					 newbitmap.z_order=-1;
					 newbitmap.visible=true;
					 newbitmap.ServiceID = "backgnd_img_1";		
					 newbitmap.touch_filtered = false;
					bitmap_list.add(newbitmap);
					return;
				}
			}
		}
		// Default background: the "dubai_mosque" image drawn at 45% alpha behind everything at
		// z_order -1.
		newbitmap = new BitmapTexture(null,"");
		newbitmap.s_x = 0;
		newbitmap.s_y = 0;
		newbitmap.s_w = 600;
		newbitmap.s_h = 600;
		newbitmap.color = new float[] {1f,1f,1f,.45f};
		newbitmap.mode = 5;
		newbitmap.texture_index = 0;
		newbitmap.z_order=-1;
		newbitmap.visible=true;
		newbitmap.filename = "dubai_mosque";
		newbitmap.ServiceID = "backgnd_img_1";
		newbitmap.touch_filtered=false;
		bitmap_list.add(newbitmap);	
		}

	@Override
	protected void reset_param() {
		// Each call creates a new compass, which re-enables child_update, and then picks the
		// background by the same rule as init_texture.
		qiblatcompass=new QiblatCompas();
		String backgnd_img_1=PreferenceManager.getDefaultSharedPreferences(mContext).getString("backgnd_img_1", "");
		if(backgnd_img_1.length()>0){
			File mImagePath = BravivexApplication.get_external_path();
			if(mImagePath.exists()){
				if(!(mImagePath.exists()) && !(mImagePath.exists()))
					mImagePath.mkdir();
				Log.d("packagename",mImagePath.getAbsolutePath());
				final File debugFile = new File(mImagePath,  backgnd_img_1);
				if(debugFile.exists()){
					 Bitmap background = BitmapFactory.decodeFile(debugFile.getAbsolutePath());
					BitmapTexture newbitmap = new BitmapTexture(background,backgnd_img_1);
					 newbitmap.y = 0.f;
					 newbitmap.x = 0;				
					 newbitmap.w = 1;
					 newbitmap.h = 1;
					 newbitmap.mode = 1;
					 newbitmap.z_order=-1;
					 newbitmap.visible=true;
					 newbitmap.ServiceID = "backgnd_img_1";		
					 newbitmap.touch_filtered = false;
					bitmap_list.add(newbitmap);
					return;
				}
			}
		}
				// Used when no stored background filename is set or the file is absent.
				BitmapTexture newbitmap = new BitmapTexture(null,"");
				newbitmap.s_x = 0;
				newbitmap.s_y = 0;
				newbitmap.s_w = 600;
				newbitmap.s_h = 600;
				newbitmap.color = new float[] {1f,1f,1f,.45f};
				newbitmap.mode = 5;
				newbitmap.texture_index = 0;
				newbitmap.z_order=-1;
				newbitmap.visible=true;
				newbitmap.filename = "dubai_mosque";
				newbitmap.ServiceID = "backgnd_img_1";
				newbitmap.touch_filtered=false;
				bitmap_list.add(newbitmap);	
	}	
}
