/*
 * Lets the user choose a style for a newly placed home-screen widget. It previews a bitmap from
 * WaktuSolatWidgetDraw, and Next cycles the style through 0 to 8. Apply saves the style and an
 * enabled flag keyed by the widget id, pushes a scaled bitmap into the widget's RemoteViews, and
 * returns RESULT_OK. The buttons are wired only when the launching intent carries extras.
 */
package bravivex.waktusolat.com;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RemoteViews;

public class PrayerAppWidgetConfigure extends Activity {


	/**
	 * Stays INVALID_APPWIDGET_ID unless the extras carry a widget id; the saved keys and the
	 * widget update use this value.
	 */
	private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	WaktuSolatWidgetDraw mWaktuSolatWidgetDraw = null;
	private Context mContext;
	/**
	 * Starting style, so the first preview and an Apply without any Next press both use style 5.
	 */
	private int draw_style = 5;
	SharedPreferences settings;
	SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.widget_configure);

		settings = PreferenceManager.getDefaultSharedPreferences(this);
		
		mContext = this;
		
		mWaktuSolatWidgetDraw = new WaktuSolatWidgetDraw(this,false);
	    
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if(extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            int draw_type = 0;
    		Bitmap bitmap = mWaktuSolatWidgetDraw.drawwidget(draw_style,draw_type);    	    
    	    if(bitmap!=null) {
    	        ImageView image = (ImageView) this.findViewById(R.id.widget_choose);  
    	        image.setImageBitmap(bitmap);  
    	    }

    	    final Button mNextOne = (Button) findViewById(R.id.next_widget);
            mNextOne.setOnClickListener(new View.OnClickListener() {
    			@SuppressWarnings("unused")
				public void onClick(View v) {
    				int draw_type = 0;
    				draw_style++;
    				// Starting from 5, presses give 6, 7 and 8, then wrap to 0.
    				if(draw_style > 8) {
    					draw_style = 0;
    				}
    	    		Bitmap bitmap = mWaktuSolatWidgetDraw.drawwidget(draw_style,draw_type);    	    
    	    	    if(bitmap!=null) {
    	    	        ImageView image = (ImageView) findViewById(R.id.widget_choose);  
    	    	        image.setImageBitmap(bitmap);  
    	    	    }

    			}
    	    });    


    	    final Button mApplyOne = (Button) findViewById(R.id.apply_widget);
            mApplyOne.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
    				
    				editor = settings.edit();
    				
    	    		// For widget id 42 this writes "widget_style_42" and "widget_bool_42";
    	    		// commit() saves them synchronously.
    	    		editor.putInt("widget_style_"+mAppWidgetId, draw_style);  
    	    		String widget_bool_key = "widget_bool_"+mAppWidgetId;
    	    		Log.d("WS",widget_bool_key+"=true");
    	    		editor.putBoolean(widget_bool_key, true);
    	    		editor.commit();
    				
    		        ComponentName	thisWidget = new ComponentName(mContext, BraviVexWaktuSolatWidget.class); 
    		
    		        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);    
    				RemoteViews views = new RemoteViews(getPackageName(),R.layout.appwidget_provider);
    	    		Bitmap bitmap = null;
    	    		// If drawing or scaling runs out of memory, bitmap stays null and the widget
    	    		// is not updated, but the preferences are already saved and the activity still
    	    		// returns RESULT_OK.
    	    		try {
    	    			bitmap = scaleDownBitmap(mWaktuSolatWidgetDraw.drawwidget(draw_style,0),250,mContext);
    	    		} catch (java.lang.OutOfMemoryError e) {
				    			
    	    		}
    	    		if(bitmap!=null) {
    	    		    views.setImageViewBitmap(R.id.solat_clock, bitmap);  
          		        appWidgetManager.updateAppWidget(mAppWidgetId, views);
    	    		}
    		 
                    // Reuses the launching intent as the result, with the widget id added.
                    Intent resultValue = getIntent();
                    resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                    setResult(RESULT_OK, resultValue);
                    finish();

    			}
    	    });    

        }

    }

    // scale bitmap to the given height in dp, keeping the aspect ratio
	public static Bitmap scaleDownBitmap(Bitmap bitmap, int newHeightInDp, Context context) {

	    final float densityMultiplier = context.getResources().getDisplayMetrics().density;        

	    // With density 2.0 and 250 dp, h is 500; a 400 by 200 source then gets w = 500 * 400 / 200
	    // = 1000. Both casts truncate toward zero.
	    int h= (int) (newHeightInDp*densityMultiplier);
	    int w= (int) (h * (double)bitmap.getWidth() / (double)bitmap.getHeight());

	    bitmap= Bitmap.createScaledBitmap(bitmap, w, h, true);

	    return bitmap;
	}

    
}
