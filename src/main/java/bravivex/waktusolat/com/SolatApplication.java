package bravivex.waktusolat.com;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.DatabaseHandler;
import com.google.firebase.FirebaseApp;

/**
 * The prayer-times app's Application. The database helper and the ads network setting are the
 * process-wide ones of BravivexApplication, so SolatApplication.getHelper and
 * BravivexApplication.getHelper hand out the same DatabaseHandler.
 * Firebase and WorkManager start here (FirebaseApp from the google_* strings, WorkManager on demand),
 * so they are ready whether or not the host runs the libraries' start-up providers.
 */
public class SolatApplication extends BravivexApplication implements Configuration.Provider {

	@Override
	public void onCreate() {
		super.onCreate();
		// FirebaseApp reads its options from the google_* string resources; it is called after the
		// base's onCreate has run.
		FirebaseApp.initializeApp(this);
	}

	@NonNull
	@Override
	public Configuration getWorkManagerConfiguration() {
		// An empty builder gives WorkManager's default setup; WorkManager asks for this when it
		// starts on demand.
		return new Configuration.Builder().build();
	}

	/**
	 * This lock is on SolatApplication.class, not the base's lock. The single DatabaseHandler
	 * still comes from BravivexApplication.
	 */
	synchronized public static DatabaseHandler getHelper(Context context) {
		return BravivexApplication.getHelper(context);
	}

	synchronized public static String get_ads_network() {
		return BravivexApplication.get_ads_network();
	}

	synchronized public static void set_ads_network(String value) {
		BravivexApplication.set_ads_network(value);
	}
}
