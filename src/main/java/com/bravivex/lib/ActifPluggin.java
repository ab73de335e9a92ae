/*
 * Draws plugin content into 712x408 PNG slides on external storage and pairs each slide with a
 * small JSON descriptor for the display side. Entry data is a JSON array that the database helper
 * stores under the "pluggin" meta key for keyid. The caller sets the public fields first; they
 * choose which entry keys give the image path, the text lines, the status filter and the
 * attachment id. generate_pluggin_texture0 and generate_committe_images save their slides and
 * announce them in SERVICE_UPDATE broadcasts. generate_pluggin_texture1 and
 * generate_pluggin_texture2 each save one slide and return its descriptor. Text is fitted by
 * rebuilding a StaticLayout and shrinking the size by 0.5 until a height or one-line limit holds
 * or the size drops below 10.
 */
package com.bravivex.lib;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.format.DateFormat;
import android.util.Log;

import de.ailis.pherialize.MixedArray;
import de.ailis.pherialize.Pherialize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one plugin's settings in public fields, which must be filled in before any generate method
 * runs. keyid is both the meta-data lookup key and the name of the output folder uploads/<keyid>/,
 * so two instances sharing a keyid write over each other's slide files.
 */
public class ActifPluggin {
final String tag = "actifPluggin";

/**
 * Heading for the texture1 and texture2 slides, drawn centred across the full 712-pixel width just
 * below the top edge.
 */
public String caption = "";
/**
 * Drawn only beside the first column of a texture1 slide, and only when that column's image
 * decodes.
 */
public String side_caption = "";
/**
 * Used as the meta-data key, in output paths, in download ids of the form keyid_attachment, and as
 * the "plugginid" broadcast extra.
 */
public String keyid;
public int cmdid;
public String venueid = "";
public int limit_count = 0;
/**
 * Names the entry key that holds the image path. Its value is appended to "uploads" with no
 * separator added. In generate_committe_images it is also prefixed by "/"+keyid when subfolder is
 * set.
 */
public String file_field;
/**
 * When non-empty and present in an entry, the value under this key replaces the default server URL
 * used to download a missing committee image.
 */
public String link_field = "";
public String sync_field = "";
public String sync_link;
/**
 * Each lineN_field names the entry key for one text line. texture0 leaves a line blank when its
 * field name is empty or absent from the entry. A non-empty line2_label switches draw_details to
 * its labelled layout.
 */
public String line1_field = "", line1_label = "";
public String line2_field = "", line2_label = "";
public String line3_field = "", line3_label = "";
public String line4_field = "", line4_label = "";
public String line5_field = "", line5_label = "";
public String line6_field = "", line6_label = "";
/**
 * texture0 keeps an entry only when its value under status_field equals status_value. optString
 * returns "" for a missing key, so with both left at "" every entry passes the filter.
 */
public String status_field = "";
public String status_value = "";
public JSONObject jso;
private Context context;
public ConcurrentHashMap child_pluggin_list = new ConcurrentHashMap();
/**
 * Sent as an extra in the texture0 broadcast only; the committee broadcasts send 1.0f instead.
 */
public float enlarge_scale = 1.0f;
/**
 * True gives a round photo with a 200-pixel text area. False gives a photo fitted into 240x140,
 * with line1 drawn across the strip below it.
 */
public boolean square_img = true;
/**
 * When set, committee image paths gain a "/"+keyid prefix, so files are looked up and downloaded
 * under uploads/<keyid>/.
 */
public boolean subfolder = false;
public int draw_style = 0;
public int active_style = 0;
public String querystr = "";
/**
 * Copied unchanged into every slide descriptor this class builds.
 */
public float duration = 4000;
/**
 * Key whose value becomes a slide's id in texture0. In committee downloads it forms keyid_value,
 * or "" when the key is empty or missing.
 */
public String attach_id;
/**
 * Time stamp copied into every descriptor as "last_sync".
 */
public long last_sync = 0;
public boolean local_sync_only = false;
DatabaseHandler mOpenHelper;

/**
 * Takes the shared database helper from the application. It stamps last_sync once, so every
 * descriptor built by this instance carries the creation time, however much later it is generated.
 */
public ActifPluggin(Context context) {
    this.context = context;
    mOpenHelper = BravivexApplication.getHelper(context);
    last_sync = System.currentTimeMillis();
}

/**
 * Filters the stored entries, copies the fields that are kept into a compact list, then draws
 * those entries two to a slide. It saves the slides as uploads/<keyid>/0.png, 1.png and so on, and
 * sends one broadcast listing them all. Example: five usable entries give slides for (0,1), (2,3)
 * and (4), saved as 0.png to 2.png.
 */
public void generate_pluggin_texture0() {
    File homedir = BravivexApplication.get_external_path();
    String json_str = mOpenHelper.get_meta_data("pluggin",keyid);
    JSONArray tjson_array = new JSONArray();
    // An empty meta-data string skips parsing, which leaves the list empty, so nothing is drawn or
    // broadcast.
    if (json_str.length() > 0) {
        try {
            JSONArray json_array = new JSONArray(json_str);
            for (int file_count = 0; file_count < json_array.length(); file_count++) {
                JSONObject json_data = json_array.getJSONObject(file_count);
                String filename = json_data.optString(file_field);
                // Entries whose image is not yet on disk are dropped here rather than downloaded.
                // A later call picks them up once the file exists.
                if (new File(homedir, "uploads" + filename).exists()) {
                    String line1 = "", line2 = "", line3 = "", line4 = "";
                    if ((line1_field.length()>0) && json_data.has(line1_field)) line1 = json_data.optString(line1_field);
                    if ((line2_field.length()>0) && json_data.has(line2_field)) line2 = json_data.optString(line2_field);
                    if ((line3_field.length()>0) && json_data.has(line3_field)) line3 = json_data.optString(line3_field);
                    if ((line4_field.length()>0) && json_data.has(line4_field)) line4 = json_data.optString(line4_field);
                    // The status check follows the line copying, so line text is read even for
                    // entries the filter then discards.
                    if (json_data.optString(status_field).equals(status_value)) {
                        JSONObject tjs = new JSONObject();
                        // Stores the "uploads"-prefixed relative path, so the drawing loop below
                        // can resolve it against homedir again.
                        tjs.put("file","uploads"+filename);
                        tjs.put("id",json_data.optString(attach_id));
                        tjs.put("line1",line1);
                        tjs.put("line2",line2);
                        tjs.put("line3",line3);
                        tjs.put("line4",line4);
                        tjson_array.put(tjs);
                    }
                }
            }
        }
        catch (JSONException e) { }
    }
    // Without at least one usable entry no slide is written and no broadcast is sent, so an
    // earlier slide set stays as it was.
    if (tjson_array.length() > 0) {
        JSONArray jarray = new JSONArray();
        int i = 0;
        int file_count = 0;
        // Every slide in this class uses this size; the top and bottom slots start at y 5 and y
        // 205, dividing the height roughly in half.
        int width = 712;
        int height = 408;
        // each image holds two entries, one in the top half and one in the bottom half
        while (i < tjson_array.length()) {
            try {
                // Counts the slots whose image file exists, so it is 0, 1 or 2. A file that later
                // fails to decode and gets deleted still counts.
                int total_doctor = 0;
                JSONObject json0 = tjson_array.getJSONObject(i);
                String docid1 = json0.optString("id");
                Bitmap bitmap = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setColor(Color.rgb(255,255,255));
                Canvas canvas = new Canvas(bitmap);
                File obj = new File(homedir, json0.optString("file"));
                if (obj.exists()) {
                    total_doctor = 1;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The first decode reads only the image's dimensions into options, so the
                    // sample size can be chosen before any pixels are loaded.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(obj.getAbsolutePath(), options);
                    options.inMutable = true;
                    // A non-square layout targets 400x200 and a square one 200x200. Both are
                    // passed to calculateInSampleSize, which compares only one side of the image
                    // against them.
                    if (square_img == false) {
                        options.inSampleSize = calculateInSampleSize(options, 400, 200);
                    }
                    else options.inSampleSize = calculateInSampleSize(options, 200, 200);
                    options.inJustDecodeBounds = false;
                    // Returns null when the file cannot be decoded; that case deletes the file so
                    // the entry is dropped on the next run.
                    Bitmap photo = BitmapFactory.decodeFile(obj.getAbsolutePath(), options);
                    if (photo != null) {
                        Bitmap b = null;
                        int max_height = 200;
                        int max_width = 200;
                        // Round photos keep the 200x200 text box used by draw_details. Resized
                        // photos switch to 240x140, which moves the text right to x 240 and makes
                        // draw_details use its layout for heights under 200.
                        if (square_img) {
                            b = GLClockDesign.getCirclularBitmap(photo);
                        }
                        else {
                            int width2 = photo.getWidth();
                            int height2 = photo.getHeight();
                            max_width = 240;
                            max_height = 140;
                            b = GLClockDesign.getResizedBitmap(photo, max_width, max_height);
                        }
                        if (b!=null) {
                            // The photo sits at the left edge, 5 pixels down. Its details start at
                            // the photo's right edge, with the top at 15. The scaled bitmap is
                            // recycled at once because only the canvas keeps its pixels.
                            canvas.drawBitmap(b, 0, 5, paint);
                            b.recycle();
                            draw_details(json0,canvas,max_width,15,max_height);
                        }
                    }
                    else {
                        obj.delete();
                    }
                }
                String docid2 = "";
                // A second entry, when one remains, fills the bottom slot. Advancing i here plus
                // the i++ at the loop's end makes each pass consume two entries; the last odd
                // entry gets a slide with docid2 "".
                if ((i+1) < tjson_array.length()) {
                    JSONObject json2 = tjson_array.getJSONObject(i + 1);
                    docid2 = json2.optString("id");
                    i++;
                    File obj2 = new File(homedir, json2.optString("file"));
                    if (obj2.exists()) {
                        total_doctor++;
                        BitmapFactory.Options options2 = new BitmapFactory.Options();
                        options2.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(obj2.getAbsolutePath(), options2);
                        options2.inMutable = true;
                        if (square_img == false) {
                            options2.inSampleSize = calculateInSampleSize(options2, 400, 200);
                        }
                        else options2.inSampleSize = calculateInSampleSize(options2, 200, 200);
                        options2.inJustDecodeBounds = false;
                        Bitmap photo = BitmapFactory.decodeFile(obj2.getAbsolutePath(), options2);
                        if (photo != null) {
                            Bitmap b = null;
                            int max_width = 200;
                            int max_height = 200;
                            if (square_img) {
                                b = GLClockDesign.getCirclularBitmap(photo);
                            }
                            else {
                                int width2 = photo.getWidth();
                                int height2 = photo.getHeight();
                                max_width = 240;
                                max_height = 140;
                                b = GLClockDesign.getResizedBitmap(photo, max_width, max_height);
                            }
                            if (b != null) {
                                // Same drawing as the top slot, moved down 200 pixels: the photo
                                // at y 205 and the details at top 215.
                                canvas.drawBitmap(b, 0, 205, paint);
                                b.recycle();
                                draw_details(json2,canvas,max_width,215,max_height);
                            }
                        }
                        else {
                            obj2.delete();
                        }
                    }
                }
                JSONObject js1 = new JSONObject();
                // Slides are numbered by file_count from 0, so each run overwrites the files of
                // the last one. Slide files above the new count are left in place.
                File obj3 = new File(homedir, "uploads/"+keyid + "/" + file_count + ".png");
                // The folder is created only when both the file and its parent are missing. Later
                // writes go straight to the existing folder.
                if ((obj3.exists() == false) && (obj3.getParentFile().exists()==false)) {
                    String parent = obj3.getParent();
                    File folder = new File(parent + "/");
                    boolean rc = folder.mkdirs();
                }
                js1.put("file",obj3.getAbsolutePath());
                // Lets the receiver tell single slides from paired ones. "docid1" and "docid2"
                // carry the entries' attachment ids.
                js1.put("total_doctor",total_doctor);
                js1.put("docid1",docid1);
                js1.put("docid2",docid2);
                js1.put("duration",duration);
                js1.put("always_inner_view",false);
                js1.put("last_sync",last_sync);
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(obj3);
                    // Writes a lossless PNG. When an IOException occurs the descriptor is still
                    // added to jarray, so the list can name a file that was not fully written.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    fos.close();
                    bitmap.recycle();
                }
                catch (IOException e) {
                }
                jarray.put(js1);

                file_count ++;
            }
            catch (JSONException e) { break; }
            // Moves past the top-slot entry. A JSONException inside the pass ends the whole loop,
            // but the slides already built are still broadcast.
            i++;
        }
        // One broadcast carries the whole descriptor array as a string, together with the plugin
        // id and enlarge_scale.
        Intent intent0 = new Intent("SERVICE_UPDATE");
        intent0.putExtra("update_type", 26);
        intent0.putExtra("plugginid", keyid);
        intent0.putExtra("jarray", jarray.toString());
        intent0.putExtra("enlarge_scale", enlarge_scale);
        intent0.putExtra("always_inner_view", false);
        context.sendBroadcast(intent0);
    }
}

