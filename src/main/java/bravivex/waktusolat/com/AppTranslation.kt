package bravivex.waktusolat.com

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Text helpers of the Kotlin screens.
 */
object AppTranslation {

    /**
     * The time of day as text: "HH:mm:ss" when hour24 is true, else "hh:mm:ss a".
     */
    @JvmStatic
    fun myTimeFormater(time: Date, hour24: Boolean): String {
        // hh runs from 01 to 12 with the locale's AM/PM marker. In English, 13:05:09 gives
        // "01:05:09 PM".
        val pattern = if (hour24) "HH:mm:ss" else "hh:mm:ss a"
        return SimpleDateFormat(pattern, Locale.getDefault()).format(time)
    }
}
