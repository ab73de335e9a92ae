/*
 * Builds each listed activity from the intent its caller would send and collects every failure
 * instead of stopping at the first, so one run reports all screens that throw or finish
 * themselves. setUp isolates the network: a local HTTP server answers every path with an empty
 * JSON array, the four library server addresses point at it, and the default ProxySelector sends
 * every other host to a dead local proxy. It also pauses the Choreographer and sets a Kuala Lumpur
 * location and time zone. tearDown stops the server and puts back the proxy selector and the time
 * zone.
 */
package bravivex.waktusolat.com;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.bravivex.lib.BravivexApplication;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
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
import java.util.TimeZone;

/**
 * The remaining screens (Qibla, compass, maps, area list, comments, signage, sign-up, templates,
 * widget configuration, rating and the shared library's configuration screens), each opened with
 * the intent and extras its caller builds, without a crash.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Saved before setUp replaces the JVM-wide selector, so tearDown can restore it.
     */
    private final ProxySelector proxies = ProxySelector.getDefault();
    private HttpServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Hosts other than 127.0.0.1 go to a dead proxy, never out.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if ("127.0.0.1".equals(uri.getHost()))
                    return Collections.singletonList(Proxy.NO_PROXY);
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        // Port 0 lets the system pick a free port, which is read back through getAddress() when
        // the URLs are built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // Every path gets status 200 with the body [] and an exact content length of 2 bytes,
            // an empty list for any screen that parses the reply.
            byte[] reply = "[]".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, reply.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(reply); }
        });
        server.start();
        // The compass screens animate without end; frames wait for the test instead of moving the
        // clock on, so idling the main looper comes back.
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        StartTest.likeADevice(app);
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kuala_Lumpur"));
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("LAT", "3.139").putString("LONG", "101.6869").putString("GMT2", "8")
                .putString("CITY", "Kuala Lumpur").commit();
        // BravivexApplication's static instance is set back to null by reflection before getHelper
        // is called below.
        Field f = BravivexApplication.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        String local = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        for (String key : new String[] {"nearby_svr", "solat_svr", "main_svr", "download_svr"})
            BravivexApplication.getHelper(app).save_meta_data("server", key, local);
    }

    @After
    public void tearDown() {
        server.stop(0);
        ProxySelector.setDefault(proxies);
        TimeZone.setDefault(zone);
    }

    /**
     * Explicit intent to a screen of this app, with no extras; callers add extras on the returned
     * intent.
     */
    private Intent to(Class<? extends Activity> c) {
        return new Intent(app, c);
    }

    @Test
    public void eachScreenOpensWithItsCallersIntent() {
        List<Intent> intents = new ArrayList<>();
        // The extras copy what each caller puts in; the two widget configure intents carry
        // ACTION_APPWIDGET_CONFIGURE and a widget id, as the system sends them.
        Collections.addAll(intents,
                to(AktifQibla.class).putExtra("userid", ""),
                to(QiblaDirection.class),
                to(QiblaDirectionAR.class),
                to(CompassActivity.class),
                to(SearchByMap.class).putExtra("geocode", true),
                to(NearbyMap.class).putExtra("LAT", 3.15).putExtra("LNG", 101.7).putExtra("NAME", "Masjid Negara")
                        .putExtra("URL", "").putExtra("USERID", "").putExtra("SLAT", 3.139).putExtra("SLNG", 101.6869)
                        .putExtra("SUBSCRIBE", true).putExtra("VENUEID", "7").putExtra("VENUETYPE", "mosque"),
                to(MalaysiaArea.class),
                to(NewsComments.class).putExtra("name", "Masjid Negara").putExtra("venueid", "7").putExtra("userid", "42"),
                to(SebaranDetails.class).putExtra("kariah_news", "News").putExtra("kariah_code", "K1")
                        .putExtra("userid", "42").putExtra("year_start", "2026").putExtra("month_start", "6")
                        .putExtra("day_start", "1").putExtra("year_end", "2026").putExtra("month_end", "6")
                        .putExtra("day_end", "30").putExtra("idno", "3").putExtra("click_link", "")
                        .putExtra("image_url", "").putExtra("large_banner", "0").putExtra("large_img_url", ""),
                to(SignageActivity.class),
                to(SignageActivationKey.class),
                to(SignUpActivity.class).putExtra("signup", true).putExtra("venueid", "")
                        .putExtra("eula", "http://127.0.0.1:" + server.getAddress().getPort() + "/eula"),
                to(FaceBookLogin.class),
                to(CheckinMosque.class),
                to(TemplateActivity.class).putExtra("userid", "42").putExtra("venueid", "7").putExtra("venue_name", "Cafe"),
                to(TemplateNewActivity.class).putExtra("userid", "42").putExtra("venueid", "7")
                        .putExtra("event_venueid", "7").putExtra("venue_name", "Cafe"),
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(app, PrayerAppWidgetConfigure.class)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 5),
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(app, PrayerAppWidgetConfigure2.class)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 6),
                to(RegistrationRating.class).putExtra("user_id", "42").putExtra("deviceid", "abc"),
                to(com.ixremex.lib.CompassActivity.class),
                to(com.ixremex.lib.NewQiblatDirection.class),
                to(com.ixremex.lib.SignageConfigActivity.class).putExtra("json", "{\"venueid\":\"7\",\"name\":\"Cafe\"}")
                        .putExtra("userid", "42").putExtra("venueid", "7"),
                to(com.ixremex.lib.AutoQuranSettingActivity.class),
                to(com.ixremex.lib.QueueConfigActivity.class));
        // Collects one entry per failing screen so the final assertion can report them all
        // together.
        List<String> crashes = new ArrayList<>();
        for (Intent intent : intents) {
            // The class is loaded from the intent's component name, so the list needs no separate
            // array of classes.
            String name = intent.getComponent().getClassName();
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(name);
                Activity a = Robolectric.buildActivity(c, intent).setup().get();
                ShadowLooper.idleMainLooper();
                // A screen that finishes itself during setup counts as a failure too.
                if (a.isFinishing())
                    crashes.add(name + ": closed itself");
            } catch (Throwable e) {
                // Throwable is caught so errors as well as exceptions are recorded with their full
                // stack trace, and the loop goes on to the next screen.
                StringWriter w = new StringWriter();
                e.printStackTrace(new PrintWriter(w));
                crashes.add(name + ": " + w);
            }
        }
        // The failures are joined one per line into the assertion message, so an empty list is the
        // only passing result.
        assertTrue(String.join("\n", crashes), crashes.isEmpty());
    }
}
