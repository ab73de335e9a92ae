/*
 * Builds vertex, color, texture-coordinate and index data for one rotated, textured quad. It
 * animates the quad from its committed state (xx, yy, ww, hh, animated_angle, alpha_color_value,
 * o_xx, o_yy) to its target state (x, y, w, h, angle, color alpha, o_x, o_y).
 * convertTextToTriangleInfo sets the target and rebuilds at once. update is then called with
 * elapsed time, advancing move_lapse toward max_move_lapse and blending by aphavalue. When a blend
 * ends, the target becomes the committed state, pending visibility or angle changes take effect,
 * and corePlugin is notified. Each update restarts the buffers at zero and fills them through
 * AddCharRenderInformation.
 */
package com.bravivex.lib;

import android.graphics.PointF;
import android.util.Log;

public class TextureObject {
	public TextureObject(int atexturenr, float awidth, float aheight) {
		mScreenWidth = awidth;
		mScreenHeight = aheight;
		texturenr = atexturenr;
		// One quad writes 12 vecs, 16 colors, 8 uvs and 6 indices. indices holds only 10, so only
		// one quad fits between buffer resets.
		vecs = new float[5 * 6];
		colors = new float[8 * 5];
		uvs = new float[4 * 5];
		indices = new short[2 * 5];
	}

	public int texturenr;

	/**
	 * Write cursors into the four buffers; each update resets them to 0.
	 */
	private int index_vecs;
	private int index_indices;
	private int index_colors;
	private int index_uvs;
	public float[] vecs;
	public float[] colors;
	public float[] uvs;
	public short[] indices;

	public float x = 0;
	public float y = 0;
	public float w = 0;
	public float h = 0;
	public float aphavalue = 0;
	public float max_move_lapse = 0.5f;
	/**
	 * Starting at max_move_lapse means no blend is running.
	 */
	public float move_lapse = max_move_lapse;
	/**
	 * Lets a blend finish this much time before max_move_lapse.
	 */
	public float cut_off_offset = 0;
	public float[] color;
	public float angle = 0;
	public float time_hold = 0;
	public float last_action = 0;
	public float mScreenWidth;
	public float mScreenHeight;
	public float s_x = 0;
	public float s_y = 0;
	public float s_w = 1;
	public float s_h = 1;
	public float o_x = 0.5f;
	public float o_y = 0.5f;
	public float o_w = 0;
	public float o_h = 0;

	public float s_width = 100.0f;
	public float s_height = 100.0f;
	public int z_order = 0;
	public float s_ww = 0;
	public float s_hh = 0;
	public String id = "";
	public boolean visible = true;
	public int display_mode = 0;
	public boolean touch_filtered = false;
	public boolean prompted_texture = false;
	public int max_mode = 2;
	public boolean vert_mirror = false;
	public boolean horz_mirror = false;
	public float[] color2 = null;
	/**
	 * Committed (start-of-blend) values; the quad is drawn as a blend from these toward x, y, w,
	 * h.
	 */
	public float xx = 0;
	public float yy = 0;
	public float ww = 0;
	public float hh = 0;
	public float o_xx = 0;
	public float o_yy = 0;
	public float alpha_color_value = 0;
	public float alpha_color_value2 = 0;
	public float animated_angle = 0;
	public boolean enabled_animate_angle = true;
	public boolean go_invisible = false;
	private boolean go_visible = false;
	public boolean go_inanimate = false;
	public boolean origin_loc = true;
	public boolean logged = false;
	public boolean init = false;
	public float actual_len = 0;
	public boolean disable_animate = false;
	public boolean calc_when_invisible = false;
	public TransitionObject transitionObj = null;
	public String linkObj = "";
	public boolean animated = false;
	public CorePlugin corePlugin = null;
	public int x_shift = 0;
	public int y_shift = 0;
	public boolean button_selected=false;
	public float touch_x = 0;
	public float touch_min_x = 0;
	public float touch_max_x = 0;
	public float temp_x = 0;
	public float temp_y = 0;

