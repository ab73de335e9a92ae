/*
 * Builds and lays out a create-event editing screen on top of GLRenderer. init_texture registers
 * solid-colour sprites in bitmap_list and text labels in tm, each under a string key. child_update
 * runs every frame and looks those keys up in sceneSprite.texture_list and tm. It stacks the
 * title, date and description text at the top, moves a highlight under the selected block, and
 * shows one of three bottom toolbars according to display_mode. Layout is recomputed from the
 * current screen size on every call, so nothing has to be re-laid out after a resize;
 * takeScreenshot captures only the top picture region that event_backgnd covers.
 */
package com.ixremex.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Message;
import android.preference.PreferenceManager;

import com.bravivex.lib.BitmapTexture;
import com.bravivex.lib.GLRenderer;
import com.bravivex.lib.TextObject;
import com.bravivex.lib.TextureObject;

import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

public class GLCreateEvent extends GLRenderer{

	/**
	 * Runs super(context) first, because reloadsettings needs mContext to reach the shared
	 * preferences.
	 */
	public GLCreateEvent(Context context) {
		super(context);
		
		// Loads prefEnglish, which init_texture reads to choose the text of the bm_eng label.
		reloadsettings();		
	}

	TextObject event_title = null;
	TextObject event_date = null;
	/**
	 * Cached lookups from sceneSprite.texture_list. Each starts null and is filled by child_update
	 * on the first frame its key is present; it is laid out from the next frame on. reset_param
	 * clears them again.
	 */
	TextureObject event_backgnd = null;	
	TextureObject bm_eng = null;
	TextureObject text_visible = null;
	
	TextureObject start = null;
	TextureObject start_date = null;
	TextureObject start_time = null;
	TextureObject end = null;
	TextureObject end_date = null;
	TextureObject end_time = null;
	
	/**
	 * Picks the text block the highlight covers. Null hides the highlight, the date object selects
	 * the date, and any other non-null value that is not the title places it over the description.
	 */
	TextureObject selected = null;
	
	public String event_desc = "";
	public String title = "";
	public String date_desc = "";
	
	// yoffset/hh gives the top margin as a fraction of screen height
	public float hh = 1.0f;
	public float yoffset = 20.0f;
	
	// title, date and desc text heights as fractions of screen height
	public float title_h = 1.0f;
	public float date_h = 1.0f;
	public float desc_h = 1.0f;
	
	boolean prefEnglish = true;
	/**
	 * Chooses the bottom toolbar. 0 shows the start/end buttons, 1 shows the seven colour
	 * swatches, and 2 shows bm_eng, text_visible, camera, gallery and post. For any other value
	 * every toolbar button except disp_mode is hidden.
	 */
	public int display_mode = 0;
	
	public float height_ratio = 1.0f;
	/**
	 * Width over height of the top picture region. takeScreenshot and the event_backgnd layout
	 * both take that region's height as screen width divided by this value.
	 */
	public float aspect_ratio = 1.7778f;
	/**
	 * Drives the visibility of the three text blocks on every frame, and of text_visible_label
	 * while its button is shown.
	 */
	public boolean txt_visible = true;
	
	@Override
	protected Bitmap takeScreenshot(GL10 gl){
		// Captures the full-width top strip whose height follows aspect_ratio; e.g. width 1080 and
		// ratio 1.7778 give H = 607 after the int cast.
		int W = (int) (mScreenWidth);
		int H = (int) (mScreenWidth/aspect_ratio);
		
	    IntBuffer ib = IntBuffer.allocate(W*H);
	    IntBuffer ibt = IntBuffer.allocate(W*H);
	    // GL window coordinates start at the bottom-left, so starting at y = screenHeight - H
	    // reads the top H rows of the screen.
	    gl.glReadPixels(0, (int)mScreenHeight-H, W, H, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib);
 
	    // glReadPixels returns rows bottom-up; flip them vertically.
	    for (int i = 0; i < H; i++) {
	        for (int j = 0; j < W; j++) {
	            // Row i of the read buffer becomes row H-1-i of the bitmap; with H = 607, row 0
	            // lands at row 606, which puts the image upright.
	            ibt.put((H-i-1)*W+j, ib.get(i*W+j));
	        }
	    }
	    Bitmap mScreenBitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
		// copyPixelsFromBuffer copies the raw bytes without conversion; ARGB_8888 stores bytes in
		// R, G, B, A order, the same order GL_RGBA with GL_UNSIGNED_BYTE produces.
		mScreenBitmap.copyPixelsFromBuffer(ibt);
	    return mScreenBitmap;
	}	
	
