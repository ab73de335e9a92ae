// Stand-in for com.google.android.gms.ads.AdRequest (Google Mobile Ads SDK; no served version has it).
package com.google.android.gms.ads;

/** An ad request; carries nothing, since the stand-in never asks a server for an ad. */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
