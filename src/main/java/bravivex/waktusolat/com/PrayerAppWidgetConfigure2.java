/*
 * Lets the user choose a style for the prayer-list widget, drawing with type 1 and styles 0 to 7,
 * starting at 6. Next redraws the preview in the next style. Apply stores "widget2_style_<id>" and
 * "widget2_bool_<id>" in the default shared preferences and draws into the solat_clock1 view of
 * the appwidget_solatlist layout. It then updates the widget and returns RESULT_OK with the widget
 * id.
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
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RemoteViews;

public class PrayerAppWidgetConfigure2 extends Activity {


	/**
	 * Stays INVALID_APPWIDGET_ID unless the launching extras carry a widget id.
	 */
	private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	WaktuSolatWidgetDraw mWaktuSolatWidgetDraw = null;
	private Context mContext;
	private int draw_style = 6;
	/**
	 * Static, so all instances share these references and each onCreate replaces them; the Apply
	 * handler uses whichever was assigned last.
	 */
	static SharedPreferences settings;
	static SharedPreferences.Editor editor;

    public WaktuSolatWidgetDraw getmWaktuSolatWidgetDraw() {
		return mWaktuSolatWidgetDraw;
	}

	@Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.widget_configure);

		settings = PreferenceManager.getDefaultSharedPreferences(this);

		mContext = this;
		getResources();
		
		mWaktuSolatWidgetDraw = new WaktuSolatWidgetDraw(this,false);
	    
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if(extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            int draw_type = 1;
    		Bitmap bitmap = null;
    		// An OutOfMemoryError here leaves the preview empty; the buttons below are still
    		// wired.
    		try {
    			bitmap = mWaktuSolatWidgetDraw.drawwidget(draw_style,draw_type);	    	    
    		} catch (java.lang.OutOfMemoryError e) {
			    			
    		}
	    	if(bitmap!=null) {
    	        ImageView image = (ImageView) this.findViewById(R.id.widget_choose);  
    	        image.setImageBitmap(bitmap);  
    	    }
            
    	    final Button mNextOne = (Button) findViewById(R.id.next_widget);
            mNextOne.setOnClickListener(new View.OnClickListener() {
    			@SuppressWarnings("unused")
				public void onClick(View v) {
    				draw_style++;
    				// Starting from 6, presses give 7, then wrap to 0.
    				if(draw_style > 7) {
    					draw_style = 0;
    				}
    				int draw_type = 1;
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
    				
    	    		// For widget id 42 the keys are "widget2_style_42" and "widget2_bool_42".
    	    		editor.putInt("widget2_style_"+mAppWidgetId, draw_style);  
    	    		editor.putBoolean("widget2_bool_"+mAppWidgetId, true);
    	    		editor.commit();
    				
    		        ComponentName	thisWidget = new ComponentName(mContext, BraviVexWaktuSolatWidget.class); 
    		
    		        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);    
    				RemoteViews views = new RemoteViews(getPackageName(),R.layout.appwidget_solatlist);
    	    		Bitmap bitmap = mWaktuSolatWidgetDraw.drawwidget(draw_style,1);
    	    		
    	    		// A null bitmap skips the widget update, but the style is already saved and
    	    		// RESULT_OK is still returned.
    	    		if(bitmap!=null) {
    	    			int value = 250;
    	    			// Style 6 is scaled to 180 dp tall; every other style is scaled to 250 dp.
    	    			if(draw_style==6) value = 180;
    	    			bitmap = scaleDownBitmap(bitmap,value,mContext);    	    		
    	    			views.setImageViewBitmap(R.id.solat_clock1, bitmap);  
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

	    // With density 1.5 and 180 dp, h is 270; a 300 by 600 source then gets w = 270 * 300 / 600
	    // = 135.
	    int h= (int) (newHeightInDp*densityMultiplier);
	    int w= (int) (h * (double)bitmap.getWidth() / (double)bitmap.getHeight());

	    bitmap= Bitmap.createScaledBitmap(bitmap, w, h, true);

	    return bitmap;
	}

    
}
