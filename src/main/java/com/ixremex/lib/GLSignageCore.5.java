package com.ixremex.lib;

import com.bravivex.lib.GLRenderer;
import com.bravivex.lib.TextObject;
import com.bravivex.lib.TextureObject;
import java.util.Random;

/**
 * Renderer that lays out the Quran playback overlay: sura frames, verse captions, translation,
 * delay counter, verse number and side borders. Positions are kept as fractions of the screen and
 * scaled by mScreenWidth or mScreenHeight when passed to convertTextToTriangleInfo.
 */
public class GLSignageCore extends GLRenderer
{
	float left_w = 0.249f; 
	float left_x = 0.0f; 

	public float content_x = 0.249f; 
	public float content_w = 0.749f; 
	
	// quran
	public boolean play_quran_mode = false;
	public int verseID = 0;
	public boolean quran_start_playing = false;
	public float h1, h2;
	
	public float num_w;
	public float num_h;
	public float num_x;
	public float num_y;
	
	public float play_duration = 0;
	public float num_xx, num_yy, num_ww, num_hh;
	
	public boolean display_translate = false;
	
	public boolean delay_enabled = false;
	public boolean translation_only = false;
	public boolean isDelayed = false;
	public boolean clock_square_backgnd;
	public boolean auto_play_mode = false;
	
	public boolean show_banner_when_play_quran = false;
	public boolean show_banner_small_when_play_quran = false;
	  
