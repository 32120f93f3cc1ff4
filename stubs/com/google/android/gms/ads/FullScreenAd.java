// Stand-in helper (not part of the real Google Mobile Ads SDK): the load and show logic shared by the stand-in InterstitialAd and RewardedAd; logs loads, fills, failures, shows and paid values and posts every answer to the main thread; stub.show=false makes each show fail.
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public abstract class FullScreenAd {
    protected static final String TAG = MobileAds.TAG;
    protected final String adUnitId;
    private final String format;
    private final ResponseInfo responseInfo;
    private FullScreenContentCallback contentCallback;
    private OnPaidEventListener paidListener;

    protected interface Factory<T extends FullScreenAd> {
        T create(String adUnitId, ResponseInfo responseInfo);
    }

    protected FullScreenAd(String format, String adUnitId, ResponseInfo responseInfo) {
        this.format = format;
        this.adUnitId = adUnitId;
        this.responseInfo = responseInfo;
    }

    protected static <T extends FullScreenAd> void startLoad(final String format, final String adUnitId, AdRequest adRequest,
                                                             final AdLoadCallback<T> callback, final Factory<T> factory) {
        // Whether the load fills is read from the stub.fill system property at call time, with no
        // ad request made, unlike the SDK, which asks its servers for an ad.
        final boolean fill = LoadAdError.fillRequested();
        final ResponseInfo info = ResponseInfo.forLoad();
        Log.i(TAG, format + " load unit=" + adUnitId + " extras=" + adRequest);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!fill) {
                    LoadAdError error = LoadAdError.noFill();
                    Log.i(TAG, format + " failed unit=" + adUnitId + " " + error);
                    callback.onAdFailedToLoad(error);
                    return;
                }
                Log.i(TAG, format + " filled unit=" + adUnitId + " adapter=" + info.getMediationAdapterClassName());
                callback.onAdLoaded(factory.create(adUnitId, info));
            }
        });
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.contentCallback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.paidListener = listener;
    }

    /** Posts showed, paid, the optional reward step, then dismissed, each as its own main-thread task. */
    protected void startShow(Activity activity, final Runnable reward) {
        final Handler handler = new Handler(Looper.getMainLooper());
        final AdValue value = AdValue.forImpression();
        Log.i(TAG, format + " show unit=" + adUnitId + " activity=" + activity.getClass().getSimpleName());
        // Setting stub.show to false makes every show fail with code 3 and skips all other
        // callbacks.
        if ("false".equals(System.getProperty("stub.show"))) {
            final AdError error = new AdError(3, "The ad can not be shown when app is not in foreground.", "com.google.android.gms.ads");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, format + " failed to show unit=" + adUnitId + " " + error);
                    if (contentCallback != null)
                        contentCallback.onAdFailedToShowFullScreenContent(error);
                }
            });
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, format + " showed unit=" + adUnitId);
                if (contentCallback != null)
                    contentCallback.onAdShowedFullScreenContent();
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, format + " paid unit=" + adUnitId + " value=" + value);
                if (paidListener != null)
                    paidListener.onPaidEvent(value);
            }
        });
        if (reward != null)
            handler.post(reward);
        // Dismissal is posted right after showed and paid, so no user has to close anything,
        // unlike the SDK, which reports dismissal only when the user closes the ad.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, format + " dismissed unit=" + adUnitId);
                if (contentCallback != null)
                    contentCallback.onAdDismissedFullScreenContent();
            }
        });
    }
}
