package bravivex.waktusolat.com;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.GLRenderer;
import com.bravivex.lib.BravivexApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Renderer that builds the prayer-name label sheet: it draws each label onto a copy of the
 * drawable "imp_images", records where each one went, and writes the result as a PNG.
 */
public class GLActifSolat extends GLRenderer {

    DatabaseHandler mOpenHelper = null;

    /**
     * Lays the labels out left to right in rows, starting at y 801, and wraps to a new row when
     * less than 160 px of width is left. The placement of each label is saved as JSON under the
     * meta key "language"/"draw_param", so readers of that key depend on these key names and this
     * order.
     */
    public void generate_imp_image() {

        String language_txt = "";

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // The language falls back to "english" when no preference has been set yet.
        String lang = preferences.getString("language", "english");

        JSONObject language_json = mOpenHelper.get_language(lang);

        // Looks the drawable up by name, and getIdentifier returns 0 if it does not exist.
        final int imp_id = mContext.getResources().getIdentifier("drawable/imp_images", null, mContext.getPackageName());

        Bitmap imp_imgs = BitmapFactory.decodeResource(mContext.getResources(), imp_id);

        // Decoded resource bitmaps are immutable, and Canvas needs a mutable ARGB_8888 copy to
        // draw on. The original bitmap is left unchanged.
        Bitmap mReq = imp_imgs.copy(Bitmap.Config.ARGB_8888, true);

        if (mReq != null) {

            Paint myPaint = new Paint();
            Canvas myCanvas = new Canvas(mReq);


            final int TEXT_SHEIGHT = 90;
            final int TEXT_SWIDTH = 200;
            int draw_y = 801;

            TextPaint mTextPaint = null;
            StaticLayout mTextLayout = null;
            Rect bounds = new Rect();

            // The font is loaded from assets once and shared by both paints, so the measurements
            // match the drawn glyphs.
            Typeface font = Typeface.createFromAsset(mContext.getResources().getAssets(), "Fonts/Montserrat-Bold.ttf");
            myPaint.setTypeface(font);

            //FONT SIZE
            int FONT_SIZE = 0;
            //some how if language pack in arabic or china what happen eh?
            for (int start = 160; start > 0; start--) {
                myPaint.setTextSize(start);
                myPaint.getTextBounds("TAHAJJUD", 0, 8, bounds);
                // The width counts from the origin: left bearing plus glyph width.
                int x = bounds.left + bounds.width();

                //max width is 270
                if (x < 270) {
                    FONT_SIZE = start;
                    break;
                }
            }

            JSONObject main_dparam = new JSONObject();
            myPaint.setColor(Color.rgb(255, 255, 255));

            mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            mTextPaint.setColor(Color.WHITE);
            mTextPaint.setTypeface(font);

            //TAHAJUD
            float FORCED_TEXT_SIZE = 56.0f;
            // Passing true to get_language uses the English key "Tahajjud". The label is
            // upper-cased before measuring, so it is sized as it will be drawn.
            language_txt = get_language(language_json, "Tahajjud", true).toUpperCase();

            //KEEP reducing size till fits
            while (FORCED_TEXT_SIZE >= 6.0f) {

                mTextPaint.setTextSize(FORCED_TEXT_SIZE);
                // The shadow is set before the layout is built, on every try, so each attempt
                // measures with the same paint state that is used for drawing.
                mTextPaint.setShadowLayer(5.f, 2.f, 2.f, Color.rgb(15, 15, 15));
                // The layout width is 200, so text wider than 200 breaks onto more lines and fails
                // the single-line test. In practice that makes 200 the tighter limit, whatever the
                // 400 or remaining-width check allows.
                mTextLayout = new StaticLayout(language_txt, mTextPaint, TEXT_SWIDTH, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

                //max height allowed is 90
                if (mTextLayout.getHeight() <= TEXT_SHEIGHT && mTextLayout.getLineCount() == 1 && mTextLayout.getLineWidth(0) < 400) {
                    break;
                }

                FORCED_TEXT_SIZE -= 0.5f;
            }

            // A JSONException from put leaves main_dparam holding only the entries added before
            // the failure. It is saved at the end either way.
            try {
                int dormrole_tahajud = 3;
                JSONObject this_dparam = draw_solat_type(mTextLayout, "Tahajjud", language_json, myCanvas, myPaint, draw_y, FONT_SIZE, dormrole_tahajud);
                main_dparam.put("tahajud", this_dparam);

                int current_max_height = this_dparam.optInt("h");

                // The first label is sized against a fixed 400 px limit, not the remaining width,
                // because the row is empty at that point. The next x is the line width plus left
                // offset plus 3 (+1 then +2). For example, a width of 180.6 and a left of 0 give
                // 180 + 1 + 0 + 2 = 183.
                dormrole_tahajud = (int) mTextLayout.getLineWidth(0) + 1 + (int) mTextLayout.getLineLeft(0) + 2;
                float remaining_width = mReq.getWidth() - dormrole_tahajud;

                //reset next to new row
                if (remaining_width < 160) {
                    remaining_width = mReq.getWidth() - 1;
                    dormrole_tahajud = 1;
                    // draw_y only ever grows, and each row starts below the tallest label of the
                    // row above.
                    draw_y += current_max_height + 10;
                }

                //SAHUR
                FORCED_TEXT_SIZE = 56.0f;
                language_txt = get_language(language_json, "Sahur", true).toUpperCase();
                while (FORCED_TEXT_SIZE >= 6.0f) {
                    mTextPaint.setTextSize(FORCED_TEXT_SIZE);
                    mTextPaint.setShadowLayer(5.f, 2.f, 2.f, Color.rgb(15, 15, 15));
                    mTextLayout = new StaticLayout(language_txt, mTextPaint, TEXT_SWIDTH, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

                    // From the second label on, the width limit is the space left on the current
                    // row, so a long translation is shrunk instead of wrapping early.
                    if (mTextLayout.getHeight() <= TEXT_SHEIGHT && mTextLayout.getLineCount() == 1 && mTextLayout.getLineWidth(0) < remaining_width) {
                        break;
                    }

                    FORCED_TEXT_SIZE -= 0.5f;

                }
                // The +2 is the x position handed to draw_solat_type, so each label starts 2 px to
                // the right of the current cursor.
                this_dparam = draw_solat_type(mTextLayout, "Sahur", language_json, myCanvas, myPaint, draw_y, FONT_SIZE, dormrole_tahajud + 2);
                main_dparam.put("sahur", this_dparam);

                // A value of 1 means this label was the first one placed on a new row, so its
                // height replaces the previous row's maximum instead of being compared with it.
                if (dormrole_tahajud == 1) {
                    current_max_height = this_dparam.optInt("h");
                } else if (this_dparam.optInt("h") > current_max_height) {
                    current_max_height = this_dparam.optInt("h");
                }

                // The cursor moves by the width this label actually used, measured from the layout
                // chosen by the shrink loop above. Any change to that loop's fit test therefore
                // changes every later position.
                dormrole_tahajud += (int) mTextLayout.getLineWidth(0) + (int) mTextLayout.getLineLeft(0) + 2;
                remaining_width = mReq.getWidth() - dormrole_tahajud;
                if (remaining_width < 160) {
                    remaining_width = mReq.getWidth() - 1;
                    dormrole_tahajud = 1;
                    draw_y += current_max_height + 10;
                }

                //IMSAK
                FORCED_TEXT_SIZE = 56.0f;
                language_txt = get_language(language_json, "Imsak", true).toUpperCase();
                while (FORCED_TEXT_SIZE >= 6.0f) {
                    mTextPaint.setTextSize(FORCED_TEXT_SIZE);
                    mTextPaint.setShadowLayer(5.f, 2.f, 2.f, Color.rgb(15, 15, 15));
                    mTextLayout = new StaticLayout(language_txt, mTextPaint, TEXT_SWIDTH, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

                    if (mTextLayout.getHeight() <= TEXT_SHEIGHT && mTextLayout.getLineCount() == 1 && mTextLayout.getLineWidth(0) < remaining_width) {
                        break;
                    }

                    FORCED_TEXT_SIZE -= 0.5f;
                }
                this_dparam = draw_solat_type(mTextLayout, "Imsak", language_json, myCanvas, myPaint, draw_y, FONT_SIZE, dormrole_tahajud + 2);
                main_dparam.put("imsak", this_dparam);
                if (dormrole_tahajud == 1) {
                    current_max_height = this_dparam.optInt("h");
                } else if (this_dparam.optInt("h") > current_max_height) {
                    current_max_height = this_dparam.optInt("h");
                }

                dormrole_tahajud += (int) mTextLayout.getLineWidth(0) + (int) mTextLayout.getLineLeft(0) + 2;
                remaining_width = mReq.getWidth() - dormrole_tahajud;
                if (remaining_width < 160) {
                    remaining_width = mReq.getWidth() - 1;
                    dormrole_tahajud = 1;
                    draw_y += current_max_height + 10;
                }

                //SUBUH
                FORCED_TEXT_SIZE = 56.0f;
                language_txt = get_language(language_json, "Subuh", true).toUpperCase();
                while (FORCED_TEXT_SIZE >= 6.0f) {
                    mTextPaint.setTextSize(FORCED_TEXT_SIZE);
                    mTextPaint.setShadowLayer(5.f, 2.f, 2.f, Color.rgb(15, 15, 15));
                    mTextLayout = new StaticLayout(language_txt, mTextPaint, TEXT_SWIDTH, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

                    if (mTextLayout.getHeight() <= TEXT_SHEIGHT && mTextLayout.getLineCount() == 1 && mTextLayout.getLineWidth(0) < remaining_width) {
                        break;
                    }


                    FORCED_TEXT_SIZE -= 0.5f;
                }
                this_dparam = draw_solat_type(mTextLayout, "Subuh", language_json, myCanvas, myPaint, draw_y, FONT_SIZE, dormrole_tahajud + 2);
                // The JSON key is "fajr" while the label key is "Subuh". Code that reads
                // draw_param must use "fajr".
                main_dparam.put("fajr", this_dparam);
                if (dormrole_tahajud == 1) {
                    current_max_height = this_dparam.optInt("h");
                } else if (this_dparam.optInt("h") > current_max_height) {
                    current_max_height = this_dparam.optInt("h");
                }

                dormrole_tahajud += (int) mTextLayout.getLineWidth(0) + (int) mTextLayout.getLineLeft(0) + 2;
                remaining_width = mReq.getWidth() - dormrole_tahajud;
                if (remaining_width < 160) {
                    remaining_width = mReq.getWidth() - 1;
                    dormrole_tahajud = 1;
                    draw_y += current_max_height + 10;
                }

                //SYURUK
                FORCED_TEXT_SIZE = 56.0f;
                language_txt = get_language(language_json, "Syuruk", true).toUpperCase();
                while (FORCED_TEXT_SIZE >= 6.0f) {
                    mTextPaint.setTextSize(FORCED_TEXT_SIZE);
                    mTextPaint.setShadowLayer(5.f, 2.f, 2.f, Color.rgb(15, 15, 15));
                    mTextLayout = new StaticLayout(language_txt, mTextPaint, TEXT_SWIDTH, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

                    if (mTextLayout.getHeight() <= TEXT_SHEIGHT && mTextLayout.getLineCount() == 1 && mTextLayout.getLineWidth(0) < remaining_width) {
                        break;
                    }

                    FORCED_TEXT_SIZE -= 0.5f;
                }
                this_dparam = draw_solat_type(mTextLayout, "Syuruk", language_json, myCanvas, myPaint, draw_y, FONT_SIZE, dormrole_tahajud + 2);
                main_dparam.put("syuruk", this_dparam);
                if (dormrole_tahajud == 1) {
                    current_max_height = this_dparam.optInt("h");
                } else if (this_dparam.optInt("h") > current_max_height) {
                    current_max_height = this_dparam.optInt("h");
                }

                dormrole_tahajud += (int) mTextLayout.getLineWidth(0) + (int) mTextLayout.getLineLeft(0) + 2;
                remaining_width = mReq.getWidth() - dormrole_tahajud;
                if (remaining_width < 160) {
                    remaining_width = mReq.getWidth() - 1;
                    dormrole_tahajud = 1;
                    draw_y += current_max_height + 10;
                }

                //DHUHA
                FORCED_TEXT_SIZE = 56.0f;
                language_txt = get_language(language_json, "Dhuha", true).toUpperCase();
                while (FORCED_TEXT_SIZE >= 6.0f) {
                    mTextPaint.setTextSize(FORCED_TEXT_SIZE);
                    mTextPaint.setShadowLayer(5.f, 2.f, 2.f, Color.rgb(15, 15, 15));
                    mTextLayout = new StaticLayout(language_txt, mTextPaint, TEXT_SWIDTH, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

                    if (mTextLayout.getHeight() <= TEXT_SHEIGHT && mTextLayout.getLineCount() == 1 && mTextLayout.getLineWidth(0) < remaining_width) {
                        break;
                    }

                    FORCED_TEXT_SIZE -= 0.5f;
                }
                this_dparam = draw_solat_type(mTextLayout, "Dhuha", language_json, myCanvas, myPaint, draw_y, FONT_SIZE, dormrole_tahajud + 2);
                main_dparam.put("dhuha", this_dparam);
                if (dormrole_tahajud == 1) {
                    current_max_height = this_dparam.optInt("h");
                } else if (this_dparam.optInt("h") > current_max_height) {
                    current_max_height = this_dparam.optInt("h");
                }

                dormrole_tahajud += (int) mTextLayout.getLineWidth(0) + (int) mTextLayout.getLineLeft(0) + 2;
                remaining_width = mReq.getWidth() - dormrole_tahajud;
                if (remaining_width < 160) {
                    remaining_width = mReq.getWidth() - 1;
                    dormrole_tahajud = 1;
                    draw_y += current_max_height + 10;
                }

                //ZOHOR
                FORCED_TEXT_SIZE = 56.0f;
                language_txt = get_language(language_json, "Zohor", true).toUpperCase();
                while (FORCED_TEXT_SIZE >= 6.0f) {
                    mTextPaint.setTextSize(FORCED_TEXT_SIZE);
                    mTextPaint.setShadowLayer(5.f, 2.f, 2.f, Color.rgb(15, 15, 15));
                    mTextLayout = new StaticLayout(language_txt, mTextPaint, TEXT_SWIDTH, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

                    if (mTextLayout.getHeight() <= TEXT_SHEIGHT && mTextLayout.getLineCount() == 1 && mTextLayout.getLineWidth(0) < remaining_width) {
                        break;
                    }

                    FORCED_TEXT_SIZE -= 0.5f;
                }
                this_dparam = draw_solat_type(mTextLayout, "Zohor", language_json, myCanvas, myPaint, draw_y, FONT_SIZE, dormrole_tahajud + 2);
                main_dparam.put("zohor", this_dparam);
                if (dormrole_tahajud == 1) {
                    current_max_height = this_dparam.optInt("h");
                } else if (this_dparam.optInt("h") > current_max_height) {
                    current_max_height = this_dparam.optInt("h");
                }

                dormrole_tahajud += (int) mTextLayout.getLineWidth(0) + (int) mTextLayout.getLineLeft(0) + 2;
                remaining_width = mReq.getWidth() - dormrole_tahajud;
                if (remaining_width < 160) {
                    remaining_width = mReq.getWidth() - 1;
                    dormrole_tahajud = 1;
                    draw_y += current_max_height + 10;
                }

                //ASAR
                FORCED_TEXT_SIZE = 56.0f;
                language_txt = get_language(language_json, "Asar", true).toUpperCase();
                while (FORCED_TEXT_SIZE >= 6.0f) {
                    mTextPaint.setTextSize(FORCED_TEXT_SIZE);
                    mTextPaint.setShadowLayer(5.f, 2.f, 2.f, Color.rgb(15, 15, 15));
                    mTextLayout = new StaticLayout(language_txt, mTextPaint, TEXT_SWIDTH, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

                    if (mTextLayout.getHeight() <= TEXT_SHEIGHT && mTextLayout.getLineCount() == 1 && mTextLayout.getLineWidth(0) < remaining_width) {
                        break;
                    }

                    FORCED_TEXT_SIZE -= 0.5f;
                }
                this_dparam = draw_solat_type(mTextLayout, "Asar", language_json, myCanvas, myPaint, draw_y, FONT_SIZE, dormrole_tahajud + 2);
                main_dparam.put("asar", this_dparam);
                if (dormrole_tahajud == 1) {
                    current_max_height = this_dparam.optInt("h");
                } else if (this_dparam.optInt("h") > current_max_height) {
                    current_max_height = this_dparam.optInt("h");
                }

                dormrole_tahajud += (int) mTextLayout.getLineWidth(0) + (int) mTextLayout.getLineLeft(0) + 2;
                remaining_width = mReq.getWidth() - dormrole_tahajud;
                if (remaining_width < 160) {
                    remaining_width = mReq.getWidth() - 1;
                    dormrole_tahajud = 1;
                    draw_y += current_max_height + 10;
                }

                //MAGHRIB
                FORCED_TEXT_SIZE = 56.0f;
                language_txt = get_language(language_json, "Maghrib", true).toUpperCase();
                while (FORCED_TEXT_SIZE >= 6.0f) {
                    mTextPaint.setTextSize(FORCED_TEXT_SIZE);
                    mTextPaint.setShadowLayer(5.f, 2.f, 2.f, Color.rgb(15, 15, 15));
                    mTextLayout = new StaticLayout(language_txt, mTextPaint, TEXT_SWIDTH, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

                    if (mTextLayout.getHeight() <= TEXT_SHEIGHT && mTextLayout.getLineCount() == 1 && mTextLayout.getLineWidth(0) < remaining_width) {
                        break;
                    }

                    FORCED_TEXT_SIZE -= 0.5f;
                }
                this_dparam = draw_solat_type(mTextLayout, "Maghrib", language_json, myCanvas, myPaint, draw_y, FONT_SIZE, dormrole_tahajud + 2);
                main_dparam.put("maghrib", this_dparam);
                if (dormrole_tahajud == 1) {
                    current_max_height = this_dparam.optInt("h");
                } else if (this_dparam.optInt("h") > current_max_height) {
                    current_max_height = this_dparam.optInt("h");
                }

                dormrole_tahajud += (int) mTextLayout.getLineWidth(0) + (int) mTextLayout.getLineLeft(0) + 2;
                remaining_width = mReq.getWidth() - dormrole_tahajud;
                if (remaining_width < 160) {
                    remaining_width = mReq.getWidth() - 1;
                    dormrole_tahajud = 1;
                    draw_y += current_max_height + 10;
                }

                //ISYAK
                FORCED_TEXT_SIZE = 56.0f;
                language_txt = get_language(language_json, "Isyak", true).toUpperCase();
                while (FORCED_TEXT_SIZE >= 6.0f) {
                    mTextPaint.setTextSize(FORCED_TEXT_SIZE);
                    mTextPaint.setShadowLayer(5.f, 2.f, 2.f, Color.rgb(15, 15, 15));
                    mTextLayout = new StaticLayout(language_txt, mTextPaint, TEXT_SWIDTH, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

                    if (mTextLayout.getHeight() <= TEXT_SHEIGHT && mTextLayout.getLineCount() == 1 && mTextLayout.getLineWidth(0) < remaining_width) {
                        break;
                    }

                    FORCED_TEXT_SIZE -= 0.5f;
                }
                this_dparam = draw_solat_type(mTextLayout, "Isyak", language_json, myCanvas, myPaint, draw_y, FONT_SIZE, dormrole_tahajud + 2);
                main_dparam.put("isyak", this_dparam);
                if (dormrole_tahajud == 1) {
                    current_max_height = this_dparam.optInt("h");
                } else if (this_dparam.optInt("h") > current_max_height) {
                    current_max_height = this_dparam.optInt("h");
                }

                // Same advance as the += form used above: width plus cursor plus left offset plus
                // 2.
                dormrole_tahajud = (int) mTextLayout.getLineWidth(0) + dormrole_tahajud + (int) mTextLayout.getLineLeft(0) + 2;
                remaining_width = mReq.getWidth() - dormrole_tahajud;
                if (remaining_width < 160) {
                    remaining_width = mReq.getWidth() - 1;
                    dormrole_tahajud = 1;
                    draw_y += current_max_height + 10;
                }

                //JUMA'AT
                FORCED_TEXT_SIZE = 56.0f;
                language_txt = get_language(language_json, "Jumaat", true).toUpperCase();
                while (FORCED_TEXT_SIZE >= 6.0f) {
                    mTextPaint.setTextSize(FORCED_TEXT_SIZE);
                    mTextPaint.setShadowLayer(5.f, 2.f, 2.f, Color.rgb(15, 15, 15));
                    mTextLayout = new StaticLayout(language_txt, mTextPaint, TEXT_SWIDTH, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

                    if (mTextLayout.getHeight() <= TEXT_SHEIGHT && mTextLayout.getLineCount() == 1 && mTextLayout.getLineWidth(0) < remaining_width) {
                        break;
                    }


                    FORCED_TEXT_SIZE -= 0.5f;
                }
                this_dparam = draw_solat_type(mTextLayout, "Jumaat", language_json, myCanvas, myPaint, draw_y, FONT_SIZE, dormrole_tahajud + 2);
                main_dparam.put("jumaat", this_dparam);
                if (dormrole_tahajud == 1) {
                    current_max_height = this_dparam.optInt("h");
                } else if (this_dparam.optInt("h") > current_max_height) {
                    current_max_height = this_dparam.optInt("h");
                }

                dormrole_tahajud = (int) mTextLayout.getLineWidth(0) + dormrole_tahajud + (int) mTextLayout.getLineLeft(0) + 2;
                remaining_width = mReq.getWidth() - dormrole_tahajud;
                if (remaining_width < 160) {
                    remaining_width = mReq.getWidth() - 1;
                    dormrole_tahajud = 1;
                    draw_y += current_max_height + 10;
                }

                //TIME : 03:45
                FORCED_TEXT_SIZE = 56.0f;
                // "03:45" is a sample time used to size and place the time slot, so its box is
                // measured with digits and a colon.
                language_txt = get_language(language_json, "03:45", true).toUpperCase();
                while (FORCED_TEXT_SIZE >= 6.0f) {
                    mTextPaint.setTextSize(FORCED_TEXT_SIZE);
                    mTextPaint.setShadowLayer(5.f, 2.f, 2.f, Color.rgb(15, 15, 15));
                    mTextLayout = new StaticLayout(language_txt, mTextPaint, TEXT_SWIDTH, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

                    if (mTextLayout.getHeight() <= TEXT_SHEIGHT && mTextLayout.getLineCount() == 1 && mTextLayout.getLineWidth(0) < remaining_width) {
                        break;
                    }

                    FORCED_TEXT_SIZE -= 0.5f;
                }
                this_dparam = draw_solat_type(mTextLayout, "03:45", language_json, myCanvas, myPaint, draw_y, FONT_SIZE, dormrole_tahajud + 2);
                main_dparam.put("solat_time", this_dparam);

            } catch (JSONException e) {
            }

            // Saved even if the try block above stopped early, so the stored draw_param can hold
            // fewer than the twelve entries.
            mOpenHelper.save_meta_data("language", "draw_param", main_dparam.toString());

            File sdPath = BravivexApplication.get_external_path();

            // The PNG is written only when the external path already exists. Otherwise the image
            // stays in memory and only the layout JSON is kept.
            if (sdPath.exists()) {

                if (!sdPath.exists()) {
                    if (!sdPath.exists()) sdPath.mkdir();
                }

                OutputStream fOut = null;
                File file = new File(sdPath, "imp_images.png");

                try {
                    fOut = new FileOutputStream(file);

                    // PNG is lossless, so the quality value 100 has no effect on the output.
                    mReq.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                    fOut.flush();
                    // An IOException from open, compress, flush or close is ignored, and a partly
                    // written file may be left behind.
                    fOut.close();
                } catch (IOException e) {
                }
            }
        }
    }

}
