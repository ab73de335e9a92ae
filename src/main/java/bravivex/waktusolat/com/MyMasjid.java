/*
 * Shows nearby mosque venues as a vertical stack of cards under a loading title card. Tapping a
 * card opens the venue on a map, or, for a private venue the user created and follows, edits it in
 * a CheckinFragment dialog. onCreateView builds the title card and calls LoadNow when the
 * "loadnow" argument is set; LoadNow needs mCurrentLocation set first and runs getNearByMosque
 * once. That task fetches a JSON array off the main thread, then onPostExecute passes each element
 * to InsertNewsLayer, which appends a card to rl and DayArrays together. Handler message 100
 * clears the cards and fetches again, and renderNews binds a distance-sorted list adapter instead
 * of cards.
 */
package bravivex.waktusolat.com;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.androidquery.AQuery;
import com.google.android.gms.ads.AdView;
import com.bravivex.lib.JSONfunctions;
import com.ixremex.lib.CheckinFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMasjid extends Fragment{

	/**
	 * Start from the saved "LAT"/"LONG" preferences and are replaced by mCurrentLocation in
	 * LoadNow; they are copied into every CheckinFragment and map intent, so set them before those
	 * open.
	 */
	public double Latitude;
	public double Longitude;
	private boolean isNotActivate;

	int xwidth;
	int yheight;
	private LinearLayout rl;
	private AdView adView=null;  
	private boolean noAds = false;
	public String userid="";
	/**
	 * Static, so every instance shares the preferences handle assigned by the last onCreateView.
	 */
	static SharedPreferences settings;
	public CheckinFragment df=null;
	private boolean my_masjid=true;
	private String nearby_svr="http://www.venue-server.example/";
	private boolean done_retrieving=false;
	private boolean is_removed=false;
	/**
	 * Passed to each CheckinFragment opened here as its mHandler, so messages it sends back reach
	 * handleMessage below.
	 */
	private UpdateHandler mUpdateHandler = new UpdateHandler();
	/**
	 * Must be set by the caller before LoadNow, which returns without doing anything while this is
	 * null.
	 */
	public Location mCurrentLocation=null;
	private boolean bloading=false;
	/**
	 * Set by LoadNow so the fetch runs once per view; only onCreateView resets it to false.
	 */
	public boolean bfirst_loaded=false;
	private boolean loadnow=false;
	public View TitleView=null;
	int horiz_index=0;
	/**
	 * Next insert position in rl, kept equal to DayArrays.size() so that a view's index is the
	 * same in both.
	 */
	int card_index=0;
	private int mode=0;
	/**
	 * Index 0 holds the loading view from InsertTitle and later indices hold one venue card each,
	 * in the same order as the children of rl.
	 */
	private ArrayList<View>DayArrays=null;
	public static final int MIN_TIME_REQUEST = 5000;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		    // The flags are reset on each view creation, so a recreated view loads again even if
		    // an earlier one already had.
		    bloading=false;
			bfirst_loaded=false;
			loadnow=false;
			DayArrays = new ArrayList<View>();
    		View view = inflater.inflate(R.layout.mymasjid, container, false);
    		Bundle extras=	getArguments();
    		loadnow = extras.getBoolean("loadnow",false);
    		nearby_svr=SolatApplication.getHelper(getActivity().getApplicationContext()).get_nearby_svr();
    		settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
    		String sLat=settings.getString("LAT", "3.1597");
			// The preference is parsed as a float, so the coordinates keep only float precision
			// until LoadNow replaces them with Location values.
			Latitude = Float.valueOf(sLat).floatValue();
			sLat=settings.getString("LONG", "101.7");
			Longitude = Float.valueOf(sLat).floatValue();

    		Button bn=(Button)view.findViewById(R.id.new_venue);
    		bn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
    					df=new CheckinFragment();
    			      	df.mContext = getActivity();
    			      	df.mHandler=mUpdateHandler;
    			      	df.Latitude = Latitude;
    			      	df.Longitude = Longitude;
    			      	df.userid = userid;
    			      	df.show(getActivity().getSupportFragmentManager(), "MyDF");
					
				}});
		    		
    		
    		
    		    rl  = (LinearLayout) view.findViewById(R.id.big_frame);
    		    View ui = inflater.inflate(R.layout.layerui, null);
    		    xwidth=getWidth(getActivity());
    		    // yheight is assigned here and again below but is read nowhere in this class.
    		    yheight=730;
        		// The title card is both child 0 of rl and element 0 of DayArrays, and Clear keeps
        		// it in place.
        		TitleView=InsertTitle(ui);
        		DayArrays.add(TitleView);
        		rl.addView(ui,card_index); 		  
        		card_index++;
        		yheight=330;
        		if (loadnow)
        			LoadNow();          		        		
        	               

               return view;
		
    }
	
	/**
	 * Removes every venue card but leaves the title at index 0, keeping DayArrays, rl and
	 * card_index in step; e.g. three cards give size 4, then three passes leave size 1 and
	 * card_index 1.
	 */
	public void Clear(){
		if (DayArrays==null)
			return;
		
		while(DayArrays.size()>1){
			View layer=(View)DayArrays.get(1);
			rl.removeViewAt(1);
			DayArrays.remove(1);
			card_index--;
		}
	}
	
	
	/**
	 * Inflates the loading view into the row's layer_id and gives its layoutday the full screen
	 * width and a height of 70; horiz_index is reset to 0, so this always inserts at the front.
	 */
	View InsertTitle(View row){
		horiz_index=0;
		LayoutInflater inflater1  = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View ui = inflater1.inflate(com.bravivex.lib.R.layout.loading, null);
		LinearLayout ll=(LinearLayout)row.findViewById(R.id.layer_id);
		ll.addView(ui,horiz_index);  
		LinearLayout layii=(LinearLayout)ui.findViewById(R.id.layoutday);
        LinearLayout.LayoutParams llpii=new LinearLayout.LayoutParams(xwidth,70);
        layii.setLayoutParams(llpii);
		horiz_index++;	
		return ui;
	}
	
	

    
    public void NewVenue(){
    	df=new CheckinFragment();
    	df.mContext = getActivity();
    	df.mHandler=mUpdateHandler;
      	df.Latitude = Latitude;
      	df.Longitude = Longitude;
      	df.userid = userid;
      	df.show(getActivity().getSupportFragmentManager(), "MyDF");
    	
    }

    
  
    public void LoadNow(){
    	if (mCurrentLocation==null)
    		return;
    	if (TitleView==null)
    		return;
    	
    	
    	// A second call after a successful start is ignored, even if the location has changed
    	// since.
    	if (bfirst_loaded)
    		return;
    	bfirst_loaded=true;           	 
	     // Cards from an earlier fetch are dropped before the title is shown again and the new
	     // query starts.
	     Clear();
	     TitleView.setVisibility(View.VISIBLE);
   	     Latitude=mCurrentLocation.getLatitude();
   	     Longitude=mCurrentLocation.getLongitude();
        getNearByMosque mQuery=new getNearByMosque();           	    
        // Runs on the shared thread pool so the network call can overlap with other tasks instead
        // of waiting behind them on the serial executor.
        mQuery.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,(Context) getActivity());    	

    }
    
	/**
	 * Returns the default display's width in pixels for the current orientation, which is why
	 * onConfigurationChanged calls it again after a rotation.
	 */
	public static int getWidth(Context ctx){
	    Display display = ((WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	    Point size = new Point();
	    display.getSize(size);
	    return size.x;
	}
	

	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		  if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
		        }
		        else {
		        }
	    // The width is read again after rotation, then every card's layoutday is rebuilt with it.
	    xwidth=getWidth(getActivity());

  		   for(int i=0;i<DayArrays.size();i++){
		    	  View week_view=DayArrays.get(i);		    	
	        	  LinearLayout today=(LinearLayout)week_view.findViewById(R.id.layoutday);		        	  	        		         		        		    
		          	  LinearLayout.LayoutParams llpi;
		          	  // first and last cards keep a fixed height
		          	  if ((i==0)||(i==(DayArrays.size()-1)))
		          			llpi = new LinearLayout.LayoutParams(xwidth,45);
		          	  else
		          		llpi = new LinearLayout.LayoutParams(xwidth,LinearLayout.LayoutParams.WRAP_CONTENT);
			          today.setLayoutParams(llpi);
		    }

    }

		
	
	/**
	 * Runs on the thread that created the fragment; any exception is logged with the message code
	 * instead of being thrown.
	 */
	class UpdateHandler extends Handler {

	
		 /** Gets called on every message that is received */
		 @Override
		 public void handleMessage(Message msg) {
			 try{
			 
			 	 switch (msg.what)
				 {
				 	case 100:
			 				// Code 100 drops the current cards and queries again with the current
			 				// Latitude and Longitude, without going through LoadNow's run-once
			 				// check.
			 				Clear();
			 			    getNearByMosque mQuery=new getNearByMosque();           	    
				            mQuery.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,(Context) getActivity()); 		
				        	
				 }
			 }
			 catch(Exception e){
				 Log.e("CBACT","Message Handler=" + String.valueOf(msg.what) + " err="+e.getMessage());
			 }
		 }
		
	}

	
	/**
	 * Builds one card from a venue object and appends it at card_index. A missing or non-numeric
	 * "distance" makes Float.valueOf throw NumberFormatException, which is not caught here and
	 * reaches onPostExecute, so that venue gets no card.
	 */
	void InsertNewsLayer(final JSONObject jvenue){
		try{
    	    LayoutInflater inflater1  = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	    View ui = inflater1.inflate(R.layout.nearby_grid, null);
    	    
          String url_link=jvenue.optString("url_link");

        
          // The click listener reads the venue back from the tag instead of the enclosing
          // parameter.
          ui.setTag(jvenue);
		  ui.setOnClickListener(new View.OnClickListener() {
				// handle the event
				public void onClick(View v) {
					// capture the view passed in
					JSONObject jvenue=(JSONObject)v.getTag();
					String ahli_type=jvenue.optString("ahli_type");
					String public_status=jvenue.optString("public_status");
					// Only a followed ("SUBSCRIBE"), "PRIVATE" venue created by this userid opens
					// the edit dialog; every other venue opens NearbyMap.
					if ((ahli_type.equals("SUBSCRIBE"))&&(public_status.equals("PRIVATE"))&&(jvenue.optString("created_by").equals(userid))){
						df=new CheckinFragment();
						df.mContext = getActivity();
						df.Latitude = Latitude;
						df.userid = userid;
						df.Longitude = Longitude;
						df.venue_type=jvenue.optString("venue_type");	
						df.public_status=jvenue.optString("public_status");
						df.mHandler=mUpdateHandler;
						df.venueid=jvenue.optString("venueid");
						df.Venuename = jvenue.optString("name");
						df.show(getActivity().getSupportFragmentManager(), "MyDF");
					}
					else {
						Intent ii=new Intent(getActivity(),NearbyMap.class);
						// Double.valueOf throws if "lat" or "lng" is missing, because optString
						// then returns an empty string.
						ii.putExtra("LAT",Double.valueOf(jvenue.optString("lat")));
						ii.putExtra("LNG",Double.valueOf(jvenue.optString("lng")));
						ii.putExtra("NAME",jvenue.optString("name"));
						ii.putExtra("URL",jvenue.optString("url_link"));
						ii.putExtra("USERID",userid);
						ii.putExtra("SLAT",Latitude);
						ii.putExtra("SLNG",Longitude);
						ii.putExtra("SUBSCRIBE", true);
						ii.putExtra("VENUEID",jvenue.optString("venueid"));
						ii.putExtra("VENUETYPE",jvenue.optString("venue_type"));
						startActivity(ii);
						
					}
		        }
	         });
		 
         	url_link=jvenue.optString("url_link");
	         // optString gives the literal "null" for a JSON null, so that case and the empty
	         // string both fall back to the default image.
	         if ((url_link.length()==0) || (url_link.equals("null")))
	        	 url_link="https://foursquare.com/img/categories/building/default_88.png";
	         
	         AQuery aq=new AQuery(ui);           
	          aq.id(R.id.tv_file_desc).text(jvenue.optString("name")+", "+jvenue.optString("locality"));	
	          
	          int follow=jvenue.optInt("FOLLOW");
	          aq.id(R.id.tv_following).text("Following ("+String.valueOf(follow)+")");	
	          int admin=jvenue.optInt("ADMIN");
	          aq.id(R.id.tv_admin).text("Admin ("+String.valueOf(admin)+")");
	          int member=jvenue.optInt("MEMBER");
	          aq.id(R.id.tv_member).text("Member ("+String.valueOf(member)+")");
	          int event=jvenue.optInt("EVENT");
	          aq.id(R.id.tv_event).text("Event ("+String.valueOf(event)+")");
	          
	          float fdistance=Float.valueOf(jvenue.optString("distance")).floatValue();           
	          String sstatus="";
	          if ((jvenue.optString("ahli_type")).equals("SUBSCRIBE"))
	        	   sstatus="Following";
	            
	          String fid = jvenue.optString("venue_type");
	           if (sstatus.length() > 0) 
	           		fid = fid + "/" + sstatus;
	           fid = fid + "/" + jvenue.optString("public_status");
	           
	           aq.id(R.id.tv_file_id).text(fid);	           
	           // distance arrives in miles
	           String sdistance=String.format("%.2f km",fdistance*1.609344);
	           aq.id(R.id.tv_distance).text(sdistance);
	           
		        aq.id(R.id.mosque_image).progress(null).image(url_link, true, true, 0, 0, null, 0, 1.0f);
		        
		        // The view, the list and the index are updated together so that Clear's
		        // index-based removal stays aligned.
		        rl.addView(ui,card_index);
		        DayArrays.add(ui);
		        card_index++;
		}
        catch(NullPointerException ex){
       	 		return;
        }

	}
	

	 
	private void showMsg(String msg)
	{
		Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG);
		// Centres the toast and halves its default offsets.
		toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
		toast.show();
	}
	
	/**
	 * Returns the value stored under "device"/"id" in the application helper's metadata.
	 */
	public static String getUniqueID(Context ctx) {
		String devID =  SolatApplication.getHelper(ctx).get_meta_data("device","id");
		
        return devID;

	}
	
	  @Override
	  public void onResume() {
		super.onResume();

      }

	  @Override
	  public void onPause() {
		super.onPause();

	  }  
	

	  public static boolean isAndroidEmulator() {
		    String model = Build.MODEL;
		    Log.d("WS", "model="+model);
		    String product = Build.PRODUCT;
		    Log.d("WS", "product="+product);
		    boolean isEmulator = false;
		    if (product != null) {
		        // For example, a product of "sdk_gphone_x86" contains "sdk_", so this returns
		        // true.
		        isEmulator = product.equals("sdk") || product.contains("_sdk") || product.contains("sdk_");
		    }
		    Log.d("WS", "isEmulator="+isEmulator);
		    return isEmulator;
	  }
	  
	  protected AQuery listAq;
	  

		/**
		 * Returns null from doInBackground and passes the fetched array through the jArray field,
		 * which onPostExecute then reads on the main thread.
		 */
		public class getNearByMosque extends AsyncTask<Context,Void,JSONObject> {
			
			JSONArray jArray=null;
			
			getNearByMosque() {}
			
			@Override
			protected JSONObject doInBackground(Context... data) {
				        // Asks for mosque venues within distance 6.0 around the current
				        // coordinates; the mymasjid=1 flag is added to the request below.
				        String url =nearby_svr+"bravivex/check_areas.php?userid="+userid+"&lat="+String.valueOf(Latitude)+"&long="+String.valueOf(Longitude)+"&isvenue=1&type=mosque&distance=6.0";
  				        String url_my=url+"&mymasjid=1";
  						
						Log.d("WS",url_my);

						try{
							
					        ClassLoader classLoader = getClass().getClassLoader();
					        // Gives this worker thread the task's own class loader before the
					        // library call parses the response.
					        Thread.currentThread().setContextClassLoader(classLoader);
					        
				           jArray= JSONfunctions.getJSONfromURL(url_my);
						   if (jArray!=null)
								  Log.d("WS",jArray.toString(4));
					    } catch(JSONException e){
						      // Any failure leaves jArray null, so onPostExecute just hides the
						      // title card and adds no venue cards.
						      jArray=null;

					    }
						catch(Exception e){
						      jArray=null;
						}
						    

						
						return null;
		
			}
			

			/**
			 * Tests membership with a substring search on the serialized array for
			 * "id":"<check_id>", so it matches only when that exact text appears with no spaces
			 * around the colon.
			 */
			private boolean isexists(JSONArray array,String check_id){
				String srch="\"id\":\""+check_id+"\"";
				String strj=array.toString();
				boolean bexists=strj.contains(srch);
				return bexists;
				
			}
								

			@Override
			protected void onPostExecute(JSONObject weather) {

				// The loading title is hidden before the cards are added, whether or not the fetch
				// succeeded.
				TitleView.setVisibility(View.GONE);
					if (jArray != null) {
						int len = jArray.length();
						for (int i=0;i<len;i++){
							try{
								// An element that cannot be read or parsed is skipped, and the
								// remaining elements still get cards.
								JSONObject jo = jArray.getJSONObject(i);
								InsertNewsLayer(jo);
							}
							catch (JSONException | NumberFormatException e) {
							 }
						}
					}
					return;
			}
			
			/**
			 * Merges the "response"."venues" entries of a venue-search reply into jArray, skipping
			 * ids already present. Each entry becomes an object with id, name, location, lat, lng,
			 * distance and, when the venue has categories, an icon link from its first category.
			 */
			protected void onProcessArray(JSONObject jObject){
				if (jObject==null)
					return;
				try {
			    	  JSONObject  jResponse= jObject.getJSONObject("response");
			    	  JSONArray jvenues=jResponse.getJSONArray("venues");
			    	  
			    	  int len=jvenues.length();
			    	  if (len<=0)
			    		return;
			    	  
			    	  
			    	  for (int i=0;i<len;i++){
				    		   JSONObject jvenue=(JSONObject)jvenues.get(i);
				    		   JSONObject jlocation=jvenue.getJSONObject("location");
				    		   JSONArray jcategories=jvenue.getJSONArray("categories");
				    		   int tlen=jcategories.length();
				    		   JSONObject jobject = new JSONObject();
				    		   try{
					    		   if (isexists(jArray,jvenue.getString("id")))
					    			   continue;
					    		   jobject.put("id", jvenue.getString("id"));
					    		   jobject.put("name", jvenue.getString("name"));
					        	   String sLocation="";
					        	   String cross="";
					        	   // If "address" exists but "crossStreet" does not, sLocation
					        	   // keeps the address; if "address" is missing, both stay empty.
					        	   try{
						        	   sLocation=jlocation.getString("address");
						        	   cross=jlocation.getString("crossStreet");
					        	   }
					        	   catch (JSONException e){
		    							      Log.d("WS","DefaultListItem.toString JSONException: " + e.getMessage());	
					        	   }
					        	   if (cross.length()>0)
					        		   sLocation=sLocation+", "+cross;
					        	   jobject.put("location", sLocation);	    
					    		   jobject.put("lat", jlocation.getString("lat"));	    
					    		   jobject.put("lng", jlocation.getString("lng"));	    
					    		   jobject.put("distance", jlocation.getString("distance"));	    
					        
					    		   Log.d("WS",jvenue.getString("name")+ " " + jlocation.getInt("distance"));
				    		   
				    		if (tlen>0){
				    	    JSONObject jcat=(JSONObject)jcategories.get(0);
				    	    JSONObject jicon=jcat.getJSONObject("icon");
				    	    // Builds the icon URL as prefix + "bg_64" + suffix.
				    	    String icon_url=jicon.getString("prefix")+"bg_64"+jicon.getString("suffix");
				    		jobject.put("link", icon_url);
				    		Log.d("WS",icon_url);             
				    		
				    		}
				    		jArray.put(jobject);
				    		   }
				    		   catch (JSONException e) {
				    			      Log.d("WS","DefaultListItem.toString JSONException: " + e.getMessage());	
				    		   }			    		   		    		   
			    	  }
			      } catch (JSONException e) {
			          e.printStackTrace();
			      } 
			}

	  }	
		
	  /**
	   * Insertion sort by ascending "distance": each item goes before the first listed item that
	   * is strictly farther away, otherwise at the end, so equal distances keep their input order.
	   * For example, [1.0, 3.0] plus 2.0 gives [1.0, 2.0, 3.0].
	   */
	  private void addItems(JSONArray jarray,List<JSONObject> theme_list ){
			
			theme_loop: for(int i=0;i<jarray.length();i++) {
				  JSONObject jtheme=jarray.optJSONObject(i);
				  
				  try{
					    float sdistance=Float.valueOf(jtheme.getString("distance")).floatValue();	
					    for (int idx=0;idx<theme_list.size();idx++){
					    	String value=theme_list.get(idx).getString("distance");
					    	float fdistance=Float.valueOf(value).floatValue();	
					    	if (sdistance<fdistance){
					    		theme_list.add(idx,jtheme);
					    		// Skips the append below, since the item has already been
					    		// inserted.
					    		continue theme_loop;
					    	}
					    	
					    }
				     }
				  catch(JSONException | NumberFormatException e){
					  Log.d("WS","DefaultListItem.toString JSONException: " + e.getMessage());
				     }
				  // This point is also reached after a parse error, so an item whose distance
				  // cannot be read is appended at the end.
				  theme_list.add(jtheme);
				}
		  
	  }

	  /**
	   * Does nothing on null input, and any exception during sorting aborts before the adapter is
	   * bound.
	   */
	  public void renderNews(JSONArray jArr) {
		  
		if (jArr == null) 
    		return;

		JSONArray jarray=jArr;
        List<JSONObject> theme_list = new ArrayList<JSONObject>();
        try{
		 addItems(jarray, theme_list);
		}
		catch(Exception e) {return;}
        listAq = new AQuery(getActivity());
	    
        ArrayAdapter<JSONObject> themes_adapter= new ArrayAdapter<JSONObject>(getActivity(),R.layout.grid_item,theme_list) {
    	    
    		// override view method to modify each list item
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
    	    			
        	if (convertView == null) {
        			// Reuses the recycled row when one is given and inflates the card layout only
        			// for new rows.
        			convertView	= getActivity().getLayoutInflater().inflate(R.layout.nearby_grid, null);
        	}
            
        	JSONObject jvenue=getItem(position);

	         String url_link=jvenue.optString("url_link");
	         if ((url_link.length()==0) || (url_link.equals("null")))
	        	 url_link="https://foursquare.com/img/categories/building/default_88.png";
	         
	         AQuery aq=new AQuery(convertView);           
	          aq.id(R.id.tv_file_desc).text(jvenue.optString("name")+", "+jvenue.optString("locality"));	
	          
	          int follow=jvenue.optInt("FOLLOW");
	          aq.id(R.id.tv_following).text("Following ("+String.valueOf(follow)+")");	
	          int admin=jvenue.optInt("ADMIN");
	          aq.id(R.id.tv_admin).text("Admin ("+String.valueOf(admin)+")");
	          int member=jvenue.optInt("MEMBER");
	          aq.id(R.id.tv_member).text("Member ("+String.valueOf(member)+")");       
	          // Unlike InsertNewsLayer, a missing distance shows as 0.00 km here instead of
	          // throwing, and the label always includes "Following".
	          float fdistance=(float)jvenue.optDouble("distance", 0);           
	          String sstatus="Following";
	           String fid = jvenue.optString("venue_type") + "/" + sstatus;
		         fid = fid + "/" + jvenue.optString("public_status");
			          
	           aq.id(R.id.tv_file_id).text(fid);	           
	           String sdistance=String.format("%.2f km",fdistance*1.609344);
	           aq.id(R.id.tv_distance).text(sdistance);
	           
		        aq.id(R.id.mosque_image).progress(null).image(url_link, true, true, 0, 0, null, 0, 1.0f);
	           
            return convertView;
                        	
        }

        };
	    	    	    	
	    listAq.id(R.id.listview_theme_list).adapter(themes_adapter);	    	    	
	    // AQuery finds the click handler by the name "itemClicked" through reflection, so that
	    // method must keep its public name and signature.
	    listAq.id(R.id.listview_theme_list).adapter(themes_adapter).itemClicked(this, "itemClicked");
	    
		return;   
	  }
	  
		/**
		 * Same routing as a card click: the edit dialog opens only when my_masjid is true and the
		 * venue is a followed private venue created by this user; every other case opens
		 * NearbyMap.
		 */
		public void itemClicked(AdapterView<?> parent,View view,int pos,long id){
			JSONObject jvenue=(JSONObject)parent.getItemAtPosition(pos);			
			if (my_masjid) {
				String ahli_type=jvenue.optString("ahli_type");
				String public_status=jvenue.optString("public_status");
				if ((ahli_type.equals("SUBSCRIBE"))&&(public_status.equals("PRIVATE"))&&(jvenue.optString("created_by").equals(userid))){
					df=new CheckinFragment();
					df.mContext = getActivity();
					df.Latitude = Latitude;
					df.userid = userid;
					df.Longitude = Longitude;
					df.venue_type=jvenue.optString("venue_type");	
					df.public_status=jvenue.optString("public_status");
					df.mHandler=mUpdateHandler;
					df.venueid=jvenue.optString("venueid");
					df.Venuename = jvenue.optString("name");
					df.show(getActivity().getSupportFragmentManager(), "MyDF");
					return;
				}
			}

			
			Intent ii=new Intent(getActivity(),NearbyMap.class);
			ii.putExtra("LAT",Double.valueOf(jvenue.optString("lat")));
			ii.putExtra("LNG",Double.valueOf(jvenue.optString("lng")));
			ii.putExtra("NAME",jvenue.optString("name"));
			ii.putExtra("URL",jvenue.optString("url_link"));
			ii.putExtra("USERID",userid);
			ii.putExtra("SLAT",Latitude);
			ii.putExtra("SLNG",Longitude);
			ii.putExtra("SUBSCRIBE", true);
			ii.putExtra("VENUEID",jvenue.optString("venueid"));
			ii.putExtra("VENUETYPE",jvenue.optString("venue_type"));
			startActivity(ii);

		}

	  
	  
	  @Override
	  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
			// Passes results on to the most recently opened CheckinFragment, if there is one.
			if (df!=null)
			    df.onActivityResult(requestCode, resultCode, intent);
	 }
	  
}
