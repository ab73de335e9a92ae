/*
 * Runs a started Service that keeps the app's home-screen widgets redrawn. onCreate registers one
 * receiver for the minute tick, time and time-zone changes, screen on and off, and a refresh
 * action chosen by the subclass; each of these except screen off leads to update, which draws
 * every placed widget with WaktuSolatWidgetDraw, scales the bitmap and passes it to the subclass's
 * set methods. Subclasses override the component, layout, set and action methods, whose defaults
 * return null or empty or do nothing. The service stops itself when a pass updates no widget or
 * after five screen-off readings.
 */
package com.ixremex.lib;

import android.app.ActivityManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.widget.RemoteViews;

public class UpdateServiceCore extends Service
{
    private static final String TAG = "updateServiceCore";
	/**
	 * Tracks the last screen on or off broadcast seen by the receiver.
	 */
	public  boolean screenOff=false;
	/**
	 * Makes only the first start honour the draw extra; onStartCommand sets it and onDestroy
	 * clears it.
	 */
	public  boolean isRunning=false;
    /**
     * Counts screen-off readings; reaching 5 stops the service, and a screen-on broadcast resets
     * it to 0.
     */
    private int off_counter=0;
    /**
     * Set by a subclass once it has called startForeground, so onDestroy only calls stopForeground
     * when there is something to stop.
     */
    public  boolean  foreGroundstarted = false;

    public boolean isScreenOn() {
        boolean onscreen=true;

        // On API 20 and later the screen counts as on if any display reports ON or UNKNOWN; with
        // no display at all it counts as off.
        if (Build.VERSION.SDK_INT >= 20) {
            DisplayManager dm = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
            boolean screenOn = false;
            for (Display display : dm.getDisplays()) {
                if (display.getState() == Display.STATE_ON) {
                    screenOn = true;
                    break;
                }
                if(display.getState() == Display.STATE_UNKNOWN) {
                    screenOn = true;
                    break;
                }
            }
            if(screenOn==false){
                onscreen= false;
            }
        }
        else
        {

            if (Build.VERSION.SDK_INT >= 16) {

                // On API 16 to 19 this tests whether the app's own process is in the foreground,
                // not the display, so it returns false whenever the app is in the background even
                // with the screen lit.
                ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();
                ActivityManager.getMyMemoryState(myProcess);
                boolean isInBackground = myProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;

                if (isInBackground)
                    onscreen=false;
            }
            else
            {
                // Below API 16 the PowerManager's screen state is used directly.
                PowerManager pm =(PowerManager) getSystemService(Context.POWER_SERVICE);
                boolean isScreenOn = pm.isScreenOn();

                if (isScreenOn == false) {
                    onscreen=false;
                }
            }
        }
        return  onscreen;
    }



