/*
 * Lays out a compass display on every frame: a translucent compass face with two direction arrows
 * and a pointer, plus text labels centred around it. Update first sizes the compass box from the
 * screen. It then places the location value with a degree sign, a label ending in "km" below it, a
 * second degree-marked value above it, and the latitude and longitude under the dial. Each object
 * starts null and is fetched by name from the TextManager or texture_list on the first Update that
 * finds it missing, and is laid out only on later calls. The compass parts are nested, so each
 * waits for the one before it and the full dial appears over several frames.
 */
package bravivex.waktusolat.com;

import android.graphics.PointF;
import android.util.Log;

import com.bravivex.lib.CoreRender;
import com.bravivex.lib.TextManager;
import com.bravivex.lib.TextObject;
import com.bravivex.lib.TextureObject;

public class CompasQiblat extends CoreRender {

	public boolean sync = true;

	public TextObject day_label = null;
	public TextObject location = null;

	public TextureObject compass = null;
	public TextureObject compass_direction = null;
	public TextObject lat_lng = null;
	TextureObject compass_direction_child = null;
	TextureObject compass_pointer = null;

	public TextObject lock_setting_label = null;
	public TextObject hour_format_label = null;
	TextureObject degree = null;
	TextureObject degree2 = null;

	public boolean gps_always_on = false;
	public float bottomHeight = 0;
	public float zoom_compesation = 0;
	/**
	 * Shown under the dial as "lat,lng" with four decimals each.
	 */
	public double lat = 0, lng = 0;

	/**
	 * Compass box in screen fractions. Update recomputes h from w on every call, so the
	 * constructor's 0.5 is replaced on the first frame.
	 */
	public float w, h, center_x, center_y;

	public CompasQiblat() {
		w = 0.95f;
		h = 0.5f;
		center_x = 0.5f;
		center_y = 0.35f;
	}

