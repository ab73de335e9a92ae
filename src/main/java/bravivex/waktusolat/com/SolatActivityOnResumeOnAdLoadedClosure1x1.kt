/*
 * Full-screen ad callback bound to SolatActivity. Whether the ad is dismissed or fails to show, it
 * hides the start layer and shows the scroll content, the button bar and the action bar, so the
 * screen leaves its start state either way. Showing the ad only logs.
 */
package bravivex.waktusolat.com

import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.ActionBar
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.bravivex.lib.MyScrollView

class SolatActivityOnResumeOnAdLoadedClosure1x1(private val solatActivity: SolatActivity) : FullScreenContentCallback() {
    override fun onAdDismissedFullScreenContent() {
        // Called when fullscreen content is dismissed.
        Log.d(solatActivity.tag, "The ad was dismissed.")
        // Without these steps the screen would stay on the start layer after the ad closes.
        solatActivity.findViewById<LinearLayout>(R.id.start_layer).visibility =  View.GONE
        solatActivity.findViewById<MyScrollView>(R.id.fragment_scroll_id).visibility = View.VISIBLE
        solatActivity.findViewById<RelativeLayout>(R.id.event_list_buttons33).visibility = View.VISIBLE
        val actionBar: ActionBar? = solatActivity.supportActionBar
        if(actionBar != null) {
            actionBar.show();
        }

    }

    /**
     * Repeats the dismissal steps, so a failed ad still reveals the main content.
     */
    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        // Called when fullscreen content failed to show.
        Log.d(solatActivity.tag, "The ad failed to show.")
        solatActivity.findViewById<LinearLayout>(R.id.start_layer).visibility =  View.GONE
        solatActivity.findViewById<MyScrollView>(R.id.fragment_scroll_id).visibility = View.VISIBLE
        solatActivity.findViewById<RelativeLayout>(R.id.event_list_buttons33).visibility = View.VISIBLE
        val actionBar: ActionBar? = solatActivity.supportActionBar
        if(actionBar != null) {
            actionBar.show();
        }
    }

    override fun onAdShowedFullScreenContent() {
        // Called when fullscreen content is shown.
        Log.d(solatActivity.tag, "The ad was shown.")
    }
}
