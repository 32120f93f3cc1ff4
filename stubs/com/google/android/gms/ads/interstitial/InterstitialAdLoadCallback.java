// Stand-in for the Google Mobile Ads SDK's InterstitialAdLoadCallback (not the real SDK): onAdLoaded(InterstitialAd) and onAdFailedToLoad(LoadAdError).
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class InterstitialAdLoadCallback extends AdLoadCallback<InterstitialAd> {
}
