package com.ixremex.lib;

import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

/**
 * Base of the app's home-screen widget providers: a service start that suits the Android
 * version (overridden where a start can be refused), and the bitmap scaling the widget faces
 * need so the RemoteViews stay small.
 */
public class AppWidgetProviderCore extends AppWidgetProvider {

	/**
	 * From Android O a plain startService from the background can be refused. A service started
	 * this way must call startForeground soon after.
	 */
	public void startForegroundService(Context context, Intent intent) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			context.startForegroundService(intent);
		} else {
			context.startService(intent);
		}
	}

	/**
	 * Scales the bitmap to the given height in dp (e.g. 250 dp at density 2.0 gives 500 px),
	 * keeping its aspect ratio. A failed drawing (null) stays null: the callers then leave the
	 * widget as it is.
	 */
	public static Bitmap scaleDownBitmap(Bitmap bitmap, int newHeightInDp, Context context) {
		if (bitmap == null)
			return null;
		final float densityMultiplier = context.getResources().getDisplayMetrics().density;
		// E.g. a 400x300 bitmap at 250 dp and density 2.0 gives h 500 and w 666; the fraction is
		// cut off.
		int h = (int) (newHeightInDp * densityMultiplier);
		int w = (int) (h * (double) bitmap.getWidth() / (double) bitmap.getHeight());
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}
}
