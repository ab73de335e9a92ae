/*
 * Builds each settings activity with Robolectric from the intent its caller would send, then
 * checks what it shows, what it stores in the default preferences and how DSolatCalc's times move
 * afterwards. Every test starts from the same stored Kuala Lumpur position and zone offset 8,
 * after StartTest.likeADevice, with the process-wide default time zone swapped and put back in
 * tearDown. A StandIn server started once for the class answers the network requests of the
 * settings list and the EULA screen. Results that real pickers return are handed back with
 * receiveResult, since Robolectric delivers none by itself. The map tests replace Geocoder and
 * SearchManager with shadows and give the Maps classes proxy delegates whose every call returns a
 * default, so SearchByMap runs without the Maps service.
 */
package bravivex.waktusolat.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.bravivex.lib.DSolatCalc;
import com.bravivex.lib.StandIn;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.robobunny.SeekBarPreference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The settings screens, opened with the intents their callers build; the prayer-time settings
 * (calculation method, minute offsets) changing what DSolatCalc gives; an area picked in the
 * location settings becoming the stored location.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The JVM's zone when the test instance is built, restored in tearDown because setUp changes
     * the process-wide default.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Shared by every test of the class: started before the first and closed after the last.
     */
    private static StandIn standIn;
    private Application app;

    @BeforeClass
    public static void startStandIn() throws IOException {
        standIn = StandIn.start();
    }

    @AfterClass
    public static void stopStandIn() {
        standIn.close();
    }

    @Before
    public void setUp() throws ReflectiveOperationException {
        app = RuntimeEnvironment.getApplication();
        StartTest.likeADevice(app);
        // Pinning the default zone keeps the times and their formatting the same on any machine
        // running the tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kuala_Lumpur"));
        // commit writes synchronously, so activities built next already read these values.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("LAT", "3.139").putString("LONG", "101.6869").putString("GMT2", "8")
                .putString("CITY", "Kuala Lumpur").commit();
        // The settings list and the EULA screen ask the server of the settings: the stand-in.
        standIn.pointApp(app);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    private static Intent withUser(Intent i) {
        return i.putExtra("userid", "");
    }

    /**
     * The settings list of a signed-in user: built once a position is known and the server has
     * answered.
     */
    private SettingActivity settingsList(double lat, double lng) throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                new Intent(app, SettingActivity.class).putExtra("userid", "42").putExtra("waktu_solat", true))
                .setup().get();
        Location here = new Location("fused");
        here.setLatitude(lat);
        here.setLongitude(lng);
        // The position goes straight to the activity's listener, with no location provider
        // involved.
        settings.onLocationChanged(here);
        // The rows only appear after the server has answered; each pass sleeps 50 ms and runs
        // queued main-looper work, up to 100 passes, about 5 s. On timeout the activity is still
        // returned, and the first click on a row then fails.
        for (int i = 0; i < 100 && settings.findViewById(R.id.waktu_solat_setting) == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return settings;
    }

    @Test
    public void everySettingsScreenOpensWithItsCallersIntent() throws Exception {
        SettingActivity settings = settingsList(3.139, 101.6869);
        List<Intent> intents = new ArrayList<>();
        // Its rows open the prayer time, location, display, notification, silent mode and
        // advanced notification screens.
        for (int row : new int[] {R.id.waktu_solat_setting, R.id.location_setting, R.id.display_settings,
                R.id.notification_option, R.id.auto_silent_mode, R.id.more_options}) {
            // Each click must start exactly one activity, taken right away with
            // getNextStartedActivity, so the intents line up with the rows.
            settings.findViewById(row).performClick();
            ShadowLooper.idleMainLooper();
            intents.add(shadowOf(settings).getNextStartedActivity());
        }
        // Screens that no row opens are built from the extras their own callers set.
        Collections.addAll(intents,
                new Intent(app, AdvanceNotificationSetting.class).putExtra("OFFSET", 100)
                        .putExtra("SOLATTYPE", "Subuh").putExtra("REPEAT", 1),
                new Intent(app, DailyAdvancedSetting.class).putExtra("SOLATTYPE", "Subuh")
                        .putExtra("DAYTYPE", "Monday"),
                new Intent(app, TakbeerSetting.class),
                new Intent(app, AutoSilentDuration.class),
                new Intent(app, SmartPowerMode.class),
                new Intent(app, SolatTimeOffset.class),
                withUser(new Intent(app, SolatTimeList.class)),
                new Intent(app, HijriAdjusterActivity.class),
                new Intent(app, ReportSolatTimeError.class),
                new Intent(app, EULAActivity.class));
        List<String> opened = new ArrayList<>();
        for (Intent intent : intents) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity a = Robolectric.buildActivity(c, intent).setup().get();
            ShadowLooper.idleMainLooper();
            // isFinishing false shows the screen stayed open on this intent; the class name in the
            // message tells which one failed.
            assertFalse(c.getSimpleName(), a.isFinishing());
            // A PreferenceActivity must hold at least one preference; any other screen at least
            // one view under its content root.
            if (a instanceof PreferenceActivity) {
                assertTrue(c.getSimpleName(), ((PreferenceActivity) a).getPreferenceScreen().getPreferenceCount() > 0);
            } else {
                assertTrue(c.getSimpleName(), ((ViewGroup) a.findViewById(android.R.id.content)).getChildCount() > 0);
            }
            opened.add(c.getSimpleName());
        }
        // The first six names come from the row clicks, so they show which class each row opens,
        // in row order.
        assertEquals(Arrays.asList("QuickSetting", "Themes", "DisplaySetting", "NotificationOptions",
                "RingeModeSilent", "NotificationSettings"), opened.subList(0, 6));

        // The monthly list changes month on its Next press.
        Activity list = Robolectric.buildActivity(SolatTimeList.class, withUser(new Intent(app, SolatTimeList.class))).setup().get();
        String shown = month(list);
        AccountTest.press(list.findViewById(R.id.next));
        // Only the title is compared: any change shows the Next press rebuilt the list for another
        // month.
        assertFalse(shown, month(list).equals(shown));
    }

    /** The month title beside the monthly list's Next (the list is built again on each month). */
    private static String month(Activity list) {
        // The title is looked up in the Next button's parent, so it has to be a sibling of Next.
        return ((TextView) ((View) list.findViewById(R.id.next).getParent()).findViewById(R.id.txtLabel)).getText().toString();
    }

    /** The calculated times at the stored location on 15 June 2026 (no zone, so no server times). */
    private DSolatCalc times() {
        // calc_GLT, calc_GBT, GMT and HGT are set on the object after construction, so position
        // and offset are fixed whatever the preferences hold.
        DSolatCalc calc = new DSolatCalc(app);
        calc.calc_GLT = 3.139;
        calc.calc_GBT = 101.6869;
        calc.GMT = 8;
        calc.HGT = 0;
        // Each call recomputes with the current settings, so comparing two results isolates the
        // one setting changed between them.
        calc.CalcSolatTime(true, app, 2026, 6, 15, 12, 0, 0, "set", false);
        return calc;
    }

    private static int minutes(String hhmm) {
        // hh:mm to minutes since midnight, e.g. 19:25 gives 19*60+25 = 1165; the hours must sit at
        // positions 0-1 and the minutes at 3-4.
        return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3, 5));
    }

    @Test
    public void calculationMethodAndMinuteOffsetsOfQuickSettingChangeTheTimes() {
        DSolatCalc before = times();
        PreferenceActivity quick = Robolectric.buildActivity(QuickSetting.class,
                withUser(new Intent(app, QuickSetting.class))).setup().get();
        ListPreference method = (ListPreference) quick.findPreference("CALCMETHOD");
        // The list dialog's choice: Umm al-Qura (Isha 90 minutes after Maghrib).
        if (method.getOnPreferenceChangeListener().onPreferenceChange(method, "4")) method.setValue("4");
        // The summary shows the chosen entry's label after the change.
        assertEquals("Umm al-Qura, Makkah", method.getSummary().toString());
        DSolatCalc umm = times();
        assertEquals(before.JakimMaghrib, umm.JakimMaghrib);
        assertNotEquals(before.JakimIsyak, umm.JakimIsyak);
        // For example a Maghrib of 19:25 must give an Isha of 20:55.
        assertEquals(90, minutes(umm.JakimIsyak) - minutes(umm.JakimMaghrib));

        // "Prayer time offsets" opens SolatTimeOffset; its seek bars move their prayer only.
        Preference offsets = quick.findPreference("SolatOffset");
        // Calling the click listener directly, as a tap would, starts the offsets screen for a
        // result.
        offsets.getOnPreferenceClickListener().onPreferenceClick(offsets);
        ShadowActivity.IntentForResult next = shadowOf(quick).getNextStartedActivityForResult();
        assertEquals(SolatTimeOffset.class.getName(), next.intent.getComponent().getClassName());
        PreferenceActivity screen = Robolectric.buildActivity(SolatTimeOffset.class, next.intent).setup().get();
        ((SeekBarPreference) screen.findPreference("SubuhOffsetMinute")).setValue(3);
        ((SeekBarPreference) screen.findPreference("MaghribOffsetMinute")).setValue(-2);
        DSolatCalc moved = times();
        // Subuh moves 3 minutes later and Maghrib 2 earlier, e.g. 05:50 to 05:53 and 19:25 to
        // 19:23, while Zohor stays as it was.
        assertEquals(minutes(umm.JakimSubuh) + 3, minutes(moved.JakimSubuh));
        assertEquals(minutes(umm.JakimMaghrib) - 2, minutes(moved.JakimMaghrib));
        assertEquals(umm.JakimZohor, moved.JakimZohor);

        // Reset all puts every offset back to 0.
        Preference reset = screen.findPreference("ResetOffset");
        reset.getOnPreferenceClickListener().onPreferenceClick(reset);
        DSolatCalc back = times();
        assertEquals(umm.JakimSubuh, back.JakimSubuh);
        assertEquals(umm.JakimMaghrib, back.JakimMaghrib);
    }

    @Test
    public void areaPickedInLocationSettingsBecomesTheStoredLocation() {
        PreferenceActivity themes = Robolectric.buildActivity(Themes.class,
                withUser(new Intent(app, Themes.class))).setup().get();
        Preference area = themes.findPreference("MalaysiaLocation");
        // With auto location on, the area list stays closed.
        area.getOnPreferenceClickListener().onPreferenceClick(area);
        // Null means no activity was started for a result.
        assertNull(shadowOf(themes).getNextStartedActivityForResult());

        ((CheckBoxPreference) themes.findPreference("AUTOLOCATION")).setChecked(false);
        area.getOnPreferenceClickListener().onPreferenceClick(area);
        ShadowActivity.IntentForResult next = shadowOf(themes).getNextStartedActivityForResult();
        assertEquals(MalaysiaArea.class.getName(), next.intent.getComponent().getClassName());
        Activity list = Robolectric.buildActivity(MalaysiaArea.class, next.intent).setup().get();
        ListView areas = list.findViewById(R.id.listview_azan_theme);
        // Row 1 is read before the click, so the expected position and name come from the adapter;
        // only LOC_CODE is checked as a literal.
        JSONObject johor = (JSONObject) areas.getAdapter().getItem(1);
        // No view is needed; the activity's item listener gets position 1 and id 1.
        areas.performItemClick(null, 1, 1);
        assertTrue(list.isFinishing());
        // The picker's result code and data are handed to Themes by hand, which then stores the
        // area.
        shadowOf(themes).receiveResult(next.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());

        SharedPreferences stored = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("JHR02", stored.getString("LOC_CODE", ""));
        assertEquals(johor.optString("LAT"), stored.getString("LAT", ""));
        assertEquals(johor.optString("LONG"), stored.getString("LONG", ""));
        assertEquals(johor.optString("AREA"), stored.getString("CITY", ""));
        // The open screen's LAT summary already shows the new value.
        assertEquals(johor.optString("LAT"), themes.findPreference("LAT").getSummary().toString());
        // The prayer times now come from the chosen zone (auto location off: CODE).
        assertEquals("JHR02", new DSolatCalc(app).solatzone);
    }

    @Test
    public void qiblaDirectionShowsLondonsBearing() throws Exception {
        // London's position replaces the default one for this test only.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("LAT", "51.5074").putString("LONG", "-0.1278").putString("CITY", "London").commit();
        // The list is built for the same position as the stored one.
        SettingActivity settings = settingsList(51.5074, -0.1278);
        settings.findViewById(R.id.qibla_direction).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(CompassActivity.class.getName(), next.getComponent().getClassName());
        // The compass redraws without end: its frames wait for the test.
        ShadowChoreographer.setPaused(true);
        CompassActivity compass = Robolectric.buildActivity(CompassActivity.class, next).setup().get();
        // One draw on a 1080x1920 bitmap canvas; the legacy canvas shadow records each text drawn.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        compass.mCustomDrawableView.draw(canvas);
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < drawn.getTextHistoryCount(); i++)
            texts.add(drawn.getDrawnTextEvent(i).text);
        // Only the prefix is checked, leaving any seconds or trailing text free.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("Qibla: 118° 59'")));
    }

    @Test
    public void aBackgroundPickedFromAnAppThatGivesNoFilePathChangesNothing() {
        PreferenceActivity subuh = Robolectric.buildActivity(AdvanceNotificationSetting.class,
                new Intent(app, AdvanceNotificationSetting.class).putExtra("OFFSET", 100)
                        .putExtra("SOLATTYPE", "Subuh").putExtra("REPEAT", 1)).setup().get();
        Preference pick = subuh.findPreference("BACKGNDFILE");
        // The click starts a chooser for a result; the reply's data is a content URI with no file
        // path behind it.
        pick.getOnPreferenceClickListener().onPreferenceClick(pick);
        shadowOf(subuh).receiveResult(shadowOf(subuh).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.parse("content://photos.example/1")));
        // The empty default shows the key was never written.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("SubuhWideBACKGNDFILE", ""));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theCompassOpensOverABackgroundFileThatIsNoImage() throws Exception {
        // The file has an image name but text content, so it cannot decode as an image.
        File notAnImage = new File(app.getFilesDir(), "backgnd.png");
        Files.write(notAnImage.toPath(), "not an image".getBytes());
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("backgnd_img", notAnImage.getAbsolutePath()).commit();
        ShadowChoreographer.setPaused(true);
        // Built without an intent; isFinishing false shows the screen survived the unreadable
        // background.
        CompassActivity compass = Robolectric.buildActivity(CompassActivity.class).setup().get();
        assertFalse(compass.isFinishing());
    }

    /** The device's geocoder, which knows one place. */
    @Implements(Geocoder.class)
    public static class KotaBharuGeocoder {
        /**
         * The one Address both lookups return, at 6.1254, 102.2381.
         */
        private static List<Address> kotaBharu() {
            Address place = new Address(Locale.US);
            place.setAddressLine(0, "Kota Bharu, Kelantan");
            place.setLocality("Kota Bharu");
            place.setLatitude(6.1254);
            place.setLongitude(102.2381);
            return Collections.singletonList(place);
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            // Any other name finds nothing, so a wrong query leaves the map without a result.
            return "Kota Bharu".equals(name) ? kotaBharu() : Collections.emptyList();
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            // Every point resolves to the same place, whatever lat and lng are.
            return kotaBharu();
        }
    }

    /** Android's search service: an activity's searchable info, read from its manifest entry. */
    @Implements(SearchManager.class)
    public static class ManifestSearchManager {
        @Implementation
        protected SearchableInfo getSearchableInfo(ComponentName activity) throws Exception {
            Context context = RuntimeEnvironment.getApplication();
            ActivityInfo info = context.getPackageManager().getActivityInfo(activity, PackageManager.GET_META_DATA);
            // getActivityMetaData is not public, so ReflectionHelpers calls it with the context,
            // the activity info and an int of 0.
            return ReflectionHelpers.callStaticMethod(SearchableInfo.class, "getActivityMetaData",
                    ClassParameter.from(Context.class, context), ClassParameter.from(ActivityInfo.class, info),
                    ClassParameter.from(int.class, 0));
        }
    }

    /** The Maps service's side (absent here): each call does nothing and hands back the same. */
    @SuppressWarnings("unchecked")
    private static <T> T nothing(Class<T> type) {
        // An interface return is answered with a further proxy, so chains of calls never meet
        // null; object and void returns give null.
        return (T) java.lang.reflect.Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            Class<?> r = method.getReturnType();
            if (r.isInterface())
                return nothing(r);
            // a primitive's default: the first element of a new array of it
            return r.isPrimitive() && r != void.class ? Array.get(Array.newInstance(r, 1), 0) : null;
        });
    }

    @Test
    @Config(shadows = {KotaBharuGeocoder.class, ManifestSearchManager.class})
    public void placeFoundOnTheMapBecomesTheStoredLocationOnDone() throws Exception {
        PreferenceActivity themes = Robolectric.buildActivity(Themes.class,
                withUser(new Intent(app, Themes.class))).setup().get();
        ((CheckBoxPreference) themes.findPreference("AUTOLOCATION")).setChecked(false);
        Preference location = themes.findPreference("Location");
        location.getOnPreferenceClickListener().onPreferenceClick(location);
        ShadowActivity.IntentForResult next = shadowOf(themes).getNextStartedActivityForResult();
        ActivityController<SearchByMap> picker = Robolectric.buildActivity(SearchByMap.class, next.intent).setup();
        // CameraUpdateFactory and GoogleMap get proxy delegates before the map reaches the picker,
        // so its camera and map calls return defaults.
        CameraUpdateFactory.zza(nothing(ICameraUpdateFactoryDelegate.class));
        picker.get().onMapReady(new GoogleMap(nothing(IGoogleMapDelegate.class)));

        // The search item opens Android's search; its query comes back to the single-top picker.
        shadowOf(picker.get()).clickMenuItem(R.id.action_search);
        ((SearchView) ShadowDialog.getLatestDialog().findViewById(
                app.getResources().getIdentifier("search_view", "id", "android"))).setQuery("Kota Bharu", true);
        // The search arrives as a started activity; newIntent redelivers it to the same picker
        // instance.
        picker.newIntent(shadowOf(picker.get()).getNextStartedActivity());
        // Waits for the first toast, polling 100 times at 50 ms, taken as the sign the search
        // finished.
        for (int i = 0; i < 100 && ShadowToast.shownToastCount() == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Done finishes the picker with the found place as its result.
        shadowOf(picker.get()).clickMenuItem(R.id.action_done);
        assertTrue(picker.get().isFinishing());
        shadowOf(themes).receiveResult(next.intent, shadowOf(picker.get()).getResultCode(),
                shadowOf(picker.get()).getResultIntent());

        SharedPreferences stored = PreferenceManager.getDefaultSharedPreferences(app);
        // The stored strings match the shadow's coordinates as written: 6.1254 and 102.2381.
        assertEquals("6.1254", stored.getString("LAT", ""));
        assertEquals("102.2381", stored.getString("LONG", ""));
        assertEquals("6.1254", themes.findPreference("LAT").getSummary().toString());
    }

    /** A device's geocoder without an address backend: it finds places by name, but answers null for a point. */
    @Implements(Geocoder.class)
    public static class NoAddressGeocoder {
        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            return KotaBharuGeocoder.kotaBharu();
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            // Null rather than an empty list, so the picker's handling of a null answer is what
            // runs.
            return null;
        }
    }

    @Test
    @Config(shadows = {NoAddressGeocoder.class, ManifestSearchManager.class})
    public void placeFoundOnTheMapShowsWhenTheGeocoderHasNoAddress() throws Exception {
        ActivityController<SearchByMap> picker = Robolectric.buildActivity(SearchByMap.class,
                new Intent(app, SearchByMap.class).putExtra("geocode", true)).setup();
        CameraUpdateFactory.zza(nothing(ICameraUpdateFactoryDelegate.class));
        picker.get().onMapReady(new GoogleMap(nothing(IGoogleMapDelegate.class)));
        shadowOf(picker.get()).clickMenuItem(R.id.action_search);
        ((SearchView) ShadowDialog.getLatestDialog().findViewById(
                app.getResources().getIdentifier("search_view", "id", "android"))).setQuery("Kota Bharu", true);
        picker.newIntent(shadowOf(picker.get()).getNextStartedActivity());
        for (int i = 0; i < 100 && ShadowToast.shownToastCount() == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // With no address, the toast shows the coordinates after a leading space, latitude then
        // longitude, joined by a comma.
        assertEquals(" 6.1254,102.2381", ShadowToast.getTextOfLatestToast());
    }
}
