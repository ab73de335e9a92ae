/*
 * Binds UpdateServiceCore to this app's two widget kinds: it names the widget provider classes and
 * their layouts, supplies the broadcast action the core listens for as a manual refresh, and on
 * API 26 and later posts a low-priority foreground notification. For each redraw the core hands
 * over a finished bitmap and widget id, and the two set methods put that bitmap into the clock
 * image, attach a tap that opens MainActivity, hide the refresh view and push the views to
 * AppWidgetManager.
 */
package bravivex.waktusolat.com;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.ixremex.lib.UpdateServiceCore;

public class UpdateService extends UpdateServiceCore
{
	/**
	 * Returned by get_action_update, so the core adds it to its receiver filter; broadcasting it
	 * forces an immediate redraw.
	 */
	static final String ACTION_UPDATE = "bravivex.waktusolat.com.action.UPDATE"; 
    private static final String TAG = "updateService";

	/**
	 * Static, so shared across service instances; while a flag is false, its set method
	 * re-attaches the tap intent and hides the refresh view on every redraw.
	 */
	private static boolean widget1_intent_set =false;
	private static boolean widget2_intent_set =false;



    @Override
    public  void startForegroundInServer(Context c)
    {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
        {
            String id=getStringResourceByName(UpdateService.this,"default_notification_channel_id");

            CharSequence name;
            name =getStringResourceByName(UpdateService.this,"app_name");

            // Low importance with setOnlyAlertOnce keeps the persistent notification from sounding
            // on each update.
            int importance = NotificationManager.IMPORTANCE_LOW;

            NotificationChannel mChannel = null;
            mChannel = new NotificationChannel(id, name, importance);
            NotificationManager mNotificationManager =  (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(mChannel);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(UpdateService.this,id)
                    .setContentTitle("")
                    .setOnlyAlertOnce(true)
                    .setPriority(NotificationCompat.PRIORITY_LOW)
                    .setContentText("");

            startForeground(1, builder.build());
            Log.d(TAG, "startForeground");
            // Lets the core's onDestroy know it must call stopForeground.
            foreGroundstarted = true;
        }
    }

    /**
     * Looks a string up by name; any failure, such as a missing resource, yields an empty string
     * instead of throwing.
     */
    private String getStringResourceByName(Context c,String key) {
        String packageName = c.getPackageName();
        String str="";
        try {
            int resId = c.getResources().getIdentifier(key, "string", packageName);
            str= c.getString(resId);
        } catch (Exception e) {
        }
        return str;
    }

    @Override
	public ComponentName getWidgetComponent(Context c)
    {
        return new ComponentName(c, BraviVexWaktuSolatWidget.class);
    }

    @Override
    public ComponentName  getWidgetListComponent(Context c)
    {
        return new ComponentName(UpdateService.this, WaktuSolatList.class);
    }

    @Override
    public RemoteViews getWidgetProvider()
    {
        return new RemoteViews(getPackageName(), R.layout.appwidget_provider);
    }

    @Override
    public RemoteViews getWidgetListProvider()
    {
        return new RemoteViews(getPackageName(), R.layout.appwidget_solatlist);
    }




    /**
     * Broadcast PendingIntent aimed at this class with the given action; request code 0 with
     * FLAG_UPDATE_CURRENT means calls with the same action reuse one PendingIntent.
     */
    protected PendingIntent getPendingSelfIntent(Context context,String action) {
        // An explicit intent directed at the current class (the "self").
        Intent intent = new Intent(context, getClass());
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }


    @Override
	public void setWidgetIntent(Context c,RemoteViews widget_view,AppWidgetManager appm,Bitmap bm,int index)
    {
        Log.i(TAG,"setWidgetIntent:1 index:"+String.valueOf(index));

		if(widget1_intent_set==false){
			Intent clockIntent = new Intent(c, MainActivity.class);
			// NEW_TASK is needed because the activity is launched from a widget, not from an
			// activity; CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity instead of
			// stacking another.
			clockIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Log.i(TAG,"setWidgetIntent:2 index:"+String.valueOf(index));

			PendingIntent clockPendingIntent = PendingIntent.getActivity(this, 0,clockIntent,PendingIntent.FLAG_IMMUTABLE);

            Log.i(TAG,"setWidgetIntent:3");
			widget_view.setOnClickPendingIntent(R.id.solat_clock, clockPendingIntent);
			widget_view.setViewVisibility(R.id.id_refresh,View.GONE);
		}
		// The bitmap is set on every call, even when the tap intent is not, so each redraw shows
		// the current image.
		widget_view.setImageViewBitmap(R.id.solat_clock,bm);

        Log.i(TAG,"setWidgetIntent:4");
        // index is the app widget id passed in by the core, and this call replaces that widget's
        // whole view.
        appm.updateAppWidget(index, widget_view);
        Log.i(TAG, "setWidgetIntent:6");
	}

    @Override
    public void setWidgetListIntent(Context c,RemoteViews widget_view,AppWidgetManager appm,Bitmap bm,int index)
    {
        Log.i(TAG,"setWidgetIntent:2 index:"+String.valueOf(index));
        if(widget2_intent_set==false){
            Intent clockIntent = new Intent(UpdateService.this, MainActivity.class);
            clockIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent clockPendingIntent = PendingIntent.getActivity(this, 0,clockIntent,PendingIntent.FLAG_IMMUTABLE);

            widget_view.setOnClickPendingIntent(R.id.solat_clock1, clockPendingIntent);
            widget_view.setViewVisibility(R.id.id_refresh,View.GONE);
        }
        widget_view.setImageViewBitmap(R.id.solat_clock1,bm);
        appm.updateAppWidget(index, widget_view);

    }

    @Override
    public String get_action_update()
    {
        return ACTION_UPDATE;
    }
}