/**
 * Chooses a BitmapFactory downsampling factor from the bounds decoded into options. It scales by
 * the shorter side only. Example: a 1600x1200 image with a 200x200 target gives 1200/200 = 6, and
 * a 900x1600 image gives round(900/200) = 5. A very flat image can round to 0, which BitmapFactory
 * treats like 1.
 */
public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
    // Raw height and width of image
    final int height = options.outHeight;
    final int width = options.outWidth;
    int inSampleSize = 1;

    if (height > reqHeight || width > reqWidth) {
        // Only the image's shorter side is divided by the matching request side. Example: with
        // 400x200 requested, a 3000x400 image gives 400/200 = 2 even though its width is far
        // larger.
        if (width>height) inSampleSize = Math.round((float) height / (float) reqHeight);
        else inSampleSize = Math.round((float) width / (float) reqWidth);
    }
    return inSampleSize;
}

/**
 * Draws one table slide from jarray entries start up to end (end excluded). The caption is at the
 * top, each entry gets a column with a small photo and its line1 text, and each entry's "data"
 * rows go beneath its column. The slide is saved as uploads/<keyid>/<file_count>.png and its
 * descriptor is returned, with no broadcast. Returns null on any JSONException; end must be
 * greater than start.
 */
public JSONObject generate_pluggin_texture1(JSONArray jarray, int start, int end, int file_count) {
    JSONObject jsc = null;
    File homedir = BravivexApplication.get_external_path();
    try {
        int width = 712;
        int height = 408;
        Bitmap bitmap = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.rgb(255,255,255));
        TextPaint caption_paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        caption_paint.setColor(Color.rgb(255,255,255));
        Typeface tf = Typeface.createFromAsset(context.getResources().getAssets(),
                "Fonts/PTF75F.ttf");
        caption_paint.setTypeface(tf);
        Canvas canvas = new Canvas(bitmap);
        float photo_size = 50;
        StaticLayout sl = null;
        // Shrinks the caption from 50 in 0.5 steps until it fits in 58.5 pixels at full width. If
        // even size 10 is too tall, the layout built at size 10 is drawn anyway.
        while (photo_size>=10) {
            caption_paint.setTextSize(photo_size);
            sl = new StaticLayout(caption, caption_paint, 712, Layout.Alignment.ALIGN_CENTER, 1.0f, 0, true);
            if (sl.getHeight() > 58.5f) photo_size-=0.5f;
            else break;
        }
        canvas.save();
        canvas.translate(0,2);
        sl.draw(canvas);
        canvas.restore();
        // Both operands are ints, so the division truncates before the float conversion. Example:
        // 4 columns give 138 and 5 give 110, not 110.4. Equal start and end throw an
        // ArithmeticException.
        float cell_width = 552/(end-start);
        // The left 130 pixels are kept for the row labels. The first column then starts a further
        // cell_width/columns in. Example: 4 columns give 130 + 138/4 = 164.5, and text starts 55
        // pixels further right, beside the photo.
        float photo_left = 130+(cell_width/(end-start));
        float text_left = photo_left + 55;
        int index = 0;
        for(int i = start; i < end; i++) {
            JSONObject json_data = jarray.getJSONObject(i);
            String filename = json_data.optString(file_field);
            File obj = new File(homedir, "uploads" + filename);
            String text = "";
            // A column's photo, its line1 text and the side caption are drawn only when the image
            // exists and decodes. Its "data" rows below are drawn in either case.
            if (obj.exists()) {
                Log.d("debug_msg", "file exist:"+obj.getAbsolutePath());
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(obj.getAbsolutePath(), options);
                options.inMutable = true;
                options.inSampleSize = calculateInSampleSize(options,400,200);
                options.inJustDecodeBounds = false;
                Bitmap photo = BitmapFactory.decodeFile(obj.getAbsolutePath(), options);
                if (photo != null) {
                    Bitmap b;
                    int width2 = photo.getWidth();
                    int height2 = photo.getHeight();
                    int max_width = 55;
                    int max_height = 40;
                    b = GLClockDesign.getResizedBitmap(photo, max_width, max_height);
                    if (b != null) {
                        // The resized image fills a 55x40 slot at y 59, the row just under the
                        // caption.
                        canvas.drawBitmap(b, photo_left, 59, paint);
                        b.recycle();
                        text = json_data.optString(line1_field);
                        photo_size = 50;
                        while (photo_size>=10) {
                            caption_paint.setTextSize(photo_size);
                            // line1 text gets the cell width minus 58 pixels, which clears the
                            // 55-pixel photo. Its height is held to 26 pixels.
                            sl = new StaticLayout(text, caption_paint, (int) (cell_width-58), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, true);
                            if (sl.getHeight() > 26) photo_size-=0.5f;
                            else break;
                        }
                        canvas.save();
                        canvas.translate(text_left,59);
                        sl.draw(canvas);
                        canvas.restore();
                        // index is 0 only for the first column, so the side caption and the row
                        // labels are drawn once, in the left margin.
                        if (index==0) {
                            text = side_caption;
                            photo_size = 50;
                            while (photo_size>=10) {
                                caption_paint.setTextSize(photo_size);
                                sl = new StaticLayout(text, caption_paint, (int)(photo_left*0.9f), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, true);
                                if (sl.getHeight() > 36.8f) photo_size-=0.5f;
                                else break;
                            }
                            canvas.save();
                            canvas.translate(1,62);
                            sl.draw(canvas);
                            canvas.restore();
                        }
                    }
                }
                else {
                    obj.delete();
                }
            }
            // Row k of "data" is drawn at about 59*(k+2). Example: row 0 lands near y 112 and row
            // 1 near y 171, spacing the rows 59 pixels apart under the header row.
            if (json_data.has("data")) {
                JSONArray data = json_data.getJSONArray("data");
                Log.d("debug_msg", "array:" + data.length());
                if (data.length() > 0) {
                    for (int file_count2 = 0; file_count2 < data.length(); file_count2++) {
                        JSONObject json_data2 = data.getJSONObject(file_count2);
                        if (index == 0) {
                            // Labels come from the first column's rows only, so every column is
                            // expected to list its rows in the same order.
                            text = json_data2.optString(line2_field);
                            photo_size = 50;
                            while (photo_size >= 10) {
                                caption_paint.setTextSize(photo_size);
                                sl = new StaticLayout(text, caption_paint, 130, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, true);
                                if (sl.getHeight() > 47.2f) photo_size-=0.5f;
                                else break;
                            }
                            canvas.save();
                            canvas.translate(1, 59.0f * (file_count2+2)-6);
                            sl.draw(canvas);
                            canvas.restore();
                        }
                        text = json_data2.optString(line3_field);
                        Log.d("debug_msg", text);
                        photo_size = 50;
                        while (photo_size >= 10) {
                            caption_paint.setTextSize(photo_size);
                            // Each cell value is centred in a 76-pixel box at the column's photo
                            // position and held to 47.2 pixels in height.
                            sl = new StaticLayout(text, caption_paint, 76, Layout.Alignment.ALIGN_CENTER, 1.0f, 0, true);
                            if (sl.getHeight() > 47.2f) photo_size-=0.5f;
                            else break;
                        }
                        canvas.save();
                        canvas.translate(photo_left, 59.0f * (file_count2+2)-3);
                        sl.draw(canvas);
                        canvas.restore();
                    }
                }
            }
            // Moves the photo and text positions right by one truncated cell width for the next
            // column.
            photo_left += cell_width;
            text_left += cell_width;
            index++;
        }
        jsc = new JSONObject();
        // The slide number comes from the caller's file_count, so slide numbering is left to the
        // caller.
        File obj3 = new File(homedir, "uploads/"+keyid + "/" + file_count + ".png");
        if ((obj3.exists() == false) && (obj3.getParentFile().exists()==false)) {
            String parent = obj3.getParent();
            File folder = new File(parent + "/");
            boolean rc = folder.mkdirs();
        }
        jsc.put("file",obj3.getAbsolutePath());
        // Fixed values mark this as a single slide: "single" and "always_inner_view" are true,
        // total_doctor is 1 and docid1 is "01".
        jsc.put("total_doctor",1);
        jsc.put("docid1","01");
        jsc.put("docid2","");
        jsc.put("single",true);
        jsc.put("duration",duration);
        jsc.put("last_sync",last_sync);
        jsc.put("always_inner_view",true);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(obj3);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            bitmap.recycle();
        }
        catch (IOException e) {
        }

    }
    catch (JSONException e) { }
    // Null here means the meta data could not be read as JSON or a row was malformed; a successful
    // draw always returns a descriptor.
    return jsc;
}

