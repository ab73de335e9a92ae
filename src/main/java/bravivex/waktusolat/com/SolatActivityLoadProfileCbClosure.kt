package bravivex.waktusolat.com

import android.graphics.Bitmap
import android.widget.ImageView
import com.androidquery.callback.AjaxStatus
import com.androidquery.callback.BitmapAjaxCallback
import com.bravivex.lib.GLClockDesign

class SolatActivityLoadProfileCbClosure : BitmapAjaxCallback() {
    // Override the callback method to handle the retrieved image
    override fun callback(url: String, iv: ImageView, bmp: Bitmap?, status: AjaxStatus) {
        // A failed load gives a null bitmap, and then the image view is left unchanged.
        if (bmp != null) {
            // The bitmap is available, show it as a circular image
            iv.setImageBitmap(GLClockDesign.getCirclularBitmap(bmp, 150));
        }
    }
}
