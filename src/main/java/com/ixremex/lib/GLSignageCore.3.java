package com.ixremex.lib;

import android.os.Message;
import android.util.Log;
import android.widget.VideoView;
import com.bravivex.lib.GLRenderer;
import java.util.Random;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Renderer that keeps the layout regions (top, bottom, left, content) as fractions of the screen
 * and runs the per-frame content and banner scheduling. Each region is an x, y, w, h in the 0..1
 * range, and the rcontent_* fields hold the area actually used for the content.
 */
public class GLSignageCore extends GLRenderer {
    /* layout information for square mode */
    float top_h = 0.09f;
    float top_x = 0.0f;
    float top_w = 1.0f;
    float top_y = 0.0f;

    float bottom_h = 0.1f;
    float bottom_x = 0.249f;
    float bottom_w = 0.749f;
    float bottom_y = 0.90f;

    float left_w = 0.249f;
    float left_x = 0.0f;
    float left_y = 0.080f;
    float left_h = 0.92f;

    public float content_x = 0.249f;
    public float content_y = 0.09f;
    public float content_w = 0.749f;
    public float content_h = 0.8f;

    public float rcontent_x = 0.249f;
    public float rcontent_y = 0.09f;
    public float rcontent_w = 0.749f;
    public float rcontent_h = 0.80f;


    public  boolean position_changed = false;
    public boolean display_content ;
    /*for content */
    public JSONArray jarray;
    public float banner_duration;
    public int banner_index;
    public int content_type ;
    public VideoView videoView;
    public boolean query_request_issued;
    public boolean banner_request_issued;
    public boolean auto_change_position;
    public boolean reduced_mode;
    public boolean last_reduced_mode;
    public boolean play_quran_mode;
    public boolean banner_started;
    boolean setting_back_in_progress;
    public boolean queue_display_mode;
    public boolean always_reduced_mode;
    public boolean disable_content;
    public boolean right_align;
    public boolean horizontal_align;
    public boolean top_align;
    public boolean float_enabled;
    public boolean content_random_reduced_enabled;
    public boolean content_reduced_flag;
    private boolean change_enabled_toggle;
    public boolean doctor_list_enabled;
    public JSONArray sp_array;
    public JSONArray img_array;
    float start_x;
    float doclist_lapse;
    /* for main scroller  */
    public  int square_rotation; /* simulate main timer */
    public  boolean potrait_mode;
    protected int prev_position_mode;
    public boolean enable_committee_display;
    public boolean committee_display_toggle;
    public int committee_display_rotation_count;
    public int committee_display_rotation;
    public float committe_display_max_time;
    public int max_square_rotation;

