/*
 * Lets the user pan and pinch-zoom an image behind a fixed, centred crop frame, then reads the
 * framed pixels back as a Bitmap. init_texture registers sprites keyed by ServiceID: the image, an
 * optional background when crop_file is set, four translucent border strips and two hidden pinch
 * markers. child_update finds them by key each frame and lays them out from the screen size,
 * width_ratio and aspect_ratio. displacement, zoom and mode_none change the shared position and
 * scale under _mutex, and the drawn image size is scale*oldscale times its source size.
 * takeScreenshot captures the rectangle the borders leave open.
 */
package com.ixremex.lib;

import android.content.Context;
import android.graphics.Bitmap;

import com.bravivex.lib.BitmapTexture;
import com.bravivex.lib.GLRenderer;
import com.bravivex.lib.TextureObject;

import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

public class GLCropResize extends GLRenderer {

/**
 * Live pinch factor, applied on top of oldscale; mode_none folds it into oldscale and resets it to
 * 1.
 */
float scale= 1.0f;
/**
 * Bottom-left corner of the image in screen pixels, moved by displacement and clamped in
 * child_update.
 */
float xstart = 0f;
float ystart = 0f;
String filename;
public boolean crop_file;
/**
 * Product of the scales from finished pinches.
 */
float oldscale = 1f;
/**
 * Fraction of the frame width that the image must at least cover; 1 means the whole frame width.
 */
public float min_width_ratio=1f;
public float width_ratio=0.9f;
public float aspect_ratio=1f;
/**
 * Pinch points from zoom, with y measured from the top, so child_update draws them at
 * mScreenHeight minus y.
 */
protected float xpos0=0f;
protected float ypos0=0f;
protected float xpos1=0f;
protected float ypos1=0f;
protected boolean first_loc = false;
/**
 * Set by zoom so that mode_none commits a scale only after a pinch has actually changed it.
 */
protected boolean scale_set = false;
public boolean resize_only = false;

public GLCropResize(Context context, String filename,boolean crop_file){
    super(context);
	this.filename = filename;
	this.crop_file= crop_file;
}	

public void reloadsettings()
{

}

protected void reset_param(){
		
}




protected void child_update(long glTime, long timespan )
{
	// Example: screen 1000x1600, width_ratio 0.9, aspect_ratio 1 gives frame width w 900, left
	// margin x 50, and top and bottom strip height x3 (1600-900)/2 = 350.
	float min_w = min_width_ratio*(mScreenWidth*width_ratio);
	float x3 = (mScreenHeight-mScreenWidth*width_ratio/aspect_ratio)/2f;
	float y3 = (mScreenHeight-min_w/aspect_ratio)/2f;
	float x = (mScreenWidth-mScreenWidth*width_ratio)/2f;
	float w = mScreenWidth*width_ratio;
	
	float min_x= (mScreenWidth-min_w)/2f;
	
	
	TextureObject t = sceneSprite.texture_list.get("image");
	if (t!=null)
	{
		// Keeps the image's left edge at or left of the covered area, and its bottom edge at or
		// below the frame bottom.
		if (xstart>min_x)
			xstart= min_x;
		if (ystart>y3)
			ystart = y3;		
		t.x = xstart;
		t.y = ystart;
		t.w = scale*oldscale*t.s_width;
		t.h = scale*oldscale*t.s_height;
		if (touch_mode==2)
		{
			first_loc = true;
		}else{
			first_loc = false;

		}
			
		if (t.x+t.w<min_x+min_w)
		{
			// Slides right one pixel at a time, stopping at min_x so the left edge still covers
			// the frame.
			while (t.x<min_x && t.x+t.w<min_x+min_w)
			{
				t.x +=1;
				xstart = t.x;
			}
			
			// If sliding was not enough, grow the scale so the right edge lands on the frame edge;
			// e.g. min_w 900, min_x 90, t.x 90, s_width 600 gives scale 1.5 (when oldscale is
			// 1).
			if (t.x+t.w<min_x+min_w)
			{
				scale = (min_w-t.x+min_x)/(oldscale*t.s_width);
				t.w = scale*oldscale*t.s_width;
			}
			

		}
		// If the top edge sits below the frame top, moves the image so its top meets the frame
		// top.
		if (t.y+t.h<mScreenHeight-y3)
		{
			ystart = mScreenHeight-y3-t.h;
			t.y = ystart;
		}	
		
	}
	
	t = sceneSprite.texture_list.get("start");
	if (t!=null)
	{
		// Markers are 45-pixel squares whose bottom-left corner sits at the pinch point.
		t.x = xpos0;
		t.w = 45;
		t.y = mScreenHeight-ypos0;
		t.h = 45;
	}	
	
	t = sceneSprite.texture_list.get("end");
	if (t!=null)
	{
		t.x = xpos1;
		t.w = 45;
		t.y = mScreenHeight-ypos1;
		t.h = 45;
	}	
	t = sceneSprite.texture_list.get("top_border");
	if (t!=null)
	{
		// Top and bottom strips span the full width and are x3 tall; the side strips fill the
		// height between them and are x wide.
		t.x=0;
		t.w = mScreenWidth;
		t.y = mScreenHeight-x3;
		t.h = x3;	
		
		// In resize-only mode the borders are still laid out but drawn fully transparent.
		if (this.resize_only)
			t.color[3] = 0f;
		
	}
	t = sceneSprite.texture_list.get("bottom_border");
	if (t!=null)
	{
		t.x=0;
		t.w = mScreenWidth;
		t.y = 0;
		t.h = x3;	

		if (this.resize_only)
			t.color[3] = 0f;		
	}
	t = sceneSprite.texture_list.get("left_border");
	if (t!=null)
	{
		t.x=0;
		t.w = x;
		t.y = x3;
		t.h = mScreenHeight-x3*2f;		

		if (this.resize_only)
			t.color[3] = 0f;
		
	}
	t = sceneSprite.texture_list.get("right_border");
	if (t!=null)
	{
		t.x=w+x;
		t.w = x;
		t.y = x3;
		t.h = mScreenHeight-x3*2f;		

		if (this.resize_only)
			t.color[3] = 0f;	
	}			
}



protected void init_texture() {

	BitmapTexture t;
	// Loaded from filename rather than a resource, and the only sprite here with touch filtering
	// on.
	t= new BitmapTexture(null, filename);
	t.x = 0;
	t.y = 0;
	t.color = new float[]{1f,1f,1f,1f};
    t.mode = 5;
    t.texture_index = 0;
    t.z_order = 1;
    t.visible = true;
	t.ServiceID = "image";
	t.resource_file=false;
	t.touch_filtered=true;
	
	
	bitmap_list.add(t);
	
	
	if (crop_file)
	{
		// z_order 0 keeps the background under the image (1) and the borders and markers (2).
		t= new BitmapTexture(null, "");
		t.x = 0;
		t.y = 0;
		t.w = 1;
		t.h = 1;
		t.s_x = 0;
		t.s_y = 0;
		t.s_w = 400f;
		t.s_h = 400f;
		t.color = new float[]{1f,1f,1f,1f};
	    t.mode = 5;
	    t.texture_index = 0;
	    t.z_order = 0;
	    t.visible = true;
		t.resource_file = true;
		t.filename = "transparent_square";
		t.ServiceID = "backgnd";
		t.touch_filtered = false;
		bitmap_list.add(t);	
	}

		
	// Border strips share one source region at alpha 0.35; their 1x1 size is replaced in
	// child_update.
	t= new BitmapTexture(null, "");
	t.s_x = 12f;
	t.s_y = 15f;
	t.s_w = 231f;
	t.s_h = 90f;
	t.color = new float[]{1f,1f,1f,0.35f};
    t.mode = 3;
    t.x = 0;
	t.y = 0;
	t.w = 1;
	t.h = 1;
    t.texture_index = 0;
    t.z_order = 2;
    t.visible = true;
	t.ServiceID = "top_border";
	t.touch_filtered = false;
	bitmap_list.add(t);
	// Markers start hidden and only become visible during a pinch.
	t= new BitmapTexture(null, "");
	t.s_x = 23f;
	t.s_y = 129f;
	t.s_w = 205f;
	t.s_h = 192f;
	t.color = new float[]{1f,0f,0f,1f};
    t.mode = 3;

    t.texture_index = 0;
    t.z_order = 2;
    t.visible = false;
	t.ServiceID = "start";
	t.touch_filtered = false;
	bitmap_list.add(t);
	t= new BitmapTexture(null, "");
	t.s_x = 23f;
	t.s_y = 129f;
	t.s_w = 205f;
	t.s_h = 192f;
	t.color = new float[]{0f,1f,0f,1f};
    t.mode = 3;
    t.texture_index = 0;
    t.z_order = 2;
    t.visible = false;
	t.ServiceID = "end";
	t.touch_filtered = false;
	bitmap_list.add(t);	
	t= new BitmapTexture(null, "");
	t.s_x = 12f;
	t.s_y = 15f;
	t.s_w = 231f;
	t.s_h = 90f;
	t.color = new float[]{1f,1f,1f,0.35f};
    t.mode = 3;
    t.x = 0;
	t.y = 0;
	t.w = 1;
	t.h = 1;
    t.texture_index = 0;
    t.z_order = 2;
    t.visible = true;
	t.ServiceID = "bottom_border";
	t.touch_filtered = false;
	bitmap_list.add(t);	
	
	
	t= new BitmapTexture(null, "");
	t.s_x = 12f;
	t.s_y = 15f;
	t.s_w = 231f;
	t.s_h = 90f;
	t.color = new float[]{1f,1f,1f,0.35f};
    t.mode = 3;
    t.x = 0;
	t.y = 0;
	t.w = 1;
	t.h = 1;

    t.texture_index = 0;
    t.z_order = 2;
    t.visible = true;
	t.ServiceID = "left_border";
	t.touch_filtered = false;
	bitmap_list.add(t);		
	
 
	t= new BitmapTexture(null, "");
	t.s_x = 12f;
	t.s_y = 15f;
	t.s_w = 231f;
	t.s_h = 90f;
	t.color = new float[]{1f,1f,1f,0.35f};
    t.mode = 3;
    t.x = 0;
	t.y = 0;
	t.w = 1;
	t.h = 1;

    t.texture_index = 0;
    t.z_order = 2;
    t.visible = true;
	t.ServiceID = "right_border";
	t.touch_filtered = false;
	bitmap_list.add(t);		
	
}

protected void displacement(float x, float y)
{
	// Shares the lock with zoom and mode_none; y is subtracted to match the top-down touch y also
	// flipped for the markers.
	_mutex.lock();
	 
	xstart+=x;
	ystart-=y;
	_mutex.unlock();
}



protected Bitmap takeScreenshot(GL10 gl) {
    // The same frame rectangle child_update leaves open, truncated to whole pixels.
    int w =  (int)(mScreenWidth*width_ratio);
    int h =  (int)(w/aspect_ratio);
    int x =  (int)((mScreenWidth-mScreenWidth*width_ratio)/2f);
    int y =  (int)((mScreenHeight-h)/2f);
    int size = w * h;
    
    java.nio.IntBuffer bb = IntBuffer.allocate(size);
    java.nio.IntBuffer bb3 = IntBuffer.allocate(size);
    
    gl.glReadPixels(x, y, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, bb);
    
    // flip rows vertically: GL reads from the bottom-left corner
    for (int i = 0; i < h; i++) {
        for (int j = 0; j < w; j++) {
            bb3.put(i * w + j, bb.get( (h - i - 1) * w+j ));
        }
    }
    
    Bitmap b2 = Bitmap.createBitmap( w,h, Bitmap.Config.ARGB_8888);
    // Each int in bb3 holds the RGBA bytes read from GL, which match the in-memory byte order
    // ARGB_8888 expects.
    b2.copyPixelsFromBuffer(bb3);

    
    return b2;
}	


protected void mode_none(int id)
{
	_mutex.lock();
	// Only the end of a pinch (id 2) commits the scale; e.g. oldscale 1.5 and scale 1.2 give
	// oldscale 1.8 and scale 1, so the drawn size is unchanged.
	if (id==2 && scale_set)
	{
		scale_set = false;
		oldscale = scale*oldscale;
		scale= 1f;
	}
	TextureObject t = sceneSprite.texture_list.get("start");
	if (t!=null)
	{
		t.setInvisible();
	}		
	t = sceneSprite.texture_list.get("end");
	if (t!=null)
	{
		t.setInvisible();
	}		
	_mutex.unlock();
}




public void onPause() {

}



/**
 * newscale is relative to oldscale, not absolute, until mode_none commits it.
 */
protected void zoom(float newscale, float x0,float y0,float x1,float y1) {
	_mutex.lock();
	scale_set = true;
	scale  = newscale;
	xpos0 = x0;
	ypos0 = y0;
	xpos1 = x1;
	ypos1 = y1;
	TextureObject t = sceneSprite.texture_list.get("start");
	if (t!=null)
	{
		t.setVisible();
	}		
	t = sceneSprite.texture_list.get("end");
	if (t!=null)
	{
		t.setVisible();
	}		
	_mutex.unlock();
}
}
