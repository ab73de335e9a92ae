package com.ixremex.lib;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.bravivex.lib.DSolatCalc;
import java.util.Random;

public class WaktuSolatClock
{
	
	private int m_index=0;
	int[] mX = new int[15];
	int[] mY = new int[15];
	public boolean bwidget=false;
	public boolean bSilentMode =false;
	
	public boolean bSilentStartMode =false;
	private boolean ImsakEnabled = true;
	public DSolatCalc solatcalc = null;
	Resources r;

	// Picks a random spot inside the dial and keeps retrying (at most 3001 times)
	// until it lies far enough from every spot already taken.
	void getXYCoordinate(int layout_dim){
		int nextCoordinate = 0, offSet = 45;
		int attempts = 0;
		int xx=0,yy=0;
			
		 int width=layout_dim/7;
		 int incby=width/2;
		 int maxdim=layout_dim-(width*2);
		 
		 Random r = new Random();
		  
		
	 // The first spot has nothing to avoid, so it is taken without any retry.
	 if(m_index!=0){
		 do{
			 // This check is only reached after the inner loop has run. nextCoordinate holds a
			 // passing distance only when no earlier spot broke the loop, so this exit means the
			 // last candidate cleared every spot. If the attempts run out, the last candidate is
			 // kept even when it is too close.
			 if(nextCoordinate >= width+offSet)
				 break;
			 xx=r.nextInt(maxdim-incby + 1) + incby;
			   
			 yy=r.nextInt(maxdim-incby+ 1) + incby;
		
		 	for (int i = 0; i < m_index; i++) {
			 	int x1=mX[i];
			 	int y1=mY[i];
			 	nextCoordinate  = (int) Math.sqrt((double)(xx - x1)*(xx - x1) + (double)( yy - y1)*(yy - y1));
			 	if(nextCoordinate < width+offSet)
			 		break;
			 	}
			attempts++;
		}while(attempts <= 3000);
	 }else{
		 
		 xx=r.nextInt(maxdim-incby + 1) + incby;
		   
		 yy=r.nextInt(maxdim-incby+ 1) + incby;
			
	 }
		
		// mX and mY hold 15 entries. Each DrawList resets m_index and makes at most 13 calls here,
		// so a new caller must keep the count per reset below 15.
		mX[m_index] = xx;
		mY[m_index] = yy;
		m_index++;
	}

