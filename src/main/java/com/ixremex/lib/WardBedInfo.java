/*
 * Renders a JSON array of bed entries into page-sized bitmaps and writes each page out as a PNG.
 * assignBedInfo stores the array, and get_bed_info_page_count divides it by the cells per page.
 * generate_bed_info_page draws one page's cells: an optional circular photo plus patient, doctor,
 * room, ward, date and status text, with a row of numbered page dots at the bottom.
 * generate_bed_info_texture renders every page and saves it under the external uploads folder. The
 * array and the row and column counts are shared state, and both read and write them.
 */
package com.ixremex.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import com.bravivex.lib.GLClockDesign;
import com.bravivex.lib.GLRenderer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WardBedInfo {
    /**
     * Fair lock guarding bedinfo_array; the count and page-render methods take it around their
     * reads.
     */
    public final Lock _bedinfo_mutex = new ReentrantLock(true);

    /**
     * Cells per page are row times column. generate_bed_info_page rewrites both from the screen
     * shape: 5 by 2 for landscape, 9 by 1 for portrait.
     */
    public int column = 2;
    public int row = 5;
    private Context context = null;

    public String tag = "bed_info";

    /**
     * Each element is a JSONObject read with opt* getters, so a missing key yields an empty string
     * or 0 rather than an exception.
     */
    public JSONArray bedinfo_array = null;

    public GLRenderer glRenderer=null;

    public int page_index = -1;

    //bed info colors
    public float [] doctor_text_color=null;
    /**
     * Colour arrays hold red, green, blue, alpha as 0..1 floats, but only the first three are
     * scaled by 255 and used. A null patient colour leaves the text white, and a null doctor
     * colour falls back to yellow.
     */
    public float [] patient_text_color=null;
    public float []ward_text_color={1.0f,1.0f,0f,1.0f};
    public float []date_text_color={1.0f,1.0f,1.0f,1.0f};
    public float []status_text_color={1.0f,1.0f,1.0f,1.0f};
    public float []discharged_text_color={1.0f,0f,0f,1.0f};


    public WardBedInfo(Context c,GLRenderer gr)
    {
        context = c;
        glRenderer=gr;
    }

    /**
     * Replaces the whole array under the lock; the caller's array is stored by reference.
     */
    public void assignBedInfo(JSONArray arr)
    {
        _bedinfo_mutex.lock();
        bedinfo_array = arr;
        _bedinfo_mutex.unlock();
    }

    /**
     * Ceiling division of entry count by cells per page; null or empty arrays give 0 pages.
     */
    public int get_bed_info_page_count()
    {
        int page_count = 0;
        _bedinfo_mutex.lock();
        if (bedinfo_array != null) {
            Log.d(tag, "count:" + bedinfo_array.length());
            // Example: 23 entries at 5 by 2 gives 23/10 = 2, and 23 > 20 bumps it to 3 pages.
            page_count = bedinfo_array.length() / (row * column);
            if(bedinfo_array.length() > (row*page_count*column))
            {
                page_count++;
            }
        }
        _bedinfo_mutex.unlock();
        return page_count;
    }

    /**
     * True when slot j of page i holds an entry, e.g. page 2 slot 3 at 5 by 2 is index 23. Reads
     * the array without the lock and needs it non-null.
     */
    public boolean isVisible(int i,int j)
    {
        boolean res=false;
        if((i*row*column+j) < bedinfo_array.length())
        {
            res=true;
        }
        return res;
    }

    /**
     * Returns null when the page's first index is past the end; otherwise a full-screen bitmap for
     * that page.
     */
    public Bitmap generate_bed_info_page(int idx) {

        JSONObject obj;
        int page_count = get_bed_info_page_count();
        // The page count and start index use the row and column in effect on entry, before the
        // orientation check below resets them.
        int index = row * idx * column;
        if (index >= bedinfo_array.length()) {
            return null;
        }
        _bedinfo_mutex.lock();
        try {

        // A screen with equal width and height counts as landscape.
        if(glRenderer.mScreenWidth < glRenderer.mScreenHeight)
        {
            landscape = false;
        }
        else
        {
            landscape = true;
        }
        int width = 1920;
        int height = 1080;
        int offset = 0;
        if(!landscape) {
            width = 1080;
            height = 1920;
            row = 9;
            column = 1;
        } else {
            row = 5;
            column = 2;
        }

        // ARGB_8888 starts fully transparent, so only the drawn elements appear on the page.
        Bitmap bmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.rgb(255, 255, 255));
        Canvas dc = new Canvas(bmap);
        File f = null;
        Bitmap b = null;

        boolean bFooter=false;

        // The font is loaded once per page and shared by every text layout, including the page-dot
        // numbers.
        Typeface tf=Typeface.createFromAsset(context.getResources().getAssets(), "Fonts/Montserrat-Bold.ttf");
        // Runs from the page's first entry onward; the footer check below breaks out once the
        // vertical space is used up.
        for (; index < bedinfo_array.length(); index++) {

                // A JSONException anywhere in an entry drops that whole entry without moving
                // offset, so the next entry takes its place.
                try {
                    obj = bedinfo_array.getJSONObject(index);

                Log.d("bed_info", obj.toString());
                int discharged = obj.optInt("discharged");
                String fileloc = obj.optString("fileloc");
                    Log.d("bed_info", "fileloc:" + fileloc);

                File folder = SignageApplication.get_external_path();
                // fileloc is appended directly to "uploads", so it must begin with a path
                // separator to land inside that folder.
                f = new File(folder, "uploads" + fileloc);
                // in landscape, odd entries go to the right-hand column
                int cell_width = landscape ? width / 2 : width;
                    int x_pos=0;
                // Pages start at multiples of 10 in landscape, so an odd absolute index is always
                // the right-hand column.
                if ((index % 2) == 1 && landscape) {
                        x_pos = (width / 2) + 22;
                }

                // When the primary photo is missing, the path in "not_exist" is tried instead; if
                // neither exists, no photo is drawn.
                if(!f.exists())
                {
                    String st = obj.optString("not_exist");
                    f = new File(folder,"uploads"+st);

                }
                if(f.exists()) {
                        // The photo sits at the top-right of the cell, 110 px in from its right
                        // edge and 96 px down.
                        b = GLClockDesign.getCirclularBitmap(BitmapFactory.decodeFile(f.getAbsolutePath()), 80);
                        dc.drawBitmap(b, x_pos + cell_width - 110, offset + 96, paint);
                        b.recycle();
                }

                TextPaint tp = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                tp.setColor(Color.WHITE);
                tp.setTypeface(tf);
                    tp.setTextSize(40);

                //patient text color
                if(patient_text_color!=null)
                {
                    tp.setColor(Color.rgb((int)(patient_text_color[0]*255.0f ),(int)(patient_text_color[1]*255.0f),(int)(patient_text_color[2]*255.0f)));
                }
                // A discharged flag of 1 overrides the patient colour with discharged_text_color.
                if(discharged==1)
                {
                    tp.setColor(Color.rgb( (int)(discharged_text_color[0]*255.0f), (int)(discharged_text_color[1]*255.0f),(int)(discharged_text_color[2]*255.0f)));
                }
                tp.setShadowLayer(5, 2, 2, Color.rgb(15, 15, 15));
                // Wrapped to cell_width minus 150, with -11 extra line spacing so wrapped lines
                // sit tighter.
                StaticLayout layout = new StaticLayout(obj.optString("patient_name"),tp, cell_width - 150,Layout.Alignment.ALIGN_NORMAL, 1.0f, (float) -11, false);
                int cnt = layout.getLineCount();
                dc.save();
                // A single line is drawn lower, at 65, while wrapped text starts at 42 so two
                // lines still end above the doctor row at 143.
                if(cnt==1)
                {
                    dc.translate(x_pos + 3, offset+65);
                }
                else
                {
                    dc.translate(x_pos + 3, offset+42);
                }
                layout.draw(dc);

                dc.restore();
                tp.setTextSize(30);
                if(doctor_text_color!=null)
                {
                    tp.setColor(Color.rgb( (int)(doctor_text_color[0]*255.0f), (int)(doctor_text_color[1]*255.0f),(int)(doctor_text_color[2]*255.0f)));
                }
                else {
                    tp.setColor(Color.rgb(255, 255, 0));
                }
                tp.setShadowLayer(5, 2, 2, Color.rgb(15, 15, 15));

                // Right-aligned in the same row as visit_status, which is left-aligned in a 165 px
                // box at the cell's left.
                layout = new StaticLayout(obj.optString("doctor_name"),tp,  cell_width - 130, Layout.Alignment.ALIGN_OPPOSITE, 1.0f,0.0f, false);
                dc.save();
                dc.translate(x_pos + 3, offset + 143);
                layout.draw(dc);
                dc.restore();
                tp.setColor(Color.rgb(255, 255, 255));
                tp.setTextSize(35);
                tp.setColor(Color.rgb( (int)(ward_text_color[0]*255.0f), (int)(ward_text_color[1]*255.0f),(int)(ward_text_color[2]*255.0f)));
                tp.setShadowLayer(5, 2, 2, Color.rgb(15, 15, 15));
                // The room label is at a fixed 314 px from the cell's left edge, on the same top
                // line as the ward label.
                layout = new StaticLayout(obj.optString("room_label"),tp,  cell_width - 130, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
                dc.save();
                dc.translate(x_pos + 154 + 160, offset + 4);
                layout.draw(dc);
                dc.restore();
                    tp.setColor(Color.rgb(255, 255, 255));
                tp.setTextSize(35);
                tp.setColor(Color.rgb(255, 255, 0));
                    tp.setColor(Color.rgb( (int)(ward_text_color[0]*255.0f), (int)(ward_text_color[1]*255.0f),(int)(ward_text_color[2]*255.0f)));
                    tp.setShadowLayer(5, 2, 2, Color.rgb(15, 15, 15));
                // The ward label keeps a fixed 440 px width no matter the orientation.
                layout = new StaticLayout(obj.optString("ward_label"),tp,  440, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
                dc.save();
                dc.translate(x_pos + 3, offset + 4 );
                layout.draw(dc);
                dc.restore();
                tp.setColor(Color.rgb(255, 255, 255));
                tp.setTextSize(26);
                    tp.setColor(Color.rgb( (int)(date_text_color[0]*255.0f), (int)(date_text_color[1]*255.0f),(int)(date_text_color[2]*255.0f)));
                    tp.setShadowLayer(5, 2, 2, Color.rgb(15, 15, 15));
                // Right-aligned in 300 px starting at x_pos + cell_width - 348; a 960 px landscape
                // cell puts its right edge at 912.
                layout = new StaticLayout(obj.optString("action_date"), tp, 300, Layout.Alignment.ALIGN_OPPOSITE, 1.0f, 0.0f, false);
                    dc.save();
                    dc.translate(x_pos + 154 + cell_width - 502, offset + 14);
                layout.draw(dc);
                dc.restore();
                tp.setTextSize(30);
                tp.setShadowLayer(5, 2, 2, Color.rgb(15, 15, 15));
                    tp.setColor(Color.rgb( (int)(status_text_color[0]*255.0f), (int)(status_text_color[1]*255.0f),(int)(status_text_color[2]*255.0f)));

                // Discharged status text is always pure red, not the discharged colour.
                if(discharged==1) {
                    tp.setColor(Color.rgb(255, 0, 0));
                }
                layout = new StaticLayout(obj.optString("visit_status"),tp,  165, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
                dc.save();
                dc.translate(x_pos + 3, offset + 143);
                layout.draw(dc);
                dc.restore();
                //draw paging info at the footer

                if ((index % 2) == 1 && landscape || !landscape) {
                    offset += 210;
                }
                // Landscape: after 5 rows offset is 1050 and 1260 >= 1080, so a page holds 10
                // entries. Portrait: 9 rows give 1890 and 2100 >= 1920, so 9 entries. Dots are
                // drawn only with more than one page.
                if((offset+210) >= height &&  page_count > 1)
                {

                    bFooter=true;
                    Paint paint1 = new Paint();
                    for(int j=0;j<page_count;j++) {

                        if(j==idx) {
                            paint1.setColor(Color.rgb(0, 127, 0));
                        }
                        else
                        {
                            paint1.setColor(Color.rgb(255, 255, 255));
                        }
                        paint1.setStyle(Paint.Style.FILL);
                        // Dots are 44 px apart, starting 44 px in, and the current page is green
                        // with a white number while other pages are white with a red number.
                        dc.drawCircle(44+(j*44), height-20, 20, paint1);
                        TextPaint tpa = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                        tpa.setTypeface(tf);
                        tpa.setTextSize(22);
                        if(j==idx) {
                            tpa.setColor(Color.rgb(255, 255, 255));
                        }
                        else
                        {
                            tpa.setColor(Color.rgb(198, 0, 0));
                        }

                        // The 40 px centred number box starts 21 px left of each dot's centre, so
                        // the label lines up with its circle.
                        StaticLayout layouta = new StaticLayout("" + ((int)j + 1), tpa, 40, Layout.Alignment.ALIGN_CENTER,1.0f, 0.0f, false);
                        dc.save();
                        dc.translate(22 + 1 + (j * 44), height - 35);
                        layouta.draw(dc);
                        dc.restore();
                    }
                    break;
                }

            } catch (JSONException e) {
         }

        }
        // Draws the dots when the loop ran out of entries before filling the page, as on a partly
        // filled last page.
        if(bFooter==false && page_count > 1)
        {
            Paint paint1 = new Paint();
            for(int j=0;j<page_count;j++) {

                if(j==idx) {
                    paint1.setColor(Color.rgb(0, 127, 0));
                }
                else
                {
                    paint1.setColor(Color.rgb(255, 255, 255));
                }
                paint1.setStyle(Paint.Style.FILL);
                dc.drawCircle(44+(j*44), height-20, 20, paint1);
                TextPaint tpa = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                tpa.setTypeface(tf);
                tpa.setTextSize(22);
                if(j==idx) {
                    tpa.setColor(Color.rgb(255, 255, 255));
                }
                else
                {
                    tpa.setColor(Color.rgb(198, 0, 0));
                }

                StaticLayout layouta = new StaticLayout("" + ((int)j + 1), tpa, 40, Layout.Alignment.ALIGN_CENTER,1.0f, 0.0f, false);
                dc.save();
                dc.translate(22 + 1 + (j * 44), height - 35);
                layouta.draw(dc);
                dc.restore();
            }
        }
        return bmap;
        } finally {
            _bedinfo_mutex.unlock();
        }
    }

    public boolean landscape= true;

    /**
     * Pages are rendered in order, each replacing bed_info_<i>.png; a page that renders null
     * leaves any old file deleted and writes no new one.
     */
    public void generate_bed_info_texture() {

        int pages = get_bed_info_page_count();

        for(int i=0;i<pages;i++) {
            Bitmap b=generate_bed_info_page(i);
            File f = null;
            File folder = SignageApplication.get_external_path();
            // Creates the qos_profile folder on first use when it is missing.
            f = new File(folder, "uploads/qos_profile/bed_info_"+i+ ".png");
            if (f.exists()) {
                f.delete();
            } else {
                if (!f.getParentFile().exists()) {
                    String dir = f.getParent();
                    File folder1 = new File(dir + "/");
                    folder1.mkdirs();
                }
            }

        // If page rendering returns null, no file is written for that page.
        if (b == null) {
            continue;
        }
        try {
                FileOutputStream ostream = new FileOutputStream(f);
                // PNG is lossless, so the quality argument has no effect. Write errors are
                // swallowed, leaving the page missing or partly written.
                b.compress(Bitmap.CompressFormat.PNG, 100, ostream);
                ostream.flush();
                ostream.close();
                b.recycle();
            } catch (IOException e) {
            }
        }

    }
}
