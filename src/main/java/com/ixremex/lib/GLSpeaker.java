package com.ixremex.lib;

import android.content.Context;

import com.bravivex.lib.BitmapTexture;
import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.GLRenderer;
import com.bravivex.lib.TextObject;
import com.bravivex.lib.TextureObject;

import java.io.File;

/**
 * Header renderer of the speaker profile: the speaker picture ("speaker_img", added by the host
 * activity once downloaded) over a coloured tile, with the speaker's name and details written
 * underneath. Name and details are set by SpeakerProfile under _mutex; the values cached under
 * "speaker_&lt;id&gt;" are shown until the server reply arrives.
 */
public class GLSpeaker extends GLRenderer {

	public int speaker_id = 0;
	public String speaker_name = "";
	public String speaker_details = "";

	public GLSpeaker(Context context) {
		super(context);
	}

	@Override
	protected void init_texture() {
		DatabaseHandler db = BravivexApplication.getHelper(mContext);
		String key = "speaker_" + String.valueOf(speaker_id);
		// Only empty fields are filled from the cache, so values SpeakerProfile set before the
		// textures were built are kept.
		if (speaker_name.length() == 0) speaker_name = db.get_meta_data("speaker_name", key);
		if (speaker_details.length() == 0) speaker_details = db.get_meta_data("speaker_details", key);

		// two-colour tile from the shared atlas under everything else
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
		// z_order -1 keeps the tile behind the picture (0) and both texts (2).
		btt.z_order = -1;
		btt.visible = true;
		btt.ServiceID = "speaker_backgnd";
		bitmap_list.add(btt);

		// the picture saved by the last download, if any
		File file = new File(BravivexApplication.get_external_path(), "speaker_img.png");
		if (file.exists()) {
			btt = new BitmapTexture(null, "");
			// 0.5624993 is about 9/16: a full-width picture at 16:9. y = 1 - 0.5625 = 0.4375 puts
			// it against the top edge.
			btt.h = 0.5624993f;
			btt.y = 1 - btt.h;
			btt.x = 0.0f;
			btt.w = 1.0f;
			btt.mode = 5;
			btt.z_order = 0;
			btt.visible = true;
			btt.resource_file = false;
			btt.filename = "speaker_img.png";
			btt.ServiceID = "speaker_img";
			btt.touch_filtered = false;
			bitmap_list.add(btt);
		}

		TextObject to = new TextObject("", new float[]{1f, 1f, 1f, 0.95f});
		to.z_order = 2;
		to.visible = true;
		tm.addText("speaker_name", to);

		to = new TextObject("", new float[]{1f, 1f, 1f, 0.8f});
		to.z_order = 2;
		to.visible = true;
		to.multiline = true;
		to.w = 1f;
		to.max_width = 0.95f;
		to.h = 0.06f;
		tm.addText("speaker_details", to);
	}

	@Override
	protected void child_update(long now, long elapsed) {
		TextureObject texture = sceneSprite.texture_list.get("speaker_img");
		// img_h stays 0 until the picture texture exists, so name and details then start at the
		// top.
		float img_h = 0.0f;
		if (texture != null) {
			texture.visible = true;
			img_h = 0.5624993f;
			texture.o_x = 0.5f;
			texture.o_y = 1.0f - img_h / 2;
			texture.convertTextToTriangleInfo(0.0f, (1.0f - img_h) * mScreenHeight, mScreenWidth, img_h * mScreenHeight,
					texture.s_x, texture.s_y, texture.s_w, texture.s_h, texture.color);
		}

		TextObject to = tm.getObject("speaker_name");
		if (to != null) {
			tm.mScreenHeight = mScreenHeight;
			to.x = 0.025f;
			to.h = 0.08f;
			// The name line is 0.08 high, 0.02 below the picture. With the picture: y = 1 - 0.5625
			// - 0.02 - 0.08 = 0.3375.
			to.y = 1.0f - img_h - 0.02f - to.h;
			to.text = speaker_name;
			// Width follows the measured text, scaled by 1/2000 and capped at 0.95 so a long name
			// still fits.
			to.w = tm.MeasureString(to).x / 2000f;
			if (to.w > 0.95f) to.w = 0.95f;
		}
		to = tm.getObject("speaker_details");
		if (to != null) {
			tm.mScreenHeight = mScreenHeight;
			to.x = 0.025f;
			to.h = 0.06f;
			// Details start 0.01 below the name line. With the picture: y = 1 - 0.5625 - 0.02 -
			// 0.08 - 0.01 - 0.06 = 0.2675.
			to.y = 1.0f - img_h - 0.02f - 0.08f - 0.01f - to.h;
			// SetText runs only when the details changed, not on every frame.
			if (!to.text.equals(speaker_details)) to.SetText(speaker_details);
			to.w = mScreenWidth * 0.6f / 2000f;
			to.max_width = 0.95f;
		}
	}

	@Override
	protected void reloadsettings() {
	}

	@Override
	protected void reset_param() {
	}
}
