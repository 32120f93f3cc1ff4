// Stand-in for the Firebase Analytics SDK's FirebaseAnalytics (not the real SDK): logs the events, user properties and user id it would send.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    public static class Param {
        public static final String LEVEL = "level";
        public static final String VALUE = "value";
        public static final String CURRENCY = "currency";
        public static final String AD_PLATFORM = "ad_platform";
        public static final String AD_SOURCE = "ad_source";
        public static final String AD_FORMAT = "ad_format";
        public static final String AD_UNIT_NAME = "ad_unit_name";
    }

    public static class Event {
        public static final String LEVEL_START = "level_start";
        public static final String LEVEL_END = "level_end";
        public static final String SPEND_VIRTUAL_CURRENCY = "spend_virtual_currency";
        public static final String AD_IMPRESSION = "ad_impression";
    }

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    /**
     * Only writes the event to logcat; nothing is queued or uploaded, unlike Firebase Analytics,
     * which batches events and sends them to its backend.
     */
    public void logEvent(String name, Bundle params) {
        Log.i(TAG, "logEvent " + name + " " + (params == null ? "{}" : params.toString()));
    }

    public void setUserProperty(String name, String value) {
        Log.i(TAG, "setUserProperty " + name + "=" + value);
    }

    public void setUserId(String id) {
        Log.i(TAG, "setUserId " + id);
    }
}
