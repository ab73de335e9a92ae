package com.bravivex.lib;

import android.util.Log;

import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Brings a texture onto the screen in pieces. do_transition cuts the area (x, y, w, h, fractions
 * of the screen) into a grid of tiles, each a TextureObject on the same texture unit showing its
 * part of the image, and hides the texture itself. Every tile first waits its turn, then moves
 * from its start state (slid in, grown from its centre, faded in, turned in or scattered) to its
 * place. When all tiles are in place they are removed and the texture is shown again.
 */
public class TransitionObject extends CorePlugin {
	private static final String tag = "transitionObject";

	private static final int MOTION_SLIDE = 0;
	private static final int MOTION_GROW = 1;
	private static final int MOTION_FADE = 2;
	private static final int MOTION_TURN = 3;
	private static final int MOTION_SCATTER = 4;

	public GLRenderer mRenderer;
	public String id;
	public TextureObject texture;
	public float x, y, w, h;
	public float alpha;
	public boolean running = false;

	private final List<String> tiles = new CopyOnWriteArrayList<String>();
	/** 1 while a tile waits its turn, 2 while it moves, 3 once it is in place. */
	private final ConcurrentHashMap<String, Integer> phase = new ConcurrentHashMap<String, Integer>();
	private final ConcurrentHashMap<String, float[]> target = new ConcurrentHashMap<String, float[]>();
	private final ConcurrentHashMap<String, Float> move_time = new ConcurrentHashMap<String, Float>();
	private boolean texture_was_visible = true;
	private final Random random = new Random();

	public TransitionObject(GLRenderer renderer, String id, TextureObject texture, float x, float y, float w, float h) {
		mRenderer = renderer;
		this.id = id;
		this.texture = texture;
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		// Tiles take the alpha of the texture's colour, or 1 when it has none.
		alpha = (texture.color != null) ? texture.color[3] : 1.0f;
		// A transition still running on this texture gives way to the new one.
		if (texture.transitionObj != null)
			texture.transitionObj.remove_texture();
		// The earlier transition's tiles are gone and the texture's visibility is back before this
		// one takes over.
		texture.transitionObj = this;
	}

	/**
	 * effectid picks the motion (slide, grow, fade, turn), method the order in which tiles start
	 * (all at once, by column, by row, diagonally, at random), jigsaw_x by jigsaw_y the grid,
	 * line_size a gap in pixels around each moving tile, expansion_time the length of each move
	 * (0.6 s plus a tenth per step), direction where slides come from, flip reverses the order.
	 */
	public void do_transition(String info, int effectid, int method, int jigsaw_x, int jigsaw_y, int line_size, int expansion_time,
			int direction, int flip) {
		float tile_time = 0.6f + expansion_time * 0.1f;
		// effectid % 4 keeps this overload to slide, grow, fade and turn; scatter is reached only
		// through the other overload. For example, expansion_time 4 gives 0.6 + 0.4 = 1.0 s per
		// move, and with a spread of 1.0 the last tile starts at most 1 s in.
		start(info, effectid % 4, method, jigsaw_x, jigsaw_y, direction, flip == 1, line_size, tile_time, 1.0f, 0, 0);
	}

	/**
	 * shader_selector picks the motion (slide, grow, fade, turn), effect the start order (as
	 * method above; 5 and 6 scatter the tiles over the screen), grid_col by grid_row the grid,
	 * direction where slides come from, fx_wave_col shifts the start order by that many columns,
	 * fx_psi_col adds that many tenths of random delay, channel_select 1 reverses the order, and
	 * duration is the whole transition in seconds.
	 */
	public void do_transition(String info, int shader_selector, int effect, int grid_col, int grid_row, int direction, int fx_wave_col,
			int fx_psi_col, int channel_select, float duration) {
		int motion = shader_selector % 4;
		int order = effect;
		if (effect >= 5) {
			motion = MOTION_SCATTER;
			// Effect 5 becomes order 0 (all at once) and 6 becomes order 1 (by column); start
			// takes order % 5, so larger values wrap.
			order = effect - 5;
		}
		// Half the duration is each tile's move and the other half spreads the start delays, so
		// without jitter the last tile lands at duration. For example, duration 2 gives 1 s moves
		// and delays from 0 to 1 s. Jitter comes on top and can run past duration.
		float tile_time = duration * 0.5f;
		start(info, motion, order, grid_col, grid_row, direction, channel_select == 1, 0, tile_time, duration - tile_time, fx_wave_col,
				fx_psi_col * 0.1f);
	}

