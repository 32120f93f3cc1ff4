/*
 * Wraps one MAX rewarded ad unit and loads it on construction. It reloads after every close or
 * failed show and retries failed loads with growing delays. Load, close and reward events go to
 * MaxManager, which forwards them to Unity. Loads and shows are posted to the UI thread.
 */
package barcelona.blackout.max;

import android.os.Handler;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

import java.util.concurrent.TimeUnit;

public class Rewarded implements MaxRewardedAdListener
{
    MaxRewardedAd rewardedAd;

    /**
     * retryAttempt counts consecutive failures and resets on a successful load; isLoading keeps a
     * second request from starting while one is pending.
     */
    int retryAttempt;
    boolean isLoading;

    public Rewarded(String adUnit)
    {
        rewardedAd = MaxRewardedAd.getInstance( adUnit, MaxManager.instance.unityActivity );
        rewardedAd.setListener( this );
        rewardedAd.setRevenueListener( MaxManager.instance.revenueListener );

        LoadAd();
    }

    void LoadAd()
    {
        if (isLoading)
            return;

        // The flag is set before posting, so calls made before the UI thread runs the load are
        // still ignored.
        isLoading = true;

        MaxManager.instance.unityActivity.runOnUiThread( new Runnable()
        {
            @Override
            public void run()
            {
                rewardedAd.loadAd();
            }
        } );
    }

    @Override
    public void onAdLoaded(MaxAd ad)
    {
        Log.d("BLACKOUT_LAB", "onAdLoaded()");

        retryAttempt = 0;
        isLoading = false;

   		MaxManager.instance.OnRewardedLoaded();
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error)
    {
        isLoading = false;
        retryAttempt++;
        // Exponential backoff, capped at 2^6 seconds
        long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, retryAttempt ) ) );

        // A Handler built without arguments posts to the looper of the thread running this
        // callback.
        new Handler().postDelayed( new Runnable()
        {
            @Override
            public void run()
            {
                LoadAd();
            }
        }, delayMillis );
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error)
    {
        // A failed display sends Unity the same close message as a normal close, then a new load
        // starts.
        MaxManager.instance.OnRewardedClosed();
        LoadAd();
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {}

    @Override
    public void onAdClicked(MaxAd ad) {}

    @Override
    public void onAdHidden(MaxAd ad)
    {
        MaxManager.instance.OnRewardedClosed();
        LoadAd();
    }

    @Override
    public void onRewardedVideoStarted(MaxAd ad) {}

    @Override
    public void onRewardedVideoCompleted(MaxAd ad) {}

    @Override
    public void onUserRewarded(MaxAd ad, MaxReward reward)
    {
        // Sent separately from the close: Unity receives this on reward and OnRewardedClosed later
        // when the ad is hidden.
        MaxManager.instance.OnRewardedCompleted();
    }

    boolean IsLoaded()
    {
        return rewardedAd.isReady();
    }

    public void Show()
    {
        MaxManager.instance.unityActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Readiness is checked again on the UI thread; if nothing is ready, the caller
                // still gets a close message, and a load starts unless one is pending.
                if ( rewardedAd.isReady() )
                {
                    rewardedAd.showAd();
                }
                else
                {
                    MaxManager.instance.OnRewardedClosed();
                    LoadAd();
                }
            }
        });
    }
}