/**
 * Draws every stored entry as one row of a two-column list under the caption. line1 goes on the
 * left and line2, centred, on the right. The slide is always saved as uploads/<keyid>/0.png and
 * its descriptor is returned. Returns null when the meta data is empty or not valid JSON.
 */
public JSONObject generate_pluggin_texture2() {
    JSONObject jsc = null;
    File homedir = BravivexApplication.get_external_path();
    String json_str = mOpenHelper.get_meta_data("pluggin",keyid);
    if (json_str.length() > 0) {
        try {
            JSONArray json_array = new JSONArray(json_str);
            int width = 712;
            int height = 408;
            Bitmap bitmap = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.rgb(255,255,255));
            TextPaint caption_paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            caption_paint.setColor(Color.rgb(255,255,255));
            Typeface tf = Typeface.createFromAsset(context.getResources().getAssets(),
                    "Fonts/PTF75F.ttf");
            caption_paint.setTypeface(tf);
            Canvas canvas = new Canvas(bitmap);
            StaticLayout sl = null;
            float photo_size = 50;
            while (photo_size>=10) {
                caption_paint.setTextSize(photo_size);
                sl = new StaticLayout(caption, caption_paint, 712, Layout.Alignment.ALIGN_CENTER, 1.0f, 0, true);
                // This caption may grow to 72 pixels, taller than texture1 allows, because there
                // are no column photos to leave room for.
                if (sl.getHeight() > 72f) photo_size-=0.5f;
                else break;
            }
            canvas.save();
            canvas.translate(0,2);
            sl.draw(canvas);
            canvas.restore();
            int index = 0;
            // index tracks i one for one, so row positions come straight from the array order.
            for (int i = 0; i < json_array.length(); i++) {
                JSONObject json_data = json_array.getJSONObject(i);
                // A missing field name or key skips just that cell; the row still takes its place
                // in the layout.
                if ((line1_field.length()>0) && (json_data.has(line1_field))) {
                    String text = json_data.optString(line1_field);
                    photo_size = 50;
                    while (photo_size>=10) {
                        caption_paint.setTextSize(photo_size);
                        sl = new StaticLayout(text, caption_paint, 180, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, true);
                        if (sl.getHeight() > 69f) photo_size-=0.5f;
                        else break;
                    }
                    canvas.save();
                    // Rows start at 75*(index+1)+8. Example: row 0 is at y 83 and row 4 at y 383.
                    // Only rows 0 to 4 start inside the 408-pixel height.
                    canvas.translate(120, 75.0f * (index+1)+8);
                    sl.draw(canvas);
                    canvas.restore();
                }
                if ((line2_field.length()>0) && (json_data.has(line2_field))) {
                    String text = json_data.optString(line2_field);
                    photo_size = 50;
                    while (photo_size>=10) {
                        caption_paint.setTextSize(photo_size);
                        // The cast truncates 112.5 to a 112-pixel box, which the text is centred
                        // in.
                        sl = new StaticLayout(text, caption_paint, (int) 112.5f, Layout.Alignment.ALIGN_CENTER, 1.0f, 0, true);
                        if (sl.getHeight() > 69f) photo_size-=0.5f;
                        else break;
                    }
                    canvas.save();
                    canvas.translate(480, 75.0f * (index+1)+8);
                    sl.draw(canvas);
                    canvas.restore();
                }
                index++;
            }
            jsc = new JSONObject();
            // Always file 0, unlike the other generators, so a texture2 slide replaces slide 0 of
            // the same keyid.
            File obj3 = new File(homedir, "uploads/"+keyid + "/" + 0 + ".png");
            if ((obj3.exists() == false) && (obj3.getParentFile().exists()==false)) {
                String parent = obj3.getParent();
                File folder = new File(parent + "/");
                boolean rc = folder.mkdirs();
            }
            jsc.put("file",obj3.getAbsolutePath());
            jsc.put("total_doctor",1);
            jsc.put("docid1","01");
            jsc.put("docid2","");
            jsc.put("single",true);
            jsc.put("duration",duration);
            jsc.put("last_sync",last_sync);
            jsc.put("always_inner_view",true);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(obj3);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
                bitmap.recycle();
            }
            catch (IOException e) {
            }
        }
        catch (JSONException e) { }
    }
    return jsc;
}

