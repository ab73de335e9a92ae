package bravivex.waktusolat.com;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.bravivex.lib.BitmapTexture;
import com.bravivex.lib.GLRenderer;
import com.bravivex.lib.TextObject;
import java.util.Random;

/**
 * This class contains all objects and method to run openGL ES
 * 
 * **/
public class GLActifSolat extends GLRenderer {
	
	/**
	 * The notify flags, action_ball_enabled, pref24hrFormat, prefAntiClockWise and setting_locked
	 * are read only once, inside init_texture. They must be set before it runs; changing them
	 * later does not update the entries that were already built.
	 */
	public boolean bTahajjudNotify = true;
	public boolean bSahurNotify = true;
	public boolean bSubuhEarlyNotify = true;
	public boolean bSubuhNotify = true;
	public boolean bSyurukNotify = true;
	public boolean bDhuhaNotify = true;
	public boolean bZohorEarlyNotify = true;
	public boolean bZohorNotify = true;
	public boolean bAsarEarlyNotify = true;
	public boolean bAsarNotify = true;
	public boolean bMaghribEarlyNotify = true;
	public boolean bMaghribNotify = true;
	public boolean bIsyakEarlyNotify = true;
	public boolean bIsyakNotify = true;
	public boolean action_ball_enabled = true;
	public boolean pref24hrFormat = true;
	public boolean prefAntiClockWise = false;
	public boolean setting_locked = false;
	/**
	 * Hand lengths in pixels, filled in by init_texture: hour 84, minute 150, second 55. They stay
	 * 0 until then.
	 */
	public float second_pixel = 0.0f;
	public float minute_pixel = 0.0f;
	public float hour_pixel = 0.0f;

