/*
 * Builds and animates an analog clock designer on top of GLRenderer. init_texture,
 * reload_textture, set_needle, set_inner_label and inner_pic each append BitmapTexture entries to
 * bitmap_list, tagged with a ServiceID such as "circle", "hour" or "backgnd_3". child_update runs
 * per frame, looks up TextureObjects under those same names in sceneSprite.texture_list and lays
 * each out as fractions of mScreenWidth and mScreenHeight. It rotates the hands from the current
 * Calendar time and shows or hides bottom-bar buttons from display_mode, inner_label_select,
 * color_type and color_select. The static helpers crop, round and resize Bitmaps for the inner
 * picture.
 */
package com.bravivex.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.preference.PreferenceManager;

import java.io.File;
import java.nio.IntBuffer;
import java.util.Calendar;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONException;
import org.json.JSONObject;

public class GLClockDesign extends GLRenderer
{
	public String menu_name="";
	public String menu_desc="";
	/**
	 * Picks which group of bottom-bar controls child_update shows. 0 shows border_circle,
	 * inner_label_color, black_circle, dhour, dminute, dsecond and needle_handle. 1 shows the
	 * eight backgnd_ swatches. 2 shows round_rect, round_circle, inner_pic_select, backgnd_color,
	 * camera, gallery and post.
	 */
	public int display_mode=0;
	/**
	 * Recomputed at the end of every child_update as aspect_ratio/1.7778, so it is 1.0 at 16:9; an
	 * aspect_ratio of 1.3333 gives about 0.75.
	 */
	public float height_ratio=1.0f;
	public float aspect_ratio=1.7778f; // 16:9
	public boolean txt_visible=true;
	public float price_unit=0.0f;
	public String menu_type="FOOD";
	public String sub_category="";
	public String currency="RM";
	public boolean no_decimal_pre=false;
	public float rating=0.0f;

    /**
     * Resolved against BravivexApplication.get_external_path() by inner_pic(); if that file is
     * absent, no picture textures are added.
     */
    public String inner_pic_file="putra_mosque_square_1.png";
	TextureObject text_visible=null;

	/**
	 * Corner radius in pixels, used when inner_pic() rounds the loaded picture and when
	 * gen_texture() outlines the dial square.
	 */
	public float roundPx = 35.0f;

	/**
	 * Only the value 7 is tested. It forces backgnd_color visible, and makes the shape, picture
	 * and camera/gallery/post buttons visible exactly when color_select is false. It also moves
	 * the swatches to x=0.25 and shows them only when color_select is true.
	 */
	public int color_type=0;
	/**
	 * Two-colour background of the design area. init_texture fills a default when null, and
	 * child_update re-applies both arrays to design_backgnd each frame, so assigning a new array
	 * shows on the next frame.
	 */
	public float[] backgnd_color=null;
	public float[] backgnd_color2=null;

	/**
	 * Colours for the generated dial texture; reload_textture fills defaults when null, and
	 * child_update falls back to the same defaults if they are still null.
	 */
	public float[] border_color=null;
	public float[] border_color2=null;
	public float[] black_circle_color=null;
	public float[] inner_label_color_color=null;
	public float[] hour_color=null;
	public float[] minute_color=null;
	public float[] second_color=null;
	public float[] inner_pic_color=null;
	/**
	 * Used as color2 for every "<name>_color" backing quad built in setup_solat, and re-applied to
	 * zohor_color each frame.
	 */
	public float[] solat_type_color={0.0f,0.95f,0.15f,0.88f};

	public boolean black_circle_visible=true;
	/**
	 * Distances in needle-image source pixels that child_update uses to shift each hand so its
	 * pivot lands on the dial centre; set_needle overwrites the constructor values for types 0 to
	 * 2.
	 */
	public float second_pixels=0.0f;
	public float hour_pixels=0.0f;
	public float minute_pixels=0.0f;
	/**
	 * Fraction of screen width taken off the inner label, split evenly between both sides;
	 * set_inner_label sets 0.08 for frame types 0 to 2 and 0 otherwise.
	 */
	public float inner_label_resize=0.0f;
	/**
	 * When true, child_update switches the bar to the frame picker: inner_label_1 to 5 appear and
	 * most other buttons hide or move.
	 */
	public boolean inner_label_select=false;
	/**
	 * When true, reload_textture adds an "inner_label" entry built from the generated dial bitmap;
	 * set_inner_label sets it true only for type 4.
	 */
	public boolean reload_inner_label=true;
	public boolean color_select=false;
	public int needle_type=0;
	public int inner_label_type=0;
	public boolean second_color_select=false;
	/**
	 * init_texture adds the "zohor" picture and the metadata-driven label entries only while this
	 * is true.
	 */
	public boolean solat_time=true;

	public float[] solat_time_color={0.85f,0.85f,0.0f,0.95f}; // yellow
	public float[] fore_color={0.75f,0.75f,0.75f,0.85f};

	/**
	 * Holds the parsed draw_param metadata from the last setup_solat_type call.
	 */
	private JSONObject jso=null;

	private boolean venue_admin=false;

	public GLClockDesign(Context context,boolean solat_time,boolean venue_admin)
	{
		super(context);
		// Runs before the fields below are assigned, so reloadsettings sees the field defaults;
		// the needle pixel values set here are later replaced by set_needle during init_texture.
		reloadsettings();
		this.solat_time=solat_time;
		this.venue_admin=venue_admin;
		second_pixels=55.0f;
		hour_pixels=84.0f;
		minute_pixels=150.0f;
	}

	@Override
	protected Bitmap takeScreenshot(GL10 gl)
	{
		// Captures a square whose side is 95% of the screen width. Despite their names, x is the
		// vertical start passed as glReadPixels' y and y is the horizontal start. For 1080x1920,
		// w=h=1026, x=840, y=27.
		int w=(int)(mScreenWidth*0.95f);
		int h=w;
		int x=(int)(mScreenHeight-mScreenWidth);
		int y=(int)((mScreenWidth-w)/2.0f);
		// bt receives the rows in top-down order while ib holds them as glReadPixels returned
		// them.
		int bt[]=new int[w*h];
		IntBuffer ib = IntBuffer.allocate(w*h);
		gl.glReadPixels(y, x, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib);

		for(int i=0; i<h; i++)
		{// OpenGL rows start at the bottom, so flip vertically
			for(int j=0; j<w; j++)
			{
				// Row i of the read buffer becomes row h-i-1 of the bitmap; with h=1026, row 0
				// lands at row 1025.
				bt[(h-i-1)*w+j]=ib.get(i*w+j);
			}
		}

		Bitmap bmp=Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// Each int carries the four bytes glReadPixels wrote in RGBA order, copied unchanged into
		// the ARGB_8888 bitmap.
		bmp.copyPixelsFromBuffer(IntBuffer.wrap(bt));

		return bmp;
	}

