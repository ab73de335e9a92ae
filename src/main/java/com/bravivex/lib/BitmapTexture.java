/*
 * Mutable record of one drawable texture: source bitmap, file name, placement, source rectangle,
 * colour tint, layering and loading flags, all public. The constructor fixes the defaults: o_x and
 * o_y at 0.5, source size 1 by 1, position and size zero, visible, filtered, priority 1, max_mode
 * 4 and no plugin. Nothing here reads these fields; the code that loads or draws textures
 * interprets them.
 */
package com.bravivex.lib;

import android.graphics.Bitmap;

public class BitmapTexture {
	public Bitmap bm;
	public Bitmap bmp;
	
	public String filename;
	public boolean reinit;
	public float s_width, s_height; // source bitmap's width and height
	public boolean real_file;
	public float x, y, w, h, o_x, o_y, angle;
	public int display_mode;
	public float s_x, s_y, s_w, s_h;
	
	public int z_order;
	public float[] color = {1,1,1,1};
	public float[] color2 = null;
	public int mode;
	public int texture_index, texturenr;
	public boolean with_filter;
	public boolean touch_filtered;
	public boolean prompted_texture;
	
	public int max_mode;
	
	public boolean visible;
	/** horizontal mirror  */
	public boolean horz_mirror;
	/** vertical mirror  */
	public boolean vert_mirror;
	/** resource file  */
	public boolean resource_file;
	public boolean reload;
	/** replace the whole texture */
	public boolean replace_texture;
	/** forced already loaded texture */
	public boolean forced_texture;
	public int priority;
	public float actual_len;
	public String ServiceID;
	public float alpha_color_value;
	public float alpha_color_value2;
	public CorePlugin corePlugin;
	
	public BitmapTexture(Bitmap bm, String filename) {
		bmp = null;
		reinit = true;
		this.bm = bm;
		s_width = 1;
		s_height = 1;
		this.filename = filename;
		real_file = true;
		x = 0; y = 0;
		w = 0; h = 0;
		o_x = 0.5f; o_y = 0.5f;
		angle = 0;
		display_mode = 0;
		s_x = 0; s_y = 0;
		s_w = 0; s_h = 0;
		z_order = 0;
		// color is rebuilt as four components of 1, opaque white, while color2 stays null until a
		// second colour is assigned.
		color = new float[4];
		color[0] = 1;
		color[1] = 1;
		color[2] = 1;
		color[3] = 1;
		color2 = null;
		mode = 0;
		texture_index = 0;
		texturenr = 0;
		with_filter = true;
		touch_filtered = false;
		prompted_texture = false;
		max_mode = 4;

		visible = true;
		horz_mirror = false;
		vert_mirror = false;
		resource_file = true;
		reload = false;
		replace_texture = true;
		forced_texture = false;
		priority = 1;
		actual_len = 0;
		alpha_color_value = 0;
		alpha_color_value2 = 0;
		corePlugin = null;
	}

}
