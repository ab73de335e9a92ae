package com.ixremex.lib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Message;
import android.text.StaticLayout;
import android.util.Log;

import com.bravivex.lib.BitmapTexture;
import com.bravivex.lib.DSolatCalc;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.GLRenderer;
import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.TextObject;
import com.bravivex.lib.TextureObject;

import de.ailis.pherialize.MixedArray;
import de.ailis.pherialize.Pherialize;

import java.io.File;
import java.util.Calendar;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signage renderer that lays out prayer-time sprites and text entries on top of GLRenderer.
 * Sprites are found later by their ServiceID and text entries by their tm key, so renaming either
 * breaks the lookup.
 */
public class GLSignageCore extends GLRenderer {

    public DSolatCalc solatcalc;
    public JSONObject jso;
    public String day_string;
    public String days_string;
    DatabaseHandler mOpenHelper;

    /**
     * Builds the per-prayer sprites in a fixed order, then adds one hidden "solat_type" overlay at
     * the tahajud position.
     */
    public void setup_solat_type(){
        try {
            // The layout comes from the "draw_param_venue" meta entry in the "language" group and
            // must parse as a JSON object. If it does not, the constructor throws, and no prayer
            // sprites or tahajud overlay are created.
            jso = new JSONObject(mOpenHelper.get_meta_data("language", "draw_param_venue"));
            setup_solat(jso,"tahajud");
            setup_solat(jso,"sahur");
            setup_solat(jso,"imsak");
            setup_solat(jso,"fajr");
            setup_solat(jso,"syuruk");
            setup_solat(jso,"dhuha");
            setup_solat(jso,"zohor");
            setup_solat(jso,"asar");
            setup_solat(jso,"maghrib");
            setup_solat(jso,"isyak");

            // The overlay reuses the tahajud geometry and sits at z_order 4, above every label.
            // Without a "tahajud" entry this lookup throws, and the overlay is skipped while the
            // sprites built above are kept.
            JSONObject ds = jso.getJSONObject("tahajud");
            if (ds!=null) {
                BitmapTexture bitmap = new BitmapTexture(null, "");
                bitmap.s_x = ds.optInt("x");
                bitmap.s_y = ds.optInt("y");
                bitmap.s_w = ds.optInt("w");
                bitmap.s_h = ds.optInt("h");
                bitmap.color = new float[]{1.0f, 0.5f, 0.0f, 0.95f};
                bitmap.mode = 5;
                bitmap.ServiceID = "solat_type";
                bitmap.resource_file = false;
                bitmap.filename = "venue_location.png";
                bitmap.z_order = 4;
                bitmap.visible = false;
                bitmap.touch_filtered =false;


                bitmap_list.add(bitmap);

            }
        }catch (JSONException e) {

        }
    }

    /**
     * Adds two sprites per prayer name: a "<name>_label" texture at the layout's x/y/w/h with
     * z_order 3, and a "<name>_color" sprite with z_order 2. The colour sprite is added second but
     * has the lower z_order, so it draws beneath the label.
     */
    void setup_solat(JSONObject jso,String name)
    {
        try {
            // On Friday (or when simulated) the zohor slot takes its layout from the jumaat entry
            String key = name;
            // Calendar numbers days from SUNDAY = 1, so 6 is FRIDAY. On that day, or when
            // solatcalc.simulate_jummaat is set, the zohor sprites take their geometry from the
            // "jumaat" entry. Their ServiceIDs still use "zohor", so code that looks them up by
            // name needs no Friday case.
            if (name.equals("zohor") && (6 == Calendar.getInstance().get(Calendar.DAY_OF_WEEK) ||
                    solatcalc.simulate_jummaat)) {
                key="jumaat";
            }
            // getJSONObject throws JSONException when the key is absent. The exception lands in
            // the catch below, so a prayer missing from the layout gets neither a label nor a
            // colour sprite, and the other prayers are unaffected.
            JSONObject ds = jso.getJSONObject(key);

            if (ds != null) {


                    BitmapTexture bt1 = new BitmapTexture(null, "");
                    bt1.s_x = ds.optInt("x");
                    bt1.s_y = ds.optInt("y");
                    bt1.s_w = ds.optInt("w");
                    bt1.s_h = ds.optInt("h");
                    bt1.color = new float[]{0.65f, 0.65f,0.65f, 0.75f};
                    bt1.mode = 5;
                    bt1.ServiceID = name + "_label";
                    bt1.resource_file = false;
                    bt1.filename = "venue_location.png";
                    bt1.z_order = 3;
                    bt1.visible = true;
                    bt1.touch_filtered = false;

                    bitmap_list.add(bt1);


                    bt1 = new BitmapTexture(null, "");
                    bt1.s_x = 0f;
                    bt1.s_y =0f;
                    bt1.s_w= 800f;
                    bt1.s_h= 800f;
                    bt1.s_x = 23f;
                    bt1.s_y = 129f;
                    bt1.s_w = 205f;
                    bt1.s_h = 192f;
                    bt1.color = new float[]{0.25f, 0.25f, 0.25f, 0.68f};
                    bt1.color2 = new float[]{0.0f, 0.95f, 0.15f, 0.88f};

                    bt1.mode = 3;
                    bt1.z_order = 2;
                    bt1.texture_index = 0;
                    bt1.visible = true;
                    bt1.ServiceID = name + "_color";
                    bitmap_list.add(bt1);

            }

        }
        catch (JSONException e){

        }

    }

