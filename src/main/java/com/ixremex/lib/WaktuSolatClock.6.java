package com.ixremex.lib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;

import com.bravivex.lib.DSolatCalc;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.BravivexApplication;

import de.ailis.pherialize.MixedArray;
import de.ailis.pherialize.Pherialize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Random;

public class WaktuSolatClock {

    public int fixed_style = 1;
    public boolean bwithshade = true;
    public int RTextSize = 48; //48 default size
    public String CurrCity = "";
    public boolean prefAntiClockWise = false;
    public int display_type = 0;
    public DSolatCalc solatcalc = null;
    public double LastMinute = -1f;
    public Bitmap globalbmp = null;
    public boolean draw_second_hand = false;
    public boolean draw_clock_hand = true;
    public boolean draw_hadith = false;
    public float rotate = 0.0F;

    private String tag = "waktuSolatClock";

    Context mContext;
    Resources r;
    private String hadithstr;

    /**
     * Returns the clock image for the current display_type, or the hadith image when draw_hadith
     * is set. Returns null when the custom theme image cannot be found or decoded. Most styles are
     * cached in globalbmp and redrawn only when solatcalc.Minute changes, so calling this every
     * second is cheap except for the second-hand overlay.
     */
    public Bitmap DisplayWaktuSolat(boolean bwatch, boolean boffline_mode){
        Bitmap bmp = null;
        if (!draw_hadith) {
            if (display_type != 100) {
                if (display_type == 0) {
                    // Redraw only when the minute has moved on or nothing is cached yet.
                    // LastMinute starts at -1 so the first call always draws.
                    if ((solatcalc.Minute != LastMinute) || (globalbmp == null)) {
                        LastMinute = solatcalc.Minute;
                        globalbmp = DrawWatch(bwatch, boffline_mode);
                    }

                    if (bwithshade) {
                        Bitmap bmp2 = null;
                        // The second hand is composed fresh on every call over the cached dial. It
                        // is drawn only when shading is on and both the second-hand and clock-hand
                        // flags are set; otherwise the cached bitmap is returned unchanged.
                        if (draw_second_hand && draw_clock_hand) {
                            // A mutable ARGB_8888 copy is needed because a Canvas cannot draw into
                            // the immutable bitmap that decodeResource returns.
                            bmp2 = BitmapFactory.decodeResource(r, R.drawable.clock_dial_1).copy(Bitmap.Config.ARGB_8888, true);
                            Canvas canvas = new Canvas(bmp2);
                            Paint rpaint = new Paint();

                            Matrix matrix = new Matrix();
                            canvas.drawBitmap(globalbmp, matrix, rpaint);

                            // Rotation is about the centre of the dial resource, so the cached
                            // watch face is expected to be the same size as clock_dial_1.
                            int w = bmp2.getWidth(), h = bmp2.getHeight();
                            int cx =  w / 2, cy =  h / 2;

                            // save() and restore() keep the rotation from affecting anything drawn
                            // on this canvas afterwards.
                            canvas.save();
                            float srot = 0;

                            // srot is the fraction of a full turn. With 15 seconds it is 0.25
                            // clockwise, or (60-15)/60 = 0.75 anticlockwise, which is 90 or 270
                            // degrees.
                            if (prefAntiClockWise) {
                                //how many seconds?
                                srot = (60f - (float)solatcalc.Second) / 60f;
                            }else {
                                //how many seconds?
                                srot = (float)solatcalc.Second / 60f;
                            }

                            //draw the second hand, using the minute hand image
                            canvas.rotate(360f * srot, cx, cy);

                            Drawable dr_minute_hand = r.getDrawable(R.drawable.clockgoog_minute);
                            int wp = dr_minute_hand.getIntrinsicWidth();
                            int hp = dr_minute_hand.getIntrinsicHeight();

                            // The hand is drawn at one third of its intrinsic size, with bounds of
                            // plus or minus one sixth around the centre. For example, a 120x600
                            // drawable becomes a 40x200 box centred on (cx, cy).
                            int wp4 = wp / 6;
                            int hp4 = hp / 6;
                            dr_minute_hand.setBounds(cx - wp4, cy - hp4, cx + wp4, cy + hp4);
                            dr_minute_hand.draw(canvas);

                            canvas.restore();
                            bmp = bmp2;
                        }else {
                            bmp = globalbmp;
                        }

                    }else {
                        bmp = globalbmp;
                    }
                } else if (display_type == 1) {
                    if ((solatcalc.Minute != LastMinute) || (globalbmp == null)) {
                        LastMinute = solatcalc.Minute;
                        globalbmp = update(boffline_mode);
                    }
                    bmp = globalbmp;
                } else if (display_type == 2) {
                    if ((solatcalc.Minute != LastMinute) || (globalbmp == null)) {
                        LastMinute = solatcalc.Minute;
                        globalbmp = DrawList(0, boffline_mode, false);
                    }
                    bmp = globalbmp;
                } else if (display_type == 3) {
                    if ((solatcalc.Minute != LastMinute) || (globalbmp == null)) {
                        LastMinute = solatcalc.Minute;
                        globalbmp = DrawList2(boffline_mode);
                    }
                    bmp = globalbmp;
                } else {
                    if ((solatcalc.Minute != LastMinute) || (globalbmp == null)) {
                        LastMinute = solatcalc.Minute;
                        // Only fixed_style 1 gives a fixed layout, and only that layout is
                        // rotated. Any other style picks one of the two DrawList variants at
                        // random on each minute redraw.
                        if (fixed_style == 1) {
                            globalbmp = DrawList(fixed_style, boffline_mode, false);
                            if (rotate != 0) {
                                globalbmp = drawRotate(globalbmp);
                            }
                        }else {
                            Random rng = new Random();
                            // nextInt(2) yields 0 or 1 with equal chance.
                            int rnd_style = rng.nextInt(2);
                            if (rnd_style == 0) {
                                globalbmp = DrawList(fixed_style, boffline_mode, true);
                            } else {
                                globalbmp = DrawList(fixed_style, boffline_mode, false);
                            }
                        }
                    }
                    bmp = globalbmp;
                }
            } else { //user chose the custom clock theme
                // display_type 100 builds the custom theme clock from imp_images.png in external
                // storage, plus an optional theme image named in the stored theme data.
                File cfilepath = BravivexApplication.get_external_path();
                DatabaseHandler helper = BravivexApplication.getHelper(mContext);
                String iresfile="imp_images.png";
                File src = new File(BravivexApplication.get_external_path(), iresfile);
                boolean found = false;
                MixedArray theme_obj = null;

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
                boolean clock_theme = prefs.getBoolean("clock_theme", false);

                Log.d(tag, "clock_theme:" + clock_theme + " external path:" + BravivexApplication.get_external_path().getAbsolutePath());
                if (clock_theme) {
                    String theme_data = helper.get_meta_data("clock_theme", "theme_data");
                    // Empty theme data leaves theme_obj null. The branch at 207 then replaces it
                    // with an empty MixedArray, so found stays false and the built-in image is
                    // used.
                    if (theme_data.length() > 0) {
                        if (theme_data.length() > 0) {
                            theme_obj = Pherialize.unserialize(theme_data).toArray();
                            if (theme_obj != null) {
                                Log.d(tag, theme_obj.toString());
                            }
                        }
                    }else {
                        theme_obj = null;
                    }
                    if (theme_obj != null) {
                        if (theme_obj.containsKey("filename")) {
                            File theme_file = new File(cfilepath, "clock_theme/" + theme_obj.getString("filename"));
                            found = theme_file.exists();
                            src = new File(BravivexApplication.get_external_path(), iresfile);
                            // If the base image is not yet in external storage, the bundled
                            // drawable is written there as PNG. A write failure is swallowed, and
                            // the src.exists() check below then returns null.
                            if (!src.exists()) {
                                // copy the bundled image to external storage
                                int id = mContext.getResources().getIdentifier("drawable/imp_images", null, mContext.getPackageName());
                                if (id > 0) {
                                    Bitmap temp = BitmapFactory.decodeResource(mContext.getResources(), id);
                                    FileOutputStream outStream = null;
                                    try {
                                        outStream = new FileOutputStream(src);
                                        temp.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                                        outStream.flush();
                                        outStream.close();
                                    } catch (IOException e) {
                                    }
                                    temp.recycle();
                                }
                            }
                        }
                        if (found) {
                            Log.d(tag, "file: found");
                        } else {
                            Log.d(tag, "file: not found");
                        }
                    }else {
                        theme_obj = new MixedArray();
                        found = false;
                    }
                }

                Log.d(tag, "widget:1");

                // Without the base image no clock can be built, so null is returned.
                if (!src.exists()) {
                    Log.d(tag, "file not found!:" + src.getAbsolutePath());
                    bmp = null;
                }else {
                    Bitmap temp = BitmapFactory.decodeFile(src.getAbsolutePath());
                    if (temp != null) {
                        int id = mContext
                                .getResources()
                                .getIdentifier("drawable/images", null,
                                        mContext.getPackageName());
                        Bitmap backgnd1 = BitmapFactory.decodeResource(mContext.getResources(),id);

                        Log.d(tag, "widget:4");

                        // density is the display scale factor. scale2 is 85% of it and sets the
                        // size of the dial, which is 400 * scale2 pixels across.
                        float scale = mContext.getResources().getDisplayMetrics().density;
                        Log.d(tag, "density:" + scale);

                        float scale2 = (0.85f * scale);

                        // Example at density 2: scale2 = 1.7 and needle_scale = 0.595, which gives
                        // a minute needle size of about 89 and an hour needle size of about 50.
                        float needle_scale = 0.35f * scale2;

                        float minute_needle_size = needle_scale * 150f;
                        float hour_needle_size = needle_scale * 84f;

                        //hour needle
                        Bitmap hour_needle = resize_bitmap(getBitmapAt(backgnd1, 329,3,154,362), needle_scale);

                        Bitmap minute_needle = resize_bitmap(getBitmapAt(backgnd1, 728,83,68,515), needle_scale);
                        backgnd1.recycle();

                        // This is the scale for the 400x400 label background. At scale2 1.7 it
                        // gives 72 * 1.7 / 400 = 0.306, so each label is about 122 pixels square.
                        float smin_size = 72.0f * scale2 / 400f;

                        Bitmap gradbg = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);

                        // The default is fully transparent white. A theme can override it with
                        // solat_type_color, which is applied only when the theme file exists.
                        int dialBgCol = 0x00ffffff;
                        if (found) {
                            if (theme_obj.containsKey("solat_type_color")) {
                                dialBgCol = Color.parseColor(theme_obj.getString("solat_type_color"));
                            }
                        }
                        Canvas gradbg_canvas = new Canvas(gradbg);
                        // This is the label background: a radial gradient with the top 400x400
                        // square of the base image drawn over it.
                        makeRadGrad2(gradbg_canvas, 0xae404040, dialBgCol, 200);

                        gradbg_canvas.drawBitmap(temp, new Rect(0, 0, 400, 400), new Rect(0, 0, 400, 400), null);

                        // background of each solat label
                        Bitmap gradbg2 = resize_bitmap(gradbg, smin_size);
                        // large clock image
                        Bitmap LgClockBg = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
                        Canvas LimgCanvas = new Canvas(LgClockBg);

                        Log.d(tag, "widget:8");

                        int hourHandCol = 0xcfffff00;
                        int minuteHandCol = Color.YELLOW;
                        int solatTimeCol = 0xffffffaf;
                        int LabelCol = Color.GREEN;
                        int gradbgCol1 = 0xae404040;
                        int gradbgCol2 = Color.BLACK;
                        int innerLabelCol = Color.WHITE;
                        boolean innerLabelOnTop = false;
                        int innerLabelType = 0;
                        // Theme values are read only when the theme image file exists. Otherwise
                        // every colour and needle keeps the defaults set above.
                        if (found) {
                            if (theme_obj.containsKey("inner_label_ontop")) {
                                innerLabelOnTop = theme_obj.getBoolean("inner_label_ontop");
                            }
                            // From here temp holds the theme image instead of the base image.
                            // Later crops and the dial draw use whichever image temp holds.
                            temp.recycle();
                            File file2 = new File(cfilepath, "clock_theme/"+theme_obj.getString("filename"));
                            if (file2.exists()) {
                                Log.d(tag, "widget:8.1 exist");
                            }
                            temp = BitmapFactory.decodeFile(file2.getAbsolutePath());
                            if (theme_obj.containsKey("hour_w")) {
                                // A positive hour_w replaces the hour needle with a crop (hour_x,
                                // hour_y, hour_w, hour_h, rounded) of the theme image. This crop
                                // is scaled by scale2, not needle_scale, and hour_p sets its drawn
                                // size.
                                float hour_w = theme_obj.getFloat("hour_w");
                                if (hour_w > 0) {
                                    hour_needle.recycle();
                                    float hour_x = theme_obj.getFloat("hour_x");
                                    float hour_y = theme_obj.getFloat("hour_y");
                                    float hour_h = theme_obj.getFloat("hour_h");

                                    hour_needle = resize_bitmap(getBitmapAt(temp, Math.round(hour_x), Math.round(hour_y), Math.round(hour_w), Math.round(hour_h)), scale2);
                                    hour_needle_size = scale2 * theme_obj.getFloat("hour_p");

                                    if (theme_obj.containsKey("hour_color")) {
                                        hourHandCol = Color.parseColor(theme_obj.getString("hour_color"));
                                    }else {
                                        // A colour of 0 means no tint, so a needle cropped from
                                        // the theme keeps its own colours unless hour_color is
                                        // given.
                                        hourHandCol = 0x0;
                                    }
                                }else {
                                    if (theme_obj.containsKey("hour_color")) {
                                        hourHandCol = Color.parseColor(theme_obj.getString("hour_color"));
                                    }else {
                                        hourHandCol = 0x0;
                                    }
                                }
                            }else {
                                if (theme_obj.containsKey("hour_color")) {
                                    hourHandCol = Color.parseColor(theme_obj.getString("hour_color"));
                                }
                            }

                            Log.d(tag, "widget:8.2");

                            if (theme_obj.containsKey("minute_w")) {
                                float minute_w = theme_obj.getFloat("minute_w");
                                if (minute_w > 0) {
                                    minute_needle.recycle();
                                    float minute_x = theme_obj.getFloat("minute_x");
                                    float minute_y = theme_obj.getFloat("minute_y");
                                    float minute_h = theme_obj.getFloat("minute_h");

                                    minute_needle = resize_bitmap(getBitmapAt(temp, Math.round(minute_x), Math.round(minute_y), Math.round(minute_w), Math.round(minute_h)), scale2);
                                    minute_needle_size = scale2 * theme_obj.getFloat("minute_p");

                                    if (theme_obj.containsKey("minute_color")) {
                                        minuteHandCol = Color.parseColor(theme_obj.getString("minute_color"));
                                    }else {
                                        minuteHandCol = 0x0;
                                    }
                                }else {
                                    if (theme_obj.containsKey("minute_color")) {
                                        minuteHandCol = Color.parseColor(theme_obj.getString("minute_color"));
                                    }else {
                                        minuteHandCol = 0x0;
                                    }
                                }
                            }else {
                                if (theme_obj.containsKey("minute_color")) {
                                    minuteHandCol = Color.parseColor(theme_obj.getString("minute_color"));
                                }
                            }

                            Log.d(tag, "widget:8.3");

                            if (theme_obj.containsKey("fore_color")) {
                                LabelCol = Color.parseColor(theme_obj.getString("fore_color"));
                            }
                            if (theme_obj.containsKey("solat_time_color")) {
                                solatTimeCol = Color.parseColor(theme_obj.getString("solat_time_color"));
                            }
                            if (theme_obj.containsKey("backgnd_color")) {
                                gradbgCol1 = Color.parseColor(theme_obj.getString("backgnd_color"));
                            }
                            if (theme_obj.containsKey("backgnd_color2")) {
                                gradbgCol2 = Color.parseColor(theme_obj.getString("backgnd_color2"));
                            }

                            if (theme_obj.containsKey("inner_label_color_color")) {
                                innerLabelCol = Color.parseColor(theme_obj.getString("inner_label_color_color"));
                            }

                            if (theme_obj.containsKey("inner_label_type")) {
                                innerLabelType = theme_obj.getInt("inner_label_type");
                            }

                            Log.d(tag, "widget:8.5");
                        }

                        //gradient fill
                        makeRadGrad2(LimgCanvas, gradbgCol2, gradbgCol1, 190);

                        Log.d(tag, "widget:8.6");

                        Bitmap centerpart = null;
                        Bitmap centerpart2 = null;
                        if (found) {
                            // The theme image is expected to hold the dial face in its top 400x400
                            // square and the centre artwork in the 400x400 square below it. For
                            // the base image, both squares are used as two centre layers.
                            LimgCanvas.drawBitmap(temp, new Rect(0, 0, 400, 400), new Rect(0, 0, 400, 400), null);
                            centerpart = getBitmapAt(temp, 0, 400, 400, 400);
                        }else {
                            centerpart = getBitmapAt(temp, 0, 0, 400, 400);
                            centerpart2 = getBitmapAt(temp, 0, 400, 400, 400);
                        }
                        Log.d(tag, "widget:10");
                        temp.recycle();

                        Bitmap centerpart_resize = null;
                        Bitmap cpart = null;

                        // cpart is the dial at 400 * scale2 pixels. All needles and labels are
                        // drawn into it.
                        cpart = resize_bitmap(LgClockBg, scale2);
                        Canvas bmpHubCanvas = new Canvas(cpart);

                        if (innerLabelOnTop) {
                            if (centerpart2 != null) {
                                centerpart2.recycle();
                            }
                            int offset;
                            Paint centerpartPaint = new Paint();
                            // Inner label type 4 is drawn at full dial size. Other types are
                            // shrunk by 7.5% and centred.
                            if (innerLabelType != 4) {
                                centerpart_resize = resize_bitmap(centerpart, scale2 - 0.075f * scale2);
                                offset = (cpart.getWidth() - centerpart_resize.getWidth()) / 2;
                            } else {
                                centerpart_resize = resize_bitmap(centerpart, scale2);
                                offset = 0;
                            }
                            // SRC_IN keeps the artwork's alpha shape and fills it with
                            // innerLabelCol, so only its outline survives the tint.
                            centerpartPaint.setColorFilter(new PorterDuffColorFilter(innerLabelCol, PorterDuff.Mode.SRC_IN));
                            bmpHubCanvas.drawBitmap(centerpart_resize, offset, offset, centerpartPaint);
                            centerpart_resize.recycle();
                        } else {
                            if (!found) {
                                // With no theme, the tinted first layer is shrunk by 24% and
                                // centred. The second layer is then drawn untinted at full size
                                // over it.
                                centerpart_resize = resize_bitmap(centerpart, scale2 - 0.24f * scale2);
                                int offset = (cpart.getWidth() - centerpart_resize.getWidth()) / 2;
                                Paint centerpartPaint = new Paint();
                                centerpartPaint.setColorFilter(new PorterDuffColorFilter(innerLabelCol, PorterDuff.Mode.SRC_IN));
                                bmpHubCanvas.drawBitmap(centerpart_resize, offset, offset, centerpartPaint);
                                centerpart_resize.recycle();

                                centerpart_resize = resize_bitmap(centerpart2, scale2);
                                offset = (cpart.getWidth() - centerpart_resize.getWidth()) / 2;
                                bmpHubCanvas.drawBitmap(centerpart_resize, offset, offset, null);
                                centerpart_resize.recycle();
                            }else {
                                // With a theme but inner_label_ontop off, no centre artwork is
                                // drawn.
                                centerpart.recycle();
                                if (centerpart2 != null) {
                                    centerpart2.recycle();
                                }
                            }
                        }

                        Log.d(tag, "widget:20");

                        //draw clock
                        int chour = cpart.getWidth() / 2;
                        int cminute = cpart.getHeight() / 2;

                        if (draw_clock_hand) {
                            float hourDrawAngle;
                            // The hands use the device clock at draw time, not solatcalc. Because
                            // the image is cached per minute, the hour hand advances once a
                            // minute.
                            Calendar c = Calendar.getInstance();
                            float hour = c.get(Calendar.HOUR_OF_DAY);
                            float minute = c.get(Calendar.MINUTE); // Minutes
                            float second = c.get(Calendar.SECOND);

                            if (hour >= 12) {
                                hour = hour - 12;
                            }

                            // The fractional hour moves the hour hand smoothly. For example,
                            // 15:30:00 gives 3.5 hours, which is 105 degrees.
                            hour = hour + (minute / 60) + (second / 3600);
                            hourDrawAngle = (360f * hour) / 12f;
                            // Anticlockwise mode mirrors each angle by negating it.
                            if (prefAntiClockWise) {
                                hourDrawAngle = -hourDrawAngle;
                            }

                            Paint hourNeedlePaint = new Paint();
                            if (hourHandCol != 0) {
                                hourNeedlePaint.setColorFilter(new PorterDuffColorFilter(hourHandCol, PorterDuff.Mode.SRC_IN));
                            }

                            draw_needle(bmpHubCanvas, hour_needle, hourDrawAngle, (int) hour_needle_size, chour, cminute, hourNeedlePaint);

                            // The minute hand ignores seconds, so it jumps once per minute. For
                            // example, 45 minutes gives 270 degrees.
                            float minuteDrawAngle = (360f * minute) / 60f;
                            if (prefAntiClockWise) {
                                minuteDrawAngle = -minuteDrawAngle;
                            }
                            Paint minuteNeedlePaint = new Paint();
                            if (minuteHandCol != 0) {
                                minuteNeedlePaint.setColorFilter(new PorterDuffColorFilter(minuteHandCol, PorterDuff.Mode.SRC_IN));
                            }
                            draw_needle(bmpHubCanvas, minute_needle, minuteDrawAngle, (int) minute_needle_size, chour, cminute, minuteNeedlePaint);
                        }

                        hour_needle.recycle();
                        minute_needle.recycle();

                        // The five main prayer labels sit on a ring whose radius is a quarter of
                        // the dial width.
                        float dial_mp = cpart.getWidth() * 0.25f;

                        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                        paint.setTypeface(Typeface.createFromAsset(mContext.getResources().getAssets(), "Fonts/Montserrat-Bold.ttf"));
                        paint.setShadowLayer(5.0f, 2.0f, 2.0f, Color.rgb(15, 15, 15));
                        paint.setColor(Color.WHITE);

                        String solat_name = "";
                        String solat_time = "";
                        StaticLayout staticLayout = null;
                        for (int i = 0; i < 5; i++) {
                            // solat_time starts each pass as the Subuh time. The switch then sets
                            // the real value for each index.
                            solat_time = solatcalc.JakimSubuh;
                            float angle = 0;
                            switch (i) {
                                case 0:
                                    solat_name = get_language("Subuh", boffline_mode).toUpperCase();
                                    solat_time = solatcalc.JakimSubuh;
                                    // Angles are in degrees, with 0 at three o'clock, and increase
                                    // clockwise because canvas y points down. So 170 puts Subuh
                                    // just above nine o'clock.
                                    angle = 170;
                                    break;
                                case 1:
                                    solat_name = get_language("Zohor", boffline_mode).toUpperCase();
                                    solat_time = solatcalc.JakimZohor;
                                    angle = 287;
                                    break;
                                case 2:
                                    solat_name = get_language("Asar", boffline_mode).toUpperCase();
                                    solat_time = solatcalc.JakimAsar;
                                    angle = 331;
                                    break;
                                case 3:
                                    solat_name = get_language("Maghrib", boffline_mode).toUpperCase();
                                    solat_time = solatcalc.JakimMaghrib;
                                    angle = 14;
                                    break;
                                case 4:
                                    solat_name = get_language("Isyak", boffline_mode).toUpperCase();
                                    solat_time = solatcalc.JakimIsyak;
                                    angle = 57;
                                    break;
                                default:
                                    break;
                            }

                            // degrees to radians
                            angle = (float) (angle * Math.PI * 360.0 / 360.0) / 180;

                            // This is the label centre on the ring. At angle 0 it is (w/2 +
                            // dial_mp, h/2).
                            float cx = (cpart.getWidth() / 2) + ((float) Math.cos((float) angle) * dial_mp);
                            float cy = (cpart.getHeight() / 2) + ((float) Math.sin((float) angle) * dial_mp);

                            float px = cx - (gradbg2.getWidth() / 2);
                            float py = cy - (gradbg2.getHeight() / 2);
                            bmpHubCanvas.drawBitmap(gradbg2, new Rect(0, 0, gradbg2.getWidth(), gradbg2.getHeight()), new Rect(Math.round(px), Math.round(py), Math.round(px) + gradbg2.getWidth(), Math.round(py) + gradbg2.getHeight()), null);

                            paint.setColorFilter(new PorterDuffColorFilter(solatTimeCol, PorterDuff.Mode.SRC_IN));

                            // The text is shrunk from 100 in steps of 0.5 until it fits on one
                            // line within 75% of the label width. If nothing fits, the layout at
                            // size 10 is used.
                            for (float fontSize = 100f; fontSize >= 10; fontSize-=0.5f) {
                                paint.setTextSize(fontSize);
                                staticLayout = new StaticLayout((solat_time), paint, (int) (gradbg2.getWidth()), Layout.Alignment.ALIGN_CENTER, 1f, 0f, false );
                                if ((staticLayout.getLineWidth(0) < (float)(gradbg2.getWidth()) * 0.75f) && (staticLayout.getLineCount() == 1)) {
                                    break;
                                }
                            }

                            // calculate x and y position where your text will be placed
                            float textX = cx - staticLayout.getWidth()/2;
                            // The time is drawn from 18% down the label and the name from 55%
                            // down, so the name sits below the time.
                            float textY = py + (gradbg2.getHeight() * 0.18f);
                            bmpHubCanvas.save();
                            bmpHubCanvas.translate(textX, textY);
                            staticLayout.draw(bmpHubCanvas);
                            bmpHubCanvas.restore();

                            paint.setColorFilter(new PorterDuffColorFilter(LabelCol, PorterDuff.Mode.SRC_IN));

                            for (float fontSize = 100f; fontSize >= 10; fontSize-=0.5f) {
                                paint.setTextSize(fontSize);
                                staticLayout = new StaticLayout((solat_name), paint, (int) (gradbg2.getWidth()), Layout.Alignment.ALIGN_CENTER, 1f, 0f, false );
                                // Names must fit within 55% of the width, which is tighter than
                                // the 75% allowed for times.
                                if ((staticLayout.getLineWidth(0) < (float)(gradbg2.getWidth()) * 0.55f) && (staticLayout.getLineCount() == 1)) {
                                    break;
                                }
                            }
                            textX = cx - staticLayout.getWidth()/2;
                            textY = py + (gradbg2.getHeight() * 0.55f);
                            bmpHubCanvas.save();
                            bmpHubCanvas.translate(textX, textY);
                            staticLayout.draw(bmpHubCanvas);
                            bmpHubCanvas.restore();
                        }

                        // smaller labels for the optional times
                        Bitmap small_gradbg = resize_bitmap(gradbg2, 0.75f);
                        float dial_mp2 = cpart.getWidth() * 0.225f;

                        for (int i = 0; i < 4; i++) {
                            float angle = 0;
                            switch (i) {
                                case 0:
                                    solat_name = get_language("Tahajjud", boffline_mode).toUpperCase();
                                    solat_time = solatcalc.TahajudTime;
                                    angle = 97;
                                    break;
                                case 1:
                                    solat_name = get_language("Sahur", boffline_mode).toUpperCase();
                                    solat_time = solatcalc.SahurTime;
                                    angle = 132;
                                    break;
                                case 2:
                                    solat_name = get_language("Syuruk", boffline_mode).toUpperCase();
                                    solat_time = solatcalc.JakimSyuruk;
                                    angle = 212;
                                    break;
                                case 3:
                                    solat_name = get_language("Dhuha", boffline_mode).toUpperCase();
                                    solat_time = solatcalc.DhuhaTime;
                                    angle = 247;
                                    break;
                                default:
                                    break;
                            }

                            // degrees to radians
                            angle = (float) (angle * Math.PI * 360.0 / 360.0) / 180;

                            float cx = (cpart.getWidth() / 2) + ((float) Math.cos((float) angle) * dial_mp2);
                            float cy = (cpart.getHeight() / 2) + ((float) Math.sin((float) angle) * dial_mp2);

                            float px = cx - (small_gradbg.getWidth() / 2);
                            float py = cy - (small_gradbg.getHeight() / 2);
                            bmpHubCanvas.drawBitmap(small_gradbg, new Rect(0, 0, small_gradbg.getWidth(), small_gradbg.getHeight()), new Rect(Math.round(px), Math.round(py), Math.round(px) + small_gradbg.getWidth(), Math.round(py) + small_gradbg.getHeight()), null);

                            paint.setColorFilter(new PorterDuffColorFilter(solatTimeCol, PorterDuff.Mode.SRC_IN));

                            for (float fontSize = 100f; fontSize >= 10; fontSize-=0.5f) {
                                paint.setTextSize(fontSize);
                                staticLayout = new StaticLayout((solat_time), paint, (int) (small_gradbg.getWidth()), Layout.Alignment.ALIGN_CENTER, 1f, 0f, false );
                                if ((staticLayout.getLineWidth(0) < (float)(small_gradbg.getWidth()) * 0.75f) && (staticLayout.getLineCount() == 1)) {
                                    break;
                                }
                            }

                            float textX = cx - staticLayout.getWidth()/2;
                            float textY = py + (small_gradbg.getHeight() * 0.18f);
                            bmpHubCanvas.save();
                            bmpHubCanvas.translate(textX, textY);
                            staticLayout.draw(bmpHubCanvas);
                            bmpHubCanvas.restore();

                            paint.setColorFilter(new PorterDuffColorFilter(LabelCol, PorterDuff.Mode.SRC_IN));

                            for (float fontSize = 100f; fontSize >= 10; fontSize-=0.5f) {
                                paint.setTextSize(fontSize);
                                staticLayout = new StaticLayout((solat_name), paint, (int) (small_gradbg.getWidth()), Layout.Alignment.ALIGN_CENTER, 1f, 0f, false );
                                if ((staticLayout.getLineWidth(0) < (float)(small_gradbg.getWidth()) * 0.55f) && (staticLayout.getLineCount() == 1)) {
                                    break;
                                }
                            }
                            textX = cx - staticLayout.getWidth()/2;
                            textY = py + (small_gradbg.getHeight() * 0.55f);
                            bmpHubCanvas.save();
                            bmpHubCanvas.translate(textX, textY);
                            staticLayout.draw(bmpHubCanvas);
                            bmpHubCanvas.restore();
                        }

                        small_gradbg.recycle();

                        // The final image is 400 * density pixels square. Since cpart is 85% of
                        // that, padTextx and padTexty each come to 7.5% of the width, leaving a
                        // border for the curved text.
                        float w1 = 400f * scale;

                        Bitmap LgClockBg2 = Bitmap.createBitmap(Math.round(w1), Math.round(w1), Bitmap.Config.ARGB_8888);
                        Canvas bmpHubCanvasB = new Canvas(LgClockBg2);

                        int padTextx = (LgClockBg2.getWidth() - cpart.getWidth())/2;
                        int padTexty = (LgClockBg2.getHeight() - cpart.getHeight())/2;

                        Path path_text = new Path();

                        // pt_size2 is 28 * density. The text circle runs that far inside the outer
                        // edge, and font height is capped at that value.
                        float pt_size2 = scale * 56;
                        pt_size2 = pt_size2 / (float) 2;
                        path_text.addCircle(LgClockBg2.getWidth()/2,LgClockBg2.getHeight()/2, (LgClockBg2.getWidth()/2) - pt_size2, Path.Direction.CW);

                        // paint for drawText
                        Paint pt = new Paint(Paint.ANTI_ALIAS_FLAG);
                        pt.setStyle(Paint.Style.FILL_AND_STROKE); // outline font
                        pt.setColor(Color.WHITE);
                        pt.setTypeface(Typeface.createFromAsset(mContext.getResources().getAssets(), "Fonts/Montserrat-Bold.ttf"));
                        pt.setShadowLayer(5.0f, 2.0f, 2.0f, Color.rgb(15, 15, 15));

                        Rect textBounds = new Rect();
                        // The font size is chosen from the city name's height alone, so the hijri
                        // date appended below uses the same size.
                        for (float fontSize = 100f; fontSize >= 10; fontSize-=0.5f) {
                            pt.setTextSize(fontSize);
                            String fstr = CurrCity;
                            pt.getTextBounds(fstr, 0, fstr.length(), textBounds);
                            if (textBounds.height() < pt_size2) {
                                break;
                            }
                        }

                        // Six spaces separate the city name from the hijri date along the ring.
                        String city_text = CurrCity + "      " + solatcalc.hijri_date;
                        //draw the text along the path
                        bmpHubCanvasB.save();
                        // A clockwise circle path starts at three o'clock. Rotating the canvas 180
                        // degrees starts the text at nine o'clock instead.
                        bmpHubCanvasB.rotate(180, Math.round(w1) / 2f, Math.round(w1) / 2f);
                        bmpHubCanvasB.drawTextOnPath(city_text, path_text, 0, 0, pt);
                        bmpHubCanvasB.restore();
                        int w = Math.round(scale * (float) 400);
                        int h = Math.round(scale * (float) 400);
                        bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                        bmpHubCanvas = new Canvas(bmp);

                        // The dial goes down first, with the curved text layer drawn over it.
                        bmpHubCanvas.drawBitmap(cpart, padTextx, padTexty, null);
                        cpart.recycle();
                        bmpHubCanvas.drawBitmap(LgClockBg2, 0, 0, null);
                        LgClockBg2.recycle();
                    }else {
                        bmp = null;
                    }
                }
            }
        }

