package com.bravivex.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import bravivex.waktusolat.com.EULAView;
import bravivex.waktusolat.com.R;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the list screens rest on (genericScroller over coreAsync), against an HTTP server on
 * 127.0.0.1 given to the list as its server address (the constructor argument the screens fill
 * from their nearby_svr setting). Each list is hosted in an activity on the layout its screen
 * uses (fragment_scroll_id holding big_frame) with a main-looper Handler; the request runs on its
 * own thread and its reply is handed over through the main looper, idled until it arrives.
 */
@RunWith(RobolectricTestRunner.class)
public class ListScrollerTest {

    private HttpServer server;
    private String base;
    /** Replies given in turn: {status, body}. */
    private final ArrayDeque<Object[]> replies = new ArrayDeque<>();
    /**
     * A blocking queue, because the server thread adds each request while the test waits on it
     * with a timeout; each entry is the path, "?" and the raw query, and a request without a query
     * is recorded with "?null".
     */
    private final BlockingQueue<String> queries = new LinkedBlockingQueue<>();

    @Before
    public void startServer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A phone has OpenGL ES 2.0, which GPUImageView (in the loading bar) checks for.
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);

        // Port 0 lets the system pick a free port, and backlog 0 takes the system default; base is
        // built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            queries.add(exchange.getRequestURI().getPath() + "?" + exchange.getRequestURI().getRawQuery());
            Object[] r;
            synchronized (replies) {
                // A request beyond the queued replies gets 500, so an unplanned request shows up
                // as a failed request rather than a stalled one.
                r = replies.isEmpty() ? new Object[] {500, "no reply set"} : replies.poll();
            }
            byte[] body = ((String) r[1]).getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count, not the character count, and it must be sent
            // before the body is written.
            exchange.sendResponseHeaders((Integer) r[0], body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        // Delay 0 closes open exchanges at once, so a request still in flight fails instead of
        // holding up the next test.
        server.stop(0);
    }

    private void reply(int status, String body) {
        synchronized (replies) {
            replies.add(new Object[] {status, body});
        }
    }

    /**
     * For example, rows(3, 1) gives
     * [{"id":3,"subject":"S3","content":"text"},{"id":1,"subject":"S1","content":"text"}]. A comma
     * goes before a row only when the builder already holds more than the opening bracket.
     */
    private static String rows(int... ids) {
        StringBuilder sb = new StringBuilder("[");
        for (int id : ids)
            sb.append(sb.length() > 1 ? "," : "").append("{\"id\":").append(id)
                    .append(",\"subject\":\"S").append(id).append("\",\"content\":\"text\"}");
        return sb.append(']').toString();
    }

    /** Runs the main looper until cond holds, for at most 10 s (the request runs on its own thread). */
    private static void waitFor(BooleanSupplier cond) throws InterruptedException {
        // The main looper is idled on every turn, because the reply is handed over through a
        // main-looper Handler and never lands unless that looper runs.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean())
                return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The pause gives the request thread time to work; the loop fails with "timed out"
            // once 10 s have passed.
            Thread.sleep(10);
        }
    }

    /** The ids of the rows (views tagged with their id) in the order they are shown. */
    private static List<Integer> rowIds(LinearLayout rl) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < rl.getChildCount(); i++) {
            Object tag = rl.getChildAt(i).getTag();
            // Only Integer tags, which Probe.InsertLayer sets, are counted; every other child is
            // skipped.
            if (tag instanceof Integer)
                ids.add((Integer) tag);
        }
        return ids;
    }

    /** The subjects of the EULA rows in the order they are shown. */
    private static List<String> subjects(LinearLayout rl) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rl.getChildCount(); i++) {
            TextView t = rl.getChildAt(i).findViewById(R.id.id_subject);
            // Children without an id_subject view are skipped.
            if (t != null)
                out.add(t.getText().toString());
        }
        return out;
    }

    /**
     * EULAView hosted as EULAActivity hosts it (layout privacy_actvity, the server as constructor
     * argument, the Handler, then firstLoad): its request (command 20006) goes to the server and
     * the rows of the reply reach InsertItems and the list in server order, below the title,
     * whose progress bar is hidden once the reply is in.
     */
    @Test
    public void eulaViewShowsTheRowsInServerOrder() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.privacy_actvity);
        reply(200, rows(3, 1, 2));
        EULAView eula = new EULAView(activity, activity.findViewById(android.R.id.content), "", base);
        eula.mHandler = new Handler(Looper.getMainLooper());
        eula.bfirst_loaded = false;
        eula.firstLoad();

        // poll returns null after 10 s, so a request that never arrives fails here rather than
        // hanging.
        assertEquals("/actif_functions.php?id=20006&appid=bravivex.waktusolat.com", queries.poll(10, TimeUnit.SECONDS));
        LinearLayout rl = activity.findViewById(R.id.big_frame);
        // The rows are inserted on the main looper, so they can be read only after data_loaded is
        // set.
        waitFor(() -> eula.data_loaded);
        assertEquals(List.of("S3", "S1", "S2"), subjects(rl));
        assertEquals(eula.TitleView, rl.getChildAt(0));
        assertEquals(View.GONE, eula.TitleView.findViewById(R.id.pbHeaderProgress).getVisibility());
    }

    /**
     * A list as the screens write one: getUrl sends mode and the paging cursor id_2, which
     * onPreprocess keeps (the last id shown); rows are tall views tagged with their id.
     */
    static class Probe extends genericScroller {
        final List<Boolean> posted = new ArrayList<>();
        String url;

        Probe(Context c, View root, String svr) {
            super(c, root, root.findViewById(R.id.fragment_scroll_id), root.findViewById(R.id.big_frame), "u", svr);
            // This command number becomes id=7 in every query the Probe sends.
            init_cmd = 7;
            url = svr + "list.php";
        }

        @Override
        protected String getUrl(int id, View v) {
            // The query travels in querystr while the returned URL has none. The expected paths
            // show the two joined; id_2 is 0 before any row has been seen.
            querystr = "id=" + id + "&mode=" + mode + "&last=" + id_2;
            return url;
        }

        @Override
        protected boolean onPreprocess(int id, View v, JSONObject row, boolean value) {
            // id_2 ends as the last row's id. After rows 30, 20, 10 it is 10, so the next page is
            // asked for with last=10.
            id_2 = row.optInt("id");
            return true;
        }

        @Override
        protected View InsertLayer(int id, JSONObject row) {
            View view = new View(context);
            // 300 px rows give the scroll view content to move through.
            view.setMinimumHeight(300);
            view.setTag(row.optInt("id"));
            return view;
        }

        @Override
        protected void onPostAction(int id, View v, boolean ok) {
            posted.add(ok);
            // super runs after recording, so the base class still does its end-of-request work;
            // the tests check bloading and the bottom bar afterwards.
            super.onPostAction(id, v, ok);
        }
    }

    private Probe probe() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.privacy_actvity);
        Probe p = new Probe(activity, activity.findViewById(android.R.id.content), base);
        // The Handler must be in place before the first request, since the reply is delivered
        // through it.
        p.mHandler = new Handler(Looper.getMainLooper());
        return p;
    }

    /**
     * Scrolling to the bottom of a loaded list asks for the next page (mode 2 from the last id
     * shown); its rows go after the first page, above the bottom loading bar, which is hidden
     * once the page is in.
     */
    @Test
    public void reachingTheBottomLoadsTheNextPageAboveTheBottomBar() throws Exception {
        Probe p = probe();
        reply(200, rows(30, 20, 10));
        p.firstLoad();
        assertEquals("/list.php?id=7&mode=0&last=0", queries.poll(10, TimeUnit.SECONDS));
        waitFor(() -> p.posted.size() == 1);
        assertEquals(List.of(30, 20, 10), rowIds(p.rl));

        reply(200, rows(9, 8));
        // The offset is far past the end, which puts the view at its bottom edge.
        p.myScrollView.scrollTo(0, 100000);
        assertEquals("/list.php?id=7&mode=2&last=10", queries.poll(10, TimeUnit.SECONDS));
        waitFor(() -> p.posted.size() == 2);
        assertEquals(List.of(true, true), p.posted);
        assertEquals(List.of(30, 20, 10, 9, 8), rowIds(p.rl));
        // The bottom bar stays the last child, so each new page goes in above it.
        assertEquals(p.BottomView, p.rl.getChildAt(p.rl.getChildCount() - 1));
        assertEquals(View.GONE, p.BottomView.getVisibility());
    }

    /**
     * A request the server answers with 500, or one whose connection is refused, ends in
     * onPostAction with false, adds no row, and leaves the list free for the next request.
     */
    @Test
    public void failedRequestReachesOnPostActionWithFalse() throws Exception {
        Probe p = probe();
        reply(500, "oops");
        p.firstLoad();
        waitFor(() -> p.posted.size() == 1);
        assertEquals("/list.php?id=7&mode=0&last=0", queries.poll());
        assertFalse(p.posted.get(0));
        assertFalse(p.bloading);
        assertEquals(1, p.rl.getChildCount());   // the title only

        int closedPort;
        // Closing the socket frees the port with nothing left listening on it, so a connection
        // there is refused.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = s.getLocalPort();
        }
        p.url = "http://127.0.0.1:" + closedPort + "/list.php";
        // Both the view and the row are null. The true result means the request was started; its
        // failure is reported later through onPostAction.
        assertTrue(p.do_server_action(7, null, null));
        waitFor(() -> p.posted.size() == 2);
        assertFalse(p.posted.get(1));
        assertFalse(p.bloading);
        assertEquals(1, p.rl.getChildCount());
    }
}
