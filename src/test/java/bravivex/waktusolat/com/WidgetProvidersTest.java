package bravivex.waktusolat.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The two home-screen widgets, updated the way the widget host does (APPWIDGET_UPDATE with ids),
 * and the clock widget's configure screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetProvidersTest {
    private Application app;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Each update inflates a fresh View, so the assertSame and assertNotSame checks below can
        // tell whether the provider updated the widget at all.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
    }

    /**
     * An explicit broadcast reaches its component only (Robolectric's sendBroadcast would also hand
     * it to the other provider, which filters the same action), so it goes to the manifest's
     * receiver of that class.
     */
    private void deliver(Intent intent) {
        // Only receivers of exactly the intent's component class get onReceive, so the intent must
        // name a component.
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(intent))
            if (receiver.getClass().getName().equals(intent.getComponent().getClassName()))
                receiver.onReceive(app, intent);
        // Work that onReceive posts to the main looper finishes here, before the caller reads the
        // widget's views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void hostUpdate(Class<?> provider, int id) {
        // The id is bound to the provider before the update, so the manager accepts the views for
        // it and getViewFor(id) returns them.
        widgets.bindAppWidgetId(id, new ComponentName(app, provider));
        deliver(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(new ComponentName(app, provider))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
    }

    private static void assertDrawn(View widget, int imageId) {
        ImageView face = widget.findViewById(imageId);
        assertNotNull("no view " + imageId + " in the widget layout", face);
        assertTrue(face.getDrawable() instanceof BitmapDrawable);
        assertTrue(((BitmapDrawable) face.getDrawable()).getBitmap().getHeight() > 0);
    }

    @Test
    public void clockWidgetDrawsItsFaceAndItsMinuteAlarmRedrawsIt() throws Exception {
        // Style 1 (list face): the default watch face (0) needs full-size dial artwork.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("widget_style_7", 1).commit();
        hostUpdate(BraviVexWaktuSolatWidget.class, 7);
        View first = widgets.getViewFor(7);
        assertDrawn(first, R.id.solat_clock);

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ScheduledAlarm minute = shadowOf(alarms).getNextScheduledAlarm();
        // The next redraw is expected one minute from now, within 5 s either way to absorb the
        // time the update took.
        assertEquals(System.currentTimeMillis() + 60000, minute.getTriggerAtMs(), 5000);
        // The alarm is fired by delivering the intent its PendingIntent holds, with no clock
        // advance.
        deliver(shadowOf(minute.operation).getSavedIntent());
        assertNotSame("the minute alarm did not redraw the widget", first, widgets.getViewFor(7));
        assertDrawn(widgets.getViewFor(7), R.id.solat_clock);
        assertNotNull("the minute alarm was not set again", shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void listWidgetDrawsItsListAndHidesRefresh() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("widget2_style_8", 1).commit();
        hostUpdate(WaktuSolatList.class, 8);
        View widget = widgets.getViewFor(8);
        assertDrawn(widget, R.id.solat_clock1);
        // The list widget hides its refresh control once drawn.
        assertEquals(View.GONE, widget.findViewById(R.id.id_refresh).getVisibility());
    }

    /** The configure screen started as the host starts it for widget id, Next pressed nexts times, Apply. */
    private Bitmap applyFromConfigureScreen(int id, int nexts) {
        // Bound first, as the host binds it before starting the configure screen, so Apply can
        // update this id.
        widgets.bindAppWidgetId(id, new ComponentName(app, BraviVexWaktuSolatWidget.class));
        Activity configure = Robolectric.buildActivity(PrayerAppWidgetConfigure.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(app, PrayerAppWidgetConfigure.class)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        for (int i = 0; i < nexts; i++)
            configure.findViewById(R.id.next_widget).performClick();
        configure.findViewById(R.id.apply_widget).performClick();
        // The host keeps a configured widget only when the screen finishes with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
        assertDrawn(widgets.getViewFor(id), R.id.solat_clock);
        // The face's bitmap after Apply, so callers can inspect its pixels.
        return ((BitmapDrawable) ((ImageView) widgets.getViewFor(id).findViewById(R.id.solat_clock)).getDrawable()).getBitmap();
    }

    /** Native graphics: the faces are really drawn, so what they show can be read from their pixels. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void style7ChosenInTheConfigureScreenIsDrawnOnTheWidget() {
        // The preview starts at style 5: Next twice is style 7 (the clock drawn from imp_images).
        Bitmap face = applyFromConfigureScreen(9, 2);
        // -1 marks a style that was never stored, so a missing write cannot pass as style 7.
        assertEquals(7, PreferenceManager.getDefaultSharedPreferences(app).getInt("widget_style_9", -1));
        // Style 7 writes today's prayer times in light yellow (0xffffffaf), a colour nothing else on it has.
        int timePixels = 0;
        for (int y = 0; y < face.getHeight(); y++)
            for (int x = 0; x < face.getWidth(); x++) {
                int c = face.getPixel(x, y);
                // 0xffffffaf has red and green 255 and blue 175. Blue between 140 and 210 admits
                // anti-aliased edges around 175 but shuts out white (blue 255). Alpha above 200
                // skips transparent background.
                if (c >>> 24 > 200 && Color.red(c) > 235 && Color.green(c) > 235 && Color.blue(c) > 140 && Color.blue(c) < 210)
                    timePixels++;
            }
        // More than 100 matching pixels, so a few stray edge pixels of another colour cannot pass.
        assertTrue("no prayer times on the style 7 face", timePixels > 100);
        // Another style, the one the screen opens on (5), applied at once, still draws its face.
        applyFromConfigureScreen(11, 0);
    }

    @Test
    public void aFaceThatCannotBeDrawnLeavesTheWidgetAsItWas() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("widget_style_10", 1).commit();
        hostUpdate(BraviVexWaktuSolatWidget.class, 10);
        View drawn = widgets.getViewFor(10);
        // Style 7 with a clock theme whose stored data cannot be read: the drawing fails.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("widget_style_10", 7)
                .putBoolean("clock_theme", true).commit();
        // Theme data that cannot be parsed makes the style 7 drawing fail on the next update.
        SolatApplication.getHelper(app).save_meta_data("clock_theme", "theme_data", "not a theme");
        deliver(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(new ComponentName(app, BraviVexWaktuSolatWidget.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {10}));
        // The same View instance means no updateAppWidget call reached id 10 after the failure.
        assertSame(drawn, widgets.getViewFor(10));
    }
}
