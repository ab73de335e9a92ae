package com.ixremex.lib;
import android.graphics.PointF;
import com.bravivex.lib.GLRenderer;
import com.bravivex.lib.TextObject;
import com.bravivex.lib.TextureObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Renderer for the signage screen: it lays out the service buttons, their queue tiles and the
 * print prompt with its number keypad. All positions and sizes here are fractions of the screen
 * (0..1) and become pixels only when multiplied by mScreenWidth or mScreenHeight in
 * convertTextToTriangleInfo. y grows upward: a larger y places an element higher on screen, so the
 * first service sits highest.
 */
public class GLSignageCore extends GLRenderer {
    /**
     * top_h and bottom_h are screen fractions reserved above and below the service list. Each
     * button height is derived from what remains, 1 - (0.09 + 0.1) = 0.81.
     */
    float top_h=0.09f;
    float bottom_h=0.1f;
    /**
     * content_h is the band the service stack is centred in. It is only used to compute
     * service_content_y.
     */
    public float content_h=0.8f;
    public JSONArray service_array;
    /**
     * These colour arrays are assigned by reference to many sprites and labels. Changing an
     * array's contents recolours every element that shares it.
     */
    public float[] top_backgnd_color,button_back_color,service_cap_color,service_text_color,queue_info_backgnd_color,queue_info_title_color,queue_info_val_color;
    public boolean queue_info,phoneno_entry,potrait_mode,prompt_visible;
    
