/*
 * Draws a rolling-digit countdown clock with a caption on an OpenGL sprite scene. init_numeric
 * paints one atlas bitmap, saves it as a PNG and queues it on the renderer as the seed texture
 * named by seedstr. The atlas holds a strip of digits, a second short strip, a filled rounded
 * plate, a colon and the captions AZAN, IQAMAH and SOLAT. On each frame, updateView parses the
 * time string, clones the seed into named replicas, and points each replica's texture window (s_x,
 * s_y, s_w, s_h) at one atlas cell, sliding the digit windows vertically to animate a change. The
 * shared state is the atlas cell size and caption rectangles from init_numeric, the per-digit
 * timers and last values, and the texture_initialized and force_replicate flags; reset_texture and
 * hide_clock take the sprites down again.
 */
package com.ixremex.lib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import com.bravivex.lib.BitmapTexture;
import com.bravivex.lib.GLRenderer;
import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.TextObject;
import com.bravivex.lib.TextureObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DigitCountDown {
    /**
     * Renderer whose sprite table, file list, bitmap queue, text manager and lock hold all of this
     * clock's objects.
     */
    GLRenderer mRenderer = null;

    /**
     * Pixel height of one atlas row: the tallest digit layout plus one, truncated to an int by
     * init_numeric, and zero until then.
     */
    public float max_height = 0;
    /**
     * Pixel width of one atlas column, derived the same way from the widest digit.
     */
    public float max_width = 0;
    /**
     * True once init_numeric has queued the seed bitmap. It stops init_numeric from drawing twice
     * and gates the rebuild branch at the end of updateView.
     */
    public boolean texture_initialized = false;
    /**
     * Milliseconds summed from dt2 and reset once past 1000. This gives updateView a roughly
     * once-per-second tick for its log line and its rebuild check.
     */
    private float second_lapse = 0;
    private String tag = "digitCountDown";

    /**
     * Screen-width fraction of one digit cell, stored on each frame that the seed digit is drawn.
     */
    private float digit_width = 0;

    /**
     * Pixel rectangles of the three captions inside the atlas, recorded by init_numeric and turned
     * into texture coordinates by updateView.
     */
    private float azan_x = 0,azan_y = 0,azan_w = 0,azan_h = 0;
    private float iqamah_x = 0,iqamah_y = 0,iqamah_w = 0,iqamah_h = 0;
    private float solat_x = 0,solat_y = 0,solat_w = 0,solat_h = 0;

    /**
     * Pixel top-left of the colon cell in the atlas, sampled by the middle_back1 replica.
     */
    private float dot_dot_y = 0,dot_dot_x = 0;
    /**
     * Roll direction. When true, a changed digit rolls in from num+1, so 4 rolls to 3. When false,
     * it rolls in from num−1, so 2 rolls to 3.
     */
    public boolean countDown = false;
    /**
     * When true, every digit is drawn at rest on its value with no roll.
     */
    public boolean sameDigit = false;

    /**
     * Last value seen per slot, paired in reverse: prevDigit1 belongs to the seed's digit4 and
     * prevDigit4 to digit_one. Because they start at 0, any slot whose first value is not 0 rolls
     * in on the first frame.
     */
    private int prevDigit1=0,prevDigit2=0,prevDigit3=0,prevDigit4=0;
    /**
     * Milliseconds since each slot's value last changed, with the same pairing as prevDigit. A
     * slot rolls while its value is under 750.
     */
    private float milliLapse1 = 0,milliLapse2= 0,milliLapse3 = 0,milliLapse4 = 0;

    /**
     * Set by reset_texture. It makes the next updateView clone digit_back1 and digit_one from the
     * seed again, and is cleared at the end of that same call.
     */
    public boolean force_replicate = false;

    /**
     * Sprite and service name of the atlas texture that every replica is cloned from.
     */
    private String seedstr = "numberseed";

    public DigitCountDown(GLRenderer renderer){
        mRenderer = renderer;
        // The atlas is built and queued right away, so max_width, max_height and the caption
        // rectangles are set before the first updateView.
        init_numeric();
    }

    /**
     * Removes all eleven replicas and the seed, frees the seed's GL texture, and does nothing
     * unless init_numeric has run. Afterwards texture_initialized is false, so updateView's own
     * rebuild branch will not fire and init_numeric must be called again. force_replicate survives
     * only until the end of the next updateView.
     */
    public void reset_texture(String info){
        if(texture_initialized) {
            // All removals happen under the renderer's _mutex, and the finally block releases it
            // even if a removal throws.
            mRenderer._mutex.lock();
            try {
                // Each replica gets the same steps: release its transition texture, then drop it
                // from the sprite table and from file_list by its own id. Names that are not
                // present are skipped.
                TextureObject p = mRenderer.sceneSprite.texture_list.get("digit_back1");
                if (p != null) {
                    if(p.transitionObj != null){
                        p.transitionObj.remove_texture();
                    }
                    mRenderer.sceneSprite.texture_list.remove(p.id);
                    mRenderer.file_list.remove(p.id);
                }
                p = mRenderer.sceneSprite.texture_list.get("digit_one");
                if (p != null) {
                    if(p.transitionObj != null){
                        p.transitionObj.remove_texture();
                    }
                    mRenderer.sceneSprite.texture_list.remove(p.id);
                    mRenderer.file_list.remove(p.id);
                }
                p = mRenderer.sceneSprite.texture_list.get("digit_back2");
                if (p != null) {
                    if(p.transitionObj != null){
                        p.transitionObj.remove_texture();
                    }
                    mRenderer.sceneSprite.texture_list.remove(p.id);
                    mRenderer.file_list.remove(p.id);
                }
                p = mRenderer.sceneSprite.texture_list.get("digit_two");
                if (p != null) {
                    if(p.transitionObj != null){
                        p.transitionObj.remove_texture();
                    }
                    mRenderer.sceneSprite.texture_list.remove(p.id);
                    mRenderer.file_list.remove(p.id);
                }
                p = mRenderer.sceneSprite.texture_list.get("digit_back3");
                if (p != null) {
                    if(p.transitionObj != null){
                        p.transitionObj.remove_texture();
                    }
                    mRenderer.sceneSprite.texture_list.remove(p.id);
                    mRenderer.file_list.remove(p.id);
                }
                p = mRenderer.sceneSprite.texture_list.get("digit_three");
                if (p != null) {
                    if(p.transitionObj != null){
                        p.transitionObj.remove_texture();
                    }
                    mRenderer.sceneSprite.texture_list.remove(p.id);
                    mRenderer.file_list.remove(p.id);
                }
                p = mRenderer.sceneSprite.texture_list.get("digit_back4");
                if (p != null) {
                    if(p.transitionObj != null){
                        p.transitionObj.remove_texture();
                    }
                    mRenderer.sceneSprite.texture_list.remove(p.id);
                    mRenderer.file_list.remove(p.id);
                }
                p = mRenderer.sceneSprite.texture_list.get("middle_back1");
                if (p != null) {
                    if(p.transitionObj != null){
                        p.transitionObj.remove_texture();
                    }
                    mRenderer.sceneSprite.texture_list.remove(p.id);
                    mRenderer.file_list.remove(p.id);
                }
                p = mRenderer.sceneSprite.texture_list.get("count_azan");
                if (p != null) {
                    if(p.transitionObj != null){
                        p.transitionObj.remove_texture();
                    }
                    mRenderer.sceneSprite.texture_list.remove(p.id);
                    mRenderer.file_list.remove(p.id);
                }
                p = mRenderer.sceneSprite.texture_list.get("count_iqamah");
                if (p != null) {
                    if(p.transitionObj != null){
                        p.transitionObj.remove_texture();
                    }
                    mRenderer.sceneSprite.texture_list.remove(p.id);
                    mRenderer.file_list.remove(p.id);
                }
                p = mRenderer.sceneSprite.texture_list.get("count_solat");
                if (p != null) {
                    if(p.transitionObj != null){
                        p.transitionObj.remove_texture();
                    }
                    mRenderer.sceneSprite.texture_list.remove(p.id);
                    mRenderer.file_list.remove(p.id);
                }
                // Only the seed is also passed to remove_texture with its texture number, which
                // releases the atlas itself.
                p = mRenderer.sceneSprite.texture_list.get(seedstr);
                if (p != null) {
                    if(p.transitionObj != null){
                        p.transitionObj.remove_texture();
                    }
                    mRenderer.sceneSprite.texture_list.remove(p.id);
                    mRenderer.file_list.remove(p.id);
                    mRenderer.remove_texture(p.texturenr, seedstr);
                }

                // With the flag false, init_numeric will draw again when called. force_replicate
                // then makes updateView clone digit_back1 and digit_one again even if entries with
                // those names already exist.
                texture_initialized = false;
                force_replicate = true;
            }finally{
                mRenderer._mutex.unlock();
            }
        }
    }
    /**
     * Lays out one frame of the clock. index picks the caption (1 AZAN, 2 IQAMAH, 3 SOLAT),
     * ttl_text_gap_x and climit are the horizontal centre and top as screen fractions, dt2 is the
     * frame time in milliseconds, and zfact scales every cell. Captions are placed first because
     * the chosen one pushes the digits down. Missing replicas are cloned next, then the backs,
     * colon and digits are positioned, with the seed itself serving as the rightmost digit.
     */
    public void updateView(int index,String time_val,boolean visible,float ttl_text_gap_x,float climit,float dt2,float xval_left,float layout_w,float text_width,float text_y_pos,float zfact){
        int len;
        String digit1,digit2,digit3,digit4;
        boolean oneDigit = false;
        boolean threeDigit = false;
        boolean fourDigit = false;

        // An empty string returns before any timer advances, so a roll in progress simply pauses.
        if(time_val.isEmpty()){
            return;
        }
        // All five timers advance by the same dt2, and each digit timer is zeroed on its own when
        // its slot's value changes.
        second_lapse += dt2;
        milliLapse1 += dt2;
        milliLapse2 += dt2;
        milliLapse3 += dt2;
        milliLapse4 += dt2;
        // The date_description text created by init_numeric is hidden on every frame that the
        // clock lays out.
        TextObject date = mRenderer.tm.getObject("date_description");
        if(date != null) {
            date.visible = false;
        }
        // Short strings fill the slots from the right, and unused slots are "0": "7" gives digit4
        // 7; "42" gives digit3 4 and digit4 2; "125" gives digit2 1, digit3 2 and digit4 5. Each
        // picked character must be a decimal digit, because the slots are later read with
        // Integer.parseInt.
        if(time_val.length() <= 3){
            if(time_val.length() == 1){
                digit4 = String.format("%c",time_val.charAt(0));
                digit1 = digit2 = digit3 = "0";
                oneDigit = true;
            }else if(time_val.length() == 2){
                digit3 = String.format("%c",time_val.charAt(0));
                digit4 = String.format("%c",time_val.charAt(1));
                digit1 = digit2 = "0";
            }else {
                Log.d(tag,"val:"+time_val);
                if(time_val.length() >= 3){
                    digit2 = String.format("%c",time_val.charAt(0));
                    digit3 = String.format("%c",time_val.charAt(1));
                    digit4 = String.format("%c",time_val.charAt(2));
                    threeDigit = true;
                }else{
                    digit4 = digit2 = digit3 = "0";
                }
                digit1 = "0";
            }
        }else {
            // Strings of four or more characters are read as "MM:SS" from indices 0, 1, 3 and 4,
            // skipping the separator at 2, so "12:34" gives 1, 2, 3, 4. Such a string needs at
            // least five characters.
            digit1 = String.format("%c",time_val.charAt(0));
            digit2 = String.format("%c",time_val.charAt(1));
            digit3 = String.format("%c",time_val.charAt(3));
            digit4 = String.format("%c",time_val.charAt(4));
            fourDigit = true;
            // Halving zfact halves text_width and c_width for every caption, back plate and digit
            // below, so the wider four-cell layout is drawn at half size.
            zfact *= 0.5f;
        }

        // vertical offset of the digits below the visible label
        float count_gap = 0;
        // Caption sprites: each stays visible only if it matches index, and the matching one sets
        // count_gap to 0.88 of its height so the digits sit below it. With visible false or no
        // match, count_gap stays 0.
        TextureObject p = mRenderer.sceneSprite.texture_list.get("count_solat");
        if(p != null) {
            // height_factor is the caption's aspect ratio in the atlas. Dividing text_width by
            // screenW/(screenH·aspect) gives a width fraction that keeps that aspect on screen:
            // for zfact 1, a 1920×1080 screen and aspect 3, text_width is 0.06 and c_width is
            // 0.06·1080·3/1920 ≈ 0.101.
            float height_factor = solat_w / solat_h;
            text_width = zfact * 0.1f * 0.6f;
            float c_width = (text_width / (mRenderer.mScreenWidth / (mRenderer.mScreenHeight * height_factor)));
            p.visible = visible;
            if(p.visible) {
                if(index == 3) {
                    count_gap = text_width * 0.88f;
                }
                else {
                    p.visible = false;
                }
            }
            // Texture window: left and top are the caption's pixel origin divided by the texture
            // size, and s_w and s_h are the right and bottom edges (origin plus size), not widths.
            p.s_x = solat_x;
            p.s_x /= p.s_width;
            p.s_y = solat_y;
            p.s_y /= p.s_height;
            p.s_w = p.s_x + (solat_w)/ p.s_width;
            p.s_h = p.s_y + (solat_h) / p.s_height;
            // Captions are tinted opaque yellow.
            p.color = new float[] {1.f, 1.f, 0, 1f};
            p.color2 = new float[] {1.f, 1.f, 0, 1f};
            // The caption is centred on ttl_text_gap_x by starting half its width to the left,
            // with its top at climit.
            p.convertTextToTriangleInfo((ttl_text_gap_x - c_width / 2) * mRenderer.mScreenWidth, (climit) * mRenderer.mScreenHeight, (c_width) * mRenderer.mScreenWidth, (text_width) * mRenderer.mScreenHeight, p.s_x, p.s_y, p.s_w, p.s_h,p.color);
        }

        // Same layout as count_solat, using the IQAMAH rectangle and index 2.
        p = mRenderer.sceneSprite.texture_list.get("count_iqamah");
        if(p != null) {
            float height_factor = iqamah_w / iqamah_h;
            text_width = zfact * 0.1f * 0.6f;
            float c_width = (text_width / (mRenderer.mScreenWidth / (mRenderer.mScreenHeight * height_factor)));
            p.visible = visible;
            if(p.visible) {
                if(index == 2) {
                    count_gap = text_width * 0.88f;
                }
                else {
                    p.visible = false;
                }
            }
            p.s_x = iqamah_x;
            p.s_x /= p.s_width;
            p.s_y = iqamah_y;
            p.s_y /= p.s_height;
            p.s_w = p.s_x + (iqamah_w)/ p.s_width;
            p.s_h = p.s_y + (iqamah_h) / p.s_height;
            p.color = new float[] {1.f, 1.f, 0, 1f};
            p.color2 = new float[] {1.f, 1.f, 0, 1f};
           p.convertTextToTriangleInfo((ttl_text_gap_x - c_width / 2) * mRenderer.mScreenWidth, (climit) * mRenderer.mScreenHeight, (c_width) * mRenderer.mScreenWidth, (text_width) * mRenderer.mScreenHeight, p.s_x, p.s_y, p.s_w, p.s_h,p.color);
        }

        // Same layout again for AZAN with index 1; whichever caption matches index is the one that
        // sets count_gap.
        p = mRenderer.sceneSprite.texture_list.get("count_azan");
        if(p != null) {
            float height_factor = azan_w / azan_h;
            text_width = zfact * 0.1f * 0.6f;
            float c_width = (text_width / (mRenderer.mScreenWidth / (mRenderer.mScreenHeight * height_factor)));
            p.visible = visible;
            if(p.visible) {
                if(index == 1) {
                    count_gap = text_width * 0.88f;
                }else{
                    p.visible = false;
                }
            }
            p.s_x = azan_x;
            p.s_x /= p.s_width;
            p.s_y = azan_y;
            p.s_y /= p.s_height;
            p.s_w = p.s_x + (azan_w)/ p.s_width;
            p.s_h = p.s_y + (azan_h) / p.s_height;
            p.color = new float[] {1.f, 1.f, 0, 1f};
            p.color2 = new float[] {1.f, 1.f, 0, 1f};
            p.convertTextToTriangleInfo((ttl_text_gap_x - c_width / 2) * mRenderer.mScreenWidth, (climit) * mRenderer.mScreenHeight, (c_width) * mRenderer.mScreenWidth, (text_width) * mRenderer.mScreenHeight, p.s_x, p.s_y, p.s_w, p.s_h,p.color);
        }

        // Replica creation runs while the seed is hidden or force_replicate is set. Names that are
        // missing are cloned from the seed and start hidden; with force_replicate, digit_back1 and
        // digit_one are cloned again even when present. Showing the seed at the end stops this
        // block from repeating until the seed is hidden again, which happens further down whenever
        // visible is false.
        TextureObject tex = mRenderer.sceneSprite.texture_list.get(seedstr);
        if(tex != null && (!tex.visible || force_replicate)) {
            p = mRenderer.sceneSprite.texture_list.get("digit_back1");
            if (p == null) {
                p = mRenderer.sceneSprite.replicate_texture(seedstr, "digit_back1");
                p.visible = false;
            }else if(force_replicate) {
                p = mRenderer.sceneSprite.replicate_texture(seedstr, "digit_back1");
                p.visible = false;
            }
            p = mRenderer.sceneSprite.texture_list.get("middle_back1");
            if (p == null) {
                p = mRenderer.sceneSprite.replicate_texture(seedstr, "middle_back1");
                p.visible = false;
            }
            p = mRenderer.sceneSprite.texture_list.get("digit_back2");
            if (p == null) {
                p = mRenderer.sceneSprite.replicate_texture(seedstr, "digit_back2");
                p.visible = false;
            }
            p = mRenderer.sceneSprite.texture_list.get("digit_back3");
            if (p == null) {
                p = mRenderer.sceneSprite.replicate_texture(seedstr, "digit_back3");
                p.visible = false;
            }
            p = mRenderer.sceneSprite.texture_list.get("digit_back4");
            if (p == null) {
                p = mRenderer.sceneSprite.replicate_texture(seedstr, "digit_back4");
                p.visible = false;
            }
            p = mRenderer.sceneSprite.texture_list.get("digit_one");
            if (p == null) {
                p = mRenderer.sceneSprite.replicate_texture(seedstr, "digit_one");
                p.visible = false;
            }else if(force_replicate) {
                p = mRenderer.sceneSprite.replicate_texture(seedstr, "digit_one");
                p.visible = false;
            }
            p = mRenderer.sceneSprite.texture_list.get("digit_two");
            if (p == null) {
                p = mRenderer.sceneSprite.replicate_texture(seedstr, "digit_two");
                p.visible = false;
            }
            p = mRenderer.sceneSprite.texture_list.get("digit_three");
            if (p == null) {
                p = mRenderer.sceneSprite.replicate_texture(seedstr, "digit_three");
                p.visible = false;
            }
            // The seed becomes the visible rightmost digit, tinted white.
            tex.color = new float[]{1, 1, 1, 1f};
            tex.color2 = new float[]{1, 1, 1, 1f};
            tex.visible = true;
            p = mRenderer.sceneSprite.texture_list.get("count_azan");
            if (p == null) {
                p = mRenderer.sceneSprite.replicate_texture(seedstr, "count_azan");
                p.visible = false;
            }
            p = mRenderer.sceneSprite.texture_list.get("count_iqamah");
            if (p == null) {
                p = mRenderer.sceneSprite.replicate_texture(seedstr, "count_iqamah");
                p.visible = false;
            }
            p = mRenderer.sceneSprite.texture_list.get("count_solat");
            if (p == null) {
                p = mRenderer.sceneSprite.replicate_texture(seedstr, "count_solat");
                p.visible = false;
            }

        }

        // Back plates are opaque black at z_order 4, so the digits at 6 draw over them. Each is
        // one digit cell in size and sits at the same x as the digit it backs. digit_back1 shows
        // only for a four-cell time.
        p = mRenderer.sceneSprite.texture_list.get("digit_back1");
        if(p != null) {
            p.visible = visible;
            if(!p.visible ) {
                if(fourDigit) {
                    p.disable_animate = true;
                }
            }else  {
                if (!fourDigit) {
                    p.visible = false;
                    p.disable_animate = true;
                }
                p.color = new float[]{0, 0, 0, 1f};
                p.color2 = new float[]{0, 0, 0, 1f};

                // Digit cells use the full zfact·0.1 height, with the digit cell aspect
                // max_width/max_height fed into the same c_width formula as the captions.
                text_width = zfact * 0.1f;
                float picker_height = max_height;
                float picker_width = max_width;
                float height_factor = picker_width / picker_height;
                float c_width = (text_width / (mRenderer.mScreenWidth / (mRenderer.mScreenHeight * height_factor)));

                p.z_order = 4;

                // The plate samples the second atlas column: its left edge is at max_width pixels,
                // its top at picker_width plus 7/11 of (s_height − max_height), and its window is
                // 20 pixels taller than a row.
                p.s_x = picker_width;
                p.s_x /= p.s_width;
                float it = (picker_width + ((p.s_height - picker_height) * 7f / 11f));
                p.s_y = it / p.s_height;
                p.s_w = p.s_x + (picker_width)/ p.s_width;
                p.s_h = p.s_y + (picker_height + 20)/ p.s_height;
                float xDigit;
                xDigit = 2.f;

                // The left edge is 2.25 cells left of ttl_text_gap_x, matching digit_one, and the
                // top is climit plus the caption's count_gap.
                p.convertTextToTriangleInfo((ttl_text_gap_x - c_width * xDigit-c_width * 0.25f ) * mRenderer.mScreenWidth, (climit + count_gap) * mRenderer.mScreenHeight, (c_width) * mRenderer.mScreenWidth, (text_width) * mRenderer.mScreenHeight, p.s_x, p.s_y, p.s_w, p.s_h,p.color);

            }
        }

        // digit_back2 shows for four- and three-cell times and lines up with digit_two, 1.25 cells
        // left of centre.
        p = mRenderer.sceneSprite.texture_list.get("digit_back2");
        if(p != null) {
            p.visible = visible;

            if(!p.visible ) {
                if(fourDigit) {
                    p.disable_animate = true;
                }
            }else  {
                if (!fourDigit) {
                    p.visible = false;
                    p.disable_animate = true;
                    if(threeDigit) {
                        p.visible = true;
                    }
                }
                p.color = new float[]{0, 0, 0, 1f};
                p.color2 = new float[]{0, 0, 0, 1f};

                text_width = zfact * 0.1f;
                float picker_height = max_height;
                float picker_width = max_width;
                float height_factor = picker_width / picker_height;
                float c_width = (text_width / (mRenderer.mScreenWidth / (mRenderer.mScreenHeight * height_factor)));

                p.z_order = 4;

                p.s_x = picker_width;
                p.s_x /= p.s_width;
                float it = (picker_width + ((p.s_height - picker_height) * 7f / 11f));
                p.s_y = it / p.s_height;
                p.s_w = p.s_x + (picker_width)/ p.s_width;
                p.s_h = p.s_y + (picker_height + 20)/ p.s_height;
                float xDigit;
                xDigit = 1.f;

                p.convertTextToTriangleInfo((ttl_text_gap_x - c_width * xDigit-c_width * 0.25f ) * mRenderer.mScreenWidth, (climit + count_gap) * mRenderer.mScreenHeight, (c_width) * mRenderer.mScreenWidth, (text_width) * mRenderer.mScreenHeight, p.s_x, p.s_y, p.s_w, p.s_h,p.color);

            }
        }

        // middle_back1 samples the colon cell at dot_dot_x and dot_dot_y, is tinted white, and
        // shows only for four-cell times.
        p = mRenderer.sceneSprite.texture_list.get("middle_back1");
        if(p != null) {
            p.visible = visible;
            if(!p.visible ) {
                if(visible){
                    p.visible = true;
                }
                p.disable_animate = true;
            }else {
                if(!fourDigit){
                    p.visible = false;
                    p.disable_animate = true;

                }
                p.color = new float[]{1, 1, 1, 1f};
                p.color2 = new float[]{1, 1, 1, 1f};

                text_width = zfact * 0.1f;
                float picker_height = max_height;
                float picker_width = max_width;
                float height_factor = picker_width / picker_height;
                float c_width = (text_width / (mRenderer.mScreenWidth / (mRenderer.mScreenHeight * height_factor)));

                p.z_order = 4;

                // For four cells the colon starts 0.25 cells left of centre. The value 1 applies
                // only in the cases where this sprite has just been hidden.
                float xDigit = 1.f;
                if (fourDigit) {
                    xDigit = 0.5f * 0.5f;
                }

                p.s_x = dot_dot_x;
                p.s_x /= p.s_width;
                float it2 = dot_dot_y;
                p.s_y = it2 / p.s_height;
                p.s_w = p.s_x + (picker_width) / p.s_width;
                p.s_h = p.s_y + (picker_height + 20) / p.s_height;

                p.convertTextToTriangleInfo((ttl_text_gap_x - c_width * xDigit) * mRenderer.mScreenWidth, (climit + count_gap) * mRenderer.mScreenHeight, (c_width) * mRenderer.mScreenWidth, (text_width) * mRenderer.mScreenHeight, p.s_x, p.s_y, p.s_w, p.s_h, p.color);
            }
        }
        // digit_back3 is hidden for a one-digit time and is otherwise placed exactly like
        // digit_three.
        p = mRenderer.sceneSprite.texture_list.get("digit_back3");
        if(p != null) {
            p.visible = visible;
            if(!p.visible ) {
                if(visible){
                    p.visible = true;
                }
                p.disable_animate = true;
            }else {
                p.color = new float[]{0, 0, 0, 1f};
                p.color2 = new float[]{0, 0, 0, 1f};
                if (oneDigit) {
                    p.visible = false;
                }
                text_width = zfact * 0.1f;
                float picker_height = max_height;
                float picker_width = max_width;
                float height_factor = picker_width / picker_height;
                float c_width = (text_width / (mRenderer.mScreenWidth / (mRenderer.mScreenHeight * height_factor)));

                p.z_order = 4;

                // These offsets are subtracted from the centre: four cells start at +0.25 cells,
                // three at −0.25 and two at −1.
                float xDigit;
                if(fourDigit) {
                    xDigit = - 0.25f;
                }else{
                    if(threeDigit){
                        xDigit = 0.25f;
                    }else{
                        xDigit = 1.f;
                    }
                }

                p.s_x = picker_width;
                p.s_x /= p.s_width;
                float it = (picker_width + ((p.s_height - picker_height) * 7f / 11f));
                p.s_y = it / p.s_height;
                p.s_w = p.s_x + (picker_width)/ p.s_width;
                p.s_h = p.s_y + (picker_height + 20)/ p.s_height;

                p.convertTextToTriangleInfo((ttl_text_gap_x - c_width*xDigit) * mRenderer.mScreenWidth,(climit + count_gap)*mRenderer.mScreenHeight,(c_width)*mRenderer.mScreenWidth,(text_width)*mRenderer.mScreenHeight,p.s_x,p.s_y,p.s_w,p.s_h,p.color);
            }
        }
        // digit_back4 backs the seed digit and shows whenever visible is true.
        p = mRenderer.sceneSprite.texture_list.get("digit_back4");
        if(p != null) {
            p.visible = visible;
            if(!p.visible ) {
                p.disable_animate = true;
            }else {
                p.color = new float[]{0, 0, 0, 1f};
                p.color2 = new float[]{0, 0, 0, 1f};

                text_width = zfact * 0.1f;
                float picker_height = max_height;
                float picker_width = max_width;
                float height_factor = picker_width / picker_height;
                float c_width = (text_width / (mRenderer.mScreenWidth / (mRenderer.mScreenHeight * height_factor)));

                p.z_order = 4;

                // These offsets are added to the centre: four cells 1.25, three 0.75, two 0 and
                // one −0.5. A single digit therefore spans gap−0.5·c to gap+0.5·c, centred, and
                // two digits span gap−c to gap+c.
                float xDigit;
                if (fourDigit) {
                    xDigit = 1.f+0.25f;
                } else {
                    xDigit = 0.f;
                    if(oneDigit) {
                       xDigit = -0.5f;
                    }else{
                        if (threeDigit) {
                            xDigit = 1.f - 0.25f;
                        }
                    }
                }

                p.s_x = picker_width;
                p.s_x /= p.s_width;
                float it = (picker_width + ((p.s_height - picker_height) * 7f / 11f));
                p.s_y = it / p.s_height;
                p.s_w = p.s_x + (picker_width)/ p.s_width;
                p.s_h = p.s_y + (picker_height + 20)/ p.s_height;

                p.convertTextToTriangleInfo((ttl_text_gap_x + c_width * xDigit) * mRenderer.mScreenWidth, (climit + count_gap) * mRenderer.mScreenHeight, (c_width) * mRenderer.mScreenWidth, (text_width) * mRenderer.mScreenHeight, p.s_x, p.s_y, p.s_w, p.s_h,p.color);
            }
        }

        // digit_one draws digit1 from the first atlas column and shows only for four-cell times.
        p = mRenderer.sceneSprite.texture_list.get("digit_one");
        if(p != null) {
            p.visible = visible;
            if(!p.visible ) {

                if(fourDigit) {
                    p.disable_animate = true;
                }
                p.color = new float[]{1, 1, 1, 1f};
                p.color2 = new float[]{1, 1, 1, 1f};
            }else  {
                if (!fourDigit) {
                    p.visible = false;
                    p.disable_animate = true;
                }

                text_width = zfact * 0.1f;
                len = 0;
                // vText reads the s_x left by the previous frame. Once a frame has set s_x to 0
                // below, picker_width is the full max_width.
                float vText = p.s_x * p.s_width + len;
                Integer num;
                float yOffset = 0;
                float picker_height = max_height;
                float picker_width = max_width - vText;
                float height_factor = picker_width / picker_height;
                float c_width = (text_width / (mRenderer.mScreenWidth / (mRenderer.mScreenHeight * height_factor)));

                // With the extra −0.25 cell applied at the draw call, the left edge ends up 2.25
                // cells left of centre.
                float xDigit = - 2.f;

                // rolling position of the digit strip, animated for 750 ms after a change
                float curDigit = 0,ondulate = 0.0f;
                // curDigit counts rows down the first column, where row 10 − n holds digit n.
                // Counting down, the window starts one row up on num+1 and ondulate slides it
                // down; counting up, it starts one row down on num−1 and slides up. At 750 ms,
                // ondulate has reached 0.9375 of a row and the window snaps to 9 − num.
                num = Integer.parseInt(digit1);
                if (countDown) {
                    curDigit = 9 - (num+1>9?0:num+1);
                    if(milliLapse4< 750f) {
                        ondulate = milliLapse4 / 1000f * 1.25f;
                    }else {
                        ondulate = 0;
                        curDigit = (9 - num);
                    }
                } else {
                    curDigit = 9 - (num-1<0?9:num-1);
                    if(milliLapse4<750) {
                        ondulate = milliLapse4 / 1000f * -1.25f;
                    }else {
                        ondulate = 0;
                        curDigit = (9 - num);
                    }
                }
                if(sameDigit){
                    curDigit = (9 - num);
                    ondulate = 0;
                }
                // A new value restarts this slot's timer and puts the window on num+1 (num−1 when
                // counting up) with no slide. When the time moves by one step, that is still the
                // old digit on the frame of the change.
                if(num != prevDigit4){
                    if(countDown)
                        curDigit =9 - (num+1>9?0:num+1);
                    else
                        curDigit =9- (num-1<0?9:num-1);
                    milliLapse4 = 0;
                    prevDigit4 = num;
                    Log.d(tag,"numberseed: countDown:"+countDown+" curDigit:"+num+" prevDigit:"+prevDigit4);
                    ondulate = 0;
                }
                // If s_height is the 11-row atlas height, s_height − max_height is ten rows and
                // yOffset is (curDigit + ondulate) rows. For num 3 counting down, 400 ms in,
                // curDigit is 5 and ondulate 0.5, so s_y lands at 6.4 rows, partway between '4' on
                // row 6 and '3' on row 7.
                yOffset = 1f*(p.s_height-max_height)* (curDigit+ondulate)/10f;
                len = 0;
                float fText = 0;

                p.z_order = 6;
                // Digits sample the first atlas column, so the window's left edge is 0 and it is
                // one cell wide.
                p.s_x = len + fText;
                p.s_x /= p.s_width;

                float vCount = this.max_height;

                // The window opens a tenth of a row above the digit's row: one row for the top of
                // the strip, plus yOffset.
                p.s_y = vCount + yOffset - max_height/10f;
                p.s_y /= p.s_height;

                p.s_w = p.s_x + (max_width)/ p.s_width;
                p.s_h = p.s_y + (picker_height)/ p.s_height;
                p.convertTextToTriangleInfo((ttl_text_gap_x + xDigit * c_width-c_width*0.25f) * mRenderer.mScreenWidth,(climit + count_gap)*mRenderer.mScreenHeight,(c_width)*mRenderer.mScreenWidth,(text_width)*mRenderer.mScreenHeight,p.s_x,p.s_y,p.s_w,p.s_h,p.color);
            }
        }

        // digit_two repeats digit_one's roll for digit2, using milliLapse3 and prevDigit3, and
        // shows for four- and three-cell times.
        p = mRenderer.sceneSprite.texture_list.get("digit_two");
        if(p != null) {
            p.visible = visible;
            if(!p.visible ) {
                if(fourDigit) {
                    p.disable_animate = true;
                }
                p.color = new float[]{1, 1, 1, 1f};
                p.color2 = new float[]{1, 1, 1, 1f};
            }else  {
                if (!fourDigit) {
                    p.visible = false;
                    p.disable_animate = true;
                    if(threeDigit) {
                        p.visible = true;
                    }
                }

                text_width = zfact * 0.1f;
                len = 0;
                float vText = p.s_x * p.s_width + len;
                Integer num;
                float yOffset = 0;
                float picker_height = max_height;
                float picker_width = max_width - vText;
                float height_factor = picker_width / picker_height;
                float c_width = (text_width / (mRenderer.mScreenWidth / (mRenderer.mScreenHeight * height_factor)));

                // With the −0.25 at the draw call, the left edge ends up 1.25 cells left of
                // centre.
                float xDigit = - 1.f  ;

                float curDigit = 0,ondulate = 0.0f;
                num = Integer.parseInt(digit2);
                if (countDown) {
                    curDigit = 9 - (num+1>9?0:num+1);
                    if(milliLapse3< 750f) {
                        ondulate = milliLapse3 / 1000f * 1.25f;
                    }else {
                        ondulate = 0;
                        curDigit = (9 - num);
                    }
                } else {
                    curDigit = 9 - (num-1<0?9:num-1);
                    if(milliLapse3 < 750f) {
                        ondulate = milliLapse3 / 1000f * -1.25f;
                    }else {
                        ondulate = 0;
                        curDigit = (9 - num);
                    }
                }
                if(sameDigit){
                    curDigit = (9 - num);
                    ondulate = 0;
                }
                if(num != prevDigit3){
                    if(countDown)
                        curDigit =9 - (num+1>9?0:num+1);
                    else
                        curDigit =9- (num-1<0?9:num-1);
                    ondulate = 0;
                    milliLapse3 =0;
                    prevDigit3 = num;
                    Log.d(tag,"numberseed: countDown:"+countDown+" curDigit:"+num+" prevDigit:"+prevDigit3);
                }
                yOffset = 1f*(p.s_height-max_height)* (curDigit+ondulate)/10f;
                len = 0;
                float fText = 0;

                p.z_order = 6;
                p.s_x = len + fText;
                p.s_x /= p.s_width;

                float vCount = this.max_height;

                p.s_y = vCount + yOffset - max_height/10f;
                p.s_y /= p.s_height;

                p.s_w = p.s_x + (max_width)/ p.s_width;
                p.s_h = p.s_y + (picker_height)/ p.s_height;

                p.convertTextToTriangleInfo((ttl_text_gap_x + xDigit * c_width-c_width*0.25f) * mRenderer.mScreenWidth,(climit + count_gap)*mRenderer.mScreenHeight,(c_width)*mRenderer.mScreenWidth,(text_width)*mRenderer.mScreenHeight,p.s_x,p.s_y,p.s_w,p.s_h,p.color);
            }
        }

        // digit_three rolls digit3 with milliLapse2 and prevDigit2, and is hidden only for
        // one-digit times.
        p = mRenderer.sceneSprite.texture_list.get("digit_three");
        if(p != null) {
            p.visible = visible;

            if(!p.visible ) {
                p.disable_animate = true;
                p.color = new float[]{1, 1, 1, 1f};
                p.color2 = new float[]{1, 1, 1, 1f};
            }else {
                text_width = zfact * 0.1f;
                len = 0;
                float vText = p.s_x * p.s_width + len;
                Integer num;
                float yOffset = 0;
                float picker_height = max_height;
                float picker_width = max_width - vText;
                float height_factor = picker_width / picker_height;
                if(oneDigit) {
                    p.visible = false;
                }
                float c_width = (text_width / (mRenderer.mScreenWidth / (mRenderer.mScreenHeight * height_factor)));

                // This offset is added to the centre: +0.25 for four cells, −0.25 for three, and
                // −1 for two (and for one, where the sprite is hidden).
                float xDigit =  +0.25f;

                if(threeDigit) {
                    xDigit = - 0.25f;
                }else{
                    if(!fourDigit){
                        xDigit = - 1.f;
                    }
                }

                float curDigit = 0,ondulate = 0.0f;
                num = Integer.parseInt(digit3);
                if (countDown) {
                    curDigit = 9 - (num+1>9?0:num+1);
                    if(milliLapse2 < 750f) {
                        ondulate = milliLapse2 / 1000f * 1.25f;
                    }else {
                        ondulate = 0;
                        curDigit = (9 - num);
                    }
                } else {
                    curDigit = 9 - (num-1<0?9:num-1);
                    if(milliLapse2 < 750f) {
                        ondulate = milliLapse2 / 1000f * -1.25f;
                    }else {
                        ondulate = 0;
                        curDigit =(9 - num);
                    }
                }
                if(sameDigit){
                    curDigit = (9 - num);
                    ondulate = 0;

                }
                if(num != prevDigit2){
                    if(countDown)
                        curDigit =9 - (num+1>9?0:num+1);
                    else
                        curDigit =9- (num-1<0?9:num-1);

                    milliLapse2 =0;
                    ondulate = 0;

                    prevDigit2 = num;
                    Log.d(tag,"numberseed: countDown:"+countDown+" curDigit:"+num+" prevDigit:"+prevDigit2);
                }
                yOffset = 1f*(p.s_height-max_height)* (curDigit+ondulate)/10f;
                len = 0;
                float fText = 0;

                p.z_order = 6;
                p.s_x = len + fText;
                p.s_x /= p.s_width;

                float vCount = this.max_height;

                p.s_y = vCount + yOffset - max_height/10f;
                p.s_y /= p.s_height;

                p.s_w = p.s_x + (max_width)/ p.s_width;
                p.s_h = p.s_y + (picker_height)/ p.s_height;

                // Logs the cell width once per one-second tick.
                if(second_lapse > 1000f){
                    Log.d(tag, "digit2-w:" + c_width + " pic-ratio:" + height_factor+" s_x:"+vText );
                }
                p.convertTextToTriangleInfo((ttl_text_gap_x + xDigit * c_width) * mRenderer.mScreenWidth,(climit + count_gap)*mRenderer.mScreenHeight,(c_width)*mRenderer.mScreenWidth,(text_width)*mRenderer.mScreenHeight,p.s_x,p.s_y,p.s_w,p.s_h,p.color);
            }
        }


        // The seed itself is the rightmost digit, rolled from digit4 with milliLapse1 and
        // prevDigit1. Hiding it when visible is false also re-arms the replica block above for the
        // next visible frame.
        if(tex != null) {
            if (!visible) {
                tex.visible = false;
            }
            if (tex.visible) {
                len = 0;
                float vText = tex.s_x * tex.s_width + len;
                Integer num;
                float yOffset = 0;

                float ondulate = 0f;
                tex.z_order = 6;
                float picker_height = max_height;
                float picker_width = max_width - vText;
                float height_factor = picker_width / picker_height;
                text_width = zfact * 0.1f;
                float c_width = (text_width / (mRenderer.mScreenWidth / (mRenderer.mScreenHeight * height_factor)));

                // The same offsets as digit_back4 follow, so the plate sits exactly under this
                // digit.
                digit_width = c_width;
                float xDigit = 0.f;
                if (fourDigit) {
                    xDigit = (1f + 0.25f);
                }else{
                    if(oneDigit) {
                        xDigit = -0.5f;
                    }else{
                        if(threeDigit) {
                            xDigit = 1f - 0.25f;
                        }
                    }
                }
                float curDigit = 0;
                num = Integer.parseInt(digit4);
                if (countDown) {
                    curDigit = 9 - (num+1>9?0:num+1);
                    if(milliLapse1 < 750f) {
                        ondulate = milliLapse1 / 1000f * 1.25f;
                    }else {
                        ondulate = 0;
                        curDigit = (9 - num);
                    }
                } else {
                    curDigit = 9 - (num-1<0?9:num-1);
                    if(milliLapse1 <750f ) {
                        ondulate = milliLapse1 / 1000f * -1.25f;
                    }else {
                        ondulate = 0;
                        curDigit =(9 - num);
                    }
                }
                if(sameDigit){
                    curDigit = (9 - num);
                    ondulate = 0;

                }
                if(num != prevDigit1){
                    if(countDown)
                        curDigit =9 - (num+1>9?0:num+1);
                    else
                        curDigit =9- (num-1<0?9:num-1);
                    ondulate = 0;
                    milliLapse1 =0;
                    prevDigit1 = num;
                    Log.d(tag,"numberseed: countDown:"+countDown+" curDigit:"+num+" prevDigit:"+prevDigit1);
                }
                yOffset = 1f*(tex.s_height-max_height)* (curDigit+ondulate)/10f;
                len = 0;
                float fText = 0;

                tex.s_x = len + fText;
                tex.s_x /= tex.s_width;

                float vCount = this.max_height;
                tex.s_y = vCount + yOffset - max_height/10f;
                tex.s_y /= tex.s_height;
                tex.s_w = tex.s_x + (max_width)/ tex.s_width;
                tex.s_h = tex.s_y + (picker_height)/ tex.s_height;
                tex.convertTextToTriangleInfo((ttl_text_gap_x + xDigit * c_width) * mRenderer.mScreenWidth, (climit + count_gap) * mRenderer.mScreenHeight, (c_width) * mRenderer.mScreenWidth, (text_width) * mRenderer.mScreenHeight, tex.s_x, tex.s_y, tex.s_w, tex.s_h, tex.color);
            }
        } else if(second_lapse > 1000f && texture_initialized) {
            // force recreate of the number texture
            texture_initialized = false;
            // init_numeric only draws while texture_initialized is false, hence the flag is
            // cleared just above. Because second_lapse resets below, a rebuild is attempted at
            // most once per tick.
            init_numeric();
        }

        // The reset comes after both the log line and the rebuild check, so both see the same tick
        // in the same frame.
        if(second_lapse > 1000f)        {
            second_lapse = 0;
        }
        // force_replicate lasts for exactly one updateView call.
        if(force_replicate) {
            force_replicate = false;
        }
    }
    /**
     * Hides the clock. Every replica and the seed are removed from both lists, and the seed's GL
     * texture is freed. texture_initialized is left unchanged, so the seed-missing branch in
     * updateView rebuilds the atlas about a second later, and the replicas are made again from it.
     */
    public void hide_clock(){
        // Each replica is marked hidden on the object before it is dropped from the sprite table
        // and from file_list, so any reference still held elsewhere sees it hidden.
        TextureObject p = mRenderer.sceneSprite.texture_list.get("digit_back1");
        if(p != null){
            if(p.transitionObj != null) {
                p.transitionObj.remove_texture();
            }
            p.visible = false;
            mRenderer.sceneSprite.texture_list.remove(p.id);
            mRenderer.file_list.remove(p.id);
        }
        p = mRenderer.sceneSprite.texture_list.get("digit_back2");
        if(p != null){
            if(p.transitionObj != null) {
                p.transitionObj.remove_texture();
            }
            p.visible = false;
            mRenderer.sceneSprite.texture_list.remove(p.id);
            mRenderer.file_list.remove(p.id);
        }
        p = mRenderer.sceneSprite.texture_list.get("digit_back3");
        if(p != null){
            if(p.transitionObj != null) {
                p.transitionObj.remove_texture();
            }
            p.visible = false;
            mRenderer.sceneSprite.texture_list.remove(p.id);
            mRenderer.file_list.remove(p.id);
        }
        p = mRenderer.sceneSprite.texture_list.get("digit_back4");
        if(p != null){
            if(p.transitionObj != null) {
                p.transitionObj.remove_texture();
            }
            p.visible = false;
            mRenderer.sceneSprite.texture_list.remove(p.id);
            mRenderer.file_list.remove(p.id);
        }
        p = mRenderer.sceneSprite.texture_list.get("middle_back1");
        if(p != null){
            if(p.transitionObj != null) {
                p.transitionObj.remove_texture();
            }
            p.visible = false;
            mRenderer.sceneSprite.texture_list.remove(p.id);
            mRenderer.file_list.remove(p.id);
        }
        p = mRenderer.sceneSprite.texture_list.get("count_azan");
        if(p != null){
            if(p.transitionObj != null) {
                p.transitionObj.remove_texture();
            }
            p.visible = false;
            mRenderer.sceneSprite.texture_list.remove(p.id);
            mRenderer.file_list.remove(p.id);
        }
        p = mRenderer.sceneSprite.texture_list.get("count_iqamah");
        if(p != null){
            if(p.transitionObj != null) {
                p.transitionObj.remove_texture();
            }
            p.visible = false;
            mRenderer.sceneSprite.texture_list.remove(p.id);
            mRenderer.file_list.remove(p.id);
        }
        p = mRenderer.sceneSprite.texture_list.get("count_solat");
        if(p != null){
            if(p.transitionObj != null) {
                p.transitionObj.remove_texture();
            }
            p.visible = false;
            mRenderer.sceneSprite.texture_list.remove(p.id);
            mRenderer.file_list.remove(p.id);
        }
        p = mRenderer.sceneSprite.texture_list.get("digit_one");
        if(p != null){
            if(p.transitionObj != null) {
                p.transitionObj.remove_texture();
            }
            p.visible = false;
            mRenderer.sceneSprite.texture_list.remove(p.id);
            mRenderer.file_list.remove(p.id);
        }
        p = mRenderer.sceneSprite.texture_list.get("digit_two");
        if(p != null){
            if(p.transitionObj != null) {
                p.transitionObj.remove_texture();
            }
            p.visible = false;
            mRenderer.sceneSprite.texture_list.remove(p.id);
            mRenderer.file_list.remove(p.id);
        }
        p = mRenderer.sceneSprite.texture_list.get("digit_three");
        if(p != null){
            if(p.transitionObj != null) {
                p.transitionObj.remove_texture();
            }
            p.visible = false;
            mRenderer.sceneSprite.texture_list.remove(p.id);
            mRenderer.file_list.remove(p.id);
        }
        // The seed is not marked hidden; as in reset_texture, it is removed and its GL texture is
        // released by number.
        p = mRenderer.sceneSprite.texture_list.get(seedstr);
        if(p != null){
            if(p.transitionObj != null) {
                p.transitionObj.remove_texture();
            }
            mRenderer.sceneSprite.texture_list.remove(p.id);
            mRenderer.file_list.remove(p.id);
            mRenderer.remove_texture(p.texturenr,seedstr);
        }
    }

    /**
     * Builds the atlas only while texture_initialized is false, so repeated calls do nothing until
     * reset_texture or updateView clears the flag. The text is drawn with a 76 px bold font.
     * Column one holds an 11-row digit strip; column two holds a short strip, a rounded plate and
     * a colon; column three holds the three captions.
     */
    public void init_numeric(){
        float fontSize;

        if(!texture_initialized) {
            float width = mRenderer.mScreenWidth ;
            // The font is loaded from the app assets on every rebuild.
            Typeface typ = Typeface.createFromAsset(mRenderer.mContext.getResources().getAssets(), "Fonts/Montserrat-Bold.ttf");
            fontSize = 76f;
            TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setTypeface(typ);
            paint.setTextSize(fontSize);

            // largest digit size
            float text_w = 0, text_h = 0;
            String texts = "";
            // Codes 48 to 57 are '0' to '9'. Each is laid out alone to find the largest glyph box.
            for(int i = 48;i < 58;i++) {
                texts = String.format("%c", i);
                StaticLayout layout = new StaticLayout(texts, paint, 200, Layout.Alignment.ALIGN_NORMAL, 1.f, 0, false);
                if (layout.getHeight() > text_h) {
                    text_h = layout.getHeight();
                }
                if (layout.getLineWidth(0) > text_w) {
                    text_w = layout.getLineWidth(0);
                }
            }
            // Sizes are rounded to whole pixels with room to spare: a widest digit of 45.3 px
            // gives max_width 46.
            max_width = (int) (text_w + 1);
            max_height = (int) (text_h + 1);
            // Two columns of digits plus 10 pixels, then the label column, which starts at
            // 2·max_width + 1 and is as wide as the widest label.
            int xRect = (int) (max_width * 2) + 10 + (int) Math.ceil(Math.max(paint.measureText("IQAMAH"), Math.max(paint.measureText("AZAN"), paint.measureText("SOLAT"))));
            // Eleven rows match the eleven cells of the first column's strip.
            int yRect = (int) (max_height * 11);

            Bitmap bmp = Bitmap.createBitmap(xRect, yRect, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            float y = 0;
            float incY = max_height;
            // first column: 0, 9, 8 ... 1, 0
            for (int i = 58; i > 47; i--) {
                // Code 58 maps back to '0', so row 0 holds 0 as well as row 10. Counting up from
                // 9, digit 0 starts on row 1 ('9') and slides up into row 0, then snaps to row 10,
                // which shows the same glyph.
                int vK = i == 58 ? 48 : i;
                texts = String.format("%c", vK);
                StaticLayout layout = new StaticLayout(texts, paint, 200, Layout.Alignment.ALIGN_NORMAL, 1.f, 0, false);
                canvas.save();
                // Each digit is drawn one pixel in from the left at the top of its row, with rows
                // max_height apart.
                canvas.translate(1, y);
                layout.draw(canvas);
                canvas.restore();
                y += incY;
            }
            // trailing 9 so the rolling strip wraps around
            int i = 57;
            texts = String.format("%c", i);
            StaticLayout layout = new StaticLayout(texts, paint, 200, Layout.Alignment.ALIGN_NORMAL, 1.f, 0, false);
            canvas.save();
            canvas.translate(1, y);
            layout.draw(canvas);
            canvas.restore();

            // second column: 0, then 5 down to 0
            i = 48;
            texts = String.format("%c", i);
            layout = new StaticLayout(texts, paint, 200, Layout.Alignment.ALIGN_NORMAL, 1.f, 0, false);
            canvas.save();
            // y − y is 0, so the second column starts at the top, one pixel right of the first
            // column's width.
            canvas.translate(max_width + 1, y - y);
            layout.draw(canvas);
            canvas.restore();
            // Rows 1 to 6 of column two then take 5 down to 0.
            y = incY;

            for (i = 53; i > 47; i--) {
                int vK = i == 58 ? 48 : i;
                texts = String.format("%c", vK);
                layout = new StaticLayout(texts, paint, 200, Layout.Alignment.ALIGN_NORMAL, 1.f, 0, false);
                canvas.save();
                canvas.translate(max_width + 1, y);
                layout.draw(canvas);
                canvas.restore();
                y += incY;
            }

            // After that loop y is seven rows down. The white paint, filled by default, draws a
            // plate there one cell wide and one row tall, with 5 px corners.
            canvas.drawRoundRect(max_width + 1, y, max_width + 1 + max_width, y + incY, 5, 5, paint);


            // The colon cell is row 8 of column two. dot_dot_x and dot_dot_y record its top-left,
            // while the colon glyph itself is drawn 14 px lower inside it.
            y += max_height;
            dot_dot_y = y;
            dot_dot_x = max_width + 1;
            layout = new StaticLayout(":", paint, 200, Layout.Alignment.ALIGN_NORMAL, 1.f, 0, false);
            canvas.save();
            canvas.translate(max_width + 1, y + 14);
            layout.draw(canvas);
            canvas.restore();
            // Captions stack at the top of column three, starting at x = 2·max_width + 1. For each
            // one, the x, y, line width and layout height are kept for updateView.
            layout = new StaticLayout("AZAN", paint, 600, Layout.Alignment.ALIGN_NORMAL, 1.f, 0, false);
            canvas.save();
            canvas.translate(max_width * 2 + 1, y - y);
            layout.draw(canvas);
            canvas.restore();
            azan_x = max_width * 2 + 1;
            azan_h = layout.getHeight();
            azan_y = y - y;
            azan_w = layout.getLineWidth(0);

            // IQAMAH starts directly below AZAN, and SOLAT below IQAMAH, each y being the sum of
            // the layout heights above it.
            y = layout.getHeight();

            layout = new StaticLayout("IQAMAH", paint, 600, Layout.Alignment.ALIGN_NORMAL, 1.f, 0, false);
            canvas.save();
            canvas.translate(max_width * 2 + 1, y);
            layout.draw(canvas);
            canvas.restore();
            iqamah_x = max_width * 2 + 1;
            iqamah_h = layout.getHeight();
            iqamah_y = y;
            iqamah_w = layout.getLineWidth(0);

            y += layout.getHeight();

            layout = new StaticLayout("SOLAT", paint, 600, Layout.Alignment.ALIGN_NORMAL, 1.f, 0, false);
            canvas.save();
            canvas.translate(max_width * 2 + 1, y);
            layout.draw(canvas);
            canvas.restore();
            solat_x = max_width * 2 + 1;
            solat_h = layout.getHeight();
            solat_y = y;
            solat_w = layout.getLineWidth(0);


            // The bitmap is written as clockpreview1.png under the application's external path,
            // and the seed texture below refers to that file by name.
            File rootPath = BravivexApplication.get_external_path();
            File png = new File(rootPath, "clockpreview1.png");
            try {
                FileOutputStream out = new FileOutputStream(png);
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
                bmp.recycle();
            }catch(IOException ex) {

            }
            // The seed is created hidden, with seedstr as its service id; updateView later looks
            // it up under that name in sceneSprite.texture_list.
            BitmapTexture p = new BitmapTexture(null, "");
            p.color = new float[]{1, 1, 1, 1f};
            p.color2 = new float[]{1, 1, 1, 1f};
            p.mode = 5;
            p.visible = false;
            p.texture_index = 0;
            p.z_order = 7;
            p.reinit = false;

            p.ServiceID = seedstr;
            p.filename = "clockpreview1.png";
            p.touch_filtered = false;
            // bitmap_list is shared with the renderer, so the add is made under its _mutex, the
            // same lock reset_texture holds while removing sprites.
            mRenderer._mutex.lock();
            mRenderer.bitmap_list.add(p);
            mRenderer._mutex.unlock();
            // From here on, updateView treats a seed that is still missing at its one-second tick
            // as lost and calls this method again.
            texture_initialized = true;
            // Hidden text registered as date_description; updateView keeps it hidden on every
            // frame it draws.
            TextObject t = new TextObject("",new float[]{1f, 0.5f, 0.f, 1f});
            t.z_order = 4;
            t.visible = false;
            mRenderer.tm.addText("date_description",t);
        }

    }
}
