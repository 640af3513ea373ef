// Stand-in for the Google Mobile Ads SDK (AdMob, play-services-ads): no ad network here, so no ad
// ever loads; every load answers "no fill" on the main thread. Only the members the app calls.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

/** Told whether an ad loaded. */
public abstract class RewardedAdLoadCallback {
    public void onAdLoaded(RewardedAd ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
