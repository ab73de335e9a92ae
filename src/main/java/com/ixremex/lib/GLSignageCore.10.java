package com.ixremex.lib;

import android.os.Message;
import android.util.Log;
import com.bravivex.lib.DSolatCalc;
import com.bravivex.lib.GLRenderer;
import com.bravivex.lib.TextureObject;

/*
 * Signage renderer: lays out the queue units and drives the page and line scrolling
 * of the signage display.
 */
public class GLSignageCore extends GLRenderer {

    public DSolatCalc solatcalc;
    float top_h = 0.09f;
    float top_y = 0.0f;
    float bottom_h = 0.1f;
    float left_w = 0.249f;
    float left_x = 0.0f;
    float left_y = 0.08f;
    float left_h = 0.92f;
    public float content_x = left_x + left_w;
    public float content_y = top_y + top_h;
    public float content_w = 0.749f;
    public float content_h = 0.8f;
    public boolean display_content;
    public boolean disable_content;
    public int scroll_type; //0 : vertical 1: horizontal
    float line_lapse;
    public int start_i;
    public int line_count;
    public int line2_count;
    public float[] scroll_text_color;
    public float mWidth;
    public boolean scroll_enabled;
    public int total_blink;
    public int total_queue_unit;
    //for scrolling text
    public float mWidth2;
    public float mHeight2;
    public boolean square_mode;
    public boolean square_horiz_scroll_mode;
    public float line_wait;
    public float txt_h;
    public boolean bscroll_text_enabled;
    public boolean bscroll_started;
    public float xoffset;
    public boolean vert_scroll_toggle;
    public boolean horizontal_align;
    public boolean small_analog_clock;
    public boolean count_down_enable;
    public boolean right_align;
    public boolean reduced_mode;
    public boolean i_first;
    public boolean top_align;
    public boolean enlarge_count_down;
    public boolean enlarge_calling_queue;
    public boolean queue_display_mode;
    public boolean float_enabled;

    public boolean start_animation;
    public boolean started;
    public boolean start_split;


