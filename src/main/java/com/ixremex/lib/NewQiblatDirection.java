/*
 * Activity that points the user toward a fixed target coordinate, shown both on an OpenGL compass
 * (only when the device supports OpenGL ES 2.0) and on a Google Map with a rotating arrow marker
 * and a geodesic line to the target. The current point, held in GLT/GBT and mCurrentLocation, can
 * come from a location fix, a tap on the map or a place search run through a CursorLoader against
 * a content provider. activity_handleMessage, fed through mUpdateHandler (which is handed to the
 * renderer), joins a heading, the bearing to the target and a user offset into one direction. It
 * pushes that direction into the renderer and the marker, and rotates the map camera no more than
 * once per 2.5 seconds. The sync and gps_always_on flags, cycled from the options menu, choose
 * whether the heading comes from GlobalData, the map camera or the GPS bearing.
 */
package com.ixremex.lib;

import android.Manifest;
import android.app.ActivityManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.hardware.GeomagneticField;
import android.location.Location;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.bravivex.lib.GLSurf;
import com.bravivex.lib.GlobalData;
import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.TextureObject;

import java.util.ArrayList;
import java.util.List;

public class NewQiblatDirection  extends SensorsActivity implements OnMapReadyCallback, LoaderManager.LoaderCallbacks<Cursor>
{
	/**
	 * Stays null when hasGLES20 fails, so the lifecycle methods check it before forwarding pause
	 * and resume.
	 */
	private GLSurf mGLView=null;
	GoogleMap mGoogleMap=null;

	/**
	 * Time of the last camera move, in milliseconds. Message 350 moves the camera only when more
	 * than 2500 ms have passed since this value, and the first location fix sets it.
	 */
	long mLastTime = 0;
	/**
	 * Zoom reused for every camera update that keeps the user's zoom. It starts at 20 and is
	 * replaced from the camera each time the map goes idle, once bfirst is true.
	 */
	float zoom_val=20;

	/**
	 * Bearing of the map camera, or of the GPS fix in GPS mode. When the heading does not come
	 * from the sensor, message 350 uses its negative as the heading.
	 */
	float map_bearing=0;
	/**
	 * Last direction computed by message 350, in degrees. Every redraw of the marker rotates it by
	 * this value.
	 */
	float qiblat_bearing=(float)0;

	/**
	 * False until the first location fix has centred the camera. Until then, camera-idle events do
	 * not overwrite zoom_val or map_bearing.
	 */
	private boolean bfirst=false;
	/**
	 * True when a live heading (sensor or GPS) drives the compass, false when the map's own
	 * bearing does.
	 */
	private boolean sync=true;
	Vibrator vb=null;
    protected GLQiblat mRenderer=null;

	protected boolean gps_always_on=false;
    /**
     * Set once when the missing sensor forces map mode, so message 350 does not keep switching the
     * mode back.
     */
    protected boolean auto_set=false;

    /**
     * Lines currently on the map. Each redraw removes and clears them all first, so at most one
     * line to the target is shown.
     */
    List<Polyline> polylines = new ArrayList<>();
	/**
	 * Arrow marker created in onMapReady right after mGoogleMap is set. Code that moves it checks
	 * mGoogleMap first.
	 */
	private Marker myLoc=null;

