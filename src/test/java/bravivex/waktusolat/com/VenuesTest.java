/*
 * Drives the venue screens against a StandIn instance that is started once for the whole class.
 * The home helper inserts a fresh user, stores the location and sign-in preferences, points the
 * app at StandIn and builds MainActivity. Each test then clicks through to FindActivity,
 * NearbyActivity, BookmarkActivity or CafeActivity and opens each started activity from the intent
 * the previous screen queued. It delivers positions by calling onLocationChanged directly and
 * polls with AccountTest.until while lists load. Rows are read from the direct children of
 * big_frame that carry a JSONObject tag.
 */
package bravivex.waktusolat.com;

import static bravivex.waktusolat.com.AccountTest.press;
import static bravivex.waktusolat.com.AccountTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bravivex.lib.StandIn;
import com.google.android.material.navigation.NavigationView;
import com.ixremex.lib.BookmarkActivity;
import com.ixremex.lib.CafeActivity;
import com.ixremex.lib.CheckinFragment;
import com.ixremex.lib.CreateEventActivity;
import com.ixremex.lib.FindActivity;
import com.ixremex.lib.ManageUserActivity;
import com.ixremex.lib.NearbyActivity;
import com.ixremex.lib.VenueDetailActivity;
import com.ixremex.lib.VenueOption;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

/**
 * Venue jobs from the home screen against the server stand-in: check-in and the nearby list,
 * bookmarks, the search and the venue page (follow, its share row and its events of the day).
 */
@RunWith(RobolectricTestRunner.class)
public class VenuesTest {
    /**
     * Shared by every test in the class. Rows inserted by one test stay for the tests that run
     * after it, which is why each test uses its own venue names and a unique login.
     */
    private static StandIn standIn;
    /**
     * Assigned in home. The at helper and the tests read preferences through it, so home must run
     * before any of them.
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

    /** The home screen of a signed-in user, the phone last seen at (lat, lng). */
    private MainActivity home(double lat, double lng) throws Exception {
        // The login is made unique with nanoTime because the users table persists across tests.
        // The new row's id becomes the user id stored under user_id_1.
        ContentValues user = new ContentValues();
        user.put("user_login", "user" + System.nanoTime());
        String userId = String.valueOf(standIn.insert("users", user));
        app = RuntimeEnvironment.getApplication();
        StartTest.likeADevice(app);
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kuala_Lumpur"));
        // Uses the same location keys as the other screen tests, adds RATED and LOGIN_OK as true,
        // and stores the new user's id. commit makes these visible before the activity is built.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("LAT", "3.139").putString("LONG", "101.6869").putString("GMT2", "8")
                .putString("CITY", "Kuala Lumpur").putBoolean("RATED", true)
                .putBoolean("LOGIN_OK", true).putString("user_id_1", userId).commit();
        // Points the app's server settings at StandIn, then stores profile/logged as "1" through
        // the returned object.
        standIn.pointApp(app).save_meta_data("profile", "logged", "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Drains every intent the home screen queued at startup, so later getNextStartedActivity
        // calls return only the ones caused by the test's own clicks. The empty loop ends when the
        // queue returns null.
        while (shadowOf(main).getNextStartedActivity() != null) { }
        at(lat, lng);
        return main;
    }

    /** Where the phone last was (the stored position the screens start from). */
    private void at(double lat, double lng) {
        // Stored as floats, so 101.6869 is kept only to float precision. The screens opened later
        // start from this pair.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putFloat("LAST_LAT3", (float) lat).putFloat("LAST_LNG3", (float) lng).commit();
    }

    private static Location fix(double lat, double lng) {
        // A Location carrying only a latitude and a longitude, passed straight to a screen's
        // onLocationChanged.
        Location here = new Location("fused");
        here.setLatitude(lat);
        here.setLongitude(lng);
        return here;
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Fails with both class names if the app started a different screen than the test expects,
        // before Robolectric builds it.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The list rows of a screen (views tagged with their JSON row), as the text of view id in each. */
    private static List<String> rows(Activity screen, int id) {
        // Every tagged row must contain a TextView with this id; otherwise the lookup throws
        // instead of skipping the row.
        List<String> out = new ArrayList<>();
        for (View row : rowViews(screen))
            out.add(((TextView) row.findViewById(id)).getText().toString());
        return out;
    }

    private static List<View> rowViews(Activity screen) {
        // Looks only at the direct children of big_frame. Headers and blank views without a
        // JSONObject tag are left out, so indexes here match the indexes in rows.
        ViewGroup list = screen.findViewById(com.ixremex.lib.R.id.big_frame);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i).getTag() instanceof JSONObject)
                out.add(list.getChildAt(i));
        return out;
    }

