/*
 * Drives Unity Ads for the game. The constructor reads ad settings and placement ids from Android
 * resources, commits consent metadata and starts SDK initialization; on success, InitializeAds
 * loads rewarded and interstitial ads and creates the banner. Load listeners retry failures with
 * exponential backoff and tell the Unity GameObject named by unityGameObject when an ad is ready.
 * Show listeners reload after every show and report rewarded outcomes. Interstitials are
 * rate-limited by a capping window that rewarded shows also restart, and the static instance lets
 * Banner reach the activity and the bannerHidden flag.
 */
package barcelona.blackout.unityads;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;

import barcelona.blackout.android.BlackoutManager;

import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;
import com.unity3d.ads.metadata.MetaData;
import com.unity3d.player.UnityPlayer;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class UnityAdsManager implements IUnityAdsInitializationListener {

    /**
     * Set by the constructor and read by Banner, so a manager must be built before any Banner.
     */
    public static UnityAdsManager instance;
    public Activity unityActivity;
    BlackoutManager blackoutManager;
    Resources res;
    boolean isFirstLaunch;
    String unityGameObject = "AdManager";
    /**
     * capping is the minimum gap in seconds between ads; lastAdTime is the epoch second of the
     * last ad that counted.
     */
    public Long capping;
    public Long lastAdTime;
    public boolean interstitialOnFirstSession;
    public boolean bannerOnFirstSession;
    public int adDelayFirstSession = 0;
    public boolean show_interstitial = true;
    public boolean show_banner = true;
    boolean bannerAlwaysVisible;
    /**
     * True while the banner should stay hidden. It starts as the inverse of bannerAlwaysVisible
     * and Banner reads it when its ad finishes loading.
     */
    public boolean bannerHidden;
    boolean bannerAtTop;

    public String bannerId;
    public String interstitialId;
    public String rewardedId;

     Timer timer;

    /**
     * Counts consecutive failed loads per placement, resets to zero on a successful load, and sets
     * the backoff delay.
     */
    int interstitialRetryAttempt;
    int rewardedRetryAttempt;

    /**
     * Set by the load listeners and cleared when a show is attempted, so each loaded interstitial
     * is shown at most once.
     */
    boolean interstitialLoaded = false;
    boolean rewardedLoaded = false;
    Banner banner;


    private IUnityAdsLoadListener interstitialLoadListener = new IUnityAdsLoadListener() {
        @Override
        public void onUnityAdsAdLoaded(String placementId) {
            interstitialRetryAttempt = 0;
            interstitialLoaded = true;
            // Calls method OnInterstitialLoaded on the Unity GameObject named by unityGameObject,
            // with an empty argument.
            UnityPlayer.UnitySendMessage(unityGameObject, "OnInterstitialLoaded", "");            
        }
        
        @Override
        public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
            interstitialRetryAttempt++;
            // The delay is 2^min(6, attempts) seconds: the 1st failure waits 2 s, the 3rd waits 8
            // s, and the 6th and later wait 64 s.
            long retryDelay = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, interstitialRetryAttempt)));
            // Handler() binds to the Looper of the thread running this callback, so the retry is
            // posted to that thread.
            new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        UnityAds.load(interstitialId, interstitialLoadListener);
                    }
                }, retryDelay);
            }
        };

        /**
         * Both a failed show and a finished show start a fresh load, which sets interstitialLoaded
         * again once it succeeds.
         */
        private IUnityAdsShowListener interstitialShowListener = new IUnityAdsShowListener() {
                
            @Override
            public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
                UnityAds.load(interstitialId, interstitialLoadListener);
            }
     
            @Override
            public void onUnityAdsShowStart(String placementId) {
            }
     
            @Override
            public void onUnityAdsShowClick(String placementId) {
            }
     
            @Override
            public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
                UnityAds.load(interstitialId, interstitialLoadListener);
            }
        };

        private IUnityAdsLoadListener rewardedLoadListener = new IUnityAdsLoadListener() {
        @Override
        public void onUnityAdsAdLoaded(String placementId) {
            rewardedRetryAttempt = 0;
            rewardedLoaded = true;
            UnityPlayer.UnitySendMessage(unityGameObject, "OnRewardedLoaded", "");
        }
            @Override
            public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
                rewardedRetryAttempt++;
                long retryDelay = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, rewardedRetryAttempt)));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        UnityAds.load(rewardedId, rewardedLoadListener);
                    }
                }, retryDelay);
            }
        };
     
        private IUnityAdsShowListener rewardedShowListener = new IUnityAdsShowListener() {
                
            @Override
            public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
                // A failed show is reported to Unity as a close, so the game grants no reward.
                UnityPlayer.UnitySendMessage(unityGameObject, "OnRewardedClosed", "");
                UnityAds.load(rewardedId, rewardedLoadListener);
            }
     
            @Override
            public void onUnityAdsShowStart(String placementId) {
            }
     
            @Override
            public void onUnityAdsShowClick(String placementId) {
            } 
            
            @Override
            public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
                // Only the COMPLETED state sends the reward message; any other state is sent as
                // OnRewardedClosed.
                if (state.equals(UnityAds.UnityAdsShowCompletionState.COMPLETED)) {
                    UnityPlayer.UnitySendMessage(unityGameObject, "OnRewardedCompleted", "success");
                } else {
                    UnityPlayer.UnitySendMessage(unityGameObject, "OnRewardedClosed", "");
                }
                UnityAds.load(rewardedId, rewardedLoadListener);
            }
        };


    public UnityAdsManager(BlackoutManager _blackoutManager) {
        instance = this;
        blackoutManager = _blackoutManager;
        unityActivity = blackoutManager.unityActivity;
        res = unityActivity.getResources();

        // check if first launch
        isFirstLaunch = blackoutManager.isFirstLaunch;
        // Starting lastAdTime one capping window in the past lets the first interstitial show at
        // once. With capping 60 and now 1000, lastAdTime is 940, and the gap of 60 is not below
        // 60.
        capping = new Long(GetIntegerFromXML("capping"));
        lastAdTime = System.currentTimeMillis() / 1000L - capping;

        bannerAlwaysVisible = GetBooleanFromXML("bannerAlwaysVisible");
        bannerHidden = !bannerAlwaysVisible;

        bannerAtTop = false;
        // A bool resource with this name, when present, gives the banner's place.
        if (res.getIdentifier("bannerAtTop", "bool", unityActivity.getPackageName()) > 0) {
            bannerAtTop = GetBooleanFromXML("bannerAtTop");
        }

        // load delay in seconds.
        if (isFirstLaunch) {
            // These options are read only on first launch. Otherwise they keep their false/zero
            // defaults, which InitializeAds does not use on later launches.
            interstitialOnFirstSession = GetBooleanFromXML("interstitialOnFirstSession");
            bannerOnFirstSession = GetBooleanFromXML("bannerOnFirstSession");
            adDelayFirstSession = GetIntegerFromXML("adDelayFirstSession");
        }

        bannerId = GetStringFromXML("unityadsBannerId");
        interstitialId = GetStringFromXML("unityadsInterstitialId");
        rewardedId = GetStringFromXML("unityadsRewardedId");

        // Consent is committed as granted before initialization starts.
        MetaData consentMetaData = new MetaData(unityActivity);
        consentMetaData.set("gdpr.consent", true);
        consentMetaData.commit();
        String gameId = GetStringFromXML("unityadsGameId");
        // Initialization is asynchronous: ads load only once onInitializationComplete runs, and a
        // failed initialization loads nothing.
        UnityAds.initialize(unityActivity, gameId, false, this);
    }
    
    @Override
    public void onInitializationComplete() {
        InitializeAds();
    }

    @Override
    public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
    }

    /**
     * Looks up resources by name in this app's package. getIdentifier returns 0 for a missing
     * name, and the following get call then throws Resources.NotFoundException, which is why the
     * optional bannerAtTop is checked before it is read.
     */
    String GetStringFromXML(String elementName) {
        int id = res.getIdentifier(elementName, "string", unityActivity.getPackageName());
        return res.getString(id);
    }

    Integer GetIntegerFromXML(String elementName) {
        int id = res.getIdentifier(elementName, "integer", unityActivity.getPackageName());
        return res.getInteger(id);
    }

    Boolean GetBooleanFromXML(String elementName) {
        int id = res.getIdentifier(elementName, "bool", unityActivity.getPackageName());
        return res.getBoolean(id);
    }

    public void InitializeAds() {
        // Initialize ads - if first launch, load rewarded right away, but await
        // specified time before loading interstitial
        if (isFirstLaunch) {
            // The one-shot timer fires after adDelayFirstSession seconds, converted to
            // milliseconds, on the timer's own thread. It then cancels and drops itself so that
            // thread ends.
            timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    if (interstitialOnFirstSession) {
                        InitiateInterstitial();
                    }                   
                }
            };
            timer.schedule(timerTask, adDelayFirstSession * 1000);

            if (bannerOnFirstSession) {
                InitiateBanner();                
            }

            // Rewarded ads load right away on every launch; on first launch the banner depends on
            // bannerOnFirstSession.
            InitiateRewarded();
        } else {
            InitiateRewarded();
            InitiateInterstitial();
            InitiateBanner();
        }
    }

    public void ShowInterstitial() {
        if (!show_interstitial)
            return;

        if (interstitialLoaded) {
            // When capping blocks the show, interstitialLoaded stays true so a later call can
            // still show it. A shown interstitial restarts the capping window.
            if ((System.currentTimeMillis() / 1000L - lastAdTime) < capping)
                return;
            interstitialLoaded = false;        
            lastAdTime = System.currentTimeMillis() / 1000L;
            UnityAds.show(unityActivity, interstitialId, new UnityAdsShowOptions(), interstitialShowListener);
        }
    }

    void InitiateBanner() {
        if (!show_banner)
            return;

        // With an empty banner id no banner is created, so ShowBanner and HideBanner only update
        // bannerHidden.
        if (!bannerId.isEmpty()) {
            banner = new Banner(bannerId, bannerAtTop);
        }
    }

    void InitiateRewarded() {
        if (!rewardedId.isEmpty()) {            
            UnityAds.load(rewardedId, rewardedLoadListener);
        }
    }

    void InitiateInterstitial() {
        if (!show_interstitial)
            return;

        if (!interstitialId.isEmpty()) {
            UnityAds.load(interstitialId, interstitialLoadListener);
        }
    }

    /**
     * Shows even when nothing is loaded. Only a loaded rewarded ad restarts the capping window,
     * which also delays the next interstitial.
     */
    public void ShowRewarded() {
        if(rewardedLoaded) {
            lastAdTime = System.currentTimeMillis() / 1000L;
        }
        rewardedLoaded = false;
        UnityAds.show(unityActivity, rewardedId, new UnityAdsShowOptions(), rewardedShowListener);        
    }

    /**
     * Returns early when the state already matches. If the banner does not exist yet, the flag
     * alone decides its visibility when it loads.
     */
    public void ShowBanner() {
        if (!bannerHidden)
            return;

        bannerHidden = false;
        if(banner != null)
            banner.show();
    }

    public void HideBanner() {
        if (bannerHidden)
            return;

        bannerHidden = true;
        if(banner != null)
            banner.hide();
    }
}
