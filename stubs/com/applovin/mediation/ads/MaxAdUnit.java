// Stand-in for the AppLovin MAX SDK's ad loading and showing (not the real SDK): shared by MaxRewardedAd, MaxInterstitialAd and MaxAdView; logs requests and impressions and answers later on the main thread.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Shared engine behind the stub's interstitial, rewarded and banner classes. Its load posts either
 * a fill or a no-fill answer to the main thread, set by the stub.fill property. Its show replays
 * the displayed, paid, reward and hidden callbacks without drawing anything, unlike the AppLovin
 * MAX SDK, which fetches and shows real ads.
 */
final class MaxAdUnit {
    static final String TAG = "AppLovin";
    static final int NO_FILL = 204;
    static final int AD_NOT_READY = -1;

    private final String adUnitId;
    private final MaxAdFormat format;
    private final Map<String, Object> extras = new LinkedHashMap<>();
    private final AtomicReference<MaxAd> loadedAd = new AtomicReference<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    private volatile MaxAdListener listener;
    private volatile MaxAdRevenueListener revenueListener;

    MaxAdUnit(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    synchronized void setLocalExtraParameter(String key, Object value) {
        extras.put(key, value);
        Log.i(TAG, "MAX " + format + " " + adUnitId + ": local extra parameter " + key + "=" + value);
    }

    boolean isReady() {
        return loadedAd.get() != null;
    }

    void load() {
        final boolean fill = !"false".equals(System.getProperty("stub.fill", "true"));
        final String network = System.getProperty("stub.maxNetwork", "AppLovin");
        final double revenue = paidRevenue();
        synchronized (this) {
            Log.i(TAG, "MAX ad request: format=" + format + " unit=" + adUnitId + " extras=" + extras);
        }
        main.post(() -> {
            MaxAdListener l = listener;
            if (!fill) {
                Log.i(TAG, "MAX no fill: format=" + format + " unit=" + adUnitId);
                if (l != null) {
                    l.onAdLoadFailed(adUnitId, new MaxError(NO_FILL, "No fill"));
                }
                return;
            }
            MaxAd ad = new SimpleMaxAd(format, adUnitId, network, revenue);
            Log.i(TAG, "MAX ad loaded: format=" + format + " unit=" + adUnitId + " network=" + network);
            if (format != MaxAdFormat.BANNER) {
                loadedAd.set(ad);
            }
            if (l != null) {
                l.onAdLoaded(ad);
            }
            if (format == MaxAdFormat.BANNER) {
                payRevenue(ad);
            }
        });
    }

    void show() {
        MaxAd loaded = loadedAd.getAndSet(null);
        if (loaded == null) {
            Log.i(TAG, "MAX show failed, not ready: format=" + format + " unit=" + adUnitId);
            final MaxAd unready = new SimpleMaxAd(format, adUnitId, "", 0);
            main.post(() -> {
                MaxAdListener l = listener;
                if (l != null) {
                    l.onAdDisplayFailed(unready, new MaxError(AD_NOT_READY, "Ad not ready"));
                }
            });
            return;
        }
        final MaxAd ad = new SimpleMaxAd(format, adUnitId, loaded.getNetworkName(), paidRevenue());
        main.post(() -> {
            MaxAdListener l = listener;
            if (l != null) {
                l.onAdDisplayed(ad);
            }
        });
        main.post(() -> payRevenue(ad));
        if (format == MaxAdFormat.REWARDED) {
            main.post(() -> {
                MaxAdListener l = listener;
                Log.i(TAG, "MAX reward granted: unit=" + adUnitId);
                if (l instanceof MaxRewardedAdListener) {
                    ((MaxRewardedAdListener) l).onUserRewarded(ad, new MaxReward("", 0));
                }
            });
        }
        main.post(() -> {
            MaxAdListener l = listener;
            Log.i(TAG, "MAX ad closed: format=" + format + " unit=" + adUnitId);
            if (l != null) {
                l.onAdHidden(ad);
            }
        });
    }

    private void payRevenue(MaxAd ad) {
        Log.i(TAG, "MAX impression: format=" + format + " unit=" + adUnitId + " network=" + ad.getNetworkName()
                + " revenue=" + ad.getRevenue() + " USD");
        MaxAdRevenueListener r = revenueListener;
        if (r != null) {
            r.onAdRevenuePaid(ad);
        }
    }

    /**
     * Revenue comes from the stub.paidMicros property rather than any auction, so the default of
     * 1000 micros gives 0.001 USD per impression.
     */
    private static double paidRevenue() {
        return Long.parseLong(System.getProperty("stub.paidMicros", "1000")) / 1e6;
    }
}
