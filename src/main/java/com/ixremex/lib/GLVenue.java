package com.ixremex.lib;

import android.content.Context;

import com.bravivex.lib.BitmapTexture;
import com.bravivex.lib.GLRenderer;
import com.bravivex.lib.TextObject;
import com.bravivex.lib.TextureObject;

/**
 * Header renderer of a venue (cafe or mosque) profile. The host activity adds the textures:
 * "backgnd_img_1" (the 16:9 background, placed by the host), "venue_profile_img" (the venue
 * picture) and "venue_name" (name, description and address drawn into one bitmap); this
 * renderer places the last two and writes the event counts. Fields are set under _mutex.
 */
public class GLVenue extends GLRenderer {

	public int future_event = 0;
	public int ongoing_event = 0;
	public int venue_type_id = 0;
	public String venue_name = "";
	public String venue_desc = "";
	public String locality = "";

	public GLVenue(Context context) {
		super(context);
	}

	@Override
	protected void init_texture() {
		// two-colour tile from the shared atlas until the venue background arrives
		BitmapTexture btt = new BitmapTexture(null, "");
		btt.s_x = 12;
		btt.s_y = 15;
		btt.s_w = 231;
		btt.s_h = 90;
		btt.color = new float[]{0.0f, 0.4f, 0.0f, 1.0f};
		btt.color2 = new float[]{0.0f, 0.0f, 0.45f, 1.0f};
		btt.mode = 3;
		btt.x = 0;
		btt.y = 0;
		btt.w = 1.0f;
		btt.h = 1.0f;
		btt.texture_index = 0;
		// z_order -2 keeps the tile below everything else here; the event count is drawn at 3.
		btt.z_order = -2;
		btt.visible = true;
		btt.ServiceID = "venue_backgnd";
		bitmap_list.add(btt);

		TextObject to = new TextObject("", new float[]{1f, 1f, 1f, 0.95f});
		to.z_order = 3;
		to.visible = false;
		tm.addText("event_count", to);
	}

	@Override
	protected void child_update(long now, long elapsed) {
		float x, y, w, h;
		TextureObject texture = sceneSprite.texture_list.get("venue_profile_img");
		if (texture != null) {
			texture.visible = true;
			// square picture at the lower left, a quarter of the width wide
			w = mScreenWidth * 0.25f;
			// h is a height fraction giving as many pixels as w, so the picture is square. On a
			// 1080x600 view: w = 270 px, h = 0.45.
			h = w / mScreenHeight;
			x = 0.02f;
			y = 0.03f;
			// The centre uses the width fraction 0.25, so o_x = 0.02 + 0.125 = 0.145.
			texture.o_x = x + 0.25f / 2;
			texture.o_y = y + h / 2;
			texture.convertTextToTriangleInfo(x * mScreenWidth, y * mScreenHeight, w, h * mScreenHeight,
					texture.s_x, texture.s_y, texture.s_w, texture.s_h, texture.color);
		}

		texture = sceneSprite.texture_list.get("venue_name");
		if (texture != null) {
			texture.visible = true;
			// the text bitmap keeps its aspect ratio, right of the picture
			w = mScreenWidth * 0.7f;
			// A bitmap with s_w 0 falls back to a 1:4 ratio instead of dividing by zero.
			float ratio = texture.s_w > 0 ? texture.s_h / texture.s_w : 0.25f;
			h = w * ratio / mScreenHeight;
			// Height is capped at half the screen; a taller text bitmap is then squeezed, not
			// clipped.
			if (h > 0.5f) h = 0.5f;
			x = 0.29f;
			y = 0.03f;
			texture.o_x = x + 0.7f / 2;
			texture.o_y = y + h / 2;
			texture.convertTextToTriangleInfo(x * mScreenWidth, y * mScreenHeight, w, h * mScreenHeight,
					texture.s_x, texture.s_y, texture.s_w, texture.s_h, texture.color);
		}

		TextObject to = tm.getObject("event_count");
		if (to != null) {
			tm.mScreenHeight = mScreenHeight;
			// The count line shows only when at least one event is ongoing or upcoming.
			to.visible = (future_event + ongoing_event) > 0;
			to.text = "Ongoing: " + ongoing_event + "  Upcoming: " + future_event;
			to.x = 0.02f;
			to.h = 0.06f;
			// Anchored to the top: the line spans 0.91 to 0.97 of the height.
			to.y = 0.97f - to.h;
			to.w = tm.MeasureString(to).x / 2000f;
			if (to.w > 0.96f) to.w = 0.96f;
		}
	}

	@Override
	protected void reloadsettings() {
	}

	@Override
	protected void reset_param() {
	}
}
