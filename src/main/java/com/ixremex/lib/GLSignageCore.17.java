package com.ixremex.lib;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;

import com.bravivex.lib.BitmapTexture;
import com.bravivex.lib.GLRenderer;
import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.TextObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Renderer that builds a composite section image, saves it as section.png and registers it as a
 * texture, plus the textures and text objects of a ticket prompt and keypad.
 */
public class GLSignageCore  extends GLRenderer {

	public JSONArray sectionArray = null;
	public JSONArray sp_array = null;
	float section_h = 0.0f;
	float section_w = 0.0f;

	/**
	 * b_lock must be true when other threads may be reading bitmap_list; pass false only when the
	 * caller already holds _mutex, or locking it again would be repeated.
	 */
	public void gen_section_image(boolean b_lock){
		 int w =1080, h=720;
         Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		 
		 Paint paint = new Paint();
		 paint.setAntiAlias(true);
		 paint.setColor(Color.rgb(255, 255, 255));
		 Canvas c = new Canvas(bmp);
		 
		 int i_W=100,i_dim=100;
		 
		 // Each section gets a 100-pixel-wide slot in one row, so the 1080-pixel canvas holds at
		 // most ten before later labels fall off the right edge; sectionArray must be non-null.
		 for(int i=0; i<sectionArray.length(); i++){
			  try {
				  JSONObject obj = sectionArray.getJSONObject(i);
				  String str = obj.optString("section").toUpperCase();

				  Bitmap bmp_sec = Bitmap.createBitmap(i_W, i_dim, Bitmap.Config.ARGB_8888);
				  Canvas c_sec = new Canvas(bmp_sec);
				  
				  Path arc_path = new Path();
				  
				  Paint t_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				  t_paint.setStyle(Paint.Style.FILL_AND_STROKE);
		          t_paint.setColor(Color.WHITE);
		          t_paint.setTypeface(Typeface.create("Arial",Typeface.BOLD));
		          t_paint.setShadowLayer(5f, 2f, 2f, Color.rgb(15,15,15));
		          float ftextsize = 28.0f;
		          Rect rect = new Rect();
		          
		          // shrink the font until the label fits along the arc
		          while(ftextsize >= 6.0f){
		        	  t_paint.setTextSize(ftextsize);
		        	  t_paint.getTextBounds(str, 0, str.length(), rect);
		        	  
		        	  // The limit is half the circumference of a circle of diameter i_dim, about
		        	  // 157 pixels for i_dim 100, although the path radius is 30. If nothing fits,
		        	  // the loop ends with text size 5.5.
		        	  if(rect.width() < (Math.PI * i_dim / 2.0)){
		        		  break;
		        	  }
		        	  ftextsize -= 0.5f;
		          }
		          
		          arc_path.addCircle(i_W / 2.0f, i_dim / 2.0f, 30.0f, Path.Direction.CW);
				  
				  // upside down so the text runs along the lower half of the circle
				  c_sec.save();
		          // Math.round on an int changes nothing; the pivot is the slot centre, (50, 50).
		          c_sec.rotate(180.0f, Math.round(i_W)/2.0f, Math.round(i_dim)/2.0f);
				  c_sec.drawTextOnPath(str, arc_path, 0.0f, 0.0f, t_paint);
				  c_sec.restore();
				  int i_xsec = (int)(i * i_W);
				  c.drawBitmap(bmp_sec, i_xsec, 2.0f, paint);
				  bmp_sec.recycle();
				  
				  // The slot rectangle is written back into the JSON entry so later code can find
				  // where this section sits in section.png.
				  obj.put("x", i_xsec);
				  obj.put("y", 2);
				  obj.put("w", i_W);
				  obj.put("h", i_dim);
				   
			 }catch(JSONException ex){
				 
			  }
			  
		 }
		 
		 // Thumbnail rows start 6 pixels below the section labels, at y 106.
		 int i_lncnt=0,i_ypos=i_dim+6;
		 // From here i_W and i_dim describe the 75-pixel thumbnails, not the section slots.
		 i_W=75; i_dim=75;
		 if(sp_array != null){
			 for(int i=0; i<sp_array.length(); i++){
				  try {
					  JSONObject obj = sp_array.getJSONObject(i);
					  String str_file = obj.optString("file");
					  
					  File fl = new File(str_file);
					  // Entries whose file is missing draw nothing and do not advance i_lncnt, but
					  // still count toward the row break below, which uses i rather than i_lncnt.
					  if(fl.exists()){
						  String abs_path = fl.getAbsolutePath();
						  // decodeFile can return null for a file that is not an image; the crop
						  // below then has no source.
						  Bitmap bmp_tmp = BitmapFactory.decodeFile(abs_path);
						  
						  Bitmap tmp_bmp = null;
						  
						  // upper half of the source image
						  tmp_bmp = getBitmapAt(bmp_tmp, 0, 0, 200, 200);
						  
						  tmp_bmp = scaleBitmap(tmp_bmp, i_W, i_dim);
						  
						  // Each entry takes a 150-pixel cell: two 75-pixel halves side by side,
						  // so seven cells fill 1050 of the 1080 pixels.
						  int i_xpos = i_lncnt * 150; 
						  c.drawBitmap(tmp_bmp, i_xpos, i_ypos, paint);
						  tmp_bmp.recycle();
						  
						  Log.d("actif", "gen_image: docid1:"+obj.optString("docid1") + " docid2:"+obj.optString("docid2"));
						  
						  // The drawn position of each half is stored in the entry under docid1_
						  // and docid2_ keys for later lookup.
						  obj.put("docid1_x", i_xpos);
						  obj.put("docid1_y", i_ypos);
						  obj.put("docid1_w", i_W);
						  obj.put("docid1_h", i_dim);
						  
						  // lower half of the source image
						  tmp_bmp = getBitmapAt(bmp_tmp, 0, 200, 200, 200);
						  
						  tmp_bmp = scaleBitmap(tmp_bmp, i_W, i_dim);

						  // The second half sits right beside the first, e.g. cell 2 puts halves
						  // at x 300 and 375.
						  i_xpos += i_W; 
						  c.drawBitmap(tmp_bmp, i_xpos, i_ypos, paint);
						  tmp_bmp.recycle();

						  obj.put("docid2_x", i_xpos);
						  obj.put("docid2_y", i_ypos);
						  obj.put("docid2_w", i_W);
						  obj.put("docid2_h", i_dim);
						  
						  i_lncnt++;
						  
						  // seven entries per row
						  if((i+1)%7 == 0 ){
							  // Each new row moves down by the thumbnail height plus one pixel, 76
							  // pixels.
							  i_ypos += i_dim+1;
							  i_lncnt = 0;
						  }
					  }
					  
				 }catch(JSONException ex){
					 
				  }
				  
			 }
		 }
		 
       
        // The output height ends 102 pixels below the last row start, room for one 75-pixel row
        // plus margin. Example: eight present entries give rows at 106 and 182, so the height is
        // 284.
        i_ypos += 102;
        section_h = i_ypos;
  		section_w = 1080.0f;
  		
  		// Only the top section_h pixels of the 1080x720 working bitmap are kept; anything drawn
  		// below is cropped, and a height above 720 leaves blank space.
  		Bitmap out_bmp = Bitmap.createBitmap((int)section_w, (int)section_h, Bitmap.Config.ARGB_8888);
          
 		paint = new Paint();
 		 paint.setAntiAlias(true);
 		 paint.setColor(Color.rgb(255, 255, 255));
 		 c = new Canvas(out_bmp);
 		 c.drawBitmap(bmp, 0.0f, 0.0f, paint);
 		 // The working bitmap is recycled only after it has been copied into out_bmp.
 		 bmp.recycle();
          
          Log.d("section", "h:"+i_ypos);
          File ext_file = BravivexApplication.get_external_path();
          File out_file_name = new File(ext_file, "section.png");
          FileOutputStream fs = null;
          
          try {
			  fs = new FileOutputStream(out_file_name);
			  // PNG is lossless, so the quality value 100 has no effect.
			  out_bmp.compress(Bitmap.CompressFormat.PNG, 100, fs);
			  fs.flush();
			  // If compress or flush throws, the stream stays open and out_bmp is not recycled;
			  // the failure is otherwise ignored and the texture is still registered.
			  fs.close();
			  out_bmp.recycle();
		  }catch(IOException e){
		  }
          
          // The texture refers to section.png by name only, so the file written above must exist
          // before it is loaded. It starts hidden.
          BitmapTexture bmptt = new BitmapTexture(null, "");
      	    bmptt.mode = 5;
  		    bmptt.z_order = 0;
  		    bmptt.visible = false;
  		    bmptt.texture_index = 0; 
  			bmptt.resource_file = false;
  			bmptt.filename = "section.png";
  			bmptt.ServiceID = "aseed_section";
  			bmptt.touch_filtered = false;
  			
  			if(b_lock){
            	_mutex.lock();
            }
  			
  			// bitmap_list is shared with the render side, which is why this add is guarded by
  			// _mutex when b_lock is set.
  			this.bitmap_list.add(bmptt);
  			
  			if(b_lock){
            	_mutex.unlock();
            }
		
	}
	
