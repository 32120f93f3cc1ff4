/*
 * Reads ad unit ids, capping and first-session settings from the app's Android resources, then
 * sets privacy consent on each mediated network, starts the AppLovin MAX SDK and registers Amazon
 * as a bidder. The revenue listener and the banner, interstitial and rewarded wrappers are created
 * only after MAX reports it is initialized. Those wrappers reach the activity and these callbacks
 * through the static instance, so the constructor must run before any of them. Show and hide calls
 * from the game pass through capping and visibility flags. Load, close and reward events go back
 * to the Unity object through UnitySendMessage, and revenue goes on to BlackoutManager.
 */
package barcelona.blackout.max;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import barcelona.blackout.android.BlackoutManager;

import com.adcolony.sdk.AdColonyAppOptions;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.google.ads.mediation.adcolony.AdColonyMediationAdapter;
import com.google.ads.mediation.inmobi.InMobiConsent;
import com.ironsource.mediationsdk.IronSource;
import com.tapjoy.Tapjoy;
import com.unity3d.ads.metadata.MetaData;
import com.unity3d.player.UnityPlayer;
import com.vungle.mediation.VungleConsent;
import com.vungle.warren.Vungle;

import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BiConsumer;

import org.json.JSONException;
import org.json.JSONObject;

public class MaxManager
{
	/**
	 * Set by the constructor; the wrappers and the revenue listener call back through it, so only
	 * the latest instance is reached.
	 */
	public static MaxManager    instance;
	/**
	 * Name of the Unity GameObject that receives every UnitySendMessage call below; its method
	 * names must match the message strings.
	 */
	String 						 unityGameObject	  = "AdManager";

	BlackoutManager				blackoutManager;

	public Activity  				unityActivity;

	Resources						res;

	/**
	 * Seconds to wait before creating the interstitial on a first launch; it stays 0 on later
	 * launches.
	 */
	public  int						 adDelayFirstSession       = 0;

	/**
	 * Minimum number of seconds between ads, checked in ShowInterstitial against lastAdTime.
	 */
	public  Long        capping;
	/**
	 * Unix time in seconds of the last counted ad; ShowRewarded sets it when a ready ad is shown.
	 */
	public  Long        lastAdTime;

	public  boolean     show_interstitial         = true;
	public  boolean     show_banner               = true;

	public  boolean				 interstitialOnFirstSession;
	public  boolean             bannerOnFirstSession;

	boolean				 bannerAlwaysVisible;
	public boolean				 bannerHidden;
	boolean				 bannerAtTop;

	public  String				 rewardedId;
	public  String				 bannerId;
	public  String				 interstitialId;
	public  String				 backfillInterstitialId;

	Interstitial        interstitial;
	Interstitial        backfillInterstitial;
	Banner              banner;
	Rewarded            rewarded;

	boolean							 isFirstLaunch;

	Timer							 timer;

	RevenueListener              revenueListener;

	public MaxManager(BlackoutManager blackout)
	{
		instance          	= this;
		blackoutManager     = blackout;
		unityActivity       = blackoutManager.unityActivity;
		res         		= unityActivity.getResources();
		isFirstLaunch       = blackoutManager.isFirstLaunch;

		capping             = new Long(GetIntegerFromXML("capping"));
		// Starting one capping period in the past lets the first interstitial pass at once: with
		// capping 30 and now 1000, lastAdTime is 970, and 1000 - 970 = 30 is not below 30.
		lastAdTime 		    = System.currentTimeMillis() / 1000 - capping;

		bannerAlwaysVisible = GetBooleanFromXML("bannerAlwaysVisible");
		// The banner starts hidden unless it is always visible; ShowBanner and HideBanner act only
		// when this flag changes.
		bannerHidden 		= !this.bannerAlwaysVisible; 
		bannerAtTop 		= false;

		// A bool resource named bannerAtTop, when present, gives the banner's place.
		if (res.getIdentifier( "bannerAtTop", "bool", unityActivity.getPackageName() ) > 0)
			bannerAtTop  = GetBooleanFromXML("bannerAtTop");

		// On later launches these three fields keep their defaults (false, false, 0), and
		// InitializeAds takes its other branch.
		if (isFirstLaunch)
		{
			interstitialOnFirstSession      = GetBooleanFromXML("interstitialOnFirstSession");
			bannerOnFirstSession		    = GetBooleanFromXML("bannerOnFirstSession");
			adDelayFirstSession 		    = GetIntegerFromXML("adDelayFirstSession");
		}

		// A missing resource yields an empty string here, and each Initiate method skips a format
		// whose id is empty.
		bannerId          = GetStringFromXML("maxBannerId");
		interstitialId    = GetStringFromXML("maxInterstitialId");
		backfillInterstitialId    = GetStringFromXML("maxBackfillInterstitialId");
		rewardedId        = GetStringFromXML("maxRewardedId");

		// Consent is set before InitializeMax starts the SDK.
		SetGDPR();
		InitializeMax();

		// Amazon is registered right after MAX initialization is requested, without waiting for it
		// to finish; ad creation alone waits for the MAX callback.
		InitializeAmazon();
	}