	/**
	 * Called once per frame with delta in milliseconds. It advances or counts down play_duration,
	 * then updates visibility and placement of every overlay sprite. A sprite missing from
	 * texture_list is skipped without error.
	 */
	void update_play_quran(long delta)
	{		   		  
		if (quran_start_playing)
		{
			// In normal playback play_duration counts up in seconds. In translation-only mode with
			// delay enabled it counts down instead, and reaching zero clears isDelayed.
			if (translation_only == false)
				play_duration += delta / 1000.0f;
			else
			{
				if (delay_enabled)
				{
					// The check stops the countdown at the first step at or below zero, so
					// play_duration can end slightly negative but never keeps falling.
					if (play_duration > 0) 
						play_duration -= delta / 1000.0f;
					if (play_duration <= 0)
					{
						if (isDelayed)
						{
							isDelayed = false;
						}	
					}
				}	
			}	
		}	
		 
		// Frame width as a fraction of screen width: about 97% in portrait and 52% in landscape,
		// always centred by x = (1 - w) / 2.
		float red_border_w = 0.96666664f;
		
		if (mScreenWidth > mScreenHeight) // landscape
		{
			red_border_w = 0.52f;
		}

		// sura frame, centered horizontally
		TextureObject o = null;	
		o = sceneSprite.texture_list.get("quran_sura_1");             
		if (o != null) 
		{ 
			o.mScreenWidth = mScreenWidth;
			o.mScreenHeight = mScreenHeight;
			
			// Both sura frames are shown only while quran_start_playing is set and are laid out
			// every call, so a screen size change takes effect on the next update.
			o.visible = quran_start_playing;
			
			float h = h1;
			float y = 1 - 0.8f * h;
			if (mScreenWidth > mScreenHeight) // landscape
			{
				// Landscape frames are 30% taller. For example, h1 = 0.1 gives h = 0.13 and y = 1
				// - 0.104 = 0.896.
				h = h1 + h1 * 0.3f;
				y = 1 - 0.8f * h;
			}
			float x = (1 - red_border_w) / 2f;
			float w = red_border_w;
			
			o.convertTextToTriangleInfo(x * mScreenWidth, y * mScreenHeight, w * mScreenWidth, h * mScreenHeight, o.s_x, o.s_y, o.s_w, o.s_h, o.color);
		
			// second sura frame, laid out only together with the first one
			o = sceneSprite.texture_list.get("quran_sura_2");             
			if (o != null) 
			{
				o.visible = quran_start_playing;

				o.mScreenWidth = mScreenWidth;
				o.mScreenHeight = mScreenHeight;

				// The second frame sits below the first. In portrait y2 = 1 - 0.76 * (h1 + h2); in
				// landscape the factor is 0.85 and h2 is also enlarged by 30%.
				float y2 = 0.76f * (h1 + h2);
				float h_2 = h2;
				if (mScreenWidth > mScreenHeight) // landscape
				{
					h_2 = h2 + h2 * 0.3f;
					y2 = 0.85f * (h1 + h_2);
					y2 = 1 - y2;
				}
				else
					y2 = 1 - y2;
				
				o.convertTextToTriangleInfo(x * mScreenWidth, y2 * mScreenHeight, w * mScreenWidth, h_2 * mScreenHeight, o.s_x, o.s_y, o.s_w, o.s_h, o.color);
			}
		}
		
		TextureObject p = null;
		
		p = sceneSprite.texture_list.get("quran_capture_1_1");
		// the other captions follow this one when it does not move sideways
		TextureObject caption_1_1 = p;
		if (p != null)
		{
			p.mScreenWidth = mScreenWidth;
			p.mScreenHeight = mScreenHeight;
			
			p.visible = translation_only ? false : true;
			if  (play_quran_mode == false)
				p.visible = false;

			// ph, mh, hh and mmh are computed here but not read later in this block.
			float ph = p.y + p.h * mScreenHeight;
			float mh = mScreenHeight;
			float hh = p.h * mScreenHeight;
			float mmh = mScreenHeight;
							
			if (display_translate)
			{
				TextureObject q = sceneSprite.texture_list.get("quran_translate");
				if  (q != null)
				{
					hh = q.h * mScreenHeight;
				}
			}
			
			float x = content_x;
			if (mScreenWidth <= mScreenHeight) // portrait
			{
				if ((show_banner_when_play_quran) && (auto_play_mode))
				{
					x = left_x;
					if ((show_banner_small_when_play_quran))
					{
						x = content_x;
					}
				}
				else
				{
					x = 0.0f;
				}
			}
			else // landscape
			{
				if ((show_banner_when_play_quran) && (auto_play_mode))
				{
					x = left_x + 0.01f;
					if ((show_banner_small_when_play_quran))
					{
						x = content_x + 0.02f;
					}
				}
				else
				{
					x = 0.05f;
				}
			}
			
			// Layout and the random entry animation are reset only when the target x differs from
			// the sprite's current x, for example after rotation or a banner mode change.
			// Otherwise the running animation is left untouched.
			if (p.x != (x * mScreenWidth)) 
			{
				float w = content_w * 0.4f;			
				float dx = 0;
				
				if (mScreenWidth <= mScreenHeight) // portrait
				{
					if (show_banner_when_play_quran && (auto_play_mode))
					{
						dx = left_x;
						w = 0.5f * (left_w);	
						if (show_banner_small_when_play_quran)
						{
							dx = content_x;
							w = 0.5f * (content_w);	
						}
					}
					else
					{
						dx = 0.0f;
						w = 0.5f;	
					}	
				}	
				else // landscape
				{
					if (show_banner_when_play_quran && (auto_play_mode))
					{
						dx = left_x + 0.01f;
						w = 0.5f * (left_w) - 0.01f;	
						if (show_banner_small_when_play_quran)
						{
							dx = content_x + 0.02f;
							w = 0.5f * (content_w) - 0.02f;	
						}
					}
					else
					{
						dx = 0.05f;
						w = 0.5f * 0.9f;	
					}
				}
		
				// x and w are scaled to pixels, but p.y and p.h are passed through unchanged, so
				// the vertical placement stays whatever the sprite already holds.
				p.convertTextToTriangleInfo(dx * mScreenWidth, p.y, w * mScreenWidth, p.h, p.s_x, p.s_y, p.s_w, p.s_h, p.color);
				
				Random r = new Random();
				// Picks the animation start height at random: top, middle or bottom of the screen.
				int dir = r.nextInt(3);
				switch (dir)
				{
					case 0: // 0
						p.yy = mScreenHeight * 0.0f;
						break;
						
					case 1: // 1
						p.yy = mScreenHeight * 0.5f;
						break;
						
					case 2: // 2
						p.yy = mScreenHeight * 1.0f;
				    	break;
				}
				
				float ddir = 60.0f;
				dir = r.nextInt(7);
				switch (dir)
				{
					case 0: // 0
						ddir = -30.0f;
						break;
						
					case 1: // 1
						ddir = -45.0f;
						break;
						
					case 2: // 2
						ddir = -15.0f;
						break;
						
					case 3: // 3
				    	ddir = 30.0f;
				    	break;	
				    	
				    case 4: // 4
				    	ddir = 45.0f;
				    	break;	
				    	
				    case 5: // 5
				    	ddir = 0.0f;
				    	break;	
				    	
				    case 6: // 6
				    	ddir = 60.0f;
				    	break;	
				}
				
				
				// Random horizontal start offset from -0.5 to 1.0 screen widths in steps of 0.1,
				// since nextInt(16) - 5 gives -5..10.
				p.xx = (new Random().nextInt(16) - 5) * mScreenWidth / 10.0f;
				p.hh = 0; 
				p.ww = 0;
				p.angle = 0;
				
				// A zero angle marks the straight entry. In that case xx is set to the sentinel
				// -0.5, which the later captions check for.
				if (ddir == 0)
					p.xx = -0.5f;
				
				p.o_x = new Random().nextInt(11) / 10.0f;
				// The result is ddir * 6 degrees in radians. For example, ddir = 30 gives 180
				// degrees, about 3.1416 radians.
				p.animated_angle = ddir * (float)Math.PI * 360.0f / 60.0f / 180.0f;
		
				p.move_lapse = 0;
				p.max_move_lapse = 0.85f;
			}
			
		}	

		p = sceneSprite.texture_list.get("quran_capture_1_2");
		if (p != null)
		{
			p.mScreenWidth = mScreenWidth;
			p.mScreenHeight = mScreenHeight;
			
			p.visible = translation_only ? false : true;
			if  (play_quran_mode == false)
				p.visible = false;
						
			float ph = p.y + p.h * mScreenHeight;
			float mh = mScreenHeight;
			float hh = p.h * mScreenHeight;
			float mmh = mScreenHeight;
			
			if (display_translate)
			{
				TextureObject q = sceneSprite.texture_list.get("quran_translate");
				if  (q != null)
				{
					hh = q.h * mScreenHeight;
				}
			}
			
			float x = content_x;
			if (mScreenWidth <= mScreenHeight) // portrait
			{
				if ((show_banner_when_play_quran) && (auto_play_mode))
				{
					x = left_x;
					if ((show_banner_small_when_play_quran))
					{
						x = content_x;
					}
				}
				else
				{
					x = 0.0f;
				}
			}
			else // landscape
			{
				if ((show_banner_when_play_quran) && (auto_play_mode))
				{
					x = left_x + 0.01f;
					if ((show_banner_small_when_play_quran))
					{
						x = content_x + 0.02f;
					}
				}
				else
				{
					x = 0.05f;
				}
			}
			
			if (p.x != (x * mScreenWidth)) 
			{	
				float w = content_w * 0.4f;			
				float dx = 0;
				
				if (mScreenWidth <= mScreenHeight) // portrait
				{
					if (show_banner_when_play_quran && (auto_play_mode))
					{
						dx = left_x;
						w = 0.5f * (left_w);	
						
						if (show_banner_small_when_play_quran)
						{
							dx = content_x;
							w = 0.5f * (content_w) ;	
						}
					}
					else
					{
						dx = 0.0f;
						w = 0.5f;	
					}
				}	
				else // landscape
				{
					if (show_banner_when_play_quran && (auto_play_mode))
					{
						w = 0.5f * (left_w) - 0.01f;	
						dx = left_x + 0.01f;
						if (show_banner_small_when_play_quran)
						{
							w = 0.5f * (content_w) - 0.02f;	
							dx = content_x + 0.02f;	
						}
					}
					else
					{
						dx = 0.05f;
						w = 0.5f * 0.9f;	
					}
				}
		
				p.convertTextToTriangleInfo(dx * mScreenWidth, p.y, w * mScreenWidth, p.h, p.s_x, p.s_y, p.s_w, p.s_h, p.color);
				Random r = new Random();
				int dir = r.nextInt(3);
				switch (dir)
				{
					case 0: // 0
						p.yy = mScreenHeight * 0.0f;
						break;
						
					case 1: // 1
						p.yy = mScreenHeight * 0.5f;
						break;
						
					case 2: // 2
						p.yy = mScreenHeight * 1.0f;
				    	break;
				}
	
				float ddir = 60.0f;
				dir = r.nextInt(7);
				switch (dir)
				{
					case 0: // 0
						ddir = -30.0f;
						break;
						
					case 1: // 1
						ddir = -45.0f;
						break;
						
					case 2: // 2
						ddir = -15.0f;
						break;
						
					case 3: // 3
				    	ddir = 30.0f;
				    	break;	
				    	
				    case 4: // 4
				    	ddir = 45.0f;
				    	break;	
				    	
				    case 5: // 5
				    	ddir = 0.0f;
				    	break;	
				    	
				    case 6: // 6
				    	ddir = 60.0f;
				    	break;	
				}
				
				
				p.xx = (new Random().nextInt(16) - 5) * mScreenWidth / 10.0f;
				p.hh = 0; 
				p.ww = 0;
				p.angle = 0;
				
				if (ddir == 0)
					p.xx = -0.5f;
				
				p.o_x = new Random().nextInt(11) / 10.0f;
				p.animated_angle = ddir * (float)Math.PI * 360.0f / 60.0f / 180.0f;
		
				// If caption 1_1 took the straight entry, this caption copies it so both lines
				// arrive together. This only works because 1_1 is processed first within this same
				// call.
				if ((caption_1_1 != null) && (caption_1_1.animated_angle == 0.0f) && (caption_1_1.xx == -0.5f))
				{
					p.animated_angle = 0.0f;
					p.xx = -0.5f;
				}
				
				
				p.move_lapse = 0;
				p.max_move_lapse = 0.85f;
			}
			
		}
		
		p = sceneSprite.texture_list.get("quran_capture_2_1");
		if (p != null)
		{
			p.mScreenWidth = mScreenWidth;
			p.mScreenHeight = mScreenHeight;

			p.visible = translation_only ? false : true;
			if  (play_quran_mode == false)
				p.visible = false;
			
			// The second-column captions are placed at the midpoint of the active area. For
			// example, without a banner in portrait, x = 0.5.
			float x = content_x + content_w / 2.0f;
			if (mScreenWidth <= mScreenHeight) // portrait
			{
				if ((show_banner_when_play_quran) && (auto_play_mode))
				{
					x = left_x + left_w / 2.0f;
					if ((show_banner_small_when_play_quran))
					{
						x = content_x + content_w / 2.0f; 
					}
				}
				else
				{
					x = 0.5f;
				}
			}
			else // landscape
			{
				if ((show_banner_when_play_quran) && (auto_play_mode))
				{
					x = left_x + left_w / 2.0f;
					if ((show_banner_small_when_play_quran))
					{
						x = content_x + content_w / 2.0f; 
					}
				}
				else
				{
					x = 0.5f;
				}
			}
			
			if ((p.x != (x * mScreenWidth))) 
			{
				float w = 0.5f * (content_w);			
				float dx = content_x + w;
				
				if (mScreenWidth <= mScreenHeight) // portrait
				{
					if (show_banner_when_play_quran && (auto_play_mode))
					{
						dx = left_x + left_w / 2.0f;
						w = 0.5f * (left_w);	
						
						if (show_banner_small_when_play_quran)
						{
							dx = content_x + content_w / 2.0f; 
							w = 0.5f * (content_w) ;	
						}
					}
					else
					{
						dx = 0.5f;
						w = 0.5f;	
					}
				}	
				else // landscape
				{
					if (show_banner_when_play_quran && (auto_play_mode))
					{
						w = 0.5f * (left_w) - 0.01f;	
						dx = left_x + left_w / 2.0f;
						if (show_banner_small_when_play_quran)
						{
							dx = content_x + content_w / 2.0f;
							w = 0.5f * (content_w) - 0.02f;	
						}
					}
					else
					{
						dx = 0.5f;
						w = 0.45f;	
					}
				}
				
				p.convertTextToTriangleInfo(dx * mScreenWidth, p.y, w * mScreenWidth, p.h, p.s_x, p.s_y, p.s_w, p.s_h, p.color);
				
				p.xx = (new Random().nextInt(16) - 5) * mScreenWidth / 10.0f;
				
				Random r = new Random();
				int dir = r.nextInt(3);
				switch (dir)
				{
					case 0: // 0
						p.yy = mScreenHeight * 0.0f;
						break;
						
					case 1: // 1
						p.yy = mScreenHeight * 0.5f;
						break;
						
					case 2: // 2
						p.yy = mScreenHeight * 1.0f;
				    	break;
				}
				
				float ddir = 60.0f;
				// Only six angle choices are used here, so 0 is never drawn. A straight entry for
				// these captions comes only from the caption 1_1 override below.
				dir = r.nextInt(6);
				switch (dir)
				{
					case 0: // 0
						ddir = -30.0f;
						break;
						
					case 1: // 1
						ddir = -45.0f;
						break;
						
					case 2: // 2
						ddir = -15.0f;
						break;
						
					case 3: // 3
				    	ddir = 30.0f;
				    	break;	
				    	
				    case 4: // 4
				    	ddir = 45.0f;
				    	break;	
				    	
				    case 5: // 5
				    	ddir = 60.0f;
				    	break;	
				}
				
				// This overwrites the xx value set just above, so only this second random draw
				// takes effect.
				p.xx = (new Random().nextInt(16) - 5) * mScreenWidth / 10.0f; 
				p.angle = 0;
				p.animated_angle = ddir * (float)Math.PI * 360.0f / 60.0f / 180.0f;
				p.hh = 0; 
				p.ww = 0;
				
				// This follows caption 1_1's straight entry, but with xx = 1.0 these captions
				// start from the opposite side.
				if ((caption_1_1 != null) && (caption_1_1.animated_angle == 0.0f) && (caption_1_1.xx == -0.5f))
				{
					p.animated_angle = 0.0f;
					p.xx = 1.0f;
				}
				
				p.o_x = new Random().nextInt(11) / 10.0f;
				
				p.move_lapse = 0;
				p.max_move_lapse = 0.85f;
			}
			
		}
	
		p = sceneSprite.texture_list.get("quran_capture_2_2");
		if (p != null)
		{
			float x = content_x + content_w / 2.0f;
			
			if (mScreenWidth <= mScreenHeight) // portrait
			{
				if ((show_banner_when_play_quran) && (auto_play_mode))
				{
					x = left_x + left_w / 2.0f;
					if ((show_banner_small_when_play_quran))
					{
						x = content_x + content_w / 2.0f; 
					}
				}
				else
				{
					x = 0.5f;
				}
			}
			else // landscape
			{
				if ((show_banner_when_play_quran) && (auto_play_mode))
				{
					x = left_x + left_w / 2.0f;
					if ((show_banner_small_when_play_quran))
					{
						x = content_x + content_w / 2.0f; 
					}
				}
				else
				{
					x = 0.5f;
				}
			}
			
			p.mScreenWidth = mScreenWidth;
			p.mScreenHeight = mScreenHeight;
			
			p.visible = translation_only ? false : true;
			if  (play_quran_mode == false)
				p.visible = false;
			
			if (p.x != (x * mScreenWidth))  
			{	
				float w = 0.5f * (content_w);			
				float dx = content_x + w;

				if (mScreenWidth <= mScreenHeight) // portrait
				{
					if (show_banner_when_play_quran && (auto_play_mode))
					{
						dx = left_x + left_w / 2.0f;
						w = 0.5f * (left_w);	
						
						if (show_banner_small_when_play_quran)
						{
							dx = content_x + content_w / 2.0f; 
							w = 0.5f * (content_w) ;	
						}
					}
					else
					{
						dx = 0.5f;
						w = 0.5f;	
					}
				}	
				else // landscape
				{
					if (show_banner_when_play_quran && (auto_play_mode))
					{
						w = 0.5f * (left_w) - 0.01f; 
						dx = left_x + left_w / 2.0f;
						if (show_banner_small_when_play_quran)
						{
							dx = content_x + content_w / 2.0f;
							w = 0.5f * (content_w) - 0.02f;	
						}
					}
					else
					{
						dx = 0.5f;
						w = 0.45f;	
					}
				}				
				
				p.convertTextToTriangleInfo(dx * mScreenWidth, p.y, w * mScreenWidth, p.h, p.s_x, p.s_y, p.s_w, p.s_h, p.color);				
	
				p.xx = (new Random().nextInt(16) - 5) * mScreenWidth / 10.0f; 
				
				Random r = new Random();
				int dir = r.nextInt(3);
				switch (dir)
				{
					case 0: // 0
						p.yy = mScreenHeight * 0.0f;
						break;
						
					case 1: // 1
						p.yy = mScreenHeight * 0.5f;
						break;
						
					case 2: // 2
						p.yy = mScreenHeight * 1.0f;
				    	break;
				}
				
				float ddir = 60.0f;
				dir = r.nextInt(6);
				switch (dir)
				{
					case 0: // 0
						ddir = -30.0f;
						break;
						
					case 1: // 1
						ddir = -45.0f;
						break;
						
					case 2: // 2
						ddir = -15.0f;
						break;
						
					case 3: // 3
				    	ddir = 30.0f;
				    	break;	
				    	
				    case 4: // 4
				    	ddir = 45.0f;
				    	break;	
				    	
				    case 5: // 5
				    	ddir = 60.0f;
				    	break;	
				}
				
				p.xx = (new Random().nextInt(16) - 5) * mScreenWidth / 10.0f; 
				p.angle = 0;
				p.animated_angle = ddir * (float)Math.PI * 360.0f / 60.0f / 180.0f;
				p.hh = 0; 
				p.ww = 0;
				
				if ((caption_1_1 != null) && (caption_1_1.animated_angle == 0.0f) && (caption_1_1.xx == -0.5f))
				{
					p.animated_angle = 0.0f;
					p.xx = 1.0f;
				}
				
				p.o_x = new Random().nextInt(11) / 10.0f;
				
				p.move_lapse = 0;
				p.max_move_lapse = 0.85f;
			}
			
		}
	
		p = sceneSprite.texture_list.get("quran_translate");
		if (p != null)
		{ 
			p.visible = display_translate;
			if  (play_quran_mode == false)
				p.visible = false;
						
			p.mScreenWidth = mScreenWidth;
			p.mScreenHeight = mScreenHeight;
		}
			
		p = sceneSprite.texture_list.get("delay_info");
		if (p != null)
		{ 
			p.mScreenWidth = mScreenWidth;
			p.mScreenHeight = mScreenHeight;
			
			// This value is immediately replaced by quran_start_playing, so delay_enabled does not
			// affect visibility.
			p.visible = delay_enabled;
						
			p.visible = quran_start_playing;
			if ((quran_start_playing) && (play_quran_mode == false))
				p.visible = false;
			
			if (clock_square_backgnd)
			{
				// Selects the atlas sub-rectangle in pixels and normalises it by the texture size.
				// s_w and s_h are the far edges, not sizes.
				p.s_x = 50.0f / p.s_width;
				p.s_y = 156.0f / p.s_height;
				p.s_w = p.s_x + 153.0f / p.s_width;
				p.s_h = p.s_y + 140.0f / p.s_height;
			}
			else
			{
				p.s_x = 23.0f / p.s_width;
				p.s_y = 129.0f / p.s_height;
				p.s_w = p.s_x + 207.0f / p.s_width;
				p.s_h = p.s_y + 194.0f / p.s_height;
			}	
			
			// The counter box is square in physical size, being derived from get_pixel at the same
			// 0.12 factor for width and height. It is pinned to the top-left corner unless play
			// mode moves it to fixed fractions.
			float h = get_pixel(0.12f) * 1.025f / mScreenHeight;		
			float x = get_pixel(0.008f) / mScreenWidth;
			float y = 1 - (get_pixel(0.0025f) / mScreenHeight + h);
			float w = get_pixel(0.12f) / mScreenWidth;
			
			if (play_quran_mode) {
				x = 0.116960004f;
				y = 0.01f;
			}
			
			p.convertTextToTriangleInfo(x * mScreenWidth, y * mScreenHeight, w * mScreenWidth, h * mScreenHeight, p.s_x, p.s_y, p.s_w, p.s_h, p.color);		
			TextObject label = tm.getObject("delay_info_label");
			if (label != null)
			{
				label.visible = p.visible;
				
				// The label is inset 15% on each side horizontally and 19% from the top, and is
				// 60% of the box height.
				float k = 0.30f;
				label.x = x + w * k / 2.0f;
				label.y = y + 0.38f * h / 2.0f;
				label.w = w - w * k;
				label.h = h - 0.4f * h;
				
				label.color = new float[]{0.95f, 0.95f, 0.95f, 0.95f};
				
				// Shows whole seconds truncated toward zero, so for example 2.9 displays as "2".
				tm.putText("delay_info_label", String.format("%d", (int)play_duration));
			}
		}
		
		p = sceneSprite.texture_list.get("numeric");
		if (p != null)
		{
			float x = num_x - 0.0075f - num_w * 0.1f;
			// If the end marker sits near the left edge, the landscape shift is dropped so the
			// number stays on screen.
			if (num_xx < 0.05f)
				x = num_x;
			
			p.visible = translation_only ? false : true;
			if  (play_quran_mode == false)
				p.visible = false;
		
			if (verseID <= 0)
				p.visible = false;
			
			float _x = num_x * mScreenWidth;
			if (mScreenWidth > mScreenHeight)
			{
				_x = x * mScreenWidth;
			}	
			
			// The number is relaid out when its x changes or the screen size changes. Otherwise it
			// keeps its animation state.
			if ((p.x != _x) || (p.mScreenWidth != mScreenWidth) || (p.mScreenHeight != mScreenHeight))
			{
				p.mScreenWidth = mScreenWidth;
				p.mScreenHeight = mScreenHeight;
		
				if (mScreenWidth > mScreenHeight)
				{
					// The landscape box grows by 0.015 of width. Height grows by the same physical
					// amount, scaled by the aspect ratio, and y is shifted up by half of that so
					// the box stays centred.
					float y = num_y - mScreenWidth / mScreenHeight * 0.015f / 2.0f;
					float w = num_w + 0.015f;
					float h = num_h + 0.015f * (mScreenWidth / mScreenHeight);
					p.convertTextToTriangleInfo(x * mScreenWidth, y * mScreenHeight, w * mScreenWidth, h * mScreenHeight, p.s_x, p.s_y, p.s_w, p.s_h, p.color);
				}
				else
				{
					p.convertTextToTriangleInfo(num_x * mScreenWidth, num_y * mScreenHeight, num_w * mScreenWidth, num_h * mScreenHeight, p.s_x, p.s_y, p.s_w, p.s_h, p.color);
				}

				p.angle = 0;
				p.animated_angle = 4.712389f; // 270 degrees
				p.hh = 0; 
				p.ww = 0;
				
				p.o_x = new Random().nextInt(11) / 10.0f;
				
				p.xx = new Random().nextInt(11) / 10.0f;
				p.yy = new Random().nextInt(11) / 10.0f;
				
				p.move_lapse = 0;
				p.max_move_lapse = 0.85f;
			}
		}
		
		p = sceneSprite.texture_list.get("end");
		if (p != null)
		{
			p.mScreenWidth = mScreenWidth;
			p.mScreenHeight = mScreenHeight;
			
			if (clock_square_backgnd)
			{
				p.s_x = 50.0f / p.s_width;
				p.s_y = 156.0f / p.s_height;
				p.s_w = p.s_x + 153.0f / p.s_width;
				p.s_h = p.s_y + 140.0f / p.s_height;
			}
			else
			{
				p.s_x = 23.0f / p.s_width;
				p.s_y = 129.0f / p.s_height;
				p.s_w = p.s_x + 207.0f / p.s_width;
				p.s_h = p.s_y + 194.0f / p.s_height;
			}				
			
			p.visible = translation_only ? false : true;
			if  (play_quran_mode == false)
				p.visible = false;
			
			if (verseID <= 0)
				p.visible = false;
			
			if (mScreenWidth > mScreenHeight)
			{
				float x = num_x - 0.0075f - num_w * 0.1f;
				if (num_xx < 0.05f)
					x = num_x;
				
				float h = num_hh + mScreenWidth / mScreenHeight * 0.015f;
				// In landscape the end marker is centred horizontally on the enlarged number box.
				// It is also centred vertically against that box's padded height.
				p.convertTextToTriangleInfo((x + (num_w + 0.015f) / 2f - (num_ww + 0.015f) / 2f) * mScreenWidth, 
											(num_y - mScreenWidth / mScreenHeight * 0.015f / 2f - (h - (num_h + 0.015f * (mScreenWidth / mScreenHeight))) / 2f) * mScreenHeight, 
						(num_ww + 0.015f) * mScreenWidth, h * mScreenHeight, p.s_x, p.s_y, p.s_w, p.s_h, new float[]{0.75f, 0.75f, 0.75f, 0.8f});
			}
			else
			{			
				p.convertTextToTriangleInfo(num_xx * mScreenWidth, num_yy * mScreenHeight, num_ww * mScreenWidth, num_hh * mScreenHeight, p.s_x, p.s_y, p.s_w, p.s_h, new float[]{0.75f, 0.75f, 0.75f, 0.8f});
			}	
		}	

		p = sceneSprite.texture_list.get("border_left");
		if (p != null)
		{ 
			p.visible = quran_start_playing;
			if ((quran_start_playing) && (play_quran_mode == false))
				p.visible = false;
				
			p.mScreenWidth = mScreenWidth;
			p.mScreenHeight = mScreenHeight;
			
			float w = get_pixel(0.2f) / mScreenWidth;
			float ww = get_pixel(0.1f) / mScreenWidth;
			
			float x = w;	
			// y is already in pixels here, while x, w and h are fractions converted below.
			float y = 0.01f * mScreenHeight;		
			w = ww;
			float h = get_pixel(0.12f) / mScreenHeight;
			
			if (mScreenWidth > mScreenHeight) // landscape
			{
				x = get_pixel(0.35f) / mScreenWidth;
			}	
			
			x = x * mScreenWidth;
			w = w * mScreenWidth;
			h = h * mScreenHeight;
														
			p.convertTextToTriangleInfo(x, y, w, h, p.s_x, p.s_y, p.s_w, p.s_h, p.color);
		}
		
		p = sceneSprite.texture_list.get("border_right");
		if (p != null)
		{ 
			p.visible = quran_start_playing;
			if ((quran_start_playing) && (play_quran_mode == false))
				p.visible = false;
				
			p.mScreenWidth = mScreenWidth;
			p.mScreenHeight = mScreenHeight;
			
			// The right border mirrors the left one, measured back from the right edge with larger
			// offsets in landscape.
			float x = 1 - get_pixel(0.3f) / mScreenWidth;
			float ww = get_pixel(0.1f) / mScreenWidth;
			
			float y = 0.01f * mScreenHeight;		
			float w = ww;
			float h = get_pixel(0.12f) / mScreenHeight;
			
			if (mScreenWidth > mScreenHeight) // landscape
			{
				x = 1 - get_pixel(0.45f) / mScreenWidth;
			}	
			
			x = x * mScreenWidth;
			w = w * mScreenWidth;
			h = h * mScreenHeight;
													
			p.convertTextToTriangleInfo(x, y, w, h, p.s_x, p.s_y, p.s_w, p.s_h, p.color);
		}
		
	}
}