	/**
	 * Both URIs are built in onCreate from the place_provider string resource, with /search and
	 * /details paths.
	 */
	protected Uri SEARCH_URI=null;
	protected Uri DETAILS_URI=null;
    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.new_qiblat_direction);

		SEARCH_URI=Uri.parse("content://"+BravivexApplication.getContext().getResources().getString(R.string.place_provider)+"/search");
		DETAILS_URI=Uri.parse("content://"+BravivexApplication.getContext().getResources().getString(R.string.place_provider)+"/details");

		// actionBar, like the other unset fields used here, is inherited from SensorsActivity.
		actionBar.setSubtitle("Qibla direction");

		activate_ads();

		vb=(Vibrator)getSystemService(VIBRATOR_SERVICE);
		// The GL compass is only built on OpenGL ES 2.0 devices. Without it, mRenderer stays null
		// and message 350 only updates the map.
		if (hasGLES20())
	    {
			 mGLView = new GLSurf(this);
	         mRenderer=new GLQiblat(this);
	         mGLView.mRenderer=mRenderer;
	         mGLView.setRenderer(mRenderer);
	         mGLView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
	         // Gives the renderer the handler whose messages reach activity_handleMessage.
	         mRenderer.mMsgHandler = mUpdateHandler;
	         LayoutInflater inflater= (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
  		 	 View view=inflater.inflate(R.layout.new_clock,null);

  		 	 LinearLayout view_field=(LinearLayout)view.findViewById(R.id.opengl_clock_id);
	         RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
	         RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);


		    view_field.addView(mGLView,params);

		    // The GL area is as wide as the screen and two thirds as tall, e.g. 1080 px wide gives
		    // 720 px high.
		    int width = getResources().getDisplayMetrics().widthPixels;

	    	view_field.setLayoutParams(new RelativeLayout.LayoutParams(width, 2*width/3));

		    ((RelativeLayout)findViewById(R.id.event_list_buttons1)).addView(view);
	    }

        // Map setup continues in onMapReady once the map is ready.
        SupportMapFragment mapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

	}

	/**
	 * A search action runs a text search. A view action loads details for the value passed as the
	 * search extra data key.
	 */
	private void handleIntent(Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_SEARCH)) {
		    String query = intent.getStringExtra(SearchManager.QUERY);
		    doSearch(query);
		}
		else if (intent.getAction().equals(Intent.ACTION_VIEW))
		{
			String uri = intent.getStringExtra(SearchManager.EXTRA_DATA_KEY);
			getPlace(uri);
		}
	}
	/**
	 * Loader id 0 selects SEARCH_URI in onCreateLoader. restartLoader drops any earlier load with
	 * that id, so a new query always runs again.
	 */
	private void doSearch(String query)
	{
		Bundle data = new Bundle();
		data.putString("query", query);
		getSupportLoaderManager().restartLoader(0, data, this);
    }
	/**
	 * Loader id 1 selects DETAILS_URI, with the same restart behaviour as doSearch.
	 */
	private void getPlace(String query) {
		Bundle data = new Bundle();
        data.putString("query", query);
        getSupportLoaderManager().restartLoader(1, data, this);
	}
	/**
	 * The query goes in as the only selection argument, with no selection string, so the provider
	 * decides how to use it. Any id other than 0 or 1 gives null.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		if (id == 0) {
			return new CursorLoader(getBaseContext(), SEARCH_URI, null, null, new String[]{ args.getString("query") }, null);
		} else if (id == 1) {
			return new CursorLoader(getBaseContext(), DETAILS_URI, null, null, new String[]{ args.getString("query") }, null);
		}
		return null;
	}
	/**
	 * Search and details results are both handled the same way.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
	    showLocations(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	/**
	 * Switches to map mode, then moves the marker and camera to the first row of the cursor.
	 * Columns 1 and 2 must hold latitude and longitude as numeric strings, or parseDouble throws.
	 * With an empty cursor, or before the map is ready, only the mode changes.
	 */
	private void showLocations(Cursor cursor )
	{
		sync=false;
		if (mGoogleMap!=null)
		{
    		double lat,lng;
    		LatLng point=null;
    		// only the first result is used
    		if(cursor.moveToNext())
    		{
    			lat=Double.parseDouble(cursor.getString(1));
    			lng=Double.parseDouble(cursor.getString(2));
    		    point=new LatLng(lat,lng);
    		}
    		if(point!=null){

				for (Polyline polyline : polylines) {
					polyline.remove();
				}
				polylines.clear();

				myLoc.setPosition(point);
    			myLoc.setRotation(qiblat_bearing);
    			Location mekah_location = new Location("service Provider");
	        	mekah_location.setLatitude(21.422487);
				mekah_location.setLongitude(39.826206);

	        	PolylineOptions line;
		        // distanceTo returns metres, so dividing by 1000 gives kilometres. A point 300 km
		        // from the target draws a red line, and one 800 km away draws a white one.
		        if(mCurrentLocation.distanceTo(mekah_location)/1000.0<500.0)
		        {
		        	line = new PolylineOptions().add(new LatLng( GLT, GBT), new LatLng(21.422487, 39.826206)
			        		).width(8).color(Color.RED).geodesic(true);
		        }
		        else
		        {
		        	line = new PolylineOptions().add(new LatLng( GLT, GBT), new LatLng(21.422487, 39.826206)
			        		).width(8).color(Color.WHITE).geodesic(true);
		        }

				Polyline polyline = mGoogleMap.addPolyline(line);

				polylines.add(polyline); // the google earth line

    			// Search results always use a fixed zoom of 10, not zoom_val.
    			CameraPosition cameraPosition = new CameraPosition.Builder().target(point).zoom(10).build();
                mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    		}
		}
	}


	@Override
	public void onMapReady(GoogleMap googleMap)
	{
		mGoogleMap = googleMap;

		// Without a fix, an empty Location stands in, so the click handler and distance checks
		// have an object to update.
		if(mCurrentLocation==null)
			mCurrentLocation=new Location("Current");

		// The blue my-location layer is enabled only if fine location permission is already
		// granted.
		if (this.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
			mGoogleMap.setMyLocationEnabled(true);

		mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
		mGoogleMap.getUiSettings().setCompassEnabled(true);
		    mGoogleMap.getUiSettings().setTiltGesturesEnabled(false);

		mGoogleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);

		// A tap makes the tapped point the current position. It updates GLT/GBT and
		// mCurrentLocation, then redraws the marker and line. The marker keeps the last
		// qiblat_bearing until the next message 350 recomputes it from the new point.
		mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng point)
			{

				GLT=point.latitude;
				GBT=point.longitude;

				mCurrentLocation.setLatitude(GLT);
				mCurrentLocation.setLongitude(GBT);

				for (Polyline polyline : polylines) {
					polyline.remove();
				}
				polylines.clear();

    			LatLng mekah = new LatLng(GLT, GBT);
    			
    			myLoc.setPosition(mekah);
    			myLoc.setRotation(qiblat_bearing);
    			
    			Location mekah_location = new Location("service Provider");
	        	mekah_location.setLatitude(21.422487);
				mekah_location.setLongitude(39.826206);
				
				
				PolylineOptions line ;

		        if(mCurrentLocation.distanceTo(mekah_location)/1000.0<500.0)
		        {
		        	line = new PolylineOptions().add(new LatLng( GLT, GBT), new LatLng(21.422487, 39.826206)
			        		).width(8).color(Color.RED).geodesic(true);	
		        }
		        else
		        {
		        	line = new PolylineOptions().add(new LatLng( GLT, GBT), new LatLng(21.422487, 39.826206)
			        		).width(8).color(Color.WHITE).geodesic(true);
		        }

				Polyline polyline = mGoogleMap.addPolyline(line);

				polylines.add(polyline); // the google earth line
			}
		    });

		LatLng mekah = new LatLng(GLT, GBT);
		
		// Removes a marker left from an earlier call, so only one arrow exists.
		if(myLoc!=null)
			myLoc.remove();
		
		myLoc = mGoogleMap.addMarker(new MarkerOptions()
		    .position(mekah)
		    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_qiblat_arrow)));

		mGoogleMap.setOnCameraMoveStartedListener( new GoogleMap.OnCameraMoveStartedListener(){

			@Override
			public void onCameraMoveStarted(int reason)
			{
				Log.d(tag, "camera move started");
			}});



		// After the first fix, each finished camera move stores the user's zoom and, outside GPS
		// mode, the map bearing. Map-mode heading therefore follows how the user rotates the map.
		mGoogleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener(){
		    @Override
			public void onCameraIdle(){
		       if(bfirst==true)
		       {
		    	   zoom_val = mGoogleMap.getCameraPosition().zoom;
		    	   if(!gps_always_on)
		    	   	map_bearing= mGoogleMap.getCameraPosition().bearing;
		       }
		    }
		});

	}

    @Override
    public void onPause()
	{
		super.onPause();
		if(mGLView!=null)
			mGLView.onPause();
    }
   
    @Override
    public void onResume()
	{
		super.onResume();
		if(mGLView!=null)
			mGLView.onResume();
        // Without a working sensor, resuming always falls back to map mode.
        if(sensor_enabled==false)
    	   sync=false;
    }
    /**
     * Redraws the marker and line at GLT/GBT, then animates the camera to mCurrentLocation with
     * the given bearing and the stored zoom. onLocationChanged calls it in GPS mode with the fix
     * bearing.
     */
    private void updateCameraBearing(float bearing)
	{
	   if ( mGoogleMap == null) return;
		for (Polyline polyline : polylines) {
			polyline.remove();
		}
		polylines.clear();

    	LatLng mekah = new LatLng(GLT, GBT);
		myLoc.setPosition(mekah);
		myLoc.setRotation(qiblat_bearing);
		Location mekah_location = new Location("service Provider");
    	mekah_location.setLatitude(21.422487);
		mekah_location.setLongitude(39.826206);

    	PolylineOptions line;
        if(mCurrentLocation.distanceTo(mekah_location)/1000.0<500.0)
        {
        	line = new PolylineOptions().add(new LatLng( GLT, GBT), new LatLng(21.422487, 39.826206)
	        		).width(8).color(Color.RED).geodesic(true);
        }
        else
        {
        	line = new PolylineOptions().add(new LatLng( GLT, GBT), new LatLng(21.422487, 39.826206)
	        		).width(8).color(Color.WHITE).geodesic(true);
        }

		Polyline polyline = mGoogleMap.addPolyline(line);

		polylines.add(polyline); // the google earth line

		CameraPosition camPos = new CameraPosition.Builder()
            .target(new LatLng(mCurrentLocation.getLatitude(),mCurrentLocation.getLongitude()))
            .bearing(bearing)
            .zoom(zoom_val)
            .build();

		mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(camPos));
	}
      
    /**
     * reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 means version 2.0 or
     * later.
     */
    private boolean hasGLES20() {
        ActivityManager am =
                (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();

        return info.reqGlEsVersion >= 0x20000;
    }


  /**
   * _bearing returns -180 to 180. Adding 360 and taking the remainder maps it to 0 to 360, e.g.
   * -90 becomes 270 and 45 stays 45.
   */
  public double initial(double lat1, double lon1,double lat2, double lon2)
  {
      double d1 = (_bearing(lat1, lon1, lat2, lon2) + 360.0);
      
      return  (double)(d1 % 360.0);
  }

  // Final : Given the coordinates (in degrees) of two locations,
  // calculate the final bearing (e.g. the heading the object is coming from
  // and would be in if it moved backwards instead of forwards)
  
  public double final1(double lat1, double lon1,double lat2, double lon2) 
  {
      // Takes the bearing of the reverse path and turns it round by 180. A reverse bearing of 90
      // gives 270, and -90 gives 90.
      double d1 =  _bearing(lat2, lon2, lat1, lon1);
      return  (double)((d1 + 180.0) % 360.0);
  }

  /**
   * Forward azimuth of the great circle from point 1 to point 2. Each angle is converted to
   * radians (the factor is pi/180). atan2 of sin dLon cos lat2 over cos lat1 sin lat2 minus sin
   * lat1 cos lat2 cos dLon gives degrees clockwise from north, from -180 to 180.
   */
  private double _bearing(double lat1, double lon1, double lat2, double lon2)
  {
      double lat1r = lat1 * 0.017453292519943295;
      double lng1r = lon1 * 0.017453292519943295;
      double lat2r = lat2 * 0.017453292519943295;
      double lng2r = lon2 * 0.017453292519943295;
      double d1 = Math.atan2(Math.sin(lng2r - lng1r) * Math.cos(lat2r),
                    Math.cos(lat1r) * Math.sin(lat2r) - Math.sin(lat1r) * Math.cos(lat2r) * Math.cos(lng2r - lng1r));
      return d1 * 180.0 / 3.1415926535897931;
  }
      
  
  /**
   * Initial bearing, 0 to 360 degrees, from the current GLT/GBT to the fixed target coordinates.
   */
  public double KiraSudutKeMekah()
  {
	  return initial(GLT,GBT,21.422487,39.826206);  
  }

@Override
protected void activity_handleMessage(Message msg)
{
	// Any exception silently ends handling of the current message, so the steps after it are
	// skipped for that message.
	try
	{
		switch (msg.what)
	      {
	           case 350:


	        	   long current = System.currentTimeMillis();

	        	   if(mLastTime <= current)
		             {
		        	   // When no sensor is available, the first message switches to map mode.
		        	   // auto_set is only set once the menu exists, so until then this repeats.
		        	   if(sensor_enabled==false && auto_set==false)
		        	   {
		        		   if(sync)
		         		  {
		         			  sync=false;
		         			  if(sync_menu!=null)
		         			  {
		         				  sync_menu.setTitle("Map");
			         			  auto_set=true;
		         			  }
		         		  }
		        	   }


		        	   // computing works as a guard: if it is already held, the message returns
		        	   // without any update.
		        	   if(!computing.compareAndSet(false, true))
		        		     return;

			    	    float azi=GlobalData.getBearing();
		        		computing.set(false);
	        			 float k=(float)KiraSudutKeMekah();
	        			 float offset=qiblat_offset;

	        			 if(k<0)
	        				 k+=360;

	        			 // Heading selection: sensor mode takes GlobalData's bearing and adds
	        			 // qiblat_offset. Map and GPS modes use the negated map_bearing, raised by
	        			 // 360 when below 360, e.g. a map bearing of 90 gives -90, then 270.
	        			 float azi1=0;
	        			 azi1= azi;
	        			 if(sync==false)
	        			 {
	        				 azi1= -map_bearing;

	        				 if(azi1<360.0)
		        				 azi1+=360.0;
	        			 }
	        			 else if(gps_always_on)
	        			 {
	        				 azi1= -map_bearing;

	        				 if(azi1<360.0)
		        				 azi1+=360.0;
	        				 // In GPS mode, the value shown in day_label is the fix accuracy in
	        				 // metres instead of the offset.
	        				 offset=mCurrentLocation.getAccuracy();
	        			 }

	        			 if( sync && gps_always_on!=true)
	        				 azi1+=qiblat_offset;

	        			 // Direction to the target on the compass is heading plus bearing, wrapped
	        			 // once. For example, 270 plus 60 gives 330, and 350 plus 60 gives 410,
	        			 // which becomes 50.
	        			 float direction=azi1+ k;

		        		 if(direction<0)
		        			 direction+=360;

		        		 if(direction>360)
		        			 direction-=360;

	        		  // The label fields carry the offset, the inverted heading, the target
	        		  // bearing and the distance in km. Each is set only when the renderer has
	        		  // created it.
	        		  if(mRenderer!=null)
	        		  {
						  if(mRenderer.sceneSprite != null && mRenderer.qiblatcompass!=null)
						  {
						  	mRenderer.qiblatcompass.sync=sync;
						  	mRenderer.qiblatcompass.gps_always_on=gps_always_on;
						  	if(mRenderer.qiblatcompass.day_label!=null)
						  	  mRenderer.qiblatcompass.day_label.val=(float)offset;
						  	if(mRenderer.qiblatcompass.location!=null)
						  	  mRenderer.qiblatcompass.location.val=360-azi1;
						  	if(mRenderer.qiblatcompass.lock_setting_label!=null)
						  	  mRenderer.qiblatcompass.lock_setting_label.val=k;

	          		  	    if(mRenderer.qiblatcompass.hour_format_label!=null)
							{
	          		  	    	Location mekah_location = new Location("service Provider");
	          		  		    mekah_location.setLatitude(21.422487);
	          		  		    mekah_location.setLongitude(39.826206);
	          		  			mRenderer.qiblatcompass.hour_format_label.val=(float)(mCurrentLocation.distanceTo(mekah_location)/1000.0);
							}

	          		  		// degrees to radians
	          		  		mRenderer.qiblatcompass.compass.angle=-(float)(azi1*3.1415926535897931*360.0/360.0)/180.0f;
	          		  		// Both angles are negated radians, since the 360.0/360.0 factor leaves
	          		  		// the value unchanged, e.g. 90 degrees becomes -pi/2.
	          		  		mRenderer.qiblatcompass.compass_direction.angle=-(float)(direction*3.1415926535897931*360.0/360.0)/180.0f;

	          		  		qiblat_bearing=direction;

						  }
	        		  }

	        		  if(mGoogleMap!=null)
	        		  {
        				  // Camera rotation is throttled to once per 2.5 s. The bearing is minus
        				  // the heading and offset, wrapped, e.g. a heading of 30 with no offset
        				  // gives 330. Only sensor mode moves the camera, but the timestamp is
        				  // refreshed in every mode.
        				  if(current-mLastTime > 2500)
        				  {
        					  float result=(float) -(azi1+(float)qiblat_offset);
        					  if(result<0)
        					  {
        						  result+=360;
        					  }
                              Log.d("bear","bearing:"+String.valueOf(azi1)+" offset:"+String.valueOf(qiblat_offset)+"result:"+String.valueOf(result));
        					  if(sync && gps_always_on==false)
        					  {
        						  CameraPosition camPos = new CameraPosition.Builder()
	        		            .target(new LatLng(mCurrentLocation.getLatitude(),mCurrentLocation.getLongitude()))
	        		            .bearing(result)
	        		            .zoom(zoom_val)
	        		            .build();
        					  	mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(camPos));
        					  }
                              mLastTime = current;
        				  }

						  // The marker is rotated on every message, not only when the camera
						  // moves.
						  myLoc.setRotation(qiblat_bearing);
	        		  }
		           }

	        	  break;

	           // Tapping the GL objects with ids previous_item or next_item changes the offset by
	           // 0.1 degree. The new value is saved as a string under QIBLAT_OFFSET with a
	           // synchronous commit. Every 330 message vibrates for 150 ms, whatever the id.
	           case 330:
		        	   TextureObject object=(TextureObject)msg.obj;
		        	   Log.d(tag, "330:"+object.id);

		        	   if(object.id.equals("previous_item"))
		        	   {
		        		   qiblat_offset-=0.1f;
		        		   settings=PreferenceManager.getDefaultSharedPreferences(this);
		        		   SharedPreferences.Editor editor=settings.edit();
		        		   editor.putString("QIBLAT_OFFSET", String.valueOf(qiblat_offset));
		        		   editor.commit();
		        	   }
		        	   else if(object.id.equals("next_item"))
		        	   {
		        		   qiblat_offset+=0.1f;
		        		   settings=PreferenceManager.getDefaultSharedPreferences(this);
		        		   SharedPreferences.Editor editor=settings.edit();
		        		   editor.putString("QIBLAT_OFFSET", String.valueOf(qiblat_offset));
		        		   editor.commit();
		        	   }

		        	   vb.vibrate(150);
		             break;

           }
	}
	catch(Exception ex)
	{

	}
 }

    /**
     * Captured in onPrepareOptionsMenu. Message 350 checks it for null because the menu may not
     * exist yet.
     */
    private MenuItem sync_menu;

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.qiblat, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
    	// Before the first toggle, the title shows only Sensor or Map, never GPS.
    	sync_menu=menu.findItem(R.id.sync_menu_id);

    	if(sync)
    	  sync_menu.setTitle("Sensor");
    	else
    	  sync_menu.setTitle("Map");

        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
    	int id=item.getItemId();
    	if(id==R.id.id_advance)
    	{
    		final Intent intent = new Intent(Intent.ACTION_VIEW);
    	    try {
    	        // Opens a market details page. If no app can handle the intent, the exception is
    	        // ignored and nothing happens.
    	        intent.setData(Uri.parse("market://details?id=com.actif.actifqiblat"));
    	        startActivity(intent);
    	    } catch (Exception anfe) {
    	        // Could not launch the Google Play app
    	    }
    	}
    	else if(id==R.id.sync_menu_id)
        {
    		// Each tap cycles Sensor to Map to GPS and back to Sensor: Sensor clears sync, Map
    		// sets both flags, and GPS clears gps_always_on.
    		if(sync)
    		{
    			if(gps_always_on)
    				gps_always_on=false;
    			else
    			    sync = false;
    		}
    		else
    		{
    			if(gps_always_on==false)
    			  gps_always_on=true;
    			else
    			  gps_always_on=false;

    			sync=true;
    		}
    		
    		// Without a sensor, landing on Sensor falls back to Map, so the cycle becomes Map to
    		// GPS to Map.
    		if(sync && gps_always_on==false && sensor_enabled==false)
    			sync=false;

    		if(sync)
  		   {
    			if(gps_always_on)
    			  sync_menu.setTitle("GPS");
    			else
    			  sync_menu.setTitle("Sensor");
    		}
    		else
    		{
    			if(gps_always_on)
    			  sync_menu.setTitle("GPS");
    			else
    			  sync_menu.setTitle("Map");
    		}
    		
    		// Entering GPS mode starts location updates unless tracking is already running.
    		if(gps_always_on)
    		{
            	if(tracking_start==false)
            		startLocationUpdates();
    		}
    	}

        return super.onOptionsItemSelected(item);
    }

