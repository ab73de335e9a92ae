package com.ixremex.lib;

import static bravivex.waktusolat.com.AccountTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** The profile, user, clinic and other screens, each opened with the intent its caller builds. */
@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest {
    /**
     * Captured at construction, before setUp replaces the JVM-wide defaults, so tearDown can
     * restore them for later test classes.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final ProxySelector proxies = ProxySelector.getDefault();
    /** Hosts other than 127.0.0.1 the code tried to reach (sent to a dead proxy, never out). */
    private final Set<String> named = ConcurrentHashMap.newKeySet();
    /** The raw (still URL-encoded) query of each request the server got. */
    private final List<String> asked = new CopyOnWriteArrayList<>();
    /**
     * Bound in setUp to a free port; that port goes into the app's server addresses and into the
     * image URL used by one screen row.
     */
    private HttpServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The selector is JVM-wide, so every URL connection the app opens passes through it; a
        // proxy at port 1 makes outside connections fail without leaving the machine.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // AQuery's picture client reaches 127.0.0.1 by its name, localhost.
                if ("127.0.0.1".equals(uri.getHost()) || "localhost".equals(uri.getHost()))
                    return Collections.singletonList(Proxy.NO_PROXY);
                // The host is recorded before the failing proxy is returned; open reports the set
                // after each screen and then empties it.
                named.add(uri.getHost());
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            // Refused connections to the dead proxy need no handling here; the recorded host is
            // what the tests check.
            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        // Port 0 lets the OS choose a free port, read back later through getAddress().getPort(); a
        // backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // The decoded query drives routing. String.valueOf turns a request with no query into
            // "null", which matches no prefix and gets "[]".
            String q = String.valueOf(ex.getRequestURI().getQuery());
            // The raw form is kept so param can decode it the way the server side would; a '+'
            // sent unescaped would otherwise be indistinguishable from "%2B".
            asked.add(String.valueOf(ex.getRequestURI().getRawQuery()));
            // A row or two shaped as the screens read them: the assignment list (171), the
            // clinic's doctor list (7000, command 2006), the message templates (7001), a day's
            // appointments (170), the days with appointments (169) and a profile's post (2); other
            // lists are empty.
            String doctor = "\"docid\":\"5\",\"doclink\":\"\",\"title\":\"Dr\",\"name\":\"Ali\",\"subclinic\":\"Heart\"";
            // Each prefix ends in '&' so that, for example, "function_id=1710&" does not match the
            // "function_id=171&" branch.
            String body = q.startsWith("function_id=171&") ? "[{" + doctor + "}]"
                    : q.startsWith("function_id=7000&") ? "[{\"cmd\":2006," + doctor + ",\"appoint_count\":\"3\","
                            + "\"am_time_string\":\"09:00\",\"pm_time_string\":\"14:00\"}]"
                    : q.startsWith("function_id=7001&") ? "[{\"template_name\":\"Remind\",\"template_text\":\"See you\"}]"
                    : q.startsWith("function_id=170&") ? "[{\"appt_date\":\"15-12-2026 10:00\",\"queueno\":\"\","
                            + "\"patient_name\":\"Siti\",\"patient_pri_phone\":\"0123\",\"patient_sec_phone\":\"\",\"syncid\":1}]"
                    : q.startsWith("function_id=169&") ? "[{\"appt_date\":\"2026-12-15\",\"total\":\"2\",\"queue_count\":\"1\"}]"
                    // User 42's own post, on the first page of a profile's posts (2).
                    : q.startsWith("id=2&userid=42&profile_id=42&mode=0&idd=0&") ? "[{\"id\":9,\"userid\":\"42\","
                            + "\"nickname\":\"Ali\",\"user_login\":\"ali\",\"profile_url\":\"\",\"post_title\":\"Kuliah\","
                            + "\"post_content\":\"\",\"url_link\":\"\",\"lapse\":\"60\",\"likes\":\"0\",\"target_id\":\"\"}]"
                    : "[]";
            // The length header must be the byte count of the UTF-8 body; for this ASCII body it
            // equals the character count.
            byte[] reply = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, reply.length);
            // Closing the response body ends the exchange, so the client's read returns.
            try (OutputStream os = ex.getResponseBody()) { os.write(reply); }
        });
        server.start();

        app = RuntimeEnvironment.getApplication();
        // likeADevice is a static helper on another test class that is not accessible from here,
        // so it is looked up and invoked by reflection with a null receiver.
        Method device = Class.forName("bravivex.waktusolat.com.StartTest").getDeclaredMethod("likeADevice", Application.class);
        device.setAccessible(true);
        device.invoke(null, app);
        // A fixed zone keeps date handling in the screens repeatable; the GMT2 preference of 8
        // below matches this zone's UTC+8 offset.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kuala_Lumpur"));
        // commit writes synchronously, so the location and city are stored before any screen reads
        // them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("LAT", "3.139").putString("LONG", "101.6869").putString("GMT2", "8")
                .putString("CITY", "Kuala Lumpur").commit();
        // Sets the static instance field to null, so the next getHelper call does not start from
        // an instance left over from an earlier test.
        Field f = BravivexApplication.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        String local = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        for (String key : new String[] {"nearby_svr", "solat_svr", "main_svr", "download_svr"})
            BravivexApplication.getHelper(app).save_meta_data("server", key, local);
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once without waiting for open exchanges.
        server.stop(0);
        ProxySelector.setDefault(proxies);
        TimeZone.setDefault(zone);
    }

    /**
     * The builder starts with "| " so that an expected string beginning with a separator, such as
     * "| Remind |", can match from the first text on screen.
     */
    private static String shown(Activity screen) {
        StringBuilder sb = new StringBuilder("| ");
        HomeTabsTest.texts(screen.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    /**
     * Every screen gets userid 42 and venueid 7, which the server's canned profile-post reply keys
     * on; callers chain any further extras onto the returned intent.
     */
    private Intent to(Class<?> c) {
        return new Intent(app, c).putExtra("userid", "42").putExtra("venueid", "7");
    }

    /** Opens the screen as Android does, lets its requests end; what went wrong goes to failed. */
    private Activity open(Intent intent, String want, StringBuilder failed) {
        // The short class name serves only to label entries in the failure buffer.
        String name = intent.getComponent().getShortClassName();
        try {
            // setup() runs the activity through create, start and resume, as launching it would.
            Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            // Twenty rounds of 20 ms give background request threads about 400 ms to reply, and
            // each idleMainLooper runs the callbacks they posted to the main thread.
            for (int i = 0; i < 20; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            // An empty want always matches, because contains("") is true; such rows only check
            // that the screen opens without throwing and reaches no outside host.
            if (!shown(screen).contains(want))
                failed.append("### ").append(name).append(" shows ").append(shown(screen)).append('\n');
            if (!named.isEmpty())
                failed.append("### ").append(name).append(" asked ").append(named).append('\n');
            // Clearing here keeps the next screen's report to its own hosts.
            named.clear();
            return screen;
        } catch (Throwable t) {
            // The extras identify the row that failed. The cause chain is walked and stack frames
            // are filtered to the app's packages to keep the report short.
            failed.append("### ").append(name).append(' ').append(intent.getExtras()).append('\n');
            for (Throwable c = t; c != null; c = c.getCause()) {
                failed.append(c).append('\n');
                for (StackTraceElement e : c.getStackTrace())
                    if (e.getClassName().startsWith("com.") || e.getClassName().startsWith("bravivex."))
                        failed.append("   at ").append(e).append('\n');
            }
            // A null return tells callers such as the SMS step that no screen exists to inspect
            // further.
            return null;
        }
    }

    @Test
    public void eachScreenOpensWithItsCallersIntent() throws Exception {
        // Passed as the jso string extra, in the shape a doctor entry has when
        // MakeAppointmentActivity is opened to book.
        JSONObject doctor = new JSONObject().put("venueid", "7").put("idno", "3").put("nickname", "Dr A");
        // A notification's appointment request, as NotificationActivity passes it on to be changed.
        JSONObject request = new JSONObject().put("venueid", "7").put("idno", "3").put("nickname", "Ali")
                .put("icnum", "800101145555").put("profile_url", "").put("action_text", "05-01-2026 10:30 AM")
                .put("action", "").put("notify_id", 9).put("request_id", "42");
        // Each row holds an intent and a text the screen must show once its requests have
        // finished.
        Object[][] screens = {
                {to(UserProfileActivity.class).putExtra("profile_id", "42").putExtra("edit", true), ""},
                {to(UserProfileActivity.class).putExtra("profile_id", "43").putExtra("edit", false), ""},
                {to(MyProfileActivity.class).putExtra("profile_id", "42"), ""},
                {to(SpeakerListActivity.class).putExtra("id", 0), ""},
                {to(ManageUserActivity.class), ""},
                {to(ManageUserActivity.class).putExtra("search_speaker", true), ""},
                {to(AssignListActivity.class).putExtra("profile_id", "43"), "| Dr Ali | Heart |"},
                {to(MakeAppointmentActivity.class).putExtra("jso", doctor.toString()), ""},
                {to(MakeAppointmentActivity.class).putExtra("jso", request.toString()).putExtra("notify_id", 9)
                        .putExtra("change", true), ""},
                {to(AppointmentSummaryActivity.class).putExtra("appt_status", "RESCHEDULED").putExtra("docid", "5"),
                        "2026-12-15"},
                {new Intent(app, NotificationActivity.class).putExtra("userid", "7")
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK), ""},
                {to(MoreDetailActivity.class).putExtra("cmd", 0).putExtra("desc", "More"), ""},
                {to(MoreDetailNotificationActivity.class).putExtra("id", 1).putExtra("notify_type", 1), ""},
                {to(EWalletActivity.class), ""},
                {to(PromotionActivity.class).putExtra("module_id", "promotion"), ""},
                {to(FoodReport.class), ""},
                {new Intent(app, MessageTemplateActivity.class).putExtra("admin_note", true).putExtra("venueid", "7"),
                        "| Remind |"},
                {to(ActivityGallery.class).putExtra("camera", false).putExtra("lat", 3.139).putExtra("lng", 101.6869), ""},
                {new Intent(app, CropResizeActivity.class).putExtra("file", "crop_img.png").putExtra("width_ratio", 1f)
                        .putExtra("aspect_ratio", 1f).putExtra("min_width_ratio", 0.5f), ""},
                {to(ClockThemeActivity.class).putExtra("venue_admin", true), ""},
                {new Intent(app, ViewImageFull.class).putExtra("url_link", "http://127.0.0.1:"
                        + server.getAddress().getPort() + "/a.png").putExtra("whatsapp_only", true).putExtra("userid", "42"), ""},
        };
        // Failures accumulate across all rows, so a single run lists every screen that broke
        // rather than stopping at the first.
        StringBuilder failed = new StringBuilder();
        for (Object[] screen : screens)
            open((Intent) screen[0], (String) screen[1], failed);

        // The clinic's SMS list shows tomorrow's doctors; a doctor's appointment count opens
        // that day's appointments.
        Activity sms = open(to(SMSNotifyListActivity.class), "| Dr Ali | Heart | 3 |", failed);
        // sms is null when opening threw; rows can also be empty if the canned doctor list did not
        // render.
        ViewGroup rows = sms == null ? null : sms.findViewById(R.id.big_frame);
        if (rows != null && rows.getChildCount() > 0) {
            // Clicking the first doctor's count starts another activity, which the shadow records
            // instead of launching.
            rows.getChildAt(0).findViewById(R.id.appointment_count).performClick();
            // The recorded intent is opened like any other screen and must show the patient from
            // the canned day's appointments.
            open(shadowOf(sms).getNextStartedActivity(), "| Siti |", failed);
        }
        // The assertion message is the whole buffer, so a failure shows every entry.
        assertTrue(failed.toString(), failed.length() == 0);
    }

    @Test
    public void confirmingAMenuEditWithTheBlankedPriceDoesNotCrash() throws Exception {
        StringBuilder failed = new StringBuilder();
        // If opening failed, screen is null and the assertion below reports the reason before any
        // use of it.
        MyProfileActivity screen = (MyProfileActivity) open(to(MyProfileActivity.class).putExtra("profile_id", "42"), "", failed);
        assertTrue(failed.toString(), failed.length() == 0);
        // A bare View carries the menu item's JSON as its tag; message 300 with that view as obj
        // is how this test opens the item's edit dialog.
        View menu = new View(screen);
        menu.setTag(new JSONObject().put("name", "Teh tarik").put("price_unit", "2.50"));
        screen.activity_handleMessage(Message.obtain(null, 300, menu));
        AlertDialog edit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.price_unit)).setText("");
        press(edit.getButton(DialogInterface.BUTTON_POSITIVE));
        // No assertion follows: the test passes if confirming the dialog and running the queued
        // work throw nothing.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void profilePhotoFromTheInAppCameraDoesNotCrash() throws Exception {
        // Built directly rather than through open, so any exception fails the test at once.
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class,
                to(UserProfileActivity.class).putExtra("profile_id", "42").putExtra("edit", true)).setup().get();
        Location here = new Location("fused");
        here.setLatitude(3.139);
        here.setLongitude(101.6869);
        // A fused-provider fix at the configured coordinates is handed to the screen, as a
        // location update would be.
        profile.onLocationChanged(here);
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // The picture menu's camera row (message 600) opens ActivityCamera2, which hands the
        // photo's file back in its result.
        Message camera = Message.obtain();
        camera.what = 600;
        profile.mUpdateHandler.handleMessage(camera);
        // An 8 by 8 PNG in the cache directory stands where the camera screen would have written
        // its photo.
        File photo = new File(app.getCacheDir(), "photo.png");
        try (OutputStream os = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        // receiveResult sends RESULT_OK and the photo's file URI to the activity's
        // onActivityResult, paired with the camera intent that message 600 started.
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        ShadowLooper.idleMainLooper();
    }

    /** The value of one parameter of a raw query, decoded as the server's PHP decodes it. */
    private static String param(String rawQuery, String name) throws Exception {
        // Matching on name plus "=" keeps "txt" from matching a pair such as "txt2=...".
        // URLDecoder turns "%2B" into '+' but a bare '+' into a space.
        for (String pair : rawQuery.split("&"))
            if (pair.startsWith(name + "="))
                return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
        // A missing parameter gives null, which makes the callers' assertEquals fail.
        return null;
    }

    private String request(String start) throws Exception {
        // Up to 200 rounds of 20 ms, about four seconds. asked is a CopyOnWriteArrayList, so it
        // can be iterated here while the server thread appends to it.
        for (int i = 0; i < 200; i++) {
            for (String q : asked)
                if (q.startsWith(start))
                    return q;
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // The message lists every query seen, which shows whether the request never came or came
        // with another prefix.
        throw new AssertionError("no request " + start + " in " + asked);
    }

    @Test
    public void aDownloadedThemeIsSavedToTheVenueWithItsValueWhole() throws Exception {
        StringBuilder failed = new StringBuilder();
        // The screen must be open first, so that its receiver is registered when the broadcast
        // arrives.
        open(to(ClockThemeActivity.class).putExtra("venue_admin", true), "", failed);
        assertTrue(failed.toString(), failed.length() == 0);
        // The download service's "file in place" broadcast; the theme's Base64 form holds '+' and '/'.
        String meta = "{\"name\":\"Fajr >> Isyak??\"}";
        app.sendBroadcast(new Intent("DOWNLOAD_PROGRESS").putExtra("result", 100).putExtra("KEY", "t.png")
                .putExtra("meta_value", meta).putExtra("file", new File(app.getCacheDir(), "t.png").getPath()));
        // Waits for the save request and takes its meta_value. If the Base64 text went out
        // unescaped, each '+' would decode to a space and the round trip below would not give meta
        // back.
        String saved = param(request("function_id=164&"), "meta_value");
        assertEquals(meta, new String(Base64.getDecoder().decode(saved), StandardCharsets.UTF_8));
    }

    @Test
    public void aMentionTypedInAPostEditIsSearchedWhole() throws Exception {
        // Built directly, so a crash while opening fails the test instead of being collected.
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class,
                to(UserProfileActivity.class).putExtra("profile_id", "42").putExtra("edit", true)).setup().get();
        Location here = new Location("fused");
        here.setLatitude(3.139);
        here.setLongitude(101.6869);
        profile.onLocationChanged(here);
        // The post rows are looked up by the option-dots view each one carries.
        ViewGroup posts = profile.findViewById(R.id.big_frame);
        View post = null;
        // Up to 100 rounds, stopping as soon as a row with option dots appears, which happens once
        // the canned reply for user 42's posts has rendered.
        for (int i = 0; post == null && i < 100; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            for (int j = 0; j < posts.getChildCount(); j++)
                if (posts.getChildAt(j).findViewById(R.id.menu_3dots_img) != null)
                    post = posts.getChildAt(j);
        }
        // On failure the message shows what the screen displayed.
        assertTrue(shown(profile), post != null);
        // The post's option dots, then Edit; a hashtag follows the mention with no space.
        press(post.findViewById(R.id.menu_3dots_img));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        AlertDialog edit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) edit.findViewById(com.bravivex.lib.R.id.id_caption)).setText("@ali#jumaat");
        // The search request must carry the whole text after '@', hashtag included, decoded the
        // way the server decodes it.
        assertEquals("ali#jumaat", param(request("function_id=62&"), "txt"));
    }
}
