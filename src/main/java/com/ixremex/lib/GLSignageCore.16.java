package com.ixremex.lib;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import com.bravivex.lib.BitmapTexture;
import com.bravivex.lib.DSolatCalc;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.FontChar;
import com.bravivex.lib.GLClockDesign;
import com.bravivex.lib.GLRenderer;
import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.TextManager;

import de.ailis.pherialize.MixedArray;
import de.ailis.pherialize.Pherialize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import org.json.JSONException;
import org.json.JSONObject;

public class GLSignageCore extends GLRenderer {

    DatabaseHandler mOpenHelper;
    protected String venueid;
    public String venue_name;
    private float bitmap_height;
    public DSolatCalc solatcalc;
    public boolean round_rect_unit=false;
    String language;

    private boolean isClock_theme_enabled=false;
    float top_h=0.09f;
    float top_x=0.0f;
    float top_y=0.0f;
    float real_w=0.0f;





    // Builds venue_location.png (clock and countdown backgrounds, venue name, prayer labels,
    // glyph atlas and important date logos) and registers the textures cut from it.
    public boolean gen_Location()
    {
        float w,h;
        File fe= get_clock_theme();
        isClock_theme_enabled=false;
        Bitmap bitmap,bitmap1,bitmap3,bitmap4;
        Bitmap obitmap;
        w=1080;

        h=2200;
        // This 1080x2200 canvas is the shared atlas. Regions are placed at fixed pixel offsets,
        // and other code reads them through the saved coordinates and the BitmapTexture source
        // rectangles.
        bitmap_height=h;

        Typeface tp = null;
        tp=Typeface.createFromAsset(mContext.getResources().getAssets(), "Fonts/Montserrat-Bold.ttf");


        obitmap=Bitmap.createBitmap((int)w, (int)h, Bitmap.Config.ARGB_8888);

        Paint paint=new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.rgb(255, 255, 255));
        Canvas canvas=new Canvas(obitmap);
        String clock_theme_meta="";
        if (!fe.exists()) {
            //load default theme
            int resid=mContext.getResources().getIdentifier("drawable/watch_style_1", null, mContext.getPackageName());
            if(resid>0) {
                bitmap = BitmapFactory.decodeResource(mContext.getResources(), resid);


                // A mutable ARGB_8888 copy is taken before cutting out the 400x400 region. The
                // source is recycled right after, so only the cropped copy is used.
                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                Bitmap sub = getBitmapAt(bitmap,  0, 0, 400, 400);
                bitmap.recycle();



                canvas.drawBitmap(sub, 0, 0, paint);
                sub.recycle();
            }

        } else {

            // A theme file that exists but cannot be decoded falls back to the top-left 400x400 of
            // the bundled watch_style_1 drawable.
            bitmap = BitmapFactory.decodeFile(fe.getAbsolutePath());
            if(bitmap==null)
            {
                int resid=mContext.getResources().getIdentifier("drawable/watch_style_1", null, mContext.getPackageName());
                if(resid>0) {
                    bitmap = BitmapFactory.decodeResource(mContext.getResources(), resid);


                    bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    Bitmap sub = getBitmapAt(bitmap,  0, 0, 400, 400);
                    bitmap.recycle();
                    bitmap=sub;

                }

            }
            if(bitmap!=null) {

                canvas.drawBitmap(bitmap, 0, 0, paint);
                bitmap.recycle();
            }

        }
        clock_theme_meta=mOpenHelper.get_meta_data("backgnd_theme","clock");
        if(clock_theme_meta.length()>0) {

            MixedArray menu_data = Pherialize.unserialize(clock_theme_meta).toArray();
            if(menu_data.getString("enable").equals("1"))
            {
                // The flag is set only when the stored theme is enabled and its file exists. It is
                // cleared again if the file is missing, and it is the method's return value.
                isClock_theme_enabled=true;
                String rate_fn="backgnd_theme"+menu_data.getString("fileloc");
                File file=BravivexApplication.get_external_path();

                File myFile=new File(file,rate_fn);
                if(myFile.exists()) {

                    bitmap = BitmapFactory.decodeFile(myFile.getAbsolutePath());

                    // The theme image is scaled to 398 px and drawn at (1,1), leaving a 1 px
                    // margin inside the 400x400 clock cell at the atlas origin.
                    bitmap = getResizedBitmap2(bitmap, 398, 398);

                    Bitmap circularBitmap = GLClockDesign.getCirclularBitmap(bitmap, 398);

                    canvas.drawBitmap(circularBitmap, 1, 1, paint);
                    circularBitmap.recycle();
                }
                else
                {
                    isClock_theme_enabled=false;
                }
            }
        }
        TextPaint textPaint1 = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        textPaint1.setColor(Color.WHITE);
        textPaint1.setTypeface(tp);

