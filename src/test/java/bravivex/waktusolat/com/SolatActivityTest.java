/*
 * Starts SolatActivity under Robolectric with a Kuala Lumpur location stored in the default
 * preferences and the default time zone set to Asia/Kuala_Lumpur. It then checks the shown date,
 * checks that Subuh and Maghrib fall inside fixed windows, and checks that clicking the drawer's
 * auto-nearby switch stores false. The time zone is changed inside the test and put back in @After
 * from the value captured when the instance was built.
 */
package bravivex.waktusolat.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** The Kotlin home screen opens and shows today's prayer times for the stored location. */
@RunWith(RobolectricTestRunner.class)
public class SolatActivityTest {
    /**
     * JUnit builds a new instance for each test method, so this holds the zone that was in force
     * before this test changed it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }
    @Test
    public void opensWithTodaysPrayerTimesForTheStoredLocation() {
        Application app = RuntimeEnvironment.getApplication();
        // Gives the package a signature and reports OpenGL ES 2 through the StartTest helper.
        StartTest.likeADevice(app);
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kuala_Lumpur"));
        // GMT2 is set to 8, the same offset as Asia/Kuala_Lumpur. commit writes before it returns,
        // so the activity sees these values when it is created.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("LAT", "3.139").putString("LONG", "101.6869").putString("GMT2", "8")
                .putString("CITY", "Kuala Lumpur").commit();

        SolatActivity activity = Robolectric.buildActivity(SolatActivity.class).setup().get();
        // Runs the main looper's queued work so the times are filled in before they are read.
        ShadowLooper.idleMainLooper();

        TextView date = activity.findViewById(R.id.id_waktu_date);
        assertEquals(new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date()), date.getText().toString());
        String subuh = ((TextView) activity.findViewById(R.id.id_waktu_fajr)).getText().toString();
        String maghrib = ((TextView) activity.findViewById(R.id.id_waktu_maghrib)).getText().toString();
        // compareTo on zero-padded HH:mm strings sorts them the same way as the times themselves,
        // so "05:52" passes because it lies between "05:35" and "06:20". The failure message is
        // the value that was shown.
        assertTrue(subuh, subuh.compareTo("05:35") >= 0 && subuh.compareTo("06:20") <= 0);
        assertTrue(maghrib, maghrib.compareTo("18:55") >= 0 && maghrib.compareTo("19:35") <= 0);

        // The drawer's auto-nearby switch, flipped off: the choice is saved and handed to the renderer.
        ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0)
                .findViewById(R.id.enable_auto_nearby).performClick();
        // The default here is true, so this assertion passes only if the click actually wrote
        // false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("auto_nearby_venue", true));
    }
}