	/**
	 * solatcalc and r must be set before calling. hour_view 0 lays items out in a 3x3 grid, 1 in a
	 * single row, and 3 at random spots. Each item slot is drawn only when its bitmap is non-null.
	 */
	public Bitmap DrawList(int hour_view,boolean dwidget,boolean bdigitview){
			m_index=0;
			// The calendar is moved to now before any prayer bitmap is built, so every item
			// reflects the current time.
			solatcalc.mCalendar.setTimeInMillis(System.currentTimeMillis());
			Matrix matrix = new Matrix();
			Bitmap maxBmp = BitmapFactory.decodeResource(r, R.drawable.clock_dial_3).copy(Bitmap.Config.ARGB_8888, true);
			if(hour_view==1){
				// hour_view 1 swaps the dial for a blank strip 14/5 as wide and 3/8 as tall, sized
				// for one row of nine items.
				maxBmp = Bitmap.createBitmap(maxBmp.getWidth()*14/5, maxBmp.getHeight()*3/8, Bitmap.Config.ARGB_4444);
			}
									
			Bitmap bmp;
			// hour_view 3 draws on a blank canvas 5/3 the dial size, for example 300 to 500,
			// leaving room for randomly placed items.
			if(hour_view==3)
				bmp = Bitmap.createBitmap((int)(maxBmp.getWidth()*5.0/3.0),(int)(maxBmp.getHeight()*5.0/3.0), Bitmap.Config.ARGB_4444);
			else
				bmp=maxBmp;


			int mWidth = bmp.getWidth();
			int mHeight  = bmp.getHeight();
			int evtwidth = bmp.getWidth();
			int evtHeight  = bmp.getHeight();
			 
			Paint myPaint = new Paint();
			myPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
			 myPaint.setTextSize(13);

             myPaint.setShadowLayer(10.0f,0.0f,2.0f,Color.BLACK); 
             String DEFAULT_APPLICATION_FONT = "Fonts/Montserrat-Bold.ttf";
			 Typeface customFont = Typeface.createFromAsset(r.getAssets(), DEFAULT_APPLICATION_FONT);
			 myPaint.setTypeface(customFont);
			
			Canvas myCanvas = new Canvas(bmp);

			
			myPaint.setColor(Color.rgb(92, 92, 92));
			
			myPaint.setColor(0x60000000);
			// In hour_view 3 the translucent backing is drawn only for widgets. Every other view
			// always gets it.
			if(hour_view == 3){
				if(bwidget==true)
				myCanvas.drawRoundRect(new RectF(0, 0, evtwidth, evtHeight), 6, 6, myPaint);

			}else
				myCanvas.drawRoundRect(new RectF(0, 0, evtwidth, evtHeight), 6, 6, myPaint);

			myPaint.setColor(Color.rgb(92, 92, 92));
			
			// Prayer indices in display order, shifted so the list starts from the current period
			int waktuSolat1;
			int waktuSolat2;
			int waktuSolat3;
			int waktuSolat4;
			int waktuSolat5;
			int waktuSolat6;
			int waktuSolat7;
			int waktuSolat8;
			int waktuSolat9;
			
			// In digit view, -1 marks a slot as empty. A slot is drawn only if the period branch
			// below assigns it an index.
			if(bdigitview==true){
				waktuSolat1=-1;
				waktuSolat2=-1;
				waktuSolat3=-1;
				waktuSolat4=-1;
				waktuSolat5=-1;
				waktuSolat6=-1;
				waktuSolat7=-1;
				waktuSolat8=-1;
				waktuSolat9=-1;
			}else{
				waktuSolat1=0;
				waktuSolat2=1;
				waktuSolat3=2;
				waktuSolat4=3;
				waktuSolat5=4;
				waktuSolat6=5;
				waktuSolat7=6;
				waktuSolat8=7;
				waktuSolat9=8;
			}
			// Each branch rotates the list so the current period comes first. If LapseStr matches
			// no branch, the plain 0..8 order or the all-empty digit order stays as set above.
			if(solatcalc.LapseStr.equals("Zohor")){
				if(ImsakEnabled==true){
					if(bdigitview==false){
						waktuSolat1=2;
						waktuSolat2=3;
						waktuSolat3=4;
						waktuSolat4=5;
					}
				}else{
					if(bdigitview==false){
						waktuSolat1=1;
						waktuSolat2=3;
						waktuSolat3=4;
						waktuSolat4=5;
					}
				}
				waktuSolat5=6;
				waktuSolat6=7;
				if(bdigitview==false){
					waktuSolat7=8;
					waktuSolat8=9;
					waktuSolat9=0;
				}
			}else if(solatcalc.LapseStr.equals("Asar")){
				if(bdigitview==false){
					waktuSolat1=3;
					waktuSolat2=4;
					waktuSolat3=5;
					waktuSolat4=6;
				}
				if(bdigitview==false){
					waktuSolat7=9;
					waktuSolat8=0;
					waktuSolat9=1;
				}
				waktuSolat5=7;
				waktuSolat6=8;
			}else if(solatcalc.LapseStr.equals("Maghrib")){
				if(bdigitview==false){
					waktuSolat1=4;
					waktuSolat2=5;
					waktuSolat3=6;
					waktuSolat4=7;
				}
				if(bdigitview==false){
					waktuSolat7=0;
					waktuSolat8=1;
					waktuSolat9=3;
				}
				waktuSolat5=8;
				waktuSolat6=9;
			}else if(solatcalc.LapseStr.equals("Isyak")){
				if(ImsakEnabled==true){
					if(bdigitview==false){
						waktuSolat1=5;
						waktuSolat2=6;
						waktuSolat3=7;
						waktuSolat4=8;
					}
					if(bdigitview==false){
						waktuSolat7=1;
						waktuSolat8=2;
						waktuSolat9=3;
					}
				}else{
					if(bdigitview==false){
						waktuSolat1=5;
						waktuSolat2=6;
						waktuSolat3=7;
						waktuSolat4=8;
					}
					if(bdigitview==false){
						waktuSolat7=1;
						waktuSolat8=3;
						waktuSolat9=4;
					}
				}
				waktuSolat5=9;
				waktuSolat6=0;
			}else if(solatcalc.LapseStr.equals("Tahajjud")){
				if(ImsakEnabled==true){
					if(bdigitview==false){
						waktuSolat1=6;
						waktuSolat2=7;
						waktuSolat3=8;
						waktuSolat4=9;
					}
					if(bdigitview==false){
						waktuSolat6=1;
						waktuSolat7=2;
						waktuSolat8=3;
						waktuSolat9=4;
					}else{
						waktuSolat6=1;
					}
				}else{
					if(bdigitview==false){
						waktuSolat1=6;
						waktuSolat2=7;
						waktuSolat3=8;
						waktuSolat4=9;
					}
					if(bdigitview==false){
						waktuSolat6=1;
						waktuSolat7=3;
						waktuSolat8=4;
						waktuSolat9=5;
					}else{
						waktuSolat6=1;
					}
				}
				waktuSolat5=0;
			}else if(solatcalc.LapseStr.equals("Sahur")){
				if(ImsakEnabled==true){
					if(bdigitview==false){
						waktuSolat1=7;
						waktuSolat2=8;
						waktuSolat3=9;
						waktuSolat4=0;
					}
					if(bdigitview==false){
						waktuSolat5=1;
						waktuSolat6=2;
						waktuSolat7=3;
						waktuSolat8=4;
						waktuSolat9=5;
					}else{
						waktuSolat5=1;
						waktuSolat6=2;
					}
				}else{
					if(bdigitview==false){
						waktuSolat1=7;
						waktuSolat2=8;
						waktuSolat3=9;
						waktuSolat4=0;
					}
					if(bdigitview==false){
						waktuSolat5=1;
						waktuSolat6=3;
						waktuSolat7=4;
						waktuSolat8=5;
						waktuSolat9=6;
					}else{
						waktuSolat5=1;
						waktuSolat6=3;
					}
				}
			}else if(solatcalc.LapseStr.equals("Imsak") && ImsakEnabled==true){
				if(bdigitview==false){
					waktuSolat1=8;
					waktuSolat2=9;
					waktuSolat3=0;
					waktuSolat4=1;
				}
				if(bdigitview==false){
					waktuSolat5=2;
					waktuSolat6=3;
					waktuSolat7=4;
					waktuSolat8=5;
					waktuSolat9=6;
				}else{
					waktuSolat5=2;
					waktuSolat6=3;
				}
			}else if(solatcalc.LapseStr.equals("Subuh")){
				if(ImsakEnabled==true){
					if(bdigitview==false){
						waktuSolat1=9;
						waktuSolat2=0;
						waktuSolat3=1;
						waktuSolat4=2;
					}
				}else{
					if(bdigitview==false){
						waktuSolat1=8;
						waktuSolat2=9;
						waktuSolat3=0;
						waktuSolat4=1;
					}
				}
				waktuSolat6=4;
				waktuSolat5=3;
				if(bdigitview==false){
					waktuSolat7=5;
					waktuSolat8=6;
					waktuSolat9=7;
				}
			}else if(solatcalc.LapseStr.equals("Syuruk")){
				if(ImsakEnabled==true){
					if(bdigitview==false){
						waktuSolat1=0;
						waktuSolat2=1;
						waktuSolat3=2;
						waktuSolat4=3;
					}
				}else{
					if(bdigitview==false){
						waktuSolat1=9;
						waktuSolat2=0;
						waktuSolat3=1;
						waktuSolat4=3;
					}
				}
				waktuSolat5=4;
				waktuSolat6=5;
				if(bdigitview==false){
					waktuSolat7=6;
					waktuSolat8=7;
					waktuSolat9=8;
				}
			}else if(solatcalc.LapseStr.equals("Dhuha")){
				if(ImsakEnabled==true){
					if(bdigitview==false){
						waktuSolat1=1;
						waktuSolat2=2;
						waktuSolat3=3;
					}
				}else{
					if(bdigitview==false){
						waktuSolat1=0;
						waktuSolat2=1;
						waktuSolat3=3;
					}
				}
				waktuSolat5=5;
				if(bdigitview==false){
					waktuSolat4=4;
					waktuSolat7=7;
					waktuSolat8=8;
					waktuSolat9=9;
				}
				waktuSolat6=6;
			}
			
			Bitmap waktuSolatBitmap1 = null, waktuSolatBitmap2 = null, waktuSolatBitmap3 = null, waktuSolatBitmap4 = null, waktuSolatBitmap5 = null, waktuSolatBitmap6 = null, waktuSolatBitmap7 = null, waktuSolatBitmap8 = null, waktuSolatBitmap9 = null;

			if(waktuSolat1>=0){
				waktuSolatBitmap1 = DrawPrayerTime(dwidget,waktuSolat1,myPaint,true,mWidth);
			}
			
		    // For mWidth 300: col_width 100, item_width 50, x = (300 - 210)/2 - 10 = 35, and
		    // x_delta becomes 80.
		    int col_width=mWidth/3;
		    int item_width=col_width-50;
		    int x=(mWidth-((col_width-20)+(item_width+30)+item_width))/2-10;
		    int y_delta=mHeight/3;
		    
		    // A single row of nine columns replaces the three-column sizing.
		    if(hour_view==1){
		    	int col_width9=mWidth/9;
		    	item_width=col_width9-35;
		    	x=(mWidth-((col_width9-5)*8+item_width))/2-10;
		    }
		    int x_delta=item_width+30;
		    
		    int xx=0,yy=0;
		    int col_count;
		    // col_count starts at 1 because slot 1 always takes column 0 at x. Slot 2 then lands
		    // in column 1.
		    if(hour_view==0){
		    	col_count=1;
		    	yy=0;
		    }else{
		    	yy=15;
		    	col_count=0;
		    }
			
			// waktuSolatBitmap1 is reused as a pending bitmap. Each optional extra first draws the
			// one still pending, then builds its own and picks a spot. The last one pending is
			// drawn after this block.
			if(hour_view==3){
				if(waktuSolatBitmap1!=null){
					// Each spot is read back from index m_index-1, so getXYCoordinate must run
					// right before that read.
					getXYCoordinate(bmp.getHeight());
					myCanvas.drawBitmap(waktuSolatBitmap1, mX[m_index-1], mY[m_index-1], myPaint);
				}
				// Index 10 is always added in hour_view 3, whatever the digit setting.
				Bitmap timeBitmap = DrawPrayerTime(dwidget,10,myPaint,true,mWidth);
				getXYCoordinate(bmp.getHeight());
				myCanvas.drawBitmap(timeBitmap, mX[m_index-1], mY[m_index-1], myPaint);
				
				waktuSolatBitmap1 = DrawPrayerTime(dwidget,11,myPaint,true,mWidth);
				getXYCoordinate(bmp.getHeight());
				xx = mX[m_index-1];
				yy = mY[m_index-1];
				
				// Index 12 appears only in a silent mode.
				if(bSilentMode==true || bSilentStartMode==true){
					if(waktuSolatBitmap1!=null){
						myCanvas.drawBitmap(waktuSolatBitmap1, xx, yy, myPaint);
					}
					waktuSolatBitmap1 = DrawPrayerTime(dwidget,12,myPaint,true,mWidth);
					getXYCoordinate(bmp.getHeight());
					xx = mX[m_index-1];
					yy = mY[m_index-1];
				}
				// Index 13 is added only when countrycode is "MY".
				if(solatcalc.countrycode.equals("MY")){
					if(waktuSolatBitmap1!=null){
						myCanvas.drawBitmap(waktuSolatBitmap1, xx, yy, myPaint);
					}
					waktuSolatBitmap1 = DrawPrayerTime(dwidget,13,myPaint,true,mWidth);
					getXYCoordinate(bmp.getHeight());
					xx = mX[m_index-1];
					yy = mY[m_index-1];
				}
			}else{
				xx=x;
			}
			if(waktuSolatBitmap1!=null){
				myCanvas.drawBitmap(waktuSolatBitmap1, xx, yy, myPaint);
			}
			
			// In digit view on the grid, slot 2 shows index 10 instead of a prayer.
			if(bdigitview==true && hour_view==0){
				waktuSolatBitmap2 = DrawPrayerTime(dwidget,10,myPaint,true,mWidth);
			}else{
				if(waktuSolat2>=0){
					waktuSolatBitmap2 = DrawPrayerTime(dwidget,waktuSolat2,myPaint,true,mWidth);
				}
			}
			// Grid columns cycle 0, 1, 2, and the row is fixed per slot: slots 1 to 3 go on row 0,
			// slots 4 to 6 at y_delta, and slots 7 to 9 at 2*y_delta.
			if(hour_view==0){
				xx=x+(col_count*x_delta);
				col_count++;
				if(col_count>=3)
					col_count=0;
				yy=0;
			}else{
				xx=x+x_delta;
				yy=15;
			}
			// In hour_view 3 a slot takes a random spot only when it has a bitmap. Empty slots
			// therefore use no entry in mX and mY.
			if(hour_view==3){
				if(waktuSolatBitmap2!=null){
					getXYCoordinate(bmp.getHeight());
					xx = mX[m_index-1];
					yy = mY[m_index-1];
				}
			}
			if(waktuSolatBitmap2!=null){
				myCanvas.drawBitmap(waktuSolatBitmap2, xx, yy, myPaint);
			}
			
			if(waktuSolat3>=0){
				waktuSolatBitmap3 = DrawPrayerTime(dwidget,waktuSolat3,myPaint,true,mWidth);
			}
			if(hour_view==0){
				xx=x+(col_count*x_delta);
				col_count++;
				if(col_count>=3)
					col_count=0;
				yy=0;
			}else{
				xx=x+(x_delta*2);
				yy=15;
			}
			if(hour_view==3){
				if(waktuSolatBitmap3!=null){
					getXYCoordinate(bmp.getHeight());
					xx = mX[m_index-1];
					yy = mY[m_index-1];
				}
			}
			if(waktuSolatBitmap3!=null){
				myCanvas.drawBitmap(waktuSolatBitmap3, xx, yy, myPaint);
			}
			
			// In digit view on the grid, slot 4 shows waktuSolat5, shifting the later prayers
			// forward by one slot.
			if(bdigitview==true && hour_view==0){
				if(waktuSolat5>=0){
					waktuSolatBitmap4 = DrawPrayerTime(dwidget,waktuSolat5,myPaint,true,mWidth);
				}
			}else{
				if(waktuSolat4>=0){
					waktuSolatBitmap4 = DrawPrayerTime(dwidget,waktuSolat4,myPaint,true,mWidth);
				}
			}
			if(hour_view==0){
				xx=x+(col_count*x_delta);
				col_count++;
				if(col_count>=3)
					col_count=0;
				yy=y_delta;
			}else{
				xx=x+(x_delta*3);
				yy=15;
			}
			if(hour_view==3){
				if(waktuSolatBitmap4!=null){
					getXYCoordinate(bmp.getHeight());
					xx = mX[m_index-1];
					yy = mY[m_index-1];
				}
			}
			if(waktuSolatBitmap4!=null){
				myCanvas.drawBitmap(waktuSolatBitmap4, xx, yy, myPaint);
			}
			
			if(bdigitview==true && hour_view==0){
				if(waktuSolat6>=0){
					waktuSolatBitmap5 = DrawPrayerTime(dwidget,waktuSolat6,myPaint,true,mWidth);
				}
				// For "MY", index 13 replaces what was just built for slot 5 in digit view on the
				// grid.
				if(solatcalc.countrycode.equals("MY")){
					waktuSolatBitmap5 = DrawPrayerTime(dwidget,13,myPaint,true,mWidth);
				}
			}else{
				if(waktuSolat5>=0){
					waktuSolatBitmap5 = DrawPrayerTime(dwidget,waktuSolat5,myPaint,true,mWidth);
				}
			}
			if(hour_view==0){
				xx=x+(col_count*x_delta);
				col_count++;
				if(col_count>=3)
					col_count=0;
				yy=y_delta;
			}else{
				xx=x+(x_delta*4);
				yy=15;
			}
			if(hour_view==3){
				if(waktuSolatBitmap5!=null){
					getXYCoordinate(bmp.getHeight());
					xx = mX[m_index-1];
					yy = mY[m_index-1];
				}
			}
			if(waktuSolatBitmap5 !=null)
				myCanvas.drawBitmap(waktuSolatBitmap5, xx, yy, myPaint);
			
			if(bdigitview==true && hour_view==0){
				if(waktuSolat6>=0){
					waktuSolatBitmap6 = DrawPrayerTime(dwidget,waktuSolat6,myPaint,true,mWidth);
				}
			}else{
				if(waktuSolat6>=0){
					waktuSolatBitmap6 = DrawPrayerTime(dwidget,waktuSolat6,myPaint,true,mWidth);
				}
			}
			if(hour_view==0){
				xx=x+(col_count*x_delta);
				col_count++;
				if(col_count>=3)
					col_count=0;
				yy=y_delta;
			}else{
				xx=x+(x_delta*5);
				yy=15;
			}
			if(hour_view==3){
				if(waktuSolatBitmap6!=null){
					getXYCoordinate(bmp.getHeight());
					xx = mX[m_index-1];
					yy = mY[m_index-1];
				}
			}
			if(waktuSolatBitmap6!=null){
				myCanvas.drawBitmap(waktuSolatBitmap6, xx, yy, myPaint);
			}
			
			if(waktuSolat2>=0){
				waktuSolatBitmap7 = DrawPrayerTime(dwidget,waktuSolat7,myPaint,true,mWidth);
			}
			if(hour_view==0){
				xx=x+(col_count*x_delta);
				yy=2*y_delta;
				col_count++;
				if(col_count>=3)
					col_count=0;
			}else{
				xx=x+(x_delta*6);
				yy=15;
			}
			if(hour_view==3){
				if(waktuSolatBitmap7!=null){
					getXYCoordinate(bmp.getHeight());
					xx = mX[m_index-1];
					yy = mY[m_index-1];
				}
			}
			if(waktuSolatBitmap7!=null){
				myCanvas.drawBitmap(waktuSolatBitmap7, xx, yy, myPaint);
			}
			
			// In digit view on the grid, slot 8 shows index 11, or index 12 when either silent
			// flag is set.
			if(bdigitview==true && hour_view==0){
				if(bSilentMode==false && bSilentStartMode==false){
					waktuSolatBitmap8 = DrawPrayerTime(dwidget,11,myPaint,true,mWidth);
				}else
					waktuSolatBitmap8 = DrawPrayerTime(dwidget,12,myPaint,true,mWidth);
			}else{
				if(waktuSolat8>=0){
					waktuSolatBitmap8 = DrawPrayerTime(dwidget,waktuSolat8,myPaint,true,mWidth);
				}
			}
			if(hour_view==0){
				xx=x+(col_count*x_delta);
				yy=2*y_delta;
				col_count++;
				if(col_count>=3)
					col_count=0;
			}else{
				xx=x+(x_delta*7);
				yy=15;
			}
			if(hour_view==3){
				if(waktuSolatBitmap8!=null){
					getXYCoordinate(bmp.getHeight());
					xx = mX[m_index-1];
					yy = mY[m_index-1];
				}
			}
			if(waktuSolatBitmap8!=null){
				myCanvas.drawBitmap(waktuSolatBitmap8, xx, yy, myPaint);
			}
			
			if(waktuSolat9>=0)
				waktuSolatBitmap9 = DrawPrayerTime(dwidget,waktuSolat9,myPaint,true,mWidth);
			
			// The row default of 15 is set first so that hour_view 1 keeps it while the grid
			// overrides it.
			yy=15;
			if(hour_view==0){
				xx=x+(col_count*x_delta);
				yy=2*y_delta;
			}else{
				xx=x+(x_delta*8);
			}
			if(hour_view==3){
				if(waktuSolatBitmap9!=null){
					getXYCoordinate(bmp.getHeight());
					xx = mX[m_index-1];
					yy = mY[m_index-1];
				}
			}
			if(waktuSolatBitmap9 !=null)
				myCanvas.drawBitmap(waktuSolatBitmap9, xx, yy, myPaint);
		
			return bmp;
		}

	
	
}
