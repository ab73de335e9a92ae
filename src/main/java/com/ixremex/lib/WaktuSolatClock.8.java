package com.ixremex.lib;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.Toast;

import com.bravivex.lib.DSolatCalc;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Renders a 24-hour prayer-time dial into a bitmap. The calculator in solatcalc and the resources
 * in r must be set before DrawWatch is called, because every drawing step reads them without a
 * null check.
 */
public class WaktuSolatClock {
	public boolean bwithshade = true;
	public boolean prefInnerClockBackGnd = true;
	public int theme_type = 0;
	public int nDrawStyle1 = 0;
	public int Orientation = 1;
	public boolean prefAntiClockWise = false;

	public DSolatCalc solatcalc = null;
	float deg_offset = -25;
	int circle_width = 12;
	public boolean draw_clock_hand = true;
	Context mContext;
	Resources r;
	/**
	 * Each call decodes the dial resource again and draws into a fresh copy, so no state carries
	 * over between calls except deg_offset and solatcalc.next_color. The bitmap returned is the
	 * mirrored copy when prefAntiClockWise is set, and the unmirrored one otherwise.
	 */
	public Bitmap DrawWatch(boolean bmalaysian, boolean bjakim) {
		Bitmap mybitmap = null;
		Matrix tempmatrix = new Matrix();
		Bitmap themebitmap1 = null;
		if (bwithshade) {
			// The decoded resource is immutable, so it is copied as ARGB_8888 with mutable set to
			// true. Without the copy, new Canvas(bitmap) would throw.
			mybitmap = (BitmapFactory.decodeResource(r,R.drawable.clock_dial_1)).copy(Config.ARGB_8888, true);
		} else {
			mybitmap = (BitmapFactory.decodeResource(r,R.drawable.clock_dial_1)).copy(Config.ARGB_8888, true);
			// Without shading, the theme image is painted over the whole dial and recycled right
			// away. That is only possible because BitmapDrawable drew it synchronously, and
			// nothing afterwards touches this instance.
			themebitmap1 = GetThemeBitmap();
			Canvas canvas = new Canvas(mybitmap);
			Drawable d = new BitmapDrawable(r,themebitmap1);
			d.setBounds(0, 0, mybitmap.getWidth(), mybitmap.getHeight());
			d.draw(canvas);
			themebitmap1.recycle();
		}

		// The scaled copy has the same width and height as its source, so this yields a new bitmap
		// of identical size. The source is recycled immediately after.
		Bitmap scaledbitmap = Bitmap.createScaledBitmap(mybitmap, mybitmap.getWidth(), mybitmap.getHeight(), true);
		mybitmap.recycle();
		mybitmap = scaledbitmap;
		int dwidth = mybitmap.getWidth();
		int dheight = mybitmap.getHeight();
		// x and y are the dial centre and double as its radius. Most later geometry assumes a
		// square dial; for example, 2*x-30 is taken as the right edge.
		int x = dwidth / 2;
		int y = dheight / 2;
		Paint myPaint = new Paint();
		myPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		myPaint.setTextSize(14);
		Canvas myCanvas = new Canvas(mybitmap);
		myPaint.setStrokeWidth(20);
		myPaint.setStyle(Style.STROKE);
		myPaint.setColor(Color.rgb(64,64,64));
		int[] dialcolor1 = { Color.rgb(64,64,64), Color.rgb(64,64,64), Color.TRANSPARENT };
		float[] dialpositions = { 0, .9f, 1 };
		// The gradient radius is half the stroke circle's radius, so past that distance CLAMP
		// keeps the last stop (transparent). For a 400 px dial, x=200, the ring circle is at 188
		// px but the gradient ends at 94 px.
		RadialGradient dialgradient = new RadialGradient(x, y, (x-circle_width)/2, dialcolor1, dialpositions, Shader.TileMode.CLAMP);
		myPaint.setShader(dialgradient);
		myCanvas.drawCircle(x, y, x-circle_width, myPaint);
		myPaint.setShader(null);
		myPaint.setStrokeWidth(1);
		myPaint.setStyle(Style.FILL);

		if (bwithshade) {
			myPaint.setColor(Color.rgb(255, 255, 255));
			myCanvas.drawCircle(x, y, x-circle_width-3, myPaint);
		}
		myPaint.setTypeface(Typeface.createFromAsset(r.getAssets(),"Fonts/Montserrat-Bold.ttf"));

		// The text size is set twice by Orientation, and the second pair of values replaces the
		// first. The effective size is 19 when Orientation is 2 and 14 otherwise.
		if (Orientation==2)myPaint.setTextSize(32);
		else myPaint.setTextSize(18);

		if (Orientation==2) myPaint.setTextSize(19);
		else myPaint.setTextSize(14);
		Rect myRect = new Rect();
		// myRect is reused as scratch space by every label below. Each getTextBounds call
		// overwrites it, so the order of those calls decides which width a box is sized to.
		myPaint.getTextBounds("A", 0, 1, myRect);

		// time2solat is in seconds. For example, 3725 s gives solat_hour 1 and solat_min 2.
		double solat_hour = Math.floor(solatcalc.time2solat / 3600.0);
		double solat_min = Math.floor(solatcalc.time2solat / 60.0) - solat_hour* 60;
		
		myPaint.setColor(Color.WHITE);
		// This dark colour is chosen when less than alert_prior seconds remain, but
		// setColor(WHITE) further down replaces it before anything is drawn.
		if ((solat_hour == 0) && (solat_min < (solatcalc.alert_prior / 60.0)))myPaint.setColor(Color.rgb(64, 0, 0));
		double time_before_subuh = 0;
		// The hour and minute values computed here are local to this block and read nowhere else.
		if (solatcalc.totahajud > 0) {
			time_before_subuh = solatcalc.toimsak;
			double hour_before_syuruk = Math.floor(time_before_subuh / 3600);
			double minute_before_syuruk = Math.floor(time_before_subuh / 60)- hour_before_syuruk * 60;
		}
		double isyak_maghrib_offset = (solatcalc.Isyak - solatcalc.Maghrib) / 2;
		double syuruk_subuh_offset = (solatcalc.Syuruk - solatcalc.Subuh) / 2;
		double time_offset = (isyak_maghrib_offset + syuruk_subuh_offset) / 2;
		// Both assignments to deg_offset are replaced by deg_offset=0 a few lines down, so every
		// rotation below uses no extra offset.
		deg_offset = (float) (solatcalc.Syuruk
				- (float) (6 * 3600)
				+ time_offset)* (-360f) / (24 * 3600)+ 3;
		deg_offset = (float) (solatcalc.Isyak - (float) (18 * 3600)) * (-360f) / (24 * 3600) + 3;
		myPaint.setColor(Color.WHITE);
		myCanvas.save();
		deg_offset=0;

		// Rotation rule for dial markers: 90 degrees plus the fraction of 24 hours times 360. For
		// example, Isyak at 20:30 gives 90 + 20.5/24*360 = 397.5 degrees. Markers from Syuruk
		// through Subuh use -90 with the clock_solat_time drawable instead.
		myCanvas.rotate(deg_offset+90+ (((float)solatcalc.HourIsyak + (float)solatcalc.MinuteIsyak / 60)
				/ (float)24)
				* 360,
				(float) x, (float) y);

		Drawable d2=r.getDrawable(R.drawable.clock_solat_time2);
		int w=d2.getIntrinsicWidth();
		int h=d2.getIntrinsicHeight();
		d2.setBounds(x-w/2,y-h/2,x+w/2,y+h/2);
		d2.draw(myCanvas);
		
		// arc from Maghrib to Isyak
		double fajr_hour = 0, fajr_minute = 0;
		double fajr_to_syuruk = 0;
		// Maghrib and Isyak are seconds of the day. When Isyak is not after Maghrib, a full day of
		// 86400 s is added so the interval stays positive.
		if (solatcalc.Isyak > solatcalc.Maghrib)fajr_to_syuruk = solatcalc.Isyak - solatcalc.Maghrib;
		else fajr_to_syuruk = solatcalc.Isyak + 24*3600 - solatcalc.Maghrib;
		
		fajr_hour = Math.floor(fajr_to_syuruk/ 3600);
		fajr_minute = Math.floor(fajr_to_syuruk / 60)- Math.floor(fajr_to_syuruk / 3600) * 60;

		int back_color = 0;
		// Theme colours: theme_type 0 to 5 select fixed palettes, and any other value falls
		// through to the final else colour.
		if (theme_type==0)back_color = Color.rgb(92,48,24);
		else if (theme_type==1)back_color = Color.rgb(24,48,92);
		else if (theme_type==2)back_color = Color.rgb(24,92,48);
		else if (theme_type==3)back_color = Color.rgb(92,24,48);
		else if (theme_type==4)back_color = Color.rgb(48,24,92);
		else if (theme_type==5)back_color = Color.rgb(48,92,24);
		else back_color = Color.rgb(75,0,130);
		
		myPaint.setAntiAlias(true);
		myPaint.setStyle(Paint.Style.FILL);
		RectF arc_rect = new RectF(circle_width, circle_width, dwidth-circle_width, dheight-circle_width);

		int jakim_color = 0;
		if (theme_type==0)jakim_color = Color.rgb(192,96,0);
		else if (theme_type==1)jakim_color = Color.rgb(0,96,192);
		else if (theme_type==2)jakim_color = Color.rgb(0,192,96);
		else if (theme_type==3)jakim_color = Color.rgb(192,0,96);
		else if (theme_type==4)jakim_color = Color.rgb(96,0,192);
		else if (theme_type==5)jakim_color = Color.rgb(96,192,0);
		else jakim_color = Color.rgb(255,0,0);

		// The colour stays solid out to 88% of the radius and then fades to transparent at the
		// rim, which softens the arc's outer edge.
		int[] dialcolor = { jakim_color, jakim_color, Color.TRANSPARENT };
		float[] dialpositions2 = { 0, .88f, 1 };
		RadialGradient dialgradient2 = 
				new RadialGradient(arc_rect.centerX(), arc_rect.centerY(), Math.min(arc_rect.width(), arc_rect.height()) / 2, dialcolor, dialpositions2, Shader.TileMode.CLAMP);
		if(bwithshade){
			myPaint.setShader(dialgradient2);
			// The sweep is negative, so it runs counter-clockwise from the rotated zero. Minutes
			// come from floored seconds, so any part-minute is dropped. For example, 5460 s
			// becomes 1 h 31 min, a sweep of -22.75 degrees.
			myCanvas.drawArc(arc_rect, 0,(float) -(fajr_hour+fajr_minute/60)/24*360, true, myPaint);
			myPaint.setShader(null);
		}

		myCanvas.restore();

		int maghrib_color = 0;

		myCanvas.save();
		myCanvas.rotate( deg_offset+90+ (((float)solatcalc.HourMaghrib + (float)solatcalc.MinuteMaghrib / 60) / (float)24)* 360,
				(float) x, (float) y);
		
		d2=r.getDrawable(R.drawable.clock_solat_time2);
		w=d2.getIntrinsicWidth();
		h=d2.getIntrinsicHeight();
		d2.setBounds(x-w/2,y-h/2,x+w/2,y+h/2);
		d2.draw(myCanvas);

		// arc from Asar to Maghrib
		double lastthird_hour = 0, lastthird_minute = 0;
		// syuruk_subuh_offset is reused as a scratch interval for every arc below. The
		// Asar-to-Maghrib difference is not wrapped, so it assumes Maghrib comes after Asar on the
		// same day.
		syuruk_subuh_offset = solatcalc.Maghrib - solatcalc.Asar;
		lastthird_hour = Math.floor(syuruk_subuh_offset / 3600);
		lastthird_minute = Math.floor(syuruk_subuh_offset / 60) - Math
				.floor(syuruk_subuh_offset / 3600) * 60;
		
		myPaint.setStyle(Paint.Style.FILL);
		RectF lastthird_arc_rect = new RectF(circle_width, circle_width,
				dwidth - circle_width, dheight - circle_width);

		maghrib_color = 0;
		if (theme_type==0)maghrib_color = Color.rgb(255,128,0);
		else if (theme_type==1)maghrib_color = Color.rgb(0,128,255);
		else if (theme_type==2)maghrib_color = Color.rgb(0,255,128);
		else if (theme_type==3)maghrib_color = Color.rgb(255,0,128);
		else if (theme_type==4)maghrib_color = Color.rgb(128,0,255);
		else if (theme_type==5)maghrib_color = Color.rgb(128,255,0);
		else maghrib_color = Color.rgb(255,153,0);

		int[] dialcolor5 = { maghrib_color, maghrib_color, Color.TRANSPARENT };
		float[] dialpositions5 = { 0, .88f, 1 };
		RadialGradient dialgradient5 = 
		new RadialGradient(lastthird_arc_rect.centerX(), lastthird_arc_rect.centerY(), Math.min(lastthird_arc_rect.width(), lastthird_arc_rect.height()) / 2, dialcolor5, dialpositions5, Shader.TileMode.CLAMP);

		if(bwithshade){
			myPaint.setShader(dialgradient5);
			myCanvas.drawArc(lastthird_arc_rect, 0,(float) -(lastthird_hour+lastthird_minute/60)/24*360, true, myPaint);
			myPaint.setShader(null);
		
			// The bar from the centre to the rim blends the colours on either side of this
			// boundary, vertically across its 30 px height.
			LinearGradient line_dialgradient5 = new LinearGradient(0,y-15,0,y+15,maghrib_color, jakim_color, TileMode.CLAMP);
			myPaint.setShader(line_dialgradient5);
			myCanvas.drawRect(x, y-15, 2*x-30, y+15, myPaint);
			myPaint.setShader(null);
			myPaint.setColor(Color.rgb(255,255, 0));
		}
		myCanvas.restore();
		
		myCanvas.save();
		myCanvas.rotate( deg_offset+90+ (((float)solatcalc.HourAsar + (float)solatcalc.MinuteAsar / 60) / (float)24)* 360,
				(float) x, (float) y);
		
		d2=r.getDrawable(R.drawable.clock_solat_time2);
		w=d2.getIntrinsicWidth();
		h=d2.getIntrinsicHeight();
		d2.setBounds(x-w/2,y-h/2,x+w/2,y+h/2);
		d2.draw(myCanvas);

		// arc from Zohor to Asar
		double firstthird_hour = 0, firstthird_minute = 0;
		syuruk_subuh_offset = solatcalc.Asar - solatcalc.Zohor;
		firstthird_hour = Math.floor(syuruk_subuh_offset / 3600);
		firstthird_minute = Math.floor(syuruk_subuh_offset / 60)- Math.floor(syuruk_subuh_offset / 3600) * 60;

		myPaint.setAntiAlias(true);
		myPaint.setStyle(Paint.Style.FILL);
		RectF firstthird_arc_rect = new RectF(circle_width, circle_width, dwidth-circle_width, dheight-circle_width);

		int firstthird_color = 0;
		if (theme_type==0)firstthird_color = Color.rgb(255,160,0);
		else if (theme_type==1)firstthird_color = Color.rgb(0,160,255);
		else if (theme_type==2)firstthird_color = Color.rgb(0,255,160);
		else if (theme_type==3)firstthird_color = Color.rgb(255,0,160);
		else if (theme_type==4)firstthird_color = Color.rgb(160,0,255);
		else if (theme_type==5)firstthird_color = Color.rgb(160,255,0);
		else firstthird_color = Color.rgb(255, 255, 0);

		int dialcolor3[] = { firstthird_color, firstthird_color, Color.TRANSPARENT };
		float[] dialpositions3 = { 0, .88f, 1 };
		RadialGradient dialgradient3 = 
				new RadialGradient(firstthird_arc_rect.centerX(), firstthird_arc_rect.centerY(), Math.min(firstthird_arc_rect.width(), firstthird_arc_rect.height()) / 2, dialcolor3, dialpositions3, Shader.TileMode.CLAMP);
		if(bwithshade){
			myPaint.setShader(dialgradient3);
			myCanvas.drawArc(firstthird_arc_rect, 0,(float) -(firstthird_hour+firstthird_minute/60)/24*360, true, myPaint);
			myPaint.setShader(null);

			LinearGradient line_dialgradient5 = new LinearGradient(0,y-15,0,y+15,firstthird_color, maghrib_color, TileMode.CLAMP);
			myPaint.setShader(line_dialgradient5);
			myCanvas.drawRect(x, y-15, 2*x-30, y+15, myPaint);
			myPaint.setShader(null);
			myPaint.setColor(Color.rgb(255,255, 0));
		}
		myCanvas.restore();
		
		myCanvas.save();
		myCanvas.rotate( deg_offset + 90 + ((float)solatcalc.HourZohor + (float)solatcalc.MinuteZohor / (float)60)/ (float)24* 360,
				(float) x, (float) y);
			
		d2=r.getDrawable(R.drawable.clock_solat_time2);
		w=d2.getIntrinsicWidth();
		h=d2.getIntrinsicHeight();
		d2.setBounds(x-w/2,y-h/2,x+w/2,y+h/2);
		d2.draw(myCanvas);

		// arc from Syuruk to Zohor
		double zohor_hour = 0, zohor_minute = 0;
		syuruk_subuh_offset = solatcalc.Zohor - solatcalc.Syuruk;
		zohor_hour = Math.floor(syuruk_subuh_offset / 3600);
		zohor_minute = Math.floor(syuruk_subuh_offset / 60)- Math.floor(syuruk_subuh_offset / 3600) * 60;

		myPaint.setAntiAlias(true);
		myPaint.setStyle(Paint.Style.FILL);
		RectF zohor_arc_rect = new RectF(circle_width, circle_width, dwidth-circle_width, dheight-circle_width);

		int zohor_color = 0;
		if (theme_type == 0) zohor_color = Color.rgb(255,128,0);
		else if (theme_type == 1) zohor_color = Color.rgb(0, 128, 255);
		else if (theme_type == 2) zohor_color = Color.rgb(0, 255, 128);
		else if (theme_type == 3) zohor_color = Color.rgb(255, 0, 128);
		else if (theme_type == 4) zohor_color = Color.rgb(128, 0, 255);
		else if (theme_type == 5) zohor_color = Color.rgb(128, 255, 0);
		else zohor_color = Color.rgb(0,255,0);

		int dialcolor2[] = { zohor_color, zohor_color, Color.TRANSPARENT };
		float[] dialpositions2_ = { 0, .88f, 1 };
		RadialGradient dialgradient2_ = 
				new RadialGradient(zohor_arc_rect.centerX(), zohor_arc_rect.centerY(), Math.min(zohor_arc_rect.width(), zohor_arc_rect.height()) / 2, dialcolor2, dialpositions2_, Shader.TileMode.CLAMP);
		if (bwithshade){
			myPaint.setShader(dialgradient2_);
			myCanvas.drawArc(zohor_arc_rect, 0,(float) -(zohor_hour+zohor_minute/60)/24*360, true, myPaint);
			myPaint.setShader(null);
	
			LinearGradient line_dialgradient3 = new LinearGradient(0,y-15,0,y+15,zohor_color, firstthird_color, TileMode.CLAMP);
			myPaint.setShader(line_dialgradient3);
			myCanvas.drawRect(x, y-15, 2*x-30, y+15, myPaint);
			myPaint.setShader(null);
		}
		myPaint.setColor(Color.rgb(255,255, 0));
		myCanvas.restore();

		myCanvas.save();
		// Syuruk and Subuh are drawn at -90 instead of +90, and their arcs start at 180. That is
		// the same placement expressed from the opposite side, which keeps the artwork of
		// clock_solat_time the right way up.
		myCanvas.rotate( deg_offset-90+ (((float)solatcalc.HourSyuruk + (float)solatcalc.MinuteSyuruk / (float)60) / (float)24)* 360,
				(float) x, (float) y);
		
		d2=r.getDrawable(R.drawable.clock_solat_time);
		w=d2.getIntrinsicWidth();
		h=d2.getIntrinsicHeight();
		d2.setBounds(x-w/2,y-h/2,x+w/2,y+h/2);
		d2.draw(myCanvas);

		// arc from Subuh to Syuruk
		double syuruk_hour = 0, syuruk_minute = 0;
		syuruk_subuh_offset = solatcalc.Syuruk - solatcalc.Subuh;
		syuruk_hour = Math.floor(syuruk_subuh_offset / 3600);
		syuruk_minute = Math.floor(syuruk_subuh_offset / 60)- Math.floor(syuruk_subuh_offset / 3600) * 60;
		
		myPaint.setAntiAlias(true);
		myPaint.setStyle(Paint.Style.FILL);
		RectF syuruk_arc_rect = new RectF(circle_width, circle_width, dwidth-circle_width, dheight-circle_width);

		int syuruk_color = 0;
		if (theme_type == 0)syuruk_color = Color.rgb(192, 96, 0);
		else if (theme_type == 1)syuruk_color = Color.rgb(0, 96, 192);
		else if (theme_type == 2)syuruk_color = Color.rgb(0, 192, 96);
		else if (theme_type == 3)syuruk_color = Color.rgb(192, 0, 96);
		else if (theme_type == 4)syuruk_color = Color.rgb(96, 0, 192);
		else if (theme_type == 5)syuruk_color = Color.rgb(96, 192, 0);
		else syuruk_color = Color.rgb(0, 255, 255);
		
		int dialcolor4[] = { syuruk_color, syuruk_color, Color.TRANSPARENT };
		float[] dialpositions4 = { 0, .88f, 1 };
		RadialGradient dialgradient4 = 
				new RadialGradient(syuruk_arc_rect.centerX(), syuruk_arc_rect.centerY(), Math.min(syuruk_arc_rect.width(), syuruk_arc_rect.height()) / 2, dialcolor4, dialpositions4, Shader.TileMode.CLAMP);
		if (bwithshade) {
			myPaint.setShader(dialgradient4);
			myCanvas.drawArc(syuruk_arc_rect, 180,(float) -(syuruk_hour+syuruk_minute/60)/24*360, true, myPaint);
			myPaint.setShader(null);

			LinearGradient line_dialgradient1 = new LinearGradient(0,y-15,0,y+15,zohor_color, syuruk_color, TileMode.CLAMP);
			myPaint.setShader(line_dialgradient1);
			myCanvas.drawRect(30, y-15, x, y+15, myPaint);
			myPaint.setShader(null);
		}
		myPaint.setColor(Color.rgb(255,255, 0));
		myCanvas.restore();

		// colour at the end of the night arc, used for the line at Isyak
		int subuh_line_color;
		// Theme types 0 to 5 draw a single night arc from Isyak to Subuh. Any other type splits
		// the night at Tahajud into two arcs with separate colours.
		if (theme_type<=5) {
			
		myCanvas.save();
		myCanvas.rotate( deg_offset-90+ (((float)solatcalc.HourSubuh + (float)solatcalc.MinuteSubuh / (float)60) / (float)24)* 360,
				(float) x, (float) y);
		
		d2=r.getDrawable(R.drawable.clock_solat_time);
		w=d2.getIntrinsicWidth();
		h=d2.getIntrinsicHeight();
		d2.setBounds(x-w/2,y-h/2,x+w/2,y+h/2);
		d2.draw(myCanvas);

		// arc from Isyak to Subuh
		double fifthfoot_left_hour = 0, fifthfoot_left_minute = 0;
		syuruk_subuh_offset = 0;
		// The night interval usually spans midnight, so 86400 s is added when Subuh is numerically
		// before Isyak. For example, Isyak 20:30 to Subuh 05:50 gives 9 h 20 min.
		if (solatcalc.Subuh > solatcalc.Isyak)
			syuruk_subuh_offset = solatcalc.Subuh - solatcalc.Isyak;
		else
			syuruk_subuh_offset = 24 * 3600 + solatcalc.Subuh
					- solatcalc.Isyak;
		fifthfoot_left_hour = Math.floor(syuruk_subuh_offset / 3600);
		fifthfoot_left_minute = Math.floor(syuruk_subuh_offset / 60)- Math.floor(syuruk_subuh_offset / 3600) * 60;

		myPaint.setAntiAlias(true);
		myPaint.setStyle(Paint.Style.FILL);
		RectF fifthfoot_left_arc_rect = new RectF(circle_width, circle_width, dwidth-circle_width, dheight-circle_width);
		
		int fifthfoot_left_color = 0;

		if (theme_type == 0)fifthfoot_left_color = Color.rgb(92, 48, 24);
		else if (theme_type == 1)fifthfoot_left_color = Color.rgb(24, 48, 92);
		else if (theme_type == 2)fifthfoot_left_color = Color.rgb(24, 92, 48);
		else if (theme_type == 3)fifthfoot_left_color = Color.rgb(92, 24, 48);
		else if (theme_type == 4)fifthfoot_left_color = Color.rgb(48, 24, 92);
		else if (theme_type == 5)fifthfoot_left_color = Color.rgb(48, 92, 24);
		else fifthfoot_left_color = Color.rgb(75,0,130);

		int dialcolor_fifthfoot_left[] = { fifthfoot_left_color, fifthfoot_left_color, Color.TRANSPARENT };
		float[] dialpositions_fifthfoot_left = { 0, .88f, 1 };
		RadialGradient dialgradient_fifthfoot_left = 
				new RadialGradient(fifthfoot_left_arc_rect.centerX(), fifthfoot_left_arc_rect.centerY(), Math.min(fifthfoot_left_arc_rect.width(), fifthfoot_left_arc_rect.height()) / 2, dialcolor_fifthfoot_left, dialpositions_fifthfoot_left, Shader.TileMode.CLAMP);
		if (bwithshade) {
			myPaint.setShader(dialgradient_fifthfoot_left);
			myCanvas.drawArc(fifthfoot_left_arc_rect, 180,(float) -(fifthfoot_left_hour+fifthfoot_left_minute/60)/24*360, true, myPaint);
			myPaint.setShader(null);

			LinearGradient line_dialgradient_fifthfoot_left = new LinearGradient(0,y-15,0,y+15,syuruk_color, fifthfoot_left_color, TileMode.CLAMP);
			myPaint.setShader(line_dialgradient_fifthfoot_left);
			myCanvas.drawRect(30, y-15, x, y+15, myPaint);
			myPaint.setShader(null);
			myPaint.setStyle(Paint.Style.FILL);
		}
		myPaint.setColor(Color.rgb(255,255, 0));
		myCanvas.restore();
		// subuh_line_color records the colour at the end of the night arc. The Isyak boundary bar
		// is drawn only after both branches, because until then this colour is not known.
		subuh_line_color = fifthfoot_left_color;
		} else {
			myCanvas.save();
			myCanvas.rotate( deg_offset-90+ (((float)solatcalc.HourSubuh + (float)solatcalc.MinuteSubuh / (float)60) / (float)24)* 360,
					(float) x, (float) y);
			
			d2=r.getDrawable(R.drawable.clock_solat_time);
			w=d2.getIntrinsicWidth();
			h=d2.getIntrinsicHeight();
			d2.setBounds(x-w/2,y-h/2,x+w/2,y+h/2);
			d2.draw(myCanvas);

			// arc from Tahajud to Subuh
			double fifthfoot_left_hour = 0, fifthfoot_left_minute = 0;
			syuruk_subuh_offset = 0;
			// This wraps past midnight when Tahajud is at or after Subuh in seconds of the day.
			if (solatcalc.Tahajud < solatcalc.Subuh) syuruk_subuh_offset = solatcalc.Subuh - solatcalc.Tahajud;
			else syuruk_subuh_offset = 24 * 3600 + solatcalc.Subuh - solatcalc.Tahajud;
			
			fifthfoot_left_hour = Math.floor(syuruk_subuh_offset / 3600);
			fifthfoot_left_minute = Math.floor(syuruk_subuh_offset / 60)- Math.floor(syuruk_subuh_offset / 3600) * 60;
			
			myPaint.setAntiAlias(true);
			myPaint.setStyle(Paint.Style.FILL);
			RectF fifthfoot_left_arc_rect = new RectF(circle_width, circle_width, dwidth-circle_width, dheight-circle_width);

			int fifthfoot_left_color = 0;

			if (theme_type == 0)fifthfoot_left_color = Color.rgb(92, 48, 24);
			else if (theme_type == 1)fifthfoot_left_color = Color.rgb(24, 48, 92);
			else if (theme_type == 2)fifthfoot_left_color = Color.rgb(24, 92, 48);
			else if (theme_type == 3)fifthfoot_left_color = Color.rgb(92, 24, 48);
			else if (theme_type == 4)fifthfoot_left_color = Color.rgb(48, 24, 92);
			else if (theme_type == 5)fifthfoot_left_color = Color.rgb(48, 92, 24);
			else fifthfoot_left_color = Color.rgb(255 ,0 , 255);

			int dialcolor_fifthfoot_left[] = { fifthfoot_left_color, fifthfoot_left_color, Color.TRANSPARENT };
			float[] dialpositions_fifthfoot_left = { 0, .88f, 1 };
			RadialGradient dialgradient_fifthfoot_left = 
					new RadialGradient(fifthfoot_left_arc_rect.centerX(), fifthfoot_left_arc_rect.centerY(), Math.min(fifthfoot_left_arc_rect.width(), fifthfoot_left_arc_rect.height()) / 2, dialcolor_fifthfoot_left, dialpositions_fifthfoot_left, Shader.TileMode.CLAMP);
			if(bwithshade){
				myPaint.setShader(dialgradient_fifthfoot_left);
				myCanvas.drawArc(fifthfoot_left_arc_rect, 180,(float) -(fifthfoot_left_hour+fifthfoot_left_minute/60)/24*360, true, myPaint);
				myPaint.setShader(null);

				LinearGradient line_dialgradient_fifthfoot_left = new LinearGradient(0,y-15,0,y+15,syuruk_color, fifthfoot_left_color, TileMode.CLAMP);
				myPaint.setShader(line_dialgradient_fifthfoot_left);
				myCanvas.drawRect(30, y-15, x, y+15,myPaint);
				myPaint.setShader(null);
			}
			myPaint.setStyle(Paint.Style.FILL);
			myPaint.setColor(Color.rgb(255,255, 0));
			myCanvas.restore();

			myCanvas.save();
			myCanvas.rotate( deg_offset-90+ (((float)solatcalc.TahajudHour + (float)solatcalc.TahajudMinute / 60)
					/ (float)24)
					* 360,
				(float) x, (float) y);
		
			d2=r.getDrawable(R.drawable.clock_solat_time);
			w=d2.getIntrinsicWidth();
			h=d2.getIntrinsicHeight();
			d2.setBounds(x-w/2,y-h/2,x+w/2,y+h/2);
			d2.draw(myCanvas);

			// arc from Isyak to Tahajud
			double fifthfoot_left_hour_ = 0, fifthfoot_left_minute_ = 0;
			syuruk_subuh_offset = 0;
			if (solatcalc.Tahajud > solatcalc.Isyak)
				syuruk_subuh_offset = solatcalc.Tahajud - solatcalc.Isyak;
			else
				syuruk_subuh_offset = 24 * 3600 + solatcalc.Tahajud
						- solatcalc.Isyak;
			fifthfoot_left_hour_ = Math.floor(syuruk_subuh_offset / 3600);
			fifthfoot_left_minute_ = Math.floor(syuruk_subuh_offset / 60)
					- Math.floor(syuruk_subuh_offset / 3600) * 60;

			myPaint.setAntiAlias(true);
			myPaint.setStyle(Paint.Style.FILL);
			RectF fifthfoot_left_arc_rect_ = new RectF(circle_width,
						circle_width, dwidth - circle_width, dheight
								- circle_width);
			
			int fifthfoot_left_color_ = 0;

			if (theme_type == 0)
				fifthfoot_left_color_ = Color.rgb(92, 48, 24);
			else if (theme_type == 1)
				fifthfoot_left_color_ = Color.rgb(24, 48, 92);
			else if (theme_type == 2)
				fifthfoot_left_color_ = Color.rgb(24, 92, 48);
			else if (theme_type == 3)
				fifthfoot_left_color_ = Color.rgb(92, 24, 48);
			else if (theme_type == 4)
				fifthfoot_left_color_ = Color.rgb(48, 24, 92);
			else if (theme_type == 5)
				fifthfoot_left_color_ = Color.rgb(48, 92, 24);
			else
				fifthfoot_left_color_ = Color.rgb(75, 0, 130);

			int dialcolor_fifthfoot_left_[] = { fifthfoot_left_color_,
					fifthfoot_left_color_, Color.TRANSPARENT };
			float[] dialpositions_fifthfoot_left_ = { 0, .88f, 1 };
			RadialGradient dialgradient_fifthfoot_left_ = 
					new RadialGradient(
							fifthfoot_left_arc_rect_.centerX(),
							fifthfoot_left_arc_rect_.centerY(),
							Math.min(fifthfoot_left_arc_rect_.width(),
									fifthfoot_left_arc_rect_.height()) / 2,
							dialcolor_fifthfoot_left_,
							dialpositions_fifthfoot_left_, Shader.TileMode.CLAMP);
			if (bwithshade) {
				myPaint.setShader(dialgradient_fifthfoot_left_);
				myCanvas.drawArc(fifthfoot_left_arc_rect_, 180, (float) -(fifthfoot_left_hour_
							+ fifthfoot_left_minute_ / 60) / 24 * 360, true, myPaint);
				myPaint.setShader(null);

				LinearGradient line_dialgradient_fifthfoot_left_ = 
						new LinearGradient(0, y - 15, 0, y + 15, fifthfoot_left_color,
								fifthfoot_left_color_, TileMode.CLAMP);
				myPaint.setShader(line_dialgradient_fifthfoot_left_);
				myCanvas.drawRect(30, y - 15, x, y + 15, myPaint);
				myPaint.setShader(null);
			}
			myPaint.setStyle(Paint.Style.FILL);
			myPaint.setColor(Color.rgb(255, 255, 0));
			myCanvas.restore();
			subuh_line_color = fifthfoot_left_color_;
		}
		
		// The Isyak boundary bar is drawn last among the arcs so it sits on top of the night arc's
		// fill.
		myCanvas.save();
		myCanvas.rotate( deg_offset+90+ (((float)solatcalc.HourIsyak + (float)solatcalc.MinuteIsyak / 60)
				/ (float)24)
				* 360,
				(float) x, (float) y);
		if(bwithshade){
			LinearGradient line_dialgradient3 = new LinearGradient(0,y-15,0,y+15,jakim_color, subuh_line_color, TileMode.CLAMP);
			myPaint.setShader(line_dialgradient3);
			myCanvas.drawRect(x, y-15, 2*x-30, y+15, myPaint);
			myPaint.setShader(null);
		}
		myCanvas.restore();
			
		myPaint.setStrokeWidth(1);
		myPaint.setStyle(Paint.Style.FILL);
		myPaint.setColor(Color.rgb(0, 162, 232));
		
		Drawable d3=r.getDrawable(R.drawable.clock_hour_step);
				
		// Four hour-step marks are drawn at 90-degree intervals.
		for (int i = 0; i < 4; i++) {
			myCanvas.save();
			myCanvas.rotate(deg_offset+((float) i) / ((float) 4) * 360,(float) x, (float) y);
		
			w=d3.getIntrinsicWidth();
			h=d3.getIntrinsicHeight();
			d3.setBounds(x-w/2,y-h/2,x+w/2,y+h/2);
			d3.draw(myCanvas);
			
			myCanvas.restore();
		}
		myPaint.setStyle(Paint.Style.FILL);
		myPaint.setColor(Color.WHITE);
		myPaint.setColor(Color.WHITE);
		if (Orientation==2)myPaint.setTextSize(24);
		else myPaint.setTextSize(24);
		myPaint.setColor(Color.GREEN);
		if ((theme_type == 2)||(theme_type == 5))
			myPaint.setColor(Color.BLUE);
		myPaint.setStyle(Paint.Style.FILL);

		// labels are drawn on a mirrored copy in anti-clockwise mode
		Bitmap mybitmap_;
		Canvas myCanvas_ = myCanvas;
		if (prefAntiClockWise){
			mybitmap_ = flip(mybitmap);
			myCanvas_ = new Canvas(mybitmap_);
		} else
			mybitmap_ = mybitmap;
		myCanvas_.save();
		if (prefAntiClockWise)
			myCanvas_.rotate(360-(deg_offset+90+ (((float)solatcalc.HourIsyak + (float)solatcalc.MinuteIsyak / 60)
			/ (float)24)
			* 360),
			(float) x, (float) y);
		else
			myCanvas_.rotate(deg_offset+90+ (((float)solatcalc.HourIsyak + (float)solatcalc.MinuteIsyak / 60)
				/ (float)24)
				* 360,
				(float) x, (float) y);

		d2=r.getDrawable(R.drawable.clock_solat_time2);
		w=d2.getIntrinsicWidth();
		h=d2.getIntrinsicHeight();
		d2.setBounds(x-w/2,y-h/2,x+w/2,y+h/2);
		d2.draw(myCanvas_);

		// nDrawStyle1 equal to 0 turns on the name and time labels. With any other value, only the
		// markers and next-prayer dots are drawn.
		if (nDrawStyle1==0){
		myPaint.setColor(Color.rgb(0, 0, 64));
		myPaint.setAlpha(178);

		String prayer_string_isyak = get_language("Isyak",bjakim);
			
		// The box is sized to the wider of the prayer name and its time text. myRect is
		// re-measured with the name only if the name is wider; otherwise it already holds the time
		// bounds.
		myPaint.getTextBounds(prayer_string_isyak, 0, prayer_string_isyak.length(),myRect);
			
		int t0 = myRect.width();
		myPaint.getTextBounds(solatcalc.JakimIsyak, 0, solatcalc.JakimIsyak.length(), myRect);
		if (t0>myRect.width()){
			myPaint.getTextBounds(prayer_string_isyak, 0, prayer_string_isyak.length(),myRect);
		}
		
		if (!prefAntiClockWise) {
			myCanvas_.drawRoundRect(
					new RectF(x + x - 18 - (myRect.width()),
							y - 5 - myRect.height(), x + x - 13,
							y + 7 + myRect.height()), 6, 6, myPaint);

			myPaint.setAlpha(255);
			
			// The name is drawn twice, first in dark grey offset by 2 px and then in colour, which
			// produces a drop shadow.
			myPaint.setColor(Color.rgb(32, 32, 32));
	
			myCanvas_.drawText(prayer_string_isyak, x + x - 13- (myRect.width()), y + 1, myPaint);
			
			if ((theme_type == 2)||(theme_type == 5)) {
				myPaint.setColor(Color.YELLOW);
			} else {
				myPaint.setColor(Color.rgb(0,255,0));
			}
	
			myCanvas_.drawText(prayer_string_isyak, x + x -15- (myRect.width()), y - 2, myPaint);
			
			myPaint.setColor(Color.WHITE);
			myPaint.getTextBounds(solatcalc.JakimIsyak,0, solatcalc.JakimIsyak.length(), myRect);
			myCanvas_.drawText(solatcalc.JakimIsyak, x + x-15- (myRect.width()), y + 2 + myRect.height(), myPaint);
		} else {
			myCanvas_.drawRoundRect(
					new RectF(x + 15 - x, y - 3 - myRect.height(),
							x + 18 - x + myRect.width(), y + 5 + myRect.height()), 6, 6,
					myPaint);

			myPaint.setAlpha(255);
			
			myPaint.setColor(Color.rgb(32, 32, 32));
			myCanvas_.drawText(prayer_string_isyak, 15 + 2, y + 1, myPaint);
			
			if ((theme_type == 2)||(theme_type == 5)) {
				myPaint.setColor(Color.YELLOW);
			} else {
				myPaint.setColor(Color.rgb(0,255,0));
			}

			myCanvas_.drawText(prayer_string_isyak, 15, y - 2,	myPaint);
			myPaint.setColor(Color.WHITE);
			myPaint.getTextBounds(solatcalc.JakimIsyak,0, solatcalc.JakimIsyak.length(), myRect);
			myCanvas_.drawText(solatcalc.JakimIsyak,15, y + 2 + myRect.height(), myPaint);
		}
		}
	
		if ((theme_type == 2)||(theme_type == 5)) {
			myPaint.setColor(Color.BLUE);
		}else
			myPaint.setColor(Color.GREEN);

		myPaint.setStyle(Paint.Style.FILL);
		
		// marker for the next prayer time (Isyak)
		if (solatcalc.next_waktu == 7){
			int next_color = 0;
			next_color = solatcalc.next_color;
			// Without shading, this writes black back into solatcalc.next_color, so the change
			// lasts beyond this call. next_color itself is never read.
			if (!bwithshade)solatcalc.next_color = Color.rgb(0, 0, 0);
			myPaint.setColor(solatcalc.next_color);
			// The dot sits 8 px inside the rim on the side the rotated label faces. On the
			// mirrored canvas that is the left edge.
			if (prefAntiClockWise)
				myCanvas_.drawCircle(x - (x -8), y, 6, myPaint);
			else myCanvas_.drawCircle(x+x - 8, y, 6, myPaint);
		}

		myCanvas_.restore();
		myPaint.setColor(Color.WHITE);
		myCanvas_.save();
		if (prefAntiClockWise)
			myCanvas_.rotate(360-(deg_offset+90+ (((float)solatcalc.HourMaghrib + (float)solatcalc.MinuteMaghrib / 60)
					/ (float)24)
					* 360),
					(float) x, (float) y);
		else
			myCanvas_.rotate(deg_offset+90+ (((float)solatcalc.HourMaghrib + (float)solatcalc.MinuteMaghrib / 60)
					/ (float)24)
					* 360,
					(float) x, (float) y);
		d2=r.getDrawable(R.drawable.clock_solat_time);
		w=d2.getIntrinsicWidth();
		h=d2.getIntrinsicHeight();
		d2.setBounds(x-w/2,y-h/2,x+w/2,y+h/2);
		d2.draw(myCanvas_);
		
		if (nDrawStyle1==0){
		// When h_m is 9, the Maghrib label reads "Break-fast". That text goes through get_language
		// twice.
		String prayer_string_maghrib = get_language((solatcalc.h_m==9) ? get_language("Break-fast",bjakim) : "Maghrib",bjakim);
		myPaint.getTextBounds(prayer_string_maghrib, 0, prayer_string_maghrib.length(), myRect);
		int t0 = myRect.width();
		
		myPaint.getTextBounds(solatcalc.JakimMaghrib, 0, solatcalc.JakimMaghrib.length(), myRect);
		if (t0>myRect.width()) {
			myPaint.getTextBounds(prayer_string_maghrib, 0, prayer_string_maghrib.length(), myRect);
		}
			
		if (prefAntiClockWise) {
			myPaint.setColor(Color.rgb(0, 0, 64));
			myPaint.setAlpha(178);
			myCanvas_.drawRoundRect(
					new RectF(x + 15 - x, y - 3 - myRect.height(),
							x + 20 - x + myRect.width(), y + 5 + myRect.height()), 6, 6,
					myPaint);
			
			myPaint.setAlpha(255);
			
			if (((theme_type == 2)||(theme_type == 5))) {
				myPaint.setColor(Color.YELLOW);
			} else {
				myPaint.setColor(Color.rgb(0,255,0));
			}
			
			myCanvas_.drawText(prayer_string_maghrib, 15, y - 3, myPaint);
			
			myPaint.getTextBounds(solatcalc.JakimMaghrib,0, solatcalc.JakimMaghrib.length(), myRect);
			myPaint.setColor(Color.WHITE);
			myCanvas_.drawText(solatcalc.JakimMaghrib, 15, y + 4 + myRect.height(), myPaint);
		} else {
			myPaint.setColor(Color.rgb(0, 0, 64));
			myPaint.setAlpha(178);

			myCanvas_.drawRoundRect(new RectF(x + x - 20- (myRect.width()),
					y - 3 - myRect.height(), x + x - 13,
					y + 3 + myRect.height()), 6, 6, myPaint);
			
			myPaint.setAlpha(255);
			if ((theme_type == 2)||(theme_type == 5)) {
				myPaint.setColor(Color.YELLOW);
			} else {
				myPaint.setColor(Color.rgb(0,255,0));
			}

			myPaint.getTextBounds(prayer_string_maghrib, 0,
					prayer_string_maghrib.length(), myRect);
			myCanvas_.drawText(prayer_string_maghrib, x + x - 18- (myRect.width()), y - 3, myPaint);
			myPaint.getTextBounds(solatcalc.JakimMaghrib,0, solatcalc.JakimMaghrib.length(), myRect);
			myPaint.setColor(Color.WHITE);
			myCanvas_.drawText(solatcalc.JakimMaghrib, x + x - 18- (myRect.width()), y + 4 + myRect.height(), myPaint);
		}
		}

		if ((theme_type == 2)||(theme_type == 5)) {
			myPaint.setColor(Color.BLUE);
		}else
			myPaint.setColor(Color.GREEN);

		myPaint.setStyle(Paint.Style.FILL);
		
		// marker for the next prayer time (Maghrib)
		if (solatcalc.next_waktu == 6){
			int next_color = 0;
			next_color = solatcalc.next_color;
			if (!bwithshade)solatcalc.next_color = Color.rgb(0, 0, 0);

			myPaint.setColor(solatcalc.next_color);
			if (prefAntiClockWise)
				myCanvas_.drawCircle(x - (x -8), y, 6, myPaint);
			else myCanvas_.drawCircle(x+x - 8, y, 6, myPaint);
		}

		myCanvas_.restore();
		myPaint.setColor(Color.WHITE);
		myCanvas_.save();
		if (prefAntiClockWise)
			myCanvas_.rotate(360-(deg_offset+90+ (((float)solatcalc.HourAsar + (float)solatcalc.MinuteAsar / 60)
					/ (float)24)
					* 360),
					(float) x, (float) y);
		else
			myCanvas_.rotate(deg_offset+90+ (((float)solatcalc.HourAsar + (float)solatcalc.MinuteAsar / 60)
					/ (float)24)
					* 360,
					(float) x, (float) y);
		
		d2=r.getDrawable(R.drawable.clock_solat_time2);
		w=d2.getIntrinsicWidth();
		h=d2.getIntrinsicHeight();
		d2.setBounds(x-w/2,y-h/2,x+w/2,y+h/2);
		d2.draw(myCanvas_);

		if (nDrawStyle1==0){
		String prayer_string_asar = get_language("Asar",bjakim);
		myPaint.getTextBounds(prayer_string_asar, 0, prayer_string_asar.length(), myRect);
		
		int t0 = myRect.width();
		myPaint.getTextBounds(solatcalc.JakimAsar, 0, solatcalc.JakimAsar.length(), myRect);
		if (t0>myRect.width()) {
			myPaint.getTextBounds(prayer_string_asar, 0, prayer_string_asar.length(), myRect);
		}

		Rect xb = new Rect();
		if (prefAntiClockWise) {
			myPaint.setColor(Color.rgb(0, 0, 64));
			myPaint.setAlpha(178);
			myCanvas_.drawRoundRect(new RectF(15, y - 5 - myRect.height(),
					myRect.width() + 22, y + 5 + myRect.height()), 6,6, myPaint);
			myPaint.setAlpha(255);
			if ((theme_type == 2)||(theme_type == 5)) {
				myPaint.setColor(Color.YELLOW);
			} else {
				myPaint.setColor(Color.rgb(0,255,0));
			}

			myCanvas_.drawText(prayer_string_asar, 18, y- 3, myPaint);
	
			myPaint.getTextBounds(solatcalc.JakimAsar,0, solatcalc.JakimAsar.length(), myRect);
			myPaint.setColor(Color.WHITE);
			myCanvas_.drawText(solatcalc.JakimAsar, 17, y + 3 + myRect.height(), myPaint);
		} else {
			myPaint.setColor(Color.rgb(0, 0, 64));
			myPaint.setAlpha(178);
			myCanvas_.drawRoundRect(new RectF(x + x - 20- (myRect.width()),
					y - 5 - myRect.height(), x + x - 13,
					y + 5 + myRect.height()), 6,6, myPaint);
			myPaint.setAlpha(255);
			myPaint.getTextBounds(prayer_string_asar, 0,prayer_string_asar.length(), myRect);
			if ((theme_type == 2)||(theme_type == 5)) {
				myPaint.setColor(Color.YELLOW);
			} else {
				myPaint.setColor(Color.rgb(0,255,0));
			}

			myCanvas_.drawText(prayer_string_asar, x + x- 18- (myRect.width()), y-3, myPaint);
			myPaint.getTextBounds(solatcalc.JakimAsar,0,solatcalc.JakimAsar.length(), myRect);
			myPaint.setColor(Color.WHITE);
			myCanvas_.drawText(solatcalc.JakimAsar, x + x - 19- (myRect.width()), y + 3 + myRect.height(),myPaint);
		}
		}

		if ((theme_type == 2)||(theme_type == 5)) {
			myPaint.setColor(Color.BLUE);
		}else
			myPaint.setColor(Color.GREEN);

		myPaint.setStyle(Paint.Style.FILL);
		
		// marker for the next prayer time (Asar)
		if (solatcalc.next_waktu == 5){
			int next_color = 0;
			next_color = solatcalc.next_color;
			if (!bwithshade)solatcalc.next_color = Color.rgb(0, 0, 0);
			myPaint.setColor(solatcalc.next_color);
			if (prefAntiClockWise)
				myCanvas_.drawCircle(x - (x -8), y, 6, myPaint);
			else myCanvas_.drawCircle(x+x - 8, y, 6, myPaint);
		}

		myCanvas_.restore();
		myPaint.setColor(Color.WHITE);
		myCanvas_.save();
		// Zohor on the mirrored canvas uses 180 minus the angle, unlike the other labels, so its
		// label stays on the same rotated side as the non-mirrored layout.
		if (prefAntiClockWise)
			myCanvas_.rotate(180-(deg_offset+90+ (((float)solatcalc.HourZohor + (float)solatcalc.MinuteZohor / 60)
					/ (float)24)
					* 360),
					(float) x, (float) y);
		else
			myCanvas_.rotate(deg_offset+90+ (((float)solatcalc.HourZohor + (float)solatcalc.MinuteZohor / 60)
					/ (float)24)
					* 360,
					(float) x, (float) y);
		
		d2=r.getDrawable(R.drawable.clock_solat_time2);
		w=d2.getIntrinsicWidth();
		h=d2.getIntrinsicHeight();
		d2.setBounds(x-w/2,y-h/2,x+w/2,y+h/2);
		d2.draw(myCanvas_);

		if (nDrawStyle1==0){
			String prayer_string_thoher = get_language("Zohor",bjakim); 
			// On Fridays the Zohor label is replaced by "Jumaat", judged by the day of week in
			// solatcalc.cal.
			if (solatcalc.cal.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
				// Zohor change to Jumaat because of Friday
				prayer_string_thoher = get_language("Jumaat",bjakim);
			}
			
			myPaint.getTextBounds(prayer_string_thoher, 0, prayer_string_thoher.length(), myRect);
			int t0 = myRect.width();
			myPaint.getTextBounds(solatcalc.JakimZohor, 0, solatcalc.JakimZohor.length(), myRect);
			if (t0>myRect.width()) {
				myPaint.getTextBounds(prayer_string_thoher, 0, prayer_string_thoher.length(), myRect);
			}
			myPaint.setColor(Color.rgb(0, 0, 64));
			myPaint.setAlpha(178);
			myCanvas_.drawRoundRect(new RectF(x + x - 28- (myRect.width()),
					y - 5 - myRect.height(), x + x - 13,
					y + 5 + myRect.height()), 6, 6, myPaint);
			myPaint.setAlpha(255);
			myPaint.getTextBounds(prayer_string_thoher, 0,
					prayer_string_thoher.length(), myRect);
			myPaint.setColor(Color.WHITE);
			if ((theme_type == 2)||(theme_type == 5)) {
				myPaint.setColor(Color.YELLOW);
			} else {
				myPaint.setColor(Color.rgb(0,255,0));
			}

			myPaint.getTextBounds(prayer_string_thoher, 0,
					prayer_string_thoher.length(), myRect);
			myCanvas_.drawText(prayer_string_thoher, x + x - 16- (myRect.width()), y - 2, myPaint);
			myPaint.getTextBounds(solatcalc.JakimZohor, 0,solatcalc.JakimZohor.length(), myRect);
			myPaint.setColor(Color.WHITE);
			myCanvas_.drawText(solatcalc.JakimZohor, x + x- 22- (myRect.width()), y + 2 + myRect.height(), myPaint);
		}
		if ((theme_type == 2)||(theme_type == 5)) {
			myPaint.setColor(Color.BLUE);
		}else
			myPaint.setColor(Color.GREEN);

		myPaint.setStyle(Paint.Style.FILL);
		
		// marker for the next prayer time (Zohor)
		if (solatcalc.next_waktu == 4){
			int next_color = 0;
			next_color = solatcalc.next_color;
			if (!bwithshade)solatcalc.next_color = Color.rgb(0, 0, 0);
			myPaint.setColor(solatcalc.next_color);
			if (prefAntiClockWise)
				myCanvas_.drawCircle(x+x - 8, y, 6, myPaint);
			else 
				myCanvas_.drawCircle(x+x - 8, y, 6, myPaint);
		}

		myCanvas_.restore();
		myPaint.setColor(Color.WHITE);
		myCanvas_.save();
		// Dhuha uses the -90 base, like Syuruk, and stacks its name above its time: the box spans
		// two text heights above y.
		if (prefAntiClockWise)
			myCanvas_.rotate(360-(deg_offset - 90+ (((float)solatcalc.DhuhaHour + (float)solatcalc.DhuhaMinute / 60) / (float)24)* 360),
					(float) x, (float) y);
		else
			myCanvas_.rotate(deg_offset - 90+ (((float)solatcalc.DhuhaHour + (float)solatcalc.DhuhaMinute / 60) / (float)24)* 360,
					(float) x, (float) y);

		d2=r.getDrawable(R.drawable.clock_solat_time);
		w=d2.getIntrinsicWidth();
		h=d2.getIntrinsicHeight();
		d2.setBounds(x-w/2,y-h/2,x+w/2,y+h/2);
		d2.draw(myCanvas_);

		if (nDrawStyle1==0){
			String prayer_string_dhuha = get_language("Dhuha",bjakim); 

			myPaint.getTextBounds(prayer_string_dhuha, 0, prayer_string_dhuha.length(), myRect);
			int t0 = myRect.width();
			myPaint.getTextBounds(solatcalc.DhuhaTime, 0, solatcalc.DhuhaTime.length(), myRect);
			if (t0>myRect.width()) {
				myPaint.getTextBounds(prayer_string_dhuha, 0,prayer_string_dhuha.length(), myRect);
			}
			
			if (prefAntiClockWise) {
				myPaint.setColor(Color.rgb(0, 0, 64));
				myPaint.setAlpha(178);
				myCanvas_.drawRoundRect(new RectF(x + x - 28- (myRect.width()),
						y - 5 - myRect.height()* 2 - 7, x + x - 13, y - 2), 6,6, myPaint);
				myPaint.setAlpha(255);
				myPaint.setColor(Color.WHITE);
				if ((theme_type == 2)||(theme_type == 5)) {
					myPaint.setColor(Color.YELLOW);
				} else {
					myPaint.setColor(Color.rgb(0,255,0));
				}

				myPaint.getTextBounds(prayer_string_dhuha, 0,prayer_string_dhuha.length(), myRect);
				myCanvas_.drawText(prayer_string_dhuha, x + x- 16- (myRect.width()), y - 2 - myRect.height()- 7, myPaint);
				myPaint.setColor(Color.WHITE);
				myPaint.getTextBounds(solatcalc.DhuhaTime, 0,solatcalc.DhuhaTime.length(), myRect);
				myCanvas_.drawText(solatcalc.DhuhaTime, x + x -22- (myRect.width()), y - 5, myPaint);
			} else {
				myPaint.setColor(Color.rgb(0, 0, 64));
				myPaint.setAlpha(178);
				int dhuha_left = x + 15 - x;
				myCanvas_.drawRoundRect(new RectF(dhuha_left, y - 3 - myRect.height()* 2 - 7, x + 18 - x + (myRect.width()), y- 2), 6,6, myPaint);
				
				myPaint.setAlpha(255);
				myPaint.setColor(Color.WHITE);
				if ((theme_type == 2)||(theme_type == 5)) {
					myPaint.setColor(Color.YELLOW);
				} else {
					myPaint.setColor(Color.rgb(0,255,0));
				}

				String prayer_string_dhuha2 = get_language("Dhuha",bjakim);
				myPaint.getTextBounds(prayer_string_dhuha2, 0, prayer_string_dhuha2.length(), myRect);
				int t1 = myRect.width();
				myPaint.getTextBounds(solatcalc.DhuhaTime, 0, solatcalc.DhuhaTime.length(), myRect);
				if (t1>myRect.width()) {
					myPaint.getTextBounds(prayer_string_dhuha2, 0, prayer_string_dhuha2.length(), myRect);
				}
				dhuha_left += 2;
				myCanvas_.drawText(prayer_string_dhuha2, dhuha_left, y - 1 - myRect.height()- 5, myPaint);
				myPaint.setColor(Color.WHITE);
				myCanvas_.drawText(solatcalc.DhuhaTime, dhuha_left, y - 6, myPaint);
			}
		}
		myPaint.setColor(Color.WHITE);
		if ((theme_type == 2)||(theme_type == 5)) {
			myPaint.setColor(Color.BLUE);
		}else
			myPaint.setColor(Color.GREEN);

		myPaint.setStyle(Paint.Style.FILL);
		
		// marker for the next prayer time (Dhuha)
		if (solatcalc.next_waktu == 8){
			int next_color = 0;
			next_color = solatcalc.next_color;
			if (!bwithshade)solatcalc.next_color = Color.rgb(0, 0, 0);
			myPaint.setColor(solatcalc.next_color);
			if (prefAntiClockWise)
				myCanvas_.drawCircle(x+x - 8, y, 6, myPaint);
			else 
				myCanvas_.drawCircle(x - (x -8), y, 6, myPaint);
		}

		myCanvas_.restore();
		myPaint.setColor(Color.WHITE);
		myCanvas_.save();
		if (prefAntiClockWise)
			myCanvas_.rotate(360-(deg_offset-90+ (((float)solatcalc.HourSyuruk + (float)solatcalc.MinuteSyuruk / 60)
					/ (float)24)
					* 360),
					(float) x, (float) y);
		else
			myCanvas_.rotate(deg_offset-90+ (((float)solatcalc.HourSyuruk + (float)solatcalc.MinuteSyuruk / 60)
					/ (float)24)
					* 360,
					(float) x, (float) y);
		
		d2=r.getDrawable(R.drawable.clock_solat_time);
		w=d2.getIntrinsicWidth();
		h=d2.getIntrinsicHeight();
		d2.setBounds(x-w/2,y-h/2,x+w/2,y+h/2);
		d2.draw(myCanvas_);

		if (nDrawStyle1==0){
			String prayer_string_syuruk = get_language("Syuruk",bjakim);
			myPaint.getTextBounds(prayer_string_syuruk, 0,prayer_string_syuruk.length(), myRect);

			int t0 = myRect.width();
			myPaint.getTextBounds(solatcalc.JakimSyuruk, 0, solatcalc.JakimSyuruk.length(), myRect);
			if (t0>myRect.width()) {
				myPaint.getTextBounds(prayer_string_syuruk, 0, prayer_string_syuruk.length(), myRect);
			}

			myPaint.setColor(Color.rgb(0, 0, 64));
			if (prefAntiClockWise) {
				myPaint.setAlpha(178);
				myCanvas_.drawRoundRect(new RectF(x - 18 + x- (myRect.width()), y - 3 - myRect.height(), x- 15 + x, y + 5 + myRect.height()), 6,6, myPaint);
				myPaint.setAlpha(255);
				myPaint.setColor(Color.WHITE);
				if ((theme_type == 2)||(theme_type == 5)) {
					myPaint.setColor(Color.YELLOW);
				} else {
					myPaint.setColor(Color.rgb(0,255,0));
				}

				myPaint.getTextBounds(prayer_string_syuruk, 0,prayer_string_syuruk.length(), myRect);
				myCanvas_.drawText(prayer_string_syuruk, x - 15+ x - (myRect.width()), y - 1, myPaint);
				myPaint.setColor(Color.WHITE);
				myPaint.getTextBounds(solatcalc.JakimSyuruk, 0,solatcalc.JakimSyuruk.length(), myRect);
				myCanvas_.drawText(solatcalc.JakimSyuruk, x - 15+ x - (myRect.width()), y + 1 + myRect.height(), myPaint);
			} else {
				myPaint.setAlpha(178);
				myCanvas_.drawRoundRect(new RectF(x + 15 - x, y - 3 - myRect.height(), x + 18 - x + (myRect.width()), y + 5 + myRect.height()), 6,6, myPaint);
				myPaint.setAlpha(255);
				myPaint.setColor(Color.WHITE);
				if ((theme_type == 2)||(theme_type == 5)) {
					myPaint.setColor(Color.YELLOW);
				} else {
					myPaint.setColor(Color.rgb(0,255,0));
				}

				myCanvas_.drawText(prayer_string_syuruk, x + 15 - x, y - 1,	myPaint);
				myPaint.setColor(Color.WHITE);
				myCanvas_.drawText(solatcalc.JakimSyuruk, x + 15 - x, y + 1 + myRect.height(), myPaint);
			}
		}
		if ((theme_type == 2)||(theme_type == 5)) {
			myPaint.setColor(Color.BLUE);
		}else
			myPaint.setColor(Color.GREEN);

		myPaint.setStyle(Paint.Style.FILL);
		
		// marker for the next prayer time (Syuruk)
		if (solatcalc.next_waktu == 3){
			int next_color = 0;
			next_color = solatcalc.next_color;
			if (!bwithshade)solatcalc.next_color = Color.rgb(0, 0, 0);
			myPaint.setColor(solatcalc.next_color);
			if (prefAntiClockWise)
				myCanvas_.drawCircle(x+x - 8, y, 6, myPaint);
			else 
				myCanvas_.drawCircle(x - (x -8), y, 6, myPaint);
		}

		myCanvas_.restore();
		myPaint.setColor(Color.WHITE);
		myCanvas_.save();
		if (prefAntiClockWise)
			myCanvas_.rotate(360-(deg_offset - 90+ (((float)solatcalc.HourSubuh + (float)solatcalc.MinuteSubuh / 60)
					/ (float)24)
					* 360),
					(float) x, (float) y);
		else
			myCanvas_.rotate(deg_offset - 90+ (((float)solatcalc.HourSubuh + (float)solatcalc.MinuteSubuh / 60)
					/ (float)24)
					* 360,
					(float) x, (float) y);
		
		d2=r.getDrawable(R.drawable.clock_solat_time);
		w=d2.getIntrinsicWidth();
		h=d2.getIntrinsicHeight();
		d2.setBounds(x-w/2,y-h/2,x+w/2,y+h/2);
		d2.draw(myCanvas_);
		if ((nDrawStyle1==0)) {
			String prayer_string_dawn = get_language("Subuh",bjakim);
			myPaint.getTextBounds(prayer_string_dawn, 0, prayer_string_dawn.length(), myRect);

			int t0 = myRect.width();
			myPaint.getTextBounds(solatcalc.JakimSubuh, 0, solatcalc.JakimSubuh.length(), myRect);
			if (t0>myRect.width()) {
				myPaint.getTextBounds(prayer_string_dawn, 0, prayer_string_dawn.length(), myRect);
			}
			if (prefAntiClockWise) {
				myPaint.setColor(Color.rgb(0, 0, 64));
				myPaint.setAlpha(178);
				myCanvas_.drawRoundRect(new RectF(x - 35+ x - (myRect.width()), y - 4 - myRect.height(), x - 15+ x, y + 6 + myRect.height()), 6,6, myPaint);
				
				myPaint.setAlpha(255);
				if ((theme_type == 2)||(theme_type == 5)) {
					myPaint.setColor(Color.YELLOW);
				} else {
					myPaint.setColor(Color.rgb(0,255,0));
				}

				myPaint.getTextBounds(prayer_string_dawn, 0,prayer_string_dawn.length(), myRect);
				myCanvas_.drawText(prayer_string_dawn, x - 17+ x - (myRect.width()), y - 2, myPaint);
				myPaint.setColor(Color.WHITE);

				if ((theme_type == 2)||(theme_type == 5)) {
					myPaint.setColor(Color.WHITE);
				}

				myPaint.getTextBounds(solatcalc.JakimSubuh, 0,solatcalc.JakimSubuh.length(), myRect);
				myCanvas_.drawText(solatcalc.JakimSubuh, x - 17+ x - (myRect.width()), myRect.height()+y + 4, myPaint);
			} else {
				myPaint.setColor(Color.rgb(0, 0, 64));
				myPaint.setAlpha(178);
				myCanvas_.drawRoundRect(new RectF(x + 15 - x, y - 4 - myRect.height(), x + 35 - x + myRect.width(), y + 6 + myRect.height()), 6,6, myPaint);
				
				myPaint.setAlpha(255);
				if ((theme_type == 2)||(theme_type == 5)) {
					myPaint.setColor(Color.YELLOW);
				} else {
					myPaint.setColor(Color.rgb(0,255,0));
				}

				myCanvas_.drawText(prayer_string_dawn, x + 17 - x, y - 2, myPaint);
				myPaint.setColor(Color.WHITE);

				if ((theme_type == 2)||(theme_type == 5)) {
					myPaint.setColor(Color.WHITE);
				}

				myCanvas_.drawText(solatcalc.JakimSubuh, x + 17 - x, myRect.height()+ y + 4, myPaint);
			}
		}

		if ((theme_type == 2)||(theme_type == 5)) {
			myPaint.setColor(Color.BLUE);
		}else
			myPaint.setColor(Color.GREEN);

		myPaint.setStyle(Paint.Style.FILL);
		
		// marker for the next prayer time (Subuh or Imsak)
		if ((solatcalc.next_waktu == 1)||(solatcalc.next_waktu == 2)){
			int next_color = 0;
			next_color = solatcalc.next_color;
			if (!bwithshade)
				solatcalc.next_color = Color.rgb(0, 0, 0);
			myPaint.setColor(solatcalc.next_color);
			if (prefAntiClockWise)
				myCanvas_.drawCircle(x+x - 8, y, 6, myPaint);
			else 
				myCanvas_.drawCircle(x - (x -8), y, 6, myPaint);
		}

		myPaint.setColor(Color.GREEN);
		myCanvas_.restore();
		myPaint.setColor(Color.WHITE);
		
		// The Sahur marker is drawn only when time_before_subuh is at least 20, in whatever unit
		// solatcalc uses for it. The Tahajud block that follows is nested inside this condition.
		if (solatcalc.time_before_subuh >= 20) {
		myCanvas_.save();
		if (prefAntiClockWise)
			myCanvas_.rotate(360-(deg_offset - 90+ (((float)solatcalc.SahurHour + (float)solatcalc.SahurMinute / 60)
					/ (float)24)
					* 360),
					(float) x, (float) y);
		else
			myCanvas_.rotate(deg_offset - 90+ (((float)solatcalc.SahurHour + (float)solatcalc.SahurMinute / 60)
					/ (float)24)
					* 360,
					(float) x, (float) y);
		
		d2=r.getDrawable(R.drawable.clock_solat_time);
		w=d2.getIntrinsicWidth();
		h=d2.getIntrinsicHeight();
		d2.setBounds(x-w/2,y-h/2,x+w/2,y+h/2);
		d2.draw(myCanvas_);
		
		if (nDrawStyle1==0){
			String prayer_string_sahur = get_language("Sahur",bjakim);
			myPaint.getTextBounds(prayer_string_sahur, 0, prayer_string_sahur.length(), myRect);

			int t0 = myRect.width();
			myPaint.getTextBounds(solatcalc.SahurTime, 0, solatcalc.SahurTime.length(), myRect);
			if (t0>myRect.width()) {
				myPaint.getTextBounds(prayer_string_sahur, 0, prayer_string_sahur.length(), myRect);
			}
			myPaint.setColor(Color.rgb(0, 0, 64));
			RectF xxbounds;
			if (prefAntiClockWise) {
				xxbounds = new RectF(x - 22+ x - (myRect.width()), y - 3 - myRect.height(), x - 14+ x, y + 5 + myRect.height());
				myPaint.setAlpha(178);
				myCanvas_.drawRoundRect(xxbounds, 6,6, myPaint);
				myPaint.setAlpha(255);
					
				if ((theme_type == 2)||(theme_type == 5)) {
					myPaint.setColor(Color.YELLOW);
				} else {
					myPaint.setColor(Color.rgb(0,255,0));
				}

				myPaint.getTextBounds(prayer_string_sahur, 0,prayer_string_sahur.length(), myRect);
				myCanvas_.drawText(prayer_string_sahur, x - 17+ x- (myRect.width()), y - 1, myPaint);
				myPaint.setColor(Color.WHITE);

				if ((theme_type == 2)||(theme_type == 5)) {
					myPaint.setColor(Color.WHITE);
				}
				myPaint.getTextBounds(solatcalc.SahurTime, 0,solatcalc.SahurTime.length(), myRect);
				myCanvas_.drawText(solatcalc.SahurTime, x - 17+ x- (myRect.width()), myRect.height()+ y + 1, myPaint);
			} else {
				xxbounds = new RectF(x + 15 - x, y - 3 - myRect.height(), x + 22 - x + (myRect.width()), y + 5 + myRect.height());
				myPaint.setAlpha(178);
				myCanvas_.drawRoundRect(xxbounds, 6,6, myPaint);
				myPaint.setAlpha(255);
					
				if ((theme_type == 2)||(theme_type == 5)) {
					myPaint.setColor(Color.YELLOW);
				} else {
					myPaint.setColor(Color.rgb(0,255,0));
				}

				myCanvas_.drawText(prayer_string_sahur, x + 17 - x, y - 1, myPaint);
				myPaint.setColor(Color.WHITE);
				if ((theme_type == 2)||(theme_type == 5)) {
					myPaint.setColor(Color.WHITE);
				}
				myCanvas_.drawText(solatcalc.SahurTime, x + 17 - x, myRect.height()+ y + 1, myPaint);
			}
		}
		if ((theme_type == 2)||(theme_type == 5)) {
			myPaint.setColor(Color.BLUE);
		}else
			myPaint.setColor(Color.GREEN);

		myPaint.setStyle(Paint.Style.FILL);
		// marker for the next prayer time (Sahur)
		if (solatcalc.next_waktu == 10){
			int next_color = 0;
			next_color = solatcalc.next_color;
			if (!bwithshade)solatcalc.next_color = Color.rgb(0, 0, 0);
			myPaint.setColor(solatcalc.next_color);
			if (prefAntiClockWise)
				myCanvas_.drawCircle(x+x - 8, y, 6, myPaint);
			else 
				myCanvas_.drawCircle(x - (x -8), y, 6, myPaint);
		}
		myPaint.setColor(Color.GREEN);
		myCanvas_.restore();
		myPaint.setColor(Color.WHITE);

		// Tahajud is drawn only when Sahur is drawn and time_before_sahur is at least 15.
		if (solatcalc.time_before_sahur >= 15) {
			myCanvas_.save();
			if (prefAntiClockWise)
				myCanvas_.rotate(360-(deg_offset - 90+ (((float)solatcalc.TahajudHour + (float)solatcalc.TahajudMinute / 60)
						/ (float)24)
						* 360),
						(float) x, (float) y);
			else
				myCanvas_.rotate(deg_offset - 90+ (((float)solatcalc.TahajudHour + (float)solatcalc.TahajudMinute / 60)
						/ (float)24)
						* 360,
						(float) x, (float) y);

			d2=r.getDrawable(R.drawable.clock_solat_time);
			w=d2.getIntrinsicWidth();
			h=d2.getIntrinsicHeight();
			d2.setBounds(x-w/2,y-h/2,x+w/2,y+h/2);
			d2.draw(myCanvas_);
			
			if (nDrawStyle1==0){
				String prayer_string_tahajjud = get_language("Tahajjud",bjakim);
				myPaint.getTextBounds(prayer_string_tahajjud, 0,	prayer_string_tahajjud.length(), myRect);
				int t0 = myRect.width();
				myPaint.getTextBounds(solatcalc.TahajudTime, 0, solatcalc.TahajudTime.length(), myRect);
				if (t0>myRect.width()) {
					myPaint.getTextBounds(prayer_string_tahajjud, 0,prayer_string_tahajjud.length(), myRect);
				}
				myPaint.setColor(Color.rgb(0, 0, 64));
				RectF xxbounds;
				myPaint.setAlpha(178);
				if (prefAntiClockWise) {
					xxbounds = new RectF(x + x - 15- (myRect.width()),
							y - 3 - myRect.height(), x + x - 16,
							y + 3 + myRect.height());
					myCanvas_.drawRoundRect(xxbounds, 6,6, myPaint);
					myPaint.setAlpha(255);
					if ((theme_type == 2)||(theme_type == 5)) {
						myPaint.setColor(Color.YELLOW);
					} else {
						myPaint.setColor(Color.rgb(0,255,0));
					}

					myPaint.getTextBounds(prayer_string_tahajjud, 0,prayer_string_tahajjud.length(), myRect);
					myCanvas_.drawText(prayer_string_tahajjud, x + x- 15- (myRect.width()), y - 3, myPaint);
					myPaint.setColor(Color.WHITE);
					myPaint.getTextBounds(solatcalc.TahajudTime, 0,solatcalc.TahajudTime.length(), myRect);
					myCanvas_.drawText(solatcalc.TahajudTime, x + x - 15- (myRect.width()),y+myRect.height(), myPaint);
				} else {
					xxbounds = new RectF(x + 15 - x, y - 3 - myRect.height(), x + 18 - x + (myRect.width()), y + 5 + myRect.height());
					myCanvas_.drawRoundRect(xxbounds, 6,6, myPaint);
					myPaint.setAlpha(255);
					if ((theme_type == 2)||(theme_type == 5)) {
						myPaint.setColor(Color.YELLOW);
					} else {
						myPaint.setColor(Color.rgb(0,255,0));
					}

					myCanvas_.drawText(prayer_string_tahajjud, x + 17 - x, y - 1, myPaint);
					myPaint.setColor(Color.WHITE);
					myCanvas_.drawText(solatcalc.TahajudTime, x + 17 - x,y+myRect.height() + 1, myPaint);
				}
			}
			if ((theme_type == 2)||(theme_type == 5)) {
				myPaint.setColor(Color.BLUE);
			}else
				myPaint.setColor(Color.GREEN);

			myPaint.setStyle(Paint.Style.FILL);
			
			// marker for the next prayer time (Tahajud)
			if (solatcalc.next_waktu == 9){
				int next_color = 0;
				next_color = solatcalc.next_color;
				if (!bwithshade)solatcalc.next_color = Color.rgb(0, 0, 0);
				myPaint.setColor(solatcalc.next_color);
				if (prefAntiClockWise)
					myCanvas_.drawCircle(x+x - 8, y, 6, myPaint);
				else 
					myCanvas_.drawCircle(x - (x -8), y, 6, myPaint);
			}
			myPaint.setColor(Color.GREEN);
			myCanvas_.restore();
			myPaint.setColor(Color.WHITE);
		}
		}

		if (bwithshade){
			Drawable d_=r.getDrawable(R.drawable.clock_minute_step);
			int w_=d_.getIntrinsicWidth();
			boolean bdrawback = prefInnerClockBackGnd;

			// When prefInnerClockBackGnd is false, the inner disc gets a radial fill from the
			// theme's bright colour to its dark colour. The fallback theme takes its dark colour
			// from solatcalc.inner_color.
			if (!bdrawback){
				int drawback_color = Color.rgb(255,255,255);
				if (theme_type==0){
					drawback_color = Color.rgb(255,128,0);
					back_color = Color.rgb(92,48,24);
				}
				else if (theme_type==1){
					drawback_color = Color.rgb(0,128,255);
					back_color = Color.rgb(24,48,92);
				}
				else if (theme_type==2){
					drawback_color = Color.rgb(0,255,128);
					back_color = Color.rgb(24,92,48);
				}
				else if (theme_type==3){
					drawback_color = Color.rgb(255,0,128);
					back_color = Color.rgb(92,24,48);
				}
				else if (theme_type==4){
					drawback_color = Color.rgb(128,0,255);
					back_color = Color.rgb(48,24,92);
				}
				else if (theme_type==5){
					drawback_color = Color.rgb(128,255,0);
					back_color = Color.rgb(48,92,24);
				}
				else {
					drawback_color = Color.rgb(255,255,255);
					back_color = solatcalc.inner_color;
				}

				// The inner radius is (w_-100)/2, taken from the minute-step drawable's width. For
				// example, a 500 px drawable gives 200 px.
				RectF inner_bounds = new RectF(x-(w_-100)/2, y-(w_-100)/2, x+(w_-100)/2, y+(w_-100)/2);
				int[] dialcolor21 = { drawback_color, back_color, Color.TRANSPARENT };
				float[] dialpositions21 = { 0, .96f,1 };
				RadialGradient dialgradient21 = 
					new RadialGradient(inner_bounds.centerX(), inner_bounds.centerY(), Math.min(inner_bounds.width(), inner_bounds.height()) / 2, dialcolor21, dialpositions21, Shader.TileMode.CLAMP);
				myPaint.setShader(dialgradient21);
				myCanvas_.drawCircle(x, y, w_/2-10, myPaint);
				myPaint.setShader(null);
			} else if (prefInnerClockBackGnd){
				themebitmap1 = GetThemeBitmap();
 				if (themebitmap1!=null){
					Rect srcRect = new Rect();
					srcRect.top = 0;
					srcRect.left = 0;
					srcRect.right=themebitmap1.getWidth();
					srcRect.bottom=themebitmap1.getHeight();

					// The theme image is scaled to 300x300 and then drawn into the inner bounds.
					// Only the aspect of those bounds decides the final size.
					float scaleWidth = ((float)300) / srcRect.right;
					float scaleHeight = ((float)300) / srcRect.bottom;

					Matrix matrix = new Matrix();
					matrix.postScale(scaleWidth, scaleHeight);
					
					Bitmap scaledtheme = Bitmap.createBitmap(themebitmap1, 0, 0,	srcRect.right, srcRect.bottom, matrix, true).copy(Config.ARGB_8888, true);
					themebitmap1.recycle();
					themebitmap1=Bitmap.createScaledBitmap(scaledtheme, scaledtheme.getWidth(), scaledtheme.getHeight(), true);
					scaledtheme.recycle();
					Drawable d2_ = new BitmapDrawable(r,themebitmap1);
					int inner_radius = (w_-100)/2;
					d2_.setBounds(x-inner_radius, y-inner_radius, x+inner_radius, y+inner_radius);
					d2_.draw(myCanvas_);
				}
			}
		
			// minute marks every five minutes
			for (int i = 0; i < 60; i++) {
				myCanvas_.save();
				myCanvas_.rotate(((float)i)/(float)60*360, (float) x, (float) y);
		
				if ((i % 5) == 0) {
					w_ = d_.getIntrinsicWidth();
					int h_ = d_.getIntrinsicHeight();
			
					d_.setBounds(x - w_ / 2, y - h_ / 2, x + w_ / 2, y + h_ / 2);
					d_.draw(myCanvas_);
				}
				myCanvas_.restore();
			}
		}
		
		if (bwithshade) {
			myCanvas_.save();
			
			if (prefAntiClockWise)
				myCanvas_.rotate(360-(270+deg_offset+ (((float)solatcalc.Hour + (float) (solatcalc.Minute / 60.0) + (float) (solatcalc.Second / 3600.0))
					/ (float)(24)) * 360),
					(float) x, (float) y);
			else myCanvas_.rotate(90+deg_offset+ (((float)solatcalc.Hour + (float) (solatcalc.Minute / 60.0) + (float) (solatcalc.Second / 3600.0))
					/ (float)(24))
					* 360,
					(float) x, (float) y);
		    if (draw_clock_hand) {
				Drawable d3_=r.getDrawable(R.drawable.clock_hour);
	
				int w_ = d3_.getIntrinsicWidth();
				int h_ = d3_.getIntrinsicHeight();
				d3_.setBounds(x - w_ / 2, y - h_ / 2, x + w_ / 2, y + h_ / 2);
				d3_.draw(myCanvas_);
			}
			myPaint.setStrokeWidth(1);
			myPaint.setStyle(Paint.Style.FILL);
			myPaint.setColor(solatcalc.inner_color);
			Drawable d3_=r.getDrawable(R.drawable.sun2);
			int w_=d3_.getIntrinsicWidth();
			int h_=d3_.getIntrinsicHeight();
			d3_.setBounds(x-w_/2,y-h_/2,x+w_/2,y+h_/2);
			d3_.draw(myCanvas_);
			myCanvas_.restore();
		}
		//clock hand
		if (bwithshade){
			// The real hour hand uses a 12-hour scale. For example, 15:30 gives 3.5/12*360 = 465,
			// which is 105 degrees.
			if (draw_clock_hand) {				
				myCanvas_.save();
				if (prefAntiClockWise)
					myCanvas_.rotate((12.0f-((float)solatcalc.Hour + (float) (solatcalc.Minute / 60.0) + 
							(float)(solatcalc.Second / 3600.0))) / 12 * 360,(float) x, (float) y);
				else myCanvas_.rotate(((float)solatcalc.Hour + (float) (solatcalc.Minute / 60.0) + 
					(float)(solatcalc.Second / 3600.0)) / 12 * 360,(float) x, (float) y);
				Drawable d1_=r.getDrawable(R.drawable.clock_real_hour);
				int w1_=d1_.getIntrinsicWidth();
				int h1_=d1_.getIntrinsicHeight();
				d1_.setBounds(x-w1_/2,y-h1_/2,x+w1_/2,y+h1_/2);
				d1_.draw(myCanvas_);
				myCanvas_.restore();
			}
			
			if (draw_clock_hand) {				
				myCanvas_.save();
				// The minute hand ignores seconds and steps once per whole minute.
				if (prefAntiClockWise)
					myCanvas_.rotate((float)(60.0-solatcalc.Minute) / 60 * 360,(float) x, (float) y);
				else myCanvas_.rotate((float)(solatcalc.Minute) / 60 * 360,(float) x, (float) y);
				Drawable d2_=r.getDrawable(R.drawable.clock_minute);
				int w2_=d2_.getIntrinsicWidth();
				int h2_=d2_.getIntrinsicHeight();
				d2_.setBounds(x-w2_/2,y-h2_/2,x+w2_/2,y+h2_/2);
				d2_.draw(myCanvas_);
				myCanvas_.restore();
			}
			myPaint.setStrokeWidth(1);
			myPaint.setStyle(Paint.Style.FILL);
			myPaint.setColor(Color.RED);
			myCanvas_.drawCircle(x,y,10,myPaint);
		}

		myPaint.setColor(Color.YELLOW);
		myPaint.setTextSize(14);
		myPaint.setTextAlign(Paint.Align.LEFT);

		myPaint.setColor(Color.YELLOW);
		myPaint.setTextSize(14);
		myPaint.setTextAlign(Paint.Align.LEFT);
		if (!bwithshade) {
			myCanvas_.save();
			if (prefAntiClockWise)
				myCanvas_.rotate(360-(270+deg_offset+ (((float)solatcalc.Hour + (float) (solatcalc.Minute / 60.0) + (float) (solatcalc.Second / 3600.0))
					/ (float)(24)) * 360),
					(float) x, (float) y);
			else myCanvas_.rotate(90+deg_offset+ (((float)solatcalc.Hour + (float) (solatcalc.Minute / 60.0) + (float) (solatcalc.Second / 3600.0))
					/ (float)(24))
					* 360,
					(float) x, (float) y);

			myPaint.setColor(solatcalc.inner_color);
			Drawable d3_=r.getDrawable(R.drawable.sun2);
			int w_=d3_.getIntrinsicWidth();
			int h_=d3_.getIntrinsicHeight();
			d3_.setBounds(x-w_/2,y-h_/2,x+w_/2,y+h_/2);
			d3_.draw(myCanvas_);
			myCanvas_.restore();

			myCanvas_.save();
			// At 12:00 or earlier the label gets 270 degrees; after noon it gets 90. This swaps
			// which side it is on and keeps the text from being drawn upside down.
			double current_time = solatcalc.Hour + (float) (solatcalc.Minute / 60.0) + (float) (solatcalc.Second / 3600.0);
			// keep the time label upright on either half of the day
			if (prefAntiClockWise)
				myCanvas_.rotate(360-(deg_offset + ((current_time>12)?90:270)+ (((float)current_time)
					/ (float)(24)) * 360),
					(float) x, (float) y);
			else myCanvas_.rotate(deg_offset + ((current_time>12)?90:270)+ (((float)current_time)
					/ (float)(24))
					* 360,
					(float) x, (float) y);

				// The label shows the device clock via new Date(), not solatcalc's time, so the
				// two can differ.
				String mytime = new SimpleDateFormat("HH:mm").format(new Date());
				myPaint.setTextSize(32);
				Rect rTxt = new Rect();
				int padding=5;
				myPaint.getTextBounds(mytime, 0, mytime.length(), rTxt);
				RectF mytimerect = new RectF(x-rTxt.width()/2-padding,y-rTxt.height()/2-padding, x+rTxt.width()/2+padding, y+rTxt.height()/2+padding);
				myPaint.setColor(Color.rgb(0, 0, 64));
				myPaint.setAlpha(178);
				myCanvas_.drawRoundRect(mytimerect, 6,6, myPaint);
				myPaint.setAlpha(255);

				myPaint.setColor(Color.rgb(255, 255, 255));
				myCanvas_.drawText(mytime, x-rTxt.width()/2-2,y+rTxt.height()/2, myPaint);

			myCanvas_.restore();
		}

		return mybitmap_;
	}