	@Override
	protected void reset_param(){
		// Clears every cached texture reference so child_update fetches each one again from
		// texture_list. A block is skipped on any frame where its field is null. disp_mode,
		// camera, gallery, post, text_backgnd and the swatches are looked up on every frame
		// instead, so they need no reset.
		event_backgnd = null;
		bm_eng = null;
		text_visible = null;
		start = null;
		start_date = null;
		start_time = null;
		end = null;
		end_date = null;
		end_time = null;		
	}
	
	@Override
	public void onPause(){		
	}
	
	@Override
	protected void surface_changed(){
		// notify the handler that the surface has changed
		Message msg = new Message();
		// The receiving handler recognises this surface-change notice by what = 200.
		msg.what = 200;
		mMsgHandler.sendMessage(msg);
	}	
	
	@Override
	protected void child_update(long current_time,long time_delta){

		// The three text blocks are laid out only when all three keys exist in the texture list.
		TextureObject t1 = sceneSprite.texture_list.get("event_title");
		TextureObject t2 = sceneSprite.texture_list.get("event_date");
		TextureObject t3 = sceneSprite.texture_list.get("event_desc");
		
		if(t1 != null && t2 != null && t3 != null){			
			
			t1.visible = txt_visible;
			// y is measured from the bottom of the screen. Example: yoffset/hh = 0.05 and title_h
			// = 0.1 give yy = 0.85 * screen height, so the title's top sits 5% below the screen's
			// top edge.
			float yy = (1.0f-(yoffset/hh+title_h))*mScreenHeight;
			t1.convertTextToTriangleInfo(mScreenWidth*0.0f, yy, mScreenWidth*1.0f, title_h*mScreenHeight, 
					t1.s_x, t1.s_y, t1.s_w, t1.s_h,
					t1.color);
			
			
			// The date sits directly under the title: its bottom is title_h + date_h + margin
			// below the top. With date_h = 0.06 in the example above, yy = 0.79 * height.
			yy = (1.0f-(title_h+date_h+yoffset/hh))*mScreenHeight;
			t2.visible = txt_visible;
			t2.convertTextToTriangleInfo(mScreenWidth*0.0f, yy, mScreenWidth*1.0f, date_h*mScreenHeight, 
					t2.s_x, t2.s_y, t2.s_w, t2.s_h,
					t2.color);
			
			// The description follows directly under the date, and its bottom edge is pushed down
			// by desc_h in the same way.
			yy = (1.0f-(title_h+date_h+desc_h+yoffset/hh))*mScreenHeight;
			t3.visible = txt_visible;
			t3.convertTextToTriangleInfo(mScreenWidth*0.0f, yy, mScreenWidth*1.0f, desc_h*mScreenHeight, 
					t3.s_x, t3.s_y, t3.s_w, t3.s_h,
					t3.color);
			
			// text_backgnd is dereferenced without a null check, so this branch relies on
			// init_texture having registered that key.
			TextureObject backgnd = sceneSprite.texture_list.get("text_backgnd");
			if(selected == null)
				backgnd.visible = false;
			else{
				backgnd.visible = true;
				
				// The highlight defaults to the title's x, y, w and h; the branches below replace
				// them for the date or the description.
				yy = t1.y;
				float xx = t1.x;				
				float s_w = t1.w;
				float s_h = t1.h;				
				
				// do the highlight 				
				if(selected == t2){					
					yy = t2.y;
					xx = t2.x;				
					s_w = t2.w;
					s_h = t2.h;
				}else if(selected != t1){					
					yy = t3.y;
					xx = t3.x;				
					s_w = t3.w;
					s_h = t3.h;
				}
				backgnd.convertTextToTriangleInfo(xx, yy, s_w, s_h, 
						backgnd.s_x, backgnd.s_y, backgnd.s_w, backgnd.s_h,
						backgnd.color);
				
			}
		}
		
		t1 = sceneSprite.texture_list.get("disp_mode");
		if(t1 != null){
			t1.visible = true;
			
			// The button width is 0.1 of the screen width and its height is z of the screen
			// height, so it is square in pixels. Example: 1080x1920 gives z = 0.05625, and the
			// button is 108 by 108 pixels.
			float z = 0.1f*mScreenWidth/mScreenHeight;
			// o_x and o_y are the button's centre in screen fractions: left 0.01 plus half of
			// width 0.1 gives 0.06, and bottom 0.035 plus z/2 gives the vertical centre.
			t1.o_x = 0.060000002f;
			t1.o_y = z/2.0f+0.035f;
			
			t1.convertTextToTriangleInfo(mScreenWidth*0.01f, mScreenHeight*0.035f, 
					mScreenWidth*0.1f, z*mScreenHeight, 
					t1.s_x, t1.s_y, t1.s_w, t1.s_h,
					t1.color);			
		}		

		// Shown only in display_mode 0. On the frame the field is still null, the else branch
		// fetches it and its layout starts on the next frame.
		if(this.start != null){
			if(display_mode == 0)
				this.start.visible = true;
			else
				this.start.visible = false;
			
			// The same square-button height as disp_mode: 0.1 * width expressed as a fraction of
			// the screen height.
			float z = 0.1f*mScreenWidth;
			z /= mScreenHeight;			
			
			final float wh = 0.1f;	// width and height of button
			final float w = 0.08f;	// label width
			
			TextObject label = tm.getObject("start_label");
			
			if(label != null){
				label.visible = this.start.visible;		
				tm.mScreenHeight = mScreenHeight;
				// Label coordinates are screen fractions, while convertTextToTriangleInfo below
				// takes pixels. x = 0.15 and w = 0.08 keep the label inside the button, which
				// spans 0.14 to 0.24, with a 0.01 margin on each side.
				label.x = 0.15f;
				// The label spans 0.3z to 0.7z above the button's bottom edge at 0.035, so it
				// fills the middle 40% of the button's height.
				label.y = z*0.6f/2.0f+0.035f;
				label.w = w;
				label.h = z - z*0.6f;
			}
			
			this.start.o_x = 0.19f;
			this.start.o_y = z/2.0f+0.035f;
			
			this.start.convertTextToTriangleInfo(mScreenWidth*0.14f, mScreenHeight*0.035f, 
					mScreenWidth*wh, z*mScreenHeight, 
					this.start.s_x, this.start.s_y, this.start.s_w, this.start.s_h,
					this.start.color);
		}else
			this.start = sceneSprite.texture_list.get("start");
		// The same layout as start, one slot to the right. The six mode-0 buttons step by 0.12:
		// 0.14, 0.26, 0.38, 0.50, 0.62 and 0.74.
		if(this.start_date != null){
			if(display_mode == 0)
				this.start_date.visible = true;
			else
				this.start_date.visible = false;
				
			float z = 0.1f*mScreenWidth;
			z /= mScreenHeight;			
			final float wh = 0.1f;	// width and height of button
			final float w = 0.08f;	// label width
			
			TextObject label = tm.getObject("start_date_label");
			
			if(label != null){
				label.visible = this.start_date.visible;		
				tm.mScreenHeight = mScreenHeight;
				label.x = 0.26999998f;
				label.y = z*0.6f/2.0f+0.035f;
				label.w = w;
				label.h = z - z*0.6f;
			}
			this.start_date.o_x = 0.31f;
			this.start_date.o_y = z/2.0f+0.035f;
			
			this.start_date.convertTextToTriangleInfo(mScreenWidth*0.26f, mScreenHeight*0.035f, 
					mScreenWidth*wh, z*mScreenHeight, 
					this.start_date.s_x, this.start_date.s_y, this.start_date.s_w, this.start_date.s_h,
					this.start_date.color);
		}else
			this.start_date = sceneSprite.texture_list.get("start_date");
		
		if(this.start_time != null){
			if(display_mode == 0)
				this.start_time.visible = true;
			else
				this.start_time.visible = false;
				
			float z = 0.1f*mScreenWidth;
			z /= mScreenHeight;			
			final float wh = 0.1f;	// width and height of button
			final float w = 0.08f;	// label width
			
			TextObject label = tm.getObject("start_time_label");
			
			if(label != null){
				label.visible = this.start_time.visible;		
				tm.mScreenHeight = mScreenHeight;
				label.x = 0.39f;
				label.y = z*0.6f/2.0f+0.035f;
				label.w = w;
				label.h = z - z*0.6f;
			}

			this.start_time.o_x = 0.43f;
			this.start_time.o_y = z/2.0f+0.035f;
			
			this.start_time.convertTextToTriangleInfo(mScreenWidth*0.38f, mScreenHeight*0.035f, 
					mScreenWidth*wh, z*mScreenHeight, 
					this.start_time.s_x, this.start_time.s_y, this.start_time.s_w, this.start_time.s_h,
					this.start_time.color);
		}else
			this.start_time = sceneSprite.texture_list.get("start_time");
		// Like the other mode-0 buttons, the label x and o_x are offset from the button's left
		// edge by 0.01 and 0.05.
		if(this.end != null){
			if(display_mode == 0)
				this.end.visible = true;
			else
				this.end.visible = false;
				
			float z = 0.1f*mScreenWidth;
			z /= mScreenHeight;			
			final float wh = 0.1f;	// width and height of button
			final float w = 0.08f;	// label width
			
			TextObject label = tm.getObject("end_label");
			
			if(label != null){
				label.visible = this.end.visible;		
				tm.mScreenHeight = mScreenHeight;
				label.x = 0.51f;
				label.y = z*0.6f/2.0f+0.035f;
				label.w = w;
				label.h = z - z*0.6f;
			}

			this.end.o_x = 0.55f;
			this.end.o_y = z/2.0f+0.035f;
			
			this.end.convertTextToTriangleInfo(mScreenWidth*0.5f, mScreenHeight*0.035f, 
					mScreenWidth*wh, z*mScreenHeight, 
					this.end.s_x, this.end.s_y, this.end.s_w, this.end.s_h,
					this.end.color);
		}else
			this.end = sceneSprite.texture_list.get("end");
		
		if(this.end_date != null){
			if(display_mode == 0)
				this.end_date.visible = true;
			else
				this.end_date.visible = false;
				
			float z = 0.1f*mScreenWidth;
			z /= mScreenHeight;			
			final float wh = 0.1f;	// width and height of button
			final float w = 0.08f;	// label width
			
			TextObject label = tm.getObject("end_date_label");
			
			if(label != null){
				label.visible = this.end_date.visible;		
				tm.mScreenHeight = mScreenHeight;
				label.x = 0.63f;
				label.y = z*0.6f/2.0f+0.035f;
				label.w = w;
				label.h = z - z*0.6f;
			}

			this.end_date.o_x = 0.67f;
			this.end_date.o_y = z/2.0f+0.035f;
			
			this.end_date.convertTextToTriangleInfo(mScreenWidth*0.62f, mScreenHeight*0.035f, 
					mScreenWidth*wh, z*mScreenHeight, 
					this.end_date.s_x, this.end_date.s_y, this.end_date.s_w, this.end_date.s_h,
					this.end_date.color);
		}else
			this.end_date = sceneSprite.texture_list.get("end_date");		
		
		if(this.end_time != null){
			if(display_mode == 0)
				this.end_time.visible = true;
			else
				this.end_time.visible = false;
				
			float z = 0.1f*mScreenWidth;
			z /= mScreenHeight;			
			final float wh = 0.1f;	// width and height of button
			final float w = 0.08f;	// label width
			
			TextObject label = tm.getObject("end_time_label");
			
			if(label != null){
				label.visible = this.end_time.visible;		
				tm.mScreenHeight = mScreenHeight;
				label.x = 0.74999994f;
				label.y = z*0.6f/2.0f+0.035f;
				label.w = w;
				label.h = z - z*0.6f;
			}

			this.end_time.o_x = 0.78999996f;
			this.end_time.o_y = z/2.0f+0.035f;
			
			this.end_time.convertTextToTriangleInfo(mScreenWidth*0.73999995f, mScreenHeight*0.035f, 
					mScreenWidth*wh, z*mScreenHeight, 
					this.end_time.s_x, this.end_time.s_y, this.end_time.s_w, this.end_time.s_h,
					this.end_time.color);
		}else
			this.end_time = sceneSprite.texture_list.get("end_time");
		
		// Uses the same slot as start, at 0.14. The two are never shown together because start
		// needs display_mode 0 and this button needs mode 2.
		if(this.bm_eng != null){
			// show this only when display_mode == 2
			if(display_mode == 2)
				this.bm_eng.visible = true;
			else
				this.bm_eng.visible = false;
				
			float z = 0.1f*mScreenWidth;
			z /= mScreenHeight;			
			final float wh = 0.1f;	// width and height of button
			final float w = 0.08f;	//label width
			TextObject label = tm.getObject("bm_eng_label");
			
			if(label != null){
				label.visible = this.bm_eng.visible;		
				tm.mScreenHeight = mScreenHeight;
				label.x = 0.15f;
				label.y = z*0.6f/2.0f+0.035f;
				label.w = w;
				label.h = z - z*0.6f;
			}
			
			this.bm_eng.o_x = 0.19f;
			this.bm_eng.o_y = z/2.0f+0.035f;
			
			this.bm_eng.convertTextToTriangleInfo(mScreenWidth*0.14f, mScreenHeight*0.035f, 
					mScreenWidth*wh, z*mScreenHeight, 
					this.bm_eng.s_x, this.bm_eng.s_y, this.bm_eng.s_w, this.bm_eng.s_h,
					this.bm_eng.color);
		}else
			this.bm_eng = sceneSprite.texture_list.get("bm_eng");
			
		// The second mode-2 toggle, in the slot at 0.28.
		if(text_visible != null){
			// show this only when display_mode == 2
			if(display_mode == 2)
				this.text_visible.visible = true;
			else
				this.text_visible.visible = false;
				
			float z = 0.1f*mScreenWidth;
			z /= mScreenHeight;			
			final float wh = 0.1f;	// width and height of button
			final float w = 0.08f;	//label width
			
			TextObject label1 = tm.getObject("text_visible_label");				
			
			if(label1 != null){
				// The TEXT label shows only while its button is visible and txt_visible is true,
				// so hiding the event text also hides this label.
				if(this.text_visible.visible)
					label1.visible = txt_visible;		
				else
					label1.visible = false;
				
				tm.mScreenHeight = mScreenHeight;
				label1.x = 0.29f;
				label1.y = z*0.6f/2.0f+0.035f;
				label1.w = w;
				label1.h = z - z*0.6f;
			}
			
			this.text_visible.o_x = 0.33f;
			this.text_visible.o_y = z/2.0f+0.035f;
			
			this.text_visible.convertTextToTriangleInfo(mScreenWidth*0.28f, mScreenHeight*0.035f, 
					mScreenWidth*wh, z*mScreenHeight, 
					this.text_visible.s_x, this.text_visible.s_y, this.text_visible.s_w, this.text_visible.s_h,
					this.text_visible.color);
		}else
			this.text_visible = sceneSprite.texture_list.get("text_visible");
		
		// camera, gallery and post are looked up on every frame rather than cached, and sit at x =
		// 0.45, 0.61 and 0.77 with centres computed from x + wh/2.
		TextureObject t = sceneSprite.texture_list.get("camera");
		
		if(t != null){
			// show this only when display_mode == 2
			if(display_mode == 2)
				t.visible = true;
			else
				t.visible = false;
			float x = 0.45f;
			float y = 0.035f;
			final float wh = 0.1f;	// width and height of button			
			
			float z = 0.1f*mScreenWidth;
			z /= mScreenHeight;			
			
			t.o_x = x+wh/2.0f;
			t.o_y = y+z/2.0f;
			
			t.convertTextToTriangleInfo(mScreenWidth*x, mScreenHeight*y, 
					mScreenWidth*wh, z*mScreenHeight, 
					t.s_x, t.s_y, t.s_w, t.s_h,
					t.color);
			
		}
		t = sceneSprite.texture_list.get("gallery");
		
		if(t != null){
			// show this only when display_mode == 2
			if(display_mode == 2)
				t.visible = true;
			else
				t.visible = false;
			float x = 0.61f;
			float y = 0.035f;
			final float wh = 0.1f;	// width and height of button			
			
			float z = 0.1f*mScreenWidth;
			z /= mScreenHeight;			
			
			t.o_x = x+wh/2.0f;
			t.o_y = y+z/2.0f;
			
			t.convertTextToTriangleInfo(mScreenWidth*x, mScreenHeight*y, 
					mScreenWidth*wh, z*mScreenHeight, 
					t.s_x, t.s_y, t.s_w, t.s_h,
					t.color);			
		}
		
		t = sceneSprite.texture_list.get("post");
		
		if(t != null){
			// show this only when display_mode == 2
			if(display_mode == 2)
				t.visible = true;
			else
				t.visible = false;
			float x = 0.77f;
			float y = 0.035f;
			final float wh = 0.1f;	// width and height of button			
			
			float z = 0.1f*mScreenWidth;
			z /= mScreenHeight;			
			
			t.o_x = x+wh/2.0f;
			t.o_y = y+z/2.0f;
			
			t.convertTextToTriangleInfo(mScreenWidth*x, mScreenHeight*y, 
					mScreenWidth*wh, z*mScreenHeight, 
					t.s_x, t.s_y, t.s_w, t.s_h,
					t.color);
		}
		
		if(event_backgnd != null){			
			// z is the fraction of screen height taken by a full-width region at aspect_ratio.
			// With 1080x1920 and 1.7778, z ≈ 0.3164, so the background is about 607.5 px tall and
			// starts at y ≈ 1312.5 from the bottom, the same strip takeScreenshot reads.
			float z = mScreenWidth/aspect_ratio/mScreenHeight;
			event_backgnd.convertTextToTriangleInfo(mScreenWidth*0.0f, (1.0f-z)*mScreenHeight, mScreenWidth*1.0f, z*mScreenHeight, 
					event_backgnd.s_x, event_backgnd.s_y, event_backgnd.s_w, event_backgnd.s_h,
					event_backgnd.color);
		}else
			event_backgnd = sceneSprite.texture_list.get("event_backgnd");
		
		// update the background colour buttons
		for(int i = 0; i < 7; i++){
			// The keys backgnd_0 to backgnd_6 match the seven swatches init_texture registers.
			String s = "backgnd_"+i;
			t1 = sceneSprite.texture_list.get(s);
			if(t1 != null){
				// show this only when display_mode == 1
				if(display_mode == 1)
					t1.visible = true;
				else				
					t1.visible = false;
				// Swatch lefts step by 0.12 from 0.15: i = 6 gives 0.87, and that swatch ends at
				// 0.97 of the width.
				float z = 0.12f*i+0.15f;				
				float wh = 0.1f;
				
				// This local hh shadows the hh field; it is the square-button height as a fraction
				// of screen height and does not affect the text margin.
				float hh = mScreenWidth*wh;				
				hh /= mScreenHeight;
				
				t1.o_x = z+0.05f;
				t1.o_y = hh/2.0f+0.035f;
				
				t1.convertTextToTriangleInfo(mScreenWidth*z, mScreenHeight*0.035f, 
						mScreenWidth*wh, hh*mScreenHeight, 
						t1.s_x, t1.s_y, t1.s_w, t1.s_h,
						t1.color);
			}
		}
		
	}

