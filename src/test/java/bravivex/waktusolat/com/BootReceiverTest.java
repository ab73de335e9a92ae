/*
 * Sends BOOT_COMPLETED through the application so the receiver registered in the manifest gets it,
 * then idles the main looper so the broadcast is delivered before the checks. The single test runs
 * two boots over the same stored preferences. With prefAutoBoot set and NOTACTIVATE not yet
 * stored, the WAKTUSOLAT broadcast goes out and no activity starts. Once NOTACTIVATE is stored as
 * false, the second boot starts MainActivity.
 */
package bravivex.waktusolat.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** BOOT_COMPLETED, as the system sends it to the manifest's BootReceiver (Android 15 here). */
@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {
    private void boot(Application app) {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bootAnnouncesWaktuSolatAndAutoStartsOnlyAnActivatedApp() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("prefAutoBoot", true).commit();
        boot(app);
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "WAKTUSOLAT".equals(i.getAction())));
        assertNull(shadowOf(app).getNextStartedActivity());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("NOTACTIVATE", false).commit();
        boot(app);
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(app, MainActivity.class), main.getComponent());
        // A receiver has no task of its own, so the activity it starts must carry
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
