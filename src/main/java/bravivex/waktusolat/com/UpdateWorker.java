/*
 * Background worker that redraws the app's two kinds of home-screen widget as bitmaps and pushes
 * them through AppWidgetManager, supplying app-specific layouts, widget classes and scheduling to
 * the base worker it extends. doUpdate walks each placed clock widget, then each placed list
 * widget. For each one it reads a per-widget style from default shared preferences, draws a bitmap
 * with WaktuSolatWidgetDraw, scales it by screen density, and hands it to setWidgetIntent or
 * setWidgetListIntent, which attach a tap intent opening MainActivity and push the views.
 * Out-of-memory errors are caught per widget, so a failing widget does not stop the rest.
 */
package bravivex.waktusolat.com;

import android.app.ForegroundServiceStartNotAllowedException;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.ixremex.lib.UpdateWorkerCore;
import com.ixremex.lib.WaktuSolatWidgetDraw;

import java.util.concurrent.TimeUnit;

public class UpdateWorker extends UpdateWorkerCore {

    /**
     * Static, so shared by every worker instance in the process; each flag is read by one of the
     * two set methods to decide whether to attach the tap intent and hide the refresh view.
     */
    private static boolean widget1_intent_set = false;
    private static boolean widget2_intent_set = false;

    public UpdateWorker(Context aContext, WorkerParameters workerParams)
    {
        super(aContext,workerParams);
    }

    /**
     * Builds a new RemoteViews on each call, so each widget update starts from the layout and not
     * from views changed for an earlier widget.
     */
    public RemoteViews getWidgetProvider() {
        return new RemoteViews(this.mContext.getPackageName(), R.layout.appwidget_provider);
    }

    /**
     * Treats newHeight as a density-independent height and returns a bitmap scaled to that height
     * in pixels, keeping the source aspect ratio.
     */
    public Bitmap scaleDownBitmap(Bitmap photo, int newHeight, Context context) {

        final float densityMultiplier = context.getResources().getDisplayMetrics().density;
        int srcHeight = 0;
        int srcWidth = 0;

        if(photo != null) {
            srcHeight = photo.getHeight();
            srcWidth = photo.getWidth();
        }
        else
        {
            // With no bitmap, a blank transparent square newHeight on each side becomes the
            // source, so the result is a square of the scaled size.
            photo = Bitmap.createBitmap(newHeight, newHeight, Bitmap.Config.ARGB_8888);
            srcHeight= newHeight;
            srcWidth = newHeight;
        }

        // Example: density 2.0 and newHeight 250 give 500 pixels high; a 300 wide by 600 high
        // source then gives 500 * 300 / 600 = 250 wide.
        newHeight= (int) (newHeight * densityMultiplier);
        // The cast makes the multiply and divide run in double, so the ratio is not cut down by
        // integer division before it is applied.
        int newWidth = (int) ((double )newHeight * srcWidth / srcHeight);
        photo = Bitmap.createScaledBitmap(photo, newWidth, newHeight, true);


        return photo;
    }

    public RemoteViews getWidgetListProvider() {
        return new RemoteViews(this.mContext.getPackageName(), R.layout.appwidget_solatlist);
    }


    /**
     * Puts the drawn clock bitmap into the widget's image view and pushes the views to the given
     * widget id.
     */
    public void setWidgetIntent(Context mContext,RemoteViews remoteView,AppWidgetManager appWidgetManager,Bitmap bitmap,int mAppWidgetId) {

        Log.i(tag, "setWidgetIntent:1 index:" + mAppWidgetId);
        if(widget1_intent_set == false) {
            Intent intent = new Intent(mContext, MainActivity.class);

            // NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TOP with
            // SINGLE_TOP reuses a MainActivity already at the top instead of stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Log.i(tag, "setWidgetIntent:2 index:" + mAppWidgetId);
            // FLAG_IMMUTABLE is required on Android 12 and later; request code 0 with an equal
            // intent makes both set methods get matching PendingIntents.
            PendingIntent pendingIntent = PendingIntent.getActivity(this.mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);

            Log.i(tag, "setWidgetIntent:3");
            remoteView.setOnClickPendingIntent(R.id.solat_clock, pendingIntent);
            remoteView.setViewVisibility(R.id.id_refresh, View.GONE);



        }

        remoteView.setImageViewBitmap(R.id.solat_clock, bitmap);

        Log.i(tag, "setWidgetIntent:4");
        // updateAppWidget replaces the widget's whole view set with this RemoteViews, so the click
        // handler must be set on it before this call.
        appWidgetManager.updateAppWidget(mAppWidgetId, remoteView);
        Log.i(tag, "setWidgetIntent:6");
    }