	/**
	 * Marks consent as given for each mediated network through that network's own API, then writes
	 * IAB TCF keys into the default shared preferences.
	 */
	void SetGDPR()
	{
		AdColonyAppOptions adColonyAppOptions = AdColonyMediationAdapter.getAppOptions();
		adColonyAppOptions.setPrivacyFrameworkRequired("GDPR", true);
		adColonyAppOptions.setPrivacyConsentString("GDPR", "1");

		AppLovinPrivacySettings.setHasUserConsent( true, unityActivity );
		IronSource.setConsent(true);
		Tapjoy.setUserConsent("1");
		VungleConsent.updateConsentStatus(Vungle.Consent.OPTED_IN, "1.0.0");

		MetaData gdprMetaData = new MetaData(unityActivity);
		gdprMetaData.set("gdpr.consent", true);
		gdprMetaData.commit();

		JSONObject consentObject = new JSONObject();
		try
		{
			consentObject.put("gdpr_consent_available", true);
			consentObject.put("gdpr", "1");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		InMobiConsent.updateGDPRConsent(consentObject);


		InneractiveAdManager.setGdprConsent(true);
		InneractiveAdManager.setGdprConsentString("myGdprConsentString");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BlackoutManager.instance.unityActivity);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("IABTCF_gdprApplies", 0);
		editor.putString("IABTCF_TCString", "myGdprConsentString");
		// commit writes synchronously, so the keys are stored before this method returns and
		// InitializeMax runs.
		editor.commit();
	}

