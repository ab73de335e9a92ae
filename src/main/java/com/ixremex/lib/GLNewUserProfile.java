/*
 * Builds and animates a user profile screen on top of GLRenderer. init_texture reads the current
 * user's profile metadata from the database and fills the profile fields. It then registers a
 * background, the profile image, gallery and camera icons, counter tiles and a follow button as
 * bitmaps in bitmap_list, and their captions as texts in tm. child_update runs each frame: it
 * places every element in screen-fraction coordinates, copies the public fields into their texts
 * and spins tiles flagged through set_progress_mode. Callers change menu_mode, follow_visible or
 * the counters, and the next update shows the change.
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

/**
 * Layout in child_update is done in fractions of the screen, which are multiplied by mScreenWidth
 * or mScreenHeight into the pixel rectangles convertTextToTriangleInfo receives.
 */
public class GLNewUserProfile extends GLRenderer {
	/**
	 * Filled from BravivexApplication.get_userid() in init_texture and used as the id for every
	 * metadata lookup there.
	 */
	public String user_id="";
	/**
	 * reward_balance and the counters on the next line are loaded from metadata in init_texture;
	 * child_update writes each into its matching total text every frame, so assigning a new value
	 * is enough to refresh the display.
	 */
	public float reward_balance = 0.0f;
	public int follower = 0, following = 0, post = 0, event_shared = 0, menu_shared = 0;
	/**
	 * When true, child_update shows the gallery and camera icons; when false it hides them.
	 */
	public boolean menu_mode = false;
	/**
	 * Read from metadata; child_update writes them into the profile_name, profile_login (prefixed
	 * with "@") and profile_motto texts.
	 */
	public String profile_name="", profile_login="", profile_motto="";
	/**
	 * Accumulated lapsed time driving the spin of highlighted tiles; it wraps to zero at 300,
	 * giving one full turn per 300 units. All six tiles share this one counter, so each tile with
	 * vert_mirror set adds lapsed to it in the same frame.
	 */
	protected float loop_lapsed = 0.0f;
	/**
	 * Copied into the visibility of the follow button and its label every frame.
	 */
	public boolean follow_visible = false;
	
	public GLNewUserProfile(Context context) {
		super(context);
		// Replaces the value inherited from GLRenderer for this screen.
		click_button_wait = 750;
	}
	
