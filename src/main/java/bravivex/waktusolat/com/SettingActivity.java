/*
 * Settings screen that builds a SettingProfile over its own content view and hands it this
 * activity's update handler, so message codes from the profile arrive in activity_handleMessage
 * and open the matching screen or action. A result from the quick-setting screen folds the stored
 * Hijri offset into the saved day count of the previous Hijri month. Location refresh requests are
 * throttled through a stored timestamp and start by scheduling a forced broadcast to
 * LocationReceiver. Location fixes are then passed back to the profile.
 */
package bravivex.waktusolat.com;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Window;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.bravivex.lib.DSolatCalc;
import com.ixremex.lib.baseActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class SettingActivity extends baseActivity {
	private static String TAG = "settingActivity";
	private String userid = "";
	private SettingProfile mySettingProfile;

	/**
	 * Default server address, replaced by the application helper's value whenever the launching
	 * intent carries extras.
	 */
	private String nearby_svr = "https://www.nearby-server.example/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.like_activity);

		Window window = getWindow();
		WindowInsetsControllerCompat insetsController =
				WindowCompat.getInsetsController(window, window.getDecorView());
		insetsController.hide(WindowInsetsCompat.Type.systemBars());

		actionBar.setSubtitle("Settings");
		activate_ads();

		Intent mmIntent = getIntent();
		Bundle mmBundle = mmIntent.getExtras();

		// The profile is only built when extras are present. The handler, site and country code
		// are assigned before firstLoad runs, but waktu_solat is set after it, so firstLoad still
		// sees the field's earlier value.
		if (mmBundle != null) {
			userid = mmBundle.getString("userid");
			nearby_svr = SolatApplication.getHelper(this).get_nearby_svr();
			mySettingProfile = new SettingProfile(this, findViewById(android.R.id.content), userid, nearby_svr, true, false);
			mySettingProfile.mHandler = mUpdateHandler;
			mySettingProfile.site = "apps";
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			mySettingProfile.country_code = sharedPref.getString("countrycode","MY");
			mySettingProfile.firstLoad();
			mySettingProfile.waktu_solat = mmBundle.getBoolean("waktu_solat",false);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 3 matches the QuickSetting launch in activity_handleMessage.
		if (requestCode== 3 && resultCode == RESULT_OK) {

			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
			String hoffset = sharedPref.getString("HIJRI_OFFSET","0");

			if (!hoffset.equals("0")) {

				// Local offset from UTC in hours, for example 28,800,000 ms at UTC+8 gives 8.0.
				float gmt_offset = TimeZone.getDefault().getOffset((new Date()).getTime()) / (60*60*1000.0f);

				DSolatCalc solatcalc = new DSolatCalc(getApplicationContext());
				// Fixed coordinates and the local offset feed the calculator, and only its Hijri
				// month h_m is read back.
				solatcalc.calc_GLT = 3.04;
				solatcalc.calc_GBT = 101.60;
				solatcalc.GMT = gmt_offset;
				solatcalc.CalcSolatTime(true, getApplicationContext(), 0, 0, 0,"set",false);

				int imonth = solatcalc.h_m;

				// Steps back to the previous Hijri month, wrapping month 1 to 12 instead of 0.
				imonth = imonth - 1;

				if (imonth <= 0) imonth = 12;

				// The default alternates by month, 30 days for odd months and 29 for even ones. A
				// value saved under the "<month>_maxday" key replaces it. For example, a stored 30
				// with offset "1" gives 29, and with offset "-1" gives 31.
				int imax_day = 29;
				if (imonth % 2 == 1) imax_day = 30;

				String country_code = sharedPref.getString("countrycode","MY");
				imax_day = sharedPref.getInt(String.valueOf(imonth) +"_maxday", imax_day);
				imax_day = imax_day - Integer.valueOf(hoffset);
				SharedPreferences.Editor editor = sharedPref.edit();

				Log.d("DD","imax_day="+String.valueOf(imax_day));

				// Results outside 28 to 31 are dropped and leave the stored count unchanged.
				if (imax_day >= 28 && imax_day <= 31) {
					editor.putInt(String.valueOf(imonth) +"_maxday", imax_day);
					mySettingProfile.update_max_hijri(country_code,imonth,imax_day);
				}

				// The offset is cleared and SETTING_CHANGE is raised even when the new day count
				// was rejected.
				editor.putString("HIJRI_OFFSET", "0");
				editor.putBoolean("SETTING_CHANGE", true);
				editor.commit();
			}
		}
	}

	@Override
	protected void activity_handleMessage(Message msg) {
		try {
			switch (msg.what) {

				// Code 3 is the only case that waits for a result, which arrives in
				// onActivityResult.
				case 3:
					Intent intent33 = new Intent(this, QuickSetting.class);
					startActivityForResult(intent33, 3);
					break;

				case 4:
					Intent intent4 = new Intent(this, NotificationOptions.class);
					startActivity(intent4);
					break;

				case 5:
					getLocationUpdate();
					break;

				case 6:
					Intent intent6 = new Intent(this, RingeModeSilent.class);
					startActivity(intent6);
					break;

				case 7:
					Intent intent7 = new Intent(this, CompassActivity.class);
					startActivity(intent7);
					break;
				case 8:
					Intent intent8 = new Intent(this, NotificationSettings.class);
					startActivity(intent8);
					break;

				case 9:
					Intent intent9 = new Intent(this, DisplaySetting.class);
					startActivity(intent9);
					break;
				case 10:
					Intent intent10 = new Intent(this, Themes.class);
					startActivity(intent10);
					break;

				// Code 9000 restarts the whole application.
				case 9000:
					doRestart(this);
					break;
			}
		} catch (Exception e) {
		}
	}


	/**
	 * Schedules the app's launch intent one second ahead with AlarmManager and then ends the
	 * process with System.exit. Any null context, package manager or launch intent, or any
	 * exception, only logs and returns without exiting.
	 */
	public static void doRestart(Context c) {
		try {
			//check if the context is given
			if (c != null) {
				//fetch the packagemanager so we can get the default launch activity
				PackageManager pm = c.getPackageManager();
				//check if we got the PackageManager
				if (pm != null) {
					Log.e(TAG,"restart 1");
					//create the intent with the default start activity for your application
					Intent mStartActivity = pm.getLaunchIntentForPackage(c.getPackageName());
					Log.e(TAG,"restart 2");
					if (mStartActivity != null) {
						mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						//create a pending intent so the application is restarted after System.exit(0) was called.
						// We use an AlarmManager to call this intent in 1000ms

						int mPendingIntentId = 223344;
						PendingIntent mPendingIntent = PendingIntent.getActivity(c, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT | Intent.FLAG_ACTIVITY_CLEAR_TOP);

						((AlarmManager) c.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC, System.currentTimeMillis() + 1000, mPendingIntent);
						//kill the application
						System.exit(0);
					} else {
						Log.e(TAG, "Was not able to restart application, mStartActivity null");
					}
				} else {
					Log.e(TAG, "Was not able to restart application, PM null");
				}
			} else {
				Log.e(TAG, "Was not able to restart application, Context null");
			}
		} catch (Exception ex) {
			Log.e(TAG, "Was not able to restart application");
		}
	} //End of Restart Method

	/**
	 * WaitNotification2 holds, as a string of milliseconds, the time before which a new request is
	 * refused. A missing key defaults to now, which gives a wait of 0 and lets the request go
	 * ahead.
	 */
	private void getLocationUpdate() {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		long currentTime = System.currentTimeMillis();
		long lastTime = Long.valueOf(sharedPref.getString("WaitNotification2", String.valueOf(currentTime)));

		long minus = lastTime - currentTime;
		minus = minus / 1000;

		if (minus > 0) {

			// A remaining wait above 120 s, such as 500 s after the clock moved back, resets the
			// deadline to now plus two minutes and shows 120.
			if (minus > 120) {
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putString("WaitNotification2", String.valueOf(currentTime + 1000 * 2 * 60));
				editor.commit();
				minus = 120;
			}

			mySettingProfile.showMsg("Please wait " + String.valueOf(minus) + " seconds");
		}
		else {
			SharedPreferences.Editor editor = sharedPref.edit();
			// Sets the next allowed request two minutes ahead before scheduling, so repeated taps
			// fall into the wait branch.
			editor.putString("WaitNotification2", String.valueOf(currentTime + 1000 * 2 * 60));
			editor.commit();

			Calendar calendar = Calendar.getInstance();

			AlarmManager alarmManager1 = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

			calendar.setTimeInMillis(System.currentTimeMillis());
			calendar.add(Calendar.SECOND, 5);

			Intent i1 = new Intent(getApplicationContext(), LocationReceiver.class);
			PendingIntent pi1 = PendingIntent.getBroadcast(getApplicationContext(), 2001, i1, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			// Cancels any alarm already set under request code 2001 before the new broadcast with
			// force flags is registered under the same code.
			alarmManager1.cancel(pi1);

			i1 = new Intent(getApplicationContext(), LocationReceiver.class);
			i1.putExtra("force_update", true);
			i1.putExtra("force_config", true);

			pi1 = PendingIntent.getBroadcast(getApplicationContext(), 2001, i1, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			// Fires about five seconds from now, within a 30 ms window.
			alarmManager1.setWindow(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 30, pi1);

			mySettingProfile.showMsg("Please wait ...");
		}
	}

	@Override
	public void onLocationChanged(Location locationx) {
		{
			mCurrentLocation = locationx;

			Log.d(TAG, "position: " + locationx.getLatitude() + ", "
					+ locationx.getLongitude() + " accuracy: " + locationx.getAccuracy());

			if (userid == null) userid = "";

			// Updates are stopped and the fix is forwarded only when a user id is known. With an
			// empty id, the location is stored and updates keep running.
			if (mCurrentLocation != null && userid.length() > 0) {

				Log.d(TAG, "position: " + locationx.getLatitude() + ", "
						+ locationx.getLongitude() + " accuracy: "
						+ locationx.getAccuracy());

				stopLocationUpdates();

				if (mySettingProfile != null) mySettingProfile.LocationChanged(locationx);

			}
		}
	}

}