	/**
	 * Shows the object at once and marks go_visible, which update clears when the restarted blend
	 * ends. Repeat calls while the flag is pending do nothing.
	 */
	public void setVisible() {
		if (!go_visible) {
			move_lapse = 0;
			this.visible = true;
			go_visible = true;
		}
	}

	/**
	 * The angle keeps blending for this run. When the run ends, enabled_animate_angle goes false,
	 * so later frames use angle directly with no blend.
	 */
	public void setInanimate() {

		go_inanimate = true;
		enabled_animate_angle = true;
		move_lapse = 0;

	}

	/**
	 * visible stays true until the restarted blend completes in update. Repeat calls while the
	 * flag is pending do nothing.
	 */
	public void setInvisible() {
		if (!go_invisible) {
			move_lapse = 0;
			go_invisible = true;
		}
	}

	public void convertTextToTriangleInfo(float ax, float ay, float aw,
			float ah, float asx, float asy, float asw, float ash, float[] acolor) {
		x = ax;
		y = ay;
		w = aw;
		h = ah;
		s_x = asx;
		s_y = asy;
		s_w = asw;
		s_h = ash;
		alpha_color_value = alpha_color_value;
		alpha_color_value2 = alpha_color_value2;
		color = acolor;

		// The first call copies the target into the committed state and marks the blend finished,
		// so the quad appears in place instead of animating from zeros.
		if (!init) {
			init = true;
			xx = x;
			yy = y;
			ww = w;
			hh = h;
			aphavalue = 0;
			move_lapse = max_move_lapse;
			alpha_color_value = acolor[3];
			animated_angle = angle;
			o_xx = o_x;
			o_yy = o_y;

		}
		// Zero lapse rebuilds the buffers now. If the target differs from the committed state,
		// this also restarts the blend at aphavalue 0, so the quad is still drawn at its old
		// state.
		this.update(0, 0);
	}

