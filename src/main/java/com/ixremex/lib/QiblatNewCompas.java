/*
 * Lays out a compass screen: Update turns layout fractions of the screen into pixel rectangles for
 * textures, places text labels through the TextManager, and picks label text from the sync and
 * gps_always_on flags. Each label or texture field starts null and is looked up from tman or
 * texture_list on a frame where it is missing, then laid out on later calls. The nested compass
 * parts therefore appear one level per call after the compass itself. All compass parts share the
 * compass centre as their origin, and the child and pointer copy the direction texture's angle.
 */
package com.ixremex.lib;

import android.util.Log;

import com.bravivex.lib.CoreRender;
import com.bravivex.lib.TextManager;
import com.bravivex.lib.TextObject;
import com.bravivex.lib.TextureObject;

public class QiblatNewCompas extends CoreRender  {

    /**
     * When false, the top label reads Map bearing; when true, it names GPS or sensor bearing and
     * hides the hint unless gps_always_on is set.
     */
    public  boolean sync = true;


    public TextObject day_label = null;

    public TextObject location = null;

    public TextureObject compass = null;
    public TextureObject compass_direction = null;

    /**
     * Package-private textures, filled lazily from texture_list once their parent texture is
     * present.
     */
    TextureObject compass_direction_child = null;
    TextureObject compass_pointer = null;

    public TextObject lock_setting_label = null;
    public TextObject hour_format_label = null;
    TextureObject degree = null;
    TextureObject degree2 = null;
    /**
     * Takes priority over sync for the hint: it forces the hint visible with the on-the-move text
     * and switches day_label to an accuracy readout in metres.
     */
    public boolean  gps_always_on = false;



