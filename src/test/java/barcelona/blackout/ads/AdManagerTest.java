/*
 * Robolectric tests of the AdMob ad manager, driven through BlackoutManager's public calls the way
 * the game makes them. Each test sets Remote Config values and stub properties, takes a manager
 * from start(), then waits on the log lines the SDK stubs wrote and asserts on those lines and on
 * the manager's fields. Time passes only through pass() and waitFor(), so each assert has to
 * follow the wait for the load or show it checks, or it sees the state from before.
 */
package barcelona.blackout.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import barcelona.blackout.android.BlackoutManager;
import barcelona.blackout.android.GameHost;

import com.google.android.gms.ads.AdView;
import com.google.firebase.MessagingUnityPlayerActivity;

import org.junit.Test;

public class AdManagerTest extends GameHost {
    /**
     * Seconds since the epoch, the unit lastAdTime is kept in; the asserts allow 2 seconds of
     * drift.
     */
    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    @Test
    public void admobShowsInterstitialRewardedAndBanner() {
        remoteConfig("{\"capping\":60,\"adjust_on\":true}");
        BlackoutManager bm = start();
        AdManager ads = bm.adMobManager;
        // Waits until all three formats have filled, so the shows below have ads to show.
        waitFor(() -> logged("AdMob", "interstitial filled") && logged("AdMob", "banner filled") && logged("Unity", "AdManager.OnRewardedLoaded()"));
        assertTrue(logged("AdMob", "interstitial load unit=admob-interstitial extras={APSAdMobCustomInterstitialSingleEvent=Bundle[{amazon_slot_uuid=amazon-interstitial"));

        bm.ShowInterstitial();
        waitFor(() -> count("AdMob", "interstitial load") == 2);
        assertTrue(logged("AdMob", "interstitial dismissed"));
        assertEquals(now(), ads.lastAdTime, 2);
        // The impression report carries type, network, unit and paid value in micros; 1000 micros
        // becomes the Adjust revenue 0.001 USD asserted next.
        waitFor(() -> requests("adimpression").stream().anyMatch(uri -> uri.endsWith("&t=interstitial&n=admob&p=admob-interstitial&c=1000")));
        assertTrue(logged("Adjust", "trackAdRevenue source=admob_sdk revenue=0.001 currency=USD"));
        // With capping 60 and lastAdTime just set to now, this call falls inside the capping
        // window, so the show count stays at one.
        bm.ShowInterstitial();
        pass(0.2);
        assertEquals(1, count("AdMob", "interstitial show unit"));

        // Zeroing lastAdTime lets the assert below show that the rewarded show itself set it back
        // to now.
        ads.lastAdTime = 0L;
        bm.ShowRewarded();
        waitFor(() -> logged("Unity", "AdManager.OnRewardedClosed()"));
        assertTrue(logged("Unity", "AdManager.OnRewardedCompleted(success)"));
        assertEquals(now(), ads.lastAdTime, 2);
        // A rewarded ad that fails to show is dropped and its slot loads again.
        waitFor(() -> count("Unity", "AdManager.OnRewardedLoaded()") == 3);
        System.setProperty("stub.show", "false");
        bm.ShowRewarded();
        // The show fails under stub.show=false, and a fourth rewarded load line shows the slot
        // loaded again.
        waitFor(() -> count("AdMob", "rewarded load") == 4);

        // The banner sits at the bottom, centered, and stays GONE until ShowBanner; HideBanner
        // both hides it and pauses it.
        AdView banner = views(AdView.class).get(0);
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(Gravity.BOTTOM | Gravity.CENTER, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        bm.ShowBanner();
        assertEquals(View.VISIBLE, banner.getVisibility());
        bm.HideBanner();
        assertEquals(View.GONE, banner.getVisibility());
        assertTrue(logged("AdMob", "banner pause"));
    }

    @Test
    public void failedLoadsBackOffAndAnUnreadyRewardedClosesAtOnce() {
        System.setProperty("stub.fill", "false");
        remoteConfig("{\"banner_refresh\":1}");
        BlackoutManager bm = start();
        waitFor(() -> logged("AdMob", "interstitial failed"));
        // Every load fails; 1.5 seconds after the first failure there is still one load and a
        // second later there are two, so the first retry comes between 1.5 and 2.5 seconds.
        pass(1.5);
        assertEquals(1, count("AdMob", "interstitial load"));
        pass(1);
        assertEquals(2, count("AdMob", "interstitial load"));

        bm.ShowRewarded();
        assertTrue(logged("Unity", "AdManager.OnRewardedClosed()"));
        assertFalse(logged("Unity", "AdManager.OnRewardedCompleted"));

        // A failed banner load is tried again after the refresh interval.
        waitFor(() -> bm.adMobManager.banner.requestCount == 2);
        bm.adMobManager.banner.timer.cancel();
    }

    @Test
    public void firstSessionWaitsForTheDelayAndLaterSessionsLoadAtOnce() {
        remoteConfig("{\"ad_delay_first_session\":3,\"banner_first_session\":false,\"interstitial_first_session\":true}");
        start();
        waitFor(() -> logged("AdMob", "rewarded load"));
        // Rewarded loads at once, but one second in, still inside the 3-second first-session
        // delay, no interstitial has loaded.
        pass(1);
        assertFalse(logged("AdMob", "interstitial load"));
        waitFor(() -> logged("AdMob", "interstitial load"));
        assertNull(manager.adMobManager.banner);

        // The second start sees the first one's preferences, so as a returning session it does not
        // wait for the delay and creates the banner.
        remoteConfig("{\"ad_delay_first_session\":5,\"banner_first_session\":false,\"interstitial_first_session\":false}");
        start();
        assertFalse(manager.isFirstLaunch);
        waitFor(() -> count("AdMob", "interstitial load") == 2);
        assertTrue(manager.adMobManager.banner != null);
    }

    @Test
    public void adapterClassNamesBecomeNetworkNames() {
        AdManager ads = start().adMobManager;
        assertEquals("applovin", ads.AdapterToNetwork("com.google.ads.mediation.applovin.AppLovinMediationAdapter"));
        assertEquals("facebook", ads.AdapterToNetwork("com.google.ads.mediation.facebook.FacebookMediationAdapter"));
        assertEquals("admob", ads.AdapterToNetwork("com.google.ads.mediation.admob.AdMobAdapter"));
        assertEquals("unityads", ads.AdapterToNetwork("Unity Ads"));
    }

    @Test
    public void bannerRefreshWaitsWhileThePlayerActivityIsPaused() {
        remoteConfig("{\"banner_refresh\":1}");
        BlackoutManager bm = start();
        waitFor(() -> count("AdMob", "banner load") == 2);
        activity.pause();
        // While paused, the due refresh only sets the flag, and no banner load happens for the
        // following second.
        waitFor(() -> MessagingUnityPlayerActivity.scheduleRefreshBanner);
        long loads = count("AdMob", "banner load");
        pass(1);
        assertEquals(loads, count("AdMob", "banner load"));

        // Resume clears the flag and runs exactly one deferred refresh; the old AdView is
        // destroyed and replaced, leaving one view.
        activity.resume();
        assertFalse(MessagingUnityPlayerActivity.scheduleRefreshBanner);
        waitFor(() -> count("AdMob", "banner load") == loads + 1);
        bm.adMobManager.banner.timer.cancel();
        assertEquals(1, views(AdView.class).size());
        assertTrue(logged("AdMob", "banner destroy"));
    }
}