	/** Alpha of the tiles in place or moving in; waiting tiles take it when they start. */
	public void set_texture_alpha(float a) {
		alpha = a;
		for (String key : tiles) {
			TextureObject t = mRenderer.sceneSprite.texture_list.get(key);
			Integer p = phase.get(key);
			// Waiting tiles (phase 1) keep their start alpha, e.g. 0 for fade, and only take alpha
			// when onAnimationDone starts their move.
			if (t != null && p != null && p != 1)
				t.color = new float[] {t.color[0], t.color[1], t.color[2], a};
		}
	}

	/** Removes the tiles and shows the texture as it was before the transition. */
	public void remove_texture() {
		for (String key : tiles) {
			mRenderer.sceneSprite.texture_list.remove(key);
		}
		tiles.clear();
		phase.clear();
		target.clear();
		move_time.clear();
		// A remove before any start, as in the constructor, must not touch visibility, because
		// texture_was_visible only holds a real value once start has run.
		if (running)
			texture.visible = texture_was_visible;
		running = false;
	}

	@Override
	public void onAnimationDone(TextureObject tile) {
		// A tile that is not in phase, because it was already removed or a new run cleared the
		// maps, is ignored.
		Integer p = phase.get(tile.id);
		if (p == null)
			return;
		if (p == 1) {
			// Its turn: move to the place kept in target.
			float[] t = target.get(tile.id);
			phase.put(tile.id, 2);
			tile.x = t[0];
			tile.y = t[1];
			tile.w = t[2];
			tile.h = t[3];
			tile.angle = 0;
			tile.color = new float[] {tile.color[0], tile.color[1], tile.color[2], alpha};
			tile.max_move_lapse = move_time.get(tile.id);
			tile.move_lapse = 0;
		} else if (p == 2) {
			phase.put(tile.id, 3);
			// Only the last tile to arrive removes everything. phase holds every tile of the run,
			// so a single tile still waiting or moving keeps the texture hidden.
			for (Integer v : phase.values()) {
				if (v != 3)
					return;
			}
			Log.d(tag, "done " + id + " tiles:" + tiles.size());
			remove_texture();
		}
	}