	public void update(long now, float lapse) {
		index_vecs = 0;
		index_indices = 0;
		index_uvs = 0;
		index_colors = 0;

		// An idle object whose target differs from its committed state starts a new blend.
		if (move_lapse >= max_move_lapse && (y != yy || x != xx || w != ww||h != hh||alpha_color_value != color[3]||animated_angle!=angle))
			move_lapse = 0;
		if (move_lapse < max_move_lapse) {
			// Example: with max_move_lapse 0.5, a lapse of 0.1 gives move_lapse 0.1 and aphavalue
			// 0.2; the fifth such frame reaches 0.5.
			move_lapse += lapse;
			aphavalue = move_lapse / max_move_lapse;

		}
		
		// Finishing commits the target and sets aphavalue to 0. Since committed now equals target,
		// the blend below still yields the target quad.
		if (move_lapse >= (max_move_lapse - cut_off_offset) || disable_animate) {
			move_lapse = max_move_lapse;
			if (go_invisible) {
				visible = false;
				go_invisible = false;
				if (go_visible)
					go_visible = false;
			} else if (go_visible) {
				visible = true;
				go_visible = false;
			}
			if (go_inanimate) {
				enabled_animate_angle = false;
				go_inanimate = false;
			}
			yy = y;
			xx = x;
			ww = w;
			hh = h;
			alpha_color_value=color[3];
			if(color2!=null) alpha_color_value2=color2[3];
			animated_angle = angle;
			o_xx = o_x;
			o_yy = o_y;
			aphavalue = 0;
			if (corePlugin != null)
				corePlugin.onAnimationDone(this);

		}
		float aprevious = 1 - aphavalue;
		// Rotation pivot in pixels: o_x and o_y are fractions of the screen size, blended like the
		// other values. For example, 0.5 on an 800-wide screen gives 400.
		float xorigin_factor = aphavalue * o_x * mScreenWidth + aprevious
				* o_xx * mScreenWidth;
		float yorigin_factor = aphavalue * o_y * mScreenHeight + aprevious
				* o_yy * mScreenHeight;

		float xone = aphavalue * x + aprevious * xx;
		float xtwo = aphavalue * x + aphavalue * w + +aprevious * xx + aprevious
				* ww;
		float yone = aphavalue * y + aprevious * yy;
		float ytwo = aphavalue * y + aphavalue * h + aprevious * yy + aprevious
				* hh;
		// Corners: one is (xone, ytwo), two is (xone, yone), three is (xtwo, yone) and four is
		// (xtwo, ytwo). Here xtwo is xone plus the blended width and ytwo is yone plus the blended
		// height.
		PointF one = new PointF(xone, ytwo);
		PointF two = new PointF(xone, yone);
		PointF three = new PointF(xtwo, yone);
		PointF four = new PointF(xtwo, ytwo);
		
		// The angle is passed to Math.sin and Math.cos, so it is in radians. When
		// enabled_animate_angle is false, the target angle is used unblended.
		float vangle = aphavalue * angle + (animated_angle * aprevious);
		double radion = vangle;
		if (!enabled_animate_angle)
			radion = angle;

		float sin = (float) Math.sin(radion);
		float cos = (float) Math.cos(radion);
		// Each corner is shifted so the pivot sits at zero, rotated by the standard 2D rotation,
		// then shifted back.
		float x_org = xone - xorigin_factor;
		float x_orgnx = xtwo - xorigin_factor;
		float y_org = ytwo - yorigin_factor;
		float y_orgny = yone - yorigin_factor;
		one.x = x_org * cos - y_org * sin + xorigin_factor;
		one.y = x_org * sin + y_org * cos + yorigin_factor;
		two.x = x_org * cos - y_orgny * sin + xorigin_factor;
		two.y = x_org * sin + y_orgny * cos + yorigin_factor;
		three.x = x_orgnx * cos - y_orgny * sin + xorigin_factor;
		three.y = x_orgnx * sin + y_orgny * cos + yorigin_factor;
		four.x = x_orgnx * cos - y_org * sin + xorigin_factor;
		four.y = x_orgnx * sin + y_org * cos + yorigin_factor;

		// Logging turns itself off after a frame drawn at rest with aphavalue 0.
		if (logged) {
			Log.d("time", "now:" + now + " lapse:" + (lapse * 1000));
			Log.d("angle", "angle:" + String.valueOf(angle)
					+ " animated angle:" + String.valueOf(animated_angle));
			Log.d("cosin", "sin:" + String.valueOf(sin) + " cos:"
					+ String.valueOf(cos));
			Log.d("origin", "xorigin_factor:" + String.valueOf(xorigin_factor)
					+ " yorigin_factor:" + String.valueOf(yorigin_factor));
			Log.d("oxy", "x:" + String.valueOf(o_x) + " y:" + String.valueOf(o_y));
			Log.d("oxxyy", "y:" + String.valueOf(o_xx) + " h:" + String.valueOf(o_yy));
			Log.d("oxxyy", "s_height:" + String.valueOf(s_height) + " s_width:" + String.valueOf(s_width));
			Log.d("WH", "W:" + String.valueOf(mScreenWidth) + " H:" + String.valueOf(mScreenHeight));
			Log.d("xWyH", "xW:" + String.valueOf(this.x/mScreenWidth) + " yH:" + String.valueOf(this.y/mScreenHeight));
			Log.d("wWhH", "wW:" + String.valueOf(this.h/mScreenWidth) + " hH:" + String.valueOf(this.w/mScreenHeight));
			Log.d("xw", "x:" + String.valueOf(this.x) + " w:" + String.valueOf(this.w));
			Log.d("yh", "y:" + String.valueOf(this.y) + " h:" + String.valueOf(this.h));
			Log.d("one", "x:" + String.valueOf(one.x) + " y:" + String.valueOf(one.y));
			Log.d("two", "x:" + String.valueOf(two.x) + " y:" + String.valueOf(two.y));
			Log.d("three", "x:" + String.valueOf(three.x) + " y:" + String.valueOf(three.y));
			Log.d("four", "x:" + String.valueOf(four.x) + " y:" + String.valueOf(four.y));
			if(aphavalue==0)
				logged=false;
		}

		float[] left_triangle = new float[12];
		// Texture coordinates are fixed per slot, so reordering the corners flips the image.
		// horz_mirror swaps one with two and three with four, and vert_mirror reverses the order.
		// horz_mirror wins when both are set.
		if (horz_mirror) {
			left_triangle[0] = two.x;
			left_triangle[1] = two.y;
			// Every vertex gets depth 0.99.
			left_triangle[2] = 0.99f;
			left_triangle[3] = one.x;
			left_triangle[4] = one.y;
			left_triangle[5] = 0.99f;
			left_triangle[6] = four.x;
			left_triangle[7] = four.y;
			left_triangle[8] = 0.99f;
			left_triangle[9] = three.x;
			left_triangle[10] = three.y;
			left_triangle[11] = 0.99f;
		} else if (vert_mirror) {
			left_triangle[0] = four.x;
			left_triangle[1] = four.y;
			left_triangle[2] = 0.99f;
			left_triangle[3] = three.x;
			left_triangle[4] = three.y;
			left_triangle[5] = 0.99f;
			left_triangle[6] = two.x;
			left_triangle[7] = two.y;
			left_triangle[8] = 0.99f;
			left_triangle[9] = one.x;
			left_triangle[10] = one.y;
			left_triangle[11] = 0.99f;
		} else {
			left_triangle[0] = one.x;
			left_triangle[1] = one.y;
			left_triangle[2] = 0.99f;
			left_triangle[3] = two.x;
			left_triangle[4] = two.y;
			left_triangle[5] = 0.99f;
			left_triangle[6] = three.x;
			left_triangle[7] = three.y;
			left_triangle[8] = 0.99f;
			left_triangle[9] = four.x;
			left_triangle[10] = four.y;
			left_triangle[11] = 0.99f;
		}

		// Vertices 0, 1 and 3 use color; vertex 2 uses color2 when set, giving a gradient. Each
		// alpha is blended from the committed alpha toward the target alpha.
		float[] carray = color;
		if(color2!=null)
			carray= color2;
		float secondAlpha = color[3]*aphavalue+alpha_color_value*aprevious;
		if(color2!=null)
			secondAlpha = color2[3]*aphavalue+alpha_color_value2*aprevious;
		float[] color_array = new float[] { 
				color[0], color[1], color[2], color[3]*aphavalue+alpha_color_value*aprevious,
				color[0], color[1], color[2], color[3]*aphavalue+alpha_color_value*aprevious,
				carray[0], carray[1], carray[2], secondAlpha,
				color[0], color[1], color[2], color[3]*aphavalue+alpha_color_value*aprevious,

		};

		// UV pairs per vertex are (s_x, s_y), (s_x, s_h), (s_w, s_h) and (s_w, s_y). s_w and s_h
		// act as end coordinates, so the defaults 0 and 1 cover the whole texture.
		float[] left_dimenion = new float[] { this.s_x, this.s_y, this.s_x,
				this.s_h, this.s_w, this.s_h, this.s_w, this.s_y };
		// Two triangles, 0-1-2 and 0-2-3, share the diagonal 0-2.
		short[] draw_order = { 0, 1, 2, 0, 2, 3 }; // order to draw vertices

		AddCharRenderInformation(left_triangle, color_array, left_dimenion,
				draw_order);

	}

	/**
	 * Appends one shape's data at the current cursors. Indices are offset by the number of
	 * vertices already written (index_vecs / 3) so they point at this shape's own vertices.
	 * Writing past a buffer's length throws ArrayIndexOutOfBoundsException.
	 */
	public void AddCharRenderInformation(float[] vecs_array,
			float[] color_array, float[] uvs_array, short[] indices_array) {

		short startpt = (short) (index_vecs / 3);

		for (int i = 0; i < vecs_array.length; i++) {
			vecs[index_vecs] = vecs_array[i];
			index_vecs++;
		}

		for (int i = 0; i < color_array.length; i++) {
			colors[index_colors] = color_array[i];
			index_colors++;
		}

		for (int i = 0; i < uvs_array.length; i++) {
			uvs[index_uvs] = uvs_array[i];
			index_uvs++;
		}

		for (int i = 0; i < indices_array.length; i++) {
			indices[index_indices] = (short) (startpt + indices_array[i]);
			index_indices++;
		}

	}

}
