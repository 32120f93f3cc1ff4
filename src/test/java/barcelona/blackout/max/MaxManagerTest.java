/*
 * Drives the game with "max" mediation through GameHost. The tests check that ads load and show,
 * that impressions and revenue are reported, that the backfill interstitial unit is requested only
 * after a delay and is used when the main unit has no fill, and how far apart retries come after
 * failed loads. Every check reads log tags, tracking-server requests or the banner view's
 * visibility.
 */
package barcelona.blackout.max;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import barcelona.blackout.android.BlackoutManager;
import barcelona.blackout.android.GameHost;

import com.applovin.mediation.ads.MaxAdView;

import org.junit.After;
import org.junit.Test;

public class MaxManagerTest extends GameHost {
    /** The backfill unit's timer would otherwise fire in the next test. */
    @After
    public void cancelBackfill() {
        if (MaxManager.instance.timer != null) MaxManager.instance.timer.cancel();
    }

    @Test
    public void maxShowsInterstitialRewardedAndBannerAndReportsRevenue() {
        remoteConfig("{\"mediation\":\"max\",\"adjust_on\":true}");
        BlackoutManager bm = start();
        waitFor(() -> logged("Unity", "AdManager.OnInterstitialLoaded()") && logged("Unity", "AdManager.OnRewardedLoaded()") && logged("AppLovin", "MAX ad loaded: format=Banner"));
        assertTrue(logged("AppLovin", "MAX Interstitial max-interstitial: local extra parameter amazon_ad_response"));
        assertTrue(logged("AppLovin", "MAX Banner max-banner: local extra parameter amazon_ad_response"));
        assertEquals("AppLovin", bm.loadedInterstitialNetwork);

        bm.ShowInterstitial();
        // Showing the interstitial makes the game request the next one, so the request count for
        // the unit rises from 1 to 2.
        waitFor(() -> count("AppLovin", "MAX ad request: format=Interstitial unit=max-interstitial") == 2);
        // Only the tail of the query is matched, so any parameters before t= may vary.
        waitFor(() -> requests("adimpression").stream().anyMatch(uri -> uri.endsWith("&t=interstitial&n=applovin&p=max-interstitial&c=1000")));
        assertTrue(logged("FirebaseAnalytics", "logEvent ad_impression"));
        assertTrue(logged("Adjust", "source=applovin_max_sdk"));

        MaxManager.instance.lastAdTime = 0L;
        bm.ShowRewarded();
        waitFor(() -> logged("Unity", "AdManager.OnRewardedClosed()"));
        assertTrue(logged("Unity", "AdManager.OnRewardedCompleted(success)"));

        MaxAdView banner = views(MaxAdView.class).get(0);
        // After loading, the banner sits hidden over the content until ShowBanner makes it
        // visible.
        assertEquals(View.GONE, banner.getVisibility());
        bm.ShowBanner();
        assertEquals(View.VISIBLE, banner.getVisibility());
        bm.HideBanner();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void backfillUnitComesLaterAndShowsWhenTheMainOneIsNotReady() {
        remoteConfig("{\"mediation\":\"max\"}");
        BlackoutManager bm = start();
        waitFor(() -> logged("Unity", "AdManager.OnInterstitialLoaded()"));
        // After ten seconds of looper and real time there is still no request for the backfill
        // unit; waitFor then allows up to 30 s more for it to load.
        pass(10);
        assertEquals(0, count("AppLovin", "unit=max-backfill-interstitial"));
        waitFor(() -> logged("AppLovin", "MAX ad loaded: format=Interstitial unit=max-backfill-interstitial"));

        // With fill turned off, the main unit's reload after the first show gets no fill, so the
        // second show has only the backfill unit's ad, which loaded earlier.
        System.setProperty("stub.fill", "false");
        MaxManager.instance.capping = 0L;
        bm.ShowInterstitial();
        waitFor(() -> logged("AppLovin", "MAX no fill: format=Interstitial unit=max-interstitial"));
        bm.ShowInterstitial();
        waitFor(() -> logged("AppLovin", "MAX impression: format=Interstitial unit=max-backfill-interstitial"));
    }

    @Test
    public void failedInterstitialLoadsBackOff() {
        remoteConfig("{\"mediation\":\"max\"}");
        // Set before start() so that the very first load already gets no fill.
        System.setProperty("stub.fill", "false");
        start();
        waitFor(() -> logged("AppLovin", "MAX no fill: format=Interstitial unit=max-interstitial"));
        // There is still a single request 1.5 s after the no-fill and a second one by 2.5 s, so
        // the retry falls between those two times, measured from when waitFor returned.
        pass(1.5);
        assertEquals(1, count("AppLovin", "MAX ad request: format=Interstitial unit=max-interstitial"));
        pass(1);
        assertEquals(2, count("AppLovin", "MAX ad request: format=Interstitial unit=max-interstitial"));
    }
}
