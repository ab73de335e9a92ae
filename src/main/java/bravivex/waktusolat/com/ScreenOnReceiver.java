package bravivex.waktusolat.com;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Registered by MainActivity for ACTION_SCREEN_ON: when the screen comes back on, both widget
 * kinds (the clock and the list) are asked to redraw, so they do not show the time they had when
 * the screen went off.
 */
public class ScreenOnReceiver extends BroadcastReceiver
{
    private String tag = "screenOnReceiver";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.d(tag, "Action:" + intent.getAction());
        // Other actions can reach this receiver; only screen-on leads to a widget redraw.
        if (!Intent.ACTION_SCREEN_ON.equals(intent.getAction()))
            return;
        update(context, BraviVexWaktuSolatWidget.class);
        update(context, WaktuSolatList.class);
    }

    private void update(Context context, Class<?> provider)
    {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, provider));
        // When no widget of this kind is placed, nothing is broadcast, so the provider's onUpdate
        // never runs with an empty id list.
        if (ids == null || ids.length == 0)
            return;
        // The intent names the provider class, so only that provider gets ACTION_APPWIDGET_UPDATE
        // with its own ids.
        Intent update = new Intent(context, provider);
        update.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(update);
    }
}
