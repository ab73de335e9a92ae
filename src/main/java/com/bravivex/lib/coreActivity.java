/*
 * Base activity that feeds fused-location fixes to onLocationChanged and routes main-thread
 * messages to activity_handleMessage. onCreate builds the callback and, if fine location is
 * granted, creates the client and asks for the last known fix. onResume then requests periodic
 * updates while requestingLocationUpdates is true, and onPause removes them. Subclasses override
 * onLocationChanged and activity_handleMessage; tracking_start tells whether updates are currently
 * requested.
 */
package com.bravivex.lib;

import static com.google.android.gms.location.Priority.PRIORITY_HIGH_ACCURACY;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Location-aware screen base. Messages posted to mUpdateHandler go to activity_handleMessage.
 * While resumed it asks Google Play services for position updates (when they are available and
 * fine location is granted); each fix goes to onLocationChanged, which keeps it in
 * mCurrentLocation. Without Google Play services no fix arrives and mCurrentLocation stays null.
 */
public class coreActivity extends AppCompatActivity
{
	protected String tag = "coreActivity";
	protected Location mCurrentLocation = null;
	private FusedLocationProviderClient mFusedLocationClient = null;
	private LocationCallback locationCallback = null;
	/**
	 * Bound to the main looper, so activity_handleMessage runs on the UI thread whichever thread
	 * posts the message.
	 */
	public UpdateHandler mUpdateHandler = new UpdateHandler();
	public class UpdateHandler extends Handler
	{
		public UpdateHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg)
		{
			activity_handleMessage(msg);
		}
	}
	/**
	 * Read in onResume; clearing it keeps periodic updates off.
	 */
	public boolean requestingLocationUpdates = true;
	/**
	 * Set by startLocationUpdates and cleared by stopLocationUpdates, so removeLocationUpdates
	 * runs only after a request.
	 */
	public boolean tracking_start = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		locationCallback = new LocationCallback() {
			@Override
			public void onLocationResult(LocationResult locationResult) {
				// One result can batch several fixes; each goes to onLocationChanged in order, so
				// the newest is kept last.
				for (Location location : locationResult.getLocations()) {
					Log.d(tag, "LocationCallback: lat:"+location.getLatitude()+" lng:"+location.getLongitude());
					onLocationChanged(location);
				}
			}
		};
		// Without the permission now, startLocationUpdates tries this setup again later.
		if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED) {
			startTracking();
		}
	}

	private void startTracking() {
		if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
			mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
			// The last known fix arrives asynchronously and may be null; in that case nothing is
			// passed on.
			mFusedLocationClient.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
				@Override
				public void onComplete(Task<Location> task) {
					if (task.isSuccessful() && task.getResult() != null)
						onLocationChanged(task.getResult());
				}
			});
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
		// Covers permission granted after onCreate; if Play services are still unavailable, the
		// client stays null and the method returns.
		if (mFusedLocationClient == null && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED)
			startTracking();
		if (mFusedLocationClient == null)
			return;
		tracking_start = true;
		// High-accuracy fixes every 1000 ms, no closer than 1000 ms apart, delivered at most 2000
		// ms late.
		LocationRequest mLocationRequest = new LocationRequest.Builder(PRIORITY_HIGH_ACCURACY, 1000)
				.setWaitForAccurateLocation(false)
				.setMinUpdateIntervalMillis(1000)
				.setMaxUpdateDelayMillis(2000)
				.build();
		if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED) {
			mFusedLocationClient.requestLocationUpdates(mLocationRequest,
					locationCallback, Looper.getMainLooper());
		}
	}

	protected void stopLocationUpdates()
	{
		if (mFusedLocationClient != null && tracking_start) {
			mFusedLocationClient.removeLocationUpdates(locationCallback);
			tracking_start = false;
		}
	}

	public void onLocationChanged(Location location)
	{
		// A null fix keeps the previous location.
		if(location != null)
			mCurrentLocation = location;
	}

	protected void activity_handleMessage(Message msg)
	{
	}

	public void showMsg(String msg) {
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
		toast.show();
	}
}
