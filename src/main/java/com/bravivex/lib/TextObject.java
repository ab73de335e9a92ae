/*
 * Holds one text label's content, placement, color and visibility flags, and measures and wraps
 * its text with the glyph table of the TextManager in tm. MeasureString adds up per-character
 * glyph metrics. SetText stores the text and, when multiline is set, uses those measurements
 * scaled by w to break the text into lines in values. tm must be assigned before measuring or
 * multiline wrapping.
 */
package com.bravivex.lib;

import android.graphics.PointF;

import java.util.ArrayList;

public class TextObject {
	public TextObject() {
		text = "default";
		x = 0;
		y = 0;
		value = 0;
		color = new float[] { 1.0f, 1.0f, 1.0f, 1.0f };
	}

	public TextObject(String atext, float ax, float ay, float aw, float ah,
			float[] acolor) {
		text = atext;
		x = ax;
		y = ay;
		w = aw;
		h = ah;
		color = acolor;
		if (!init) {
			xx = x;
			yy = y;
			ww = w;
			hh = h;
			init = false;
		}

	}

	public TextObject(String atext, float[] acolor) {

		color = acolor;
		SetText(atext);

	}

	public String text = "";
	public float x;
	public float y;
	public float[] color;
	public float[] color2 = null;
	public float w;
	public float h;
	public int value = 0;
	public double val = 0;
	public int z_order = 0;
	public long last_action = 0;
	public boolean button_selected = false;
	public boolean time_lapse = false;
	public boolean input_static = true;
	public boolean visible = true;
	public boolean vert_mirror = false;
	public boolean horz_mirror = false;
	public float aphavalue = 0;
	public float max_move_lapse = 0.5f;
	public float move_lapse = max_move_lapse - 0.001f;
	public float xx = 0;
	public float yy = 0;
	public float ww = 0;
	public float hh = 0;
	public boolean go_invisible = false;
	public boolean go_visible = false;
	public boolean init = false;
	public boolean multiline = false;
	public boolean touch_filtered = false;
	public float o_x = 0.5f;
	public float o_y = 0.5f;
	public String key = "";
	public float angle = 0;
	public float max_width = 1;
	/**
	 * Wrapped lines filled by SetText when multiline is true; cleared at the start of each such
	 * call.
	 */
	public ArrayList<String> values = new ArrayList<String>();
	TextManager tm = null;
	public boolean disable_animate = false;

	public void setVisible() {
		if (!go_visible) {
			move_lapse = 0;
			this.visible = true;
			go_visible = true;
		}
	}

	public void setInvisible() {
		if (!go_invisible) {
			move_lapse = 0;
			go_invisible = true;
		}
	}

	public PointF MeasureString() {

		return MeasureString(text);
	}

	/**
	 * Width is the sum of each found glyph's width plus tm.xoffset, with an extra space.width /
	 * tm.spacediv for glyph id 32. Height is the tallest glyph but never below 78. Characters with
	 * no glyph add nothing. As a side effect, tm.min_offset is lowered to the smallest yoffset
	 * seen.
	 */
	public PointF MeasureString(String atext) {
		PointF result = new PointF();
		FontChar fc = null;
		FontChar space = tm.CharFonts.get("65");
		float maxhg = 78;
		float maxwd = 0.0f;
		for (int i = 0; i < atext.length(); i++) {
			if ((short) atext.charAt(i) == 186)
				fc = tm.CharFonts.get(String.valueOf((short) ('\u00b0')));
			else
				fc = tm.CharFonts.get(String.valueOf((int) atext.charAt(i)));
			if (fc != null) {
				if (fc.yoffset < tm.min_offset)
					tm.min_offset = fc.yoffset;
				if (fc.height > maxhg)
					maxhg = fc.height;
				maxwd = maxwd + fc.width + tm.xoffset;
				if (fc.id == 32)
					maxwd += space.width / tm.spacediv;
			}

		}

		result.x = maxwd;
		result.y = maxhg;

		return result;
	}

	public void SetText(String mtext) {
		text = mtext;
		if (multiline) {
			// Line budget in the same units as measured width times w. For example, max_width 0.5
			// on an 800-wide screen gives 400, and lines are tested against 398.
			float tw = max_width * tm.mScreenWidth;
			values.clear();
			String[] parts = text.split("\\n");
			for (int ii = 0; ii < parts.length; ii++) {
				String txt = "";
				String[] words = parts[ii].split(" ");
				int count = 0;
				for (int i = 0; i < words.length; i++) {
					// Greedy wrap: if adding the word would pass the budget, the current line is
					// emitted and the word starts a new one. A first word wider than the budget
					// emits an empty line before it, since the empty txt measures 0.
					if (MeasureString(txt).x*w <= tw - 2) {
						String next;
						if (count > 0)
							next = txt + " " + words[i];
						else
							next = words[i];
						count++;
						if (MeasureString(next).x*w > tw - 2) {
							values.add(txt);
							next = words[i];
							count = 1;

						}
						txt = next;
					} else {
						// Reached only when txt alone is already over budget, which means a single
						// oversized word; it goes out on its own line.
						values.add(txt);

						count = 1;
						txt = words[i];
					}
				}
				// Each paragraph's last line is always emitted, so a blank paragraph such as the
				// middle of "a\n\nb" yields one empty entry.
				values.add(txt);
			}
		}
	}
}
