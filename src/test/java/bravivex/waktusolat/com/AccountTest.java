package bravivex.waktusolat.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.location.Location;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.bravivex.lib.StandIn;
import com.google.android.material.navigation.NavigationView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;
import java.util.function.BooleanSupplier;

/**
 * Account jobs from the home screen against the server stand-in: sign up, sign in, the settings
 * hub and the EULA.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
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
    static void until(String what, BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(what, cond.getAsBoolean());
    }

    /** The home screen, its server settings pointed at the stand-in. */
    private MainActivity home() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StartTest.likeADevice(app);
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kuala_Lumpur"));
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("LAT", "3.139").putString("LONG", "101.6869").putString("GMT2", "8")
                .putString("CITY", "Kuala Lumpur").putBoolean("RATED", true).commit();
        standIn.pointApp(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        while (shadowOf(main).getNextStartedActivity() != null) { }
        return main;
    }

    private static String text(Activity screen, int id) {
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
        verify.performClick();
        until("an unknown e-mail starts the sign-up",
                () -> text(screen, com.ixremex.lib.R.id.email_label_id).equals("Sign-up, please enter your name:"));
        id.setText("Aminah");
        verify.performClick();
        assertEquals("aminah", id.getText().toString());
        verify.performClick();
        until("the account is made", () -> text(screen, com.ixremex.lib.R.id.info_id).startsWith("An email with login details"));
        String userId = standIn.query("SELECT id FROM users WHERE user_login = 'aminah'").get(0);
        assertEquals(userId, PreferenceManager.getDefaultSharedPreferences(app).getString("user_id_1", ""));
        String mailed = standIn.query("SELECT body FROM outbox WHERE to_addr = 'aminah@mail.example'").get(0);
        String password = mailed.substring(mailed.lastIndexOf(' ') + 1);

        SignUpActivity signIn = Robolectric.buildActivity(SignUpActivity.class, signUp).setup().get();
        ((EditText) signIn.findViewById(com.ixremex.lib.R.id.user_id)).setText("aminah@mail.example");
        signIn.findViewById(com.ixremex.lib.R.id.verify_email).performClick();
        View button = signIn.findViewById(R.id.sign_in_button);
        until("a known e-mail asks for the password", () -> button.getVisibility() == View.VISIBLE);
        EditText pass = signIn.findViewById(com.ixremex.lib.R.id.password_id);
        pass.setText(password + "x");
        button.performClick();
        until("a wrong password is refused", () -> "Login Failed!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(signIn.isFinishing());
        pass.setText(password);
        button.performClick();
        until("the right password signs in", signIn::isFinishing);
    }

    @Test
    public void settingsHubAndEulaComeFromTheStandIn() throws Exception {
        // A signed-in user, as the sign-in leaves it.
        ContentValues user = new ContentValues();
        user.put("user_login", "yusof");
        String userId = String.valueOf(standIn.insert("users", user));
        app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("LOGIN_OK", true)
                .putString("user_id_1", userId).commit();
        standIn.pointApp(app).save_meta_data("profile", "logged", "1");
        MainActivity main = home();
        main.findViewById(R.id.more_id).performClick();
        Intent hub = shadowOf(main).getNextStartedActivity();
        assertEquals(userId, hub.getStringExtra("userid"));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, hub).setup().get();
        Location here = new Location("fused");
        here.setLatitude(3.139);
        here.setLongitude(101.6869);
        settings.onLocationChanged(here);
        until("the settings list loads", () -> settings.findViewById(R.id.app_activated) != null);
        // The stand-in answers unpaid: the ads removal stays off.
        assertFalse(((Switch) settings.findViewById(R.id.app_activated)).isChecked());
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("activate", -1));

        ContentValues eula = new ContentValues();
        eula.put("appid", "bravivex.waktusolat.com");
        eula.put("subject", "Terms of use");
        eula.put("content", "Prayer times are computed for your location.");
        standIn.insert("eula", eula);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.eula_view, 0);
        ShadowLooper.idleMainLooper();
        EULAActivity screen = Robolectric.buildActivity(EULAActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        until("the EULA shows the stand-in's text", () -> screen.findViewById(R.id.id_content) != null);
        assertEquals("Terms of use", text(screen, R.id.id_subject));
    }
}
