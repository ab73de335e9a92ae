package com.ixremex.lib;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.bravivex.lib.DSolatCalc;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

public class WaktuSolatClock {
    
    private boolean bTahajjudNotify = true;
    private boolean bSahurNotify = true; 
    private boolean bImsakEarlyNotify = false;
    
    private boolean bSubuhEarlyNotify = true;
    private boolean bSubuhNotify = true;
    
    private boolean bSyurukNotify = true;
    
    private boolean bDhuhaNotify = true;
    
    private boolean bZohorEarlyNotify = true;
    private boolean bZohorNotify = true;
    
    private boolean bAsarEarlyNotify = true;
    private boolean bAsarNotify = true;

    private boolean bMaghribEarlyNotify = true;
    private boolean bMaghribNotify = true;

    private boolean bIsyakEarlyNotify = true;
    private boolean bIsyakNotify = true;

    private boolean bEnableMondayAndThursdayOnly = false;
    
    private boolean azan_notify = true;
    private boolean prefDisableAzanFriday = false;
    private boolean prefDisableNotificationFriday = false;
    
    private boolean bMuteTahajjud = false;
    private boolean bMuteSahur = false;
    
    private boolean bMutePreImsak = false;
    
    private boolean bMutePreSubuh = false;
    
    private boolean bMuteSyuruk = false;
    
    private boolean bMuteDhuha = false;
    
    private boolean bMutePreZohor = false;
    
    private boolean bMutePreAsar = false;
    
    private boolean bMutePreMaghrib = false;
    
    private boolean bMutePreIsyak = false;
    
    private boolean bMutePreAzan = false;
    private boolean bMuteAzan = false;
    
    private boolean bMuteSubuh = false;
    private boolean bMuteZohor = false;
    private boolean bMuteAsar = false;
    private boolean bMuteMaghrib = false;
    private boolean bMuteIsyak = false;
    
    public boolean bSilentMode = false;
            
    public double lapse_time = 0;
    public boolean showNotificationIcon = true; 

    public JSONObject jlang = null;
    public DSolatCalc solatcalc = null;
    
    Context mContext;
    Resources r;    
    
    /**
     * This returns the caption's vertical shift from the language JSON, or 4. It is used in the
     * caption's top position and subtracted from its 34 px height.
     */
    public int get_yoffset() {
        
        if(jlang != null) {
            if(jlang.has("yoffset")) {
                return jlang.optInt("yoffset");
            }
        }
        
        return 4;
    }
    
    /**
     * This returns the caption text size from the language JSON, or 28 when there is no override.
     */
    public int get_font_size() {
        
        if(jlang != null) {
            if(jlang.has("fs")) {
                return jlang.optInt("fs");
            }
        }
        
        return 28;
    }    
    
    /**
     * Label lookup order is: the jlang override, then fixed words, then a string resource with an
     * _en or _id suffix. sstd must be non-null, and solatcalc must be set before a resource
     * lookup.
     */
    public String get_language(String sstd, boolean bEnglish) {
        
        if(jlang != null) {
            if(jlang.has(sstd)) {
                return jlang.optString(sstd);
            }
        }

        if(sstd.equals("Break-fast")) {
            if(bEnglish) {
                return sstd;
            }
                return "Berbuka";
        }
        
        if(sstd.equals("ZONE")) {
                return "SOLAT ZONE";
        }

        if(sstd.equals("To")) {
            if(bEnglish) {
                return "To ";
            }
             return "Ke ";
        }
        
        if(sstd.equals("TimeTo")) {
            if(bEnglish) {
                return "Time to ";
            }
             return "Masa ke ";
        }
        
        if(bEnglish) {
            sstd = solatcalc.getStringResourceByName(mContext, sstd + "_en");
        }
        else {
             // Indonesian resources are used only for non-English text when the country code is
             // ID. Other locales keep the key unchanged.
             if(solatcalc.countrycode.equals("ID")) {
                sstd = solatcalc.getStringResourceByName(mContext, sstd + "_id");
            }           
        }       
        
        // The English name for Friday is checked after the resource lookup. It only applies if
        // that lookup returned the key "Jumaat" itself.
        if(bEnglish) {
            if(sstd.equals("Jumaat")) {
                return "Jumuah";
            }
        }
        
        return sstd;
    }
    
