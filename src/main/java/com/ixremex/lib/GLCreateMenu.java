/*
 * Lays out and draws a single menu-item card on a GL surface. The card holds a coloured background
 * band, name, description and type text, a price, a half-star rating, and a row of buttons.
 * init_texture builds every sprite and text object under a string key, adding sprites to
 * bitmap_list and text to tm. child_update looks them up by those keys on each call and recomputes
 * their positions from the screen size and aspect_ratio. display_mode picks what is shown: 0 shows
 * rating and price, 1 shows seven popup colour tiles, and 2 shows the edit buttons. Several
 * lookups are cached lazily, so the first child_update only fetches them and their layout starts
 * on the next call.
 */
package com.ixremex.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.Log;

import com.bravivex.lib.BitmapTexture;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.FontChar;
import com.bravivex.lib.GLRenderer;
import com.bravivex.lib.TextManager;
import com.bravivex.lib.TextObject;
import com.bravivex.lib.TextureObject;

import java.io.InputStream;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GLCreateMenu extends GLRenderer  {
	/**
	 * Shown through the "menu_name" text object; child_update calls SetText with it each time the
	 * name is laid out.
	 */
	public String menu_name="";
	public String menu_desc="";
	/**
	 * Loaded by reloadsettings from the default shared preferences, defaulting to true.
	 */
	boolean prefEnglish=true;
    /**
     * child_update tests for 0 (rating, stars, price), 1 (popup tiles) and 2
     * (price/settings/camera/gallery/post buttons); any other value hides all of those groups.
     */
    public int display_mode=0;
    /**
     * Recomputed in child_update as aspect_ratio / 1.7778, so it is 1 for a 16:9 card and scales
     * the heights of the price and text lines.
     */
    public float height_ratio=1;
    /**
     * Width over height of the card band; the band's height in pixels is screen width /
     * aspect_ratio, e.g. 1080 / 1.7778 ≈ 607.
     */
    public float aspect_ratio=1.7778f;
    /**
     * Controls the type and description text and, in mode 2, the settings label.
     */
    public boolean txt_visible=true;
    /**
     * Cached lookups from tm or sceneSprite; null until child_update fetches them, after which
     * layout runs from the following call.
     */
    TextObject menu_name_tex=null;
    TextObject menu_desc_tex=null;
    TextureObject menu_backgnd=null;
    TextureObject bm_eng=null;
    TextureObject text_visible=null;
    /**
     * Formatted after currency in child_update, either rounded to whole units or with two
     * decimals.
     */
    public float price_unit=0.0f;
    /**
     * Mapped to a display label in child_update; any value not matched there shows "Fruit".
     */
    public String menu_type="FOOD";
    public String sub_category="";
    public float service_charge_rate=0.0f;
    public float govt_tax_rate=0.0f;
    public float rating=0.0f;
    public String currency="RM";
    /**
     * When true, the price is rounded to an int and printed with grouping, e.g. 1234.6 becomes "RM
     * 1,235".
     */
    public boolean no_decimal_pre=false;
	
    public GLCreateMenu(Context context) {
		// text_overriden is set before reloadsettings so the base renderer sees it from
		// construction on.
		super(context);
		text_overriden=true;
        reloadsettings();
	}

	// Reads the menu area at the top of the surface and flips it vertically (GL rows start at the bottom)
	@Override
	protected Bitmap takeScreenshot(GL10 mGL)
	    {
	    	int w = (int)mScreenWidth;
	    	// Height of the card band in pixels, truncated, e.g. width 1080 at 1.7778 gives 607.
	    	int h = (int)((float)mScreenWidth/aspect_ratio);
	        IntBuffer intBuffer = IntBuffer.allocate(w * (int)h);
	        IntBuffer intBuffer2 = IntBuffer.allocate(w * (int)h);
	        
	        // glReadPixels counts rows from the bottom, so starting at mScreenHeight - h reads the
	        // top h rows of the surface.
	        mGL.glReadPixels(0, (int)mScreenHeight - h, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, intBuffer);
	        int offset1, offset2;

	        // Reverses row order so the bitmap is upright: source row i goes to row h-i-1, e.g.
	        // with h=607 row 0 lands on row 606.
	        for (int i = 0; i < h; i++) {
	          for (int j = 0; j < w; j++) {
	            offset1 = i * w + j;
	            offset2 = (h - i - 1) * w + j;
	            intBuffer2.put(offset2, intBuffer.get(offset1));
	          }
	        }
	        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	        // copyPixelsFromBuffer copies the bytes as read, so the RGBA order from glReadPixels
	        // is kept without conversion.
	        bmp.copyPixelsFromBuffer(intBuffer2);
	        return bmp;
	}

	
	@Override
	protected void child_update(long elapsed, long prior_elapsed) {
        // The display-mode icon is shown whenever its sprite exists, regardless of display_mode.
        TextureObject disp_mode=sceneSprite.texture_list.get("disp_mode");
		if(disp_mode !=null){
			disp_mode.visible=true;//display_mode_icon
			// Each button is square: w and h are both 0.1 of the screen width in pixels, then h
			// becomes a fraction of the screen height, e.g. 108/1920 ≈ 0.056 on 1080x1920.
			float w=0.1f*mScreenWidth;
			float h=0.1f*mScreenWidth;
			float x=0.01f;
			float y=0.035f;
			h=h/mScreenHeight;
			// o_x and o_y hold the button centre as screen fractions: half the 0.1 width across,
			// half the height up.
			disp_mode.o_x=x+0.05f;
			disp_mode.o_y=h/2+y;
			// Layout is passed in pixels: position as fraction × screen size, width in pixels,
			// height converted back from its fraction.
			disp_mode.convertTextToTriangleInfo(x*mScreenWidth,y*mScreenHeight,w,h*mScreenHeight,disp_mode.s_x,disp_mode.s_y,disp_mode.s_w,disp_mode.s_h,disp_mode.color);
		}
		// bm_eng is the "set_price" button; while null this block only caches the lookup in the
		// else branch.
		if(bm_eng !=null){
			if(display_mode==2)
				bm_eng.visible=true;
			else
				bm_eng.visible=false;
			

			float w=0.1f*mScreenWidth;
			float h=0.1f*mScreenWidth;
			float x=0.14f;
			float y=0.035f;
			h=h/mScreenHeight;

			//Label
			TextObject set_price_label=tm.getObject("set_price_label");
			if(set_price_label!=null){
				set_price_label.visible=bm_eng.visible;
				tm.mScreenHeight=mScreenHeight;
				set_price_label.x=0.15f;
				set_price_label.y=0.6f*h/2+y;
				set_price_label.w=0.08f;
				set_price_label.h=h-0.6f*h;
				
			}
			bm_eng.o_x=x+0.05f;
			bm_eng.o_y=h/2+y;
			bm_eng.convertTextToTriangleInfo(x*mScreenWidth,y*mScreenHeight,w,h*mScreenHeight,bm_eng.s_x,bm_eng.s_y,bm_eng.s_w,bm_eng.s_h,bm_eng.color);
		}
		else{
			bm_eng=sceneSprite.texture_list.get("set_price");
		}
		if(text_visible !=null){
			if(display_mode==2)
				text_visible.visible=true;
			else
				text_visible.visible=false;

			float w=0.1f*mScreenWidth;
			float h=0.1f*mScreenWidth;
			float x=0.28f;
			float y=0.035f;
			h=h/mScreenHeight;

			//Label
			TextObject text_visible_label=tm.getObject("text_visible_label");
			// The settings label needs both the button visible (mode 2) and txt_visible.
			if(text_visible_label!=null){
				if(text_visible.visible)
					text_visible_label.visible=txt_visible;
				else
					text_visible_label.visible=false;
				tm.mScreenHeight=mScreenHeight;
				text_visible_label.x=0.29f;
				text_visible_label.y=0.6f*h/2+y;
				text_visible_label.w=0.08f;
				text_visible_label.h=h-0.6f*h;
				
			}

			text_visible.o_x=x+0.05f;
			text_visible.o_y=h/2+y;
			text_visible.convertTextToTriangleInfo(x*mScreenWidth,y*mScreenHeight,w,h*mScreenHeight,text_visible.s_x,text_visible.s_y,text_visible.s_w,text_visible.s_h,text_visible.color);
		}
		else{
			text_visible=sceneSprite.texture_list.get("text_visible");
		}
		// Camera, gallery and post are looked up on every call (not cached) and sit at x = 0.45,
		// 0.61 and 0.77, each 0.1 wide.
		TextureObject camera=sceneSprite.texture_list.get("camera");
		if(camera !=null){
			if(display_mode==2)
				camera.visible=true;
			else
				camera.visible=false;
			float w=0.1f*mScreenWidth;
			float h=0.1f*mScreenWidth;
			float x=0.45f;
			float y=0.035f;
			h=h/mScreenHeight;
			camera.o_x=x+0.05f;
			camera.o_y=h/2+y;
			camera.convertTextToTriangleInfo(x*mScreenWidth,y*mScreenHeight,w,h*mScreenHeight,camera.s_x,camera.s_y,camera.s_w,camera.s_h,camera.color);
		}
		TextureObject gallery=sceneSprite.texture_list.get("gallery");
		if(gallery !=null){
			if(display_mode==2)
				gallery.visible=true;
			else
				gallery.visible=false;
			float w=0.1f*mScreenWidth;
			float h=0.1f*mScreenWidth;
			float x=0.61f;
			float y=0.035f;
			h=h/mScreenHeight;
			gallery.o_x=x+0.05f;
			gallery.o_y=h/2+y;
			gallery.convertTextToTriangleInfo(x*mScreenWidth,y*mScreenHeight,w,h*mScreenHeight,gallery.s_x,gallery.s_y,gallery.s_w,gallery.s_h,gallery.color);
		}
		TextureObject post=sceneSprite.texture_list.get("post");
		if(post !=null){
			if(display_mode==2)
				post.visible=true;
			else
				post.visible=false;
			float w=0.1f*mScreenWidth;
			float h=0.1f*mScreenWidth;
			float x=0.77f;
			float y=0.035f;
			h=h/mScreenHeight;
			post.o_x=x+0.05f;
			post.o_y=h/2+y;
			post.convertTextToTriangleInfo(x*mScreenWidth,y*mScreenHeight,w,h*mScreenHeight,post.s_x,post.s_y,post.s_w,post.s_h,post.color);
		}
		if(menu_backgnd!=null){
			// The background spans the full width and width/aspect_ratio in height; y works out to
			// H - h, e.g. 1920 - 607.5 = 1312.5, which is the same band that takeScreenshot reads.
			float w=1.0f*mScreenWidth;
			float h=1.0f*w/aspect_ratio;
			float x=0.0f*mScreenWidth;
			float y=(1.0f-h/mScreenHeight)*mScreenHeight;
			
			menu_backgnd.convertTextToTriangleInfo(x,y,w,h,menu_backgnd.s_x,menu_backgnd.s_y,menu_backgnd.s_w,menu_backgnd.s_h,menu_backgnd.color);
		}
		else{
			menu_backgnd=sceneSprite.texture_list.get("menu_backgnd");
		}
		//Rating
		TextObject rating_txt=tm.getObject("rating");
		if(rating_txt!=null){
			if(display_mode==0)
				rating_txt.visible=true;
			else
				rating_txt.visible=false;
			// One decimal place, e.g. a rating of 3.46 shows "3.5".
			rating_txt.SetText(String.format("%.1f",rating));
		}
		//Rating star
		for(int i=0;i<5;i++){
			TextureObject rating_star=sceneSprite.texture_list.get("starleft_"+i);
			if(rating_star !=null){
				if(display_mode==0)
					rating_star.visible=true;
				else
					rating_star.visible=false;
				if(rating >= (1+(float)i*2)*0.5f){// left half lit from i+0.5
					rating_star.color = new float[]{1.0f,1.0f,1.0f,1.0f};
				}
				else{
					rating_star.color = new float[]{0.5f,0.5f,0.5f,0.5f};
				}			
			}			
			rating_star=sceneSprite.texture_list.get("starright_"+i);
			if(rating_star !=null){
				if(display_mode==0)
					rating_star.visible=true;
				else
					rating_star.visible=false;
				if(rating >= (1+(float)i)*1.0f){// right half lit from i+1
					rating_star.color = new float[]{1.0f,1.0f,1.0f,1.0f};
				}
				else{
					rating_star.color = new float[]{0.5f,0.5f,0.5f,0.5f};
				}			
			}			
		}
		//backgnd for popup menu
		for(int i=0;i<7;i++){
			TextureObject backgnd=sceneSprite.texture_list.get("backgnd_"+i);
			if(backgnd !=null){
				if(display_mode==1)
					backgnd.visible=true;
				else
					backgnd.visible=false;

				float w=0.1f*mScreenWidth;
				float h=0.1f*mScreenWidth;
				float x0=0.15f;
				float xg=0.12f;
				float xx=x0+xg*i;
				float y=0.035f;
				h=h/mScreenHeight;
				backgnd.o_x=xx+0.05f;
				backgnd.o_y=h/2+y;
				backgnd.convertTextToTriangleInfo(xx*mScreenWidth,y*mScreenHeight,w,h*mScreenHeight,backgnd.s_x,backgnd.s_y,backgnd.s_w,backgnd.s_h,backgnd.color);
			}
		}

		height_ratio=aspect_ratio/1.7778f;
		//Price
		TextObject price_disp=tm.getObject("price");
		if(price_disp!=null){
			if(display_mode==0)
				price_disp.visible=true;
			else
				price_disp.visible=false;
			// Width scales with screen width, e.g. 1080/2000 = 0.54; height is 0.08 scaled by
			// height_ratio.
			float ww=mScreenWidth;
			float x=0.15f;
			float y=0.085f;
			price_disp.x=x;
			price_disp.w=ww*1.0f/2000;
			price_disp.max_width=0.9f;
			price_disp.h=0.08f*height_ratio;
			price_disp.y=y;
			price_disp.color = new float[]{0.9f, 0.9f, 0.9f,1.0f};
			// Math.round on a float yields an int, matching %,d; grouping separators follow the
			// default locale.
			if(no_decimal_pre)
				price_disp.SetText(String.format("%s %,d",currency,Math.round(price_unit)));
			else
				price_disp.SetText(String.format("%s %.2f",currency,price_unit));
		}

		//Menu Type
		TextObject menu_type_disp=tm.getObject("menu_type");
		if(menu_type_disp!=null){
			menu_type_disp.visible=txt_visible;
			float ww=mScreenWidth;
			float x=0.05f;
			menu_type_disp.x=x;
			if(menu_desc_tex!=null)
				menu_type_disp.y=menu_desc_tex.y-menu_desc_tex.h;
			menu_type_disp.w=ww*1.3f/2000;
			menu_type_disp.max_width=0.9f;
			menu_type_disp.h=0.1f*height_ratio;
			// This y is the lower edge of the card band as a screen fraction, 1 - (W/aspect)/H,
			// e.g. 1 - 607.5/1920 ≈ 0.684, and it replaces the value set just above.
			menu_type_disp.y=1.0f-mScreenWidth/aspect_ratio/mScreenHeight;
			menu_type_disp.color = new float[]{0.9f, 0.9f, 0.9f,1.0f};
			
				// String comparison is exact and case-sensitive.
				if(menu_type.equals("DRINK"))
					menu_type_disp.SetText("Beverage");
				else if(menu_type.equals("FOOD"))
					menu_type_disp.SetText("Food");
				else if(menu_type.equals("DESERT"))
					menu_type_disp.SetText("Desert");
				else if(menu_type.equals("PACKAGE"))
					menu_type_disp.SetText("Package");
				else if(menu_type.equals("MIX"))
					menu_type_disp.SetText("Mix");
				else
					menu_type_disp.SetText("Fruit");
			
		}

		//Menu Description
		menu_desc_tex=tm.getObject("menu_desc");
		if(menu_desc_tex!=null){
			menu_desc_tex.visible=txt_visible;
			float ww=mScreenWidth;
			float x=0.05f;
			menu_desc_tex.x=x;
			if(menu_name_tex!=null)
				menu_desc_tex.y=menu_name_tex.y-menu_name_tex.h;
			menu_desc_tex.w=ww*1.2f/2000;
			menu_desc_tex.max_width=0.9f;
			menu_desc_tex.h=0.10f*height_ratio;
			menu_desc_tex.color = new float[]{0.8f, 0.8f, 0.8f,0.8f};
			menu_desc_tex.SetText(menu_desc);
		    // An empty description gets zero height, so the name sits directly on the type line
		    // with no gap.
		    if(menu_desc.length()==0){
		    	menu_desc_tex.h=0.0f; //no floating text
		    }

		}
		//Menu Name
		if(menu_name_tex!=null){
			// Extra height for wrapped description lines: (entries in values − 1) × line height,
			// e.g. 3 entries at h=0.1 give 0.2; an empty description has h=0, so this is 0.
			float y1=(menu_desc_tex.values.size()-1)*menu_desc_tex.h;

			float ww=mScreenWidth;
			float x=0.05f;
			float y=0.85f;
			menu_name_tex.x=x;
			menu_name_tex.y=y;
			menu_name_tex.w=ww*1.35f/2000;
			menu_name_tex.h=0.12f*height_ratio;
			menu_name_tex.max_width=0.9f;
			menu_name_tex.SetText(menu_name);

			// description sits above the type line, raised by its extra lines
			menu_desc_tex.y=y1+menu_type_disp.y+menu_type_disp.h;

			menu_name_tex.y=menu_desc_tex.y+menu_desc_tex.h;
			
			TextureObject menu_desc_backgnd=sceneSprite.texture_list.get("menu_desc_backgnd");
			if(menu_desc_backgnd !=null){
				// The description backdrop spans from the type line up to the top of the name,
				// converted to pixels, e.g. (0.884 + 0.12 − 0.684) × 1920 ≈ 614.
				float hh=(menu_name_tex.y+menu_name_tex.h-menu_type_disp.y)*mScreenHeight;
				float yy=menu_type_disp.y*mScreenHeight;
				menu_desc_backgnd.h=hh;
				menu_desc_backgnd.y=yy;
			}
		}
		else{
			menu_name_tex=tm.getObject("menu_name");
		}
	}

	@Override
	public void Draw(float[] mtrxProjectionAndView,long elapsed, long prior_elapsed){

	    // texture_reinit is set by init_texture; the flag clears only once the circle_location
	    // sprite exists, so the handoff is retried on later calls until then.
	    if(texture_reinit){
            TextureObject circle_location=sceneSprite.texture_list.get("circle_location");
            if(circle_location!=null){
                texture_reinit=false;
                int texture_nr=tm.texturenr;
                // The text manager is switched to the texture number of the circle_location
                // sprite; the log line shows the new and previous values.
                tm.texturenr = circle_location.texturenr;
                Log.d("actif","tm_numeric:texturenr:"+tm.texturenr+" texturenr:"+texture_nr);
            }
        }

	}

	@Override
    protected  void init_texture(){
    	DatabaseHandler dbHelper=SignageApplication.getHelper(mContext);
    	
    	//create textures
    	if(tm==null) {
    		InputStream raw = mContext.getResources().openRawResource(com.bravivex.lib.R.raw.verdana80);
    		tm=new TextManager(true,raw);
    	}
        tm.texture_w=1080;
        tm.texture_h=2200;
    	tm.spacing_enabled=false;
        tm.texturenr=0;
        // Makes Draw repeat the texture-number handoff after every init_texture.
        texture_reinit=true;
	    tm_created=true;
	    tm.mScreenWidth=mScreenWidth;
	    tm.mScreenHeight=mScreenHeight;
	    tm.setUniformscale(1.0f);
	      try{
			// Each JSON entry overrides one glyph's atlas rectangle and offsets, and optInt gives
			// 0 for a missing field. A JSONException ends the loop quietly, so later glyphs keep
			// their loaded metrics.
			JSONArray ms=new JSONArray(dbHelper.get_meta_data("text", "draw_text"));
            for (int i=0;i<ms.length();i++){
                JSONObject obj=ms.getJSONObject(i);
                FontChar fc= tm.CharFonts.get(obj.optString("char"));
                fc.x= obj.optInt("x");
                fc.y=obj.optInt("y");
                fc.width= obj.optInt("w");
                fc.height=obj.optInt("h");
                fc.xoffset=obj.optInt("xoffset");
                fc.yoffset=obj.optInt("yoffset");
            }
        }catch (JSONException e){}

    	// Hidden mode 5 sprite loaded from location.png; its texture number is what Draw hands to
    	// tm.
    	BitmapTexture menu_backgnd=new BitmapTexture(null,"");

		menu_backgnd.color = new float[]{1.0f,1.0f,1.0f,1.0f};
		menu_backgnd.color2 = new float[]{1.0f,1.0f,1.0f,1.0f};
		menu_backgnd.mode=5;
		menu_backgnd.s_x=(float)0;
		menu_backgnd.s_y=(float)800;
		menu_backgnd.s_w=(float)400;
		menu_backgnd.s_h=(float)400;

		menu_backgnd.resource_file=false;
		menu_backgnd.filename="location.png";
		menu_backgnd.z_order=4;
		menu_backgnd.texture_index=0;
		menu_backgnd.visible=false;
		menu_backgnd.ServiceID="circle_location";
		bitmap_list.add(menu_backgnd);

		//Button bar
		menu_backgnd=new BitmapTexture(null,"");
			menu_backgnd.s_x=(float)12;
			menu_backgnd.s_y=(float)15;
			menu_backgnd.s_w=(float)231;
			menu_backgnd.s_h=(float)90;
		menu_backgnd.color = new float[]{0.0f,0.4f,0.0f,1.0f};
		menu_backgnd.color2 = new float[]{0.0f,0.0f,0.45f,1.0f};
		menu_backgnd.mode=3;//COLOR
		menu_backgnd.x=0.0f;
		menu_backgnd.y=0.0f;
		menu_backgnd.w=1.0f;
		menu_backgnd.h=1.0f;

		menu_backgnd.texture_index=0;
		menu_backgnd.z_order=-1;
		menu_backgnd.visible=true;
		menu_backgnd.ServiceID="menu_backgnd";
		bitmap_list.add(menu_backgnd);
		//Rating star
		for(int i=0;i<5;i++){
			menu_backgnd=new BitmapTexture(null,"");
			menu_backgnd.s_x=(float)256;
			menu_backgnd.s_y=(float)200;
			menu_backgnd.s_w=(float)32;
			menu_backgnd.s_h=(float)60;
			menu_backgnd.color = new float[]{0.5f,0.5f,0.5f,0.5f};
			menu_backgnd.mode=3;//COLOR
			menu_backgnd.x=0.15f+i*0.115f;
			menu_backgnd.y=0.005f;
			menu_backgnd.w=0.05f;
			menu_backgnd.h=0.074f;

			menu_backgnd.texture_index=0;
			menu_backgnd.z_order=0;
			menu_backgnd.visible=true;
			menu_backgnd.ServiceID="starleft_"+String.valueOf(i);
			menu_backgnd.touch_filtered = true;//touch_filtering
			bitmap_list.add(menu_backgnd);
		}
		
		for(int i=0;i<5;i++){
			menu_backgnd=new BitmapTexture(null,"");
			menu_backgnd.s_x=(float)288;
			menu_backgnd.s_y=(float)200;
			menu_backgnd.s_w=(float)32;
			menu_backgnd.s_h=(float)60;
			menu_backgnd.color = new float[]{0.5f,0.5f,0.5f,0.5f};
			menu_backgnd.mode=3;//COLOR
			menu_backgnd.x=0.2f+i*0.115f;
			menu_backgnd.y=0.005f;
			menu_backgnd.w=0.05f;
			menu_backgnd.h=0.074f;

			menu_backgnd.texture_index=0;
			menu_backgnd.z_order=0;
			menu_backgnd.visible=true;
			menu_backgnd.ServiceID="starright_"+String.valueOf(i);
			menu_backgnd.touch_filtered = true;//touch_filtering
			bitmap_list.add(menu_backgnd);
		}

		// The rating text keeps this position because child_update only changes its text and
		// visibility, while the price is moved there.
		TextObject rating=new TextObject("0.0",new float[]{ 1.0f, 1.0f, 1.0f,1.0f });
		rating.z_order=3;
		rating.visible=true;
		rating.x=0.855f;
		rating.y=0.0005f;
		rating.w=0.09f*1.2f;
		rating.h=0.08f;
		tm.addText("rating", rating);
		TextObject price_disp=new TextObject("0.0",new float[]{ 1.0f, 1.0f, 1.0f,1.0f });
		price_disp.z_order=3;
		price_disp.visible=true;
		price_disp.x=0.895f;
		price_disp.y=0.0005f;
		price_disp.w=0.09f*1.2f;
		price_disp.h=0.08f;
		price_disp.multiline=true;
		tm.addText("price", price_disp);

		// A translucent grey strip behind the text; child_update replaces its y and h in pixels,
		// so 0.32 only applies before the first layout.
		menu_backgnd=new BitmapTexture(null,"");
			menu_backgnd.s_x=(float)12;
			menu_backgnd.s_y=(float)15;
			menu_backgnd.s_w=(float)231;
			menu_backgnd.s_h=(float)90;
		menu_backgnd.color = new float[]{0.35f,0.35f,0.35f,0.6f};
		menu_backgnd.mode=3;//COLOR
		menu_backgnd.x=0.0f;
		menu_backgnd.y=0.0f;
		menu_backgnd.w=1.0f;
		menu_backgnd.h=0.32f;

		menu_backgnd.texture_index=0;
		menu_backgnd.z_order=0;
		menu_backgnd.visible=true;
		menu_backgnd.ServiceID="menu_desc_backgnd";
		menu_backgnd.touch_filtered = false;//touch_filtering
		bitmap_list.add(menu_backgnd);
		
		//backgnd for pop up menu items
		for(int i=0;i<7;i++){
			menu_backgnd=new BitmapTexture(null,"");
			menu_backgnd.s_x=(float)12;
			menu_backgnd.s_y=(float)15;
			menu_backgnd.s_w=(float)231;
			menu_backgnd.s_h=(float)90;
	    	// Indices 0–5 each get a distinct colour over dark grey, and index 6 falls to the
	    	// default white on white.
	    	switch(i){
	    	case 0:
				menu_backgnd.color = new float[]{0.0f,1.0f, 0.0f,1.0f};
				menu_backgnd.color2 = new float[]{0.2f,0.2f, 0.2f,1.0f};
	    		break;
	    	case 1:
				menu_backgnd.color = new float[]{1.0f,0.0f, 0.0f,1.0f};
				menu_backgnd.color2 = new float[]{0.2f,0.2f, 0.2f,1.0f};
	    		break;
	    	case 2:
				menu_backgnd.color = new float[]{0.0f,0.0f,1.0f,1.0f};
				menu_backgnd.color2 = new float[]{0.2f,0.2f, 0.2f,1.0f};
	    		break;
	    	case 3:
				menu_backgnd.color = new float[]{0.0f,1.0f,1.0f,1.0f};
				menu_backgnd.color2 = new float[]{0.2f,0.2f, 0.2f,1.0f};
	    		break;
	    	case 4:
				menu_backgnd.color = new float[]{1.0f,1.0f,0.0f,1.0f};
				menu_backgnd.color2 = new float[]{0.2f,0.2f, 0.2f,1.0f};
	    		break;
	    	case 5:
				menu_backgnd.color = new float[]{1.0f,0.0f,1.0f,1.0f};
				menu_backgnd.color2 = new float[]{0.2f,0.2f, 0.2f,1.0f};
	    		break;
	    	default:
				menu_backgnd.color = new float[]{1.0f,1.0f,1.0f,1.0f};
				menu_backgnd.color2 = new float[]{1.0f,1.0f, 1.0f,1.0f};
	    		break;
	    	}
			menu_backgnd.mode=3;//COLOR
			menu_backgnd.x=0.0f;
			menu_backgnd.y=0.0f;
			menu_backgnd.w=1.0f;
			menu_backgnd.h=1.0f;

			menu_backgnd.texture_index=0;
			menu_backgnd.z_order=0;
			menu_backgnd.visible=true;
			menu_backgnd.ServiceID="backgnd_"+String.valueOf(i);
			menu_backgnd.touch_filtered = true;//touch_filtering
			bitmap_list.add(menu_backgnd);
		}

		//Display mode icon
		menu_backgnd=new BitmapTexture(null,"");
			menu_backgnd.s_x=(float)252;
			menu_backgnd.s_y=(float)1;
			menu_backgnd.s_w=(float)74;
			menu_backgnd.s_h=(float)74;
		menu_backgnd.color = new float[]{1.0f,1.0f,1.0f,1.0f};
		menu_backgnd.color2 = new float[]{0.1f,0.2f,0.9f,0.95f};
		menu_backgnd.mode=3;//COLOR

		menu_backgnd.texture_index=0;
		menu_backgnd.z_order=3;
		menu_backgnd.visible=false;
		menu_backgnd.ServiceID="disp_mode";
		menu_backgnd.touch_filtered = true;//touch_filtering
		bitmap_list.add(menu_backgnd);

		//Camera eff
		menu_backgnd=new BitmapTexture(null,"");
			menu_backgnd.s_x=(float)375;
			menu_backgnd.s_y=(float)410;
			menu_backgnd.s_w=(float)98;
			menu_backgnd.s_h=(float)98;
		menu_backgnd.color = new float[]{0.0f,1.0f,1.0f,1.0f};
		menu_backgnd.mode=3;//COLOR

		menu_backgnd.texture_index=0;
		menu_backgnd.z_order=3;
		menu_backgnd.visible=false;
		menu_backgnd.ServiceID="camera";
		menu_backgnd.touch_filtered = true;//touch_filtering
		bitmap_list.add(menu_backgnd);
		//Gallery eff
		menu_backgnd=new BitmapTexture(null,"");
			menu_backgnd.s_x=(float)376;
			menu_backgnd.s_y=(float)522;
			menu_backgnd.s_w=(float)98;
			menu_backgnd.s_h=(float)78;
		menu_backgnd.color = new float[]{0.0f,1.0f,1.0f,1.0f};
		menu_backgnd.mode=3;//COLOR

		menu_backgnd.texture_index=0;
		menu_backgnd.z_order=3;
		menu_backgnd.visible=false;
		menu_backgnd.ServiceID="gallery";
		menu_backgnd.touch_filtered = true;//touch_filtering
		bitmap_list.add(menu_backgnd);
		//Post eff
		menu_backgnd=new BitmapTexture(null,"");
			menu_backgnd.s_x=(float)610;
			menu_backgnd.s_y=(float)304;
			menu_backgnd.s_w=(float)99;
			menu_backgnd.s_h=(float)90;
		menu_backgnd.color = new float[]{0.0f,1.0f,1.0f,1.0f};
		menu_backgnd.mode=3;//COLOR

		menu_backgnd.texture_index=0;
		menu_backgnd.z_order=3;
		menu_backgnd.visible=false;
		menu_backgnd.ServiceID="post";
		menu_backgnd.touch_filtered = true;//touch_filtering
		bitmap_list.add(menu_backgnd);

		//set price
		menu_backgnd=new BitmapTexture(null,"");
			menu_backgnd.s_x=(float)23;
			menu_backgnd.s_y=(float)129;
			menu_backgnd.s_w=(float)205;
			menu_backgnd.s_h=(float)192;
		menu_backgnd.color = new float[]{0.0f,1.0f,1.0f,1.0f};
		menu_backgnd.mode=3;//COLOR

		menu_backgnd.texture_index=0;
		menu_backgnd.z_order=1;
		menu_backgnd.visible=false;
		menu_backgnd.ServiceID="set_price";
		menu_backgnd.touch_filtered = true;//touch_filtering
		bitmap_list.add(menu_backgnd);
		
		//text visible
		menu_backgnd=new BitmapTexture(null,"");
			menu_backgnd.s_x=(float)23;
			menu_backgnd.s_y=(float)129;
			menu_backgnd.s_w=(float)205;
			menu_backgnd.s_h=(float)192;
		menu_backgnd.color = new float[]{0.0f,1.0f,1.0f,1.0f};
		menu_backgnd.mode=3;//COLOR

		menu_backgnd.texture_index=0;
		menu_backgnd.z_order=1;
		menu_backgnd.visible=false;
		menu_backgnd.ServiceID="text_visible";
		menu_backgnd.touch_filtered = true;//touch_filtering
		bitmap_list.add(menu_backgnd);
		
		TextObject set_price_label=new TextObject("Price",new float[]{ 0.0f, 0.0f, 0.0f,0.65f });
		set_price_label.z_order=2;
		set_price_label.visible=true;
		tm.addText("set_price_label", set_price_label);
		
		TextObject text_visible_label=new TextObject("SETTINGS",new float[]{ 0.0f, 0.0f, 0.0f,0.65f });
		text_visible_label.z_order=2;
		text_visible_label.visible=true;
		tm.addText("text_visible_label", text_visible_label);
    	
    	//Menu name

        TextObject text=new TextObject("Menu name",new float[]{ 1.0f, 1.0f, 1.0f,1.0f });
        text.z_order=1;
        text.visible=true;
        text.multiline = true;
        text.w=1.0f;
        text.h=0.12f;
        text.max_width=0.8f;
        text.touch_filtered = true;//touch_filtering
	    tm.addText("menu_name", text);

	    text=new TextObject("Details",new float[]{ 1.0f, 1.0f, 1.0f,1.0f });
	    text.z_order=1;
	    text.visible=true;
        text.multiline = true;
	    text.w=1.0f;
	    text.max_width=0.8f;
        text.h=0.085f;
	    tm.addText("menu_desc", text);
	    
	    text=new TextObject("",new float[]{ 1.0f, 1.0f, 1.0f,1.0f });
	    text.z_order=1;
	    text.visible=true;
        text.multiline = true;
	    text.w=1.0f;
	    text.max_width=0.8f;
        text.h=0.085f;
	    tm.addText("menu_type", text);

    }

    @Override
    protected void reset_param(){
    	// Clears the cached sprite references so child_update looks them up again; menu_name_tex
    	// is not cleared here.
    	menu_backgnd=null;
    	bm_eng=null;
    	text_visible=null;
    }
    
    @Override
    public void reloadsettings()
	{
		// Uses the application context so the preferences lookup does not hold on to the
		// renderer's own context.
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
		prefEnglish=prefs.getBoolean("prefEnglish", true);
	}

	@Override
	public void onPause() {
		
	}


}
