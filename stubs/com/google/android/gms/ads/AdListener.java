// Stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads SDK; no served version has it).
package com.google.android.gms.ads;

/** Banner ad events; all empty by default. The stand-in AdView only ever calls onAdFailedToLoad. */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }
}
