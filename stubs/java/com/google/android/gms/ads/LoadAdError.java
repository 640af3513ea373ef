// Stand-in for the Google Mobile Ads SDK (AdMob, play-services-ads): no ad network here, so no ad
// ever loads; every load answers "no fill" on the main thread. Only the members the app calls.
package com.google.android.gms.ads;

/** Why an ad did not load. */
public class LoadAdError extends AdError {
    public static final int ERROR_CODE_NO_FILL = 3;

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
