/*
 * Holds a bitmap and an opacity from 0 to 100. Setting the opacity clamps it, converts it to an
 * alpha from 0 to 255, and replaces the bitmap with a copy drawn at that alpha.
 */
package bravivex.waktusolat.com;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

public class ImageStoryEdit {

	public Bitmap bmp;
	private int opacity;
	public Bitmap getBmp() {
		return bmp;
	}

	public void setBmp(Bitmap bmp) {
		this.bmp = bmp;
	}

	public int getOpacity() {
		return opacity;
	}

	public void setOpacity(int _opacity) {
		if(_opacity < 0) _opacity = 0; 
		if(_opacity > 100) _opacity = 100;
		opacity = _opacity;
		// Percent becomes alpha: 100 gives 255, and 50 gives 127, since 127.5 is truncated.
		int opc = (int) (((double) opacity) * 2.55);
		Log.d("TEST", "OPACITY = " + Integer.toString(opacity) + " : " + Integer.toString(opc));	
		// Each call redraws the current bitmap, so the fades compound: 50 followed by 50 leaves
		// about a quarter of the original alpha.
		adjustOpacity(opc);
	}
	
	/**
	 * bmp must be non-null on entry, or the first use of bmp throws.
	 */
	private void adjustOpacity(int _alpha)
	{	  
	  Log.d("TEST", "OPACITY = " + Integer.toString(_alpha));	
	  Log.d("TEST", bmp.getConfig().toString());
	  Log.d("TEST", "hasAlpha: " + Boolean.toString(bmp.hasAlpha()));	  
	  Log.d("TEST", "isMutable: " + Boolean.toString(bmp.isMutable()));
	  // Blank ARGB_8888 bitmap to receive the source drawn with the given alpha
	  Bitmap resultBitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
	  // Create canvas

	  Canvas canvas = new Canvas(resultBitmap);
      Paint paint = new Paint();      
      paint.setAlpha(_alpha);
      // Apply paint
      canvas.drawBitmap(bmp, 0, 0, paint);
      // From here getBmp returns the faded copy in place of the source.
      bmp = resultBitmap;
	  Log.d("TEST", bmp.getConfig().toString());
	  Log.d("TEST", "hasAlpha: " + Boolean.toString(bmp.hasAlpha()));	  
	  Log.d("TEST", "isMutable: " + Boolean.toString(bmp.isMutable()));	  
      Log.d("TEST", "DONE");	
	}	
}
