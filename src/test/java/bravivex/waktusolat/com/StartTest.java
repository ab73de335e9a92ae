package bravivex.waktusolat.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravivex.lib.StandIn;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Starts the app the way the launcher does: the manifest's LAUNCHER activity, past the splash
 * wait, to MainActivity. Prints the activity in front and the texts its screen shows, and saves a
 * picture of the screen as target/start-screen.png (the README's start command runs this test).
 * The app's server settings point at the server stand-in, started for the run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    /**
     * The JVM default zone, read when the test object is made and put back in restore.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private StandIn standIn;

    @After
    public void restore() {
        TimeZone.setDefault(zone);
        standIn.close();
    }

    /** What a device has and Robolectric leaves out: a signed package and OpenGL ES 2. */
    static void likeADevice(Application app) {
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[] {new Signature(new byte[] {1, 2, 3})};
        ConfigurationInfo gl = new ConfigurationInfo();
        // reqGlEsVersion keeps the major version in the upper 16 bits and the minor in the lower,
        // so 0x20000 is 2.0.
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
    }

    /**
     * Appends each non-empty text followed by " | ", depth first in child order; a view that is
     * not VISIBLE is skipped with its whole subtree.
     */
    static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append(" | ");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    @Test
    @Config(qualifiers = "w393dp-h851dp") // a phone's screen (Robolectric's default is 320x470)
    public void launcherOpensMainActivityWithTodaysPrayerTimesForTheStoredLocation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        likeADevice(app);
        // The app's server settings point at the server stand-in.
        standIn = StandIn.start();
        standIn.pointApp(app);
        System.out.println("Server stand-in: " + standIn.base);
        // The stored location: Kuala Lumpur, on a phone set to its time zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kuala_Lumpur"));
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("LAT", "3.139").putString("LONG", "101.6869").putString("GMT2", "8")
                .putString("CITY", "Kuala Lumpur").commit();

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // setPackage keeps other apps' launcher activities out; exactly one must be declared.
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        assertEquals(1, found.size());
        // The target comes from the manifest, so the test follows whichever activity is declared
        // LAUNCHER.
        launcher.setClassName(app, found.get(0).activityInfo.name);
        Activity splash = Robolectric.buildActivity(SplashScreen.class, launcher).setup().get();

        Intent next = null;
        // Polls in real time, up to 100 × 100 ms (about 10 s), and stops at the first started
        // intent; getNextStartedActivity takes that intent off the queue.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(100);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull("the splash screen starts the next screen", next);
        // Built with the splash's own intent, so any extras it set reach MainActivity.
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("In front: " + main.getClass().getName());

        View screen = main.getWindow().getDecorView();
        StringBuilder sb = new StringBuilder();
        texts(screen, sb);
        System.out.println("Screen texts: " + sb);
        // No control shows a word made from its id ("Post button", "Event id", "Id rating").
        for (String text : sb.toString().split(" \\| ")) {
            assertFalse(text, text.matches("(?i).*\\b(id|button)\\b.*"));
        }
        // Lays the decor out at its own size before drawing. Bitmap.createBitmap throws on a zero
        // width or height, so the window must already have a size.
        screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, screen.getWidth(), screen.getHeight());
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // Relative to the working directory; the target directory must already exist, or the
        // stream cannot be opened.
        File out = new File("target/start-screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless and ignores the quality argument.
            picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screen picture: " + out.getAbsolutePath());

        NavigationView drawer = main.findViewById(R.id.nav_view);
        assertNotNull(drawer.getMenu().findItem(R.id.nav_qibla));
        TextView date = main.findViewById(R.id.id_waktu_date);
        assertEquals(new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date()), date.getText().toString());
        // In Kuala Lumpur Subuh falls between 05:35 and 06:20, and Maghrib between 18:55 and 19:35,
        // all the year round.
        String subuh = ((TextView) main.findViewById(R.id.id_waktu_fajr)).getText().toString();
        String maghrib = ((TextView) main.findViewById(R.id.id_waktu_maghrib)).getText().toString();
        assertTrue(subuh, subuh.compareTo("05:35") >= 0 && subuh.compareTo("06:20") <= 0);
        assertTrue(maghrib, maghrib.compareTo("18:55") >= 0 && maghrib.compareTo("19:35") <= 0);
        // Today's times are laid out on the screen, inside the window, each with its name beside it.
        String[] names = {"Subuh", "Maghrib"};
        int[] ids = {R.id.id_waktu_fajr, R.id.id_waktu_maghrib};
        // names[k] and ids[k] pair up by index, so both arrays must keep the same order and
        // length.
        for (int k = 0; k < ids.length; k++) {
            View time = main.findViewById(ids[k]);
            int[] at = new int[2];
            time.getLocationInWindow(at);
            assertTrue(time.getWidth() > 0 && time.getHeight() > 0);
            // The whole view must fall inside the decor, not just its top-left corner.
            assertTrue(at[0] >= 0 && at[1] >= 0 && at[0] + time.getWidth() <= screen.getWidth()
                    && at[1] + time.getHeight() <= screen.getHeight());
            // The name is taken as the first child of the row that holds the time, so the row must
            // put the name first.
            TextView name = (TextView) ((ViewGroup) time.getParent()).getChildAt(0);
            int[] nameAt = new int[2];
            name.getLocationInWindow(nameAt);
            assertEquals(names[k], name.getText().toString());
            // The name must share the time's top in the window and end at or before the time's
            // left edge.
            assertTrue(names[k] + " stands left of its time on its row", name.isShown() && name.getWidth() > 0
                    && nameAt[1] == at[1] && nameAt[0] + name.getWidth() <= at[0]);
        }
        // The Hijri calendar under the times changes month on its Next press.
        ViewGroup calendar = (ViewGroup) main.findViewById(R.id.config).getParent().getParent();
        TextView month = calendar.findViewById(R.id.txtLabel);
        String shown = month.getText().toString();
        AccountTest.press(calendar.findViewById(R.id.next));
        // Only a change is checked, not which month comes next.
        assertFalse(shown, month.getText().toString().equals(shown));
    }
}