    /* recomputes the top, bottom, left and content regions for the given position mode */
    void position_change (int prev_position) {
        // The modes are: 0 is content on the right with the panel on the left, 1 is mirrored, 2
        // and 3 are half-width content on the left or right over a full-width panel, and 4 to 6
        // use fixed content boxes with the panel beside or without it. Any other value leaves
        // every region as it was, but still records the mode and raises position_changed.
        switch (prev_position) {
            case 0:
                {
                    top_h = 0.085f;
                    top_x = 0.0f;
                    top_w = 1.0f;
                    top_y = 0.0f;
                    if (potrait_mode) {
                        top_h = 0.045f;
                    }

                    if (play_quran_mode) {
                        top_h = 0.153f;
                    }
                    left_w = 0.249f;
                    left_x = 0.0f;
                    left_y = top_h;
                    left_h = 0.92f;
                    bottom_h = 0.140f;
                    if (potrait_mode) {
                        bottom_h = 0.025f;
                    }

                    content_x = 0.249f;
                    content_y = top_h;
                    left_y = top_h;

                    content_w = 0.746f;
                    content_h = 1.0f - (top_h + bottom_h);
                    // Width is worked out from the height so the content keeps a 16:9 shape in
                    // pixels. For example, on 1920x1080 with content_h 0.775, content_w =
                    // 0.775*1080*1.77778/1920, which is about 0.775.
                    content_w = content_h * mScreenHeight * 1.77778f / mScreenWidth;
                    if ((!horizontal_align) && disable_content) {
                        // When content is disabled in vertical layout, the shape used is 1.6:1
                        // instead, so the left panel gets a little more room.
                        content_w = content_h * mScreenHeight * 1.6f / mScreenWidth;
                    }

                    // The left panel takes whatever width the content leaves, minus 4 pixels. The
                    // 2-pixel offset below places the content after a 2-pixel gap.
                    left_w = 1.0f - (content_w + 4.0f / mScreenWidth);
                    content_x = left_w + 2.0f / mScreenWidth;
                    bottom_x = content_x;
                    bottom_w = content_w;
                    left_h = 1.0f - (top_h + bottom_h);

                    bottom_y = content_y + content_h;
                    if (!potrait_mode) {
                        content_y += 0.035f;
                        bottom_h -= 0.035f;
                        bottom_y += 0.035f;
                    }
                    // This overwrites the bottom_y set above, so the bar always ends at the screen
                    // edge. The 0.035 shift only lasts through the change to bottom_h.
                    bottom_y = 1.0f - bottom_h;


                    // Floating queue mode swaps the docked layout for a preset rectangle. It
                    // breaks out early so rcontent covers the whole screen and not the content
                    // box.
                    if (float_enabled && queue_display_mode) {
                        content_x = 0.005f;
                        content_y = 0.09f;
                        content_w = 0.746f;
                        // Here the height is derived from a fixed width to keep 16:9. For example,
                        // 0.746*1920/1.77778/1080 is about 0.746. It is then centred on a nominal
                        // 0.80 band.
                        content_h = (content_w * mScreenWidth) / 1.77778f / mScreenHeight;
                        content_y -= (content_h - 0.80f) / 2.0f;

                        if (horizontal_align) {
                            if (top_align) {
                                content_x = 0.18675f;
                                content_y = 0.169575f;
                                content_w = 0.746f;
                                content_h = 0.800f;
                                content_w = content_h * mScreenHeight * 1.77778f / mScreenWidth;
                            } else {
                                content_x = 0.18675f;
                                content_y = 0.01f - 0.0025f;
                                content_w = 0.746f;
                                content_h = 0.800f;
                                content_w = content_h * mScreenHeight * 1.77778f / mScreenWidth;
                            }
                            left_w = 0.166f;
                            left_x = 0.0f;
                            left_y = 0.0850f;
                            left_h = 0.92f;
                        }

                        rcontent_x = 0.0f;
                        rcontent_y = 0.0f;
                        rcontent_w = 1.0f;
                        rcontent_h = 1.0f;
                        break;
                    }  // float_enabled && queue_display_mode

                    rcontent_x = content_x;
                    rcontent_y = content_y;
                    rcontent_w = content_w;
                    rcontent_h = content_h;

                }
                break;
            case 1:  // display mode 1
            {
                top_h = 0.085f;
                top_x = 0.0f;
                top_w = 1.0f;
                top_y = 0.0f;
                if (potrait_mode) {
                    top_h = 0.045f;
                }
                if (play_quran_mode) {
                    top_h = 0.153f;
                }
                left_w = 0.249f;
                left_x = 0.751f;
                left_y = top_h;
                left_h = 0.92f;
                bottom_h = 0.14f;

                if (potrait_mode) {
                    bottom_h = 0.025f;
                }
                content_h = 1.0f - (top_h + bottom_h);
                // The content is pinned 2 pixels in from the left edge, and the panel starts 2
                // pixels after the content ends.
                content_x = 2.0f / mScreenWidth;

                content_y = top_h;
                content_w = content_h * mScreenHeight * 1.77778f / mScreenWidth;
                if ((!horizontal_align) && disable_content) {
                    content_w = content_h * mScreenHeight * 1.6f / mScreenWidth;
                }

                left_w = 1.0f - (content_w + 4.0f / mScreenWidth);
                left_x = content_x + content_w + 2.0f / mScreenWidth;
                left_h = 1.0f - (top_h + bottom_h);

                // The bottom bar here keeps a fixed width and does not follow content_w as it does
                // in mode 0.
                bottom_x = 0.005f;
                bottom_w = 0.749f;

                if (!potrait_mode) {
                    content_y += 0.035f;
                    bottom_h -= 0.035f;
                    bottom_y += 0.035f;
                }
                bottom_y = 1.0f - bottom_h;

                if (float_enabled && queue_display_mode) {
                    content_x = 0.249f;
                    content_y = 0.09f;
                    content_w = 0.746f;
                    content_h = (content_w * mScreenWidth) / 1.77778f / mScreenHeight;
                    content_y -= (content_h - 0.80f) / 2.0f;
                    if (horizontal_align) {
                        if (top_align) {
                            content_x = 0.062250003f;
                            content_y = 0.169575f;
                            content_w = 0.746f;
                            content_h = 0.800f;
                            content_w = content_h * mScreenHeight * 1.77778f / mScreenWidth;
                        } else {
                            content_x = 0.062250003f;
                            content_y = 0.01f - 0.0025f;
                            content_w = 0.746f;
                            content_h = 0.800f;
                            content_w = content_h * mScreenHeight * 1.77778f / mScreenWidth;
                        }
                        left_w = 0.166f;
                        // The panel is kept flush to the right edge of the screen.
                        left_x = 1.0f - left_w;
                        left_y = 0.0850f;
                        left_h = 0.92f;
                    }

                    rcontent_x = 0.0f;
                    rcontent_y = 0.0f;
                    rcontent_w = 1.0f;
                    rcontent_h = 1.0f;
                    break;
                }
                rcontent_x = content_x;
                rcontent_y = content_y;
                rcontent_w = content_w;
                rcontent_h = content_h;
            }
            break;
            case 2:
            {
                content_x = 0.005f;
                content_y = 0.095f;
                content_w = 0.49f;
                // The height gives a 16:9 box for a width of 0.49, less a 0.01 margin.
                content_h = 0.490f * mScreenWidth / 1.77778f / mScreenHeight - 0.01f;

                bottom_x = 0.0f;
                bottom_w = 1.0f;

                left_w = 1.0f;
                left_x = 0.0f;
                // These modes do not reset top_h or bottom_h. They reuse whatever values the last
                // mode left.
                left_y = content_y + content_h;
                if (top_align) {

                    left_y = top_y + top_h;
                }
                left_h = 1.0f - (left_y + bottom_h);

                if (top_align) {
                    // With top alignment the panel sits under the top bar, and the content moves
                    // down below the panel.
                    left_h = 1.0f - (left_y + bottom_h + content_h);
                    content_y = left_y + left_h + 0.005f;
                }

                rcontent_x = content_x;
                rcontent_y = content_y;
                rcontent_w = content_w;
                rcontent_h = content_h;
            }
            break;
            case 3:
            {
                content_x = 0.505f;
                content_y = 0.095f;
                content_w = 0.49f;
                content_h = 0.490f * mScreenWidth / 1.77778f / mScreenHeight - 0.01f;

                bottom_x = 0.0f;
                bottom_w = 1.0f;
                left_w = 1.0f;
                left_x = 0.0f;
                left_y = content_y + content_h;
                if (top_align) {

                    left_y = top_y + top_h;
                }
                left_h = 1.0f - (left_y + bottom_h);

                if (top_align) {
                    left_h = 1.0f - (left_y + bottom_h + content_h);
                    content_y = left_y + left_h + 0.005f;
                }

                rcontent_x = content_x;
                rcontent_y = content_y;
                rcontent_w = content_w;
                rcontent_h = content_h;
            }
            break;
            case 4:
            {
                // The horizontal margin is 3% of the screen height, turned into a width fraction
                // so the gap is the same size in pixels as content_y.
                content_x = mScreenHeight * 0.03f / mScreenWidth;
                content_h = 0.730f;
                content_w = content_h * mScreenHeight * 1.3f / mScreenWidth;
                content_y = 0.03f;
                bottom_x = 0.00f;
                bottom_w = 1.0f;
                bottom_y = content_y + content_h;
                bottom_h = 1.0f - bottom_y;
                // The panel fills what is left after the content plus two equal margins, one
                // between and one at the right edge.
                left_w = 1.0f -  (content_x + content_w + 2 * content_x);
                left_x = content_x + content_w + content_x;
                left_h = content_h;
                left_y = 0.03f;

                top_x = 0.00f;
                top_h = 0.01f;
                top_w = 1.0f;
                top_y = 0.00f;

                rcontent_x = content_x;
                rcontent_y = content_y;
                rcontent_w = content_w;
                rcontent_h = content_h;
            }
            break;

            case 5:
            {
                content_x = mScreenHeight * 0.0024f / mScreenWidth;
                content_h = 0.900f;
                content_w = content_h * mScreenHeight * 1.2f / mScreenWidth;
                content_y = 0.0024f;
                bottom_x = 0.00f;
                bottom_w = 1.0f;
                bottom_y = content_y + content_h;
                bottom_h = 1.0f - bottom_y;
                left_w = 1.0f -  (content_x + content_w + 2*content_x);
                left_x = content_x + content_w + content_x;
                left_h = content_h;
                left_y = 0.0024f;

                top_x = 0.00f;
                top_h = 0.01f;
                top_w = 1.0f;
                top_y = 0.00f;

                rcontent_x = content_x;
                rcontent_y = content_y;
                rcontent_w = content_w;
                rcontent_h = content_h;
            }
            break;
            case 6:
            {
                content_x = mScreenHeight * 0.0024f / mScreenWidth;
                content_h = 0.800f;
                // The content spans the full width inside equal margins. left_x = 1.0 puts the
                // thin panel just past the right edge.
                content_w = 1.0f - 2* content_x;
                content_y = 0.0024f;
                bottom_x = 0.00f;
                bottom_w = 1.0f;
                bottom_y = content_y + content_h;
                bottom_h = 1.0f - bottom_y;
                left_w = 0.01f;
                left_x = 1.0f;
                left_h = content_h;
                left_y = 0.0024f;

                top_x = 0.00f;
                top_h = 0.01f;
                top_w = 1.0f;
                top_y = 0.00f;

                rcontent_x = content_x;
                rcontent_y = content_y;
                rcontent_w = content_w;
                rcontent_h = content_h;
            }
            break;
        }
        // These are set last so the renderer sees one finished layout, whichever branch ran.
        prev_position_mode = prev_position;
        position_changed = true;
    }


