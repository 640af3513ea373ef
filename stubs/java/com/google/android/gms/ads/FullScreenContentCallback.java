// Stand-in for the Google Mobile Ads SDK (AdMob, play-services-ads): no ad network here, so no ad
// ever loads; every load answers "no fill" on the main thread. Only the members the app calls.
package com.google.android.gms.ads;

/** What a full-screen ad tells while it is shown. */
public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
