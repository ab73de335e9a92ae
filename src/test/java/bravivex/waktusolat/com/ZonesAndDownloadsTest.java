/*
 * Runs the prayer-time app under Robolectric against a StandIn server that is started once for the
 * class and closed after it. The three screen tests first build the home screen through home().
 * home() writes Kuala Lumpur preferences, points the app at the server, resets WorkManager and
 * clears the activities that launch started. The tests then follow a location fix into another
 * zone, the Quran sura list through a download and sura 112, and an azan file picked for Subuh,
 * each waiting for observed state before it asserts. The last test drives FileAsync directly, and
 * the Quran database is closed after every test.
 */
package bravivex.waktusolat.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.work.impl.WorkManagerImpl;

import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.FileAsync;
import com.bravivex.lib.StandIn;
import com.google.android.material.navigation.NavigationView;
import com.ixremex.lib.QuranicActivity;
import com.ixremex.lib.QuranicSuraListActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Prayer zones and downloads against the server stand-in: a location fix in another zone, a Quran
 * sura the phone does not hold, and an azan sound downloaded for a prayer.
 */
@RunWith(RobolectricTestRunner.class)
public class ZonesAndDownloadsTest {
    /**
     * Static so the class-level start and close hooks can reach it; every test in the class talks
     * to this one server.
     */
    private static StandIn standIn;
    /**
     * Set by home() or by the last test; storedSubuh and the preference reads use it, so they only
     * work after one of those has run.
     */
    private Application app;

    @BeforeClass
    public static void startStandIn() throws Exception {
        standIn = StandIn.start();
    }

    @AfterClass
    public static void stopStandIn() {
        standIn.close();
    }

    /** The Quran database handler is process-wide: the next test opens its own application's. */
    @After
    public void releaseQuranDb() {
        // An @After method also runs when the test fails, so a failed test does not leave its open
        // Quran handler to the next test.
        BravivexApplication.closeQuranDB();
    }

