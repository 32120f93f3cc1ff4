/*
 * Sets up ad serving from resource configuration for the Unity activity owned by BlackoutManager.
 * The constructor reads capping, banner and first-session settings, sets consent on each mediation
 * network, then starts AppLovin, Google Mobile Ads and Amazon. Once Mobile Ads finishes
 * initializing, InitializeAds creates the rewarded, interstitial and banner wrappers, holding the
 * interstitial back by a delay on first launch. lastAdTime and capping, both in seconds, throttle
 * interstitials, and the show flags gate each format. Rewarded events go to a Unity GameObject
 * through UnitySendMessage, and impressions go to BlackoutManager.
 */
package barcelona.blackout.ads;

import android.app.Activity;
import android.content.res.Resources;

import barcelona.blackout.android.BlackoutManager;

import com.adcolony.sdk.AdColonyAppOptions;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.google.ads.mediation.adcolony.AdColonyMediationAdapter;
import com.google.ads.mediation.applovin.AppLovinInitializer;
import com.google.ads.mediation.inmobi.InMobiConsent;
import com.google.ads.mediation.pangle.PangleMediationAdapter;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.ironsource.mediationsdk.IronSource;
import com.mbrg.adapter.custom.common.MBridgePrivacySettings;
import com.tapjoy.Tapjoy;
import com.unity3d.ads.metadata.MetaData;
import com.unity3d.player.UnityPlayer;
import com.vungle.mediation.VungleConsent;
import com.vungle.warren.Vungle;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AdManager {

    /**
     * Assigned in the constructor, so it points at the latest instance.
     */
    public static AdManager instance;
    BlackoutManager blackoutManager;
    public Activity unityActivity;
    Resources res;
    Interstitial interstitial;
    Rewarded rewarded;
    public Banner banner;
    Timer timer;
    /**
     * Name of the Unity GameObject that receives the rewarded callbacks.
     */
    String unityGameObject = "AdManager";
    public int banner_refresh = 0;
    public int adDelayFirstSession = 0;
    public boolean show_interstitial = true;
    public boolean show_banner = true;

    /**
     * Epoch seconds of the last counted ad; compared against capping in ShowInterstitial.
     */
    public Long lastAdTime;
    /**
     * ShowBanner acts only when this is true and HideBanner only when it is false, so repeated
     * calls do nothing.
     */
    public boolean bannerHidden;
    boolean bannerAlwaysVisible;
    boolean bannerAtTop;
    public Long capping;
    boolean isFirstLaunch;
    public boolean interstitialOnFirstSession;
    public boolean bannerOnFirstSession;

    public AdManager(BlackoutManager _blackoutManager) {
        instance = this;
        blackoutManager = _blackoutManager;
        unityActivity = blackoutManager.unityActivity;
        res = unityActivity.getResources();
        isFirstLaunch = blackoutManager.isFirstLaunch;

        capping = new Long(GetIntegerFromXML("capping"));
        // Starting capping seconds in the past lets the first interstitial pass at once: capping
        // 30 and now 1000 give lastAdTime 970, and 1000 - 970 = 30 is not below 30.
        lastAdTime = System.currentTimeMillis() / 1000 - capping;
        bannerAlwaysVisible = GetBooleanFromXML("bannerAlwaysVisible");
        bannerHidden = !bannerAlwaysVisible;
        bannerAtTop = false;
        // bannerAtTop takes the bool resource's value when the resource exists.
        int id = res.getIdentifier("bannerAtTop", "bool", unityActivity.getPackageName());
        if (id > 0) bannerAtTop = res.getBoolean(id);

        // On later launches these settings keep their false and 0 defaults, which InitializeAds
        // does not use in that branch.
        if (isFirstLaunch) {
            interstitialOnFirstSession = GetBooleanFromXML("interstitialOnFirstSession");
            bannerOnFirstSession = GetBooleanFromXML("bannerOnFirstSession");
            adDelayFirstSession = GetIntegerFromXML("adDelayFirstSession");
        }

        // Consent is configured before any SDK is initialized.
        SetGDPR();
        InitializeAdmob();
        InitializeAmazon();
    }

    void InitializeAmazon() {
        String amazonId = GetStringFromXML("amazonAppId");
        AdRegistration.getInstance(amazonId, unityActivity);
        // Tells Amazon its bids are served through AdMob mediation.
        AdRegistration.setAdNetworkInfo(new DTBAdNetworkInfo(DTBAdNetwork.ADMOB));
    }

    void InitializeAdmob() {
        String sdkKey = "YOUR_APPLOVIN_SDK_KEY";

        AppLovinInitializer.getInstance()
                .initialize(unityActivity, sdkKey, new AppLovinInitializer.OnInitializeSuccessListener() {
                    @Override
                    public void onInitializeSuccess(String message) {
                        // Runs in the AppLovin success callback and passes the SDK's country code
                        // to BlackoutManager.
                        AppLovinSdkConfiguration configuration = AppLovinSdk.getInstance(unityActivity).getConfiguration();
                        String sdkCountryCode = configuration.getCountryCode();
                        BlackoutManager.instance.SetAppLovinCountryCode(sdkCountryCode);
                    }
                });

        // Ad units are created only inside this completion callback, after Mobile Ads has
        // initialized.
        MobileAds.initialize(unityActivity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                InitializeAds();
            }
        });
    }

    /**
     * Reports GDPR consent as granted to each listed network through its own API.
     */
    void SetGDPR() {
        AdColonyAppOptions adColonyAppOptions = AdColonyMediationAdapter.getAppOptions();

        adColonyAppOptions.setPrivacyFrameworkRequired("GDPR", true);
        adColonyAppOptions.setPrivacyConsentString("GDPR", "1");

        AppLovinPrivacySettings.setHasUserConsent(true, unityActivity);

        IronSource.setConsent(true);

        Tapjoy.setUserConsent("1");

        VungleConsent.updateConsentStatus(Vungle.Consent.OPTED_IN, "1.0.0");

        MetaData gdprMetaData = new MetaData(unityActivity);
        //Pass true if the user provides consent, false otherwise
        gdprMetaData.set("gdpr.consent", true);
        gdprMetaData.commit();

        JSONObject consentObject = new JSONObject();
        try {
            consentObject.put("gdpr_consent_available", true);
            consentObject.put("gdpr", "1");
        } catch (JSONException e) {
            // A JSON failure is only printed, and InMobi still receives whatever the object holds.
            e.printStackTrace();
        }
        InMobiConsent.updateGDPRConsent(consentObject);

        InneractiveAdManager.setGdprConsent(true);
        InneractiveAdManager.setGdprConsentString("myGdprConsentString");

        MBridgePrivacySettings.setHasUserConsent(true, unityActivity);

        PangleMediationAdapter.setGDPRConsent(1);
    }

    /**
     * Same lookup pattern for all three helpers: a missing resource gives id 0 and the get call
     * throws, unlike the bannerAtTop check, which tolerates a missing resource.
     */
    String GetStringFromXML(String field) {
        int id = res.getIdentifier(field, "string", unityActivity.getPackageName());
        return res.getString(id);
    }

    Integer GetIntegerFromXML(String field) {
        int id = res.getIdentifier(field, "integer", unityActivity.getPackageName());
        return res.getInteger(id);
    }

    Boolean GetBooleanFromXML(String field) {
        int id = res.getIdentifier(field, "bool", unityActivity.getPackageName());
        return res.getBoolean(id);
    }

    public void InitializeAds() {
        if (isFirstLaunch) {
            // On first launch the interstitial waits adDelayFirstSession seconds (60 becomes 60000
            // ms on the Timer), the banner appears at once only if allowed, and rewarded is always
            // created.
            timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    if (timer != null) {
                        // The task runs once, so it cancels the timer to end its background thread
                        // and clears the reference.
                        timer.cancel();
                        timer = null;
                    }

                    if (interstitialOnFirstSession) InitiateInterstitial();
                }
            };
            timer.schedule(task, adDelayFirstSession * 1000);

            if (bannerOnFirstSession) InitiateBanner();
            InitiateRewarded();
        } else {
            InitiateRewarded();
            InitiateInterstitial();
            InitiateBanner();
        }
    }

    public void ShowInterstitial() {
        if (!show_interstitial) return;
        if (interstitial == null) return;
        // With capping 30, lastAdTime 1000 and a current time of 1020, the gap of 20 is below 30,
        // so nothing shows.
        if (System.currentTimeMillis() / 1000 - lastAdTime < capping) return;
        interstitial.Show();
    }

    void InitiateBanner() {
        if (!show_banner) return;
        String id = GetStringFromXML("bannerId");
        String amazonId = GetStringFromXML("amazonBannerId");

        // An empty id resource leaves the format disabled and the field null, which the show
        // methods check.
        if (!id.isEmpty()) banner = new Banner(id, amazonId, bannerAtTop);
    }

    void InitiateRewarded() {
        String id = GetStringFromXML("rewardedId");
        if (!id.isEmpty()) rewarded = new Rewarded(id);
    }

    void InitiateInterstitial() {
        if (!show_interstitial) return;
        String id = GetStringFromXML("interstitialId");
        String amazonId = GetStringFromXML("amazonInterstitialId");

        if (!id.isEmpty()) interstitial = new Interstitial(id,amazonId);
    }

    void OnRewardedLoaded() {
        UnityPlayer.UnitySendMessage(unityGameObject, "OnRewardedLoaded", "");
    }

    void OnRewardedClosed() {
        UnityPlayer.UnitySendMessage(unityGameObject, "OnRewardedClosed", "");
    }

    /**
     * Only completion sends the "success" argument; the other messages send an empty string.
     */
    void OnRewardedCompleted() {
        UnityPlayer.UnitySendMessage(unityGameObject, "OnRewardedCompleted", "success");
    }

    void OnAdImpression(String format, String adUnitId, String adapter, Long valueMicros) {
        blackoutManager.OnAdImpression(format, AdapterToNetwork(adapter), adUnitId, valueMicros);
    }

    /**
     * Example: "com.google.ads.mediation.applovin.AppLovinMediationAdapter" becomes
     * "com.google.ads..applovin.applovin" after lowercasing and removals, and the last
     * dot-separated part is "applovin". An empty input gives an empty result.
     */
    String AdapterToNetwork(String adapterClass) {
        String[] parts = adapterClass
                .toLowerCase()
                .replaceAll("\\s+", "")
                .replace("adapter", "")
                .replace("mediation", "")
                .split("\\.");
        return parts[parts.length - 1];
    }

    public void ShowRewarded() {
        if (rewarded == null) return;
        // Only a loaded ad resets lastAdTime, so a shown rewarded ad also starts the interstitial
        // cooldown.
        if (rewarded.IsLoaded()) lastAdTime = System.currentTimeMillis() / 1000;
        rewarded.Show();
    }

    public void ShowBanner() {
        if (!show_banner) return;

        if (!bannerHidden) return;
        // The flag flips even when banner is still null, so the call is not repeated once the
        // banner exists.
        bannerHidden = false;
        if (banner != null) {
            banner.show();
        }
    }

    public void HideBanner() {
        // Not gated by show_banner, so hiding works even when banners are turned off.
        if (bannerHidden) return;
        bannerHidden = true;
        if (banner != null) banner.hide();
    }
}