	@Override
	protected void child_update(long offset_time, long lapsed) {
		float xw =0, yh =0;
		TextureObject go = sceneSprite.texture_list.get("gallery");
		if (go!= null) {
			TextureObject to = go;
			if (menu_mode)
				go.visible = true;
			else
				go.visible = false;
			xw = 0.1f;
			yh = xw * mScreenWidth/mScreenHeight;
			// The gallery sits 0.005 from the edge at y = 1 - (0.005 + yh); with yh 0.05625 that
			// is 0.93875, and its left edge at 0.85 leaves 0.05 past its right edge.
			float y = 1.0f-(0.005f+yh);
			to.o_x = 0.85f + xw/2.0f; to.o_y = y + yh/2.0f;
			to.convertTextToTriangleInfo(0.85f*(float)mScreenWidth, y*(float)mScreenHeight, xw*(float)mScreenWidth, yh*(float)mScreenHeight, to.s_x, to.s_y, to.s_w, to.s_h,to.color);
		}
		go = sceneSprite.texture_list.get("profile_img");
		if (go!= null) {
			TextureObject to = go;
			go.visible = true;
			// 0.2857143 is two sevenths of the screen width; the name, login and motto texts start
			// 0.025 past it, at x 0.3107143.
			xw = 0.2857143f;
			yh = xw * (float)mScreenWidth/(float)mScreenHeight;
			float y = 0.01f;
			TextObject to2 = tm.getObject("profile_name");
			if (to2 != null) {
				tm.mScreenHeight = mScreenHeight;
				// These texts are hidden here each frame, so the visible flag set in init_texture
				// does not last past the first update.
				to2.visible = false;
				to2.x = xw + 0.025f;
				to2.h = 0.075f;
				to2.y = 0.98f - to2.h;
				to2.text = profile_name;
				float txw = tm.MeasureString(to2).x;
				// The screen width cancels, leaving the measured pixel width divided by 2000,
				// which is then capped so the text ends by 0.98; with x 0.3107143 the cap is
				// 0.6692857.
				to2.w = txw/(float)mScreenWidth* mScreenWidth / 2000.0f;
				if (to2.w > 0.98f-to2.x) to2.w = 0.98f-to2.x; 
			}
			to2 = tm.getObject("profile_login");
			if (to2 != null) {
				tm.mScreenHeight = mScreenHeight;
				to2.visible = false;
				to2.x = xw + 0.025f;
				to2.h = 0.048750002f;
				// 0.98 - (0.04875 + 0.075) = 0.85625, so the login spans 0.85625 to 0.905 and
				// meets the name's span of 0.905 to 0.98.
				to2.y = 0.98f - (to2.h + 0.075f);
				to2.text = "@"+profile_login;
				float txw = tm.MeasureString(to2).x;
				// Same rule as the name's width scaled by 0.65: 0.65 times the measured width over
				// 2000, capped at 0.98 - x.
				to2.w = txw/(float)mScreenWidth*0.65f * mScreenWidth / 2000.0f;
				if (to2.w > 0.98f-to2.x) to2.w = 0.98f-to2.x; 
			} 
			to2 = tm.getObject("profile_motto");
			if (to2 != null) {
				tm.mScreenHeight = mScreenHeight;
				to2.visible = false;
				to2.x = xw + 0.025f;
				to2.h = 0.056250002f;
				// Stacks the motto under the login: 0.98 - 0.18 = 0.8, so it spans 0.8 to 0.85625.
				to2.y = 0.98f - (to2.h + 0.075f + 0.048750002f);
				to2.SetText(profile_motto);
				// The width is fixed rather than measured; max_width 0.95 - x, which is 0.6392857
				// beside a two-sevenths image, bounds the multiline motto.
				to2.w = 0.65f*(float)mScreenWidth/2000.0f;
				to2.max_width = 0.95f-to2.x;
			}
			to.o_x = 0.015f + xw/2.0f; to.o_y = y + yh/2.0f;
			to.convertTextToTriangleInfo(0.015f*(float)mScreenWidth, y*(float)mScreenHeight, xw*(float)mScreenWidth, yh*(float)mScreenHeight, to.s_x, to.s_y,to.s_w, to.s_h,to.color);
		}
		
		//Camera icon
		go = sceneSprite.texture_list.get("camera");
		if (go!= null) {
			TextureObject to = go;
			if (menu_mode) 
				go.visible = true;
			else 
				go.visible = false;
			xw = 0.1f;
			yh = xw * mScreenWidth/mScreenHeight;
			// The camera is one step below the gallery: y = 1 - 2(0.01 + yh), which is 0.8675 on
			// 1080x1920.
			float y = 1.0f-(0.01f+yh)*2.0f;
			to.o_x = 0.85f + xw/2.0f; to.o_y = y + yh/2.0f;
			to.convertTextToTriangleInfo(0.85f*(float)mScreenWidth, y*(float)mScreenHeight, xw*(float)mScreenWidth, yh*(float)mScreenHeight, to.s_x, to.s_y, to.s_w, to.s_h,to.color);
		}
		
		//Reward form indicator
		go = sceneSprite.texture_list.get("reward");
		if (go!= null) {
			TextureObject to = go;
			// The reward tile is hidden every frame, and its two texts copy go.visible so they
			// follow the tile.
			go.visible = false;
			go.enabled_animate_angle = false;
			// The six counter tiles share this size and sit 0.145 apart along x, at 0, 0.145,
			// 0.29, 0.435, 0.58 and 0.725. Each label starts 0.0195 into its tile and is 0.091
			// wide (0.7 of 0.13); each total starts 0.0325 in and is 0.065 wide, half the tile.
			// Text heights are 0.4 of yh.
			xw = 0.13f;
			yh = xw * mScreenWidth/mScreenHeight;
			TextObject text = tm.getObject("reward_label");
			if (text != null)  {
				tm.mScreenHeight = mScreenHeight;
				text.visible = go.visible;
				text.x = 0.0195f;
				// The label's y is 0.45 yh from the tile's y of 0.05 and the total's is 0.1 yh, so
				// the two texts sit at different heights inside the tile.
				text.y = 0.05f + yh*0.9f/2.0f;
				text.w = 0.09099999f;
				text.h = yh-yh*0.6f;
			}
			
			text = tm.getObject("reward_total");
			if (text != null)  {
				tm.mScreenHeight = mScreenHeight;
				text.visible = go.visible;
				text.x = 0.0325f;
				text.y = 0.05f + yh*0.2f/2.0f;
				text.w = 0.065f;
				text.h = yh-yh*0.6f;
				// String.valueOf on a float always includes a decimal point, for example 12.0.
				text.text = String.valueOf(reward_balance);
			}
			
			// o_x 0.065 is the tile's centre, half of 0.13 from its left edge at 0.
			to.o_x = 0.065f; to.o_y = 0.05f + yh/2.0f;
			// vert_mirror is the flag set_progress_mode sets; when set, the tile gets a yellow
			// second colour and spins, otherwise color2 is cleared.
			if (to.vert_mirror) {
				to.color2 = new float[] {1.0f, 1.0f, 0.0f, 1.0f};
				
				loop_lapsed += lapsed;
				if (loop_lapsed >= 300.0f)
					loop_lapsed = 0.0f;
				// Converts loop_lapsed to radians: loop_lapsed × π × 360 / 300 / 180 = loop_lapsed
				// × 2π / 300, so 150 gives π and 300 wraps back to 0.
				to.angle = loop_lapsed*3.1415926535f*360.0f/300.0f/180.0f;
				
			} else to.color2 = null;
			to.convertTextToTriangleInfo(0.0f*(float)mScreenWidth, 0.05f*(float)mScreenHeight, xw*(float)mScreenWidth, yh*(float)mScreenHeight, to.s_x, to.s_y, to.s_w, to.s_h,to.color);
		}
		
		//Post form indicator
		go = sceneSprite.texture_list.get("post");
		if (go!= null) {
			TextureObject to = go;
			go.visible = false;
			go.enabled_animate_angle = false;
			xw = 0.13f;
			yh = xw * mScreenWidth/mScreenHeight;
			TextObject text = tm.getObject("post_label");
			if (text != null)  {
				tm.mScreenHeight = mScreenHeight;
				text.visible = go.visible;
				
				text.x = 0.1645f;
				text.y = 0.05f + yh*0.9f/2.0f;
				text.w = 0.09099999f;
				text.h = yh-yh*0.6f;
			}
			
			text = tm.getObject("post_total");
			if (text != null)  {
				tm.mScreenHeight = mScreenHeight;
				text.visible = go.visible;
				text.x = 0.1775f;
				text.y = 0.05f + yh*0.2f/2.0f;
				text.w = 0.065f;
				text.h = yh-yh*0.6f;
				text.text = String.valueOf(post);
			}
			
			// Centre 0.21 = 0.145 + 0.065, the tile's left edge plus half its width.
			to.o_x = 0.21f; to.o_y = 0.05f + yh/2.0f;
			if (to.vert_mirror) {
				to.color2 = new float[] {1.0f, 1.0f, 0.0f, 1.0f};
				
				loop_lapsed += lapsed;
				if (loop_lapsed >= 300.0f)
					loop_lapsed = 0.0f;
				to.angle = loop_lapsed*3.1415926535f*360.0f/300.0f/180.0f;
				
			} else to.color2 = null;
			to.convertTextToTriangleInfo(0.145f*(float)mScreenWidth, 0.05f*(float)mScreenHeight, xw*(float)mScreenWidth, yh*(float)mScreenHeight, to.s_x, to.s_y, to.s_w, to.s_h,to.color);
		}
		
		//Follower form indicator
		go = sceneSprite.texture_list.get("follower");
		if (go!= null) {
			TextureObject to = go;
			
			go.visible = false;
			go.enabled_animate_angle = false;
			xw = 0.13f;
			yh = xw * mScreenWidth/mScreenHeight;
			TextObject text = tm.getObject("follower_label");
			if (text != null)  {
				tm.mScreenHeight = mScreenHeight;
				text.visible = go.visible;
				text.x = 0.30949998f;
				text.y = 0.05f + yh*0.9f/2.0f;
				text.w = 0.09099999f;
				text.h = yh-yh*0.6f;
			}
			
			text = tm.getObject("follower_total");
			if (text != null)  {
				tm.mScreenHeight = mScreenHeight;
				text.visible = go.visible;
				text.x = 0.3225f;
				text.y = 0.05f + yh*0.2f/2.0f;
				text.w = 0.065f;
				text.h = yh-yh*0.6f;
				text.text = String.valueOf(follower);
			}
			
			// Centre 0.355 = 0.29 + 0.065; otherwise the same layout as the other counter tiles.
			to.o_x = 0.355f; to.o_y = 0.05f + yh/2.0f;
			if (to.vert_mirror) {
				to.color2 = new float[] {1.0f, 1.0f, 0.0f, 1.0f};
				
				loop_lapsed += lapsed;
				if (loop_lapsed >= 300.0f)
					loop_lapsed = 0.0f;
				to.angle = loop_lapsed*3.1415926535f*360.0f/300.0f/180.0f;
				
			} else to.color2 = null;
			to.convertTextToTriangleInfo(0.29f*(float)mScreenWidth, 0.05f*(float)mScreenHeight, xw*(float)mScreenWidth, yh*(float)mScreenHeight, to.s_x, to.s_y, to.s_w, to.s_h,to.color);
		}
		
		//following form indicator
		go = sceneSprite.texture_list.get("following");
		if (go!= null) {
			TextureObject to = go;
			
			go.visible = false;
			go.enabled_animate_angle = false;
			xw = 0.13f;
			yh = xw * mScreenWidth/mScreenHeight;
			TextObject text = tm.getObject("following_label");
			if (text != null)  {
				tm.mScreenHeight = mScreenHeight;
				text.visible = go.visible;
				text.x = 0.4545f;
				text.y = 0.05f + yh*0.9f/2.0f;
				text.w = 0.09099999f;
				text.h = yh-yh*0.6f;
			}
			
			text = tm.getObject("following_total");
			if (text != null)  {
				tm.mScreenHeight = mScreenHeight;
				text.visible = go.visible;
				text.x = 0.4675f;
				text.y = 0.05f + yh*0.2f/2.0f;
				text.w = 0.065f;
				text.h = yh-yh*0.6f;
				text.text = String.valueOf(following);
			}
			
			// Centre 0.5 = 0.435 + 0.065.
			to.o_x = 0.5f; to.o_y = 0.05f + yh/2.0f;
			if (to.vert_mirror) {
				to.color2 = new float[] {1.0f, 1.0f, 0.0f, 1.0f};
				
				loop_lapsed += lapsed;
				if (loop_lapsed >= 300.0f)
					loop_lapsed = 0.0f;
				to.angle = loop_lapsed*3.1415926535f*360.0f/300.0f/180.0f;
				
			} else to.color2 = null;
			to.convertTextToTriangleInfo(0.435f*(float)mScreenWidth, 0.05f*(float)mScreenHeight, xw*(float)mScreenWidth, yh*(float)mScreenHeight, to.s_x, to.s_y, to.s_w, to.s_h,to.color);
		}
		
		//event shared form indicator
		go = sceneSprite.texture_list.get("event");
		if (go!= null) {
			TextureObject to = go;
			
			go.visible = false;
			go.enabled_animate_angle = false;
			xw = 0.13f;
			yh = xw * mScreenWidth/mScreenHeight;
			TextObject text = tm.getObject("event_label");
			if (text != null)  {
				tm.mScreenHeight = mScreenHeight;
				text.visible = go.visible;
				text.x = 0.5995f;
				// The event and menu labels use 0.55 yh for the y offset and 0.2 yh for the
				// height, instead of 0.45 and 0.4 on the other tiles.
				text.y = 0.05f + yh*1.1f/2.0f;
				text.w = 0.09099999f;
				text.h = yh-yh*0.8f;
			}
			
			text = tm.getObject("event_total");
			if (text != null)  {
				tm.mScreenHeight = mScreenHeight;
				text.visible = go.visible;
				text.x = 0.61249995f;
				text.y = 0.05f + yh*0.2f/2.0f;
				text.w = 0.065f;
				text.h = yh-yh*0.6f;
				text.text = String.valueOf(event_shared);
			}
			
			// Centre 0.645 = 0.58 + 0.065.
			to.o_x = 0.645f; to.o_y = 0.05f + yh/2.0f;
			if (to.vert_mirror) {
				to.color2 = new float[] {1.0f, 1.0f, 0.0f, 1.0f};
				
				loop_lapsed += lapsed;
				if (loop_lapsed >= 300.0f)
					loop_lapsed = 0.0f;
				to.angle = loop_lapsed*3.1415926535f*360.0f/300.0f/180.0f;
				
			} else to.color2 = null;
			to.convertTextToTriangleInfo(0.58f*(float)mScreenWidth, 0.05f*(float)mScreenHeight, xw*(float)mScreenWidth, yh*(float)mScreenHeight, to.s_x, to.s_y, to.s_w, to.s_h,to.color);
		}
		
		//menu shared form indicator
		go = sceneSprite.texture_list.get("menu");
		if (go!= null) {
			TextureObject to = go;
			
			go.visible = false;
			go.enabled_animate_angle = false;
			xw = 0.13f;
			yh = xw * mScreenWidth/mScreenHeight;
			TextObject text = tm.getObject("menu_label");
			if (text != null)  {
				tm.mScreenHeight = mScreenHeight;
				text.visible = go.visible;
				text.x = 0.7445f;
				text.y = 0.05f + yh*1.1f/2.0f;
				text.w = 0.09099999f;
				text.h = yh-yh*0.8f;
			}
			
			text = tm.getObject("menu_total");
			if (text != null)  {
				tm.mScreenHeight = mScreenHeight;
				text.visible = go.visible;
				text.x = 0.75749993f;
				text.y = 0.05f + yh*0.2f/2.0f;
				text.w = 0.065f;
				text.h = yh-yh*0.6f;
				text.text = String.valueOf(menu_shared);
			}
			
			// 0.78999996 is 0.725 + 0.065 in float arithmetic; 0.72499996 below is the tile's left
			// edge, 5 × 0.145.
			to.o_x = 0.78999996f; to.o_y = 0.05f + yh/2.0f;
			if (to.vert_mirror) {
				to.color2 = new float[] {1.0f, 1.0f, 0.0f, 1.0f};
				
				loop_lapsed += lapsed;
				if (loop_lapsed >= 300.0f)
					loop_lapsed = 0.0f;
				to.angle = loop_lapsed*3.1415926535f*360.0f/300.0f/180.0f;
				
			} else to.color2 = null;
			to.convertTextToTriangleInfo(0.72499996f*(float)mScreenWidth, 0.05f*(float)mScreenHeight, xw*(float)mScreenWidth, yh*(float)mScreenHeight, to.s_x, to.s_y, to.s_w, to.s_h,to.color);
		}
		
		//follow/unfollow button
		go = sceneSprite.texture_list.get("follow");
		if (go!= null) {
			TextureObject to = go;
			xw = 0.2932143f;
			yh = xw * (float)mScreenWidth/(float)mScreenHeight;
			// The button is drawn with the fixed height 0.15 passed below, while yh, the square
			// height, only moves its y: y = 0.94 - (yh + 0.15).
			float y = 0.94f-(yh+0.15f);
			to.visible = follow_visible;
			to.convertTextToTriangleInfo(0.0065f*(float)mScreenWidth, y*(float)mScreenHeight, xw*(float)mScreenWidth, 0.15f*(float)mScreenHeight, to.s_x, to.s_y, to.s_w, to.s_h,to.color);
			//label
			TextObject to2 = tm.getObject("follow_label");
			if (to2 != null) {
				to2.visible = follow_visible;
				// Centres the 0.20525-wide label on the button: 0.0065 + (0.2932143 - 0.20525) / 2
				// = 0.0504821.
				to2.x = 0.050482146f;
				to2.y = y + 0.0675f;
				to2.w = 0.20525f;
				to2.h = 0.060000002f;
				// The final y is y + 0.04125, which puts the 0.06-high label near the middle of
				// the 0.15 height, where (0.15 - 0.06) / 2 = 0.045.
				to2.y = y + 0.275f*0.15f;
			}
		} 
	}
	
	
	/**
	 * Sets vert_mirror on the named element, so from the next child_update a counter tile is
	 * highlighted and spun, or stops being; an unknown name is ignored.
	 */
	public void set_progress_mode(String name, boolean vert_mirror) {
		TextureObject to = sceneSprite.texture_list.get(name);
		if (to != null) {
			to.vert_mirror = vert_mirror;
		}
	}