        bitmap=Bitmap.createBitmap(400, 400,Bitmap.Config.ARGB_8888);
        Canvas circle_canvas=new Canvas(bitmap);




        Path circle_path = new Path();
        // The circle has radius 172 and is centred in the 400 px tile, so text drawn along the
        // path stays inside the tile.
        circle_path.addCircle(200, 200, 172, Path.Direction.CW);

        Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        bitmapPaint.setColor(Color.WHITE);

        bitmapPaint.setTypeface(tp);
        float shadowRadius = 5f;
        float shadowDx = 2f;
        float shadowDy = 2f;


        bitmapPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, Color.rgb(15, 15, 15));
        Rect bounds=new Rect();
        // Shrinks the circular text until the venue name's bounds are under 28 px high. Only the
        // name is measured, although the hijri date is drawn after it with the same size.
        for (float textSize = 100f; textSize >= 10f; textSize -= 0.5f) {
            bitmapPaint.setTextSize(textSize);
            bitmapPaint.getTextBounds(venue_name, 0, venue_name.length(), bounds);
            if(bounds.height()<28)
                break;
        }


        StaticLayout staticLayout=null;

        // The run of spaces separates the venue name from the hijri date along the circle.
        circle_canvas.drawTextOnPath(venue_name+"          "+solatcalc.hijri_date, circle_path, 0f, 0f, bitmapPaint);


        canvas.drawBitmap(bitmap, 0, 800, paint);
        bitmap.recycle();
        int resid=mContext.getResources().getIdentifier("drawable/imp_images", null, mContext.getPackageName());

        bitmap = BitmapFactory.decodeResource(mContext.getResources(), resid);


        bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        // The first 400 px tile of imp_images is placed at (500,0) in the atlas.
        bitmap1 = getBitmapAt(bitmap,  0, 0, 400, 400);
        canvas.drawBitmap(bitmap1, 500, 0, paint);
        bitmap1.recycle();
        // resid is reused here as a flag. It is -1 for no custom countdown background and 1 once
        // bg_bitmap is built from the stored theme file.
        resid=-1;
        Bitmap bg_bitmap=null;
        String clock_bg_theme_meta=mOpenHelper.get_meta_data("backgnd_theme","count_down");
        if(!clock_bg_theme_meta.isEmpty()) {

            MixedArray menu_data = Pherialize.unserialize(clock_bg_theme_meta).toArray();
            if(menu_data.getString("enable").equals("1"))
            {
                String rate_fn="backgnd_theme"+menu_data.getString("fileloc");
                File file=BravivexApplication.get_external_path();
                File myFile=new File(file,rate_fn);
                if(myFile.exists()) {
                    bitmap3 = BitmapFactory.decodeFile(myFile.getAbsolutePath());
                    bitmap3 = getResizedBitmap2(bitmap3, 400, 400);

                    Bitmap circularBitmap = GLClockDesign.getCirclularBitmap(bitmap3, 400);

                    bg_bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
                    Canvas bg_canvas = new Canvas(bg_bitmap);
                    bg_canvas.drawBitmap(circularBitmap, 0, 0, paint);

                    circularBitmap.recycle();
                    resid=1;
                }
            }
        }

        if(resid==-1){

            // Without a custom background, the second 400 px tile of imp_images is used. This crop
            // must happen before the recycle below, which frees that source.
            bitmap3=getBitmapAt(bitmap,  400, 0, 400, 400);




        }
        else
        {
            bitmap3=bg_bitmap;
        }

        bitmap.recycle();
        canvas.drawBitmap(bitmap3, 0, 1400, paint);
        bitmap3.recycle();

        Bitmap bitmap5=Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        Canvas rect_canvas=new Canvas(bitmap5);
        // Fills a 600x400 block with the white text paint. Its corners are rounded at radius 30
        // only when round_rect_unit is set.
        rect_canvas.drawRect(0, 0, bitmap5.getWidth(), bitmap5.getHeight(), bitmapPaint);
        if(round_rect_unit)
            bitmap4 = GLClockDesign.getRoundedCornerBitmap(bitmap5, 30);
        else
            bitmap4 = GLClockDesign.getRoundedCornerBitmap(bitmap5, 0);
        bitmap5.recycle();
        canvas.drawBitmap(bitmap4, 405, 1400, paint);
        bitmap4.recycle();

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);

        // With a venue id, the language is stored per venue under "language_<id>" and defaults to
        // english. Otherwise the shared "language" key is used and defaults to jawi.
        if(!venueid.isEmpty())
            language=sharedPref.getString("language_"+venueid, "english");
        else
            language=sharedPref.getString("language", "jawi");


        Log.d("actif", "language:"+language);
        JSONObject lobj=mOpenHelper.get_language(language);
        if(lobj!=null)
            Log.d("actif", lobj.toString());
        else
            Log.d("actif", "language_null");



        paint.setTypeface(tp);
        // Finds the largest size, from 160 down, at which "TAHAJJUD" ends before x=270. That size
        // is passed to every draw_solat_type call as a shared reference size. If nothing fits,
        // texts ends at 0.
        int texts=160;
        while(texts>0)
        {

            paint.setTextSize(texts);
            String sgr="TAHAJJUD";
            paint.getTextBounds(sgr, 0, sgr.length(), bounds);
            if(bounds.left+bounds.width()<270)
                break;
            texts--;
        }

        JSONObject draw_params=new JSONObject();

        paint.setColor(Color.rgb(255, 255, 255));


        textPaint1 = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);

        textPaint1.setColor(Color.WHITE);
        textPaint1.setTypeface(tp);

        String sgr="";
        staticLayout=null;






        sgr=get_language(lobj, "Tahajjud", true).toUpperCase();
        int max_width=400;
        // Shrinks in 0.5 px steps from 56 until the label fits on one line, is at most 90 px high
        // and is narrower than the space left in the row. The layout wraps at 200 px, so a long
        // label drops in size rather than wrapping. If no size fits, the 6 px layout from the last
        // pass is kept.
        for (float textSize = 56f; textSize >= 6f; textSize -= 0.5f) {

            textPaint1.setTextSize(textSize);
            textPaint1.setShadowLayer(shadowRadius, shadowDx, shadowDy, Color.rgb(15, 15, 15));
            staticLayout = new StaticLayout(sgr, textPaint1, 200, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0f, false);


            if ((staticLayout.getHeight() <= 90) && (staticLayout.getLineCount()==1)&&(staticLayout.getLineWidth(0)<max_width)) {
                break;
            }
        }

        // Prayer labels are packed left to right in the strip from x=401 to x=1080, right of the
        // 400 px clock column. Each label moves x_pos on by its line width plus its left inset
        // plus 2 px. When less than 160 px remain, the next label starts a new row at x=401 with
        // the full 679 px (1080 - 401) available. Changing 401 or 1080 means changing all of these
        // constants together.
        int solat_row=400;
        float line_left=1080;
        try {
            int row_h=0;
            int x_pos=401;
            JSONObject obj=draw_solat_type(staticLayout,"Tahajjud",lobj,canvas,paint,solat_row,texts,x_pos+2);
            draw_params.put("tahajud",obj);
            row_h=obj.optInt("h");
            x_pos=x_pos+(int)staticLayout.getLineWidth(0)+(int)staticLayout.getLineLeft(0)+2;
            max_width=1080-x_pos;
            if(max_width<160)
            {
                x_pos=401;
                solat_row+=obj.optInt("h")+10;
                max_width=679;
            }
            sgr=get_language(lobj, "Sahur", true).toUpperCase();

            for (float textSize = 56f; textSize >= 6f; textSize -= 0.5f) {

                textPaint1.setTextSize(textSize);
                textPaint1.setShadowLayer(shadowRadius, shadowDx, shadowDy, Color.rgb(15, 15, 15));
                staticLayout = new StaticLayout(sgr, textPaint1, 200, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0f, false);


                if ((staticLayout.getHeight() <= 90) && (staticLayout.getLineCount()==1)&&(staticLayout.getLineWidth(0)<max_width)) {
                    break;
                }
            }

            obj=draw_solat_type(staticLayout,"Sahur",lobj,canvas,paint,solat_row,texts,x_pos+2);
            draw_params.put("sahur",obj);
            // x_pos equals 401 only when this label began a fresh row, so row_h restarts from its
            // height. Otherwise row_h keeps the tallest label in the current row, so the next row
            // clears every label above it.
            if(x_pos==401)
                row_h=obj.optInt("h");
            else if(obj.optInt("h")>row_h)
                row_h=obj.optInt("h");
            x_pos=x_pos+(int)staticLayout.getLineWidth(0)+(int)staticLayout.getLineLeft(0)+2;
            max_width=1080-x_pos;
            if(max_width<160)
            {
                x_pos=401;
                solat_row+=row_h+10;
                max_width=679;
            }
            sgr=get_language(lobj, "Imsak", true).toUpperCase();

            for (float textSize = 56f; textSize >= 6f; textSize -= 0.5f) {

                textPaint1.setTextSize(textSize);
                textPaint1.setShadowLayer(shadowRadius, shadowDx, shadowDy, Color.rgb(15, 15, 15));
                staticLayout = new StaticLayout(sgr, textPaint1, 200, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0f, false);


                if ((staticLayout.getHeight() <= 90) && (staticLayout.getLineCount()==1)&&(staticLayout.getLineWidth(0)<max_width)) {
                    break;
                }
            }

            obj=draw_solat_type(staticLayout,"Imsak",lobj,canvas,paint,solat_row,texts,x_pos+2);
            draw_params.put("imsak",obj);
            if(x_pos==401)
                row_h=obj.optInt("h");
            else if(obj.optInt("h")>row_h)
                row_h=obj.optInt("h");
            x_pos=x_pos+(int)staticLayout.getLineWidth(0)+(int)staticLayout.getLineLeft(0)+2;
            max_width=1080-x_pos;
            if(max_width<160)
            {
                x_pos=401;
                solat_row+=row_h+10;
                max_width=679;
            }
            sgr=get_language(lobj, "Subuh", true).toUpperCase();

            for (float textSize = 56f; textSize >= 6f; textSize -= 0.5f) {

                textPaint1.setTextSize(textSize);
                textPaint1.setShadowLayer(shadowRadius, shadowDx, shadowDy, Color.rgb(15, 15, 15));
                staticLayout = new StaticLayout(sgr, textPaint1, 200, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0f, false);


                if ((staticLayout.getHeight() <= 90) && (staticLayout.getLineCount()==1)&&(staticLayout.getLineWidth(0)<max_width)) {
                    break;
                }
            }

            obj=draw_solat_type(staticLayout,"Subuh",lobj,canvas,paint,solat_row,texts,x_pos+2);
            draw_params.put("fajr",obj);
            if(x_pos==401)
                row_h=obj.optInt("h");
            else if(obj.optInt("h")>row_h)
                row_h=obj.optInt("h");
            x_pos=x_pos+(int)staticLayout.getLineWidth(0)+(int)staticLayout.getLineLeft(0)+2;
            max_width=1080-x_pos;
            if(max_width<160)
            {
                x_pos=401;
                solat_row+=row_h+10;
                max_width=679;
            }
            sgr=get_language(lobj, "Syuruk", true).toUpperCase();

            for (float textSize = 56f; textSize >= 6f; textSize -= 0.5f) {

                textPaint1.setTextSize(textSize);
                textPaint1.setShadowLayer(shadowRadius, shadowDx, shadowDy, Color.rgb(15, 15, 15));
                staticLayout = new StaticLayout(sgr, textPaint1, 200, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0f, false);


                if ((staticLayout.getHeight() <= 90) && (staticLayout.getLineCount()==1)&&(staticLayout.getLineWidth(0)<max_width)) {
                    break;
                }
            }

            obj=draw_solat_type(staticLayout,"Syuruk",lobj,canvas,paint,solat_row,texts,x_pos+2);
            draw_params.put("syuruk",obj);
            if(x_pos==401)
                row_h=obj.optInt("h");
            else if(obj.optInt("h")>row_h)
                row_h=obj.optInt("h");
            x_pos=x_pos+(int)staticLayout.getLineWidth(0)+(int)staticLayout.getLineLeft(0)+2;
            max_width=1080-x_pos;
            if(max_width<160)
            {
                x_pos=401;
                solat_row+=row_h+10;
                max_width=679;
            }
            sgr=get_language(lobj, "Dhuha", true).toUpperCase();

            for (float textSize = 56f; textSize >= 6f; textSize -= 0.5f) {

                textPaint1.setTextSize(textSize);
                textPaint1.setShadowLayer(shadowRadius, shadowDx, shadowDy, Color.rgb(15, 15, 15));
                staticLayout = new StaticLayout(sgr, textPaint1, 200, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0f, false);


                if ((staticLayout.getHeight() <= 90) && (staticLayout.getLineCount()==1)&&(staticLayout.getLineWidth(0)<max_width)) {
                    break;
                }
            }

            obj=draw_solat_type(staticLayout,"Dhuha",lobj,canvas,paint,solat_row,texts,x_pos+2);
            draw_params.put("dhuha",obj);
            if(x_pos==401)
                row_h=obj.optInt("h");
            else if(obj.optInt("h")>row_h)
                row_h=obj.optInt("h");
            x_pos=x_pos+(int)staticLayout.getLineWidth(0)+(int)staticLayout.getLineLeft(0)+2;
            max_width=1080-x_pos;
            if(max_width<160)
            {
                x_pos=401;
                solat_row+=row_h+10;
                max_width=679;
            }
            sgr=get_language(lobj, "Zohor", true).toUpperCase();

            for (float textSize = 56f; textSize >= 6f; textSize -= 0.5f) {

                textPaint1.setTextSize(textSize);
                textPaint1.setShadowLayer(shadowRadius, shadowDx, shadowDy, Color.rgb(15, 15, 15));
                staticLayout = new StaticLayout(sgr, textPaint1, 200, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0f, false);


                if ((staticLayout.getHeight() <= 90) && (staticLayout.getLineCount()==1)&&(staticLayout.getLineWidth(0)<max_width)) {
                    break;
                }
            }

            obj=draw_solat_type(staticLayout,"Zohor",lobj,canvas,paint,solat_row,texts,x_pos+2);
            draw_params.put("zohor",obj);
            if(x_pos==401)
                row_h=obj.optInt("h");
            else if(obj.optInt("h")>row_h)
                row_h=obj.optInt("h");
            x_pos=x_pos+(int)staticLayout.getLineWidth(0)+(int)staticLayout.getLineLeft(0)+2;
            max_width=1080-x_pos;
            if(max_width<160)
            {
                x_pos=401;
                solat_row+=row_h+10;
                max_width=679;
            }
            sgr=get_language(lobj, "Asar", true).toUpperCase();

            for (float textSize = 56f; textSize >= 6f; textSize -= 0.5f) {

                textPaint1.setTextSize(textSize);
                textPaint1.setShadowLayer(shadowRadius, shadowDx, shadowDy, Color.rgb(15, 15, 15));
                staticLayout = new StaticLayout(sgr, textPaint1, 200, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0f, false);


                if ((staticLayout.getHeight() <= 90) && (staticLayout.getLineCount()==1)&&(staticLayout.getLineWidth(0)<max_width)) {
                    break;
                }
            }

            obj=draw_solat_type(staticLayout,"Asar",lobj,canvas,paint,solat_row,texts,x_pos+2);
            draw_params.put("asar",obj);
            if(x_pos==401)
                row_h=obj.optInt("h");
            else if(obj.optInt("h")>row_h)
                row_h=obj.optInt("h");
            x_pos=x_pos+(int)staticLayout.getLineWidth(0)+(int)staticLayout.getLineLeft(0)+2;
            max_width=1080-x_pos;
            if(max_width<160)
            {
                x_pos=401;
                solat_row+=row_h+10;
                max_width=679;
            }
            sgr=get_language(lobj, "Maghrib", true).toUpperCase();

            for (float textSize = 56f; textSize >= 6f; textSize -= 0.5f) {

                textPaint1.setTextSize(textSize);
                textPaint1.setShadowLayer(shadowRadius, shadowDx, shadowDy, Color.rgb(15, 15, 15));
                staticLayout = new StaticLayout(sgr, textPaint1, 200, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0f, false);


                if ((staticLayout.getHeight() <= 90) && (staticLayout.getLineCount()==1)&&(staticLayout.getLineWidth(0)<max_width)) {
                    break;
                }
            }

            obj=draw_solat_type(staticLayout,"Maghrib",lobj,canvas,paint,solat_row,texts,x_pos+2);
            draw_params.put("maghrib",obj);
            if(x_pos==401)
                row_h=obj.optInt("h");
            else if(obj.optInt("h")>row_h)
                row_h=obj.optInt("h");
            x_pos=x_pos+(int)staticLayout.getLineWidth(0)+(int)staticLayout.getLineLeft(0)+2;
            max_width=1080-x_pos;
            if(max_width<160)
            {
                x_pos=401;
                solat_row+=row_h+10;
                max_width=679;
            }
            sgr=get_language(lobj, "Isyak", true).toUpperCase();

            for (float textSize = 56f; textSize >= 6f; textSize -= 0.5f) {

                textPaint1.setTextSize(textSize);
                textPaint1.setShadowLayer(shadowRadius, shadowDx, shadowDy, Color.rgb(15, 15, 15));
                staticLayout = new StaticLayout(sgr, textPaint1, 200, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0f, false);


                if ((staticLayout.getHeight() <= 90) && (staticLayout.getLineCount()==1)&&(staticLayout.getLineWidth(0)<max_width)) {
                    break;
                }
            }

            obj=draw_solat_type(staticLayout,"Isyak",lobj,canvas,paint,solat_row,texts,x_pos+2);
            draw_params.put("isyak",obj);
            if(x_pos==401)
                row_h=obj.optInt("h");
            else if(obj.optInt("h")>row_h)
                row_h=obj.optInt("h");
            x_pos=x_pos+(int)staticLayout.getLineWidth(0)+(int)staticLayout.getLineLeft(0)+2;
            max_width=1080-x_pos;
            if(max_width<160)
            {
                x_pos=401;
                solat_row+=row_h+10;
                max_width=679;
            }




            sgr=get_language(lobj, "Jumaat", true).toUpperCase();

            for (float textSize = 56f; textSize >= 6f; textSize -= 0.5f) {

                textPaint1.setTextSize(textSize);
                textPaint1.setShadowLayer(shadowRadius, shadowDx, shadowDy, Color.rgb(15, 15, 15));
                staticLayout = new StaticLayout(sgr, textPaint1, 200, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0f, false);


                if ((staticLayout.getHeight() <= 90) && (staticLayout.getLineCount()==1)&&(staticLayout.getLineWidth(0)<max_width)) {
                    break;
                }
            }

            obj=draw_solat_type(staticLayout,"Jumaat",lobj,canvas,paint,solat_row,texts,x_pos+2);
            draw_params.put("jumaat",obj);
            if(x_pos==401)
                row_h=obj.optInt("h");
            else if(obj.optInt("h")>row_h)
                row_h=obj.optInt("h");
            x_pos=x_pos+(int)staticLayout.getLineWidth(0)+(int)staticLayout.getLineLeft(0)+2;
            max_width=1080-x_pos;
            if(max_width<160)
            {
                x_pos=401;
                solat_row+=row_h+10;
                max_width=679;
            }

            sgr=get_language(lobj, "03:45", true).toUpperCase();

            for (float textSize = 56f; textSize >= 6f; textSize -= 0.5f) {

                textPaint1.setTextSize(textSize);
                textPaint1.setShadowLayer(shadowRadius, shadowDx, shadowDy, Color.rgb(15, 15, 15));
                staticLayout = new StaticLayout(sgr, textPaint1, 200, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0f, false);


                if ((staticLayout.getHeight() <= 90) && (staticLayout.getLineCount()==1)&&(staticLayout.getLineWidth(0)<max_width)) {
                    break;
                }
            }

            obj=draw_solat_type(staticLayout,"03:45",lobj,canvas,paint,solat_row,texts,x_pos+2);
            draw_params.put("solat_time",obj);


            float wt=56;
            textPaint1.setTextSize(wt);
            textPaint1.setShadowLayer(shadowRadius, shadowDx, shadowDy, Color.rgb(15, 15, 15));
            textPaint1.setTypeface(tp);

            // The glyph atlas starts one px below the tallest label in the last row of prayer
            // labels.
            solat_row+=row_h+1;

            // The TextManager is built from the raw font only once. Every call still resets its
            // texture size to this atlas and sets texture_reinit, so the texture is loaded again
            // from the new image.
            if(tm_created==false) {
                if(tm==null) {
                    InputStream is = mContext.getResources().openRawResource(com.bravivex.lib.R.raw.verdana80);
                    tm = new TextManager(true, is);
                }
                tm.texture_w = obitmap.getWidth();
                tm.texture_h = obitmap.getHeight();
                tm.spacing_enabled=false;
                tm.texturenr = 0;
                texture_reinit=true;
                tm_created=true;
            }
            else
            {
                tm.texture_w=obitmap.getWidth();
                tm.texture_h=obitmap.getHeight();
                tm.spacing_enabled=false;
                tm.texturenr=0;
                texture_reinit=true;
            }

            tm.mScreenWidth = mScreenWidth;
            tm.mScreenHeight = mScreenHeight;
            tm.setUniformscale(1.0f);

            // Glyph atlas: draw the printable ASCII characters known to the text manager and record their boxes
            float char_x=404;
            JSONObject charset=new JSONObject();
            float wr,hr;
            hr=1;
            wr=1;
            // Renders every printable ASCII code from 32 to 126 that the text manager already
            // knows. CharFonts is keyed by the decimal code as a string, for example "65" for 'A'.
            // Codes with no FontChar get no atlas cell.
            for(int i=32;i<=126;i++)
            {
                FontChar f=tm.CharFonts.get(String.valueOf(i));
                if(f!=null)
                {
                    sgr = String.format("%c", i);
                    staticLayout = new StaticLayout(sgr, textPaint1, 200, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0f, false);

                    canvas.save();

                    canvas.translate(char_x, solat_row);
                    staticLayout.draw(canvas);
                    canvas.restore();
                    hr=staticLayout.getHeight();
                    wr=staticLayout.getLineWidth(0);
                    f.x=char_x;
                    f.y=solat_row;
                    // 3 px of padding on the width keeps the sampled glyph from clipping its
                    // shadow. The 11 px advance below leaves a gap so neighbouring glyphs do not
                    // bleed into each other when sampled.
                    f.width=wr+3;
                    f.height=hr;
                    f.xoffset=0;
                    f.yoffset=0;
                    obj=new JSONObject();
                    obj.put("x",f.x);
                    obj.put("y",f.y);
                    obj.put("h",f.height);
                    obj.put("w",f.width);
                    obj.put("xoffset",f.xoffset);
                    obj.put("yoffset",f.yoffset);

                    charset.put(String.valueOf(i),obj);
                    char_x+=staticLayout.getLineWidth(0)+11;
                    // Starts a new glyph row once fewer than 60 px remain before the 1080 px edge.
                    // The row steps down by the height of the last glyph drawn plus 3.
                    if((w-char_x)<60)
                    {
                        char_x=404;
                        solat_row+=(int)hr+3;
                    }

                }

            }
            // Moves below the last glyph row. That row height also sets the y of the horizontal
            // venue name, which is recorded as s_y.
            solat_row+=(int)hr+2;

            for (float textSize = 100f; textSize >= 6f; textSize -= 0.5f) {

                textPaint1.setTextSize(textSize);
                textPaint1.setShadowLayer(shadowRadius, shadowDx, shadowDy, Color.rgb(15, 15, 15));
                staticLayout = new StaticLayout(venue_name, textPaint1, 1080, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0f, false);


                // The horizontal venue name must fit on one line of at most 756 px, with a height
                // of at most 8.5% of 1800, which is 153 px. The size shrinks from 100 until both
                // limits hold.
                if ((staticLayout.getLineCount() == 1)&&(staticLayout.getHeight()/1800f<=0.085f)&&(staticLayout.getLineWidth(0)<=756)) {
                    break;
                }
            }
            // line_left starts at 1080 and becomes the smallest left edge of any line. That edge
            // is the source x for the venue_name_horiz texture.
            for(int i=0;i<staticLayout.getLineCount();i++)
            {
                if(staticLayout.getLineLeft(i)<line_left)
                    line_left=staticLayout.getLineLeft(i);
            }
            canvas.save();

            canvas.translate( 0, solat_row);
            staticLayout.draw(canvas);
            canvas.restore();
            // The glyph boxes and label positions are saved so they can be read back against the
            // same venue_location.png. They have to be regenerated together with the image.
            mOpenHelper.save_meta_data("text","json",charset.toString());
            mOpenHelper.save_meta_data("language", "draw_param_venue", draw_params.toString());


        }
        catch(JSONException e)
        {
            staticLayout=null;
        }


        File fi= BravivexApplication.get_external_path();
        int idx=0;

        if(solatcalc.imp_dates_array!=null)
        {
            // Entries 0 and 1 are never drawn. Entry 2 goes into the 396 px slot at (0,402). Later
            // entries become 360 px tiles on the row at y=1814. idx counts only logos that
            // actually decoded, so a missing file leaves no gap. The break at idx 4 caps this at
            // one large logo and three tiles.
            for (int i = 2; i < solatcalc.imp_dates_array.length(); i++) {

                try {

                    JSONObject obj = solatcalc.imp_dates_array.getJSONObject(i);

                    String imp_date_meta_key = "logo_" + obj.optString("id");
                    String imp_date_meta = mOpenHelper.get_meta_data("imp_date_logo", imp_date_meta_key);


                    File myFile = new File(fi, "uploads" + imp_date_meta);
                    if (myFile.exists()) {
                        Bitmap logo;
                        Log.d("actif","exist:"+myFile.getAbsolutePath());
                        logo = BitmapFactory.decodeFile(myFile.getAbsolutePath());

                        if (logo != null) {
                            // A non-square logo is centre-cropped to a square on its shorter side
                            // before scaling. For example, 600x400 gives a 400x400 crop starting
                            // at x=100, which avoids distortion.
                            if (logo.getWidth() != logo.getHeight()) {
                                float rw = logo.getWidth();
                                float rh = logo.getHeight();
                                Bitmap bResize = null;
                                if (rh < rw) {
                                    bResize = getBitmapAt(logo, (int) ((rw - rh) / 2), 0, (int) rh, (int) rh);

                                } else {
                                    bResize = getBitmapAt(logo, 0, (int) ((rh - rw) / 2), (int) rw, (int) rw);

                                }

                                logo.recycle();
                                logo = bResize;

                            }

                            if (i != 2) {
                                bitmap5 = getResizedBitmap2(logo, 360, 360);
                                // idx is at least 1 here whenever entry 2 was drawn first, so the
                                // tiles land at x = 0, 360 and 720 and stay inside the 1080 px
                                // width.
                                canvas.drawBitmap(bitmap5, (idx - 1) * 360, 1814, paint);
                                bitmap5.recycle();
                            } else {
                                Bitmap cbm = getResizedBitmap2(logo, 396, 396);

                                canvas.drawBitmap(cbm, 0, 402, paint);
                                cbm.recycle();
                            }

                            idx++;
                            if (idx >= 4)
                                break;


                        }
                    }
                    else
                    {
                        Log.d("actif","not exist:"+myFile.getAbsolutePath());
                    }

                } catch (JSONException ex) {

                }

            }
        }

        // The atlas is written as PNG before the textures below are registered. Each of those
        // textures names this file and samples fixed regions of it.
        File myFile = new File(fi, "venue_location.png");

        try{


            FileOutputStream  fOutputStream = new FileOutputStream(myFile);
            obitmap.compress(Bitmap.CompressFormat.PNG, 100, fOutputStream);
            fOutputStream.flush();
            fOutputStream.close();

            obitmap.recycle();
        }
        catch (IOException e)
        {

        }


        float x_max=0;
        for(int i=0;i<staticLayout.getLineCount();i++) {

            if(staticLayout.getLineWidth(i)>x_max)
                x_max=staticLayout.getLineWidth(i);
        }


        BitmapTexture top_location_bg=new BitmapTexture(null, "");



        top_location_bg.s_x=line_left;
        top_location_bg.s_y=solat_row;
        top_location_bg.s_w=x_max;
        top_location_bg.s_h=staticLayout.getHeight();
        top_location_bg.color=new float[]{0.9f,0.9f,0.9f,0.9f};

        // Vertically centres the name bar at 90% of top_h inside the top band. With top_y 0 and
        // top_h 0.09: 1 - 0.09 = 0.91, plus 0.045, minus 0.0405, gives 0.9145.
        float loc_y=1.0f-(top_y+top_h);
        float y_off=top_h/2;
        float h_off=top_h*0.9f;
        loc_y=loc_y+y_off-(h_off/2);
        top_location_bg.y=loc_y;
        top_location_bg.x=top_x;

        // The on-screen width follows the name's pixel width divided by the screen width, so the
        // text keeps its rendered scale.
        top_location_bg.w=x_max/mScreenWidth;

        top_location_bg.h=top_h*0.8f;

        // Stores the name width as a fraction of the 1080 px atlas. For example, a 540 px name
        // gives 0.5.
        real_w=x_max/1080;

        top_location_bg.mode=5;
        top_location_bg.z_order=2;
        top_location_bg.visible=false;
        top_location_bg.texture_index=0;

        top_location_bg.resource_file=false;
        top_location_bg.filename="venue_location.png";
        top_location_bg.ServiceID="venue_name_horiz";
        top_location_bg.touch_filtered=false;
        bitmap_list.add(top_location_bg);

        top_location_bg=new BitmapTexture(null, "");



        // Registers the circular venue name cell drawn at (0,800).
        top_location_bg.s_x=0;
        top_location_bg.s_y=800;
        top_location_bg.s_w=400;
        top_location_bg.s_h=400;
        top_location_bg.color=new float[]{0.9f,0.9f,0.9f,0.9f};
        top_location_bg.mode=5;
        top_location_bg.z_order=3;
        top_location_bg.visible=false;
        top_location_bg.texture_index=0;

        top_location_bg.resource_file=false;
        top_location_bg.filename="venue_location.png";
        top_location_bg.ServiceID="venue_name";
        top_location_bg.touch_filtered=false;
        bitmap_list.add(top_location_bg);
        top_location_bg=new BitmapTexture(null, "");



        // Samples (415,1410) at 580x375, inside the 600x400 block drawn at (405,1400), so the
        // rounded corners and edges stay outside the sampled area.
        top_location_bg.s_x=415;
        top_location_bg.s_y=1400+10;
        top_location_bg.s_w=580;
        top_location_bg.s_h=375;

        top_location_bg.color=new float[]{0.00f,0.20f,0.50f,0.65f};
        top_location_bg.resource_file=false;
        top_location_bg.filename="venue_location.png";
        top_location_bg.ServiceID="top_backgnd";
        top_location_bg.touch_filtered=false;
        top_location_bg.mode=5;
        top_location_bg.visible=false;
        top_location_bg.texture_index=0;
        top_location_bg.z_order=0;
        bitmap_list.add(top_location_bg);



        return isClock_theme_enabled;
    }
}