	public  IntentFilter sIntentFilter;
	private final BroadcastReceiver mTimeChangedReceiver = new BroadcastReceiver() {

        @Override
		public void onReceive(Context context, Intent intent) {

            String action=intent.getAction();
            Log.i(TAG,action);

            if(action.equals(Intent.ACTION_SCREEN_OFF))
            {
                screenOff =  true;
                Log.i(TAG,"Screen off=true");

                // Counted here only when running in the foreground, on top of the counts taken at
                // each later broadcast that finds the screen off.
                if(foreGroundstarted) {
                    off_counter++;
                }
            }
			else
            if(action.equals(Intent.ACTION_SCREEN_ON))
            {
                screenOff =  false;
                off_counter = 0;

                // Redraws straight away; since SCREEN_ON is also listed in the check below, a
                // screen-on broadcast runs update twice.
                update(context);

                Log.i(TAG, "Screen Off=false");
            }

            if(action.equals(Intent.ACTION_TIME_CHANGED) ||
                    action.equals(Intent.ACTION_TIMEZONE_CHANGED) ||
                    action.equals(get_action_update()) ||
                    action.equals(Intent.ACTION_TIME_TICK) ||
                    action.equals(Intent.ACTION_SCREEN_ON)   )
            {
                try
                {

                    // Example: after a counted screen off (1), ticks that find the screen off
                    // raise the counter to 2, 3, 4 and 5; at 5 it resets to 0 and stopSelf is
                    // requested.
                    boolean screenOn = isScreenOn();
                    if(screenOn == false)
                    {
                        off_counter++;
                        if(off_counter >= 5) {
                            off_counter = 0;
                            Log.d(TAG,"Screen off=true:stopSelf");
                            // stopSelf only requests the stop, so the update below still runs for
                            // this broadcast.
                            stopSelf();
                        }
                    }


                    Log.i(TAG, "Widget mTimeChangedReceiver off_counter:" + String.valueOf(off_counter));
                    Log.i(TAG, "updated!");
                    update(context);
                }
                catch (Exception e)
                {
                    Log.d(TAG,"erro:"+e.getMessage());
                }
            }
            Log.i(TAG,"done:"+action);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {

		// Started-only service; binding is not supported.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
        sIntentFilter = new IntentFilter();
        sIntentFilter.addAction(Intent.ACTION_TIME_TICK);
        sIntentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        sIntentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        sIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        sIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
        // The subclass's refresh action joins the same filter, so one receiver handles every
        // trigger.
        sIntentFilter.addAction(get_action_update());
        Log.i(TAG, "Service Created! Register mTimeChangedReceiver");
        registerReceiver(mTimeChangedReceiver, sIntentFilter);


        // On API 26 and later the subclass hook can put the service in the foreground as soon as
        // it is created; the base version does nothing.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
			startForegroundInServer(UpdateServiceCore.this);
	}


    public void startForegroundInServer(Context c) {
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
        Log.i(TAG, "unregister mTimeChangedReceiver");
		unregisterReceiver(mTimeChangedReceiver);




        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
        {
            Log.d(TAG,"stopForeground");

            if(foreGroundstarted==true) {

                stopForeground(true);

                Log.d(TAG, "real stopForeground");
            }
        }

		isRunning=false;
        Log.i(TAG,"Service destroyed!");

	}


    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        super.onStartCommand(intent, flags, startId);

        try {
            Log.i(TAG, "Widget Start UpdateService");
            // A null intent, as delivered when the system restarts a sticky service, causes no
            // redraw; the next broadcast does it.
            if (intent != null) {
                Log.i(TAG, "intent != null isRunning:"+String.valueOf(isRunning));
                if (isRunning == false) {
                    isRunning = true;
                    // Only the first start reads the draw extra, defaulting to true; passing false
                    // starts the service without drawing, while every later start redraws.
                    boolean b = intent.getBooleanExtra("draw", true);
                    Log.i(TAG, "intent != null isRunning:"+String.valueOf(isRunning)+" draw:"+String.valueOf(b));
                    if (b) {
                        update(getApplicationContext());
                    }
                } else {
                    update(getApplicationContext());
                }
            }
        }
        catch (Exception e){
            Log.i(TAG,"OnStart();"+e.getMessage());
        }

        // START_STICKY asks the system to recreate the service after it is killed, with a null
        // intent.
        return START_STICKY;
    }


    /**
     * Default returns null; subclasses must supply the layouts and components for update to find
     * and draw widgets.
     */
    public RemoteViews getWidgetProvider()
    {
        return null;
    }

    public RemoteViews getWidgetListProvider()
    {
        return null;
    }

    public ComponentName getWidgetComponent(Context c)
    {
        return null;
    }

    public ComponentName getWidgetListComponent(Context c)
    {
        return null;
    }

	private void update(Context context) {

        // First pass: the clock widgets, each drawn in the style stored under widget_style_<id>
        // (default 0) and mode 0.
        ComponentName widget1Component =  getWidgetComponent(UpdateServiceCore.this);
        AppWidgetManager manager =AppWidgetManager.getInstance(UpdateServiceCore.this);
        int[] widget1Ids = manager.getAppWidgetIds(widget1Component);

        Log.i(TAG, "update....here length:" + String.valueOf(widget1Ids.length));

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

		int count=0;
		for(int widgetId:widget1Ids)
        {
            String bool_key="widget_bool_" + widgetId;
            // The show flag only affects logging; every widget is drawn whatever its value.
            boolean widget_show =pref.getBoolean(bool_key, false);

            if(widget_show==false)
            {
                Log.i(TAG, bool_key + "=false");
            }
            Log.i(TAG, bool_key+"=true");

            RemoteViews    widget_views = getWidgetProvider();
            int draw_style =pref.getInt("widget_style_" + widgetId, 0);

            Log.i(TAG, "Update!widget_style_"+String.valueOf(widgetId)+"_draw_style_"+String.valueOf(draw_style));


            Bitmap bitmap=null;
            try
            {
                WaktuSolatWidgetDraw draw = new WaktuSolatWidgetDraw(getApplicationContext(),false);
                bitmap =draw.drawwidget(draw_style, 0);
                // Scaled to 250 density-independent pixels tall, keeping the aspect ratio.
                bitmap=scaleDownBitmap(bitmap,250,context);
            }
            catch (OutOfMemoryError o)
            {
                Log.i(TAG, "OutOfMemoryError:" + o.getMessage());
            }

            if(bitmap!=null) {
                try {
                    Log.i(TAG, "set widget intent!");
                    setWidgetIntent(UpdateServiceCore.this, widget_views, manager, bitmap, widgetId);
                    Log.i(TAG, "set widget intent! done");
                    // count totals widgets passed to the set methods over both passes and decides
                    // below whether the service keeps running.
                    count++;
                }
                catch (OutOfMemoryError e)
                {
                    Log.i(TAG, "OutOfMemoryError err:" + e.getMessage());
                }
                catch (Exception f)
                {
                    Log.i(TAG, "Exception err:" + f.getMessage());
                }
			}
        }


        Log.i(TAG, "update....here");
        ComponentName waktulist_componentName = getWidgetListComponent(UpdateServiceCore.this);
        int[] widget2Ids = manager.getAppWidgetIds(waktulist_componentName);

        Log.i(TAG, "update....here...2 size:" + String.valueOf(widget2Ids.length));


        // Second pass: list widgets, styled from widget2_style_<id> and drawn in mode 1.
        for(int widgetId:widget2Ids)
        {
            String bool_key="widget2_bool_" + widgetId;
            boolean widget_show =pref.getBoolean(bool_key, false);

            Log.i(TAG, "update....here...3");
            RemoteViews widget_views = getWidgetListProvider();
            int draw_style =pref.getInt("widget2_style_" + widgetId, 0);
            int img_width=250;
            // Style 6 is scaled to 180 instead of 250: a 300x600 drawing at density 2 becomes
            // 180x360 rather than 250x500.
            if(draw_style==6)
            {
                img_width=180;
            }


            Bitmap bitmap=null;
            try {
                WaktuSolatWidgetDraw draw = new WaktuSolatWidgetDraw(UpdateServiceCore.this,false);
                bitmap = draw.drawwidget(draw_style, 1);
                bitmap =scaleDownBitmap(bitmap,img_width,UpdateServiceCore.this);
            }
            catch (OutOfMemoryError o)
            {

            }
            Log.i(TAG, "update....here...5");
            // Errors while setting the views are dropped without logging here; the widget is then
            // not counted.
            if(bitmap!=null) {
                try {
                    setWidgetListIntent(UpdateServiceCore.this, widget_views, manager, bitmap, widgetId);
                    count++;
                }
                catch (OutOfMemoryError o){

                }
                catch (Exception e)
                {
                }
			}
            Log.i(TAG, "update....here...20");
        }
        Log.i(TAG, "update....here...40");

        // Example: with no widgets placed both id arrays are empty, count stays 0 and the service
        // stops itself.
        if(count==0)
        {
            Log.d(TAG,"count:"+String.valueOf(count)+" isScreenOn:"+String.valueOf(isScreenOn())+" stopSelf");
            stopSelf();
        }
	}


    /**
     * Default hooks do nothing; with them no view is pushed, though update still counts the
     * widget.
     */
    public void setWidgetIntent(Context c,RemoteViews widget_view,AppWidgetManager appm,Bitmap bm,int index)
    {

    }

    public String get_action_update()
    {
        return "";
    }

    public  void setWidgetListIntent(Context c,RemoteViews widget_view,AppWidgetManager appm,Bitmap bm,int index)
    {

    }

    /**
     * Scales to newHeight times the screen density, with width from w*newHeight/h truncated to
     * int; a null bitmap is first replaced by a blank square of newHeight pixels. Example: a
     * 500x250 bitmap with newHeight 250 at density 2 becomes 1000x500, so the result can be larger
     * than the input.
     */
    public static Bitmap scaleDownBitmap(Bitmap bitmap, int newHeight, Context context) {
        final float densityMultiplier = context.getResources().getDisplayMetrics().density;

        int w;
        int h;
        Bitmap source;

        if (bitmap != null) {
            w = bitmap.getWidth();
            h = bitmap.getHeight();
            source=bitmap;
        }
        else
        {
            h=newHeight;
            w=newHeight;
            source = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }

        // calculate the scaled dimensions
        newHeight = (int) (newHeight * densityMultiplier);
        double tempnewWidth=(w*newHeight);
        tempnewWidth/=h;


        bitmap = Bitmap.createScaledBitmap(source, (int)tempnewWidth, newHeight, true);

        return bitmap;
    }





}