	@Override
	public void Update(TextManager tman, long timePassed) {

		// Both branches end with x_pos 0 and y_pos = (1 - W/H)/2; for example, 1080x1920 gives
		// 0.21875.
		if (mScreenHeight < mScreenWidth) {
			wpix = mScreenWidth;
			y_pos = (1.0f - (wpix / mScreenHeight)) / 2.0f;
			x_pos = 0;
			wpix = mScreenHeight;
		} else {
			wpix = mScreenWidth;
			x_pos = 0;
			y_pos = (1 - (wpix / mScreenHeight)) / 2.0f;
		}

		// Keeps the compass square in pixels: on 1080x1920, wpix = 1026 px and h = 1026/1920 ≈
		// 0.534.
		wpix = w * mScreenWidth;
		h = (w * mScreenWidth) / mScreenHeight;

		offset_xscale = 0.06f;

		move_time += timePassed;
		if (move_time > move_max_time)
			move_time = move_max_time;

		x_offset = x_pos;
		y_offset = y_pos;
		clock_scale = overall_scale - offset_xscale;

		// With the numbers above, xxoffset = 0.06*1026/2160 ≈ 0.0285 and yyoffset ≈ 0.21875 +
		// 0.0160 = 0.2348.
		xxoffset = (x_offset + (offset_xscale * wpix / (mScreenWidth * 2)));
		yyoffset = (y_offset + (offset_xscale * wpix / (mScreenHeight * 2)));

		if (location != null) {
			location.visible = true;
			location.h = h * 0.1f;

			PointF xy = tman.MeasureString(location);
			// The locals h and w shadow the fields, which is why later lines use this.w and
			// this.h. Pixel width over pixel height, each normalised, gives the text's aspect in
			// screen fractions, so width = height * aspect keeps the glyph proportions.
			float h = xy.y / mScreenHeight;
			float w = xy.x / mScreenWidth / h;
			location.w = location.h * w;
			location.x = center_x - location.w / 2.0f;
			location.y = center_y - location.h / 2.0f;
			location.color = new float[] { 1.0f, 1.0f, 1.0f, 1.0f };
			tman.putText("location",
					String.format("%.2f", new Object[] { location.val }));

			// degree symbol drawn just right of the label
			if (degree2 != null) {
				// The degree sign is 1/40 of the compass width, made square through the screen
				// ratio. It sits half its own width past the label's right edge, 55% of the way
				// down the label.
				float wxx = this.w / 40.0f;

				float yyy = location.y + location.h * 0.55f;
				float xxx = location.x + location.w + wxx / 2.0f;

				float hxx = wxx * mScreenWidth / mScreenHeight;

				degree2.convertTextToTriangleInfo(xxx * mScreenWidth, yyy
						* mScreenHeight, wxx * mScreenWidth, hxx
						* mScreenHeight, degree2.s_x, degree2.s_y,
						degree2.s_w, degree2.s_h, degree2.color);
			} else
				degree2 = (TextureObject) texture_list.get("degree2");

		} else
			location = (TextObject) tman.getObject("location");

		// Column width is about 0.198 of the screen for w = 0.95.
		float wzz = w / 4.8f;
		float hzz = wzz * mScreenWidth / mScreenHeight;
		float wxx = 0;

		if (hour_format_label != null) {
			wxx = wzz * 0.88f;

			hour_format_label.visible = true;
			hour_format_label.x = 0.115f + (wzz / 2) - (wxx / 2);
			hour_format_label.h = hzz * 0.35f;
			// Sits below the location label: half its height under center_y plus 10 pixels. This
			// reads location.h, which the block above has set.
			hour_format_label.y = center_y + (location.h / 2)
					+ (10.0f / mScreenHeight);
			hour_format_label.w = wxx;
			hour_format_label.color = new float[] { 1.0f, 1.0f, 1.0f, 1.0f };
			tman.putText("hour_format_label",
					String.format("%.2f", new Object[] { hour_format_label.val }) + "km");

			PointF xy = tman.MeasureString(hour_format_label);
			float h = xy.y / mScreenHeight;
			float w = xy.x / mScreenWidth / h;
			// Uses lock_setting_label.h, which that label's block sets further down, so this reads
			// the value left by the previous Update.
			hour_format_label.w = lock_setting_label.h * w;

			hour_format_label.x = center_x - hour_format_label.w / 2.0f;
		} else
			hour_format_label = (TextObject) tman.getObject("hour_format_label");

		wzz = w / 4.8f;
		// Right-hand column start. The label's x is later recentred on center_x, and xxx is reused
		// for the degree sign.
		float xxx = 1.0f - (0.115f + wzz);

		hzz = wzz * mScreenWidth / mScreenHeight;

		if (lock_setting_label != null) {
			String strs = String.format("%.2f", new Object[] { lock_setting_label.val });
			wxx = wzz * 0.8f;
			// About 0.0158 of the screen width for w = 0.95. It sizes the degree sign and pads the
			// measured width before the aspect is taken.
			float ONE_DEGREE = wzz / 12.5f;

			lock_setting_label.visible = true;
			lock_setting_label.x = xxx + (wzz / 2) - (wxx / 2);
			lock_setting_label.h = hzz * 0.35f;
			// Placed above the location label: one full label height plus 10 pixels above
			// center_y.
			lock_setting_label.y = center_y - location.h
					- (10.0f / mScreenHeight);
			lock_setting_label.w = wxx;
			lock_setting_label.color = new float[] { 1.0f, 1.0f, 1.0f, 1.0f };
			tman.putText("lock_setting_label", strs);

			PointF xy = tman.MeasureString(lock_setting_label);
			float h = xy.y / mScreenHeight;
			float w = (xy.x + ONE_DEGREE) + ONE_DEGREE / 2;
			w = w / mScreenWidth / h;
			lock_setting_label.w = lock_setting_label.h * w;

			lock_setting_label.x = center_x - lock_setting_label.w / 2.0f;

			if (degree != null) {
				wxx = ONE_DEGREE;

				float yyy = lock_setting_label.y + lock_setting_label.h * 0.55f;
				xxx = lock_setting_label.x + lock_setting_label.w
						+ wxx / 2;

				float hxx = wxx * mScreenWidth / mScreenHeight;

				degree.color = new float[] { 1, 1, 1, 1 };
				degree.convertTextToTriangleInfo(xxx * mScreenWidth, yyy
						* mScreenHeight, wxx * mScreenWidth, hxx
						* mScreenHeight, degree.s_x, degree.s_y, degree.s_w,
						degree.s_h, degree.color);
			} else
				degree = (TextureObject) texture_list.get("degree");
		} else
			lock_setting_label = (TextObject) tman.getObject("lock_setting_label");
		

		if (lat_lng != null) {
			tman.putText("lat_lng", String.format("%.4f,%.4f", lat, lng));

			PointF xy = tman.MeasureString(lat_lng);
			float h = xy.y / mScreenHeight;
			float w = (xy.x) / mScreenWidth / h;

			// Height is 1/15 of the compass width, rescaled to a height fraction, with the top on
			// the dial's lower edge.
			lat_lng.h = (this.w / 15.0f) * mScreenWidth / mScreenHeight;
			lat_lng.w = lat_lng.h * w;
			lat_lng.x = center_x - lat_lng.w / 2;
			lat_lng.y = center_y + (this.h / 2);
		} else
			lat_lng = (TextObject) tman.getObject("lat_lng");

		if (compass != null) {

			// s_w and s_h are end coordinates (start plus 350 texels), not sizes. For example, a
			// 1024-wide texture gives s_w ≈ 0.342.
			compass.s_x = (0.0f / compass.s_width);
			compass.s_y = (0.0f / compass.s_height);
			compass.s_w = compass.s_x + (350.0f / compass.s_width);
			compass.s_h = compass.s_y + (350.0f / compass.s_height);

			compass.max_move_lapse = 1.0f;
			// The rotation origin is the compass centre. The arrows and the pointer copy it so
			// they all turn about the same point.
			compass.o_x = center_x;
			compass.o_y = center_y;

			compass.mScreenHeight = mScreenHeight;
			compass.mScreenWidth = mScreenWidth;

			if (compass.logged) {
				Log.d("p.xw", "x:" + center_x + " w:" + w);
				Log.d("p.yh", "y:" + center_y + " h:" + this.h);
				Log.d("p.WH", "W:" + mScreenWidth + " H:" + mScreenHeight);
				Log.d("p.oxy", "o_x:" + compass.o_x + " o_y:" + compass.o_y);
			}

			compass.color = new float[] { 1.0f, 1.0f, 1.0f, 0.65f };
			// Pixel rectangle of the compass, centred on (center_x, center_y), drawn at 65% alpha.
			compass.convertTextToTriangleInfo((center_x - w / 2)
					* mScreenWidth, (center_y - this.h / 2) * mScreenHeight, w
					* mScreenWidth, this.h * mScreenHeight, compass.s_x,
					compass.s_y, compass.s_w, compass.s_h, compass.color);

			if (compass_direction != null) {
				compass_direction.mScreenHeight = mScreenHeight;
				compass_direction.mScreenWidth = mScreenWidth;

				// hh is a height fraction of a quarter of wpix, and ww scales by the texture
				// aspect. On 1026 px this gives 256.5 px tall, hh ≈ 0.134.
				float ww = 0.25f * wpix;
				float hh = ww / mScreenHeight;
				float aspect = compass_direction.s_ww / compass_direction.s_hh;
				ww = 0.25f * aspect * wpix / mScreenWidth;
				float xx = (center_x) - ww / 2.0f;
				float yy = (center_y) - this.h / 2.0f;
				// Starts 55.5% down from the compass top, just below the centre.
				yy += this.h * 0.555f;

				compass_direction.o_x = compass.o_x;
				compass_direction.max_move_lapse = 0.75f;
				compass_direction.o_y = compass.o_y;

				compass_direction.convertTextToTriangleInfo(xx * mScreenWidth,
						yy * mScreenHeight, ww * mScreenWidth, hh
								* mScreenHeight, compass_direction.s_x,
						compass_direction.s_y, compass_direction.s_w,
						compass_direction.s_h, compass_direction.color);

				if (compass_direction_child != null) {
					compass_direction_child.mScreenHeight = mScreenHeight;
					compass_direction_child.mScreenWidth = mScreenWidth;

					ww = 0.25f * wpix;
					hh = ww / mScreenHeight;
					aspect = compass_direction_child.s_ww
							/ compass_direction.s_hh;
					ww = 0.2f * aspect * wpix / mScreenWidth;
					xx = (center_x) - ww / 2.0f;
					yy = (center_y) - this.h / 2.0f;
					yy += this.h * 0.495f;

					compass_direction_child.o_x = compass.o_x;
					// Copies the arrow's angle each frame so the child turns with it.
					compass_direction_child.angle = compass_direction.angle;
					compass_direction_child.o_y = compass.o_y;

					compass_direction_child.convertTextToTriangleInfo(xx
							* mScreenWidth, yy * mScreenHeight, ww
							* mScreenWidth, hh * mScreenHeight,
							compass_direction_child.s_x,
							compass_direction_child.s_y,
							compass_direction_child.s_w,
							compass_direction_child.s_h,
							compass_direction_child.color);

					if (compass_pointer != null) {
						compass_pointer.mScreenHeight = mScreenHeight;
						compass_pointer.mScreenWidth = mScreenWidth;

						ww = 0.4f * wpix;
						hh = ww / mScreenHeight;
						aspect = compass_pointer.s_ww / compass_pointer.s_hh;
						// The pointer is 40% of wpix tall and 38% of wpix times its aspect wide,
						// with its top 60% down the compass box.
						ww = 0.38f * aspect * wpix / mScreenWidth;
						xx = (center_x) - ww / 2.0f;
						yy = (center_y) - this.h / 2.0f;
						yy += this.h * 0.6f;

						// Follows the same angle and origin as compass_direction, so all three
						// parts rotate as one.
						compass_pointer.angle = compass_direction.angle;
						compass_pointer.o_x = compass.o_x;
						compass_pointer.o_y = compass.o_y;

						compass_pointer.convertTextToTriangleInfo(xx
								* mScreenWidth, yy * mScreenHeight, ww
								* mScreenWidth, hh * mScreenHeight,
								compass_pointer.s_x, compass_pointer.s_y,
								compass_pointer.s_w, compass_pointer.s_h,
								compass_pointer.color);
					} else
						compass_pointer = (TextureObject) texture_list
								.get("compass_pointer");
				} else
					compass_direction_child = (TextureObject) texture_list
							.get("compass_direction_child");
			} else
				compass_direction = (TextureObject) texture_list
						.get("compass_direction");
		} else
			compass = (TextureObject) texture_list.get("compass");
	}

}