    /**
     * Adds delta to move_time, capped at move_max_time, then positions every present element for
     * this call.
     */
    @Override
    public void Update(TextManager tman, long delta) {
        float w = mScreenWidth;
        if (mScreenHeight < mScreenWidth) {
            wpix = (mScreenWidth);
            x_pos = 0f;
            y_pos = ((1f-(wpix/mScreenHeight))/2f);
            w = mScreenHeight;
        }
        // Whatever the orientation, wpix ends up as the screen height and y_pos as top_margin, so
        // every size below scales with height.
        wpix = mScreenHeight;
        y_pos = top_margin;
        offset_xscale = 0.06f;

        move_time += delta;
        if (move_time > move_max_time) move_time = move_max_time;
        x_offset = x_pos;
        y_offset = y_pos;


        // The inner clock box is overall_scale shrunk by offset_xscale, and half of that margin
        // offsets it on each side.
        clock_scale = overall_scale - offset_xscale;

        xxoffset = x_offset + (offset_xscale*wpix/(2f*mScreenWidth));
        yyoffset = y_offset + (offset_xscale*wpix/(2f*mScreenHeight));

        float Bx2 = xxoffset;
        // Measures y from the bottom, which is why the box height is subtracted from 1.
        float By2 = 1f-yyoffset-(clock_scale*wpix/mScreenHeight);

        float Bw2 = clock_scale*wpix/mScreenWidth;
        float Bh2 = clock_scale*wpix/mScreenHeight;

        if(location!=null){


            location.visible = true;
            location.h = Bh2*0.1f;
            location.w = Bw2*0.25f;
            location.x = 0.5f-(location.w/2f);
            // Gives (0.095+overall_scale)*wpix/H/2+0.14, the same value as the compass centre o_y
            // below, so the label's top edge sits at the compass centre; overall_scale 0.4 gives
            // 0.3875.
            location.y = (0.095f+overall_scale)*wpix/mScreenHeight/2f+0.14f;
            location.color = new float[] {1.0f,1.0f,1.0f,1.0f};
            String val = String.format("%.2f",location.val);
            tman.putText("location",val);


            if(degree2!=null) {
                float degreeY = location.y + (location.h*0.55f);
                float degreeX = location.x + location.w;
                // Makes the pixel height ratio*H equal 0.015*W, so the degree sign is a square of
                // 1.5% of screen width beside the label's right edge.
                float ratio = mScreenWidth *0.015f/ mScreenHeight;
                degree2.convertTextToTriangleInfo(degreeX * mScreenWidth, degreeY * mScreenHeight, mScreenWidth * 0.015f, ratio * mScreenHeight, degree2.s_x, degree2.s_y, degree2.s_w, degree2.s_h, degree2.color);
            }else{
                // Only fetched here; it is positioned on the next call once location exists.
                degree2 = (TextureObject) texture_list.get("degree2");
            }

        }else{
            location =  tman.getObject("location");
        }


        //*********************
        //**** TOP LABEL TEXT
        //*********************
        TextObject to_day=tman.getObject("to_day");

        if(to_day!=null) {
            to_day.visible = true;
            to_day.x = 0.35f;
            to_day.y = 0.045f;
            to_day.w = 0.30f;
            to_day.h = 0.06f;
            // Not sync gives Map bearing; sync with gps_always_on gives GPS bearing; sync alone
            // gives Sensor bearing.
            if(!sync) {
                tman.putText("to_day","Map bearing");
            }else{
                if(gps_always_on){
                    tman.putText("to_day","GPS bearing" );
                }else {
                    tman.putText("to_day","Sensor bearing" );
                }
            }

        }

        //*********************
        //**** SUB LABEL TEXT
        //*********************
        TextureObject o = (TextureObject) texture_list.get("distance_back");
        if(o!=null) {
            // Makes a square box: on 1080x1920, ratio is 135/1920 ≈ 0.0703 and ratio*H is 135 px,
            // matching the 135 px width.
            float ratio = mScreenWidth *0.125f/ mScreenHeight;
            o.convertTextToTriangleInfo(mScreenWidth *0.015f, mScreenHeight*0.01f, mScreenWidth *0.125f, ratio * mScreenHeight, o.s_x, o.s_y, o.s_w, o.s_h, o.color);

            if(hour_format_label!=null) {
                hour_format_label.visible = true;
                hour_format_label.x = 0.0225f;
                float h = ratio * 0.35f;
                // Centres the label vertically in the box: h = 0.0703*0.35 ≈ 0.0246, so y =
                // 0.01+0.0352-0.0123 ≈ 0.0329.
                hour_format_label.y = 0.01f + ratio / 2f - h / 2f;
                hour_format_label.w = 0.11f;
                hour_format_label.h = h;
                hour_format_label.color = new float[]{0.0f, 0.0f, 0.0f, 1.0f};
                // Three decimals plus km, so 1.23456 shows as 1.235km.
                String val = String.format("%.3f", hour_format_label.val)+"km";
                tman.putText("hour_format_label",val);

            }else{
                hour_format_label = tman.getObject("hour_format_label");
            }

        }

        TextureObject o2 = (TextureObject) texture_list.get("direction_back");
        if(o2!=null) {
            float ratio = mScreenWidth *0.125f/ mScreenHeight;
            // Mirrors the distance box on the right edge, spanning 0.86 to 0.985 of the width.
            o2.convertTextToTriangleInfo(mScreenWidth *0.86f, mScreenHeight*0.01f, mScreenWidth *0.125f, ratio * mScreenHeight, o2.s_x, o2.s_y, o2.s_w, o2.s_h, o2.color);
            if(lock_setting_label!=null) {
                String val = String.format("%.2f",lock_setting_label.val);
                float h = ratio * 0.35f;
                lock_setting_label.visible = true;
                lock_setting_label.x = 0.8725f;
                lock_setting_label.y = 0.01f + ratio / 2f - h / 2f;
                lock_setting_label.w = 0.1f;
                lock_setting_label.h = h;
                lock_setting_label.color = new float[]{0.0f, 0.0f, 0.0f, 1.0f};
                tman.putText("lock_setting_label", val);

                if(degree!=null) {
                    // Places the degree sign at the label's right edge, 55% down its height, as a
                    // square of 1% of screen width.
                    float degreeY = lock_setting_label.y + (lock_setting_label.h*0.55f);
                    float degreeX = lock_setting_label.x + lock_setting_label.w;
                    ratio = mScreenWidth *0.01f/ mScreenHeight;
                    degree.convertTextToTriangleInfo(degreeX * mScreenWidth, degreeY * mScreenHeight, mScreenWidth * 0.01f, ratio * mScreenHeight, degree.s_x, degree.s_y, degree.s_w, degree.s_h, degree.color);
                }else{
                    degree = (TextureObject) texture_list.get("degree");
                }

            }else{
                lock_setting_label = tman.getObject("lock_setting_label");
            }


        }



        //*********************
        //**** HINT TEXT
        //*********************
        TextObject imp_date_desc=tman.getObject("imp_date_desc");
        if(imp_date_desc!=null) {
            float ww = Bw2*0.14f;
            imp_date_desc.x = Bx2+(ww)/2f;
            float hh = 0.45f*Bh2;
            imp_date_desc.y = By2+hh;
            imp_date_desc.w = Bw2-ww;
            imp_date_desc.h = Bh2-hh;
            imp_date_desc.visible = true;

            // fixed placement overrides the layout computed above
            imp_date_desc.x = 0.15f;
            imp_date_desc.y = 0.005f;
            imp_date_desc.w = 0.70f;
            imp_date_desc.h = 0.04f;
            // sync hides the hint, but gps_always_on afterwards forces it visible again.
            if(sync) {
                imp_date_desc.visible = false;
            }
            if(gps_always_on){
                imp_date_desc.visible = true;
                tman.putText("imp_date_desc","Accuracy increase when you are on the move.");
            }else {
                tman.putText("imp_date_desc", "Please rotate the map to match your surrounding.");
            }
        }



        //*********************
        //**** COMPASS DESC INFO
        //*********************

        TextObject imp_date_date=tman.getObject("imp_date_date");
        if(imp_date_date!=null){
            // Every branch here sets visible to false, so this label and day_label stay hidden
            // while their text and layout are still updated.
            imp_date_date.visible = false;
            if(!sync) {
                imp_date_date.visible = false;
            }
            if(gps_always_on){
                imp_date_date.visible = false;
            }
            imp_date_date.x = 0.010f;
            imp_date_date.y = 0.13f;
            imp_date_date.w = 0.30f;
            imp_date_date.h = 0.06f;
            imp_date_date.color = new float[] {1.0f,1.0f,1.0f,1.0f};
            tman.putText("imp_date_date","Sensor bearing offset");

            if(day_label!=null){
                day_label.x = 0.110f;
                day_label.y = 0.013f;
                day_label.w = 0.085f;
                day_label.h = 0.080f;
                day_label.visible = false;
                day_label.color = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
                if (!sync) {
                    day_label.visible = false;
                }
                if(gps_always_on){
                    day_label.visible = false;
                    day_label.x = 0.010f;
                    day_label.y = 0.056f;
                    day_label.w = 0.20f;
                    day_label.h = 0.045f;

                    // With val 4.26 this shows Accuracy: 4.3m; otherwise only the number with one
                    // decimal is shown.
                    tman.putText("day_label", "Accuracy: "+String.format("%.1f", day_label.val)+"m");
                }else {
                    tman.putText("day_label", String.format("%.1f", day_label.val));
                }
            }else{
                day_label = tman.getObject("day_label");
            }
            if(compass!=null){


                // Both sides come from the same value divided by H or W, so the compass is square
                // in pixels: overall_scale 0.4 on 1080x1920 gives x_h 0.495 and x_w 0.88, i.e. 950
                // px each.
                float x_h = ((overall_scale+0.095f)*wpix/mScreenHeight);
                float x_w = ((overall_scale+0.095f) * wpix/mScreenWidth);
                float Bw = x_w/2f;
                float Bh = x_h/2f;
                // Centres the compass horizontally; with the numbers above Bx is 0.06 and the
                // centre is (0.5, 0.3875).
                float Bx = 0.5f-(Bw);
                float By = 0.14f;
                compass.max_move_lapse = 1.0f;
                compass.o_x = Bx+Bw;
                compass.o_y = By+Bh;
                // Diagnostic output of the layout, only for a compass whose logged flag is set.
                if(compass.logged) {
                    Log.d("p.xw", "x:" + String.valueOf(Bx) + " w:" + String.valueOf(x_w));
                    Log.d("p.yh", "y:" + String.valueOf(By) + " h:" + String.valueOf(x_h));
                    Log.d("p.WH", "W:" + String.valueOf(mScreenWidth) + " H:" + String.valueOf(mScreenHeight));
                    Log.d("p.oxy", "o_x:" + String.valueOf(compass.o_x) + " o_y:" + String.valueOf(compass.o_y));
                }
                compass.convertTextToTriangleInfo(Bx*mScreenWidth, By*mScreenHeight, x_w*mScreenWidth, x_h*mScreenHeight, compass.s_x, compass.s_y, compass.s_w, compass.s_h, compass.color);
                if(compass_direction!=null){
                    // Height is 75% of half the clock scale; overall_scale 0.4 gives clock_scale
                    // 0.34 and x_h 0.1275, and the width follows the texture's s_ww/s_hh aspect.
                    x_h = (clock_scale/2f) - (((clock_scale/2f)*0.25f));
                    float percent = (x_h*wpix/mScreenHeight);
                    x_w = (x_h*(compass_direction.s_ww/compass_direction.s_hh)*wpix/mScreenWidth);
                    Bw = x_w / 2f;
                    Bx = 0.5f-(Bw);
                    By = (0.095f+overall_scale)*wpix/mScreenHeight/2f + 0.060f;

                    // Shares the compass centre as origin so all parts are anchored at the same
                    // point.
                    compass_direction.o_x = compass.o_x;
                    compass_direction.max_move_lapse = 0.75f;
                    compass_direction.o_y = compass.o_y;

                    compass_direction.convertTextToTriangleInfo(Bx*mScreenWidth, By*mScreenHeight, x_w*mScreenWidth, percent*mScreenHeight, compass_direction.s_x, compass_direction.s_y, compass_direction.s_w, compass_direction.s_h, compass_direction.color);

                    if(compass_direction_child!=null){
                        // width and height use different scale factors
                        x_h = ((clock_scale/2f)) - (((clock_scale/2f)*0.45f));
                        // With clock_scale 0.34, the width basis is 0.17*0.55 = 0.0935 while the
                        // drawn height is 0.17*0.625 = 0.10625.
                        percent = ((clock_scale/2f) - ((clock_scale/2f)*0.375f))*wpix/mScreenHeight;
                        x_w = (x_h*(compass_direction_child.s_ww/compass_direction.s_hh)*wpix/mScreenWidth);
                        Bw = x_w / 2f;
                        Bx = 0.5f-(Bw);
                        By = (0.095f+overall_scale)*wpix/mScreenHeight/2f + 0.042f;

                        compass_direction_child.o_x = compass.o_x;
                        // Copies the direction's angle so the child follows the same bearing.
                        compass_direction_child.angle = compass_direction.angle;
                        compass_direction_child.o_y = compass.o_y;

                        compass_direction_child.convertTextToTriangleInfo(Bx*mScreenWidth, By*mScreenHeight, x_w*mScreenWidth, percent*mScreenHeight, compass_direction_child.s_x, compass_direction_child.s_y, compass_direction_child.s_w, compass_direction_child.s_h, compass_direction_child.color);
                        if(compass_pointer!=null){

                            // The pointer nearly fills half the clock: 0.95 of it for the width
                            // basis and 0.945 for the height, 0.1615 and about 0.1607 at
                            // clock_scale 0.34.
                            x_h = ((clock_scale/2f)) - (((clock_scale/2f)*0.05f));
                            percent = ((clock_scale/2f) - ((clock_scale/2f)*0.055f))*wpix/mScreenHeight;
                            x_w = (x_h*(compass_pointer.s_ww/compass_pointer.s_hh)*wpix/mScreenWidth);
                            Bw = x_w / 2f;
                            Bx = 0.5f-(Bw);
                            By = (0.095f+overall_scale)*wpix/mScreenHeight/2f + 0.140f;

                            compass_pointer.angle = compass_direction.angle;
                            compass_pointer.o_x = compass.o_x;
                            compass_pointer.o_y = compass.o_y;

                            compass_pointer.convertTextToTriangleInfo(Bx*mScreenWidth, By*mScreenHeight, x_w*mScreenWidth, percent*mScreenHeight, compass_pointer.s_x, compass_pointer.s_y, compass_pointer.s_w, compass_pointer.s_h, compass_pointer.color);

                        }else{
                            compass_pointer = (TextureObject) texture_list.get("compass_pointer");
                        }
                    }else{
                        compass_direction_child = (TextureObject) texture_list.get("compass_direction_child");
                    }
                }else{
                    compass_direction = (TextureObject) texture_list.get("compass_direction");
                }

            }else{
                compass = (TextureObject) texture_list.get("compass");
            }
        }
    }
}