    /**
     * This renders one prayer tile into a bitmap. num 0 to 9 are the prayers in array order, 10 is
     * the live clock, 11 is the countdown, 12 is silent mode and 13 is the zone. bModule chooses
     * between a square face with a caption and a horizontal bar of width widthBox.
     */
    private Bitmap DrawPrayerTime(boolean bEnglish, int num, Paint paint, boolean bModule, int widthBox) {

        String[] Waktu_Sembahyang = {"TAHAJJUD", "SAHUR", "IMSAK", "SUBUH", "SYURUK", "DHUHA", "ZOHOR", "ASAR", "MAGHRIB", "ISYAK", "MASA"};

        int day_of_week = solatcalc.cal.get(Calendar.DAY_OF_WEEK);

        // These lookups are overwritten by the get_language calls below. That method applies the
        // same _id lookup for non-English text.
        if(solatcalc.countrycode.equals("ID")) {
            Waktu_Sembahyang[3] = solatcalc.getStringResourceByName(mContext, "Subuh_id").toUpperCase();
            Waktu_Sembahyang[4] = solatcalc.getStringResourceByName(mContext, "Syuruk_id").toUpperCase();
            Waktu_Sembahyang[6] = solatcalc.getStringResourceByName(mContext, "Zohor_id").toUpperCase();
            Waktu_Sembahyang[7] = solatcalc.getStringResourceByName(mContext, "Asar_id").toUpperCase();
            Waktu_Sembahyang[9] = solatcalc.getStringResourceByName(mContext, "Isyak_id").toUpperCase();
        }

        Waktu_Sembahyang[0] = get_language("Tahajjud", bEnglish);
        Waktu_Sembahyang[1] = get_language("Sahur", bEnglish);
        Waktu_Sembahyang[2] = get_language("Imsak", bEnglish);
        Waktu_Sembahyang[3] = get_language("Subuh", bEnglish);
        Waktu_Sembahyang[4] = get_language("Syuruk", bEnglish);
        Waktu_Sembahyang[5] = get_language("Dhuha", bEnglish);
        Waktu_Sembahyang[6] = get_language("Zohor", bEnglish);
        Waktu_Sembahyang[7] = get_language("Asar", bEnglish);
        Waktu_Sembahyang[8] = get_language("Maghrib", bEnglish);
        Waktu_Sembahyang[9] = get_language("Isyak", bEnglish);
        
        //Zohor is labelled Jumaat on Friday
        if(day_of_week == Calendar.FRIDAY) {
            // The first assignment is replaced at once. The Jumaat label always comes from
            // get_language.
            Waktu_Sembahyang[6] = "JUMAAT";
            Waktu_Sembahyang[6] = get_language("Jumaat", bEnglish);            
        }
        
        Bitmap bmp1 = BitmapFactory.decodeResource(r, R.drawable.smallclock);
        // A mutable ARGB_8888 copy is needed because the decoded resource cannot be drawn on
        // directly.
        Bitmap clockBG = bmp1.copy(Bitmap.Config.ARGB_8888 , true);
        
        Canvas bitmap;
        bitmap = new Canvas(clockBG);
                
        int width = clockBG.getWidth();
        int height = clockBG.getHeight();
        
        int panelbox = 4;
        
        // The default vertical text position is derived from the face width. Example: a 230 px
        // face gives 100. The horizontal panel replaces it with 15.
        int centerx = (int) (width / 2.3f);
        int boxwidth = width;
        
        //Percentage
        double lapse = solatcalc.lapse_time + solatcalc.time2solat;
        // The elapsed share of the period is mapped onto the horizontal bar width. Example: 1800 s
        // elapsed of a 7200 s period with widthBox 600 gives a 150 px filled segment. A
        // zero-length period divides by zero, and the float result becomes NaN or infinity.
        float lapsebox = ((float) solatcalc.lapse_time * widthBox) / (float) lapse;
        
        int draw_x_text = 0;
        
        Bitmap scaledBmp = null;
        
        Canvas objCanvas;
        
        //Horizontal panel layout
        if(!bModule) {
            // Time text sits 260 px from the right edge of the bar. Lapse text sits a further 130
            // px left, and the sound icons sit 118 and 161 px to its right.
            draw_x_text = widthBox - 260;
            
            // The horizontal bar is a fixed 53 px high. The round rects fill rows 2 to 51 inside
            // it.
            scaledBmp = Bitmap.createBitmap(widthBox, 53, Bitmap.Config.ARGB_4444);
            objCanvas = new Canvas(scaledBmp);

            centerx = 15;
            boxwidth = 150;
            
        }
        else {
            // The module bitmap adds 4 px padding on each side and 30 px below for the caption
            // drawn under the face.
            scaledBmp = Bitmap.createBitmap(width + panelbox * 2, height + 30, Bitmap.Config.ARGB_4444);
            objCanvas = new Canvas(scaledBmp);
        }

        // Whole hours and leftover minutes until the next prayer. Example: time2solat 5430 s gives
        // 1 h and 30 min. The alert colour only applies when hours are 0 and minutes are below
        // alert_prior.
        double hour2solat_hh = Math.floor(solatcalc.time2solat / 3600);
        // Floor on total minutes, minus the hours already counted, leaves the 0 to 59 remainder.
        // Example: 5430/60 floors to 90, and 90 - 60 gives 30.
        double hour2solat_mm = Math.floor(solatcalc.time2solat / 60) - (hour2solat_hh * 60);
        
        switch (num) {            
        case 0:                         
             if(solatcalc.LapseStr.equals("Tahajjud")) {

                // Draw the ring
                paint.setAntiAlias(true);
                paint.setStyle(Style.FILL);
                RectF oval = new RectF(8, 8, width-8, height-8);
                // The elapsed arc sweeps clockwise from 12 o'clock (-90 degrees) in proportion to
                // elapsed time. Example: 1800 of 7200 s gives a 90 degree wedge.
                double angle = ((360 * solatcalc.lapse_time) / lapse);

                paint.setColor(Color.rgb(255, 128, 0));
                bitmap.drawArc(oval, -90, (float) angle, true, paint);                

                if(!bModule) {
                    paint.setColor(Color.rgb(192, 128, 0));
                    objCanvas.drawRoundRect(new RectF(0, 2, lapsebox, 51), 1, 1, paint);
                    paint.setTextSize(26);
                    paint.setColor(Color.rgb(255, 255, 255));

                    drawHelloRectangle(objCanvas, solatcalc.LapseTime, draw_x_text - 130, 15, 150, 30, false, paint);
                }
            }

            if(solatcalc.WaktuStr.equals("Tahajjud")) {
                paint.setAntiAlias(true);
                paint.setStyle(Style.FILL);
                RectF oval = new RectF(8, 8, width-8, height-8);
                // The remaining-time arc is drawn with a negative sweep, so it runs anticlockwise
                // from 12 o'clock. Example: 5400 of 7200 s remaining gives -270 degrees.
                double angle = ((360 * (lapse - solatcalc.lapse_time)) / lapse);
                paint.setColor(Color.rgb(255, 128, 0));
                bitmap.drawArc(oval, -90, (float) -angle, true, paint);

                // The ring turns red when under alert_prior minutes remain in the last hour. The
                // bar text colour is chosen again separately below.
                if (!((hour2solat_hh != 0) || (hour2solat_mm >= solatcalc.alert_prior))) {
                    paint.setColor(Color.rgb(255, 0, 0));
                }

                if(!bModule) {
                    paint.setColor(Color.rgb(192, 128, 0));
                    objCanvas.drawRoundRect(new RectF(lapsebox, 2, widthBox, 51), 1, 1, paint);
                    paint.setTextSize(26);
                    paint.setColor(Color.rgb(255, 255, 255));
                
                    // This is the same threshold as the ring. The countdown text goes red only
                    // when hours are 0 and minutes are below alert_prior.
                    if ((hour2solat_hh != 0) || (hour2solat_mm >= solatcalc.alert_prior)) {
                        paint.setColor(Color.rgb(255, 255, 255));
                    }
                    else {
                        paint.setColor(Color.rgb(255, 0, 0));
                    }

                    drawHelloRectangle(objCanvas, solatcalc.ToTime, draw_x_text - 130, 15, 150, 30, false, paint);
                }
            }
            break;
        case 1:           	
            if(solatcalc.LapseStr.equals("Sahur")) {
                // Draw the ring
                paint.setAntiAlias(true);
                paint.setStyle(Style.FILL);
                RectF oval = new RectF(8, 8, width-8, height-8);
                double angle = ((360 * solatcalc.lapse_time) / lapse);

                paint.setColor(Color.rgb(255, 128, 0));
                bitmap.drawArc(oval, -90, (float) angle, true, paint);

                if(!bModule) {
                    paint.setColor(Color.rgb(192, 128, 0));
                    objCanvas.drawRoundRect(new RectF(0, 2, lapsebox, 51), 1, 1, paint);
                    paint.setTextSize(26);
                    paint.setColor(Color.rgb(255, 255, 255));

                    drawHelloRectangle(objCanvas, solatcalc.LapseTime, draw_x_text - 130, 15, 150, 30, false, paint);
                }
            }

            if(solatcalc.WaktuStr.equals("Sahur")) {
                paint.setAntiAlias(true);
                paint.setStyle(Style.FILL);
                RectF oval = new RectF(8, 8, width-8, height-8);
                double angle = ((360 * (lapse - solatcalc.lapse_time)) / lapse);
                paint.setColor(Color.rgb(255, 128, 0));
                bitmap.drawArc(oval, -90, (float) -angle, true, paint);

                if ((hour2solat_hh == 0) && (hour2solat_mm < solatcalc.alert_prior)) {
                    paint.setColor(Color.rgb(255, 0, 0));
                }

                if(!bModule) {
                    paint.setColor(Color.rgb(192, 128, 0));
                    objCanvas.drawRoundRect(new RectF(lapsebox, 2, widthBox, 51), 1, 1, paint);
                    paint.setTextSize(26);
                    paint.setColor(Color.rgb(255, 255, 255));
                
                    if ((hour2solat_hh != 0) || (hour2solat_mm >= solatcalc.alert_prior)) {
                        paint.setColor(Color.rgb(255, 255, 255));
                    }
                    else {
                        paint.setColor(Color.rgb(255, 0, 0));
                    }

                    drawHelloRectangle(objCanvas, solatcalc.ToTime, draw_x_text - 130, 15, 150, 30, false, paint);
                }
            }
            break;
        case 2:
            if(solatcalc.LapseStr.equals("Imsak")) {
                // Draw the ring
                paint.setAntiAlias(true);
                paint.setStyle(Style.FILL);
                RectF oval = new RectF(8, 8, width-8, height-8);
                double angle = ((360 * solatcalc.lapse_time) / lapse);

                paint.setColor(Color.rgb(255, 128, 0));
                bitmap.drawArc(oval, -90, (float) angle, true, paint);

                if(!bModule) {
                    paint.setColor(Color.rgb(192, 128, 0));
                    objCanvas.drawRoundRect(new RectF(0, 2, lapsebox, 51), 1, 1, paint);
                    paint.setTextSize(26);
                    paint.setColor(Color.rgb(255, 255, 255));

                    drawHelloRectangle(objCanvas, solatcalc.LapseTime, draw_x_text - 130, 15, 150, 30, false, paint);
                }
            }

            if(solatcalc.WaktuStr.equals("Imsak")) {
                paint.setAntiAlias(true);
                paint.setStyle(Style.FILL);
                RectF oval = new RectF(8, 8, width-8, height-8);
                double angle = ((360 * (lapse - solatcalc.lapse_time)) / lapse);
                paint.setColor(Color.rgb(255, 128, 0));
                bitmap.drawArc(oval, -90, (float) -angle, true, paint);

                if ((hour2solat_hh == 0) && (hour2solat_mm < solatcalc.alert_prior)) {
                    paint.setColor(Color.rgb(255, 0, 0));
                }

                if(!bModule) {
                    paint.setColor(Color.rgb(192, 128, 0));
                    objCanvas.drawRoundRect(new RectF(lapsebox, 2, widthBox, 51), 1, 1, paint);
                    paint.setTextSize(26);
                    paint.setColor(Color.rgb(255, 255, 255));
                
                    if ((hour2solat_hh != 0) || (hour2solat_mm >= solatcalc.alert_prior)) {
                        paint.setColor(Color.rgb(255, 255, 255));
                    }
                    else {
                        paint.setColor(Color.rgb(255, 0, 0));
                    }

                    drawHelloRectangle(objCanvas, solatcalc.ToTime, draw_x_text - 130, 15, 150, 30, false, paint);
                }
            }
            break;
        case 3:
            if(solatcalc.LapseStr.equals("Subuh")) {
                // Draw the ring
                paint.setAntiAlias(true);
                paint.setStyle(Style.FILL);
                RectF oval = new RectF(8, 8, width-8, height-8);
                double angle = ((360 * solatcalc.lapse_time) / lapse);

                paint.setColor(Color.rgb(255, 128, 0));
                bitmap.drawArc(oval, -90, (float) angle, true, paint);                

                if(!bModule) {
                    paint.setColor(Color.rgb(192, 128, 0));
                    objCanvas.drawRoundRect(new RectF(0, 2, lapsebox, 51), 1, 1, paint);
                    paint.setTextSize(26);
                    paint.setColor(Color.rgb(255, 255, 255));

                    drawHelloRectangle(objCanvas, solatcalc.LapseTime, draw_x_text - 130, 15, 150, 30, false, paint);
                }
            }

            if(solatcalc.WaktuStr.equals("Subuh")) {
                paint.setAntiAlias(true);
                paint.setStyle(Style.FILL);
                RectF oval = new RectF(8, 8, width-8, height-8);
                double angle = ((360 * (lapse - solatcalc.lapse_time)) / lapse);
                paint.setColor(Color.rgb(255, 128, 0));
                bitmap.drawArc(oval, -90, (float) -angle, true, paint);

                if ((hour2solat_hh == 0) && (hour2solat_mm < solatcalc.alert_prior)) {
                    paint.setColor(Color.rgb(255, 0, 0));
                }

                if(!bModule) {
                    paint.setColor(Color.rgb(192, 128, 0));
                    objCanvas.drawRoundRect(new RectF(lapsebox, 2, widthBox, 51), 1, 1, paint);
                    paint.setTextSize(26);
                    paint.setColor(Color.rgb(255, 255, 255));
                
                    if ((hour2solat_hh != 0) || (hour2solat_mm >= solatcalc.alert_prior)) {
                        paint.setColor(Color.rgb(255, 255, 255));
                    }
                    else {
                        paint.setColor(Color.rgb(255, 0, 0));
                    }

                    drawHelloRectangle(objCanvas, solatcalc.ToTime, draw_x_text - 130, 15, 150, 30, false, paint);
                }
            }
            break;
        case 4:
            if(solatcalc.LapseStr.equals("Syuruk")) {
                // Draw the ring
                paint.setAntiAlias(true);
                paint.setStyle(Style.FILL);
                RectF oval = new RectF(8, 8, width-8, height-8);
                double angle = ((360 * solatcalc.lapse_time) / lapse);

                paint.setColor(Color.rgb(255, 128, 0));
                bitmap.drawArc(oval, -90, (float) angle, true, paint);

                if(!bModule) {
                    paint.setColor(Color.rgb(192, 128, 0));
                    objCanvas.drawRoundRect(new RectF(0, 2, lapsebox, 51), 1, 1, paint);
                    paint.setTextSize(26);
                    paint.setColor(Color.rgb(255, 255, 255));

                    drawHelloRectangle(objCanvas, solatcalc.LapseTime, draw_x_text - 130, 15, 150, 30, false, paint);
                }
            }

            if(solatcalc.WaktuStr.equals("Syuruk")) {
                paint.setAntiAlias(true);
                paint.setStyle(Style.FILL);
                RectF oval = new RectF(8, 8, width-8, height-8);
                double angle = ((360 * (lapse - solatcalc.lapse_time)) / lapse);
                paint.setColor(Color.rgb(255, 128, 0));
                bitmap.drawArc(oval, -90, (float) -angle, true, paint);

                if ((hour2solat_hh == 0) && (hour2solat_mm < solatcalc.alert_prior)) {
                    paint.setColor(Color.rgb(255, 0, 0));
                }

                if(!bModule) {
                    paint.setColor(Color.rgb(192, 128, 0));
                    objCanvas.drawRoundRect(new RectF(lapsebox, 2, widthBox, 51), 1, 1, paint);
                    paint.setTextSize(26);
                    paint.setColor(Color.rgb(255, 255, 255));
                
                    if ((hour2solat_hh != 0) || (hour2solat_mm >= solatcalc.alert_prior)) {
                        paint.setColor(Color.rgb(255, 255, 255));
                    }
                    else {
                        paint.setColor(Color.rgb(255, 0, 0));
                    }

                    drawHelloRectangle(objCanvas, solatcalc.ToTime, draw_x_text - 130, 15, 150, 30, false, paint);
                }
            }
            break;
        case 5:
            if(solatcalc.LapseStr.equals("Dhuha")) {
                // Draw the ring
                double temp1 = solatcalc.time2solat;
                double temp2 = solatcalc.lapse_time;
                // Dhuha is treated as starting 9 minutes (540 seconds) after the previous
                // boundary, so that span is cut from the two parts of the period. If more than 540
                // s remain, the remaining part shrinks; otherwise the shortfall comes off the
                // elapsed part. Example: time2solat 3000, lapse_time 1200 gives temp1 2460, temp2
                // 1200 and dhuha 3660.
                if (temp1 > 9*60) {
                    temp1 -= 9*60;
                } else {
                    temp2 -= (9*60 - temp1);
                }
                double dhuha = temp1 + temp2;
                
                // The Dhuha bar is scaled against a fixed 550 px width, not widthBox. Example:
                // temp2 1200 of dhuha 3660 gives a filled bar of about 180 px.
                lapsebox = (float) temp2 * 550 / (float) dhuha;

                paint.setAntiAlias(true);
                paint.setStyle(Style.FILL);
                RectF oval = new RectF(8, 8, width-8, height-8);
                double angle = ((360 * solatcalc.lapse_time) / dhuha);

                paint.setColor(Color.rgb(255, 128, 0));
                // The Dhuha span also applies to the remaining ring below
                lapse = dhuha;
                bitmap.drawArc(oval, -90, (float) angle, true, paint);                

                if(!bModule) {
                    paint.setColor(Color.rgb(192, 128, 0));
                    objCanvas.drawRoundRect(new RectF(0, 2, lapsebox, 51), 1, 1, paint);
                    paint.setTextSize(26);
                    paint.setColor(Color.rgb(255, 255, 255));

                    drawHelloRectangle(objCanvas, solatcalc.LapseTime, draw_x_text - 130, 15, 150, 30, false, paint);
                }
            }

            if(solatcalc.WaktuStr.equals("Dhuha")) {
                paint.setAntiAlias(true);
                paint.setStyle(Style.FILL);
                RectF oval = new RectF(8, 8, width-8, height-8);
                double angle = ((360 * (lapse - solatcalc.lapse_time)) / lapse);
                paint.setColor(Color.rgb(255, 128, 0));
                bitmap.drawArc(oval, -90, (float) -angle, true, paint);

                if ((hour2solat_hh == 0) && (hour2solat_mm < solatcalc.alert_prior)) {
                    paint.setColor(Color.rgb(255, 0, 0));
                }
                if(!bModule) {
                    paint.setColor(Color.rgb(192, 128, 0));
                    objCanvas.drawRoundRect(new RectF(lapsebox, 2, widthBox, 51), 1, 1, paint);
                    paint.setTextSize(26);
                    paint.setColor(Color.rgb(255, 255, 255));
                
                    if ((hour2solat_hh != 0) || (hour2solat_mm >= solatcalc.alert_prior)) {
                        paint.setColor(Color.rgb(255, 255, 255));
                    }
                    else {
                        paint.setColor(Color.rgb(255, 0, 0));
                    }

                    drawHelloRectangle(objCanvas, solatcalc.ToTime, draw_x_text - 130, 15, 150, 30, false, paint);
                }
            }
            break;
        case 6:
            if (solatcalc.LapseStr.equals("Zohor")) {
                // Draw the ring
                paint.setAntiAlias(true);
                paint.setStyle(Style.FILL);
                RectF oval = new RectF(8, 8, width - 8, height - 8);
                double angle = ((360 * solatcalc.lapse_time) / lapse);

                paint.setColor(Color.rgb(255, 128, 0));
                bitmap.drawArc(oval, -90, (float) angle, true, paint);
                
                if(!bModule) {
                    paint.setColor(Color.rgb(192, 128, 0));
                    objCanvas.drawRoundRect(new RectF(0, 2, lapsebox, 51), 1, 1, paint);
                    paint.setTextSize(26);
                    paint.setColor(Color.rgb(255, 255, 255));

                    drawHelloRectangle(objCanvas, solatcalc.LapseTime, draw_x_text - 130, 15, 150, 30, false, paint);
                }
            }

            if (solatcalc.WaktuStr.equals("Zohor")) {
                paint.setAntiAlias(true);
                paint.setStyle(Style.FILL);
                RectF oval = new RectF(8, 8, width - 8, height - 8);
                double angle = ((360 *  (lapse - solatcalc.lapse_time)) / lapse);
                paint.setColor(Color.rgb(255, 128, 0));
                bitmap.drawArc(oval, -90, (float) -angle, true, paint);
                if ((hour2solat_hh == 0) && (hour2solat_mm < solatcalc.alert_prior)) {
                    paint.setColor(Color.rgb(255, 0, 0));
                }
                if(!bModule) {
                    paint.setColor(Color.rgb(192, 128, 0));
                    objCanvas.drawRoundRect(new RectF(lapsebox, 2, widthBox, 51), 1, 1, paint);
                    paint.setTextSize(26);
                    paint.setColor(Color.rgb(255, 255, 255));
                
                    if ((hour2solat_hh != 0) || (hour2solat_mm >= solatcalc.alert_prior)) {
                        paint.setColor(Color.rgb(255, 255, 255));
                    }
                    else {
                        paint.setColor(Color.rgb(255, 0, 0));
                    }
                    drawHelloRectangle(objCanvas, solatcalc.ToTime, draw_x_text - 130, 15, 150, 30, false, paint);
                }
            }
            break;
        case 7:
            if (solatcalc.LapseStr.equals("Asar")) {
                // Draw the ring
                paint.setAntiAlias(true);
                paint.setStyle(Style.FILL);
                RectF oval = new RectF(8, 8, width - 8, height - 8);
                double angle = ((360 * solatcalc.lapse_time) / lapse);

                paint.setColor(Color.rgb(255, 128, 0));
                bitmap.drawArc(oval, -90, (float) angle, true, paint);
                if(!bModule) {
                    paint.setColor(Color.rgb(192, 128, 0));
                    objCanvas.drawRoundRect(new RectF(0, 2, lapsebox, 51), 1, 1, paint);
                    paint.setTextSize(26);
                    paint.setColor(Color.rgb(255, 255, 255));

                    drawHelloRectangle(objCanvas, solatcalc.LapseTime, draw_x_text - 130, 15, 150, 30, false, paint);
                }
            }

            if (solatcalc.WaktuStr.equals("Asar")) {
                paint.setAntiAlias(true);
                paint.setStyle(Style.FILL);
                RectF oval = new RectF(8, 8, width - 8, height - 8);
                double angle = ((360 * (lapse - solatcalc.lapse_time)) / lapse);
                paint.setColor(Color.rgb(255, 128, 0));
                bitmap.drawArc(oval, -90, (float) -angle, true, paint);
                if ((hour2solat_hh == 0) && (hour2solat_mm < solatcalc.alert_prior)) {
                    paint.setColor(Color.rgb(255, 0, 0));
                }
                if(!bModule) {
                    paint.setColor(Color.rgb(192, 128, 0));
                    objCanvas.drawRoundRect(new RectF(lapsebox, 2, widthBox, 51), 1, 1, paint);
                    paint.setTextSize(26);
                    paint.setColor(Color.rgb(255, 255, 255));
                
                    if ((hour2solat_hh != 0) || (hour2solat_mm >= solatcalc.alert_prior)) {
                        paint.setColor(Color.rgb(255, 255, 255));
                    }
                    else {
                        paint.setColor(Color.rgb(255, 0, 0));
                    }
                    drawHelloRectangle(objCanvas, solatcalc.ToTime, draw_x_text - 130, 15, 150, 30, false, paint);
                }
            }
            break;
        case 8:
            if (solatcalc.LapseStr.equals("Maghrib")) {
                // Draw the ring
                paint.setAntiAlias(true);
                paint.setStyle(Style.FILL);
                RectF oval = new RectF(8, 8, width - 8, height - 8);
                double angle = ((360 * solatcalc.lapse_time) / lapse);

                paint.setColor(Color.rgb(255, 128, 0));
                bitmap.drawArc(oval, -90, (float) angle, true, paint);
                
                if(!bModule) {
                    paint.setColor(Color.rgb(192, 128, 0));
                    objCanvas.drawRoundRect(new RectF(0, 2, lapsebox, 51), 1, 1, paint);
                    paint.setTextSize(26);
                    paint.setColor(Color.rgb(255, 255, 255));

                    drawHelloRectangle(objCanvas, solatcalc.LapseTime, draw_x_text - 130, 15, 150, 30, false, paint);
                }
            }

            if (solatcalc.WaktuStr.equals("Maghrib")) {
                paint.setAntiAlias(true);
                paint.setStyle(Style.FILL);
                RectF oval = new RectF(8, 8, width - 8, height - 8);
                double angle = ((360 *  (lapse - solatcalc.lapse_time)) / lapse);
                paint.setColor(Color.rgb(255, 128, 0));
                bitmap.drawArc(oval, -90, (float) -angle, true, paint);    
                if ((hour2solat_hh == 0) && (hour2solat_mm < solatcalc.alert_prior)) {
                    paint.setColor(Color.rgb(255, 0, 0));
                }
                if(!bModule) {
                    paint.setColor(Color.rgb(192, 128, 0));
                    objCanvas.drawRoundRect(new RectF(lapsebox, 2, widthBox, 51), 1, 1, paint);
                    paint.setTextSize(26);
                    paint.setColor(Color.rgb(255, 255, 255));
                
                    if ((hour2solat_hh != 0) || (hour2solat_mm >= solatcalc.alert_prior)) {
                        paint.setColor(Color.rgb(255, 255, 255));
                    }
                    else {
                        paint.setColor(Color.rgb(255, 0, 0));
                    }
                    drawHelloRectangle(objCanvas, solatcalc.ToTime, draw_x_text - 130, 15, 150, 30, false, paint);
                }
            }
            break;
        case 9:
            if (solatcalc.LapseStr.equals("Isyak")) {
                // Draw the ring
                paint.setAntiAlias(true);
                paint.setStyle(Style.FILL);
                RectF oval = new RectF(8, 8, width - 8, height - 8);
                double angle = ((360 * solatcalc.lapse_time) / lapse);

                paint.setColor(Color.rgb(255, 128, 0));
                bitmap.drawArc(oval, -90, (float) angle, true, paint);
                if(!bModule) {
                    paint.setColor(Color.rgb(192, 128, 0));
                    objCanvas.drawRoundRect(new RectF(0, 2, lapsebox, 51), 1, 1, paint);
                    paint.setTextSize(26);
                    paint.setColor(Color.rgb(255, 255, 255));

                    drawHelloRectangle(objCanvas, solatcalc.LapseTime, draw_x_text - 130, 15, 150, 30, false, paint);
                }
            }

            if (solatcalc.WaktuStr.equals("Isyak")) {
                paint.setAntiAlias(true);
                paint.setStyle(Style.FILL);
                RectF oval = new RectF(8, 8, width - 8, height - 8);
                double angle = ((360 *  (lapse - solatcalc.lapse_time)) / lapse);
                paint.setColor(Color.rgb(255, 128, 0));
                bitmap.drawArc(oval, -90, (float) -angle, true, paint);                
                if(!bModule) {
                    paint.setColor(Color.rgb(192, 128, 0));
                    objCanvas.drawRoundRect(new RectF(lapsebox, 2, widthBox, 51), 1, 1, paint);
                    paint.setTextSize(26);
                    paint.setColor(Color.rgb(255, 255, 255));

                    // Unlike the other prayers, this Isyak branch sets only the red case.
                    // Otherwise the white set just above stays in effect.
                    if (hour2solat_hh == 0) {
                        if (hour2solat_mm < solatcalc.alert_prior) {
                            paint.setColor(Color.rgb(255, 0, 0));
                        }
                    }
                    drawHelloRectangle(objCanvas, solatcalc.ToTime, draw_x_text - 130, 15, 150, 30, false, paint);
                }
            }
            break;
        case 10:
            paint.setAntiAlias(true);
            paint.setStyle(Style.FILL);
            RectF oval = new RectF(8, 8, width - 8, height - 8);
            double angle = 360;

            paint.setColor(Color.rgb(0, 255, 0));
            bitmap.drawArc(oval, -90, (float) angle, true, paint);
            break;
        case 11:
            paint.setAntiAlias(true);
            paint.setStyle(Style.FILL);
            RectF oval2 = new RectF(8, 8, width - 8, height - 8);
            double angle2 = 360;

            paint.setColor(Color.rgb(128, 128, 0));
            if (!((hour2solat_hh != 0) || (hour2solat_mm >= solatcalc.alert_prior))) {
                paint.setColor(Color.rgb(255, 0, 0));
            }
            bitmap.drawArc(oval2, -90, (float) -angle2, true, paint);

            break;
        case 12:
            paint.setAntiAlias(true);
            paint.setStyle(Style.FILL);
            RectF oval3 = new RectF(8, 8, width - 8, height - 8);
            double angle3 = 360;

            paint.setColor(Color.rgb(128, 64, 64));                

            bitmap.drawArc(oval3, -90, (float) angle3, true, paint);
            break;
        case 13:
            paint.setAntiAlias(true);
            paint.setStyle(Style.FILL);
            RectF oval4 = new RectF(8, 8, width - 8, height - 8);
            double angle4 = 360;

            // A green ring means a zone is set. An empty zone string shows orange.
            if (solatcalc.solatzone.length() > 0) {
                paint.setColor(Color.rgb(0, 128, 0));        
            }
            else {
                paint.setColor(Color.rgb(255, 128, 0));        
            }

            bitmap.drawArc(oval4, -90, (float) -angle4, true, paint);

            break;
        }

        double hour;
        double minute;
        double second;
        double angle;

        float Daysbox = 360;

        //Draw clock face and hands
        Drawable NiddleHour;
        Bitmap bmpSound;
        Drawable ClockMinute = r.getDrawable(R.drawable.clock_minute_step2);
        Drawable SmallClock = r.getDrawable(R.drawable.smallclock);

        int fs_x = (int) SmallClock.getIntrinsicWidth() / 2;
        int fs_y = (int) SmallClock.getIntrinsicHeight() / 2;
        
        int cx = 0;
        int cy = 0;
                
        // Draw hour marks of clock
        for (int i = 0; i < 60; i++) {
            bitmap.save();            
            // The float cast avoids integer division. Without it, i/60 would always be 0 and every
            // mark would land at 0 degrees.
            Daysbox = (float) i / 60 * 360;
            bitmap.rotate(Daysbox, fs_x, fs_y);
            NiddleHour = ClockMinute;

            if (i % 5 == 0) {
                cx = NiddleHour.getIntrinsicWidth();
                cy = NiddleHour.getIntrinsicHeight();

                cx = cx / 2;
                cy = cy / 2;

                // The marker drawable is centred on the face and rotated into place. The
                // save/restore pair keeps each rotation from stacking onto the next.
                NiddleHour.setBounds(fs_x - cx, fs_y - cy, fs_x + cx, fs_y + cy);
                NiddleHour.draw(bitmap);
            }

            bitmap.restore();
        }        

        Drawable RealClock;
            
        // Modes 11 and 13 show only text on the face, so the hour-hand overlay is skipped there.
        if (!((num == 11) || (num == 13))) {
            // Draw the Hour Niddle
            bitmap.save();
            RealClock = r.getDrawable(R.drawable.clock_hour2);
            
            cx = RealClock.getIntrinsicWidth();
            cy = RealClock.getIntrinsicHeight();

            cx = cx / 2;
            cy = cy / 2;

            RealClock.setBounds(fs_x - cx, fs_y - cy, fs_x + cx, fs_y + cy);
            RealClock.draw(bitmap);
            bitmap.restore();            
        }
        
        switch (num) {
        case 0:
            cx = 0;
            bitmap.save();
            // These assignments change the shared solatcalc Hour, Minute and Second fields as a
            // side effect of drawing. Only cases 2 to 9 read them back for the hands.
            solatcalc.Hour = solatcalc.HourImsak;
            solatcalc.Minute = solatcalc.MinuteImsak;
            solatcalc.Second = 0;

            // The hour hand angle on a 12-hour face is hour plus minute/60, over 12, times 360
            // degrees. Example: 4:30 gives 4.5/12*360 = 135 degrees. cx is still 0 here, so its
            // term adds nothing.
            angle = ((float) solatcalc.TahajudHour + (float) solatcalc.TahajudMinute / 60 + (float) cx / 60) / 12 * 360;

            bitmap.rotate((float) angle, fs_x, fs_y);
            RealClock = r.getDrawable(R.drawable.clock_real_hour2);

            cx = RealClock.getIntrinsicWidth();
            cy = RealClock.getIntrinsicHeight();

            cx = cx / 2;
            cy = cy / 2;

            RealClock.setBounds(fs_x - cx, fs_y - cy, fs_x + cx, fs_y + cy);
            RealClock.draw(bitmap);
            bitmap.restore();

            bitmap.save();
            // The minute hand takes minute/60 of a full turn. Example: 45 min gives 270 degrees.
            angle = (float) solatcalc.TahajudMinute / 60 * 360;
            bitmap.rotate((float) angle, fs_x, fs_y);

            NiddleHour = r.getDrawable(R.drawable.clock_minute2);

            cx = NiddleHour.getIntrinsicWidth();
            cy = NiddleHour.getIntrinsicHeight();

            cx = cx / 2;
            cy = cy / 2;

            NiddleHour.setBounds(fs_x - cx, fs_y - cy, fs_x + cx, fs_y + cy);
            NiddleHour.draw(bitmap);
            bitmap.restore();            

            paint.setTextSize(42);
            paint.setColor(Color.rgb(255, 255, 255));

            if (solatcalc.LapseStr.equals("Tahajjud")) {
                paint.setColor(Color.rgb(0, 255, 0));
            }

            if(!bModule) {
                paint.setTextSize(26);

                drawHelloRectangle(objCanvas, solatcalc.TahajudTime, draw_x_text, 15, 150, 30, false, paint);

                //Check Tahajjudd Azan Notify
                int iLapseTimeX = 161;

                if ((bTahajjudNotify) && (azan_notify)) {
                    if (bMuteTahajjud || bMuteAzan) {
                        bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundmute);
                    }
                    else {
                        bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundon);
                    }
                }
                else {
                    bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundoff);
                }

