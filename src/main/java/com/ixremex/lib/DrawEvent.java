/*
 * Renders event and committee cards onto Android bitmaps from JSON records and PHP-serialized
 * layout strings read with Pherialize. drawCommitte fills the bitmap with a solid colour and
 * passes the photo and record to drawPic, which places a portrait from
 * GLClockDesign.getCirclularBitmap beside a column of name, position and category text. drawEvent
 * decodes the event_location layout, draws each configured box onto a transparent overlay of equal
 * size, then composites it onto the caller's bitmap. Every remote image goes through getbitmap,
 * which reads the shared mUri field, so each fetch sets mUri just before calling it. Text is
 * fitted by rebuilding a StaticLayout at sizes falling in 0.5 px steps.
 */
package com.ixremex.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import com.bravivex.lib.GLClockDesign;
import com.bravivex.lib.BravivexApplication;

import de.ailis.pherialize.Mixed;
import de.ailis.pherialize.MixedArray;
import de.ailis.pherialize.Pherialize;
import de.ailis.pherialize.exceptions.UnserializeException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * The URL of the next image to fetch lives in the mUri field rather than being passed as an
 * argument. Two draws running at once on one instance would therefore overwrite each other's URL
 * between the assignment and the fetch.
 */
public class DrawEvent {
    /**
     * Supplies the asset manager for typeface files. drawCommitte forwards it to drawPic, and
     * drawEvent uses it directly for every text box it draws.
     */
    private Context context;
    /**
     * Record read only by drawCommitte, for its title, link, committee_name, committee_position
     * and details keys. drawEvent takes its data as a parameter instead.
     */
    private JSONObject jso;
    int cmd;

    /**
     * Source URL for getbitmap and decode. drawCommitte and drawEvent assign it before each fetch,
     * so after a call it holds the last speaker, item or committee link that was used. Because it
     * is public, callers may also set it before calling getbitmap directly.
     */
    public String mUri;

    /**
     * Stores the collaborators without checking them. A null jso makes drawCommitte fail on its
     * first key lookup, and a null context fails at the first typeface load.
     */
    public DrawEvent(Context context, JSONObject jso, int i) {
        this.context = context;
        this.jso = jso;
        cmd = i;
    }