	@Override
	protected void child_update(long milliseconds,long duration)
	{
		TextureObject to=null;
		// Every lookup below is null-checked, so a ServiceID that was never added simply skips its
		// layout block.
		to=sceneSprite.texture_list.get("design_backgnd");
		if (to!=null)
		{
			to.color2=backgnd_color2;
			to.color=backgnd_color;
			// Screen rectangle passed as pixel x, y, width, height: full width, starting at 10% of
			// the height and 87.5% tall, with the source rectangle and colour taken from the
			// texture itself.
			to.convertTextToTriangleInfo(mScreenWidth*0.0f,mScreenHeight*0.1f,mScreenWidth*1.0f,mScreenHeight*0.875f,to.s_x,to.s_y,to.s_w,to.s_h,to.color);
		}
		to=sceneSprite.texture_list.get("control_backgnd");
		if (to!=null)
		{
			// Full-width strip of 12.5% height starting at y=0; the bar buttons below all sit at
			// y=0.035 of the height inside it.
			to.convertTextToTriangleInfo(mScreenWidth*0.0f,mScreenHeight*0.0f,mScreenWidth*1.0f,mScreenHeight*0.125f,to.s_x,to.s_y,to.s_w,to.s_h,to.color);
		}
		to=sceneSprite.texture_list.get("zohor");
		if (to!=null)
		{
			// h is a fraction of screen height equal to 0.2 of the width, so the box is square in
			// pixels. At 1080x1920, h=0.1125 and both sides are 216 px.
			float h=0.2f*mScreenWidth/mScreenHeight;
			TextureObject bg=sceneSprite.texture_list.get("zohor_color");
			if (bg!=null)
			{
				// The backing quad copies the picture's visibility so it never shows on its own.
				bg.visible=to.visible;
				bg.color2=solat_type_color;
				bg.convertTextToTriangleInfo(mScreenWidth*0.55f,mScreenHeight*0.45f,mScreenWidth*0.2f,mScreenHeight*h,bg.s_x,bg.s_y,bg.s_w,bg.s_h,bg.color);
			}
			h=0.19f*mScreenWidth/mScreenHeight;
			// The picture is inset 0.005 of the width on each axis: x moves from 0.55 to 0.555,
			// and m adds the same pixel amount converted to a height fraction.
			float m=0.45f+(mScreenWidth*0.005f/mScreenHeight);

			to.convertTextToTriangleInfo(mScreenWidth*0.555f,mScreenHeight*m,mScreenWidth*0.19f,mScreenHeight*h,to.s_x,to.s_y,to.s_w,to.s_h,to.color);

			bg=sceneSprite.texture_list.get("zohor_label");
			if (bg!=null)
			{
				bg.color=fore_color;
				// Centred in the 0.19-wide picture: 0.1615 is 85% of 0.19 and 0.56925 leaves
				// 0.01425 on each side. It starts 15% down the picture and is 30% of its height.
				bg.convertTextToTriangleInfo(mScreenWidth*0.56925f,mScreenHeight*(m+(h*0.15f)),mScreenWidth*0.1615f,mScreenHeight*h*0.3f,bg.s_x,bg.s_y,bg.s_w,bg.s_h,bg.color);
			}

			bg=sceneSprite.texture_list.get("solat_time_label");
			if (bg!=null)
			{
				bg.color=solat_time_color;
				// Width 0.1805 is 95% of 0.19, with 0.00475 margin each side, placed 45% down and
				// 35% tall, in solat_time_color.
				bg.convertTextToTriangleInfo(mScreenWidth*0.55975f,mScreenHeight*(m+(h*0.45f)),mScreenWidth*0.1805f,mScreenHeight*h*0.35f,bg.s_x,bg.s_y,bg.s_w,bg.s_h,bg.color);
			}
		}

		TextureObject circle=sceneSprite.texture_list.get("circle");
		if (circle!=null)
		{
			// The dial is square in pixels: w is 0.9545 of the width expressed as a height
			// fraction, and x=0.02275 is (1-0.9545)/2, so it is centred. y is a top offset of 0.15
			// width. At 1080x1920, w=0.5369 and y=0.0844.
			float w=0.9545f*mScreenWidth/mScreenHeight;
			float h=0.15f*mScreenWidth;
			float y=h/mScreenHeight;
			if (this.border_color!=null)
			{
				circle.color=this.border_color;
			}
			else
			{
				// A fresh default array is used only while border_color is still null;
				// reload_textture normally fills the field first.
				circle.color=new float[]{0.1f,0.1f,0.1f,1.0f};
			}
			if (this.border_color2!=null)
			{
				circle.color2=this.border_color2;
			}
			else
			{
				circle.color2=new float[]{0.95f,0.1f,0.0f,0.45f};
			}
			circle.convertTextToTriangleInfo(0.02274999f*mScreenWidth,y*mScreenHeight,0.9545f*mScreenWidth,w*mScreenHeight,circle.s_x,circle.s_y,circle.s_w,circle.s_h,circle.color);

			TextureObject inner_label=sceneSprite.texture_list.get("inner_label");
			if (inner_label!=null)
			{
				// Shrinks the label by inner_label_resize on both axes, keeping it centred. With
				// 0.08 at 1080x1920, w1=0.8745, x1=0.06275, h1=0.045, w2=0.4919 and y2 is y plus
				// 0.0225.
				float w1=0.9545f-this.inner_label_resize;
				float x1=0.02274999f+(this.inner_label_resize/2.0f);
				float h1=this.inner_label_resize*mScreenWidth/mScreenHeight;
				float w2=w-h1;
				float y2=y+(h1/2.0f);
				if (this.inner_label_color_color!=null) inner_label.color=this.inner_label_color_color;

				inner_label.convertTextToTriangleInfo(x1*mScreenWidth,y2*mScreenHeight,w1*mScreenWidth,w2*mScreenHeight,inner_label.s_x,inner_label.s_y,inner_label.s_w,inner_label.s_h,inner_label.color);
			}
			TextureObject to1=sceneSprite.texture_list.get("inner_pic");
			if (to1!=null)
			{
				// The picture is inset by a fixed 4 pixels on every side of the dial square,
				// converted into width and height fractions separately.
				float x1=4.0f;
				float x2=0.0f+0.02274999f+(x1/mScreenWidth);
				float w1=0.9545f-(2*x1/mScreenWidth);
				float y2=y+(x1/mScreenHeight);
				float h2=w-(2*x1/mScreenHeight);
				if (this.inner_pic_color!=null) to1.color=this.inner_pic_color;

				to1.convertTextToTriangleInfo(x2*mScreenWidth,y2*mScreenHeight,w1*mScreenWidth,h2*mScreenHeight,to1.s_x,to1.s_y,to1.s_w,to1.s_h,to1.color);
			}

			// One Calendar snapshot feeds all three hands so they agree within a frame;
			// HOUR_OF_DAY runs 0 to 23.
			Calendar cal=Calendar.getInstance();
			float hour=cal.get(Calendar.HOUR_OF_DAY);
			float minute=cal.get(Calendar.MINUTE);
			float second=cal.get(Calendar.SECOND);
			float millisecond=cal.get(Calendar.MILLISECOND);

			TextureObject h_n=sceneSprite.texture_list.get("hour");
			if (h_n!=null)
			{
				to=h_n;
				// The hour hand is 2*0.15 = 0.3 of the screen width long. w1 keeps the source's
				// s_ww to s_hh proportion, because the mScreenWidth factors cancel.
				float nh=2.0f*h/mScreenHeight;
				float w1=2.0f*0.15f*to.s_ww*mScreenWidth/(to.s_hh*mScreenWidth);
				// Negative radians of 30 degrees per hour plus the minute and second fractions. At
				// 3:30:00 that is 105 degrees, about -1.833 rad; hours 12 to 23 add a full turn
				// and give the same angle.
				to.angle=-((360.0f*(hour+(minute/60.0f)+(second/3600.0f))/12)*(float)Math.PI)/180.0f;
				to.o_x=0.5f;
				// Rotation pivot in screen fractions: horizontal centre and vertical centre of the
				// dial square.
				to.o_y=y+(0.5f*w);
				float x1=0.5f-(w1/2.0f);
				// Shifts the quad's start by hour_pixels source rows scaled to screen height, so
				// that row sits on the pivot. For example, 27 rows of an s_hh of 116 puts about
				// 23% of the hand past the centre.
				float y1=y+(0.5f*w)-(((hour_pixels)/to.s_hh)*nh);
				if (this.hour_color!=null)
				{
					to.color=this.hour_color;
				}
				else
				{
					to.color=new float[]{1.0f,0.75f,0.0f,0.75f};
				}
				to.convertTextToTriangleInfo(x1*mScreenWidth,y1*mScreenHeight,w1*mScreenWidth,nh*mScreenHeight,to.s_x,to.s_y,to.s_w,to.s_h,to.color);

				h_n=sceneSprite.texture_list.get("minute");
				if (h_n!=null)
				{
					to=h_n;
					// The minute hand is 2.4*0.15 = 0.36 of the width long, and the second hand
					// later is 0.42.
					nh=2.4f*h/mScreenHeight;
					w1=2.4f*0.15f*to.s_ww*mScreenWidth/(to.s_hh*mScreenWidth);
					to.o_x=0.5f;
					to.o_y=y+(0.5f*w);
					x1=0.5f-(w1/2.0f);
					y1=y+(0.5f*w)-(((minute_pixels)/to.s_hh)*nh);
					// Whole minutes only, 6 degrees each, so the minute hand steps once a minute;
					// minute 15 gives -90 degrees, about -1.571 rad.
					to.angle=-(float)((360.0f*minute*Math.PI)/60)/180.0f;
					if (this.minute_color!=null)
					{
						to.color=this.minute_color;
					}
					else
					{
						to.color=new float[]{1.0f,0.85f,0.0f,0.75f};
					}
					to.convertTextToTriangleInfo(x1*mScreenWidth,y1*mScreenHeight,w1*mScreenWidth,nh*mScreenHeight,to.s_x,to.s_y,to.s_w,to.s_h,to.color);
				}
				h_n=sceneSprite.texture_list.get("second");
				if (h_n!=null)
				{
					to=h_n;
					// Cleared on every frame for the second hand only, before its angle is
					// written.
					to.enabled_animate_angle=false;
					nh=2.8f*h/mScreenHeight;
					w1=2.8f*0.15f*to.s_ww*mScreenWidth/(to.s_hh*mScreenWidth);
					to.o_x=0.5f;
					to.o_y=y+(0.5f*w);
					x1=0.5f-(w1/2.0f);
					y1=y+(0.5f*w)-(((second_pixels)/to.s_hh)*nh);
					// Milliseconds are added, so the hand sweeps instead of ticking; 30.5 s gives
					// 183 degrees.
					to.angle=-(float)(((float)(360.0f*(second+(millisecond/1000.0f))*Math.PI)/60.0f))/180.0f;
					if (this.second_color!=null)
					{
						to.color=this.second_color;
					}
					else
					{
						to.color=new float[]{1.0f,0.5f,0.0f,0.5f};
					}
					to.convertTextToTriangleInfo(x1*mScreenWidth,y1*mScreenHeight,w1*mScreenWidth,nh*mScreenHeight,to.s_x,to.s_y,to.s_w,to.s_h,to.color);
				}

				// Twelve markers share the dial pivot and are turned in 30-degree steps; k=0
				// (hour_1) has angle 0, and their visibility follows black_circle_visible.
				for (int k=0;k<12;k++)
				{
					h_n=sceneSprite.texture_list.get("hour_"+(k+1));
					if (h_n!=null)
					{
						h_n.visible=this.black_circle_visible;
						to=h_n;
						nh=0.11f*mScreenWidth/(mScreenHeight);
						to.o_x=0.5f;
						to.o_y=y+(0.5f*w);
						// Before rotation each marker sits 0.34 of the width from the centre, and
						// x=0.445 with width 0.11 centres it on x=0.5.
						y1=y+(0.5f*w)+((0.68f*mScreenWidth)/(2.0f*mScreenHeight));
						to.angle=-(float)((360.0f*k*Math.PI)/12)/180.0f;
						if (this.black_circle_color==null)
						{
							to.color=new float[]{0.0f,0.0f,0.0f,1.0f};
						}
						else
						{
							to.color=this.black_circle_color;
						}
						to.convertTextToTriangleInfo(0.445f*mScreenWidth,y1*mScreenHeight,0.11f*mScreenWidth,nh*mScreenHeight,to.s_x,to.s_y,to.s_w,to.s_h,to.color);
					}
				}
			}
		}
		to=sceneSprite.texture_list.get("disp_mode");
		if (to!=null)
		{
			// Made visible on every call, whatever display_mode is, with its pivot at its own
			// centre (0.01 + 0.1/2 = 0.06).
			to.visible=true;
			float h1=0.1f*mScreenWidth;
			float h2=h1/mScreenHeight;
			to.o_x=0.06f;
			to.o_y=0.035f+(h2/2.0f);
			to.convertTextToTriangleInfo(0.010f*mScreenWidth,0.035f*mScreenHeight,0.1f*mScreenWidth,h2*mScreenHeight,to.s_x,to.s_y,to.s_w,to.s_h,to.color);
		}

		to=sceneSprite.texture_list.get("round_rect");
		if (to!=null)
		{
			// Visibility is decided in a fixed order, and later rules win: display_mode 2 shows
			// it, frame selection hides it, and color_type 7 then sets it to !color_select.
			if (this.display_mode==2)
			{
				to.visible=true;
			}
			else
			{
				to.visible=false;
			}
			if (this.inner_label_select)
			{
				to.visible=false; // hide_all_except
			}
			if (this.color_type==7)
			{
				to.visible=true;
				to.visible=(this.color_select==false);
			}
			// Bar buttons are 0.1 of the width square, with h2 the same size as a height fraction;
			// only x changes between them.
			float h1=0.1f*mScreenWidth;
			float h2=h1/mScreenHeight;
			to.convertTextToTriangleInfo(0.12f*mScreenWidth,0.035f*mScreenHeight,0.1f*mScreenWidth,h2*mScreenHeight,to.s_x,to.s_y,to.s_w,to.s_h,to.color);
		}
		to=sceneSprite.texture_list.get("round_circle");
		if (to!=null)
		{
			// Same visibility order as round_rect.
			if (this.display_mode==2)
			{
				to.visible=true;
			}
			else
			{
				to.visible=false;
			}
			if (this.inner_label_select)
			{
				to.visible=false; // hide_all_except
			}
			if (this.color_type==7)
			{
				to.visible=true;
				to.visible=(this.color_select==false);
			}
			float h1=0.1f*mScreenWidth;
			float h2=h1/mScreenHeight;
			to.convertTextToTriangleInfo(0.23f*mScreenWidth,0.035f*mScreenHeight,0.1f*mScreenWidth,h2*mScreenHeight,to.s_x,to.s_y,to.s_w,to.s_h,to.color);
		}
		to=sceneSprite.texture_list.get("inner_pic_select");
		if (to!=null)
		{
			// Same visibility order as round_rect.
			if (this.display_mode==2)
			{
				to.visible=true;
			}
			else
			{
				to.visible=false;
			}
			if (this.inner_label_select)
			{
				to.visible=false; // hide_all_except
			}
			if (this.color_type==7)
			{
				to.visible=true;
				to.visible=(this.color_select==false);
			}
			float h1=0.1f*mScreenWidth;
			float h2=h1/mScreenHeight;
			to.convertTextToTriangleInfo(0.34f*mScreenWidth,0.035f*mScreenHeight,0.1f*mScreenWidth,h2*mScreenHeight,to.s_x,to.s_y,to.s_w,to.s_h,to.color);
		}

		to=sceneSprite.texture_list.get("backgnd_color");
		if (to!=null)
		{
			if (this.display_mode==2)
			{
				to.visible=true;
			}
			else
			{
				to.visible=false;
			}

			if (this.inner_label_select)
			{
				to.visible=false; // hide_all_except
			}
			// Unlike the other mode-2 buttons, this swatch stays visible under color_type 7
			// whatever color_select is.
			if (this.color_type==7)
			{
				to.visible=true;
			}
			float h1=0.1f*mScreenWidth;
			float h2=h1/mScreenHeight;
			// Sits at 0.45 normally and moves to 0.12 while the colour swatches are open.
			float x1=0.45f; // outside color
			if (this.color_select) x1=0.12f; // inside color
			// Shows whichever of the two background colours is being edited, with white in the
			// other slot; the arrays are shared, so a swatch pick shows on both this button and
			// design_backgnd.
			if (this.second_color_select)
			{
				to.color2=this.backgnd_color2;
				to.color=new float[]{1.0f,1.0f,1.0f,1.0f};
			}
			else
			{
				to.color=this.backgnd_color;
				to.color2=new float[]{1.0f,1.0f,1.0f,1.0f};
			}
			to.convertTextToTriangleInfo(x1*mScreenWidth,0.035f*mScreenHeight,0.1f*mScreenWidth,h2*mScreenHeight,to.s_x,to.s_y,to.s_w,to.s_h,to.color);
		}
		to=sceneSprite.texture_list.get("border_circle");
		if (to!=null)
		{
			// Shown only in display_mode 0 and hidden during frame selection.
			if (this.display_mode==0)
			{
				to.visible=true;
			}
			else
			{
				to.visible=false;
			}
			if (this.inner_label_select)
			{
				to.visible=false; // hide_all_except
			}
			float h1=0.1f*mScreenWidth;
			float h2=h1/mScreenHeight;
			to.convertTextToTriangleInfo(0.12f*mScreenWidth,0.035f*mScreenHeight,0.1f*mScreenWidth,h2*mScreenHeight,to.s_x,to.s_y,to.s_w,to.s_h,to.color);
		}
		to=sceneSprite.texture_list.get("inner_label_color");
		if (to!=null)
		{
			if (this.display_mode==0)
			{
				to.visible=true;
			}
			else
			{
				to.visible=false;
			}
			// Forced visible during frame selection, where it moves from x=0.23 to 0.12 to head
			// the frame picker.
			if (this.inner_label_select)
			{
				to.visible=true;
			}
			float x1=0.23f; // inside color
			float h1=0.1f*mScreenWidth;
			float h2=h1/mScreenHeight;
			if (this.inner_label_select) x1=0.12f;
			to.convertTextToTriangleInfo(x1*mScreenWidth,0.035f*mScreenHeight,0.1f*mScreenWidth,h2*mScreenHeight,to.s_x,to.s_y,to.s_w,to.s_h,to.color);
		}
		to=sceneSprite.texture_list.get("black_circle");
		if (to!=null)
		{
			if (this.display_mode==0)
			{
				to.visible=true;
			}
			else
			{
				to.visible=false;
			}
			if (this.inner_label_select)
			{
				// During frame selection it shows unless the swatches are open, and moves from
				// 0.34 to 0.23.
				to.visible=true; // hide_all_except
				to.visible=(this.color_select==false);
			}
			float h1=0.1f*mScreenWidth;
			float h2=h1/mScreenHeight;
			float x1=0.34f; // inside color
			if (this.inner_label_select) x1=0.23f;
			// The button is black when the hour markers are shown and white when they are hidden.
			if (this.black_circle_visible)
			{
				to.color=new float[]{0.0f,0.0f,0.0f,1.0f};
			}
			else
			{
				to.color=new float[]{1.0f,1.0f,1.0f,1.0f};
			}
			to.convertTextToTriangleInfo(x1*mScreenWidth,0.035f*mScreenHeight,0.1f*mScreenWidth,h2*mScreenHeight,to.s_x,to.s_y,to.s_w,to.s_h,to.color);
		}
		to=sceneSprite.texture_list.get("inner_label_1");
		if (to!=null)
		{
			// Visible only in frame selection with the swatches closed; the five frames step 0.11
			// of the width from x=0.441.
			to.visible=this.inner_label_select; // hide_all_except
			if (this.inner_label_select)
			{
				to.visible=(this.color_select==false);
			}
			float h1=0.1f*mScreenWidth;
			float h2=h1/mScreenHeight;
			to.convertTextToTriangleInfo(0.441f*mScreenWidth,0.035f*mScreenHeight,0.1f*mScreenWidth,h2*mScreenHeight,to.s_x,to.s_y,to.s_w,to.s_h,to.color);
		}
		to=sceneSprite.texture_list.get("inner_label_2");
		if (to!=null)
		{
			to.visible=this.inner_label_select; // hide_all_except
			if (this.inner_label_select)
			{
				to.visible=(this.color_select==false);
			}
			float h1=0.1f*mScreenWidth;
			float h2=h1/mScreenHeight;
			to.convertTextToTriangleInfo(0.551f*mScreenWidth,0.035f*mScreenHeight,0.1f*mScreenWidth,h2*mScreenHeight,to.s_x,to.s_y,to.s_w,to.s_h,to.color);
		}
		to=sceneSprite.texture_list.get("inner_label_3");
		if (to!=null)
		{
			to.visible=this.inner_label_select; // hide_all_except
			if (this.inner_label_select)
			{
				to.visible=(this.color_select==false);
			}
			float h1=0.1f*mScreenWidth;
			float h2=h1/mScreenHeight;
			to.convertTextToTriangleInfo(0.661f*mScreenWidth,0.035f*mScreenHeight,0.1f*mScreenWidth,h2*mScreenHeight,to.s_x,to.s_y,to.s_w,to.s_h,to.color);
		}
		to=sceneSprite.texture_list.get("inner_label_4");
		if (to!=null)
		{
			to.visible=this.inner_label_select; // hide_all_except
			if (this.inner_label_select)
			{
				to.visible=(this.color_select==false);
			}
			float h1=0.1f*mScreenWidth;
			float h2=h1/mScreenHeight;
			to.convertTextToTriangleInfo(0.771f*mScreenWidth,0.035f*mScreenHeight,0.1f*mScreenWidth,h2*mScreenHeight,to.s_x,to.s_y,to.s_w,to.s_h,to.color);
		}
		to=sceneSprite.texture_list.get("inner_label_5");
		if (to!=null)
		{
			to.visible=this.inner_label_select; // hide_all_except
			if (this.inner_label_select)
			{
				to.visible=(this.color_select==false);
			}
			float h1=0.1f*mScreenWidth;
			float h2=h1/mScreenHeight;
			to.convertTextToTriangleInfo(0.881f*mScreenWidth,0.035f*mScreenHeight,0.1f*mScreenWidth,h2*mScreenHeight,to.s_x,to.s_y,to.s_w,to.s_h,to.color);
		}
		to=sceneSprite.texture_list.get("dhour");
		if (to!=null)
		{
			// The dhour, dminute, dsecond and needle_handle buttons share this visibility rule.
			// Their colour is reset to white every frame, and their widths are 0.06, 0.036, 0.02
			// and 0.06 of the width.
			if (this.display_mode==0)
			{
				to.visible=true;
			}
			else
			{
				to.visible=false;
			}
			if (this.inner_label_select)
			{
				to.visible=false; // hide_all_except
			}
			float h1=0.1f*mScreenWidth;
			float h2=h1/mScreenHeight;
			float x1=0.49f; // inside color
			float w1=0.06f;
			to.color=new float[]{1.0f,1.0f,1.0f,1.0f};
			to.convertTextToTriangleInfo(x1*mScreenWidth,0.035f*mScreenHeight,w1*mScreenWidth,h2*mScreenHeight,to.s_x,to.s_y,to.s_w,to.s_h,to.color);
		}
		to=sceneSprite.texture_list.get("dminute");
		if (to!=null)
		{
			if (this.display_mode==0)
			{
				to.visible=true;
			}
			else
			{
				to.visible=false;
			}
			if (this.inner_label_select)
			{
				to.visible=false; // hide_all_except
			}
			float h1=0.1f*mScreenWidth;
			float h2=h1/mScreenHeight;
			float x1=0.62f; // inside color
			float w1=0.036f;
			to.color=new float[]{1.0f,1.0f,1.0f,1.0f};
			to.convertTextToTriangleInfo(x1*mScreenWidth,0.035f*mScreenHeight,w1*mScreenWidth,h2*mScreenHeight,to.s_x,to.s_y,to.s_w,to.s_h,to.color);
		}
		to=sceneSprite.texture_list.get("dsecond");
		if (to!=null)
		{
			if (this.display_mode==0)
			{
				to.visible=true;
			}
			else
			{
				to.visible=false;
			}
			if (this.inner_label_select)
			{
				to.visible=false; // hide_all_except
			}
			float h1=0.1f*mScreenWidth;
			float h2=h1/mScreenHeight;
			float x1=0.73f; // inside color
			float w1=0.02f;
			to.color=new float[]{1.0f,1.0f,1.0f,1.0f};
			to.convertTextToTriangleInfo(x1*mScreenWidth,0.035f*mScreenHeight,w1*mScreenWidth,h2*mScreenHeight,to.s_x,to.s_y,to.s_w,to.s_h,to.color);
		}
		to=sceneSprite.texture_list.get("needle_handle");
		if (to!=null)
		{
			if (this.display_mode==0)
			{
				to.visible=true;
			}
			else
			{
				to.visible=false;
			}
			if (this.inner_label_select)
			{
				to.visible=false; // hide_all_except
			}
			float h1=0.1f*mScreenWidth;
			float h2=h1/mScreenHeight;
			float x1=0.84f; // inside color
			float w1=0.06f;
			to.color=new float[]{1.0f,1.0f,1.0f,1.0f};
			to.convertTextToTriangleInfo(x1*mScreenWidth,0.035f*mScreenHeight,w1*mScreenWidth,h2*mScreenHeight,to.s_x,to.s_y,to.s_w,to.s_h,to.color);
		}
		to=sceneSprite.texture_list.get("camera");
		if (to!=null)
		{
			// Same visibility order as round_rect.
			if (this.display_mode==2)
			{
				to.visible=true;
			}
			else
			{
				to.visible=false;
			}
			if (this.inner_label_select)
			{
				to.visible=false; // hide_all_except_option
			}
			if (this.color_type==7)
			{
				to.visible=true;
				to.visible=(this.color_select==false);
			}
			float h1=0.1f*mScreenWidth;
			float h2=h1/mScreenHeight;
			// Pivot at the button's own centre: left 0.62 plus half of the 0.1 width.
			to.o_x=0.62f+(0.05f);
			to.o_y=0.035f+(h2/2.0f);
			to.convertTextToTriangleInfo(0.62f*mScreenWidth,0.035f*mScreenHeight,0.1f*mScreenWidth,h2*mScreenHeight,to.s_x,to.s_y,to.s_w,to.s_h,to.color);
		}
		to=sceneSprite.texture_list.get("gallery");
		if (to!=null)
		{
			if (this.display_mode==2)
			{
				to.visible=true;
			}
			else
			{
				to.visible=false;
			}
			if (this.inner_label_select)
			{
				to.visible=false; // hide_all_except_option
			}
			if (this.color_type==7)
			{
				to.visible=true;
				to.visible=(this.color_select==false);
			}
			float h1=0.1f*mScreenWidth;
			float h2=h1/mScreenHeight;
			// Pivot at this button's centre, 0.74 + 0.05 = 0.79, written as an offset from the
			// camera's.
			to.o_x=0.62f+(0.05f+(0.74f-0.62f));
			to.o_y=0.035f+(h2/2.0f);
			to.convertTextToTriangleInfo(0.74f*mScreenWidth,0.035f*mScreenHeight,0.1f*mScreenWidth,h2*mScreenHeight,to.s_x,to.s_y,to.s_w,to.s_h,to.color);
		}
		to=sceneSprite.texture_list.get("post");
		if (to!=null)
		{
			if (this.display_mode==2)
			{
				to.visible=true;
			}
			else
			{
				to.visible=false;
			}
			if (this.inner_label_select)
			{
				to.visible=false; // hide_all_except_option
			}
			if (this.color_type==7)
			{
				to.visible=true;
				to.visible=(this.color_select==false);
			}
			float h1=0.1f*mScreenWidth;
			float h2=h1/mScreenHeight;
			// Pivot at 0.86 + 0.05 = 0.91.
			to.o_x=0.62f+(0.05f+(0.86f-0.62f));
			to.o_y=0.035f+(h2/2.0f);
			to.convertTextToTriangleInfo(0.86f*mScreenWidth,0.035f*mScreenHeight,0.1f*mScreenWidth,h2*mScreenHeight,to.s_x,to.s_y,to.s_w,to.s_h,to.color);
		}
		for (int k=0;k<8;k++)
		{
			// Eight swatches, 0.08 of the width wide on a 0.09 pitch. From x=0.15, swatch 7 spans
			// 0.78 to 0.86, and from 0.25 they move right to make room for the leading button.
			to=sceneSprite.texture_list.get("backgnd_"+k);
			if (to!=null)
			{
				if (this.display_mode==1)
				{
					to.visible=true;
				}
				else
				{
					to.visible=false;
				}
				if (this.inner_label_select)
				{
					// In frame selection and under color_type 7, the swatches show exactly when
					// color_select is true.
					to.visible=this.color_select;
				}
				float h1=0.08f*mScreenWidth;
				float h2=h1/mScreenHeight;
				float w1=0.09f*k;
				float x1=0.15f+w1;
				if (this.inner_label_select) x1=0.25f+w1;
				if (this.color_type==7)
				{
					to.visible=this.color_select;
					x1=0.25f+w1;
				}
				to.o_x=x1+0.04f;
				to.o_y=0.035f+(h2/2.0f);
				to.convertTextToTriangleInfo(x1*mScreenWidth,0.035f*mScreenHeight,0.08f*mScreenWidth,h2*mScreenHeight,to.s_x,to.s_y,to.s_w,to.s_h,to.color);
			}
		}
		height_ratio=this.aspect_ratio/1.7778f;
	}
	//------------------------------------------------------------------------
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap,int pixels)
	{
		// The output starts fully transparent; an opaque rounded rectangle is drawn as a mask, and
		// SRC_IN then keeps the source only where the mask exists, leaving the corners clear.
		Bitmap output=Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(),Bitmap.Config.ARGB_8888);
		Canvas canvas=new Canvas(output);

		// Only this colour's full alpha matters, because SRC_IN takes colour from the drawn
		// bitmap.
		final int color=0xff424242;
		final Paint paint=new Paint();
		final Rect rect=new Rect(0,0,bitmap.getWidth(),bitmap.getHeight());
		final RectF rectF=new RectF(rect);
		final float roundPx=pixels;

		paint.setAntiAlias(true);
		canvas.drawARGB(0,0,0,0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF,roundPx,roundPx,paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap,rect,rect,paint);

		return output;
	}
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap,int wh,int pixels)
	{
		// Draws the whole source into a wh by wh square, so a non-square source is stretched to
		// fit before its corners are rounded.
		Bitmap output=Bitmap.createBitmap(wh,wh,Bitmap.Config.ARGB_8888);
		Canvas canvas=new Canvas(output);

		final int color=0xff424242;
		final Paint paint=new Paint();
		final Rect rect=new Rect(0,0,wh,wh);
		final RectF rectF=new RectF(rect);
		final float roundPx=pixels;

		final Rect rect1=new Rect(0,0,bitmap.getWidth(),bitmap.getHeight());

		paint.setAntiAlias(true);
		canvas.drawARGB(0,0,0,0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF,roundPx,roundPx,paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap,rect1,rect,paint);

		return output;
	}
	public static Bitmap getResizedBitmap(Bitmap bitmap, int newWidth, int newHeight)
	{
		int width=bitmap.getWidth();
		int height=bitmap.getHeight();
		// The same instance comes back when no scaling is needed, so the input is recycled only
		// when a new bitmap is made.
		if (newWidth==width && newHeight==height)
		{
			return bitmap;
		}
		float scaleWidth=((float)newWidth)/width;
		float scaleHeight=((float)newHeight)/height;
		// create a matrix for the manipulation
		Matrix matrix=new Matrix();
		// resize the bitmap
		matrix.postScale(scaleWidth,scaleHeight);
		// recreate the new bitmap
		Bitmap resizedBitmap=Bitmap.createBitmap(bitmap,0,0,width,height,matrix,false);
		// The input is recycled here, so callers must not use the Bitmap they passed in after a
		// resize.
		bitmap.recycle();
		return resizedBitmap;
	}
	//------------------------------------------------------------------------
	public static Bitmap getCirclularBitmap(Bitmap bitmapimg)
	{
		// Defaults to a 200 px output.
		return makeCirclularBitmap(bitmapimg,200);
	}
	public static Bitmap getCirclularBitmap(Bitmap bitmapimg,int size)
	{
		return makeCirclularBitmap(bitmapimg,size);
	}
	//makes the bitmap Circular
	protected static Bitmap makeCirclularBitmap(Bitmap bitmapimg,int width_height)
	{
		int sourceWidth;
		int sourceHeight;
		// With a null source the crop size comes from width_height and no image is drawn, so the
		// result is a grey filled circle.
		if (bitmapimg!=null)
		{
			sourceWidth=bitmapimg.getWidth();
			sourceHeight=bitmapimg.getHeight();
		}
		else
		{
			sourceWidth=width_height;
			sourceHeight=sourceWidth;
		}
		// crop the centred square whose side is the shorter edge
		int targetX=0;
		int targetY=0;
		int targetSize=0;
		// Crops the centred square on the shorter side; 300x200 gives targetX=50, targetY=0, size
		// 200.
		if (sourceWidth>sourceHeight)
		{
			targetX=(sourceWidth-sourceHeight)/2;
			targetY=0;
			targetSize=sourceHeight;
		}
		else if (sourceWidth<sourceHeight)
		{
			targetX=0;
			targetY=(sourceHeight-sourceWidth)/2;
			targetSize=sourceWidth;
		}
		else
		{
			targetX=0;
			targetY=0;
			targetSize=sourceWidth;
		}
		Rect src=new Rect(targetX,targetY,targetX+targetSize,targetY+targetSize);

		Bitmap output=Bitmap.createBitmap(targetSize,targetSize,Bitmap.Config.ARGB_8888);
		Canvas canvas=new Canvas(output);

		final int color=0xff424242;
		final Paint paint=new Paint();
		final Rect rect=new Rect(0,0,targetSize,targetSize);
		final RectF rectF=new RectF(rect);
		// A corner radius of half the side turns the rounded rectangle into a circle; integer
		// division drops .5 for odd sizes.
		float roundPx=targetSize/2;

		paint.setAntiAlias(true);
		canvas.drawARGB(0,0,0,0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF,roundPx,roundPx,paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		if (bitmapimg!=null)
		{
			canvas.drawBitmap(bitmapimg,src,rect,paint);
		}
		// Scales the circle to width_height; getResizedBitmap recycles output only if it makes a
		// new bitmap.
		return getResizedBitmap(output,width_height,width_height);
	}
	//------------------------------------------------------------------------
	public void inner_pic()
	{
        File file=BravivexApplication.get_external_path();
        file=new File(file,inner_pic_file);
        Bitmap bmp=null;

        // decodeFile can return null for an unreadable image, and the null checks below then add
        // nothing.
        if (file.exists()) bmp=BitmapFactory.decodeFile(file.getAbsolutePath());

		if (bmp!=null) bmp=getRoundedCornerBitmap(bmp,(int)roundPx);
		if (bmp!=null)
		{
			// The first entry carries the rounded bitmap as ServiceID inner_pic, drawn under the
			// dial. The second uses the same filename with no bitmap of its own, as the touchable
			// inner_pic_select button.
			BitmapTexture g=new BitmapTexture(null,"");
			g.bmp=bmp;
			g.x=0;
			g.y=0;
			g.h=1.0f;
			g.w=1.0f;
			g.s_x=0.0f;
			g.s_y=0.0f;
			g.s_w=400.0f;
			g.s_h=400.0f;
			// A default white tint is created only when none has been chosen, and is kept in the
			// field so child_update reuses the same array.
			if (this.inner_pic_color==null) this.inner_pic_color=new float[]{1.0f,1.0f,1.0f,1.0f};
			g.color=this.inner_pic_color;
			g.mode=5;
			g.z_order=0;
			g.visible=true;
			g.texture_index=0;
			g.resource_file=false;
			g.filename="inner_pic.png";
			g.ServiceID="inner_pic";
			g.touch_filtered=false;
			g.reinit=false;
			this.bitmap_list.add(g);
			g=new BitmapTexture(null,"");
			g.x=0;
			g.y=0;
			g.h=1.0f;
			g.w=1.0f;
			g.s_x=0.0f;
			g.s_y=0.0f;
			g.s_w=400.0f;
			g.s_h=400.0f;
			g.color=new float[]{1.0f,1.0f,1.0f,1.0f};
			g.mode=5;
			g.z_order=1;
			g.visible=true;
			g.texture_index=0;
			g.resource_file=false;
			g.filename="inner_pic.png";
			g.ServiceID="inner_pic_select";
			g.touch_filtered=true;
			g.reinit=false;
			this.bitmap_list.add(g);
		}
	}
	@Override
	protected void init_texture()
	{
		// Every ServiceID added here must match a name child_update looks up, or that element
		// never gets laid out.
		BitmapTexture g=null;

		g=new BitmapTexture(null,"");
		g.s_x=12;
		g.s_y=15;
		g.s_w=231;
		g.s_h=90;
		if (this.backgnd_color==null)
		{
			this.backgnd_color=new float[]{0.0f,0.5f,0.0f,1.0f};
		}
		// The field's array itself is stored, so this texture and later child_update calls share
		// it.
		g.color=this.backgnd_color;
		if (this.backgnd_color2==null)
		{
			this.backgnd_color2=new float[]{1.0f,1.0f,1.0f,1.0f};
		}
		g.color2=this.backgnd_color2;
		g.mode=3;
		g.x=0;
		g.y=0;
		g.w=1.0f;
		g.h=1.0f;
		g.texture_index=0;
		g.z_order=-1;
		g.visible=true;
		g.ServiceID="design_backgnd";
		this.bitmap_list.add(g);

		g=new BitmapTexture(null,"");
		g.s_x=12;
		g.s_y=15;
		g.s_w=231;
		g.s_h=90;
		g.color=new float[]{0.5f,0.5f,0.5f,1.0f};
		g.color2=new float[]{0.0f,0.5f,0.0f,1.0f};
		g.mode=3;
		g.x=0;
		g.y=0;
		g.w=1.0f;
		g.h=1.0f;
		g.texture_index=0;
		g.z_order=-1;
		g.visible=true;
		g.ServiceID="control_backgnd";
		this.bitmap_list.add(g);

		g=new BitmapTexture(null,"");
		g.x=0;
		g.y=0;
		g.h=1.0f;
		g.w=1.0f;
		g.s_x=0.0f;
		g.s_y=0.0f;
		g.s_w=400.0f;
		g.s_h=400.0f;
		g.color=new float[]{1.0f,1.0f,1.0f,1.0f};
		g.mode=5;
		g.z_order=3;
		g.visible=false;
		g.texture_index=0;
		g.resource_file=true;
		g.filename="frame_label";
		// Frames 2 to 5 are the four 400-pixel quadrants of the frame_label resource;
		// inner_label_1 comes from the generated bitmap in reload_textture.
		g.ServiceID="inner_label_2";
		g.touch_filtered=true;
		this.bitmap_list.add(g);
		g=new BitmapTexture(null,"");
		g.x=0;
		g.y=0;
		g.h=1.0f;
		g.w=1.0f;
		g.s_x=400;
		g.s_y=0;
		g.s_w=400.0f;
		g.s_h=400.0f;
		g.color=new float[]{1.0f,1.0f,1.0f,1.0f};
		g.mode=5;
		g.z_order=3;
		g.visible=false;
		g.texture_index=0;
		g.resource_file=true;
		g.filename="frame_label";
		g.ServiceID="inner_label_3";
		g.touch_filtered=true;
		this.bitmap_list.add(g);
		g=new BitmapTexture(null,"");
		g.x=0;
		g.y=0;
		g.h=1.0f;
		g.w=1.0f;
		g.s_x=0;
		g.s_y=400;
		g.s_w=400.0f;
		g.s_h=400.0f;
		g.mode=5;
		g.z_order=3;
		g.visible=false;
		g.texture_index=0;
		g.resource_file=true;
		g.filename="frame_label";
		g.ServiceID="inner_label_4";
		g.touch_filtered=true;
		this.bitmap_list.add(g);
		g=new BitmapTexture(null,"");
		g.x=0;
		g.y=0;
		g.h=1.0f;
		g.w=1.0f;
		g.s_x=400;
		g.s_y=400;
		g.s_w=400.0f;
		g.s_h=400.0f;
		g.color=new float[]{1.0f,1.0f,1.0f,1.0f};
		g.mode=5;
		g.z_order=3;
		g.visible=false;
		g.texture_index=0;
		g.resource_file=true;
		g.filename="frame_label";
		g.ServiceID="inner_label_5";
		g.touch_filtered=true;
		this.bitmap_list.add(g);

		// Swatch k gets colour k; k=6 is white on white and k=7 falls to the default black on
		// black.
		for (int k=0;k<8;k++)
		{
			g=new BitmapTexture(null,"");
			g.s_x=12;
			g.s_y=15;
			g.s_w=231;
			g.s_h=90;
			switch (k)
			{
				case 0:
				g.color=new float[]{0.0f,1.0f,0.0f,1.0f}; // g
				g.color2=new float[]{0.2f,0.2f,0.2f,1.0f};
				break;
				case 1:
				g.color=new float[]{1.0f,0.0f,0.0f,1.0f}; // r
				g.color2=new float[]{0.2f,0.2f,0.2f,1.0f};
				break;
				case 2:
				g.color=new float[]{0.0f,0.0f,1.0f,1.0f}; // b
				g.color2=new float[]{0.2f,0.2f,0.2f,1.0f};
				break;
				case 3:
				g.color=new float[]{0.0f,1.0f,1.0f,1.0f}; // cyan
				g.color2=new float[]{0.2f,0.2f,0.2f,1.0f};
				break;
				case 4:
				g.color=new float[]{1.0f,1.0f,0.0f,1.0f}; // yellow
				g.color2=new float[]{0.2f,0.2f,0.2f,1.0f};
				break;
				case 5:
				g.color=new float[]{1.0f,0.0f,1.0f,1.0f}; // pink
				g.color2=new float[]{0.2f,0.2f,0.2f,1.0f};
				break;
				case 6:
				g.color=new float[]{1.0f,1.0f,1.0f,1.0f}; // white
				g.color2=new float[]{1.0f,1.0f,1.0f,1.0f};
				break;
				default:
				g.color=new float[]{0.0f,0.0f,0.0f,1.0f}; // black
				g.color2=new float[]{0.0f,0.0f,0.0f,1.0f};
			}
			g.mode=3;
			g.x=0;
			g.y=0;
			g.w=1.0f;
			g.h=1.0f;
			g.texture_index=0;
			g.z_order=0;
			g.visible=true;
			g.ServiceID="backgnd_"+k;
			g.touch_filtered=true;
			this.bitmap_list.add(g);
		}
		g=new BitmapTexture(null,"");
		g.s_x=12;
		g.s_y=15;
		g.s_w=231;
		g.s_h=90;
		g.color=new float[]{1.0f,0.0f,0.0f,1.0f}; // r
		g.color2=new float[]{0.0f,0.0f,1.0f,1.0f}; // b
		g.mode=3;
		g.x=0;
		g.y=0;
		g.w=1.0f;
		g.h=1.0f;
		g.texture_index=0;
		g.z_order=0;
		g.visible=true;
		g.ServiceID="backgnd_color";
		g.touch_filtered=true;
		this.bitmap_list.add(g);
		
		g=new BitmapTexture(null,"");
		g.s_x=252;
		g.s_y=1;
		g.s_w=74;
		g.s_h=74;
		g.color=new float[]{1.0f,1.0f,1.0f,1.0f};
		g.color2=new float[]{0.1f,0.2f,0.9f,0.95f};
		g.mode=3;
		g.texture_index=0;
		g.z_order=3;
		g.visible=false;
		g.ServiceID="disp_mode";
		g.touch_filtered=true;
		this.bitmap_list.add(g);

		g=new BitmapTexture(null,"");
		g.s_x=375;
		g.s_y=410;
		g.s_w=98;
		g.s_h=98;
		g.color=new float[]{0.0f,1.0f,1.0f,1.0f};
		g.mode=3;
		g.texture_index=0;
		g.z_order=3;
		g.visible=false;
		g.ServiceID="camera";
		g.touch_filtered=true;
		this.bitmap_list.add(g);
		g=new BitmapTexture(null,"");
		g.s_x=376;
		g.s_y=522;
		g.s_w=98;
		g.s_h=78;
		g.color=new float[]{0.0f,1.0f,1.0f,1.0f};
		g.mode=3;
		g.texture_index=0;
		g.z_order=3;
		g.visible=false;
		g.ServiceID="gallery";
		g.touch_filtered=true;
		this.bitmap_list.add(g);
		g=new BitmapTexture(null,"");
		g.s_x=610;
		g.s_y=304;
		g.s_w=99;
		g.s_h=90;
		g.color=new float[]{0.0f,1.0f,1.0f,1.0f};
		g.mode=3;
		g.texture_index=0;
		g.z_order=3;
		g.visible=false;
		g.ServiceID="post";
		g.touch_filtered=true;
		this.bitmap_list.add(g);

		// Adds hour, minute, second and needle_handle for needle style 1 and sets their pixel
		// offsets.
		set_needle(1);

		// The dhour, dminute and dsecond buttons are added visible, but child_update re-decides
		// their visibility each frame.
		g=new BitmapTexture(null,"");
		g.s_x=329;
		g.s_y=3;
		g.s_w=154;
		g.s_h=362;
		g.color=new float[]{1.0f,0.75f,0.0f,0.75f};
		g.mode=3; 
		g.texture_index=0;
		g.z_order=3;
		g.ServiceID="dhour";
		g.visible=true;
		g.touch_filtered=true;
		this.bitmap_list.add(g);
		g=new BitmapTexture(null,"");
		g.s_x=728;
		g.s_y=83;
		g.s_w=68;
		g.s_h=515;
		g.color=new float[]{1.0f,0.85f,0.0f,0.75f};
		g.mode=3; 
		g.texture_index=0;
		g.z_order=4;
		g.ServiceID="dminute";
		g.visible=true;
		g.touch_filtered=true;
		this.bitmap_list.add(g);
		g=new BitmapTexture(null,"");
		g.s_x=618;
		g.s_y=399;
		g.s_w=23;
		g.s_h=193;
		g.color=new float[]{1.0f,0.5f,0.0f,0.5f};
		g.mode=3;
		g.texture_index=0;
		g.z_order=5;
		g.ServiceID="dsecond";
		g.visible=true;
		g.touch_filtered=true;
		this.bitmap_list.add(g);


		for (int k=0;k<12;k++)
		{
			g=new BitmapTexture(null,"");
			g.s_x=23;
			g.s_y=129;
			g.s_w=205;
			g.s_h=192;
			// All twelve markers receive the same array, created once if the field was null.
			if (this.black_circle_color==null)
			{
				this.black_circle_color=new float[]{0.0f,0.0f,0.0f,1.0f};
			}
			g.color=this.black_circle_color;
			g.mode=3;
			g.texture_index=0;
			g.z_order=1;
			g.visible=true;
			g.ServiceID="hour_"+(k+1);
			g.touch_filtered=false;
			this.bitmap_list.add(g);
		}
		g=new BitmapTexture(null,"");
		g.s_x=23;
		g.s_y=129;
		g.s_w=205;
		g.s_h=192;
		g.color=new float[]{0.0f,0.0f,0.0f,1.0f};
		g.mode=3;
		g.texture_index=0;
		g.z_order=2;
		g.visible=true;
		g.ServiceID="black_circle";
		g.touch_filtered=true;
		this.bitmap_list.add(g);



		// Adds the location picture and its metadata-driven labels only when solat_time was set at
		// construction.
		if (solat_time)
		{
			g=new BitmapTexture(null,"");
			g.s_x=0.0f;
			g.s_y=0.0f;
			g.s_w=400.0f;
			g.s_h=400.0f;
			g.color=new float[]{1.0f,1.0f,1.0f,1.0f};
			g.mode=5;
			g.texture_index=0;
			g.ServiceID="zohor";
			g.resource_file=false;
			g.filename="imp_images.png";
			g.filename="location.png";
			g.z_order=2;
			g.visible=true;
			g.touch_filtered=false;
			this.bitmap_list.add(g);

			setup_solat_type();
		}
	}
	public void setup_solat_type()
	{
		DatabaseHandler db=BravivexApplication.getHelper(mContext);
		try
		{
			// The draw_param metadata is expected to be a JSON object with "zohor" and
			// "solat_time" entries, each holding x, y, w and h source coordinates.
			String md=db.get_meta_data("language","draw_param");
			jso=new JSONObject(md);
			// A parse failure skips both calls, so neither label is added.
			setup_solat(jso,"zohor");
			setup_solat(jso,"solat_time");
        }
        catch (JSONException e)
        {
        }
	}
	void setup_solat(JSONObject js,String txt)
	{
		try
		{
			// getJSONObject throws when the key is missing, and the catch below then adds nothing
			// for that key.
			JSONObject jso=js.getJSONObject(txt);
			if (jso!=null)
			{
				BitmapTexture g=null;
				g=new BitmapTexture(null,"");
				// optInt yields 0 for an absent field, so a missing coordinate becomes 0.
				g.s_x=jso.optInt("x");
				g.s_y=jso.optInt("y");
				g.s_w=jso.optInt("w");
				g.s_h=jso.optInt("h");
				g.color=new float[]{0.65f,0.65f,0.65f,0.75f};
				g.mode=5;
				// Produces names such as zohor_label and solat_time_label, which child_update
				// looks up.
				g.ServiceID=txt+"_label";
				g.resource_file=false;
				g.filename="location.png";
				g.z_order=3;
				g.visible=true;
				g.touch_filtered=true;
				this.bitmap_list.add(g);

				g=new BitmapTexture(null,"");
				g.s_x=0.0f;
				g.s_y=0.0f;
				g.s_w=800.0f;
				g.s_h=800.0f;
				g.s_x=23;
				g.s_y=129;
				g.s_w=205;
				g.s_h=192;
				g.color=new float[]{0.25f,0.25f,0.25f,0.68f};
				g.color2=solat_type_color;
				g.mode=3;
				g.z_order=2;
				g.texture_index=0;
				g.visible=true;
				g.touch_filtered=false;
				// Backing quad for the label, tinted with solat_type_color; for "zohor" this is
				// zohor_color.
				g.ServiceID=txt+"_color";
				this.bitmap_list.add(g);
			}
		}
		catch (JSONException e)
		{
		}
	}
	@Override
	protected void reset_param()
	{
	}
	@Override
	public void reloadsettings()
	{
		PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
	}
	public Bitmap gen_texture()
	{
		// Lays out an 800x800 atlas. The top-left 400 square holds the outlined dial (sampled as
		// "circle"), the lower-left 400 square holds the numerals (sampled as "inner_label"), and
		// the small shapes near (400,400) feed round_rect and round_circle.
		Bitmap bitmap=Bitmap.createBitmap(800,800,Bitmap.Config.ARGB_8888);
		Canvas canvas=new Canvas(bitmap);

		Paint paint=new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setTypeface(Typeface.create("Arial",Typeface.BOLD));
		paint.setColor(Color.WHITE);
		paint.setShadowLayer(5.0f,2.0f,2.0f,Color.rgb(15,15,15));
		paint.setTextSize(26.0f);

		Paint paint1=new Paint(Paint.ANTI_ALIAS_FLAG);
		paint1.setStyle(Paint.Style.STROKE);
		paint1.setColor(Color.WHITE);
		paint1.setStrokeWidth(4);
		Path path=new Path();
		// The circle is only a baseline for the numerals and is never stroked itself.
		path.addCircle(200.0f,600.0f,154.0f,Path.Direction.CW);
		// The final stroke width is 8; the earlier 4 is replaced before any drawing.
		paint1.setStrokeWidth(8);
		// Inset by 4 pixels, half the stroke, so the outline stays inside the 400 square.
		final Rect rect=new Rect(4,4,(int)200.0f*2-4,(int)200.0f*2-4);
		final RectF rectF=new RectF(rect);
		canvas.drawRoundRect(rectF,roundPx,roundPx,paint1);

		float w=0.0f;
		Rect bounds=new Rect();
		// dial numbers drawn along the circle path
		for (float k=0;k<=12;k+=1.0f)
		{
			// w is the arc length for k twelfths of a radius-154 circle, about 80.6 per step. The
			// label is k+3 wrapped, so k=0 gives 3, k=9 gives 12 and k=10 gives 1; k=12 repeats 3
			// at the full circumference.
			w=(float)(k*154.0f*2.0f*Math.PI/12);
			int ww=(int)k;
			ww=ww+3;
			if (ww>12)
			{
				ww=(int)k-9;
			}
			paint.getTextBounds(""+ww,0,(""+ww).length(),bounds);
			float ofs=0.0f;
			// Offsets the text by half its width to centre it on the arc point; two-digit labels
			// move a further 4 pixels back.
			if (ww>=10)
			{
				ofs=w-(float)(bounds.width()/2)-4.0f;
			}
			else
			{
				ofs=w-(float)(bounds.width()/2);
			}
			// The label 1 gets the same extra 4-pixel shift.
			if (ww==1) ofs=ofs-4.0f;
			canvas.drawTextOnPath(""+ww,path,ofs,0.0f,paint);
		}
		paint1.setStrokeWidth(6.0f);
		// These rounded squares sit where round_rect samples (400,400,66,66) and round_circle
		// samples (466,400,66,66).
		Rect r=new Rect(403,403,460,460);
		RectF rF=new RectF(r);
		canvas.drawRoundRect(rF,15.0f,15.0f,paint1);
		Rect r1=new Rect(469,403,526,460);
		RectF rF1=new RectF(r1);
		canvas.drawRoundRect(rF1,30.0f,30.0f,paint1);
		Rect r2=new Rect(403,23,470,90);
		RectF rF2=new RectF(r2);
		canvas.drawRoundRect(rF2,35.0f,35.0f,paint1);
		return bitmap;
	}
	public void reload_textture()
	{
		// Only the first entry carries the generated bitmap; the later entries name the same
		// filename clock_design.png with no bitmap of their own.
		Bitmap bitmap=gen_texture();

		BitmapTexture g=null;
		g=new BitmapTexture(null,"");
		g.bmp=bitmap;
		g.x=0.0f;
		g.y=0.0f;
		g.h=1.0f;
		g.w=1.0f;

		g.s_x=0.0f;
		g.s_y=0.0f;
		g.s_w=400.0f;
		g.s_h=400.0f;

		// Defaults are written back to the fields, so child_update later finds non-null colours.
		if (this.border_color==null)
		{
			this.border_color=new float[]{0.1f,0.1f,0.1f,1.0f};
		}
		g.color=this.border_color;
		if (this.border_color2==null)
		{
			this.border_color2=new float[]{0.95f,0.1f,0.0f,0.45f};
		}
		g.color2=this.border_color2;

		g.mode=5;
		g.z_order=1;
		g.visible=true;
		g.texture_index=0;
		g.resource_file=false;
		g.filename="clock_design.png";
		g.ServiceID="circle";
		g.touch_filtered=false;
		g.reinit=false;
		this.bitmap_list.add(g);

		if (this.reload_inner_label)
		{
			g=new BitmapTexture(null,"");
			g.x=0;
			g.y=0;
			g.h=1.0f;
			g.w=1.0f;
			g.s_x=0.0f;
			g.s_y=400.0f;
			g.s_w=400.0f;
			g.s_h=400.0f;
			if (this.inner_label_color_color==null)
			{
				this.inner_label_color_color=new float[]{1.0f,1.0f,1.0f,1.0f};
			}
			g.color=this.inner_label_color_color;
			g.mode=5;
			g.z_order=2;
			g.visible=true;
			g.texture_index=0;
			g.resource_file=false;
			g.filename="clock_design.png";
			g.ServiceID="inner_label";
			g.touch_filtered=false;
			g.reinit=false;
			this.bitmap_list.add(g);
			// Resets the shrink so the generated numeral label fills the whole dial.
			this.inner_label_resize=0.0f;
		}

		g=new BitmapTexture(null,"");
		g.x=0;
		g.y=0;
		g.h=1.0f;
		g.w=1.0f;
		g.s_x=0.0f;
		g.s_y=400.0f;
		g.s_w=400.0f;
		g.s_h=400.0f;
		g.color=new float[]{1.0f,1.0f,1.0f,1.0f};
		g.mode=5;
		g.z_order=3;
		g.visible=true;
		g.texture_index=0;
		g.resource_file=false;
		g.filename="clock_design.png";
		g.ServiceID="inner_label_1";
		g.touch_filtered=true;
		g.reinit=false;
		this.bitmap_list.add(g);

		g=new BitmapTexture(null,"");
		g.x=0;
		g.y=0;
		g.h=1.0f;
		g.w=1.0f;
		g.s_x=400.0f;
		g.s_y=400.0f;
		g.s_w=66.0f;
		g.s_h=66.0f;
		g.color=new float[]{1.0f,1.0f,1.0f,1.0f};
		g.mode=5;
		g.z_order=1;
		g.visible=true;
		g.texture_index=0;
		g.resource_file=false;
		g.filename="clock_design.png";
		g.ServiceID="round_rect";
		g.touch_filtered=true;
		g.reinit=false;
		this.bitmap_list.add(g);

		g=new BitmapTexture(null,"");
		g.x=0;
		g.y=0;
		g.h=1.0f;
		g.w=1.0f;
		g.s_x=466.0f;
		g.s_y=400.0f;
		g.s_w=66.0f;
		g.s_h=66.0f;
		g.color=new float[]{1.0f,1.0f,1.0f,1.0f};
		g.mode=5;
		g.z_order=1;
		g.visible=true;
		g.texture_index=0;
		g.resource_file=false;
		g.filename="clock_design.png";
		g.ServiceID="round_circle";
		g.touch_filtered=true;
		g.reinit=false;
		this.bitmap_list.add(g);
		// border_circle samples the same 66-pixel cell as round_circle.
		g=new BitmapTexture(null,"");
		g.x=0;
		g.y=0;
		g.h=1.0f;
		g.w=1.0f;
		g.s_x=466.0f;
		g.s_y=400.0f;
		g.s_w=66.0f;
		g.s_h=66.0f;
		g.color=new float[]{1.0f,1.0f,1.0f,1.0f};
		g.mode=5;
		g.z_order=1;
		g.visible=true;
		g.texture_index=0;
		g.resource_file=false;
		g.filename="clock_design.png";
		g.ServiceID="border_circle";
		g.touch_filtered=true;
		g.reinit=false;
		this.bitmap_list.add(g);

		// This entry has no colour assigned here.
		g=new BitmapTexture(null,"");
		g.x=0;
		g.y=0;
		g.h=1.0f;
		g.w=1.0f;
		g.s_x=0.0f;
		g.s_y=400.0f;
		g.s_w=400.0f;
		g.s_h=400.0f;
		g.mode=5;
		g.z_order=2;
		g.visible=true;
		g.texture_index=0;
		g.resource_file=false;
		g.filename="clock_design.png";
		g.ServiceID="inner_label_color";
		g.touch_filtered=true;
		g.reinit=false;
		this.bitmap_list.add(g);
	}
	public void set_needle(int needle_type)
	{
		// Appends new hour, minute, second and needle_handle entries on each call. For values
		// other than 0 to 2, the source rectangles stay unset and the pixel offsets keep their
		// previous values.
		this.needle_type=needle_type;
		BitmapTexture g=null;
		g=new BitmapTexture(null,"");
		g.color=new float[]{1.0f,0.75f,0.0f,0.75f};
		g.texture_index=0;
		g.z_order=3;
		g.ServiceID="hour";
		switch (needle_type)
		{
			case 0:
			g.s_x=329;
			g.s_y=3;
			g.s_w=154;
			g.s_h=362;
			g.mode=3;
			hour_pixels=84.0f;
			// In case 0 only these later values take effect, replacing the rectangle, mode and 84
			// set just above.
			g.s_x=584;
			g.s_y=116;
			g.s_w=50;
			g.s_h=116;
			g.mode=5;
			g.resource_file=true;
			g.filename="watch_style_1";
			hour_pixels=27.0f;
			break;
			case 1:
			g.s_x=477;
			g.s_y=106;
			g.s_w=35;
			g.s_h=107;
			g.mode=5;
			g.resource_file=true;
			g.filename="watch_style_1";
			hour_pixels=10.0f;
			break;
			case 2:
			g.s_x=449;
			g.s_y=96;
			g.s_w=19;
			g.s_h=124;
			g.mode=5;
			g.resource_file=true;
			g.filename="watch_style_1";
			hour_pixels=19.0f;
			break;
		}
		g.visible=true;
		this.bitmap_list.add(g); 
		g=new BitmapTexture(null,"");
		g.color=new float[]{1.0f,0.85f,0.0f,0.75f};
		g.texture_index=0;
		g.z_order=4;
		g.ServiceID="minute";
		g.visible=true;
		switch (needle_type)
		{
			case 0:
			g.s_x=728;
			g.s_y=83;
			g.s_w=68;
			g.s_h=515;
			g.mode=3;
			minute_pixels=150.0f;
			// As in the hour case, these later values replace the first rectangle and the 150
			// offset.
			g.s_x=676;
			g.s_y=96;
			g.s_w=20;
			g.s_h=138;
			g.mode=5;
			g.resource_file=true;
			g.filename="watch_style_1";
			minute_pixels=41.0f;
			break;
			case 1:
			g.s_x=522;
			g.s_y=49;
			g.s_w=24;
			g.s_h=166;
			g.mode=5;
			g.resource_file=true;
			g.filename="watch_style_1";
			minute_pixels=10.0f;
			break;
			case 2:
			g.s_x=424;
			g.s_y=57;
			g.s_w=19;
			g.s_h=162;
			g.mode=5;
			g.resource_file=true;
			g.filename="watch_style_1";
			minute_pixels=21.0f;
			break;
		}
		this.bitmap_list.add(g); 
		g=new BitmapTexture(null,"");
		g.color=new float[]{1.0f,0.5f,0.0f,0.5f};
		g.mode=3;
		g.texture_index=0;
		g.z_order=5;
		g.ServiceID="second";
		g.visible=true;
		switch (needle_type)
		{
			case 0:
			g.s_x=618;
			g.s_y=399;
			g.s_w=23;
			g.s_h=193;
			g.mode=3;
			// These values replace the first rectangle, and mode 5 replaces the default mode 3.
			g.s_x=639;
			g.s_y=45;
			g.s_w=24;
			g.s_h=189;
			g.mode=5;
			g.resource_file=true;
			g.filename="watch_style_1";
			second_pixels=52.0f;
			break;
			case 1:
			g.s_x=558;
			g.s_y=41;
			g.s_w=21;
			g.s_h=194;
			g.mode=5;
			g.resource_file=true;
			g.filename="watch_style_1";
			second_pixels=32.0f;
			break;
			case 2:
			g.s_x=408;
			g.s_y=7;
			g.s_w=13;
			g.s_h=213;
			g.mode=5;
			g.resource_file=true;
			g.filename="watch_style_1";
			second_pixels=57.0f;
			break;
		}
		this.bitmap_list.add(g); 
		// needle_handle is the bar button for the needle style. Types 1 and 2 reuse that style's
		// hour-needle rectangle, while type 0 uses the plain 329,3,154,362 rectangle in mode 3.
		switch (needle_type)
		{
			case 0:
			g=new BitmapTexture(null,"");
			g.s_x=329;
			g.s_y=3;
			g.s_w=154;
			g.s_h=362;
			g.mode=3;
			g.z_order=3;
			g.visible=false;
			g.texture_index=0;
			g.ServiceID="needle_handle";
			g.touch_filtered=true;
			this.bitmap_list.add(g);
			break;
			case 1:
			g=new BitmapTexture(null,"");
			g.x=0.0f;
			g.y=0.0f;
			g.h=1.0f;
			g.w=1.0f;
			g.s_x=477;
			g.s_y=106;
			g.s_w=35;
			g.s_h=107;
			g.color=new float[]{1.0f,1.0f,1.0f,1.0f};
			g.mode=5;
			g.z_order=3;
			g.visible=false;
			g.texture_index=0;
			g.resource_file=true;
			g.filename="watch_style_1";
			g.ServiceID="needle_handle";
			g.touch_filtered=true;
			this.bitmap_list.add(g);
			break;
			case 2:
			g=new BitmapTexture(null,"");
			g.x=0.0f;
			g.y=0.0f;
			g.h=1.0f;
			g.w=1.0f;
			g.s_x=449;
			g.s_y=96;
			g.s_w=19;
			g.s_h=124;
			g.color=new float[]{1.0f,1.0f,1.0f,1.0f};
			g.mode=5;
			g.z_order=3;
			g.visible=false;
			g.texture_index=0;
			g.resource_file=true;
			g.filename="watch_style_1";
			g.ServiceID="needle_handle";
			g.touch_filtered=true;
			this.bitmap_list.add(g); 
			break;
		}
	}
	public void inner_pic_1(){}
	public void set_inner_label(int inner_label_type)
	{
		this.inner_label_type=inner_label_type;
		// Holds _mutex while appending, so the entry is added under the lock.
		_mutex.lock();

		BitmapTexture g=null;
		g=new BitmapTexture(null,"");
		g.x=0;
		g.y=0;
		g.h=1.0f;
		g.w=1.0f;
		g.resource_file=true;
		g.filename="frame_label";
		// Types 0 to 3 take a quadrant of frame_label; 3 keeps full size while 0 to 2 shrink by
		// 0.08. Type 4 reuses the generated dial numerals and sets reload_inner_label.
		switch (inner_label_type)
		{
			case 0:
			reload_inner_label=false;
			g.s_x=0.0f;
			g.s_y=0.0f;
			g.s_w=400.0f;
			g.s_h=400.0f;
			inner_label_resize=0.08f;
			break;
			case 1:
			reload_inner_label=false;
			g.s_x=400.0f;
			g.s_y=0.0f;
			g.s_w=400.0f;
			g.s_h=400.0f;
			inner_label_resize=0.08f;
			break;
			case 2:
			reload_inner_label=false;
			g.s_x=0.0f;
			g.s_y=400;
			g.s_w=400.0f;
			g.s_h=400.0f;
			inner_label_resize=0.08f;
			break;
			case 3:
			reload_inner_label=false;
			g.s_x=400.0f;
			g.s_y=400.0f;
			g.s_w=400.0f;
			g.s_h=400.0f;
			inner_label_resize=0.0f;
			break;
			case 4:
			reload_inner_label=true;
			g.s_x=0.0f;
			g.s_y=400.0f;
			g.s_w=400.0f;
			g.s_h=400.0f;
			g.resource_file=false;
			g.filename="clock_design.png";
			g.reinit=false;
			inner_label_resize=0.0f;
			break;
		}
		if (this.inner_label_color_color==null)
		{
			this.inner_label_color_color=new float[]{1.0f,1.0f,1.0f,1.0f};
		}
		// Shares the tint array with the field, creating white only when none has been chosen.
		g.color=this.inner_label_color_color;
		g.mode=5;
		g.z_order=2;
		g.visible=true;
		g.texture_index=0;
		g.ServiceID="inner_label";
		g.touch_filtered=false;
		this.bitmap_list.add(g);

		_mutex.unlock();
	}
	public void set_inner_label_1(int inner_label_type){}
	public void set_needle_1(int needle_type){} 
	@Override
	protected void surface_changed()
	{
		// Regenerates the dial atlas entries first and then appends the picture entries, so both
		// are re-added after each surface change.
		reload_textture();
		inner_pic();
	}
	@Override
	public void onPause()
	{
	}
}