    /**
     * The clock theme and the layout-driven prayer sprites are set up before the fixed sprites and
     * text entries. The two messages go out last, so the handler only runs once everything below
     * is already registered in bitmap_list and tm.
     */
    @Override
    protected void init_texture() {
            set_clock_theme();
            setup_solat_type();

            create_progress(true) ;

            BitmapTexture bt1 = new BitmapTexture(null, "");
            bt1.s_x = 500f;
            bt1.s_y =1f;
            bt1.s_w= 400f;
            bt1.s_h= 400f;
            bt1.color = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
            bt1.mode = 5;

            bt1.texture_index = 0;
            bt1.z_order = 3;
            bt1.ServiceID = "imsak";
            bt1.resource_file = false;
            bt1.filename = "venue_location.png";
            bt1.visible=false;
            bt1.touch_filtered=false;
            bitmap_list.add(bt1);
            TextObject to5 = new TextObject("00:00", new float[]{0.85f, 0.85f, 0.85f, 0.95f});
            to5.z_order = 4;
            tm.addText("imsak_value", to5);

            bt1 = new BitmapTexture(null, "");
            bt1.s_x = 500f;
            bt1.s_y =1f;
            bt1.s_w= 400f;
            bt1.s_h= 400f;
            bt1.color = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
            bt1.mode = 5;

            bt1.texture_index = 0;
            bt1.z_order = 3;
            bt1.ServiceID = "fajr";
            bt1.resource_file = false;
            bt1.filename = "venue_location.png";
            bt1.visible=false;
            bt1.touch_filtered=false;
            bitmap_list.add(bt1);

            // Text entries are only added once tm_created is set. Otherwise the bitmap sprite for
            // the slot exists but its "_value" text does not.
            if (tm_created) {
                to5 = new TextObject("00:00", new float[]{0.85f, 0.85f, 0.85f, 0.95f});
                to5.z_order = 4;
                tm.addText("fajr_value", to5);
            }

            bt1 = new BitmapTexture(null, "");
            bt1.s_x = 500f;
            bt1.s_y =1f;
            bt1.s_w= 400f;
            bt1.s_h= 400f;
            bt1.color = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
            bt1.mode = 5;

            bt1.texture_index = 0;
            bt1.z_order = 3;
            bt1.ServiceID = "syuruk";
            bt1.resource_file = false;
            bt1.filename = "venue_location.png";
            bt1.visible=false;
            bt1.touch_filtered=false;
            bitmap_list.add(bt1);

            if (tm_created)

            {
                to5 = new TextObject("00:00", new float[]{0.85f, 0.85f, 0.85f, 0.95f});
                to5.z_order = 4;
                tm.addText("syuruk_value", to5);
            }

            bt1 = new BitmapTexture(null, "");
            bt1.s_x = 500f;
            bt1.s_y =1f;
            bt1.s_w= 400f;
            bt1.s_h= 400f;
            bt1.color = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
            bt1.mode = 5;

            bt1.texture_index = 0;
            bt1.z_order = 3;
            bt1.ServiceID = "dhuha";
            bt1.resource_file = false;
            bt1.filename = "venue_location.png";
            bt1.visible=false;
            bt1.touch_filtered=false;
            bitmap_list.add(bt1);

            if (tm_created)

            {
                to5 = new TextObject("00:00", new float[]{0.85f, 0.85f, 0.85f, 0.95f});
                to5.z_order = 4;
                tm.addText("dhuha_value", to5);
            }

            bt1 = new BitmapTexture(null, "");
            bt1.s_x = 500f;
            bt1.s_y =1f;
            bt1.s_w= 400f;
            bt1.s_h= 400f;
            bt1.color = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
            bt1.mode = 5;

            bt1.texture_index = 0;
            bt1.z_order = 3;
            bt1.ServiceID = "zohor";
            bt1.resource_file = false;
            bt1.filename = "venue_location.png";
            bt1.visible=false;
            bt1.touch_filtered=false;
            bitmap_list.add(bt1);

            if (tm_created)

            {
                to5 = new TextObject("00:00", new float[]{0.85f, 0.85f, 0.85f, 0.95f});
                to5.z_order = 4;
                tm.addText("zohor_value", to5);
            }

            bt1 = new BitmapTexture(null, "");
            bt1.s_x = 500f;
            bt1.s_y =1f;
            bt1.s_w= 400f;
            bt1.s_h= 400f;
            bt1.color = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
            bt1.mode = 5;

            bt1.texture_index = 0;
            bt1.z_order = 3;
            bt1.ServiceID = "asar";
            bt1.resource_file = false;
            bt1.filename = "venue_location.png";
            bt1.visible=false;
            bt1.touch_filtered=false;
            bitmap_list.add(bt1);

            if (tm_created)

            {
                to5 = new TextObject("00:00", new float[]{0.85f, 0.85f, 0.85f, 0.95f});
                to5.z_order = 4;
                tm.addText("asar_value", to5);
            }

            bt1 = new BitmapTexture(null, "");
            bt1.s_x = 500f;
            bt1.s_y =1f;
            bt1.s_w= 400f;
            bt1.s_h= 400f;
            bt1.color = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
            bt1.mode = 5;

            bt1.texture_index = 0;
            bt1.z_order = 3;
            bt1.ServiceID = "maghrib";
            bt1.resource_file = false;
            bt1.filename = "venue_location.png";
            bt1.visible=false;
            bt1.touch_filtered=false;
            bitmap_list.add(bt1);
            if (tm_created)

            {
                to5 = new TextObject("00:00", new float[]{0.85f, 0.85f, 0.85f, 0.95f});
                to5.z_order = 4;
                tm.addText("maghrib_value", to5);
            }

            bt1 = new BitmapTexture(null, "");
            bt1.s_x = 500f;
            bt1.s_y =1f;
            bt1.s_w= 400f;
            bt1.s_h= 400f;
            bt1.color = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
            bt1.mode = 5;

            bt1.texture_index = 0;
            bt1.z_order = 3;
            bt1.ServiceID = "isyak";
            bt1.resource_file = false;
            bt1.filename = "venue_location.png";
            bt1.visible=false;
            bt1.touch_filtered=false;
            bitmap_list.add(bt1);
            if (tm_created)

            {
                to5 = new TextObject("00:00", new float[]{0.85f, 0.85f, 0.85f, 0.95f});
                to5.z_order = 4;
                tm.addText("isyak_value", to5);
            }

            bt1 = new BitmapTexture(null, "");

            bt1.s_x = 500f;
            bt1.s_y =1f;
            bt1.s_w= 400f;
            bt1.s_h= 400f;
            bt1.color = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
            bt1.mode = 5;

            bt1.texture_index = 0;
            bt1.z_order = 3;
            bt1.ServiceID = "to_date_label";
            bt1.resource_file = false;
            bt1.filename = "venue_location.png";
            bt1.visible=false;
            bt1.touch_filtered=false;
            bitmap_list.add(bt1);


            bt1 = new BitmapTexture(null, "");

            bt1.s_x = 0;
            bt1.s_y =0;
            bt1.s_w= 255f;
            bt1.s_h= 120f;

            bt1.s_x=23f;
            bt1.s_y = 129f;
            bt1.s_w = 205f;
            bt1.s_h = 192f;
            bt1.s_x = 0f;
            bt1.s_y = 1400f;
            bt1.s_w= 400f;
            bt1.s_h= 400f;


            bt1.color = new float[]{0.2f, 0.2f, 0.2f, 0.75f};
            bt1.color2 = new float[]{0.14f, 1.0f, 0.14f, 0.65f};
            bt1.mode = 5;

            bt1.texture_index = 0;
            bt1.z_order = 2;
            bt1.visible = false;

            bt1.resource_file = false;
            bt1.filename = "venue_location.png";
            bt1.ServiceID = "imp_date";
            bt1.touch_filtered=false;
            bitmap_list.add(bt1);

            if (tm_created) {
                to5 = new TextObject("0", new float[]{1.0f, 0.5f, 0.0f, 1.0f});
                to5.z_order = 4;
                to5.visible = true;
                tm.addText("imp_date_desc", to5);

                to5 = new TextObject("", new float[]{1.0f, 1.0f, 0.0f, 1.0f});
                to5.z_order = 4;
                to5.visible = true;
                tm.addText("imp_date_date", to5);

                    to5 = new TextObject("0", new float[]{1.0f, 0.5f, 0.0f, 1.0f});
                    to5.z_order = 4;
                    to5.visible = true;
                    tm.addText("to_day", to5);

                    to5 = new TextObject("days", new float[]{1.0f, 1.0f, 0.0f, 1.0f});
                    to5.z_order = 4;
                    to5.visible = true;
                    tm.addText("day_label", to5);


                    to5 = new TextObject("00:00", new float[]{1.0f, 1.0f, 1.0f, 1.0f});
                    to5.z_order = 4;
                    to5.visible = true;
                    tm.addText("time", to5);

                    to5 = new TextObject("59", new float[]{1.0f, 1.0f, 1.0f, 1.0f});
                    to5.z_order = 4;
                    to5.visible = true;
                    tm.addText("second", to5);

                    to5 = new TextObject("AM", new float[]{1.0f, 1.0f, 1.0f, 1.0f});
                    to5.z_order = 4;
                    to5.visible = true;
                    tm.addText("am_pm", to5);

                    to5 = new TextObject("00:00", new float[]{1.0f, 1.0f, 1.0f, 1.0f});
                    to5.z_order = 4;
                    to5.visible = true;
                    tm.addText("date", to5);
                    to5 = new TextObject("00:00", new float[]{1.0f, 1.0f, 1.0f, 1.0f});
                    to5.z_order = 4;
                    to5.visible = true;
                    tm.addText("year", to5);


            }

            // These are posted to mMsgHandler rather than handled here, so their work runs on the
            // handler's thread after this method returns.
            Message solat_load = new Message();
            solat_load.what = 304;
            mMsgHandler.sendMessage(solat_load);

            Message check_solat_type = new Message();
            check_solat_type.what = 306;
            mMsgHandler.sendMessage(check_solat_type);

    }

