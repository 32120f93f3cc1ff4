// Stand-in for the Google Mobile Ads SDK's RewardedAd (not the real SDK): loads and shows through the shared FullScreenAd logic (show: showed, paid, reward, dismissed).
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;

public class RewardedAd extends FullScreenAd {
    private RewardedAd(String adUnitId, ResponseInfo responseInfo) {
        super("rewarded", adUnitId, responseInfo);
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback callback) {
        startLoad("rewarded", adUnitId, adRequest, callback, RewardedAd::new);
    }

    public void show(Activity activity, final OnUserEarnedRewardListener listener) {
        startShow(activity, new Runnable() {
            @Override
            public void run() {
                RewardItem item = new RewardItem("Reward", 1);
                Log.i(TAG, "rewarded reward unit=" + adUnitId + " type=" + item.getType() + " amount=" + item.getAmount());
                if (listener != null)
                    listener.onUserEarnedReward(item);
            }
        });
    }
}