    /**
     * Draws a portrait at (0, yy) and, to its right, up to three stacked text blocks from the
     * record: committee_name, committee_position, and the category found inside the serialized
     * details string. The title "1" selects the single layout. There the name starts at 48 px, may
     * wrap while it stays at most 200 px tall, and is centred vertically on yy + 100. Any other
     * title starts the name at 34 px and shrinks it to one line. When the portrait helper returns
     * null, nothing at all is drawn.
     */
    void drawPic(Context context, Canvas canvas, Bitmap bitmap, JSONObject jSONObject, float yy, String title, int size) {
        Paint paint;
        // The helper receives size unchanged. Its result is drawn with its top-left at (0, yy) and
        // at its own pixel size, while the text column starts at the fixed x = 210.
        Bitmap scaled = GLClockDesign.getCirclularBitmap(bitmap, size);
        if (scaled != null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            canvas.drawBitmap(scaled, 0, yy, paint);
            // Recycled right after drawing because only the canvas pixels are kept. The caller's
            // source bitmap is not touched here; drawCommitte recycles that one itself.
            scaled.recycle();
        } else {
            return;
        }

        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // Typefaces are loaded from the app's assets on every call and not cached. Each drawPic
        // therefore reads font files three times, once each for the name, position and category.
        Typeface tf1 = Typeface.createFromAsset(context.getResources().getAssets(), "Fonts/Montserrat-Bold.ttf");
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(tf1);
        textPaint.setShadowLayer(5.0f, 2.0f, 2.0f, Color.rgb(15, 15, 15));

        // width of the text column beside the picture
        int i = 511 - 20;
        // optString yields an empty string for a missing key. An absent name therefore lays out as
        // a single empty line, and the fitting loop below stops at its first size.
        String oo = jSONObject.optString("committee_name");
        Log.d("doctor_list", oo);
        float f;
        // The starting size depends on the layout: 48 px for the single layout, 34 px otherwise.
        // lastSize records the final name size so the position line can start 4 px smaller.
        if (title.equals("1")) {
            f = 48;
        } else {
            f = 34;
        }
        float ts = f;
        float lastSize = ts;
        StaticLayout staticLayout = null;
        // shrink the font until the name fits
        while (ts >= 10) {
            textPaint.setTextSize(ts);
            lastSize = ts;
            // Wraps at 491 px, the column width set above. Each pass builds a fresh layout because
            // a StaticLayout fixes its line breaks when it is constructed; changing the paint size
            // afterwards would not reflow it.
            StaticLayout staticLayout2 = new StaticLayout(oo, textPaint, i, Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
            staticLayout = staticLayout2;
            // The single layout accepts wrapping as long as the block is at most 200 px tall; the
            // other layout requires one line. Example: with title "1", a name that is 260 px tall
            // at 48 px keeps shrinking by 0.5 px until its height is 200 or less. If no size down
            // to 10 fits, the 10 px layout from the last pass stays in staticLayout.
            if (title.equals("1")) {// single layout
                if (staticLayout.getHeight() <= 200) {
                    break;
                }
            } else if (staticLayout.getLineCount() == 1) {
                break;
            }
            ts -= 0.5f;
        }
        // staticLayout cannot be null here because the loop body runs at least once, the starting
        // size being 34 or 48.
        float DrH = (float) staticLayout.getHeight();

        oo = jSONObject.optString("committee_position");
        canvas.save();

        // In the single layout the name's top sits at yy + 15 + 85 − DrH/2, which puts its middle
        // at yy + 100 whatever its height; a 120 px block starts at yy + 40. Otherwise the name
        // starts at a fixed yy + 15.
        if (title.equals("1")) {// single layout
            canvas.translate(210, yy + 15 + (85 - DrH / 2));
        } else {
            canvas.translate(210, yy + 15);
        }
        staticLayout.draw(canvas);
        canvas.restore();
        textPaint.setTypeface(Typeface.createFromAsset(context.getResources().getAssets(), "Fonts/PTF76F.ttf"));
        Log.d("doctor_list", oo);
        // The position is sized from 4 px below the name's final size and must fit one line within
        // the same 491 px width, shrinking in 0.5 px steps. Example: a name that settled at 34 px
        // starts the position at 30 px.
        float ts2 = lastSize - 4;
        textPaint.setColor(Color.WHITE);
        while (ts2 >= 10.0f) {
            textPaint.setTextSize(ts2);
            StaticLayout staticLayout3 = new StaticLayout(oo, textPaint, i, Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
            staticLayout = staticLayout3;
            if (staticLayout.getLineCount() == 1) {
                break;
            }
            ts2 -= 0.5f;
        }
        float DrP = (float) staticLayout.getHeight();
        canvas.save();
        // The position sits 4 px below the bottom of the name block. For the other layout that is
        // yy + 15 + DrH + 4. The single layout repeats the centred top before adding DrH + 4, for
        // example yy + 40 + 120 + 4 = yy + 164.
        float hh = DrH + 15 + yy + 4;
        if (title.equals("1")) {// single layout
            hh = yy + 15 + (85 - DrH / 2) + DrH + 4;
        }
        canvas.translate(210, hh);
        staticLayout.draw(canvas);
        canvas.restore();

        // The category stays empty unless details exists and its unserialized array has a category
        // key. An empty category still produces a one-line layout, which draws nothing visible.
        String category = "";
        if (jSONObject.has("details")) {
            // Pherialize.unserialize is not wrapped in a try here. A details string it cannot
            // parse therefore throws its UnserializeException out of drawPic and, through it, out
            // of drawCommitte.
            MixedArray aVal = Pherialize.unserialize(jSONObject.optString("details")).toArray();
            if (aVal.containsKey("category")) {
                category = aVal.getString("category");
            }
        }

        Typeface tf_category = Typeface.createFromAsset(context.getResources().getAssets(), "Fonts/Montserrat-Bold.ttf");
        Log.d("doctor_list", category);
        textPaint.setColor(Color.YELLOW);
        textPaint.setTypeface(tf_category);
        // The category resets to 34 px regardless of the name size. It is drawn in yellow and
        // fitted to a single line.
        ts = 34.0f;
        while (ts >= 10.0f) {
            textPaint.setTextSize(ts);
            // ALIGN_OPPOSITE pushes the category to the far edge of the 491 px column. With the
            // translation to x = 200, that edge lies at x = 691 for left-to-right text.
            StaticLayout staticLayout4 = new StaticLayout(category, textPaint, i, Alignment.ALIGN_OPPOSITE, 1.0f, 0.0f, true);
            staticLayout = staticLayout4;
            if (staticLayout.getLineCount() == 1) {
                break;
            }
            ts -= 0.5f;
        }
        canvas.save();
        // The category's top is the position's top, plus the position block's height, plus 44 px
        // of spacing.
        float hh2 = hh + DrP;
        canvas.translate(200, hh2 + 44);
        staticLayout.draw(canvas);
        canvas.restore();
    }

    /**
     * Paints the whole bitmap rgb(0, 64, 128), fetches the photo named by the record's link, and
     * draws the committee card through drawPic with the portrait at the top edge. The same bitmap
     * object is returned after being drawn on. It must be mutable, because Android's Canvas
     * constructor rejects immutable bitmaps.
     */
    Bitmap drawCommitte(Bitmap bitmap) {
        String str;

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.rgb(255, 255, 255));

        Canvas canvas1 = new Canvas(bitmap);

        // The background rectangle spans every pixel, so whatever the bitmap held before is
        // replaced.
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Paint p = new Paint();
        p.setColor(Color.rgb(0, 64, 128));
        canvas1.drawRect(rect, p);

        // A missing title becomes an empty string, which is not "1", so drawPic uses its one-line
        // name layout.
        String str2 = "title";
        if (jso.has(str2)) {
            str = jso.optString(str2);
        } else {
            str = "";
        }
        Bitmap profile;

        // mUri is set before getbitmap because getbitmap takes its URL only from that field. A
        // failed download returns null, and that null is passed on to drawPic as the photo.
        str2 = "link";
        if (jso.has(str2)) {
            mUri = jso.optString(str2);
            profile = getbitmap();
        } else {
            // Without a link, drawPic receives a new transparent 50×50 ARGB_8888 bitmap as the
            // photo, so the text is still laid out.
            profile = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        }

        // yy is 0, so the portrait's top-left corner is the bitmap's corner; 200 is passed as the
        // portrait size.
        drawPic(context, canvas1, profile, jso, 0.0f, str, 200);

        // The downloaded or blank photo is released once drawPic has used it; the null check
        // covers a failed download.
        if (profile != null) {
            profile.recycle();
        }

        return bitmap;

    }

    /**
     * Scales bm to exactly newWidth × newHeight, ignoring aspect ratio. When a new bitmap is
     * produced the input is recycled, so callers must drop their reference to bm and use only the
     * return value. When the size already matches, bm itself comes back untouched.
     */
    public Bitmap getResizedBitmap2(Bitmap bm, int newWidth, int newHeight) { // resize to the given size
        int width = bm.getWidth();
        int height = bm.getHeight();
        if (newWidth == width && newHeight == height) {
            return bm;
        }
        // Each axis gets its own factor: 400×300 resized to 200×200 gives 0.5 horizontally and
        // about 0.667 vertically, which stretches the image.
        float scaleWidth = ((float) newWidth) / ((float) width);
        float scaleHeight = ((float) newHeight) / ((float) height);

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // The final true enables bilinear filtering, which smooths the scaled pixels.
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
        // createBitmap may return the source itself, so the identity check keeps the returned
        // bitmap from being recycled.
        if (resizedBitmap != bm) {
            bm.recycle();
        }
        return resizedBitmap;
    }

    /**
     * Draws the event layers described by the serialized "event_location" string onto the given
     * bitmap and returns that same bitmap. Field boxes come from its "values" map: speaker photo
     * and name, event name, description and date, plus an optional cancel badge and free "items".
     * Each box is drawn only if its key is present; the bitmap is returned unchanged if
     * unserialize yields null or cannot parse the string.
     */
    public Bitmap drawEvent(Bitmap bitmap, JSONObject eventdata) {

        // optString returns an empty string for missing keys, so event_name and event_desc never
        // reach StaticLayout as null.
        String event_name = eventdata.optString("event_name");
        String o2 = eventdata.optString("event_desc");
        String opt = "";
        // opt holds frequence_type. The value "DAY" changes the date box: it skips the
        // week_of_month lookup, switches styles 1, 2, 4 and 5 to half-height rows, and drops hari
        // from rows in styles 4 and 5.
        if (eventdata.has("frequence_type")) {
            opt = eventdata.optString("frequence_type");
        } else {
            opt = "";
        }

        // An event_location that is missing or cannot be parsed leaves eventDetail null, so the
        // bitmap comes back unchanged.
        MixedArray eventDetail = null;
        try {
            Mixed location = Pherialize.unserialize(eventdata.optString("event_location"));
            if (location != null) {
                eventDetail = location.toArray();
            }
        } catch (UnserializeException e) {
            Log.d("drawEvent", "event_location:" + e.getMessage());
        }

        if (eventDetail != null) {
            // event_date is read before any box is drawn. It is the text for the single-line date
            // style and is logged with the date box's settings.
            String event_date__ = eventDetail.getString("event_date");
            // All boxes are painted onto this transparent overlay, which has the target's size,
            // and are merged onto bitmap only at the end. The target is therefore untouched until
            // every box has been drawn.
            Bitmap overlay = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

            // ratio and w1366 are only logged. Positioning uses real_ww and real_hh, the overlay's
            // pixel size, as the scale numerators.
            float ratio = (float) overlay.getWidth() / (float) overlay.getHeight();
            Log.d("scale_check", "2. ratio:" + ratio + " ww:" + overlay.getWidth() + " hh:" + overlay.getHeight());
            float real_ww = overlay.getWidth();
            float real_hh = overlay.getHeight();
            float w1366 = real_ww / real_hh;
            Log.d("simulate_n", "ratio:" + w1366 + " real_hh:" + real_ww + " real_ww:" + real_hh);

            Canvas canvas_1 = new Canvas(overlay);
            // Clears every pixel to transparent, so only the boxes drawn below show through when
            // the overlay is composited.
            canvas_1.drawColor(0, PorterDuff.Mode.CLEAR);

            // Without a values map, no speaker, name, description or date box is drawn; the items
            // section further down is still processed.
            boolean isValues = eventDetail.containsKey("values");
            if (isValues == true) {

                // Each entry of values describes one box in its own design space. Its x, y, w and
                // h are measured against that entry's width and height, not against the bitmap.
                MixedArray values = eventDetail.getArray("values");

                // for speakers

                MixedArray speakers;
                // Only the first speaker is ever used. An empty speakers array skips both the
                // speaker image and the speaker name box.
                if (eventDetail.containsKey("speakers")) {

                    speakers = eventDetail.getArray("speakers");
                    int sizee = speakers.size();
                    if (sizee > 0) {
                        String speaker_name = speakers.getArray(0).getString("speaker_name");
                        //Display image
                        if ((speakers.getArray(0).containsKey("fileloc")) && (speakers.getArray(0).containsKey("link"))) {
                            // The image is attempted only when the first speaker has both fileloc
                            // and link and the layout defines a speaker_image box.
                            if (values.containsKey("speaker_image")) {

                                MixedArray speaker_image = values.getArray("speaker_image");

                                float w = speaker_image.getFloat("width");
                                float h = speaker_image.getFloat("height");

                                // A missing or non-positive design size is replaced by 1, so the
                                // divisions below never divide by zero; the coordinates are then
                                // multiplied by the full pixel size.
                                if (w <= 0) {
                                    w = 1.00f;
                                }
                                if (h <= 0) {
                                    h = 1.00f;
                                }
                                // Design coordinates map to pixels by the ratio of bitmap size to
                                // design size. Example: a 1920×1080 design on a 960×540 bitmap
                                // maps x = 400 to 200 and w = 300 to 150.
                                float x = speaker_image.getFloat("x") * real_ww / w;
                                float y = speaker_image.getFloat("y") * real_hh / h;
                                float ww = speaker_image.getFloat("w") * real_ww / w;
                                float hh = speaker_image.getFloat("h") * real_hh / h;

                                // Visibility defaults to shown; only the exact string "0" hides
                                // the image.
                                boolean isVisible = false;

                                if (speaker_image.containsKey("visible")) {
                                    String visible = speaker_image.getString("visible");
                                    if (visible.equals("0")) {
                                        isVisible = false;
                                    } else isVisible = true;
                                } else isVisible = true;

                                // square "1" keeps the photo rectangular at ww × hh. Anything else
                                // goes through the circular helper with ww as its size, and hh is
                                // ignored.
                                boolean isSquare = false;

                                if (speaker_image.containsKey("square")) {
                                    String square = speaker_image.getString("square");
                                    if (square.equals("1")) {
                                        isSquare = true;
                                    } else isSquare = false;
                                } else isSquare = false;

                                // The download happens only for a visible box, so hidden images
                                // cost no network request. A failed download returns null and the
                                // box is skipped.
                                if (isVisible == true) {
                                    mUri = speakers.getArray(0).getString("link");
                                    Bitmap profile = getbitmap();

                                    if (profile != null) {
                                        Bitmap mpProfile;
                                        if (isSquare == false) {
                                            mpProfile = GLClockDesign.getCirclularBitmap(profile, (int) ww);
                                        } else {
                                            // getResizedBitmap2 recycles profile whenever it
                                            // produces a new bitmap. When the photo already has
                                            // the box size, it returns profile itself, and the
                                            // recycle below then releases that same object.
                                            mpProfile = getResizedBitmap2(profile, (int) ww, (int) hh);
                                        }

                                        Paint paint = new Paint();
                                        paint.setAntiAlias(true);
                                        paint.setFilterBitmap(true);

                                        canvas_1.drawBitmap(mpProfile, x, y, paint);

                                        // Releases the resized or cropped portrait right after
                                        // drawing, since only the overlay's pixels are kept.
                                        mpProfile.recycle();
                                    }

                                }// is visible

                            }

                        }

                        // The name box depends only on a first speaker existing and a speaker_name
                        // layout entry, not on whether the photo was drawn.
                        if (values.containsKey("speaker_name")) {

                            MixedArray speaker_name_1 = values.getArray("speaker_name");

                            float w = speaker_name_1.getFloat("width");
                            float h = speaker_name_1.getFloat("height");

                            if (w <= 0) {
                                w = 1.00f;
                            }
                            if (h <= 0) {
                                h = 1.00f;
                            }

                            float x = speaker_name_1.getFloat("x") * real_ww / w;
                            float y = speaker_name_1.getFloat("y") * real_hh / h;

                            float ww = speaker_name_1.getFloat("w") * real_ww / w;
                            float hh = speaker_name_1.getFloat("h") * real_hh / h;

                            // Any value other than the literal "#00000000" switches on the
                            // backdrop. The string itself is never parsed, and the backdrop always
                            // uses the fixed translucent grey set further down.
                            String backgnd_color = "#00000000";
                            if (speaker_name_1.containsKey("backgnd_color")) {
                                backgnd_color = speaker_name_1.getString("backgnd_color");
                            }

                            boolean isVisible = false;
                            if (speaker_name_1.containsKey("visible")) {
                                String visible = speaker_name_1.getString("visible");
                                if (visible.equals("0")) {
                                    isVisible = false;
                                } else isVisible = true;
                            } else isVisible = true;

                            //Draw Text
                            if (isVisible == true) {
                                // italic is set only by "1"; bold is on by default and cleared
                                // only by "0". Together the two flags choose one of four asset
                                // typefaces.
                                boolean isitalic = false;
                                if (speaker_name_1.containsKey("italic")) {
                                    String italic = speaker_name_1.getString("italic");
                                    if (italic.equals("1")) {
                                        isitalic = true;
                                    } else isitalic = false;
                                } else isitalic = false;

                                boolean isisbold = true;
                                if (speaker_name_1.containsKey("bold")) {
                                    String bold = speaker_name_1.getString("bold");
                                    if (bold.equals("0")) {
                                        isisbold = false;
                                    } else isisbold = true;
                                } else isisbold = true;
                                // align "1" centres the text, "2" uses ALIGN_OPPOSITE, and any
                                // other value or a missing key keeps ALIGN_NORMAL.
                                int align = 0;//Normal

                                if (speaker_name_1.containsKey("align")) {
                                    String id = speaker_name_1.getString("align");
                                    if (id.equals("1")) {
                                        align = 1;
                                    } else if (id.equals("2")) {
                                        align = 2;
                                    } else {
                                        align = 0;//Normal
                                    }
                                }

                                Log.d("event_details", "speaker_name:" + speaker_name + " align:" + align + " bold:" + isisbold + " italic:" + isitalic);

                                // A color value goes through Color.parseColor, which throws
                                // IllegalArgumentException for a string it cannot parse. Without
                                // the key, the text is white.
                                TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                                String crl_name = "#00000000";
                                if (speaker_name_1.containsKey("color")) {
                                    crl_name = speaker_name_1.getString("color");
                                    textPaint.setColor(Color.parseColor(crl_name));
                                } else textPaint.setColor(Color.WHITE);

                                // Every text box gets the same dark drop shadow: a 5 px blur
                                // offset 2 px right and 2 px down.
                                textPaint.setShadowLayer(5.0f, 2.0f, 2.0f, Color.rgb(15, 15, 15));

                                if (isitalic == true && isisbold == true) {
                                    Typeface tf = Typeface.createFromAsset(context.getResources().getAssets(), "Fonts/PTF76F.ttf");
                                    textPaint.setTypeface(tf);
                                } else if (isitalic == true) {
                                    Typeface tf = Typeface.createFromAsset(context.getResources().getAssets(), "Fonts/PTF56F.ttf");
                                    textPaint.setTypeface(tf);
                                } else if (isisbold == true) {
                                    Typeface tf = Typeface.createFromAsset(context.getResources().getAssets(), "Fonts/PTF75F.ttf");
                                    textPaint.setTypeface(tf);
                                } else {
                                    Typeface tf = Typeface.createFromAsset(context.getResources().getAssets(), "Fonts/PTF55F.ttf");
                                    textPaint.setTypeface(tf);
                                }

                                // The speaker name starts at 98 px and shrinks in 0.5 px steps.
                                // padding and padding_left are 4 design units, and padding_right
                                // is 8.
                                String o4 = speaker_name;
                                float font_size_d = 98;
                                StaticLayout staticLayout = null;
                                float padding = 4.00f;
                                float padding_left = 4.00f;
                                float padding_right = 8.00f;

                                // shrink the font until the text fits the box
                                while (font_size_d >= 10) {
                                    textPaint.setTextSize(font_size_d);

                                    // The wrap width is the box width less the horizontal padding
                                    // converted to pixels: 8 units when italic, 4 otherwise.
                                    // Example: ww = 150 px at 0.5 pixels per unit gives 148 px, or
                                    // 146 px for italic.
                                    if (align == 1) {
                                        if (isitalic == true) {
                                            staticLayout = new StaticLayout(o4, textPaint, (int) ((float) ww - padding_right * real_ww / w), Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
                                        } else {
                                            staticLayout = new StaticLayout(o4, textPaint, (int) ((float) ww - padding_left * real_ww / w), Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
                                        }

                                    } else if (align == 2) {
                                        if (isitalic == true) {
                                            staticLayout = new StaticLayout(o4, textPaint, (int) ((float) ww - padding_right * real_ww / w), Alignment.ALIGN_OPPOSITE, 1.0f, 0.0f, true);
                                        } else {
                                            staticLayout = new StaticLayout(o4, textPaint, (int) ((float) ww - padding_left * real_ww / w), Alignment.ALIGN_OPPOSITE, 1.0f, 0.0f, true);
                                        }
                                    } else {
                                        if (isitalic == true) {
                                            staticLayout = new StaticLayout(o4, textPaint, (int) ((float) ww - padding_right * real_ww / w), Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);//Normal
                                        } else {
                                            staticLayout = new StaticLayout(o4, textPaint, (int) ((float) ww - padding_left * real_ww / w), Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);//Normal
                                        }

                                    }

                                    // Fit is judged on height only. Wrapping is allowed as long as
                                    // the block fits the box height minus 4 scaled units; hh = 60
                                    // px at scale 0.5 needs a block no taller than 58 px. Below 10
                                    // px the loop stops, and the 10 px layout is drawn even if it
                                    // overflows.
                                    if (staticLayout.getHeight() <= (hh - padding * real_hh / h)) break;
                                    font_size_d = font_size_d - 0.5f;
                                }

                                // The backdrop covers the whole unpadded box with corner radius
                                // 10, in rgb(64, 64, 64) at alpha 136.
                                if (!backgnd_color.equals("#00000000")) {
                                    Paint paint = new Paint();
                                    paint.setAntiAlias(true);
                                    int alpha = 136;
                                    int red = 64;
                                    int green = 64;
                                    int blue = 64;
                                    paint.setARGB(alpha, red, green, blue);

                                    RectF rf = new RectF();
                                    rf.set(x, y, x + ww, y + hh);
                                    canvas_1.drawRoundRect(rf, 10, 10, paint);
                                }

                                // This save pairs with the restore after drawing, so the
                                // translation applies to this box only.
                                canvas_1.save();
                                // The horizontal origin is x + 0.5 × scale for align 2 and x + 2 ×
                                // scale otherwise (half of padding_left), where scale is real_ww /
                                // w. The layout's own alignment then places the text within its
                                // width. Vertically, the block is centred on the box middle, y +
                                // hh/2.
                                if (align == 2) {
                                    canvas_1.translate(x + ww / 2 - (ww - real_ww / w) / 2, y + hh / 2 - staticLayout.getHeight() / 2.0f);
                                } else {
                                    canvas_1.translate(x + ww / 2 - (ww - padding_left * real_ww / w) / 2, y + hh / 2 - staticLayout.getHeight() / 2.0f);
                                }

                                staticLayout.draw(canvas_1);
                                canvas_1.restore();
                            }
                        }

                    }
                }

                // for event_name
                if (values.containsKey("event_name")) {

                    // The event name box follows the speaker name rules: visible by default,
                    // italic only on "1", bold unless "0", same padding and backdrop. Its text is
                    // eventdata's event_name.
                    MixedArray event_name_1 = values.getArray("event_name");

                    float w = event_name_1.getFloat("width");
                    float h = event_name_1.getFloat("height");

                    if (w <= 0) {
                        w = 1.00f;
                    }
                    if (h <= 0) {
                        h = 1.00f;
                    }

                    float x = event_name_1.getFloat("x") * real_ww / w;
                    float y = event_name_1.getFloat("y") * real_hh / h;
                    float ww = event_name_1.getFloat("w") * real_ww / w;
                    float hh = event_name_1.getFloat("h") * real_hh / h;

                    String backgnd_color = "#00000000";
                    if (event_name_1.containsKey("backgnd_color")) {
                        backgnd_color = event_name_1.getString("backgnd_color");
                    }

                    boolean isVisible = false;
                    if (event_name_1.containsKey("visible")) {
                        String visible = event_name_1.getString("visible");
                        if (visible.equals("0")) {
                            isVisible = false;
                        } else isVisible = true;
                    } else isVisible = true;

                    //Draw Text
                    if (isVisible == true) {
                        // These flags carry the same defaults as the speaker name box, so omitting
                        // both keys gives bold upright text.
                        boolean isitalic = false;
                        if (event_name_1.containsKey("italic")) {
                            String italic = event_name_1.getString("italic");
                            if (italic.equals("1")) {
                                isitalic = true;
                            } else isitalic = false;
                        } else isitalic = false;

                        boolean isisbold = true;
                        if (event_name_1.containsKey("bold")) {
                            String bold = event_name_1.getString("bold");
                            if (bold.equals("0")) {
                                isisbold = false;
                            } else isisbold = true;
                        } else isisbold = true;
                        int align = 0;//Normal

                        if (event_name_1.containsKey("align")) {
                            String id = event_name_1.getString("align");
                            if (id.equals("1")) {
                                align = 1;
                            } else if (id.equals("2")) {
                                align = 2;
                            } else {
                                align = 0;//Normal
                            }
                        }

                        Log.d("event_details", "event_name:" + event_name + " align:" + align + " bold:" + isisbold + " italic:" + isitalic);

                        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                        String crl_name = "#00000000";
                        if (event_name_1.containsKey("color")) {
                            crl_name = event_name_1.getString("color");
                            textPaint.setColor(Color.parseColor(crl_name));
                        } else textPaint.setColor(Color.WHITE);

                        textPaint.setShadowLayer(5.0f, 2.0f, 2.0f, Color.rgb(15, 15, 15));

                        if (isitalic == true && isisbold == true) {
                            Typeface tf = Typeface.createFromAsset(context.getResources().getAssets(), "Fonts/PTF76F.ttf");
                            textPaint.setTypeface(tf);
                        } else if (isitalic == true) {
                            Typeface tf = Typeface.createFromAsset(context.getResources().getAssets(), "Fonts/PTF56F.ttf");
                            textPaint.setTypeface(tf);
                        } else if (isisbold == true) {
                            Typeface tf = Typeface.createFromAsset(context.getResources().getAssets(), "Fonts/PTF75F.ttf");
                            textPaint.setTypeface(tf);
                        } else {
                            Typeface tf = Typeface.createFromAsset(context.getResources().getAssets(), "Fonts/PTF55F.ttf");
                            textPaint.setTypeface(tf);
                        }

                        String o4 = event_name;
                        // 148 px is the largest starting size of the wrapped text boxes. At 0.5 px
                        // steps the search can build up to 277 layouts before it reaches 10.
                        float font_size_d = 148;
                        StaticLayout staticLayout = null;
                        float padding = 4.00f;
                        float padding_left = 4.00f;
                        float padding_right = 8.00f;

                        // shrink the font until the text fits the box
                        while (font_size_d >= 10) {
                            textPaint.setTextSize(font_size_d);

                            if (align == 1) {

                                if (isitalic == true) {
                                    staticLayout = new StaticLayout(o4, textPaint, (int) ((float) ww - padding_right * real_ww / w), Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
                                } else {
                                    staticLayout = new StaticLayout(o4, textPaint, (int) ((float) ww - padding_left * real_ww / w), Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
                                }

                            } else if (align == 2) {
                                if (isitalic == true) {
                                    staticLayout = new StaticLayout(o4, textPaint, (int) ((float) ww - padding_right * real_ww / w), Alignment.ALIGN_OPPOSITE, 1.0f, 0.0f, true);
                                } else {
                                    staticLayout = new StaticLayout(o4, textPaint, (int) ((float) ww - padding_left * real_ww / w), Alignment.ALIGN_OPPOSITE, 1.0f, 0.0f, true);
                                }
                            } else {
                                if (isitalic == true) {
                                    staticLayout = new StaticLayout(o4, textPaint, (int) ((float) ww - padding_right * real_ww / w), Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);//Normal
                                } else {
                                    staticLayout = new StaticLayout(o4, textPaint, (int) ((float) ww - padding_left * real_ww / w), Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);//Normal
                                }

                            }

                            if (staticLayout.getHeight() <= (hh - padding * real_hh / h)) break;
                            font_size_d = font_size_d - 0.5f;
                        }

                        if (!backgnd_color.equals("#00000000")) {
                            Paint paint = new Paint();
                            paint.setAntiAlias(true);
                            int alpha = 136;
                            int red = 64;
                            int green = 64;
                            int blue = 64;
                            paint.setARGB(alpha, red, green, blue);

                            RectF rf = new RectF();
                            rf.set(x, y, x + ww, y + hh);
                            canvas_1.drawRoundRect(rf, 10, 10, paint);
                        }

                        canvas_1.save();
                        if (align == 2) {
                            canvas_1.translate(x + ww / 2 - (ww - real_ww / w) / 2, y + hh / 2 - staticLayout.getHeight() / 2.0f);
                        } else {
                            canvas_1.translate(x + ww / 2 - (ww - padding_left * real_ww / w) / 2, y + hh / 2 - staticLayout.getHeight() / 2.0f);
                        }

                        staticLayout.draw(canvas_1);
                        canvas_1.restore();
                    }
                }

                //for event desc
                if (values.containsKey("event_desc")) {
                    // The description box takes its text from eventdata's event_desc. Its
                    // visibility and bold defaults differ from the other boxes.
                    MixedArray event_des = values.getArray("event_desc");

                    float w = event_des.getFloat("width");
                    float h = event_des.getFloat("height");

                    if (w <= 0) {
                        w = 1.00f;
                    }
                    if (h <= 0) {
                        h = 1.00f;
                    }

                    float x = event_des.getFloat("x") * real_ww / w;
                    float y = event_des.getFloat("y") * real_hh / h;
                    float ww = event_des.getFloat("w") * real_ww / w;
                    float hh = event_des.getFloat("h") * real_hh / h;

                    String backgnd_color = "#00000000";
                    if (event_des.containsKey("backgnd_color")) {
                        backgnd_color = event_des.getString("backgnd_color");
                    }

                    // Visibility is read from event_desc_visible on the values map itself, not
                    // from the box entry. The box stays hidden unless that flag is exactly "1".
                    boolean isVisible = false;
                    if (values.containsKey("event_desc_visible")) {
                        String visible = values.getString("event_desc_visible");
                        if (visible.equals("1")) {
                            isVisible = true;
                        } else isVisible = false;
                    } else isVisible = false;

                    //Draw Text
                    if (isVisible == true) {
                        boolean isitalic = false;
                        if (event_des.containsKey("italic")) {
                            String italic = event_des.getString("italic");
                            if (italic.equals("1")) {
                                isitalic = true;
                            } else isitalic = false;
                        } else isitalic = false;

                        // Unlike the other boxes, bold here is off by default and turned on only
                        // by "1".
                        boolean isisbold = true;
                        if (event_des.containsKey("bold")) {
                            String bold = event_des.getString("bold");
                            if (bold.equals("1")) {
                                isisbold = true;
                            } else isisbold = false;
                        } else isisbold = false;
                        int align = 0;//Normal

                        if (event_des.containsKey("align")) {
                            String id = event_des.getString("align");
                            if (id.equals("1")) {
                                align = 1;
                            } else if (id.equals("2")) {
                                align = 2;
                            } else {
                                align = 0;//Normal
                            }
                        }

                        Log.d("event_details", "event_desc:" + o2 + " align:" + align + " bold:" + isisbold + " italic:" + isitalic);

                        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                        String crl_name = "#00000000";
                        if (event_des.containsKey("color")) {
                            crl_name = event_des.getString("color");
                            textPaint.setColor(Color.parseColor(crl_name));
                        } else textPaint.setColor(Color.WHITE);

                        textPaint.setShadowLayer(5.0f, 2.0f, 2.0f, Color.rgb(15, 15, 15));

                        if (isitalic == true && isisbold == true) {
                            Typeface tf = Typeface.createFromAsset(context.getResources().getAssets(), "Fonts/PTF76F.ttf");
                            textPaint.setTypeface(tf);
                        } else if (isitalic == true) {
                            Typeface tf = Typeface.createFromAsset(context.getResources().getAssets(), "Fonts/PTF56F.ttf");
                            textPaint.setTypeface(tf);
                        } else if (isisbold == true) {
                            Typeface tf = Typeface.createFromAsset(context.getResources().getAssets(), "Fonts/PTF75F.ttf");
                            textPaint.setTypeface(tf);
                        } else {
                            Typeface tf = Typeface.createFromAsset(context.getResources().getAssets(), "Fonts/PTF55F.ttf");
                            textPaint.setTypeface(tf);
                        }

                        String o4 = o2;
                        // Fitting starts at 128 px and uses the same padding and height rule as
                        // the name boxes.
                        float font_size_d = 128;
                        StaticLayout staticLayout = null;
                        float padding = 4.00f;
                        float padding_left = 4.00f;
                        float padding_right = 8.00f;

                        if (w <= 0) w = 1.00f;
                        // shrink the font until the text fits the box
                        while (font_size_d >= 10) {
                            textPaint.setTextSize(font_size_d);

                            if (align == 1) {

                                if (isitalic == true) {
                                    staticLayout = new StaticLayout(o4, textPaint, (int) ((float) ww - padding_right * real_ww / w), Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
                                } else {
                                    staticLayout = new StaticLayout(o4, textPaint, (int) ((float) ww - padding_left * real_ww / w), Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
                                }

                            } else if (align == 2) {
                                if (isitalic == true) {
                                    staticLayout = new StaticLayout(o4, textPaint, (int) ((float) ww - padding_right * real_ww / w), Alignment.ALIGN_OPPOSITE, 1.0f, 0.0f, true);
                                } else {
                                    staticLayout = new StaticLayout(o4, textPaint, (int) ((float) ww - padding_left * real_ww / w), Alignment.ALIGN_OPPOSITE, 1.0f, 0.0f, true);
                                }
                            } else {
                                if (isitalic == true) {
                                    staticLayout = new StaticLayout(o4, textPaint, (int) ((float) ww - padding_right * real_ww / w), Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);//Normal
                                } else {
                                    staticLayout = new StaticLayout(o4, textPaint, (int) ((float) ww - padding_left * real_ww / w), Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);//Normal
                                }

                            }

                            if (staticLayout.getHeight() <= (hh - padding * real_hh / h)) break;
                            font_size_d = font_size_d - 0.5f;
                        }

                        if (!backgnd_color.equals("#00000000")) {
                            Paint paint = new Paint();
                            paint.setAntiAlias(true);
                            int alpha = 136;
                            int red = 64;
                            int green = 64;
                            int blue = 64;
                            paint.setARGB(alpha, red, green, blue);

                            RectF rf = new RectF();
                            rf.set(x, y, x + ww, y + hh);
                            canvas_1.drawRoundRect(rf, 10, 10, paint);
                        }

                        canvas_1.save();
                        if (align == 2) {
                            canvas_1.translate(x + ww / 2 - (ww - real_ww / w) / 2, y + hh / 2 - staticLayout.getHeight() / 2.0f);
                        } else {
                            canvas_1.translate(x + ww / 2 - (ww - padding_left * real_ww / w) / 2, y + hh / 2 - staticLayout.getHeight() / 2.0f);
                        }

                        staticLayout.draw(canvas_1);
                        canvas_1.restore();
                    }

                }

                // The date box formats its content by style. Style 0 or an unknown number draws
                // event_date on one line; styles 1 to 5 build two or three rows from eventDetail's
                // masa, hari and tarikh keys.
                if (values.containsKey("event_date")) {
                    MixedArray event_date_2 = values.getArray("event_date");

                    float w = event_date_2.getFloat("width");
                    if (w <= 0) {
                        w = 1.00f;
                    }
                    float h = event_date_2.getFloat("height");
                    if (h <= 0) {
                        h = 1.00f;
                    }

                    float x = event_date_2.getFloat("x") * real_ww / w;
                    float y = event_date_2.getFloat("y") * real_hh / h;
                    // h_value keeps the unscaled design height; only the cancel badge uses it, for
                    // its vertical position.
                    float h_value = event_date_2.getFloat("h");
                    float ww = event_date_2.getFloat("w") * real_ww / w;
                    float hh = h_value * real_hh / h;

                    // style is read with getInt; an absent key leaves 0, the single-line layout.
                    int style_number = 0;
                    if (event_date_2.containsKey("style")) {
                        style_number = event_date_2.getInt("style");
                    }

                    // Style 4 needs week_of_month; when it is missing, the box falls back to style
                    // 0, one line of event_date. For DAY events the lookup is skipped, so style 4
                    // keeps its number and its week row shows only its label.
                    String hhari = "";
                    if (opt.equals("DAY") == false) {
                        if (style_number == 4) {
                            if (eventDetail.containsKey("week_of_month")) {
                                hhari = eventDetail.getString("week_of_month");
                            } else style_number = 0;
                        }
                    }

                    String backgnd_color = "#00000000";
                    if (event_date_2.containsKey("backgnd_color")) {
                        backgnd_color = event_date_2.getString("backgnd_color");
                    }

                    boolean isVisible = false;
                    if (event_date_2.containsKey("visible")) {
                        String visible = event_date_2.getString("visible");
                        if (visible.equals("0")) {
                            isVisible = false;
                        } else isVisible = true;
                    } else isVisible = true;

                    //Draw Text
                    if (isVisible == true) {
                        boolean isitalic = false;
                        if (event_date_2.containsKey("italic")) {
                            String italic = event_date_2.getString("italic");
                            if (italic.equals("1")) {
                                isitalic = true;
                            } else isitalic = false;
                        } else isitalic = false;

                        boolean isisbold = true;
                        if (event_date_2.containsKey("bold")) {
                            String bold = event_date_2.getString("bold");
                            if (bold.equals("0")) {
                                isisbold = false;
                            } else isisbold = true;
                        } else isisbold = true;
                        int align = 0;//Normal

                        if (event_date_2.containsKey("align")) {
                            String id = event_date_2.getString("align");
                            if (id.equals("1")) {
                                align = 1;
                            } else if (id.equals("2")) {
                                align = 2;
                            } else {
                                align = 0;//Normal
                            }
                        }

                        Log.d("event_details", "event_date:" + event_date__ + " align:" + align + " bold:" + isisbold + " italic:" + isitalic);

                        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                        String crl_name = "#00000000";
                        if (event_date_2.containsKey("color")) {
                            crl_name = event_date_2.getString("color");
                            textPaint.setColor(Color.parseColor(crl_name));
                        } else textPaint.setColor(Color.WHITE);

                        textPaint.setShadowLayer(5.0f, 2.0f, 2.0f, Color.rgb(15, 15, 15));

                        if (isitalic == true && isisbold == true) {
                            Typeface tf = Typeface.createFromAsset(context.getResources().getAssets(), "Fonts/PTF76F.ttf");
                            textPaint.setTypeface(tf);
                        } else if (isitalic == true) {
                            Typeface tf = Typeface.createFromAsset(context.getResources().getAssets(), "Fonts/PTF56F.ttf");
                            textPaint.setTypeface(tf);
                        } else if (isisbold == true) {
                            Typeface tf = Typeface.createFromAsset(context.getResources().getAssets(), "Fonts/PTF75F.ttf");
                            textPaint.setTypeface(tf);
                        } else {
                            Typeface tf = Typeface.createFromAsset(context.getResources().getAssets(), "Fonts/PTF55F.ttf");
                            textPaint.setTypeface(tf);
                        }

                        // First fit, for the single-line style: event_date starts at 138 px and
                        // shrinks until it fits on one line; its height is not checked against the
                        // box.
                        String o4 = event_date__;
                        float font_size_d = 138;
                        StaticLayout staticLayout = null;
                        // The date uses a single padding of 1 design unit for both its width and
                        // its origin, regardless of italics.
                        float padding = 1.00f;

                        // shrink the font until the date fits on one line
                        while (font_size_d >= 10) {
                            textPaint.setTextSize(font_size_d);

                            if (w <= 0) w = 1.00f;

                            if (align == 1) {
                                staticLayout = new StaticLayout(o4, textPaint, (int) ((float) ww - padding * real_ww / w), Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
                            } else if (align == 2) {
                                staticLayout = new StaticLayout(o4, textPaint, (int) ((float) ww - padding * real_ww / w), Alignment.ALIGN_OPPOSITE, 1.0f, 0.0f, true);
                            } else {
                                staticLayout = new StaticLayout(o4, textPaint, (int) ((float) ww - padding * real_ww / w), Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);//Normal
                            }

                            if (staticLayout.getLineCount() == 1) break;
                            font_size_d = font_size_d - 0.5f;
                        }

                        if (!backgnd_color.equals("#00000000")) {
                            Paint paint = new Paint();
                            paint.setAntiAlias(true);
                            int alpha = 136;
                            int red = 64;
                            int green = 64;
                            int blue = 64;
                            paint.setARGB(alpha, red, green, blue);

                            RectF rf = new RectF();
                            rf.set(x, y, x + ww, y + hh);
                            canvas_1.drawRoundRect(rf, 10, 10, paint);
                        }

                        // Every styled branch closes this save after its first row and then opens
                        // one more for later rows. The restore after the branches closes whichever
                        // save is still open, so the stack stays balanced on every path.
                        canvas_1.save();

                        //style_number
                        if (style_number == 1 || style_number == 2) {
                            // Styles 1 and 2 share three rows. Style 2 replaces the labels with
                            // two spaces, so only the values show.
                            String tk_masa, tk_hari, tk_tarikh;

                            if (style_number == 2) {
                                tk_masa = "  ";
                                tk_hari = "  ";
                                tk_tarikh = "  ";
                            } else {
                                tk_masa = "MASA:  ";
                                tk_hari = "HARI:  ";
                                tk_tarikh = "TARIKH:  ";
                            }

                            if (eventDetail.containsKey("masa")) {
                                // The time is appended only when "hari" is present and non-empty.
                                if (eventDetail.containsKey("hari") && eventDetail.getString("hari").length() > 0) {
                                    tk_masa = tk_masa + eventDetail.getString("masa");
                                }
                            }

                            if (eventDetail.containsKey("hari")) {
                                tk_hari = tk_hari + eventDetail.getString("hari");
                            }

                            if (eventDetail.containsKey("tarikh")) {
                                tk_tarikh = tk_tarikh + eventDetail.getString("tarikh");
                            }

                            // Rows are one third of the box height, or one half for DAY events.
                            // Example: hh = 90 px gives hi = 30, with row centres at y + 15, y +
                            // 45 and y + 75.
                            float hi = hh / 3;
                            if (opt.equals("DAY")) {
                                hi = (hh / 2);
                            }

                            o4 = tk_masa;
                            font_size_d = 138;

                            while (font_size_d >= 10) {
                                textPaint.setTextSize(font_size_d);

                                if (align == 1) {
                                    staticLayout = new StaticLayout(o4, textPaint, (int) ((float) ww - padding * real_ww / w), Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
                                } else if (align == 2) {
                                    staticLayout = new StaticLayout(o4, textPaint, (int) ((float) ww - padding * real_ww / w), Alignment.ALIGN_OPPOSITE, 1.0f, 0.0f, true);
                                } else {
                                    staticLayout = new StaticLayout(o4, textPaint, (int) ((float) ww - padding * real_ww / w), Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);//Normal
                                }

                                // A row fits only when it is one line and no taller than 98% of
                                // the row height; the loop stops only when both conditions hold.
                                if (staticLayout.getHeight() <= (hi * 0.98f))
                                    if (staticLayout.getLineCount() == 1) break;
                                font_size_d = font_size_d - 0.5f;
                            }
                            // x_pos_d works out to x + 0.5 × real_ww / w and is reused for every
                            // row of this style.
                            float x_pos_d = x + ww / 2 - (ww - padding * real_ww / w) / 2;
                            float y_pos_d = y + hi / 2;
                            canvas_1.translate(x_pos_d, y_pos_d - staticLayout.getHeight() / 2.0f);

                            staticLayout.draw(canvas_1);
                            // Closes the save opened before the style branches. This undoes the
                            // first row's translation, so the next row is positioned from the
                            // canvas origin again.
                            canvas_1.restore();

                            o4 = tk_hari;
                            font_size_d = 138;
                            while (font_size_d >= 10) {
                                textPaint.setTextSize(font_size_d);

                                if (align == 1) {
                                    staticLayout = new StaticLayout(o4, textPaint, (int) ((float) ww - padding * real_ww / w), Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
                                } else if (align == 2) {
                                    staticLayout = new StaticLayout(o4, textPaint, (int) ((float) ww - padding * real_ww / w), Alignment.ALIGN_OPPOSITE, 1.0f, 0.0f, true);
                                } else {
                                    staticLayout = new StaticLayout(o4, textPaint, (int) ((float) ww - padding * real_ww / w), Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);//Normal
                                }

                                if (staticLayout.getHeight() <= (hi * 0.98f))
                                    if (staticLayout.getLineCount() == 1) break;
                                font_size_d = font_size_d - 0.5f;
                            }
                            // The second row is centred one row height lower, at y + 1.5 × hi.
                            y_pos_d = y + hi + hi / 2;

                            canvas_1.save();
                            canvas_1.translate(x_pos_d, y_pos_d - staticLayout.getHeight() / 2.0f);

                            staticLayout.draw(canvas_1);
                            canvas_1.restore();

                            // The restore after the style branches closes this save.
                            canvas_1.save();
                            o4 = tk_tarikh;
                            font_size_d = 138;
                            while (font_size_d >= 10) {
                                textPaint.setTextSize(font_size_d);

                                if (align == 1) {
                                    staticLayout = new StaticLayout(o4, textPaint, (int) ((float) ww - padding * real_ww / w), Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
                                } else if (align == 2) {
                                    staticLayout = new StaticLayout(o4, textPaint, (int) ((float) ww - padding * real_ww / w), Alignment.ALIGN_OPPOSITE, 1.0f, 0.0f, true);
                                } else {
                                    staticLayout = new StaticLayout(o4, textPaint, (int) ((float) ww - padding * real_ww / w), Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);//Normal
                                }

                                if (staticLayout.getHeight() <= (hi * 0.98f))
                                    if (staticLayout.getLineCount() == 1) break;
                                font_size_d = font_size_d - 0.5f;
                            }
                            // The third row is centred at y + 2.5 × hi; its translation stays in
                            // effect until the shared restore below.
                            y_pos_d = hi * 2 + y + hi / 2;

                            canvas_1.translate(x_pos_d, y_pos_d - staticLayout.getHeight() / 2.0f);
                            staticLayout.draw(canvas_1);

                        } else if (style_number == 3) {

                            // Style 3 uses two half-height rows, each prefixed by a single space.
                            // The first is masa, followed by ", " and hari when hari is non-empty;
                            // the second is tarikh. Example: masa "X" and hari "Y" give " X, Y".
                            String tk_masa, tk_tarikh;
                            tk_masa = " ";
                            tk_tarikh = " ";
                            float hi = (hh / 2);

                            if (eventDetail.containsKey("masa")) {
                                tk_masa = tk_masa + eventDetail.getString("masa");
                            }

                            if (eventDetail.containsKey("hari")) {
                                if (eventDetail.getString("hari").length() > 0) {
                                    tk_masa = tk_masa + ", " + eventDetail.getString("hari");
                                }
                            }

                            if (eventDetail.containsKey("tarikh")) {
                                tk_tarikh = tk_tarikh + eventDetail.getString("tarikh");
                            }

                            o4 = tk_masa;
                            font_size_d = 138;
                            while (font_size_d >= 10) {
                                textPaint.setTextSize(font_size_d);

                                if (align == 1) {
                                    staticLayout = new StaticLayout(o4, textPaint, (int) ((float) ww - padding * real_ww / w), Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
                                } else if (align == 2) {
                                    staticLayout = new StaticLayout(o4, textPaint, (int) ((float) ww - padding * real_ww / w), Alignment.ALIGN_OPPOSITE, 1.0f, 0.0f, true);
                                } else {
                                    staticLayout = new StaticLayout(o4, textPaint, (int) ((float) ww - padding * real_ww / w), Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);//Normal
                                }

                                if (staticLayout.getHeight() <= (hi * 0.98f))
                                    if (staticLayout.getLineCount() == 1) break;
                                font_size_d = font_size_d - 0.5f;
                            }

                            float x_pos_d = x + ww / 2 - (ww - padding * real_ww / w) / 2;
                            float y_pos_d = y + hi / 2;
                            canvas_1.translate(x_pos_d, y_pos_d - staticLayout.getHeight() / 2.0f);

                            staticLayout.draw(canvas_1);
                            canvas_1.restore();

                            o4 = tk_tarikh;
                            font_size_d = 138;
                            while (font_size_d >= 10) {
                                textPaint.setTextSize(font_size_d);

                                if (align == 1) {
                                    staticLayout = new StaticLayout(o4, textPaint, (int) ((float) ww - padding * real_ww / w), Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
                                } else if (align == 2) {
                                    staticLayout = new StaticLayout(o4, textPaint, (int) ((float) ww - padding * real_ww / w), Alignment.ALIGN_OPPOSITE, 1.0f, 0.0f, true);
                                } else {
                                    staticLayout = new StaticLayout(o4, textPaint, (int) ((float) ww - padding * real_ww / w), Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);//Normal
                                }

                                if (staticLayout.getHeight() <= (hi * 0.98f))
                                    if (staticLayout.getLineCount() == 1) break;
                                font_size_d = font_size_d - 0.5f;
                            }

                            // The second row is centred at y + 1.5 × hi, which is three quarters
                            // of the way down the box since hi = hh/2.
                            y_pos_d = y + hi + hi / 2;

                            canvas_1.save();
                            canvas_1.translate(x_pos_d, y_pos_d - staticLayout.getHeight() / 2.0f);

                            staticLayout.draw(canvas_1);

                        } else if (style_number == 4) {

                            // Style 4's rows are masa (with hari appended unless the event is
                            // DAY), then tarikh, then the week label followed by the week_of_month
                            // value read earlier.
                            String weeeek;
                            String tk_masa, tk_tarikh;
                            float hi = hh / 3;

                            weeeek = "MINGGU:  " + hhari;

                            tk_masa = "MASA:  ";
                            if (eventDetail.containsKey("masa")) {
                                tk_masa = tk_masa + eventDetail.getString("masa");
                            }

                            if (eventDetail.containsKey("hari") && !opt.equals("DAY")) {
                                tk_masa = tk_masa + ", " + eventDetail.getString("hari");
                            }

                            tk_tarikh = "TARIKH:  ";
                            if (eventDetail.containsKey("tarikh")) {
                                tk_tarikh = tk_tarikh + eventDetail.getString("tarikh");
                            }

                            // The row height is hh/3, or hh/2 for DAY, the same rule as styles 1
                            // and 2.
                            if (opt.equals("DAY")) hi = (hh / 2);

                            o4 = tk_masa;
                            font_size_d = 138;
                            while (font_size_d >= 10) {
                                textPaint.setTextSize(font_size_d);

                                if (align == 1) {
                                    staticLayout = new StaticLayout(o4, textPaint, (int) ((float) ww - padding * real_ww / w), Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
                                } else if (align == 2) {
                                    staticLayout = new StaticLayout(o4, textPaint, (int) ((float) ww - padding * real_ww / w), Alignment.ALIGN_OPPOSITE, 1.0f, 0.0f, true);
                                } else {
                                    staticLayout = new StaticLayout(o4, textPaint, (int) ((float) ww - padding * real_ww / w), Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);//Normal
                                }

                                if (staticLayout.getHeight() <= (hi * 0.98f))
                                    if (staticLayout.getLineCount() == 1) break;
                                font_size_d = font_size_d - 0.5f;
                            }
                            float x_pos_d = x + ww / 2 - (ww - padding * real_ww / w) / 2;
                            float yyy = hi / 2;
                            // The first row's vertical centre is written as y + yyy, with yyy =
                            // hi/2; this gives the same position as the other styles.
                            canvas_1.translate(x_pos_d, y + yyy - staticLayout.getHeight() / 2.0f);

                            staticLayout.draw(canvas_1);
                            canvas_1.restore();

                            o4 = tk_tarikh;

                            font_size_d = 138;
                            while (font_size_d >= 10) {
                                textPaint.setTextSize(font_size_d);

                                if (align == 1) {
                                    staticLayout = new StaticLayout(o4, textPaint, (int) ((float) ww - padding * real_ww / w), Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
                                } else if (align == 2) {
                                    staticLayout = new StaticLayout(o4, textPaint, (int) ((float) ww - padding * real_ww / w), Alignment.ALIGN_OPPOSITE, 1.0f, 0.0f, true);
                                } else {
                                    staticLayout = new StaticLayout(o4, textPaint, (int) ((float) ww - padding * real_ww / w), Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);//Normal
                                }

                                if (staticLayout.getHeight() <= (hi * 0.98f))
                                    if (staticLayout.getLineCount() == 1) break;
                                font_size_d = font_size_d - 0.5f;
                            }
                            float y_pos_d = y + hi + hi / 2;

                            canvas_1.save();
                            canvas_1.translate(x_pos_d, y_pos_d - staticLayout.getHeight() / 2.0f);

                            staticLayout.draw(canvas_1);
                            canvas_1.restore();

                            o4 = weeeek;

                            font_size_d = 138;
                            while (font_size_d >= 10) {
                                textPaint.setTextSize(font_size_d);

                                if (align == 1) {
                                    staticLayout = new StaticLayout(o4, textPaint, (int) ((float) ww - padding * real_ww / w), Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
                                } else if (align == 2) {
                                    staticLayout = new StaticLayout(o4, textPaint, (int) ((float) ww - padding * real_ww / w), Alignment.ALIGN_OPPOSITE, 1.0f, 0.0f, true);
                                } else {
                                    staticLayout = new StaticLayout(o4, textPaint, (int) ((float) ww - padding * real_ww / w), Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);//Normal
                                }

                                if (staticLayout.getHeight() <= (hi * 0.98f))
                                    if (staticLayout.getLineCount() == 1) break;
                                font_size_d = font_size_d - 0.5f;
                            }

                            y_pos_d = hi * 2 + y + hi / 2;

                            canvas_1.save();

                            canvas_1.translate(x_pos_d, y_pos_d - staticLayout.getHeight() / 2.0f);

                            staticLayout.draw(canvas_1);

                        } else if (style_number == 5) {
                            // Style 5's rows are masa, then hari (left as the bare label for DAY
                            // events), then the week label. For DAY events the third row shows
                            // tarikh instead, or nothing when tarikh is absent.
                            String weeeek;
                            String tk_masa, tk_hari;
                            float hi = hh / 3;

                            weeeek = "MINGGU:  " + hhari;

                            tk_masa = "MASA:  ";
                            if (eventDetail.containsKey("masa")) {
                                tk_masa = tk_masa + eventDetail.getString("masa");
                            }

                            tk_hari = "HARI:  ";
                            if (eventDetail.containsKey("hari") && !opt.equals("DAY")) {
                                tk_hari = tk_hari + eventDetail.getString("hari");
                            }

                            if (opt.equals("DAY")) weeeek = eventDetail.containsKey("tarikh") ? eventDetail.getString("tarikh") : "";

                            if (opt.equals("DAY")) hi = (hh / 2);

                            o4 = tk_masa;
                            font_size_d = 138;
                            while (font_size_d >= 10) {
                                textPaint.setTextSize(font_size_d);

                                if (align == 1) {
                                    staticLayout = new StaticLayout(o4, textPaint, (int) ((float) ww - padding * real_ww / w), Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
                                } else if (align == 2) {
                                    staticLayout = new StaticLayout(o4, textPaint, (int) ((float) ww - padding * real_ww / w), Alignment.ALIGN_OPPOSITE, 1.0f, 0.0f, true);
                                } else {
                                    staticLayout = new StaticLayout(o4, textPaint, (int) ((float) ww - padding * real_ww / w), Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);//Normal
                                }

                                if (staticLayout.getHeight() <= (hi * 0.98f))
                                    if (staticLayout.getLineCount() == 1) break;
                                font_size_d = font_size_d - 0.5f;
                            }
                            float x_pos_d = x + ww / 2 - (ww - padding * real_ww / w) / 2;
                            float yyy = hi / 2;
                            canvas_1.translate(x_pos_d, y + yyy - staticLayout.getHeight() / 2.0f);

                            staticLayout.draw(canvas_1);
                            canvas_1.restore();

                            o4 = tk_hari;

                            font_size_d = 138;
                            while (font_size_d >= 10) {
                                textPaint.setTextSize(font_size_d);

                                if (align == 1) {
                                    staticLayout = new StaticLayout(o4, textPaint, (int) ((float) ww - padding * real_ww / w), Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
                                } else if (align == 2) {
                                    staticLayout = new StaticLayout(o4, textPaint, (int) ((float) ww - padding * real_ww / w), Alignment.ALIGN_OPPOSITE, 1.0f, 0.0f, true);
                                } else {
                                    staticLayout = new StaticLayout(o4, textPaint, (int) ((float) ww - padding * real_ww / w), Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);//Normal
                                }

                                if (staticLayout.getHeight() <= (hi * 0.98f))
                                    if (staticLayout.getLineCount() == 1) break;
                                font_size_d = font_size_d - 0.5f;
                            }
                            float y_pos_d = y + hi + hi / 2;

                            canvas_1.save();
                            canvas_1.translate(x_pos_d, y_pos_d - staticLayout.getHeight() / 2.0f);

                            staticLayout.draw(canvas_1);
                            canvas_1.restore();

                            o4 = weeeek;

                            font_size_d = 138;
                            while (font_size_d >= 10) {
                                textPaint.setTextSize(font_size_d);

                                if (align == 1) {
                                    staticLayout = new StaticLayout(o4, textPaint, (int) ((float) ww - padding * real_ww / w), Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
                                } else if (align == 2) {
                                    staticLayout = new StaticLayout(o4, textPaint, (int) ((float) ww - padding * real_ww / w), Alignment.ALIGN_OPPOSITE, 1.0f, 0.0f, true);
                                } else {
                                    staticLayout = new StaticLayout(o4, textPaint, (int) ((float) ww - padding * real_ww / w), Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);//Normal
                                }

                                if (staticLayout.getHeight() <= (hi * 0.98f))
                                    if (staticLayout.getLineCount() == 1) break;
                                font_size_d = font_size_d - 0.5f;
                            }

                            y_pos_d = hi * 2 + y + hi / 2;

                            canvas_1.save();
                            canvas_1.translate(x_pos_d, y_pos_d - staticLayout.getHeight() / 2.0f);

                            staticLayout.draw(canvas_1);

                        } else {

                            // Default style: the one-line event_date layout from the first fit,
                            // centred vertically in the box and offset 0.5 scaled units from its
                            // left edge.
                            canvas_1.translate(x + ww / 2 - (ww - padding * real_ww / w) / 2, y + hh / 2 - staticLayout.getHeight() / 2.0f);

                            staticLayout.draw(canvas_1);
                        }

                        // Closes the single save left open on every style path, which restores the
                        // untranslated canvas before the badge.
                        canvas_1.restore();

                        // cancel badge
                        if (eventDetail.containsKey("cancel")) {
                            // The cancel badge is drawn only inside a visible date box, and only
                            // when eventDetail's cancel value is exactly "1".
                            String cancel = eventDetail.getString("cancel");
                            if (cancel != null) {
                                if (cancel.equals("1")) {
                                    Paint paint = new Paint();
                                    paint.setARGB(212, 256, 0, 0);
                                    paint.setAntiAlias(true);
                                    paint.setColor(Color.rgb(255, 0, 0));
                                    paint.setStyle(Paint.Style.FILL);
                                    // The SRC_IN filter replaces the paint's colour with
                                    // 0x9eff0000, scaled by the paint's alpha. That alpha is
                                    // opaque after setColor, so the fill is translucent red
                                    // whatever colour was set before.
                                    paint.setColorFilter(new PorterDuffColorFilter(0x9eff0000, PorterDuff.Mode.SRC_IN));
                                    // The badge centre is 150 design units right of the box's left
                                    // edge and 10 units above its top, with a radius of 50 units.
                                    // Example: at scale 0.5 on both axes, a box at (100, 200) puts
                                    // the centre at (175, 195) with a 25 px radius.
                                    float x_dddd = x + 150 * real_ww / w;
                                    float y_off = 10 * real_hh / h;
                                    float y_dddd = y - y_off;
                                    canvas_1.drawCircle(x_dddd, y_dddd, 50 * real_ww / w, paint);

                                    // The badge text reuses the date box's bold and italic choice
                                    // for its typeface.
                                    if (isitalic == true && isisbold == true) {
                                        Typeface tf = Typeface.createFromAsset(context.getResources().getAssets(), "Fonts/PTF76F.ttf");
                                        textPaint.setTypeface(tf);
                                    } else if (isitalic == true) {
                                        Typeface tf = Typeface.createFromAsset(context.getResources().getAssets(), "Fonts/PTF56F.ttf");
                                        textPaint.setTypeface(tf);
                                    } else if (isisbold == true) {
                                        Typeface tf = Typeface.createFromAsset(context.getResources().getAssets(), "Fonts/PTF75F.ttf");
                                        textPaint.setTypeface(tf);
                                    } else {
                                        Typeface tf = Typeface.createFromAsset(context.getResources().getAssets(), "Fonts/PTF55F.ttf");
                                        textPaint.setTypeface(tf);
                                    }

                                    textPaint.setColor(Color.YELLOW);

                                    // The badge text is yellow. It starts at 98 px and shrinks
                                    // until cancel_text fits one centred line within 200 design
                                    // units.
                                    font_size_d = 98;

                                    while (font_size_d >= 10) {
                                        textPaint.setTextSize(font_size_d);

                                        String cancel_text = eventDetail.getString("cancel_text");
                                        staticLayout = new StaticLayout(cancel_text, textPaint, (int) (200 * real_ww / w), Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
                                        if (staticLayout.getLineCount() == 1) {
                                            break;
                                        }
                                        font_size_d = font_size_d - 0.5f;
                                    }

                                    int ang = -30;
                                    canvas_1.save();
                                    // The rotation is applied about the badge centre before the
                                    // translation, so the translation is measured along the
                                    // rotated axes. The text comes out tilted 30 degrees
                                    // counterclockwise.
                                    canvas_1.rotate(ang, x_dddd, y_dddd);

                                    // The text is centred horizontally on the badge centre.
                                    // Vertically it uses y + h_value/2 − y_off, where h_value is
                                    // the unscaled design height.
                                    canvas_1.translate(x_dddd - staticLayout.getWidth() / 2.0f, y + h_value / 2 - y_off - staticLayout.getHeight() / 2.0f);

                                    staticLayout.draw(canvas_1);
                                    canvas_1.restore();

                                }
                            }

                        }

                    }

                }

            }

            // For Items
            if (eventDetail.containsKey("items")) {
                // Items are drawn after every values box, so they paint over those boxes, and they
                // are drawn whether or not a values map exists.
                MixedArray items = eventDetail.getArray("items");

                // The list order is the drawing order, so later items cover earlier ones. Each
                // access looks the item up again with getArray(dd).
                for (int dd = 0; dd < items.size(); dd++) {

                    boolean arabic_text_yes = false;
                    String text_item = "";
                    if (items.getArray(dd).containsKey("text")) {
                        text_item = items.getArray(dd).getString("text");
                    }
                    String color_string = "#00000000";
                    if (items.getArray(dd).containsKey("backgnd_color")) {
                        color_string = items.getArray(dd).getString("backgnd_color");
                    }

                    Log.d("items", "text:" + text_item);

                    if (items.getArray(dd).containsKey("arabic_text")) {
                        String arabic_text = items.getArray(dd).getString("arabic_text");
                        if (arabic_text.equals("1")) {
                            arabic_text_yes = true;
                        } else arabic_text_yes = false;
                    } else arabic_text_yes = false;

                    // Here the names swap roles compared with the boxes above: ww and hh are the
                    // item's design size, and w and h its size in pixels. Non-positive design
                    // sizes become 1 so the divisions stay defined.
                    float ww = items.getArray(dd).getFloat("width");
                    float hh = items.getArray(dd).getFloat("height");

                    if (ww <= 0) {
                        ww = 1.00f;
                    }
                    if (hh <= 0) {
                        hh = 1.00f;
                    }

                    // Example: x = 500 in a 2000-unit-wide design on a 1000 px bitmap lands at 250
                    // px.
                    float x = items.getArray(dd).getFloat("x") * real_ww / ww;
                    float y = items.getArray(dd).getFloat("y") * real_hh / hh;
                    float w = items.getArray(dd).getFloat("w") * real_ww / ww;
                    float h = items.getArray(dd).getFloat("h") * real_hh / hh;

                    // image item
                    if (items.getArray(dd).containsKey("type") && items.getArray(dd).getString("type").equals("image")) {
                        items.getArray(dd).getString("fileloc");
                        String attach_id2 = items.getArray(dd).getString("attach_id");

                        Log.d("stock_image", "draw :" + attach_id2 + " fileloc:" + attach_id2);

                        BravivexApplication.get_external_path();

                        // An image item is drawn only when it has a file URL and the download
                        // decodes. It is then stretched to exactly w × h pixels, and no visibility
                        // check applies.
                        if (items.getArray(dd).containsKey("file")) {
                            String link = items.getArray(dd).getString("file");

                            Log.d("stock_image", "draw :" + attach_id2 + " fileloc:" + attach_id2 + " x:" + x + " y:" + y);

                            mUri = link;
                            Bitmap myBitmap = getbitmap();
                            if (myBitmap != null) {
                                Log.d("stock_image", "draw :" + attach_id2 + " fileloc:" + attach_id2 + " x:" + x + " y:" + y + " ok" + " real_w:" + w + " real_h:" + h);
                                // scaleBitmap needs w and h of at least 1 px, because
                                // Bitmap.createBitmap rejects zero sizes. An item smaller than a
                                // pixel after scaling throws here.
                                Bitmap scaledBitmap = scaleBitmap(myBitmap, (int) w, (int) h);
                                Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

                                canvas_1.drawBitmap(scaledBitmap, x, y, paint);

                                // Only the scaled copy is recycled after drawing.
                                scaledBitmap.recycle();

                            }
                        }

                    } else {

                        // Text items are visible unless visible is "0".
                        boolean isVisible = false;
                        if (items.getArray(dd).containsKey("visible")) {
                            String visible = items.getArray(dd).getString("visible");
                            if (visible.equals("0")) {
                                isVisible = false;
                            } else isVisible = true;
                        } else isVisible = true;

                        if (isVisible == true) {

                            //Draw Text
                            boolean isitalic = false;
                            // Text items accept two vocabularies. style "italic" and weight "bold"
                            // are read first; then italic "1" can add italics and bold "0" can
                            // remove bold. Unlike the values boxes, bold is off by default.
                            boolean isisbold = false;
                            if (items.getArray(dd).containsKey("style")) {
                                String style = items.getArray(dd).getString("style");
                                if (style.equals("italic")) {
                                    isitalic = true;
                                } else isitalic = false;
                            } else isitalic = false;

                            if (items.getArray(dd).containsKey("weight")) {
                                String weight = items.getArray(dd).getString("weight");
                                if (weight.equals("bold")) {
                                    isisbold = true;
                                } else isisbold = false;
                            } else isisbold = false;

                            // This check only turns italics on; any value other than "1" keeps the
                            // result from style.
                            if (items.getArray(dd).containsKey("italic")) {
                                String italic = items.getArray(dd).getString("italic");
                                if (italic.equals("1")) {
                                    isitalic = true;
                                }
                            }

                            // This check only clears bold; any value other than "0" keeps the
                            // result from weight.
                            if (items.getArray(dd).containsKey("bold")) {
                                String bold = items.getArray(dd).getString("bold");
                                if (bold.equals("0")) {
                                    isisbold = false;
                                }
                            }

                            int align = 0;//Normal

                            if (items.getArray(dd).containsKey("align")) {
                                String id = items.getArray(dd).getString("align");
                                if (id.equals("1")) {
                                    align = 1;
                                } else if (id.equals("2")) {
                                    align = 2;
                                } else {
                                    align = 0;//Normal
                                }
                            }

                            TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

                            String crl_name = "#00000000";
                            if (items.getArray(dd).containsKey("color")) {
                                crl_name = items.getArray(dd).getString("color");
                                textPaint.setColor(Color.parseColor(crl_name));
                            } else textPaint.setColor(Color.WHITE);

                            textPaint.setShadowLayer(5.0f, 2.0f, 2.0f, Color.rgb(15, 15, 15));

                            // arabic_text "1" switches to one asset font and asks Typeface.create
                            // for its bold, italic or bold-italic variant. Other items use the
                            // four-file mapping shared with the values boxes.
                            if (arabic_text_yes == true) {

                                Typeface tf;

                                tf = Typeface.createFromAsset(context.getResources().getAssets(), "Fonts/Al_Mushaf.ttf");
                                if (isitalic == true && isisbold == true) {
                                    textPaint.setTypeface(Typeface.create(tf, Typeface.BOLD_ITALIC));
                                } else if (isitalic == true) {
                                    textPaint.setTypeface(Typeface.create(tf, Typeface.ITALIC));
                                } else if (isisbold == true) {
                                    textPaint.setTypeface(Typeface.create(tf, Typeface.BOLD));
                                } else {
                                    textPaint.setTypeface(tf);
                                }

                            } else {

                                if (isitalic == true && isisbold == true) {
                                    Typeface tf = Typeface.createFromAsset(context.getResources().getAssets(), "Fonts/PTF76F.ttf");
                                    textPaint.setTypeface(tf);
                                } else if (isitalic == true) {
                                    Typeface tf = Typeface.createFromAsset(context.getResources().getAssets(), "Fonts/PTF56F.ttf");
                                    textPaint.setTypeface(tf);
                                } else if (isisbold == true) {
                                    Typeface tf = Typeface.createFromAsset(context.getResources().getAssets(), "Fonts/PTF75F.ttf");
                                    textPaint.setTypeface(tf);
                                } else {
                                    Typeface tf = Typeface.createFromAsset(context.getResources().getAssets(), "Fonts/PTF55F.ttf");
                                    textPaint.setTypeface(tf);
                                }
                            }

                            String o4 = text_item;
                            // Item text starts at 138 px and shrinks until its wrapped height fits
                            // the item's pixel height minus 4 scaled units.
                            int ori_font_size = 138;
                            float font_size_d = ori_font_size;
                            Layout staticLayout = null;

                            float padding = 4.00f;
                            float padding_left = 4.00f;
                            float padding_right = 8.00f;

                            // shrink the font until the text fits the box
                            while (font_size_d >= 10) {
                                textPaint.setTextSize(font_size_d);

                                if (align == 1) {
                                    if (isitalic == true) {
                                        // The wrap width follows the same rule as the values
                                        // boxes, with w as the pixel width: 8 design units of
                                        // padding for italics, 4 otherwise.
                                        staticLayout = new StaticLayout(o4, textPaint, (int) ((float) w - padding_right * real_ww / ww), Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
                                    } else {
                                        staticLayout = new StaticLayout(o4, textPaint, (int) ((float) w - padding_left * real_ww / ww), Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
                                    }

                                } else if (align == 2) {

                                    if (isitalic == true) {
                                        staticLayout = new StaticLayout(o4, textPaint, (int) ((float) w - padding_right * real_ww / ww), Alignment.ALIGN_OPPOSITE, 1.0f, 0.0f, true);
                                    } else {
                                        staticLayout = new StaticLayout(o4, textPaint, (int) ((float) w - padding_left * real_ww / ww), Alignment.ALIGN_OPPOSITE, 1.0f, 0.0f, true);
                                    }
                                } else {

                                    if (isitalic == true) {
                                        staticLayout = new StaticLayout(o4, textPaint, (int) ((float) w - padding_right * real_ww / ww), Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);//Normal
                                    } else {
                                        staticLayout = new StaticLayout(o4, textPaint, (int) ((float) w - padding_left * real_ww / ww), Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);//Normal
                                    }
                                }

                                if (staticLayout.getHeight() <= (h - padding * real_hh / hh))
                                    break;
                                font_size_d = font_size_d - 0.5f;
                            }

                            // Items use the same grey backdrop trigger as the boxes, but with a
                            // smaller corner radius of 6.
                            if (!color_string.equals("#00000000")) {
                                Paint paint = new Paint();
                                paint.setAntiAlias(true);
                                int alpha = 136;
                                int red = 64;
                                int green = 64;
                                int blue = 64;
                                paint.setARGB(alpha, red, green, blue);

                                RectF rf = new RectF();
                                rf.set(x, y, x + w, y + h);
                                canvas_1.drawRoundRect(rf, 6, 6, paint);
                            }

                            canvas_1.save();

                            // For any alignment other than 2, items start at x + 2 × real_ww / ww.
                            // That uses padding rather than padding_left, but both are 4, so the
                            // offset matches the boxes above.
                            if (align == 2) {
                                canvas_1.translate(x + w / 2 - (w - real_ww / ww) / 2, y + h / 2 - staticLayout.getHeight() / 2.0f);
                            } else {
                                canvas_1.translate(x + w / 2 - (w - padding * real_ww / ww) / 2, y + h / 2 - staticLayout.getHeight() / 2.0f);
                            }

                            staticLayout.draw(canvas_1);
                            canvas_1.restore();

                        }
                    }
                }
            }

            // A null paint composites with default source-over blending. Transparent overlay
            // pixels keep the original image, and drawn boxes cover it.
            new Canvas(bitmap).drawBitmap(overlay, 0, 0, null);
            // The overlay is no longer needed once merged; recycling frees its pixel memory
            // straight away.
            overlay.recycle();
        }

        // Returns the object it received: drawn on when eventDetail was available, unchanged
        // otherwise.
        return bitmap;
    }

    /**
     * Downloads and decodes the image at mUri synchronously on the calling thread. By default
     * Android throws NetworkOnMainThreadException for network access on the main thread, and that
     * is not an IOException. Callers that fetch images through drawCommitte or drawEvent must
     * therefore run off the main thread. Returns null on IOException or when BitmapFactory cannot
     * decode the stream.
     */
    public Bitmap getbitmap() {

        try {

            URL url = new URL(mUri);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // setUseCaches(true) allows the connection to use a response cache if one is
            // installed.
            conn.setUseCaches(true);
            InputStream is = conn.getInputStream();
            try {
                // The finally closes the stream even when decoding throws; decodeStream returns
                // null, rather than throwing, for data that is not an image.
                return BitmapFactory.decodeStream(is);
            } finally {
                is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fetches mUri like getbitmap, but through URL.openStream, and passes the caller's
     * BitmapFactory.Options to the decoder. With inJustDecodeBounds set, decodeStream returns null
     * and only fills in the size fields. Any Exception is logged by message and turned into a null
     * result.
     */
    protected Bitmap decode(BitmapFactory.Options o2) {
        Exception e;
        try {
            InputStream in = new URL(mUri).openStream();
            try {
                return BitmapFactory.decodeStream(in, null, o2);
            } finally {
                in.close();
            }
        } catch (Exception e2) {
            e = e2;
            Log.d("recurring", e.getMessage());
            return null;
        }
    }

    /**
     * Stretches bitmap to exactly wantedWidth × wantedHeight on a new ARGB_8888 bitmap, scaling
     * each axis separately. The source is not recycled, so the caller owns both bitmaps.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth, int wantedHeight) {
        Bitmap output = Bitmap.createBitmap(wantedWidth,
                wantedHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Matrix m = new Matrix();
        // Example: 400×200 into 100×100 gives scaleX 0.25 and scaleY 0.5.
        float scaleY = wantedHeight / (float) bitmap.getHeight();
        float scaleX = wantedWidth / (float) bitmap.getWidth();
        m.setScale(scaleX, scaleY);
        // The vertical offset is zero apart from float rounding, because scaleY already maps the
        // full source height to wantedHeight.
        m.postTranslate(0, (wantedHeight - (bitmap.getHeight() * scaleY)) / 2);
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        canvas.drawBitmap(bitmap, m, paint);
        return output;

    }

}