    /**
     * The theme setting is a PHP-serialized array read with Pherialize. Its "filename" is resolved
     * under <external path>/clock_theme/. If the setting is empty or has no filename, the result
     * falls back to clock_theme/watch_style_1.png, and the directory is created first if it does
     * not exist. The returned file is not checked for existence.
     */
    public File get_clock_theme(){
        File ext_path = BravivexApplication.get_external_path();
        File clock_theme = null;
        String fo = mOpenHelper.get_meta_data("clock_theme", "theme_data");
        if (fo.length() > 0) {
            if (fo.length() > 0) {
                MixedArray ma = Pherialize.unserialize(fo).toArray();

                if (ma != null) {
                    if (ma.containsKey("filename")) {
                        clock_theme = new File(ext_path, "clock_theme/" + ma.getString("filename"));

                    }

                }
            }
        }
        if (clock_theme == null) {
            File ext_path_clock_theme = new File(ext_path, "clock_theme");
            if (!ext_path_clock_theme.exists()) {

                ext_path_clock_theme.mkdir();
            }
            clock_theme = new File(ext_path, "clock_theme/watch_style_1.png");
        }

       return  clock_theme;
    }

    /**
     * As a side effect, this sets day_string and days_string from the "day" and "days" keys,
     * defaulting to the English words. It returns the translation for key, or key itself when the
     * JSON is null or lacks it, so a caller always gets a non-null label. The lang flag is not
     * read.
     */
    String get_language(JSONObject jso,String key,boolean lang){
        if (jso!=null){

            if (jso.has("day")) {
                day_string = jso.optString("day");
            }
            else
            {
                day_string="day";
            }

            if (jso.has("days")) {
                days_string = jso.optString("days");
            }
            else
            {
                days_string="days";
            }

                if (jso.has(key)) {
                    return jso.optString(key);
                }
                else{
                    return key;
                }


        }
        else
        {
            Log.d("actif","get_language= null");
            return key;
        }

    }


