/*
 * Runs the game with Remote Config SDK thresholds and no mediation key, and checks Unity Ads
 * consent and the interstitial, rewarded and banner flow. It also checks that a shown interstitial
 * or rewarded ad opens a window in which a further interstitial is not shown.
 */
package barcelona.blackout.unityads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import barcelona.blackout.android.BlackoutManager;
import barcelona.blackout.android.GameHost;

import com.unity3d.services.banners.BannerView;

import org.junit.Test;

public class UnityAdsManagerTest extends GameHost {
    @Test
    public void unityAdsShowsInterstitialRewardedAndBanner() {
        remoteConfig("{\"ads_min_android_sdk\":36,\"unityads_only_min_android_sdk\":30}");
        BlackoutManager bm = start();
        waitFor(() -> logged("Unity", "AdManager.OnInterstitialLoaded()") && logged("Unity", "AdManager.OnRewardedLoaded()") && logged("UnityAds", "Banner loaded"));
        assertTrue(logged("Consent", "gdpr.consent=true"));

        bm.ShowInterstitial();
        waitFor(() -> count("UnityAds", "Load request: placement=unityads-interstitial") == 2);
        assertTrue(logged("UnityAds", "Show complete: placement=unityads-interstitial"));
        // The interstitial restarted the capping window.
        waitFor(() -> count("Unity", "AdManager.OnInterstitialLoaded()") == 2);
        bm.ShowInterstitial();
        // A single Show log means the second ShowInterstitial was refused inside the window, even
        // though a new interstitial had loaded.
        assertEquals(1, count("UnityAds", "Show: placement=unityads-interstitial"));

        System.setProperty("stub.fill", "false");
        bm.ShowRewarded();
        waitFor(() -> logged("Unity", "AdManager.OnRewardedCompleted(success)"));
        // lastAdTime is in seconds since the epoch and must be within 2 s of the current time
        // after the rewarded ad.
        assertEquals(System.currentTimeMillis() / 1000, UnityAdsManager.instance.lastAdTime, 2);
        bm.ShowRewarded();
        waitFor(() -> logged("Unity", "AdManager.OnRewardedClosed()"));

        // The rewarded ad restarted the capping window.
        pass(0.5);
        bm.ShowInterstitial();
        // Still a single Show: half a second after the rewarded ad, the interstitial is refused as
        // well.
        assertEquals(1, count("UnityAds", "Show: placement=unityads-interstitial"));

        BannerView banner = views(BannerView.class).get(0);
        assertEquals(View.GONE, banner.getVisibility());
        bm.ShowBanner();
        assertEquals(View.VISIBLE, banner.getVisibility());
        bm.HideBanner();
        assertEquals(View.GONE, banner.getVisibility());
    }
}
