/*
 * Keeps the activity's current location by combining the fused location service with values stored
 * in default shared preferences. onCreate picks a first fix: stored preferences when both GPS and
 * network providers are off, otherwise the service's last location, with a stored last location
 * overriding it when present. onResume starts one-second updates and onPause stops them, and every
 * fix goes through onLocationChanged, which also stops tracking after the first fix that arrives
 * while tracking is on. It also provides an exact-alarm helper and a Handler that forwards
 * messages to an overridable hook.
 */
package com.ixremex.lib;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class baseActivity extends simpleActivity {

    /**
     * Built at field initialisation with Handler's no-argument constructor, so it binds to the
     * looper of the thread creating the activity.
     */
    protected UpdateHandler mUpdateHandler = new UpdateHandler();
    protected Location  mCurrentLocation=null;

    /**
     * Stays null unless Play Services is available, fine location is granted and at least one
     * provider is enabled. The start and stop methods do nothing while it is null.
     */
    private FusedLocationProviderClient mFusedLocationClient = null;
    private LocationCallback locationCallback = null;

    /**
     * Read by onResume to decide whether to start updates on each resume.
     */
    public boolean requestingLocationUpdates = true;

    /**
     * True from startLocationUpdates until stopLocationUpdates runs, and onLocationChanged uses it
     * to end tracking after a fix.
     */
    public boolean tracking_start=false;

    private String tag="baseActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GoogleApiAvailability g = GoogleApiAvailability.getInstance();
        // Without Play Services or the fine-location permission, no first fix is set here and the
        // client stays null.
        if (g.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                boolean gps_enabled = false;
                boolean network_enabled = false;
                LocationManager lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

                try {
                    gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                } catch (Exception ex) {
                }

                try {
                    network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                } catch (Exception ex) {
                }

                // With both providers off, the first fix comes only from stored preferences,
                // without asking the service.
                if (!gps_enabled && !network_enabled) {

                    Location loc = new Location("A");

                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    double lat = 2.9d;
                    double lng = 101.7d;
                    // LAT and LONG are stored as strings, and a non-numeric value makes
                    // parseDouble throw here.
                    String slat = preferences.getString("LAT", "2.9");
                    String slng = preferences.getString("LONG", "101.7");

                    lat = Double.parseDouble(slat);
                    lng = Double.parseDouble(slng);

                    // The stored last-location floats default to the LAT/LONG values, so with
                    // neither set the fix is the hard-coded defaults.
                    double llat = preferences.getFloat("LAST_LAT3", (float)lat);
                    double llng = preferences.getFloat("LAST_LNG3",(float)lng);

                    // If either stored coordinate is exactly 0, loc keeps the 0,0 coordinates of a
                    // fresh Location.
                    if (llat != 0.0 && llng != 0.0) {
                        loc=new Location("A");
                        loc.setLatitude(llat);
                        loc.setLongitude(llng);
                    }

                    onLocationChanged(loc);

                }
                else {
                    mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
                    // The result arrives asynchronously on completion, after onCreate has
                    // returned.
                    mFusedLocationClient.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
                        @Override
                        public void onComplete(@NonNull Task<Location> task) {


                            Location lastLocation = task.getResult();
                            Location loc = lastLocation;
                            if (loc != null) {
                                // Stored for a moment, then replaced by onLocationChanged below,
                                // which gets the preference-based location whenever both stored
                                // values are nonzero.
                                mCurrentLocation = lastLocation;
                                Location n_loc = lastLocation;

                                Log.d(tag, "onComplete: lat:" + n_loc.getLatitude() + " lng:" + n_loc.getLongitude());
                                // a stored last location takes precedence over the reported one
                                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                double lat = 2.9d;
                                double lng = 101.7d;
                                String slat = preferences.getString("LAT", "2.9");
                                String slng = preferences.getString("LONG", "101.7");

                                lat = Double.parseDouble(slat);
                                lng = Double.parseDouble(slng);

                                double llat = preferences.getFloat("LAST_LAT3", (float) lat);
                                double llng = preferences.getFloat("LAST_LNG3", (float) lng);

                                if (llat != 0.0 && llng != 0.0) {
                                    loc = new Location("A");
                                    loc.setLatitude(llat);
                                    loc.setLongitude(llng);
                                }
                                onLocationChanged(loc);
                            } else {
                                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                double lat = 2.9d;
                                double lng = 101.7d;
                                String slat = preferences.getString("LAT", "2.9");
                                String slng = preferences.getString("LONG", "101.7");

                                lat = Double.parseDouble(slat);
                                lng = Double.parseDouble(slng);

                                double llat = preferences.getFloat("LAST_LAT3", (float) lat);
                                double llng = preferences.getFloat("LAST_LNG3", (float) lng);

                                if (llat != 0.0 && llng != 0.0) {
                                    loc = new Location("A");
                                    loc.setLatitude(llat);
                                    loc.setLongitude(llng);
                                } else {
                                    // With no reported location and a zero stored coordinate, an
                                    // empty location with 0,0 is still delivered.
                                    loc = new Location("A");
                                }

                                onLocationChanged(loc);

                            }
                        }
                    });

                }
               }
        }

        // Created after the checks above, so it exists even when the client is null and updates
        // never start.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // A single result can carry several locations; each is passed on in order, so the
                // last one ends up current.
                for (Location location : locationResult.getLocations()) {
                    Log.d(tag,"LocationCallback: lat:"+location.getLatitude()+" lng:"+location.getLongitude());
                    onLocationChanged(location);
                }
            }
        };
    }

    protected void activity_handleMessage(Message m)
    {


    }

    protected void startLocationUpdates() {
        Log.d(tag,"startLocationUpdates");
        if(mFusedLocationClient!=null) {
            // Set before the permission check, so it is true even if the request is never made.
            tracking_start=true;
            // High accuracy every 1 s, no faster than 1 s, with batching of at most 2 s.
            LocationRequest mLocationRequest = new LocationRequest.Builder(
                    Priority.PRIORITY_HIGH_ACCURACY, 1 * 1000)
                    .setWaitForAccurateLocation(false)
                    .setMinUpdateIntervalMillis(1 * 1000)
                    .setMaxUpdateDelayMillis(2 * 1000)
                    .build();
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                try {
                    // Callbacks run on the main looper, so onLocationChanged runs on the UI
                    // thread.
                    mFusedLocationClient.requestLocationUpdates(mLocationRequest, locationCallback, Looper.getMainLooper());
                } catch (NullPointerException e) {
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping on pause means no callbacks arrive while the activity is not in the foreground.
        stopLocationUpdates();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (requestingLocationUpdates) {
            startLocationUpdates();
        }
    }


    public void stopLocationUpdates() {
        if(mFusedLocationClient!=null) {
            Log.d(tag, "stopLocationUpdates");
            mFusedLocationClient.removeLocationUpdates(locationCallback);
            tracking_start=false;
        }
    }

    public void setExactAndAllowWhileIdle(AlarmManager am,int rtctype,long start,PendingIntent pi) {
        // From Android 12 (S), exact alarms need permission; if it is missing the alarm is
        // silently not scheduled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!am.canScheduleExactAlarms ()) {
                return;
            }
            am.setExactAndAllowWhileIdle(rtctype, start, pi);
        } else {
            am.setExactAndAllowWhileIdle(rtctype, start, pi);
        }
    }


    /**
     * A null location is ignored, leaving the current one unchanged.
     */
    public void onLocationChanged(Location location) {
        // New location has now been determined
        if(location!=null) {
            mCurrentLocation = location;
            // The first fix after starting updates ends tracking, so continuous updates last only
            // until one location arrives; the next onResume starts them again.
            if(tracking_start)
            {
                //to stop location tracking
                stopLocationUpdates();
            }
        }
    }

    /**
     * Inner class, so each handler holds its activity and calls its message hook.
     */
    public class UpdateHandler extends Handler {
        UpdateHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            activity_handleMessage(msg);
        }
    }
}
