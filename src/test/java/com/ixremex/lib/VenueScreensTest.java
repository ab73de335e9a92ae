/*
 * Opens each venue, event, post, menu and order screen under Robolectric with its caller's extras,
 * giving it a location fix and letting its lists load. Every request gets the same one-row JSON
 * from a local HttpServer, and every other host goes to a dead proxy and is recorded. setUp sets
 * the package signature and the OpenGL version inline, fixes the zone and the preferences, and
 * points the server settings at the local server; tearDown restores the global state. Failures are
 * collected per screen in a list, and outside hosts are asserted once at the end. Two more tests
 * confirm the menu price dialogs with a blank price and pass if nothing throws.
 */
package com.ixremex.lib;

import static bravivex.waktusolat.com.AccountTest.press;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.location.Location;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bravivex.lib.BravivexApplication;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

/** The venue, event, post, menu and order screens, each opened with the intent its caller builds. */
@RunWith(RobolectricTestRunner.class)
public class VenueScreensTest {
    /**
     * Saved so tearDown can undo the JVM-wide default set in setUp.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Restored in tearDown so the dead-proxy routing does not outlive this class.
     */
    private final ProxySelector proxies = ProxySelector.getDefault();
    /** Hosts other than 127.0.0.1 the code tried to reach (sent to a dead proxy, never out). */
    private final Set<String> named = ConcurrentHashMap.newKeySet();
    /**
     * Bound to port 0; the chosen port is read back to build URLs.
     */
    private HttpServer server;
    /** One row for every list, with the fields the screens' InsertLayer read; images from here too. */
    private String rows = "[{\"id\":1,\"post_ID\":3,\"eventid\":\"5\",\"venueid\":\"7\",\"menuid\":\"9\","
            + "\"user_id\":\"42\",\"name\":\"Cafe\",\"title\":\"Talk\",\"url_link\":\"LOCAL/logo.png\",\"distance\":\"1.5\",\"lat\":3.139,\"lng\":101.6869,"
            + "\"isbookmark\":false,\"member_status\":0,\"price\":\"1.00\",\"quantity\":1,\"menu\":1,\"rating\":4.5,\"total_rating\":\"2\"}]";
    /**
     * Set in setUp from Robolectric's application for the current test.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Loopback is reached directly; every other host is recorded and refused.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // AQuery's picture client reaches 127.0.0.1 by its name, localhost.
                if ("127.0.0.1".equals(uri.getHost()) || "localhost".equals(uri.getHost()))
                    return Collections.singletonList(Proxy.NO_PROXY);
                // A concurrent set, because list loads call select from worker threads.
                named.add(uri.getHost());
                // Nothing listens on port 1, so the connection fails fast instead of leaving the
                // machine.
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        // A free port is chosen by the OS.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // rows is read on every request, so replies carry the URLs rewritten in setUp. Every
            // path and query gets this same body, image requests included.
            byte[] reply = rows.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, reply.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(reply); }
        });
        server.start();
        // Robolectric supplies the application for this test.
        app = RuntimeEnvironment.getApplication();
        // What a device has (as StartTest gives it): a signed package and OpenGL ES 2.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // A package with a signature, which some code paths read from the package info.
        info.signatures = new Signature[] {new Signature(new byte[] {1, 2, 3})};
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        // Fixed so date handling does not depend on the host's zone; it matches the GMT2 offset of
        // 8 below.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kuala_Lumpur"));
        // commit() writes synchronously before any screen starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("LAT", "3.139").putString("LONG", "101.6869").putString("GMT2", "8")
                .putString("CITY", "Kuala Lumpur").commit();
        // Cleared so the getHelper calls below do not reuse a static object left by an earlier
        // test.
        Field f = BravivexApplication.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        String local = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        rows = rows.replace("LOCAL/", local);
        // All four keys point at the local server, so any host left in named came from elsewhere.
        for (String key : new String[] {"nearby_svr", "solat_svr", "main_svr", "download_svr"})
            BravivexApplication.getHelper(app).save_meta_data("server", key, local);
    }

    @After
    public void tearDown() {
        // A zero delay stops the server at once.
        server.stop(0);
        ProxySelector.setDefault(proxies);
        TimeZone.setDefault(zone);
    }

    /**
     * Only userid is common here; each entry adds its own venueid where it needs one.
     */
    private Intent to(Class<?> c) {
        return new Intent(app, c).putExtra("userid", "42");
    }

