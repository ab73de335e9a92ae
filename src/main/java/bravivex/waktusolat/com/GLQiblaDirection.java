/*
 * Renders a qibla compass and a clock on the GLRenderer base. At texture setup it builds one 651
 * by 801 image from several drawable resources, writes it to external storage as a PNG and
 * registers named sub-rectangles of it as BitmapTexture entries in bitmap_list. On each frame
 * child_update pushes the screen size, zoom, location and shared texture list into the
 * CompasQiblat instance and then advances the ClockPlugin. The backgnd_set flag makes the first
 * frame after construction, reset_param or surface_changed post message 100 and do nothing else.
 * The texture_reinit flag makes Draw point the text manager at the first seed texture it finds.
 */
package bravivex.waktusolat.com;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Messenger;
import android.util.Log;
import android.view.View;

import com.bravivex.lib.BitmapTexture;
import com.bravivex.lib.GLRenderer;
import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.TextManager;
import com.bravivex.lib.TextureObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class GLQiblaDirection extends GLRenderer {
	/**
	 * Stays false until child_update has posted message 100 once; reset_param and surface_changed
	 * clear it again, so that message is re-posted on the next frame and that frame's compass and
	 * clock updates are skipped.
	 */
	private boolean backgnd_set = false;
	public boolean service_restart = false;
	public boolean init_done = true;
    private String tag = "qiblaDirection";
    /**
     * Set to null by onPause and replaced by reset_param; UpdateQiblat checks for null on every
     * frame, so the compass simply stops updating between those two calls instead of failing.
     */
    public CompasQiblat qiblatcompass=null;
    public String solatzone = "";
    public String countrycode = "MY";
    public boolean solatzonechange=false;
    public boolean svr_calc_latlng=false;
    /**
     * Adds up frameTime in child_update; once it reaches 100 it goes back to zero and message 350
     * is posted.
     */
    float time_lapse=0;
    public String locality = "";
	public float bottomHeight=0;
	public float topOffset = 0;
    public boolean sync=true;
    public boolean gps_always_on=false;
    /**
     * Turned into the compass width in UpdateQiblat as zoom_value*0.5/21; the default of 20 gives
     * 10/21, about 0.476.
     */
    public float zoom_value = 20;
    /**
     * When true, UpdateQiblat ignores zoom_value and uses a fixed compass width of 0.25.
     */
    public boolean fixed_zoom=false;
    public boolean show_straight_line=true;
    public Messenger mService;
    /**
     * lat and lng are copied into the compass on every UpdateQiblat call, so a new value takes
     * effect on the next frame with no further call.
     */
    public double lat=0;
    public double lng=0;
    public View qiblat_layout;
    public View video_layout;
    public ClockPlugin clockPlugin;

    /**
     * The compass and clock plugin exist from construction, so child_update can run before any
     * reset_param; the plugin is given this renderer.
     */
    public GLQiblaDirection(Context context) {
		super(context);
        qiblatcompass = new CompasQiblat();
        clockPlugin = new ClockPlugin(this);
	}


    /**
     * Copies all layout and location inputs from the renderer into the compass and then runs its
     * Update, so the compass reads the current values every frame. It does nothing when onPause
     * has cleared the compass.
     */
    void  UpdateQiblat(TextManager manager,long frameTime)
    {
        if (qiblatcompass==null)
            return;
        // Screen size and the texture list are pushed every frame rather than once, so a surface
        // change or texture reload reaches the compass without any other call.
        qiblatcompass.mScreenHeight =mScreenHeight;
        qiblatcompass.mScreenWidth = mScreenWidth;
        qiblatcompass.texture_list =sceneSprite.texture_list;
        qiblatcompass.overall_scale = 0.75f;
        qiblatcompass.top_margin = 0.38f;
		qiblatcompass.bottomHeight = bottomHeight;
        // For example, zoom_value 20 gives 20*0.5/21 = 0.476, and zoom_value 42 gives 1.0;
        // fixed_zoom overrides whatever this produces.
        qiblatcompass.w = (zoom_value*0.5f)/21;
        if (fixed_zoom) {
            // default qibla zoom view
            qiblatcompass.w = 0.25f;
        }
        qiblatcompass.zoom_compesation = 0.0f;
        // Centres the scaled compass horizontally as a fraction of screen width. For example, wpix
        // 350 on a 1080-pixel screen gives 350*0.75 = 262.5, 262.5/1080 = 0.243, and (1-0.243)/2 =
        // 0.378. wpix is read before Update runs, so it holds the value from the compass's
        // previous frame.
        qiblatcompass.x_pos = (1.0f-((qiblatcompass.wpix * qiblatcompass.overall_scale)/(float) mScreenWidth))/2.0f;
        qiblatcompass.lat=lat;
        qiblatcompass.lng=lng;
        // Update comes last so that every field set above is already in place for this frame.
        qiblatcompass.Update(manager,frameTime);
    }

	@Override
	public void onPause()
	{
        // After this, UpdateQiblat returns at once until reset_param creates a new compass; the
        // clock plugin and Draw keep running.
        qiblatcompass = null;
	}

	@Override
	protected void child_update(long totalTime,long frameTime) {
		// The first frame after the flag is cleared only posts message 100 and returns, so
		// time_lapse, the compass and the clock are not advanced on that frame.
		if (!backgnd_set)
		{
			PostMessage(100);
			backgnd_set=true;
			return;
		}
        time_lapse+=frameTime;
        // Because time_lapse is reset to zero rather than reduced by 100, any overshoot is
        // dropped. For example, 96 plus a 16 frame gives 112, which posts 350 and restarts from 0.
        if (time_lapse>=100)
        {
            time_lapse=0;
            PostMessage(350);
        }
        // The compass is updated before the clock plugin, and both use the same frameTime; tm is
        // the text manager that is passed through to the compass.
        UpdateQiblat(tm,frameTime);
        clockPlugin.update(frameTime);
        update_other(frameTime);
	}

    void update_other(long frameTime)
    {
        Calendar mCalendar = Calendar.getInstance();
        int mHour = mCalendar.get(Calendar.HOUR_OF_DAY);
        int mMinute = mCalendar.get(Calendar.MINUTE);
        int mSec = mCalendar.get(Calendar.SECOND);
        int mMilisec = mCalendar.get(Calendar.MILLISECOND);
    }

	@Override
	public void Draw(float[] mtrxProjectionAndView, long Time,
			long frameTime) {
        TextureObject _tx;
		// Tries three candidate textures in a fixed order: texture_seed, then venue_name_horiz,
		// then font_seed. The first one present in the texture list replaces tm.texturenr, and the
		// method returns. If none exists yet, texture_reinit stays true and the search repeats on
		// the next frame.
		if (texture_reinit)
		{
			_tx =  sceneSprite.texture_list.get("texture_seed");
			if (_tx!=null)
			{
				texture_reinit=false;
				int orig_text_txture_id = tm.texturenr;
				tm.texturenr = _tx.texturenr;
				Log.d(tag,"tm_numeric:texture_seed:"+tm.texturenr+" texturenr:"+orig_text_txture_id);
				return;
			}
		}

		// This is reached with the flag still set only when texture_seed was missing, because the
		// block above clears the flag and returns.
		if (texture_reinit)
		{
			_tx =  sceneSprite.texture_list.get("venue_name_horiz");
			if (_tx!=null)
			{
				texture_reinit=false;
				int orig_text_texture_id = tm.texturenr;
				tm.texturenr = _tx.texturenr;
				Log.d(tag,"tm_numeric:venue_name_horiz: new_text_txture_id:"+tm.texturenr+
						" orig_text_textureod:"+orig_text_texture_id);
				return;
			}
		}

		// This is the last fallback; it runs only when neither texture_seed nor venue_name_horiz
		// was found.
		if (texture_reinit)
		{
			_tx =  sceneSprite.texture_list.get("font_seed");
			if (_tx!=null)
			{
				texture_reinit=false;
				int orig_text_txture_id = tm.texturenr;
				tm.texturenr = _tx.texturenr;
				Log.d(tag,"tm_numeric:font_seed:"+tm.texturenr+" texturenr:"+orig_text_txture_id);
				return;
			}
		}

	}

    /**
     * This one file name is both where init_compass_texture writes the atlas and the filename of
     * every texture it registers, so all those entries point at the same image.
     */
    public String compass_file="compass_file.png";
	@Override
	public void init_texture() {
		 // The compass image is built and registered before the clock plugin initialises.
		 init_compass_texture();
        clockPlugin.init();
	}

    /**
     * Removes the six compass-related entries from both the sprite texture list and file_list
     * while holding _mutex. The hourN and compass_seed entries are left in place.
     */
    public void clear_compass_texture()
    {
        // The lock is held across all six removals, so code that takes the same mutex never sees
        // only some of them removed.
        _mutex.lock();
        TextureObject _tx = sceneSprite.texture_list.get("compass");
        // An entry is removed from file_list only when the texture list held it; a name present
        // only in file_list stays there.
        if (_tx!=null)  {
            sceneSprite.texture_list.remove("compass");
            file_list.remove("compass");
        }
        _tx= sceneSprite.texture_list.get("compass_direction");
        if (_tx!=null)  {
            sceneSprite.texture_list.remove("compass_direction");
            file_list.remove("compass_direction");
        }
        _tx= sceneSprite.texture_list.get("compass_direction_child");
        if (_tx!=null)  {
            sceneSprite.texture_list.remove("compass_direction_child");
            file_list.remove("compass_direction_child");
        }
        _tx= sceneSprite.texture_list.get("compass_pointer");
        if (_tx!=null)  {
            sceneSprite.texture_list.remove("compass_pointer");
            file_list.remove("compass_pointer");
        }

        // degree and degree2 share one image region, so both tints are removed together.
        _tx=sceneSprite.texture_list.get("degree");
        if (_tx!=null)  {
            sceneSprite.texture_list.remove("degree");
            file_list.remove("degree");
        }

        _tx=sceneSprite.texture_list.get("degree2");
        if (_tx!=null)  {
            sceneSprite.texture_list.remove("degree2");
            file_list.remove("degree2");
        }

        _mutex.unlock();
    }

    void init_compass_texture()
    {
        // 651 wide to fit the columns at 0, 351, 443 and 501. The extra 150 rows below the 651
        // square make room for the 400-high clock face at y 351 and the 24-high hour strip at y
        // 752.
        final int w=651;
        final int h=651+150;
        Bitmap _bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Paint paint1=new Paint();
        paint1.setAntiAlias(true);
        paint1.setColor(Color.rgb(255, 255, 255));
        int _x;
        int _y;
        int _w;
        int _h;
        int resID=0;
        Bitmap _local_bmp=null;
        Canvas imageCanvas = new Canvas(_bmp);

        // atlas layout: compass (0,0), compass direction (351,0), degree (443,0),
        // compass pointer (443,193), clock face (0,351), hour digits along y=752
        resID=mContext.getResources().getIdentifier("drawable/compass", null,mContext.getPackageName());

        // getIdentifier returns 0 when no drawable by that name exists; the resID>0 check then
        // skips the block, and that area of the image stays transparent.
        if ( resID>0)
        {
            // The decoded resource is copied as mutable ARGB_8888 before regions are cut from it;
            // the copy is recycled once the crop has been drawn.
            _local_bmp=BitmapFactory.decodeResource(mContext.getResources(), resID).copy(Bitmap.Config.ARGB_8888, true);
            _x=0;
            _y=0;
            _w=350;
            _h=350;
            Bitmap bmp1 = getBitmapAt(_local_bmp, _x,_y, _w, _h);
            _local_bmp.recycle();
            imageCanvas.drawBitmap(bmp1, 0, 0, paint1);bmp1.recycle();bmp1=null;
        }

       resID=mContext.getResources().getIdentifier("drawable/images", null,mContext.getPackageName());
       if (resID>0)
       {
           _local_bmp=BitmapFactory.decodeResource(mContext.getResources(), resID).copy(Bitmap.Config.ARGB_8888, true);
           _x=508;
           _y=296;
           _w=91;
           _h=300;
           Bitmap bmp1 = getBitmapAt(_local_bmp, _x,_y, _w, _h);
           // w-300 is 351, so this 91-wide region covers x 351 to 441. That matches the
           // compass_direction entries (s_x 351, s_w 91, s_h 300).
           imageCanvas.drawBitmap(bmp1, w-300, 0, paint1);bmp1.recycle();bmp1=null;

           _x=23;
           _y=129;
           _w=205;
           _h=192;
           Bitmap bmp2 = getBitmapAt(_local_bmp, _x,_y, _w, _h);
           // w-208 is 443, so this 205 by 192 region fills x 443 to 647 and y 0 to 191, which
           // matches the degree and degree2 entries.
           imageCanvas.drawBitmap(bmp2, w-208, 0, paint1);bmp2.recycle();bmp2=null;


           _x=650;
           _y=400;
           _w=55;
           _h=160;
           Bitmap bmp3 = getBitmapAt(_local_bmp, _x,_y, _w, _h);
           // This is placed just below the region drawn above, at (443,193), and matches the
           // compass_pointer entry's 55 by 160 rectangle.
           imageCanvas.drawBitmap(bmp3, w-208, 193, paint1);bmp3.recycle();bmp3=null;
           _local_bmp.recycle();
       }

        resID=mContext.getResources().getIdentifier("drawable/newclock24", null,mContext.getPackageName());
        Bitmap clock_bmp=null;
        if (resID>0)
        {
            clock_bmp=BitmapFactory.decodeResource(mContext.getResources(), resID).copy(Bitmap.Config.ARGB_8888, true);
            _x=550;
            _y=0;
            _w=100;
            _h=400;
            Bitmap bmp1 = getBitmapAt(clock_bmp, _x,_y, _w, _h);
            // This 100 by 400 strip sits at x 401, to the right of the 400-wide clock face drawn
            // later at (0,351).
            imageCanvas.drawBitmap(bmp1, 401, 351, paint1);bmp1.recycle();bmp1=null;
            clock_bmp.recycle();
        }

        resID=mContext.getResources().getIdentifier("drawable/icons_thumbnail", null,mContext.getPackageName());
        Bitmap icons_thumbnail_bmp=null;
        if (resID>0)
        {
            icons_thumbnail_bmp=BitmapFactory.decodeResource(mContext.getResources(), resID).copy(Bitmap.Config.ARGB_8888, true);
            _x=0;
            _y=0;
            _w=150;
            _h=150;
            // Three 150 by 150 icon tiles are stacked in the column at x 501, at y 351, 194 and
            // 501. No texture entry in this method points at them.
            Bitmap bmp1 = getBitmapAt(icons_thumbnail_bmp, _x,_y, _w, _h);
            imageCanvas.drawBitmap(bmp1, 501, 351, paint1);bmp1.recycle();bmp1=null;

            _x=150;
            _y=0;
            _w=150;
            _h=150;
             bmp1 = getBitmapAt(icons_thumbnail_bmp, _x,_y, _w, _h);
            imageCanvas.drawBitmap(bmp1, 501, 194, paint1);bmp1.recycle();bmp1=null;

            _x=300;
            _y=0;
            _w=150;
            _h=150;
            bmp1 = getBitmapAt(icons_thumbnail_bmp, _x,_y, _w, _h);
            imageCanvas.drawBitmap(bmp1, 501, 501, paint1);bmp1.recycle();bmp1=null;

            icons_thumbnail_bmp.recycle();
        }


        resID=mContext.getResources().getIdentifier("drawable/clock_frame_3", null,mContext.getPackageName());
        if (resID>0)
        {
            Bitmap clock_bmp2=BitmapFactory.decodeResource(mContext.getResources(), resID).copy(Bitmap.Config.ARGB_8888, true);
            _x=0;
            _y=0;
            _w=400;
            _h=400;
            Bitmap bmp1 = getBitmapAt(clock_bmp2, _x,_y, _w, _h);
            // The 400 by 400 clock face fills x 0 to 399 and y 351 to 750 of the image, directly
            // under the compass region.
            imageCanvas.drawBitmap(bmp1, 0, 351, paint1);bmp1.recycle();bmp1=null;

            //h1
            _x=628;
            _y=47;
            _w=22;
            _h=24;
            bmp1=getBitmapAt(clock_bmp2, _x,_y, _w, _h);
            // Each hour glyph is cut from the clock frame and packed left to right along y 752.
            // Each x is the previous x plus the previous width: h1 is 22 wide at 0, h2 sits at 22,
            // h3 at 40, and so on.
            imageCanvas.drawBitmap(bmp1, 0, 752, paint1);bmp1.recycle();bmp1=null;

            //h2
            _x=664;
            _y=62;
            _w=18;
            _h=24;
            bmp1=getBitmapAt(clock_bmp2, _x,_y, _w, _h);
            imageCanvas.drawBitmap(bmp1, 22, 752, paint1);bmp1.recycle();bmp1=null;

            //h3
            _x=695;
            _y=85;
            _w=18;
            _h=24;
            bmp1=getBitmapAt(clock_bmp2, _x,_y, _w, _h);
            imageCanvas.drawBitmap(bmp1, 40, 752, paint1);bmp1.recycle();bmp1=null;

            //h4
            _x=717;
            _y=115;
            _w=18;
            _h=24;
             bmp1=getBitmapAt(clock_bmp2, _x,_y, _w, _h);
            imageCanvas.drawBitmap(bmp1, 58, 752, paint1);bmp1.recycle();bmp1=null;

            //h5
            _x=733;
            _y=150;
            _w=18;
            _h=24;
            bmp1=getBitmapAt(clock_bmp2, _x,_y, _w, _h);
            imageCanvas.drawBitmap(bmp1, 76, 752, paint1);bmp1.recycle();bmp1=null;

            //h6
            _x=738;
            _y=188;
            _w=18;
            _h=24;
            bmp1=getBitmapAt(clock_bmp2, _x,_y, _w, _h);
            imageCanvas.drawBitmap(bmp1, 94, 752, paint1);bmp1.recycle();bmp1=null;

            //h7
            _x=733;
            _y=226;
            _w=18;
            _h=24;
            bmp1=getBitmapAt(clock_bmp2, _x,_y, _w, _h);
            imageCanvas.drawBitmap(bmp1, 112, 752, paint1);bmp1.recycle();bmp1=null;

            //h8
            _x=718;
            _y=262;
            _w=18;
            _h=24;
            bmp1=getBitmapAt(clock_bmp2, _x,_y, _w, _h);
            imageCanvas.drawBitmap(bmp1, 130, 752, paint1);bmp1.recycle();bmp1=null;

            //h9
            _x=696;
            _y=292;
            _w=18;
            _h=24;
            bmp1=getBitmapAt(clock_bmp2, _x,_y, _w, _h);
            imageCanvas.drawBitmap(bmp1, 148, 752, paint1);bmp1.recycle();bmp1=null;

            //h10
            _x=660;
            _y=315;
            _w=28;
            _h=24;
            bmp1=getBitmapAt(clock_bmp2, _x,_y, _w, _h);
            // From h10 the glyphs are 28 wide, and from h20 they are 30 wide. h24 ends at 566+30 =
            // 596, inside the 651-wide image.
            imageCanvas.drawBitmap(bmp1, 166, 752, paint1);bmp1.recycle();bmp1=null;

            //h11
            _x=626;
            _y=330;
            _w=28;
            _h=24;
            bmp1=getBitmapAt(clock_bmp2, _x,_y, _w, _h);
            imageCanvas.drawBitmap(bmp1, 194, 752, paint1);bmp1.recycle();bmp1=null;

            //h12
            _x=586;
            _y=336;
            _w=28;
            _h=24;
            bmp1=getBitmapAt(clock_bmp2, _x,_y, _w, _h);
            imageCanvas.drawBitmap(bmp1, 222, 752, paint1);bmp1.recycle();bmp1=null;

            //h13
            _x=549;
            _y=330;
            _w=28;
            _h=24;
            bmp1=getBitmapAt(clock_bmp2, _x,_y, _w, _h);
            imageCanvas.drawBitmap(bmp1, 250, 752, paint1);bmp1.recycle();bmp1=null;

            //h14
            _x=513;
            _y=316;
            _w=28;
            _h=24;
            bmp1=getBitmapAt(clock_bmp2, _x,_y, _w, _h);
            imageCanvas.drawBitmap(bmp1, 278, 752, paint1);bmp1.recycle();bmp1=null;

            //h15
            _x=482;
            _y=292;
            _w=28;
            _h=24;
            bmp1=getBitmapAt(clock_bmp2, _x,_y, _w, _h);
            imageCanvas.drawBitmap(bmp1, 306, 752, paint1);bmp1.recycle();bmp1=null;

            //h16
            _x=458;
            _y=262;
            _w=28;
            _h=24;
            bmp1=getBitmapAt(clock_bmp2, _x,_y, _w, _h);
            imageCanvas.drawBitmap(bmp1, 334, 752, paint1);bmp1.recycle();bmp1=null;

            //h17
            _x=444;
            _y=228;
            _w=28;
            _h=24;
            bmp1=getBitmapAt(clock_bmp2, _x,_y, _w, _h);
            imageCanvas.drawBitmap(bmp1, 362, 752, paint1);bmp1.recycle();bmp1=null;

            //h18
            _x=439;
            _y=189;
            _w=28;
            _h=24;
            bmp1=getBitmapAt(clock_bmp2, _x,_y, _w, _h);
            imageCanvas.drawBitmap(bmp1, 390, 752, paint1);bmp1.recycle();bmp1=null;

            //h19
            _x=444;
            _y=152;
            _w=28;
            _h=24;
            bmp1=getBitmapAt(clock_bmp2, _x,_y, _w, _h);
            imageCanvas.drawBitmap(bmp1, 418, 752, paint1);bmp1.recycle();bmp1=null;

            //h20
            _x=457;
            _y=116;
            _w=30;
            _h=24;
            bmp1=getBitmapAt(clock_bmp2, _x,_y, _w, _h);
            imageCanvas.drawBitmap(bmp1, 446, 752, paint1);bmp1.recycle();bmp1=null;

            //h21
            _x=482;
            _y=86;
            _w=30;
            _h=24;
            bmp1=getBitmapAt(clock_bmp2, _x,_y, _w, _h);
            imageCanvas.drawBitmap(bmp1, 476, 752, paint1);bmp1.recycle();bmp1=null;

            //h22
            _x=511;
            _y=62;
            _w=30;
            _h=24;
            bmp1=getBitmapAt(clock_bmp2, _x,_y, _w, _h);
            imageCanvas.drawBitmap(bmp1, 506, 752, paint1);bmp1.recycle();bmp1=null;

            //h23
            _x=546;
            _y=47;
            _w=30;
            _h=24;
            bmp1=getBitmapAt(clock_bmp2, _x,_y, _w, _h);
            imageCanvas.drawBitmap(bmp1, 536, 752, paint1);bmp1.recycle();bmp1=null;

            //h24
            _x=584;
            _y=42;
            _w=30;
            _h=24;
            bmp1=getBitmapAt(clock_bmp2, _x,_y, _w, _h);
            imageCanvas.drawBitmap(bmp1, 566, 752, paint1);bmp1.recycle();bmp1=null;

            // The clock frame copy is recycled only after all 24 glyphs have been cut from it.
            clock_bmp2.recycle();

        }

        File _rf =BravivexApplication.get_external_path();
         File f = new File(_rf,compass_file);
         FileOutputStream out = null;
        try {
            out = new FileOutputStream(f);
            // PNG compression is lossless, so quality 100 has no effect. An IOException is caught
            // and ignored, and the texture entries below are still registered with this file name.
            _bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (IOException e) {
        }

        // This entry is the only one that carries the composed bitmap itself, so it is added
        // first. It is invisible and has replace_texture set; the entries after it name only the
        // file and a source rectangle.
        BitmapTexture _t= new BitmapTexture(null,"");
        _t.bmp=_bmp;
        _t.s_x=0;
        _t.s_y=0;
        _t.s_w=350;
        _t.s_h=350;
        _t.color= new float[]{1.0f,1.0f,1.0f,1.0f};
        _t.mode = 5;
        _t.texture_index=0;
        _t.z_order=1;
        _t.visible=false;
        _t.filename=compass_file;
        _t.ServiceID="compass_seed";
        _t.touch_filtered=false;
        _t.resource_file=false;
        _t.replace_texture=true;
        bitmap_list.add(_t);

        // This is the visible compass dial, the 350 by 350 region at the image origin, drawn at z
        // 1, below the other layers.
        _t= new BitmapTexture(null,"");
        _t.s_x=0;
        _t.s_y=0;
        _t.s_w=350;
        _t.s_h=350;
        _t.color= new float[]{1.0f,1.0f,1.0f,1.0f};
        _t.mode = 5;
        _t.texture_index=0;
        _t.z_order=1;
        _t.visible=true;
        _t.resource_file=false;
        _t.filename=compass_file;
        _t.ServiceID="compass";
        _t.touch_filtered=false;
        bitmap_list.add(_t);

        // compass_direction and compass_direction_child use the same region. They differ only in
        // tint, 0.95 versus 0.65 green, both at alpha 0.75.
        _t= new BitmapTexture(null,"");
        _t.s_x=351;
        _t.s_y=0;
        _t.s_w=91;
        _t.s_h=300;
        _t.color= new float[]{0.0f,0.95f,0.0f,0.75f};
        _t.mode = 5;
        _t.texture_index=0;
        _t.z_order=2;
        _t.visible=true;
        _t.resource_file=false;
        _t.filename=compass_file;
        _t.ServiceID="compass_direction";
        bitmap_list.add(_t);

        _t= new BitmapTexture(null,"");
        _t.s_x=351;
        _t.s_y=0;
        _t.s_w=91;
        _t.s_h=300;
        _t.color= new float[]{0.0f,0.65f,0.0f,0.75f};
        _t.mode = 5;
        _t.texture_index=0;
        _t.z_order=2;
        _t.visible=true;
        _t.resource_file=false;
        _t.filename=compass_file;
        _t.ServiceID="compass_direction_child";
        bitmap_list.add(_t);

        // degree and degree2 also share one region; degree is tinted black and degree2 white, both
        // at z 3.
        _t= new BitmapTexture(null,"");
        _t.s_x=443;
        _t.s_y=0;
        _t.s_w=205;
        _t.s_h=192;
        _t.color= new float[]{0.0f,0.0f,0.0f,1.0f};
        _t.mode = 5;
        _t.texture_index=0;
        _t.z_order=3;
        _t.visible=true;
        _t.resource_file=false;
        _t.filename=compass_file;
        _t.ServiceID="degree";
        bitmap_list.add(_t);

        _t= new BitmapTexture(null,"");
        _t.s_x=443;
        _t.s_y=0;
        _t.s_w=205;
        _t.s_h=192;
        _t.color= new float[]{1.0f,1.0f,1.0f,1.0f};
        _t.mode = 5;
        _t.texture_index=0;
        _t.z_order=3;
        _t.visible=true;
        _t.resource_file=false;
        _t.filename=compass_file;
        _t.ServiceID="degree2";
        bitmap_list.add(_t);

        // The pointer region matches where the third crop from the images drawable was placed
        // (443,193). It shares z 2 with the direction layers.
        _t = new BitmapTexture(null,"");
        _t.s_x=443;
        _t.s_y=193;
        _t.s_w=55;
        _t.s_h=160;
        _t.color= new float[]{1.0f,1.0f,1.0f,1.0f};
        _t.mode = 5;
        _t.texture_index=0;
        _t.z_order=2;
        _t.visible=true;
        _t.resource_file=false;
        _t.filename=compass_file;
        _t.ServiceID="compass_pointer";
        bitmap_list.add(_t);

        // Each hourN rectangle must equal the x position and width its glyph was drawn at above.
        // Moving a glyph in the image means changing its entry here as well. Every hour entry also
        // sets color2 to opaque white.
        _t= new BitmapTexture(null,"");
        _t.s_x=0;
        _t.s_y=752;
        _t.s_w=22;
        _t.s_h=24;
        _t.color= new float[]{1.0f,1.0f,1.0f,1.0f};

        _t.color2= new float[]{1.0f,1.0f,1.0f,1.0f};
        _t.mode = 5;
        _t.texture_index=0;
        _t.z_order=3;
        _t.visible=true;
        _t.resource_file=false;
        _t.filename=compass_file;
        _t.ServiceID="hour1";
        _t.touch_filtered=false;
        bitmap_list.add(_t);

        _t= new BitmapTexture(null,"");
        _t.s_x=22;
        _t.s_y=752;
        _t.s_w=18;
        _t.s_h=24;
        _t.color= new float[]{1.0f,1.0f,1.0f,1.0f};
        _t.color2= new float[]{1.0f,1.0f,1.0f,1.0f};
        _t.mode = 5;
        _t.texture_index=0;
        _t.z_order=3;
        _t.visible=true;
        _t.resource_file=false;
        _t.filename=compass_file;
        _t.ServiceID="hour2";
        _t.touch_filtered=false;
        bitmap_list.add(_t);

        _t= new BitmapTexture(null,"");
        _t.s_x=40;
        _t.s_y=752;
        _t.s_w=18;
        _t.s_h=24;
        _t.color= new float[]{1.0f,1.0f,1.0f,1.0f};
        _t.color2= new float[]{1.0f,1.0f,1.0f,1.0f};
        _t.mode = 5;
        _t.texture_index=0;
        _t.z_order=3;
        _t.visible=true;
        _t.resource_file=false;
        _t.filename=compass_file;
        _t.ServiceID="hour3";
        _t.touch_filtered=false;
        bitmap_list.add(_t);

        _t= new BitmapTexture(null,"");
        _t.s_x=58;
        _t.s_y=752;
        _t.s_w=18;
        _t.s_h=24;
        _t.color= new float[]{1.0f,1.0f,1.0f,1.0f};
        _t.color2= new float[]{1.0f,1.0f,1.0f,1.0f};
        _t.mode = 5;
        _t.texture_index=0;
        _t.z_order=3;
        _t.visible=true;
        _t.resource_file=false;
        _t.filename=compass_file;
        _t.ServiceID="hour4";
        _t.touch_filtered=false;
        bitmap_list.add(_t);

        _t= new BitmapTexture(null,"");
        _t.s_x=76;
        _t.s_y=752;
        _t.s_w=18;
        _t.s_h=24;
        _t.color= new float[]{1.0f,1.0f,1.0f,1.0f};
        _t.color2= new float[]{1.0f,1.0f,1.0f,1.0f};
        _t.mode = 5;
        _t.texture_index=0;
        _t.z_order=3;
        _t.visible=true;
        _t.resource_file=false;
        _t.filename=compass_file;
        _t.ServiceID="hour5";
        _t.touch_filtered=false;
        bitmap_list.add(_t);

        _t= new BitmapTexture(null,"");
        _t.s_x=94;
        _t.s_y=752;
        _t.s_w=18;
        _t.s_h=24;
        _t.color= new float[]{1.0f,1.0f,1.0f,1.0f};
        _t.color2= new float[]{1.0f,1.0f,1.0f,1.0f};
        _t.mode = 5;
        _t.texture_index=0;
        _t.z_order=3;
        _t.visible=true;
        _t.resource_file=false;
        _t.filename=compass_file;
        _t.ServiceID="hour6";
        _t.touch_filtered=false;
        bitmap_list.add(_t);


        _t= new BitmapTexture(null,"");
        _t.s_x=112;
        _t.s_y=752;
        _t.s_w=18;
        _t.s_h=24;
        _t.color= new float[]{1.0f,1.0f,1.0f,1.0f};
        _t.color2= new float[]{1.0f,1.0f,1.0f,1.0f};
        _t.mode = 5;
        _t.texture_index=0;
        _t.z_order=3;
        _t.visible=true;
        _t.resource_file=false;
        _t.filename=compass_file;
        _t.ServiceID="hour7";
        _t.touch_filtered=false;
        bitmap_list.add(_t);

        _t= new BitmapTexture(null,"");
        _t.s_x=130;
        _t.s_y=752;
        _t.s_w=18;
        _t.s_h=24;
        _t.color= new float[]{1.0f,1.0f,1.0f,1.0f};
        _t.color2= new float[]{1.0f,1.0f,1.0f,1.0f};
        _t.mode = 5;
        _t.texture_index=0;
        _t.z_order=3;
        _t.visible=true;
        _t.resource_file=false;
        _t.filename=compass_file;
        _t.ServiceID="hour8";
        _t.touch_filtered=false;
        bitmap_list.add(_t);

        _t= new BitmapTexture(null,"");
        _t.s_x=148;
        _t.s_y=752;
        _t.s_w=18;
        _t.s_h=24;
        _t.color= new float[]{1.0f,1.0f,1.0f,1.0f};
        _t.color2= new float[]{1.0f,1.0f,1.0f,1.0f};
        _t.mode = 5;
        _t.texture_index=0;
        _t.z_order=3;
        _t.visible=true;
        _t.resource_file=false;
        _t.filename=compass_file;
        _t.ServiceID="hour9";
        _t.touch_filtered=false;
        bitmap_list.add(_t);

        _t= new BitmapTexture(null,"");
        _t.s_x=166;
        _t.s_y=752;
        _t.s_w=28;
        _t.s_h=24;
        _t.color= new float[]{1.0f,1.0f,1.0f,1.0f};
        _t.color2= new float[]{1.0f,1.0f,1.0f,1.0f};
        _t.mode = 5;
        _t.texture_index=0;
        _t.z_order=3;
        _t.visible=true;
        _t.resource_file=false;
        _t.filename=compass_file;
        _t.ServiceID="hour10";
        _t.touch_filtered=false;
        bitmap_list.add(_t);

        _t= new BitmapTexture(null,"");
        _t.s_x=194;
        _t.s_y=752;
        _t.s_w=28;
        _t.s_h=24;
        _t.color= new float[]{1.0f,1.0f,1.0f,1.0f};
        _t.color2= new float[]{1.0f,1.0f,1.0f,1.0f};
        _t.mode = 5;
        _t.texture_index=0;
        _t.z_order=3;
        _t.visible=true;
        _t.resource_file=false;
        _t.filename=compass_file;
        _t.ServiceID="hour11";
        _t.touch_filtered=false;
        bitmap_list.add(_t);


        _t= new BitmapTexture(null,"");
        _t.s_x=222;
        _t.s_y=752;
        _t.s_w=28;
        _t.s_h=24;
        _t.color= new float[]{1.0f,1.0f,1.0f,1.0f};
        _t.color2= new float[]{1.0f,1.0f,1.0f,1.0f};
        _t.mode = 5;
        _t.texture_index=0;
        _t.z_order=3;
        _t.visible=true;
        _t.resource_file=false;
        _t.filename=compass_file;
        _t.ServiceID="hour12";
        _t.touch_filtered=false;
        bitmap_list.add(_t);

        _t= new BitmapTexture(null,"");
        _t.s_x=250;
        _t.s_y=752;
        _t.s_w=28;
        _t.s_h=24;
        _t.color= new float[]{1.0f,1.0f,1.0f,1.0f};
        _t.color2= new float[]{1.0f,1.0f,1.0f,1.0f};
        _t.mode = 5;
        _t.texture_index=0;
        _t.z_order=3;
        _t.visible=true;
        _t.resource_file=false;
        _t.filename=compass_file;
        _t.ServiceID="hour13";
        _t.touch_filtered=false;
        bitmap_list.add(_t);

        _t= new BitmapTexture(null,"");
        _t.s_x=278;
        _t.s_y=752;
        _t.s_w=28;
        _t.s_h=24;
        _t.color= new float[]{1.0f,1.0f,1.0f,1.0f};
        _t.color2= new float[]{1.0f,1.0f,1.0f,1.0f};
        _t.mode = 5;
        _t.texture_index=0;
        _t.z_order=3;
        _t.visible=true;
        _t.resource_file=false;
        _t.filename=compass_file;
        _t.ServiceID="hour14";
        _t.touch_filtered=false;
        bitmap_list.add(_t);

        _t= new BitmapTexture(null,"");
        _t.s_x=306;
        _t.s_y=752;
        _t.s_w=28;
        _t.s_h=24;
        _t.color= new float[]{1.0f,1.0f,1.0f,1.0f};
        _t.color2= new float[]{1.0f,1.0f,1.0f,1.0f};
        _t.mode = 5;
        _t.texture_index=0;
        _t.z_order=3;
        _t.visible=true;
        _t.resource_file=false;
        _t.filename=compass_file;
        _t.ServiceID="hour15";
        _t.touch_filtered=false;
        bitmap_list.add(_t);

        _t= new BitmapTexture(null,"");
        _t.s_x=334;
        _t.s_y=752;
        _t.s_w=28;
        _t.s_h=24;
        _t.color= new float[]{1.0f,1.0f,1.0f,1.0f};
        _t.color2= new float[]{1.0f,1.0f,1.0f,1.0f};
        _t.mode = 5;
        _t.texture_index=0;
        _t.z_order=3;
        _t.visible=true;
        _t.resource_file=false;
        _t.filename=compass_file;
        _t.ServiceID="hour16";
        _t.touch_filtered=false;
        bitmap_list.add(_t);

        _t= new BitmapTexture(null,"");
        _t.s_x=362;
        _t.s_y=752;
        _t.s_w=28;
        _t.s_h=24;
        _t.color= new float[]{1.0f,1.0f,1.0f,1.0f};
        _t.color2= new float[]{1.0f,1.0f,1.0f,1.0f};
        _t.mode = 5;
        _t.texture_index=0;
        _t.z_order=3;
        _t.visible=true;
        _t.resource_file=false;
        _t.filename=compass_file;
        _t.ServiceID="hour17";
        _t.touch_filtered=false;
        bitmap_list.add(_t);

        _t= new BitmapTexture(null,"");
        _t.s_x=390;
        _t.s_y=752;
        _t.s_w=28;
        _t.s_h=24;
        _t.color= new float[]{1.0f,1.0f,1.0f,1.0f};
        _t.color2= new float[]{1.0f,1.0f,1.0f,1.0f};
        _t.mode = 5;
        _t.texture_index=0;
        _t.z_order=3;
        _t.visible=true;
        _t.resource_file=false;
        _t.filename=compass_file;
        _t.ServiceID="hour18";
        _t.touch_filtered=false;
        bitmap_list.add(_t);

        _t= new BitmapTexture(null,"");
        _t.s_x=418;
        _t.s_y=752;
        _t.s_w=28;
        _t.s_h=24;
        _t.color= new float[]{1.0f,1.0f,1.0f,1.0f};
        _t.color2= new float[]{1.0f,1.0f,1.0f,1.0f};
        _t.mode = 5;
        _t.texture_index=0;
        _t.z_order=3;
        _t.visible=true;
        _t.resource_file=false;
        _t.filename=compass_file;
        _t.ServiceID="hour19";
        _t.touch_filtered=false;
        bitmap_list.add(_t);

        _t= new BitmapTexture(null,"");
        _t.s_x=446;
        _t.s_y=752;
        _t.s_w=30;
        _t.s_h=24;
        _t.color= new float[]{1.0f,1.0f,1.0f,1.0f};
        _t.color2= new float[]{1.0f,1.0f,1.0f,1.0f};
        _t.mode = 5;
        _t.texture_index=0;
        _t.z_order=3;
        _t.visible=true;
        _t.resource_file=false;
        _t.filename=compass_file;
        _t.ServiceID="hour20";
        _t.touch_filtered=false;
        bitmap_list.add(_t);

        _t= new BitmapTexture(null,"");
        _t.s_x=476;
        _t.s_y=752;
        _t.s_w=30;
        _t.s_h=24;
        _t.color= new float[]{1.0f,1.0f,1.0f,1.0f};
        _t.color2= new float[]{1.0f,1.0f,1.0f,1.0f};
        _t.mode = 5;
        _t.texture_index=0;
        _t.z_order=3;
        _t.visible=true;
        _t.resource_file=false;
        _t.filename=compass_file;
        _t.ServiceID="hour21";
        _t.touch_filtered=false;
        bitmap_list.add(_t);

        _t= new BitmapTexture(null,"");
        _t.s_x=506;
        _t.s_y=752;
        _t.s_w=30;
        _t.s_h=24;
        _t.color= new float[]{1.0f,1.0f,1.0f,1.0f};
        _t.color2= new float[]{1.0f,1.0f,1.0f,1.0f};
        _t.mode = 5;
        _t.texture_index=0;
        _t.z_order=3;
        _t.visible=true;
        _t.resource_file=false;
        _t.filename=compass_file;
        _t.ServiceID="hour22";
        _t.touch_filtered=false;
        bitmap_list.add(_t);

        _t= new BitmapTexture(null,"");
        _t.s_x=536;
        _t.s_y=752;
        _t.s_w=30;
        _t.s_h=24;
        _t.color= new float[]{1.0f,1.0f,1.0f,1.0f};
        _t.color2= new float[]{1.0f,1.0f,1.0f,1.0f};
        _t.mode = 5;
        _t.texture_index=0;
        _t.z_order=3;
        _t.visible=true;
        _t.resource_file=false;
        _t.filename=compass_file;
        _t.ServiceID="hour23";
        _t.touch_filtered=false;
        bitmap_list.add(_t);

        _t= new BitmapTexture(null,"");
        _t.s_x=566;
        _t.s_y=752;
        _t.s_w=30;
        _t.s_h=24;
        _t.color= new float[]{1.0f,1.0f,1.0f,1.0f};
        _t.color2= new float[]{1.0f,1.0f,1.0f,1.0f};
        _t.mode = 5;
        _t.texture_index=0;
        _t.z_order=3;
        _t.visible=true;
        _t.resource_file=false;
        _t.filename=compass_file;
        _t.ServiceID="hour24";
        _t.touch_filtered=false;
        bitmap_list.add(_t);

    }

    @Override
	protected void reset_param() {
		Log.d(tag, "reset_param");
        // A fresh compass replaces any one cleared by onPause.
        qiblatcompass = new CompasQiblat();
        // Clearing backgnd_set makes the next frame post message 100 again; setting texture_reinit
        // makes Draw search the seed textures again.
        backgnd_set = false;
		initialized = false;
		texture_reinit = true;
		// file_list is cleared before init_texture runs, and init_texture then appends a new set
		// of entries to bitmap_list.
		file_list.clear();
		init_texture();
	}

	@Override
	protected void reloadsettings() {
		Log.d(tag, "reloadsettings");

	}

	@Override
	protected void surface_changed() {
		Log.d(tag, "surface_changed");
		// As in reset_param, clearing backgnd_set makes the next child_update post message 100 and
		// skip that frame; message 310 is posted right away.
		backgnd_set = false;

		PostMessage(310);
	}

}
