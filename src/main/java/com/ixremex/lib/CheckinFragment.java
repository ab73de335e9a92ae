/*
 * Shows a dialog for creating, editing, deleting or publishing a venue, with a map where the user
 * taps to set its coordinates. The caller fills the public fields (name, coordinates, venueid,
 * flags and mHandler) before the dialog is shown, and onCreateView copies them into the form. Each
 * action reads the form back into the same fields, then either runs SaveVenueTask, which posts
 * them as form data and reads a JSON array reply, or skips the network when bsave is false. Either
 * path ends with a numeric message to UpdateHandler, which closes the dialog and sends a Bundle of
 * results to mHandler under the code save_id.
 */
package com.ixremex.lib;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.androidquery.AQuery;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.bravivex.lib.OBase64;
import com.bravivex.lib.BravivexApplication;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements OnMapReadyCallback so that onCreateView can pass this fragment to getMapAsync and
 * receive the map once it is ready.
 */
public class CheckinFragment  extends DialogFragment implements OnMapReadyCallback {
	    
	    public static final int MIN_TIME_REQUEST = 5000;
	    /**
	     * Venue fields shared by the form, the map click listener and SaveVenueTask; each action
	     * overwrites them from the form just before it posts or reports them.
	     */
	    public String Locality="";public String Venuename="";  public String venue_type="";public String venue_desc="";
	    /**
	     * Coordinates start at 0,0 unless the caller sets them, and a tap on the map replaces
	     * them.
	     */
	    public double Latitude=0, Longitude=0; public String City=""; 
	    /**
	     * Receives the final result message from UpdateHandler; when it is null, results are
	     * dropped without an error.
	     */
	    public  Handler mHandler = null;
	    public Context mContext = null;
	    public LinearLayout wrapper = null;    
	    /**
	     * An empty venueid marks a new venue: onCreateView hides the description, locality and
	     * city fields, and SaveVenueTask clears every action flag. A successful post replaces it
	     * with the venueid in the reply.
	     */
	    public String venueid = "";   
	    private boolean delete_crop = true;
	    File directory = null;
	    private ProgressDialog mProgressDialog = null;
	    private boolean bdelete = false;
	    public boolean blatlngedit = false;
	    private boolean bmake_public=false;
	    public String venue_status="";
	    private boolean edited = false;
	    private boolean is_removed = false;
	    /**
	     * Message code used when reporting to mHandler, so one receiving handler can tell several
	     * dialogs apart.
	     */
	    public int save_id = 100;
	    public boolean deactivate = false;
	    /**
	     * Server base address, replaced in onCreateView by the value from the application helper;
	     * the request path is appended to it.
	     */
	    public boolean image_edit = false; private String nearby_svr = "https://www.venue-host.example/";
	    public GoogleMap mGoogleMap=null; 
	    public boolean bsave = false;
		/**
		 * Posted as public_status, and the delete button stays visible only when this is exactly
		 * "PRIVATE".
		 */
		public String public_status="PUBLIC";
		/**
		 * Default category id reported to mHandler, replaced when the server reply carries
		 * venue_type_id.
		 */
		private int venue_type_id = 10;
		
	    public CheckinFragment() { 
	        // Empty constructor required for DialogFragment
	    }
	    