    /**
     * Builds every bitmap and text entry the clock draws, keyed by ServiceID and text name.
     * Entries are appended in a fixed sequence and many share the same source rectangle, so other
     * code has to find them by key rather than by position. Almost all start hidden, except the
     * icons, the action ball, the arrow and a few labels.
     */
    @Override
    protected void init_texture() {
    	//load static images on the top
    	SharedPreferences prefnya = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
    	// Runs before any entry is created, so the positions it computes already exist when the
    	// bitmaps are added.
    	gen_Location(); //precalculate clock location
    	BitmapTexture bg_texture;
    	
		bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=501;
		bg_texture.s_y=1;	
		bg_texture.s_w=398;
		bg_texture.s_h=398;
		bg_texture.color2=new float[] {0.0f,0.75f,1.0f,1.0f};
		bg_texture.mode=5;
		bg_texture.texture_index=0;
		bg_texture.resource_file=false;
		bg_texture.filename = "location.png";
	    bg_texture.ServiceID="clock_label_small";
	    bg_texture.z_order=1;
	    bg_texture.visible=false;
		bitmap_list.add(bg_texture);	
		
		bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=501;
		bg_texture.s_y=1;	
		bg_texture.s_w=398;
		bg_texture.s_h=398;
		bg_texture.color2=new float[] {0.0f,0.75f,1.0f,1.0f};
		bg_texture.mode=5;
		bg_texture.texture_index=0;
		bg_texture.resource_file=false;
		bg_texture.filename = "location.png";
	    bg_texture.ServiceID="clock_label";
	    bg_texture.z_order=1;
	    bg_texture.visible=false;
		bitmap_list.add(bg_texture);	
	
		bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=0;
		bg_texture.s_y=400;
		bg_texture.s_w=400;
		bg_texture.s_h=400;		
		// These four values overwrite the ones just above; only 400,800 with size 400x400 take
		// effect.
		bg_texture.s_x=400;
		bg_texture.s_y=800;
		bg_texture.s_w=400;
		bg_texture.s_h=400;
		bg_texture.color=new float[] {0.75f,0.75f,0.75f,0.75f};
		bg_texture.color2=new float[] {0.95f,0.95f,0.0f,0.45f};
		bg_texture.mode=5;
	    bg_texture.z_order=2;
	    bg_texture.visible=false;
		bg_texture.texture_index=0;
		bg_texture.priority=0;
		bg_texture.resource_file=false;
		bg_texture.filename = "location.png";
	    bg_texture.ServiceID="clock_frame";
	    bg_texture.angle=0f;
		bitmap_list.add(bg_texture);	
		
		bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=800;
		bg_texture.s_y=800;
		bg_texture.s_w=20;
		bg_texture.s_h=400;		
		bg_texture.color=new float[] {0.75f,0.75f,0.75f,0.75f};
		bg_texture.color2=new float[] {0.95f,0.95f,0.0f,0.45f};
		bg_texture.mode=5;
	    bg_texture.z_order=2;
	    bg_texture.visible=false;
		bg_texture.texture_index=0;
		bg_texture.priority=0;
		bg_texture.resource_file=false;
		bg_texture.filename = "location.png";
	    bg_texture.ServiceID="clock_color";
		bitmap_list.add(bg_texture);	
		
		bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=800;
		bg_texture.s_y=800;
		bg_texture.s_w=20;
		bg_texture.s_h=400;		
		bg_texture.color=new float[] {0.75f,0.75f,0.75f,0.75f};
		bg_texture.color2=new float[] {0.95f,0.95f,0.0f,0.45f};
		bg_texture.mode=5;
	    bg_texture.z_order=2;
	    bg_texture.visible=false;
		bg_texture.texture_index=0;
		bg_texture.priority=0;
		bg_texture.resource_file=false;
		bg_texture.filename = "location.png";
	    bg_texture.ServiceID="clock_middle";
		bitmap_list.add(bg_texture);	
		
		bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=901;
		bg_texture.s_y=0;
		bg_texture.s_w=180;
		bg_texture.s_h=180;
		bg_texture.color=new float[] {1.0f,1.0f,1.0f,1.0f};
		bg_texture.color2=new float[] {1.0f,1.0f,1.0f,1.0f};
		bg_texture.mode=5;
        bg_texture.z_order=3;
        bg_texture.visible=true;
		bg_texture.texture_index=0;		
	    bg_texture.ServiceID="quran_icon";
	    bg_texture.touch_filtered=true;
		bg_texture.resource_file=false;
		bg_texture.filename = "location.png";
		bitmap_list.add(bg_texture);	
		
		bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=650;
		bg_texture.s_y=400;
		bg_texture.s_w=55;
		bg_texture.s_h=84;
		bg_texture.color=new float[] {1.0f,1.0f,1.0f,1.0f};
		bg_texture.mode=3;
        bg_texture.z_order=3;
        bg_texture.visible=true;
		bg_texture.texture_index=0;		
	    bg_texture.touch_filtered=true;
	    bg_texture.ServiceID="qiblat_icon";
		bitmap_list.add(bg_texture);	
		
		// The action ball and its label are created only when this flag is true. With the flag
		// false, neither the "action_ball" bitmap nor the "action_ball_label" text exists, so
		// lookups of those keys find nothing.
		if (action_ball_enabled) {
			bg_texture = new BitmapTexture(null,"");
			bg_texture.s_x=23;
			bg_texture.s_y=129;
			bg_texture.s_w=205;
			bg_texture.s_h=192;
			bg_texture.color=new float[] {0.0f,0.75f,0.0f,0.65f};
			bg_texture.mode=3;
			bg_texture.texture_index=0;
	        bg_texture.z_order=3;
	        bg_texture.visible=true;
	        bg_texture.ServiceID="action_ball";
	        bg_texture.touch_filtered=true;
			bitmap_list.add(bg_texture);	
			
			TextObject textObject2 = new TextObject("", new float[] {1.0f, 1.0f, 1.0f, 1.0f});
			textObject2.z_order = 4;
			textObject2.visible = true;
			tm.addText("action_ball_label", textObject2);
		}
	
		bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=23;
		bg_texture.s_y=129;
		bg_texture.s_w=205;
		bg_texture.s_h=192;
		bg_texture.color=new float[] {0.0f,0.0f,1.0f,0.85f};
		bg_texture.mode=3;
		bg_texture.texture_index=0;
        bg_texture.z_order=3;
        bg_texture.visible=false;
        bg_texture.ServiceID="silent_mode";
        bg_texture.touch_filtered=false;
		bitmap_list.add(bg_texture);	
		
		TextObject textObject = new TextObject("Silent Mode", new float[] {1.0f, 1.0f, 0.0f, 1.0f});
		textObject.z_order = 4;
		textObject.visible = false;
		tm.addText("silent_mode_label", textObject);
		
		textObject = new TextObject("", new float[] {1.0f, 1.0f, 1.0f, 1.0f});
		textObject.z_order = 4;
		textObject.visible = false;
		tm.addText("silent_mode_lapse", textObject);
		
		//backgnd
		bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=0;
		bg_texture.s_y=0;
		bg_texture.s_w=800;
		bg_texture.s_h=800;	
		
		// Each group of source values replaces the one before it. Only the last group, 5,405 with
		// size 390x390, is used.
		bg_texture.s_x=23;
		bg_texture.s_y=129;
		bg_texture.s_w=205;
		bg_texture.s_h=192;
		bg_texture.color=new float[] {0.23f,0.23f,0.23f,0.68f};
		bg_texture.color2=new float[] {0.0f,0.25f,0.95f,0.88f};
		bg_texture.mode=5;
		
		bg_texture.s_x=5;
		bg_texture.s_y=405;
		bg_texture.s_w=390;
		bg_texture.s_h=390;		
		bg_texture.resource_file=false;
		bg_texture.filename = "location.png";
		
	    bg_texture.z_order=-1;
	    bg_texture.texture_index=0;
	    bg_texture.visible=false;
	    bg_texture.ServiceID="clock_backgnd";
	    bg_texture.angle=0;
		bitmap_list.add(bg_texture);
	
		bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=23;
		bg_texture.s_y=129;
		bg_texture.s_w=205;
		bg_texture.s_h=192;
		bg_texture.mode=3;
        bg_texture.texture_index=0;
	    bg_texture.visible=false;
        bg_texture.z_order=3;
	    bg_texture.ServiceID="clock_backgnd2";
	    bitmap_list.add(bg_texture);	
	    
	    //location around clock center point
		bg_texture = new BitmapTexture(null,"");
		bg_texture.color=new float[] {1.0f,1.0f,1.0f,1.0f};	
		bg_texture.color2=new float[] {1.0f,1.0f,1.0f,1.0f};
		bg_texture.mode=5;
		bg_texture.s_x=0;
		bg_texture.s_y=800;
		bg_texture.s_w=400;
		bg_texture.s_h=400;		
		bg_texture.resource_file=false;
		bg_texture.filename = "location.png";
        bg_texture.z_order=4;
        bg_texture.texture_index=0;
        bg_texture.visible=false;
		bg_texture.ServiceID="circle_location";
		bitmap_list.add(bg_texture);	
		
		// This is the pattern for every "_notify" and "_pre_notify" button. An enabled flag gives
		// a bright colour with alpha 0.75 and display_mode 1. A disabled flag leaves display_mode
		// at its default and applies a grey colour with alpha 0.45.
		bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=23;
		bg_texture.s_y=129;
		bg_texture.s_w=205;
		bg_texture.s_h=192;
		if (bZohorEarlyNotify) {
			bg_texture.color=new float[] {1.0f,1.0f,1.0f,0.75f};
			bg_texture.display_mode = 1;
		} else {
			bg_texture.color = new float[] {0.45f,0.45f,0.45f,0.45f};
		}
		bg_texture.mode=3;
        bg_texture.z_order=3;
        bg_texture.visible=false;	
		bg_texture.texture_index=0;
        bg_texture.ServiceID="zohor_pre_notify";
		bitmap_list.add(bg_texture);
				
		bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=23;
		bg_texture.s_y=129;
		bg_texture.s_w=205;
		bg_texture.s_h=192;
		bg_texture.visible=false;
		if (bZohorNotify) {
			bg_texture.color=new float[] {1.0f,1.0f,1.0f,0.75f};
			bg_texture.display_mode = 1;
		} else {
			bg_texture.color = new float[] {0.45f,0.45f,0.45f,0.45f};
		}
		bg_texture.mode=3;
		bg_texture.z_order=3;
        bg_texture.texture_index=0;
        bg_texture.ServiceID="zohor_notify";
        bitmap_list.add(bg_texture);
        
		// A prayer-time marker gets display_mode 1 when either its on-time flag or its early flag
		// is set. The else-if only skips a second assignment of the same value.
		bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=501;
		bg_texture.s_y=1;
		bg_texture.s_w=398;
		bg_texture.s_h=398;		
		bg_texture.color=new float[] {1.0f,1.0f,1.0f,1.0f};
		bg_texture.mode=5;
        bg_texture.texture_index=0;
        bg_texture.visible=false;
        bg_texture.ServiceID="zohor";
		bg_texture.resource_file=false;
		bg_texture.filename = "location.png";
		// If both flags are false, display_mode keeps its default value.
		if (bZohorNotify) {
			bg_texture.display_mode = 1;
		}else if (bZohorEarlyNotify) {
			bg_texture.display_mode = 1;
		} 
        bg_texture.z_order=2;
        bg_texture.touch_filtered=false;
		bitmap_list.add(bg_texture);	
		
		// Placeholder text for the time. The real time is written later under the key
		// "zohor_value", so that key must stay the same as the one the update code uses.
		textObject = new TextObject("00:00", new float[] {0.85f,0.85f,0.85f, 0.95f});
		textObject.z_order = 3;
		tm.addText("zohor_value", textObject);
		
		bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=23;
		bg_texture.s_y=129;
		bg_texture.s_w=205;
		bg_texture.s_h=192;
		if (bDhuhaNotify) {
			bg_texture.color=new float[] {1.0f,1.0f,1.0f,0.75f};
			bg_texture.display_mode = 1;
		} else {
			bg_texture.color = new float[] {0.45f,0.45f,0.45f,0.45f};
		}
		bg_texture.visible=false;
		bg_texture.mode=3;
		bg_texture.z_order=3;
        bg_texture.texture_index=0;
        bg_texture.ServiceID="dhuha_notify";
        bg_texture.visible=false;
        bitmap_list.add(bg_texture);
        
        bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=501;
		bg_texture.s_y=1;
		bg_texture.s_w=398;
		bg_texture.s_h=398;
		bg_texture.color=new float[] {1.0f,1.0f,1.0f,1.0f};
		bg_texture.mode = 5;
		bg_texture.texture_index = 0;
        bg_texture.ServiceID="dhuha";
        bg_texture.resource_file=false;
		bg_texture.filename = "location.png";
        bg_texture.z_order=2;
        // This marker and the sahur, syuruk and tahajud markers have only one notify flag and set
        // max_mode to 1. Zohor, fajr, asar, maghrib and isyak have two flags and leave max_mode at
        // its default.
        bg_texture.max_mode = 1;
		if (bDhuhaNotify) {
			bg_texture.display_mode = 1;
		}
		bg_texture.touch_filtered=false;
        bg_texture.visible=false;
		bitmap_list.add(bg_texture);	
		
		textObject = new TextObject("00:00", new float[] {0.85f,0.85f,0.85f, 0.95f});
		textObject.z_order = 3;
		tm.addText("dhuha_value", textObject);
                
		bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=23;
		bg_texture.s_y=129;
		bg_texture.s_w=205;
		bg_texture.s_h=192;
		if (bSyurukNotify) {
			bg_texture.color=new float[] {1.0f,1.0f,1.0f,0.75f};
			bg_texture.display_mode = 1;
		} else {
			bg_texture.color = new float[] {0.45f,0.45f,0.45f,0.45f};
		}
		bg_texture.mode=3;
		bg_texture.z_order=3;
        bg_texture.texture_index=0;
        bg_texture.visible=false;
        bg_texture.ServiceID="syuruk_notify";
        bitmap_list.add(bg_texture);
        
        bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=501;
		bg_texture.s_y=1;
		bg_texture.s_w=398;
		bg_texture.s_h=398;
		bg_texture.color=new float[] {1.0f,1.0f,1.0f,1.0f};
		bg_texture.mode = 5;
		bg_texture.texture_index = 0;
        bg_texture.ServiceID="syuruk";
        bg_texture.resource_file=false;
		bg_texture.filename = "location.png";
        bg_texture.z_order=2;
        bg_texture.max_mode = 1;
        bg_texture.visible=false;
		if (bSyurukNotify) {
			bg_texture.display_mode = 1;
		}
		bg_texture.touch_filtered=false;
		bitmap_list.add(bg_texture);	
		
		textObject = new TextObject("00:00", new float[] {0.85f,0.85f,0.85f, 0.95f});
		textObject.z_order = 3;
		tm.addText("syuruk_value", textObject);
                		
		bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=23;
		bg_texture.s_y=129;
		bg_texture.s_w=205;
		bg_texture.s_h=192;
		if (bSubuhEarlyNotify) {
			bg_texture.color=new float[] {1.0f,1.0f,1.0f,0.75f};
			bg_texture.display_mode = 1;
		} else {
			bg_texture.color = new float[] {0.45f,0.45f,0.45f,0.45f};
		}
		bg_texture.mode=3;
		bg_texture.z_order=3;
        bg_texture.texture_index=0;
        bg_texture.visible=false;
        bg_texture.ServiceID="fajr_pre_notify";
        bitmap_list.add(bg_texture);
        
        	//Subuh notify
		bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=23;
		bg_texture.s_y=129;
		bg_texture.s_w=205;
		bg_texture.s_h=192;
		if (bSubuhNotify) {
			bg_texture.color=new float[] {1.0f,1.0f,1.0f,0.75f};
			bg_texture.display_mode = 1;
		} else {
			bg_texture.color = new float[] {0.45f,0.45f,0.45f,0.45f};
		}
		bg_texture.mode=3;
		bg_texture.z_order=3;
        bg_texture.texture_index=0;
        bg_texture.visible=false;
        bg_texture.ServiceID="fajr_notify";
        bitmap_list.add(bg_texture);
        
        bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=501;
		bg_texture.s_y=1;
		bg_texture.s_w=398;
		bg_texture.s_h=398;
		bg_texture.color=new float[] {1.0f,1.0f,1.0f,1.0f};
		bg_texture.mode=5;
        bg_texture.texture_index=0;
        bg_texture.ServiceID="fajr";
		bg_texture.resource_file=false;
		bg_texture.filename = "location.png";
		if (bSubuhNotify) {
			bg_texture.display_mode = 1;
		}else if (bSubuhEarlyNotify) {
			bg_texture.display_mode = 1;
		}
        bg_texture.z_order=2;
        bg_texture.touch_filtered=false;
        bg_texture.visible=false;
		bitmap_list.add(bg_texture);	
		
		textObject = new TextObject("00:00", new float[] {0.85f,0.85f,0.85f, 0.95f});
		textObject.z_order = 3;
		tm.addText("fajr_value", textObject);
		
        	//Sahur
		bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=23;
		bg_texture.s_y=129;
		bg_texture.s_w=205;
		bg_texture.s_h=192;
		if (bSahurNotify) {
			bg_texture.color = new float[] {1.0f,1.0f,1.0f,0.75f};
			bg_texture.display_mode = 1;
		} else {
			bg_texture.color = new float[] {0.45f,0.45f,0.45f,0.45f};
		}
		bg_texture.mode=3;
		bg_texture.z_order=3;
        bg_texture.texture_index=0;
        bg_texture.visible=false;
        bg_texture.ServiceID="sahur_notify";
        bitmap_list.add(bg_texture);

        bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=501;
		bg_texture.s_y=1;
		bg_texture.s_w=398;
		bg_texture.s_h=398;
		bg_texture.color=new float[] {1.0f,1.0f,1.0f,1.0f};
		bg_texture.mode=5;
        bg_texture.texture_index=0;
        bg_texture.ServiceID="sahur";
        bg_texture.resource_file=false;
		bg_texture.filename = "location.png";
        bg_texture.z_order=2;
        bg_texture.max_mode = 1;
        bg_texture.visible=false;
		if (bSahurNotify) {
			bg_texture.display_mode = 1;
		}
		bg_texture.touch_filtered=false;
		bitmap_list.add(bg_texture);		
		
		textObject = new TextObject("00:00", new float[] {0.85f,0.85f,0.85f, 0.95f});
		textObject.z_order = 3;
		tm.addText("sahur_value", textObject);
	    
        	//Tahajud
		bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=23;
		bg_texture.s_y=129;
		bg_texture.s_w=205;
		bg_texture.s_h=192;
		if (bTahajjudNotify) {
			bg_texture.color=new float[] {1.0f,1.0f,1.0f,0.75f};
			bg_texture.display_mode = 1;
		} else {
			bg_texture.color = new float[] {0.45f,0.45f,0.45f,0.45f};
		}
		bg_texture.mode=3;
		bg_texture.z_order=3;
        bg_texture.texture_index=0;
        bg_texture.ServiceID="tahajud_notify";
        bg_texture.visible=false;
        bitmap_list.add(bg_texture);
        
        bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=501;
		bg_texture.s_y=1;
		bg_texture.s_w=398;
		bg_texture.s_h=398;
		bg_texture.color=new float[] {1.0f,1.0f,1.0f,1.0f};
		bg_texture.mode=5;
        bg_texture.texture_index=0;
		if (bTahajjudNotify) {
			bg_texture.display_mode = 1;
		}
        bg_texture.ServiceID="tahajud";
        bg_texture.resource_file=false;
		bg_texture.filename = "location.png";
        bg_texture.z_order=2;
        bg_texture.max_mode = 1;
        bg_texture.visible=false;
        bg_texture.touch_filtered=false;
		bitmap_list.add(bg_texture);	
		
		// This call sits between the tahajud bitmap and the remaining entries. Only the entries
		// added above it are in bitmap_list when it runs, so moving it changes which entries it
		// can reach.
		setup_solat_type();
		
		textObject = new TextObject("00:00", new float[] {0.85f,0.85f,0.85f, 0.95f});
		textObject.z_order = 3;
		tm.addText("tahajud_value", textObject);
       
        	//isyak pre notify
		bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=23;
		bg_texture.s_y=129;
		bg_texture.s_w=205;
		bg_texture.s_h=192;
		if (bIsyakEarlyNotify) {
			bg_texture.color=new float[] {1.0f,1.0f,1.0f,0.75f};
			bg_texture.display_mode = 1;
		} else {
			bg_texture.color = new float[] {0.45f,0.45f,0.45f,0.45f};
		}
		bg_texture.mode=3;
		bg_texture.z_order=3;
        bg_texture.texture_index=0;
        bg_texture.ServiceID="isyak_pre_notify";
        bg_texture.visible=false;
        bitmap_list.add(bg_texture);
       
       	//isyak notify
		bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=23;
		bg_texture.s_y=129;
		bg_texture.s_w=205;
		bg_texture.s_h=192;
		if (bIsyakNotify) {
			bg_texture.color=new float[] {1.0f,1.0f,1.0f,0.75f};
			bg_texture.display_mode = 1;
		} else {
			bg_texture.color = new float[] {0.45f,0.45f,0.45f,0.45f};
		}
		bg_texture.mode=3;
		bg_texture.z_order=3;
        bg_texture.texture_index=0;
        bg_texture.ServiceID="isyak_notify";
        bg_texture.visible=false;
        bitmap_list.add(bg_texture);
        	
		bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=501;
		bg_texture.s_y=1;
		bg_texture.s_w=398;
		bg_texture.s_h=398;
		bg_texture.color=new float[] {1.0f,1.0f,1.0f,1.0f};
		bg_texture.mode=5;
        bg_texture.texture_index=0;
		bg_texture.resource_file=false;
		bg_texture.filename = "location.png";
        bg_texture.ServiceID="isyak";
        bg_texture.z_order=2;
		// Two separate ifs are used here instead of else-if. Both assign 1, so the result is the
		// same as for the other two-flag markers.
		if (bIsyakNotify) {
			bg_texture.display_mode = 1;
		}
		if (bIsyakEarlyNotify) {
			bg_texture.display_mode = 1;
		}
        bg_texture.visible=false;
        bg_texture.touch_filtered=false;
		bitmap_list.add(bg_texture);	
		
		textObject = new TextObject("00:00", new float[] {0.85f,0.85f,0.85f, 0.95f});
		textObject.z_order = 3;
		tm.addText("isyak_value", textObject);
        
        	//maghrib pre notify
		bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=23;
		bg_texture.s_y=129;
		bg_texture.s_w=205;
		bg_texture.s_h=192;
		if (bMaghribEarlyNotify) {
			bg_texture.color=new float[] {1.0f,1.0f,1.0f,0.75f};
			bg_texture.display_mode = 1;
		} else {
			bg_texture.color = new float[] {0.45f,0.45f,0.45f,0.45f};
		}
		bg_texture.mode=3;
		bg_texture.z_order=3;
        bg_texture.texture_index=0;
        bg_texture.visible=false;
        bg_texture.ServiceID="maghrib_pre_notify";
        bitmap_list.add(bg_texture);
       
       	//maghrib notify
		bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=23;
		bg_texture.s_y=129;
		bg_texture.s_w=205;
		bg_texture.s_h=192;
		if (bMaghribNotify) {
			bg_texture.color=new float[] {1.0f,1.0f,1.0f,0.75f};
			bg_texture.display_mode = 1;
		} else {
			bg_texture.color = new float[] {0.45f,0.45f,0.45f,0.45f};
		}
		bg_texture.mode=3;
		bg_texture.z_order=3;
        bg_texture.texture_index=0;
        bg_texture.visible=false;
        bg_texture.ServiceID="maghrib_notify";
        bitmap_list.add(bg_texture);
        	
		bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=501;
		bg_texture.s_y=1;
		bg_texture.s_w=398;
		bg_texture.s_h=398;
		bg_texture.color=new float[] {1.0f,1.0f,1.0f,1.0f};
		bg_texture.mode=5;
        bg_texture.texture_index=0;
        bg_texture.z_order=2;
		if (bMaghribNotify) {
			bg_texture.display_mode = 1;
		}else if (bMaghribEarlyNotify) {
			bg_texture.display_mode = 1;
		}
        bg_texture.ServiceID="maghrib";
        bg_texture.resource_file=false;
		bg_texture.filename = "location.png";
        bg_texture.visible=false;
        bg_texture.touch_filtered=false;
		bitmap_list.add(bg_texture);	
		
		textObject = new TextObject("00:00", new float[] {0.85f,0.85f,0.85f, 0.95f});
		textObject.z_order = 3;
		tm.addText("maghrib_value", textObject);
		
		//asar pre notify
		bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=23;
		bg_texture.s_y=129;
		bg_texture.s_w=205;
		bg_texture.s_h=192;
		if (bAsarEarlyNotify) {
			bg_texture.color=new float[] {1.0f,1.0f,1.0f,0.75f};
			bg_texture.display_mode = 1;
		} else {
			bg_texture.color = new float[] {0.45f,0.45f,0.45f,0.45f};
		}
		bg_texture.mode=3;
		bg_texture.z_order=3;
        bg_texture.texture_index=0;
        bg_texture.visible=false;
        bg_texture.ServiceID="asar_pre_notify";
        bitmap_list.add(bg_texture);
		
		bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=23;
		bg_texture.s_y=129;
		bg_texture.s_w=205;
		bg_texture.s_h=192;
		if (bAsarNotify) {
			bg_texture.color=new float[] {1.0f,1.0f,1.0f,0.75f};
			bg_texture.display_mode = 1;
		} else {
			bg_texture.color = new float[] {0.45f,0.45f,0.45f,0.45f};
		}
		bg_texture.mode=3;
		bg_texture.z_order=3;
        bg_texture.texture_index=0;
        bg_texture.ServiceID="asar_notify";
        bg_texture.visible=false;
        bitmap_list.add(bg_texture);	
		
		bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=501;
		bg_texture.s_y=1;
		bg_texture.s_w=398;
		bg_texture.s_h=398;
		bg_texture.color=new float[] {1.0f,1.0f,1.0f,0.75f};
		bg_texture.mode=5;
        bg_texture.texture_index=0;
        bg_texture.ServiceID="asar";
		bg_texture.resource_file=false;
		bg_texture.filename = "location.png";
		if (bAsarNotify) {
			bg_texture.display_mode = 1;
		} else if (bAsarEarlyNotify) {
			bg_texture.display_mode = 1;
		}
        // Unlike the other markers, asar uses z_order 1 and alpha 0.75.
        bg_texture.z_order=1;
        bg_texture.touch_filtered=false;
        bg_texture.visible=false;
		bitmap_list.add(bg_texture);	
		
		textObject = new TextObject("00:00", new float[] {0.85f,0.85f,0.85f, 0.95f});
		textObject.z_order = 3;
		tm.addText("asar_value", textObject);       
                  		
		bg_texture =new BitmapTexture(null,"");
		bg_texture.s_x=329;
		bg_texture.s_y=3;
		bg_texture.s_w=154;
		bg_texture.s_h=362;
		bg_texture.color=new float[] {1.0f,0.75f,0.0f,0.75f};
		bg_texture.mode=3;
		bg_texture.texture_index=0;
        bg_texture.z_order=2;
        bg_texture.ServiceID="hour";	
		bg_texture.visible=false;
		bitmap_list.add(bg_texture);		
		// The hour hand is 0.21 of a 400 unit base, which is 84 pixels.
		hour_pixel = 0.21f * 400;       
	        
		bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=728;
		bg_texture.s_y=83;
		bg_texture.s_w=68 ;
		bg_texture.s_h=515;
		bg_texture.color=new float[] {1.0f,0.85f,0.0f,0.75f};
		bg_texture.mode=3;
		bg_texture.texture_index=0;
        bg_texture.z_order=3;
        bg_texture.ServiceID="minute";	
		bg_texture.visible=false;
		bitmap_list.add(bg_texture);
		// The minute hand is 0.375 of 400, which is 150 pixels.
		minute_pixel = 0.375f * 400; 
		
		bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=618;
		bg_texture.s_y=399;
		bg_texture.s_w=23;
		bg_texture.s_h=193;
		bg_texture.color=new float[] {1.0f,0.5f,0.0f,0.5f};
		bg_texture.mode=3;
		bg_texture.texture_index=0;
        bg_texture.z_order=4;
        bg_texture.ServiceID="second";	
		bg_texture.visible=false;
		bitmap_list.add(bg_texture);	
		// The second hand is 0.1375 of 400, which is 55 pixels. It uses z_order 4, the highest of
		// the three hands.
		second_pixel = 0.1375f * 400;
	
		bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=23;
		bg_texture.s_y=129;
		bg_texture.s_w=205;
		bg_texture.s_h=192;
		bg_texture.color=new float[] {0.75f,0.75f,0.75f,0.75f};
		bg_texture.mode=3;
		bg_texture.texture_index=0;
        bg_texture.z_order=1;	
        bg_texture.visible=false;	
        bg_texture.ServiceID="stop_azan";	
        bg_texture.touch_filtered=true;
		bitmap_list.add(bg_texture);	

		textObject = new TextObject("STOP", new float[] {0.0f,0.0f,0.0f,1.0f});
		textObject.z_order = 2;
		textObject.visible = false;
		tm.addText("azan_stop_label", textObject);		
		
		bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=23;
		bg_texture.s_y=129;
		bg_texture.s_w=205;
		bg_texture.s_h=192;
		bg_texture.color=new float[] {0.75f,0.75f,0.75f,0.75f};
		bg_texture.mode=3;
		bg_texture.texture_index=0;
        bg_texture.z_order=1;	
        bg_texture.visible=false;	
        bg_texture.ServiceID="lock_setting";	
        bg_texture.touch_filtered=true;
		bitmap_list.add(bg_texture);
	
		textObject = new TextObject("UNLOCK", new float[] {0.15f,0.15f,0.15f,1.0f});
		textObject.z_order = 2;
		textObject.visible = true;
		// bg_texture still refers to the "lock_setting" entry that was already added to the list.
		// Changing its colour here therefore greys out the entry in the list as well as the label.
		if (setting_locked) {
			textObject.SetText("LOCK");
			textObject.color = new float[] {0.75f,0.75f,0.75f, 0.75f};
			bg_texture.color = new float[] {0.45f,0.45f,0.45f,0.75f};
		}
		tm.addText("lock_setting_label", textObject);
		
		textObject = new TextObject("26 Ramadan,1418", new float[] {0.85f,0.85f,0.85f,0.85f});
		textObject.z_order = 2;
		textObject.visible = false;
		tm.addText("hijri_cal", textObject);
    	
		bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=23;
		bg_texture.s_y=129;
		bg_texture.s_w=205;
		bg_texture.s_h=192;
		bg_texture.color=new float[] {0.45f,0.45f,0.45f,0.75f};
		bg_texture.mode=3;
		bg_texture.texture_index=0;
        bg_texture.z_order=3;	
        bg_texture.visible=false;	
        bg_texture.ServiceID="hour_format";	
        bg_texture.touch_filtered=true;
		bitmap_list.add(bg_texture);
		// The label starts as "12" and becomes "24" only when pref24hrFormat is true.
		textObject = new TextObject("12", new float[] {0.95f,0.95f,0.95f,0.95f});
		textObject.z_order = 4;
		textObject.visible = false;
		if (pref24hrFormat) {
			textObject.SetText("24");
		}
		tm.addText("hour_format_label", textObject);
		
		bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=556;
		bg_texture.s_y=200;
		bg_texture.s_w=98;
		bg_texture.s_h=90;
		bg_texture.color=new float[] {0.75f,0.75f,0.75f,0.75f};
		bg_texture.mode=3;
		bg_texture.texture_index=0;
        bg_texture.z_order=3;	
        bg_texture.ServiceID="clock_wise";	
        bg_texture.visible=false;
		bg_texture.touch_filtered=true;
		// The same arrow image is mirrored when the direction is clockwise and drawn as-is when it
		// is anticlockwise.
		if (!prefAntiClockWise) bg_texture.vert_mirror = true;
		bitmap_list.add(bg_texture);
		
		//Next Item
		bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=556;
		bg_texture.s_y=200;
		bg_texture.s_w=98;
		bg_texture.s_h=90;
		bg_texture.color=new float[] {0.75f,0.75f,0.75f,0.75f};
		bg_texture.mode=3;
		bg_texture.texture_index=0;
        bg_texture.z_order=2;	
        bg_texture.visible=false;	
        bg_texture.ServiceID="next_item";	
        bg_texture.touch_filtered=true;
        // Next and previous share one source image and differ only in vert_mirror: next is
        // unmirrored and previous is mirrored.
        bg_texture.vert_mirror = false;
		bitmap_list.add(bg_texture);
		
		//Previous Item
		bg_texture = new BitmapTexture(null,"");
		bg_texture.s_x=556;
		bg_texture.s_y=200;
		bg_texture.s_w=98;
		bg_texture.s_h=90;
		bg_texture.color=new float[] {0.75f,0.75f,0.75f,0.75f};
		bg_texture.mode=3;
		bg_texture.texture_index=0;
        bg_texture.z_order=2;	
        bg_texture.visible=false;	
        bg_texture.ServiceID="previous_item";	
        bg_texture.touch_filtered=true;
        bg_texture.vert_mirror = true;
		bitmap_list.add(bg_texture);
			
			bg_texture = new BitmapTexture(null,"");
			bg_texture.s_x=556;
			bg_texture.s_y=200;
			bg_texture.s_w=98;
			bg_texture.s_h=90;
			bg_texture.color=new float[] {0.75f,0.75f,0.75f,0.95f};
			bg_texture.mode=3;
			bg_texture.texture_index=0;
	        bg_texture.z_order=4;	
	        bg_texture.visible=true;	
	        bg_texture.ServiceID="arrow_down";
	        bg_texture.touch_filtered=false;
			bitmap_list.add(bg_texture);
		
			//zikir
			bg_texture = new BitmapTexture(null,"");
			bg_texture.s_x=6;
			bg_texture.s_y=519;
			bg_texture.s_w=67;
			bg_texture.s_h=69;
			bg_texture.color=new float[] {0.75f,0.75f,0.0f,0.95f};
			bg_texture.mode=3;
			bg_texture.texture_index=0;
	        bg_texture.z_order=3;	
	        bg_texture.visible=false;	
	        bg_texture.ServiceID="zikir";	
	        bg_texture.touch_filtered=true;
			bitmap_list.add(bg_texture);
			
			//disp mode
			bg_texture =new BitmapTexture(null,"");
			bg_texture.s_x=252;
			bg_texture.s_y=1;
			bg_texture.s_w=74;
			bg_texture.s_h=74;
			bg_texture.color=new float[] {1.0f,1.0f,1.0f,1.0f};
			bg_texture.color2=new float[] {0.1f,0.2f,0.9f,0.95f};
			bg_texture.mode=3;
			bg_texture.texture_index=0;
	        bg_texture.z_order=3;
	        // mode is set again from 3 to 5, and the source is moved to 901,200 with size 90x90.
	        // Only these later values take effect.
	        bg_texture.mode=5;
			bg_texture.s_x=901;
			bg_texture.s_y=200;
			bg_texture.s_w=90;	
			bg_texture.s_h=90;
			bg_texture.resource_file=false;
			bg_texture.filename = "location.png";
			bg_texture.visible=false;
			// The mirror state of this button comes from disp_mode at the moment the entries are
			// built.
			bg_texture.vert_mirror = disp_mode;
	        bg_texture.ServiceID="disp_mode";
	        bg_texture.touch_filtered=true;
			bitmap_list.add(bg_texture);	
			
			//bg zikir
			bg_texture =new BitmapTexture(null,"");
			bg_texture.s_x=23;
			bg_texture.s_y=129;
			bg_texture.s_w=205;	
			bg_texture.s_h=192;
			bg_texture.color=new float[] {0.6f,0.6f,0.6f,0.65f};
			bg_texture.color2=new float[] {0.0f,1.0f,0.0f,0.95f};
			bg_texture.mode=3;
			bg_texture.texture_index=0;
	        bg_texture.z_order=2;
	        bg_texture.visible=false;
	        bg_texture.ServiceID="zikir_back";
	        bg_texture.touch_filtered=true;
			bitmap_list.add(bg_texture);
			
			textObject = new TextObject("0", new float[] {1.0f,0.5f,0.0f,0.75f});
			textObject.z_order = 3;
			textObject.visible = true;
			tm.addText("zikir_count", textObject);
			
			//Add tasbih level 1 dots (33)
				for (int i=0; i<33; i++) {
				bg_texture =new BitmapTexture(null,"");
					bg_texture.s_x=23;
					bg_texture.s_y=129;
					bg_texture.s_w=205;	
					bg_texture.s_h=192;
					bg_texture.color=new float[] {0.85f,0.85f,0.85f, 0.95f};
					bg_texture.color2=new float[] {0.33f,0.33f,0.33f,0.75f};
					bg_texture.mode=3;
					bg_texture.texture_index=0;
				    bg_texture.z_order=3;
				    bg_texture.visible=false;
				    bg_texture.ServiceID="tasbih_" + String.valueOf(i+1);
				    bg_texture.touch_filtered=false;
					bitmap_list.add(bg_texture);
				}
			
			// Creates the keys "tasbih_level_1" to "tasbih_level_3", numbered from 1 in the same
			// way.
			for (int i=0; i<3; i++) {
			bg_texture =new BitmapTexture(null,"");
				bg_texture.s_x=23;
				bg_texture.s_y=129;
				bg_texture.s_w=205;	
				bg_texture.s_h=192;
				bg_texture.color=new float[] {0.85f,0.85f,0.85f, 0.95f};
				bg_texture.mode=3;
				bg_texture.texture_index=0;
			    bg_texture.z_order=3;
			    bg_texture.visible=false;
			    bg_texture.ServiceID="tasbih_level_" + String.valueOf(i+1);
			    bg_texture.touch_filtered=false;
				bitmap_list.add(bg_texture);
			}
	    	
			bg_texture =new BitmapTexture(null,"");
			bg_texture.s_x=0;
			bg_texture.s_y=0;
			bg_texture.s_w=255;	
			bg_texture.s_h=120;
			bg_texture.color=new float[] {1.0f,1.0f,1.0f,0.85f};
			bg_texture.mode=3;
			bg_texture.texture_index=0;
		    bg_texture.z_order=2;
		    bg_texture.visible=false;
		    bg_texture.ServiceID="roundrect";
			bitmap_list.add(bg_texture);
		    
			bg_texture = new BitmapTexture(null,"");
			bg_texture.s_x=500;
			bg_texture.s_y=1;
			bg_texture.s_w=400;
			bg_texture.s_h=400;
			bg_texture.color=new float[] {1.0f,1.0f,1.0f,1.0f};
			bg_texture.mode=5;
	        bg_texture.texture_index=0;
	        bg_texture.z_order=3;
	        bg_texture.ServiceID="to_date_label";
			bg_texture.resource_file=false;
			bg_texture.filename = "location.png";
			bg_texture.visible=false;
			bg_texture.touch_filtered=false;
			bitmap_list.add(bg_texture);
		
			bg_texture =new BitmapTexture(null,"");
			bg_texture.s_x=0;
			bg_texture.s_y=400;
			bg_texture.s_w=400;	
			bg_texture.s_h=400;
			bg_texture.color=new float[] {1.0f,1.0f,1.0f,0.8f};
			bg_texture.color2=new float[] {0.25f,0.25f,0.25f,0.68f};
			// The mode is set twice, and the later value, 5, is the one used.
			bg_texture.mode=3;
			bg_texture.mode=5;
			bg_texture.filename = "location.png";
			bg_texture.resource_file=false;
	        bg_texture.z_order=2;
			bg_texture.texture_index=0;
			bg_texture.visible=false;
			bg_texture.ServiceID="imp_color";
			bitmap_list.add(bg_texture);
			
			bg_texture =new BitmapTexture(null,"");
			bg_texture.s_x=0;
			bg_texture.s_y=1400;
			bg_texture.s_w=400;	
			bg_texture.s_h=400;
			bg_texture.color=new float[] {0.2f,0.2f,0.2f,0.75f};
			bg_texture.color2=new float[] {0.14f,1.0f,0.14f,0.65f};
			bg_texture.mode=5;
			bg_texture.texture_index=0;
	        bg_texture.z_order=1;
			bg_texture.visible=false;
			bg_texture.resource_file=false;
			bg_texture.filename = "location.png";
			bg_texture.ServiceID="imp_date";
			bg_texture.touch_filtered=false;
			bitmap_list.add(bg_texture);
		
			textObject = new TextObject("0", new float[] {1.0f, 0.5f, 0.0f, 1.0f});
			textObject.z_order = 4;
			textObject.visible = true;
			tm.addText("to_day", textObject);
			
			textObject = new TextObject("days", new float[] {1.0f, 1.0f, 0.0f, 1.0f});
			textObject.z_order = 4;
			textObject.visible = true;
			tm.addText("day_label", textObject);
			
			textObject = new TextObject("0", new float[] {1.0f, 0.5f, 0.0f, 1.0f});
			textObject.z_order = 4;
			textObject.visible = true;
			tm.addText("imp_date_desc", textObject);
			
			textObject = new TextObject("", new float[] {1.0f, 1.0f, 0.0f, 1.0f});
			textObject.z_order = 4;
			textObject.visible = true;
			tm.addText("imp_date_date", textObject);

		// the drawn values are not used
		Random rand = new Random();
		rand.nextInt(10);
		rand.nextInt(8);

		// The "clock_theme" preference defaults to false when it is missing. In that case only
		// message 308 is posted, and set_clock_theme is not called.
		boolean location_enabled = prefnya.getBoolean("clock_theme", false);
		if (!location_enabled) {
			PostMessage(308);
		}else {
			set_clock_theme();
		}
	    // This message is posted after every entry has been added, whichever theme branch ran.
	    PostMessage(304);
	}
		    
}
