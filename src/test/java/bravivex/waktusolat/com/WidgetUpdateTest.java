/*
 * Runs the two widget refreshers under Robolectric and reads back what they leave on the shadow
 * widget manager. Tests that need widgets call placeWidgets, which stores list-face styles and
 * binds a clock widget and a list widget. Then either UpdateService is created and started, or
 * UpdateWorker is built through the default worker factory and run to completion. assertDrawn
 * checks each drawn view, and a redraw shows as a new view object. The worker test also counts
 * work tagged "cleanup" before and after the run.
 */
package bravivex.waktusolat.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The widget refreshers: UpdateService (foreground, redrawing on the time tick) and UpdateWorker
 * (run as WorkManager runs it, queuing its next run), each drawing the clock and the list widget.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetUpdateTest {
    private Application app;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Every update builds fresh views, so assertNotSame can tell a redraw from a view left in
        // place.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
    }

    /** A clock widget (7) and a list widget (8) on the home screen, list faces (style 1). */
    private void placeWidgets() {
        // The style keys end with the widget id they belong to, so these two settings match the
        // ids bound below.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt("widget_style_7", 1).putInt("widget2_style_8", 1).commit();
        // Without these bindings no widget is placed, and the service stops itself, as
        // updateServiceWithNoWidgetPlacedStopsItself checks.
        widgets.bindAppWidgetId(7, new ComponentName(app, BraviVexWaktuSolatWidget.class));
        widgets.bindAppWidgetId(8, new ComponentName(app, WaktuSolatList.class));
    }

    /**
     * A face counts as drawn when its ImageView holds a bitmap of nonzero height, and the refresh
     * button must be hidden too.
     */
    private static void assertDrawn(View widget, int imageId) {
        ImageView face = widget.findViewById(imageId);
        assertTrue(face.getDrawable() instanceof BitmapDrawable);
        assertTrue(((BitmapDrawable) face.getDrawable()).getBitmap().getHeight() > 0);
        assertEquals(View.GONE, widget.findViewById(R.id.id_refresh).getVisibility());
    }

    @Test
    public void updateServiceDrawsBothWidgetsInTheForegroundAndRedrawsOnTheTimeTick() {
        placeWidgets();
        ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class,
                new Intent(app, UpdateService.class)).create().startCommand(0, 1);
        // Runs what the start posted to the main thread before the views are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        View clock = widgets.getViewFor(7);
        assertDrawn(clock, R.id.solat_clock);
        assertDrawn(widgets.getViewFor(8), R.id.solat_clock1);
        // With widgets to draw, the service keeps running, unlike the empty case below.
        assertFalse(shadowOf(service.get()).isStoppedBySelf());

        // Only a receiver registered at run time can get the time tick, so a new clock view means
        // the running service redrew it.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame("the time tick did not redraw the clock", clock, widgets.getViewFor(7));
        assertDrawn(widgets.getViewFor(7), R.id.solat_clock);

        // Destroying the service must also end its foreground state.
        service.destroy();
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }

    @Test
    public void updateServiceWithNoWidgetPlacedStopsItself() {
        ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class,
                new Intent(app, UpdateService.class)).create().startCommand(0, 1);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void updateWorkerDrawsBothWidgetsAndQueuesItsNextRun() throws Exception {
        placeWidgets();
        // Counted first because cleanup work may already be queued; the check at the end needs
        // exactly one more.
        int queued = WorkManager.getInstance(app).getWorkInfosByTag("cleanup").get(30, TimeUnit.SECONDS).size();
        // The one thread serves as both executors in the parameters and is shut down in finally,
        // so it never outlives the test.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.<String>emptyList(),
                    new WorkerParameters.RuntimeExtras(), 1, 0, executor, new WorkManagerTaskExecutor(executor),
                    WorkerFactory.getDefaultWorkerFactory(), null, null);
            // The default factory builds UpdateWorker by reflection from its class name, with the
            // hand-made parameters.
            ListenableWorker worker = WorkerFactory.getDefaultWorkerFactory()
                    .createWorkerWithDefaultFallback(app, UpdateWorker.class.getName(), params);
            // startWork returns a future, so this waits up to 60 s for the worker's result, which
            // must be success.
            assertEquals(ListenableWorker.Result.success(), worker.startWork().get(60, TimeUnit.SECONDS));
        } finally {
            executor.shutdownNow();
        }
        // Runs any view updates the worker posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertDrawn(widgets.getViewFor(7), R.id.solat_clock);
        assertDrawn(widgets.getViewFor(8), R.id.solat_clock1);

        List<WorkInfo> next = WorkManager.getInstance(app).getWorkInfosByTag("cleanup").get(30, TimeUnit.SECONDS);
        // The run adds one cleanup request, its next run, and at least one such request is still
        // waiting.
        assertEquals(queued + 1, next.size());
        assertTrue(next.stream().anyMatch(w -> w.getState() == WorkInfo.State.ENQUEUED));
    }
}
