// Stand-in for the Google Mobile Ads SDK (AdMob, play-services-ads): no ad network here, so no ad
// ever loads; every load answers "no fill" on the main thread. Only the members the app calls.
package com.google.android.gms.ads;

/** Why an ad failed: a code and a message. */
public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
