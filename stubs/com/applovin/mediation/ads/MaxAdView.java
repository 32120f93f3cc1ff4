// Stand-in for the AppLovin MAX SDK's MaxAdView banner (not the real SDK): an empty FrameLayout whose load goes through MaxAdUnit and is followed by its paid event.
package com.applovin.mediation.ads;

import android.content.Context;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends FrameLayout {
    private final MaxAdUnit unit;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        unit = new MaxAdUnit(adUnitId, MaxAdFormat.BANNER);
    }

    public void setListener(MaxAdViewAdListener listener) {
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
}
