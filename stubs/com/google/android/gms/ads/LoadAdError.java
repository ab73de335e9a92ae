// Stand-in for com.google.android.gms.ads.LoadAdError (Google Mobile Ads SDK; no served version has it).
package com.google.android.gms.ads;

/** The error passed to a failed load. The stand-in always fails with NO_FILL. */
public class LoadAdError extends AdError {

    public static final int ERROR_CODE_NO_FILL = 3;

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
