package com.ixremex.lib;

import android.util.Log;
import com.bravivex.lib.GLRenderer;
import com.bravivex.lib.TextureObject;
import java.util.Random;

/**
 * Lays out the banner and overlay textures on screen and gives them a random entry animation.
 */
public class GLSignageCore extends GLRenderer
{
    //   Banner Slider Configuration
    //   -----------------------------------------------------------------
    public boolean banner_started = false;
    public String banner_id, fader_id;

    //   Keep track of which banner/phrase is being displayed
    //   -----------------------------------------------------------------
    public int banner_index = 0;

    //   Banner Request State
    //   -----------------------------------------------------------------
    public float banner_duration;
    public float temp_duration;
    public boolean query_request_issued;
    public boolean banner_request_issued;

    //   Screen Mode
    //   -----------------------------------------------------------------
    public boolean reduced_mode;
    public boolean display_content;
    public int forced_type;

    //   Quran Display Mode
    //   -----------------------------------------------------------------
    public boolean play_quran_mode = false;
    public boolean show_banner_when_play_quran;
    public boolean show_banner_small_when_play_quran;

    //   Banner Configuration
    //   -----------------------------------------------------------------
    public boolean queue_display_mode = false;
    public boolean disable_content = false;
    public boolean right_align = false;
    public boolean horizontal_align = false;
    public boolean float_enabled = false;
    public boolean content_reduced_flag = false;

    //   Banner Layout Specifications
    //   -----------------------------------------------------------------
    public float content_x = 0.249f, content_y = 0.09f, content_w = 0.749f, content_h = 0.8f;
    float left_x = 0.0f, left_y = 0.08f, left_w = 0.249f, left_h = 0.92f;
    public float rcontent_x = content_x, rcontent_y = content_y, rcontent_w = content_w, rcontent_h = content_h;

    //   Banner Aspect Ration Configuration
    //   -----------------------------------------------------------------
    public boolean keep_aspect_ratio = false;
    private float display_ratio;
    public float aspect_ratio, fo_aspect_ratio;
    public boolean square_mode = false;