/**
 * Writes one entry's line1 to line3 beside or below its photo. left is the photo's right edge, top
 * is the slot's text start and height is the photo box height. A height of 200 or more gives one
 * three-line block. A smaller height draws line2 and line3 beside the photo and line1 across the
 * strip underneath.
 */
void draw_details(JSONObject json_data, Canvas canvas, float left, float top, float height) {
    TextPaint caption_paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    caption_paint.setColor(Color.rgb(255,255,255));
    Typeface tf = Typeface.createFromAsset(context.getResources().getAssets(),
            "Fonts/PTF75F.ttf");
    caption_paint.setTypeface(tf);
    // The width left of the 711-pixel slide after the photo. Example: 711-240 = 471 for a resized
    // photo, and 511 for a round one.
    float max_width = 711 - left;
    float max_height = height;
    StaticLayout sl = null;
    float font_size = 50;
    // A dark shadow offset by 2 pixels keeps the white text readable over any background.
    caption_paint.setShadowLayer(5.0f, 2.0f, 2.0f, Color.rgb(15,15,15));
    String text = "";
    // Only a round photo reaches this branch. The block text built here is drawn by the final else
    // below, at x 5 and width max_width-10.
    if (max_height >= 200) {
        // square picture: all three lines are drawn below it as one block
        text = json_data.optString("line1") + "\r\n" + json_data.optString("line2") + "\r\n" + json_data.optString("line3");
    }
    else if (line2_label.length()>0) {
        // Labelled layout: "label: value" for line2, then line3 one line-height plus 3 pixels
        // lower. Each is fitted separately to the photo height.
        String label = line2_label;
        String fname = json_data.optString("line2");
        text = label + ": " + fname;
        Log.d("sync_data", text);
        font_size = 50;
        while (font_size>=10) {
            caption_paint.setTextSize(font_size);
            sl = new StaticLayout(text, caption_paint, (int) max_width - 10, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, true);
            if (sl.getHeight() > max_height) font_size-=0.5f;
            else break;
        }
        canvas.save();
        canvas.translate(left + 10, top - 10);
        sl.draw(canvas);
        canvas.restore();
        int lineHeight = sl.getHeight();
        // Puts line3 under line2's real drawn height. Example: a 40-pixel line2 at top 15 gives
        // top2 = 58, and after the -10 shift line3 is drawn at 48.
        float top2 = top + (lineHeight + 3);
        if ((line2_label.length()>0)) {
            label = line3_label;
            fname = json_data.optString("line3");
            text = label + ": " + fname;
        }
        else text = json_data.optString("line3");
        font_size = 50;
        while (font_size >= 10) {
            caption_paint.setTextSize(font_size);
            sl = new StaticLayout(text, caption_paint, (int) max_width - 10, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, true);
            if (sl.getHeight() > max_height) font_size-=0.5f;
            else break;
        }
        canvas.save();
        canvas.translate(left + 10, top2 - 10);
        sl.draw(canvas);
        canvas.restore();
    }
    else if (json_data.optString("line2").length()>0) {
        text = json_data.optString("line2") + "\r\n" + json_data.optString("line3");
        Log.d("sync_data", text);
        font_size = 50;
        while (font_size>=10) {
            caption_paint.setTextSize(font_size);
            sl = new StaticLayout(text, caption_paint, (int) max_width - 10, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, true);
            if (sl.getHeight() > max_height) font_size-=0.5f;
            else break;
        }
        canvas.save();
        canvas.translate(left + 10, top);
        sl.draw(canvas);
        canvas.restore();
    }
    if (height < 200) {
        // line1 gets the rest of the 200-pixel slot below the photo. Example: 200-140 leaves 60
        // pixels for it, across nearly the full width, at y top+height-13.
        float split_h = 200 - height;
        text = json_data.optString("line1");
        Log.d("sync_data", text);
        font_size = 50;
        while (font_size >= 10) {
            caption_paint.setTextSize(font_size);
            sl = new StaticLayout(text, caption_paint, 711 - 10, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, true);
            if (sl.getHeight() > split_h) font_size -= 0.5f;
            else break;
        }
        canvas.save();
        canvas.translate(5, top + height - 13);
        sl.draw(canvas);
        canvas.restore();
    }
    else {
        // Square case: draws the block built above, held to the photo's 200-pixel height.
        font_size = 50;
        while (font_size>=10) {
            caption_paint.setTextSize(font_size);
            sl = new StaticLayout(text, caption_paint, (int) max_width - 10, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, true);
            if (sl.getHeight() > max_height) font_size-=0.5f;
            else break;
        }
        canvas.save();
        canvas.translate(5, top);
        sl.draw(canvas);
        canvas.restore();
    }
}

