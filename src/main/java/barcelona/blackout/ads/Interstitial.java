/*
 * Loads one AdMob interstitial with an Amazon custom-event bundle and keeps at most one loaded ad
 * ready to show. Showing uses the ad up: dismissal or a failed show starts the next load right
 * away. Failed loads retry after an exponentially growing delay, and the counter resets on
 * success. Each loaded ad records its mediation adapter name in BlackoutManager and reports paid
 * events to AdManager and Adjust.
 */
package barcelona.blackout.ads;

import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;

import barcelona.blackout.adjust.AdjustManager;
import barcelona.blackout.android.BlackoutManager;

import com.amazon.admob_adapter.APSAdMobCustomInterstitialSingleEvent;
import com.amazon.device.ads.DTBAdUtil;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.concurrent.TimeUnit;

public class Interstitial {
    /**
     * Null while a load is pending or after a failure; set only in onAdLoaded.
     */
    InterstitialAd mInterstitialAd;
    String id;
    String amazonSlotId;
    /**
     * The number of failures in a row, used for the backoff delay and reset to 0 by a successful
     * load.
     */
    int retryAttempt = 0;
    String adapter;

    public Interstitial(String id, String amazonSlotId) {
        this.id = id;
        this.amazonSlotId = amazonSlotId;

        LoadAd();
    }

    void LoadAd(){
        // Cleared at once so Show() ignores the ad just used while the next one loads.
        mInterstitialAd = null;

        AdManager.instance.unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // A fresh Amazon bundle is built for every load attempt.
                Bundle amazonBundle = DTBAdUtil.createAdMobInterstitialRequestBundle(amazonSlotId);

                AdRequest adRequest = new AdRequest.Builder()
                        .addCustomEventExtrasBundle(APSAdMobCustomInterstitialSingleEvent.class, amazonBundle)
                        .build();

                InterstitialAd.load(AdManager.instance.unityActivity, id, adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {

                        mInterstitialAd = interstitialAd;

                        // An empty name when there is no response info; the same value feeds paid
                        // events and BlackoutManager.
                        adapter = mInterstitialAd.getResponseInfo() != null ? mInterstitialAd.getResponseInfo().getMediationAdapterClassName() : "";

                        retryAttempt = 0;

                        BlackoutManager.instance.loadedInterstitialNetwork = adapter;

                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback()
                        {

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Each show uses up the ad, so a new load starts when it closes or
                                // fails to appear.
                                LoadAd();
                            }
                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                LoadAd();
                            }
                            @Override
                            public void onAdShowedFullScreenContent() {
                            }
                        });

                        mInterstitialAd.setOnPaidEventListener(new OnPaidEventListener() {
                            @Override
                            public void onPaidEvent(AdValue value) {
                                if (value == null)
                                    return;
                                AdManager.instance.OnAdImpression("interstitial", id,adapter, value.getValueMicros());
                                if (AdjustManager.instance != null)
                                    AdjustManager.instance.OnAdImpression(value);
                            }
                        });
                    }
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        mInterstitialAd = null;
                        retryAttempt++;
                        // Exponential backoff: 2^attempt seconds
                        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, retryAttempt));

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LoadAd();
                            }
                        }, delayMillis);

                    }
                });
            }
        });
    }

    void Show()
    {
        // A call before any ad has loaded does nothing and sends no callback.
        if(mInterstitialAd == null)
            return;

        AdManager.instance.unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Time of the last ad in whole seconds since the epoch, recorded just before the
                // ad is shown.
                AdManager.instance.lastAdTime = System.currentTimeMillis() / 1000L;
                mInterstitialAd.show(AdManager.instance.unityActivity);
            }
        });
    }
}
