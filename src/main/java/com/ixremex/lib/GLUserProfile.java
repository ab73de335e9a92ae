/*
 * Builds and lays out a user profile screen on top of GLRenderer. init_texture reads the user's
 * counters and profile text from DatabaseHandler meta data. It copies any profile and background
 * images to fixed file names in external storage, then registers sprites in bitmap_list and labels
 * in tm. child_update looks those entries up by the same keys, recomputes each position from
 * mScreenWidth and mScreenHeight, and writes the current field values into the label texts.
 * set_progress_mode flags a tile through vert_mirror, which makes child_update tint it yellow and
 * spin it using the shared loop_lapsed timer.
 */
package com.ixremex.lib;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.bravivex.lib.BitmapTexture;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.GLRenderer;
import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.TextObject;
import com.bravivex.lib.TextureObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GLUserProfile extends GLRenderer {
	
	public String user_id="";
	/**
	 * The counters below are shown on the stat tiles: init_texture loads them from meta data, and
	 * child_update writes them into the matching *_total labels with String.valueOf.
	 */
	public float reward_balance=0f;
	public int follower=0;
	public int following=0;
	public int post=0;
	public int event_shared=0;
	public int menu_shared=0;
	/**
	 * When true, child_update makes the gallery and camera sprites visible; otherwise it hides
	 * both.
	 */
	public boolean menu_mode=false;
	public String profile_name="";
	public String profile_login="";
	public String profile_motto="";
	/**
	 * Milliseconds into the current 300 ms spin, shared by every tile in progress mode; each such
	 * tile adds the elapsed time, so two spinning tiles advance it twice per update.
	 */
	protected float loop_lapsed=0;
	/**
	 * Copied onto both the follow sprite and its follow_label text each time child_update runs.
	 */
	public boolean follow_visible=false;
	
	public GLUserProfile(Context context) {
		super(context);
		// Sets the inherited click_button_wait to 750 for this screen.
		click_button_wait=750;
	}
	@Override
	protected void child_update(long currentGameTime, long elapsedMilliSec) {
		
		float x,y,w,h;
		// Each block below fetches a sprite by key and skips it if absent, so a missing entry only
		// drops that element from the layout. Positions are screen fractions until the
		// convertTextToTriangleInfo call scales them to pixels.
		TextureObject touchTexture = sceneSprite.texture_list.get("gallery");
		if (touchTexture != null){
			if (menu_mode){
				touchTexture.visible=true;
			}else{
				touchTexture.visible=false;
			}
			// w is in pixels, a tenth of the screen width; dividing it by the screen height gives
			// the same size as a height fraction, so the button stays square. On 1080x1920, w is
			// 108 px and h is 0.05625, giving y = 1 - 0.06125 = 0.93875.
			w=mScreenWidth*0.1f;
			h=w/mScreenHeight;
			x=0.85f;
			y=1.0f-(0.005f+h);
			// o_x and o_y are the button centre in screen fractions; 0.1/2 is half the button
			// width as a fraction of the width.
			touchTexture.o_x=x+0.1f/2;
			touchTexture.o_y=y+h/2;
			// Only the destination rectangle is scaled here; the source rectangle and color are
			// passed through unchanged.
			touchTexture.convertTextToTriangleInfo(x*mScreenWidth,y*mScreenHeight,w,h*mScreenHeight,touchTexture.s_x,touchTexture.s_y,touchTexture.s_w,touchTexture.s_h,touchTexture.color);
		}

		touchTexture = sceneSprite.texture_list.get("profile_img");
		if (touchTexture != null){
			touchTexture.visible=true;
			w=mScreenWidth*(20f/70f);
			h=w/mScreenHeight;
			x=0.015f;
			y=0.96500003f-h;
			TextObject to = tm.getObject("profile_name");
			if (to != null){
				tm.mScreenHeight=mScreenHeight;
				to.x=0.31071427f;
				to.h=0.075f;
				to.y=0.98f-to.h;
				to.text=profile_name;
				// The two screen-width factors cancel, so w is the measured string x divided by
				// 2000. It is then clamped so the name ends no further right than 0.98.
				to.w=tm.MeasureString(to).x/mScreenWidth*mScreenWidth/2000f;
				
				if (to.w>0.98f-to.x){
					to.w=0.98f-to.x;
				}
			}
			to = tm.getObject("profile_login");
			if (to != null){
				tm.mScreenHeight=mScreenHeight;
				to.x=0.31071427f;
				to.h=0.075f*0.65f;
				// The login sits one name height (0.075) below the 0.98 line, and its own height
				// is 65% of the name's.
				to.y=0.98f-(to.h+0.075f);
				to.text="@"+profile_login;
				to.w=tm.MeasureString(to).x/mScreenWidth*0.65f*mScreenWidth/2000f;
				
				if (to.w>0.98f-to.x){
					to.w=0.98f-to.x;
				}
			}
			to = tm.getObject("profile_motto");
			if (to != null){
				tm.mScreenHeight=mScreenHeight;
				to.x=0.31071427f;
				to.h=0.075f*0.75f;
				// Stacks the motto under the name and login heights. Unlike those two labels, its
				// w is a fixed scale, and max_width bounds the multiline wrap at 0.95.
				to.y=0.98f-(to.h+0.075f+0.075f*0.65f);
				to.SetText(profile_motto);
				to.w=mScreenWidth*0.65f/2000f;
				to.max_width=0.95f-to.x;
			}
			
			// The picture is 20/70 of the screen width starting at x 0.015, so its centre x is
			// 0.015 + 0.142857 = 0.157857.
			touchTexture.o_x=0.15785715f;
			touchTexture.o_y=y+h/2;
			touchTexture.convertTextToTriangleInfo(x*mScreenWidth,y*mScreenHeight,w,h*mScreenHeight,touchTexture.s_x,touchTexture.s_y,touchTexture.s_w,touchTexture.s_h,touchTexture.color);
		}
		
		touchTexture = sceneSprite.texture_list.get("camera");
		if (touchTexture != null){
			if (menu_mode){
				touchTexture.visible=true;
			}else{
				touchTexture.visible=false;
			}
			w=mScreenWidth*0.1f;
			h=w/mScreenHeight;
			x=0.85f;
			// Sits two gallery-sized steps back from 1.0, with a 0.01 gap per step; on 1080x1920,
			// y is 1 - 0.1325 = 0.8675.
			y=1.0f-(0.01f+h)*2.0f;
			touchTexture.o_x=x+0.1f/2;
			touchTexture.o_y=y+h/2;
			touchTexture.convertTextToTriangleInfo(x*mScreenWidth,y*mScreenHeight,w,h*mScreenHeight,touchTexture.s_x,touchTexture.s_y,touchTexture.s_w,touchTexture.s_h,touchTexture.color);
		}

		
		touchTexture = sceneSprite.texture_list.get("reward");
		if (touchTexture != null){
			// The reward tile is kept hidden, though its layout, label text and spin state are
			// still updated.
			touchTexture.visible=false;
			touchTexture.enabled_animate_angle=false;
			
			// Tiles are 0.13 of the screen width, converted to a height fraction so they stay
			// square; on 1080x1920, h is 0.073125. Labels sit at 0.05 + 0.45h and totals at 0.05 +
			// 0.1h, each 0.4h tall.
			h=0.13f*mScreenWidth/mScreenHeight;
			TextObject to = tm.getObject("reward_label");
			if (to != null){
				tm.mScreenHeight=mScreenHeight;
				to.x=0.0195f;
				to.y=h*0.9f/2f+0.05f;
				to.w=0.09099999f;
				to.h=h-h*0.6f;
			}
			to = tm.getObject("reward_total");
			if (to != null){
				tm.mScreenHeight=mScreenHeight;
				to.x=0.0325f;
				to.y=h*0.2f/2f+0.05f;
				to.w=0.065f;
				to.h=h-h*0.6f;
				to.text=String.valueOf(reward_balance);
			}
			touchTexture.o_x=0.0f+(0.13f/2f);
			touchTexture.o_y=0.05f+h/2;
			// vert_mirror is the progress flag set by set_progress_mode. While it is set, the tile
			// gets a yellow color2 and spins; clearing it drops color2.
			if (touchTexture.vert_mirror){
				touchTexture.color2=new float[]{1.0f,1.0f,0.0f,1f};			
				
				loop_lapsed+=elapsedMilliSec;
				// Resets the timer to zero once it reaches 300 ms, rather than keeping the
				// remainder.
				if (loop_lapsed>=600*0.5f){
					loop_lapsed=0;
				}
				// Converts elapsed time to radians at one full turn per 300 ms: at 150 ms the
				// angle is 150 * PI * 360 / 300 / 180 = PI.
				touchTexture.angle=loop_lapsed*(float)Math.PI*360.0f/(600.0f*0.5f)/180.0f;
			}else{
				touchTexture.color2=null;
			}
			touchTexture.convertTextToTriangleInfo(0.0f*mScreenWidth,0.05f*mScreenHeight,0.13f*mScreenWidth,h*mScreenHeight,touchTexture.s_x,touchTexture.s_y,touchTexture.s_w,touchTexture.s_h,touchTexture.color);
		}

		touchTexture = sceneSprite.texture_list.get("post");
		if (touchTexture != null){
			// The stat tiles are created hidden in init_texture and are made visible here whenever
			// this block runs.
			touchTexture.visible=true;
			touchTexture.enabled_animate_angle=false;
			
			h=0.13f*mScreenWidth/mScreenHeight;
			TextObject to = tm.getObject("post_label");
			if (to != null){
				tm.mScreenHeight=mScreenHeight;
				to.x=0.0195f;
				to.y=h*0.9f/2f+0.05f;
				to.w=0.09099999f;
				to.h=h-h*0.6f;
			}
			to = tm.getObject("post_total");
			if (to != null){
				tm.mScreenHeight=mScreenHeight;
				to.x=0.0325f;
				to.y=h*0.2f/2f+0.05f;
				to.w=0.065f;
				to.h=h-h*0.6f;
				to.text=String.valueOf(post);
			}
			touchTexture.o_x=0.0f+(0.13f/2f);
			touchTexture.o_y=0.05f+h/2;
			if (touchTexture.vert_mirror){
				touchTexture.color2=new float[]{1.0f,1.0f,0.0f,1f};			
				
				loop_lapsed+=elapsedMilliSec;
				if (loop_lapsed>=600*0.5f){
					loop_lapsed=0;
				}
				touchTexture.angle=loop_lapsed*(float)Math.PI*360.0f/(600.0f*0.5f)/180.0f;
			}else{
				touchTexture.color2=null;
			}
			touchTexture.convertTextToTriangleInfo(0.0f*mScreenWidth,0.05f*mScreenHeight,0.13f*mScreenWidth,h*mScreenHeight,touchTexture.s_x,touchTexture.s_y,touchTexture.s_w,touchTexture.s_h,touchTexture.color);
		}

		touchTexture = sceneSprite.texture_list.get("follower");
		if (touchTexture != null){
			touchTexture.visible=true;
			touchTexture.enabled_animate_angle=false;
			
			h=0.13f*mScreenWidth/mScreenHeight;
			TextObject to = tm.getObject("follower_label");
			if (to != null){
				tm.mScreenHeight=mScreenHeight;
				to.x=0.1645f;
				to.y=h*0.9f/2f+0.05f;
				to.w=0.09099999f;
				to.h=h-h*0.6f;
			}
			to = tm.getObject("follower_total");
			if (to != null){
				tm.mScreenHeight=mScreenHeight;
				to.x=0.1775f;
				to.y=h*0.2f/2f+0.05f;
				to.w=0.065f;
				to.h=h-h*0.6f;
				to.text=String.valueOf(follower);
			}
			// Tiles step 0.145 apart across the width (0, 0.145, 0.29, 0.435, 0.58), each 0.13
			// wide, and o_x is the tile's centre.
			touchTexture.o_x=0.145f+(0.13f/2f);
			touchTexture.o_y=0.05f+h/2;
			if (touchTexture.vert_mirror){
				touchTexture.color2=new float[]{1.0f,1.0f,0.0f,1f};			
				
				loop_lapsed+=elapsedMilliSec;
				if (loop_lapsed>=600*0.5f){
					loop_lapsed=0;
				}
				touchTexture.angle=loop_lapsed*(float)Math.PI*360.0f/(600.0f*0.5f)/180.0f;
			}else{
				touchTexture.color2=null;
			}
			touchTexture.convertTextToTriangleInfo(0.145f*mScreenWidth,0.05f*mScreenHeight,0.13f*mScreenWidth,h*mScreenHeight,touchTexture.s_x,touchTexture.s_y,touchTexture.s_w,touchTexture.s_h,touchTexture.color);
		}

		touchTexture = sceneSprite.texture_list.get("following");
		if (touchTexture != null){
			touchTexture.visible=true;
			touchTexture.enabled_animate_angle=false;
			
			h=0.13f*mScreenWidth/mScreenHeight;
			TextObject to = tm.getObject("following_label");
			if (to != null){
				tm.mScreenHeight=mScreenHeight;
				to.x=0.30949998f;
				to.y=h*0.9f/2f+0.05f;
				to.w=0.09099999f;
				to.h=h-h*0.6f;
			}
			to = tm.getObject("following_total");
			if (to != null){
				tm.mScreenHeight=mScreenHeight;
				to.x=0.3225f;
				to.y=h*0.2f/2f+0.05f;
				to.w=0.065f;
				to.h=h-h*0.6f;
				to.text=String.valueOf(following);
			}
			touchTexture.o_x=0.355f;
			touchTexture.o_y=0.05f+h/2;
			if (touchTexture.vert_mirror){
				touchTexture.color2=new float[]{1.0f,1.0f,0.0f,1f};			
				
				loop_lapsed+=elapsedMilliSec;
				if (loop_lapsed>=600*0.5f){
					loop_lapsed=0;
				}
				touchTexture.angle=loop_lapsed*(float)Math.PI*360.0f/(600.0f*0.5f)/180.0f;
			}else{
				touchTexture.color2=null;
			}
			touchTexture.convertTextToTriangleInfo(0.29f*mScreenWidth,0.05f*mScreenHeight,0.13f*mScreenWidth,h*mScreenHeight,touchTexture.s_x,touchTexture.s_y,touchTexture.s_w,touchTexture.s_h,touchTexture.color);
		}

		touchTexture = sceneSprite.texture_list.get("event");
		if (touchTexture != null){
			touchTexture.visible=true;
			touchTexture.enabled_animate_angle=false;
			
			h=0.13f*mScreenWidth/mScreenHeight;
			TextObject to = tm.getObject("event_label");
			if (to != null){
				tm.mScreenHeight=mScreenHeight;
				to.x=0.4545f;
				// The event and menu labels are shorter (0.2h) and placed at 0.55h, unlike the
				// 0.4h-tall labels at 0.45h on the other tiles.
				to.y=h*1.1f/2f+0.05f;
				to.w=0.09099999f;
				to.h=h-h*0.8f;
			}
			to = tm.getObject("event_total");
			if (to != null){
				tm.mScreenHeight=mScreenHeight;
				to.x=0.4675f;
				to.y=h*0.2f/2f+0.05f;
				to.w=0.065f;
				to.h=h-h*0.6f;
				to.text=String.valueOf(event_shared);
			}
			touchTexture.o_x=0.5f;
			touchTexture.o_y=0.05f+h/2;
			if (touchTexture.vert_mirror){
				touchTexture.color2=new float[]{1.0f,1.0f,0.0f,1f};			
				
				loop_lapsed+=elapsedMilliSec;
				if (loop_lapsed>=600*0.5f){
					loop_lapsed=0;
				}
				touchTexture.angle=loop_lapsed*(float)Math.PI*360.0f/(600.0f*0.5f)/180.0f;
			}else{
				touchTexture.color2=null;
			}
			touchTexture.convertTextToTriangleInfo(0.435f*mScreenWidth,0.05f*mScreenHeight,0.13f*mScreenWidth,h*mScreenHeight,touchTexture.s_x,touchTexture.s_y,touchTexture.s_w,touchTexture.s_h,touchTexture.color);
		}

		touchTexture = sceneSprite.texture_list.get("menu");
		if (touchTexture != null){
			touchTexture.visible=true;
			touchTexture.enabled_animate_angle=false;
			
			h=0.13f*mScreenWidth/mScreenHeight;
			TextObject to = tm.getObject("menu_label");
			if (to != null){
				tm.mScreenHeight=mScreenHeight;
				to.x=0.5995f;
				to.y=h*1.1f/2f+0.05f;
				to.w=0.09099999f;
				to.h=h-h*0.8f;
			}
			to = tm.getObject("menu_total");
			if (to != null){
				tm.mScreenHeight=mScreenHeight;
				to.x=0.61249995f;
				to.y=h*0.2f/2f+0.05f;
				to.w=0.065f;
				to.h=h-h*0.6f;
				to.text=String.valueOf(menu_shared);
			}
			touchTexture.o_x=0.645f;
			touchTexture.o_y=0.05f+h/2;
			if (touchTexture.vert_mirror){
				touchTexture.color2=new float[]{1.0f,1.0f,0.0f,1f};			
				
				loop_lapsed+=elapsedMilliSec;
				if (loop_lapsed>=600*0.5f){
					loop_lapsed=0;
				}
				touchTexture.angle=loop_lapsed*(float)Math.PI*360.0f/(600.0f*0.5f)/180.0f;
			}else{
				touchTexture.color2=null;
			}
			touchTexture.convertTextToTriangleInfo(0.58f*mScreenWidth,0.05f*mScreenHeight,0.13f*mScreenWidth,h*mScreenHeight,touchTexture.s_x,touchTexture.s_y,touchTexture.s_w,touchTexture.s_h,touchTexture.color);
		}

		touchTexture = sceneSprite.texture_list.get("follow");
		if (touchTexture != null){
			// h adds the button's 0.15 height to 0.2932143 of the screen width taken as a height
			// fraction. On 1080x1920 that is 0.15 + 0.16493 = 0.31493, so the button is drawn 0.15
			// tall at y = 0.62507.
			h=0.15f+mScreenWidth*0.2932143f/mScreenHeight;
			y=0.94f-h;
			
			touchTexture.visible=follow_visible;
			
			touchTexture.convertTextToTriangleInfo(0.0065f*mScreenWidth,y*mScreenHeight,0.2932143f*mScreenWidth,0.15f*mScreenHeight,touchTexture.s_x,touchTexture.s_y,touchTexture.s_w,touchTexture.s_h,touchTexture.color);
			TextObject to = tm.getObject("follow_label");
			if (to != null){
				to.visible=follow_visible;
				to.x=0.050482146f;
				to.y=0.075f*0.9f+y;
				to.w=0.20525f;
				to.h=0.075f*0.8f;
				// This later assignment is the y that stays: the button's y plus 0.04125.
				to.y=0.075f*0.55f+y;
			}
		}
	}
	/**
	 * Sets or clears a tile's progress state through vert_mirror; an unknown service_id is
	 * ignored. child_update applies the tint and spin when it next runs.
	 */
	public void set_progress_mode(String service_id,boolean mode){
		TextureObject touchTexture = sceneSprite.texture_list.get(service_id);
		if (touchTexture != null){
			touchTexture.vert_mirror=mode;
		}
	}

	/**
	 * Copies src to dst in 1 KB chunks, creating or truncating dst; the loop ends when read
	 * returns -1 at end of file.
	 */
	public void copy(File src, File dst) throws IOException {
	    InputStream in_stream = new FileInputStream(src);
	    OutputStream out_stream = new FileOutputStream(dst);

	    // Transfer bytes from in to out
	    byte[] buf = new byte[1024];
	    int len;
	    while ((len = in_stream.read(buf)) > 0) {
	        out_stream.write(buf, 0, len);
	    }
	    in_stream.close();
	    out_stream.close();
	}

	/**
	 * Parses an integer meta value and returns def when the stored text is not a valid integer;
	 * other exceptions reach the caller.
	 */
	private static int meta_int(DatabaseHandler db,String key,String id,int def){
		try{
			return Integer.valueOf(db.get_meta_data(key,id));
		}catch (NumberFormatException e){
			return def;
		}
	}

	/**
	 * Float counterpart of meta_int: "12.5" parses to 12.5, while non-numeric text returns def.
	 */
	private static float meta_float(DatabaseHandler db,String key,String id,float def){
		try{
			return Float.valueOf(db.get_meta_data(key,id));
		}catch (NumberFormatException e){
			return def;
		}
	}
	
	/**
	 * Fills bitmap_list and tm in layers: background at z -1, tiles and placeholders at 1, labels
	 * at 2, gallery and camera at 3. The ServiceID strings and tm keys set here are the keys
	 * child_update passes to texture_list.get and tm.getObject.
	 */
	@Override
	protected void init_texture() {
		//get state data
		user_id = BravivexApplication.get_userid();

		// Logs the motto as it stands before the database read below.
		Log.d("link",profile_motto);
		DatabaseHandler db = BravivexApplication.getHelper(mContext);
		String link;
		// A non-empty link is resolved to a file path. If that file is missing, no background
		// entry is added at all; an empty link gets the drawn placeholder instead.
		link=db.get_meta_data("profile_img_backgnd",user_id);
		Log.d("link",link);
		if (link.length()>0){
			link=db.get_link_file(link);
			File file = new File(link);
			if (file.exists()){
				File target;
				File exPathDir=BravivexApplication.get_external_path();
				target = new File(exPathDir, "profile_backgnd.png");
				try {
					// Skips the copy when the source is already the target, since opening the
					// FileOutputStream would truncate that file before it is read.
					if (!file.getAbsolutePath().equals(target.getAbsolutePath())){
						copy(file,target);
					}
				} catch (IOException e1) {
				}
				
				
				// Added even if the copy failed, so it loads whatever profile_backgnd.png already
				// holds. The mode 5 entries here name a file instead of a source rectangle.
				BitmapTexture btt = new BitmapTexture(null,"");
				btt.x=0f;
				btt.y=0f;
				btt.w=1f;
				btt.h=1.0f;
				btt.mode=5;
				btt.z_order=-1;
				btt.visible=true;
				btt.resource_file=false;
				btt.filename="profile_backgnd.png";
				btt.ServiceID="profile_backgnd";
				btt.touch_filtered=false;
				bitmap_list.add(btt);
			}
		}else{
			
			// Full-screen placeholder drawn from the rectangle 12,15,231,90 of texture 0, with two
			// colors set.
			BitmapTexture btt = new BitmapTexture(null,"");
			btt.s_x=12;
			btt.s_y=15;
			btt.s_w=231;
			btt.s_h=90;
			btt.color=new float[]{0.0f,0.4f,0.0f,1.0f};
			btt.color2=new float[]{0.0f,0.0f,0.45f,1.0f};
			btt.mode=3;
			btt.x=0;
			btt.y=0;
			btt.w=1.0f;
			btt.h=1.0f;
			btt.texture_index=0;
			btt.z_order=-1;
			btt.visible=true;
			btt.ServiceID="profile_backgnd";
			
			bitmap_list.add(btt);
		}
		
		// Gallery and camera start hidden; child_update shows them only in menu_mode.
		BitmapTexture btt = new BitmapTexture(null,"");
		btt.s_x=376;
		btt.s_y=522;
		btt.s_w=98;
		btt.s_h=78;
		btt.color=new float[]{1.0f,0.0f,0.0f,1.0f};
		btt.mode=3;
		btt.texture_index=0;
		btt.z_order=3;
		btt.visible=false;
		btt.ServiceID="gallery";
		btt.touch_filtered=true;
		bitmap_list.add(btt);
		
		btt = new BitmapTexture(null,"");
		btt.s_x=375;
		btt.s_y=410;
		btt.s_w=98;
		btt.s_h=98;
		btt.color=new float[]{1.0f,0.0f,0.0f,1.0f};
		btt.mode=3;
		btt.texture_index=0;
		btt.z_order=3;
		btt.visible=false;
		btt.ServiceID="camera";
		btt.touch_filtered=true;
		bitmap_list.add(btt);
		
		
		btt = new BitmapTexture(null,"");
		btt.s_x=23;
		btt.s_y=129;
		btt.s_w=205;
		btt.s_h=192;
		btt.color=new float[]{0.0f,0.75f,0.0f,0.95f};
		btt.mode=3;
		btt.texture_index=0;
		btt.z_order=1;
		btt.visible=false;
		btt.ServiceID="post";
		btt.touch_filtered=true;
		bitmap_list.add(btt);
		
		try{
			// An empty or non-numeric counter keeps its current value; the other reads still
			// run.
			reward_balance=meta_float(db,"profile_reward_balance",user_id,reward_balance);
			follower=meta_int(db,"profile_follower",user_id,follower);
			following=meta_int(db,"profile_following",user_id,following);
			post=meta_int(db,"profile_post",user_id,post);
			event_shared=meta_int(db,"profile_event",user_id,event_shared);
			menu_shared=meta_int(db,"profile_menu",user_id,menu_shared);

			// The text fields are read after the counters, so an exception in a counter read
			// leaves them at their previous values.
			profile_motto=db.get_meta_data("profile_motto",user_id);
			profile_name=db.get_meta_data("profile_name",user_id);
			profile_login=db.get_meta_data("profile_login",user_id);
		}catch (Exception e){
			// Catches failures other than number parsing; every read after the failing one is
			// skipped.
			Log.d("Userprofile",e.getMessage());
		}
		
		TextObject to = new TextObject("Post",new float[]{0f,0f,0f,0.65f});
		to.z_order=2;
		to.visible=true;
		tm.addText("post_label", to);
		
		// Each total starts as "0", and child_update replaces the text with the counter value.
		to = new TextObject("0",new float[]{1f,1f,1f,0.95f});
		to.z_order=2;
		to.visible=true;
		tm.addText("post_total", to);
		
		to = new TextObject("",new float[]{1f,1f,1f,0.95f});
		to.z_order=2;
		to.visible=true;
		tm.addText("profile_name", to);
		
		to = new TextObject("",new float[]{1f,1f,1f,0.65f});
		to.z_order=2;
		to.visible=true;
		tm.addText("profile_login", to);
		
		to = new TextObject("",new float[]{1f,1f,1f,0.85f});
		to.z_order=2;
		to.visible=true;
		// The motto is the only multiline label; child_update later resets its w and max_width.
		to.multiline=true;
		to.w=1f;
		to.max_width=0.8f;
		to.h=0.085f;
		tm.addText("profile_motto", to);

		
		
		btt = new BitmapTexture(null,"");
		btt.s_x=23;
		btt.s_y=129;
		btt.s_w=205;
		btt.s_h=192;
		btt.color=new float[]{0.0f,0.75f,0.0f,0.95f};
		btt.mode=3;
		btt.texture_index=0;
		btt.z_order=1;
		btt.visible=false;
		btt.ServiceID="event";
		btt.touch_filtered=true;
		bitmap_list.add(btt);
		to = new TextObject("Event Shared",new float[]{0f,0f,0f,0.65f});
		to.z_order=2;
		to.visible=true;
		tm.addText("event_label", to);
		
		to = new TextObject("0",new float[]{1f,1f,1f,0.95f});
		to.z_order=2;
		to.visible=true;
		tm.addText("event_total", to);
		
		btt = new BitmapTexture(null,"");
		btt.s_x=23;
		btt.s_y=129;
		btt.s_w=205;
		btt.s_h=192;
		btt.color=new float[]{0.0f,0.75f,0.0f,0.95f};
		btt.mode=3;
		btt.texture_index=0;
		btt.z_order=1;
		btt.visible=false;
		btt.ServiceID="menu";
		btt.touch_filtered=true;
		bitmap_list.add(btt);
		to = new TextObject("Menu Shared",new float[]{0f,0f,0f,0.65f});
		to.z_order=2;
		to.visible=true;
		tm.addText("menu_label", to);
		
		to = new TextObject("0",new float[]{1f,1f,1f,0.95f});
		to.z_order=2;
		to.visible=true;
		tm.addText("menu_total", to);

		
		btt = new BitmapTexture(null,"");
		btt.s_x=0;
		btt.s_y=0;
		btt.s_w=255;
		btt.s_h=120;
		btt.color=new float[]{0.0f,0.75f,0.0f,1f};
		btt.mode=3;
		btt.texture_index=0;
		btt.z_order=1;
		btt.visible=false;
		btt.ServiceID="follow";
		btt.touch_filtered=true;
		bitmap_list.add(btt);
		to = new TextObject("Follow",new float[]{1f,1f,1f,1f});
		to.z_order=2;
		to.visible=true;
		tm.addText("follow_label", to);


		
		btt = new BitmapTexture(null,"");
		btt.s_x=23;
		btt.s_y=129;
		btt.s_w=205;
		btt.s_h=192;
		btt.color=new float[]{0.0f,0.75f,0.0f,0.95f};
		btt.mode=3;
		btt.texture_index=0;
		btt.z_order=1;
		btt.visible=false;
		btt.ServiceID="follower";
		btt.touch_filtered=true;
		bitmap_list.add(btt);
		to = new TextObject("Followers",new float[]{0f,0f,0f,0.65f});
		to.z_order=2;
		to.visible=true;
		tm.addText("follower_label", to);
		
		to = new TextObject("0",new float[]{1f,1f,1f,0.95f});
		to.z_order=2;
		to.visible=true;
		tm.addText("follower_total", to);
		
		
		
		btt = new BitmapTexture(null,"");
		btt.s_x=23;
		btt.s_y=129;
		btt.s_w=205;
		btt.s_h=192;
		btt.color=new float[]{0.0f,0.75f,0.0f,0.95f};
		btt.mode=3;
		btt.texture_index=0;
		btt.z_order=1;
		btt.visible=false;
		btt.ServiceID="following";
		btt.touch_filtered=true;
		bitmap_list.add(btt);
		to = new TextObject("Followings",new float[]{0f,0f,0f,0.65f});
		to.z_order=2;
		to.visible=true;
		tm.addText("following_label", to);
		
		to = new TextObject("0",new float[]{1f,1f,1f,0.95f});
		to.z_order=2;
		to.visible=true;
		tm.addText("following_total", to);
		
		
		// Records whether the image entry was added, so the placeholder is used both when the link
		// is empty and when the file is missing.
		boolean img_added=false;
		link=db.get_meta_data("profile_img",user_id);
		Log.d("link",link);
		if (link.length()>0){
			link=db.get_link_file(link);
			Log.d("path",link);
			File file = new File(link);
			if (file.exists()){
				File target;
				File exPathDir=BravivexApplication.get_external_path();
				target = new File(exPathDir, "profile_img.png");
				try {
					// Same guard as the background: copying a file onto itself would truncate it
					// first.
					if (!file.getAbsolutePath().equals(target.getAbsolutePath())){
						copy(file,target);
					}
				} catch (IOException e1) {
				}
				
				
				btt = new BitmapTexture(null,"");
				btt.h=0.5624993f;
				btt.y=1f-btt.h;
				btt.x=0f;
				btt.w=1.0f;
				btt.mode=5;
				btt.z_order=0;
				btt.visible=true;
				btt.resource_file=false;
				btt.filename="profile_img.png";
				btt.ServiceID="profile_img";
				btt.touch_filtered=false;
				bitmap_list.add(btt);
				img_added=true;
			}
		}
		if (!img_added){
			
			btt = new BitmapTexture(null,"");
			btt.s_x=0;
			btt.s_y=0;
			btt.s_w=255;
			btt.s_h=120;
			btt.color=new float[]{0.75f,0.75f,0.75f,1f};
			btt.mode=3;
			btt.texture_index=0;
			btt.z_order=1;
			// Created hidden, but child_update sets profile_img visible whenever it finds the
			// entry, so this grey placeholder still appears.
			btt.visible=false;
			btt.ServiceID="profile_img";
			btt.touch_filtered=true;
			bitmap_list.add(btt);
		}
	}
	@Override
	public void onPause() {
		
	}
	@Override
	protected void surface_changed() {
		// Posts message 911 and then 913 to mMsgHandler. Each send needs a new Message, because a
		// Message already queued cannot be sent again.
		Message msg = new Message();
		msg.what = 911;
		mMsgHandler.sendMessage(msg);
		
		msg = new Message();
		msg.what = 913;
		mMsgHandler.sendMessage(msg);
	}
	@Override
	protected void reloadsettings() {

	}
	@Override
	protected void reset_param() {
		// Sends the same two messages as surface_changed, in the same order.
		Message msg = new Message();
		msg.what = 911;
		mMsgHandler.sendMessage(msg);
		
		msg = new Message();
		msg.what = 913;
		mMsgHandler.sendMessage(msg);
	}



}
