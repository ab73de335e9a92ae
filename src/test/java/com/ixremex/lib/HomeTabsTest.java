package com.ixremex.lib;

import static bravivex.waktusolat.com.AccountTest.press;
import static org.junit.Assert.assertEquals;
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
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.GLSurf;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import bravivex.waktusolat.com.MainActivity;
import bravivex.waktusolat.com.SettingActivity;

/** The home screen's bottom tabs and its Quran entry, clicked as a user does. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * The proxy selector and the default time zone are process-wide, so both are kept here and
     * restored in tearDown.
     */
    private final ProxySelector proxies = ProxySelector.getDefault();
    /** Hosts other than 127.0.0.1 the code tried to reach (sent to a dead proxy, never out). */
    private final Set<String> named = ConcurrentHashMap.newKeySet();
    private HttpServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if ("127.0.0.1".equals(uri.getHost()))
                    return Collections.singletonList(Proxy.NO_PROXY);
                named.add(uri.getHost());
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            // Left empty so a failed connection to that port only fails the request.
            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // Every path answers 200 with an empty JSON array.
            byte[] reply = "[]".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, reply.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(reply); }
        });
        server.start();

        app = RuntimeEnvironment.getApplication();
        // What a device has (as StartTest gives it): a signed package, OpenGL ES 2, a stored place.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[] {new Signature(new byte[] {1, 2, 3})};
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        // The zone matches the stored GMT2 of 8.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kuala_Lumpur"));
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("LAT", "3.139").putString("LONG", "101.6869").putString("GMT2", "8")
                .putString("CITY", "Kuala Lumpur").commit();
        // The cached helper is cleared so getHelper builds one for this test's application before
        // the server keys are saved.
        Field f = BravivexApplication.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        String local = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // All four server keys point at the local server, so any request to them stays on
        // 127.0.0.1.
        for (String key : new String[] {"nearby_svr", "solat_svr", "main_svr", "download_svr"})
            BravivexApplication.getHelper(app).save_meta_data("server", key, local);
    }

    @After
    public void tearDown() {
        server.stop(0);
        ProxySelector.setDefault(proxies);
        TimeZone.setDefault(zone);
    }

    private MainActivity home() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        // Idling runs the work the screen posted while starting up.
        ShadowLooper.idleMainLooper();
        return main;
    }

    private Activity open(MainActivity main, int tab) {
        main.findViewById(tab).performClick();
        // Reading the next started activity removes it, so each tab is checked only against the
        // screen it started; null means the click started nothing.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull("tab " + main.getResources().getResourceEntryName(tab) + " opens a screen", next);
        Activity screen;
        try {
            // The screen is built with the started intent itself, so it gets the same extras.
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper();
        return screen;
    }

    static void texts(View v, StringBuilder sb) {
        // Hidden subtrees are skipped, so only visible text counts.
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            sb.append(((TextView) v).getText()).append(" | ");
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                texts(((ViewGroup) v).getChildAt(i), sb);
    }

    @Test
    public void eachBottomTabOpensItsScreen() {
        MainActivity main = home();
        Object[][] tabs = {
                {bravivex.waktusolat.com.R.id.home_id, NotificationActivity.class, "Notification"},
                {bravivex.waktusolat.com.R.id.masjid_id, BookmarkActivity.class, "Bookmarks"},
                {bravivex.waktusolat.com.R.id.news_id, FindActivity.class, "Find"},
                {bravivex.waktusolat.com.R.id.myvenue_id, QuranicSuraListActivity.class, "Quran - Sura"},
                {bravivex.waktusolat.com.R.id.more_id, SettingActivity.class, "Settings"},
        };
        for (Object[] tab : tabs) {
            Activity screen = open(main, (Integer) tab[0]);
            assertEquals(tab[1], screen.getClass());
            StringBuilder sb = new StringBuilder();
            texts(screen.getWindow().getDecorView(), sb);
            assertTrue(sb.toString(), sb.toString().contains(" | " + tab[2] + " | "));
        }
        assertTrue("asked " + named, named.isEmpty());
    }

    @Test
    public void quranTabListsTheSurasFromQuranDbAndOpensAlFatiha() throws Exception {
        // The reciter's recording of Al-Fatiha is on the phone.
        File zip = new File(BravivexApplication.get_external_path(), "adzans/alafasy/001.zip");
        // mkdirs returns false if the directory already exists, so this needs a fresh external
        // path.
        assertTrue(zip.getParentFile().mkdirs() && zip.createNewFile());
        MainActivity main = home();
        Activity list = open(main, bravivex.waktusolat.com.R.id.myvenue_id);
        StringBuilder sb = new StringBuilder();
        texts(list.getWindow().getDecorView(), sb);
        // The first page of the stored sura list, with Al-Fatiha's 7 stored verses counted.
        assertTrue(sb.toString(), sb.toString().contains("| 1. The Opening (Al-Fatihah) [7] | ١ |"));
        assertTrue(sb.toString(), sb.toString().contains("| 20. Ta-Ha (Taha) | ٢٠ |"));
        // Sura 21 must not be on the first page.
        assertTrue(sb.toString(), !sb.toString().contains("21."));

        // findViewById returns the first sura_layer, which is sura 1's row.
        press(list.findViewById(R.id.sura_layer));
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(1, next.getIntExtra("suraID", 0));
        QuranicActivity sura = Robolectric.buildActivity(QuranicActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        sb = new StringBuilder();
        texts(sura.getWindow().getDecorView(), sb);
        assertTrue(sb.toString(), sb.toString().contains(
                "| الفاتحة | بِسْمِ اللَّهِ الرَّحْمَٰنِ الرَّحِيمِ | In the name of Allah, the Beneficent, the Merciful. | ١ |"));
        assertTrue(sb.toString(), sb.toString().contains("| 7. The path of those whom Thou hast favoured; "
                + "Not (the path) of those who earn Thine anger nor of those who go astray. | ٧ |"));

        // A verse's play button plays that verse, and its row turns yellow.
        View verse = sura.findViewById(R.id.play_button);
        press(verse);
        // The cast requires the row's background to be a ColorDrawable.
        assertEquals(Color.YELLOW, ((ColorDrawable) ((View) verse.getTag()).findViewById(R.id.sura_layer).getBackground()).getColor());
        // "Play all" on a verse starts the player service, which brings up the player screen.
        press(sura.findViewById(R.id.play_all));
        Intent service = shadowOf(sura).getNextStartedService();
        assertEquals(PlayQuran.class.getName(), service.getComponent().getClassName());
        assertEquals(200, service.getIntExtra("TranslationID", 0));
        // The service starts the player screen, and that start is recorded on the application
        // rather than on the sura screen.
        Robolectric.buildService(PlayQuran.class, service).create().startCommand(0, 1);
        next = shadowOf(app).getNextStartedActivity();
        assertEquals(1, next.getIntExtra("suraID", 0));
        Activity play = Robolectric.buildActivity(PlayQuranActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        ViewGroup top = play.findViewById(R.id.top_layout);
        // The GLSurf must be the last child of top_layout.
        assertTrue(top.getChildAt(top.getChildCount() - 1) instanceof GLSurf);
        assertTrue("asked " + named, named.isEmpty());
    }
}
