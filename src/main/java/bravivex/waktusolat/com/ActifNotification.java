package bravivex.waktusolat.com;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.bravivex.lib.DSolatCalc;
import com.bravivex.lib.DatabaseHandler;

/**
 * Sets the alarm for the intent it is given, in its constructor; the object itself holds nothing.
 * The intent goes to AlarmReceiver (an "bravivex.waktusolat.com.ACTION_ONE" intent without a
 * component is pointed at it):
 * - "ringer_normal": at the end of the manual silent period (meta ringer/RingerSilentDurationLimit);
 * - any other intent: at the next prayer time, with that prayer in the WaktuStr extra.
 * bCancel only cancels the alarm of that intent; bAtTime false hands the intent to AlarmReceiver
 * right away instead of setting an alarm (the boot receiver uses this).
 * This one is for Android O and later; ActifNotificationLollipop is its twin for older releases.
 */
public class ActifNotification {
	private static final String TAG = "actifNotification";
	// Same request codes as BootReceiver / MyCafeFront: one prayer alarm, one ringer-restore alarm.
	static final int ALARM_RECEIVER_ID = 2000;
	static final int RINGER_RECEIVER_ID = 2002;
	static final String ACTION_ONE = "bravivex.waktusolat.com.ACTION_ONE";

	public ActifNotification(Context context, Intent intent, boolean bCancel, boolean bAtTime, String tag)
	{
		Context c = context.getApplicationContext();
		// An intent that already names a component keeps it. The target is fixed before the intent
		// is broadcast or wrapped.
		if (intent.getComponent() == null)
			intent.setClass(c, AlarmReceiver.class);
		// This overwrites any subtag the intent already carries.
		intent.putExtra("subtag", tag);

		// Cancelling takes precedence: with bCancel true, nothing is delivered, whatever bAtTime
		// is.
		if (!bAtTime && !bCancel) {
			Log.d(TAG, tag + ": deliver now");
			c.sendBroadcast(intent);
			return;
		}

		boolean ringer = intent.getBooleanExtra("ringer_normal", false);
		// Every ringer restore carries ACTION_ONE, so they all match one PendingIntent.
		if (ringer)
			intent.setAction(ACTION_ONE);
		// Separate request codes keep the ringer restore and the prayer alarm apart, so setting or
		// cancelling one leaves the other pending.
		int request_code = ringer ? RINGER_RECEIVER_ID : ALARM_RECEIVER_ID;
		AlarmManager alarmManager = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(c, request_code, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// Cancelled on every path, so a reschedule first clears the old alarm of the same request
		// code.
		alarmManager.cancel(pendingIntent);
		if (bCancel) {
			Log.d(TAG, tag + ": alarm cancelled");
			return;
		}

		long when;
		if (ringer) {
			DatabaseHandler helper = SolatApplication.getHelper(c);
			// The limit is epoch milliseconds stored as text. A missing value gives 0, which the
			// next check turns into now.
			when = (long) Double.parseDouble(helper.get_meta_data("ringer", "RingerSilentDurationLimit", "0"));
			// A limit already in the past fires right away instead of being dropped.
			if (when < System.currentTimeMillis())
				when = System.currentTimeMillis();
		} else {
			when = next_prayer_time(c, intent);
		}
		// The extras changed after getBroadcast above, so the PendingIntent is fetched again to
		// carry them.
		pendingIntent = PendingIntent.getBroadcast(c, request_code, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		setAlarm(alarmManager, when, pendingIntent);
		Log.d(TAG, tag + ": alarm at " + when + " " + intent.getStringExtra("WaktuStr"));
	}

	/**
	 * Works out the next prayer from the stored location (as AzanPlayCore does) and puts its name
	 * in the WaktuStr extra. When no time comes out, it tries again in 15 minutes.
	 */
	static long next_prayer_time(Context c, Intent intent)
	{
		long now = System.currentTimeMillis();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
		DSolatCalc solatcalc = new DSolatCalc(c);
		try {
			// Missing keys use these defaults. A malformed value stops the assignments there; the
			// fields before it keep their new values.
			solatcalc.calc_GLT = Float.valueOf(settings.getString("LAT", "3.25"));
			solatcalc.calc_GBT = Float.valueOf(settings.getString("LONG", "101.42"));
			solatcalc.HGT = Float.valueOf(settings.getString("HEIGHT2", "0"));
			solatcalc.GMT = Float.valueOf(settings.getString("GMT2", "8"));
		} catch (NumberFormatException e) {
		}
		solatcalc.Format24hr = settings.getBoolean("pref24hrFormat", true);
		// Removed first, so a 15-minute retry never carries the name of an earlier prayer.
		intent.removeExtra("WaktuStr");
		try {
			solatcalc.CalcSolatTime(true, c, 0, 0, 0, "azan", false);
		} catch (Exception e) {
			Log.d(TAG, "CalcSolatTime: " + e.getMessage());
			// 15 * 60 * 1000 = 900000 ms. The same retry is used when the calculation fails or
			// gives no positive time.
			return now + 15 * 60 * 1000;
		}
		if (solatcalc.time2solat <= 0)
			return now + 15 * 60 * 1000;
		intent.putExtra("WaktuStr", solatcalc.WaktuStr);
		intent.putExtra("NextTime", solatcalc.NextTime);
		// time2solat is in seconds. For example, 5400.7 s gives now + 5400700 ms, about 90 minutes
		// ahead.
		return now + (long) (solatcalc.time2solat * 1000);
	}

	/**
	 * From Android S exact alarms need the user's grant; without it an inexact alarm is set.
	 */
	void setAlarm(AlarmManager alarmManager, long when, PendingIntent pendingIntent)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
			alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, when, pendingIntent);
		} else {
			alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, when, pendingIntent);
		}
	}
}
