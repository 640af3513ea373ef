// Stand-in for the Google Mobile Ads SDK (AdMob, play-services-ads): no ad network here, so no ad
// ever loads; every load answers "no fill" on the main thread. Only the members the app calls.
package com.google.android.gms.ads;

/** A request for an ad. */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
