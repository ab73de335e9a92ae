package bravivex.waktusolat.com;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.bravivex.lib.baseScroller;
import com.ixremex.lib.ViewImageFull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import org.json.JSONObject;

public class MyCafeFront extends baseScroller{

	public View hadithoftheday = null;
	public int viewWidth = 100;
	private int row_index = 0;
	
	void insertHadith(JSONObject jo) {
		String sTitle;
		int max,i;
		
		LinearLayout buttons = (LinearLayout)TitleView.findViewById(R.id.event_list_buttons0);
		
		// Only one hadith card is kept: the previous one is removed before a new one is built, so
		// repeated calls replace rather than stack.
		if (hadithoftheday != null)
			buttons.removeView(hadithoftheday);
			
		LayoutInflater inflater = 
        (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflate the Layout
        hadithoftheday = inflater.inflate(R.layout.recurring_event, null);
       
        // Card is three view widths wide; with the default viewWidth of 100 that is 300 pixels.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(viewWidth*3,ViewGroup.LayoutParams.WRAP_CONTENT);
        
        hadithoftheday.setLayoutParams(lp);
            
        sTitle = jo.optString("title");
        
        TextView t = (TextView)hadithoftheday.findViewById(R.id.venue_name);
		t.setText(sTitle);
		
		i = row_index;
		max = buttons.getChildCount();
		
		// Inserts just after the previous hadith row, clamped to the child count; e.g. row_index 2
		// with 5 children gives index 3, with 2 children gives index 2, so addView never gets an
		// out-of-range index.
		if (i<max) i++; else i = max;
			
		buttons.addView(hadithoftheday,i);
		row_index = i;
		
		// the hadith content
		View hadith = InsertHadith(jo);
		
		LinearLayout gain = (LinearLayout)hadithoftheday.findViewById(R.id.content_id);
		
		// save content
		hadithoftheday.setTag(jo);
				
		// put content
		gain.addView(hadith);
		
		Button share = (Button)hadithoftheday.findViewById(R.id.id_share_event);
		share.setTag(hadithoftheday);
		
		share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The button's tag holds its own card, so the listener finds the frame of the card
				// it belongs to rather than whatever hadithoftheday points to later.
				View frame = (View) ((View)v.getTag()).findViewById(R.id.event_frame);
				
				Bitmap b = getViewBitmap(frame);
				if (b != null) {
					File fsave = null;
					
					try {
						fsave = createImageFile("hadith_share");
					}
					catch (IOException e) { fsave = null; }
									
					if (fsave != null) {
						// Any earlier share image under this file is removed before the new PNG is
						// written.
						if (fsave.exists())
							fsave.delete();
						
						try {
				            FileOutputStream out = new FileOutputStream(fsave);
				           
				            b.compress(Bitmap.CompressFormat.PNG, 100, out);
				            
				            out.flush();
				            out.close();
				            
				            Log.d("myCafeFront","save:" + fsave.getAbsolutePath());
				            
				            Intent j = new Intent(context,ViewImageFull.class);
				            
							j.putExtra("url_link",fsave.getAbsolutePath());
							j.putExtra("whatsapp_only",true);
							j.putExtra("userid",userid);
																								
							context.startActivity(j);
							
						}
						catch (IOException e) {
						}
					}					
					
					// The bitmap is recycled on every path once it is non-null, whether or not the
					// file was written.
					b.recycle();
				}
			}
		});
				
		hadithoftheday.setTag(jo);
		
		Button more = (Button)hadithoftheday.findViewById(R.id.id_venue_more);
		
		more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// OK, lets wait for new change.
				((Button)hadithoftheday.findViewById(R.id.id_venue_more)).setEnabled(false);
				
				do_svr_action(1050, null, null, true);
			}
		});
	}
}
