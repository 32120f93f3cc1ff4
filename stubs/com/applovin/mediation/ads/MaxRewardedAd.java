// Stand-in for the AppLovin MAX SDK's MaxRewardedAd class (not the real SDK): one per ad unit id; load and show go through MaxAdUnit.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    private final MaxAdUnit unit;

    private MaxRewardedAd(String adUnitId) {
        unit = new MaxAdUnit(adUnitId, MaxAdFormat.REWARDED);
    }

    /**
     * The activity argument is ignored, and one instance per ad unit id is kept for the life of
     * the process.
     */
    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd ad = instances.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId);
            instances.put(adUnitId, ad);
        }
        return ad;
    }

    public void setListener(MaxRewardedAdListener listener) {
        unit.setListener(listener);
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        unit.setRevenueListener(listener);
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