                // The scale factors make each sound icon exactly 45x45 px whatever the mipmap
                // size. Example: a 90x90 source scales by 0.5 on each axis.
                float r1 = 45.0f /  bmpSound.getWidth();
                float r2 = 45.0f / bmpSound.getHeight();

                Matrix matrix = new Matrix();
                matrix.postScale(r1, r2);

                Bitmap bmp = Bitmap.createBitmap(bmpSound , 0, 0, bmpSound.getWidth() , bmpSound.getHeight() , matrix , true);
                // The source is recycled right after scaling because only the scaled copy is
                // drawn.
                bmpSound.recycle();

                if (showNotificationIcon) {
                    objCanvas.drawBitmap(bmp, draw_x_text + iLapseTimeX, 5, paint);                
                }

                bmp.recycle();
            }
            else {
                drawHelloRectangle(bitmap, solatcalc.TahajudTime, draw_x_text, centerx, boxwidth, 30, false, paint);
            }
            break;
        case 1:    
            cx = 0;
            bitmap.save();

            solatcalc.Hour = solatcalc.HourImsak;
            solatcalc.Minute = solatcalc.MinuteImsak;
            solatcalc.Second = 0;

            angle = ((float) solatcalc.SahurHour + (float) solatcalc.SahurMinute / 60 + (float) cx / 60) / 12 * 360;

            bitmap.rotate((float) angle, fs_x, fs_y);
            RealClock = r.getDrawable(R.drawable.clock_real_hour2);

            cx = RealClock.getIntrinsicWidth();
            cy = RealClock.getIntrinsicHeight();

            cx = cx / 2;
            cy = cy / 2;

            RealClock.setBounds(fs_x - cx, fs_y - cy, fs_x + cx, fs_y + cy);
            RealClock.draw(bitmap);
            bitmap.restore();

            bitmap.save();
            angle = (double)solatcalc.SahurMinute / 60 * 360;
            bitmap.rotate((float) angle, fs_x, fs_y);

            NiddleHour = r.getDrawable(R.drawable.clock_minute2);

            cx = NiddleHour.getIntrinsicWidth();
            cy = NiddleHour.getIntrinsicHeight();

            cx = cx / 2;
            cy = cy / 2;

            NiddleHour.setBounds(fs_x - cx, fs_y - cy, fs_x + cx, fs_y + cy);
            NiddleHour.draw(bitmap);
            bitmap.restore();

            paint.setTextSize(42);
            paint.setColor(Color.rgb(255, 255, 255));

            if (solatcalc.LapseStr.equals("Sahur")) {
                paint.setColor(Color.rgb(0, 255, 0));
            }

            if(!bModule) {
                paint.setTextSize(26);

                drawHelloRectangle(objCanvas, solatcalc.SahurTime, draw_x_text, 15, 150, 30, false, paint);                

                //Check Sahur Azan Notify
                int iLapseTimeX = 161;

                //Limit Sahur notification to Monday and Thursday fasting days
                boolean enable_this_day = bSahurNotify;
                
                // The fasting-day rule only narrows the plain Sahur setting when both flags are
                // on. Later checks override earlier ones, so their order decides the result.
                // Monday/Thursday comes first, then the mid-month days, then Ramadhan, then the
                // forbidden days, then 9 Zulhijjah and 10 Muharram.
                if(bSahurNotify && bEnableMondayAndThursdayOnly) {
                    if( (day_of_week == Calendar.THURSDAY) || (day_of_week == Calendar.MONDAY)){
                        enable_this_day = true; 
                    }
                    else {
                        enable_this_day = false; 
                    }
                    
                    // When hijri_maghrib_off is 1, the allowed weekdays move one day earlier, to
                    // Sunday and Wednesday, replacing the Monday/Thursday result just computed.
                    if(solatcalc.hijri_maghrib_off == 1) {
                        if( (day_of_week == Calendar.WEDNESDAY) || (day_of_week == Calendar.SUNDAY)){
                            enable_this_day = true; 
                        }
                        else {
                            enable_this_day = false; 
                        }
                    }
                    
                    //Enabled Sahur on the 13th, 14th and 15th of every month
                    if((solatcalc.h_d == 13) || (solatcalc.h_d == 14) || (solatcalc.h_d == 15)) {
                        enable_this_day = true; 
                    }

                    //Enabled Sahur at Ramadhan always
                    if(solatcalc.h_m == 9) {
                        enable_this_day = true; 
                    }
                    
                    //Disable Sahur at 1st Shawal
                    if((solatcalc.h_m == 10) && (solatcalc.h_d == 1)) {
                        enable_this_day = false; 
                    }
                    
                    //Disable Sahur at 10, 11, 12, and 13 Zulhijjah
                    if((solatcalc.h_m == 12) && ( (solatcalc.h_d == 10) || (solatcalc.h_d == 11) || (solatcalc.h_d == 12) || (solatcalc.h_d == 13))) {
                        enable_this_day = false; 
                    }
                    
                    //Enabled Sahur fasting on 9th Zulhijjah
                    if((solatcalc.h_m == 12) && (solatcalc.h_d == 9)) {
                        enable_this_day = true; 
                    }
                    
                    //Enabled Sahur fasting on 10th Muharram
                    if((solatcalc.h_m == 1) && (solatcalc.h_d == 10)) {
                        enable_this_day = true; 
                    }
               }
                                
               // The icon has three states. It is off when notification is disabled for the day or
               // globally. It is muted when either the per-prayer mute or the global azan mute is
               // set. Otherwise it is on.
               if ((enable_this_day) && (azan_notify)) {
                    if (bMuteSahur || bMuteAzan) {
                        bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundmute);
                    }
                    else {
                        bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundon);
                    }
                }
                else {
                    bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundoff);
                }

                float r1 = 45.0f /  bmpSound.getWidth();
                float r2 = 45.0f / bmpSound.getHeight();

                Matrix matrix = new Matrix();
                matrix.postScale(r1, r2);

                Bitmap bmp = Bitmap.createBitmap(bmpSound , 0, 0, bmpSound.getWidth() , bmpSound.getHeight() , matrix , true);
                bmpSound.recycle();

                if (showNotificationIcon) {
                    objCanvas.drawBitmap(bmp, draw_x_text + iLapseTimeX, 5, paint);                
                }

                bmp.recycle();

            }
            else {
                drawHelloRectangle(bitmap, solatcalc.SahurTime, draw_x_text, centerx, boxwidth, 30, false, paint);
            }
            break;
        case 2:
             cx = 0;
            bitmap.save();
            solatcalc.Hour = solatcalc.HourImsak;
            solatcalc.Minute = solatcalc.MinuteImsak;
            solatcalc.Second = 0;

            hour = solatcalc.Hour;
            minute = solatcalc.Minute;
            second = solatcalc.Second;

            // Minutes and seconds are folded into fractional hours so the hour hand sits between
            // marks. Example: 5:45:00 gives 5.75 h, or 172.5 degrees.
            hour += minute / 60;
            hour += (float) second / 3600;
            angle = (hour + (float) cx / 60) / 12 * 360;

            bitmap.rotate((float) angle, fs_x, fs_y);
            RealClock = r.getDrawable(R.drawable.clock_real_hour2);

            cx = RealClock.getIntrinsicWidth();
            cy = RealClock.getIntrinsicHeight();

            cx = cx / 2;
            cy = cy / 2;

            RealClock.setBounds(fs_x - cx, fs_y - cy, fs_x + cx, fs_y + cy);
            RealClock.draw(bitmap);
            bitmap.restore();

            bitmap.save();
            angle = (double) solatcalc.Minute / 60 * 360;
            bitmap.rotate((float) angle, fs_x, fs_y);

            NiddleHour = r.getDrawable(R.drawable.clock_minute2);

            cx = NiddleHour.getIntrinsicWidth();
            cy = NiddleHour.getIntrinsicHeight();

            cx = cx / 2;
            cy = cy / 2;

            NiddleHour.setBounds(fs_x - cx, fs_y - cy, fs_x + cx, fs_y + cy);
            NiddleHour.draw(bitmap);
            bitmap.restore();

            paint.setTextSize(42);
            paint.setColor(Color.rgb(255, 255, 255));

            if (solatcalc.LapseStr.equals("Imsak")) {
                paint.setColor(Color.rgb(0, 255, 0));
            }

            if(!bModule) {
                paint.setTextSize(26);

                // The Imsak and later prayers show fixed time strings from solatcalc. Tahajjud,
                // Sahur and Dhuha use their own computed time strings.
                drawHelloRectangle(objCanvas, solatcalc.JakimImsak, draw_x_text, 15, 150, 30, false, paint);
                
                //Check Imsak Early Azan Notify
                int iLapseTimeX = 161;

                 if ((bImsakEarlyNotify) && (azan_notify)) {
                    if (bMutePreImsak || bMutePreAzan) {
                        bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundmute);
                    }
                    else {
                        bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundon);
                    }
                }
                else {
                    bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundoff);
                }

                float r1 = 45.0f /  bmpSound.getWidth();
                float r2 = 45.0f / bmpSound.getHeight();

                Matrix matrix = new Matrix();
                matrix.postScale(r1, r2);

                Bitmap bmp = Bitmap.createBitmap(bmpSound , 0, 0, bmpSound.getWidth() , bmpSound.getHeight() , matrix , true);
                bmpSound.recycle();

                if (showNotificationIcon) {
                    objCanvas.drawBitmap(bmp, draw_x_text + iLapseTimeX, 5, paint);                
                }

                bmp.recycle();
            }
            else {
                drawHelloRectangle(bitmap, solatcalc.JakimImsak, draw_x_text, centerx, boxwidth, 30, false, paint);
            }
            break;        
        case 3:
             cx = 0;
            bitmap.save();
            solatcalc.Hour = solatcalc.HourSubuh;
            solatcalc.Minute = solatcalc.MinuteSubuh;
            solatcalc.Second = 0;

            hour = solatcalc.Hour;
            minute = solatcalc.Minute;
            second = solatcalc.Second;

            hour += minute / 60;
            hour += (float) second / 3600;
            angle = (hour + (float) cx / 60) / 12 * 360;

            bitmap.rotate((float) angle, fs_y, fs_y);
            RealClock = r.getDrawable(R.drawable.clock_real_hour2);

            cx = RealClock.getIntrinsicWidth();
            cy = RealClock.getIntrinsicHeight();

            cx = cx / 2;
            cy = cy / 2;

            RealClock.setBounds(fs_x - cx, fs_y - cy, fs_x + cx, fs_y + cy);
            RealClock.draw(bitmap);
            bitmap.restore();

            bitmap.save();
            angle = (double) solatcalc.Minute / 60 * 360;
            bitmap.rotate((float) angle, fs_x, fs_y);

            NiddleHour = r.getDrawable(R.drawable.clock_minute2);

            cx = NiddleHour.getIntrinsicWidth();
            cy = NiddleHour.getIntrinsicHeight();

            cx = cx / 2;
            cy = cy / 2;

            NiddleHour.setBounds(fs_x - cx, fs_y - cy, fs_x + cx, fs_y + cy);
            NiddleHour.draw(bitmap);
            bitmap.restore();

            paint.setTextSize(42);
            paint.setColor(Color.rgb(255, 255, 255));

            if (solatcalc.LapseStr.equals("Subuh")) {
                paint.setColor(Color.rgb(0, 255, 0));
            }

            if(!bModule) {
                paint.setTextSize(26);

                drawHelloRectangle(objCanvas, solatcalc.JakimSubuh, draw_x_text, 15, 150, 30, false, paint);
                
                //Check Subuh Early Azan Notify
                int iLapseTimeX = 118;

                 if ((bSubuhEarlyNotify) && (azan_notify)) {
                    if (bMutePreSubuh || bMutePreAzan) {
                        bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundmute);
                    }
                    else {
                        bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundon);
                    }
                }
                else {
                    bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundoff);
                }

                float r1 = 45.0f /  bmpSound.getWidth();
                float r2 = 45.0f / bmpSound.getHeight();

                Matrix matrix = new Matrix();
                matrix.postScale(r1, r2);

                Bitmap bmp = Bitmap.createBitmap(bmpSound , 0, 0, bmpSound.getWidth() , bmpSound.getHeight() , matrix , true);

                if (showNotificationIcon) {
                    objCanvas.drawBitmap(bmp, draw_x_text + iLapseTimeX, 5, paint);                
                }

                //Check Subuh Azan Notify
                iLapseTimeX = 161;
                
                if ((bSubuhNotify) && (azan_notify)) {
                    if (bMuteSubuh || bMuteAzan) {
                        bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundmute);
                    }
                    else {
                        bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundon);
                    }
                }
                else {
                    bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundoff);
                }

                // The second icon reuses the scale of the first
                bmp = Bitmap.createBitmap(bmpSound , 0, 0, bmpSound.getWidth() , bmpSound.getHeight() , matrix , true);
                bmpSound.recycle();

                if (showNotificationIcon) {
                    objCanvas.drawBitmap(bmp, draw_x_text + iLapseTimeX, 5, paint);                
                }

                bmp.recycle();
            }
            else {
                drawHelloRectangle(bitmap, solatcalc.JakimSubuh, draw_x_text, centerx, boxwidth, 30, false, paint);
            }
            break;
        case 4:
            cx = 0;
            bitmap.save();

            solatcalc.Hour = solatcalc.HourSyuruk;
            solatcalc.Minute = solatcalc.MinuteSyuruk;
            solatcalc.Second = 0;

            hour = solatcalc.Hour;
            minute = solatcalc.Minute;
            second = solatcalc.Second;

            hour += minute / 60;
            hour += (float) second / 3600;
            angle = (hour + (float) cx / 60) / 12 * 360;

            bitmap.rotate((float) angle, fs_x, fs_y);
            RealClock = r.getDrawable(R.drawable.clock_real_hour2);

            cx = RealClock.getIntrinsicWidth();
            cy = RealClock.getIntrinsicHeight();

            cx = cx / 2;
            cy = cy / 2;

            RealClock.setBounds(fs_x - cx, fs_y - cy, fs_x + cx, fs_y + cy);
            RealClock.draw(bitmap);
            bitmap.restore();

            bitmap.save();
            angle = (double) solatcalc.Minute / 60 * 360;
            bitmap.rotate((float) angle, fs_x, fs_y);

            NiddleHour = r.getDrawable(R.drawable.clock_minute2);

            cx = NiddleHour.getIntrinsicWidth();
            cy = NiddleHour.getIntrinsicHeight();

            cx = cx / 2;
            cy = cy / 2;

            NiddleHour.setBounds(fs_x - cx, fs_y - cy, fs_x + cx, fs_y + cy);
            NiddleHour.draw(bitmap);
            bitmap.restore();
                       
            paint.setTextSize(42);
            paint.setColor(Color.rgb(255, 255, 255));
            if (solatcalc.LapseStr.equals("Syuruk")) {
                paint.setColor(Color.rgb(0, 255, 0));
            }

            if(!bModule) {
                paint.setTextSize(26);

                drawHelloRectangle(objCanvas, solatcalc.JakimSyuruk, draw_x_text, 15, 150, 30, false, paint);
                
                //Check Syuruk Azan Notify
                int iLapseTimeX = 161;

                 if ((bSyurukNotify) && (azan_notify)) {
                    if (bMuteSyuruk || bMuteAzan) {
                        bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundmute);
                    }
                    else {
                        bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundon);
                    }
                }
                else {
                    bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundoff);
                }

                float r1 = 45.0f /  bmpSound.getWidth();
                float r2 = 45.0f / bmpSound.getHeight();

                Matrix matrix = new Matrix();
                matrix.postScale(r1, r2);

                Bitmap bmp = Bitmap.createBitmap(bmpSound , 0, 0, bmpSound.getWidth() , bmpSound.getHeight() , matrix , true);
                bmpSound.recycle();

                if (showNotificationIcon) {
                    objCanvas.drawBitmap(bmp, draw_x_text + iLapseTimeX, 5, paint);                
                }

                bmp.recycle();
            }
            else {
                drawHelloRectangle(bitmap, solatcalc.JakimSyuruk, draw_x_text, centerx, boxwidth, 30, false, paint);
            }
            break;
        case 5:
            cx = 0;
            bitmap.save();
            solatcalc.Hour = solatcalc.DhuhaHour;
            solatcalc.Minute = solatcalc.DhuhaMinute;
            solatcalc.Second = 0;

            angle = ((float) solatcalc.DhuhaHour + (float) solatcalc.DhuhaMinute / 60 + (float) cx / 60) / 12 * 360;

            bitmap.rotate((float) angle, fs_x, fs_y);
            RealClock = r.getDrawable(R.drawable.clock_real_hour2);

            cx = RealClock.getIntrinsicWidth();
            cy = RealClock.getIntrinsicHeight();

            cx = cx / 2;
            cy = cy / 2;

            RealClock.setBounds(fs_x - cx, fs_y - cy, fs_x + cx, fs_y + cy);
            RealClock.draw(bitmap);
            bitmap.restore();

            bitmap.save();
            angle = (double) solatcalc.DhuhaMinute / 60 * 360;
            bitmap.rotate((float) angle, fs_x, fs_y);

            NiddleHour = r.getDrawable(R.drawable.clock_minute2);

            cx = NiddleHour.getIntrinsicWidth();
            cy = NiddleHour.getIntrinsicHeight();

            cx = cx / 2;
            cy = cy / 2;

            NiddleHour.setBounds(fs_x - cx, fs_y - cy, fs_x + cx, fs_y + cy);
            NiddleHour.draw(bitmap);
            bitmap.restore();

            // Dhuha uses smaller text sizes (36 and 28) than the other prayers.
            paint.setTextSize(36);
            paint.setColor(Color.rgb(255, 255, 255));

            if (solatcalc.LapseStr.equals("Dhuha")) {
                paint.setColor(Color.rgb(0, 255, 0));
            }

            if(!bModule) {
                paint.setTextSize(28);

                drawHelloRectangle(objCanvas, solatcalc.DhuhaTime, draw_x_text, 15, 150, 30, false, paint);
                
                //Check Dhuha Azan Notify
                int iLapseTimeX = 161;

                 if ((bDhuhaNotify) && (azan_notify)) {
                    if (bMuteDhuha || bMuteAzan) {
                        bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundmute);
                    }
                    else {
                        bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundon);
                    }
                }
                else {
                    bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundoff);
                }

                float r1 = 45.0f /  bmpSound.getWidth();
                float r2 = 45.0f / bmpSound.getHeight();

                Matrix matrix = new Matrix();
                matrix.postScale(r1, r2);

                Bitmap bmp = Bitmap.createBitmap(bmpSound , 0, 0, bmpSound.getWidth() , bmpSound.getHeight() , matrix , true);
                bmpSound.recycle();

                if (showNotificationIcon) {
                    objCanvas.drawBitmap(bmp, draw_x_text + iLapseTimeX, 5, paint);                
                }

                bmp.recycle(); 
            }
            else {
                drawHelloRectangle(bitmap, solatcalc.DhuhaTime, draw_x_text, centerx, boxwidth, 30, false, paint);
            }
            break;
        case 6:
            cx = 0;
            bitmap.save();

            solatcalc.Hour = solatcalc.HourZohor;
            solatcalc.Minute = solatcalc.MinuteZohor;
            solatcalc.Second = 0;

            hour = solatcalc.Hour;
            minute = solatcalc.Minute;
            second = solatcalc.Second;

            hour += minute / 60;
            hour += (float) second / 3600;
            angle = (hour + (float) cx / 60) / 12 * 360;

            bitmap.rotate((float) angle, fs_x, fs_y);
            RealClock = r.getDrawable(R.drawable.clock_real_hour2);

            cx = RealClock.getIntrinsicWidth();
            cy = RealClock.getIntrinsicHeight();

            cx = cx / 2;
            cy = cy / 2;

            RealClock.setBounds(fs_x - cx, fs_y - cy, fs_x + cx, fs_y + cy);
            RealClock.draw(bitmap);
            bitmap.restore();

            bitmap.save();
            angle = (double) solatcalc.Minute / 60 * 360;
            bitmap.rotate((float) angle, fs_x, fs_y);

            NiddleHour = r.getDrawable(R.drawable.clock_minute2);

            cx = NiddleHour.getIntrinsicWidth();
            cy = NiddleHour.getIntrinsicHeight();

            cx = cx / 2;
            cy = cy / 2;

            NiddleHour.setBounds(fs_x - cx, fs_y - cy, fs_x + cx, fs_y + cy);
            NiddleHour.draw(bitmap);
            bitmap.restore();
                        
            paint.setTextSize(42);
            paint.setColor(Color.rgb(255, 255, 255));
            if (solatcalc.LapseStr.equals("Zohor")) {
                paint.setColor(Color.rgb(0, 255, 0));
            }

            if(!bModule) {
                paint.setTextSize(24);

                drawHelloRectangle(objCanvas, solatcalc.JakimZohor, draw_x_text, 15, 150, 30, false, paint);
                
                //Adjust Early Notification when FRIDAY
                if(day_of_week == Calendar.FRIDAY) {
                    bZohorEarlyNotify = !prefDisableNotificationFriday;
                    bZohorNotify = !prefDisableAzanFriday;
                }
                

                //Check Zohor Early Azan Notify

                 int iLapseTimeX = 118;

                 if ((bZohorEarlyNotify) && (azan_notify)) {
                    if (bMutePreZohor || bMutePreAzan) {
                        bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundmute);
                    }
                    else {
                        bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundon);
                    }
                }
                else {
                    bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundoff);
                }

                float r1 = 45.0f /  bmpSound.getWidth();
                float r2 = 45.0f / bmpSound.getHeight();

                Matrix matrix = new Matrix();
                matrix.postScale(r1, r2);

                Bitmap bmp = Bitmap.createBitmap(bmpSound , 0, 0, bmpSound.getWidth() , bmpSound.getHeight() , matrix , true);

                if (showNotificationIcon) {
                    objCanvas.drawBitmap(bmp, draw_x_text + iLapseTimeX, 5, paint);                
                }


                //Check Zohor Azan Notify
                 iLapseTimeX = 161;


                 if ((bZohorNotify) && (azan_notify)) {
                    if (bMuteZohor || bMuteAzan) {
                        bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundmute);
                    }
                    else {
                        bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundon);
                    }
                }
                else {
                    bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundoff);
                }

                bmp = Bitmap.createBitmap(bmpSound , 0, 0, bmpSound.getWidth() , bmpSound.getHeight() , matrix , true);
                bmpSound.recycle();
                
                if (showNotificationIcon) {
                    objCanvas.drawBitmap(bmp, draw_x_text + iLapseTimeX, 5, paint);                

                }

                bmp.recycle();
            }
            else {
                drawHelloRectangle(bitmap, solatcalc.JakimZohor, draw_x_text, centerx, boxwidth, 30, false, paint);
            }
            break;
        case 7:
            cx = 0;
            bitmap.save();

            solatcalc.Hour = solatcalc.HourAsar;
            solatcalc.Minute = solatcalc.MinuteAsar;
            solatcalc.Second = 0;

            hour = solatcalc.Hour;
            minute = solatcalc.Minute;
            second = solatcalc.Second;

            hour += minute / 60;
            hour += (float) second / 3600;
            angle = (hour + (float) cx / 60) / 12 * 360;

            bitmap.rotate((float) angle, fs_x, fs_y);
            RealClock = r.getDrawable(R.drawable.clock_real_hour2);

            cx = RealClock.getIntrinsicWidth();
            cy = RealClock.getIntrinsicHeight();

            cx = cx / 2;
            cy = cy / 2;

            RealClock.setBounds(fs_x - cx, fs_y - cy, fs_x + cx, fs_y + cy);
            RealClock.draw(bitmap);
            bitmap.restore();

            bitmap.save();
            angle = (double) solatcalc.Minute / 60 * 360;
            bitmap.rotate((float) angle, fs_x, fs_y);

            NiddleHour = r.getDrawable(R.drawable.clock_minute2);

            cx = NiddleHour.getIntrinsicWidth();
            cy = NiddleHour.getIntrinsicHeight();

            cx = cx / 2;
            cy = cy / 2;

            NiddleHour.setBounds(fs_x - cx, fs_y - cy, fs_x + cx, fs_y + cy);
            NiddleHour.draw(bitmap);
            bitmap.restore();
            
            paint.setTextSize(42);
            paint.setColor(Color.rgb(255, 255, 255));
            if (solatcalc.LapseStr.equals("Asar")) {
                paint.setColor(Color.rgb(0, 255, 0));
            }

            if(!bModule) {                
                paint.setTextSize(24);

                drawHelloRectangle(objCanvas, solatcalc.JakimAsar, draw_x_text, 15, 150, 30, false, paint);

                //Check Asar Early Azan Notify
                int iLapseTimeX = 118;

                 if ((bAsarEarlyNotify) && (azan_notify)) {
                    if (bMutePreAsar || bMutePreAzan) {
                        bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundmute);
                    }
                    else {
                        bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundon);
                    }
                }
                else {
                    bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundoff);
                }

                float r1 = 45.0f /  bmpSound.getWidth();
                float r2 = 45.0f / bmpSound.getHeight();

                Matrix matrix = new Matrix();
                matrix.postScale(r1, r2);

                Bitmap bmp = Bitmap.createBitmap(bmpSound , 0, 0, bmpSound.getWidth() , bmpSound.getHeight() , matrix , true);

                if (showNotificationIcon) {
                    objCanvas.drawBitmap(bmp, draw_x_text + iLapseTimeX, 5, paint);                
                }

                //Check Asar Azan Notify
                iLapseTimeX = 161;

                 if ((bAsarNotify) && (azan_notify)) {
                    if (bMuteAsar || bMuteAzan) {
                        bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundmute);
                    }
                    else {
                        bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundon);
                    }
                }
                else {
                    bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundoff);
                }

                bmp = Bitmap.createBitmap(bmpSound , 0, 0, bmpSound.getWidth() , bmpSound.getHeight() , matrix , true);
                bmpSound.recycle();

                if (showNotificationIcon) {
                    objCanvas.drawBitmap(bmp, draw_x_text + iLapseTimeX, 5, paint);                
                }

                bmp.recycle(); 
            }
            else {
                drawHelloRectangle(bitmap, solatcalc.JakimAsar, draw_x_text, centerx, boxwidth, 30, false, paint);
            }
            break;
        case 8:
            cx = 0;
            bitmap.save();

            solatcalc.Hour = solatcalc.HourMaghrib;
            solatcalc.Minute = solatcalc.MinuteMaghrib;
            solatcalc.Second = 0;

            hour = solatcalc.Hour;
            minute = solatcalc.Minute;
            second = solatcalc.Second;

            hour += minute / 60;
            hour += (float) second / 3600;
            angle = (hour + (float) cx / 60) / 12 * 360;

            bitmap.rotate((float) angle, fs_x, fs_y);
            RealClock = r.getDrawable(R.drawable.clock_real_hour2);

            cx = RealClock.getIntrinsicWidth();
            cy = RealClock.getIntrinsicHeight();

            cx = cx / 2;
            cy = cy / 2;

            RealClock.setBounds(fs_x - cx, fs_y - cy, fs_x + cx, fs_y + cy);
            RealClock.draw(bitmap);
            bitmap.restore();

            bitmap.save();
            angle = (double) solatcalc.Minute / 60 * 360;
            bitmap.rotate((float) angle, fs_x, fs_y);

            NiddleHour = r.getDrawable(R.drawable.clock_minute2);

            cx = NiddleHour.getIntrinsicWidth();
            cy = NiddleHour.getIntrinsicHeight();

            cx = cx / 2;
            cy = cy / 2;

            NiddleHour.setBounds(fs_x - cx, fs_y - cy, fs_x + cx, fs_y + cy);
            NiddleHour.draw(bitmap);
            bitmap.restore();
            
            paint.setTextSize(42);
            paint.setColor(Color.rgb(255, 255, 255));
            if (solatcalc.LapseStr.equals("Maghrib")) {
                paint.setColor(Color.rgb(0, 255, 0));
            }

            if(!bModule) {
                paint.setTextSize(24);

                drawHelloRectangle(objCanvas, solatcalc.JakimMaghrib, draw_x_text, 15, 150, 30, false, paint);
                
              //Check Maghrib Early Azan Notify
                int iLapseTimeX = 118;

                 if ((bMaghribEarlyNotify) && (azan_notify)) {
                    if (bMutePreMaghrib || bMutePreAzan) {
                        bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundmute);
                    }
                    else {
                        bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundon);
                    }
                }
                else {
                    bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundoff);
                }

                float r1 = 45.0f /  bmpSound.getWidth();
                float r2 = 45.0f / bmpSound.getHeight();

                Matrix matrix = new Matrix();
                matrix.postScale(r1, r2);

                Bitmap bmp = Bitmap.createBitmap(bmpSound , 0, 0, bmpSound.getWidth() , bmpSound.getHeight() , matrix , true);

                if (showNotificationIcon) {
                    objCanvas.drawBitmap(bmp, draw_x_text + iLapseTimeX, 5, paint);                
                }

                //Check Maghrib Azan Notify
                iLapseTimeX = 161;

                 if ((bMaghribNotify) && (azan_notify)) {
                    if (bMuteMaghrib || bMuteAzan) {
                        bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundmute);
                    }
                    else {
                        bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundon);
                    }
                }
                else {
                    bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundoff);
                }

                bmp = Bitmap.createBitmap(bmpSound , 0, 0, bmpSound.getWidth() , bmpSound.getHeight() , matrix , true);
                bmpSound.recycle();

                if (showNotificationIcon) {
                    objCanvas.drawBitmap(bmp, draw_x_text + iLapseTimeX, 5, paint);                

                }

                bmp.recycle();

            }
            else {
                drawHelloRectangle(bitmap, solatcalc.JakimMaghrib, draw_x_text, centerx, boxwidth, 30, false, paint);
            }
            break;
        case 9:
            cx = 0;
            bitmap.save();

            solatcalc.Hour = solatcalc.HourIsyak;
            solatcalc.Minute = solatcalc.MinuteIsyak;
            solatcalc.Second = 0;

            hour = solatcalc.Hour;
            minute = solatcalc.Minute;
            second = solatcalc.Second;

            hour += minute / 60;
            hour += (float) second / 3600;
            angle = (hour + (float) cx / 60) / 12 * 360;

            bitmap.rotate((float) angle, fs_x, fs_y);
            RealClock = r.getDrawable(R.drawable.clock_real_hour2);

            cx = RealClock.getIntrinsicWidth();
            cy = RealClock.getIntrinsicHeight();

            cx = cx / 2;
            cy = cy / 2;

            RealClock.setBounds(fs_x - cx, fs_y - cy, fs_x + cx, fs_y + cy);
            RealClock.draw(bitmap);
            bitmap.restore();

            bitmap.save();
            angle = (double) solatcalc.Minute / 60 * 360;
            bitmap.rotate((float) angle, fs_x, fs_y);

            NiddleHour = r.getDrawable(R.drawable.clock_minute2);

            cx = NiddleHour.getIntrinsicWidth();
            cy = NiddleHour.getIntrinsicHeight();

            cx = cx / 2;
            cy = cy / 2;

            NiddleHour.setBounds(fs_x - cx, fs_y - cy, fs_x + cx, fs_y + cy);
            NiddleHour.draw(bitmap);
            bitmap.restore();
                    
            paint.setTextSize(42);
            paint.setColor(Color.rgb(255, 255, 255));
            if (solatcalc.LapseStr.equals("Isyak")) {
                paint.setColor(Color.rgb(0, 255, 0));
            }

            if(!bModule) {
                paint.setTextSize(26);

                drawHelloRectangle(objCanvas, solatcalc.JakimIsyak, draw_x_text, 15, 150, 30, false, paint);
                
                //Check Isyak Early Azan Notify
                int iLapseTimeX = 118;

                 if ((bIsyakEarlyNotify) && (azan_notify)) {
                    if (bMutePreIsyak || bMutePreAzan) {
                        bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundmute);
                    }
                    else {
                        bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundon);
                    }
                }
                else {
                    bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundoff);
                }

                float r1 = 45.0f /  bmpSound.getWidth();
                float r2 = 45.0f / bmpSound.getHeight();

                Matrix matrix = new Matrix();
                matrix.postScale(r1, r2);

                Bitmap bmp = Bitmap.createBitmap(bmpSound , 0, 0, bmpSound.getWidth() , bmpSound.getHeight() , matrix , true);

                if (showNotificationIcon) {
                    objCanvas.drawBitmap(bmp, draw_x_text + iLapseTimeX, 5, paint);                
                }


                //Check Isyak Azan Notify
                iLapseTimeX = 161;

                 if ((bIsyakNotify) && (azan_notify)) {
                    if (bMuteIsyak || bMuteAzan) {
                        bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundmute);
                    }
                    else {
                        bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundon);
                    }
                }
                else {
                    bmpSound = BitmapFactory.decodeResource(r, R.mipmap.soundoff);
                }

                bmp = Bitmap.createBitmap(bmpSound , 0, 0, bmpSound.getWidth() , bmpSound.getHeight() , matrix , true);
                bmpSound.recycle();

                if (showNotificationIcon) {
                    objCanvas.drawBitmap(bmp, draw_x_text + iLapseTimeX, 5, paint);                

                }

                bmp.recycle();
            }
            else {
                drawHelloRectangle(bitmap, solatcalc.JakimIsyak, draw_x_text, centerx, boxwidth, 30, false, paint);
            }
            break;
        case 10:
            cx = 0;
            bitmap.save();

            Calendar cal_now = Calendar.getInstance();
            // Calendar.HOUR is 0 to 11, which matches the 12-hour face directly with no modulo
            // needed.
            hour = (double) cal_now.get(Calendar.HOUR);
            minute = (double) cal_now.get(Calendar.MINUTE);
            second = (double) cal_now.get(Calendar.SECOND);

            hour += minute / 60;
            hour += (float) second / 3600;
            angle = (hour + (float) cx / 60) / 12 * 360;

            bitmap.rotate((float) angle, fs_x, fs_y);
            RealClock = r.getDrawable(R.drawable.clock_real_hour2);

            cx = RealClock.getIntrinsicWidth();
            cy = RealClock.getIntrinsicHeight();

            cx = cx / 2;
            cy = cy / 2;

            // Bounds are centred on the face centre, so the rotation about (fs_x, fs_y) turns the
            // hand around its middle.
            RealClock.setBounds(fs_x - cx, fs_y - cy, fs_x + cx, fs_y + cy);
            RealClock.draw(bitmap);
            bitmap.restore();

            bitmap.save();
            angle = (double) minute / 60 * 360;
            bitmap.rotate((float) angle, fs_x, fs_y);

            NiddleHour = r.getDrawable(R.drawable.clock_minute2);

            cx = NiddleHour.getIntrinsicWidth();
            cy = NiddleHour.getIntrinsicHeight();

            cx = cx / 2;
            cy = cy / 2;

            NiddleHour.setBounds(fs_x - cx, fs_y - cy, fs_x + cx, fs_y + cy);
            NiddleHour.draw(bitmap);
            bitmap.restore();

            paint.setTextSize(42);
            paint.setColor(Color.rgb(255, 255, 255));

            break;
        case 11:
            paint.setTextSize(42);
            paint.setColor(Color.rgb(255, 255, 255));

            drawHelloRectangle(bitmap, solatcalc.ToTime, draw_x_text, centerx, boxwidth, 30, false, paint);
            break;
        case 12:            
            // This converts the silent-mode lapse_time in seconds into hours and minutes. The
            // minute is then rounded up so the display never shows less time than actually
            // remains.
            int saat_lapse = (int) Math.floor(lapse_time / 3600);
            double minit_lapse = Math.floor(lapse_time / 60) - (saat_lapse * 60);
            
            // The countdown is rounded up by a minute. Example: 3599 s gives 0 h 59 min, which
            // becomes 60. The carry below then turns it into 1 h 00 min.
            minit_lapse++;
            
            // The carry keeps minutes inside 0 to 59 after the round-up. Without it, 59 min would
            // show as "00:60".
            if(minit_lapse >= 60) {
                saat_lapse++;
                minit_lapse -= 60;
            }
                
            String sLapse_hour = String.valueOf(saat_lapse);

            // Single-digit values are zero-padded so the text keeps the HH:MM shape. Example: 5
            // becomes "05".
            if(sLapse_hour.length() == 1) {
                sLapse_hour = "0" + String.valueOf(saat_lapse);
            }

            // Seconds are derived here against the rounded-up minute, so the value can be
            // negative. Only hour and minute reach the drawn text.
            double sLapse_minute = lapse_time - ((saat_lapse * 60 * 60) + (minit_lapse*60));
            String sLapse_second = String.valueOf((int) sLapse_minute);

            if(sLapse_second.length() == 1) {
                sLapse_second = "0" + String.valueOf((int) sLapse_minute);
            }

            String sLapse_minit = String.valueOf((int) minit_lapse);
            if(sLapse_minit.length() == 1) {
                sLapse_minit = "0" + String.valueOf((int) minit_lapse);
            }                   
            
            paint.setTextSize(42);
            paint.setColor(Color.rgb(255, 255, 255));
            
            drawHelloRectangle(bitmap, sLapse_hour + ":" + sLapse_minit, draw_x_text, centerx, boxwidth, 30, false, paint);            
                
            break;
        case 13:
            paint.setTextSize(28);
            paint.setColor(Color.rgb(255, 255, 255));

            drawHelloRectangle(bitmap, solatcalc.solatzone, draw_x_text, centerx, boxwidth, 30, false, paint);
            break;
        }

        if(!bModule) {
            try {
                // The face is shrunk to 50x50 to fit at the right end of the bar. A memory failure
                // skips the thumbnail and caption, and the bar is returned without them.
                Bitmap newclockBG = ResizeBitmap(clockBG, 50, 50);
                objCanvas.drawBitmap(newclockBG, widthBox - 55, 1, paint);                
                paint.setColor(Color.rgb(255, 255, 0));
                paint.setTextSize(get_font_size());
                drawHelloRectangle(objCanvas, Waktu_Sembahyang[num].toUpperCase(), 1, 15, 170, 30, false, paint);
                newclockBG.recycle();
            }
            catch (OutOfMemoryError e) {

            }
                
            return scaledBmp;
        }
        else {
            // The face is placed at the 4 px padding offset. The caption goes into the 30 px strip
            // below it.
            objCanvas.drawBitmap(clockBG, (float) panelbox, 1, paint);                    
            paint.setColor(Color.rgb(255, 255, 0));
            paint.setTextSize(24);
            String sretime = "";
            if (num == 10) {
                Calendar cal_time = Calendar.getInstance();
                // HH gives the 24-hour time, unlike the 12-hour hand position above.
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm"); 
                sretime = sdf.format(cal_time.getTime());
            }
            else if (num == 12) {
                if (bSilentMode) {
                    sretime = "SILENT FOR";
                }
                else {
                    sretime = "SILENT IN";
                }
            }
            else if (num == 13) {                
                sretime = get_language("ZONE", bEnglish);        
            }
            else if (num == 11) {
                paint.setTextSize(22);
                // The countdown caption names the next prayer, localised through the same lookup
                // as the tile labels.
                sretime = get_language("To", bEnglish) + " " + get_language(solatcalc.WaktuStr, bEnglish);
            }
            else {
                paint.setTextSize(get_font_size());
                sretime = Waktu_Sembahyang[num];
            }
            
            // The caption box starts below the face by the y offset and shrinks by the same
            // amount, so the strip height stays fixed.
            drawHelloRectangle(objCanvas, sretime.toUpperCase(), 0, height + get_yoffset(), width + 15, 34 - get_yoffset(), false, paint);		        
            // The face bitmap can be recycled because it has already been drawn into scaledBmp.
            // The returned bitmap does not depend on it.
            clockBG.recycle();
            
            return scaledBmp;            
        }	    
        
    }
}
