/*
 * Shows the Qibla compass on an OpenGL ES 2.0 surface and keeps it pointing at the Kaaba. onCreate
 * builds a GLSurf with a GLQiblaDirection renderer and gives it the inherited mUpdateHandler, so
 * the renderer's messages come back on the main thread to activity_handleMessage. Message 350
 * combines a heading with the bearing from KiraSudutKeMekah and writes the results into the
 * renderer's sprites. The heading is the sensor's, the GPS bearing or fixed north, depending on
 * sync and gps_always_on. The options menu switches between these sources, and onLocationChanged
 * updates GLT/GBT, which the next 350 message reads.
 */
package bravivex.waktusolat.com;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.location.Location;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.bravivex.lib.GLSurf;
import com.bravivex.lib.GlobalData;
import com.bravivex.lib.TextureObject;
import com.ixremex.lib.SensorsActivity;

/**
 * The Qibla screen: the GLQiblaDirection compass (CompasQiblat, with ClockPlugin) turned by the
 * heading SensorsActivity keeps in GlobalData, or by the heading of the GPS fix in GPS mode.
 * The renderer asks for a refresh with message 350 about every 100 ms; taps on its
 * previous_item / next_item textures (message 330) move the stored calibration QIBLAT_OFFSET by
 * 0.1 degree, as in NewQiblatDirection.
 */
