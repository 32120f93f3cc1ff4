/*
 * Connects a Unity game to Android services. On construction it counts the session, starts
 * Facebook and Firebase, and reads the advertising ID on a background thread. It then either
 * reports a new session for a cached user ID or asks the tracking server for a new one, and then
 * fetches Firebase Remote Config. When Remote Config completes, it forwards all values to Unity,
 * picks and configures one ad mediation manager, and may start the attribution manager. Server
 * replies and the ad network's country code set a revenue threshold; ad revenue builds up against
 * it, and each crossing logs events. Shared state lives in fields mirrored in the "blackout"
 * SharedPreferences file.
 */
package barcelona.blackout.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import barcelona.blackout.adjust.AdjustManager;
import barcelona.blackout.ads.AdManager;
import barcelona.blackout.max.MaxManager;
import barcelona.blackout.unityads.UnityAdsManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.applovin.mediation.MaxAd;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be constructed while UnityPlayer.currentActivity is set, because the constructor reads the
 * activity at once for preferences, the request queue, the package name and Firebase. The last
 * instance constructed is the one published in the static instance field.
 */
public class BlackoutManager {
    /**
     * Base URL for every tracking request. The path (newuser, newsession, notification,
     * adimpression) and the query are appended to it directly, so it must end with a slash. It can
     * be overridden through the blackout.endpoint system property.
     */
    String endPoint = System.getProperty("blackout.endpoint", "https://track.gamestudio.example/");

    /**
     * The single Volley queue that carries every request built in this class.
     */
    public RequestQueue queue;

    String bundle;
    public String game;
    /**
     * Empty until it is loaded from preferences or assigned by a newuser or newsession reply. Most
     * tracking URLs carry it as the u parameter.
     */
    public String blackout_id;
    /**
     * Launch counter loaded from preferences and incremented once per construction, so it is 1 on
     * the first launch.
     */
    public int session;
    AppEventsLogger facebookLogger;

    public String appVersion;
    public String osVersion;

    /**
     * Filled on the background thread in the constructor. It stays an empty string, with isLAT
     * true, when the advertising ID is unavailable or its lookup fails.
     */
    String idfa;
    boolean isLAT;
    String userAgent;
    /**
     * Written by other classes; it is read here only to tag Crashlytics before an interstitial is
     * shown.
     */
    public String loadedInterstitialNetwork = "";

    public FirebaseAnalytics mFirebaseAnalytics;
    FirebaseCrashlytics crashlytics;
    /**
     * Name of the Unity GameObject that receives UnitySendMessage calls. It must define
     * RemoteConfigCallback and ShowGDPRConsent.
     */
    public String unityGameObject = "BlackoutManager";
    FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * True when no cached user ID existed at startup. It is read after Remote Config completes to
     * log blackout_first_open once.
     */
    public boolean isFirstLaunch;

    /**
     * A 10 second timeout with no Volley retries for session and user requests, whose retries come
     * from the timer instead. Ad impressions use two Volley retries at the same timeout.
     */
    public DefaultRetryPolicy defaultRetryPolicy;
    public DefaultRetryPolicy adImpressionRetryPolicy;

    /**
     * The country code reported by the ad SDK. It stays empty until SetAppLovinCountryCode runs,
     * and while empty RegisterRevenue ignores revenue.
     */
    String applovinCountryCode = "";
    /**
     * The country code from the last server reply. It is persisted as servercc, and the threshold
     * the server sends belongs to this country.
     */
    String serverCountryCode = "";
    /**
     * Running remainder of ad revenue not yet converted into a threshold crossing. It is reset to
     * zero whenever the country code changes.
     */
    Long revenue = 0L;
    /**
     * Revenue amount per counted event. Zero disables counting in RegisterRevenue.
     */
    Long c7threshold = 0L;

    public SharedPreferences sharedPreferences;

    /**
     * Total threshold crossings, persisted as c7count.
     */
    int c7count;

    /**
     * Failure count shared by the newuser and newsession retries. It is only ever increased, so
     * both flows together get at most maxRetry timer retries.
     */
    int retryCount = 0;
    int maxRetry = 20;

    public Activity unityActivity;
    /**
     * Holds the pending retry tasks. CancelTimer discards it on any successful reply, and the
     * error handlers recreate it when needed.
     */
    Timer timer;

    public static String mainActivity = "com.google.firebase.MessagingUnityPlayerActivity";

    public AdManager adMobManager;
    MaxManager maxManager;
    UnityAdsManager unityAdsManager;

    /**
     * Whole days since the stored install time. Only counts reached within the first 7 days can
     * trigger the unique attribution event.
     */
    long days_since_install = 0;
    /**
     * The c7count value that fires the unique attribution event, read from the c7_trigger config
     * key. It keeps its default of 0 when the key is unset, and because c7count is incremented
     * before the comparison, the event then never fires.
     */
    int uniqC7countTrigger;
    /**
     * Set when attribution must start but no user ID exists yet. The newuser success handler, or
     * its third failure, consumes it by creating the AdjustManager.
     */
    boolean shouldInitializeAdjust = false;

    public static BlackoutManager instance;

