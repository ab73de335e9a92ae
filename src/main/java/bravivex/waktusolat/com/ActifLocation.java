package bravivex.waktusolat.com;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

/**
 * Starts the location refresh for the intent it is given, in its constructor; the object itself
 * holds nothing. The intent carries the extras the callers set: lat, lng (a fix, when there is
 * one), location_ok, force_update, force_config.
 * - With a fix, LocationWorker looks up the area of that point (its input "tag" is the caller's
 *   tag).
 * - Without one, the location service finds the position itself: LocationService (foreground,
 *   Android O and later) or LocationServiceLollipop.
 * bStop stops that location service instead.
 */
public class ActifLocation {
	private static final String TAG = "actifLocation";

	public ActifLocation(Context context, Intent intent, boolean bStop, String tag)
	{
		// The application context is used for the stop, WorkManager and the service start, so the
		// caller's context is not kept past this constructor.
		Context c = context.getApplicationContext();
		// The stop path picks the same class as the start path, so bStop stops whichever service
		// this release starts.
		Class<?> service_class = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ?
				LocationService.class : LocationServiceLollipop.class;

		if (bStop) {
			Log.d(TAG, tag + ": stop location service");
			c.stopService(new Intent(c, service_class));
			return;
		}

		// Both flags default to false and go unchanged to the worker or to the service.
		boolean force_update = intent.getBooleanExtra("force_update", false);
		boolean force_config = intent.getBooleanExtra("force_config", false);

		// Only the presence of both extras decides. A fix at 0.0, 0.0 still goes to the worker,
		// and a single coordinate alone goes to the service.
		if (intent.hasExtra("lat") && intent.hasExtra("lng")) {
			double lat = intent.getDoubleExtra("lat", 0.0);
			double lng = intent.getDoubleExtra("lng", 0.0);
			Log.d(TAG, tag + ": location worker lat:" + lat + " lng:" + lng);
			Data data = new Data.Builder()
					.putDouble("lat", lat)
					.putDouble("lng", lng)
					.putBoolean("force_update", force_update)
					.putBoolean("force_config", force_config)
					.putString("tag", tag)
					.build();
			OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(LocationWorker.class)
					.setInputData(data)
					.build();
			WorkManager.getInstance(c).enqueue(request);
			return;
		}

		Intent service = new Intent(c, service_class);
		// On this path there is never a position to pass, so location_ok is always false.
		service.putExtra("location_ok", false);
		service.putExtra("force_update", force_update);
		service.putExtra("force_config", force_config);
		Log.d(TAG, tag + ": location service " + service_class.getSimpleName());
		// A start from the background may be refused (IllegalStateException); the callers that
		// can be in the background catch it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			c.startForegroundService(service);
		} else {
			c.startService(service);
		}
	}
}