	/**
	 * Adds the prompt background, yes/no buttons, title and a keypad of delete plus digits 0-9,
	 * all hidden textures with visible labels, and all at the same placeholder position. Nothing
	 * here takes _mutex, so callers must hold it or call this before rendering starts.
	 */
	public void gen_prompt_interface(){
		// Z-order layers: background at 5, button faces and title at 6, button labels at 7, so
		// labels draw above their faces.
		int i_face = 5;
		int i_zface = 6;
		int i_textface = 7;
		int i_mdrfoff = 6;
		BitmapTexture bmpt = new BitmapTexture(null,"");
		bmpt.s_x = 405.0f;
   		bmpt.s_y = 1400.0f;
   		bmpt.s_w = 600.0f;
   		bmpt.s_h = 400.0f;
   		// color and color2 are RGBA in 0..1; the keypad entries below set only color.
   		bmpt.color = new float[]{0.0f, 0.0f, 1.0f, 0.85f};
   		bmpt.color2 = new float[]{0.0f, 1.0f, 1.0f, 0.85f};
   		bmpt.resource_file = false;
   		bmpt.filename = "venue_location.png";
   		bmpt.ServiceID = "prompt_backgnd";
   		bmpt.touch_filtered = true;
   		bmpt.mode = 5;
   		bmpt.visible = false;
   		bmpt.texture_index = 0; 
   		bmpt.z_order = i_face;
   		this.bitmap_list.add(bmpt);
   		
   		bmpt = new BitmapTexture(null,"");
   		bmpt.s_x = 23.0f;
   		bmpt.s_y = 129.0f;
   		bmpt.s_w = 205.0f;
   		bmpt.s_h = 192f;
   		bmpt.color = new float[]{0.0f, 1.0f, 0.0f, 0.88f};
   		bmpt.color2 = new float[]{0.0f, 0.95f, 0.15f, 0.88f};
   		bmpt.mode = 3;
   		bmpt.z_order = i_mdrfoff;
   		bmpt.texture_index = 0;
   		bmpt.touch_filtered = true;
   		bmpt.visible = false;
   		bmpt.ServiceID = "yes_backgnd";
   		this.bitmap_list.add(bmpt);
   		
   		bmpt = new BitmapTexture(null,"");
   		bmpt.s_x = 23.0f;
   		bmpt.s_y = 129.0f;
   		bmpt.s_w = 205.0f;
   		bmpt.s_h = 192.0f;
   		bmpt.color = new float[]{1.0f, 0.0f, 0.0f, 0.88f};
   		bmpt.color2 = new float[]{0.95f, 0.15f, 0.0f, 0.88f};
   		bmpt.mode = 3;
   		bmpt.z_order = i_mdrfoff;
   		bmpt.texture_index = 0;
   		bmpt.touch_filtered = true;
   		bmpt.visible = false;
   		bmpt.ServiceID = "no_backgnd";
   		this.bitmap_list.add(bmpt);
   		
   		// The title shares the button layer and is visible even though the background is hidden.
   		TextObject txto = new TextObject("Print Ticket?", new float[]{1.0f,1.0f,1.0f,1.0f});
	   			txto.z_order = i_zface;
	   			txto.visible = true;
	   			this.tm.addText("prompt_title", txto);
		   			
   		txto = new TextObject("Yes", new float[]{1.0f,1.0f,1.0f,1.0f});
	   			txto.z_order = i_textface;
	   			txto.visible = true;
	   			this.tm.addText("prompt_yes", txto);
		   			
	   	txto = new TextObject("No", new float[]{1.0f,1.0f,1.0f,1.0f});
	   			txto.z_order = i_textface;
	   			txto.visible = true;
	   			this.tm.addText("prompt_no", txto);
	   			
	   	// keypad: delete key and digits 0-9
	   	bmpt = new BitmapTexture(null,"");
   		bmpt.s_x = 23.0f;
   		bmpt.s_y = 129.0f;
   		bmpt.s_w = 205.0f;
   		bmpt.s_h = 192f;
   		bmpt.color = new float[]{1.0f, 0.0f, 0.0f, 1.0f};
   		bmpt.mode = 3;
   		bmpt.z_order = i_mdrfoff;
   		bmpt.texture_index = 0;
   		bmpt.touch_filtered = true;
   		bmpt.visible = false;
   		bmpt.ServiceID = "del_backgnd";
   		this.bitmap_list.add(bmpt);
	   			
	   	txto = new TextObject("<", new float[]{0.0f, 0.0f, 0.0f, 1.0f});
	   			txto.z_order = i_textface;
	   			txto.visible = true;
	   			// Each keypad label is added under the same ServiceID as its background texture,
	   			// which keeps a key's face and label paired by name.
	   			this.tm.addText("del_backgnd", txto);
	   	
	   	bmpt = new BitmapTexture(null,"");
   		bmpt.s_x = 23.0f;
   		bmpt.s_y = 129.0f;
   		bmpt.s_w = 205.0f;
   		bmpt.s_h = 192f;
   		bmpt.color = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
   		bmpt.mode = 3;
   		bmpt.z_order = i_mdrfoff;
   		bmpt.texture_index = 0;
   		bmpt.touch_filtered = true;
   		bmpt.visible = false;
   		bmpt.ServiceID = "0_backgnd";
   		this.bitmap_list.add(bmpt);
	   			
	   	txto = new TextObject("0", new float[]{1.0f, 0.0f, 0.0f, 1.0f});
	   			txto.z_order = i_textface;
	   			txto.visible = true;
	   			this.tm.addText("0_backgnd", txto);
	   			
	   	bmpt = new BitmapTexture(null,"");
   		bmpt.s_x = 23.0f;
   		bmpt.s_y = 129.0f;
   		bmpt.s_w = 205.0f;
   		bmpt.s_h = 192f;
   		bmpt.color = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
   		bmpt.mode = 3;
   		bmpt.z_order = i_mdrfoff;
   		bmpt.texture_index = 0;
   		bmpt.touch_filtered = true;
   		bmpt.visible = false;
   		bmpt.ServiceID = "1_backgnd";
   		this.bitmap_list.add(bmpt);
	   			
	   	txto = new TextObject("1", new float[]{1.0f, 0.0f, 0.0f, 1.0f});
	   			txto.z_order = i_textface;
	   			txto.visible = true;
	   			this.tm.addText("1_backgnd", txto);
	   			
	   	bmpt = new BitmapTexture(null,"");
   		bmpt.s_x = 23.0f;
   		bmpt.s_y = 129.0f;
   		bmpt.s_w = 205.0f;
   		bmpt.s_h = 192f;
   		bmpt.color = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
   		bmpt.mode = 3;
   		bmpt.z_order = i_mdrfoff;
   		bmpt.texture_index = 0;
   		bmpt.touch_filtered = true;
   		bmpt.visible = false;
   		bmpt.ServiceID = "2_backgnd";
   		this.bitmap_list.add(bmpt);
	   			
	   	txto = new TextObject("2", new float[]{1.0f, 0.0f, 0.0f, 1.0f});
	   			txto.z_order = i_textface;
	   			txto.visible = true;
	   			this.tm.addText("2_backgnd", txto);
	   			
	   	bmpt = new BitmapTexture(null,"");
   		bmpt.s_x = 23.0f;
   		bmpt.s_y = 129.0f;
   		bmpt.s_w = 205.0f;
   		bmpt.s_h = 192f;
   		bmpt.color = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
   		bmpt.mode = 3;
   		bmpt.z_order = i_mdrfoff;
   		bmpt.texture_index = 0;
   		bmpt.touch_filtered = true;
   		bmpt.visible = false;
   		bmpt.ServiceID = "3_backgnd";
   		this.bitmap_list.add(bmpt);
	   			
	   	txto = new TextObject("3", new float[]{1.0f, 0.0f, 0.0f, 1.0f});
	   			txto.z_order = i_textface;
	   			txto.visible = true;
	   			this.tm.addText("3_backgnd", txto);
	   			
	   	bmpt = new BitmapTexture(null,"");
   		bmpt.s_x = 23.0f;
   		bmpt.s_y = 129.0f;
   		bmpt.s_w = 205.0f;
   		bmpt.s_h = 192f;
   		bmpt.color = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
   		bmpt.mode = 3;
   		bmpt.z_order = i_mdrfoff;
   		bmpt.texture_index = 0;
   		bmpt.touch_filtered = true;
   		bmpt.visible = false;
   		bmpt.ServiceID = "4_backgnd";
   		this.bitmap_list.add(bmpt);
	   			
	   	txto = new TextObject("4", new float[]{1.0f, 0.0f, 0.0f, 1.0f});
	   			txto.z_order = i_textface;
	   			txto.visible = true;
	   			this.tm.addText("4_backgnd", txto);
	   			
	   	bmpt = new BitmapTexture(null,"");
   		bmpt.s_x = 23.0f;
   		bmpt.s_y = 129.0f;
   		bmpt.s_w = 205.0f;
   		bmpt.s_h = 192f;
   		bmpt.color = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
   		bmpt.mode = 3;
   		bmpt.z_order = i_mdrfoff;
   		bmpt.texture_index = 0;
   		bmpt.touch_filtered = true;
   		bmpt.visible = false;
   		bmpt.ServiceID = "5_backgnd";
   		this.bitmap_list.add(bmpt);
	   			
	   	txto = new TextObject("5", new float[]{1.0f, 0.0f, 0.0f, 1.0f});
	   			txto.z_order = i_textface;
	   			txto.visible = true;
	   			this.tm.addText("5_backgnd", txto);
	   			
	   	bmpt = new BitmapTexture(null,"");
   		bmpt.s_x = 23.0f;
   		bmpt.s_y = 129.0f;
   		bmpt.s_w = 205.0f;
   		bmpt.s_h = 192f;
   		bmpt.color = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
   		bmpt.mode = 3;
   		bmpt.z_order = i_mdrfoff;
   		bmpt.texture_index = 0;
   		bmpt.touch_filtered = true;
   		bmpt.visible = false;
   		bmpt.ServiceID = "6_backgnd";
   		this.bitmap_list.add(bmpt);
	   			
	   	txto = new TextObject("6", new float[]{1.0f, 0.0f, 0.0f, 1.0f});
	   			txto.z_order = i_textface;
	   			txto.visible = true;
	   			this.tm.addText("6_backgnd", txto);
	   			
	   	bmpt = new BitmapTexture(null,"");
   		bmpt.s_x = 23.0f;
   		bmpt.s_y = 129.0f;
   		bmpt.s_w = 205.0f;
   		bmpt.s_h = 192.0f;
   		bmpt.color = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
   		bmpt.mode = 3;
   		bmpt.z_order = i_mdrfoff;
   		bmpt.texture_index = 0;
   		bmpt.touch_filtered = true;
   		bmpt.visible = false;
   		bmpt.ServiceID = "7_backgnd";
   		this.bitmap_list.add(bmpt);
	   			
	   	txto = new TextObject("7", new float[]{1.0f, 0.0f, 0.0f, 1.0f});
	   			txto.z_order = i_textface;
	   			txto.visible = true;
	   			this.tm.addText("7_backgnd", txto);
	   			
	   		bmpt = new BitmapTexture(null,"");
	   		bmpt.s_x = 23.0f;
	   		bmpt.s_y = 129.0f;
	   		bmpt.s_w = 205.0f;
	   		bmpt.s_h = 192f;
	   		bmpt.color = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
	   		bmpt.mode = 3;
	   		bmpt.z_order = i_mdrfoff;
	   		bmpt.texture_index = 0;
	   		bmpt.touch_filtered = true;
	   		bmpt.visible = false;
	   		bmpt.ServiceID = "8_backgnd";
	   		this.bitmap_list.add(bmpt);
		   			
		   	txto = new TextObject("8", new float[]{1.0f, 0.0f, 0.0f, 1.0f});
		   			txto.z_order = i_textface;
		   			txto.visible = true;
		   			this.tm.addText("8_backgnd", txto);
		   			
		   		bmpt = new BitmapTexture(null,"");
		   		bmpt.s_x = 23.0f;
		   		bmpt.s_y = 129.0f;
		   		bmpt.s_w = 205.0f;
		   		bmpt.s_h = 192.0f;
		   		bmpt.color = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
		   		bmpt.mode = 3;
		   		bmpt.z_order = i_mdrfoff;
		   		bmpt.texture_index = 0;
		   		bmpt.touch_filtered = true;
		   		bmpt.visible = false;
		   		bmpt.ServiceID = "9_backgnd";
		   		this.bitmap_list.add(bmpt);
			   			
			   	txto = new TextObject("9", new float[]{1.0f, 0.0f, 0.0f, 1.0f});
			   			txto.z_order = i_textface;
			   			txto.visible = true;
			   			this.tm.addText("9_backgnd", txto);
		   			
   		
	}

}
