/*
 * Keeps two rewarded-ad slots so one can be shown while the other is loading or waiting. Loads go
 * one slot at a time: each successful load calls LoadRewarded again, so both slots end up filled.
 * Show() switches between the slots and falls back to whichever has an ad, and it reports closure
 * at once when neither has one. AdManager is told when an ad loads, when the reward is earned and
 * when the ad closes. Both slots share one exponential backoff counter for failed loads.
 */
package barcelona.blackout.ads;

import android.os.Handler;

import androidx.annotation.NonNull;

import barcelona.blackout.adjust.AdjustManager;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.concurrent.TimeUnit;

public class Rewarded {
    private RewardedObject rewardedObj1, rewardedObj2;
    /**
     * Either 1 or 2: the slot Show() tries first.
     */
    int priorityRewarded = 1;
    /**
     * Shared by both slots, so failures in either one lengthen the same backoff.
     */
    int retryAttempt = 0;
    String id;

    public Rewarded(String id) {
        this.id = id;
        rewardedObj1 = new RewardedObject();
        rewardedObj2 = new RewardedObject();
            LoadRewarded();
    }

    void LoadRewarded() {
        // Starts at most one load per call, in the first empty, idle slot; when both slots hold
        // ads it does nothing.
        if (rewardedObj1.ad == null && !rewardedObj1.isLoading)
            Load(rewardedObj1);
        else if (rewardedObj2.ad == null && !rewardedObj2.isLoading)
            Load(rewardedObj2);
    }

    void OnRewardedFailedToLoad()
    {
        retryAttempt++;
        // Exponential backoff: 2^attempt seconds
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, retryAttempt));

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LoadRewarded();
            }
        }, delayMillis);
    }

    void Load(RewardedObject rewardedObject) {

        // Guards against a second load for a slot that is busy or already filled.
        if (rewardedObject.isLoading || rewardedObject.ad != null)
            return;

        // Set before posting to the UI thread so a LoadRewarded call made meanwhile skips this
        // slot.
        rewardedObject.isLoading = true;

        AdManager.instance.unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdRequest adRequest = new AdRequest.Builder().build();

                RewardedAd.load(AdManager.instance.unityActivity, id, adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        rewardedObject.isLoading = false;
                        OnRewardedFailedToLoad();
                    }

                    @Override
                    public void onAdLoaded(@NonNull RewardedAd ad) {
                        rewardedObject.ad = ad;
                        rewardedObject.isLoading = false;
                        // Each slot keeps its own adapter name, so paid events name the network of
                        // the ad actually shown.
                        rewardedObject.adapter = rewardedObject.ad.getResponseInfo() != null ? rewardedObject.ad.getResponseInfo().getMediationAdapterClassName() : "";

                        rewardedObject.ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Closure is reported even when showing failed, so the caller is
                                // not left waiting. The spent ad is dropped so the slot reloads.
                                rewardedObject.ad = null;
                                AdManager.instance.OnRewardedClosed();
                                LoadRewarded();
                            }
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Emptying the slot lets LoadRewarded refill it; the banner's
                                // layout is then recomputed after the full-screen ad.
                                rewardedObject.ad = null;
                                AdManager.instance.OnRewardedClosed();
                                LoadRewarded();

                                if (AdManager.instance.banner != null) {
                                    AdManager.instance.banner.updatePosition();
                                }
                            }
                            @Override
                            public void onAdShowedFullScreenContent() {
                            }
                        });

                        rewardedObject.ad.setOnPaidEventListener(new OnPaidEventListener() {
                            @Override
                            public void onPaidEvent(AdValue value) {
                                if (value == null)
                                    return;

                                AdManager.instance.OnAdImpression("rewarded", id,rewardedObject.adapter, value.getValueMicros());
                                if (AdjustManager.instance != null)
                                    AdjustManager.instance.OnAdImpression(value);
                            }
                        });

                        // OnRewardedLoaded fires once for each slot that fills, so twice when both
                        // slots load.
                        retryAttempt = 0;
                        AdManager.instance.OnRewardedLoaded();
                        // Preload the other slot as well
                        LoadRewarded();
                    }
                });
            }
        });
    }

    boolean IsLoaded() {
        return rewardedObj1.ad != null || rewardedObj2.ad != null;
    }

    class RewardedObject {
        public RewardedAd ad;
        public boolean isLoading;
        public String adapter;

        /**
         * Expects a loaded ad; the outer Show() calls it only after checking ad is not null.
         */
        public void Show() {
            ad.show(AdManager.instance.unityActivity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    // Fires when the reward is earned, separately from the closed callback sent on
                    // dismissal.
                    AdManager.instance.OnRewardedCompleted();
                }
            });
        }
    }

    public void Show() {
        AdManager.instance.unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Alternate between the two slots, falling back to whichever is loaded.
                if (priorityRewarded == 1) {
                    if (rewardedObj1.ad != null) {
                        rewardedObj1.Show();
                        // The priority flips only when the preferred slot was used: with priority
                        // 1 and slot 1 empty, slot 2 is shown and the priority stays 1.
                        priorityRewarded = 2;
                    } else if (rewardedObj2.ad != null) {
                        rewardedObj2.Show();
                    } else {
                        // With nothing loaded, closure is reported right away so the caller is not
                        // left waiting, and a load starts.
                        AdManager.instance.OnRewardedClosed();


                        LoadRewarded();


                    }
                } else {
                    if (rewardedObj2.ad != null) {
                        rewardedObj2.Show();
                        priorityRewarded = 1;
                    } else if (rewardedObj1.ad != null) {
                        rewardedObj1.Show();
                    } else {
                        AdManager.instance.OnRewardedClosed();
                        // Same fallback as above when neither slot holds an ad.
                        LoadRewarded();
                    }
                }
            }
        });
    }
}
