/*
 * Configures the Adjust SDK from string resources of the Unity activity held by BlackoutManager,
 * then reports conversions, ad revenue and purchases to it. The constructor reads the app token
 * and the "c7token" event token, starts Adjust in the production environment and forwards
 * non-organic attribution back to BlackoutManager. The remaining methods each build one Adjust
 * event or ad-revenue record and send it. BlackoutManager.instance, its unityActivity and its
 * blackout_id must be set before construction.
 */
package barcelona.blackout.adjust;

import android.content.res.Resources;

import barcelona.blackout.android.BlackoutManager;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustSessionFailure;
import com.adjust.sdk.AdjustSessionSuccess;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnSessionTrackingFailedListener;
import com.adjust.sdk.OnSessionTrackingSucceededListener;
import com.applovin.mediation.MaxAd;
import com.google.android.gms.ads.AdValue;

public class AdjustManager {

    /**
     * Assigned by the constructor, so it refers to the most recently constructed manager.
     */
    public static AdjustManager instance;
    String c7token;

    public AdjustManager() {
        instance = this;

        Resources res = BlackoutManager.instance.unityActivity.getResources();
        // getIdentifier returns 0 for a missing resource, and getString(0) then throws
        // Resources.NotFoundException, so both token resources must exist.
        int id = res.getIdentifier("adjust", "string", BlackoutManager.instance.unityActivity.getPackageName());
        String appToken = res.getString(id);
        id = res.getIdentifier("c7token", "string", BlackoutManager.instance.unityActivity.getPackageName());
        c7token = res.getString(id);
        AdjustConfig config = new AdjustConfig(BlackoutManager.instance.unityActivity, appToken, AdjustConfig.ENVIRONMENT_PRODUCTION);
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                // The match ignores case, so a network such as "Organic" returns before
                // BlackoutManager is told.
                if (attribution.network.toLowerCase().contains("organic")) return;
                BlackoutManager.instance.OnAdjustAttribution(attribution.network, attribution.campaign);
            }
        });
        config.setOnSessionTrackingSucceededListener(new OnSessionTrackingSucceededListener() {
            @Override
            public void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess adjustSessionSuccess) {
            }
        });
        config.setOnSessionTrackingFailedListener(new OnSessionTrackingFailedListener() {
            @Override
            public void onFinishedSessionTrackingFailed(AdjustSessionFailure adjustSessionFailure) {
            }
        });
        // Added before onCreate so the user id is attached to the sessions Adjust tracks once it
        // starts.
        Adjust.addSessionCallbackParameter("user_id", BlackoutManager.instance.blackout_id);
        Adjust.onCreate(config);
        // Marks the app as active right away so a session is tracked without waiting for a later
        // resume.
        Adjust.onResume();
    }

    public void TrackUniqC7() {
        Adjust.trackEvent(new AdjustEvent(c7token));
    }

    public void OnAdImpression(AdValue adValue) {
        // AdMob reports micro-units, so 1,500,000 micros becomes 1.5 in the given currency.
        double amount = adValue.getValueMicros() / 1000000.0;
        AdjustAdRevenue adRevenue = new AdjustAdRevenue("admob_sdk");
        adRevenue.setRevenue(amount, adValue.getCurrencyCode());
        Adjust.trackAdRevenue(adRevenue);
    }

    public void OnAdImpression(MaxAd ad) {
        AdjustAdRevenue adRevenue = new AdjustAdRevenue("applovin_max_sdk");
        // MAX revenue is recorded with a fixed "USD" currency code.
        adRevenue.setRevenue(ad.getRevenue(), "USD"); // sets revenue and currency
        adRevenue.setAdRevenueNetwork(ad.getNetworkName());
        adRevenue.setAdRevenueUnit(ad.getAdUnitId());
        adRevenue.setAdRevenuePlacement(ad.getPlacement());
        Adjust.trackAdRevenue(adRevenue);
    }

    public void OnIAP(double amount, String currency, String orderId) {
        Resources res = BlackoutManager.instance.unityActivity.getResources();
        // The IAP token is looked up on every purchase rather than cached like c7token.
        int id = res.getIdentifier("iaptoken", "string", BlackoutManager.instance.unityActivity.getPackageName());
        String iapToken = res.getString(id);
        AdjustEvent event = new AdjustEvent(iapToken);
        event.setRevenue(amount, currency);
        event.setOrderId(orderId);
        Adjust.trackEvent(event);
    }
}