	@Override
	protected void init_texture() {			
		// Registers every sprite and label that child_update looks up. The ServiceID and tm key
		// strings must match the names used there, or the matching block is never laid out. None
		// of the sprites load an image; each is drawn from a colour, and its s_x, s_y, s_w and s_h
		// are passed through to convertTextToTriangleInfo in child_update.
		BitmapTexture bt = new BitmapTexture(null, "");
		bt.s_x = 12;
		bt.s_y = 15;
		bt.s_w = 231;
		bt.s_h = 90;
		// None image resources used.
		bt.color = new float[]{0.0f,0.4f,0.0f,1.0f};
		bt.color2 = new float[]{0.0f,0.0f,0.45f,1.0f};
		bt.mode = 3;
		bt.x = 0;
		bt.y = 0;
		bt.w = 1;
		bt.h = 1;
		bt.texture_index = 0;
		// The full-screen event background gets z_order -1, the lowest value among the entries
		// registered here.
		bt.z_order = -1;
		bt.visible = true;		
		bt.ServiceID = "event_backgnd";
		bitmap_list.add(bt);
		
		bt = new BitmapTexture(null, "");
		bt.s_x = 12;
		bt.s_y = 15;
		bt.s_w = 231;
		bt.s_h = 90;
		// The highlight is a translucent grey at alpha 0.55 and starts hidden. child_update hides
		// it while nothing is selected and overwrites its initial placement when something is.
		bt.color = new float[]{0.35f,0.35f,0.35f,0.55f};		
		bt.mode = 3;
		bt.x = 0;
		bt.y = 0;
		bt.w = 1;
		bt.h = 0.32f;
		bt.texture_index = 0;
		bt.z_order = 0;
		bt.visible = false;
		bt.ServiceID = "text_backgnd";
		bt.touch_filtered = false;
		bitmap_list.add(bt);
		
		// Indices 0 to 5 get green, red, blue, cyan, yellow and magenta with a dark grey color2;
		// index 6 falls to the default case.
		for(int i = 0; i < 7; i++){
			bt = new BitmapTexture(null, "");
			bt.s_x = 12;
			bt.s_y = 15;
			bt.s_w = 231;
			bt.s_h = 90;
			switch(i){
			case 0: bt.color = new float[]{0.0f,1.0f,0.0f,1.0f};
				bt.color2 = new float[]{0.2f,0.2f,0.2f,1.0f};
				break;
			case 1: bt.color = new float[]{1.0f,0.0f,0.0f,1.0f};
				bt.color2 = new float[]{0.2f,0.2f,0.2f,1.0f};
				break;
			case 2: bt.color = new float[]{0.0f,0.0f,1.0f,1.0f};
				bt.color2 = new float[]{0.2f,0.2f,0.2f,1.0f};
				break;
			case 3: bt.color = new float[]{0.0f,1.0f,1.0f,1.0f};
				bt.color2 = new float[]{0.2f,0.2f,0.2f,1.0f};
				break;
			case 4: bt.color = new float[]{1.0f,1.0f,0.0f,1.0f};
				bt.color2 = new float[]{0.2f,0.2f,0.2f,1.0f};
				break;
			case 5: bt.color = new float[]{1.0f,0.0f,1.0f,1.0f};
				bt.color2 = new float[]{0.2f,0.2f,0.2f,1.0f};
				break;
			// Index 6 is white, and its color2 is white too, unlike the grey color2 of the other
			// swatches.
			default: bt.color = new float[]{1.0f,1.0f,1.0f,1.0f};
				bt.color2 = new float[]{1.0f,1.0f,1.0f,1.0f};
			}
			
			bt.mode = 3;
			bt.x = 0;
			bt.y = 0;
			bt.w = 1;
			bt.h = 1;
			bt.texture_index = 0;
			bt.z_order = 0;
			bt.visible = true;
			String s = "backgnd_"+i;
			bt.ServiceID = s;
			bt.touch_filtered = true;
			bitmap_list.add(bt);
		}
		// disp_mode starts hidden, but child_update sets it visible on every frame in every
		// display_mode.
		BitmapTexture r1 = new BitmapTexture(null, "");
						    		
		r1.s_x = 252;
		r1.s_y = 1;
		r1.s_w = 74;
		r1.s_h = 74;
		
		// None image resources used.
		r1.color = new float[]{1.0f,1.0f,1.0f,1.0f};
		r1.color2 = new float[]{0.1f,0.2f,0.9f,0.95f};
		r1.mode = 3;
		r1.texture_index = 0;
		r1.z_order = 3;
		r1.visible = false;
		r1.ServiceID = "disp_mode";
		r1.touch_filtered = true;
		
		bitmap_list.add(r1);
		
		r1 = new BitmapTexture(null, "");
				    		
		r1.s_x = 375;
		r1.s_y = 410;
		r1.s_w = 98;
		r1.s_h = 98;
		
		// None image resources used.
		r1.color = new float[]{0.0f,1.0f,1.0f,1.0f};		
		r1.mode = 3;
		r1.texture_index = 0;
		r1.z_order = 3;
		r1.visible = false;
		r1.ServiceID = "camera";
		r1.touch_filtered = true;
		
		bitmap_list.add(r1);
		
		r1 = new BitmapTexture(null, "");
		
		r1.s_x = 376;
		r1.s_y = 522;
		r1.s_w = 98;
		r1.s_h = 78;
		
		// None image resources used.
		r1.color = new float[]{0.0f,1.0f,1.0f,1.0f};
		r1.mode = 3;
		r1.texture_index = 0;
		r1.z_order = 3;
		r1.visible = false;
		r1.ServiceID = "gallery";
		r1.touch_filtered = true;
		
		bitmap_list.add(r1);
		
		r1 = new BitmapTexture(null, "");
		
		r1.s_x = 610;
		r1.s_y = 304;
		r1.s_w = 99;
		r1.s_h = 90;
		
		// None image resources used.
		r1.color = new float[]{0.0f,1.0f,1.0f,1.0f};
		r1.mode = 3;
		r1.texture_index = 0;
		r1.z_order = 3;
		r1.visible = false;
		r1.ServiceID = "post";
		r1.touch_filtered = true;
		
		bitmap_list.add(r1);
		
		r1 = new BitmapTexture(null, "");
		
		r1.s_x = 23;
		r1.s_y = 129;
		r1.s_w = 205;
		r1.s_h = 192;
		
		// None image resources used.
		r1.color = new float[]{0.0f,1.0f,1.0f,1.0f};
		r1.mode = 3;
		r1.texture_index = 0;
		r1.z_order = 1;
		r1.visible = false;
		r1.ServiceID = "bm_eng";
		r1.touch_filtered = true;
		
		bitmap_list.add(r1);
		
		TextObject textobject = null;
		// The label text is fixed when it is built here, so a later reloadsettings call alone does
		// not change an existing label.
		if(prefEnglish)
			textobject = new TextObject("ENG",new float[]{0.0f,0.0f,0.0f,0.65f});
		else
			textobject = new TextObject("BM",new float[]{0.0f,0.0f,0.0f,0.65f});			
		textobject.z_order = 2;
		textobject.visible = true;
		tm.addText("bm_eng_label", textobject);
		
		r1 = new BitmapTexture(null, "");
		
		r1.s_x = 23;
		r1.s_y = 129;
		r1.s_w = 205;
		r1.s_h = 192;
		
		// None image resources used.
		r1.color = new float[]{0.0f,1.0f,1.0f,1.0f};
		r1.mode = 3;
		r1.texture_index = 0;
		r1.z_order = 1;
		r1.visible = false;
		r1.ServiceID = "text_visible";
		r1.touch_filtered = true;
		
		bitmap_list.add(r1);
		
		// The remaining toggles and start/end buttons share one source rectangle and colour and
		// differ only in ServiceID, touch_filtered and the label text added after each.
		textobject = new TextObject("TEXT",new float[]{0.0f,0.0f,0.0f,0.65f});
		
		textobject.z_order = 2;
		textobject.visible = true;
		tm.addText("text_visible_label", textobject);
		
		r1 = new BitmapTexture(null, "");
		
		r1.s_x = 23;
		r1.s_y = 129;
		r1.s_w = 205;
		r1.s_h = 192;
		
		// None image resources used.
		r1.color = new float[]{0.0f,1.0f,1.0f,1.0f};
		r1.mode = 3;
		r1.texture_index = 0;
		r1.z_order = 1;
		r1.visible = false;
		r1.ServiceID = "start";
		r1.touch_filtered = false;
		
		bitmap_list.add(r1);
		
		textobject = new TextObject("START",new float[]{0.0f,0.0f,0.0f,0.65f});
		
		textobject.z_order = 2;
		textobject.visible = true;
		tm.addText("start_label", textobject);
		
		r1 = new BitmapTexture(null, "");
		
		r1.s_x = 23;
		r1.s_y = 129;
		r1.s_w = 205;
		r1.s_h = 192;
		
		// None image resources used.
		r1.color = new float[]{0.0f,1.0f,1.0f,1.0f};
		r1.mode = 3;
		r1.texture_index = 0;
		r1.z_order = 1;
		r1.visible = false;
		r1.ServiceID = "start_date";
		r1.touch_filtered = true;
		
		bitmap_list.add(r1);
		
		textobject = new TextObject("DATE",new float[]{0.0f,0.0f,0.0f,0.65f});
		
		textobject.z_order = 2;
		textobject.visible = true;
		tm.addText("start_date_label", textobject);
		
		r1 = new BitmapTexture(null, "");
		
		r1.s_x = 23;
		r1.s_y = 129;
		r1.s_w = 205;
		r1.s_h = 192;
		
		// None image resources used.
		r1.color = new float[]{0.0f,1.0f,1.0f,1.0f};
		r1.mode = 3;
		r1.texture_index = 0;
		r1.z_order = 1;
		r1.visible = false;
		r1.ServiceID = "start_time";
		r1.touch_filtered = true;
		
		bitmap_list.add(r1);
		
		textobject = new TextObject("TIME",new float[]{0.0f,0.0f,0.0f,0.65f});
		
		textobject.z_order = 3;
		textobject.visible = true;
		tm.addText("start_time_label", textobject);
		
		r1 = new BitmapTexture(null, "");
		
		r1.s_x = 23;
		r1.s_y = 129;
		r1.s_w = 205;
		r1.s_h = 192;
		
		// None image resources used.
		r1.color = new float[]{0.0f,1.0f,1.0f,1.0f};
		r1.mode = 3;
		r1.texture_index = 0;
		r1.z_order = 1;
		r1.visible = false;
		r1.ServiceID = "end";
		r1.touch_filtered = false;
		
		bitmap_list.add(r1);
		
		textobject = new TextObject("END",new float[]{0.0f,0.0f,0.0f,0.65f});
		
		textobject.z_order = 3;
		textobject.visible = true;
		tm.addText("end_label", textobject);
		
		r1 = new BitmapTexture(null, "");
		
		r1.s_x = 23;
		r1.s_y = 129;
		r1.s_w = 205;
		r1.s_h = 192;
		
		// None image resources used.
		r1.color = new float[]{0.0f,1.0f,1.0f,1.0f};
		r1.mode = 3;
		r1.texture_index = 0;
		r1.z_order = 1;
		r1.visible = false;
		r1.ServiceID = "end_date";
		r1.touch_filtered = true;
		
		bitmap_list.add(r1);
		
		textobject = new TextObject("DATE",new float[]{0.0f,0.0f,0.0f,0.65f});
		
		textobject.z_order = 3;
		textobject.visible = true;
		tm.addText("end_date_label", textobject);
		
		r1 = new BitmapTexture(null, "");
		
		r1.s_x = 23;
		r1.s_y = 129;
		r1.s_w = 205;
		r1.s_h = 192;
		
		// None image resources used.
		r1.color = new float[]{0.0f,1.0f,1.0f,1.0f};
		r1.mode = 3;
		r1.texture_index = 0;
		r1.z_order = 1;
		r1.visible = false;
		r1.ServiceID = "end_time";
		r1.touch_filtered = true;
		
		bitmap_list.add(r1);
		
		textobject = new TextObject("TIME",new float[]{0.0f,0.0f,0.0f,0.65f});
		
		textobject.z_order = 3;
		textobject.visible = true;		
		tm.addText("end_time_label", textobject);
	}

	@Override
	public void reloadsettings(){
		// A missing prefEnglish entry defaults to true, matching the field's initial value.
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
		prefEnglish = prefs.getBoolean("prefEnglish", true);
	}
}
