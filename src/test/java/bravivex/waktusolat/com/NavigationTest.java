/*
 * Opens MainActivity on a configured device at a Kuala Lumpur location, then selects drawer and
 * options menu items the way a user would and checks what each one starts. This app's screens are
 * built and must stay open, other apps' screens stop at their intent, and in-place items are
 * checked through their dialog, popup or stored preference. home() drains every activity and
 * service started during launch, so each later getNextStarted call belongs to the item just
 * selected. restore() resets the time zone and FileProvider's static cache after each test.
 */
package bravivex.waktusolat.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import androidx.core.content.FileProvider;

import com.bravivex.lib.BravivexApplication;
import com.google.android.material.navigation.NavigationView;
import com.ixremex.lib.NearbyActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.TimeZone;

/**
 * The home screen's drawer and options menu: each item, selected as a user does, starts the
 * screen it names, and that screen opens; the items that act in place show their dialog or popup.
 * Screens of other apps (mail, gallery, camera hardware) stop at the started intent.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    private final TimeZone zone = TimeZone.getDefault();
    private Application app;
    /**
     * Written by home() as the RATED preference; it defaults to true, and ratingKeepsTheUserId
     * sets it false before calling home() so the rating prompt can appear.
     */
    private boolean rated = true;

    @After
    public void restore() throws Exception {
        TimeZone.setDefault(zone);
        // FileProvider caches its roots (this test's data directory) for the whole test JVM.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is private and static, so it is opened by reflection and read with get(null);
        // emptying the map makes the next test's FileProvider build its roots again for its own
        // data directory.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** MainActivity as StartTest opens it, at the stored location, rating given, location allowed. */
    private MainActivity home() {
        // home() sets app itself, but tests that store preferences before calling it must set app
        // first, as ratingKeepsTheUserId and profileItemOpensSettingsWhenLoggedIn do.
        app = RuntimeEnvironment.getApplication();
        StartTest.likeADevice(app);
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kuala_Lumpur"));
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("LAT", "3.139").putString("LONG", "101.6869").putString("GMT2", "8")
                .putString("CITY", "Kuala Lumpur").putBoolean("RATED", rated).commit();
        // Granted before the activity is built, so the permission is already in place when
        // MainActivity is created.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The empty loops pop every queued start until none remain, so the first intent a later
        // call sees is the one the selected item started.
        while (shadowOf(main).getNextStartedActivity() != null) { }
        while (shadowOf(app).getNextStartedService() != null) { }
        return main;
    }

    /** The next screen started from {@code from} is {@code screen}, and it opens. */
    private static Intent opens(Activity from, Class<? extends Activity> screen) {
        // Only the next started intent is read, so this must run right after the selection. The
        // target is built with that very intent so its extras reach it, and after idling the check
        // fails if the screen finished itself.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(screen.getSimpleName() + " started", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        Activity opened = Robolectric.buildActivity(screen, next).setup().get();
        ShadowLooper.idleMainLooper();
        assertFalse(screen.getSimpleName() + " stays open", opened.isFinishing());
        return next;
    }

    /** Play services' location is absent here: getLastLocation fails and the service starts without a fix. */
    private void locationRequested() {
        // Idling first lets the failed location call complete, so the service start is recorded
        // before it is read.
        ShadowLooper.idleMainLooper();
        Intent service = shadowOf(app).getNextStartedService();
        assertNotNull("a location update starts the location service", service);
        assertEquals(LocationService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        MainActivity main = home();
        Menu drawer = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // Each row pairs a drawer item id with the activity it must start. The three items that do
        // not open a screen of this app are handled after the loop and counted by the size check
        // at the end.
        Object[][] screens = {
                {R.id.nav_qibla, AktifQibla.class}, {R.id.nav_solat_time_list, SolatTimeList.class},
                {R.id.nav_location_set, Themes.class}, {R.id.nav_display_set, DisplaySetting.class},
                {R.id.nav_prayer_time_set, QuickSetting.class},
                {R.id.nav_notification_set, NotificationOptions.class}, {R.id.eula_view, EULAActivity.class},
                {R.id.nav_advance_set, NotificationSettings.class}, {R.id.nav_nearby_venue, NearbyActivity.class},
                {R.id.set_profile, SignUpActivity.class}, // not logged in: sign up first
                {R.id.nav_auto_silent_set, RingeModeSilent.class}};
        for (Object[] s : screens) {
            // performIdentifierAction triggers the item as a tap would; idling lets the
            // selection's queued work run before the started intent is read.
            drawer.performIdentifierAction((Integer) s[0], 0);
            ShadowLooper.idleMainLooper();
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) s[1];
            opens(main, screen);
        }

        drawer.performIdentifierAction(R.id.nav_update_location, 0);
        locationRequested();

        drawer.performIdentifierAction(R.id.set_silent_mode, 0);
        // getLatestDialog returns the most recently shown dialog, which here is the silent mode
        // dialog just opened.
        Dialog silent = ShadowDialog.getLatestDialog();
        assertTrue(silent.isShowing());
        // Apply, with the first duration and Do Not Disturb access given, silences the ringer.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationPolicyAccessGranted(true);
        silent.findViewById(R.id.silent_mode_id_apply).performClick();
        assertEquals(AudioManager.RINGER_MODE_SILENT,
                ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getRingerMode());

        // The error report goes to the mail app (not this app's screen).
        drawer.performIdentifierAction(R.id.nav_report_error, 0);
        assertEquals(Intent.ACTION_SEND, shadowOf(main).getNextStartedActivity().getAction());
        // The 11 rows of the loop plus update location, silent mode and report error give 11 + 3 =
        // 14, which must equal the drawer's size, so a drawer item added later fails here until it
        // is covered.
        assertEquals("every drawer item checked", screens.length + 3, drawer.size());
    }

    @Test
    public void optionsItemsOpenWhatTheyName() {
        MainActivity main = home();
        // Stores two supported languages as JSON under language/support, so the language popup has
        // two entries and entry 1 is ms.
        BravivexApplication.getHelper(main).save_meta_data("language", "support",
                "[{\"lang\":\"en\",\"desc\":\"English\"},{\"lang\":\"ms\",\"desc\":\"Bahasa Melayu\"}]");
        // A stored background image gives clear_backgnd_img something to clear; the later check
        // shows clearing leaves an empty string under the key rather than removing it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("backgnd_img_1", "photo.jpg").commit();
        // The RoboMenu is filled by the activity's own create and prepare callbacks, so the items
        // under test are the ones the activity builds; the 9 matches the nine items selected
        // below.
        Menu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        main.onPrepareOptionsMenu(menu);
        assertEquals("every options item checked below", 9, menu.size());

        main.onOptionsItemSelected(menu.findItem(R.id.menu_update_location));
        locationRequested();

        main.onOptionsItemSelected(menu.findItem(R.id.quick_setting));
        ShadowLooper.idleMainLooper();
        assertEquals("Quick Settings", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        main.onOptionsItemSelected(menu.findItem(R.id.solat_time_offset));
        opens(main, SolatTimeOffset.class);

        // The gallery and the camera are other apps' screens (the camera needs its hardware).
        main.onOptionsItemSelected(menu.findItem(R.id.backgnd_img_gallery));
        assertEquals(Intent.ACTION_PICK, shadowOf(main).getNextStartedActivity().getAction());
        main.onOptionsItemSelected(menu.findItem(R.id.backgnd_img_camera));
        Intent camera = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera intent must carry an output target in EXTRA_OUTPUT.
        assertNotNull(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        main.onOptionsItemSelected(menu.findItem(R.id.clear_backgnd_img));
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("backgnd_img_1", null));

        main.onOptionsItemSelected(menu.findItem(R.id.auto_play_quran));
        ShadowLooper.idleMainLooper();
        assertEquals("Quran - Auto Play", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Its 12 rows one under another, each with the dialog's width.
        ViewGroup rows = ShadowAlertDialog.getLatestAlertDialog().findViewById(com.ixremex.lib.R.id.notify_list);
        // A positive width shows the dialog's list was laid out; each of the 12 rows must then
        // have exactly that width.
        assertTrue(rows.getWidth() > 0 && rows.getChildCount() == 12);
        for (int i = 0; i < 12; i++) assertEquals(rows.getWidth(), rows.getChildAt(i).getWidth());

        main.onOptionsItemSelected(menu.findItem(R.id.language));
        PopupMenu languages = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(2, languages.getMenu().size());
        // Item 1, Bahasa Melayu, is clicked through the popup's own listener; the activity then
        // stores ms under language and retitles the options item with the description.
        shadowOf(languages).getOnMenuItemClickListener().onMenuItemClick(languages.getMenu().getItem(1));
        ShadowLooper.idleMainLooper();
        assertEquals("ms", PreferenceManager.getDefaultSharedPreferences(app).getString("language", ""));
        assertEquals("Language - Bahasa Melayu", menu.findItem(R.id.language).getTitle().toString());

        main.onOptionsItemSelected(menu.findItem(R.id.action_share));
        // Sharing opens a popup in place rather than a screen, and its first entry must read to
        // App.
        assertEquals("to App", ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(0).getTitle().toString());
    }

    @Test
    public void ratingKeepsTheUserId() {
        // Login and the user id u1 are stored before home(), so the activity starts logged in.
        app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("LOGIN_OK", true).commit();
        BravivexApplication.getHelper(app).save_meta_data("profile", "logged", "1");
        BravivexApplication.getHelper(app).save_meta_data("profile", "user_id", "u1");
        rated = false;
        MainActivity main = home();
        // Not rated yet: now and then a drawer selection asks for a rating.
        Menu drawer = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        Intent ask = null;
        // The prompt appears only now and then, so the silent mode item is selected up to 200
        // times until a started intent shows up; if none does, ask stays null and the next line
        // fails.
        for (int i = 0; i < 200 && ask == null; i++) {
            drawer.performIdentifierAction(R.id.set_silent_mode, 0);
            ask = shadowOf(main).getNextStartedActivity();
        }
        assertEquals(RegistrationRating.class.getName(), ask.getComponent().getClassName());
        Activity rating = Robolectric.buildActivity(RegistrationRating.class, ask).setup().get();
        rating.findViewById(R.id.i_love_it).performClick();
        // The rating screen's result intent is delivered to MainActivity by hand with RESULT_OK;
        // the store page it then starts is drained so that the home button's intent is the next
        // one read.
        shadowOf(main).receiveResult(ask, Activity.RESULT_OK, shadowOf(rating).getResultIntent());
        shadowOf(main).getNextStartedActivity(); // the store page
        // The next screen still gets the user's id.
        main.findViewById(R.id.home_id).performClick();
        // After the rating round trip the home button's intent must still carry u1 as userid.
        assertEquals("u1", shadowOf(main).getNextStartedActivity().getStringExtra("userid"));
    }

    @Test
    public void profileItemOpensSettingsWhenLoggedIn() {
        app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("LOGIN_OK", true).commit();
        BravivexApplication.getHelper(app).save_meta_data("profile", "logged", "1");
        BravivexApplication.getHelper(app).save_meta_data("profile", "user_id", "u1");
        MainActivity main = home();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.set_profile, 0);
        // Logged in, the profile item opens SettingActivity instead of sign-up, and its intent
        // carries waktu_solat set to true.
        assertTrue(opens(main, SettingActivity.class).getBooleanExtra("waktu_solat", false));
    }
}