    /**
     * Asks the handler for the committee display (418) when sp_array is present. Otherwise it
     * turns the doctor list off and sends 419.
     */
    void gen_doc_img () {
        if (sp_array != null) {
            Message msg = new Message();
            msg.what = 418;
            mMsgHandler.sendMessage(msg);
        }else {
            doctor_list_enabled  = false;
            Message msg = new Message();
            msg.what = 419;
            mMsgHandler.sendMessage(msg);
        }


    }



    /**
     * Called every frame with the elapsed time. Type 0 counts the banner time down, and type 1
     * waits for the video to stop. Each then asks the handler for the next banner, or marks the
     * content cycle as finished. query_request_issued prevents a second request until it is
     * cleared.
     */
    protected void get_content(long progress) {
        switch(content_type) {
            case 0: {

                // While the committee view is active it takes the place of banner advance, except
                // in queue mode.
                if (enable_committee_display && committee_display_toggle && !queue_display_mode) {
                    if (sp_array != null) {
                        doclist_lapse += progress;
                        if (doclist_lapse >= committe_display_max_time) {
                            // Once the rotation count is reached, the toggle switches off. The
                            // lapse is set high so it is already past the limit the next time the
                            // display is enabled.
                            if (committee_display_rotation_count >= committee_display_rotation) {
                                committee_display_toggle = false;
                                committee_display_rotation_count = 0;
                                doclist_lapse = 10000.0f;
                                break;
                            }
                            doclist_lapse = 0.0f;
                            /* display the committee display */
                            gen_doc_img();

                        }
                        // Leaving here skips the banner countdown for the whole time the committee
                        // view is showing.
                        break; /* exiting from enable_committee_display */
                    }
                }
                if (!banner_started) {
                    banner_duration -= progress;
                    // If the banner never starts and the time runs more than 5 s past zero, the
                    // request flag is cleared so the next banner can be requested again.
                    if (banner_duration < -5000.0f) {
                        Log.d("debug", "banner_duration:"+banner_duration+ " banner_index:"+banner_index);
                        query_request_issued = false;
                    }

                }
                if (banner_duration <= 0 && (!query_request_issued)) {
                    // Past the last entry: the cycle is over, so the committee view is allowed
                    // again and the handler is asked for the next content (402).
                    if (banner_index+1 >= jarray.length()) {
                        committee_display_toggle = true;
                        if (display_content) {
                            if (float_enabled) {
                                if (content_random_reduced_enabled) {
                                    content_reduced_flag = !content_reduced_flag;
                                    if (auto_change_position ) {
                                        if (horizontal_align) {
                                            // A coin flip chooses between changing the alignment
                                            // along the current axis and switching axes. The
                                            // layout is then rebuilt for the new side.
                                            if (new Random().nextInt(2) == 0) {
                                                top_align = !top_align;
                                            }else {
                                                horizontal_align = !horizontal_align;
                                            }
                                            // This gives a start position of 0.1 to 0.8.
                                            start_x = ((float)(new Random().nextInt(8)+1))/10.0f;
                                            position_change(right_align?1:0);

                                        }else {
                                            if (new Random().nextInt(2) == 0) {
                                                right_align = !right_align;
                                            }else {
                                                horizontal_align = !horizontal_align;
                                            }
                                            position_change(right_align?1:0);


                                        }
                                    }
                                    change_enabled_toggle = true;
                                }
                                display_content = false;
                                // Reduced mode is dropped unless forced. The saved
                                // last_reduced_mode lets it be restored later.
                                if (!always_reduced_mode) {
                                    last_reduced_mode = reduced_mode;
                                    reduced_mode = false;
                                }
                                // When both conditions hold, this runs a second time, so
                                // last_reduced_mode is then false.
                                if (!queue_display_mode) {
                                    last_reduced_mode = reduced_mode;
                                    reduced_mode = false;
                                }
                                query_request_issued = true;
                                Message msg_img = new Message();
                                msg_img.what = 402;
                                mMsgHandler.sendMessage(msg_img);


                                break;
                            }
                            display_content = false;
                            if (!always_reduced_mode) {
                                last_reduced_mode = reduced_mode;
                                reduced_mode = false;
                            }
                            if (!queue_display_mode) {
                                last_reduced_mode = reduced_mode;
                                reduced_mode = false;
                            }
                            query_request_issued = true;
                            Message msg_img = new Message();
                            msg_img.what = 402;
                            mMsgHandler.sendMessage(msg_img);


                            break;
                        }

                    }else if (banner_index+1 < jarray.length()) {
                        try {
                            // This type only requests the next banner. banner_index and
                            // banner_duration are left to whoever handles 407.
                            JSONObject jobj = jarray.getJSONObject(banner_index + 1);
                            query_request_issued = true;
                            Message msg = new Message();
                            msg.what = 407;
                            msg.obj = jobj;
                            mMsgHandler.sendMessage(msg);

                        } catch (org.json.JSONException e) {
                        }

                    }
                }
            }
            break;
            case 1: {
                if (videoView != null) {
                    if (!query_request_issued) {

                        // A new request is only made once playback has stopped, so each clip plays
                        // to its end.
                        if (!videoView.isPlaying()) {
                            if (banner_index + 1 >= jarray.length()) {
                                if (display_content) {
                                    if (float_enabled) {
                                        display_content = false;
                                        if (!always_reduced_mode) {
                                            last_reduced_mode = reduced_mode;
                                            reduced_mode = false;
                                        }
                                        if (!queue_display_mode) {
                                            last_reduced_mode = reduced_mode;
                                            reduced_mode = false;
                                        }
                                        query_request_issued = true;
                                        Message msg_img = new Message();
                                        msg_img.what = 403;
                                        mMsgHandler.sendMessage(msg_img);


                                        break;
                                    }
                                    display_content = false;
                                    if (!always_reduced_mode) {
                                        last_reduced_mode = reduced_mode;
                                        reduced_mode = false;
                                    }
                                    if (!queue_display_mode) {
                                        last_reduced_mode = reduced_mode;
                                        reduced_mode = false;
                                    }
                                    query_request_issued = true;
                                    Message msg_img = new Message();
                                    msg_img.what = 403;
                                    mMsgHandler.sendMessage(msg_img);


                                    break;
                                }

                            } else if (banner_index + 1 < jarray.length()) {
                                query_request_issued = true;
                                try {
                                    JSONObject jobj = jarray.getJSONObject(banner_index + 1);
                                    // Every video-phase banner gets a fixed 8 s.
                                    int duration = 1000 * 8;

                                    banner_duration = (float) duration;
                                    Message msg = new Message();
                                    msg.what = 401;
                                    msg.obj = jobj;
                                    mMsgHandler.sendMessage(msg);

                                } catch (org.json.JSONException e) {
                                }
                                // This still advances if the JSON read fails, so a bad entry is
                                // skipped and not retried.
                                banner_index++;
                            }
                        }
                    }
                }
            }
        }



    }