/**
 * Draws a committee card without override texts by passing empty line1 and line2 on to the full
 * version.
 */
void drawPic(Context context, Canvas canvas, Bitmap bitmap, JSONObject json, float hoff, String hide_order, int max_height) {
    drawPic(context, canvas, bitmap, json, hoff, hide_order, max_height, "", "");
}

/**
 * Returns a bold typeface chosen by theme number, built fresh from an asset on each call. Numbers
 * outside 1 to 13 keep the Montserrat-Bold default, and 13 picks that same file again.
 */
public Typeface getCustomFont(int font_theme) {
    Typeface tf = Typeface.createFromAsset(context.getResources().getAssets(),
            "Fonts/Montserrat-Bold.ttf");
    switch (font_theme) {
        case 1:
            tf = Typeface.createFromAsset(context.getResources().getAssets(),
                    "Fonts/LiberationSans-Bold.ttf");
            break;
        case 2:
            tf = Typeface.createFromAsset(context.getResources().getAssets(),
                    "Fonts/texgyreheros.gyreheros-bold.ttf");
            break;
        case 3:
            tf = Typeface.createFromAsset(context.getResources().getAssets(),
                    "Fonts/OpenSans-Bold.ttf");
            break;
        case 4:
            tf = Typeface.createFromAsset(context.getResources().getAssets(),
                    "Fonts/WorkSans-Bold.ttf");
            break;
        case 5:
            tf = Typeface.createFromAsset(context.getResources().getAssets(),
                    "Fonts/Roboto-Bold.ttf");
            break;
        case 6:
            tf = Typeface.createFromAsset(context.getResources().getAssets(),
                    "Fonts/timesnewroman.ttf");
            break;
        case 7:
            tf = Typeface.createFromAsset(context.getResources().getAssets(),
                    "Fonts/Oswald-Bold.ttf");
            break;
        case 8:
            tf = Typeface.createFromAsset(context.getResources().getAssets(),
                    "Fonts/Outfit-Bold.ttf");
            break;
        case 9:
            tf = Typeface.createFromAsset(context.getResources().getAssets(),
                    "Fonts/Anton-Regular.ttf");
            break;
        case 10:
            tf = Typeface.createFromAsset(context.getResources().getAssets(),
                    "Fonts/Gabarito-ExtraBold.ttf");
            break;
        case 11:
            tf = Typeface.createFromAsset(context.getResources().getAssets(),
                    "Fonts/Inter_28pt-Bold.ttf");
            break;
        case 12:
            tf = Typeface.createFromAsset(context.getResources().getAssets(),
                    "Fonts/Inter_28pt-ExtraBold.ttf");
            break;
        case 13:
            tf = Typeface.createFromAsset(context.getResources().getAssets(),
                    "Fonts/Montserrat-Bold.ttf");
            break;
    }
    return tf;
}

/**
 * Draws a committee member card in a 200-pixel slot starting at hoff. The photo goes at the left.
 * To its right, from x 210, come the white name, a green position line under it and a yellow
 * right-aligned line from "details". hide_order "1" or "2" enlarges the name and centres it
 * vertically; "2" also shifts the lines. A non-empty line1 or line2 replaces the third or the
 * position line.
 */