	@Override
	public void onPause() {
		
	}

	@Override
	protected void reloadsettings() {

	}
	
	/**
	 * Streams src into dst in 1 KB chunks until read returns -1, creating or overwriting dst;
	 * exceptions from opening, reading or writing reach the caller.
	 */
	public void copy(File src, File dst) throws IOException {
	    InputStream in = new FileInputStream(src);
	    OutputStream out = new FileOutputStream(dst);

	    byte[] buf = new byte[1024];
	    int len;
	    while ((len = in.read(buf)) > 0) {
	        out.write(buf, 0, len);
	    }
	    in.close();
	    out.close();
	}

	/**
	 * Parses a metadata value as an int: "42" gives 42, while an empty, null or non-numeric value
	 * returns def.
	 */
	private static int meta_int(DatabaseHandler db, String key, String id, int def) {
		try {
			return Integer.valueOf(db.get_meta_data(key, id));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * Float version of meta_int: "3.5" gives 3.5f, and an empty or non-numeric string returns def.
	 */
	private static float meta_float(DatabaseHandler db, String key, String id, float def) {
		try {
			return Float.valueOf(db.get_meta_data(key, id));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	@Override
	protected void init_texture() {
		user_id = BravivexApplication.get_userid();
		
		Log.d("link", profile_motto);
		//load user background link
		
		DatabaseHandler db = BravivexApplication.getHelper(mContext);
		String bg_link = db.get_meta_data("profile_img_backgnd", user_id);
		
		Log.d("link", bg_link);
		// Three cases: a link whose file exists gives a photo background, a link to a missing file
		// adds no background, and an empty link gives a two-colour mode-3 background.
		if (bg_link.length() > 0) {
			
			//copy image into external path
			String abs_path = db.get_link_file(bg_link);
			File fp = new File(abs_path);
			if (fp.exists()) {
				File external_path = BravivexApplication.get_external_path();
				File ff = new File(external_path, "profile_backgnd.png");
				//copy image into external location; a failed copy is ignored
				try {
					
					// The copy is skipped when the source already is the destination, because
					// opening a FileOutputStream on the same file would truncate it before it was
					// read.
					if (!fp.getAbsolutePath().equals(ff.getAbsolutePath())) {
						copy(fp, ff);
					}
				} catch (IOException e) {
				}
				
				
				// Full-screen (0,0,1,1) entry that names the copied file instead of a resource.
				BitmapTexture bo = new BitmapTexture(null, "");
				bo.x = 0.0f; bo.y = 0.0f;
				bo.w = 1.0f; bo.h = 1.0f;
				bo.mode = 5;
				bo.z_order = -1;
				bo.visible = true;
				bo.resource_file = false;
				bo.filename = "profile_backgnd.png";
				bo.ServiceID = "profile_backgnd";
				bo.touch_filtered = false;
				bitmap_list.add(bo);
			}
		} else {

			BitmapTexture bo = new BitmapTexture(null, "");
			// Source rectangle 12,15,231,90 in texture 0, drawn with two colours across the full
			// screen.
			bo.s_x = 12.0f;
			bo.s_y = 15.0f;
			bo.s_w = 231.0f;
			bo.s_h = 90.0f;
			bo.color = new float[] {0.0f, 0.4f, 0.0f, 1.0f};
			bo.color2 = new float[] {0.0f, 0.0f, 0.45f, 1.0f};
			bo.mode = 3;
			bo.x=0.0f; bo.y=0.0f;
			bo.w=1.0f; bo.h=1.0f;
			bo.texture_index = 0;
			bo.z_order = -1;
			bo.visible = true;
			bo.ServiceID = "profile_backgnd";
			bitmap_list.add(bo);
		}

		// Gallery and camera start hidden; child_update shows them only while menu_mode is true.
		BitmapTexture bo = new BitmapTexture(null, "");
		bo.s_x = 376.0f;
		bo.s_y = 522.0f;
		bo.s_w = 98.0f;
		bo.s_h = 78.0f;
		bo.color = new float[] {1.0f, 0.0f, 0.0f, 1.0f};
		bo.mode = 3;
		bo.texture_index = 0;
		bo.z_order = 3;
		bo.visible = false;
		bo.ServiceID = "gallery";
		bo.touch_filtered = true;
		bitmap_list.add(bo);
		
		bo = new BitmapTexture(null, "");
		bo.s_x = 375.0f;
		bo.s_y = 410.0f;
		bo.s_w = 98.0f;
		bo.s_h = 98.0f;
		bo.color = new float[] {1.0f, 0.0f, 0.0f, 1.0f};
		bo.mode = 3;
		bo.texture_index = 0;
		bo.z_order = 3;
		bo.visible = false;
		bo.ServiceID = "camera";
		bo.touch_filtered = true;
		bitmap_list.add(bo);
					
		bo = new BitmapTexture(null, "");
		bo.s_x = 23.0f;
		bo.s_y = 129.0f;
		bo.s_w = 205.0f;
		bo.s_h = 192.0f;
		bo.color = new float[] {0.0f, 0.75f, 0.0f, 0.95f};
		bo.mode = 3;
		bo.texture_index = 0;
		bo.z_order = 1;
		bo.visible = false;
		bo.ServiceID = "post";
		bo.touch_filtered = true;
		bitmap_list.add(bo);
		
		// get status of profile updates
		try {
			// This runs before the text objects are created. That is harmless because child_update
			// copies these fields into the texts every frame.
			// An empty or non-numeric counter keeps its current value; the other reads still run.
			reward_balance = meta_float(db, "profile_reward_balance", user_id, reward_balance);
			follower = meta_int(db, "profile_follower", user_id, follower);
			following = meta_int(db, "profile_following", user_id, following);
			post = meta_int(db, "profile_post", user_id, post);
			event_shared = meta_int(db, "profile_event", user_id, event_shared);
			menu_shared = meta_int(db, "profile_menu", user_id, menu_shared);
			// The strings are read after all counters; an exception from any read skips the reads
			// after it and leaves those fields unchanged.
			profile_motto = db.get_meta_data("profile_motto", user_id);
			profile_name = db.get_meta_data("profile_name", user_id);
			profile_login = db.get_meta_data("profile_login", user_id);
			
		} catch (Exception ex) {
			Log.d("Userprofile", ex.getMessage());
		}
		
		// Totals start as "0"; child_update replaces them from the counter fields every frame,
		// while the label texts stay fixed.
		TextObject txt = new TextObject("Post", new float[] {0.0f, 0.0f, 0.0f, 0.65f});
		txt.z_order = 2;
		txt.visible = true;
		tm.addText("post_label", txt);
		
		txt = new TextObject("0", new float[] {1.0f, 1.0f, 1.0f, 0.95f});
		txt.z_order = 2;
		txt.visible = true;
		tm.addText("post_total", txt);
		
		
		txt = new TextObject("", new float[] {1.0f, 1.0f, 1.0f, 0.95f});
		txt.z_order = 2;
		txt.visible = true;
		tm.addText("profile_name", txt);
		
		txt = new TextObject("", new float[] {1.0f, 1.0f, 1.0f, 0.65f});
		txt.z_order = 2;
		txt.visible = true;
		tm.addText("profile_login", txt);
		
		// The motto is the only multiline text; child_update later overwrites its w and max_width.
		txt = new TextObject("", new float[] {1.0f, 1.0f, 1.0f, 0.85f});
		txt.z_order = 2;
		txt.visible = true;
		txt.multiline = true;
		txt.w = 1.0f;
		txt.max_width = 0.8f;
		txt.h = 0.085f;
		tm.addText("profile_motto", txt);
		
		bo = new BitmapTexture(null, "");
		bo.s_x = 23.0f;
		bo.s_y = 129.0f;
		bo.s_w = 205.0f;
		bo.s_h = 192.0f;
		bo.color = new float[] {0.0f, 0.75f, 0.0f, 0.95f};
		bo.mode = 3;
		bo.texture_index = 0;
		bo.z_order = 1;
		bo.visible = false;
		bo.ServiceID = "event";
		bo.touch_filtered = true;
		bitmap_list.add(bo);
		
		txt = new TextObject("Event Shared", new float[] {0.0f, 0.0f, 0.0f, 0.65f});
		txt.z_order = 2;
		txt.visible = true;
		tm.addText("event_label", txt);
		
		txt = new TextObject("0", new float[] {1.0f, 1.0f, 1.0f, 0.95f});
		txt.z_order = 2;
		txt.visible = true;
		tm.addText("event_total", txt);
		
		bo = new BitmapTexture(null, "");
		bo.s_x = 23.0f;
		bo.s_y = 129.0f;
		bo.s_w = 205.0f;
		bo.s_h = 192.0f;
		bo.color = new float[] {0.0f, 0.75f, 0.0f, 0.95f};
		bo.mode = 3;
		bo.texture_index = 0;
		bo.visible = false;
		bo.z_order = 1;
		bo.ServiceID = "menu";
		bo.touch_filtered = true;
		bitmap_list.add(bo);
		
		txt = new TextObject("Menu Shared", new float[] {0.0f, 0.0f, 0.0f, 0.65f});
		txt.z_order = 2;
		txt.visible = true;
		tm.addText("menu_label", txt);
		
		txt = new TextObject("0", new float[] {1.0f, 1.0f, 1.0f, 0.95f});
		txt.z_order = 2;
		txt.visible = true;
		tm.addText("menu_total", txt);
		
		bo = new BitmapTexture(null, "");
		bo.s_x = 0.0f;
		bo.s_y = 0.0f;
		bo.s_w = 255.0f;
		bo.s_h = 120.0f;
		bo.color = new float[] {0.0f, 0.75f, 0.0f, 1.0f};
		bo.mode = 3;
		bo.texture_index = 0;
		bo.z_order = 1;
		bo.visible = false;
		// Follow button with source rectangle 0,0,255,120, hidden until follow_visible is set.
		bo.ServiceID = "follow";
		bo.touch_filtered = true;
		bitmap_list.add(bo);
		
		txt = new TextObject("Follow", new float[] {1.0f, 1.0f, 1.0f, 1.0f});
		txt.z_order = 2;
		txt.visible = true;
		tm.addText("follow_label", txt);
		
		bo = new BitmapTexture(null, "");
		bo.s_x = 23.0f;
		bo.s_y = 129.0f;
		bo.s_w = 205.0f;
		bo.s_h = 192.0f;
		bo.color = new float[] {0.0f, 0.75f, 0.0f, 0.95f};
		bo.mode = 3;
		bo.texture_index = 0;
		bo.z_order = 1;
		bo.visible = false;
		bo.ServiceID = "follower";
		bo.touch_filtered = true;
		bitmap_list.add(bo);
		
		txt = new TextObject("Followers", new float[] {0.0f, 0.0f, 0.0f, 0.65f});
		txt.z_order = 2;
		txt.visible = true;
		tm.addText("follower_label", txt);
		
		txt = new TextObject("0", new float[] {1.0f, 1.0f, 1.0f, 0.95f});
		txt.z_order = 2;
		txt.visible = true;
		tm.addText("follower_total", txt);
		
		bo = new BitmapTexture(null, "");
		bo.s_x = 23.0f;
		bo.s_y = 129.0f;
		bo.s_w = 205.0f;
		bo.s_h = 192.0f;
		bo.color = new float[] {0.0f, 0.75f, 0.0f, 0.95f};
		bo.mode = 3;
		bo.texture_index = 0;
		bo.z_order = 1;
		bo.visible = false;
		bo.ServiceID = "following";
		bo.touch_filtered = true;
		bitmap_list.add(bo);
		
		txt = new TextObject("Followings", new float[] {0.0f, 0.0f, 0.0f, 0.65f});
		txt.z_order = 2;
		txt.visible = true;
		tm.addText("following_label", txt);
		
		txt = new TextObject("0", new float[] {1.0f, 1.0f, 1.0f, 0.95f});
		txt.z_order = 2;
		txt.visible = true;
		tm.addText("following_total", txt);
		
		String lnk_profile_img = db.get_meta_data("profile_img", user_id);
		
		Log.d("link", lnk_profile_img);
		// With no image link or a missing file, a grey placeholder is registered under the same
		// profile_img id. child_update lays out the name, login and motto relative to whichever of
		// the two is present.
		boolean img_added = false;
		if (lnk_profile_img.length() > 0) {
			//copy image into external path
			String abs_path = db.get_link_file(lnk_profile_img);
			Log.d("path", abs_path);
	
			File fp = new File(abs_path);
			if (fp.exists()) {
				File external_path = BravivexApplication.get_external_path();
				File ff = new File(external_path, "profile_img.png");
				//copy image into external location; a failed copy is ignored
				try {
					
					if (!fp.getAbsolutePath().equals(ff.getAbsolutePath()))
						copy(fp, ff);
				} catch (IOException e) {
				}
				
				// Initial rectangle is x 0, w 1, h 0.5624993 with y = 1 - h; child_update then
				// passes its own pixel rectangle for profile_img each frame.
				BitmapTexture tx = new BitmapTexture(null, "");
				tx.h = 0.5624993f;
				tx.y = 1.0f - tx.h;
				tx.x =0.0f; tx.w = 1.0f;
				tx.mode = 5;
				tx.z_order = 0;
				tx.visible = true;
				tx.resource_file = false;
				tx.filename = "profile_img.png";
				tx.ServiceID = "profile_img";
				tx.touch_filtered = false;

				bitmap_list.add(tx);
				img_added = true;
			}
		}
		if (!img_added) {
			BitmapTexture bo2 = new BitmapTexture(null, "");
			bo2.s_x = 0.0f;
			bo2.s_y = 0.0f;
			bo2.s_w = 255.0f;
			bo2.s_h = 120.0f;
			bo2.color = new float[] {0.75f, 0.75f, 0.75f, 1.0f};
			bo2.mode = 3;
			bo2.texture_index = 0;
			bo2.z_order = 1;
			bo2.visible = false;
			bo2.ServiceID = "profile_img";
			bo2.touch_filtered = true;
			bitmap_list.add(bo2);
		}
	}
	
	@Override
	protected void surface_changed() {
		// Posts code 911 and then 913 to mMsgHandler, building a new Message for each because
		// Android rejects sending a Message that is still in use.
		Message msg = new Message();
		msg.what = 911;
		mMsgHandler.sendMessage(msg);
		
		msg = new Message();
		msg.what = 913;
		mMsgHandler.sendMessage(msg);
	}

	@Override
	protected void reset_param() {
		Message msg = new Message();
		msg.what = 911;
		mMsgHandler.sendMessage(msg);
		
		msg = new Message();
		msg.what = 913;
		mMsgHandler.sendMessage(msg);
	}
}
