/*
 * Robolectric tests that drive the community screens as a user would: composing a post with a
 * cropped picture, liking, commenting, events made in the event dialog, notifications, follows,
 * likes on event and menu timelines, paging and deleting from the home timeline. One StandIn is
 * started for the whole class and closed after it. Tests insert the rows they need through it,
 * point the app at it, and then check both the screens and its tables. device() runs before each
 * test and resets the time zone, the location preferences and the shared Location. The helpers
 * near the end find post rows in a screen's big_frame list by the post_ID in each row's JSONObject
 * tag.
 */
package bravivex.waktusolat.com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.MyScrollView;
import com.bravivex.lib.StandIn;
import com.bravivex.lib.TextureObject;
import com.bravivex.lib.UploadImageWorker;
import com.ixremex.lib.ActivityGallery;
import com.ixremex.lib.CropResizeActivity;
import com.ixremex.lib.EventActivity;
import com.ixremex.lib.EventItemFragment;
import com.ixremex.lib.MenuActivity;
import com.ixremex.lib.NewEventActivity;
import com.ixremex.lib.NotificationActivity;
import com.ixremex.lib.PostActivity;
import com.ixremex.lib.ViewImageFull;
import com.ixremex.lib.UserProfile;
import com.ixremex.lib.UserProfileActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Posts, likes, events, notifications and follows against the server stand-in, each started where
 * a user starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {
    /**
     * Static, so every test in the class uses the same instance. Tests therefore create their own
     * users and query by those users' ids, rather than relying on what a table holds overall.
     */
    private static StandIn standIn;
    private Application app;
    /**
     * The one location handed to each screen through onLocationChanged. Its coordinates are set in
     * device() and match the LAT and LONG preferences stored there.
     */
    private final Location here = new Location("fused");

    /**
     * Runs once before any test, so that the instance is running when the first device() calls
     * pointApp.
     */
    @BeforeClass
    public static void startStandIn() throws Exception {
        standIn = StandIn.start();
    }

    /**
     * Runs once after the last test, to match the single start in startStandIn.
     */
    @AfterClass
    public static void stopStandIn() {
        standIn.close();
    }

    /**
     * The order matters: the application must exist before preferences are written, and the
     * default time zone must be set before post() formats a "created" time, because
     * SimpleDateFormat uses the default zone.
     */
    @Before
    public void device() throws Exception {
        // Robolectric provides a fresh Application for each test, so the preferences written below
        // have to be written again every time.
        app = RuntimeEnvironment.getApplication();
        StartTest.likeADevice(app);
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kuala_Lumpur"));
        // commit() writes synchronously, so these values are in place before any activity built
        // afterwards reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("LAT", "3.139").putString("LONG", "101.6869").putString("GMT2", "8")
                .putString("CITY", "Kuala Lumpur").putBoolean("RATED", true).commit();
        // Called after the preferences are written; later tests call pointApp again for its return
        // value, whose save_meta_data marks a profile as logged in.
        standIn.pointApp(app);
        // The coordinates are copied into the shared Location each time, so they match the LAT and
        // LONG strings above.
        here.setLatitude(3.139);
        here.setLongitude(101.6869);
    }

    /**
     * Inserts a users row and returns its generated id as a String, because intents, preferences
     * and StandIn queries all take the id as text.
     */
    private static String user(String login, String nickname) {
        ContentValues row = new ContentValues();
        row.put("user_login", login);
        row.put("nickname", nickname);
        return String.valueOf(standIn.insert("users", row));
    }

    /**
     * Builds one string from the texts under the window's decor view. The tests look for a text as
     * "| text |", and the leading "| " is what a first text needs to match that form.
     */
    private static String shown(Activity screen) {
        StringBuilder sb = new StringBuilder("| ");
        StartTest.texts(screen.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    /**
     * Covers the whole path of a post: it is picked, cropped, posted, uploaded by queued work,
     * opened by another user, liked twice, saved or shared, commented on, and finally shown in the
     * poster's home timeline with the uploaded picture.
     */
    @Test
    public void aPostFromTheComposerShowsInPostActivityAndLikesCountPerUser() throws Exception {
        String poster = user("aminah", "Aminah");
        String liker = user("yusof", "Yusof");
        // The composer as the home screen's share button (message 345) opens it.
        Intent compose = new Intent(app, ActivityGallery.class).putExtra("camera", false)
                .putExtra("lat", 3.139).putExtra("lng", 101.6869).putExtra("userid", poster);
        // setup() takes the activity through create, start and resume, so its views exist and can
        // be pressed.
        ActivityGallery gallery = Robolectric.buildActivity(ActivityGallery.class, compose).setup().get();
        // The composer gets the location before any press.
        gallery.onLocationChanged(here);
        ShadowActivity shadow = shadowOf(gallery);

        // A picture picked from the gallery, then cropped (the cropper leaves event_backgnd_crop.png).
        File picked = new File(app.getCacheDir(), "picked.png");
        // Writes a 40 x 40 ARGB PNG to act as the picked picture.
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The gallery button starts an activity for a result, and the test answers it with the
        // picked file's Uri.
        AccountTest.press(gallery.findViewById(com.ixremex.lib.R.id.button_gallery));
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        // The cropper is started only after that result has been handled, so the test waits for it
        // to appear.
        AccountTest.until("the picture goes to the cropper", () -> shadow.peekNextStartedActivityForResult() != null);
        // The file the cropper writes, compared below with the bytes the post's url_link serves.
        File cropped = new File(BravivexApplication.get_external_path(), "event_backgnd_crop.png");
        // The intent is taken off the queue here, so it must be the same object given back to
        // receiveResult later.
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        CropResizeActivity cropper = Robolectric.buildActivity(CropResizeActivity.class, crop).setup().get();
        // Saving without cropping keeps the whole picture. The cropper's result intent is then
        // given back as the answer to the crop request.
        AccountTest.press(cropper.findViewById(com.ixremex.lib.R.id.button_save_nocrop));
        AccountTest.until("the cropper saves", cropper::isFinishing);
        shadow.receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());

        ((EditText) gallery.findViewById(com.ixremex.lib.R.id.id_content)).setText("Kuliah Subuh tadi");
        // The post button closes the composer once the post is queued. idleFor moves the main
        // looper's clock forward by three seconds so that delayed steps can run.
        AccountTest.press(gallery.findViewById(com.ixremex.lib.R.id.id_post));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue("the composer closes once the post is queued", gallery.isFinishing());
        // WorkManager under Robolectric does not run the queued upload, so runQueuedWork runs it
        // here; without this, no posts row would exist for the query below.
        runQueuedWork();
        // The poster is a new user, so the first row found for that user is this post.
        String postId = standIn.query("SELECT post_ID FROM posts WHERE user_id = ?", poster).get(0);
        String image = standIn.query("SELECT url_link FROM posts WHERE post_ID = ?", postId).get(0);
        // The uploaded picture is read back from its url_link and must match the cropped file byte
        // for byte.
        try (InputStream in = new URL(image).openStream()) {
            assertArrayEquals(Files.readAllBytes(cropped.toPath()), in.readAllBytes());
        }

        // A second user opens it as a list row does and likes it; a second like takes it back.
        Intent open = new Intent(app, PostActivity.class).putExtra("post_ID", Integer.parseInt(postId))
                .putExtra("userid", liker);
        // Opened by a different user than the poster, so the options shown below are the ones
        // offered for another user's post.
        PostActivity post = Robolectric.buildActivity(PostActivity.class, open).setup().get();
        post.onLocationChanged(here);
        AccountTest.until("the post shows", () -> shown(post).contains("| Kuliah Subuh tadi |"));
        assertTrue(shown(post), shown(post).contains("| Aminah |"));
        // The post's header is the first child of big_frame, and its like count starts at "0
        // likes".
        View header = ((ViewGroup) post.findViewById(com.ixremex.lib.R.id.big_frame)).getChildAt(0);
        TextView likes = header.findViewById(com.ixremex.lib.R.id.count_like);
        assertEquals("0 likes", likes.getText().toString());
        // Each click toggles this user's like, so the count goes from 0 to 1 and back to 0.
        header.findViewById(com.ixremex.lib.R.id.id_like).performClick();
        AccountTest.until("the like counts", () -> likes.getText().toString().equals("1 likes"));
        header.findViewById(com.ixremex.lib.R.id.id_like).performClick();
        AccountTest.until("the second like takes it back", () -> likes.getText().toString().equals("0 likes"));

        // The post's option dots offer another user's post to be saved or shared; a comment goes with the send button.
        AccountTest.press(header.findViewById(com.ixremex.lib.R.id.menu_3dots_img));
        // The option dots open an AlertDialog list; item 0 is Save.
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(options.isShowing());
        assertEquals("Save", options.getListView().getAdapter().getItem(0));
        // Its Share opens the post's snapshot full size in the viewer.
        options.getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        Intent viewer = shadowOf(post).getNextStartedActivity();
        assertEquals(ViewImageFull.class.getName(), viewer.getComponent().getClassName());
        assertTrue(new File(viewer.getStringExtra("url_link")).length() > 0);
        ((EditText) post.findViewById(com.ixremex.lib.R.id.edit_post)).setText("Terima kasih");
        // The comment goes out with the send button, and the test waits until a comments row with
        // that text exists for this post and user.
        AccountTest.press(post.findViewById(com.ixremex.lib.R.id.id_post));
        AccountTest.until("the comment reaches the stand-in", () -> standIn.query(
                "SELECT comment_content FROM comments WHERE post_ID = ? AND user_id = ?", postId, liker).contains("Terima kasih"));

        // The poster's home timeline shows the post's row with the stored picture, at its size.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("LOGIN_OK", true)
                .putString("user_id_1", poster).commit();
        // Logs the poster in before MainActivity is built, so the home timeline belongs to the
        // poster.
        standIn.pointApp(app).save_meta_data("profile", "logged", "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Message 346 on mUpdateHandler triggers the same refresh as the "new posts" notice.
        main.mUpdateHandler.sendEmptyMessage(346); // the "new posts" notice's refresh
        // inJustDecodeBounds reads only the cropped file's width and height, which become the size
        // the timeline row's picture must have.
        BitmapFactory.Options uploaded = new BitmapFactory.Options();
        uploaded.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(cropped.getPath(), uploaded);
        AccountTest.until("the timeline row shows the uploaded picture, at its size",
                () -> picture(main, postId, uploaded.outWidth, uploaded.outHeight));
    }

    /**
     * Saves an event through EventItemFragment, hosted in NewEventActivity, then opens it in
     * EventActivity.
     */
    @Test
    public void anEventMadeInTheEventDialogShowsInEventActivity() throws Exception {
        String owner = user("imam", "Imam Ali");
        ContentValues venue = new ContentValues();
        venue.put("name", "Masjid Jamek");
        venue.put("user_id", owner);
        venue.put("lat", 3.1488);
        venue.put("lng", 101.6958);
        // The venue's id is given to the dialog and to EventActivity, and its name must appear on
        // the event screen.
        String venueId = String.valueOf(standIn.insert("venues", venue));

        // The venue chooser the home screen opens (message 1500) hosts the event dialog, filled
        // as EventActivity fills it, here for a new event at the chosen venue.
        Intent choose = new Intent(app, NewEventActivity.class).putExtra("venueid", "").putExtra("userid", owner)
                .putExtra("finish_on_done", true);
        // finish_on_done is set, as the venue chooser receives it from the home screen.
        NewEventActivity host = Robolectric.buildActivity(NewEventActivity.class, choose).setup().get();
        // A one-element array, so the handler's lambda can store the saved Bundle in it.
        Bundle[] saved = new Bundle[1];
        EventItemFragment dialog = new EventItemFragment();
        dialog.mContext = host;
        // The handler keeps the data of the message the dialog sends on save. Returning true marks
        // the message as handled.
        dialog.mHandler = new Handler(Looper.getMainLooper(), msg -> { saved[0] = msg.getData(); return true; });
        // save_id, venueid and userid are set before show(), as EventActivity sets them when it
        // fills the dialog.
        dialog.save_id = 301;
        dialog.venueid = venueId;
        dialog.userid = owner;
        // Showing the dialog commits a fragment transaction; idling the main looper runs it so
        // that getView() is no longer null.
        dialog.show(host.getSupportFragmentManager(), "MyDF");
        ShadowLooper.idleMainLooper();
        View form = dialog.getView();
        ((EditText) form.findViewById(com.ixremex.lib.R.id.event_name)).setText("Kuliah Maghrib");
        ((EditText) form.findViewById(com.ixremex.lib.R.id.event_desc_id)).setText("Tafsir surah Yasin");
        ((EditText) form.findViewById(com.ixremex.lib.R.id.speaker_id)).setText("Ustaz Hasan");
        ((EditText) form.findViewById(com.ixremex.lib.R.id.id_duration)).setText("90");
        // A duration of 90 is entered, so the empty-duration check seen in the next test does not
        // stop the save.
        form.findViewById(com.ixremex.lib.R.id.btn_save).performClick();
        AccountTest.until("the event is saved", () -> saved[0] != null);
        // The eventid in the saved Bundle must equal the id of the events row with this name.
        String eventId = saved[0].getString("eventid");
        assertEquals(eventId, standIn.query("SELECT eventid FROM events WHERE event_name = 'Kuliah Maghrib'").get(0));

        // Opened as an event row opens it.
        Intent open = new Intent(app, EventActivity.class).putExtra("eventid", eventId).putExtra("userid", owner)
                .putExtra("venueid", venueId);
        // The event screen gets the location like the other screens, then shows the name and
        // description followed by the venue's name.
        EventActivity event = Robolectric.buildActivity(EventActivity.class, open).setup().get();
        event.onLocationChanged(here);
        AccountTest.until("the event shows", () -> shown(event).contains("| Kuliah Maghrib | Tafsir surah Yasin |"));
        assertTrue(shown(event), shown(event).contains("| Masjid Jamek |"));
    }

    /**
     * An empty duration must be refused: the save button shows a toast and the dialog stays
     * attached.
     */
    @Test
    public void anEmptyDurationKeepsTheEventDialogOpen() throws Exception {
        NewEventActivity host = Robolectric.buildActivity(NewEventActivity.class,
                new Intent(app, NewEventActivity.class).putExtra("venueid", "").putExtra("finish_on_done", true)).setup().get();
        EventItemFragment dialog = new EventItemFragment();
        dialog.mContext = host;
        dialog.show(host.getSupportFragmentManager(), "MyDF");
        ShadowLooper.idleMainLooper();
        View form = dialog.getView();
        ((EditText) form.findViewById(com.ixremex.lib.R.id.event_name)).setText("Kuliah Subuh");
        ((EditText) form.findViewById(com.ixremex.lib.R.id.id_duration)).setText("");
        // No handler or ids are set, so nothing is saved on this path; the test needs only the
        // toast.
        AccountTest.press(form.findViewById(com.ixremex.lib.R.id.btn_save));
        assertEquals("Please enter duration!", ShadowToast.getTextOfLatestToast());
        // isAdded() is still true, so the dialog did not dismiss itself.
        assertTrue(dialog.isAdded());
    }

    /**
     * Inserts a notification for the logged-in user and opens it from the home screen's home_id
     * shortcut.
     */
    @Test
    public void theUsersNotificationShowsFromTheHomeShortcut() throws Exception {
        String me = user("khadijah", "Khadijah");
        String other = user("zainab", "Zainab");
        ContentValues note = new ContentValues();
        note.put("user_id", me);
        // The notification row names the other user in identity, and that user's nickname must
        // show next to the action text.
        note.put("notify_type", 51);
        note.put("identity", other);
        note.put("action", "started following you");
        standIn.insert("notifications", note);
        // Logs in as this user before MainActivity is built, as in the timeline tests.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("LOGIN_OK", true)
                .putString("user_id_1", me).commit();
        standIn.pointApp(app).save_meta_data("profile", "logged", "1");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // getNextStartedActivity removes each intent from the queue, so this loop drops whatever
        // the home screen started during setup, and the next intent read comes from the home_id
        // click.
        while (shadowOf(main).getNextStartedActivity() != null) { }
        main.findViewById(R.id.home_id).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), intent.getComponent().getClassName());
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
        screen.onLocationChanged(here);
        AccountTest.until("the notification shows", () -> shown(screen).contains("| Zainab | started following you |"));
        // The notification row offers none of the block, accept or reject buttons.
        for (int id : new int[] {com.ixremex.lib.R.id.block_button, com.ixremex.lib.R.id.accept_button, com.ixremex.lib.R.id.reject_button})
            assertTrue("a follow row offers no Block / Accept / Reject", !screen.findViewById(id).isShown());
        // Once the screen has shown the notification, the row's status reads "1".
        assertEquals("1", standIn.query("SELECT status FROM notifications WHERE user_id = ?", me).get(0));
    }

    /**
     * One user follows another from the other user's profile, then sees themselves listed among
     * that user's followers.
     */
    @Test
    public void followingAUserShowsInTheirFollowers() throws Exception {
        String followed = user("ustazah", "Ustazah Aishah");
        String follower = user("hafiz", "Hafiz");
        // Another user's profile, opened as a post's or notification's name opens it.
        Intent open = new Intent(app, UserProfileActivity.class).putExtra("userid", follower)
                .putExtra("profile_id", followed).putExtra("edit", false);
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, open).setup().get();
        profile.onLocationChanged(here);
        // The profile's name is read from the static renderer, and the tap helper sends its
        // messages through that same renderer.
        AccountTest.until("the profile loads", () -> UserProfile.mRenderer.profile_name.equals("Ustazah Aishah"));

        // The follow and follower sprites, tapped; the profile takes a tap once its lists have loaded.
        AccountTest.until("the follow is kept", () -> {
            boolean kept = !standIn.query("SELECT id FROM follows WHERE follower_id = ? AND profile_id = ?",
                    follower, followed).isEmpty();
            if (!kept)
                tap("follow");
            return kept;
        });
        // The renderer's follower count must reach exactly 1.
        AccountTest.until("the follower count rises", () -> UserProfile.mRenderer.follower == 1);
        // Taps "follower" until the list shows the follower's login with an @ and their nickname.
        AccountTest.until("the follower is listed", () -> {
            if (!shown(profile).contains("@hafiz"))
                tap("follower");
            return shown(profile).contains("@hafiz") && shown(profile).contains("| Hafiz |");
        });
    }

    /**
     * A like on a post linked to an event, made from the event's own timeline in EventActivity.
     */
    @Test
    public void aLikeOnAnEventsPostIsSentAndCounted() throws Exception {
        String owner = user("ustazkarim", "Ustaz Karim");
        String liker = user("fatimah", "Fatimah");
        ContentValues event = new ContentValues();
        event.put("event_name", "Kuliah Dhuha");
        event.put("user_id", owner);
        event.put("start_date", "2026-12-20 09:00:00");
        event.put("end_date", "2026-12-20 10:00:00");
        String eventId = String.valueOf(standIn.insert("events", event));
        // The post is linked to the event through its eventid column.
        String postId = post(owner, "eventid", eventId);
        // Opened as an event row opens it; its timeline lists the event's posts.
        Intent open = new Intent(app, EventActivity.class).putExtra("eventid", eventId).putExtra("userid", liker)
                .putExtra("venueid", "");
        EventActivity screen = Robolectric.buildActivity(EventActivity.class, open).setup().get();
        screen.onLocationChanged(here);
        like(screen, postId);
        // Exactly one likes row exists for the post, and it belongs to the liker.
        assertEquals(List.of(liker), standIn.query("SELECT user_id FROM likes WHERE post_ID = ?", postId));
    }

    /**
     * The same check as the event case, for a post linked through menuid and liked from
     * MenuActivity.
     */
    @Test
    public void aLikeOnAMenusPostIsSentAndCounted() throws Exception {
        String owner = user("kakmah", "Kak Mah");
        String liker = user("razak", "Razak");
        String menuId = menu(owner);
        String postId = post(owner, "menuid", menuId);
        MenuActivity screen = menuPage(menuId, liker);
        like(screen, postId);
        assertEquals(List.of(liker), standIn.query("SELECT user_id FROM likes WHERE post_ID = ?", postId));
    }

    /**
     * 21 posts for one menu fill one page of 20. Scrolling to the end must add just the one
     * remaining post, with no repeats.
     */
    @Test
    public void scrollingToTheEndOfAMenusTimelineAddsOnlyItsOlderPosts() throws Exception {
        String owner = user("pakcik", "Pak Cik Ali");
        String menuId = menu(owner);
        for (int i = 0; i < 21; i++)
            post(owner, "menuid", menuId);
        MenuActivity screen = menuPage(menuId, user("aisyah", "Aisyah"));
        // The first load must show exactly 20 post rows.
        AccountTest.until("the first page shows", () -> posts(screen).size() == 20);
        // The user scrolls to the end of the list; the stand-in pages 20 rows at a time.
        MyScrollView scroll = screen.findViewById(com.ixremex.lib.R.id.fragment_scroll_id);
        // Scrolling to the full height of the scroll view's child reaches the end of the list.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        AccountTest.until("the next page comes", () -> posts(screen).size() > 20);
        // One more second of main-looper time lets any extra page arrive before the counts are
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // With 21 rows in total and 21 distinct post_IDs, the second page added only the single
        // older post.
        assertEquals(21, posts(screen).size());
        assertEquals(21, new java.util.HashSet<>(posts(screen)).size());
    }

    /** A menu item of the owner's venue. */
    private static String menu(String owner) {
        // Creates a venue for the owner first, because the menu row takes the venue's generated
        // id.
        ContentValues venue = new ContentValues();
        venue.put("name", "Restoran Kak Mah");
        venue.put("user_id", owner);
        venue.put("lat", 3.14);
        venue.put("lng", 101.69);
        ContentValues menu = new ContentValues();
        menu.put("venueid", standIn.insert("venues", venue));
        menu.put("user_id", owner);
        menu.put("name", "Nasi Lemak");
        return String.valueOf(standIn.insert("menus", menu));
    }

    /** The menu's page opened as a menu row opens it, with a fix; its timeline lists the menu's posts. */
    private MenuActivity menuPage(String menuId, String userid) {
        // The menu page is opened with menuid and userid and given the location, as the like and
        // paging tests need.
        Intent open = new Intent(app, MenuActivity.class).putExtra("menuid", menuId).putExtra("userid", userid);
        MenuActivity screen = Robolectric.buildActivity(MenuActivity.class, open).setup().get();
        screen.onLocationChanged(here);
        return screen;
    }

    /** The post_ID of each post row in the screen's list (big_frame), in order. */
    private static List<String> posts(Activity screen) {
        // Only rows whose JSONObject tag has post_ID are counted, so rows that are not posts are
        // left out.
        List<String> ids = new java.util.ArrayList<>();
        ViewGroup list = screen.findViewById(com.ixremex.lib.R.id.big_frame);
        for (int i = 0; i < list.getChildCount(); i++) {
            Object tag = list.getChildAt(i).getTag();
            if (tag instanceof org.json.JSONObject && ((org.json.JSONObject) tag).has("post_ID"))
                ids.add(((org.json.JSONObject) tag).optString("post_ID"));
        }
        return ids;
    }

    @Test
    public void theAppsOwnAccountDeletesAnotherUsersPostFromTheTimeline() throws Exception {
        // User 1 is inserted only when it is missing, since the StandIn instance is shared by all
        // tests of the class.
        if (standIn.query("SELECT id FROM users WHERE id = 1").isEmpty()) {
            ContentValues one = new ContentValues();
            one.put("id", 1);
            one.put("user_login", "bravivex");
            one.put("nickname", "Bravivex");
            standIn.insert("users", one);
        }
        // post() takes any column, so post_content is set here instead of an eventid or menuid.
        String postId = post(user("salmah", "Salmah"), "post_content", "Jualan kuih raya");
        // User "1" on the home timeline (its "new posts" refresh, message 346).
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("LOGIN_OK", true)
                .putString("user_id_1", "1").commit();
        standIn.pointApp(app).save_meta_data("profile", "logged", "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.mUpdateHandler.sendEmptyMessage(346);
        View[] row = new View[1];
        // The condition stores the found row in the array, so the row can be pressed after the
        // wait.
        AccountTest.until("the post's row shows", () -> (row[0] = row(main, postId)) != null);

        // The row's option dots offer user "1" Delete on another user's post; Yes confirms it.
        AccountTest.press(row[0].findViewById(com.ixremex.lib.R.id.menu_3dots_img));
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        // For user 1 viewing another user's post, item 2 of the option list is Delete.
        assertEquals("Delete", options.getListView().getAdapter().getItem(2));
        // Delete opens a confirmation dialog; its positive button deletes the post, and the test
        // waits until the posts row is gone.
        options.getListView().performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog sure = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(sure.isShowing());
        sure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AccountTest.until("the post is deleted", () -> standIn.query("SELECT post_ID FROM posts WHERE post_ID = ?", postId).isEmpty());
    }

    /** A post of the owner's with one more column set (its eventid or menuid, say), made now. */
    private static String post(String owner, String linkColumn, String id) {
        // The owner and the extra column are set, and the same post_title is used for every post.
        ContentValues row = new ContentValues();
        row.put("user_id", owner);
        row.put(linkColumn, id);
        row.put("post_title", "Sedap");
        // The time is formatted in the default zone that device() sets, as the current time.
        row.put("created", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        return String.valueOf(standIn.insert("posts", row));
    }

    /** Taps the like button of the post's row in the screen's timeline, and waits for the row to count it. */
    private static void like(Activity screen, String postId) throws Exception {
        // The array lets the wait's condition hand back the row it finds.
        View[] row = new View[1];
        AccountTest.until("the post's row shows", () -> (row[0] = row(screen, postId)) != null);
        TextView likes = row[0].findViewById(com.ixremex.lib.R.id.count_like);
        // The like must start at "0 likes" and become "1 likes" after a single press.
        assertEquals("0 likes", likes.getText().toString());
        AccountTest.press(row[0].findViewById(com.ixremex.lib.R.id.id_like));
        AccountTest.until("the like counts", () -> likes.getText().toString().equals("1 likes"));
    }

    /** The row of the post in the screen's list (big_frame), or null. */
    private static View row(Activity screen, String postId) {
        // Returns the first row whose tag's post_ID equals postId. optString returns "" for a tag
        // without post_ID, so such a row never matches.
        ViewGroup list = screen.findViewById(com.ixremex.lib.R.id.big_frame);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.getTag() instanceof org.json.JSONObject
                    && postId.equals(((org.json.JSONObject) row.getTag()).optString("post_ID")))
                return row;
        }
        return null;
    }

    /**
     * Runs the work the app queued, as WorkManager runs it (made by class name with the queued
     * input, started on a background executor): under Robolectric nothing schedules it.
     */
    private void runQueuedWork() throws Exception {
        // WorkManager's own database, from which each queued request's WorkSpec is read.
        WorkDatabase store = WorkManagerImpl.getInstance(app).getWorkDatabase();
        // WorkManager tags each request with its worker's class name, so this finds the queued
        // uploads.
        for (WorkInfo info : WorkManager.getInstance(app).getWorkInfosByTag(UploadImageWorker.class.getName()).get()) {
            // Only requests still ENQUEUED are run, so work that has already finished is not run a
            // second time.
            if (info.getState() != WorkInfo.State.ENQUEUED)
                continue;
            // A separate executor for each request; it serves as both the worker's background
            // executor and its task executor.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            try {
                // The WorkSpec is read on the executor thread and provides the queued input and
                // the worker's class name.
                WorkSpec spec = executor.submit(() -> store.workSpecDao().getWorkSpec(info.getId().toString())).get();
                WorkerParameters params = new WorkerParameters(info.getId(), spec.input, info.getTags(),
                        new WorkerParameters.RuntimeExtras(), 1, 0, executor, new WorkManagerTaskExecutor(executor),
                        WorkerFactory.getDefaultWorkerFactory(), null, null);
                // The worker is created by class name through the default factory, with the queued
                // input.
                ListenableWorker worker = WorkerFactory.getDefaultWorkerFactory()
                        .createWorkerWithDefaultFallback(app, spec.workerClassName, params);
                // Waits up to 60 seconds for startWork, and the result must be Success.
                assertTrue(worker.startWork().get(60, TimeUnit.SECONDS) instanceof ListenableWorker.Result.Success);
            } finally {
                // shutdownNow in finally stops the executor even when the wait or the assertion
                // fails.
                executor.shutdownNow();
            }
        }
    }

    /** A tap on a sprite of the profile's picture, as the renderer reports it (message 330). */
    private static void tap(String sprite) {
        // The texture's id carries the name of the tapped sprite; message 330 is what the renderer
        // posts for a tap.
        TextureObject texture = new TextureObject(0, 1f, 1f);
        texture.id = sprite;
        UserProfile.mRenderer.PostMessage(330, texture);
    }

    /** Whether the home timeline's row of the post shows, in its picture view, a picture of w x h. */
    private static boolean picture(Activity home, String postId, int w, int h) {
        // Finds the post's row by its tag's post_ID; the result is false when no row matches.
        ViewGroup list = home.findViewById(R.id.big_frame);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.getTag() instanceof org.json.JSONObject
                    && postId.equals(((org.json.JSONObject) row.getTag()).optString("post_ID"))) {
                android.widget.ImageView image = row.findViewById(com.ixremex.lib.R.id.news_image);
                android.graphics.drawable.Drawable d = image.getDrawable();
                // The picture must be shown and laid out with a height above zero, and its
                // drawable's intrinsic size must equal w by h.
                return image.isShown() && image.getHeight() > 0 && d != null
                        && d.getIntrinsicWidth() == w && d.getIntrinsicHeight() == h;
            }
        }
        return false;
    }
}
