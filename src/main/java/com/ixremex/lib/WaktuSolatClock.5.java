package com.ixremex.lib;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.format.DateFormat;

import com.bravivex.lib.DSolatCalc;

public class WaktuSolatClock
{
	private boolean ImsakEnabled = true;

	public DSolatCalc solatcalc = null;

	public float rotate = 0.0f;
	
	Resources r;

	private Bitmap ResizeBitmap(Bitmap sourceXY, int wd, int hi)
	{
		int imgHeight = sourceXY.getHeight();  
		int imgWidth  = sourceXY.getWidth();  
		int newHeightlogo = 0;  
		int newWidthlogo = 0;

		newHeightlogo = hi;  
		newWidthlogo = wd;  
		float scaleWidthlogo = ((float) newWidthlogo) / imgWidth;  
		float scaleHeightlogo = ((float) newHeightlogo) / imgHeight;  
		// CREATE A MATRIX FOR THE MANIPULATION............  
		Matrix matrixlogo = new Matrix();  
		// RESIZE THE BIT MAP................  
		matrixlogo.postScale(scaleWidthlogo, scaleHeightlogo);  
		// "RECREATE" THE NEW BITMAP.................  
		Bitmap resizeLogo = Bitmap.createBitmap(sourceXY, 0, 0, imgWidth, imgHeight, matrixlogo, true);

		return resizeLogo;


	}