void drawPic(Context context, Canvas canvas, Bitmap bitmap, JSONObject json, float hoff, String hide_order, int max_height, String line1, String line2) {
    // Every drawing step below depends on this bitmap; when it is null the card is left blank.
    Bitmap b = GLClockDesign.getCirclularBitmap(bitmap, max_height);
    if (b != null) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawBitmap(b, 0, hoff, paint);
        b.recycle();
        String fname = "";
        TextPaint caption_paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        Typeface tf = getCustomFont(13);
        caption_paint.setColor(Color.rgb(255, 255, 255));
        caption_paint.setTypeface(tf);
        // A height limit for the name, 140 for hide_order "2" and 200 otherwise. It applies only
        // in the "1" and "2" modes.
        float max_height2 = 140;
        if (hide_order.equals("2")) max_height2 = 140;
        else max_height2 = 200;
        StaticLayout sl = null;
        caption_paint.setShadowLayer(5.0f, 2.0f, 2.0f, Color.rgb(15, 15, 15));
        String position_string = "";
        fname = json.optString("committee_name");
        Log.d("actifPluggin",fname);
        float font_size = 34;
        // The large modes start at 48 and may wrap, limited by height. Other values start at 34
        // and shrink until the name fits on one line of 491 pixels.
        if (hide_order.equals("1") || hide_order.equals("2")) font_size = 48;
        while (font_size >= 10) {
            caption_paint.setTextSize(font_size);
            sl = new StaticLayout(fname, caption_paint, 511 - 20, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, true);
            if (hide_order.equals("1") || hide_order.equals("2")) {
                if (sl.getHeight() > max_height2) font_size-=0.5f;
                else break;
            }
            else {
                int lineCount = sl.getLineCount();
                if (lineCount > 1) font_size -= 0.5f;
                else break;
            }
        }
        float txtHeight = sl.getHeight();
        position_string = json.optString("committee_position");
        if (line2.length()>0) position_string = line2;
        canvas.save();
        // For "2" the slot is raised 30 pixels before drawing the name and lowered 40 afterwards,
        // so the lines below end 10 pixels under their normal place.
        if (hide_order.equals("2")) hoff -= 30;
        if (hide_order.equals("1") || hide_order.equals("2"))
        {
            // Centres the name around hoff+100. Example: with hide_order "2", hoff 200 and a
            // 60-pixel name, hoff becomes 170 and the name is drawn at 170+15+85-30 = 240.
            canvas.translate(210, hoff + 15 + (85 - txtHeight / 2));
        }
        else {
            canvas.translate(210, hoff + 15);
        }
        sl.draw(canvas);
        canvas.restore();
        tf = getCustomFont(13);
        fname = position_string;
        Log.d("actifPluggin",fname);
        // The position line starts 4 below the name's final size, keeping it smaller than the
        // name. It shrinks until it fits on one line.
        caption_paint.setColor(Color.rgb(0, 255, 0));
        caption_paint.setTypeface(tf);
        font_size = font_size-4;
        while (font_size >= 10) {
            caption_paint.setTextSize(font_size);
            sl = new StaticLayout(fname, caption_paint, 511 - 20, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, true);
            if (sl.getLineCount()>1) font_size-=0.5f;
            else break;
        }
        float positionHeight = sl.getHeight();
        if (hide_order.equals("2")) hoff += 40;
        canvas.save();
        // position line sits right below the name
        float position_top = txtHeight + 15 + hoff + 4;
        // Continuing the example, hoff 170 plus 40 is 210, so the position line is drawn at
        // 60+15+210+4 = 289.
        canvas.translate(210, position_top);
        sl.draw(canvas);
        canvas.restore();

        {
            position_string = "";
            if (json.has("details")) {
                // "details" is unserialized with Pherialize into a MixedArray, and its "category"
                // entry is shown unless line1 overrides it. Entries without "details" get an empty
                // line.
                MixedArray js2 = Pherialize.unserialize(json.optString("details")).toArray();
                if (line1.length()==0) {
                    if (js2.containsKey("category")) position_string = js2.getString("category");
                }
                else position_string = line1;
            }
            tf = getCustomFont(13);
            fname = position_string;
            Log.d("actifPluggin", fname);
            caption_paint.setColor(Color.rgb(255, 255, 0));
            caption_paint.setTypeface(tf);
            font_size = 34;
            while (font_size >= 10) {
                caption_paint.setTextSize(font_size);
                // ALIGN_OPPOSITE right-aligns the text in the 491-pixel box, which starts at x
                // 200, 10 pixels left of the other lines.
                sl = new StaticLayout(fname, caption_paint, 511 - 20, Layout.Alignment.ALIGN_OPPOSITE, 1.0f, 0, true);
                if (sl.getLineCount()>1) font_size -= 0.5f;
                else break;
            }
            canvas.save();
            // Placed 19 pixels below the position line's bottom edge: position_top, plus
            // positionHeight, plus 44, minus 25.
            canvas.translate(200, position_top + positionHeight + 44 - 25);
            sl.draw(canvas);
            canvas.restore();
        }
    }
}

/**
 * First builds up to two duty slides, for the categories IMAM and BILAL. Each shows the member on
 * duty today and, in the afternoon after certain prayer states, tomorrow's member too. Then it
 * builds card slides for every committee member. Missing photos are queued for download through
 * file_async and leave an empty slot. Each slide is saved as uploads/<keyid>/<n>.png and announced
 * in its own broadcast.
 */
