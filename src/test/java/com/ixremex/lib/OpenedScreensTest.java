/*
 * Drives two screens from the intents their callers build and checks what each does next under
 * Robolectric. The viewer test writes a tall PNG, opens the viewer on it, and follows the share
 * button to a WhatsApp send intent whose content uri must open the same file. The event list test
 * records the requests a local HTTP server receives and checks the one the list sends on opening.
 */
package com.ixremex.lib;

import static bravivex.waktusolat.com.AccountTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.DatabaseHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** Screens opened with the intents their callers build. */
@RunWith(RobolectricTestRunner.class)
public class OpenedScreensTest {

    private Application app;
    private DatabaseHandler db;

    /**
     * Robolectric gives each test a fresh application; clearing the static field makes getHelper
     * build a new helper for it instead of returning one still bound to an earlier test's
     * application.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The helper is a process-wide singleton: bind it to this test's application.
        Field f = BravivexApplication.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        db = BravivexApplication.getHelper(app);
    }

    /** MainActivity (case 404) saves the snapshot and opens the viewer, share limited to WhatsApp. */
    @Test
    public void viewImageFullSharesTheSavedSnapshotThroughTheFileProvider() throws Exception {
        // Written before the activity is built, since the shared uri is later opened through the
        // content resolver and must resolve to an existing file.
        File png = new File(BravivexApplication.get_external_path(), "timeline_share.png");
        try (FileOutputStream fos = new FileOutputStream(png)) { // a snapshot taller than the screen
            Bitmap.createBitmap(320, 960, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        Intent intent = new Intent(app, ViewImageFull.class);
        intent.putExtra("url_link", png.getAbsolutePath());
        intent.putExtra("whatsapp_only", true);
        intent.putExtra("userid", "u1");
        ViewImageFull activity = Robolectric.buildActivity(ViewImageFull.class, intent).setup().get();

        press(activity.findViewById(R.id.share_id));
        // Robolectric records started activities instead of launching them; this takes the intent
        // the press produced off that queue.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals("image/png", share.getType());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(app.getString(R.string.file_provider), uri.getAuthority());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The shared uri opens the very file that was saved.
        assertNotNull(app.getContentResolver().openInputStream(uri));

        // Without WhatsApp the share ends in a message, not a crash.
        shadowOf(app).checkActivities(true);
        // With checking on, startActivity throws ActivityNotFoundException because nothing here
        // resolves the WhatsApp package, so this second press takes the toast path.
        press(activity.findViewById(R.id.share_id));
        assertEquals("WhatsApp is not installed!", ShadowToast.getTextOfLatestToast());
    }

    /** CafeProfile's "events" button opens the venue's event list with the caller's position. */
    @Test
    public void eventListActivityLoadsTheVenueEventsAtOnce() throws Exception {
        BlockingQueue<String> requests = new ArrayBlockingQueue<>(10);
        // Port 0 lets the system pick a free port, which is read back through getAddress when the
        // server setting is saved.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String q = ex.getRequestURI().getRawQuery();
            // Path, query and body are joined so the parameter checks pass whether the app sends
            // them in the URL or as a POST body.
            requests.add(ex.getRequestURI().getPath() + "?" + (q == null ? "" : q) + "&" + body);
            byte[] reply = "[]".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, reply.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(reply); }
        });
        server.start();
        try {
            // Saved before the activity is built, because the list sends its request while
            // starting up.
            db.save_meta_data("server", "nearby_svr", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
            Intent intent = new Intent(app, EventListActivity.class);
            intent.putExtra("camera", false);
            intent.putExtra("readonly", true);
            intent.putExtra("lat", 3.139);
            intent.putExtra("lng", 101.687);
            intent.putExtra("userid", "u1");
            intent.putExtra("venueid", "v42");
            intent.putExtra("venue_name", "Masjid Jamek");
            EventListActivity activity = Robolectric.buildActivity(EventListActivity.class, intent).setup().get();

            assertEquals("Masjid Jamek", activity.getSupportActionBar().getSubtitle());
            // The request is sent off the main thread, so this waits for it; null after 30 seconds
            // means none arrived.
            String request = requests.poll(30, TimeUnit.SECONDS);
            assertNotNull("no event list request", request);
            assertTrue(request, request.startsWith("/apps/sc_functions.php?"));
            for (String part : new String[] {"function_id=114", "userid=u1", "venueid=v42", "lat=3.139", "lng=101.687"})
                assertTrue(request, request.contains(part));
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Stopping in finally frees the port even when an assertion above fails.
            server.stop(0);
        }
    }
}