    @Test
    public void eachScreenOpensWithItsCallersIntent() {
        // The intents in the order they are opened; a crash in one is recorded, and the rest still
        // run.
        List<Intent> intents = new ArrayList<>();
        Collections.addAll(intents,
                to(CafeActivity.class).putExtra("lat", 3.139).putExtra("lng", 101.6869).putExtra("name", "Cafe")
                        .putExtra("url", "").putExtra("locality", "").putExtra("city", "").putExtra("venue_type", "restaurant")
                        .putExtra("venue_status", "0").putExtra("slat", 0.0).putExtra("slng", 0.0),
                to(VenueDetailActivity.class).putExtra("venueid", "").putExtra("finish_on_done", true),
                to(VenueDetailActivity.class).putExtra("json", "{\"venueid\":\"7\",\"name\":\"Cafe\"}"),
                to(EventActivity.class).putExtra("eventid", "5").putExtra("venueid", "7"),
                to(EventListActivity.class).putExtra("camera", false).putExtra("readonly", true).putExtra("lat", 3.139)
                        .putExtra("lng", 101.6869).putExtra("venueid", "7").putExtra("venue_name", "Cafe"),
                to(PostActivity.class).putExtra("post_ID", 3),
                to(MenuActivity.class).putExtra("menuid", "9"),
                to(CreateMenuActivity.class).putExtra("camera", false).putExtra("lat", 3.139).putExtra("lng", 101.6869)
                        .putExtra("venueid", "7").putExtra("service_charge_rate", 6f).putExtra("govt_tax_rate", 10f)
                        .putExtra("currency", "RM"),
                to(NewEventActivity.class).putExtra("venueid", "").putExtra("finish_on_done", true),
                to(CreateNewEventActivity.class).putExtra("obj", "{\"name\":\"Cafe\",\"url_link\":\"\"}"),
                to(CreateEventActivity.class).putExtra("camera", false).putExtra("lat", 3.139).putExtra("lng", 101.6869)
                        .putExtra("venueid", "7"),
                to(GetMenu.class).putExtra("name", "").putExtra("lat", 0.0).putExtra("lng", 0.0).putExtra("checkin", true)
                        .putExtra("moduleid", "").putExtra("venueid", "7").putExtra("subcategory", "VENUEITEM")
                        .putExtra("click_done", true).putExtra("new_menu", true),
                to(OrderActivity.class).putExtra("venueid", "7"),
                new Intent(app, OrderedList.class).putExtra("USERID", "42").putExtra("VENUEID", "7").putExtra("NAME", "Cafe"),
                to(LikeActivity.class).putExtra("post_ID", 3),
                to(SavedActivity.class).putExtra("profile_id", "42"),
                to(NearbyActivity.class));
        // One fix is shared by every screen, at the same point written into the LAT and LONG
        // preferences.
        Location here = new Location("fused");
        here.setLatitude(3.139);
        here.setLongitude(101.6869);
        List<String> failed = new ArrayList<>();
        for (Intent intent : intents) {
            // The short name labels failure entries.
            String name = intent.getComponent().getShortClassName();
            try {
                // setup() runs the full create-to-resume sequence.
                Activity a = Robolectric.buildActivity(activity(intent), intent).setup().get();
                // A position fix, as the fused location client gives it.
                if (a instanceof baseActivity)
                    ((baseActivity) a).onLocationChanged(here);
                else if (a instanceof com.bravivex.lib.coreActivity)
                    ((com.bravivex.lib.coreActivity) a).onLocationChanged(here);
                // Lists load on worker threads: let their answers reach the screen.
                for (int i = 0; i < 10; i++) {
                    // Idle first, then sleep, ten times (about 300 ms), so worker replies posted
                    // during each sleep run on the next idle.
                    ShadowLooper.idleMainLooper();
                    Thread.sleep(30);
                }
                // A final idle runs replies that arrived during the last sleep.
                ShadowLooper.idleMainLooper();
                // A content frame with no children means the screen never set a layout.
                if (((ViewGroup) a.findViewById(android.R.id.content)).getChildCount() == 0)
                    failed.add(name + ": nothing shown");
            } catch (RuntimeException | Error | InterruptedException e) {
                e.printStackTrace();
                // An Error also covers the AssertionError that activity() throws for an unknown
                // class.
                failed.add(name + ": " + e);
            }
        }
        // All screen failures are listed together, one per line.
        assertTrue(String.join("\n", failed), failed.isEmpty());
        // Checked once after every screen, so the message lists hosts but not which screen asked
        // for them.
        assertTrue("asked " + named, named.isEmpty());
    }

    @Test
    public void anEmptyMenuPriceConfirmedDoesNotCrash() throws Exception {
        // Built directly, so any exception fails the test.
        CreateMenuActivity menu = Robolectric.buildActivity(CreateMenuActivity.class,
                to(CreateMenuActivity.class).putExtra("camera", false).putExtra("venueid", "7")).setup().get();
        // Calling set_price directly opens the price dialog without going through the screen's own
        // buttons.
        menu.set_price();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.price_unit)).setText("");
        // Confirms an empty price; the test passes if the click and its posted work do not throw.
        press(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void savedMenuEditWithClearedPriceDoesNotCrash() throws Exception {
        // Built directly, so any exception fails the test.
        SavedActivity saved = Robolectric.buildActivity(SavedActivity.class,
                to(SavedActivity.class).putExtra("profile_id", "42")).setup().get();
        // A saved menu row opens the edit dialog (message 300); the user clears the price and
        // presses Yes.
        View row = new View(saved);
        // Stripping the outer brackets yields the single object, because rows holds exactly one
        // row; setUp has already made its url_link point at the local server.
        row.setTag(new JSONObject(rows.substring(1, rows.length() - 1)));
        Message edit = Message.obtain();
        edit.what = 300;
        edit.obj = row;
        // Handled directly on this thread, so the dialog exists when the next line runs.
        saved.mUpdateHandler.handleMessage(edit);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.price_unit)).setText("");
        // Confirms with the cleared price; any exception fails the test.
        press(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        ShadowLooper.idleMainLooper();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activity(Intent intent) {
        try {
            // The cast is unchecked; a class that is not an Activity fails later, inside
            // buildActivity.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // Wrapped as an Error so the caller's catch records it against that screen.
            throw new AssertionError(e);
        }
    }
}
