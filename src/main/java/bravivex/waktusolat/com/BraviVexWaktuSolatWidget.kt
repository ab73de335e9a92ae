/*
 * Draws each home-screen widget instance as a bitmap and re-arms a one-minute alarm every time it
 * updates. onUpdate renders every id it is given through updateWidget and then calls
 * scheduleNextMinuteUpdate. That method sets an exact alarm whose broadcast carries the standard
 * widget update action and all current ids of this provider, so the next update round covers every
 * placed widget. updateWidget reads per-widget settings from the default shared preferences, draws
 * and scales the picture, and pushes it in RemoteViews with a tap action that opens MainActivity.
 * startForegroundService picks the service start call by API level.
 */
package bravivex.waktusolat.com

import android.app.AlarmManager
import android.app.ForegroundServiceStartNotAllowedException
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.preference.PreferenceManager
import android.util.Log
import android.widget.RemoteViews
import com.ixremex.lib.AppWidgetProviderCore

class BraviVexWaktuSolatWidget : AppWidgetProviderCore() {
    /**
     * Only this instance's logs use this tag; the companion's static updateWidget cannot reach it,
     * so it repeats the same text as a literal.
     */
    val tag = "BraviVexWaktuSolatWidget"


    /**
     * The ids come from the system or from the alarm's extra. Each widget is drawn on its own, and
     * the next alarm is armed even when ids is empty.
     */
    override fun onUpdate(context: Context, manager: AppWidgetManager, ids: IntArray) {
        super.onUpdate(context, manager, ids)

        Log.d(tag, "onUpdate: BraviVexWaktuSolatWidget")

        // There may be multiple widgets active, so update all of them
        for (appWidgetId in ids) {
            updateWidget(context, manager, appWidgetId)
        }

        // Schedule the next update after 60 seconds
        scheduleNextMinuteUpdate(context)
    }

    /**
     * Below API 26 startForegroundService does not exist, so plain startService is used; from 26
     * to 30 it is called directly; only from 31 is the call wrapped.
     */
    override fun startForegroundService(context: Context, i : Intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 31, a background start can throw ForegroundServiceStartNotAllowedException.
            // Here it is caught and ignored, so the service simply does not start.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                try {
                    context.startForegroundService(i)
                }catch (e:  ForegroundServiceStartNotAllowedException){

                }
            }else{
                context.startForegroundService(i);
            }
        } else {
            context.startService(i);
        }
    }

    /**
     * Request code 0 and the same intent give the same PendingIntent on every call, so a new alarm
     * replaces the pending one rather than stacking. FLAG_UPDATE_CURRENT refreshes the ids extra
     * with the latest list.
     */
    private fun scheduleNextMinuteUpdate(context: Context) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        // Create an intent to trigger the widget update
        val intent = Intent(context, BraviVexWaktuSolatWidget::class.java)
        // The explicit component plus the standard update action make the broadcast arrive here as
        // a normal widget update.
        intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
        // AppWidgetProvider.onReceive calls onUpdate only for the ids the intent carries.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(context)
            .getAppWidgetIds(android.content.ComponentName(context, BraviVexWaktuSolatWidget::class.java)))
        // FLAG_IMMUTABLE is required for PendingIntents from API 31 and is accepted on earlier
        // versions.
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        // Schedule the next update after 60 seconds
        alarmManager.setExactAndAllowWhileIdle(
            AlarmManager.RTC_WAKEUP,
            System.currentTimeMillis() + 1000 * 60,
            pendingIntent)
    }

    /**
     * super runs first, so any update dispatch happens before the log line. A null action is
     * logged as "null".
     */
    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        Log.d(tag, "onReceive()" + intent.action)
    }


    companion object {
        /**
         * Keys are built from the widget id: widget 7 reads "widget_bool_7" and "widget_style_7".
         * A missing style falls back to 0.
         */
        fun updateWidget(context: Context, manager: AppWidgetManager,
                         widgetId: Int) {
            val widget_bool = "widget_bool_$widgetId"
            val appWidget_data= PreferenceManager.getDefaultSharedPreferences(context)
            val appWidget_data_bool= appWidget_data.getBoolean(widget_bool, false)
            if (!appWidget_data_bool)
            {
                Log.i("BraviVexWaktuSolatWidget", "$widget_bool=false")
            }
            Log.i("BraviVexWaktuSolatWidget", "$widget_bool=true")
            val packName: String = context.packageName
            val views = RemoteViews(packName, R.layout.appwidget_provider)

            var draw_style = appWidget_data.getInt("widget_style_$widgetId", 0)
            Log.i("BraviVexWaktuSolatWidget", "Update!widget_style_"+widgetId+"_draw_style_"+draw_style)

            var bitmap: Bitmap? = null
            // An OutOfMemoryError while drawing or scaling leaves bitmap null, so the update below
            // is skipped and the widget keeps its previous image.
            try {
                val drawAppWidget = WaktuSolatWidgetDraw(context, false)
                // The drawn bitmap goes through the core scaling helper before it is put into
                // RemoteViews, which are sent to the widget host process.
                bitmap = AppWidgetProviderCore.scaleDownBitmap(drawAppWidget.drawwidget(draw_style, 0), 250,context)
            }catch (e: OutOfMemoryError){

                Log.i("BraviVexWaktuSolatWidget", "OutOfMemoryError:"+e.message);
            }


            try {
                // A null bitmap means drawing failed. Then nothing is sent, not even the click
                // intent.
                if(bitmap!=null)
                {
                    Log.i("BraviVexWaktuSolatWidget", "set widget intent!");
                    // Create an Intent to launch MainActivity
                    val intent = Intent(context, MainActivity::class.java).apply {
                        // NEW_TASK is needed because the launch comes from outside an activity.
                        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front
                        // instead of stacking a new copy.
                        flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                    }

                    // Create a PendingIntent to be triggered when the user clicks the widget
                    val pendingIntent = PendingIntent.getActivity(
                        context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
                    Log.i("BraviVexWaktuSolatWidget", "setWidgetIntent:3");

                    // Set the bitmap to the ImageView in the widget layout
                    views.setImageViewBitmap(R.id.solat_clock, bitmap)
                    // The click target is the same view that shows the clock image, so tapping the
                    // picture opens the app.
                    views.setOnClickPendingIntent(R.id.solat_clock, pendingIntent);

                    // Update the widget
                    manager.updateAppWidget(widgetId, views)

                    Log.i("BraviVexWaktuSolatWidget", "set widget intent! done");
                }
            }catch (e: OutOfMemoryError){

                // Errors are logged rather than thrown, so a failure on one widget does not stop
                // the loop in onUpdate from updating the others.
                Log.i("BraviVexWaktuSolatWidget", "OutOfMemoryError err:"+e.message);
            }
            catch (e:Exception){
                Log.i("BraviVexWaktuSolatWidget", "Exception err:"+e.message);
            }
        }
    }
}
