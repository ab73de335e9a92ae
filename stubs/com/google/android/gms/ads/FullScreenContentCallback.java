// Stand-in for com.google.android.gms.ads.FullScreenContentCallback (Google Mobile Ads SDK; no served version has it).
package com.google.android.gms.ads;

/** Full-screen ad events; all empty by default. Never called here, since no ad ever loads. */
public abstract class FullScreenContentCallback {

    public void onAdShowedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