    void update_queue_unit(long ft, long l_ltm){
        // Each unit fills 96.5% of its slot in the left column. If total_queue_unit is 0 this
        // divides by zero and gives infinity.
        float queue_unit_w = this.left_w - 0.007f, queue_unit_h = (this.left_h / total_queue_unit) * 0.965f;
        float queue_unit_x = left_x + 0.0035f, queue_unit_y = 0.00f;
        float step_y = this.left_h / total_queue_unit;
        if (this.disable_content) {
            // With content disabled, the step divides by total_queue_unit - 1, so a single unit
            // gives an infinite step.
            step_y = this.left_h / (total_queue_unit-1);
        }
        for (int i=0; i<total_queue_unit; i++){
            // y is measured from the bottom (1 - top offset), so unit i sits i+1 steps below the
            // top of the content area.
            queue_unit_y = 1.0f - (this.content_y + step_y * (i+1));
            // The layout is only recomputed when the content area is larger than 30% in both
            // directions. Otherwise the initial left-column values are used for every unit.
            if(this.content_h > 0.30f && this.content_w > 0.30f) {
                // the first unit may be enlarged into the content area
                if (i == 0 && (total_blink < 24 && enlarge_calling_queue || disable_content && !float_enabled || horizontal_align &&!float_enabled)) {
                    queue_unit_w = this.content_w * 0.9f;
                    queue_unit_h = this.content_h * 0.9f;
                    queue_unit_y = 1.0f - (this.content_y + this.content_h) + this.content_h/2.0f - queue_unit_h / 2.0f;
                    queue_unit_x = this.content_x + content_w / 2.0f - queue_unit_w / 2.0f;
                    if(float_enabled){
                        queue_unit_w = 0.7043478f; queue_unit_x = right_align?(0.25302178f):(0.04263045f);
                    }
                    if (horizontal_align){
                        queue_unit_h = this.content_h * 0.965f;
                        if (float_enabled) queue_unit_h = (0.8f - top_h - bottom_h) * 0.9f;
                        queue_unit_y = 1.0f - (this.content_y + this.content_h) + this.content_h/2.0f - queue_unit_h / 2.0f;
                        if (float_enabled){
                            queue_unit_y = 0.2f + (0.8f-queue_unit_h)/2.0f;
                            if(top_align){
                                queue_unit_y = (content_h - (content_h/5.0f)-queue_unit_h)/2.0f + bottom_h/2.0f;
                            }
                        }
                        queue_unit_w  = this.content_w * 0.99f;
                        if (float_enabled){
                            queue_unit_w = (1.0f-left_w) * 0.9f;
                            if (!count_down_enable && (top_align)) queue_unit_w = 0.6f;
                            if (small_analog_clock && !top_align) queue_unit_w = 0.6f;
                        }
                    	// content_x equal to 0.005 is treated as content placed on the left, so
                    	// the unit is centred in the right half.
                    	queue_unit_x = ((content_x==0.005f)?(0.5f + (this.content_w /2.0f)):(this.content_w /2.0f)) - queue_unit_w/2.0f;
                        if (float_enabled){
                            queue_unit_x = left_x + left_w + (1.0f - left_w - queue_unit_w) / 2.0f ;
                            if(right_align){queue_unit_x = (1.0f-left_w - queue_unit_w) / 2.0f;}
                            if(!count_down_enable && top_align){queue_unit_x = (1.0f - queue_unit_w) / 2.0f;
                                if(!right_align){
                                    queue_unit_x = queue_unit_x + left_x;
                                }
                            }
                            if(small_analog_clock && !top_align){queue_unit_x = (1.0f - queue_unit_w) / 2.0f;
                                if(!right_align){
                                    queue_unit_x = queue_unit_x + left_x;
                                }
                            }
                        }
                    }
                } else {
                    if(this.disable_content){
                        queue_unit_y = 1.0f - (this.left_y + step_y * (i));
                    }
                    queue_unit_w = this.left_w - 0.007f;
                    if (float_enabled) {
                        queue_unit_w = (1.0f - content_w) * 0.8f - 0.0035f;
                        step_y = (1.0f - top_h - bottom_h) / total_queue_unit;
                        queue_unit_y = 1.0f - (top_h + step_y * (i + 1));
                    }
                    if (horizontal_align){
                        // units are laid out in a row, step_y is the horizontal step here
                        queue_unit_y = 1.0f - (this.left_y + this.left_h);
                        // In the horizontal row layout step_y is a horizontal step. Dividing by
                        // total_queue_unit - 1 fails when there is only one unit.
                        step_y = this.left_w / (total_queue_unit-1);
                        if (float_enabled){
                            step_y = (1.0f - this.left_w) / total_queue_unit;
                            if (!display_content && horizontal_align){
                                step_y = 1.0f / total_queue_unit;
                                if (!top_align){
                                    if (count_down_enable && !enlarge_count_down) step_y = (1.0f-left_w) / total_queue_unit;
                                }
                            }
                            if (!count_down_enable && !top_align) step_y = 1.0f / total_queue_unit;
                            if (small_analog_clock && top_align) step_y = 1.0f / total_queue_unit;
                            if (display_content && top_align){
                                step_y = (1.0f-left_w) / total_queue_unit;
                            }
                        }
                        if (float_enabled) {
                            queue_unit_w = step_y - 0.014f;
                            // This value is overwritten by the next assignment of queue_unit_x.
                            queue_unit_x = left_x + 0.0052500004f + step_y * (i - 1);
                            queue_unit_y = bottom_h + 0.0035f;
                            queue_unit_h = 0.19166666f;
                            queue_unit_x = left_x + left_w + 0.0035f + step_y * i;
                            if (!count_down_enable && !top_align) queue_unit_x = 0.0035f + step_y * i;
                            if (small_analog_clock && top_align) queue_unit_x = 0.0035f + step_y * i;
                            if (!display_content && horizontal_align) {
                                queue_unit_x = 0.0035f + step_y * i;
                                if(!top_align && !small_analog_clock && count_down_enable) {
                                    queue_unit_x = left_x + left_w + 0.0035f + step_y * i;
                                    if (enlarge_count_down) queue_unit_x = 0.0035f + step_y * i;
                                }
                            }
                            if (scroll_type == 1 && !bscroll_started) {
                                queue_unit_y = 0.0035f;
                            }
                            if (top_align) {
                                // 0.19166666 is the fixed unit height used above, so top-aligned
                                // units sit just below the top band.
                                queue_unit_y = 1.0f - (top_h + top_y + 0.19166666f + 0.0035f);
                                if(display_content) {
                                    queue_unit_y = 1.0f - (top_y + 0.19166666f + 0.0035f);
                                    if (!right_align) queue_unit_x = 0.0035f + step_y * i;
                                }
                            }
                        } else {
                            queue_unit_w = step_y - 0.010500001f;
                            queue_unit_x = left_x + 0.0052500004f + step_y * (i - 1);
                            queue_unit_h = this.left_h * 0.965f;
                        }

                        if (this.right_align) {
                            // Right alignment mirrors the row, so units are placed leftwards from
                            // the right edge of the left area as i grows.
                            queue_unit_x = left_x + left_w - (0.0052500004f + step_y * i);
                            if (float_enabled) {
                                queue_unit_x = left_x - step_y * (i + 1) + 0.0035f;
                                if(!count_down_enable && !top_align) queue_unit_x = 1.0f - step_y * (i + 1) + 0.0035f;
                                if(small_analog_clock && top_align) queue_unit_x = 1.0f - step_y * (i + 1) + 0.0035f;
                                if(!display_content){
                                    queue_unit_x = 1.0f - step_y * (i + 1) + 0.0035f;
                                    if (!top_align && !small_analog_clock && count_down_enable && !enlarge_count_down){
                                        queue_unit_x = left_x - step_y * (i + 1) + 0.0035f;
                                    }
                                }
                                if(display_content && top_align){
                                    queue_unit_x = 1.0f - (left_w + step_y * (i + 1)) + 0.0035f;
                                }
                            }
                        }
                    } else {
                        queue_unit_h = step_y * 0.965f;
                        queue_unit_x = this.left_x + 0.0035f + this.left_w / 2.0f - queue_unit_w / 2.0f;
                        if (float_enabled) {
                            queue_unit_x = content_w + (1.0f - content_w - queue_unit_w) / 2.0f + 0.0035f;
                            if (this.right_align) queue_unit_x = (1.0f - content_w - queue_unit_w) / 2.0f + 0.0035f;
                        }
                    }
                }
            }
            // Every unit is drawn with the values of the last branch taken. Sizes set for the
            // enlarged first unit carry over to later units unless a branch resets them.
            DrawQueueUnit(queue_display_mode, l_ltm , i, queue_unit_x, queue_unit_y, queue_unit_w, queue_unit_h);
        }
    }

