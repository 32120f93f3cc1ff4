// Stand-in for the Facebook SDK's FacebookSdk (not the real SDK): logs its settings and initialization.
package com.facebook;

import android.util.Log;

public class FacebookSdk {
    private static final String TAG = "Facebook";

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
        Log.i(TAG, "setAutoLogAppEventsEnabled " + enabled);
    }

    public static void setAutoInitEnabled(boolean enabled) {
        Log.i(TAG, "setAutoInitEnabled " + enabled);
    }

    public static void fullyInitialize() {
        Log.i(TAG, "fullyInitialize");
    }
}
