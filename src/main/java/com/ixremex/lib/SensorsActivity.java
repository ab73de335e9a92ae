/*
 * Turns accelerometer and magnetometer readings into a compass bearing in whole degrees and
 * publishes it through GlobalData.setBearing. Each sensor's values pass through LowPassFilter,
 * then a rotation matrix gives the azimuth, which is corrected by the magnetic declination of the
 * stored location. onStart reads LAT, LONG and HEIGHT2 from preferences to build the
 * GeomagneticField and userLoc and registers both listeners, and onStop unregisters them. Sensor
 * handles, orientation and the computing flag are static, so all instances share them.
 */
package com.ixremex.lib;

import android.content.SharedPreferences;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.bravivex.lib.GlobalData;
import com.bravivex.lib.LowPassFilter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class SensorsActivity extends CoreActivity implements SensorEventListener {

    private static final String TAG = "SensorsActivity";

    /**
     * 5000 ms, the interval named in its comment.
     */
    public static final int MIN_TIME_REQUEST = 1000 * 5; //request every 5 sec
    /**
     * Static, so any event arriving while another onSensorChanged call is computing is dropped,
     * not queued.
     */
    public static final AtomicBoolean computing = new AtomicBoolean(false);

    public static LocationManager locationManager;
    static SharedPreferences settings;
    /**
     * Reused output of getOrientation: azimuth, pitch and roll in radians.
     */
    private static final float[] orientation = new float[3];
    private static float[] smoothed = new float[3];
    private static SensorManager sensorMgr = null;
    private static List<Sensor> sensors = null;
    private static Sensor sensorGrav = null;
    private static Sensor sensorMag = null;
    /**
     * Null until onStart builds it, and while null the bearing gets no declination correction.
     */
    public static GeomagneticField gmf = null;
    private static double floatBearing = 0;
    private float[] grav = new float[3];
    private float[] mag = new float[3];
    /**
     * GLT and GBT are replaced in onCreate and onStart by the stored LAT and LONG, which default
     * to "3.1597" and "101.7"; parsing goes through Float, so they carry float precision.
     */
    public double GLT = 3.25;
    public double GBT = 101.416664123535;
    public double HGT = 0.0d;
    /**
     * Read from QIBLAT_OFFSET and reset to 0 if parsing fails in onStart.
     */
    public float qiblat_offset=0.0f;
    /**
     * Next slot in mRotHist, a ring of up to mHistoryMaxLength (20) orientation copies.
     */
    private int mRotHistIndex;
    private List<float[]> mRotHist = new ArrayList<float[]>();
    private int mHistoryMaxLength = 20;
    /**
     * Filtered sensor vectors; each LowPassFilter call mixes the new reading with these previous
     * values.
     */
    float[] mGravity = new float[3];
    float[] mMagnetic = new float[3];
    float[] mRotationMatrix = new float[9];
    private boolean is_removed=true;
    /**
     * The magnetometer check runs last and sets this either way, so it ends up reflecting whether
     * a magnetometer exists.
     */
    public boolean sensor_enabled=true;
    /**
     * Ranges from -PI to PI, as returned by getOrientation.
     */
    private float mFacing = 0; //azimuth in radians
    Location userLoc = new Location("service Provider");
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Values are stored as strings; a parse failure keeps whatever values were already set.
        settings = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            GLT = Float.valueOf(settings.getString("LAT", "3.1597"));
            GBT =Float.valueOf(settings.getString("LONG","101.7"));
            qiblat_offset = Float.valueOf(settings.getString("QIBLAT_OFFSET","0.0"));
            HGT = Float.valueOf(settings.getString("HEIGHT2", "0"));
        } catch (Exception e) {
        }

    }

    @Override
    public void onStart() {
		super.onStart();
        try {
            sensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);
            // Uses the first sensor of each type and registers it at SENSOR_DELAY_NORMAL.
            sensors = sensorMgr.getSensorList(Sensor.TYPE_ACCELEROMETER);
            if (sensors.size() > 0) {
                sensorGrav = sensors.get(0);
                sensorMgr.registerListener(this, sensorGrav,
                        SensorManager.SENSOR_DELAY_NORMAL);
            } else {
                showMsg("Accelerometer sensor does not exist!");
                sensor_enabled=false;
            }

            sensors = sensorMgr.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
            if (sensors.size() > 0) {
                sensorMag = sensors.get(0);
                sensorMgr.registerListener(this, sensorMag,
                        SensorManager.SENSOR_DELAY_NORMAL);
                sensor_enabled=true;
            }
            else
            {
                sensor_enabled=false;
                showMsg("Magnetic field sensor does not exist! Shift to Map bearing");
            }

            // Re-read on every start, so a location changed in preferences takes effect on the
            // next start.
            settings = PreferenceManager.getDefaultSharedPreferences(this);
            try {
                GLT = Float.valueOf(settings.getString("LAT", "3.1597"));
                GBT =Float.valueOf(settings.getString("LONG","101.7"));
                qiblat_offset = Float.valueOf(settings.getString("QIBLAT_OFFSET", "0.0"));
                HGT = Float.valueOf(settings.getString("HEIGHT2", "0"));

                // Declination depends on place and time, so the field is built from the stored
                // location and the current clock.
                gmf = new GeomagneticField((float)GLT,(float)GBT,(float)HGT,System.currentTimeMillis());
                userLoc.setLongitude(GBT);
                userLoc.setLatitude(GLT);
                userLoc.setAltitude(HGT);

            } catch (Exception e) {
                qiblat_offset=0.0f;
            }
        } catch (Exception e) {
            // Any failure while setting up the sensors unregisters both listeners and clears
            // sensorMgr.
            try {
                if (sensorMgr != null) {
                    sensorMgr.unregisterListener(this,
                            sensorGrav);
                    sensorMgr.unregisterListener(this,
                            sensorMag);
                    sensorMgr = null;
                }
        } catch (Exception e2) {e2.printStackTrace();}
        }


	}
    @Override
	public void onStop() {
		super.onStop();
		// Fetches the SensorManager again, since sensorMgr may already be null here.
		try {
            ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(this,
                    sensorGrav);
        } catch (Exception e) {e.printStackTrace();}
        try {
            ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(this,
                    sensorMag);
        } catch (Exception e) {e.printStackTrace();}
        try
        {
            sensorMgr = null;

        }
		catch (Exception ex)
		{
            ex.printStackTrace();
		}
	}
    //===SENSOR EVENT===//
    public void onSensorChanged(SensorEvent event) {

        if ( !computing.compareAndSet(false, true) ) return;
        //smooth the raw sensor values
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Filters against the previous mGravity and copies the result back into it element by
            // element.
            smoothed = LowPassFilter.filter(event.values, mGravity);
            mGravity[0] = smoothed[0]; //x
            mGravity[1] = smoothed[1]; //y
            mGravity[2] = smoothed[2]; //z
        }else
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            smoothed = LowPassFilter.filter(event.values, mMagnetic);
            mMagnetic[0] = smoothed[0]; //x
            mMagnetic[1] = smoothed[1]; //y
            mMagnetic[2] = smoothed[2]; //z
        }
        if (mGravity != null && mMagnetic != null) {
            // When getRotationMatrix returns false, the published bearing keeps its last value.
            if (SensorManager.getRotationMatrix(mRotationMatrix, null, mGravity , mMagnetic)) {
                SensorManager.getOrientation(mRotationMatrix, orientation);
                mFacing = orientation[0];
                // Converts azimuth from radians to degrees and flips the sign, as the compass
                // screens expect; e.g. -PI/2 gives 90. The declination is flipped with it.
                floatBearing = (float) (-mFacing * 360 / (2 * Math.PI));

                if (gmf!=null)
                    floatBearing-=gmf.getDeclination();

                // Wraps negative results into 0..360; a flipped azimuth of 2 with a declination of
                // 5 gives -3, then 357.
                if (floatBearing<0)
                    floatBearing+=360;

                // The int cast truncates, so 357.9 is published as 357.
                GlobalData.setBearing((int)floatBearing);
            }
        }
        // Releases the flag so the next event can compute.
        computing.set(false);
    }
    private void clearRotHist() {
        mRotHist.clear();
        mRotHistIndex=0;
    }
    /**
     * Once the list holds 20 entries, replaces the entry at mRotHistIndex; otherwise it inserts
     * there. The index then advances modulo 20, so from index 19 it wraps back to 0.
     */
    private void setRotHist() {
        // A clone is needed because the static orientation array is overwritten by every event.
        float[] tmpO = orientation.clone();
        if (mRotHist.size() == mHistoryMaxLength)
            mRotHist.remove(mRotHistIndex);
        mRotHist.add(mRotHistIndex++, tmpO);
        mRotHistIndex %= mHistoryMaxLength;

    }
    //mean of the stored orientation values to reject noise
    private float findFacing() {
        // Takes component 0 of the mean, the azimuth; an empty history divides 0 by 0 and gives
        // NaN.
        float[] mean = average(mRotHist);
        return mean[0];
    }

    /**
     * Sums each of the three components over all entries, then divides by the entry count.
     */
    public float[] average(List<float[] > rotationLi ) {
        float[] mRotationFiltered = new float[3];
        for (float[] rV : rotationLi) {
            for (int i = 0; i < 3; i++)
                mRotationFiltered[i] += rV[i];
        }
        for (int i = 0; i < 3; i++)
            mRotationFiltered[i] /= rotationLi.size();
        return mRotationFiltered;
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// Only logs a warning for an unreliable magnetometer; other accuracy changes are ignored.
		if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			if (accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE)
				Log.w(TAG, "Compass data unreliable");
		}
	}
}
