/*
 * Turns a device position into a locality, country name, country code and postal code, caches them
 * in default shared preferences, and hands the result to another service as Intent extras.
 * onStartCommand either builds a Location from the intent's lat/lng extras or asks the fused
 * location client for the last fix, and both paths end in ProcessLocation. ProcessLocation logs
 * the position through the database helper, measures its distance from the stored LAT/LONG and
 * decides whether a server lookup is needed; if it is not, the service stops. The lookup runs in
 * AsyncDemo, whose onPostExecute merges the JSON into the service's address fields, writes
 * preferences and starts the service returned by get_download_service. The address fields, force
 * flags and mOpenHelper are service-instance state shared by these steps, and mOpenHelper must be
 * set by get_total_distance_covered before anything reads it.
 */
package com.ixremex.lib;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.widget.ProgressBar;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.JSONfunctions;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import org.json.JSONObject;

/**
 * A started, not bound, service: it does one resolve-and-forward pass per start and stops itself
 * with stopSelf once the pass ends or is skipped.
 */
public class LocationCore extends Service {
    private final static String TAG = "locationCore";
    /**
     * Set from the start intent, then ORed with the stored force_config_failed flag; when true,
     * onPostExecute stamps PrevRequest3, and the value is forwarded in the result intent.
     */
    public boolean force_config= false;
    private Location mGetedLocation;
    private FusedLocationProviderClient mFusedLocationClient;
    