    /**
     * The steps run in order because SetSession needs crashlytics and mFirebaseAnalytics, and the
     * request URLs need appVersion, osVersion and userAgent from BuildUserAgent. Everything that
     * needs the advertising ID runs later, on the background task.
     */
    public BlackoutManager() {
        unityActivity = UnityPlayer.currentActivity;
        instance = this;

        queue = VolleyManager.getInstance(unityActivity).getRequestQueue();

        defaultRetryPolicy = new DefaultRetryPolicy(10000, 0, 1.0f);
        adImpressionRetryPolicy = new DefaultRetryPolicy(10000, 2, 1.0f);

        sharedPreferences = unityActivity.getSharedPreferences("blackout", Context.MODE_PRIVATE);

        bundle = unityActivity.getPackageName();
        // Takes the third dot-separated segment of the package name as the game key. For example,
        // "com.studio.puzzle" gives "puzzle". A package name with fewer than three segments throws
        // here.
        String[] tokens = bundle.split("\\.");
        game = tokens[2].toLowerCase();

        BuildUserAgent(bundle);

        timer = new Timer();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(unityActivity);
        crashlytics = FirebaseCrashlytics.getInstance();

        SetSession();
        InitializeFacebook();

        // The advertising ID client blocks and must not be called on the main thread, so the ID
        // lookup and the server calls that include it run on a pooled background thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(unityActivity);
                    idfa = adInfo == null ? "" : adInfo.getId();
                    // A null info result counts as limited ad tracking with an empty ID, the same
                    // outcome as the catch branch.
                    isLAT = adInfo == null || adInfo.isLimitAdTrackingEnabled();
                }
                catch (IOException | GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException exception) {
                    idfa = "";
                    isLAT = true;
                }
                // A cached ID means a returning user, so only a session report is sent. Otherwise
                // the server must first assign an ID, and Firebase gets the user ID in that
                // reply's handler.
                if (GetCachedId()) {
                    isFirstLaunch = false;
                    SendNewSession();
                    mFirebaseAnalytics.setUserId(blackout_id);
                }
                else {
                    isFirstLaunch = true;
                    GetBlackoutId();
                }
                // Started without waiting for the server reply, so Remote Config may complete
                // before blackout_id is known. InitializeAdjust handles that case by deferring.
                InitializeRemoteConfig();
            }
        });
    }

    /**
     * Runs only after Remote Config is activated. A missing adjust_on key reads as an empty string
     * and keeps attribution off; otherwise the key must parse as true.
     */
    void InitializeAdjust() {
        if (mFirebaseRemoteConfig.getString("adjust_on").isEmpty()) return;
        if (!mFirebaseRemoteConfig.getBoolean("adjust_on")) return;
        // The emptiness check keeps uniqC7countTrigger unchanged when the key is unset, because
        // getLong would return 0.
        if (!mFirebaseRemoteConfig.getString("c7_trigger").isEmpty()) uniqC7countTrigger = (int)mFirebaseRemoteConfig.getLong("c7_trigger");

        // The attribution manager is created only once a user ID exists. Otherwise the flag defers
        // creation to GetBlackoutId.
        if (blackout_id != null && !blackout_id.isEmpty()) new AdjustManager();
        else shouldInitializeAdjust = true;
    }

    /**
     * Normalizes an attribution network name by substring match on its lowercased form and trims
     * the campaign suffix. For example, "Facebook Installs" with campaign "Spring (12345)" becomes
     * facebookads / "Spring". Only the unity, vungle, facebook, applovin and ironsource branches
     * set shouldUpdate, and unmatched networks write nothing.
     */
    public void OnAdjustAttribution(String network, String campaign) {
        network = network.toLowerCase();

        boolean shouldUpdate = false;
        if (network.contains("unity")) {
            network = "unityads";
            shouldUpdate = true;
        }
        else if (network.contains("google")) {
            network = "adwords";
            // Keeps the text before the first " (" separator. A campaign without one is left as
            // is.
            String[] tokens = campaign.split(" \\(");
            campaign = tokens[0];
        }
        else if (network.contains("vungle")) {
            network = "vungle";
            // Vungle campaigns are cut at the first underscore instead, so "abc_def_1" becomes
            // "abc".
            String[] tokens = campaign.split("_");
            campaign = tokens[0];
            shouldUpdate = true;
        }
        else if (network.contains("facebook")) {
            network = "facebookads";
            String[] tokens = campaign.split(" \\(");
            campaign = tokens[0];
            shouldUpdate = true;
        }
        else if (network.contains("applovin")) {
            network = "applovin";
            String[] tokens = campaign.split(" \\(");
            campaign = tokens[0];
            shouldUpdate = true;
        }
        else if (network.contains("ironsource")) {
            network = "ironsource";
            String[] tokens = campaign.split(" \\(");
            campaign = tokens[0];
            shouldUpdate = true;
        }

        if (shouldUpdate) {
            JSONArray adjustProperty = new JSONArray();
            adjustProperty.put(network);
            adjustProperty.put(campaign);
            // Stored with the network as the property key and the campaign as its value, for
            // example key unityads with the campaign name.
            SetUserProperty(adjustProperty);
        }
    }

    void InitializeRemoteConfig() {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Built with default settings, so the library's default fetch interval applies.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        // The listener is bound to the Unity activity, so it is dropped if that activity stops
        // before the fetch completes. It runs on success and on failure alike, with whatever
        // values are active.
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(unityActivity, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        // Every key, defaults included, is sent as a string. A value that
                        // JSONObject rejects is skipped, so Unity may receive fewer keys than
                        // getAll returned.
                        Map<String, FirebaseRemoteConfigValue> firebaseRemoteConfigValueMap = mFirebaseRemoteConfig.getAll();
                        JSONObject remoteConfigJson = new JSONObject();
                        for (Map.Entry<String, FirebaseRemoteConfigValue> entry : firebaseRemoteConfigValueMap.entrySet()) {
                            try {
                                remoteConfigJson.put(entry.getKey(), entry.getValue().asString());
                            } catch (JSONException ignored) {
                            }
                        }

                        UnityPlayer.UnitySendMessage(unityGameObject, "RemoteConfigCallback", remoteConfigJson.toString());

                        // The ad manager is chosen before attribution starts, and both read the
                        // config that was just activated.
                        InitiateAdManager();
                        InitializeAdjust();

                        if (isFirstLaunch) mFirebaseAnalytics.logEvent("blackout_first_open", null);
                    }
                });
    }

    /**
     * The checks run in order: a blocked device brand means no ads at all; an SDK level below
     * ads_min_android_sdk allows at most Unity Ads; otherwise the mediation key picks MAX or
     * AdMob. At most one of the three manager fields is assigned.
     */
    void InitiateAdManager() {
        crashlytics.setCustomKey("brand", Build.BRAND);
        // no_ads_brands is a comma-separated list. Each entry is matched as a substring of the
        // lowercased brand exactly as written, so entries must be lowercase and have no spaces
        // around the commas.
        if (!mFirebaseRemoteConfig.getString("no_ads_brands").isEmpty()) {
            String[] no_ads_brands = mFirebaseRemoteConfig.getString("no_ads_brands").split(",");

            boolean isNoAdsBrand = false;
            for (int i = 0; i < no_ads_brands.length; i++) {
                if (Build.BRAND.toLowerCase().contains(no_ads_brands[i])) {
                    isNoAdsBrand = true;
                    break;
                }
            }

            if (isNoAdsBrand) return;
        }

        // The default of 1 lets every device through. For example, with ads_min_android_sdk 24 and
        // unityads_only_min_android_sdk 21, a device on SDK 22 gets Unity Ads only and one on SDK
        // 20 gets none.
        int ads_min_android_sdk = 1;
        if (!mFirebaseRemoteConfig.getString("ads_min_android_sdk").isEmpty()) ads_min_android_sdk = (int) mFirebaseRemoteConfig.getLong("ads_min_android_sdk");
        if (Build.VERSION.SDK_INT < ads_min_android_sdk) {
            // The default of 100 is above any current SDK level, so without this key devices below
            // the ad minimum get no ads.
            int unityads_only_min_android_sdk = 100;
            if (!mFirebaseRemoteConfig.getString("unityads_only_min_android_sdk").isEmpty()) unityads_only_min_android_sdk = (int) mFirebaseRemoteConfig.getLong("unityads_only_min_android_sdk");
            if (Build.VERSION.SDK_INT >= unityads_only_min_android_sdk) {
                unityAdsManager = new UnityAdsManager(this);
                SetAdParameter(unityAdsManager);
            }
            return;
        }

        // Any value other than "max", compared without regard to case, including an unset key,
        // selects AdMob. The choice is also stored as the mediation user property.
        String mediation = "admob";
        if (!mFirebaseRemoteConfig.getString("mediation").isEmpty()) mediation = mFirebaseRemoteConfig.getString("mediation").toLowerCase();
        if (mediation.equals("max")) {
            maxManager = new MaxManager(this);
            SetAdParameter(maxManager);
            JSONArray mediationProperty = new JSONArray();
            mediationProperty.put("mediation");
            mediationProperty.put("max");
            SetUserProperty(mediationProperty);
        }
        else {
            adMobManager = new AdManager(this);
            SetAdParameter(adMobManager);
            JSONArray mediationProperty = new JSONArray();
            mediationProperty.put("mediation");
            mediationProperty.put("admob");
            SetUserProperty(mediationProperty);
        }
    }

    /**
     * Each key is applied only when set, so the manager's own defaults stand otherwise. The
     * emptiness checks are needed because getBoolean and getLong return false and 0 for missing
     * keys.
     */
    void SetAdParameter(AdManager adManager) {
        long capping = mFirebaseRemoteConfig.getLong("capping");
        if (capping > 0) {
            adManager.capping = capping;
            // Puts lastAdTime, in epoch seconds, exactly one capping interval in the past. For
            // example, with capping 60 and the current time T, lastAdTime becomes T-60.
            adManager.lastAdTime = System.currentTimeMillis()/1000 - capping;
        }
        if (!mFirebaseRemoteConfig.getString("show_interstitial").isEmpty()) adManager.show_interstitial = mFirebaseRemoteConfig.getBoolean("show_interstitial");
        if (!mFirebaseRemoteConfig.getString("show_banner").isEmpty()) adManager.show_banner = mFirebaseRemoteConfig.getBoolean("show_banner");
        if (!mFirebaseRemoteConfig.getString("banner_first_session").isEmpty()) adManager.bannerOnFirstSession = mFirebaseRemoteConfig.getBoolean("banner_first_session");
        if (!mFirebaseRemoteConfig.getString("interstitial_first_session").isEmpty()) adManager.interstitialOnFirstSession = mFirebaseRemoteConfig.getBoolean("interstitial_first_session");
        if (!mFirebaseRemoteConfig.getString("banner_refresh").isEmpty()) adManager.banner_refresh = (int)mFirebaseRemoteConfig.getLong("banner_refresh");
        // For this key, zero is treated the same as unset and leaves the manager default.
        int ad_delay_first_session = (int)mFirebaseRemoteConfig.getLong("ad_delay_first_session");
        if (ad_delay_first_session > 0) adManager.adDelayFirstSession = ad_delay_first_session;
    }

    /**
     * Applies the same keys as the AdManager overload, except banner_refresh.
     */
    void SetAdParameter(MaxManager adManager) {
        long capping = mFirebaseRemoteConfig.getLong("capping");
        if (capping > 0) {
            adManager.capping = capping;
            adManager.lastAdTime = System.currentTimeMillis()/1000 - capping;
        }
        if (!mFirebaseRemoteConfig.getString("show_interstitial").isEmpty()) adManager.show_interstitial = mFirebaseRemoteConfig.getBoolean("show_interstitial");
        if (!mFirebaseRemoteConfig.getString("show_banner").isEmpty()) adManager.show_banner = mFirebaseRemoteConfig.getBoolean("show_banner");
        if (!mFirebaseRemoteConfig.getString("banner_first_session").isEmpty()) adManager.bannerOnFirstSession = mFirebaseRemoteConfig.getBoolean("banner_first_session");
        if (!mFirebaseRemoteConfig.getString("interstitial_first_session").isEmpty()) adManager.interstitialOnFirstSession = mFirebaseRemoteConfig.getBoolean("interstitial_first_session");
        int ad_delay_first_session = (int)mFirebaseRemoteConfig.getLong("ad_delay_first_session");
        if (ad_delay_first_session > 0) adManager.adDelayFirstSession = ad_delay_first_session;
    }

    /**
     * Applies the same keys as the MaxManager overload, to the Unity Ads manager.
     */
    void SetAdParameter(UnityAdsManager adManager) {
        long capping = mFirebaseRemoteConfig.getLong("capping");
        if (capping > 0) {
            adManager.capping = capping;
            adManager.lastAdTime = System.currentTimeMillis()/1000 - capping;
        }
        if (!mFirebaseRemoteConfig.getString("show_interstitial").isEmpty()) adManager.show_interstitial = mFirebaseRemoteConfig.getBoolean("show_interstitial");
        if (!mFirebaseRemoteConfig.getString("show_banner").isEmpty()) adManager.show_banner = mFirebaseRemoteConfig.getBoolean("show_banner");
        if (!mFirebaseRemoteConfig.getString("banner_first_session").isEmpty()) adManager.bannerOnFirstSession = mFirebaseRemoteConfig.getBoolean("banner_first_session");
        if (!mFirebaseRemoteConfig.getString("interstitial_first_session").isEmpty()) adManager.interstitialOnFirstSession = mFirebaseRemoteConfig.getBoolean("interstitial_first_session");
        int ad_delay_first_session = (int)mFirebaseRemoteConfig.getLong("ad_delay_first_session");
        if (ad_delay_first_session > 0) adManager.adDelayFirstSession = ad_delay_first_session;
    }

    /**
     * Automatic event logging is turned off, so only the events this class logs explicitly reach
     * Facebook. The logger is kept for RegisterRevenue.
     */
    void InitializeFacebook() {
        FacebookSdk.setAutoLogAppEventsEnabled(false);
        FacebookSdk.setAutoInitEnabled(true);
        FacebookSdk.fullyInitialize();
        AppEventsLogger.activateApp(unityActivity.getApplication());
        facebookLogger = AppEventsLogger.newLogger(unityActivity);
    }

    /**
     * Runs on the main thread in the constructor, before any network call. Every edit is saved
     * with a single synchronous commit at the end.
     */
    void SetSession() {
        session = sharedPreferences.getInt("session", 0);
        session++;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("session", session);
        // Crashlytics must already be initialized, and the constructor does that before calling
        // this method.
        crashlytics.setCustomKey("session", session);

        long currentTime = new Date().getTime(); //UTC

        if (sharedPreferences.contains("install_t")) {
            long install_t = sharedPreferences.getLong("install_t", 0); //UTC
            // Integer division by 86400000, the milliseconds in a day, gives whole days. For
            // example, 3.5 days elapsed gives 3.
            days_since_install = (currentTime - install_t)/86400000;
            // Fills in first_open_day for installs that have install_t but no stored day, so the
            // property is sent once.
            if (!sharedPreferences.contains("first_open_day")) {
                String installDay = MillisecondsToDateString(install_t);
                SetFirebaseUserProperty("blackout_first_open_day", installDay);
                editor.putString("first_open_day", installDay);
            }
        }
        else {
            // First launch: the current time becomes the install time, and the day property is set
            // right away.
            editor.putLong("install_t", currentTime);
            days_since_install = 0;
            String installDay = MillisecondsToDateString(currentTime);
            SetFirebaseUserProperty("blackout_first_open_day", installDay);
            editor.putString("first_open_day", installDay);
        }
        editor.commit();
    }

    /**
     * Formats as eight digits, year then month then day, in the device's default time zone rather
     * than UTC.
     */
    String MillisecondsToDateString(long UTCMilliseconds) {
        Format formatter = new SimpleDateFormat("yyyyMMdd", Locale.US);
        return formatter.format(new Date(UTCMilliseconds));
    }

    /**
     * Also restores the revenue state (remainder, threshold, crossing count and server country) so
     * RegisterRevenue can continue where the last run stopped. Returns whether a user ID was
     * stored.
     */
    boolean GetCachedId() {
        revenue = sharedPreferences.getLong("revenue", 0);
        c7threshold = sharedPreferences.getLong("c7threshold", 0);
        c7count = sharedPreferences.getInt("c7count", 0);
        blackout_id = sharedPreferences.getString("id", "");
        serverCountryCode = sharedPreferences.getString("servercc", "");

        return !blackout_id.isEmpty();
    }

    /**
     * Asks the server to create a user. On success it stores the ID and the optional day, user
     * property, country and threshold, starts deferred attribution, and uploads the push token. On
     * failure it reschedules itself with a growing delay.
     */
    public void GetBlackoutId() {
        // appVersion, osVersion and userAgent come from BuildUserAgent, and idfa and isLAT from
        // the background lookup, which is already finished because this method runs on that same
        // thread.
        String requestUrl = endPoint + "newuser?g=" + game;
        requestUrl = requestUrl + "&v=" + appVersion;
        requestUrl = requestUrl + "&os=" + osVersion;
        requestUrl = requestUrl + "&idfa=" + idfa;
        requestUrl = requestUrl + "&l=" + (isLAT ? "1" : "0");
        requestUrl = requestUrl + "&ua=" + userAgent;

        final StringRequest stringRequest = new StringRequest(Request.Method.GET,
                requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            // Any reply that reaches this listener stops pending retries, even one
                            // without an id.
                            CancelTimer();

                            JSONObject responseBody = new JSONObject(response);

                            // A reply without an id leaves nothing saved, and the push token is
                            // not uploaded.
                            if (responseBody.has("id")) {
                                blackout_id = responseBody.getString("id");
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                // All edits are collected in one editor and saved by the single
                                // commit below, after the optional fields have been added.
                                editor.putString("id", blackout_id);

                                if (shouldInitializeAdjust) {
                                    shouldInitializeAdjust = false;
                                    new AdjustManager();
                                }

                                mFirebaseAnalytics.setUserId(blackout_id);

                                if (responseBody.has("day")) {
                                    try {
                                        editor.putString("last_day", responseBody.getString("day"));
                                    }
                                    catch (JSONException ignored) {
                                    }
                                }

                                if (responseBody.has("p")) {
                                    try {
                                        SetUserProperty(responseBody.getJSONArray("p"));
                                    }
                                    catch (JSONException ignored) {
                                    }
                                }

                                if (responseBody.has("c7") && responseBody.has("cc")) {
                                    try {
                                        serverCountryCode = responseBody.getString("cc");
                                        editor.putString("servercc", serverCountryCode);

                                        Long c7 = responseBody.getLong("c7");
                                        editor.putLong("c7threshold", c7);
                                        // The threshold is stored as the server sent it, but
                                        // SetC7Threshold may set the live value to zero if the ad
                                        // SDK already reported a different country.
                                        SetC7Threshold(c7);
                                    }
                                    catch (JSONException ignored) {
                                    }
                                }

                                editor.commit();

                                // Needs blackout_id to be set, which happened just above, because
                                // the token upload URL includes it.
                                GetFCMToken();
                            }
                        }

                        catch (JSONException ignored) {
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        retryCount++;

                        // After three failures, attribution starts even without a user ID, so a
                        // server that cannot be reached does not block it indefinitely.
                        if (retryCount >= 3 && shouldInitializeAdjust) {
                            shouldInitializeAdjust = false;
                            new AdjustManager();
                        }

                        if (retryCount <= maxRetry) {
                            TimerTask newUserRetry = new TimerTask() {
                                @Override
                                public void run() {
                                    GetBlackoutId();
                                }
                            };
                            if (timer == null) timer = new Timer();
                            // The delay grows by one second per failure: 4 s after the first
                            // failure, 5 s after the second, up to 23 s at retryCount 20. After
                            // the 21st failure no further retry is scheduled.
                            timer.schedule(newUserRetry, (retryCount+3)*1000);
                        }
                    }
                });

        stringRequest.setRetryPolicy(defaultRetryPolicy);
        queue.add(stringRequest);
    }

    /**
     * Tells Unity to show the consent dialog only for the listed codes. The lookup is
     * case-sensitive, so the code must be upper-case.
     */
    void ShowGDPR(String countryCode) {
        List<String> GDPRCountries = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "GB", "GF", "GP", "MQ", "ME", "YT", "RE", "LV", "MF", "GI", "AX", "PM", "GL", "BL", "SX", "AW", "CW", "WF", "PF", "NC", "TF", "AI", "BM", "IO", "VG", "LT", "KY", "FK", "MS", "PN", "SH", "GS", "TC", "AD", "LI", "MC", "SM", "VA", "JE", "GG", "GI");
        if (!GDPRCountries.contains(countryCode)) return;

        UnityPlayer.UnitySendMessage(unityGameObject, "ShowGDPRConsent", "");
    }



    /**
     * Expects a two-element array of key and value. The value is cached under "up_" plus the key,
     * so Firebase is called only when the value differs from the last one sent. An array of any
     * other length is ignored.
     */
    public void SetUserProperty(JSONArray property) {
        if (property.length() != 2) return;
        if (mFirebaseAnalytics == null) return;

        try {
            String propertyKey = property.getString(0);
            String propertyValue = property.getString(1);
            // A missing cache entry reads as an empty string, so a first value that is itself
            // empty is never sent.
            String localPropValue = sharedPreferences.getString("up_" + propertyKey, "");

            if (!localPropValue.equals(propertyValue)) {
                mFirebaseAnalytics.setUserProperty(propertyKey, propertyValue);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("up_" + propertyKey, propertyValue);
                editor.commit();
            }
        } catch (JSONException ignored) { }
    }

    /**
     * Reports the session for a returning user. The reply can refresh the ID, day, country,
     * threshold and a user property. The push token check runs after any reply, including one that
     * fails to parse.
     */
    void SendNewSession() {
        // Sends back the day string from the last server reply, empty if none has been stored.
        String day = sharedPreferences.getString("last_day", "");

        String requestUrl = endPoint + "newsession?" + "&g=" + game;
        requestUrl = requestUrl + "&u=" + blackout_id;
        requestUrl = requestUrl + "&v=" + appVersion;
        requestUrl =  requestUrl + "&os=" + osVersion;
        requestUrl =  requestUrl + "&idfa=" + idfa;
        requestUrl = requestUrl + "&l=" + (isLAT ? "1" : "0");
        requestUrl = requestUrl + "&ua=" + userAgent;
        requestUrl =  requestUrl + "&s=" + session;
        requestUrl =  requestUrl + "&d=" + day;

        Calendar calendar = Calendar.getInstance();
        TimeZone tz = calendar.getTimeZone();
        // Integer division of the offset in milliseconds by 3600000 truncates toward zero. For
        // example, +5:30 (19800000 ms) gives 5, and -3:30 gives -3.
        int tzAsHour = Math.round(tz.getOffset(System.currentTimeMillis())/3600000);
        requestUrl =  requestUrl + "&tz=" + tzAsHour;

        final StringRequest stringRequest = new StringRequest(Request.Method.GET,
                requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        CancelTimer();
                        try {
                            // Tracks whether any field was written, so a reply without recognized
                            // keys causes no preferences write.
                            boolean shouldSave = false;
                            JSONObject responseBody = new JSONObject(response);
                            SharedPreferences.Editor editor = sharedPreferences.edit();

                            if (responseBody.has("id")) {
                                try {
                                    blackout_id = responseBody.getString("id");
                                    editor.putString("id", blackout_id);
                                    shouldSave = true;
                                }
                                catch (JSONException ignored) {
                                }
                            }

                            if (responseBody.has("day")) {
                                try {
                                    editor.putString("last_day", responseBody.getString("day"));
                                    shouldSave = true;
                                }
                                catch (JSONException ignored) {
                                }
                            }

                            if (responseBody.has("c7") && responseBody.has("cc")) {
                                try {
                                    String serverCountryCodeTemp = responseBody.getString("cc");
                                    // A change of server country discards the revenue remainder,
                                    // which was built up against the old country's threshold.
                                    if (!serverCountryCodeTemp.equals(serverCountryCode)) {
                                        revenue = 0L;
                                        serverCountryCode = serverCountryCodeTemp;
                                        editor.putString("servercc", serverCountryCode);
                                    }

                                    Long c7 = responseBody.getLong("c7");
                                    editor.putLong("c7threshold", c7);
                                    // SetC7Threshold applies this value only if the ad SDK country
                                    // is still unknown or matches the server country.
                                    SetC7Threshold(c7);
                                    shouldSave = true;
                                }
                                catch (JSONException ignored) {
                                }
                            }

                            if (responseBody.has("p")) {
                                try {
                                    SetUserProperty(responseBody.getJSONArray("p"));
                                }
                                catch (JSONException ignored) {
                                }
                            }

                            if (shouldSave) editor.commit();
                        }
                        catch (JSONException ignored) {
                        }
                        // Runs even when the reply is not valid JSON, but not on a network error.
                        GetFCMToken();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Uses the same counter and delay schedule as the newuser retries.
                        retryCount++;

                        if (retryCount <= maxRetry) {
                            TimerTask newSessionRetry = new TimerTask() {
                                @Override
                                public void run() {
                                    SendNewSession();
                                }
                            };
                            if (timer == null) timer = new Timer();
                            timer.schedule(newSessionRetry, (retryCount+3)*1000);
                        }
                    }
                });

        stringRequest.setRetryPolicy(defaultRetryPolicy);
        queue.add(stringRequest);
    }

    /**
     * Cancelling discards every retry task still pending, and nulling the field lets the error
     * handlers create a fresh Timer, since a cancelled Timer cannot schedule again.
     */
    void CancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Fetches the push token and reports it with the user ID, device language and whole-hour time
     * zone offset when it differs from the last stored one.
     */
    void GetFCMToken() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) return;

                        String token = task.getResult();
                        String lastfcmtoken = sharedPreferences.getString("fcmtoken", "");

                        // The token is stored once the upload succeeds. It is sent again when
                        // the token changes or the last upload failed.
                        if (lastfcmtoken.isEmpty() || !token.equals(lastfcmtoken)) {
                            Calendar calendar = Calendar.getInstance();
                            TimeZone tz = calendar.getTimeZone();
                            int tzAsHour = Math.round(tz.getOffset(System.currentTimeMillis())/3600000);

                            // The token, user ID and language are appended without URL encoding.
                            String newTokenUrl = endPoint + "notification?&g=" + game + "&t=" + token + "&u=" + blackout_id + "&l=" + Locale.getDefault().getLanguage() + "&tz=" + Integer.toString(tzAsHour);
                            final StringRequest newTokenRequest = new StringRequest(Request.Method.GET,
                                    newTokenUrl,
                                    new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            // Any successful reply marks the token as delivered,
                                            // whatever the response body contains.
                                            SharedPreferences.Editor editor = sharedPreferences.edit();
                                            editor.putString("fcmtoken", token);
                                            editor.commit();
                                        }
                                    },
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {}
                                    });
                            queue.add(newTokenRequest);
                        }
                    }
                });
    }

    /**
     * The same amount feeds the local threshold counter and the server impression report. The
     * server receives it as a decimal string.
     */
    public void OnAdImpression(String type, String name, String placement, Long revenue) {
        RegisterRevenue(revenue);
        SendAdImpression(type, name, placement, Long.toString(revenue));
    }

    /**
     * Logs the MAX revenue to Firebase as a standard ad_impression event, with the currency fixed
     * to USD. It does not touch the threshold counter.
     */
    public void OnMaxAdRevenue(MaxAd ad) {
        double impressionRevenue = ad.getRevenue();
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.AD_PLATFORM, "appLovin");
        bundle.putString(FirebaseAnalytics.Param.AD_SOURCE, ad.getNetworkName());
        bundle.putString(FirebaseAnalytics.Param.AD_FORMAT, ad.getFormat().getDisplayName());
        bundle.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, ad.getAdUnitId());
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, impressionRevenue);
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.AD_IMPRESSION, bundle);
    }

    /**
     * Called with the ad SDK's country. It may trigger the consent dialog, and on a mismatch with
     * the server country it replaces the threshold with the value for this country from the
     * bundled c7.json.
     */
    public void SetAppLovinCountryCode(String countryCode) {
        applovinCountryCode = countryCode;
        crashlytics.setCustomKey("country", applovinCountryCode);

        ShowGDPR(countryCode);

        // A matching code keeps the threshold the server sent. A differing code resets the
        // remainder and looks up the local table instead.
        if (!applovinCountryCode.equals(serverCountryCode)) {
            revenue = 0L;

            String json = loadJSONFromAsset("c7.json");
            if (json == null) c7threshold = 0L;
            else {
                try {
                    JSONObject c7Countries = new JSONObject(json);

                    // A country missing from the table, an unreadable asset or malformed JSON all
                    // set the threshold to 0, which disables counting.
                    if (c7Countries.has(applovinCountryCode)) c7threshold = c7Countries.getLong(applovinCountryCode);
                    else c7threshold = 0L;
                }
                catch (JSONException ignored) {
                    c7threshold = 0L;
                }
            }
        }
    }

    /**
     * Accepts a server threshold only when the ad SDK country is unknown or equal to the server
     * country. Otherwise it zeroes both threshold and remainder until SetAppLovinCountryCode sets
     * a local value.
     */
    void SetC7Threshold(Long thr) {
        if (applovinCountryCode.isEmpty()) c7threshold = thr;
        else if (applovinCountryCode.equals(serverCountryCode)) c7threshold = thr;
        else {
            c7threshold = 0L;
            revenue = 0L;
        }
    }

    /**
     * Reads a bundled asset as a UTF-8 string. It returns null on any I/O error, including a
     * missing file.
     */
    public String loadJSONFromAsset(String filename) {
        String json = null;
        try {
            InputStream is = unityActivity.getAssets().open(filename);

            // The buffer size comes from the stream's available() count, and the asset is read
            // with a single read call.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Adds revenue and counts how many whole thresholds it crosses. For example, with threshold
     * 100, remainder 30 and amount 250, the total 280 crosses twice, leaving 80 and raising
     * c7count by 2.
     */
    void RegisterRevenue(Long amount) {
        // Revenue arriving before both country codes are known is dropped, not stored.
        if (applovinCountryCode.isEmpty() || serverCountryCode.isEmpty()) return;

        revenue += amount;
        if (c7threshold > 0) {
            // Each crossing logs a Firebase event and a Facebook event. The loop runs only while
            // c7threshold is positive, which keeps it from running without end.
            while (revenue >= c7threshold) {
                revenue -= c7threshold;
                c7count++;

                Bundle firebaseBundle = new Bundle();
                firebaseBundle.putInt("c7count", c7count);
                mFirebaseAnalytics.logEvent("blackout_adevent", firebaseBundle);

                Bundle facebookBundle = new Bundle();
                facebookBundle.putString("fb_description","ad_click");
                facebookLogger.logEvent("fb_mobile_achievement_unlocked", facebookBundle);

                // Fires only on the crossing whose count equals the configured trigger, within the
                // first 7 days and after attribution has started.
                if (days_since_install < 7 && AdjustManager.instance != null && c7count == uniqC7countTrigger) {
                    AdjustManager.instance.TrackUniqC7();
                    mFirebaseAnalytics.logEvent("blackout_adevent_uniq", firebaseBundle);
                }
            }
        }
        // Saved even when the threshold is zero, so the remainder keeps building up until a
        // threshold arrives.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("c7count", c7count);
        editor.putLong("revenue", revenue);
        editor.commit();
    }

    /**
     * Fire-and-forget report of one ad impression. Success and error are both ignored, apart from
     * the two Volley retries in the policy.
     */
    void SendAdImpression(String type, String mediation, String loc, String value) {
        if (blackout_id == null) return;

        // Every value except the value parameter is appended without encoding.
        String requestUrl = endPoint + "adimpression?g=" + game + "&v=" + appVersion + "&u=" + blackout_id + "&i=" + idfa + "&t=" + type + "&n=" + mediation + "&p=" + loc + "&c=" + value;

        final StringRequest adImpressionRequest = new StringRequest(Request.Method.GET,
                requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) { }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {}
                });
        adImpressionRequest.setRetryPolicy(adImpressionRetryPolicy);
        queue.add(adImpressionRequest);
    }

    /**
     * Sets appVersion and osVersion as well as the user agent. The user agent has the form
     * "package/version (Android release; locale; model; Build/id)" and is URL-encoded as a whole.
     */
    void BuildUserAgent(String bundle) {
        userAgent = bundle;
        try {
            // A package lookup failure leaves appVersion empty, so the agent then reads "package/
            // (Android ...".
            appVersion = unityActivity.getPackageManager().getPackageInfo(unityActivity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            appVersion = "";
        }
        userAgent = userAgent + "/" + appVersion;
        userAgent = userAgent + " (Android " + Build.VERSION.RELEASE + "; " + getLocale() + "; " + Build.MODEL + "; Build/" + Build.ID + ")";

        try {
            userAgent = URLEncoder.encode(userAgent, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        try {
            // Encoded separately because it is sent as its own os parameter.
            osVersion = URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
    }

    /**
     * Returns the default locale in its underscore form, for example en_US.
     */
    public static String getLocale() {
        return Locale.getDefault().toString();
    }

    public String getPackageName() {
        return unityActivity.getPackageName();
    }

    /**
     * The SDK level as a decimal string, for example "30".
     */
    public String GetSDKLevel() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }



    /**
     * Calls whichever manager InitiateAdManager created. Before Remote Config completes, or when
     * ads are blocked, all three are null and nothing happens.
     */
    public void ShowInterstitial() {
        crashlytics.setCustomKey("interstitial", loadedInterstitialNetwork);
        if (adMobManager != null) adMobManager.ShowInterstitial();
        else if (maxManager != null) maxManager.ShowInterstitial();
        else if (unityAdsManager != null) unityAdsManager.ShowInterstitial();
    }

    public void ShowBanner() {
        if (adMobManager != null) adMobManager.ShowBanner();
        else if (maxManager != null) maxManager.ShowBanner();
        else if (unityAdsManager != null) unityAdsManager.ShowBanner();
    }

    public void HideBanner() {
        if (adMobManager != null) adMobManager.HideBanner();
        else if (maxManager != null) maxManager.HideBanner();
        else if (unityAdsManager != null) unityAdsManager.HideBanner();
    }

    public void ShowRewarded() {
        if (adMobManager != null) adMobManager.ShowRewarded();
        else if (maxManager != null) maxManager.ShowRewarded();
        else if (unityAdsManager != null) unityAdsManager.ShowRewarded();
    }


    // FIREBASE ANALYTICS
    public void SetFirebaseUserProperty(String propertyKey, String propertyValue) {
        // Remains null only if the constructor has not run to this point, and the null check turns
        // such calls into no-ops.
        if (mFirebaseAnalytics == null) return;
        mFirebaseAnalytics.setUserProperty(propertyKey, propertyValue);
    }

    public void LogFirebaseEvent(String event) {
        if (mFirebaseAnalytics == null) return;
        mFirebaseAnalytics.logEvent(event, null);
    }

    /**
     * The level is sent as a long under the standard level parameter. LogFirebaseEventLevelEnd
     * follows the same pattern.
     */
    public void LogFirebaseEventLevelStart(int level) {
        if (mFirebaseAnalytics == null) return;
        Bundle bundle = new Bundle();
        bundle.putLong(FirebaseAnalytics.Param.LEVEL, level);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_START, bundle);
    }

    public void LogFirebaseEventLevelEnd(int level) {
        if (mFirebaseAnalytics == null) return;
        Bundle bundle = new Bundle();
        bundle.putLong(FirebaseAnalytics.Param.LEVEL, level);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_END, bundle);
    }

    public void LogFirebaseEventSpendVirtualCurrency(int value) {
        if (mFirebaseAnalytics == null) return;
        Bundle bundle = new Bundle();
        bundle.putLong(FirebaseAnalytics.Param.VALUE, value);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SPEND_VIRTUAL_CURRENCY, bundle);
    }

    public void LogFirebaseEventWithParameter(String event, String paramKey, String paramVal) {
        if (mFirebaseAnalytics == null) return;
        Bundle bundle = new Bundle();
        bundle.putString(paramKey, paramVal);
        mFirebaseAnalytics.logEvent(event, bundle);
    }

    /**
     * Takes the duration in milliseconds. API 26 and later use a one-shot effect at the default
     * strength, and older levels use the deprecated duration call.
     */
    public void Vibrate(int time) {
        Vibrator v = (Vibrator) UnityPlayer.currentActivity.getBaseContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (!v.hasVibrator()) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) v.vibrate(VibrationEffect.createOneShot(time, VibrationEffect.DEFAULT_AMPLITUDE));
        else v.vibrate(time);
    }



    /**
     * Converts an in-app purchase price into net revenue and passes it to the attribution manager.
     * The purchase is dropped if attribution has not started.
     */
    public void IAP(int priceMicros, String currency, String orderId) {
        if (AdjustManager.instance == null) return;

        // Micros to currency units: 4990000 becomes 4.99.
        double revenue = priceMicros/1000000.0;

        // Each listed currency is divided by its own fixed factor, and unlisted currencies are
        // left unchanged. For example, 1.99 EUR becomes 1.99 / 1.2 = 1.658.
        if (currency.equals("TWD")) revenue = revenue / 1.03;
        else if (currency.equals("CAD")) revenue = revenue / 1.05;
        else if (currency.equals("SGD")) revenue = revenue / 1.07;
        else if (currency.equals("KRW") || currency.equals("IDR") || currency.equals("AUD") || currency.equals("USD")) revenue = revenue / 1.1;
        else if (currency.equals("SAR") || currency.equals("NZD")) revenue = revenue / 1.15;
        else if (currency.equals("MXN")) revenue = revenue / 1.16;
        else if (currency.equals("GHS")) revenue = revenue / 1.17;
        else if (currency.equals("TRY") || currency.equals("INR")) revenue = revenue / 1.18;
        else if (currency.equals("CLP")) revenue = revenue / 1.19;
        else if (currency.equals("UAH") || currency.equals("GBP") || currency.equals("EUR")) revenue = revenue / 1.2;
        else if (currency.equals("RUB")) revenue = revenue / 1.21;
        else if (currency.equals("PLN")) revenue = revenue / 1.23;
        else if (currency.equals("DKK")) revenue = revenue / 1.25;
        else if (currency.equals("HUF")) revenue = revenue / 1.27;

        // Every currency is then scaled by 0.85, so the EUR example ends near 1.41.
        revenue = revenue * 0.85;

        AdjustManager.instance.OnIAP(revenue, currency, orderId);
    }

    /**
     * Starts the Play in-app review. Launching the flow needs a ReviewInfo from a successful
     * request, so a failed request shows nothing.
     */
    public void ShowNativeReview() {
        ReviewManager manager = ReviewManagerFactory.create(unityActivity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                ReviewInfo reviewInfo = task.getResult();

                Task<Void> flow = manager.launchReviewFlow(unityActivity, reviewInfo);
                flow.addOnCompleteListener(task2 -> {
                    // Nothing to do once the review flow has finished.
                });
            }
        });
    }

    /**
     * Returns the cutout safe insets in pixels as "top/bottom/left/right", for example "80/0/0/0".
     * It returns an empty string below API 28, or when there are no insets or no cutout.
     */
    public String GetSafeArea() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return "";
        }

        // Root insets are null until the decor view is attached, so calling this too early gives
        // an empty string.
        WindowInsets wi = unityActivity.getWindow().getDecorView().getRootWindowInsets();
        if (wi == null) {
            return "";
        }

        DisplayCutout dc = wi.getDisplayCutout();
        if (dc == null) {
            return "";
        }

        return dc.getSafeInsetTop() + "/" + dc.getSafeInsetBottom() + "/" + dc.getSafeInsetLeft() + "/" + dc.getSafeInsetRight();
    }
}
