package bravivex.waktusolat.com;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.Log;

import com.bravivex.lib.BitmapTexture;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.GLRenderer;

import de.ailis.pherialize.MixedArray;
import de.ailis.pherialize.Pherialize;

/**
 * Renderer that builds the clock sprites from the stored theme and appends them to bitmap_list.
 */
public class GLActifSolat extends GLRenderer {
    //theme//
    public boolean clock_theme_enabled = false;
    public float second_pixel = 0;
    public float minute_pixel = 0;
    public float hour_pixel = 0;
    public float[] theme_color = null;
    public float[] theme_color2 = null;
    public float[] fore_color = null;
    public float[] solat_time_color = new float[]{0.85f, 0.85f, 0.00f, 0.95f};
    public float[] solat_type_color = new float[]{0.0f, 0.95f, 0.15f, 0.28f};
    public float[] hour_color = null;
    public float[] minute_color = null;
    public float[] second_color = null;
    public boolean inner_label_ontop = false;
    DatabaseHandler mOpenHelper = null;
    public boolean alternate_theme = true;
    /**
     * load theme
     */
    public void set_clock_theme() {
        // Cleared first so a load without the "inner_label_ontop" key never keeps a value from an
        // earlier call.
        inner_label_ontop = false;
        MixedArray items = null;

        String thm = mOpenHelper.get_meta_data("clock_theme", "theme_data");
        // An empty stored theme leaves items null, which sends control to the final else branch
        // and the built-in fallback sprites.
        if (thm.length() > 0) if (thm.length() > 0) {
            // The stored theme is a PHP-serialized array; every later key lookup reads from this
            // one map.
            items = Pherialize.unserialize(thm).toArray();
        }
        if (items != null) {
            // Theme data carries an image only when "source_w" is present and non-zero; otherwise
            // a hidden, tinted label sprite is used in place of the frame.
            boolean has_clock_image = (items.containsKey("source_w") && (items.getFloat("source_w") != 0));
            Log.d("clock_theme", "...11");
            BitmapTexture object;
            if (!has_clock_image) {//label
                Log.d("clock_theme", "...12");

                object = new BitmapTexture(null, "");
                {
                    object.s_x = (float) 0;
                    object.s_y = (float) 500;
                    object.s_w = (float) (400);
                    object.s_h = (float) (400);

                    object.color2 = new float[]{0.0f, 0.75f, 1.00f, 1.00f};
                    object.mode = 5;
                    object.texture_index = 0;
                    object.resource_file = false;
                    object.filename = "location.png";
                    object.ServiceID = "clock_label";
                    object.z_order = 1;
                    object.visible = false;
                }
                bitmap_list.add(object);
            } else {//image
                //***frame is on top
                if (items.containsKey("inner_label_ontop"))
                    inner_label_ontop = items.getBoolean("inner_label_ontop");
                // inner_label_ontop is saved here and restored below, so clearing it after the
                // frame sprite is added does not change the value the rest of the renderer sees.
                boolean inner_label_ontop_b4 = inner_label_ontop;
                //***frame is on top**********

                object = new BitmapTexture(null, "");
                {
                    object.s_x = items.getFloat("source_x");
                    object.s_y = items.getFloat("source_y");
                    object.s_w = items.getFloat("source_w");
                    object.s_h = items.getFloat("source_h");
                    object.color = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
                    object.resource_file = false;
                    object.filename = "location.png";
                    object.ServiceID = "clock_label";
                    // With inner_label_ontop set, the theme image acts as the frame rather than
                    // the label and moves to z_order 0, beneath the label drawn at 1.
                    if (inner_label_ontop == true)
                        object.ServiceID = "clock_frame";
                    object.touch_filtered = false;
                    object.mode = 5;
                    object.visible = true;
                    object.texture_index = 0;
                    object.z_order = 1;
                    if (inner_label_ontop == true)
                        object.z_order = 0;
                }
                bitmap_list.add(object);
                inner_label_ontop = false;

                //***frame is on top
                inner_label_ontop = inner_label_ontop_b4;
                //***frame is on top**********
            }

            //########second
            if (items.containsKey("second_w") && (items.getFloat("second_w") != 0)) {
                object = new BitmapTexture(null, "");
                {
                    object.s_x = items.getFloat("second_x");
                    object.s_y = items.getFloat("second_y");
                    object.s_w = items.getFloat("second_w");
                    object.s_h = items.getFloat("second_h");
                    object.color = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
                    object.resource_file = false;
                    object.filename = "location.png";
                    object.ServiceID = "second";
                    object.touch_filtered = false;
                    object.mode = 5;
                    object.visible = true;
                    object.texture_index = 0;
                    // Hand z_order values rise from hour (3) to minute (4) to second (5), so the
                    // second hand draws over the others.
                    object.z_order = 5;
                    // second_pixel comes from "second_p" only when the theme supplies a
                    // second-hand sprite; the fallback branch uses 55.
                    second_pixel = (float) items.getFloat("second_p");
                }
                bitmap_list.add(object);
            } else {
                object = new BitmapTexture(null, "");
                {
                    object.s_x = 618.f;
                    object.s_y = 399.f;
                    object.s_w = 023.f;
                    object.s_h = 193.f;
                    object.color = new float[]{1.0f, 0.5f, 0.0f, 0.5f};
                    object.mode = 3;
                    object.texture_index = 0;
                    object.z_order = 5;
                    object.ServiceID = "second";
                    object.visible = false;
                    // The fallback pixel values (second 55, minute 150, hour 84) belong to the
                    // fixed fallback rectangles in each else branch and must change together with
                    // them.
                    second_pixel = 55.0f;
                }
                bitmap_list.add(object);
            }
            //########minute
            if (items.containsKey("minute_w") && (items.getFloat("minute_w") != 0)) {
                object = new BitmapTexture(null, "");
                {
                    object.s_x = items.getFloat("minute_x");
                    object.s_y = items.getFloat("minute_y");
                    object.s_w = items.getFloat("minute_w");
                    object.s_h = items.getFloat("minute_h");
                    object.color = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
                    object.resource_file = false;
                    object.filename = "location.png";
                    object.ServiceID = "minute";
                    object.touch_filtered = false;
                    object.mode = 5;
                    object.visible = true;
                    object.texture_index = 0;
                    object.z_order = 4;
                    minute_pixel = (float) items.getFloat("minute_p");
                }
                bitmap_list.add(object);
            } else {
                object = new BitmapTexture(null, "");
                {
                    object.s_x = 728.f;
                    object.s_y = 083.f;
                    object.s_w = 068.f;
                    object.s_h = 515.f;
                    object.color = new float[]{1.0f, 0.85f, 0.0f, 0.75f};
                    object.mode = 3;
                    object.texture_index = 0;
                    object.z_order = 4;
                    object.ServiceID = "minute";
                    object.visible = false;
                    minute_pixel = 150.0f;
                }
                bitmap_list.add(object);
            }
            //########hour
            if (items.containsKey("hour_w") && (items.getFloat("hour_w") != 0)) {
                object = new BitmapTexture(null, "");
                {
                    object.s_x = items.getFloat("hour_x");
                    object.s_y = items.getFloat("hour_y");
                    object.s_w = items.getFloat("hour_w");
                    object.s_h = items.getFloat("hour_h");
                    object.color = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
                    object.resource_file = false;
                    object.filename = "location.png";
                    object.ServiceID = "hour";
                    object.touch_filtered = false;
                    object.mode = 5;
                    object.visible = true;
                    object.texture_index = 0;
                    object.z_order = 3;
                    hour_pixel = (float) items.getFloat("hour_p");
                }
                bitmap_list.add(object);
            } else {
                object = new BitmapTexture(null, "");
                {
                    object.s_x = 329.f;
                    object.s_y = 003.f;
                    object.s_w = 154.f;
                    object.s_h = 362.f;
                    object.color = new float[]{1.0f, 0.75f, 0.0f, 0.75f};
                    object.mode = 3;
                    object.texture_index = 0;
                    object.z_order = 3;
                    object.ServiceID = "hour";
                    object.visible = false;
                    hour_pixel = 84.0f;
                }
                bitmap_list.add(object);
            }
            // fore_color is reset to this default on every themed load, so a theme without
            // "fore_color" does not keep an earlier theme's value.
            fore_color = new float[]{0.85882354f, 1.0f, 0.85882354f, 1.0f};
            if (items.containsKey("backgnd_color")) {
                // Color.parseColor accepts "#RRGGBB" or "#AARRGGBB" and throws
                // IllegalArgumentException on any other text, which aborts the whole theme load.
                int c1 = Color.parseColor(items.getString("backgnd_color"));
                // Each channel is scaled from 0-255 to 0-1 for GL; for example "#80FF0000" gives
                // {1.0, 0.0, 0.0, ~0.502}.
                theme_color = new float[]{Color.red(c1) / 255.0f, Color.green(c1) / 255.0f, Color.blue(c1) / 255.0f, Color.alpha(c1) / 255.0f};
            } else
                theme_color = null;
            if (items.containsKey("backgnd_color2")) {
                int c2 = Color.parseColor(items.getString("backgnd_color2"));
                theme_color2 = new float[]{Color.red(c2) / 255.0f, Color.green(c2) / 255.0f, Color.blue(c2) / 255.0f, Color.alpha(c2) / 255.0f};
            } else
                theme_color2 = null;
            if (items.containsKey("solat_time_color")) {
                int c2 = Color.parseColor(items.getString("solat_time_color"));
                solat_time_color = new float[]{Color.red(c2) / 255.0f, Color.green(c2) / 255.0f, Color.blue(c2) / 255.0f, Color.alpha(c2) / 255.0f};
            }
            if (items.containsKey("solat_type_color")) {
                int c2 = Color.parseColor(items.getString("solat_type_color"));
                solat_type_color = new float[]{Color.red(c2) / 255.0f, Color.green(c2) / 255.0f, Color.blue(c2) / 255.0f, Color.alpha(c2) / 255.0f};
            }
            if (items.containsKey("fore_color")) {
                int c1 = Color.parseColor(items.getString("fore_color"));
                fore_color = new float[]{Color.red(c1) / 255.0f, Color.green(c1) / 255.0f, Color.blue(c1) / 255.0f, Color.alpha(c1) / 255.0f};
            }

            // Hand colours are set only when the key is present and are never cleared here, so a
            // later theme without these keys keeps the earlier colours.
            if (items.containsKey("hour_color")) {
                int c2 = Color.parseColor(items.getString("hour_color"));
                hour_color = new float[]{Color.red(c2) / 255.0f, Color.green(c2) / 255.0f, Color.blue(c2) / 255.0f, Color.alpha(c2) / 255.0f};
            }
            if (items.containsKey("minute_color")) {
                int c2 = Color.parseColor(items.getString("minute_color"));
                minute_color = new float[]{Color.red(c2) / 255.0f, Color.green(c2) / 255.0f, Color.blue(c2) / 255.0f, Color.alpha(c2) / 255.0f};
            }
            if (items.containsKey("second_color")) {
                int c2 = Color.parseColor(items.getString("second_color"));
                second_color = new float[]{Color.red(c2) / 255.0f, Color.green(c2) / 255.0f, Color.blue(c2) / 255.0f, Color.alpha(c2) / 255.0f};
            }
            // clock_theme_enabled is always true at this point, so the else branch below always
            // runs and the stored preference is always true on a themed load.
            clock_theme_enabled = true;
            SharedPreferences mSharedPreference1 = PreferenceManager
                    .getDefaultSharedPreferences(mContext.getApplicationContext());
            SharedPreferences.Editor mSP = mSharedPreference1.edit();
            if (!clock_theme_enabled) {
                mSP.putBoolean("clock_theme", false);
            } else {
                mSP.putBoolean("clock_theme", true);
            }
            // apply() writes the preference asynchronously and does not report failure.
            mSP.apply();
        } else {
            Log.d("clock_theme", "theme:null");
            // The fallback frame is built only when alternate_theme is on and display_mode is
            // negative; in every other case no theme is loaded and no clock sprites are added.
            if (alternate_theme && display_mode<0) {

                BitmapTexture object = new BitmapTexture(null, "");
                {
                    object.s_x = 0.0f;
                    object.s_y = 0.0f;
                    object.s_w = 400.f;
                    object.s_h = 400.f;
                    object.color = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
                    object.resource_file = false;
                    object.filename = "location.png";
                    // This frame uses the fixed 400x400 rectangle at the texture origin, matching
                    // the size of the themed label in the image-less branch.
                    object.ServiceID = "clock_frame";
                    object.touch_filtered = false;
                    object.mode = 5;
                    object.visible = true;
                    object.texture_index = 0;
                    object.z_order = 1;
                }
                bitmap_list.add(object);

                object = new BitmapTexture(null, "");
                {
                    // The colour and middle sprites start hidden and point at the same 20x400
                    // rectangle at 800,800; they are told apart only by ServiceID.
                    object.s_x = 800.0f;
                    object.s_y = 800.0f;
                    object.s_w = 20.f;
                    object.s_h = 400.f;
                    object.color = new float[]{0.75f, 0.75f, 0.75f, 0.75f};
                    object.color2 = new float[]{0.95f, 0.95f, 0.00f, 0.45f};
                    object.mode = 5;
                    object.z_order = 2;
                    object.visible = false;
                    object.texture_index = 0;
                    object.priority = 0;
                    object.resource_file = false;
                    object.filename = "location.png";
                    object.ServiceID = "clock_color";
                }
                bitmap_list.add(object);
                object = new BitmapTexture(null, "");
                {
                    object.s_x = 800.0f;
                    object.s_y = 800.0f;
                    object.s_w = 20.f;
                    object.s_h = 400.f;
                    object.color = new float[]{0.75f, 0.75f, 0.75f, 0.75f};
                    object.color2 = new float[]{0.95f, 0.95f, 0.00f, 0.45f};
                    object.mode = 5;
                    object.z_order = 2;
                    object.visible = false;
                    object.texture_index = 0;
                    object.priority = 0;
                    object.resource_file = false;
                    object.filename = "location.png";
                    object.ServiceID = "clock_middle";
                }
                bitmap_list.add(object);
            }

        }

    }
    //theme//
}