	public Bitmap DrawList3(boolean Halaman)
	{
		solatcalc.mCalendar.setTimeInMillis(System.currentTimeMillis());  		

		Matrix matrix = new Matrix();


		try
		{
			// Canvas needs a mutable bitmap, so the decoded dial is copied as mutable ARGB_8888
			// before drawing onto it.
			Bitmap Bds = BitmapFactory.decodeResource(r, R.drawable.clock_dial_3);
			Bitmap BDial = Bds.copy(Bitmap.Config.ARGB_8888, true);

			int w1 = BDial.getWidth();
			int w2 = BDial.getWidth();
			int h2 = BDial.getHeight();

			Paint Ktext = new Paint();
			Ktext.setFlags(Paint.ANTI_ALIAS_FLAG);
			Ktext.setTextSize(13f);
			Ktext.setTypeface(Typeface.createFromAsset(r.getAssets(), "Fonts/Montserrat-Bold.ttf"));
			Canvas cDial = new Canvas(BDial);
			Ktext.setColor(Color.rgb(92, 92, 92));		
			// The first colour is overwritten at once; a 0x60 alpha black round rect darkens the
			// whole dial, then the text colour is set again below.
			Ktext.setColor(0x60000000);
			cDial.drawRoundRect(new RectF(0, 0,w1, h2), 6, 6, Ktext);
			Ktext.setColor(Color.rgb(92, 92, 92));
			
			// cc is the row the next prayer time is drawn in
			int idx = 0,cc=0;
			Bitmap cBitmap1;
			BitmapDrawable cBD1;

			Rect dl= new Rect();
			
			// The dial height is split into 11 equal rows and the list starts half a row down. For
			// example, a height of 440 gives hhi 40 and hhoff 20, so row 0 spans y 20 to 60 and
			// row 1 spans 60 to 100.
			int hhi = BDial.getHeight()/(5*2+1);				
			int hhoff = hhi/2;
						
			// Each row is drawn only when its name matches the current (WaktuStr) or lapsed
			// (LapseStr) entry. cc counts how many rows are filled, so a matched row moves up to
			// the first free slot.
			if(solatcalc.WaktuStr.equals("Tahajjud") || solatcalc.LapseStr.equals("Tahajjud"))
			{			
				cBitmap1 = DrawPrayerTime(Halaman,idx,Ktext,false,w1);
				int w =  cBitmap1.getWidth();
				int h =  cBitmap1.getHeight();
				cBD1 = new BitmapDrawable(r, cBitmap1);
				dl.set(2, hhi*cc+hhoff, BDial.getWidth()-4, hhi*(cc+1)+hhoff);
				cBD1.setBounds(dl);
				cBD1.draw(cDial);
				// Recycling is done only after draw, because the row pixels are already copied
				// onto the dial.
				cBitmap1.recycle();
				cc++;
			}
			
			if(solatcalc.WaktuStr.equals("Sahur") || solatcalc.LapseStr.equals("Sahur"))
			{			
				cBitmap1 = DrawPrayerTime(Halaman,idx+1,Ktext,false,w1);
				cBD1 = new BitmapDrawable(r, cBitmap1);
				dl.set(2, hhi*cc+hhoff, BDial.getWidth()-4, hhi*(cc+1)+hhoff);
				cBD1.setBounds(dl);
				cBD1.draw(cDial);
				cBitmap1.recycle();
				cc++;
			}
			
			// When Imsak is disabled, index 2 is never drawn and no row slot is used for it.
			if(ImsakEnabled)
			{
				if(solatcalc.WaktuStr.equals("Imsak") || solatcalc.LapseStr.equals("Imsak"))
				{			
					cBitmap1 = DrawPrayerTime(Halaman,idx+2,Ktext,false,w1);
					cBD1 = new BitmapDrawable(r, cBitmap1);
					dl.set(2, hhi*cc+hhoff, BDial.getWidth()-4, hhi*(cc+1)+hhoff);
					cBD1.setBounds(dl);
					cBD1.draw(cDial);
					cBitmap1.recycle();
					cc++;
				}
			}
			
			if(solatcalc.WaktuStr.equals("Subuh") || solatcalc.LapseStr.equals("Subuh"))
			{			
				cBitmap1 = DrawPrayerTime(Halaman,idx+3,Ktext,false,w1);
				cBD1 = new BitmapDrawable(r, cBitmap1);
				dl.set(2, hhi*cc+hhoff, BDial.getWidth()-4, hhi*(cc+1)+hhoff);
				cBD1.setBounds(dl);
				cBD1.draw(cDial);
				cBitmap1.recycle();
				cc++;
			}
			
			if(solatcalc.WaktuStr.equals("Subuh") || solatcalc.LapseStr.equals("Subuh"))
			{			
				cBitmap1 = DrawPrayerTime(Halaman,idx+4,Ktext,false,w1);
				cc++;
				cBD1 = new BitmapDrawable(r, cBitmap1);
				dl.set(2, hhi*cc+hhoff, BDial.getWidth()-4, hhi*(cc+1)+hhoff);
				cBD1.setBounds(dl);
				cBD1.draw(cDial);
				cBitmap1.recycle();
			}
			
			if(solatcalc.WaktuStr.equals("Subuh") || solatcalc.LapseStr.equals("Subuh"))
			{			
				cBitmap1 = DrawPrayerTime(Halaman,idx+5,Ktext,false,w1);
				cc++;
				cBD1 = new BitmapDrawable(r, cBitmap1);
				dl.set(2, hhi*cc+hhoff, BDial.getWidth()-4, hhi*(cc+1)+hhoff);
				cBD1.setBounds(dl);
				cBD1.draw(cDial);
				cBitmap1.recycle();
			}
			
			if(solatcalc.WaktuStr.equals("Subuh") || solatcalc.LapseStr.equals("Subuh"))
			{			
				cBitmap1 = DrawPrayerTime(Halaman,idx+6,Ktext,false,w1);
				cc++;
				cBD1 = new BitmapDrawable(r, cBitmap1);
				dl.set(2, hhi*cc+hhoff, BDial.getWidth()-4, hhi*(cc+1)+hhoff);
				cBD1.setBounds(dl);
				cBD1.draw(cDial);
				cBitmap1.recycle();
			}
			
			if(solatcalc.WaktuStr.equals("Subuh") || solatcalc.LapseStr.equals("Subuh"))
			{			
				cBitmap1 = DrawPrayerTime(Halaman,idx+7,Ktext,false,w1);
				cBD1 = new BitmapDrawable(r, cBitmap1);
				dl.set(2, hhi*cc+hhoff, BDial.getWidth()-4, hhi*(cc+1)+hhoff);
				cBD1.setBounds(dl);
				cBD1.draw(cDial);
				cBitmap1.recycle();
				cc++;
			}

			if(solatcalc.WaktuStr.equals("Subuh") || solatcalc.LapseStr.equals("Subuh"))
			{			
				cBitmap1 = DrawPrayerTime(Halaman,idx+8,Ktext,false,w1);
				cBD1 = new BitmapDrawable(r, cBitmap1);
				dl.set(2, hhi*cc+hhoff, BDial.getWidth()-4, hhi*(cc+1)+hhoff);
				cBD1.setBounds(dl);
				cBD1.draw(cDial);
				cBitmap1.recycle();
				cc++;
			}

			if(solatcalc.WaktuStr.equals("Subuh") || solatcalc.LapseStr.equals("Subuh"))
			{			
				cBitmap1 = DrawPrayerTime(Halaman,idx+9,Ktext,false,w1);
				cBD1 = new BitmapDrawable(r, cBitmap1);
				dl.set(2, hhi*cc+hhoff, BDial.getWidth()-4, hhi*(cc+1)+hhoff);
				cBD1.setBounds(dl);
				cBD1.draw(cDial);
				cBitmap1.recycle();
			}


			// On OutOfMemoryError the method falls through and returns null, so callers must
			// handle a null dial.
			return BDial;

		}catch(OutOfMemoryError Err)
		{

		}


		return null;
	}
	