    /**
     * Runs once per banner start: banner_started is cleared as soon as a visible banner is found,
     * so later frames skip this until it is set again. If the banner texture is missing or hidden,
     * the flag stays set and the overlay is still laid out on every call.
     */
    void update_banner(long a_timeGap)
    {
        if (banner_started == true)
        {
            TextureObject banner = sceneSprite.texture_list.get(banner_id);
            if (banner != null)
            {
                if (banner.visible == true)
                {
                    banner_started = false;
                    banner_index += 1;

                    // Both request flags are cleared so new query and banner requests can be
                    // issued for the next index.
                    query_request_issued = false;
                    banner_request_issued = false;
                    // The pending duration in temp_duration takes effect for the banner being
                    // started now.
                    banner_duration = temp_duration;

                    TextureObject fader = sceneSprite.texture_list.get(fader_id);
                    if (fader != null)
                    {
                        if (fader.visible == true)
                        {
                            // The fader is pushed behind the banner and resized to the current
                            // screen.
                            fader.z_order = -1;

                            fader.mScreenWidth = mScreenWidth;
                            fader.mScreenHeight = mScreenHeight;

                            // The fader's fade is restarted only when it is not already
                            // transparent, so an already cleared fader is left alone.
                            if (fader.color[3] != 0.0f)
                            {
                                fader.color[3] = 0.0f;
                                fader.alpha_color_value = 1.0f;
                                fader.max_move_lapse = 3.5f;
                            }
                        }
                    }

                    banner.mScreenWidth = mScreenWidth;
                    banner.mScreenHeight = mScreenHeight;
                    // Default rect is full width with the texture's own vertical extent, as
                    // fractions of the screen.
                    float x = 0.0f, w = 1.0f, y = banner.y / mScreenHeight, h = banner.h / mScreenHeight;
                    if ((reduced_mode == true && (display_content == true || disable_content == true)) || square_mode == true)
                    {
                        if (show_banner_small_when_play_quran == true && play_quran_mode == true && square_mode == true && show_banner_when_play_quran == true)
                        {
                            // In small-banner Quran square mode, forced types 8 and 6 take the
                            // left column and every other type takes the content area.
                            if (forced_type == 8 || forced_type == 6)
                            {
                                x = left_x;
                                w = left_w;
                                // Layout rects give y from the top, but the rect is built with y
                                // from the bottom, hence 1 - (top + height). With left_y 0.08 and
                                // left_h 0.92 this gives y = 0.0.
                                y = 1.0f - (left_y + left_h);
                                h = left_h;
                            }
                            else
                            {
                                x = rcontent_x;
                                w = rcontent_w;
                                // With the defaults rcontent_y 0.09 and rcontent_h 0.8, the rect
                                // starts at y = 1 - 0.89 = 0.11.
                                y = 1.0f - (rcontent_y + rcontent_h);
                                h = rcontent_h;
                            }
                        }
                        else
                        {
                            x = rcontent_x;
                            w = rcontent_w;
                            y = 1.0f - (rcontent_y + rcontent_h);
                            h = rcontent_h;
                        }

                        // content_reduced_flag replaces the rcontent rect with the live content
                        // rect, but the left-column choice for types 8 and 6 in small-banner Quran
                        // mode still wins.
                        if (content_reduced_flag == true)
                        {
                            x = content_x;
                            w = content_w;
                            y = 1.0f - (content_y + content_h);
                            h = content_h;

                            if (show_banner_small_when_play_quran == true && play_quran_mode == true && square_mode == true && show_banner_when_play_quran == true)
                            {
                                if (forced_type == 8 || forced_type == 6)
                                {
                                    x = left_x;
                                    w = left_w;
                                    y = 1.0f - (left_y + left_h);
                                    h = left_h;
                                }
                            }
                        }
                    }

                    if (keep_aspect_ratio == true)
                    {
                        // Pixel width over pixel height of the target rect, compared with the
                        // texture's aspect_ratio to choose which side to shrink.
                        display_ratio = (mScreenWidth * w) / (mScreenHeight * h);

                        if (aspect_ratio > display_ratio)
                        {
                            // The image is wider than the rect, so keep the width and shrink the
                            // height, then center vertically. For example, on 1920x1080 with w
                            // 0.749 and h 0.8 the ratio is 1438/864 = 1.66. With aspect_ratio 2.0,
                            // new_h = 0.666 and y moves up by 0.067.
                            float new_h = (mScreenWidth * w) / (aspect_ratio * mScreenHeight);
                            y += ((h - new_h) / 2.0f);

                            h = new_h;

                            fo_aspect_ratio = (mScreenWidth * w) / (mScreenHeight * h);
                        }
                        else
                        {
                            // The image is narrower or equal, so keep the height, shrink the width
                            // and center horizontally. width_change is half of the freed width.
                            float new_w = aspect_ratio * h * mScreenHeight / mScreenWidth;
                            float width_change = (w - new_w) / 2.0f;
                            x += width_change;

                            w = new_w;

                            fo_aspect_ratio = (mScreenWidth * w) / (mScreenHeight * h);

                            // In floating queue mode the centered banner is nudged a quarter of
                            // the side margin toward one edge. With horizontal alignment the
                            // right/left sense is the reverse of the vertical case, and the
                            // vertical case is skipped while content is reduced.
                            if (queue_display_mode == true && float_enabled == true)
                            {
                                if (horizontal_align == false)
                                {
                                    if (content_reduced_flag == false)
                                    {
                                        if (right_align == false)
                                            x -= (width_change / 4.0f);
                                        else
                                            x += (width_change / 4.0f);
                                    }
                                }
                                else
                                {
                                    if (right_align == false)
                                        x += (width_change / 4.0f);
                                    else
                                        x -= (width_change / 4.0f);
                                }
                            }
                        }
                    }

                    // The final rect is passed in pixels. color is passed in before its alpha is
                    // reset below.
                    banner.convertTextToTriangleInfo(
                            (x * mScreenWidth),
                            (y * mScreenHeight),
                            (w * mScreenWidth),
                            (h * mScreenHeight),
                            banner.s_x, banner.s_y, banner.s_w, banner.s_h,
                            banner.color);
                    // The banner starts with full color alpha and alpha_color_value 0, which is
                    // the start state of its fade-in.
                    banner.color[3] = 1.0f;
                    banner.alpha_color_value = 0.0f;

                    // Start height for the entry motion. The default case covers both 5 and 6, so
                    // the bottom edge (1.0) is picked 3/7 of the time, and top and middle 2/7
                    // each.
                    switch (new Random().nextInt(7))
                    {
                        case 0:
                            banner.yy = (0.0f * mScreenHeight);
                            break;

                        case 1:
                            banner.yy = (0.5f * mScreenHeight);
                            break;

                        case 2:
                            banner.yy = (1.0f * mScreenHeight);
                            break;

                        case 3:
                            banner.yy = (0.0f * mScreenHeight);
                            break;

                        case 4:
                            banner.yy = (0.5f * mScreenHeight);
                            break;

                        default:
                            banner.yy = (1.0f * mScreenHeight);
                            break;
                    }

                    // Two out of three starts get an animated entry. Otherwise the banner starts
                    // at its final rect and does not move.
                    if (new Random().nextInt(3) != 0)
                    {
                        float angle = 60.0f;
                        switch (new Random().nextInt(7))
                        {
                            case 0:
                                angle = -30;
                                break;

                            case 1:
                                angle = -45;
                                break;

                            case 2:
                                angle = -15;
                                break;

                            case 3:
                                angle = 30;
                                break;

                            case 4:
                                angle = 45;
                                break;

                            case 5:
                                angle = 0;
                                break;

                            default:
                                angle = 60;
                                break;
                        }

                        // nextInt(16) - 5 is in -5..10, so the start x lies between -0.5 and 1.0
                        // screen widths.
                        banner.xx = mScreenWidth * (new Random().nextInt(16) - 5) / 10.0f;
                        banner.hh = 0.0f;
                        banner.ww = 0.0f;
                        banner.angle = 0.0f;
                        // A zero angle uses a fixed xx of -0.5 instead of a screen-scaled start.
                        if (angle == 0.0f)
                            banner.xx = -0.5f;
                        // Random origin factor in 0.0..1.0 in steps of 0.1.
                        banner.o_x = (new Random().nextInt(11) / 10.0f);

                        // Starting rotation in radians, scaled for the entry animation
                        banner.animated_angle = (angle * 3.1415926f * 360.0f / 60.0f / 180.0f);
                        if (banner != null) if (banner.animated_angle == 0.0f && banner.xx == -0.5f)
                        {
                            banner.animated_angle = 0.0f;
                            banner.xx = -0.5f;
                        }
                    }
                    else
                    {
                        // With no animation, the start values equal the target rect, so the move
                        // has zero distance.
                        banner.angle = 0.0f;
                        banner.xx = banner.x;
                        banner.yy = banner.y;
                        banner.ww = banner.w;
                        banner.hh = banner.h;
                    }

                    // Restarts the move timer. The move runs for a lapse of 0.95.
                    banner.move_lapse = 0.0f;
                    banner.max_move_lapse = 0.95f;

                    Log.d("actif", banner_id + " banner.visible:true x:" + banner.x + " alpha:" + banner.alpha_color_value + ">" + banner.color[3] + " texturenr:" + banner.texturenr);
                }
            }

            // The overlay gets the same placement as the banner but never uses the left column or
            // aspect-ratio fitting. It is laid out on every call while banner_started is set.
            banner = sceneSprite.texture_list.get("overlay");
            if (banner != null)
            {
                if (banner.visible == true)
                {
                    banner.mScreenWidth = mScreenWidth;
                    banner.mScreenHeight = mScreenHeight;
                    float x = 0.0f, w = 1.0f, y = banner.y / mScreenHeight, h = banner.h / mScreenHeight;
                    // Same content-area choice as for the banner, with the reduced content rect
                    // taking priority.
                    if ((reduced_mode == true && (display_content == true || disable_content == true)) || square_mode == true)
                    {
                        x = rcontent_x;
                        w = rcontent_w;
                        y = 1.0f - (rcontent_y + rcontent_h);
                        h = rcontent_h;
                        if (content_reduced_flag == true)
                        {
                            x = content_x;
                            w = content_w;
                            y = 1.0f - (content_y + content_h);
                            h = content_h;
                        }
                    }

                    banner.convertTextToTriangleInfo(
                            (x * mScreenWidth),
                            (y * mScreenHeight),
                            (w * mScreenWidth),
                            (h * mScreenHeight),
                            banner.s_x, banner.s_y, banner.s_w, banner.s_h,
                            banner.color);
                    banner.color[3] = 1.0f;
                    banner.alpha_color_value = 0.0f;

                    // Same weighting as the banner: the bottom edge 3/7, top and middle 2/7 each.
                    switch (new Random().nextInt(7))
                    {
                        case 0:
                            banner.yy = (0.0f * mScreenHeight);
                            break;

                        case 1:
                            banner.yy = (0.5f * mScreenHeight);
                            break;

                        case 2:
                            banner.yy = (1.0f * mScreenHeight);
                            break;

                        case 3:
                            banner.yy = (0.0f * mScreenHeight);
                            break;

                        case 4:
                            banner.yy = (0.5f * mScreenHeight);
                            break;

                        default:
                            banner.yy = (1.0f * mScreenHeight);
                            break;
                    }

                    // Two out of three overlay starts are animated, decided independently of the
                    // banner.
                    if (new Random().nextInt(3) != 0)
                    {
                        float angle = 60.0f;
                        switch (new Random().nextInt(7))
                        {
                            case 0:
                                angle = -30;
                                break;

                            case 1:
                                angle = -45;
                                break;

                            case 2:
                                angle = -15;
                                break;

                            case 3:
                                angle = 30;
                                break;

                            case 4:
                                angle = 45;
                                break;

                            case 5:
                                angle = 0;
                                break;

                            default:
                                angle = 60;
                                break;
                        }

                        banner.xx = mScreenWidth * (new Random().nextInt(16) - 5) / 10.0f;
                        banner.hh = 0.0f;
                        banner.ww = 0.0f;
                        banner.angle = 0.0f;
                        if (angle == 0.0f)
                            banner.xx = -0.5f;
                        banner.o_x = (new Random().nextInt(11) / 10.0f);

                        banner.animated_angle = (angle * 3.1415926f * 360.0f / 60.0f / 180.0f);
                        if (banner != null) if (banner.animated_angle == 0.0f && banner.xx == -0.5f)
                        {
                            banner.animated_angle = 0.0f;
                            banner.xx = -0.5f;
                        }
                    }
                    else
                    {
                        banner.angle = 0.0f;
                        banner.xx = banner.x;
                        banner.yy = banner.y;
                        banner.ww = banner.w;
                        banner.hh = banner.h;
                    }

                    banner.move_lapse = 0.0f;
                    banner.max_move_lapse = 0.95f;

                    Log.d("actif", banner_id + " banner.visible:true x:" + banner.x + " alpha:" + banner.alpha_color_value + ">" + banner.color[3] + " texturenr:" + banner.texturenr);
                }
            }
        }
    }
}
