/*
 * Drives the app's account screens under Robolectric against a StandIn server shared by the whole
 * class. A new user signs up and then signs in with the mailed password; a signed-in user opens
 * the settings hub and the EULA; and a picked picture goes through the cropper and the upload
 * service into the user's row. Each test builds the next screen from the intent the previous
 * screen started, then feeds it typed text, presses and results. It polls with until() because
 * replies come back on request threads. What the app sent is checked by reading the StandIn's rows
 * back with query().
 */
package bravivex.waktusolat.com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.StandIn;
import com.bravivex.lib.TextureObject;
import com.google.android.material.navigation.NavigationView;
import com.ixremex.lib.CropResizeActivity;
import com.ixremex.lib.UploadService;
import com.ixremex.lib.UserProfile;
import com.ixremex.lib.UserProfileActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

/**
 * Account jobs from the home screen against the server stand-in: sign up, sign in, the settings
 * hub and the EULA.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Started once before the first test and closed after the last, so every test talks to the
     * same server instance.
     */
    private static StandIn standIn;
    private Application app;

    @BeforeClass
    public static void startStandIn() throws Exception {
        standIn = StandIn.start();
    }

    @AfterClass
    public static void stopStandIn() {
        standIn.close();
    }

    /** Runs the main looper until cond holds: the app's replies arrive from request threads. */
    public static void until(String what, BooleanSupplier cond) throws InterruptedException {
        // Runs at most 500 rounds of a 20 ms sleep plus one main-looper pass, about ten seconds
        // plus the work done, before the last check fails with what as its message.
        for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(what, cond.getAsBoolean());
    }

    /** Presses a control as a user can: once it shows, laid out with a width and a height above zero. */
    public static void press(View control) throws InterruptedException {
        // A view without an id is named by its toString, so failure messages still say which
        // control it was.
        String name = control.getId() == View.NO_ID ? control.toString()
                : control.getResources().getResourceEntryName(control.getId());
        // A hidden or zero-size view is not pressed, as a user could not reach it.
        until(name + " shows with a size", () -> control.isShown() && control.getWidth() > 0 && control.getHeight() > 0);
        // performClick is true only when a click listener ran.
        assertTrue(name + " answers the press", control.performClick());
    }

    /** The home screen, its server settings pointed at the stand-in. */
    private MainActivity home() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StartTest.likeADevice(app);
        // A fixed +8 hour zone, the same 8 as GMT2 below, so the time offsets the app computes
        // match on every machine.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kuala_Lumpur"));
        // Location, city and offset are stored before the activity is built, so the home screen
        // reads them on its first start.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("LAT", "3.139").putString("LONG", "101.6869").putString("GMT2", "8")
                .putString("CITY", "Kuala Lumpur").putBoolean("RATED", true).commit();
        standIn.pointApp(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Drains the activities started during start-up, so later getNextStartedActivity calls see
        // only those the test triggers.
        while (shadowOf(main).getNextStartedActivity() != null) { }
        return main;
    }

    private static String text(Activity screen, int id) {
        // Casts the view to TextView; an id missing from the screen fails here with a
        // NullPointerException.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void newUserSignsUpThenSignsInWithTheMailedPassword() throws Exception {
        MainActivity main = home();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.set_profile, 0);
        ShadowLooper.idleMainLooper();
        Intent signUp = shadowOf(main).getNextStartedActivity();
        assertEquals(SignUpActivity.class.getName(), signUp.getComponent().getClassName());

        SignUpActivity screen = Robolectric.buildActivity(SignUpActivity.class, signUp).setup().get();
        View verify = screen.findViewById(com.ixremex.lib.R.id.verify_email);
        EditText id = screen.findViewById(com.ixremex.lib.R.id.user_id);
        id.setText("aminah@mail.example");
        // First press: an e-mail the server does not know switches the screen to asking for a
        // name.
        press(verify);
        until("an unknown e-mail starts the sign-up",
                () -> text(screen, com.ixremex.lib.R.id.email_label_id).equals("Sign-up, please enter your name:"));
        id.setText("Aminah");
        press(verify);
        // The second press turns the typed name into a lower-case login, left in the same field;
        // the third press creates the account.
        assertEquals("aminah", id.getText().toString());
        press(verify);
        until("the account is made", () -> text(screen, com.ixremex.lib.R.id.info_id).startsWith("An email with login details"));
        String userId = standIn.query("SELECT id FROM users WHERE user_login = 'aminah'").get(0);
        assertEquals(userId, PreferenceManager.getDefaultSharedPreferences(app).getString("user_id_1", ""));
        String mailed = standIn.query("SELECT body FROM outbox WHERE to_addr = 'aminah@mail.example'").get(0);
        // The password is the last space-separated word of the mailed body.
        String password = mailed.substring(mailed.lastIndexOf(' ') + 1);

        // A fresh screen from the same intent, now given a known e-mail, covers the sign-in path.
        SignUpActivity signIn = Robolectric.buildActivity(SignUpActivity.class, signUp).setup().get();
        ((EditText) signIn.findViewById(com.ixremex.lib.R.id.user_id)).setText("aminah@mail.example");
        press(signIn.findViewById(com.ixremex.lib.R.id.verify_email));
        View button = signIn.findViewById(R.id.sign_in_button);
        until("a known e-mail asks for the password", () -> button.getVisibility() == View.VISIBLE);
        press(signIn.findViewById(com.ixremex.lib.R.id.verify_email)); // now "Forget Password"
        until("recovery mails a reminder, and says so", () -> signIn.findViewById(com.ixremex.lib.R.id.info_id).isShown()
                && text(signIn, com.ixremex.lib.R.id.info_id).startsWith("An email has been sent"));
        EditText pass = signIn.findViewById(com.ixremex.lib.R.id.password_id);
        // Appending x makes a password that must be refused before the right one is tried on the
        // same screen.
        pass.setText(password + "x");
        press(button);
        until("a wrong password is refused", () -> "Login Failed!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(signIn.isFinishing());
        pass.setText(password);
        press(button);
        until("the right password signs in", signIn::isFinishing);
    }

    /** A signed-in user, as the sign-in leaves it; returns the user's id. */
    private String signedIn(String login) throws Exception {
        ContentValues user = new ContentValues();
        user.put("user_login", login);
        // The row carries only the login; insert's result becomes the id stored below.
        String userId = String.valueOf(standIn.insert("users", user));
        app = RuntimeEnvironment.getApplication();
        // The same login flag and user id the sign-in leaves, so screens start as they would for a
        // signed-in user.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("LOGIN_OK", true)
                .putString("user_id_1", userId).commit();
        standIn.pointApp(app).save_meta_data("profile", "logged", "1");
        return userId;
    }

    /** The settings hub as the home screen's "more" button opens it, once its list has loaded. */
    private static SettingActivity settingsHub(MainActivity main, String userId) throws Exception {
        main.findViewById(R.id.more_id).performClick();
        Intent hub = shadowOf(main).getNextStartedActivity();
        // The hub receives the signed-in id as its userid extra.
        assertEquals(userId, hub.getStringExtra("userid"));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, hub).setup().get();
        // The screen gets a location at the stored LAT and LONG directly, rather than from a
        // provider.
        settings.onLocationChanged(here());
        until("the settings list loads", () -> settings.findViewById(R.id.app_activated) != null);
        return settings;
    }

    private static Location here() {
        Location here = new Location("fused");
        here.setLatitude(3.139);
        here.setLongitude(101.6869);
        return here;
    }

    @Test
    public void settingsHubAndEulaComeFromTheStandIn() throws Exception {
        // The user is signed in before home(), so the home screen starts already signed in.
        String userId = signedIn("yusof");
        MainActivity main = home();
        SettingActivity settings = settingsHub(main, userId);
        // The stand-in answers unpaid: the ads removal stays off.
        assertFalse(((Switch) settings.findViewById(R.id.app_activated)).isChecked());
        // The -1 default tells a missing key apart from the 0 stored after the unpaid reply.
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("activate", -1));

        ContentValues eula = new ContentValues();
        // The EULA row is keyed by the app's package name.
        eula.put("appid", "bravivex.waktusolat.com");
        eula.put("subject", "Terms of use");
        eula.put("content", "Prayer times are computed for your location.");
        standIn.insert("eula", eula);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.eula_view, 0);
        ShadowLooper.idleMainLooper();
        EULAActivity screen = Robolectric.buildActivity(EULAActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        // Waiting for the content view gives the reply time to arrive before the subject is read.
        until("the EULA shows the stand-in's text", () -> screen.findViewById(R.id.id_content) != null);
        assertEquals("Terms of use", text(screen, R.id.id_subject));
    }

    @Test
    public void aProfilePictureUploadedOnANewInstallIsTheUsersPicture() throws Exception {
        String userId = signedIn("aishah");
        SettingActivity settings = settingsHub(home(), userId);
        settings.findViewById(R.id.id_my_profile).performClick();
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        profile.onLocationChanged(here());
        ShadowActivity shadow = shadowOf(profile);
        while (shadow.getNextStartedActivityForResult() != null) { } // the screens before it started
        // Profile picture, then the gallery sprite of the image-source menu (message 330).
        shadow.clickMenuItem(com.ixremex.lib.R.id.profile_img_profile);
        // A sprite whose id is gallery, as the image-source menu would send it, is posted straight
        // to the renderer.
        TextureObject gallery = new TextureObject(0, 1f, 1f);
        gallery.id = "gallery";
        UserProfile.mRenderer.PostMessage(330, gallery);
        until("the gallery opens", () -> shadow.peekNextStartedActivityForResult() != null);
        // A 40 by 40 PNG in the cache directory serves as the picked gallery image.
        File picked = new File(app.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The gallery's result carries the file's Uri as its data.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        until("the picture goes to the cropper", () -> shadow.peekNextStartedActivityForResult() != null);
        // The cropper leaves event_backgnd_crop.png.
        File cropped = new File(BravivexApplication.get_external_path(), "event_backgnd_crop.png");
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        CropResizeActivity cropper = Robolectric.buildActivity(CropResizeActivity.class, crop).setup().get();
        // Saves without cropping; the cropper then finishes with a result intent that goes back to
        // the profile.
        press(cropper.findViewById(com.ixremex.lib.R.id.button_save_nocrop));
        until("the cropper saves", cropper::isFinishing);
        shadow.receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());

        // Robolectric records started services without running them, so the upload is run by hand
        // with startCommand.
        Intent upload = shadowOf(app).getNextStartedService();
        Robolectric.buildService(UploadService.class, upload).create().startCommand(0, 1);
        // profile_url becomes non-empty once the upload has been handled.
        until("the upload reaches the stand-in",
                () -> !standIn.query("SELECT profile_url FROM users WHERE id = ?", userId).get(0).isEmpty());
        String url = standIn.query("SELECT profile_url FROM users WHERE id = ?", userId).get(0);
        // The bytes served at that URL must equal the cropped file, which shows the upload carried
        // the picture unchanged.
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(Files.readAllBytes(cropped.toPath()), in.readAllBytes());
        }
    }
}