    @Override
    public void Draw(float[] m, long elapsed, long check) {
        // texture_reinit is cleared only once the "venue_name_horiz" texture exists. Until then
        // every frame retries. When it is found, the text manager is pointed at that texture's
        // number.
        if (texture_reinit) {
            TextureObject to = sceneSprite.texture_list.get("venue_name_horiz");

            if (to != null) {
                texture_reinit = false;
                int to_tm = tm.texturenr;
                tm.texturenr = to.texturenr;
                Log.d("actif","tm_numeric:texturenr:"+tm.texturenr+" texturenr:"+to_tm);
            }
        }
    }


    /**
     * Draws the layout at (cx, cy) and reports where its first line landed. The jso_a argument is
     * ignored and replaced by a new object holding x, y, h, w and size. For example, cx = 20 with
     * getLineLeft(0) = 12.6 gives x = 20 + 12 + 1 = 33. w is the first line's width and h the
     * whole layout's height.
     */
    JSONObject draw_solat_type(StaticLayout sl, String name, JSONObject jso_a, Canvas tempCanvas,
                               Paint text_paint, int cy, int text_size,int cx){
        // save/restore undoes the translate, so later draws on the same canvas keep their own
        // origin.
        tempCanvas.save();
        tempCanvas.translate(cx, cy);
        sl.draw(tempCanvas);
        tempCanvas.restore();
        int h = sl.getHeight();
        float line_width = sl.getLineWidth(0);
        jso_a = new JSONObject();
        try {
            jso_a.put("x", cx + (int)sl.getLineLeft(0) + 1);
            jso_a.put("y", cy);
            jso_a.put("h", h);
            jso_a.put("w", line_width);
            jso_a.put("size", text_size);
            Log.i(name, jso_a.toString());
        }
        catch (JSONException e){

        }
        return jso_a;
    }

    @Override
    public Bitmap getResizedBitmap2(Bitmap bm, int new_width, int new_height) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float)new_width) / width;
        float scaleHeight = ((float) new_height) / height;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);

        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(
                bm, 0, 0, width, height, matrix, false);
        // The source bitmap is recycled here, so a caller must not touch bm after this returns.
        bm.recycle();
        return resizedBitmap;
    }


    @Override
    public Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth, int wantedHeight) {
        float srcWidth = (float)bitmap.getWidth();
        float srcHeight =(float)bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(wantedWidth, wantedHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Matrix m = new Matrix();
        float scaleHeight = (float)wantedHeight/srcHeight;
        // Because the vertical scale maps srcHeight to wantedHeight, this offset works out to zero
        // apart from float rounding. postTranslate followed by preScale means the scale is applied
        // to the bitmap first, then the translation.
        m.postTranslate(0, (wantedHeight - srcHeight * scaleHeight) / 2);
        m.preScale((float)wantedWidth/srcWidth, scaleHeight);
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        canvas.drawBitmap(bitmap, m, paint);
        return output;
    }

}
