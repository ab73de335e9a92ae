package com.ixremex.lib;
import com.bravivex.lib.GLRenderer;
import com.bravivex.lib.TextObject;
import com.bravivex.lib.TextureObject;

public class GLSignageCore extends GLRenderer {

    public boolean display_content;
    public boolean reduced_mode;
    public boolean play_quran_mode;
    public float play_quran_duration;
    public boolean queue_display_mode;
    public boolean disable_content;
    public boolean printer_display_mode;
    public boolean potrait_mode;
    public float download_progress;
    public boolean digital_mode;
    public boolean clock_square_backgnd;
    public boolean auto_play_mode;
    private boolean x_shifted;
    float top_h=0.09f,top_x=0.0f,top_w=1.0f,top_y=0.0f;


    void update_progress(long elapsedTime)
    {
        TextureObject progress_text;
        //update progress
        progress_text=sceneSprite.texture_list.get("progress_backgnd");
        if(progress_text!=null) {
            if (download_progress==0 )
                progress_text.visible=false;
            else
                progress_text.visible=true;
            if (!progress_text.visible&&play_quran_mode)
                progress_text.visible=true;
            if (queue_display_mode)
            {
                progress_text.visible=true;
                // In queue mode the earlier visibility choice is overridden: the indicator is
                // shown only in reduced mode while content is displayed or disabled.
                if (reduced_mode&&(display_content||disable_content))
                {
                    progress_text.setVisible();
                }
                else
                {
                    progress_text.setInvisible();
                }
            }
            if ((clock_square_backgnd)&&(play_quran_mode==false))
            {
                // The source rectangle is given in texture pixels divided by the texture size, so
                // s_w and s_h are right and bottom edges rather than widths.
                progress_text.s_x=50f/ progress_text.s_width;
                progress_text.s_y=156f/progress_text.s_height;
                progress_text.s_w=progress_text.s_x+ 153f/ progress_text.s_width;
                progress_text.s_h=progress_text.s_y+140f/progress_text.s_height;

            }
            else
            {
                progress_text.s_x = 23f/ progress_text.s_width;
                progress_text.s_y = 129f/progress_text.s_height;
                progress_text.s_w=progress_text.s_x+ 207f/ progress_text.s_width;
                progress_text.s_h=progress_text.s_y+194f/progress_text.s_height;
            }

            float fdigit_width,fmargin_right_size,fheight,bar_h;
            fmargin_right_size=0.245f;

            // Only the portrait queue printer layout ties the bar height to the top bar; the other
            // layouts use a fixed height matching two digits.
            if ((queue_display_mode)&&(potrait_mode)&&printer_display_mode)
                bar_h=top_h;
            else
                bar_h=0.085f; //horz/vert h should be same as two digit

            fheight=bar_h*0.75f; //text_h

            // Quran playback uses its own larger bar and text height, which replace the values
            // computed above.
            if (play_quran_mode)
            {
                bar_h=0.153f;
                fheight=0.1224f;
            }

            // Converts a height fraction into a width fraction of the same pixel size, so a glyph
            // cell stays square on a non-square screen; e.g. 0.06375 on 1080/1920 gives about
            // 0.0359.
            fdigit_width=mScreenHeight*fheight/mScreenWidth;

            fmargin_right_size=fdigit_width*1.25f+fmargin_right_size;
            float counter_y=top_y+bar_h;
            float counter_x=top_x+top_w-fmargin_right_size;

            if (queue_display_mode) {
                TextObject tdate = tm.getObject("date");
                if (tdate.visible == false) {
                    counter_x = top_x + top_w - (0.15f + fdigit_width * 1.25f);
                }
                if (digital_mode && (x_shifted == false)) {
                    counter_x = top_x + top_w - fdigit_width * 1.25f;
                }
            }

            // The layout is measured from the top, while the drawing call takes y from the bottom,
            // so the value is flipped before the vertical centring offset is added.
            counter_y=1.0f-counter_y;
            counter_y+=(bar_h-fheight*0.8f)/2.0f;
            if (play_quran_mode)
            {
                // counter sits in the lower right corner
                counter_x=1.0f-(fdigit_width*1.1f+0.09137501f) ;
                counter_y=0.01f;
            }

            TextObject text_progress_text=tm.getObject("progress_text");
            if (text_progress_text!=null)
            {
                text_progress_text.visible=progress_text.visible;
                // Text width grows with the string length, with four characters filling 0.87 of
                // the digit cell, so "100%" spans almost the full cell and shorter strings stay
                // centred.
                text_progress_text.w=fdigit_width*0.87f*text_progress_text.text.length()/4.0f;
                text_progress_text.x=(fdigit_width-text_progress_text.w)/2.0f+counter_x;

                text_progress_text.h=fheight*0.75f;
                text_progress_text.y=(fheight-text_progress_text.h)*1.0f/2.0f+counter_y;

                // An empty string is written when there is neither a download nor playback, which
                // clears any old percentage.
                String text_progress_text_string="";
                if (download_progress>0.0f) {
                    text_progress_text_string=String.format("%d", (int) (download_progress*100.0f));
                    text_progress_text_string=text_progress_text_string+"%";
                }
                else if (play_quran_mode)
                {
                    text_progress_text_string=String.format("%d", (int) (play_quran_duration));
                    if (auto_play_mode)
                        text_progress_text_string="auto";
                }
                tm.putText("progress_text",text_progress_text_string);


            }
            if (queue_display_mode)
            {
                // The background colour shows the connection state, green when connected and red
                // when not.
                if (SignageApplication.getConnectionStatus()) {
                    progress_text.color=new float[]{0f, 0.85f, 0f, 0.65f};
                    progress_text.color2=new float[]{0.15f, 0.45f, 0.15f, 0.5f};
                } else {
                    progress_text.color=new float[]{0.85f, 0f, 0f, 0.65f};
                    progress_text.color2=new float[]{0.45f, 0.25f, 0.25f, 0.5f};
                }
            }
            // Fractions are scaled to pixels here, so every earlier position and size must stay in
            // the 0..1 screen range.
            progress_text.convertTextToTriangleInfo(mScreenWidth*counter_x, mScreenHeight*counter_y, mScreenWidth*fdigit_width,mScreenHeight*fheight,progress_text.s_x,progress_text.s_y,progress_text.s_w,progress_text.s_h,progress_text.color);

        }
        //end update progress

    }

}
