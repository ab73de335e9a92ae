package bravivex.waktusolat.com;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * The ActifNotification of releases before Android O: the same alarm for the same intent, set
 * with setExact, which those releases have.
 */
public class ActifNotificationLollipop extends ActifNotification {

	public ActifNotificationLollipop(Context context, Intent intent, boolean bCancel, boolean bAtTime, String tag)
	{
		super(context, intent, bCancel, bAtTime, tag);
	}

	/**
	 * setExactAndAllowWhileIdle only exists from Android M, so plain setExact serves every release
	 * this class runs on.
	 */
	@Override
	void setAlarm(AlarmManager alarmManager, long when, PendingIntent pendingIntent)
	{
		alarmManager.setExact(AlarmManager.RTC_WAKEUP, when, pendingIntent);
	}
}
