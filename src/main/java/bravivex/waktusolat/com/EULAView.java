/*
 * Fetches the license text from the server and lays out each returned section as a subject and
 * content pair inside the scrolling frame. The constructor sets init_cmd to 20006. That id then
 * drives getUrl, which builds the endpoint and query string, InsertItems and InsertLayer, which
 * turn each JSON element into a view, and onPostAction, which marks the data loaded and hides the
 * header spinner. Top and bottom scroll flags are switched off in the constructor.
 */
package bravivex.waktusolat.com;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravivex.lib.MyScrollView;
import com.bravivex.lib.genericScroller;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EULAView extends genericScroller {  

	String tag = "eulaView";  
	
	public EULAView(Context context, View layout, String trackingid, String svr_str) {
		  super(context, layout, (MyScrollView) layout.findViewById(R.id.fragment_scroll_id), (LinearLayout) layout.findViewById(R.id.big_frame), 
				  trackingid, svr_str);
		  // This is the id every override switches on; getUrl knows only this id and returns null
		  // for any other.
		  init_cmd = 20006;
		  top_scroll = false;
		  bot_scroll = false;
	}
	
    @Override
    protected String getUrl(int item_id, View v) {    	
    	String detail_url = null;
    	switch(item_id)
    	{
    	  case 20006: //get EULA text
    		  detail_url = nearby_svr + "actif_functions.php";
	     	  // querystr is set as a side effect and not returned; the returned url carries only
	     	  // the script path.
	     	  querystr =  "id=" + "20006" + "&appid=bravivex.waktusolat.com"; 
    		  break;
    		  
    	}	
	  Log.d(tag, detail_url);
	  return detail_url;  
	}  

    @Override
    protected View InsertLayer(int item_id, JSONObject photo_json) {
    	  //need to inflate the item
   		  LayoutInflater li = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
          //insert into main view
    	  View item_view = li.inflate(R.layout.privacy_item, null);
    	  Log.d(tag, "InsertLayer");
      	  TextView ti = (TextView) item_view.findViewById(R.id.id_subject);
          // optString yields an empty string when the key is missing, so an absent subject or
          // content shows blank instead of throwing.
          ti.setText(photo_json.optString("subject"));	
          
          TextView tv = (TextView) item_view.findViewById(R.id.id_content);
          tv.setText(photo_json.optString("content"));
          
          return item_view;
    }
    
    @Override
    protected void InsertItems(int item_id, View insertView, JSONArray photo_array, int i) {
 	   switch(item_id)
	   {
		  case 20006: //EULA sections
				 try  
				 {
					// If element i is not a JSON object, getJSONObject throws before the base
					// class call, so that index is skipped and nothing is inserted for it.
					JSONObject photo_json = photo_array.getJSONObject(i);
					Log.d(tag, photo_json.toString());
					super.InsertItems(item_id, insertView, photo_array, i);
				 } catch(JSONException e)
				 {
					
				 }
   			break;
  		  default:
  			super.InsertItems(item_id, insertView, photo_array, i);
  			break;		   
	   } 
    }
    
   @Override
   public View InsertTitle() {
		Log.d(tag, "InsertTitle");
		return super.InsertTitle();
    }       
    
   @Override 
   protected void onPostAction(int item_id, View v, boolean bSuccess)
   {
	   switch(item_id)
	   {
		  case 20006:
			  data_loaded = true;
		   break;
			      	  
	   }
		// The header spinner is hidden for every item id, on success or failure, before the base
		// class handles the rest.
		TitleView.
				findViewById(R.id.pbHeaderProgress).setVisibility(View.GONE);
	   super.onPostAction(item_id, v, bSuccess); 
   }
   
   @Override 
   protected boolean firstload_cond()
   {
	   // The view is ready for a first load only if it has never loaded and no request is in
	   // flight.
	   return((!bfirst_loaded) && (!bloading));	   
   }
    
}