    /**
     * Recomputes visibility, geometry and text for every service button and for the prompt
     * overlay. It is meant to run whenever the layout or queue data changes. service_array must be
     * non-null. When it is empty, nothing is touched, not even the prompt. Only prompt_visible,
     * phoneno_entry, potrait_mode and queue_info decide which parts are shown.
     */
    void update_service_button(boolean visible,long dt, long dt_curr) {
        if(service_array.length()>0) {
            // The free height is split evenly between services. For example, 4 services give 0.81
            // / 4 = 0.2025 each, before the cap below.
            float button_h = (1.0f - (top_h + bottom_h)) / (service_array.length());
            // The cap keeps a short list from producing oversized buttons. Landscape allows 0.2
            // and portrait 0.15, so 3 services (0.27 each) are clamped to 0.2 in landscape.
            if (!potrait_mode) {
                if (button_h > 0.2f) button_h = 0.2f;
            } else {
                if (button_h > 0.15f) button_h = 0.15f;
            }
            // This offset centres the stack inside content_h. With 3 services at 0.2: 0.8/2 -
            // 3*0.2/2 = 0.1. The offset turns negative when the stack is taller than content_h,
            // which pushes the list up.
            float service_content_y=((content_h/2)-(service_array.length()*button_h)/2);
            TextureObject prompt = (TextureObject) sceneSprite.texture_list.get("prompt_backgnd");
            if(prompt!=null) {
                prompt.visible=prompt_visible;
                // The prompt background itself is never touch filtered, while the service buttons
                // below are filtered only when the prompt is hidden.
                prompt.touch_filtered=false;
                float prompt_w=0.7f;
                // In portrait the prompt uses 60% of the free height, and in landscape all of it
                // (0.81).
                float prompt_h=(1.0f-(top_h+bottom_h))*0.6f;
                float shift_x=0;
                if(!potrait_mode) {
                    prompt_w=0.7f;
                    prompt_h=(1.0f-(top_h+bottom_h))*1.0f;
                    // Landscape shifts the question and keypad left to make room for the yes/no
                    // column placed at x=0.675 during phone entry. Without phone entry, line 41
                    // cancels the shift.
                    shift_x=-0.14f;
                }
                if(!phoneno_entry) {
                    shift_x=0;
                }
                // The prompt is centred both ways. prompt_w 0.7 gives prompt_x = 0.15, which is
                // the same literal passed when the prompt is drawn.
                float prompt_x=0.5f-(prompt_w/2);
                float prompt_y=(0.5f-prompt_h/2);
                TextObject prompt_title = tm.getObject("prompt_title");
                if(prompt_title!=null) {
                    prompt_title.visible=prompt_visible;
                    prompt_title.h = 0.15f * prompt_h;
                    // The title is pinned to the top edge of the prompt, with a small gap of 0.85%
                    // of the prompt height.
                    prompt_title.y = prompt_y + prompt_h - ((0.0085f * prompt_h) + prompt_title.h);
                    prompt_title.w=0.3f+0.26f;
                    if(!potrait_mode) prompt_title.w=0.48999998f;
                    // 0.35 is half of prompt_w, so this centres the title on the prompt (or on the
                    // keypad column when shifted).
                    prompt_title.x = prompt_x + shift_x + (0.35f) - prompt_title.w / 2;
                    // During phone entry the title width follows the measured text, so the string
                    // is not stretched. The scale factors convert measured units to screen
                    // fraction, with a larger factor in portrait. In portrait the title is also
                    // centred at the fixed x = 0.43 instead of on the prompt.
                    if (phoneno_entry) {
                        PointF phoneno_rect = tm.MeasureString(prompt_title);
                        if(!potrait_mode) {
                            prompt_title.w = phoneno_rect.x * 0.0006f;
                            prompt_title.x = prompt_x + shift_x + (0.35f) - prompt_title.w / 2;
                        } else {
                            prompt_title.w = phoneno_rect.x * 0.001f;
                            prompt_title.h = 0.13f * prompt_h;
                            prompt_title.x = 0.43f - prompt_title.w / 2;
                        }
                    } else {
                        // Outside phone entry the title text is reset on every call, replacing
                        // whatever phone-entry text was there.
                        tm.putText("prompt_title","Print Ticket?");
                    }
                }
                TextureObject keypad1=(TextureObject)sceneSprite.texture_list.get("1_backgnd");
                if(keypad1!=null) {
                    // Keypad keys are shown only when the prompt is visible and phone entry is
                    // active. The second check runs after the first, so both must hold.
                    keypad1.visible=prompt_visible;
                    if(keypad1.visible && !phoneno_entry) keypad1.visible=false;
                    // Portrait keys are wider (0.126 against 0.07) because the screen is narrower
                    // in pixels.
                    float button_w=0.07f;
                    if(!potrait_mode) {
                        button_w=0.07f;
                    } else {
                        button_w=0.126f;
                    }
                    // This is the height fraction whose pixel size equals the key's pixel width,
                    // so keys render square. For example, on a 1080x1920 portrait screen:
                    // 1080*0.126/1920 ≈ 0.0709.
                    float aspect_ratio_1=mScreenWidth*button_w/mScreenHeight;
                    // The keypad is a 3-column grid around the prompt centre line (prompt_x +
                    // shift_x + 0.35). Columns sit at -1.2, 0 and +1.2 key widths, leaving a
                    // 0.2-width gap between keys. The "1" key is in the left column.
                    float button_x=(prompt_x+shift_x)+(0.35f)-button_w*1.2f-button_w/2;
                    // The top keypad row (1, 2, 3 and delete) is centred a quarter of the prompt
                    // height above the prompt middle. Lower rows subtract multiples of 1.2 key
                    // heights from this y.
                    float button_y=prompt_y+prompt_h/2+((prompt_h/4)-(aspect_ratio_1/2));
                    TextObject label = tm.getObject("1_backgnd");
                    if(label!=null) {
                        label.visible=keypad1.visible;
                        // Labels fill 70% of the key's width and 80% of its height and are centred
                        // on the key. This same pattern repeats for every key below.
                        label.w = button_w*0.7f;
                        label.h = aspect_ratio_1*0.8f;
                        label.x =button_x+button_w/2- label.w / 2;
                        label.y=button_y+aspect_ratio_1/2-label.h/2;
                    }
                    keypad1.convertTextToTriangleInfo( mScreenWidth * button_x, mScreenHeight * button_y,button_w * mScreenWidth, mScreenHeight * aspect_ratio_1,keypad1.s_x, keypad1.s_y, keypad1.s_w, keypad1.s_h, keypad1.color);
                }
                TextureObject keypad2=(TextureObject)sceneSprite.texture_list.get("2_backgnd");
                if(keypad2!=null) {
                    keypad2.visible=prompt_visible;
                    if(keypad2.visible && !phoneno_entry)keypad2.visible=false;
                    float button_w=0.07f;
                    if(!potrait_mode) {
                        button_w=0.07f;
                    } else {
                        button_w=0.126f;
                    }
                    float aspect_ratio_1=mScreenWidth*button_w/mScreenHeight;
                    // The middle column is offset by 0 key widths.
                    float button_x=(prompt_x+shift_x)+(0.35f)-button_w/2;
                    float button_y=prompt_y+prompt_h/2+((prompt_h/4)-(aspect_ratio_1/2));
                    TextObject label = tm.getObject("2_backgnd");
                    if(label!=null) {
                        label.visible=keypad2.visible;
                        label.w = button_w*0.7f;
                        label.h = aspect_ratio_1*0.8f;
                        label.x =button_x+button_w/2- label.w / 2;
                        label.y=button_y+aspect_ratio_1/2-label.h/2;
                    }
                    keypad2.convertTextToTriangleInfo( mScreenWidth * button_x, mScreenHeight * button_y,button_w * mScreenWidth, mScreenHeight * aspect_ratio_1,keypad2.s_x, keypad2.s_y, keypad2.s_w, keypad2.s_h, keypad2.color);
                }
                TextureObject keypad3=(TextureObject)sceneSprite.texture_list.get("3_backgnd");
                if(keypad3!=null) {
                    keypad3.visible=prompt_visible;
                    if(keypad3.visible && !phoneno_entry)keypad3.visible=false;
                    float button_w=0.07f;
                    if(!potrait_mode) {
                        button_w=0.07f;
                    } else {
                        button_w=0.126f;
                    }
                    float aspect_ratio_1=mScreenWidth*button_w/mScreenHeight;
                    // The right column is offset by +1.2 key widths.
                    float button_x=(prompt_x+shift_x)+(0.35f)+button_w*1.2f-button_w/2;
                    float button_y=prompt_y+prompt_h/2+((prompt_h/4)-(aspect_ratio_1/2));
                    TextObject label = tm.getObject("3_backgnd");
                    if(label!=null) {
                        label.visible=keypad3.visible;
                        label.w = button_w*0.7f;
                        label.h = aspect_ratio_1*0.8f;
                        label.x =button_x+button_w/2- label.w / 2;
                        label.y=button_y+aspect_ratio_1/2-label.h/2;
                    }
                    keypad3.convertTextToTriangleInfo( mScreenWidth * button_x, mScreenHeight * button_y,button_w * mScreenWidth, mScreenHeight * aspect_ratio_1,keypad3.s_x, keypad3.s_y, keypad3.s_w, keypad3.s_h, keypad3.color);
                }
                TextureObject keypad_del=(TextureObject)sceneSprite.texture_list.get("del_backgnd");
                if(keypad_del!=null) {
                    keypad_del.visible=prompt_visible;
                    if(keypad_del.visible && !phoneno_entry)keypad_del.visible=false;
                    float button_w=0.07f;
                    if(!potrait_mode) {
                        button_w=0.07f;
                    } else {
                        button_w=0.126f;
                    }
                    float aspect_ratio_1=mScreenWidth*button_w/mScreenHeight;
                    // In landscape, delete is a fourth column at +2.4 key widths on the top row.
                    float button_x=(prompt_x+shift_x)+(0.35f)+button_w*2.4f-button_w/2;
                    float button_y=prompt_y+prompt_h/2+((prompt_h/4)-(aspect_ratio_1/2));
                    // In portrait, delete moves to +2.16 widths and is raised 1.3 key heights
                    // above the top row. This keeps it inside the narrower prompt.
                    if(potrait_mode) {
                        button_x=(prompt_x+shift_x)+(0.35f)+button_w*2.16f-button_w/2;
                        button_y+=aspect_ratio_1*1.3f;
                    }
                    TextObject label = tm.getObject("del_backgnd");
                    if(label!=null) {
                        label.visible=keypad_del.visible;
                        // The delete label is narrower and taller than the digit labels (60% of
                        // width, full height).
                        label.w = button_w*0.6f;
                        label.h = aspect_ratio_1*1.0f;
                        label.x =button_x+button_w/2- label.w / 2;
                        label.y=button_y+aspect_ratio_1/2-label.h/2;
                    }
                    keypad_del.convertTextToTriangleInfo( mScreenWidth * button_x, mScreenHeight * button_y,button_w * mScreenWidth, mScreenHeight * aspect_ratio_1,keypad_del.s_x, keypad_del.s_y, keypad_del.s_w, keypad_del.s_h, keypad_del.color);
                }

                TextureObject keypad4=(TextureObject)sceneSprite.texture_list.get("4_backgnd");
                if(keypad4!=null) {
                    keypad4.visible=prompt_visible;
                    if(keypad4.visible && !phoneno_entry)keypad4.visible=false;
                    float button_w=0.07f;
                    if(!potrait_mode) {
                        button_w=0.07f;
                    } else {
                        button_w=0.126f;
                    }
                    float aspect_ratio_1=mScreenWidth*button_w/mScreenHeight;
                    float button_x=(prompt_x+shift_x)+(0.35f)-button_w*1.2f-button_w/2;
                    // Second row (4, 5, 6): one row step of 1.2 key heights below the top row.
                    float button_y=prompt_y+prompt_h/2+((prompt_h/4)-(aspect_ratio_1/2))-aspect_ratio_1*1.2f;

                    TextObject label = tm.getObject("4_backgnd");
                    if(label!=null) {
                        label.visible=keypad4.visible;
                        label.w = button_w*0.7f;
                        label.h = aspect_ratio_1*0.8f;
                        label.x =button_x+button_w/2- label.w / 2;
                        label.y=button_y+aspect_ratio_1/2-label.h/2;
                    }
                    keypad4.convertTextToTriangleInfo( mScreenWidth * button_x, mScreenHeight * button_y,button_w * mScreenWidth, mScreenHeight * aspect_ratio_1,keypad4.s_x, keypad4.s_y, keypad4.s_w, keypad4.s_h, keypad4.color);
                }
                TextureObject keypad5=(TextureObject)sceneSprite.texture_list.get("5_backgnd");
                if(keypad5!=null) {
                    keypad5.visible=prompt_visible;
                    if(keypad5.visible && !phoneno_entry)keypad5.visible=false;
                    float button_w=0.07f;
                    if(!potrait_mode) {
                        button_w=0.07f;
                    } else {
                        button_w=0.126f;
                    }
                    float aspect_ratio_1=mScreenWidth*button_w/mScreenHeight;
                    float button_x=(prompt_x+shift_x)+(0.35f)-button_w/2;
                    float button_y=prompt_y+prompt_h/2+((prompt_h/4)-(aspect_ratio_1/2))-aspect_ratio_1*1.2f;

                    TextObject label = tm.getObject("5_backgnd");
                    if(label!=null) {
                        label.visible=keypad5.visible;
                        label.w = button_w*0.7f;
                        label.h = aspect_ratio_1*0.8f;
                        label.x =button_x+button_w/2- label.w / 2;
                        label.y=button_y+aspect_ratio_1/2-label.h/2;
                    }
                    keypad5.convertTextToTriangleInfo( mScreenWidth * button_x, mScreenHeight * button_y,button_w * mScreenWidth, mScreenHeight * aspect_ratio_1,keypad5.s_x, keypad5.s_y, keypad5.s_w, keypad5.s_h, keypad5.color);

                }
                TextureObject keypad6=(TextureObject)sceneSprite.texture_list.get("6_backgnd");
                if(keypad6!=null) {
                    keypad6.visible=prompt_visible;
                    if(keypad6.visible && !phoneno_entry)keypad6.visible=false;
                    float button_w=0.07f;
                    if(!potrait_mode) {
                        button_w=0.07f;
                    } else {
                        button_w=0.126f;
                    }
                    float aspect_ratio_1=mScreenWidth*button_w/mScreenHeight;
                    float button_x=(prompt_x+shift_x)+(0.35f)+button_w*1.2f-button_w/2;
                    float button_y=prompt_y+prompt_h/2+((prompt_h/4)-(aspect_ratio_1/2))-aspect_ratio_1*1.2f;

                    TextObject label = tm.getObject("6_backgnd");
                    if(label!=null) {
                        label.visible=keypad6.visible;
                        label.w = button_w*0.7f;
                        label.h = aspect_ratio_1*0.8f;
                        label.x =button_x+button_w/2- label.w / 2;
                        label.y=button_y+aspect_ratio_1/2-label.h/2;
                    }
                    keypad6.convertTextToTriangleInfo( mScreenWidth * button_x, mScreenHeight * button_y,button_w * mScreenWidth, mScreenHeight * aspect_ratio_1,keypad6.s_x, keypad6.s_y, keypad6.s_w, keypad6.s_h, keypad6.color);

                }
                TextureObject keypad7=(TextureObject)sceneSprite.texture_list.get("7_backgnd");
                if(keypad7!=null) {
                    keypad7.visible=prompt_visible;
                    if(keypad7.visible && !phoneno_entry)keypad7.visible=false;
                    float button_w=0.07f;
                    if(!potrait_mode) {
                        button_w=0.07f;
                    } else {
                        button_w=0.126f;
                    }
                    float aspect_ratio_1=mScreenWidth*button_w/mScreenHeight;
                    float button_x=(prompt_x+shift_x)+(0.35f)-button_w*1.2f-button_w/2;
                    // Third row (7, 8, 9): two row steps, 2.4 key heights.
                    float button_y=prompt_y+prompt_h/2+((prompt_h/4)-(aspect_ratio_1/2))-aspect_ratio_1*2.4f;

                    TextObject label = tm.getObject("7_backgnd");
                    if(label!=null) {
                        label.visible=keypad7.visible;
                        label.w = button_w*0.7f;
                        label.h = aspect_ratio_1*0.8f;
                        label.x =button_x+button_w/2- label.w / 2;
                        label.y=button_y+aspect_ratio_1/2-label.h/2;
                    }
                    keypad7.convertTextToTriangleInfo( mScreenWidth * button_x, mScreenHeight * button_y,button_w * mScreenWidth, mScreenHeight * aspect_ratio_1,keypad7.s_x, keypad7.s_y, keypad7.s_w, keypad7.s_h, keypad7.color);

                }
                TextureObject keypad8=(TextureObject)sceneSprite.texture_list.get("8_backgnd");
                if(keypad8!=null) {
                    keypad8.visible=prompt_visible;
                    if(keypad8.visible && !phoneno_entry)keypad8.visible=false;
                    float button_w=0.07f;
                    if(!potrait_mode) {
                        button_w=0.07f;
                    } else {
                        button_w=0.126f;
                    }
                    float aspect_ratio_1=mScreenWidth*button_w/mScreenHeight;
                    float button_x=(prompt_x+shift_x)+(0.35f)-button_w/2;
                    float button_y=prompt_y+prompt_h/2+((prompt_h/4)-(aspect_ratio_1/2))-aspect_ratio_1*2.4f;

                    TextObject label = tm.getObject("8_backgnd");
                    if(label!=null) {
                        label.visible=keypad8.visible;
                        label.w = button_w*0.7f;
                        label.h = aspect_ratio_1*0.8f;
                        label.x =button_x+button_w/2- label.w / 2;
                        label.y=button_y+aspect_ratio_1/2-label.h/2;
                    }
                    keypad8.convertTextToTriangleInfo( mScreenWidth * button_x, mScreenHeight * button_y,button_w * mScreenWidth, mScreenHeight * aspect_ratio_1,keypad8.s_x, keypad8.s_y, keypad8.s_w, keypad8.s_h, keypad8.color);

                }
                TextureObject keypad9=(TextureObject)sceneSprite.texture_list.get("9_backgnd");
                if(keypad9!=null) {
                    keypad9.visible=prompt_visible;
                    if(keypad9.visible && !phoneno_entry)keypad9.visible=false;
                    float button_w=0.07f;
                    if(!potrait_mode) {
                        button_w=0.07f;
                    } else {
                        button_w=0.126f;
                    }
                    float aspect_ratio_1=mScreenWidth*button_w/mScreenHeight;
                    float button_x=(prompt_x+shift_x)+(0.35f)+button_w*1.2f-button_w/2;
                    float button_y=prompt_y+prompt_h/2+((prompt_h/4)-(aspect_ratio_1/2))-aspect_ratio_1*2.4f;

                    TextObject label = tm.getObject("9_backgnd");
                    if(label!=null) {
                        label.visible=keypad9.visible;
                        label.w = button_w*0.7f;
                        label.h = aspect_ratio_1*0.8f;
                        label.x =button_x+button_w/2- label.w / 2;
                        label.y=button_y+aspect_ratio_1/2-label.h/2;
                    }
                    keypad9.convertTextToTriangleInfo( mScreenWidth * button_x, mScreenHeight * button_y,button_w * mScreenWidth, mScreenHeight * aspect_ratio_1,keypad9.s_x, keypad9.s_y, keypad9.s_w, keypad9.s_h, keypad9.color);

                }
                TextureObject keypad0=(TextureObject)sceneSprite.texture_list.get("0_backgnd");
                if(keypad0!=null) {
                    keypad0.visible=prompt_visible;
                    if(keypad0.visible && !phoneno_entry)keypad0.visible=false;
                    float button_w=0.07f;
                    if(!potrait_mode) {
                        button_w=0.07f;
                    } else {
                        button_w=0.126f;
                    }
                    float aspect_ratio_1=mScreenWidth*button_w/mScreenHeight;
                    float button_x=(prompt_x+shift_x)+(0.35f)-button_w/2;
                    // "0" sits alone in the middle column of a fourth row, 3.6 key heights down.
                    float button_y=prompt_y+prompt_h/2+((prompt_h/4)-(aspect_ratio_1/2))-aspect_ratio_1*3.6000001f;

                    TextObject label = tm.getObject("0_backgnd");
                    if(label!=null) {
                        label.visible=keypad0.visible;
                        label.w = button_w*0.7f;
                        label.h = aspect_ratio_1*0.8f;
                        label.x =button_x+button_w/2- label.w / 2;
                        label.y=button_y+aspect_ratio_1/2-label.h/2;
                    }
                    keypad0.convertTextToTriangleInfo( mScreenWidth * button_x, mScreenHeight * button_y,button_w * mScreenWidth, mScreenHeight * aspect_ratio_1,keypad0.s_x, keypad0.s_y, keypad0.s_w, keypad0.s_h, keypad0.color);

                }
                TextureObject prompt_yes=(TextureObject)sceneSprite.texture_list.get("yes_backgnd");
                if(prompt_yes!=null) {
                    // Yes and No follow prompt_visible alone. Unlike the keypad, they stay visible
                    // outside phone entry.
                    prompt_yes.visible=prompt_visible;
                    float button_w=0.14f;
                    if(!potrait_mode) {
                        button_w=0.14f;
                    } else {
                        // Portrait widens these buttons by 1.5x (0.21 against 0.14).
                        button_w=0.21000001f;
                    }
                    float aspect_ratio_1=mScreenWidth*button_w/mScreenHeight;
                    // Without phone entry, Yes and No sit side by side, 0.175 left and right of
                    // the prompt's centre. Both are centred a quarter of the prompt height below
                    // its middle.
                    float button_x=prompt_x+(prompt_w/2)-(0.175f+button_w/2);
                    float button_y=prompt_y+prompt_h/2-((prompt_h/4)+(aspect_ratio_1/2));
                    // In landscape phone entry, both buttons are stacked in a column at x = 0.675:
                    // Yes a quarter height above the middle, No a quarter below. In portrait they
                    // keep their x but drop half a button height further, clearing the keypad.
                    if(phoneno_entry) {
                        if(!potrait_mode) {
                            button_x=0.675f-(button_w/2);
                            button_y=prompt_y+prompt_h/2+prompt_h/4-aspect_ratio_1/2;
                        } else {
                            button_y=prompt_y+prompt_h/2-((prompt_h/4)+(aspect_ratio_1*2)/2);
                        }
                    }
                    // The text object key ("prompt_yes") differs from the texture key
                    // ("yes_backgnd"). Both names must exist for the label to follow the button.
                    TextObject label = tm.getObject("prompt_yes");
                    if(label!=null) {
                        label.visible=prompt_visible;
                        label.w = button_w*0.8f;
                        label.h = aspect_ratio_1*0.7f;
                        label.x =button_x+button_w/2- label.w / 2;
                        label.y=button_y+aspect_ratio_1/2-label.h/2;
                    }
                    prompt_yes.convertTextToTriangleInfo( mScreenWidth * button_x, mScreenHeight * button_y,button_w * mScreenWidth, mScreenHeight * aspect_ratio_1,prompt_yes.s_x, prompt_yes.s_y, prompt_yes.s_w, prompt_yes.s_h, prompt_yes.color);
                }
                TextureObject prompt_no=(TextureObject)sceneSprite.texture_list.get("no_backgnd");
                if(prompt_no!=null) {
                    prompt_no.visible = prompt_visible;
                    float button_w = 0.14f;
                    if (!potrait_mode) {
                        button_w = 0.14f;
                    } else {
                        button_w = 0.21000001f;
                    }
                    float aspect_ratio_1 = mScreenWidth * button_w / mScreenHeight;
                    float button_x = prompt_x + (prompt_w / 2) + (0.175f - button_w / 2);
                    float button_y = prompt_y+prompt_h/2- ((prompt_h / 4) + (aspect_ratio_1 / 2));
                    if(phoneno_entry) {
                        if(!potrait_mode) {
                            button_x=0.675f-(button_w/2);
                            button_y=prompt_y+prompt_h/2-prompt_h/4-aspect_ratio_1/2;
                        } else {
                            button_y=prompt_y+prompt_h/2-((prompt_h/4)+(aspect_ratio_1*2)/2);
                        }
                    }
                    TextObject label = tm.getObject("prompt_no");
                    if(label!=null) {
                        label.visible=prompt_visible;
                        label.w = button_w*0.8f;
                        label.h = aspect_ratio_1*0.7f;
                        label.x =button_x+button_w/2- label.w / 2;
                        label.y=button_y+aspect_ratio_1/2-label.h/2;
                    }
                    prompt_no.convertTextToTriangleInfo( mScreenWidth * button_x, mScreenHeight * button_y,button_w * mScreenWidth, mScreenHeight * aspect_ratio_1,prompt_no.s_x, prompt_no.s_y, prompt_no.s_w, prompt_no.s_h, prompt_no.color);
                }
                // The prompt takes the same two colours as the service buttons (color and color2).
                // Its x and width are literals that match prompt_x and prompt_w while those stay
                // 0.15 and 0.7.
                prompt.color=top_backgnd_color;
                prompt.color2=button_back_color;
                prompt.convertTextToTriangleInfo( 0.15f * mScreenWidth, prompt_y * mScreenHeight,0.7f * mScreenWidth, prompt_h * mScreenHeight,prompt.s_x, prompt.s_y, prompt.s_w, prompt.s_h, prompt.color);
            }

            // Every key for a service is built from its "Service" string. Two entries with the
            // same Service value lay out the same sprites, and the later entry wins.
            for (int i=0; i<service_array.length(); ++i) {
                JSONObject obj;
                try
                {
                    obj=service_array.getJSONObject(i);
                    TextureObject box = (TextureObject) sceneSprite.texture_list.get("button_" + obj.optString("Service"));
                    // With no button texture the whole entry is skipped, including its icon,
                    // labels and queue tiles, and their previous state stays as it was.
                    if (box == null) continue;
                    box.visible=(visible);
                    box.mScreenHeight = mScreenHeight;
                    box.mScreenWidth = mScreenWidth;
                    // Service buttons accept touches only while the prompt is hidden, so the
                    // prompt's buttons are not shadowed by them.
                    box.touch_filtered = !prompt_visible;
                    float button_x = 0.3f;
                    if (!potrait_mode) {
                        button_x = 0.3f;
                    } else {
                        // Portrait uses a wider button (x = 0.15, so width 0.7). Landscape uses x
                        // = 0.3, so width 0.4. Buttons are always centred because width = 1 - 2x.
                        button_x = 0.15f;
                    }
                    // 80% of the slot is drawn, and the remaining 20% above each button is the gap
                    // to the next one.
                    float button_h_temp = button_h * 0.8f;
                    // Entry i fills slot i counted downward from below the top bar. For example,
                    // with top_h 0.09, offset 0.1 and button_h 0.2: i = 0 gives 1 - 0.09 - 0.1 -
                    // 0.2 = 0.61.
                    float button_y = (1.0f - top_h - service_content_y) - (i+1) * button_h;
                    float button_w = 1.0f - button_x * 2;

                    TextureObject icon = (TextureObject) sceneSprite.texture_list.get("button_cap_" + obj.optString("Service"));
                    if (icon != null)
                    {
                        icon.visible = (visible);
                        float icon_h = button_h_temp * 0.85f;
                        // This is the width fraction whose pixel size equals icon_h in pixels, so
                        // the icon is square. The name mirrors the keypad variable but the axis is
                        // swapped.
                        float aspect_ratio_1 = mScreenHeight * icon_h / mScreenWidth;
                        float icon_x = button_x + button_w * 0.015f;
                        float icon_y = button_y + (button_h_temp / 2) - (icon_h / 2);

                        TextObject label = tm.getObject("cap_title_" + obj.optString("Service"));

                        if(label!=null) {
                            label.visible=(visible);
                            label.w = aspect_ratio_1*0.8f;
                            label.h = icon_h*0.99f;
                            label.x =icon_x+aspect_ratio_1/2- label.w / 2;
                            // The caption is nudged down by 4.8% of its height below true centre.
                            label.y=icon_y+icon_h/2-(label.h/2+label.h*0.048f);
                            label.color = service_cap_color;
                        }
                        icon.convertTextToTriangleInfo( mScreenWidth * icon_x, mScreenHeight * icon_y,aspect_ratio_1 * mScreenWidth, mScreenHeight * icon_h,icon.s_x, icon.s_y, icon.s_w, icon.s_h, icon.color);
                    }

                    // The icon width is recomputed outside the icon branch so the title and queue
                    // tiles keep the same left offset even when a service has no icon.
                    float aspect_ratio_1 = button_h_temp*0.85f*mScreenHeight / mScreenWidth;

                    TextObject label = tm.getObject("button_title_" + obj.optString("Service"));
                    if(label!=null) {
                        label.visible=(visible);
                        // The title is centred in the part of the button right of the icon, using
                        // 80% of that width.
                        label.w = (button_w-aspect_ratio_1)*0.8f;
                        label.h = button_h_temp*0.7f;
                        label.x =button_x+aspect_ratio_1+(button_w-aspect_ratio_1)/2 - label.w / 2;
                        label.y=button_y+button_h_temp/2-label.h/2;
                        // With queue info shown, the title drops to the bottom of the button,
                        // leaving the top free for the tiles.
                        if(queue_info) {
                            label.y=button_y-label.h*0.08f;
                        }
                        label.color = service_text_color;
                    }

                    TextureObject q_title=(TextureObject)sceneSprite.texture_list.get("nextnum_"+obj.optString("Service"));
                    if(q_title!=null) {
                        q_title.visible=(visible);
                        // A tile is shown only when the button is visible and queue_info is set.
                        if(q_title.visible) {
                            q_title.visible=queue_info;
                        }

                        // Each of the three tiles is a quarter of the text area wide. Tiles start
                        // tmp_w/6 after the icon and are spaced tmp_w*4/3 apart: "next number",
                        // then "calling", then "in queue".
                        float tmp_w=(button_w-aspect_ratio_1)*0.25f;
                        // The tile height is chosen so that height in pixels is half its pixel
                        // width in portrait (2:1) and 0.3 of it in landscape (10:3).
                        float tmp_h=mScreenWidth*tmp_w*0.5f/mScreenHeight;
                        if(!potrait_mode) tmp_h=mScreenWidth*tmp_w*0.3f/mScreenHeight;
                        float tmp_x = button_x + aspect_ratio_1 + tmp_w/6;
                        // Tiles hang from the top of the button, 3% of its height below the edge.
                        float tmp_y = button_y + button_h_temp - (button_h_temp * 0.03f + tmp_h);

                        TextObject tmp_label = tm.getObject("nqueue_title_"+obj.optString("Service"));
                        if(tmp_label!=null) {
                            tmp_label.visible=(q_title.visible);
                            tmp_label.w = tmp_w*0.4f;
                            // The tile is split in halves: the title occupies the upper half (y +
                            // 0.5*tmp_h) and the value the lower.
                            tmp_label.h = tmp_h*0.95f/2;
                            tmp_label.x =tmp_x+tmp_w/2-tmp_label.w/2;
                            tmp_label.y=tmp_y+tmp_h*0.5f;
                            tmp_label.color = queue_info_title_color;
                        }

                        tmp_label = tm.getObject("nqueue_"+obj.optString("Service"));
                        if(tmp_label!=null) {
                            tmp_label.visible=(q_title.visible);
                            tmp_label.w = tmp_w*0.9f;
                            tmp_label.h = tmp_h*0.95f/2;
                            tmp_label.x =tmp_x+tmp_w/2-tmp_label.w/2;
                            tmp_label.y=tmp_y+tmp_h*0.008f;
                            tmp_label.color = queue_info_val_color;
                            if(obj.has("nqueue")) {
                                // The value width scales with the digit count so short numbers are
                                // not stretched: 1 to 4 characters use 0.2, 0.35, 0.5 and 0.65 of
                                // the tile. Longer or empty strings keep 0.9. x is recentred
                                // afterwards.
                                String tmp_str=obj.optString("nqueue");
                                if(tmp_str.length()==1) {
                                    tmp_label.w=tmp_w*0.2f;
                                }
                                if(tmp_str.length()==2) {
                                    tmp_label.w=tmp_w*0.35f;
                                }
                                if(tmp_str.length()==3) {
                                    tmp_label.w=tmp_w*0.5f;
                                }
                                if(tmp_str.length()==4) {
                                    tmp_label.w=tmp_w*0.65f;
                                }
                                tmp_label.x =tmp_x+tmp_w/2-tmp_label.w/2;
                                // A value of "0" is shown as an empty tile, the same as a missing
                                // field.
                                if(obj.optString("nqueue").equals("0")) {
                                    tm.putText("nqueue_"+obj.optString("Service"), "");
                                }else {
                                    tm.putText("nqueue_"+obj.optString("Service"), obj.optString("nqueue"));
                                }
                            } else {
                                tm.putText("nqueue_"+obj.optString("Service"), "");
                            }
                        }

                        q_title.color2=queue_info_backgnd_color;
                        q_title.color = queue_info_backgnd_color;

                        q_title.convertTextToTriangleInfo( mScreenWidth * tmp_x, mScreenHeight * tmp_y,mScreenWidth * tmp_w, mScreenHeight * tmp_h,q_title.s_x, q_title.s_y, q_title.s_w, q_title.s_h, q_title.color);
                    }

                    TextureObject q_called=(TextureObject)sceneSprite.texture_list.get("calling_"+obj.optString("Service"));
                    if(q_called!=null) {
                        q_called.visible=(visible);
                        if(q_called.visible) {
                            q_called.visible=queue_info;
                        }

                        float tmp_w=(button_w-aspect_ratio_1)*0.25f;
                        float tmp_h=mScreenWidth*tmp_w*0.5f/mScreenHeight;
                        if(!potrait_mode) tmp_h=mScreenWidth*tmp_w*0.3f/mScreenHeight;
                        // The second tile is offset by tmp_w + tmp_w/3 from the first.
                        float tmp_x = button_x + aspect_ratio_1 + tmp_w/6+tmp_w+tmp_w/3;
                        float tmp_y = button_y + button_h_temp - (button_h_temp * 0.03f + tmp_h);

                        TextObject tmp_label = tm.getObject("ccall_title_"+obj.optString("Service"));
                        if(tmp_label!=null) {
                            tmp_label.visible=(q_called.visible);
                            tmp_label.w = tmp_w*0.55f;
                            tmp_label.h = tmp_h*0.95f/2;
                            tmp_label.x =tmp_x+tmp_w/2-tmp_label.w/2;
                            tmp_label.y=tmp_y+tmp_h*0.5f;
                            tmp_label.color = queue_info_title_color;
                        }
                        tmp_label = tm.getObject("ccall_"+obj.optString("Service"));
                        if(tmp_label!=null) {
                            tmp_label.visible=(q_called.visible);
                            tmp_label.w = tmp_w*0.9f;
                            tmp_label.h = tmp_h*0.95f/2;
                            tmp_label.x =tmp_x+tmp_w/2-tmp_label.w/2;
                            tmp_label.y=tmp_y+tmp_h*0.008f;
                            tmp_label.color = queue_info_val_color;
                            if(obj.has("ccall")) {
                                String tmp_str=obj.optString("ccall");
                                if(tmp_str.length()==1) {
                                    tmp_label.w=tmp_w*0.2f;
                                }
                                if(tmp_str.length()==2) {
                                    tmp_label.w=tmp_w*0.35f;
                                }
                                if(tmp_str.length()==3) {
                                    tmp_label.w=tmp_w*0.5f;
                                }
                                if(tmp_str.length()==4) {
                                    tmp_label.w=tmp_w*0.65f;
                                }
                                tmp_label.x =tmp_x+tmp_w/2-tmp_label.w/2;
                                if(obj.optString("ccall").equals("0")) {
                                    tm.putText("ccall_"+obj.optString("Service"), "");
                                }else {
                                    tm.putText("ccall_"+obj.optString("Service"), obj.optString("ccall"));
                                }
                            } else {
                                tm.putText("ccall_"+obj.optString("Service"), "");
                            }
                        }

                        q_called.color2=queue_info_backgnd_color;
                        q_called.color = queue_info_backgnd_color;

                        q_called.convertTextToTriangleInfo( mScreenWidth * tmp_x, mScreenHeight * tmp_y,mScreenWidth * tmp_w, mScreenHeight * tmp_h,q_called.s_x, q_called.s_y, q_called.s_w, q_called.s_h, q_called.color);
                    }

                    TextureObject inqueue=(TextureObject)sceneSprite.texture_list.get("inqueue_"+obj.optString("Service"));
                    if(inqueue!=null) {
                        inqueue.visible=(visible);
                        if(inqueue.visible) {
                            inqueue.visible=queue_info;
                        }

                        float tmp_w=(button_w-aspect_ratio_1)*0.25f;
                        float tmp_h=mScreenWidth*tmp_w*0.5f/mScreenHeight;
                        if(!potrait_mode) tmp_h=mScreenWidth*tmp_w*0.3f/mScreenHeight;
                        // The third tile is offset by twice that step from the first.
                        float tmp_x = button_x + aspect_ratio_1 + tmp_w/6+tmp_w*2+tmp_w*2/3;
                        float tmp_y = button_y + button_h_temp - (button_h_temp * 0.03f + tmp_h);

                        TextObject tmp_label = tm.getObject("inqueue_title_"+obj.optString("Service"));
                        if(tmp_label!=null) {
                            tmp_label.visible=(inqueue.visible);
                            tmp_label.w = tmp_w*0.7f;
                            tmp_label.h = tmp_h*0.95f/2;
                            tmp_label.x =tmp_x+tmp_w/2-tmp_label.w/2;
                            tmp_label.y=tmp_y+tmp_h*0.5f;
                            tmp_label.color = queue_info_title_color;
                        }
                        tmp_label = tm.getObject("inqueue_"+obj.optString("Service"));
                        if(tmp_label!=null) {
                            tmp_label.visible=(inqueue.visible);
                            tmp_label.w = tmp_w*0.9f;
                            tmp_label.h = tmp_h*0.95f/2;
                            tmp_label.x =tmp_x+tmp_w/2-tmp_label.w/2;
                            tmp_label.y=tmp_y+tmp_h*0.008f;
                            tmp_label.color = queue_info_val_color;
                            if(obj.has("inqueue")) {
                                String tmp_str=obj.optString("inqueue");
                                if(tmp_str.length()==1) {
                                    tmp_label.w=tmp_w*0.2f;
                                }
                                if(tmp_str.length()==2) {
                                    tmp_label.w=tmp_w*0.35f;
                                }
                                if(tmp_str.length()==3) {
                                    tmp_label.w=tmp_w*0.5f;
                                }
                                if(tmp_str.length()==4) {
                                    tmp_label.w=tmp_w*0.65f;
                                }
                                tmp_label.x =tmp_x+tmp_w/2-tmp_label.w/2;
                                if(obj.optString("inqueue").equals("0")) {
                                    tm.putText("inqueue_"+obj.optString("Service"), "");
                                }else {
                                    tm.putText("inqueue_"+obj.optString("Service"), obj.optString("inqueue"));
                                }
                            } else {
                                tm.putText("inqueue_"+obj.optString("Service"), "");
                            }
                        }

                        inqueue.color2=queue_info_backgnd_color;
                        inqueue.color = queue_info_backgnd_color;

                        inqueue.convertTextToTriangleInfo( mScreenWidth * tmp_x, mScreenHeight * tmp_y,mScreenWidth * tmp_w, mScreenHeight * tmp_h,inqueue.s_x, inqueue.s_y, inqueue.s_w, inqueue.s_h, inqueue.color);
                    }
                    // The button shares the prompt's colour pair, so both always match the theme
                    // arrays.
                    box.color=top_backgnd_color;
                    box.color2 = button_back_color;
                    box.convertTextToTriangleInfo( mScreenWidth * button_x, mScreenHeight * button_y,mScreenWidth * button_w, mScreenHeight * button_h_temp,box.s_x, box.s_y, box.s_w, box.s_h, box.color);
                }catch (JSONException e) {
                    // a malformed service entry is skipped
                }

            }
        }
    }
}