        // draw hadith
        if (draw_hadith) {
            // Clearing globalbmp forces the clock to be redrawn when the hadith is switched off.
            globalbmp = null;
            Bitmap backgnd_img = drawhadith();

            Canvas render_canvas = new Canvas(backgnd_img);
            Paint paint = new Paint();
            paint.setAlpha(255);

            Rect rect_size = new Rect();
            rect_size.top = 0;
            rect_size.left = 0;
            rect_size.right = backgnd_img.getWidth();
            rect_size.bottom = backgnd_img.getHeight();

            paint.setColor(Color.rgb(255, 255, 255));

            DisplayMetrics metrics = new DisplayMetrics();
            float scale2 = mContext.getResources().getDisplayMetrics().density;

            ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);

            int tsize;
            float ratio = 3.5f / 100f;
            // The text size is 3.5% of the smaller screen dimension. For example, 1080x1920 gives
            // min(37, 67) = 37. The result also overwrites RTextSize.
            RTextSize =  (int) (metrics.widthPixels * ratio);
            tsize = (int) (metrics.heightPixels * ratio);
            if (tsize < RTextSize) {
                RTextSize = tsize;
            }
            paint.setTextSize(RTextSize);

            drawMultilineText(hadithstr, 0, 0, paint, render_canvas, RTextSize, rect_size);
            bmp = backgnd_img;
        }

        return bmp;
    }
}
