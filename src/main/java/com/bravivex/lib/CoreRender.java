package com.bravivex.lib;

import java.util.Map;

/**
 * Base for renderers; the sizes default to 320 by 320 until set.
 */
public abstract class CoreRender {

	public Map<String, TextureObject> texture_list = null;
	public float mScreenWidth = 320.0f;
	public float mScreenHeight = 320.0f;
	public float overall_scale = 1.0f;
	/** ratio of actual screen dimension - width */
	protected float offset_xscale = 0.06f;
	/** ratio of actual screen dimension - height */
	protected float offset_yscale = 0.06f;
	public float wpix = 0;
	public float move_max_time = 1000;
	public float move_time = 0;
	public float x_pos = 0;
	/** to use for scrolling */
	protected float y_pos = 0;
	
	public float top_margin = 0;
	/** glob offset or absolute pos in pixel */
	public float x_origin = 0, y_origin = 0;
	/** absolute offsets */
	public float y_offset = 0, x_offset = 0;
	public float xxoffset;
	public float yyoffset;
	public float clock_scale;

	/**
	 * Called each frame; delay is the time passed to this update.
	 */
	public abstract void Update(TextManager textManager, long delay);
}
