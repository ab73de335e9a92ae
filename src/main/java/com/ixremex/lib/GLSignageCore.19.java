package com.ixremex.lib;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.bravivex.lib.BitmapTexture;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.GLRenderer;

import de.ailis.pherialize.MixedArray;
import de.ailis.pherialize.Pherialize;

import org.json.JSONArray;

/**
 * Clock-face renderer: builds the clock layers (frame, labels, colour backing, hands) into
 * bitmap_list from the stored theme, then applies the venue clock setting.
 */
public class GLSignageCore extends GLRenderer {

    private boolean inner_label_ontop = false;
    boolean clock_theme_enabled = false;
    float second_pixel = 0;
    float minute_pixel = 0;
    float hour_pixel = 0;

    public float[] hour_color ;
    public float[] minute_color ;
    public float[] second_color ;
    public float[] backgnd_color ;
    public float[] backgnd_color2 ;
    protected String venueid;
    DatabaseHandler mOpenHelper;

 @Override
    protected void surface_changed() {
     Message msg = new Message();
     msg.what = 306;
     mMsgHandler.sendMessage(msg);
 }
    @Override
    protected void reset_param() {

    }
    @Override
    protected void reloadsettings() {
    }
    public JSONArray get_allbanner_content() {
        return null;
    }



 @Override
 public void onPause() {

    }
 /**
  * Appends new layers to bitmap_list on each call without clearing it, so a second call adds a
  * second set of clock layers. Requires mOpenHelper and venueid to be non-null.
  */
 public void set_clock_theme() {
     MixedArray adata;
     inner_label_ontop = false;
     // Result of gen_Location() decides whether stored geometry is ignored: when true the default
     // layout is always used, even if the theme has a source rectangle.
     boolean clock_theme_enable = gen_Location();
     String serialized = mOpenHelper.get_meta_data("clock_theme", "theme_data");
     // A non-empty venueid replaces the global theme with the venue design, even if the venue
     // entry is empty.
     if (venueid.length() > 0) {
         serialized = mOpenHelper.get_meta_data("clock_venue_design", venueid);
     }
     // An empty string yields an empty MixedArray rather than null, so every key lookup below
     // misses and all default layers are built.
     if (serialized.length() > 0) {
         if (serialized.length() > 0) {
             adata = Pherialize.unserialize(serialized).toArray();
         } else
             adata = null;
     } else
         adata = new MixedArray();

     if (adata != null) {

         // A stored source_w of 0 counts as absent, so a zeroed theme falls back to the default
         // layout.
         boolean bxisted = (adata.containsKey("source_w") && adata.getFloat("source_w") != 0);
         Log.d("clock_theme", "bxisted:"+bxisted +" clock_theme_enable:" + clock_theme_enable);
         if (bxisted && !clock_theme_enable) {//use bitmap in db
             if (adata.containsKey("inner_label_ontop")) {
                 inner_label_ontop = adata.getBoolean("inner_label_ontop");
             }
             //outer_label
             BitmapTexture clock_label_layer = new BitmapTexture(null, "");
             clock_label_layer.s_x = adata.getFloat("source_x");
             // The stored source_y is shifted down by one pixel before use; stored values are not
             // taken verbatim.
             clock_label_layer.s_y = adata.getFloat("source_y") + 1;
             clock_label_layer.s_w = adata.getFloat("source_w");
             clock_label_layer.s_h = adata.getFloat("source_h");
             clock_label_layer.color = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
             clock_label_layer.resource_file = false;
             clock_label_layer.filename = "venue_location.png";
             clock_label_layer.ServiceID = "clock_label";
             // When the inner label is on top, the outer layer is re-tagged as the frame and drops
             // to z_order 1, below the inner label at 2.
             if (inner_label_ontop) {
                 clock_label_layer.ServiceID = "clock_frame";
             }
             clock_label_layer.touch_filtered = false;
             clock_label_layer.mode = 5;
             clock_label_layer.visible = true;
             clock_label_layer.texture_index = 0;
             clock_label_layer.z_order = 2;
             if (inner_label_ontop) {
                 clock_label_layer.z_order = 1;
             }
             bitmap_list.add(clock_label_layer);
             //inner_label image
             if (inner_label_ontop) {
                 BitmapTexture inner_label_layer = new BitmapTexture(null, "");
                 // The first four assignments are overwritten; only the rectangle 500,0 400x400
                 // takes effect.
                 inner_label_layer.s_x = 0;
                 inner_label_layer.s_y = 400;
                 inner_label_layer.s_w = 400;
                 inner_label_layer.s_h = 400;
                 inner_label_layer.s_x = 500;
                 inner_label_layer.s_y = 0;
                 inner_label_layer.s_w = 400;
                 inner_label_layer.s_h = 400;
                 inner_label_layer.color = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
                 inner_label_layer.resource_file = false;
                 inner_label_layer.filename = "venue_location.png";
                 inner_label_layer.ServiceID = "clock_label";
                 inner_label_layer.touch_filtered = false;
                 inner_label_layer.mode = 5;
                 inner_label_layer.visible = true;
                 inner_label_layer.texture_index = 0;
                 inner_label_layer.z_order = 2;
                 bitmap_list.add(inner_label_layer);
             }
             // roundPx defaults to 35 when absent; only the exact value 40 selects the wide
             // 255x120 rectangle, every other value uses 23,129 207x194.
             int corner = (adata.containsKey("roundPx")) ? adata.getInt("roundPx"):35;
             BitmapTexture rounded_clock_digi = new BitmapTexture(null, "");
             if(corner == 40){
                 rounded_clock_digi.s_x = 0;
                 rounded_clock_digi.s_y = 0;
                 rounded_clock_digi.s_w = 255;
                 rounded_clock_digi.s_h = 120;
             } else {
                 // Only the last group of four assignments takes effect here.
                 rounded_clock_digi.s_x = 0;
                 rounded_clock_digi.s_y = 0;
                 rounded_clock_digi.s_w = 800;
                 rounded_clock_digi.s_h = 800;
                 rounded_clock_digi.s_x = 23;
                 rounded_clock_digi.s_y = 129;
                 rounded_clock_digi.s_w = 205;
                 rounded_clock_digi.s_h = 192;
                 rounded_clock_digi.s_x = 23;
                 rounded_clock_digi.s_y = 129;
                 rounded_clock_digi.s_w = 207;
                 rounded_clock_digi.s_h = 194;
             }
            float r = 0.23f;
            float g = 0.23f;
            float b1 = 0.23f;
            // Two tints for the colour backing, color at alpha 0.68 and color2 at alpha 0.88; the
            // layer starts hidden and sits lowest at z_order 0.
            rounded_clock_digi.color = new float[]{r, g, b1, 0.68f};
            float rs1 = 0;
            float gs1 = 0.25f;
            float b2 = 0.95f;
            rounded_clock_digi.color2 = new float[]{rs1, gs1, b2, 0.88f};

             rounded_clock_digi.mode = 3;
             rounded_clock_digi.z_order = 0;
             rounded_clock_digi.texture_index = 0;
             rounded_clock_digi.visible = false;
             rounded_clock_digi.ServiceID = "clock_color";
             bitmap_list.add(rounded_clock_digi);
         } else {// make default
             // The default layout always puts the inner label on top, so the outer layer is always
             // the clock_frame here.
             inner_label_ontop = true;
             //outer_label
             BitmapTexture clock_label_layer = new BitmapTexture(null, "");
             clock_label_layer.s_x = 0;
             clock_label_layer.s_y = 0;
             clock_label_layer.s_w = 400;
             clock_label_layer.s_h = 400;
             // With the theme generator enabled, the frame is inset by one pixel on each side, 1,1
             // 398x398 instead of 0,0 400x400.
             if(clock_theme_enable) {
                 clock_label_layer.s_x = 1;
                 clock_label_layer.s_y = 1;
                 clock_label_layer.s_w = 398;
                 clock_label_layer.s_h = 398;
             }
             clock_label_layer.color = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
             clock_label_layer.resource_file = false;
             clock_label_layer.filename = "venue_location.png";
             clock_label_layer.ServiceID = "clock_label";
             if (inner_label_ontop) {
                 clock_label_layer.ServiceID = "clock_frame";
             }
             clock_label_layer.touch_filtered = false;
             clock_label_layer.mode = 5;
             clock_label_layer.visible = true;
             clock_label_layer.texture_index = 0;
             clock_label_layer.z_order = 2;
             if (inner_label_ontop) {
                 clock_label_layer.z_order = 2;
             }
             bitmap_list.add(clock_label_layer);
             //inner_label image
             BitmapTexture inner_label_layer = new BitmapTexture(null, "");
             // Only the last four assignments take effect: the rectangle 500,0 400x400, drawn at
             // z_order 3 above the frame.
             inner_label_layer.s_x = 0;
             inner_label_layer.s_y = 401;
             inner_label_layer.s_w = 400;
             inner_label_layer.s_h = 400;
             inner_label_layer.s_x = 500;
             inner_label_layer.s_y = 0;
             inner_label_layer.s_w = 400;
             inner_label_layer.s_h = 400;
             inner_label_layer.color = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
             inner_label_layer.resource_file = false;
             inner_label_layer.filename = "venue_location.png";
             inner_label_layer.ServiceID = "clock_label";
             inner_label_layer.touch_filtered = false;
             inner_label_layer.mode = 5;
             inner_label_layer.visible = true;
             inner_label_layer.texture_index = 0;
             inner_label_layer.z_order = 2;
             if (inner_label_ontop) {
                 inner_label_layer.z_order = 3;
             }
             bitmap_list.add(inner_label_layer);
             BitmapTexture rounded_clock_digi = new BitmapTexture(null, "");
             // The assignments override each other; the final rectangle is 24,130 205x192, one
             // pixel off the stored-design default of 23,129.
             rounded_clock_digi.s_x = 0;
             rounded_clock_digi.s_y = 0;
             rounded_clock_digi.s_w = 800;
             rounded_clock_digi.s_h = 800;
             rounded_clock_digi.s_x = 23;
             rounded_clock_digi.s_y = 129;
             rounded_clock_digi.s_x = 24;
             rounded_clock_digi.s_y = 130;
             rounded_clock_digi.s_w = 205;
             rounded_clock_digi.s_h = 192;
            float r = 0.23f;
            float g = 0.23f;
            float b1 = 0.23f;
            rounded_clock_digi.color = new float[]{r, g, b1, 0.68f};
            float rs1 = 0;
            float gs1 = 0.25f;
            float b2 = 0.95f;
            rounded_clock_digi.color2 = new float[]{rs1, gs1, b2, 0.88f};

             rounded_clock_digi.mode = 3;
             rounded_clock_digi.z_order = 0;
             rounded_clock_digi.texture_index = 0;
             rounded_clock_digi.visible = false;
             rounded_clock_digi.ServiceID = "clock_color";
             bitmap_list.add(rounded_clock_digi);
         }

         //clock_second
         boolean existed = (adata.containsKey("second_w") && (adata.getFloat("second_w") != 0));
         Log.d("clock_theme:second", "exist:" + existed);
         if (!existed) {// make default
             BitmapTexture clock_handle_layer = new BitmapTexture(null, "");
             // Default hands are tinted, hidden mode-3 layers; the offsets widen the raw
             // rectangle, e.g. x 618, width 23.
             clock_handle_layer.s_x = 620 - 2;
             clock_handle_layer.s_y = 400 - 1;
             clock_handle_layer.s_w = 21 + 2;
             clock_handle_layer.s_h = 182 + 11;
             clock_handle_layer.color = new float[]{1.0f, 0.5f, 0.0f, 0.5f};
             clock_handle_layer.mode = 3;
             clock_handle_layer.texture_index = 0;
             // Hands stack second 5, minute 4, hour 3, all above the face layers at 0 to 3.
             clock_handle_layer.z_order = 5;
             clock_handle_layer.ServiceID = "second";
             clock_handle_layer.visible = false;
             // second_pixel, minute_pixel and hour_pixel are set together with their hand, and are
             // overwritten by each call.
             second_pixel = 55;
             bitmap_list.add(clock_handle_layer);
         } else {//use bitmap in db
             BitmapTexture clock_handle_layer = new BitmapTexture(null, "");
             clock_handle_layer.s_x = adata.getFloat("second_x");
             clock_handle_layer.s_y = adata.getFloat("second_y");
             clock_handle_layer.s_w = adata.getFloat("second_w");
             clock_handle_layer.s_h = adata.getFloat("second_h");
             clock_handle_layer.color = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
             clock_handle_layer.resource_file = false;
             clock_handle_layer.filename = "venue_location.png";
             clock_handle_layer.ServiceID = "second";
             clock_handle_layer.touch_filtered = false;
             clock_handle_layer.mode = 5;
             clock_handle_layer.visible = true;
             clock_handle_layer.texture_index = 0;
             clock_handle_layer.z_order = 5;

             // Read without a containsKey check; a theme with second_w but no second_p depends on
             // what getFloat returns for a missing key.
             second_pixel = adata.getFloat("second_p");

             bitmap_list.add(clock_handle_layer);
         }
         //clock_minute
         boolean existedm = (adata.containsKey("minute_w") && (adata.getFloat("minute_w") != 0));
         Log.d("clock_theme:minute", "exist:" + existedm);
         if (!existedm) {// make default
             BitmapTexture clock_handle_layer = new BitmapTexture(null, "");
             clock_handle_layer.s_x = 730 - 2;
             clock_handle_layer.s_y = 83;
             clock_handle_layer.s_w = 66 + 2;
             clock_handle_layer.s_h = 510 + 5;
             clock_handle_layer.color = new float[]{1.0f, 0.85f, 0.0f, 0.75f};
             clock_handle_layer.mode = 3;
             clock_handle_layer.texture_index = 0;
             clock_handle_layer.z_order = 4;
             clock_handle_layer.ServiceID = "minute";
             clock_handle_layer.visible = false;
             minute_pixel = 150;
             bitmap_list.add(clock_handle_layer);
         } else {//use bitmap in db
             BitmapTexture clock_handle_layer = new BitmapTexture(null, "");
             clock_handle_layer.s_x = adata.getFloat("minute_x");
             clock_handle_layer.s_y = adata.getFloat("minute_y");
             clock_handle_layer.s_w = adata.getFloat("minute_w");
             clock_handle_layer.s_h = adata.getFloat("minute_h");
             clock_handle_layer.color = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
             clock_handle_layer.resource_file = false;
             clock_handle_layer.filename = "venue_location.png";
             clock_handle_layer.ServiceID = "minute";
             clock_handle_layer.touch_filtered = false;
             clock_handle_layer.mode = 5;
             clock_handle_layer.visible = true;
             clock_handle_layer.texture_index = 0;
             clock_handle_layer.z_order = 4;
             minute_pixel = adata.getFloat("minute_p");
             bitmap_list.add(clock_handle_layer);
         }
         //clock_hour
         boolean existedh = (adata.containsKey("hour_w") && (adata.getFloat("hour_w") != 0));
         Log.d("clock_theme:hour", "exist:" + existedh);
         if (!existedh) {// make default
             BitmapTexture clock_handle_layer = new BitmapTexture(null, "");
             clock_handle_layer.s_x = 329;
             clock_handle_layer.s_y = 3;
             clock_handle_layer.s_w = 151 + 3;
             clock_handle_layer.s_h = 359 + 3;
             clock_handle_layer.color = new float[]{1.0f, 0.75f, 0.0f, 0.75f};
             clock_handle_layer.mode = 3;
             clock_handle_layer.texture_index = 0;
             clock_handle_layer.z_order = 3;
             clock_handle_layer.ServiceID = "hour";
             clock_handle_layer.visible = false;
             hour_pixel = 84;
             bitmap_list.add(clock_handle_layer);
         } else {//use bitmap in db
             BitmapTexture clock_handle_layer = new BitmapTexture(null, "");
             clock_handle_layer.s_x = adata.getFloat("hour_x");
             clock_handle_layer.s_y = adata.getFloat("hour_y");
             clock_handle_layer.s_w = adata.getFloat("hour_w");
             clock_handle_layer.s_h = adata.getFloat("hour_h");
             clock_handle_layer.color = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
             clock_handle_layer.resource_file = false;
             clock_handle_layer.filename = "venue_location.png";
             clock_handle_layer.ServiceID = "hour";
             clock_handle_layer.touch_filtered = false;
             clock_handle_layer.mode = 5;
             clock_handle_layer.visible = true;
             clock_handle_layer.texture_index = 0;
             clock_handle_layer.z_order = 3;
             hour_pixel = adata.getFloat("hour_p");
             bitmap_list.add(clock_handle_layer);
         }

         // Color.parseColor throws IllegalArgumentException on a malformed string, which aborts
         // the rest of this method, including the preference write.
         if (adata.containsKey("solat_time_color") ) {
             int col = Color.parseColor(adata.getString("solat_time_color"));
            int rs,gs, b;
             int a;
             rs = Color.red(col);     //int 0-255
             gs = Color.green(col);   //int 0-255
             b = Color.blue(col);    //int 0-255
             a = Color.alpha(col);
         }

         if (adata.containsKey("solat_type_color") ) {
             int col = Color.parseColor(adata.getString("solat_type_color"));
            int rs,gs, b;
             int a;
             rs = Color.red(col);     //int 0-255
             gs = Color.green(col);   //int 0-255
             b = Color.blue(col);    //int 0-255
             a = Color.alpha(col);
         }

         if (adata.containsKey("fore_color") ) {
            int col = Color.parseColor(adata.getString("fore_color"));
            int rs,gs, b;
            int a;
            rs = Color.red(col);     //int 0-255
            gs = Color.green(col);   //int 0-255
            b = Color.blue(col);    //int 0-255
            a = Color.alpha(col);
         }

         if (adata.containsKey("backgnd_color") ) {
             int col = Color.parseColor(adata.getString("backgnd_color"));
            int r,g, b;
             int a;
             r = Color.red(col);     //int 0-255
             g = Color.green(col);   //int 0-255
             b = Color.blue(col);    //int 0-255
             a = Color.alpha(col);
             // Converts 0-255 channels to 0-1 floats in RGBA order, e.g. "#80FF0000" gives {1, 0,
             // 0, 0.502}.
             backgnd_color = new float[]{(r)/255.f,  g/255.f, b/255.f, (a)/255.f };
         }
         if (adata.containsKey("backgnd_color2") ) {
             int col = Color.parseColor(adata.getString("backgnd_color2"));
            int r,g, b;
             int a;
             r = Color.red(col);     //int 0-255
             g = Color.green(col);   //int 0-255
             b = Color.blue(col);    //int 0-255
             a = Color.alpha(col);
             backgnd_color2 = new float[]{(r)/255.f,  g/255.f, b/255.f, (a)/255.f };
         }
         // Hand colour fields keep their previous value when the key is absent; they are only
         // replaced, never reset.
         if (adata.containsKey("hour_color") ) {
             int col = Color.parseColor(adata.getString("hour_color"));
            int r,g, b;
             int a;
             r = Color.red(col);     //int 0-255
             g = Color.green(col);   //int 0-255
             b = Color.blue(col);    //int 0-255
             a = Color.alpha(col);
             hour_color = new float[]{(r)/255.f,  g/255.f, b/255.f, (a)/255.f };
         }
         if (adata.containsKey("minute_color") ) {
             int col = Color.parseColor(adata.getString("minute_color"));
            int r,g, b;
             int a;
             r = Color.red(col);     //int 0-255
             g = Color.green(col);   //int 0-255
             b = Color.blue(col);    //int 0-255
             a = Color.alpha(col);
             minute_color = new float[]{(r)/255.f,  g/255.f, b/255.f, (a)/255.f };
         }
         if (adata.containsKey("second_color") ) {
             int col = Color.parseColor(adata.getString("second_color"));
            int r,g, b;
             int a;
             r = Color.red(col);     //int 0-255
             g = Color.green(col);   //int 0-255
             b = Color.blue(col);    //int 0-255
             a = Color.alpha(col);
             second_color = new float[]{(r)/255.f,  g/255.f, b/255.f, (a)/255.f };
         }

         // Only reached when adata is non-null; marks the theme as applied both in memory and in
         // the default shared preferences.
         clock_theme_enabled = true;
         SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext()).edit();
         edit.putBoolean("clock_theme", true);
         // apply() writes asynchronously, so a read straight after may not see the value on disk,
         // though the in-memory preferences are updated.
         edit.apply();
     }

     // Runs even when no theme was loaded. The key order here is venueid then "clock_setting", the
     // reverse of the theme lookups above.
     String cs = mOpenHelper.get_meta_data(venueid, "clock_setting");

     // Null and empty strings both skip the clock setting.
     if (cs != null&&!cs.isEmpty()) {
         set_clock_setting(cs, false);
     }

 }
  
  
}
