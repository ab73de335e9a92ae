/*
 * Five-second timer; on finish it sets the Snapshot flag on myCafeFront's renderer. Nothing
 * happens on ticks, or if myCafeFront or its renderer is null.
 */
package bravivex.waktusolat.com

import android.os.CountDownTimer

class SolatActivityShareInterfaceCountDownTimerClosure1x1(private val solatActivity: SolatActivity) : CountDownTimer(5000, 1000) {
    override fun onTick(millisUntilFinished: Long) {
    }

    override fun onFinish() {
        val myCafeFront = solatActivity.myCafeFront;
        if(myCafeFront!=null)
        {
            val mrenderer = myCafeFront.mRenderer
            if (mrenderer != null) {
                mrenderer.Snapshot = true;
            }
        }
    }
}