	/**
	 * Draws rows for indexes 0 to 9 in order on the same 11-row grid as DrawList3. Each row is
	 * rendered by DrawPrayerTime at the dial width and then scaled into its slot.
	 */
	public Bitmap DrawList2(boolean Halaman)
	{
		solatcalc.mCalendar.setTimeInMillis(System.currentTimeMillis());  		
		CharSequence strDate = DateFormat.format("EEEE, MMMM dd", solatcalc.mCalendar);

		Matrix matrix = new Matrix();


		try
		{

			Bitmap Bds = BitmapFactory.decodeResource(r, R.drawable.clock_dial_3);
			Bitmap BDial = Bds.copy(Bitmap.Config.ARGB_8888, true);

			int w1 = BDial.getWidth();
			int w2 = BDial.getWidth();
			int h2 = BDial.getHeight();

			Paint Ktext = new Paint();
			Ktext.setFlags(Paint.ANTI_ALIAS_FLAG);
			Ktext.setTextSize(13f);
			Ktext.setTypeface(Typeface.createFromAsset(r.getAssets(), "Fonts/Montserrat-Bold.ttf"));
			Canvas cDial = new Canvas(BDial);
			Ktext.setColor(Color.rgb(92, 92, 92));		
			Ktext.setColor(0x60000000);
			cDial.drawRoundRect(new RectF(0, 0,w1, h2), 6, 6, Ktext);
			Ktext.setColor(Color.rgb(92, 92, 92));
			
			int idx = 0,cc=0;
			Bitmap cBitmap1;
			BitmapDrawable cBD1;

			Rect dl= new Rect();
			
			int hhi = BDial.getHeight()/(5*2+1);				
			int hhoff = hhi/2;
						
			
			cBitmap1 = DrawPrayerTime(Halaman,idx,Ktext,false,w1);
			int w =  cBitmap1.getWidth();
			int h =  cBitmap1.getHeight();
			cBD1 = new BitmapDrawable(r, cBitmap1);
			dl.set(2, hhi*cc+hhoff, BDial.getWidth()-4, hhi*(cc+1)+hhoff);
			cBD1.setBounds(dl);
			cBD1.draw(cDial);
			cBitmap1.recycle();

			cc++;
			cBitmap1 = DrawPrayerTime(Halaman,idx+1,Ktext,false,w1);
			cBD1 = new BitmapDrawable(r, cBitmap1);
			dl.set(2, hhi*cc+hhoff, BDial.getWidth()-4, hhi*(cc+1)+hhoff);
			cBD1.setBounds(dl);
			cBD1.draw(cDial);
			cBitmap1.recycle();
			
			// cc advances only when Imsak is drawn. With it disabled, index 3 takes slot 2 and
			// every later row moves up one slot.
			if(ImsakEnabled)
			{
				cc++;
				cBitmap1 = DrawPrayerTime(Halaman,idx+2,Ktext,false,w1);
				cBD1 = new BitmapDrawable(r, cBitmap1);
				dl.set(2, hhi*cc+hhoff, BDial.getWidth()-4, hhi*(cc+1)+hhoff);
				cBD1.setBounds(dl);
				cBD1.draw(cDial);
				cBitmap1.recycle();
			}
			
			cc++;
			cBitmap1 = DrawPrayerTime(Halaman,idx+3,Ktext,false,w1);
			cBD1 = new BitmapDrawable(r, cBitmap1);
			dl.set(2, hhi*cc+hhoff, BDial.getWidth()-4, hhi*(cc+1)+hhoff);
			cBD1.setBounds(dl);
			cBD1.draw(cDial);
			cBitmap1.recycle();
			
			cc++;
			cBitmap1 = DrawPrayerTime(Halaman,idx+4,Ktext,false,w1);
			cBD1 = new BitmapDrawable(r, cBitmap1);
			dl.set(2, hhi*cc+hhoff, BDial.getWidth()-4, hhi*(cc+1)+hhoff);
			cBD1.setBounds(dl);
			cBD1.draw(cDial);
			cBitmap1.recycle();

			cc++;
			cBitmap1 = DrawPrayerTime(Halaman,idx+5,Ktext,false,w1);
			cBD1 = new BitmapDrawable(r, cBitmap1);
			dl.set(2, hhi*cc+hhoff, BDial.getWidth()-4, hhi*(cc+1)+hhoff);
			cBD1.setBounds(dl);
			cBD1.draw(cDial);
			cBitmap1.recycle();

			cc++;
			cBitmap1 = DrawPrayerTime(Halaman,idx+6,Ktext,false,w1);
			cBD1 = new BitmapDrawable(r, cBitmap1);
			dl.set(2, hhi*cc+hhoff, BDial.getWidth()-4, hhi*(cc+1)+hhoff);
			cBD1.setBounds(dl);
			cBD1.draw(cDial);
			cBitmap1.recycle();

			cc++;
			cBitmap1 = DrawPrayerTime(Halaman,idx+7,Ktext,false,w1);
			cBD1 = new BitmapDrawable(r, cBitmap1);
			dl.set(2, hhi*cc+hhoff, BDial.getWidth()-4, hhi*(cc+1)+hhoff);
			cBD1.setBounds(dl);
			cBD1.draw(cDial);
			cBitmap1.recycle();

			cc++;
			cBitmap1 = DrawPrayerTime(Halaman,idx+8,Ktext,false,w1);
			cBD1 = new BitmapDrawable(r, cBitmap1);
			dl.set(2, hhi*cc+hhoff, BDial.getWidth()-4, hhi*(cc+1)+hhoff);
			cBD1.setBounds(dl);
			cBD1.draw(cDial);
			cBitmap1.recycle();

			cc++;
			cBitmap1 = DrawPrayerTime(Halaman,idx+9,Ktext,false,w1);
			cBD1 = new BitmapDrawable(r, cBitmap1);
			dl.set(2, hhi*cc+hhoff, BDial.getWidth()-4, hhi*(cc+1)+hhoff);
			cBD1.setBounds(dl);
			cBD1.draw(cDial);
			cBitmap1.recycle();

			// This returns null instead of a dial if decoding or any row allocation runs out of
			// memory.
			return BDial;

		}catch(OutOfMemoryError Err)
		{

		}


		return null;
	
		
		
	}