    void update_scroll_page(long ft, long l_ltm){
        TextureObject textobj;
        textobj = sceneSprite.texture_list.get("page" + (0));
        if(textobj!=null){
            if (!textobj.go_invisible) {
                // When the page texture fades back to 0 it is hidden, the vertical scroll
                // direction is flipped, and message 411 is sent to the handler once.
                if (textobj.visible && textobj.aphavalue == 0.0f){
                    textobj.go_invisible = true;
                    textobj.last_action = ft;
                    vert_scroll_toggle = !vert_scroll_toggle;
                    Message msg = new Message();
                    msg.what = 411;
                    mMsgHandler.sendMessage(msg);
                }
            }
            textobj.color = scroll_text_color;
            if(!textobj.visible) {
                if (square_mode) {
                    // The duration of the page movement scales with the page texture height
                    // relative to the screen, at 45 per full screen height.
                    float page_lapse = mHeight2 * 45.0f / mScreenHeight;
                    textobj.visible = true;
                    float w = left_w * 1.0f;
                    // The height keeps the texture aspect ratio when its width is stretched to
                    // left_w of the screen.
                    float h = mScreenWidth * left_w / mWidth2 * (mHeight2 / mScreenHeight);
                    textobj.x = mScreenWidth * left_x;
                    textobj.y = mScreenHeight * 1.0f;
                    textobj.w = mScreenWidth * w;
                    textobj.h = mScreenHeight * h;
                    textobj.yy = (bottom_h - h + 0.0f) * mScreenHeight;
                    textobj.ww = w * mScreenWidth;
                    textobj.xx = left_x * mScreenWidth;
                    textobj.hh = h * mScreenHeight;
                    textobj.move_lapse = 0;
                    textobj.max_move_lapse = page_lapse;
                    Log.d("debug_msg","wait:" + line_wait + " act:"  + textobj.actual_len + " w:" + textobj.s_width);
                    textobj.aphavalue = (float)textobj.move_lapse / (float)textobj.max_move_lapse;
                    textobj.last_action = ft;
                }
            }
        }
    }