	private void start(String info, int motion, int order, int cols, int rows, int direction, boolean reverse, float gap,
			float tile_time, float spread, int phase_shift, float jitter) {
		if (mRenderer.sceneSprite == null)
			return;
		// This has to come before texture_was_visible is read below: a previous run still going
		// gets its visibility restored here, so the hidden state of that run is not kept as the
		// one to restore.
		remove_texture();
		cols = Math.max(1, cols);
		rows = Math.max(1, rows);
		float sw = mRenderer.mScreenWidth;
		float sh = mRenderer.mScreenHeight;
		float left = x * sw, bottom = y * sh, width = w * sw, height = h * sh;
		float u0 = texture.s_x, v0 = texture.s_y, u1 = texture.s_w, v1 = texture.s_h;
		float[] base_color = (texture.color != null) ? texture.color : new float[] {1, 1, 1, 1};
		Log.d(tag, info + ": " + id + " motion:" + motion + " order:" + order + " grid:" + cols + "x" + rows + " direction:" + direction);

		texture_was_visible = texture.visible;
		running = true;
		// This is the largest col + j, so the diagonal step reaches 1 at the far corner. For
		// example, a 4x3 grid gives 5. The max with 1 keeps a 1x1 grid from dividing by zero.
		int max_step = Math.max(1, cols + rows - 2);
		for (int i = 0; i < cols; i++) {
			for (int j = 0; j < rows; j++) {
				// Row 0 is the top of the image: v runs from s_y at the top to s_h at the bottom.
				float tx = left + width * i / cols;
				// Screen y grows upward, so j = 0 sits highest. With 3 rows, j = 0 starts at
				// bottom + 2/3 of the height.
				float ty = bottom + height * (rows - 1 - j) / rows;
				float tw = width / cols;
				float th = height / rows;

				float step;	// 0..1, when this tile starts within the spread
				// Rotates the column order. With 4 columns and a shift of 1, column 3 counts as
				// col 0 and starts first.
				int col = (i + phase_shift) % cols;
				switch (order % 5) {
				case 1: step = (cols > 1) ? (float) col / (cols - 1) : 0; break;
				case 2: step = (rows > 1) ? (float) j / (rows - 1) : 0; break;
				case 3: step = (float) (col + j) / max_step; break;
				case 4: step = random.nextFloat(); break;
				default: step = 0; break;
				}
				// Only the ordered part is reversed; the jitter is added afterwards.
				if (reverse)
					step = 1.0f - step;
				float delay = step * spread + jitter * random.nextFloat();

				String key = id + "_tr_" + i + "_" + j;
				TextureObject tile = new TextureObject(texture.texturenr, sw, sh);
				tile.id = key;
				tile.z_order = texture.z_order;
				tile.horz_mirror = texture.horz_mirror;
				tile.vert_mirror = texture.vert_mirror;
				tile.o_x = (tx + tw / 2) / sw;
				tile.o_y = (ty + th / 2) / sh;
				tile.corePlugin = this;

				// Start state
				float sx = tx + gap, sy = ty + gap, sww = Math.max(0, tw - 2 * gap), shh = Math.max(0, th - 2 * gap);
				// sx..shh above inset the tile by gap on each side, clamped to 0 when the gap is
				// more than half the tile. The target has no gap, so a tile ends at full size.
				float start_alpha = alpha;
				float start_angle = 0;
				switch (motion) {
				case MOTION_SLIDE:
					// Directions 5 and above all come from the bottom right.
					switch (direction % 6) {
					case 0: sx -= sw; break;			// from the left
					case 1: sx += sw; break;			// from the right
					case 2: sy += sh; break;			// from the top
					case 3: sy -= sh; break;			// from the bottom
					case 4: sx -= sw; sy += sh; break;	// from the top left
					default: sx += sw; sy -= sh; break;	// from the bottom right
					}
					break;
				case MOTION_GROW:
					sx = tx + tw / 2;
					sy = ty + th / 2;
					sww = 0;
					shh = 0;
					break;
				case MOTION_FADE:
					start_alpha = 0;
					break;
				case MOTION_TURN:
					// Even directions turn in from +90 degrees, odd ones from -90.
					start_angle = (float) ((direction % 2 == 0) ? Math.PI / 2 : -Math.PI / 2);
					start_alpha = 0;
					break;
				default:
					// Each tile starts centred on a random point of the screen.
					sx = random.nextFloat() * sw - tw / 2;
					sy = random.nextFloat() * sh - th / 2;
					start_alpha = 0;
					break;
				}
				tile.angle = start_angle;
				// The texture's s_x..s_w range is split by column and s_y..s_h by row, so the
				// tiles together show exactly the texture's own crop.
				float cu0 = u0 + (u1 - u0) * i / cols;
				float cu1 = u0 + (u1 - u0) * (i + 1) / cols;
				float cv0 = v0 + (v1 - v0) * j / rows;
				float cv1 = v0 + (v1 - v0) * (j + 1) / rows;
				tile.convertTextToTriangleInfo(sx, sy, sww, shh, cu0, cv0, cu1, cv1,
						new float[] {base_color[0], base_color[1], base_color[2], start_alpha});
				// Wait: no change over the delay, then onAnimationDone starts the move.
				tile.max_move_lapse = Math.max(0.001f, delay);
				// max_move_lapse above is at least 0.001, so even a tile with no delay has a wait
				// and reaches phase 2 through onAnimationDone.
				tile.move_lapse = 0;

				target.put(key, new float[] {tx, ty, tw, th});
				move_time.put(key, tile_time);
				phase.put(key, 1);
				tiles.add(key);
				// The tile is listed only after its target, move time and phase are stored, so
				// onAnimationDone finds them.
				mRenderer.sceneSprite.texture_list.put(key, tile);
			}
		}
		// The texture is hidden only once every tile is in the list.
		texture.visible = false;
	}
}
