// Stand-in for the Google Mobile Ads SDK's InterstitialAd (not the real SDK): loads and shows through the shared FullScreenAd logic (show: showed, paid, dismissed).
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.ResponseInfo;

public class InterstitialAd extends FullScreenAd {
    private InterstitialAd(String adUnitId, ResponseInfo responseInfo) {
        super("interstitial", adUnitId, responseInfo);
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback callback) {
        startLoad("interstitial", adUnitId, adRequest, callback, InterstitialAd::new);
    }

    public void show(Activity activity) {
        startShow(activity, null);
    }
}
