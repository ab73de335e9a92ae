/*
 * Keeps the activity's latest device location using the fused location provider from Google Play
 * services. onCreate builds one callback that forwards each delivered location to
 * onLocationChanged. If fine location permission is granted, startTracking creates the client and
 * seeds mCurrentLocation from the last known fix. onResume starts high-accuracy updates while
 * requestingLocationUpdates is set, and onPause stops them. The default onLocationChanged stores
 * the first non-null fix and then stops updates. Messages posted to mUpdateHandler reach
 * activity_handleMessage, which subclasses override.
 */
package com.ixremex.lib;

import static com.google.android.gms.location.Priority.PRIORITY_HIGH_ACCURACY;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class CoreActivity extends simpleActivity
{
	protected String tag = "coreActivity";
	protected Location mCurrentLocation = null;
	private FusedLocationProviderClient mFusedLocationClient = null;
	private LocationCallback locationCallback = null;
	/**
	 * Created during construction, so it is bound to the looper of the thread that builds the
	 * activity; every message it receives is routed to activity_handleMessage.
	 */
	public UpdateHandler mUpdateHandler = new UpdateHandler();
	public class UpdateHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			activity_handleMessage(msg);
		}
	}
	/**
	 * Checked in onResume; it is true by default, so updates restart on every resume.
	 */
	public boolean requestingLocationUpdates = true;
	/**
	 * True from startLocationUpdates until stopLocationUpdates runs with a client;
	 * onLocationChanged uses it to stop updates only while they are running.
	 */
	public boolean tracking_start = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same callback instance is passed to requestLocationUpdates and
		// removeLocationUpdates, so it is created once here for removal to match the registration.
		locationCallback = new LocationCallback() {
			@Override
			public void onLocationResult(LocationResult locationResult) {
				for (Location location : locationResult.getLocations()) {
					Log.d(tag, "LocationCallback: lat:"+location.getLatitude()+" lng:"+location.getLongitude());
					onLocationChanged(location);
				}
			}
		};
		// Without fine location permission the client is not created here; startLocationUpdates
		// creates it once permission has been granted.
		if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED) {
			startTracking();
		}
	}
	/**
	 * The client is created only when Play services reports SUCCESS, otherwise
	 * mFusedLocationClient stays null; the last-known fix arrives asynchronously and, when null,
	 * leaves mCurrentLocation unchanged.
	 */
	private void startTracking() {
		Log.d(tag,"startTracking");
		if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
			mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
			if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED) {
				mFusedLocationClient.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
					@Override
					public void onComplete(Task<Location> task) {
						Location location = task.getResult();
						if (location != null) {
							Log.d(tag, "onComplete: lat:"+location.getLatitude()+" lng:"+location.getLongitude());
							mCurrentLocation = location;
						}
					}
				});
			};
		} else {
			Log.e(tag, "unable to connect to google play services.");
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		stopLocationUpdates();
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		if(requestingLocationUpdates) {
			startLocationUpdates();
		}
	}
	protected void startLocationUpdates()
	{
		Log.d(tag,"startLocationUpdates");
		tracking_start = true;
		// Asks for a high-accuracy fix every 1000 ms, no faster than 1000 ms, with batched
		// delivery delayed at most 2000 ms, and without waiting for an accurate first fix.
		LocationRequest mLocationRequest = new LocationRequest.Builder(PRIORITY_HIGH_ACCURACY, 1000)
				.setWaitForAccurateLocation(false)
				.setMinUpdateIntervalMillis(1000)
				.setMaxUpdateDelayMillis(2000)
				.build();
		if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED) {
			// Reached on the first resume after permission is granted at runtime, because onCreate
			// skipped startTracking.
			if (mFusedLocationClient == null) {
				startTracking();
			}
			try{
				// Updates are delivered on the main looper, so onLocationChanged runs on the UI
				// thread.
				mFusedLocationClient.requestLocationUpdates(mLocationRequest,
						locationCallback, Looper.getMainLooper());
			} catch(java.lang.NullPointerException e){
				// location client not created yet
			}
		}
	}
	/**
	 * With no client this does nothing, and tracking_start keeps its value.
	 */
	protected void stopLocationUpdates()
	{
		if (mFusedLocationClient != null) {
			Log.d(tag,"stopLocationUpdates");
			mFusedLocationClient.removeLocationUpdates(locationCallback);
			tracking_start = false;
		}
	}
	/**
	 * From Android 12 (S) the alarm is set only if canScheduleExactAlarms allows it and is not set
	 * otherwise; older versions set it directly.
	 */
	public void setExactAndAllowWhileIdle(AlarmManager aManager,int rtc, long when, PendingIntent operation){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
			if (aManager.canScheduleExactAlarms()) {
				aManager.setExactAndAllowWhileIdle(rtc, when, operation);
			}
		}else {
			aManager.setExactAndAllowWhileIdle(rtc, when, operation);
		}
	}
	/**
	 * A non-null location replaces mCurrentLocation and, if updates are running, stops them, so
	 * one fix is kept per start; null is ignored.
	 */
	public void onLocationChanged(Location location)
	{
		if(location != null){
			mCurrentLocation = location;
			if (tracking_start) {
				stopLocationUpdates();
			}
		}
	}
	/**
	 * Empty hook for subclasses; runs on the handler's looper for each message posted to
	 * mUpdateHandler.
	 */
	protected void activity_handleMessage(Message msg)
	{

	}
}
