// Stand-in for the Adjust SDK's Adjust class (not the real SDK): logs what it would send and answers attribution from the run settings.
package com.adjust.sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Adjust {
    private static final String TAG = "Adjust";
    private static final Map<String, String> sessionCallbackParameters = new LinkedHashMap<>();

    public static synchronized void addSessionCallbackParameter(String key, String value) {
        // An empty key or value (no id yet) is not kept.
        if (key == null || key.isEmpty() || value == null || value.isEmpty()) {
            Log.i(TAG, "addSessionCallbackParameter rejected " + key + "=" + value);
            return;
        }
        sessionCallbackParameters.put(key, value);
        Log.i(TAG, "addSessionCallbackParameter " + key + "=" + value);
    }

    /**
     * The Adjust SDK contacts its servers and reports session success or failure from their reply.
     * This stub only logs, always posts success to the main looper, and takes attribution from
     * stub.adjustNetwork and stub.adjustCampaign.
     */
    public static synchronized void onCreate(AdjustConfig config) {
        Log.i(TAG, "onCreate appToken=" + config.appToken + " environment=" + config.environment
                + " sessionCallbackParameters=" + sessionCallbackParameters);
        Handler handler = new Handler(Looper.getMainLooper());
        if (config.sessionSucceededListener != null) {
            handler.post(() -> config.sessionSucceededListener.onFinishedSessionTrackingSucceeded(new AdjustSessionSuccess()));
        }
        String network = System.getProperty("stub.adjustNetwork");
        String campaign = System.getProperty("stub.adjustCampaign");
        if (network != null && campaign != null && config.attributionListener != null) {
            AdjustAttribution attribution = new AdjustAttribution();
            attribution.network = network;
            attribution.campaign = campaign;
            handler.post(() -> {
                Log.i(TAG, "attribution network=" + network + " campaign=" + campaign);
                config.attributionListener.onAttributionChanged(attribution);
            });
        }
    }

    public static void onResume() {
        Log.i(TAG, "onResume");
    }

    /**
     * Nothing is sent here, unlike the Adjust SDK: the event is only logged.
     */
    public static synchronized void trackEvent(AdjustEvent event) {
        Log.i(TAG, "trackEvent " + event + " sessionCallbackParameters=" + sessionCallbackParameters);
    }

    public static synchronized void trackAdRevenue(AdjustAdRevenue adRevenue) {
        Log.i(TAG, "trackAdRevenue " + adRevenue + " sessionCallbackParameters=" + sessionCallbackParameters);
    }
}
