package com.ixremex.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.bravivex.lib.DSolatCalc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class WaktuSolatClock 
{
	Context mContext;
	Resources r;

private String hadithstr;

/**
 * Clearing values and setting b_new_text makes the next draw wrap the new text again instead of
 * reusing the old lines.
 */
public void sethadithstr(String had)
{
	values.clear();
	b_new_text=true;
 	hadithstr=had;
}

double LastSecond=-1;

private boolean b_new_text=false;

public DSolatCalc solatcalc=null;

private void drawMultilineText(String str, int x,int y, Paint paint, 
        Canvas canvas, int maxFontSizeInSp, Rect bounds) 
{
  
  int startY=bounds.bottom-maxFontSizeInSp;
  
  // Line spacing is 1.2 times the measured text height. A 20 px tall string gives dy 24.
  int dy =  (int) (calculateHeightFromFontSize(str, maxFontSizeInSp)*1.2);
  
	 // Wrapping runs only once per new text. Later frames reuse values and only move the scroll
	 // offset.
	 if (b_new_text)
   {
       b_new_text = false;

       String [] words = str.split(" ");
       
       String curline = "";
       for (int i = 0; i < words.length; i++)
       {
 
       	String expanded=curline+" "+words[i];
       	// A line may be as wide as bounds.right minus two font sizes. With bounds.right 400 and
       	// size 20, lines wrap past 360 px.
       	if (calculateWidthFromFontSize(expanded, maxFontSizeInSp)<=bounds.right-maxFontSizeInSp*2)
       	{
       		curline=expanded;
       	}
       	else
       	{
           // A single word wider than the limit still gets its own line and is not split.
           values.add(curline);
       		curline=words[i];
       	}
       }
           values.add(curline);
    }

   paint.setShadowLayer(7, 0, 0, Color.BLACK);
   for (int i=0;i<values.size();i++)
    {
    	int yy=startY-skip_line;
    	// Only lines within the canvas, plus one line of slack below the bottom, are drawn.
    	if ((yy >=0)&&(yy<=bounds.bottom+dy))
    	{
    		String curline = values.get(i);
    		   int expectedTextWidth = calculateWidthFromFontSize(curline, maxFontSizeInSp);
    		   paint.setColor(Color.rgb(255, 255, 255));
    		   canvas.drawText(curline,  bounds.right/2+x - expectedTextWidth /2 -2,yy, paint);
    	}
       startY += dy;
    }
    
    LastSecond=solatcalc.Second;

    // Scroll the text upwards; restart once every line has left the top
    skip_line+=3;
    // After the loop, startY lies one line below the last line. The cycle restarts once that point
    // has moved three line heights above the top. At 3 px per frame, a 10-line block with dy 24
    // starting at y 380 takes about 230 frames.
    if(startY-skip_line<=-(dy*3))
    {
    	skip_line=1;
    }
   }

  /**
   * Measures with a fresh Paint that has only the text size set, so the caller's typeface and
   * style do not affect the result.
   */
  private int calculateWidthFromFontSize(String text, int size) 
{
   final Rect characterBounds = new Rect();
   final Paint textPaint = new Paint();
   
   textPaint.setTextSize(size);
   int numberOfCharacters=text.length(); 
   textPaint.getTextBounds(text,0,numberOfCharacters ,characterBounds);
   
   return (int) Math.ceil(((float) characterBounds.width()));
}

  private int calculateHeightFromFontSize(String text, int size) 
  {
     final Rect characterBounds = new Rect();
     final Paint textPaint = new Paint();
     
     textPaint.setTextSize(size);
     int numberOfCharacters=text.length(); 
     textPaint.getTextBounds(text,0,numberOfCharacters ,characterBounds);
     
     return (int) Math.ceil(((float) characterBounds.height()));
    }

private 	ArrayList<String> values=new ArrayList<String>();

 public Bitmap drawhadith()
   {
       // A mutable ARGB_8888 copy is returned so callers can draw onto the dial.
       Bitmap bm=BitmapFactory.decodeResource(r, R.drawable.clock_dial_3).copy(Bitmap.Config.ARGB_8888, true);
     
	   return(bm);
   }

 public int skip_line = 1;

 Bitmap flip(Bitmap d)
    {
        Matrix m = new Matrix();
        // A scale of -1 on x mirrors the bitmap horizontally.
        m.preScale(-1, 1);
        Bitmap src = d;
        Bitmap dst = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, false);
        // DENSITY_DEFAULT is 160 dpi, so the mirrored bitmap is scaled as mdpi when drawn.
        dst.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        return dst;
    }

 private File directory;


 private Bitmap decodeFile(String sPath, boolean delifdecodefail)
 {
     //Decode image size
     BitmapFactory.Options o = new BitmapFactory.Options();
     // The first pass reads only the image size, so the scale can be chosen before any pixels are
     // decoded.
     o.inJustDecodeBounds = true;
     o.inDither = false;
     o.inPurgeable = true;
     o.inInputShareable = true;
     Bitmap out;
     BitmapFactory.decodeFile(sPath, o);

     DisplayMetrics metrics = new DisplayMetrics();
     ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
     float pixel=r.getDisplayMetrics().density;
     float dpiHeight = metrics.heightPixels / pixel;
     float dpiWidth = metrics.widthPixels / pixel;

 //Find the correct scale value.
     int final_size;
     if(dpiHeight>dpiWidth) final_size=(int) dpiHeight;
     else
         final_size=(int)dpiWidth;

     // The larger screen dimension in dp is the target size for both sides. On a 360x640 dp screen
     // it is 640.
     int REQUIRED_SIZE=final_size;

     int scale = 1;
     if (o.outHeight > REQUIRED_SIZE || o.outWidth > REQUIRED_SIZE)
     {
         final int heightRatio = Math.round((float) o.outHeight / (float) REQUIRED_SIZE);
         final int widthRatio = Math.round((float) o.outWidth / (float) REQUIRED_SIZE);
         // Uses the smaller of the two rounded ratios so neither side drops far below the target.
         // A 2000x1000 image with a target of 640 gives round(1000/640)=2 and round(2000/640)=3,
         // so the scale is 2. Rounding can leave the scale at 1 for images only slightly over the
         // target.
         scale = heightRatio < widthRatio ? heightRatio : widthRatio;
     }

     //Decode with inSampleSize
     o.inJustDecodeBounds = false;
     o.inSampleSize = scale;
     try
     {
         // The result is an immutable RGB_565 copy. Any exception here, including a null result
         // from the decoder, yields null, and the file is removed only when delifdecodefail is
         // set.
         out = BitmapFactory.decodeFile(sPath, o).copy(Bitmap.Config.RGB_565, false);
     }
     catch (Exception e)
     {
         if(delifdecodefail)
         {
             File todelete = new File(sPath);
             todelete.delete();
         }
         out=null;
     }
     return out;

 }

       public Bitmap GetThemeBitmap()
    {
        File filetothread = null;
        boolean got_hres_img=false;
        Bitmap fichiersurlecran=null;
        Bitmap bmp=null;
        // The first time a prayer period is shown, its raw resource is written to directory as a
        // PNG, and that decoded bitmap is returned directly. Later calls decode the cached file
        // instead.
        if (solatcalc.inner_type==solatcalc.waktu_syuruk )
        {
            filetothread = new File(directory,"sunrise.png");

            if (!filetothread.exists())
            {
                Bitmap bm = BitmapFactory.decodeResource(r, R.raw.sunrise);
                FileOutputStream fOut;
                try {
                    fOut = new FileOutputStream(filetothread);
                    bm.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                    fOut.flush();
                    fOut.close();
                    fichiersurlecran = bm;
                } catch (IOException ex) {
                    // A failed write removes the partial file and leaves fichiersurlecran null, so
                    // this call falls back to the earth image and the next call tries again.
                    filetothread.delete();
                }
            }else
            {
                got_hres_img=true;
            }

        }
        else
        if (solatcalc.inner_type==solatcalc.waktu_zohor)
        {
            filetothread=new File(directory,"zohor.png");
            if (!filetothread.exists())
            {
                Bitmap bm = BitmapFactory.decodeResource(r, R.raw.zohor);
                FileOutputStream fOut;
                try {
                    fOut = new FileOutputStream(filetothread);
                    bm.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                    fOut.flush();
                    fOut.close();
                    fichiersurlecran = bm;
                } catch (IOException ex) {
                    filetothread.delete();
                }
            }else
            {
                got_hres_img=true;
            }

        }
        else
         if ((solatcalc.inner_type==solatcalc.waktu_maghrib_end)||(solatcalc.inner_type==solatcalc.waktu_imsak)||(solatcalc.inner_type==solatcalc.waktu_isya)||(solatcalc.inner_type==1))
         {
             filetothread=new File(directory,"isyak.png");

             if (!filetothread.exists())
             {
                 Bitmap bm = BitmapFactory.decodeResource(r, R.raw.isyak);
                 FileOutputStream fOut;
                 try {
                     fOut = new FileOutputStream(filetothread);
                     bm.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                     fOut.flush();
                     fOut.close();
                     fichiersurlecran = bm;
                 } catch (IOException ex) {
                     filetothread.delete();
                 }
             }else
             {
                 got_hres_img=true;
             }
            
        }
        else
         if (solatcalc.inner_type==solatcalc.waktu_subuh )
         {
             filetothread=new File(directory,"subuh.png");

             if (!filetothread.exists())
             {
                 Bitmap bm = BitmapFactory.decodeResource(r, R.raw.subuh);
                 FileOutputStream fOut;
                 try {
                     fOut = new FileOutputStream(filetothread);
                     bm.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                     fOut.flush();
                     fOut.close();
                     fichiersurlecran = bm;
                 } catch (IOException ex) {
                     filetothread.delete();
                 }
             }else
             {
                 got_hres_img=true;
             }

         }
         else
         if (solatcalc.inner_type==solatcalc.waktu_asr)
         {
             filetothread=new File(directory,"asar.png");

             if (!filetothread.exists())
             {
                 Bitmap bm = BitmapFactory.decodeResource(r, R.raw.asar);
                 FileOutputStream fOut;
                 try {
                     fOut = new FileOutputStream(filetothread);
                     bm.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                     fOut.flush();
                     fOut.close();
                     fichiersurlecran = bm;
                 } catch (IOException ex) {
                     filetothread.delete();
                 }
             }else
             {
                 got_hres_img=true;
             }

         }
         else
         if (solatcalc.inner_type==solatcalc.waktu_maghrib)
         {
             filetothread=new File(directory,"maghrib.png");

             if (!filetothread.exists())
             {
                 Bitmap bm = BitmapFactory.decodeResource(r, R.raw.maghrib);
                 FileOutputStream fOut;
                 try {
                     fOut = new FileOutputStream(filetothread);
                     bm.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                     fOut.flush();
                     fOut.close();
                     fichiersurlecran = bm;
                 } catch (IOException ex) {
                     filetothread.delete();
                 }
             }else
             {
                 got_hres_img=true;
             }

         }

        // An inner_type that matches no branch leaves filetothread null and both flags unset, so
        // the earth image is used.
        if (got_hres_img)
        {
            try{
                bmp = BitmapFactory.decodeFile((filetothread.getAbsolutePath()));
            }
            catch(Exception ee)
            {
                // A cached file that cannot be decoded is deleted so the next call rebuilds it
                // from the resource. This call then returns null.
                filetothread.delete();
            }
        }
        else
        if (fichiersurlecran==null)
        {
            bmp= BitmapFactory.decodeResource(r, R.raw.earth).copy(Bitmap.Config.ARGB_8888, true);
        }
        else
        {
            bmp= fichiersurlecran;
        }
        return bmp;
    }

}