public class AktifQibla extends SensorsActivity
{
	private GLSurf mGLView = null;
	protected GLQiblaDirection mRenderer = null;
	Vibrator vb = null;
	private String userid = "";
	/**
	 * True while the compass follows a heading; false is North mode, where the dial stays with
	 * north up. With gps_always_on it makes the three modes named in the menu.
	 */
	private boolean sync = true;
	/**
	 * GPS mode: the heading comes from gps_bearing, and location updates keep running instead of
	 * stopping after one fix in onLocationChanged.
	 */
	protected boolean gps_always_on = false;
	/**
	 * Bearing of the latest fix in degrees, as Location.getBearing gives it; read only in GPS
	 * mode.
	 */
	private float gps_bearing = 0;
	private MenuItem sync_menu;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qiblat);

		if (getIntent().getStringExtra("userid") != null)
			userid = getIntent().getStringExtra("userid");

		if (actionBar != null)
			actionBar.setSubtitle("Qibla direction");
		activate_ads();

		vb = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// Without GLES 2.0 no surface or renderer is made, so mRenderer stays null and message 350
		// computes but updates nothing.
		if (hasGLES20()) {
			mGLView = new GLSurf(this);
			mRenderer = new GLQiblaDirection(this);
			mRenderer.lat = GLT;
			mRenderer.lng = GBT;
			mGLView.mRenderer = mRenderer;
			mGLView.setRenderer(mRenderer);
			mGLView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
			// The renderer's refresh (350) and tap (330) messages reach activity_handleMessage
			// through this handler.
			mRenderer.mMsgHandler = mUpdateHandler;
			LinearLayout view_field = (LinearLayout) findViewById(R.id.opengl_clock_id);
			view_field.addView(mGLView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}
		// Until a fix arrives, a Location built from GLT/GBT keeps the distance in message 350
		// working; onLocationChanged replaces it later.
		if (mCurrentLocation == null) {
			mCurrentLocation = new Location("Current");
			mCurrentLocation.setLatitude(GLT);
			mCurrentLocation.setLongitude(GBT);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (mGLView != null)
			mGLView.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (mGLView != null)
			mGLView.onResume();
		// Without a sensor and outside GPS mode there is no heading to follow; the compass then points with north up.
		if (sensor_enabled == false && !gps_always_on)
			sync = false;
	}

	private boolean hasGLES20() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		// reqGlEsVersion holds the major version in the upper 16 bits, so 0x20000 means 2.0 or
		// later.
		return info.reqGlEsVersion >= 0x20000;
	}

	/**
	 * Initial great-circle bearing from the current position (GLT, GBT) to the Kaaba, in [0, 360).
	 */
	public double KiraSudutKeMekah()
	{
		double lat1r = Math.toRadians(GLT);
		double lat2r = Math.toRadians(21.422487);
		double dlng = Math.toRadians(39.826206 - GBT);
		// Forward-azimuth formula; atan2 returns -180..180 degrees. At 3.139, 101.6869, dlng is
		// about -61.86 degrees and the result is about -67, i.e. west-north-west.
		double d1 = Math.atan2(Math.sin(dlng) * Math.cos(lat2r),
				Math.cos(lat1r) * Math.sin(lat2r) - Math.sin(lat1r) * Math.cos(lat2r) * Math.cos(dlng));
		// Adding 360 before the modulo maps negative results into range, e.g. -67 becomes 293.
		return (Math.toDegrees(d1) + 360.0) % 360.0;
	}

	@Override
	protected void activity_handleMessage(Message msg)
	{
		try {
			switch (msg.what) {
				case 350: {
					// If another refresh has already set computing, this one is skipped rather
					// than waiting.
					if (!computing.compareAndSet(false, true))
						return;
					float azi = GlobalData.getBearing();
					computing.set(false);
					float k = (float) KiraSudutKeMekah();
					float offset = qiblat_offset;
					float azi1 = azi;
					// North mode fixes the heading at 0. GPS mode negates the GPS bearing and
					// shows the fix's accuracy in place of the offset. Sensor mode adds the stored
					// calibration.
					if (sync == false) {
						azi1 = 0;
					} else if (gps_always_on) {
						// Example: gps_bearing 90 gives -90, wrapped to 270.
						azi1 = -gps_bearing;
						if (azi1 < 0)
							azi1 += 360.0f;
						offset = mCurrentLocation.getAccuracy();
					} else {
						// The calibration offset applies to the sensor heading only.
						azi1 += qiblat_offset;
					}
					// Heading plus Qibla bearing, wrapped into 0..360; e.g. azi1 300 and k 293
					// give 593, then 233.
					float direction = azi1 + k;
					if (direction < 0)
						direction += 360;
					if (direction > 360)
						direction -= 360;

					// Sprites are written only once the renderer has built its scene and compass.
					if (mRenderer != null && mRenderer.sceneSprite != null && mRenderer.qiblatcompass != null) {
						mRenderer.lat = GLT;
						mRenderer.lng = GBT;
						mRenderer.sync = sync;
						mRenderer.gps_always_on = gps_always_on;
						mRenderer.qiblatcompass.sync = sync;
						mRenderer.qiblatcompass.gps_always_on = gps_always_on;
						if (mRenderer.qiblatcompass.day_label != null)
							mRenderer.qiblatcompass.day_label.val = offset;
						// Shows the heading clockwise from north; in GPS mode this gives back the
						// GPS bearing, e.g. azi1 270 shows 90.
						if (mRenderer.qiblatcompass.location != null)
							mRenderer.qiblatcompass.location.val = 360 - azi1;
						if (mRenderer.qiblatcompass.lock_setting_label != null)
							mRenderer.qiblatcompass.lock_setting_label.val = k;
						// Distance to the Kaaba in kilometres; mCurrentLocation is non-null here
						// because onCreate filled it.
						if (mRenderer.qiblatcompass.hour_format_label != null) {
							Location mekah_location = new Location("service Provider");
							mekah_location.setLatitude(21.422487);
							mekah_location.setLongitude(39.826206);
							mRenderer.qiblatcompass.hour_format_label.val = (float) (mCurrentLocation.distanceTo(mekah_location) / 1000.0);
						}
						// degrees to radians, negated so the dial turns against the heading
						if (mRenderer.qiblatcompass.compass != null)
							mRenderer.qiblatcompass.compass.angle = -(float) Math.toRadians(azi1);
						if (mRenderer.qiblatcompass.compass_direction != null)
							mRenderer.qiblatcompass.compass_direction.angle = -(float) Math.toRadians(direction);
					}
				}
				break;

				case 330: {
					// msg.obj is the tapped texture; a tap on any other texture only vibrates.
					TextureObject object = (TextureObject) msg.obj;
					Log.d(tag, "330:" + object.id);
					SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
					if (object.id.equals("previous_item")) {
						qiblat_offset -= 0.1f;
						// The offset is stored as a string, so each 0.1 degree step is kept at
						// once; ten taps move the compass by one degree.
						settings.edit().putString("QIBLAT_OFFSET", String.valueOf(qiblat_offset)).commit();
					} else if (object.id.equals("next_item")) {
						qiblat_offset += 0.1f;
						settings.edit().putString("QIBLAT_OFFSET", String.valueOf(qiblat_offset)).commit();
					}
					vb.vibrate(150);
				}
				break;
			}
		} catch (Exception ex) {
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.qiblat, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Same title rule as onOptionsItemSelected, so the menu always names the current mode.
		sync_menu = menu.findItem(R.id.sync_menu_id);
		if (sync_menu != null)
			sync_menu.setTitle(gps_always_on ? "GPS" : (sync ? "Sensor" : "North"));
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The menu cycles Sensor -> GPS -> North -> Sensor; without a sensor it skips Sensor.
		if (item.getItemId() == R.id.sync_menu_id) {
			if (sync && !gps_always_on) {
				gps_always_on = true;
			} else if (gps_always_on) {
				gps_always_on = false;
				sync = false;
			} else {
				// From North, Sensor is chosen only if a sensor exists; otherwise the cycle goes
				// on to GPS.
				sync = sensor_enabled;
				if (!sync)
					gps_always_on = true;
			}
			// Every path into GPS mode forces sync on and starts updates unless
			// startLocationUpdates has already set tracking_start.
			if (gps_always_on) {
				sync = true;
				if (tracking_start == false)
					startLocationUpdates();
			}
			item.setTitle(gps_always_on ? "GPS" : (sync ? "Sensor" : "North"));
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onLocationChanged(Location location)
	{
		if (location == null)
			return;
		// The fix replaces GLT/GBT, so the next refresh recomputes both the Qibla bearing and the
		// distance from it.
		mCurrentLocation = location;
		GLT = location.getLatitude();
		GBT = location.getLongitude();
		gps_bearing = location.getBearing();
		// Outside GPS mode one fix is enough.
		if (!gps_always_on)
			stopLocationUpdates();
	}
}
