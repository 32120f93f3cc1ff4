package barcelona.blackout.max;

import android.os.Handler;

import barcelona.blackout.android.BlackoutManager;

import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

import java.util.concurrent.TimeUnit;

/**
 * Wraps one MAX interstitial unit. Its first load carries an Amazon bid, and it reloads after each
 * close, failed display or load failure.
 */
public class Interstitial implements MaxAdListener
{
    MaxInterstitialAd interstitialAd;
    String amazonSlotId;

    int retryAttempt;
    boolean amazonBidSent;

    public Interstitial(String adUnitId, String amazonSlotId)
    {
        this.amazonSlotId = amazonSlotId;

        interstitialAd = new MaxInterstitialAd( adUnitId, MaxManager.instance.unityActivity );
        interstitialAd.setListener( this );
        interstitialAd.setRevenueListener( MaxManager.instance.revenueListener );

        LoadAd();
    }

    void LoadAd()
    {
        MaxManager.instance.unityActivity.runOnUiThread( new Runnable()
        {
            @Override
            public void run()
            {
                // Only the first load waits for the Amazon bid. Later loads go straight to MAX.
                if (amazonBidSent)
                {
                    interstitialAd.loadAd();
                    return;
                }

                amazonBidSent = true;
                MaxManager.LoadWithAmazonBid( new DTBAdSize.DTBInterstitialAdSize( amazonSlotId ), interstitialAd::setLocalExtraParameter, interstitialAd::loadAd );
            }
        } );
    }

    @Override
    public void onAdLoaded(MaxAd ad)
    {
        retryAttempt = 0;

        // Records which network filled the current ad, as the AdMob interstitial does.
        BlackoutManager.instance.loadedInterstitialNetwork = ad.getNetworkName();

        MaxManager.instance.OnInterstitialLoaded();
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error)
    {
        retryAttempt++;
        // Exponential backoff, capped at 2^6 seconds
        long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, retryAttempt ) ) );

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
        LoadAd();
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {}

    @Override
    public void onAdClicked(MaxAd ad) {}

    @Override
    public void onAdHidden(MaxAd ad)
    {
        LoadAd();
    }

    /**
     * Returns false when no ad is ready, so that MaxManager can try the backfill unit.
     */
    public boolean Show()
    {
        if ( !interstitialAd.isReady() )
            return false;

        MaxManager.instance.lastAdTime = System.currentTimeMillis() / 1000;

        MaxManager.instance.unityActivity.runOnUiThread( new Runnable()
        {
            @Override
            public void run()
            {
                interstitialAd.showAd();
            }
        } );
        return true;
    }
}