    private void venue(String name, double lat, double lng) {
        // Defaults to a mosque with an empty background URL.
        venue(name, lat, lng, "mosque", "");
    }

    private void venue(String name, double lat, double lng, String type, String background) {
        ContentValues v = new ContentValues();
        v.put("name", name);
        v.put("lat", lat);
        v.put("lng", lng);
        v.put("venue_type", type);
        v.put("backgnd_url", background);
        // Every venue made by this helper is PUBLIC. The owner's PRIVATE venue in the strip test
        // is inserted directly instead.
        v.put("public_status", "PUBLIC");
        standIn.insert("venues", v);
    }

    /** Home handler message 2000 -> VenueDetailActivity -> the check-in form, saved where the phone is. */
    private void checkIn(MainActivity main, String name, double lat, double lng) throws Exception {
        // The position is stored first so the check-in form saves the venue at this point.
        at(lat, lng);
        // Sends the home handler the message that starts VenueDetailActivity for a result, then
        // idles so the start is queued.
        main.mUpdateHandler.sendEmptyMessage(2000);
        ShadowLooper.idleMainLooper();
        VenueDetailActivity detail = open(VenueDetailActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent);
        ShadowLooper.idleMainLooper();
        // The check-in form is found by its fragment tag MyDF and filled through its wrapper view.
        CheckinFragment form = (CheckinFragment) detail.getSupportFragmentManager().findFragmentByTag("MyDF");
        ((EditText) form.wrapper.findViewById(com.ixremex.lib.R.id.venue_name)).setText(name);
        form.wrapper.findViewById(com.ixremex.lib.R.id.btn_save).performClick();
        // Polls until the detail screen finishes, which marks the save as done before the next
        // check-in or the list.
        until("the venue is saved", detail::isFinishing);
    }

    @Test
    public void theHomeStripShowsAnOwnersPrivateVenueWithMakePublicAndRemove() throws Exception {
        MainActivity main = home(3.139, 101.6869);
        ContentValues mine = new ContentValues();
        mine.put("name", "Surau Pejabat");
        mine.put("user_id", PreferenceManager.getDefaultSharedPreferences(app).getString("user_id_1", ""));
        mine.put("lat", 3.140);
        mine.put("lng", 101.687);
        mine.put("public_status", "PRIVATE");
        // user_id is the signed-in user's id, so the private venue belongs to this user, while
        // Masjid India below has no owner.
        standIn.insert("venues", mine);
        venue("Masjid India", 3.141, 101.697);
        // The strip loads only after a position arrives, so one is delivered through the private
        // callback.
        located(main, 3.139, 101.6869);
        View strip = main.getWindow().getDecorView();
        until("the strip shows both venues", () -> card(strip, "Surau Pejabat") != null && card(strip, "Masjid India") != null);
        // For both make-public and remove, the control is pressed on the owner's card, and the
        // same control must not be shown on the other venue's card.
        for (int id : new int[] {com.ixremex.lib.R.id.make_public_id, com.ixremex.lib.R.id.remove_id}) {
            press(card(strip, "Surau Pejabat").findViewById(id));
            assertTrue(!card(strip, "Masjid India").findViewById(id).isShown());
        }
    }

