/*
 * Redraws each given widget id in turn: the bitmap is drawn, scaled to fit the widget height, and
 * set into new RemoteViews together with the tap action. An id whose bitmap comes out null, or
 * that runs out of memory while drawing, is skipped and keeps what it showed before.
 */
package bravivex.waktusolat.com;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

/**
 * The list-style prayer-time widget (layout appwidget_solatlist). Each widget is drawn by
 * WaktuSolatWidgetDraw with draw type 1 in the style PrayerAppWidgetConfigure2 saved under
 * "widget2_style_<id>", as UpdateService and UpdateWorker redraw it; a tap opens MainActivity.
 */
public class WaktuSolatList extends AppWidgetProvider
{
    private static final String TAG = "waktuSolatList";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        Log.d(TAG, "onUpdate: WaktuSolatList");
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        for (int widgetId : appWidgetIds) {
            // Widgets that were never configured have no saved style and are drawn with style 0.
            int style = sp.getInt("widget2_style_" + widgetId, 0);
            // 180 dp for style 6, 250 dp for the others, as in PrayerAppWidgetConfigure2.
            int maxheight = style == 6 ? 180 : 250;
            Bitmap bitmap = null;
            // OutOfMemoryError is caught so a large bitmap for one widget does not stop the loop;
            // the bitmap stays null and that widget is skipped below.
            try {
                bitmap = new WaktuSolatWidgetDraw(context, false).drawwidget(style, 1);
                if (bitmap != null)
                    bitmap = PrayerAppWidgetConfigure2.scaleDownBitmap(bitmap, maxheight, context);
            } catch (OutOfMemoryError e) {
                Log.i(TAG, "OutOfMemoryError:" + e.getMessage());
            }
            if (bitmap == null)
                continue;

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_solatlist);
            Intent intent = new Intent(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 and the same intent for each widget give all of them one shared
            // PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.solat_clock1, pendingIntent);
            // The layout's refresh button is hidden, so the tap on the image is the only action.
            views.setViewVisibility(R.id.id_refresh, View.GONE);
            views.setImageViewBitmap(R.id.solat_clock1, bitmap);
            appWidgetManager.updateAppWidget(widgetId, views);
        }
    }
}
