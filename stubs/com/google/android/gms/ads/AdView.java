// Stand-in for the Google Mobile Ads SDK's AdView (not the real SDK): a real FrameLayout that logs loads and posts the load result, then the paid event, to the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private OnPaidEventListener paidListener;
    private ResponseInfo responseInfo;
    private volatile boolean loading;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.paidListener = listener;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Unlike the Google Mobile Ads SDK, which throws when the ad size or ad unit id is unset, this
     * load goes ahead without them and never calls onAdOpened or onAdClicked.
     */
    public void loadAd(AdRequest adRequest) {
        final boolean fill = LoadAdError.fillRequested();
        final ResponseInfo info = ResponseInfo.forLoad();
        final AdValue value = AdValue.forImpression();
        Log.i(MobileAds.TAG, "banner load unit=" + adUnitId + " size=" + adSize + " extras=" + adRequest);
        loading = true;
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (destroyed)
                    return;
                if (!fill) {
                    LoadAdError error = LoadAdError.noFill();
                    Log.i(MobileAds.TAG, "banner failed unit=" + adUnitId + " " + error);
                    if (adListener != null)
                        adListener.onAdFailedToLoad(error);
                    return;
                }
                responseInfo = info;
                Log.i(MobileAds.TAG, "banner filled unit=" + adUnitId + " adapter=" + info.getMediationAdapterClassName());
                if (adListener != null)
                    adListener.onAdLoaded();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (destroyed)
                            return;
                        Log.i(MobileAds.TAG, "banner paid unit=" + adUnitId + " value=" + value);
                        if (paidListener != null)
                            paidListener.onPaidEvent(value);
                    }
                });
            }
        });
    }

    /**
     * Only logs here; nothing is actually paused.
     */
    public void pause() {
        Log.i(MobileAds.TAG, "banner pause unit=" + adUnitId);
    }

    public void resume() {
        Log.i(MobileAds.TAG, "banner resume unit=" + adUnitId);
    }

    public void destroy() {
        destroyed = true;
        Log.i(MobileAds.TAG, "banner destroy unit=" + adUnitId);
    }
}
