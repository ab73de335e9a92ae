/*
 * Runs SolatareacodeWorker through WorkManager's default worker factory, using the input that a
 * location fix or an azan download dialog would build. An in-process HTTP server on a free
 * loopback port serves the zone, prayer-table and file endpoints. setUp resets the helper
 * singleton, starts the server and writes its base URL into all three server settings, so every
 * request the worker makes lands on one of the three contexts. Each handler reads reply values
 * that a test may change before a run, and counts its hits. The tests compare those counts with
 * the preferences, database rows, broadcasts and files the worker leaves behind.
 */
package com.ixremex.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.DatabaseHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * SolatareacodeWorker (SolatAreaCore) run as WorkManager runs it, against a server on 127.0.0.1
 * that the server settings (solat_svr, nearby_svr, download_svr) point at.
 */
@RunWith(RobolectricTestRunner.class)
public class SolatAreaCoreTest {

    private Application app;
    private DatabaseHandler db;
    private SharedPreferences prefs;
    private HttpServer server;

    // what the server answers, and what it was asked
    private volatile int areaStatus = 200;
    /**
     * Body of every zone reply; failedOrEmptyZoneLookup swaps it for an empty areacode to reach
     * the calculated-times path.
     */
    private volatile String areaReply = "{\"areacode\":\"WLY01\"}";
    /**
     * Subuh value written into all 40 rows; changing it before a forced run shows the stored rows
     * were replaced.
     */
    private volatile String subuh = "05:50";
    private volatile int fileStatus = 200;
    /**
     * Expected download body; setUp fills it with the index cast to byte, so 256 wraps to 0 and
     * any truncated or shifted copy fails the byte comparison.
     */
    private final byte[] azan = new byte[20000];
    /**
     * Handlers run on the server's pool threads, which is why the counters are atomic, the reply
     * values volatile and the query list synchronized.
     */
    private final AtomicInteger areaHits = new AtomicInteger();
    private final AtomicInteger solatHits = new AtomicInteger();
    private final AtomicInteger fileHits = new AtomicInteger();
    /**
     * Raw query strings of zone lookups in arrival order, guarded by the list's own monitor.
     */
    private final List<String> areaQueries = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The helper is a process-wide singleton: bind it to this test's application.
        Field f = BravivexApplication.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        db = BravivexApplication.getHelper(app);
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        for (int i = 0; i < azan.length; i++) azan[i] = (byte) i;