	/**
	 * Rotates by the current rotate field, in degrees about the bitmap's own origin. The result is
	 * sized to hold the rotated corners.
	 */
	private Bitmap drawRotate(Bitmap bitmapOrg)
    { 
        Bitmap newBitmap = null;
        Matrix mat = new Matrix();

        int w = 0;
        int h = 0;

        float rot = 0;

        try
        {
            w= bitmapOrg.getWidth();
            h = bitmapOrg.getHeight();

            rot = this.rotate;

            mat.postRotate(rot);

            newBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, w, h, mat, true);

            return newBitmap;
        }
        catch(OutOfMemoryError Error)
        {
            return bitmapOrg;
        }
    } 
	
	/**
	 * The gradient and circle are fixed at centre 200,200 with a 190 px radius, so this fits a 400
	 * by 400 canvas. CLAMP repeats Clr2 beyond rad.
	 */
	private void makeRadGrad(Canvas cBitmap, int Clr1, int Clr2, int rad)
	{
		final RadialGradient gradient = new RadialGradient(
				200,
				200,
				rad,
				Clr1,
				Clr2,
				Shader.TileMode.CLAMP
				);
		Paint Kgrand = new Paint();        
		Kgrand.setDither(true);
		Kgrand.setShader(gradient);
		cBitmap.drawCircle(200, 200, 190,Kgrand);

		
	}
	
	/**
	 * rad is not used here. The gradient runs diagonally from the top-left corner to 400,400 and
	 * fills the same fixed circle.
	 */
	private void makeRadGrad2(Canvas cBitmap, int Clr1, int Clr2, int rad)
	{
		final LinearGradient gradient = new LinearGradient(
				(float)0, (float)0, (float)400.0, (float)400, 
				Clr1,
				Clr2,
				Shader.TileMode.CLAMP
				);
		Paint Kgrand = new Paint();        
		Kgrand.setDither(true);
		Kgrand.setShader(gradient);
		cBitmap.drawCircle(200, 200, 190,Kgrand);
		
	}
	 /**
	  * Copies a width by height region starting at x,y into a new bitmap. Any part outside src
	  * stays transparent.
	  */
	 private Bitmap getBitmapAt(Bitmap src, int x, int y, int width, int height)
	    {

	        Bitmap png;

	        Canvas canvas;

	        png = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

	        canvas = new Canvas(png);



	        canvas.drawBitmap(src, new Rect(x, y, x + width, y + height), new Rect(0, 0, width, height), null);

	        return png;

	    }
	 
	 

	 /**
	  * The first size argument scales the width and the second scales the height. No filtering is
	  * used, so the result is pixelated rather than smoothed.
	  */
	 public Bitmap getResizedBitmap2(Bitmap bm, int newh, int neww) {

	        int width = bm.getWidth();

	        int height = bm.getHeight();

	        float scaleWidth = ((float) newh) / width;

	        float scaleHeight = ((float) neww) / height;



	        Matrix matrix = new Matrix();

	        matrix.postScale(scaleWidth, scaleHeight);

	        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);

	        // The input bitmap is recycled, so callers must not use bm after this returns.
	        bm.recycle();

	        return resizedBitmap;

	    }

	 /**
	  * The first argument is the width times ratio and the second is the height times ratio, each
	  * truncated to int. For example, 400x200 at ratio 0.5 gives 200x100. The source is recycled
	  * by getResizedBitmap2.
	  */
	 private Bitmap resize_bitmap(Bitmap src, float ratio)
	 {
		 Bitmap resized = getResizedBitmap2(src,(int)((float)src.getWidth()*ratio),(int)((float)src.getHeight()*ratio));
		 return resized;
	 }
	 
	 /**
	  * Unlike drawRotate, this lets OutOfMemoryError propagate and does not recycle source.
	  */
	 public static Bitmap RotateBitmap(Bitmap source, float angle)
	 {
	       Matrix matrix = new Matrix();
	       matrix.postRotate(angle);
	       return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	 } 
	 
	 /**
	  * The needle's bottom edge sits at cy+adj and it is centred horizontally on cx. A positive
	  * adj pushes the needle's tail past the pivot.
	  */
	 private void draw_needle(Canvas cClockBg, Bitmap needle, float ang, int adj, int cx, int cy, Paint Kghalus)
	 {
						int y = cy-needle.getHeight()+adj;
						int x = cx-needle.getWidth()/2;
						// save and restore keep this rotation from affecting later draws on the
						// same canvas.
						cClockBg.save();
						cClockBg.rotate(ang,cx,cy);
						cClockBg.drawBitmap(needle, new Rect(0,0,needle.getWidth(),needle.getHeight()) ,
								new Rect(x,y,x+needle.getWidth(),y+needle.getHeight()),Kghalus);
						cClockBg.restore();
	 }
	 
	
	
}