    void update_scroll_text(long ft, long l_ltm){
        // start_split resets the sequence to the first line and takes the line count from
        // line2_count. It is cleared at once, so this runs only once per request.
        if (start_split){
            start_i = 0;
            started = true;
            start_split = false;
            start_animation = true;
            line_count = line2_count;
            Log.d("scroll", "line_count:" + line_count);
        }
        if(start_animation){
            float ay, ax;
            float twidth;
            float speedscale = 17.5f;
            if (scroll_type == 1) {
                // Before the first line has been launched, the wait is 7.5 s whatever the scroll
                // type.
                if(!i_first)line_wait = 1000.0f * 7.5f;
                speedscale = 45.f;
            }
            else
            {
                line_wait = 1000.0f * 2.4f;
                if (square_mode && !square_horiz_scroll_mode) {
                    line_wait = 1000.0f * 1.6f;
                    speedscale = 20.0f;
                }
                if(!i_first)line_wait = 1000.0f * 7.5f;
            }
            TextureObject textobj;

            // The loop over lines only runs when solatcalc is set. Without it, finished lines are
            // never detected and started is never set again.
            if (solatcalc != null) {
                for (int i = 0; i < line_count; i++) {
                    textobj = sceneSprite.texture_list.get("line" + (i));
                    if (textobj != null) {
                        textobj.h = txt_h * mScreenHeight;
                        textobj.color = scroll_text_color;
                        if (scroll_type != 1 && !square_horiz_scroll_mode) { //vert scroll
                            if (!textobj.go_invisible) {
                                // A visible line whose alpha has returned to 0 has finished its
                                // movement. It is marked go_invisible so it is handled only once.
                                if (textobj.visible && textobj.aphavalue == 0.0f){
                                    textobj.go_invisible = true;
                                    textobj.last_action = ft;
                                    if (scroll_type == 0 && !square_mode) {
                                        ax = 1 - get_pixel(0.8f) / (float) mScreenWidth - 0.2f;
                                        ay = 1 - get_pixel(0.16f) / (float) mScreenHeight;
                                        ax = ax * mScreenWidth;
                                        ay = ay * mScreenHeight;
                                        twidth = get_pixel(0.80f) / (float) mScreenWidth * mScreenWidth;
                                        float theight = get_pixel(0.001f) / (float) mScreenHeight * mScreenHeight;
                                        textobj.x = ax;
                                        textobj.y = ay;
                                        textobj.w = twidth;
                                        textobj.h = theight;
                                        textobj.move_lapse = 0;
                                        textobj.max_move_lapse = 0.5f;
                                    }
                                    // The first time the last line finishes, the whole sequence is
                                    // marked done by enabling bscroll_text_enabled and clearing
                                    // bscroll_started.
                                    if (!bscroll_text_enabled) {
                                        if (!started) {
                                            if (i == line_count - 1) {
                                                started = true;
                                                start_i = 0;
                                            }
                                        }
                                        if (i == line_count - 1)
                                        {
                                            bscroll_started = false;
                                            bscroll_text_enabled = true;
                                        }
                                    }
                                    // Only the first finished line is handled in each call. The
                                    // others wait for later frames.
                                    break;
                                }
                            }
                        } else { //horiz scroll
                            if (textobj.visible && textobj.aphavalue == 0.0f){
                                // Every finished line except the last is hidden at once. The last
                                // one stays visible unless started was still false.
                                if(i < line_count-1) {
                                    textobj.visible = false;
                                }
                                Log.d("debug_msg","end:" + textobj.id + ":" + textobj.aphavalue + " textobj.visible:" + textobj.visible + " line_count:" + line_count);
                                // Once the text scroll is enabled, later finished lines need
                                // nothing more except in square horizontal mode.
                                if(bscroll_text_enabled && !square_horiz_scroll_mode) break;

                                if(i == (line_count-1))
                                {
                                    bscroll_text_enabled = true;
                                    bscroll_started = false;
                                    if(square_horiz_scroll_mode) {
                                        square_horiz_scroll_mode = false;
                                    }
                                }
                                if (!started)
                                {
                                    if (i == line_count-1)
                                    {
                                        started = true;
                                        start_i = 0;
                                        textobj.visible = false;
                                        if(square_horiz_scroll_mode) square_horiz_scroll_mode = false;
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
            }
            // A new line is started only after line_lapse has reached line_wait and scrolling
            // applies: either no content with scrolling on, a sequence already under way (start_i
            // > 0), or reduced mode with content shown or disabled. Otherwise the elapsed frame
            // time is added to line_lapse below.
            if (line_lapse >= line_wait && ((!display_content && scroll_enabled) || (start_i > 0) || ((display_content|| this.disable_content) && scroll_enabled && reduced_mode))) {

                if (start_i < line_count) {
                    textobj = sceneSprite.texture_list.get("line" + (start_i));
                    if (textobj!=null) {
                        if (!textobj.visible) {
                            textobj.color = scroll_text_color;
                            if (started) {
                                if(bscroll_started) {
                                    // line_lapse is reset here, so the wait is measured from the
                                    // launch of this line.
                                    line_lapse = 0;
                                    // Once set, i_first stops line_wait from being forced back to
                                    // 7.5 s at the top of each call, so only the first wait uses
                                    // the long delay.
                                    i_first = true;
                                    ax = xoffset / mWidth;
                                    twidth = (mWidth - xoffset * 2) / mWidth;
                                    ay = 0.70f;
                                    if (scroll_type == 1 || square_horiz_scroll_mode) {
                                        twidth = twidth * 1.3f;
                                        // Horizontal lines start one text width to the left of the
                                        // screen and move to xx, which is the full screen width.
                                        ax = -twidth;
                                        if (start_i > 0) ay = 0.0020000003f;
                                        else ay = 0.008f;
                                    } else if ((scroll_type == 0) && square_mode) {
                                        ax = left_x;
                                        ay = 1 - left_y;
                                        twidth = left_w;
                                        txt_h = left_h / 14.0f;
                                    }
                                    textobj.visible = true;
                                    Log.d("debug_msg", "start:" + textobj.id + " line_lapse:" + line_lapse + " line_wait:" + line_wait + " start_i:" + start_i + " txt_h:" + txt_h + " y:" + ay + " x:" + ax + " scroll_type:" + scroll_type);
                                    textobj.x = ax * mScreenWidth;
                                    textobj.y = ay * mScreenHeight;
                                    textobj.w = twidth * mScreenWidth;
                                    textobj.h = txt_h * mScreenHeight;
                                    textobj.yy = (0.15f) * mScreenHeight;
                                    if (scroll_type == 1 || square_horiz_scroll_mode) {
                                        textobj.yy = ((0.001f)) * mScreenHeight;
                                    }
                                    if ((scroll_type == 0) && square_mode) {
                                        // This value is a fraction and is not multiplied by
                                        // mScreenHeight, unlike the other yy values.
                                        textobj.yy = 1 - (left_y + left_h);
                                    }
                                    textobj.ww = twidth * mScreenWidth;
                                    textobj.xx = ax * mScreenWidth;
                                    if (scroll_type == 1 || square_horiz_scroll_mode) textobj.xx = 1.0f * mScreenWidth;
                                    textobj.hh = txt_h * mScreenHeight;
                                    textobj.move_lapse = 0;
                                    textobj.max_move_lapse = speedscale;
                                    if (scroll_type == 1 || square_horiz_scroll_mode)
                                        line_wait = (textobj.actual_len * 0.5395f) * speedscale * 1000 / textobj.s_width;
                                    Log.d("debug_msg", "wait:" + line_wait + " act:" + textobj.actual_len + " w:" + textobj.s_width);
                                    textobj.aphavalue = (float) textobj.move_lapse / (float) textobj.max_move_lapse;
                                    textobj.last_action = ft;
                                    // Reaching the last line clears started, so no further line is
                                    // launched until a finished line sets started again in the
                                    // loop above.
                                    if (start_i == line_count - 1) {
                                        started = false;
                                        // After the last line an extra 300 ms is added to the
                                        // wait, giving a pause before the sequence can restart.
                                        if (scroll_type == 1 || square_horiz_scroll_mode) line_wait += 250 + 50;
                                    }
                                    // start_i only advances when a line was actually launched, so
                                    // a missing or still visible texture holds the sequence at the
                                    // same index.
                                    start_i++;
                                }
                            }
                        }
                    }
                }
            }
            else
            {
                line_lapse += l_ltm;
            }
        }
    }

}