    /**
     * Moves the square-area banner rotation forward. It returns true while the square display
     * should keep going, and false once square_rotation reaches max_square_rotation or there is no
     * array.
     */
    protected boolean get_square_content(long progress) {
        JSONArray sc_jarray;
        if (play_quran_mode) {
            sc_jarray = get_allbanner_content();  // requirement is get all content
        } else {
            sc_jarray = img_array;
        }
        boolean renew = false;
        if (sc_jarray != null) {
            if (!banner_started) {
                banner_duration -= progress;

            }
        } else {
            return renew;
        }
        // Nothing new is requested while a request is pending or a settings reset is in progress.
        if (banner_duration <= 0 && (!banner_request_issued) && (!setting_back_in_progress)) {
            Log.d("simulate_n", "1.banner_index:" + banner_index);
            if (banner_index + 1 >= sc_jarray.length()) { // all banners shown: rewind and count one rotation
                Log.d("simulate_n", "3.banner_index:" + banner_index);
                // Setting the index to -1 makes the next request load entry 0.
                banner_index = -1;
                square_rotation++;
                if (square_rotation >= max_square_rotation) {
                    return renew;
                }
                return true;
            } else if (banner_index + 1 < sc_jarray.length()) {
                /* start requesting new banner and playing the current one */
                try {
                    Log.d("simulate_n", "2.banner_index:" + banner_index);
                    JSONObject jobj = sc_jarray.getJSONObject(banner_index + 1);
                    Message msg = new Message();
                    msg.what = 407;
                    msg.obj = jobj;
                    mMsgHandler.sendMessage(msg);

                    // This stays set until something else clears it, and that blocks further
                    // requests.
                    banner_request_issued = true;
                    renew = true;
                    if (square_rotation >= max_square_rotation) {
                        return false;
                    }
                    return true;
                } catch (org.json.JSONException e) {
                }

            }
        } else if (banner_index+1 < sc_jarray.length()){
            // While a banner is still playing, the rotation limit alone decides whether to
            // continue.
            if (square_rotation >= max_square_rotation) {
                return false;
            }
            return true;
        }
        return renew;

    }



}