	/**
	 * Draws text, with an optional rounded background box, at (x, y + text height). The paint's
	 * alignment is reset to LEFT afterwards, but the shadow layer it adds is left on the paint.
	 */
	void drawHelloRectangle(Canvas canvas, String message, int x, int y, int msgWidth, int msgHeight, boolean bDrawBkGnd, Paint aPaint, Paint.Align align, int color, int color2) {		
		if (bDrawBkGnd) {
			aPaint.setColor(color2);
			aPaint.setStyle(Paint.Style.FILL);
			RectF txtBox = new RectF();
			// The box extends 4 px before and 8 px after the given size on each axis.
			txtBox.set(x - 4, y - 4, msgWidth + x + 8, msgHeight + y + 8);
			canvas.drawRoundRect(txtBox, 6, 6, aPaint);
		}
		aPaint.setColor(color);
		aPaint.setTextAlign(align);
		Rect rTxt = new Rect();
		aPaint.getTextBounds(message, 0, message.length(), rTxt);
		aPaint.setShadowLayer(5.0f, 2.0f, 2.0f, Color.rgb(15, 15, 15));
		canvas.drawText(message, x, y + rTxt.height(), aPaint);
		aPaint.setTextAlign(Align.LEFT);
	}

	/**
	 * Scales bm to the requested size without filtering. bm itself is not recycled.
	 */
	public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,matrix, false);
		return resizedBitmap;
	}
	
	private void showMsg(String msg) {
		Toast toast = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
		// The offsets are half of the toast's current ones, applied on top of CENTER gravity.
		toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2,
				toast.getYOffset() / 2);
		toast.show();
	}
}
