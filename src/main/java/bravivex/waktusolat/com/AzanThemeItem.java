/*
 * Plain holder for one theme's code, description, local file and bitmap.
 */
package bravivex.waktusolat.com;

import android.graphics.Bitmap;

public class AzanThemeItem {
	String ThemeCode = "";
	String ThemeDesc = "";
	String LocalFile = "";
	Bitmap bmp = null;
}
