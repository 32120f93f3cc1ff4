// Stand-in for the Google Mobile Ads SDK's AdLoadCallback (not the real SDK): the common base of the interstitial and rewarded load callbacks.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
