/*
 * Handles one action: it reads the stored country code and city before and after
 * SolatAreaCore.check_jakim, which rewrites those preferences, to decide whether the push topic
 * must move, then restarts the azan service and may post a zone notification. Intents with any
 * other action_type are logged and ignored. Most public methods are hooks with empty or default
 * bodies for subclasses, and startFore and stopFore bracket the service's life from onCreate and
 * onDestroy.
 */
package com.ixremex.lib;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * Download service started by LocationService.get_download_service with the resolved location.
 * For action_type "check_jakim" it runs the same prayer-zone check as SolatAreaCore, then moves
 * the push-topic subscription (country_city) to the new place, tells the azan service that the
 * location changed, and notifies the user when the prayer zone changed.
 * The app's subclasses supply the foreground handling, topics, icons and target intents.
 */
public class NearbyCore extends IntentService {

	/**
	 * Protected so subclasses can replace the log tag; only the Log calls read it.
	 */
	protected String TAG = "nearbyCore";

	public NearbyCore(String name) {
		super(name);
	}

	/**
	 * startFore runs right after the base onCreate and stopFore right after the base onDestroy;
	 * both are empty here.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		startFore();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopFore();
	}

	public void startFore() {
	}

	public void stopFore() {
	}

	/**
	 * Empty here, so without a subclass override a topic change is detected but nothing is
	 * subscribed or unsubscribed.
	 */
	public void subscribeTotopic(String topic) {
	}

	public void unsubscribeFromTopic(String topic) {
	}

	/**
	 * Default starts a plain service; onHandleIntent wraps the call in a try, so a start error is
	 * only logged.
	 */
	public void startForegroundService(Context c, Intent intent) {
		c.startService(intent);
	}

	public Notification.Builder buildNotification(Context c, String type) {
		return new Notification.Builder(c);
	}

	public Notification.Builder buildNotification16(Context c, String type) {
		return new Notification.Builder(c);
	}

	/**
	 * Returning null from this or getAzanService skips the tap action or the azan restart, since
	 * both callers check for null.
	 */
	public Intent getMainIntent(Context c) {
		return null;
	}

	public Intent getAzanService(Context c) {
		return null;
	}

	public String getStringResourceByName(Context context, String aString) {
		String packageName = context.getPackageName();
		try {
			// getIdentifier yields 0 for an unknown name and getString(0) then throws, which the
			// catch turns into an empty string.
			int resId = context.getResources().getIdentifier(aString, "string", packageName);
			return context.getString(resId);
		} catch (Exception e) {
			return "";
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) return;
		String action_type = intent.getStringExtra("action_type");
		if (action_type == null) action_type = "";
		Log.d(TAG, "action_type:" + action_type);

		if (action_type.equals("check_jakim")) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			// Read before check_jakim because that call overwrites CITY and countrycode when it
			// receives non-empty values.
			String old_topic = get_topic(prefs.getString("countrycode", ""), prefs.getString("CITY", ""));
			String old_code = prefs.getString("LOC_CODE", "");

			// Missing LAT/LONG extras fall back to 2.9 and 101.7; the returned code is null when
			// the zone lookup failed, which suppresses the notification below.
			String areacode = SolatAreaCore.check_jakim(this,
					intent.getDoubleExtra("LAT", 2.9), intent.getDoubleExtra("LONG", 101.7),
					intent.getStringExtra("locality"), intent.getStringExtra("country"),
					intent.getStringExtra("poscode"), intent.getStringExtra("AREACODE"),
					intent.getStringExtra("countrycode"),
					intent.getBooleanExtra("force_update", false), intent.getBooleanExtra("force_config", false));

			String new_topic = get_topic(prefs.getString("countrycode", ""), prefs.getString("CITY", ""));
			if (!new_topic.equals(old_topic)) {
				try {
					// Empty topics are skipped, so the first known place only subscribes and a
					// place without a city only unsubscribes.
					if (old_topic.length() > 0) unsubscribeFromTopic(old_topic);
					if (new_topic.length() > 0) subscribeTotopic(new_topic);
				} catch (Exception e) {
					// no messaging service on this device
					Log.e(TAG, "topic:" + e.toString());
				}
			}

			// The azan service is told about the location on every check_jakim run, whether or not
			// the zone changed.
			Intent azan = getAzanService(this);
			if (azan != null) {
				azan.putExtra("LOCATION_UPDATE", true);
				try {
					startForegroundService(this, azan);
				} catch (Exception e) {
					Log.e(TAG, "azan service:" + e.toString());
				}
			}

			// Only a real change notifies: a non-empty new code that differs from a non-empty
			// stored one, so the first zone ever found stays silent.
			if (areacode != null && areacode.length() > 0 && !areacode.equals(old_code) && old_code.length() > 0)
				notify_zone(areacode, prefs.getString("CITY", ""));
		}
	}

	/** Push topic of a place, as MyFirebaseMessagingService matches it: countrycode_city. */
	private String get_topic(String countrycode, String city) {
		if (countrycode.length() == 0 || city.length() == 0) return "";
		// Any character outside letters, digits and -_.~% becomes an underscore: MY and Kuala
		// Lumpur give MY_Kuala_Lumpur.
		return (countrycode + "_" + city).replaceAll("[^a-zA-Z0-9\\-_.~%]", "_");
	}

	private void notify_zone(String areacode, String city) {
		Notification.Builder builder;
		// From API 26 a notification needs a channel, so its id is looked up by resource name.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			builder = buildNotification(this, "mosque");
			builder.setChannelId(getStringResourceByName(this, "default_notification_channel_id"));
		} else {
			builder = buildNotification16(this, "mosque");
		}
		builder.setContentTitle(city.length() > 0 ? city : areacode)
				.setContentText("Prayer zone: " + areacode)
				.setAutoCancel(true);
		Intent main = getMainIntent(this);
		if (main != null) {
			main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			builder.setContentIntent(PendingIntent.getActivity(this, 0, main,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id 2 makes a later zone change replace the previous notification rather than
		// add another.
		if (nm != null) nm.notify(2, builder.build());
	}
}