    /**
     * Same steps as setWidgetIntent, applied to the list layout's solat_clock1 view and gated by
     * widget2_intent_set.
     */
    public void setWidgetListIntent(Context mContext,RemoteViews remoteView,AppWidgetManager appWidgetManager,Bitmap bitmap,int mAppWidgetId) {

        Log.i(tag, "setWidgetIntent:2 index:" + mAppWidgetId);

        if(widget2_intent_set == false) {
            Intent intent = new Intent(this.mContext, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this.mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            remoteView.setOnClickPendingIntent(R.id.solat_clock1, pendingIntent);
            remoteView.setViewVisibility(R.id.id_refresh, View.GONE);


        }


        remoteView.setImageViewBitmap(R.id.solat_clock1, bitmap);

        appWidgetManager.updateAppWidget(mAppWidgetId, remoteView);
    }

    @Override
    public void doUpdate()
    {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this.mContext);

        // An empty array simply skips the first loop.
        int[] mAppWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this.mContext, BraviVexWaktuSolatWidget.class));

        int i;

        Log.i(tag,"update....here length:" + mAppWidgetIds.length);

        SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(this.mContext);

        for (i = 0; i < mAppWidgetIds.length; i++){
            int widgetId = mAppWidgetIds[i];

            String bool_val = "widget_bool_"+widgetId;

            // The stored flag only affects logging; the widget is drawn either way.
            if(sp.getBoolean(bool_val,false) == false) {
                Log.i(tag,bool_val + "=false");
            }

            Log.i(tag,bool_val + "=true");

            RemoteViews remoteView = getWidgetProvider();

            // Style 0 is used for any widget with no saved style.
            int i_style = sp.getInt("widget_style_" + widgetId,0);

            Log.i(tag, "Update!widget_style_" + String.valueOf(widgetId) + "_draw_style_" + String.valueOf(i_style));
            Bitmap widgetbitmap = null;

            try {
                // If drawing throws, the bitmap stays null and this widget is skipped; if only
                // scaling throws, the unscaled drawing is pushed.
                widgetbitmap =new WaktuSolatWidgetDraw(this.mContext,false).drawwidget(i_style,0);
                widgetbitmap = scaleDownBitmap(widgetbitmap, 250,this.mContext);
            } catch (OutOfMemoryError err)
            {
                Log.i(tag,"OutOfMemoryError:" + err.getMessage());
            }

            if(widgetbitmap != null) {
                try {
                    Log.i(tag, "set widget intent!");
                    setWidgetIntent(this.mContext, remoteView, appWidgetManager, widgetbitmap, widgetId);
                    Log.i(tag, "set widget intent! done");
                } catch (OutOfMemoryError e) {
                    Log.i(tag, "OutOfMemoryError err:" + e.getMessage());
                } catch (Exception err) {
                    Log.i(tag, "Exception err:" + err.getMessage());
                }
            }

        }

        Log.i(tag, "update....here");
        // Second pass over list widgets, drawn with mode 1 where the clock pass uses 0.
        int[] mAppWidgetIds2 = appWidgetManager.getAppWidgetIds(new ComponentName(this.mContext, WaktuSolatList.class));

        Log.i(tag,"update....here...2 size:" + mAppWidgetIds2.length);

        int i2;
        for (i2 = 0; i2 < mAppWidgetIds2.length; i2++) {
            int widgetId2 = mAppWidgetIds2[i2];

            // The stored value is read but not used.
            sp.getBoolean("widget2_bool_" + String.valueOf(widgetId2), false);
            Log.i(tag, "update....here...3");
            RemoteViews remoteView2 = getWidgetListProvider();
            int i2_style =sp.getInt("widget2_style_" + String.valueOf(widgetId2),0);

            // Passed to scaleDownBitmap as the target height: 180 for style 6 and 250 for every
            // other style.
            int maxwidth = i2_style == 6 ? 180 : 250;
            Bitmap widgetbitmap2=null;
            try {
                 // Out-of-memory here is caught silently, with the same outcome as in the first
                 // pass: null skips the widget, and an unscaled drawing is still pushed.
                 widgetbitmap2 =new WaktuSolatWidgetDraw(this.mContext,false).drawwidget(i2_style,1);
                widgetbitmap2 = scaleDownBitmap(widgetbitmap2, maxwidth,this.mContext);
            } catch (OutOfMemoryError err)
            {

            }


            Log.i(tag, "update....here...5");


            try {
                if(widgetbitmap2 !=null)
                    setWidgetListIntent(this.mContext, remoteView2, appWidgetManager, widgetbitmap2, widgetId2);
            }
            catch (OutOfMemoryError e) {

            }
            catch (Exception err) {

            }


            Log.i(tag, "update....here...20");

        }
        Log.i(tag, "update....here...40");
    }

    @Override
    public int count_widget(Context ctx) {
        AppWidgetManager appWidgetManager2 = AppWidgetManager.getInstance(ctx);
        int[] mAppWidgetIds=appWidgetManager2.getAppWidgetIds(new ComponentName(ctx, BraviVexWaktuSolatWidget.class));
        int numWidgetsUpdate = 0;
        for (
                @SuppressWarnings("unused") int mAppWidgetId : mAppWidgetIds) {
            numWidgetsUpdate++;
        }
        return numWidgetsUpdate;
    }

    @Override
    public void startForegroundService(Context mContext,Intent service)
    {
        // From API 31, a refused foreground start is swallowed, so the service just does not run.
        // Below API 26 a plain startService is used.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S)
            {
                try {
                     mContext.startForegroundService(service);
                }
                catch(ForegroundServiceStartNotAllowedException ignored)
                {

                }

            }
            else
                mContext.startForegroundService(service);

        }else {
             mContext.startService(service);
        }
    }

    @Override
    public void reschedule()
    {
        Log.d(tag, "reschedule worker");
        // run another worker 15 minutes later
        OneTimeWorkRequest thisRequest = new OneTimeWorkRequest.Builder(UpdateWorker.class)
                .setInitialDelay(15, TimeUnit.MINUTES)
                .addTag("cleanup")
                .build();

        // The request runs once; the "cleanup" tag lets WorkManager find or cancel these requests
        // by tag.
        WorkManager.getInstance(this.mContext).enqueue(thisRequest);
    }

}