        // Port 0 lets the system pick a free port, read back from getAddress below; a backlog of 0
        // takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/functions.php", ex -> {
            areaHits.incrementAndGet();
            synchronized (areaQueries) { areaQueries.add(ex.getRequestURI().getRawQuery()); }
            reply(ex, areaStatus, areaReply.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/apps/sc_functions.php", ex -> {
            solatHits.incrementAndGet();
            JSONArray rows = new JSONArray();
            // Rows start from today in the default time zone, the same Calendar the tests use for
            // today, so a lookup by today's date hits the first row.
            Calendar cal = Calendar.getInstance();
            try {
                // Exactly 40 consecutive days, the count the tests expect getSolatTimeCount to
                // report from today.
                for (int i = 0; i < 40; i++) {
                    rows.put(new JSONObject().put("tarikh", day(cal)).put("Imsak", "05:40").put("Subuh", subuh)
                            .put("Syuruk", "07:05").put("Zohor", "13:10").put("Asar", "16:30")
                            .put("Maghrib", "19:15").put("Isyak", "20:25"));
                    // Calendar.add rolls month and year over, so the dates stay valid across month
                    // ends, e.g. day 31 is followed by day 1 of the next month.
                    cal.add(Calendar.DAY_OF_MONTH, 1);
                }
            } catch (Exception e) {
                // JSONObject.put declares JSONException, which the handler lambda may not throw,
                // so it is wrapped unchecked.
                throw new RuntimeException(e);
            }
            reply(ex, 200, rows.toString().getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/bravivex/downloadclick.php", ex -> {
            fileHits.incrementAndGet();
            // A non-200 status comes with a short text body, so the failure test can check that
            // the old file kept its contents.
            reply(ex, fileStatus, fileStatus == 200 ? azan : "not found".getBytes(StandardCharsets.UTF_8));
        });
        // Without an executor the server would handle every exchange on the single thread that
        // start creates.
        server.setExecutor(Executors.newFixedThreadPool(2));
        server.start();
        String svr = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        db.save_meta_data("server", "solat_svr", svr);
        db.save_meta_data("server", "nearby_svr", svr);
        db.save_meta_data("server", "download_svr", svr);
    }

    @After
    public void tearDown() {
        // Delay 0 closes the listener without waiting for open exchanges to finish.
        server.stop(0);
    }

    private static void reply(com.sun.net.httpserver.HttpExchange ex, int status, byte[] body) throws java.io.IOException {
        // The exact length is sent as Content-Length; a length of 0 would instead mean a chunked
        // body of any length.
        ex.sendResponseHeaders(status, body.length);
        // Closing the response stream completes the exchange.
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    private static String day(Calendar cal) {
        // Calendar.MONTH counts from 0, hence the +1, so January prints as 01; single-digit days
        // are zero-padded, e.g. 7 becomes 07.
        return String.format("%04d-%02d-%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
                cal.get(Calendar.DAY_OF_MONTH));
    }

    /** The worker as WorkManager runs it, with the input LocationWorkerCore.getLocation builds. */
    private ListenableWorker.Result checkJakim(String locality, double lat, double lng, boolean forced) throws Exception {
        Data input = new Data.Builder()
                .putString("action_type", "check_jakim")
                .putDouble("LAT", lat).putDouble("LONG", lng)
                .putString("locality", locality).putString("country", "Malaysia")
                .putString("poscode", "50480").putString("AREACODE", "").putString("countrycode", "MY")
                .putBoolean("force_update", forced).putBoolean("force_config", false)
                .putLong("time_lapse", 0L).putDouble("accumulative_dist", 0.0)
                .build();
        // The worker's result is returned as is, so callers compare it with Result.success() or
        // Result.failure().
        return run(input);
    }

    /** As WorkManager runs it: made by class name, started on its background executor. */
    private ListenableWorker.Result run(Data input) throws Exception {
        // A private single-thread executor serves as both background and task executor;
        // shutdownNow in finally stops it even when get times out.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            // Run attempt count 1 and generation 0; no progress or foreground updater is given, so
            // both are null.
            WorkerParameters params = new WorkerParameters(UUID.randomUUID(), input, Collections.<String>emptyList(),
                    new WorkerParameters.RuntimeExtras(), 1, 0, executor, new WorkManagerTaskExecutor(executor),
                    WorkerFactory.getDefaultWorkerFactory(), null, null);
            // Builds the worker by reflection from its class name, the way WorkManager builds
            // enqueued work.
            ListenableWorker worker = WorkerFactory.getDefaultWorkerFactory()
                    .createWorkerWithDefaultFallback(app, SolatareacodeWorker.class.getName(), params);
            // The 60-second cap turns a hung worker into a TimeoutException instead of a stuck
            // test.
            return worker.startWork().get(60, TimeUnit.SECONDS);
        } finally {
            executor.shutdownNow();
        }
    }

    private String storedSubuh(String areacode, String tarikh) {
        Cursor c = db.CheckIsDataExist(db.getReadableDB(), areacode, tarikh);
        // The assertion sits inside try so the cursor is closed even when no row exists for that
        // date.
        try {
            assertTrue("no row for " + tarikh, c.moveToFirst());
            return c.getString(c.getColumnIndexOrThrow(DatabaseHandler.WS_SUBUH));
        } finally {
            c.close();
        }
    }

    private Intent lastBroadcast(String action) {
        Intent last = null;
        // Robolectric keeps every broadcast sent in the test; the loop keeps the latest one with
        // the action, or returns null when none matches.
        for (Intent i : shadowOf(app).getBroadcastIntents())
            if (action.equals(i.getAction())) last = i;
        return last;
    }

    @Test
    public void checkJakimStoresZoneLogAndPrayerTable() throws Exception {
        ListenableWorker.Result result = checkJakim("Kuala Lumpur", 3.139, 101.687, false);

        assertEquals(ListenableWorker.Result.success(), result);
        // One lookup only; the prayer table is then fetched for the returned zone.
        assertEquals(1, areaHits.get());
        String q = areaQueries.get(0);
        // startsWith leaves later parameters unchecked; the space in the locality arrives
        // form-encoded as +.
        assertTrue(q, q.startsWith("id=82&lat=3.139&lng=101.687&locality=Kuala+Lumpur&country=Malaysia"));
        assertEquals("WLY01", prefs.getString("LOC_CODE", ""));
        assertEquals("WLY01", prefs.getString("CODE", ""));
        // jakimtime true marks that the zone's server table, not calculated times, is in use.
        assertTrue(prefs.getBoolean("jakimtime", false));
        assertEquals("3.139", prefs.getString("LAT", ""));
        // The zone is logged against this locality and point, which the next test relies on to
        // skip the lookup.
        assertEquals("WLY01", db.GetNearbyAreaZone("Kuala Lumpur", 3.139, 101.687, false));
        String today = day(Calendar.getInstance());
        assertEquals(40, db.getSolatTimeCount("WLY01", today));
        assertEquals("05:50", storedSubuh("WLY01", today));
        Intent update = lastBroadcast("LOCATION_UPDATE");
        assertEquals("WLY01", update.getStringExtra("AREACODE"));
        // The update broadcast is limited to this app's own package.
        assertEquals(app.getPackageName(), update.getPackage());
    }

    @Test
    public void loggedZoneIsReusedAndForcedUpdateReplacesRowsInPlace() throws Exception {
        checkJakim("Kuala Lumpur", 3.139, 101.687, false);
        // A few km away in the same locality, table still fresh: nothing is asked again.
        assertEquals(ListenableWorker.Result.success(), checkJakim("Kuala Lumpur", 3.16, 101.70, false));
        // The second point is about 2.7 km from the first (0.021° latitude, 0.013° longitude), so
        // the logged zone is used and neither count moves.
        assertEquals(1, areaHits.get());
        assertEquals(1, solatHits.get());
        // Same locality but beyond 60 km: the logged zone does not count, the server is asked.
        checkJakim("Kuala Lumpur", 4.0, 101.687, false);
        // 4.0 − 3.139 = 0.861° of latitude, roughly 96 km, which is past the 60 km limit.
        assertEquals(2, areaHits.get());

        subuh = "05:52";
        // force_update true bypasses both the logged zone and the fresh table, so there is one
        // more lookup and one more table fetch.
        checkJakim("Kuala Lumpur", 3.139, 101.687, true);
        assertEquals(3, areaHits.get());
        assertEquals(2, solatHits.get());
        String today = day(Calendar.getInstance());
        // Still 40, so the forced fetch overwrote the existing rows rather than adding another 40.
        assertEquals(40, db.getSolatTimeCount("WLY01", today));
        assertEquals("05:52", storedSubuh("WLY01", today));
    }

    @Test
    public void failedOrEmptyZoneLookup() throws Exception {
        // commit writes synchronously, so these values are in place before the worker reads them.
        prefs.edit().putString("LOC_CODE", "SGR01").putBoolean("jakimtime", true).commit();
        areaStatus = 500;
        assertEquals(ListenableWorker.Result.failure(), checkJakim("Shah Alam", 3.07, 101.52, false));
        // A failed lookup leaves the previous zone and its jakimtime flag untouched.
        assertEquals("SGR01", prefs.getString("LOC_CODE", ""));
        assertTrue(prefs.getBoolean("jakimtime", false));
        // LAT/LONG already hold the new point, so only this flag makes the next fix ask again.
        assertTrue(prefs.getBoolean("force_update_failed", false));
        // The update broadcast is still sent, with an empty AREACODE.
        assertEquals("", lastBroadcast("LOCATION_UPDATE").getStringExtra("AREACODE"));
        // With no zone there is no prayer-table request.
        assertEquals(0, solatHits.get());

        // A place the server knows but that has no zone: calculated times take over.
        areaStatus = 200;
        areaReply = "{\"areacode\":\"\"}";
        assertEquals(ListenableWorker.Result.success(), checkJakim("Singapore", 1.29, 103.85, false));
        // The default "x" shows that LOC_CODE was written as empty, not left unset.
        assertEquals("", prefs.getString("LOC_CODE", "x"));
        // A true default proves the flag was actually written as false.
        assertFalse(prefs.getBoolean("jakimtime", true));
        assertFalse(prefs.getBoolean("force_update_failed", true));
        // The empty zone is logged as well, so a later fix at this point reads "" from the log.
        assertEquals("", db.GetNearbyAreaZone("Singapore", 1.29, 103.85, false));
        assertEquals(0, solatHits.get());
    }

    /** The input the azan download dialogs build (DailyAdvancedSetting, AdvanceNotificationSetting). */
    private Data azanInput(String file) {
        // SIZE is passed as a string of the expected byte count; urlpath is built from the stored
        // download server, so the request reaches the file context.
        return new Data.Builder()
                .putString("action_type", "get_azan_file")
                .putString("filename", file)
                .putString("SIZE", String.valueOf(azan.length))
                .putString("KEY", "prefSubuh")
                .putString("urlpath", db.get_download_svr() + "bravivex/downloadclick.php?file=" + file)
                .build();
    }

    @Test
    public void getAzanFileDownloadsIntoAdzansAndReportsProgress() throws Exception {
        assertEquals(ListenableWorker.Result.success(), run(azanInput("azan1.mp3")));

        File file = new File(BravivexApplication.get_external_path(), "adzans/azan1.mp3");
        // Byte-for-byte comparison against the served array.
        assertTrue(java.util.Arrays.equals(azan, Files.readAllBytes(file.toPath())));
        // No .part file is left beside the finished download.
        assertFalse(new File(file.getPath() + ".part").exists());
        // The preference key is KEY followed by AZANFILE, holding the absolute path.
        assertEquals(file.getAbsolutePath(), prefs.getString("prefSubuhAZANFILE", ""));
        int last = -1;
        Intent done = null;
        // Intents with result 200 are progress steps, which must rise strictly and end at 100; any
        // other result is the final report, expected to be 300.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (!"service receiver".equals(i.getAction())) continue;
            assertEquals("prefSubuh", i.getStringExtra("KEY"));
            if (i.getIntExtra("result", 0) == 200) {
                assertTrue(i.getIntExtra("PROGRESS", -1) > last);
                last = i.getIntExtra("PROGRESS", -1);
            } else {
                done = i;
            }
        }
        assertEquals(100, last);
        assertEquals(300, done.getIntExtra("result", 0));
    }

    @Test
    public void getAzanFileFailuresKeepTheOldFile() throws Exception {
        File dir = new File(BravivexApplication.get_external_path(), "adzans");
        // The adzans folder may not exist yet, so it is created before the old file is written.
        dir.mkdirs();
        File old = new File(dir, "azan1.mp3");
        Files.write(old.toPath(), "old".getBytes(StandardCharsets.UTF_8));

        fileStatus = 404;
        assertEquals(ListenableWorker.Result.failure(), run(azanInput("azan1.mp3")));
        assertEquals("old", new String(Files.readAllBytes(old.toPath()), StandardCharsets.UTF_8));
        // 400 is the failure report sent on the service receiver action.
        assertEquals(400, lastBroadcast("service receiver").getIntExtra("result", 0));
        // The null default shows that the preference was never written.
        assertNull(prefs.getString("prefSubuhAZANFILE", null));

        // A server-supplied name that leaves adzans/ is refused before any request.
        fileStatus = 200;
        int hits = fileHits.get();
        // "../evil.mp3" would resolve to the external root, next to adzans rather than inside it.
        assertEquals(ListenableWorker.Result.failure(), run(azanInput("../evil.mp3")));
        // An unchanged hit count proves no request was made.
        assertEquals(hits, fileHits.get());
        assertFalse(new File(BravivexApplication.get_external_path(), "evil.mp3").exists());
        assertEquals(400, lastBroadcast("service receiver").getIntExtra("result", 0));
    }
}
