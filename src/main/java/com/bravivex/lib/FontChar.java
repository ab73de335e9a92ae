package com.bravivex.lib;

/**
 * One glyph of the bitmap font atlas, read by TextManager from the "char id=" lines of the font
 * description: atlas position and size in pixels, and the offsets from the pen position.
 */
public class FontChar {
	/**
	 * All values are in atlas pixels as read from the font description; they stay 0 until
	 * TextManager sets them.
	 */
	public int id = 0;
	public float x = 0;
	public float y = 0;
	public float width = 0;
	public float height = 0;
	public float xoffset = 0;
	public float yoffset = 0;

	public FontChar() {
	}
}
