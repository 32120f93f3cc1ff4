/*
 * Robolectric tests of BlackoutManager's session requests, c7 revenue counting, attribution and
 * the calls the game makes. Each test sets Remote Config values, stub properties or
 * blackout.endpoint, then calls start(); later starts in one test see the preferences left by
 * earlier ones, so the session number goes 1, 2, 3. Results are read from the manager's fields,
 * its SharedPreferences, the requests the tracking server received and the lines each SDK stub
 * logged. Network answers arrive later, through Volley, so every check that depends on one comes
 * after waitFor or pass.
 */
package barcelona.blackout.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import barcelona.blackout.adjust.AdjustManager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;

public class BlackoutManagerTest extends GameHost {
    /**
     * Today's date in the yyyyMMdd form the manager stores as last_day and sends as d=.
     */
    static final String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());

    /** The ads' own paid events carry no value here, so each test's revenue is its own. */
    @Before
    public void noAdRevenue() {
        System.setProperty("stub.paidMicros", "0");
    }

    /**
     * The notification request carries &u= with the id, so once it has arrived the returned
     * manager has its blackout_id.
     */
    BlackoutManager startWithId() {
        start();
        waitFor(() -> !requests("notification").isEmpty());
        return manager;
    }

    @Test
    public void firstLaunchGetsAnIdAndSendsTheToken() {
        // The server answers with a cohort user property, which must reach Firebase as
        // setUserProperty cohort=b.
        System.setProperty("stub.server.property", "cohort,b");
        BlackoutManager bm = startWithId();

        assertEquals(1, bm.session);
        assertTrue(bm.isFirstLaunch);
        String newUser = requests("newuser").get(0);
        // newuser carries a 36-character advertising id as idfa, l=0 when that id is available,
        // and the package and version, URL-encoded, as ua.
        assertTrue(newUser, newUser.matches(".*&v=1\\.0&os=15&idfa=[0-9a-f-]{36}&l=0&ua=barcelona\\.blackout\\.game%2F1\\.0.*"));
        String id = bm.sharedPreferences.getString("id", "");
        assertEquals(id, bm.blackout_id);
        assertEquals(today, bm.sharedPreferences.getString("last_day", ""));
        assertEquals("US", bm.sharedPreferences.getString("servercc", ""));
        assertEquals(10000L, bm.sharedPreferences.getLong("c7threshold", 0));
        assertTrue(requests("notification").get(0).contains("&u=" + id));
        assertTrue(logged("FirebaseAnalytics", "setUserId " + id));
        assertTrue(logged("FirebaseAnalytics", "setUserProperty blackout_first_open_day=" + today));
        assertTrue(logged("FirebaseAnalytics", "setUserProperty cohort=b"));
        assertTrue(logged("Facebook", "activateApp barcelona.blackout.game"));
    }

    @Test
    public void returningLaunchSendsANewSessionAndTheTokenOnlyWhenChanged() {
        String id = startWithId().blackout_id;
        // The next launch gets DE and 7000 from the server; DE differs from the device's US
        // country, so the 500 of stored revenue ends at 0, while 7000 is still stored.
        manager.sharedPreferences.edit().putLong("revenue", 500).commit();
        System.setProperty("stub.server.cc", "DE");
        System.setProperty("stub.server.c7", "7000");

        BlackoutManager bm = start();
        waitFor(() -> bm.serverCountryCode.equals("DE"));
        assertEquals(2, bm.session);
        assertFalse(bm.isFirstLaunch);
        // newsession carries the stored id, the incremented session number s=2, today's date and a
        // timezone offset that may be negative.
        assertTrue(requests("newsession").get(0).matches(".*&u=" + id + "&v=1\\.0.*&s=2&d=" + today + "&tz=-?\\d+"));
        assertEquals(0L, (long) bm.revenue);
        assertEquals(7000L, bm.sharedPreferences.getLong("c7threshold", 0));
        // The token has not changed, so no second notification request follows.
        pass(0.5);
        assertEquals(1, requests("notification").size());

        // A stored token that differs from the current one makes the next launch send it again.
        bm.sharedPreferences.edit().putString("fcmtoken", "stale").commit();
        start();
        waitFor(() -> requests("notification").size() == 2);
        assertEquals(3, manager.session);

        // Without advertising id info the session goes on with an empty idfa and l=1.
        System.setProperty("stub.advertisingInfo", "false");
        start();
        waitFor(() -> requests("newsession").size() == 3);
        assertTrue(requests("newsession").get(2).contains("&idfa=&l=1&"));
    }

    /**
     * Binds a free port and closes it at once, leaving an address that refuses connections, so
     * every request fails quickly.
     */
    static String closedEndpoint() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }

    @Test
    public void unreachableServerIsRetriedAndAdjustStartsAfterTheThirdFailure() throws Exception {
        System.setProperty("blackout.endpoint", closedEndpoint());
        remoteConfig("{\"adjust_on\":true}");
        BlackoutManager bm = start();
        // With adjust_on, Adjust waits on the server; it has started once the third failure is
        // counted.
        assertTrue(bm.shouldInitializeAdjust);
        assertNull(AdjustManager.instance);

        waitFor(() -> AdjustManager.instance != null);
        assertEquals(3, bm.retryCount);
        assertFalse(bm.shouldInitializeAdjust);
        assertTrue(logged("Adjust", "onCreate appToken=blackout-adjust-app"));
    }

    @Test
    public void newUserAndNewSessionShareTheRetryCountUpToTwenty() throws Exception {
        System.setProperty("blackout.endpoint", closedEndpoint());
        BlackoutManager bm = start();
        // One failed newuser makes retryCount 1; CancelTimer stops the scheduled retry so the
        // count can be set by hand.
        waitFor(() -> bm.retryCount == 1);
        bm.CancelTimer();

        // newsession uses the same count: from 19 a failure makes 20 and a retry is still
        // scheduled; from 20 a failure makes 21 and no timer is left.
        bm.retryCount = 19;
        bm.SendNewSession();
        waitFor(() -> bm.retryCount == 20);
        assertTrue(bm.timer != null);

        bm.CancelTimer();
        bm.SendNewSession();
        waitFor(() -> bm.retryCount == 21);
        assertNull(bm.timer);
    }

    @Test
    public void serverAnswersWithFieldsMissingChangeOnlyWhatTheyCarry() throws Exception {
        // A server whose every answer is body[0].
        String[] body = {"{\"day\":\"20250101\",\"cc\":\"FR\"}"};
        // The one-element array lets the handler read a body that the test swaps between requests.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            byte[] bytes = body[0].getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        http.start();
        System.setProperty("blackout.endpoint", "http://127.0.0.1:" + http.getAddress().getPort() + "/");

        BlackoutManager bm = start();
        pass(1);
        // newuser without an id: nothing stored, no token sent.
        assertEquals("", bm.sharedPreferences.getString("id", ""));
        assertEquals("", bm.sharedPreferences.getString("last_day", ""));
        assertEquals("", bm.sharedPreferences.getString("fcmtoken", ""));

        // newsession: the day is stored, cc without c7 is not, and the token follows.
        bm.blackout_id = "known";
        bm.SendNewSession();
        waitFor(() -> !bm.sharedPreferences.getString("fcmtoken", "").isEmpty());
        assertEquals("20250101", bm.sharedPreferences.getString("last_day", ""));
        assertEquals("", bm.serverCountryCode);

        // A body that is not JSON still sends a changed token.
        body[0] = "not json";
        // Marking the stored token stale means any notification that follows replaces it, which is
        // what the wait below detects.
        bm.sharedPreferences.edit().putString("fcmtoken", "stale").commit();
        bm.SendNewSession();
        waitFor(() -> !bm.sharedPreferences.getString("fcmtoken", "").equals("stale"));
        http.stop(0);
    }

    @Test
    public void remoteConfigGoesToTheGameAndItsAdParametersToTheManager() throws Exception {
        remoteConfig("{\"capping\":45,\"show_banner\":false,\"banner_refresh\":12,\"ad_delay_first_session\":3,"
                + "\"interstitial_first_session\":false,\"banner_first_session\":true,\"show_interstitial\":\"no\"}");
        start();

        // The whole Remote Config set reaches the game as one JSON argument, with its values as
        // strings, e.g. capping "45".
        String message = log("Unity").stream().filter(m -> m.startsWith("BlackoutManager.RemoteConfigCallback(")).findFirst().get();
        JSONObject values = new JSONObject(message.substring(message.indexOf('(') + 1, message.length() - 1));
        assertEquals("45", values.getString("capping"));
        assertEquals("no", values.getString("show_interstitial"));

        assertEquals(45L, (long) manager.adMobManager.capping);
        // lastAdTime starts capping seconds in the past, 45 here, so a capping check right after
        // start finds the window already over.
        assertEquals(System.currentTimeMillis() / 1000 - 45, manager.adMobManager.lastAdTime, 2);
        assertFalse(manager.adMobManager.show_banner);
        // The string "no" for show_interstitial gives false.
        assertFalse(manager.adMobManager.show_interstitial);
        assertEquals(12, manager.adMobManager.banner_refresh);
        assertEquals(3, manager.adMobManager.adDelayFirstSession);
        assertFalse(manager.adMobManager.interstitialOnFirstSession);
        assertTrue(manager.adMobManager.bannerOnFirstSession);
        assertTrue(logged("FirebaseAnalytics", "logEvent blackout_first_open"));
    }

    /** Runs the mediation choice again on the given Remote Config values. */
    void choose(String json) throws Exception {
        remoteConfig(json);
        // fetchAndActivate makes the new values current; clearing the three managers first means
        // whichever one is set afterwards shows the new choice.
        FirebaseRemoteConfig.getInstance().fetchAndActivate();
        manager.adMobManager = null;
        manager.maxManager = null;
        manager.unityAdsManager = null;
        manager.InitiateAdManager();
    }

    @Test
    public void mediationIsChosenByRemoteConfigBrandAndSdkLevel() throws Exception {
        start();
        assertTrue(manager.adMobManager != null);
        assertTrue(logged("FirebaseAnalytics", "setUserProperty mediation=admob"));
        assertTrue(log("Consent").size() > 0);

        // The value MAX selects the MAX manager and is reported in lower case.
        choose("{\"mediation\":\"MAX\"}");
        assertTrue(manager.maxManager != null);
        assertTrue(logged("FirebaseAnalytics", "setUserProperty mediation=max"));

        // A brand listed in no_ads_brands gets no ads even with mediation set; the brand Samsung
        // matches the listed samsung.
        ShadowBuild.setBrand("Samsung");
        choose("{\"mediation\":\"max\",\"no_ads_brands\":\"xiaomi,samsung\"}");
        assertNull(manager.maxManager);
        choose("{\"no_ads_brands\":\"xiaomi,huawei\"}");
        assertTrue(manager.adMobManager != null);

        // The SDK level here is 35: ads_min_android_sdk 36 leaves no manager, unless
        // unityads_only_min_android_sdk is at most 35, which gives Unity Ads alone; with ads_min
        // 35 AdMob is chosen again.
        choose("{\"ads_min_android_sdk\":36}");
        assertTrue(manager.adMobManager == null && manager.unityAdsManager == null);
        choose("{\"ads_min_android_sdk\":36,\"unityads_only_min_android_sdk\":35}");
        assertTrue(manager.unityAdsManager != null);
        choose("{\"ads_min_android_sdk\":35,\"unityads_only_min_android_sdk\":30}");
        assertTrue(manager.adMobManager != null && manager.unityAdsManager == null);
    }

    @Test
    public void adImpressionIsReportedAndCountedTowardC7() throws Exception {
        System.setProperty("stub.server.c7", "1500");
        remoteConfig("{\"adjust_on\":true,\"c7_trigger\":1}");
        BlackoutManager bm = startWithId();
        // Waits for the ad network's country, so it matches the server's US and revenue counts
        // toward c7.
        waitFor(() -> bm.applovinCountryCode.equals("US"));

        // 2000 micros against the server's 1500 threshold is one crossing: c7count becomes 1,
        // which meets c7_trigger 1 and fires the unique Adjust event, and 500 is kept as stored
        // revenue.
        bm.OnAdImpression("rewarded", "admob", "unit-1", 2000L);
        waitFor(() -> requests("adimpression").stream().anyMatch(uri -> uri.contains("&t=rewarded")));
        assertTrue(requests("adimpression").stream().anyMatch(uri -> uri.endsWith("&u=" + bm.blackout_id + "&i=" + bm.idfa + "&t=rewarded&n=admob&p=unit-1&c=2000")));
        assertTrue(logged("FirebaseAnalytics", "logEvent blackout_adevent Bundle[{c7count=1}]"));
        assertTrue(logged("Facebook", "logEvent fb_mobile_achievement_unlocked Bundle[{fb_description=ad_click}]"));
        assertTrue(logged("Adjust", "token=c7uniq"));
        assertEquals(500L, bm.sharedPreferences.getLong("revenue", 0));
    }

    @Test
    public void c7CountingCarriesOverAndCountsEachCrossing() throws Exception {
        BlackoutManager bm = start();
        // Dropped while the server's country is unknown.
        bm.applovinCountryCode = "US";
        bm.serverCountryCode = "";
        bm.RegisterRevenue(500L);
        assertEquals(0L, (long) bm.revenue);

        // With threshold 100 and 30 carried, 250 more makes 280: two crossings, at 100 and 200,
        // leave 80 and c7count 2, with one Firebase event for each crossing.
        bm.serverCountryCode = "US";
        bm.SetC7Threshold(100L);
        bm.revenue = 30L;
        bm.RegisterRevenue(250L);
        assertEquals(80L, (long) bm.revenue);
        assertEquals(2, bm.c7count);
        assertEquals(2, count("FirebaseAnalytics", "logEvent blackout_adevent Bundle"));
        assertEquals(2, bm.sharedPreferences.getInt("c7count", 0));
        assertEquals(80L, bm.sharedPreferences.getLong("revenue", 0));

        // A server threshold for another country than the ad network's stops counting.
        bm.applovinCountryCode = "DE";
        bm.SetC7Threshold(100L);
        assertEquals(0L, (long) bm.c7threshold);
        assertEquals(0L, (long) bm.revenue);
    }

    @Test
    public void uniqC7EventFiresOnlyAtTheTriggerWithinSevenDays() throws Exception {
        remoteConfig("{\"adjust_on\":true,\"c7_trigger\":2}");
        BlackoutManager bm = startWithId();
        waitFor(() -> AdjustManager.instance != null);
        bm.applovinCountryCode = bm.serverCountryCode = "US";
        // Countries match and the threshold is 100, so each RegisterRevenue(100) is exactly one
        // crossing.
        bm.c7threshold = 100L;

        bm.RegisterRevenue(100L);
        assertFalse(logged("Adjust", "token=c7uniq"));
        bm.RegisterRevenue(100L);
        assertEquals(1, count("Adjust", "token=c7uniq"));
        assertTrue(logged("FirebaseAnalytics", "logEvent blackout_adevent_uniq Bundle[{c7count=2}]"));

        // Count 1 reaches the trigger again on the next crossing, but at day 7 since install no
        // unique event fires.
        bm.c7count = 1;
        bm.days_since_install = 7;
        bm.RegisterRevenue(100L);
        assertEquals(1, count("Adjust", "token=c7uniq"));
    }

    @Test
    public void appLovinCountryAsksForConsentAndPicksTheBundledThreshold() {
        // A German default locale makes the AppLovin country DE.
        Locale.setDefault(Locale.GERMANY);
        BlackoutManager bm = startWithId();
        waitFor(() -> bm.applovinCountryCode.equals("DE"));
        assertTrue(logged("Unity", "BlackoutManager.ShowGDPRConsent()"));
        assertTrue(logged("Crashlytics", "setCustomKey country=DE"));
        // The server's answer may have come after the country and cleared the threshold; here the
        // country comes once more, after the answer.
        bm.SetAppLovinCountryCode("DE");
        assertEquals(12000L, (long) bm.c7threshold);

        // Each country given asks the game for consent, JP as well, hence two calls; DE has a
        // bundled threshold of 12000, JP has none, so the threshold drops to 0.
        bm.SetAppLovinCountryCode("JP");
        assertEquals(2, count("Unity", "ShowGDPRConsent"));
        assertEquals(0L, (long) bm.c7threshold);
    }

    @Test
    public void adjustAttributionBecomesAUserPropertyByNetwork() {
        System.setProperty("stub.adjustNetwork", "Unity Ads");
        // For Unity Ads the campaign is kept whole, parentheses included, unlike the networks in
        // the next test.
        System.setProperty("stub.adjustCampaign", "Spring (42)");
        remoteConfig("{\"adjust_on\":true}");
        startWithId();
        waitFor(() -> logged("FirebaseAnalytics", "setUserProperty unityads=Spring (42)"));
        assertTrue(logged("Adjust", "addSessionCallbackParameter user_id=" + manager.blackout_id));
    }

    @Test
    public void attributionBranchesRenameAndTrimTheCampaign() throws Exception {
        BlackoutManager bm = start();
        // Campaigns are cut at an underscore or before a parenthesised suffix, and network names
        // become property names; Google Ads ACI and a network such as TikTok set no property at
        // all.
        bm.OnAdjustAttribution("Vungle", "abc_def");
        bm.OnAdjustAttribution("Facebook Installs", "Summer (123)");
        bm.OnAdjustAttribution("AppLovin", "Winter (7)");
        bm.OnAdjustAttribution("ironSource", "Fall (9)");
        bm.OnAdjustAttribution("Google Ads ACI", "Search (1)");
        bm.OnAdjustAttribution("TikTok", "Clips");
        assertTrue(logged("FirebaseAnalytics", "setUserProperty vungle=abc"));
        assertTrue(logged("FirebaseAnalytics", "setUserProperty facebookads=Summer"));
        assertTrue(logged("FirebaseAnalytics", "setUserProperty applovin=Winter"));
        assertTrue(logged("FirebaseAnalytics", "setUserProperty ironsource=Fall"));
        assertFalse(logged("FirebaseAnalytics", "adwords"));
        assertFalse(logged("FirebaseAnalytics", "Clips"));
    }

    /**
     * Reads the revenue from the latest Adjust line only, so it has to run right after the IAP it
     * checks.
     */
    static double iapRevenue() {
        String last = log("Adjust").get(log("Adjust").size() - 1);
        Matcher matcher = Pattern.compile("revenue=([0-9.]+)").matcher(last);
        assertTrue(last, matcher.find());
        return Double.parseDouble(matcher.group(1));
    }

    @Test
    public void iapGoesToAdjustWithoutTaxTimesFactor() throws Exception {
        remoteConfig("{\"adjust_on\":true}");
        BlackoutManager bm = startWithId();
        waitFor(() -> AdjustManager.instance != null);

        // The price is in micros: 4990000 is 4.99 EUR, divided by 1.2 and multiplied by 0.85,
        // about 3.5346; USD divides by 1.1, TRY by 1.18, and JPY by nothing.
        bm.IAP(4990000, "EUR", "order-1");
        assertTrue(logged("Adjust", "token=iapdone"));
        assertTrue(logged("Adjust", "currency=EUR orderId=order-1"));
        assertEquals(4.99 / 1.2 * 0.85, iapRevenue(), 1e-9);
        bm.IAP(1000000, "USD", "order-2");
        assertEquals(1 / 1.1 * 0.85, iapRevenue(), 1e-9);
        bm.IAP(1000000, "TRY", "order-3");
        assertEquals(1 / 1.18 * 0.85, iapRevenue(), 1e-9);
        bm.IAP(1000000, "JPY", "order-4");
        assertEquals(0.85, iapRevenue(), 1e-9);

        // With no AdjustManager instance the purchase is not tracked and nothing is logged.
        AdjustManager.instance = null;
        bm.IAP(1000000, "JPY", "order-5");
        assertFalse(logged("Adjust", "order-5"));
    }

    @Test
    public void firebaseCallsFromTheGameAreLogged() throws Exception {
        BlackoutManager bm = start();
        bm.SetFirebaseUserProperty("vip", "yes");
        bm.LogFirebaseEvent("tutorial_done");
        bm.LogFirebaseEventLevelStart(3);
        bm.LogFirebaseEventLevelEnd(4);
        bm.LogFirebaseEventSpendVirtualCurrency(50);
        bm.LogFirebaseEventWithParameter("shop", "item", "sword");
        // The same pair twice sets the property once, and a one-element array sets nothing, hence
        // a count of 1.
        bm.SetUserProperty(new JSONArray("[\"level\",\"5\"]"));
        bm.SetUserProperty(new JSONArray("[\"level\",\"5\"]"));
        bm.SetUserProperty(new JSONArray("[\"level\"]"));

        assertTrue(logged("FirebaseAnalytics", "setUserProperty vip=yes"));
        assertTrue(logged("FirebaseAnalytics", "logEvent tutorial_done {}"));
        assertTrue(logged("FirebaseAnalytics", "logEvent level_start Bundle[{level=3}]"));
        assertTrue(logged("FirebaseAnalytics", "logEvent level_end Bundle[{level=4}]"));
        assertTrue(logged("FirebaseAnalytics", "logEvent spend_virtual_currency Bundle[{value=50}]"));
        assertTrue(logged("FirebaseAnalytics", "logEvent shop Bundle[{item=sword}]"));
        assertEquals(1, count("FirebaseAnalytics", "setUserProperty level"));
    }

    @Test
    public void vibrateRunsTheVibrator() {
        start().Vibrate(200);
        Vibrator vibrator = (Vibrator) activity.get().getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void nativeReviewIsRequestedAndLaunched() {
        // The review flow is requested first and launched only after that.
        start().ShowNativeReview();
        waitFor(() -> logged("PlayReview", "launchReviewFlow"));
        assertTrue(logged("PlayReview", "requestReviewFlow"));
    }

    @Test
    public void queriesAnswerTheGame() {
        BlackoutManager bm = start();
        // An empty safe area is what Banner treats as no margins, since it needs four parts.
        assertEquals("", bm.GetSafeArea());
        assertEquals("35", bm.GetSDKLevel());
        assertEquals("barcelona.blackout.game", bm.getPackageName());
        // getLocale is static and joins language and country with an underscore.
        assertEquals("en_US", BlackoutManager.getLocale());
    }
}
