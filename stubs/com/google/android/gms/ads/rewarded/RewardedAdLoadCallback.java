// Stand-in for the Google Mobile Ads SDK's RewardedAdLoadCallback (not the real SDK): onAdLoaded(RewardedAd) and onAdFailedToLoad(LoadAdError).
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class RewardedAdLoadCallback extends AdLoadCallback<RewardedAd> {
}
