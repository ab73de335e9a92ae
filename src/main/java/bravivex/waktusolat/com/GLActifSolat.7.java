package bravivex.waktusolat.com;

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
import com.bravivex.lib.GLClockDesign;
import com.bravivex.lib.GLRenderer;
import com.bravivex.lib.BravivexApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Renderer that composes one 1080x1600 texture atlas ("location.png") holding the clock face,
 * icons, tick marks, prayer labels and locality text, then registers BitmapTexture entries that
 * point at rectangles inside it.
 */
public class GLActifSolat extends GLRenderer {
	
	private String language = "english"; 
	public boolean prefEnglish = true;
	
	public DSolatCalc solatcalc = null;
	public String locality = "Wait...";
	public float yy_offset = 0; 
	private float texture_h = 1;
	private float texture_w = 1;
	public boolean alternate_theme = true;
	
	DatabaseHandler mOpenHelper = null;
	
	/**
	 * Builds the atlas and appends textures to bitmap_list. Each call adds 52 more entries.
	 * mContext, solatcalc and mOpenHelper must be set first, since all three are dereferenced
	 * here.
	 */
	public void gen_Location()
	{
		Log.d("resume","generate_location");
		File path = get_clock_theme();
		// Atlas size is fixed. Every crop below and every s_x/s_y/s_w/s_h given to a texture is an
		// absolute pixel position in this bitmap, so changing the size or any draw position means
		// changing the matching texture rectangle too.
		Bitmap watch = Bitmap.createBitmap(1080, 1600, Bitmap.Config.ARGB_8888);
    	Canvas canvas = new Canvas(watch);
    	
    	// The alternate layout is used only when display_mode is negative and alternate_theme is
    	// on. The same test at the frame step further down must stay identical to this one, or the
    	// tick rows and the frame will not match.
    	if((display_mode<0)&&(this.alternate_theme == true))
    	{
			int resID = mContext.getResources().getIdentifier("drawable/newclock24", null, mContext.getPackageName());
			Bitmap clock24 = BitmapFactory.decodeResource(mContext.getResources(),resID).copy(Bitmap.Config.ARGB_8888, true);
	    	
	    	// Slots 0..400 x 0..400 take the clock face in both branches.
	    	Bitmap cropped = getBitmapAt(clock24,0,0,400,400);
			canvas.drawBitmap(cropped, (float) 0, (float) 0, null);
			cropped.recycle();
			
			// Copies a 20x400 strip from the source to (800,800), alongside the frame area.
			cropped = getBitmapAt(clock24,410,0,20,400);
			canvas.drawBitmap(cropped, (float) 800, (float) 800, null);
			cropped.recycle();
				
			cropped = getBitmapAt(clock24,493,91,224,224);
			canvas.drawBitmap(cropped, (float) 830, (float) 800, null);
			cropped.recycle();
			
			// These twelve small glyphs form the second-tick row at y=777, laid out left to right
			// from x=400. Their widths (9, 16 ... 17) and x positions are repeated exactly in the
			// second_dot1..12 textures at the end of this method.
			cropped = getBitmapAt(clock24,242,113,9,12);
			canvas.drawBitmap(cropped, (float) 400, (float) 777, null);
			cropped.recycle();
			
			cropped = getBitmapAt(clock24,273,149,16,12);
			canvas.drawBitmap(cropped, (float) 409, (float) 777, null);
			cropped.recycle();
			
			cropped = getBitmapAt(clock24,285,193,16,12);
			canvas.drawBitmap(cropped, (float) 425, (float) 777, null);
			cropped.recycle();
			
			cropped = getBitmapAt(clock24,273,240,16,12);
			canvas.drawBitmap(cropped, (float) 441, (float) 777, null);
			cropped.recycle();
			
			cropped = getBitmapAt(clock24,239,274,16,12);
			canvas.drawBitmap(cropped, (float) 457, (float) 777, null);
			cropped.recycle();
			
			cropped = getBitmapAt(clock24,192,287,16,12);
			canvas.drawBitmap(cropped, (float) 473, (float) 777, null);
			cropped.recycle();
			
			cropped = getBitmapAt(clock24,146,274,16,12);
			canvas.drawBitmap(cropped, (float) 489, (float) 777, null);
			cropped.recycle();
			
			cropped = getBitmapAt(clock24,111,240,16,12);
			canvas.drawBitmap(cropped, (float) 505, (float) 777, null);
			cropped.recycle();
			
			cropped = getBitmapAt(clock24,98,194,16,12);
			canvas.drawBitmap(cropped, (float) 521, (float) 777, null);
			cropped.recycle();
			
			cropped = getBitmapAt(clock24,111,148,16,12);
			canvas.drawBitmap(cropped, (float) 537, (float) 777, null);
			cropped.recycle();
			
			cropped = getBitmapAt(clock24,145,113,16,12);
			canvas.drawBitmap(cropped, (float) 553, (float) 777, null);
			cropped.recycle();
			
			cropped = getBitmapAt(clock24,191,100,17,12);
			canvas.drawBitmap(cropped, (float) 569, (float) 777, null);
			cropped.recycle();
			
	    	clock24.recycle();
	    	
	    	// A saved theme file overrides only the region right of x=400 in its top 400 rows. The
	    	// face drawn from newclock24 stays in place.
	    	if(path.exists())
			{
	    		Bitmap original = BitmapFactory.decodeFile(path.getAbsolutePath());
				
	    		if (original!=null)
	    		{
	    			// Takes the source from x=400 to its right edge. If the file is 1000px wide,
	    			// this copies a 600x400 region to (400,0).
	    			cropped = getBitmapAt(original, 400, 0, original.getWidth()-400,400);
					canvas.drawBitmap(cropped, (float) 400, (float) 0, null);
					cropped.recycle();original.recycle();
	    		}
			}
    	}
    	else
		{
			// draw main clock
	    	if(!path.exists())
			{
				int resID = mContext.getResources().getIdentifier("drawable/watch_style_1", null, mContext.getPackageName());
				Bitmap style = BitmapFactory.decodeResource(mContext.getResources(),resID).copy(Bitmap.Config.ARGB_8888, true);
				
		    	Bitmap cropped = getBitmapAt(style,0,0,400,400);
		    	style.recycle();
				canvas.drawBitmap(cropped, (float) 0, (float) 0, null);
				cropped.recycle();
			}
			else
			{
	    		Bitmap original = BitmapFactory.decodeFile(path.getAbsolutePath());
	    		
	    		// decodeFile returns null for a corrupt or unreadable file. Without this check the
	    		// draw below would fail on a null bitmap.
	    		if (original==null)
	    		{
	    			int resID = mContext.getResources().getIdentifier("drawable/watch_style_1", null, mContext.getPackageName());
					Bitmap style = BitmapFactory.decodeResource(mContext.getResources(),resID).copy(Bitmap.Config.ARGB_8888, true);
			    	
			    	Bitmap cropped = getBitmapAt(style,0,0,400,400);
			    	style.recycle();
					canvas.drawBitmap(cropped, (float) 0, (float) 0, null);
					cropped.recycle();
	    		}
	    		else
	    		{
	    			// A valid theme file is drawn whole at the origin, with no crop, so a file
	    			// larger than 400x400 also covers neighbouring slots.
	    			canvas.drawBitmap(original, (float) 0, (float) 0, null);
	    			original.recycle();
	    		}
	    	}
		}
    	
		int resID = mContext.getResources().getIdentifier("drawable/imp_images", null, mContext.getPackageName());
    	Bitmap imp_imgs = BitmapFactory.decodeResource(mContext.getResources(),resID).copy(Bitmap.Config.ARGB_8888, true);
    	
    	File ext_path = BravivexApplication.get_external_path();
    	// Writes a full copy of imp_images to external storage. Write failures are ignored, and
    	// the atlas is still built.
    	File image_file = new File(ext_path,"imp_img.png");
		try {
			FileOutputStream fOut = new FileOutputStream(image_file);
			imp_imgs.compress(Bitmap.CompressFormat.PNG, 100, fOut);
	    	fOut.flush();
			fOut.close();
		} catch (IOException e) {
		}
    	
    	// Icon sheet layout: (0,0) goes to atlas (500,0). The two small icons are scaled to 180
    	// and 90 px so they fit the 1080-wide atlas: 900+180 = 1080, and 990+90 = 1080.
    	Bitmap cropped = getBitmapAt(imp_imgs,0,0,400,400);
    	canvas.drawBitmap(cropped, (float) 500, (float) 0, null);
    	cropped.recycle();
    	
    	cropped = getBitmapAt(imp_imgs,829,0,196,196);
    	Bitmap cropped2 = GLClockDesign.getResizedBitmap(cropped,180,180);
    	canvas.drawBitmap(cropped2, (float) 900, (float) 0, null);
    	cropped2.recycle();
    	
    	cropped = getBitmapAt(imp_imgs,832,200,200,200);
    	cropped2 = GLClockDesign.getResizedBitmap(cropped,90,90);
    	canvas.drawBitmap(cropped2, (float) 990, (float) 200, null);
    	cropped2.recycle();
    	
    	cropped = getBitmapAt(imp_imgs,400,0,400,400);
    	cropped2 = GLClockDesign.getResizedBitmap(cropped,90,90);
    	canvas.drawBitmap(cropped2, (float) 900, (float) 200, null);
    	cropped2.recycle();
    	
    	// This qibla crop is used twice: at full size at (0,400), and as a 200x200 copy (qibla0)
    	// that is drawn later with rounded corners below the locality text.
    	Bitmap qibla = getBitmapAt(imp_imgs,400,400,400,400);
    	canvas.drawBitmap(qibla, (float) 0, (float) 400, null);
    	Bitmap qibla0 = GLClockDesign.getResizedBitmap(qibla,200,200);
    	
    	// arah is drawn only in the standard layout. In the alternate layout the frame takes its
    	// (400,800) slot instead.
    	Bitmap arah = getBitmapAt(imp_imgs,0,400,400,400);
    	
    	if((display_mode<0)&&(this.alternate_theme == true))
    	{
    		int resID2 = mContext.getResources().getIdentifier("drawable/clock_frame_3", null, mContext.getPackageName());
	    	// getIdentifier returns 0 when the drawable does not exist. In that case the alternate
	    	// layout gets neither a frame nor hour ticks, but the hour textures below still point
	    	// at y=752.
	    	if(resID2>0)
	    	{
	    		Bitmap frame = BitmapFactory.decodeResource(mContext.getResources(),resID2).copy(Bitmap.Config.ARGB_8888, true);
		        
		        Paint mPaint = new Paint();
		        mPaint.setAntiAlias(true);
		        mPaint.setColor(Color.rgb(0xFF,0xFF, 0xFF));
		        
		        // The first frame crop takes the 400x400 slot at (400,800).
		        cropped = getBitmapAt(frame,0,0,400,400);
		    	canvas.drawBitmap(cropped, (float) 400, (float) 800, mPaint);
		    	cropped.recycle();
	    	
		    	// 24 hour-tick glyphs are packed into one row at y=752, starting at x=400. Each x
		    	// is the previous x plus the previous width: 400+22 = 422, 422+18 = 440, and so on
		    	// up to 966+30 = 996. hour_dot1..24 repeat these rectangles, so any change to a
		    	// width must be made in both places.
		    	cropped = getBitmapAt(frame,628,47,22,24);
		    	canvas.drawBitmap(cropped, (float) 400, (float) 752, mPaint);
		    	cropped.recycle();
		    	
		    	cropped = getBitmapAt(frame,664,62,18,24);
		    	canvas.drawBitmap(cropped, (float) 422, (float) 752, mPaint);
		    	cropped.recycle();
		    	
		    	cropped = getBitmapAt(frame,695,85,18,24);
		    	canvas.drawBitmap(cropped, (float) 440, (float) 752, mPaint);
		    	cropped.recycle();
		    	
		    	cropped = getBitmapAt(frame,717,115,18,24);
		    	canvas.drawBitmap(cropped, (float) 458, (float) 752, mPaint);
		    	cropped.recycle();
		    	
		    	cropped = getBitmapAt(frame,733,150,18,24);
		    	canvas.drawBitmap(cropped, (float) 476, (float) 752, mPaint);
		    	cropped.recycle();
		    	
		    	cropped = getBitmapAt(frame,738,188,18,24);
		    	canvas.drawBitmap(cropped, (float) 494, (float) 752, mPaint);
		    	cropped.recycle();
		    	
		    	cropped = getBitmapAt(frame,733,226,18,24);
		    	canvas.drawBitmap(cropped, (float) 512, (float) 752, mPaint);
		    	cropped.recycle();
		    	
		    	cropped = getBitmapAt(frame,718,262,18,24);
		    	canvas.drawBitmap(cropped, (float) 530, (float) 752, mPaint);
		    	cropped.recycle();
		    	
		    	cropped = getBitmapAt(frame,696,292,18,24);
		    	canvas.drawBitmap(cropped, (float) 548, (float) 752, mPaint);
		    	cropped.recycle();
		    	
		    	cropped = getBitmapAt(frame,660,315,28,24);
		    	canvas.drawBitmap(cropped, (float) 566, (float) 752, mPaint);
		    	cropped.recycle();
		    	
		    	cropped = getBitmapAt(frame,626,330,28,24);
		    	canvas.drawBitmap(cropped, (float) 594, (float) 752, mPaint);
		    	cropped.recycle();
		    	
		    	cropped = getBitmapAt(frame,586,336,28,24);
		    	canvas.drawBitmap(cropped, (float) 622, (float) 752, mPaint);
		    	cropped.recycle();
		    	
		    	cropped = getBitmapAt(frame,549,330,28,24);
		    	canvas.drawBitmap(cropped, (float) 650, (float) 752, mPaint);
		    	cropped.recycle();
		    	
		    	cropped = getBitmapAt(frame,513,316,28,24);
		    	canvas.drawBitmap(cropped, (float) 678, (float) 752, mPaint);
		    	cropped.recycle();
		    	
		    	cropped = getBitmapAt(frame,482,292,28,24);
		    	canvas.drawBitmap(cropped, (float) 706, (float) 752, mPaint);
		    	cropped.recycle();
		    	
		    	cropped = getBitmapAt(frame,458,262,28,24);
		    	canvas.drawBitmap(cropped, (float) 734, (float) 752, mPaint);
		    	cropped.recycle();
		    	
		    	cropped = getBitmapAt(frame,444,228,28,24);
		    	canvas.drawBitmap(cropped, (float) 762, (float) 752, mPaint);
		    	cropped.recycle();
		    	
		    	cropped = getBitmapAt(frame,439,189,28,24);
		    	canvas.drawBitmap(cropped, (float) 790, (float) 752, mPaint);
		    	cropped.recycle();
		    	
		    	cropped = getBitmapAt(frame,444,152,28,24);
		    	canvas.drawBitmap(cropped, (float) 818, (float) 752, mPaint);
		    	cropped.recycle();
		    	
		    	cropped = getBitmapAt(frame,457,116,30,24);
		    	canvas.drawBitmap(cropped, (float) 846, (float) 752, mPaint);
		    	cropped.recycle();
		    	
		    	cropped = getBitmapAt(frame,482,86,30,24);
		    	canvas.drawBitmap(cropped, (float) 876, (float) 752, mPaint);
		    	cropped.recycle();
		    	
		    	cropped = getBitmapAt(frame,511,62,30,24);
		    	canvas.drawBitmap(cropped, (float) 906, (float) 752, mPaint);
		    	cropped.recycle();
		    	
		    	cropped = getBitmapAt(frame,546,47,30,24);
		    	canvas.drawBitmap(cropped, (float) 936, (float) 752, mPaint);
		    	cropped.recycle();
		    	
		    	cropped = getBitmapAt(frame,584,42,30,24);
		    	canvas.drawBitmap(cropped, (float)966, (float) 752, mPaint);
		    	cropped.recycle();
		    	
		    	frame.recycle();
	    	}
		}
		else
		{
	    	canvas.drawBitmap(arah, (float) 400, (float) 800, null);
	    	arah.recycle();
    	}

    	imp_imgs.recycle();
    	
    	// Select the font
    	Typeface tf = Typeface.createFromAsset( mContext.getResources().getAssets(), "Fonts/Montserrat-Bold.ttf");
    	
    	// Separate 400x400 bitmap used for text on a circular path. It is later pasted into the
    	// atlas at (0,800).
    	Bitmap pusingan = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
    	
    	Canvas pusingan_canvas = new Canvas(pusingan);
    	
    	Path circle = new Path();
        // The circle is centred in the 400px bitmap with radius 172, which leaves room for the
        // text height and its shadow inside the 200px half-width.
        circle.addCircle(200f, 200f, 172f, Path.Direction.CW);
        
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setColor(Color.rgb(0xFF, 0xFF, 0xFF)); // Text Color
        mPaint.setTypeface(tf);
        mPaint.setShadowLayer(5f, 2f, 2f, Color.rgb(0x0F,0x0F,0x0F));
        
        Rect textBounds = new Rect();
        
        // An empty locality would make the text measuring below meaningless, so a placeholder is
        // used instead.
        if((locality==null)||(locality.length()==0))
        	locality = "......";
        
        // Shrinks from 100 in 0.5 steps and stops at the first size whose glyph height is under
        // 28px. If no size qualifies, the paint is left at size 10, because 9.5 ends the loop.
        for(float size=100f;size>=10f;size-=0.5f)
		{
			mPaint.setTextSize(size);
			mPaint.getTextBounds(locality, 0, locality.length(), textBounds);
			
			if(textBounds.height()<28)
			{
				break;
			}
		}
		
        // Must run before the next line, which reads hijri_date.
        solatcalc.CalcSolatTime(prefEnglish, mContext, 0, 0, 0, "waktusolat", false);
        
        // locality and hijri date written around the circle
        pusingan_canvas.drawTextOnPath(locality+"          "+solatcalc.hijri_date,circle, (float)0, (float) 0, mPaint);
    	
        // Drawn with mPaint, so the shadow layer set above also applies to this bitmap draw.
        canvas.drawBitmap(pusingan, (float) 0, (float) 800, mPaint);
        
        pusingan.recycle();
        
		mPaint.setColor(Color.rgb(0xFF, 0xFF, 0xFF));
		
		TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTypeface(tf);
		
		// load language 
		language = "english";
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		language = prefs.getString("language", "english");
    	Log.d("actif","lang:"+language);
		
		// A language missing from the database resets the stored preference to english for later
		// runs. This run continues with lang_obj null.
		JSONObject lang_obj = mOpenHelper.get_language(language);
		Log.d("actif","language:"+language);
		if(lang_obj!=null)
		{
			Log.d("actif", lang_obj.toString());
		}
		else
		{
			SharedPreferences.Editor edit = prefs.edit();

			edit.putString("language", "english");
			edit.commit();
			Log.d("actif","language_null");
		}
		
		mPaint.setTypeface(tf);
		
		// largest text size that fits "TAHAJJUD" in 270px, 0 if none
		int hh = 0;
		
		// Counts down from 160 and keeps the largest whole size at which "TAHAJJUD" ends before
		// x=270. hh stays 0 if none fits. hh is passed to every draw_solat_type call as a shared
		// value.
		for(int i=160;i>0;i--)
		{
			mPaint.setTextSize(i);
			mPaint.getTextBounds("TAHAJJUD", 0, "TAHAJJUD".length(), textBounds);
			
			if((textBounds.left+textBounds.width())<270)
			{
				hh = i;
				break;
			}
		}
		
		// Collects the JSON result of each draw_solat_type call under a fixed key. The whole
		// object is stored as "draw_param", so the key names are read elsewhere as saved data.
		JSONObject ui = new JSONObject();
		
	    mPaint.setColor(Color.rgb(0xFF, 0xFF, 0xFF)); // Text Color
	    paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTypeface(tf);
		String txt =  get_language(lang_obj,"Tahajjud", true).toUpperCase();
		
		StaticLayout staticLayout = null;
		
		// Fits the label on one line of a 200px-wide layout, at most 90px tall and narrower than
		// 400px. If nothing fits down to size 6, the last layout tried (size 6) is used anyway.
		for(float size=56f;size>=6f;size-=0.5f)
		{
			paint.setTextSize(size);
			paint.setShadowLayer(5f, 2f, 2f, Color.rgb(0x0F,0x0F,0x0F));
			// The layout width of 200 makes longer labels wrap, and the getLineCount()==1 test
			// then rejects them. In practice this caps a label at 200px wide.
			staticLayout = new StaticLayout(txt, paint, 200, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
			
			if((staticLayout.getHeight()<=90)&&(staticLayout.getLineCount() == 1)&&(staticLayout.getLineWidth(0)<400f))
			{
				break;
			}
		}
    	
    	 // hh2 is the current row top and starts at y=400. line_gap is the vertical space added
    	 // whenever labels wrap to a new row.
    	 int hh2 = 400;
    	 int line_gap = 10;
		try {
	    	 // The first label always starts at x=403, which is 401 plus 2.
	    	 JSONObject fajr = draw_solat_type(staticLayout,"Tahajjud", lang_obj,canvas,mPaint,hh2, hh,403);
			 ui.put("tahajud", fajr);
			 
		     // hh3 tracks the tallest label height ("h" from the result) in the current row.
		     // optInt returns 0 when the key is absent.
		     int hh3 = fajr.optInt("h");
		     // The next label's x is the right edge of the previous one (line width plus line
		     // left) plus 2px. With a 120px-wide label whose left is 0, the next label starts at
		     // 401+120+2 = 523.
		     int start_x_offset2 = (401 + (int) staticLayout.getLineWidth(0) + (int)staticLayout.getLineLeft(0)+ 2);
		     // Width left in the 1080px atlas row.
		     float widthDiff2 = (1080) - start_x_offset2;
		     
		     // wrap to a new row when less than 160px is left
		     if( widthDiff2 < 160 )
		     {
		    	 start_x_offset2 = 401;
		    	 hh2 = hh3+hh2+line_gap;
		    	 widthDiff2 = 679;
		     }
		     
		     //sahur
		     txt =  get_language(lang_obj,"Sahur", true).toUpperCase();
			  for(float size=56f;size>=6f;size-=0.5f)
				{
					paint.setTextSize(size);
					paint.setShadowLayer(5f, 2f, 2f, Color.rgb(0x0F,0x0F,0x0F));
					staticLayout = new StaticLayout(txt, paint, 200, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
					
					// From here on, the width limit is whatever space is left in the current row,
					// not 400. A label that cannot fit in that space still comes out at size 6 and
					// may run past 1080.
					if((staticLayout.getHeight()<=90)&&(staticLayout.getLineCount() == 1)&&(staticLayout.getLineWidth(0)<widthDiff2))
					{
						break;
					}
				}
			 
			 JSONObject dhuha = draw_solat_type(staticLayout,"Sahur", lang_obj,canvas,mPaint,hh2, hh,start_x_offset2+2);
			 ui.put("sahur", dhuha);
			 
			 // An x of exactly 401 means this label opened a new row, so the row height restarts
			 // from it. Otherwise the row height keeps the larger of the two heights.
			 if( start_x_offset2 == 401 )
			 {
				 hh3 = dhuha.optInt("h"); 
			 }
			 else
			 {
				 if(dhuha.optInt("h")>hh3)
					 hh3 = dhuha.optInt("h");
			 }
			 
			 start_x_offset2 = (start_x_offset2 + (int) staticLayout.getLineWidth(0) + (int)staticLayout.getLineLeft(0)+ 2);
		     widthDiff2 = (1080) - start_x_offset2;
		     
		     if( widthDiff2 < 160 )
		     {
		    	 start_x_offset2 = 401;
		    	 hh2 = hh3+hh2+line_gap;
		    	 widthDiff2 = 679;
		     }
		     
		     //imsak
		     txt =  get_language(lang_obj,"Imsak", true).toUpperCase();
			  for(float size=56f;size>=6f;size-=0.5f)
				{
					paint.setTextSize(size);
					paint.setShadowLayer(5f, 2f, 2f, Color.rgb(0x0F,0x0F,0x0F));
					staticLayout = new StaticLayout(txt, paint, 200, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
					
					if((staticLayout.getHeight()<=90)&&(staticLayout.getLineCount() == 1)&&(staticLayout.getLineWidth(0)<widthDiff2))
					{
						break;
					}
				}
			 dhuha = draw_solat_type(staticLayout,"Imsak", lang_obj,canvas,mPaint,hh2, hh,start_x_offset2+2);
			 ui.put("imsak", dhuha);
			 
			 if( start_x_offset2 == 401 )
			 {
				 hh3 = dhuha.optInt("h"); 
			 }
			 else
			 {
				 if(dhuha.optInt("h")>hh3)
					 hh3 = dhuha.optInt("h");
			 }
			 
			 start_x_offset2 = (start_x_offset2 + (int) staticLayout.getLineWidth(0) + (int)staticLayout.getLineLeft(0)+ 2);
		     widthDiff2 = (1080) - start_x_offset2;
		     
		     if( widthDiff2 < 160 )
		     {
		    	 start_x_offset2 = 401;
		    	 hh2 = hh3+hh2+line_gap;
		    	 widthDiff2 = 679;
		     }
		     
			 //Subuh
		     txt =  get_language(lang_obj,"Subuh", true).toUpperCase();
			  for(float size=56f;size>=6f;size-=0.5f)
				{
					paint.setTextSize(size);
					paint.setShadowLayer(5f, 2f, 2f, Color.rgb(0x0F,0x0F,0x0F));
					staticLayout = new StaticLayout(txt, paint, 200, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
					
					if((staticLayout.getHeight()<=90)&&(staticLayout.getLineCount() == 1)&&(staticLayout.getLineWidth(0)<widthDiff2))
					{
						break;
					}
				}
			 dhuha = draw_solat_type(staticLayout,"Subuh", lang_obj,canvas,mPaint,hh2, hh,start_x_offset2+2);
			 // Stored under "fajr" even though the label is "Subuh". The key names and the labels
			 // are paired as written.
			 ui.put("fajr", dhuha);
			 
			 if( start_x_offset2 == 401 )
			 {
				 hh3 = dhuha.optInt("h"); 
			 }
			 else
			 {
				 if(dhuha.optInt("h")>hh3)
					 hh3 = dhuha.optInt("h");
			 }
			 
			 start_x_offset2 = (start_x_offset2 + (int) staticLayout.getLineWidth(0) + (int)staticLayout.getLineLeft(0)+ 2);
		     widthDiff2 = (1080) - start_x_offset2;
		     
		     if( widthDiff2 < 160 )
		     {
		    	 start_x_offset2 = 401;
		    	 hh2 = hh3+hh2+line_gap;
		    	 widthDiff2 = 679;
		     }
		     
		     //Syuruk
		     txt =  get_language(lang_obj,"Syuruk", true).toUpperCase();
			  for(float size=56f;size>=6f;size-=0.5f)
				{
					paint.setTextSize(size);
					paint.setShadowLayer(5f, 2f, 2f, Color.rgb(0x0F,0x0F,0x0F));
					staticLayout = new StaticLayout(txt, paint, 200, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
					
					if((staticLayout.getHeight()<=90)&&(staticLayout.getLineCount() == 1)&&(staticLayout.getLineWidth(0)<widthDiff2))
					{
						break;
					}
				}
			 dhuha = draw_solat_type(staticLayout,"Syuruk", lang_obj,canvas,mPaint,hh2, hh,start_x_offset2+2);
			 ui.put("syuruk", dhuha);
			 if( start_x_offset2 == 401 )
			 {
				 hh3 = dhuha.optInt("h"); 
			 }
			 else
			 {
				 if(dhuha.optInt("h") > hh3)
					 hh3 = dhuha.optInt("h");
			 }
			 
			 start_x_offset2 = (start_x_offset2 + (int) staticLayout.getLineWidth(0) + (int)staticLayout.getLineLeft(0)+ 2);
		     widthDiff2 = (1080) - start_x_offset2;
		     
		     if( widthDiff2 < 160 )
		     {
		    	 start_x_offset2 = 401;
		    	 hh2 = hh3+hh2+line_gap;
		    	 widthDiff2 = 679;
		     }
			 
			 //Dhuha
		     txt =  get_language(lang_obj,"Dhuha", true).toUpperCase();
			  for(float size=56f;size>=6f;size-=0.5f)
				{
					paint.setTextSize(size);
					paint.setShadowLayer(5f, 2f, 2f, Color.rgb(0x0F,0x0F,0x0F));
					staticLayout = new StaticLayout(txt, paint, 200, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
					
					if((staticLayout.getHeight()<=90)&&(staticLayout.getLineCount() == 1)&&(staticLayout.getLineWidth(0)<widthDiff2))
					{
						break;
					}
				}
			 dhuha = draw_solat_type(staticLayout,"Dhuha", lang_obj,canvas,mPaint,hh2, hh,start_x_offset2+2);
			 ui.put("dhuha", dhuha);
			 
			 if( start_x_offset2 == 401 )
			 {
				 hh3 = dhuha.optInt("h"); 
			 }
			 else
			 {
				 if(dhuha.optInt("h")>hh3)
					 hh3 = dhuha.optInt("h");
			 }
			 
			 start_x_offset2 = (start_x_offset2 + (int) staticLayout.getLineWidth(0) + (int)staticLayout.getLineLeft(0)+ 2);
		     widthDiff2 = (1080) - start_x_offset2;
		     
		     if( widthDiff2 < 160 )
		     {
		    	 start_x_offset2 = 401;
		    	 hh2 = hh3+hh2+line_gap;
		    	 widthDiff2 = 679;
		     }
			 
			 //Zohor
		     txt =  get_language(lang_obj,"Zohor", true).toUpperCase();
			  for(float size=56f;size>=6f;size-=0.5f)
				{
					paint.setTextSize(size);
					paint.setShadowLayer(5f, 2f, 2f, Color.rgb(0x0F,0x0F,0x0F));
					staticLayout = new StaticLayout(txt, paint, 200, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
					
					if((staticLayout.getHeight()<=90)&&(staticLayout.getLineCount() == 1)&&(staticLayout.getLineWidth(0)<widthDiff2))
					{
						break;
					}
				}
			 dhuha = draw_solat_type(staticLayout,"Zohor", lang_obj,canvas,mPaint,hh2, hh, start_x_offset2+2);
			 ui.put("zohor", dhuha);
			 
			 if( start_x_offset2 == 401 )
			 {
				 hh3 = dhuha.optInt("h"); 
			 }
			 else
			 {
				 if(dhuha.optInt("h") > hh3)
					 hh3 = dhuha.optInt("h");
			 }
			 
			 start_x_offset2 = (start_x_offset2 + (int) staticLayout.getLineWidth(0) + (int)staticLayout.getLineLeft(0)+ 2);
		     widthDiff2 = (1080) - start_x_offset2;
		     
		     if( widthDiff2 < 160 )
		     {
		    	 start_x_offset2 = 401;
		    	 hh2 = hh3+hh2+line_gap;
		    	 widthDiff2 = 679;
		     }
		     //Asar
		     txt =  get_language(lang_obj,"Asar", true).toUpperCase();
			  for(float size=56f;size>=6f;size-=0.5f)
				{
					paint.setTextSize(size);
					paint.setShadowLayer(5f, 2f, 2f, Color.rgb(0x0F,0x0F,0x0F));
					staticLayout = new StaticLayout(txt, paint, 200, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
					
					if((staticLayout.getHeight()<=90)&&(staticLayout.getLineCount() == 1)&&(staticLayout.getLineWidth(0)<widthDiff2))
					{
						break;
					}
				}
			 dhuha = draw_solat_type(staticLayout,"Asar", lang_obj,canvas,mPaint,hh2, hh,start_x_offset2+2);
			 ui.put("asar", dhuha);
			 
			 if( start_x_offset2 == 401 )
			 {
				 hh3 = dhuha.optInt("h"); 
			 }
			 else
			 {
				 if(dhuha.optInt("h") > hh3)
					 hh3 = dhuha.optInt("h");
			 }
			 
			 start_x_offset2 = (start_x_offset2 + (int) staticLayout.getLineWidth(0) + (int)staticLayout.getLineLeft(0)+ 2);
		     widthDiff2 = (1080) - start_x_offset2;
		     
		     if( widthDiff2 < 160 )
		     {
		    	 start_x_offset2 = 401;
		    	 hh2 = hh3+hh2+line_gap;
		    	 widthDiff2 = 679;
		     }
			 
			 //Maghrib
		     txt =  get_language(lang_obj,"Maghrib", true).toUpperCase();
			  for(float size=56f;size>=6f;size-=0.5f)
				{
					paint.setTextSize(size);
					paint.setShadowLayer(5f, 2f, 2f, Color.rgb(0x0F,0x0F,0x0F));
					staticLayout = new StaticLayout(txt, paint, 200, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
					
					if((staticLayout.getHeight()<=90)&&(staticLayout.getLineCount() == 1)&&(staticLayout.getLineWidth(0)<widthDiff2))
					{
						break;
					}
				}
			 dhuha = draw_solat_type(staticLayout,"Maghrib", lang_obj,canvas,mPaint,hh2, hh,start_x_offset2+2);
			 ui.put("maghrib", dhuha);
			 
			 if( start_x_offset2 == 401 )
			 {
				 hh3 = dhuha.optInt("h"); 
			 }
			 else
			 {
				 if(dhuha.optInt("h")>hh3)
					 hh3 = dhuha.optInt("h");
			 }
			 
			 start_x_offset2 = (start_x_offset2 + (int) staticLayout.getLineWidth(0) + (int)staticLayout.getLineLeft(0)+ 2);
		     widthDiff2 = (1080) - start_x_offset2;
		     
		     if( widthDiff2 < 160 )
		     {
		    	 start_x_offset2 = 401;
		    	 hh2 = hh3+hh2+line_gap;
		    	 widthDiff2 = 679;
		     }
			 
			 //Isyak
		     txt =  get_language(lang_obj,"Isyak", true).toUpperCase();
			  for(float size=56f;size>=6f;size-=0.5f)
				{
					paint.setTextSize(size);
					paint.setShadowLayer(5f, 2f, 2f, Color.rgb(0x0F,0x0F,0x0F));
					staticLayout = new StaticLayout(txt, paint, 200, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
					
					if((staticLayout.getHeight()<=90)&&(staticLayout.getLineCount() == 1)&&(staticLayout.getLineWidth(0)<widthDiff2))
					{
						break;
					}
				}
			 dhuha = draw_solat_type(staticLayout,"Isyak", lang_obj,canvas,mPaint,hh2, hh,start_x_offset2+2);
			 ui.put("isyak", dhuha);
			 
			 if( start_x_offset2 == 401 )
			 {
				 hh3 = dhuha.optInt("h"); 
			 }
			 else
			 {
				 if(dhuha.optInt("h")>hh3)
					 hh3 = dhuha.optInt("h");
			 }
			 
			 start_x_offset2 = (start_x_offset2 + (int) staticLayout.getLineWidth(0) + (int)staticLayout.getLineLeft(0)+ 2);
		     widthDiff2 = (1080) - start_x_offset2;
		     
		     if( widthDiff2 < 160 )
		     {
		    	 start_x_offset2 = 401;
		    	 hh2 = hh3+hh2+line_gap;
		    	 widthDiff2 = 679;
		     }
			 
			 //Jumaat
		     txt =  get_language(lang_obj,"Jumaat", true).toUpperCase();
			  for(float size=56f;size>=6f;size-=0.5f)
				{
					paint.setTextSize(size);
					paint.setShadowLayer(5f, 2f, 2f, Color.rgb(0x0F,0x0F,0x0F));
					staticLayout = new StaticLayout(txt, paint, 200, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
					
					if((staticLayout.getHeight()<=90)&&(staticLayout.getLineCount() == 1)&&(staticLayout.getLineWidth(0)<widthDiff2))
					{
						break;
					}
				}
			 dhuha = draw_solat_type(staticLayout,"Jumaat", lang_obj,canvas,mPaint,hh2, hh,start_x_offset2+2);
			 ui.put("jumaat", dhuha);
			 if( start_x_offset2 == 401 )
			 {
				 hh3 = dhuha.optInt("h"); 
			 }
			 else
			 {
				 if(dhuha.optInt("h")>hh3)
					 hh3 = dhuha.optInt("h");
			 }
			 
			 start_x_offset2 = (start_x_offset2 + (int) staticLayout.getLineWidth(0)+ (int)staticLayout.getLineLeft(0) + 2);
		     widthDiff2 = (1080) - start_x_offset2;
		     
		     if( widthDiff2 < 160 )
		     {
		    	 start_x_offset2 = 401;
		    	 hh2 = hh3+hh2+line_gap;
		    	 widthDiff2 = 679;
		     }
			 
		     // Raises the time sample label by 6px relative to the current row top.
		     hh2-=6;
			 // "03:45" goes through the language lookup and uppercasing like the other labels, so
			 // it is measured and placed the same way.
			 txt =  get_language(lang_obj,"03:45", true).toUpperCase();
			  for(float size=56f;size>=6f;size-=0.5f)
				{
					paint.setTextSize(size);
					paint.setShadowLayer(5f, 2f, 2f, Color.rgb(0x0F,0x0F,0x0F));
					staticLayout = new StaticLayout(txt, paint, 200, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
					
					if((staticLayout.getHeight()<=90)&&(staticLayout.getLineCount() == 1)&&(staticLayout.getLineWidth(0)<widthDiff2))
					{
						break;
					}
				}
			 // Its row is not advanced afterwards, so nothing further is placed in this row flow.
			 ui.put("solat_time", draw_solat_type(staticLayout,"03:45", lang_obj,canvas,mPaint,hh2, hh,start_x_offset2+2));
					
			 // Saves the row layout before the locality text is drawn. Anything that changes label
			 // positions also changes this saved data.
			 mOpenHelper.save_meta_data("language","draw_param", ui.toString());
    	 // hh = final row top + row height + 4. It is only logged, not used for placement.
    	 hh = (hh2+hh3+1+1+2);
		
    	// Fits the locality on one line of a 1080px layout, with height ≤ 0.085×1800 (153px) and
    	// width ≤ 756px. If nothing fits, the size-6 layout is used.
    	for(float size=100f;size>=6f;size-=0.5f)
		{
			paint.setTextSize(size);
			paint.setShadowLayer(5f, 2f, 2f, Color.rgb(0x0F,0x0F,0x0F));
			staticLayout = new StaticLayout(locality, paint, 1080, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
			float tp = ((float)(staticLayout.getHeight()))/1800f;
			if((tp<=0.085f)&&(staticLayout.getLineCount() == 1)&&(staticLayout.getLineWidth(0)<=756f))
			{
				break;
			}
		}
		
		// leftmost line start
		float offset = 1080;
		// Finds the smallest line left, so the texture rectangle starts where the glyphs start
		// rather than at x=0.
		for(int j=0;j<staticLayout.getLineCount();j++)
		{
			if(staticLayout.getLineLeft(j)<offset)
				offset = staticLayout.getLineLeft(j);
		}
		
			// The locality text is always drawn at y=1200, regardless of where the label rows
			// ended. Label rows that reach past 1200 will overlap it.
			int yy = 1200;
			
			canvas.save();
	        canvas.translate(0, yy);
	    	staticLayout.draw(canvas);
	    	canvas.restore();
	    	hh = hh + staticLayout.getHeight();
	    	
	    	// The qibla tile goes 1px below the locality text. With a 100px-tall layout this is
	    	// y=1301, and the 200px tile then ends at 1501, inside the 1600 atlas.
	    	yy_offset = staticLayout.getHeight() + yy + 1;
	    	
	    	int h = 200;
	    	int w = 200;
			Bitmap qibla2 = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas2 = new Canvas(qibla2);
	        // Fills the tile with mPaint's white (with its shadow) before the icon is drawn, so
	        // transparent areas of the icon show white.
	        canvas2.drawRect(0, 0, qibla2.getWidth(), qibla2.getHeight(), mPaint);
	        canvas2.drawBitmap(qibla0, 0, 0, null);
	        qibla0.recycle();
	        
	        // Rounds the tile corners with radius 14 before placing it in the atlas.
	        Bitmap rounded_qibla = GLClockDesign.getRoundedCornerBitmap(qibla2, 14);
	        canvas.drawBitmap(rounded_qibla, (float) 0, (float) yy_offset, null);
	        rounded_qibla.recycle();
    	
    	// The texture size is recorded from the atlas before it is written out.
    	texture_w = watch.getWidth();
        texture_h = watch.getHeight();
    	Log.d("real_hh","hh:"+hh);
		  
		 // The file written here is the one every texture below loads by name. Write failures are
		 // ignored, and the textures are still registered.
		 File activ_img_path = new File(ext_path,"location.png");
			try {
				FileOutputStream fOutx = new FileOutputStream(activ_img_path);
				watch.compress(Bitmap.CompressFormat.PNG, 100, fOutx);
				
		    	fOutx.flush();
				fOutx.close();
			} catch (IOException e) {
			}
		
		// widest line
		float max_width = 0;
    	for(int i2=0;i2<staticLayout.getLineCount();i2++)
		{
			if(staticLayout.getLineWidth(i2)>max_width)
				max_width = staticLayout.getLineWidth(i2);
		}
		
		 // Invisible entry with reload and replace_texture set, added first. It stands for the
		 // whole location.png texture. The visible entries after it share the same file and
		 // texture_index 0 and keep replace_texture off.
		 BitmapTexture location_seed_texture = new BitmapTexture(null,"");
		 location_seed_texture.color = new float[]{0.9f,0.9f,0.9f,0.9f};
		 location_seed_texture.mode = 5;
		 location_seed_texture.z_order = 2;
		 location_seed_texture.visible = false;
		 location_seed_texture.reload = true;
		 location_seed_texture.texture_index = 0;
		 location_seed_texture.resource_file = false;
		 location_seed_texture.replace_texture = true;
		 location_seed_texture.filename = "location.png";
		 location_seed_texture.ServiceID = "location_seed";
		 location_seed_texture.touch_filtered = false;
		 bitmap_list.add(location_seed_texture);
		 
		 BitmapTexture location_texture = new BitmapTexture(null,"");
		 // The rectangle matches where the locality layout was drawn: x from the leftmost line
		 // start, y=1200, width of the widest line, full layout height.
		 location_texture.s_x = offset;
		 location_texture.s_y = yy;
		 location_texture.s_w = max_width;
		 location_texture.s_h = staticLayout.getHeight();
		 location_texture.color = new float[]{0.9f,0.9f,0.9f,0.9f};
		 location_texture.mode = 5;
		 location_texture.z_order = 2;
		 location_texture.visible = true;
		 location_texture.texture_index = 0;
		 location_texture.resource_file = false;
		 location_texture.replace_texture = false;
		 location_texture.filename = "location.png";
		 location_texture.ServiceID = "location";
		 location_texture.touch_filtered = false;
		 bitmap_list.add(location_texture);
		
		// hour
		BitmapTexture hour_dot1 = new BitmapTexture(null,"");
		hour_dot1.s_x = 400f;
		hour_dot1.s_y = 752f;
		hour_dot1.s_w = 22f;
		hour_dot1.s_h = 24f;
		hour_dot1.color = new float[]{1f,1f,1f,1f};
		hour_dot1.color2 = new float[]{1f,1f,1f,1f};
		hour_dot1.mode = 5;
		hour_dot1.texture_index = 0;
		hour_dot1.z_order = 3;
		hour_dot1.visible = true;
		hour_dot1.resource_file = false;
		hour_dot1.filename = "location.png";
		hour_dot1.ServiceID = "hour1";
		hour_dot1.touch_filtered = false;
		bitmap_list.add(hour_dot1);

		BitmapTexture hour_dot2 = new BitmapTexture(null,"");
		hour_dot2.s_x = 422f;
		hour_dot2.s_y = 752f;
		hour_dot2.s_w = 18f;
		hour_dot2.s_h = 24f;
		hour_dot2.color = new float[]{1f,1f,1f,1f};
		hour_dot2.color2 = new float[]{1f,1f,1f,1f};
		hour_dot2.mode = 5;
		hour_dot2.texture_index = 0;
		hour_dot2.z_order = 3;
		hour_dot2.visible = true;
		hour_dot2.resource_file = false;
		hour_dot2.filename = "location.png";
		hour_dot2.ServiceID = "hour2";
		hour_dot2.touch_filtered = false;
		bitmap_list.add(hour_dot2);

		BitmapTexture hour_dot3 = new BitmapTexture(null,"");
		hour_dot3.s_x = 440f;
		hour_dot3.s_y = 752f;
		hour_dot3.s_w = 18f;
		hour_dot3.s_h = 24f;
		hour_dot3.color = new float[]{1f,1f,1f,1f};
		hour_dot3.color2 = new float[]{1f,1f,1f,1f};
		hour_dot3.mode = 5;
		hour_dot3.texture_index = 0;
		hour_dot3.z_order = 3;
		hour_dot3.visible = true;
		hour_dot3.resource_file = false;
		hour_dot3.filename = "location.png";
		hour_dot3.ServiceID = "hour3";
		hour_dot3.touch_filtered = false;
		bitmap_list.add(hour_dot3);

		BitmapTexture hour_dot4 = new BitmapTexture(null,"");
		hour_dot4.s_x = 458f;
		hour_dot4.s_y = 752f;
		hour_dot4.s_w = 18f;
		hour_dot4.s_h = 24f;
		hour_dot4.color = new float[]{1f,1f,1f,1f};
		hour_dot4.color2 = new float[]{1f,1f,1f,1f};
		hour_dot4.mode = 5;
		hour_dot4.texture_index = 0;
		hour_dot4.z_order = 3;
		hour_dot4.visible = true;
		hour_dot4.resource_file = false;
		hour_dot4.filename = "location.png";
		hour_dot4.ServiceID = "hour4";
		hour_dot4.touch_filtered = false;
		bitmap_list.add(hour_dot4);

		BitmapTexture hour_dot5 = new BitmapTexture(null,"");
		hour_dot5.s_x = 476f;
		hour_dot5.s_y = 752f;
		hour_dot5.s_w = 18f;
		hour_dot5.s_h = 24f;
		hour_dot5.color = new float[]{1f,1f,1f,1f};
		hour_dot5.color2 = new float[]{1f,1f,1f,1f};
		hour_dot5.mode = 5;
		hour_dot5.texture_index = 0;
		hour_dot5.z_order = 3;
		hour_dot5.visible = true;
		hour_dot5.resource_file = false;
		hour_dot5.filename = "location.png";
		hour_dot5.ServiceID = "hour5";
		hour_dot5.touch_filtered = false;
		bitmap_list.add(hour_dot5);

		BitmapTexture hour_dot6 = new BitmapTexture(null,"");
		hour_dot6.s_x = 494f;
		hour_dot6.s_y = 752f;
		hour_dot6.s_w = 18f;
		hour_dot6.s_h = 24f;
		hour_dot6.color = new float[]{1f,1f,1f,1f};
		hour_dot6.color2 = new float[]{1f,1f,1f,1f};
		hour_dot6.mode = 5;
		hour_dot6.texture_index = 0;
		hour_dot6.z_order = 3;
		hour_dot6.visible = true;
		hour_dot6.resource_file = false;
		hour_dot6.filename = "location.png";
		hour_dot6.ServiceID = "hour6";
		hour_dot6.touch_filtered = false;
		bitmap_list.add(hour_dot6);

		BitmapTexture hour_dot7 = new BitmapTexture(null,"");
		hour_dot7.s_x = 512f;
		hour_dot7.s_y = 752f;
		hour_dot7.s_w = 18f;
		hour_dot7.s_h = 24f;
		hour_dot7.color = new float[]{1f,1f,1f,1f};
		hour_dot7.color2 = new float[]{1f,1f,1f,1f};
		hour_dot7.mode = 5;
		hour_dot7.texture_index = 0;
		hour_dot7.z_order = 3;
		hour_dot7.visible = true;
		hour_dot7.resource_file = false;
		hour_dot7.filename = "location.png";
		hour_dot7.ServiceID = "hour7";
		hour_dot7.touch_filtered = false;
		bitmap_list.add(hour_dot7);

		BitmapTexture hour_dot8 = new BitmapTexture(null,"");
		hour_dot8.s_x = 530f;
		hour_dot8.s_y = 752f;
		hour_dot8.s_w = 18f;
		hour_dot8.s_h = 24f;
		hour_dot8.color = new float[]{1f,1f,1f,1f};
		hour_dot8.color2 = new float[]{1f,1f,1f,1f};
		hour_dot8.mode = 5;
		hour_dot8.texture_index = 0;
		hour_dot8.z_order = 3;
		hour_dot8.visible = true;
		hour_dot8.resource_file = false;
		hour_dot8.filename = "location.png";
		hour_dot8.ServiceID = "hour8";
		hour_dot8.touch_filtered = false;
		bitmap_list.add(hour_dot8);

		BitmapTexture hour_dot9 = new BitmapTexture(null,"");
		hour_dot9.s_x = 548f;
		hour_dot9.s_y = 752f;
		hour_dot9.s_w = 18f;
		hour_dot9.s_h = 24f;
		hour_dot9.color = new float[]{1f,1f,1f,1f};
		hour_dot9.color2 = new float[]{1f,1f,1f,1f};
		hour_dot9.mode = 5;
		hour_dot9.texture_index = 0;
		hour_dot9.z_order = 3;
		hour_dot9.visible = true;
		hour_dot9.resource_file = false;
		hour_dot9.filename = "location.png";
		hour_dot9.ServiceID = "hour9";
		hour_dot9.touch_filtered = false;
		bitmap_list.add(hour_dot9);

		BitmapTexture hour_dot10 = new BitmapTexture(null,"");
		hour_dot10.s_x = 566f;
		hour_dot10.s_y = 752f;
		hour_dot10.s_w = 28f;
		hour_dot10.s_h = 24f;
		hour_dot10.color = new float[]{1f,1f,1f,1f};
		hour_dot10.color2 = new float[]{1f,1f,1f,1f};
		hour_dot10.mode = 5;
		hour_dot10.texture_index = 0;
		hour_dot10.z_order = 3;
		hour_dot10.visible = true;
		hour_dot10.resource_file = false;
		hour_dot10.filename = "location.png";
		hour_dot10.ServiceID = "hour10";
		hour_dot10.touch_filtered = false;
		bitmap_list.add(hour_dot10);

		BitmapTexture hour_dot11 = new BitmapTexture(null,"");
		hour_dot11.s_x = 594f;
		hour_dot11.s_y = 752f;
		hour_dot11.s_w = 28f;
		hour_dot11.s_h = 24f;
		hour_dot11.color = new float[]{1f,1f,1f,1f};
		hour_dot11.color2 = new float[]{1f,1f,1f,1f};
		hour_dot11.mode = 5;
		hour_dot11.texture_index = 0;
		hour_dot11.z_order = 3;
		hour_dot11.visible = true;
		hour_dot11.resource_file = false;
		hour_dot11.filename = "location.png";
		hour_dot11.ServiceID = "hour11";
		hour_dot11.touch_filtered = false;
		bitmap_list.add(hour_dot11);

		BitmapTexture hour_dot12 = new BitmapTexture(null,"");
		hour_dot12.s_x = 622f;
		hour_dot12.s_y = 752f;
		hour_dot12.s_w = 28f;
		hour_dot12.s_h = 24f;
		hour_dot12.color = new float[]{1f,1f,1f,1f};
		hour_dot12.color2 = new float[]{1f,1f,1f,1f};
		hour_dot12.mode = 5;
		hour_dot12.texture_index = 0;
		hour_dot12.z_order = 3;
		hour_dot12.visible = true;
		hour_dot12.resource_file = false;
		hour_dot12.filename = "location.png";
		hour_dot12.ServiceID = "hour12";
		hour_dot12.touch_filtered = false;
		bitmap_list.add(hour_dot12);

		BitmapTexture hour_dot13 = new BitmapTexture(null,"");
		hour_dot13.s_x = 650f;
		hour_dot13.s_y = 752f;
		hour_dot13.s_w = 28f;
		hour_dot13.s_h = 24f;
		hour_dot13.color = new float[]{1f,1f,1f,1f};
		hour_dot13.color2 = new float[]{1f,1f,1f,1f};
		hour_dot13.mode = 5;
		hour_dot13.texture_index = 0;
		hour_dot13.z_order = 3;
		hour_dot13.visible = true;
		hour_dot13.resource_file = false;
		hour_dot13.filename = "location.png";
		hour_dot13.ServiceID = "hour13";
		hour_dot13.touch_filtered = false;
		bitmap_list.add(hour_dot13);

		BitmapTexture hour_dot14 = new BitmapTexture(null,"");
		hour_dot14.s_x = 678f;
		hour_dot14.s_y = 752f;
		hour_dot14.s_w = 28f;
		hour_dot14.s_h = 24f;
		hour_dot14.color = new float[]{1f,1f,1f,1f};
		hour_dot14.color2 = new float[]{1f,1f,1f,1f};
		hour_dot14.mode = 5;
		hour_dot14.texture_index = 0;
		hour_dot14.z_order = 3;
		hour_dot14.visible = true;
		hour_dot14.resource_file = false;
		hour_dot14.filename = "location.png";
		hour_dot14.ServiceID = "hour14";
		hour_dot14.touch_filtered = false;
		bitmap_list.add(hour_dot14);

		BitmapTexture hour_dot15 = new BitmapTexture(null,"");
		hour_dot15.s_x = 706f;
		hour_dot15.s_y = 752f;
		hour_dot15.s_w = 28f;
		hour_dot15.s_h = 24f;
		hour_dot15.color = new float[]{1f,1f,1f,1f};
		hour_dot15.color2 = new float[]{1f,1f,1f,1f};
		hour_dot15.mode = 5;
		hour_dot15.texture_index = 0;
		hour_dot15.z_order = 3;
		hour_dot15.visible = true;
		hour_dot15.resource_file = false;
		hour_dot15.filename = "location.png";
		hour_dot15.ServiceID = "hour15";
		hour_dot15.touch_filtered = false;
		bitmap_list.add(hour_dot15);

		BitmapTexture hour_dot16 = new BitmapTexture(null,"");
		hour_dot16.s_x = 734f;
		hour_dot16.s_y = 752f;
		hour_dot16.s_w = 28f;
		hour_dot16.s_h = 24f;
		hour_dot16.color = new float[]{1f,1f,1f,1f};
		hour_dot16.color2 = new float[]{1f,1f,1f,1f};
		hour_dot16.mode = 5;
		hour_dot16.texture_index = 0;
		hour_dot16.z_order = 3;
		hour_dot16.visible = true;
		hour_dot16.resource_file = false;
		hour_dot16.filename = "location.png";
		hour_dot16.ServiceID = "hour16";
		hour_dot16.touch_filtered = false;
		bitmap_list.add(hour_dot16);

		BitmapTexture hour_dot17 = new BitmapTexture(null,"");
		hour_dot17.s_x = 762f;
		hour_dot17.s_y = 752f;
		hour_dot17.s_w = 28f;
		hour_dot17.s_h = 24f;
		hour_dot17.color = new float[]{1f,1f,1f,1f};
		hour_dot17.color2 = new float[]{1f,1f,1f,1f};
		hour_dot17.mode = 5;
		hour_dot17.texture_index = 0;
		hour_dot17.z_order = 3;
		hour_dot17.visible = true;
		hour_dot17.resource_file = false;
		hour_dot17.filename = "location.png";
		hour_dot17.ServiceID = "hour17";
		hour_dot17.touch_filtered = false;
		bitmap_list.add(hour_dot17);

		BitmapTexture hour_dot18 = new BitmapTexture(null,"");
		hour_dot18.s_x = 790f;
		hour_dot18.s_y = 752f;
		hour_dot18.s_w = 28f;
		hour_dot18.s_h = 24f;
		hour_dot18.color = new float[]{1f,1f,1f,1f};
		hour_dot18.color2 = new float[]{1f,1f,1f,1f};
		hour_dot18.mode = 5;
		hour_dot18.texture_index = 0;
		hour_dot18.z_order = 3;
		hour_dot18.visible = true;
		hour_dot18.resource_file = false;
		hour_dot18.filename = "location.png";
		hour_dot18.ServiceID = "hour18";
		hour_dot18.touch_filtered = false;
		bitmap_list.add(hour_dot18);

		BitmapTexture hour_dot19 = new BitmapTexture(null,"");
		hour_dot19.s_x = 818f;
		hour_dot19.s_y = 752f;
		hour_dot19.s_w = 28f;
		hour_dot19.s_h = 24f;
		hour_dot19.color = new float[]{1f,1f,1f,1f};
		hour_dot19.color2 = new float[]{1f,1f,1f,1f};
		hour_dot19.mode = 5;
		hour_dot19.texture_index = 0;
		hour_dot19.z_order = 3;
		hour_dot19.visible = true;
		hour_dot19.resource_file = false;
		hour_dot19.filename = "location.png";
		hour_dot19.ServiceID = "hour19";
		hour_dot19.touch_filtered = false;
		bitmap_list.add(hour_dot19);

		BitmapTexture hour_dot20 = new BitmapTexture(null,"");
		hour_dot20.s_x = 846f;
		hour_dot20.s_y = 752f;
		hour_dot20.s_w = 30f;
		hour_dot20.s_h = 24f;
		hour_dot20.color = new float[]{1f,1f,1f,1f};
		hour_dot20.color2 = new float[]{1f,1f,1f,1f};
		hour_dot20.mode = 5;
		hour_dot20.texture_index = 0;
		hour_dot20.z_order = 3;
		hour_dot20.visible = true;
		hour_dot20.resource_file = false;
		hour_dot20.filename = "location.png";
		hour_dot20.ServiceID = "hour20";
		hour_dot20.touch_filtered = false;
		bitmap_list.add(hour_dot20);

		BitmapTexture hour_dot21 = new BitmapTexture(null,"");
		hour_dot21.s_x = 876f;
		hour_dot21.s_y = 752f;
		hour_dot21.s_w = 30f;
		hour_dot21.s_h = 24f;
		hour_dot21.color = new float[]{1f,1f,1f,1f};
		hour_dot21.color2 = new float[]{1f,1f,1f,1f};
		hour_dot21.mode = 5;
		hour_dot21.texture_index = 0;
		hour_dot21.z_order = 3;
		hour_dot21.visible = true;
		hour_dot21.resource_file = false;
		hour_dot21.filename = "location.png";
		hour_dot21.ServiceID = "hour21";
		hour_dot21.touch_filtered = false;
		bitmap_list.add(hour_dot21);

		BitmapTexture hour_dot22 = new BitmapTexture(null,"");
		hour_dot22.s_x = 906f;
		hour_dot22.s_y = 752f;
		hour_dot22.s_w = 30f;
		hour_dot22.s_h = 24f;
		hour_dot22.color = new float[]{1f,1f,1f,1f};
		hour_dot22.color2 = new float[]{1f,1f,1f,1f};
		hour_dot22.mode = 5;
		hour_dot22.texture_index = 0;
		hour_dot22.z_order = 3;
		hour_dot22.visible = true;
		hour_dot22.resource_file = false;
		hour_dot22.filename = "location.png";
		hour_dot22.ServiceID = "hour22";
		hour_dot22.touch_filtered = false;
		bitmap_list.add(hour_dot22);

		BitmapTexture hour_dot23 = new BitmapTexture(null,"");
		hour_dot23.s_x = 936f;
		hour_dot23.s_y = 752f;
		hour_dot23.s_w = 30f;
		hour_dot23.s_h = 24f;
		hour_dot23.color = new float[]{1f,1f,1f,1f};
		hour_dot23.color2 = new float[]{1f,1f,1f,1f};
		hour_dot23.mode = 5;
		hour_dot23.texture_index = 0;
		hour_dot23.z_order = 3;
		hour_dot23.visible = true;
		hour_dot23.resource_file = false;
		hour_dot23.filename = "location.png";
		hour_dot23.ServiceID = "hour23";
		hour_dot23.touch_filtered = false;
		bitmap_list.add(hour_dot23);

		BitmapTexture hour_dot24 = new BitmapTexture(null,"");
		hour_dot24.s_x = 966f;
		hour_dot24.s_y = 752f;
		hour_dot24.s_w = 30f;
		hour_dot24.s_h = 24f;
		hour_dot24.color = new float[]{1f,1f,1f,1f};
		hour_dot24.color2 = new float[]{1f,1f,1f,1f};
		hour_dot24.mode = 5;
		hour_dot24.texture_index = 0;
		hour_dot24.z_order = 3;
		hour_dot24.visible = true;
		hour_dot24.resource_file = false;
		hour_dot24.filename = "location.png";
		hour_dot24.ServiceID = "hour24";
		hour_dot24.touch_filtered = false;
		bitmap_list.add(hour_dot24);

		// Uses the same rectangle as hour24.
		BitmapTexture kaabah = new BitmapTexture(null,"");
		kaabah.s_x = 966f;
		kaabah.s_y = 752f;
		kaabah.s_w = 30f;
		kaabah.s_h = 24f;
		kaabah.color = new float[]{1f,1f,1f,1f};
		kaabah.color2 = new float[]{1f,1f,1f,1f};
		kaabah.mode = 5;
		kaabah.texture_index = 0;
		kaabah.z_order = 3;
		kaabah.visible = true;
		kaabah.resource_file = false;
		kaabah.filename = "location.png";
		kaabah.ServiceID = "kaabah";
		kaabah.touch_filtered = false;
		bitmap_list.add(kaabah);

		// second
		BitmapTexture second_dot1 = new BitmapTexture(null,"");
		second_dot1.s_x = 400f;
		second_dot1.s_y = 777f;
		second_dot1.s_w = 9f;
		second_dot1.s_h = 12f;
		second_dot1.color = new float[]{1f,1f,1f,1f};
		second_dot1.color2 = new float[]{1f,1f,1f,1f};
		second_dot1.mode = 5;
		second_dot1.texture_index = 0;
		second_dot1.z_order = 3;
		second_dot1.visible = true;
		second_dot1.resource_file = false;
		second_dot1.filename = "location.png";
		second_dot1.ServiceID = "second1";
		second_dot1.touch_filtered = false;
		bitmap_list.add(second_dot1);

		BitmapTexture second_dot2 = new BitmapTexture(null,"");
		second_dot2.s_x = 409f;
		second_dot2.s_y = 777f;
		second_dot2.s_w = 16f;
		second_dot2.s_h = 12f;
		second_dot2.color = new float[]{1f,1f,1f,1f};
		second_dot2.color2 = new float[]{1f,1f,1f,1f};
		second_dot2.mode = 5;
		second_dot2.texture_index = 0;
		second_dot2.z_order = 3;
		second_dot2.visible = true;
		second_dot2.resource_file = false;
		second_dot2.filename = "location.png";
		second_dot2.ServiceID = "second2";
		second_dot2.touch_filtered = false;
		bitmap_list.add(second_dot2);

		BitmapTexture second_dot3 = new BitmapTexture(null,"");
		second_dot3.s_x = 425f;
		second_dot3.s_y = 777f;
		second_dot3.s_w = 16f;
		second_dot3.s_h = 12f;
		second_dot3.color = new float[]{1f,1f,1f,1f};
		second_dot3.color2 = new float[]{1f,1f,1f,1f};
		second_dot3.mode = 5;
		second_dot3.texture_index = 0;
		second_dot3.z_order = 3;
		second_dot3.visible = true;
		second_dot3.resource_file = false;
		second_dot3.filename = "location.png";
		second_dot3.ServiceID = "second3";
		second_dot3.touch_filtered = false;
		bitmap_list.add(second_dot3);

		BitmapTexture second_dot4 = new BitmapTexture(null,"");
		second_dot4.s_x = 441f;
		second_dot4.s_y = 777f;
		second_dot4.s_w = 16f;
		second_dot4.s_h = 12f;
		second_dot4.color = new float[]{1f,1f,1f,1f};
		second_dot4.color2 = new float[]{1f,1f,1f,1f};
		second_dot4.mode = 5;
		second_dot4.texture_index = 0;
		second_dot4.z_order = 3;
		second_dot4.visible = true;
		second_dot4.resource_file = false;
		second_dot4.filename = "location.png";
		second_dot4.ServiceID = "second4";
		second_dot4.touch_filtered = false;
		bitmap_list.add(second_dot4);

		BitmapTexture second_dot5 = new BitmapTexture(null,"");
		second_dot5.s_x = 457f;
		second_dot5.s_y = 777f;
		second_dot5.s_w = 16f;
		second_dot5.s_h = 12f;
		second_dot5.color = new float[]{1f,1f,1f,1f};
		second_dot5.color2 = new float[]{1f,1f,1f,1f};
		second_dot5.mode = 5;
		second_dot5.texture_index = 0;
		second_dot5.z_order = 3;
		second_dot5.visible = true;
		second_dot5.resource_file = false;
		second_dot5.filename = "location.png";
		second_dot5.ServiceID = "second5";
		second_dot5.touch_filtered = false;
		bitmap_list.add(second_dot5);

		BitmapTexture second_dot6 = new BitmapTexture(null,"");
		second_dot6.s_x = 473f;
		second_dot6.s_y = 777f;
		second_dot6.s_w = 16f;
		second_dot6.s_h = 12f;
		second_dot6.color = new float[]{1f,1f,1f,1f};
		second_dot6.color2 = new float[]{1f,1f,1f,1f};
		second_dot6.mode = 5;
		second_dot6.texture_index = 0;
		second_dot6.z_order = 3;
		second_dot6.visible = true;
		second_dot6.resource_file = false;
		second_dot6.filename = "location.png";
		second_dot6.ServiceID = "second6";
		second_dot6.touch_filtered = false;
		bitmap_list.add(second_dot6);

		BitmapTexture second_dot7 = new BitmapTexture(null,"");
		second_dot7.s_x = 489f;
		second_dot7.s_y = 777f;
		second_dot7.s_w = 16f;
		second_dot7.s_h = 12f;
		second_dot7.color = new float[]{1f,1f,1f,1f};
		second_dot7.color2 = new float[]{1f,1f,1f,1f};
		second_dot7.mode = 5;
		second_dot7.texture_index = 0;
		second_dot7.z_order = 3;
		second_dot7.visible = true;
		second_dot7.resource_file = false;
		second_dot7.filename = "location.png";
		second_dot7.ServiceID = "second7";
		second_dot7.touch_filtered = false;
		bitmap_list.add(second_dot7);

		BitmapTexture second_dot8 = new BitmapTexture(null,"");
		second_dot8.s_x = 505f;
		second_dot8.s_y = 777f;
		second_dot8.s_w = 16f;
		second_dot8.s_h = 12f;
		second_dot8.color = new float[]{1f,1f,1f,1f};
		second_dot8.color2 = new float[]{1f,1f,1f,1f};
		second_dot8.mode = 5;
		second_dot8.texture_index = 0;
		second_dot8.z_order = 3;
		second_dot8.visible = true;
		second_dot8.resource_file = false;
		second_dot8.filename = "location.png";
		second_dot8.ServiceID = "second8";
		second_dot8.touch_filtered = false;
		bitmap_list.add(second_dot8);

		BitmapTexture second_dot9 = new BitmapTexture(null,"");
		second_dot9.s_x = 521f;
		second_dot9.s_y = 777f;
		second_dot9.s_w = 16f;
		second_dot9.s_h = 12f;
		second_dot9.color = new float[]{1f,1f,1f,1f};
		second_dot9.color2 = new float[]{1f,1f,1f,1f};
		second_dot9.mode = 5;
		second_dot9.texture_index = 0;
		second_dot9.z_order = 3;
		second_dot9.visible = true;
		second_dot9.resource_file = false;
		second_dot9.filename = "location.png";
		second_dot9.ServiceID = "second9";
		second_dot9.touch_filtered = false;
		bitmap_list.add(second_dot9);

		BitmapTexture second_dot10 = new BitmapTexture(null,"");
		second_dot10.s_x = 537f;
		second_dot10.s_y = 777f;
		second_dot10.s_w = 16f;
		second_dot10.s_h = 12f;
		second_dot10.color = new float[]{1f,1f,1f,1f};
		second_dot10.color2 = new float[]{1f,1f,1f,1f};
		second_dot10.mode = 5;
		second_dot10.texture_index = 0;
		second_dot10.z_order = 3;
		second_dot10.visible = true;
		second_dot10.resource_file = false;
		second_dot10.filename = "location.png";
		second_dot10.ServiceID = "second10";
		second_dot10.touch_filtered = false;
		bitmap_list.add(second_dot10);

		BitmapTexture second_dot11 = new BitmapTexture(null,"");
		second_dot11.s_x = 553f;
		second_dot11.s_y = 777f;
		second_dot11.s_w = 16f;
		second_dot11.s_h = 12f;
		second_dot11.color = new float[]{1f,1f,1f,1f};
		second_dot11.color2 = new float[]{1f,1f,1f,1f};
		second_dot11.mode = 5;
		second_dot11.texture_index = 0;
		second_dot11.z_order = 3;
		second_dot11.visible = true;
		second_dot11.resource_file = false;
		second_dot11.filename = "location.png";
		second_dot11.ServiceID = "second11";
		second_dot11.touch_filtered = false;
		bitmap_list.add(second_dot11);

		BitmapTexture second_dot12 = new BitmapTexture(null,"");
		second_dot12.s_x = 569f;
		second_dot12.s_y = 777f;
		second_dot12.s_w = 17f;
		second_dot12.s_h = 12f;
		second_dot12.color = new float[]{1f,1f,1f,1f};
		second_dot12.color2 = new float[]{1f,1f,1f,1f};
		second_dot12.mode = 5;
		second_dot12.texture_index = 0;
		second_dot12.z_order = 3;
		second_dot12.visible = true;
		second_dot12.resource_file = false;
		second_dot12.filename = "location.png";
		second_dot12.ServiceID = "second12";
		second_dot12.touch_filtered = false;
		bitmap_list.add(second_dot12);
		// The early return keeps the catch below from running on success. A JSONException from any
		// ui.put skips the rest of the try block silently, so some or all of the texture entries
		// are never added.
		return;
		} catch (JSONException e2) {
		}
	}

}