    /** The home screen in Kuala Lumpur, location allowed, its server settings pointed at the stand-in. */
    private MainActivity home() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StartTest.likeADevice(app);
        // Granted before the activity is built, so the home screen finds location access already
        // allowed on its first start.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Set before any Calendar is read, so both today's date in storedSubuh and the times the
        // screen computes follow Kuala Lumpur.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kuala_Lumpur"));
        // commit() finishes the write before it returns, so every value is stored before the
        // activity is built and reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("LAT", "3.139").putString("LONG", "101.6869").putString("GMT2", "8")
                .putString("CITY", "Kuala Lumpur").putBoolean("RATED", true).commit();
        // Must come before the activity is built, so the screen's first requests already reach the
        // StandIn server.
        standIn.pointApp(app);
        // Drops a Quran handler left over from an earlier application, so this test's application
        // opens its own.
        BravivexApplication.closeQuranDB();
        // Needs app, which the first line of this method has already set.
        runsWork();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks posted to the main looper during setup, so the startup work has finished
        // before the test acts.
        ShadowLooper.idleMainLooper();
        // Takes every activity that the launch started off the queue; afterwards
        // getNextStartedActivity returns only what the test's own actions start.
        while (shadowOf(main).getNextStartedActivity() != null) { }
        return main;
    }

    /**
     * WorkManager as on a phone: the app runs in its main process, named as its package
     * (Robolectric names none, and WorkManager runs no work outside the main process); and it is
     * started afresh on this test's application.
     */
    private void runsWork() throws ReflectiveOperationException {
        // Both the ApplicationInfo and the shadow get the package as the process name, matching
        // the main-process check described above.
        app.getApplicationInfo().processName = app.getPackageName();
        ShadowApplication.setProcessName(app.getPackageName());
        // Clearing both static instances makes the next WorkManager lookup build a new one bound
        // to this test's application instead of a previous test's.
        for (String instance : new String[] {"sDelegatedInstance", "sDefaultInstance"}) {
            Field f = WorkManagerImpl.class.getDeclaredField(instance);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /**
     * Depth-first: v is checked before its children, and every match is appended to found in
     * layout order; found is returned so a caller can pass a new list inline.
     */
    private static List<View> views(View v, int id, List<View> found) {
        if (v.getId() == id) found.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), id, found);
        return found;
    }

    /**
     * The "| title | number |" strings the tests search for are matched against whatever
     * StartTest.texts appends for the screen.
     */
    private static String texts(Activity screen) {
        StringBuilder sb = new StringBuilder();
        StartTest.texts(screen.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    /** Today's Subuh of the zone's table in the app's database, null while there is none. */
    private String storedSubuh(String zone) {
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the +1: month 0 is written "01", and a single-digit
        // day also gets a leading zero.
        String today = String.format("%04d-%02d-%02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1,
                now.get(Calendar.DAY_OF_MONTH));
        DatabaseHandler db = BravivexApplication.getHelper(app);
        // try-with-resources accepts a null cursor; with null, or with no row, the method returns
        // null, which the callers' waits treat as not stored yet.
        try (Cursor c = db.CheckIsDataExist(db.getReadableDB(), zone, today)) {
            return c != null && c.moveToFirst() ? c.getString(c.getColumnIndexOrThrow(DatabaseHandler.WS_SUBUH)) : null;
        }
    }

    @Test
    public void fixInAnotherZoneStoresThatZoneAndTheHomeScreenShowsItsTimes() throws Exception {
        MainActivity main = home();
        TextView subuh = main.findViewById(R.id.id_waktu_fajr);
        // The Subuh shown for Kuala Lumpur before the fix, kept to compare with the new zone's
        // stored time.
        String calculated = subuh.getText().toString();

        // A fix in Johor Bahru, delivered as the location client delivers it.
        Location fix = new Location("fused");
        fix.setLatitude(1.4927);
        fix.setLongitude(103.7414);
        // onLocationChanged is reached through reflection with setAccessible, so the fix goes
        // straight to the activity's handler.
        Method delivered = MainActivity.class.getDeclaredMethod("onLocationChanged", Location.class);
        delivered.setAccessible(true);
        delivered.invoke(main, fix);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The wait needs both the zone code JHR02 in the preferences and a Subuh row for today in
        // that zone's table.
        AccountTest.until("the zone of the fix and its times are stored",
                () -> "JHR02".equals(prefs.getString("LOC_CODE", "")) && storedSubuh("JHR02") != null);
        assertEquals("Johor Bahru", prefs.getString("CITY", ""));
        String zoneSubuh = storedSubuh("JHR02");
        // zoneSubuh is read once after the wait; the screen is then polled until its Subuh text
        // matches it exactly.
        AccountTest.until("the home screen shows the zone's Subuh",
                () -> zoneSubuh.equals(((TextView) main.findViewById(R.id.id_waktu_fajr)).getText().toString()));
        // Johor Bahru lies east of Kuala Lumpur: its dawn comes minutes earlier.
        assertTrue(zoneSubuh + " before " + calculated, zoneSubuh.compareTo(calculated) < 0);
    }

    @Test
    public void quranListScrollsOnToSura114AndSura112OpensWithTheBismillahOnItsOwnRow() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.myvenue_id).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // Built from the intent that MainActivity started, so the list gets the same extras a tap
        // on the venue button passes.
        Activity list = Robolectric.buildActivity(QuranicSuraListActivity.class, next).setup().get();
        // The recitation sizes come from the stand-in; each sura row then offers its download.
        AccountTest.until("the sura list loads", () -> {
            List<View> buttons = views(list.getWindow().getDecorView(), com.ixremex.lib.R.id.download_button,
                    new ArrayList<>());
            // Index 1 is the second row's download button; the wait ends only once at least one
            // button exists and that second one is visible.
            return !buttons.isEmpty() && buttons.get(1).getVisibility() == View.VISIBLE;
        });
        // Pressed on the screen, a sura's download button starts the download of its recitation.
        View download = views(list.getWindow().getDecorView(), com.ixremex.lib.R.id.download_button, new ArrayList<>()).get(1);
        AccountTest.press(download);
        // Its row shows a progress bar, then the downloaded mark once the recitation is on the phone.
        View row2 = (View) download.getTag(), bar = row2.findViewById(com.ixremex.lib.R.id.progress_bar);
        // measure(0, 0) passes MeasureSpec.UNSPECIFIED (value 0) on both axes, so the bar reports
        // its own natural height even if no layout pass has run.
        bar.measure(0, 0);
        assertTrue(bar.getVisibility() == View.VISIBLE && bar.getMeasuredHeight() > 0);
        View mark = row2.findViewById(com.ixremex.lib.R.id.sound_button);
        AccountTest.until("the downloaded mark shows", () -> mark.isShown() && mark.getHeight() > 0);
        // Scrolled to the bottom, the list draws the next suras of the stored list.
        ScrollView scroll = list.findViewById(com.ixremex.lib.R.id.fragment_scroll_id);
        // 100000 lies far past the content; ScrollView clamps the position, so this scrolls to the
        // bottom.
        scroll.scrollTo(0, 100000);
        assertTrue(texts(list), texts(list).contains("| 21. The Prophets (Al-Anbya) | ٢١ |"));
        AccountTest.until("scrolled on, the list reaches sura 114", () -> {
            // Scrolled again on every check: suras appended after a scroll lengthen the list and
            // move its bottom.
            scroll.scrollTo(0, 100000);
            return texts(list).contains("| 114. Mankind (An-Nas) | ١١٤ |");
        });
        View ikhlas = null;
        for (View row : views(list.getWindow().getDecorView(), com.ixremex.lib.R.id.sura_layer, new ArrayList<>()))
            if (row.getTag() != null && ((JSONObject) row.getTag()).optInt("suraID") == 112) ikhlas = row;
        AccountTest.press(ikhlas);
        next = shadowOf(list).getNextStartedActivity();
        // The started intent must name sura 112, the row that was pressed.
        assertEquals(112, next.getIntExtra("suraID", 0));

        QuranicActivity sura = Robolectric.buildActivity(QuranicActivity.class, next).setup().get();
        AccountTest.until("the verses of Al-Ikhlas arrive", () -> texts(sura).contains(
                "| 4. Nor is there to Him any equivalent |"));
        // The Bismillah (as the Quran text writes it) is a row of its own, with its translation;
        // verse 1 follows without it.
        String bismillah = "بِسۡمِ ٱللَّهِ ٱلرَّحۡمَٰنِ ٱلرَّحِيمِ", qul = "قُلۡ هُوَ ٱللَّهُ أَحَدٌ";
        List<String> arabic = new ArrayList<>();
        for (View v : views(sura.getWindow().getDecorView(), com.ixremex.lib.R.id.arabic_text, new ArrayList<>()))
            arabic.add(((TextView) v).getText().toString());
        // Only the first two Arabic rows are compared: the Bismillah row must come first and verse
        // 1 second, with no Bismillah of its own.
        assertEquals(List.of(bismillah, qul), arabic.subList(0, 2));
        assertTrue(texts(sura), texts(sura).contains("| In the name of Allah, the Entirely Merciful, "
                + "the Especially Merciful | " + qul + " | 1. Say, \"He is Allah, [who is] One | ١ |"));
    }

    @Test
    public void azanFilePickedForSubuhIsDownloadedAndBecomesItsSound() throws Exception {
        MainActivity main = home();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_advance_set, 0);
        ShadowLooper.idleMainLooper();
        PreferenceActivity prayers = Robolectric.buildActivity(NotificationSettings.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Preference advance = prayers.findPreference("SubuhAdvance");
        // The preference's click listener is called directly; the activity it starts is then built
        // from that intent.
        advance.getOnPreferenceClickListener().onPreferenceClick(advance);
        PreferenceActivity subuh = Robolectric.buildActivity(AdvanceNotificationSetting.class,
                shadowOf(prayers).getNextStartedActivity()).setup().get();

        Preference download = subuh.findPreference("Download");
        download.getOnPreferenceClickListener().onPreferenceClick(download);
        // The dialog may exist before its list is inflated, so the wait also requires the list
        // view.
        AccountTest.until("the azan list is shown", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.listview_theme_list) != null);
        ListView files = ShadowDialog.getLatestDialog().findViewById(R.id.listview_theme_list);
        int at = -1;
        for (int i = 0; i < files.getAdapter().getCount(); i++)
            if (((JSONObject) files.getAdapter().getItem(i)).optString("name").equals("azan2.mp3")) at = i;
        files.performItemClick(null, at, at);

        File azan = new File(BravivexApplication.get_external_path(), "adzans/azan2.mp3");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        AccountTest.until("the screen shows the downloaded file",
                () -> azan.getAbsolutePath().equals(String.valueOf(subuh.findPreference("AZANFILE").getSummary())));
        assertEquals(azan.getAbsolutePath(), prefs.getString("SubuhAZANFILE", ""));
        // The file's byte count must equal the size the list gave, i.e. the whole file arrived.
        assertEquals(((JSONObject) files.getAdapter().getItem(at)).optLong("size"), azan.length());

        // "Test azan" now plays that file.
        Preference test = subuh.findPreference("TestAzan");
        test.getOnPreferenceClickListener().onPreferenceClick(test);
        Intent played = shadowOf(subuh).getNextStartedService();
        while (played != null && !played.hasExtra("FILE")) played = shadowOf(subuh).getNextStartedService();
        assertEquals(1, played.getIntExtra("TYPE", 0));
        assertEquals(azan.getAbsolutePath(), played.getStringExtra("FILE"));
    }

    @Test
    public void signageFileEndingShortOfItsListedSizeIsNotReportedInPlace() throws Exception {
        // Uses no activity: the app is pointed at the server directly, and FileAsync is driven by
        // hand.
        app = RuntimeEnvironment.getApplication();
        DatabaseHandler db = standIn.pointApp(app);
        // The ward list gives the bed sheet's size, but the transfer brings only part of it.
        File served = new File(standIn.db.getParentFile(), "files/beds.png");
        // Written with 300 zero bytes.
        Files.write(served.toPath(), new byte[300]);
        List<Integer> told = new CopyOnWriteArrayList<>();
        // Records the what code of every message FileAsync posts to this main-looper handler; an
        // empty list at the end means none was posted.
        FileAsync files = new FileAsync(app, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                told.add(msg.what);
            }
        });
        files.do_svr_action("bed_info", "beds", standIn.base + "files/beds.png", "/beds.png", "ward_info",
                "2024-05-01", false, 2601, 1000);
        // bloading turns false once the transfer has ended, whatever its outcome.
        AccountTest.until("the download ends", () -> !files.bloading);
        // Runs any message still queued for the handler before the recorded list is checked.
        ShadowLooper.idleMainLooper();
        // Three checks: no copy under uploads, no message to the handler, and no sync date
        // recorded for ward_info.
        assertTrue(!new File(BravivexApplication.get_external_path(), "uploads/beds.png").exists());
        assertEquals(List.of(), told);
        assertEquals("", db.get_meta_data("sync_date", "ward_info"));
    }
}
