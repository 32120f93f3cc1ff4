// Stand-in for the AppLovin MAX SDK's MaxInterstitialAd class (not the real SDK): load and show go through MaxAdUnit.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;

public class MaxInterstitialAd {
    private final MaxAdUnit unit;

    /**
     * The activity is ignored here, while the MAX SDK uses it to show the ad.
     */
    public MaxInterstitialAd(String adUnitId, Activity activity) {
        unit = new MaxAdUnit(adUnitId, MaxAdFormat.INTERSTITIAL);
    }

    public void setListener(MaxAdListener listener) {
        unit.setListener(listener);
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        unit.setRevenueListener(listener);
    }

    public void setLocalExtraParameter(String key, Object value) {
        unit.setLocalExtraParameter(key, value);
    }

    public void loadAd() {
        unit.load();
    }

    public boolean isReady() {
        return unit.isReady();
    }

    public void showAd() {
        unit.show();
    }
}