    /**
     * Last known address, loaded from preferences in ProcessLocation, overwritten by non-empty
     * JSON values in onPostExecute and sent as extras.
     */
    private String locality="", postalcode="", countryname="", countrycode=""; 
	/**
	 * Running distance in km as returned by AddLocationLog; a value above 0.75 forces a lookup.
	 */
	private double accumulative_dist=0.0;
    /**
     * Forwarded as the time_lapse extra; no shown code assigns it, so it is sent as 0.
     */
    private long time_lapse = 0;
    private boolean force_update=false;
    /**
     * Stays null until get_total_distance_covered runs, so ProcessLocation must call that before
     * it reads time_diff, and AsyncDemo relies on it for the server address.
     */
    private DatabaseHandler mOpenHelper = null;
    
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }    

    
	@Override
	public void onCreate() 
	{ 
		super.onCreate(); 
		
		startFore();
	}

	
	public void startFore(){
		
	}

	
	private boolean foregroundServicestarted=false;
	/**
	 * Receives the fully built result intent at the end of onPostExecute, with the service as
	 * context.
	 */
	public void startForegroundService(Context context, Intent intent){
		
	}

	public void stopFore(){
		
	}
	
	/**
	 * On API 20+ this returns true as soon as any display reports ON or UNKNOWN. On API 16 to 19
	 * it uses whether this process has foreground importance as a proxy, and below that it asks
	 * PowerManager.
	 */
	public boolean isScreenOn()
	{
		boolean isScreenOn=false;
		
		if (Build.VERSION.SDK_INT >=20) {
			DisplayManager dm = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
			for (Display display : dm.getDisplays()) {
	            if ( display.getState() == Display.STATE_ON 
	            		|| display.getState()==Display.STATE_UNKNOWN ) {
	                return true;
	            }
	        }
			// Reached only when no display matched, so the result is false.
			isScreenOn=false;
		} else if (Build.VERSION.SDK_INT >= 16){
			ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();
			ActivityManager.getMyMemoryState(myProcess);
			isScreenOn=myProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		} else {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			isScreenOn=pm.isScreenOn();
		}
		
		return isScreenOn;
    }
	

	
	@Override
	public void onDestroy() { 
		super.onDestroy();
		stopFore();
		Log.d(TAG, "LocationService destroyed!");
	} 
	
	// Intent of the service that receives the resolved location; none by default
	public  Intent get_download_service (){
		return null;
	}
	
	/**
	 * getIdentifier returns 0 for an unknown name, and getString(0) throws; that exception, like
	 * any other here, yields an empty string.
	 */
	public String getStringResourceByName(Context countext, String aString)
	{
		String packageName = countext.getPackageName();
		int resId = -1;
		try {
			resId=countext.getResources().getIdentifier(aString, "string", packageName);
			return countext.getString( resId );
		} catch (Exception e) {
			return "";
		}
	}
	
	private boolean currentlyProcessingLocation = false;
	
	private Context mContext=null;
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		
		// Kept so the fused-location callback, where this refers to the listener, can reach the
		// service context.
		mContext = this;
		
		// Only the first start command does any work. While the flag is set, any further start
		// command calls stopSelf instead.
		if ( !currentlyProcessingLocation ){
			currentlyProcessingLocation = true;
			Log.d(TAG,"onStartCommand!");
			
			if ( intent != null ) {
				Log.d(TAG,"intent != null");
				force_update = intent.getBooleanExtra("force_update", false);
				force_config = intent.getBooleanExtra("force_config", false);
				boolean location_ok = intent.getBooleanExtra("location_ok", false);
				
				if ( location_ok ) {
					Log.d(TAG,"LocationService location_ok");
					// Missing lat/lng extras fall back to 2.9 and 101.3; "A" is only the provider
					// label.
					Location location = new Location("A");
					location.setLatitude(intent.getDoubleExtra("lat", 2.9));
	        		location.setLongitude(intent.getDoubleExtra("lng", 101.3));
					Log.d(TAG,"lat="+String.valueOf( location.getLatitude() ) + " lng=" + String.valueOf( location.getLongitude()));
	        		ProcessLocation(this, location, force_update);
				}
				else
				{
					Log.d(TAG,"LocationService location_ok=false");
					startTracking();
				}
				
			}else {
				Log.d(TAG,"intent=null");	
				// Without an intent there are no extras to act on, so the service stops at once.
				stopSelf();
			}
		} else {
			stopSelf();
		}
		
		// If the process dies before stopSelf, the system recreates the service and redelivers the
		// last intent.
		return Service.START_REDELIVER_INTENT;
	}
    
    
    
	
	/**
	 * Location.distanceTo gives metres, and dividing by 1000 returns kilometres. For example, two
	 * points 0.01° of latitude apart give about 1112 m, so the result is about 1.11.
	 */
	public double distance(double lat1, double lng1, double lat2, double lng2) {
		
	Location locationA = new Location("A");
	locationA.setLatitude(lat1);
	locationA.setLongitude(lng1);
	Location locationB = new Location("B");
	locationB.setLatitude(lat2);
	locationB.setLongitude(lng2); 
	double distance=locationA.distanceTo(locationB);
	return distance/1000;
	}
	
	
    private void startTracking() {
        Log.d(TAG, "startTracking");

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // On API 23+ without fine-location permission no request is made, so ProcessLocation is
        // not reached from this path.
        if ( Build.VERSION.SDK_INT < 23 || 
                checkSelfPermission( Manifest.permission.ACCESS_FINE_LOCATION ) == PackageManager.PERMISSION_GRANTED ) {

            mFusedLocationClient.getLastLocation().addOnCompleteListener(
                new OnCompleteListener<Location>() {
                @Override
                public void onComplete(Task<Location> task) {
                    // getLastLocation can give null when no recent fix exists, or fail where the
                    // location API is missing; the stored LAT/LONG then stands in so processing
                    // still continues.
                    mGetedLocation = task.isSuccessful() ? task.getResult() : null;
                    
                    if (mGetedLocation != null) {
                        Log.d(TAG, "l:"+ mGetedLocation.getLatitude() + " g:" + mGetedLocation.getLongitude( ));
                    } else {
                        // The stored LAT/LONG are strings, and Double.parseDouble throws if they
                        // are not numeric; the defaults are 2.9 and 101.7.
                        SharedPreferences mSharedPrefe = PreferenceManager.getDefaultSharedPreferences( mContext.getApplicationContext() );
                        double default_lat = Double.parseDouble(mSharedPrefe.getString( "LAT","2.9" /*your initial latitude*/));
                        double default_lng = Double.parseDouble(mSharedPrefe.getString( "LONG", "101.7" /*your initial longitude*/));
                        mGetedLocation = new Location("A");
                        mGetedLocation.setLatitude(default_lat);
                        mGetedLocation.setLongitude(default_lng);
                    }
                    
                    ProcessLocation(mContext, mGetedLocation, force_update);
                }
            });
        }
	}
    
	/**
	 * The force_update parameter shadows the field. Changes made here reach AsyncDemo through its
	 * constructor but never change the field.
	 */
	private void ProcessLocation( Context context, Location location, boolean force_update ){
		if ( location!=null ){

	        SharedPreferences mSharedPrefe = PreferenceManager.getDefaultSharedPreferences( context.getApplicationContext() );
	         		// This stored position is the reference point for the 5 km test below.
	         		double default_lat = Double.parseDouble(mSharedPrefe.getString( "LAT","2.9" /*your initial latitude*/));
	         		double default_lng = Double.parseDouble(mSharedPrefe.getString( "LONG", "101.7" /*your initial longitude*/));
	         		
	         		
			// A stored failure flag keeps a forced request alive across runs even when the start
			// intent didn't ask for one.
			if ( !force_update )
				force_update = mSharedPrefe.getBoolean("force_update_failed", false);
			
			if ( !force_config )
				force_config = mSharedPrefe.getBoolean("force_config_failed", false);

	    	
	         	    locality = mSharedPrefe.getString("CITY", "");
	         	    
	         		postalcode = mSharedPrefe.getString("poscode","");
	         		if ( postalcode == null )
	         			postalcode = "";
	         		
	         		// The country code defaults to "MY" here, both when it is absent and when it
	         		// is null.
	         		countrycode = mSharedPrefe.getString("countrycode","MY");
	         		if ( countrycode == null )
	         			countrycode = "MY";
	         		
	         		countryname = mSharedPrefe.getString("country","");
	         		if ( countryname == null )
	         			countryname = "";
	                
	              	long timeInMillis = System.currentTimeMillis();
	    	    	
	    	    	double lat = location.getLatitude();
	    	    	double lng = location.getLongitude();
	    	    
	    	    
	    	    	double dist = distance( default_lat,default_lng, lat, lng );
	    	    	
	    	    	// This assigns mOpenHelper and accumulative_dist, so it must run before the
	    	    	// log line and the checks below use them.
	    	    	get_total_distance_covered( context, lat, lng, dist );
	    	    	
	    	    	Log.d(TAG,"getcoder is expensive matter, we calculate distance before we proceed, cur locality:"+locality+" dist="+String.valueOf( dist )+" accumulative_dist:"+String.valueOf( accumulative_dist )+" time_diff:"+String.valueOf(mOpenHelper.time_diff));

	    	    	// lower_priority being true is what triggers the lookup. It starts true only
	    	    	// when the fix lies more than 5 km from the stored point: dist 5.0 leaves it
	    	    	// false, 5.01 sets it true. The bGetNewSolatData preference, a forced update
	    	    	// or an empty cached locality also set it.
	    	    	boolean lower_priority= !( dist <= 5.0 );
	    	    	
	    	    	if ( mSharedPrefe.getBoolean( "bGetNewSolatData", false ) )
	    	    		lower_priority= true;
	    	    	  
	    	    	if ( accumulative_dist > 0.75 ) // travelled more than 750m from the last logged position
	    	    		force_update = true;
	    	    	
	    	    	long time_diff = mOpenHelper.time_diff;
	    	    	
	    	    	if ( force_update ) {
	    	    		Log.d(TAG,"it is force update so we can't skip geocoder");
	    	    		lower_priority= true;
	    	    	}
	    	    	
	    	    	if ( locality == null )
	    	    		locality = "";
	    	    	
	    	    	if ( locality.length() == 0 ) {
	    	    		lower_priority= true;
	    	    	}  
	    	    	
	    	    	
	    	    	if ( postalcode == null ) {
	    	    		postalcode = "";
	    	    	}
	    	    	
	    	    	Log.d(TAG,"using second method ... google map...5 checked:" + lower_priority);
	    	    	
    		    	// With no trigger the service stops without a lookup, and the cached address
    		    	// stays as it is.
    		    	if ( lower_priority ) {
    		    		Log.d(TAG,"using second method ... google map...6");
    		    		
    		    		if ((Build.VERSION.SDK_INT >= 11))   {
    		    			// The thread-pool executor lets this task run alongside other
    		    			// AsyncTasks rather than queueing on the serial default executor. Both
    		    			// branches pass checked and free_method as true, so doInBackground
    		    			// always makes the request.
    		    			new AsyncDemo( context, true, lat, lng, force_update, true).executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR , context);
    		    		} 
    		    		else 
    		    		{
    		    			new AsyncDemo( context, true, lat, lng, force_update, true).execute( context);
    		    		}
    		    		
    	    		} 
    		    	else 
    		    	{ 
    		    		stopSelf();
    		    	}
		
		} else {
			stopSelf();
		}
	}
	

    
	/**
	 * Fetches the helper from SignageApplication, records the position under the current locality,
	 * and stores the running distance it returns. The coordinates are narrowed to float for the
	 * log.
	 */
	void get_total_distance_covered ( Context context, double lat, double lng , double dist )
	{	
		accumulative_dist =0.00;
		mOpenHelper = SignageApplication.getHelper(context.getApplicationContext());
	    
    	accumulative_dist = mOpenHelper.AddLocationLog ( locality, (float)lat, (float) lng , dist, false);
    	Log.d(TAG,"accu="+String.valueOf( accumulative_dist ));
	}
	
	
	/**
	 * Performs the address request off the main thread. onPostExecute runs on the main thread and
	 * writes the outer service's fields. Its force_update is a separate copy that only this task
	 * changes.
	 */
	class AsyncDemo extends AsyncTask<Context, ProgressBar, JSONObject> {

		/**
		 * checked first means "perform the request". onPostExecute reuses it as "fall back to
		 * stored values": it is cleared on success and set again when locality is still empty.
		 */
		boolean checked=false, free_method=false;
		Context context;
		String ErrorStr="", state="";
		double Latitude=2.9, Longitude=101.7;
		boolean force_update=false;
		
		AsyncDemo( Context context, boolean checked,double Latitude, double Longitude, boolean force_update, boolean free_method){
			this.checked=checked;
			this.context = context;
			this.force_update = force_update;
			this.Latitude= Latitude;
			this.Longitude=Longitude;
			this.free_method=free_method;
		}
		
		/**
		 * Returns the first non-loopback IPv4 address over all interfaces in enumeration order, or
		 * null when none exists or enumeration throws.
		 */
		public String getIpv4() {
	        String ipv4;
	        try {
	            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
	                NetworkInterface nif = en.nextElement();
	                for (Enumeration<InetAddress> enumIpAddr = nif.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
	                    InetAddress mInetAddress = enumIpAddr.nextElement();
	                    System.out.println("ip1--:" + mInetAddress);
	                    System.out.println("ip2--:" + mInetAddress.getHostAddress());

	                    // for getting IPV4 format
	                    if (!mInetAddress.isLoopbackAddress() && mInetAddress instanceof Inet4Address) {

	                        ipv4 = mInetAddress.getHostAddress().toString();

	                        return ipv4;
	                    }
	                }
	            }
	        } catch (Exception ex) {
	            Log.e(TAG, "IP Address:" + ex.toString());
	        }
	        return null;
	    }

	    /**
	     * Same scan as getIpv4, but it returns the first non-loopback IPv6 address.
	     */
	    public String getLocalIpV6(){
	        String ipv6;
	        try{
	            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {

	                NetworkInterface nif = en.nextElement();
	                for (Enumeration<InetAddress> enumIpAddr = nif.getInetAddresses(); enumIpAddr.hasMoreElements();) {

	                    InetAddress mInetAddress = enumIpAddr.nextElement();
	                    System.out.println("ip1--:" + mInetAddress);
	                    System.out.println("ip2--:" + mInetAddress.getHostAddress());
	                    if (!mInetAddress.isLoopbackAddress() && mInetAddress instanceof Inet6Address) {

	                        ipv6 =  mInetAddress.getHostAddress().toString();
	                        return ipv6;
	                    }
	                }
	            }
	        }catch (Exception ex) {
	            Log.e(TAG, "IP Address:" + ex.toString());
	        }
	        return null;
	    }
	    
		protected JSONObject doInBackground(Context... args) {
			JSONObject json=null;
			if ( checked ) {
			
			
				if ( free_method ) {
					
					
					// For lat 3.1 and lng 101.6 the query becomes
					// "areacode.php?id=100&latlng=3.1,101.6", appended to the server base taken
					// from the helper.
					String base_url= mOpenHelper.get_solat_svr()+"areacode.php?id=100&latlng="+String.valueOf( Latitude )+","+String.valueOf( Longitude );
				    if ( Build.VERSION.SDK_INT <=18 ) {
				    	// String.replace changes every "https" in the URL, not only the scheme.
				    	base_url = base_url.replace("https", "http");
				    
				    	Log.e(TAG,"url:"+base_url);
				    }
					
					try {
						
						Log.d(TAG,base_url);
						json =JSONfunctions.getJSONObjectfromURL( base_url);
						Log.d(TAG,"result:"+json.toString());
						
					} catch (Exception e1) {
						// caught some error, abort
						json=null;
					}
				}
					
			}
			
			return json;
		}
	
		protected void onPostExecute(JSONObject json) {

			long timeInMillis = System.currentTimeMillis();
			
	        SharedPreferences mSharedPrefe = PreferenceManager.getDefaultSharedPreferences(this.context.getApplicationContext());
	        // Defaults to 0 when never stored, so the first fallback always takes the
	        // older-than-3-hours branch.
	        long Last_Success=mSharedPrefe.getLong("TimeLastSuccess2", 0);

	        if (  json != null ) {
	        	
	        
				String city="";
				// Each key is optional, and a missing or empty value leaves the cached field
				// unchanged.
				if ( json.has("city") )
					city = json.optString("city");
				
				String country_code="";
				if ( json.has("countryCode") )
					country_code = json.optString("countryCode");
				
				String country="";
				if ( json.has("country") )
					country = json.optString("country");
				
				String zip="";
				if ( json.has("zip") )
					zip = json.optString("zip");
				
				if ( city.length() > 0 ) {	    	    		
	    	    	 // Only a changed city forces an update; changes to country, zip or country
	    	    	 // code are copied without forcing one.
	    	    	 if ( !locality.equals( city ) ){
	    	    		 force_update= true;
	    	    		 locality = city;
	    	    	 }
				}
				
				if ( country.length() > 0 ) {	    	    		
	    	    	 if ( !countryname.equals( country ) ){
	    	    		 countryname = country;
	    	    	 }
				}
				
				if ( zip.length() > 0 ) {	    	    		
	    	    	 if ( !postalcode.equals( zip ) ){
	    	    		 postalcode = zip;
	    	    	 }
				}
				
				if ( country_code.length() > 0 ) {	    	    		
	    	    	 if ( !countrycode.equals( country_code ) ){
	    	    		 countrycode = country_code;
	    	    	 }
				}
				
				checked=false;
				
            	SharedPreferences.Editor editor = mSharedPrefe.edit();
    	       	editor.putLong("TimeLastSuccess2", timeInMillis);
    	       	editor.commit();
        	        	
	        } else {
	        	// Keeps the helper's last error, prefixed with "2]", for the log line below.
	        	ErrorStr = "2]"+JSONfunctions.ErrorStr;
	        }
	        
	        
	        
	        // An empty locality re-enables the fallback even after a successful response.
	        if ( locality.length() == 0)
	    		checked=true;

	       
	        if ( checked ){
	        	
	        	if ( (timeInMillis - Last_Success)/60000 <= 180) { // within 3 hours of the last success, reload stored values only on force update
		        	if ( force_update ) {
		        		
		        		// Note that countrycode defaults to "" here, unlike "MY" in the other
		        		// branch.
		        		postalcode = mSharedPrefe.getString("poscode","");
		        		countryname = mSharedPrefe.getString("country","");
		        		countrycode = mSharedPrefe.getString("countrycode","");
		        		
		    		    locality = mSharedPrefe.getString("CITY", "");
	        	    	if ( locality.length() == 0 )
	        	    		locality = "My Place"; 
	        		}
		        	
	        	}
	        	else
	        	{
	        		// No success for more than 180 minutes, or never: the stored values are
	        		// reloaded unconditionally and the timestamp is refreshed. For example, a last
	        		// success 240 minutes ago gives 240 > 180, so this branch runs, and a second
	        		// fallback within 3 hours then reloads only when forced.
	        		postalcode = mSharedPrefe.getString("poscode","");
	        		countryname = mSharedPrefe.getString("country","");
	        		countrycode = mSharedPrefe.getString("countrycode","MY");
	        		
	        		locality = mSharedPrefe.getString("CITY", "");
        	    	if ( locality.length() == 0 )
        	    		locality = "My Place"; 
	        		{
        		       	SharedPreferences.Editor editor = mSharedPrefe.edit();
        		       	editor.putLong("TimeLastSuccess2", timeInMillis);
        		       	editor.commit();
	        		}
	        	}
	        	
	        }
	        
    	 	Log.d(TAG,ErrorStr+" "+locality+";"+countryname+";"+postalcode+";"+countrycode);
    	 	Log.d(TAG,"3. country code="+countrycode);
           	// Only country and countrycode are written back here; CITY and poscode are read but
           	// not stored by this code.
           	SharedPreferences.Editor editor1 = mSharedPrefe.edit();
           	editor1.putString("country", countryname);
           	editor1.putString("countrycode", countrycode);
           	editor1.commit();


           	
    	 	// Records when the forced config pass happened, as a millisecond timestamp string.
    	 	if ( force_config ) {
            	
            	long currentTimeStamp = System.currentTimeMillis();
        		SharedPreferences.Editor editor = mSharedPrefe.edit();
            	editor.putString("PrevRequest3", String.valueOf( currentTimeStamp ) );
            	editor.commit();
    	 	}
            
    	 	
        	if  ( postalcode == null ) 
        		postalcode="";
        	if  ( countryname == null ) 
        		countryname="";

        		// The target comes from get_download_service. The extras carry the coordinates,
        		// the merged address, an empty AREACODE and the force flags under the action_type
        		// "check_jakim".
        		Intent intent = get_download_service();
        		
                intent.putExtra("action_type", "check_jakim");
                
            	intent.putExtra("LAT",Latitude);
                intent.putExtra("LONG",Longitude);
            	intent.putExtra("locality",locality);
            	intent.putExtra("country", countryname);
    	    	intent.putExtra("poscode", postalcode);
    	    	intent.putExtra("AREACODE", "");
    	    	intent.putExtra("countrycode", countrycode );
    	    	intent.putExtra("force_update", force_update );
    	    	intent.putExtra("force_config", force_config );
    	    	intent.putExtra("time_lapse", time_lapse );
    	    	intent.putExtra("accumulative_dist", accumulative_dist );

                	startForegroundService( context , intent);

                
    	        // Stopping only here keeps the outer service alive for the whole request and
    	        // hand-off.
    	        stopSelf();
    	        
		}
	
		
	}
	
    
}
