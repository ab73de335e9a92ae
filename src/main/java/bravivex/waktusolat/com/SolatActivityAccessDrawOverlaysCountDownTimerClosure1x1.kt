/*
 * Five-second timer; when it finishes, SolatActivity requests overlay permission with its
 * appContext. The one-second ticks do nothing.
 */
package bravivex.waktusolat.com

import android.os.CountDownTimer

class SolatActivityAccessDrawOverlaysCountDownTimerClosure1x1(private val solatActivity: SolatActivity) : CountDownTimer(5000, 1000) {
    override fun onTick(millisUntilFinished: Long) {
    }

    override fun onFinish() {
        solatActivity.requestOverlayPermission(solatActivity.appContext)
    }
}