    /** A position fix, as the fused location client hands it to the home screen. */
    private static void located(MainActivity main, double lat, double lng) throws Exception {
        // getDeclaredMethod finds the method only if MainActivity itself declares it.
        // setAccessible lets the test call it even though it is not public.
        java.lang.reflect.Method located = MainActivity.class.getDeclaredMethod("onLocationChanged", Location.class);
        located.setAccessible(true);
        located.invoke(main, fix(lat, lng));
    }

    @Test
    public void aMessageInTheHomeFeedBringsTheSettingsCard() throws Exception {
        ContentValues message = new ContentValues();
        message.put("title", "Semak tarikh");
        // The returned key identifies the row, which is deleted again in the finally block.
        long idd = standIn.insert("messages", message);
        try {
            MainActivity main = home(3.139, 101.6869);
            located(main, 3.139, 101.6869);
            until("the settings card shows", () -> main.findViewById(R.id.date_time_setting) != null);
            press(main.findViewById(R.id.date_time_setting));
            // The date card starts the system date settings screen, checked by its intent action.
            assertEquals(android.provider.Settings.ACTION_DATE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
            press(main.findViewById(R.id.auto_play_quran_setting));
            // The auto-play card opens an alert dialog, checked by the title of the latest one
            // shown.
            assertEquals("Quran - Auto Play", shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        } finally {
            // Removes the message straight from StandIn's SQLite file, even when an assertion
            // failed, so later tests on the shared StandIn start without it.
            try (android.database.sqlite.SQLiteDatabase d = android.database.sqlite.SQLiteDatabase.openDatabase(
                    standIn.db.getPath(), null, android.database.sqlite.SQLiteDatabase.OPEN_READWRITE)) {
                d.delete("messages", "idd = ?", new String[] {String.valueOf(idd)});
            }
        }
    }

    /** The home strip's card (mycafe_grid5, tagged with its venue) of the venue by that name. */
    private static View card(View v, String name) {
        // Prunes the search: a subtree with no make_public_id control cannot contain a card, so
        // null is returned without walking it.
        if (v.findViewById(com.ixremex.lib.R.id.make_public_id) == null)
            return null;
        // A view matches when its JSONObject tag has a name field equal to name. optString gives
        // "" when the field is missing, so such a view is not a match.
        if (v.getTag() instanceof JSONObject && name.equals(((JSONObject) v.getTag()).optString("name")))
            return v;
        // Depth-first over the children; the first card found is returned.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = card(((ViewGroup) v).getChildAt(i), name);
            if (found != null)
                return found;
        }
        return null;
    }

    @Test
    public void venuesCheckedInAreListedNearestFirst() throws Exception {
        MainActivity main = home(5.40, 100.30);
        checkIn(main, "Masjid Kapitan Keling", 5.4170, 100.3380);
        checkIn(main, "Surau Ar-Rahman", 5.3800, 100.2800);
        // Their picture, as a venue page's upload would store it (the stand-in has no such upload, 132).
        File picture = new File(standIn.db.getParentFile(), "files/venue.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(60, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (android.database.sqlite.SQLiteDatabase d = android.database.sqlite.SQLiteDatabase.openDatabase(
                standIn.db.getPath(), null, android.database.sqlite.SQLiteDatabase.OPEN_READWRITE)) {
            // The UPDATE has no WHERE, so it sets url_link on every venue row, including both
            // venues just checked in.
            d.execSQL("UPDATE venues SET url_link = ?", new Object[] {standIn.base + "files/venue.png"});
        }
        // The user stands between them, nearer the surau.
        at(5.3900, 100.2950);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_nearby_venue, 0);
        ShadowLooper.idleMainLooper();
        NearbyActivity nearby = open(NearbyActivity.class, shadowOf(main).getNextStartedActivity());
        nearby.onLocationChanged(fix(5.3900, 100.2950));
        // Waits for at least two rows because venues inserted by earlier tests may also be listed.
        // Only the first two are compared.
        until("the nearby venues are listed", () -> rowViews(nearby).size() >= 2);
        assertEquals(Arrays.asList("Surau Ar-Rahman", "Masjid Kapitan Keling"),
                rows(nearby, com.ixremex.lib.R.id.tv_file_desc).subList(0, 2));
        // The nearest row shows the picture, cut round by the row at 200 px.
        android.widget.ImageView image = rowViews(nearby).get(0).findViewById(com.ixremex.lib.R.id.mosque_image);
        // The source image is 60x20, yet the drawable must report 200x200, which shows the row has
        // resized and cropped it.
        until("the venue's picture shows", () -> image.isShown() && image.getHeight() > 0 && image.getDrawable() != null
                && image.getDrawable().getIntrinsicWidth() == 200 && image.getDrawable().getIntrinsicHeight() == 200);
        // Its Venues tab lists them again.
        com.bravivex.lib.genericScroller list = list(nearby, "nearbypost");
        until("the list has loaded", () -> !list.bloading);
        press(nearby.findViewById(com.ixremex.lib.R.id.id_nearby_cafe));
        // After the tab press the list's type must become 31 and it must show at least two rows
        // again.
        until("the Venues tab lists the venues", () -> list.list_type == 31 && rowViews(nearby).size() >= 2);
    }

    @Test
    public void bookmarkingAVenuePutsItInBookmarksAndUnbookmarkingTakesItOut() throws Exception {
        // The venue is inserted before the home screen opens so that Find's nearby list can
        // include it.
        venue("Surau Al-Hidayah", 1.4927, 103.7414);
        MainActivity main = home(1.4927, 103.7414);
        main.findViewById(R.id.news_id).performClick();
        FindActivity find = open(FindActivity.class, shadowOf(main).getNextStartedActivity());
        find.onLocationChanged(fix(1.4927, 103.7414));
        until("the venues nearby are listed", () -> rows(find, com.ixremex.lib.R.id.venue_name).contains("Surau Al-Hidayah"));
        // The row is picked by the venue's position in rows, which walks the same children in the
        // same order as rowViews.
        Button mark = rowViews(find).get(rows(find, com.ixremex.lib.R.id.venue_name).indexOf("Surau Al-Hidayah"))
                .findViewById(com.ixremex.lib.R.id.bookmark_id);
        mark.performClick();
        // The button's text changes from +BOOKMARK to BOOKMARKED once the server call returns.
        until("the venue is bookmarked", () -> mark.getText().toString().equals("BOOKMARKED"));

        main.findViewById(R.id.masjid_id).performClick();
        BookmarkActivity marks = open(BookmarkActivity.class, shadowOf(main).getNextStartedActivity());
        marks.onLocationChanged(fix(1.4927, 103.7414));
        // The bookmark list must hold exactly this one venue, because the user is new.
        until("the bookmark is listed", () -> rows(marks, com.ixremex.lib.R.id.venue_name).equals(Arrays.asList("Surau Al-Hidayah")));
        com.bravivex.lib.genericScroller tabs = list(marks, "myBookmarkProfile");
        until("the list has loaded", () -> !tabs.bloading);
        press(marks.findViewById(com.ixremex.lib.R.id.id_timeline));
        // Pressing Timeline switches the same scroller to list type 57 and waits for it to finish
        // loading.
        until("the Timeline tab lists the timeline", () -> tabs.list_type == 57 && !tabs.bloading);

        // The button on the Find row is clicked again, which takes the bookmark back.
        mark.performClick();
        until("the bookmark is taken back", () -> mark.getText().toString().equals("+BOOKMARK"));
        main.findViewById(R.id.masjid_id).performClick();
        BookmarkActivity none = open(BookmarkActivity.class, shadowOf(main).getNextStartedActivity());
        none.onLocationChanged(fix(1.4927, 103.7414));
        // An empty bookmark list turns to the timeline of bookmarked or followed venues (57).
        com.bravivex.lib.genericScroller list = list(none, "myBookmarkProfile");
        // Waits until the scroller has switched to type 57 and finished loading. Only then is the
        // empty row list meaningful.
        until("both lists came back", () -> list.list_type == 57 && !list.bloading);
        assertTrue(rowViews(none).isEmpty());
    }

    private static com.bravivex.lib.genericScroller list(Activity screen, String field) throws Exception {
        // getDeclaredField looks only at fields declared on the screen's own runtime class.
        java.lang.reflect.Field f = screen.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return (com.bravivex.lib.genericScroller) f.get(screen);
    }

    @Test
    public void searchFindsAVenueByPartOfItsNameAndItsRowOpensTheVenuePage() throws Exception {
        // Two venues, so that the search has one to leave out.
        venue("Masjid Sultan Salahuddin Abdul Aziz", 3.0787, 101.5208);
        venue("Masjid Jamek", 3.1488, 101.6958);
        MainActivity main = home(3.0787, 101.5208);
        main.findViewById(R.id.news_id).performClick();
        FindActivity find = open(FindActivity.class, shadowOf(main).getNextStartedActivity());
        find.onLocationChanged(fix(3.0787, 101.5208));
        until("the venues nearby are listed", () -> rows(find, com.ixremex.lib.R.id.venue_name).contains("Masjid Jamek"));
        ((EditText) find.findViewById(com.ixremex.lib.R.id.edit_search)).setText("salahuddin");
        press(find.findViewById(com.ixremex.lib.R.id.id_search));
        until("the search finds the venue", () -> rows(find, com.ixremex.lib.R.id.venue_name)
                .equals(Arrays.asList("Masjid Sultan Salahuddin Abdul Aziz")));

        // The only row left after the search is the venue, and clicking it queues CafeActivity.
        rowViews(find).get(0).performClick();
        ShadowLooper.idleMainLooper();
        CafeActivity page = open(CafeActivity.class, shadowOf(find).getNextStartedActivity());
        page.onLocationChanged(fix(3.0787, 101.5208));
        // VenueOption.mRenderer is static and filled once the page loads, so it is polled until it
        // is non-null and names this venue.
        until("the venue page shows the venue", () -> VenueOption.mRenderer != null
                && "Masjid Sultan Salahuddin Abdul Aziz".equals(VenueOption.mRenderer.venue_name));
        // Its panel (bookmark, follow, members) sits in the page's list.
        assertTrue(page.findViewById(com.ixremex.lib.R.id.id_bookmark).isShown());

        // Find's People tab finds a signed-up user by name.
        ContentValues user = new ContentValues();
        user.put("user_login", "sitinur");
        user.put("nickname", "Siti Nurhaliza");
        standIn.insert("users", user);
        // The same search box is used under the People tab, this time matching part of the
        // nickname.
        press(find.findViewById(com.ixremex.lib.R.id.id_people));
        ((EditText) find.findViewById(com.ixremex.lib.R.id.edit_search)).setText("nurhaliza");
        press(find.findViewById(com.ixremex.lib.R.id.id_search));
        until("People finds the user", () -> rows(find, com.ixremex.lib.R.id.tv_displayname)
                .equals(Arrays.asList("Siti Nurhaliza")));
    }

    /** Find -> the venue's row -> its page, once the page has loaded (the venue and its first list). */
    private CafeActivity venuePage(MainActivity main, String name, double lat, double lng) throws Exception {
        // The news_id button opens FindActivity; open checks this before building it.
        main.findViewById(R.id.news_id).performClick();
        FindActivity find = open(FindActivity.class, shadowOf(main).getNextStartedActivity());
        find.onLocationChanged(fix(lat, lng));
        until("the venues nearby are listed", () -> rows(find, com.ixremex.lib.R.id.venue_name).contains(name));
        rowViews(find).get(rows(find, com.ixremex.lib.R.id.venue_name).indexOf(name)).performClick();
        ShadowLooper.idleMainLooper();
        CafeActivity page = open(CafeActivity.class, shadowOf(find).getNextStartedActivity());
        page.onLocationChanged(fix(lat, lng));
        // The page's cafeprofile scroller is loaded once data_loaded is true and bloading is
        // false. Callers can read the page straight away.
        com.bravivex.lib.genericScroller venue = list(page, "cafeprofile");
        until("the venue page has loaded", () -> venue.data_loaded && !venue.bloading);
        return page;
    }

    private static boolean shown(Activity screen, int id) {
        // Returns false when the view is absent instead of throwing.
        View v = screen.findViewById(id);
        return v != null && v.isShown();
    }

    /** The event cards of a venue page, as the event name each carries ("" for a blank card). */
    private static List<String> cards(Activity page) {
        ViewGroup list = page.findViewById(com.ixremex.lib.R.id.big_frame);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            // A child counts as an event card when it contains back_img. It contributes its tagged
            // event_name, or "" when it has no JSONObject tag.
            if (card.findViewById(com.ixremex.lib.R.id.back_img) != null)
                out.add(card.getTag() instanceof JSONObject ? ((JSONObject) card.getTag()).optString("event_name") : "");
        }
        return out;
    }

    @Test
    public void anEventMadeFromTheShareRowShowsOnItsDayToAFollower() throws Exception {
        // Written next to the database so the venue's background URL below can be served.
        File hall = new File(standIn.db.getParentFile(), "files/hall.png");
        try (FileOutputStream out = new FileOutputStream(hall)) {
            Bitmap.createBitmap(60, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        venue("Masjid Muhammadi", 6.1307, 102.2386, "mosque", standIn.base + "files/hall.png");
        MainActivity main = home(6.1307, 102.2386);
        CafeActivity page = venuePage(main, "Masjid Muhammadi", 6.1307, 102.2386);
        // Following the venue makes the share row appear, which the next line waits for.
        press(page.findViewById(com.ixremex.lib.R.id.id_follow));
        until("following shows the share row", () -> shown(page, com.ixremex.lib.R.id.id_share_event));
        press(page.findViewById(com.ixremex.lib.R.id.id_share_event));
        ShadowLooper.idleMainLooper();
        CreateEventActivity form = open(CreateEventActivity.class, shadowOf(page).getNextStartedActivity());
        ((EditText) form.findViewById(com.ixremex.lib.R.id.id_event_name)).setText("Ceramah Perdana");
        // The date is moved one month ahead of today and then set to day 1, so it is the first day
        // of the next month. Calendar.add clamps the day of month, but day 1 is set afterwards
        // anyway.
        Calendar first = Calendar.getInstance();
        first.add(Calendar.MONTH, 1);
        press(form.findViewById(com.ixremex.lib.R.id.id_pick_start_date));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based in both DatePickerDialog and Calendar.MONTH, so it is passed
        // across unchanged.
        date.updateDate(first.get(Calendar.YEAR), first.get(Calendar.MONTH), 1);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        press(form.findViewById(com.ixremex.lib.R.id.id_pick_start_time));
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(20, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The speaker button starts ManageUserActivity for a result. Only the intent is checked;
        // that screen is never opened.
        press(form.findViewById(com.ixremex.lib.R.id.speaker_id));
        assertEquals(ManageUserActivity.class.getName(),
                shadowOf(form).getNextStartedActivityForResult().intent.getComponent().getClassName());
        form.findViewById(com.ixremex.lib.R.id.btn_save).performClick();
        until("the event is saved", form::isFinishing);
        // %tY is the year and %<tm the two-digit month of the same Calendar, so month 4 gives
        // year-04-01 20:30:00. This is the only start_date stored for the name.
        assertEquals(Arrays.asList(String.format("%tY-%<tm-01 20:30:00", first)),
                standIn.query("SELECT start_date FROM events WHERE event_name = ?", "Ceramah Perdana"));

        // Opened again, the page gives its follower the share row; today's list lacks the event.
        CafeActivity again = venuePage(main, "Masjid Muhammadi", 6.1307, 102.2386);
        assertTrue(shown(again, com.ixremex.lib.R.id.id_share_event));
        // Today's list has no cards, because the event falls in the next month.
        assertEquals(Collections.emptyList(), cards(again));
        // The month bar's "next" (its month name beside it) goes to the 1st of the next month.
        press(((View) again.findViewById(com.ixremex.lib.R.id.id_month).getParent()).findViewById(com.ixremex.lib.R.id.next));
        until("the 1st of next month shows the event", () -> cards(again).equals(Arrays.asList("Ceramah Perdana")));
        // The event card is as wide as the screen, so its Share and More show on it.
        View card = ((View) again.findViewById(com.ixremex.lib.R.id.back_img).getParent());
        while (card.getParent() != again.findViewById(com.ixremex.lib.R.id.big_frame)) card = (View) card.getParent();
        // A final copy of card, so the lambda below can use it.
        View cardView = card;
        until("the card is laid out", () -> cardView.getWidth() > 0);
        assertTrue(card.getWidth() + " px", card.getWidth() <= again.getWindow().getDecorView().getWidth());

        // Its Home lists the venue's posts; a post row's comments button opens the post.
        ContentValues post = new ContentValues();
        post.put("user_id", PreferenceManager.getDefaultSharedPreferences(app).getString("user_id_1", ""));
        // The query returns a list of values; the first is this venue's venueid.
        post.put("venueid", standIn.query("SELECT venueid FROM venues WHERE name = ?", "Masjid Muhammadi").get(0));
        post.put("post_title", "Jadual kuliah");
        post.put("created", "2026-12-01 10:00:00");
        long postId = standIn.insert("posts", post);
        com.bravivex.lib.genericScroller venue = list(again, "cafeprofile");
        // Waits for the day's list to finish loading before switching to the Home tab.
        until("the day's list has loaded", () -> !venue.bloading);
        press(again.findViewById(com.ixremex.lib.R.id.id_home));
        ViewGroup frame = again.findViewById(com.ixremex.lib.R.id.big_frame);
        // Home must show exactly two children: a header at index 0 and this post's row at index 1.
        until("the venue's post is listed under its header", () -> frame.getChildCount() == 2 && "Jadual kuliah".equals(
                ((TextView) frame.getChildAt(1).findViewById(com.ixremex.lib.R.id.caption_id)).getText().toString()));
        press(frame.getChildAt(1).findViewById(com.ixremex.lib.R.id.count_comment));
        // getIntExtra returns 0 when post_ID is missing. The int is widened to long to compare it
        // with the inserted row id.
        assertEquals(postId, shadowOf(again).getNextStartedActivity().getIntExtra("post_ID", 0));
    }

    @Test
    public void followingARestaurantShowsItsShareRow() throws Exception {
        // A restaurant, not a mosque, so its page differs.
        venue("Restoran Hajjah Mona", 2.1960, 102.2480, "restaurant", "");
        MainActivity main = home(2.1960, 102.2480);
        CafeActivity page = venuePage(main, "Restoran Hajjah Mona", 2.1960, 102.2480);
        press(page.findViewById(com.ixremex.lib.R.id.id_follow));
        // For this venue type the share row must include the menu control.
        until("following shows the share row, with its menu", () -> shown(page, com.ixremex.lib.R.id.id_share_menu));
    }
}