	    /**
	     * Keeps the map, shows the user's location only when fine location permission is already
	     * granted, and puts a marker at the current coordinates. The marker hue 330f lies on the 0
	     * to 360 hue wheel, and the camera moves to zoom level 15.
	     */
	    @Override
	    public void onMapReady(GoogleMap googleMap) {
		    mGoogleMap=googleMap;
			
		    if (getActivity().checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
		        
		        mGoogleMap.setMyLocationEnabled(true);
		    }
			MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(Latitude,Longitude)).title("");
		    markerOptions.icon(BitmapDescriptorFactory.defaultMarker(330f));
		    mGoogleMap.addMarker(markerOptions);

			
			mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().
					target(new LatLng(Latitude, Longitude)).zoom(15).build()));
			
			// A tap moves the venue to the tapped point; clear() removes the earlier marker first,
			// so only one marker is ever on the map.
			mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

				@Override
				public void onMapClick(LatLng latLng) {
					// Creating a marker
					
					
					Latitude = latLng.latitude;
					Longitude = latLng.longitude;
					
					mGoogleMap.clear();
							MarkerOptions markerOptions = new MarkerOptions();

							// Setting the position for the marker
							markerOptions.position(new LatLng(Latitude,Longitude));

							
						   
							// The toast shows the locality and the new coordinates, such as "Old
							// Town 1.5,2.5", so the user can check the point they picked.
							Toast toast= Toast.makeText(getActivity().getApplicationContext(), 
									Locality+" "+String.valueOf(Latitude)+","+String.valueOf(Longitude), Toast.LENGTH_LONG);
							
							toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
							toast.show();
							   
							// Placing a marker on the touched position
							mGoogleMap.addMarker(markerOptions);
					
					
				}
			});
		}
	   
	   /**
	    * Found in the activity's fragment manager rather than this dialog's, so onDestroy removes
	    * it from there.
	    */
	   SupportMapFragment supportMapFragment=null;
	   /**
	    * commitAllowingStateLoss lets the removal go through even when the activity has already
	    * saved its state.
	    */
	   @Override
	    public void onDestroy() 
	    {   
	         super.onDestroy();             
	         // Remove map fragment
	         if(supportMapFragment!=null) getActivity().getSupportFragmentManager().beginTransaction()
	                                    .remove(supportMapFragment).commitAllowingStateLoss();
	    }
	   
	    
	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
	        Bundle savedInstanceState) {
	    	// The image_edit flag chooses the layout; views missing from the chosen layout come
	    	// back null, which is why most lookups below check for null.
	    	wrapper = new LinearLayout(getActivity());
	    	if (!image_edit)
	    		inflater.inflate(R.layout.check_in, wrapper, true);
	    	else {
	    		inflater.inflate(R.layout.image_edit, wrapper, true);
	    	}
	    	   // Replaces the default server address before any task can run, because tasks only
	    	   // start from button clicks after this point.
	    	   nearby_svr =  BravivexApplication.getHelper(getActivity().getApplicationContext()).get_nearby_svr();
	    	   
	           mContext = getActivity();
	           ContextWrapper cw = new ContextWrapper(getActivity());
	           try {
	    		   directory = BravivexApplication.get_external_path();	   
	    	   } catch (Exception err) {
	    		
	    	   }
	    	   
	    	   // The map is looked up by id in the host activity; if none is found, onMapReady
	    	   // never runs and the coordinates keep the caller's values.
	    	   supportMapFragment = (SupportMapFragment) getActivity()
		    		    .getSupportFragmentManager().findFragmentById(R.id.map);
		    if(supportMapFragment!=null) {
		        supportMapFragment.getMapAsync(this);
		    }
	    
	    	    // Stored in a static field, so every instance of this fragment shares the last
	    	    // preferences that were loaded.
	    	    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.mContext);
	    	    settings = sp;
	    	    
	 	        // The checkbox mirrors venue_status: it starts checked only when the status is
	 	        // "HALAL", and each click sets the status to "HALAL" or to "".
	 	        chk1 = (CheckBox) wrapper.findViewById(R.id.checkBox1);
	 	       if (chk1 != null ) { 
	 	       	if (venue_status.equals("HALAL")) chk1.setChecked(true);
	 	       	chk1.setOnClickListener(new View.OnClickListener() {

	 	               @Override
	 	               public void onClick(View v) {
	 	                   // Is the view now checked?
	 	                   boolean checked = chk1.isChecked();

	 	                   if (checked) { venue_status= "HALAL";
	 	                   
	 	                   }
	 	                   else 		  venue_status="";
	 	                       
	 	               
	 	               }
	 	           });
	 	       	 
	 	       }
	 	       
	    	    et = (EditText) wrapper.findViewById(R.id.venue_name);
		   		if (et != null) et.setText(Venuename);
		   		
		   		et = (EditText) wrapper.findViewById(R.id.venue_desc);
		   		if (et != null)  {
		   				et.setText(venue_desc);
		   				// New venues, those with an empty venueid, only show the name field here;
		   				// the hidden fields keep their values and are still read on save.
		   				if (venueid.length()==0) et.setVisibility(View.GONE);
		   				
		   		}
		   		// A blank name means a new venue, so the delete button is hidden; a given name
		   		// sets the edited flag.
		   		if (Venuename.length()==0) {
		   				
		   				Button btn = (Button) wrapper.findViewById(R.id.btn_delete);
			   			if (btn!=null) btn.setVisibility(View.GONE);	
		   		} else  {
		   			edited=true;
	   				
		   		}
		   		
		   		et = (EditText) wrapper.findViewById(R.id.locality);
		   		if (et != null)  {
		   				et.setText(Locality);
		   				if (venueid.length()==0) et.setVisibility(View.GONE);
		   		}	
		   				
		   		
		   		et = (EditText) wrapper.findViewById(R.id.city_id);
		   		if (et != null)  {
		   			et.setText(City);
		   			if (venueid.length()==0) et.setVisibility(View.GONE);
		   			
		   		} 
		   		
		   		// The title follows the same blank-name rule, and editing defaults an empty type
		   		// to "restaurant" before the spinner is set to it.
		   		if (Venuename.length()==0) {
		   				getDialog().setTitle("New venue");
		   					   				
		   		} else {
		   			
		   			getDialog().setTitle("Edit venue");
		   			if (venue_type.length()==0) venue_type ="restaurant";
		   			Spinner spinner = (Spinner) wrapper.findViewById(R.id.venue_type);
		   			if (spinner!=null) {   		
		   					if (venue_type.length()==0) spinner.setVisibility(View.GONE);
		   					// Selects the entry equal to venue_type in the spinner's existing
		   					// ArrayAdapter, which must hold String items for this cast.
		   					ArrayAdapter<String> myAdap = (ArrayAdapter<String>) spinner.getAdapter(); //cast to an ArrayAdapter
		   					int spinnerPosition = myAdap.getPosition(venue_type);
		   					 spinner.setSelection(spinnerPosition);
		   					//set the default according to value
		   			}
		   		} 
		   	
		   		Spinner mySpinner=(Spinner) wrapper.findViewById(R.id.venue_type);

		   		// Every selection change rewrites venue_type and shows the status checkbox only
		   		// when the type is "restaurant".
		   		mySpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {

		   		    @Override
		   		    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
		   		         venue_type=mySpinner.getSelectedItem().toString();
		   		         if (venue_type.equals("restaurant")) {
		   		        	 wrapper.findViewById(R.id.checkBox1).setVisibility(View.VISIBLE);
		   		         } else wrapper.findViewById(R.id.checkBox1).setVisibility(View.GONE);
		   		    } 

		   		    @Override
		   		    public void onNothingSelected(AdapterView<?> adapterView) {
		   		        return;
		   		    } 
		   		});
		   		
	    	   
	    	   // Coordinate editing is passed in by the caller; the same flag later adds latlng=1
	    	   // to the request of an existing venue.
	    	   if (blatlngedit == true) {
	    		   is_removed = true;
	    		   
	    	   }
	            // The save handler reads the form into the fields and requires a name and a type.
	            // With bsave set it posts through SaveVenueTask(101); otherwise it sends 101
	            // straight to UpdateHandler, which reports the values without any network call.
	            Button btn = (Button) wrapper.findViewById(R.id.btn_save);
	            
	            btn.setOnClickListener(new View.OnClickListener(){
	                public void onClick(View v) {
	            // Clearing both flags makes the request a plain save even when the dialog was
	            // opened for deactivation.
	            deactivate = false;    	
	            bdelete=false;
	    		et = (EditText) wrapper.findViewById(R.id.venue_name);
                if (et != null) { 
              	 Venuename =et.getText().toString();
                
                }
                
                if (Venuename.length()==0) {
	    		   		showMsg("Please enter venue name!");
	    		   		
	    		   		return;	
	    		   }
                
                
                et = (EditText) wrapper.findViewById(R.id.venue_desc);
                if (et != null)  {
                	venue_desc =et.getText().toString();
                }
                et = (EditText) wrapper.findViewById(R.id.locality);
                if (et != null)  {
	    		   		Locality =et.getText().toString();
                }
	    		   	
                et = (EditText) wrapper.findViewById(R.id.city_id);
	    		  if (et != null)  {
	    		   	City = et.getText().toString();
	    		  }
	    		  
	    		  Spinner spinner = (Spinner) wrapper.findViewById(R.id.venue_type);
	   			   if (spinner!=null) {   		
	   			 		venue_type = spinner.getSelectedItem().toString();
	   			 		
	   			   }
	    		  
                  if (venue_type.length()==0) {showMsg("undefine venue_type"); return;} 
                  if (bsave ==true) {
                	  

      				
      					mProgressDialog = new ProgressDialog(mContext);
      					mProgressDialog.setMessage("Saving data...");
      					mProgressDialog.setIndeterminate(false);
      					mProgressDialog.setMax(100);
      					mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      					mProgressDialog.setCancelable(true);
      					mProgressDialog.show();
      					
                	  // A successful post leads to message 101, which closes the progress dialog
                	  // and reports every field to mHandler.
                	  new SaveVenueTask(101).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mContext);
      					 
                  } else {
                	  // Same code the task would send after success, so both branches report
                	  // through one handler case.
                	  Message message = new Message();		   
   			   		 message.what = 101;		   		 
   			   		 mUpdateHandler.sendMessage(message);
                  }
	    		   
	                }
	    		  
	            });
	            
	    	   // The publish button is hidden as soon as it is found; its handler asks for
	    	   // confirmation through dialogClickListener.
	    	   btn = (Button) wrapper.findViewById(R.id.btn_public);
	                
	               if (btn != null) {
	            	   btn.setVisibility(View.GONE);
	            	   if (deactivate) btn.setVisibility(View.GONE);
	                
	            	   btn.setOnClickListener(new View.OnClickListener(){
		                public void onClick(View v) { 
		                	 
		                	 AlertDialog.Builder   builder = new AlertDialog.Builder(mContext);
		                	 
			                    builder.setMessage("The venue can be queried publicly, please make sure the location is correct. Are you sure?").setPositiveButton("Yes", dialogClickListener)
			                        .setNegativeButton("No", dialogClickListener).show();
			                 
		                }});					
	                
	               }
	               
	           
	         	
	    		
	    	   // The delete button is shown only for "PRIVATE" venues, while the deactivate flag
	    	   // shows it anyway, labelled "Deactivate".
	    	   btn = (Button) wrapper.findViewById(R.id.btn_delete);
	    		if (btn!=null) {
	    			if (public_status.equals("PRIVATE") == false)
	    				btn.setVisibility(View.GONE);	
	    			if (deactivate == true)  {
	    				btn.setText("Deactivate");
	    				btn.setVisibility(View.VISIBLE);
	    				
	    			}
	              
	              
	    		 // Reads the form, loads userid from the "USERID" preference and sets bdelete so
	    		 // the request carries delete=1, plus deactivate=1 when that flag is still set;
	    		 // the message text follows the deactivate flag.
	    		 btn.setOnClickListener(new View.OnClickListener(){
	                  
	    			 public void onClick(View v) {
	    					et = (EditText) wrapper.findViewById(R.id.venue_name);
							Venuename =et.getText().toString();
							if (Venuename.length()==0) {
	   		   		showMsg("Please enter venue name!");
	   		   		return;	
	   		   }
							
							
							et = (EditText) wrapper.findViewById(R.id.venue_desc);
							if (et != null) {
							   venue_desc =et.getText().toString();
							}
							
							et = (EditText) wrapper.findViewById(R.id.locality);
							Locality =et.getText().toString();
					    	userid = settings.getString("USERID", "");
						    venue_type=((Spinner) wrapper.findViewById(R.id.venue_type))
							        .getSelectedItem().toString();
						    et = (EditText) wrapper.findViewById(R.id.locality);
							Locality =et.getText().toString();
							et = (EditText) wrapper.findViewById(R.id.city_id);
							 City = et.getText().toString();
							mProgressDialog = new ProgressDialog(mContext);
							
							if (deactivate == true) mProgressDialog.setMessage("Deactivating data...");
							else  mProgressDialog.setMessage("Deleting data...");
							mProgressDialog.setIndeterminate(false);
							mProgressDialog.setMax(100);
							mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							mProgressDialog.setCancelable(true);
							mProgressDialog.show();
							bdelete= true;
									
							// Code 100 makes UpdateHandler send mHandler only the venueid, the
							// name and the type id after the dialog closes.
							new SaveVenueTask(100).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mContext);
									 
	    				}});	
	    		}
	           
	    	      
	    	
	    	   return wrapper;
	    }
	   
	    
	 	          
	 
	    @Override
	    public void onStop() {
	          super.onStop();
	          
	    }
	    
	    
	    
	    /**
	     * Confirms publishing: "Yes" reads the form like the delete handler, sets bmake_public so
	     * the request carries public=1, and posts with result code 100; "No" does nothing.
	     */
	    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            switch (which){
	            case DialogInterface.BUTTON_POSITIVE:
	                //Yes button clicked
	            	
	            	et = (EditText) wrapper.findViewById(R.id.venue_name);
					Venuename =et.getText().toString();
					if (Venuename.length()==0) {
	   		   		showMsg("Please enter venue name!");
	   		   		return;	
	   		   }
					
					
					et = (EditText) wrapper.findViewById(R.id.venue_desc);
					if (et != null) {
					   venue_desc =et.getText().toString();
					}
					
					et = (EditText) wrapper.findViewById(R.id.locality);
					Locality =et.getText().toString();
			    	// userid comes from the "USERID" preference, or "" when none is stored.
			    	userid = settings.getString("USERID", "");
				    Spinner spinner = (Spinner) wrapper.findViewById(R.id.venue_type);
				    if (spinner != null) {
				    	venue_type = spinner.getSelectedItem().toString();
				    }
				    et = (EditText) wrapper.findViewById(R.id.locality);
					Locality =et.getText().toString();
					et = (EditText) wrapper.findViewById(R.id.city_id);
					 City = et.getText().toString();
					mProgressDialog = new ProgressDialog(mContext);
					mProgressDialog.setMessage("Saving data...");
					mProgressDialog.setIndeterminate(false);
					mProgressDialog.setMax(100);
					mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					mProgressDialog.setCancelable(true);
					mProgressDialog.show();
					bmake_public=true;
							
					new SaveVenueTask(100).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mContext);
							 
	            	
	                break;

	            case DialogInterface.BUTTON_NEGATIVE:
	                //No button clicked
	                break;
	            }
	        }
	    };
	    
	         
	    
	    /**
	     * One field reused for each text field lookup, so its value is only meaningful right after
	     * assignment.
	     */
	    public EditText et;
	 
	    /**
	     * Shows a long toast centred on screen, with half the default offsets.
	     */
	    private void showMsg(String msg)
	    {	
	       	Toast toast= Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
	       	toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
			toast.show();
	    }

	 /**
	  * Runs on the thread that created it, so results from the background task reach the views on
	  * that thread. Case 100 reports a short result, 101 reports all fields, and 102 sets progress
	  * from a String in msg.obj, for example "40" sets 40 of the maximum 100. Any exception, such
	  * as a non-numeric progress string, is logged instead of thrown.
	  */
	 class UpdateHandler extends Handler { 
	        
	        @Override
	        public void handleMessage(Message msg){
	        	try {
	        		
	        			Message msg1;
	        		    Bundle b;
	        		    switch (msg.what) { 
	        		    	           
	        		    case 100:
	        		    	if (mProgressDialog!=null) { 
	        		    		if (mProgressDialog.isShowing())
	        		    			mProgressDialog.dismiss();
	        		    	}
	        		    	
	        		    	// Closes this dialog before reporting, so the caller receives the
	        		    	// message after the form is gone.
	        		    	dismiss();
	        		    	msg1 = new Message();
	        		    	msg1.what = save_id;
	        		    	b = new Bundle();
	        		    	b.putString("venueid", venueid);
	        		    	b.putString("name", Venuename);
	        		    	b.putBoolean("venue", true);
	        		    	b.putInt("venue_type_id", venue_type_id);
							msg1.setData(b);	 
							if (mHandler!=null) {
								 mHandler.sendMessage(msg1);
							}
	        		    	
	        		    	
	        		    	break;
	        		    case 101:
	        		    	// With bsave false no progress dialog was created, so it is only
	        		    	// dismissed when bsave is set.
	        		    	if (bsave==true) {
	        		    			if (mProgressDialog.isShowing())
	        		    					mProgressDialog.dismiss();
	        		    	}
	        		    	Log.d("MM", "601:<<");
	        		    	msg1 = new Message();
	        		    	msg1.what = save_id;
	        		    	b = new Bundle();
	        		    	b.putString("venueid", venueid);
	        		    	b.putString("name", Venuename);
	        		    	b.putString("venue_desc", venue_desc);
	        		    	b.putString("venue_type", venue_type);
	        		    	b.putString("venue_status", venue_status);
	        		    	b.putString("city", City);
	        		    	b.putString("locality", Locality);
	        		    	b.putDouble("lat", Latitude);
	        		    	b.putDouble("lng", Longitude);
	        		    	b.putBoolean("venue", true);  b.putInt("venue_type_id", venue_type_id);
							msg1.setData(b);	 
							 Log.d("MM", "601:<<<<<");
							if (mHandler!=null) { 
								mHandler.sendMessage(msg1);
								
	        		    	
							}
								// Here the dialog is closed after the report is queued, unlike
								// case 100.
								dismiss();
							break;
	        		    case 102:
	        		    	String val = (String) msg.obj;  
	        			   	if (mProgressDialog!=null) { 
	        			   		mProgressDialog.setProgress(Integer.valueOf(val));
	        			   		
	        			   		}
	        			   	break;
	        		    }
	        	} catch (Exception e) {
	        		Log.e("CBACT","Message Handler=" + String.valueOf(msg.what) + " err=" + e.getMessage());
	        	}
	           
	        }
	    }
	 /**
	  * Created with the fragment, so it is bound to the looper of the thread that constructed the
	  * fragment.
	  */
	 private UpdateHandler mUpdateHandler = new UpdateHandler();	 
	 @Override
	    public void onResume() {
	        super.onResume();
	        }
	    
	    @Override
	    public void onPause() {
	        super.onPause();
	        
	       

	    }
	    private CheckBox chk1;
	    static String LOG_TAG = "WS";
	    
	    protected AQuery listAq;
	    public String userid;
		private AlertDialog.Builder builder;
		static SharedPreferences settings;
		private String[] items;
		private ArrayAdapter<String> adapter;
		AlertDialog alert;

		/**
		 * Posts the current venue fields to the server off the main thread, then passes nextid to
		 * UpdateHandler on success. nextid is 101 for a save and 100 for delete, deactivate or
		 * publish.
		 */
		public class SaveVenueTask extends AsyncTask<Context, Void, Boolean> {
			int nextid = 0;
			 SaveVenueTask (int gnextid) {
				nextid = gnextid;
			 }
			
			/**
			 * Converts the value to UTF-8 bytes and encodes them with OBase64 using Base64.DEFAULT
			 * flags; returns "" if UTF-8 is not supported.
			 */
			protected String encode64(String value) {
	    		   String b64="";
	    		   try {
	    			   
	    			b64  = OBase64.encodeToString(value.getBytes("UTF-8"),Base64.DEFAULT);
	    		   } catch (UnsupportedEncodingException e) {
	    		   }		
	    		   return b64;
	    	   }
			   /**
			    * Builds the form body field by field and returns true only when the reply is a
			    * non-empty JSON array. For example, a new venue "Cafe" of type "restaurant" at
			    * 1.5,2.5 with blank locality and city gives
			    * function_id=67&userid=…&venuename=Cafe&venue_desc=&venue_type=restaurant&venue_status=&public_status=PUBLIC&lat=1.5&lng=2.5.
			    */
			   protected Boolean doInBackground(Context... params) {
				JSONArray  jobj = null;

				try { String value ="";
					String post_para = "function_id="+String.valueOf(67);
					value = userid;
		        	post_para = post_para+"&userid="+value;

					
					value = Venuename;
		        	post_para = post_para+"&venuename="+java.net.URLEncoder.encode(value,"UTF-8");
		        	
		        	value = venue_desc;
		        	post_para = post_para+"&venue_desc="+java.net.URLEncoder.encode(value,"UTF-8");
		        	
					
		        	// Locality and city are sent only when non-empty, and the city is sent through
		        	// encode64 instead of URL encoding.
		        	if (Locality.length()>0)
		        	post_para = post_para+"&locality="+java.net.URLEncoder.encode(Locality);
		        	
		        	if (City.length()>0)
			        	
		        		post_para = post_para+"&city="+encode64(City);
		        	
		        	value = venue_type;
			        post_para = post_para+"&venue_type="+java.net.URLEncoder.encode(value,"UTF-8");
			        
			        post_para = post_para+"&venue_status="+venue_status;
			 				
		        	post_para = post_para+"&public_status="+public_status;
		        	
		        	post_para = post_para+"&lat="+String.valueOf(Latitude);
		        	
		        	post_para = post_para+"&lng="+String.valueOf(Longitude);
		        	
		        	// Without a venueid every action flag is cleared, so a new venue is only
		        	// created and never deleted, published or moved in the same request.
		        	if (venueid.length() > 0) 
		        	post_para = post_para+"&venueid="+venueid;
		        	else {
		        		bdelete = false;
		        		bmake_public = false;
		        		blatlngedit = false;
		        		deactivate = false;
		        		
		        	}
		        	if (deactivate == true)
			        	post_para = post_para+"&deactivate=1";
		        	if (bdelete == true)
			        	post_para = post_para+"&delete=1";
		        	if (bmake_public == true)
			        	post_para = post_para+"&public=1";
		        	if (blatlngedit == true)
			        	post_para = post_para+"&latlng=1";
		        	
		        	Log.d(LOG_TAG, nearby_svr+"apps/sc_functions.php"+"?"+post_para);
		        	// Returns null on any failure, which keeps the task result false.
		        	jobj = get_post_method(nearby_svr+"apps/sc_functions.php",post_para);
		      
				if (jobj != null && jobj.length()>0) {
					try {   
						// Only the first object in the reply is read; optString gives "" when
						// venueid is missing, so the stored id is cleared.
						venueid = jobj.getJSONObject(0).optString("venueid");
						if (jobj.getJSONObject(0).has("venue_type_id")) {
							venue_type_id = jobj.getJSONObject(0).getInt("venue_type_id");
							
						}
						
					} catch (JSONException e) {
					}		
					Log.d(LOG_TAG, post_para+" ok"+venueid);
					return true;
				} 
				
				
				
				
			} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		  // Only reached after an encoding error or an empty reply, so the result here is false.
		  if (jobj != null && jobj.length()>0) {
			    
				
				return true;
			} 
		  
		 return false;

			    }
			   /**
			    * Sends the body as a form-encoded POST and parses the whole reply as one JSON
			    * array. It returns null for a status other than 200, an I/O error or a reply that
			    * is not a JSON array. Redirects are not followed, so a 3xx status also yields
			    * null.
			    */
			   protected JSONArray get_post_method(String url, String f) {
				  JSONArray jObj=null;
					StringBuilder sb  = new StringBuilder();
				    byte[] bytes = f.getBytes();
					int     length = bytes.length;
					
					HttpURLConnection conn = null;
					try {
					URL myURL = new URL(url);
					
					conn = (HttpURLConnection) myURL.openConnection();
					
					conn.setDoOutput(true);
					conn.setInstanceFollowRedirects(false);
					conn.setRequestMethod("POST");
					conn.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded");
					conn.setRequestProperty("charset", "utf-8");
					conn.setRequestProperty("Content-Length", Integer.toString(length));
					
					conn.setUseCaches(false);
					DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
					dos.write( bytes );
					// Reading the status code sends the request and waits for the reply.
					int  responseCode = conn .getResponseCode();
					Log.i( "POST" , "HTTP Response is : "+ conn .getResponseMessage()+ ": " + responseCode);
					dos.flush();
					dos.close();
	
					if (responseCode == HttpURLConnection.HTTP_OK) {
						 	 
						BufferedReader in = new BufferedReader(  
								new InputStreamReader(
										conn.getInputStream(),"utf-8"));
						String line;
						// Lines are joined with newline characters, so a reply spread over several
						// lines still parses as one array.
						while ((line = in.readLine()) != null) {
							sb.append(line + "\n");
							Log.d(LOG_TAG,line );
						}
						in.close(); 
						
						try {
							Log.d("WS", "f="+sb.toString());
							jObj = new JSONArray(sb.toString()); 	
						} catch (JSONException e) {
							Log.e("log_tag", "Error parsing data " + e.toString());
						}
						System.out.println(""+sb.toString());
						
					} else {
						System.out.println(conn.getResponseMessage());
					}
	
					
					} catch (MalformedURLException e) {
					e.printStackTrace();
					} catch (IOException e) {
					e.printStackTrace();
					}
					finally {
					if (conn!=null)
					conn.disconnect();
					
					}
					return jObj;
				   
			   }
			

			   /**
			    * Runs on the main thread: on success it hands nextid to UpdateHandler, and on
			    * failure it closes any progress dialog and shows an error toast.
			    */
			   @Override
			   protected void onPostExecute(Boolean success) {

			   if (success == true) {
				   
					
					   
					   if (nextid > 0) {
						   Message msg1 = new Message();
  						msg1.what = nextid;
  						
  						mUpdateHandler.sendMessage(msg1);
					 
					   }
					   
				   
				   
			   } else {
			   if (mProgressDialog!=null && mProgressDialog.isShowing())
				   mProgressDialog.dismiss();
			   showMsg("Login failed!");
			   }}

			   @Override
			   protected void onCancelled() {
			   }

			    }
}