/**
 * Handles a change in location
 * 
 * @param location
 *            the new location
 */


@Override
public void onLocationChanged(Location location) {
	mCurrentLocation = location;
	
	if(mCurrentLocation!=null)
	{
        Log.e("GPS", "position: " + mCurrentLocation.getLatitude() + ", " + mCurrentLocation.getLongitude() +
                " accuracy: " + mCurrentLocation.getAccuracy() + " bearing:" + mCurrentLocation.getBearing());

		// The fix becomes the point used by the bearing, the line and the map-click state.
		GBT = mCurrentLocation.getLongitude();
		GLT = mCurrentLocation.getLatitude();

        // Outside GPS mode, one fix is enough, so updates stop. In GPS mode, the camera follows
        // the fix bearing, and map_bearing takes it so message 350 uses it as the heading.
        if (mRenderer != null)
		{
            if(gps_always_on == false)
		    {
                stopLocationUpdates();
            }
            else if(gps_always_on)
            {
                updateCameraBearing(mCurrentLocation.getBearing());
                map_bearing=mCurrentLocation.getBearing();
            }
        }
		
		// The geomagnetic field is recomputed for the new position, altitude and current time.
		gmf = new GeomagneticField((float)mCurrentLocation.getLatitude(), (float)
            	mCurrentLocation.getLongitude(), (float)mCurrentLocation.getAltitude(),
                System.currentTimeMillis());

		// The first fix that arrives after the map is ready centres the camera, draws the line and
		// sets bfirst. If the map is not ready, bfirst stays false and the next fix tries again.
		if(bfirst==false)
		{
			if(mGoogleMap!=null)
			{

				for (Polyline polyline : polylines) {
					polyline.remove();
				}
				polylines.clear();

				CameraPosition cameraPosition = null;

				mLastTime = System.currentTimeMillis();

				myLoc.setPosition(new LatLng( mCurrentLocation.getLatitude(),mCurrentLocation.getLongitude()));
				myLoc.setRotation(qiblat_bearing);

				Location mekah_location = new Location("service Provider");
				mekah_location.setLatitude(21.422487);
				mekah_location.setLongitude(39.826206);

				PolylineOptions line;
				if(mCurrentLocation.distanceTo(mekah_location)/1000.0<500.0)
				{
					line = new PolylineOptions().add(new LatLng( GLT, GBT), new LatLng(21.422487, 39.826206)
					).width(8).color(Color.RED).geodesic(true);
				}
				else
				{
					line = new PolylineOptions().add(new LatLng( GLT, GBT), new LatLng(21.422487, 39.826206)
					).width(8).color(Color.WHITE).geodesic(true);
				}

				Polyline polyline = mGoogleMap.addPolyline(line);

				polylines.add(polyline); // the google earth line


				cameraPosition = new CameraPosition.Builder()
			            .target(new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()))
			            .bearing(mCurrentLocation.getBearing())
			            .zoom(zoom_val) 
			            .build();
			    mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
			    // Resetting the timestamp delays message 350's camera rotation by 2.5 s, so it
			    // does not cut this animation short.
			    mLastTime = System.currentTimeMillis();

			    bfirst=true;
			}
		}
	}
}


}