public void generate_committe_images(String caller, FileAsync file_async) {
    Log.d("actifPluggin", "generate_committe_images:" + caller);
    File homedir = BravivexApplication.get_external_path();
    String json_str = mOpenHelper.get_meta_data("pluggin",keyid);
    if (json_str.length() > 0) {
        try {
            JSONArray json_array = new JSONArray(json_str);
            Log.d("actifPluggin", "generate_committe_images:" + caller + "comm_count:" + json_array.length());
            if (json_array.length() > 0) {
                JSONArray jarray = new JSONArray();

                Context ctx = context;
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
                // Defaults for the calculator's position, height and time offset. They are used
                // when the preference strings are missing or not numeric.
                float calc_GLT = 3.15870f;
                float calc_GBT = 101.70f;
                float HGT = 0;
                float GMT = 8;
                // Values are parsed in order. When one fails, those parsed before it keep their
                // new values and the rest stay at the defaults.
                try {
                    calc_GLT = Float.valueOf(sp.getString("LAT", "3.1597"));
                    calc_GBT = Float.valueOf(sp.getString("LONG", "101.70000"));
                    HGT = Float.valueOf(sp.getString("HEIGHT2", "0"));
                    GMT = Float.valueOf(sp.getString("GMT2", "8"));
                }
                catch (Exception e) {}

                // Shared by the duty loop and the member loop, so member slides are numbered after
                // 0, 1 or 2 duty slides.
                int file_count = 0;
                // duty images: first for IMAM, then for BILAL
                for (int tt = 0; tt<2; tt++) {
                    int total_doctor = 0;
                    int width = 712;
                    int height = 408;
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setColor(Color.rgb(255, 255, 255));
                    Calendar c = Calendar.getInstance();
                    // The day of month picks today's duty member. The hour gates the next-day
                    // lookup further below.
                    int day = c.get(Calendar.DAY_OF_MONTH);
                    int hour = c.get(Calendar.HOUR_OF_DAY);
                    // Fallback ids "00"/"01" and "10"/"11" for the IMAM and BILAL passes. They are
                    // sent when no member matches.
                    String d1 = "0" + tt;
                    String d2 = "1" + tt;
                    JSONObject select_js = null;
                    String selectCategory = "IMAM";
                    if (tt==1) selectCategory = "BILAL";
                    // Picks the first member who has duty_enable "1", the pass's category,
                    // duty_type "DAY_OF_MONTH" and today's day in the comma list duty_option.
                    // Example: with duty_option "3,17,30", the member is chosen on the 3rd, 17th
                    // and 30th.
                    for (int j = 0; j < json_array.length(); j++) {
                        JSONObject json_data = json_array.getJSONObject(j);
                        if (json_data.has("details")) {
                            MixedArray js2 = Pherialize.unserialize(json_data.optString("details")).toArray();
                            if (js2.containsKey("duty_enable")) {
                                String duty_enable = js2.getString("duty_enable");
                                if (duty_enable.equals("1")) {
                                    String category_type = "";
                                    if (js2.containsKey("category")) category_type = js2.getString("category");

                                    Log.d(tag, "generate_committe_images: selectCategory:" + selectCategory + " category_type:" + category_type);
                                    if (js2.containsKey("duty_type") && selectCategory.equals(category_type)) {
                                        if (js2.getString("duty_type").equals("DAY_OF_MONTH")) {
                                            if (js2.containsKey("duty_option")) {
                                                String duty_option = js2.getString("duty_option");
                                                StringTokenizer tkn = new StringTokenizer(duty_option, ",");
                                                while (tkn.hasMoreElements()) {
                                                    String itm = (String) tkn.nextElement();
                                                    int dop = 0;
                                                    try {
                                                        // A token that is not a number stays 0, which
                                                        // matches no calendar day.
                                                        dop = Integer.parseInt(itm);
                                                    } catch (NumberFormatException e) {
                                                    }
                                                    if (day == dop) {
                                                        select_js = json_data;
                                                        d1 = json_data.optString("id");
                                                        break;
                                                    }
                                                }
                                                // The inner break only leaves the token loop; this
                                                // one ends the member search at the first match.
                                                if (select_js != null) break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    JSONObject select_js2 = null;
                    // A category with no member on duty today gets no slide, and file_count does
                    // not advance for it.
                    if (select_js != null) {
                        Log.d("actifPluggin", "generate_committe_images: day:" + day);
                        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        paint.setAntiAlias(true);
                        paint.setColor(Color.rgb(255, 255, 255));
                        Canvas canvas = new Canvas(bitmap);
                        String caption_string = "";
                        Bitmap bb = null;
                        String filename = select_js.optString(file_field);
                        if (subfolder) filename = "/" + keyid + filename;
                        Log.d("actifPluggin", "generate_committe_images: file:" + filename + " file_field:" + file_field);
                        File obj = new File(homedir, "uploads" + filename);
                        if (obj.exists()) {
                            bb = BitmapFactory.decodeFile(obj.getAbsolutePath());
                            if (bb != null) {
                                // The caption becomes the pass's category, a fixed word and
                                // today's date as dd/MM/yyyy. drawPic shows it in place of the
                                // position line.
                                String datum = DateFormat.format("dd/MM/yyyy", c).toString();
                                caption_string = selectCategory + " BERTUGAS - " + datum;
                                // hide_order "2" gives the large name layout. The line1 value " "
                                // is non-empty, so it replaces the category in the third line.
                                drawPic(context, canvas, bb, select_js, 0, "2", 200, " ", caption_string);
                            } else {
                                obj.delete();
                            }
                            Log.d("actifPluggin", "generate_committe_images:" + caller + obj.getAbsolutePath() + " exist.4");
                            // Counted whenever the file exists, even if decoding failed and the
                            // file was just deleted.
                            total_doctor++;
                        } else {
                            // The default URL joins the server address, "/actif" and the image
                            // path. An entry value under link_field takes priority.
                            String url = "http://" + BravivexApplication.serverIpAddress + "/actif" + filename;
                            if ((link_field.length()>0) && select_js.has(link_field)) url = select_js.optString(link_field);
                            // Download requests use the type "committe" and the id
                            // keyid_attachment, or "" when there is no attachment id. The slide is
                            // still saved without this photo.
                            file_async.do_svr_action("committe", ((attach_id.length()>0) && select_js.has(attach_id)) ? keyid + "_" + select_js.optString(attach_id) : "", url, filename, keyid, "2017-01-01", false);
                            Log.d("actifPluggin", "generate_committe_images:" + caller + obj.getAbsolutePath() + " not exist 1.");
                            Log.d("actifPluggin", "generate_committe_images:" + caller + select_js.optString(link_field));
                        }

                        // Calculator settings come from the preferences read above. Only its
                        // next_waktu result is used here, to decide on the next-day lookup.
                        DSolatCalc roster2 = new DSolatCalc(context);
                        roster2.calc_GLT = calc_GLT;
                        roster2.calc_GBT = calc_GBT;
                        roster2.GMT = GMT;
                        roster2.HGT = HGT;
                        roster2.day_cache = true;
                        roster2.ignored_timed = true;
                        roster2.CalcSolatTime(true, context, 0, 0, 0, "quran", true);
                        Log.d("actifPluggin", "generate_committe_images: next_waktu:" + roster2.next_waktu);
                        // in the afternoon, also show the duty holder of the next day
                        if (((roster2.next_waktu==1) || (roster2.next_waktu==2)) && (hour>12)) {
                            // Moves c forward one day. The rollover is handled by Calendar, so the
                            // 31st becomes the 1st. This also makes the second caption below show
                            // tomorrow's date.
                            c.add(Calendar.DAY_OF_MONTH, 1);
                            int dop2 = c.get(Calendar.DAY_OF_MONTH);
                            Log.d("actifPluggin", "generate_committe_images: next_waktu:" + roster2.next_waktu + " dayofmonth:" + dop2);
                            select_js2 = null;
                            // Same matching rules as today's search, applied to tomorrow's day.
                            // The same member may be chosen for both days.
                            for (int j = 0; j < json_array.length(); j++) {
                                JSONObject json_data = json_array.getJSONObject(j);
                                if (json_data.has("details")) {
                                    MixedArray js2 = Pherialize.unserialize(json_data.optString("details")).toArray();
                                    if (js2.containsKey("duty_enable")) {
                                        String duty_enable = js2.getString("duty_enable");
                                        if (duty_enable.equals("1")) {
                                            String category_type = "";
                                            if (js2.containsKey("category")) category_type = js2.getString("category");

                                            if (js2.containsKey("duty_type") && selectCategory.equals(category_type)) {
                                                if (js2.getString("duty_type").equals("DAY_OF_MONTH")) {
                                                    if (js2.containsKey("duty_option")) {
                                                        String duty_option = js2.getString("duty_option");
                                                        StringTokenizer tkn = new StringTokenizer(duty_option, ",");
                                                        while (tkn.hasMoreElements()) {
                                                            String itm = (String) tkn.nextElement();
                                                            int dop = 0;
                                                            try {
                                                                dop = Integer.parseInt(itm);
                                                            } catch (NumberFormatException e) {
                                                            }
                                                            if (dop2 == dop) {
                                                                Log.d("actifPluggin", "generate_committe_images: next_waktu:" + roster2.next_waktu + " dayofmonth:" + dop2 + " json:" + json_data.toString());
                                                                select_js2 = json_data;
                                                                d2 = json_data.optString("id");
                                                                break;
                                                            }
                                                        }
                                                        if (select_js2 != null) break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Tomorrow's member goes in the lower slot at hoff 200. Unlike the
                            // upper slot, total_doctor counts only files that exist.
                            if (select_js2 != null) {
                                filename = select_js2.optString(file_field);
                                d2 =  select_js2.optString("id");
                                if (subfolder) filename = "/" + keyid + filename;
                                obj = new File(homedir, "uploads" + filename);
                                if (obj.exists()) {
                                    total_doctor++;
                                    bb = BitmapFactory.decodeFile(obj.getAbsolutePath());
                                    if (bb != null) {
                                        String datum = DateFormat.format("dd/MM/yyyy", c).toString();
                                        caption_string = selectCategory + " BERTUGAS - " + datum;
                                        drawPic(context, canvas, bb, select_js2, 200, "2", 200, " ", caption_string);
                                    } else {
                                        obj.delete();
                                    }
                                } else {
                                    String url = "http://" + BravivexApplication.serverIpAddress + "/actif" + filename;
                                    if ((link_field.length()>0) && select_js2.has(link_field)) url = select_js2.optString(link_field);
                                    file_async.do_svr_action("committe",((attach_id.length()>0) && select_js2.has(attach_id)) ? keyid + "_" + select_js2.optString(attach_id) : "", url, filename, keyid, "2017-01-01", false);
                                    Log.d("actifPluggin", "generate_committe_images:" + caller + obj.getAbsolutePath() + " not exist 2");
                                }
                            }
                        }
                        Log.d("actifPluggin", "generate_committe_images: total_doctor:"+total_doctor+" docid2:"+d2);
                        JSONObject js1 = new JSONObject();
                        // Duty slides take the first file numbers, before any member slides.
                        File obj3 = new File(homedir, "uploads/" + keyid + "/" + file_count + ".png");
                        if ((obj3.exists() == false) && (obj3.getParentFile().exists() == false)) {
                            String parent = obj3.getParent();
                            File folder = new File(parent + "/");
                            boolean rc = folder.mkdirs();
                        }
                        js1.put("file", obj3.getAbsolutePath());
                        js1.put("total_doctor",total_doctor);
                        js1.put("docid1", d1);
                        js1.put("duration", duration);
                        js1.put("always_inner_view", false);
                        js1.put("last_sync", last_sync);
                        // The full member entries travel as JSON strings under "js1" and "js2";
                        // "js2" is present only when a next-day member was found.
                        js1.put("js1", select_js.toString());
                        js1.put("docid2", d2);
                        if (select_js2 != null) js1.put("js2", select_js2.toString());
                        FileOutputStream fos = null;
                        try {
                            fos = new FileOutputStream(obj3);
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            fos.flush();
                            fos.close();
                            bitmap.recycle();
                        } catch (IOException e) {
                        }
                        jarray.put(js1);

                        file_count++;
                    }
                }

                // committee members, two per image unless a title of "1" asks for a single one
                for (int i = 0; i < json_array.length(); i++) {
                    // A JSONException ends the member loop only. Descriptors built so far are
                    // still broadcast.
                    try {
                        JSONObject json_data = json_array.getJSONObject(i);
                        String docid1 = json_data.optString("id");
                        int total_doctor = 0;
                        String title = "0";
                        // Members without a title use "0", the compact one-line name style. The
                        // title is also passed to drawPic as hide_order.
                        if (json_data.has("title")) title = json_data.optString("title");
                        int width = 712;
                        int height = 408;
                        Bitmap bitmap = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
                        Paint paint = new Paint();
                        paint.setAntiAlias(true);
                        paint.setColor(Color.rgb(255,255,255));
                        Canvas canvas = new Canvas(bitmap);
                        String filename = json_data.optString(file_field);
                        if (subfolder) filename = "/"+keyid+filename;
                        Log.d("actifPluggin","generate_committe_images: fileloc(1):"+filename+" file_field:"+file_field+" subfolder:"+subfolder+" keyid:"+keyid);
                        File obj = new File(homedir, "uploads" + filename);
                        if (obj.exists()) {
                            Bitmap bb = BitmapFactory.decodeFile(obj.getAbsolutePath());
                            if (bb != null) {
                                // The member's title selects its name layout in drawPic.
                                drawPic(context, canvas, bb, json_data, 0, title, 200);
                            }
                            else {
                                obj.delete();
                            }
                            Log.d("actifPluggin",caller+obj.getAbsolutePath()+" exist.4");
                            total_doctor++;
                        }
                        else {
                            String url = "http://"+BravivexApplication.serverIpAddress+"/actif"+filename;
                            if ((link_field.length()>0) && json_data.has(link_field)) url = json_data.optString(link_field);
                            file_async.do_svr_action("committe",((attach_id.length()>0) && json_data.has(attach_id)) ? keyid+"_"+json_data.optString(attach_id):"",url,filename,keyid,"2017-01-01",false);
                            Log.d("actifPluggin",caller+obj.getAbsolutePath()+" not exist 1.");
                            Log.d("actifPluggin",caller+json_data.optString(link_field));
                        }
                        JSONObject json0 = null;
                        String docid2 = "";
                        // A member titled "1" always gets a slide alone. Otherwise the next member
                        // is read to see whether it can share the slide.
                        if (!title.equals("1") && ((i+1) < json_array.length())) {
                            json0 = json_array.getJSONObject(i+1);
                            docid2 = json0.optString("id");
                            title = "";
                            if (json0.has("title")) title = json0.optString("title");
                            // When the next member is titled "1", it is not drawn here and i does
                            // not advance, so it gets its own slide next pass. Its id and entry
                            // are still recorded as docid2 and js2 on this slide.
                            if (!title.equals("1")) {
                                // Consumes the paired member, so the loop's own i++ moves past
                                // both.
                                i ++;
                                filename = json0.optString(file_field);
                                if (subfolder) filename = "/"+keyid+filename;
                                Log.d("actifPluggin","generate_committe_images: fileloc(2):"+filename+" file_field:"+file_field);
                                obj = new File(homedir, "uploads" + filename);
                                if (obj.exists()) {
                                    total_doctor++;
                                    Bitmap bb = BitmapFactory.decodeFile(obj.getAbsolutePath());
                                    if (bb != null) {
                                        // The paired member goes in the lower slot and is drawn
                                        // with its own title as hide_order.
                                        drawPic(context, canvas, bb, json0, 200, title, 200);
                                    } else {
                                        obj.delete();
                                    }
                                }
                                else {
                                    String url = "http://"+BravivexApplication.serverIpAddress+"/actif"+filename;
                                    if ((link_field.length()>0) && json0.has(link_field)) url = json0.optString(link_field);
                                    file_async.do_svr_action("committe",((attach_id.length()>0) && json0.has(attach_id)) ? keyid+"_"+json0.optString(attach_id):"",url,filename,keyid,"2017-01-01",false);
                                    Log.d("actifPluggin",caller+obj.getAbsolutePath()+" not exist 2");
                                }
                            }
                        }

                        JSONObject js1 = new JSONObject();
                        File obj3 = new File(homedir, "uploads/" + keyid + "/" + file_count + ".png");
                        if ((obj3.exists() == false) && (obj3.getParentFile().exists() == false)) {
                            String parent = obj3.getParent();
                            File folder = new File(parent + "/");
                            boolean rc = folder.mkdirs();
                        }
                        js1.put("file", obj3.getAbsolutePath());
                        js1.put("total_doctor",total_doctor);
                        js1.put("docid1",docid1);
                        js1.put("duration",duration);
                        js1.put("always_inner_view",false);
                        js1.put("last_sync",last_sync);
                        if (json_data != null) js1.put("js1",json_data.toString());
                        js1.put("docid2",docid2);
                        if (json0 != null) js1.put("js2",json0.toString());
                        FileOutputStream fos = null;
                        try {
                            fos = new FileOutputStream(obj3);
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            fos.flush();
                            fos.close();
                            bitmap.recycle();
                        }
                        catch (IOException e) {
                        }
                        jarray.put(js1);

                        file_count++;
                    }
                    catch (JSONException e) { break; }
                }
                Log.d("actifPluggin",caller+"file_count:"+jarray.length());
                // Unlike texture0, each slide goes out in its own broadcast with its index. The
                // same descriptor string is sent under both "jarray" and "comittee_array".
                for (int i = 0; i<jarray.length();i++) {
                    JSONObject js = jarray.getJSONObject(i);
                    Intent intent0 = new Intent("SERVICE_UPDATE");
                    intent0.putExtra("update_type", 26);
                    intent0.putExtra("plugginid", keyid);
                    intent0.putExtra("index",i);
                    intent0.putExtra("jarray", js.toString());
                    intent0.putExtra("comittee_array", js.toString());
                    intent0.putExtra("enlarge_scale", 1.0f);
                    intent0.putExtra("always_inner_view", false);
                    context.sendBroadcast(intent0);
                }
            }

        }
        catch (JSONException e) { }
    }
}

}