    /**
     * Until the initialization callback fires, the banner, interstitial and rewarded fields stay
     * null, so ShowInterstitial and ShowRewarded return early.
     */
    void InitializeMax()
    {
        AppLovinSdk.getInstance( unityActivity ).setMediationProvider( "max" );
        AppLovinSdk.initializeSdk( unityActivity, new AppLovinSdk.SdkInitializationListener()
		{
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration)
			{
				BlackoutManager.instance.SetAppLovinCountryCode( AppLovinSdk.getInstance( unityActivity ).getConfiguration().getCountryCode() );
				AppLovinPrivacySettings.setHasUserConsent( true, unityActivity );

                // The listener must exist before InitializeAds, because each wrapper reads
                // revenueListener when it is built.
                revenueListener = new RevenueListener();

                InitializeAds();
            }
        } );
    }

	void InitializeAmazon()
	{
		String appId = GetStringFromXML("amazonAppId");
		AdRegistration.getInstance(appId, unityActivity);
		// Tells the Amazon SDK that its bids are delivered through MAX mediation.
		AdRegistration.setAdNetworkInfo(new DTBAdNetworkInfo(DTBAdNetwork.MAX));
	}

	/**
	 * getIdentifier returns 0 for a missing name, so an absent string resource gives an empty
	 * string rather than an error.
	 */
	String GetStringFromXML(String name)
	{
		int identifier = res.getIdentifier( name, "string", unityActivity.getPackageName() );
		if (identifier > 0)
			return res.getString(identifier);

		return "";
	}

	/**
	 * There is no presence check here: a missing integer makes getIdentifier return 0, and
	 * getInteger then throws Resources.NotFoundException.
	 */
	Integer GetIntegerFromXML(String name)
	{
		return res.getInteger( res.getIdentifier( name, "integer", unityActivity.getPackageName() ) );
	}

	/**
	 * Same as the integer lookup: a missing bool resource throws rather than defaulting to false.
	 */
	Boolean GetBooleanFromXML(String name)
	{
		return res.getBoolean(res.getIdentifier(name, "bool", unityActivity.getPackageName()));
	}

	/**
	 * On a first launch the rewarded ad starts now, the banner starts now if allowed, and the
	 * interstitial starts after adDelayFirstSession seconds if allowed; on later launches all
	 * three start at once.
	 */
	public void InitializeAds()
	{
		if (isFirstLaunch)
		{
			timer        = new Timer();

			TimerTask task = new TimerTask()
			{
				public void run()
				{
					// Runs on the timer's own thread; cancelling lets that thread end after this
					// one-shot task, and the shared field is cleared.
					if ( timer != null )
					{
						timer.cancel();
						timer = null;
					}

					if (interstitialOnFirstSession)
					{
						InitiateInterstitial();
					}
				}
			};

			// The delay is given in milliseconds, so 5 seconds becomes 5000; with 0 the task runs
			// as soon as the timer thread picks it up.
			timer.schedule(task, adDelayFirstSession * 1000);

			if (bannerOnFirstSession)
				InitiateBanner();

			InitiateRewarded();
		}
		else
		{
			InitiateRewarded();
			InitiateInterstitial();
			InitiateBanner();
		}
	}

	/**
	 * Skips when interstitials are off, none exists yet, or fewer than capping seconds have
	 * passed: with capping 60, a last ad at 1000 and a call at 1045, 45 < 60 returns.
	 */
	public void ShowInterstitial()
	{
		if ( !show_interstitial || interstitial == null )
			return;

		Long currentTime = System.currentTimeMillis() / 1000;
		if (currentTime - lastAdTime < capping)
		{
			return;
		}

		// The backfill is tried only when the primary's Show returns false and the backfill has
		// already been created.
		if ( !interstitial.Show() && backfillInterstitial != null)
		{
			backfillInterstitial.Show();
		}
	}

	/**
	 * No banner is built when banners are off or the id is empty; the Amazon banner slot id is
	 * passed along with the MAX id.
	 */
	void InitiateBanner()
	{
		if ( !show_banner )
			return;

		if (!bannerId.isEmpty())
			banner = new Banner(bannerId, bannerAtTop, GetStringFromXML("amazonMAXBannerId") );
	}

	void InitiateRewarded()
	{
		if (!rewardedId.isEmpty())
			rewarded = new Rewarded(rewardedId );
	}

	void InitiateInterstitial()
	{
		if ( !show_interstitial )
			return;

		// The same Amazon slot id serves both the primary and the backfill interstitial.
		String amazonMAXInterstitialId 		= GetStringFromXML("amazonMAXVideoInterstitialId");

		if (!interstitialId.isEmpty())
			interstitial = new Interstitial(interstitialId, amazonMAXInterstitialId );

		if (!backfillInterstitialId.isEmpty())
		{
			// This replaces the timer field, which the first-session task also uses and clears.
			timer        = new Timer();

			TimerTask task = new TimerTask()
			{
				public void run()
				{
					if ( timer != null )
					{
						timer.cancel();
						timer = null;
					}

					backfillInterstitial = new Interstitial(backfillInterstitialId, amazonMAXInterstitialId );
				}
			};

			// The backfill is created 15000 ms later on the timer thread; until then
			// ShowInterstitial has no fallback.
			timer.schedule(task, 1000 * 15 );
		}
	}

	/**
	 * Asks Amazon for a bid of the given size and hands its answer, or its error, to the MAX ad as a
	 * local extra parameter before loading it, so that the bid competes in the MAX auction.
	 */
	static void LoadWithAmazonBid(DTBAdSize size, BiConsumer<String, Object> setLocalExtraParameter, Runnable loadAd)
	{
		DTBAdRequest adLoader = new DTBAdRequest();
		adLoader.setSizes( size );
		adLoader.loadAd( new DTBAdCallback()
		{
			@Override
			public void onSuccess(DTBAdResponse dtbAdResponse)
			{
				// The ad is loaded on failure as well, so an Amazon error never stops the MAX
				// load; the error is attached under its own key instead.
				setLocalExtraParameter.accept( "amazon_ad_response", dtbAdResponse );
				loadAd.run();
			}

			@Override
			public void onFailure(AdError adError)
			{
				setLocalExtraParameter.accept( "amazon_ad_error", adError );
				loadAd.run();
			}
		} );
	}

	void OnInterstitialLoaded()
	{
		UnityPlayer.UnitySendMessage(unityGameObject, "OnInterstitialLoaded", "");
	}

	void OnRewardedLoaded()
	{
		UnityPlayer.UnitySendMessage(unityGameObject, "OnRewardedLoaded", "");
	}

	void OnRewardedClosed()
	{
		UnityPlayer.UnitySendMessage(unityGameObject, "OnRewardedClosed", "");
	}

	void OnRewardedCompleted()
	{
		// Only the reward message carries an argument, "success"; the other messages send an empty
		// string.
		UnityPlayer.UnitySendMessage(unityGameObject, "OnRewardedCompleted", "success");
	}

	/**
	 * Revenue events reach BlackoutManager through here with format and network already lowercased
	 * by RevenueListener.
	 */
	void OnAdImpression(String format, String network, String unitId, Long valueMicros )
	{
		blackoutManager.OnAdImpression(format, network, unitId, valueMicros);
	}

	/**
	 * lastAdTime is updated only when an ad is ready, so a rewarded view also holds off the next
	 * interstitial for capping seconds; when nothing is ready, Rewarded.Show reports a close and
	 * reloads.
	 */
	public void ShowRewarded()
	{
		if (rewarded == null)
			return;

		if (rewarded.IsLoaded())
			lastAdTime = System.currentTimeMillis() / 1000;

		rewarded.Show();
	}

	/**
	 * The flag changes even while the banner is still null; a repeated call is a no-op.
	 */
	public void ShowBanner()
	{
		if (!bannerHidden)
			return;

		bannerHidden = false;

		if (banner != null)
			banner.show();
	}

	/**
	 * Mirror of ShowBanner: the flag is set first, and the banner, if built, is hidden.
	 */
	public void HideBanner()
	{
		if (bannerHidden)
			return;

		bannerHidden = true;

		if (banner != null)
			banner.hide();
	}
}
