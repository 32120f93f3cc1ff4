// Stand-in for the Firebase Crashlytics SDK's FirebaseCrashlytics (not the real SDK): logs the custom keys it would attach to reports.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final String TAG = "Crashlytics";
    private static FirebaseCrashlytics instance;

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) instance = new FirebaseCrashlytics();
        return instance;
    }

    public void setCustomKey(String key, String value) {
        Log.i(TAG, "setCustomKey " + key + "=" + value);
    }

    public void setCustomKey(String key, int value) {
        Log.i(TAG, "setCustomKey " + key + "=" + value);
    }
}
